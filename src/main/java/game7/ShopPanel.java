/*
 * A grid screen of shop items laid out in rows of columns cells, each cellSize square, scrolled
 * vertically by a ScrollController, with selection by keys or taps. When a cell is selected, the
 * subclass hook createItems supplies action buttons, and setItems maps them to soft keys or touch
 * buttons. Several hooks are empty for subclasses to fill: drawItemOverlay, drawHeader, onUpdate,
 * createOverlay and onDrawSelection. Static flags carry requests between ticks: pendingSelect with
 * targetItem asks onTick to reselect a matching item, and rebuildPending asks refreshList to sort
 * the items. onTick also advances the scroller and the scroll bar.
 */
package game7;

public class ShopPanel extends BaseScreen {
    
    public ObjectList shopItems;
    public ObjectList infoItems;
    private ObjectList overlays;
    public Item selectedItem;
    /**
     * onTick matches on this item's kind and typeId when pendingSelect is set.
     */
    public static Item targetItem;
    public static boolean pendingSelect;
    /**
     * Cells per grid row; cinitclone sets 5 and clears sets 0.
     */
    public static int columns;
    public static int lastY;
    public byte mode;
    public MenuButton widget;
    public MenuButton hintWidget;
    public Dialog tab;
    public ScrollController scroller;
    public EffectLayer scrollBar;
    public static boolean rebuildPending;
    /**
     * onTick counts this down by one per tick, stopping at 0.
     */
    public int cooldown;
    public static ShopPanel instance;
    
    static {
        Static.regClass(34);
        cinitclone();
    }
    
    public static void cinitclone() {
        pendingSelect = false;
        columns = 5;
        rebuildPending = false;
    }
    
    public ShopPanel(String name, ObjectList items, int count, int x) {
        this.shopItems = new ObjectList("MainTabShop.vecShop");
        this.infoItems = new ObjectList("MainTabShop.vecInfoSS");
        this.overlays = new ObjectList();
        this.mode = 0;
        this.scrollBar = new EffectLayer();
        this.cooldown = 0;
        // The newest panel replaces the static instance.
        instance = this;
        this.title = name;
        this.shopItems = items;
        // The grid is cellSize * columns wide and is centered in the frame relative to x, then
        // shifted 10 to the right.
        contentWidth = BaseScreen.cellSize * ShopPanel.columns;
        super.contentX = x + BaseScreen.frameWidth / 2 - contentWidth / 2 + 10;
        super.contentY = BaseScreen.frameY + 32;
        this.slotCount = count;
        // Ceiling division: 12 slots in 5 columns give (11) / 5 + 1 = 3 rows.
        final int rows = (this.slotCount - 1) / ShopPanel.columns + 1;
        // The scroll range is grid height minus view height plus padding. With 3 rows of 40,
        // contentHeight 100 and padding 10 this is 30. clampMax turns a negative range into 0, so
        // a short grid does not scroll.
        this.scroller = new ScrollController(super.contentX, super.contentY, contentWidth, contentHeight, 0, 0, rows * BaseScreen.cellSize - contentHeight + padding, true);
        this.scrollBar.setBounds(super.contentX + contentWidth + padding, super.contentY + padding / 2, contentHeight - (padding << 1), -7967666);
    }
    
    public final void refreshList() {
        this.showingInfo = false;
        this.infoOffset = 0;
        // The sort runs before the selection reset, so the items are built for the first item of
        // the sorted list.
        if (ShopPanel.rebuildPending) {
            this.shopItems = Item.sortItems(this.shopItems);
            ShopPanel.rebuildPending = false;
        }
        // With key navigation the first cell is selected and its buttons are built. In touch mode
        // nothing is selected unless mode is 101.
        if (GameState.isKeyNavigation()) {
            this.selectedIndex = 0;
            if (this.shopItems.size() > 0) {
                this.setItems(this.createItems());
            }
        }
        else {
            this.selectedIndex = -1;
            this.setItems(null);
            this.selectedItem = null;
            if (this.mode == 101) {
                this.selectedIndex = 0;
                if (this.shopItems.size() > 0) {
                    this.setItems(this.createItems());
                }
            }
        }
    }
    
