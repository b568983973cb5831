/*
 * Decodes server packets read from a PacketBuffer's input stream and writes the values into shared
 * static game state such as GameState, GameState2, GameScreen.hero, Player and the buff list. Most
 * handlers read a leading type byte, branch on it, and then read the remaining fields in exactly
 * the order that branch expects. Any exception is caught inside the handler, so fields assigned
 * before the failing read keep their new values. dispatchPacket is the entry point: it reads a
 * short code and either keeps the buffer for later or hands it to loadMap. Clan packets go through
 * handleRoomUpdate, which passes member records to applyItemUpdate and chat records to
 * applyMemberUpdate.
 */
package game9;

import game9.com.silvershield.onepiece.GameMidlet;

public final class PacketHandler extends BaseHandler {
    /**
     * Buffer kept back by dispatchPacket when matchTrigger accepts its code; its stream is already
     * positioned just after that code.
     */
    public PacketBuffer connection = null;
    /**
     * Code read from the last deferred packet; stays 0 until a packet is first deferred.
     */
    public short pendingCode = 0;
    /**
     * Reset to 0 at the start of every dispatchPacket call.
     */
    public static byte mode2;
    /**
     * Set true whenever dispatchPacket defers a packet; nothing in this class sets it back to
     * false.
     */
    public static boolean active;
    private static short cursorX;
    private static short cursorY;
    public static int pageIndex;
    private static byte[] cachedBytes;
    public static short lastIndex;
    /**
     * Item id most recently placed in slot 0 by handleGuildRequest type 1.
     */
    private static short lastMsgId;
    /**
     * Item id most recently placed in slot 1 by handleGuildRequest type 1.
     */
    private static short lastCode;
    /**
     * Byte read by handleGuildRequest type 3, just after the panel title.
     */
    public static byte mode;
    public static int cooldown;

    /**
     * Type 0 or 2 sets the player's item and label, 1 sets server time and frame, 3 sets the
     * partner's item and label, and 4 and 5 set the player's item and offsets. Any other type
     * reads nothing beyond the type byte.
     */
    public static void applyStatusUpdate(PacketBuffer buffer) {
        try {
            byte type = buffer.getInputStream().readByte();
            // The raw type is stored as statusType, so readers can still tell 0 from 2 even though
            // both read the same fields.
            if(type == 0 || type == 2) {
                short itemId = buffer.getInputStream().readShort();
                String label = buffer.getInputStream().readUTF();
                GameState2.playerInfo.setItem(itemId);
                GameState2.playerInfo.label = label;
                GameState2.playerInfo.statusType = type;
            }
            else if(type == 1) {
                GameState2.serverTime = buffer.getInputStream().readInt();
                GameState2.serverFrame = buffer.getInputStream().readInt();
            }
            else if(type == 3) {
                short itemId = buffer.getInputStream().readShort();
                String label = buffer.getInputStream().readUTF();
                GameState2.partnerInfo.setItem(itemId);
                GameState2.partnerInfo.label = label;
                GameState2.partnerInfo.statusType = type;
            }
            else if(type == 4) {
                // statusType is set before the reads, so a failed read leaves status 4 with the
                // old item.
                GameState2.playerInfo.statusType = type;
                short itemId = buffer.getInputStream().readShort();
                byte offsetY = buffer.getInputStream().readByte();
                byte offsetX = buffer.getInputStream().readByte();
                GameState2.playerInfo.setItem(itemId);
                GameState2.playerInfo.offsetY = offsetY;
                GameState2.playerInfo.offsetX = offsetX;
            }
            else if(type == 5) {
                // On a 240-wide screen, status 4 is stored and largeScreen is left unchanged; on a
                // 320-wide screen, largeScreen becomes true and status stays 5. Both paths consume
                // the same fields, so the stream stays aligned.
                if(DisplayInfo.screenWidth >= 300) {
                    GameScreen.largeScreen = true;
                    GameState2.playerInfo.statusType = type;
                }
                else {
                    GameState2.playerInfo.statusType = 4;
                }

                short itemId = buffer.getInputStream().readShort();
                byte offsetY = buffer.getInputStream().readByte();
                byte offsetX = buffer.getInputStream().readByte();
                GameState2.playerInfo.setItem(itemId);
                GameState2.playerInfo.offsetY = offsetY;
                GameState2.playerInfo.offsetX = offsetX;
                // The trailing byte exists only in type 5 packets.
                GameState2.lastStatus = buffer.getInputStream().readByte();
            }

        }
        catch(Exception ex) {
            // Values assigned before the failing read are kept.
            ex.printStackTrace();
        }
    }

