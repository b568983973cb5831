/*
 * Draws a scrollable grid of shop items, columnCount cells per row, each cellSize square. Keys,
 * taps and drags choose a cell, and the chosen item's buttons become soft keys or touch buttons.
 * The constructor places the grid and builds a DragScroller whose maxOffset is content height
 * minus view height. update steps the scroller each frame and refreshes or hides item info
 * depending on whether scrolling has stopped. Selecting a cell calls the overridable hooks
 * loadItems and createDetailCard, which return null here, and setItems places the buttons they
 * give. clears zeroes columnCount, which every grid calculation divides by, so initStatics must
 * restore it before the panel is used again.
 */
package game3;

public class ShopPanel extends BasePanel {
    /**
     * Other code sets this; the next update then reselects the first item matching targetItem's
     * type and kind.
     */
    public static boolean needsRefresh;
    public static Item targetItem;
    public static int columnCount;
    public static int lastIndex;
    /**
     * When set, the next updateSelection replaces shopItems with the result of Item.filter.
     */
    public static boolean filterPending;
    public ObjectList shopItems;
    public ObjectList infoItems;
    public ButtonWidget selectedCard;
    /**
     * Buttons drawn and hovered as touch buttons; setItems may replace this with the list it was
     * given.
     */
    private ObjectList pendingItems;
    public Item selectedItem;
    /**
     * Value 101 makes pointer devices preselect the first item in updateSelection.
     */
    public byte stateCode;
    public DragScroller scroller;
    public Backdrop scrollBar;
    public int cooldown;
    public static ShopPanel instance;
    public InputDialog owner;
    public ButtonWidget infoCard;

    static {
        Static.regClass(34);
        initStatics();
    }

    public static void initStatics() {
        needsRefresh = false;
        columnCount = 5;
        filterPending = false;
    }

    public ShopPanel(String name, ObjectList shopList, int count, int offsetX) {
        stateCode = 0;
        shopItems = new ObjectList("MainTabShop.vecShop");
        infoItems = new ObjectList("MainTabShop.vecInfoSS");
        pendingItems = new ObjectList();
        scrollBar = new Backdrop();
        cooldown = 0;

        instance = this;
        title = name;
        // The caller's list replaces the named list created above.
        shopItems = shopList;
        width = BasePanel.cellSize * columnCount;
        // Centres the grid horizontally, shifted by offsetX, then moves it 10 px right.
        left = BasePanel.screenWidth / 2 + offsetX - width / 2 + 10;
        top = BasePanel.headerHeight + 32;
        itemCount = count;
        // Rows are the item count divided by columns, rounded up; e.g. 12 items in 5 columns give
        // 3 rows. With cellSize 40, height 100 and margin 10, maxOffset is 120-100+10=30. A
        // negative result becomes 0 through clampMax.
        int maxOffset = (itemCount - 1) / columnCount + 1;
        maxOffset = maxOffset * BasePanel.cellSize - height + margin;
        scroller = new DragScroller(left, top, width, height,
                0, 0, maxOffset, true);
        scrollBar.setup(left + width + margin, top + margin / 2,
                height - (margin << 1), -7967666);
    }

    public final void updateSelection() {
        infoShown = false;
        pendingScroll = 0;
        // The filter runs before the selection reset, so the items are loaded for the item that
        // selectedIndex 0 points at in the filtered list.
        if (filterPending) {
            shopItems = Item.filter(shopItems);
            filterPending = false;
        }
        // Keypad devices always start on the first item; pointer devices start with nothing
        // selected unless stateCode is 101.
        if (GameState3.hasKeypad()) {
            selectedIndex = 0;
            if (shopItems.size() > 0) {
                setItems(loadItems());
            }
        } else {
            selectedIndex = -1;
            setItems(null);
            selectedItem = null;
            if (stateCode == 101) {
                selectedIndex = 0;
                if (shopItems.size() > 0) {
                    setItems(loadItems());
                }
            }
        }
    }

