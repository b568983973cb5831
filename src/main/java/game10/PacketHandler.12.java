/*
 * Decodes server packets into client state and on-screen panels. Each handler reads fields from
 * the packet's input stream in a fixed order. Most handlers begin with an action byte that selects
 * a layout, so every later read must match the bytes the server sent for that action. The decoded
 * values go into shared static holders such as PlayerData, ChatPanel2, GameScreen, AlchemyPanel,
 * BaseScreen and LuckyWheel, or open panels directly. Several follow-up actions work on a panel or
 * list that an earlier action created, so the server must send the creating action first. Every
 * handler that takes a packet catches Exception, so a short or malformed packet stops decoding
 * partway and keeps whatever was already assigned.
 */
package game10;

import game10.com.silvershield.onepiece.GameMidlet;
import java.util.Enumeration;

/**
 * Almost every handler is static; readDamage and readMemberList are instance methods because one
 * uses the per-instance textOffset and the other passes this to each menu entry.
 */
public final class PacketHandler extends Assets
{
    public Packet reader = null;

    /**
     * Sets the pending text before asking the Dispatcher singleton to flush, so the flush sees the
     * new value.
     */
    public static void readServerName(Packet packet)
    {
        try
        {
            GameState2.pendingText = packet.getInput().readUTF();
            Dispatcher.getInstance().flush();
        }
        catch(Exception exception) { }
    }

    /**
     * Keeps PlayerData.maxLevelAttributes, a list of Bounds records, in step with the server:
     * action 0 replaces the list, 1 updates one record's top value, 2 lays out and redraws the
     * item list panel.
     */
    public static void readItemList(Packet packet)
    {
        try
        {
            byte action = packet.getInput().readByte();
            // The level short comes right after the action byte in every layout, so it is read
            // before branching.
            PlayerData.curLevel = packet.getInput().readShort();
            if(action == 0)
            {
                PlayerData.maxLevelAttributes.clear();
                // Records go into a fresh list that is assigned only after the loop, so a read
                // failure midway leaves the just-cleared old list rather than a partial one.
                ObjectList attributes = new ObjectList();
                // The count is a signed byte; a wire value above 127 reads as negative and the
                // loop adds nothing.
                byte count = packet.getInput().readByte();
                for(int i = 0; i < count; i++)
                    attributes.add(new Bounds(packet.getInput().readShort(), packet.getInput().readUTF(), packet.getInput().readShort(), packet.getInput().readShort()));

                PlayerData.maxLevelAttributes = attributes;
            } else
            if(action == 1)
            {
                short attributeId = packet.getInput().readShort();
                if(PlayerData.maxLevelAttributes != null)
                {
                    // A new short is read for every record whose left equals the id, so the packet
                    // must carry one value per match; with no match nothing more is read.
                    for(int j = 0; j < PlayerData.maxLevelAttributes.size(); j++)
                    {
                        Bounds attribute;
                        if((attribute = (Bounds)PlayerData.maxLevelAttributes.get(j)).left == attributeId) {
                            attribute.top = packet.getInput().readShort();
                        }
                    }

                }
            } else
            if(action == 2)
            {
                ItemListPanel.getInstance().layoutList();
                ItemListPanel.getInstance().render(GameState2.graphics);
            }
        }
        catch(Exception exception) { }
    }

    /**
     * Action 4 sets the world's server time from an int. Any other action first creates
     * StatusScreen.instance if it is missing, then action 5 sets its timer from an int and the
     * rest go to handle with no further reads.
     */
    public static void readStatusUpdate(Packet packet)
    {
        try
        {
            byte action;
            if((action = packet.getInput().readByte()) == 4)
                GameScreen.world.serverTime = packet.getInput().readInt();
            else
            {
                if(StatusScreen.instance == null) {
                    StatusScreen.instance = new StatusScreen();
                }
                if(action == 5) {
                    StatusScreen.instance.setTimer(packet.getInput().readInt());
                } else {
                    StatusScreen.instance.handle(action);
                }
            }
        }
        catch(Exception exception) { }
    }

