/*
 * Lays out and runs the equipment screen. The constructor computes the cell size and the positions
 * of ten slots into the static cellPositions grid, which paint, hit tests, the item popup and the
 * preview all read. Selection is held as selectedIndex plus selectedItem, the item stored in the
 * session actor's equipment under the slot number as a string key. Key and pointer input move the
 * selection, and slots 8 and 9 can be reached only when one of them holds an item. Combo actions
 * store, replace or clear entries in Hero.uniformList, then refresh slots and save settings.
 */
package game7;

/**
 * Screen with the character's stats, equipment slots and titles.
 */
public final class SlotPanel extends BaseScreen {

    /**
     * A third of panelHeight. The top two thirds hold stats, slots and the character; the bottom
     * third holds the titles grid.
     */
    private int cellHeight;
    /**
     * A fifth of panelWidth; it sets the gap between slot columns and the width of the stats
     * frame.
     */
    private int slotWidth;
    /**
     * How many titles stack in one column of the titles grid: i % columns gives the row and i /
     * columns gives the column.
     */
    private int columns;
    /**
     * Index distance between vertically adjacent slots. Slots come in pairs, with even numbers on
     * the left and odd on the right.
     */
    private int rowStep;
    /**
     * Number of title columns; kept at least 1 and used to divide panelWidth among them.
     */
    private int pageCount;
    public static int slotCount;
    private int originY; //y of coordinate slot0
    private int originX; //x of coordinate slot0

    private int gridX;
    private int gridY;
    /**
     * Vertical distance between title rows.
     */
    private int cellPitch;
    private int counter = 0;
    private Item selectedItem = null;
    private MenuButton gridCommand;
    private MenuButton equipCommand;
    private MenuButton sellCommand;
    /**
     * Left and top pixel of each slot, as [slot][0] and [slot][1]. The field is static, so it is
     * shared by every instance and emptied by clears.
     */
    public static int[][] cellPositions;
    private int rowSpacing = 0;
    private int offsetY = 0;
    /**
     * Maps an empty slot's number to the item slot kind used to filter the inventory in onAction
     * case 0.
     */
    private byte[] slotTypes = {0, 1, 2, 3, 4, 5, 6, 7, 8};
    static {
        Static.regClass(32);
        cinitclone();
    }
    public static void cinitclone() {
        slotCount = 10;
    }

