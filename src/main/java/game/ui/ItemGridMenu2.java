/*
 * Builds and runs an equipment screen: ten slots in two columns beside a status panel of HP, MP,
 * experience, time and gold, with the player's stat list across the bottom third. The constructor
 * computes the cell size and every slot position into the shared static slotPositions, which
 * paintPanel, handleInput, handlePointer and paintInfo all read by slot index. Slot contents are
 * looked up in the game state's itemTable under the slot number as a decimal string, and
 * selectedItem caches that lookup for the current selection. Confirming a slot opens a ScrollPopup
 * of matching inventory items, while the other commands open, load or clear the QuickSlots presets
 * held in Player.uniforms.
 */
package game.ui;

public final class ItemGridMenu2 extends Counters {

    /**
     * One third of the menu height; the top two thirds hold slots and status, the last third the
     * stat list.
     */
    private int panelHeight;
    /**
     * One fifth of the menu width; slots sit centred in the first and fifth fifths.
     */
    private int slotSize;
    /**
     * Number of stat lines per list column, panelHeight / rowHeight.
     */
    private int columns;
    /**
     * Width of the slot grid: up and down change the index by this, and index % 2 picks the
     * column.
     */
    private int rowStep;
    /**
     * Number of stat columns, (statValues.length - 1) / columns + 1 but at least 1; the list width
     * is split evenly among them.
     */
    private int pageCount;
    /**
     * Static, so every instance shares it; cinitclone and the constructor set it to 10, and clears
     * sets it to 0.
     */
    public static int slotCount;
    private int startY;
    private int startX;
    private int textX;
    private int textY;
    private int rowHeight;
    private int scrollOffset;
    private Item selectedItem;
    private Button cursorCommand;
    private Button cancelCommand;
    private Button infoCommand;
    /**
     * Top-left {x, y} per slot; static, so building a new menu overwrites the positions any other
     * instance reads.
     */
    public static int[][] slotPositions;
    private int rowGap;
    /**
     * Extra upward shift for slots and the status frame: 3 for enlarged touch cells, 2 in low
     * resolution.
     */
    private int yOffset;
    /**
     * Fallback equipSlot for slots 0 to 8 when the slot is empty; each entry equals its index.
     */
    private byte[] slotTypes;

    static {
        Static.regClass(32);
        cinitclone();
    }

