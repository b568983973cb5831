/*
 * Keeps a chat history as a flat list of lines, draws the visible part under a scroll offset, and
 * lets the user pick a message by tap or by up/down keys. Each message added by addMessage becomes
 * a header line, its wrapped continuation lines and a trailing timestamp line, all tagged with the
 * same message id. Selection always settles on a header (a line with lineCount above zero), and a
 * header whose badge is 1 can fill selectedItem. The action ids 0–2 then confirm and send a
 * request naming that sender. trimEntries caps the history and scrollToSelection keeps the chosen
 * header in view, so both run after any change to the list.
 */
package game9;

public final class ChatLog extends ChatItem {
    /**
     * Shown on a qualifying tap in handleClick and made the active widget by key navigation when a
     * badge-1 sender is found.
     */
    Widget menuPanel;
    /**
     * Placed with cancelButton in the confirmation dialog that action 0 opens.
     */
    Widget confirmButton;
    Widget cancelButton;
    Widget actionButton;
    /**
     * Sender of the chosen badge-1 message; actions 0, 1 and 2 do nothing while it is null.
     */
    private Friend selectedItem;
    /**
     * Last line examined by the key scan; scrollToSelection adds its lineCount to the target row.
     */
    private Line lastSelected;
    /**
     * Row window used by render: firstVisible starts four rows above the top of the viewport, and
     * lastVisible is firstLine rows after it.
     */
    private int firstVisible;
    private int lastVisible;


    /**
     * The rows argument is not used; the superclass always receives 3.
     */
    public ChatLog(String title, byte rows) {
        super(title, (byte) 3);
    }

    public final void onAction(int actionId, int data) {
        // Action 0 asks for confirmation, 1 and 2 close that dialog and send request type 7 or 16
        // with the sender's name and message id, and 3 sends and clears.
        switch (actionId) {
            case 0:
                if (this.selectedItem != null) {
                    ObjectList dialogWidgets = new ObjectList();
                    dialogWidgets.add(this.confirmButton);
                    dialogWidgets.add(this.cancelButton);
                    GameState.showDialog(new StringBuffer(String.valueOf(this.selectedItem.name)).append(Strings.friendPromptSuffix).toString(), dialogWidgets, true);
                    return;
                }
                break;
            case 1:
                GameState.closeDialog();
                if (this.selectedItem != null) {
                    Network.getInstance().sendAction((byte) 7, this.selectedItem.name, (short) this.selectedItem.messageId, (byte) 0);
                    return;
                }
                break;
            case 2:
                GameState.closeDialog();
                if (this.selectedItem != null) {
                    Network.getInstance().sendAction((byte) 16, this.selectedItem.name, (short) this.selectedItem.messageId, (byte) 0);
                    return;
                }
                break;
            case 3:
                sendAndClear();
                break;
        }
    }

    public final void onRelease() {
        // Starts at the last line and walks back to the newest header; on an empty list the index
        // stays at -1.
        this.selectedLineIndex = super.details.size() - 1;
        for (int i = this.selectedLineIndex; i >= 0; i--) {
            Line entry;
            if ((entry = (Line) super.details.get(i)).lineCount > 0) {
                this.selectedLineIndex = i;
                break;
            }
        }
        // Trim first so the scroll target is computed on the final list, then refresh the time
        // labels.
        trimEntries();
        scrollToSelection();
        tickTimers();
    }

