/*
 * Keeps a scrolling chat log in the inherited detailList, where each message becomes a header row,
 * its wrapped continuation rows and a trailing timestamp row. A header is any row with lineSpan
 * above zero, and lastIndex points at the selected header; onShow moves it with keys, onHide with
 * a tap, and onClick jumps to the newest one. addMessage appends rows, trimHistory drops old
 * messages, and update refreshes timestamps every 500 ticks. A header flagged 1 can become
 * selectedTarget, which onAction uses for its menu and for the commands NetSender sends.
 */
package game11;

public final class ChatLogPanel extends ChatItem {
    /**
     * Made the active button, or pressed, when a flagged message is selected.
     */
    Button pendingView;
    /**
     * headerText and footerText are the two entries of the menu opened by action 0.
     */
    Button headerText;
    Button footerText;
    Button closeButton;
    private Item3 selectedTarget;
    private ChatLine selectedChatLine;
    /**
     * Row range painted in the last frame: from four rows above the scroll position through
     * startIndex rows further.
     */
    private int firstVisibleRow;
    private int lastVisibleRow;

    public ChatLogPanel(String title, byte type) {
        // The superclass always gets type 3; the type argument is not passed on.
        super(title, (byte) 3);
    }

    public final void onAction(int action, int param) {
        ObjectList menuItems;
        switch (action) {
            // Opens a menu titled with the target's name plus the whisper suffix, and only once a
            // flagged message has set selectedTarget.
            case 0:
                if (this.selectedTarget != null) {
                    (menuItems = new ObjectList()).add(this.headerText);
                    menuItems.add(this.footerText);
                    GameState.openMenu(this.selectedTarget.name + GC.whisperSuffix, menuItems, true);
                }
                break;
            // Actions 1 and 2 clear the selection and send command 7 or 16 with the target's name
            // and id.
            case 1:
                GameState.clearSelection();
                if (this.selectedTarget != null) {
                    NetSender.getInstance().sendCommand((byte) 7, this.selectedTarget.name, (short) this.selectedTarget.id, (byte) 0);
                }
                break;
            case 2:
                GameState.clearSelection();
                if (this.selectedTarget != null) {
                    NetSender.getInstance().sendCommand((byte) 16, this.selectedTarget.name, (short) this.selectedTarget.id, (byte) 0);
                }
                break;
            case 3:
                commitInput();
        }

    }

    public final void onClick() {
        // Starts at the last row and scans back to the newest header, which becomes selected; an
        // empty list leaves lastIndex at -1.
        this.lastIndex = super.detailList.size() - 1;

        for(int row = this.lastIndex; row >= 0; --row) {
            ChatLine line;
            if ((line = (ChatLine)super.detailList.get(row)).lineSpan > 0) {
                this.lastIndex = row;
                break;
            }
        }

        // Then old messages are trimmed, the view scrolls to the selection and every timestamp is
        // refreshed.
        this.trimHistory();
        this.updateScroll2();
        this.tickPending();
    }

