/*
 * Shows chat conversations as a row of tabs above a scrolling message area, drawn on top of
 * whichever screen opened it. Incoming text goes through imp_receiveMessage, imp_appendMessage and
 * imp_addMessage, which find or create the ChatItem whose text matches the sender name and append
 * lines to it. selectTab then makes a tab active, and layoutMessages sizes messageScrollBar to
 * that tab's lines. Keys, touches and button commands all change selectedIndex and pass through
 * selectTab, so activeTab, selectedIndex and both scrollers must stay in step. The layout fields
 * are fixed once in the constructor from the screen size.
 */
package game9;

public class ChatTabScreen extends BaseScreen {
    public int originX;
    public int originY;
    /**
     * Preferred panel size; the constructor shrinks it to fit the screen and keeps room above the
     * bottom bar.
     */
    public int panelWidth = 225;
    public int panelHeight = 194;
    public int padding = 5;
    public int contentX;
    public int contentY;
    public int contentWidth;
    public int contentHeight;
    public int tabSize;
    /**
     * Rows drawn per frame: the rows that fit in the message area plus two spare, so rows that are
     * partly scrolled at either end are still painted.
     */
    public int visibleRowCount;
    /**
     * Width of the selected tab; unselected tabs get half of it, and tab positions are multiples
     * of that half.
     */
    public int tabSpacing;
    /**
     * Holds ChatItem entries; the tab at index 0 cannot be removed by command 2.
     */
    public ObjectList chatTabs = new ObjectList("ChatTabScreen.vecTabChat");
    /**
     * Kept equal to chatTabs.get(selectedIndex) by selectTab; it stays null until a valid tab has
     * been selected.
     */
    public ChatItem activeTab;
    public int selectedIndex = 0;
    /**
     * Vertical scroller for the active tab's lines; its offset is in pixels, and one row is
     * GameState.rowHeight.
     */
    private DragScroller messageScrollBar;
    /**
     * Horizontal scroller for the tab strip, moved when the selection changes so the chosen tab is
     * brought into view.
     */
    private DragScroller tabScrollBar;
    private Widget closeButton;
    private Widget sendButton;
    private Widget clearButton;
    /**
     * Window of message rows painted by drawScreen, recomputed on every draw.
     */
    private int firstVisibleRow;
    private int lastVisibleRow;

    public ChatTabScreen() {
        // The panel is clamped before anything else because every other coordinate is derived from
        // panelWidth and panelHeight.
        if (this.panelWidth > GameCanvas.screenWidth) {
            this.panelWidth = GameCanvas.screenWidth;
        }

        if (this.panelHeight > GameCanvas.screenHeight - GameState.bottomBarHeight - 10) {
            this.panelHeight = GameCanvas.screenHeight - GameState.bottomBarHeight - 10;
        }

        // Centres the panel; on non-wide screens it is lifted by half the bottom bar so it is
        // centred in the space above the bar.
        this.originX = GameCanvas.halfWidth - this.panelWidth / 2;
        if (GameState.wideScreen) {
            this.originY = GameCanvas.halfHeight - this.panelHeight / 2;
        } else {
            this.originY = GameCanvas.halfHeight - this.panelHeight / 2 - GameState.bottomBarHeight / 2;
        }

        this.tabSize = 24;
        this.contentX = this.originX + this.tabSize + this.padding;
        this.contentY = this.originY + this.tabSize + this.padding;
        // Example with the default 225 by 194 panel: contentHeight is 194 - 24 - 5 - 10 = 155 and
        // contentWidth is 225 - 48 - 10 = 167, leaving a tab-size margin on each side.
        this.contentHeight = this.panelHeight - this.tabSize - this.padding - (this.padding << 1);
        this.contentWidth = this.panelWidth - (this.tabSize << 1) - (this.padding << 1);
        this.visibleRowCount = this.contentHeight / GameState.rowHeight + 2;
        this.messageScrollBar = new DragScroller();
        this.tabScrollBar = new DragScroller();
        this.tabSpacing = 60;
        // The ids 0 to 3 given to the widgets here come back as commandId in onButtonPressed.
        this.closeButton = new Widget(Strings.chatLabel, 0, this);
        // On wide screens the close button is placed at the panel's top-right edge; other layouts
        // hand it to BaseHandler.attachHandler instead.
        if (GameState.wideScreen) {
            this.closeButton.setPlacement(
                    this.originX + this.panelWidth - this.tabSize / 2,
                    this.originY + this.tabSize / 10 + this.padding / 2 + (this.tabSize / 5 << 1),
                    Panel4.buttonIcon,
                    ""
            );
        } else {
            this.closeButton = BaseHandler.attachHandler(this.closeButton, 1);
        }

        this.focusWidget = this.closeButton;
        this.lastWidget = this.focusWidget;
        this.sendButton = new Widget(Strings.chatLabel + " " + Strings.closeLabel, 1, this);
        // This widget is registered only through its constructor and is never stored in a field.
        new Widget(Strings.chatLabel + " " + Strings.removeLabel, 2, this);
        this.clearButton = new Widget(Strings.sendLabel, 3, this);
    }

