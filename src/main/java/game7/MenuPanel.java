/*
 * Draws a four-tab panel centred over its parent screen, with tabs that show the owner's chat log,
 * messages, room data and friends. The constructor sizes the panel to fit the screen and lays out
 * the tab strip. handleInput, onClick and selectTab keep selectedIndex and selectedTab in step and
 * rebuild the button list, which holds only the close button. Drawing and ticking go to the parent
 * screen first, then to the selected tab, and static helpers search or edit the current room's
 * player list, returning nothing when no room is loaded.
 */
package game7;

//class
final public class MenuPanel
        extends ChatTabScreen {

    //field
    private static MenuButton closeButton5;

    /**
     * Buttons drawn and click-tested by this panel; rebuildList resets it to just the close
     * button.
     */
    private ObjectList itemWidgets = new ObjectList();
    /**
     * Supplies the data lists wired into the tabs at the end of the constructor.
     */
    private Renderer owner;
    public MessageList itemList;
    public Frame background;
    public Grid scroller;
    public ScrollList footer;
    /**
     * Set true by onItemSelected; cinitclone and clears set it back to false.
     */
    public static boolean initialized;

    static {
        Static.regClass(75);
        cinitclone();
    }

    //method
    public static void cinitclone() {
        initialized = false;
    }

    //constructor
    public MenuPanel(Renderer owner) {
        this.owner = owner;
        panelWidth = 240;
        this.panelHeight = 220;
        selectedIndex = 0;
        // Width and height are clamped so the panel fits the screen, leaving the footer height
        // plus 10 pixels below it.
        if (panelWidth > GameCanvas.screenWidth) {
            panelWidth = GameCanvas.screenWidth;
        }
        if (this.panelHeight > GameCanvas.screenHeight - GameState.footerHeight - 10) {
            this.panelHeight = GameCanvas.screenHeight - GameState.footerHeight - 10;
        }
        panelX = GameCanvas.halfWidth - panelWidth / 2;
        // In compact mode the panel is centred vertically; otherwise it is raised by half the
        // footer height.
        if (GameState.compact) {
            panelY = GameCanvas.halfHeight - this.panelHeight / 2;
        } else {
            panelY = GameCanvas.halfHeight - this.panelHeight / 2 - GameState.footerHeight / 2;
        }

        tabHeight = 24;
        this.listX = panelX + tabHeight + super.padding;
        super.listY = panelY + tabHeight + super.padding;
        // The list starts one padding below the tab strip and stops two paddings above the panel
        // bottom.
        this.listHeight = this.panelHeight - tabHeight - super.padding - (super.padding << 1);
        this.listWidth = panelWidth - (tabHeight << 1) - (super.padding << 1);
        //four tabs share the width
        tabSlotWidth = (this.listWidth + (super.padding << 1)) / 4;
        // The slot width is rounded down so that four slots fit, and listWidth is recomputed from
        // it so the slots exactly span the list plus its paddings; for example, panelWidth 240 and
        // tabHeight 24 give listWidth + 2 * padding = 192, so each slot is 48 and listWidth
        // becomes 192 - 2 * padding.
        this.listWidth = tabSlotWidth * 4 - (super.padding << 1);

        // visibleRows counts the rows that fit in the list height, plus two.
        this.visibleRows = (listHeight / GameState.rowHeight) + 2;

        //0
        this.itemList = new MessageList(Strings.tabLabel3, (byte) 3);
        // Tabs are added in display order (0 chat log, 1 messages, 2 room, 3 friends), and both
        // the icon index in drawScreen and the touch index in onClick depend on this order.
        itemList.setBounds(this.listX, super.listY,
                this.listWidth, this.listHeight, super.padding, this.visibleRows);
        tabs.add(itemList);

        //1
        background = new Frame(Strings.footerLabel, (byte) 4);
        background.setBounds(this.listX, super.listY,
                this.listWidth, this.listHeight, super.padding, this.visibleRows);
        tabs.add(background);
        //2 room
        this.scroller = new Grid(Strings.listTitle, (byte) 5, GameScreen2.session.roomData);
        scroller.setBounds(this.listX, super.listY,
                this.listWidth, this.listHeight, super.padding, this.visibleRows);
        tabs.add(scroller);

        //3
        this.footer = new ScrollList(Strings.listTitle, (byte) 5);
        footer.setBounds(this.listX, super.listY,
                this.listWidth, this.listHeight, super.padding, this.visibleRows);
        tabs.add(footer);

        tabs.size();
        tabs.size();
        selectedIndex = 0;

        // Command 5 on this button is the one onCommand handles.
        closeButton5 = new MenuButton(Strings.closeLabel, 5, this);
        // The compact layout pins the button to the panel's top-right corner; otherwise the button
        // is decorated and becomes the default button.
        if (GameState.compact) {
            closeButton5.place(panelX + panelWidth - 13,
                    panelY + 13, BaseScreen.defaultIcon, "");
        } else {
            closeButton5 = Draw.decorate(closeButton5, 2);
            defaultButton = closeButton5;
        }

        rebuildList(null, (byte) -1);

        // The tabs receive the owner's lists after the button list is built, and the close button
        // starts with focus.
        background.messages = owner.messages;
        scroller.dataSource = owner;
        itemList.messages = owner.chatLog;
        footer.messages = owner.friends;

        focusedButton = closeButton5;
    }

    //method
    public void onCommand(int command, int param) {
        switch (command) {
            case 5: {
                // Command 5, from the close button, opens GameState.currentScreen; any other
                // command is ignored.
                GameState.currentScreen.open();
                break;
            }
        }
    }

    //method
    public void drawScreen(Painter g) {
        // The parent screen is drawn first, so this panel appears over it.
        if (parent != null) {
            parent.drawScreen(g);
        }

        GameState.drawBackground(g);
        BaseScreen.drawPanel(g, this.panelX, this.panelY, this.panelWidth, this.panelHeight);

        Draw.drawPanelFrame(g, this.listX - this.padding, super.listY - this.padding,
                this.listWidth + (this.padding << 1) - 1, this.listHeight + (this.padding << 1), (byte) 0, 4);

        //tabs
        g.setClip(this.panelX
                        + tabHeight / 2,
                this.panelY,
                this.panelWidth - tabHeight
                , tabHeight + (this.padding << 1));
        // Each tab is drawn from two 25 by 19 halves of tabSheet, with the right half mirrored by
        // transform 2; row 0 is used for idle tabs and row 1 for the selected tab.
        for (int i = 0; i < tabs.size(); i++) {
            ChatBubble tab = (ChatBubble) tabs.get(i);
            int tabMode = 0;
            if (i == selectedIndex) {
                tabMode = 1;
            }
            g.drawRegion(Draw.tabSheet, 0, tabMode * 19,
                    25, 19, 0,
                    this.listX - this.padding + i * tabSlotWidth,
                    this.panelY + tabHeight - 18, 0);
            g.drawRegion(Draw.tabSheet, 0, tabMode * 19,
                    25, 19, 2,
                    this.listX - this.padding + i * tabSlotWidth + tabSlotWidth - 25,
                    this.panelY + tabHeight - 18, 0);
            // Icons come in pairs, one pair per tab: tab 2 uses icon 4 when idle and icon 5 when
            // selected.
            Draw.tabIcons.drawIcon((i << 1) + tabMode,
                    this.listX - this.padding + i * tabSlotWidth + tabSlotWidth / 2,
                    this.panelY + tabHeight / 2 + 3, 0, 3, g);
            // A highlighted tab shows the lock icon near its left edge, the marker set by
            // onItemSelected.
            if (tab.highlighted) {
                g.drawImage(ItemPanel.lockIcon, this.listX - this.padding + i * tabSlotWidth + 5,
                        this.panelY + 7, 0);
            }
        }

        GameState.drawBackground(g);

        if (selectedTab != null) {
            GameState.drawBackground(g);
            selectedTab.draw(g);
        }
        // While loading, the selected tab is still drawn but the buttons are not.
        if (GameState.isLoading()) {
            return;
        }
        for (int i = 0; i < itemWidgets.size(); i++) {
            MenuButton btn = (MenuButton) itemWidgets.get(i);
            btn.drawAt(g, btn.posX, btn.posY);
        }
    }

    //method
    public void onTick() {
        if (parent != null) {
            parent.onTick();
        }
        if (selectedTab != null) {
            selectedTab.update();
            // Clearing the flag here means the tab being viewed loses its marker on the next tick.
            if (selectedTab.highlighted) {
                selectedTab.highlighted = false;
            }
        }
        BaseScreen.renderer.reset();
    }

    //method
    public void handleInput() {
        int lastIdx = selectedIndex;
        // Keys 4 and 6 step left and right, stopping at the first and last tab; consumeKey keeps
        // one press from stepping twice.
        if (GameState.keyDown[4]) {
            GameState.consumeKey(4);
            if (selectedIndex > 0) {
                selectedIndex--;
            }
        } else if (GameState.keyDown[6]) {
            GameState.consumeKey(6);
            if (selectedIndex < tabs.size() - 1) {
                selectedIndex++;
            }
        }
        // selectTab, which rebuilds the button list and fires the tab's onAction, runs only when
        // the index changed.
        if (lastIdx != selectedIndex) {
            selectTab(selectedIndex);
        }
        if (selectedTab != null) {
            selectedTab.reset();
        }
        refreshBase();
        updateState();
    }

    //method
    public void onClick() {
        // Every button tests itself for a click before the selected tab gets its idle call.
        if (itemWidgets != null) {
            for (int i = 0; i < itemWidgets.size(); i++) {
                MenuButton btn = (MenuButton) itemWidgets.get(i);
                btn.checkClick();
            }
        }

        if (selectedTab != null) {
            selectedTab.onIdle();
        }

        //touch on the tab strip
        if (GameState.pointerPressed
                && GameState.inRect(this.listX - this.padding,
                this.panelY + tabHeight - 24,
                this.listWidth + (this.padding << 1),
                24 + 4)) {
            // The touched slot is the pointer's offset from the strip's left edge divided by the
            // slot width; with 48 pixel slots, a touch 100 pixels in picks tab 2.
            int touchIdx = (GameState.pointerX - (this.listX - this.padding)) / tabSlotWidth;
            if (touchIdx >= 0 && touchIdx <= tabs.size()) {
                this.selectedIndex = touchIdx;
                selectTab(this.selectedIndex);
            }
            // The press is cleared after any touch inside the strip, whether or not the index
            // passed the test above.
            GameState.pointerPressed = false;
        }
    }

    //method
    public void selectTab(int tabIndex) {
        // selectedIndex is updated even when the index fails the range test below.
        this.selectedIndex = tabIndex;
        if ((tabIndex >= 0 && tabIndex <= tabs.size())) {
            selectedTab = (ChatBubble) tabs.get(tabIndex);
            rebuildList(null, (byte) -1);
            selectedTab.onAction();
        }
    }

    //method
    private void rebuildList(MenuButton selected, byte mode) {
        // Whatever the arguments, the list ends up holding only the close button.
        itemWidgets.clear();
        itemWidgets.add(closeButton5);
    }

    //method
    public static Friend findItemById(short id) {
        if (GameScreen2.session.roomData == null) {
            //room
            return null;
        }
        for (int i = 0; i < GameScreen2.session.roomData.playerList.size(); i++) {
            Friend ele;
            // Entries with friendId -1 are skipped, so a search for -1 never matches; the first
            // match in list order is returned.
            if ((ele = (Friend) GameScreen2.session.roomData.playerList.get(i)).friendId != -1
                    && ele.friendId == id) {
                return ele;
            }
        }
        return null;
    }

    //method
    public static Friend findItemByName(String key) {
        if (GameScreen2.session.roomData == null) {
            //room
            return null;
        }
        for (int i = 0; i < GameScreen2.session.roomData.playerList.size(); i++) {
            Friend ele = (Friend) GameScreen2.session.roomData.playerList.get(i);
            // The name must match exactly, and the first matching player is returned.
            if (key.compareTo(ele.name) == 0) {
                return ele;
            }
        }
        return null;
    }

    //method
    public static void removeItemByName(String key) {
        if (GameScreen2.session.roomData == null) {
            //room
            return;
        }
        for (int i = 0; i < GameScreen2.session.roomData.playerList.size(); i++) {
            Friend ele;
            // Only the first player with that name is removed, and the method returns at once, so
            // the removal never shifts entries under the loop.
            if ((ele = (Friend) GameScreen2.session.roomData.playerList.get(i)).name.compareTo(key) == 0) {
                GameScreen2.session.roomData.playerList.remove(i);
                return;
            }
        }
    }

    //method
    public void onItemSelected(ChatBubble bubble) {
        // Any tab other than the one being viewed is flagged, and drawScreen shows the lock icon
        // on it until that tab is selected and ticked.
        if (selectedTab != null && selectedTab != bubble) {
            bubble.highlighted = true;
        }
        initialized = true;
    }

    public static void clears() {
        // Resets the statics set by the constructor and by onItemSelected.
        closeButton5 = null;
        initialized = false;
    }
}
