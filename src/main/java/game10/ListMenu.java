/*
 * Full-screen panel that shows a scrollable column of MenuButton rows with separator lines and a
 * selection highlight, backed by a ScrollableMenu holding the items, scroll offset and selected
 * row. In touch mode rows are 32 pixels tall and no row is selected until the list is touched;
 * otherwise the first row starts selected. reset reloads the items from GameState2.itemSource and
 * scrolls back to the top.
 */
package game10;

public final class ListMenu extends Panel4 {
    private ScrollableMenu list;

    public ListMenu(String itemSet, ObjectList items) {
        this.list = new ScrollableMenu();
        this.title = itemSet;
        this.rowHeight = GameState2.listRowHeight;
        if (GameState2.touchMode) {
            this.rowHeight = 32;
        }

        this.list.x = this.left;
        this.list.width = this.panelWidth;
        // Leaves room for three footer heights below the list.
        this.list.height = this.screenHeight - this.footerHeight * 3;
        this.list.rowHeight = this.rowHeight;
        this.list.y = this.top;
        this.list.originY = this.list.y;
        this.list.setItems(items);
        if (GameState2.touchMode) {
            this.list.selectedRow = -1;
        } else {
            this.list.selectedRow = 0;
        }

        this.spacing = 6;
    }

    public final void reset() {
        if (GameState2.touchMode) {
            this.list.selectedRow = -1;
        } else {
            this.list.selectedRow = 0;
        }

        this.list.topIndex = 0;
        this.list.scrollOffset = 0;
        this.list.setItems(GameState2.itemSource.items());
    }

    public final void draw(Painter g) {
        GameState2.drawBackground(g);
        g.setClip(this.left - 1, this.top + 1, this.panelWidth + 2, this.screenHeight - 1 - this.footerHeight - 1);
        g.translate(0, -this.list.scrollOffset);

        // Draws a separator at the bottom of every row but the last, so n items get n - 1 lines.
        for(int rx = 0; rx < this.list.items.size() - 1; ++rx) {
            g.setImage(Assets.borderImages[4]);
            g.fillRect(this.list.x + 8, this.list.y + 3 + this.list.rowHeight + rx * this.list.rowHeight - 1, this.list.width - 16, 2);
            g.fillRect(this.list.x + 8 + 1, this.list.y + 3 + this.list.rowHeight + rx * this.list.rowHeight - 2, this.list.width - 16 - 2, 4);
        }

        // Only rows near the visible window are drawn, starting one above the first visible row.
        // Example: rowHeight 32, scrollOffset 100 and pageSize 5 give start 2 and end 9; if only 8
        // items exist, end becomes 8 and start is pulled back to 1.
        int start = this.list.scrollOffset / this.list.rowHeight - 1;
        if (start < 0) {
            start = 0;
        }

        int end = start + this.list.pageSize + 2;
        if (end > this.list.items.size()) {
            end = this.list.items.size();
            start = end - this.list.pageSize - 2;
            if (start < 0) {
                start = 0;
            }
        }

        // The highlight needs menu state 1 active and a selected row, and in touch mode at least
        // one touch as well.
        if (MenuScreen2.isStateActive((byte)1) && this.list.selectedRow > -1 && (!GameState2.touchMode || this.list.touchCount > 0)) {
            drawHighlight(g, this.list.x + 10, this.list.y + 7 + this.list.selectedRow * this.list.rowHeight, this.list.width - 20, this.list.rowHeight - 8);
        }

        for(int i = start; i < end; ++i) {
            MenuButton item = (MenuButton) this.list.items.get(i);
            item.drawDecorated(g, this.list.x + this.list.width / 2, this.list.y + 4 + this.list.rowHeight / 4 + i * this.list.rowHeight, 2, false);
        }

        super.draw(g);
    }

    public final void onPause() {
        this.list.saveState();
        super.onPause();
    }

    public final void onExit() {
        // When key 0 or 2 is held on exit, the menu state value is reset to 0 and both keys are
        // cleared before the list releases its state.
        if (GameState2.isKeyDown(0) || GameState2.isKeyDown(2)) {
            MenuScreen2.setStateValue((byte)0);
            GameState2.clearKey(0);
            GameState2.clearKey(2);
        }

        this.list.releaseState();
        super.onExit();
    }

    public final void onShow() {
        super.onShow();
    }
}