    public final void setActiveMode() {
        GameState.mode = 2;
    }

    public final void enterFrom(BaseScreen lastScreen) {
        // Trim long histories down to their newest lines
        for (int i = 0; i < this.chatTabs.size(); i++) {
            ChatItem chatTab;
            // Tabs of kind 3 or 5 are never trimmed. Trimming starts above 40 lines and cuts down
            // to 30, so it does not run on every entry; for example, 45 lines lose the oldest 15.
            if ((chatTab = (ChatItem)this.chatTabs.get(i)).kind != 3 && chatTab.kind != 5 && chatTab.details.size() > 40) {
                int excess = chatTab.details.size() - 30;

                for (int removed = 0; removed < excess; removed++) {
                    chatTab.details.remove(0);
                }
            }
        }

        // Reselecting makes activeTab, the scroll position and the side menu reflect any trimming.
        this.selectTab(this.selectedIndex);
        super.enterFrom(lastScreen);
    }

    public void onButtonPressed(int commandId, int param) {
        switch (commandId) {
            // Command 0 forwards to the widget stored in sendButton instead of acting itself.
            case 0:
                this.sendButton.activate();
                return;
            case 1:
                // Returns to the screen below and passes that screen its own parent; when there is
                // no parent, the screen stack is popped instead.
                if (super.parentScreen != null) {
                    super.parentScreen.enterFrom(((BaseScreen)super.parentScreen).parentScreen);
                    return;
                }

                GameState.screenStack.pop();
                return;
            case 2:
                // The first tab cannot be removed, so the command falls back to activating
                // sendButton.
                if (this.selectedIndex == 0) {
                    this.sendButton.activate();
                    return;
                }

                if (this.selectedIndex >= 0 && this.selectedIndex < this.chatTabs.size()) {
                    this.chatTabs.remove(this.selectedIndex);
                }

                // The index is brought within the shortened list through BaseHandler.clampIndex
                // before the tab is reselected.
                this.selectedIndex = BaseHandler.clampIndex(this.selectedIndex, this.chatTabs.size() - 1, false);
                this.selectTab(this.selectedIndex);
                // When only one tab is left, the close button's label is reset on non-wide
                // layouts.
                if (this.chatTabs.size() == 1 && !GameState.wideScreen) {
                    this.closeButton.text = Strings.chatLabel;
                    return;
                }
                break;
            case 3:
                // The hero's chat input is sent only when the active tab has a menu.
                if (this.activeTab != null && this.activeTab.menu != null) {
                    this.activeTab.sendChat(GameScreen.hero.chatInput);
                }
        }
    }

