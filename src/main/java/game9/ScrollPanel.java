/*
 * Builds and runs a centered panel whose constructor adds four tabs to chatTabs: a ChatLog, a
 * ProgressBar, an ItemList and an ItemListView2, each laid out in the same content rectangle and
 * then bound to lists of the parent ClanData. The constructor sizes the panel to the screen,
 * derives tab spacing from the content width and creates the close widget, whose index 5 makes
 * onButtonPressed refresh GameState.screens. Per frame, onTick handles clicks in the tab strip,
 * handleInput steps tabs by key, onUpdate ticks the active tab, and drawScreen paints the parent
 * screen, frame, tab headers, active tab and widgets.
 */
package game9;

public final class ScrollPanel extends ChatTabScreen {
    /**
     * Set true by onItemFocused; cinitclone and clears reset it.
     */
    public static boolean needsRedraw;
    /**
     * Static, so each new panel replaces the widget of any earlier one.
     */
    private static Widget titleWidget;
    /**
     * Widgets drawn and click-updated each frame; rebuildWidgets leaves only titleWidget in it.
     */
    private ObjectList widgets;
    private ClanData parent;
    public ChatLog listBox;
    public ProgressBar backdrop;
    public ItemList itemList;
    public ItemListView2 scrollBar;

    static {
        Static.regClass(75);
        cinitclone();
    }

    public static void cinitclone() {
        needsRedraw = false;
    }

