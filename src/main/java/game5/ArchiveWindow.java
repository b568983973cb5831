/*
 * Shows a scrollable list of archive entries in a centred window, one 46-pixel row per entry, and
 * lets the player claim entries that are ready. open() must run first: it takes the caller's list
 * into the shared static entries and builds the scroller and buttons. Each frame, update() steps
 * the scroller and feeds taps and keys into selectedIndex, and draw() paints the rows under a clip
 * shifted by the scroll position. A claim goes to the server through RequestSender.sendChoice,
 * either from the confirm button's command or straight from a tap on a ready row. refreshList()
 * rebuilds the visible buttons whenever the selection changes.
 */
package game5;

public final class ArchiveWindow extends MessageBox
{
    /**
     * Shared by every instance and replaced by each open() call, so draw, input and refreshList
     * all read the list that was opened last.
     */
    public static ObjectList entries;
    private MenuItem closeButton;
    
    static {
        Static.regClass(79);
        cinitclone();
    }
    
    /**
     * Puts a fresh, empty named list in entries; the static initialiser calls it, and it can be
     * called again after clears() has set entries to null.
     */
    public static void cinitclone() {
        ArchiveWindow.entries = new ObjectList("MsgArchiDaily.vecArchi");
    }
    
    /**
     * Empties the old list before swapping in the caller's list, then sizes the window. For
     * example, on a 320-pixel-wide screen the window keeps width 260 and left becomes 160 - 130 =
     * 30. The +13 on top moves the window down to match the 26 pixels kept free in the height
     * limit.
     */
    public final void open(final String s, final ObjectList entries) {
        ArchiveWindow.entries.clear();
        ArchiveWindow.entries = entries;
        this.width = 260;
        this.height = 180;
        if (this.width > GameCanvas.screenWidth) {
            this.width = GameCanvas.screenWidth;
        }
        if (this.height > GameCanvas.screenHeight - 26) {
            this.height = GameState3.fullHeight - 26;
        }
        this.left = GameCanvas.screenWidth / 2 - this.width / 2;
        this.top = GameCanvas.screenHeight / 2 - this.height / 2 + 13;
        this.rowHeight = 46;
        this.title = s;
        // The scroll range is the total row height minus the visible list height. For example, 5
        // entries with height 180 give 5*46 - 120 = 110 pixels of travel, and the range is
        // negative when all rows fit.
        super.scroller = new DragScroller(this.left, this.top + 38, this.width, this.height - 40, 0, 0, entries.size() * this.rowHeight - (this.height - 60), false);
        this.closeButton = new MenuItem(Strings.labelConfirm, 13, this);
        this.closeButton = Assets.addButton(this.closeButton, 0);
        this.backButton = new MenuItem(Strings.labelBack, -1, this);
        // With keys, the first row is selected from the start and refreshList picks the buttons
        // for it. In touch mode, nothing is selected unless the list scrolls, and the back button
        // is placed near the window's top right instead.
        if (!GameState3.touchMode) {
            super.selectedIndex = 0;
            super.savedButton = this.backButton;
            this.backButton = Assets.addButton(this.backButton, 2);
            this.refreshList();
        }
        else {
            if (GameState3.isScrollable()) {
                super.selectedIndex = 0;
            }
            else {
                super.selectedIndex = -1;
            }
            this.backButton.setLayout(this.left + this.width / 2 + 72, this.top - 14, Align.alignCenter, "");
            // Without a header image the title is drawn 19 pixels lower (see draw), so the back
            // button moves down by the same amount.
            if (Assets.headerImage == null) {
                final MenuItem backButton = this.backButton;
                backButton.y += 19;
            }
        }
        super.initialFocus = this.backButton;
        super.items.add(this.backButton);
    }
    
    @Override
    public final void handleCommand(final int command, final int arg) {
        // Command -1 comes from the back button and 13 from the confirm button. The choice sent is
        // the selected row narrowed to a byte.
        switch (command) {
            case -1: {
                GameState3.popScreen();
                break;
            }
            case 13: {
                RequestSender.getInstance().sendChoice((byte)super.selectedIndex, (byte)1);
                return;
            }
            default: {
                break;
            }
        }
    }
    
