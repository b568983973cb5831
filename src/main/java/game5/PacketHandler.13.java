/*
 * Decodes incoming server messages into client state: each handler reads fields from a
 * PacketBuffer's input stream in a fixed order, builds model objects, and either stores them in
 * static fields of other classes or hands them to a newly shown panel or scene. Many handlers
 * first read a subtype byte and switch on it, so one message kind can either open a view or update
 * the view already open. Read order must match the sender exactly, because every read advances the
 * shared stream. Each handler that reads catches its own exceptions, printing some and dropping
 * others, so a malformed packet keeps whatever was assigned before the failure. clears resets this
 * class's static fields.
 */
package game5;

import game5.com.silvershield.onepiece.GameMidlet;

/**
 * The instance field connection is the only non-static state, and onUnitUpdate is the only handler
 * that needs an instance; every other handler is static.
 */
public final class PacketHandler extends Assets
{
    public PacketBuffer connection = null;
    /**
     * The static fields from here to noticeText are all returned to zero, false or null by clears.
     */
    public static byte state;
    public static boolean ready;
    private static short cameraX;
    private static short cachedId;
    private static short clientVersion;
    public static int cursorPos;
    private static byte[] buffer;
    public static short lastSelect;
    public static Picture[] entries;
    private static short mouseY;
    private static short extraSlot;
    public static byte mapId;
    public static int countdown;
    public static byte flags;
    public static String noticeText;