    public SlotPanel(String title) {

        super.title = title;

        // Touch mode starts with no slot selected; keypad mode starts on slot 0.
        if(GameState.touchMode) selectedIndex = -1;
        else selectedIndex = 0;

        cellSize = buttonSize;
        if(GameState.touchMode) {
            if(largeButtons) cellSize = 32;
            else cellSize = 28;
        }

        cellHeight = panelHeight / 3;
        this.slotWidth = (int) (panelWidth / 5);
        rowSpacing = GameState.lineHeight;
        int borderW = border;
        // Caps the cell so the slot rows fit; panelHeight 180 gives a cap of 31.
        if(cellSize > panelHeight/6+1) cellSize = panelHeight/6+1;

        // Small touch cells are raised to 23 except on portrait screens shorter than 240, and
        // offsetY then lifts the slots by 3 pixels.
        if(GameState.touchMode && cellSize < 23 && (!GameState.isPortrait() || GameCanvas.screenHeight >= 240)) {
            cellSize = 23;
            offsetY = 3;
        }
        // Forced odd, so 28 becomes 27.
        if(cellSize % 2 == 0) cellSize--;
        cellPitch = GameState.lineHeight;

        // Narrow screens use a thinner border, tighter title rows and a 2-pixel lift.
        if(GameState.narrowScreen) {
            borderW = 2;
            cellPitch = GameState.lineHeight-4;
            offsetY = 2;
        }

        this.gridX = (int) (panelX + borderW);
        // The titles grid starts inside the border of the bottom third.
        this.gridY = (int) (panelY + (cellHeight<<1) + borderW);
        slotCount = 10;
        // With cellHeight 60 and cellPitch 15, 4 titles stack per column, and 10 titles need
        // (10-1)/4+1 = 3 columns.
        this.columns = cellHeight / cellPitch;
        this.pageCount = (Hero.titles.length - 1) / columns + 1;
        if (pageCount <= 0) pageCount = 1;

        this.rowStep = 2;

        // Slots 0-7 sit in rows of two, so 8 slots give (8+1)/2 = 4 rows, used to centre them
        // vertically in the top two thirds.
        int equipRows = slotCount > 8 ? 8 : slotCount;
        equipRows = (equipRows+1)/2;

        // With panelY 20, cellHeight 60, cellSize 27 and 4 rows: 20 + (120-81)/2 - 2 = 37.
        this.originY = (int) (panelY + ((cellHeight<<1) - (equipRows-1)*cellSize)/2-2);
        // Centres the left column within the first fifth of the panel.
        this.originX = (int) (panelX + slotWidth / 2 - cellSize / 2);
        layoutType = 1;
        cellPositions = GridUtil.newGrid(slotCount, 2);
        // Even slots sit at originX and odd slots four slot widths plus 3 to the right, with each
        // pair one cellSize lower. Slot 8 (left) and slot 9 (right) are moved 5/4 cellSize toward
        // the middle and up from row 4. This places them inside the columns between rows 2 and 3.
        for (int i = 0; i < cellPositions.length; ++i) {
            if(i == 8) {
                cellPositions[i][0] = originX + i % 2 * ((slotWidth<<2)+3) + cellSize*5/4;
                cellPositions[i][1] = originY - cellSize/2 + (i / 2) * cellSize - cellSize*5/4 - offsetY;
            }
            else if(i == 9) {
                cellPositions[i][0] = originX + i % 2 * ((slotWidth<<2)+3) - cellSize*5/4;
                cellPositions[i][1] = originY - cellSize/2 + (i / 2) * cellSize - cellSize*5/4 - offsetY;
            }
            else {
                cellPositions[i][0] = originX + i % 2 * ((slotWidth<<2)+3);
                cellPositions[i][1] = originY - cellSize/2 + (i / 2) * cellSize - offsetY;
            }
        }
        // The slot command (action 0) goes on soft key 0 and the combo command (action 1) on soft
        // key 1; onEnter makes them the right and center commands. The reset command (action 3) is
        // only added to the combo menu.
        this.gridCommand = new MenuButton(Strings.equipLabel, 0, this);
        this.gridCommand = Draw.assignSoftKey(this.gridCommand, 0);
        this.equipCommand = new MenuButton(Strings.comboLabel, 1, this);
        this.equipCommand = Draw.assignSoftKey(this.equipCommand, 1);
        this.sellCommand = new MenuButton(Strings.resetLabel, 3, this);
    }

    public final void onEnter() {
        infoVisible = false;
        // With a keypad, selection starts on slot 0 and its item; otherwise nothing is selected.
        if(GameState.hasKeypad()) {
            selectedIndex = 0;
            this.selectedItem = ((Item) ((Actor) GameScreen2.session).equipment.get(new StringBuffer().append(selectedIndex).toString()));
        }
        else {
            selectedIndex = -1;
            selectedItem = null;
        }
        ((Draw) this).rightCommand = gridCommand;
        // Recomputed from the current titles length each time the screen is entered.
        pageCount = (Hero.titles.length - 1) / columns + 1;
        if (pageCount <= 0) pageCount = 1;
        ((Draw) this).centerCommand = equipCommand;
    }