    public void drawScreen(Painter painter) {
        // The parent screen is drawn first so the chat panel appears layered over it, and the
        // overlay then covers it.
        if (super.parentScreen != null) {
            super.parentScreen.drawScreen(painter);
        }

        GameState.drawOverlay(painter);
        Panel4.draw(painter, this.originX, this.originY, this.panelWidth, this.panelHeight);
        BaseHandler.drawPanel(
                painter,
                this.contentX - this.padding,
                this.contentY - this.padding,
                this.contentWidth + (this.padding << 1),
                this.contentHeight + (this.padding << 1),
                (byte)0,
                4
        );
        // The clip is limited to the tab strip and shifted by the tab scroller, so tabs scrolled
        // out of the strip are cut off.
        painter.setClip(this.originX + this.tabSize / 2, this.originY, this.panelWidth - this.tabSize, this.tabSize + (this.padding << 1));
        painter.translate(-this.tabScrollBar.offset, 0);
        ChatItem tab = null;
        int tabX = this.contentX;

        int index;
        // Tabs left of the selection sit at contentX + index * 30 with the default spacing; they
        // are drawn left to right, and tabX advances by half the spacing each time.
        for (index = 0; index < this.selectedIndex && index < this.chatTabs.size(); index++) {
            if ((tab = (ChatItem)this.chatTabs.get(index)).flashing) {
                byte style;
                // Flashing tabs switch style every four ticks: style 1 while (blinkPhase +
                // tickCount) % 8 is 0 to 3, and style 2 while it is 4 to 7.
                if ((tab.blinkPhase + GameState.tickCount) % 8 < 4) {
                    style = 1;
                } else {
                    style = 2;
                }

                BaseHandler.drawPanel(
                        painter,
                        tabX,
                        this.originY + this.tabSize / 10 + this.padding / 2,
                        this.tabSpacing / 2,
                        this.tabSize / 5 << 2,
                        (byte)1,
                        style
                );
            } else {
                BaseHandler.drawPanel(painter, tabX, this.originY + this.tabSize / 10 + this.padding / 2, this.tabSpacing / 2, this.tabSize / 5 << 2, (byte)1, 2);
            }

            Fonts.bodyFont.drawText(painter, tab.shortText, tabX + 2, this.originY + this.tabSize / 10 + this.padding / 2 + 2, 0);
            tabX += this.tabSpacing / 2;
        }

        // Tabs right of the selection are drawn from the last one back, each shifted one half-slot
        // right to make room for the double-width selected tab. With spacing 60 and selection 2,
        // tab 3 starts at contentX + 30 + 90 = contentX + 120.
        for (index = this.chatTabs.size() - 1; index > this.selectedIndex && (index < this.chatTabs.size() && index >= 0); index--) {
            if ((tab = (ChatItem)this.chatTabs.get(index)).flashing) {
                if ((tab.blinkPhase + GameState.tickCount) % 8 < 4) {
                    BaseHandler.drawPanel(
                            painter,
                            this.contentX + this.tabSpacing / 2 + index * (this.tabSpacing / 2),
                            this.originY + this.tabSize / 10 + this.padding / 2,
                            this.tabSpacing / 2 + 1,
                            this.tabSize / 5 << 2,
                            (byte)1,
                            1
                    );
                } else {
                    BaseHandler.drawPanel(
                            painter,
                            this.contentX + this.tabSpacing / 2 + index * (this.tabSpacing / 2),
                            this.originY + this.tabSize / 10 + this.padding / 2,
                            this.tabSpacing / 2 + 1,
                            this.tabSize / 5 << 2,
                            (byte)1,
                            2
                    );
                }
            } else {
                BaseHandler.drawPanel(
                        painter,
                        this.contentX + this.tabSpacing / 2 + index * (this.tabSpacing / 2),
                        this.originY + this.tabSize / 10 + this.padding / 2,
                        this.tabSpacing / 2 + 1,
                        this.tabSize / 5 << 2,
                        (byte)1,
                        2
                );
            }

            Fonts.bodyFont.drawText(
                    painter,
                    tab.shortText,
                    this.contentX + this.tabSpacing / 2 + index * (this.tabSpacing / 2) + 4,
                    this.originY + this.tabSize / 10 + this.padding / 2 + 2,
                    0
            );
        }

        // The selected tab is drawn last, a full spacing wide, at contentX + 30 * selectedIndex,
        // so it fills the gap left between its neighbours.
        if (this.activeTab != null) {
            BaseHandler.drawPanel(
                    painter,
                    this.contentX + this.tabSpacing / 2 * this.selectedIndex,
                    this.originY + this.tabSize / 10 + this.padding / 2,
                    this.tabSpacing,
                    this.tabSize / 5 << 2,
                    (byte)1,
                    4
            );
            int iconOffset = 0;
            // Only the first tab carries a face icon, and only while GameState.isBusy is false;
            // its label then moves right by 9 pixels.
            if (this.selectedIndex == 0 && !GameState.isBusy()) {
                iconOffset = 9;
                GameState2.iconSheet.drawIcon(
                        GameState.faceMode == 0 ? GameState.faceIndex : 3,
                        this.contentX + this.tabSpacing / 2 * this.selectedIndex + 9,
                        this.originY + this.tabSize / 10 + this.padding / 2 + 2 + 5,
                        0,
                        3,
                        painter
                );
            }

            Fonts.labelFont.drawText(
                    painter,
                    this.activeTab.abbreviatedText,
                    this.contentX + this.tabSpacing / 2 * this.selectedIndex + this.tabSpacing / 2 + iconOffset,
                    this.originY + this.tabSize / 10 + this.padding / 2 + 2,
                    2
            );
            GameState.drawOverlay(painter);
            if (this.activeTab.menu != null) {
                this.activeTab.menu.draw(painter);
            }

            // The message area shrinks by the menu's height when a menu is shown
            painter.setClip(
                    this.contentX - this.padding,
                    this.contentY - this.padding,
                    this.contentWidth + (this.padding << 1),
                    this.contentHeight - (this.activeTab.menu != null ? this.activeTab.menu.height : -this.padding) + 2
            );
            painter.translate(0, -this.messageScrollBar.offset);
            // Painting starts two rows above the first visible row, clamped at 0, and runs to
            // lastVisibleRow inclusive. Indexes past the end of details are skipped, so short
            // histories draw without running off the list.
            this.firstVisibleRow = this.messageScrollBar.offset / GameState.rowHeight - 2;
            if (this.firstVisibleRow < 0) {
                this.firstVisibleRow = 0;
            }

            this.lastVisibleRow = this.firstVisibleRow + this.visibleRowCount;

            for (int row = this.firstVisibleRow; row <= this.lastVisibleRow; row++) {
                if (row < this.activeTab.details.size() && row >= 0) {
                    Line line;
                    Font font = BaseHandler.fontFor((line = (Line)this.activeTab.details.get(row)).fontId);
                    // Each line is drawn at its absolute row position; the translate above turns
                    // that into the scrolled position.
                    font.drawText(painter, line.text, this.contentX, this.contentY + row * GameState.rowHeight, 0);
                }
            }
        }

        GameState.drawOverlay(painter);
        super.drawScreen(painter);
        // The scroll bubble appears only when the lines are taller than the view.
        if (this.activeTab != null && this.messageScrollBar.maxOffset > 0) {
            this.activeTab.bubbleBox.drawAt(painter);
        }
    }

