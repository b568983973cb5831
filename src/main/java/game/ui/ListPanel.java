/*
 * Builds and runs a centred four-tab dialog whose pages show an owner's entries: a list page with
 * an input field, an info frame, an item grid and a footer view. The constructor fixes the layout
 * from the screen size, creates each page, adds it to the inherited pages list and binds it to the
 * owner's entry lists. paint, update, handleInput and processTouch first forward to the parent
 * screen, then to the page held in activeItem. Tab changes from keys or taps go through
 * selectItem. Static helpers look up and remove entries of the game's current player by id or
 * name.
 */
package game.ui;

public final class ListPanel extends Widget {
    /**
     * A single static close button shared by all instances: each constructor replaces it, and
     * resetChildren re-adds it as the only child.
     */
    private static Button titleLabel;
    private ItemInfo owner;
    public PageListPanel list;
    public Frame infoView;
    public Grid itemList;
    public Footer detailView;
    public static boolean needsRedraw = false;
    /**
     * Buttons drawn by paint outside touch mode and polled by processTouch; resetChildren refills
     * it.
     */
    private ObjectList children = new ObjectList();

    public static void initStatics() {
        needsRedraw = false;
    }

    /**
     * The panel is sized to at most 240×220 and centred. The inner width is then rounded down so
     * that four equal tab columns span the inner area plus its padding.
     */
    public ListPanel(ItemInfo owner) {
        this.owner = owner;
        this.width = 240;
        this.height = 220;
        this.selected = 0;
        // Clamp to the screen so that a narrow display still gets a fully visible panel.
        if (this.width > GameView.screenWidth) {
            this.width = GameView.screenWidth;
        }

        // Leave room for the footer bar plus a 10 px margin below the panel.
        if (this.height > GameView.screenHeight - GameState.footerHeight - 10) {
            this.height = GameView.screenHeight - GameState.footerHeight - 10;
        }

        this.x = GameView.halfWidth - this.width / 2;
        if (GameState.wide) {
            this.y = GameView.halfHeight - this.height / 2;
        } else {
            // Without the wide layout the footer takes space at the bottom, so the panel is raised
            // by half the footer height.
            this.y = GameView.halfHeight - this.height / 2 - GameState.footerHeight / 2;
        }

        this.titleHeight = 24;
        this.innerX = this.x + this.titleHeight + this.padding;
        this.innerY = this.y + this.titleHeight + this.padding;
        this.innerHeight = this.height - this.titleHeight - this.padding - (this.padding << 1);
        this.innerWidth = this.width - (this.titleHeight << 1) - (this.padding << 1);
        // Worked example at the full 240 px width: innerWidth is 240 - 48 - 2·padding, so colWidth
        // is (240 - 48) / 4 = 48 whatever the padding is. The next line then rebuilds innerWidth
        // as 192 - 2·padding. At a clamped width of 230 px, colWidth is 182 / 4 = 45, so up to
        // three pixels are dropped.
        this.colWidth = (this.innerWidth + (this.padding << 1)) / 4;
        this.innerWidth = (this.colWidth << 2) - (this.padding << 1);
        // The row count shown by each page is the whole cells that fit in the inner height plus
        // two.
        this.columns = this.innerHeight / GameState.cellSize + 2;

        // List page: content area, input field along the bottom and its action buttons.
        this.list = new PageListPanel(Strings.listTitle, (byte) 3);
        this.list.areaX = this.innerX;
        this.list.areaY = this.innerY;
        this.list.areaWidth = this.innerWidth;
        this.list.areaHeight = this.innerHeight;
        this.list.areaPadding = this.padding;
        this.list.visibleRows = this.columns;
        this.list.inputField = new InputField(this.innerX + 60, this.innerY + this.innerHeight - InputField.height(),
                this.innerWidth - 60);
        this.list.inputField.setText(Strings.inputPrompt);
        this.list.inputField.setActive(true);
        this.list.setItem(0, (byte) 0);
        this.list.firstAction = new Button(Strings.listFirstAction, 0, this.list);
        this.list.secondAction = new Button(Strings.listSecondAction, 1, this.list);
        this.list.thirdAction = new Button(Strings.listThirdAction, 2, this.list);
        this.list.fourthAction = new Button(Strings.listTitle, 3, this.list);
        // On narrow layouts the fourth action is also bound to the soft key.
        if (!GameState.wide) {
            this.list.softKeyAction = this.list.fourthAction;
        }
        this.pages.add(this.list);
        this.infoView = new Frame(Strings.infoTitle, (byte) 4);
        this.infoView.setBounds(this.innerX, this.innerY, this.innerWidth, this.innerHeight, this.padding, this.columns);
        this.pages.add(this.infoView);

        // Item page: label widths, wrapped description and a scroller sized to all rows.
        this.itemList = new Grid(Strings.itemsTitle, (byte) 5, GameScreen.game.currentPlayer);
        this.itemList.areaX = this.innerX;
        this.itemList.areaY = this.innerY;
        this.itemList.areaWidth = this.innerWidth;
        this.itemList.areaHeight = this.innerHeight;
        this.itemList.areaPadding = this.padding;
        this.itemList.visibleRows = this.columns;
        // Rows are four pixels taller than a map cell to leave room for the label and value fonts.
        this.itemList.rowHeight = GameState.cellSize + 4;
        Grid.labelFont = Fonts.labelFont;
        Grid.valueFont = Fonts.valueFont;
        // Label pixel widths are measured once here with the label font set just above, so the
        // grid does not have to re-measure them while painting.
        this.itemList.labelWidths = new int[Strings.statLabels.length];
        for (int i = 0; i < Strings.statLabels.length; i++) {
            this.itemList.labelWidths[i] = Grid.labelFont.stringWidth(Strings.statLabels[i]);
        }
        // Cleared first so that, without an owner, no old wrapped text survives and the
        // description falls back to two rows.
        this.itemList.descriptionLines = null;
        if (this.itemList.owner != null) {
            this.itemList.wrapText(this.itemList.owner.description, this.innerWidth - 6);
        }
        // Fixed rows are every stat label, three extra rows and every extra label. The description
        // adds its wrapped line count, with a minimum of two.
        int rowCount = Strings.statLabels.length + 3 + Strings.extraLabels.length;
        this.itemList.descriptionRows = 2;
        if (this.itemList.descriptionLines != null) {
            this.itemList.descriptionRows = this.itemList.descriptionLines.length;
        }
        if (this.itemList.descriptionRows < 2) {
            this.itemList.descriptionRows = 2;
        }
        int totalRows = rowCount + this.itemList.descriptionRows;
        // The scroll range is the content height plus 5 px minus the visible height. Example: 5
        // stat labels, 2 extras and 4 description lines give 14 rows; with 20 px rows that is 285
        // - innerHeight.
        this.itemList.scroller = new Scroller(this.innerX, this.innerY, this.innerWidth, this.innerHeight,
                this.itemList.rowHeight, 0, totalRows * this.itemList.rowHeight + 5 - this.innerHeight, true);
        this.itemList.firstRow = 0;
        this.itemList.firstAction = new Button(Strings.gridFirstAction, 1, this.itemList);
        this.itemList.secondAction = new Button(Strings.gridSecondAction, 2, this.itemList);
        this.itemList.thirdAction = new Button(Strings.gridThirdAction, 3, this.itemList);
        this.pages.add(this.itemList);
        this.detailView = new Footer(Strings.itemsTitle, (byte) 5);
        this.detailView.areaX = this.innerX;
        this.detailView.areaY = this.innerY;
        this.detailView.areaWidth = this.innerWidth;
        this.detailView.areaHeight = this.innerHeight;
        this.detailView.areaPadding = this.padding;
        this.detailView.visibleRows = this.columns;
        this.detailView.setItem(0, (byte) 0);
        this.pages.add(this.detailView);
        this.pages.size();
        this.pages.size();
        this.selected = 0;
        // Command id 5 is what handleCommand reacts to when the close button fires.
        titleLabel = new Button(Strings.closeLabel, 5, this);
        if (GameState.wide) {
            titleLabel.setPosition(this.x + this.width - 13, this.y + 13, Counters.closeIcon, "");
        } else {
            // On narrow layouts the button is not placed in the title corner. It is attached with
            // slot 2 and becomes the default button instead.
            titleLabel = BasePacketHandler.attach(titleLabel, 2);
            this.defaultButton = titleLabel;
        }

        this.resetChildren((Button) null, (byte) -1);
        // The owner's entry lists are bound only after every page exists, so each page shows live
        // data from the start.
        this.infoView.items = this.owner.entries;
        this.itemList.owner = this.owner;
        this.list.items = this.owner.listEntries;
        this.detailView.items = this.owner.footerEntries;
        this.focusButton = titleLabel;
    }

