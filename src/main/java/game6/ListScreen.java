/*
 * Shows a titled, scrollable list of ActionButton captions inside an Actor3 frame, with separators
 * between rows and a highlight on the selected row. The constructor and reset fill an inner Scene
 * with the rows and set its geometry, scroll and selection. paint draws only the rows near the
 * scroll position, then lets the parent draw.
 */
package game6;

public final class ListScreen extends Actor3 {
    private Scene view;

    public ListScreen(final String title, final ObjectList list) {
        super();
        this.view = new Scene();
        this.title = title;
        rowHeight = GameState3.lineHeight;
        if (GameState3.touchScreen) {
            // Touch screens use a fixed row height of 32 instead of the line height.
            this.rowHeight = 32;
        }
        this.view.left = this.left;
        this.view.width = this.width;
        // The list area leaves room for three footer heights below it.
        this.view.height = this.height - this.footerHeight * 3;
        this.view.rowHeight = this.rowHeight;
        this.view.top = this.top;
        this.view.originTop = this.view.top;
        this.view.setItems(list);
        if (GameState3.touchScreen) {
            // On touch screens no row starts selected (-1). With keys, row 0 does.
            this.view.selectedIndex = -1;
        }
        else {
            this.view.selectedIndex = 0;
        }
        this.frameStyle = 6;
    }

    public final void reset() {
        if (GameState3.touchScreen) {
            this.view.selectedIndex = -1;
        }
        else {
            this.view.selectedIndex = 0;
        }
        this.view.scrollTarget = 0;
        this.view.scrollY = 0;
        // Reloads the rows from GameState3.listSource, with the scroll back at the top.
        this.view.setItems(GameState3.listSource.getList());
    }

    public final void paint(final PaintContext component) {
        GameState3.drawBackground(component);
        component.setClip(this.left - 1, this.top + 1, this.width + 2, this.height - 1 - this.footerHeight - 1);
        // From here rows are drawn at their unscrolled positions and shifted up by scrollY.
        component.translate(0, -this.view.scrollY);
        // separator lines between rows
        for (int i = 0; i < this.view.items.size() - 1; ++i) {
            final int row = i;
            final PaintContext paintContext = component;
            final ListScreen base = this;
            paintContext.setColor(Theme.colors[4]);
            paintContext.fillRect(base.view.left + 8, base.view.top + 3 + base.view.rowHeight + row * base.view.rowHeight - 1, base.view.width - 16, 2);
            paintContext.fillRect(base.view.left + 8 + 1, base.view.top + 3 + base.view.rowHeight + row * base.view.rowHeight - 2, base.view.width - 16 - 2, 4);
        }
        // Only the rows from one above the first visible row to two past the visible count are
        // drawn. Example: rowHeight 32, scrollY 100, visibleRows 5 and 20 items give first 2 and
        // last 9. With 6 items, last exceeds the size, so last becomes 6 and first becomes 6-5-2 =
        // -1, which is clamped to 0.
        int first;
        if ((first = this.view.scrollY / this.view.rowHeight - 1) < 0) {
            first = 0;
        }
        int last;
        if ((last = first + this.view.visibleRows + 2) > this.view.items.size() && (first = (last = this.view.items.size()) - this.view.visibleRows - 2) < 0) {
            first = 0;
        }
        // On touch screens the highlight shows only while pressCount is above zero.
        if (BaseScreen2.isMode((byte) 1) && this.view.selectedIndex > -1 && (!GameState3.touchScreen || this.view.pressCount > 0)) {
            drawHighlight(component, this.view.left + 10, this.view.top + 7 + this.view.selectedIndex * this.view.rowHeight, this.view.width - 20, this.view.rowHeight - 8);
        }
        for (int j = first; j < last; ++j) {
            ((ActionButton)this.view.items.elementAt(j)).drawCaption(component, this.view.left + this.view.width / 2, this.view.top + 4 + this.view.rowHeight / 4 + j * this.view.rowHeight, 2, false);
        }
        super.paint(component);
    }

    public final void onHide() {
        this.view.hide();
        super.onHide();
    }

    public final void onClose() {
        // If key 0 or 2 is still down when the list closes, mode 0 is set and both keys are
        // released before the view closes.
        if (GameState3.isKeyDown(0) || GameState3.isKeyDown(2)) {
            BaseScreen2.setMode((byte) 0);
            GameState3.releaseKey(0);
            GameState3.releaseKey(2);
        }
        this.view.close();
        super.onClose();
    }

    public final void update() {
        super.update();
    }
}
