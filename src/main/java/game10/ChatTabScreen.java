/*
 * Shows a boxed chat window: a scrollable strip of tabs across the header, one ChatBubble per
 * conversation, above the message lines and optional input field of the selected tab.
 * insertMessage finds or creates the tab whose fullText matches a sender name and appends the
 * line. selectTab makes a tab current and rebuilds the message scroller at the bottom. render lays
 * the tabs out so the selected one is twice as wide as the rest. Two DragScrollers hold the
 * horizontal tab offset and the vertical message offset, moved by keys, pointer drags and the tick
 * in onClose. handleMouse, onKey, onClose and updateScroll use activeTab directly, so selectTab
 * must have picked a tab before they run.
 */
package game10;

public class ChatTabScreen extends MenuScreen2 {
    public int posX;
    public int posY;
    public int width;
    public int height;
    public int padding;
    public int innerX;
    public int innerY;
    public int innerWidth;
    public int innerHeight;
    public int headerHeight;
    public int visibleRows;
    public int rowWidth;
    /**
     * Index into tabs of the current tab. selectTab stores it even when it is out of range, and in
     * that case activeTab keeps pointing at the previous tab.
     */
    public int selectedIndex;
    /**
     * Holds ChatBubble objects, matched against sender names by fullText. The close action never
     * removes index 0.
     */
    public ObjectList tabs;
    /**
     * Set only by selectTab to tabs[selectedIndex]. render, the key and pointer handlers and
     * updateScroll all read it.
     */
    public ChatBubble activeTab;
    private DragScroller messageScroll;
    private DragScroller tabScroll;
    private MenuButton allTabButton;
    private MenuButton openButton;
    private MenuButton bottomButton;
    /**
     * First message row render draws, two rows before the row at the scroll position and floored
     * at 0. Recomputed on every render.
     */
    private int scrollOffset;
    private int lastRow;

    public ChatTabScreen() {
        this.width = 225;
        this.height = 194;
        this.padding = 5;
        this.selectedIndex = 0;
        this.tabs = new ObjectList("ChatTabScreen.vecTabChat");

        // Keeps the window on screen and leaves the bar plus 10 pixels of vertical room.
        if (this.width > GameCanvas.screenWidth) {
            this.width = GameCanvas.screenWidth;
        }

        if (this.height > GameCanvas.screenHeight - GameState2.barHeight - 10) {
            this.height = GameCanvas.screenHeight - GameState2.barHeight - 10;
        }

        // Centred horizontally. Outside the compact layout it is also raised by half the bar
        // height, which keeps it centred in the space above the bar.
        this.posX = GameCanvas.halfWidth - this.width / 2;

        if (GameState2.compactLayout) {
            this.posY = GameCanvas.halfHeight - this.height / 2;
        } else {
            this.posY = GameCanvas.halfHeight - this.height / 2 - GameState2.barHeight / 2;
        }

        this.headerHeight = 24;
        // The header height is used as a horizontal margin too. With the full 225 width this gives
        // innerWidth = 225 - 48 - 10 = 167.
        this.innerX = this.posX + this.headerHeight + this.padding;
        this.innerY = this.posY + this.headerHeight + this.padding;
        // Leaves room for the header, one padding above and two below. At full size 194 - 24 - 5 -
        // 10 = 155.
        this.innerHeight = this.height - this.headerHeight - this.padding - (this.padding << 1);
        this.innerWidth = this.width - (this.headerHeight << 1) - (this.padding << 1);
        // Two extra rows so that rows cut by the clip at the top and bottom edges are still drawn
        // while scrolling.
        this.visibleRows = this.innerHeight / GameState2.rowHeight + 2;
        this.messageScroll = new DragScroller();
        this.tabScroll = new DragScroller();
        this.rowWidth = 60;
        // The ids 0 to 3 given to the four buttons are the action numbers handleAction switches
        // on.
        this.allTabButton = new MenuButton(Strings.allLabel, 0, this);

        if (GameState2.compactLayout) {
            this.allTabButton.setBounds(this.posX + this.width - this.headerHeight / 2,
                    this.posY + this.headerHeight / 10 + this.padding / 2 + (this.headerHeight / 5 << 1),
                    Component.anchorRight, "");
        } else {
            this.allTabButton = Assets.wrapButton(this.allTabButton, 1);
        }

        this.focusButton = this.allTabButton;
        this.defaultButton = this.focusButton;
        this.openButton = new MenuButton(Strings.allLabel + " " + Strings.openLabel, 1, this);
        new MenuButton(Strings.allLabel + " " + Strings.closeLabel, 2, this);
        this.bottomButton = new MenuButton(Strings.bottomLabel, 3, this);
    }