    /**
     * Action 0 fills a skill-bar slot from an eight-field record; action 1 empties the slot. The
     * slot byte indexes PlayerData.isBlocked directly, so an out-of-range slot throws and is
     * printed.
     */
    public static void readSkillBar(Packet packet)
    {
        try
        {
            byte action;
            if((action = packet.getInput().readByte()) == 0)
            {
                byte slot = packet.getInput().readByte();
                short firstValue = packet.getInput().readShort();
                short secondValue = packet.getInput().readShort();
                byte type = packet.getInput().readByte();
                String name = packet.getInput().readUTF();
                short thirdValue = packet.getInput().readShort();
                short fourthValue = packet.getInput().readShort();
                short fifthValue = packet.getInput().readShort();
                // Wire order is first, second, type, name, third, fourth, fifth, but the
                // constructor receives type, first, second, name, fourth, third, fifth, so third
                // and fourth swap places here.
                EquipData impressive = new EquipData(type, firstValue, secondValue, name, fourthValue, thirdValue, fifthValue);
                PlayerData.isBlocked[slot] = impressive;
            }
            if(action == 1)
            {
                byte slot = packet.getInput().readByte();
                PlayerData.isBlocked[slot] = null;
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Switches the shared panel to mode 1 before attaching it to the current screen.
     */
    public static void refreshPanel()
    {
        GameState2.panel.setMode(1);
        GameState2.panel.setScreen(GameState2.currentScreen);
    }

    /**
     * Five layouts: 0 fills the slot table, 1 sets actor directions, 2 logs a chat line, 3 sets
     * the chat panel's position and size, 4 sets its layout mode.
     */
    public static void readEffectUpdate(Packet packet)
    {
        try
        {
            byte action;
            if((action = packet.getInput().readByte()) == 0)
            {
                byte count = packet.getInput().readByte();
                for(int i = 0; i < count; i++) {
                    // Row i, column 1 receives the i-th byte widened to short; for indexes past
                    // the table's rows no byte is read.
                    if(i < ChatPanel2.slotTable.length) {
                        ChatPanel2.slotTable[i][1] = (short)packet.getInput().readByte();
                    }
                }

            } else
            if(action == 1)
            {
                byte count = packet.getInput().readByte();
                for(int j = 0; j < count; j++)
                {
                    short actorId = packet.getInput().readShort();
                    byte direction = packet.getInput().readByte();
                    Actor actor;
                    // Actors are looked up with type 1. The direction byte is read before the
                    // lookup, so a missing actor still leaves the next entry aligned.
                    if((actor = Actor.lookup(actorId, (byte)1)) != null) {
                        actor.direction = direction;
                    }
                }

            } else
            if(action == 2)
            {
                byte messageType = packet.getInput().readByte();
                byte messageStyle = packet.getInput().readByte();
                String sender = packet.getInput().readUTF();
                // messageType indexes Strings.messageTypes, and the logged text is the sender, a
                // colon and a space, then that entry's text.
                Message2 message = new Message2((new StringBuffer(String.valueOf(sender))).append(": ").append(Strings.messageTypes[messageType]).toString(), messageStyle);
                ChatPanel2.chatLog.append(message, 0);
            } else
            if(action == 3)
            {
                // Four shorts in order: x, y, width, height.
                ChatPanel2.posX = packet.getInput().readShort();
                ChatPanel2.posY = packet.getInput().readShort();
                ChatPanel2.sizeX = packet.getInput().readShort();
                ChatPanel2.sizeY = packet.getInput().readShort();
            } else
            if(action == 4) {
                ChatPanel2.layoutMode = packet.getInput().readByte();
            }
        }
        catch(Exception exception) { }
    }

    /**
     * Queues the whole packet in GameScreen.fireObjects for later processing, and only while the
     * world screen is active.
     */
    public static void readChatMessage(Packet packet)
    {
        try
        {
            if(!WorldScreen.active) {
                return;
            }
            // Once ready and holding more than 20 entries, the entry at index 1 is dropped and
            // index 0 is kept. With 21 queued, the second-oldest goes and the new packet is
            // appended, leaving 21.
            if(GameState2.ready && GameScreen.fireObjects.size() > 20) {
                GameScreen.fireObjects.removeAt(1);
            }
            GameScreen.fireObjects.add(packet);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public static void resetState()
    {
        PlayerData.loadState = 6;
    }

    /**
     * Stores the chosen preset message on the actor. It also shows it in the shared panel,
     * prefixed with the actor's name, but only while the actor's chatState is 0.
     */
    public static void readPlayerNote(Packet packet)
    {
        try
        {
            short actorId = packet.getInput().readShort();
            byte actorType = packet.getInput().readByte();
            byte messageIndex = packet.getInput().readByte();
            Actor actor;
            if((actor = Actor.lookup(actorId, actorType)) == null) {
                return;
            }
            // A negative or too-large index returns before the actor is changed.
            if(messageIndex < 0 || messageIndex >= Strings.playerMessages.length) {
                return;
            }
            String text = GameMidlet.formatText(Strings.playerMessages[messageIndex]);
            actor.displayText = text;
            if(actor.chatState != 0) {
                return;
            }
            GameState2.panel.showMessage(Strings.chatTitle, "", (new StringBuffer(String.valueOf(actor.playerName))).append(": ").append(text).toString(), (byte)1, false);
        }
        catch(Exception exception) { }
    }

    public static void readNameUpdate(Packet packet)
    {
        try
        {
            short nameId = packet.getInput().readShort();
            String name = packet.getInput().readUTF();
            // The key is the id's decimal string, so id 42 is stored under "42"; define is then
            // called with the same pair.
            PotionData.table.put((new StringBuffer()).append(nameId).toString(), name);
            PotionData.define(nameId, name);
        }
        catch(Exception exception) { }
    }

    public static void readCharacterStats(Packet packet)
    {
        try
        {
            short actorId;
            Actor actor;
            // Only actors of type 0 are looked up. When none is found, the rank, power and speed
            // fields stay unread.
            if((actor = Actor.lookup((int)(actorId = packet.getInput().readShort()), (byte)0)) == null) {
                return;
            }
            actor.rank = packet.getInput().readByte();
            actor.power = packet.getInput().readShort();
            actor.speed = packet.getInput().readShort();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public final void readDamage(Packet packet)
    {
        try
        {
            short actorId = packet.getInput().readShort();
            byte actorType = packet.getInput().readByte();
            Actor actor;
            // Missing or dead actors end the handler with the rest of the packet unread.
            if((actor = Actor.lookup(actorId, actorType)) == null || actor.isDead()) {
                return;
            }
            byte displayType = packet.getInput().readByte();
            // The max value is assigned even when the change that follows is zero.
            actor.maxHp = packet.getInput().readInt();
            int i = packet.getInput().readInt();
            int j;
            // i is the new current value and j the change; hp is updated and a popup shown only
            // when the change is nonzero.
            if((j = packet.getInput().readInt()) != 0)
            {
                String text = (new StringBuffer()).append(j).toString();
                // Positive changes get a plus sign, so 15 shows as "+15" and -15 as "-15".
                if(j > 0) {
                    text = (new StringBuffer("+")).append(j).toString();
                }
                actor.hp = i;
                // Display type 1 shows a number box of style 20 at the actor's head height. Other
                // types place a text box 12 px left, three quarters up the actor's height and
                // raised by textOffset.
                if(displayType == 1) {
                    GameScreen.addNumberBox(j, 0, actor.posX, actor.posY - actor.heightOffset, (byte)20);
                } else {
                    GameScreen.addInfoBox(text, actor.posX - 12, actor.posY - actor.heightOffset / 4 * 3 - textOffset, (byte)3);
                }
            }
            if(actor.state == 4 && actor.hp > 0) {
                actor.handleDeath();
            }
            // Only for type-0 actors, the party entry with the same id receives the new hp, maxHp
            // and hpMax, and the search stops at the first match.
            for(int k = 0; k < PlayerData.partyList.size(); k++)
            {
                Combatant partyinfo;
                if((partyinfo = (Combatant)PlayerData.partyList.get(k)).id == actorId && actorType == 0)
                {
                    partyinfo.setPosition(i, actor.maxHp, actor.hpMax);
                    break;
                }
            }

            // Type-1 actors carry no mana block; for any other type, three more ints follow (max,
            // current, change), and the popup goes 12 px right with style 4.
            if(actorType != 1)
            {
                actor.maxMp = packet.getInput().readInt();
                i = packet.getInput().readInt();
                if((j = packet.getInput().readInt()) != 0)
                {
                    String text = (new StringBuffer()).append(j).toString();
                    if(j > 0) {
                        text = (new StringBuffer("+")).append(j).toString();
                    }
                    actor.mp = i;
                    GameScreen.addInfoBox(text, actor.posX + 12, actor.posY - actor.heightOffset / 4 * 3 - textOffset, (byte)4);
                }
            }
            // textOffset cycles 0, 10, 20, 0, so back-to-back popups stack at different heights;
            // from 20 it becomes 30, which exceeds 20 and resets to 0.
            textOffset += 10;
            if(textOffset > 20) {
                textOffset = 0;
            }
        }
        catch(Exception exception) { }
    }

    /**
     * The header (action, duration, actor id and type, a skipped byte, an int) and the target
     * block (id, type, effect type, an int) are both read before the switch, so the layout is the
     * same for every action.
     */
    public static void readAttackResult(Packet packet)
    {
        try
        {
            byte action = packet.getInput().readByte();
            short duration = packet.getInput().readShort();
            short actorId = packet.getInput().readShort();
            byte actorType = packet.getInput().readByte();
            packet.getInput().readByte();
            int i = packet.getInput().readInt();
            Actor actor = Actor.lookup(actorId, actorType);
            if(actor != null && action != 11)
            {
                // Every action but 11 with a known actor spawns area shot 143 50 px above the
                // actor.
                GameScreen.addAreaShot((short)143, action, actor.posX, actor.posY - 50, (byte)0, actor);
                // For the local world actor, a MonsterEntity with id 400 plus the action is added
                // to the chat panel. Its attack power goes to equipItem with the duration in
                // milliseconds, so 5 becomes 5000.
                if(actor == GameScreen.world)
                {
                    GameItem monsterinfo;
                    ChatPanel2.addMonster(monsterinfo = new MonsterEntity((short)(400 + action), action, 1500));
                    PlayerData.equipItem(monsterinfo.attackPower, duration * 1000, true, (byte)0);
                }
            }
            short targetId = packet.getInput().readShort();
            byte targetType = packet.getInput().readByte();
            byte effectType = packet.getInput().readByte();
            int j = packet.getInput().readInt();
            Actor target = Actor.lookup(targetId, targetType);
            switch(action)
            {
                case 0:
                    if(actor != null)
                    {
                        // Action 0 queues effect kind 11 and action 5 kind 12, both carrying the
                        // header int.
                        Effect shockwave = new Effect(actor, (short)11, (short)i);
                        actor.effectQueue.add(shockwave);
                    }
                    break;

                case 1:
                    if(actor != null) {
                        GameScreen.addNumberBox(i, 0, actor.posX, actor.posY - actor.heightOffset, (byte)21);
                    }
                    break;

                case 2: // '\002'
                    if(target != null) {
                        target.applyEffect(effectType, (short)j);
                    }
                    break;

                case 10: // '\n'
                    if(target != null) {
                        target.applyEffect(effectType, (short)j);
                    }
                    break;

                case 3: // '\003'
                    if(target != null) {
                        // Actions 3 and 4 show the negated target value, with style 22 and 21
                        // respectively.
                        GameScreen.addNumberBox(-j, 0, target.posX, target.posY - target.heightOffset, (byte)22);
                    }
                    break;

                case 4: // '\004'
                    if(target != null) {
                        GameScreen.addNumberBox(-j, 0, target.posX, target.posY - target.heightOffset, (byte)21);
                    }
                    break;

                case 6: // '\006'
                    if(actor != null) {
                        GameScreen.addNumberBox(i, 0, actor.posX, actor.posY - actor.heightOffset, (byte)21);
                    }
                    break;

                case 11: // '\013'
                    if(actor != null) {
                        GameScreen.addNumberBox(i, 0, actor.posX, actor.posY - actor.heightOffset, (byte)21);
                    }
                    break;

                case 5: // '\005'
                    if(actor != null)
                    {
                        Effect shockwave2 = new Effect(actor, (short)12, (short)i);
                        actor.effectQueue.add(shockwave2);
                    }
                    break;

                case 8: // '\b'
                case 9: // '\t'
                    // Actions 8 and 9 apply only to the world actor: every CooldownState in the
                    // event table whose stage is 1 gets its cooldown set to 0.
                    if(actor == null || actor != GameScreen.world) {
                        break;
                    }
                    Enumeration keys = PlayerData.eventTable.keys();
                    do
                    {
                        if(!keys.hasMoreElements()) {
                            break;
                        }
                        String key = (String)keys.nextElement();
                        CooldownState ce;
                        if((ce = (CooldownState)PlayerData.eventTable.get(key)).stage == 1) {
                            ce.cooldown = 0;
                        }
                    } while(true);
                    break;
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Allocates a 20-slot array on first use. The scan runs front to back: a matching id updates
     * the stack count, and the first empty slot receives a new entity. If all 20 slots hold other
     * ids, nothing is stored.
     */
    public static void readMonsterSpawn(Packet packet)
    {
        try
        {
            if(ChatPanel2.monsters == null) {
                ChatPanel2.monsters = new MonsterEntity[20];
            }
            byte monsterId = packet.getInput().readByte();
            byte stackCount = packet.getInput().readByte();
            for(int i = 0; i < ChatPanel2.monsters.length; i++) {
                if(ChatPanel2.monsters[i] == null)
                {
                    ChatPanel2.monsters[i] = new MonsterEntity((short)(400 + monsterId), monsterId, 1500);
                    ChatPanel2.monsters[i].stackCount = stackCount;
                    // Item ids 9 and 10 go to equip slot 1; every other id goes to slot 6.
                    if(ChatPanel2.monsters[i].itemId == 9 || ChatPanel2.monsters[i].itemId == 10) {
                        ChatPanel2.monsters[i].equipSlot = 1;
                    } else {
                        ChatPanel2.monsters[i].equipSlot = 6;
                    }
                    return;
                }
                if(ChatPanel2.monsters[i].itemId == monsterId)
                {
                    ChatPanel2.monsters[i].stackCount = stackCount;
                    return;
                }
            }

        }
        catch(Exception exception) { }
    }

    /**
     * Fills the static mode and pendingName fields declared at the end of this class.
     */
    public static void readServerInfo(Packet packet)
    {
        try
        {
            mode = packet.getInput().readByte();
            pendingName = packet.getInput().readUTF();
        }
        catch(Exception exception) { }
    }

    /**
     * Action 0 opens a new AlchemyPanel with its item list; 1 replaces its children, 2 removes an
     * item, 3 appends one, 4 opens a QuestDialog. Actions 1 to 3 work on the panel that action 0
     * created.
     */
    public static void readMinimapData(Packet packet)
    {
        try
        {
            byte action = packet.getInput().readByte();
            new StringBuffer("Hanh_Trinh>>>>>>>>>>> action=").append(action).toString();
            if(action == 0)
            {
                short mapId = packet.getInput().readShort();
                String mapName = packet.getInput().readUTF();
                byte count = packet.getInput().readByte();
                new StringBuffer("minimap=").append(mapId).append(" size=").append(count).append(" ten map=").append(mapName).toString();
                ObjectList skillbuttons = new ObjectList();
                for(int i = 0; i < count; i++)
                {
                    String displayName = packet.getInput().readUTF();
                    byte type = packet.getInput().readByte();
                    short itemId = packet.getInput().readShort();
                    // In actions 0 and 3 one byte between the item id and the icon id is read and
                    // discarded; action 1 has no such byte.
                    packet.getInput().readByte();
                    short iconId = packet.getInput().readShort();
                    PotionData potion;
                    (potion = new PotionData(type, itemId, iconId, "", (byte)0)).displayName = displayName;
                    potion.description = packet.getInput().readUTF();
                    potion.addWrappedText(potion.description);
                    skillbuttons.add(potion);
                    new StringBuffer("item ").append(itemId).append(" icon ").append(iconId).append(" info ").append(potion.description).toString();
                }

                (AlchemyPanel.instance = new AlchemyPanel((byte)21, -1)).items = skillbuttons;
                AlchemyPanel.instance.refreshItems();
                AlchemyPanel.instance.pendingId = mapId;
                AlchemyPanel.instance.label = mapName;
                AlchemyPanel.instance.show(GameState2.graphics);
                return;
            }
            if(action == 1)
            {
                byte count = packet.getInput().readByte();
                new StringBuffer("size=").append(count).toString();
                ObjectList skillbuttons1 = new ObjectList();
                for(int i1 = 0; i1 < count; i1++)
                {
                    String displayName = packet.getInput().readUTF();
                    byte type = packet.getInput().readByte();
                    short itemId = packet.getInput().readShort();
                    short iconId = packet.getInput().readShort();
                    PotionData potion1;
                    (potion1 = new PotionData(type, itemId, iconId, "", (byte)0)).displayName = displayName;
                    potion1.description = packet.getInput().readUTF();
                    potion1.addWrappedText(potion1.description);
                    skillbuttons1.add(potion1);
                }

                AlchemyPanel.instance.children = skillbuttons1;
                // With no entries slot 0 is cleared; otherwise it holds the first entry.
                if(count == 0) {
                    BaseWindow.slots[0] = null;
                } else {
                    BaseWindow.slots[0] = (GameItem)skillbuttons1.get(0);
                }
                AlchemyPanel.instance.refreshMode();
                return;
            }
            if(action == 2)
            {
                short removedId = packet.getInput().readShort();
                new StringBuffer("xoa da id = ").append(removedId).toString();
                AlchemyPanel.instance.removeItem(removedId);
                return;
            }
            if(action == 3)
            {
                String displayName = packet.getInput().readUTF();
                byte type = packet.getInput().readByte();
                short itemId = packet.getInput().readShort();
                packet.getInput().readByte();
                short iconId = packet.getInput().readShort();
                PotionData potion2;
                (potion2 = new PotionData(type, itemId, iconId, "", (byte)0)).displayName = displayName;
                potion2.description = packet.getInput().readUTF();
                potion2.addWrappedText(potion2.description);
                AlchemyPanel.instance.items.add(potion2);
                new StringBuffer("item ").append(itemId).append(" icon ").append(iconId).append(" info ").append(potion2.description).toString();
                // Adding an item also clears slot 0 before the panel refreshes.
                BaseWindow.slots[0] = null;
                AlchemyPanel.instance.refreshMode();
                return;
            }
            if(action == 4)
            {
                (QuestDialog.instance = new QuestDialog()).title = packet.getInput().readUTF();
                byte count = packet.getInput().readByte();
                new StringBuffer("size=").append(count).toString();
                // Both arrays are sized from the count, and names and ids alternate on the wire.
                QuestDialog.instance.names = new String[count];
                QuestDialog.instance.ids = new short[count];
                for(int j1 = 0; j1 < count; j1++)
                {
                    QuestDialog.instance.names[j1] = packet.getInput().readUTF();
                    QuestDialog.instance.ids[j1] = packet.getInput().readShort();
                }

                QuestDialog.instance.show(GameState2.graphics);
                return;
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Action 0 opens a new BaseScreen, clears its target, requests screen 3 and starts an empty
     * item list. Actions 1 and 2 load its popups, and action 3 reloads the item list, so both
     * depend on action 0.
     */
    public static void readMapList(Packet packet)
    {
        try
        {
            byte action = packet.getInput().readByte();
            if(action == 0)
            {
                (BaseScreen.instance = new BaseScreen()).show(GameState2.graphics);
                BaseScreen.instance.target = null;
                Dispatcher.getInstance().requestScreen((byte)3);
                BaseScreen.itemList = new ObjectList();
            } else
            if(action == 1 || action == 2)
            {
                byte count = packet.getInput().readByte();
                BaseScreen.instance.mode = 0;
                // A count of exactly 9 selects mode 1; any other count keeps mode 0.
                if(count == 9) {
                    BaseScreen.instance.mode = 1;
                }
                ((BaseScreen)BaseScreen.instance).visible = 1;
                BaseScreen.instance.scroll = 0;
                DamagePopup[] popups = new DamagePopup[count];
                // Records fill from the last index down, so with a count of 3 the wire records
                // land in slots 2, 1 and 0, and each popup's id equals its slot index.
                for(int i = count - 1; i >= 0; i--)
                {
                    byte type = packet.getInput().readByte();
                    String name = packet.getInput().readUTF();
                    short iconId = packet.getInput().readShort();
                    int delay = packet.getInput().readInt();
                    byte style = packet.getInput().readByte();
                    popups[i] = new DamagePopup((short)i, type, name, 0, 0, iconId, style);
                    popups[i].spawnDelay = delay;
                }

                BaseScreen.instance.setPopups(popups);
            } else
            if(action == 3)
            {
                BaseScreen.itemList.clear();
                byte count = packet.getInput().readByte();
                // Each GameItem gets its position in the packet as its index.
                for(short index = 0; index < count; index++)
                {
                    byte type = packet.getInput().readByte();
                    short itemId = packet.getInput().readShort();
                    GameItem item = new GameItem(type, itemId, index);
                    BaseScreen.itemList.add(item);
                }

                BaseScreen.instance.rebuild();
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Action 0 opens a LuckyWheel and resets BaseScreen.itemList, which action 1 then fills along
     * with one flag per entry; action 2 sets the wheel's selection.
     */
    public static void readQuestList(Packet packet)
    {
        try
        {
            byte action = packet.getInput().readByte();
            if(action == 0)
            {
                (LuckyWheel.instance = new LuckyWheel()).message = packet.getInput().readUTF();
                LuckyWheel.instance.show(GameState2.graphics);
                LuckyWheel.instance.target = null;
                Dispatcher.getInstance().requestWindow((byte)1);
                BaseScreen.itemList = new ObjectList();
            } else
            if(action == 1)
            {
                BaseScreen.itemList.clear();
                byte count = packet.getInput().readByte();
                byte flagValues[] = new byte[count];
                for(short index = 0; index < count; index++)
                {
                    byte slot = packet.getInput().readByte();
                    byte type = packet.getInput().readByte();
                    short itemId = packet.getInput().readShort();
                    int value = packet.getInput().readInt();
                    GameItem item = new GameItem(type, itemId, slot, value);
                    BaseScreen.itemList.add(item);
                    // The flag byte comes last in each record and lines up with the item at the
                    // same index.
                    flagValues[index] = packet.getInput().readByte();
                }

                LuckyWheel.instance.setFlags(flagValues);
                LuckyWheel.instance.layoutSlots();
            } else
            if(action == 2)
            {
                byte selection = packet.getInput().readByte();
                LuckyWheel.instance.setSelection(selection);
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public final void readMemberList(Packet packet)
    {
        try
        {
            ObjectList entries = new ObjectList();
            byte action;
            if((action = packet.getInput().readByte()) == 0)
            {
                byte count = packet.getInput().readByte();
                for(int i = 0; i < count; i++)
                {
                    short memberId = packet.getInput().readShort();
                    String name;
                    // long names are shortened for display
                    if((name = packet.getInput().readUTF()).length() >= 15) {
                        // A name of 15 or more chars becomes its first 12 plus "...", 15 in total;
                        // names of 14 or fewer pass unchanged.
                        name = new StringBuffer(String.valueOf(name.substring(0, 12))).append("...").toString();
                    }
                    short iconId = packet.getInput().readShort();
                    short level = packet.getInput().readShort();
                    MenuEntry entry;
                    (entry = new MenuEntry(new StringBuffer(String.valueOf(name)).append(" ").append(Strings.levelLabel).append(" ")
                            .append(level).toString(), 11, memberId, this)).setIcon(iconId);
                    entries.add(entry);
                }
                GameState2.menu.showList(entries, 2, Strings.memberListTitle);
                return;
            }
            if(action == 4)
            {
                GameState2.showNotice(packet.getInput().readUTF());
                return;
            }
            if(action == 5)
            {
                short memberId = packet.getInput().readShort();
                String name;
                if((name = packet.getInput().readUTF()).length() >= 15) {
                    name = new StringBuffer(String.valueOf(name.substring(0, 12))).append("...").toString();
                }
                short level = packet.getInput().readShort();
                byte requestType = packet.getInput().readByte();
                // The request uses type 7 and kind 5, with the shortened name and level as its
                // text.
                Combatant.showRequest(memberId, (byte)7,
                        new StringBuffer(String.valueOf(name)).append(" ").append(Strings.levelLabel).append(" ").append(level)
                        .toString(), Strings.requestTitle, 5, requestType);
                return;
            }
            if(action == 6)
            {
                byte count = packet.getInput().readByte();
                for(int i = 0; i < count; i++)
                {
                    short memberId = packet.getInput().readShort();
                    String name = packet.getInput().readUTF();
                    short level = packet.getInput().readShort();
                    Combatant member;
                    (member = new Combatant(memberId)).name = name;
                    // Unlike the other layouts, the level label is followed by the level with no
                    // space.
                    member.detailText = new StringBuffer(String.valueOf(Strings.levelLabel)).append(level).toString();
                    member.index = i;
                    entries.add(member);
                }
                (ListDialog.instance = new ListDialog((byte)15, entries, Strings.memberDialogTitle, (byte)0)).show(GameState2.graphics);
                // The member dialog cannot be closed by the user.
                ListDialog.instance.closable = false;
                return;
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Vertical offset for hp and mp popups, cycled through 0, 10 and 20 by readDamage.
     */
    private int textOffset = 0;
    private static short counter = 0;
    public static GameImage messageBuffers[];
    /**
     * Set together with pendingName by readServerInfo.
     */
    public static byte mode = 0;
    public static String pendingName;
    public static byte flags;

}
