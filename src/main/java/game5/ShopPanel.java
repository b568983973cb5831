/*
 * Shows a scrollable list of shop items inside a TabScreen, with a button set that depends on the
 * mode and on whether a list exists. Key input (handleInput) and taps (tick) change selectedIndex.
 * showTooltip then turns that index into selectedItem and its detail text, and clears ready.
 * update ticks the item timers, and after five calls with an item selected, updateInput sets ready
 * and runs layoutTooltip. Once ready, draw shows the item details and tooltip. Each MenuItem is
 * built with an action number that handleCommand turns into a RequestSender shop request, and
 * setItems swaps the list and rebuilds the scroller and buttons.
 */
package game5;

public final class ShopPanel
        extends Panel4 {
    /**
     * When null, setupButtons builds only an OK button and draw shows the empty-shop text; an
     * empty list still gets the buy/sell or upgrade buttons.
     */
    private ObjectList items;
    private DragScroller scroller;
    
    /**
     * Set by showTooltip from selectedIndex; cleared when the list is empty or the item is flagged
     * removed.
     */
    private Item selectedItem;
    
    /**
     * Drawn and polled for touch on every frame; setupButtons refills it, and in mode 3 so does
     * layoutButtonsMode.
     */
    private ObjectList buttons = new ObjectList();
    /**
     * Lines passed to drawItem, built by Item.buildUpgradeDiff or buildUpgradeDiffAt.
     */
    private ObjectList detailText = new ObjectList();
    
    private MenuItem buyButton;
    private MenuItem sellButton;
    private MenuItem leftButton;
    private MenuItem rightButton;
    private MenuItem okButton;
    private MenuItem cancelButton;
    /**
     * Extra button drawn beside the item details once ready; its action number 8 switches between
     * the two upgrade-diff views.
     */
    private MenuItem tooltip;
    
    private TabScreen owner;
    
    public ShopPanel(String name, ObjectList items, TabScreen screen, byte mode) {
        this.owner = screen;
        this.name = name;
        this.items = null;
        this.mode = mode;
        // The mode picks the tab icon; a mode outside 0 to 6 leaves iconId unchanged.
        if (this.mode == 0) {
            this.iconId = 9;
        } else if (this.mode == 1) {
            this.iconId = 10;
        } else if (this.mode == 2) {
            this.iconId = 11;
        } else if (this.mode == 3) {
            this.iconId = 7;
        } else if (this.mode == 4) {
            this.iconId = 0;
        } else if (this.mode == 5) {
            this.iconId = 12;
        } else if (this.mode == 6) {
            this.iconId = 13;
        }
        this.iconSize = 28;
        if (this.large) {
            this.iconSize = 32;
        }
        rowHeight = 44;
        int height = 0;
        if (this.items != null) {
            height = this.items.size();
        }
        // The scroll range is the total row height minus the visible height plus three paddings;
        // e.g. 10 rows of 44 in a panel 300 high with padding 4 give 440 - 300 + 12 = 152.
        height = height * rowHeight - this.height + this.padding * 3;
        scroller = new DragScroller(this.x, this.y, this.width, this.height, 0, 0, height, true);
        x = screen.contentX + parentWidth/2 - this.width/2 + 10;
        // On touch devices the first row is selected at once; otherwise nothing is selected until
        // a key is pressed.
        resetSelection();
        setupButtons();
    }
    
    private void setupButtons() {
        tooltip = new MenuItem(Strings.buyMore, 8, this);
        // Cleared first so that repeated calls, from resetSelection and setItems, do not add
        // buttons twice.
        buttons.clear();
        if (items == null) {
            okButton = new MenuItem(Strings.ok, 2, this);
            Assets.add(okButton, 0);
            buttons.add(okButton);
            // Soft keys are bound only without touch, while the left and right commands are bound
            // either way.
            if (!GameState3.touch) {
                leftSoftKey = okButton;
            }
            leftCommand = okButton;
        } else {
            // In mode 3 the buttons are only created here, and none is added to the list;
            // layoutButtonsMode adds them according to the selected item's state.
            if (mode == 3) {
                rightButton = new MenuItem(Strings.upgrade, 3, this);
                Assets.add(rightButton, 0);
                leftButton = new MenuItem(Strings.upgradeCost, 6, this);
                Assets.add(leftButton, 1);
                cancelButton = new MenuItem(Strings.stopUpgrade, 5, this);
                Assets.add(cancelButton, 1);
            } else {
                buyButton = new MenuItem(Strings.buy, 0, this);
                Assets.add(buyButton, 0);
                sellButton = new MenuItem(Strings.sell, 1, this);
                Assets.add(sellButton, 1);
                buttons.add(buyButton);
                buttons.add(sellButton);
                if (!GameState3.touch) {
                    rightSoftKey = sellButton;
                    leftSoftKey = buyButton;
                }
                rightCommand = sellButton;
                leftCommand = buyButton;
            }
        }
    }
    
    public final void handleCommand(int gridX, int gridY) {
        // Action numbers map to request codes as follows: 0 to 0, 1 to 8, 2 to 9, 3 to 5, 4 to 7,
        // 5 to 6 and 6 to 11, always with the panel mode and a quantity of 1. Actions 1 and 2 send
        // no item.
        switch (gridX) {
            case 0:
                if (selectedItem == null) {
                    return;
                }
                RequestSender.instance().sendShopAction((byte)0, mode, selectedItem.id, selectedItem.type, (short)1);
                break;
            case 1:
                RequestSender.instance().sendShopAction((byte)8, mode, (short)0, (byte)0, (short)1);
                break;
            case 2:
                RequestSender.instance().sendShopAction((byte)9, mode, (short)0, (byte)0, (short)1);
                break;
            case 3:
                if (selectedItem == null) {
                    return;
                }
                RequestSender.instance().sendShopAction((byte)5, mode, selectedItem.id, selectedItem.type, (short)1);
                break;
            case 5:
                if (selectedItem == null) {
                    return;
                }
                RequestSender.instance().sendShopAction((byte)6, mode, selectedItem.id, selectedItem.type, (short)1);
                break;
            case 4:
                if (selectedItem == null) {
                    return;
                }
                RequestSender.instance().sendShopAction((byte)7, mode, selectedItem.id, selectedItem.type, (short)1);
                break;
            case 6:
                if (selectedItem == null) {
                    return;
                }
                // Only type 3 items can be upgraded; any other type gets a message and no request
                // is sent.
                if (selectedItem.type == 3) {
                    RequestSender.instance().sendShopAction((byte)11, mode, selectedItem.id, selectedItem.type, (short)1);
                } else {
                    GameState3.showMessage(Strings.cannotUpgrade);
                }
                break;
            case 8:
                if (selectedItem != null) {
                    // The catalog is keyed by the template id written as a decimal string, and the
                    // catalog entry's level is the other level the view can switch to.
                    Item item = (Item)((GameWorld) World.self).itemCatalog.get(new StringBuffer().append(selectedItem.templateId).toString());
                    // gridY 0 shows the diff at the catalog level and labels the tooltip with the
                    // item's own level; gridY 1 goes back to the default diff and labels the
                    // catalog level. Each case sets actionArg to the other value, so the tooltip
                    // offers the opposite view.
                    if (gridY == 0) {
                        InventoryTab.selectedCount = item.level;
                        detailText = Item.buildUpgradeDiffAt(selectedItem, InventoryTab.selectedCount);
                        tooltip.text = new StringBuffer().append("  +").append(selectedItem.level).toString();
                        tooltip.actionArg = 1;
                    } else if (gridY == 1) {
                        InventoryTab.selectedCount = 0;
                        detailText = Item.buildUpgradeDiff(selectedItem);
                        tooltip.text = new StringBuffer().append("  +").append(item.level).toString();
                        tooltip.actionArg = 0;
                    }
                }
                break;
            default:
                break;
        }
    }
    
    public final void resetSelection() {
        setupButtons();
        if (GameState3.isTouch()) {
            selectedIndex = 0;
            showTooltip();
        } else {
            selectedIndex = -1;
        }
    }
    
    public final void draw(Painter painter) {
        GameState3.resetClip(painter);
        // The frame height leaves out the bottom padding.
        Assets.drawFrame(painter, x, y, width, height - padding, (byte)0, 4);
        // This is the top padding, used as the y offset of the first row and of the empty-shop
        // text.
        int oldSelectedIndex = padding;
        if (buttons != null && GameState3.buttonsVisible() && (NavigableScreen.isModeFlagSet((byte)1) || GameState3.touch)) {
            for (int i = 0; i < buttons.size(); ++i) {
                MenuItem button;
                button = (MenuItem)buttons.get(i);
                button.draw(painter, button.posX, button.posY);
            }
        }
        if (items != null) {
            Painter painter2;
            ShopPanel shopPanel;
            painter2 = painter;
            shopPanel = this;
            GameState3.resetClip(painter2);
            // Clips to the panel interior, then shifts the origin by the panel position and the
            // scroll offset, so rows are drawn in content coordinates.
            painter2.setClip(shopPanel.x + 2, shopPanel.y + 1, shopPanel.width - 4, shopPanel.height - 1 - shopPanel.padding - 1);
            painter2.translate(shopPanel.x, shopPanel.y);
            painter2.translate(0, -shopPanel.scroller.scrollY);
            // Only the rows inside the visible scroll window are drawn
            int i = scroller.scrollY/rowHeight - 1;
            // The loop covers one visible page plus a row above and two below; e.g. scrollY 100,
            // rowHeight 44 and height 300 give start 100/44 - 1 = 1 and end 1 + 6 + 3 = 10.
            int endIndex = i + height/rowHeight + 3;
            // Row i starts at padding + i * rowHeight, the same layout that tick inverts for taps.
            int currentY = oldSelectedIndex + rowHeight*i;
            while (i < endIndex) {
                // The window can start at -1 or run past the last item; those slots only advance
                // currentY.
                if (i >= 0 && i < items.size()) {
                    painter.setColor(0xffd6c7b8);
                    painter.drawRect(2, currentY + 1, width - 5, rowHeight - 2);
                    if (selectedIndex == i && NavigableScreen.isModeFlagSet((byte)1)) {
                        painter.setColor(0xffffffff);
                        painter.drawRect(3, currentY + 2, width - 7, rowHeight - 4);
                    }
                    Item item;
                    item = (Item)items.get(i);
                    item.drawIcon(painter, 2 + iconSize/2, currentY + iconSize/2 + 1, iconSize);
                    String amountText;
                    // Type 3 items show only their name. Other items show "amount x name", with an
                    // M suffix for type 4 items whose amountUnit is 0; e.g. amount 5 gives "5M x
                    // name".
                    if (item.type == 3) {
                        Assets.get(item.fontId).drawString(painter, item.name, 2 + iconSize + 2, currentY + iconSize/2 - 3, 0);
                    } else {
                        amountText = new StringBuffer().append(item.amount).toString();
                        if (item.type == 4 && item.amountUnit == 0) {
                            amountText = new StringBuffer().append(amountText).append("M").toString();
                        }
                        amountText = new StringBuffer().append(amountText).append(" x ").append(item.name).toString();
                        Assets.get(item.fontId).drawString(painter, amountText, 2 + iconSize + 2, currentY + iconSize/2 - 3, 0);
                    }
                    amountText = new StringBuffer().append(Strings.priceLabel).append(" ").append(Assets.formatNumber((long) item.price)).toString();
                    Fonts.label.drawString(painter, amountText, 2 + padding, currentY + iconSize, 0);
                    // In mode 3, items not in state 1 show a state label, looked up only when the
                    // state indexes upgradeStates. Items in state 1, and items in every other
                    // mode, show their countdown timer.
                    if (mode == 3 && item.state != 1) {
                        if (item.state >= 0 && item.state < Strings.upgradeStates.length) {
                            Fonts.label.drawString(painter, Strings.upgradeStates[item.state], 2 + width - 6, currentY + iconSize, 1);
                        }
                    } else {
                        item.timer.draw(painter, Fonts.icons, 2 + width - 32, currentY + iconSize, 0);
                    }
                }
                currentY += rowHeight;
                ++i;
            }
            GameState3.resetClip(painter);
            // Details wait for ready, so they do not flicker while the selection is still moving.
            if (ready && NavigableScreen.isModeFlagSet((byte)1) && selectedItem != null) {
                drawItem(painter, selectedItem, detailText, (byte)0, anchorX, anchorY, false, null, InventoryTab.selectedCount);
                if (tooltip != null) {
                    tooltip.drawHighlighted(painter, tooltip.posX, tooltip.posY);
                }
            }
        } else {
            Fonts.title.drawString(painter, Strings.emptyShop, 2 + width/2, oldSelectedIndex + iconSize + 2, 2);
            GameState3.resetClip(painter);
        }
        // The ClientState overlay is drawn centred at the top on every call, whether or not the
        // list exists.
        ClientState.draw(painter, GameCanvas.halfWidth - ClientState.overlayWidth/2, 0 + World.topOffset, false, 0);
    }
    
    public final void update() {
        ShopPanel shopPanel;
        shopPanel = this;
        if (shopPanel.items != null) {
            for (int i = 0; i < shopPanel.items.size(); ++i) {
                Item item = (Item) shopPanel.items.get(i);
                item.timer.tick();
                Item item2 = item;
                // An item in state 1 whose timer has run out moves to state 3.
                if (item2.timer.remaining <= 0 && item2.state == 1) {
                    item2.state = 3;
                }
            }
        }
        scroller.update();
        if (selectedItem != null) {
            updateInput();
            // A removed item is dropped, and showTooltip picks a new item from the clamped index.
            if (selectedItem.removed) {
                selectedItem = null;
                showTooltip();
            }
        }
    }
    
    public final void updateInput() {
        // Details are laid out only after the selection stays put for a few ticks
        if (!ready) {
            // With five ticks needed, layoutTooltip runs exactly once, on the fifth update after
            // the selection settles.
            readyTicks++;
            if (readyTicks >= 5) {
                ready = true;
                layoutTooltip();
            }
        } else {
            // Held at zero while ready, so the next countdown starts from scratch.
            readyTicks = 0;
        }
    }
    
    public final void handleInput() {
        boolean moved;
        int oldIndex;
        moved = false;
        // Keys 0 and 2 only set mode flag 0 and are consumed; keys 1 and 3 step the selection up
        // or down by one.
        if (GameState3.isKeyDown(0) || GameState3.isKeyDown(2)) {
            NavigableScreen.setModeFlag((byte)0);
            GameState3.releaseKey(0);
            GameState3.releaseKey(2);
        }
        oldIndex = selectedIndex;
        if (GameState3.isKeyDown(1)) {
            --selectedIndex;
            GameState3.releaseKey(1);
            moved = true;
        } else if (GameState3.isKeyDown(3)) {
            ++selectedIndex;
            GameState3.releaseKey(3);
            moved = true;
        }
        if (items == null) {
            selectedIndex = -1;
        } else if (moved) {
            // Assets.clamp limits the index against the last row, and the details reload only when
            // the index actually changed.
            selectedIndex = Assets.clamp(selectedIndex, items.size() - 1, false);
            if (oldIndex != selectedIndex) {
                if (selectedIndex >= 0) {
                    if (GameState3.isTouch()) {
                        // On touch devices, scrolls so the new row sits near the middle; e.g. row
                        // 5 with rowHeight 44 and height 300 gives 220 - 150 + 22 = 92.
                        int y = selectedIndex * rowHeight - height / 2;
                        if (selectedIndex > 0) {
                            y += rowHeight / 2;
                        }
                        scroller.scrollTo(y);
                    }
                    showTooltip();
                    ready = false;
                }
            }
        }
        super.handleInput();
        // refresh runs after the base class has handled the input.
        refresh();
    }
    
    public final void tick() {
        int i;
        // Drag scrolling is handled before the tap test, so the hit test uses the current scrollY.
        scroller.handleDrag();
        if (GameState3.pointerPressed && items != null && items.size() > 0 && GameState3.isPointerInside(x, y, width, height)) {
            // Converts the touch point to a row in content space, less the padding the rows are
            // drawn below, by adding the scroll offset; e.g. pointerY - y - padding = 30 with
            // scrollY 88 gives (30 + 88) / 44 = row 2. The index is not
            // bounded by the list size here.
            i = (GameState3.pointerY - y - padding + scroller.scrollY) / rowHeight;
            // A tap on the row already selected keeps the loaded details; a new row goes through
            // showTooltip, which also clamps the index.
            if (i == selectedIndex) {
                selectedIndex = i;
            } else {
                selectedIndex = i;
                showTooltip();
            }
            // The press is consumed so it is handled only once.
            GameState3.pointerPressed = false;
        }
        if (buttons != null) {
            for (int j = 0; j < buttons.size(); ++j) {
                MenuItem button = (MenuItem)buttons.get(j);
                button.handleTouch();
            }
        }
        // The tooltip takes touches only once it has been laid out.
        if (ready && tooltip != null) {
            tooltip.handleTouch();
        }
        super.tick();
    }
    
    public final void layoutTooltip() {
        // Places the detail view 24 pixels to the right of the parent width, near the top of the
        // panel.
        drawAt(selectedItem, x + parentWidth + 24, y + 2);
        if (GameState3.touch) {
            ShopPanel shopPanel;
            ShopPanel shopPanel2;
            shopPanel = this;
            shopPanel2 = shopPanel;
            // Resets the shown level so the details start at the default diff.
            InventoryTab.selectedCount = 0;
            // On touch devices the tooltip is parked off screen at -50,-50 unless the item is type
            // 3 and is the player's own or unowned (ownerId 0 or less).
            if (shopPanel2.selectedItem == null || shopPanel2.selectedItem.type != 3 || (shopPanel2.selectedItem.ownerId != ((GameWorld) World.self).playerId && shopPanel2.selectedItem.ownerId > 0)) {
                if (shopPanel2.tooltip != null) {
                    shopPanel2.tooltip.set(-50, -50, Assets.defaultColor, "");
                }
                return;
            }
            Item item = (Item)((GameWorld) World.self).itemCatalog.get(new StringBuffer().append(shopPanel2.selectedItem.templateId).toString());
            // The tooltip is shown only when the item's level differs from its catalog level. It
            // is then rebuilt and placed 10 pixels up and left of the item's info box, after the
            // info scroll; e.g. anchorX 100 and infoX 20 give x = 110.
            if (shopPanel2.selectedItem.level != item.level) {
                shopPanel2.tooltip = new MenuItem(Strings.buyMore, 8, 0, shopPanel2);
                int offsetY = shopPanel2.selectedItem.infoY - shopPanel2.selectedItem.infoScroll;
                shopPanel2.tooltip.set(shopPanel2.anchorX + shopPanel2.selectedItem.infoX - 10, shopPanel2.anchorY + offsetY - 10, Assets.defaultColor, new StringBuffer().append("  +").append(item.level).toString());
            } else {
                shopPanel2.tooltip.set(-50, -50, Assets.defaultColor, "");
            }
        }
    }
    
    public final void syncSelection() {
        // Follow the list selection while an item is already shown
        if (items == null) {
            return;
        }
        Item item = (Item)items.get(selectedIndex);
        // The item is swapped only when one is already shown, and ready is cleared so the new one
        // is laid out again.
        if (item != null && selectedItem != null && item != selectedItem) {
            selectedItem = item;
            ready = false;
        }
    }
    
    /**
     * Reloads the selection: clamps the index, takes that item, rebuilds the mode 3 buttons and
     * the default detail text, and clears ready so layout waits again.
     */
    private void showTooltip() {
        if (items == null) {
            return;
        }
        ready = false;
        if (items.size() == 0) {
            selectedItem = null;
            return;
        }
        selectedIndex = Assets.clamp(selectedIndex, items.size() - 1, false);
        selectedItem = (Item)items.get(selectedIndex);
        if (mode == 3) {
            layoutButtonsMode();
        }
        detailText = Item.buildUpgradeDiff(selectedItem);
    }
    
    /**
     * Rebuilds the mode 3 buttons from the item's state. State 1 gets the stop button; states 0, 3
     * and 4 get upgrade, plus the cost button for type 3 items; state 2 gets upgrade only. Any
     * other state, or no item, leaves no buttons or commands.
     */
    private void layoutButtonsMode() {
        if (mode != 3) {
            return;
        }
        buttons.clear();
        leftCommand = null;
        rightCommand = null;
        if (!GameState3.touch) {
            leftSoftKey = null;
            rightSoftKey = null;
            // Bindings are cleared before rebuilding, so no button from a previous state stays
            // active.
            lastButton = null;
        }
        if (selectedItem == null) {
            return;
        }
        if (selectedItem.state == 1) {
            buttons.add(cancelButton);
            if (!GameState3.touch) {
                rightSoftKey = cancelButton;
            }
            rightCommand = cancelButton;
        }
        if (selectedItem.state == 0 || selectedItem.state == 3 || selectedItem.state == 4) {
            buttons.add(rightButton);
            if (selectedItem.type == 3) {
                buttons.add(leftButton);
            }
            if (!GameState3.touch) {
                if (selectedItem.type == 3) {
                    rightSoftKey = leftButton;
                }
                leftSoftKey = rightButton;
            }
            if (selectedItem.type == 3) {
                rightCommand = leftButton;
            }
            leftCommand = rightButton;
        }
        if (selectedItem.state == 2) {
            buttons.add(rightButton);
            if (!GameState3.touch) {
                leftSoftKey = rightButton;
            }
            leftCommand = rightButton;
        }
    }
    
    public final void setItems(ObjectList items) {
        ShopPanel panel;
        panel = this;
        panel.items = items;
        int height = 0;
        if (panel.items != null) {
            height = panel.items.size();
        }
        // The scroll range is computed as in the constructor, now from the new list size.
        height = height * rowHeight - panel.height + panel.padding * 3;
        panel.scroller = new DragScroller(panel.x, panel.y, panel.width, panel.height, 0, 0, height, true);
        setupButtons();
        // Selection and mode 3 buttons are refreshed only when this panel is the owner's active
        // one; the other panels keep their previous selection.
        if (this == owner.activePanel) {
            this.resetSelection();
            this.layoutButtonsMode();
        }
    }
    
}