    public final void onAction(final int action, final int param) {
        switch (action) {
            case 0: { // equip item
                // Needs a selected slot. The slot kind comes from the equipped item, or from
                // slotTypes when the slot is empty. Only inventory items of kind 3 for that slot
                // whose class requirement is 0 or the session's class are offered.
                if(selectedIndex < 0) return;
                final ObjectList slotItems = new ObjectList();
                byte kind;
                if(selectedItem != null) kind = selectedItem.slot;
                else kind = slotTypes[selectedIndex];
                Item i;
                for (int j = 0; j < Hero.inventoryList.size(); ++j) {
                    i = (Item)Hero.inventoryList.get(j);
                    if(i.kind == 3 && i.slot == kind) {
                        if(i.requiredClass == 0 || i.requiredClass == ((Actor) GameScreen2.session).classId) {
                            slotItems.add(i);
                        }
                    }
                }

                if (slotItems.size() == 0) {
                    GameState.showAlert(Strings.noItemsText);
                    return;
                } else {
                    // Row height and popup width are both cellSize. The popup opens right of even
                    // (left-column) slots and left of odd ones, and is vertically centred on the
                    // slot.
                    int y = cellSize;
                    int x = cellPositions[selectedIndex][0];
                    int bx = cellPositions[selectedIndex][1] + BaseScreen.rowHeight / 2;
                    int alignment = (selectedIndex%2 == 0)?2:0;
                    // list of matching items next to the slot
                    OptionMenu menu = new OptionMenu();
                    menu.alignment = alignment;
                    menu.items = slotItems;
                    if (menu.items != null && menu.items.size() != 0) {
                        ((ListPopup) menu).selectCommand = new MenuButton(Strings.selectLabel, -1, menu);
                        ((ListPopup) menu).selectCommand = Draw.assignSoftKey(((ListPopup) menu).selectCommand, 2);
                        menu.closeCommand = new MenuButton(Strings.closeLabel, 3, menu);
                        menu.closeCommand = Draw.assignSoftKey(menu.closeCommand, 0);
                        menu.boxWidth = y;
                        menu.boxHeight = menu.items.size() * y;
                        // Shows at most five rows; with cellSize 27 and 7 items the height is 135
                        // and the scroll range is 189-135 = 54.
                        if (menu.boxHeight > y * 5) {
                            menu.boxHeight = y * 5;
                        }
                        menu.boxX = x + y + 2;
                        if (alignment == 0) {
                            menu.boxX = x - y - 4;
                        }
                        menu.boxY = bx - menu.boxHeight / 2;
                        // First kept 2 pixels from the top, then kept above the bottom bar; the
                        // bottom check wins when both apply.
                        if (menu.boxY < 2) {
                            menu.boxY = 2;
                        }
                        if (menu.boxY + menu.boxHeight + 2 > GameCanvas.screenHeight - GameState.bottomBarHeight) {
                            menu.boxY = GameCanvas.screenHeight - menu.boxHeight - 2 - GameState.bottomBarHeight;
                        }
                        menu.scrollArea = new ScrollArea(menu.boxX, menu.boxY, menu.boxWidth, menu.boxHeight, 0, 0, menu.items.size() * y - menu.boxHeight, true);
                        menu.itemHeight = y;
                        // With a keypad the first item is focused and the soft keys map to select
                        // and close; touch starts with no focus.
                        if (GameState.hasKeypad()) {
                            menu.focusIndex = 0;
                            menu.updateSelection();
                            menu.leftCommand = ((ListPopup) menu).selectCommand;
                            menu.rightCommand = menu.closeCommand;
                            menu.leftTouchCommand = menu.leftCommand;
                            menu.rightTouchCommand = menu.closeCommand;
                        } else {
                            menu.focusIndex = -1;
                        }
                    }
                    GameState.showPopup(menu);
                    break;
                }
            }
            case 1: // choose a combo
                // One button per combo name, each with action 2 and the combo index as param,
                // followed by the reset command.
                final ObjectList commands = new ObjectList();
                for (int j = 0; j < Strings.comboNames.length; ++j) {
                    commands.add(new MenuButton(Strings.comboNames[j], 2, j, this));
                }
                commands.add(this.sellCommand);
                GameState.activePanel.showMenu(commands, 2, Strings.comboLabel);
                break;
            case 2: // store the combo of the chosen kind
                // A combo of the chosen kind is reassigned in place; otherwise a new one is
                // appended. In both cases the slots are refreshed and settings saved.
                for(int i = 0; i < Hero.uniformList.size(); ++i) {
                    ItemCombo suit = (ItemCombo) Hero.uniformList.get(i);
                    if(suit.kind == param) {
                        suit.assignKind((byte) param);
                        ItemCombo.refreshSlots(false);
                        Messages.saveSettings();
                        return;
                    }
                }
                ItemCombo suit = new ItemCombo();
                suit.assignKind((byte) param);
                Hero.uniformList.add(suit);
                ItemCombo.refreshSlots(false);
                Messages.saveSettings();
                break;
            case 3: //reset
                // Empties all combos, saves, then refreshes slots with the true flag.
                Hero.uniformList.clear();
                Messages.saveSettings();
                ItemCombo.refreshSlots(true);
                break;
            default:
        }
    }

