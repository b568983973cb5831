package game8;

import game8.com.silvershield.onepiece.GameMidlet;
import java.util.Enumeration;

/**
 * Static handlers that read server packets field by field in a fixed order; each read must match
 * the sender's layout exactly, or every later field shifts. Most handlers swallow exceptions, so a
 * short or malformed packet just leaves state partly updated.
 */
public final class PacketHandler extends Widget {

    public Packet connection = null;
    public static byte mode;
    private static short lastSlot;
    private int textOffset = 0;
    public static byte direction;
    public static String message;

    /**
     * Stores the server name and then asks Network to refresh, so the refresh sees the new name.
     */
    public static void handleServerName(Packet src) {
        try {
            GameState.serverName = src.getInputStream().readUTF();
            Network.getInstance().refresh();
        } catch (Exception e1) {
        }
    }

    /**
     * Reads a mode byte and an offset first; the offset is stored for every mode. Mode 0 replaces
     * the whole list, mode 1 patches one entry's value, mode 2 only lays out and opens the list
     * screen.
     */
    public static void handleInventoryUpdate(Packet src) {
        try {
            byte mode = src.getInputStream().readByte();
            short offset = src.getInputStream().readShort();
            Player.offset = offset;
            if (mode == 0) {
                // The old list is cleared before the new one is built, so if reading fails partway
                // the player is left with an empty list, not the old one.
                Player.maxLevelAttributes.clear();
                ObjectList items = new ObjectList();
                byte num = src.getInputStream().readByte();
                // The count is a signed byte, so a count above 127 arrives negative and the loop
                // reads no entries.
                for (int i = 0; i < num; i++) {
                    short id = src.getInputStream().readShort();
                    String name = src.getInputStream().readUTF();
                    short type = src.getInputStream().readShort();
                    short value = src.getInputStream().readShort();
                    items.add(new ListEntry(id, name, type, value));
                }
                Player.maxLevelAttributes = items;
            } else if (mode == 1) {
                short id = src.getInputStream().readShort();
                // The new value is read only when an entry with a matching id is found. If none
                // matches, the short stays unread, which is harmless only because nothing is read
                // after it.
                if (Player.maxLevelAttributes != null) {
                    for (int i = 0; i < Player.maxLevelAttributes.size(); i++) {
                        ListEntry item = (ListEntry) Player.maxLevelAttributes.get(i);
                        if (item.id == id) {
                            item.value = src.getInputStream().readShort();
                        }
                    }
                }
            } else if (mode == 2) {
                ListScreen.getInstance().layoutList();
                ListScreen.getInstance().open(GameState.screen);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Status 4 carries an int for the player's status points and returns before the cache is
     * touched. Every other status goes to the shared Cache, which is created on first use.
     */
    public static void handleStatusUpdate2(Packet src) {
        try {
            byte status = src.getInputStream().readByte();
            if (status == 4) {
                GameScreen2.game.statusPoints = src.getInputStream().readInt();
                return;
            }
            if (Cache.instance == null) {
                Cache.instance = new Cache();
            }
            // Status 5 is followed by an int count; any other status has no payload and is stored
            // as is.
            if (status == 5) {
                int num = src.getInputStream().readInt();
                Cache.instance.setCount(num);
            } else {
                Cache.instance.setStatus(status);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opcode 0 fills a rating slot from eight fields, opcode 1 empties one. The index is a raw
     * byte from the packet, so an index outside the array throws and is only printed.
     */
    public static void handleSkillSlot(Packet src) {
        try {
            byte opcode = src.getInputStream().readByte();
            if (opcode == 0) {
                byte index = src.getInputStream().readByte();
                short itemId = src.getInputStream().readShort();
                short count = src.getInputStream().readShort();
                byte flag = src.getInputStream().readByte();
                String name = src.getInputStream().readUTF();
                short type = src.getInputStream().readShort();
                short value = src.getInputStream().readShort();
                short challenges = src.getInputStream().readShort();
                // The constructor takes value before type, the reverse of the order they are read.
                ArmorItem item = new ArmorItem(flag, itemId, count, name, value, type, challenges);
                Player.ratings[index] = item;
            }
            if (opcode == 1) {
                byte index = src.getInputStream().readByte();
                Player.ratings[index] = null;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public static void openMainMenu() {
        GameState.mainMenu.setMenu(1);
        GameState.mainMenu.open(GameState.homeScreen);
    }

    /**
     * Opcodes are tested with separate ifs, not else-if, but since each reads only its own fields
     * exactly one branch runs per packet.
     */
    public static void handleMapUpdate(Packet src) {
        try {
            byte opcode = src.getInputStream().readByte();
            if (opcode == 0) {
                byte count = src.getInputStream().readByte();
                for (int i = 0; i < count; i++) {
                    // Extra entries beyond the array length are skipped but their bytes are still
                    // not read; that only stays aligned because nothing follows them.
                    if (i < Images.slotValues.length) {
                        Images.slotValues[i][1] = (short) src.getInputStream().readByte();
                    }
                }
            }
            if (opcode == 1) {
                byte size = src.getInputStream().readByte();
                for (int i = 0; i < size; i++) {
                    short id = src.getInputStream().readShort();
                    byte entryFlag = src.getInputStream().readByte();
                    Actor entry = Actor.findActor(id, (byte) 1);
                    if (entry != null) {
                        entry.status = entryFlag;
                    }
                }
            }
            if (opcode == 2) {
                byte tag = src.getInputStream().readByte();
                byte style = src.getInputStream().readByte();
                String text = src.getInputStream().readUTF();
                // The tag byte indexes a fixed name table with no bounds check, so an out-of-range
                // tag throws and the message is dropped. New messages go in at index 0, newest
                // first.
                ChatMessage c = new ChatMessage(text + ": " + Strings.tagNames[tag], style);
                Images.chatLog.insert(c, 0);
            }
            if (opcode == 3) {
                Images.firstStat = src.getInputStream().readShort();
                Images.secondStat = src.getInputStream().readShort();
                Images.thirdStat = src.getInputStream().readShort();
                Images.fourthStat = src.getInputStream().readShort();
            }
            if (opcode == 4) {
                Images.stateFlag = src.getInputStream().readByte();
            }
        } catch (Exception e1) {
        }
    }

    /**
     * Packets are ignored entirely while not connected. During battle the queue is trimmed once it
     * passes 20 entries so it cannot grow without limit while fights run.
     */
    public static void forwardToChat(Packet packet) {
        try {
            if (!GameplayScreen.connected) {
                return;
            }
            if (GameState.battleActive && GameScreen2.objFires.size() > 20) {
                GameScreen2.objFires.trim(1);
            }
            GameScreen2.objFires.read(packet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void enterWaitingState() {
        Player.eventState = 6;
    }

    /**
     * The text index is range-checked before the lookup, so a bad index is ignored instead of
     * throwing. Only actors of kind 0 also post a notice to the main menu.
     */
    public static void handleCharacterTitle(Packet src) {
        try {
            short id = src.getInputStream().readShort();
            byte kind = src.getInputStream().readByte();
            byte textIndex = src.getInputStream().readByte();
            Actor entry = Actor.findActor(id, kind);
            if (entry != null && textIndex >= 0 && textIndex < Strings.mapText.length) {
                String decodedText = GameMidlet.decodeText(Strings.mapText[textIndex]);
                entry.displayName = decodedText;
                if (entry.kind == 0) {
                    GameState.mainMenu.addMessage(Strings.noticeTitle, "", entry.name + ": " + decodedText, (byte) 1, false);
                }
            }
        } catch (Exception ex) {
        }
    }

    public static void handleRemoteNotice(Packet src) {
        try {
            short id = src.getInputStream().readShort();
            String text = src.getInputStream().readUTF();
            // The id is turned into a string key with id + "", so notices are keyed by the decimal
            // text, for example 42 becomes "42".
            Item.notices.put(id + "", text);
            Item.updateNotice(id, text);
        } catch (Exception e) {
        }
    }

    /**
     * If the actor is unknown the handler returns before reading the three effect fields; this is
     * fine only because nothing follows them.
     */
    public static void handleStatBonus(Packet src) {
        try {
            short actorId = src.getInputStream().readShort();
            Actor owner = Actor.findActor(actorId, (byte) 0);
            if (owner == null) {
                return;
            }
            owner.effectType = src.getInputStream().readByte();
            owner.effectValue = src.getInputStream().readShort();
            owner.effectTime = src.getInputStream().readShort();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Instance method because it uses textOffset to stagger floating numbers. The len byte picks
     * the layout: 1 means HP only, shown as a damage figure; anything else adds an MP block and
     * shows both as text.
     */
    public final void handleHpChange(Packet src) {
        try {
            int hpDelta;
            int mpDelta;
            short actorId = src.getInputStream().readShort();
            byte actorType = src.getInputStream().readByte();
            Actor owner = Actor.findActor(actorId, actorType);
            // For an unknown or dead actor the handler returns early and leaves the rest of the
            // packet unread.
            if (owner == null || owner.isDead()) {
                return;
            }
            byte len = src.getInputStream().readByte();

            owner.hp = src.getInputStream().readInt();
            hpDelta = src.getInputStream().readInt();
            int hpDamage = src.getInputStream().readInt();
            if (hpDamage != 0) {
                // Positive changes get an explicit plus sign, for example 15 shows as "+15" and
                // -15 shows as "-15".
                String damText = hpDamage + "";
                if (hpDamage > 0) {
                    damText = "+" + hpDamage;
                }
                owner.damage = hpDelta;
                if (len == 1) {
                    GameScreen2.showDamage(hpDamage, 0, owner.x, owner.y - owner.height, (byte) 20);
                } else {
                    // The text sits three quarters of the way up the actor, for example height 40
                    // gives y - 30, then is lifted by the current stagger.
                    GameScreen2.showText(damText, owner.x - 12, owner.y - (owner.height / 4 * 3) - this.textOffset, (byte) 3);
                }
            }
            if (owner.actorKind == 4 && owner.damage > 0) {
                owner.updateHpBar();
            }
            for (int i = 0; i < Player.party.size(); ++i) {
                Friend entry;
                // Party rows are matched only for actor type 0, and only the first matching row is
                // updated.
                if ((entry = (Friend) Player.party.get(i)).actorId != actorId || actorType != 0) {
                    continue;
                }
                entry.updateHp(hpDelta, owner.hp, owner.maxHp);
                break;
            }
            if (len != 1) {
                owner.mp = src.getInputStream().readInt();
                mpDelta = src.getInputStream().readInt();
                int mpDamage = src.getInputStream().readInt();
                if (mpDamage != 0) {
                    String mpText = mpDamage + "";
                    if (mpDamage > 0) {
                        mpText = "+" + mpDamage;
                    }
                    owner.mpDamage = mpDelta;
                    GameScreen2.showText(mpText, owner.x + 12, owner.y - (owner.height / 4 * 3) - this.textOffset, (byte) 4);
                }
            }
            // Staggers consecutive floating texts vertically
            this.textOffset += 10;
            // The stagger cycles 0, 10, 20 and back to 0, so at most three stacked texts are
            // spread before they overlap again.
            if (this.textOffset > 20) {
                this.textOffset = 0;
            }
        } catch (Exception e) {
        }
    }

    /**
     * The layout is opcode, user id, then a first actor block and a second actor block, each with
     * id, kind, category and an int amount. The first block's actor is what the code calls the
     * user.
     */
    public static void handleCombatAction(Packet packet) {
        try {
            byte opcode = packet.getInputStream().readByte();
            short userId = packet.getInputStream().readShort();
            short targetId = packet.getInputStream().readShort();
            byte targetKind = packet.getInputStream().readByte();
            byte targetCategory = packet.getInputStream().readByte();
            int hpDelta = packet.getInputStream().readInt();
            Actor user = Actor.findActor(targetId, targetKind);
            // Opcode 11 skips the start effect, but case 11 below still shows its damage.
            if (user != null && opcode != 11) {
                GameScreen2.showEffect((short) 143, opcode, user.x, user.y - 50, (byte) 0, user);
                if (user == GameScreen2.game) {
                    Effect effect = new Effect((short) (opcode + 400), opcode, 1500);
                    Images.add(effect);
                    // The buff duration is the user id times 1000, for example 3 gives 3000.
                    Player.setBuff(effect.effectId, userId * 1000, true, (byte) 0);
                }
            }
            // The second block overwrites the first block's variables. Both blocks must always be
            // read to keep the stream aligned.
            targetId = packet.getInputStream().readShort();
            targetKind = packet.getInputStream().readByte();
            targetCategory = packet.getInputStream().readByte();
            int amount = packet.getInputStream().readInt();
            Actor target = Actor.findActor(targetId, targetKind);

            DelayedAction action;
            switch (opcode) {
                case 0:
                    if (user != null) {
                        action = new DelayedAction(user, (short) 0xb, (short) hpDelta);
                        user.actions.add(action);
                    }
                    break;
                case 1:
                    if (user != null) {
                        GameScreen2.showDamage(hpDelta, 0, user.x, user.y - user.height, (byte) 21);
                    }
                    break;
                case 5:
                    if (user != null) {
                        action = new DelayedAction(user, (short) 0xc, (short) hpDelta);
                        user.actions.add(action);
                    }
                    break;
                case 6:
                    if (user != null) {
                        GameScreen2.showDamage(hpDelta, 0, user.x, user.y - user.height, (byte) 21);
                    }
                    break;
                case 2:
                case 10:
                    if (target != null) {
                        target.setState(targetCategory, (short) amount);
                    }
                    break;
                case 3:
                    if (target != null) {
                        GameScreen2.showDamage(-amount, 0, target.x, target.y - target.height, (byte) 22);
                    }
                    break;
                case 4:
                    if (target != null) {
                        GameScreen2.showDamage(-amount, 0, target.x, target.y - target.height, (byte) 21);
                    }
                    break;
                case 11:
                    if (user != null) {
                        GameScreen2.showDamage(hpDelta, 0, user.x, user.y - user.height, (byte) 21);
                    }
                    break;
                case 8:
                case 9:
                    // Opcodes 8 and 9 matter only for the local player; they zero the reset timer
                    // of every type-1 counter.
                    if (user == null || user != GameScreen2.game) {
                        break;
                    }
                    Enumeration keys = Player.stats.keys();
                    while (keys.hasMoreElements()) {
                        String key = (String) keys.nextElement();
                        CounterEntry counter = (CounterEntry) Player.stats.get(key);
                        if (counter.type != 1) {
                            continue;
                        }
                        counter.resetTimer = 0;
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The array is created with 20 slots on first use. It scans in order: the first empty slot
     * gets a new effect, but a slot with the same type found earlier only has its count updated.
     */
    public static void handleSpawnMonster(Packet src) {
        try {
            if (Images.effects == null) {
                Images.effects = new Effect[20];
            }
            byte type = src.getInputStream().readByte();
            byte counter = src.getInputStream().readByte();
            for (int i = 0; i < Images.effects.length; ++i) {
                if (Images.effects[i] == null) {
                    Images.effects[i] = new Effect((short) (type + 400), type, 1500);
                    Images.effects[i].count = counter;
                    MainItem entry = Images.effects[i];
                    if (entry.typeId == 9 || entry.typeId == 10) {
                        entry.displayMode = 1;
                    } else {
                        entry.displayMode = 6;
                    }
                    break;
                }
                // Slots are filled from the front, so an empty slot ends the scan. A type not
                // among the filled slots is always added there rather than searched for further
                // on. When all 20 slots hold other types, nothing happens.
                if (Images.effects[i].typeId != type) {
                    continue;
                }
                Images.effects[i].count = counter;
                break;
            }
        } catch (Exception e) {
        }
    }

    public static void handleVersionInfo(Packet src) {
        try {
            direction = src.getInputStream().readByte();
            message = src.getInputStream().readUTF();
        } catch (Exception e) {
        }
    }

    /**
     * The StringBuffer lines build strings that are thrown away and have no effect. Modes 1 to 3
     * use the existing CraftPanel, so they throw, and are only printed, if mode 0 has not created
     * it first.
     */
    public static void handleShopData(Packet src) {
        try {
            byte mode = src.getInputStream().readByte();
            new StringBuffer("Hanh_Trinh>>>>>>>>>>> action=").append(mode).toString();
            if (mode == 0) {
                short id = src.getInputStream().readShort();
                String title = src.getInputStream().readUTF();
                byte amount = src.getInputStream().readByte();
                new StringBuffer("minimap=").append(id).append(" size=").append(amount).append(" ten map=").append(title).toString();
                ObjectList objs = new ObjectList();
                for (byte i = 0; i < amount; i++) {
                    String name = src.getInputStream().readUTF();
                    byte type = src.getInputStream().readByte();
                    short itemId = src.getInputStream().readShort();
                    // This effect byte is read only to keep the stream aligned; its value is not
                    // used. Mode 1 entries do not carry this byte.
                    byte eff = src.getInputStream().readByte();
                    short hp = src.getInputStream().readShort();
                    Item ent = new Item(type, itemId, hp, "", (byte) 0);
                    ent.title = name;
                    ent.info = src.getInputStream().readUTF();
                    ent.parseInfo(ent.info);
                    objs.add(ent);
                    new StringBuffer("item ").append(itemId).append(" icon ").append(hp).append(" info ").append(ent.info).toString();
                }
                CraftPanel.instance = new CraftPanel((byte) 21, -1);
                CraftPanel.instance.items = objs;
                CraftPanel.instance.prepare();
                CraftPanel.instance.targetItemId = id;
                CraftPanel.instance.statusText = title;
                CraftPanel.instance.open(GameState.screen);
            } else if (mode == 1) {
                byte amount = src.getInputStream().readByte();
                new StringBuffer("size=").append(amount).toString();
                ObjectList objs = new ObjectList();
                for (byte i = 0; i < amount; i++) {
                    String name = src.getInputStream().readUTF();
                    byte type = src.getInputStream().readByte();
                    short itemId = src.getInputStream().readShort();
                    short hp = src.getInputStream().readShort();
                    Item ent = new Item(type, itemId, hp, "", (byte) 0);
                    ent.title = name;
                    ent.info = src.getInputStream().readUTF();
                    ent.parseInfo(ent.info);
                    objs.add(ent);
                }
                CraftPanel.instance.results = objs;
                // An empty result list clears the selected slot; otherwise the first result
                // becomes the selection.
                if (amount == 0) {
                    Session.selectedItems[0] = null;
                } else {
                    Session.selectedItems[0] = (MainItem) objs.get(0);
                }
                CraftPanel.instance.refresh();
            } else if (mode == 2) {
                short id = src.getInputStream().readShort();
                new StringBuffer("xoa da id = ").append(id).toString();
                CraftPanel.instance.removeItem(id);
            } else if (mode == 3) {
                String name = src.getInputStream().readUTF();
                byte type = src.getInputStream().readByte();
                short itemId = src.getInputStream().readShort();
                byte eff = src.getInputStream().readByte();
                short hp = src.getInputStream().readShort();
                Item ent = new Item(type, itemId, hp, "", (byte) 0);
                ent.title = name;
                ent.info = src.getInputStream().readUTF();
                ent.parseInfo(ent.info);
                CraftPanel.instance.items.add(ent);
                new StringBuffer("item ").append(itemId).append(" icon ").append(hp).append(" info ").append(ent.info).toString();
                Session.selectedItems[0] = null;
                CraftPanel.instance.refresh();
            } else if (mode == 4) {
                MinimapData.instance = new MinimapData();
                MinimapData.instance.title = src.getInputStream().readUTF();
                byte amount = src.getInputStream().readByte();
                new StringBuffer("size=").append(amount).toString();
                // Arrays are sized from a signed byte count; a negative count throws here, before
                // the panel opens.
                MinimapData.instance.names = new String[amount];
                MinimapData.instance.top = new short[amount];
                for (byte i = 0; i < amount; i++) {
                    MinimapData.instance.names[i] = src.getInputStream().readUTF();
                    MinimapData.instance.top[i] = src.getInputStream().readShort();
                }
                MinimapData.instance.open(GameState.screen);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Op 0 creates and opens the zone screen and resets the shared item list. Ops 1 to 3 assume op
     * 0 has already run.
     */
    public static void handleSkillTree(Packet src) {
        try {
            byte op = src.getInputStream().readByte();
            if (op == 0) {
                Zone.instance = new Zone();
                Zone.instance.open(GameState.screen);
                Zone.instance.pending = null;
                Network.getInstance().selectTab((byte) 3);
                Zone.zoneItems = new ObjectList();
            } else if (op == 1 || op == 2) {
                byte amount = src.getInputStream().readByte();
                Zone.instance.gridMode = 0;
                // A count of exactly 9 switches to the other grid layout.
                if (amount == 9) {
                    Zone.instance.gridMode = 1;
                }
                ((Zone) Zone.instance).page = 1;
                Zone.instance.scroll = 0;
                DamageText[] col = new DamageText[amount];
                // Entries are filled from the last index down, so the first record sent ends up at
                // the end of the array.
                for (int i = col.length - 1; i >= 0; --i) {
                    byte count = src.getInputStream().readByte();
                    String info = src.getInputStream().readUTF();
                    short timeValue = src.getInputStream().readShort();
                    int value = src.getInputStream().readInt();
                    byte state = src.getInputStream().readByte();
                    col[i] = new DamageText((short) i, count, info, 0, 0, timeValue, state);
                    col[i].value = value;
                }
                Zone.instance.setEntries(col);
            } else if (op == 3) {
                Zone.zoneItems.clear();
                byte count = src.getInputStream().readByte();
                for (short i = 0; i < count; ++i) {
                    byte kind = src.getInputStream().readByte();
                    short id = src.getInputStream().readShort();
                    MainItem ent = new MainItem(kind, id, i);
                    Zone.zoneItems.add(ent);
                }
                Zone.instance.refreshList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mode 0 also replaces the shared item list that Zone uses, so the two screens cannot both
     * hold their own lists at once.
     */
    public static void handleTaskList(Packet src) {
        try {
            byte mode = src.getInputStream().readByte();
            if (mode == 0) {
                LuckyWheel.instance = new LuckyWheel();
                LuckyWheel.instance.title = src.getInputStream().readUTF();
                LuckyWheel.instance.open(GameState.screen);
                LuckyWheel.instance.pending = null;
                Network.getInstance().selectPage((byte) 1);
                Zone.zoneItems = new ObjectList();
            } else if (mode == 1) {
                Zone.zoneItems.clear();
                byte amount = src.getInputStream().readByte();
                byte[] picks = new byte[amount];
                for (short i = 0; i < amount; ++i) {
                    byte slot = src.getInputStream().readByte();
                    byte grade = src.getInputStream().readByte();
                    short accessoryId = src.getInputStream().readShort();
                    int price = src.getInputStream().readInt();
                    MainItem ent = new MainItem(grade, accessoryId, slot, price);
                    Zone.zoneItems.add(ent);
                    // Each entry's picked flag comes after its price, in the same order the items
                    // were added.
                    picks[i] = src.getInputStream().readByte();
                }
                LuckyWheel.instance.setPickedFlags(picks);
                LuckyWheel.instance.refreshList();
            } else if (mode == 2) {
                byte slot = src.getInputStream().readByte();
                LuckyWheel.instance.selectSlot(slot);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void handleFriendList(Packet src) {
        try {
            ObjectList left = new ObjectList();
            byte mode = src.getInputStream().readByte();
            if (mode == 0) {
                byte count = src.getInputStream().readByte();
                for (int i = 0; i < count; i++) {
                    short id = src.getInputStream().readShort();
                    String name = src.getInputStream().readUTF();
                    // Names of 15 characters or more are cut to 12 plus "...", so they show at
                    // most 15 characters.
                    if (name.length() >= 15) {
                        name = name.substring(0, 12) + "...";
                    }
                    short total = src.getInputStream().readShort();
                    short active = src.getInputStream().readShort();
                    Button entry = new Button(name + " " + Strings.unitLabel + " " + active, 11, id, this);
                    entry.setPlacement(total);
                    left.add(entry);
                }
                GameState.listMenu.showList(left, 2, Strings.bagTitle);
            } else if (mode == 4) {
                String desc = src.getInputStream().readUTF();
                GameState.showMessage(desc);
            } else if (mode == 5) {
                short id = src.getInputStream().readShort();
                String name = src.getInputStream().readUTF();
                if (name.length() >= 15) {
                    name = name.substring(0, 12) + "...";
                }
                short level = src.getInputStream().readShort();
                byte onlineFlag = src.getInputStream().readByte();
                Friend.showRequest(id, (byte) 7, name + " " + Strings.unitLabel + " "
                        + level, Strings.bagHint, 5, onlineFlag);
            } else if (mode == 6) {
                byte count = src.getInputStream().readByte();
                for (int i = 0; i < count; i++) {
                    short id = src.getInputStream().readShort();
                    String name = src.getInputStream().readUTF();
                    short level = src.getInputStream().readShort();
                    Friend entry = new Friend(id);
                    entry.info = name;
                    entry.levelText = Strings.unitLabel + level;
                    entry.index = i;
                    left.add(entry);
                }
                Dialog.instance = new Dialog((byte) 15, left, Strings.dialogTitle, (byte) 0);
                Dialog.instance.open(GameState.screen);
                // closable is set after open, so the dialog already exists and is shown before it
                // becomes non-closable.
                Dialog.instance.closable = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