    public ScrollPanel(ClanData parent) {
        this.widgets = new ObjectList();
        this.parent = parent;
        this.panelWidth = 240;
        this.panelHeight = 220;
        this.selectedIndex = 0;
        // Size is clamped to the screen, leaving room for the bottom bar plus 10 px.
        if (this.panelWidth > GameCanvas.screenWidth) {
            this.panelWidth = GameCanvas.screenWidth;
        }

        if (this.panelHeight > GameCanvas.screenHeight - GameState.bottomBar - 0x0a) {
            this.panelHeight = GameCanvas.screenHeight - GameState.bottomBar - 0x0a;
        }

        this.originX = GameCanvas.halfWidth - this.panelWidth / 0x02;
        if (GameState.compact) {
            this.originY = GameCanvas.halfHeight - this.panelHeight / 0x02;
        } else {
            // Outside compact mode the panel is raised by half the bottom bar.
            this.originY = GameCanvas.halfHeight - this.panelHeight / 0x02 - GameState.bottomBar / 0x02;
        }

        this.tabSize = 0x18;
        this.contentX = this.originX + this.tabSize + this.padding;
        this.contentY = this.originY + this.tabSize + this.padding;
        // Height loses the tab row and three paddings; width loses two tab sizes and two paddings.
        this.contentHeight = this.panelHeight - this.tabSize - this.padding - (this.padding << 0x01);
        this.contentWidth = this.panelWidth - (this.tabSize << 0x01) - (this.padding << 0x01);
        this.tabSpacing = (this.contentWidth + (this.padding << 0x01)) / 0x04;
        // Width is trimmed to four tab spacings: with panelWidth 178 and padding 3, width 124
        // gives spacing (124+6)/4 = 32 and width 128-6 = 122.
        this.contentWidth = (this.tabSpacing << 0x02) - (this.padding << 0x01);
        // Two rows beyond those that fit fully.
        this.visibleRowCount = this.contentHeight / GameState.cellSize + 0x02;
        this.listBox = new ChatLog(Strings.chatTitle, (byte) 0x03);
        ChatLog chatLog = this.listBox;
        int panelX = this.contentX;
        int panelY = this.contentY;
        int panelWidth = this.contentWidth;
        int panelHeight = this.contentHeight;
        int padding = this.padding;
        int visibleRows = this.visibleRowCount;
        int localY = panelY;
        int localX = panelX;
        chatLog.posX = localX;
        chatLog.posY = localY;
        chatLog.width = panelWidth;
        chatLog.height = panelHeight;
        chatLog.pad = padding;
        chatLog.visibleRows = visibleRows;
        // Input line starts 60 px right of the content's left edge, on the bottom line, and is 60
        // px narrower.
        chatLog.menu = new Settings(localX + 0x3c, localY + panelHeight - Settings.lineHeight(), panelWidth - 0x3c);
        chatLog.menu.setText(Strings.sendLabel);
        chatLog.menu.setEditable(true);
        chatLog.syncWithSlot(0x00, (byte) 0x00);
        // Widget indices 0 to 3 tell the chat log which button fired.
        chatLog.menuPanel = new Widget(Strings.tabAll, 0x00, chatLog);
        chatLog.titleLabel = new Widget(Strings.tabPrivate, 0x01, chatLog);
        chatLog.bodyLabel = new Widget(Strings.tabClan, 0x02, chatLog);
        chatLog.actionButton = new Widget(Strings.chatTitle, 0x03, chatLog);
        // Outside compact mode compactButton is the same object as actionButton.
        if (!GameState.compact) {
            chatLog.compactButton = chatLog.actionButton;
        }

        this.chatTabs.add(this.listBox);
        this.backdrop = new ProgressBar(Strings.backdropTitle, (byte) 0x04);
        this.backdrop.setBounds(this.contentX, this.contentY, this.contentWidth, this.contentHeight, this.padding, this.visibleRowCount);
        this.chatTabs.add(this.backdrop);
        this.itemList = new ItemList(Strings.listTitle, (byte) 0x05, GameScreen.hero.clan);
        ItemList itemList = this.itemList;
        int x = this.contentX;
        int y = this.contentY;
        int width = this.contentWidth;
        int height = this.contentHeight;
        int padding2 = this.padding;
        int visibleRows2 = this.visibleRowCount;
        itemList.posX = x;
        itemList.posY = y;
        itemList.width = width;
        itemList.height = height;
        itemList.pad = padding2;
        itemList.visibleRows = visibleRows2;
        itemList.rowHeight = GameState.cellSize + 0x04;
        ItemList.labelFont = Fonts.labelFont;
        ItemList.titleFont = Fonts.titleFont;
        itemList.columnWidths = new int[Strings.listHeaders.length];

        for (int column = 0x00; column < Strings.listHeaders.length; ++column) {
            // Each column starts as wide as its header in the label font.
            itemList.columnWidths[column] = ItemList.labelFont.stringWidth(Strings.listHeaders[column]);
        }

        itemList.cells = null;
        if (itemList.source != null) {
            itemList.setColumns(itemList.source.description, width - 0x06);
        }

        // Example: 4 headers, 2 extra items and 2 minimum rows give 11 rows; with rowHeight 20 the
        // scroll limit is 225 - height.
        int rowCount = Strings.listHeaders.length + 0x03 + Strings.extraItems.length;
        itemList.minRows = 0x02;
        if (itemList.cells != null) {
            itemList.minRows = itemList.cells.length;
        }

        if (itemList.minRows < 0x02) {
            itemList.minRows = 0x02;
        }

        rowCount += itemList.minRows;
        itemList.scroller = new DragScroller(x, y, width, height, itemList.rowHeight, 0x00, rowCount * itemList.rowHeight + 0x05 - height, true);
        itemList.selectedRow = 0;
        itemList.sortButton = new Widget(Strings.sortLabel, 0x01, itemList);
        itemList.filterButton = new Widget(Strings.filterLabel, 0x02, itemList);
        itemList.clearButton = new Widget(Strings.clearLabel, 0x03, itemList);
        this.chatTabs.add(this.itemList);

        this.scrollBar = new ItemListView2(Strings.listTitle, (byte) 0x05);
        ItemListView2 scrollBar = this.scrollBar;
        int contentX = this.contentX;
        int contentY = this.contentY;
        int contentWidth = this.contentWidth;
        int contentHeight = this.contentHeight;
        int padding3 = this.padding;
        int visibleRows3 = this.visibleRowCount;
        int posY = contentY;
        int posX = contentX;
        scrollBar.posX = posX;
        scrollBar.posY = posY;
        scrollBar.width = contentWidth;
        scrollBar.height = contentHeight;
        scrollBar.pad = padding3;
        scrollBar.visibleRows = visibleRows3;
        scrollBar.syncWithSlot(0x00, (byte) 0x00);
        this.chatTabs.add(this.scrollBar);
        this.chatTabs.size();
        this.chatTabs.size();

        this.selectedIndex = 0x00;
        // Index 5 is the close action that onButtonPressed handles.
        titleWidget = new Widget(Strings.closeLabel, 0x05, this);
        if (GameState.compact) {
            // Compact mode puts the close image 13 px in from the top-right corner; otherwise it
            // is wrapped and given focus.
            titleWidget.setPlacement(this.originX + this.panelWidth - 0x0d, this.originY + 0x0d, Panel4.closeImage, "");
        } else {
            titleWidget = BaseHandler.wrap(titleWidget, 0x02);
            this.focusWidget = titleWidget;
        }

        this.rebuildWidgets(null, (byte) -0x01);
        // Tabs are bound to the parent's data only after layout and widgets are built.
        this.backdrop.details = this.parent.members;
        this.itemList.source = this.parent;
        this.listBox.details = this.parent.chatMembers;
        this.scrollBar.details = this.parent.achievements;
        this.firstWidget = titleWidget;

    }

