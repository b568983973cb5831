/*
 * A scrollable grid of shop items, columns wide (5 after static initialisation), with keyboard and
 * touch selection, command buttons and an item info view. The constructor computes the grid
 * geometry and a vertical ScrollController. update runs momentum and hides info while scrolling.
 * handleInput and handleTouch change selectedIndex, and setItems turns the list from the
 * createItemList hook into soft-key commands or on-screen buttons. Subclasses fill in the empty
 * hooks; static fields share the last instance, a pending selection and a re-sort flag.
 */
package game.ui;

public class ShopPanel extends Panel4 {

    public ObjectList shopItems = new ObjectList("MainTabShop.vecShop");

    public ObjectList infoItems = new ObjectList("MainTabShop.vecInfoSS");

    private ObjectList buttons = new ObjectList();

    public GameItem selectedItem;

    public static GameItem pendingItem;

    public static boolean pendingSelect;

    public byte state = 0;

    public Button actionButton;

    public Button infoButton;

    public InputDialog inputDialog;

    public static int columns;

    public static int savedIndex;

    public ScrollController scroll;

    public Backdrop backdrop = new Backdrop();

    public static boolean needsSort;

    public int cooldown = 0;

    public static ShopPanel instance;

    public ShopPanel(final String title, final ObjectList items, final int itemCount, final int offsetX) {
        // The static instance always points to the most recently constructed panel.
        ShopPanel.instance = this;
        this.title = title;
        this.shopItems = items;
        // columns must be non-zero before construction; clears() sets it to 0 and cinitclone()
        // sets it to 5.
        super.gridWidth = Panel4.cellSize * ShopPanel.columns;
        // Centres the grid horizontally in the content area, then shifts it 10 to the right.
        super.gridX = offsetX + Panel4.contentWidth / 2 - super.gridWidth / 2 + 10;
        super.gridY = Panel4.contentTop + 32;
        this.itemCount = itemCount;
        // Rounds the row count up: 12 items with 5 columns give 3 rows. With 0 items, Java
        // truncation still gives 1 row.
        final int rows = (itemCount - 1) / ShopPanel.columns + 1;
        // For example, 3 rows of cellSize 40 make 120. With gridHeight 100 and padding 8,
        // scrollMax is 28. A negative result becomes 0 because the last argument is true.
        final int scrollMax = rows * Panel4.cellSize - super.gridHeight + super.padding;
        this.scroll = new ScrollController(super.gridX, super.gridY, super.gridWidth, super.gridHeight, 0, 0, scrollMax, true);
        // The backdrop sits just right of the grid and spans the grid height minus two paddings.
        this.backdrop.layout(super.gridX + super.gridWidth + super.padding, super.gridY + super.padding / 2, super.gridHeight - (super.padding << 1), -7967666);
    }

    @Override
    public final void onShow() {
        this.infoVisible = false;
        super.selected = 0;
        // Sorting happens before selection is set, so the commands are built for the item that
        // selectedIndex 0 refers to.
        if (ShopPanel.needsSort) {
            this.shopItems = GameItem.sortItems(this.shopItems);
            ShopPanel.needsSort = false;
        }
        // With a keypad the first item is selected at once. With a pointer nothing is selected
        // unless state is 101.
        if (GameState.hasKeypad()) {
            this.selectedIndex = 0;
            if (this.shopItems.size() > 0) {
                this.setItems(this.createItemList());
            }
        } else {
            this.selectedIndex = -1;
            this.setItems(null);
            this.selectedItem = null;
            if (this.state == 101) {
                this.selectedIndex = 0;
                if (this.shopItems.size() > 0) {
                    this.setItems(this.createItemList());
                }
            }
        }
    }