    /**
     * Only id 5, the close button's id, is acted on; other ids do nothing.
     */
    public final void handleCommand(int id, int kind) {
        switch (id) {
            case 5:
                GameState.itemList.activate();
            default:
        }
    }

    /**
     * The parent is drawn first, so this dialog appears on top of the screen it opened from.
     */
    public final void paint(ScreenCanvas g) {
        if (this.parent != null) {
            this.parent.paint(g);
        }

        GameState.paint(g);
        Counters.paint(g, this.x, this.y, this.width, this.height);
        BasePacketHandler.drawFrame(g, this.innerX - this.padding, this.innerY - this.padding,
                this.innerWidth + (this.padding << 1) - 1,
                this.innerHeight + (this.padding << 1),
                (byte) 0, 4);
        // The clip limits tab drawing to the title strip, trimmed by half the title height on each
        // side.
        g.setClipRect(this.x + this.titleHeight / 2, this.y, this.width - this.titleHeight,
                this.titleHeight + (this.padding << 1));

        // One tab per page, each colWidth wide and starting at the left edge of the padded inner
        // area.
        for (int p = 0; p < this.pages.size(); ++p) {
            ChatEntry item = (ChatEntry) this.pages.get(p);
            int active = 0;
            if (p == this.selected) {
                active = 1;
            }

            // Each tab is built from two copies of the same 25 px cap image, the second mirrored
            // (transform 2) and placed at the tab's right end. Source row active·19 picks the
            // selected or the normal look.
            g.drawImageRegion(BasePacketHandler.tabs, 0, active * 19, 25, 19, 0,
                    this.innerX - this.padding + p * this.colWidth,
                    this.y + this.titleHeight - 18, 0);
            g.drawImageRegion(BasePacketHandler.tabs, 0, active * 19, 25, 19, 2,
                    this.innerX - this.padding + p * this.colWidth + this.colWidth - 25,
                    this.y + this.titleHeight - 18, 0);
            // Each page has two icon numbers, 2p for normal and 2p + 1 for selected; for example,
            // page 1 selected draws icon 3.
            BasePacketHandler.icons.drawNumber((p << 1) + active, this.innerX - this.padding
                            + p * this.colWidth + this.colWidth / 2,
                    this.y + this.titleHeight / 2 + 3, 0, 3, g);
            // The badge marks a page flagged by setActiveItem; update clears it once that page is
            // the active one.
            if (item.hasIcon) {
                g.drawImage(Icons.badge, this.innerX - this.padding + p * this.colWidth + 5,
                        this.y + 7, 0);
            }
        }

        GameState.paint(g);
        if (this.activeItem != null) {
            GameState.paint(g);
            this.activeItem.paint(g);
        }

        // In touch mode the child buttons are not drawn here.
        if (!GameState.isTouchMode()) {
            for (int x = 0; x < this.children.size(); ++x) {
                Button child;
                (child = (Button) this.children.get(x)).drawAt(g, child.posX, child.posY);
            }
        }
    }