    public final void paint(final Painter g) {
        int offX =  0;
        if(GameState.narrowScreen) offX = 3;

        // Stats frame three slot widths wide, centred in the panel over the top two thirds.
        Draw.drawFrame(g, panelX + panelWidth / 2 - slotWidth*3/2 - offX, panelY + border - offsetY, slotWidth*3, (cellHeight<<1) - (border<<1) + offsetY, (byte) 0, 3);
        // stat icons and values
        final int startX = panelX + panelWidth / 2 - slotWidth*3/2 - offX + 3 + 14, startY = panelY + border + 4 - offsetY;
        Draw.statIcons.drawIcon(2, startX-8, startY+5, 0, 3, g);
        // Each timed stat shows its timer while time remains and BaseScreen.tick is at least 60;
        // otherwise it shows the two values as a/b.
        if(staminaTimer.remaining > 0 && BaseScreen.tick >= 60) staminaTimer.drawTime(g, Fonts.timerFont, startX, startY, 0);
        else Fonts.normalFont.drawString(g, new StringBuffer().append(Hero.stamina).append("/").append(Hero.intellect).toString(), startX, startY, 0);
        Draw.statIcons.drawIcon(4, startX-8, startY+rowSpacing+5, 0, 3, g);
        if(strengthTimer.remaining > 0 && BaseScreen.tick >= 60) strengthTimer.drawTime(g, Fonts.timerFont, startX, startY + rowSpacing, 0);
        else Fonts.normalFont.drawString(g, new StringBuffer().append(Hero.strength).append("/").append(Hero.luck).toString(), startX, startY + rowSpacing, 0);
        Draw.statIcons.drawIcon(3, startX-8, startY+(rowSpacing<<1)+5, 0, 3, g);
        if(manaTimer.remaining > 0 && BaseScreen.tick >= 60) manaTimer.drawTime(g, Fonts.timerFont, startX, startY + (rowSpacing<<1), 0);
        else Fonts.normalFont.drawString(g, new StringBuffer().append(Hero.mana).append("/").append(Hero.dexterity).toString(), startX, startY + (rowSpacing<<1), 0);
        Draw.statIcons.drawIcon(6, startX-8, startY+rowSpacing*3+5, 0, 3, g);
        // The buff row shows 00:00 once its timer has run out.
        if(buffTimer.remaining <= 0) {
            Fonts.normalFont.drawString(g, "00:00", startX, startY + rowSpacing*3, 0);
        }
        else {
            buffTimer.drawTime(g, Fonts.timerFont, startX, startY + rowSpacing*3, 0);
        }
        Draw.statIcons.drawIcon(5, startX-8, startY+5+(rowSpacing<<2), 0, 3, g);
        Fonts.normalFont.drawString(g, new StringBuffer().append(GameScreen2.session.score).toString(), startX, startY + (rowSpacing<<2), 0);

        // Slots 8 and 9 get no frame, only their item or their slot icon.
        for (int i = 0; i < slotCount; ++i) {

            if (i < 8) {
                Draw.drawFrame(g, cellPositions[i][0] - 1, cellPositions[i][1] - 1, cellSize - 2, cellSize - 2, (byte) 0, 3);
            }

            // draw item icon in this slot
            Item item = (Item) ((Actor) GameScreen2.session).equipment.get(new StringBuffer().append(i).toString());
            // An empty slot shows the slot icon with the same index, when slot icons are loaded.
            if (item != null) {
                item.paintIcon(g, cellPositions[i][0] + cellSize/2 - 1, cellPositions[i][1] + cellSize/2 - 1, cellSize-3);
                item.paintBorder(g, cellPositions[i][0] + cellSize/2 - 1, cellPositions[i][1] + cellSize/2 - 1, cellSize, 1);
            } else {
                if (Draw.slotIcons != null) {
                    Draw.slotIcons.drawIcon(i, cellPositions[i][0] + cellSize/2 - 1, cellPositions[i][1] + cellSize/2 - 1, 0, 3, g);
                }
            }

            // draw cursor selected item
            if(selectedIndex == i) {
                // The cursor is two nested rectangles drawn only while screen state 1 is active.
                if(GameScreen.isActive((byte) 1)) {
                    g.setColor(-1);
                    g.drawRect(cellPositions[i][0], cellPositions[i][1], cellSize - 4, cellSize - 4);
                    g.drawRect(cellPositions[i][0] + 1, cellPositions[i][1] + 1, cellSize - 6, cellSize - 6);
                }
            }
        }

        // character in the middle of the slots
        g.drawImage(Actor.shadowImage, panelX + panelWidth/5*3+1 - offX, panelY + cellHeight + GameScreen2.session.spriteHeight/4, 3);
        GameScreen2.session.paintAt(g, panelX + panelWidth / 5*3 - offX, panelY + cellHeight + GameScreen2.session.spriteHeight/4, true);

        Draw.drawFrame(g, panelX, panelY + (cellHeight<<1), panelWidth, cellHeight - border, (byte) 0, 4);
        // Narrow screens, and landscape layouts with two titles per column, show each title's name
        // for 20 of every 60 frames and its value otherwise. Other layouts draw the name in the
        // small font with the value 25 pixels right. Title 5 with 4 per column lands in column 1,
        // row 1.
        if(GameState.narrowScreen || (columns == 2 && !GameState.isPortrait())) {
            // not enough room: alternate between label and value
            for (int i = 0; i < Hero.titles.length; ++i) {
                if(GameState.frameCount%60 < 20) Fonts.normalFont.drawString(g, Strings.titleNames[i], gridX + i / columns * panelWidth / pageCount, gridY + (i % columns) * cellPitch, 0);
                else  Fonts.normalFont.drawString(g, new StringBuffer().append(Hero.titles[i]).toString(), gridX + i / columns * panelWidth / pageCount, gridY + (i % columns) * cellPitch, 0);
            }
        }
        else {
            for (int i = 0; i < Hero.titles.length; ++i) {
                Fonts.smallFont.drawString(g, Strings.titleNames[i], gridX + (i / columns) * panelWidth / pageCount, gridY + (i % columns) * cellPitch, 0);
                Fonts.normalFont.drawString(g, new StringBuffer().append(Hero.titles[i]).toString(), gridX + (i / columns) * panelWidth / pageCount + 25, gridY + (i % columns) * cellPitch, 0);
            }
        }

        // The overlay is painted before the item info and the base screen, so those stay on top.
        GameState.paintOverlay(g);

        // Item info and base painting need screen state 1, no open panel menu, no popup and a
        // selected slot.
        if (GameScreen.isActive((byte) 1) && !GameState.activePanel.open && GameState.currentPopup == null) {
            if(selectedIndex >= 0) {
                if (infoVisible && selectedItem != null) {
                    paintItemInfo(g, selectedItem, null, (byte) 0, infoX, infoY, false, GameScreen2.session, 0);
                }
                super.paint(g);
            }
        }
    }

