/*
 * Shows GameItems in a grid that is `columns` cells wide (5 after cinitclone), each cell CELL px
 * square, inside a viewport that scrolls vertically through a DragScroller. A Backdrop acts as the
 * scrollbar. A cursor index picks a cell. Key and tap moves rebuild its command buttons via
 * createItems and setSubItems, and the scroll target is moved toward the cursor row. Subclasses
 * supply commands, header, overlays and extra drawing through empty hook methods. Other code can
 * set static flags to rearrange the items on the next onShow, or to move the cursor to pendingItem
 * on the next update.
 */
package game11;

public class ShopGrid extends Panel4 {
    public ObjectList items;
    public ObjectList infoItems;
    private ObjectList subItems;
    public GameItem selected;
    public static GameItem pendingItem;
    public static boolean selectPending;
    public byte mode;
    public Button topEntry;
    public Button hoverEntry;
    public TradeRequest parentPanel;
    public static int columns;
    public static int lastIndex;
    public DragScroller scroller;
    public Backdrop frame;
    public static boolean rebuildLayout;
    public int cooldown;
    public static ShopGrid instance;
    
    /**
     * Width is CELL times columns, so columns must be non-zero before construction. The x position
     * centres the grid in SCREEN_W, shifted 10 px right. maxOffset is the row count times CELL,
     * minus height, plus pad: 23 slots in 5 columns give 22/5+1 = 5 rows. Passing true clamps a
     * negative maxOffset to 0 when everything fits.
     */
    public ShopGrid(String title, ObjectList items, int count, int x) {
        this.items = new ObjectList("MainTabShop.vecShop");
        infoItems = new ObjectList("MainTabShop.vecInfoSS");
        subItems = new ObjectList();
        mode = 0;
        frame = new Backdrop();
        cooldown = 0;
        instance = this;
        this.title = title;
        this.items = items;
        width = ShopGrid.CELL * ShopGrid.columns;
        super.x = x + ShopGrid.SCREEN_W / 2 - width / 2 + 10;
        super.y = ShopGrid.TOP + 32;
        slotCount = count;
        int maxOffset = ((slotCount - 1) / ShopGrid.columns + 1) * ShopGrid.CELL - height + pad;
        scroller = new DragScroller(super.x, super.y, width, height, 0, 0, maxOffset, true);
        // The scrollbar sits just right of the grid, starting pad/2 below its top. Its length is
        // height less twice pad.
        frame.place(super.x + width + pad, super.y + pad / 2, height - (pad << 1), -7967666);
    }
    
    public final void onShow() {
        infoVisible = false;
        infoScroll = 0;
        // A queued layout rebuild is applied once and the flag cleared, so later shows keep the
        // arranged order. It runs before the cursor is set, so the commands are built for the item
        // the cursor shows.
        if (ShopGrid.rebuildLayout) {
            items = GameItem.arrange(items);
            ShopGrid.rebuildLayout = false;
        }
        // Key devices start with the cursor on the first cell and its commands shown. Touch
        // devices start with nothing selected, except in mode 101.
        if (GameState.usesKeys()) {
            cursor = 0;
            if (items.size() > 0) {
                setSubItems(createItems());
            }
        }
        else {
            cursor = -1;
            setSubItems(null);
            selected = null;
            if (mode == 101) {
                cursor = 0;
                if (items.size() > 0) {
                    setSubItems(createItems());
                }
            }
        }
    }
    
