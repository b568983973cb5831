/*
 * Shows a modal grid of Bullet items, four 46-pixel cells to a row, with a vertical scroller when
 * there are many rows. In mode 0 the use button sends useSlot. In MODE_SELECT the user picks a
 * cell by keys or touch, confirms in a dialog, and sendItemAction reports the owner item with the
 * chosen index. setup must run before paint or tick, because it sets the items, the size, the
 * scroller and the buttons.
 */
package game9;

import game9.com.silvershield.onepiece.GameMidlet;

public final class ItemGridScreen extends Dialog5 {
    private Bullet[] items;
    private int headerHeight = 22;
    private Item2 owner;
    private static byte MODE_NONE;
    private static byte MODE_SELECT;

    static {
        Static.regClass(55);
        cinitclone();
    }

    public static void cinitclone() {
        MODE_NONE = 0;
        MODE_SELECT = 1;
    }

    /**
     * Width starts at 212 and is clamped to the screen, but fewer than four items shrink it to
     * items*46+28, for example 3 items give 166. Height is one header row plus the item rows, at
     * 46 each plus 5, capped at 200. Example: 9 items give (2+2)*46+5 = 189.
     */
    public final void setup(byte mode, String title, Bullet[] items, byte module, String label, Item2 owner) {
        this.mode = mode;
        this.items = items;
        this.title = title;
        this.owner = owner;
        this.cellSize = 46;
        this.headerHeight = 22;

        this.width = 212;
        if (this.width > GameCanvas.screenWidth) {
            this.width = GameCanvas.screenWidth;
        }
        if (items.length < 4) {
            this.width = items.length * 46 + 28;
        }

        this.height = ((items.length - 1) / 4 + 2) * 46 + 5;
        if (this.height > 200) {
            this.height = 200;
        }

        this.baseWidth = this.width;
        this.originX = GameCanvas.halfWidth - this.width / 2;
        this.originY = GameCanvas.halfHeight - this.height / 2 - 5;

        // A scroller is made only for 12 or more items. The visible grid height is height-43, and
        // maxScroll is the rows' total height minus that height less 5. Example: 16 items reach
        // the 200 cap, so gridH is 157 and maxScroll is 4*46-152 = 32.
        if (items.length / 4 >= 3) {
            int gridH = this.height - this.headerHeight - this.headerHeight / 2 - 10;
            int maxScroll = (((items.length - 1) / 4 + 1) * this.cellSize) - (gridH - 5);
            this.scroller = new DragScroller(this.originX, this.headerHeight + 10, this.width, gridH, 0, 0, maxScroll, false);
        }

        Widget useBtn = new Widget(label, 14, 0, this);
        Engine.add(useBtn);

        super.closeButton = new Widget(Strings.close, 10, this);
        // In MODE_SELECT the close button carries type -1 instead of 10.
        if (mode == MODE_SELECT) {
            super.closeButton = new Widget(Strings.close, -1, this);
        }
        Engine.add(super.closeButton);

        if (GameState.isTouch()) {
            this.topButton = useBtn;
            this.previousButton = super.closeButton;
            super.closeButton = BaseHandler.attach(super.closeButton, 2);
        }
        
        if (GameState.showIcon) {
            super.closeButton.setLabelAt(this.originX + this.width - 20, this.originY + 19, Colors.neutral, "");
        }
        BaseHandler.attach(useBtn, 0);
        // paint centres the frame and the clip on savedWidth.
        this.savedWidth = this.width;
        this.selectedIndex = -1;
    }

    public final void onCommand(int el_type, int el_id) {
        switch (el_type) {
        case 14:
            if (this.mode == 0) {
                Network.getInstance().useSlot((byte) el_id);
            } else if (this.mode == MODE_SELECT) {
                // The selected index must lie in 0..length-1; -1, set by setup, asks the user to
                // pick first.
                if (this.selectedIndex >= 0 && this.selectedIndex <= this.items.length - 1) {
                    String msg = GameMidlet.format(Strings.useOn, new String[]{this.items[this.selectedIndex].name, this.owner.name});
                    ObjectList btns = new ObjectList();
                    // The confirm button carries type 16, which sends the request in the case
                    // below.
                    btns.add(new Widget(Strings.confirm, 16, this));
                    GameState.showDialog(msg, btns, true);
                } else {
                    GameState.showMessage(Strings.selectItem);
                }
            }
            break;
        case 16:
            if (this.owner != null) {
                // The index is narrowed to a byte, and the dialog is closed even when owner is
                // null.
                Network.getInstance().sendItemAction(this.owner.kind, this.owner.tabId, (byte) this.selectedIndex);
            }
            GameState.closeDialog();
            break;
        default:
            super.onCommand(el_type, el_id);
        }
    }

