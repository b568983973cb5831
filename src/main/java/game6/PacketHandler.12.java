/*
 * Decodes server packets into client game state. Each handler reads fields from the packet's data
 * input in a fixed order and writes them into shared static holders such as GameData, Hud, Scene
 * and the screen singletons, or opens a screen. Most handlers first read an action or type byte
 * that decides the rest of the layout, so the read order must match the sender exactly. Exceptions
 * are caught inside each handler, so a short or malformed packet keeps whatever was already
 * written and is either ignored or printed. handleHealthUpdate is the only instance method,
 * because it keeps damageTextOffset across calls.
 */
package game6;

import game6.com.silvershield.onepiece.GameMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;

/**
 * The handlers below write to the static fields, which are shared by every instance; only
 * damageTextOffset is kept per instance.
 */
public final class PacketHandler extends BaseScreen {
    public PacketBuffer packet = null;
    private static short storedShort;
    /**
     * Vertical pixel shift for floating health and mana text. It steps 0, 10, 20 and then back to
     * 0, so up to three numbers shown in a row stack instead of overlapping.
     */
    private int damageTextOffset = 0;
    public static Element[] elements;
    /**
     * Set to 30 each time a timed event payload is loaded in handleDataMessage.
     */
    public static int eventTimer;
    /**
     * Written together with noticeText by handleNotice; the type is read first, so a failed text
     * read leaves a new type beside the old text.
     */
    public static byte noticeType;
    public static String noticeText;

    /**
     * Reads a type byte, then copies all remaining bytes into a separate stream, so each loader
     * reads only the payload. The types handled are 4 (inventory), 1 (info panel), 98 (timed
     * event), 97 (event panel) and 96 (one description); any other type is dropped.
     */
    public static void handleDataMessage(PacketBuffer packet) {
        try {
            byte type = packet.getDataInput().readByte();
            // available() sizes the buffer to the unread remainder of the packet.
            byte[] data = new byte[packet.getDataInput().available()];
            packet.getDataInput().read(data);
            ByteArrayInputStream stream = new ByteArrayInputStream(data);
            DataInputStream input = new DataInputStream(stream);
            if (type == 4) {
                InventoryItem.load(input, (byte) 4);
                InventoryItem.refresh();
                return;
            }
            if (type == 1) {
                InfoPanel.load(input);
                return;
            }
            if (type == 98) {
                TimedEvent.load(input);
                eventTimer = 30;
                // A loaded event restarts eventTimer at 30 and lowers TimedEvent.remaining by one.
                TimedEvent.remaining--;
                return;
            }
            if (type == 97) {
                EventPanel.load(input);
                return;
            }
            if (type != 96) {
                return;
            }
            byte key = input.readByte();
            String text = input.readUTF();
            // The key byte becomes a decimal string, so byte 7 is stored under "7" and byte -3
            // under "-3"; slot entries are then refreshed.
            GameItem.descriptions.put(new StringBuffer().append(key).toString(), text);
            SlotEntry.refresh();
        } catch (Exception e) {
        }
    }

    /**
     * Stores the UTF string in GameContext.serverMessage and asks the main menu to redraw its
     * text.
     */
    public static void handleServerText(PacketBuffer packet) {
        try {
            GameContext.serverMessage = packet.getDataInput().readUTF();
            MainMenu.getInstance().refreshText();
        } catch (Exception e) {
        }
    }