    public final void paint(final Painter painter) {
        GameState.resetClip(painter);
        BaseHandler.drawPanel(painter, super.x, super.y, width, height - pad, (byte)0, 3);
        // The clip keeps cells inside the panel. Translating by -offset lets cells be drawn in
        // content coordinates.
        painter.setClip(super.x - 1, super.y + 1, width + 2, height - 1 - pad);
        painter.translate(super.x, super.y);
        painter.translate(0, -scroller.offset);
        for (int i = 0; i < items.size(); ++i) {
            // A cell is drawn only if its bottom (row*CELL+CELL-2) is at or below the scroll
            // offset. It is skipped if its top (row*CELL+2) lies past the visible height. With
            // offset 0, row 0 is always drawn.
            if (i / ShopGrid.columns * ShopGrid.CELL + ShopGrid.CELL / 2 + ShopGrid.CELL / 2 - 2 >= scroller.offset) {
                if (i / ShopGrid.columns * ShopGrid.CELL + ShopGrid.CELL / 2 - ShopGrid.CELL / 2 + 2 > scroller.offset + (height - 1 - pad)) {
                    continue;
                }
                final GameItem item = (GameItem) items.get(i);
                // Item types 3, 102 and 103 get a background before the icon.
                if (item.itemType == 3 || item.itemType == 102 || item.itemType == 103) {
                    item.drawBackground(painter, i % ShopGrid.columns * ShopGrid.CELL + ShopGrid.CELL / 2, i / ShopGrid.columns * ShopGrid.CELL + ShopGrid.CELL / 2, ShopGrid.CELL);
                }
                item.drawIcon(painter, i % ShopGrid.columns * ShopGrid.CELL + ShopGrid.CELL / 2, i / ShopGrid.columns * ShopGrid.CELL + ShopGrid.CELL / 2, ShopGrid.CELL);
                // Type 4 items get an overlay chosen by their attack value, but only in viewMode
                // 0.
                if (item.itemType == 4 && viewMode == 0) {
                    ItemOverlays.get(item.attack).draw(painter, i % ShopGrid.columns * ShopGrid.CELL + 1, i / ShopGrid.columns * ShopGrid.CELL + 1, ShopGrid.CELL - 1);
                }
                drawItemOverlay(painter, item, i % ShopGrid.columns * ShopGrid.CELL + ShopGrid.CELL - 1, i / ShopGrid.columns * ShopGrid.CELL + ShopGrid.CELL - 1);
                // The cursor frame appears only while mode flag 1 is set. thinFrame stops after
                // one rectangle; otherwise a second, inner rectangle is drawn.
                if (cursor != i || !BaseScreen2.isModeFlagSet((byte)1)) {
                    continue;
                }
                painter.setColor(-1);
                painter.drawRect(i % ShopGrid.columns * ShopGrid.CELL + 1, i / ShopGrid.columns * ShopGrid.CELL + 1, ShopGrid.CELL - 2, ShopGrid.CELL - 2);
                if (GameState.thinFrame) {
                    continue;
                }
                painter.drawRect(i % ShopGrid.columns * ShopGrid.CELL + 2, i / ShopGrid.columns * ShopGrid.CELL + 2, ShopGrid.CELL - 4, ShopGrid.CELL - 4);
            }
        }
        // fill the rest of the last row with empty slots
        if (slotCount % ShopGrid.columns != 0) {
            // The range starts at slotCount, not items.size(). With slotCount 23 and 5 columns,
            // 23%5 = 3, so slots 23 and 24 are filled.
            for (int i = slotCount; i < slotCount + (ShopGrid.columns - slotCount % ShopGrid.columns); ++i) {
                painter.drawRegion(BaseHandler.emptySlotImage, 0, 0, ShopGrid.CELL - 1, ShopGrid.CELL - 1, 0, i % ShopGrid.columns * ShopGrid.CELL + 1, i / ShopGrid.columns * ShopGrid.CELL + 1, 0);
            }
        }
        painter.setColor(-2701384);
        // Draws columns-1 vertical dividers, each as tall as all rows. Then draws rows+1
        // horizontal lines, including top and bottom.
        for (int i = 0; i < ShopGrid.columns - 1; ++i) {
            painter.fillRect(ShopGrid.CELL + i * ShopGrid.CELL, 1, 1, ShopGrid.CELL * ((slotCount - 1) / ShopGrid.columns + 1));
        }
        for (int i = 0; i <= (slotCount - 1) / ShopGrid.columns + 1; ++i) {
            painter.fillRect(1, i * ShopGrid.CELL, width - 1, 1);
        }
        GameState.resetClip(painter);
        painter.setColor(-9811158);
        // A zero-width rectangle draws a single vertical line on the grid's left edge.
        painter.drawRect(super.x, super.y + 2, 0, height - pad - 4);
        drawExtras(painter, ShopGrid.LEFT + 22, ShopGrid.TOP + ShopGrid.PAD - 22);
        if (BaseScreen2.isModeFlagSet((byte)1)) {
            // The scrollbar appears only when the content is taller than the viewport.
            if (scroller.maxOffset > 0) {
                frame.paint(painter);
            }
            if (infoVisible && selected != null) {
                drawInfo(painter, selected, infoItems, (byte)0, infoX, infoY, false, null, Dialog4.infoStyle);
                if (hoverEntry != null) {
                    hoverEntry.paintHighlighted(painter, hoverEntry.posX, hoverEntry.posY);
                }
            }
            if (subItems != null && GameState.touchButtonsVisible()) {
                for (int i = 0; i < subItems.size(); ++i) {
                    final Button button = (Button) subItems.get(i);
                    button.paint(painter, button.posX, button.posY);
                }
            }
            super.paint(painter);
        }
    }
    