    /**
     * Wire layout: title UTF, second UTF, signed byte count, then per entry a byte, UTF, short and
     * byte for the Projectile, followed by a short cost and a byte costType. The entry's index
     * becomes its id, and the grid opens in mode 0 with no selected item.
     */
    public static void onShopOpen(final PacketBuffer paramMessage) {
        try {
            final ItemGridPanel form = new ItemGridPanel();
            final String str1 = paramMessage.getInputStream().readUTF();
            final String str2 = paramMessage.getInputStream().readUTF();
            // The count is a signed byte, so at most 127 entries; a byte above 0x7F reads as
            // negative, array creation throws, the catch prints it and no panel opens.
            final Projectile[] arrayOfProjectile = new Projectile[paramMessage.getInputStream().readByte()];
            for (int i = 0; i < arrayOfProjectile.length; ++i) {
                // Java evaluates arguments left to right, so the reads happen in exactly the order
                // written here, which fixes the per-entry wire layout.
                arrayOfProjectile[i] = new Projectile((short) i, paramMessage.getInputStream().readByte(), paramMessage.getInputStream().readUTF(), 0, 0, paramMessage.getInputStream().readShort(), paramMessage.getInputStream().readByte());
                arrayOfProjectile[i].cost = paramMessage.getInputStream().readShort();
                arrayOfProjectile[i].costType = paramMessage.getInputStream().readByte();
            }
            form.init((byte) 0, str1, arrayOfProjectile, (byte) 0, str2, null);
            Game.showPanel(form);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    /**
     * Same layout as onShopOpen, followed by a short and a byte describing a preselected Item; the
     * grid opens in mode 1 through the selection-panel path instead.
     */
    public static void onShopOpenWithSelection(final PacketBuffer paramMessage) {
        try {
            final ItemGridPanel form = new ItemGridPanel();
            final String str1 = paramMessage.getInputStream().readUTF();
            final String str2 = paramMessage.getInputStream().readUTF();
            final Projectile[] arrayOfProjectile = new Projectile[paramMessage.getInputStream().readByte()];
            for (int i = 0; i < arrayOfProjectile.length; ++i) {
                arrayOfProjectile[i] = new Projectile((short) i, paramMessage.getInputStream().readByte(), paramMessage.getInputStream().readUTF(), 0, 0, paramMessage.getInputStream().readShort(), paramMessage.getInputStream().readByte());
                arrayOfProjectile[i].cost = paramMessage.getInputStream().readShort();
                arrayOfProjectile[i].costType = paramMessage.getInputStream().readByte();
            }
            // The short is read before the byte, but the Item constructor takes the byte first, so
            // the two values swap positions between wire and call.
            final short integer = paramMessage.getInputStream().readShort();
            final byte integer2 = paramMessage.getInputStream().readByte();
            final Item localItem = new Item(integer2, (short) -1, integer);
            // The preselected item takes the panel title as its base name.
            localItem.baseName = str1;
            form.init((byte) 1, str1, arrayOfProjectile, (byte) 0, str2, localItem);
            Game.showSelectPanel(form);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    public static void exitGame() {
        GameMidlet.quit();
    }

    /**
     * Wire layout: signed byte count, then per entry a name UTF, short icon id and int amount.
     */
    public static void onInventoryUpdate(final PacketBuffer paramMessage) {
        try {
            final ObjectList localVector = new ObjectList();
            // Both b and i are bytes; a count that reads negative runs zero iterations, and an
            // empty list then replaces the current one.
            for (byte b = paramMessage.getInputStream().readByte(), i = 0; i < b; ++i) {
                final Container backpackItem = new Container();
                backpackItem.name = paramMessage.getInputStream().readUTF();
                backpackItem.iconId = paramMessage.getInputStream().readShort();
                backpackItem.amount = paramMessage.getInputStream().readInt();
                localVector.add(backpackItem);
            }
            // The new list is fully built before this point, so a read failure above leaves the
            // old list untouched; once reached, the old list object is emptied before being
            // swapped out, so any other holder of it sees it empty.
            Images.containerList.clear();
            Images.containerList = localVector;
        } catch (Exception localException) {
        }
    }

    /**
     * A new Container replaces lastEvent before any field is read, so a short packet leaves a
     * partly filled object in place; read errors are dropped silently.
     */
    public static void onPlayerInfo(final PacketBuffer paramMessage) {
        try {
            GameScreen.lastEvent = new Container();
            GameScreen.lastEvent.id = paramMessage.getInputStream().readShort();
            GameScreen.lastEvent.iconId = paramMessage.getInputStream().readShort();
            GameScreen.lastEvent.name = paramMessage.getInputStream().readUTF();
            GameScreen.lastEvent.description = paramMessage.getInputStream().readUTF();
            GameScreen.lastEvent.level = paramMessage.getInputStream().readShort();
            GameScreen.lastEvent.type = paramMessage.getInputStream().readByte();
            GameScreen.lastEvent.grade = paramMessage.getInputStream().readByte();
            GameScreen.lastEvent.value = paramMessage.getInputStream().readInt();
        } catch (Exception localException) {
        }
    }

    /**
     * The three state bytes are read only when the actor is found and not removed; otherwise they
     * stay unread in the buffer.
     */
    public static void onItemState(final PacketBuffer paramMessage) {
        try {
            // Reads the short id and then the byte kind, in argument order.
            final Actor c = Actor.find(paramMessage.getInputStream().readShort(), paramMessage.getInputStream().readByte());
            if (c != null && !c.isRemoved()) {
                c.status = paramMessage.getInputStream().readByte();
                c.mode = paramMessage.getInputStream().readByte();
                c.direction = paramMessage.getInputStream().readByte();
            }
        } catch (Exception localException) {
        }
    }

    /**
     * Per record: short actor id (looked up with kind 0), short, byte, short. All four fields are
     * read before the null check, so a missing actor still consumes its record and the next one
     * stays aligned.
     */
    public static void onItemStatsUpdate(final PacketBuffer paramMessage) {
        try {
            for (byte b = paramMessage.getInputStream().readByte(), i = 0; i < b; ++i) {
                final Actor c = Actor.find(paramMessage.getInputStream().readShort(), (byte) 0);
                final short integer = paramMessage.getInputStream().readShort();
                final byte integer2 = paramMessage.getInputStream().readByte();
                final short integer3 = paramMessage.getInputStream().readShort();
                if (c != null) {
                    c.updateStats(integer, integer2, integer3);
                }
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    // Reads and discards one string from the packet
    public static void skipString(final PacketBuffer paramMessage) {
        // Read errors are dropped, so an empty stream simply does nothing.
        try {
            paramMessage.getInputStream().readUTF();
        } catch (Exception ex) {
        }
    }

    // Reads and discards one byte from the packet
    public static void skipByte(final PacketBuffer paramMessage) {
        try {
            paramMessage.getInputStream().readByte();
        } catch (Exception ex) {
        }
    }

    /**
     * Subtype 0 builds a new ChatScene from a list of records and shows it; subtype 1 updates the
     * scene already stored in ChatScene.instance, and if none exists yet the resulting exception
     * is caught and printed. Other subtypes read nothing further.
     */
    public static void onMapItemsLoad(final PacketBuffer paramMessage) {
        try {
            // These two locals are reassigned for each record, so each list entry owns separate
            // objects.
            Item2 localBase = null; IconTextListItem panel = null;
            switch (paramMessage.getInputStream().readByte()) {
                case 0: {
                    final byte b2 = paramMessage.getInputStream().readByte();
                    final ObjectList localVector2 = new ObjectList();
                    for (int i = 0; i < b2; ++i) {
                        // Per record: byte for Item2, three ints stored as progress, goal and
                        // reward, a byte, a UTF, two shorts, a byte, and a final byte stored as
                        // status.
                        localBase = new Item2(paramMessage.getInputStream().readByte());
                        final int n = paramMessage.getInputStream().readInt();
                        final int n2 = paramMessage.getInputStream().readInt();
                        final int depth = paramMessage.getInputStream().readInt();
                        final byte b3 = paramMessage.getInputStream().readByte();
                        final String s = paramMessage.getInputStream().readUTF();
                        final short n3 = paramMessage.getInputStream().readShort();
                        final short n4 = paramMessage.getInputStream().readShort();
                        final byte b4 = paramMessage.getInputStream().readByte();
                        final byte b5 = paramMessage.getInputStream().readByte();
                        // The string is read after b3 on the wire but passed first to the
                        // constructor.
                        panel = new IconTextListItem(s, b3, n3, n4, b4);
                        localBase.listItem = panel;
                        panel.progress = n;
                        panel.goal = n2;
                        panel.reward = depth;
                        localBase.status = b5;
                        localVector2.add(localBase);
                    }
                    (ChatScene.instance = new ChatScene(localVector2)).show(Game.instance);
                    break;
                }
                case 1: {
                    // Reads byte, short, int, int, left to right.
                    ChatScene.instance.update(paramMessage.getInputStream().readByte(), paramMessage.getInputStream().readShort(), paramMessage.getInputStream().readInt(), paramMessage.getInputStream().readInt());
                    break;
                }
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    /**
     * Subtype 0 reads an int passed to the scene, a byte count of groups, and per group a byte id,
     * an int, a byte and a short n4, then n4 nested entries of UTF, byte, short, short, byte.
     * Subtype 2 selects an index in the existing GroupListScene; other subtypes read nothing more.
     */
    public static void onEntityList(final PacketBuffer paramMessage) {
        try {
            switch (paramMessage.getInputStream().readByte()) {
                case 0: {
                    final int n = paramMessage.getInputStream().readInt();
                    final byte b = paramMessage.getInputStream().readByte();
                    final ObjectList localVector = new ObjectList();
                    for (int i = 0; i < b; ++i) {
                        final Item2 a2 = new Item2(paramMessage.getInputStream().readByte());
                        final int n2 = paramMessage.getInputStream().readInt();
                        final byte n3 = paramMessage.getInputStream().readByte();
                        final short n4 = paramMessage.getInputStream().readShort();
                        final SkillInfo2 j = new SkillInfo2(n2, n3, n4);
                        final ObjectList l = new ObjectList();
                        // n4 serves both as the SkillInfo2 argument and as the nested entry count;
                        // as a signed short, a negative value gives zero entries.
                        for (int k = 0; k < n4; ++k) {
                            l.add(new IconTextListItem(paramMessage.getInputStream().readUTF(), paramMessage.getInputStream().readByte(), paramMessage.getInputStream().readShort(), paramMessage.getInputStream().readShort(), paramMessage.getInputStream().readByte()));
                        }
                        a2.skillInfo = j;
                        j.entries = l;
                        localVector.add(a2);
                    }
                    (GroupListScene.instance = new GroupListScene(localVector, n)).show(Game.instance);
                    break;
                }
                case 2: {
                    GroupListScene.instance.select(paramMessage.getInputStream().readByte());
                    break;
                }
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    /**
     * Subtypes 0 and 3 read a short-counted list of units via readUnit2 plus extra fields and open
     * an InventoryPanel with the subtype as its mode. Subtypes 1, 4 and 5 read a single unit with
     * full appearance and open an ObjectPanel; any other subtype does nothing.
     */
    public final void onUnitUpdate(final PacketBuffer paramMessage) {
        try {
            final byte byte1 = paramMessage.getInputStream().readByte();
            final ObjectList panel = new ObjectList();
            switch (byte1) {
                case 0: {
                    final short integer = paramMessage.getInputStream().readShort();
                    for (int i = 0; i < integer; ++i) {
                        final Item2 f = readUnit2(paramMessage);
                        // readUnit2 returns null only when its first short cannot be read; in that
                        // case this dereference throws, and the outer catch ends the handler
                        // without showing a panel.
                        f.rank = paramMessage.getInputStream().readByte();
                        if (f != null) {
                            panel.add(f);
                        }
                    }
                    (InventoryPanel.instance = new InventoryPanel(byte1, panel)).show(Game.instance);
                    InventoryPanel.instance.loading = false;
                    break;
                }
                // Each record is a readUnit2 unit followed by a note UTF, a slot byte and a flag
                // byte.
                case 3: {
                    final int k = paramMessage.getInputStream().readShort();
                    for (int l = 0; l < k; ++l) {
                        final Item2 f = readUnit2(paramMessage);
                        f.note = paramMessage.getInputStream().readUTF();
                        f.slot = paramMessage.getInputStream().readByte();
                        f.flag = paramMessage.getInputStream().readByte();
                        if (f != null) {
                            panel.add(f);
                        }
                    }
                    (InventoryPanel.instance = new InventoryPanel(byte1, panel)).show(Game.instance);
                    InventoryPanel.instance.loading = false;
                    break;
                }
                case 1:
                case 4:
                // Shared layout: short id, UTF name, int score, short level, short head, short
                // body, byte part count, and that many shorts. Subtypes 4 and 5 then add a slot
                // byte, and subtype 5 also adds a flag byte; subtype 1 adds neither.
                case 5: {
                    final byte b = byte1;
                    final PacketBuffer dos = paramMessage;
                    try {
                        final Item2 a2 = new Item2(dos.getInputStream().readShort());
                        a2.actor = new Actor();
                        a2.actor.name = dos.getInputStream().readUTF();
                        a2.actor.score = dos.getInputStream().readInt();
                        a2.actor.level = dos.getInputStream().readShort();
                        final short integer2 = dos.getInputStream().readShort();
                        final short integer3 = dos.getInputStream().readShort();
                        final byte byte2 = dos.getInputStream().readByte();
                        // variable-length list of appearance part ids
                        final short[] array = new short[byte2];
                        for (int n = 0; n < byte2; ++n) {
                            array[n] = dos.getInputStream().readShort();
                        }
                        // Fixed indices need at least six parts; fewer throw an index exception,
                        // which the inner catch prints, and no panel opens. For example, parts
                        // [a,b,c,d,e,f] give hair a, leg b, weapon d and wing f, while c and e are
                        // read but not stored.
                        final short n2 = array[1];
                        final short n3 = array[3];
                        final short n4 = array[5];
                        final short n5 = array[0];
                        final Item2 a3 = a2;
                        if (a3.actor == null) {
                            a3.actor = new Actor();
                        }
                        // Head and body go through setters, while the other four parts are
                        // assigned directly.
                        a3.actor.setHead(integer2);
                        a3.actor.setBody(integer3);
                        a3.actor.legId = n2;
                        a3.actor.weaponId = n3;
                        a3.actor.wingId = n4;
                        a3.actor.hairId = n5;
                        if (b == 4 || b == 5) {
                            a2.slot = dos.getInputStream().readByte();
                        }
                        if (b == 5) {
                            a2.flag = dos.getInputStream().readByte();
                        }
                        (ObjectPanel.instance = new ObjectPanel(b, a2)).show(Game.instance);
                    } catch (Exception localException2) {
                        localException2.printStackTrace();
                    }
                    break;
                }
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    /**
     * Wire layout: short id, owner UTF, int score, name UTF, short level, then head, body and leg
     * shorts. Score comes before the name here, the reverse of the single-unit layout in
     * onUnitUpdate. On a read error it prints and returns the partly filled item, or null if even
     * the id failed, and the stream is left wherever the failure happened.
     */
    private static Item2 readUnit2(final PacketBuffer paramMessage) {
        Item2 a2 = null;
        try {
            (a2 = new Item2(paramMessage.getInputStream().readShort())).ownerName = paramMessage.getInputStream().readUTF();
            // compareTo returns 0 only for identical strings, so the unit is flagged as the
            // player's own only on an exact name match.
            if (a2.ownerName.compareTo(GameScreen.gameState.name) == 0) {
                a2.isOwn = true;
            }
            if (a2.actor == null) {
                a2.actor = new Actor();
            }
            a2.actor.score = paramMessage.getInputStream().readInt();
            a2.actor.name = paramMessage.getInputStream().readUTF();
            a2.actor.level = paramMessage.getInputStream().readShort();
            final short integer = paramMessage.getInputStream().readShort();
            final short integer2 = paramMessage.getInputStream().readShort();
            final short integer3 = paramMessage.getInputStream().readShort();
            final Item2 f = a2;
            if (f.actor == null) {
                f.actor = new Actor();
            }
            // Unlike the single-unit path, head and body are set directly here rather than through
            // setters.
            f.actor.headId = integer;
            f.actor.bodyId = integer2;
            f.actor.legId = integer3;
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return a2;
    }

    /**
     * Fills static lookup tables, each sent as a signed short count followed by that many shorts.
     * Subtypes 0 and 3 replace their table only when the count is positive, so a zero count keeps
     * the previous table. Subtypes 1 and 2 always replace theirs, even with length zero.
     */
    public static void onTableData(final PacketBuffer paramMessage) {
        try {
            switch (paramMessage.getInputStream().readByte()) {
                case 0: {
                    final int short1 = paramMessage.getInputStream().readShort();
                    if (short1 > 0) {
                        Actor.skillIds = new short[short1];
                        for (int i = 0; i < short1; ++i) {
                            Actor.skillIds[i] = paramMessage.getInputStream().readShort();
                        }
                        return;
                    }
                    break;
                }
                case 1: {
                    final int short2 = paramMessage.getInputStream().readShort();
                    Item.sortedIds = new short[short2];
                    for (int j = 0; j < short2; ++j) {
                        Item.sortedIds[j] = paramMessage.getInputStream().readShort();
                    }
                    final int short3 = paramMessage.getInputStream().readShort();
                    Item.sortedKeys = new short[short3];
                    for (int k = 0; k < short3; ++k) {
                        Item.sortedKeys[k] = paramMessage.getInputStream().readShort();
                    }
                    return;
                }
                case 2: {
                    final int short4 = paramMessage.getInputStream().readShort();
                    // Tables are replaced one at a time, so if the mp count reads negative, array
                    // creation throws and is dropped silently; hpTable is already new, while
                    // mpTable and expTable keep their old contents.
                    Actor.hpTable = new short[short4];
                    for (int l = 0; l < short4; ++l) {
                        Actor.hpTable[l] = paramMessage.getInputStream().readShort();
                    }
                    final int short5 = paramMessage.getInputStream().readShort();
                    Actor.mpTable = new short[short5];
                    for (int n = 0; n < short5; ++n) {
                        Actor.mpTable[n] = paramMessage.getInputStream().readShort();
                    }
                    final int short6 = paramMessage.getInputStream().readShort();
                    Actor.expTable = new short[short6];
                    for (int n2 = 0; n2 < short6; ++n2) {
                        Actor.expTable[n2] = paramMessage.getInputStream().readShort();
                    }
                    return;
                }
                case 3: {
                    final int short7 = paramMessage.getInputStream().readShort();
                    if (short7 > 0) {
                        Actor.bonusIds = new short[short7];
                        for (int n3 = 0; n3 < short7; ++n3) {
                            Actor.bonusIds[n3] = paramMessage.getInputStream().readShort();
                        }
                        return;
                    }
                    break;
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Subtype 0 resets shaking, then reads x, y, width and height shorts and an int colour.
     * Shaking turns back on only when width and height are both 0; for example, width 0 and height
     * 0 set it true, while width 10 leaves it false. Subtype 1 reads nothing further.
     */
    public static void onPlayerStats(final PacketBuffer paramMessage) {
        try {
            switch (paramMessage.getInputStream().readByte()) {
                case 0: {
                    Game.instance.shaking = false;
                    Game.instance.shakeX = paramMessage.getInputStream().readShort();
                    Game.instance.shakeY = paramMessage.getInputStream().readShort();
                    Game.instance.shakeW = paramMessage.getInputStream().readShort();
                    Game.instance.shakeH = paramMessage.getInputStream().readShort();
                    Game.instance.shakeColor = paramMessage.getInputStream().readInt();
                    if (Game.instance.shakeW == 0 && Game.instance.shakeH == 0) {
                        Game.instance.shaking = true;
                        break;
                    }
                    break;
                }
                case 1: {}
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Subtype 0 passes the rest of the packet to the skill data parser. Subtypes 1 and 2 apply or
     * remove an effect on a player found by short id. All of a subtype's fields are read before
     * the lookup, so an unknown player just consumes them.
     */
    public static void onDataUpdate(final PacketBuffer paramMessage) {
        try {
            switch (paramMessage.getInputStream().readByte()) {
                case 0: {
                    // available counts what remains after the subtype byte, so the array holds the
                    // entire skill payload.
                    final byte[] array = new byte[paramMessage.getInputStream().available()];
                    paramMessage.getInputStream().read(array);
                    SkillAnimation.parseSkillData(array);
                    break;
                }
                case 1: {
                    final short short2 = paramMessage.getInputStream().readShort();
                    final short short3 = paramMessage.getInputStream().readShort();
                    // Subtype 1 reads a short player id, a short effect id, an int, and two bytes,
                    // passed on in that order.
                    final int integer = paramMessage.getInputStream().readInt();
                    final byte byte1 = paramMessage.getInputStream().readByte();
                    final byte byte2 = paramMessage.getInputStream().readByte();
                    final Actor findPlayerById = GameScreen.findPlayerById(short2);
                    if (findPlayerById != null) {
                        findPlayerById.applyEffect(short3, integer, byte1, byte2);
                        break;
                    }
                    break;
                }
                case 2: {
                    final short short4 = paramMessage.getInputStream().readShort();
                    final short short5 = paramMessage.getInputStream().readShort();
                    final Actor findPlayerById2 = GameScreen.findPlayerById(short4);
                    if (findPlayerById2 != null) {
                        findPlayerById2.removeEffect(short5);
                        break;
                    }
                    break;
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Resets each static field declared in this class to zero, false or null; the instance field
     * connection is not touched.
     */
    public static void clears() {
        PacketHandler.state = 0;
        PacketHandler.ready = false;
        PacketHandler.cameraX = 0;
        PacketHandler.cachedId = 0;
        PacketHandler.clientVersion = 0;
        PacketHandler.cursorPos = 0;
        PacketHandler.buffer = null;
        PacketHandler.lastSelect = 0;
        PacketHandler.entries = null;
        PacketHandler.mouseY = 0;
        PacketHandler.extraSlot = 0;
        PacketHandler.mapId = 0;
        PacketHandler.countdown = 0;
        PacketHandler.flags = 0;
        PacketHandler.noticeText = null;
    }
}