    public final void onExit() {
        // Hides item info only when an item was selected; base resources are released in every
        // case.
        if(selectedItem != null) hideItemInfo();
        BaseScreen.releaseAll();
    }

    public final void updateInput() {
        boolean chgSlot = false;
        int backSlot = selectedIndex;
        // Left moves slot 8 to 6, calls setStateAll(0) from other left-column slots, and otherwise
        // steps back one, so 9 goes to 8.
        if (GameState.isKeyPressed(0)) {
            if(selectedIndex == 8) selectedIndex = 6;
            else if(selectedIndex%rowStep == 0) GameScreen.setStateAll((byte) 0);
            else selectedIndex--;
            GameState.clearKey(0);
            chgSlot = true;
        }
        else if (GameState.isKeyPressed(2)) {
            // Right moves slot 9 to 7 and otherwise steps forward one, so 8 goes to 9.
            if(selectedIndex == 9) selectedIndex = 7;
            else selectedIndex++;
            GameState.clearKey(2);
            chgSlot = true;
        }
        else if(GameState.isKeyPressed(1)) {
            // Up works only from row 1 or lower.
            if(selectedIndex >= rowStep) selectedIndex -= rowStep;
            GameState.clearKey(1);
            chgSlot = true;
        }
        else if(GameState.isKeyPressed(3)) {
            // Down works only below index 8, so 6 and 7 move to 8 and 9.
            if(selectedIndex < slotCount-rowStep ) selectedIndex += rowStep;
            GameState.clearKey(3);
            chgSlot = true;
        }

        if(chgSlot) {
            infoVisible = false;
            // Keeps the index within 0..slotCount-1.
            selectedIndex = Draw.clampIndex(selectedIndex, slotCount-1, false);
            // slots 8 and 9 can only be selected when something is in them
            if(selectedIndex == 8) {
                // An empty 8 falls over to 9, and an empty 9 to 8. If both are empty the move is
                // undone, and the early return also skips super.updateInput.
                if(((Item) ((Actor) GameScreen2.session).equipment.get(selectedIndex + "")) == null) {
                    Item item = ((Item) ((Actor) GameScreen2.session).equipment.get("9"));
                    if(item == null) {
                        selectedIndex = backSlot;
                        return;
                    }
                    selectedIndex = 9;
                }
            }
            else if(selectedIndex == 9) {
                if(((Item) ((Actor) GameScreen2.session).equipment.get(selectedIndex + "")) == null) {
                    Item item = ((Item) ((Actor) GameScreen2.session).equipment.get("8"));
                    if(item == null) {
                        selectedIndex = backSlot;
                        return;
                    }
                    selectedIndex = 8;
                }
            }

            // selectedItem follows the new slot and is null for an empty one.
            selectedItem = ((Item) ((Actor) GameScreen2.session).equipment.get(new StringBuffer().append(selectedIndex).toString()));
        }
        super.updateInput();
    }