    public void drawItemOverlay(final Painter painter, final GameItem item, final int x, final int y) {
    }
    
    public void drawExtras(final Painter painter, final int left, final int top) {
    }
    
    public final void update() {
        // The info box is refreshed only when the offset has not changed this tick and no drag is
        // active. Any scroll movement hides it.
        final int lastOffset = scroller.offset;
        scroller.step();
        frame.setScroll(scroller.offset, scroller.maxOffset);
        if (scroller.offset == lastOffset && !scroller.dragging) {
            if (selected != null) {
                updateInfo();
            }
        }
        else {
            infoVisible = false;
        }
        // A selected item with canEquip set is dropped. The cursor is then re-clamped, which also
        // rebuilds its commands.
        if (selected != null && selected.canEquip) {
            selected = null;
            clampSelection();
        }
        // move the cursor onto the pending item, if it is in the list
        if (ShopGrid.selectPending) {
            final ShopGrid grid = this;
            // The flag is cleared even when nothing matches, so each request is used once.
            ShopGrid.selectPending = false;
            // This only acts when something is already selected. The first item with the same
            // itemType and level takes the cursor; syncSelection then swaps the selection to it.
            if (grid.selected != null && ShopGrid.pendingItem != null) {
                for (int i = 0; i < grid.items.size(); ++i) {
                    final GameItem gameItem = (GameItem) grid.items.get(i);
                    if (gameItem.itemType == ShopGrid.pendingItem.itemType && gameItem.level == ShopGrid.pendingItem.level) {
                        grid.cursor = i;
                        grid.syncSelection();
                        break;
                    }
                }
            }
        }
        afterTick();
        // cooldown counts down by one per update and stops at 0.
        if (cooldown > 0) {
            --cooldown;
        }
    }
    
    public void afterTick() {
    }
    
    public final void handleKeys() {
        boolean moved = false;
        // Left at column 0 sets mode flag 0 instead of moving the cursor. Right moves freely, and
        // clampSelection then limits it to the last item.
        if (GameState.isKeyDown(0)) {
            if (cursor % ShopGrid.columns == 0) {
                BaseScreen2.setModeFlag((byte)0);
            }
            else {
                --cursor;
            }
            GameState.releaseKey(0);
            moved = true;
        }
        else if (GameState.isKeyDown(2)) {
            ++cursor;
            GameState.releaseKey(2);
            moved = true;
        }
        else if (GameState.isKeyDown(1)) {
            // Up moves only when the cursor is below the first row.
            if (cursor >= ShopGrid.columns) {
                cursor -= ShopGrid.columns;
            }
            GameState.releaseKey(1);
            moved = true;
        }
        else if (GameState.isKeyDown(3)) {
            // Down moves only if a cell exists a full row below: with 12 items, cursor 6 goes to
            // 11, while cursor 7 stays.
            if (cursor < items.size() - ShopGrid.columns) {
                cursor += ShopGrid.columns;
            }
            GameState.releaseKey(3);
            moved = true;
        }
        if (moved) {
            clampSelection();
        }
        super.handleKeys();
        updateKeyState();
    }
    
    public final void handleTouch() {
        // The scroller runs first, so drag state and offset are current before the tap is mapped
        // to a cell.
        scroller.dragVertical();
        if (GameState.isReleasedIn(super.x, super.y, width, height)) {
            // The column comes from x, and the row from y plus scroll offset. With 5 columns, a
            // tap 2*CELL+3 px in and 3*CELL+1 px down in content gives 2 + 3*5 = 17.
            final int index = (GameState.pointerX - super.x) / ShopGrid.CELL + (GameState.pointerY - super.y + scroller.offset) / ShopGrid.CELL * ShopGrid.columns;
            final int count = items.size();
            if (index >= 0 && index < count) {
                GameState.tapPending = false;
                // A tap on the cell that already has the cursor presses topEntry. A tap on another
                // cell moves the cursor there and rebuilds its commands.
                if (index == cursor) {
                    topEntry.press();
                }
                else {
                    infoVisible = false;
                    cursor = index;
                    setSubItems(createItems());
                }
                if (!BaseScreen2.isModeFlagSet((byte)1)) {
                    BaseScreen2.setModeFlag((byte)1);
                }
            }
            else {
                // A tap inside the grid but past the last item clears the cursor, the selection
                // and the commands.
                selected = null;
                infoVisible = false;
                cursor = -1;
                setSubItems(null);
            }
        }
        if (subItems != null) {
            for (int i = 0; i < subItems.size(); ++i) {
                ((Button) subItems.get(i)).checkTouch();
            }
        }
        if (infoVisible && hoverEntry != null) {
            hoverEntry.checkTouch();
        }
        super.handleTouch();
    }
    
