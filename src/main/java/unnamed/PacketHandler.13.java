/*
 * Decodes server packets from the stream that PacketBuffer exposes through input(), reading fields
 * in a fixed order and turning them into dialogs, screens, actor fields or static lookup tables.
 * Several handlers first read a type byte and branch on it, and each branch must read exactly the
 * fields the sender wrote, with the same order and widths, because the reads are positional.
 * Results are passed on by assigning static instances or by opening dialogs through Game. Every
 * handler catches its own exceptions, printing or ignoring them, so a bad packet ends only that
 * handler. clearState returns the static fields to their start values.
 */
package unnamed;

import com.silvershield.onepiece.GameMidlet;

public final class PacketHandler extends BaseHandler {

    public PacketBuffer connection = null;
    /**
     * These fields are static and shared across every handler instance; clearState sets each one
     * back to its declared start value of zero, false or null.
     */
    public static byte mode2                   = 0;
    public static boolean busy                 = false;
    private static short nextIndex;
    private static short currentTargetId;
    private static short extraValue;
    public static int count                    = 0;
    private static byte[] buffer               = null;
    public static short focusIndex             = 0;
    public static GameImage[] menuItems        = null;
    private static short heightOffset;
    private static short pendingM;
    public static byte mode                    = 0;
    public static int cooldown                 = 0;
    public static byte flags                   = 0;
    public static String currentTitle          = null;

