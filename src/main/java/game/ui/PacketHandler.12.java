/*
 * Static handlers that each read one server packet's fields, in a fixed order, from the buffer's
 * data input and write the results into static state held by other classes: the player's lists,
 * the chat box, inventory, trade, alchemy and guild panels, the sound player and on-screen
 * floating text. Most handlers read a leading action byte and branch on it. Some actions expect an
 * object that an earlier action created, such as the panel or list built by action 0. Two methods
 * are instance methods: one uses the instance's line offset to stagger damage numbers, and the
 * other passes the handler itself to the buttons it builds. Every handler catches its own
 * exceptions, so a short or malformed packet stops only that handler and leaves any fields it has
 * already set.
 */
package game.ui;

import game.ui.com.silvershield.onepiece.GameMidlet;
import java.util.Enumeration;

// Handlers that read incoming server packets for lists, menus, chat, effects, hit points,
// spawns, status text and map data, together with the shared state those handlers use.
public final class PacketHandler extends BasePacketHandler {

    /**
     * Vertical stagger, in pixels, for hit-point and mana numbers. Each HP packet that gets past
     * the early checks adds 10, and the value resets once it passes 20, so it cycles 0, 10, 20, 0.
     * Consecutive numbers are therefore drawn at different heights.
     */
    private int lineOffset = 0;

    public static byte mode;
    public static Bitmap[] sprites;

    private static short cooldown;

    /**
     * Both fields are set by handleStatus, code first. If reading the text fails, the new code is
     * left paired with the previous text.
     */
    public static String statusText;
    public static byte statusCode;

    /**
     * Reads the action byte and then the list version short before branching, so listVersion is
     * updated for every action, including ones this method ignores.
     */
    public static void handleEquipChange(PacketBuffer dataInput) {
        try {

            byte action = dataInput.getDataInput().readByte();
            Player.listVersion = dataInput.getDataInput().readShort();

            // Action 0 rebuilds the whole list. Each entry is a short, a UTF string, a short and a
            // short, in that order, passed straight to the Anchor constructor.
            if (action == 0) {
                // The old list is cleared first, and the new one is assigned only after the loop
                // finishes. If a read fails partway, the player is left with an empty list rather
                // than a partial one.
                Player.maxLevelAttributes.clear();
                ObjectList tempList = new ObjectList();

                // The count is a signed byte, so a value of 0 or a negative value reads no entries
                // and installs an empty list.
                byte itemCount = dataInput
                        .getDataInput().readByte();
                int i = 0;
                while (i < itemCount) {
                    tempList.add(new Anchor(dataInput
                            .getDataInput().readShort(), dataInput
                            .getDataInput().readUTF(), dataInput
                            .getDataInput().readShort(), dataInput
                            .getDataInput().readShort()));
                    i++;
                }
                Player.maxLevelAttributes = tempList;
                return;
            }

            // Action 1 reads the id to look for. For each entry whose id matches, one more short
            // is read from the packet and stored as that entry's xOffset. If no entry matches,
            // nothing more is read.
            if (action == 1) {
                short itemId = dataInput.getDataInput().readShort();
                // Without a list there is nothing to update, and the value short stays unread.
                if (Player.maxLevelAttributes == null) {
                    return;
                }

                int i = 0;
                while (i < Player.maxLevelAttributes.size()) {

                    Anchor item = (Anchor) Player.maxLevelAttributes
                            .get(i);
                    if (item.id == itemId) {

                        item.xOffset = dataInput.getDataInput().readShort();
                    }
                    i++;
                }
                return;
            }

            // Action 2 carries no payload. It re-lays out the item list screen and redraws it on
            // the shared graphics context.
            if (action == 2) {
                ItemListScreen.getInstance().layoutList();
                ItemListScreen.getInstance().drawScreen(GameState.graphics);
                return;
            }

        } catch (Exception ex) {
        }
    }

    /**
     * The name is stored before the pending network work is flushed. If the string read fails, the
     * flush is skipped.
     */
    public static void handleServerName(PacketBuffer dataInput) {
        try {
            GameState.serverName = dataInput.getDataInput().readUTF();
            Network2.getInstance().flushPending();
        } catch (Exception ex) {
        }
    }