    public ItemGridMenu2(String title) {
        scrollOffset = 0;
        selectedItem = null;
        rowGap = 0;
        yOffset = 0;
        slotTypes = (new byte[]{
            0, 1, 2, 3, 4, 5, 6, 7, 8
        });
        this.title = title;
        if (GameState.isTouch) {
            // Touch screens start with nothing selected, so the first tap on a slot only selects
            // it instead of confirming.
            selected = -1;
        } else {
            selected = 0;
        }
        cellSize = Counters.cellSizeDefault;
        // Touch cells are 32 on wide layouts and 28 otherwise; both are capped and made odd below.
        if (GameState.isTouch) {
            if (wide) {
                cellSize = 32;
            } else {
                cellSize = 28;
            }
        }
        panelHeight = height / 3;
        slotSize = width / 5;
        rowGap = GameState.lineHeight;
        int offset = margin;
        // Caps the cell so about six rows fit the height; for height 240 the cap is 41.
        if (cellSize > height / 6 + 1) {
            cellSize = height / 6 + 1;
        }
        // Raises small touch cells to 23 and lifts the grid by 3, except on large-screen devices
        // shorter than 240 pixels.
        if (GameState.isTouch && cellSize < 23 && (!GameState.hasLargeScreen() || GameView.screenHeight >= 240)) {
            cellSize = 23;
            yOffset = 3;
        }
        // Forces an odd cell size: 32 becomes 31, while 23 stays 23.
        if (cellSize % 2 == 0) {
            cellSize--;
        }
        rowHeight = GameState.lineHeight;
        if (GameState.lowRes) {
            offset = 2;
            rowHeight = GameState.lineHeight - 4;
            yOffset = 2;
        }
        textX = x + offset;
        textY = y + panelHeight * 2 + offset;
        slotCount = 10;
        // With panelHeight 80 and rowHeight 16 this gives 5 lines per column, and seven stats need
        // (7 - 1) / 5 + 1 = 2 columns.
        columns = panelHeight / rowHeight;
        pageCount = (Player.statValues.length - 1) / columns + 1;
        if (pageCount <= 0) {
            pageCount = 1;
        }
        rowStep = 2;
        int rows = slotCount;
        // Only eight slots form the framed grid; slots 8 and 9 are placed separately below.
        if (rows > 8) {
            rows = 8;
        }
        // Centres the framed rows in the top two thirds: (8 + 1) / 2 - 1 = 3 row steps of cellSize
        // are subtracted before halving.
        startY = y + (panelHeight * 2 - ((rows + 1) / 2 - 1) * cellSize) / 2 - 2;
        // Centres a cell in the first fifth; the right column adds slotSize * 4 + 3 to reach the
        // last fifth.
        startX = x + slotSize / 2 - cellSize / 2;
        super.layoutMode = 1;
        slotPositions = IntPairs.createPairs(slotCount, 2);
        for (int i = 0; i < slotPositions.length; i++) {
            // Slots 8 and 9 take row 4 but are pulled inward toward each other and up by cellSize
            // * 5 / 4, which is 38 for a 31-pixel cell.
            if (i == 8) {
                slotPositions[i][0] = startX + (i % 2) * (slotSize * 4 + 3) + cellSize * 5 / 4;
                slotPositions[i][1] = (startY - cellSize / 2) + (i / 2) * cellSize - cellSize * 5 / 4 - yOffset;
                continue;
            }
            if (i == 9) {
                slotPositions[i][0] = startX + (i % 2) * (slotSize * 4 + 3) - cellSize * 5 / 4;
                slotPositions[i][1] = (startY - cellSize / 2) + (i / 2) * cellSize - cellSize * 5 / 4 - yOffset;
                continue;
            }
            // Ordinary slots use column i % 2 and row i / 2, so slot 5 is the right column of row
            // 2.
            slotPositions[i][0] = startX + (i % 2) * (slotSize * 4 + 3);
            slotPositions[i][1] = (startY - cellSize / 2) + (i / 2) * cellSize - yOffset;
        }
        cursorCommand = new Button(Strings.selectLabel, 0, this);
        cursorCommand = addButton(cursorCommand, 0);
        cancelCommand = new Button(Strings.backLabel, 1, this);
        cancelCommand = addButton(cancelCommand, 1);
        // infoCommand is not added as a soft button here; handleCommand case 1 appends it to the
        // preset menu instead.
        infoCommand = new Button(Strings.infoLabel, 3, this);
    }

    /**
     * Resets the selection for a fresh showing: slot 0 and its item when canSelect allows key
     * selection, otherwise none, then recomputes pageCount from the current stat count.
     */
    public final void refreshItems() {
        dirty = false;
        if (GameState.canSelect()) {
            selected = 0;
            selectedItem = (Item) ((Enemy) GameScreen.gameState).itemTable.get((new StringBuffer()).append(selected).toString());
        } else {
            selected = -1;
            selectedItem = null;
        }
        focus = cursorCommand;
        pageCount = (Player.statValues.length - 1) / columns + 1;
        if (pageCount <= 0) {
            pageCount = 1;
        }
        defaultFocus = cancelCommand;
    }

