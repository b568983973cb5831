/*
 * Shows a centred modal panel whose tab strip switches between four content panels (chat messages,
 * map, party grid, status list), all sized to one shared content rectangle and bound to one
 * Access's lists. The constructor computes the layout once, adds the panels to the inherited tabs
 * list and creates the shared close button. step and handleInput move selectedRow by keys or taps
 * and send every change through selectItem, which swaps activeTab and resets it. draw stacks the
 * previous screen, the frame, the tab headers, the active panel and the child buttons, and static
 * helpers search the local player's party.
 */
package unnamed;

public final class MenuScreen extends ChatTabPanel {

    private Access access; // 所属队伍
    public MessageList messages; // 消息区域
    public Frame mapView;
    public Grid playerList;
    public ScrollableList statusPanel;
    private static Button closeButton;
    /**
     * Buttons drawn and clicked each frame; resetFocus rebuilds this list so that it holds only
     * the close button.
     */
    private ObjectList childWidgets;
    /**
     * Raised by onFocus whenever a tab reports new content, and lowered by clears and cinitclone.
     */
    public static boolean needsRefresh; // 标记是否需要刷新

    public MenuScreen(Access access) {
        this.childWidgets = new ObjectList();
        this.access = access;
        this.panelWidth = 240;
        this.panelHeight = 220;
        this.selectedRow = 0;
        // Width and height are clamped so the panel fits on screen; the height also leaves room
        // for the status bar plus a 10-pixel margin.
        if (this.panelWidth > GameCanvas.screenWidth) {
            this.panelWidth = GameCanvas.screenWidth;
        }

        if (this.panelHeight > GameCanvas.screenHeight - Game.statusBarHeight - 10) {
            this.panelHeight = GameCanvas.screenHeight - Game.statusBarHeight - 10;
        }

        this.panelX = GameCanvas.halfWidth - this.panelWidth / 2;
        // Compact layouts centre vertically on the screen; otherwise the panel is lifted by half
        // the status bar height.
        if (Game.compact) {
            this.panelY = GameCanvas.halfHeight - this.panelHeight / 2;
        } else {
            this.panelY = GameCanvas.halfHeight - this.panelHeight / 2 - Game.statusBarHeight / 2;
        }

        this.headerHeight = 24;
        // The content rectangle is inset horizontally by header height plus padding on each side,
        // and vertically by header plus padding on top and two paddings below.
        this.contentX = this.panelX + this.headerHeight + this.padding;
        this.contentY = this.panelY + this.headerHeight + this.padding;
        this.contentHeight = this.panelHeight - this.headerHeight - this.padding - (this.padding << 1);
        this.contentWidth = this.panelWidth - (this.headerHeight << 1) - (this.padding << 1);
        // 始终分成四部分。
        this.rowHeight = (this.contentWidth + (this.padding << 1)) / 4;
        // Rounds the content width so that four tab columns of rowHeight span it exactly: for a
        // 240-wide panel with a 24 header, rowHeight is (192 - 2p + 2p) / 4 = 48 for any padding
        // p, and contentWidth becomes 192 - 2p.
        this.contentWidth = (this.rowHeight << 2) - (this.padding << 1);
        // The number of cellSize rows that fit in the content height, plus two; every panel
        // receives it through setBounds.
        this.rowCount = this.contentHeight / Game.cellSize + 2;
        // 消息框
        this.messages = new MessageList(Strings.chatTitle, (byte) 3);
        this.messages.setBounds(this.contentX, this.contentY, this.contentWidth, this.contentHeight, this.padding, this.rowCount);
        tabs.add(this.messages);
        // 地图
        this.mapView = new Frame(Strings.mapTitle, (byte) 4);
        this.mapView.setBounds(this.contentX, this.contentY, this.contentWidth, this.contentHeight, this.padding, this.rowCount);
        tabs.add(this.mapView);
        // 玩家
        this.playerList = new Grid(Strings.partyTitle, (byte) 5, GameWorldScreen.localPlayer.party);
        this.playerList.setBounds(this.contentX, this.contentY, this.contentWidth, this.contentHeight, this.padding, this.rowCount);
        tabs.add(this.playerList);
        // 状态
        this.statusPanel = new ScrollableList(Strings.partyTitle, (byte) 5);
        this.statusPanel.setBounds(this.contentX, this.contentY, this.contentWidth, this.contentHeight, this.padding, this.rowCount);
        this.statusPanel.selectRow(0, (byte) 0);
        tabs.add(this.statusPanel);
        tabs.size();
        tabs.size();
        // Starts with the first tab header highlighted.
        this.selectedRow = 0;
        closeButton = new Button(Strings.closeLabel, 5, this);
        // On compact layouts the close button is an icon 13 pixels in from the panel's top-right
        // corner; otherwise it is turned into soft key 2 and published as the screen's softKey.
        if (Game.compact) {
            closeButton.setPosition(this.panelX + this.panelWidth - 13, this.panelY + 13, WindowFrame.closeIcon, "");
        } else {
            closeButton = BaseHandler.toSoftKey(closeButton, 2);
            softKey = closeButton;
        }

        // Leaves the close button as the only child widget.
        this.resetFocus(null, (byte) -1);
        // Each panel is handed a reference to the matching Access list by field assignment, so it
        // reads the party's current members, chat log and status list.
        this.mapView.source = this.access.members;
        this.playerList.party = this.access;
        this.messages.source = this.access.chatLog;
        this.statusPanel.source = this.access.statusList;
        defaultButton = closeButton;
    }