    @Override
    public final void draw(final ScreenCanvas screenCanvas) {
        GameState.resetClip(screenCanvas);
        BasePacketHandler.drawPanel(screenCanvas, super.gridX, super.gridY, super.gridWidth, super.gridHeight - super.padding, (byte) 0, 3);
        screenCanvas.setClipRect(super.gridX - 1, super.gridY + 1, super.gridWidth + 2, super.gridHeight - 1 - super.padding);
        screenCanvas.translate(super.gridX, super.gridY);
        screenCanvas.translate(0, -this.scroll.position);
        for (int i = 0; i < this.shopItems.size(); ++i) {
            // A row is drawn only if it is at least partly inside the scrolled view: its bottom
            // minus 2 must reach the scroll position, and its top plus 2 must lie within the
            // visible height.
            if (i / ShopPanel.columns * Panel4.cellSize + Panel4.cellSize / 2 + Panel4.cellSize / 2 - 2 >= this.scroll.position && i / ShopPanel.columns * Panel4.cellSize + Panel4.cellSize / 2 - Panel4.cellSize / 2 + 2 <= this.scroll.position + (super.gridHeight - 1 - super.padding)) {
                final GameItem gameItem;
                // Types 3, 102 and 103 get drawIcon before the regular drawItem.
                if ((gameItem = (GameItem) this.shopItems.get(i)).itemType == 3 || gameItem.itemType == 102 || gameItem.itemType == 103) {
                    gameItem.drawIcon(screenCanvas, i % ShopPanel.columns * Panel4.cellSize + Panel4.cellSize / 2, i / ShopPanel.columns * Panel4.cellSize + Panel4.cellSize / 2, Panel4.cellSize);
                }
                gameItem.drawItem(screenCanvas, i % ShopPanel.columns * Panel4.cellSize + Panel4.cellSize / 2, i / ShopPanel.columns * Panel4.cellSize + Panel4.cellSize / 2, Panel4.cellSize);
                if (gameItem.itemType == 4 && super.viewMode == 0) {
                    // Type 4 items in viewMode 0 also get their cached icon drawn over the cell.
                    IconCache.get(gameItem.iconId).draw(screenCanvas, i % ShopPanel.columns * Panel4.cellSize + 1, i / ShopPanel.columns * Panel4.cellSize + 1, Panel4.cellSize - 1);
                }
                this.drawItemOverlay(screenCanvas, gameItem, i % ShopPanel.columns * Panel4.cellSize + Panel4.cellSize - 1, i / ShopPanel.columns * Panel4.cellSize + Panel4.cellSize - 1);
                // The highlight shows only while sub-index 1 (the grid) has focus. A second inner
                // rectangle thickens it unless thinFrames is set.
                if (this.selectedIndex == i && BaseScreen.isSubIndexOne((byte) 1)) {
                    screenCanvas.setColor(-1);
                    screenCanvas.drawRect(i % ShopPanel.columns * Panel4.cellSize + 1, i / ShopPanel.columns * Panel4.cellSize + 1, Panel4.cellSize - 2, Panel4.cellSize - 2);
                    if (!GameState.thinFrames) {
                        screenCanvas.drawRect(i % ShopPanel.columns * Panel4.cellSize + 2, i / ShopPanel.columns * Panel4.cellSize + 2, Panel4.cellSize - 4, Panel4.cellSize - 4);
                    }
                }
            }
        }
        // Fills the rest of the last row with empty-slot images. With itemCount 12 and 5 columns,
        // 12 % 5 = 2, so slots 12 to 14 are filled. The count comes from itemCount, not shopItems.
        if (this.itemCount % ShopPanel.columns != 0) {
            for (int j = this.itemCount; j < this.itemCount + (ShopPanel.columns - this.itemCount % ShopPanel.columns); ++j) {
                screenCanvas.drawImageRegion(BasePacketHandler.emptySlotImage, 0, 0, Panel4.cellSize - 1, Panel4.cellSize - 1, 0, j % ShopPanel.columns * Panel4.cellSize + 1, j / ShopPanel.columns * Panel4.cellSize + 1, 0);
            }
        }
        screenCanvas.setColor(-2701384);
        // Draws vertical lines between columns, then a horizontal line at every row boundary,
        // including the top and bottom.
        for (int k = 0; k < ShopPanel.columns - 1; ++k) {
            screenCanvas.fillRect(Panel4.cellSize + k * Panel4.cellSize, 1, 1, Panel4.cellSize * ((this.itemCount - 1) / ShopPanel.columns + 1));
        }
        for (int l = 0; l <= (this.itemCount - 1) / ShopPanel.columns + 1; ++l) {
            screenCanvas.fillRect(1, l * Panel4.cellSize, super.gridWidth - 1, 1);
        }
        GameState.resetClip(screenCanvas);
        screenCanvas.setColor(-9811158);
        screenCanvas.drawRect(super.gridX, super.gridY + 2, 0, super.gridHeight - super.padding - 4);
        this.drawOverlay(screenCanvas, Panel4.contentLeft + 22, Panel4.contentTop + Panel4.contentHeight - 22);
        if (BaseScreen.isSubIndexOne((byte) 1)) {
            // The backdrop is drawn only when the grid can actually scroll.
            if (this.scroll.maxOffset > 0) {
                this.backdrop.draw(screenCanvas);
            }
            if (this.infoVisible && this.selectedItem != null) {
                drawItemInfo(screenCanvas, this.selectedItem, this.infoItems, (byte) 0, super.infoX, super.infoY, false, null, InventoryTab.defaultLayout);
                if (this.infoButton != null) {
                    this.infoButton.drawWithBox(screenCanvas, this.infoButton.posX, this.infoButton.posY);
                }
            }
            // On-screen buttons are drawn only on pointer devices.
            if (this.buttons != null && GameState.hasPointer()) {
                for (int n = 0; n < this.buttons.size(); ++n) {
                    final Button button;
                    (button = (Button) this.buttons.get(n)).drawAt(screenCanvas, button.posX, button.posY);
                }
            }
            super.draw(screenCanvas);
        }
    }

