/*
 * Decodes server messages and writes their values into shared static game state: ClientState,
 * Player, GameScreen.gameData and its PlayerData, the chat panel and its lists, ItemActionPanel,
 * DialogUI and GameScreen.bigBossList. Each handler reads a leading type byte (or an action short)
 * from the PacketBuffer's data input, then reads the fields for that type in a fixed order, so
 * every read must match the sender's layout or all later fields shift. handleGroupPacket passes
 * repeated records from the same stream to readPlayerEntry and handleChatMessage, which each
 * consume exactly one record. Every handler catches any exception and stops, which can leave state
 * partly updated. dispatchOrDefer either handles a scene update at once or stores the packet with
 * busy set when tryTriggerEvent claims its action.
 */
package game6;

import game6.com.silvershield.onepiece.GameMidlet;

/**
 * Extends BaseScreen so that handleDialogPacket can pass this instance as the handler of the
 * confirm prompt's buttons.
 */
public final class PacketHandler extends BaseScreen {

    /**
     * Packet stored by dispatchOrDefer when an event takes over; its stream is already positioned
     * after the action short.
     */
    public PacketBuffer connection = null;
    /**
     * Action code read from the deferred packet, kept alongside connection.
     */
    public short pendingId = 0;
    /**
     * Reset to 0 at the start of every dispatchOrDefer call.
     */
    public static byte stage;
    /**
     * Set true when a packet is deferred; nothing in this class clears it.
     */
    public static boolean busy;
    private static short auxA;
    private static short auxB;
    public static int currentMode;
    private static byte[] buffer;
    public static short lastSelected;
    /**
     * Item id from a dialog type-1 packet that targets slot 0.
     */
    private static short lastAck;
    /**
     * Item id from a dialog type-1 packet that targets slot 1.
     */
    private static short reqLevel;
    /**
     * Flag byte from a dialog type-3 packet.
     */
    public static byte dialogFlag;
    public static int lastAction;