    public final void onPointer() {
        if (GameState.isPointerIn(panelX, panelY, panelWidth, panelHeight)) {
            for (int i = 0; i < slotCount; ++i) {
                // Hit boxes are cellSize squares starting 2 pixels above and left of each slot.
                // Touching an empty 8 or 9 is swallowed.
                if (GameState.isPointerIn(cellPositions[i][0] - 2, cellPositions[i][1] - 2, cellSize, cellSize)) {
                    if(i == 8 || i == 9) {
                        Item item = ((Item) ((Actor) GameScreen2.session).equipment.get(new StringBuffer().append(i).toString()));
                        if(item == null) {
                            GameState.pointerPressed = false;
                            break;
                        }
                    }

                    // Touching another slot selects it and restores the right command; touching
                    // the selected slot fires the slot command. The pointer is consumed either
                    // way.
                    if(i != selectedIndex) {
                        selectedIndex = i;
                        selectedItem = ((Item) ((Actor) GameScreen2.session).equipment.get(new StringBuffer().append(selectedIndex).toString()));
                        ((Draw) this).rightCommand = gridCommand;
                        ((Draw) this).rightTouchCommand = ((Draw) this).rightCommand;
                        infoVisible = false;
                    }
                    else {
                        gridCommand.fire();
                    }

                    GameState.pointerPressed = false;
                    break;
                }
            }
        }
        super.onPointer();
    }

    public final void paintPreview() {
        // Needs a selected item, since its width and the selected slot's position are read.
        // Screens 400 or wider use a fixed x at the slot's height. Narrower screens place the
        // preview right of left-column slots and left of right-column ones.
        if(GameCanvas.screenWidth >= 400) {
            paintItemPreview(selectedItem, panelX + BaseScreen.previewX, cellPositions[selectedIndex][1]+1);
        }
        else {
            if(this.selectedIndex%2 == 0) paintItemPreview(selectedItem, cellPositions[selectedIndex][0]+cellSize+selectedItem.width/2+2, cellPositions[selectedIndex][1]+cellSize);
            else paintItemPreview(selectedItem, cellPositions[selectedIndex][0]-selectedItem.width/2-6, cellPositions[selectedIndex][1]+cellSize);
        }
    }

    public final void refreshSelection() {
        Item b = ((Item) ((Actor) GameScreen2.session).equipment.get(new StringBuffer().append(selectedIndex).toString()));
        // Takes the slot's current item and hides info only when an item was already selected and
        // a different one now fills the slot. An emptied slot keeps the old selectedItem.
        if(b != null) {
            if(this.selectedItem != null && b != this.selectedItem) {
                this.selectedItem = b;
                infoVisible = false;
            }
        }
    }

    public static void clears() {
        // After this, cellPositions is null until a new panel is constructed, so paint and input
        // must not run in between.
        slotCount = 0;
        cellPositions = null;
    }

}