    public void onUpdate() {
        if (super.parentScreen != null) {
            super.parentScreen.onUpdate();
        }

        // The scrollers are advanced before the bubble reads the message scroller's offset, so the
        // bubble uses this update's position.
        this.tabScrollBar.animate();
        this.messageScrollBar.animate();
        if (this.activeTab != null) {
            this.activeTab.bubbleBox.setPosition(this.messageScrollBar.offset, this.messageScrollBar.maxOffset);
        }

        if (this.activeTab.menu != null) {
            this.activeTab.menu.update();
        }

        super.onUpdate();
    }

    public void handleInput() {
        int previousIndex = this.selectedIndex;
        // Keys 4 and 6 move the selection one tab left or right and stop at the ends. Keys 2 and 8
        // move the message target by one row, kept between 0 and maxOffset. Only one key is
        // handled per call.
        if (GameState.keyDown[4]) {
            GameState.consumeKey(4);
            if (this.selectedIndex > 0) {
                this.selectedIndex--;
            }
        } else if (GameState.keyDown[6]) {
            GameState.consumeKey(6);
            if (this.selectedIndex < this.chatTabs.size() - 1) {
                this.selectedIndex++;
            }
        } else if (GameState.keyDown[2]) {
            GameState.consumeKey(2);
            this.messageScrollBar.targetOffset -= GameState.rowHeight;
            if (this.messageScrollBar.targetOffset < 0) {
                this.messageScrollBar.targetOffset = 0;
            }
        } else if (GameState.keyDown[8]) {
            GameState.consumeKey(8);
            this.messageScrollBar.targetOffset += GameState.rowHeight;
            if (this.messageScrollBar.targetOffset > this.messageScrollBar.maxOffset) {
                this.messageScrollBar.targetOffset = this.messageScrollBar.maxOffset;
            }
        }

        // On a tab change the new tab is centred: with spacing 60, panel width 225 and index 3,
        // the requested offset is contentX + 90 + 30 - 112.
        if (previousIndex != this.selectedIndex) {
            this.selectTab(this.selectedIndex);
            this.tabScrollBar.setOffset(this.contentX + this.selectedIndex * this.tabSpacing / 2 + this.tabSpacing / 2 - this.panelWidth / 2);
        }

        super.handleInput();
        this.syncFocus();
    }

    /**
     * Runs only the base class input handling and skips this screen's own key handling.
     */
    public final void updateBase() {
        super.handleInput();
    }