    public final void render(Painter g) {
        if (this.menu != null) {
            this.menu.render(g);
        }
        BaseHandler.drawBox(g, this.left, (this.top + this.boxHeight) - Settings.barHeight(), 60 - this.shadowWidth, Settings.barHeight() + 1, (byte) 0, 1);
        if (GameState.touchScreen) {
            g.drawImage(BaseHandler.chatIcon, (this.left + 30) - (this.shadowWidth / 2), (this.top + this.boxHeight) - Settings.barHeight() + 2 + 7, 3);
            if (Colors.chatTarget.length <= 0) {
                Fonts.labelFont.drawString(g, Strings.noTargetText, (this.left + 30) - (this.shadowWidth / 2), (this.top + this.boxHeight) - Settings.barHeight() + 17, 2);
            } else {
                Colors.chatTarget.draw(g, Fonts.labelFont, (this.left + 18) - (this.shadowWidth / 2), (this.top + this.boxHeight) - Settings.barHeight() + 17, 0);
            }
        } else if (Colors.chatTarget.length <= 0) {
            g.drawImage(BaseHandler.chatIcon, (this.left + 10) - (this.shadowWidth / 2), (this.top + this.boxHeight) - Settings.barHeight() + 2 + 10, 3);
            Fonts.labelFont.drawString(g, Strings.noTargetText, ((this.left + 37) - (this.shadowWidth / 2)), ((this.top + this.boxHeight) - Settings.barHeight()) + 17 - 12, 2);
        } else {
            g.drawImage(BaseHandler.chatIcon, (this.left + 16) - (this.shadowWidth / 2), (this.top + this.boxHeight) - Settings.barHeight() + 2 + 10, 3);
            Colors.chatTarget.draw(g, Fonts.labelFont, ((this.left + 39) - (this.shadowWidth / 2)), ((this.top + this.boxHeight) - Settings.barHeight()) + 17 - 11, 0);
        }
        // Clip height is boxHeight minus the menu height when a menu is open, otherwise boxHeight
        // plus shadowWidth, in each case with two extra pixels.
        g.setClip(this.left - this.shadowWidth, this.top - 2, this.width + (this.shadowWidth << 1), this.boxHeight - (this.menu != null ? this.menu.height : -this.shadowWidth) + 2);
        g.translate(0, -this.scrollBar.offset);
        // Example: offset 200 and rowHeight 20 give row 10, so drawing starts at row 6. The four
        // extra rows let a multi-row bubble that begins above the viewport still be drawn.
        this.firstVisible = (this.scrollBar.offset / GameState.rowHeight) - 4;
        if (this.firstVisible < 0) {
            this.firstVisible = 0;
        }
        this.lastVisible = this.firstVisible + this.firstLine;
        for (int i = this.firstVisible; i <= this.lastVisible; i++) {
            // Rows past the end of the list are skipped, so lastVisible may overrun the list size.
            if (i < super.details.size() && i >= 0) {
                Line entry;
                if ((entry = (Line) super.details.get(i)).lineCount > 0) {
                    // A bubble spans lineCount rows less two pixels and is highlighted when its
                    // index is the selected one.
                    drawBubble(g, entry.type, entry.style, this.shadowWidth, (entry.lineCount * GameState.rowHeight) - 2, this.top + (i * GameState.rowHeight), i == this.selectedLineIndex);
                    if (entry.type == 2) {
                        BaseHandler.getIcon(entry.color).drawString(g, entry.text, this.left + this.shadowWidth + 2, this.top + (i * GameState.rowHeight), 0);
                    } else {
                        BaseHandler.drawText(g, entry.text, (this.left + this.shadowWidth) + 2, (this.top + (i * GameState.rowHeight)) + 1, 0, entry.color, 7);
                    }
                    if (entry.badge > -1 && ClanData.isRankValid()) {
                        BaseHandler.drawBox(g, (this.left + this.shadowWidth) + 2, ((this.top + (i * GameState.rowHeight)) + (GameState.rowHeight * (entry.lineCount - 1))) - 2, 30, GameState.rowHeight - 5, (byte) 3, 1);
                        Fonts.labelFont.drawString(g, Strings.badgeText, (this.left + this.shadowWidth + 2) + 15, ((this.top + (i * GameState.rowHeight)) + (GameState.rowHeight * (entry.lineCount - 1))) - 2, 2);
                    }
                } else if (entry.timestamp > -1L) {
                    Fonts.plainFont.drawString(g, entry.timeText, (this.left - this.shadowWidth) + this.width, (this.top + (i * GameState.rowHeight)) - 2, 1);
                } else {
                    BaseHandler.getIcon(entry.color).drawString(g, entry.text, this.left + this.shadowWidth + 2, this.top + (i * GameState.rowHeight), 0);
                }
                if (entry.prefix.length() > 0) {
                    Fonts.labelFont.drawString(g, entry.prefix, ((this.left + this.width) - this.shadowWidth), (this.top + (i * GameState.rowHeight)) + 1, 1);
                }
            }
        }
        super.render(g);
    }

