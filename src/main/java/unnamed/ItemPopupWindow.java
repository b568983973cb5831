package unnamed;

/**
 * Popup list for browsing and selecting items from an ObjectList.
 * Shows a scrollable column of item slots and a preview popup for the
 * selected item.
 *
 * Up/Down changes selection; button 3 uses the selected item.
 */
public final class ItemPopupWindow extends BaseScreen2 {
    /** List of items to display. */
    ObjectList items;
    /** Currently previewed item, null if no selection. */
    private Item previewItem;
    /** Effect diffs for the current preview item. */
    private ObjectList diffs;
    /** Screen X of preview popup (upper-left corner). */
    private int popupX;
    /** Screen Y of preview popup (upper-left corner). */
    private int popupY;
    /** Default preview popup width in pixels. */
    private int popupWidth = 100;
    /** Default preview popup height in pixels. */
    private int popupHeight = 40;
    /** Which side of the list to show the preview popup on (0=left, otherwise right). */
    int side;

    /**
     * Default button handler. On button 3: sends the item use command
     * for the selected item to the server and closes the menu. Otherwise
     * delegates to BaseScreen2 default click handling.
     */
    public final void onButtonClick(int n, int n2) {
        switch (n) {
            case 3: {
                final Item item;
                // Sends the use command and closes the menu only if the selected slot holds an
                // item.
                if ((item = (Item) this.items.get(this.selectedIndex)) != null) {
                    Network.getInstance().sendUseItem(item.kind, item.category);
                    Game.closeMenu();
                    break;
                }
                break;
            }
            default: {
                super.onButtonClick(n, n2);
            }
        }
    }

    /**
     * Draw the item popup.
     *
     * Renders the visible item slots with a selection highlight, then,
     * when a selection exists, the preview popup with its diffs via
     * BaseScreen.drawPopup, and finally the buttons.
     */
    public final void draw(final ScreenGraphics screenGraphics) {
        Game.drawBase(screenGraphics);
        BaseHandler.drawBorder(screenGraphics, this.originX - 2, this.originY - 2, this.width + 2, this.height + 2, (byte) 1, 2);
        screenGraphics.setClip(this.originX, this.originY, this.width, this.height);
        screenGraphics.translate(0, -this.scroller.position);
        // The visible range has one extra row above and two below; the check inside the loop skips
        // indices outside the list.
        final int n = this.scroller.position / this.rowHeight - 1;
        final int n2 = n + this.height / this.rowHeight + 2;
        for (int i = n; i < n2; ++i) {
            if (i >= 0 && i < this.items.size()) {
                final Item item = (Item) this.items.get(i);
                item.drawSlot(screenGraphics, this.originX + this.rowHeight / 2, this.originY + this.rowHeight / 2 + i * this.rowHeight, this.rowHeight - 3);
                item.drawWithBar(screenGraphics, this.originX + this.rowHeight / 2, this.originY + this.rowHeight / 2 + i * this.rowHeight, this.rowHeight - 2, 1);
                item.drawEffects(screenGraphics, this.originX + this.rowHeight / 2, this.originY + this.rowHeight / 2 + i * this.rowHeight, this.rowHeight - 2, 1);
                BaseHandler.fillArea(screenGraphics, this.originX + 1, this.originY + 1 + this.rowHeight / 2 - this.rowHeight / 2 + i * this.rowHeight, this.rowHeight - 3, this.rowHeight - 3);
                if (i == this.selectedIndex) {
                    screenGraphics.setColor(-1);
                    screenGraphics.drawRect(this.originX + 1, this.originY + this.rowHeight / 2 - this.rowHeight / 2 + 1 + i * this.rowHeight, this.rowHeight - 4, this.rowHeight - 4);
                    screenGraphics.setColor(-2423758);
                    screenGraphics.drawRect(this.originX, this.originY + this.rowHeight / 2 - this.rowHeight / 2 + i * this.rowHeight, this.rowHeight - 2, this.rowHeight - 2);
                }
            }
        }
        Game.drawBase(screenGraphics);
        if (this.previewItem != null) {
            BaseScreen.drawPopup(screenGraphics, this.previewItem, this.diffs, (byte) 0, this.popupX, this.popupY, this.popupWidth, this.popupHeight, false, null, 0);
        }
        if (!Game.hud.hidden) {
            this.drawChildren(screenGraphics);
        }
        if (this.buttons != null) {
            for (int j = 0; j < this.buttons.size(); ++j) {
                final Button button = (Button) this.buttons.get(j);
                button.render(screenGraphics, button.posX, button.posY);
            }
        }
    }

