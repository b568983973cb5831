/*
 * Keeps a scrolling chat log in the inherited messages list, where each message becomes a run of
 * rows: rows built from its wrapped lines, the first being a header whose lineCount covers the
 * whole run, followed by a trailing row that holds a timer. addMessage builds these runs, draw
 * paints each header's bubble at lineHeight spacing under a clip shifted by the layout offset, and
 * trimOldRows drops the oldest runs. lastLineIndex marks the selected header; keys (reset), taps
 * (onIdle) and onAction move it, each walking to a header, and updateScrollOffset scrolls toward
 * it. A selected header tagged 1 becomes a Friend in selectedItem, which runAction confirms and
 * sends through Net with code 7 or 16.
 */
package game7;

public final class MessageList extends ChatBubble {
    MenuButton sendButton;
    MenuButton yesButton;
    MenuButton noButton;
    MenuButton closeButton;
    /**
     * Built from the selected header's sender, senderId and channel when its tag is 1; runAction
     * acts on it.
     */
    private Friend selectedItem;
    private MessageRow selectedRow;
    /**
     * These bound the rows that draw visits and are recomputed on every draw.
     */
    private int firstVisibleRow;
    private int lastVisibleRow;

    public MessageList(String label, byte style) {
        super(label, (byte) 3);
    }

    public final void runAction(int id, int world) {
        ObjectList dialogBtns;
        switch (id) {
            // Action 0 asks for confirmation using the sender's id followed by the confirm suffix,
            // offering the yes and no buttons; with no selection it does nothing.
            case 0:
                if (this.selectedItem != null) {
                    dialogBtns = new ObjectList();
                    dialogBtns.add(this.yesButton);
                    dialogBtns.add(this.noButton);
                    GameState.showDialog(new StringBuffer(String.valueOf(this.selectedItem.id)).append(Strings.confirmSuffix).toString(), dialogBtns, true);
                    return;
                }
                return;
            // Actions 1 and 2 close the dialog and send request 7 or 16 with the sender id and the
            // channel code, which is narrowed to a short.
            case 1:
                GameState.dismiss();
                if (this.selectedItem != null) {
                    Net.getInstance().send((byte) 7, this.selectedItem.id, (short) this.selectedItem.code, (byte) 0);
                    return;
                }
                return;
            case 2:
                GameState.dismiss();
                if (this.selectedItem != null) {
                    Net.getInstance().send((byte) 16, this.selectedItem.id, (short) this.selectedItem.code, (byte) 0);
                    return;
                }
                return;
            case 3:
                flushText();
                return;
            default:
                return;
        }
    }

    public final void onAction() {
        // Selects the newest row whose lineCount is above 0. If there is no such row, the last
        // index stays selected, and an empty list gives -1.
        this.lastLineIndex = this.messages.size() - 1;
        for (int i = this.lastLineIndex; i >= 0; i--) {
            MessageRow row;
            if ((row = (MessageRow) this.messages.get(i)).lineCount > 0) {
                this.lastLineIndex = i;
                break;
            }
        }
        trimOldRows();
        updateScrollOffset();
        refreshRows();
    }

