/*
 * Decodes server messages read from a PacketBuffer's stream and turns them into UI screens, actor
 * changes and static lookup tables. Each read method pulls fields in a fixed order that must match
 * the sender's layout exactly, and a leading byte often selects a sub-message. Results are not
 * returned; they are stored in shared static state on other classes, such as GameState,
 * GameScreen, Actor and Item2 or the singleton instances of the panels. Every method catches its
 * own exceptions, so a short or malformed message stops decoding partway and keeps whatever was
 * assigned before the failure. readEntity is a helper for readMapObjects, and clears resets this
 * class's static fields.
 */
package game9;

import game9.com.silvershield.onepiece.GameMidlet;

public final class PacketHandler
extends BaseHandler
{
    
    public PacketBuffer connection = null;
    /**
     * These static fields are shared by all instances, and clears() resets all fifteen of them
     * together.
     */
    public static byte statusByte;
    public static boolean refreshFlag;
    private static short cursorX;
    private static short cursorY;
    private static short savedValue;
    public static int pageIndex;
    private static byte[] cachedBytes;
    public static short lastIndex;
    public static ResourceLoader[] menuItems;
    private static short lastMsgId;
    private static short lastCode;
    public static byte mode;
    public static int cooldown;
    public static byte cachedState;
    public static String lastMessage;
    
    /**
     * Reads a sub-command byte and handles values 0, 4, 5 and 6. Any other value reads nothing
     * more. Value 0 builds a Widget list for the list screen, 4 shows a text message, 5 opens a
     * single dialog through Item3.openDialog, and 6 builds a GemSlotPanel that starts hidden.
     * Because any exception is caught and printed, a truncated list still leaves the screens
     * unchanged: those are only touched after the loop finishes.
     */
    public final void readNotice(final PacketBuffer packet_buffer) {
        ObjectList menu = null;
        try {
            menu = new ObjectList();
            byte commandType = 0;
            if((commandType = packet_buffer.getStream().readByte()) == 0) {
                // The count is a signed byte, so a value above 127 arrives as negative and the
                // loop then runs zero times.
                final byte size = packet_buffer.getStream().readByte();
                for(int i = 0; i < size; ++i) {
                    final short uid = packet_buffer.getStream().readShort();
                    String name = packet_buffer.getStream().readUTF();
                    // long names are shortened for display
                    if(name.length() >= 15) {
                        // A name of 15 or more characters becomes its first 12 characters plus
                        // "...", which is 15 in total. For example, a 20-character name is cut to
                        // 12 characters and gets the suffix. A 14-character name is left as it is.
                        name = new StringBuffer(String.valueOf(name.substring(0, 12))).append("...").toString();
                    }
                    final short level = packet_buffer.getStream().readShort();
                    final short health = packet_buffer.getStream().readShort();
                    // The label shows the name, Strings.levelLabel and the second short read for
                    // the entry. The first short is passed to setHandler instead.
                    final Widget page = new Widget(new StringBuffer(String.valueOf(name)).append(" ").append(Strings.levelLabel).append(" ").append(health).toString(), 11, uid, this);
                    page.setHandler(level);
                    menu.add(page);
                }
                // The list screen is only replaced once every entry has been read, so an exception
                // in the loop leaves the previous list showing.
                GameState.listScreen.setList(menu, 2, Strings.listTitle);
            }
            else if(commandType == 4) {
                final String msg = packet_buffer.getStream().readUTF();
                GameState.showMessage(msg);
            }
            else if(commandType == 5) {
                final short uid = packet_buffer.getStream().readShort();
                String name2 = packet_buffer.getStream().readUTF();
                // Applies the same 15-character truncation rule as the list entries.
                if(name2.length() >= 15) {
                    name2 = new StringBuffer(String.valueOf(name2.substring(0, 12))).append("...").toString();
                }
                final short level = packet_buffer.getStream().readShort();
                final byte pageCode = packet_buffer.getStream().readByte();
                // The dialog label is built from the truncated name, the level label and the short
                // that was read. The page code byte is passed through as the last argument.
                Item3.openDialog(uid, (byte)7, new StringBuffer(String.valueOf(name2)).append(" ").append(Strings.levelLabel).append(" ").append(level).toString(), Strings.dialogTitle, 5, pageCode);
            }
            else if(commandType == 6) {
                final byte size = packet_buffer.getStream().readByte();
                for(int i = 0; i < size; ++i) {
                    final short uid = packet_buffer.getStream().readShort();
                    final String name2 = packet_buffer.getStream().readUTF();
                    final short level = packet_buffer.getStream().readShort();
                    final Item3 entry = new Item3(uid);
                    entry.label = name2;
                    // Here the level label and the level number are joined with no space between
                    // them, unlike the labels in the other branches.
                    entry.text = new StringBuffer(String.valueOf(Strings.levelLabel)).append(level).toString();
                    // slotIndex records the entry's position in the order received, counting from
                    // 0.
                    entry.slotIndex = i;
                    menu.add(entry);
                }
                // A new panel replaces any previous GemSlotPanel.instance. It is entered from the
                // game screen and then hidden straight away.
                GemSlotPanel.instance = new GemSlotPanel((byte)15, menu, Strings.panelTitle, (byte)0);
                GemSlotPanel.instance.enterFrom(GameState.gameScreen);
                GemSlotPanel.instance.visible = false;
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Reads a title, a description and a byte-counted list of actions, then shows them on a new
     * ItemGridScreen with setup mode 0 and no extra item. Each action takes seven fields from the
     * stream in this order: type, name, slot, flags, speed, damage.
     */
    public static void readDialogInfo(final PacketBuffer packet_buffer) {
        try {
            final ItemGridScreen menuScreen = new ItemGridScreen();
            final String title = packet_buffer.getStream().readUTF();
            final String desc = packet_buffer.getStream().readUTF();
            final byte count = packet_buffer.getStream().readByte();
            final Bullet[] actions = new Bullet[count];
            for(int i = 0; i < count; ++i) {
                final byte type = packet_buffer.getStream().readByte();
                final String name = packet_buffer.getStream().readUTF();
                final short slot = packet_buffer.getStream().readShort();
                final byte flags = packet_buffer.getStream().readByte();
                // The loop index becomes the action's id, so ids run 0, 1, 2 and so on in the
                // order received. Speed and damage are set after construction from the next two
                // fields.
                actions[i] = new Bullet((short)i, type, name, 0, 0, slot, flags);
                actions[i].speed = packet_buffer.getStream().readShort();
                actions[i].damage = packet_buffer.getStream().readByte();
            }
            menuScreen.setup((byte)0, title, actions, (byte)0, desc, null);
            GameState.showGrid(menuScreen);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Uses the same layout as readDialogInfo, followed by a trailing short action code and a byte
     * index. These form an Item2 that is passed to setup with mode 1 and shown through
     * showGridWithItem.
     */
    public static void readDialogWithMenu(final PacketBuffer packet_buffer) {
        try {
            final ItemGridScreen menuScreen = new ItemGridScreen();
            final String title = packet_buffer.getStream().readUTF();
            final String desc = packet_buffer.getStream().readUTF();
            final byte count = packet_buffer.getStream().readByte();
            final Bullet[] actions = new Bullet[count];
            for(int i = 0; i < count; ++i) {
                final byte type = packet_buffer.getStream().readByte();
                final String name = packet_buffer.getStream().readUTF();
                final short slot = packet_buffer.getStream().readShort();
                final byte flags = packet_buffer.getStream().readByte();
                actions[i] = new Bullet((short)i, type, name, 0, 0, slot, flags);
                actions[i].speed = packet_buffer.getStream().readShort();
                actions[i].damage = packet_buffer.getStream().readByte();
            }
            final short actionCode = packet_buffer.getStream().readShort();
            final byte fusionIndex = packet_buffer.getStream().readByte();
            // The Item2 gets -1 as its middle argument, and it is labelled with the dialog's
            // title.
            final Item2 fusionAction = new Item2(fusionIndex, (short)(-1), actionCode);
            fusionAction.label = title;
            menuScreen.setup((byte)1, title, actions, (byte)0, desc, fusionAction);
            GameState.showGridWithItem(menuScreen);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Leaves the application by calling GameMidlet.quit().
     */
    public static void exit() {
        GameMidlet.quit();
    }
    
    /**
     * Reads a byte-counted list of name, flags and exp records into ClanData objects. The list
     * then replaces GameState2.friendList. Any exception is swallowed, and the old list then stays
     * in place, because the swap happens only after the whole loop has succeeded.
     */
    public static void readFriendList(final PacketBuffer packet_buffer) {
        try {
            final ObjectList list = new ObjectList();
            final byte size = packet_buffer.getStream().readByte();
            for(int i = 0; i < size; ++i) {
                final ClanData data = new ClanData();
                data.name = packet_buffer.getStream().readUTF();
                data.flags = packet_buffer.getStream().readShort();
                data.exp = packet_buffer.getStream().readInt();
                list.add(data);
            }
            // The old list object is emptied before the reference is replaced, so any other holder
            // of that object sees it become empty.
            GameState2.friendList.clear();
            GameState2.friendList = list;
        }
        catch(Exception ex) {}
    }
    
    /**
     * Replaces GameScreen.clan with a fresh ClanData and fills eight fields in stream order. If a
     * read fails partway, the new object stays assigned with only some of its fields set.
     */
    public static void readPlayerInfo(final PacketBuffer packet_buffer) {
        try {
            GameScreen.clan = new ClanData();
            GameScreen.clan.id = packet_buffer.getStream().readShort();
            GameScreen.clan.flags = packet_buffer.getStream().readShort();
            GameScreen.clan.name = packet_buffer.getStream().readUTF();
            GameScreen.clan.title = packet_buffer.getStream().readUTF();
            GameScreen.clan.rank = packet_buffer.getStream().readShort();
            GameScreen.clan.score = packet_buffer.getStream().readByte();
            GameScreen.clan.memberCount = packet_buffer.getStream().readByte();
            GameScreen.clan.gold = packet_buffer.getStream().readInt();
        }
        catch(Exception ex) {}
    }
    
    /**
     * Reads an actor id and a type byte to look up the actor. Stance, pose and direction are read
     * only if the actor exists and is not dead. In any other case those three bytes stay unread in
     * the stream.
     */
    public static void readItemFlags(final PacketBuffer packet_buffer) {
        try {
            final int actorId = packet_buffer.getStream().readShort();
            final Actor actor = Actor.findActor(actorId, packet_buffer.getStream().readByte());
            if(actor != null && !actor.isDead()) {
                actor.stance = packet_buffer.getStream().readByte();
                actor.pose = packet_buffer.getStream().readByte();
                actor.direction = packet_buffer.getStream().readByte();
            }
        }
        catch(Exception ex) {}
    }
    
    /**
     * Applies animation updates to a byte-counted list of actors, looked up with type 0.
     */
    public static void readItemUpdates(final PacketBuffer packet_buffer) {
        try {
            for(int count = packet_buffer.getStream().readByte(), i = 0; i < count; ++i) {
                final short code = packet_buffer.getStream().readShort();
                final Actor actor = Actor.findActor(code, (byte)0);
                // All three fields are read even when the actor is not found, which keeps the
                // stream aligned for the next entry.
                final short animId = packet_buffer.getStream().readShort();
                final byte duration = packet_buffer.getStream().readByte();
                final short speed = packet_buffer.getStream().readShort();
                if(actor != null) {
                    actor.setAnim(animId, duration, speed);
                }
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Reads and discards one UTF string, consuming it from the stream. Errors are ignored.
     */
    public static void skipString(final PacketBuffer packet_buffer) {
        try {
            packet_buffer.getStream().readUTF();
        }
        catch(Exception ex) {}
    }
    
    /**
     * Reads and discards one byte. Errors are ignored.
     */
    public static void skipByte(final PacketBuffer packet_buffer) {
        try {
            packet_buffer.getStream().readByte();
        }
        catch(Exception ex) {}
    }
    
    /**
     * Sub-type 0 builds a new SkillBook from a byte-counted list of entries and enters it from the
     * game screen. Sub-type 1 updates a single entry of the existing SkillBook.instance. Sub-type
     * 1 therefore depends on an earlier sub-type 0 message. If no instance exists yet, the
     * NullPointerException is caught and printed.
     */
    public static void readSkillList(final PacketBuffer packet_buffer) {
        try {
            byte msgType = 0;
            if((msgType = packet_buffer.getStream().readByte()) == 0) {
                final byte entryCount = packet_buffer.getStream().readByte();
                final ObjectList entryList = new ObjectList();
                for(int i = 0; i < entryCount; ++i) {
                    final byte entryType = packet_buffer.getStream().readByte();
                    final Item3 entry = new Item3(entryType);
                    // The three cell ints are read before the label fields but are applied after
                    // the MessageLabel is built, because the cell object only exists once it is
                    // constructed.
                    final int cellWidth = packet_buffer.getStream().readInt();
                    final int cellHeight = packet_buffer.getStream().readInt();
                    final int cellIndex = packet_buffer.getStream().readInt();
                    final byte labelType = packet_buffer.getStream().readByte();
                    final String labelText = packet_buffer.getStream().readUTF();
                    final short labelX = packet_buffer.getStream().readShort();
                    final short labelY = packet_buffer.getStream().readShort();
                    final byte labelStyle = packet_buffer.getStream().readByte();
                    final byte quality = packet_buffer.getStream().readByte();
                    entry.cell = new MessageLabel(labelText, labelType, labelX, labelY, labelStyle);
                    entry.cell.cellWidth = cellWidth;
                    entry.cell.cellHeight = cellHeight;
                    entry.cell.cellIndex = cellIndex;
                    entry.quality = quality;
                    entryList.add(entry);
                }
                SkillBook.instance = new SkillBook(entryList);
                SkillBook.instance.enterFrom(GameState.gameScreen);
            }
            else if(msgType == 1) {
                final byte updateIndex = packet_buffer.getStream().readByte();
                final short updateCode = packet_buffer.getStream().readShort();
                final int updateValue1 = packet_buffer.getStream().readInt();
                final int updateValue2 = packet_buffer.getStream().readInt();
                // Updates the entry at updateIndex in place with a code and two int values.
                SkillBook.instance.update(updateIndex, updateCode, updateValue1, updateValue2);
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Sub-type 0 builds a new Party from a leading int and a byte-counted list of entries. Each
     * entry carries a Stats object holding a nested list of labels. Sub-type 2 only changes the
     * page of the existing Party.instance, so it needs an earlier sub-type 0 message. Sub-type 1
     * and any other value are ignored.
     */
    public static void readPartyList(final PacketBuffer packet_buffer) {
        try {
            byte msgType = 0;
            if((msgType = packet_buffer.getStream().readByte()) == 0) {
                final int partyValue = packet_buffer.getStream().readInt();
                final byte entryCount = packet_buffer.getStream().readByte();
                final ObjectList entryList = new ObjectList();
                for(int i = 0; i < entryCount; ++i) {
                    final byte entryType = packet_buffer.getStream().readByte();
                    final Item3 entry = new Item3(entryType);
                    final int statValue = packet_buffer.getStream().readInt();
                    final byte statType = packet_buffer.getStream().readByte();
                    // This short is both stored in Stats and used as the count for the inner label
                    // loop. A value of 0 gives an empty inner list.
                    final short labelCount = packet_buffer.getStream().readShort();
                    entry.stats = new Stats(statValue, statType, labelCount);
                    final ObjectList innerList = new ObjectList();
                    for(int j = 0; j < labelCount; ++j) {
                        final String labelText = packet_buffer.getStream().readUTF();
                        final byte labelType = packet_buffer.getStream().readByte();
                        final short labelX = packet_buffer.getStream().readShort();
                        final short labelY = packet_buffer.getStream().readShort();
                        final byte labelStyle = packet_buffer.getStream().readByte();
                        // Each label takes five fields in stream order: text, type, x, y, style.
                        innerList.add(new MessageLabel(labelText, labelType, labelX, labelY, labelStyle));
                    }
                    entry.stats.entries = innerList;
                    entryList.add(entry);
                }
                Party.instance = new Party(entryList, partyValue);
                Party.instance.enterFrom(GameState.gameScreen);
            }
            else if(msgType == 2) {
                final byte page = packet_buffer.getStream().readByte();
                Party.instance.setPage(page);
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * The local mode byte hides the static mode field, which this method never changes. Modes 0
     * and 3 fill a hidden InventoryPanel2 with entries read by readEntity and pass the mode to it.
     * Modes 1, 4 and 5 read a single actor record and open a Task. Any other mode reads nothing
     * more.
     */
    public final void readMapObjects(final PacketBuffer packet_buffer) {
        try {
            final byte mode = packet_buffer.getStream().readByte();
            final ObjectList entryList = new ObjectList();
            switch(mode) {
                case 0: {
                    final short count = packet_buffer.getStream().readShort();
                    for(int i = 0; i < count; ++i) {
                        final Item3 entry = readEntity(packet_buffer);
                        // Mode 0 adds a slot byte after each entity record.
                        entry.slot = packet_buffer.getStream().readByte();
                        if(entry != null) {
                            entryList.add(entry);
                        }
                    }
                    InventoryPanel2.instance = new InventoryPanel2(mode, entryList);
                    InventoryPanel2.instance.enterFrom(GameState.gameScreen);
                    InventoryPanel2.instance.visible = false;
                    break;
                }
                case 1:
                case 4:
                case 5: {
                    // Modes 1, 4 and 5 share one layout. Mode 4 adds a level byte and mode 5 adds
                    // both a level byte and a flag byte. The nested try ends the method on
                    // failure, so in that case no Task is opened.
                    final byte dialogType = mode;
                    final PacketBuffer buffer = packet_buffer;
                    try {
                        final short entityId = buffer.getStream().readShort();
                        final Item3 entry = new Item3(entityId);
                        entry.actor = new Actor();
                        entry.actor.name = buffer.getStream().readUTF();
                        entry.actor.exp = buffer.getStream().readInt();
                        entry.actor.level = buffer.getStream().readShort();
                        final short hp = buffer.getStream().readShort();
                        final short mp = buffer.getStream().readShort();
                        final byte statCount = buffer.getStream().readByte();
                        // The stat block must hold at least six values. With fewer, reading index
                        // 5 throws, and the inner catch prints the error and returns.
                        final short[] statValues = new short[statCount];
                        for(byte j = 0; j < statCount; ++j) {
                            statValues[j] = buffer.getStream().readShort();
                        }
                        // the stat block is sent as a list; only these slots are shown
                        final short posX = statValues[1];
                        final short attackPower = statValues[3];
                        final short defense = statValues[5];
                        final short speed = statValues[0];
                        if(entry.actor == null) {
                            entry.actor = new Actor();
                        }
                        entry.actor.setHp(hp);
                        entry.actor.setMp(mp);
                        entry.actor.posX = posX;
                        entry.actor.attackPower = attackPower;
                        ((Actor) entry.actor).defense = defense;
                        entry.actor.speed = speed;
                        if(dialogType == 4 || dialogType == 5) {
                            entry.level = buffer.getStream().readByte();
                        }
                        if(dialogType == 5) {
                            entry.flag = buffer.getStream().readByte();
                        }
                        // The new Task replaces Task.current and receives the mode byte as its
                        // type.
                        Task.current = new Task(dialogType, entry);
                        Task.current.enterFrom(GameState.gameScreen);
                        break;
                    }
                    catch(Exception ex) {
                        ex.printStackTrace();
                        return;
                    }
                }
                case 3: {
                    final short count = packet_buffer.getStream().readShort();
                    for(int i = 0; i < count; ++i) {
                        final Item3 entry = readEntity(packet_buffer);
                        // Mode 3 adds a title string, a level byte and a flag byte after each
                        // entity record.
                        entry.title = packet_buffer.getStream().readUTF();
                        entry.level = packet_buffer.getStream().readByte();
                        entry.flag = packet_buffer.getStream().readByte();
                        if(entry != null) {
                            entryList.add(entry);
                        }
                    }
                    InventoryPanel2.instance = new InventoryPanel2(mode, entryList);
                    InventoryPanel2.instance.enterFrom(GameState.gameScreen);
                    InventoryPanel2.instance.visible = false;
                    break;
                }
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Reads one entity record: an id, a label, exp, a name, a level and three more shorts. Callers
     * then read any fields specific to their mode. On an exception it prints the error and returns
     * whatever has been built so far. That is null if the id read failed, or a partly filled entry
     * otherwise.
     */
    private static Item3 readEntity(final PacketBuffer packet_buffer) {
        Item3 entry = null;
        try {
            final short id = packet_buffer.getStream().readShort();
            entry = new Item3(id);
            entry.label = packet_buffer.getStream().readUTF();
            // isSelf is set only when the label matches the hero's name exactly, as compareTo
            // returns 0 only for identical strings.
            if(entry.label.compareTo(GameScreen.hero.name) == 0) {
                entry.isSelf = true;
            }
            if(entry.actor == null) {
                entry.actor = new Actor();
            }
            entry.actor.exp = packet_buffer.getStream().readInt();
            entry.actor.name = packet_buffer.getStream().readUTF();
            entry.actor.level = packet_buffer.getStream().readShort();
            // The three shorts are read in the order magic, evasion, posX, and are all assigned
            // only after all three reads succeed.
            final short magic = packet_buffer.getStream().readShort();
            final short evasion = packet_buffer.getStream().readShort();
            final short posX = packet_buffer.getStream().readShort();
            if(entry.actor == null) {
                entry.actor = new Actor();
            }
            ((Actor) entry.actor).magic = magic;
            entry.actor.evasion = evasion;
            entry.actor.posX = posX;
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        return entry;
    }
    
    /**
     * A table id byte selects which static short arrays to replace. Each array is read as a short
     * length followed by that many shorts. Cases 0 and 3 keep the existing table when the length
     * is 0 or negative. Cases 1 and 2 always allocate, so a length of 0 gives an empty array. A
     * negative length there throws, and that exception is swallowed silently, leaving any tables
     * already replaced in that message in place.
     */
    public static void readShortTables(final PacketBuffer packet_buffer) {
        try {
            final byte tableId = packet_buffer.getStream().readByte();
            switch(tableId) {
                case 0: {
                    final short size = packet_buffer.getStream().readShort();
                    if(size > 0) {
                        Actor.actorTable = new short[size];
                        for(int i = 0; i < size; ++i) {
                            Actor.actorTable[i] = packet_buffer.getStream().readShort();
                        }
                        return;
                    }
                    break;
                }
                case 1: {
                    final short sizeA = packet_buffer.getStream().readShort();
                    // Case 1 replaces both Item2 tables in sequence, A first and then B.
                    Item2.itemTableA = new short[sizeA];
                    for(int i = 0; i < sizeA; ++i) {
                        Item2.itemTableA[i] = packet_buffer.getStream().readShort();
                    }
                    final short sizeB = packet_buffer.getStream().readShort();
                    Item2.itemTableB = new short[sizeB];
                    for(int i = 0; i < sizeB; ++i) {
                        Item2.itemTableB[i] = packet_buffer.getStream().readShort();
                    }
                    return;
                }
                case 2: {
                    final short sizeB = packet_buffer.getStream().readShort();
                    // Case 2 replaces Actor.tableB, tableC and tableD in that order. A failure
                    // after the first table leaves the later ones as they were.
                    Actor.tableB = new short[sizeB];
                    for(int i = 0; i < sizeB; ++i) {
                        Actor.tableB[i] = packet_buffer.getStream().readShort();
                    }
                    final short sizeC = packet_buffer.getStream().readShort();
                    Actor.tableC = new short[sizeC];
                    for(int i = 0; i < sizeC; ++i) {
                        Actor.tableC[i] = packet_buffer.getStream().readShort();
                    }
                    final short sizeD = packet_buffer.getStream().readShort();
                    Actor.tableD = new short[sizeD];
                    for(int i = 0; i < sizeD; ++i) {
                        Actor.tableD[i] = packet_buffer.getStream().readShort();
                    }
                    return;
                }
                case 3: {
                    final short sizeE = packet_buffer.getStream().readShort();
                    if(sizeE > 0) {
                        Actor.tableE = new short[sizeE];
                        for(int i = 0; i < sizeE; ++i) {
                            Actor.tableE[i] = packet_buffer.getStream().readShort();
                        }
                        return;
                    }
                    break;
                }
            }
        }
        catch(Exception ex) {}
    }
    
    /**
     * Only mode 0 is handled. It reads an overlay rectangle and an int alpha into the game screen.
     * Other modes read nothing more.
     */
    public static void readStatus(final PacketBuffer packet_buffer) {
        try {
            final byte mode = packet_buffer.getStream().readByte();
            switch(mode) {
                case 0:
                    // hasOverlay is cleared first and becomes true only when both the width and
                    // the height are 0. For example, w=0 and h=0 give true, while w=0 and h=5
                    // leave it false.
                    GameState.gameScreen.hasOverlay = false;
                    GameState.gameScreen.overlayX = packet_buffer.getStream().readShort();
                    GameState.gameScreen.overlayY = packet_buffer.getStream().readShort();
                    GameState.gameScreen.overlayW = packet_buffer.getStream().readShort();
                    GameState.gameScreen.overlayH = packet_buffer.getStream().readShort();
                    GameState.gameScreen.overlayAlpha = packet_buffer.getStream().readInt();
                    if(GameState.gameScreen.overlayW == 0 && GameState.gameScreen.overlayH == 0) {
                        GameState.gameScreen.hasOverlay = true;
                        break;
                    }
                    break;
            }
        }
        catch(Exception ex) {}
    }
    
    /**
     * Handles three update types. Type 0 passes the rest of the message to SkillEffect. Type 1
     * sets a coded value on a player, and type 2 sets a player's level. Errors are ignored.
     */
    public static void readTaskUpdate(final PacketBuffer packet_buffer) {
        try {
            final byte updateType = packet_buffer.getStream().readByte();
            switch(updateType) {
                case 0: {
                    // Type 0 takes every byte the stream reports as available, so it must be the
                    // last thing in the message.
                    final byte[] data = new byte[packet_buffer.getStream().available()];
                    packet_buffer.getStream().read(data);
                    SkillEffect.parseCacheEntry(data);
                    break;
                }
                case 1: {
                    final short playerId = packet_buffer.getStream().readShort();
                    final short valueCode = packet_buffer.getStream().readShort();
                    final int value = packet_buffer.getStream().readInt();
                    final byte valueFlag1 = packet_buffer.getStream().readByte();
                    final byte valueFlag2 = packet_buffer.getStream().readByte();
                    // Players are looked up by id on the game screen. All the fields are read
                    // first, so an unknown id just drops the update.
                    final Actor player = GameScreen.findPlayerById(playerId);
                    if(player != null) {
                        player.setValues(valueCode, value, valueFlag1, valueFlag2);
                        break;
                    }
                    break;
                }
                case 2: {
                    final short playerId = packet_buffer.getStream().readShort();
                    final short level = packet_buffer.getStream().readShort();
                    final Actor player = GameScreen.findPlayerById(playerId);
                    if(player != null) {
                        player.setLevel(level);
                        break;
                    }
                    break;
                }
            }
        }
        catch(Exception ex) {}
    }
    
    /**
     * Sets every static field of this class back to zero, false or null. The instance connection
     * field is not reset.
     */
    public static void clears() {
        PacketHandler.statusByte = 0;
        PacketHandler.refreshFlag = false;
        PacketHandler.cursorX = 0;
        PacketHandler.cursorY = 0;
        PacketHandler.savedValue = 0;
        PacketHandler.pageIndex = 0;
        PacketHandler.cachedBytes = null;
        PacketHandler.lastIndex = 0;
        PacketHandler.menuItems = null;
        PacketHandler.lastMsgId = 0;
        PacketHandler.lastCode = 0;
        PacketHandler.mode = 0;
        PacketHandler.cooldown = 0;
        PacketHandler.cachedState = 0;
        PacketHandler.lastMessage = null;
    }
}