    public void onTick() {
        this.tabScrollBar.updateX();
        this.messageScrollBar.updateY();
        // A touch inside the tab strip picks the tab under the finger. With spacing 60, no scroll
        // and selection 2, a touch 125 pixels right of contentX gives slot 4; that slot is past
        // the selection, so it maps to tab 3.
        if (GameState.hitTest(this.originX + this.tabSize / 2, this.originY, this.panelWidth - this.tabSize, this.tabSize + (this.padding << 1))) {
            int tabIndex;
            // Tabs after the selected one sit one slot further right
            if ((tabIndex = (this.tabScrollBar.offset + GameState.touchX - this.contentX) / (this.tabSpacing / 2)) > this.selectedIndex) {
                tabIndex--;
            }

            // A touch on the tab that is already selected, or beyond the last tab, changes
            // nothing.
            if (tabIndex >= 0 && tabIndex < this.chatTabs.size() && tabIndex != this.selectedIndex) {
                this.selectTab(tabIndex);
            }
        }

        if (this.activeTab.menu != null) {
            this.activeTab.menu.handleTouch();
        }

        super.onTick();
    }

    /**
     * Rebuilds the tab scroller with a range of (tabs + 1) half-slots minus the content width;
     * with 5 tabs and a width of 167, that is 180 - 167 = 13 pixels.
     */
    public final void resetScrollBar() {
        this.tabScrollBar = new DragScroller(
                this.originX, this.originY, this.contentWidth, this.tabSize + (this.padding << 1), 0, 0, (this.chatTabs.size() + 1) * this.tabSpacing / 2 - this.contentWidth, true
        );
    }

    /**
     * The message range is computed as lines * rowHeight minus the visible height, and the visible
     * height shrinks by the menu's height. Mode 0 rebuilds the scroller and jumps to the newest
     * line, while mode 1 adjusts the existing scroller by addedLines.
     */
    public final void layoutMessages(int addedLines, byte layoutMode) {
        int viewHeight = this.contentHeight;
        if (this.activeTab.menu != null) {
            viewHeight -= this.activeTab.menu.height;
        }

        if (this.activeTab != null) {
            int target;
            byte scrollState;
            // Mode 1 sorts the current target into three states. At the top or the bottom (state
            // 0), the view snaps to the new end. More than one content height above the end (state
            // 1), it stays where it is. Otherwise (state 2), it moves down by addedLines rows.
            if (layoutMode == 1) {
                target = this.messageScrollBar.targetOffset;
                if (target != 0 && target != this.messageScrollBar.maxOffset) {
                    if (target < this.messageScrollBar.maxOffset - this.contentHeight) {
                        scrollState = 1;
                    } else {
                        scrollState = 2;
                    }
                } else {
                    scrollState = 0;
                }

                if (this.messageScrollBar == null) {
                    this.messageScrollBar = new DragScroller(
                            this.contentX, this.contentY, this.contentWidth, viewHeight, 0, 0, this.activeTab.details.size() * GameState.rowHeight - viewHeight, true
                    );
                } else {
                    this.messageScrollBar.maxOffset = this.activeTab.details.size() * GameState.rowHeight - viewHeight;
                    if (this.messageScrollBar.maxOffset < 0) {
                        this.messageScrollBar.maxOffset = 0;
                    }
                }

                if (scrollState == 0) {
                    this.messageScrollBar.setOffset(this.messageScrollBar.maxOffset);
                } else if (scrollState == 1) {
                    this.messageScrollBar.setOffset(target);
                    // The offset is also written directly, so the position changes at once and not
                    // only through setOffset.
                    this.messageScrollBar.offset = target;
                } else {
                    this.messageScrollBar.setOffset(target + addedLines * GameState.rowHeight);
                }
            } else if (layoutMode == 0) {
                this.messageScrollBar = new DragScroller(
                        this.contentX, this.contentY, this.contentWidth, viewHeight, 0, 0, this.activeTab.details.size() * GameState.rowHeight - viewHeight, true
                );
                this.messageScrollBar.setOffset(this.messageScrollBar.maxOffset);
                this.messageScrollBar.offset = this.messageScrollBar.maxOffset;
            }
        }
    }

    /**
     * When BlockListScreen.isAllowed(2, name) holds, a message is added only if a tab with exactly
     * that name already exists; otherwise it is appended without that check.
     */
    public final void imp_receiveMessage(String name, String text, String type, byte fontKind, boolean newTab) {
        int i;
        if (BlockListScreen.isAllowed(2, name)) {
            for (i = 0; i < this.chatTabs.size(); i++) {
                if (((ChatItem)this.chatTabs.get(i)).text.compareTo(name) == 0) {
                    this.imp_appendMessage(name, text, type, (byte)0, false);
                    return;
                }
            }
        } else {
            this.imp_appendMessage(name, text, type, (byte)0, false);
        }
    }