    public final void draw(Graphics2 g) {
        GameState3.resetGraphics(g);
        // Draws the frame, clips to its inside and translates, so cells are drawn in content
        // coordinates shifted up by the scroll position.
        Widget.drawFrame(g, left, top, width, height - margin, (byte) 0, 3);
        g.setClip(left - 1, top + 1, width + 2, height - 1 - margin);
        g.translate(left, top);
        g.translate(0, -scroller.position);
        for (int i = 0; i < shopItems.size(); ++i) {
            // skip rows outside the visible scroll area
            if (i / columnCount * BasePanel.cellSize
                    + BasePanel.cellSize / 2 + BasePanel.cellSize / 2 - 2 < scroller.position
                    || i / columnCount * BasePanel.cellSize
                    + BasePanel.cellSize / 2 - BasePanel.cellSize / 2 + 2 > scroller.position + (height - 1 - margin)) {
                continue;
            }
            Item currentItem = (Item) shopItems.get(i);
            // Types 3, 102 and 103 get a cell background before the item is drawn.
            if (currentItem.type == 3 || currentItem.type == 102
                    || currentItem.type == 103) {
                currentItem.drawBackground(g, i % columnCount * BasePanel.cellSize
                                + BasePanel.cellSize / 2,
                        i / columnCount * BasePanel.cellSize
                                + BasePanel.cellSize / 2, BasePanel.cellSize);
            }
            currentItem.draw(g, i % columnCount * BasePanel.cellSize
                    + BasePanel.cellSize / 2, i / columnCount
                    * BasePanel.cellSize + BasePanel.cellSize / 2, BasePanel.cellSize);
            // In view mode 0, type 4 items also get the counter entry for their counterId.
            if (currentItem.type == 4 && viewMode == 0) {
                CounterEntry.forId(currentItem.counterId).draw(g, i % columnCount
                                * BasePanel.cellSize + 1,
                        i / columnCount * BasePanel.cellSize
                                + 1, BasePanel.cellSize - 1);
            }
            drawItemOverlay(g, currentItem, i % columnCount
                    * BasePanel.cellSize + BasePanel.cellSize - 1, i
                    / columnCount * BasePanel.cellSize + BasePanel.cellSize - 1);
            // Only the selected cell is outlined, and only in mode 1: one rectangle in compact
            // mode, two otherwise.
            if (selectedIndex != i || !BaseScreen.isModeActive((byte) 1)) {
                continue;
            }
            g.setColor(-1);
            g.drawRect(i % columnCount * BasePanel.cellSize + 1, i
                            / columnCount * BasePanel.cellSize + 1,
                    BasePanel.cellSize - 2, BasePanel.cellSize - 2);
            if (GameState3.compactMode) {
                continue;
            }
            g.drawRect(i % columnCount * BasePanel.cellSize + 2, i
                            / columnCount * BasePanel.cellSize + 2,
                    BasePanel.cellSize - 4, BasePanel.cellSize - 4);
        }
        // Fills the unused cells of the last row with the empty-slot image; e.g. itemCount 12 with
        // 5 columns fills cells 12 to 14. This follows itemCount, not the list size.
        if (itemCount % columnCount != 0) {
            for (int i = itemCount; i < itemCount + columnCount
                    - itemCount % columnCount; ++i) {
                g.drawRegion(Widget.emptySlotImage, 0, 0, BasePanel.cellSize - 1,
                        BasePanel.cellSize - 1, 0, i % columnCount
                                * BasePanel.cellSize + 1, i
                                / columnCount * BasePanel.cellSize + 1, 0);
            }
        }
        g.setColor(-2701384);
        // Draws columnCount-1 vertical dividers over the full content height, then rows+1
        // horizontal lines, including the top and bottom edges.
        for (int i = 0; i < columnCount - 1; ++i) {
            g.fillRect(BasePanel.cellSize + i * BasePanel.cellSize, 1, 1,
                    BasePanel.cellSize * ((itemCount - 1) / columnCount + 1));
        }
        for (int i = 0; i <= (itemCount - 1) / columnCount + 1; ++i) {
            g.fillRect(1, i * BasePanel.cellSize, width - 1, 1);
        }
        GameState3.resetGraphics(g);
        g.setColor(-9811158);
        g.drawRect(left, top + 2, 0, height - margin - 4);
        drawOverlay(g, BasePanel.sideMargin + 22,
                BasePanel.headerHeight + BasePanel.footerHeight - 22);
        // The scroll bar, item info, touch buttons and base controls are drawn only in mode 1, and
        // the scroll bar only when there is room to scroll.
        if (BaseScreen.isModeActive((byte) 1)) {
            if (scroller.maxOffset > 0) {
                scrollBar.draw(g);
            }
            if (infoShown && selectedItem != null) {
                drawItemInfo(g, selectedItem, infoItems, (byte) 0,
                        infoX, infoY, false, null, InventoryTab.defaultStyle);
                if (infoCard != null) {
                    infoCard.drawFocused(g, infoCard.x, infoCard.y);
                }
            }

            if (pendingItems != null && GameState3.hasPointer()) {
                for (int i = 0; i < pendingItems.size(); ++i) {
                    ButtonWidget currentElement = (ButtonWidget) pendingItems.get(i);
                    currentElement.draw(g, currentElement.x, currentElement.y);
                }
            }

            super.draw(g);
        }
    }