    public final void onEnter() {
        if (this.scroller != null) {
            this.scroller.applyPhysics();
        }
        this.handleInput();
        this.handleTouch();
    }

    /**
     * Keyboard input: Up/Down scrolls selection through items.
     * Delegates to BaseScreen2 for button focus handling.
     * Repositions the preview popup after each selection change.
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
        }
        if (b) {
            this.selectedIndex = BaseHandler.clamp(this.selectedIndex, this.items.size() - 1, false);
            // enter() refreshes the preview for the new selection before the list scrolls to it.
            this.enter();
            // The scroll offset uses the popup width, not its height, when centring the selected
            // row.
            this.scroller.setOffset((this.selectedIndex + 1) * this.rowHeight - this.width / 2);
        }
        super.handleInput();
        this.updateButtons();
    }

    /**
     * Touch input: tap a slot row to select that item and reposition
     * popup; tapping the selected row again triggers its handler.
     * A press outside the list goes to the base touch handler.
     */
    public final void handleTouch() {
        this.scroller.updateDragX();
        if (Game.tapped(this.originX, this.originY, this.width, this.height)) {
            final int n;
            // The tapped row index takes scroll into account. Tapping the row that is already
            // selected goes to tapHandler instead of selecting it again.
            if ((n = (Game.pointerY - this.originY + this.scroller.position) / this.rowHeight) == this.selectedIndex) {
                this.tapHandler.handleTouch();
            } else if (n >= 0 && n < this.items.size()) {
                this.selectedIndex = n;
                this.enter();
            }
            // Consumes the press so the check below does not also pass it to the outer handler.
            Game.pointerPressed = false;
        }
        if (Game.pointerPressed && !Game.pointerInside(this.originX, this.originY, this.width, this.height)) {
            super.touchHandler.handleTouch();
        }
    }

    /**
     * Selects the preview item for the current index and positions the
     * preview popup to the left or right of the list depending on side.
     * Computes effect diffs and clamps popupX/popupY to stay within
     * screen bounds.
     */
    public final void enter() {
        // When the index is out of range the preview is cleared. A null item in range leaves the
        // old preview as it is.
        if (this.selectedIndex >= 0 && this.selectedIndex < this.items.size()) {
            final Item item;
            if ((item = (Item) this.items.get(this.selectedIndex)) != null) {
                this.previewItem = item;
                this.diffs = Item.getDiffs(this.previewItem);
                final ItemPopupWindow itemPopupWindow = this;
                // The preview is centred two rows to the right of the list, or, when side is 0,
                // one row plus 2 px to the left of it.
                int n = (itemPopupWindow.rowHeight << 1) + itemPopupWindow.popupWidth / 2;
                if (itemPopupWindow.side == 0) {
                    n = -itemPopupWindow.rowHeight - itemPopupWindow.popupWidth / 2 - 2;
                }
                final Item previewItem = itemPopupWindow.previewItem;
                final int n2 = itemPopupWindow.originX + n;
                final int originY = itemPopupWindow.originY;
                final int n3 = n2;
                final Item item2 = previewItem;
                final ItemPopupWindow itemPopupWindow2 = itemPopupWindow;
                int n4 = itemPopupWindow2.popupWidth;
                int n5 = itemPopupWindow2.popupHeight;
                // The item's own size takes the place of the default 100x40 popup size.
                if (item2 != null) {
                    n4 = item2.lineWidth;
                    n5 = item2.height;
                }
                itemPopupWindow2.popupX = n3 - n4 / 2;
                // Keeps an 8 px gap from the screen edges. The low limit is applied last, so it
                // wins when the popup is wider than the screen.
                if (itemPopupWindow2.popupX + n4 > GameCanvas.screenWidth - 8) {
                    itemPopupWindow2.popupX = GameCanvas.screenWidth - n4 - 8;
                }
                if (itemPopupWindow2.popupX < 8) {
                    itemPopupWindow2.popupX = 8;
                }
                itemPopupWindow2.popupY = originY;
                // The bottom limit also leaves room for Game.margin.
                if (itemPopupWindow2.popupY + n5 > GameCanvas.screenHeight - Game.margin - 8) {
                    itemPopupWindow2.popupY = GameCanvas.screenHeight - Game.margin - n5 - 8;
                }
                if (itemPopupWindow2.popupY < 8) {
                    itemPopupWindow2.popupY = 8;
                }
                return;
            }
        } else {
            this.previewItem = null;
        }
    }
}
