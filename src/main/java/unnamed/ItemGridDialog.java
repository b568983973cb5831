/*
 * Shows a modal grid of Projectile items, four per row in 46-pixel cells, with a title bar, a
 * confirm button and a back or close button. init sizes and centres the panel from the item count
 * and adds a Scroller only for large grids. update advances the scroller and handles input, and
 * drawItems paints only the rows inside the scrolled view. In select mode a cell is picked by keys
 * or touch, confirmed through an OK popup, and sent to Messenger with the target item's kind and
 * category; mode 0 sends the confirm button's argument as a choice.
 */
package unnamed;

import com.silvershield.onepiece.GameMidlet;

public final class ItemGridDialog extends BaseScreen2
{
    /**
     * Grid contents in row-major order: index i sits in column i % 4 and row i / 4.
     */
    private Projectile[] items;
    private int headerHeight;
    /**
     * Item named in the confirm text, whose kind and category are sent with the selected index.
     */
    private Item target;
    /**
     * Mode codes compared against the mode passed to init; cinitclone sets them to 0 and 1.
     */
    private static byte modeNone;
    private static byte modeSelect;

    static
    {
        Static.regClass(55);
        cinitclone();
    }

    public static void cinitclone()
    {
        ItemGridDialog.modeNone = 0;
        ItemGridDialog.modeSelect = 1;
    }

    public ItemGridDialog()
    {
        this.headerHeight = 22;
    }

    /**
     * Sets the items and layout fields that drawItems, handleInput and handleTouch read, so it
     * runs before them; items2.length is read at once, so items2 must not be null.
     */
    public final void init(final byte mode, final String title, final Projectile[] items2, final byte b2, final String s, final Item target) {
        this.mode = mode;
        this.items = items2;
        this.title = title;
        this.target = target;
        this.cellSize = 46;
        this.headerHeight = 22;
        this.width = 212;
        if (this.width > GameCanvas.screenWidth) {
            this.width = GameCanvas.screenWidth;
        }
        // Fewer than four items shrink the panel to fit, after the screen clamp: 3 items give 3 *
        // 46 + 28 = 166 pixels.
        if (items2.length < 4) {
            this.width = items2.length * this.cellSize + 28;
        }
        // One row per four items plus one extra row: 9 items give (8 / 4 + 2) * 46 + 5 = 189
        // pixels; anything above 200 is capped.
        this.height = ((items2.length - 1) / 4 + 2) * this.cellSize + 5;
        if (this.height > 200) {
            this.height = 200;
        }
        this.baseWidth = this.width;
        this.left = GameCanvas.halfWidth - this.width / 2;
        this.top = GameCanvas.halfHeight - this.height / 2 - 5;
        // A scroller is made only from 12 items (length / 4 >= 3). Its range is the total row
        // height minus the visible height less 5: 20 items give height 200, visible n = 200 - 22 -
        // 11 - 10 = 157, and range 5 * 46 - 152 = 78.
        if (items2.length / 4 >= 3) {
            final int n = this.height - this.headerHeight - this.headerHeight / 2 - 10;
            this.scroller = new Scroller(this.left, this.headerHeight + 10, this.width, n, 0, 0, ((items2.length - 1) / 4 + 1) * this.cellSize - (n - 5), false);
        }
        // The confirm button carries action 14 with argument 0, which onAction handles.
        final Button button = new Button(s, 14, 0, this);
        Engine.add(button);
        this.backButton = new Button(Strings.back, 10, this);
        // In select mode the back button is replaced by one with action -1 instead of 10.
        if (mode == ItemGridDialog.modeSelect) {
            this.backButton = new Button(Strings.back, -1, this);
        }
        Engine.add(this.backButton);
        // On touch input the unwrapped buttons are kept in confirmButton and originalBack before
        // the back button is wrapped.
        if (UiManager.isTouchInput()) {
            this.confirmButton = button;
            this.originalBack = this.backButton;
            this.backButton = BaseHandler.wrap(this.backButton, 2);
        }
        // With showExtras the back button is moved to the panel's top-right corner as a close icon
        // with no text.
        if (UiManager.showExtras) {
            this.backButton.setBoundsAndText(this.left + this.width - 20, this.top + 19, BaseScreen.closeIcon, "");
        }
        BaseHandler.wrap(button, 0);
        this.panelWidth = this.width;
        // -1 means no selection; confirming then shows noSelection instead of the popup.
        this.selectedIndex = -1;
    }        

