/*
 * Shows a chat log as a list of pieces, where a head piece (lineCount above zero) starts each
 * message and is followed by its wrapped lines and a timer piece. `addMessage` wraps incoming text
 * into such pieces, and `trimHistory` cuts the oldest ones. `lastPiece` holds the selected head
 * and drives highlighting and scrolling. Keys move that selection in `hide`, taps set it in
 * `reset`, and `updateScroll` keeps it in view. For moderators, selecting a head tagged 1 fills
 * `selectedItem`, which `dispatchAction` uses for the reply and delete requests sent to the
 * network.
 */
package game3;

public final class ChatWindow extends ChatMessage
{

    ButtonWidget menuCopyItem;
    ButtonWidget menuReplyItem;
    ButtonWidget menuDeleteItem;
    ButtonWidget menuCloseItem;
    private Item3 selectedItem;
    private ChatEntry selectedEntry;
    private int firstRow;
    private int lastRow;

    public ChatWindow(String s, byte status)
    {
        // The parent always receives 3 here, whatever status is passed in.
        super(s, (byte)3);
    }

    public final void dispatchAction(int i, int j)
    {
        // Action 0 opens a menu with the reply and delete items for the selected sender, actions 1
        // and 2 send player actions 7 and 16 for that sender's message, and action 3 leaves
        // through `sendOnExit`. Actions 0 to 2 do nothing without a selected item.
        switch(i) {
        case 0:
            if (selectedItem != null) {
                ObjectList list = new ObjectList();
                list.add(menuReplyItem);
                list.add(menuDeleteItem);
                Game.openList((new StringBuffer(String.valueOf(selectedItem.playerName))).append(Strings.nameSuffix).toString(), list, true);
                return;
            }
            break;

        case 1: // '\001'
            Game.resetInput();
            if (selectedItem != null) {
                Network.getInstance().sendPlayerAction((byte)7, selectedItem.playerName, (short)selectedItem.msgId, (byte)0);
                return;
            }
            break;

        case 2: // '\002'
            Game.resetInput();
            if (selectedItem != null) {
                Network.getInstance().sendPlayerAction((byte)16, selectedItem.playerName, (short)selectedItem.msgId, (byte)0);
                return;
            }
            break;

        case 3: // '\003'
            sendOnExit();
            return;

        default:
            return;
        }
    }

    public final void onTap()
    {
        // Selects the newest head by scanning back from the end; with no head at all, `lastPiece`
        // stays at size - 1, which is -1 for an empty log.
        lastPiece = super.pieces.size() - 1;
        for(int i = lastPiece; i >= 0; i--) {
            ChatEntry chatentry = (ChatEntry)super.pieces.get(i);
            if (chatentry.lineCount > 0) {
                lastPiece = i;
                break;
            }
        }

        trimHistory();
        updateScroll();
        updateTimers();
    }

