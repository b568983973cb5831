/*
 * Lays out and draws a character panel: status values and money in a centred box, ten shortcut
 * slots around it, the hero figure, and player stats in the bottom third. The constructor computes
 * slot geometry into the static slotPositions, which paintPanel, handlePointer, drawTooltip and
 * the picker placement all read, so it must run before them. Key and pointer input move the
 * selected slot and keep selectedItem in step with the hero's shortcuts map, keyed by the slot
 * index as a string. handleAction serves command codes 0 (item picker), 1 (set menu), 2 (activate
 * a set) and 3 (clear sets).
 */
package game9;

/**
 * 快捷面板類 用於顯示快捷欄的道具列表和選單
 * 
 */

public final class ShortcutPanel extends Panel4 {
    /**
     * A third of the panel height; the top two thirds hold the status box and slots, the bottom
     * third the stats.
     */
    private int rowHeight;

    /**
     * A fifth of the panel width; the status box is three cells wide and the right slot column
     * sits four cells plus 3 px from the left one.
     */
    private int cellSize;
    /**
     * Number of stat lines that fit in one column of the bottom area, e.g. rowHeight 60 and
     * lineSpacing 15 give 4.
     */
    private int columns;

    /**
     * Slots per row; up and down moves change the index by this amount.
     */
    private int stride;
    // 幅數
    private int pageCount;
    // 快捷列格子數
    public static int slotCount;

    private int gridTop;
    private int gridLeft;
    /**
     * Origin of the stats text inside the bottom third.
     */
    private int x;
    private int y;
    private int lineSpacing;
    private int tick = 0;
    // 當前所選道具
    private Item2 selectedItem = null;
    // 快捷列表的選單
    private Widget chooseCommand;
    private Widget setupCommand;
    private Widget clearCommand;
    // 列表位置
    public static int[][] slotPositions;
    // 快捷列位距
    private int rowGap = 0;
    // 上移
    private int yOffset = 0;

    // 快捷欄預設的類型
    private byte[] slotTypes = new byte[] { 0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08 };

    /**
     * 實例化快捷面板物件
     * 
     * @param title
     */

