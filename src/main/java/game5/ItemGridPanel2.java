/*
 * Draws a grid of Item cells `columns` wide that a DragScroller scrolls vertically, with a side
 * scroll bar, an info box for the selected item and action buttons for the selected slot.
 * Subclasses supply the buttons through buildItems and createDetailPanel, and extra drawing or
 * logic through drawItem, drawOverlay, afterUpdate and afterDraw, which do nothing here. Keypad
 * keys move selectedSlot, and resetSelection then scrolls to it; touch drags the scroller and
 * picks the cell under the pointer. The static fields are shared by every panel; cinitclone sets
 * columns to 5 and clears resets the statics to zero or null.
 */
package game5;

public class ItemGridPanel2 extends Panel4 {

    /**
     * The constructor replaces this list with its itemList argument.
     */
    public ObjectList items = new ObjectList("MainTabShop.vecShop");
    public ObjectList infoItems = new ObjectList("MainTabShop.vecInfoSS");
    /**
     * Touch buttons currently drawn and given pointer events; setItems rebuilds it and may make it
     * the very list it was passed.
     */
    private ObjectList childControls = new ObjectList();
    public Item selectedItem;
    /**
     * When pendingSelect is set, the next update selects the entry in items with the same category
     * and itemId as pendingItem, but only if an item is already selected.
     */
    public static Item pendingItem;
    public static boolean pendingSelect;
    /**
     * Mode 101 makes refreshItems select the first slot even when keypad mode is off.
     */
    public byte mode = 0;
    public MenuItem detailButton;
    public MenuItem hint;
    public InputDialog owner;
    /**
     * cinitclone sets this to 5; clears sets it to 0.
     */
    public static int columns;
    public static int anchorIndex;
    public DragScroller scroller;
    public BubbleRenderer scrollBar = new BubbleRenderer();
    /**
     * When set, the next refreshItems sorts items and clears the flag.
     */
    public static boolean dirty;
    /**
     * update lowers this by one per call until it reaches 0; nothing here reads it.
     */
    public int cooldown = 0;
    public static ItemGridPanel2 instance;

    static {
        Static.regClass(34);
        cinitclone();
    }

    public static void cinitclone() {
        pendingSelect = false;
        columns = 5;
        dirty = false;
    }

    /**
     * The grid is columns cells wide, centred in the panel area at centerX and moved 10 right. It
     * becomes the global instance.
     */
    public ItemGridPanel2(String title, ObjectList itemList, int itemCount, int centerX) {
        instance = this;
        this.title = title;
        items = itemList;
        gridWidth = Panel4.cellSize * columns;
        super.panelX = centerX + Panel4.panelAreaWidth / 2 - gridWidth / 2 + 10;
        super.panelY = Panel4.panelAreaTop + 32;
        this.slotCount = itemCount;
        // Scroll range is the height of all rows minus the visible height plus a margin. With 12
        // items and 5 columns that is (11/5+1) = 3 rows. Zero items still count as one row,
        // because -1/5 is 0 in Java. A negative range is clamped to 0 by the scroller.
        int contentHeight = ((itemCount - 1) / columns + 1) * Panel4.cellSize - gridHeight + margin;
        this.scroller = new DragScroller(super.panelX, super.panelY, gridWidth, gridHeight, 0, 0, contentHeight, true);
        // The scroll bar sits just right of the grid and spans gridHeight minus two margins.
        this.scrollBar.init(super.panelX + gridWidth + margin, super.panelY + margin / 2, gridHeight - (margin << 1), -7967666);
    }

    /**
     * Hides the info box, runs any pending sort, then picks the start state. Keypad mode selects
     * slot 0 and builds its buttons if items is not empty. Touch mode clears the selection and
     * buttons unless mode is 101.
     */
    public final void refreshItems() {
        this.infoVisible = false;
        this.infoScroll = 0;
        // Sorting is deferred until a refresh so the list order does not change while it is being
        // drawn or navigated; it runs before the buttons are built, so they are for the item in
        // the selected slot.
        if (dirty) {
            items = Item.sortItems(items);
            dirty = false;
        }
        if (Game.isKeypadMode()) {
            this.selectedSlot = 0;
            if (items.size() > 0) {
                setItems(buildItems());
            }
        } else {
            this.selectedSlot = -1;
            this.setItems(null);
            selectedItem = null;
            if (mode == 101) {
                this.selectedSlot = 0;
                if (items.size() > 0) {
                    setItems(buildItems());
                }
            }
        }
    }

