/*
 * Decodes server packets from a PacketBuffer's input stream and applies them to client state:
 * actors found through Actor.find, shared static tables in Config, Item, Hero and GameScreen2, and
 * cached data blobs. Each handler reads its fields in a fixed order that must match the sender
 * byte for byte; optional fields are taken only when bytes remain or a read fails. Blob payloads
 * are parsed first and then stored with Messages.saveData, so a blob that fails to parse is not
 * saved. Every handler catches its own exceptions, so a malformed packet ends only that handler
 * and leaves the fields it already set in place.
 */
package game7;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class PacketHandler extends Draw {
    private short[][] animationIdsA = new short[][]{{(short)180, (short)181, (short)182}, {(short)183, (short)184, (short)185}, {(short)186, (short)187, (short)188}, {(short)189, (short)190, (short)191}, {(short)192, (short)193, (short)194}};
    public PacketBuffer packet = null;
    public static byte phase = 0;
    /**
     * Running index given to each quest that parses successfully in loadQuests; reset to zero at
     * the start of every load.
     */
    private static short codeA = 0;
    public static ImageLoader[] cachedMessages = null;
    public static int countdown = 0;
    public static byte actionCode = (byte)0;

    /**
     * Layout is a kind byte, a short key, then all remaining bytes as image data. The image is
     * decoded for every kind, but only kind 7 is stored, in ImageCache.items under the decimal
     * key, so key 42 becomes "42".
     */
    public final void handleKeyedData(PacketBuffer buffer) {
        try {
            byte kind = buffer.getInput().readByte();
            short key = buffer.getInput().readShort();
            // The array is sized from available(), so the image bytes must be the last thing in
            // the packet.
            byte[] data = new byte[buffer.getInput().available()];
            buffer.getInput().read(data);
            if(ImageCache.isEnabled()) {
                // When ImageCache is enabled, the raw key and bytes are also recorded in
                // DebugLog.entries before decoding, so they are logged even if decoding then
                // fails.
                DebugLog.entries.add(new DataPacket(key, data));
            }

            ImageLoader image = ImageLoader.fromBytes(data);
            if(kind == 7) {
                ImageCache.items.put(String.valueOf(key), new ItemData(image));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills in an actor that already exists, found by id and actor type; if none is found, the
     * whole payload is ignored. The common header is followed by one of two trailing layouts,
     * chosen by the actor's kind, and then by up to three optional gear ids.
     */
    public final void handleEntitySpawn(PacketBuffer buffer) {
        try {
            short id = buffer.getInput().readShort();
            byte actorType = buffer.getInput().readByte();
            Actor actor;
            if((actor = Actor.find((int)id, actorType)) != null) {
                byte kind = buffer.getInput().readByte();
                actor.headStyle = buffer.getInput().readByte();
                actor.bodyStyle = buffer.getInput().readByte();
                // Pose is held back and applied only at setPose after the branch, because kinds 2
                // and 3 remap it first.
                byte pose = buffer.getInput().readByte();
                actor.team = buffer.getInput().readByte();
                actor.name = buffer.getInput().readUTF();
                actor.kind = kind;
                actor.level = buffer.getInput().readShort();
                actor.maxHp = buffer.getInput().readInt();
                actor.hp = buffer.getInput().readInt();
                actor.grade = buffer.getInput().readShort();
                actor.experience = buffer.getInput().readInt();
                actor.status = buffer.getInput().readByte();
                // Kind 1 always renders in mode 4, whichever branch runs below.
                if(actor.kind == 1) {
                    actor.renderMode = 4;
                }

                // An actor spawned with zero or negative hp is marked dead with no killer; a
                // living one has its state reset to 0.
                if(actor.hp <= 0) {
                    actor.setKiller((Actor)null);
                    actor.dead = true;
                } else {
                    actor.state = 0;
                }

                // All kinds except 2 and 3 read role, one skipped byte, guild strings only for
                // actor type 2, and an optional extra flag. Kinds 2 and 3 read template, variant,
                // link and head style instead.
                if(actor.kind != 2 && actor.kind != 3) {
                    // On screen state 4 the actor gets a companion Inventory at its own position
                    // and facing, with animation (4,3) and delay 100; any other screen clears the
                    // companion and uses (7,7) with delay 26.
                    if(Config.screenState == 4) {
                        actor.companion = new Inventory(actor.id, actor.x, actor.y, 0, (byte)actor.direction);
                        actor.setAnimation(4, 3);
                        actor.animDelay = 100;
                        actor.animMode = 4;
                    } else {
                        actor.companion = null;
                        actor.setAnimation(7, 7);
                        actor.animDelay = 26;
                    }

                    actor.role = buffer.getInput().readByte();
                    // This byte is read only to keep the stream aligned with the fields after it.
                    buffer.getInput().readByte();
                    if(actorType == 2) {
                        actor.guildName = buffer.getInput().readUTF();
                        actor.guildTitle = buffer.getInput().readUTF();
                    }

                    // Any byte left here is taken as extraFlag, so the gear ids read later must
                    // come after it.
                    if(buffer.getInput().available() > 0) {
                        actor.extraFlag = buffer.getInput().readByte();
                    }

                    if(Config.screenState == 3) {
                        Net.getInstance().clearFocus(id);
                        actor.al();
                    }

                    // In game mode 1 every actor on team 1 or 2 is renumbered in list order on
                    // each spawn. For teams 1, 2, 1, 0 the indexes become 0, 0, 1, and the team-0
                    // actor keeps its old value.
                    if(GameScreen2.gameMode == 1) {
                        // number the members of each team in list order
                        byte firstTeamIndex = 0;
                        byte secondTeamIndex = 0;
                        for(int i = 0; i < GameScreen2.actors.size(); ++i) {
                            Actor other;
                            if((other = (Actor)GameScreen2.actors.get(i)).team == 1) {
                                other.teamIndex = firstTeamIndex;
                                ++firstTeamIndex;
                            } else if(other.team == 2) {
                                other.teamIndex = secondTeamIndex;
                                ++secondTeamIndex;
                            }
                        }

                        // With auto targeting on, a new actor becomes the focus only when nothing
                        // is focused yet.
                        if(GameScreen2.autoTarget && GameScreen2.focusActor == null) {
                            GameScreen2.focusActor = actor;
                        }
                    }
                } else {
                    // For kinds 2 and 3, pose 3 is turned into -1 before setPose applies it.
                    if(pose == 3) {
                        pose = -1;
                    }

                    // Render mode defaults to 4 here, and kind 3 overrides it to 2.
                    actor.renderMode = 4;
                    if(actor.kind == 3) {
                        actor.renderMode = 2;
                    }

                    actor.templateId = buffer.getInput().readShort();
                    byte variant = buffer.getInput().readByte();
                    short linkedId = buffer.getInput().readShort();
                    // This head style replaces the one read in the common header, because it is
                    // assigned after it.
                    byte headStyle = buffer.getInput().readByte();
                    actor.setAnimation(2, 2);
                    actor.headStyle = headStyle;
                    actor.linkedId = linkedId;
                    actor.setVariant(variant);
                    // On screen state 4 a companion Inventory is created as in the other branch,
                    // but the animation set by setAnimation(2, 2) is kept.
                    if(Config.screenState == 4) {
                        actor.companion = new Inventory(actor.id, actor.x, actor.y, 0, (byte)actor.direction);
                        actor.animMode = 4;
                    }
                }

                actor.visible = true;
                actor.setPose(pose);
                actor.refreshName();

                // trailing gear ids are optional; a missing one counts as -1
                short headGear;
                // A read past the end of the stream throws an EOFException, which is caught here.
                // Once the data runs out, each later gear read fails the same way, so every
                // missing trailing id becomes -1.
                try {
                    headGear = buffer.getInput().readShort();
                } catch (Exception e) {
                    headGear = -1;
                }

                actor.setHeadGear(headGear);

                short weaponGear;
                try {
                    weaponGear = buffer.getInput().readShort();
                } catch (Exception e) {
                    weaponGear = -1;
                }

                actor.setWeaponGear(weaponGear);

                short backGear;
                try {
                    backGear = buffer.getInput().readShort();
                } catch (Exception e) {
                    backGear = -1;
                }

                actor.setBackGear(backGear);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles an actor of type 0 leaving. It returns early when no action byte follows, when the
     * id is the local player's, when no actor is found, or when the actor is already removing.
     * Setting removing before anything else means a repeated packet for the same actor does
     * nothing.
     */
    public static void handleEntityAction2(PacketBuffer buffer) {
        try {
            short id = buffer.getInput().readShort();
            if(buffer.getInput().available() == 0) {
                return;
            }

            byte action = buffer.getInput().readByte();
            if(id == ((Actor)GameScreen2.player).id) {
                return;
            }

            Actor actor;
            if((actor = Actor.find((int)id, (byte)0)) == null || actor.removing) {
                return;
            }

            actor.removing = true;
            // In low memory mode the actor is removed at once and no exit animation or effect is
            // played.
            if(GameState.lowMemory) {
                GameScreen2.removeActor(id, (byte)0);
                return;
            }

            switch(action) {
                // Action 1 sets exit animation 8 and adds effect 31 at the actor only while
                // effects are shown.
                case 1:
                    actor.deathAnim = 8;
                    if(GameScreen2.showEffects) {
                        GameScreen2.addEffect((short)31, 0, actor.x, actor.y, (byte)actor.direction, null);
                        return;
                    }
                    return;
                case 2:
                    // Action 2 walks an actor within 100 of either map edge off that edge with
                    // animation 10. With width 800, x 750 exceeds 700, so targetX becomes 800;
                    // actors away from the edges get effect 80 at half their height.
                    if(actor.x < 100) {
                        actor.deathAnim = 10;
                        actor.targetX = 0;
                        return;
                    }

                    if(actor.x > GameState.map.width - 100) {
                        actor.deathAnim = 10;
                        actor.targetX = GameState.map.width;
                        return;
                    }

                    GameScreen2.addEffect((short)80, 0, actor.x, actor.y - actor.height / 2, (byte)actor.direction, null);
                    return;
                case 3:
                    // For kinds other than 2 and 3, action 3 looks for the first companion with
                    // the same id. If it finds one and an effectTable row has column 0 equal to
                    // the current map id, it plays animation 80 and starts an effect from columns
                    // 2 and 4 at the companion's x; otherwise effect 80 is shown.
                    if(actor.kind != 2 && actor.kind != 3) {
                        for(int i = 0; i < GameScreen2.companions.size(); ++i) {
                            Actor companion;
                            if(((Actor)(companion = (Inventory)GameScreen2.companions.get(i))).id == actor.id) {
                                for(int j = 0; j < Config.effectTable.length; ++j) {
                                    if(Config.effectTable[j][0] == GameState.map.id) {
                                        actor.deathAnim = 80;
                                        // Column 2 is one-based in the table, so 1 is subtracted
                                        // before the effect starts.
                                        actor.startEffect((byte)(Config.effectTable[j][2] - 1), companion.x, Config.effectTable[j][4]);
                                        return;
                                    }
                                }
                                // Only the first matching companion is checked; if no table row
                                // matches it, the loop ends and the code falls through to effect
                                // 80.
                                break;
                            }
                        }

                        GameScreen2.addEffect((short)80, 0, actor.x, actor.y - actor.height / 2, (byte)actor.direction, null);
                        return;
                    }

                    // Kinds 2 and 3 only get exit animation 80, with no effect.
                    actor.deathAnim = 80;
                    return;
                default:
                    // Any other action value shows effect 80 at the actor's vertical middle.
                    GameScreen2.addEffect((short)80, 0, actor.x, actor.y - actor.height / 2, (byte)actor.direction, null);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first byte selects a subtype, and the rest of the packet is that subtype's payload.
     * Unknown subtypes, such as 14, 16, 20 and 24, are ignored. The outer catch is empty, so any
     * read failure drops the packet silently, keeping whatever static state was already set.
     */
    public final void handleDataPacket(PacketBuffer buffer) {
        try {
            switch(buffer.getInput().readByte()) {
                case 2:
                    // Blob subtypes read every remaining byte, parse them through a fresh stream,
                    // and then save them under a fixed name; a parse exception skips the save.
                    try {
                        byte[] data = new byte[buffer.getInput().available()];
                        buffer.getInput().read(data);
                        Item.loadAttributes(new DataInputStream(new ByteArrayInputStream(data)), true);
                        Messages.saveData(data, "dataAttri");
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                case 3:
                    loadQuests(buffer);
                    return;
                case 4: {
                    // Counts in this method are signed bytes, so a count above 127 reads as
                    // negative, the array allocation throws, and the outer catch drops the packet.
                    byte count;
                    // The array is replaced before it is filled, so a short payload leaves a
                    // partly filled new array instead of the old values.
                    Config.flagBytes = new byte[count = buffer.getInput().readByte()];

                    for(int i = 0; i < count; ++i) {
                        Config.flagBytes[i] = buffer.getInput().readByte();
                    }
                    return;
                }
                case 5:
                    loadCharPart(buffer);
                    return;
                case 6:
                    try {
                        byte[] data = new byte[buffer.getInput().available()];
                        buffer.getInput().read(data);
                        Config.loadNameMap(new DataInputStream(new ByteArrayInputStream(data)), true);
                        Messages.saveData(data, "dataNameMap");
                        break;
                    } catch (Exception e) {
                        return;
                    }
                case 7:
                    try {
                        byte[] data = new byte[buffer.getInput().available()];
                        buffer.getInput().read(data);
                        Quest.load(new DataInputStream(new ByteArrayInputStream(data)), true);
                        Messages.saveData(data, "dataNamePotionquest");
                        break;
                    } catch (Exception e) {
                        return;
                    }
                case 8:
                    // Three shorts in this order: base slots, maximum slots, slot price.
                    InventoryTab.baseSlots = buffer.getInput().readShort();
                    InventoryTab.maxSlots = buffer.getInput().readShort();
                    InventoryTab.slotPrice = buffer.getInput().readShort();
                    return;
                case 9:
                    try {
                        byte[] data = new byte[buffer.getInput().available()];
                        buffer.getInput().read(data);
                        Config.loadItemMap(new DataInputStream(new ByteArrayInputStream(data)), true);
                        Messages.saveData(data, "dataItemMap");
                        break;
                    } catch (Exception e) {
                        return;
                    }
                case 10: {
                    byte count;
                    Config.idList = new short[count = buffer.getInput().readByte()];

                    for(int i = 0; i < count; ++i) {
                        Config.idList[i] = buffer.getInput().readShort();
                    }
                    return;
                }
                case 11: {
                    byte count = buffer.getInput().readByte();
                    for(int i = 0; i < count; ++i) {
                        // Each shop entry is a byte, a UTF string, two bytes, an int, a short and
                        // a byte, passed to ShopItem in that order. Entries are keyed by their id
                        // as a string, so an entry with a repeated id replaces the earlier one.
                        Item entry = new ShopItem(buffer.getInput().readByte(), buffer.getInput().readUTF(), buffer.getInput().readByte(), buffer.getInput().readByte(), buffer.getInput().readInt(), buffer.getInput().readShort(), buffer.getInput().readByte());
                        Item.shopTable.put(entry.id + "", entry);
                    }

                    // shopLoaded is set only after every entry has been read.
                    Net.shopLoaded = true;
                    return;
                }
                case 12:
                    try {
                        byte[] data = new byte[buffer.getInput().available()];
                        buffer.getInput().read(data);
                        UpgradeDataLoader.load(new DataInputStream(new ByteArrayInputStream(data)), true);
                        Messages.saveData(data, "dataUpgradeSave");
                        break;
                    } catch (Exception e) {
                        return;
                    }
                case 13: {
                    byte count;
                    // Each row holds exactly six shorts; handleEntityAction2 uses columns 0, 2 and
                    // 4.
                    Config.effectTable = new short[count = buffer.getInput().readByte()][];

                    for(int i = 0; i < count; ++i) {
                        Config.effectTable[i] = new short[6];

                        for(int j = 0; j < Config.effectTable[i].length; ++j) {
                            Config.effectTable[i][j] = buffer.getInput().readShort();
                        }
                    }
                    return;
                }
                case 15:
                    try {
                        byte[] data = new byte[buffer.getInput().available()];
                        buffer.getInput().read(data);
                        ChatLog.load(new DataInputStream(new ByteArrayInputStream(data)), true);
                        Messages.saveData(data, "dataMon");
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                case 17: {
                    long serverTime = buffer.getInput().readLong();
                    // The offset is server time minus client time; a server time of 1000500
                    // against a client time of 1000000 gives 500.
                    GameState.timeOffset = serverTime - GameState.clientTime;
                    return;
                }
                case 18:
                    loadPotionData(buffer, (byte)8);
                    return;
                case 19: {
                    byte leftCount;
                    // Two count-prefixed short lists follow one after the other, the left slots
                    // and then the right slots.
                    ActionPanel.leftSlots = new short[leftCount = buffer.getInput().readByte()];

                    for(int i = 0; i < leftCount; ++i) {
                        ActionPanel.leftSlots[i] = buffer.getInput().readShort();
                    }

                    byte rightCount;
                    ActionPanel.rightSlots = new short[rightCount = buffer.getInput().readByte()];

                    for(int i = 0; i < rightCount; ++i) {
                        ActionPanel.rightSlots[i] = buffer.getInput().readShort();
                    }

                    return;
                }
                case 21:
                    // A zero byte sets the cursor offset to 0 and any other value sets it to 12;
                    // Cursor is reset and then updated either way.
                    if(buffer.getInput().readByte() == 0) {
                        GameScreen2.cursorOffset = 0;
                        Cursor.reset();
                    } else {
                        GameScreen2.cursorOffset = 12;
                        Cursor.reset();
                    }

                    Cursor.update();
                    return;
                case 22: {
                    byte flag;
                    // Flag 1 turns the event on, 0 turns effects off and 2 turns the arena on; any
                    // other value changes nothing. This subtype only ever sets each field one way.
                    if((flag = buffer.getInput().readByte()) == 1) {
                        GameScreen2.eventActive = true;
                        return;
                    }

                    if(flag == 0) {
                        GameScreen2.showEffects = false;
                        return;
                    }

                    if(flag == 2) {
                        GameScreen2.arenaActive = true;
                        return;
                    }
                    break;
                }
                // Subtypes 5 and 23 share the same loader.
                case 23:
                    loadCharPart(buffer);
                    return;
                case 25:
                    loadPotionData(buffer, (byte)4);
                    return;
                case 26: {
                    // textsLoaded is set before the count is read, so it stays true even if
                    // reading the texts fails partway.
                    Net.textsLoaded = true;
                    byte count = buffer.getInput().readByte();

                    for(int i = 0; i < count; ++i) {
                        String text = buffer.getInput().readUTF();
                        // Texts are keyed by their position as a string, "0", "1" and so on, and
                        // overwrite any text at the same position.
                        Item.textTable.put(i + "", text);
                    }

                    return;
                }
                case 27:
                    // PVP is enabled only for byte 1; any other value disables it.
                    if(buffer.getInput().readByte() == 1) {
                        GameScreen2.pvpEnabled = true;
                        return;
                    }

                    GameScreen2.pvpEnabled = false;
                    return;
                case 28:
                    // Subtypes 28 and 29 use the fixed loader, unlike 18 and 25.
                    loadPotionFixed(buffer, (byte)4);
                    return;
                case 29:
                    loadPotionFixed(buffer, (byte)4);
                    return;
                case 30: {
                    byte count;
                    Strings.tips = new String[count = buffer.getInput().readByte()];

                    for(int i = 0; i < count; ++i) {
                        Strings.tips[i] = buffer.getInput().readUTF();
                    }

                    return;
                }
                default:
                    return;
            }
        } catch (Exception e) {
            ;
        }

    }

    /**
     * Parses the rest of the packet with CacheManager using mode 1 and saves it as dataCharPart;
     * failures are dropped silently and nothing is saved.
     */
    private static void loadCharPart(PacketBuffer buffer) {
        try {
            byte[] data = new byte[buffer.getInput().available()];
            buffer.getInput().read(data);
            CacheManager.load(new DataInputStream(new ByteArrayInputStream(data)), 1);
            Messages.saveData(data, "dataCharPart");
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Parses the rest of the packet as potion data for the given group. Group 4 is saved as
     * dataPotion and group 8 as dataPotionClan; any other group is parsed but not saved.
     */
    private static void loadPotionData(PacketBuffer buffer, byte group) {
        try {
            byte[] data = new byte[buffer.getInput().available()];
            buffer.getInput().read(data);
            PotionLoader.load(new DataInputStream(new ByteArrayInputStream(data)), true, group);
            if(group == 4) {
                Messages.saveData(data, "dataPotion");
            }

            if(group != 8) {
                return;
            }

            Messages.saveData(data, "dataPotionClan");
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Always parses the data as group 4 and saves it as dataPotion, whatever group is passed in.
     */
    private static void loadPotionFixed(PacketBuffer buffer, byte group) {
        try {
            byte[] data = new byte[buffer.getInput().available()];
            buffer.getInput().read(data);
            PotionLoader.load(new DataInputStream(new ByteArrayInputStream(data)), true, (byte)4);
            Messages.saveData(data, "dataPotion");
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Rebuilds Hero.skillList from a count-prefixed list of entries. It then sorts the list, sends
     * request (0, 0), updates Hero.soundOn and rebuilds the quick bar, in that order.
     */
    private void loadQuests(PacketBuffer buffer) {
        try {
            codeA = 0;
            Hero.skillList.clear();
            byte count = buffer.getInput().readByte();

            for(int i = 0; i < count; ++i) {
                Item quest;
                // A null result is skipped and does not use up an index, so the indexes stay
                // consecutive; for example, if the second of three entries fails, the others get 0
                // and 1.
                if((quest = readQuest(buffer)) != null) {
                    quest.index = codeA;
                    Hero.skillList.add(quest);
                    ++codeA;
                }
            }

            // Indexes are set before sorting, so they record arrival order rather than sorted
            // position.
            Hero.skillList = Item.sort(Hero.skillList);
            Net.getInstance().sendRequest((byte)0, (byte)0, null);
            Hero.soundOn = false;

            for(int i = 0; i < Hero.skillList.size(); ++i) {
                Item3 entry;
                // soundOn becomes true when any entry is unequipped (slot -1) and either has a
                // type other than 3 or 6, or the current skill level is below teamMode. The search
                // stops at the first match.
                if((entry = (Item3)Hero.skillList.get(i)).equippedSlot == -1 && (entry.type != 3 && entry.type != 6 || SkillScreen.currentLevel < Hero.teamMode)) {
                    Hero.soundOn = true;
                    break;
                }
            }

            Hero.rebuildQuickBar();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads one entry in this order: three shorts, two bytes, a UTF string and two shorts for the
     * constructor; then ten detail fields; then a count of byte-and-short stats, a flag, and
     * category and rarity. If an exception occurs after construction, the partly filled entry is
     * still returned; null means construction itself failed.
     */
    private static Item3 readQuest(PacketBuffer buffer) {
        Item3 quest = null;

        try {
            quest = new Item3(buffer.getInput().readShort(), buffer.getInput().readShort(), buffer.getInput().readShort(), buffer.getInput().readByte(), buffer.getInput().readByte(), buffer.getInput().readUTF(), buffer.getInput().readShort(), buffer.getInput().readShort(), (short)0);
            quest.setDetails(buffer.getInput().readByte(), buffer.getInput().readShort(), buffer.getInput().readInt(), buffer.getInput().readShort(), buffer.getInput().readInt(), buffer.getInput().readByte(), buffer.getInput().readUTF(), buffer.getInput().readByte(), buffer.getInput().readShort(), buffer.getInput().readByte());
            // Stats are cleared before reading, so only the stats in this packet remain.
            quest.attributes.clear();
            byte count = buffer.getInput().readByte();

            for(int i = 0; i < count; ++i) {
                ItemStat stat = new ItemStat(buffer.getInput().readByte(), buffer.getInput().readShort());
                quest.attributes.add(stat);
            }

            quest.flag = buffer.getInput().readByte();
            if(quest.flag > 0) {
                // two values follow that are not used
                buffer.getInput().readShort();
                buffer.getInput().readShort();
            }

            quest.category = buffer.getInput().readByte();
            quest.rarity = buffer.getInput().readByte();
            return quest;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return quest;
    }

    /**
     * Acts only while PlayScreen.loading is true. It replaces any type-1 actor with the same id by
     * flagging the old one as removing, then creates a new actor through Catalog.create from the
     * id, template and two more shorts, and adds it to the screen.
     */
    public static void handleItemDrop(PacketBuffer buffer) {
        try {
            if(!PlayScreen.loading) {
                return;
            }

            short id = buffer.getInput().readShort();
            short templateId = buffer.getInput().readShort();
            Actor previous;
            if((previous = Actor.find((int)id, (byte)1)) != null) {
                previous.removing = true;
            }

            Actor drop;
            if((drop = Catalog.create(id, buffer.getInput().readShort(), buffer.getInput().readShort(), templateId)) == null) {
                // If creation returns null, the packet's remaining fields are left unread.
                return;
            }

            drop.level = buffer.getInput().readShort();
            drop.hp = buffer.getInput().readInt();
            drop.maxHp = buffer.getInput().readInt();
            short dataId = buffer.getInput().readShort();
            drop.actorData = new ActorData((short)-1, dataId);
            drop.ownerId = buffer.getInput().readShort();
            drop.category = buffer.getInput().readByte();
            drop.visible = true;
            // The grade is optional. A positive grade is appended after Strings.levelPrefix, so
            // grade 3 adds the prefix followed by "3" to the name.
            if(buffer.getInput().available() > 0) {
                drop.grade = buffer.getInput().readByte();
                if(drop.grade > 0) {
                    drop.name = drop.name + Strings.levelPrefix + drop.grade;
                    drop.refreshName();
                }
            }

            GameScreen2.addActor(drop);
            // Effect 32 is added only when the new actor has a positive spawnEffect.
            if(drop.spawnEffect > 0) {
                GameScreen2.addActorEffect((short)32, 0, drop.x, drop.y, drop.id, drop.groupId, (byte)drop.facing, null);
            }

            // A monster that arrives with zero or negative hp is marked dead at once, with death
            // time 0.
            if(!drop.isMonster() || drop.hp > 0) {
                return;
            }

            drop.dead = true;
            drop.deathTime = 0L;
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Holds packets in GameScreen2.pendingPackets while PlayScreen.loading is true; otherwise the
     * packet is discarded.
     */
    public static void queuePacket(PacketBuffer buffer) {
        try {
            if(!PlayScreen.loading) {
                return;
            }

            // In low memory mode a queue of more than 20 loses its second entry, so the first one
            // is kept. With 21 queued, one is removed and the new one is added, leaving 21.
            if(GameState.lowMemory && GameScreen2.pendingPackets.size() > 20) {
                GameScreen2.pendingPackets.remove(1);
            }

            // The buffer is marked with flag 1 before it is queued.
            buffer.flags = 1;
            GameScreen2.pendingPackets.add(buffer);
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up a type-1 actor, which must be a Catalog, and stops its movement by clearing its
     * path, moving flag, move target and target. A missing, removed or differently typed actor is
     * ignored silently.
     */
    public static void handleEntityRemove(PacketBuffer buffer) {
        try {
            Catalog drop;
            if((drop = (Catalog)Actor.find((int)buffer.getInput().readShort(), (byte)1)) == null || drop.isRemoved()) {
                return;
            }

            // In state 4 an actor with a negative owner id is left untouched; any other owner
            // first has its stats refreshed.
            if(drop.state == 4) {
                if(drop.ownerId < 0) {
                    return;
                }

                drop.refreshStats();
            }

            if(drop.path != null) {
                drop.stopMoving();
            }

            drop.moving = false;
            drop.moveTarget = null;
            ((Actor)drop).target = null;
        } catch (Exception e) {
            ;
        }

    }

    /**
     * All five fields are read before any lookup: killer id and type, victim id and type, and a
     * target id.
     */
    public static void handleEntityLink(PacketBuffer buffer) {
        try {
            short killerId = buffer.getInput().readShort();
            byte killerType = buffer.getInput().readByte();
            short victimId = buffer.getInput().readShort();
            byte victimType = buffer.getInput().readByte();
            short targetId = buffer.getInput().readShort();
            Actor victim = Actor.find((int)victimId, victimType);
            Actor killer = Actor.find((int)killerId, killerType);
            // Only a killer of type 0 that is still present records the target id.
            if(killerType == 0 && killer != null && !killer.isRemoved()) {
                killer.lastTargetId = targetId;
            }

            if(victim == null || victim.isRemoved()) {
                return;
            }

            // A victim already at zero or less is skipped, so the death is applied only once.
            if(victim.hp <= 0) {
                return;
            }

            victim.hp = 0;
            victim.setKiller(killer);
            if(victim != GameScreen2.player && (victim.groupId != 0 || MathUtil.random(3) != 0) || victim.role == 4) {
                return;
            }

            return;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Java evaluates arguments left to right, so the short id is read before the type byte. Max hp
     * and then max mp follow, and stats are refreshed after both are set; failures are ignored
     * silently.
     */
    public static void handleEntityStats(PacketBuffer buffer) {
        try {
            Actor actor;
            if((actor = Actor.find((int)buffer.getInput().readShort(), buffer.getInput().readByte())) == null || actor.isRemoved()) {
                return;
            }

            actor.maxHp = buffer.getInput().readInt();
            actor.maxMp = buffer.getInput().readInt();
            actor.refreshStats();
        } catch (Exception e) {
            ;
        }

    }
}
