/*
 * Shows a scrolling message list in which each message is stored as several rows: a head row with
 * lineCount > 0, its wrapped text pieces, and a separator carrying a timer. lastIndex marks the
 * selected head. Key moves (onResize) and pointer taps (reset) move it, and render highlights that
 * head's bubble. A head with priority 1 turns its sender into selectedItem, which menu commands
 * 0–2 use to open a dialog or send a network request. tick refreshes the separator timers every
 * 500 frames and trims old messages while the view sits at the bottom.
 */
package game.ui;

// 消息的滚动列表面板，支持选取和上下文菜单
// 继承 ChatEntry，滚动管理
public final class PageListPanel extends ChatEntry {
    /**
     * Fired when a priority-1 head is tapped; onResize makes it the active button.
     */
    Button selectButton;        // 选择按钮
    /**
     * headerButton and footerButton are offered together in the dialog that command 0 opens.
     */
    Button headerButton;
    Button footerButton;
    Button dialogButton;
    /**
     * Sender of the last priority-1 head chosen; commands 0–2 use its name and pageId and do
     * nothing useful while it is null.
     */
    private Friend selectedItem;      // 当前选中项
    /**
     * Last row looked at by a key move; its lineCount pushes the scroll target further down.
     */
    private ListEntry hoverRow;
    /**
     * The row window that render draws, recomputed every frame.
     */
    private int firstVisibleRow;
    private int lastVisibleRow;

    public PageListPanel(String title, byte kind) {
        // The kind argument is unused; the base always gets 3.
        super(title, (byte) 3);
    }

    // 处理菜单命令
    public final void handleAction(int commandId, int param) {
        // 0 opens an action dialog titled with the sender's name, 1 and 2 close the menu and send
        // request 7 or 16 with the sender's name and pageId, and 3 sends the typed message.
        switch (commandId) {
            case 0:
                if (selectedItem != null) {
                    ObjectList actions = new ObjectList();
                    actions.add(headerButton);
                    actions.add(footerButton);
                    GameState.showDialog(selectedItem.name + Strings.titleSuffix, actions, true);
                    return;
                }
                break;
            case 1:
                GameState.closeMenu();
                if (selectedItem != null) {
                    Network2.getInstance().send((byte) 7, selectedItem.name, (short) selectedItem.pageId, (byte) 0);
                    return;
                }
                break;
            case 2:
                GameState.closeMenu();
                if (selectedItem != null) {
                    Network2.getInstance().send((byte) 16, selectedItem.name, (short) selectedItem.pageId, (byte) 0);
                    return;
                }
                break;
            case 3:
                sendMessage();
                break;
        }
    }

    // 选中最后一条消息并刷新列表
    public final void onClick() {
        // Selects the newest row with lineCount > 0; if there is none, the last row stays
        // selected, or -1 when the list is empty. The list is then trimmed, scrolled to the
        // selection and its timers refreshed.
        lastIndex = super.messages.size() - 1;
        for (int i = lastIndex; i >= 0; i--) {
            ListEntry entry = (ListEntry) super.messages.get(i);
            if (entry.lineCount > 0) {
                lastIndex = i;
                break;
            }
        }
        trimEntries();
        updateScrollPosition();
        tickEntries();
    }