    public final void drawScreen(final Painter painter) {
        GameState.resetGraphics(painter);
        Draw.drawPanel(painter, super.contentX, super.contentY, contentWidth, contentHeight - padding, (byte)0, 3);
        painter.setClip(super.contentX - 1, super.contentY + 1, contentWidth + 2, contentHeight - 1 - padding);
        painter.translate(super.contentX, super.contentY);
        // After these translations, cell coordinates below are grid positions, and the scroll
        // offset and clip are already applied.
        painter.translate(0, -this.scroller.offset);
        for (int i = 0; i < this.shopItems.size(); ++i) {
            // A cell is drawn only if part of it is in view: its bottom minus 2 must be at or
            // below the offset, and its top plus 2 must be within the visible height.
            if (i / ShopPanel.columns * BaseScreen.cellSize + BaseScreen.cellSize / 2 + BaseScreen.cellSize / 2 - 2 >= this.scroller.offset && i / ShopPanel.columns * BaseScreen.cellSize + BaseScreen.cellSize / 2 - BaseScreen.cellSize / 2 + 2 <= this.scroller.offset + (contentHeight - 1 - padding)) {
                final Item item = (Item)this.shopItems.get(i);
                if (item.kind == 3 || item.kind == 102 || item.kind == 103) {
                    item.drawBackground(painter, i % ShopPanel.columns * BaseScreen.cellSize + BaseScreen.cellSize / 2, i / ShopPanel.columns * BaseScreen.cellSize + BaseScreen.cellSize / 2, BaseScreen.cellSize);
                }
                item.drawItem(painter, i % ShopPanel.columns * BaseScreen.cellSize + BaseScreen.cellSize / 2, i / ShopPanel.columns * BaseScreen.cellSize + BaseScreen.cellSize / 2, BaseScreen.cellSize);
                // The counter badge for kind 4 items is drawn only while blinkPhase is 0.
                if (item.kind == 4 && blinkPhase == 0) {
                    CounterEntry.forId(item.counterId).draw(painter, i % ShopPanel.columns * BaseScreen.cellSize + 1, i / ShopPanel.columns * BaseScreen.cellSize + 1, BaseScreen.cellSize - 1);
                }
                // The overlay hook receives the cell's bottom-right corner.
                this.drawItemOverlay(painter, item, i % ShopPanel.columns * BaseScreen.cellSize + BaseScreen.cellSize - 1, i / ShopPanel.columns * BaseScreen.cellSize + BaseScreen.cellSize - 1);
                // The highlight appears only when screen state 1 is active, and is doubled unless
                // compactBorders is set.
                if (this.selectedIndex == i && GameScreen.isActive((byte)1)) {
                    painter.setColor(-1);
                    painter.drawRect(i % ShopPanel.columns * BaseScreen.cellSize + 1, i / ShopPanel.columns * BaseScreen.cellSize + 1, BaseScreen.cellSize - 2, BaseScreen.cellSize - 2);
                    if (!GameState.compactBorders) {
                        painter.drawRect(i % ShopPanel.columns * BaseScreen.cellSize + 2, i / ShopPanel.columns * BaseScreen.cellSize + 2, BaseScreen.cellSize - 4, BaseScreen.cellSize - 4);
                    }
                }
            }
        }
        // Fills the rest of the last row with the empty-slot image: 12 slots in 5 columns fill
        // cells 12 to 14.
        if (this.slotCount % ShopPanel.columns != 0) {
            for (int i = this.slotCount; i < this.slotCount + (ShopPanel.columns - this.slotCount % ShopPanel.columns); ++i) {
                painter.drawRegion(Draw.emptySlotImage, 0, 0, BaseScreen.cellSize - 1, BaseScreen.cellSize - 1, 0, i % ShopPanel.columns * BaseScreen.cellSize + 1, i / ShopPanel.columns * BaseScreen.cellSize + 1, 0);
            }
        }
        painter.setColor(-2701384);
        // Draws columns - 1 vertical dividers down the full grid and rows + 1 horizontal lines.
        for (int i = 0; i < ShopPanel.columns - 1; ++i) {
            painter.fillRect(BaseScreen.cellSize + i * BaseScreen.cellSize, 1, 1, BaseScreen.cellSize * ((this.slotCount - 1) / ShopPanel.columns + 1));
        }
        for (int i = 0; i <= (this.slotCount - 1) / ShopPanel.columns + 1; ++i) {
            painter.fillRect(1, i * BaseScreen.cellSize, contentWidth - 1, 1);
        }
        // The reset drops the translation and clip, so the frame edge and header use screen
        // coordinates.
        GameState.resetGraphics(painter);
        painter.setColor(-9811158);
        painter.drawRect(super.contentX, super.contentY + 2, 0, contentHeight - padding - 4);
        this.drawHeader(painter, BaseScreen.frameX + 22, BaseScreen.frameY + BaseScreen.frameHeight - 22);
        // The scroll bar, info popup, overlays and base screen are drawn only while state 1 is
        // active.
        if (GameScreen.isActive((byte)1)) {
            if (this.scroller.maxOffset > 0) {
                this.scrollBar.draw(painter);
            }
            if (this.showingInfo && this.selectedItem != null) {
                this.drawItemInfo(painter, this.selectedItem, this.infoItems, (byte)0, infoX, infoY, false, null, InventoryTab.infoStyle);
                if (this.hintWidget != null) {
                    this.hintWidget.drawStatic(painter, this.hintWidget.posX, this.hintWidget.posY);
                }
            }
            if (this.overlays != null && GameState.showTouchButtons()) {
                for (int i = 0; i < this.overlays.size(); ++i) {
                    final MenuButton overlay = (MenuButton)this.overlays.get(i);
                    overlay.drawAt(painter, overlay.posX, overlay.posY);
                }
            }
            super.drawScreen(painter);
        }
    }
    