    public ShortcutPanel(String title) {
        super.caption = title;
        if (GameState.touchMode) {
            selected = -1;
        } else {
            selected = 0;
        }
        slotSize = Panel4.defaultSlotSize;
        if (GameState.touchMode) {
            if (largeSlots) {
                slotSize = 32;
            } else {
                slotSize = 28;
            }
        }

        // With panelHeight 180 this is 60.
        rowHeight = panelHeight / 3;

        cellSize = panelWidth / 5;
        rowGap = GameState.lineHeight;
        int random = padding;
        // Caps the slot so four rows fit: panelHeight 180 gives at most 31.
        if (slotSize > panelHeight / 6 + 1) {
            slotSize = panelHeight / 6 + 1;
        }
        // Touch screens get at least 23 px unless the screen is narrow and shorter than 240, and
        // the slots shift up by 3.
        if (GameState.touchMode && slotSize < 23) {
            if (!GameState.isNarrow() || GameCanvas.screenHeight >= 240) {
                slotSize = 23;
                yOffset = 3;
            }
        }

        // Forces an odd size, e.g. 28 becomes 27 while 23 stays.
        if (slotSize % 2 == 0) {
            slotSize--;
        }

        lineSpacing = GameState.lineHeight;

        if (GameState.compactMode) {
            random = 2;
            lineSpacing = GameState.lineHeight - 4;
            yOffset = 2;
        }

        x = panelX + random;
        y = panelY + (rowHeight << 1) + random;

        slotCount = 10;
        columns = rowHeight / lineSpacing;
        // Ceiling of the stat count over columns, e.g. 10 entries and 4 columns give 9 / 4 + 1 =
        // 3; paintPanel divides the width by it to space the stat columns.
        pageCount = (Player.names.length - 1) / columns + 1;
        if (pageCount <= 0) {
            pageCount = 1;
        }

        stride = 2;
        int visibleRows = slotCount > 8 ? 8 : slotCount;
        // (8 + 1) / 2 - 1 = 3, so the four slot rows are centred as three slot heights within the
        // top two thirds, then moved up 2 px.
        gridTop = panelY + ((rowHeight << 1) - ((visibleRows + 1) / 2 - 1) * slotSize) / 2 - 2;
        // Centres the left slot column in the first fifth of the panel.
        gridLeft = panelX + cellSize / 2 - slotSize / 2;

        super.layoutMode = 0x01;
        slotPositions = IntMatrixFactory.newIntPairs(slotCount, 0x02);
        // Slots 0 to 7 form four rows of two: i % 2 picks the column and i / 2 the row. Slots 8
        // and 9 take a fifth row moved up and inward by 5/4 of a slot; with slotSize 27 that is 33
        // px, so slot 8 sits at gridLeft + 33 and y = gridTop - 13 + 108 - 33 - yOffset.
        for (int i = 0; i < slotPositions.length; i++) {
            if (i == 8) {
                slotPositions[i][0x00] = gridLeft + i % 0x02 * ((cellSize << 2) + 3) + slotSize * 5 / 4;
                slotPositions[i][0x01] = gridTop - slotSize / 2 + i / 0x02 * slotSize - slotSize * 5 / 4 - yOffset;
            } else if (i == 9) {
                slotPositions[i][0x00] = gridLeft + i % 0x02 * ((cellSize << 2) + 3) - slotSize * 5 / 4;
                slotPositions[i][0x01] = gridTop - slotSize / 2 + i / 0x02 * slotSize - slotSize * 5 / 4 - yOffset;
            } else {
                slotPositions[i][0x00] = gridLeft + i % 0x02 * ((cellSize << 2) + 3);
                // 上移
                slotPositions[i][0x01] = gridTop - slotSize / 2 + i / 0x02 * slotSize - yOffset;
            }
        }

        // Codes 0, 1 and 3 here match the cases in handleAction.
        chooseCommand = new Widget(Strings.chooseLabel, 0, this);
        chooseCommand = BaseHandler.withKeyIcon(chooseCommand, 0);
        setupCommand = new Widget(Strings.setupLabel, 1, this);
        setupCommand = BaseHandler.withKeyIcon(setupCommand, 1);
        clearCommand = new Widget(Strings.clearLabel, 3, this);
    }

    /**
     * Key navigation starts on slot 0 with its item; touch starts with nothing selected.
     */
    public final void refreshOnShow() {
        infoVisible = false;
        if (GameState.keyNavigation()) {
            selected = 0;
            // Shortcuts are keyed by the slot index as a string, e.g. "0".
            selectedItem = (Item2) ((Actor) GameScreen.hero).shortcuts.get(selected + "");
        } else {
            selected = -1;
            selectedItem = null;
        }
        ((BaseHandler) this).primaryCommand = chooseCommand;
        pageCount = (Player.names.length - 1) / columns + 1;

        if (pageCount <= 0) {
            pageCount = 1;
        }
        ((BaseHandler) this).secondaryCommand = setupCommand;
    }

