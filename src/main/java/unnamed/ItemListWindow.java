package unnamed;

/**
 * Popup with a scrollable list of entries, each with a name and a bar.
 * <p>
 * The player can navigate the list with keys or touch; selecting an
 * entry sends an item action to the server.
 * Singleton via {@link #getInstance()} / {@link #clears()}.
 */
public final class ItemListWindow extends ModeScreen {

    /** Popup width in pixels. Centred on the game canvas. */
    private int width = GameCanvas.screenWidth - 10;
    /** Popup height in pixels. */
    private int height = GameCanvas.screenHeight - 10;
    /**
     * Top-left corner of the popup, centred after the size has been capped in the constructor.
     */
    private int originX;
    private int originY;
    /** Height of each item row. Taller on touch layouts. */
    private int rowHeight;
    /** Index of the currently selected (keyboard-highlighted) item row. */
    private int selectedIndex;
    /** Cached singleton instance. */
    private static ItemListWindow instance;
    /**
     * Scroller for the list; created by layoutList, which must run before draw, onEnter or any
     * input handler.
     */
    private Scroller listScroller;
    private Button okButton;

    static {
        Static.regClass(20);
        ItemListWindow.cinitclone();
    }

    public static ItemListWindow getInstance() {
        if (ItemListWindow.instance == null) {
            ItemListWindow.instance = new ItemListWindow();
        }
        return ItemListWindow.instance;
    }

    /**
     * Constructor. Width/height are capped at 180x240. The OK button is
     * both the default and the secondary button.
     */
    public ItemListWindow() {
        // The popup starts 10 px smaller than the screen on each axis, and is then capped at
        // 180x240.
        if (this.width > 180) {
            this.width = 180;
        }
        if (this.height > 240) {
            this.height = 240;
        }
        this.originX = GameCanvas.halfWidth - this.width / 2;
        this.originY = GameCanvas.halfHeight - this.height / 2;
        this.rowHeight = 24;
        if (!Game.touchLayout) {
            this.rowHeight = 20;
        }
        this.okButton = new Button(Strings.labelOk, 0, this);
        if (Game.touchLayout) {
            this.okButton.setBoundsAndText(this.originX - 14 + this.width, this.originY + 14, BaseScreen.closeIcon, "");
        }
        this.defaultButton = this.okButton;
        this.secondaryButton = this.okButton;
    }

    /** Button callback. OK enters the current screen again. */
    public final void onButtonClick(int n, int n2) {
        switch (n) {
            case 0: {
                Game.currentScreen.enter();
                break;
            }
        }
    }

    /**
     * Layout the item list and compute scrollable area.
     */
    public final void layoutList() {
        // Shrinks the popup to fit its rows: the entries plus two header rows plus a quarter row.
        // For example, 5 entries at 20 px give (5+2)*20+5 = 145.
        if (this.height > (LocalPlayer.maxLevelAttributes.size() + 2) * this.rowHeight + this.rowHeight / 4) {
            this.height = (LocalPlayer.maxLevelAttributes.size() + 2) * this.rowHeight + this.rowHeight / 4;
        }
        // The maximum scroll is the total row height minus the visible height; it is zero or
        // negative when everything fits, and the physics and drag code only run when it is
        // positive.
        this.listScroller = new Scroller(this.originX, this.originY + (Game.margin << 1), this.width, this.height - (Game.margin << 1), this.rowHeight, LocalPlayer.maxLevelAttributes.size(), LocalPlayer.maxLevelAttributes.size() * this.rowHeight - (this.height - (Game.margin << 1)), true);
    }

