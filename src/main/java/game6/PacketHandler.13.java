/*
 * Decodes server packets for one screen-level handler and turns each into client state or an
 * opened UI: pick lists, menus, friend and self data, actor appearance and effects, ID tables and
 * reward status. Most handlers read a leading sub-type byte and then a fixed field layout for that
 * sub-type, so fields must be read in exact order to stay aligned with the stream. Any read
 * failure is caught inside the handler, either printed or silently dropped, and leaves whatever
 * state was already written in place. Some follow-up sub-types act on a screen that an earlier
 * packet opened, and clears() resets the shared statics.
 */
package game6;

import game6.com.silvershield.onepiece.GameMidlet;

public final class PacketHandler extends BaseScreen
{
    public PacketBuffer packetBuffer = null;
    /**
     * Shared static state; within this file only clears() writes these fields, resetting each to
     * its zero or null default.
     */
    public static byte stage = 0;
    public static boolean busy = false;
    private static short auxA = 0;
    private static short auxB = 0;
    private static short bonus = 0;
    public static int currentMode = 0;
    private static byte[] buffer = null;
    public static short lastSelected = 0;
    public static SlotEntry[] itemSlots = null;
    private static short lastAck = 0;
    private static short reqLevel = 0;
    public static byte dialogFlag = 0;
    public static int lastAction = 0;
    public static byte lastTab = 0;
    public static String lastText = null;