    /**
     * listVersion is read for every action, including unknown ones. Action 0 replaces the whole
     * list, action 1 updates values by id, and action 2 resets and shows the entry screen.
     */
    public static void handleEntryList(PacketBuffer packet) {
        try {
            byte action = packet.getDataInput().readByte();
            GameData.listVersion = packet.getDataInput().readShort();
            if (action == 0) {
                // The old list is cleared before the new one is built, so a read failure partway
                // through leaves GameData.entries empty and drops the partial list.
                GameData.entries.clear();
                ObjectList list = new ObjectList();
                // The count is a signed byte, so a value above 127 reads as negative and the loop
                // reads no records.
                byte count = packet.getDataInput().readByte();
                for (int i = 0; i < count; i++) {
                    // Each record holds a short, a UTF string, and two more shorts, passed to
                    // ListEntry in read order.
                    list.add(new ListEntry(packet.getDataInput().readShort(), packet.getDataInput().readUTF(),
                            packet.getDataInput().readShort(), packet.getDataInput().readShort()));
                }
                GameData.entries = list;
                return;
            }
            if (action == 1) {
                // The value short is read only inside the match branch: with no matching id it is
                // never read, and with two matching entries two shorts are read.
                short id = packet.getDataInput().readShort();
                if (GameData.entries != null) {
                    for (int i = 0; i < GameData.entries.size(); i++) {
                        ListEntry entry;
                        if ((entry = (ListEntry) GameData.entries.get(i)).id == id) {
                            entry.value = packet.getDataInput().readShort();
                        }
                    }
                }
                return;
            }
            if (action != 2) {
                return;
            }
            EntryScreen.getInstance().reset();
            EntryScreen.getInstance().show(GameContext.display);
        } catch (Exception e) {
        }
    }

    /**
     * Action 4 stores the player's points and returns before the panel is touched. Any other
     * action first creates StatusPanel.instance if it is null; action 5 sets an int value, and
     * other actions go to handle().
     */
    public static void handleStatusMessage(PacketBuffer packet) {
        try {
            byte action;
            if ((action = packet.getDataInput().readByte()) == 4) {
                Scene.player.points = packet.getDataInput().readInt();
                return;
            }
            if (StatusPanel.instance == null) {
                StatusPanel.instance = new StatusPanel();
            }
            if (action == 5) {
                int value = packet.getDataInput().readInt();
                StatusPanel.instance.setValue(value);
                return;
            }
            StatusPanel.instance.handle(action);
        } catch (Exception e) {
        }
    }