    public final void paint(Painter painter) {
        if (this.inputField != null) {
            this.inputField.draw(painter);
        }

        // A panel at the bottom of the log shows the speech icon with the stats value, or the zero
        // label when the value is 0 or less; positions differ between touch and key layouts.
        BaseHandler.drawPanel(painter, this.posX, this.posY + this.bubbleHeight - TextBox.height(), 60 - this.shadowOffset, TextBox.height() + 1, (byte) 0, 1);
        if (GameState.touchMode) {
            painter.drawImage(BaseHandler.speechIcon, this.posX + 30 - this.shadowOffset / 2, this.posY + this.bubbleHeight - TextBox.height() + 2 + 7, 3);
            if (Anchor.stats.value <= 0) {
                FontSet.boldFont.drawText(painter, GC.zeroLabel, this.posX + 30 - this.shadowOffset / 2, this.posY + this.bubbleHeight - TextBox.height() + 17, 2);
            } else {
                Anchor.stats.drawValue(painter, FontSet.boldFont, this.posX + 18 - this.shadowOffset / 2, this.posY + this.bubbleHeight - TextBox.height() + 17, 0);
            }
        } else if (Anchor.stats.value <= 0) {
            painter.drawImage(BaseHandler.speechIcon, this.posX + 10 - this.shadowOffset / 2, this.posY + this.bubbleHeight - TextBox.height() + 2 + 10, 3);
            FontSet.boldFont.drawText(painter, GC.zeroLabel, this.posX + 37 - this.shadowOffset / 2, this.posY + this.bubbleHeight - TextBox.height() + 17 - 12, 2);
        } else {
            painter.drawImage(BaseHandler.speechIcon, this.posX + 16 - this.shadowOffset / 2, this.posY + this.bubbleHeight - TextBox.height() + 2 + 10, 3);
            Anchor.stats.drawValue(painter, FontSet.boldFont, this.posX + 39 - this.shadowOffset / 2, this.posY + this.bubbleHeight - TextBox.height() + 17 - 11, 0);
        }

        // Clips to the bubble area, less the input field height when there is one or plus
        // shadowOffset when there is none, and shifts by the scroll offset so rows are placed by
        // index.
        painter.setClipRect(this.posX - this.shadowOffset, this.posY - 2, this.width + (this.shadowOffset << 1), this.bubbleHeight - (this.inputField != null ? this.inputField.height : -this.shadowOffset) + 2);
        painter.translate(0, -this.scrollBar.offset);
        // Starting four rows early lets a bubble whose header is above the top still be drawn:
        // offset 100 with lineHeight 20 gives 100 / 20 - 4 = 1.
        this.firstVisibleRow = this.scrollBar.offset / GameState.lineHeight - 4;
        if (this.firstVisibleRow < 0) {
            this.firstVisibleRow = 0;
        }

        this.lastVisibleRow = this.firstVisibleRow + this.startIndex;

        for(int row = this.firstVisibleRow; row <= this.lastVisibleRow; ++row) {
            if (row < super.detailList.size() && row >= 0) {
                ChatLine line;
                if ((line = (ChatLine)super.detailList.get(row)).lineSpan > 0) {
                    // The bubble spans lineSpan rows, timestamp row included, and is highlighted
                    // for the selected header.
                    this.drawBubble(painter, line.kind, line.colorId, this.shadowOffset, GameState.lineHeight * line.lineSpan - 2, this.posY + row * GameState.lineHeight, row == this.lastIndex);
                    // Kind 2 text is drawn with the font for iconId; other kinds go through
                    // drawLabel with the row's icon id.
                    if (line.kind == 2) {
                        BaseHandler.iconById(line.iconId).drawText(painter, line.text, this.posX + this.shadowOffset + 2, this.posY + row * GameState.lineHeight, 0);
                    } else {
                        BaseHandler.drawLabel(painter, line.text, this.posX + this.shadowOffset + 2, this.posY + row * GameState.lineHeight + 1, 0, line.iconId, 7);
                    }

                    // While Container is open, flagged messages get a small labelled panel on the
                    // last row of their bubble.
                    if (line.flag > -1 && Container.isOpen()) {
                        BaseHandler.drawPanel(painter, this.posX + this.shadowOffset + 2, this.posY + row * GameState.lineHeight + (line.lineSpan - 1) * GameState.lineHeight - 2, 30, GameState.lineHeight - 5, (byte) 3, 1);
                        FontSet.boldFont.drawText(painter, GC.flagLabel, this.posX + this.shadowOffset + 2 + 15, this.posY + row * GameState.lineHeight + (line.lineSpan - 1) * GameState.lineHeight - 2, 2);
                    }
                } else if (line.expireTime > -1L) {
                    // timestamp line that follows each message
                    FontSet.smallFont.drawText(painter, line.label, this.posX - this.shadowOffset + this.width, this.posY + row * GameState.lineHeight - 2, 1);
                } else {
                    BaseHandler.iconById(line.iconId).drawText(painter, line.text, this.posX + this.shadowOffset + 2, this.posY + row * GameState.lineHeight, 0);
                }

                // The suffix is drawn at the bubble's right edge.
                if (line.suffix.length() > 0) {
                    FontSet.boldFont.drawText(painter, line.suffix, this.posX + this.width - this.shadowOffset, this.posY + row * GameState.lineHeight + 1, 1);
                }
            }
        }

        super.paint(painter);
    }

