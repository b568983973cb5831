/*
 * Decodes incoming server packets and applies them to client state: dialogs with button lists,
 * quest lists, party and friend lists, chat lines, actor appearance, effects, skills and lobby
 * screens. Each public handler reads fields from packet.input() in a fixed order that must match
 * the sender's layout, then updates static state in LocalPlayer, GameWorldScreen or Game and opens
 * or refreshes screens. The private readers build Quest and ActorTemplate objects from the same
 * stream, so a handler and the readers it calls consume bytes one after another. Every handler
 * wraps its work in a catch-all, so a malformed packet stops decoding partway and keeps any
 * changes already made.
 */
package unnamed;

import com.silvershield.onepiece.GameMidlet;

public final class PacketHandler extends BaseHandler {

    /**
     * Five rows of three consecutive ids from 180 to 194; row r holds 180+3r through 182+3r, so
     * row 2 is {186, 187, 188}.
     */
    private short[][] frameIds = new short[][]{{180, 181, 182}, {183, 184, 185}, {186, 187, 188}, {189, 190, 191}, {192, 193, 194}};

    public static byte mode2;

    /**
     * Shared by all instances; onMapObjectUpdate takes its value and then increments it for each
     * newly added skill, so uids count up across packets.
     */
    private static short nextIndex;

    private int counter = 0;

    public static byte flags;