    /**
     * Instance method because its list entries take this handler as their owner. Sub-type 0 builds
     * a popup list, 4 shows a plain message, 5 shows a single prompt and 6 opens a choice screen.
     * Any other sub-type reads nothing further and shows nothing.
     */
    public final void receiveEntryList(PacketBuffer packet)
    {
        try
        {
            ObjectList list = new ObjectList();
            byte sub = packet.getDataInput().readByte();

            if (sub == 0)
            {
                // Each of the count records is laid out as id (short), name (UTF), param (short),
                // value (short), and all four fields are read before the next record starts.
                byte count = packet.getDataInput().readByte();
                for (int i = 0; i < count; i++)
                {
                    short id = packet.getDataInput().readShort();
                    String name = packet.getDataInput().readUTF();
                    // Long names are cut to 12 characters plus an ellipsis
                    if (name.length() >= 15)
                    {
                        // A name of exactly 14 characters stays as is, while a 20-character name
                        // becomes its first 12 characters plus "...", so a shown name is never
                        // longer than 15 characters.
                        name = name.substring(0, 12) + "...";
                    }
                    short param = packet.getDataInput().readShort();
                    short value = packet.getDataInput().readShort();

                    // Label text is name, space, value label, space, value; for example "Alpha", a
                    // label and 30 give "Alpha", the label and "30" separated by single spaces.
                    ListEntry entry = new ListEntry(name + " " + Texts.valueLabel + " " + value, 11, id, this);
                    entry.setParam(param);
                    list.add(entry);
                }
                Game.popupList.show(list, 2, Texts.entryListTitle);
                return;
            }
            if (sub == 4)
            {
                Game.showMessage(packet.getDataInput().readUTF());
                return;
            }
            if (sub == 5)
            {
                // Single-entry form of the sub-type 0 record, shortened the same way, with an
                // extra trailing flag byte that is passed to the prompt.
                short id = packet.getDataInput().readShort();
                String name = packet.getDataInput().readUTF();
                if (name.length() >= 15)
                {
                    name = name.substring(0, 12) + "...";
                }
                short value = packet.getDataInput().readShort();
                byte flag = packet.getDataInput().readByte();

                Buff.showPrompt(id, (byte)7, name + " " + Texts.valueLabel + " " + value,
                        Texts.entryPromptTitle, 5, flag);
                return;
            }
            if (sub == 6)
            {
                // Unlike sub-type 0, names here are not shortened, and the detail string joins the
                // label and the value with no space between them.
                byte count = packet.getDataInput().readByte();
                for (int i = 0; i < count; i++)
                {
                    short id = packet.getDataInput().readShort();
                    String name = packet.getDataInput().readUTF();
                    short value = packet.getDataInput().readShort();

                    Buff entry = new Buff(id);
                    entry.name = name;
                    entry.detail = String.valueOf(Texts.valueLabel) + value;
                    // The entry's position in the received order is stored, so the choice screen
                    // can refer back to it.
                    entry.index = i;
                    list.add(entry);
                }
                ChoiceScreen.current = new ChoiceScreen((byte)15, list, Texts.entryChoiceTitle, (byte)0);
                ChoiceScreen.current.open(Game.canvas);
                // Set after open(), so it overrides whatever opening set for this flag.
                ChoiceScreen.current.dimBackground = false;
                return;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Reads title, question, an option count and then that many option records, and shows them as
     * a dialog with no target; the layout must match receiveMenuWithTarget up to the end of the
     * options.
     */
    public static void receiveMenu(PacketBuffer packet)
    {
        try
        {
            ItemPickerPanel menu = new ItemPickerPanel();
            String title = packet.getDataInput().readUTF();
            String question = packet.getDataInput().readUTF();

            byte optionCount = packet.getDataInput().readByte();
            // A negative count byte makes this allocation throw, which the catch below prints, and
            // no dialog is shown.
            Missile[] options = new Missile[optionCount];

            for (int i = 0; i < optionCount; i++)
            {
                byte idx = packet.getDataInput().readByte();
                String text = packet.getDataInput().readUTF();
                short param = packet.getDataInput().readShort();
                byte color = packet.getDataInput().readByte();

                // The loop index, not the index byte read from the packet, becomes the option's
                // first value, so options are numbered 0, 1, 2 in arrival order regardless of what
                // the packet sends.
                options[i] = new Missile((short)i, idx, text, 0, 0, param, color);
                // Level and flag follow the color byte in each record and are set after
                // construction.
                options[i].level = packet.getDataInput().readShort();
                options[i].flag = packet.getDataInput().readByte();
            }

            menu.setup((byte)0, title, options, (byte)0, question, null);

            Game.showDialog(menu);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Same title, question and option layout as receiveMenu, followed by a target actor id (short)
     * and a color byte that describe the target object.
     */
    public static void receiveMenuWithTarget(PacketBuffer packet)
    {
        try
        {
            ItemPickerPanel menu = new ItemPickerPanel();

            String title = packet.getDataInput().readUTF();
            String question = packet.getDataInput().readUTF();

            byte optionCount = packet.getDataInput().readByte();
            Missile[] options = new Missile[optionCount];

            for (int i = 0; i < optionCount; i++)
            {
                byte idx = packet.getDataInput().readByte();
                String text = packet.getDataInput().readUTF();
                short param = packet.getDataInput().readShort();
                byte color = packet.getDataInput().readByte();

                options[i] = new Missile((short)i, idx, text, 0, 0, param, color);
                options[i].level = packet.getDataInput().readShort();
                options[i].flag = packet.getDataInput().readByte();
            }

            short targetActorId = packet.getDataInput().readShort();
            byte colorFlag = packet.getDataInput().readByte();

            // The target is built with -1 as its middle value, and its base name is taken from the
            // menu title, not from a separate packet field.
            Item target = new Item(colorFlag, (short)(-1), targetActorId);
            target.baseName = title;

            // Mode 1 here, against 0 in receiveMenu, is what tells the picker that a target object
            // is attached.
            menu.setup((byte)1, title, options, (byte)0, question, target);

            Game.showTargetDialog(menu);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static void exitGame()
    {
        GameMidlet.exitApp();
    }

    /**
     * Friends are read into a fresh list first and installed only after every record parsed, so a
     * read failure part-way leaves the previous friend list untouched.
     */
    public static void receiveFriendList(PacketBuffer packet)
    {
        try
        {
            ObjectList list = new ObjectList();

            byte count = packet.getDataInput().readByte();

            for (int i = 0; i < count; i++)
            {
                // Record layout: name (UTF), level (short), value (int).
                PlayerData p1 = new PlayerData();
                p1.name = packet.getDataInput().readUTF();
                p1.level = packet.getDataInput().readShort();
                p1.value = packet.getDataInput().readInt();
                list.add(p1);
            }

            // The old list is emptied before the reference is swapped, so any other holder of the
            // old list object also sees it become empty.
            ClientState.friends.clear();
            ClientState.friends = list;
        }
        catch (Exception ex)
        {
            return;
        }
    }

    /**
     * The new object is installed before any field is read, so a failure part-way leaves a partly
     * filled self record with the remaining fields at their defaults.
     */
    public static void receiveSelfInfo(PacketBuffer packet)
    {
        try
        {
            GameScreen.selfInfo = new PlayerData();

            GameScreen.selfInfo.id = packet.getDataInput().readShort();
            GameScreen.selfInfo.level = packet.getDataInput().readShort();
            GameScreen.selfInfo.name = packet.getDataInput().readUTF();
            GameScreen.selfInfo.text = packet.getDataInput().readUTF();
            GameScreen.selfInfo.rank = packet.getDataInput().readShort();
            GameScreen.selfInfo.type = packet.getDataInput().readByte();
            GameScreen.selfInfo.state = packet.getDataInput().readByte();
            GameScreen.selfInfo.amount = packet.getDataInput().readInt();
        }
        catch (Exception ex)
        {
            return;
        }
    }

    /**
     * Looks up an actor by a short id and a type byte, then reads three appearance indexes into
     * it.
     */
    public static void receiveItemFlags(PacketBuffer packet)
    {
        try
        {
            short flag = packet.getDataInput().readShort();
            byte type = packet.getDataInput().readByte();

            Actor a = Actor.find((int)flag, type);

            // When no live actor matches, the method returns before reading the three index bytes,
            // so they stay unread in the packet.
            if (a == null || a.isRemoved()) return;

            a.colorIndex = packet.getDataInput().readByte();
            a.styleIndex = packet.getDataInput().readByte();
            a.effectIndex = packet.getDataInput().readByte();
        }
        catch (Exception ex)
        {
            return;
        }
    }

    /**
     * Each record is id, field, existence flag and level; all four are read even when no actor
     * matches, which keeps the next record aligned.
     */
    public static void updateItemStates(PacketBuffer packet)
    {
        try
        {
            byte count = packet.getDataInput().readByte();

            for (int i = 0; i < count; i++)
            {
                short id = packet.getDataInput().readShort();
                // Lookups use type 0 only, so every id in this packet is resolved among actors of
                // that type.
                Actor actor = Actor.find((int)id, (byte)0);

                short field = packet.getDataInput().readShort();
                byte existFlag = packet.getDataInput().readByte();
                short level = packet.getDataInput().readShort();

                if (actor != null)
                {
                    actor.updateState(field, existFlag, level);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Consumes one UTF string and discards it, advancing the read position past a field this
     * client does not use.
     */
    public static void skipString(PacketBuffer packet)
    {
        try
        {
            packet.getDataInput().readUTF();
        }
        catch (Exception ex)
        {
            return;
        }
    }

    /**
     * Consumes one byte and discards it, the single-byte counterpart of skipString.
     */
    public static void skipByte(PacketBuffer packet)
    {
        try
        {
            packet.getDataInput().readByte();
        }
        catch (Exception ex)
        {
            return;
        }
    }

    /**
     * Sub-type 0 builds and opens a new renderer from a full list; sub-type 1 updates one entry of
     * the renderer opened earlier. So a sub-type 1 packet only has an effect after a sub-type 0
     * packet; with no current renderer the call throws and the exception is printed.
     */
    public static void receiveItemList(PacketBuffer packet)
    {
        try
        {
            byte sub = packet.getDataInput().readByte();

            if (sub == 0)
            {
                byte count = packet.getDataInput().readByte();
                ObjectList list = new ObjectList();

                for (int i = 0; i < count; i++)
                {
                    Buff buff = null;

                    // Record layout: id byte, three ints, a byte, a UTF string, two shorts and two
                    // bytes; the last byte becomes the entry state and the rest feed the attached
                    // resource object.
                    byte id = packet.getDataInput().readByte();
                    buff = new Buff(id);

                    int field1 = packet.getDataInput().readInt();
                    int field2 = packet.getDataInput().readInt();
                    int field3 = packet.getDataInput().readInt();

                    byte field4 = packet.getDataInput().readByte();
                    String field5 = packet.getDataInput().readUTF();
                    short field6 = packet.getDataInput().readShort();
                    short field7 = packet.getDataInput().readShort();

                    byte field8 = packet.getDataInput().readByte();
                    byte field9 = packet.getDataInput().readByte();

                    // The constructor takes the string, the first byte and both shorts; the three
                    // ints are assigned afterwards as value, low and high.
                    buff.lastSelected = new Resources2(field5, field4, field6, field7, field8);
                    buff.lastSelected.value = field1;
                    buff.lastSelected.low = field2;
                    buff.lastSelected.high = field3;
                    buff.state = field9;

                    list.add(buff);
                }

                EffectRenderer.current = new EffectRenderer(list);
                EffectRenderer.current.open(Game.canvas);
            }
            else if (sub == 1)
            {
                byte idx = packet.getDataInput().readByte();
                short v1 = packet.getDataInput().readShort();
                int v2 = packet.getDataInput().readInt();
                int v3 = packet.getDataInput().readInt();

                EffectRenderer.current.update(idx, v1, v2, v3);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Sub-type 0 reads a pet id and a nested list of skills, each with its own entry list, and
     * opens a new scene manager; sub-type 2 selects an index on the manager opened earlier and has
     * no effect without one.
     */
    public static void receiveSkillList(PacketBuffer packet)
    {
        try
        {
            byte sub = packet.getDataInput().readByte();

            if (sub == 0)
            {
                int petId = packet.getDataInput().readInt();
                byte count = packet.getDataInput().readByte();

                ObjectList list = new ObjectList();

                for (int i = 0; i < count; i++)
                {
                    Buff buff = null;

                    byte id = packet.getDataInput().readByte();
                    buff = new Buff(id);

                    int field1 = packet.getDataInput().readInt();
                    byte field2 = packet.getDataInput().readByte();
                    // This short is both stored in the skill info and used as the count of
                    // sub-entries that follow, so the two must agree for the next skill to be read
                    // from the right place.
                    short field3 = packet.getDataInput().readShort();

                    buff.skillInfo = new SkillInfo2(field1, field2, field3);

                    ObjectList subList = new ObjectList();
                    // Each sub-entry is string, byte, short, short, byte, the same argument order
                    // the resource constructor takes.
                    for (int j = 0; j < field3; j++)
                    {
                        String a = packet.getDataInput().readUTF();
                        byte b = packet.getDataInput().readByte();
                        short c = packet.getDataInput().readShort();
                        short d = packet.getDataInput().readShort();
                        byte e = packet.getDataInput().readByte();

                        subList.add(new Resources2(a, b, c, d, e));
                    }

                    buff.skillInfo.entries = subList;
                    list.add(buff);
                }

                SceneManager.current = new SceneManager(list, petId);
                SceneManager.current.open(Game.canvas);
            }
            else if (sub == 2)
            {
                byte idx = packet.getDataInput().readByte();
                SceneManager.current.select(idx);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Sub-types 0 and 3 read a list of character records and open a page screen; 1, 4 and 5 read
     * one detailed character and open an object panel. Any other sub-type opens nothing.
     */
    public final void receiveSceneObjects(PacketBuffer packet)
    {
        try
        {
            byte sub = packet.getDataInput().readByte();
            ObjectList list = new ObjectList();

            switch (sub)
            {
                case 0:
                    {
                        short count1 = packet.getDataInput().readShort();
                        // Each record is the shared character layout from readCharacter followed
                        // by one status byte.
                        for (int i = 0; i < count1; i++)
                        {
                            Buff buff = null;
                            buff = readCharacter(packet);

                            buff.status = packet.getDataInput().readByte();

                            if (buff != null) list.add(buff);
                        }

                        ItemPageScreen.current = new ItemPageScreen(sub, list);
                        ItemPageScreen.current.open(Game.canvas);
                        ItemPageScreen.current.dimBackground = false;
                    }
                    break;
                case 1:
                // Sub-types 1, 4 and 5 share one layout and differ only in the trailing bytes read
                // at the end.
                case 4:
                case 5:
                    {
                        byte type = sub;
                        PacketBuffer packetinner = packet;

                        // Inner catch: a failure in this single-record read is printed here, so
                        // the outer catch is not reached for it.
                        try
                        {
                            Buff buff = null;

                            short id = packetinner.getDataInput().readShort();
                            buff = new Buff(id);

                            buff.actor = new Actor();
                            buff.actor.name = packetinner.getDataInput().readUTF();
                            buff.actor.gold = packetinner.getDataInput().readInt();
                            buff.actor.level = packetinner.getDataInput().readShort();
                            short a = packetinner.getDataInput().readShort();
                            short b = packetinner.getDataInput().readShort();

                            // Equipment look ids come as a counted array; indexes 0, 1, 3 and 5
                            // are used, so at least six entries must arrive, otherwise the
                            // indexing throws, the inner catch prints it and no panel opens.
                            byte count2 = packetinner.getDataInput().readByte();
                            short[] eq = new short[count2];

                            for (int k = 0; k < count2; k++)
                            {
                                eq[k] = packetinner.getDataInput().readShort();
                            }

                            // Index 1 becomes the weapon look, 3 the armor look, 5 the hat look
                            // and 0 the shoe look; the two shorts read before the array become
                            // head and body.
                            short x0 = eq[1];
                            short x1 = eq[3];
                            short x2 = eq[5];
                            short x3 = eq[0];

                            short dmg2 = x2;
                            short dmg1 = x1;
                            short dmg0 = x0;
                            short ps = b;
                            short pl = a;

                            if (buff.actor == null) buff.actor = new Actor();
                            buff.actor.setHead(pl);
                            buff.actor.setBody(ps);
                            buff.actor.weaponLook = dmg0;
                            buff.actor.armorLook = dmg1;
                            ((Actor)buff.actor).hatLook = dmg2;
                            buff.actor.shoeLook = x3;

                            // Trailing layout by type: 1 has no extra bytes, 4 adds a mode byte,
                            // and 5 adds both a mode byte and a sub-mode byte.
                            if (type == 4 || type == 5)
                            {
                                buff.mode = packetinner.getDataInput().readByte();
                            }
                            if (type == 5)
                            {
                                buff.subMode = packetinner.getDataInput().readByte();
                            }

                            // The panel receives the sub-type as its kind, so the same record can
                            // be shown in three ways.
                            ObjectPanel.current = new ObjectPanel(type, buff);
                            ObjectPanel.current.open(Game.canvas);
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                    break;
                case 3:
                    {
                        // Records here are the shared character layout followed by a note (UTF), a
                        // mode byte and a sub-mode byte, read in that order.
                        short count = packet.getDataInput().readShort();
                        for (int i = 0; i < count; i++)
                        {
                            Buff buff = null;
                            buff = readCharacter(packet);

                            buff.note = packet.getDataInput().readUTF();
                            buff.mode = packet.getDataInput().readByte();
                            buff.subMode = packet.getDataInput().readByte();

                            if (buff != null) list.add(buff);
                        }

                        ItemPageScreen.current = new ItemPageScreen(sub, list);
                        ItemPageScreen.current.open(Game.canvas);
                        ItemPageScreen.current.dimBackground = false;
                    }
                    break;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return;
        }
    }

    /**
     * Reads the shared character record: id, display name, then actor gold, actor name, level and
     * three look ids for head, body and weapon. On a read failure it prints the exception and
     * returns whatever was filled so far, or null if even the id could not be read.
     */
    private static Buff readCharacter(PacketBuffer packet)
    {
        Buff result = null;
        try
        {
            short id = packet.getDataInput().readShort();
            result = new Buff(id);
            result.name = packet.getDataInput().readUTF();

            // Marks the entry that belongs to the local player
            if (result.name.compareTo(GameScreen.gameData.name) == 0)
            {
                result.isSelf = true;
            }

            if (result.actor == null)
            {
                result.actor = new Actor();
            }

            // The record holds two names: the first read above is the list entry's name, and this
            // one is stored on the actor.
            result.actor.gold = packet.getDataInput().readInt();
            result.actor.name = packet.getDataInput().readUTF();
            result.actor.level = packet.getDataInput().readShort();

            short a = packet.getDataInput().readShort();
            short b = packet.getDataInput().readShort();
            short c = packet.getDataInput().readShort();

            if (result.actor == null)
            {
                result.actor = new Actor();
            }

            ((Actor)result.actor).headLook = a;
            ((Actor)result.actor).bodyLook = b;
            ((Actor)result.actor).weaponLook = c;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Replaces static ID tables chosen by the type byte. Types 0 and 3 keep the previous table
     * when the count is zero or negative; types 1 and 2 always allocate, so a zero count gives an
     * empty table and a negative count throws, which is dropped silently.
     */
    public static void receiveShortTables(PacketBuffer packet)
    {
        try
        {
            byte type = packet.getDataInput().readByte();

            switch (type)
            {
                case 0:
                    {
                        short count = packet.getDataInput().readShort();
                        if (count > 0)
                        {
                            Actor.skillIds = new short[count];

                            for (int i = 0; i < count; i++)
                            {
                                Actor.skillIds[i] = packet.getDataInput().readShort();
                            }
                        }
                    }
                    break;
                case 1:
                    {
                        short count = packet.getDataInput().readShort();
                        // Type 1 carries two counted tables back to back, shop ids and then rule
                        // ids, each with its own short count.
                        Item.shopIdList = new short[count];

                        for (int i = 0; i < count; i++)
                        {
                            Item.shopIdList[i] = packet.getDataInput().readShort();
                        }

                        short ruleCount = packet.getDataInput().readShort();
                        Item.ruleIds = new short[ruleCount];

                        for (int i = 0; i < ruleCount; i++)
                        {
                            Item.ruleIds[i] = packet.getDataInput().readShort();
                        }
                    }
                    break;
                case 2:
                    {
                        // Type 2 carries three counted tables in fixed order, hair, face and body
                        // ids, reusing one count variable for each.
                        short count;
                        count = packet.getDataInput().readShort();
                        Actor.hairIds = new short[count];

                        for (int i = 0; i < count; i++)
                        {
                            Actor.hairIds[i] = packet.getDataInput().readShort();
                        }

                        count = packet.getDataInput().readShort();
                        Actor.faceIds = new short[count];
                        for (int i = 0; i < count; i++)
                        {
                            Actor.faceIds[i] = packet.getDataInput().readShort();
                        }

                        count = packet.getDataInput().readShort();
                        Actor.bodyIds = new short[count];
                        for (int i = 0; i < count; i++)
                        {
                            Actor.bodyIds[i] = packet.getDataInput().readShort();
                        }
                    }
                    break;
                case 3:
                    {
                        short count = packet.getDataInput().readShort();
                        if (count > 0)
                        {
                            Actor.titleIds = new short[count];
                            for (int i = 0; i < count; i++)
                            {
                                Actor.titleIds[i] = packet.getDataInput().readShort();
                            }
                        }
                    }
                    break;
            }
        }
        catch (Exception ex)
        {
            return;
        }
    }

    /**
     * Sub-type 0 stores reward and bonus figures on the canvas; sub-type 1 is accepted and does
     * nothing.
     */
    public static void receiveStatus(PacketBuffer packet)
    {
        try
        {
            byte sub = packet.getDataInput().readByte();
            switch (sub)
            {
                case 0:
                    {
                        // The OK message is hidden first and shown again only when there is no
                        // bonus: bonusItem 0 and bonusCount 0 show it, while a bonus count of 3
                        // with item 0 leaves it hidden.
                        Game.canvas.okMessageVisible = false;
                        Game.canvas.rewardItem = packet.getDataInput().readShort();
                        Game.canvas.rewardCount = packet.getDataInput().readShort();
                        Game.canvas.bonusItem = packet.getDataInput().readShort();
                        Game.canvas.bonusCount = packet.getDataInput().readShort();
                        Game.canvas.rewardMoney = packet.getDataInput().readInt();

                        if ((Game.canvas.bonusItem != 0) || (Game.canvas.bonusCount != 0)) break;
                        Game.canvas.okMessageVisible = true;
                    }
                    break;
                case 1:
                    break;
            }
        }
        catch (Exception ex)
        {
            return;
        }
    }

    /**
     * Type 0 hands the rest of the packet to the effect cache parser; types 1 and 2 set or clear
     * an effect on a player found by id, and do nothing when no such player exists.
     */
    public static void receiveBinaryUpdate(PacketBuffer packet)
    {
        try
        {
            byte type = packet.getDataInput().readByte();
            switch (type)
            {
                case 0:
                    // The array is sized from the bytes still available after the type byte, so
                    // the parser receives the whole remaining payload.
                    byte[] buffer = new byte[packet.getDataInput().available()];
                    packet.getDataInput().read(buffer);
                    EffectPlayer.parseCacheEntry(buffer);
                    break;
                case 1:
                    {
                        // Layout: actor id, code index (short), an int value, then two bytes that
                        // are passed on as the effect's timing values.
                        short actorId = packet.getDataInput().readShort();
                        short codeIndex = packet.getDataInput().readShort();
                        int hp = packet.getDataInput().readInt();
                        byte refSec = packet.getDataInput().readByte();
                        byte refNano = packet.getDataInput().readByte();

                        Actor player = GameScreen.findPlayerById(actorId);
                        if (player != null)
                        {
                            player.setEffect(codeIndex, hp, refSec, refNano);
                        }
                    }
                    break;
                case 2:
                    {
                        short actorId = packet.getDataInput().readShort();
                        // The short after the actor id selects which effect to clear.
                        short cp = packet.getDataInput().readShort();

                        Actor player = GameScreen.findPlayerById(actorId);
                        if (player != null)
                        {
                            player.clearEffect(cp);
                        }
                    }
                    break;
            }
        }
        catch (Exception ex)
        {
            return;
        }
    }

    /**
     * Resets every static field of this handler to its zero, false or null default; the instance
     * packetBuffer field is left as it is.
     */
    public static void clears()
    {
        stage = 0;
        busy = false;
        auxA = 0;
        auxB = 0;
        bonus = 0;
        currentMode = 0;
        buffer = null;
        lastSelected = 0;
        itemSlots = null;
        lastAck = 0;
        reqLevel = 0;
        dialogFlag = 0;
        lastAction = 0;
        lastTab = 0;
        lastText = null;
    }
}