    public final void tick() {
        this.scrollBar.update();
        if (this.menu != null) {
            this.menu.tick();
        }
        // Every 500 frames the time labels are refreshed. Old entries are trimmed only while the
        // view is scrolled fully to the bottom, so lines do not vanish under a reader scrolled
        // back.
        if (GameState.frameCount % 500 == 0) {
            tickTimers();
            if (this.scrollBar.offset == this.scrollBar.maxOffset) {
                trimEntries();
            }
        }
    }

    private void tickTimers() {
        for (int i = 0; i < super.details.size(); i++) {
            Line entry;
            // Only lines with a positive timestamp are refreshed, though render also shows time
            // text for a timestamp of zero.
            if ((entry = (Line) super.details.get(i)).timestamp > 0L) {
                entry.refreshTime();
            }
        }
    }

    public final void handleKeys() {
        // Keys 2 and 8 move one row up or down, bounded to the list. The scan below then skips on
        // in the same direction to the next header.
        int newSelection = this.selectedLineIndex;
        if (GameState.keyStates[2]) {
            GameState.releaseKey(2);
            if (newSelection > 0) {
                newSelection--;
            }
        } else if (GameState.keyStates[8]) {
            GameState.releaseKey(8);
            if (newSelection < super.details.size() - 1) {
                newSelection++;
            }
        }
        if (newSelection != this.selectedLineIndex) {
            Line entry = null;
            if (newSelection < this.selectedLineIndex) {
                // If no header is found, selectedLineIndex is left unchanged but lastSelected
                // still ends as the last line examined, or null when the loop never ran.
                for (int i = newSelection; i >= 0; i--) {
                    if ((entry = (Line) super.details.get(i)).lineCount > 0) {
                        this.selectedLineIndex = i;
                        break;
                    }
                }
            } else {
                for (int i = newSelection; i < super.details.size(); i++) {
                    if ((entry = (Line) super.details.get(i)).lineCount > 0) {
                        this.selectedLineIndex = i;
                        break;
                    }
                }
            }
            this.lastSelected = entry;
            // Clearing the widget here means the menu stays active only if the clan scan below
            // finds a badge-1 sender.
            this.activeWidget = null;
            if (ClanData.isRankValid()) {
                ChatLog g = this;
                if (this.selectedLineIndex >= 0 && g.selectedLineIndex < ((ChatItem) g).details.size()) {
                    // Scans headers backwards from the selection and stops at the first one with a
                    // negative badge. The first header with badge 1 on the way sets the sender and
                    // menu and ends the scan.
                    for (int i = g.selectedLineIndex; i >= 0; i--) {
                        Line entry2;
                        if ((entry2 = (Line) ((ChatItem) g).details.get(i)).lineCount > 0) {
                            if (entry2.badge < 0) {
                                break;
                            }
                            if (entry2.badge == 1) {
                                // A fresh Friend is built from the header's sender id, name and
                                // message id each time, so the actions always use the current
                                // selection.
                                g.selectedItem = new Friend(entry2.senderId);
                                g.selectedItem.name = entry2.senderName;
                                g.selectedItem.messageId = entry2.messageId;
                                g.activeWidget = g.menuPanel;
                                break;
                            }
                        }
                    }
                }
            }
            scrollToSelection();
        }
        super.handleKeys();
    }

    private void scrollToSelection() {
        int selection = this.selectedLineIndex;
        if (this.lastSelected != null) {
            selection += this.lastSelected.lineCount;
        }
        // Example: index 10, lastSelected spanning 3 rows, rowHeight 20 and boxHeight 200 give 13
        // * 20 - 50 = 210, which puts the end of the message a quarter of the box below the top.
        int scrollTo = (selection * GameState.rowHeight) - (this.boxHeight / 4);
        this.scrollBar.scrollTo(scrollTo);
    }

