/*
 * Shows a scrollable list of Item rows, each with an icon, a name, info text and a grid cell, with
 * the selected row marked. A detail tooltip sits beside the list. Keys and taps change the
 * inherited selectedIndex, and each change calls open(). open() caches the chosen Item, its
 * upgrade info and where the tooltip goes, and drawScreen reads that cache. Click id 3 sends a use
 * request for the selected item, and other ids pass to Options. onTick runs scrolling, key input
 * and touch input each frame, and every handler reads items without a null check.
 */
package game7;

public final class OptionMenu extends Options
{

    ObjectList items;

    /**
     * Set by open() and cleared to null when the index is out of range; drawScreen shows the
     * tooltip only while it is set.
     */
    private Item selectedEntry;

    private ObjectList detailImage;

    private int tooltipX;

    private int tooltipY;

    private int tooltipWidth;

    private int tooltipHeight;

    /**
     * 0 puts the tooltip to the left of the list; any other value puts it to the right.
     */
    int alignment;

    public OptionMenu() {
        // Default tooltip size, used for the horizontal offset in open().
        this.tooltipWidth = 100;
        this.tooltipHeight = 40;
    }

    @Override
    public final void onClick(final int n, final int n2) {
        switch (n) {
            case 3: {
                final Item item;
                if ((item = (Item) this.items.get(super.selectedIndex)) != null) {
                    Net.getInstance().sendUse(item.typeId, item.kind);
                    // Input is reset after sending, so the same key press is not read again.
                    GameState.resetInput();
                }
                break;
            }
            default: {
                super.onClick(n, n2);
                break;
            }
        }
    }

    public final void drawScreen(final Painter painter) {
        GameState.drawHud(painter);
        Draw.drawPanel(painter, super.listX - 2, super.listY - 2, super.width + 2, super.height + 2, (byte) 1, 2);
        painter.setClip(super.listX, super.listY, super.width, super.height);
        painter.translate(0, -super.scroll.offset);
        // Drawing covers one row before the first visible row to two rows past the last one. With
        // offset 45, 20-pixel rows and height 100, that is rows 1 through 7, and the bounds test
        // skips indexes below zero or past the end.
        for (int n = super.scroll.offset / super.rowHeight - 1, n2 = n + super.height / super.rowHeight + 2, i = n; i < n2; ++i) {
            if (i >= 0 && i < this.items.size()) {
                final Item item = (Item) this.items.get(i);
                // Each row's centre is listY + rowHeight/2 + i*rowHeight, in scrolled coordinates
                // because of the translate above.
                item.drawIcon(painter, super.listX + super.rowHeight / 2, super.listY + super.rowHeight / 2 + i * super.rowHeight, super.rowHeight - 3);
                item.drawName(painter, super.listX + super.rowHeight / 2, super.listY + super.rowHeight / 2 + i * super.rowHeight, super.rowHeight - 2, 1);
                item.drawInfo(painter, super.listX + super.rowHeight / 2, super.listY + super.rowHeight / 2 + i * super.rowHeight, super.rowHeight - 2, 1);
                Draw.drawGrid(painter, super.listX + 1, super.listY + 1 + super.rowHeight / 2 - super.rowHeight / 2 + i * super.rowHeight, super.rowHeight - 3, super.rowHeight - 3);
                if (i == super.selectedIndex) {
                    painter.setColor(-1);
                    painter.fillRect(super.listX + 1, super.listY + super.rowHeight / 2 - super.rowHeight / 2 + 1 + i * super.rowHeight, super.rowHeight - 4, super.rowHeight - 4);
                    painter.setColor(-2423758);
                    painter.fillRect(super.listX, super.listY + super.rowHeight / 2 - super.rowHeight / 2 + i * super.rowHeight, super.rowHeight - 2, super.rowHeight - 2);
                }
            }
        }
        GameState.drawHud(painter);
        if (this.selectedEntry != null) {
            BaseScreen.drawDetail(painter, this.selectedEntry, this.detailImage, (byte) 0, this.tooltipX, this.tooltipY, this.tooltipWidth, this.tooltipHeight, false, null, 0);
        }
        // The frame is skipped while GameState.ghostInput.pendingCount is set.
        if (!GameState.ghostInput.pendingCount) {
            super.drawFrame(painter);
        }
        if (super.buttons == null) {
            return;
        }
        for (int j = 0; j < super.buttons.size(); ++j) {
            final MenuButton menuButton = (MenuButton) super.buttons.get(j);
            menuButton.drawAt(painter, menuButton.posX, menuButton.posY);
        }
    }