    public final void paint(Graphics2 g2)
    {
        if (owner != null)
            owner.render(g2);
        // Input bar along the bottom edge. Until text is typed it shows the send label, otherwise
        // the typed text, and touch and key layouts place these differently.
        Widget.drawBar(g2, left, (top + height) - Skin.lineHeight(), 60 - shadowOffset, Skin.lineHeight() + 1, (byte)0, 1);
        if (Game.touchMode) {
            g2.drawImage(Widget.chatIcon, (left + 30) - shadowOffset / 2, ((top + height) - Skin.lineHeight()) + 2 + 7, 3);
            if (panel.textRenderer.count <= 0) {
                Fonts.smallFont.draw(g2, Strings.labelSend, (left + 30) - shadowOffset / 2, ((top + height) - Skin.lineHeight()) + 17, 2);
            } else {
                panel.textRenderer.drawFont(g2, Fonts.smallFont, (left + 18) - shadowOffset / 2, ((top + height) - Skin.lineHeight()) + 17, 0);
            }
        } else if (panel.textRenderer.count <= 0) {
            g2.drawImage(Widget.chatIcon, (left + 10) - shadowOffset / 2, ((top + height) - Skin.lineHeight()) + 2 + 10, 3);
            Fonts.smallFont.draw(g2, Strings.labelSend, ((left + 37) - shadowOffset / 2), (((top + height) - Skin.lineHeight()) + 17) - 12, 2);
        } else {
            g2.drawImage(Widget.chatIcon, (left + 16) - shadowOffset / 2, ((top + height) - Skin.lineHeight()) + 2 + 10, 3);
            panel.textRenderer.drawFont(g2, Fonts.smallFont, (left + 39) - shadowOffset / 2, (((top + height) - Skin.lineHeight()) + 17) - 11, 0);
        }
        // With an owner the clip stops above the owner's menu; without one it reaches a shadow
        // width further down.
        g2.setClip(left - shadowOffset, top - 2, width + (shadowOffset << 1), height - (owner == null ? -shadowOffset : owner.menuHeight) + 2);
        g2.translate(0, -scrollBar.offset);
        // Starts four rows above the first visible line to catch bubbles that begin above it:
        // offset 120 with lineHeight 15 gives row 8 - 4 = 4.
        firstRow = scrollBar.offset / Game.lineHeight - 4;
        if (firstRow < 0) {
            firstRow = 0;
        }
        lastRow = firstRow + firstPiece;
        for(int i = firstRow; i <= lastRow; i++) {
            if (i >= super.pieces.size() || i < 0) {
                continue;
            }
            ChatEntry chatentry = (ChatEntry)super.pieces.get(i);
            // Only heads draw a bubble, spanning all the message's lines, and the bubble is
            // highlighted for the selected head. The moderator remove tag sits on the bubble's
            // last line.
            if (chatentry.lineCount > 0) {
                drawBubble(g2, chatentry.kind, chatentry.color, shadowOffset, Game.lineHeight * chatentry.lineCount - 2, top + i * Game.lineHeight, i == lastPiece);
                if (chatentry.kind == 2) {
                    Widget.iconRef(chatentry.iconId).draw(g2, chatentry.text, left + shadowOffset + 2, top + i * Game.lineHeight, 0);
                } else {
                    Widget.drawLabel(g2, chatentry.text, left + shadowOffset + 2, (top + i * Game.lineHeight) + 1, 0, chatentry.iconId, 7);
                }
                if (chatentry.tag > -1 && Perms.canModerate()) {
                    Widget.drawBar(g2, (left + shadowOffset) - -2, (top + i * Game.lineHeight + (((int)chatentry.lineCount - 1) * Game.lineHeight)) - 2, 30, Game.lineHeight - 5, (byte)3, 1);
                    Fonts.smallFont.draw(g2, Strings.labelRemove, (((left + shadowOffset) - -2) + 15), (top + i * Game.lineHeight + (((int)chatentry.lineCount - 1) * Game.lineHeight)) - 2, 2);
                }
            } else if (chatentry.timer > -1L) {
                Fonts.digitFont.drawNumber(g2, chatentry.number, (left - shadowOffset + width), (top + i * Game.lineHeight) - 2, 1);
            } else {
                Widget.iconRef(chatentry.iconId).draw(g2, chatentry.text, left + shadowOffset + 2, top + i * Game.lineHeight, 0);
            }
            if (chatentry.suffix.length() > 0) {
                Fonts.smallFont.draw(g2, chatentry.suffix, (left + width) - shadowOffset, (top + i * Game.lineHeight) + 1, 1);
            }
        }

        super.paint(g2);
    }

    public final void update()
    {
        scrollBar.update();
        if (owner != null) {
            owner.update();
        }
        // Every 500 frames the timers advance, and history is trimmed only while the view sits at
        // the end, so a reader scrolled back is not moved.
        if (Game.frameCounter % 500 == 0) {
            updateTimers();
            if (scrollBar.offset == scrollBar.maxOffset) {
                trimHistory();
            }
        }
    }

