/*
 * Decodes server packets from a PacketBuffer's input stream, then writes the results into static
 * game state or opens screens and dialogs. Each handler reads its fields in a fixed order with no
 * tags or lengths between them, so reads must match the sender's layout exactly; one read too many
 * or too few shifts every later field. Many handlers first read a leading type byte and branch on
 * it. The reading handlers catch exceptions themselves, so a short or malformed packet stops that
 * handler partway and leaves whatever was already assigned. The static fields hold shared module
 * state, and clears() puts them all back to their defaults.
 */
package game7;

import g.com.silvershield.onepiece.GameMidlet;

// Server packet handlers, the shared static state and its reset method.
public final class PacketHandler extends Draw {

    /**
     * Instance field that starts as null; every handler shown here takes its packet as a parameter
     * instead of using this field.
     */
    public PacketBuffer packet = null;
    /**
     * clears() sets each static field from here down back to the initial value shown, so a changed
     * default must be changed in both places.
     */
    public static byte phase = 0;
    public static boolean hasPending = false;
    private static short codeA = 0;
    private static short pendingId = 0;
    private static short pendingNoticeId = 0;
    public static int count = 0;
    private static byte[] buffer = null;
    public static short flags = 0;
    public static ImageLoader[] cachedMessages = null;
    private static short itemId = 0;
    private static short portalId = 0;
    public static byte difficulty = 0;
    public static int countdown = 0;
    public static byte actionCode = 0;
    public static String lastText = null;