    public final void handleClick() {
        int selectedLine;
        this.scrollBar.handleDrag();
        if (this.menu != null) {
            this.menu.handleClick();
        }
        if (GameState.mouseClicked && super.details.size() > 0 &&
                GameState.isPointerIn(this.left, this.top, this.width, this.boxHeight)) {
            GameState.mouseClicked = false;
            // Tapped row is the pointer's height inside the box plus the scroll offset, divided by
            // rowHeight. Example: mouseY 150, top 50, offset 40 and rowHeight 20 give row 7. The
            // click is consumed even when the row falls outside the list.
            if ((selectedLine = ((GameState.mouseY - this.top) + this.scrollBar.offset) / GameState.rowHeight) >= 0 &&
                    selectedLine < super.details.size()) {
                this.selectedLineIndex = selectedLine;
                ChatLog g = this;
                if (g.selectedLineIndex < 0 || g.selectedLineIndex >= ((ChatItem) g).details.size()) {
                    return;
                }
                // Walks back from the tapped row to its header and selects it. Only a badge-1
                // header opens the menu, and only with a valid clan rank and a player rank of 0, 1
                // or 2.
                for (int i = g.selectedLineIndex; i >= 0; i--) {
                    Line entry;
                    if ((entry = (Line) ((ChatItem) g).details.get(i)).lineCount > 0) {
                        g.selectedLineIndex = i;
                        if (entry.badge >= 0 && entry.badge == 1) {
                            if (!ClanData.isRankValid()) {
                                return;
                            }
                            if (Player.playerRank != 0 && Player.playerRank != 1 && Player.playerRank != 2) {
                                return;
                            }
                            g.selectedItem = new Friend(entry.senderId);
                            g.selectedItem.name = entry.senderName;
                            g.selectedItem.messageId = entry.messageId;
                            g.menuPanel.show();
                        }
                        return;
                    }
                }
            }
        }
    }

    public final void addMessage(short id, String time, String message, String prefix, byte type, byte isBro, short senderId, long onlineTime) {
        // Messages with an empty time string are dropped entirely.
        if (time.length() > 0) {
            Line onlineUpdate = null;
            String fullMessage;
            // Type 2 keeps the time on the same line after a space; other types put it on a new
            // line. The text is wrapped to the screen width less 12 pixels.
            if (type != 2) {
                fullMessage = new StringBuffer(String.valueOf(message)).append("\n").append(time).toString();
            } else {
                fullMessage = new StringBuffer(String.valueOf(message)).append(" ").append(time).toString();
            }
            String[] wrapped;
            Line[] newEntries = ChatItem.toPieces(wrapped = Fonts.chatFont.wrapText(fullMessage, GameState.screenInfo.width - 12), (byte) 0);
            if (newEntries != null) {
                for (int i = 0; i < newEntries.length; i++) {
                    if (i == 0) {
                        if (type != 2) {
                            newEntries[0].prefix = prefix;
                            if (type == 1) {
                                newEntries[0].style = 1;
                            } else if (type == 0) {
                                newEntries[0].style = 2;
                            }
                        }
                        // The header spans every wrapped piece plus one row for the timestamp line
                        // added after them.
                        newEntries[0].lineCount = (byte) (newEntries.length + 1);
                        newEntries[0].type = type;
                        newEntries[0].badge = isBro;
                        newEntries[0].senderName = message;
                        newEntries[0].senderId = senderId;
                        // When the first piece equals the hero's name it is replaced by the
                        // localised "you" text in colour 4.
                        if (newEntries[0].text.compareTo(GameScreen.hero.name) == 0) {
                            newEntries[0].text = Strings.youText;
                            newEntries[0].color = 4;
                        }
                    }
                    newEntries[i].messageId = id;
                    super.details.add(newEntries[i]);
                }
                (onlineUpdate = new Line("", (byte) 0)).timestamp = onlineTime;
                onlineUpdate.refreshTime();
                onlineUpdate.messageId = id;
                super.details.add(onlineUpdate);
            }
            updateHeight();
            if (this.textHeight > 0) {
                // The added row count uses the wrapped piece count, not lineCount.
                addLines(wrapped.length, (byte) 1);
            }
        }
    }

    private void trimEntries() {
        int entryCount = 0;
        // Walks from the newest line back. Once more than 30 headers have been counted, every
        // older line is removed, as is any null line. Continuation lines sit after their header,
        // so up to 31 messages stay whole.
        for (int i = super.details.size() - 1; i >= 0; i--) {
            Line entry;
            if ((entry = (Line) super.details.get(i)) == null || entryCount > 30) {
                super.details.remove(i);
            } else if (entry.lineCount > 0) {
                entryCount++;
            }
        }
        // Also true when exactly 31 headers exist and nothing was removed; the height and scroll
        // are then recomputed anyway.
        if (entryCount > 30) {
            updateHeight();
            if (this.textHeight > 0) {
                addLines(0, (byte) 0);
            }
            scrollToSelection();
        }
    }
}