    /**
     * Action 0 stores a new slot record and action 1 clears a slot. A slot byte outside
     * GameData.slots throws, and the exception is caught and printed.
     */
    public static void handleSlotUpdate(PacketBuffer packet) {
        try {
            byte action;
            if ((action = packet.getDataInput().readByte()) == 0) {
                byte slot = packet.getDataInput().readByte();
                short first = packet.getDataInput().readShort();
                short second = packet.getDataInput().readShort();
                byte type = packet.getDataInput().readByte();
                String label = packet.getDataInput().readUTF();
                short third = packet.getDataInput().readShort();
                short fourth = packet.getDataInput().readShort();
                short fifth = packet.getDataInput().readShort();
                // The constructor gets third and fourth in swapped order: (type, first, second,
                // label, fourth, third, fifth).
                SlotEntry entry = new SlotEntry(type, first, second, label, fourth, third, fifth);
                GameData.slots[slot] = entry;
            }
            // After an action 0 store, this check returns, so action 0 never reaches the clear
            // below.
            if (action != 1) {
                return;
            }
            byte slot = packet.getDataInput().readByte();
            GameData.slots[slot] = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the chat panel to tab 1 and restores GameContext.defaultContent.
     */
    public static void resetChatPanel() {
        GameContext.chatPanel.selectTab(1);
        GameContext.chatPanel.setContent(GameContext.defaultContent);
    }

    /**
     * Action 0 sets member stats, 1 sets actor flags, 2 posts a notice line, 3 sets four group
     * totals, and 4 sets the group status; other actions are ignored.
     */
    public static void handleGroupMessage(PacketBuffer packet) {
        try {
            byte action;
            if ((action = packet.getDataInput().readByte()) == 0) {
                byte count = packet.getDataInput().readByte();
                for (int i = 0; i < count; i++) {
                    // Bytes are read only for indexes inside memberStats, so when the count is
                    // larger than the array, the extra iterations read nothing.
                    if (i < Hud.memberStats.length) {
                        // The signed byte is widened to short, so 0xFF is stored as -1.
                        Hud.memberStats[i][1] = (short) packet.getDataInput().readByte();
                    }
                }
                return;
            }
            if (action == 1) {
                byte count = packet.getDataInput().readByte();
                for (int i = 0; i < count; i++) {
                    short id = packet.getDataInput().readShort();
                    byte flag = packet.getDataInput().readByte();
                    Actor actor;
                    // Each id and flag pair is always read, even when no kind 1 actor has that id,
                    // which keeps the stream aligned.
                    if ((actor = Actor.find((int) id, (byte) 1)) != null) {
                        actor.flag = flag;
                    }
                }
                return;
            }
            if (action == 2) {
                byte noticeIndex = packet.getDataInput().readByte();
                byte color = packet.getDataInput().readByte();
                String name = packet.getDataInput().readUTF();
                // Builds "name: notice" from the Texts.groupNotices entry; an index outside that
                // array throws, so no line is added.
                ChatLine line = new ChatLine(new StringBuffer(String.valueOf(name)).append(": ")
                        .append(Texts.groupNotices[noticeIndex]).toString(), color);
                // Inserted at index 0, ahead of the existing messages.
                Hud.messages.insert(line, 0);
                return;
            }
            if (action == 3) {
                // Four shorts in order: level, points, rank, member count.
                Hud.groupLevel = packet.getDataInput().readShort();
                Hud.groupPoints = packet.getDataInput().readShort();
                Hud.groupRank = packet.getDataInput().readShort();
                Hud.groupMembers = packet.getDataInput().readShort();
                return;
            }
            if (action != 4) {
                return;
            }
            Hud.groupStatus = packet.getDataInput().readByte();
        } catch (Exception e) {
        }
    }

    /**
     * Packets are kept only while Settings.queueEnabled is set. The packet object itself is
     * appended for later processing, not decoded here.
     */
    public static void handleQueuedMessage(PacketBuffer packet) {
        try {
            if (!Settings.queueEnabled) {
                return;
            }
            // With limiting on, a queue of more than 20 loses the element at index 1, so the head
            // stays. A queue at 21 drops to 20 and returns to 21, so it stays at 21.
            if (GameContext.limitQueue && Scene.messageQueue.size() > 20) {
                Scene.messageQueue.remove(1);
            }
            Scene.messageQueue.add(packet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets GameData.mode to 6.
     */
    public static void setDisplayMode() {
        GameData.mode = 6;
    }

    /**
     * Reads an actor id, kind and emote index. It returns when the actor is not found or the index
     * is outside Texts.emotes.
     */
    public static void handleCharacterEmote(PacketBuffer packet) {
        try {
            short id = packet.getDataInput().readShort();
            byte kind = packet.getDataInput().readByte();
            byte emote = packet.getDataInput().readByte();
            Actor actor;
            if ((actor = Actor.find((int) id, kind)) == null || emote < 0 || emote >= Texts.emotes.length) {
                return;
            }
            String text = GameMidlet.formatText(Texts.emotes[emote]);
            actor.emoteText = text;
            // The formatted text is set on any matching actor, but only category 0 actors also
            // post "name: text" to the chat panel.
            if (actor.category != 0) {
                return;
            }
            GameContext.chatPanel.addMessage(Texts.chatTitle, "",
                    new StringBuffer(String.valueOf(actor.name)).append(": ").append(text).toString(), (byte) 1,
                    false);
        } catch (Exception e) {
        }
    }

    /**
     * The id is stored under its decimal string key, for example 120 as "120", and is also passed
     * to InventoryItem.register.
     */
    public static void handleItemName(PacketBuffer packet) {
        try {
            short id = packet.getDataInput().readShort();
            String name = packet.getDataInput().readUTF();
            InventoryItem.names.put(new StringBuffer().append(id).toString(), name);
            InventoryItem.register(id, name);
        } catch (Exception e) {
        }
    }

    /**
     * Looks up a kind 0 actor. If it is missing, the three state fields are left unread.
     */
    public static void handleActorState(PacketBuffer packet) {
        try {
            short id = packet.getDataInput().readShort();
            Actor actor;
            if ((actor = Actor.find((int) id, (byte) 0)) == null) {
                return;
            }
            actor.stateType = packet.getDataInput().readByte();
            actor.stateValue = packet.getDataInput().readShort();
            actor.stateTime = packet.getDataInput().readShort();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The layout is id, kind, display byte, maxHp, hp and hp change, then for kinds other than 1
     * maxMp, mp and mp change. A missing or removed actor stops reading and leaves
     * damageTextOffset unchanged.
     */
    public final void handleHealthUpdate(PacketBuffer packet) {
        try {
            short id = packet.getDataInput().readShort();
            byte kind = packet.getDataInput().readByte();
            Actor actor;
            if ((actor = Actor.find((int) id, kind)) != null && !actor.isRemoved()) {
                byte display = packet.getDataInput().readByte();
                actor.maxHp = packet.getDataInput().readInt();
                int hp = packet.getDataInput().readInt();
                int hpChange;
                // actor.hp is assigned only when the change is nonzero, but the health bar below
                // receives the read hp in either case.
                if ((hpChange = packet.getDataInput().readInt()) != 0) {
                    String text = new StringBuffer().append(hpChange).toString();
                    // A change of -35 shows as "-35" and 12 as "+12"; zero shows nothing.
                    if (hpChange > 0) {
                        text = new StringBuffer("+").append(hpChange).toString();
                    }
                    actor.hp = hp;
                    // Display 1 draws a styled number at head height. Otherwise the text goes 12
                    // px left at three quarters of the height, lowered by the offset: height 42
                    // gives 42/4*3 = 30, so with offset 10 it is drawn at y-40.
                    if (display == 1) {
                        Scene.showNumber(hpChange, 0, actor.x, actor.y - actor.height, (byte) 20);
                    } else {
                        Scene.showText(text, actor.x - 12, actor.y - actor.height / 4 * 3 - damageTextOffset,
                                (byte) 3);
                    }
                }
                // A state 4 actor whose hp is positive is revived.
                if (actor.state == 4 && actor.hp > 0) {
                    actor.revive();
                }
                // Only kind 0 actors update a bar, and only the first bar whose ownerId matches.
                for (int i = 0; i < GameData.bars.size(); i++) {
                    HealthBar bar;
                    if ((bar = (HealthBar) GameData.bars.get(i)).ownerId == id && kind == 0) {
                        bar.update(hp, actor.maxHp, actor.baseMaxHp);
                        break;
                    }
                }
                // Kind 1 actors carry no mana block. Mana text goes 12 px right of centre in style
                // 4, opposite the health text.
                if (kind != 1) {
                    actor.maxMp = packet.getDataInput().readInt();
                    int mp = packet.getDataInput().readInt();
                    int mpChange;
                    if ((mpChange = packet.getDataInput().readInt()) != 0) {
                        String text = new StringBuffer().append(mpChange).toString();
                        if (mpChange > 0) {
                            text = new StringBuffer("+").append(mpChange).toString();
                        }
                        actor.mp = mp;
                        Scene.showText(text, actor.x + 12, actor.y - actor.height / 4 * 3 - damageTextOffset,
                                (byte) 4);
                    }
                }
                // Shift successive numbers up so they don't draw over each other
                damageTextOffset += 10;
                // Steps the offset 10, then 20, then wraps to 0 once it passes 20.
                if (damageTextOffset > 20) {
                    damageTextOffset = 0;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Layout: effect byte, duration in seconds, target id and kind, one skipped byte, and an int
     * amount, followed by a source block of id, kind, effect byte and int amount. The source block
     * is read whether or not the target is found.
     */
    public static void handleEffectMessage(PacketBuffer packet) {
        try {
            byte effect = packet.getDataInput().readByte();
            short duration = packet.getDataInput().readShort();
            short targetId = packet.getDataInput().readShort();
            byte targetKind = packet.getDataInput().readByte();
            packet.getDataInput().readByte();
            int amount = packet.getDataInput().readInt();
            Actor target;
            // Effect 11 gets no visual effect (id 143, drawn 50 px above the target) and no buff
            // icon.
            if ((target = Actor.find((int) targetId, targetKind)) != null && effect != 11) {
                Scene.addEffect((short) 143, effect, target.x, target.y - 50, (byte) 0, target);
                if (target == Scene.player) {
                    // The icon id is the effect plus 400, for example 5 becomes 405; the timer is
                    // in milliseconds, so duration 12 gives 12000.
                    GameItem icon = new EffectItem((short) (effect + 400), effect, 1500);
                    Hud.addEffect(icon);
                    GameData.addTimer(icon.iconId, duration * 1000, true, (byte) 0);
                }
            }
            short sourceId = packet.getDataInput().readShort();
            byte sourceKind = packet.getDataInput().readByte();
            byte sourceEffect = packet.getDataInput().readByte();
            int sourceAmount = packet.getDataInput().readInt();
            Actor source = Actor.find((int) sourceId, sourceKind);
            // Effects 0 and 5 attach ActorEffect codes 11 and 12; 1, 6 and 11 show the target
            // amount; 2 and 10 apply the source effect; 3 and 4 show the negated source amount; 8
            // and 9 reset the player's cooldowns. Other effects, such as 7, do nothing more.
            switch (effect) {
                case 0:
                    if (target != null) {
                        ActorEffect activeEffect = new ActorEffect(target, (short) 11, (short) amount);
                        target.activeEffects.add(activeEffect);
                        return;
                    }
                    break;
                case 1:
                    if (target != null) {
                        Scene.showNumber(amount, 0, target.x, target.y - target.height, (byte) 21);
                        return;
                    }
                    break;
                case 2:
                case 10:
                    if (source != null) {
                        // The int amount is cast to short, keeping the low 16 bits, so 70000
                        // becomes 4464.
                        source.applyEffect(sourceEffect, (short) sourceAmount);
                        return;
                    }
                    break;
                case 3:
                    if (source != null) {
                        // The source amount is negated for display, so 30 shows as -30, in style
                        // 22 here and style 21 for effect 4.
                        Scene.showNumber(-sourceAmount, 0, source.x, source.y - source.height, (byte) 22);
                        return;
                    }
                    break;
                case 4:
                    if (source != null) {
                        Scene.showNumber(-sourceAmount, 0, source.x, source.y - source.height, (byte) 21);
                        return;
                    }
                    break;
                case 5:
                    if (target != null) {
                        ActorEffect activeEffect = new ActorEffect(target, (short) 12, (short) amount);
                        target.activeEffects.add(activeEffect);
                        return;
                    }
                    break;
                case 6:
                    if (target != null) {
                        Scene.showNumber(amount, 0, target.x, target.y - target.height, (byte) 21);
                        return;
                    }
                    break;
                case 8:
                case 9:
                    // Only runs when the target is the local player; the same effects on other
                    // actors do nothing.
                    if (target != null && target == Scene.player) {
                        // Clear the cooldown of every skill of type 1
                        Enumeration keys = GameData.skills.keys();
                        while (keys.hasMoreElements()) {
                            String key = (String) keys.nextElement();
                            Skill skill;
                            if ((skill = (Skill) GameData.skills.get(key)).type == 1) {
                                skill.cooldown = 0;
                            }
                        }
                        return;
                    }
                    break;
                case 11:
                    if (target != null) {
                        Scene.showNumber(amount, 0, target.x, target.y - target.height, (byte) 21);
                        return;
                    }
                    break;
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a 20-slot icon array the first time it is needed. It then scans slot by slot: the
     * first empty slot gets a new icon, and a same-type icon found earlier only has its level
     * updated.
     */
    public static void handleBuffIcon(PacketBuffer packet) {
        try {
            if (Hud.effects == null) {
                Hud.effects = new EffectItem[20];
            }
            byte type = packet.getDataInput().readByte();
            byte level = packet.getDataInput().readByte();
            // The scan stops at the first empty slot, so a matching icon is found only if it sits
            // before every empty slot. With all 20 filled and no match, the packet is ignored.
            for (int i = 0; i < Hud.effects.length; i++) {
                if (Hud.effects[i] == null) {
                    Hud.effects[i] = new EffectItem((short) (type + 400), type, 1500);
                    Hud.effects[i].level = level;
                    GameItem item;
                    // Types 9 and 10 get state 1; all other types get state 6.
                    if ((item = Hud.effects[i]).type != 9 && item.type != 10) {
                        item.state = 6;
                        return;
                    }
                    item.state = 1;
                    return;
                }
                if (Hud.effects[i].type == type) {
                    Hud.effects[i].level = level;
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    public static void handleNotice(PacketBuffer packet) {
        try {
            noticeType = packet.getDataInput().readByte();
            noticeText = packet.getDataInput().readUTF();
        } catch (Exception e) {
        }
    }

    /**
     * Action 0 opens a new JourneyScreen with a full item list; 1 sets the selected items; 2
     * removes by id; 3 adds one item; 4 opens a ListScreen. Actions 1 to 3 use
     * JourneyScreen.instance, so they depend on an earlier action 0.
     */
    public static void handleJourney(PacketBuffer packet) {
        try {
            byte action = packet.getDataInput().readByte();
            new StringBuffer("Hanh_Trinh>>>>>>>>>>> action=").append(action).toString();
            if (action == 0) {
                short mapId = packet.getDataInput().readShort();
                String mapName = packet.getDataInput().readUTF();
                byte count = packet.getDataInput().readByte();
                new StringBuffer("minimap=").append(mapId).append(" size=").append(count).append(" ten map=")
                        .append(mapName).toString();
                ObjectList list = new ObjectList();
                // Per item: title, type, item id, one skipped byte, icon id, info string. The info
                // string is kept raw and also parsed into the item.
                for (byte b = 0; b < count; b++) {
                    String title = packet.getDataInput().readUTF();
                    byte type = packet.getDataInput().readByte();
                    short itemId = packet.getDataInput().readShort();
                    packet.getDataInput().readByte();
                    short iconId = packet.getDataInput().readShort();
                    GameItem item = new InventoryItem(type, itemId, iconId, "", (byte) 0);
                    item.title = title;
                    item.info = packet.getDataInput().readUTF();
                    item.parseInfo(item.info);
                    list.add(item);
                    new StringBuffer("item ").append(itemId).append(" icon ").append(iconId).append(" info ")
                            .append(item.info).toString();
                }
                // items is assigned before init(), while mapId and mapName are set only after it
                // and before the screen is shown.
                JourneyScreen.instance = new JourneyScreen((byte) 21, -1);
                JourneyScreen.instance.items = list;
                JourneyScreen.instance.init();
                JourneyScreen.instance.mapId = mapId;
                JourneyScreen.instance.mapName = mapName;
                JourneyScreen.instance.show(GameContext.display);
                return;
            }
            if (action == 1) {
                byte count = packet.getDataInput().readByte();
                new StringBuffer("size=").append(count).toString();
                ObjectList list = new ObjectList();
                // This layout has no skipped byte between item id and icon id, unlike actions 0
                // and 3.
                for (byte b = 0; b < count; b++) {
                    String title = packet.getDataInput().readUTF();
                    byte type = packet.getDataInput().readByte();
                    short itemId = packet.getDataInput().readShort();
                    short iconId = packet.getDataInput().readShort();
                    GameItem item = new InventoryItem(type, itemId, iconId, "", (byte) 0);
                    item.title = title;
                    item.info = packet.getDataInput().readUTF();
                    item.parseInfo(item.info);
                    list.add(item);
                }
                JourneyScreen.instance.selectedItems = list;
                // Slot 0 of SelectionSlots mirrors the first selected item, or is cleared when the
                // count is 0.
                if (count == 0) {
                    SelectionSlots.slots[0] = null;
                } else {
                    SelectionSlots.slots[0] = (GameItem) list.get(0);
                }
                JourneyScreen.instance.refresh();
                return;
            }
            if (action == 2) {
                short id = packet.getDataInput().readShort();
                new StringBuffer("xoa da id = ").append(id).toString();
                JourneyScreen.instance.remove(id);
                return;
            }
            if (action == 3) {
                String title = packet.getDataInput().readUTF();
                byte type = packet.getDataInput().readByte();
                short itemId = packet.getDataInput().readShort();
                packet.getDataInput().readByte();
                short iconId = packet.getDataInput().readShort();
                GameItem item = new InventoryItem(type, itemId, iconId, "", (byte) 0);
                item.title = title;
                item.info = packet.getDataInput().readUTF();
                item.parseInfo(item.info);
                JourneyScreen.instance.items.add(item);
                new StringBuffer("item ").append(itemId).append(" icon ").append(iconId).append(" info ")
                        .append(item.info).toString();
                // After adding an item, slot 0 is cleared and the screen is refreshed.
                SelectionSlots.slots[0] = null;
                JourneyScreen.instance.refresh();
                return;
            }
            if (action == 4) {
                ListScreen.instance = new ListScreen();
                ListScreen.instance.title = packet.getDataInput().readUTF();
                byte count = packet.getDataInput().readByte();
                new StringBuffer("size=").append(count).toString();
                // Both arrays are sized by the count; a count read as negative makes the array
                // creation throw, and the exception is caught below.
                ListScreen.instance.names = new String[count];
                ListScreen.instance.values = new short[count];
                for (byte b = 0; b < count; b++) {
                    ListScreen.instance.names[b] = packet.getDataInput().readUTF();
                    ListScreen.instance.values[b] = packet.getDataInput().readShort();
                }
                ListScreen.instance.show(GameContext.display);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Action 0 opens a fresh ranking screen on menu tab 3 with an empty item list. Actions 1 and 2
     * load a rank table, action 3 reloads the item list, and other actions are ignored.
     */
    public static void handleRankingScreen(PacketBuffer packet) {
        try {
            byte action;
            if ((action = packet.getDataInput().readByte()) == 0) {
                (RankingScreen.instance = new RankingScreen()).show(GameContext.display);
                RankingScreen.instance.selected = null;
                MainMenu.getInstance().setTab((byte) 3);
                RankingScreen.items = new ObjectList();
                return;
            }
            if (action != 1 && action != 2) {
                if (action == 3) {
                    RankingScreen.items.clear();
                    byte count = packet.getDataInput().readByte();
                    for (short i = 0; i < count; i++) {
                        byte type = packet.getDataInput().readByte();
                        short itemId = packet.getDataInput().readShort();
                        // The loop index is passed as the item's third argument, so items are
                        // numbered 0, 1, 2 in arrival order.
                        GameItem item = new GameItem(type, itemId, i);
                        RankingScreen.items.add(item);
                    }
                    RankingScreen.instance.rebuild();
                }
                return;
            }
            byte count = packet.getDataInput().readByte();
            RankingScreen.instance.mode = 0;
            // The mode is 1 only for exactly nine entries; any other count leaves it at 0.
            if (count == 9) {
                RankingScreen.instance.mode = 1;
            }
            ((RankingScreen) RankingScreen.instance).page = 1;
            RankingScreen.instance.scroll = 0;
            RankEntry[] entries = new RankEntry[count];
            // Entries arrive last-to-first
            for (int i = count - 1; i >= 0; i--) {
                byte rank = packet.getDataInput().readByte();
                String name = packet.getDataInput().readUTF();
                short icon = packet.getDataInput().readShort();
                int score = packet.getDataInput().readInt();
                byte level = packet.getDataInput().readByte();
                // Because the loop runs downward, the first record read gets index count-1; with
                // count 3, records fill slots 2, 1 and 0. The score is set after construction.
                entries[i] = new RankEntry((short) i, rank, name, 0, 0, icon, level);
                entries[i].score = score;
            }
            RankingScreen.instance.setEntries(entries);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Action 0 opens an ExchangeScreen with a read title and resets the item list shared with
     * RankingScreen. Action 1 fills that list with priced items, and action 2 selects an index.
     */
    public static void handleExchangeScreen(PacketBuffer packet) {
        try {
            byte action;
            if ((action = packet.getDataInput().readByte()) == 0) {
                (ExchangeScreen.instance = new ExchangeScreen()).title = packet.getDataInput().readUTF();
                ExchangeScreen.instance.show(GameContext.display);
                ExchangeScreen.instance.selected = null;
                MainMenu.getInstance().setPage((byte) 1);
                RankingScreen.items = new ObjectList();
                return;
            }
            if (action == 1) {
                RankingScreen.items.clear();
                byte count = packet.getDataInput().readByte();
                // One flag per item, in the same order as the items added to RankingScreen.items,
                // is passed to the screen before it rebuilds.
                byte[] flags = new byte[count];
                for (short i = 0; i < count; i++) {
                    byte slot = packet.getDataInput().readByte();
                    byte type = packet.getDataInput().readByte();
                    short itemId = packet.getDataInput().readShort();
                    // Per item: slot, type, item id, int price, then the flag byte.
                    int price = packet.getDataInput().readInt();
                    GameItem item = new GameItem(type, itemId, slot, price);
                    RankingScreen.items.add(item);
                    flags[i] = packet.getDataInput().readByte();
                }
                ExchangeScreen.instance.setFlags(flags);
                ExchangeScreen.instance.rebuild();
                return;
            }
            if (action != 2) {
                return;
            }
            byte index = packet.getDataInput().readByte();
            ExchangeScreen.instance.select(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