    /**
     * For code 2, commandType carries the chosen set index.
     */
    public final void handleAction(int index, int commandType) {
        switch (index) {
        case 0: {
            if (selected < 0) {
                return;
            }
            ShortcutPanel self = this;
            ObjectList itemVector = new ObjectList();
            // 取快捷鍵type
            byte type;
            // An occupied slot lists items of the same shortcut type; an empty one uses its
            // default type, which equals the slot index.
            if (self.selectedItem != null) {
                // 取當前道具的類型
                type = self.selectedItem.shortcutType;
            } else {
                type = self.slotTypes[self.selected];
            }

            Item2 item;
            // Keeps kind 3 items of that type whose jobId is 0 or the hero's job.
            for (int i = 0; i < Player.inventory.size(); i++) {
                if ((item = (Item2) Player.inventory.get(i)).kind != 0x03) {
                    continue;
                }
                if (item.shortcutType != type) {
                    continue;
                }
                if (item.jobId == 0 || item.jobId == ((Actor) GameScreen.hero).jobId) {
                    itemVector.add(item);
                }
            }

            ObjectList items = itemVector;
            if (itemVector.size() == 0) {
                GameState.showNotice(Strings.noItemsMessage);
                return;
            }
            ItemPickerScreen picker = new ItemPickerScreen();
            int anchorX = slotPositions[selected][0];
            // 顯示快捷道具選單的 y
            int anchorY = slotPositions[selected][1] + Panel4.menuOffset / 2;
            // Even slots are in the left column, so the picker opens to their right with alignment
            // 2; odd slots open it to the left.
            int direction = selected % 2 == 0 ? 0x02 : 0x00;
            int size = slotSize;
            picker.alignment = direction;
            picker.items = items;
            if (picker.items != null && picker.items.size() != 0) {
                ((ActionMenu2) picker).closeCommand = new Widget(Strings.backLabel, -1, picker);
                ((ActionMenu2) picker).closeCommand = BaseHandler.withKeyIcon(((ActionMenu2) picker).closeCommand, 0x02);
                picker.confirmCommand = new Widget(Strings.confirmLabel, 3, picker);
                picker.confirmCommand = BaseHandler.withKeyIcon(picker.confirmCommand, 0);
                // One slot wide and one slot per item, capped at five: 7 items at size 27 give
                // 189, cut to 135.
                picker.boxWidth = size;
                picker.boxHeight = picker.items.size() * size;
                if (picker.boxHeight > size * 0x05) {
                    picker.boxHeight = size * 0x05;
                }

                picker.boxX = anchorX + size + 2;
                if (direction == 0) {
                    picker.boxX = anchorX - size - 4;
                }

                // Centred on the slot, then pushed down to at least 2 px and up above the softkey
                // bar.
                picker.boxY = anchorY - picker.boxHeight / 2;
                if (picker.boxY < 2) {
                    picker.boxY = 2;
                }

                if (picker.boxY + picker.boxHeight + 2 > GameCanvas.screenHeight - GameState.softkeyBarHeight) {
                    picker.boxY = GameCanvas.screenHeight - picker.boxHeight - 2 - GameState.softkeyBarHeight;
                }

                // The scroll range is the overflow height, 0 when every item fits.
                picker.scroller = new DragScroller(picker.boxX, picker.boxY, picker.boxWidth, picker.boxHeight, 0, 0,
                        picker.items.size() * size - picker.boxHeight, true);
                picker.itemHeight = size;
                // Key navigation preselects the first item and wires confirm and close to the
                // softkeys and fire keys; touch starts unselected.
                if (!GameState.keyNavigation()) {
                    picker.selectedIndex = -1;
                } else {
                    picker.selectedIndex = 0;
                    picker.refreshSelection();
                    picker.backCommand = ((ActionMenu2) picker).closeCommand;
                    picker.primaryCommand = picker.confirmCommand;
                    picker.backFireCommand = picker.backCommand;
                    picker.fireCommand = picker.confirmCommand;
                }
            }
            GameState.showPopup(picker);
            return;
        }
        case 1: {
            // One entry per set name with code 2 and its index, followed by the clear entry.
            ObjectList vector = new ObjectList();
            for (int i = 0; i < Strings.setNames.length; i++) {
                vector.add(new Widget(Strings.setNames[i], 2, i, this));
            }
            vector.add(this.clearCommand);
            GameState.activeMenu.open(vector, 2, Strings.setupLabel);
            break;
        }

        case 2: {
            // Activates the set already bound to this index, or creates and adds a new one; both
            // paths refresh all sets and save settings.
            for (int i = 0; i < Player.uniform.size(); i++) {
                ItemSet set = (ItemSet) Player.uniform.get(i);
                if (set.slot == commandType) {
                    set.activate((byte) commandType);
                    ItemSet.refreshAll(false);
                    Menu.saveSettings();
                    return;
                }
            }
            ItemSet set = new ItemSet();
            set.activate((byte) commandType);
            Player.uniform.add(set);
            ItemSet.refreshAll(false);
            Menu.saveSettings();

            break;
        }
        case 3: {
            // 清除
            Player.uniform.clear();
            Menu.saveSettings();
            ItemSet.refreshAll(true);
            break;
        }
        }
    }