    @Override
    public final void onTick() {
        // scroll is null-checked only here; handleInput and handleTouch use it directly.
        if (super.scroll != null) {
            super.scroll.applyMomentum();
        }
        this.handleInput();
        this.handleTouch();
    }

    @Override
    public final void handleInput() {
        boolean b = false;
        if (GameState.isKeyDown(1)) {
            --super.selectedIndex;
            GameState.consumeKey(1);
            b = true;
        }
        else if (GameState.isKeyDown(3)) {
            ++super.selectedIndex;
            GameState.consumeKey(3);
            b = true;
        }
        if (b) {
            // After clamping, open() refreshes the tooltip, and the scroll puts the row below the
            // selection in the middle. Index 4 with 20-pixel rows and height 100 gives offset 100
            // - 50 = 50.
            super.selectedIndex = Draw.clamp(super.selectedIndex, this.items.size() - 1, false);
            this.open();
            super.scroll.setOffset((super.selectedIndex + 1) * super.rowHeight - super.height / 2);
        }
        super.handleInput();
        // Runs after the Options key handling, so button state reflects this frame's changes.
        this.updateButtons();
    }

    @Override
    public final void handleTouch() {
        super.scroll.updateVertical();
        if (GameState.pointerInRect(super.listX, super.listY, super.width, super.height)) {
            final int n;
            // Tapping the row that is already selected goes to inputHandler. Tapping another valid
            // row selects it and opens its tooltip. Either way the press is consumed.
            if ((n = (GameState.pointerY - super.listY + super.scroll.offset) / super.rowHeight) == super.selectedIndex) {
                super.inputHandler.handleTouch();
            }
            else if (n >= 0 && n < this.items.size()) {
                super.selectedIndex = n;
                this.open();
            }
            GameState.pointerPressed = false;
        }
        // Only presses that are still unconsumed and outside the list reach backHandler.
        if (GameState.pointerPressed && !GameState.pointerOver(super.listX, super.listY, super.width, super.height)) {
            super.backHandler.handleTouch();
        }
    }

    @Override
    public final void open() {
        if (super.selectedIndex >= 0 && super.selectedIndex < this.items.size()) {
            final Item selectedEntry;
            if ((selectedEntry = (Item) this.items.get(super.selectedIndex)) != null) {
                this.selectedEntry = selectedEntry;
                this.detailImage = Item.buildUpgradeInfo(this.selectedEntry);
                // Place the tooltip beside the list, kept inside the screen margins
                int n = super.rowHeight * 2 + this.tooltipWidth / 2;
                if (this.alignment == 0) {
                    n = -super.rowHeight - this.tooltipWidth / 2 - 2;
                }
                final Item selectedEntry2 = this.selectedEntry;
                final int listX = super.listX;
                final int listY = super.listY;
                int width = this.tooltipWidth;
                int height = this.tooltipHeight;
                if (selectedEntry2 != null) {
                    // Width and height come from the selected item, replacing the tooltip
                    // defaults.
                    width = selectedEntry2.width;
                    height = selectedEntry2.height;
                }
                this.tooltipX = listX + n - width / 2;
                // The right-edge limit is applied before the left one. An item wider than the
                // screen minus 16 therefore ends up at x 8.
                if (this.tooltipX + width > GameCanvas.screenWidth - 8) {
                    this.tooltipX = GameCanvas.screenWidth - width - 8;
                }
                if (this.tooltipX < 8) {
                    this.tooltipX = 8;
                }
                // The top lines up with the list. The bottom is kept above the bar with an 8-pixel
                // margin, and the top is then kept at least 8.
                this.tooltipY = listY;
                if (this.tooltipY + height > GameCanvas.screenHeight - GameState.barHeight - 8) {
                    this.tooltipY = GameCanvas.screenHeight - GameState.barHeight - height - 8;
                }
                if (this.tooltipY < 8) {
                    this.tooltipY = 8;
                }
            }
            return;
        }
        this.selectedEntry = null;
    }
}