    /**
     * Same as imp_addMessage with a lineTag of -1.
     */
    public final void imp_appendMessage(String name, String prefix, String message, byte kind, boolean select) {
        this.imp_addMessage(name, prefix, message, kind, select, -1);
    }

    public final void imp_addMessage(String name, String prefix, String message, byte kind, boolean select, int lineTag) {
        // A null message is ignored entirely. An empty one still creates the tab, or selects it,
        // but adds no line and posts no notice.
        if (message != null) {
            if (message.length() > 0) {
                // The notice shows only the first wrapped line of the message, with "..." added
                // when the message wraps onto more lines.
                String[] wrapped = Fonts.bodyFont.wrapText(message, PartyPanel.slotWidth - 50);
                String preview = wrapped[0];
                if (wrapped.length > 1) {
                    preview = preview + "...";
                }

                Item3.postNotice(-1, (byte)2, name, preview, 0, 0);
            }

            int i;
            for (i = 0; i < this.chatTabs.size(); i++) {
                ChatItem chatTab;
                // An existing tab with the same name receives the lines. select moves
                // selectedIndex to that tab but does not call selectTab, so activeTab keeps its
                // previous value.
                if ((chatTab = (ChatItem)this.chatTabs.get(i)).text.compareTo(name) == 0) {
                    if (select) {
                        this.selectedIndex = i;
                    }

                    if (message.length() > 0) {
                        chatTab.addLines(prefix + message, name, lineTag);
                    }

                    return;
                }
            }

            // When no tab matches, a new tab is added at the end of chatTabs.
            ChatItem newTab = new ChatItem(name, kind);
            if (message.length() > 0) {
                newTab.addLines(prefix + message, name, lineTag);
            }

            this.chatTabs.add(newTab);
            if (select) {
                this.selectedIndex = this.chatTabs.size() - 1;
            }

            if (!GameState.wideScreen) {
                this.closeButton.text = Strings.chatLabel;
            }

            int scrollRange;
            // The tab scroller's range grows here only when the tabs overflow the content width;
            // otherwise it is left unchanged.
            if ((scrollRange = (this.chatTabs.size() + 1) * this.tabSpacing / 2 - this.contentWidth) > 0) {
                this.tabScrollBar.maxOffset = scrollRange;
            }

        }
    }

    public void selectTab(int index) {
        // The index is stored even when it is out of range; the rest of the method runs only for a
        // valid index.
        this.selectedIndex = index;
        if (this.selectedIndex >= 0 && this.selectedIndex < this.chatTabs.size()) {
            this.activeTab = (ChatItem)this.chatTabs.get(this.selectedIndex);
            // Clears the highlight on the first list entry that has the same name and status 2.
            if (GameState.listScreen != null && ((ListScreen)GameState.listScreen).items != null) {
                for (int i = 0; i < ((ListScreen)GameState.listScreen).items.size(); i++) {
                    Item3 entry;
                    if ((entry = (Item3)((ListScreen)GameState.listScreen).items.get(i)).name.compareTo(this.activeTab.text) == 0 && entry.status == 2) {
                        entry.highlighted = false;
                        break;
                    }
                }
            }

            this.activeTab.flashing = false;
            // Resets the message scroller so the new tab opens at its newest line.
            this.layoutMessages(0, (byte)0);
            // When the side pane is open, the tab's menu becomes the side menu (on non-wide
            // layouts only) and clearButton becomes the side button; for tabs without a menu, both
            // are cleared.
            if (GameState.isPaneOpen() && this.activeTab != null) {
                if (((ChatItem)this.activeTab).menu != null) {
                    if (!GameState.wideScreen) {
                        super.sideMenu = ((ChatItem)this.activeTab).menu.owner;
                    }

                    ((ChatItem)this.activeTab).menu.setOpen(true);
                    super.sideButton = this.clearButton;
                } else {
                    super.sideMenu = null;
                    super.sideButton = null;
                }
            }

            // Opening the tab named Strings.draftTabName empties Player.draftText.
            if (this.activeTab.text.compareTo(Strings.draftTabName) == 0) {
                Player.draftText = "";
            }
        }
    }

    public final void onCommand(int command) {
        // Commands go to the active tab's menu first, then to the base class.
        if (this.activeTab.menu != null) {
            this.activeTab.menu.selectItem(command);
        }

        super.onCommand(command);
    }
}