    public final void onButtonPressed(int index, int row) {

        // Only the close widget's index acts; other indices are ignored.
        switch (index) {
            case 0x05:
                GameState.screens.refresh();
                break;
            default:
                break;

        }
    }

    public final void drawScreen(Painter painter) {
        if (this.parentScreen != null) {
            // Parent screen is drawn first so the panel overlays it.
            this.parentScreen.drawScreen(painter);
        }

        GameState.drawHud(painter);

        Panel4.draw(painter, this.originX, this.originY, this.panelWidth, this.panelHeight);
        BaseHandler.drawBox(painter, this.contentX - this.padding, this.contentY - this.padding, this.contentWidth + (this.padding << 0x01) - 0x01, this.contentHeight + (this.padding << 0x01), (byte) 0x00, 4);
        // Clip covers the tab strip, trimmed by half a tab size at each side.
        painter.setClip(this.originX + this.tabSize / 0x02, this.originY, this.panelWidth - this.tabSize, this.tabSize + (this.padding << 0x01));

        // tab headers: left and mirrored right half, the tab number and a marker for unread tabs
        for (int tab = 0x00; tab < this.chatTabs.size(); ++tab) {
            ChatItem item = (ChatItem) this.chatTabs.get(tab);
            int selected = 0x00;
            if (tab == this.selectedIndex) {
                selected = 0x01;
            }

            painter.drawRegion(BaseHandler.iconStrip, 0x00, selected * 0x13, 0x19, 0x13, 0x00,
                    this.contentX - this.padding + tab * this.tabSpacing, this.originY + this.tabSize - 0x12, 0x00);
            painter.drawRegion(BaseHandler.iconStrip, 0x00, selected * 0x13, 0x19, 0x13, 0x02,
                    this.contentX - this.padding + tab * this.tabSpacing + this.tabSpacing - 0x19, this.originY + this.tabSize - 0x12, 0x00);
            // Each tab has two glyphs, normal and selected: tab 2 selected draws glyph 5.
            BaseHandler.digits.draw((tab << 0x01) + selected,
                    this.contentX - this.padding + tab * this.tabSpacing + this.tabSpacing / 0x02,
                    this.originY + this.tabSize / 0x02 + 0x03, 0x00, 0x03, painter);
            if (item.dirty) {
                painter.drawImage(PartyPanel.markerImage, this.contentX - this.padding + tab * this.tabSpacing + 0x05, this.originY + 0x07, 0x00);
            }
        }

        GameState.drawHud(painter);
        if (this.activeTab != null) {
            GameState.drawHud(painter);
            this.activeTab.render(painter);
        }

        // Widgets are hidden while GameState is busy.
        if (!GameState.isBusy()) {
            for (int index = 0x00; index < this.widgets.size(); ++index) {
                Widget widget;
                (widget = (Widget) this.widgets.get(index)).draw(painter, widget.x, widget.y);
            }
        }

    }

    public final void onUpdate() {
        if (this.parentScreen != null) {
            this.parentScreen.onUpdate();
        }

        if (this.activeTab != null) {
            this.activeTab.tick();
            // The active tab's dirty flag is cleared each update, so unread markers stay on other
            // tabs only.
            if (this.activeTab.dirty) {
                this.activeTab.dirty = false;
            }
        }

        Panel4.timer.tick();
    }