    public final void draw(Painter g) {
        if (this.nameTag != null) {
            this.nameTag.draw(g);
        }
        // Status area along the bottom of the box: the bubble image plus either the no-status text
        // or the status entries, at offsets that differ between the touch and key layouts.
        Draw.drawBox(g, this.left, (this.top + this.boxHeight) - Config2.padding(), 60 - this.shadowWidth, Config2.padding() + 1, (byte) 0, 1);
        if (GameState.touchMode) {
            g.drawImage(Draw.bubbleImage, ((this.left + 30) - (this.shadowWidth / 2)) + 0, (((this.top + this.boxHeight) - Config2.padding()) + 2) + 7, 3);
            if (BaseScreen.status.count <= 0) {
                Fonts.regular.drawText(g, Strings.noStatusText, ((this.left + 30) - (this.shadowWidth / 2)) + 0, ((this.top + this.boxHeight) - Config2.padding()) + 8 + 9, 2);
            } else {
                BaseScreen.status.drawWith(g, Fonts.regular, (((this.left - 12) + 30) - (this.shadowWidth / 2)) + 0, ((this.top + this.boxHeight) - Config2.padding()) + 8 + 9, 0);
            }
        } else if (BaseScreen.status.count <= 0) {
            g.drawImage(Draw.bubbleImage, ((this.left + 10) - (this.shadowWidth / 2)) + 0, (((this.top + this.boxHeight) - Config2.padding()) + 2) + 10, 3);
            Fonts.regular.drawText(g, Strings.noStatusText, ((this.left + 37) - (this.shadowWidth / 2)) + 0, ((this.top + this.boxHeight) - Config2.padding()) + 17 - 12, 2);
        } else {
            g.drawImage(Draw.bubbleImage, ((this.left + 16) - (this.shadowWidth / 2)) + 0, (((this.top + this.boxHeight) - Config2.padding()) + 2) + 10, 3);
            BaseScreen.status.drawWith(g, Fonts.regular, ((this.left + 39) - (this.shadowWidth / 2)) + 0, ((this.top + this.boxHeight) - Config2.padding()) + 17 - 11, 0);
        }
        // The clip covers the box widened by shadowWidth on each side; its height shrinks by the
        // name tag's height when a tag is shown, and grows by shadowWidth otherwise.
        g.setClip(this.left - this.shadowWidth, this.top - 2, this.width + (this.shadowWidth << 1), this.boxHeight - (this.nameTag != null ? this.nameTag.height : -this.shadowWidth) + 2);
        // Rows are then drawn at top + i * lineHeight in list coordinates.
        g.translate(0, -this.layout.offset);
        // Starting four rows above the first visible row lets a bubble whose header has scrolled
        // off the top still draw its lower lines: offset 200 with lineHeight 20 starts at row 6
        // instead of 10.
        this.firstVisibleRow = (this.layout.offset / GameState.lineHeight) - 4;
        if (this.firstVisibleRow < 0) {
            this.firstVisibleRow = 0;
        }
        // The loop visits pendingCount + 1 rows and skips any index past the end of the list.
        this.lastVisibleRow = this.firstVisibleRow + this.pendingCount;
        for (int i = this.firstVisibleRow; i <= this.lastVisibleRow; i++) {
            if (i < this.messages.size() && i >= 0) {
                MessageRow row;
                if ((row = (MessageRow) this.messages.get(i)).lineCount > 0) {
                    // A header draws one bubble as tall as its whole run, e.g. lineCount 3 at
                    // lineHeight 20 gives 58 pixels, highlighted when it is the selected header.
                    drawBubble(g, row.kind, row.color, this.shadowWidth, (GameState.lineHeight * row.lineCount) - 2, this.top + (i * GameState.lineHeight), i == this.lastLineIndex);
                    // Kind 2 rows pick a font by the row's icon; other rows are drawn as a label
                    // with that icon.
                    if (row.kind == 2) {
                        Draw.fontAt(row.icon).drawText(g, row.text, this.left + this.shadowWidth + 2, this.top + (i * GameState.lineHeight), 0);
                    } else {
                        Draw.drawLabel(g, row.text, this.left + this.shadowWidth + 2, (this.top + (i * GameState.lineHeight)) + 1, 0, row.icon, 7);
                    }
                    // While Container is enabled, a tagged header shows a tag box on the last line
                    // of its run.
                    if (row.tag > -1 && Container.isEnabled()) {
                        Draw.drawBox(g, this.left + this.shadowWidth + 2, (this.top + (i * GameState.lineHeight)) + ((row.lineCount - 1) * GameState.lineHeight) + (-2), 30, GameState.lineHeight - 5, (byte) 3, 1);
                        Fonts.regular.drawText(g, Strings.tagLabel, (this.left + this.shadowWidth + 2) + 15, ((this.top + (i * GameState.lineHeight)) - 2) + ((row.lineCount - 1) * GameState.lineHeight), 2);
                    }
                } else if (row.timer > -1) {
                    Fonts.small.drawText(g, row.id, (this.left - this.shadowWidth) + this.width, (this.top + (i * GameState.lineHeight)) - 2, 1);
                } else {
                    Draw.fontAt(row.icon).drawText(g, row.text, this.left + this.shadowWidth + 2, this.top + (i * GameState.lineHeight), 0);
                }
                // A non-empty label is drawn right-aligned on any row; addMessage sets it only on
                // headers of kinds other than 2.
                if (row.label.length() > 0) {
                    Fonts.regular.drawText(g, row.label, (this.left + this.width) - this.shadowWidth, this.top + (i * GameState.lineHeight) + 1, 1);
                }
            }
        }
        super.draw(g);
    }

