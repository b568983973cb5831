/*
 * Shows items as one column of square cells with a detail popup for the selected one, scrolled
 * vertically by the inherited scroller. onUpdate() animates the scroll and then runs handleInput()
 * and handleTouch() itself each update. Moving or tapping the selection calls updatePopup(), which
 * rebuilds the detail list and places the popup beside the column within the screen. Tapping the
 * already selected cell triggers activeButton, choice 3 sends the selected item's kind and subId,
 * and a tap outside the column triggers cancelButton.
 */
package game9;

public final class ItemPickerScreen extends ActionMenu2 {
    /**
     * One item per cell, top to bottom; never assigned in this class.
     */
    ObjectList items;
    /**
     * Item whose details are drawn; null hides the popup.
     */
    private Item2 selectedItem;
    private ObjectList detailPanel;
    private int popupX;
    private int popupY;
    private int popupWidth = 100;
    private int popupHeight = 40;
    /**
     * 0 puts the popup left of the column, any other value to the right.
     */
    int alignment;

    public final void onChoice(int kind, int arg) {
        switch (kind) {
            case 3: {
                Item2 item;
                // Choice 3 uses the selected item and then resets the selection; other choices go
                // to the base menu.
                if ((item = (Item2) this.items.get(this.selectedIndex)) != null) {
                    Network.getInstance().sendItemUse(item.kind, item.subId);
                    GameState.resetSelection();
                }
                return;
            }
            default:
                super.onChoice(kind, arg);
                return;
        }
    }

    public final void drawScreen(Painter g) {
        GameState.drawOverlay(g);
        BaseHandler.drawFrameStyled(g, this.menuX - 2, this.menuY - 2, this.width + 2, this.height + 2, (byte) 1, 2);
        g.setClip(this.menuX, this.menuY, this.width, this.height);
        g.translate(0, -this.scroller.offset);
        // Rows from one above the first visible to two past the last are tried and out-of-list
        // rows skipped; offset 45, cellSize 20 and height 100 give rows 1 to 7.
        int startRow = this.scroller.offset / this.cellSize - 1;
        int endRow = startRow + this.height / this.cellSize + 2;
        for (int row = startRow; row < endRow; row++) {
            if (row >= 0 && row < this.items.size()) {
                Item2 entry;
                (entry = (Item2) this.items.get(row)).drawIcon(g, this.menuX + this.cellSize / 2, this.menuY + this.cellSize / 2 + row * this.cellSize, this.cellSize - 3);
                entry.drawLevelBadge(g, this.menuX + this.cellSize / 2, this.menuY + this.cellSize / 2 + row * this.cellSize, this.cellSize - 2, 1);
                entry.drawOverlays(g, this.menuX + this.cellSize / 2, this.menuY + this.cellSize / 2 + row * this.cellSize, this.cellSize - 2, 1);
                BaseHandler.drawSlot(g, this.menuX + 1, this.menuY + 1 + this.cellSize / 2 - this.cellSize / 2 + row * this.cellSize, this.cellSize - 3, this.cellSize - 3);
                // The selected cell gets an inner and an outer rectangle in two colours.
                if (row == this.selectedIndex) {
                    g.setColor(-1);
                    g.drawRect(this.menuX + 1, this.menuY + this.cellSize / 2 - this.cellSize / 2 + 1 + row * this.cellSize, this.cellSize - 4, this.cellSize - 4);
                    g.setColor(-2423758);
                    g.drawRect(this.menuX, this.menuY + this.cellSize / 2 - this.cellSize / 2 + row * this.cellSize, this.cellSize - 2, this.cellSize - 2);
                }
            }
        }
        GameState.drawOverlay(g);
        if (this.selectedItem != null) {
            Colors.drawDetailPanel(g, this.selectedItem, this.detailPanel, (byte) 0, this.popupX, this.popupY, this.popupWidth, this.popupHeight, false, null, 0);
        }
        // Base extras are drawn only while the settings overlay flag is off.
        if (!GameState.settings.overlayVisible) {
            super.drawExtras(g);
        }
        if (super.buttons != null) {
            for (int index = 0; index < super.buttons.size(); index++) {
                Widget button;
                (button = (Widget) super.buttons.get(index)).draw(g, button.x, button.y);
            }
        }
    }