    public final void handleInput() {
        int previousIndex = this.selectedIndex;
        // Keys are released at once so one press moves one tab, clamped to the first and last.
        if (GameState.keys[0x04]) {
            GameState.releaseKey(0x04);
            if (this.selectedIndex > 0x00) {
                --this.selectedIndex;
            }
        } else if (GameState.keys[0x06]) {
            GameState.releaseKey(0x06);
            if (this.selectedIndex < this.chatTabs.size() - 0x01) {
                ++this.selectedIndex;
            }
        }

        if (previousIndex != this.selectedIndex) {
            this.selectTab(this.selectedIndex);
        }

        if (this.activeTab != null) {
            this.activeTab.update();
        }

        this.updateBase();
        this.refreshLayout();
    }

    public final void onTick() {
        Widget widget;
        if (this.widgets != null) {
            for (int index = 0x00; index < this.widgets.size(); ++index) {
                (widget = (Widget) this.widgets.get(index)).updateClick();
            }
        }

        if (this.activeTab != null) {
            this.activeTab.reset();
        }

        // Click band is 28 px tall, starting 24 px above the tab row's bottom. Tab is the x
        // distance from the box's left edge divided by spacing: 100 px with spacing 48 gives tab
        // 2. The click is consumed.
        if (GameState.clicked && GameState.inRect(this.contentX - this.padding, this.originY + this.tabSize - 0x18, this.contentWidth + (this.padding << 0x01), 0x1c)) {
            int tab;
            if ((tab = (GameState.mouseX - (this.contentX - this.padding)) / this.tabSpacing) >= 0x00 && tab <= this.chatTabs.size()) {
                this.selectedIndex = tab;
                this.selectTab(this.selectedIndex);
            }

            GameState.clicked = false;
        }

    }

    public final void selectTab(int index) {
        this.selectedIndex = index;
        // Switching tabs rebuilds widgets and calls onRelease on the newly active tab.
        if (index >= 0x00 && index <= this.chatTabs.size()) {
            this.activeTab = (ChatItem) this.chatTabs.get(index);
            this.rebuildWidgets(null, (byte) -0x01);
            this.activeTab.onRelease();
        }
    }

    /**
     * Both arguments are ignored; only the close widget is kept.
     */
    private void rebuildWidgets(Widget widget, byte mode) {
        this.widgets.clear();
        this.widgets.add(titleWidget);
    }

    public static Item3 findItemById(short itemId) {
        if (GameScreen.hero.clan == null) {
            return null;
        }

        for (int index = 0x00; index < GameScreen.hero.clan.members.size(); ++index) {
            Item3 item;
            // Entries with itemId -1 never match.
            if ((item = (Item3) GameScreen.hero.clan.members.get(index)).itemId != -0x01 && item.itemId == itemId) {
                return item;
            }
        }

        return null;
    }

    public static Item3 findItemByName(String itemName) {
        if (GameScreen.hero.clan == null) {
            return null;
        }

        for (int index = 0x00; index < GameScreen.hero.clan.members.size(); ++index) {
            Item3 item = (Item3) GameScreen.hero.clan.members.get(index);
            // Exact match, first hit wins; itemName must be non-null because compareTo is called
            // on it.
            if (itemName.compareTo(item.name) == 0x00) {
                return item;
            }
        }

        return null;
    }

    public static void removeItemByName(String name) {
        if (GameScreen.hero.clan != null) {
            Item3 item;
            for (int index = 0x00; index < GameScreen.hero.clan.members.size(); ++index) {
                if ((item = (Item3) GameScreen.hero.clan.members.get(index)).name.compareTo(name) == 0x00) {
                    // Removes only the first matching entry.
                    GameScreen.hero.clan.members.removeAt(index);
                    return;
                }
            }
        }

    }

    public final void onItemFocused(ChatItem item) {
        // A focused tab that is not active gets the unread marker.
        if (this.activeTab != null && this.activeTab != item) {
            item.dirty = true;
        }

        needsRedraw = true;
    }

    public static void clears() {
        // Releases the shared close widget and resets the redraw flag.
        titleWidget = null;
        needsRedraw = false;
    }

}
