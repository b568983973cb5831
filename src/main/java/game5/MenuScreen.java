/*
 * Builds and runs a modal tabbed panel that adds four content children (a chat list, a frame, a
 * grid and a footer) and draws them over the previous screen. The constructor sizes the panel to
 * the screen and computes one inner rectangle and a tab cellWidth. It configures each child with
 * that rectangle, then binds the children's text lines to the owner's entries, messages and
 * status. tick handles key navigation and handleTouch handles taps on the tab strip; both go
 * through selectIndex, which makes the chosen child the activeItem that update, tick, paint and
 * handleTouch forward to. The static closeItem and changed flag are shared by all instances and
 * reset by clears.
 */
package game5;

public final class MenuScreen extends BasePanel {
    /**
     * Shared close entry. Every constructor recreates it, so it belongs to the most recently built
     * screen, and rebuildItems puts it into overlays.
     */
    private static MenuItem closeItem;
    private Container owner;
    public ChatPanel itemList;
    public Frame toolbar;
    public Grid infoPanel;
    public Footer statusBar;
    /**
     * Set by onItemSelected and cleared only by cinitclone and clears; no method in this class
     * reads it.
     */
    public static boolean changed;
    /**
     * Items drawn over the panel by paint and updated by handleTouch; rebuildItems resets it to
     * just closeItem.
     */
    private ObjectList overlays;

    static {
        Static.regClass(75);
        cinitclone();
    }

    public static void cinitclone() {
        changed = false;
    }

