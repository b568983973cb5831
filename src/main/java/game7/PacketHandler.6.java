package game7;

import game7.com.silvershield.onepiece.GameMidlet;

public final class PacketHandler extends Draw {

    private short[][] animationIdsA = new short[][]{
        {180, 181, 182}, {183, 184, 185}, {186, 187, 188},
        {189, 190, 191}, {192, 193, 194}};

    public static byte phase;
    private static short codeA;
    private int retryCount = 0;
    public static byte actionCode;

    // ── List screen entries ────────────────────────────────────────────────
    public final void handleEntityBatch(PacketBuffer buf) {
        // Wire order is a mode byte, an id, the current page, a filter string and an entry count
        // (read into totalPages), then for each entry a label followed by fields that depend on
        // the mode. Mode 2 entries carry only the label. If a read throws before the list is
        // shown, the list screen keeps its previous contents.
        try {
            byte mode = buf.getInput().readByte();
            short id = buf.getInput().readShort();
            byte curPage = buf.getInput().readByte();
            String filter = buf.getInput().readUTF();
            byte totalPages = buf.getInput().readByte();
            ObjectList entryList = new ObjectList();
            for (int i = 0; i < totalPages; i++) {
                MenuButton btn = new MenuButton(buf.getInput().readUTF(), null);
                // Mode 1 reads an item type and an item id. A negative item type leaves the button
                // without a click area, but the sprite is still set from Draw.lookupItem.
                if (mode == 1) {
                    byte itemType = buf.getInput().readByte();
                    byte itemId = buf.getInput().readByte();
                    if (mode == 1 && itemType >= 0) btn.setClickArea(Draw.anchorMode, 1, itemType, 0);
                    btn.setSprite(Draw.lookupItem(itemId));
                } else if (mode == 3) {
                    short petId = buf.getInput().readShort();
                    byte petType = buf.getInput().readByte();
                    if (petType == 7) {
                        ShopItem petItem = (ShopItem) Item.itemRegistry
                                .lookup(new StringBuffer().append(petId).toString());
                        if (petItem != null) {
                            btn.setSprite(new Item(petType, petItem.iconId, (short) 0));
                        }
                    } else if (petType == 4) {
                        ItemRecord petDef = ItemRecord.findById(petId);
                        if (petDef != null && petDef.reqLevel) {
                            btn.setSprite(new Item(petType, petDef.iconId, (short) 0));
                        }
                    }
                } else if (mode == 4) {
                    short guildId = buf.getInput().readShort();
                    btn.setSprite(new Item((byte) 104, guildId, (short) 0));
                } else if (mode == 5) {
                    short stageId = buf.getInput().readShort();
                    // The entry index i is passed as the second Item argument, so each row's Item
                    // differs by position even when stageId repeats.
                    btn.setSprite(new Item((byte) 100, (short) i, stageId, (short) 0, (byte) 0, (byte) 0));
                } else if (mode == 6) {
                    // Mode 6 reads an id short and then a level byte; both feed setSprite calls,
                    // the level through Draw.lookupItem.
                    short petId = buf.getInput().readShort();
                    byte petLv = buf.getInput().readByte();
                    btn.setSprite(new Item((byte) 100, (short) i, petId, (short) 0, (byte) 0, (byte) 0));
                    btn.setSprite(Draw.lookupItem(petLv));
                }
                entryList.add(btn);
            }
            // Mode 2 uses the seven-argument show and assigns pageIndex after show returns. Every
            // other mode passes style 4 when the mode is 1 and style 2 otherwise, together with
            // the page and the filter.
            if (mode == 2) {
                GameState.listScreen.show(entryList, "", id, (byte) 2, false, 0, true);
                GameState.listScreen.pageIndex = curPage;
            } else {
                boolean selectable = (mode == 1);
                GameState.listScreen.show(entryList, selectable ? 4 : 2, curPage, id, filter);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // ── Quest list sync ────────────────────────────────────────────────────
    public final void handleItemSync(PacketBuffer buf) {
        // Action 0 replaces the whole quest list, action 1 adds or replaces one quest, action 2
        // drops one, and action 5 opens a detail dialog. After any action, actors at stage 2 are
        // refreshed and Lobby.hasPendingQuest is recomputed.
        try {
            Quest q;
            ObjectList newList = new ObjectList();
            byte action;
            // A full sync has three sections, each prefixed by its own count byte. The quests
            // receive state 0, 1 and 2 from the helper that parses them, and they are appended in
            // that order.
            if ((action = buf.getInput().readByte()) == 0) {
                byte cnt0 = buf.getInput().readByte();
                for (int i = 0; i < cnt0; i++) newList.add(readItemZero(buf));
                byte cnt1 = buf.getInput().readByte();
                for (int i = 0; i < cnt1; i++) newList.add(readItemOne(buf));
                byte cntF = buf.getInput().readByte();
                for (int i = 0; i < cntF; i++) newList.add(readFullItem(buf));
                Hero.questList = newList;
            } else if (action == 1) {
                byte subType = buf.getInput().readByte();
                q = null;
                if (subType == 0) {
                    q = readItemZero(buf);
                    // Only a state-0 quest whose type is not 2 becomes Hero.currentScene.
                    if (q.type != 2) Hero.currentScene = q;
                } else if (subType == 1) {
                    q = readItemOne(buf);
                    // The hint for index 14 is added only while that entry is the selected one on
                    // GameScreen2.
                    if (GameScreen2.selectedIndex == 14) GameScreen2.addHint(14, 1);
                } else if (subType == 2) {
                    q = readFullItem(buf);
                    if (GameScreen2.selectedIndex == 14) GameScreen2.addHint(14, 1);
                }
                // Any quest with the same id is removed before the new one is appended, so an
                // update moves the quest to the end of the list instead of duplicating it.
                Quest found = Quest.findById(q.id);
                if (found != null) Hero.questList.remove(found);
                if (q != null) Hero.questList.add(q);
            } else if (action == 2) {
                short dropId = buf.getInput().readShort();
                Quest found = Quest.findById(dropId);
                if (found != null) Hero.questList.remove(found);
            } else if (action == 5) {
                short questId = buf.getInput().readShort();
                Quest target = Quest.findById(questId);
                if (target != null) {
                    GameState.clearDialogs();
                    Dialog5 dlg = new Dialog5();
                    dlg.show(target, true);
                    GameState.openScreen(dlg);
                }
            }
            // Actors at stage 2 re-evaluate their state against the changed quest list.
            for (int i = 0; i < GameScreen2.players.size(); i++) {
                Actor act = (Actor) GameScreen2.players.get(i);
                if (act.stage == 2) act.refreshState();
            }
            // The flag is cleared first and set again if any quest is in state 0 or 2. The return
            // ends the scan at the first match because nothing follows the loop; for example,
            // states {1, 1, 2} set the flag at the third quest.
            Lobby.hasPendingQuest = false;
            for (int i = 0; i < Hero.questList.size(); i++) {
                q = (Quest) Hero.questList.get(i);
                if (q.state == 0 || q.state == 2) {
                    Lobby.hasPendingQuest = true;
                    return;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // ── Quest parsing helpers ──────────────────────────────────────────────
    private static Quest readFullItem(PacketBuffer buf) {
        // The stream carries the id, the type, one skipped byte, the name, two map ids, the
        // script, a quest-type byte, subtitle, note and description. A read failure is swallowed
        // here, so the caller gets a partly filled Quest, or null if the id itself could not be
        // read.
        Quest q = null;
        try {
            short questId = buf.getInput().readShort();
            q = new Quest(questId);
            // State 2 is fixed by this parser. That state makes handleItemSync count the quest as
            // pending.
            q.state = 2;
            q.type = buf.getInput().readByte();
            buf.getInput().readByte();
            q.name = buf.getInput().readUTF();
            q.mapId = buf.getInput().readShort();
            q.nextMapId = buf.getInput().readShort();
            q.script = buf.getInput().readUTF();
            byte questType = buf.getInput().readByte();
            Option opt = new Option(questType);
            q.typeQuestList.add(opt);
            q.subtitle = buf.getInput().readUTF();
            q.note = buf.getInput().readUTF();
            q.description = buf.getInput().readUTF();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return q;
    }

    /**
     * State-1 quests carry a description and subtitle, a counted list of requirement options, then
     * a note and a sort order. Like the other quest parsers, a failure returns whatever was filled
     * so far.
     */
    private static Quest readItemOne(PacketBuffer buf) {
        Quest q = null;
        try {
            short questId = buf.getInput().readShort();
            q = new Quest(questId);
            q.state = 1;
            q.type = buf.getInput().readByte();
            buf.getInput().readByte();
            q.name = buf.getInput().readUTF();
            q.mapId = buf.getInput().readShort();
            q.description = buf.getInput().readUTF();
            q.subtitle = buf.getInput().readUTF();
            byte reqCount = buf.getInput().readByte();
            for (int i = 0; i < reqCount; i++) {
                byte reqType = buf.getInput().readByte();
                // Requirement types other than 1 and 2 occupy only their type byte in the stream.
                Option reqOpt = new Option(reqType);
                // requirement types 1 and 2 carry additional parameters
                if (reqType == 2 || reqType == 1) {
                    reqOpt.setValues(
                            buf.getInput().readShort(),
                            buf.getInput().readShort(),
                            buf.getInput().readShort());
                }
                q.typeQuestList.add(reqOpt);
            }
            q.note = buf.getInput().readUTF();
            q.sortOrder = buf.getInput().readShort();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return q;
    }

    /**
     * State-0 quests put the subtitle between the quest-type byte and the note, and end with a
     * required level. The single option is built from the type byte read before the subtitle.
     */
    private static Quest readItemZero(PacketBuffer buf) {
        Quest q = null;
        try {
            short questId = buf.getInput().readShort();
            q = new Quest(questId);
            q.state = 0;
            q.type = buf.getInput().readByte();
            buf.getInput().readByte();
            q.name = buf.getInput().readUTF();
            q.mapId = buf.getInput().readShort();
            q.script = buf.getInput().readUTF();
            byte questType = buf.getInput().readByte();
            q.subtitle = buf.getInput().readUTF();
            Option opt = new Option(questType);
            q.typeQuestList.add(opt);
            q.note = buf.getInput().readUTF();
            q.levelRequired = buf.getInput().readShort();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return q;
    }

    // ── Actor status and effect ────────────────────────────────────────────
    public static void handlePlayerName(PacketBuffer buf) {
        // Looks up the actor with kind 2, stores its status value and title, and plays an effect
        // at the actor's position using the category and direction bytes. Any failure is dropped
        // without printing, unlike most handlers here.
        try {
            short entityId = buf.getInput().readShort();
            Actor actor = Actor.findActor(entityId, (byte) 2);
            actor.statusValue = buf.getInput().readShort();
            actor.titleText = buf.getInput().readUTF();
            byte effCat = buf.getInput().readByte();
            byte effDir = buf.getInput().readByte();
            GameState.effectSystem.show(actor.posX, actor.posY, effCat, effDir);
        } catch (Exception ignored) {
        }
    }

    // ── Party list update ──────────────────────────────────────────────────
    public static void handleSlotUpdate(PacketBuffer buf) {
        try {
            // The size before the update is kept so the trade menu is refreshed only when
            // membership count changes.
            int prevCount = Hero.partyList.size();
            byte opcode;
            // Opcode 5 rebuilds the party from scratch. Each member record is an id, name, level,
            // rank and player type.
            if ((opcode = buf.getInput().readByte()) == 5) {
                Hero.partyList.clear();
                byte count = buf.getInput().readByte();
                for (int i = 0; i < count; i++) {
                    short memberId = buf.getInput().readShort();
                    Friend f = new Friend(memberId);
                    String memberName = buf.getInput().readUTF();
                    short memberLevel = buf.getInput().readShort();
                    byte memberRank = buf.getInput().readByte();
                    byte playerType = buf.getInput().readByte();
                    f.setInfo(memberName, memberLevel, memberRank, playerType);
                    Hero.partyList.add(f);
                }
                // Live hp, mp and level are copied into the party entries from visible actors at
                // stage 0 whose ownerId matches an entry id.
                for (int i = 0; i < GameScreen2.players.size(); i++) {
                    Actor actor = (Actor) GameScreen2.players.get(i);
                    for (int j = 0; j < Hero.partyList.size(); j++) {
                        Friend slot = (Friend) Hero.partyList.get(j);
                        if (slot.id == actor.ownerId && actor.stage == 0) {
                            slot.setStats(actor.hp, actor.mp, actor.level);
                        }
                    }
                }
            } else if (opcode == 1) {
                // Opcode 1 upserts one member: an unknown id appends a new Friend, while a known
                // id is updated in place, leaving the list size unchanged.
                short ownerId = buf.getInput().readShort();
                Friend f = Friend.findInList(ownerId, Hero.partyList);
                if (f == null) {
                    f = new Friend(ownerId);
                    Hero.partyList.add(f);
                }
                String slotName = buf.getInput().readUTF();
                short slotLevel = buf.getInput().readShort();
                byte slotRank = buf.getInput().readByte();
                byte slotClass = buf.getInput().readByte();
                f.setInfo(slotName, slotLevel, slotRank, slotClass);
                for (int i = 0; i < GameScreen2.players.size(); i++) {
                    Actor actor = (Actor) GameScreen2.players.get(i);
                    if (ownerId == actor.ownerId && actor.stage == 0) {
                        f.setStats(actor.hp, actor.mp, actor.level);
                    }
                }
            } else if (opcode == 2) {
                short removeId = buf.getInput().readShort();
                Friend removed = Friend.findInList(removeId, Hero.partyList);
                if (removed != null) Hero.partyList.remove(removed);
            } else if (opcode == 3) {
                Hero.partyList.clear();
            } else if (opcode == 0) {
                // Opcodes 0 and 7 do not touch the party list; they post a notice entry of kind 1
                // or 5 with the given id and name.
                short invitorId = buf.getInput().readShort();
                String invitorName = buf.getInput().readUTF();
                Friend.addEntry(invitorId, (byte) 1, invitorName, Strings.friendNoticeText, 0, 0);
            } else if (opcode == 7) {
                short removerId = buf.getInput().readShort();
                String removerName = buf.getInput().readUTF();
                Friend.addEntry(removerId, (byte) 5, removerName, Strings.friendRemovedText, 0, 0);
            }
            // Example: three members, then opcode 2 removes one, so 2 differs from 3 and the open
            // trade menu refreshes. An opcode-1 update of an existing member keeps the size at 3
            // and triggers no refresh.
            if (Hero.partyList.size() != prevCount &&
                    GameState.currentScreen == TradeMenu.getInstance()) {
                TradeMenu.getInstance().refresh();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // ── Overhead chat ──────────────────────────────────────────────────────
    public static void handlePlayerMessage(PacketBuffer buf) {
        try {
            // A sender is identified by a world id and a map byte. When no actor matches, the
            // handler returns before the message string is read.
            short worldId = buf.getInput().readShort();
            byte mapId = buf.getInput().readByte();
            Actor sender = Actor.findActor(worldId, mapId);
            if (sender == null) return;
            String rawMsg = buf.getInput().readUTF();
            String msgText = GameMidlet.filterText(rawMsg);
            // Every matching actor gets the filtered text as its overhead chat. Only stage-0
            // actors also post it to the chat panel as "name: text" under the general channel.
            // String.valueOf turns a null name into "null".
            sender.chatText = msgText;
            if (sender.stage != 0) return;
            GameState.chatPanel.addNotice(Strings.channelGeneral, "",
                    new StringBuffer(String.valueOf(sender.name)).append(": ").append(msgText).toString(),
                    (byte) 1, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // ── Chat message ───────────────────────────────────────────────────────
    public static void handleChatMessage(PacketBuffer buf) {
        try {
            // The first string is matched exactly (compareTo == 0) against the known channel
            // names. A filtered body that is null or only whitespace is dropped.
            String sender = buf.getInput().readUTF();
            String body = buf.getInput().readUTF();
            String msgText = GameMidlet.filterText(body);
            if (msgText == null || msgText.trim().length() == 0) return;
            // The general channel adds the channel prefix and ": " as a label. Whisper, party,
            // guild and trade post with kind 1 and no label, shout and system post with kind 0,
            // and any other first string is treated as a private sender, shown through addMessage
            // as "sender: ".
            if (sender.compareTo(Strings.channelGeneral) == 0)
                GameState.chatPanel.addNotice(sender,
                        new StringBuffer(String.valueOf(Strings.channelPrefix)).append(": ").toString(),
                        msgText, (byte) 1, false);
            else if (sender.compareTo(Strings.channelWhisper) == 0)
                GameState.chatPanel.addNotice(sender, "", msgText, (byte) 1, false);
            else if (sender.compareTo(Strings.channelParty) == 0)
                GameState.chatPanel.addNotice(sender, "", msgText, (byte) 1, false);
            else if (sender.compareTo(Strings.channelGuild) == 0)
                GameState.chatPanel.addNotice(sender, "", msgText, (byte) 1, false);
            else if (sender.compareTo(Strings.channelTrade) == 0)
                GameState.chatPanel.addNotice(sender, "", msgText, (byte) 1, false);
            else if (sender.compareTo(Strings.channelShout) == 0)
                GameState.chatPanel.addNotice(sender, "", msgText, (byte) 0, false);
            else if (sender.compareTo(Strings.channelSystem) == 0)
                GameState.chatPanel.addNotice(sender, "", msgText, (byte) 0, false);
            else
                GameState.chatPanel.addMessage(sender,
                        new StringBuffer(String.valueOf(sender)).append(": ").toString(),
                        msgText, (byte) 0, false);
        } catch (Exception ignored) {
        }
    }

    // ── Appearance update ──────────────────────────────────────────────────
    public final void handleAppearanceUpdate(PacketBuffer buf) {
        // The item is declared outside the try so each detailed slot record can replace it during
        // the slot loop.
        Item weaponItem = null;
        try {
            short ownerId = buf.getInput().readShort();
            byte entityType = buf.getInput().readByte();
            // When no actor matches the owner id and type, nothing more is read and the packet is
            // ignored.
            Actor a = Actor.findActor(ownerId, entityType);
            if (a != null) {
                String actorName = a.name;
                new StringBuffer("update charwearing name=").append(actorName).toString();
                short bodyId = buf.getInput().readShort();
                a.setBodyId(bodyId);
                short bodyVal = buf.getInput().readShort();
                a.setHeadId(bodyVal);
                // Each slot record is a flag byte, then, only for the local session actor with
                // flag 1, a full item record, then the slot's item id. Slot i's detailed item is
                // stored in equipment under the key "i", for example "0" for the first slot.
                byte slotCount = buf.getInput().readByte();
                short[] itemIds = new short[slotCount];
                for (int i = 0; i < itemIds.length; i++) itemIds[i] = -1;
                for (int i = 0; i < slotCount; i++) {
                    byte hasData = buf.getInput().readByte();
                    if (hasData == 1 && a == GameScreen2.session) {
                        weaponItem = readMonsterInfo(buf);
                        ((Actor) GameScreen2.session).equipment.put(
                                new StringBuffer().append(i).toString(), weaponItem);
                        // An item whose equipType is 1 also sets the session's weaponId from its
                        // plusLevel.
                        if (weaponItem.equipType == 1)
                            ((Actor) GameScreen2.session).weaponId = weaponItem.plusLevel;
                    }
                    short slotItemId = buf.getInput().readShort();
                    itemIds[i] = slotItemId;
                }
                // Entity type 1 stores the ids through setSlotsB; every other type uses setSlotsA.
                if (entityType == 1) a.setSlotsB(itemIds);
                else a.setSlotsA(itemIds);
                // For the local player, open main-screen panels are refreshed, and tab and combo
                // views are marked for rebuilding even when another screen is showing.
                if (a == GameScreen2.session) {
                    if (GameState.currentScreen == GameState.mainScreen) {
                        for (int i = 0; i < GameState.mainScreen.panels.size(); i++) {
                            BaseScreen panel = (BaseScreen) GameState.mainScreen.panels.get(i);
                            panel.refresh();
                        }
                    }
                    TabScreen.isDirty = true;
                    ItemCombo.refreshSlots(false);
                }
                // the trailing values are optional; a missing one counts as -1
                short auxA;
                // Each value is read on its own, so if the packet ends right after the first one,
                // auxA keeps it while auxB and auxC become -1.
                try {
                    auxA = buf.getInput().readShort();
                } catch (Exception ign) {
                    auxA = -1;
                }
                a.setAuxA(auxA);
                short auxB;
                try {
                    auxB = buf.getInput().readShort();
                } catch (Exception ign2) {
                    auxB = -1;
                }
                a.setAuxB(auxB);
                short auxC;
                try {
                    auxC = buf.getInput().readShort();
                } catch (Exception ign3) {
                    auxC = -1;
                }
                a.setAuxC(auxC);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // ── Raw data block ─────────────────────────────────────────────────────
    public static void handleVariableData(PacketBuffer buf) {
        // A command byte and a signed length precede the payload, which is read one byte at a
        // time. A length of zero or below leaves the payload null, and the audio manager receives
        // that null.
        try {
            byte cmdId = buf.getInput().readByte();
            short dataLen = buf.getInput().readShort();
            byte[] payload = null;
            if (dataLen > 0) {
                payload = new byte[dataLen];
                for (int i = 0; i < payload.length; i++)
                    payload[i] = buf.getInput().readByte();
            }
            GameState.audioManager.load(cmdId, payload);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // ── Skill list update ──────────────────────────────────────────────────
    public final void handleMapObjects(PacketBuffer buf) {
        // Subcommands 0 and 1 parse a full skill record: 0 only shows it in a dialog, while 1 adds
        // or replaces it in Hero.skillList. Subcommand 2 updates a required level, and subcommand
        // 3 removes a skill from the list and the bar.
        try {
            byte sub;
            Item3 skill;
            if ((sub = buf.getInput().readByte()) == 0 || sub == 1) {
                // A null parse result ends the handler before any list or bar change.
                if ((skill = readQuest(buf)) == null) return;
                if (sub == 0) {
                    Dialog5 dlg = new Dialog5();
                    dlg.show(skill);
                    GameState.openScreen(dlg);
                } else if (sub == 1) {
                    // A replacement inherits the existing skill's uid, so bar slots pointing at
                    // that uid stay linked. The new skill is inserted at the old one's index
                    // before the old one is removed, and sortItems then reorders the whole list.
                    Item existing = Item3.findById(skill.typeId);
                    if (existing != null) {
                        skill.uid = existing.uid;
                        Hero.skillList.insert(skill, Hero.skillList.indexOf(existing));
                        Hero.skillList.remove(existing);
                    } else {
                        // A skill that is not yet known takes the next uid from the shared static
                        // counter.
                        skill.uid = codeA;
                        codeA++;
                        Hero.skillList.add(skill);
                    }
                    Hero.skillList = Item.sortItems(Hero.skillList);
                }
                if (sub == 1) {
                    if (skill.type == 1) {
                        // Type-1 skills with equip state 1 go into the first empty slot of the
                        // active slot set, and at most one slot is filled. States above 1 show the
                        // upgrade text above the player, with an icon only when the skill's item
                        // data has one.
                        if (skill.equipState == 1) {
                            boolean placed = false;
                            for (int i = 0; i < Hero.skillBar[0].length && placed == false; i++) {
                                TileSlot slot = Hero.skillBar[Hero.slotSet][i];
                                if (slot.item == null) {
                                    ItemInstance ii = new ItemInstance(skill.typeId, (short) -1);
                                    ii.uid = skill.uid;
                                    ii.iconId = skill.iconId;
                                    ii.wearable = (skill.type == 2);
                                    Hero.setBarSlot(i, ii, null);
                                    placed = true;
                                }
                            }
                        } else if (skill.equipState > 1) {
                            ItemData data = Item3.loadItemData(skill.iconId);
                            TileSheet iconSheet = null;
                            if (data != null && data.icon != null) {
                                iconSheet = new TileSheet(data.icon,
                                        ImageLoader.loadPixels(data.icon.path),
                                        ImageLoader.loadMask(data.icon.path));
                            }
                            GameScreen2.addTextEffect(Strings.upgradeMessage,
                                    GameScreen2.session.posX,
                                    GameScreen2.session.posY - GameScreen2.session.offsetY,
                                    (byte) 2, iconSheet, 0);
                        }
                    }
                    Hero.rebuildQuickBar();
                }
                // When the flag is already set, it is recomputed over the whole list. It stays set
                // only if some skill has equip state -1 and is either not type 3 or
                // SkillScreen.unlockedCount is below Hero.teamMode. When the flag is clear, only
                // the incoming skill can set it.
                if (Hero.soundOn) {
                    Hero.soundOn = false;
                    for (int i = 0; i < Hero.skillList.size(); i++) {
                        Item3 sk = (Item3) Hero.skillList.get(i);
                        if (sk.equipState == -1 && (sk.type != 3 || SkillScreen.unlockedCount < Hero.teamMode)) {
                            Hero.soundOn = true;
                            break;
                        }
                    }
                } else if (skill.equipState == -1) {
                    Hero.soundOn = true;
                }
            }
            if (sub == 2) {
                short skillId = buf.getInput().readShort();
                // An unknown skill id leaves the level short unread.
                skill = Item3.findById(skillId);
                if (skill != null) skill.reqLevel = buf.getInput().readShort();
            }
            if (sub == 3) {
                short removedId = buf.getInput().readShort();
                Item3 removed = Item3.findById(removedId);
                // Every slot set is scanned, not just the active one, so no bar keeps an entry for
                // the removed skill type.
                for (int i = 0; i < Hero.skillBar.length; i++) {
                    for (int j = 0; j < Hero.skillBar[i].length; j++) {
                        TileSlot slot = Hero.skillBar[i][j];
                        if (slot.item != null && slot.item.typeId == removedId)
                            slot.item = null;
                    }
                }
                Hero.skillList.remove(removed);
                Hero.rebuildQuickBar();
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // ── Friend list update ─────────────────────────────────────────────────
    public final void handleFriendUpdate(PacketBuffer buf) {
        try {
            // Type 0 posts an added-friend notice, type 1 removes the first entry with a matching
            // int id, type 2 replaces the whole list, and type 3 appends one parsed entry.
            byte updateType = buf.getInput().readByte();
            if (updateType == 0) {
                short addedId = buf.getInput().readShort();
                String addedName = buf.getInput().readUTF();
                Friend.addEntry(addedId, (byte) 0, addedName, Strings.friendAddedText, 0, 0);
            } else if (updateType == 1) {
                int removeId = buf.getInput().readInt();
                for (int i = 0; i < Hero.friendList.size(); i++) {
                    Friend f = (Friend) Hero.friendList.get(i);
                    if (f.id == removeId) {
                        Hero.friendList.remove(f);
                        return;
                    }
                }
            } else if (updateType == 2) {
                // Entries that fail to parse come back null and are left out of the new list.
                ObjectList newFriendList = new ObjectList();
                byte groupCount = buf.getInput().readByte();
                for (int i = 0; i < groupCount; i++) {
                    Friend g = readGroupEntry(buf);
                    if (g != null) newFriendList.add(g);
                }
                Hero.friendList = newFriendList;
                PlayerListPanel.initialized = true;
                ((FriendListScreen) PlayerListPanel.getInstance()).items = Hero.friendList;
                PlayerListPanel.getInstance().reload();
                // The friend screen opens over the parent screen unless SpamFilterPanel.warned is
                // set. The flag is then cleared, so it suppresses only one full refresh.
                if (!SpamFilterPanel.warned) PlayerListPanel.getInstance().open(GameState.parentScreen);
                SpamFilterPanel.warned = false;
            } else if (updateType == 3) {
                Friend added = readGroupEntry(buf);
                if (added == null) return;
                Hero.friendList.add(added);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // ── Player list screens ────────────────────────────────────────────────
    public final void handleListUpdate(PacketBuffer buf) {
        try {
            // The list type picks both the row parser and the screen. isSkillType is tested before
            // type 9, so it takes precedence over the player-info parser.
            byte listType = buf.getInput().readByte();
            String header = buf.getInput().readUTF();
            byte maxCount = buf.getInput().readByte();
            ObjectList items = new ObjectList();
            byte rowCount = buf.getInput().readByte();
            for (int i = 0; i < rowCount; i++) {
                Friend entry = null;
                if (EquipSlotScreen.isSkillType(listType)) entry = readPlayerBrief(buf);
                else if (listType == 9) entry = readPlayerInfo(buf);
                else entry = readGroupEntry(buf);
                if (entry != null) items.add(entry);
            }
            // Type 2 opens a confirm dialog and type 9 a paged panel; every other type opens an
            // equip-slot screen. The dialog and equip screen get loading cleared after they are
            // opened.
            if (listType == 2) {
                ConfirmDialog.instance = new ConfirmDialog(listType, items, header, maxCount);
                ConfirmDialog.instance.open(GameState.parentScreen);
                ConfirmDialog.instance.loading = false;
            } else if (listType == 9) {
                PagedPanel.instance = new PagedPanel(items, (byte) 0, (byte) 0);
                PagedPanel.instance.open(GameState.parentScreen);
            } else {
                EquipSlotScreen.instance = new EquipSlotScreen(listType, items, header, maxCount);
                EquipSlotScreen.instance.open(GameState.parentScreen);
                EquipSlotScreen.instance.loading = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // ── Friend entry parsing ───────────────────────────────────────────────
    private static Friend readGroupEntry(PacketBuffer buf) {
        // Record order is an int id, the name, level, hp, max hp, mp, a job byte, a note and a map
        // id. A failure returns the partly filled entry, or null if the id could not be read.
        Friend f = null;
        try {
            int entryId = buf.getInput().readInt();
            f = new Friend(entryId);
            f.name = buf.getInput().readUTF();
            // mark the entry that belongs to the local player
            if (f.name.compareTo(GameScreen2.session.name) == 0) {
                f.isSelf = true;
            }
            f.level = buf.getInput().readShort();
            f.hp = buf.getInput().readShort();
            f.maxHp = buf.getInput().readShort();
            f.mp = buf.getInput().readShort();
            f.job = buf.getInput().readByte();
            f.note = buf.getInput().readUTF();
            f.mapId = buf.getInput().readShort();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return f;
    }

}
