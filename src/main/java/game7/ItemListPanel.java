/*
 * Shows a centred, scrollable list of the entries in Hero.attributeList over its parent screen.
 * Each entry is an ItemSlot, drawn as a type name and a bar. A header above the list shows session
 * gold and Hero.extraLevel. Key presses move selectedRow and scroll it towards the middle; the
 * confirm key, or a tap when extraLevel is positive, sends that slot's itemId through
 * Net.sendSelect. initScrollBar must run before drawing or input, because those methods use
 * scrollBar without a null check. clears drops the lazily built singleton, so the next getInstance
 * builds a new panel.
 */
package game7;

public final class ItemListPanel extends GameScreen {

    private int listWidth;

    private int listHeight;

    private int listX;

    private int listY;

    private int rowHeight;

    private int selectedRow;

    private static ItemListPanel instance;

    private ScrollController scrollBar;

    private MenuButton closeButton;

    public static ItemListPanel getInstance() {
        // Lazy creation with no locking, so it is meant to be called from a single thread only.
        if (ItemListPanel.instance == null) {
            ItemListPanel.instance = new ItemListPanel();
        }
        return ItemListPanel.instance;
    }

    public ItemListPanel() {
        // The panel is the screen size minus 10 pixels, capped at 180 by 240, and centred. On a
        // 240x320 screen, 230 wide is capped to 180 and 310 tall is capped to 240, so listX is
        // halfWidth - 90.
        this.listWidth = GameCanvas.screenWidth - 10;
        this.listHeight = GameCanvas.screenHeight - 10;
        if (this.listWidth > 180) {
            this.listWidth = 180;
        }
        if (this.listHeight > 240) {
            this.listHeight = 240;
        }
        this.listX = GameCanvas.halfWidth - this.listWidth / 2;
        this.listY = GameCanvas.halfHeight - this.listHeight / 2;
        // Rows are taller in touch mode (24 pixels) than with keys (20 pixels).
        this.rowHeight = 24;
        if (!GameState.touchMode) {
            this.rowHeight = 20;
        }
        this.closeButton = new MenuButton(Strings.closeLabel, 0, this);
        // The close button is only given a position in touch mode: 14 pixels in from the top-right
        // corner. With keys, it acts only as the default and secondary button.
        if (GameState.touchMode) {
            this.closeButton.place(this.listX - 14 + this.listWidth, this.listY + 14, BaseScreen.icon, "");
        }
        super.defaultButton = this.closeButton;
        super.secondaryButton = this.closeButton;
    }

    public final void onClick(final int n, final int n2) {
        // Only id 0, the close button, is handled; it reopens the active screen, and other ids are
        // ignored.
        switch (n) {
            case 0: {
                GameState.activeScreen.open();
                break;
            }
        }
    }

    public final void initScrollBar() {
        // This shrinks the panel to fit its content: two rows of header plus a quarter row, plus
        // one row per entry. With 5 entries and 20-pixel rows that gives 7*20 + 5 = 145.
        // listHeight only ever shrinks here, so a later call with more entries keeps the smaller
        // height.
        if (this.listHeight > (Hero.attributeList.size() + 2) * this.rowHeight + this.rowHeight / 4) {
            this.listHeight = (Hero.attributeList.size() + 2) * this.rowHeight + this.rowHeight / 4;
        }
        // The scroll area starts two bar heights below the top. Its last size argument is the
        // total height of all rows minus the visible height; it is zero or negative when every row
        // fits.
        this.scrollBar = new ScrollController(this.listX, this.listY + (GameState.barHeight << 1), this.listWidth, this.listHeight - (GameState.barHeight << 1), this.rowHeight, Hero.attributeList.size(), Hero.attributeList.size() * this.rowHeight - (this.listHeight - (GameState.barHeight << 1)), true);
    }

