/*
 * Decodes server packets from a ByteStream and applies them to client state that lives mostly in
 * static fields of Player, GameState and GameScreen: choice menus, the quest list, friend and
 * party lists, chat lines, character appearance, skills and list dialogs. Each handler reads its
 * fields in a fixed order from stream.getInput(), so that order must match the packet layout
 * exactly, because one misread shifts every later field. The private readers build Quest and Item3
 * objects from the current stream position and are shared by several handlers. Most handlers catch
 * any exception and print it, so a failure partway through keeps whatever was already applied.
 */
package game11;

import game11.com.silvershield.onepiece.GameMidlet;

public final class PacketHandler extends BaseHandler {
    /**
     * Five rows of three consecutive shorts, running from 180 up to 194.
     */
    private short[][] bonusTableC = {{180, 181, 182}, {183, 184, 185}, {186, 187, 188}, {189, 190, 191}, {192, 193, 194}};
    public static byte state;

    /**
     * Counter for the instanceId given to skills that are not yet in Player.skillList. It is
     * static, so all handler instances share it, and it is incremented after each use, starting
     * from 0.
     */
    private static short nextId;
    private int pendingCount = 0;

    public static byte level;

    /**
     * Reads listType, targetId, mode, title and count, then count buttons whose extra fields
     * depend on listType: 1 adds image and style bytes, 3 adds an item id and type, 4 and 5 add an
     * item id, 6 adds an item id and style, and other types add nothing. count is a signed byte,
     * so a value of 128 or more reads as negative and the loop builds no buttons. Type 2 goes to
     * showEntries and every other type goes to showChoices.
     */
    public final void onItemList(ByteStream stream) {
        try {
            byte listType = stream.getInput().readByte();
            short targetId = stream.getInput().readShort();
            byte mode = stream.getInput().readByte();
            String title = stream.getInput().readUTF();
            byte count = stream.getInput().readByte();
            ObjectList buttons = new ObjectList();
            for (int i = 0; i < count; i++) {
                Button button = new Button(stream.getInput().readUTF(), null);
                if (listType == 1) {
                    byte image = stream.getInput().readByte();
                    byte style = stream.getInput().readByte();
                    // A negative image byte leaves the button without an image, but its style is
                    // still applied.
                    if (listType == 1 && image >= 0) {
                        button.setImage(BaseHandler.MODE_ITEM, 1, image, 0);
                    }

                    button.setMode(BaseHandler.resolveMode(style));
                } else if (listType == 3) {
                    short itemId = stream.getInput().readShort();
                    byte itemType;
                    // Type 7 looks up a template in GameItem.bmpCache keyed by the decimal text of
                    // itemId, so id 42 uses the key "42". A missing entry leaves the button with
                    // text only. A cached object that is not an ItemTemplate throws in the cast
                    // and drops the whole list through the catch below.
                    if ((itemType = stream.getInput().readByte()) == 7) {
                        GameItem template;
                        if ((template = (ItemTemplate) GameItem.bmpCache.get(new StringBuffer().append(itemId).toString())) != null) {
                            button.setItem(new GameItem(itemType, template.itemId, (short) 0));
                        }
                    } else {
                        PotionTable potion;
                        // Type 4 gets an item only when the potion exists and is marked available.
                        // Any other type leaves the button with text only, after its two fields
                        // have still been read.
                        if (itemType == 4 && (potion = PotionTable.findPotionById(itemId)) != null && potion.available) {
                            button.setItem(new GameItem(itemType, potion.itemId, (short) 0));
                        }
                    }
                } else if (listType == 4) {
                    short itemId = stream.getInput().readShort();
                    // Kind 104 is fixed for every button in a type 4 list.
                    button.setItem(new GameItem((byte) 104, itemId, (short) 0));
                } else if (listType == 5) {
                    short itemId = stream.getInput().readShort();
                    // Types 5 and 6 pass the row index i as the second argument and the read id as
                    // the third. For example, the third row with id 900 becomes GameItem(100, 2,
                    // 900, 0, 0, 0).
                    button.setItem(new GameItem((byte) 100, (short) i, itemId, (short) 0, (byte) 0, (byte) 0));
                } else if (listType == 6) {
                    short itemId = stream.getInput().readShort();
                    byte style = stream.getInput().readByte();
                    // Type 6 reads its style byte before the item is built, because style follows
                    // the id in the packet.
                    button.setItem(new GameItem((byte) 100, (short) i, itemId, (short) 0, (byte) 0, (byte) 0));
                    button.setMode(BaseHandler.resolveMode(style));
                }

                buttons.add(button);
            }

            // The chat panel path ignores the title and layout. chatMode is set after showEntries,
            // so it holds the packet's mode once this handler returns.
            if (listType == 2) {
                GameState.chatPanel.showEntries(buttons, "", targetId, (byte) 2, false, 0, true);
                GameState.chatPanel.chatMode = mode;
                return;
            }

            // Image lists (type 1) use layout 4 and every other list uses layout 2.
            int layout = 2;
            if (listType == 1) {
                layout = 4;
            }

            GameState.chatPanel.showChoices(buttons, layout, mode, targetId, title);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Action 0 replaces the quest list with three sections that always come in the same order:
     * basic (stage 0), with effects (stage 1) and detailed (stage 2). Action 1 adds or replaces
     * one quest, action 2 removes one by id, and action 5 opens a dialog for a known quest. After
     * any action that does not throw, characters with stateKind 2 are refreshed and
     * Scene.refreshPending is recomputed.
     */
    public final void onItemUpdate(ByteStream stream) {
        try {
            ObjectList quests = new ObjectList();
            byte action;
            if ((action = stream.getInput().readByte()) == 0) {
                byte count = stream.getInput().readByte();
                for (int i = 0; i < count; i++) {
                    quests.add(readItemBasic(stream));
                }

                count = stream.getInput().readByte();
                for (int i = 0; i < count; i++) {
                    quests.add(readItemWithEffects(stream));
                }

                count = stream.getInput().readByte();
                for (int i = 0; i < count; i++) {
                    quests.add(readItemDetailed(stream));
                }

                Player.questList = quests;
            } else if (action == 1) {
                byte kind = stream.getInput().readByte();
                Quest quest = null;
                if (kind == 0) {
                    // A basic quest whose type is not 2 becomes Player.currentMap. It is still
                    // added to the quest list below.
                    if ((quest = readItemBasic(stream)).type != 2) {
                        Player.currentMap = quest;
                    }
                } else if (kind == 1) {
                    quest = readItemWithEffects(stream);
                    // While the tutorial is at step 14, an arriving stage 1 or 2 quest queues
                    // command 14 with argument 1. A stage 0 quest does not.
                    if (GameScreen.tutorialStep == 14) {
                        GameScreen.queueCommand(14, 1);
                    }
                } else if (kind == 2) {
                    quest = readItemDetailed(stream);
                    if (GameScreen.tutorialStep == 14) {
                        GameScreen.queueCommand(14, 1);
                    }
                }

                // If kind is not 0, 1 or 2, quest is still null here, so quest.id throws. The
                // catch then skips the refreshes below. Because the old entry is removed before
                // the new one is added, an updated quest moves to the end of the list.
                Quest old;
                if ((old = Quest.findById(quest.id)) != null) {
                    Player.questList.remove(old);
                }

                if (quest != null) {
                    Player.questList.add(quest);
                }
            } else if (action == 2) {
                Quest old;
                if ((old = Quest.findById(stream.getInput().readShort())) != null) {
                    Player.questList.remove(old);
                }
            } else {
                Quest quest;
                // Only action 5 with a known id does anything here: it closes the current dialog
                // first, then shows a new one. Actions 3, 4 and anything above 5 change no quests,
                // but they still run the refreshes below.
                if (action == 5 && (quest = Quest.findById(stream.getInput().readShort())) != null) {
                    GameState.closeDialog();
                    Dialog dialog;
                    (dialog = new Dialog()).open(quest, true);
                    GameState.show(dialog);
                }
            }

            // Every entry in GameScreen.players is cast to Enemy, so any other type there throws
            // and skips the refreshPending update.
            for (int i = 0; i < GameScreen.players.size(); i++) {
                Enemy enemy;
                if ((enemy = (Enemy) GameScreen.players.get(i)).stateKind == 2) {
                    enemy.refreshState();
                }
            }

            // refreshPending ends true as soon as one quest has stage 0 or 2. For stages 1, 1, 2
            // it becomes true at the third quest, while a list holding only stage 1 quests leaves
            // it false.
            Scene.refreshPending = false;

            for (int i = 0; i < Player.questList.size(); i++) {
                Quest quest;
                if ((quest = (Quest) Player.questList.get(i)).stage == 0 || quest.stage == 2) {
                    Scene.refreshPending = true;
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Builds a stage 2 quest in this order: id, type, an ignored byte, title, npcId, nextNpcId,
     * script, one state type, subtitle, description, replyText. A read failure returns the quest
     * filled up to that field, or null if the id itself could not be read.
     */
    private static Quest readItemDetailed(ByteStream stream) {
        Quest quest = null;

        try {
            short questId = stream.getInput().readShort();
            quest = new Quest(questId);
            quest.stage = 2;
            quest.type = stream.getInput().readByte();
            // This byte is read only to keep the later fields aligned. The other two readers skip
            // a byte at the same position.
            stream.getInput().readByte();
            quest.title = stream.getInput().readUTF();
            quest.npcId = stream.getInput().readShort();
            quest.nextNpcId = stream.getInput().readShort();
            quest.script = stream.getInput().readUTF();
            byte stateType = stream.getInput().readByte();
            QuestState questState = new QuestState(stateType);
            quest.typeList.add(questState);
            quest.subtitle = stream.getInput().readUTF();
            quest.description = stream.getInput().readUTF();
            quest.replyText = stream.getInput().readUTF();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return quest;
    }

    /**
     * Builds a stage 1 quest. Here replyText and subtitle come before the state list, and rank
     * ends the record. State types 1 and 2 carry three shorts each and other types carry none. For
     * example, count 2 with types 1 and 3 takes 1+6+1 = 8 bytes after the count byte.
     */
    private static Quest readItemWithEffects(ByteStream stream) {
        Quest quest = null;

        try {
            short questId = stream.getInput().readShort();
            quest = new Quest(questId);
            quest.stage = 1;
            quest.type = stream.getInput().readByte();
            stream.getInput().readByte();
            quest.title = stream.getInput().readUTF();
            quest.npcId = stream.getInput().readShort();
            quest.replyText = stream.getInput().readUTF();
            quest.subtitle = stream.getInput().readUTF();
            byte stateCount = stream.getInput().readByte();

            for (int i = 0; i < stateCount; i++) {
                byte stateType = stream.getInput().readByte();
                QuestState questState = new QuestState(stateType);
                if (stateType == 2 || stateType == 1) {
                    // Java evaluates arguments left to right, so the three shorts are passed to
                    // setState in stream order.
                    questState.setState(stream.getInput().readShort(), stream.getInput().readShort(), stream.getInput().readShort());
                }

                quest.typeList.add(questState);
            }

            quest.description = stream.getInput().readUTF();
            quest.rank = stream.getInput().readShort();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return quest;
    }

    /**
     * Builds a stage 0 quest. The subtitle comes after the state type byte, and the record ends
     * with levelLimit instead of rank or replyText.
     */
    private static Quest readItemBasic(ByteStream stream) {
        Quest quest = null;

        try {
            short questId = stream.getInput().readShort();
            quest = new Quest(questId);
            quest.stage = 0;
            quest.type = stream.getInput().readByte();
            stream.getInput().readByte();
            quest.title = stream.getInput().readUTF();
            quest.npcId = stream.getInput().readShort();
            quest.script = stream.getInput().readUTF();
            byte stateType = stream.getInput().readByte();
            quest.subtitle = stream.getInput().readUTF();
            QuestState questState = new QuestState(stateType);
            quest.typeList.add(questState);
            quest.description = stream.getInput().readUTF();
            quest.levelLimit = stream.getInput().readShort();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return quest;
    }

    /**
     * Looks up a character of kind 2, stores its spawnFlags and extraText, then spawns an effect
     * at its position using the two bytes that follow. A null from findEnemy, or any other
     * failure, is swallowed without printing anything.
     */
    public static void onCharacterInfo(ByteStream stream) {
        try {
            short charId = stream.getInput().readShort();
            Enemy enemy;
            (enemy = Enemy.findEnemy(charId, (byte) 2)).spawnFlags = stream.getInput().readShort();
            enemy.extraText = stream.getInput().readUTF();
            byte effectType = stream.getInput().readByte();
            byte effectParam = stream.getInput().readByte();
            GameState.effects.spawn(enemy.posX, enemy.posY, effectType, effectParam);
        } catch (Exception ex) {
        }

    }

    /**
     * Action 5 replaces the whole friend list, 1 adds or updates one friend, 2 removes one, 3
     * clears the list, and 0 and 7 raise a friend request or an invite notice without touching the
     * list. Friends that match a visible character in stateKind 0 copy its three status values.
     */
    public static void onSocialList(ByteStream stream) {
        try {
            int oldCount = Player.friendList.size();
            byte action;
            if ((action = stream.getInput().readByte()) == 5) {
                Player.friendList.clear();
                byte count = stream.getInput().readByte();

                for (int i = 0; i < count; i++) {
                    short friendId = stream.getInput().readShort();
                    Item3 friend;
                    (friend = new Item3(friendId)).setInfo(stream.getInput().readUTF(), stream.getInput().readShort(), stream.getInput().readByte(), stream.getInput().readByte());
                    Player.friendList.add(friend);
                }

                // Every visible character is checked against every friend, so the cost grows with
                // players times friends.
                for (int i = 0; i < GameScreen.players.size(); i++) {
                    Enemy enemy = (Enemy) GameScreen.players.get(i);

                    for (int j = 0; j < Player.friendList.size(); j++) {
                        Item3 friend;
                        if ((friend = (Item3) Player.friendList.get(j)).actorId == enemy.charId && enemy.stateKind == 0) {
                            friend.update(enemy.statusA, enemy.statusB, enemy.statusC);
                        }
                    }
                }
            } else if (action == 1) {
                short friendId;
                Item3 friend;
                if ((friend = Item3.find(friendId = stream.getInput().readShort(), Player.friendList)) == null) {
                    friend = new Item3(friendId);
                    Player.friendList.add(friend);
                }

                friend.setInfo(stream.getInput().readUTF(), stream.getInput().readShort(), stream.getInput().readByte(), stream.getInput().readByte());

                for (int i = 0; i < GameScreen.players.size(); i++) {
                    Enemy enemy = (Enemy) GameScreen.players.get(i);
                    if (friendId == enemy.charId && enemy.stateKind == 0) {
                        friend.update(enemy.statusA, enemy.statusB, enemy.statusC);
                    }
                }
            } else if (action == 2) {
                Item3 friend;
                if ((friend = Item3.find(stream.getInput().readShort(), Player.friendList)) != null) {
                    Player.friendList.remove(friend);
                }
            } else if (action == 3) {
                Player.friendList.clear();
            } else if (action == 0) {
                Item3.notify(stream.getInput().readShort(), (byte) 1, stream.getInput().readUTF(), Strings.friendRequestText, 0, 0);
            } else if (action == 7) {
                Item3.notify(stream.getInput().readShort(), (byte) 5, stream.getInput().readUTF(), Strings.inviteText, 0, 0);
            }

            // Only a change in list size refreshes an open item menu. For example, updating an
            // existing friend, or replacing 3 friends with 3 others, leaves the menu as it was.
            if (Player.friendList.size() != oldCount) {
                if (GameState.currentScreen == ItemMenuScreen.getInstance()) {
                    ItemMenuScreen.getInstance().refresh();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Reads the character id and then its kind, since Java evaluates the two findEnemy arguments
     * left to right. An unknown character ends the handler before the message is read. The
     * filtered text is always stored as chatLine, but it reaches the public chat as "name: text"
     * only for characters in stateKind 0.
     */
    public static void onPlayerMessage(ByteStream stream) {
        try {
            Enemy enemy;
            if ((enemy = Enemy.findEnemy(stream.getInput().readShort(), stream.getInput().readByte())) == null) {
                return;
            }

            String message = GameMidlet.filterText(stream.getInput().readUTF());
            enemy.chatLine = message;
            if (enemy.stateKind != 0) {
                return;
            }

            GameState.chat.appendMessage(Strings.publicChannel, "", new StringBuffer(String.valueOf(enemy.name)).append(": ").append(message).toString(), (byte) 1, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Drops messages that filter to null, empty or whitespace only. Known channels are matched by
     * exact compareTo equality: the public channel gets the public label as prefix, notice, event,
     * alert and info use flag 1, and trade and server use flag 0. Any other channel goes to
     * appendSystemMessage prefixed with "channel: ". Failures are swallowed silently.
     */
    public static void onSystemMessage(ByteStream stream) {
        try {
            String channel = stream.getInput().readUTF();
            String message;
            if ((message = GameMidlet.filterText(stream.getInput().readUTF())) == null || message.trim().length() == 0) {
                return;
            }

            if (channel.compareTo(Strings.publicChannel) == 0) {
                GameState.chat.appendMessage(channel, new StringBuffer(String.valueOf(Strings.publicLabel)).append(": ").toString(), message, (byte) 1, false);
                return;
            }

            if (channel.compareTo(Strings.noticeChannel) == 0) {
                GameState.chat.appendMessage(channel, "", message, (byte) 1, false);
                return;
            }

            if (channel.compareTo(Strings.eventChannel) == 0) {
                GameState.chat.appendMessage(channel, "", message, (byte) 1, false);
                return;
            }

            if (channel.compareTo(Strings.alertChannel) == 0) {
                GameState.chat.appendMessage(channel, "", message, (byte) 1, false);
                return;
            }

            if (channel.compareTo(Strings.infoChannel) == 0) {
                GameState.chat.appendMessage(channel, "", message, (byte) 1, false);
                return;
            }

            if (channel.compareTo(Strings.tradeChannel) == 0) {
                GameState.chat.appendMessage(channel, "", message, (byte) 0, false);
                return;
            }

            if (channel.compareTo(Strings.serverChannel) == 0) {
                GameState.chat.appendMessage(channel, "", message, (byte) 0, false);
                return;
            }

            GameState.chat.appendSystemMessage(channel, new StringBuffer(String.valueOf(channel)).append(": ").toString(), message, (byte) 0, false);
        } catch (Exception ex) {
        }

    }

    /**
     * Reads the id and kind, two item shorts, then slotCount entries of a flag byte and a short. A
     * full item object sits before the short only when the flag is 1 and the character is
     * GameScreen.world. If no character matches, nothing after the kind is read.
     */
    public final void onAppearanceUpdate(ByteStream stream) {
        try {
            short charId = stream.getInput().readShort();
            byte kind = stream.getInput().readByte();
            Enemy enemy;
            if ((enemy = Enemy.findEnemy(charId, kind)) != null) {
                String name = enemy.name;
                new StringBuffer("update charwearing name=").append(name).toString();
                enemy.setItemA(stream.getInput().readShort());
                enemy.setItemB(stream.getInput().readShort());
                byte slotCount;
                // A slotCount of 128 or more reads as negative, so the array allocation throws
                // into the outer catch.
                short[] equipment = new short[slotCount = stream.getInput().readByte()];

                for (int i = 0; i < equipment.length; i++) {
                    equipment[i] = -1;
                }

                for (int i = 0; i < slotCount; i++) {
                    if (stream.getInput().readByte() == 1 && enemy == GameScreen.world) {
                        GameItem item = readComplexObject(stream);
                        ((Enemy) GameScreen.world).equipment.put(new StringBuffer().append(i).toString(), item);
                        if (item.displayMode == 1) {
                            ((Enemy) GameScreen.world).attackFrame = item.enchant;
                        }
                    }

                    equipment[i] = stream.getInput().readShort();
                }

                // Kind 1 goes through setEquipment and any other kind through setEquipmentList.
                if (kind == 1) {
                    enemy.setEquipment(equipment);
                } else {
                    enemy.setEquipmentList(equipment);
                }

                // Refreshes the UI only for the local player: option panels when that screen is
                // showing, the status panel flag, and the slot groups.
                if (enemy == GameScreen.world) {
                    if (GameState.currentScreen == GameState.optionsScreen) {
                        for (int i = 0; i < GameState.optionsScreen.list.size(); i++) {
                            Panel4 panel;
                            (panel = (Panel4) GameState.optionsScreen.list.get(i)).refresh();
                        }
                    }

                    StatusPanel.dirty = true;
                    SlotGroup.refreshSlots(false);
                }

                // The trailing appearance fields are optional; missing ones fall back to -1.
                short head;
                // Each field has its own try, so a packet that ends after head still sets head and
                // gives body and legs -1.
                try {
                    head = stream.getInput().readShort();
                } catch (Exception ex) {
                    head = -1;
                }

                enemy.setHead(head);

                short body;
                try {
                    body = stream.getInput().readShort();
                } catch (Exception ex) {
                    body = -1;
                }

                enemy.setBody(body);

                short legs;
                try {
                    legs = stream.getInput().readShort();
                } catch (Exception ex) {
                    legs = -1;
                }

                enemy.setLegs(legs);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Reads a kind byte, a length short and then length bytes, one at a time, and hands them to
     * the audio player. A zero or negative length passes null data, and a short caps the length at
     * 32767.
     */
    public static void onServerBlob(ByteStream stream) {
        try {
            byte kind = stream.getInput().readByte();
            short length = stream.getInput().readShort();
            byte[] data = null;
            if (length > 0) {
                data = new byte[length];

                for (int i = 0; i < data.length; i++) {
                    data[i] = stream.getInput().readByte();
                }
            }

            GameState.audio.play(kind, data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Actions 0 and 1 read a skill with readUnit: 0 shows it in a dialog, and 1 adds or replaces
     * it in Player.skillList, then may place it on the skill bar or show a popup. Both then update
     * Player.loggedIn. Action 2 updates one skill's stock and action 3 removes a skill from the
     * bars and the list.
     */
    public final void onObjectUpdate(ByteStream stream) {
        try {
            byte action;
            if ((action = stream.getInput().readByte()) == 0 || action == 1) {
                Item2 skill;
                if ((skill = readUnit(stream)) == null) {
                    return;
                }

                if (action == 0) {
                    Dialog dialog;
                    (dialog = new Dialog()).openSkill(skill);
                    GameState.show(dialog);
                } else if (action == 1) {
                    GameItem existing;
                    // A replaced skill keeps the old entry's instanceId and index. A new skill
                    // takes nextId, so with nextId at 5 it gets 5 and nextId becomes 6.
                    if ((existing = Item2.findById(skill.level)) != null) {
                        skill.instanceId = existing.instanceId;
                        Player.skillList.replace(skill, Player.skillList.indexOf(existing));
                    } else {
                        skill.instanceId = nextId;
                        nextId++;
                        Player.skillList.add(skill);
                    }

                    // sortItems returns the list that is kept, so the reference is reassigned.
                    Player.skillList = GameItem.sortItems(Player.skillList);
                }

                if (action == 1) {
                    if (skill.kind == 1) {
                        if (skill.stateFlag == 1) {
                            boolean placed = false;

                            // Scans the active bank from slot 0, places the skill in the first
                            // empty slot only, and stops there. If no slot is empty, the skill is
                            // not placed.
                            for (int i = 0; i < Player.skillBars[0].length && !placed; i++) {
                                SkillSlot slot;
                                if ((slot = Player.skillBars[Player.activeBank][i]).item == null) {
                                    ItemStack stack;
                                    (stack = new ItemStack(skill.level, (short) -1)).instanceId = skill.instanceId;
                                    stack.kindCode = skill.itemId;
                                    stack.bound = skill.kind == 2;
                                    Player.setSkillSlot(i, stack, null);
                                    placed = true;
                                }
                            }
                        } else if (skill.stateFlag > 1) {
                            IconRef iconRef = Item2.loadInfo(skill.itemId);
                            SpriteSheet sprite = null;
                            if (iconRef != null && iconRef.icon != null) {
                                sprite = new SpriteSheet(iconRef.icon, ImageLoader.load(iconRef.icon.imageId), ImageLoader.loadAlt(iconRef.icon.imageId));
                            }

                            // The popup is anchored above the player's head, at posY minus
                            // headroom.
                            GameScreen.showPopup(Strings.skillLearnedText, GameScreen.world.posX, GameScreen.world.posY - GameScreen.world.headroom, (byte) 2, sprite, 0);
                        }
                    }

                    Player.refreshQuickSlots();
                }

                // If the flag is already set, it is cleared and rebuilt from the whole list: it
                // becomes true when some skill has stateFlag -1 and is either not kind 3 or
                // SkillMenu.availableCount is below Player.mapMode. If the flag is clear, only
                // this skill having stateFlag -1 sets it, with no kind check.
                if (Player.loggedIn) {
                    Player.loggedIn = false;

                    for (int i = 0; i < Player.skillList.size(); i++) {
                        Item2 other;
                        if ((other = (Item2) Player.skillList.get(i)).stateFlag == -1 && (other.kind != 3 || SkillMenu.availableCount < Player.mapMode)) {
                            Player.loggedIn = true;
                            break;
                        }
                    }
                } else if (skill.stateFlag == -1) {
                    Player.loggedIn = true;
                }
            }

            Item2 skill;
            // The stock short is read only when the id matches a known skill.
            if (action == 2 && (skill = Item2.findById(stream.getInput().readShort())) != null) {
                skill.stock = stream.getInput().readShort();
            }

            if (action == 3) {
                short skillId;
                // Clears every slot in every bank whose item code equals the id, then removes the
                // skill from the list and refreshes the quick slots.
                Item2 removed = Item2.findById(skillId = stream.getInput().readShort());
                for (int i = 0; i < Player.skillBars.length; i++) {
                    for (int j = 0; j < Player.skillBars[i].length; j++) {
                        SkillSlot slot;
                        if ((slot = Player.skillBars[i][j]).item != null
                                && slot.item.itemCode == skillId) {
                            slot.item = null;
                        }
                    }
                }

                Player.skillList.remove(removed);
                Player.refreshQuickSlots();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Action 0 raises a party request notice, 1 removes the first member whose int id matches, 2
     * replaces the whole list and updates the party screen, and 3 appends one member. Other
     * actions are ignored. Party ids are read as ints, while friend ids are read as shorts.
     */
    public final void onPartyUpdate(ByteStream stream) {
        try {
            byte action;
            if ((action = stream.getInput().readByte()) == 0) {
                Item3.notify(stream.getInput().readShort(), (byte) 0, stream.getInput().readUTF(), Strings.partyRequestText, 0, 0);
                return;
            }

            if (action == 1) {
                int memberId = stream.getInput().readInt();
                for (int i = 0; i < Player.partyList.size(); i++) {
                    Item3 member;
                    if ((member = (Item3) Player.partyList.get(i)).actorId == memberId) {
                        Player.partyList.remove(member);
                        return;
                    }
                }
                return;
            }

            if (action == 2) {
                ObjectList members = new ObjectList();
                byte count = stream.getInput().readByte();
                for (int i = 0; i < count; i++) {
                    Item3 member;
                    if ((member = readPartyMember(stream)) != null) {
                        members.add(member);
                    }
                }

                Player.partyList = members;
                PartyScreen.listReceived = true;
                ((PartyListScreen) PartyScreen.getInstance()).members = Player.partyList;
                PartyScreen.getInstance().refresh();
                // suppressShow hides the screen for a single list only, because it is cleared
                // after every list.
                if (!PartyMenu.suppressShow) {
                    PartyScreen.getInstance().show(GameState.mainScreen);
                }

                PartyMenu.suppressShow = false;
                return;
            }

            Item3 member;
            if (action != 3 || (member = readPartyMember(stream)) == null) {
                return;
            }

            Player.partyList.add(member);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Picks the entry reader from listType. The consumable check runs first, so it decides the
     * reader even for types 2 and 9 if it accepts them. Type 9 otherwise uses readPlayerStats2,
     * and every other type uses readPartyMember. Null entries are dropped. The result then opens
     * an ItemDetailDialog for type 2, a CraftDialog for type 9, or an EquipSlotPanel for anything
     * else.
     */
    public final void onBulkUpdate(ByteStream stream) {
        try {
            byte listType = stream.getInput().readByte();
            String title = stream.getInput().readUTF();
            byte page = stream.getInput().readByte();
            ObjectList entries = new ObjectList();
            byte count = stream.getInput().readByte();

            for (int i = 0; i < count; i++) {
                Item3 entry;
                if (EquipSlotPanel.isConsumableType(listType)) {
                    entry = readFriendEntry(stream);
                } else if (listType == 9) {
                    entry = readPlayerStats2(stream);
                } else {
                    entry = readPartyMember(stream);
                }

                if (entry != null) {
                    entries.add(entry);
                }
            }

            if (listType == 2) {
                (ItemDetailDialog.instance = new ItemDetailDialog(listType, entries, title, page)).show(GameState.mainScreen);
                ItemDetailDialog.instance.loading = false;
                return;
            }

            if (listType == 9) {
                (CraftDialog.instance = new CraftDialog(entries, (byte) 0, (byte) 0)).show(GameState.mainScreen);
                return;
            }

            (EquipSlotPanel.instance = new EquipSlotPanel(listType, entries, title, page)).show(GameState.mainScreen);
            EquipSlotPanel.instance.loading = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Reads an int id, name, level2, hp, mp, hasFrame, mode, text and itemId, in that order.
     * online is set only when the name equals the local player's name. A read failure returns the
     * member filled up to that field, or null if the id read fails.
     */
    private static Item3 readPartyMember(ByteStream stream) {
        Item3 member = null;

        try {
            int memberId = stream.getInput().readInt();
            (member = new Item3(memberId)).name = stream.getInput().readUTF();
            if (member.name.compareTo(GameScreen.world.name) == 0) {
                member.online = true;
            }

            member.level2 = stream.getInput().readShort();
            member.hpValue = stream.getInput().readShort();
            member.mpValue = stream.getInput().readShort();
            member.hasFrame = stream.getInput().readShort();
            member.mode = stream.getInput().readByte();
            member.text = stream.getInput().readUTF();
            member.itemId = stream.getInput().readShort();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return member;
    }
}