    /**
     * The default returns null, so setSubItems clears all commands; subclasses supply the real
     * list.
     */
    public ObjectList createItems() {
        return null;
    }
    
    public final void setSubItems(final ObjectList list) {
        ((BaseHandler) this).secondCommand = null;
        ((BaseHandler) this).firstCommand = null;
        // Both key commands and subItems are cleared first. A null list therefore leaves only
        // touch commands set by an earlier call.
        subItems.clear();
        if (list == null) {
            return;
        }
        Button header;
        if ((header = this.createHeader()) != null) {
            // A header from createHeader is appended to the caller's list and counts toward the
            // limit below.
            list.add(header);
        }
        // more than two commands are reached through the top entry
        if (list.size() > 2) {
            if (GameState.touchScreen) {
                topEntry = BaseHandler.placeTouchButton(topEntry, 0);
                subItems.add(topEntry);
                ((BaseHandler) this).firstTouchCommand = topEntry;
            }
            else {
                ((BaseHandler) this).firstCommand = topEntry;
            }
            return;
        }
        if (GameState.touchScreen) {
            // From here on subItems is the caller's own list object, so the next setSubItems call
            // clears that list. Its first two buttons become the first and second touch commands.
            subItems = list;
            for (int i = 0; i < subItems.size(); ++i) {
                final Button button = (Button) subItems.get(i);
                final Button placed = BaseHandler.placeTouchButton(button, i);
                if (i == 0) {
                    ((BaseHandler) this).firstTouchCommand = placed;
                }
                if (i == 1) {
                    ((BaseHandler) this).secondTouchCommand = placed;
                }
            }
            return;
        }
        // On key devices, the first two entries become the first and second commands; any others
        // are ignored.
        for (int j = 0; j < list.size(); ++j) {
            final Button button2 = (Button) list.get(j);
            if (j == 0) {
                ((BaseHandler) this).firstCommand = button2;
            }
            if (j == 1) {
                ((BaseHandler) this).secondCommand = button2;
            }
        }
    }
    
    public Button createHeader() {
        return null;
    }
    
    public final void showSelection() {
        // Draws the selection at SCREEN_W to the right of the grid, 4 px below the bottom of the
        // cursor row on screen (scroll offset subtracted).
        drawSelection(selected, super.x + ShopGrid.SCREEN_W, super.y + (cursor / ShopGrid.columns + 1) * ShopGrid.CELL - scroller.offset + 4);
        if (GameState.touchScreen) {
            afterSelection();
        }
    }
    
    public void afterSelection() {
    }
    
    public final void syncSelection() {
        final GameItem current;
        // Switches only when something is already selected and the cursor's item differs; the info
        // box is then hidden.
        if ((current = (GameItem) items.get(cursor)) != null && selected != null && current != selected) {
            selected = current;
            infoVisible = false;
        }
    }
    
    public final void clampSelection() {
        infoVisible = false;
        // The cursor is capped at the last item index.
        cursor = BaseHandler.clamp(cursor, items.size() - 1, false);
        // The scroll target puts the bottom of the cursor row at the middle of the viewport.
        // scrollTo clamps it to 0 through maxOffset, so row 0 usually scrolls to 0.
        scroller.scrollTo((cursor / ShopGrid.columns + 1) * ShopGrid.CELL - height / 2);
        // Commands are rebuilt only for a valid cursor; a negative cursor keeps the old ones.
        if (cursor >= 0) {
            setSubItems(createItems());
        }
    }
    
    public static void clears() {
        ShopGrid.pendingItem = null;
        ShopGrid.selectPending = false;
        // columns stays 0 until cinitclone sets it again. Layout and index maths divide by it, so
        // cinitclone must run before a new grid is built or shown.
        ShopGrid.columns = 0;
        ShopGrid.lastIndex = 0;
        ShopGrid.rebuildLayout = false;
        ShopGrid.instance = null;
    }
    
    static {
        // The class registers under id 34; cinitclone then sets the five-column default and clears
        // the flags.
        Static.regClass(34);
        cinitclone();
    }
    
    public static void cinitclone() {
        ShopGrid.selectPending = false;
        ShopGrid.columns = 5;
        ShopGrid.rebuildLayout = false;
    }
}