    public final void requestRedraw() {
        GameState2.redrawMode = 2;
    }

    @Override public final void enter(MenuScreen2 previous) {
        // Trim long histories of ordinary tabs down to their last 30 lines.
        for (int i = 0; i < this.tabs.size(); ++i) {
            ChatBubble tab;
            // Tabs of types 3 and 5 are never trimmed. Trimming starts above 40 lines and cuts
            // back to 30, so it repeats only after ten more lines arrive. For example, 45 lines
            // lose their 15 oldest.
            if ((tab = (ChatBubble) this.tabs.get(i)).bubbleType != 3 && tab.bubbleType != 5
                && tab.details.size() > 40) {
                int excess = tab.details.size() - 30;

                for (int removed = 0; removed < excess; ++removed) {
                    // Removing index 0 each time drops the oldest lines first.
                    tab.details.removeAt(0);
                }
            }
        }

        // Reselecting refreshes activeTab, clears its unread mark and rebuilds the scroller before
        // the base screen takes over.
        this.selectTab(this.selectedIndex);
        super.enter(previous);
    }

    /**
     * action is the button id from the constructor; value is not read.
     */
    public void handleAction(int action, int value) {
        switch (action) {
            case 0:
                this.openButton.activate();
                return;
            case 1:
                // Returns to the parent screen, passing it its own parent as the screen it came
                // from. Without a parent this screen is popped off the stack.
                if (this.parent != null) {
                    this.parent.enter(((MenuScreen2) this.parent).parent);
                    return;
                }

                GameState2.screenStack.popScreen();
                return;
            case 2:
                // The first tab cannot be closed, so closing it falls back to the open button
                // instead.
                if (this.selectedIndex == 0) {
                    this.openButton.activate();
                    return;
                }

                if (this.selectedIndex >= 0 && this.selectedIndex < this.tabs.size()) {
                    this.tabs.removeAt(this.selectedIndex);
                }

                // After a removal the index is clamped to the new last tab and selected again, so
                // activeTab does not keep a removed tab.
                this.selectedIndex = Assets.clampIndex(this.selectedIndex, this.tabs.size() - 1, false);
                this.selectTab(this.selectedIndex);
                if (this.tabs.size() == 1 && !GameState2.compactLayout) {
                    this.allTabButton.text = Strings.allLabel;
                    return;
                }
                break;
            case 3:
                // Sends only when the selected tab has an input field, labelled with the player's
                // name.
                if (this.activeTab != null && this.activeTab.inputField != null) {
                    this.activeTab.sendChat(GameScreen.player.label);
                    return;
                }
        }

    }