    public final void update() {
        this.layout.applyMomentum();
        if (this.nameTag != null) {
            this.nameTag.update();
        }
        // Every 500 frames the timers are refreshed, and old rows are trimmed only while the view
        // rests at maxOffset, the end where new rows are appended, so nothing is removed while the
        // view is scrolled away from it.
        if (GameState.frameTick % 500 == 0) {
            refreshRows();
            if (this.layout.offset == this.layout.maxOffset) {
                trimOldRows();
            }
        }
    }

    /**
     * Calls expire on each row whose timer is positive; rows with a timer of 0 or below are left
     * alone.
     */
    private void refreshRows() {
        for (int i = 0; i < this.messages.size(); i++) {
            MessageRow row;
            if ((row = (MessageRow) this.messages.get(i)).timer > 0) {
                row.expire();
            }
        }
    }

    public final void reset() {
        MessageRow target = null;
        int index = this.lastLineIndex;
        // Key 2 steps the index one row up and key 8 one row down, staying inside the list.
        if (GameState.keys[2]) {
            GameState.consumeKey(2);
            if (index > 0) {
                index--;
            }
        } else if (GameState.keys[8]) {
            GameState.consumeKey(8);
            if (index < this.messages.size() - 1) {
                index++;
            }
        }
        // The search continues in the same direction until it finds a row whose lineCount is above
        // 0: with headers at 4 and 10, going up from 10 checks 9, 8 and so on, then stops at 4. If
        // no such row exists, lastLineIndex is unchanged.
        if (index != this.lastLineIndex) {
            if (index < this.lastLineIndex) {
                int i = index;
                while (i >= 0) {
                    if ((target = (MessageRow) this.messages.get(i)).lineCount > 0) {
                        this.lastLineIndex = i;
                        break;
                    } else {
                        i--;
                    }
                }
            } else {
                int i = index;
                while (i < this.messages.size()) {
                    if ((target = (MessageRow) this.messages.get(i)).lineCount > 0) {
                        this.lastLineIndex = i;
                        break;
                    } else {
                        i++;
                    }
                }
            }
            this.selectedRow = target;
            this.activeButton = null;
            // With Container enabled, a selected header tagged 1 loads selectedItem and makes
            // sendButton active; any other tag leaves selectedItem as it was, and activeButton
            // stays cleared from above.
            if (Container.isEnabled()) {
                MessageList self = this;
                if (self.lastLineIndex >= 0 && self.lastLineIndex < self.messages.size()) {
                    for (int i = self.lastLineIndex; i >= 0; i--) {
                        MessageRow line;
                        if ((line = (MessageRow) self.messages.get(i)).lineCount > 0) {
                            if (line.tag < 0) {
                                break;
                            }
                            if (line.tag == 1) {
                                self.selectedItem = new Friend(line.senderId);
                                self.selectedItem.id = line.sender;
                                self.selectedItem.code = line.channel;
                                self.activeButton = self.sendButton;
                            }
                            break;
                        }
                    }
                }
            }
            updateScrollOffset();
        }
        super.reset();
    }

    /**
     * Scrolls so the row just after the selected run sits a quarter of the box height below the
     * top: lastLineIndex 10, a selected row with lineCount 3, lineHeight 20 and boxHeight 160 give
     * 13*20 - 40 = 220.
     */
    private void updateScrollOffset() {
        int extraLines = this.lastLineIndex;
        if (this.selectedRow != null) {
            extraLines += this.selectedRow.lineCount;
        }
        int scrollTarget = (extraLines * GameState.lineHeight) - (this.boxHeight / 4);
        this.layout.setOffset(scrollTarget);
    }

