/*
 * Decodes server packets into client UI and game state, mostly by reading a leading type byte from
 * packet.getDataInput() and then the branch's fields in exact wire order. Each reader writes its
 * results into shared static state in ChatBox, Player, GameScreen, GameState, PanelData and
 * Session, and into this class's own static fields such as the two slot item ids and difficulty.
 * Every reader catches its own exceptions, so a short or malformed packet stops that reader
 * partway and keeps whatever was assigned before the failing read. readPartyUpdate delegates
 * single member and message records to readMemberInfo and readMessageEntry. readPacketDispatch
 * either parks the packet in currentPacket and pendingId with busy set, or passes it straight to
 * handleSceneChange.
 */
package game.ui;

import game.com.silvershield.onepiece.GameMidlet;

public final class PacketHandler extends BasePacketHandler {
    /**
     * Holds the packet that readPacketDispatch deferred; its stream is already past the scene
     * code.
     */
    public Packet currentPacket = null;
    /**
     * Scene code of the deferred packet, set together with currentPacket and busy.
     */
    public short pendingId = 0;
    /**
     * Reset to 0 at the start of every readPacketDispatch call.
     */
    public static byte mode;
    /**
     * Set true when readPacketDispatch defers a scene change; nothing in this class clears it.
     */
    public static boolean busy;
    private static short savedFirst;
    private static short savedSecond;
    public static int stateValue;
    private static byte[] dataBytes;
    public static short selectedId;
    /**
     * Item id last equipped into slot 0 by readAlertDialog type 1; slot 1 goes to
     * secondSlotItemId, and other slot numbers update neither.
     */
    private static short firstSlotItemId;
    private static short secondSlotItemId;
    /**
     * Set from the byte that follows the message in readAlertDialog type 3.
     */
    public static byte difficulty;
    public static int auxValue;