    /**
     * Draws the parent screen underneath, then the window and message frame. Next come the tab
     * strip, clipped to the header and shifted by the tab scroller, then the selected tab's input
     * field and visible message rows. The base screen's buttons and the scrollbar go last, on top.
     */
    @Override public void render(Painter painter) {
        if (this.parent != null) {
            this.parent.render(painter);
        }

        GameState2.drawGameBackground(painter);
        Component.drawBox(painter, this.posX, this.posY, this.width, this.height);
        Assets.drawFrame(painter, this.innerX - this.padding, this.innerY - this.padding,
                this.innerWidth + (this.padding << 1), this.innerHeight + (this.padding << 1), (byte) 0, 4);
        painter.setClip(this.posX + this.headerHeight / 2, this.posY, this.width - this.headerHeight,
                this.headerHeight + (this.padding << 1));
        painter.translate(-this.tabScroll.position, 0);
        int tabX = this.innerX;

        int i;
        ChatBubble tab;
        // Tabs before the selected one are drawn left to right, each half of rowWidth wide.
        for (i = 0; i < this.selectedIndex && i < this.tabs.size(); ++i) {
            tab = (ChatBubble) this.tabs.get(i);
            int frameStyle = 2;
            // An unread tab switches between styles 1 and 2 every 4 ticks. iconIndex shifts the
            // phase so the tabs do not all blink together.
            if (tab.unread && (tab.iconIndex + GameState2.globalTick) % 8 < 4) {
                frameStyle = 1;
            }

            Assets.drawFrame(painter, tabX, this.posY + this.headerHeight / 10 + this.padding / 2, this.rowWidth / 2,
                    this.headerHeight / 5 << 2, (byte) 1, frameStyle);
            Fonts.font.drawString(painter, tab.shortText, tabX + 2,
                    this.posY + this.headerHeight / 10 + this.padding / 2 + 2, 0);
            tabX += this.rowWidth / 2;
        }

        // Tabs after the selected one are drawn from the last one backwards. Their x is shifted by
        // an extra half width because the selected tab takes a full rowWidth. With rowWidth 60 and
        // selectedIndex 2: tabs 0 and 1 sit at +0 and +30, the selected tab at +60, and tab 3 at
        // 30 + 3*30 = +120.
        for (i = this.tabs.size() - 1; i > this.selectedIndex && i < this.tabs.size()
            && i >= 0; --i) {
            tab = (ChatBubble) this.tabs.get(i);
            int frameStyle = 2;
            if (tab.unread && (tab.iconIndex + GameState2.globalTick) % 8 < 4) {
                frameStyle = 1;
            }

            Assets.drawFrame(painter, this.innerX + this.rowWidth / 2 + i * (this.rowWidth / 2),
                    this.posY + this.headerHeight / 10 + this.padding / 2, this.rowWidth / 2 + 1,
                    this.headerHeight / 5 << 2, (byte) 1, frameStyle);
            Fonts.font.drawString(painter, tab.shortText,
                    this.innerX + this.rowWidth / 2 + i * (this.rowWidth / 2) + 4,
                    this.posY + this.headerHeight / 10 + this.padding / 2 + 2, 0);
        }

        if (this.activeTab != null) {
            // The selected tab is drawn last, at full rowWidth, so it covers the edges of its
            // neighbours.
            Assets.drawFrame(painter, this.innerX + this.rowWidth / 2 * this.selectedIndex,
                    this.posY + this.headerHeight / 10 + this.padding / 2, this.rowWidth,
                    this.headerHeight / 5 << 2, (byte) 1, 4);
            int iconShift = 0;
            // The status icon appears only on the first tab, and only while chat is not locked. It
            // pushes the label 9 pixels right.
            if (this.selectedIndex == 0 && !GameState2.isChatLocked()) {
                iconShift = 9;
                Images.statusIcons.drawIcon(
                        GameState2.iconMode == 0 ? GameState2.activeIcon : 3, this.innerX
                                + this.rowWidth / 2 * this.selectedIndex + 9,
                        this.posY + this.headerHeight / 10 + this.padding / 2 + 2 + 5, 0, 3, painter);
            }

            // The label x is the middle of the selected tab, plus the icon shift.
            Fonts.labelFont.drawString(painter, this.activeTab.displayText, this.innerX
                    + this.rowWidth / 2 * this.selectedIndex + this.rowWidth / 2 + iconShift,
                    this.posY + this.headerHeight / 10 + this.padding / 2 + 2, 2);
            GameState2.drawGameBackground(painter);
            if (this.activeTab.inputField != null) {
                this.activeTab.inputField.render(painter);
            }

            // Clips to the message area. It is shortened by the input field's height, or
            // lengthened by one padding when the tab has no input field.
            painter.setClip(this.innerX - this.padding, this.innerY - this.padding,
                    this.innerWidth + (this.padding << 1),
                    this.innerHeight
                        - (this.activeTab.inputField != null
                            ? this.activeTab.inputField.height
                            : -this.padding)
                        + 2);
            painter.translate(0, -this.messageScroll.position);
            // Rows are drawn at their unscrolled y under a translation by the scroll position.
            // With rowHeight 12 and position 60, drawing starts at row 60/12 - 2 = 3 and covers
            // visibleRows more.
            this.scrollOffset = this.messageScroll.position / GameState2.rowHeight - 2;
            if (this.scrollOffset < 0) {
                this.scrollOffset = 0;
            }

            this.lastRow = this.scrollOffset + this.visibleRows;

            // Rows past the end of the tab's history are skipped, so short histories need no
            // clamping of lastRow.
            for (int row = this.scrollOffset; row <= this.lastRow; ++row) {
                if (row < this.activeTab.details.size() && row >= 0) {
                    ChatLine line;
                    Assets.getImage((line = (ChatLine) this.activeTab.details.get(row)).imageId)
                          .drawAt(painter, line.text, this.innerX,
                                  this.innerY + row * GameState2.rowHeight, 0);
                }
            }
        }

        GameState2.drawGameBackground(painter);
        super.render(painter);
        // The scrollbar is drawn only when the history is taller than the visible area.
        if (this.activeTab != null && this.messageScroll.maxOffset > 0) {
            this.activeTab.background.render(painter);
        }

    }

