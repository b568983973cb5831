/*
 * Handles decoded server packets for game events, item and status updates, HP changes, skill
 * effects, notices, trade, shop and wheel screens, writing the results into static state on other
 * classes or opening screens from them. Each handler reads its fields from the packet's input
 * stream in strict wire order, and many first read a sub-type byte that picks the layout of the
 * rest. Only handleHpChange is an instance method, because it keeps a per-handler text offset
 * across calls. Some handlers discard read errors silently; others print a stack trace.
 */
package game11;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;

import game11.com.silvershield.onepiece.GameMidlet;

// Packet handlers for game events, item and status updates, and the HP, skill, notice,
// trade, shop and quest messages.
public final class PacketHandler extends BaseHandler {

    public Packet currentPacket = null;
    private static short counter;
    /**
     * Vertical stagger for floating HP and shield texts; handleHpChange cycles it 0, 10, 20, then
     * back to 0, so consecutive hits on one spot are drawn at different heights.
     */
    private int textOffset = 0;
    public static ImageLoader[] slots;
    /**
     * Set to 30 by the sub-type 98 branch of handleGameEvent.
     */
    public static int lastIndex;
    /**
     * Level and text of the last notice; handleNotice only stores them here, and nothing in this
     * class shows them.
     */
    public static byte level;
    public static String message;

    /**
     * After the sub-type byte, the remaining bytes are copied into a separate stream, so each
     * loader reads only this packet's payload. Unknown sub-types are ignored, and any exception is
     * dropped silently.
     */
    public static void handleGameEvent(Packet packet) {
        try {
            byte b0 = packet.getInput().readByte();
            // available() sizes the buffer to whatever the packet stream reports as left after the
            // sub-type byte.
            byte[] data = new byte[packet.getInput().available()];
            packet.getInput().read(data);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            switch (b0) {
                case 4:
                    PotionTable.loadTable(dis, (byte)4);
                    PotionTable.refresh();
                    break;
                case 1:
                    MonTable.load(dis);
                    break;
                case 96:
                    // The byte key is signed (-128..127) and is turned into a decimal string, so a
                    // key of 5 is cached under "5" and -3 under "-3".
                    int cacheKey = dis.readByte();
                    String cacheValue = dis.readUTF();
                    GameItem.nameCache.put(cacheKey + "", cacheValue);
                    ItemSlot.refresh();
                    break;
                case 97:
                    FramePlayer.readFrames(dis);
                    break;
                case 98:
                    Format.load(dis);
                    lastIndex = 30;
                    // Counts down the number of format blocks still expected; each sub-type 98
                    // packet accounts for one.
                    Format.pendingCount--;
                    break;
            }
        } catch (Exception e) {
        }
    }

    public static void handleServerName(Packet packet) {
        try {
            String serverName = packet.getInput().readUTF();
            GameState.serverName = serverName;
            NetSender.getInstance().flush();
        } catch (Exception e) {
        }
    }