    /**
     * The header is type, dialog id, page, title and a button count, followed by one record per
     * button. Each record starts with the button label, and the fields after it depend on type.
     * Type 1 adds area and renderer bytes. Type 3 adds an item id and kind. Type 4 adds an item
     * id. Type 5 adds an item id. Type 6 adds an item id and a renderer. Types 2 and unknown types
     * carry only the label.
     */
    public final void onInventoryPacket(PacketBuffer packet) {
        try {
            byte type = packet.input().readByte();
            short dialogId = packet.input().readShort();
            byte page = packet.input().readByte();
            String title = packet.input().readUTF();
            byte count = packet.input().readByte();
            ObjectList buttons = new ObjectList();

            // Every field of a record must be read, even when it goes unused, or the next label
            // would be read from the middle of a field.
            for (int i = 0; i < count; i++) {
                Button button = new Button(packet.input().readUTF(), null);
                if (type == 1) {
                    byte area = packet.input().readByte();
                    byte renderer = packet.input().readByte();
                    // type is already 1 in this branch, so only the sign of area matters: a
                    // negative area leaves the button without an area, but the renderer is still
                    // set.
                    if (type == 1 && area >= 0) {
                        button.setArea(BaseHandler.DEFAULT_KIND, 1, area, 0);
                    }

                    button.setRenderer(BaseHandler.rendererFor(renderer));
                } else if (type == 3) {
                    short itemId = packet.input().readShort();
                    byte itemKind = packet.input().readByte();
                    if (itemKind == 7) {
                        ConsumableItem consumable;
                        // The consumable cache is keyed by the item id as decimal text, so id 57
                        // looks up "57"; a miss leaves the button without a model.
                        if ((consumable = (ConsumableItem) Item.cacheU.find(new StringBuffer().append(itemId).toString())) != null) {
                            button.setModel(new Item(itemKind, consumable.index, (short) 0));
                        }
                    } else {
                        ItemRegistry entry;
                        // Kind 4 needs a registry entry that is marked available. Kinds other than
                        // 7 and 4 read both fields but attach no model.
                        if (itemKind == 4 && (entry = ItemRegistry.findById(itemId)) != null && entry.isAvailable) {
                            button.setModel(new Item(itemKind, entry.id, (short) 0));
                        }
                    }
                } else if (type == 4) {
                    short itemId = packet.input().readShort();
                    button.setModel(new Item((byte) 104, itemId, (short) 0));
                } else if (type == 5) {
                    short itemId = packet.input().readShort();
                    // The loop index becomes the item's position, so the third button's item gets
                    // position 2.
                    button.setModel(new Item((byte) 100, (short) i, itemId, (short) 0, (byte) 0, (byte) 0));
                } else if (type == 6) {
                    short itemId = packet.input().readShort();
                    byte renderer = packet.input().readByte();
                    button.setModel(new Item((byte) 100, (short) i, itemId, (short) 0, (byte) 0, (byte) 0));
                    button.setRenderer(BaseHandler.rendererFor(renderer));
                }

                buttons.add(button);
            }

            // Type 2 opens with an empty title and discards the title read above. Its page is set
            // after opening instead of being passed to open.
            if (type == 2) {
                Game.dialogScreen.open(buttons, "", dialogId, (byte) 2, false, 0, true);
                Game.dialogScreen.page = page;
                return;
            }

            // Type 1 opens with style 4. Types 3 to 6 and any unknown type open with style 2.
            int style = 2;
            if (type == 1) {
                style = 4;
            }

            Game.dialogScreen.open(buttons, style, page, dialogId, title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Action 0 replaces the quest list. Action 1 adds or replaces one quest. Action 2 removes a
     * quest by id. Action 5 opens a quest screen. After any action, players in state 2 are reset
     * and Lobby.ready is recomputed from the list.
     */
    public final void onItemListPacket(PacketBuffer packet) {
        try {
            ObjectList quests = new ObjectList();
            byte action;
            // For action 0, each count directly precedes its run, so loot, bag and store records
            // must be read in that order. For example, counts 2, 0 and 1 give a list of three
            // quests.
            if ((action = packet.input().readByte()) == 0) {
                byte lootCount = packet.input().readByte();
                for (int i = 0; i < lootCount; i++) {
                    quests.add(readLootItem(packet));
                }

                byte bagCount = packet.input().readByte();
                for (int i = 0; i < bagCount; i++) {
                    quests.add(readBagItem(packet));
                }

                byte storeCount = packet.input().readByte();
                for (int i = 0; i < storeCount; i++) {
                    quests.add(readStoreItem(packet));
                }

                LocalPlayer.questList = quests;
            } else if (action == 1) {
                // The source byte picks the reader: 0 for loot, 1 for bag, 2 for store. A loot
                // quest also becomes the dungeon unless its kind is 2.
                byte source = packet.input().readByte();
                Quest quest = null;
                if (source == 0) {
                    if ((quest = readLootItem(packet)).kind != 2) {
                        LocalPlayer.dungeon = quest;
                    }
                } else if (source == 1) {
                    quest = readBagItem(packet);
                    if (GameWorldScreen.lastLevel == 14) {
                        GameWorldScreen.queueCommand(14, 1);
                    }
                } else if (source == 2) {
                    quest = readStoreItem(packet);
                    if (GameWorldScreen.lastLevel == 14) {
                        GameWorldScreen.queueCommand(14, 1);
                    }
                }

                // Removing any entry with the same id first keeps one entry per id. The new copy
                // then goes to the end of the list instead of the old position.
                Quest existing;
                if ((existing = Quest.findById(quest.id)) != null) {
                    LocalPlayer.questList.remove(existing);
                }

                if (quest != null) {
                    LocalPlayer.questList.add(quest);
                }
            } else if (action == 2) {
                Quest quest;
                if ((quest = Quest.findById(packet.input().readShort())) != null) {
                    LocalPlayer.questList.remove(quest);
                }
            } else {
                Quest quest;
                if (action == 5 && (quest = Quest.findById(packet.input().readShort())) != null) {
                    Game.resetDialogs();
                    BaseScreen2 screen;
                    (screen = new BaseScreen2()).open(quest, true);
                    Game.showDialog(screen);
                }
            }

            // This runs after every action, including unrecognized ones and action 5 with an
            // unknown id.
            for (int i = 0; i < GameWorldScreen.players.size(); i++) {
                Actor actor;
                if ((actor = (Actor) GameWorldScreen.players.get(i)).state == 2) {
                    actor.reset();
                }
            }

            // ready ends true only if some quest has state 0 or 2, which the readers give to loot
            // and store entries. A list of bag entries alone leaves it false. The scan stops at
            // the first match.
            Lobby.ready = false;

            for (int i = 0; i < LocalPlayer.questList.size(); i++) {
                Quest quest;
                if ((quest = (Quest) LocalPlayer.questList.get(i)).state == 0 || quest.state == 2) {
                    Lobby.ready = true;
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stream order is: id, kind, one discarded byte, title, target id, fallback id, text, bar
     * type, subtitle, label and description. On a read error, the partly filled quest is returned,
     * or null if the id itself failed.
     */
    private static Quest readStoreItem(PacketBuffer packet) {
        Quest quest = null;

        try {
            short questId = packet.input().readShort();
            (quest = new Quest(questId)).state = 2;
            quest.kind = packet.input().readByte();
            // This byte is consumed only to keep later fields aligned; its value is dropped.
            packet.input().readByte();
            quest.title = packet.input().readUTF();
            quest.targetId = packet.input().readShort();
            quest.fallbackId = packet.input().readShort();
            quest.text = packet.input().readUTF();
            byte barType = packet.input().readByte();
            ValueBar bar = new ValueBar(barType);
            quest.typeQuests.add(bar);
            quest.subtitle = packet.input().readUTF();
            quest.label = packet.input().readUTF();
            quest.description = packet.input().readUTF();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return quest;
    }

    /**
     * Unlike the loot and store layouts, description and subtitle come before a variable list of
     * bars, and label and level follow the bars. For example, a bar count of 2 with types 1 and 3
     * consumes 9 bytes: the count, 1+6 bytes for the first bar and 1 byte for the second.
     */
    private static Quest readBagItem(PacketBuffer packet) {
        Quest quest = null;

        try {
            short questId = packet.input().readShort();
            (quest = new Quest(questId)).state = 1;
            quest.kind = packet.input().readByte();
            packet.input().readByte();
            quest.title = packet.input().readUTF();
            quest.targetId = packet.input().readShort();
            quest.description = packet.input().readUTF();
            quest.subtitle = packet.input().readUTF();
            byte barCount = packet.input().readByte();

            for (int i = 0; i < barCount; i++) {
                byte barType = packet.input().readByte();
                ValueBar bar = new ValueBar(barType);
                // bar types 1 and 2 carry three extra values
                if (barType == 2 || barType == 1) {
                    bar.set(packet.input().readShort(), packet.input().readShort(), packet.input().readShort());
                }

                quest.typeQuests.add(bar);
            }

            quest.label = packet.input().readUTF();
            quest.level = packet.input().readShort();
            return quest;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return quest;
    }

    /**
     * The layout matches the store record up to the text field. It then has bar type, subtitle,
     * label and a required level, with no fallback id or description.
     */
    private static Quest readLootItem(PacketBuffer packet) {
        Quest quest = null;

        try {
            short questId = packet.input().readShort();
            (quest = new Quest(questId)).state = 0;
            quest.kind = packet.input().readByte();
            packet.input().readByte();
            quest.title = packet.input().readUTF();
            quest.targetId = packet.input().readShort();
            quest.text = packet.input().readUTF();
            // The bar type comes before the subtitle in the stream, although the bar object is
            // built after the subtitle is read.
            byte barType = packet.input().readByte();
            quest.subtitle = packet.input().readUTF();
            ValueBar bar = new ValueBar(barType);
            quest.typeQuests.add(bar);
            quest.label = packet.input().readUTF();
            quest.requiredLevel = packet.input().readShort();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return quest;
    }

    /**
     * Looks up the actor under type 2 by id, then sets speed and label. It sets the map pose at
     * that actor's current position from two bytes. Any exception is dropped without being
     * printed.
     */
    public static void onCharacterStatus(PacketBuffer packet) {
        try {
            Actor actor;
            (actor = Actor.find((int) packet.input().readShort(), (byte) 2)).speed = packet.input().readShort();
            actor.label = packet.input().readUTF();
            byte poseA = packet.input().readByte();
            byte poseB = packet.input().readByte();
            Game.mapView.setPose(actor.posX, actor.posY, poseA, poseB);
        } catch (Exception e) {
        }

    }

    /**
     * Action 5 replaces the party. Action 1 adds or updates one member. Action 2 removes a member.
     * Action 3 clears the party. Actions 0 and 7 only post join or leave messages. The shop screen
     * refreshes only when the party size changed and the shop is the active screen.
     */
    public static void onPartyUpdate(PacketBuffer packet) {
        try {
            // The size before the change, compared at the end; for example, 3 members before and 4
            // after an add triggers the refresh.
            int previousSize = LocalPlayer.party.size();
            byte action;
            if ((action = packet.input().readByte()) == 5) {
                LocalPlayer.party.clear();
                byte memberCount = packet.input().readByte();

                for (int i = 0; i < memberCount; i++) {
                    short memberId = packet.input().readShort();
                    ActorTemplate member;
                    (member = new ActorTemplate(memberId)).update(packet.input().readUTF(), packet.input().readShort(), packet.input().readByte(), packet.input().readByte());
                    LocalPlayer.party.add(member);
                }

                // A member whose id matches the templateId of a world player in state 0 copies
                // that player's three stats. Members with no such player keep their current stats.
                for (int i = 0; i < GameWorldScreen.players.size(); i++) {
                    Actor actor = (Actor) GameWorldScreen.players.get(i);

                    for (int j = 0; j < LocalPlayer.party.size(); j++) {
                        ActorTemplate member;
                        if ((member = (ActorTemplate) LocalPlayer.party.get(j)).id == actor.templateId && actor.state == 0) {
                            member.setStats(actor.statA, actor.statB, actor.statC);
                        }
                    }
                }
            } else if (action == 1) {
                short memberId;
                ActorTemplate member;
                // An unknown id appends a new member. A known id is updated in place and keeps its
                // list position.
                if ((member = ActorTemplate.find(memberId = packet.input().readShort(), LocalPlayer.party)) == null) {
                    member = new ActorTemplate(memberId);
                    LocalPlayer.party.add(member);
                }

                member.update(packet.input().readUTF(), packet.input().readShort(), packet.input().readByte(), packet.input().readByte());

                for (int i = 0; i < GameWorldScreen.players.size(); i++) {
                    Actor actor = (Actor) GameWorldScreen.players.get(i);
                    if (memberId == actor.templateId && actor.state == 0) {
                        member.setStats(actor.statA, actor.statB, actor.statC);
                    }
                }
            } else if (action == 2) {
                ActorTemplate member;
                if ((member = ActorTemplate.find(packet.input().readShort(), LocalPlayer.party)) != null) {
                    LocalPlayer.party.remove(member);
                }
            } else if (action == 3) {
                LocalPlayer.party.clear();
            } else if (action == 0) {
                // Both messages read the sender id and name. They differ in message type, 1 for
                // join and 5 for leave, and in text.
                ActorTemplate.addMessage(packet.input().readShort(), (byte) 1, packet.input().readUTF(), Strings.MSG_JOIN, 0, 0);
            } else if (action == 7) {
                ActorTemplate.addMessage(packet.input().readShort(), (byte) 5, packet.input().readUTF(), Strings.MSG_LEAVE, 0, 0);
            }

            if (LocalPlayer.party.size() == previousSize || Game.activeScreen != ShopScreen.getInstance()) {
                return;
            }

            ShopScreen.getInstance().refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up an actor by id and type byte. If there is no match, it returns without reading the
     * text. The filtered text is always stored as the actor's chat, but it is only logged to the
     * chat box for actors in state 0.
     */
    public static void onPlayerTitle(PacketBuffer packet) {
        try {
            Actor actor;
            if ((actor = Actor.find((int) packet.input().readShort(), packet.input().readByte())) == null) {
                return;
            }

            String text = GameMidlet.filterText(packet.input().readUTF());
            actor.chat = text;
            if (actor.state != 0) {
                return;
            }

            // The logged line is the actor's name, then ": ", then the text, under the private
            // channel.
            Game.chatBox.addMessage(Strings.CHAT_PRIVATE, "", new StringBuffer(String.valueOf(actor.name)).append(": ").append(text).toString(), (byte) 1, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each known channel is matched by exact string equality. Guild, party, clan and trade use
     * message type 1; shout and world use 0. Any other channel becomes a system message prefixed
     * with its own name, so channel "X" and text "hi" log as "X: " plus "hi". Exceptions are
     * dropped silently.
     */
    public static void onChatMessage(PacketBuffer packet) {
        try {
            String channel = packet.input().readUTF();
            String text;
            // Text that is null or blank after filtering is dropped before the channel is checked.
            if ((text = GameMidlet.filterText(packet.input().readUTF())) == null || text.trim().length() == 0) {
                return;
            }

            if (channel.compareTo(Strings.CHAT_PRIVATE) == 0) {
                Game.chatBox.addMessage(channel, new StringBuffer(String.valueOf(Strings.CHAT_PRIVATE_PREFIX)).append(": ").toString(), text, (byte) 1, false);
                return;
            }

            if (channel.compareTo(Strings.CHAT_GUILD) == 0) {
                Game.chatBox.addMessage(channel, "", text, (byte) 1, false);
                return;
            }

            if (channel.compareTo(Strings.CHAT_PARTY) == 0) {
                Game.chatBox.addMessage(channel, "", text, (byte) 1, false);
                return;
            }

            if (channel.compareTo(Strings.CHAT_CLAN) == 0) {
                Game.chatBox.addMessage(channel, "", text, (byte) 1, false);
                return;
            }

            if (channel.compareTo(Strings.CHAT_TRADE) == 0) {
                Game.chatBox.addMessage(channel, "", text, (byte) 1, false);
                return;
            }

            if (channel.compareTo(Strings.CHAT_SHOUT) == 0) {
                Game.chatBox.addMessage(channel, "", text, (byte) 0, false);
                return;
            }

            if (channel.compareTo(Strings.CHAT_WORLD) == 0) {
                Game.chatBox.addMessage(channel, "", text, (byte) 0, false);
                return;
            }


            Game.chatBox.addSystemMessage(channel, new StringBuffer(String.valueOf(channel)).append(": ").toString(), text, (byte) 0, false);
        } catch (Exception e) {
        }

    }

    /**
     * Reads the actor id and type, then skin, hair, a slot count, per-slot records and up to three
     * trailing ids. Type 1 actors take the slot array through setEquipHigh, and all other types
     * through setEquipLow.
     */
    public final void onCharacterWearing(PacketBuffer packet) {
        try {
            short actorId = packet.input().readShort();
            byte actorType = packet.input().readByte();
            Actor actor;
            if ((actor = Actor.find((int) actorId, actorType)) == null) {
                return;
            }

            String name = actor.name;
            new StringBuffer("update charwearing name=").append(name).toString();
            actor.setSkin(packet.input().readShort());
            actor.setHair(packet.input().readShort());

            byte equipCount;
            short[] equipment = new short[equipCount = packet.input().readByte()];
            for (int i = 0; i < equipment.length; i++) {
                equipment[i] = -1;
            }

            for (int i = 0; i < equipCount; i++) {
                // Each slot record starts with a flag byte and ends with the slot's id short; a
                // full item is read in between only for the local player when the flag is 1.
                byte hasItem = packet.input().readByte();
                // the local player also receives the full item data
                if (hasItem == 1 && actor == GameWorldScreen.playerData) {
                    // The item is stored in the player's inventory under the slot index as text,
                    // so slot 2 goes under "2". When usesMod is 1, its plus value becomes the
                    // player's frame index.
                    Item item = readMonster(packet);
                    ((Actor) GameWorldScreen.playerData).inventory.put(new StringBuffer().append(i).toString(), item);
                    if (item.usesMod == 1) {
                        ((Actor) GameWorldScreen.playerData).frameIndex = item.plus;
                    }
                }

                equipment[i] = packet.input().readShort();
            }

            if (actorType == 1) {
                actor.setEquipHigh(equipment);
            } else {
                actor.setEquipLow(equipment);
            }

            // Only the local player's changes refresh the main screen entries, when that screen is
            // active, and mark the tab and slots for reload.
            if (actor == GameWorldScreen.playerData) {
                if (Game.activeScreen == Game.mainScreen) {
                    for (int i = 0; i < Game.mainScreen.entries.size(); i++) {
                        BaseScreen menuScreen;
                        (menuScreen = (BaseScreen) Game.mainScreen.entries.get(i)).refresh();
                    }
                }

                TabScreen.reloadTab = true;
                SlotGroup.refreshSlots(false);
            }

            // missing trailing values default to -1
            short capeId;
            // Each trailing value has its own catch, so a packet that ends after the cape id still
            // sets the cape and gives badge and mount -1.
            try {
                capeId = packet.input().readShort();
            } catch (Exception e) {
                capeId = -1;
            }
            actor.setCape(capeId);
            short badgeId;
            try {
                badgeId = packet.input().readShort();
            } catch (Exception e) {
                badgeId = -1;
            }
            actor.setBadge(badgeId);
            short mountId;
            try {
                mountId = packet.input().readShort();
            } catch (Exception e) {
                mountId = -1;
            }
            actor.setMount(mountId);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A length of zero or less reads no bytes and passes null data to the effect player. Otherwise
     * exactly length bytes follow the header.
     */
    public static void onRawData(PacketBuffer packet) {
        try {
            byte effectId = packet.input().readByte();
            short length = packet.input().readShort();
            byte[] data = null;
            if (length > 0) {
                data = new byte[length];

                for (int i = 0; i < data.length; i++) {
                    data[i] = packet.input().readByte();
                }
            }

            Game.effects.play(effectId, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Action 0 shows a skill dialog. Action 1 adds or replaces a skill in the list. Action 2
     * updates a skill's cost. Action 3 removes a skill from the bars and the list. Actions 0 and 1
     * read a skill record first and also recompute cheatEnabled.
     */
    public final void onMapObjectUpdate(PacketBuffer packet) {
        try {
            byte action;
            if ((action = packet.input().readByte()) == 0 || action == 1) {
                Skill skill;
                // A null skill ends the handler before any dialog, list change or flag update.
                if ((skill = readUnit(packet)) == null) {
                    return;
                }

                if (action == 0) {
                    BaseScreen2 screen;
                    (screen = new BaseScreen2()).open(skill);
                    Game.showDialog(screen);
                } else if (action == 1) {
                    Item existing;
                    // A replacement keeps the old uid and takes the old entry's place; only new
                    // skills draw a fresh uid from the shared counter.
                    if ((existing = Skill.findById(skill.typeId)) != null) {
                        skill.uid = existing.uid;
                        LocalPlayer.skillList.set(skill, LocalPlayer.skillList.indexOf(existing));
                    } else {
                        skill.uid = nextIndex++;
                        LocalPlayer.skillList.add(skill);
                    }

                    // Sorting runs after every add or replace, so list order comes from sortItems
                    // rather than arrival order.
                    LocalPlayer.skillList = Item.sortItems(LocalPlayer.skillList);
                }

                if (action == 1) {
                    if (skill.kind3 == 1) {
                        if (skill.level == 1) {
                            // A new level 1 skill goes into the first slot with no unit. When
                            // every slot is taken, the skill is not placed.
                            boolean placed = false;

                            // put the new skill into the first free slot of the current bar
                            for (int i = 0; i < LocalPlayer.skillBars[0].length && !placed; i++) {
                                TileSlot slot;
                                if ((slot = LocalPlayer.skillBars[LocalPlayer.skillSet][i]).unit == null) {
                                    UnitInfo info;
                                    (info = new UnitInfo(skill.typeId, (short) -1)).uid = skill.uid;
                                    info.index = skill.index;
                                    info.flagged = skill.kind3 == 2;
                                    LocalPlayer.setSkillSlot(i, info, null);
                                    placed = true;
                                }
                            }
                        } else if (skill.level > 1) {
                            // The icon strip is built only when the icon reference and its data
                            // exist; otherwise the drop bubble is shown with a null strip.
                            ImageRef icon = Skill.getIconRef(skill.index);
                            ImageStrip strip = null;
                            if (icon != null && icon.data != null) {
                                strip = new ImageStrip(icon.data, GameImage.load(icon.data.path), GameImage.loadMask(icon.data.path));
                            }

                            // The bubble is drawn above the player, at the player's y minus
                            // baseOffset.
                            GameWorldScreen.addBubbleWithIcon(Strings.MSG_DROP, GameWorldScreen.playerData.posX, GameWorldScreen.playerData.posY - GameWorldScreen.playerData.baseOffset, (byte) 2, strip, 0);
                        }
                    }

                    LocalPlayer.rebuildQuickSlots();
                }

                // When cheatEnabled is set, it is cleared and then set again only if some listed
                // skill has level -1 and either is not kind3 3 or has availableCount below
                // rankLevel. When cheatEnabled is clear, only the incoming skill's level is
                // checked.
                if (LocalPlayer.cheatEnabled) {
                    LocalPlayer.cheatEnabled = false;

                    for (int i = 0; i < LocalPlayer.skillList.size(); i++) {
                        Skill listed;
                        if ((listed = (Skill) LocalPlayer.skillList.get(i)).level == -1
                                && (listed.kind3 != 3 || SkillMenu.availableCount < LocalPlayer.rankLevel)) {
                            LocalPlayer.cheatEnabled = true;
                            break;
                        }
                    }
                } else if (skill.level == -1) {
                    LocalPlayer.cheatEnabled = true;
                }
            }

            Skill updated;
            // The new cost is read only when the id is known. An unknown id leaves the cost bytes
            // unread.
            if (action == 2 && (updated = Skill.findById(packet.input().readShort())) != null) {
                updated.cost = packet.input().readShort();
            }

            if (action == 3) {
                short skillId;
                Skill removed = Skill.findById(skillId = packet.input().readShort());

                // Every slot in every bar set that refers to the removed id is emptied before the
                // skill leaves the list and the quick slots are rebuilt.
                for (int i = 0; i < LocalPlayer.skillBars.length; i++) {
                    for (int j = 0; j < LocalPlayer.skillBars[i].length; j++) {
                        TileSlot slot;
                        if ((slot = LocalPlayer.skillBars[i][j]).unit != null && slot.unit.kindId == skillId) {
                            slot.unit = null;
                        }
                    }
                }

                LocalPlayer.skillList.remove(removed);
                LocalPlayer.rebuildQuickSlots();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Action 0 posts an invite message. Action 1 removes the first friend with a matching int id.
     * Action 2 replaces the list and refreshes the current list screen. Action 3 appends one
     * friend. Any other action reads nothing further.
     */
    public final void onFriendListPacket(PacketBuffer packet) {
        try {
            byte action;
            if ((action = packet.input().readByte()) == 0) {
                ActorTemplate.addMessage(packet.input().readShort(), (byte) 0, packet.input().readUTF(), Strings.MSG_INVITE, 0, 0);
                return;
            }

            if (action == 1) {
                int friendId = packet.input().readInt();

                for (int i = 0; i < LocalPlayer.friendList.size(); i++) {
                    ActorTemplate friend;
                    if ((friend = (ActorTemplate) LocalPlayer.friendList.get(i)).id == friendId) {
                        LocalPlayer.friendList.remove(friend);
                        return;
                    }
                }

                return;
            }

            if (action == 2) {
                ObjectList friends = new ObjectList();
                byte count = packet.input().readByte();

                for (int i = 0; i < count; i++) {
                    ActorTemplate friend;
                    if ((friend = readFriend(packet)) != null) {
                        friends.add(friend);
                    }
                }

                // The new list is also given to the current Config2 screen, which is cast to
                // ListDialog, so both refer to the same list.
                LocalPlayer.friendList = friends;
                Config2.refreshList = true;
                ((ListDialog) Config2.current()).entries = LocalPlayer.friendList;
                Config2.current().refresh();
                // suppressed skips the screen transition once, and it is cleared whether or not it
                // was set.
                if (!ChatFilter.suppressed) {
                    Config2.current().enterFrom(Game.listScreen);
                }

                ChatFilter.suppressed = false;
                return;
            }

            ActorTemplate friend;
            if (action != 3 || (friend = readFriend(packet)) == null) {
                return;
            }

            LocalPlayer.friendList.add(friend);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads mode, title, selection and an entry count, then entries whose layout depends on mode.
     * Mode 2 builds an ItemPanel, mode 9 builds an ItemDetail, and any other mode builds a
     * GradeSelectScreen. Each new screen is stored in its class's instance field and entered from
     * the list screen.
     */
    public final void onLobbyUpdate(PacketBuffer packet) {
        try {
            byte mode = packet.input().readByte();
            String title = packet.input().readUTF();
            byte selection = packet.input().readByte();

            ObjectList entries = new ObjectList();

            byte count = packet.input().readByte();

            for (int i = 0; i < count; i++) {
                ActorTemplate entry;
                // isModeActive is checked before mode 9, so a mode it accepts uses the brief
                // reader even if it is 9. Null entries are skipped, but their bytes have already
                // been read.
                if (GradeSelectScreen.isModeActive(mode)) {
                    entry = readBriefCharacter(packet);
                } else if (mode == 9) {
                    entry = readCharacter(packet);
                } else {
                    entry = readFriend(packet);
                }

                if (entry != null) {
                    entries.add(entry);
                }
            }

            // The ItemPanel and GradeSelectScreen are set non-interactive after entering; the
            // ItemDetail path sets no such flag.
            if (mode == 2) {
                (ItemPanel.instance = new ItemPanel(mode, entries, title, selection)).enterFrom(Game.listScreen);
                ItemPanel.instance.interactive = false;
                return;
            }

            if (mode == 9) {
                (ItemDetail.instance = new ItemDetail(entries, (byte) 0, (byte) 0)).enterFrom(Game.listScreen);
                return;
            }

            (GradeSelectScreen.instance = new GradeSelectScreen(mode, entries, title, selection)).enterFrom(Game.listScreen);
            GradeSelectScreen.instance.interactive = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stream order is: int id, name, then level, hp, mp and rank as shorts, a mode byte, a title
     * and an icon id. The entry is marked self when its name equals the local player's name. On a
     * read error, the partly filled entry is returned.
     */
    private static ActorTemplate readFriend(PacketBuffer packet) {
        ActorTemplate friend = null;

        try {
            int friendId = packet.input().readInt();
            (friend = new ActorTemplate(friendId)).label = packet.input().readUTF();
            if (friend.label.compareTo(GameWorldScreen.playerData.name) == 0) {
                friend.self = true;
            }

            friend.level = packet.input().readShort();
            friend.hp = packet.input().readShort();
            friend.mp = packet.input().readShort();
            friend.rank = packet.input().readShort();
            friend.mode = packet.input().readByte();
            friend.title = packet.input().readUTF();
            friend.iconId = packet.input().readShort();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return friend;
    }


}