    public MenuScreen(Container owner) {
        this.overlays = new ObjectList();
        this.owner = owner;
        // Starts from a 240x220 panel and shrinks each side to fit the screen. The height keeps
        // room for the bottom bar plus a 10-pixel margin: on a 176x208 screen with a 20-pixel bar,
        // width becomes 176 and height 208-20-10=178.
        width = 240;
        this.height = 220;
        selectedIndex = 0;
        if (width > GameCanvas.screenWidth) {
            width = GameCanvas.screenWidth;
        }
        if (this.height > GameCanvas.screenHeight - Game.bottomBarHeight - 10) {
            this.height = GameCanvas.screenHeight - Game.bottomBarHeight - 10;
        }
        // Centers horizontally. Outside touch mode the panel also moves up by half the bottom bar,
        // so it is centered in the area above the bar.
        this.left = GameCanvas.halfWidth - width / 2;
        if (Game.touchMode) {
            top = GameCanvas.halfHeight - this.height / 2;
        } else {
            top = GameCanvas.halfHeight - this.height / 2 - Game.bottomBarHeight / 2;
        }
        headerHeight = 24;
        // headerHeight is used as the left margin as well as the top margin. The inner area
        // therefore loses two header widths and two paddings horizontally.
        this.innerX = this.left + headerHeight + padding;
        this.innerY = top + headerHeight + padding;
        this.innerHeight = this.height - headerHeight - padding - (padding << 1);
        this.innerWidth = width - (headerHeight << 1) - (padding << 1);
        // Rounds innerWidth down so that four equal tab cells of cellWidth span innerWidth plus
        // both paddings. With width 178 and padding 4, innerWidth starts at 178-48-8=122,
        // cellWidth is 130/4=32, and innerWidth becomes 4*32-8=120.
        cellWidth = (this.innerWidth + (padding << 1)) / 4;
        this.innerWidth = (cellWidth << 2) - (padding << 1);
        // Rows that fit in the inner height, plus two extra.
        this.visibleCount = this.innerHeight / Game.rowHeight + 2;
        this.itemList = new ChatPanel(Strings.chatLabel, (byte) 3);
        ChatPanel list = this.itemList;
        int lx = this.innerX;
        int ly = this.innerY;
        int lw = this.innerWidth;
        int lh = this.innerHeight;
        int lp = padding;
        int lk = this.visibleCount;
        // The chat list fills the whole inner rectangle. layoutBubble runs only after its bounds
        // are assigned.
        list.bubbleX = lx;
        list.bubbleY = ly;
        list.bubbleWidth = lw;
        list.bubbleHeight = lh;
        list.tailWidth = lp;
        list.firstLine = lk;
        list.layoutBubble(0, (byte) 0);
        // The input field sits on the last text line of the list, starting 60 pixels in from the
        // left edge and narrowed by the same 60 pixels.
        list.inputField = new InputField(lx + 60, ly + lh - InputField.lineHeight(), lw - 60);
        list.inputField.setHint(Strings.inputHint);
        list.inputField.setEnabled(true);
        list.replyButton = new MenuItem(Strings.replyLabel, 0, list);
        list.yesButton = new MenuItem(Strings.yesLabel, 1, list);
        list.noButton = new MenuItem(Strings.noLabel, 2, list);
        list.closeButton = new MenuItem(Strings.chatLabel, 3, list);
        // Without touch input, the close button is the chat panel's default button.
        if (!Game.touchMode) {
            list.defaultButton = list.closeButton;
        }
        this.children.add(this.itemList);
        this.toolbar = new Frame(Strings.toolbarTitle, (byte) 4);
        this.toolbar.setBounds(this.innerX, this.innerY, this.innerWidth, this.innerHeight, padding, this.visibleCount);
        this.children.add(this.toolbar);
        this.infoPanel = new Grid(Strings.infoTitle, (byte) 5, GameScreen.gameState.activeScene);
        Grid grid = this.infoPanel;
        int gp = padding;
        int gh = this.innerHeight;
        int gw = this.innerWidth;
        int gy = this.innerY;
        int gx = this.innerX;
        grid.bubbleX = gx;
        grid.bubbleY = gy;
        grid.bubbleWidth = gw;
        grid.bubbleHeight = gh;
        grid.tailWidth = gp;
        grid.firstLine = this.visibleCount;
        grid.rowHeight = Game.rowHeight + 4;
        Grid.headerFont = Fonts.defaultFont;
        Grid.rowFont = Fonts.smallFont;
        // Each column starts as wide as its header text in the header font.
        grid.columnWidths = new int[Strings.columnHeaders.length];
        for (int i = 0; i < Strings.columnHeaders.length; ++i) {
            grid.columnWidths[i] = Grid.headerFont.stringWidth(Strings.columnHeaders[i]);
        }
        // items is cleared before the optional fitTo. A non-null items afterwards can therefore
        // only come from fitTo; otherwise the grid keeps two visible rows.
        grid.items = null;
        if (grid.owner != null) {
            grid.fitTo(grid.owner.height, gw - 6);
        }
        // Content height is header count + 3 + info rows + item rows (at least 2). The scroll
        // range is that height times rowHeight, plus 5, minus gh. For example, 4 headers, 2 info
        // rows, 2 item rows, rowHeight 20 and gh 150 give 11*20+5-150=75.
        int rowCount = Strings.columnHeaders.length + 3 + Strings.infoRows.length;
        grid.visibleRows = 2;
        if (grid.items != null) {
            grid.visibleRows = grid.items.length;
        }
        if (grid.visibleRows < 2) {
            grid.visibleRows = 2;
        }
        int totalRows = rowCount + grid.visibleRows;
        grid.layout = new ScrollBar(gx, gy, gw, gh, grid.rowHeight, 0, totalRows * grid.rowHeight + 5 - gh, true);
        grid.lastLine = 0;
        grid.sortButton = new MenuItem(Strings.sortLabel, 1, grid);
        grid.useButton = new MenuItem(Strings.useLabel, 2, grid);
        grid.dropButton = new MenuItem(Strings.dropLabel, 3, grid);
        this.children.add(this.infoPanel);
        this.statusBar = new Footer(Strings.infoTitle, (byte) 5);
        Footer bar = this.statusBar;
        bar.bubbleX = this.innerX;
        bar.bubbleY = this.innerY;
        bar.bubbleWidth = this.innerWidth;
        bar.bubbleHeight = this.innerHeight;
        bar.tailWidth = padding;
        bar.firstLine = this.visibleCount;
        bar.layoutBubble(0, (byte) 0);
        this.children.add(this.statusBar);
        this.children.size();
        this.children.size();
        this.selectedIndex = 0;
        // Command id 5 is the id that onCommand handles.
        closeItem = new MenuItem(Strings.closeLabel, 5, this);
        // In touch mode the close item is an icon placed 13 pixels in from the panel's top-right
        // corner. Otherwise it is wrapped and becomes the first button for key focus.
        if (Game.touchMode) {
            closeItem.setLayout(this.left + width - 13, top + 13, PanelSkin.closeIcon, "");
        } else {
            closeItem = Assets.wrapItem(closeItem, 2);
            this.firstButton = closeItem;
        }
        // Seeds overlays with closeItem so paint and handleTouch have it from the first frame.
        rebuildItems(null, (byte) -1);
        // Text sources are bound only after every child exists. The grid's owner is assigned after
        // the grid layout above.
        this.toolbar.textLines = owner.entries;
        this.infoPanel.owner = this.owner;
        this.itemList.textLines = this.owner.messages;
        this.statusBar.textLines = this.owner.status;
        this.focusButton = closeItem;
    }