    public final void onIdle() {
        MessageRow row;
        this.layout.updateVertical();
        if (this.nameTag != null) {
            this.nameTag.onIdle();
        }
        // A press inside the box is consumed even when it hits no row.
        if (GameState.pointerPressed && this.messages.size() > 0 && GameState.hitTest(this.left, this.top, this.width, this.boxHeight)) {
            GameState.pointerPressed = false;
            int index;
            // Index of the tapped row: (pointerY - top + offset) / lineHeight, e.g. (90 + 110) /
            // 20 = 10.
            if ((index = ((GameState.pointerY - this.top) + this.layout.offset) / GameState.lineHeight) >= 0 && index < this.messages.size()) {
                this.lastLineIndex = index;
                MessageList self = this;
                if (self.lastLineIndex >= 0 && self.lastLineIndex < self.messages.size()) {
                    // Walks back to the header of the tapped run and selects it. If that header is
                    // tagged 1, Container is enabled and Hero.maxLevel is 0, 1 or 2, it loads
                    // selectedItem and fires sendButton.
                    for (int i = self.lastLineIndex; i >= 0; i--) {
                        if ((row = (MessageRow) self.messages.get(i)).lineCount > 0) {
                            self.lastLineIndex = i;
                            if (row.tag >= 0 && row.tag == 1 && Container.isEnabled() && (Hero.maxLevel == 0 || Hero.maxLevel == 1 || Hero.maxLevel == 2)) {
                                self.selectedItem = new Friend(row.senderId);
                                self.selectedItem.id = row.sender;
                                self.selectedItem.code = row.channel;
                                self.sendButton.fire();
                                return;
                            }
                            return;
                        }
                    }
                }
            }
        }
    }

    public final void addMessage(short channel, String text, String id, String label, byte kind, byte tag, short senderId, long timer) {
        // Empty text adds nothing, not even a height update.
        if (text.length() > 0) {
            MessageRow[] lines = null;
            String buffer;
            // Kinds other than 2 put the id on its own first line above the text; kind 2 joins the
            // id and text with a space.
            if (kind != 2) {
                buffer = new StringBuffer(String.valueOf(id)).append("\n").append(text).toString();
            } else {
                buffer = new StringBuffer(String.valueOf(id)).append(" ").append(text).toString();
            }
            // Wrapping leaves 12 pixels of the layout width free.
            String[] wrapped = Fonts.wrapper.wrap(buffer, GameState.layoutArea.width - 12);
            // If buildPieces returns null, no rows are added, but the height is still updated.
            if ((lines = ChatBubble.buildPieces(wrapped, (byte) 0)) != null) {
                for (int i = 0; i < lines.length; i++) {
                    if (i == 0) {
                        if (kind != 2) {
                            // Kind 1 gets color 1 and kind 0 gets color 2; other kinds keep the
                            // color of the row they were built with.
                            lines[0].label = label;
                            if (kind == 1) {
                                lines[0].color = 1;
                            } else if (kind == 0) {
                                lines[0].color = 2;
                            }
                        }
                        // The header's lineCount counts every piece plus the trailing timer row
                        // added below, so a message wrapped into 3 pieces spans 4 rows.
                        lines[0].lineCount = (byte) (lines.length + 1);
                        lines[0].kind = kind;
                        lines[0].tag = tag;
                        lines[0].sender = id;
                        lines[0].senderId = senderId;
                        // A header whose first line equals the player's own name shows
                        // Strings.selfName with icon 4 instead.
                        if (lines[0].text.compareTo(GameScreen2.session.playerName) == 0) {
                            lines[0].text = Strings.selfName;
                            lines[0].icon = 4;
                        }
                    }
                    // Every row in the run carries the message's channel.
                    lines[i].channel = channel;
                    this.messages.add(lines[i]);
                }
                MessageRow newRow;
                // The trailing row holds the timer; expire runs once here at creation and later
                // from refreshRows.
                newRow = new MessageRow("", (byte) 0);
                newRow.timer = timer;
                newRow.expire();
                newRow.channel = channel;
                this.messages.add(newRow);
            }
            updateHeight();
            if (this.textHeight > 0) {
                layoutBubble(wrapped.length, (byte) 1);
            }
        }
    }

    // Keeps at most 30 messages, dropping the oldest rows.
    private void trimOldRows() {
        // Walks from the newest row back, counting rows whose lineCount is above 0. The count is
        // tested before it is raised, so removal starts only after the 31st such row has been
        // counted; from then on every older row is removed, as is any null row.
        int activeCount = 0;
        // Walking downward means a removal never shifts the rows that are still to be visited.
        for (int idx = this.messages.size() - 1; idx >= 0; idx--) {
            MessageRow entry;
            if ((entry = (MessageRow) this.messages.get(idx)) == null || activeCount > 30) {
                this.messages.remove(idx);
            } else if (entry.lineCount > 0) {
                activeCount++;
            }
        }
        // Layout and scroll are rebuilt only when the count passed 30.
        if (activeCount > 30) {
            updateHeight();
            if (this.textHeight > 0) {
                layoutBubble(0, (byte) 0);
            }
            updateScrollOffset();
        }
    }
}