    public void drawItemOverlay(final ScreenCanvas screenCanvas, final GameItem gameItem, final int n, final int n2) {
    }

    public void drawOverlay(final ScreenCanvas screenCanvas, final int n, final int n2) {
    }

    @Override
    public final void update() {
        // The position before momentum is kept so that any scroll movement or active drag hides
        // the info view; while still, the info view of the selection is refreshed.
        final int position = this.scroll.position;
        this.scroll.applyMomentum();
        this.backdrop.setScroll(this.scroll.position, this.scroll.maxOffset);
        if (this.scroll.position != position || this.scroll.dragging) {
            this.infoVisible = false;
        } else if (this.selectedItem != null) {
            this.refreshInfo();
        }
        // A selected item that reports isSelectable is dropped, and the selection is re-clamped.
        if (this.selectedItem != null && this.selectedItem.isSelectable) {
            this.selectedItem = null;
            this.resetSelection();
        }
        // pendingSelect is a one-shot flag. It moves selectedIndex to the first item with the same
        // itemType and itemId as pendingItem, but only if an item is already selected.
        if (ShopPanel.pendingSelect) {
            ShopPanel.pendingSelect = false;
            if (this.selectedItem != null && ShopPanel.pendingItem != null) {
                for (int i = 0; i < this.shopItems.size(); ++i) {
                    final GameItem gameItem;
                    if ((gameItem = (GameItem) this.shopItems.get(i)).itemType == ShopPanel.pendingItem.itemType && gameItem.itemId == ShopPanel.pendingItem.itemId) {
                        this.selectedIndex = i;
                        this.syncSelection();
                        break;
                    }
                }
            }
        }
        this.onUpdate();
        // cooldown goes down by one each update and stops at zero.
        if (this.cooldown > 0) {
            this.cooldown--;
        }
    }

    public void onUpdate() {
    }

    @Override
    public final void handleInput() {
        boolean b = false;
        if (GameState.isKeyPressed(0)) {
            // Left at column 0 hands focus to sub-index 0. Right increments without a bound,
            // relying on resetSelection to clamp. Up and down move a whole row only when the
            // result stays inside the list.
            if (this.selectedIndex % ShopPanel.columns == 0) {
                BaseScreen.setSubIndex((byte) 0);
            } else {
                --this.selectedIndex;
            }
            GameState.clearKey(0);
            b = true;
        } else if (GameState.isKeyPressed(2)) {
            ++this.selectedIndex;
            GameState.clearKey(2);
            b = true;
        } else if (GameState.isKeyPressed(1)) {
            if (this.selectedIndex >= ShopPanel.columns) {
                this.selectedIndex -= ShopPanel.columns;
            }
            GameState.clearKey(1);
            b = true;
        } else if (GameState.isKeyPressed(3)) {
            if (this.selectedIndex < this.shopItems.size() - ShopPanel.columns) {
                this.selectedIndex += ShopPanel.columns;
            }
            GameState.clearKey(3);
            b = true;
        }
        // Any key move re-clamps the index, scrolls it into view and rebuilds the commands.
        if (b) {
            this.resetSelection();
        }
        super.handleInput();
        this.handleSoftKeys();
    }

    @Override
    public final void handleTouch() {
        // The drag is processed first, so the cell hit test uses the current scroll position.
        this.scroll.updateDragY();
        if (GameState.isPointerIn(super.gridX, super.gridY, super.gridWidth, super.gridHeight)) {
            // Maps the pointer to a cell index. With cellSize 40 and 5 columns, an x offset of 85
            // and a scrolled y of 130 give column 2 and row 3, which is index 17.
            final int n = (GameState.pointerX - super.gridX) / Panel4.cellSize + (GameState.pointerY - super.gridY + this.scroll.position) / Panel4.cellSize * ShopPanel.columns;
            if (n >= 0 && n < this.shopItems.size()) {
                GameState.tapPending = false;
                // A tap on the already selected cell fires the action button; a tap on another
                // cell selects it and rebuilds its commands.
                if (n == this.selectedIndex) {
                    this.actionButton.fire();
                } else {
                    this.infoVisible = false;
                    this.selectedIndex = n;
                    this.setItems(this.createItemList());
                }
                if (!BaseScreen.isSubIndexOne((byte) 1)) {
                    BaseScreen.setSubIndex((byte) 1);
                }
            } else {
                // A tap inside the grid but past the last item clears the selection and all
                // commands.
                this.selectedItem = null;
                this.infoVisible = false;
                this.selectedIndex = -1;
                this.setItems(null);
            }
        }
        if (this.buttons != null) {
            for (int i = 0; i < this.buttons.size(); ++i) {
                final Button button;
                (button = (Button) this.buttons.get(i)).updateInput();
            }
        }
        if (this.infoVisible && this.infoButton != null) {
            this.infoButton.updateInput();
        }
        super.handleTouch();
    }