    /**
     * Draws in fixed order: status frame and its five rows, slots, info bubble, stat list,
     * overlay, and last the item card and inherited buttons, so later parts cover earlier ones.
     */
    public final void paintPanel(ScreenCanvas g) {
        int offset = 0;
        if (GameState.lowRes) {
            offset = 3;
        }
        // The status frame spans the middle three fifths of the width, shifted left by 3 in low
        // resolution.
        drawFrame(g, x + width / 2 - slotSize * 3 / 2 - offset, y + margin - yOffset, slotSize * 3, panelHeight * 2 - margin * 2 + yOffset, (byte) 0, 3);
        int statX = x + width / 2 - slotSize * 3 / 2 - offset + 3 + 14;
        int statY = y + margin + 4 - yOffset;
        icons.draw(2, statX - 8, statY + 5, 0, 3, g);
        // A bar replaces the numbers only while it has ticks left and blinkTimer has reached 60.
        if (hpBar.ticks > 0 && blinkTimer >= 60) {
            hpBar.drawBar(g, Fonts.barSprite, statX, statY, 0);
        } else {
            Fonts.font.drawText(g, (new StringBuffer(String.valueOf(Player.hp))).append("/").append(Player.maxHp).toString(), statX, statY, 0);
        }
        icons.draw(4, statX - 8, statY + rowGap + 5, 0, 3, g);
        if (mpBar.ticks > 0 && blinkTimer >= 60) {
            mpBar.drawBar(g, Fonts.barSprite, statX, statY + rowGap, 0);
        } else {
            Fonts.font.drawText(g, (new StringBuffer(String.valueOf(Player.mp))).append("/").append(Player.maxMp).toString(), statX, statY + rowGap, 0);
        }
        icons.draw(3, statX - 8, statY + rowGap * 2 + 5, 0, 3, g);
        if (expBar.ticks > 0 && blinkTimer >= 60) {
            expBar.drawBar(g, Fonts.barSprite, statX, statY + rowGap * 2, 0);
        } else {
            Fonts.font.drawText(g, (new StringBuffer(String.valueOf(Player.exp))).append("/").append(Player.maxExp).toString(), statX, statY + rowGap * 2, 0);
        }
        icons.draw(6, statX - 8, statY + rowGap * 3 + 5, 0, 3, g);
        // Time shows a fixed 00:00 once its bar has no ticks.
        if (timeBar.ticks <= 0) {
            Fonts.font.drawText(g, "00:00", statX, statY + rowGap * 3, 0);
        } else {
            timeBar.drawBar(g, Fonts.barSprite, statX, statY + rowGap * 3, 0);
        }
        icons.draw(5, statX - 8, statY + 5 + rowGap * 4, 0, 3, g);
        Fonts.font.drawText(g, (new StringBuffer()).append(GameScreen.gameState.gold).toString(), statX, statY + rowGap * 4, 0);
        for (int i = 0; i < slotCount; i++) {
            // Only the eight grid slots get frames; slots 8 and 9 show just their icon.
            if (i < 8) {
                drawFrame(g, slotPositions[i][0] - 1, slotPositions[i][1] - 1, cellSize - 2, cellSize - 2, (byte) 0, 3);
            }
            Item item;
            if ((item = (Item) ((Enemy) GameScreen.gameState).itemTable.get((new StringBuffer()).append(i).toString())) != null) {
                item.drawIcon(g, slotPositions[i][0] + cellSize / 2 - 1, slotPositions[i][1] + cellSize / 2 - 1, cellSize - 3);
                item.drawItemHighlighted(g, slotPositions[i][0] + cellSize / 2 - 1, slotPositions[i][1] + cellSize / 2 - 1, cellSize, 1);
            } else if (BasePacketHandler.fallbackIcons != null) {
                BasePacketHandler.fallbackIcons.draw(i, slotPositions[i][0] + cellSize / 2 - 1, slotPositions[i][1] + cellSize / 2 - 1, 0, 3, g);
            }
            // The selection is outlined by two nested white rectangles, only while sub-index 1 is
            // active.
            if (selected == i && BaseScreen.isSubIndexOne((byte) 1)) {
                g.setColor(0xffffffff);
                g.drawRect(slotPositions[i][0], slotPositions[i][1], cellSize - 4, cellSize - 4);
                g.drawRect(slotPositions[i][0] + 1, slotPositions[i][1] + 1, cellSize - 6, cellSize - 6);
            }
        }

        g.drawImage(Enemy.bubbleIcon, x + width / 5 * 3 + 1 - offset, y + panelHeight + GameScreen.gameState.hudOffset / 4, 3);
        GameScreen.gameState.drawInfo(g, x + width / 5 * 3 - offset, y + panelHeight + GameScreen.gameState.hudOffset / 4, true);

        drawFrame(g, x, y + panelHeight * 2, width, panelHeight - margin, (byte) 0, 4);
        // Narrow layouts alternate each stat's label and value in place: the label for 20 ticks of
        // every 60, the value for the other 40.
        if (GameState.lowRes || (columns == 2 && !GameState.hasLargeScreen())) {
            for (int i = 0; i < Player.statValues.length; i++) {
                if (GameState.tick % 60 < 20) {
                    // Stat i goes to column i / columns and line i % columns; with columns 5,
                    // pageCount 2 and width 240, stat 6 lands at textX + 120 on the second line.
                    Fonts.font.drawText(g, Strings.statLabels[i], textX + i / columns * width / pageCount, textY + i % columns * rowHeight, 0);
                } else {
                    Fonts.font.drawText(g, (new StringBuffer()).append(Player.statValues[i]).toString(), textX + i / columns * width / pageCount, textY + i % columns * rowHeight, 0);
                }
            }
        } else {
            for (int i = 0; i < Player.statValues.length; i++) {
                Fonts.labelFont.drawText(g, Strings.statLabels[i], textX + i / columns * width / pageCount, textY + i % columns * rowHeight, 0);
                // Wide layouts show label and value together, the value 25 pixels to the right.
                Fonts.font.drawText(g, (new StringBuffer()).append(Player.statValues[i]).toString(), textX + i / columns * width / pageCount + 25, textY + i % columns * rowHeight, 0);
            }
        }

        GameState.drawOverlay(g);
        // The card and inherited buttons are painted only while sub-index 1 is active, the screen
        // is not busy, no dialog is open and a slot is selected.
        if (BaseScreen.isSubIndexOne((byte) 1) && !GameState.screen.busy && GameState.activeDialog == null && selected >= 0) {
            // dirty must be true for the card; every selection change in this class sets it to
            // false.
            if (dirty && selectedItem != null) {
                drawItemCard(g, selectedItem, null, (byte) 0, cardX, cardY, false, GameScreen.gameState, 0);
            }
            super.paintPanel(g);
        }
    }

