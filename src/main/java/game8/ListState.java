package game8;

/** Base of scrolling list menus: items, selection and row layout. */
public class ListState extends GameScreen {

    public void setItems(ObjectList list) {
        items = list;
        // A null or empty list gives no selection (-1); otherwise the first row.
        selectedIndex = list != null && list.size() > 0 ? 0 : -1;
        // A new list needs a fresh tap before a touch runs a row.
        pressCount = 0;
        scrollOffset = 0;
        scrollIndex = 0;
        refreshLayout();
    }

    /** Per-frame input (ListPanel.handleInput): up/down move the selection, fire runs its button; a tap selects a row, a tap on the selected row runs it. */
    public void reset() {
        // With no rows, pressed keys and clicks stay unconsumed for other handlers.
        if (items == null || items.size() == 0) return;
        // At most one input is handled per frame; clearing the key stops it from firing again next
        // frame.
        if (GameState.isKeyPressed(1)) {
            GameState.clearKey(1);
            selectedIndex = Widget.clamp(selectedIndex - 1, items.size() - 1, true);
        } else if (GameState.isKeyPressed(3)) {
            GameState.clearKey(3);
            selectedIndex = Widget.clamp(selectedIndex + 1, items.size() - 1, true);
        } else if (GameState.keys[5] && selectedIndex >= 0 && selectedIndex < items.size()) {
            GameState.clearKey(5);
            ((Button) items.get(selectedIndex)).activate();
        } else if (GameState.pendingClick && GameState.isPointerIn(x, y, width, listHeight)) {
            // Rows are drawn from y + 3, shifted up by the scroll offset.
            int row = (GameState.pointerY - y - 3 + scrollOffset) / rowHeight;
            // E.g. y 40, rowHeight 20, scrollOffset 40, pointer at 65: (65 - 43 + 40) / 20 = row
            // 3. A tap below the last row leaves the click for others.
            if (row >= 0 && row < items.size()) {
                GameState.pendingClick = false;
                // ListPanel shows a touch selection only once a row was tapped (pressCount).
                if (row == selectedIndex && pressCount > 0) ((Button) items.get(row)).activate();
                else { selectedIndex = row; pressCount++; }
            }
        }
        // Keeps the selection in view: with 5 visible rows, scrollIndex 0 and row 7 selected,
        // scrollIndex becomes 3.
        if (visibleRows > 0 && selectedIndex >= 0) {
            if (selectedIndex < scrollIndex) scrollIndex = selectedIndex;
            if (selectedIndex >= scrollIndex + visibleRows) scrollIndex = selectedIndex - visibleRows + 1;
            scrollOffset = scrollIndex * rowHeight;
        }
    }

    /** Rows that fit the list height. */
    public void refreshLayout() {
        // Falls back to the line height so the row division never uses 0.
        if (rowHeight <= 0) rowHeight = GameState.lineHeight;
        // A list height of 0 or less gives 0 visible rows, which also turns off the scrolling in
        // reset.
        visibleRows = listHeight > 0 ? listHeight / rowHeight : 0;
    }

    public void updateLayout() {
        refreshLayout();
    }

    public Button headerButton;
    public int itemHeight;
    public ObjectList items;
    public int originX;
    public int originY;
    public int pressCount;
    public int scrollIndex;
    public int scrollOffset;
    public int scrollY;
    public int selectedIndex;
    public int tileSize;
    public boolean visible;
    public int visibleRows;
    public int width;
    public int x;
    public int y;

    public void clearEntries() {
    }

    public void endInput() {
    }
}