    @Override
    public final void draw(final Painter painter) {
        // The title sits 19 pixels higher when a header image is present, matching the back-button
        // shift in open.
        Assets.drawWindow(painter, this.left, this.top, this.width, this.height, 0);
        if (Assets.headerImage == null) {
            Assets.drawText(painter, this.title, this.left + this.width / 2, this.top, 2, 0, 8);
        }
        else {
            Assets.drawText(painter, this.title, this.left + this.width / 2, this.top - 19, 2, 0, 8);
        }
        // Every row shares one column: x from left+30, width-60 wide, with rows starting 38 pixels
        // below the top.
        final int n = this.left + 30;
        int n2 = this.top + 38;
        final int n3 = this.width - 60;
        this.drawFrame(painter);
        for (int i = 0; i < ArchiveWindow.entries.size(); ++i) {
            painter.setColor(-6124184);
            // The selected row gets a 1-pixel border by filling a slightly larger rectangle in
            // another colour before its body.
            if (super.selectedIndex == i) {
                painter.setColor(-4948685);
                painter.fillRect(n - 1, n2 + 5 - 1, n3 + 2, this.rowHeight - 10 + 2);
                painter.setColor(-2044008);
            }
            painter.fillRect(n, n2 + 5, n3, this.rowHeight - 10);
            painter.drawImage(Assets.slotFrame, n + 2 + 16, n2 + this.rowHeight / 2, 3);
            final ArchiveItem archiveItem = (ArchiveItem)ArchiveWindow.entries.get(i);
            short itemId = archiveItem.itemId;
            // Empty entries draw a fixed icon id in place of the item's own.
            if (archiveItem.state == ArchiveItem.STATE_EMPTY) {
                itemId = 19;
            }
            final ImageData load;
            if ((load = ImageLoader.load(itemId, ImageLoader.icon, (short)9000)).image != null) {
                painter.drawImage(load.image, n + 2 + 16, n2 + this.rowHeight / 2, 3);
            }
            painter.setColor(-3561096);
            if (super.selectedIndex == i) {
                painter.setColor(-595792);
            }
            painter.fillRect(n + 40, n2 + 5 + 4, n3 - 44, 12);
            if (archiveItem.state == ArchiveItem.STATE_EMPTY) {
                Fonts.TextRenderer.drawText(painter, Strings.labelNone, n + 42, n2 + 9, 0);
            }
            else {
                Fonts.TextRenderer.drawText(painter, archiveItem.title, n + 42, n2 + 9, 0);
                Fonts.numberFont.drawText(painter, new StringBuffer(String.valueOf(archiveItem.count)).append("/").append(archiveItem.maxCount).toString(), n + n3 - 6, n2 + 9, 1);
            }
            // Only rows whose second text line lies inside the visible band, after subtracting the
            // scroll position, draw their status part.
            if (-super.scroller.position + n2 + 12 + 12 > this.top + 38 - 2 && -super.scroller.position + n2 + 12 + 12 < this.top + 38 - 2 + this.height - 70) {
                // An entry with a positive period and state 0 scrolls its subtitle leftwards,
                // wrapping every period frames. It draws under a clip narrowed to the row's second
                // line, then calls drawFrame again so later rows use the list clip rather than
                // this narrow one.
                if (archiveItem.period > 0 && archiveItem.state == 0) {
                    painter.setClip(n + 40, n2 + 5 + 12, n3 - 44, 20);
                    Fonts.numberFont.drawText(painter, archiveItem.subtitle, n + 55 - GameState3.frameCounter % archiveItem.period, n2 + 12 + 12, 0);
                    this.drawFrame(painter);
                }
                else if (archiveItem.state == ArchiveItem.STATE_READY) {
                    painter.drawRegion(Assets.badgeSheet, 0, 0, 28, 15, 0, n + n3 - 20, n2 + 30, 3);
                    Fonts.boldFont.drawText(painter, Strings.labelConfirm, n + n3 - 30, n2 + 25, 1);
                }
                else if (archiveItem.state == ArchiveItem.STATE_CLAIMED) {
                    painter.drawRegion(Assets.badgeSheet, 0, 15, 28, 15, 0, n + n3 - 20, n2 + 30, 3);
                    Fonts.normalFont.drawText(painter, Strings.labelClaim, n + n3 - 30, n2 + 25, 1);
                }
                else if (archiveItem.state == ArchiveItem.STATE_EMPTY) {
                    painter.drawRegion(Assets.badgeSheet, 0, 30, 28, 15, 0, n + n3 - 20, n2 + 30, 3);
                    Fonts.normalFont.drawText(painter, Strings.labelEmpty, n + n3 - 30, n2 + 25, 1);
                }
                else {
                    Fonts.numberFont.drawText(painter, archiveItem.subtitle, n + 42, n2 + 12 + 12, 0);
                }
            }
            n2 += this.rowHeight;
            // Separators go only between rows, never after the last one.
            if (i < ArchiveWindow.entries.size() - 1) {
                painter.setColor(-2573687);
                painter.fillRect(n + 6, n2 - 1, n3 - 12, 2);
            }
        }
        // The buttons are drawn after the clip is reset, so they are not cut off or shifted by the
        // list scroll.
        GameState3.resetClip(painter);
        if (super.items != null) {
            for (int j = 0; j < super.items.size(); ++j) {
                final MenuItem menuItem;
                (menuItem = (MenuItem)super.items.get(j)).render(painter, menuItem.x, menuItem.y);
            }
        }
    }
    
