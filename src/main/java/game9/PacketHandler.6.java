/*
 * Decodes server packets from a PacketBuffer's input stream and applies them to shared static
 * client state: message boxes, the Player quest, party, skill and contact lists, the chat log,
 * actor equipment and popup panels. Every handler reads its fields strictly in sequence, so the
 * read order in each method is the wire format, and one extra or missing read shifts every later
 * field. Quest entries come from three private readers that handleEntityUpdate calls per section.
 * Most handlers catch every exception, so a bad packet leaves state partly updated rather than
 * failing. Several handlers finish by refreshing dependent views (actor refresh, Lobby flag, chat
 * screen, equip slots, contact screen).
 */
package game9;

import game9.com.silvershield.onepiece.GameMidlet;

// Handles item, quest, party, chat, wearing, skill and contact packets.
public final class PacketHandler extends BaseHandler {
    /**
     * Five rows of three consecutive values, 180 through 194; row r holds 180 + 3r to 182 + 3r, so
     * row 2 is 186, 187, 188.
     */
    private short[][] slotIcons = {{180, 181, 182}, {183, 184, 185}, {186, 187, 188}, {189, 190, 191}, {192, 193, 194}};
    public static byte mode;
    /**
     * Next slotPos handed to a skill newly added in handleItemPacket; being static, the count
     * carries across handler instances, and it only grows, wrapping as a short after 32767.
     */
    private static short cursorX;
    private int rowCounter = 0;
    public static byte subMode;

