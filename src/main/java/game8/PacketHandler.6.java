package game8;

import game8.com.silvershield.onepiece.GameMidlet;

public final class PacketHandler extends Widget {
    private short[][] frameIds = {
        {180, 181, 182},
        {183, 184, 185},
        {186, 187, 188},
        {189, 190, 191},
        {192, 193, 194}
    };
    public static byte mode;
    private static short lastId;
    private int retryCount = 0;
    public static byte direction;

    public final void onInventoryUpdate(Packet packet) {
        try {
            byte menuMode = packet.getInputStream().readByte();
            short param1 = packet.getInputStream().readShort();
            byte count = packet.getInputStream().readByte();
            String title = packet.getInputStream().readUTF();
            byte entryCount = packet.getInputStream().readByte();
            ObjectList items = new ObjectList();
            for (int i = 0; i < entryCount; i++) {
                Button button = new Button(packet.getInputStream().readUTF(), null);
                if (menuMode == (byte)1) {
                    byte iconIndex = packet.getInputStream().readByte();
                    byte flag = packet.getInputStream().readByte();
                    // The second menuMode check always holds inside this branch; only iconIndex
                    // decides, and a negative index leaves the button without an icon.
                    if (menuMode == (byte)1 && iconIndex >= 0) {
                        button.setIcon(Widget.TYPE_ICON, 1, iconIndex, 0);
                    }
                    button.setStyle(Widget.styleOf(flag));
                } else if (menuMode == (byte)3) {
                    short param2 = packet.getInputStream().readShort();
                    byte pictureType;
                    if ((pictureType = packet.getInputStream().readByte()) == (byte)7) {
                        // Templates are keyed by the decimal string of the id, so 12 is looked up
                        // as "12".
                        MainItem template = (ItemTemplate)MainItem.templates.get(param2 + "");
                        if (template != null) {
                            button.setPicture(new MainItem(pictureType, template.id, (short)0));
                        }
                    } else if (pictureType == (byte)4) {
                        Item item = Item.find(param2);
                        if (item != null && item.sellable) {
                            button.setPicture(new MainItem(pictureType, item.id, (short)0));
                        }
                    }
                } else if (menuMode == (byte)4) {
                    short id = packet.getInputStream().readShort();
                    button.setPicture(new MainItem((byte)104, id, (short)0));
                } else if (menuMode == (byte)5) {
                    short param2 = packet.getInputStream().readShort();
                    button.setPicture(new MainItem((byte)100, (short)i, param2, (short)0, (byte)0, (byte)0));
                } else if (menuMode == (byte)6) {
                    short param2 = packet.getInputStream().readShort();
                    byte flag = packet.getInputStream().readByte();
                    button.setPicture(new MainItem((byte)100, (short)i, param2, (short)0, (byte)0, (byte)0));
                    button.setStyle(Widget.styleOf(flag));
                }
                items.add(button);
            }
            if (menuMode == (byte)2) {
                GameState.menuDialog.showList(items, "", param1, (byte)2, false, 0, true);
                GameState.menuDialog.slotCount = count;
            } else {
                int layout = 2;
                if (menuMode == (byte)1) {
                    layout = 4;
                }
                GameState.menuDialog.showMenu(items, layout, count, param1, title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void onItemListUpdate(Packet packet) {
        try {
            ObjectList items = new ObjectList();
            byte op = packet.getInputStream().readByte();
            if (op == (byte)0) {
                byte len = packet.getInputStream().readByte();
                for (int j = 0; j < len; j++) {
                    items.add(PacketHandler.readTypeZeroItem(packet));
                }
                len = packet.getInputStream().readByte();
                for (int j = 0; j < len; j++) {
                    items.add(PacketHandler.readTypeOneItem(packet));
                }
                len = packet.getInputStream().readByte();
                for (int j = 0; j < len; j++) {
                    items.add(PacketHandler.readTypeTwoItem(packet));
                }
                PlayerData.quests = items;
            } else if (op == (byte)1) {
                byte kind = packet.getInputStream().readByte();
                Quest quest = null;
                if (kind == (byte)0) {
                    // Type 2 quests are still added to the list below but never become the current
                    // quest.
                    if ((quest = PacketHandler.readTypeZeroItem(packet)).type != 2) {
                        PlayerData.currentQuest = quest;
                    }
                } else if (kind == (byte)1) {
                    quest = PacketHandler.readTypeOneItem(packet);
                    if (Player.pendingMode == 14) {
                        Player.sendPlayerShake(14, 1);
                    }
                } else if (kind == (byte)2) {
                    quest = PacketHandler.readTypeTwoItem(packet);
                    if (Player.pendingMode == 14) {
                        Player.sendPlayerShake(14, 1);
                    }
                }
                Quest old;
                // quest is dereferenced here before the null check below, so a null from the kind
                // reader, or an unknown kind, throws into the outer catch and skips the player and
                // flag updates that follow.
                if ((old = Quest.findByIndex(quest.sequence)) != null) {
                    PlayerData.quests.remove(old);
                }
                if (quest != null) {
                    PlayerData.quests.add(quest);
                }
            } else if (op == (byte)2) {
                short idx = packet.getInputStream().readShort();
                Quest quest = Quest.findByIndex(idx);
                if (quest != null) {
                    PlayerData.quests.remove(quest);
                }
            } else if (op == (byte)5) {
                short idx = packet.getInputStream().readShort();
                Quest quest = Quest.findByIndex(idx);
                if (quest != null) {
                    GameState.closeAllDialogs();
                    MenuWindow ds;
                    (ds = new MenuWindow()).showQuest(quest, true);
                    GameState.openWindow(ds);
                }
            }
            // Runs after every op, including unknown ones, so any list update lets units in state
            // 2 apply pending work.
            for (int d = 0; d < Player.players.size(); d++) {
                Unit unit;
                if ((unit = (Unit)Player.players.get(d)).state == 2) {
                    unit.applyPending();
                }
            }
            // The flag is recomputed from scratch each time: true only while some quest has status
            // 0 or 2, and the early return stops at the first match.
            Lobby.hasUpdate = false;
            for (int i = 0; i < PlayerData.quests.size(); i++) {
                Quest s;
                if ((s = (Quest)PlayerData.quests.get(i)).status == 0 || s.status == 2) {
                    Lobby.hasUpdate = true;
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Status 2 entry; field order must match the server exactly, and a read failure returns a
     * partially filled quest rather than null.
     */
    private static Quest readTypeTwoItem(Packet packet) {
        Quest quest = null;
        try {
            quest = new Quest(packet.getInputStream().readShort());
            quest.status = 2;
            quest.type = packet.getInputStream().readByte();
            // The skipped byte keeps the stream aligned; all three quest readers discard one byte
            // at the same spot after type.
            packet.getInputStream().readByte();
            quest.title = packet.getInputStream().readUTF();
            quest.npcId = packet.getInputStream().readShort();
            quest.levelLimit = packet.getInputStream().readShort();
            quest.pageText = packet.getInputStream().readUTF();
            QuestTarget t = new QuestTarget(packet.getInputStream().readByte());
            quest.targets.add(t);
            quest.summary = packet.getInputStream().readUTF();
            quest.note = packet.getInputStream().readUTF();
            quest.talkText = packet.getInputStream().readUTF();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return quest;
    }

    /**
     * Status 1 entry. Only target kinds 1 and 2 carry three extra shorts; any other kind must
     * carry none, or later reads shift.
     */
    private static Quest readTypeOneItem(Packet packet) {
        Quest quest = null;
        try {
            quest = new Quest(packet.getInputStream().readShort());
            quest.status = 1;
            quest.type = packet.getInputStream().readByte();
            packet.getInputStream().readByte();
            quest.title = packet.getInputStream().readUTF();
            quest.npcId = packet.getInputStream().readShort();
            quest.talkText = packet.getInputStream().readUTF();
            quest.summary = packet.getInputStream().readUTF();
            byte len = packet.getInputStream().readByte();
            for (int i = 0; i < len; i++) {
                byte targetKind = packet.getInputStream().readByte();
                QuestTarget t = new QuestTarget(targetKind);
                if (targetKind == 2 || targetKind == 1) {
                    t.setTarget(packet.getInputStream().readShort(), packet.getInputStream().readShort(), packet.getInputStream().readShort());
                }
                quest.targets.add(t);
            }
            quest.note = packet.getInputStream().readUTF();
            quest.maxTime = packet.getInputStream().readShort();
            return quest;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return quest;
    }

    /**
     * Status 0 entry. The byte read as count becomes the single target's kind; targetCount is a
     * separate short at the end.
     */
    private static Quest readTypeZeroItem(Packet packet) {
        Quest quest = null;
        try {
            quest = new Quest(packet.getInputStream().readShort());
            quest.status = 0;
            quest.type = packet.getInputStream().readByte();
            packet.getInputStream().readByte();
            quest.title = packet.getInputStream().readUTF();
            quest.npcId = packet.getInputStream().readShort();
            quest.pageText = packet.getInputStream().readUTF();
            byte count;
            count = packet.getInputStream().readByte();
            quest.summary = packet.getInputStream().readUTF();
            QuestTarget q = new QuestTarget(count);
            quest.targets.add(q);
            quest.note = packet.getInputStream().readUTF();
            quest.targetCount = packet.getInputStream().readShort();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return quest;
    }

    public static void onMonsterStatusFixed(Packet packet) {
        try {
            // Unit.find may return null, which throws and is silently swallowed, leaving the rest
            // of the packet unread.
            Unit npc = Unit.find((int)packet.getInputStream().readShort(), (byte)2);
            npc.modelId = packet.getInputStream().readShort();
            npc.tag = packet.getInputStream().readUTF();
            byte tx = packet.getInputStream().readByte();
            byte ty = packet.getInputStream().readByte();
            GameState.effectLayer.addEffect(npc.posX, npc.posY, tx, ty);
        } catch (Exception e) {
        }
    }

    public static void onFriendListUpdate(Packet packet) {
        try {
            byte modeCode;
            short i;
            Friend friend;
            // The party size before the update; the screen refreshes only when the size changed,
            // so an in-place info change does not redraw it.
            int bkc = PlayerData.party.size();
            if ((modeCode = packet.getInputStream().readByte()) == (byte)5) {
                PlayerData.party.clear();
                byte b = packet.getInputStream().readByte();
                for (int index = 0; index < b; index++) {
                    i = packet.getInputStream().readShort();
                    (friend = new Friend(i)).setInfo(packet.getInputStream().readUTF(), packet.getInputStream().readShort(), packet.getInputStream().readByte(), packet.getInputStream().readByte());
                    PlayerData.party.add(friend);
                }
                for (int index = 0; index < Player.players.size(); index++) {
                    Unit pl3 = (Unit)Player.players.get(index);
                    for (int j = 0; j < PlayerData.party.size(); j++) {
                        Friend fr2;
                        // Positions are copied only from units in state 0 whose groupId matches
                        // the party member id.
                        if ((fr2 = (Friend)PlayerData.party.get(j)).id == pl3.groupId && pl3.state == 0) {
                            fr2.setPosition(pl3.tileX, pl3.tileY, pl3.tileZ);
                        }
                    }
                }
            } else if (modeCode == (byte)1) {
                i = packet.getInputStream().readShort();
                // Adds the member if unknown, otherwise updates it in place, so a repeated add
                // packet yields no duplicate.
                friend = Friend.find(i, PlayerData.party);
                if (friend == null) {
                    friend = new Friend(i);
                    PlayerData.party.add(friend);
                }
                friend.setInfo(packet.getInputStream().readUTF(), packet.getInputStream().readShort(), packet.getInputStream().readByte(), packet.getInputStream().readByte());
                for (int index = 0; index < Player.players.size(); index++) {
                    Unit pl3 = (Unit)Player.players.get(index);
                    if (i == pl3.groupId && pl3.state == 0) {
                        friend.setPosition(pl3.tileX, pl3.tileY, pl3.tileZ);
                    }
                }
            } else if (modeCode == (byte)2) {
                i = packet.getInputStream().readShort();
                friend = Friend.find(i, PlayerData.party);
                if (friend != null) {
                    PlayerData.party.remove(friend);
                }
            } else if (modeCode == (byte)3) {
                PlayerData.party.clear();
            } else if (modeCode == (byte)0) {
                Friend.showInvite(packet.getInputStream().readShort(), (byte)1, packet.getInputStream().readUTF(), Strings.partyInviteText, 0, 0);
            } else if (modeCode == (byte)7) {
                Friend.showInvite(packet.getInputStream().readShort(), (byte)5, packet.getInputStream().readUTF(), Strings.joinRequestText, 0, 0);
            }
            // Invite ops 0 and 7 leave the party size unchanged and so always return here.
            if (PlayerData.party.size() == bkc || GameState.currentScreen != PartyScreen.getInstance()) {
                return;
            }
            PartyScreen.getInstance().refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onSpeechBubble(Packet packet) {
        try {
            Unit player = Unit.find((int)packet.getInputStream().readShort(), packet.getInputStream().readByte());
            if (player == null) {
                return;
            }
            String text = GameMidlet.filterText(packet.getInputStream().readUTF());
            player.chatText = text;
            // The bubble text is stored for every found unit, but only units in state 0 also echo
            // into the local chat log.
            if (player.state != 0) {
                return;
            }
            GameState.chatPanel.addMessage(Strings.channelLocal, "", player.name + ": " + text, (byte)1, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onChatMessage(Packet packet) {
        try {
            String channel = packet.getInputStream().readUTF();
            String msg = GameMidlet.filterText(packet.getInputStream().readUTF());
            // Blank messages after filtering are dropped; the null test covers a filter that
            // returns null.
            if (msg == null || msg.trim().length() == 0) {
                return;
            }
            if (channel.compareTo(Strings.channelLocal) == 0) {
                GameState.chatPanel.addMessage(channel, Strings.localSenderLabel + ": ", msg, (byte)1, false);
            } else if (channel.compareTo(Strings.channelParty) == 0) {
                GameState.chatPanel.addMessage(channel, "", msg, (byte)1, false);
            } else if (channel.compareTo(Strings.channelGuild) == 0) {
                GameState.chatPanel.addMessage(channel, "", msg, (byte)1, false);
            } else if (channel.compareTo(Strings.channelAlliance) == 0) {
                GameState.chatPanel.addMessage(channel, "", msg, (byte)1, false);
            } else if (channel.compareTo(Strings.channelWorld) == 0) {
                GameState.chatPanel.addMessage(channel, "", msg, (byte)1, false);
            } else if (channel.compareTo(Strings.channelSystem) == 0) {
                GameState.chatPanel.addMessage(channel, "", msg, (byte)0, false);
            } else if (channel.compareTo(Strings.channelAnnounce) == 0) {
                GameState.chatPanel.addMessage(channel, "", msg, (byte)0, false);
            } else {
                // Any channel name not matched above is routed as its own channel, with the name
                // prefixed to the text.
                GameState.chatPanel.addChannelMessage(channel, channel + ": ", msg, (byte)0, false);
            }
        } catch (Exception e) {
        }
    }

    public final void onCharacterAppearance(Packet packet) {
        try {
            short uid = packet.getInputStream().readShort();
            byte unitType = packet.getInputStream().readByte();
            Unit npc;
            if ((npc = Unit.find((int)uid, unitType)) == null) {
                return;
            }
            String name = npc.name;
            // Built and discarded; leftover of a debug log line.
            new StringBuffer("update charwearing name=").append(name).toString();
            npc.setBodyId(packet.getInputStream().readShort());
            npc.setHeadId(packet.getInputStream().readShort());
            byte size = packet.getInputStream().readByte();
            // Every slot starts at -1 and is overwritten by the id read for it, so the fill only
            // matters if the loop stops early.
            short[] ids = new short[size];
            for (int b = 0; b < ids.length; b++) {
                ids[b] = -1;
            }
            for (int b = 0; b < size; b++) {
                byte hasItem = packet.getInputStream().readByte();
                // The item body is present only when hasItem is 1; for units other than the local
                // player the id short is still read, so the packet must not include a body for
                // them.
                if (hasItem == (byte)1 && npc == Player.localPlayer) {
                    MainItem item = PacketHandler.readUnit(packet);
                    ((Unit)Player.localPlayer).equipment.put(b + "", item);
                    // Category 1 equipment sets the local player's moveType from its attribute.
                    if (item.category == 1) {
                        ((Unit)Player.localPlayer).moveType = item.attribute;
                    }
                }
                ids[b] = packet.getInputStream().readShort();
            }
            if (unitType == (byte)1) {
                npc.setNpcWearing(ids);
            } else {
                npc.setWearing(ids);
            }
            if (npc == Player.localPlayer) {
                if (GameState.currentScreen == GameState.optionsScreen) {
                    for (int b = 0; b < GameState.optionsScreen.widgets.size(); b++) {
                        SlotPanel panel;
                        (panel = (SlotPanel)GameState.optionsScreen.widgets.get(b)).refresh();
                    }
                }
                EquipmentView.needsRedraw = true;
                CharacterStats.recalculate(false);
            }
            // Trailing fields are optional; a missing one counts as -1.
            short effectId;
            // Each trailing field has its own try, so a packet that ends early still sets the
            // earlier ids and falls back to -1 only for what is absent.
            try {
                effectId = packet.getInputStream().readShort();
            } catch (Exception e) {
                effectId = -1;
            }
            npc.setEffectId(effectId);
            short auraId;
            try {
                auraId = packet.getInputStream().readShort();
            } catch (Exception ex) {
                auraId = -1;
            }
            npc.setAuraId(auraId);
            short badgeId;
            try {
                badgeId = packet.getInputStream().readShort();
            } catch (Exception ex) {
                badgeId = -1;
            }
            npc.setBadgeId(badgeId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onRawData(Packet packet) {
        try {
            byte kind = packet.getInputStream().readByte();
            short payloadLen = packet.getInputStream().readShort();
            byte[] buffer = null;
            // A zero or negative length sends a null buffer to the sound player instead of an
            // empty array.
            if (payloadLen > 0) {
                buffer = new byte[payloadLen];
                for (int idx = 0; idx < buffer.length; idx++) {
                    buffer[idx] = packet.getInputStream().readByte();
                }
            }
            GameState.soundPlayer.play(kind, buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void onMapObjectUpdate(Packet packet) {
        try {
            EquipItem item;
            byte code;
            if ((code = packet.getInputStream().readByte()) == (byte)0 || code == (byte)1) {
                // A failed read returns without touching inventory, for both show and add codes.
                if ((item = PacketHandler.readUnitEquip(packet)) == null) {
                    return;
                }
                if (code == (byte)0) {
                    MenuWindow ds;
                    (ds = new MenuWindow()).showItem(item);
                    GameState.openWindow(ds);
                } else if (code == (byte)1) {
                    MainItem inv;
                    // An item whose template is already held replaces into that spot and reuses
                    // its instanceId; otherwise it takes the next value of the shared lastId
                    // counter.
                    if ((inv = EquipItem.find(item.templateId)) != null) {
                        item.instanceId = inv.instanceId;
                        PlayerData.inventory.insert(item, PlayerData.inventory.indexOf(inv));
                    } else {
                        item.instanceId = lastId;
                        lastId++;
                        PlayerData.inventory.add(item);
                    }
                    // Sorting rebuilds the list, so indexes taken before this line no longer hold.
                    PlayerData.inventory = MainItem.sort(PlayerData.inventory);
                }
                if (code == (byte)1) {
                    if (item.type == 1) {
                        if (item.location == 1) {
                            boolean created = false;
                            // The bound uses row 0 while the slots come from the current group's
                            // row, so the rows are expected to be equal in length. Only the first
                            // empty slot is filled.
                            for (int b = 0; b < PlayerData.skillSlots[0].length && !created; b++) {
                                InventorySlot skill;
                                if ((skill = PlayerData.skillSlots[PlayerData.group][b]).item == null) {
                                    ItemStack skill1 = new ItemStack(item.templateId, (short)(-1));
                                    skill1.instanceId = item.instanceId;
                                    skill1.itemId = item.id;
                                    // This branch only runs for type 1, so stackable is always
                                    // false here.
                                    skill1.stackable = item.type == 2;
                                    PlayerData.setSlot(b, skill1, null);
                                    created = true;
                                }
                            }
                        } else if (item.location > 1) {
                            IconRef ref = EquipItem.lookupIcon(item.id);
                            SpriteSheet fx = null;
                            if (ref != null && ref.image != null) {
                                fx = new SpriteSheet(ref.image, Bitmap.getWidth(ref.image.imageId), Bitmap.getHeight(ref.image.imageId));
                            }
                            Player.showEffectText(Strings.itemReceivedText, Player.localPlayer.posX, Player.localPlayer.posY - Player.localPlayer.offset, (byte)2, fx, 0);
                        }
                    }
                    PlayerData.refreshSlots();
                }
                // When the flag was set it is re-derived from the whole inventory; when clear,
                // only the new item can set it. Type 3 items count only when the level is above
                // Config.minLevel.
                if (PlayerData.hasNewItems) {
                    PlayerData.hasNewItems = false;
                    for (int i = 0; i < PlayerData.inventory.size(); i++) {
                        EquipItem eq;
                        if ((eq = (EquipItem)PlayerData.inventory.get(i)).location == -1 && (eq.type != 3 || Config.minLevel < PlayerData.level)) {
                            PlayerData.hasNewItems = true;
                            break;
                        }
                    }
                } else if (item.location == -1) {
                    PlayerData.hasNewItems = true;
                }
            }
            // Code 2 reads its short only after the code checks, and only updates the price when
            // the item is found.
            if (code == (byte)2 && (item = EquipItem.find(packet.getInputStream().readShort())) != null) {
                item.sellPrice = packet.getInputStream().readShort();
            }
            if (code == (byte)3) {
                short id = packet.getInputStream().readShort();
                item = EquipItem.find(id);
                // Removal clears matching slots in every group before the item leaves the
                // inventory.
                for (int i1 = 0; i1 < PlayerData.skillSlots.length; i1++) {
                    for (int b = 0; b < PlayerData.skillSlots[i1].length; b++) {
                        InventorySlot skill;
                        if ((skill = PlayerData.skillSlots[i1][b]).item != null && skill.item.templateId == id) {
                            skill.item = null;
                        }
                    }
                }
                PlayerData.inventory.remove(item);
                PlayerData.refreshSlots();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void onDialogUpdate(Packet packet) {
        try {
            byte op;
            if ((op = packet.getInputStream().readByte()) == (byte)0) {
                Friend.showInvite(packet.getInputStream().readShort(), (byte)0, packet.getInputStream().readUTF(), Strings.friendRequestText, 0, 0);
            } else if (op == (byte)1) {
                // Friend ids are read as int here, while invites use a short; only the first match
                // is removed.
                int target = packet.getInputStream().readInt();
                for (int idx = 0; idx < PlayerData.friends.size(); idx++) {
                    Friend entry;
                    if ((entry = (Friend)PlayerData.friends.get(idx)).id == target) {
                        PlayerData.friends.remove(entry);
                        return;
                    }
                }
            } else if (op == (byte)2) {
                ObjectList list = new ObjectList();
                byte b = packet.getInputStream().readByte();
                for (int index = 0; index < b; index++) {
                    Friend fr;
                    if ((fr = PacketHandler.readUserEntry(packet)) != null) {
                        list.add(fr);
                    }
                }
                PlayerData.friends = list;
                FriendScreen.needsRefresh = true;
                ((ListDialog)FriendScreen.getInstance()).entries = PlayerData.friends;
                FriendScreen.getInstance().refresh();
                // The suppress flag blocks a single automatic open and is then cleared.
                if (!ListState.suppressOpen) {
                    FriendScreen.getInstance().show(GameState.mainScreen);
                }
                ListState.suppressOpen = false;
            } else if (op == (byte)3) {
                Friend fr;
                if ((fr = PacketHandler.readUserEntry(packet)) != null) {
                    PlayerData.friends.add(fr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void onBuddyUpdate(Packet packet) {
        try {
            byte listType = packet.getInputStream().readByte();
            String message = packet.getInputStream().readUTF();
            byte maxCount = packet.getInputStream().readByte();
            ObjectList entries = new ObjectList();
            byte len = packet.getInputStream().readByte();
            for (int idx = 0; idx < len; idx++) {
                Friend entry;
                // Entry reader depends on list type; a null entry is skipped, so the list can be
                // shorter than len.
                if (ItemSlotScreen.usesCompactEntries(listType)) {
                    entry = PacketHandler.readCompactTemplate(packet);
                } else if (listType == (byte)9) {
                    entry = PacketHandler.readItemTemplate(packet);
                } else {
                    entry = PacketHandler.readUserEntry(packet);
                }
                if (entry != null) {
                    entries.add(entry);
                }
            }
            if (listType == (byte)2) {
                SellDialog.instance = new SellDialog(listType, entries, message, maxCount);
                SellDialog.instance.show(GameState.mainScreen);
                // autoClose is set after show, so it applies from the first close onward.
                SellDialog.instance.autoClose = false;
            } else if (listType == (byte)9) {
                PageCarousel.instance = new PageCarousel(entries, (byte)0, (byte)0);
                PageCarousel.instance.show(GameState.mainScreen);
            } else {
                ItemSlotScreen.instance = new ItemSlotScreen(listType, entries, message, maxCount);
                ItemSlotScreen.instance.show(GameState.mainScreen);
                ItemSlotScreen.instance.autoClose = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a user entry; on a short packet it returns the partly filled Friend, not null, so the
     * callers' null checks only catch a failed constructor read.
     */
    private static Friend readUserEntry(Packet packet) {
        Friend fr = null;
        try {
            fr = new Friend(packet.getInputStream().readInt());
            fr.name = packet.getInputStream().readUTF();
            // Marks the entry that carries the local player's name as self; a name equal to
            // another player's would be marked too.
            if (fr.name.compareTo(Player.localPlayer.name) == 0) {
                fr.self = true;
            }
            fr.rank = packet.getInputStream().readShort();
            fr.hp = packet.getInputStream().readShort();
            fr.maxHp = packet.getInputStream().readShort();
            fr.mp = packet.getInputStream().readShort();
            fr.kind = packet.getInputStream().readByte();
            fr.note = packet.getInputStream().readUTF();
            fr.code = packet.getInputStream().readShort();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fr;
    }
}