    public final void paintPanel(Painter g) {
        int tempWidth = 0;
        if (GameState.compactMode) {
            tempWidth = 3;
        }

        // Compact mode moves the status box 3 px left.
        BaseHandler.drawPanel(g, panelX + panelWidth / 2 - cellSize * 3 / 2 - tempWidth, panelY + padding - yOffset, cellSize * 3,
                (rowHeight << 1) - (padding << 1) + yOffset, (byte) 0, 0x03);

        int textX = panelX + panelWidth / 2 - cellSize * 3 / 2 - tempWidth + 3 + 14;
        int textY = panelY + padding + 4 - yOffset;
        BaseHandler.statusIcons.drawFrame(0x02, textX - 8, textY + 5, 0, 3, g);
        // The change animation replaces the plain current/max text only while it has time left and
        // after 60 ticks have passed.
        if (hpChange.remaining > 0 && elapsedTicks >= 60) {
            hpChange.draw(g, Fonts.digits, textX, textY, 0);
        } else {
            Fonts.plain.drawString(g, Player.hp + "/" + Player.maxHp, textX, textY, 0);
        }
        BaseHandler.statusIcons.drawFrame(0x04, textX - 8, textY + rowGap + 5, 0, 3, g);
        if (mpChange.remaining > 0 && elapsedTicks >= 60) {
            mpChange.draw(g, Fonts.digits, textX, textY + rowGap, 0);
        } else {
            Fonts.plain.drawString(g, Player.mp + "/" + Player.maxMp, textX, textY + rowGap, 0);
        }
        BaseHandler.statusIcons.drawFrame(0x03, textX - 8, textY + (rowGap << 1) + 5, 0, 3, g);
        if (energyChange.remaining > 0 && elapsedTicks >= 60) {
            energyChange.draw(g, Fonts.digits, textX, textY + (rowGap << 1), 0);
        } else {
            Fonts.plain.drawString(g, Player.energy + "/" + Player.maxEnergy, textX, textY + (rowGap << 1), 0);
        }

        BaseHandler.statusIcons.drawFrame(0x06, textX - 8, textY + (rowGap * 3) + 5, 0, 3, g);
        // Shows 00:00 when the timer has nothing left.
        if (timerDisplay.remaining <= 0) {
            Fonts.plain.drawString(g, "00:00", textX, textY + (rowGap * 3), 0);
        } else {
            timerDisplay.draw(g, Fonts.digits, textX, textY + (rowGap * 3), 0);
        }
        BaseHandler.statusIcons.drawFrame(0x05, textX - 8, textY + (rowGap << 2) + 5, 0, 3, g);

        Fonts.plain.drawString(g, GameScreen.hero.money + "", textX, textY + (rowGap << 2), 0);

        Item2 item;
        for (int i = 0; i < slotCount; i++) {
            // Only the eight grid slots get a background box; slots 8 and 9 draw just their item
            // or icon.
            if (i < 8) {
                // 底圖(顯示道具要用)
                BaseHandler.drawPanel(g, slotPositions[i][0] - 1, slotPositions[i][1] - 1, slotSize - 2, slotSize - 2, (byte) 0, 0x03);
            }
            item = (Item2) ((Actor) GameScreen.hero).shortcuts.get(i + "");
            if (item != null) {
                // 繪制快捷鍵上的 道具
                item.drawIcon(g, slotPositions[i][0] + slotSize / 2 - 1, slotPositions[i][1] + slotSize / 2 - 1, slotSize - 3);
                item.drawItemFrame(g, slotPositions[i][0] + slotSize / 2 - 1, slotPositions[i][1] + slotSize / 2 - 1, slotSize, 0x01);
            } else {
                // 繪制快捷鍵圖標
                if (BaseHandler.slotIcons != null) {
                    BaseHandler.slotIcons.drawFrame(i, slotPositions[i][0] + slotSize / 2 - 1, slotPositions[i][1] + slotSize / 2 - 1,
                            0, 0x03, g);
                }
            }

            // 繪制選取框框
            if (selected == i && BaseScreen.isStateCode((byte) 0x01)) {
                g.setColor(-1);
                g.drawRect(slotPositions[i][0], slotPositions[i][1], slotSize - 4, slotSize - 4);
                g.drawRect(slotPositions[i][0] + 1, slotPositions[i][1] + 1, slotSize - 6, slotSize - 6);
            }
        }

        // The hero and its shadow stand at three fifths of the width, a quarter of its height
        // below the middle row.
        g.drawImage(Actor.shadow, panelX + (panelWidth / 5) * 3 + 1 - tempWidth, panelY + rowHeight + (GameScreen.hero.height / 4), 3);
        GameScreen.hero.draw(g, panelX + (panelWidth / 5) * 3 - tempWidth, panelY + rowHeight + (GameScreen.hero.height / 4), true);

        BaseHandler.drawPanel(g, panelX, panelY + (rowHeight << 1), panelWidth, rowHeight - padding, (byte) 0, 0x04);

        // Compact layouts, or two columns on a wide screen, alternate each stat's label and value:
        // labels for frames 0 to 19 of every 60, values for 20 to 59. Entry i goes in column i /
        // columns and row i % columns, e.g. with 4 columns entry 5 is column 1, row 1.
        if (GameState.compactMode || columns == 2 && !GameState.isNarrow()) {
            // 交替顯示標籤和數值
            for (int i = 0; i < Player.names.length; i++) {
                if (GameState.frameCount % 60 < 20) {
                    Fonts.plain.drawString(g, Strings.statLabels[i], x + i / columns * panelWidth / pageCount, y + i % columns
                            * lineSpacing, 0);
                } else {
                    Fonts.plain.drawString(g, Player.names[i] + "", x + i / columns * panelWidth / pageCount, y + i % columns
                            * lineSpacing, 0);

                }
            }
        } else {
            // Otherwise the bold label and the value share a line, the value 25 px to the right.
            for (int i = 0; i < Player.names.length; i++) {
                Fonts.bold.drawString(g, Strings.statLabels[i], x + i / columns * panelWidth / pageCount, y + i % columns * lineSpacing, 0);
                Fonts.plain.drawString(g, Player.names[i] + "", x + i / columns * panelWidth / pageCount + 25,
                        y + i % columns * lineSpacing, 0);

            }
        }

        GameState.drawOverlay(g);
        // The item info and the inherited menu are drawn only in state 1 with no menu or popup
        // open and a slot selected.
        if (BaseScreen.isStateCode((byte) 1)
                && !GameState.activeMenu.opened
                && GameState.popup == null
                && selected >= 0) {

            if (infoVisible && selectedItem != null) {
                // 繪制道具面板
                drawItemInfo(g, selectedItem, null, (byte) 0, infoX, infoY, false, GameScreen.hero, 0);
            }
            // 繪制選單
            super.paintPanel(g);
        }
    }

