/*
 * Decodes server messages from a ByteStream's input into UI objects (button lists, prompts, select
 * dialogs and panels) or into shared static game data (session player, friend list, enemy and item
 * tables, screen overlay, player effects). Each handler reads its fields in a fixed order, and
 * several first read a sub-type byte that picks the layout, so reading one field too many or too
 * few shifts every later value. Exceptions are caught inside each handler, so a short or malformed
 * message ends that handler and keeps whatever it had already assigned. The static fields hold
 * state shared across calls, and clears resets them.
 */
package game11;

import game11.com.silvershield.onepiece.GameMidlet;

public final class PacketHandler extends BaseHandler {

    /**
     * Instance slot for a stream; handleMessage takes its own packet parameter, which hides this
     * field inside that method.
     */
    public ByteStream packet = null;

    public static byte mode;

    public static boolean enabled;

    private static short storedX;

    private static short storedY;

    private static short storedWidth;

    public static int currentIndex;

    private static byte[] buff;

    public static short itemId;

    public static ListEntry[] listEntries;

    private static short storedHeight;

    private static short storedId;

    public static byte state;

    public static int lastIndex;

    public static byte subState;

    public static String level;

    /**
     * The first byte picks the layout: 0 builds a button list, 4 shows a text message, 5 opens a
     * single prompt, 6 opens an equip slot panel; any other value reads nothing more and returns
     * silently.
     */
    public final void handleMessage(ByteStream packet) {
        try {
            ObjectList list = new ObjectList();
            byte opcode;
            if ((opcode = packet.getInput().readByte()) == 0) {
                // Layout after the sub-type: count byte, then per entry a short id, UTF name,
                // short stored value and short shown value. The count is a signed byte, so a value
                // above 127 reads as negative and the loop runs zero times.
                byte count = packet.getInput().readByte();
                for (int i = 0; i < count; ++i) {
                    short id = packet.getInput().readShort();
                    String name;
                    // A name of 15 or more characters is cut to its first 12 plus "...", so a
                    // 20-character name is shown as 15 characters; a 14-character name is kept
                    // whole.
                    if ((name = packet.getInput().readUTF()).length() >= 15) {
                        name = name.substring(0, 12) + "...";
                    }

                    short value = packet.getInput().readShort();
                    short shownValue = packet.getInput().readShort();
                    Button button;
                    (button = new Button(name + " " + Strings.levelLabel + " " + shownValue, 11, id, this)).setValue(value);
                    list.add(button);
                }

                // The list is shown only after every entry has been read; if a read fails partway,
                // the exception skips this and no list appears.
                GameState.dialog.showList(list, 2, Strings.listTitle);
                return;
            }

            if (opcode == 4) {
                String message;
                GameState.showMessage(message = packet.getInput().readUTF());
                return;
            }

            if (opcode == 5) {
                // Layout: short id, UTF name (truncated as above), short shown value and a flag
                // byte, which is passed through to the prompt unchanged.
                short id = packet.getInput().readShort();
                String name;
                if ((name = packet.getInput().readUTF()).length() >= 15) {
                    name = name.substring(0, 12) + "...";
                }

                short shownValue = packet.getInput().readShort();
                byte flag = packet.getInput().readByte();
                Item3.showPrompt(id, (byte) 7, name + " " + Strings.levelLabel + " " + shownValue, Strings.promptTitle, 5, flag);
                return;
            }

            if (opcode == 6) {
                // Layout: count byte, then per entry a short id, UTF label and short shown value;
                // slot records the loop index so each item keeps its position in the list.
                byte count = packet.getInput().readByte();

                for (int i = 0; i < count; ++i) {
                    short id = packet.getInput().readShort();
                    String label = packet.getInput().readUTF();
                    short shownValue = packet.getInput().readShort();
                    Item3 item;
                    (item = new Item3(id)).label = label;
                    item.detail = Strings.levelLabel + shownValue;
                    item.slot = i;
                    list.add(item);
                }

                (EquipSlotPanel.instance = new EquipSlotPanel((byte) 15, list, Strings.panelTitle, (byte) 0)).enterFrom(GameState.gameScreen);
                EquipSlotPanel.instance.visible = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Layout: UTF title, UTF text, count byte, then per entry kind byte, UTF name, short value,
     * flag byte, short tag and slot byte. Each sprite's id is its loop index and its position
     * starts at 0,0.
     */
    public static void handleRoomInit(ByteStream stream) {
        try {
            ItemSelectDialog dialog = new ItemSelectDialog();

            String title = stream.getInput().readUTF();
            String text = stream.getInput().readUTF();

            byte count = stream.getInput().readByte();
            FlyingSprite[] entries = new FlyingSprite[count];

            for (int i = 0; i < count; ++i) {
                byte kind = stream.getInput().readByte();
                String name = stream.getInput().readUTF();
                short value = stream.getInput().readShort();
                byte flag = stream.getInput().readByte();

                entries[i] = new FlyingSprite((short) i, kind, name, 0, 0, value, flag);
                entries[i].tag = stream.getInput().readShort();
                entries[i].slot = stream.getInput().readByte();
            }

            // Mode 0 and a null item make a plain selection, which is opened through openSelect.
            dialog.setup((byte) 0, title, entries, (byte) 0, text, null);
            GameState.openSelect(dialog);
            return;

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Reads the same title, text and entry layout as handleRoomInit, so the two loops must stay in
     * the same field order, then reads a trailing short value and type byte that form the attached
     * item.
     */
    public static void handleRoomInitWithMenu(ByteStream stream) {
        try {
            ItemSelectDialog select = new ItemSelectDialog();

            String title = stream.getInput().readUTF();

            String text = stream.getInput().readUTF();

            byte count = stream.getInput().readByte();
            FlyingSprite[] sprites = new FlyingSprite[count];

            for (int i = 0; i < count; ++i) {
                byte kind = stream.getInput().readByte();
                String name = stream.getInput().readUTF();
                short value = stream.getInput().readShort();
                byte flag = stream.getInput().readByte();

                sprites[i] = new FlyingSprite((short) i, kind, name, 0, 0, value, flag);
                sprites[i].tag = stream.getInput().readShort();
                sprites[i].slot = stream.getInput().readByte();
            }

            final short itemValue = stream.getInput().readShort();
            final byte itemType = stream.getInput().readByte();

            final GameItem item;
            (item = new GameItem(itemType, (short) -1, itemValue)).title = title;

            select.setup((byte) 1, title, sprites, (byte) 0, text, item);
            GameState.openSelectLocked(select);
            return;

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    public static void quitGame() {
        GameMidlet.quit();
    }

    /**
     * Layout: count byte, then per friend a UTF name, short level and int score. The shared list
     * is replaced only after every entry is parsed; on a read failure the method returns and the
     * old list stays.
     */
    public static void handleFriendList2(ByteStream stream) {
        try {
            ObjectList friends = new ObjectList();

            byte count = stream.getInput().readByte();
            for (int i = 0; i < count; ++i) {
                PlayerInfo info;
                (info = new PlayerInfo()).name = stream.getInput().readUTF();
                info.level = stream.getInput().readShort();
                info.score = stream.getInput().readInt();
                friends.add(info);
            }

            // The old list is emptied before the swap, so any other holder of a reference to it
            // sees it empty afterwards.
            Colors.friendList.clearAll();
            Colors.friendList = friends;
            return;

        } catch (Exception e) {
            return;
        }

    }

    /**
     * The new PlayerInfo is assigned to sessionState before any field is read; if a read fails,
     * sessionState keeps the fields read so far and the rest as the constructor left them.
     */
    public static void handleSelfInfo(ByteStream packet) {
        try {
            (GameScreen.sessionState = new PlayerInfo()).id = packet.getInput().readShort();
            GameScreen.sessionState.level = packet.getInput().readShort();
            GameScreen.sessionState.name = packet.getInput().readUTF();
            GameScreen.sessionState.guild = packet.getInput().readUTF();

            GameScreen.sessionState.classId = packet.getInput().readShort();
            GameScreen.sessionState.typeId = packet.getInput().readByte();
            GameScreen.sessionState.flags = packet.getInput().readByte();
            GameScreen.sessionState.exp = packet.getInput().readInt();
            return;

        } catch (Exception e) {
        }
    }

    /**
     * Reads a short and a byte to find the actor; when none matches, or the actor is dead, the
     * remaining facing, move and attack bytes are left unread.
     */
    public static void handleItemUpdate2(ByteStream packet) {
        try {
            Object object;
            // Java evaluates arguments left to right, so the short is read before the byte,
            // matching the order on the wire.
            if ((object = Enemy.findActor(packet.getInput().readShort(), packet.getInput().readByte())) != null) {
                if (((Enemy) object).isDead()) {
                    return;
                }

                ((Enemy) object).facing = packet.getInput().readByte();
                ((Enemy) object).moveState = packet.getInput().readByte();
                ((Enemy) object).attackState = packet.getInput().readByte();
            }


        } catch (Exception e) {
            return;
        }
    }

    /**
     * Per record: short actor id, second short, stat type byte and short amount. All four are read
     * even when no actor matches, which keeps later records aligned; the lookup always passes 0 as
     * its second key.
     */
    public static void handleItemStats(ByteStream packet) {


        try {
            short value;
            Enemy actor;
            byte count = packet.getInput().readByte();
            for (int i = 0; i < count; ++i) {
                actor = Enemy.findActor((value = packet.getInput().readShort()), (byte) 0);
                // value first held the actor id for the lookup and is now overwritten with the
                // second short, which is what setStat receives.
                value = packet.getInput().readShort();

                byte statType = packet.getInput().readByte();
                short amount = packet.getInput().readShort();
                if (actor != null) {
                    actor.setStat(value, statType, amount);
                }
            }
            return;

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Consumes one UTF field and discards it; a read failure is ignored.
     */
    public static void handleIgnoredText(ByteStream packet) {
        try {
            packet.getInput().readUTF();
        } catch (Exception e1) {
        }
    }

    /**
     * Consumes one byte and discards it; a read failure is ignored.
     */
    public static void handleIgnoredByte(ByteStream packet) {
        try {
            packet.getInput().readByte();
        } catch (Exception e1) {
        }
    }

    /**
     * Sub-type 0 builds a new ChatPanel; sub-type 1 updates the existing one, so it depends on an
     * earlier sub-type 0, or the null instance throws and the caught exception is printed.
     */
    public static void handlePlayerList(ByteStream packet) {
        try {
            byte opcode;
            if ((opcode = packet.getInput().readByte()) == 0) {
                byte count = packet.getInput().readByte();
                ObjectList list = new ObjectList();
                for (int i = 0; i < count; ++i) {
                    // Record layout: byte id, int x, int y, int width, colour byte, UTF text, two
                    // shorts, index byte and lock byte. The wire order differs from the
                    // LabelWidget constructor order, so fields are read into locals first.
                    byte id = packet.getInput().readByte();
                    Item3 item = new Item3(id);
                    int x = packet.getInput().readInt();
                    int y = packet.getInput().readInt();
                    int w = packet.getInput().readInt();
                    byte color = packet.getInput().readByte();
                    String text = packet.getInput().readUTF();
                    short firstValue = packet.getInput().readShort();
                    short secondValue = packet.getInput().readShort();
                    byte index2 = packet.getInput().readByte();
                    byte lockFlag = packet.getInput().readByte();

                    item.labelText = new LabelWidget(text, color, firstValue, secondValue, index2);
                    item.labelText.textX = x;
                    item.labelText.textY = y;
                    item.labelText.textWidth = w;
                    item.lockFlag = lockFlag;
                    list.add(item);
                }
                ChatPanel.instance = new ChatPanel(list);
                ChatPanel.instance.enterFrom(GameState.gameScreen);
            } else {
                if (opcode == 1) {
                    // Update layout: index byte, short player id, int x and int y, passed straight
                    // to the current panel.
                    byte index = packet.getInput().readByte();
                    short playerId = packet.getInput().readShort();
                    int x = packet.getInput().readInt();
                    int y = packet.getInput().readInt();
                    ChatPanel.instance.onChatUpdate(index, playerId, x, y);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    public static void handleBagUpdate(ByteStream packet) {
        try {
            byte opcode;
            // Sub-type 0 opens a new bag; sub-type 2 refreshes a page of the existing BagPanel and
            // therefore needs a prior sub-type 0.
            if ((opcode = packet.getInput().readByte()) == 0) {
                int gold = packet.getInput().readInt();
                byte count = packet.getInput().readByte();
                ObjectList entries = new ObjectList();
                for (int i = 0; i < count; ++i) {
                    // Entry layout: index byte, int dialog id, colour byte, short line count, then
                    // that many lines.
                    byte index = packet.getInput().readByte();
                    Item3 entry = new Item3(index);
                    int dialogId = packet.getInput().readInt();
                    byte color = packet.getInput().readByte();
                    short length = packet.getInput().readShort();
                    entry.skillInfo = new SkillInfo(dialogId, color, length);
                    ObjectList lines = new ObjectList();
                    for (int j = 0; j < length; ++j) {
                        // Each line is a UTF text, a byte, two shorts and a byte; Java evaluates
                        // constructor arguments left to right, so reading them inline keeps the
                        // wire order.
                        lines.add(new LabelWidget(packet.getInput().readUTF(), packet.getInput().readByte(), packet.getInput().readShort(), packet.getInput().readShort(), packet.getInput().readByte()));
                    }
                    entry.skillInfo.entries = lines;
                    entries.add(entry);
                }
                BagPanel.instance = new BagPanel(entries, gold);
                BagPanel.instance.enterFrom(GameState.gameScreen);
                return;
            }

            if (opcode == 2) {
                byte page = packet.getInput().readByte();
                BagPanel.instance.refresh(page);
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

    }

    /**
     * The type byte picks the layout: 0 and 3 read a player list into a hidden ItemListPanel4,
     * while 1, 4 and 5 read one actor into an ObjectPanel; other types read nothing more.
     */
    public final void handleSceneData(ByteStream stream) {
        try {
            byte type = stream.getInput().readByte();
            ObjectList list = new ObjectList();
            Item3 item;
            short count;
            switch (type) {
                default:
                    return;

                case 3:
                    count = stream.getInput().readShort();

                    for (int i = 0; i < count; ++i) {
                        (item = readPlayer(stream)).title = stream.getInput().readUTF();
                        item.tier = stream.getInput().readByte();
                        item.flag = stream.getInput().readByte();
                        if (item != null) {
                            list.add(item);
                        }
                    }

                    (ItemListPanel4.current = new ItemListPanel4(type, list)).enterFrom(GameState.gameScreen);
                    ItemListPanel4.current.visible = false;
                    return;

                case 4:
                case 5:
                case 1:

                    try {
                        // Layout: short id, UTF name, int hp, short level, short x, short y, frame
                        // count byte, then that many shorts.
                        short id = stream.getInput().readShort();
                        (item = new Item3(id)).actor = new Enemy();
                        item.actor.name = stream.getInput().readUTF();
                        item.actor.hp = stream.getInput().readInt();
                        item.actor.level = stream.getInput().readShort();
                        short x = stream.getInput().readShort();
                        short y = stream.getInput().readShort();
                        byte frameCount = stream.getInput().readByte();
                        short[] frames = new short[frameCount];

                        for (byte j = 0; j < frameCount; ++j) {
                            frames[j] = stream.getInput().readShort();
                        }


                        // Only frame indices 1, 3, 5 and 0 are used, so at least six frames are
                        // needed; with [a,b,c,d,e,f], frameX=b, frameY=d, frameW=f, frameH=a.
                        // Fewer frames throw, the inner catch prints the error, and no panel
                        // opens.
                        short frameX = frames[1];
                        short frameY = frames[3];
                        short frameW = frames[5];
                        short frameH = frames[0];
                        if (item.actor == null) {
                            item.actor = new Enemy();
                        }

                        item.actor.setX(x);
                        item.actor.setY(y);
                        item.actor.frameX = frameX;
                        item.actor.frameY = frameY;
                        ((Enemy) item.actor).frameW = frameW;
                        item.actor.frameH = frameH;
                        // Types 4 and 5 carry an extra tier byte, and type 5 also a flag byte
                        // after it; type 1 carries neither.
                        if (type == 4 || type == 5) {
                            item.tier = stream.getInput().readByte();
                        }

                        if (type == 5) {
                            item.flag = stream.getInput().readByte();
                        }

                        ObjectPanel.instance = new ObjectPanel(type, item);
                        (ObjectPanel.instance).enterFrom(GameState.gameScreen);
                        return;

                    } catch (Exception inner) {
                        inner.printStackTrace();
                        return;
                    }

                case 0:
                    // In type 0 each player's readPlayer fields are followed by a single position
                    // byte.
                    count = stream.getInput().readShort();

                    for (int i = 0; i < count; ++i) {
                        (item = readPlayer(stream)).position = stream.getInput().readByte();
                        if (item != null) {
                            list.add(item);
                        }
                    }

                    (ItemListPanel4.current = new ItemListPanel4(type, list)).enterFrom(GameState.gameScreen);
                    ItemListPanel4.current.visible = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Layout: short id, UTF label, int hp, UTF name, short level, then shapeA, shapeB and frameX
     * shorts. On a read failure the stack trace is printed and the partly filled item is returned,
     * or null if even the id could not be read.
     */
    private static Item3 readPlayer(ByteStream packet) {
        Item3 item = null;

        try {
            short id = packet.getInput().readShort();
            (item = new Item3(id)).label = packet.getInput().readUTF();
            // The entry is marked as the local player only when its label exactly equals the
            // world's name.
            if (item.label.compareTo(GameScreen.world.name) == 0) {
                item.isSelf = true;
            }

            if (item.actor == null) {
                item.actor = new Enemy();
            }

            item.actor.hp = packet.getInput().readInt();
            item.actor.name = packet.getInput().readUTF();
            item.actor.level = packet.getInput().readShort();
            short shapeA = packet.getInput().readShort();
            short shapeB = packet.getInput().readShort();
            short frameX = packet.getInput().readShort();
            if (item.actor == null) {
                item.actor = new Enemy();
            }

            ((Enemy) item.actor).shapeA = shapeA;
            item.actor.shapeB = shapeB;
            item.actor.frameX = frameX;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Each table arrives as a short length followed by that many shorts. Cases 0 and 3 keep the
     * old table when the length is zero or negative; cases 1 and 2 always replace theirs, a zero
     * length giving an empty array.
     */
    public static void handleTableData(ByteStream stream) {
        try {

            byte dataType = stream.getInput().readByte();
            switch (dataType) {
                case 0:

                    short size1 = stream.getInput().readShort();

                    if (size1 > 0) {
                        Enemy.table0 = new short[size1];
                        for (int i = 0; i < size1; ++i) {
                            Enemy.table0[i] = stream.getInput().readShort();
                        }
                    }
                    return;
                case 1:
                    short size = stream.getInput().readShort();
                    // A negative length throws NegativeArraySizeException, which is swallowed, so
                    // tables already replaced earlier in the same case stay new while the later
                    // ones keep their old contents.
                    GameItem.levelRanges = new short[size];
                    for (int i = 0; i < size; ++i) {
                        GameItem.levelRanges[i] = stream.getInput().readShort();
                    }

                    short size2 = stream.getInput().readShort();
                    GameItem.iconRanges = new short[size2];
                    for (int i = 0; i < size2; ++i) {
                        GameItem.iconRanges[i] = stream.getInput().readShort();
                    }
                    return;

                case 2:
                    // Three tables are read in sequence: if table2's length is negative, table1 is
                    // already new while table2 and table3 keep their old arrays.
                    short size3 = stream.getInput().readShort();
                    Enemy.table1 = new short[size3];
                    for (int i = 0; i < size3; ++i) {
                        Enemy.table1[i] = stream.getInput().readShort();
                    }

                    size3 = stream.getInput().readShort();
                    Enemy.table2 = new short[size3];
                    for (int i = 0; i < size3; ++i) {
                        Enemy.table2[i] = stream.getInput().readShort();
                    }

                    size3 = stream.getInput().readShort();
                    Enemy.table3 = new short[size3];
                    for (int i = 0; i < size3; ++i) {
                        Enemy.table3[i] = stream.getInput().readShort();
                    }
                    return;

                case 3:
                    short size4 = stream.getInput().readShort();
                    if (size4 > 0) {
                        Enemy.table4 = new short[size4];
                        for (int j = 0; j < size4; ++j) {
                            Enemy.table4[j] = stream.getInput().readShort();
                        }
                    }
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            return;
        }
    }

    public static void handleStatusUpdate(ByteStream stream) {
        try {

            byte type = stream.getInput().readByte();
            switch (type) {
                case 0:

                    // The flag is cleared first and set again only when both width and height read
                    // as zero: w=0,h=0 sets it, while w=10,h=0 leaves it false. If a read fails
                    // midway, the flag stays false and only some coordinates are updated.
                    GameState.gameScreen.hasOverlay = false;
                    GameState.gameScreen.overlayX = stream.getInput().readShort();
                    GameState.gameScreen.overlayY = stream.getInput().readShort();
                    GameState.gameScreen.overlayW = stream.getInput().readShort();
                    GameState.gameScreen.overlayH = stream.getInput().readShort();
                    GameState.gameScreen.overlayColor = stream.getInput().readInt();
                    if (GameState.gameScreen.overlayW == 0 && GameState.gameScreen.overlayH == 0) {
                        GameState.gameScreen.hasOverlay = true;
                    }
                    return;


                // Type 1 and unknown types read nothing beyond the type byte.
                case 1:
                    return;

                default:
                    return;
            }
        } catch (Exception e) {
            return;
        }
    }

    public static void handleResourceUpdate(ByteStream stream) {
        try {
            byte type = stream.getInput().readByte();
            switch (type) {
                default:
                    return;


                case 2: {

                    // Both fields are read before the lookup, so an unknown player still consumes
                    // them, and the case breaks out without effect.
                    short playerId = stream.getInput().readShort();
                    short status = stream.getInput().readShort();

                    Enemy player;
                    if ((player = GameScreen.findPlayerById(playerId)) != null) {
                        player.setStatus(status);
                        return;
                    }
                    break;
                }

                case 1: {

                    // Layout: short player id, short effect id, int value, type byte and flag
                    // byte; all are consumed even when no player matches.
                    short playerId = stream.getInput().readShort();

                    short effectId = stream.getInput().readShort();
                    int effectValue = stream.getInput().readInt();
                    byte effectType = stream.getInput().readByte();
                    byte effectFlag = stream.getInput().readByte();
                    Enemy player;
                    if ((player = GameScreen.findPlayerById(playerId)) != null) {
                        player.applyEffect(effectId, effectValue, effectType, effectFlag);
                        return;
                    }
                    break;
                }

                case 0: {

                    // Sizes the buffer from available() and passes it to parseCache, so this
                    // payload must be the last data in the stream.
                    byte[] data = new byte[stream.getInput().available()];
                    stream.getInput().read(data);
                    SkillEffect.parseCache(data);
                    return;
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Resets every static field declared above to zero, false or null; the instance field packet
     * is left unchanged.
     */
    public static void clears() {
        PacketHandler.mode = 0;
        PacketHandler.enabled = false;
        PacketHandler.storedX = 0;
        PacketHandler.storedY = 0;
        PacketHandler.storedWidth = 0;
        PacketHandler.currentIndex = 0;
        PacketHandler.buff = null;
        PacketHandler.itemId = 0;
        PacketHandler.listEntries = null;
        PacketHandler.storedHeight = 0;
        PacketHandler.storedId = 0;
        PacketHandler.state = 0;
        PacketHandler.lastIndex = 0;
        PacketHandler.subState = 0;
        PacketHandler.level = null;
    }
}