    public void drawItemOverlay(final Painter painter, final Item item, final int x, final int y) {
    }
    
    public void drawHeader(final Painter painter, final int x, final int y) {
    }
    
    public final void onTick() {
        // The offset is captured before momentum is applied, so any scroll movement this tick can
        // be detected.
        final int offset = this.scroller.offset;
        this.scroller.applyMomentum();
        this.scrollBar.update(this.scroller.offset, this.scroller.maxOffset);
        // Scrolling or dragging hides the item info.
        if (this.scroller.offset != offset || this.scroller.dragging) {
            this.showingInfo = false;
        }
        else if (this.selectedItem != null) {
            this.clearIfNeeded();
        }
        // A selected item flagged removed is dropped, and the index is clamped to the shortened
        // list.
        if (this.selectedItem != null && this.selectedItem.removed) {
            this.selectedItem = null;
            this.clampSelection();
        }
        // The request is consumed once and only acts when an item is already selected. The first
        // item matching kind and typeId becomes the selection.
        if (ShopPanel.pendingSelect) {
            final ShopPanel shopPanel = this;
            ShopPanel.pendingSelect = false;
            if (shopPanel.selectedItem != null && ShopPanel.targetItem != null) {
                for (int i = 0; i < shopPanel.shopItems.size(); ++i) {
                    final Item item = (Item)shopPanel.shopItems.get(i);
                    if (item.kind == ShopPanel.targetItem.kind && item.typeId == ShopPanel.targetItem.typeId) {
                        shopPanel.selectedIndex = i;
                        shopPanel.syncSelection();
                        break;
                    }
                }
            }
        }
        this.onUpdate();
        if (this.cooldown > 0) {
            --this.cooldown;
        }
    }
    
    public void onUpdate() {
    }
    
    public final void handleKeys() {
        boolean moved = false;
        if (GameState.isKeyPressed(0)) {
            // Left from column 0 hands focus away with state 0 instead of wrapping to the previous
            // row.
            if (this.selectedIndex % ShopPanel.columns == 0) {
                GameScreen.setStateAll((byte)0);
            }
            else {
                --this.selectedIndex;
            }
            GameState.clearKey(0);
            moved = true;
        }
        else if (GameState.isKeyPressed(2)) {
            // Right may go past the last item, and clampSelection then brings it back.
            ++this.selectedIndex;
            GameState.clearKey(2);
            moved = true;
        }
        else if (GameState.isKeyPressed(1)) {
            if (this.selectedIndex >= ShopPanel.columns) {
                this.selectedIndex -= ShopPanel.columns;
            }
            GameState.clearKey(1);
            moved = true;
        }
        else if (GameState.isKeyPressed(3)) {
            // Down moves only if a cell exists a full row below: with 12 items and 5 columns,
            // index 6 moves to 11 but index 7 stays.
            if (this.selectedIndex < this.shopItems.size() - ShopPanel.columns) {
                this.selectedIndex += ShopPanel.columns;
            }
            GameState.clearKey(3);
            moved = true;
        }
        // After any move the index is clamped, the grid rescrolls and the buttons are rebuilt.
        if (moved) {
            this.clampSelection();
        }
        super.handleKeys();
        this.refreshSoftKeys();
    }
    
    public final void handleTouch() {
        // The scroller is updated first so its offset is current for the hit test below.
        this.scroller.updateVertical();
        if (GameState.isPointerIn(super.contentX, super.contentY, contentWidth, contentHeight)) {
            // Column is (pointerX - contentX) / cellSize and row is (pointerY - contentY + offset)
            // / cellSize. With cell 40, x 85, y 50 and offset 30 this gives column 2, row 2 and
            // index 12.
            final int index = (GameState.pointerX - super.contentX) / BaseScreen.cellSize + (GameState.pointerY - super.contentY + this.scroller.offset) / BaseScreen.cellSize * ShopPanel.columns;
            final int count = this.shopItems.size();
            if (index >= 0 && index < count) {
                GameState.tapAvailable = false;
                // A second tap on the selected cell fires the menu widget; a tap on a new cell
                // selects it and rebuilds its buttons.
                if (index == this.selectedIndex) {
                    this.widget.fire();
                }
                else {
                    this.showingInfo = false;
                    this.selectedIndex = index;
                    this.setItems(this.createItems());
                }
                if (!GameScreen.isActive((byte)1)) {
                    GameScreen.setStateAll((byte)1);
                }
            }
            else {
                // A tap inside the grid but past the last item clears the selection and its
                // buttons.
                this.selectedItem = null;
                this.showingInfo = false;
                this.selectedIndex = -1;
                this.setItems(null);
            }
        }
        if (this.overlays != null) {
            for (int i = 0; i < this.overlays.size(); ++i) {
                ((MenuButton)this.overlays.get(i)).checkClick();
            }
        }
        if (this.showingInfo && this.hintWidget != null) {
            this.hintWidget.checkClick();
        }
        super.handleTouch();
    }
    