    /**
     * Ticks the parent first, then advances both scrollers. It then gives the active tab's
     * background the message scroll position and range so it follows the scroll, and updates the
     * input field.
     */
    public void onClose() {
        if (this.parent != null) {
            this.parent.onClose();
        }

        this.tabScroll.tick();
        this.messageScroll.tick();
        if (this.activeTab != null) {
            this.activeTab.background.resize(this.messageScroll.position, this.messageScroll.maxOffset);
        }

        if (this.activeTab.inputField != null) {
            this.activeTab.inputField.update();
        }

        super.onClose();
    }

    /**
     * Only one of the four keys is handled per call, in the order left, right, up, down. Each key
     * is consumed so it does not repeat.
     */
    public void handleKeys() {
        int previous = this.selectedIndex;
        if (GameState2.keyStates[4]) {
            GameState2.consumeKey(4);
            if (this.selectedIndex > 0) {
                --this.selectedIndex;
            }
        } else if (GameState2.keyStates[6]) {
            GameState2.consumeKey(6);
            if (this.selectedIndex < this.tabs.size() - 1) {
                ++this.selectedIndex;
            }
        } else if (GameState2.keyStates[2]) {
            GameState2.consumeKey(2);
            // Up and down move the target offset by one row, clamped to [0, maxOffset]. The
            // scroller's tick then moves position towards it.
            this.messageScroll.offset -= GameState2.rowHeight;
            if (this.messageScroll.offset < 0) {
                this.messageScroll.offset = 0;
            }
        } else if (GameState2.keyStates[8]) {
            GameState2.consumeKey(8);
            this.messageScroll.offset += GameState2.rowHeight;
            if (this.messageScroll.offset > this.messageScroll.maxOffset) {
                this.messageScroll.offset = this.messageScroll.maxOffset;
            }
        }

        // When the tab changes it is selected, and the tab strip scrolls so the middle of the new
        // selected tab sits near the window centre.
        if (previous != this.selectedIndex) {
            this.selectTab(this.selectedIndex);
            this.tabScroll.setOffset(
                this.innerX + this.selectedIndex * this.rowWidth / 2 + this.rowWidth / 2 - this.width / 2);
        }

        super.handleKeys();
        this.refreshLayout();
    }

    /**
     * Runs only the base screen's key handling, without tab switching, scrolling or the layout
     * refresh.
     */
    public final void handleBaseKeys() {
        super.handleKeys();
    }

    public void handleMouse() {
        int clicked;
        // Lets both scrollers follow pointer drags before the click is tested.
        this.tabScroll.updateX();
        this.messageScroll.updateY();
        if (GameState2.hitTest(this.posX + this.headerHeight / 2, this.posY, this.width - this.headerHeight,
                this.headerHeight + (this.padding << 1))) {
            // Turns the pointer x into a slot of half rowWidth. Slots after the selected tab are
            // one lower, because it fills two slots. With rowWidth 60, selectedIndex 1 and the
            // pointer 100 px right of innerX: 100/30 = 3, which becomes tab 2. At 70 px the result
            // is 1, the selected tab, and nothing changes.
            clicked = (this.tabScroll.position + GameState2.pointerX - this.innerX) / (this.rowWidth / 2);
            if (clicked > this.selectedIndex) {
                --clicked;
            }

            if (clicked >= 0 && clicked < this.tabs.size() && clicked != this.selectedIndex) {
                this.selectTab(clicked);
            }
        }

        if (this.activeTab.inputField != null) {
            this.activeTab.inputField.handleClick();
        }

        super.handleMouse();
    }