    /**
     * Paint the item list popup.
     * <p>
     * Draws a bordered panel with a header (coins / level counter), then
     * the visible rows. Each row shows the entry name and a bar, highlighted
     * for the selected row while a pointer is active.
     * The OK button sits at the top-right on touch layouts.
     */
    public final void draw(final ScreenGraphics screenGraphics) {
        if (this.previousScreen != null) {
            this.previousScreen.draw(screenGraphics);
        }
        Game.drawBase(screenGraphics);
        BaseHandler.drawPanel(screenGraphics, this.originX, this.originY, this.width, this.height);
        int n = this.originY + this.rowHeight;
        // Default half-width of the header toggle when in text-only mode; the coin and counter
        // labels are placed around it.
        int n4 = 25;
        if (!Game.textOnly) {
            n4 = BaseHandler.toggle.width / 2;
            BaseHandler.stepper.draw(0, this.originX + this.width / 2 - n4 - 12, n, 0, 3, screenGraphics);
            BaseHandler.stepper.draw(1, this.originX + this.width / 2 + n4 + 12, n, 0, 3, screenGraphics);
            BaseHandler.toggle.draw((Game.activeIndex == 0) ? 0 : 1, this.originX + this.width / 2, n, 0, 3, screenGraphics);
        } else {
            Fonts.TextRenderer.drawText(screenGraphics, Strings.textEmpty, this.originX + this.width / 2, n, 2);
        }
        Fonts.label.drawText(screenGraphics, String.valueOf(GameWorldScreen.playerData.coins), this.originX + this.width / 2 - n4 - 12 + 1, n - 5, 2);
        Fonts.numbers.drawText(screenGraphics, String.valueOf(LocalPlayer.levelCounter), this.originX + this.width / 2 + n4 + 12 + 1, n - 5, 2);
        int n6 = n + (this.rowHeight + this.rowHeight / 4);
        if (LocalPlayer.maxLevelAttributes != null) {
            screenGraphics.setClip(this.originX, n6 - this.rowHeight / 4, this.width, this.height - (Game.margin << 1) - this.rowHeight / 4);
            if (this.listScroller.maxPosition != 0) {
                screenGraphics.translate(0, -this.listScroller.position);
            }
            int n8 = 0;
            int n9 = 0;
            int n7;
            // Starts drawing two rows above the first visible row, but never before row 0.
            if ((n7 = this.listScroller.position / this.rowHeight - 2) < 0) {
                n7 = 0;
            }
            int n3;
            // Draws one more row than fits in the popup height, limited to the number of entries.
            if ((n3 = this.height / this.rowHeight + 1 + n7) >= LocalPlayer.maxLevelAttributes.size()) {
                n3 = LocalPlayer.maxLevelAttributes.size();
            }
            n6 += n7 * this.rowHeight;
            for (int i = n7; i < n3; ++i) {
                final FrameSize frameSize = (FrameSize) LocalPlayer.maxLevelAttributes.get(i);
                Fonts.TextRenderer.drawText(screenGraphics, String.valueOf(Item.entries[frameSize.index].effectNames) + ": ", this.originX + 80, n6 - 4, 1);
                boolean b = false;
                if (i == this.selectedIndex && Game.isPointerActive()) {
                    b = true;
                }
                Cursor.draw(screenGraphics, this.originX + 80, n6 - 4, this.width - 90, frameSize.width, frameSize.height, b);
                n6 += this.rowHeight;
            }
        }
        Game.drawBase(screenGraphics);
        if (!Game.textOnly && BaseHandler.icons != null) {
            screenGraphics.drawImage(BaseHandler.icons[8], this.originX + this.width - 36, this.originY + this.height - 36, 0);
        }
        if (Game.touchLayout) {
            this.okButton.render(screenGraphics, this.okButton.posX, this.okButton.posY);
        } else {
            this.drawChildren(screenGraphics);
        }
    }

    public final void onEnter() {
        if (this.listScroller.maxPosition > 0) {
            this.listScroller.applyPhysics();
        }
        if (this.previousScreen != null) {
            this.previousScreen.onEnter();
        }
    }

    /**
     * Handle keyboard / button input.
     * <p>
     * Up/Down cycle the selected item. The fire key activates the selected
     * item via {@link #useItemAt(int)}.
     */
    public final void handleInput() {
        boolean b = false;
        if (Game.isKeyDown(1)) {
            --this.selectedIndex;
            Game.consumeKey(1);
            b = true;
        } else if (Game.isKeyDown(3)) {
            ++this.selectedIndex;
            Game.consumeKey(3);
            b = true;
        } else if (Game.keys[5]) {
            Game.clearKey(5);
            useItemAt(this.selectedIndex);
        }
        if (b) {
            // Clamps the selection after a move, and then scrolls so the selected row sits near
            // the middle of the view.
            this.selectedIndex = BaseHandler.clamp(this.selectedIndex, LocalPlayer.maxLevelAttributes.size() - 1, false);
            if (this.listScroller.maxPosition > 0) {
                this.listScroller.setOffset(this.selectedIndex * this.rowHeight - this.listScroller.viewHeight / 2);
            }
        }
        super.handleInput();
    }

    /**
     * Handle touch input. Scrolls list; tapping an item row selects it and,
     * when the level counter is above zero, uses it. OK button handled by base.
     */
    public final void handleTouch() {
        if (this.listScroller.maxPosition > 0) {
            this.listScroller.updateDragX();
        }
        super.handleTouch();
        if (Game.pointerPressed) {
            // Reference Y of the first list row; the scroll position is added back so a tap maps
            // to the row index under the finger.
            final int n = this.originY + (this.rowHeight << 1) - this.rowHeight / 2;
            if (Game.pointerInside(this.originX, this.originY, this.width, this.height)) {
                final int n2;
                if ((n2 = (Game.pointerY - (n - this.listScroller.position)) / this.rowHeight) >= 0 && n2 < LocalPlayer.maxLevelAttributes.size()) {
                    this.selectedIndex = n2;
                    // A tap only sends the action while the level counter is above zero; it always
                    // changes the selection.
                    if (LocalPlayer.levelCounter > 0) {
                        useItemAt(this.selectedIndex);
                    }
                }
                Game.pointerPressed = false;
            }
        }
    }

    /**
     * Sends an item action with subtype 0 for the entry at the given index.
     *
     * @param n position in maxLevelAttributes
     */
    private static void useItemAt(final int n) {
        // Ignores indices outside the list, so an out-of-range keyboard selection sends nothing.
        if (n >= 0 && n < LocalPlayer.maxLevelAttributes.size()) {
            final FrameSize frameSize = (FrameSize) LocalPlayer.maxLevelAttributes.get(n);
            Network.getInstance().sendItemAction((byte) 0, (short) frameSize.index);
        }
    }

    /** No statics to initialise. Singleton created by {@link #getInstance()}. */
    public static void cinitclone() {
    }

    /** Null out the singleton. */
    public static void clears() {
        ItemListWindow.instance = null;
    }
}