    /**
     * Command 0 opens the item picker for the selected slot, 1 the preset menu, 2 applies preset
     * arg, and 3 clears every preset.
     */
    public final void handleCommand(int cmd, int arg) {
        switch (cmd) {
            case 1: // '\001'
                ObjectList menu = new ObjectList();
                // Each preset button carries command 2 with its index as arg; the info button is
                // added last.
                for (int i = 0; i < Strings.equipNames.length; i++) {
                    menu.add(new Button(Strings.equipNames[i], 2, i, this));
                }
                menu.add(infoCommand);
                GameState.screen.openMenu(menu, 2, Strings.backLabel);
                break;

            case 0: // '\0'
                if (selected < 0) {
                    return;
                }
                ItemGridMenu2 self = this;
                ObjectList matchingItems = new ObjectList();
                byte slotType;
                // The slot's equipped item decides which equipSlot to offer; an empty slot falls
                // back to slotTypes.
                if (self.selectedItem != null) {
                    slotType = self.selectedItem.equipSlot;
                } else {
                    slotType = self.slotTypes[self.selected];
                }
                for (int i = 0; i < Player.inventory.size(); i++) {
                    Item item;
                    // Candidates are category-3 inventory items for that equipSlot whose
                    // requiredClass is 0 or the player's classId.
                    if ((item = (Item) Player.inventory.get(i)).category == 3 && item.equipSlot == slotType && (item.requiredClass == 0 || item.requiredClass == ((Enemy) GameScreen.gameState).classId)) {
                        matchingItems.add(item);
                    }
                }
                if (matchingItems.size() == 0) {
                    GameState.showMessage(Strings.noItems);
                    return;
                }
                ScrollPopup popup = new ScrollPopup();
                ScrollPopup shownPopup = popup;
                int anchorX = slotPositions[selected][0];
                int anchorY = slotPositions[selected][1] + Counters.halfHeight / 2;
                int itemHeight = cellSize;
                // Left-column slots (even index) open the popup to their right with side 2;
                // right-column slots open it to the left with side 0.
                int side = selected % 2 == 0 ? 2 : 0;
                popup.anchorSide = side;
                popup.items = matchingItems;
                if (popup.items != null && popup.items.size() != 0) {
                    ((PopupBase) popup).closeButton = new Button(Strings.closeText, -1, popup);
                    ((PopupBase) popup).closeButton = addButton(((PopupBase) popup).closeButton, 2);
                    popup.cancelButton = new Button(Strings.cancelText, 3, popup);
                    popup.cancelButton = addButton(popup.cancelButton, 0);
                    popup.itemSize = itemHeight;
                    popup.totalHeight = popup.items.size() * itemHeight;
                    // The popup shows at most five rows: eight matches with 31-pixel rows give
                    // 248, capped at 155.
                    if (popup.totalHeight > itemHeight * 5) {
                        popup.totalHeight = itemHeight * 5;
                    }
                    popup.anchorX = anchorX + itemHeight + 2;
                    if (side == 0) {
                        popup.anchorX = anchorX - itemHeight - 4;
                    }
                    // Centres the popup on the slot, then clamps it to stay 2 pixels from the top
                    // and 2 plus screenMargin from the bottom.
                    popup.anchorY = anchorY - popup.totalHeight / 2;
                    if (popup.anchorY < 2) {
                        popup.anchorY = 2;
                    }
                    if (popup.anchorY + popup.totalHeight + 2 > GameView.screenHeight - GameState.screenMargin) {
                        popup.anchorY = GameView.screenHeight - popup.totalHeight - 2 - GameState.screenMargin;
                    }
                    // The scroll range is the hidden height, 248 - 155 = 93 in the example above.
                    popup.scrollBar = new ScrollController(popup.anchorX, popup.anchorY, popup.itemSize, popup.totalHeight, 0, 0, popup.items.size() * itemHeight - popup.totalHeight, true);
                    popup.itemHeight = itemHeight;
                    // Key-driven devices start at offset 0 with the close button focused; touch
                    // devices get offset -1, like the unselected state refreshItems uses.
                    if (GameState.canSelect()) {
                        popup.offset = 0;
                        popup.positionPopup();
                        popup.focusButton = ((PopupBase) popup).closeButton;
                        popup.activeButton = popup.cancelButton;
                        popup.currentButton = popup.focusButton;
                        popup.defaultButton = popup.cancelButton;
                    } else {
                        popup.offset = -1;
                    }
                }
                GameState.pushScreen(shownPopup);
                break;

            case 2: // '\002'
                // Reloads the stored QuickSlots whose preset equals arg; only when none matches is
                // a new one loaded and added.
                for (int i = 0; i < Player.uniforms.size(); i++) {
                    QuickSlots u;
                    if ((u = (QuickSlots) Player.uniforms.get(i)).preset == arg) {
                        u.load((byte) arg);
                        QuickSlots.refresh(false);
                        Logger.flush();
                        return;
                    }
                }

                QuickSlots u;
                (u = new QuickSlots()).load((byte) arg);
                Player.uniforms.add(u);
                QuickSlots.refresh(false);
                Logger.flush();
                break;

            case 3: // '\003'
                // Removes every preset, then refreshes with true rather than the false used after
                // loading one.
                Player.uniforms.clear();
                Logger.flush();
                QuickSlots.refresh(true);
                break;
        }
    }

