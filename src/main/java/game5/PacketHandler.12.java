/*
 * Decodes server packets for the game client: each static or instance handler pulls fields in a
 * fixed order from the packet's input stream and writes them into shared static state such as
 * Player, ClientState, World, the chat panel and several windows. Most handlers read a leading
 * byte that picks a sub-action, and each branch then reads only the fields that sub-action
 * carries. Several packets depend on earlier ones: the shop, bag and wheel updates expect the
 * window created by their opening sub-action to already exist. Errors are caught inside each
 * handler, so a bad packet only abandons the rest of that handler.
 */
package game5;

import game5.com.silvershield.onepiece.GameMidlet;
import java.util.Enumeration;

public final class PacketHandler extends Assets
{

    public PacketBuffer connection = null;

    public static byte status;

    private static short cachedId;

    /**
     * Extra upward shift for floating damage and MP numbers; handleDamage adds 10 per hit and
     * resets after passing 20, so successive hits use 0, 10 and 20 and then repeat.
     */
    private int textOffset = 0;

    public static GameImage[] images;

    /**
     * Written by handleNotice from the first byte of a notice packet, together with noticeText.
     */
    public static byte flags = 0;

    public static String noticeText;

    /**
     * Stores the player name sent by the server and then flushes the network queue, so anything
     * already queued goes out after the name is set.
     */
    public static void handleSetName(PacketBuffer packet)
    {
        try
        {
            String name = packet.getInputStream().readUTF();
            GameState3.playerName = name;
            Network.getInstance().flush();
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * The second field is always read into Player.level before branching, so every sub-action
     * updates the level even when the action byte matches no branch.
     */
    public static void handleItemList2(PacketBuffer packet)
    {
        try
        {
            byte action = packet.getInputStream().readByte();
            short exp = packet.getInputStream().readShort();
            Player.level = exp;
            if (action == 0)
            {
                // Action 0 replaces the whole attribute list: each entry is id, name, value and
                // weight, and the fresh list becomes Player.maxLevelAttributes only after all
                // entries are read.
                Player.maxLevelAttributes.clear();
                ObjectList list = new ObjectList();
                byte count = packet.getInputStream().readByte();
                for (int i = 0; i < count; i++)
                {
                    short id = packet.getInputStream().readShort();
                    String name = packet.getInputStream().readUTF();
                    short value = packet.getInputStream().readShort();
                    short weight = packet.getInputStream().readShort();
                    list.add(new ListEntry(id, name, value, weight));
                }
                Player.maxLevelAttributes = list;
                return;
            }
            if (action == 1)
            {
                // Action 1 patches one entry in place; the new value short is read only when an
                // entry with this id is found, and nothing is read if the list is null.
                short id = packet.getInputStream().readShort();
                if (Player.maxLevelAttributes != null)
                {
                    for (int i = 0; i < Player.maxLevelAttributes.size(); i++)
                    {
                        ListEntry entry = (ListEntry) Player.maxLevelAttributes.get(i);
                        if (entry.id == id)
                        {
                            entry.value = packet.getInputStream().readShort();
                        }
                    }
                }
                return;
            }
            if (action == 2)
            {
                // Action 2 lays out the rows before opening, so the window shows the list built by
                // earlier action 0 packets.
                ItemListWindow.getInstance().layoutRows();
                ItemListWindow.getInstance().open(GameState3.sessionState);
                return;
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Mode 4 writes straight to the local player's counter and never touches CounterManager; any
     * other mode first creates the shared CounterManager if it does not exist yet.
     */
    public static void handleCounter(PacketBuffer packet)
    {
        try
        {
            byte mode = packet.getInputStream().readByte();
            if (mode == 4)
            {
                World.game.counterValue = packet.getInputStream().readInt();
                return;
            }
            if (CounterManager.instance == null)
            {
                CounterManager.instance = new CounterManager();
            }
            if (mode == 5)
            {
                int value = packet.getInputStream().readInt();
                CounterManager.instance.setValue(value);
                return;
            }
            // Every mode other than 4 and 5, including unknown ones, is passed on as a mode
            // change.
            CounterManager.instance.setMode(mode);
            return;
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Type 0 fills an equipment slot and type 1 empties it; an out-of-range slot index throws,
     * which the catch block prints.
     */
    public static void handleSkillSlot(PacketBuffer packet)
    {
        try
        {
            byte type = packet.getInputStream().readByte();
            if (type == 0)
            {
                byte slotIndex = packet.getInputStream().readByte();
                short id = packet.getInputStream().readShort();
                short attack = packet.getInputStream().readShort();
                byte equipType = packet.getInputStream().readByte();
                String equipName = packet.getInputStream().readUTF();
                short equipLevel = packet.getInputStream().readShort();
                short durability = packet.getInputStream().readShort();
                short maxDurability = packet.getInputStream().readShort();
                // The constructor takes durability before level, while the packet sends level
                // first, so keep this argument order if either the wire format or the constructor
                // changes.
                ItemSlot slot = new ItemSlot(equipType, id, attack, equipName, durability, equipLevel, maxDurability);
                Player.equipSlots[slotIndex] = slot;
            }
            if (type == 1)
            {
                byte slotIndex = packet.getInputStream().readByte();
                Player.equipSlots[slotIndex] = null;
                return;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Switches the chat panel to tab 1 before opening it for the current chat target, so the panel
     * opens on that tab.
     */
    public static void refreshPanel()
    {
        GameState3.chatPanel.setTab(1);
        GameState3.chatPanel.open(GameState3.chatTarget);
    }

    /**
     * Sub-action byte selects one of five updates: stat values, actor roles, a canned chat line,
     * screen geometry or screen scale.
     */
    public static void handleStatUpdate(PacketBuffer packet)
    {
        try
        {
            byte action = packet.getInputStream().readByte();
            if (action == 0)
            {
                int count = packet.getInputStream().readByte();
                for (int i = 0; i < count; i++)
                {
                    // Only indices that fit in statValues are read; for example with 5 stat rows
                    // and count 7, entries 0 to 4 get a new value in column 1 and the loop reads
                    // nothing for 5 and 6.
                    if (i < ClientState.statValues.length)
                    {
                        ClientState.statValues[i][1] = packet.getInputStream().readByte();
                    }
                }
                return;
            }
            if (action == 1)
            {
                int count = packet.getInputStream().readByte();
                for (int i = 0; i < count; i++)
                {
                    short id = packet.getInputStream().readShort();
                    byte genre = packet.getInputStream().readByte();
                    // Roles are applied only to actors found with type 1; ids with no such actor
                    // are read and skipped.
                    Actor obj = Actor.find(id, (byte) 1);
                    if (obj != null)
                    {
                        obj.role = genre;
                    }
                }
                return;
            }
            if (action == 2)
            {
                byte type = packet.getInputStream().readByte();
                byte color = packet.getInputStream().readByte();
                String speaker = packet.getInputStream().readUTF();
                // The text comes from the chatMessages table indexed by the type byte, prefixed
                // with the speaker name, and is added to the chat log at position 0.
                ChatMessage msg = new ChatMessage(speaker + ": " + Strings.chatMessages[type], color);
                ClientState.chatLog.add(msg, 0);
                return;
            }
            if (action == 3)
            {
                ClientState.screenWidth = packet.getInputStream().readShort();
                ClientState.screenHeight = packet.getInputStream().readShort();
                ClientState.screenX = packet.getInputStream().readShort();
                ClientState.screenY = packet.getInputStream().readShort();
                return;
            }
            if (action == 4)
            {
                ClientState.screenScale = packet.getInputStream().readByte();
                return;
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Ignores the packet completely until LevelScreen.ready is set, so nothing is read from the
     * stream before the level screen is ready.
     */
    public static void handleChatMessage2(PacketBuffer packet)
    {
        try
        {
            if (!LevelScreen.ready)
            {
                return;
            }

            // keep the list bounded while in battle
            if (GameState3.inBattle && World.vecObjFire.size() > 20)
            {
                // Removing index 1 rather than 0 keeps the first entry; with 21 entries in battle
                // the list drops to 20 before readFrom appends the new one.
                World.vecObjFire.remove(1);
            }
            World.vecObjFire.readFrom(packet);
            return;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Sets Player.tradeState to 6.
     */
    public static void resetMode()
    {
        Player.tradeState = 6;
    }

    /**
     * Reads actor id, actor type and a bubble text index, then shows the matching text over the
     * actor and, when the actor has no bubble timer running, also in the chat panel.
     */
    public static void handleObjectText(PacketBuffer packet)
    {
        try
        {
            short id = packet.getInputStream().readShort();
            byte objType = packet.getInputStream().readByte();
            byte msgId = packet.getInputStream().readByte();
            Actor obj = Actor.find(id, objType);
            if (obj == null)
            {
                return;
            }
            // Indices outside bubbleTexts are dropped silently, which also covers negative bytes
            // sent by the server.
            if (msgId < 0 || msgId >= Strings.bubbleTexts.length)
            {
                return;
            }
            String fee = Strings.bubbleTexts[msgId];
            fee = GameMidlet.formatText(fee);
            obj.bubbleText = fee;
            // A non-zero bubbleTimer means the text is shown only as a bubble and no chat line is
            // added.
            if (obj.bubbleTimer != 0)
            {
                return;
            }

            String message = obj.displayName + ": " + fee;
            GameState3.chatPanel.addMessage(Strings.chatTitle, "", message, (byte) 1, false);
            return;
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Records a server-sent name both in the names table, keyed by the decimal string of the id
     * (id 42 becomes key "42"), and through ItemDef.register.
     */
    public static void handleNameChange2(PacketBuffer packet)
    {
        try
        {
            short id = packet.getInputStream().readShort();
            String name = packet.getInputStream().readUTF();
            ItemDef.names.put("" + id, name);
            ItemDef.register(id, name);
            return;
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Looks up an actor of type 0 and, when present, copies the hit flag, duration and timer from
     * the packet; for an unknown id the three values stay unread.
     */
    public static void handleObjectFlags(PacketBuffer packet)
    {
        try
        {
            short id = packet.getInputStream().readShort();
            Actor obj = Actor.find(id, (byte) 0);
            if (obj == null)
            {
                return;
            }
            obj.hitFlag = packet.getInputStream().readByte();
            obj.hitDuration = packet.getInputStream().readShort();
            obj.hitTimer = packet.getInputStream().readShort();
            return;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Instance method because it advances the per-handler textOffset; the remaining fields are
     * read only when the actor exists and is not dead, so a packet for a missing or dead actor
     * stops after the id and role.
     */
    public final void handleDamage(PacketBuffer packet)
    {
        try
        {
            short id = packet.getInputStream().readShort();
            byte role = packet.getInputStream().readByte();
            Actor obj = Actor.find(id, role);
            if (obj != null && !obj.isDead())
            {
                byte paction = packet.getInputStream().readByte();
                // The first int becomes the actor's hp; the second is stored as pendingDamage, and
                // the third is the change shown as floating text.
                obj.hp = packet.getInputStream().readInt();
                int hp = packet.getInputStream().readInt();
                int damage = packet.getInputStream().readInt();
                if (damage != 0)
                {
                    String dmg = "" + damage;
                    // Positive changes get an explicit plus sign, so 30 shows "+30" while -30
                    // already carries its minus sign.
                    if (damage > 0)
                    {
                        dmg = "+" + damage;
                    }
                    obj.pendingDamage = hp;
                    if (paction == 1)
                    {
                        // Action 1 uses the raw numeric text style 20 at the actor's head height,
                        // while other actions draw a string to the left of the actor; with
                        // offsetHeight 50 and textOffset 10 that string sits at posY - 36 - 10,
                        // since 50/4 is 12 in integer division.
                        World.addTextRaw(damage, 0, obj.posX, obj.posY - obj.offsetHeight, (byte) 20);
                    }
                    else
                    {
                        World.addText(dmg, obj.posX - 12, obj.posY - obj.offsetHeight / 4 * 3 - textOffset, (byte) 3);
                    }
                }
                // Objects of type 4 are killed as soon as a positive pendingDamage arrives.
                if (obj.objectType == 4 && obj.pendingDamage > 0)
                {
                    obj.kill();
                }
                // Only a role-0 target can match a party member, and only the first matching
                // member is notified of the hit.
                for (int i = 0; i < Player.partyList.size(); i++)
                {
                    Friend member = (Friend) Player.partyList.get(i);
                    if (member.friendId == id && role == 0)
                    {
                        member.onHit(hp, obj.hp, obj.maxHp);
                        break;
                    }
                }
                // MP fields follow only for roles other than 1, so the server must omit them for
                // role 1 or the stream would be misread.
                if (role != 1)
                {
                    obj.pendingMp = packet.getInputStream().readInt();
                    int mp = packet.getInputStream().readInt();
                    int mpGain = packet.getInputStream().readInt();
                    if (mpGain != 0)
                    {
                        String text = "" + mpGain;
                        if (mpGain > 0)
                        {
                            text = "+" + mpGain;
                        }
                        obj.pendingGain = mp;
                        // MP text is drawn to the right of the actor with style 4, mirroring the
                        // damage text drawn to the left with style 3.
                        World.addText(text, obj.posX + 12, obj.posY - obj.offsetHeight / 4 * 3 - textOffset, (byte) 4);
                    }
                }
                // stagger consecutive floating texts vertically
                textOffset += 10;
                if (textOffset > 20)
                {
                    textOffset = 0;
                }
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Every packet carries two blocks: the caster block (type, value, caster id and role, one
     * skipped byte, a parameter) and a target block (id, role, a timer byte, a value); both are
     * always read before the switch, so the stream stays aligned even when an actor is missing.
     */
    public static void handleEffect(PacketBuffer packet)
    {
        try
        {
            byte attackType = packet.getInputStream().readByte();
            short val = packet.getInputStream().readShort();
            short objId = packet.getInputStream().readShort();
            byte role = packet.getInputStream().readByte();
            packet.getInputStream().readByte();
            int param = packet.getInputStream().readInt();
            Actor actor = Actor.find(objId, role);
            // Type 11 skips the generic effect and the local-player buff, but is still handled in
            // the switch below.
            if (actor != null && attackType != 11)
            {
                World.addEffect((short) 143, attackType, actor.posX, actor.posY - 50, (byte) 0, actor);
                if (actor == World.game)
                {
                    // The buff item id is 400 plus the attack type, so type 3 yields item 403,
                    // with 1500 passed as the third constructor argument; it is registered as an
                    // active effect before the player call that uses its attackBonus.
                    Item monster = new Monster((short) (400 + attackType), attackType, 1500);
                    ClientState.addActiveEffect(monster);
                    Player.moveTo(monster.attackBonus, val * 1000, true, (byte) 0);
                }
            }
            short id = packet.getInputStream().readShort();
            byte attackDelay = packet.getInputStream().readByte();
            byte attackTimer = packet.getInputStream().readByte();
            int value = packet.getInputStream().readInt();
            // The target block's second byte is used as the actor role for this lookup.
            Actor subObject = Actor.find(id, attackDelay);
            switch (attackType)
            {
                case 0:
                    {
                        if (actor != null)
                        {
                            Effect effect = null;
                            // Types 0 and 5 queue an Effect on the caster with codes 11 and 12
                            // respectively, both carrying the packet parameter.
                            effect = new Effect(actor, (short) 11, (short) param);
                            actor.effectQueue.add(effect);
                        }
                        break;
                    }
                case 1:
                    {
                        if (actor != null)
                        {
                            World.addTextRaw(param, 0, actor.posX, actor.posY - actor.offsetHeight, (byte) 21);
                        }
                        break;
                    }
                case 6:
                    {
                        if (actor != null)
                        {
                            World.addTextRaw(param, 0, actor.posX, actor.posY - actor.offsetHeight, (byte) 21);
                        }
                        break;
                    }
                case 2:
                case 10:
                    {
                        if (subObject != null)
                        {
                            // Types 2 and 10 hand the timer byte and the target value to the
                            // target actor.
                            subObject.applyEffect(attackTimer, (short) value);
                        }
                        break;
                    }
                case 3:
                    {
                        if (subObject != null)
                        {
                            // Types 3 and 4 show the negated target value, so a value of 50
                            // appears as -50; they differ only in text style, 22 against 21.
                            World.addTextRaw(-value, 0, subObject.posX, subObject.posY - subObject.offsetHeight, (byte) 22);
                        }
                        break;
                    }
                case 4:
                {
                    if (subObject != null)
                    {
                        World.addTextRaw(-value, 0, subObject.posX, subObject.posY - subObject.offsetHeight, (byte) 21);
                    }
                    break;
                }
                case 5:
                {
                    if (actor != null)
                    {
                        Effect effect = new Effect(actor, (short) 12, (short) param);
                        actor.effectQueue.add(effect);
                    }
                    break;
                }
                case 8:
                case 9:
                {
                    // Types 8 and 9 act only when the caster is the local player, and then zero
                    // the count of every CounterEntry of type 1 in Player.stringTable.
                    if (actor != null && actor == World.game)
                    {
                        Enumeration enumeration = Player.stringTable.keys();
                        while (enumeration.hasMoreElements())
                        {
                            String key = (String) enumeration.nextElement();
                            CounterEntry entry = (CounterEntry) Player.stringTable.get(key);
                            if (entry.type == 1)
                            {
                                entry.count = 0;
                            }
                        }
                    }
                    break;
                }
                case 11:
                {
                    if (actor != null)
                    {
                        World.addTextRaw(param, 0, actor.posX, actor.posY - actor.offsetHeight, (byte) 21);
                    }
                    break;
                }
                default:
                    {
                        break;
                    }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Adds or refreshes an active effect; the array of 20 slots is created on first use.
     */
    public static void handleSpawn(PacketBuffer packet)
    {
        try
        {
            if (ClientState.activeEffects == null)
            {
                ClientState.activeEffects = new Monster[20];
            }
            byte itemId = packet.getInputStream().readByte();
            byte quality = packet.getInputStream().readByte();
            // Slots are scanned from the start: the first empty slot gets a new entry, but a slot
            // already holding this id only has its quality updated; if all 20 slots are full and
            // none matches, the packet has no effect.
            for (int i = 0; i < ClientState.activeEffects.length; i++)
            {
                if (ClientState.activeEffects[i] == null)
                {
                    ClientState.activeEffects[i] = new Monster((short) (400 + itemId), itemId, 1500);
                    ClientState.activeEffects[i].quality = quality;
                    Item item = ClientState.activeEffects[i];
                    // Ids 9 and 10 go to slot index 1 and every other id to slot index 6.
                    if (item.itemId == 9 || item.itemId == 10)
                    {
                        item.slotIndex = 1;
                    }
                    else
                    {
                        item.slotIndex = 6;
                    }
                    return;
                }
                if (ClientState.activeEffects[i].itemId == itemId)
                {
                    ClientState.activeEffects[i].quality = quality;
                    return;
                }
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Reads the flag byte and the notice text into the shared flags and noticeText fields.
     */
    public static void handleNotice(PacketBuffer packet)
    {
        try
        {
            flags = packet.getInputStream().readByte();
            String text = packet.getInputStream().readUTF();
            noticeText = text;
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Drives the item use panel and the quest window; types 1 to 3 work on ItemUsePanel.current,
     * so they need a type 0 packet first, or the null access is caught and printed.
     */
    public static void handleShopData(PacketBuffer packet)
    {
        try
        {
            byte type = packet.getInputStream().readByte();
            new StringBuffer("Hanh_Trinh>>>>>>>>>>> action=").append(type).toString();
            if (type == 0)
            {
                short minimap_id = packet.getInputStream().readShort();
                String name = packet.getInputStream().readUTF();
                byte size = packet.getInputStream().readByte();
                new StringBuffer("minimap=").append(minimap_id).append(" size=").append(size).append(" ten map=").append(name).toString();
                ObjectList list = new ObjectList();
                // Type 0 entries carry one extra byte after the id, which is read and discarded;
                // type 1 entries lack it, so the two loops must keep their separate layouts.
                for (byte i = 0; i < size; i++)
                {
                    String option = packet.getInputStream().readUTF();
                    byte itemType = packet.getInputStream().readByte();
                    short id = packet.getInputStream().readShort();
                    packet.getInputStream().readByte();
                    short value = packet.getInputStream().readShort();
                    Item item = new ItemDef(itemType, id, value, "", (byte) 0);
                    item.label = option;
                    item.description = packet.getInputStream().readUTF();
                    item.addMessage(item.description);
                    list.add(item);
                    new StringBuffer("item ").append(id).append(" icon ").append(value).append(" info ").append(item.description).toString();
                }
                // The panel is rebuilt from scratch each time, with the list id stored in
                // lastIndex and the list name as its text.
                ItemUsePanel.current = new ItemUsePanel((byte) 21, -1);
                ItemUsePanel.current.items = list;
                ItemUsePanel.current.buildItems();
                ItemUsePanel.current.lastIndex = minimap_id;
                ItemUsePanel.current.text = name;
                ItemUsePanel.current.open(GameState3.sessionState);
                return;
            }
            if (type == 1)
            {
                byte size = packet.getInputStream().readByte();
                new StringBuffer("size=").append(size).toString();
                ObjectList list = new ObjectList();
                for (byte i = 0; i < size; i++)
                {
                    String option = packet.getInputStream().readUTF();
                    byte itemType = packet.getInputStream().readByte();
                    short id = packet.getInputStream().readShort();
                    short value = packet.getInputStream().readShort();
                    Item item = new ItemDef(itemType, id, value, "", (byte) 0);
                    item.label = option;
                    item.description = packet.getInputStream().readUTF();
                    item.addMessage(item.description);
                    list.add(item);
                }
                // Type 1 replaces the options list, and the first option, if any, becomes the
                // selected item in Session.equipped[0], so an empty list clears the selection.
                ItemUsePanel.current.options = list;
                if (size == 0)
                {
                    Session.equipped[0] = null;
                }
                else
                {
                    Session.equipped[0] = (Item) list.get(0);
                }
                ItemUsePanel.current.updateButtonState();
                return;
            }
            if (type == 2)
            {
                short id = packet.getInputStream().readShort();
                new StringBuffer("xoa da id = ").append(id).toString();
                // Type 2 removes a single item from the panel by id.
                ItemUsePanel.current.removeItemById(id);
                return;
            }
            if (type == 3)
            {
                String option = packet.getInputStream().readUTF();
                byte itemType = packet.getInputStream().readByte();
                short id = packet.getInputStream().readShort();
                packet.getInputStream().readByte();
                short value = packet.getInputStream().readShort();
                Item item = new ItemDef(itemType, id, value, "", (byte) 0);
                item.label = option;
                item.description = packet.getInputStream().readUTF();
                item.addMessage(item.description);
                ItemUsePanel panel = ItemUsePanel.current;
                panel.items.add(item);
                new StringBuffer("item ").append(id).append(" icon ").append(value).append(" info ").append(item.description).toString();
                // Type 3 appends one item to the panel and clears the current selection before
                // refreshing the button state.
                Session.equipped[0] = null;
                ItemUsePanel.current.updateButtonState();
                return;
            }
            if (type == 4)
            {
                // Type 4 fills a new quest window with parallel title and id arrays of the same
                // length, so titles[i] belongs to ids[i].
                QuestWindow.current = new QuestWindow();
                QuestWindow.current.description = packet.getInputStream().readUTF();
                byte size = packet.getInputStream().readByte();
                new StringBuffer("size=").append(size).toString();
                QuestWindow.current.titles = new String[size];
                QuestWindow.current.ids = new short[size];
                for (byte i = 0; i < size; i++)
                {
                    QuestWindow.current.titles[i] = packet.getInputStream().readUTF();
                    QuestWindow.current.ids[i] = packet.getInputStream().readShort();
                }
                QuestWindow.current.open(GameState3.sessionState);
            }
            return;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Option 0 opens a new bag window and must come before options 1 to 3, which use
     * BagWindow.current and the bagItems list it resets.
     */
    public static void handleBagData(PacketBuffer packet)
    {
        try
        {
            byte pac_option = packet.getInputStream().readByte();
            if (pac_option == 0)
            {
                BagWindow.current = new BagWindow();
                BagWindow.current.open(GameState3.sessionState);
                BagWindow.current.pendingItem = null;
                // Network mode 3 is set while the bag window is being opened.
                Network.getInstance().setMode((byte) 3);
                BagWindow.bagItems = new ObjectList();
                return;
            }
            if (pac_option == 1 || pac_option == 2)
            {
                byte size = packet.getInputStream().readByte();
                BagWindow.current.tabMode = 0;
                // A page of exactly 9 entries switches the window to tab mode 1, and any other
                // size uses mode 0.
                if (size == 9)
                {
                    BagWindow.current.tabMode = 1;
                }
                ((BagWindow) BagWindow.current).pageFlag = 1;
                BagWindow.current.sortMode = 0;
                Projectile[] items = new Projectile[size];
                // Entries are stored from the last index down, so with 3 entries the first one
                // read becomes items[2] and the last one items[0]; each entry's price is kept in
                // its damage field.
                for (int i = size - 1; i >= 0; i--)
                {
                    byte itemCat = packet.getInputStream().readByte();
                    String itemName = packet.getInputStream().readUTF();
                    short itemImage = packet.getInputStream().readShort();
                    int itemPrice = packet.getInputStream().readInt();
                    byte role = packet.getInputStream().readByte();
                    items[i] = new Projectile((short) i, itemCat, itemName, 0, 0, itemImage, role);
                    items[i].damage = itemPrice;
                }
                BagWindow.current.setItems(items);
                return;
            }
            if (pac_option != 3)
            {
                return;
            }
            // Option 3 rebuilds bagItems in packet order, giving each item its position as index.
            BagWindow.bagItems.clear();
            byte size = packet.getInputStream().readByte();
            for (short i = 0; i < size; i++)
            {
                byte cat = packet.getInputStream().readByte();
                short id = packet.getInputStream().readShort();
                final Item item = new Item(cat, id, i);
                BagWindow.bagItems.add(item);
            }
            BagWindow.current.layoutItems();
            return;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Action 0 opens a new wheel window and resets bagItems; actions 1 and 2 then work on
     * LuckyWheel.current and need that window to exist.
     */
    public static void handleCraftData(PacketBuffer packet)
    {
        try
        {
            byte action = packet.getInputStream().readByte();
            if (action == 0)
            {
                LuckyWheel.current = new LuckyWheel();
                LuckyWheel.current.message = packet.getInputStream().readUTF();
                LuckyWheel.current.open(GameState3.sessionState);
                LuckyWheel.current.pendingItem = null;
                Network.getInstance().setLevel((byte) 1);
                BagWindow.bagItems = new ObjectList();
                return;
            }
            if (action == 1)
            {
                BagWindow.bagItems.clear();
                byte size = packet.getInputStream().readByte();
                byte[] opened = new byte[size];
                // Each entry carries its own slot byte plus a trailing opened flag, so the opened
                // array lines up with the packet order, not with the slot numbers.
                for (short i = 0; i < size; i++)
                {
                    byte j = packet.getInputStream().readByte();
                    byte cat = packet.getInputStream().readByte();
                    short id = packet.getInputStream().readShort();
                    int stack = packet.getInputStream().readInt();
                    final Item item = new Item(cat, id, j, stack);
                    BagWindow.bagItems.add(item);
                    opened[i] = packet.getInputStream().readByte();
                }
                LuckyWheel.current.setOpened(opened);
                LuckyWheel.current.layoutItems();
                return;
            }
            if (action != 2)
            {
                return;
            }
            // Action 2 passes the chosen byte to the wheel's select call.
            byte cat = packet.getInputStream().readByte();
            LuckyWheel.current.select(cat);
            return;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Instance method because each menu entry is built with this handler as its owner, which the
     * menu then holds.
     */
    public final void handleListUpdate2(PacketBuffer packet)
    {
        try
        {
            ObjectList list = new ObjectList();
            byte action = packet.getInputStream().readByte();
            String text;
            if (action == 0)
            {
                byte size = packet.getInputStream().readByte();
                for (int i = 0; i < size; i++)
                {
                    short id = packet.getInputStream().readShort();
                    text = packet.getInputStream().readUTF();
                    // Names of 15 characters or more are cut to 12 characters plus "...", so a
                    // 16-character name is shown as 15 characters.
                    if (text.length() >= 15)
                    {
                        text = text.substring(0, 12) + "...";
                    }
                    short age = packet.getInputStream().readShort();
                    short level = packet.getInputStream().readShort();
                    // Menu rows show the name with the level label and level, while the age value
                    // is attached to the item separately.
                    MenuItem item = new MenuItem(text + " " + Strings.levelLabel + " " + level, 11, id, this);
                    item.setItem(age);
                    list.add(item);
                }
                GameState3.menu.showMenu(list, 2, Strings.listTitle);
                return;
            }
            if (action == 4)
            {
                text = packet.getInputStream().readUTF();
                GameState3.showNotice(text);
                return;
            }
            if (action == 5)
            {
                short id = packet.getInputStream().readShort();
                text = packet.getInputStream().readUTF();
                if (text.length() >= 15)
                {
                    text = text.substring(0, 12) + "...";
                }
                short power = packet.getInputStream().readShort();
                byte act_cat = packet.getInputStream().readByte();
                // Action 5 turns one request into a friend message of kind 7 under the request
                // title, with the same name shortening as the list.
                Friend.addMessage(id, (byte) 7, text + " " + Strings.levelLabel + " " + power, Strings.requestTitle, 5, act_cat);
                return;
            }
            if (action == 6)
            {
                byte size = packet.getInputStream().readByte();
                for (int i = 0; i < size; i++)
                {
                    short id = packet.getInputStream().readShort();
                    text = packet.getInputStream().readUTF();
                    short rank = packet.getInputStream().readShort();
                    // Action 6 builds Friend entries whose index is their position in the packet
                    // and opens them in an equip slot screen that starts inactive.
                    Friend f = new Friend(id);
                    f.nickname = text;
                    f.title = Strings.levelLabel + rank;
                    f.index = i;
                    list.add(f);
                }
                EquipSlotScreen.current = new EquipSlotScreen((byte) 15, list, Strings.memberListTitle, (byte) 0);
                EquipSlotScreen.current.open(GameState3.sessionState);
                EquipSlotScreen.current.active = false;
                return;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

}