    public final void update() {
        this.scrollBar.animate();
        if (this.inputField != null) {
            this.inputField.update();
        }

        // Every 500 ticks the timestamps are refreshed; trimming happens only while the log is
        // scrolled to its end.
        if (GameState.tick % 500 == 0) {
            this.tickPending();
            if (this.scrollBar.offset == this.scrollBar.maxOffset) {
                this.trimHistory();
            }
        }

    }

    private void tickPending() {
        for(int row = 0; row < super.detailList.size(); ++row) {
            ChatLine line;
            // Only rows whose expireTime is above 0 are ticked.
            if ((line = (ChatLine)super.detailList.get(row)).expireTime > 0L) {
                line.tick();
            }
        }

    }

    public final void onShow() {
        ChatLine selected = null;
        int target = this.lastIndex;
        // Key codes 2 and 8 step one row up or down from the selected header; the search below
        // then goes on in that direction to the nearest header.
        if (GameState.keys[2]) {
            GameState.consumeKey(2);
            if (target > 0) {
                --target;
            }
        } else if (GameState.keys[8]) {
            GameState.consumeKey(8);
            if (target < super.detailList.size() - 1) {
                ++target;
            }
        }

        if (target != this.lastIndex) {
            // Example: a two-line message fills rows 0 and 1 with its timestamp at 2, and the next
            // header is row 3. Up from 3 tries 2, 1, 0 and selects 0; down from 0 tries 1, 2, 3
            // and selects 3. With no header in that direction lastIndex stays as it was.
            if (target < this.lastIndex) {
                for(int row = target; row >= 0; --row) {
                    if ((selected = (ChatLine)super.detailList.get(row)).lineSpan > 0) {
                        this.lastIndex = row;
                        break;
                    }
                }
            } else {
                for(int row = target; row < super.detailList.size(); ++row) {
                    if ((selected = (ChatLine)super.detailList.get(row)).lineSpan > 0) {
                        this.lastIndex = row;
                        break;
                    }
                }
            }

            this.selectedChatLine = selected;
            // The active button is cleared and set again only if a flagged header is found.
            this.activeButton = null;
            if (Container.isOpen()) {
                if (this.lastIndex >= 0 && this.lastIndex < super.detailList.size()) {
                    // walk back over message headers; a flagged message becomes the reply target
                    for(int row = this.lastIndex; row >= 0; --row) {
                        ChatLine header;
                        if ((header = (ChatLine)super.detailList.get(row)).lineSpan > 0) {
                            if (header.flag < 0) {
                                break;
                            }

                            if (header.flag == 1) {
                                // The target is built from senderId, with the sender's name and
                                // the message id as its id.
                                this.selectedTarget = new Item3(header.senderId);
                                this.selectedTarget.name = header.senderName;
                                this.selectedTarget.id = header.msgId;
                                this.activeButton = this.pendingView;
                                break;
                            }
                        }
                    }
                }
            }

            this.updateScroll2();
        }

        super.onShow();
    }

    /**
     * Scrolls so the row after the selected message sits a quarter of the bubble height below the
     * top: lastIndex 10, span 3, lineHeight 20 and bubbleHeight 200 give 13 * 20 - 50 = 210. The
     * span comes from selectedChatLine, the line chosen by the last key step.
     */
    private void updateScroll2() {
        int row = this.lastIndex;
        if (this.selectedChatLine != null) {
            row += this.selectedChatLine.lineSpan;
        }

        int position = row * GameState.lineHeight - this.bubbleHeight / 4;
        this.scrollBar.setPosition(position);
    }

    public final void onHide() {
        // Handles a tap on the log: the row is found by adding the scroll offset, the press is
        // consumed, and a tap below the last row does nothing more.
        this.scrollBar.updateY();
        if (this.inputField != null) {
            this.inputField.onHide();
        }

        if (GameState.mousePressed && super.detailList.size() > 0 && GameState.inside(this.posX, this.posY, this.width, this.bubbleHeight)) {
            GameState.mousePressed = false;
            int clickedRow;
            if ((clickedRow = (GameState.mouseY - this.posY + this.scrollBar.offset) / GameState.lineHeight) < 0 || clickedRow >= super.detailList.size()) {
                return;
            }

            this.lastIndex = clickedRow;
            if (this.lastIndex >= 0 && this.lastIndex < super.detailList.size()) {
                // The tapped row is moved back to its message's header, and only that one header
                // is checked.
                for(int row = this.lastIndex; row >= 0; --row) {
                    ChatLine line;
                    if ((line = (ChatLine)super.detailList.get(row)).lineSpan > 0) {
                        this.lastIndex = row;
                        if (line.flag < 0) {
                            return;
                        }

                        // A flagged header selects its sender as target and presses pendingView,
                        // only while Container is open and Player.hpRegen is 0, 1 or 2.
                        if (line.flag == 1 && Container.isOpen() && (Player.hpRegen == 0 || Player.hpRegen == 1 || Player.hpRegen == 2)) {
                            this.selectedTarget = new Item3(line.senderId);
                            this.selectedTarget.name = line.senderName;
                            this.selectedTarget.id = line.msgId;
                            this.pendingView.press();
                            return;
                        }

                        return;
                    }
                }
            }
        }

    }