    public final void onAction(final int n, final int n2) {
        switch (n) {
            case 14: {
                // In mode 0 the button's argument is sent straight on as a one-byte choice.
                if (this.mode == ItemGridDialog.modeNone) {
                    Messenger.getInstance().sendChoice((byte)n2);
                    break;
                }
                if (this.mode == ItemGridDialog.modeSelect) {
                    // Only an index inside the item array opens the confirm popup, whose OK button
                    // fires action 16.
                    if (this.selectedIndex >= 0 && this.selectedIndex <= this.items.length - 1) {
                        final String[] args = { this.items[this.selectedIndex].label, this.target.name };
                        final ObjectList list = new ObjectList();
                        list.add(new Button(Strings.ok, 16, this));
                        UiManager.openPopup(GameMidlet.format(Strings.confirmFormat, args), list, true);
                        break;
                    }
                    UiManager.showMessage(Strings.noSelection);
                    break;
                }
                break;
            }
            case 16: {
                // The selected index is sent as a byte with the target's kind and category; the
                // dialog closes whether or not a target is set.
                if (this.target != null) {
                    Messenger.getInstance().sendItemAction(this.target.kind, this.target.category, (byte)this.selectedIndex);
                }
                UiManager.closeDialog();
                break;
            }
            default: {
                super.onAction(n, n2);
                break;
            }
        }
    }

    public final void drawItems(final ScreenGraphics g) {
        drawPanel(g, GameCanvas.halfWidth - this.panelWidth / 2, this.top, this.panelWidth, this.height, 0);
        UiManager.drawBackdrop(g);
        // Top of the item frame, 10 pixels below the header; drawn cells and touch hit boxes are
        // measured from here.
        final int n = this.top + this.headerHeight + 10;
        g.setColor(-805042);
        g.fillRoundRect(this.left + 20, this.top + 12, this.width - 40, 16, 4, 4);
        BaseHandler.drawText(g, this.title, this.left + this.width / 2, this.top + 15, 2, 6, 5);
        BaseHandler.drawFrame(g, this.left + 10, n, this.width - 20, this.height - this.headerHeight - this.headerHeight / 2 - 10, (byte)0, 4);
        // Clipping to the frame interior keeps scrolled rows from painting over the header or
        // panel edge.
        g.setClip(GameCanvas.halfWidth - this.panelWidth / 2, n + 2, this.panelWidth, this.height - this.headerHeight - this.headerHeight / 2 - 14);
        if (this.scroller != null) {
            g.translate(0, -this.scroller.position);
        }
        for (int i = 0; i < this.items.length; ++i) {
            // Only rows in view are drawn: at scroll position 100 the first drawn row is 100 / 46
            // = 2, and rows stop before (100 + 23) / 46 + 4 = 6.
            if (this.scroller == null || (i / 4 >= this.scroller.position / this.cellSize && i / 4 < (this.scroller.position + this.cellSize / 2) / this.cellSize + 4)) {
                // Cell centre: index 5 is column 1, row 1, so x is left + 14 + 23 + 46 + 2.
                final int n2 = this.left + 14 + (this.cellSize / 2 + i % 4 * this.cellSize + 2);
                final int n3 = n + (this.cellSize / 2 + i / 4 * this.cellSize + 5);
                final Projectile projectile = this.items[i];
                int n4 = 1;
                int n5 = -8628420;
                // Projectile mode 1, or the current pick in select mode, gets the highlighted cell
                // style and label colour.
                if (projectile.mode == 1 || (this.mode == ItemGridDialog.modeSelect && this.selectedIndex == i)) {
                    n4 = 2;
                    n5 = -14689466;
                }
                BaseHandler.drawCell(g, n2 - this.cellSize / 2, n3 - this.cellSize / 2, this.cellSize - 4, this.cellSize - 4, n4);
                // An item with a negative spriteId gets only the empty cell.
                if (projectile.spriteId >= 0) {
                    projectile.renderAt(g, n2 + 3, n3 - 8);
                    // Mode 2 shows an icon in place of the numeric value.
                    if (projectile.mode == 2) {
                        BaseScreen2.iconSheet.drawFrame(4, n2 - 9, n3 - 8, 0, 3, g);
                    }
                    else {
                        Fonts.small.drawText(g, new StringBuffer().append(projectile.value).toString(), n2 - 13, n3 - 12, 2);
                    }
                    g.setColor(n5);
                    g.fillRoundRect(n2 - this.cellSize / 2 + 2, n3 + this.cellSize / 2 - 15, this.cellSize - 8, 10, 4, 4);
                    Fonts.label.drawText(g, projectile.label, n2 - 2, n3 + this.cellSize / 2 - 16, 2);
                }
            }
        }
        // Buttons are painted after the grid so they stay on top of it.
        UiManager.drawBackdrop(g);
        for (int j = 0; j < Engine.size(); ++j) {
            final Button button = (Button)Engine.get(j);
            button.render(g, button.posX, button.posY);
        }
    }