    /**
     * The parent keeps updating while this dialog is open.
     */
    public final void update() {
        if (this.parent != null) {
            this.parent.update();
        }

        if (this.activeItem != null) {
            this.activeItem.update();
            // A badge is cleared once its page is the active one.
            if (this.activeItem.hasIcon) {
                this.activeItem.hasIcon = false;
            }
        }

        Counters.counter.tick();
    }

    /**
     * Keys 4 and 6 step one tab left or right, stopping at the first and last pages, and are
     * consumed so that other handlers do not see them again.
     */
    public final void handleInput() {
        int prev = this.selected;
        if (GameState.keys[4]) {
            GameState.consume(4);
            if (this.selected > 0) {
                --this.selected;
            }
        } else if (GameState.keys[6]) {
            GameState.consume(6);
            if (this.selected < this.pages.size() - 1) {
                ++this.selected;
            }
        }

        // selectItem runs only on a real change, so holding a key at either end does not re-run
        // the page's onAction.
        if (prev != this.selected) {
            this.selectItem(this.selected);
        }

        if (this.activeItem != null) {
            this.activeItem.handleInput();
        }

        this.updateInput();
        this.updateHover();
    }

    /**
     * Child buttons get input first, then the active page, then the tab strip.
     */
    public final void processTouch() {
        if (this.children != null) {
            for (int i = 0; i < this.children.size(); ++i) {
                ((Button) this.children.get(i)).updateInput();
            }
        }

        if (this.activeItem != null) {
            this.activeItem.processTouch();
        }

        int column;
        // The tab hit strip is 28 px tall and starts 24 px above the bottom of the title, slightly
        // taller than the drawn tabs.
        if (GameState.touchPressed && GameState
                .inside(this.innerX - this.padding, this.y + this.titleHeight - 24,
                        this.innerWidth + (this.padding << 1), 28)) {
            // The tab index is the offset from the strip's left edge divided by colWidth. Example:
            // with colWidth 48, a tap 100 px in gives column 2.
            if ((column = (GameState.touchX - (this.innerX - this.padding)) / this.colWidth) >= 0
                    && column <= this.pages.size()) {
                this.selected = column;
                this.selectItem(this.selected);
            }

            // The press is cleared inside the strip even when no column matched, so the same tap
            // cannot act twice.
            GameState.touchPressed = false;
        }

    }