    public final void onKey(int key) {
        if (this.activeTab.inputField != null) {
            this.activeTab.inputField.onKey(key);
        }

        super.onKey(key);
    }

    /**
     * mode 0 rebuilds the scroller and jumps straight to the newest line. mode 1 recomputes the
     * range after lines are added and keeps the view where the reader left it. addedLines is used
     * only by mode 1.
     */
    public final void updateScroll(int addedLines, byte mode) {
        int viewHeight = this.innerHeight;
        if (this.activeTab.inputField != null) {
            viewHeight -= this.activeTab.inputField.height;
        }

        if (this.activeTab != null) {
            if (mode == 1) {
                int oldOffset = this.messageScroll.offset;
                int anchor;
                // Offset 0 or at the bottom counts as following the newest line (anchor 0).
                // Further than one view above the bottom keeps the old offset (anchor 1). Within
                // one view of the bottom shifts down by the added rows (anchor 2).
                if (oldOffset != 0 && oldOffset != this.messageScroll.maxOffset) {
                    if (oldOffset < this.messageScroll.maxOffset - this.innerHeight) {
                        anchor = 1;
                    } else {
                        anchor = 2;
                    }
                } else {
                    anchor = 0;
                }

                if (this.messageScroll == null) {
                    this.messageScroll = new DragScroller(this.innerX, this.innerY, this.innerWidth, viewHeight, 0,
                            0, this.activeTab.details.size() * GameState2.rowHeight - viewHeight, true);
                } else {
                    // maxOffset = lines * rowHeight - viewHeight, floored at 0. With 20 lines of
                    // 12 pixels and a view of 155, that is 240 - 155 = 85.
                    this.messageScroll.maxOffset = this.activeTab.details.size() * GameState2.rowHeight
                        - viewHeight;
                    if (this.messageScroll.maxOffset < 0) {
                        this.messageScroll.maxOffset = 0;
                    }
                }

                if (anchor == 0) {
                    this.messageScroll.setOffset(this.messageScroll.maxOffset);
                } else if (anchor == 1) {
                    this.messageScroll.setOffset(oldOffset);
                    // Setting position as well as offset stops the view from sliding back to where
                    // it was.
                    this.messageScroll.position = oldOffset;
                } else {
                    this.messageScroll.setOffset(oldOffset + addedLines * GameState2.rowHeight);
                }
            } else if (mode == 0) {
                // A new scroller starts with position at the bottom too, so the newest line shows
                // at once without scrolling.
                this.messageScroll = new DragScroller(this.innerX, this.innerY, this.innerWidth, viewHeight, 0, 0,
                        this.activeTab.details.size() * GameState2.rowHeight - viewHeight, true);
                this.messageScroll.setOffset(this.messageScroll.maxOffset);
                this.messageScroll.position = this.messageScroll.maxOffset;
            }
        }

    }

    /**
     * When Display.isAllowed(2, name) holds, the message is added only if a tab for that name
     * already exists. Otherwise it is added in every case. Either way it is forwarded with type 0
     * and without selecting the tab.
     */
    public final void receiveMessage(String name, String prefix, String text, byte type, boolean select) {
        if (Display.isAllowed(2, name)) {
            for (int i = 0; i < this.tabs.size(); ++i) {
                ChatBubble tab;
                if ((tab = (ChatBubble) this.tabs.get(i)).fullText.compareTo(name) == 0) {
                    this.addMessage(name, prefix, text, (byte) 0, false);
                    return;
                }
            }

        } else {
            this.addMessage(name, prefix, text, (byte) 0, false);
        }
    }

    public final void addMessage(String name, String prefix, String text, byte type, boolean select) {
        insertMessage(name, prefix, text, type, select, -1);
    }