    public final void addMessage(short msgId, String message, String sender, String suffix, byte kind, byte flag, short senderId, long expireTime) {
        // Empty messages are ignored. The sender goes on its own line before the text, except for
        // kind 2, where it shares the first line.
        if (message.length() > 0) {
            if (kind != 2) {
                message = sender + "\n" + message;
            } else {
                message = sender + " " + message;
            }

            String[] wrapped;
            ChatLine[] lines;
            // Wrapped to the viewport width less 12, then turned into rows; if createItems returns
            // null nothing is added.
            if ((lines = ChatItem.createItems(wrapped = FontSet.textWrapper.wrap(message, GameState.viewport.width - 12), (byte) 0)) != null) {
                for(int index = 0; index < lines.length; ++index) {
                    if (index == 0) {
                        // Only non-kind-2 headers get the suffix and a colour: 1 for kind 1, 2 for
                        // kind 0.
                        if (kind != 2) {
                            lines[0].suffix = suffix;
                            if (kind == 1) {
                                lines[0].colorId = 1;
                            } else if (kind == 0) {
                                lines[0].colorId = 2;
                            }
                        }

                        // lineSpan counts the wrapped rows plus the timestamp row added below, so
                        // a three-line message has span 4; the header-only data lives on this
                        // first row.
                        lines[0].lineSpan = (byte)(lines.length + 1);
                        lines[0].kind = kind;
                        lines[0].flag = flag;
                        lines[0].senderName = sender;
                        lines[0].senderId = senderId;
                        // A header whose first line equals the player's own name shows
                        // GC.unknownName with icon 4.
                        if (lines[0].text.compareTo(GameScreen.world.playerName) == 0) {
                            lines[0].text = GC.unknownName;
                            lines[0].iconId = 4;
                        }
                    }

                    // Every row, timestamp included, carries the message id.
                    lines[index].msgId = msgId;
                    super.detailList.add(lines[index]);
                }

                ChatLine timeLine;
                (timeLine = new ChatLine("", (byte) 0)).expireTime = expireTime;
                // The timestamp label is computed at once rather than at the next 500-tick refresh
                // in update.
                timeLine.tick();
                timeLine.msgId = msgId;
                super.detailList.add(timeLine);
            }

            // The layout is extended by the wrapped line count only when there is something to
            // scroll.
            this.updateScroll();
            if (this.scrollMax > 0) {
                this.updateLayout(wrapped.length, (byte) 1);
            }
        }

    }

    private void trimHistory() {
        int messageCount = 0;

        // keeps the newest 30 messages, removes everything older
        for(int row = super.detailList.size() - 1; row >= 0; --row) {
            ChatLine line;
            // Counting runs from the newest row backward, and a header is counted only after its
            // continuation and timestamp rows below it were kept, so messages are removed whole;
            // null rows are removed too. lastIndex drops by one for each removed row above it, so
            // it still points at the same header.
            if ((line = (ChatLine)super.detailList.get(row)) != null && messageCount <= 30) {
                if (line.lineSpan > 0) {
                    ++messageCount;
                }
            } else {
                super.detailList.remove(row);
                if (row < this.lastIndex) {
                    --this.lastIndex;
                }
            }
        }

        // Relayout and rescroll run only when the count went past the limit.
        if (messageCount > 30) {
            this.updateScroll();
            if (this.scrollMax > 0) {
                this.updateLayout(0, (byte) 0);
            }

            this.updateScroll2();
        }

    }
}