    /**
     * The sub-type byte and a short stored in Player.reserved come first in every variant, so they
     * are read before the switch.
     */
    public static void handleItemList2(Packet packet) {
        try {
            byte b0 = packet.getInput().readByte();
            short s0 = packet.getInput().readShort();
            Player.reserved = s0;
            switch (b0) {
                case 0:
                    // The old list is cleared before the new one is read; if a read fails partway,
                    // Player.maxLevelAttributes stays as the emptied old list, because the new
                    // list is assigned only after the loop completes.
                    Player.maxLevelAttributes.clear();
                    ObjectList tempList = new ObjectList();
                    byte count = packet.getInput().readByte();
                    for (int i = 0; i < count; i++) {
                        // Each record is four fields in order: short, UTF string, short, short,
                        // which feed the Dimensions constructor in wire order.
                        Dimensions attr = new Dimensions(
                            packet.getInput().readShort(),
                            packet.getInput().readUTF(),
                            packet.getInput().readShort(),
                            packet.getInput().readShort()
                        );
                        tempList.add(attr);
                    }
                    Player.maxLevelAttributes = tempList;
                    break;
                case 1:
                    // Updates the width of entries whose index equals this key; the new width is
                    // read from the packet only when an entry matches.
                    short key = packet.getInput().readShort();
                    if (Player.maxLevelAttributes != null) {
                        for (int i = 0; i < Player.maxLevelAttributes.size(); i++) {
                            Dimensions attr = (Dimensions) Player.maxLevelAttributes.get(i);
                            if (attr.index == key) {
                                attr.width = packet.getInput().readShort();
                            }
                        }
                    }
                    break;
                case 2:
                    // Sub-type 2 carries no further fields; it resets the window and opens it over
                    // the current state.
                    ItemListWindow.getInstance().reset();
                    ItemListWindow.getInstance().open(GameState.stateRef);
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sub-type 4 carries the server time. Sub-type 5 carries a count for the cache. Any other
     * sub-type is passed straight to Cache.update.
     */
    public static void handleCounter(Packet packet) {
        try {
            byte b0 = packet.getInput().readByte();
            if (b0 == (byte)4) {
                int timestamp = packet.getInput().readInt();
                GameScreen.world.serverTime = timestamp;
            } else {
                // The cache is created lazily here, so sub-types other than 4 work even if nothing
                // created it earlier.
                if (Cache.instance == null) {
                    Cache.instance = new Cache();
                }

                if (b0 == (byte)5) {
                    int value = packet.getInput().readInt();
                    Cache.instance.setCount(value);
                } else {
                    Cache.instance.update(b0);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sub-type 0 fills a trade slot and sub-type 1 empties one. The slot index is a signed byte
     * from the packet, so an index outside Player.tradeSlots throws, and the catch prints the
     * error.
     */
    public static void handleSlotUpdate(Packet packet) {
        try {
            byte b0 = packet.getInput().readByte();
            if (b0 == (byte)0) {
                byte index = packet.getInput().readByte();
                short key = packet.getInput().readShort();
                short x = packet.getInput().readShort();
                byte stack = packet.getInput().readByte();
                String name = packet.getInput().readUTF();
                short price = packet.getInput().readShort();
                short iconId = packet.getInput().readShort();
                short existence = packet.getInput().readShort();
                // The constructor takes the fields in a different order from the wire (stack, key,
                // x, name, iconId, price, existence), so wire order and argument order must be
                // kept apart when either changes.
                ItemSlot slot = new ItemSlot(stack, key, x, name, iconId, price, existence);
                Player.tradeSlots[index] = slot;
            }
            if (b0 == (byte)1) {
                byte indexToRemove = packet.getInput().readByte();
                Player.tradeSlots[indexToRemove] = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the screen stack to mode 1 before pushing the stored return screen onto it.
     */
    public static void resetPanel() {
        GameState.screenStack.setMode(1);
        GameState.screenStack.push(GameState.returnScreen);
    }

    /**
     * Sub-types 0 to 4 update the colour table, enemy state codes, the chat log, the display
     * transform values and brightness; other sub-types are ignored.
     */
    public static void handleStatusUpdate2(Packet packet) {
        try {
            byte b0 = packet.getInput().readByte();
            switch (b0) {
                case 0:
                    byte len = packet.getInput().readByte();
                    for (int i = 0; i < len; i++) {
                        // Only indices below the table length are written, each into column 1 of
                        // its row, widened from a byte to a short.
                        if (i < Colors.colorTable.length) {
                            Colors.colorTable[i][1] = (short)packet.getInput().readByte();
                        }
                    }
                    break;
                case 1:
                    byte vsize = packet.getInput().readByte();
                    for (int i = 0; i < vsize; i++) {
                        short key = packet.getInput().readShort();
                        byte x = packet.getInput().readByte();
                        // Enemies are looked up with kind 1; records whose enemy is not found are
                        // still fully read, so the next record stays aligned.
                        Enemy en = Enemy.findEnemy((int)key, (byte)1);
                        if (en != null) {
                            en.stateCode = x;
                        }
                    }
                    break;
                case 2:
                    byte channel = packet.getInput().readByte();
                    byte color = packet.getInput().readByte();
                    String author = packet.getInput().readUTF();
                    // The author and the channel name taken from Strings.channelNames by index
                    // form the header, for example "Ann: " followed by channel 2's name.
                    String header = author + ": " + Strings.channelNames[channel];
                    ChatMessage message = new ChatMessage(header, color);
                    // The message is inserted at position 0 of the chat log.
                    Colors.chatLog.add(message, 0);
                    break;
                case 3:
                    Colors.shiftX = packet.getInput().readShort();
                    Colors.shiftY = packet.getInput().readShort();
                    Colors.scale = packet.getInput().readShort();
                    Colors.alpha = packet.getInput().readShort();
                    break;
                case 4:
                    Colors.brightness = packet.getInput().readByte();
                    break;
            }
        } catch (Exception e) {
        }
    }

    public static void handleInfo(Packet packet) {
        try {
            // Packets are dropped while GameScreen2 is not running.
            if (!GameScreen2.running) return;
            // While tracking is on, the list is trimmed by one once it holds more than 20 entries,
            // before the new packet is handled.
            if (GameState.tracking && GameScreen.objFires.count() > 20) {
                GameScreen.objFires.trim(1);
            }
            GameScreen.objFires.handle(packet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void resetState() {
        Player.phase = 6;
    }

    /**
     * Wire order: NPC id (short), the kind byte passed to findEnemy, then an index into
     * Strings.speechLines.
     */
    public static void handleNpcText(Packet packet) {
        try {
            short npcId = packet.getInput().readShort();
            byte section = packet.getInput().readByte();
            byte lineIdx = packet.getInput().readByte();
            
            Enemy npc = Enemy.findEnemy((int)npcId, section);
            // The line index is bounds-checked against the speech table, so an out-of-range index
            // is ignored instead of throwing.
            if (npc != null && lineIdx >= 0 && lineIdx < Strings.speechLines.length) {
                String text = Strings.speechLines[lineIdx];
                String decoded = GameMidlet.decodeText(text);
                npc.chatText = decoded;
                // The decoded text always becomes the NPC's chat text, but a popup with the NPC's
                // display name is shown only while its speech timer is 0.
                if (npc.speechTimer == 0) {
                    String popupText = npc.displayName + ": " + decoded;
                    GameState.screenStack.showMessage(Strings.chatTitle, "", popupText, (byte)1, false);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stores the name in the string-keyed table (id 12 under "12") and also passes it to
     * PotionTable.setName.
     */
    public static void handleNameUpdate(Packet packet) {
        try {
            short id = packet.getInput().readShort();
            String name = packet.getInput().readUTF();
            PotionTable.nameTable.put(id + "", name);
            PotionTable.setName(id, name);
        } catch (Exception e) {
        }
    }

    /**
     * Monsters are looked up with kind 0; if none is found, the method returns before reading the
     * three bonus fields.
     */
    public static void handleMonsterUpdate(Packet packet) {
        try {
            short monsterId = packet.getInput().readShort();
            Enemy monster = Enemy.findEnemy((int)monsterId, (byte)0);
            if (monster == null) return;
            monster.bonusType = packet.getInput().readByte();
            monster.bonusValue = packet.getInput().readShort();
            monster.bonusExtra = packet.getInput().readShort();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wire order: target id, target kind, effect type, new HP, a previous HP value and the amount;
     * targets whose kind is not 1 add three more ints for the second value. A missing or dead
     * target returns early and leaves the rest of the packet unread.
     */
    public final void handleHpChange(Packet packet) {
        try {
            short targetId = packet.getInput().readShort();
            byte targetType = packet.getInput().readByte();
            Enemy target = Enemy.findEnemy((int)targetId, targetType);
            if (target == null || target.isDead()) return;
            byte effectType = packet.getInput().readByte();
            target.hp = packet.getInput().readInt();
            int previousHp = packet.getInput().readInt();
            int damageAmount = packet.getInput().readInt();
            if (damageAmount != 0) {
                // Positive amounts get an explicit plus sign, while negative ones keep the minus
                // from the number, so 20 shows "+20" and -35 shows "-35".
                String damageText = damageAmount + "";
                if (damageAmount > 0) {
                    damageText = "+" + damageAmount;
                }
                target.damageTaken = previousHp;
                if (effectType == 1) {
                    // Effect type 1 uses the numeric display with style 20 at the top of the
                    // sprite; other types draw text 12 pixels to the left at three quarters of the
                    // height offset.
                    GameScreen.showNumber(damageAmount, 0, target.posX, target.posY - target.offsetY, (byte)20);
                } else {
                    // The height term uses integer division first: an offsetY of 42 gives 42/4*3 =
                    // 30, and the current textOffset is subtracted on top of that.
                    GameScreen.showText(damageText, target.posX - 12, target.posY - (target.offsetY / 4 * 3) - this.textOffset, (byte)3);
                }
            }
            // Only kind-4 targets with a positive stored value are checked for death here.
            if (target.kind == 4 && target.damageTaken > 0) {
                target.checkDeath();
            }
            // Party entries are updated only for kind-0 targets; the first entry whose target id
            // matches gets the previous, new and maximum HP, and the loop stops there.
            for (int i = 0; i < Player.partyList.size(); i++) {
                Item3 item = (Item3) Player.partyList.get(i);
                if (item.targetId == targetId && targetType == (byte)0) {
                    item.applyDamage(previousHp, target.hp, target.maxHp);
                    break;
                }
            }
            if (targetType != 1) {
                target.secondValue = packet.getInput().readInt();
                int previousShield = packet.getInput().readInt();
                int shieldAmount = packet.getInput().readInt();
                if (shieldAmount != 0) {
                    String shieldText = shieldAmount + "";
                    if (shieldAmount > 0) {
                        shieldText = "+" + shieldAmount;
                    }
                    target.secondDamage = previousShield;
                    // Second-value text is drawn 12 pixels to the right with style 4, mirroring
                    // the HP text on the left.
                    GameScreen.showText(shieldText, target.posX + 12, target.posY - (target.offsetY / 4 * 3) - this.textOffset, (byte)4);
                }
            }
            // Advances the stagger by 10 and wraps after 20: 0, 10, 20, then 30 resets to 0.
            this.textOffset += 10;
            if (this.textOffset > 20) {
                this.textOffset = 0;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads two fixed target blocks before acting: the first is effect type, a duration value, a
     * target id and kind, one skipped byte and an int; the second is a target id and kind, a
     * sub-type and an int. Both are read before the switch so the stream position never depends on
     * the effect type.
     */
    public static void handleSkillEffect(Packet packet) {
        try {
            byte effectType = packet.getInput().readByte();
            short param1 = packet.getInput().readShort();
            short targetId1 = packet.getInput().readShort();
            byte targetKind1 = packet.getInput().readByte();
            packet.getInput().readByte();
            int param2 = packet.getInput().readInt();
            Enemy target1 = Enemy.findEnemy((int)targetId1, targetKind1);
            
            // Effect type 11 skips the shared visual and the player-side status timer.
            if (target1 != null && effectType != 11) {
                GameScreen.showEffect((short)143, effectType, target1.posX, target1.posY - 50, (byte)0, target1);
                // When the target is the player's own object in GameScreen.world, a status icon
                // with id 400 + type and duration 1500 is added, and the timer gets param1 × 1000,
                // so a param1 of 5 sets 5000.
                if (target1 == GameScreen.world) {
                    DropEffect eff = new DropEffect((short)(400 + effectType), effectType, 1500);
                    Colors.addEffect(eff);
                    Player.setStatusTimer(eff.target, param1 * 1000, true, (byte)0);
                }
            }

            short targetId2 = packet.getInput().readShort();
            byte targetKind2 = packet.getInput().readByte();
            byte subType2 = packet.getInput().readByte();
            int param3 = packet.getInput().readInt();
            Enemy target2 = Enemy.findEnemy((int)targetId2, targetKind2);
            
            // Types 0 and 5 queue delayed actions with codes 11 and 12 on the first target. Types
            // 1, 6 and 11 show param2 with style 21. Types 2 and 10 apply the sub-type to the
            // second target. Types 3 and 4 show the negated param3. Types 8 and 9 reset timers.
            // Type 7 and any other value do nothing here.
            switch (effectType) {
                case 0:
                    if (target1 != null) {
                        DelayedAction action = new DelayedAction(target1, (short)11, (short)param2);
                        target1.effectQueue.enqueue(action);
                    }
                    break;
                case 1:
                    if (target1 != null) {
                        GameScreen.showNumber(param2, 0, target1.posX, target1.posY - target1.offsetY, (byte)21);
                    }
                    break;
                case 2:
                case 10:
                    if (target2 != null) {
                        target2.applyEffect(subType2, (short)param3);
                    }
                    break;
                case 3:
                    if (target2 != null) {
                        // param3 is negated before display, so a value of 40 is shown as -40; type
                        // 3 uses style 22 and type 4 style 21.
                        GameScreen.showNumber(-param3, 0, target2.posX, target2.posY - target2.offsetY, (byte)22);
                    }
                    break;
                case 4:
                    if (target2 != null) {
                        GameScreen.showNumber(-param3, 0, target2.posX, target2.posY - target2.offsetY, (byte)21);
                    }
                    break;
                case 5:
                    if (target1 != null) {
                        DelayedAction action = new DelayedAction(target1, (short)12, (short)param2);
                        target1.effectQueue.enqueue(action);
                    }
                    break;
                case 6:
                    if (target1 != null) {
                        GameScreen.showNumber(param2, 0, target1.posX, target1.posY - target1.offsetY, (byte)21);
                    }
                    break;
                case 8:
                case 9:
                    // Only when the first target is the player does this zero the timer of every
                    // status whose type is 1; other statuses keep their timers.
                    if (target1 != null && target1 == GameScreen.world) {
                        Enumeration keys = Player.statusEffects.keys();
                        while (keys.hasMoreElements()) {
                            String k = (String)keys.nextElement();
                            Status s = (Status)Player.statusEffects.get(k);
                            if (s.type == 1) {
                                s.timer = 0;
                            }
                        }
                    }
                    break;
                case 11:
                    if (target1 != null) {
                        GameScreen.showNumber(param2, 0, target1.posX, target1.posY - target1.offsetY, (byte)21);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads an effect level and a stack count and stores them in the 20-slot effects array, which
     * is created here if absent.
     */
    public static void handleBossSpawn(Packet packet) {
        try {
            if (Colors.effects == null) {
                Colors.effects = new DropEffect[20];
            }
            byte level = packet.getInput().readByte();
            byte stack = packet.getInput().readByte();
            // Slots are filled from the front, so the scan stops at the first empty slot or the
            // first slot with the same level, whichever comes first; if all 20 slots are full with
            // other levels, nothing is stored.
            for (int i = 0; i < Colors.effects.length; i++) {
                DropEffect ef = Colors.effects[i];
                if (ef == null) {
                    Colors.effects[i] = new DropEffect((short)(400 + level), level, 1500);
                    Colors.effects[i].stack = stack;
                    DropEffect eff = Colors.effects[i];
                    // Levels 9 and 10 use icon row 1; all other levels use row 6.
                    if (eff.level == 9 || eff.level == 10) {
                        eff.iconRow = 1;
                    } else {
                        eff.iconRow = 6;
                    }
                    break;
                } else if (Colors.effects[i].level == level) {
                    Colors.effects[i].stack = stack;
                    break;
                }
            }
        } catch (Exception e) {
        }
    }

    public static void handleNotice(Packet packet) {
        try {
            level = packet.getInput().readByte();
            message = packet.getInput().readUTF();
        } catch (Exception e) {
        }
    }

    /**
     * Action 0 builds and opens a new trade dialog. Actions 1 to 3 change the dialog that action 0
     * created, so they rely on it existing. Action 4 opens a separate tabbed screen.
     */
    public static void handleTradeUpdate(Packet packet) {
        try {
            byte action = packet.getInput().readByte();
            String map;
            String title;
            if (action == 0) {
                short minimap = packet.getInput().readShort();
                title = packet.getInput().readUTF();
                byte size = packet.getInput().readByte();
                ObjectList items = new ObjectList();
                // Each item record is name, stack, icon id, one skipped byte, price and
                // description; the description is also passed to addWrapped.
                for (byte i = 0; i < size; i++) {
                    String key = packet.getInput().readUTF();
                    byte stack = packet.getInput().readByte();
                    short iconid = packet.getInput().readShort();
                    packet.getInput().readByte();
                    short price = packet.getInput().readShort();
                    GameItem item = new PotionTable(stack, iconid, price, "", (byte)0);
                    item.displayName = key;
                    item.descText = packet.getInput().readUTF();
                    item.addWrapped(item.descText);
                    items.add(item);
                }
                // The dialog is built with type 21 and -1, filled, given its slots, and only then
                // entered, so it opens with its items in place.
                TradeDialog.instance = new TradeDialog((byte)21, -1);
                TradeDialog.instance.itemList = items;
                TradeDialog.instance.prepareSlots();
                TradeDialog.instance.lastItem = minimap;
                TradeDialog.instance.label = title;
                TradeDialog.instance.enterFrom(GameState.stateRef);
            } else if (action == 1) {
                byte optionCount = packet.getInput().readByte();
                ObjectList options = new ObjectList();
                // Option records have the same layout as item records but without the skipped byte
                // between icon id and price.
                for (byte i = 0; i < optionCount; i++) {
                    String label = packet.getInput().readUTF();
                    byte stack = packet.getInput().readByte();
                    short iconid = packet.getInput().readShort();
                    short price = packet.getInput().readShort();
                    GameItem option = new PotionTable(stack, iconid, price, "", (byte)0);
                    option.displayName = label;
                    option.descText = packet.getInput().readUTF();
                    option.addWrapped(option.descText);
                    options.add(option);
                }
                TradeDialog.instance.options = options;
                // The first option becomes the shared entry 0 of BaseScreen; an empty option list
                // clears that entry.
                if (optionCount == (byte)0) {
                    BaseScreen.entries[0] = null;
                } else {
                    BaseScreen.entries[0] = (GameItem) options.get(0);
                }
                TradeDialog.instance.refreshButton();
            } else if (action == 2) {
                short removeId = packet.getInput().readShort();
                TradeDialog.instance.removeItem(removeId);
            } else if (action == 3) {
                // Appends one item with the same record layout as action 0, then clears entry 0
                // and refreshes the button.
                map = packet.getInput().readUTF();
                byte stack = packet.getInput().readByte();
                short iconid = packet.getInput().readShort();
                packet.getInput().readByte();
                short price = packet.getInput().readShort();
                GameItem item = new PotionTable(stack, iconid, price, "", (byte)0);
                item.displayName = map;
                item.descText = packet.getInput().readUTF();
                item.addWrapped(item.descText);
                TradeDialog.instance.itemList.add(item);
                BaseScreen.entries[0] = null;
                TradeDialog.instance.refreshButton();
            } else if (action == 4) {
                MinimapData.instance = new MinimapData();
                MinimapData.instance.title = packet.getInput().readUTF();
                byte tabs = packet.getInput().readByte();
                // Labels and ids are parallel arrays sized by the tab count, filled pairwise from
                // the packet.
                MinimapData.instance.labels = new String[tabs];
                MinimapData.instance.ids = new short[tabs];
                for (byte i = 0; i < tabs; i++) {
                    MinimapData.instance.labels[i] = packet.getInput().readUTF();
                    MinimapData.instance.ids[i] = packet.getInput().readShort();
                }
                MinimapData.instance.enterFrom(GameState.stateRef);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sub-type 0 opens the screen and resets the shared list. Sub-types 1 and 2 load ranked
     * entries. Sub-type 3 loads list items. Sub-types 1 to 3 need the instance and list that
     * sub-type 0 created.
     */
    public static void handleShopUpdate2(Packet packet) {
        try {
            byte b0 = packet.getInput().readByte();
            if (b0 == 0) {
                Flags.instance = new Flags();
                Flags.instance.enterFrom(GameState.stateRef);
                Flags.instance.selected = null;
                // The request is sent after the screen is entered and its selection is cleared;
                // the list is replaced afterwards.
                NetSender.getInstance().send((byte)3);
                Flags.list = new ObjectList();
                return;
            }
            if (b0 == 1 || b0 == 2) {
                byte size = packet.getInput().readByte();
                Flags.instance.mode = 0;
                // A size of exactly 9 switches the screen to mode 1; every other size uses mode 0.
                if (size == 9) {
                    Flags.instance.mode = 1;
                }
                ((Flags) Flags.instance).page = 1;
                Flags.instance.scrollOffset = 0;
                DamageText[] targets = new DamageText[size];
                // Entries are filled from the last index down, so the first record in the packet
                // goes to the highest index: with a size of 3, records land in indices 2, 1, 0.
                int i = size - 1;
                while (i >= 0) {
                    byte count = packet.getInput().readByte();
                    String name = packet.getInput().readUTF();
                    short iconId = packet.getInput().readShort();
                    int level = packet.getInput().readInt();
                    byte rank = packet.getInput().readByte();
                    targets[i] = new DamageText((short)i, count, name, 0, 0, iconId, rank);
                    // The int read as level is stored as the entry's amount.
                    targets[i].amount = level;
                    --i;
                }
                Flags.instance.setEntries(targets);
                return;
            }
            if (b0 == 3) {
                Flags.list.clear();
                byte size = packet.getInput().readByte();
                short i = 0;
                while (i < size) {
                    byte iconId = packet.getInput().readByte();
                    short price = packet.getInput().readShort();
                    // Each item is given its position in the packet as its index, starting at 0.
                    GameItem item = new GameItem(iconId, price, i);
                    Flags.list.add(item);
                    ++i;
                }
                Flags.instance.layoutSlots();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sub-type 0 opens a new wheel screen with a label, requests its contents and resets
     * Flags.list, the same shared list the shop handler uses. Sub-type 1 fills that list. Sub-type
     * 2 selects a slot. Sub-types 1 and 2 need the screen that sub-type 0 created.
     */
    public static void handleQuestUpdate(Packet packet) {
        try {
            byte b0 = packet.getInput().readByte();
            if (b0 == (byte)0) {
                LuckyWheelScreen.instance = new LuckyWheelScreen();
                LuckyWheelScreen.instance.label = packet.getInput().readUTF();
                LuckyWheelScreen.instance.enterFrom(GameState.stateRef);
                LuckyWheelScreen.instance.selected = null;
                NetSender.getInstance().sendRequest((byte)1);
                Flags.list = new ObjectList();
                return;
            }
            if (b0 == (byte)1) {
                Flags.list.clear();
                byte size = packet.getInput().readByte();
                // Each record ends with a status byte, which is kept in a parallel array in packet
                // order, so statusArray[i] belongs to the i-th item added to the list.
                byte[] statusArray = new byte[size];
                int i = 0;
                while (i < size) {
                    byte index = packet.getInput().readByte();
                    byte iconId = packet.getInput().readByte();
                    short price = packet.getInput().readShort();
                    int amount = packet.getInput().readInt();
                    GameItem item = new GameItem(iconId, price, index, amount);
                    Flags.list.add(item);
                    statusArray[i] = packet.getInput().readByte();
                    ++i;
                }
                // The collected states are set before the slots are laid out.
                LuckyWheelScreen.instance.setCollected(statusArray);
                LuckyWheelScreen.instance.layoutSlots();
                return;
            }
            if (b0 == (byte)2) {
                byte index = packet.getInput().readByte();
                LuckyWheelScreen.instance.selectIndex(index);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
