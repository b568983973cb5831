/*
 * Shows a titled dialog with a scrollable list of ListEntry rows, drawn centred with separators
 * and a highlight behind the selected row. A ScrollList holds the items, the selection and the
 * scroll position. paint shifts drawing by its scrollY and draws only the rows near the view,
 * while update and handleInput forward to it before the Dialog base.
 */
package game.ui;

public final class ListDialog extends Dialog
{
    private ScrollList scrollList = new ScrollList();

    /**
     * Rows take the text line height, or 32 on touch screens. The list uses the dialog's x, y and
     * width and is three bar heights shorter.
     */
    public ListDialog(final String title, final ObjectList items) {
        this.title = title;
        this.rowHeight = GameCanvas.lineHeight;
        if (GameCanvas.touchScreen) {
            this.rowHeight = 32;
        }
        this.scrollList.x = this.x;
        this.scrollList.width = this.width;
        this.scrollList.height = this.height - this.barHeight * 3;
        this.scrollList.rowHeight = this.rowHeight;
        this.scrollList.y = this.y;
        this.scrollList.baseY = this.scrollList.y;
        this.scrollList.setItems(items);
        // touch screens start without a selected row
        if (GameCanvas.touchScreen) {
            this.scrollList.selectedIndex = -1;
        }
        else {
            this.scrollList.selectedIndex = 0;
        }
        this.kind = 6;
    }

    /**
     * Reloads the items from GameCanvas.listSource and resets selection, drag and scroll, so the
     * list shows from the top.
     */
    public final void refresh() {
        if (GameCanvas.touchScreen) {
            this.scrollList.selectedIndex = -1;
        }
        else {
            this.scrollList.selectedIndex = 0;
        }
        this.scrollList.dragOffset = 0;
        this.scrollList.scrollY = 0;
        this.scrollList.setItems(GameCanvas.listSource.getItems());
    }

    public final void paint(final ScreenCanvas canvas) {
        GameCanvas.drawBackground(canvas);
        canvas.setClip(this.x - 1, this.y + 1, this.width + 2, this.height - 1 - this.barHeight - 1);
        canvas.translate(0, -this.scrollList.scrollY);
        // separators between rows
        for (int i = 0; i < this.scrollList.items.size() - 1; ++i) {
            canvas.setColor(Theme.colors[4]);
            canvas.fillRect(this.scrollList.x + 8, this.scrollList.y + 3 + this.scrollList.rowHeight + i * this.scrollList.rowHeight - 1, this.scrollList.width - 16, 2);
            canvas.fillRect(this.scrollList.x + 8 + 1, this.scrollList.y + 3 + this.scrollList.rowHeight + i * this.scrollList.rowHeight - 2, this.scrollList.width - 16 - 2, 4);
        }
        int first;
        // Draws from one row above the first visible row: with rowHeight 32 and scrollY 100, first
        // is 100/32 - 1 = 2, and with visibleRows 5 last is 9.
        if ((first = this.scrollList.scrollY / this.scrollList.rowHeight - 1) < 0) {
            first = 0;
        }
        int last;
        // When last would pass the end, it is pinned to the item count and first is pulled back to
        // keep the span, but not below 0. With 8 items and visibleRows 5, this gives first 1 and
        // last 8.
        if ((last = first + this.scrollList.visibleRows + 2) > this.scrollList.items.size() && (first = (last = this.scrollList.items.size()) - this.scrollList.visibleRows - 2) < 0) {
            first = 0;
        }
        // The highlight needs focus 1 and a selected row, and on touch screens also a positive
        // touchState.
        if (FocusState.hasFocus((byte)1) && this.scrollList.selectedIndex > -1 && (!GameCanvas.touchScreen || this.scrollList.touchState > 0)) {
            this.drawHighlight(canvas, this.scrollList.x + 10, this.scrollList.y + 7 + this.scrollList.selectedIndex * this.scrollList.rowHeight, this.scrollList.width - 20, this.scrollList.rowHeight - 8);
        }
        for (int i = first; i < last; ++i) {
            final ListEntry entry = (ListEntry)this.scrollList.items.get(i);
            entry.paint(canvas, this.scrollList.x + this.scrollList.width / 2, this.scrollList.y + 4 + this.scrollList.rowHeight / 4 + i * this.scrollList.rowHeight, 2, false);
        }
        // Removes the scroll offset so the base dialog draws its frame unscrolled.
        canvas.translate(0, this.scrollList.scrollY);
        super.paint(canvas);
    }

    public final void update() {
        this.scrollList.update();
        super.update();
    }

    public final void handleInput() {
        // Keys 0 and 2 move focus to 0 and are cleared, so the list and the base dialog do not act
        // on them as well.
        if (GameCanvas.isKeyPressed(0) || GameCanvas.isKeyPressed(2)) {
            FocusState.setFocus((byte)0);
            GameCanvas.clearKey(0);
            GameCanvas.clearKey(2);
        }
        this.scrollList.handleInput();
        super.handleInput();
    }

    public final void close() {
        super.close();
    }
}