    // 绘制消息列表
    public final void render(ScreenCanvas canvas) {
        if (balloon != null) {
            balloon.paint(canvas);
        }
        // 底部栏
        BasePacketHandler.drawPanel(canvas, x, y + height - LineMetrics.lineHeight(), 60 - shadowOffset, LineMetrics.lineHeight() + 1, (byte) 0, 1);
        if (GameState.touchMode) {
            canvas.drawImage(BasePacketHandler.panelImage, x + 30 - shadowOffset / 2, y + height - LineMetrics.lineHeight() + 2 + 7, 3);
            if (Counters.counter.value <= 0) {
                Fonts.smallFont.draw(canvas, Strings.noneText, x + 30 - shadowOffset / 2, y + height - LineMetrics.lineHeight() + 17, 2);
            } else {
                Counters.counter.drawValue(canvas, Fonts.smallFont, x + 18 - shadowOffset / 2, y + height - LineMetrics.lineHeight() + 17, 0);
            }
        } else if (Counters.counter.value <= 0) {
            canvas.drawImage(BasePacketHandler.panelImage, x + 10 - shadowOffset / 2, y + height - LineMetrics.lineHeight() + 2 + 10, 3);
            Fonts.smallFont.draw(canvas, Strings.noneText, x + 37 - shadowOffset / 2, y + height - LineMetrics.lineHeight() + 17 - 12, 2);
        } else {
            canvas.drawImage(BasePacketHandler.panelImage, x + 16 - shadowOffset / 2, y + height - LineMetrics.lineHeight() + 2 + 10, 3);
            Counters.counter.drawValue(canvas, Fonts.smallFont, x + 39 - shadowOffset / 2, y + height - LineMetrics.lineHeight() + 17 - 11, 0);
        }
        // 绘制滚动消息
        canvas.setClipRect(x - shadowOffset, y - 2, width + (shadowOffset << 1), height - (balloon != null ? balloon.originY : -shadowOffset) + 2);
        canvas.translate(0, -scrollBar.position);
        // Drawing starts 4 rows above the first visible row because a head draws one bubble over
        // all of its lineCount rows, so a head just above the top must still be drawn: position
        // 140 with rowHeight 14 starts at row 6.
        firstVisibleRow = scrollBar.position / GameState.rowHeight - 4;
        if (firstVisibleRow < 0) {
            firstVisibleRow = 0;
        }
        // The window is firstIndex rows long, and rows beyond the list are skipped.
        lastVisibleRow = firstVisibleRow + firstIndex;
        for (int row = firstVisibleRow; row <= lastVisibleRow; row++) {
            if (row >= super.messages.size() || row < 0) {
                continue;
            }
            ListEntry entry = (ListEntry) super.messages.get(row);
            // The bubble is sized to all of the message's rows and highlighted when this head is
            // the selection; when priority is set and ItemInfo is enabled, a marker goes on the
            // message's last line.
            if (entry.lineCount > 0) {
                drawBubble(canvas, entry.type, entry.style, shadowOffset,
                        GameState.rowHeight * entry.lineCount - 2,
                        y + row * GameState.rowHeight,
                        row == lastIndex);
                if (entry.type == 2) {
                    BasePacketHandler.getIcon(entry.icon).draw(canvas, entry.text, x + shadowOffset + 2, y + row * GameState.rowHeight, 0);
                } else {
                    BasePacketHandler.drawLabel(canvas, entry.text, x + shadowOffset + 2, y + row * GameState.rowHeight + 1, 0, entry.icon, 7);
                }
                if (entry.priority > -1 && ItemInfo.isEnabled()) {
                    // 在消息末行绘制标记
                    BasePacketHandler.drawPanel(canvas, x + shadowOffset + 2, y + row * GameState.rowHeight + (entry.lineCount - 1) * GameState.rowHeight - 2, 30, GameState.rowHeight - 5, (byte) 3, 1);
                    Fonts.smallFont.draw(canvas, Strings.markerText, x + shadowOffset + 2 + 15, y + row * GameState.rowHeight + (entry.lineCount - 1) * GameState.rowHeight - 2, 2);
                }
            } else if (entry.timer > -1L) {
                Fonts.numberFont.draw(canvas, entry.altText, x - shadowOffset + width, y + row * GameState.rowHeight - 2, 1);
            } else {
                BasePacketHandler.getIcon(entry.icon).draw(canvas, entry.text, x + shadowOffset + 2, y + row * GameState.rowHeight, 0);
            }
            if (entry.label.length() > 0) {
                Fonts.smallFont.draw(canvas, entry.label, x + width - shadowOffset, y + row * GameState.rowHeight + 1, 1);
            }
        }
        super.render(canvas);
    }

    // 每帧更新
    public final void tick() {
        // Timers and trimming run only on frames where frameTime is a multiple of 500, and
        // trimming runs only while the view is scrolled to the very bottom.
        scrollBar.applyMomentum();
        if (balloon != null) {
            balloon.update();
        }
        if (GameState.frameTime % 500 == 0) {
            tickEntries();
            if (scrollBar.position == scrollBar.maxOffset) {
                trimEntries();
            }
        }
    }