    public final void draw(Painter graphics) {
        Game.resetClip(graphics);
        Assets.drawFrame(graphics, super.panelX, super.panelY, gridWidth, gridHeight - margin, (byte) 0, 3);
        graphics.setClip(super.panelX - 1, super.panelY + 1, gridWidth + 2, gridHeight - 1 - margin);
        graphics.translate(super.panelX, super.panelY);
        // From here cell coordinates are relative to the content: row r starts at r*cellSize,
        // shifted up by the scroll position.
        graphics.translate(0, -this.scroller.position);

        int index;
        Item item;
        for (index = 0; index < items.size(); ++index) {
            // only rows inside the visible scroll window are drawn
            if (index / columns * Panel4.cellSize + Panel4.cellSize / 2 + Panel4.cellSize / 2 - 2 >= this.scroller.position && index / columns * Panel4.cellSize + Panel4.cellSize / 2 - Panel4.cellSize / 2 + 2 <= this.scroller.position + (gridHeight - 1 - margin)) {
                item = (Item) items.get(index);
                // Categories 3, 102 and 103 get a background drawn under the icon.
                if (item.category == 3 || item.category == 102 || item.category == 103) {
                    item.drawBackground(graphics, index % columns * Panel4.cellSize + Panel4.cellSize / 2, index / columns * Panel4.cellSize + Panel4.cellSize / 2, Panel4.cellSize);
                }

                item.draw(graphics, index % columns * Panel4.cellSize + Panel4.cellSize / 2, index / columns * Panel4.cellSize + Panel4.cellSize / 2, Panel4.cellSize);
                // Category 4 items show their attack bonus badge only on tab 0.
                if (item.category == 4 && tabIndex == 0) {
                    Option.of(item.attackBonus).draw(graphics, index % columns * Panel4.cellSize + 1, index / columns * Panel4.cellSize + 1, Panel4.cellSize - 1);
                }

                this.drawItem(graphics, item, index % columns * Panel4.cellSize + Panel4.cellSize - 1, index / columns * Panel4.cellSize + Panel4.cellSize - 1);
                // The white selection frame shows only while mode flag 1 is set; compact mode
                // draws one rectangle instead of two.
                if (this.selectedSlot == index && NavigableScreen.isModeFlagSet((byte) 1)) {
                    graphics.setColor(-1);
                    graphics.drawRect(index % columns * Panel4.cellSize + 1, index / columns * Panel4.cellSize + 1, Panel4.cellSize - 2, Panel4.cellSize - 2);
                    if (!Game.compactMode) {
                        graphics.drawRect(index % columns * Panel4.cellSize + 2, index / columns * Panel4.cellSize + 2, Panel4.cellSize - 4, Panel4.cellSize - 4);
                    }
                }
            }
        }

        // fill the rest of the last row with empty cells
        if (this.slotCount % columns != 0) {
            // With 12 slots and 5 columns, 12 % 5 is 2, so slots 12 to 14 get the empty-cell
            // image.
            for (index = this.slotCount; index < this.slotCount + (columns - this.slotCount % columns); ++index) {
                graphics.drawRegion(Assets.emptyCellImage, 0, 0, Panel4.cellSize - 1, Panel4.cellSize - 1, 0, index % columns * Panel4.cellSize + 1, index / columns * Panel4.cellSize + 1, 0);
            }
        }

        graphics.setColor(-2701384);

        // Draws columns-1 vertical dividers as tall as all rows, then one horizontal line per row
        // boundary including top and bottom.
        for(index = 0; index < columns - 1; ++index) {
            graphics.fillRect(Panel4.cellSize + index * Panel4.cellSize, 1, 1, Panel4.cellSize * ((this.slotCount - 1) / columns + 1));
        }

        for(index = 0; index <= (this.slotCount - 1) / columns + 1; ++index) {
            graphics.fillRect(1, index * Panel4.cellSize, gridWidth - 1, 1);
        }

        Game.resetClip(graphics);
        graphics.setColor(-9811158);
        graphics.drawRect(super.panelX, super.panelY + 2, 0, gridHeight - margin - 4);

        drawOverlay(graphics, Panel4.panelAreaLeft + 22, Panel4.panelAreaTop + Panel4.panelAreaHeight - 22);
        if (NavigableScreen.isModeFlagSet((byte) 1)) {
            // The scroll bar is drawn only when the content can scroll.
            if (this.scroller.maxOffset > 0) {
                this.scrollBar.draw(graphics);
            }

            if (this.infoVisible && this.selectedItem != null) {
                this.drawItemInfo(graphics, this.selectedItem, this.infoItems, (byte) 0, this.infoX, this.infoY, false, null, InventoryTab.infoLayout);

                if (this.hint != null) {
                    this.hint.drawTooltip(graphics, this.hint.x, this.hint.y);
                }
            }

            int i;
            MenuItem control;
            if (this.childControls != null && Game.showsButtons()) {
                for(i = 0; i < this.childControls.size(); ++i) {
                    control = (MenuItem) this.childControls.get(i);
                    control.draw(graphics, control.x, control.y);
                }
            }

            super.draw(graphics);
        }
    }