    private void updateTimers()
    {
        for(int i = 0; i < super.pieces.size(); i++) {
            ChatEntry chatentry = (ChatEntry)super.pieces.get(i);
            if (chatentry.timer > 0L) {
                chatentry.advance();
            }
        }

    }

    public final void hide()
    {
        // Key 2 steps the selection back and key 8 forward, and each key is consumed.
        int i = lastPiece;
        if (Game.keys[2]) {
            Game.consumeKey(2);
            if (i > 0) {
                i--;
            }
        } else if (Game.keys[8]) {
            Game.consumeKey(8);
            if (i < super.pieces.size() - 1) {
                i++;
            }
        }
        if (i != lastPiece) {
            ChatEntry chatentry = null;
            // Searches toward the step's direction for the nearest head. If none is found,
            // `lastPiece` stays put while `selectedEntry` keeps the last piece examined.
            if (i < lastPiece) {
                for(int j = i; j >= 0; j--)
                    if ((chatentry = (ChatEntry)super.pieces.get(j)).lineCount > 0) {
                        lastPiece = j;
                        break;
                    }

            } else {
                for(int k = i; k < super.pieces.size(); k++)
                    if ((chatentry = (ChatEntry)super.pieces.get(k)).lineCount > 0) {
                        lastPiece = k;
                        break;
                    }

            }
            selectedEntry = chatentry;
            activeButton = null;
            // For moderators, walk back from the selection over message heads. The walk stops at
            // the first head it meets. A head tagged 1 becomes the selected item and
            // focuses the copy button.
            if (Perms.canModerate()) {
                ChatMessage chatmessage = this;
                if (lastPiece >= 0 && lastPiece < pieces.size()) {
                    for(int l = lastPiece; l >= 0; l--) {
                        ChatEntry chatentry1;
                        if ((chatentry1 = (ChatEntry)pieces.get(l)).lineCount > 0) {
                            if (chatentry1.tag < 0) {
                                break;
                            }
                            if (chatentry1.tag == 1) {
                                selectedItem = new Item3(chatentry1.senderId);
                                selectedItem.playerName = chatentry1.sender;
                                selectedItem.msgId = chatentry1.msgId;
                                activeButton = menuCopyItem;
                            }
                            break;
                        }
                    }

                }
            }
            updateScroll();
        }
        // The parent's `hide` runs whether or not the selection moved.
        super.hide();
    }

    private void updateScroll()
    {
        int i = lastPiece;
        if (selectedEntry != null) {
            i += selectedEntry.lineCount;
        }
        // Puts the end of the selected message a quarter of the height below the top: lastPiece
        // 10, 3 lines, lineHeight 15 and height 200 give 13 * 15 - 50 = 145.
        int j = i * Game.lineHeight - height / 4;
        scrollBar.setOffset(j);
    }

    public final void reset()
    {
        scrollBar.handleTouch();
        if (owner != null) {
            owner.reset();
        }
        if (Game.pointerPressed && super.pieces.size() > 0 && Game.isInside(left, top, width, height)) {
            Game.pointerPressed = false;
            int i;
            // Converts the tap to a piece index with the scroll offset added; taps past either end
            // are ignored.
            if ((i = (Game.pointerY - top + scrollBar.offset) / Game.lineHeight) < 0 || i >= super.pieces.size()) {
                return;
            }
            lastPiece = i;
            ChatMessage chatmessage = this;
            if (lastPiece >= 0 && lastPiece < chatmessage.pieces.size()) {
                // Snaps the tap back to its message's head. Only a head tagged 1, for a moderator
                // whose rank is 0, 1 or 2, selects the sender and activates the copy item. If no
                // head precedes the tap, `lastPiece` stays on the tapped row.
                for(int j = lastPiece; j >= 0; j--) {
                    ChatEntry chatentry;
                    if ((chatentry = (ChatEntry)chatmessage.pieces.get(j)).lineCount > 0) {
                        lastPiece = j;
                        if (chatentry.tag < 0) {
                            break;
                        }
                        if (chatentry.tag == 1 && Perms.canModerate() && (Player.rank == 0 || Player.rank == 1 || Player.rank == 2)) {
                            selectedItem = new Item3(chatentry.senderId);
                            selectedItem.playerName = chatentry.sender;
                            selectedItem.msgId = chatentry.msgId;
                            menuCopyItem.activate();
                        }
                        return;
                    }
                }

            }
        }
    }