    /**
     * Event type 4 carries a server time int and returns before the sound player is created, so
     * time packets never create it. Type 5 carries a volume int. Any other type is passed directly
     * to play as the sound to play, for example type 2 gives play(2). Types 4 and 5 therefore
     * never play a sound.
     */
    public static void handleStatUpdate(PacketBuffer packet) {
        try {
            byte eventType = packet.getDataInput().readByte();
            if (eventType == 4) {
                int serverTime = packet.getDataInput().readInt();

                GameScreen.gameState.serverTime = serverTime;
                return;
            }

            // The sound player is created lazily, on the first event that needs it.
            if (Sound.instance == null) {
                Sound.instance = new Sound();
            }
            if (eventType == 5) {
                int volume = packet.getDataInput().readInt();
                Sound.instance.setVolume(volume);
                return;
            }

            Sound.instance.play(eventType);

        } catch (Exception ex) {
        }
    }

    /**
     * Action 0 fills a slot and action 1 empties one. Other actions read nothing further.
     */
    public static void handleSlotUpdate(PacketBuffer packet) {
        try {
            byte action = packet.getDataInput().readByte();
            if (action == 0) {
                // Wire order is slot, id, icon, level, tier, cooldown, duration, damage. The
                // ItemData constructor takes duration before cooldown, so both orders must be kept
                // when either side changes.
                byte slot = packet.getDataInput().readByte();
                short id = packet.getDataInput().readShort();
                short icon = packet.getDataInput().readShort();
                byte level = packet.getDataInput().readByte();
                String tier = packet.getDataInput().readUTF();
                short cooldownTime = packet.getDataInput().readShort();
                short duration = packet.getDataInput().readShort();
                short damage = packet.getDataInput().readShort();
                ItemData itemData = new ItemData(level, id, icon, tier, duration,
                        cooldownTime, damage);
                // The slot byte is used as an array index with no range check. A negative or
                // oversized slot throws, and the exception is printed and nothing is stored.
                Player.equipSlots[slot] = itemData;
            }
            if (action == 1) {
                byte slot = packet.getDataInput().readByte();
                Player.equipSlots[slot] = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void refreshPanel() {
        // The HUD mode is set to 1 before the panel target is opened.
        GameState.hud.setMode(1);
        GameState.hud.open(GameState.panelTarget);
    }

    /**
     * Branches on a change type from 0 to 4. Each type has its own payload layout, and any other
     * value returns without reading further.
     */
    public static void handleStateUpdate(PacketBuffer packet) {
        byte changeType;
        try {
            changeType = packet.getDataInput().readByte();
            if (changeType == 0) {
                // Type 0 stores one byte per slot into column 1 of the slot table. For indices
                // past the table's length no byte is read; the loop only counts up, and the
                // handler returns right after.
                byte count = (byte) packet.getDataInput().readByte();
                int i = 0;
                while (i < count) {
                    if (i < ChatBox.slotTable.length) {
                        ChatBox.slotTable[i][1] = packet.getDataInput().readByte();
                    }
                    i++;
                }
                return;
            }
            if (changeType == 1) {
                // Despite its name, actorIndex is the number of (id short, state byte) pairs that
                // follow. Both values are read before the lookup, so an unknown id is skipped
                // without losing alignment with the following pairs.
                byte actorIndex = packet.getDataInput().readByte();

                int i = 0;
                while (i < actorIndex) {
                    short targetId = packet.getDataInput().readShort();
                    byte newState = packet.getDataInput().readByte();

                    Enemy actor = Enemy.find(
                            targetId,
                            (byte) 1);

                    if (actor != null) {
                        actor.aiState = (byte) newState;
                    }
                    i++;
                }
                return;
            }
            if (changeType == 2) {

                // The first byte indexes Strings.labels, so the text is a fixed label rather than
                // free text. An out-of-range index throws before anything is inserted. A result
                // looks like "Name: " followed by the label.
                byte authorId = packet.getDataInput().readByte();

                byte speaker = (byte) packet.getDataInput().readByte();
                String authorName = packet.getDataInput().readUTF();

                ServerInfo message = new ServerInfo(authorName + ": "
                        + Strings.labels[authorId],
                        speaker);
                // Inserting at position 0 keeps the newest message first in the chat log.
                ChatBox.chatLog.insert(message, 0);
                return;
            }
            if (changeType == 3) {
                // Type 3 reads four shorts in this order: origin x, origin y, max width, max
                // height.
                ChatBox.originX = packet.getDataInput().readShort();
                ChatBox.originY = packet.getDataInput().readShort();
                ChatBox.maxWidth = packet.getDataInput().readShort();
                ChatBox.maxHeight = packet.getDataInput().readShort();
                return;
            } else if (changeType != 4) {
                return;
            }
            ChatBox.alpha = (byte) packet.getDataInput().readByte();
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Queues the whole packet buffer in objFires for later processing, and drops packets until
     * GameScreen2.ready is set. In debug mode, once the queue holds more than 20 entries the entry
     * at index 1 is removed before the new one is added. Index 0 is kept, so a queue of 21 becomes
     * 20 and then 21 again.
     */
    public static void handleChatUpdate(PacketBuffer dataInput) {
        try {
            if (!GameScreen2.ready) {
                return;
            }
            if (GameState.debugFlag) {
                if (GameScreen.objFires.size() > 20) {
                    GameScreen.objFires.removeAt(1);
                }
            }
            GameScreen.objFires.add(dataInput);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public PacketBuffer currentPacket = null;

    public static void setLobbyState() {
        Player.lobbyState = 6;
    }

    /**
     * Layout is object id short, object type byte, text id byte. The text id must fall inside
     * Strings.textLines; otherwise nothing happens.
     */
    public static void handleTextUpdate(PacketBuffer packet) {
        try {

            short objectId = packet.getDataInput().readShort();

            byte objectType = packet.getDataInput().readByte();
            byte textId = packet.getDataInput().readByte();

            Enemy actor = Enemy.find(
                    objectId,
                    objectType);
            if (actor != null && textId >= 0
                    && textId < Strings.textLines.length) {
                String decodedText = GameMidlet.normalize(Strings.textLines[textId]);
                // The actor's display text is always updated. The HUD line "name: text" is added
                // only when the actor's lockCount is 0.
                actor.displayText = decodedText;
                if (actor.lockCount != 0) {
                    return;
                }
                GameState.hud.addMessage(Strings.systemTag, "", actor.name
                        + ": " + decodedText, (byte) 1, false);
            }
        } catch (Exception ex) {
        }

    }

    /**
     * The name is cached under the decimal string of the id, so id 42 uses key "42". It is cached
     * before rename is called.
     */
    public static void handleRename(PacketBuffer packet) {
        try {
            short itemId = packet.getDataInput().readShort();
            String newName = packet.getDataInput().readUTF();
            PotionData.cache.put(new StringBuffer().append(itemId).toString(), newName);

            PotionData.rename(itemId, newName);
            return;

        } catch (Exception ex) {
            return;
        }

    }

    /**
     * The lookup always uses type 0. If no actor matches, the handler returns without reading the
     * three flag fields: a byte, a short and a short.
     */
    public static void handleObjectFlags(PacketBuffer packet) {
        try {

            short actorId = packet.getDataInput().readShort();
            Enemy enemy = Enemy.find(
                    actorId, (byte) 0);
            if (enemy == null) {
                return;
            }
            enemy.flagsA = packet.getDataInput().readByte();
            enemy.flagsB = packet.getDataInput().readShort();

            enemy.flagsC = packet.getDataInput().readShort();
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Layout is id short and type byte, then a count byte and hpCap, hp and hp-delta ints. Unless
     * the type is 1, three more ints follow: mpCap, mp and mp-delta. A missing or dead actor
     * returns right after the lookup, so the rest of the packet is not read and lineOffset does
     * not advance.
     */
    public final void handleHpChange(PacketBuffer dump) {
        try {

            short actorId = dump
                    .getDataInput().readShort();
            byte actorType = dump.getDataInput()
                    .readByte();

            Enemy enemy = Enemy.find(
                    actorId, actorType);
            if (enemy == null || enemy.isDead()) {
                return;
            }

            byte logCount = dump.getDataInput()
                    .readByte();
            enemy.hpCap = dump.getDataInput()
                    .readInt();

            int currentLife = dump.getDataInput()
                    .readInt();
            int currentLifeDelta = dump.getDataInput().readInt();
            // The hit points are stored only when the delta is nonzero. Positive deltas get a "+"
            // prefix, while negative ones already carry "-" from the number itself, so 15 gives
            // "+15" and -15 gives "-15".
            if (currentLifeDelta != 0) {
                String deltaText = new StringBuffer().append(currentLifeDelta).toString();
                if (currentLifeDelta > 0) {
                    deltaText = new StringBuffer()
                            .append("+").append(currentLifeDelta).toString();
                }

                enemy.hp = currentLife;
                // A count of 1 shows the raw number with style 20 at the top of the sprite.
                // Otherwise the text is drawn 12 px left, at three-quarters of the sprite height,
                // minus the stagger. Because of integer division, a height of 30 gives 30/4*3 =
                // 21, not 22.5.
                if (logCount == 1) {
                    GameScreen.addFloatingText(currentLifeDelta, 0,
                            enemy.drawX,
                            enemy.drawY
                                    - enemy.spriteHeight,
                            (byte) 20);
                } else {
                    GameScreen.addFloatingText(deltaText,
                            enemy.drawX
                                    - 12,
                            (enemy.drawY)
                                    - (enemy.spriteHeight / 4 * 3)
                                    - (lineOffset),
                            (byte) 3);
                }
            }
            // Body type 4 triggers a hit reaction only while hp is positive. If the delta was 0,
            // hp keeps its earlier value.
            if (enemy.bodyType == 4
                    && enemy.hp > 0) {

                enemy.triggerHit();
            }
            // For type-0 actors, the first party member whose mailId equals the actor id gets the
            // new life, hpCap and the actor's maxHp. The loop stops at that first match.
            int playerIndex = 0;
            while (playerIndex < Player.party.size()) {
                Actor player = (Actor) Player.party
                        .get(playerIndex);
                if (player.mailId == actorId && actorType == 0) {
                    player.setQuantity(currentLife, enemy.hpCap, enemy.maxHp);

                    break;
                }
                playerIndex++;
            }
            // Type-1 actors carry no mana block, and reading one would consume bytes the packet
            // does not hold. The life variables are reused for the mana values, which are drawn 12
            // px right of center, opposite the hit-point text.
            if (actorType != 1) {
                enemy.mpCap = dump
                        .getDataInput().readInt();

                currentLife = dump
                        .getDataInput().readInt();
                currentLifeDelta = dump
                        .getDataInput().readInt();
                if (currentLifeDelta != 0) {
                    String staminaText = new StringBuffer().append(currentLifeDelta).toString();
                    if (currentLifeDelta > 0) {
                        staminaText = new StringBuffer()
                                .append("+").append(currentLifeDelta).toString();
                    }

                    enemy.mp = currentLife;

                    GameScreen.addFloatingText(
                            staminaText,
                            (enemy.drawX)
                                    + 12,
                            (enemy.drawY)
                                    - (enemy.spriteHeight / 4 * 3)
                                    - (lineOffset),
                            (byte) 4);
                }
            }
            // The stagger advances for every packet that gets this far, even when neither delta
            // was shown.
            lineOffset += 10;
            if (lineOffset > 20) {
                lineOffset = 0;
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Reads the first block (effect type, caster id, actor id, actor type, one unused byte, value
     * int) and the second block (target id and type, count byte, stamina int) before branching.
     * Every effect type therefore consumes the same layout, whether or not either actor is found.
     */
    public static void handleEffectEvent(PacketBuffer packet) {
        try {
            byte effectType = packet.getDataInput().readByte();
            short casterId = packet.getDataInput().readShort();
            short actorId = packet.getDataInput().readShort();

            byte type = packet.getDataInput().readByte();
            packet.getDataInput().readByte();
            int value = packet.getDataInput().readInt();
            Enemy actor = Enemy.find(
                    actorId, type);

            // For any type except 11, a visual with id 143 is spawned 50 px above a found actor.
            // When that actor is the local player's state object, a buff entry with id effectType
            // + 400 is added, and its timer is set to casterId * 1000; for example, 5 gives 5000.
            if (actor != null && effectType != 11) {
                GameScreen.spawnEffect((short) 143, effectType, actor.drawX,
                        actor.drawY - 50,
                        (byte) 0, actor);

                if (actor == GameScreen.gameState) {

                    Monster3 monster = new Monster3(
                            (short) (effectType + 400),
                            effectType, 1500);
                    ChatBox.addEntry(monster);
                    Player.setBuffTimer(monster.attackBonus, casterId * 1000, true, (byte) 0);

                }
            }

            short targetId = packet.getDataInput().readShort();
            byte targetType = packet.getDataInput().readByte();

            byte lifeEffectCount = packet.getDataInput().readByte();
            int lifeEffectStamina = packet.getDataInput().readInt();

            Enemy targetActor = Enemy.find(
                    targetId,
                    targetType);
            // Types 8 and 9 reset cooldowns for the local player. Types 11, 1 and 6 show the value
            // with style 21. Types 0 and 5 attach an Effect3 of kind 11 or 12, with the value cut
            // to a short. Types 2 and 10 apply an effect to the target. Types 3 and 4 show the
            // negated stamina.
            switch (effectType) {
                case 8:
                case 9:
                    if (actor == null || actor != GameScreen.gameState) {
                        break;
                    }
                    // Every cooldown in state 1 has its remaining time set to 0. Cooldowns in
                    // other states are left unchanged.
                    Enumeration keys = Player.cooldowns.keys();
                    while (keys.hasMoreElements()) {
                        String key = (String) keys.nextElement();
                        Cooldown timer = (Cooldown) Player.cooldowns
                                .get(key);
                        if (timer.state != 1) {
                            continue;
                        }
                        timer.remaining = 0;
                    }
                    break;
                case 11:

                    if (actor != null) {

                        GameScreen.addFloatingText(
                                value,
                                0,
                                actor.drawX,
                                actor.drawY
                                        - actor.spriteHeight,
                                (byte) 21);
                    }

                    break;

                case 1:
                    if (actor != null) {

                        GameScreen.addFloatingText(
                                value,
                                0,
                                actor.drawX,
                                actor.drawY
                                        - actor.spriteHeight,
                                (byte) 21);
                    }

                    break;
                case 6:
                    if (actor != null) {

                        GameScreen.addFloatingText(
                                value,
                                0,
                                actor.drawX,
                                actor.drawY
                                        - actor.spriteHeight,
                                (byte) 21);
                    }

                    break;
                case 0:
                    if (actor != null) {

                        Effect3 effect = new Effect3(
                                actor, (short) 11, (short) value);
                        actor.effects.add(effect);

                    }

                    break;
                case 5:
                    if (actor != null) {
                        Effect3 i = new Effect3(
                                actor, (short) 12, (short) value);

                        actor.effects.add(i);
                    }

                    break;
                case 2:
                case 10:
                    if (targetActor != null) {

                        targetActor.applyEffect(
                                lifeEffectCount, (short) lifeEffectStamina);
                    }

                    break;
                case 3:
                    if (targetActor != null) {
                        // The stamina is negated for display, so 30 appears as -30, with style 22
                        // here and style 21 for type 4.
                        GameScreen.addFloatingText(
                                (-lifeEffectStamina),
                                0,
                                targetActor.drawX,
                                targetActor.drawY
                                        - targetActor.spriteHeight,
                                (byte) 22);
                    }

                    break;
                case 4:
                    if (targetActor != null) {
                        GameScreen.addFloatingText(
                                (-lifeEffectStamina),
                                0,
                                targetActor.drawX,
                                targetActor.drawY
                                        - targetActor.spriteHeight,
                                (byte) 21);
                    }

                    break;
                default:

                    break;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The 20-slot table is created on first use. The scan walks the slots in order. The first
     * empty slot receives a new entry with id type + 400, while a slot whose itemId equals the
     * type only has its stars updated. Because the scan stops at the first empty slot, an existing
     * entry is found only if it sits before any empty slot. When all 20 slots are full and none
     * matches, nothing changes.
     */
    public static void handleSpawn(PacketBuffer dataInput) {
        try {
            Monster3 monster;
            if (ChatBox.monsters == null) {
                ChatBox.monsters = new Monster3[20];
            }

            byte monsterType = dataInput
                    .getDataInput().readByte();
            byte monsterStars = dataInput
                    .getDataInput().readByte();

            int i = 0;
            while (i < ChatBox.monsters.length) {
                if (ChatBox.monsters[i] == null) {
                    ChatBox.monsters[i] = new Monster3(
                            (short) (monsterType + 400),
                            monsterType, 1500);
                    ChatBox.monsters[i].stars = monsterStars;

                    monster = ChatBox.monsters[i];
                    // Item ids 9 and 10 are placed in slot group 1, and every other id in group 6.
                    if (monster.itemId == 9
                            || monster.itemId == 10) {

                        monster.slotGroup = (byte) 1;
                    } else {
                        monster.slotGroup = (byte) 6;
                    }

                    return;
                }
                if (ChatBox.monsters[i].itemId == monsterType) {
                    ChatBox.monsters[i].stars = monsterStars;
                    return;
                }
                i++;
            }
            return;
        } catch (Exception ex) {
        }
    }

    public static void handleStatus(PacketBuffer packet) {
        try {
            statusCode = packet.getDataInput().readByte();
            statusText = packet.getDataInput().readUTF();
        } catch (Exception e) {
        }
    }

    /**
     * Branches on actions 0 to 4. Action 0 builds a new panel. Actions 1 to 3 use
     * AlchemyPanel.instance, so receiving them before any action 0 throws, and the exception is
     * printed. Action 4 builds a guild view.
     */
    public static void handleMapData(PacketBuffer packet) {
        Exception ex;
        try {
            byte subAction = packet.getDataInput().readByte();
                new StringBuffer().append("Hanh_Trinh>>>>>>>>>>> action=").append(subAction).toString();
            if (subAction == 0) {
                // Action 0 reads the map id, the name and an entry count. Each entry is a name, a
                // bag index byte, an item id short, one unused byte, an icon short and a
                // description string, in that order.
                short mapId = packet.getDataInput().readShort();
                String mapName = packet.getDataInput().readUTF();
                byte count = packet.getDataInput().readByte();
                    new StringBuffer().append("minimap=").append(mapId).append(" size=").append(count).append(" ten map=").append(mapName).toString();
                ObjectList items = new ObjectList();

                // The counter is a byte compared with a signed byte count, so a negative count
                // reads no entries.
                byte i = 0;
                while (i < count) {
                    String itemName = packet.getDataInput().readUTF();
                    byte bagIndex = packet.getDataInput().readByte();
                    short itemId = packet.getDataInput().readShort();
                    packet.getDataInput().readByte();
                    short iconId = packet.getDataInput().readShort();

                    PotionData data = new PotionData(
                            bagIndex, itemId, iconId, "",
                            (byte) 0);
                    data.displayName = itemName;
                    data.description = packet.getDataInput().readUTF();

                    data.addInfoText(data.description);

                    items.add(data);
                        new StringBuffer()
                            .append("item ").append(itemId).append(" icon ").append(iconId).append(" info ").append(data.description).toString();
                    i = (byte) (i + 1);
                }

                // A new panel replaces the old one before its items, layout, map id and label are
                // set, and it is drawn last.
                AlchemyPanel.instance = new AlchemyPanel((byte) 21, -1);

                AlchemyPanel.instance.items = items;
                AlchemyPanel.instance.refreshLayout();
                AlchemyPanel.instance.mapId = mapId;
                AlchemyPanel.instance.label = mapName;
                AlchemyPanel.instance.draw(GameState.graphics);

            } else if (subAction == 1) {
                // Unlike actions 0 and 3, entries here have no unused byte between the item id and
                // the icon.
                byte count = packet.getDataInput().readByte();
                    new StringBuffer().append("size=").append(count).toString();
                ObjectList history = new ObjectList();
                byte i = 0;
                while (i < count) {
                    String itemName = packet.getDataInput().readUTF();
                    byte itemType = packet.getDataInput().readByte();
                    short itemId = packet.getDataInput().readShort();
                    short iconIndex = packet.getDataInput().readShort();
                    PotionData item = new PotionData(itemType,
                            itemId, iconIndex, "",
                            (byte) 0);
                    item.displayName = itemName;
                    item.description = packet.getDataInput().readUTF();
                    item.addInfoText(item.description);
                    history.add(item);
                    i = (byte) ((byte) 1 + i);
                }

                // The list replaces the panel's menu items. Effect slot 0 takes the first entry,
                // or null when the list is empty.
                AlchemyPanel.instance.menuItems = history;
                if (count == 0) {
                    Effect.slots[0] = null;
                } else {
                    Effect.slots[0] = (GameItem) history.get(0);
                }
                AlchemyPanel.instance.updateButtons();
            } else if (subAction == 2) {
                short itemId = packet.getDataInput().readShort();
                    new StringBuffer().append("xoa da id = ").append(itemId).toString();
                AlchemyPanel.instance.removeItem(itemId);
            } else if (subAction == 3) {
                String itemName = packet.getDataInput().readUTF();
                byte itemType = packet.getDataInput().readByte();
                short itemId = packet.getDataInput().readShort();
                packet.getDataInput().readByte();
                short iconIndex = packet.getDataInput().readShort();
                PotionData item = new PotionData(itemType,
                        itemId, iconIndex, "",
                        (byte) 0);
                item.displayName = itemName;
                item.description = packet.getDataInput().readUTF();
                item.addInfoText(item.description);
                AlchemyPanel.instance.items.add(item);
                    new StringBuffer().append("item ").append(itemId).append(" icon ").append(iconIndex).append(" info ").append(item.description).toString();
                Effect.slots[0] = null;
                AlchemyPanel.instance.updateButtons();

            } else if (subAction == 4) {
                // Action 4 replaces the guild object. A negative count makes the array allocation
                // throw, and the exception is caught and printed.
                Guild.instance = new Guild();

                Guild.instance.title = packet.getDataInput().readUTF();
                byte count = packet.getDataInput().readByte();
                    new StringBuffer().append("size=").append(count).toString();
                // Names and ids are parallel arrays, and entry i is read as a name followed by an
                // id.
                Guild.instance.names = new String[count];
                Guild.instance.ids = new short[count];
                byte i = 0;
                while (i < count) {
                    Guild.instance.names[i] = packet.getDataInput().readUTF();
                    Guild.instance.ids[i] = packet.getDataInput().readShort();
                    i = (byte) ((byte) 1 + i);
                }

                Guild.instance.draw(GameState.graphics);
            }

        } catch (Exception e) {
            ex = e;

            ex.printStackTrace();
        }
    }

    /**
     * Action 0 creates the inventory view, sends request 3 and starts an empty item list. Actions
     * 1 and 2 fill player entries, and action 3 fills items. Actions 1 to 3 rely on the view and
     * list that action 0 created.
     */
    public static void handleMenuList(PacketBuffer dataInput) {
        Exception ex;
        try {
            byte menuAction = dataInput
                    .getDataInput().readByte();
            if (menuAction == 0) {
                Inventory.instance = new Inventory();

                Inventory.instance
                        .attach(GameState.graphics);
                Inventory.instance.selection = null;

                Network2.getInstance().request((byte) 3);
                Inventory.items = new ObjectList();
                return;
            }

            if (menuAction == 1
                    || menuAction == 2) {

                byte playerCount = dataInput
                        .getDataInput().readByte();
                // The layout mode is 1 only when exactly 9 entries arrive, and 0 otherwise. Page
                // and scroll are reset for each list.
                Inventory.instance.layoutMode = 0;

                if (playerCount == 9) {
                    Inventory.instance.layoutMode = 1;
                }
                ((Inventory) Inventory.instance).pageIndex = 1;
                Inventory.instance.scrollPos = 0;

                Projectile[] players = new Projectile[playerCount];
                // Entries fill the array from the end. With 3 entries, the first one read goes
                // into index 2 and the last into index 0, and each Projectile receives its own
                // index as its first argument.
                int j = playerCount - 1;
                while (j >= 0) {

                    byte playerType = dataInput
                            .getDataInput().readByte();
                    String playerName = dataInput
                            .getDataInput().readUTF();
                    short playerId = dataInput
                            .getDataInput().readShort();
                    int playerLevel = dataInput
                            .getDataInput().readInt();

                    byte background = dataInput
                            .getDataInput().readByte();
                    players[j] = new Projectile(
                            (short) j, playerType,
                            playerName, 0, 0, playerId, background);
                    players[j].level = playerLevel;
                    j--;
                }
                Inventory.instance.setEntries(players);
                return;
            }

            if (menuAction != 3) {
                return;
            }

            // Action 3 clears the shared list and reads (background byte, id short) pairs. The
            // loop counter is passed to GameItem as the third argument, so each item gets its
            // position in the list.
            Inventory.items.clear();

            byte itemCount = dataInput.getDataInput()
                    .readByte();

            short itemType = 0;
            while (itemType < itemCount) {
                byte background = dataInput
                        .getDataInput().readByte();
                short itemId = dataInput
                        .getDataInput().readShort();

                GameItem halo = new GameItem(background,
                        itemId, itemType);

                Inventory.items.add(halo);

                itemType++;
            }
            Inventory.instance.layoutItems();

        } catch (Exception e) {
            ex = e;

            ex.printStackTrace();
        }
    }

    /**
     * Action 0 creates the trade panel, sends query 1 and resets Inventory.items. The trade panel
     * shares that list with the inventory view. Action 1 fills it, and action 2 selects an entry.
     */
    public static void handleTradeData(PacketBuffer packet) {
        Exception ex;
        try {
            byte subAction = packet.getDataInput().readByte();
            if (subAction == 0) {
                TradePanel.instance = new TradePanel();
                TradePanel.instance.caption = packet.getDataInput().readUTF();

                TradePanel.instance.attach(GameState.graphics);
                TradePanel.instance.selection = null;

                Network2.getInstance().sendQuery((byte) 1);
                Inventory.items = new ObjectList();
                return;
            }

            if (subAction == 1) {
                Inventory.items.clear();

                byte itemCount = packet.getDataInput().readByte();
                // one extra flag byte follows each entry
                byte[] entryFlags = new byte[itemCount];
                short i = 0;
                while (i < itemCount) {
                    // Each entry is a slot index, background, item id and price int, in that
                    // order, followed by the flag byte.
                    byte slotIndex = packet.getDataInput().readByte();
                    byte background = packet.getDataInput().readByte();
                    short itemId = packet.getDataInput().readShort();
                    int price = packet.getDataInput().readInt();

                    GameItem entry = new GameItem(background,
                            itemId, slotIndex, price);
                    Inventory.items.add(entry);
                    entryFlags[i] = packet.getDataInput().readByte();
                    i++;
                }
                // The flags array runs parallel to Inventory.items, with flag i belonging to the
                // i-th item added.
                TradePanel.instance.setFlags(entryFlags);
                TradePanel.instance.layoutItems();
                return;
            }

            if (subAction != 2) {
                return;
            }

            byte selected = packet.getDataInput().readByte();
            TradePanel.instance.select(selected);

        } catch (Exception e) {
            ex = e;

            ex.printStackTrace();
        }
    }

    /**
     * An instance method because each menu button receives this handler. Actions 0, 4, 5 and 6 are
     * handled, and any other value does nothing further. The list created up front is used only by
     * actions 0 and 6.
     */
    public final void handleListData(PacketBuffer packet) {
        Exception ex;
        try {
            ObjectList items = new ObjectList();
            byte subAction = packet.getDataInput().readByte();
            if (subAction == 0) {
                byte itemCount = packet.getDataInput().readByte();
                int i = 0;
                while (i < itemCount) {
                    short price = packet.getDataInput().readShort();
                    String productName = packet.getDataInput().readUTF();
                    // Names of 15 or more characters are cut to their first 12 plus "...". A
                    // 20-character name therefore becomes 15 characters, and a 14-character one
                    // stays as it is.
                    if (productName.length() >= 15) {
                        productName = new StringBuffer()
                                .append(productName.substring(0, 12)).append("...").toString();
                    }
                    short currencyType = packet.getDataInput().readShort();

                    short quantity = packet.getDataInput().readShort();
                    // The label is "name unit quantity", separated by spaces. The button also gets
                    // 11 and the price, and the currency short is attached afterwards.
                    Button button = new Button(
                            new StringBuffer()
                                    .append(productName)
                                    .append(" ").append(Strings.unit)
                                    .append(" ").append(quantity)
                                    .toString(),
                            11, price, this);
                    button.attachItem(currencyType);
                    items.add(button);
                    i++;
                }
                GameState.menu.show(items,
                        2,
                        Strings.menuTitle);

            } else if (subAction == 4) {
                String message = packet.getDataInput().readUTF();

                GameState.showMessage(message);

            } else if (subAction == 5) {
                // Action 5 reads one entry, truncated the same way as action 0's entries, plus a
                // trailing byte. It is delivered as a mail of type 7 with the value 5 and that
                // byte.
                short i = packet.getDataInput().readShort();
                String str = packet.getDataInput().readUTF();
                if (str.length() >= 15) {
                    str = new StringBuffer()
                            .append(str.substring(0, 12)).append("...").toString();
                }
                short str2 = packet.getDataInput().readShort();
                byte x = packet.getDataInput().readByte();
                String str3 = new StringBuffer()
                        .append(str).append(" ").append(Strings.unit)
                        .append(" ").append(str2)
                        .toString();

                Actor.receiveMail(i, (byte) 7, str3,
                        Strings.mailTitle, 5, x);
            } else if (subAction == 6) {

                byte itemCount = packet.getDataInput().readByte();

                int i = 0;
                while (i < itemCount) {
                    short playerId = packet.getDataInput().readShort();
                    String playerName = packet.getDataInput().readUTF();
                    short playerLevel = packet.getDataInput().readShort();

                    Actor player = new Actor(
                            playerId);
                    player.name = playerName;
                    // Here the unit and the level are joined with no space, unlike the labels
                    // built in actions 0 and 5. The weight records the entry's position in the
                    // list.
                    player.message = new StringBuffer()
                            .append(Strings.unit).append(playerLevel).toString();
                    player.weight = i;
                    items.add(player);
                    i++;
                }
                SkillSlotPanel.instance = new SkillSlotPanel(
                        (byte) 15, items,
                        Strings.skillTitle, (byte) 0);

                // The panel is drawn once and only then marked not visible.
                SkillSlotPanel.instance.draw(GameState.graphics);

                SkillSlotPanel.instance.visible = false;
            }

        } catch (Exception e) {
            ex = e;

            ex.printStackTrace();
        }
    }

}