    public void drawItem(Painter graphics, Item item, int x, int y) {
    }

    public void drawOverlay(Painter graphics, int x, int y) {
    }

    public final void update() {
        int lastOffset = this.scroller.position;
        // The scroller steps before the check below, so a list that moved this frame or is being
        // dragged hides the info box; the box is refreshed only while the list is still.
        this.scroller.step();
        this.scrollBar.update(this.scroller.position, this.scroller.maxOffset);
        if (this.scroller.position != lastOffset || this.scroller.dragging) {
            this.infoVisible = false;
        } else if (this.selectedItem != null) {
            this.updateInfo();
        }

        // A selected item that has become locked is dropped and the selection is clamped again.
        if (selectedItem != null && selectedItem.isLocked) {
            selectedItem = null;
            resetSelection();
        }

        if (pendingSelect) {
            ItemGridPanel2 self = this;
            // The flag is cleared before the search, so the request runs once even when no item
            // matches.
            pendingSelect = false;
            if (self.selectedItem != null && pendingItem != null) {
                for (int index = 0; index < self.items.size(); ++index) {
                    Item item = (Item) self.items.get(index);
                    if (item.category == pendingItem.category && item.itemId == pendingItem.itemId) {
                        self.selectedSlot = index;
                        self.syncSelection();
                        break;
                    }
                }
            }
        }

        this.afterUpdate();
        if (this.cooldown > 0) {
            --this.cooldown;
        }
    }

    public void afterUpdate() {
    }

    /**
     * Handles at most one key per call, checked in the order 0, 2, 1, 3. Key 0 in the first column
     * passes focus out through setModeFlag(0) instead of moving. Key 2 increments with no bound
     * and relies on resetSelection to clamp. Key 3 moves down only if a slot a full row lower
     * exists: with 12 items and 5 columns, slot 6 goes to 11 but slot 7 stays.
     */
    public final void handleInput() {
        byte keyPress = 0;
        if (Game.isKeyPressed(0)) {
            if (this.selectedSlot % columns == 0) {
                NavigableScreen.setModeFlag((byte) 0);
            } else {
                --this.selectedSlot;
            }
            Game.clearKey(0);
            keyPress = 1;
        } else if (Game.isKeyPressed(2)) {
            ++this.selectedSlot;
            Game.clearKey(2);
            keyPress = 1;
        } else if (Game.isKeyPressed(1)) {
            if (this.selectedSlot >= columns) {
                this.selectedSlot -= columns;
            }
            Game.clearKey(1);
            keyPress = 1;
        } else if (Game.isKeyPressed(3)) {
            if (this.selectedSlot < this.items.size() - columns) {
                this.selectedSlot += columns;
            }
            Game.clearKey(3);
            keyPress = 1;
        }

        if (keyPress != 0) {
            this.resetSelection();
        }

        super.handleInput();
        this.handleInfoInput();
    }

    public final void handleTouch() {
        // The scroller runs first, so the hit test below uses this frame's scroll position.
        this.scroller.updateScrollY();
        if (Game.pointerIn(super.panelX, super.panelY, gridWidth, gridHeight)) {
            // With cellSize 40, a pointer 50 right of and 30 below the panel, and position 80, the
            // column is 1 and the row is (30+80)/40 = 2, giving index 1+2*5 = 11.
            int index = (Game.pointerX - super.panelX) / Panel4.cellSize + (Game.pointerY - super.panelY + this.scroller.position) / Panel4.cellSize * columns;
            int count = this.items.size();
            if (index >= 0 && index < count) {
                // Clears the tap flag so later handlers do not act on the same tap.
                Game.tapPending = false;
                // A tap on the slot that is already selected activates detailButton; any other
                // item slot becomes the selection and gets fresh buttons.
                if (index == this.selectedSlot) {
                    this.detailButton.activate();
                } else {
                    this.infoVisible = false;
                    this.selectedSlot = index;
                    this.setItems(this.buildItems());
                }

                if (!NavigableScreen.isModeFlagSet((byte) 1)) {
                    NavigableScreen.setModeFlag((byte) 1);
                }
            } else {
                // A touch on a cell with no item clears the selection, the info box and the
                // buttons.
                this.selectedItem = null;
                this.infoVisible = false;
                this.selectedSlot = -1;
                this.setItems(null);
            }
        }

        int i;
        MenuItem child;
        if (this.childControls != null) {
            for (i = 0; i < this.childControls.size(); ++i) {
                child = (MenuItem) this.childControls.get(i);
                child.handlePointer();
            }
        }

        if (this.infoVisible && this.hint != null) {
            this.hint.handlePointer();
        }

        super.handleTouch();
    }