    /**
     * Reads three shorts in the order hp, maxHp, mp. updateBonusLevel runs between maxHp and mp,
     * so it sees the new hp values but the previous mp. A read failure is ignored, and any of the
     * three values already stored stay set.
     */
    public static void applyMapPosition(PacketBuffer buffer) {
        try {
            Player.hp = buffer.getInputStream().readShort();
            Player.maxHp = buffer.getInputStream().readShort();
            Player.updateBonusLevel();
            Player.currentMp = buffer.getInputStream().readShort();
        }
        catch(Exception exception) {
        }
    }

    /**
     * Clan packets, chosen by a type byte. For types 1 to 4, if the hero has no clan it sends
     * request 9 and returns without reading the rest. Types 8, 9, 11, 12, 14 and 20 instead do
     * nothing unless both a clan and an active panel exist, and types 16 and 17 need only the
     * clan.
     */
    public final void handleRoomUpdate(PacketBuffer buffer) {
        try {
            byte type = buffer.getInputStream().readByte();
            if(type == 0) {
                // Creates the ClanData on first use; after that it overwrites only id and name and
                // keeps every other clan field.
                if(GameScreen.hero.clan == null) {
                    GameScreen.hero.clan = new ClanData(buffer.getInputStream().readShort(), buffer.getInputStream().readUTF());
                }
                else {
                    GameScreen.hero.clan.id = buffer.getInputStream().readShort();
                    GameScreen.hero.clan.name = buffer.getInputStream().readUTF();
                }
            }
            else if(type == 1) {
                if(GameScreen.hero.clan == null) {
                    // Request 9 has an empty string and zero arguments; the rest of this packet is
                    // left unread.
                    Network.getInstance().sendRequest((byte)9, "", 0, (byte)0);
                    return;
                }

                // A member status change. When the member is the hero, Player.partyRole mirrors
                // the new status.
                String memberName = buffer.getInputStream().readUTF();
                byte status = buffer.getInputStream().readByte();
                Item3 member;
                if((member = ScrollPanel.findItemByName(memberName)) != null) {
                    member.status = status;
                    // compareTo returning 0 means the names are exactly equal.
                    if(member.name.compareTo(GameScreen.hero.name) == 0) {
                        Player.partyRole = status;
                        return;
                    }
                }
            }
            else if(type == 2) {
                if(GameScreen.hero.clan == null) {
                    Network.getInstance().sendRequest((byte)9, "", 0, (byte)0);
                    return;
                }

                ClanData clan = GameScreen.hero.clan;
                // Every field is read into a local before any assignment, so a read failure in
                // this group leaves the clan unchanged.
                short flags = buffer.getInputStream().readShort();
                String title = buffer.getInputStream().readUTF();
                short rank = buffer.getInputStream().readShort();
                int exp = buffer.getInputStream().readInt();
                int maxMembers = buffer.getInputStream().readInt();
                byte score = buffer.getInputStream().readByte();
                byte memberCount = buffer.getInputStream().readByte();
                int gold = buffer.getInputStream().readInt();
                String description = buffer.getInputStream().readUTF();
                clan.flags = flags;
                clan.title = title;
                clan.rank = rank;
                clan.exp = exp;
                clan.maxMembers = maxMembers;
                clan.score = score;
                clan.memberCount = memberCount;
                clan.gold = gold;
                // The description is stored only after GameMidlet.formatText has processed it.
                clan.description = GameMidlet.formatText(description);
                // playerState 0 marks the first full clan load. The panel is created if missing,
                // focused on screenMenu, and the state becomes 1, so later type 2 packets only
                // refresh the data.
                if(Player.playerState == 0) {
                    if(GameState.activePanel == null) {
                        GameState.activePanel = new ScrollPanel(GameScreen.hero.clan);
                    }

                    GameState.activePanel.focus(GameState.screenMenu);
                    Player.playerState = 1;
                }

                // kind and mark come last in the packet and are read after the panel handling.
                GameScreen.hero.clan.kind = buffer.getInputStream().readByte();
                GameScreen.hero.clan.mark = buffer.getInputStream().readInt();
            }
            else if(type == 3) {
                if(GameScreen.hero.clan == null) {
                    Network.getInstance().sendRequest((byte)9, "", 0, (byte)0);
                    return;
                }

                // The count is a signed byte, so a byte above 127 reads as negative and the loop
                // runs zero times. Each applyItemUpdate call consumes one member record, and
                // progress is set to 10 once the loop ends, even when the count is 0.
                byte count = buffer.getInputStream().readByte();
                int index = 0;

                while(true) {
                    if(index >= count) {
                        ProgressBar.progress = 10;
                        break;
                    }

                    applyItemUpdate(buffer);
                    ++index;
                }
            }
            else if(type == 4) {
                if(GameScreen.hero.clan == null) {
                    Network.getInstance().sendRequest((byte)9, "", 0, (byte)0);
                    return;
                }

                short points = buffer.getInputStream().readShort();
                short pointLimit = buffer.getInputStream().readShort();
                // Exactly five slot shorts are always consumed, whatever the clan state.
                short[] slots = new short[5];

                for(int i = 0; i < slots.length; ++i) {
                    slots[i] = buffer.getInputStream().readShort();
                }

                // Assigned only after all seven shorts are read, so a failure leaves the old
                // values.
                GameScreen.hero.clan.pointLimit = pointLimit;
                GameScreen.hero.clan.points = points;
                GameScreen.hero.clan.slots = slots;
            }
            else if(type == 5) {
                Actor actor;
                // Looks up any actor by id with kind 0. When none is found, the remaining fields
                // stay unread.
                if((actor = Actor.findById(buffer.getInputStream().readShort(), (byte)0)) != null) {
                    short clanId = buffer.getInputStream().readShort();
                    short flags = buffer.getInputStream().readShort();
                    byte clanType = buffer.getInputStream().readByte();
                    if(actor.clan == null) {
                        actor.clan = new ClanData(clanId, flags, clanType);
                    }
                    else {
                        actor.clan.id = clanId;
                        actor.clan.flags = flags;
                        actor.clan.type = clanType;
                    }

                    // Only the hero's clan type is mirrored into Player.partyRole.
                    if(actor == GameScreen.hero) {
                        Player.partyRole = clanType;
                    }

                    byte phase = buffer.getInputStream().readByte();
                    actor.clan.phase = phase;
                }

                // The pet sprite is refreshed after the clan change so it reflects the new clan
                // data.
                if(actor != null && actor.petPanel != null) {
                    actor.petPanel.updatePetSprite();
                }
            }
            else if(type == 8) {
                // One chat record is appended to the panel's listBox, which then takes focus.
                if(GameScreen.hero.clan != null && GameState.activePanel != null) {
                    applyMemberUpdate(buffer, 0);
                    GameState.activePanel.focus(GameState.activePanel.listBox);
                    return;
                }
            }
            else if(type == 7) {
                // Java evaluates arguments left to right, so the int is read before the text,
                // matching the packet order.
                Item3.showMessage(buffer.getInputStream().readInt(), (byte)6, buffer.getInputStream().readUTF(), Strings.noticeTitle, 0, 0);
            }
            else if(type == 9) {
                if(GameScreen.hero.clan != null && GameState.activePanel != null) {
                    // Clears chatMembers, then reads count records into the listBox; the listBox
                    // itself is not cleared here.
                    GameScreen.hero.clan.chatMembers.clear();
                    short count = buffer.getInputStream().readShort();

                    for(int i = 0; i < count; ++i) {
                        applyMemberUpdate(buffer, 0);
                    }

                    return;
                }
            }
            else if(type == 11) {
                if(GameScreen.hero.clan != null && GameState.activePanel != null) {
                    short msgId = buffer.getInputStream().readShort();
                    ChatItem list = GameState.activePanel.listBox;
                    int removed = 0;

                    // Drop the consecutive lines of the deleted message, then recompute the scroll range
                    for(int i = 0; i < list.details.size(); ++i) {
                        Line line;
                        // A message's lines are contiguous, so the loop stops at the first
                        // non-matching line after a match. The --i makes up for the shift after
                        // removeAt. With msgIds [3,5,5,7] and msgId 5, both 5s are removed at
                        // index 1 and the loop then stops at 7.
                        if((line = (Line)list.details.get(i)).msgId == msgId) {
                            list.details.removeAt(i);
                            --i;
                            removed = 1;
                        }
                        else if(removed != 0) {
                            break;
                        }
                    }

                    int visibleHeight = list.viewHeight;
                    if(list.menu != null) {
                        visibleHeight -= list.menu.height;
                    }

                    // With 10 lines, rowHeight 16, viewHeight 120 and a 24-high menu, visible
                    // height is 96 and textHeight is 160 - 96 = 64, so scrollValue becomes 64.
                    // When textHeight is 0 or less, scrollValue is left alone.
                    list.textHeight = list.details.size() * GameState.rowHeight - visibleHeight;
                    if(list.textHeight > 0 && list.textHeight != list.scrollBar.scrollValue) {
                        list.scrollBar.scrollValue = list.textHeight;
                    }

                    return;
                }
            }
            else if(type == 10) {
                Actor actor;
                // Removes the clan from the actor with this id, if the actor is found.
                if((actor = Actor.findById(buffer.getInputStream().readShort(), (byte)0)) != null && actor.clan != null) {
                    actor.clan = null;
                }

                // When the hero is the one removed while the clan panel is on screen, the menu is
                // reset, the panel dropped and playerState set to -1, so the next type 2 packet
                // rebuilds it.
                if(actor == GameScreen.hero && GameState.activeScreen == GameState.activePanel) {
                    GameState.screenMenu.reset();
                    GameState.activePanel = null;
                    Player.playerState = -1;
                    return;
                }
            }
            else if(type == 12) {
                if(GameScreen.hero.clan != null && GameState.activePanel != null) {
                    byte action;
                    // Action 0 adds or updates one member record and action 1 removes a member by
                    // name. Any other action reads nothing further, but the backdrop still takes
                    // focus.
                    if((action = buffer.getInputStream().readByte()) == 0) {
                        applyItemUpdate(buffer);
                    }
                    else if(action == 1) {
                        ScrollPanel.removeItemByName(buffer.getInputStream().readUTF());
                    }

                    GameState.activePanel.focus(GameState.activePanel.backdrop);
                    return;
                }
            }
            else if(type == 13) {
                // The palette index comes first, then the level applied to the hero's own member
                // entry, found by heroId.
                int paletteIndex = buffer.getInputStream().readInt();
                Colors.palette.select(paletteIndex);
                int level = buffer.getInputStream().readInt();
                Item3 member;
                if((member = ScrollPanel.findItemById(((Actor)GameScreen.hero).heroId)) != null) {
                    member.level = level;
                    return;
                }
            }
            else if(type == 14) {
                if(GameScreen.hero.clan != null && GameState.activePanel != null) {
                    String description = buffer.getInputStream().readUTF();
                    GameScreen.hero.clan.description = description;
                    // Replaces the item list text with the new description and focuses the list.
                    GameState.activePanel.itemList.setText(description, GameState.activePanel.itemList.caretPos - 6);
                    GameState.activePanel.focus(GameState.activePanel.itemList);
                    return;
                }
            }
            else if(type == 15) {
                // Five shorts are always consumed. They are copied onto the first five shopItems;
                // extra slots keep their values, and values past the end of a shorter array are
                // dropped.
                short[] values = new short[5];

                for(int i = 0; i < 5; ++i) {
                    values[i] = buffer.getInputStream().readShort();
                }

                for(int i = 0; i < Player.shopItems.length; ++i) {
                    Slot slot = Player.shopItems[i];
                    if(i < values.length) {
                        slot.value = values[i];
                    }
                }
            }
            else if(type == 16) {
                if(GameScreen.hero.clan != null) {
                    // Without a clan, neither the level byte nor the exp int is read.
                    GameScreen.hero.clan.clanLevel = buffer.getInputStream().readByte();
                    GameScreen.hero.clan.exp = buffer.getInputStream().readInt();
                    return;
                }
            }
            else if(type == 17) {
                if(GameScreen.hero.clan != null) {
                    GameScreen.hero.clan.contribution = buffer.getInputStream().readInt();
                    GameScreen.hero.clan.contributionLimit = buffer.getInputStream().readInt();
                    return;
                }
            }
            else if(type == 19) {
                // Delegates to applyUpdate with the clan inventory and the fixed code 110.
                applyUpdate(buffer, Player.invenClan, (byte)110);
            }
            else if(type == 20) {
                // The scroll list is cleared, then filled with records read with target 1 until
                // the stream is empty, and then focused.
                if(GameScreen.hero.clan != null && GameState.activePanel != null) {
                    ((ChatItem)GameState.activePanel.scrollBar).details.clear();

                    // Relies on the end of the stream to mark the last record, since no count is
                    // sent.
                    while(buffer.getInputStream().available() > 0) {
                        applyMemberUpdate(buffer, 1);
                    }

                    GameState.activePanel.focus(GameState.activePanel.scrollBar);
                    return;
                }
            }
            else if(type == 21) {
                String message = buffer.getInputStream().readUTF();
                // Resets the menu first only when the chat screen is active, then shows the
                // message.
                if(GameState.activeScreen == GameState.chatScreen) {
                    GameState.screenMenu.reset();
                }

                GameState.showMessage(message);
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads one member record: an id, a name, then the member's fields. An existing entry with
     * that name is reused; otherwise a new Item3 is built from the id, which is used only in that
     * case. Afterwards the hero's party role is synced and the panel backdrop refreshed.
     */
    private static void applyItemUpdate(PacketBuffer buffer) {
        try {
            short itemId = buffer.getInputStream().readShort();
            String name;
            Item3 item = ScrollPanel.findItemByName(name = buffer.getInputStream().readUTF());
            boolean created = false;
            if(item == null) {
                item = new Item3(itemId);
                created = true;
            }

            short iconId = buffer.getInputStream().readShort();
            byte status = buffer.getInputStream().readByte();
            short level = buffer.getInputStream().readShort();
            short extra = buffer.getInputStream().readShort();
            short maxValue = buffer.getInputStream().readShort();
            item.name = name;
            item.iconId = iconId;
            item.status = status;
            item.level = level;
            item.extra = extra;
            item.maxValue = maxValue;
            short minValue = buffer.getInputStream().readShort();
            short currentValue = buffer.getInputStream().readShort();
            short bonusValue = buffer.getInputStream().readShort();
            item.minValue = minValue;
            item.currentValue = currentValue;
            item.bonusValue = bonusValue;
            item.flag = buffer.getInputStream().readByte();
            // Added only after every field is read, so a partial record never joins the member
            // list.
            if(created) {
                GameScreen.hero.clan.members.add(item);
            }

            // If the record is the hero's own, Player.partyRole follows its status.
            if(name.compareTo(GameScreen.hero.name) == 0) {
                Player.partyRole = item.status;
            }

            if(GameState.activePanel != null) {
                GameState.activePanel.backdrop.refresh();
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads one chat record with kind, msgId, senderId, sender name, text and timestamp. The whole
     * record is read before target is checked, so the stream stays aligned even for an unknown
     * kind or target. Target 0 writes to the panel's listBox, and target 1 to its scroll list.
     */
    private static void applyMemberUpdate(PacketBuffer buffer, int target) {
        try {
            byte kind = buffer.getInputStream().readByte();
            short msgId = buffer.getInputStream().readShort();
            short senderId = buffer.getInputStream().readShort();
            String senderName = buffer.getInputStream().readUTF();
            String text = buffer.getInputStream().readUTF();
            // Makes the timestamp relative: a raw 1000500 with a base of 1000000 gives 500.
            long timestamp = buffer.getInputStream().readLong() - GameState.serverTimeBase;
            if(target == 0) {
                ChatLog log = GameState.activePanel.listBox;
                Item3 sender = ScrollPanel.findItemByName(senderName);
                String statusLabel = "";
                // The status label is filled only when the sender is a listed member; otherwise it
                // stays empty.
                if(sender != null) {
                    statusLabel = Item3.statusName(sender.status);
                }

                // Kind -1 uses style 1 for the hero's own messages and 0 for others, 1 uses style
                // 3, -2 style 2, -3 shows the system name with the sender in the label slot, and
                // -4 style 5. Other kinds add nothing.
                if(kind == -1) {
                    if(senderId == ((Actor)GameScreen.hero).heroId) {
                        log.addMessage(msgId, text, senderName, statusLabel, (byte)1, (byte)-1, senderId, timestamp);
                    }
                    else {
                        log.addMessage(msgId, text, senderName, statusLabel, (byte)0, (byte)-1, senderId, timestamp);
                    }
                }
                else if(kind == 1) {
                    log.addMessage(msgId, text, senderName, "", (byte)3, (byte)1, senderId, timestamp);
                }
                else if(kind == -2) {
                    log.addMessage(msgId, text, senderName, "", (byte)2, (byte)-1, senderId, timestamp);
                }
                else if(kind == -3) {
                    log.addMessage(msgId, text, Strings.systemName, senderName, (byte)3, (byte)-1, senderId, timestamp);
                }
                else if(kind == -4) {
                    log.addMessage(msgId, text, senderName, statusLabel, (byte)5, (byte)-1, senderId, timestamp);
                }
            }
            else if(target == 1) {
                ChatItem panel = GameState.activePanel.scrollBar;
                ScrollPanel.findItemByName(senderName);
                // Empty text adds no lines and skips the height update.
                if(text.length() > 0) {
                    // Wrapped "name\ntext" lines, closed by an empty line carrying the timestamp
                    String fullText = new StringBuffer(String.valueOf(senderName)).append("\n").append(text).toString();
                    String[] wrapped;
                    Line[] lines;
                    // Wraps to the layout width minus 12.
                    if((lines = ChatItem.toPieces(wrapped = Fonts.font.wrapText(fullText, GameState.layoutInfo.width - 12), (byte)0)) != null) {
                        for(int i = 0; i < lines.length; ++i) {
                            // The first piece stores the line count including the closing line: 3
                            // wrapped pieces give lineCount 4 and lineType 9.
                            if(i == 0) {
                                lines[0].lineCount = (byte)(lines.length + 1);
                                lines[0].lineType = 9;
                            }

                            panel.details.add(lines[i]);
                        }

                        Line endLine;
                        (endLine = new Line("", (byte)0)).timestamp = timestamp;
                        // The closing blank line carries the message timestamp.
                        endLine.finish();
                        panel.details.add(endLine);
                    }

                    // syncWithSlot is called with the wrapped line count only when the content is
                    // taller than the view.
                    panel.updateHeight();
                    if(panel.textHeight > 0) {
                        panel.syncWithSlot(wrapped.length, (byte)1);
                    }
                }
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Drives ItemActionPanel. Type 0 always builds a fresh panel and attaches it to screenMenu,
     * while other types create one only if missing so the fields below have a target. Type 1
     * copies an inventory item into a session slot, type 3 sets title, mode and stage 1, and type
     * 2 shows a confirmation dialog. Read failures are ignored.
     */
    public final void handleGuildRequest(PacketBuffer buffer) {
        try {
            byte type = buffer.getInputStream().readByte();
            if(type != 0) {
                if(ItemActionPanel.instance == null) {
                    ItemActionPanel.instance = new ItemActionPanel((byte)7, -1);
                }
            }

            if(type == 0) {
                (ItemActionPanel.instance = new ItemActionPanel((byte)7, -1)).attachTo(GameState.screenMenu);
            }
            else if(type == 1) {
                byte slotIndex = buffer.getInputStream().readByte();
                short itemId;
                Item2 item;
                // Both fields are read even when no inventory item of kind 3 has that id; in that
                // case nothing is stored.
                if((item = Item2.findByKind((byte)3, itemId = buffer.getInputStream().readShort(), Player.inventory)) != null) {
                    if(slotIndex == 0) {
                        lastMsgId = itemId;
                    }
                    else if(slotIndex == 1) {
                        lastCode = itemId;
                    }

                    // The copy takes the source's attributes with quantity 1.
                    Item2 copy = new Item2((byte)3, item.kind, item.itemId, (short)1, item.sourceSlot, item.variant);
                    // slotIndex is used directly as the array index; an index out of range throws,
                    // and the exception is caught and ignored.
                    Session.items[slotIndex] = copy;
                }
            }
            else if(type == 3) {
                String title = buffer.getInputStream().readUTF();
                ItemActionPanel.instance.title = title;
                mode = buffer.getInputStream().readByte();
                ItemActionPanel.instance.stage = 1;
            }
            else if(type == 2) {
                // Builds two option widgets, one labelled with the target id and one cancel,
                // passing this handler to each.
                ItemActionPanel.instance.targetId = buffer.getInputStream().readShort();
                ObjectList options = new ObjectList();
                Widget amountWidget;
                (amountWidget = new Widget(new StringBuffer(String.valueOf(ItemActionPanel.instance.targetId)).toString(), 4, this)).setRegion(BaseHandler.defaultAlign, 1, 1, 0);
                options.add(amountWidget);
                options.add(new Widget(Strings.cancelLabel, 1, 0, this));
                // For target 25 the prompt is confirmPrefix, then "25", a space, confirmWord and
                // "?".
                GameState.showMenuDialog(new StringBuffer(String.valueOf(Strings.confirmPrefix)).append(ItemActionPanel.instance.targetId).append(" ").append(Strings.confirmWord).append("?").toString(), options, false);
            }
        }
        catch(Exception ex) {
        }
    }

    /**
     * Type 0 adds a new Buff without checking for an existing one of that kind, so duplicates can
     * exist. Types 1 to 3 change only the first buff of the given kind and do nothing if none
     * matches: 1 sets amount and remaining, 2 sets state 1 and stacks, and 3 sets state 3.
     */
    public static void applyBuffUpdate(PacketBuffer buffer) {
        try {
            byte type = buffer.getInputStream().readByte();
            if(type == 0) {
                byte buffKind = buffer.getInputStream().readByte();
                int value = buffer.getInputStream().readInt();
                int duration = buffer.getInputStream().readInt();
                Buff buff;
                (buff = new Buff(buffKind)).value = value;
                buff.duration = duration;
                GameScreen.buffList.add(buff);
            }
            else if(type == 1) {
                byte buffKind = buffer.getInputStream().readByte();
                int amount = buffer.getInputStream().readInt();
                int remaining = buffer.getInputStream().readInt();

                // Returns after the first match, so any later duplicates of that kind stay
                // unchanged.
                for(int i = 0; i < GameScreen.buffList.size(); ++i) {
                    Buff buff;
                    if((buff = (Buff)GameScreen.buffList.get(i)).buffKind == buffKind) {
                        buff.amount = amount;
                        buff.remaining = remaining;
                        return;
                    }
                }
            }
            else if(type == 2) {
                byte buffKind = buffer.getInputStream().readByte();
                int stacks = buffer.getInputStream().readInt();

                for(int i = 0; i < GameScreen.buffList.size(); ++i) {
                    Buff buff;
                    if((buff = (Buff)GameScreen.buffList.get(i)).buffKind == buffKind) {
                        buff.setState((byte)1);
                        buff.stacks = stacks;
                        return;
                    }
                }
            }
            else if(type == 3) {
                byte buffKind = buffer.getInputStream().readByte();

                for(int i = 0; i < GameScreen.buffList.size(); ++i) {
                    Buff buff;
                    if((buff = (Buff)GameScreen.buffList.get(i)).buffKind == buffKind) {
                        buff.setState((byte)3);
                        return;
                    }
                }
            }
        }
        catch(Exception ex) {
        }
    }

    /**
     * Type 0 adds a CreatureSprite for an unknown unit id or updates the existing actor's action
     * mode. Type 1 marks an existing actor as spawned. Other types read nothing further.
     */
    public static void handleUnitSpawn(PacketBuffer buffer) {
        try {
            byte type = buffer.getInputStream().readByte();
            if(type == 0) {
                short actionId = buffer.getInputStream().readShort();
                short unitId = buffer.getInputStream().readShort();
                short param = buffer.getInputStream().readShort();
                byte actionMode = buffer.getInputStream().readByte();
                Actor actor;
                if((actor = Actor.findByUnitId(unitId)) == null) {
                    GameScreen.addUnit(new CreatureSprite(actionId, unitId, param, actionMode));
                }
                else {
                    actor.setActionMode(actionId, param, actionMode);
                }
            }
            else {
                if(type != 1) {
                    return;
                }

                // Reads and discards the first short, which type 1 does not use, to reach the unit
                // id.
                buffer.getInputStream().readShort();
                Actor actor;
                if((actor = Actor.findByUnitId(buffer.getInputStream().readShort())) == null) {
                    return;
                }

                actor.spawned = true;
            }
        }
        catch(Exception ex) {
        }
    }

    /**
     * A count of 0 gives an empty name array. A byte above 127 reads as negative, so creating the
     * array throws, the catch prints it and serverList is left unchanged.
     */
    public static void applyServerList(PacketBuffer buffer) {
        try {
            short selected = buffer.getInputStream().readShort();
            String title = buffer.getInputStream().readUTF();
            String[] names = new String[buffer.getInputStream().readByte()];

            for(int i = 0; i < names.length; ++i) {
                names[i] = buffer.getInputStream().readUTF();
            }

            GameState.serverList = GameState.buildServerList(names, title, selected);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces DialogHost's widget and option dialog with new ones, adds the extra option only
     * when the flag byte is 1, then opens the dialog.
     */
    public static void showDialog(PacketBuffer buffer) {
        try {
            byte withOption = buffer.getInputStream().readByte();
            DialogHost.dialogWidget = new Widget(Strings.dialogTitle, 3, GameState.dialogOwner);
            (DialogHost.optionDialog = new OptionDialog()).openList(Strings.listTitle, Strings.listHeader, (short)0, DialogHost.dialogWidget, Strings.listFooter);
            if(withOption == 1) {
                DialogHost.optionDialog.addOption(Strings.listOption);
            }

            GameState.openDialog(DialogHost.optionDialog);
        }
        catch(Exception ex) {
        }
    }

    /**
     * Resets mode2 and snaps mainPanel's scroll position to its target before reading anything
     * from the packet.
     */
    public final void dispatchPacket(PacketBuffer buffer) {
        try {
            mode2 = 0;
            GameState.mainPanel.scrollPos = GameState.mainPanel.scrollTarget;
            short code;
            // When matchTrigger rejects the code, loadMap receives the buffer with its stream
            // already past the code, together with the code itself.
            if(matchTrigger(code = buffer.getInputStream().readShort())) {
                // Keep the packet for later handling
                this.pendingCode = code;
                this.connection = buffer;
                active = true;
                return;
            }

            loadMap(buffer, code);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

}