    public final void update() {
        if (this.scroller != null) {
            this.scroller.applyPhysics();
        }
        // Once closing is set, a frame only closes the dialog; no refresh or input is handled.
        if (this.closing) {
            this.close();
            return;
        }
        this.refresh();
        // handleInput runs only when isTouchInput is true, while handleTouch runs in both cases.
        if (UiManager.isTouchInput()) {
            this.handleInput();
        }
        this.handleTouch();
    }

    public final void handleInput() {
        // Keys 1 and 3 move the scroller by one scrollStep through setOffset.
        if (this.scroller != null) {
            if (UiManager.isKeyDown(1)) {
                UiManager.clearKey(1);
                this.scroller.setOffset(this.scroller.dragOffset - UiManager.scrollStep);
            }
            else if (UiManager.isKeyDown(3)) {
                UiManager.clearKey(3);
                this.scroller.setOffset(this.scroller.dragOffset + UiManager.scrollStep);
            }
        }
        if (this.mode == ItemGridDialog.modeSelect) {
            if (UiManager.isKeyDown(0)) {
                UiManager.clearKey(0);
                // Key 0 moves left but not below 0, and from no selection (-1) it picks the first
                // item.
                if (this.selectedIndex > 0) {
                    --this.selectedIndex;
                }
                if (this.selectedIndex == -1) {
                    this.selectedIndex = 0;
                }
            }
            else if (UiManager.isKeyDown(2)) {
                UiManager.clearKey(2);
                // Key 2 stops at the last item; from -1 it moves to 0 when there is at least one
                // item.
                if (this.selectedIndex < this.items.length - 1) {
                    ++this.selectedIndex;
                }
            }
        }
        this.updateCursor();
    }

    public final void handleTouch() {
        if (this.scroller != null) {
            this.scroller.updateDragX();
        }
        if (this.mode == ItemGridDialog.modeSelect) {
            final int n = this.top + this.headerHeight + 10 - (this.scroller != null ? this.scroller.position : 0);
            // Each hit box starts at the same corner as its drawn cell but is cellSize wide
            // instead of cellSize - 4; when several boxes match, the last index wins.
            for (int i = 0; i < this.items.length; ++i) {
                // This hit box is shifted by the scroller position, like the drawing.
                if (UiManager.isPointerIn(this.left + 14 + i % 4 * this.cellSize + 2, n + i / 4 * this.cellSize + 5, this.cellSize, this.cellSize)) {
                    this.selectedIndex = i;
                }
            }
        }
        super.handleTouch();
    }
    
    /**
     * Afterwards both modes are 0, until cinitclone sets modeSelect back to 1.
     */
    public static void clears() {
        ItemGridDialog.modeNone = 0;
        ItemGridDialog.modeSelect = 0;
    }

}