    /**
     * style is passed through to appendMessage. addMessage uses -1.
     */
    public final void insertMessage(String name, String prefix, String text, byte type, boolean select, int style) {
        if (text == null) {
            return;
        }

        if (text.length() > 0) {
            String[] lines;
            // The notification preview is the first wrapped line of the text. "..." is appended
            // when the text wraps onto more lines.
            String preview = (lines = Fonts.font.wrapText(text, ItemPanel.slotWidth - 50))[0];
            if (lines.length > 1) {
                preview = preview + "...";
            }

            Combatant.postMessage(-1, (byte) 2, name, preview, 0, 0);
        }

        // Sender names are matched to tabs by exact fullText, so each name gets at most one tab
        // from here.
        for (int i = 0; i < this.tabs.size(); ++i) {
            ChatBubble tab;
            if ((tab = (ChatBubble) this.tabs.get(i)).fullText.compareTo(name) == 0) {
                if (select) {
                    this.selectedIndex = i;
                }

                if (text.length() > 0) {
                    tab.appendMessage(prefix + text, name, style);
                }

                return;
            }
        }

        // An unknown sender gets a new tab at the end, built with the given type. Empty text
        // creates the tab with no line.
        ChatBubble newTab = new ChatBubble(name, type);
        if (text.length() > 0) {
            newTab.appendMessage(prefix + text, name, style);
        }

        this.tabs.add(newTab);
        if (select) {
            this.selectedIndex = this.tabs.size() - 1;
        }

        if (!GameState2.compactLayout) {
            this.allTabButton.text = Strings.allLabel;
        }

        // The strip needs (tabs + 1) half-width slots, because the selected tab is double width.
        // With 7 tabs, rowWidth 60 and innerWidth 167: 8*30 - 167 = 73 pixels of scroll. The range
        // is only raised here, never lowered.
        int overflow = (this.tabs.size() + 1) * this.rowWidth / 2 - this.innerWidth;
        if (overflow > 0) {
            this.tabScroll.maxOffset = overflow;
        }

    }

    /**
     * Out-of-range indices are stored but select nothing.
     */
    public void selectTab(int index) {
        this.selectedIndex = index;
        if (this.selectedIndex < 0 || this.selectedIndex >= this.tabs.size()) {
            return;
        }

        this.activeTab = (ChatBubble) this.tabs.get(this.selectedIndex);
        Combatant entry;
        // Clears the highlight of the first entry in the current menu's list that has kind 2 and
        // the tab's name.
        if (GameState2.currentMenu != null && ((ScrollMenu) GameState2.currentMenu).itemList != null) {
            for (int i = 0; i < ((ScrollMenu) GameState2.currentMenu).itemList.size(); ++i) {
                if ((entry = (Combatant) ((ScrollMenu) GameState2.currentMenu).itemList.get(i))
                    .name.compareTo(this.activeTab.fullText) == 0 && entry.kindCode == 2) {
                    entry.highlighted = false;
                    break;
                }
            }
        }

        this.activeTab.unread = false;
        // Each selection rebuilds the scroller and shows the newest line.
        this.updateScroll(0, (byte) 0);
        // Soft-key commands depend on whether the selected tab has an input field.
        if (GameState2.hasSoftKeys() && this.activeTab != null) {
            if (this.activeTab.inputField != null) {
                if (!GameState2.compactLayout) {
                    this.centerButton = this.activeTab.inputField.actionButton;
                }

                this.activeTab.inputField.setFocused(true);
                // The right soft key becomes the bottom button, whose id 3 sends the chat.
                this.rightButton = this.bottomButton;
            } else {
                this.centerButton = null;
                this.rightButton = null;
            }
        }

        // Selecting the tab named Strings.defaultTab empties the player's pending chat input.
        if (this.activeTab.fullText.compareTo(Strings.defaultTab) == 0) {
            Player.chatInput = "";
        }
    }

    /**
     * Rebuilds the tab scroller over the header strip. Its range uses the same (tabs + 1)
     * half-width formula as insertMessage.
     */
    public final void resetTabScroll() {
        this.tabScroll = new DragScroller(this.posX, this.posY, this.innerWidth,
                this.headerHeight + (this.padding << 1), 0, 0, (this.tabs.size() + 1) * this.rowWidth / 2 - this.innerWidth, true);
    }
}