    /**
     * Reads a header (type, box value, box mode, title, entry count), then count widgets whose
     * extra fields depend on type, then opens GameState.messageBox. The count is a signed byte, so
     * a value of 128 or more arrives negative and yields an empty list.
     */
    public final void handleItemBatch(PacketBuffer packet) {
        try {
            byte type = packet.getInputStream().readByte();
            short boxValue = packet.getInputStream().readShort();
            byte boxMode = packet.getInputStream().readByte();
            String title = packet.getInputStream().readUTF();
            byte count = packet.getInputStream().readByte();
            ObjectList widgets = new ObjectList();

            // Each entry starts with a UTF label; type 1 adds a region byte and a sprite byte,
            // type 3 a short id and a picture byte, types 4 and 5 a short, type 6 a short and a
            // sprite byte, and any other type (including 2) nothing more.
            for(int i = 0; i < count; ++i) {
                Widget widget;
                if(type == 1) {
                    widget = (new Widget(packet.getInputStream().readUTF(), null));
                    byte region = packet.getInputStream().readByte();
                    byte spriteType = packet.getInputStream().readByte();
                    // A negative region byte means the widget gets no icon region, though its
                    // sprite is still set below.
                    if(type == 1 && region >= 0) {
                        widget.setRegion(iconSheet, 1, region, 0);
                    }

                    widget.setSprite(spriteFor(spriteType));
                } else if(type == 3) {
                    widget = (new Widget(packet.getInputStream().readUTF(), null));
                    short refId = packet.getInputStream().readShort();
                    byte pictureType;
                    // Picture type 7 looks the id up in Item2.cacheB under its decimal string key,
                    // e.g. id 42 under "42"; type 4 uses ImageCache and only when its cooldown
                    // flag is set; any other type leaves the widget without a picture but the two
                    // fields are still consumed.
                    if((pictureType = packet.getInputStream().readByte()) == 7) {
                        Item2 cached = null;
                        if((cached = (CachedItem)Item2.cacheB.get("" + refId)) != null) {
                            // A fresh Item2 is built from the cached entry's itemId, with picture
                            // type 7 and a zero third argument.
                            cached = new Item2(pictureType, cached.itemId, (short)0);
                            widget.setPicture(cached);
                        }
                    } else {
                        ImageCache image;
                        if(pictureType == 4 && (image = ImageCache.findById(refId)) != null && image.cooldown) {
                            Item2 picture = new Item2(pictureType, image.itemId, (short) 0);
                            widget.setPicture(picture);
                        }
                    }
                } else if(type == 4) {
                    widget = (new Widget(packet.getInputStream().readUTF(), null));
                    short pictureId = packet.getInputStream().readShort();
                    // Type 4 wraps the id read from the packet in a picture of kind 104.
                    Item2 picture = new Item2((byte)104,pictureId,(short) 0);
                    widget.setPicture(picture);
                } else if(type == 5) {
                    widget = (new Widget(packet.getInputStream().readUTF(), null));
                    short pictureId = packet.getInputStream().readShort();
                    // Types 5 and 6 pass the entry index i as the second argument, so the third
                    // entry in a batch carries 2 there.
                    Item2 picture = new Item2((byte)100,(short)i,pictureId,(short)0,(byte)0,(byte)0);
                    widget.setPicture(picture);
                } else if(type == 6) {
                    widget = (new Widget(packet.getInputStream().readUTF(), null));
                    short pictureId = packet.getInputStream().readShort();
                    byte spriteType = packet.getInputStream().readByte();
                    Item2 picture = new Item2((byte)100,(short)i,pictureId,(short)0,(byte)0,(byte)0);
                    widget.setPicture(picture);
                    widget.setSprite(spriteFor(spriteType));
                } else {
                    widget = (new Widget(packet.getInputStream().readUTF(), null));
                }

                widgets.add(widget);
            }

            // Type 2 uses the other open overload, which takes an empty string instead of the
            // title, and the box mode read from the packet is assigned only after open returns.
            if(type == 2) {
                GameState.messageBox.open(widgets, "", boxValue, (byte)2, false, 0, true);
                GameState.messageBox.mode = boxMode;
            } else {
                // Type 1 opens with style 4 and every other type except 2 with style 2; for
                // example type 6 gives style 2.
                int boxStyle = 2;
                if(type == 1) {
                    boxStyle = 4;
                }

                GameState.messageBox.open(widgets, boxStyle, boxMode, boxValue, title);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }


    /**
     * Maintains Player.quest: action 0 replaces the whole list, 1 adds or replaces one entry, 2
     * removes one by id, and 5 opens the quest menu. Any action, including an unknown one that
     * reads nothing more, still runs the actor refresh and Lobby flag recompute at the end.
     */
    public final void handleEntityUpdate(PacketBuffer packet) {
        try {
            ObjectList quests;
            quests = new ObjectList();

            byte action = packet.getInputStream().readByte();
            int i;
            Quest quest;
            // Sections arrive as item entries, then NPC entries, then shop entries, each preceded
            // by its own count byte; this order must match the sender.
            if(action == 0) {
                // full quest list
                byte itemCount = packet.getInputStream().readByte();

                for(i = 0; i < itemCount; ++i) {
                    quests.add(readItemEntry(packet));
                }

                byte npcCount = packet.getInputStream().readByte();

                for(i = 0; i < npcCount; ++i) {
                    quests.add(readNpcEntry(packet));
                }

                byte shopCount = packet.getInputStream().readByte();

                for(i = 0; i < shopCount; ++i) {
                    quests.add(readShopEntry(packet));
                }

                // The list reference itself is replaced, so entries from the previous list are all
                // dropped.
                Player.quest = quests;
            } else {
                byte entryType;
                // The entry type byte picks the reader: 0 item, 1 NPC, 2 shop. An item entry whose
                // kind is not 2 also becomes Player.activeQuest, and NPC or shop entries refresh
                // stage 14 when it is showing.
                if(action == 1) { // single quest update
                    quest = null;
                    entryType = packet.getInputStream().readByte();

                    if(entryType == 0) {
                        quest = readItemEntry(packet);
                        if(quest.kind != 2) {
                            Player.activeQuest = quest;
                        }
                    } else if(entryType == 1) {
                        quest = readNpcEntry(packet);
                        if(GameScreen.stage == 14) {
                            GameScreen.setStage(14, 1);
                        }
                    } else if(entryType == 2) {
                        quest = readShopEntry(packet);
                        if(GameScreen.stage == 14) {
                            GameScreen.setStage(14, 1);
                        }
                    }

                    // The previous entry with the same id is removed before the new one is
                    // appended, keeping one entry per id; an updated quest therefore moves to the
                    // end of the list.
                    Quest previous = Quest.findById(quest.questId);
                    if(previous != null) {
                        Player.quest.remove(previous);
                    }

                    if(quest != null) {
                        Player.quest.add(quest);
                    }
                } else {
                    if(action == 2) { // quest removed
                        Quest removed = Quest.findById(packet.getInputStream().readShort());
                        if(removed != null) {
                            Player.quest.remove(removed);
                        }
                    } else if(action == 5) { // open the quest dialog
                        // The menu is built only if the id is already in the quest list; screens
                        // are cleared before it is shown.
                        short questId = packet.getInputStream().readShort();
                        if((quest = Quest.findById(questId)) != null) {
                            GameState.clearScreens();
                            ActionMenu2 menu;
                            (menu = new ActionMenu2()).setQuest(quest, true);
                            GameState.showScreen(menu);
                        }
                    }
                }
            }

            // Every actor in playerList with state 2 gets onRefresh after any quest change.
            for(i = 0; i < GameScreen.playerList.size(); ++i) {
                Actor actor = (Actor)GameScreen.playerList.get(i);
                if(actor.state == 2) {
                    actor.onRefresh();
                }
            }

            // The flag ends true only if at least one quest has listType 0 or 2 (item or shop
            // entries); a list holding only NPC entries (listType 1) leaves it false.
            Lobby.pendingUpdate = false;

            for(i = 0; i < Player.quest.size(); ++i) {
                quest = (Quest)Player.quest.get(i);
                if(quest.listType == 0 || quest.listType == 2) {
                    Lobby.pendingUpdate = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a listType 2 entry from: id, kind, one byte that is read and dropped, title,
     * currentId, pendingId, steps text, one progress type, hint, note, dialog text. On a read
     * failure the partly filled entry is returned, or null if the id itself could not be read.
     */
    private static Quest readShopEntry(PacketBuffer packet) {
        Quest entry = null;

        try {
            short questId = packet.getInputStream().readShort();
            entry = new Quest(questId);
            entry.listType = 2;
            entry.kind = packet.getInputStream().readByte();
            // This byte is read only to keep the stream aligned with the next field.
            packet.getInputStream().readByte();
            entry.title = packet.getInputStream().readUTF();
            entry.currentId = packet.getInputStream().readShort();
            entry.pendingId = packet.getInputStream().readShort();
            entry.stepsText = packet.getInputStream().readUTF();
            byte progressType = packet.getInputStream().readByte();
            QuestProgress progress = new QuestProgress(progressType);
            entry.typeVector.add(progress);
            entry.hint = packet.getInputStream().readUTF();
            entry.note = packet.getInputStream().readUTF();
            entry.dialogText = packet.getInputStream().readUTF();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return entry;
    }

    /**
     * Builds a listType 1 entry from: id, kind, a dropped byte, title, currentId, dialog text,
     * hint, a progress count, the progress records, note and required level. It returns null or a
     * partial entry on failure, as the other readers do.
     */
    private static Quest readNpcEntry(PacketBuffer packet) {
        Quest entry = null;

        try {
            short questId = packet.getInputStream().readShort();
            entry = new Quest(questId);
            entry.listType = 1;
            entry.kind = packet.getInputStream().readByte();
            packet.getInputStream().readByte();
            entry.title = packet.getInputStream().readUTF();
            entry.currentId = packet.getInputStream().readShort();
            entry.dialogText = packet.getInputStream().readUTF();
            entry.hint = packet.getInputStream().readUTF();
            byte progressCount = packet.getInputStream().readByte();

            for(int i = 0; i < progressCount; ++i) {
                byte progressType = packet.getInputStream().readByte();
                QuestProgress progress = new QuestProgress(progressType);
                // Only progress types 1 and 2 carry three extra shorts; every other type is a lone
                // byte, so a record of type 2 takes seven bytes and one of type 3 takes one.
                if(progressType == 2 || progressType == 1) {
                    progress.setValues(packet.getInputStream().readShort(), packet.getInputStream().readShort(), packet.getInputStream().readShort());
                }

                entry.typeVector.add(progress);
            }

            entry.note = packet.getInputStream().readUTF();
            entry.levelReq = packet.getInputStream().readShort();
            return entry;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return entry;
    }

    /**
     * Builds a listType 0 entry from: id, kind, a dropped byte, title, currentId, steps text, one
     * progress type, hint, note and required count.
     */
    private static Quest readItemEntry(PacketBuffer packet) {
        Quest entry = null;

        try {
            short questId = packet.getInputStream().readShort();
            entry = new Quest(questId);
            entry.listType = 0;
            entry.kind = packet.getInputStream().readByte();
            packet.getInputStream().readByte();
            entry.title = packet.getInputStream().readUTF();
            entry.currentId = packet.getInputStream().readShort();
            entry.stepsText = packet.getInputStream().readUTF();
            // The progress type precedes the hint on the wire, so it is read here although the
            // QuestProgress is created only after the hint.
            byte progressType = packet.getInputStream().readByte();
            entry.hint = packet.getInputStream().readUTF();
            QuestProgress progress = new QuestProgress(progressType);
            entry.typeVector.add(progress);
            entry.note = packet.getInputStream().readUTF();
            entry.requiredCount = packet.getInputStream().readShort();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return entry;
    }

    /**
     * Finds a type-2 actor by id, stores the next short in its posX and a UTF string as its title,
     * then shows the status panel with two bytes. Exceptions are swallowed without a stack trace,
     * so a failed read just skips the panel.
     */
    public static void handleCharacterInfo(PacketBuffer packet) {
        try {
            short actorId = packet.getInputStream().readShort();
            Actor actor;
            (actor = Actor.findActor(actorId, (byte)2)).posX = packet.getInputStream().readShort();
            actor.title = packet.getInputStream().readUTF();
            byte first = packet.getInputStream().readByte();
            byte second = packet.getInputStream().readByte();
            // The panel is placed at the actor's x and y, not at the posX value assigned above.
            GameState.statusPanel.showAt(actor.x, actor.y, first, second);
        } catch (Exception e) {
        }

    }


    /**
     * Maintains Player.party: action 5 replaces the list, 1 adds or updates one member, 2 removes
     * one, 3 clears it, and 0 and 7 queue a request. The size is captured first so the chat screen
     * can be refreshed only when membership count changes.
     */
    public static void handleProgressMessage(PacketBuffer packet) {
        try {
            int oldSize = Player.party.size();
            byte action = packet.getInputStream().readByte();
            Item3 member;
            int i;
            Actor actor;
            if(action == 5) {
                // Each member record is id, name, a short value and two bytes, in that order.
                Player.party.clear();
                byte count = packet.getInputStream().readByte();

                for(i = 0; i < count; ++i) {
                    short memberId = packet.getInputStream().readShort();
                    member = new Item3(memberId);
                    String name = packet.getInputStream().readUTF();
                    short value = packet.getInputStream().readShort();
                    byte first = packet.getInputStream().readByte();
                    byte second = packet.getInputStream().readByte();
                    member.setInfo(name, value, first, second);
                    Player.party.add(member);
                }

                // Copies hp, maxHp and level from each state-0 actor whose id matches a member;
                // this nested scan costs actors times members comparisons.
                for(i = 0; i < GameScreen.playerList.size(); ++i) {
                    actor = (Actor)GameScreen.playerList.get(i);

                    for(int j = 0; j < Player.party.size(); ++j) {
                        member = (Item3)Player.party.get(j);
                        if(member.id == actor.id && actor.state == 0) {
                            member.setStats(actor.hp, actor.maxHp, actor.level);
                        }
                    }
                }
            } else if(action == 1) {
                short memberId = packet.getInputStream().readShort();
                if((member = Item3.find(memberId, Player.party)) == null) {
                    member = new Item3(memberId);
                    Player.party.add(member);
                }

                // Java evaluates arguments left to right, so these inline reads take name, short,
                // byte, byte in wire order.
                member.setInfo(packet.getInputStream().readUTF(), packet.getInputStream().readShort(), packet.getInputStream().readByte(), packet.getInputStream().readByte());

                for(i = 0; i < GameScreen.playerList.size(); ++i) {
                    actor = (Actor)GameScreen.playerList.get(i);
                    if(memberId == actor.id && actor.state == 0) {
                        member.setStats(actor.hp, actor.maxHp, actor.level);
                    }
                }
            } else if(action == 2) {
                short memberId = packet.getInputStream().readShort();
                if((member = Item3.find(memberId, Player.party)) != null) {
                    Player.party.remove(member);
                }
            } else if(action == 3) {
                Player.party.clear();
            } else if(action == 0) {
                // Action 0 queues request kind 1 with the party invite text and action 7 kind 5
                // with the group request text; the id short is read before the name.
                Item3.addRequest(packet.getInputStream().readShort(), (byte)1, packet.getInputStream().readUTF(), Strings.partyInviteText, 0, 0);
            } else if(action == 7) {
                Item3.addRequest(packet.getInputStream().readShort(), (byte)5, packet.getInputStream().readUTF(), Strings.groupRequestText, 0, 0);
            }

            // An update that keeps the count, such as action 1 on an existing member, does not
            // refresh the chat screen.
            if(Player.party.size() != oldSize && GameState.currentScreen == Chat.getInstance()) {
                Chat.getInstance().refresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Finds an actor by id and type; if none is found the text is never read. The filtered text
     * becomes the actor's bubble, and only state-0 actors also get a line in the log.
     */
    public static void handleChatBubble(PacketBuffer packet) {
        try {
            short actorId = packet.getInputStream().readShort();
            byte type = packet.getInputStream().readByte();
            Actor actor;
            if((actor = Actor.findActor(actorId, type)) == null) {
                return;
            }

            String raw = packet.getInputStream().readUTF();
            String text = GameMidlet.filterText(raw);
            actor.bubble = text;
            if(actor.state != 0) {
                return;
            }
            // The log line has the form "name: text" under the nearby channel with level 1.
            GameState.chatLog.append(Strings.nearbyChannel,"",actor.name + ": " + text,(byte)1,false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads a channel name and text, drops text that filters to null or is blank, then routes by
     * channel. Nearby gets a label prefix; party, guild, alliance and world are logged at level 1
     * without prefix; system and notice at level 0; any other name goes through appendChannel
     * prefixed with "name: ".
     */
    public static void handleChatMessage(PacketBuffer packet) {
        try {
            String channel = packet.getInputStream().readUTF();
            String text = packet.getInputStream().readUTF();
            if((text = GameMidlet.filterText(text)) == null || text.trim().length() == 0) {
                return;
            }

            // compareTo returning 0 means exact string equality, so a name that differs only in
            // case falls through to the last branch.
            if(channel.compareTo(Strings.nearbyChannel) == 0) {
                GameState.chatLog.append(channel, Strings.nearbyLabel + ": ", text, (byte)1, false);
                return;
            }

            if(channel.compareTo(Strings.partyChannel) == 0) {
                GameState.chatLog.append(channel,"",text,(byte)1,false);
                return;
            }

            if(channel.compareTo(Strings.guildChannel) == 0) {
                GameState.chatLog.append(channel,"",text,(byte)1,false);
                return;
            }

            if(channel.compareTo(Strings.allianceChannel) == 0) {
                GameState.chatLog.append(channel,"",text,(byte)1,false);
                return;
            }

            if(channel.compareTo(Strings.worldChannel) == 0) {
                GameState.chatLog.append(channel, "", text, (byte)1, false);
                return;
            }

            if(channel.compareTo(Strings.systemChannel) == 0) {
                GameState.chatLog.append(channel, "", text, (byte)0, false);
                return;
            }

            if(channel.compareTo(Strings.noticeChannel) == 0) {
                GameState.chatLog.append(channel,"",text,(byte)0,false);
                return;
            }

            // Exceptions in this method are swallowed without a stack trace.
            GameState.chatLog.appendChannel(channel,channel + ": ",text,(byte)0,false);
        } catch (Exception e) {
        }

    }

    /**
     * Finds an actor, sets its model and skin, reads one short per slot (preceded by a flag byte),
     * applies the slots as equipment, refreshes hero views, then reads three optional accessory
     * shorts. If the actor is not found the rest of the packet is left unread.
     */
    public final void handleWearingUpdate(PacketBuffer packet) {
        try {
            short actorId = packet.getInputStream().readShort();
            byte actorType = packet.getInputStream().readByte();
            Actor actor;
            if((actor = Actor.findActor(actorId, actorType)) != null) {
                String name = actor.name;
                new StringBuffer("update charwearing name=").append(name).toString();
                actor.setModel(packet.getInputStream().readShort());
                actor.setSkin(packet.getInputStream().readShort());
                byte slotCount;
                // The slot count from the packet sizes the array, and every slot starts at -1.
                short[] wearing = new short[slotCount = packet.getInputStream().readByte()];
                for(int i = 0; i < wearing.length; ++i) {
                    wearing[i] = -1;
                }

                for(int i = 0; i < slotCount; ++i) {
                    byte hasDetail;
                    // the hero also receives the full item for each worn slot
                    if((hasDetail = packet.getInputStream().readByte()) == 1 && actor == GameScreen.hero) {
                        Item2 worn = readCharacterEntry(packet);
                        ((Actor)GameScreen.hero).wornItems.put("" + i, worn);
                        if(worn.category == 1) {
                            ((Actor)GameScreen.hero).weaponAppearance = worn.appearance;
                        }
                    }

                    wearing[i] = packet.getInputStream().readShort();
                }

                // An actor type of 1 applies the slots through setOwnEquipment; every other type
                // uses setEquipment.
                if(actorType == 1) {
                    actor.setOwnEquipment(wearing);
                } else {
                    actor.setEquipment(wearing);
                }

                // For the hero, open equip slot views are refreshed, the inventory is marked dirty
                // and the status bar updated.
                if(actor == GameScreen.hero) {
                    if(GameState.currentScreen == GameState.equipScreen) {
                        for(int i = 0; i < GameState.equipScreen.slotViews.size(); ++i) {
                            EquipSlotView view;
                            (view = (EquipSlotView)GameState.equipScreen.slotViews.get(i)).refresh();
                        }
                    }

                    InventoryView.dirty = true;
                    StatusBar.update(false);
                }

                // the last three values are optional
                short firstAccessory;
                // Each trailing short has its own try, so a packet that ends early gives -1 for
                // that accessory and every later one; with one extra short, the first is set and
                // the second and third become -1.
                try {
                    firstAccessory = packet.getInputStream().readShort();
                } catch (Exception e) {
                    firstAccessory = -1;
                }

                actor.setFirstAccessory(firstAccessory);
                short secondAccessory;
                try {
                    secondAccessory = packet.getInputStream().readShort();
                } catch (Exception e) {
                    secondAccessory = -1;
                }

                actor.setSecondAccessory(secondAccessory);
                short thirdAccessory;
                try {
                    thirdAccessory = packet.getInputStream().readShort();
                } catch (Exception e) {
                    thirdAccessory = -1;
                }

                actor.setThirdAccessory(thirdAccessory);
                return;
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Reads a type byte, a short length and that many bytes one at a time; a length of zero or
     * less passes null instead of an array, and the largest block is 32767 bytes.
     */
    public static void handleDataBlock(PacketBuffer packet) {
        try {
            byte blockType = packet.getInputStream().readByte();
            short length = packet.getInputStream().readShort();
            byte[] data = null;
            if(length > 0) {
                data = new byte[length];
                for(int i = 0; i < data.length; ++i) {
                    data[i] = packet.getInputStream().readByte();
                }
            }

            GameState.dataReceiver.receive(blockType, data);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Skill packets: actions 0 and 1 read a unit (0 opens its menu, 1 stores it in
     * Player.listSkill), 2 sets a cooldown, 3 removes a skill from the list and all slots. A null
     * unit ends the method before any list change.
     */
    public final void handleItemPacket(PacketBuffer packet) {
        try {
            byte action;
            if((action = packet.getInputStream().readByte()) == 0 || action == 1) {
                EquipItem item;
                if((item = readUnit(packet)) == null) {
                    return;
                }

                if(action == 0) {
                    ActionMenu2 menu;
                    (menu = new ActionMenu2()).setSkill(item);
                    GameState.showScreen(menu);
                } else if(action == 1) {
                    Item2 existing;
                    // A known skill is inserted at the old entry's index and the old entry
                    // removed, keeping its slotPos; a new skill takes cursorX. The list is then
                    // re-sorted either way.
                    if((existing = EquipItem.findById(item.skillId)) != null) {
                        item.slotPos = existing.slotPos;
                        Player.listSkill.insert(item,
                                Player.listSkill.indexOf(existing));
                        Player.listSkill.remove(existing);
                    } else {
                        item.slotPos = cursorX;
                        ++cursorX;
                        Player.listSkill.add(item);
                    }

                    Player.listSkill = Item2.sortItems(Player.listSkill);
                }

                if(action == 1) {
                    if(item.kind2 == 1) {
                        if(item.state == 1) {
                            // put the new skill into the first free slot of the active row
                            boolean placed = false;

                            // Scans the active row left to right and stops at the first empty
                            // slot; if every slot is filled the skill is not placed. The row width
                            // is taken from row 0.
                            for(int i = 0; i < Player.skillSlots[0].length && placed == false; ++i) {
                                TileSlot slot;
                                if((slot = Player.skillSlots[Player.activeRow][i]).item == null) {
                                    Command command;
                                    (command = new Command(item.skillId, (short)-1)).slot = item.slotPos;
                                    command.owner = item.itemId;
                                    command.special = (item.kind2 == 2);

                                    Player.useSlot(i, command, null);
                                    placed = true;
                                }
                            }
                        } else if(item.state > 1) {
                            // A gained skill shows an effect above the hero with its icon sprite
                            // when one loads, otherwise with a null sprite.
                            ImageRef icon = EquipItem.loadIcon(item.itemId);
                            Sprite sprite = null;
                            if(icon != null && icon.image != null) {
                                sprite = new Sprite(icon.image, ResourceLoader.loadImage(icon.image.resourceId), ResourceLoader.loadOffset(icon.image.resourceId));
                            }

                            // The effect's y is hero.y minus hero.bottom; for y 200 and bottom 40
                            // it appears at 160.
                            GameScreen.showEffect(Strings.skillGainedText, GameScreen.hero.x, GameScreen.hero.y - GameScreen.hero.bottom, (byte)2, sprite, 0);
                        }
                    }

                    Player.refreshSkills();
                }

                // An already set flag is recomputed: it stays true only if some listed skill has
                // state -1 and either kind2 other than 3 or Clock.now still below
                // Player.timeThreshold. A lone state -1 skill of kind2 3 after the threshold
                // clears it.
                if(Player.listDirty) {
                    Player.listDirty = false;

                    for(int i = 0; i < Player.listSkill.size(); ++i) {
                        EquipItem listed = (EquipItem)Player.listSkill.get(i); // 重新查询
                        if(listed.state == -1 && (listed.kind2 != 3 || Clock.now < Player.timeThreshold)) {
                            Player.listDirty = true;
                            break;
                        }
                    }
                } else if(item.state == -1) {
                    Player.listDirty = true;
                }
            }

            EquipItem updated;
            // An unknown id leaves the cooldown short unread.
            if(action == 2 && (updated = EquipItem.findById(packet.getInputStream().readShort())) != null) {
                updated.cooldown = packet.getInputStream().readShort();
            }

            if(action == 3) {
                short skillId = packet.getInputStream().readShort();
                EquipItem removed = EquipItem.findById(skillId);

                // Every slot in every row whose item kind equals the id is emptied before the
                // skill leaves the list.
                for(int row = 0; row < Player.skillSlots.length; ++row) {
                    for(int col = 0; col < Player.skillSlots[row].length; ++col) {
                        TileSlot slot;
                        if((slot = Player.skillSlots[row][col]).item != null && slot.item.kind == skillId) {
                            slot.item = null;
                        }
                    }
                }

                Player.listSkill.remove(removed);
                Player.refreshSkills();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Contact packets: action 0 queues a contact request, 1 removes a contact, 2 replaces the
     * whole list and updates the list screen, 3 appends one contact. Other actions read nothing
     * more.
     */
    public final void handleContactList(PacketBuffer packet) {
        try {
            byte action;
            if((action = packet.getInputStream().readByte()) == 0) {
                Item3.addRequest(packet.getInputStream().readShort(), (byte)0, packet.getInputStream().readUTF(), Strings.contactRequestText, 0, 0);
                return;
            }

            if(action == 1) {
                // This action's id is a four-byte int, and only the first contact with that id is
                // removed.
                int contactId = packet.getInputStream().readInt();
                for(int i = 0; i < Player.contacts.size(); ++i) {
                    Item3 contact;
                    if((contact = (Item3)Player.contacts.get(i)).id == contactId) {
                        Player.contacts.remove(contact);
                        return;
                    }
                }
                return;
            }

            if(action == 2) {
                ObjectList contacts = new ObjectList();
                byte count = packet.getInputStream().readByte();
                for(int i = 0; i < count; ++i) {
                    Item3 contact;
                    // Records that read as null are skipped, so the list can be shorter than the
                    // count.
                    if((contact = readActorBasic(packet)) != null) {
                        contacts.add(contact);
                    }
                }

                Player.contacts = contacts;
                // The screen receives the same list object as Player.contacts, so a later action 3
                // append also shows in it until the next full list.
                ListScreen.loaded = true;
                ((ContactListScreen)ListScreen.getInstance()).entries = Player.contacts;
                ListScreen.getInstance().refresh();
                // ListRequest.quiet suppresses entering the screen for one full-list response and
                // is then reset.
                if(!ListRequest.quiet) {
                    ListScreen.getInstance().enterFrom(GameState.defaultScreen);
                }

                ListRequest.quiet = false;
                return;
            }

            Item3 contact;
            // Action 3 appends one contact read with the basic reader; a null record is ignored.
            if(action != 3 || (contact = readActorBasic(packet)) == null) {
                return;
            }

            Player.contacts.add(contact);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads a type, title, style and count, then count entries whose reader depends on type, and
     * opens a panel chosen by type. usesNamedEntries is checked first, so it takes precedence over
     * the type 9 case.
     */
    public final void onPopupMessage(PacketBuffer packet) {
        try {
            byte type = packet.getInputStream().readByte();
            String title = packet.getInputStream().readUTF();
            byte style = packet.getInputStream().readByte();
            ObjectList entries = new ObjectList();
            byte count = packet.getInputStream().readByte();

            for(int i = 0; i < count; ++i) {
                Item3 entry;
                if(GemSlotPanel.usesNamedEntries(type)) {
                    entry = readActorNamed(packet);
                } else if(type == 9) {
                    entry = readActorFull(packet);
                } else {
                    entry = readActorBasic(packet);
                }

                if(entry != null) {
                    entries.add(entry);
                }
            }

            // Type 2 opens an ItemUseDialog and type 9 an ItemPanel, which receives neither title
            // nor style; any other type opens a GemSlotPanel. Each new instance is stored in its
            // class's static field and entered from the default screen.
            if(type == 2) {
                (ItemUseDialog.instance = new ItemUseDialog(type, entries, title, style)).enterFrom(GameState.defaultScreen);
                ItemUseDialog.instance.busy = false;
            } else if(type == 9) {
                (ItemPanel.instance = new ItemPanel(entries, (byte)0, (byte)0)).enterFrom(GameState.defaultScreen);
            } else {
                (GemSlotPanel.instance = new GemSlotPanel(type, entries, title, style)).enterFrom(GameState.defaultScreen);
                GemSlotPanel.instance.busy = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