    /**
     * Handles a list-style packet: user list (0), notice (4),
     * single entry notice (5) and team list (6).
     */
    public final void processChatMessages(PacketBuffer packet) {
        // Any read failure ends up in the catch below. The list-based branches only show their UI
        // after the whole loop, so a failed read shows nothing.
        try {
            // Shared by branch 0 (MenuButton entries) and branch 6 (Friend entries); only one of
            // them runs per packet.
            ObjectList userList = new ObjectList();
            byte messageType;
            // Only types 0, 4, 5 and 6 are handled. Any other value consumes just this byte and
            // returns without doing anything.
            if ((messageType = packet.getInput().readByte()) == 0) {
                // This local hides the static field count. It is a signed byte, so a wire value
                // above 127 reads as negative and the loop runs zero times.
                byte count = packet.getInput().readByte();
                for (int i = 0; i < count; i++) {
                    short userId = packet.getInput().readShort();
                    String userName;
                    // Names of 15 or more characters are cut to their first 12 plus "...", so a
                    // 20-character name becomes 15 characters. A 14-character name is kept whole.
                    if ((userName = packet.getInput().readUTF()).length() >= 15)
                        userName = new StringBuffer(String.valueOf(userName.substring(0, 12)))
                               .append("...").toString();
                    // Icon and score come after the name, in that order, for each user.
                    short userIcon = packet.getInput().readShort();
                    short userScore = packet.getInput().readShort();
                    MenuButton menuBtn;
                    (menuBtn = new MenuButton(
                        new StringBuffer(String.valueOf(userName)).append(" ").append(Strings.levelLabel)
                               .append(" ").append(userScore).toString(), 11, userId, this)
                    ).setIconId(userIcon);
                    userList.add(menuBtn);
                }
                // Called only after every entry has been read, so the list is always complete or
                // not shown at all.
                GameState.dialogHost.showList(userList, 2, Strings.listTitle);
                return;
            }

            if (messageType == 4) {
                String notice;
                // The notice text is read and passed on in a single step; nothing else follows it
                // in this packet type.
                GameState.showNotice(notice = packet.getInput().readUTF());
                return;
            }

            if (messageType == 5) {
                short dateId = packet.getInput().readShort();
                String dateName;
                // Uses the same truncation rule as branch 0: 15 or more characters become 12 plus
                // "...".
                if ((dateName = packet.getInput().readUTF()).length() >= 15)
                    dateName = new StringBuffer(String.valueOf(dateName.substring(0, 12)))
                           .append("...").toString();
                // Wire order after the name is a short score, then a byte icon. In branch 0 the
                // icon is a short and comes before the score.
                short dateScore = packet.getInput().readShort();
                byte dateIcon = packet.getInput().readByte();
                // The label is built the same way as in branch 0, and the icon byte is passed as
                // the last argument.
                Friend.showNotice(dateId, (byte) 7,
                    new StringBuffer(String.valueOf(dateName)).append(" ").append(Strings.levelLabel)
                        .append(" ").append(dateScore).toString(),
                    Strings.noticeTitle, 5, dateIcon);
                return;
            }

            if (messageType == 6) {
                // Signed byte count, so a value above 127 gives no members.
                byte teamCount = packet.getInput().readByte();
                for (int i = 0; i < teamCount; i++) {
                    short memberId = packet.getInput().readShort();
                    String memberName = packet.getInput().readUTF();
                    short memberLevel = packet.getInput().readShort();
                    Friend member;
                    (member = new Friend(memberId)).name = memberName;
                    // Unlike branch 0, there is no space between levelLabel and the level number,
                    // so level 12 gives levelLabel + "12".
                    member.label = new StringBuffer(String.valueOf(Strings.levelLabel)).append(memberLevel).toString();
                    // Records the member's position in packet order, starting at 0.
                    member.index = i;
                    userList.add(member);
                }
                // A new screen replaces any previous EquipSlotScreen.instance.
                EquipSlotScreen.instance = new EquipSlotScreen((byte) 15, userList, Strings.listDialogTitle, (byte) 0);
                EquipSlotScreen.instance.enter(GameState.currentScreen);
                // Assigned after enter(), so this false wins over any value enter() sets.
                EquipSlotScreen.instance.active = false;
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }



    /**
     * Process incoming menu packet.
     *
     * Opens the item picker dialog with user-selectable results.
     */
    public static void receiveMenu(PacketBuffer packet) {
        try {
            ItemPickerPanel panel;
            String title;
            String description;
            byte itemCount;
            FloatingItem[] items;
            byte itemType;

            // A new panel is built for each packet and opened only after all items have been read.
            panel = new ItemPickerPanel();
            title = packet.getInput().readUTF();
            description = packet.getInput().readUTF();
            itemCount = packet.getInput().readByte();
            // Signed byte size. A negative value throws when the array is created; that is caught
            // below and no picker opens.
            items = new FloatingItem[itemCount];

            // Each item is a byte type, a UTF name, a short value, a byte quality, a short slot
            // and a byte kind: 7 fixed bytes plus the UTF string with its 2-byte length prefix.
            for (int i = 0; i < itemCount; i++) {
                itemType = packet.getInput().readByte();
                String itemName = packet.getInput().readUTF();
                short itemValue = packet.getInput().readShort();
                byte itemQual = packet.getInput().readByte();
                // The loop index becomes the item's id, so ids run from 0 to itemCount - 1 in
                // packet order.
                items[i] = new FloatingItem((short) i, itemType, itemName, 0, 0, itemValue, itemQual);
                items[i].slot = packet.getInput().readShort();
                items[i].kind = packet.getInput().readByte();
            }

            // Mode 0 with a null target marks a plain pick. receiveMenuWithTarget uses mode 1 and
            // passes a target item.
            panel.init((byte) 0, title, items, (byte) 0, description, null);
            GameState.openItemPicker(panel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Process incoming trade-menu packet.
     *
     * Same as receiveMenu, with an extra target item.
     */
    public static void receiveMenuWithTarget(PacketBuffer packet) {
        try {
            ItemPickerPanel panel;
            String title;
            String description;
            byte itemCount;
            FloatingItem[] items;
            byte itemType;

            panel = new ItemPickerPanel();
            title = packet.getInput().readUTF();
            description = packet.getInput().readUTF();
            itemCount = packet.getInput().readByte();
            items = new FloatingItem[itemCount];

            for (int i = 0; i < itemCount; i++) {
                itemType = packet.getInput().readByte();
                String itemName = packet.getInput().readUTF();
                short itemValue = packet.getInput().readShort();
                byte itemQual = packet.getInput().readByte();
                items[i] = new FloatingItem((short) i, itemType, itemName, 0, 0, itemValue, itemQual);
                items[i].slot = packet.getInput().readShort();
                items[i].kind = packet.getInput().readByte();
            }

            // After the same item list as receiveMenu, the packet ends with the target's short
            // slot and byte kind.
            short targetSlot = packet.getInput().readShort();
            byte targetKind = packet.getInput().readByte();
            Item tradeTarget = new Item(targetKind, (short) -1, targetSlot);
            // The target item takes the dialog title as its baseName.
            tradeTarget.baseName = title;
            // Mode 1 plus the target is what sets this panel apart from the plain picker.
            panel.init((byte) 1, title, items, (byte) 0, description, tradeTarget);
            GameState.openTradePicker(panel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Exit the game completely.
     */
    public static void exitGame() {
        GameMidlet.quitApp();
    }


    /**
     * Receive friend list update.
     *
     * Replaces Cursor.friendList with the received list.
     */
    public static void receiveFriendList(PacketBuffer packet) {
        try {
            ObjectList friendEntries;
            byte friendCount;
            Renderer friendEntry;

            friendEntries = new ObjectList();
            // Signed byte count; a value above 127 gives an empty list.
            friendCount = packet.getInput().readByte();

            for (int i = 0; i < friendCount; i++) {
                // A Renderer is used here only as a record holding name, rank and score.
                friendEntry = new Renderer();
                friendEntry.name = packet.getInput().readUTF();
                friendEntry.rank = packet.getInput().readShort();
                friendEntry.score = packet.getInput().readInt();
                friendEntries.add(friendEntry);
            }

            // The new list is fully built before the old one is touched, so a failed read leaves
            // friendList unchanged. Calling clear() empties the old list object for any other code
            // still holding a reference to it.
            Cursor.friendList.clear();
            Cursor.friendList = friendEntries;
        } catch (Exception e) {
        }
    }


    /**
     * Receive local player info.
     *
     * Reads the player's data: id, rank, name, guild, map, sex, class, exp.
     */
    public static void receiveSelfInfo(PacketBuffer packet) {
        try {
            // A fresh Renderer replaces the old one before any read. If a read fails, the new
            // object keeps only the fields read so far, and the rest stay at their defaults.
            GameScreen2.renderer = new Renderer();
            GameScreen2.renderer.id = packet.getInput().readShort();
            GameScreen2.renderer.rank = packet.getInput().readShort();
            GameScreen2.renderer.name = packet.getInput().readUTF();
            GameScreen2.renderer.guild = packet.getInput().readUTF();
            GameScreen2.renderer.mapId = packet.getInput().readShort();
            GameScreen2.renderer.sex = packet.getInput().readByte();
            GameScreen2.renderer.classId = packet.getInput().readByte();
            GameScreen2.renderer.exp = packet.getInput().readInt();
        } catch (Exception e) {
        }
    }


    /**
     * Receive actor state update.
     *
     * Looks up an actor by id and type and, if it is alive, sets three state bytes.
     */
    public static void receiveItemFlags(PacketBuffer packet) {
        try {
            Actor item;
            // Java evaluates arguments left to right, so the short id is read before the byte
            // type, matching the wire order. If no actor is found, the rest of the packet is left
            // unread.
            if ((item = Actor.find((int) packet.getInput().readShort(), packet.getInput().readByte())) == null)
                return;
            // Dead actors keep their current state, and the three state bytes are not consumed.
            if (item.isDead())
                return;
            // Wire order is mood, facing, pose.
            item.mood = packet.getInput().readByte();
            item.facing = packet.getInput().readByte();

            item.pose = packet.getInput().readByte();
        } catch (Exception e) {
            return;
        }
    }


    /**
     * Receive actor updates.
     *
     * Applies a state update to each listed actor that is found.
     */
    public static void receiveItemUpdates(PacketBuffer packet) {
        try {
            Actor item;
            // Signed byte count of entries, each a short key followed by short, byte, short.
            byte count = packet.getInput().readByte();
            for (int i = 0; i < count; i++) {
                short key = packet.getInput().readShort();
                // Looks up with type 0 only.
                item = Actor.find((int) key, (byte) 0);
                // The three fields are read even when no actor matched, so the stream stays
                // aligned for the next entry.
                short field1 = packet.getInput().readShort();
                byte field2 = packet.getInput().readByte();
                short field3 = packet.getInput().readShort();
                if (item != null) {
                    item.applyState(field1, field2, field3);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Skip incoming string data.
     *
     * The string read is discarded.
     */
    public static void skipString(PacketBuffer packet) {
        try {
            // Consumes one UTF string (a 2-byte length, then that many bytes) so that later reads
            // start after it.
            packet.getInput().readUTF();
        } catch (Exception e) {
        }
    }


    /**
     * Skip incoming byte data.
     *
     * The byte read is discarded.
     */
    public static void skipByte(PacketBuffer packet) {
        try {
            // Consumes exactly one byte.
            packet.getInput().readByte();
        } catch (Exception e) {
        }
    }


    /**
     * Receive skill list or update.
     *
     * Subtypes:
     *   - subType 0: full list, opens the ChatScene
     *   - subType 1: updates one entry of the open ChatScene
     */
    public static void receiveSkillList(PacketBuffer packet) {
        try {
            byte subType;
            // Subtype 0 builds and opens a new ChatScene. Subtype 1 changes the one already open.
            // Other values do nothing.
            if ((subType = packet.getInput().readByte()) == 0) {
                byte entryCount = packet.getInput().readByte();
                ObjectList friends = new ObjectList();

                for (int i = 0; i < entryCount; i++) {
                    byte entryId;
                    Friend entry = null;
                    // Each entry is keyed by a byte id.
                    entry = new Friend(entryId = packet.getInput().readByte());

                    // The three ints end up in the row's spacing, count and height2 fields, in
                    // that order.
                    int field1 = packet.getInput().readInt();
                    int field2 = packet.getInput().readInt();
                    int field3 = packet.getInput().readInt();
                    byte alignVal = packet.getInput().readByte();
                    String enemyName = packet.getInput().readUTF();
                    short enemyLevel = packet.getInput().readShort();
                    short maxHp = packet.getInput().readShort();
                    byte spectateCooldown = packet.getInput().readByte();
                    byte isDead = packet.getInput().readByte();

                    // Constructor arguments are name, alignment byte, level, max HP and cooldown.
                    // receiveQuestList builds its rows with the same argument order.
                    entry.row = new IconTextRow(enemyName, alignVal, enemyLevel, maxHp, spectateCooldown);
                    entry.row.spacing = field1;
                    entry.row.count = field2;
                    entry.row.height2 = field3;
                    // The dead flag byte is kept as the entry's extra value.
                    entry.extra = isDead;
                    friends.add(entry);
                }

                // Replaces any earlier ChatScene.instance.
                ChatScene.instance = new ChatScene(friends);
                ChatScene.instance.enter(GameState.currentScreen);
            } else if (subType == 1) {
                // Depends on ChatScene.instance having been set, as subtype 0 does. Without it the
                // update call throws, and the exception is caught and printed below.
                byte batchId = packet.getInput().readByte();
                short skillId = packet.getInput().readShort();
                int damage = packet.getInput().readInt();
                int hp = packet.getInput().readInt();
                ChatScene.instance.update(batchId, skillId, damage, hp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Receive quest list.
     *
     * Sub-type 0 opens the quest list screen; sub-type 2 sets its phase.
     */
    public static void receiveQuestList(PacketBuffer packet) {
        try {
            byte resultType;
            if ((resultType = packet.getInput().readByte()) == 0) {
                // This int is passed to the Game screen together with the quest list.
                int questId = packet.getInput().readInt();
                byte questCount = packet.getInput().readByte();
                ObjectList quests = new ObjectList();
                for (int i = 0; i < questCount; i++) {
                    byte questSlot;
                    Friend quest = null;
                    quest = new Friend(questSlot = packet.getInput().readByte());
                    int questType = packet.getInput().readInt();
                    byte questField3 = packet.getInput().readByte();
                    // This short is stored in SkillInfo2 and is also the number of reward rows
                    // that follow.
                    short questField4 = packet.getInput().readShort();
                    quest.skillInfo = new SkillInfo2(questType, questField3, questField4);
                    ObjectList questRewards = new ObjectList();
                    for (int j = 0; j < questField4; j++) {
                        // Arguments are evaluated left to right, so the wire order per reward is
                        // UTF, byte, short, short, byte.
                        IconTextRow questReward = new IconTextRow(
                            packet.getInput().readUTF(),
                            packet.getInput().readByte(),
                            packet.getInput().readShort(),
                            packet.getInput().readShort(),
                            packet.getInput().readByte()
                        );
                        questRewards.add(questReward);
                    }
                    quest.skillInfo.entries = questRewards;
                    quests.add(quest);
                }

                // A new Game replaces any earlier Game.instance.
                Game.instance = new Game(quests, questId);
                Game.instance.enter(GameState.currentScreen);
            } else if (resultType == 2) {
                byte questPhase = packet.getInput().readByte();
                Game.instance.setPhase(questPhase);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Receive character list.
     *
     * Phases 0 and 3 open a list of entries; phases 1, 4 and 5 open the
     * detail screen for a single entry.
     */
    public final void receiveCharacterList(PacketBuffer packet) {
        Friend entry;
        try {
            // This local hides the static field phase. It is passed to the screens so they know
            // which entry format was read.
            byte phase;
            ObjectList entries = new ObjectList();
            switch ((phase = packet.getInput().readByte())) {

                /* Normal character list — simple entries */
                case 0: {
                    // Short count, so up to 32767 entries.
                    short entryCount = packet.getInput().readShort();
                    for (int i = 0; i < entryCount; i++) {
                        entry = null;
                        // readUnit reads the common fields; the phase-specific fields follow it in
                        // the stream.
                        entry = readUnit(packet);
                        // In phase 0, each entry ends with one slot byte after the common fields.
                        entry.slot = packet.getInput().readByte();
                        if (entry != null)
                            entries.add(entry);
                    }
                    ItemListPanel2.instance = new ItemListPanel2(phase, entries);
                    ItemListPanel2.instance.enter(GameState.currentScreen);
                    // Set after enter(), so this false wins over any value enter() sets.
                    ItemListPanel2.instance.active = false;
                    break;
                }

                /* Single entry with full actor data */
                case 1:
                case 4:
                case 5: {
                    try {
                        Friend detail;
                        (detail = new Friend(packet.getInput().readShort())).actor = new Actor();
                        detail.actor.name = packet.getInput().readUTF();
                        detail.actor.score = packet.getInput().readInt();
                        detail.actor.hp = packet.getInput().readShort();
                        // Base and max HP come after the current HP.
                        short baseHp = packet.getInput().readShort();
                        short maxHp = packet.getInput().readShort();
                        byte statCount;
                        // Byte count of stat shorts. The code then uses indexes 0, 1, 3 and 5, so
                        // fewer than six stats throws; that is caught below and no detail screen
                        // opens.
                        short[] stats = new short[statCount = packet.getInput().readByte()];
                        for (byte i = 0; i < statCount; i++) {
                            stats[i] = packet.getInput().readShort();
                        }
                        // Index mapping: 1 is speed, 3 is accuracy, 5 is evasion and 0 is
                        // critical.
                        short speed = stats[1];
                        short accuracy = stats[3];
                        short evasion = stats[5];
                        short critical = stats[0];
                        if (detail.actor == null)
                            detail.actor = new Actor();
                        detail.actor.setBaseHp(baseHp);
                        detail.actor.setMaxHp(maxHp);
                        detail.actor.speed = speed;
                        detail.actor.accuracy = accuracy;
                        ((Actor) detail.actor).evasion = evasion;
                        detail.actor.critical = critical;
                        // Phases 4 and 5 append a rank byte, and phase 5 adds a stage byte after
                        // it. Phase 1 ends right after the stats.
                        if (phase == 4 || phase == 5)
                            detail.rank = packet.getInput().readByte();
                        if (phase == 5)
                            detail.stage = packet.getInput().readByte();
                        UnitDetailScreen.instance = new UnitDetailScreen(phase, detail);
                        UnitDetailScreen.instance.enter(GameState.currentScreen);
                        // Leaves the switch from inside the inner try.
                        break;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Returns straight away instead of reaching the outer catch.
                        return;
                    }
                }

                /* Team mode — expanded entry format */
                case 3: {
                    // Phase 3 entries carry a UTF tag, a rank byte and a stage byte after the
                    // common fields.
                    short entryCount = packet.getInput().readShort();
                    for (int i = 0; i < entryCount; i++) {
                        entry = null;
                        entry = readUnit(packet);
                        entry.tag = packet.getInput().readUTF();
                        entry.rank = packet.getInput().readByte();
                        entry.stage = packet.getInput().readByte();
                        if (entry != null)
                            entries.add(entry);
                    }
                    ItemListPanel2.instance = new ItemListPanel2(phase, entries);
                    ItemListPanel2.instance.enter(GameState.currentScreen);
                    ItemListPanel2.instance.active = false;
                    break;
                }

                // Phase 2 and any unknown value consume only the phase byte.
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the fields shared by list entries: short id, UTF name, int score, UTF actor name,
     * short HP, then short attack, defense and speed. It catches its own errors, so it returns
     * null if the first read fails and a partly filled entry if a later read fails.
     */
    private static Friend readUnit(
            PacketBuffer packet) {
        Friend entry = null;
        try {
            entry = new Friend(packet.getInput().readShort());
            entry.name = packet.getInput().readUTF();

            // compareTo returning 0 means the two strings are equal, so an entry is marked as the
            // local player only on an exact, case-sensitive name match.
            if (entry.name.compareTo(GameScreen2.session.name) == 0) {
                entry.isSelf = true;
            }

            // A new Friend may not come with an actor, so one is created before the score is
            // stored on it.
            if (entry.actor == null)
                entry.actor = new Actor();
            entry.actor.score = packet.getInput().readInt();

            entry.actor.name = packet.getInput().readUTF();

            entry.actor.hp = packet.getInput().readShort();

            // All three stats are read before any is assigned.
            short attack = packet.getInput().readShort();
            short defense = packet.getInput().readShort();
            short speed = packet.getInput().readShort();

            if (entry.actor == null)
                entry.actor = new Actor();
            ((Actor) entry.actor).attack = attack;
            entry.actor.defense = defense;
            entry.actor.speed = speed;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return entry;
    }


    /**
     * Receive tables/reference data.
     *
     * Loads one of four reference tables, chosen by the first byte.
     */
    public static void receiveTables(PacketBuffer packet) {
        try {
            short count;
            byte tableType;
            // Only types 0 to 3 are handled. Any other value consumes just this byte.
            switch (tableType = packet.getInput().readByte()) {
                case 0: // Actor.tableA
                    // Types 0 and 3 replace their table only when the count is above 0, so a count
                    // of 0 keeps the previous table. Types 1 and 2 always allocate, so a count of
                    // 0 leaves an empty array there.
                    if ((count = packet.getInput().readShort()) > 0) {
                        Actor.tableA = new short[count];
                        for (int i = 0; i < count; i++) {
                            Actor.tableA[i] = packet.getInput().readShort();
                        }
                    }
                    break;
                case 1: // Item.upgradeCosts / Item.upgradeSteps
                    // Two arrays follow each other, each with its own short count.
                    count = packet.getInput().readShort();
                    Item.upgradeCosts = new short[count];
                    for (int i = 0; i < count; i++) {
                        Item.upgradeCosts[i] = packet.getInput().readShort();
                    }
                    count = packet.getInput().readShort();
                    Item.upgradeSteps = new short[count];
                    for (int i = 0; i < count; i++) {
                        Item.upgradeSteps[i] = packet.getInput().readShort();
                    }
                    break;
                case 2: // Actor.tableB / Actor.tableC / Actor.tableD
                    // Three arrays follow each other in the order B, C, D, each with its own short
                    // count.
                    count = packet.getInput().readShort();
                    Actor.tableB = new short[count];
                    for (int i = 0; i < count; i++) {
                        Actor.tableB[i] = packet.getInput().readShort();
                    }
                    count = packet.getInput().readShort();
                    Actor.tableC = new short[count];
                    for (int i = 0; i < count; i++) {
                        Actor.tableC[i] = packet.getInput().readShort();
                    }
                    count = packet.getInput().readShort();
                    Actor.tableD = new short[count];
                    for (int i = 0; i < count; i++) {
                        Actor.tableD[i] = packet.getInput().readShort();
                    }
                    break;
                case 3: // Actor.tableE
                    if ((count = packet.getInput().readShort()) > 0) {
                        Actor.tableE = new short[count];
                        for (int i = 0; i < count; i++) {
                            Actor.tableE[i] = packet.getInput().readShort();
                        }
                    }
                    break;
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * Receive player map view data.
     *
     * Mode 0 reads the viewport; a zero-sized viewport means the full map.
     * Mode 1 does nothing.
     */
    public static void receivePlayerStats(PacketBuffer packet) {
        try {
            byte ch;
            switch (ch = packet.getInput().readByte()) {
                case 0: // viewport
                    // Cleared first, so a failed read below leaves the flag false.
                    GameState.currentScreen.useFullMap = false;
                    GameState.currentScreen.viewX = packet.getInput().readShort();
                    GameState.currentScreen.viewY = packet.getInput().readShort();
                    GameState.currentScreen.viewWidth = packet.getInput().readShort();
                    GameState.currentScreen.viewHeight = packet.getInput().readShort();
                    // Four shorts for position and size, followed by an int color.
                    GameState.currentScreen.viewColor = packet.getInput().readInt();
                    // Only a 0 by 0 viewport switches to the full map. Width 0 with height 40
                    // still uses the viewport.
                    if (GameState.currentScreen.viewWidth == 0 && GameState.currentScreen.viewHeight == 0) {
                        GameState.currentScreen.useFullMap = true;
                    }
                    break;
                // Mode 1 consumes only the mode byte.
                case 1:
                    break;
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * Receive and process map data.
     *
     * Dispatches by sub-action byte 'ch': 0 → parse spawn effects,
     * 1 → player move result, 2 → player HP update.
     */
    public static void receiveMapData(PacketBuffer packet) {
        try {
            byte ch;
            switch (ch = packet.getInput().readByte()) {
                case 0: { // Entry content — spawn effects
                    // available() is the number of bytes left, so this branch takes the rest of
                    // the packet as raw data for SkillEffect.parseEntry.
                    byte[] data = new byte[packet.getInput().available()];
                    packet.getInput().read(data);
                    SkillEffect.parseEntry(data);
                    break;
                }
                case 1: { // Player move result
                    // ux is used as the player id for the lookup. uy, uc, direction and frame go
                    // to applyMove in that order.
                    short ux = packet.getInput().readShort();
                    short uy = packet.getInput().readShort();
                    int uc = packet.getInput().readInt();
                    byte direction = packet.getInput().readByte();
                    byte frame = packet.getInput().readByte();
                    Actor player;
                    // If no player has that id, the move is dropped after its fields have been
                    // read.
                    if ((player = GameScreen2.findPlayerById(ux)) != null) {
                        player.applyMove(uy, uc, direction, frame);
                    }
                    break;
                }
                case 2: { // Player health update
                    // A short player id followed by a short HP value.
                    short keyId = packet.getInput().readShort();
                    short hp = packet.getInput().readShort();
                    Actor pl;
                    if ((pl = GameScreen2.findPlayerById(keyId)) != null) {
                        pl.setHp(hp);
                    }
                    break;
                }
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * Static reset of all module-level variables to defaults.
     */
    public static void clears() {
        // Resets each static field to its initial value. The instance field packet is not touched.
        phase = 0;
        hasPending = false;
        codeA = 0;
        pendingId = 0;
        pendingNoticeId = 0;
        count = 0;
        buffer = null;
        flags = 0;
        cachedMessages = null;
        itemId = 0;
        portalId = 0;
        difficulty = 0;
        countdown = 0;
        actionCode = 0;
        lastText = null;
    }
}