    public final void drawScreen(final Painter painter) {
        // The parent is painted first, so the panel lies on top of it.
        if (super.parent != null) {
            super.parent.drawScreen(painter);
        }
        GameState.drawHud(painter);
        Draw.drawBackground(painter, this.listX, this.listY, this.listWidth, this.listHeight);
        int n = this.listY + this.rowHeight;
        int n2 = 25;
        // Without compact mode, the gold and level numbers sit just outside the arrows that flank
        // the slider, so n2 becomes half the slider width. Compact mode draws a title instead and
        // uses a fixed 25.
        if (!GameState.compactMode) {
            final int n3 = n2 = Draw.sliderImage.width / 2;
            Draw.arrowImages.draw(0, this.listX + this.listWidth / 2 - n3 - 12, n, 0, 3, painter);
            Draw.arrowImages.draw(1, this.listX + this.listWidth / 2 + n3 + 12, n, 0, 3, painter);
            Draw.sliderImage.draw((GameState.toggleState == 0) ? 0 : 1, this.listX + this.listWidth / 2, n, 0, 3, painter);
        }
        else {
            Fonts.TextRenderer.draw(painter, Strings.titleText, this.listX + this.listWidth / 2, n, 2);
        }
        Fonts.title.draw(painter, "" + GameScreen2.session.gold, this.listX + this.listWidth / 2 - n2 - 12 + 1, n - 5, 2);
        Fonts.number.draw(painter, "" + Hero.extraLevel, this.listX + this.listWidth / 2 + n2 + 12 + 1, n - 5, 2);
        n += this.rowHeight + this.rowHeight / 4;
        if (Hero.attributeList != null) {
            // The clip keeps rows that are shifted by the scroll translation from painting over
            // the header.
            painter.setClip(this.listX, n - this.rowHeight / 4, this.listWidth, this.listHeight - (GameState.barHeight << 1) - this.rowHeight / 4);
            if (this.scrollBar.maxOffset != 0) {
                painter.translate(0, -this.scrollBar.offset);
            }
            int n4 = 0;
            int n6 = 0;
            // Draw only the rows that can be visible at the current scroll offset
            int n5;
            // Worked example with 20-pixel rows: offset 100 starts at row 100/20 - 2 = 3; a
            // 240-pixel list ends before row 240/20 + 1 + 3 = 16, or before the list size if that
            // is smaller.
            if ((n5 = this.scrollBar.offset / this.rowHeight - 2) < 0) {
                n5 = 0;
            }
            int size;
            if ((size = this.listHeight / this.rowHeight + 1 + n5) >= Hero.attributeList.size()) {
                size = Hero.attributeList.size();
            }
            // The y position jumps past the skipped rows, so drawn rows keep the places they would
            // have with a full draw.
            n += n5 * this.rowHeight;
            for (int i = n5; i < size; ++i) {
                final ItemSlot itemSlot = (ItemSlot) Hero.attributeList.get(i);
                Fonts.TextRenderer.draw(painter, Item.itemTypes[itemSlot.itemId].displayName + ": ", this.listX + 80, n - 4, 1);
                boolean b2 = false;
                // A row is highlighted only while the pointer is held and that row is the selected
                // one.
                if (i == this.selectedRow && GameState.isPointerDown()) {
                    b2 = true;
                }
                Cursor.drawBar(painter, this.listX + 80, n - 4, this.listWidth - 90, itemSlot.count, itemSlot.index, b2);
                n += this.rowHeight;
            }
        }
        GameState.drawHud(painter);
        if (!GameState.compactMode && Draw.iconSet != null) {
            painter.drawImage(Draw.iconSet[8], this.listX + this.listWidth - 36, this.listY + this.listHeight - 36, 0);
        }
        // In touch mode the close button is drawn and the method returns, skipping drawFrame.
        if (GameState.touchMode) {
            this.closeButton.drawAt(painter, this.closeButton.posX, this.closeButton.posY);
            return;
        }
        super.drawFrame(painter);
    }

    public final void onTick() {
        // Momentum applies only when there is something to scroll. The parent is then ticked so it
        // keeps running underneath.
        if (this.scrollBar.maxOffset > 0) {
            this.scrollBar.applyMomentum();
        }
        if (super.parent != null) {
            super.parent.onTick();
        }
    }

    public final void handleInput() {
        boolean b = false;
        // Keys 1 and 3 step the selection up and down; key 5 sends the current row.
        if (GameState.isKeyDown(1)) {
            --this.selectedRow;
            GameState.consumeKey(1);
            b = true;
        }
        else if (GameState.isKeyDown(3)) {
            ++this.selectedRow;
            GameState.consumeKey(3);
            b = true;
        }
        else if (GameState.keyDown[5]) {
            GameState.clearKey(5);
            selectItem(this.selectedRow);
        }
        if (b) {
            // The row is clamped against the last index. When the list can scroll, the row is
            // brought near the middle: row 6 with 20-pixel rows and a 100-pixel view gives offset
            // 120 - 50 = 70.
            this.selectedRow = Draw.clamp(this.selectedRow, Hero.attributeList.size() - 1, false);
            if (this.scrollBar.maxOffset > 0) {
                this.scrollBar.setOffset(this.selectedRow * this.rowHeight - this.scrollBar.viewWidth / 2);
            }
        }
        super.handleInput();
    }

    public final void handleTouch() {
        if (this.scrollBar.maxOffset > 0) {
            this.scrollBar.updateVertical();
        }
        super.handleTouch();
        if (GameState.pointerPressed) {
            // Row 0 is taken to begin one and a half rows below the top. Example: listY 40,
            // rowHeight 24, offset 0 and pointerY 100 give firstRowY 76 and row (100 - 76)/24 = 1.
            // Integer division rounds toward zero, so points up to 23 pixels above firstRowY also
            // give row 0.
            final int firstRowY = this.listY + (this.rowHeight << 1) - this.rowHeight / 2;
            if (GameState.pointerOver(this.listX, this.listY, this.listWidth, this.listHeight)) {
                final int row;
                if ((row = (GameState.pointerY - (firstRowY - this.scrollBar.offset)) / this.rowHeight) >= 0 && row < Hero.attributeList.size()) {
                    this.selectedRow = row;
                    // Without extraLevel, a tap only moves the highlight and sends nothing.
                    if (Hero.extraLevel > 0) {
                        selectItem(this.selectedRow);
                    }
                }
                // A tap inside the panel is consumed even when it misses every row.
                GameState.pointerPressed = false;
            }
        }
    }

    private static void selectItem(final int n) {
        // The bounds test means an out-of-range row, such as -1 with an empty list, sends nothing.
        if (n >= 0 && n < Hero.attributeList.size()) {
            final ItemSlot itemSlot = (ItemSlot) Hero.attributeList.get(n);
            Net.getInstance().sendSelect((byte) 0, (short) itemSlot.itemId);
        }
    }

    public static void cinitclone() {
    }

    public static void clears() {
        ItemListPanel.instance = null;
    }

    static {
        // The class registers with Static under 20 the first time it is initialised.
        Static.regClass(20);
        cinitclone();
    }
}