    public final void onLeave() {
        if (selectedItem != null) {
            hideInfo();
        }

        Panel4.resetPanel();
    }

    /**
     * Key 0 moves back one slot, or on a left-column slot changes to state 0; key 2 moves forward;
     * keys 1 and 3 move a row up or down within range. Slot 8 goes back to 6 and slot 9 forward to
     * 7.
     */
    public final void moveSelection() {
        boolean moved = false;
        // 標記當前快捷鍵位置
        int previous = selected;
        if (GameState.isKeyDown(0)) {
            if (selected == 8) {
                selected = 6;
            } else if (selected % stride == 0) {
                // 返回上一判別選項
                BaseScreen.changeState((byte) 0);
            } else {
                // 當前快捷鍵 向前一格
                selected--;
            }
            GameState.releaseKey(0);
            moved = true;
        } else if (GameState.isKeyDown(2)) {
            if (selected == 9) {
                selected = 7;
            } else {
                selected++;
            }
            GameState.releaseKey(2);
            moved = true;
        } else if (GameState.isKeyDown(1)) {
            if (selected >= stride) {
                selected = selected - stride;
            }
            GameState.releaseKey(1);
            moved = true;
        } else if (GameState.isKeyDown(3)) {
            if (selected < slotCount - stride) {
                selected = selected + stride;
            }
            GameState.releaseKey(3);
            moved = true;
        }

        if (moved) {
            infoVisible = false;
            // Bounds the index to slotCount - 1 through clampIndex.
            selected = clampIndex(selected, slotCount - 1, false);

            // Slots 8 and 9 are selectable only when they hold an item: an empty one hands over to
            // its filled neighbour, and when both are empty the selection returns to the previous
            // slot.
            if (selected == 8) {
                if ((Item2) ((Actor) GameScreen.hero).shortcuts.get(selected + "") == null) {
                    if ((Item2) ((Actor) GameScreen.hero).shortcuts.get("9") == null) {
                        // 防呆
                        selected = previous;
                        return;
                    }
                    selected = 9;
                }
            } else { // 防呆
                if (selected == 9
                        && (Item2) ((Actor) GameScreen.hero).shortcuts.get(selected + "") == null) {
                    if ((Item2) ((Actor) GameScreen.hero).shortcuts.get("8") == null) {
                        selected = previous;
                        return;
                    }
                    selected = 8;
                }
            }

            this.selectedItem = (Item2) ((Actor) GameScreen.hero).shortcuts
                    .get(this.selected + "");
        }
        super.moveSelection();
    }