    /**
     * Switching pages rebuilds the child buttons, then lets the newly active page run its
     * onAction.
     */
    public final void selectItem(int slot) {
        this.selected = slot;
        if (slot >= 0 && slot <= this.pages.size()) {
            this.activeItem = (ChatEntry) this.pages.get(slot);
            this.resetChildren((Button) null, (byte) -1);
            this.activeItem.onAction();
        }
    }

    /**
     * The children list is rebuilt with only the shared close button.
     */
    private void resetChildren(Button title, byte mode) {
        this.children.clear();
        this.children.add(titleLabel);
    }

    /**
     * Returns the first entry of the current player whose id matches. Entries with id -1 never
     * match, so -1 cannot be looked up. Returns null when there is no current player or no match.
     */
    public static Actor findEntryById(short id) {
        if (GameScreen.game.currentPlayer == null) {
            return null;
        }
        for (int i = 0; i < GameScreen.game.currentPlayer.entries.size(); ++i) {
            Actor e = (Actor) GameScreen.game.currentPlayer.entries.get(i);
            if (e.id != -1 && e.id == id) {
                return e;
            }
        }

        return null;
    }

    /**
     * Exact, case-sensitive name match through compareTo; name must not be null because the call
     * is made on it.
     */
    public static Actor findEntryByName(String name) {
        if (GameScreen.game.currentPlayer == null) {
            return null;
        }
        for (int i = 0; i < GameScreen.game.currentPlayer.entries.size(); ++i) {
            Actor e = (Actor) GameScreen.game.currentPlayer.entries.get(i);
            if (name.compareTo(e.name) == 0) {
                return e;
            }
        }

        return null;
    }

    /**
     * Removes only the first entry with that name. It returns right after removing, so the shifted
     * indices are never walked.
     */
    public static void removeEntryByName(String name) {
        if (GameScreen.game.currentPlayer == null) {
            return;
        }
        for (int i = 0; i < GameScreen.game.currentPlayer.entries.size(); ++i) {
            Actor e = (Actor) GameScreen.game.currentPlayer.entries.get(i);
            if (e.name.compareTo(name) == 0) {
                GameScreen.game.currentPlayer.entries.remove(i);
                return;
            }
        }

    }

    /**
     * Flags the given page with a badge unless it is the page already shown, and requests a
     * redraw; it does not change activeItem.
     */
    public final void setActiveItem(ChatEntry item) {
        if (this.activeItem != null && this.activeItem != item) {
            item.hasIcon = true;
        }

        needsRedraw = true;
    }

    public static void clearStatics() {
        titleLabel = null;
        needsRedraw = false;
    }

    static {
        // The class is registered with id 75 before its static state is set.
        Static.regClass(75);
        initStatics();
    }
}