    public ObjectList createItems() {
        return null;
    }
    
    public final void setItems(final ObjectList list) {
        // Soft keys and overlays are cleared first, so a null list leaves the screen with no
        // actions.
        super.rightSoftKey = null;
        super.leftSoftKey = null;
        this.overlays.clear();
        if (list == null) {
            return;
        }
        // A button from the createOverlay hook is added after the subclass's items and counts
        // toward the size check.
        final MenuButton overlay = this.createOverlay();
        if (overlay != null) {
            list.add(overlay);
        }
        // More than two actions are reached through the single menu widget
        if (list.size() > 2) {
            if (GameState.touchMode) {
                // In touch mode the widget becomes touch button slot 0; otherwise it is the left
                // soft key.
                this.widget = Draw.toTouchButton(this.widget, 0);
                this.overlays.add(this.widget);
                super.firstTouchButton = this.widget;
            }
            else {
                super.leftSoftKey = this.widget;
            }
        }
        else if (GameState.touchMode) {
            // With at most two buttons in touch mode, the list itself becomes the overlays, each
            // converted at its own slot index. The first two are kept as the first and second
            // touch buttons.
            this.overlays = list;
            for (int i = 0; i < this.overlays.size(); ++i) {
                final MenuButton menuButton = Draw.toTouchButton((MenuButton)this.overlays.get(i), i);
                if (i == 0) {
                    super.firstTouchButton = menuButton;
                }
                if (i == 1) {
                    super.secondTouchButton = menuButton;
                }
            }
        }
        else {
            // With keys, the first button is the left soft key and the second the right.
            for (int i = 0; i < list.size(); ++i) {
                final MenuButton menuButton2 = (MenuButton)list.get(i);
                if (i == 0) {
                    super.leftSoftKey = menuButton2;
                }
                if (i == 1) {
                    super.rightSoftKey = menuButton2;
                }
            }
        }
    }
    
    public MenuButton createOverlay() {
        return null;
    }
    
    public final void drawSelection() {
        // The info panel opens right of the frame, just below the selected row, and shifted by the
        // scroll. Index 7 with 5 columns is row 1, so it opens at contentY + 2 * cellSize - offset
        // + 4.
        this.openItemInfo(this.selectedItem, super.contentX + BaseScreen.frameWidth, super.contentY + (this.selectedIndex / ShopPanel.columns + 1) * BaseScreen.cellSize - this.scroller.offset + 4);
        if (GameState.touchMode) {
            this.onDrawSelection();
        }
    }
    
    public void onDrawSelection() {
    }
    
    public final void syncSelection() {
        final Item m;
        // The item is swapped only when one is already selected and the cell now holds a different
        // object; this also hides the stale info.
        if ((m = (Item)this.shopItems.get(this.selectedIndex)) != null && this.selectedItem != null && m != this.selectedItem) {
            this.selectedItem = m;
            this.showingInfo = false;
        }
    }
    
    public final void clampSelection() {
        this.showingInfo = false;
        this.selectedIndex = Draw.clampIndex(this.selectedIndex, this.shopItems.size() - 1, false);
        // Scrolls so the bottom of the selected row sits mid-view: row 3, cell 40 and
        // contentHeight 100 give 110, and setOffset then clamps it.
        this.scroller.setOffset((this.selectedIndex / ShopPanel.columns + 1) * BaseScreen.cellSize - contentHeight / 2);
        // A negative index, as with an empty list, builds no buttons.
        if (this.selectedIndex >= 0) {
            this.setItems(this.createItems());
        }
    }
    
    public static void clears() {
        // Resets all static state, including columns and the instance.
        ShopPanel.targetItem = null;
        ShopPanel.pendingSelect = false;
        ShopPanel.columns = 0;
        ShopPanel.lastY = 0;
        ShopPanel.rebuildPending = false;
        ShopPanel.instance = null;
    }
}