    public final void paint(Painter g) {
        drawFrame(g, GameCanvas.halfWidth - this.savedWidth / 2, this.originY, this.savedWidth, this.height, 0);
        GameState.drawLayer(g);

        int panelY = this.originY + this.headerHeight + 10;
        g.setColor(-805042);
        // Draws the header bar behind the title; everything after this is clipped to the grid
        // panel.
        g.fillRoundRect(this.originX + 20, this.originY + 12, this.width - 40, 16, 4, 4);

        BaseHandler.drawCentered(g, title, this.originX + this.width / 2, this.originY + 15, 2, 6, 5);
        BaseHandler.drawPanel(g, this.originX + 10, panelY, this.width - 20, this.height - this.headerHeight - this.headerHeight / 2 - 10, (byte) 0, 4);
        g.setClip(GameCanvas.halfWidth - this.savedWidth / 2, panelY + 2, this.savedWidth, this.height - this.headerHeight - this.headerHeight / 2 - 14);

        if (this.scroller != null) {
            // The cells below are shifted by the scroll offset; GameState.drawLayer after the
            // loop resets the translation with the clip, so the buttons are not.
            g.translate(0, -this.scroller.offset);
        }

        for (int i = 0; i < this.items.length; i++) {
            // Only rows inside the visible scroll window are drawn
            if (this.scroller != null && (i / 4 < this.scroller.offset / this.cellSize || i / 4 >= (this.scroller.offset + this.cellSize / 2) / this.cellSize + 4)) {
                continue;
            }

            // Cell centre from column i%4 and row i/4. Example: i = 5 is column 1, row 1, so cx =
            // originX+85 and cy = panelY+74.
            int cx = this.originX + 14 + this.cellSize / 2 + i % 4 * this.cellSize + 2;
            int cy = panelY + this.cellSize / 2 + i / 4 * this.cellSize + 5;
            Bullet item = this.items[i];
            int borderSize = 1;
            int borderColor = -8628420;

            // && binds tighter than ||, so state 1 highlights a cell in any mode, while the
            // selection highlights only in MODE_SELECT.
            if (item.state == 1 || this.mode == MODE_SELECT && this.selectedIndex == i) {
                borderSize = 2;
                borderColor = -14689466;
            }

            BaseHandler.drawSlot(g, cx - this.cellSize / 2, cy - this.cellSize / 2, this.cellSize - 4, this.cellSize - 4, borderSize);

            if (item.iconIndex >= 0) {
                item.drawAt(g, cx + 3, cy - 8);

                // State 2 shows an icon in place of the count.
                if (item.state == 2) {
                    Dialog5.iconSheet.drawSprite(4, cx - 9, cy - 8, 0, 3, g);
                } else {
                    Fonts.small.drawText(g, String.valueOf(String.valueOf(item.count)), cx - 13, cy - 12, 2);
                }

                g.setColor(borderColor);
                g.fillRoundRect(cx - this.cellSize / 2 + 2, cy + this.cellSize / 2 - 15, this.cellSize - 8, 10, 4, 4);
                Fonts.label.drawText(g, item.name, cx - 2, cy + this.cellSize / 2 - 16, 2);
            }
        }

        GameState.drawLayer(g);

        // Buttons are drawn last and outside the scroll translation, so they sit above the cells.
        for (int i = 0; i < Engine.size(); i++) {
            Widget btn = (Widget) Engine.get(i);
            btn.draw(g, btn.x, btn.y);
        }
    }

    public final void tick() {
        // The scroller keeps animating even on the frame where the dialog finishes.
        if (this.scroller != null) {
            this.scroller.animate();
        }

        if (done) {
            finish();
            return;
        }

        updateTimers();

        // handleInput holds the key navigation. isTouch() here is key mode, as in the
        // constructor, which sets up the key navigation targets under it.
        if (GameState.isTouch()) {
            handleInput();
        }

        handleTouch();
    }

    public final void handleInput() {
        if (this.scroller != null) {
            if (GameState.isKeyDown(1)) {
                GameState.consumeKey(1);
                // Keys 1 and 3 move from targetOffset rather than from the current offset, so
                // repeated presses add up during an animation.
                this.scroller.setOffset(this.scroller.targetOffset - GameState.scrollStep);
            } else if (GameState.isKeyDown(3)) {
                GameState.consumeKey(3);
                this.scroller.setOffset(this.scroller.targetOffset + GameState.scrollStep);
            }
        }

        if (this.mode == MODE_SELECT) {
            if (GameState.isKeyDown(0)) {
                GameState.consumeKey(0);
                // Keys 0 and 2 step the selection within 0..length-1. From -1, either key lands on
                // 0.
                if (this.selectedIndex > 0) {
                    this.selectedIndex--;
                }
                if (this.selectedIndex == -1) {
                    this.selectedIndex = 0;
                }
            } else if (GameState.isKeyDown(2)) {
                GameState.consumeKey(2);
                if (this.selectedIndex < this.items.length - 1) {
                    this.selectedIndex++;
                }
            }
        }

        refreshSelection();
    }

    public final void handleTouch() {
        if (this.scroller != null) {
            this.scroller.updateY();
        }

        if (this.mode == MODE_SELECT) {
            int panelY = this.originY + this.headerHeight + 10;
            int scrollY = this.scroller != null ? this.scroller.offset : 0;
            // The loop does not stop at the first hit, so when boxes overlap the highest index
            // wins.
            for (int i = 0; i < this.items.length; i++) {
                // Touch hit boxes use the cell's top-left corner and a full cellSize square. They
                // follow the scroll offset.
                if (GameState.isTouchedIn(this.originX + 14 + i % 4 * this.cellSize + 2, panelY + i / 4 * this.cellSize + 5 - scrollY, this.cellSize, this.cellSize)) {
                    this.selectedIndex = i;
                }
            }
        }

        super.handleTouch();
    }

    public static void clears() {
        MODE_NONE = 0;
        MODE_SELECT = 0;
    }
}
