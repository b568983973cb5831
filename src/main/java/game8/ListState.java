package game8;

/** Base of scrolling list menus: items, selection and row layout. */
public class ListState extends GameScreen {

    public void setItems(ObjectList list) {
        items = list;
        selectedIndex = list != null && list.size() > 0 ? 0 : -1;
        scrollOffset = 0;
        scrollIndex = 0;
        refreshLayout();
    }

    public void reset() {
        selectedIndex = -1;
        scrollOffset = 0;
        scrollIndex = 0;
        scrollY = y;
    }

    /** Rows that fit the list height. */
    public void refreshLayout() {
        if (rowHeight <= 0) rowHeight = GameState.lineHeight;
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
    public static boolean suppressOpen;
    public TextBox textBox;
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
