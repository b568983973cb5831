/*
 * Builds an equipment screen: the constructor lays out eight slots in a two-column grid plus two
 * extra slots (8 and 9), a stat column and a bottom grid of labelled values, and paint draws them
 * from the player's equipped items, which are keyed by the slot number as a string. handleKeys and
 * handlePointer move the selection, with slots 8 and 9 reachable only when they hold an item, and
 * they keep selectedItem in step with it. Command 0 from emptyButton opens a popup of matching
 * inventory items for the selected slot, while commands 1 to 3 show category buttons and add,
 * update or clear SlotGroup entries. The static slotCount and slotPositions are shared by all
 * instances, set by the constructor and reset by clears.
 */
package unnamed;

public final class ItemSlotPanel extends BaseScreen {
    /**
     * Set to 10 by cinitclone and again by the constructor; clears sets it to 0, which leaves
     * paint and handlePointer with no slots until another instance is built.
     */
    public static int slotCount;
    /**
     * One {x, y} pair per slot, roughly the top-left corner of its cell, filled by the constructor
     * and read by painting, hit testing, tooltip placement and popup placement.
     */
    public static int[][] slotPositions;
    
    /**
     * Holds the item equipped at super.selected, looked up by the slot number as a string, or null
     * for an empty slot or no selection.
     */
    private Item selectedItem = null;   //item currently chosen
    private int pageOffset = 0;
    
    private Button categoryButton; //select categories of items to show in pop-up
    private Button emptyButton;    //opens the item list for the selected slot
    private Button backButton;     //clears all slot groups
    