    public void drawItemOverlay(final Graphics2 g, final Item item, final int x, final int y) {
    }

    public void drawOverlay(final Graphics2 g, final int x, final int y) {
    }

    public final void update() {
        int lastPosition = scroller.position;
        scroller.stepScroll();
        scrollBar
                .setScroll(scroller.position, scroller.maxOffset);
        // Item info is refreshed only while the grid is still; any movement or drag hides it.
        if (scroller.position == lastPosition && !scroller.dragging) {
            if (selectedItem != null) {
                refreshSelection();
            }
        } else {
            infoShown = false;
        }
        // A selected item that has become locked is dropped, and the selection is snapped again.
        if (selectedItem != null
                && selectedItem.isLocked) {
            selectedItem = null;
            snapToSelection();
        }
        if (needsRefresh) {
            needsRefresh = false;
            // Selects the first item whose type and kind match targetItem; selectMatchingItem
            // swaps it in only if it differs from the current selection.
            if (selectedItem != null && targetItem != null) {
                for (int i = 0; i < shopItems.size(); ++i) {
                    Item candidate = (Item) shopItems
                            .get(i);
                    if (candidate.type == targetItem.type
                            && candidate.kind == targetItem.kind) {
                        selectedIndex = i;
                        selectMatchingItem();
                        break;
                    }
                }
            }
        }
        updateExtra();
        if (cooldown > 0) {
            --cooldown;
        }
    }

    public void updateExtra() {
    }

    public final void handleKeys() {
        boolean moved = false;
        if (GameState3.isKeyDown(0)) {
            // Left from column 0 leaves the grid by switching to mode 0. Right has no bound here;
            // snapToSelection clamps it.
            if (selectedIndex % columnCount == 0) {
                BaseScreen.setMode((byte) 0);
            } else {
                --selectedIndex;
            }
            GameState3.releaseKey(0);
            moved = true;
        } else if (GameState3.isKeyDown(2)) {
            ++selectedIndex;
            GameState3.releaseKey(2);
            moved = true;
        } else if (GameState3.isKeyDown(1)) {
            if (selectedIndex >= columnCount) {
                selectedIndex -= columnCount;
            }
            GameState3.releaseKey(1);
            moved = true;
        } else if (GameState3.isKeyDown(3)) {
            // Down moves only if a full row lies below; e.g. with 12 items and 5 columns, index 6
            // goes to 11 but index 7 stays.
            if (selectedIndex < shopItems.size() - columnCount) {
                selectedIndex += columnCount;
            }
            GameState3.releaseKey(3);
            moved = true;
        }
        if (moved) {
            snapToSelection();
        }
        super.handleKeys();
        afterMove();
    }

