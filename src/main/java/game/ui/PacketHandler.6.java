/*
 * Decodes server packets from a PacketBuffer's data input and applies them to client state: list
 * and shop panels, the player's quest list, party and friend lists, chat, equipment appearance,
 * skills and group dialogs. Each public reader consumes fields in the exact order they sit in the
 * stream, so every read fixes the position of all later fields. The private static helpers decode
 * one record each and are called in loops by the public readers. State lives mostly in static
 * fields of Player, GameState and GameScreen, which the readers replace or mutate and then use to
 * recompute flags such as Commands.active or Player.hasNewSkill.
 */
package game.ui;

import game.com.silvershield.onepiece.GameMidlet;

public final class PacketHandler extends BasePacketHandler {
    private short[][] iconTable = {{180, 181, 182}, {183, 184, 185}, {186, 187, 188}, {189, 190, 191}, {192, 193, 194}};
    public static byte mode;
    /**
     * Running counter handed out as slotIndex to each skill that readTargetUpdate adds as new; it
     * is static, so it keeps rising across all instances.
     */
    private static short mapId;
    private int counter = 0;
    public static byte pendingType;

    /**
     * Reads a header (target type, alert id, owned flag, title, count) and then count slot records
     * whose layout depends on the target type, building one Button per record. Type 2 records
     * carry only a name and open a shop; every other type opens a generic list with the read
     * title.
     */
    public final void readSceneUpdate(PacketBuffer packet) {
        try {
            byte targetType = packet.getDataInput().readByte();
            short alertId = packet.getDataInput().readShort();
            byte showOwned = packet.getDataInput().readByte();
            String title = packet.getDataInput().readUTF();
            // count is a signed byte, so a value above 127 arrives negative and the loop runs zero
            // times, opening an empty list.
            byte count = packet.getDataInput().readByte();

            ObjectList list = new ObjectList();

            for (int i = 0; i < count; i++) {
                String name = packet.getDataInput().readUTF();
                // The button starts with its name only; the branches below attach an icon, item or
                // badge when the type calls for one.
                Button slot = new Button(name, null);

                if (targetType == 1) {
                    byte grade = packet.getDataInput().readByte();
                    byte specialGroup = packet.getDataInput().readByte();

                    // A negative grade means no grade icon, but the badge is still set from the
                    // group byte.
                    if (targetType == 1 && grade >= 0) {
                        slot.setIcon(gradeSprite, 1, grade, 0);
                    }
                    slot.setBadge(badgeFor(specialGroup));

                } else if (targetType == 3) {
                    short itemId = packet.getDataInput().readShort();
                    byte subType = packet.getDataInput().readByte();

                    // Only subtypes 7 and 4 attach an item; for any other subtype both fields are
                    // still consumed, so the next record's name stays aligned.
                    if (subType == 7) {
                        // levelCache is keyed by the item id as a decimal string, so id 42 is
                        // looked up as "42".
                        Object match = GameItem.levelCache.get(String.valueOf(itemId));
                        if (match != null) {
                            slot.setItem(new GameItem(subType,
                                    ((ShopItem) match).icon, (short) 0));
                        }
                    } else if (subType == 4) {
                        PotionData potion = PotionData.findById(itemId);
                        // A potion that is not flagged sellable leaves the slot without an item.
                        if (potion != null && potion.sellable) {
                            slot.setItem(new GameItem(subType,
                                    potion.icon, (short) 0));
                        }
                    }

                } else if (targetType == 4) {
                    short iconIndex = packet.getDataInput().readShort();
                    slot.setItem(new GameItem((byte) 104,
                            (short) iconIndex, (short) 0));

                } else if (targetType == 5) {
                    short iconIndex = packet.getDataInput().readShort();
                    // Types 5 and 6 pass the loop index i as the second argument, so the slot's
                    // position goes into the item and the read iconIndex is the third argument.
                    slot.setItem(new GameItem((byte) 100,
                            (short) i,
                            (short) iconIndex,
                            (short) 0, (byte) 0, (byte) 0));

                } else if (targetType == 6) {
                    short iconIndex = packet.getDataInput().readShort();
                    byte specialGroup = packet.getDataInput().readByte();

                    slot.setItem(new GameItem((byte) 100,
                            (short) i,
                            (short) iconIndex,
                            (short) 0, (byte) 0, (byte) 0));
                    slot.setBadge(badgeFor(specialGroup));
                }

                list.add(slot);
            }

            // The shop is opened with an empty title, and ownedMode is assigned only after
            // openShop returns, so anything openShop reads from ownedMode is the earlier value.
            if (targetType == 2) {
                GameState.listPanel.openShop(list, "", alertId, (byte) 2, false,
                        0, true);
                GameState.listPanel.ownedMode = showOwned;
            } else {
                // Graded lists (type 1) get a height offset of 4; all other list types use 2.
                int heightOffset = 2;
                if (targetType == 1) heightOffset = 4;
                GameState.listPanel.openList(list, heightOffset, showOwned, alertId, title);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    // control player item list status
    public final void readItemUpdate(PacketBuffer packet) {
        // Dispatches on updateType: 0 rebuilds the whole quest list, 1 replaces or adds one quest,
        // 2 removes one by id, 5 opens a quest dialog. Whatever the type, the code after the
        // branches refreshes kind 2 entities and recomputes Commands.active.
        try {
            ObjectList list;
            list = new ObjectList();
            byte updateType = packet.getDataInput().readByte();

            // Full list update
            if (updateType == 0) {
                // The full list arrives as three sections in fixed order, simple (category 0),
                // with effects (category 1) and detailed (category 2), each prefixed by its own
                // byte count.
                byte size = packet.getDataInput().readByte();
                for (int i = 0; i < size; i++) {
                    PotionQuest quest = readItemSimple(packet);
                    list.add(quest);
                }
                size = packet.getDataInput().readByte();
                for (int i = 0; i < size; i++) {
                    PotionQuest quest = readItemWithEffects(packet);
                    list.add(quest);
                }
                size = packet.getDataInput().readByte();
                for (int i = 0; i < size; i++) {
                    PotionQuest quest = readItemDetailed(packet);
                    list.add(quest);
                }

                // The fresh list replaces Player.quests outright, so any quest missing from this
                // packet is dropped.
                Player.quests = list;
            } // Individual update
            else if (updateType == 1) {
                byte type = packet.getDataInput().readByte();
                PotionQuest quest = null;
                if (type == 0) {
                    quest = readItemSimple(packet);
                    // A simple quest whose status is not 2 becomes the active quest.
                    if (quest.status != 2) Player.activeQuest = quest;
                } else if (type == 1) {
                    quest = readItemWithEffects(packet);
                    // Receiving a category 1 or 2 quest while the tutorial sits at step 14
                    // advances it.
                    if (GameScreen.tutorialStep == 14)
                        GameScreen.advanceTutorial(14, 1);
                } else if (type == 2) {
                    quest = readItemDetailed(packet);
                    if (GameScreen.tutorialStep == 14)
                        GameScreen.advanceTutorial(14, 1);

                }
                PotionQuest oldQuest;
                // The old entry with the same id is removed before the new one is appended, so
                // this path keeps at most one entry per id and the updated quest ends up last.
                if ((oldQuest = PotionQuest.findById(quest.id)) != null) {
                    Player.quests.remove(oldQuest);
                }
                if (quest != null) {
                    Player.quests.add(quest);
                }

            } // Remove item
            else if (updateType == 2) {
                short id = packet.getDataInput().readShort();
                PotionQuest quest;
                if ((quest = PotionQuest.findById(id)) != null) {
                    Player.quests.remove(quest);
                }
            } else if (updateType == 5) {
                short id = packet.getDataInput().readShort();
                PotionQuest quest;
                if ((quest = PotionQuest.findById(id)) != null) {
                    // Open dialogs are closed first so the quest dialog is the only one shown.
                    GameState.closeDialogs();
                    Alerts dialog = new Alerts();
                    dialog.showQuest(quest, true);
                    GameState.openDialog(dialog);
                }

            }
            int i;

            // Every entity of kind 2 in GameScreen.players is told to refresh its quest state
            // after any update type.
            for (i = 0; i < GameScreen.players.size(); i++) {
                Enemy enemy = (Enemy) GameScreen.players.elementAt(i);
                if (enemy.kind == 2) {
                    enemy.refreshQuestState();
                }
            }
            // Commands.active ends true only while at least one quest of category 0 or 2 remains;
            // category 1 quests alone leave it false.
            Commands.active = false;
            for (i = 0; i < Player.quests.size(); i++) {
                PotionQuest quest = (PotionQuest) Player.quests.elementAt(i);
                if (quest.category == 0
                        || quest.category == 2) {
                    Commands.active = true;
                    break;
                }
            }
        } catch (Exception e) {
            // An exception skips whatever refresh steps remain in the try, leaving their state as
            // it was.
            e.printStackTrace();
            return;
        }
    }


    /**
     * Decodes a category 2 quest: id, status, one discarded byte, name, image index, target id,
     * description, a byte for a single LabelEntry, giver, reward and hint. A failure after the
     * constructor returns the partly filled quest; null comes back only if the id read fails.
     */
    private static PotionQuest readItemDetailed(PacketBuffer packet) {

        PotionQuest quest = null;
        try {
            short id = packet.getDataInput().readShort();
            quest = new PotionQuest(id);
            quest.category = 2;
            quest.status = packet.getDataInput().readByte();
            // This byte is read and discarded so the name that follows lines up.
            packet.getDataInput().readByte();
            quest.name = packet.getDataInput().readUTF();
            quest.imageIndex = packet.getDataInput().readShort();
            quest.targetId = packet.getDataInput().readShort();
            quest.description = packet.getDataInput().readUTF();
            byte size = packet.getDataInput().readByte();
            // Only one LabelEntry is added, built from the byte just read.
            LabelEntry entry = new LabelEntry(size);
            quest.entries.add(entry);
            quest.giverName = packet.getDataInput().readUTF();
            quest.rewardText = packet.getDataInput().readUTF();
            quest.hint = packet.getDataInput().readUTF();


        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return quest;
    }

    /**
     * Decodes a category 1 quest; unlike the other formats, hint and giver come before a counted
     * run of entries, and reward text and goal come last.
     */
    private static PotionQuest readItemWithEffects(PacketBuffer packet) {

        PotionQuest quest = null;
        try {
            short id = packet.getDataInput().readShort();
            quest = new PotionQuest(id);
            quest.category = 1;
            quest.status = packet.getDataInput().readByte();
            packet.getDataInput().readByte();
            quest.name = packet.getDataInput().readUTF();
            quest.imageIndex = packet.getDataInput().readShort();
            quest.hint = packet.getDataInput().readUTF();
            quest.giverName = packet.getDataInput().readUTF();
            byte size = packet.getDataInput().readByte();
            for (int i = 0; i < size; i++) {
                byte type = packet.getDataInput().readByte();
                LabelEntry entry = new LabelEntry(type);
                // Only entry types 1 and 2 carry three shorts; any other type has no payload, so
                // nothing more is consumed for it.
                if (type == 2 || type == 1) {
                    // Java evaluates arguments left to right, so the three shorts reach setValues
                    // in stream order.
                    entry.setValues(
                            packet.getDataInput().readShort(),
                            packet.getDataInput().readShort(),
                            packet.getDataInput().readShort());
                }
                quest.entries.add(entry);
            }
            quest.rewardText = packet.getDataInput().readUTF();
            quest.goal = packet.getDataInput().readShort();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return quest;
    }

    ///  read item information
    private static PotionQuest readItemSimple(PacketBuffer packet) {

        // Decodes a category 0 quest; the entry type byte is read before the giver name even
        // though the entry is built afterwards, and the time limit is the final field.
        PotionQuest quest = null;
        try {
            short id = packet.getDataInput().readShort();
            quest = new PotionQuest(id);
            quest.category = 0;
            quest.status = packet.getDataInput().readByte();
            packet.getDataInput().readByte();
            quest.name = packet.getDataInput().readUTF();
            quest.imageIndex = packet.getDataInput().readShort();
            quest.description = packet.getDataInput().readUTF();
            byte type = packet.getDataInput().readByte();
            quest.giverName = packet.getDataInput().readUTF();
            LabelEntry entry = new LabelEntry(type);
            quest.entries.add(entry);
            quest.rewardText = packet.getDataInput().readUTF();
            quest.timeLimit = packet.getDataInput().readShort();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return quest;
    }


    public static void readCharacterInfo(PacketBuffer packet) {
        // Marks the entity found by id as kind 2 with rank and profile text, then opens the
        // character info dialog at its position with the exam type and loading flag. Any exception
        // ends the method silently with no dialog opened.
        try {
            short id = packet.getDataInput().readShort();
            Enemy enemy = Enemy.find(id, (byte) 2);
            enemy.rank = packet.getDataInput().readShort();
            enemy.profileText = packet.getDataInput().readUTF();
            byte examType = packet.getDataInput().readByte();
            byte showLoading = packet.getDataInput().readByte();
            GameState.charInfoDialog.open(enemy.posX, enemy.posY,
                    examType, showLoading);
        } catch (Exception ex) {
        }
    }

    public static void readPartyUpdate(PacketBuffer packet) {
        try {
            // The size before the change is kept so the panel refresh below can tell whether the
            // member count moved.
            int oldSize = Player.partyMembers.size();
            byte type = packet.getDataInput().readByte();
            if (type == 5) {
                // Type 5 clears the list and rebuilds it from a counted run of members.
                Player.partyMembers.removeAll();
                byte size = packet.getDataInput().readByte();
                for (int i = 0; i < size; i++) {
                    short id = packet.getDataInput().readShort();
                    Actor member = new Actor(id);
                    // Arguments are evaluated left to right, so the name, short and two bytes are
                    // read in stream order.
                    member.setInfo(packet.getDataInput().readUTF(), packet.getDataInput().readShort(),
                            packet.getDataInput().readByte(), packet.getDataInput().readByte());
                    Player.partyMembers.add(member);
                }
                // Members that are visible as kind 0 entities get their map index and coordinates
                // copied, matched by comparing mailId with the entity id.
                for (int i = 0; i < GameScreen.players.size(); i++) {
                    Enemy enemy = (Enemy) GameScreen.players.elementAt(i);
                    for (int j = 0; j < Player.partyMembers.size(); j++) {
                        Actor member = (Actor) Player.partyMembers.elementAt(j);
                        if (member.mailId == enemy.id && enemy.kind == 0) {
                            member.setLocation(enemy.mapIndex, enemy.mapX, enemy.mapY);
                        }
                    }
                }
            } else if (type == 1) {
                short id = packet.getDataInput().readShort();
                Actor member;
                // Type 1 reuses an existing member with this id or appends a new one, so repeated
                // packets update the same entry.
                if ((member = Actor.find(id, Player.partyMembers)) == null) {
                    member = new Actor(id);
                    Player.partyMembers.add(member);
                }
                member.setInfo(packet.getDataInput().readUTF(), packet.getDataInput().readShort(),
                        packet.getDataInput().readByte(), packet.getDataInput().readByte());
                for (int i = 0; i < GameScreen.players.size(); i++) {
                    Enemy enemy = (Enemy) GameScreen.players.elementAt(i);
                    if (id == enemy.id && enemy.kind == 0) {
                        member.setLocation(enemy.mapIndex, enemy.mapX, enemy.mapY);
                    }
                }
            } else if (type == 2) {
                short id = packet.getDataInput().readShort();
                Actor member;
                if ((member = Actor.find(id, Player.partyMembers)) != null) {
                    Player.partyMembers.remove(member);
                }
            } else if (type == 3) {
                Player.partyMembers.removeAll();
            } else if (type == 0) {
                // Types 0 and 7 only show an invitation or request prompt (request kinds 1 and 5)
                // and leave the member list unchanged.
                Actor.showRequest(packet.getDataInput().readShort(), (byte) 1,
                        packet.getDataInput().readUTF(), Strings.partyInviteTitle, 0, 0);
            } else if (type == 7) {
                Actor.showRequest(packet.getDataInput().readShort(), (byte) 5,
                        packet.getDataInput().readUTF(), Strings.partyRequestTitle, 0, 0);
            }
            // Only refresh the party screen when it is showing and the member count changed
            if (Player.partyMembers.size() == oldSize || GameState.currentScreen != PartyPanel.getInstance()) {
                return;
            }
            // Because only the count is compared, a type 1 packet changing an existing member, or
            // a type 5 rebuild with the same number of members, leaves the open screen
            // unrefreshed.
            PartyPanel.getInstance().refresh();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void readPlayerMessage(PacketBuffer packet) {
        // Stores the filtered message as chat text on the entity found by id and kind; only kind 0
        // entities also get a local chat line of the form "name: message".
        try {
            Enemy enemy;
            // The id short is read before the kind byte, matching argument order.
            if ((enemy = Enemy.find(packet.getDataInput().readShort(), packet.getDataInput().readByte())) == null) {
                return;
            }
            String message = GameMidlet.filterText(packet.getDataInput().readUTF());
            enemy.chatText = message;
            if (enemy.kind != 0) {
                return;
            }
            GameState.chatBox.addNotice(Strings.localChannel, "",
                    new StringBuffer(String.valueOf(enemy.name)).append(": ").append(message).toString(), (byte) 1,
                    false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void readChatMessage(PacketBuffer packet) {
        // Reads a channel name and message, drops messages that filter to null or whitespace, then
        // routes by exact channel name. Local gets the local sender prefix, party, guild, trade
        // and world use mode 1, system and notice use mode 0, and any other name goes to
        // addMessage prefixed by "channel: ". Exceptions end it silently.
        try {
            String type = packet.getDataInput().readUTF();
            String sys;
            String message = packet.getDataInput().readUTF();
            // The null check on the filtered text runs before trim, so trim is never called on
            // null.
            if ((sys = GameMidlet.filterText(message)) == null || sys.trim().length() == 0) {
                return;
            }
            // compareTo returning 0 means the two strings are exactly equal, case included.
            if (type.compareTo(Strings.localChannel) == 0) {
                GameState.chatBox.addNotice(type, new StringBuffer(String.valueOf(Strings.localSender)).append(": ").toString(), sys, (byte) 1, false);
                return;
            }
            if (type.compareTo(Strings.partyChannel) == 0) {
                GameState.chatBox.addNotice(type, "", sys, (byte) 1, false);
                return;
            }
            if (type.compareTo(Strings.guildChannel) == 0) {
                GameState.chatBox.addNotice(type, "", sys, (byte) 1, false);
                return;
            }
            if (type.compareTo(Strings.tradeChannel) == 0) {
                GameState.chatBox.addNotice(type, "", sys, (byte) 1, false);
                return;
            }
            if (type.compareTo(Strings.worldChannel) == 0) {
                GameState.chatBox.addNotice(type, "", sys, (byte) 1, false);
                return;
            }
            if (type.compareTo(Strings.systemChannel) == 0) {
                GameState.chatBox.addNotice(type, "", sys, (byte) 0, false);
                return;
            }
            if (type.compareTo(Strings.noticeChannel) == 0) {
                GameState.chatBox.addNotice(type, "", sys, (byte) 0, false);
                return;
            }
            GameState.chatBox.addMessage(type, new StringBuffer(String.valueOf(type)).append(": ").toString(), sys, (byte) 0, false);
        } catch (Exception ex) {
        }
    }

    public final void readCharacterWearing(PacketBuffer packet) {
        // Finds the entity by id and party flag, sets head and body, then reads one record per
        // equipment slot: an update flag, an item definition when the flag is 1 and the entity is
        // the local player, and the slot's appearance short.
        try {
            short enemyId = packet.getDataInput().readShort();
            byte isParty = packet.getDataInput().readByte();
            Enemy enemy = Enemy.find(enemyId, isParty);
            if (enemy != null) {

                String name = enemy.name;
                new StringBuffer("update charwearing name=").append(name).toString();
                enemy.setHead(packet.getDataInput().readShort());
                enemy.setBody(packet.getDataInput().readShort());
                byte size = packet.getDataInput().readByte();
                // Each entry starts at -1 and is overwritten by its slot's short in the loop
                // below.
                short[] types = new short[size];
                for (int i = 0; i < types.length; i++) {
                    types[i] = -1;
                }

                for (int i = 0; i < size; i++) {
                    byte update = packet.getDataInput().readByte();
                    if (update == 1) {
                        if (enemy == GameScreen.gameState) {
                            GameItem item = readItemDef(packet);
                            ((Enemy) GameScreen.gameState).equipItems.put(new StringBuffer().append(i).toString(), item);
                            // An item with slotType 1 also copies its style into the player's
                            // weaponStyle.
                            if (item.slotType == 1) {
                                ((Enemy) GameScreen.gameState).weaponStyle = item.style;
                            }
                        }

                    }
                    types[i] = packet.getDataInput().readShort();
                }

                // A party flag of 1 sends the array to setPartyWearing; any other value uses
                // setWearing.
                if (isParty == 1) {
                    enemy.setPartyWearing(types);

                } else {
                    enemy.setWearing(types);
                }
                // For the local player the open equipment panels are updated, the item panel is
                // marked dirty and quick slots are rebuilt.
                if (enemy == GameScreen.gameState) {
                    if (GameState.currentScreen == GameState.equipScreen) {

                        for (int i = 0; i < GameState.equipScreen.panels.size(); i++) {
                            Panel4 panel = (Panel4) GameState.equipScreen.panels.elementAt(i);
                            panel.update();
                        }
                    }
                    ItemPanel.dirty = true;
                    QuickSlots.rebuild(false);
                }
                // Trailing values are optional; -1 when missing
                short mh = -1;
                // Each trailing read has its own try, so a packet ending after the first value
                // still sets headgear while back item and aura fall back to -1.
                short ah;
                try {
                    mh = packet.getDataInput().readShort();
                } catch (Exception ex) {
                }
                enemy.setHeadgear(mh);

                ah = -1;
                try {
                    ah = packet.getDataInput().readShort();
                } catch (Exception ex) {
                }
                enemy.setBackItem(ah);

                short gh = -1;
                try {
                    gh = packet.getDataInput().readShort();

                } catch (Exception ex) {

                }
                enemy.setAura(gh);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void readRawPacket(PacketBuffer packet) {
        // Reads a command byte and a short length, copies that many bytes and hands both to the
        // raw handler; a length of zero or less passes null instead of an array, and the largest
        // length is 32767.
        try {
            byte comm = packet.getDataInput().readByte();
            byte bb[] = null;
            short size = packet.getDataInput().readShort();
            if (size > 0) {
                bb = new byte[size];
                for (int i = 0; i < bb.length; i++) {
                    bb[i] = packet.getDataInput().readByte();
                }
            }
            GameState.rawHandler.handle(comm, bb);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void readTargetUpdate(PacketBuffer packet) {
        // Dispatches on type: 0 shows a skill dialog, 1 learns or updates a skill, 2 sets a known
        // skill's experience, 3 removes a skill everywhere.
        try {
            byte type = packet.getDataInput().readByte();
            if (type == 0 || type == 1) {
                EquipItem skill;
                // Types 0 and 1 both start with a skill record; if it cannot be read, nothing else
                // happens.
                if ((skill = readNpc(packet)) == null) {
                    return;
                }
                if (type == 0) {
                    Alerts dialog = new Alerts();
                    dialog.showSkill(skill);
                    GameState.openDialog(dialog);
                } else if (type == 1) {
                    EquipItem skillInfo;
                    // A skill already in the list keeps its slotIndex and is replaced in place; a
                    // new one takes mapId and then mapId is incremented.
                    if ((skillInfo = EquipItem.findById(skill.skillId)) != null) {
                        skill.slotIndex = skillInfo.slotIndex;

                        Player.skillList.setElementAt(skill, Player.skillList
                                .indexOf(skillInfo));
                    } else {
                        // add skill to skill list
                        skill.slotIndex = mapId;
                        mapId++;
                        Player.skillList.add(skill);
                    }
                    // The list is re-sorted after every type 1 change and the sorted result
                    // replaces Player.skillList.
                    Player.skillList = GameItem.sortItems(Player.skillList);

                }
                if (type == 1) {
                    // A kind 1 skill at level 1 goes into the first empty slot of the current bar;
                    // at a higher level it only shows floating text.
                    if (skill.kind == 1) {
                        if (skill.level == 1) {
                            boolean placed = false;
                            // The placed flag stops the loop at the first empty slot; if every
                            // slot is taken, the skill is not placed.
                            for (int j = 0; j < Player.skillBars[0].length
                                    && !placed; j++) {
                                MapTile slot = Player.skillBars[Player.currentBar][j];
                                if (slot.skill == null) {
                                    Effect2 slotShop;
                                    slotShop = new Effect2(skill.skillId, (short)-1);
                                    slotShop.index = skill.slotIndex;
                                    slotShop.icon = skill.icon;
                                    slotShop.passive = skill.kind == 2;
                                    Player.setSlot(j, slotShop, null);
                                    placed = true;
                                }
                            }
                        } else if (skill.level > 1) {
                            ImageHolder buttonCover = EquipItem
                                    .loadIcon(skill.icon);
                            SkillGrid cover = null;
                            // The icon image is attached only when both the holder and its sprite
                            // loaded; otherwise the floating text is shown with a null cover.
                            if (buttonCover != null && buttonCover.sprite != null) {
                                cover = new SkillGrid(buttonCover.sprite,
                                        Bitmap.getWidth(buttonCover.sprite.image), Bitmap.getHeight(buttonCover.sprite.image));
                            }
                            // The text is positioned above the player by subtracting the player's
                            // height from its y position.
                            GameScreen.showFloatingText(Strings.newSkillText,
                                    GameScreen.gameState.posX,
                                    GameScreen.gameState.posY
                                            - GameScreen.gameState.height,
                                    (byte) 2, cover, 0);
                        }
                    }

                    Player.refreshSkills();
                }
                // If the flag was set, it is cleared and set again only when some level -1 skill
                // is not kind 3 or has SkillMenu.unlockLevel below the player level. With only a
                // kind 3 skill left, unlockLevel 10 and player level 8, the flag ends false. If it
                // was clear, it is set only when this skill has level -1.
                if (Player.hasNewSkill) {
                    Player.hasNewSkill = false;
                    for (int i = 0; i < Player.skillList.size(); i++) {
                        EquipItem item = (EquipItem) Player.skillList
                                .elementAt(i);
                        if (item.level == -1) {
                            if (item.kind != 3
                                    || SkillMenu.unlockLevel < Player.level) {
                                Player.hasNewSkill = true;
                                break;
                            }
                        }
                    }
                } else {
                    if (skill.level == -1) {
                        Player.hasNewSkill = true;
                    }
                }
            }
            if (type == 2) {
                short id = packet.getDataInput().readShort();
                EquipItem skillInfo;
                if ((skillInfo = EquipItem.findById(id)) != null) {
                    skillInfo.experience = packet.getDataInput().readShort();
                }
            }
            if (type == 3) {
                short id = packet.getDataInput().readShort();
                EquipItem skillInfo = EquipItem.findById(id);
                // Type 3 empties every slot of every bar that holds this skill id before removing
                // the skill from the list.
                for (int i = 0; i < Player.skillBars.length; i++) {
                    for (int j = 0; j < Player.skillBars[i].length; j++) {
                        MapTile slot = Player.skillBars[i][j];
                        if (slot.skill != null && slot.skill.skillId == id) {
                            slot.skill = null;
                        }
                    }
                }
                Player.skillList.remove(skillInfo);
                Player.refreshSkills();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

    }

    public final void readFriendList(PacketBuffer packet) {
        // Dispatches on type: 0 shows a friend request, 1 removes a friend by int id, 2 replaces
        // the whole list and shows the panel, 3 appends one friend.
        try {
            byte type = packet.getDataInput().readByte();
            if (type == 0) {
                Actor.showRequest(packet.getDataInput().readShort(), (byte) 0,
                        packet.getDataInput().readUTF(), Strings.friendRequestTitle, 0, 0);
                return;
            }
            if (type == 1) {
                int id = packet.getDataInput().readInt();

                for (int i = 0; i < Player.friendList.size(); i++) {

                    Actor peer = (Actor) Player.friendList.elementAt(i);
                    // Only the first friend whose mailId matches is removed.
                    if (peer.mailId == id) {
                        Player.friendList.remove(peer);
                        break;
                    }
                }
                return;
            }

            if (type == 2) {
                ObjectList peers = new ObjectList();
                byte size = packet.getDataInput().readByte();
                for (int i = 0; i < size; i++) {
                    Actor peer;
                    // Records whose decode returns null are skipped, so the list can come out
                    // shorter than the count.
                    if ((peer = readEntityInfo(packet)) != null) {
                        peers.add(peer);
                    }
                }

                Player.friendList = peers;
                PlayerInfoPanel.initialized = true;
                ((FriendListPanel) PlayerInfoPanel.getInstance()).items = Player.friendList;
                PlayerInfoPanel.getInstance().refresh();
                // BlockListMenu.warned suppresses showing the panel for this one refresh and is
                // then reset.
                if (!BlockListMenu.warned) {
                    PlayerInfoPanel.getInstance().show(GameState.mainScreen);
                }
                BlockListMenu.warned = false;
                return;
            }
            if (type == 3) { // ADD
                Actor peer;
                if ((peer = readEntityInfo(packet)) == null) {
                    return;
                }
                Player.friendList.add(peer);
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void readSpawnGroup(PacketBuffer packet) {

        try {
            byte dialogType = packet.getDataInput().readByte();
            String menuTitle = packet.getDataInput().readUTF();
            byte categoryIndex = packet.getDataInput().readByte();
            ObjectList list = new ObjectList();
            byte count = packet.getDataInput().readByte();
            for (int i = 0; i < count; i++) {
                Actor obj = null;
                if (SkillSlotPanel.isUpgradeType(dialogType)) {
                    obj = readShortInfo(packet);
                } else if (dialogType == 9) {
                    obj = readMonster(packet);
                } else {
                    obj = readEntityInfo(packet);
                }
                if (obj != null) {
                    list.add(obj);
                }
            }
            if (dialogType == 2) {
                ItemDialog.instance = new ItemDialog(dialogType, list,
                        menuTitle, categoryIndex);
                ItemDialog.instance.show(GameState.mainScreen);
                // closable is set after show, so the dialog is already on screen when it becomes
                // non-closable.
                ItemDialog.instance.closable = false;
            } else if (dialogType == 9) {
                ItemInfoPanel.instance = new ItemInfoPanel(list, (byte) 0,
                        (byte) 0);
                ItemInfoPanel.instance.show(GameState.mainScreen);
            } else {
                SkillSlotPanel.instance = new SkillSlotPanel(dialogType, list,
                        menuTitle, categoryIndex);
                SkillSlotPanel.instance.show(GameState.mainScreen);
                SkillSlotPanel.instance.closable = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static Actor readEntityInfo(PacketBuffer packet) {

        Actor peer = null;
        try {
            int id = packet.getDataInput().readInt();
            peer = new Actor(id);
            peer.name = packet.getDataInput().readUTF();
            if (peer.name.compareTo(GameScreen.gameState.name) == 0) {
                peer.isSelf = true;
            }
            peer.level = packet.getDataInput().readShort();
            peer.hp = packet.getDataInput().readShort();
            peer.maxHp = packet.getDataInput().readShort();
            peer.sp = packet.getDataInput().readShort();
            peer.state = packet.getDataInput().readByte();
            peer.title = packet.getDataInput().readUTF();
            peer.classId = packet.getDataInput().readShort();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return peer;
    }
}