    private void tickEntries() {
        // Only rows with a positive timer are refreshed.
        for (int i = 0; i < super.messages.size(); i++) {
            ListEntry entry = (ListEntry) super.messages.get(i);
            if (entry.timer > 0L) {
                entry.updateTimer();
            }
        }
    }

    // 用上下键切换选中的消息
    public final void onResize() {
        // Key 2 steps up and key 8 steps down by one row, and each key is cleared so a press acts
        // once. The search then looks in that direction for the nearest head: from head 5, up to
        // row 4 whose head is row 2 gives lastIndex 2. If no head is found, lastIndex stays and
        // hoverRow is the last row looked at.
        int targetIndex = lastIndex;
        if (GameState.keyStates[2]) {
            GameState.clearKey(2);
            if (targetIndex > 0) {
                targetIndex--;
            }
        } else if (GameState.keyStates[8]) {
            GameState.clearKey(8);
            if (targetIndex < super.messages.size() - 1) {
                targetIndex++;
            }
        }
        if (targetIndex != lastIndex) {
            ListEntry prev = null;
            if (targetIndex < lastIndex) {
                for (int i = targetIndex; i >= 0; i--) {
                    prev = (ListEntry) super.messages.get(i);
                    if (prev.lineCount > 0) {
                        lastIndex = i;
                        break;
                    }
                }
            } else {
                for (int i = targetIndex; i < super.messages.size(); i++) {
                    prev = (ListEntry) super.messages.get(i);
                    if (prev.lineCount > 0) {
                        lastIndex = i;
                        break;
                    }
                }
            }
            hoverRow = prev;
            // activeButton is cleared first, so only a priority-1 head leaves selectButton active.
            activeButton = null;
            if (ItemInfo.isEnabled()) {
                PageListPanel panel = this;
                if (panel.lastIndex >= 0 && panel.lastIndex < panel.messages.size()) {
                    // Scans back to the first head row, the selected one: a negative priority
                    // stops there, and priority 1 sets selectedItem from it.
                    for (int i = panel.lastIndex; i >= 0; i--) {
                        ListEntry current = (ListEntry) panel.messages.get(i);
                        if (current.lineCount > 0) {
                            if (current.priority < 0) {
                                break;
                            }
                            if (current.priority == 1) {
                                panel.selectedItem = new Friend(current.senderId);
                                panel.selectedItem.name = current.senderName;
                                panel.selectedItem.pageId = current.pageId;
                                panel.activeButton = panel.selectButton;
                            }
                            break;
                        }
                    }
                }
            }
            updateScrollPosition();
        }
        // The base handler runs every frame, whether the selection moved or not.
        super.onResize();
    }

    private void updateScrollPosition() {
        // The head row plus the hovered row's lineCount is placed a quarter of the panel from the
        // top: lastIndex 10, lineCount 3, rowHeight 14 and height 200 give 13*14 - 50 = 132.
        int scrollTarget = lastIndex;
        if (hoverRow != null) {
            scrollTarget += hoverRow.lineCount;
        }
        int offset = scrollTarget * GameState.rowHeight - height / 4;
        scrollBar.setOffset(offset);
    }