    /**
     * Command 5, the id given to the close button, pops this screen off the screen stack; other
     * commands are ignored.
     */
    public final void onCommand(int command, int arg) {
        switch (command) {
            case 5 -> Game.screenStack.pop();
        }

    }

    public final void draw(ScreenGraphics graphics) {
        // The previous screen is drawn first so the panel appears over it.
        if (this.previousScreen != null) {
            this.previousScreen.draw(graphics);
        }

        Game.draw(graphics);
        WindowFrame.draw(graphics, this.panelX, this.panelY, this.panelWidth, this.panelHeight);
        BaseHandler.drawFrame(graphics, this.contentX - this.padding, this.contentY - this.padding, this.contentWidth + (this.padding << 1) - 1, this.contentHeight + (this.padding << 1), (byte) 0, 4);
        // Clips to the header strip, inset by half the header height on each side, so tab images
        // cannot spill past the frame corners.
        graphics.setClip(this.panelX + this.headerHeight / 2, this.panelY, this.panelWidth - this.headerHeight, this.headerHeight + (this.padding << 1));
        for (int index = 0; index < tabs.size(); ++index) {
            ChatBubble tab = (ChatBubble) tabs.get(index);
            int selected = 0;
            if (index == this.selectedRow) {
                selected = 1;
            }

            // Each header is built from two 25x19 pieces of tabImage, row 0 for unselected and row
            // 1 (srcY 19) for selected; the right piece uses transform 2, the MIDP mirror, at the
            // column's right edge. Columns start rowHeight apart, so with rowHeight 48 tab 2
            // starts 96 pixels right of the strip.
            graphics.drawRegion(BaseHandler.tabImage, 0, selected * 19, 25, 19, 0, this.contentX - this.padding + index * this.rowHeight, this.panelY + this.headerHeight - 18, 0);
            graphics.drawRegion(BaseHandler.tabImage, 0, selected * 19, 25, 19, 2, this.contentX - this.padding + index * this.rowHeight + this.rowHeight - 25, this.panelY + this.headerHeight - 18, 0);
            // tabLabels holds two glyphs per tab: tab 1 uses glyph 2 when unselected and glyph 3
            // when selected.
            BaseHandler.tabLabels.drawDigits((index << 1) + selected, this.contentX - this.padding + index * this.rowHeight + this.rowHeight / 2, this.panelY + this.headerHeight / 2 + 3, 0, 3, graphics);
            // A tab with unseen content gets a marker near its top-left.
            if (tab.hasUpdate) {
                graphics.drawImage(InventoryScreen.selectionBorder, this.contentX - this.padding + index * this.rowHeight + 5, this.panelY + 7, 0);
            }
        }

        Game.draw(graphics);
        if (this.activeTab != null) {
            Game.draw(graphics);
            this.activeTab.draw(graphics);
        }

        // Child buttons are hidden while the game is paused.
        if (!Game.isPaused()) {
            for (int index = 0; index < this.childWidgets.size(); ++index) {
                Button button;
                (button = (Button) this.childWidgets.get(index)).draw(graphics, button.x, button.y);
            }
        }

    }

    /**
     * Forwards entry to the previous screen and the active tab, clears the active tab's update
     * marker because its content is now on show, and advances the shared window animator.
     */
    public final void onEnter() {
        if (this.previousScreen != null) {
            this.previousScreen.onEnter();
        }

        if (this.activeTab != null) {
            this.activeTab.onEnter();
            if (this.activeTab.hasUpdate) {
                this.activeTab.hasUpdate = false;
            }
        }

        WindowFrame.animator.update();
    }