    /**
     * Hit boxes start 2 px above and left of each slot. Tapping a new slot selects it; tapping the
     * selected slot runs the choose command. A tap on an empty slot 8 or 9 is consumed without
     * selecting it.
     */
    public final void handlePointer() {
        if (GameState.isPointerIn(panelX, panelY, panelWidth, panelHeight)) {
            for (int i = 0; i < slotCount; i++) {
                if (GameState.isPointerIn(slotPositions[i][0]
                        - 2, slotPositions[i][1] - 2, slotSize,
                        slotSize)) {
                    // 第 8、9 格須有道具才可選取
                    if (i != 8 && i != 9
                            || ((Actor) GameScreen.hero).shortcuts.get(i + "") != null) {
                        if (i != selected) {
                            selected = i;
                            selectedItem = (Item2) ((Actor) GameScreen.hero).shortcuts
                                    .get(this.selected + "");
                            ((BaseHandler) this).primaryCommand = chooseCommand;
                            ((BaseHandler) this).fireCommand = ((BaseHandler) this).primaryCommand;
                            infoVisible = false;
                        } else {
                            chooseCommand.execute();
                        }
                        GameState.pointerDown = false;
                        break;
                    }
                    GameState.pointerDown = false;
                    break;
                }
            }

        }

        super.handlePointer();
    }

    /**
     * Screens narrower than 400 place the info beside the slot, right of even slots and left of
     * odd ones; wider screens place it at the panel's side margin, level with the slot.
     */
    public final void drawTooltip() {
        if (GameCanvas.screenWidth < 400) {
            if (selected % 2 == 0) {
                showItemInfo(
                        selectedItem,
                        slotPositions[selected][0] + slotSize + selectedItem.height / 2 + 2,
                        slotPositions[selected][1]
                                + slotSize);
            } else {
                showItemInfo(
                        selectedItem,
                        slotPositions[selected][0] - selectedItem.height / 2 - 6,
                        slotPositions[selected][1]
                                + slotSize);
            }
        } else {
            showItemInfo(
                    selectedItem,
                    this.panelX + Panel4.sideMargin,
                    slotPositions[selected][1] + 1);

        }
    }

    /**
     * Replaces selectedItem and hides the info only when both the slot's item and selectedItem are
     * present and differ.
     */
    public final void syncSelection() {
        Object item = (Item2) ((Actor) GameScreen.hero).shortcuts
                .get(selected + "");
        if (item != null) {
            if (selectedItem != null && item != selectedItem) {
                selectedItem = (Item2) ((Item2) item);
                infoVisible = false;
            }
        }
    }

    public static void clears() {
        // Resets the static layout; cinitclone restores the count of 10.
        slotCount = 0;
        slotPositions = null;
    }

    static {
        Static.regClass(32);
        cinitclone();
    }

    public static void cinitclone() {
        slotCount = 10;
    }
}