    /**
     * Nine entries for 10 slots. Slot 9 has no entry, so it uses the equipped item's base id.
     */
    private byte[] slotTypes = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8};// item base id for each slot
    
    private int stepY = 0;      //line height of the stat column
    /**
     * A third of the height: the slot area spans two of these rows and the label grid the third.
     */
    private int rowHeight;
    /**
     * A fifth of the width: the stat column is three cellWidths wide and the right slot column
     * sits four cellWidths plus 3 pixels right of the left one.
     */
    private int cellWidth;
    private int itemsX;                 //x coord of first label at bottom
    private int itemsY;                 //y coord of first label at bottom
    private int columns;                //labels per column at bottom
    private int extraOffset = 0;//slight offset for the slot grid
    private int gridX;
    private int gridY;
    private int rowCount;       //number of label columns at bottom
    private int itemSpacing;    //line height of the labels at bottom
    private int navStep;        //slots per grid row
    
    static {
        // cinitclone runs when the class loads, so slotCount is already 10 before the first
        // instance exists.
        Static.regClass(32);
        cinitclone();
    }

    public static void cinitclone() {
        slotCount = 10;
    }
    
    
    /**
     * Sizing runs in a fixed order: cellSize is capped, raised to 23 on some small screens, then
     * made odd, so a later step can override an earlier one.
     */
    public ItemSlotPanel(String title) {
        
        super.title = title;
        
        // Small screens start with no slot selected (-1); others start on slot 0.
        selected = GameState3.smallScreen ? -1 : 0;
        
        cellSize = BaseScreen.defaultCell;
        if (GameState3.smallScreen) {
            cellSize = super.fullWidth ? 32 : 28;
        }
        
        rowHeight = height / 3;
        cellWidth = width / 5;
        stepY = GameState3.uiSpacing;
        
        int spacing = topMargin;
        
        // Caps cellSize so six cells fit the height, e.g. height 240 allows at most 41.
        if (cellSize > height / 6 + 1) {
            cellSize = height / 6 + 1;
        }

        // On small screens that are not wide, or are at least 240 pixels tall, cells are not
        // allowed below 23 pixels, and extraOffset then lifts the grid by 3. E.g. height 120 caps
        // cellSize at 21, which is raised to 23.
        if (GameState3.smallScreen && cellSize < 23 && (!GameState3.isWide() || GameCanvas.screenHeight >= 240)) {
            cellSize = 23;
            extraOffset = 3;
        }

        // Forces an odd size, e.g. 28 becomes 27, while 23 or 41 are kept.
        if (cellSize % 2 == 0) {
            --cellSize;
        }
        
        itemSpacing = GameState3.uiSpacing;
        // Compact layouts shrink the label margin to 2 and the label line height by 4, and set
        // extraOffset to 2 whatever the step above chose.
        if (GameState3.compact) {
            spacing = 2;
            itemSpacing = GameState3.uiSpacing - 4;
            extraOffset = 2;
        }
        
        itemsX = posX + spacing;
        itemsY = posY + (rowHeight << 1) + spacing;
        ItemSlotPanel.slotCount = 10;
        // Labels per column, e.g. rowHeight 100 and itemSpacing 16 give 6.
        columns = rowHeight / itemSpacing;
        
        // Number of label columns, rounded up: 13 labels in columns of 6 give 12 / 6 + 1 = 3. No
        // labels with columns of 1 give -1 / 1 + 1 = 0, hence the floor of 1 below.
        rowCount = (LocalPlayer.labels.length - 1) / columns + 1;
        if (rowCount <= 0) {
            rowCount = 1;
        }
        // Two slots per grid row, so left and right step by 1 and up and down by 2.
        navStep = 2;
        // Only the eight grid slots count towards vertical centring; slots 8 and 9 are placed on
        // their own.
        final int shownSlots = (ItemSlotPanel.slotCount > 8) ? 8 : ItemSlotPanel.slotCount;
        
        // Centres four cell rows inside the two-row area: rowHeight 100 and cellSize 31 give (200
        // - 3 * 31) / 2 - 2 = 51, so gridY is posY + 51.
        gridY = posY + ((rowHeight << 1) - ((shownSlots + 1) / 2 - 1) * cellSize) / 2 - 2;
        gridX = posX + cellWidth / 2 - cellSize / 2;
        super.gridHeight = 1;
        ItemSlotPanel.slotPositions = PairGrid.newPairArray(ItemSlotPanel.slotCount, 2);
        
        // Slot i sits in column i % 2 and row i / 2, and the right column is (4 * cellWidth + 3)
        // further right.
        for (int i = 0; i < ItemSlotPanel.slotPositions.length; ++i) {
            
            // Slot 8 starts from row 4 of the left column and moves right and up by cellSize * 5 /
            // 4 each, e.g. 38 pixels both ways for cellSize 31.
            if (i == 8) {
                ItemSlotPanel.slotPositions[i][0] = gridX + i % 2 * ((cellWidth << 2) + 3) + cellSize * 5 / 4;
                ItemSlotPanel.slotPositions[i][1] = gridY - cellSize / 2 + i / 2 * cellSize - cellSize * 5 / 4 - extraOffset;
                
            } else if (i == 9) {
                // Slot 9 mirrors slot 8: it starts from row 4 of the right column and moves left
                // and up by cellSize * 5 / 4.
                ItemSlotPanel.slotPositions[i][0] = gridX + i % 2 * ((cellWidth << 2) + 3) - cellSize * 5 / 4;
                ItemSlotPanel.slotPositions[i][1] = gridY - cellSize / 2 + i / 2 * cellSize - cellSize * 5 / 4 - extraOffset;
                
            } else {
                ItemSlotPanel.slotPositions[i][0] = gridX + i % 2 * ((cellWidth << 2) + 3);
                ItemSlotPanel.slotPositions[i][1] = gridY - cellSize / 2 + i / 2 * cellSize - extraOffset;
            }
            
        }
        
        // emptyButton sends command 0 (the item popup) and categoryButton sends command 1, both
        // handled by handleAction.
        emptyButton = new Button(Strings.equipLabel, 0, this);
        emptyButton = BaseHandler.attach(emptyButton, 0);
        
        categoryButton = new Button(Strings.titleLabel, 1, this);
        categoryButton = BaseHandler.attach(categoryButton, 1);
        
        // backButton sends command 3 and is not attached here; it is only added to the category
        // list that command 1 builds.
        backButton = new Button(Strings.backLabel, 3, this);
        
    }//end of method
    
    
    /**
     * Loads slot 0 and its item when GameState3.hasItems() is true, so the first paint shows that
     * slot selected; otherwise nothing is selected.
     */
    public final void onShow() {
        
        super.needsRefresh = false;
        
        if (GameState3.hasItems()) {
            
            super.selected = 0;
            selectedItem = (Item) ((Actor) Player.playerData).items.get("" + super.selected);
            
        } else {
            
            super.selected = -1;
            selectedItem = null;
            
        }


        super.focusWidget = emptyButton;
        // Recomputed here so the label grid follows the current length of LocalPlayer.labels each
        // time the screen is shown.
        rowCount = (LocalPlayer.labels.length - 1) / columns + 1;
        if (rowCount <= 0) {
            rowCount = 1;
        }
        super.defaultWidget = categoryButton;
        
    }//end of method
    
    
    /**
     * Command 0 opens the equip popup, 1 lists the categories, 2 assigns category param to a
     * SlotGroup, and 3 clears all groups; param is read only by command 2.
     */
    public final void handleAction(int commandType, int param) {
        
        ObjectList equipSlots;
        ItemPopupWindow itemWindow;
        
        Item item;
        
        switch (commandType) {
            
            case 0: {
                
                // With no slot selected (-1) there is nothing to fill.
                if (super.selected < 0) {
                    return;
                }
                
                equipSlots = new ObjectList();
                
                // An empty slot 9 has no slotTypes entry to take a base id from, so it stops with
                // a notice.
                if (this.selectedItem == null && super.selected >= this.slotTypes.length) {
                    GameState3.showNotice(Strings.noItemMessage);
                    return;
                }
                
                int baseId;
                
                // A filled slot offers items with the same base id as the equipped one; an empty
                // slot from 0 to 8 uses slotTypes, e.g. empty slot 4 looks for base id 4.
                if (this.selectedItem != null) {
                    baseId = this.selectedItem.baseId;
                } else {
                    baseId = this.slotTypes[super.selected];
                }
                
                for (int itemIndex = 0; itemIndex < LocalPlayer.inventory.size(); ++itemIndex) {
                    
                    // Keeps category 3 items whose reqLevel is 0 or equals the player's classId,
                    // e.g. an item with reqLevel 2 appears only for classId 2.
                    if ((item = (Item) LocalPlayer.inventory.get(itemIndex)).category == 3 &&
                    item.baseId == baseId &&
                    (item.reqLevel == 0 || item.reqLevel == ((Actor) Player.playerData).classId)) {

                        equipSlots.add(item);
                    }
                    
                }
                
                if (equipSlots.size() == 0) {
                    
                    GameState3.showNotice(Strings.noItemMessage);
                    return;
                    
                }
                
                ItemPopupWindow popup = new ItemPopupWindow();
                
                itemWindow = popup;
                
                final int anchorX = slotPositions[super.selected][0]; //"left"
                // Anchors on the slot's left edge and its vertical middle.
                final int anchorY = slotPositions[super.selected][1] + BaseScreen.slotHeight / 2; //"top"
                final int slotSize = cellSize;
                
                ItemPopupWindow popup2 = popup;
                int side;
                // Even (left-column) slots open the popup to the right with direction 2; odd slots
                // open it to the left with direction 0.
                if (super.selected % 2 == 0) {
                    side = 2;
                } else {
                    side = 0;
                }
                
                popup2.direction = side;
                popup2.items = equipSlots;
                
                if (popup2.items != null && popup2.items.size() != 0) {
                    
                    popup2.closeButton = new Button(Strings.closeLabel, -1, popup2);
                    popup2.closeButton = BaseHandler.attach(popup2.closeButton, 2);
                    popup2.confirmButton = new Button(Strings.confirmLabel, 3, popup2);
                    popup2.confirmButton = BaseHandler.attach(popup2.confirmButton, 0);
                    popup2.rowHeight = slotSize;
                    // One row per item, capped at five rows: 7 items of 31 pixels give 217, cut to
                    // 155.
                    popup2.height = popup2.items.size() * slotSize;
                    if (popup2.height > slotSize * 5) {
                        popup2.height = slotSize * 5;
                    }
                    
                    // Placed just right of the slot, or for direction 0 one cell plus 4 pixels
                    // left of the anchor.
                    popup2.left = anchorX + slotSize + 2;
                    if (side == 0) {
                        popup2.left = anchorX - slotSize - 4;
                    }
                    
                    // Centred on the slot, then kept 2 pixels below the top and 2 pixels plus
                    // GameState3.margin above the bottom; the bottom rule runs last, so it decides
                    // when the popup is taller than the space.
                    popup2.top = anchorY - popup2.height / 2;
                    if (popup2.top < 2) {
                        popup2.top = 2;
                    }
                    if (popup2.top + popup2.height + 2 > GameCanvas.screenHeight - GameState3.margin) {
                        popup2.top = GameCanvas.screenHeight - popup2.height - 2 - GameState3.margin;
                    }
                    // Scroll range is content height minus visible height: 217 - 155 = 62 in the
                    // example above, and 0 when all items fit.
                    popup2.scroll = new Scroller(popup2.left, popup2.top, popup2.rowHeight, popup2.height, 0, 0, popup2.items.size() * slotSize - popup2.height, true);
                    popup2.slotSize = slotSize;
                    
                    // With items, scrolling starts at 0 and focus goes to confirmButton; otherwise
                    // scrollPos is -1 and no button is focused.
                    if (GameState3.hasItems()) {
                        
                        popup2.scrollPos = 0;
                        popup2.updateLayout();
                        popup2.selectedButton = popup2.closeButton;
                        popup2.focusWidget = popup2.confirmButton;
                        popup2.selectedHoverButton = popup2.selectedButton;
                        popup2.hoverWidget = popup2.confirmButton;
                    } else {
                        popup2.scrollPos = -1;
                    }
                    
                }
                
                GameState3.openWindow(itemWindow);
                break;
            }
            
            case 1: {
                
                final ObjectList categoryList = new ObjectList();
                
                int i = 0;
                
                // Each category button sends command 2 with its index as param, which case 2 uses
                // as the group id.
                while (i < Strings.categoryNames.length) { //create button for each category name
                    
                    categoryList.add(new Button(Strings.categoryNames[i], 2, i, this));
                    ++i;
                    
                }
                
                categoryList.add(backButton);
                
                GameState3.activeScreen.showList(categoryList, 2, Strings.titleLabel);
                
                break;
            }
            
            
            case 2: {
                
                int teamMembersIndex = 0; //update the group with this id, or add a new one
                SlotGroup slotGroup2;
                
                // The first group whose teamId equals param is reassigned and the method returns,
                // so no duplicate group is added.
                while (teamMembersIndex < LocalPlayer.uniformList.size()) {
                    if ((slotGroup2 = (SlotGroup) LocalPlayer.uniformList.get(teamMembersIndex)).teamId == param) {
                        slotGroup2.assign((byte) param);
                        SlotGroup.refreshSlots(false);
                        ResourceLoader.flush();
                        return;
                        
                    }
                    
                    ++teamMembersIndex;
                    
                }//end of while
                
                // With no match, a new group is assigned param and appended, then slots are
                // refreshed and ResourceLoader flushed as in the update path.
                SlotGroup slotGroup = new SlotGroup();
                slotGroup.assign((byte) param);
                LocalPlayer.uniformList.add(slotGroup);
                SlotGroup.refreshSlots(false);
                ResourceLoader.flush();
                
                
                return;
                
            }
            
            //clear all slot groups
            case 3: {
                
                // Here the flush comes before refreshSlots, and refreshSlots is called with true
                // rather than false.
                LocalPlayer.uniformList.clear();
                ResourceLoader.flush();
                SlotGroup.refreshSlots(true);
                
                break;
                
            }
        }
        
    }//end of method
    
    //draw equip stats
    public final void paint(final ScreenGraphics c) {
        
        // Compact layouts shift the stat column and the status block 3 pixels left.
        int canvasLeft = 0;
        if (GameState3.compact) {
            canvasLeft = 3;
        }
        
        // The stat column frame is three cellWidths wide, centred on the screen, and spans the two
        // slot rows minus the top and bottom margins.
        BaseHandler.drawFrame(c, posX + width / 2 - cellWidth * 3 / 2 - canvasLeft, posY + topMargin - extraOffset, cellWidth * 3, (rowHeight << 1) - (topMargin << 1) + extraOffset, (byte) 0, 3);
        
        // Holds the x of every stat text, 17 pixels inside the frame; icons sit 8 pixels to its
        // left, and top2 is the first text row.
        int top = posX + width / 2 - cellWidth * 3 / 2 - canvasLeft + 3 + 14;
        final int top2 = posY + topMargin + 4 - extraOffset;
        BaseHandler.iconSheet.drawIcon(2, top - 8, top2 + 5, 0, 3, c);
        
        // While timerA runs and frameTick has reached 60, its countdown replaces the hp/maxHp
        // text; timerB and timerC follow the same rule on the next two rows.
        if (BaseScreen.timerA.remaining > 0 && BaseScreen.frameTick >= 60) {
            BaseScreen.timerA.drawTimer(c, Fonts.frameImage, top, top2, 0);
        } else {
            Fonts.font.drawString(c, String.valueOf(LocalPlayer.hp) + "/" + LocalPlayer.maxHp, top, top2, 0);
        }
        
        BaseHandler.iconSheet.drawIcon(4, top - 8, top2 + stepY + 5, 0, 3, c);
        
        if (BaseScreen.timerB.remaining > 0 && BaseScreen.frameTick >= 60) {
            BaseScreen.timerB.drawTimer(c, Fonts.frameImage, top, top2 + stepY, 0);
        } else {
            Fonts.font.drawString(c, String.valueOf(LocalPlayer.statBonusB) + "/" + LocalPlayer.statBonusE, top, top2 + stepY, 0);
        }
        
        BaseHandler.iconSheet.drawIcon(3, top - 8, top2 + (stepY << 1) + 5, 0, 3, c);
        
        if (BaseScreen.timerC.remaining > 0 && BaseScreen.frameTick >= 60) {
            BaseScreen.timerC.drawTimer(c, Fonts.frameImage, top, top2 + (stepY << 1), 0);
        } else {
            Fonts.font.drawString(c, String.valueOf(LocalPlayer.statBonusA) + "/" + LocalPlayer.statBonusD, top, top2 + (stepY << 1),
                    0);
        }
        
        BaseHandler.iconSheet.drawIcon(6, top - 8, top2 + stepY * 3 + 5, 0, 3, c);
        
        // The fourth row always shows a time: timerD's countdown, or 00:00 once it has run out.
        if (BaseScreen.timerD.remaining <= 0) {
            Fonts.font.drawString(c, "00:00", top, top2 + stepY * 3, 0);
        } else {
            BaseScreen.timerD.drawTimer(c, Fonts.frameImage, top, top2 + stepY * 3, 0);
        }
        
        BaseHandler.iconSheet.drawIcon(5, top - 8, top2 + 5 + (stepY << 2), 0, 3, c);
        // The gold total is the fifth row, 4 * stepY below the first.
        Fonts.font.drawString(c, "" + Player.playerData.gold, top, top2 + (stepY << 2), 0);
        
        
        int slot;
        // Only the eight grid slots get a frame; slots 8 and 9 draw just their icon.
        for (slot = 0; slot < ItemSlotPanel.slotCount; ++slot) {
            
            if (slot < 8) {
                
                BaseHandler.drawFrame(c, slotPositions[slot][0] - 1, slotPositions[slot][1] - 1, cellSize - 2, cellSize - 2, (byte) 0, 3);
            }
            
            
            final Item item = (Item) ((Actor) Player.playerData).items.get("" + slot);
            
            // An equipped item draws its icon and frame centred in the cell; an empty slot draws
            // itemIcons entry number slot as a placeholder, when that sheet is loaded.
            if (item != null) {
                
                item.drawIcon(c, slotPositions[slot][0] + cellSize / 2 - 1, slotPositions[slot][1] + cellSize / 2 - 1, cellSize - 3);
                item.drawIconFrame(c, slotPositions[slot][0] + cellSize / 2 - 1, slotPositions[slot][1] + cellSize / 2 - 1, cellSize, 1);
                
                
            } else if (BaseHandler.itemIcons != null) {
                
                BaseHandler.itemIcons.drawIcon(slot, slotPositions[slot][0] + cellSize / 2 - 1, slotPositions[slot][1] + cellSize / 2 - 1, 0, 3, c);
                
            }
            // The selection box, two nested white rectangles, is drawn only in mode 1.
            if (super.selected == slot && Screen2.isModeActive((byte) 1)) {
                c.setColor(-1);
                c.drawRect(slotPositions[slot][0], slotPositions[slot][1], cellSize - 4, cellSize - 4);
                c.drawRect(slotPositions[slot][0] + 1, slotPositions[slot][1] + 1, cellSize - 6, cellSize - 6);
            }
        }
        
        c.drawImage(Actor.coinIcon, posX + width / 5 * 3 + 1 - canvasLeft, posY + rowHeight + Player.playerData.hudY / 4, 3);
        
        Player.playerData.drawStatus(c, posX + width / 5 * 3 - canvasLeft, posY + rowHeight + Player.playerData.hudY / 4, true);
        // Frame for the label grid in the bottom third.
        BaseHandler.drawFrame(c, posX, posY + (rowHeight << 1), width, rowHeight - topMargin, (byte) 0, 4);
        
        // In compact layouts, or with two label columns on a non-wide screen, each cell
        // alternates: names for frames 0 to 19 of every 60 and values for the other 40.
        if (GameState3.compact || (columns == 2 && !GameState3.isWide())) {
            
            for (slot = 0; slot < LocalPlayer.labels.length; ++slot) {
                
                if (GameState3.frameCounter % 60 < 20) {
                    
                    // Label columns are spread across the width in rowCount equal steps: with
                    // columns 6, rowCount 3 and width 240, label 7 sits at itemsX + 80, one line
                    // down.
                    Fonts.font.drawString(c, Strings.slotNames[slot], itemsX + slot / columns * width / rowCount, itemsY + slot % columns * itemSpacing, 0);
                } else {
                    
                    Fonts.font.drawString(c, "" + LocalPlayer.labels[slot], itemsX + slot / columns * width / rowCount, itemsY + slot % columns * itemSpacing, 0);
                }
            }
        } else {
            
            for (slot = 0; slot < LocalPlayer.labels.length; ++slot) {
                // Otherwise the name is drawn in spriteFont with its value 25 pixels to the right.
                Fonts.spriteFont.drawString(c, Strings.slotNames[slot], itemsX + slot / columns * width / rowCount, itemsY + slot % columns * itemSpacing, 0);
                Fonts.font.drawString(c, "" + LocalPlayer.labels[slot], itemsX + slot / columns * width / rowCount + 25, itemsY + slot % columns * itemSpacing, 0);
            }
        }
        GameState3.drawHud(c);
        
        // The info box and the base-class overlay appear only in mode 1, with the screen not busy,
        // no open window and a slot selected.
        if (Screen2.isModeActive((byte) 1) && !GameState3.activeScreen.busy && GameState3.activeWindow == null && super.selected >= 0) {
            
            // Every selection change in this class clears needsRefresh, so details for a newly
            // selected item stay hidden until the flag is set true again.
            if (super.needsRefresh && selectedItem != null) {
                drawItemInfo(c, selectedItem, null, (byte) 0, super.tipX, super.tipY, false, Player.playerData, 0);
            }
            
            super.paint(c);
        }
    }//end of method
    
    
    public final void onHide() {
        
        if (selectedItem != null) {
            updateInfo();
        }
        BaseScreen.hideAll();
        
    }//end of method
    
    
    /**
     * Left and right step by 1, up and down by navStep; moves onto empty slots 8 and 9 are
     * redirected or undone, and super.handleKeys runs unless a move is undone.
     */
    public final void handleKeys() {
        int moved = 0;
        // Keeps the starting slot so a move onto empty slots 8 and 9 can be undone.
        final int selected = super.selected;
        if (GameState3.isPressed(0)) {           //left
            
            // Slot 8 is even, so it is caught first and goes to 6 instead of switching modes; any
            // other even slot hands control to mode 0.
            if (super.selected == 8) {
                super.selected = 6;
            } else {
                if (super.selected % navStep == 0) {
                    Screen2.switchMode((byte) 0);
                } else {
                    --super.selected;
                }
            }

            GameState3.consumeKey(0);
            moved = 1;
            
        } else if (GameState3.isPressed(2)) {   //right
            // Right from slot 9 goes to 7; other slots step +1, so an even slot crosses to the
            // right column and an odd slot moves to the next row's left slot, e.g. 1 to 2.
            if (super.selected == 9) {
                super.selected = 7;
            } else {
                ++super.selected;
            }
            GameState3.consumeKey(2);
            moved = 1;
            
        } else if (GameState3.isPressed(1)) {   //up
            if (super.selected >= navStep) {
                super.selected -= navStep;
            }
            GameState3.consumeKey(1);
            moved = 1;
            
        } else if (GameState3.isPressed(3)) {   //down
            // Down needs the slot to be below slotCount - navStep: 6 reaches 8, 7 reaches 9, and 8
            // or 9 stay put.
            if (super.selected < ItemSlotPanel.slotCount - navStep) {
                super.selected += navStep;
            }
            GameState3.consumeKey(3);
            moved = 1;
        }

        if (moved != 0) {
            
            super.needsRefresh = false;
            // Keeps the result within the slot range through BaseHandler.clamp, with slotCount - 1
            // as the upper bound.
            super.selected = BaseHandler.clamp(super.selected, ItemSlotPanel.slotCount - 1, false);
            
            // Landing on an empty slot 8 jumps to 9 if 9 holds an item; if both are empty the move
            // is undone and the method returns before super.handleKeys. E.g. down from 6 with only
            // slot 9 filled ends on 9.
            if (super.selected == 8) {
                if (((Actor) Player.playerData).items.get("" + super.selected) == null) {
                    if (((Actor) Player.playerData).items.get("9") == null) {
                        super.selected = selected;
                        return;
                    }
                    super.selected = 9;
                }
                
            } else if (super.selected == 9) {
                // Mirrors the slot 8 rule: an empty slot 9 falls back to 8, or the move is undone.
                if (((Actor) Player.playerData).items.get("" + super.selected) == null) {
                    if (((Actor) Player.playerData).items.get("8") == null) {
                        super.selected = selected;
                        return;
                    }
                    super.selected = 8;
                }
                
            }
            selectedItem = (Item) ((Actor) Player.playerData).items.get("" + super.selected);
            
        }
        
        super.handleKeys();
    }
    
    
    /**
     * A tap inside a slot's cell, offset 2 pixels up and left, selects that slot; tapping the slot
     * that is already selected activates emptyButton, which opens the popup through command 0.
     */
    public final void handlePointer() {
        
        if (GameState3.inside(posX, posY, width, height)) {
            
            for (int i = 0; i < ItemSlotPanel.slotCount; ++i) {
                
                if (GameState3.inside(slotPositions[i][0] - 2, slotPositions[i][1] - 2, cellSize, cellSize)) {
                    
                    // Slots 8 and 9 respond only when equipped; a tap on an empty one still closes
                    // the menu and ends the search.
                    if (i != 8 && i != 9 || ((Actor) Player.playerData).items.get("" + i) != null) {
                        
                        if (i != super.selected) {
                            
                            super.selected = i;
                            
                            selectedItem = (Item) ((Actor) Player.playerData).items.get("" + super.selected);
                            super.focusWidget = emptyButton;
                            super.hoverWidget = super.focusWidget;
                            super.needsRefresh = false;
                            
                        } else {
                            emptyButton.activate();
                        }
                        
                        GameState3.menuOpen = false;
                        break;
                    }
                    GameState3.menuOpen = false;
                    break;
                }
            }
        }
        
        // Runs on every call, whether or not a slot was hit.
        super.handlePointer();
        
    }
    
    
    /**
     * On screens at least 400 pixels wide the tip goes at a fixed x, level with the slot. Narrower
     * screens place it below and right of left-column slots and below and left of right-column
     * slots: slot x 40, cellSize 31 and infoWidth 80 give x = 40 + 31 + 40 + 2 = 113.
     */
    public final void paintTooltip() {
        
        if (GameCanvas.screenWidth >= 400) {
            
            showTooltipAt(selectedItem, posX + BaseScreen.tipOffsetX, slotPositions[super.selected][1] + 1);
            
        } else if (super.selected % 2 == 0) {
            
            showTooltipAt(selectedItem, slotPositions[super.selected][0] + cellSize + selectedItem.infoWidth / 2 + 2, slotPositions[super.selected][1] + cellSize);
            
        } else {
            
            showTooltipAt(selectedItem, slotPositions[super.selected][0] - selectedItem.infoWidth / 2 - 6, slotPositions[super.selected][1] + cellSize);
        }
        
    }//end of method
    
    
    /**
     * Replaces selectedItem only when the equipped item and the stored one both exist and differ;
     * a slot going from empty to filled, or the reverse, leaves selectedItem unchanged.
     */
    public final void updateSelection() {
        
        final Item item;
        
        if ((item = (Item) ((Actor) Player.playerData).items.get("" + super.selected)) != null && selectedItem != null && item != selectedItem) {
            
            selectedItem = item;
            super.needsRefresh = false;
            
        }
    }//end of method
    
    
    /**
     * Resets the shared statics; the constructor sets slotCount and rebuilds slotPositions, so a
     * new instance restores both.
     */
    public static void clears() {
        slotCount = 0;
        slotPositions = null;
        
    }//end of method
    
    
}//end of class