    /**
     * Reads a type byte and updates ClientState. Types 0 and 2 set the character id and name, 1
     * sets the two clocks, 3 sets the party, and 4 and 5 set id, slot and index. Any other type
     * reads nothing more.
     */
    public static void handleStatusPacket(PacketBuffer message) {
        byte messageType;
        try {
            messageType = message.getDataInput().readByte();
            switch (messageType) {
                case 0:
                case 2:
                    short entityId = message.getDataInput().readShort();
                    String entityName = message.getDataInput().readUTF();
                    ClientState.charInfo.setId(entityId);
                    ClientState.charInfo.name = entityName;
                    // mode records which sub-type, 0 or 2, delivered the name.
                    ClientState.charInfo.mode = messageType;
                    return;
                case 1:
                    ClientState.gameTime = message.getDataInput().readInt();
                    ClientState.serverTime = message.getDataInput().readInt();
                    return;
                case 3:
                    short partyId = message.getDataInput().readShort();
                    String partyName = message.getDataInput().readUTF();
                    ClientState.partyInfo.setId(partyId);
                    ClientState.partyInfo.name = partyName;
                    ClientState.partyInfo.mode = messageType;
                    return;
                case 4:
                    // mode is set before the reads, so a failed read leaves mode at 4 with the old
                    // id.
                    ClientState.charInfo.mode = messageType;
                    short partyMemberId = message.getDataInput().readShort();
                    byte partyType = message.getDataInput().readByte();
                    byte partyLevel = message.getDataInput().readByte();

                    ClientState.charInfo.setId(partyMemberId);
                    ClientState.charInfo.slot = partyType;
                    ClientState.charInfo.index = partyLevel;
                    return;
                case 5:
                    // Wide screens get the zoomed mode, others fall back to mode 4
                    if (GameCanvas.screenWidth >= 300) {
                        // zoomMode is only ever set to true in this class.
                        GameScreen.zoomMode = true;
                        ClientState.charInfo.mode = messageType;
                    } else {
                        ClientState.charInfo.mode = 4;
                    }
                    // The fields are read whatever the width branch chose, so the stream stays
                    // aligned.
                    short partyMemberId2 = message.getDataInput().readShort();
                    byte partyType2 = message.getDataInput().readByte();
                    byte partyLevel2 = message.getDataInput().readByte();

                    ClientState.charInfo.setId(partyMemberId2);
                    ClientState.charInfo.slot = partyType2;
                    ClientState.charInfo.index = partyLevel2;

                    // Only type 5 carries this extra byte; a type-4 message is one byte shorter.
                    ClientState.selectedSlot = message.getDataInput().readByte();
                    return;

                default:
                    return;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
    }

    /**
     * Reads three shorts into Player. updateExp runs between the second and third reads, so it
     * sees the new partyState and expBonus but the previous levelPenalty.
     */
    public static void handleTimerPacket(PacketBuffer message) {
        try {
            Player.partyState = message.getDataInput().readShort();
            Player.expBonus = message.getDataInput().readShort();
            Player.updateExp();
            Player.levelPenalty = message.getDataInput().readShort();
        } catch (Exception ex) {
            // A failed read is dropped silently, and the fields already read stay set.
            return;
        }
    }

    /**
     * Reads a type byte and updates group data. Cases 1 to 4 need GameScreen.gameData.playerData.
     * When it is missing, they send a code-9 message with empty arguments and leave the rest of
     * the packet unread. Cases 8, 9, 11, 12, 14 and 20 also need Game.chatPanel and otherwise
     * ignore the packet.
     */
    public final void handleGroupPacket(PacketBuffer message) {
        byte packetType;
        try {
            packetType = message.getDataInput().readByte();
            switch (packetType) {
                case 0: {
                    PlayerData t;
                    // The first arrival creates the PlayerData. Later arrivals update the existing
                    // object, so panels built from it keep the same reference.
                    if (GameScreen.gameData.playerData == null) {
                        // Java evaluates constructor arguments left to right, so the short is read
                        // before the UTF, which is the same order as the else branch.
                        GameScreen.gameData.playerData = (t = new PlayerData(message.getDataInput().readShort(), message.getDataInput().readUTF()));
                    } else {
                        t = GameScreen.gameData.playerData;
                        t.groupId = message.getDataInput().readShort();
                        t.groupName = message.getDataInput().readUTF();
                    }
                    break;
                }
                case 1:
                    if (GameScreen.gameData.playerData == null) {
                        Network.getInstance().send((byte) 9, "", 0, (byte) 0);
                        break;
                    }

                    String permissionName = message.getDataInput().readUTF();
                    byte permissionAllowed = message.getDataInput().readByte();
                    Buff member;
                    // The permission is looked up by member name; if no entry matches, the value
                    // is dropped.
                    if ((member = MenuPanel.findApByName(permissionName)) != null) {
                        member.state = permissionAllowed;
                        // When the entry is the local player, Player.maxTabs mirrors the
                        // permission.
                        if (member.name.compareTo(GameScreen.gameData.playerName) == 0) {
                            Player.maxTabs = permissionAllowed;
                            break;
                        }
                    }

                    break;

                case 2: {
                    if (GameScreen.gameData.playerData == null) {
                        Network.getInstance().send((byte) 9, "", 0, (byte) 0);
                        break;
                    }

                    // All fields are read into locals first, so a failed read leaves the profile
                    // unchanged.
                    PlayerData profile = GameScreen.gameData.playerData;
                    short rank = message.getDataInput().readShort();
                    String name = message.getDataInput().readUTF();
                    short flair = message.getDataInput().readShort();
                    int rating = message.getDataInput().readInt();
                    int score = message.getDataInput().readInt();
                    byte clanId = message.getDataInput().readByte();
                    byte flags = message.getDataInput().readByte();
                    int stamina = message.getDataInput().readInt();
                    String bio = message.getDataInput().readUTF();
                    {
                        profile.groupRank = rank;
                        profile.name = name;
                        profile.level = flair;
                        profile.score = rating;
                        profile.rating = score;
                        profile.clanId = clanId;
                        profile.flagBits = flags;
                        profile.stamina = stamina;
                        // The bio is stored after passing through GameMidlet.formatText rather
                        // than as received.
                        profile.description = GameMidlet.formatText(bio);
                    }

                    // Open the clan panel the first time the details arrive
                    if (Player.selectedTab == 0) {
                        // The panel is created lazily and reused afterwards.
                        if (Game.chatPanel == null) {
                            Game.chatPanel = new MenuPanel(GameScreen.gameData.playerData);
                        }
                        Game.chatPanel.setActiveItem(Game.chatInput);
                        // Moving the tab to 1 stops later case-2 packets from reactivating
                        // chatInput.
                        Player.selectedTab = 1;
                    }
                    // Tier and wealth follow the bio in the stream and are read after the panel
                    // step.
                    PlayerData profile2 = GameScreen.gameData.playerData;
                    profile2.tier = message.getDataInput().readByte();
                    profile2.wealth = message.getDataInput().readInt();
                    break;
                }
                case 3: {
                    if (GameScreen.gameData.playerData == null) {
                        Network.getInstance().send((byte) 9, "", 0, (byte) 0);
                        return;
                    }

                    // The count is a signed byte; values above 127 read as negative and the loop
                    // does not run.
                    byte memberCount = message.getDataInput().readByte();
                    for (int memberIndex = 0; memberIndex < memberCount; memberIndex++) {
                        // Each call consumes one whole member record, so the loop walks the
                        // records back to back.
                        readPlayerEntry(message);
                    }

                    // Frame.state becomes 10 only after every entry has been read.
                    Frame.state = 10;
                    break;
                }
                case 4: {
                    if (GameScreen.gameData.playerData == null) {
                        Network.getInstance().send((byte) 9, "", 0, (byte) 0);
                        return;
                    }

                    short currentHp = message.getDataInput().readShort();
                    short maxHp = message.getDataInput().readShort();

                    // Exactly five equipment shorts are read. The array reference is replaced, not
                    // copied into the old one.
                    short[] equipSlot = new short[5];
                    for (int i = 0; i < equipSlot.length; i++) {
                        equipSlot[i] = message.getDataInput().readShort();
                    }

                    GameScreen.gameData.playerData.maxHp = maxHp;
                    GameScreen.gameData.playerData.hp = currentHp;
                    GameScreen.gameData.playerData.equipSlots = equipSlot;
                    break;
                }
                case 5: {
                    Actor actor;
                    short actorId;
                    // Looks up the actor with kind 0. If none is found, the remaining fields stay
                    // unread and only the view check below runs.
                    if ((actor = Actor.findActor((int) (actorId = message.getDataInput().readShort()), (byte) 0)) != null) {
                        short memberGuid = message.getDataInput().readShort();
                        short memberId = message.getDataInput().readShort();
                        byte memberLevel = message.getDataInput().readByte();

                        // Creates the actor's PlayerData on first sight, otherwise overwrites its
                        // group id, rank and job.
                        if (actor.playerData == null) {
                            actor.playerData = new PlayerData(memberGuid, memberId, memberLevel);
                        } else {
                            actor.playerData.groupId = memberGuid;
                            actor.playerData.groupRank = memberId;
                            actor.playerData.job = memberLevel;
                        }

                        // A reference comparison with the local player's actor; for the local
                        // player, maxTabs follows memberLevel.
                        if (actor == GameScreen.gameData) {
                            Player.maxTabs = memberLevel;
                        }

                        // The status byte comes after the level in the stream.
                        byte memberStatus = message.getDataInput().readByte();

                        actor.playerData.status = memberStatus;
                    }
                    if (actor != null && actor.view != null) {
                        actor.view.refresh();
                    }

                    break;
                }
                case 8:
                    // Case 8 appends one chat message, then focuses the panel's item list.
                    if (GameScreen.gameData.playerData != null && Game.chatPanel != null) {
                        handleChatMessage(message, 0);
                        Game.chatPanel.setActiveItem(Game.chatPanel.itemList);
                    }
                    break;
                case 7:
                    // Arguments are evaluated left to right, so the int is read before the UTF
                    // text. The notice uses category 6 and the standard notice title.
                    Buff.addNotice(message.getDataInput().readInt(), (byte) 6, message.getDataInput().readUTF(), Strings.noticeTitle, 0, 0);
                    break;
                case 9:
                    if (GameScreen.gameData.playerData != null && Game.chatPanel != null) {
                        // Clears chatLog, then reads a short count of chat records, each handled
                        // in mode 0.
                        GameScreen.gameData.playerData.chatLog.clear();
                        short messageCount = message.getDataInput().readShort();
                        for (int messageIndex = 0; messageIndex < messageCount; messageIndex++) {
                            handleChatMessage(message, 0);
                        }
                    }
                    break;
                case 11: {
                    if (GameScreen.gameData.playerData != null && Game.chatPanel != null) {
                        short messageId = message.getDataInput().readShort();
                        ScrollList list = Game.chatPanel.itemList;
                        // Drop the run of entries that belong to the removed message
                        boolean removed = false;
                        // The index is decremented after a removal because the next entry shifts
                        // into the same index. After the first matching run, the first
                        // non-matching entry ends the loop. Removing id 7 from ids [4,7,7,9,7]
                        // removes the two 7s at indices 1 and 2, stops at 9, and keeps the last 7.
                        for (int entryIndex = 0; entryIndex < list.detailList.size(); entryIndex++) {
                            ListEntry entry;
                            if ((entry = (ListEntry) list.detailList.get(entryIndex)).messageId == messageId) {
                                list.detailList.remove(entryIndex);
                                entryIndex--;
                                removed = true;
                            } else if (removed) {
                                break;
                            }
                        }
                        // Visible height excludes the header. With 20 entries, lineHeight 12,
                        // viewHeight 200 and a header of 20, contentHeight = 240 - 180 = 60.
                        int visibleHeight = list.viewHeight;
                        if (list.header != null) {
                            visibleHeight -= list.header.size;
                        }
                        list.contentHeight = list.detailList.size() * Game.lineHeight - visibleHeight;
                        // The scroll bar is resized only when content overflows and the size
                        // changed; when everything fits, the old size stays.
                        if (list.contentHeight > 0 && list.contentHeight != list.scrollBar.size) {
                            list.scrollBar.size = list.contentHeight;
                        }
                    }
                    break;
                }
                case 10: {
                    short removedActorId;
                    Actor removedActor;
                    // Case 10 clears the group data of the actor with kind 0 and the given id.
                    if ((removedActor = Actor.findActor((int) (removedActorId = message.getDataInput().readShort()), (byte) 0)) != null && removedActor.playerData != null) {
                        removedActor.playerData = null;
                    }
                    // When the local player is removed while the chat panel is the active screen,
                    // the panel is discarded and the tab reset to -1.
                    if (removedActor == GameScreen.gameData && Game.activeScreen == Game.chatPanel) {
                        Game.chatInput.clear();
                        Game.chatPanel = null;
                        Player.selectedTab = -1;
                    }
                    break;
                }
                case 12:
                    if (GameScreen.gameData.playerData != null && Game.chatPanel != null) {
                        byte entryAction;
                        // Action 0 adds or updates one member record, and action 1 removes a
                        // member by name. Any action still refocuses the member view.
                        if ((entryAction = message.getDataInput().readByte()) == 0) {
                            readPlayerEntry(message);
                        } else if (entryAction == 1) {
                            MenuPanel.removeApByName(message.getDataInput().readUTF());
                        }
                        Game.chatPanel.setActiveItem(Game.chatPanel.memberView);
                    }
                    break;
                case 13: {
                    // The first int goes to Panel4; the second becomes the cost of the member
                    // entry matching the local actor's activeId, if there is one.
                    int flagState = message.getDataInput().readInt();
                    Panel4.instance.setValue(flagState);
                    int regenCost = message.getDataInput().readInt();
                    Buff costEntry;
                    if ((costEntry = MenuPanel.findApById(((Actor) GameScreen.gameData).activeId)) != null) {
                        costEntry.cost = regenCost;
                    }

                    break;
                }
                case 14:
                    if (GameScreen.gameData.playerData == null || Game.chatPanel == null) {
                        break;
                    }
                    String description = message.getDataInput().readUTF();
                    GameScreen.gameData.playerData.description = description;
                    // The description is wrapped to the bubble width minus 6 before being shown.
                    Game.chatPanel.playerView.setText(description, Game.chatPanel.playerView.bubbleWidth - 6);
                    Game.chatPanel.setActiveItem(Game.chatPanel.playerView);
                    break;
                case 15:
                    // Five shorts are always read so the stream stays aligned, whatever the number
                    // of quest slots.
                    short[] buffList = new short[5];
                    for (int buffIndex = 0; buffIndex < 5; buffIndex++) {
                        buffList[buffIndex] = message.getDataInput().readShort();
                    }

                    for (int slotIndex = 0; slotIndex < Player.questSlots.length; slotIndex++) {
                        Skill slot = Player.questSlots[slotIndex];
                        // Only the first five slots receive values; any further slots keep their
                        // old values.
                        if (slotIndex < buffList.length) {
                            slot.value = buffList[slotIndex];
                        }
                    }

                    break;
                case 16:
                    if (GameScreen.gameData.playerData == null) {
                        break;
                    }
                    // Case 16 stores the clan tier byte and then the score int.
                    byte clanTier = message.getDataInput().readByte();
                    GameScreen.gameData.playerData.clanTier = clanTier;
                    GameScreen.gameData.playerData.score = message.getDataInput().readInt();
                    break;
                case 17:

                    if (GameScreen.gameData.playerData == null) {
                        break;
                    }
                    // Case 17 stores current and next experience as two ints.
                    GameScreen.gameData.playerData.exp = message.getDataInput().readInt();
                    GameScreen.gameData.playerData.expNext = message.getDataInput().readInt();
                    break;
                case 19:
                    readObjectUpdate(message, Player.clanInventory, (byte) 110);

                    break;
                case 20:
                    if (GameScreen.gameData.playerData == null || Game.chatPanel == null) {
                        break;
                    }
                    Game.chatPanel.infoView.detailList.clear();
                    // Records are read until no bytes remain, so this list must be the last data
                    // in the message. Each record is handled in mode 1.
                    while (message.getDataInput().available() > 0) {
                        handleChatMessage(message, 1);
                    }
                    Game.chatPanel.setActiveItem(Game.chatPanel.infoView);
                    break;
                case 21:

                    String groupName = message.getDataInput().readUTF();

                    // chatInput is cleared only if chatState is the active screen, before the
                    // dialog opens with the group name.
                    if (Game.activeScreen == Game.chatState) {
                        Game.chatInput.clear();
                    }
                    Game.openDialog(groupName);
                    break;
            }
        } catch (Exception ex) {
            // The exception is printed and the packet abandoned; fields applied before the failure
            // stay set.
            ex.printStackTrace();
        }
        return;
    }

    /**
     * Reads one member record: short id, UTF name, short icon, byte state, three shorts, three
     * more shorts and a slot byte. An existing Buff with the same name is updated in place and its
     * id is left as is. Otherwise a new Buff built from the id is filled and appended to
     * playerData.buffList. Both callers check that playerData is non-null first.
     */
    private static void readPlayerEntry(PacketBuffer message) {
        try {
            short entryId = message.getDataInput().readShort();
            String activePlayerName = message.getDataInput().readUTF();

            boolean actorflag = true;
            Buff actionItem = MenuPanel.findApByName(activePlayerName);
            if (actionItem == null) {
                actionItem = new Buff(entryId);
                actorflag = false;
            }

            short playerDetailId = message.getDataInput().readShort();
            byte playerFlags = message.getDataInput().readByte();
            short playerHp = message.getDataInput().readShort();
            short playerMaxHp = message.getDataInput().readShort();
            short playerStamina = message.getDataInput().readShort();
            {
                actionItem.name = activePlayerName;
                actionItem.iconId = playerDetailId;
                actionItem.state = playerFlags;
                actionItem.cost = playerHp;
                actionItem.duration = playerMaxHp;
                actionItem.power = playerStamina;
            }

            short playerSkill1 = message.getDataInput().readShort();
            short playerSkill2 = message.getDataInput().readShort();
            short playerSkill3 = message.getDataInput().readShort();
            {
                actionItem.minLevel = playerSkill1;
                actionItem.maxLevel = playerSkill2;
                actionItem.extraValue = playerSkill3;
            }
            actionItem.slot = message.getDataInput().readByte();
            // Only new entries are appended, so a repeated name updates its entry without adding a
            // duplicate.
            if (!actorflag) {
                GameScreen.gameData.playerData.buffList.add(actionItem);
            }
            // For the local player's own record, maxTabs takes the member state.
            if (activePlayerName.compareTo(GameScreen.gameData.playerName) == 0) {
                Player.maxTabs = actionItem.state;
            }
            // The member view is refreshed only when the chat panel exists.
            if (Game.chatPanel == null) {
                return;
            }

            Game.chatPanel.memberView.refresh();
            return;

        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
    }

    /**
     * Reads one chat record: byte type, short status, short sender id, UTF sender, UTF text and a
     * long time shifted by Game.serverTimeOffset. Mode 0 appends to the panel's item list and mode
     * 1 to its info view. Any other mode consumes the record and adds nothing.
     */
    private static void handleChatMessage(PacketBuffer message, int packetType) {
        try {
            byte chatType = message.getDataInput().readByte();
            short chatStatus = message.getDataInput().readShort();
            short senderId = message.getDataInput().readShort();
            String senderName = message.getDataInput().readUTF();
            String chatMessage = message.getDataInput().readUTF();

            long timestamp = message.getDataInput().readLong() - Game.serverTimeOffset;

            Buff activeAction;

            String chatLabel;
            switch (packetType) {
                case 0:
                    // The label describes the sender's member state and stays empty for
                    // non-members.
                    activeAction = MenuPanel.findApByName(senderName);
                    chatLabel = "";
                    if (activeAction != null) {
                        chatLabel = Buff.describe(activeAction.state);
                    }
                    // Type -1 uses style 1 for the local player's own messages and 0 for others.
                    // Type 1 uses style 3, type -2 style 2, and type -4 style 5 with the label.
                    // Type -3 puts the system label in the sender slot and the real sender in the
                    // label slot. Other types add nothing.
                    if (chatType == -1) {
                        if (senderId == ((Actor) GameScreen.gameData).activeId) {
                            Game.chatPanel.itemList.addMessage(chatStatus, chatMessage, senderName, chatLabel, (byte) 1, (byte) -1, senderId, timestamp);
                        } else {
                            Game.chatPanel.itemList.addMessage(chatStatus, chatMessage, senderName, chatLabel, (byte) 0, (byte) -1, senderId, timestamp);
                        }
                        break;
                    } else if (chatType == 1) {
                        Game.chatPanel.itemList.addMessage(chatStatus, chatMessage, senderName, "", (byte) 3, (byte) 1, senderId, timestamp);

                        break;
                    } else if (chatType == -2) {
                        Game.chatPanel.itemList.addMessage(chatStatus, chatMessage, senderName, "", (byte) 2, (byte) -1, senderId, timestamp);

                        break;
                    } else if (chatType == -3) {
                        Game.chatPanel.itemList.addMessage(chatStatus, chatMessage, Strings.systemLabel, senderName, (byte) 3, (byte) -1, senderId, timestamp);

                        break;
                    } else if (chatType == -4) {
                        Game.chatPanel.itemList.addMessage(chatStatus, chatMessage, senderName, chatLabel, (byte) 5, (byte) -1, senderId, timestamp);
                    }
                    break;
                case 1:
                    ScrollList infoView = Game.chatPanel.infoView;
                    MenuPanel.findApByName(senderName);
                    // An empty text adds nothing, but the record has already been fully read, so
                    // the stream stays aligned.
                    if (chatMessage.length() > 0) {
                        String text = senderName + "\n" + chatMessage;
                        String[] lines;
                        ListEntry[] entries;
                        // Sender and text are joined by a newline and wrapped to the chat area
                        // width minus 12. If createEntries returns null, nothing is added, but
                        // updateHeight still runs.
                        if ((entries = ScrollList.createEntries(lines = TextUtil.font.wrapText(text, Game.chatArea.width - 12), (byte) 0)) != null) {
                            for (int entryIndex = 0; entryIndex < entries.length; entryIndex++) {
                                if (entryIndex == 0) {
                                    // The first entry's lineCount is one more than the entries
                                    // created, which also covers the stamp entry appended after
                                    // the loop; three entries give 4.
                                    entries[0].lineCount = (byte) (entries.length + 1);
                                    entries[0].style = 9;
                                }
                                infoView.detailList.add(entries[entryIndex]);
                            }
                            // Trailing empty entry carries the message time
                            ListEntry stamp;
                            (stamp = new ListEntry("", (byte) 0)).timestamp = timestamp;
                            // The stamp entry is prepared before it joins the list.
                            stamp.prepare();
                            infoView.detailList.add(stamp);
                        }
                        infoView.updateHeight();
                        // The view scrolls by the wrapped line count only when content overflows.
                        if (infoView.contentHeight > 0) {
                            infoView.scrollBy(lines.length, (byte) 1);
                        }
                    }
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
    }

    /**
     * Reads a dialog type byte. Type 0 always creates and shows a fresh ItemActionPanel over
     * chatInput, and any other type first creates one if none exists. Type 1 places an item copy
     * into a slot, type 3 sets the title and flag, and type 2 shows a confirm prompt for an
     * amount. Failures are dropped silently.
     */
    public final void handleDialogPacket(PacketBuffer message) {
        try {
            byte dialogType = message.getDataInput().readByte();

            if (dialogType != 0 && ItemActionPanel.instance == null) {
                ItemActionPanel.instance = new ItemActionPanel((byte) 7, -1);
            }

            if (dialogType == 0) {
                ItemActionPanel.instance = new ItemActionPanel((byte) 7, -1);
                ItemActionPanel.instance.show(Game.chatInput);
            } else if (dialogType == 1) {

                byte slotIndex = message.getDataInput().readByte();
                short itemId = message.getDataInput().readShort();
                Item selectedItem;

                // Only an item of kind 3 found in Player.inventory is placed; otherwise the slot
                // is left untouched.
                if ((selectedItem = Item.findByKindAndId((byte) 3, itemId, Player.inventory)) != null) {
                    if (slotIndex == 0) {
                        lastAck = itemId;
                    } else if (slotIndex == 1) {
                        reqLevel = itemId;
                    }
                    // The copy keeps the item's id, icon, row and enhance level but has a quantity
                    // of 1.
                    Item equip = new Item((byte) 3, selectedItem.itemId, selectedItem.iconIndex, (short) 1, selectedItem.iconRow, selectedItem.enhanceLevel);
                    // A slot index outside Inventory.slots throws here, and the catch below
                    // swallows it.
                    Inventory.slots[slotIndex] = equip;
                }

            } else if (dialogType == 3) {

                String dialogTitle = message.getDataInput().readUTF();
                ItemActionPanel.instance.title = dialogTitle;

                dialogFlag = message.getDataInput().readByte();

                // count is reset to 1 on each type-3 message.
                ItemActionPanel.instance.count = 1;
            } else if (dialogType == 2) {

                ItemActionPanel.instance.amount = message.getDataInput().readShort();

                ObjectList button = new ObjectList();
                // The confirm button is labelled with the amount, uses action 4 with this screen
                // as handler, and is placed in the CONFIRM area.
                ActionButton okButton = new ActionButton("" + ItemActionPanel.instance.amount, 4, this);
                okButton.setArea(BaseScreen.CONFIRM, 1, 1, 0);
                button.add(okButton);
                button.add(new ActionButton(Strings.cancelText, 1, 0, this));
                // With amount 5 the prompt reads confirmPrefix + "5 " + confirmSuffix + "?".
                String buttonMessage = Strings.confirmPrefix + ItemActionPanel.instance.amount + " " + Strings.confirmSuffix + "?";
                Game.showPrompt(buttonMessage, button, false);

            }

        } catch (Exception ex) {
        }
    }

    /**
     * Keeps Trade entries in GameScreen.bigBossList, matched by slot id. Type 0 appends a new
     * entry without checking for an existing id, so a repeated id gives two entries and later
     * updates reach only the first. Types 1, 2 and 3 update the first match and return; an unknown
     * id changes nothing.
     */
    public static void handleItemPacket(PacketBuffer message) {
        try {
            byte type = message.getDataInput().readByte();
            if (type == 0) {
                byte tradeId = message.getDataInput().readByte();
                int startValue = message.getDataInput().readInt();
                int endValue = message.getDataInput().readInt();
                Trade trade;
                (trade = new Trade(tradeId)).startValue = startValue;
                trade.endValue = endValue;
                GameScreen.bigBossList.add(trade);
            } else if (type == 1) {
                byte tradeId = message.getDataInput().readByte();
                int currentValue = message.getDataInput().readInt();
                int targetValue = message.getDataInput().readInt();
                for (int i = 0; i < GameScreen.bigBossList.size(); i++) {
                    Trade trade;
                    if ((trade = (Trade) GameScreen.bigBossList.get(i)).slotId == tradeId) {
                        trade.currentValue = currentValue;
                        trade.targetValue = targetValue;
                        return;
                    }
                }

            } else if (type == 2) {
                byte tradeId = message.getDataInput().readByte();
                int resultValue = message.getDataInput().readInt();
                for (int i = 0; i < GameScreen.bigBossList.size(); i++) {
                    Trade trade;
                    if ((trade = (Trade) GameScreen.bigBossList.get(i)).slotId == tradeId) {
                        // State 1 is set before resultValue is stored.
                        trade.setState((byte) 1);
                        trade.resultValue = resultValue;
                        return;
                    }
                }
            } else if (type == 3) {
                byte tradeId = message.getDataInput().readByte();
                for (int i = 0; i < GameScreen.bigBossList.size(); i++) {
                    Trade trade;
                    if ((trade = (Trade) GameScreen.bigBossList.get(i)).slotId == tradeId) {
                        trade.setState((byte) 3);
                        return;
                    }
                }
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Type 0 updates the actor with the given number, or, if there is none, passes a new UnitSpawn
     * to GameScreen.removeUnit. Type 1 hides the target actor if it exists. Failures are dropped
     * silently.
     */
    public static void handleUnitPacket(PacketBuffer message) {
        try {
            byte unitPacketType = message.getDataInput().readByte();
            if (unitPacketType == 0) {
                short unitData = message.getDataInput().readShort();
                short unitId = message.getDataInput().readShort();
                short unitLevel = message.getDataInput().readShort();
                byte unitStateFlag = message.getDataInput().readByte();

                Actor unit;
                if ((unit = Actor.findActorByNumber(unitId)) == null) {
                    UnitSpawn newUnit = new UnitSpawn(unitData, unitId, unitLevel, unitStateFlag);
                    GameScreen.removeUnit(newUnit);
                } else {
                    unit.setState(unitData, unitLevel, unitStateFlag);
                }

            } else if (unitPacketType == 1) {
                // The first short of a type-1 message is read and discarded to reach the target
                // id.
                message.getDataInput().readShort();
                short targetId = message.getDataInput().readShort();
                Actor target;
                if ((target = Actor.findActorByNumber(targetId)) == null) {
                    return;
                }
                target.hidden = true;
            }
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Reads a menu id, a title, a byte count and that many labels, then stores the built menu in
     * Game.pendingMenu. A negative count throws when the array is created, and pendingMenu keeps
     * its old value.
     */
    public static void handleStringListPacket(PacketBuffer message) {
        try {
            byte labelCount;
            short menuId = message.getDataInput().readShort();
            String menuTitle = message.getDataInput().readUTF();
            String[] menuLabels = new String[labelCount = message.getDataInput().readByte()];
            for (int index = 0; index < menuLabels.length; index++) {
                menuLabels[index] = message.getDataInput().readUTF();
            }

            Game.pendingMenu = Game.createMenu(menuLabels, menuTitle, menuId);

        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
    }

    /**
     * Only the type byte is read from the packet. Each call replaces the DialogUI button and
     * dialog with fresh ones built from fixed strings, and type 1 adds extra text before showing.
     */
    public static void handleMenuPacket(PacketBuffer message) {
        try {
            byte menuType = message.getDataInput().readByte();
            DialogUI.button = new ActionButton(Strings.dialogButtonText, 3, Game.chatState2);
            DialogUI.dialog = new MenuScreen();
            DialogUI.dialog.setup(Strings.dialogTitle, Strings.dialogText, (short) 0, DialogUI.button, Strings.dialogFooter);
            if (menuType == 1) {
                DialogUI.dialog.addText(Strings.dialogExtraText);
            }
            Game.showDialog(DialogUI.dialog);
        } catch (Exception ex) {
        }
    }

    /**
     * Resets stage to 0 and the main screen to its default state before reading the action short,
     * so both resets happen even when the read fails.
     */
    public final void dispatchOrDefer(PacketBuffer packet) {
        try {
            stage = (byte) 0;

            Game.mainScreen.state = Game.mainScreen.defaultState;

            short packetAction = packet.getDataInput().readShort();
            // Keep the packet for later when an event takes over, else handle it now
            if (tryTriggerEvent(packetAction)) {
                // The packet is stored with its stream already past the action short, together
                // with that action.
                pendingId = packetAction;
                connection = packet;
                busy = true;
            } else {
                // Handled at once, continuing from the same stream position.
                handleSceneUpdate(packet, packetAction);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
    }

}