    // status info update, dispatched on the first byte
    public static void readStatusUpdate(Packet packet) {
        try {
            byte type;
            // Kinds 0 and 2 share one layout (short id, UTF text) into statusInfo, and kind 3 uses
            // the same layout for otherInfo; unknown kinds read nothing more.
            if ((type = packet.getDataInput().readByte()) == 0 || type == 2) {
                short id = packet.getDataInput().readShort();
                String text = packet.getDataInput().readUTF();
                ChatBox.statusInfo.setId(id);
                ChatBox.statusInfo.text = text;
                ChatBox.statusInfo.kind = type;
            } else if (type == 1) {
                ChatBox.offsetX = packet.getDataInput().readInt();
                ChatBox.offsetY = packet.getDataInput().readInt();
            } else if (type == 3) {
                short id = packet.getDataInput().readShort();
                String text = packet.getDataInput().readUTF();
                ChatBox.otherInfo.setId(id);
                ChatBox.otherInfo.text = text;
                ChatBox.otherInfo.kind = type;
            } else if (type == 4) {
                // The kind is assigned before the reads, so a failed read leaves kind 4 with the
                // previous id, value and level.
                ChatBox.statusInfo.kind = type;
                short id = packet.getDataInput().readShort();
                byte value = packet.getDataInput().readByte();
                byte level = packet.getDataInput().readByte();
                ChatBox.statusInfo.setId(id);
                ChatBox.statusInfo.value = value;
                ChatBox.statusInfo.level = level;
            } else if (type == 5) {
                // narrow screens fall back to the plain kind 4 display
                if (GameView.screenWidth >= 300) {
                    // Both width branches read the same fields, including the trailing extraFlag
                    // byte that kind 4 lacks, so a 240-pixel screen still consumes that byte while
                    // showing kind 4.
                    GameScreen.bossFlag = true;
                    ChatBox.statusInfo.kind = type;
                } else {
                    ChatBox.statusInfo.kind = 4;
                }
                short id = packet.getDataInput().readShort();
                byte value = packet.getDataInput().readByte();
                byte level = packet.getDataInput().readByte();
                ChatBox.statusInfo.setId(id);
                ChatBox.statusInfo.value = value;
                ChatBox.statusInfo.level = level;
                ChatBox.extraFlag = packet.getDataInput().readByte();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // player attribute update
    public static void readPlayerStats(Packet packet) {
        try {
            // updateAttrBonus runs after statValue and statBonus are set but before statExtra is
            // read, so it sees the previous statExtra; any read failure is silently dropped.
            Player.statValue = packet.getDataInput().readShort();
            Player.statBonus = packet.getDataInput().readShort();
            Player.updateAttrBonus();
            Player.statExtra = packet.getDataInput().readShort();
        } catch (Exception e) {
            // ignored
        }
    }

    // party info, members and messages, dispatched on the first byte
    public final void readPartyUpdate(Packet packet) {
        try {
            byte type;
            // Types 1 to 4 need playerInfo; without it they send command 9 with empty arguments
            // and return, leaving the rest of the packet unread.
            if ((type = packet.getDataInput().readByte()) == 0) {
                if (GameScreen.gameState.playerInfo == null) {
                    // The first type 0 creates the info object; later ones overwrite only groupId
                    // and groupName, so the existing object with its members and message log
                    // survives.
                    GameScreen.gameState.playerInfo = new ItemInfo(packet.getDataInput().readShort(), packet.getDataInput().readUTF());
                } else {
                    GameScreen.gameState.playerInfo.groupId = packet.getDataInput().readShort();
                    GameScreen.gameState.playerInfo.groupName = packet.getDataInput().readUTF();
                }
            } else if (type == 1) {
                if (GameScreen.gameState.playerInfo == null) {
                    Network2.getInstance().sendCommand((byte)9, "", 0, (byte)0);
                    return;
                }
                String name = packet.getDataInput().readUTF();
                byte flag = packet.getDataInput().readByte();
                Actor member;
                // Only members already in the list are updated; an unknown name is ignored after
                // its fields are read.
                if ((member = ListPanel.findEntryByName(name)) != null) {
                    member.flag = flag;
                    // When the member is the local player, the flag is mirrored into
                    // Player.memberFlag.
                    if (member.name.compareTo(GameScreen.gameState.playerName) == 0) {
                        Player.memberFlag = flag;
                    }
                }
            } else if (type == 2) {
                if (GameScreen.gameState.playerInfo == null) {
                    Network2.getInstance().sendCommand((byte)9, "", 0, (byte)0);
                    return;
                }
                // Wire order for type 2 is code, label, cost, count, total, kind, rank, extra,
                // description, then slot and amount after the panel step.
                ItemInfo info = GameScreen.gameState.playerInfo;
                short code = packet.getDataInput().readShort();
                String label = packet.getDataInput().readUTF();
                short cost = packet.getDataInput().readShort();
                int count = packet.getDataInput().readInt();
                int total = packet.getDataInput().readInt();
                byte kind = packet.getDataInput().readByte();
                byte rank = packet.getDataInput().readByte();
                int extra = packet.getDataInput().readInt();
                String description = packet.getDataInput().readUTF();
                int extraCopy = extra;
                byte rankCopy = rank;
                byte kindCopy = kind;
                int countCopy = count, totalCopy = total;
                short costCopy = cost;
                String labelCopy = label;
                short codeCopy = code;
                ItemInfo infoCopy = info;
                info.code = codeCopy;
                infoCopy.label = labelCopy;
                infoCopy.cost = costCopy;
                infoCopy.count = countCopy;
                infoCopy.total = totalCopy;
                infoCopy.kind = kindCopy;
                infoCopy.rank = rankCopy;
                infoCopy.extra = extraCopy;
                // The description passes through GameMidlet.formatText before it is stored.
                infoCopy.description = GameMidlet.formatText(description);
                // panelState 0 means no panel has been opened yet: the list panel is created if
                // absent, chatEntry is activated, and state 1 makes later type 2 packets skip this
                // step.
                if (Player.panelState == 0) {
                    if (GameState.listPanel == null) {
                        GameState.listPanel = new ListPanel(GameScreen.gameState.playerInfo);
                    }
                    GameState.listPanel.setActiveItem(GameState.chatEntry);
                    Player.panelState = 1;
                }
                // These two fields follow the description on the wire, so they must stay after the
                // other reads.
                GameScreen.gameState.playerInfo.slot = packet.getDataInput().readByte();
                GameScreen.gameState.playerInfo.amount = packet.getDataInput().readInt();
            } else if (type == 3) {
                if (GameScreen.gameState.playerInfo == null) {
                    Network2.getInstance().sendCommand((byte)9, "", 0, (byte)0);
                    return;
                }
                // The count is a signed byte, so zero or a value above 127 (read as negative) runs
                // no iterations.
                byte memberCount = packet.getDataInput().readByte();
                for (int i = 0; i < memberCount; i++) {
                    readMemberInfo(packet);
                }
                // Sets the frame refresh counter to 10 after the member batch.
                Frame.refreshTicks = 10;
            } else if (type == 4) {
                if (GameScreen.gameState.playerInfo == null) {
                    Network2.getInstance().sendCommand((byte)9, "", 0, (byte)0);
                    return;
                }
                short min = packet.getDataInput().readShort();
                short max = packet.getDataInput().readShort();
                // Exactly five shorts follow min and max; min comes first on the wire even though
                // max is assigned first.
                short[] values = new short[5];
                for (int i = 0; i < values.length; i++) {
                    values[i] = packet.getDataInput().readShort();
                }
                GameScreen.gameState.playerInfo.max = max;
                GameScreen.gameState.playerInfo.min = min;
                ItemInfo info = GameScreen.gameState.playerInfo;
                short[] valuesCopy = values;
                info.values = valuesCopy;
            } else if (type == 5) {
                Enemy enemy;
                short enemyId;
                // Looks up the unit with selector 0; its fields are read only when it is found,
                // otherwise the remaining bytes stay unread.
                if ((enemy = Enemy.findEnemy((int)(enemyId = packet.getDataInput().readShort()), (byte) 0)) != null) {
                    short groupId = packet.getDataInput().readShort();
                    short code = packet.getDataInput().readShort();
                    byte state = packet.getDataInput().readByte();
                    if (enemy.info == null) {
                        // A unit without info gets a new object; otherwise groupId, code and state
                        // are overwritten in place.
                        enemy.info = new ItemInfo(groupId, code, state);
                    } else {
                        enemy.info.groupId = groupId;
                        enemy.info.code = code;
                        enemy.info.state = state;
                    }
                    // Identity comparison with gameState detects the local player, whose state is
                    // mirrored into Player.memberFlag.
                    if (enemy == GameScreen.gameState) {
                        Player.memberFlag = state;
                    }
                    // The mode byte is the last field of a type 5 record.
                    byte infoMode = packet.getDataInput().readByte();
                    enemy.info.mode = infoMode;
                }
                // Refreshes the unit's view so it reflects the new info.
                if (enemy.view != null) {
                    enemy.view.refresh();
                }
            } else if (type == 8) {
                // Type 8 appends one message through channel 0 and brings the message list to the
                // front.
                if (GameScreen.gameState.playerInfo != null && GameState.listPanel != null) {
                    readMessageEntry(packet, 0);
                    GameState.listPanel.setActiveItem(GameState.listPanel.list);
                }
            } else if (type == 7) {
                // Java evaluates the arguments left to right, so the int is read before the UTF
                // string, matching the wire order; the mail uses category 6 and the party mail
                // text.
                Actor.receiveMail(packet.getDataInput().readInt(), (byte)6, packet.getDataInput().readUTF(), Strings.partyMailText, 0, 0);
            } else if (type == 9) {
                if (GameScreen.gameState.playerInfo != null && GameState.listPanel != null) {
                    // Clears playerInfo.messageLog, then reads messageCount entries through
                    // channel 0, which adds each one to listPanel.list.
                    GameScreen.gameState.playerInfo.messageLog.clear();
                    short messageCount = packet.getDataInput().readShort();
                    for (int i = 0; i < messageCount; i++) {
                        readMessageEntry(packet, 0);
                    }
                }
            } else if (type == 11) {
                if (GameScreen.gameState.playerInfo != null && GameState.listPanel != null) {
                    // Removes the entries whose id matches, then recomputes the scrollable height.
                    short entryId = packet.getDataInput().readShort();
                    ChatEntry list = GameState.listPanel.list;
                    short targetId = entryId;
                    ChatEntry chat = list;
                    boolean removed = false;
                    // matching entries are contiguous, so stop after the first run
                    for (int i = 0; i < chat.messages.size(); i++) {
                        ListEntry entry;
                        if ((entry = (ListEntry)chat.messages.get(i)).id == targetId) {
                            chat.messages.removeAt(i);
                            // Stepping back keeps index i on the element that shifted down; with
                            // ids 4,7,7,9 and target 7 both 7s go, then 9 stops the loop.
                            i--;
                            removed = true;
                        } else if (removed) break;
                    }
                    // The visible area is the entry height minus any balloon shown over it.
                    int visibleHeight = chat.height;
                    if (chat.balloon != null) {
                        visibleHeight -= chat.balloon.height;
                    }
                    // Content beyond the view: with 12 messages, rowHeight 20, height 200 and a
                    // 40-high balloon, 240 - 160 gives 80.
                    chat.contentHeight = chat.messages.size() * GameState.rowHeight - visibleHeight;
                    // The range changes only when there is overflow and it differs; when
                    // everything fits, the previous range is kept.
                    if (chat.contentHeight > 0 && chat.contentHeight != chat.scrollBar.range) {
                        chat.scrollBar.range = chat.contentHeight;
                    }
                }
            } else if (type == 10) {
                Enemy enemy;
                short enemyId;
                // Type 10 drops the found unit's party info.
                if ((enemy = Enemy.findEnemy((int)(enemyId = packet.getDataInput().readShort()), (byte) 0)) != null) {
                    if (enemy.info != null) {
                        enemy.info = null;
                    }
                }
                // When the local player leaves while the list panel is the active screen,
                // chatEntry.onClick runs, the panel is discarded and panelState becomes -1 so the
                // next type 2 rebuilds it.
                if (enemy == GameScreen.gameState && GameState.activeScreen == GameState.listPanel) {
                    GameState.chatEntry.onClick();
                    GameState.listPanel = null;
                    Player.panelState = -1;
                }
            } else if (type == 12) {
                if (GameScreen.gameState.playerInfo != null && GameState.listPanel != null) {
                    byte action;
                    // Action 0 adds or updates one member, action 1 removes one by name, and any
                    // other value reads nothing more; infoView is activated in every case.
                    if ((action = packet.getDataInput().readByte()) == 0) {
                        readMemberInfo(packet);
                    } else if (action == 1) {
                        String name;
                        ListPanel.removeEntryByName(name = packet.getDataInput().readUTF());
                    }
                    GameState.listPanel.setActiveItem(GameState.listPanel.infoView);
                }
            } else if (type == 13) {
                // Passes the selection to Counters.panelEntries, then applies the rank to the
                // local player's entry, found by charId.
                int selection = packet.getDataInput().readInt();
                Counters.panelEntries.select(selection);
                int rank = packet.getDataInput().readInt();
                Actor member;
                if ((member = ListPanel.findEntryById(((Enemy)GameScreen.gameState).charId)) != null) {
                    member.rank = rank;
                }
            } else if (type == 14) {
                if (GameScreen.gameState.playerInfo != null && GameState.listPanel != null) {
                    String description = packet.getDataInput().readUTF();
                    GameScreen.gameState.playerInfo.description = description;
                    // Text is wrapped to the item list width minus 6 before it is appended and
                    // shown.
                    GameState.listPanel.itemList.appendText(description, GameState.listPanel.itemList.width - 6);
                    GameState.listPanel.setActiveItem(GameState.listPanel.itemList);
                }
            } else if (type == 15) {
                // Five shorts are always read; only the first min(5, slot count) skill slots get a
                // row, so with 8 slots slots 5 to 7 keep their rows, and with 3 slots the last two
                // values are discarded.
                short[] values = new short[5];
                for (int i = 0; i < 5; i++) {
                    values[i] = packet.getDataInput().readShort();
                }
                for (int i = 0; i < Player.skillSlots.length; i++) {
                    SkillInfo skill = Player.skillSlots[i];
                    if (i < values.length) {
                        skill.row = values[i];
                    }
                }
            } else if (type == 16) {
                // Types 16 and 17 return without reading when playerInfo is missing.
                if (GameScreen.gameState.playerInfo == null) return;
                GameScreen.gameState.playerInfo.flag = packet.getDataInput().readByte();
                GameScreen.gameState.playerInfo.count = packet.getDataInput().readInt();
            } else if (type == 17) {
                if (GameScreen.gameState.playerInfo == null) return;
                GameScreen.gameState.playerInfo.posX = packet.getDataInput().readInt();
                GameScreen.gameState.playerInfo.posY = packet.getDataInput().readInt();
            } else if (type == 19) {
                // Type 19 delegates to handleUpdate with the clan inventory and code 110.
                handleUpdate(packet, Player.clanInventory, (byte)110);
            } else if (type == 20) {
                if (GameScreen.gameState.playerInfo != null && GameState.listPanel != null) {
                    ((ChatEntry)GameState.listPanel.detailView).messages.clear();
                    // Type 20 carries no count: entries are read through channel 1 until the
                    // stream reports no bytes available.
                    while (packet.getDataInput().available() > 0) {
                        readMessageEntry(packet, 1);
                    }
                    GameState.listPanel.setActiveItem(GameState.listPanel.detailView);
                }
            } else if (type == 21) {
                String text = packet.getDataInput().readUTF();
                // An open chat screen is closed before the notice is shown.
                if (GameState.activeScreen == GameState.chatScreen) {
                    GameState.chatEntry.onClick();
                }
                GameState.showNotice(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // reads one party member entry and adds it if it is new
    private static void readMemberInfo(Packet packet) {
        try {
            // Wire order: id, name, slotIndex, flag, rank, lifetime, level, portraitId,
            // portraitFrame, portraitSet, status.
            short memberId = packet.getDataInput().readShort();
            String name;
            Actor member;
            // Members are matched by name, so an existing member keeps the id it was created with.
            boolean isNew = (member = ListPanel.findEntryByName(name = packet.getDataInput().readUTF())) == null;
            if (isNew) {
                member = new Actor(memberId);
            }
            short slotIndex = packet.getDataInput().readShort();
            byte flag = packet.getDataInput().readByte();
            short rank = packet.getDataInput().readShort();
            short lifetime = packet.getDataInput().readShort();
            short level = packet.getDataInput().readShort();
            short lifetimeCopy = lifetime;
            short rankCopy = rank;
            byte flagCopy = flag;
            short slotIndexCopy = slotIndex;
            String nameCopy = name;
            Actor memberCopy = member;
            member.name = nameCopy;
            memberCopy.slotIndex = slotIndexCopy;
            memberCopy.flag = flagCopy;
            memberCopy.rank = rankCopy;
            memberCopy.lifetime = lifetimeCopy;
            memberCopy.level = level;
            short portraitId = packet.getDataInput().readShort();
            short portraitFrame = packet.getDataInput().readShort();
            short portraitSet = packet.getDataInput().readShort();
            short portraitFrameCopy = portraitFrame;
            short portraitIdCopy = portraitId;
            Actor portraitOwner = member;
            member.portraitId = portraitIdCopy;
            portraitOwner.portraitFrame = portraitFrameCopy;
            portraitOwner.portraitSet = portraitSet;
            member.status = packet.getDataInput().readByte();
            // Only new members are appended; existing ones were already changed in place, which is
            // why callers check that playerInfo exists first.
            if (isNew) {
                GameScreen.gameState.playerInfo.members.add(member);
            }
            if (name.compareTo(GameScreen.gameState.playerName) == 0) {
                Player.memberFlag = member.flag;
            }
            // infoView.tickEntries runs only when the list panel exists.
            if (GameState.listPanel == null) return;
            GameState.listPanel.infoView.tickEntries();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // reads one message; channel 0 adds it to the message list, 1 to the detail view
    private static void readMessageEntry(Packet packet, int channel) {
        try {
            byte messageType = packet.getDataInput().readByte();
            short messageId = packet.getDataInput().readShort();
            short senderId = packet.getDataInput().readShort();
            String senderName = packet.getDataInput().readUTF();
            String text = packet.getDataInput().readUTF();
            // Timestamps are rebased by subtracting GameState.baseTime.
            long time = packet.getDataInput().readLong() - GameState.baseTime;
            if (channel == 0) {
                PageListPanel list = GameState.listPanel.list;
                long timeCopy = time;
                byte typeCopy = messageType;
                String textCopy = text, nameCopy = senderName;
                short senderIdCopy = senderId;
                short messageIdCopy = messageId;
                PageListPanel target = list;
                Actor sender;
                // The sender's type label comes from their flag when the name is in the member
                // list, else it is empty; only types -1 and -4 use it.
                String senderLabel = ((sender = ListPanel.findEntryByName(nameCopy)) != null) ? Actor.typeLabel(sender.flag) : "";
                // Type -1 uses style 1 when the sender is the local player (charId match) and
                // style 0 otherwise.
                if (typeCopy == -1) {
                    if (senderIdCopy == ((Enemy)GameScreen.gameState).charId) {
                        target.addMessage(messageIdCopy, textCopy, nameCopy, senderLabel, (byte) 1, (byte) -1, senderIdCopy, timeCopy);
                    } else {
                        target.addMessage(messageIdCopy, textCopy, nameCopy, senderLabel, (byte) 0, (byte) -1, senderIdCopy, timeCopy);
                    }
                } else if (typeCopy == 1) {
                    target.addMessage(messageIdCopy, textCopy, nameCopy, "", (byte) 3, (byte) 1, senderIdCopy, timeCopy);
                } else if (typeCopy == -2) {
                    target.addMessage(messageIdCopy, textCopy, nameCopy, "", (byte) 2, (byte) -1, senderIdCopy, timeCopy);
                } else if (typeCopy == -3) {
                    // Type -3 shows the system sender name and moves the original name into the
                    // label position.
                    target.addMessage(messageIdCopy, textCopy, Strings.systemSender, nameCopy, (byte) 3, (byte) -1, senderIdCopy, timeCopy);
                } else if (typeCopy == -4) {
                    // Types other than -1, 1, -2, -3 and -4 are read but not added.
                    target.addMessage(messageIdCopy, textCopy, nameCopy, senderLabel, (byte) 5, (byte) -1, senderIdCopy, timeCopy);
                }
            } else if (channel == 1) {
                ChatEntry detailView = GameState.listPanel.detailView;
                long timeCopy = time;
                String textCopy = text, nameCopy = senderName;
                short senderIdCopy = senderId;
                short messageIdCopy = messageId;
                ChatEntry detail = detailView;
                ListPanel.findEntryByName(nameCopy);
                long entryTime = timeCopy;
                String header = nameCopy, body = textCopy;
                ChatEntry target = detail;
                // An empty body adds nothing and skips the height update.
                if (body.length() > 0) {
                    // Name and body are joined with a newline and wrapped to the viewport width
                    // minus 12.
                    String[] lines = Fonts.defaultFont.wrapText(header + "\n" + body, GameState.viewport.width - 12);
                    ListEntry[] pieces;
                    if ((pieces = ChatEntry.toPieces(lines, (byte) 0)) != null) {
                        for (int i = 0; i < pieces.length; i++) {
                            if (i == 0) {
                                // The first piece becomes a type 9 header whose count includes the
                                // time entry: 3 wrapped pieces give a count of 4.
                                pieces[0].count = (byte) (pieces.length + 1);
                                pieces[0].type = 9;
                            }
                            target.messages.add(pieces[i]);
                        }
                        // trailing entry that carries the message time
                        ListEntry timeEntry;
                        (timeEntry = new ListEntry("", (byte) 0)).time = entryTime;
                        timeEntry.finish();
                        target.messages.add(timeEntry);
                    }
                    // The height is recomputed even when toPieces returns null; scrolling is
                    // adjusted by the line count only when content overflows.
                    target.updateHeight();
                    if (target.contentHeight > 0) {
                        target.updateScroll(lines.length, (byte) 1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // item panel: 0 opens it, 1 equips an item into a slot, 2 asks for confirmation, 3 sets its message
    public final void readAlertDialog(Packet packet) {
        try {
            byte type;
            // Any non-zero type creates the panel data when absent so the later branches can use
            // it; type 0 always replaces it and attaches it to chatEntry.
            if ((type = packet.getDataInput().readByte()) != 0 && PanelData.instance == null) {
                PanelData.instance = new PanelData((byte)7, -1);
            }
            if (type == 0) {
                (PanelData.instance = new PanelData((byte)7, -1)).attachTo(GameState.chatEntry);
            } else if (type == 1) {
                byte slot = packet.getDataInput().readByte();
                short itemId = packet.getDataInput().readShort();
                GameItem item;
                // The item must be found in the inventory with type 3; otherwise neither the slot
                // id nor Session.equipped changes.
                if ((item = GameItem.findByTypeAndId((byte)3, itemId, Player.inventory)) != null) {
                    if (slot == 0) {
                        firstSlotItemId = itemId;
                    } else if (slot == 1) {
                        secondSlotItemId = itemId;
                    }
                    // The equipped copy has count 1 and takes the ids, slot group and plus level
                    // from the inventory item.
                    GameItem equippedItem = new GameItem((byte)3, item.itemId, item.subId, (short)1, item.slotGroup, item.plusLevel);
                    Session.equipped[slot] = equippedItem;
                }
            } else if (type == 2) {
                PanelData.instance.index = packet.getDataInput().readShort();
                ObjectList buttons = new ObjectList();
                Button confirmButton;
                (confirmButton = new Button(new StringBuffer().append(PanelData.instance.index).toString(), 4, this)).setActionBounds(BasePacketHandler.defaultAction, 1, 1, 0);
                buttons.add(confirmButton);
                buttons.add(new Button(Strings.cancelText, 1, 0, this));
                // The prompt is confirmPrefix, the index, a space, confirmSuffix and a question
                // mark; index 5 reads prefix, 5, space, suffix, ?.
                GameState.openDialog(new StringBuffer().append(Strings.confirmPrefix).append(PanelData.instance.index).append(" ").append(Strings.confirmSuffix).append("?").toString(), buttons, false);
            } else if (type == 3) {
                String message = packet.getDataInput().readUTF();
                PanelData.instance.message = message;
                difficulty = packet.getDataInput().readByte();
                // State 1 is set only after the message and difficulty were both read.
                PanelData.instance.state = 1;
            }
        } catch (Exception e) {
            // ignored
        }
    }

    // quest list: 0 adds an entry, 1 updates its progress, 2 and 3 change its stage
    public static void readInventoryUpdate(Packet packet) {
        try {
            byte type;
            if ((type = packet.getDataInput().readByte()) == 0) {
                // Type 0 appends without checking for an existing id; with duplicates, later
                // updates reach only the first match in list order.
                byte questId = packet.getDataInput().readByte();
                int progress = packet.getDataInput().readInt();
                int target = packet.getDataInput().readInt();
                QuestEntry quest;
                (quest = new QuestEntry(questId)).progress = progress;
                quest.target = target;
                GameScreen.bigBossList.add(quest);
            } else if (type == 1) {
                byte questId = packet.getDataInput().readByte();
                int current = packet.getDataInput().readInt();
                int max = packet.getDataInput().readInt();
                // Types 1 to 3 stop at the first matching quest; an unknown id is ignored after
                // its fields are read.
                for (int i = 0; i < GameScreen.bigBossList.size(); i++) {
                    QuestEntry quest;
                    if ((quest = (QuestEntry)GameScreen.bigBossList.get(i)).questId == questId) {
                        quest.current = current;
                        quest.max = max;
                        break;
                    }
                }
            } else if (type == 2) {
                byte questId = packet.getDataInput().readByte();
                int reward = packet.getDataInput().readInt();
                for (int i = 0; i < GameScreen.bigBossList.size(); i++) {
                    QuestEntry quest;
                    if ((quest = (QuestEntry)GameScreen.bigBossList.get(i)).questId == questId) {
                        // Stage 1 is set before the reward is stored; type 3 sets stage 3 with no
                        // extra field.
                        quest.setStage((byte) 1);
                        quest.reward = reward;
                        break;
                    }
                }
            } else if (type == 3) {
                byte questId = packet.getDataInput().readByte();
                for (int i = 0; i < GameScreen.bigBossList.size(); i++) {
                    QuestEntry quest;
                    if ((quest = (QuestEntry)GameScreen.bigBossList.get(i)).questId == questId) {
                        quest.setStage((byte) 3);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // ignored
        }
    }

    // type 0 spawns a unit or updates the existing one, type 1 marks an existing unit active
    public static void readObjectSpawn(Packet packet) {
        try {
            byte type;
            if ((type = packet.getDataInput().readByte()) == 0) {
                short spawnType = packet.getDataInput().readShort();
                short key = packet.getDataInput().readShort();
                short spawnValue = packet.getDataInput().readShort();
                byte spawnFlag = packet.getDataInput().readByte();
                Enemy enemy;
                // An unknown key queues a new UnitSpawn; a known one applies the spawn data to the
                // existing unit.
                if ((enemy = Enemy.findEnemyByKey(key)) == null) {
                    GameScreen.addSpawn(new UnitSpawn(spawnType, key, spawnValue, spawnFlag));
                } else {
                    enemy.applySpawn(spawnType, spawnValue, spawnFlag);
                }
            } else if (type == 1) {
                // The first short is read and discarded so the key is read from the correct
                // position.
                packet.getDataInput().readShort();
                Enemy enemy;
                if ((enemy = Enemy.findEnemyByKey(packet.getDataInput().readShort())) == null) {
                    return;
                }
                enemy.active = true;
            }
        } catch (Exception e) {
            // ignored
        }
    }

    // reads a menu id, a title and a list of items, then builds the menu
    public static void readStringArrayInfo(Packet packet) {
        try {
            short menuId = packet.getDataInput().readShort();
            String title = packet.getDataInput().readUTF();
            // The count is a signed byte, so a value above 127 is negative, array creation throws,
            // and menuResult keeps its old value.
            String[] items = new String[packet.getDataInput().readByte()];
            for (int i = 0; i < items.length; i++) {
                items[i] = packet.getDataInput().readUTF();
            }
            GameState.menuResult = GameState.buildMenu(items, title, menuId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and shows the shop menu; a leading byte of 1 adds the charge options, and any
     * exception is silently dropped.
     */
    public static void readShopOpen(Packet packet) {
        try {
            byte isCharge = packet.getDataInput().readByte();
            ScreenManager.closeButton = new Button(Strings.closeText, 3, GameState.cancelHandler);
            ScreenManager.dialog = new ChoiceMenu();

            ScreenManager.dialog.initList(Strings.shopTitle, Strings.shopMessage, (short) 0, ScreenManager.closeButton, Strings.shopFooter);
            if (isCharge == 1) {
                ScreenManager.dialog.setItems(Strings.chargeOptions);
            }
            GameState.showMenu(ScreenManager.dialog);

        } catch (Exception ex) {
        }
    }

    // defers the scene change while a transition is pending, otherwise applies it now
    public final void readPacketDispatch(Packet packet) {
        try {
            // Mode and the menu selection are reset before the scene code is read, on both paths.
            mode = 0;
            GameState.menuState.selectedIndex = GameState.menuState.defaultIndex;
            short sceneCode;
            // A matching transition defers the change by keeping the packet with busy set;
            // otherwise handleSceneChange continues reading the same stream now.
            if (matchTransition(sceneCode = packet.getDataInput().readShort())) {
                pendingId = sceneCode;
                currentPacket = packet;
                busy = true;
            } else {
                handleSceneChange(packet, sceneCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