    public final void handleTouch() {
        scroller.updateDragX();
        if (GameState3.isPointerIn(super.left, super.top, width, height)) {
            // Column plus row times columnCount, where the row uses content y (pointer minus top
            // plus scroll). E.g. cellSize 40, 5 columns, pointer 90 right and 30 down with scroll
            // 50: column 2, row 2, index 12.
            int touchIndex = (GameState3.pointerX - super.left)
                            / BasePanel.cellSize + (GameState3.pointerY - super.top + scroller.position)
                            / BasePanel.cellSize * columnCount;
            int count = shopItems.size();
            if (touchIndex >= 0 && touchIndex < count) {
                GameState3.tapPending = false;
                // A tap on the already selected cell activates its card; a tap on another cell
                // selects it and loads its buttons. A tap inside the grid but past the last item
                // clears the selection.
                if (touchIndex == selectedIndex) {
                    selectedCard.activate();
                } else {
                    infoShown = false;
                    selectedIndex = touchIndex;
                    setItems(loadItems());
                }
                if (!BaseScreen.isModeActive((byte) 1)) {
                    BaseScreen.setMode((byte) 1);
                }
            } else {
                selectedItem = null;
                infoShown = false;
                selectedIndex = -1;
                setItems(null);
            }
        }
        if (pendingItems != null) {
            for (int i = 0; i < pendingItems.size(); ++i) {
                ButtonWidget element;
                (element = (ButtonWidget) pendingItems
                        .get(i)).updateHover();
            }
        }
        if (infoShown && infoCard != null) {
            infoCard.updateHover();
        }
        super.handleTouch();
    }

    public ObjectList loadItems() {
        return null;
    }

    public final void setItems(ObjectList objectList) {
        // Soft keys and touch buttons are cleared first, so a null list leaves no actions.
        rightSoftKey = null;
        leftSoftKey = null;
        pendingItems.clear();
        if (objectList == null) {
            return;
        }
        ButtonWidget detailCard = createDetailCard();
        if (detailCard != null) {
            objectList.add(detailCard);
        }
        // More than two buttons, counting the detail card, collapse into selectedCard: touch slot
        // 0 or the left soft key. Two or fewer map one to one onto touch slots 0 and 1 or the left
        // and right soft keys.
        if (objectList.size() > 2) {
            if (GameState3.touchScreen) {
                selectedCard = Widget.placeTouchButton(selectedCard, 0);
                pendingItems.add(selectedCard);
                firstTouchButton = selectedCard;
            } else {
                leftSoftKey = selectedCard;
            }
        } else if (GameState3.touchScreen) {
            pendingItems = objectList;
            for (int i = 0; i < pendingItems.size(); ++i) {
                ButtonWidget element = Widget
                        .placeTouchButton((ButtonWidget) pendingItems.get(i), i);
                if (i == 0) {
                    firstTouchButton = element;
                }
                if (i == 1) {
                    secondTouchButton = element;
                }
            }
        } else {
            for (int i = 0; i < objectList.size(); ++i) {
                ButtonWidget element = (ButtonWidget) objectList.get(i);
                if (i == 0) {
                    leftSoftKey = element;
                }
                if (i == 1) {
                    rightSoftKey = element;
                }
            }
        }
    }

    public ButtonWidget createDetailCard() {
        return null;
    }

    public final void showTooltip() {
        // The info box opens just below the selected row, in screen coordinates: top +
        // (row+1)*cellSize - scroll position + 4.
        openItemInfo(selectedItem, super.left,
                super.top + (selectedIndex / columnCount + 1)
                        * BasePanel.cellSize - scroller.position + 4);
        if (GameState3.touchScreen) {
            onTooltipShown();
        }
    }

    public void onTooltipShown() {
    }

    public final void selectMatchingItem() {
        Item item;
        if ((item = (Item) shopItems.get(selectedIndex)) != null && selectedItem != null
                && item != selectedItem) {
            selectedItem = item;
            infoShown = false;
        }
    }

    public final void snapToSelection() {
        infoShown = false;
        // The target offset puts the bottom of the selected row at mid-view; e.g. row 3, cellSize
        // 40 and height 100 give 160-50=110, which setOffset then clamps.
        selectedIndex = Widget
                .clampIndex(selectedIndex, shopItems.size() - 1, false);
        scroller.setOffset((selectedIndex / columnCount + 1)
                * BasePanel.cellSize - height / 2);
        if (selectedIndex >= 0) {
            setItems(loadItems());
        }
    }

    public static void clears() {
        targetItem = null;
        needsRefresh = false;
        columnCount = 0;
        lastIndex = 0;
        filterPending = false;
        instance = null;
    }
}