    public final void step() {
        // Keys 4 and 6 move one tab left or right, clamped to the first and last tab; only one of
        // them is handled per step, key 4 first.
        int previousRow = this.selectedRow;
        if (Game.keys[4]) {
            Game.consumeKey(4);
            if (this.selectedRow > 0) {
                --this.selectedRow;
            }
        } else if (Game.keys[6]) {
            Game.consumeKey(6);
            if (this.selectedRow < tabs.size() - 1) {
                ++this.selectedRow;
            }
        }

        // selectItem, which resets the tab, runs only when the selection actually changed.
        if (previousRow != this.selectedRow) {
            this.selectItem(this.selectedRow);
        }

        if (this.activeTab != null) {
            this.activeTab.step();
        }

        this.updateDialog();
        this.refreshLayout();
    }

    public final void handleInput() {
        int index;
        if (this.childWidgets != null) {
            // Every child button sees the click before the active tab does.
            for (index = 0; index < this.childWidgets.size(); ++index) {
                ((Button) this.childWidgets.get(index)).handleClick();
            }
        }

        if (this.activeTab != null) {
            this.activeTab.handleInput();
        }

        // A press inside the tab strip, 28 pixels tall and reaching 24 above the header bottom,
        // picks the column under the pointer: with rowHeight 48, a press 100 pixels right of the
        // strip start gives tab 100 / 48 = 2.
        if (Game.pointerPressed && Game.pointerIn(this.contentX - this.padding, this.panelY + this.headerHeight - 24, this.contentWidth + (this.padding << 1), 28)) {
            if ((index = (Game.pointerX - (this.contentX - this.padding)) / this.rowHeight) >= 0 && index <= tabs.size()) {
                this.selectedRow = index;
                this.selectItem(this.selectedRow);
            }

            // The press flag is cleared whether or not a tab was hit.
            Game.pointerPressed = false;
        }
    }

    /**
     * selectedRow is set even when the bounds check fails; only a row that passes it switches
     * activeTab, rebuilds the child buttons and resets the new tab.
     */
    public final void selectItem(int row) {
        this.selectedRow = row;
        if (row >= 0 && row <= tabs.size()) {
            this.activeTab = (ChatBubble) tabs.get(row);
            this.resetFocus(null, (byte) -1);
            this.activeTab.reset();
        }

    }

    /**
     * Both parameters are unused; the list is cleared and refilled with the shared close button.
     */
    private void resetFocus(Button button, byte flag) {
        this.childWidgets.clear();
        this.childWidgets.add(closeButton);
    }

    /**
     * Returns the first party member with a matching id. Members whose id is -1 are skipped, so a
     * search for -1 yields null, as does having no party.
     */
    public static Player findPlayerById(short id) {
        if (GameWorldScreen.localPlayer.party == null) {
            return null;
        } else {
            for (int index = 0; index < GameWorldScreen.localPlayer.party.members.size(); ++index) {
                Player player;
                if ((player = (Player) GameWorldScreen.localPlayer.party.members.get(index)).id != -1 && player.id == id) {
                    return player;
                }
            }

            return null;
        }
    }

    /**
     * Returns the first member whose name compares equal, or null when there is no party or no
     * match.
     */
    public static Player findPlayerByName(String name) {
        if (GameWorldScreen.localPlayer.party == null) {
            return null;
        } else {
            for (int index = 0; index < GameWorldScreen.localPlayer.party.members.size(); ++index) {
                Player player;
                if (name.compareTo((player = (Player) GameWorldScreen.localPlayer.party.members.get(index)).name) == 0) {
                    return player;
                }
            }

            return null;
        }
    }

    /**
     * Removes only the first matching member and returns at once, so the index shift caused by
     * removeAt never reaches the loop.
     */
    public static void removePlayerByName(String name) {
        if (GameWorldScreen.localPlayer.party != null) {
            for (int index = 0; index < GameWorldScreen.localPlayer.party.members.size(); ++index) {
                Player player;
                if ((player = (Player) GameWorldScreen.localPlayer.party.members.get(index)).name.compareTo(name) == 0) {
                    GameWorldScreen.localPlayer.party.members.removeAt(index);
                    return;
                }
            }

        }
    }

    /**
     * Called for a tab with new content: the tab is flagged for its header marker only when a
     * different tab is active, and needsRefresh is raised in every case.
     */
    public final void onFocus(ChatBubble tab) {
        if (this.activeTab != null && this.activeTab != tab) {
            tab.hasUpdate = true;
        }

        needsRefresh = true;
    }

    /**
     * Drops the static close button and lowers the refresh flag; cinitclone restores only the
     * flag.
     */
    public static void clears() {
        closeButton = null;
        needsRefresh = false;
    }

    public static void cinitclone() {
        needsRefresh = false;
    }

    static {
        // Registers the class under id 75 and sets the static defaults when the class loads.
        Static.regClass(75);
        cinitclone();
    }
}