    /**
     * Only id 5, the close item's id, has an effect: it refreshes the sidebar. Any other id is
     * ignored.
     */
    public final void onCommand(int id, int arg) {
        switch (id) {
            case 5:
                Game.sidebar.refresh();
        }
    }

    /**
     * Paints the previous screen first so this panel appears on top of it, then the background,
     * the inner frame and the clipped tab strip. After that come the active child and, when the
     * game is not busy, the overlays.
     */
    public final void paint(Painter c) {
        if (this.previousScreen != null) {
            this.previousScreen.paint(c);
        }
        Game.drawHud(c);
        PanelSkin.drawBackground(c, this.left, top, width, height);
        Assets.drawPanel(c, this.innerX - padding, this.innerY - padding, this.innerWidth + (padding << 1) - 1, this.innerHeight + (padding << 1), (byte) 0, 4);
        c.setClip(this.left + headerHeight / 2, top, width - headerHeight, headerHeight + (padding << 1));
        for (int i = 0; i < this.children.size(); ++i) {
            ChatBubble bubble = (ChatBubble) this.children.get(i);
            int selected = 0;
            if (i == this.selectedIndex) {
                selected = 1;
            }
            // Tab i starts at innerX - padding + i*cellWidth. Each tab draws a 25x19 cap at its
            // left end with transform 0 and at its right end with transform 2. A selected tab
            // takes the second 19-pixel row of the frames image.
            c.drawRegion(Assets.frames, 0, selected * 19, 25, 19, 0, this.innerX - padding + i * cellWidth, top + headerHeight - 18, 0);
            c.drawRegion(Assets.frames, 0, selected * 19, 25, 19, 2, this.innerX - padding + i * cellWidth + cellWidth - 25, top + headerHeight - 18, 0);
            // The number drawn is 2i+selected, so tab 1 shows 2 when unselected and 3 when
            // selected.
            Assets.numbers.drawNumber((i << 1) + selected, this.innerX - padding + i * cellWidth + cellWidth / 2, top + headerHeight / 2 + 3, 0, 3, c);
            // A marker flags tabs that onItemSelected highlighted while another tab was active.
            if (bubble.highlighted) {
                c.drawImage(EntityListScreen.markerImage, this.innerX - padding + i * cellWidth + 5, top + 7, 0);
            }
        }
        Game.drawHud(c);
        if (this.activeItem != null) {
            Game.drawHud(c);
            this.activeItem.paint(c);
        }
        if (!Game.isBusy()) {
            for (int i = 0; i < this.overlays.size(); ++i) {
                MenuItem entry;
                (entry = (MenuItem) this.overlays.get(i)).render(c, entry.posX, entry.posY);
            }
            return;
        }
    }

    /**
     * Forwards to the previous screen and to the active child. Afterwards it clears the active
     * child's highlight, so the marker only stays on tabs that are not showing.
     */
    public final void update() {
        if (this.previousScreen != null) {
            this.previousScreen.update();
        }
        if (this.activeItem != null) {
            this.activeItem.update();
            if (this.activeItem.highlighted) {
                this.activeItem.highlighted = false;
            }
        }
        PanelSkin.animation.update();
    }