    public ObjectList buildItems() {
        return null;
    }

    /**
     * Clears both soft keys and the touch buttons, then rebuilds them from newItems, with the
     * detail panel appended when one exists; null leaves none. With more than two entries only
     * detailButton is offered, at touch position 0 or as the left soft key. With two or fewer,
     * each entry is placed as a touch button or mapped to the left and right soft keys.
     */
    public final void setItems(ObjectList newItems) {
        ((Assets) this).rightButton = null;
        ((Assets) this).leftButton = null;
        this.childControls.clear();
        if (newItems != null) {
            MenuItem detail;
            if ((detail = this.createDetailPanel()) != null) {
                newItems.add(detail);
            }

            int i;
            MenuItem child;
            MenuItem placed;
            if (newItems.size() > 2) {
                if (Game.touchScreen) {
                    this.detailButton = Assets.placeButton(this.detailButton, 0);
                    this.childControls.add(this.detailButton);
                    ((Assets) this).firstTouchButton = this.detailButton;
                } else {
                    ((Assets) this).leftButton = this.detailButton;
                }
            } else if (Game.touchScreen) {
                // childControls becomes the passed list itself, so the next call's clear() empties
                // that list too.
                this.childControls = newItems;

                for (i = 0; i < this.childControls.size(); ++i) {
                    child = (MenuItem) this.childControls.get(i);
                    placed = Assets.placeButton(child, i);
                    if (i == 0) {
                        ((Assets) this).firstTouchButton = placed;
                    }

                    if (i == 1) {
                        ((Assets) this).secondTouchButton = placed;
                    }
                }
            } else {
                for (i = 0; i < newItems.size(); ++i) {
                    child = (MenuItem) newItems.get(i);
                    if (i == 0) {
                        ((Assets) this).leftButton = child;
                    }

                    if (i == 1) {
                        ((Assets) this).rightButton = child;
                    }
                }
            }
        }
    }

    public MenuItem createDetailPanel() {
        return null;
    }

    public final void drawSelectedItem() {
        // The info box opens one panel-area width to the right, 4 pixels below the selected row's
        // bottom edge on screen, with the scroll position taken off.
        this.openInfo(this.selectedItem, super.panelX + Panel4.panelAreaWidth, super.panelY + (this.selectedSlot / columns + 1) * Panel4.cellSize - this.scroller.position + 4);
        if (Game.touchScreen) {
            this.afterDraw();
        }

    }

    public void afterDraw() {
    }

    /**
     * Replaces selectedItem only when one is already selected and the slot holds a different item;
     * the info box is then hidden.
     */
    public final void syncSelection() {
        Item item;
        if ((item = (Item) this.items.get(this.selectedSlot)) != null && this.selectedItem != null && item != this.selectedItem) {
            this.selectedItem = item;
            this.infoVisible = false;
        }

    }

    public final void resetSelection() {
        this.infoVisible = false;
        // Runs the slot through Assets.clampIndex with the last item index as the upper limit.
        this.selectedSlot = Assets.clampIndex(this.selectedSlot, this.items.size() - 1, false);
        // Scrolls so the selected row's bottom sits at mid-height. Slot 12 with cellSize 40 and
        // gridHeight 200 gives (2+1)*40-100 = 20, and setOffset clamps it to the range.
        this.scroller.setOffset((this.selectedSlot / columns + 1) * Panel4.cellSize - gridHeight / 2);
        if (this.selectedSlot >= 0) {
            this.setItems(this.buildItems());
        }

    }

    public static void clears() {
        pendingItem = null;
        pendingSelect = false;
        columns = 0;
        anchorIndex = 0;
        dirty = false;
        instance = null;
    }
}