    public ObjectList createItemList() {
        return null;
    }

    /**
     * Clears the soft-key commands and on-screen buttons, then rebuilds them from list, with
     * createWidget's button added at the end. A null list leaves everything cleared.
     */
    public final void setItems(final ObjectList list) {
        super.secondaryCommand = null;
        super.primaryCommand = null;
        this.buttons.clear();
        if (list == null) {
            return;
        }
        final Button extra;
        if ((extra = this.createWidget()) != null) {
            list.add(extra);
        }
        // With more than two options, only actionButton is exposed: as an on-screen button in slot
        // 0 in touch mode, or as the primary soft key otherwise.
        if (list.size() > 2) {
            // too many options: a single action button opens them
            if (GameState.touchMode) {
                this.actionButton = BasePacketHandler.layoutButton(this.actionButton, 0);
                this.buttons.add(this.actionButton);
                super.primaryButton = this.actionButton;
            } else {
                super.primaryCommand = this.actionButton;
            }
        } else if (GameState.touchMode) {
            // The caller's list is kept as buttons, so the next setItems call clears that same
            // list. Each button is laid out in slot i, and the first two become the primary and
            // secondary buttons.
            this.buttons = list;
            for (int i = 0; i < this.buttons.size(); ++i) {
                final Button placed = BasePacketHandler.layoutButton((Button) this.buttons.get(i), i);
                if (i == 0) {
                    super.primaryButton = placed;
                }
                if (i == 1) {
                    super.secondaryButton = placed;
                }
            }
        } else {
            // Without touch, the first two entries become the primary and secondary soft-key
            // commands; any others are not mapped.
            for (int j = 0; j < list.size(); ++j) {
                final Button button2 = (Button) list.get(j);
                if (j == 0) {
                    super.primaryCommand = button2;
                }
                if (j == 1) {
                    super.secondaryCommand = button2;
                }
            }
        }
    }

    public Button createWidget() {
        return null;
    }

    public final void drawSelection() {
        // The popup is anchored right of the content width, just below the selected row, with the
        // scroll offset taken into account.
        showItemPopup(this.selectedItem, super.gridX + Panel4.contentWidth, super.gridY + (this.selectedIndex / ShopPanel.columns + 1) * Panel4.cellSize - this.scroll.position + 4);
        if (GameState.touchMode) {
            this.onSelectionDrawn();
        }
    }

    public void onSelectionDrawn() {
    }

    public final void syncSelection() {
        GameItem selectedItem;
        // Requires a valid selectedIndex. The item is replaced only when something is already
        // selected and the item at the index differs, and that also hides the info view.
        if ((selectedItem = (GameItem) this.shopItems.get(this.selectedIndex)) != null && this.selectedItem != null && selectedItem != this.selectedItem) {
            this.selectedItem = selectedItem;
            this.infoVisible = false;
        }
    }

    public final void resetSelection() {
        this.infoVisible = false;
        // Clamps the index against the last item. With no items the bound is -1, and the commands
        // are then skipped below.
        this.selectedIndex = BasePacketHandler.clampIndex(this.selectedIndex, this.shopItems.size() - 1, false);
        // Scrolls so the selected row's bottom edge sits at mid-height. For index 12 with 5
        // columns, the row is 2, so (2 + 1) * 40 - 100/2 = 70, which setOffset clamps.
        this.scroll.setOffset((this.selectedIndex / ShopPanel.columns + 1) * Panel4.cellSize - super.gridHeight / 2);
        if (this.selectedIndex >= 0) {
            this.setItems(this.createItemList());
        }
    }

    static {
        Static.regClass(34);
        cinitclone();
    }

    public static void cinitclone() {
        // Sets the defaults after class registration; columns becomes 5 here.
        ShopPanel.pendingSelect = false;
        ShopPanel.columns = 5;
        ShopPanel.needsSort = false;
    }

    public static void clears() {
        // Resets every static field; columns becomes 0 until cinitclone() runs again.
        ShopPanel.pendingItem = null;
        ShopPanel.pendingSelect = false;
        ShopPanel.columns = 0;
        ShopPanel.savedIndex = 0;
        ShopPanel.needsSort = false;
        ShopPanel.instance = null;
    }
}