    /**
     * Moves the slot cursor with keys 0 to 3, steering around empty extra slots, then passes
     * control to the inherited handler.
     */
    public final void handleInput() {
        boolean flag;
        int prevSelected = selected;
        if (GameState.isKeyPressed(0)) {
            // Key 0 from slot 8 jumps to slot 6; from any left-column slot it hands focus to
            // sub-index 0 instead of moving.
            if (selected == 8) {
                selected = 6;
            } else if (selected % rowStep == 0) {
                BaseScreen.setSubIndex((byte) 0);
            } else {
                selected--;
            }
            flag = true;
            GameState.consumeKey(0);
        } else if (GameState.isKeyPressed(2)) {
            // Key 2 from slot 9 goes back to slot 7; otherwise it adds one, so slot 7 moves on to
            // slot 8.
            if (selected == 9) {
                selected = 7;
            } else {
                selected++;
            }
            flag = true;
            GameState.consumeKey(2);
        } else if (GameState.isKeyPressed(1)) {
            if (selected >= rowStep) {
                selected -= rowStep;
            }
            flag = true;
            GameState.consumeKey(1);
        } else if (GameState.isKeyPressed(3)) {
            // Down moves only while a slot exists two further on, so slots 8 and 9 stay put.
            if (selected < slotCount - rowStep) {
                selected += rowStep;
            }
            flag = true;
            GameState.consumeKey(3);
        } else {
            flag = false;
        }
        if (flag) {
            dirty = false;
            selected = BasePacketHandler.clampIndex(selected, slotCount - 1, false);
            // Landing on an empty extra slot tries the other one, and if both are empty the move
            // is undone; from slot 6, down reaches 8, and if only slot 9 holds an item the cursor
            // ends on 9.
            if (selected == 8) {
                Item item;
                if ((item = (Item) ((Enemy) GameScreen.gameState).itemTable.get((new StringBuffer()).append(selected).toString())) == null) {
                    if ((item = (Item) ((Enemy) GameScreen.gameState).itemTable.get("9")) == null) {
                        selected = prevSelected;
                        return;
                    }
                    selected = 9;
                }
            } else if (selected == 9) {
                Item item;
                if ((item = (Item) ((Enemy) GameScreen.gameState).itemTable.get((new StringBuffer()).append(selected).toString())) == null) {
                    if ((item = (Item) ((Enemy) GameScreen.gameState).itemTable.get("8")) == null) {
                        selected = prevSelected;
                        return;
                    }
                    selected = 8;
                }
            }
            selectedItem = (Item) ((Enemy) GameScreen.gameState).itemTable.get((new StringBuffer()).append(selected).toString());
        }
        super.handleInput();
    }