    public final void onUpdate() {
        if (this.scroller != null) {
            this.scroller.animate();
        }
        handleInput();
        handleTouch();
    }

    public final void handleInput() {
        int direction = 0;
        if (GameState.isKeyDown(1)) {
            this.selectedIndex--;
            GameState.consumeKey(1);
            direction = 1;
        } else if (GameState.isKeyDown(3)) {
            this.selectedIndex++;
            GameState.consumeKey(3);
            direction = 1;
        }
        if (direction != 0) {
            this.selectedIndex = BaseHandler.clampIndex(this.selectedIndex, this.items.size() - 1, false);
            updatePopup();
            // Index 4 with cellSize 20 and width 60 asks for offset 5 * 20 - 30 = 70.
            this.scroller.setOffset((this.selectedIndex + 1) * this.cellSize - this.width / 2);
        }
        super.handleInput();
        refreshSelection();
    }

    public final void handleTouch() {
        this.scroller.updateY();
        if (GameState.tapped(this.menuX, this.menuY, this.width, this.height)) {
            // The cell is the tap's distance below menuY plus the scroll offset, over cellSize, so
            // 30 pixels down with offset 40 and cellSize 20 is row 3; tapping the selected cell
            // confirms, another valid cell is only selected.
            int tappedIndex;
            if ((tappedIndex = (GameState.pointerY - this.menuY + this.scroller.offset) / this.cellSize) == this.selectedIndex) {
                this.activeButton.activate();
            } else if (tappedIndex >= 0 && tappedIndex < this.items.size()) {
                this.selectedIndex = tappedIndex;
                updatePopup();
            }
            // Consuming the tap here keeps the outside check below from also cancelling.
            GameState.pointerTapped = false;
        }
        if (GameState.pointerTapped && !GameState.pointerOver(this.menuX, this.menuY, this.width, this.height)) {
            this.cancelButton.activate();
        }
    }

    public final void updatePopup() {
        if (this.selectedIndex >= 0 && this.selectedIndex < this.items.size()) {
            Item2 item;
            if ((item = (Item2) this.items.get(this.selectedIndex)) != null) {
                ItemPickerScreen menu;
                this.selectedItem = item;
                this.detailPanel = Item2.buildDetails(this.selectedItem);
                menu = this;
                // Place the detail popup beside the list and keep it inside the screen
                int offset = (menu.cellSize << 1) + menu.popupWidth / 2;
                // For alignment 0, cellSize 20 and popupWidth 100 the offset is -20 - 50 - 2 =
                // -72, so menuX 100 centers the box at 28; an item 100 wide gives popupX -22, then
                // clamped to 8.
                if (menu.alignment == 0) offset = -menu.cellSize - menu.popupWidth / 2 - 2;
                Item2 popupItem = menu.selectedItem;
                int baseY = menu.menuY;
                int baseX = menu.menuX + offset;
                int boxWidth = menu.popupWidth;
                int boxHeight = menu.popupHeight;
                if (popupItem != null) {
                    boxWidth = popupItem.width;
                    boxHeight = popupItem.minHeight;
                }
                menu.popupX = baseX - boxWidth / 2;
                // The box keeps 8 pixels from each side, the left bound winning when it is too
                // wide, and stays above the bottom border.
                if (menu.popupX + boxWidth > GameCanvas.screenWidth - 8) menu.popupX = GameCanvas.screenWidth - boxWidth - 8;
                if (menu.popupX < 8) menu.popupX = 8;
                menu.popupY = baseY;
                if (menu.popupY + boxHeight > GameCanvas.screenHeight - GameState.borderSize - 8) menu.popupY = GameCanvas.screenHeight - GameState.borderSize - boxHeight - 8;
                if (menu.popupY < 8) menu.popupY = 8;
            }
        } else {
            // An index outside the list clears selectedItem, so no popup is drawn.
            this.selectedItem = null;
        }
    }
}