    /**
     * Key 4 moves the selection one tab down and key 6 moves it one tab up, clamped to 0..size-1;
     * each key is consumed so it acts once. selectIndex runs only when the index actually changed,
     * so holding a key at the first or last tab does not reset the active child every frame.
     */
    public final void tick() {
        int previous = this.selectedIndex;
        if (Game.keys[4]) {
            Game.consume(4);
            if (this.selectedIndex > 0) {
                --this.selectedIndex;
            }
        } else if (Game.keys[6]) {
            Game.consume(6);
            if (this.selectedIndex < this.children.size() - 1) {
                ++this.selectedIndex;
            }
        }
        if (previous != this.selectedIndex) {
            selectIndex(this.selectedIndex);
        }
        if (this.activeItem != null) {
            this.activeItem.tick();
        }
        refreshLayout();
        updateLayout();
    }

    /**
     * Overlays and the active child get the touch first; the tab strip is checked afterwards.
     */
    public final void handleTouch() {
        if (this.overlays != null) {
            for (int i = 0; i < this.overlays.size(); ++i) {
                MenuItem entry;
                (entry = (MenuItem) this.overlays.get(i)).update();
            }
        }
        if (this.activeItem != null) {
            this.activeItem.handleTouch();
        }
        // Hit area is the tab strip: 28 pixels tall, starting 24 pixels above the header's bottom
        // edge. With cellWidth 48, a touch 100 pixels right of the strip's left edge gives index
        // 100/48=2.
        if (Game.touchPressed && Game.inRect(this.innerX - padding, top + headerHeight - 24, this.innerWidth + (padding << 1), 28)) {
            int index;
            // Index can equal children.size() when a touch lands past the last tab; such a
            // touch selects nothing.
            if ((index = (Game.touchX - (this.innerX - padding)) / cellWidth) >= 0 && index < this.children.size()) {
                this.selectedIndex = index;
                selectIndex(this.selectedIndex);
            }
            // Clears the press so the same tap is not handled again.
            Game.touchPressed = false;
        }
    }

    /**
     * Makes the child at index the active item, resets overlays to the close item and calls onHide
     * on the newly active child.
     */
    public final void selectIndex(int index) {
        this.selectedIndex = index;
        if (index >= 0 && index <= this.children.size()) {
            this.activeItem = (ChatBubble) this.children.get(index);
            rebuildItems(null, (byte) -1);
            this.activeItem.onHide();
        }
    }

    private void rebuildItems(final MenuItem f, final byte b) {
        this.overlays.clear();
        this.overlays.add(closeItem);
    }

    /**
     * Linear search of the active scene's entries for the first entry with the given id. Entries
     * with id -1 are skipped, so asking for -1 always returns null. Returns null when there is no
     * active scene.
     */
    public static ListEntry findEntryById(final short id) {
        if (GameScreen.gameState.activeScene == null) {
            return null;
        }
        for (int i = 0; i < GameScreen.gameState.activeScene.entries.size(); ++i) {
            ListEntry item;
            if ((item = (ListEntry) GameScreen.gameState.activeScene.entries.get(i)).id != -1) {
                if (item.id == id) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first entry whose title compares equal to name, or null. name must be non-null
     * because compareTo is called on it.
     */
    public static ListEntry findEntryByName(String name) {
        if (GameScreen.gameState.activeScene == null) {
            return null;
        }
        for (int i = 0; i < GameScreen.gameState.activeScene.entries.size(); ++i) {
            ListEntry item;
            if (name.compareTo((item = (ListEntry) GameScreen.gameState.activeScene.entries.get(i)).title) == 0) {
                return item;
            }
        }
        return null;
    }

    /**
     * Removes only the first entry with a matching title. It returns immediately after the
     * removal, so the shifted indexes are never walked.
     */
    public static void removeEntryByName(final String name) {
        if (GameScreen.gameState.activeScene != null) {
            for (int i = 0; i < GameScreen.gameState.activeScene.entries.size(); ++i) {
                ListEntry item;
                if ((item = (ListEntry) GameScreen.gameState.activeScene.entries.get(i)).title.compareTo(name) == 0) {
                    GameScreen.gameState.activeScene.entries.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Highlights the bubble only when a different tab is active; with no active item nothing is
     * highlighted. changed is set in every case.
     */
    public final void onItemSelected(ChatBubble bubble) {
        if (this.activeItem != null) {
            if (this.activeItem != bubble) {
                bubble.highlighted = true;
            }
        }
        changed = true;
    }

    /**
     * Resets both shared statics; the next constructor recreates closeItem.
     */
    public static void clears() {
        closeItem = null;
        changed = false;
    }

}