    /**
     * Hit-tests each slot as a cellSize square starting 2 pixels above and left of its stored
     * corner.
     */
    public final void handlePointer() {
        if (GameState.isTouchIn(super.x, super.y, super.width, super.height)) {
            for (int i = 0; i < slotCount; i++) {
                if (GameState.isTouchIn(slotPositions[i][0] - 2, slotPositions[i][1] - 2, cellSize, cellSize)) {
                    // Taps on an empty extra slot are ignored, though the input lock is still
                    // released.
                    if (i == 8 || i == 9) {
                        Item item;
                        if ((item = (Item) ((Enemy) GameScreen.gameState).itemTable.get((new StringBuffer()).append(i).toString())) == null) {
                            GameState.inputLock = false;
                            break;
                        }
                    }
                    // A second tap on the selected slot fires the select command; the first tap
                    // only selects it.
                    if (i == selected) {
                        cursorCommand.fire();
                    } else {
                        selected = i;
                        selectedItem = (Item) ((Enemy) GameScreen.gameState).itemTable.get((new StringBuffer()).append(selected).toString());
                        focus = cursorCommand;
                        hoverFocus = focus;
                        dirty = false;
                    }
                    GameState.inputLock = false;
                    break;
                }
            }

        }
        super.handlePointer();
    }

    /**
     * Needs a selection with an item, since it indexes slotPositions by selected and reads
     * selectedItem. Screens 400 or wider place the info at a fixed side offset level with the
     * slot; narrower ones place it beside the slot, shifted by half the item's wrapWidth.
     */
    public final void paintInfo() {
        if (GameView.screenWidth >= 400) {
            drawInfoAt(selectedItem, x + Counters.sideOffset, slotPositions[selected][1] + 1);
            return;
        }
        if (selected % 2 == 0) {
            drawInfoAt(selectedItem, slotPositions[selected][0] + cellSize + selectedItem.wrapWidth / 2 + 2, slotPositions[selected][1] + cellSize);
        } else {
            drawInfoAt(selectedItem, slotPositions[selected][0] - selectedItem.wrapWidth / 2 - 6, slotPositions[selected][1] + cellSize);
        }
    }

    /**
     * Picks up a replaced item object in the selected slot; nothing changes when either the table
     * entry or the cached item is null.
     */
    public final void syncSelection() {
        Item item;
        if ((item = (Item) ((Enemy) GameScreen.gameState).itemTable.get((new StringBuffer()).append(selected).toString())) != null && selectedItem != null && item != selectedItem) {
            selectedItem = item;
            dirty = false;
        }
    }

    /**
     * refreshBars runs only when an item was selected; refreshAll runs every time.
     */
    public final void onExit() {
        if (selectedItem != null) {
            refreshBars();
        }
        Counters.refreshAll();
    }

    /**
     * Restores slotCount to 10; clears below zeroes it and drops slotPositions, which the
     * constructor rebuilds.
     */
    public static void cinitclone() {
        slotCount = 10;
    }

    public static void clears() {
        slotCount = 0;
        slotPositions = (int[][]) null;
    }
}