    /**
     * Reads a type byte and branches: 0 builds a list of buttons and shows it in the menu dialog,
     * 4 shows a message string, 5 shows a notice for one entry, and 6 opens a grade selection
     * screen. Any other type reads nothing more and does nothing.
     */
    public final void handleListUpdate(PacketBuffer packet) {
        try {
            ObjectList list = new ObjectList();
            byte type;
            if ((type = packet.input().readByte()) == 0) {
                // The count is a signed byte, so a wire value above 127 reads as negative and the
                // loop then runs zero times.
                byte count = packet.input().readByte();
                for (int i = 0; i < count; i++) {
                    short id = packet.input().readShort();
                    String name = packet.input().readUTF();
                    // long names are cut to 12 characters
                    if (name.length() >= 15)
                        name = new StringBuffer(String.valueOf(name.substring(0, 12))).append("...").toString();
                    short item = packet.input().readShort();
                    short level = packet.input().readShort();
                    // The label is name, a space, the level label, a space and the level, so a
                    // name "Abc" at level 7 becomes "Abc", the level label and "7" joined by
                    // single spaces.
                    Button button = new Button(new StringBuffer(String.valueOf(name)).append(" ").append(Strings.levelLabel).append(" ").append(level).toString(), 11, id, this);
                    button.setItem(item);
                    list.add(button);
                }
                // The list is shown only after every entry has been read, so a read failure
                // partway through shows nothing.
                Game.menuDialog.showList(list, 2, Strings.listTitle);
            } else if (type == 4) {
                Game.showMessage(packet.input().readUTF());
            } else if (type == 5) {
                short id = packet.input().readShort();
                String name;
                // A 15-character name keeps its first 12 characters plus "...", giving 15 again; a
                // 14-character name is left as it is.
                if ((name = packet.input().readUTF()).length() >= 15)
                    name = new StringBuffer(String.valueOf(name.substring(0, 12))).append("...").toString();
                short level = packet.input().readShort();
                byte option = packet.input().readByte();
                // The notice text uses the same name and level format as the type 0 list buttons.
                ActorTemplate.showNotice(id, (byte) 7, new StringBuffer(String.valueOf(name)).append(" ").append(Strings.levelLabel).append(" ").append(level).toString(), Strings.noticeTitle, 5, option);
            } else if (type == 6) {
                byte count = packet.input().readByte();
                for (int i = 0; i < count; i++) {
                    short id = packet.input().readShort();
                    String name = packet.input().readUTF();
                    short level = packet.input().readShort();
                    ActorTemplate entry;
                    (entry = new ActorTemplate(id)).name = name;
                    // Unlike types 0 and 5, names here are not shortened, and no space is put
                    // between the level label and the level.
                    entry.label = new StringBuffer(String.valueOf(Strings.levelLabel)).append(level).toString();
                    // index records the entry's position in packet order, starting at 0.
                    entry.index = i;
                    list.add(entry);
                }
                (GradeSelectScreen.instance = new GradeSelectScreen((byte) 15, list, Strings.gradeTitle, (byte) 0)).enterFrom(Game.currentScreen);
                GradeSelectScreen.instance.interactive = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a name, a description and an item count, then for each item a level byte, a name, a
     * width short, a type byte, a cost short and a mode byte. The items fill a grid dialog started
     * with mode 0 and no extra Item, opened through Game.openDialog.
     */
    public static void handleShopInfo(PacketBuffer packet) {
        try {
            short width;
            byte type;
            byte level;
            ItemGridDialog dialog = new ItemGridDialog();
            String name = packet.input().readUTF();
            String description = packet.input().readUTF();
            String itemName;
            byte count = packet.input().readByte();
            // The array holds one slot per item announced in the packet.
            Projectile[] itemList = new Projectile[count];
            byte i = 0;

            while (i < count) {
                level = packet.input().readByte();
                itemName = packet.input().readUTF();
                width = packet.input().readShort();
                type = packet.input().readByte();

                // The loop position becomes the item's short id, and both coordinates are passed
                // as 0.
                itemList[i] = new Projectile((short) i, level, itemName, 0, 0, width, type);
                itemList[i].cost = packet.input().readShort();
                itemList[i].mode = packet.input().readByte();
                i++;
            }
            dialog.init((byte) 0, name, itemList, (byte) 0, description, null);
            Game.openDialog(dialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the same item layout as handleShopInfo, then a trailing short and byte that build an
     * extra Item. The dialog is started with mode 1 and opened through Game.openSelectDialog
     * rather than Game.openDialog.
     */
    public static void handleTradeInfo(PacketBuffer packet) {
        try {
            short width;
            byte type;
            byte level;
            ItemGridDialog dialog = new ItemGridDialog();
            String itemName;
            String name = packet.input().readUTF();
            String description = packet.input().readUTF();
            byte count = packet.input().readByte();
            Projectile[] gridItems = new Projectile[count];
            byte i = 0;

            while (i < count) {
                level = packet.input().readByte();
                itemName = packet.input().readUTF();
                width = packet.input().readShort();
                type = packet.input().readByte();

                gridItems[i] = new Projectile((short) i, level, itemName, 0, 0, width, type);
                gridItems[i].cost = packet.input().readShort();
                gridItems[i].mode = packet.input().readByte();
                i++;
            }
            // These two fields follow the whole item list, so they can only be read after the loop
            // has consumed every item.
            short extra1 = packet.input().readShort();
            byte fillBg = packet.input().readByte();
            Item itemQty;
            (itemQty = new Item(fillBg, (short) -1, extra1)).name = name;
            dialog.init((byte) 1, name, gridItems, (byte) 0, description, itemQty);
            Game.openSelectDialog(dialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands straight over to the MIDlet's exit routine.
     */
    public static void exitGame() {
        GameMidlet.exitApp();
    }

    /**
     * Builds a new list of entries, each a name, a rank short and a score int. The shared list is
     * cleared and replaced only after every entry has been read, so a read failure leaves the old
     * list as it was.
     */
    public static void handleFriendList2(PacketBuffer packet) {
        try {
            ObjectList friendList = new ObjectList();
            byte count = packet.input().readByte();
            for (int i = 0; i < count; i++) {
                Access f;
                (f = new Access()).name = packet.input().readUTF();
                f.rank = packet.input().readShort();
                f.score = packet.input().readInt();
                friendList.add(f);
            }
            // Replace the current list with the fresh one
            Cursor.friendList.clear();
            Cursor.friendList = friendList;
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * The shared selected entry is replaced before its fields are read, so if a read fails partway
     * it keeps the fields filled so far and defaults for the rest.
     */
    public static void handleFriendInfo(PacketBuffer packet) {
        try {
            GameWorldScreen.selectedFriend = new Access();
            GameWorldScreen.selectedFriend.id = packet.input().readShort();
            GameWorldScreen.selectedFriend.rank = packet.input().readShort();
            GameWorldScreen.selectedFriend.name = packet.input().readUTF();
            GameWorldScreen.selectedFriend.message = packet.input().readUTF();
            GameWorldScreen.selectedFriend.status = packet.input().readShort();
            GameWorldScreen.selectedFriend.kind = packet.input().readByte();
            GameWorldScreen.selectedFriend.group = packet.input().readByte();
            GameWorldScreen.selectedFriend.timestamp = packet.input().readInt();
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Looks up an actor by a short and a kind byte. If there is none, or it is dead, the method
     * returns before reading the three flag bytes, which then stay unread in the stream.
     */
    public static void handleItemUpdate(PacketBuffer packet) {
        try {
            short level = packet.input().readShort();
            byte kind = packet.input().readByte();
            Actor q;
            if ((q = Actor.find(level, kind)) == null || q.isDead())
                return;
            q.flagA = packet.input().readByte();
            q.flagB = packet.input().readByte();
            q.flagC = packet.input().readByte();
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Each entry is an id short, a hit point short, a defence byte and a level short, and actors
     * are looked up with kind 0.
     */
    public static void handleItemStats(PacketBuffer packet) {
        try {
            byte count = packet.input().readByte();
            for (int i = 0; i < count; i++) {
                short id = packet.input().readShort();
                Actor item;
                item = Actor.find(id, (byte) 0);
                short hp = packet.input().readShort();
                byte defence = packet.input().readByte();
                short level = packet.input().readShort();
                // All four fields are read before this check, so an entry with no matching actor
                // is still fully consumed and the next entry starts at the right place.
                if (item == null) continue;
                item.setStats(hp, defence, level);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // =========================================================================
    //  Skip handlers  (consume fields without processing)
    // =========================================================================

    public static void skipText(PacketBuffer packet) {
        // Reads one UTF string and throws it away, so the stream moves past a field no one uses;
        // read failures are ignored.
        try {
            packet.input().readUTF();
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Reads and drops a single byte; failures are ignored.
     */
    public static void skipByte(PacketBuffer packet) {
        try {
            packet.input().readByte();
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Type 0 builds a list of entries and opens a new ChatScene with it; type 1 sends an update to
     * the existing ChatScene; any other type returns without reading more.
     */
    public static void handleUnitList(PacketBuffer packet) {
        try {
            byte type;
            if ((type = packet.input().readByte()) == 0) {
                byte count = packet.input().readByte();
                ObjectList list = new ObjectList();
                for (int i = 0; i < count; i++) {
                    ActorTemplate player = null;
                    byte grade = packet.input().readByte();
                    player = new ActorTemplate(grade);
                    int id = packet.input().readInt();
                    int x = packet.input().readInt();
                    int y = packet.input().readInt();
                    byte classId = packet.input().readByte();
                    String name = packet.input().readUTF();
                    short hp = packet.input().readShort();
                    short w = packet.input().readShort();
                    byte direction = packet.input().readByte();
                    byte animFrame = packet.input().readByte();
                    // The name, class byte, hp, w and direction go into the ItemLabel constructor,
                    // while the three ints are stored afterwards in the label's flags, height3 and
                    // index2 fields.
                    player.itemLabel = new ItemLabel(name, classId, hp, w, direction);
                    ItemLabel label;
                    (label = player.itemLabel).flags = id;
                    label.height3 = x;
                    label.index2 = y;
                    // The last byte of each entry goes into the template's level.
                    player.level = animFrame;
                    list.add(player);
                }
                (ChatScene.instance = new ChatScene(list)).enterFrom(Game.currentScreen);
                return;
            } else if (type != 1) return;
            else {
                byte index = packet.input().readByte();
                short state = packet.input().readShort();
                int value1 = packet.input().readInt();
                int value2 = packet.input().readInt();
                // A type 1 packet needs ChatScene.instance to be set by an earlier type 0 packet;
                // if it is null the call throws and the catch below prints it.
                ChatScene.instance.onUpdate(index, state, value1, value2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 0 reads a map id int and an entry count, then for each entry a grade byte, an int, a
     * byte and a skill count short, followed by that many skill records, and opens a new
     * SkillListScreen. Type 2 passes one state byte to the existing screen; other types return.
     */
    public static void handleSkillList(PacketBuffer packet) {
        try {
            byte type;
            if ((type = packet.input().readByte()) == 0) {
                int mapId = packet.input().readInt();
                byte count = packet.input().readByte();
                ObjectList list = new ObjectList();
                for (int i = 0; i < count; i++) {
                    ActorTemplate player = null;
                    byte grade = packet.input().readByte();
                    player = new ActorTemplate(grade);
                    int classId = packet.input().readInt();
                    byte unused1 = packet.input().readByte();
                    short skillCount = packet.input().readShort();

                    player.skillInfo = new SkillInfo2(classId, unused1, skillCount);
                    ObjectList skillEntries = new ObjectList();
                    for (int i2 = 0; i2 < skillCount; i2++) {
                        // Java evaluates arguments left to right, so the record is read in the
                        // order UTF, byte, short, short, byte, the same layout as the label fields
                        // in handleUnitList.
                        skillEntries.add(new ItemLabel(packet.input().readUTF(), packet.input().readByte(), packet.input().readShort(), packet.input().readShort(), packet.input().readByte()));
                    }
                    player.skillInfo.entries = skillEntries;
                    list.add(player);
                }
                (SkillListScreen.instance = new SkillListScreen(list, mapId)).enterFrom(Game.currentScreen);
                return;
            } else if (type != 2) return;
            else {
                byte state = packet.input().readByte();
                // This relies on SkillListScreen.instance being set by an earlier type 0 packet.
                SkillListScreen.instance.setState(state);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Types 1, 4 and 5 describe one player shown in an ObjectPanel; types 0 and 3 carry a list
     * shown in a PagedItemList; other types read nothing more. The single player branch has its
     * own try, so its errors are printed there and the method still returns.
     */
    public final void handleSpriteUpdate(PacketBuffer packet) {
        try {
            byte type = packet.input().readByte();
            ObjectList itemList = new ObjectList();
            ObjectPanel panel;
            switch (type) {
                case 1:
                case 4:
                case 5:
                    try {
                        byte subtype = type;
                        ActorTemplate player = null;
                        short grade = packet.input().readShort();
                        player = new ActorTemplate(grade);
                        player.actor = new Actor();
                        player.actor.playerName = packet.input().readUTF();
                        player.actor.hitPoints = packet.input().readInt();
                        player.actor.level = packet.input().readShort();
                        short width = packet.input().readShort();
                        short height = packet.input().readShort();
                        byte coordCount;
                        // The coordinate count comes from one byte, and indices 0, 1, 3 and 5 are
                        // read below, so at least six values are needed; fewer raise an index
                        // exception that the inner catch prints.
                        short[] coords = new short[coordCount = packet.input().readByte()];
                        for (byte i = 0; i < coordCount; i++) coords[i] = packet.input().readShort();
                        short layer, eachX, eachY, eachZ;
                        // Index 1 becomes tileZ, 3 tileX, 5 tileY and 0 tileW; indices 2 and 4 are
                        // read from the stream but not used.
                        layer = coords[1];
                        eachX = coords[3];
                        eachY = coords[5];
                        eachZ = coords[0];
                        if (player.actor == null) player.actor = new Actor();
                        player.actor.setWidth(width);
                        player.actor.setHeight(height);
                        player.actor.tileZ = layer;
                        player.actor.tileX = eachX;
                        player.actor.tileY = eachY;
                        player.actor.tileW = eachZ;
                        // Type 1 reads no trailing bytes, type 4 reads one into extra, and type 5
                        // reads that byte plus one more into displayName.
                        if (subtype == 4 || subtype == 5) {
                            player.extra = packet.input().readByte();
                        }
                        if (subtype == 5) {
                            player.displayName = packet.input().readByte();
                        }
                        // The panel keeps its subtype and is stored statically before it is
                        // entered.
                        panel = new ObjectPanel(subtype, player);
                        (ObjectPanel.panel = panel).enterFrom(Game.currentScreen);
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                    return;
                case 0: {
                    // The entry count is a short here, and each entry is the fields read by
                    // readPlayerEntry followed by one slot byte.
                    short count = packet.input().readShort();
                    for (int i = 0; i < count; i++) {
                        ActorTemplate template = null;
                        template = readPlayerEntry(packet);
                        template.slot = packet.input().readByte();
                        if (template != null) itemList.add(template);
                    }
                    (PagedItemList.instance = new PagedItemList(type, itemList)).enterFrom(Game.currentScreen);
                    PagedItemList.instance.interactive = false;
                    return;
                }
                case 3: {
                    short count = packet.input().readShort();
                    for (int i = 0; i < count; i++) {
                        ActorTemplate template = null;
                        template = readPlayerEntry(packet);
                        // Type 3 entries follow the shared fields with a UTF name tag, an extra
                        // byte and a displayName byte.
                        template.nameTag = packet.input().readUTF();
                        template.extra = packet.input().readByte();
                        template.displayName = packet.input().readByte();
                        if (template != null) itemList.add(template);
                    }
                    (PagedItemList.instance = new PagedItemList(type, itemList)).enterFrom(Game.currentScreen);
                    PagedItemList.instance.interactive = false;
                    return;
                }
                default:
                    return;
            }
        } catch (Exception e4) {
            e4.printStackTrace();
        }
    }

    /**
     * Parse one player-info entry and return the populated ActorTemplate.
     */
    private static ActorTemplate readPlayerEntry(PacketBuffer packet) {
        // Reads a grade short, a name, a hit point int, a player name, a level short and three
        // shorts for spriteX, spriteY and tileZ. The entry is marked as self when its name matches
        // the game's player name. On a read failure the error is printed and the partly filled
        // template is returned, which is null if the first read failed.
        ActorTemplate player = null;
        try {
            short grade = packet.input().readShort();
            player = new ActorTemplate(grade);
            player.name = packet.input().readUTF();
            // compareTo returning 0 means the two strings are exactly equal, case included.
            if (player.name.compareTo(GameWorldScreen.game.playerName) == 0) {
                player.isSelf = true;
            }
            if (player.actor == null) player.actor = new Actor();
            player.actor.hitPoints = packet.input().readInt();
            player.actor.playerName = packet.input().readUTF();
            player.actor.level = packet.input().readShort();
            short y = packet.input().readShort();
            short y1 = packet.input().readShort();
            short tileZ = packet.input().readShort();
            if (player.actor == null) player.actor = new Actor();
            player.actor.spriteX = y;
            player.actor.spriteY = y1;
            player.actor.tileZ = tileZ;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return player;
    }

    //  Short-array handler
    //  Four sub-types that load lookup tables.

    public static void handleShortArrays(PacketBuffer packet) {
        // Each table is sent as a short count followed by that many shorts. Subtypes 0 and 3 keep
        // the old table when the count is zero or less, while subtypes 1 and 2 replace their
        // tables directly, so a zero count there leaves an empty array.
        try {
            switch (packet.input().readByte()) {

                case 0: {
                    short count;
                    if ((count = packet.input().readShort()) > 0) {
                        Actor.heightTable = new short[count];
                        for (int j = 0; j < count; j++)
                            Actor.heightTable[j] = packet.input().readShort();
                    } else {
                        return;
                    }
                    return;
                }
                case 1: {
                    short count;
                    Item.levelTable = new short[count = packet.input().readShort()];
                    for (int _i = 0; _i < count; _i++)
                        Item.levelTable[_i] = packet.input().readShort();
                    short count2;
                    // levelTable has already been replaced by this point, so a failure while
                    // reading the price table leaves a new level table next to the old price
                    // table.
                    Item.priceTable = new short[count2 = packet.input().readShort()];
                    for (int _i2 = 0; _i2 < count2; _i2++)
                        Item.priceTable[_i2] = packet.input().readShort();
                    return;
                }
                case 2: {
                    short count;
                    Actor.stepTable = new short[count = packet.input().readShort()];
                    for (int _i = 0; _i < count; _i++)
                        Actor.stepTable[_i] = packet.input().readShort();
                    short count2;
                    Actor.offsetTable = new short[count2 = packet.input().readShort()];
                    for (int _i2 = 0; _i2 < count2; _i2++)
                        Actor.offsetTable[_i2] = packet.input().readShort();
                    short count3;
                    Actor.rangeTable = new short[count3 = packet.input().readShort()];
                    for (int _i3 = 0; _i3 < count3; _i3++)
                        Actor.rangeTable[_i3] = packet.input().readShort();
                    return;
                }
                case 3: {
                    short count;
                    if ((count = packet.input().readShort()) > 0) {
                        Actor.gapTable = new short[count];
                        for (int k = 0; k < count; k++)
                            Actor.gapTable[k] = packet.input().readShort();
                    } else {
                        return;
                    }
                    return;
                }
                default:
                    return;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Subtype 0 reads a rectangle as four shorts plus a colour int into the current screen;
     * subtype 1 and any other value read nothing more.
     */
    public static void handleStatusUpdate2(PacketBuffer packet) {
        try {
            switch (packet.input().readByte()) {

                case 0: {
                    // The flag is cleared before any read, so every path out of this case leaves
                    // it false except the one where both sizes are zero; for example a width of 0
                    // with a height of 5 leaves it false.
                    Game.currentScreen.dirtyFlag = false;
                    Game.currentScreen.dirtyX = packet.input().readShort();
                    Game.currentScreen.dirtyY = packet.input().readShort();
                    Game.currentScreen.dirtyW = packet.input().readShort();
                    Game.currentScreen.dirtyH = packet.input().readShort();
                    Game.currentScreen.dirtyColor = packet.input().readInt();
                    // the flag is set only when both sizes are zero
                    if (Game.currentScreen.dirtyW != 0 || Game.currentScreen.dirtyH != 0)
                        return;
                    Game.currentScreen.dirtyFlag = true;
                    return;
                }
                case 1:
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Subtype 0 hands the rest of the packet to the sprite animation parser, subtype 1 places a
     * player and subtype 2 sets a value on a player; other subtypes do nothing.
     */
    public static void handleDataUpdate(PacketBuffer packet) {
        try {
            switch (packet.input().readByte()) {
                case 0: {
                    // the rest of the packet is the animation data
                    byte[] data = new byte[packet.input().available()];
                    // The buffer is sized from what the stream reports as available, and the whole
                    // buffer is then passed to the parser.
                    packet.input().read(data);
                    SpriteAnimation.parseData(data);
                    return;
                }

                case 1: {
                    // All five fields are read before the lookup, so a packet for an unknown
                    // player id is fully consumed and simply ignored.
                    short playerId = packet.input().readShort();
                    short tile = packet.input().readShort();
                    int value = packet.input().readInt();
                    byte flag1 = packet.input().readByte();
                    byte flag2 = packet.input().readByte();
                    Actor actor;
                    if ((actor = GameWorldScreen.findPlayerById(playerId)) == null) return;
                    actor.place(tile, value, flag1, flag2);
                    return;
                }
                case 2: {
                    // As in subtype 1, both fields are read before the lookup, and an unknown id
                    // returns without changes.
                    short playerId = packet.input().readShort();
                    short value = packet.input().readShort();
                    Actor actor;
                    if ((actor = GameWorldScreen.findPlayerById(playerId)) == null) return;
                    actor.setValue(value);
                    return;
                }
                default:
                    return;
            }
        } catch (Exception e8) {
        }
    }

    /**
     * Sets every static field back to the value it was declared with; the instance field
     * connection is left as it is.
     */
    public static void clearState() {
        mode2 = 0;
        busy = false;
        nextIndex = 0;
        currentTargetId = 0;
        extraValue = 0;
        count = 0;
        buffer = null;
        focusIndex = 0;
        menuItems = null;
        heightOffset = 0;

        pendingM = 0;
        mode = 0;
        cooldown = 0;

        flags = 0;
        currentTitle = null;
    }
}