    // 处理指针点击，选取被点中的消息
    public final void reset() {
        // Consumes a click inside the panel, maps it to a row as (pointerY - y + position) /
        // rowHeight, then moves the selection back to that row's head; with no head at or above
        // the row, the tapped row stays selected.
        scrollBar.updateDragY();
        if (balloon != null) {
            balloon.reset();
        }
        if (GameState.clicked && super.messages.size() > 0 && GameState.isPointerIn(x, y, width, height)) {
            GameState.clicked = false;
            int row = (GameState.pointerY - y + scrollBar.position) / GameState.rowHeight;
            if (row >= 0 && row < super.messages.size()) {
                lastIndex = row;
                PageListPanel panel = this;
                if (panel.lastIndex >= 0 && panel.lastIndex < panel.messages.size()) {
                    for (int i = panel.lastIndex; i >= 0; i--) {
                        ListEntry entry = (ListEntry) panel.messages.get(i);
                        if (entry.lineCount > 0) {
                            panel.lastIndex = i;
                            // selectButton fires only for a priority-1 head while ItemInfo is
                            // enabled and interactionMode is 0, 1 or 2; other heads only move the
                            // selection.
                            if (entry.priority >= 0 && entry.priority == 1
                                    && ItemInfo.isEnabled()
                                    && (Player.interactionMode == 0
                                            || Player.interactionMode == 1
                                            || Player.interactionMode == 2)) {
                                panel.selectedItem = new Friend(entry.senderId);
                                panel.selectedItem.name = entry.senderName;
                                panel.selectedItem.pageId = entry.pageId;
                                panel.selectButton.fire();
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    // 按宽度折行后追加消息，末尾附加一条计时分隔行
    public final void addMessage(short pageId, String text, String senderName, String label, byte style, byte priority, short senderId, long timer) {
        // Empty text adds nothing at all.
        if (text.length() > 0) {
            ListEntry[] entries = null;
            String content;
            // Style 2 puts the name and the text on one line; the other styles put the name on its
            // own line, so the first wrapped piece is the name.
            if (style != 2) {
                content = senderName + "\n" + text;
            } else {
                content = senderName + " " + text;
            }
            // Lines are wrapped to the layout width minus 12 pixels, and each line becomes one
            // row.
            String[] lines = Fonts.textFont.wrap(content, GameState.layoutInfo.width - 12);
            entries = ChatEntry.toPieces(lines, (byte) 0);
            if (entries != null) {
                for (int i = 0; i < entries.length; i++) {
                    if (i == 0) {
                        // For styles other than 2 the head carries the label, style 1 stays 1 and
                        // style 0 becomes 2.
                        if (style != 2) {
                            entries[0].label = label;
                            if (style == 1) {
                                entries[0].style = 1;
                            } else if (style == 0) {
                                entries[0].style = 2;
                            }
                        }
                        // The head's lineCount counts its pieces plus the separator, so its bubble
                        // covers the separator too: two wrapped lines give 3.
                        entries[0].lineCount = (byte)(entries.length + 1);
                        entries[0].type = style;
                        entries[0].priority = priority;
                        entries[0].senderName = senderName;
                        entries[0].senderId = senderId;
                        // A head piece equal to the player's own name is shown as anonymousName
                        // with icon 4.
                        if (entries[0].text.compareTo(World.game.ownName) == 0) {
                            entries[0].text = Strings.anonymousName;
                            entries[0].icon = 4;
                        }
                    }
                    entries[i].pageId = pageId;
                    super.messages.add(entries[i]);
                }
                // The separator carries the timer and is updated at once so its text exists before
                // the first tick; it and every piece get the message's pageId.
                ListEntry separator = new ListEntry("", (byte) 0);
                separator.timer = timer;
                separator.updateTimer();
                separator.pageId = pageId;
                super.messages.add(separator);
            }
            // The height is recomputed even when no pieces were made; the scroll by the wrapped
            // line count runs only when there is content.
            updateHeight();
            if (contentHeight > 0) {
                updateScroll(lines.length, (byte)1);
            }
        }
    }

    // 裁剪过长的消息列表，最多保留 30 条
    private void trimEntries() {
        // Walks from newest to oldest, counting rows with lineCount > 0; once the count exceeds
        // 30, every older row is removed, as is any null row. The 31st counted row and the rows
        // after it survive, so 40 heads keep 31.
        int count = 0;
        int index = super.messages.size() - 1;
        while (index >= 0) {
            ListEntry e = (ListEntry) super.messages.get(index);
            if (e == null || count > 30) {
                super.messages.remove(index);
            } else if (e.lineCount > 0) {
                count++;
            }
            index--;
        }
        // Height and scroll are refreshed whenever more than 30 rows were counted, even when
        // exactly 31 existed and nothing was removed.
        if (count > 30) {
            updateHeight();
            if (contentHeight > 0) {
                updateScroll(0, (byte)0);
            }
            updateScrollPosition();
        }
    }
}