    public final void addMessage(short s, String s1, String s2, String s3, byte byte0, byte byte1, 
            short s4, long l)
    {
        // Empty text adds nothing.
        if (s1.length() <= 0) {
            return;
        }
        String s5 = null;
        // Kind 2 puts sender and text on one line; other kinds put the sender first, then a line
        // break and the text.
        if (byte0 != 2) {
            s5 = (new StringBuffer(String.valueOf(s2))).append("\n").append(s1).toString();
        } else {
            s5 = (new StringBuffer(String.valueOf(s2))).append(" ").append(s1).toString();
        }
        String as[];
        ChatEntry achatentry[] = ChatMessage.createPieces(as = Fonts.textWrapper.wrap(s5, Game.viewport.width - 12), (byte)0);
        if (achatentry != null) {
            for(int i = 0; i < achatentry.length; i++) {
                if (i == 0) {
                    // Only non-kind-2 messages get the suffix, and kinds 1 and 0 get colours 1 and
                    // 2.
                    if (byte0 != 2) {
                        achatentry[0].suffix = s3;
                        if (byte0 == 1) {
                            achatentry[0].color = 1;
                        } else if (byte0 == 0) {
                            achatentry[0].color = 2;
                        }
                    }
                    // One more line than the wrapped text, for the timer piece added after it:
                    // three wrapped lines give lineCount 4 and four pieces in all.
                    achatentry[0].lineCount = (byte)(achatentry.length + 1);
                    achatentry[0].kind = byte0;
                    achatentry[0].tag = byte1;
                    achatentry[0].sender = s2;
                    achatentry[0].senderId = s4;
                    // A first line equal to the hero's name is replaced by a fixed label and icon
                    // 4.
                    if (achatentry[0].text.compareTo(GameWorldScreen.hero.name) == 0) {
                        achatentry[0].text = Strings.unknownName;
                        achatentry[0].iconId = 4;
                    }
                }
                achatentry[i].msgId = s;
                super.pieces.add(achatentry[i]);
            }

            ChatEntry chatentry;
            (chatentry = new ChatEntry("", (byte)0)).timer = l;
            chatentry.advance();
            chatentry.msgId = s;
            super.pieces.add(chatentry);
        }
        updateTextWidth();
        if (textWidth > 0) {
            layoutBubble(as.length, (byte)1);
        }
    }

    // Keeps at most 30 messages, dropping the oldest ones
    private void trimHistory()
    {
        int i = 0;
        // Walks from the newest piece and counts heads. Once 31 have been counted, every older
        // piece is removed, and empty slots anywhere are removed too.
        for(int j = super.pieces.size() - 1; j >= 0; j--) {
            ChatEntry chatentry;
            if ((chatentry = (ChatEntry)super.pieces.get(j)) == null || i > 30) {
                super.pieces.removeAt(j);
                continue;
            }
            if (chatentry.lineCount > 0) {
                i++;
            }
        }

        // Layout and scroll are redone only when the count reached 31, whether or not anything
        // older was removed.
        if (i > 30) {
            updateTextWidth();
            if (textWidth > 0) {
                layoutBubble(0, (byte)0);
            }
            updateScroll();
        }
    }
}