    /**
     * Resets the clip, limits drawing to the list area and shifts drawing up by the scroll
     * position. Everything drawn afterwards uses list coordinates, until GameState3.resetClip is
     * called.
     */
    private void drawFrame(final Painter painter) {
        GameState3.resetClip(painter);
        painter.setClip(this.left + 30 - 2, this.top + 38 - 2, this.width - 60 + 4, this.height - 60);
        painter.translate(0, -super.scroller.position);
    }
    
    @Override
    public final void update() {
        super.scroller.step();
        this.handleClick();
        this.handleInput();
        // While a finger is held in touch mode the highlight is dropped, so dragging to scroll
        // does not leave a row selected.
        if (GameState3.touchMode && GameState3.pointerHeld && super.selectedIndex != -1) {
            super.selectedIndex = -1;
        }
    }
    
    @Override
    public final void handleClick() {
        super.scroller.updateScrollY();
        if (GameState3.pointerPressed && ArchiveWindow.entries.size() > 0) {
            final int left = this.left + 30;
            final int top = this.top + 38;
            if (GameState3.inRect(left, top, this.width - 60, this.height - 60)) {
                final int row;
                // Turns the tap's y into a row index in list space. For example, a tap 100 pixels
                // below the list top with scroll position 40 gives (100 + 40) / 46 = row 3.
                if ((row = (GameState3.pointerY - top + super.scroller.position) / this.rowHeight) >= 0 && row < ArchiveWindow.entries.size()) {
                    final int index = row;
                    // A tap on a ready row sends the claim at once, without going through the
                    // confirm button.
                    if (((ArchiveItem)ArchiveWindow.entries.get(index)).state == ArchiveItem.STATE_READY) {
                        RequestSender.getInstance().sendChoice((byte)index, (byte)1);
                    }
                    super.selectedIndex = row;
                    // While the confirm button is shown for a row chosen by keys, the buttons
                    // follow the tapped row; where it is not shown (the touch layout) none is
                    // added.
                    if (super.items.indexOf(this.closeButton) >= 0) {
                        this.refreshList();
                    }
                }
                // The press is consumed only when it falls inside the list, so taps elsewhere
                // still reach super.handleClick.
                GameState3.pointerPressed = false;
            }
        }
        super.handleClick();
    }
    
    @Override
    public final void handleInput() {
        boolean b = false;
        // Key 1 moves the selection up and key 3 moves it down. The key is released so that
        // holding it moves only one row per press.
        if (GameState3.isKeyDown(1)) {
            --super.selectedIndex;
            GameState3.releaseKey(1);
            b = true;
        }
        else if (GameState3.isKeyDown(3)) {
            ++super.selectedIndex;
            GameState3.releaseKey(3);
            b = true;
        }
        if (b) {
            // The moved index is kept within the list, with entries.size() - 1 passed as the last
            // index. Then the buttons are rebuilt for the new row.
            super.selectedIndex = Assets.clampIndex(super.selectedIndex, ArchiveWindow.entries.size() - 1, false);
            this.refreshList();
            if (GameState3.isScrollable()) {
                // Scrolls so the selected row sits about the middle of the list. For example,
                // index 3 with height 180 gives 4*46 - 60 = 124.
                super.scroller.setOffset((super.selectedIndex + 1) * this.rowHeight - (this.height - 60) / 2);
            }
        }
        this.syncFocus();
        if (!GameState3.touchMode) {
            this.moveCursor();
        }
    }
    
    /**
     * Rebuilds the button list from scratch. The confirm button is added, and set as both action
     * and pending button, only while the selected entry is ready. The back button is always added
     * last. With no valid selection the action and pending buttons keep their old values.
     */
    private void refreshList() {
        super.items.clear();
        if (super.selectedIndex >= 0 && super.selectedIndex < ArchiveWindow.entries.size()) {
            final ArchiveItem archiveItem;
            if ((archiveItem = (ArchiveItem)ArchiveWindow.entries.get(super.selectedIndex)).state == ArchiveItem.STATE_READY) {
                super.actionButton = this.closeButton;
                super.pendingButton = this.closeButton;
                super.items.add(this.closeButton);
            }
            else {
                super.actionButton = null;
                super.pendingButton = null;
            }
        }
        super.items.add(this.backButton);
    }
    
    /**
     * Drops the shared list reference, so cinitclone must run before the next open().
     */
    public static void clears() {
        ArchiveWindow.entries = null;
    }
}
