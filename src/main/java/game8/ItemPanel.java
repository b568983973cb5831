/*
 * Builds a four-tab window from an actor's data: a chat log, a Background tab, an item and clan
 * view, and a footer item widget all share one inner area computed in the constructor. The
 * constructor fits the panel to the screen, gives each tab the same bounds, and then binds each
 * tab to a collection of the host actor. Left and right keys, or a tap on the tab strip, switch
 * tabs through selectTab, which rebuilds the button list and the fire command. paint draws the
 * parent screen underneath first, and tabs that markUnread flags dirty show a badge until they
 * become current.
 */
package game8;

public final class ItemPanel
extends ChatTabScreen {
    /**
     * Static, so every ItemPanel shares it; each constructor replaces it, and clears nulls it.
     */
    private static Button closeButton;
    private ActorData host;
    public ChatLog list;
    public Background background;
    public ItemListView itemView;
    public ItemListWidget footer;
    /**
     * Set by markUnread whenever a tab gets new content; only cinitclone and clears reset it.
     */
    public static boolean needsRepaint;
    /**
     * Buttons this panel draws and polls; rebuildButtons leaves only the close button in it.
     */
    private ObjectList items = new ObjectList();

    static {
        Static.regClass(75);
        cinitclone();
    }

    public static void cinitclone() {
        needsRepaint = false;
    }

    public ItemPanel(ActorData actorData) {
        this.host = actorData;
        this.width = 240;
        this.height = 220;
        this.selectedIndex = 0;
        // Panel width is capped at screen width; the panel height leaves room for
        // the bottom bar plus 10 pixels.
        if (this.width > GameCanvas.canvasWidth) {
            this.width = GameCanvas.canvasWidth;
        }
        if (this.height > GameCanvas.canvasHeight - GameState.bottomBarHeight - 10) {
            this.height = GameCanvas.canvasHeight - GameState.bottomBarHeight - 10;
        }
        // Centred horizontally. In narrow layouts the panel is also raised by half the bottom bar,
        // so it sits centred in the space above the bar.
        this.originX = GameCanvas.centerX - this.width / 2;
        if (GameState.isWide) {
            this.originY = GameCanvas.centerY - this.height / 2;
        } else {
            this.originY = GameCanvas.centerY - this.height / 2 - GameState.bottomBarHeight / 2;
        }
        this.tabHeight = 24;
        // Content starts one tab height plus padding in from the frame on both axes. The inner
        // height subtracts padding three times, and the inner width loses two tab heights.
        this.innerX = this.originX + this.tabHeight + this.padding;
        this.innerY = this.originY + this.tabHeight + this.padding;
        this.innerHeight = this.height - this.tabHeight - this.padding - (this.padding << 1);
        this.innerWidth = this.width - (this.tabHeight << 1) - (this.padding << 1);
        // Inner width is rounded down to four equal tabs; for width 240, padding 24 and
        // padding 0, 192/4 = 48 per tab and inner width stays 192.
        this.tabWidth = (this.innerWidth + (this.padding << 1)) / 4;
        this.innerWidth = (this.tabWidth << 2) - (this.padding << 1);
        // For example, an inner height of 150 with cell size 24 gives 150/24 + 2 = 8 rows.
        this.visibleCount = this.innerHeight / GameState.cellSize + 2;
        this.list = new ChatLog(Strings.chat, (byte)3);
        ChatLog chatLog = this.list;
        int listX = this.innerX;
        int listY = this.innerY;
        int listWidth = this.innerWidth;
        int listHeight = this.innerHeight;
        int listMargin = this.padding;
        int listRows = this.visibleCount;
        // Every tab gets the same bounds, margin and row count, so the content area stays fixed
        // when tabs switch.
        chatLog.baseX = listX;
        chatLog.baseY = listY;
        chatLog.width = listWidth;
        chatLog.height = listHeight;
        chatLog.shadowOffset = listMargin;
        chatLog.rowsShown = listRows;
        // The input box sits at the bottom of the list, starts 60 pixels in from the list's left
        // edge and spans the rest of the width.
        chatLog.inputBox = new TextBox(listX + 60, listY + listHeight - TextBox.defaultHeight(), listWidth - 60);
        chatLog.inputBox.setHint(Strings.chatPrompt);
        chatLog.inputBox.setEnabled(true);
        chatLog.layout(0, (byte)0);
        // All four buttons report to the chat log, using ids 0 to 3.
        chatLog.actionButton = new Button(Strings.send, 0, chatLog);
        chatLog.primaryButton = new Button(Strings.chatMenu, 1, chatLog);
        chatLog.secondaryButton = new Button(Strings.clear, 2, chatLog);
        chatLog.extraButton = new Button(Strings.chat, 3, chatLog);
        // On narrow screens the fourth button also becomes the right soft command.
        if (!GameState.isWide) {
            chatLog.rightCommand = chatLog.extraButton;
        }
        this.tabs.add(this.list);
        this.background = new Background(Strings.backgroundTab, (byte)4);
        this.background.setBounds(this.innerX, this.innerY, this.innerWidth, this.innerHeight, this.padding, this.visibleCount);
        this.tabs.add(this.background);
        this.itemView = new ItemListView(Strings.items, (byte)5, GameScreen2.game.actorData);
        ItemListView itemListView = this.itemView;
        int viewX = this.innerX;
        int viewY = this.innerY;
        int viewWidth = this.innerWidth;
        int viewHeight = this.innerHeight;
        int viewMargin = this.padding;
        int viewRows = this.visibleCount;
        itemListView.baseX = viewX;
        itemListView.baseY = viewY;
        itemListView.width = viewWidth;
        itemListView.height = viewHeight;
        itemListView.shadowOffset = viewMargin;
        itemListView.rowsShown = viewRows;
        // The row height is one cell plus 4 pixels. It is used in the scroll range below and is
        // also passed to the scroller.
        itemListView.pending = GameState.cellSize + 4;
        ItemListView.labelFont = Fonts.regular;
        ItemListView.textFont = Fonts.bold;
        // One measured width per clan label, in the regular font, serves as that label's column
        // offset.
        itemListView.columnOffsets = new int[Strings.clanLabels.length];
        for (int i = 0; i < Strings.clanLabels.length; ++i) {
            itemListView.columnOffsets[i] = ItemListView.labelFont.width(Strings.clanLabels[i]);
        }
        itemListView.descriptionLines = null;
        if (itemListView.clanInfo != null) {
            itemListView.setDescription(itemListView.clanInfo.notice, viewWidth - 6);
        }
        // Rows are the clan labels, three fixed rows, the clan skills and at least two description
        // lines; the scroll range is total row height plus 5 minus the view height, and may be
        // negative when content fits.
        int fixedRows = Strings.clanLabels.length + 3 + Strings.skillLabels.length;
        itemListView.extraRows = 2;
        if (itemListView.descriptionLines != null) {
            itemListView.extraRows = itemListView.descriptionLines.length;
        }
        if (itemListView.extraRows < 2) {
            itemListView.extraRows = 2;
        }
        int rowCount = fixedRows + itemListView.extraRows;
        // Example: 6 fixed rows plus 2 extra rows, row height 28 and view height 150 give 8*28 + 5
        // - 150 = 79 pixels of scroll.
        itemListView.scrollBar = new DragScroller(viewX, viewY, viewWidth, viewHeight, itemListView.pending, 0, rowCount * itemListView.pending + 5 - viewHeight, true);
        itemListView.lastIndex = 0;
        itemListView.rankButton = new Button(Strings.use, 1, itemListView);
        itemListView.upgradeButton = new Button(Strings.drop, 2, itemListView);
        itemListView.leaveButton = new Button(Strings.info, 3, itemListView);
        this.tabs.add(this.itemView);
        this.footer = new ItemListWidget(Strings.items, (byte)5);
        // The footer is set up through its ChatBubble fields and laid out the same way as the chat
        // log.
        ChatBubble footerPanel = this.footer;
        int footerX = this.innerX;
        int footerY = this.innerY;
        int footerWidth = this.innerWidth;
        int footerHeight = this.innerHeight;
        int footerMargin = this.padding;
        int footerRows = this.visibleCount;
        footerPanel.baseX = footerX;
        footerPanel.baseY = footerY;
        footerPanel.width = footerWidth;
        footerPanel.height = footerHeight;
        footerPanel.shadowOffset = footerMargin;
        footerPanel.rowsShown = footerRows;
        footerPanel.layout(0, (byte)0);
        this.tabs.add(this.footer);
        this.selectedIndex = 0;
        // Id 5 sends taps back to onCommand in this class.
        ItemPanel.closeButton = new Button(Strings.close, 5, this);
        if (GameState.isWide) {
            // Wide layouts pin the button 13 pixels inside the panel's top-right corner, with an
            // icon and no text. Narrow layouts let Widget.placeButton position it and make it the
            // right command.
            ItemPanel.closeButton.setPlacement(this.originX + this.width - 13, this.originY + 13, ActionBar.closeIcon, "");
        } else {
            ItemPanel.closeButton = Widget.placeButton(ItemPanel.closeButton, 1);
            this.rightCommand = ItemPanel.closeButton;
        }
        // Fills items before the first paint, so the close button is drawn and polled from the
        // start.
        this.rebuildButtons(null, (byte)-1);
        // The tab sources are bound only after every tab exists. itemView was built from the
        // game's own actor data, but its clanInfo is replaced by the host here.
        this.background.source = this.host.members;
        this.itemView.clanInfo = this.host;
        this.list.vecDetail = this.host.chatMembers;
        this.footer.vecDetail = this.host.achievements;
        this.focusedButton = ItemPanel.closeButton;
    }

    @Override
    public final void onCommand(int id, int arg) {
        switch (id) {
            case 5: {
                // Close: the chat window's close command (back to the parent screen).
                super.onCommand(1, arg);
            }
        }
    }

    @Override
    public final void paint(GfxContext gfxContext) {
        // The parent is painted first so the panel appears on top of it.
        if (this.parentScreen != null) {
            this.parentScreen.paint(gfxContext);
        }
        GameState.drawBackdrop(gfxContext);
        ActionBar.paintFrame(gfxContext, this.originX, this.originY, this.width, this.height);
        Widget.drawFrame(gfxContext, this.innerX - this.padding, this.innerY - this.padding, this.innerWidth + (this.padding << 1) - 1, this.innerHeight + (this.padding << 1), (byte)0, 4);
        // The clip limits drawing to the tab strip, starting half a tab height in from the panel's
        // left edge.
        gfxContext.setClip(this.originX + this.tabHeight / 2, this.originY, this.width - this.tabHeight, this.tabHeight + (this.padding << 1));
        for (int i = 0; i < this.tabs.size(); ++i) {
            ChatBubble tabPanel = (ChatBubble)this.tabs.get(i);
            int selected = 0;
            if (i == this.selectedIndex) {
                selected = 1;
            }
            // Each tab is two 25 by 19 pieces of tabA at the strip cell's two ends, with the right
            // piece mirrored (transform 2); source row 19 gives the selected look. Icon frames
            // come in pairs per tab, so tab 2 when selected uses frame 5.
            gfxContext.drawRegion(Widget.tabA, 0, selected * 19, 25, 19, 0, this.innerX - this.padding + i * this.tabWidth, this.originY + this.tabHeight - 18, 0);
            gfxContext.drawRegion(Widget.tabA, 0, selected * 19, 25, 19, 2, this.innerX - this.padding + i * this.tabWidth + this.tabWidth - 25, this.originY + this.tabHeight - 18, 0);
            Widget.icon.drawFrame((i << 1) + selected, this.innerX - this.padding + i * this.tabWidth + this.tabWidth / 2, this.originY + this.tabHeight / 2 + 3, 0, 3, gfxContext);
            // Tabs holding unseen content get a badge near their top-left corner.
            if (!tabPanel.dirty) continue;
            gfxContext.drawImage(Widget.selectionImage, this.innerX - this.padding + i * this.tabWidth + 5, this.originY + 7, 0);
        }
        GameState.drawBackdrop(gfxContext);
        if (this.currentTab != null) {
            GameState.drawBackdrop(gfxContext);
            this.currentTab.paint(gfxContext);
        }
        GameState.drawBackdrop(gfxContext);
        // Buttons are not drawn while the game is paused.
        if (!GameState.isPaused()) {
            for (int i = 0; i < this.items.size(); ++i) {
                Button button = (Button)this.items.get(i);
                button.draw(gfxContext, button.posX, button.posY);
            }
        }
    }

    @Override
    public final void onUpdate() {
        if (this.parentScreen != null) {
            this.parentScreen.onUpdate();
        }
        // Only the visible tab is updated, and its unread flag is dropped because it is now on
        // screen.
        if (this.currentTab != null) {
            this.currentTab.update();
            if (this.currentTab.dirty) {
                this.currentTab.dirty = false;
            }
        }
        ActionBar.countLabel.tick();
    }

    @Override
    public final void handleInput() {
        int previous = this.selectedIndex;
        // Key 4 moves one tab left and key 6 one tab right, clamped to 0 through tabs.size() - 1.
        // Clearing the key makes one press move exactly one tab.
        if (GameState.keys[4]) {
            GameState.clearKey(4);
            if (this.selectedIndex > 0) {
                --this.selectedIndex;
            }
        } else if (GameState.keys[6]) {
            GameState.clearKey(6);
            if (this.selectedIndex < -1 + this.tabs.size()) {
                ++this.selectedIndex;
            }
        }
        // selectTab runs only when the index actually changed, so buttons are not rebuilt every
        // frame.
        if (previous != this.selectedIndex) {
            this.selectTab(this.selectedIndex);
        }
        if (this.currentTab != null) {
            this.currentTab.reset();
        }
        this.tickBase();
        this.handleFocus();
    }

    @Override
    public final void handlePointer() {
        // Buttons receive pointer input before the tab strip is checked.
        if (this.items != null) {
            for (int i = 0; i < this.items.size(); ++i) {
                Button button = (Button)this.items.get(i);
                button.updateInput();
            }
        }
        if (this.currentTab != null) {
            this.currentTab.onHide();
        }
        // The strip hit box starts at originY (tabHeight is 24) and is 28 pixels tall. The tab
        // index is the tap's offset from the strip's left edge divided by tabWidth, so an offset
        // of 100 with tabWidth 48 picks tab 2.
        if (GameState.pointerPressed && GameState.isPointerIn(this.innerX - this.padding, this.originY + this.tabHeight - 24, this.innerWidth + (this.padding << 1), 28)) {
            int tab = (GameState.pointerX - (this.innerX - this.padding)) / this.tabWidth;
            if (tab >= 0 && tab < this.tabs.size()) {
                this.selectedIndex = tab;
                this.selectTab(this.selectedIndex);
            }
            // The press is consumed even when it hits no tab, so later checks in the same frame
            // see no press.
            GameState.pointerPressed = false;
        }
    }

    @Override
    public final void selectTab(int index) {
        // selectedIndex is stored before the range check.
        this.selectedIndex = index;
        if (index < 0 || index > this.tabs.size()) {
            return;
        }
        this.currentTab = (ChatBubble)this.tabs.get(index);
        this.rebuildButtons(null, (byte)-1);
        // Fire opens the chat tab's field, as on the chat screen; the other tabs have none.
        this.centerCommand = this.currentTab.inputBox != null ? this.currentTab.inputBox.command : null;
        this.currentTab.onClick();
    }

    private void rebuildButtons(Button button, byte mode) {
        // Both arguments are unused; the list is always rebuilt to hold just the static close
        // button.
        this.items.clear();
        this.items.add(ItemPanel.closeButton);
    }

    /**
     * Searches the game's own actor members, not the host's. Members whose messageId is -1 never
     * match, so an id of -1 finds nothing.
     */
    public static Item2 findById(short id) {
        if (GameScreen2.game.actorData == null) {
            return null;
        }
        for (int i = 0; i < GameScreen2.game.actorData.members.size(); ++i) {
            Item2 item2 = (Item2)GameScreen2.game.actorData.members.get(i);
            if (item2.messageId == -1 || item2.messageId != id) continue;
            return item2;
        }
        return null;
    }

    /**
     * Returns the first member whose playerName equals name by compareTo, or null when there is no
     * actor data or no match.
     */
    public static Item2 findByName(String name) {
        if (GameScreen2.game.actorData == null) {
            return null;
        }
        for (int i = 0; i < GameScreen2.game.actorData.members.size(); ++i) {
            Item2 item2 = (Item2)GameScreen2.game.actorData.members.get(i);
            if (name.compareTo(item2.playerName) != 0) continue;
            return item2;
        }
        return null;
    }

    /**
     * Removes only the first matching member and returns at once, so the index shift caused by
     * remove never affects the loop.
     */
    public static void removeByName(String name) {
        if (GameScreen2.game.actorData == null) {
            return;
        }
        for (int i = 0; i < GameScreen2.game.actorData.members.size(); ++i) {
            Item2 item2 = (Item2)GameScreen2.game.actorData.members.get(i);
            if (item2.playerName.compareTo(name) != 0) continue;
            GameScreen2.game.actorData.members.remove(i);
            return;
        }
    }

    /**
     * A tab is flagged unread only while another tab is showing, but a repaint is requested in
     * every case.
     */
    public final void markUnread(ChatBubble tabPanel) {
        if (this.currentTab != null && this.currentTab != tabPanel) {
            tabPanel.dirty = true;
        }
        needsRepaint = true;
    }

    /**
     * Undoes what cinitclone sets up, so cinitclone must run again before the panel is reused.
     */
    public static void clears() {
        closeButton = null;
        needsRepaint = false;
    }
}
