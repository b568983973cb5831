/*
 * Reads server packets from a PacketBuffer's data input, always in a fixed field order, and
 * applies each one to shared static game state. That state includes the option dialog, the
 * player's quest, party, friend and skill lists, the skill bars, actor appearance, the chat log
 * and several windows. Each handler consumes its fields strictly in wire order, so reordering or
 * skipping one read shifts every later field. Quest and party-member records are parsed by private
 * static readers that return a new object, or whatever was filled before a read threw. Most
 * handlers catch every exception, print it and stop, and any state already changed stays changed.
 */
package game6;

import game6.com.silvershield.onepiece.GameMidlet;

// Decodes incoming server packets for dialogs, quests, friends, party members, skills and chat.
public final class PacketHandler extends BaseScreen {
    private short[][] frameIds = {{180, 181, 182}, {183, 184, 185}, {186, 187, 188}, {189, 190, 191}, {192, 193, 194}};
    /**
     * Serial given to each skill newly added in handleObjectUpdate, assigned before the increment,
     * so the first gets 0. Being a short, the compound increment wraps from 32767 to -32768.
     */
    private static short nextSerial;
    private int state = 0;
    public static byte currentMode;

    /**
     * Wire layout: dialogType byte, dialogId short, focus byte, title UTF, count byte, then count
     * buttons. Each button is a UTF label followed by fields that depend on the type: 1 adds frame
     * and icon bytes, 3 adds an object id short and object type byte, 4 and 5 add an object id
     * short, and 6 adds an object id short and an icon byte. Type 2 and unknown types carry the
     * label only. Because count is a signed byte, a wire value above 127 reads negative and no
     * buttons are built.
     */
    public final void handleDialogItems(PacketBuffer packet) {
        ActionButton actionButton;
        try {
            byte dialogType = packet.getDataInput().readByte();
            short dialogId = packet.getDataInput().readShort();
            byte focus = packet.getDataInput().readByte();
            String title = packet.getDataInput().readUTF();
            byte count = packet.getDataInput().readByte();

            ObjectList arrayList = new ObjectList();
            for (int i = 0; i < count; i++) {
                actionButton = new ActionButton(packet.getDataInput().readUTF(), null);

                if (dialogType == 1) {
                    byte frame = packet.getDataInput().readByte();
                    byte iconIndex = packet.getDataInput().readByte();
                    // A negative frame leaves the button without an icon-sheet area, but the icon
                    // chosen by iconIndex is still attached.
                    if (frame >= 0) {
                        actionButton.setArea(BaseScreen.iconSheet, 1, frame, 0);
                    }
                    actionButton.attach(BaseScreen.getIcon(iconIndex));
                } else if (dialogType == 3) {
                    short objectId = packet.getDataInput().readShort();
                    byte objectType = packet.getDataInput().readByte();
                    if (objectType == 7) {
                        // The description cache is keyed by the id's decimal string; for example
                        // id 42 is looked up as "42". On a cache miss or an object type other than
                        // 7 or 4, the button stays plain, but both fields have already been read,
                        // so the stream stays aligned.
                        ShopItem itemDesc = (ShopItem) Item.descCache.get(new StringBuffer().append(objectId).toString());
                        if (itemDesc != null) {
                            actionButton.attach(new Item(objectType, itemDesc.templateId, (short) 0));
                        }
                    } else if (objectType == 4) {
                        SpawnedItem npc = SpawnedItem.findById(objectId);
                        // Unknown or disabled spawned objects attach nothing.
                        if (npc != null && npc.enabled) {
                            actionButton.attach(new Item(objectType, npc.templateId, (short) 0));
                        }
                    }
                } else if (dialogType == 4) {
                    short objectId = packet.getDataInput().readShort();
                    actionButton.attach(new Item((byte) 104, objectId, (short) 0));
                } else if (dialogType == 5) {
                    short objectId = packet.getDataInput().readShort();
                    // Types 5 and 6 pass the loop index as the item's second field, so the third
                    // button's item records 2.
                    actionButton.attach(new Item((byte) 100, (short) i, objectId, (short) 0, (byte) 0, (byte) 0));
                } else if (dialogType == 6) {
                    short objectId = packet.getDataInput().readShort();
                    byte iconIndex = packet.getDataInput().readByte();
                    actionButton.attach(new Item((byte) 100, (short) i, objectId, (short) 0, (byte) 0, (byte) 0));
                    actionButton.attach(BaseScreen.getIcon(iconIndex));
                }
                arrayList.add(actionButton);
            }

            // Type 2 uses the seven-argument show with an empty title, so the title read from the
            // packet is not displayed. Focus is assigned after show, so it replaces whatever index
            // show selected.
            if (dialogType == 2) {
                Game.optionDialog.show(arrayList, "", dialogId, (byte) 2, false, 0, true);
                Game.optionDialog.focusIndex = focus;
            } else {
                // All other types use style 2, except type 1 (the icon-bearing buttons), which
                // uses style 4.
                int style = 2;
                if (dialogType == 1) {
                    style = 4;
                }
                Game.optionDialog.show(arrayList, style, focus, dialogId, title);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Action 0 replaces the whole quest list with three count-prefixed sections, read in order:
     * basic (category 0), with effects (category 1) and equip (category 2). Action 1 inserts or
     * replaces one quest of the given kind. Action 2 removes a quest by id. Action 5 opens a
     * dialog for a quest already in the list. After any action that does not throw, including
     * unknown actions, actors of kind 2 refresh their quest state and hasActiveQuest is
     * recomputed.
     */
    public final void handleItemUpdate(PacketBuffer packet) {
        try {
            ObjectList arrayList = new ObjectList();
            Quest quest;
            byte count;
            byte action = packet.getDataInput().readByte();
            if (action == 0) {
                byte basicCount = packet.getDataInput().readByte();
                for (int i = 0; i < basicCount; i++) {
                    quest = readItemBasic(packet);
                    arrayList.add(quest);
                }

                count = packet.getDataInput().readByte();
                for (int j = 0; j < count; j++) {
                    quest = readItemWithEffects(packet);
                    arrayList.add(quest);
                }

                count = packet.getDataInput().readByte();
                for (int j = 0; j < count; j++) {
                    quest = readItemEquip(packet);
                    arrayList.add(quest);
                }
                // The list is assigned only after all three sections are read, so an exception
                // earlier leaves the old list in place.
                Player.questList = arrayList;
            } else {
                Quest snackItem;
                if (action == 1) {
                    byte kind = packet.getDataInput().readByte();
                    snackItem = null;
                    if (kind == 0) {
                        snackItem = readItemBasic(packet);
                        // Basic quests of type 2 are stored but not made the current target.
                        if (snackItem.type != 2) {
                            Player.currentTarget = snackItem;
                        }
                    } else if (kind == 1) {
                        snackItem = readItemWithEffects(packet);
                        // Only the kind 1 and kind 2 quests advance step 14; basic quests never
                        // do.
                        if (GameScreen.selectedIndex == 14) {
                            GameScreen.advanceStep(14, 1);
                        }
                    } else if (kind == 2) {
                        snackItem = readItemEquip(packet);
                        if (GameScreen.selectedIndex == 14) {
                            GameScreen.advanceStep(14, 1);
                        }
                    }
                    // Any stored quest with the same id is removed before the new one is appended,
                    // so an update replaces the entry instead of duplicating it, and the entry
                    // moves to the end of the list.
                    Quest previous = Quest.findById(snackItem.questId);
                    if (previous != null) {
                        Player.questList.remove(previous);
                    }
                    if (snackItem != null) {
                        Player.questList.add(snackItem);
                    }
                } else {
                    Quest found;
                    if (action == 2) {
                        short questId = packet.getDataInput().readShort();
                        found = Quest.findById(questId);
                        if (found != null) {
                            Player.questList.remove(found);
                        }
                    } else if (action == 5) {
                        short questId = packet.getDataInput().readShort();
                        // An id not in the list does nothing; open dialogs are cleared only when
                        // there is a quest to show.
                        found = Quest.findById(questId);
                        if (found != null) {
                            Game.clearDialogs();
                            BaseScreen3 dialog = new BaseScreen3();
                            dialog.showQuest(found, true);
                            Game.openDialog(dialog);
                        }
                    }
                }
            }

            // Runs after every action, so actors of kind 2 see the list as it stands after this
            // packet.
            for (int j = 0; j < GameScreen.playersList.size(); j++) {
                Actor player = (Actor) GameScreen.playersList.get(j);
                if (player.kind == 2) {
                    player.refreshQuestState();
                }
            }
            // Set to true if any quest has category 0 or 2. A list holding only category-1 quests
            // leaves it false; for example, two effect quests and nothing else give false.
            ButtonSet.hasActiveQuest = false;
            for (int j = 0; j < Player.questList.size(); j++) {
                Quest entry = (Quest) Player.questList.get(j);
                if (entry.category == 0 || entry.category == 2) {
                    ButtonSet.hasActiveQuest = true;
                    break;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Wire layout: id short, type byte, one ignored byte, summary, npcId short, prevNpcId short,
     * textSource, entry type byte, title, notes, description. The quest gets category 2 and
     * exactly one ListEntry with no values. It returns null if the id read fails, otherwise the
     * quest filled up to the failing field.
     */
    private static Quest readItemEquip(PacketBuffer packet) {
        Quest snackItem = null;
        try {
            short questId = packet.getDataInput().readShort();
            snackItem = new Quest(questId);

            snackItem.category = 2;
            snackItem.type = packet.getDataInput().readByte();
            // This byte is read only to keep the stream aligned; its value is dropped. The same
            // applies in the other two readers.
            packet.getDataInput().readByte();
            snackItem.summary = packet.getDataInput().readUTF();
            snackItem.npcId = packet.getDataInput().readShort();
            snackItem.prevNpcId = packet.getDataInput().readShort();
            snackItem.textSource = packet.getDataInput().readUTF();

            byte entryType = packet.getDataInput().readByte();
            ListEntry option = new ListEntry(entryType);
            snackItem.typeQuest.add(option);
            snackItem.title = packet.getDataInput().readUTF();
            snackItem.notes = packet.getDataInput().readUTF();
            snackItem.description = packet.getDataInput().readUTF();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return snackItem;
    }

    /**
     * Category 1. Unlike the other readers, description comes before title, and a count-prefixed
     * list of entries follows. Only entries of type 1 or 2 carry three shorts of values, so the
     * entries [type 1, type 0] consume 1+6 bytes and then 1 byte. Notes and rank come last.
     */
    private static Quest readItemWithEffects(PacketBuffer packet) {
        Quest snackItem = null;
        try {
            short questId = packet.getDataInput().readShort();
            snackItem = new Quest(questId);
            snackItem.category = 1;
            snackItem.type = packet.getDataInput().readByte();
            packet.getDataInput().readByte();
            snackItem.summary = packet.getDataInput().readUTF();
            snackItem.npcId = packet.getDataInput().readShort();
            snackItem.description = packet.getDataInput().readUTF();
            snackItem.title = packet.getDataInput().readUTF();
            byte entryCount = packet.getDataInput().readByte();
            for (int i = 0; i < entryCount; i++) {
                byte entryType = packet.getDataInput().readByte();
                ListEntry option = new ListEntry(entryType);
                if (entryType == 2 || entryType == 1) {
                    option.setValues(packet.getDataInput().readShort(), packet.getDataInput().readShort(), packet.getDataInput().readShort());
                }
                snackItem.typeQuest.add(option);
            }
            snackItem.notes = packet.getDataInput().readUTF();
            snackItem.rank = packet.getDataInput().readShort();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return snackItem;
    }

    /**
     * Category 0. The entry type byte comes before the title on the wire, but its ListEntry is
     * added after the title is read. The record ends with the level requirement.
     */
    private static Quest readItemBasic(PacketBuffer packet) {
        Quest snackItem = null;
        try {
            short questId = packet.getDataInput().readShort();
            snackItem = new Quest(questId);

            snackItem.category = 0;
            snackItem.type = packet.getDataInput().readByte();
            packet.getDataInput().readByte();
            snackItem.summary = packet.getDataInput().readUTF();
            snackItem.npcId = packet.getDataInput().readShort();
            snackItem.textSource = packet.getDataInput().readUTF();
            byte entryType = packet.getDataInput().readByte();
            snackItem.title = packet.getDataInput().readUTF();
            ListEntry option = new ListEntry(entryType);
            snackItem.typeQuest.add(option);
            snackItem.notes = packet.getDataInput().readUTF();
            snackItem.levelReq = packet.getDataInput().readShort();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return snackItem;
    }

    /**
     * Looks up an actor of kind 2 by id and stores the effect id and text on it. It then spawns a
     * visual effect at the actor's position using the two trailing bytes as arguments.
     */
    public static void handleCharEffect(PacketBuffer packet) {
        try {
            short actorId = packet.getDataInput().readShort();
            Actor player = Actor.find((int) actorId, (byte) 2);
            player.effectId = packet.getDataInput().readShort();
            player.effectText = packet.getDataInput().readUTF();
            byte firstArg = packet.getDataInput().readByte();
            byte secondArg = packet.getDataInput().readByte();
            Game.effectLayer.spawn(player.posX, player.posY, firstArg, secondArg);
        } catch (Exception exception) {
            // malformed or unknown-actor packets are ignored
        }
    }

    /**
     * Maintains the party list. Action 5 replaces it, 1 inserts or updates one member, 2 removes
     * one, 3 clears it, and 0 and 7 show a request with request types 1 and 5. A member record is
     * id short, name UTF, stat short, job byte and status byte. Members matching an on-screen
     * actor of kind 0 by id copy that actor's hp, maxHp and level.
     */
    public static void handleFriendUpdate(PacketBuffer packet) {
        try {
            // Captured before any change so that the refresh at the end runs only when membership
            // changed size. An update that edits a member without changing the count does not
            // refresh the inventory screen.
            int previousCount = Player.partyList.size();
            byte action = packet.getDataInput().readByte();
            if (action == 5) {
                Player.partyList.clear();
                byte count = packet.getDataInput().readByte();
                for (int j = 0; j < count; j++) {
                    short memberId = packet.getDataInput().readShort();
                    String name = packet.getDataInput().readUTF();
                    short stat = packet.getDataInput().readShort();
                    byte job = packet.getDataInput().readByte();
                    byte status = packet.getDataInput().readByte();
                    Buff buff = new Buff(memberId);
                    buff.setInfo(name, stat, job, status);
                    Player.partyList.add(buff);
                }

                // Checks every visible actor against every member, so the cost is the number of
                // actors times the number of members.
                for (int j = 0; j < GameScreen.playersList.size(); j++) {
                    Actor actor = (Actor) GameScreen.playersList.get(j);
                    for (int k1 = 0; k1 < Player.partyList.size(); k1++) {
                        Buff member = (Buff) Player.partyList.get(k1);
                        if (member.id == actor.id && actor.kind == 0) {
                            member.updateStats(actor.hp, actor.maxHp, actor.level);
                        }
                    }

                }
            } else if (action == 1) {
                short memberId = packet.getDataInput().readShort();
                // Reusing a found member keeps the same id from appearing twice; only an unknown
                // id appends a new entry.
                Buff buff = Buff.find(memberId, Player.partyList);
                if (buff == null) {
                    buff = new Buff(memberId);
                    Player.partyList.add(buff);
                }
                String name = packet.getDataInput().readUTF();
                short stat = packet.getDataInput().readShort();
                byte job = packet.getDataInput().readByte();
                byte status = packet.getDataInput().readByte();
                buff.setInfo(name, stat, job, status);
                for (int k = 0; k < GameScreen.playersList.size(); k++) {
                    Actor actor = (Actor) GameScreen.playersList.get(k);
                    if (memberId == actor.id && actor.kind == 0) {
                        buff.updateStats(actor.hp, actor.maxHp, actor.level);
                    }
                }
            } else if (action == 2) {
                short memberId = packet.getDataInput().readShort();
                Buff buff = Buff.find(memberId, Player.partyList);
                if (buff != null) {
                    Player.partyList.remove(buff);
                }
            } else if (action == 3) {
                Player.partyList.clear();
            } else if (action == 0) {
                // Actions 0 and 7 differ only in the prompt text and request type; both pass zero
                // for the last two arguments.
                String text = Strings.partyInviteText;
                short senderId = packet.getDataInput().readShort();
                byte requestType = 1;
                String senderName = packet.getDataInput().readUTF();
                Buff.showRequest(senderId, requestType, senderName, text, 0, 0);
            } else if (action == 7) {
                String text = Strings.partyRequestText;
                short senderId = packet.getDataInput().readShort();
                byte requestType = 5;
                String senderName = packet.getDataInput().readUTF();
                Buff.showRequest(senderId, requestType, senderName, text, 0, 0);
            }

            if (Player.partyList.size() != previousCount && Game.currentScreen == InventoryScreen2.getInstance()) {
                InventoryScreen2.getInstance().refresh();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Wire layout: actor id short, actor type byte, text UTF. An unknown actor returns before the
     * text is read. The filtered text becomes the actor's speech. Only actors of kind 0 are also
     * logged to the public channel as "name: text"; for example, Zed saying hi logs "Zed: hi".
     */
    public static void handleSpeechText(PacketBuffer packet) {
        try {
            int actorId = packet.getDataInput().readShort();
            byte actorType = packet.getDataInput().readByte();
            Actor player = Actor.find(actorId, actorType);
            if (player == null) {
                return;
            }
            String text = packet.getDataInput().readUTF();
            text = GameMidlet.filterText(text);
            player.speech = text;

            if (player.kind != 0) {
                return;
            }
            Game.chatLog.addMessage(Strings.channelPublic, "", new StringBuffer(String.valueOf(player.name)).append(": ").append(text).toString(),
                    (byte) 1, false);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The channel string is matched against the known channel constants. Public messages get the
     * public sender name plus ": " as prefix. Party, guild, alliance and server messages have no
     * prefix and use message type 1; system and notice messages use type 0. Any other channel is
     * treated as a whisper from a player of that name.
     */
    public static void handleChatMessage(PacketBuffer packet) {
        try {
            String channel = packet.getDataInput().readUTF();
            String message = packet.getDataInput().readUTF();

            message = GameMidlet.filterText(message);

            // Checked after filtering, so a message that filters down to null or whitespace is
            // dropped.
            if (message == null || message.trim().length() == 0) {
                return;
            }

            if (channel.compareTo(Strings.channelPublic) == 0) {
                Game.chatLog.addMessage(channel, new StringBuffer(String.valueOf(Strings.publicSender)).append(": ").toString(), message,
                        (byte) 1, false);
            } else if (channel.compareTo(Strings.channelParty) == 0) {
                Game.chatLog.addMessage(channel, "", message, (byte) 1, false);
            } else if (channel.compareTo(Strings.channelGuild) == 0) {
                Game.chatLog.addMessage(channel, "", message, (byte) 1, false);
            } else if (channel.compareTo(Strings.channelAlliance) == 0) {
                Game.chatLog.addMessage(channel, "", message, (byte) 1, false);
            } else if (channel.compareTo(Strings.channelServer) == 0) {
                Game.chatLog.addMessage(channel, "", message, (byte) 1, false);
            } else if (channel.compareTo(Strings.channelSystem) == 0) {
                Game.chatLog.addMessage(channel, "", message, (byte) 0, false);
            } else if (channel.compareTo(Strings.channelNotice) == 0) {
                Game.chatLog.addMessage(channel, "", message, (byte) 0, false);
            } else {
                // A whisper from channel "Zed" is logged with the sender prefix "Zed: ".
                Game.chatLog.addWhisper(channel, new StringBuffer(String.valueOf(channel)).append(": ").toString(), message, (byte) 0, false);
            }
        } catch (Exception exception) {
            // malformed packets are ignored
        }
    }

    /**
     * Wire layout: actor id short, actor type byte, body short, head short, slotCount byte, then
     * per slot a flag byte, an optional item definition and an item id short. After the slots come
     * up to three optional shorts: accessory, mount and pet. Actors of type 1 receive the slots as
     * alternate equipment, all others as regular equipment.
     */
    public final void handleCharEquipment(PacketBuffer packet) {
        Actor player = null;
        try {
            short actorId = packet.getDataInput().readShort();
            byte actorType = packet.getDataInput().readByte();
            player = Actor.find((int) actorId, actorType);
            if (player != null) {
                String actorName = player.name;
                new StringBuffer("update charwearing name=").append(actorName).toString();
                player.setBodyId(packet.getDataInput().readShort());
                player.setHeadId(packet.getDataInput().readShort());

                byte slotCount = packet.getDataInput().readByte();
                // A slot count read as negative makes this allocation throw, so body and head are
                // already set but nothing after them is applied.
                short[] slots = new short[slotCount];
                for (int j = 0; j < slots.length; j++) {
                    slots[j] = -1;
                }
                for (int j = 0; j < slotCount; j++) {
                    byte hasItem = packet.getDataInput().readByte();
                    // The definition is stored in the local player's item table keyed by the slot
                    // index as a string, so slot 3 goes under "3". An item with slot type 1 also
                    // sets the player's weapon style.
                    if (hasItem == 1 && player == GameScreen.gameData) {
                        Item it = readItemDefinition(packet);
                        ((Actor) GameScreen.gameData).itemTable.put(new StringBuffer().append(j).toString(), it);
                        if (it.slotType == 1) {
                            ((Actor) GameScreen.gameData).weaponStyle = it.styleId;
                        }
                    }
                    int itemId = packet.getDataInput().readShort();
                    slots[j] = (short) itemId;
                }
                if (actorType == 1) {
                    player.setAltEquipment(slots);
                } else {
                    player.setEquipment(slots);
                }
                // Only a change to the local player refreshes the mission panels (when that screen
                // is showing), marks the tab screen for reload and refreshes the equip set.
                if (player == GameScreen.gameData) {
                    if (Game.currentScreen == Game.missionScreen) {
                        for (int j = 0; j < Game.missionScreen.panels.size(); j++) {
                            Panel4 missionPanel = (Panel4) Game.missionScreen.panels.get(j);
                            missionPanel.refresh();
                        }
                    }
                    TabScreen.needsReload = true;
                    EquipSet.refreshItems(false);
                }
                // the trailing fields are optional and default to -1
                short accessoryId = -1;
                // Each optional field has its own try block. A packet that ends after the
                // accessory still applies it, and mount and pet fall back to -1.
                try {
                    accessoryId = packet.getDataInput().readShort();
                } catch (Exception ex) {
                }
                player.setAccessory(accessoryId);

                short mountId = -1;
                try {
                    mountId = packet.getDataInput().readShort();
                } catch (Exception ex) {
                }
                player.setMount(mountId);

                short petId = -1;
                try {
                    petId = packet.getDataInput().readShort();
                } catch (Exception ex) {
                }
                player.setPet(petId);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Wire layout: data type byte, length short, then that many bytes read one at a time. A length
     * of zero or below hands null data to the receiver. Because the length is a signed short, at
     * most 32767 bytes can be passed.
     */
    public static void handleBinaryData(PacketBuffer packet) {
        try {
            byte dataType = packet.getDataInput().readByte();
            short length = packet.getDataInput().readShort();
            byte[] data = null;
            if (length > 0) {
                data = new byte[length];
                for (int j = 0; j < data.length; j++) {
                    data[j] = packet.getDataInput().readByte();
                }
            }
            Game.dataReceiver.receive(dataType, data);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Handles skills. Action 0 only shows a skill dialog. Action 1 inserts or updates the skill in
     * skillList and keeps the list sorted, places a new level-1 active skill on the current bar or
     * shows a popup for higher levels, then rebuilds the quick slots. Action 2 updates one skill's
     * delay. Action 3 removes a skill and every shortcut to it.
     */
    public final void handleObjectUpdate(PacketBuffer packet) {
        try {
            byte action = packet.getDataInput().readByte();
            Skill2 item;
            if (action == 0 || action == 1) {
                item = readItemStack(packet);
                // A null record ends handling, so neither the dialog nor the list changes.
                if (item == null) {
                    return;
                }

                if (action == 0) {
                    BaseScreen3 dialog = new BaseScreen3();
                    dialog.showSkill(item);
                    Game.openDialog(dialog);
                } else if (action == 1) {
                    Skill2 existing = Skill2.findById(item.id);
                    if (existing != null) {
                        // An updated skill keeps the serial of the entry it replaces and takes its
                        // index, so shortcuts tied to that serial still match. Only new skills
                        // draw from nextSerial.
                        item.serial = existing.serial;
                        Player.skillList.set(item, Player.skillList.indexOf(existing));
                    } else {
                        item.serial = nextSerial;
                        nextSerial += 1;
                        Player.skillList.add(item);
                    }

                    // The list is re-sorted after every insert or replace, so indexes taken before
                    // this line are no longer valid.
                    Player.skillList = Item.sortItems(Player.skillList);
                }

                if (action == 1) {
                    // Only type 1 skills are placed or announced; other types are stored without
                    // either step.
                    if (item.type == 1) {
                        boolean placed = false;
                        if (item.level == 1) {
                            // put the new skill into the first free slot of the current bar
                            for (int i4 = 0; i4 < Player.skillBars[0].length && !placed; i4++) {
                                GridSlot equipItemSlot = Player.skillBars[Player.attackMode][i4];
                                if (equipItemSlot.shortcut == null) {
                                    Owner newX = new Owner(item.id, (short) -1);
                                    newX.serial = item.serial;
                                    newX.templateId = item.templateId;
                                    newX.passive = item.type == 2;
                                    Player.setSlot(i4, newX, null);
                                    placed = true;
                                }
                            }

                        } else if (item.level > 1) {
                            Frame iconFrame = Skill2.loadIcon(item.templateId);
                            SpriteFrames lastMap = null;
                            // The popup image is built only when both the icon frame and its
                            // sprite exist; otherwise the popup is shown with no image.
                            if (iconFrame != null && iconFrame.sprite != null) {
                                lastMap = new SpriteFrames(iconFrame.sprite, Resources2.getWidth(iconFrame.sprite.imageId), Resources2.getHeight(iconFrame.sprite.imageId));

                            }
                            // Positioned above the local player by subtracting the player's height
                            // from its y coordinate.
                            GameScreen.showPopup(Strings.skillLearnedText, GameScreen.gameData.posX, GameScreen.gameData.posY - GameScreen.gameData.height, (byte) 2, lastMap, 0);
                        }
                    }
                    Player.rebuildQuickSlots();
                }

                // When the flag is already set, it is cleared and set again only if some skill has
                // level -1 and either is not type 3 or readyCount is below selectedTab. For
                // example, a single type-3 skill at level -1 with readyCount equal to selectedTab
                // clears the flag. When the flag is not set, it is set only if this skill's level
                // is -1.
                if (Player.chatDirty) {
                    Player.chatDirty = false;
                    for (int i4 = 0; i4 < Player.skillList.size(); i4++) {
                        Skill2 item2 = (Skill2) Player.skillList.get(i4);
                        if (item2.level == -1 && (item2.type != 3 || SkillMenu.readyCount < Player.selectedTab)) {
                            Player.chatDirty = true;
                            break;
                        }
                    }

                } else if (item.level == -1) {
                    Player.chatDirty = true;
                }
            }

            short skillId;
            Skill2 skillList;
            // The skill id is read inside the condition. An unknown id leaves the delay field
            // unread, which is harmless because nothing is read after it.
            if (action == 2 && (skillList = Skill2.findById(skillId = packet.getDataInput().readShort())) != null) {
                skillList.delay = packet.getDataInput().readShort();
            }

            if (action == 3) {
                skillId = packet.getDataInput().readShort();
                item = Skill2.findById(skillId);
                // Every bar is scanned, not only the current one, so no shortcut to the removed
                // skill remains before quick slots are rebuilt.
                for (int j = 0; j < Player.skillBars.length; j++) {
                    for (int k = 0; k < Player.skillBars[j].length; k++) {
                        GridSlot barSlot = Player.skillBars[j][k];
                        if (barSlot.shortcut != null && barSlot.shortcut.skillId == skillId) {
                            barSlot.shortcut = null;
                        }
                    }
                }

                Player.skillList.remove(item);
                Player.rebuildQuickSlots();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Action 0 shows a friend request with request type 0. Action 1 removes the first friend with
     * a matching id, which is read as an int, unlike the short ids of party packets. Action 2
     * replaces the whole friend list and refreshes the party panel. Action 3 appends one friend.
     */
    public final void handleFriendList(PacketBuffer packet) {
        try {
            byte action = packet.getDataInput().readByte();
            if (action == 0) {
                String text = Strings.friendRequestText;
                short senderId = packet.getDataInput().readShort();
                byte requestType = 0;
                String senderName = packet.getDataInput().readUTF();
                Buff.showRequest(senderId, requestType, senderName, text, 0, 0);
            } else {
                Buff buff;
                if (action == 1) {
                    int friendId = packet.getDataInput().readInt();
                    for (int j = 0; j < Player.friendList.size(); j++) {
                        buff = (Buff) Player.friendList.get(j);
                        if (buff.id == friendId) {
                            Player.friendList.remove(buff);
                            return;
                        }
                    }
                } else if (action == 2) {
                    ObjectList arrayList = new ObjectList();
                    int count = packet.getDataInput().readByte();
                    for (int j = 0; j < count; j++) {
                        buff = readPartyMember(packet);
                        if (buff != null) {
                            arrayList.add(buff);
                        }
                    }

                    // The panel's rows are set to the same list object, so later appends and
                    // removals through Player.friendList appear in the panel's rows.
                    Player.friendList = arrayList;
                    PartyPanel.loaded = true;
                    ((ListDialog) PartyPanel.getInstance()).rows = Player.friendList;
                    PartyPanel.getInstance().refresh();
                    // A set warned flag stops the panel from being shown for this one list, then
                    // is cleared, so the next full list shows the panel again.
                    if (!SpamFilterMenu.warned) {
                        PartyPanel.getInstance().show(Game.mainCanvas);
                    }
                    SpamFilterMenu.warned = false;
                } else if (action == 3) {
                    buff = readPartyMember(packet);
                    if (buff != null) {
                        Player.friendList.add(buff);
                        return;
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Wire layout: window type byte, title UTF, focus byte, count byte, then count records. Skill
     * window types read shop-item records, type 9 reads item records, and every other type reads
     * party-member records. Type 2 opens a shop entry panel, type 9 an item pager that ignores
     * title and focus, and the rest a skill slot screen. The shop entry panel and skill slot
     * screen are made non-closable after they are shown.
     */
    public final void handleWindowOpen(PacketBuffer packet) {
        try {
            byte windowType = packet.getDataInput().readByte();
            String title = packet.getDataInput().readUTF();
            byte focus = packet.getDataInput().readByte();

            ObjectList arrayList = new ObjectList();
            int count = packet.getDataInput().readByte();
            for (int j = 0; j < count; j++) {
                Object obj = null;
                if (SkillSlotScreen.isSkillType(windowType)) {
                    obj = readShopItem(packet);
                } else {
                    if (windowType == 9) {
                        obj = readItemRecord(packet);
                    } else {
                        obj = readPartyMember(packet);
                    }
                }

                // Records that fail to parse come back null and are left out, so the window can
                // list fewer entries than the count.
                if (obj != null) {
                    arrayList.add(obj);
                }
            }

            if (windowType == 2) {
                ShopEntryPanel.instance = new ShopEntryPanel(windowType, arrayList, title, focus);
                ShopEntryPanel.instance.show(Game.mainCanvas);
                ShopEntryPanel.instance.closable = false;
            } else if (windowType == 9) {
                ItemPager.instance = new ItemPager(arrayList, (byte) 0, (byte) 0);
                ItemPager.instance.show(Game.mainCanvas);
            } else {
                SkillSlotScreen.instance = new SkillSlotScreen(windowType, arrayList, title, focus);
                SkillSlotScreen.instance.show(Game.mainCanvas);
                SkillSlotScreen.instance.closable = false;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Wire layout: id int, name UTF, level short, job short, current hp short, max hp short, state
     * byte, note UTF, avatar id short. The entry is marked as self when its name exactly equals
     * the local player's name. It returns null if the id read fails, otherwise the member filled
     * up to the failing field.
     */
    private static Buff readPartyMember(PacketBuffer packet) {
        Buff friend = null;
        try {
            int memberId = packet.getDataInput().readInt();
            friend = new Buff(memberId);
            friend.name = packet.getDataInput().readUTF();
            if (friend.name.compareTo(GameScreen.gameData.name) == 0) {
                friend.isSelf = true;
            }
            friend.level = packet.getDataInput().readShort();
            friend.job = packet.getDataInput().readShort();
            friend.currentHp = packet.getDataInput().readShort();
            friend.maxHp = packet.getDataInput().readShort();
            friend.state = packet.getDataInput().readByte();
            friend.note = packet.getDataInput().readUTF();
            friend.avatarId = packet.getDataInput().readShort();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return friend;
    }
}
