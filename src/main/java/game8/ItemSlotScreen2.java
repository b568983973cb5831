/*
 * Shows the player's equipment tab: ten item slots in two columns beside the character sprite, a
 * stats panel with values, timers and money, and a bottom grid of labelled stats, and lets the
 * player fill slots and pick saved sets. The constructor computes the layout once into the static
 * slotPositions table, and paint, handleInput, handleAction and drawSelection all read that table
 * by slot index. The cursor (a slot index, or -1 when nothing is lit) and selectedItem are kept in
 * step by activate, handleKeys, handleInput and syncSelectedItem, each looking the item up in the
 * equipment map under the slot's decimal string. Soft-key and menu buttons call back into
 * handleAction.
 */
package game8;

public final class ItemSlotScreen2 extends ActionBar
{

    /**
     * Runs all layout arithmetic once, in an order that matters: cellSize is capped, raised and
     * then forced odd before any slot position is derived from it, and slotPositions is rebuilt
     * here after clears has nulled it.
     */
    public ItemSlotScreen2(String title)
    {
        selectedIndex = 0;
        selectedItem = null;
        infoRowStep = 0;
        yOffset = 0;
        // Slot type used to filter the inventory when the lit slot is empty, one entry per slot
        // index from 0 to 8.
        slotTypes = (new byte[] {
            0, 1, 2, 3, 4, 5, 6, 7, 8
        });
        super.title = title;
        // Touch mode starts with no slot lit, so soft keys stay hidden until a tap; key mode
        // lights slot 0.
        if(GameState.touchMode)
            cursor = -1;
        else
            cursor = 0;
        cellSize = defaultCellSize;
        if(GameState.touchMode)
            if(wideLayout)
                cellSize = 32;
            else
                cellSize = 28;
        // The panel splits into thirds vertically (slots and sprite in the top two, stat grid in
        // the bottom) and into fifths horizontally (slot columns in the first and fifth).
        rowHeight = panelHeight / 3;
        cellWidth = panelWidth / 5;
        infoRowStep = GameState.lineHeight;
        int margin = panelPadding;
        // Caps the cell so four slot rows fit in the top two thirds: with panelHeight 180 the
        // limit is 31, so a touch cell of 32 becomes 31.
        if(cellSize > panelHeight / 6 + 1)
            cellSize = panelHeight / 6 + 1;
        // Touch targets get a floor of 23 px, except on compact screens shorter than 240 px.
        if(GameState.touchMode && cellSize < 23 && (!GameState.compact || GameCanvas.canvasHeight >= 240))
        {
            cellSize = 23;
            yOffset = 3;
        }
        // Forced odd, so 28 becomes 27 and cellSize / 2 gives equal halves around a centre pixel
        // (13 + 1 + 13).
        if(cellSize % 2 == 0)
            cellSize--;
        cellHeight = GameState.lineHeight;
        // Small screens shrink the stat grid margin and line height, and this yOffset replaces the
        // 3 set for touch cells.
        if(GameState.smallScreen)
        {
            margin = 2;
            cellHeight = GameState.lineHeight - 4;
            yOffset = 2;
        }
        // Anchors the stat grid at the top of the bottom third, inset by the margin.
        gridX = panelLeft + margin;
        gridY = panelTop + (rowHeight << 1) + margin;
        slotCount = 10;
        // columnCount is how many stat lines fit in one column of the bottom third, and pageCount
        // is the number of columns needed, by ceiling division: 7 labels at 3 per column give (7 -
        // 1) / 3 + 1 = 3.
        columnCount = rowHeight / cellHeight;
        pageCount = (Player.labels.length - 1) / columnCount + 1;
        if(pageCount <= 0)
            pageCount = 1;
        // Slots run left-right in pairs, so moving one row changes the index by 2.
        rowStep = 2;
        int gridSlots = slotCount;
        if(gridSlots > 8)
            gridSlots = 8;
        // Centres four rows of regular slots in the top two thirds: with rowHeight 60 and cellSize
        // 27, (120 - 3 * 27) / 2 - 2 gives originY = panelTop + 17.
        originY = panelTop + ((rowHeight << 1) - ((gridSlots + 1) / 2 - 1) * cellSize) / 2 - 2;
        // Centres the left column in the first fifth; the right column sits four fifths plus 3 px
        // further right.
        originX = panelLeft + cellWidth / 2 - cellSize / 2;
        layoutMode = 1;
        slotPositions = IntGridFactory.newIntGrid(slotCount, 2);
        // slots 8 and 9 are placed in the row above the grid, pulled inwards
        for(int idx = 0; idx < slotPositions.length; idx++)
            if(idx == 8)
            {
                // With cellSize 27, (27 * 5) / 4 = 33, so slot 8 sits 33 px right of the left
                // column at originY - 13 + 4 * 27 - 33 = originY + 62, and slot 9 mirrors it 33 px
                // left of the right column.
                slotPositions[idx][0] = originX + idx % 2 * ((cellWidth << 2) + 3) + (cellSize * 5) / 4;
                slotPositions[idx][1] = (originY - cellSize / 2 + (idx / 2) * cellSize) - (cellSize * 5) / 4 - yOffset;
            } else
            if(idx == 9)
            {
                slotPositions[idx][0] = originX + idx % 2 * ((cellWidth << 2) + 3) - (cellSize * 5) / 4;
                slotPositions[idx][1] = (originY - cellSize / 2 + (idx / 2) * cellSize) - (cellSize * 5) / 4 - yOffset;
            } else
            {
                // Even indexes go in the left column and odd ones in the right, in row idx / 2
                // with its top half a cell above originY + row * cellSize; slot 5 with cellSize 27
                // is at originY + 41.
                slotPositions[idx][0] = originX + idx % 2 * ((cellWidth << 2) + 3);
                slotPositions[idx][1] = (originY - cellSize / 2 + (idx / 2) * cellSize) - yOffset;
            }

        // The action numbers are handleAction cases: 0 lists items for the lit slot, 1 opens the
        // set menu, 3 clears every saved set.
        listCommand = new Button(Strings.chooseItemLabel, 0, this);
        listCommand = Widget.placeButton(listCommand, 0);
        categoryCommand = new Button(Strings.uniform, 1, this);
        categoryCommand = Widget.placeButton(categoryCommand, 1);
        closeCommand = new Button(Strings.clearAllLabel, 3, this);
    }

    /**
     * Resets the selection each time the tab is shown: key mode lights slot 0 and loads its item,
     * touch mode lights nothing.
     */
    public final void activate()
    {
        detailsVisible = false;
        if(GameState.isKeyMode())
        {
            cursor = 0;
            selectedItem = (MainItem)GameScreen2.game.equipment.get((new StringBuffer()).append(cursor).toString());
        } else
        {
            cursor = -1;
            selectedItem = null;
        }
        this.leftCommand = listCommand;
        // Recomputed from the current label count with the same ceiling division as the
        // constructor.
        pageCount = (Player.labels.length - 1) / columnCount + 1;
        if(pageCount <= 0)
            pageCount = 1;
        this.rightCommand = categoryCommand;
    }

    public final void handleAction(int action, int param)
    {
        switch(action)
        {
        case 0:
        {
            // With no slot lit, as in touch mode before a tap, there is nothing to list.
            if(cursor < 0)
                return;
            ObjectList found = new ObjectList();
            byte slotType;
            // An equipped item's uid is the slot type to match; an empty slot falls back to
            // slotTypes for its index.
            if(this.selectedItem != null)
                slotType = this.selectedItem.uid;
            else
                slotType = this.slotTypes[this.cursor];
            for(int k = 0; k < Player.inventory.size(); k++)
            {
                MainItem item;
                // Keeps inventory items of category 3 whose uid matches the slot type and that are
                // unowned (ownerId 0) or owned by the player's classId.
                if((item = (MainItem)Player.inventory.get(k)).category == 3 && item.uid == slotType && (item.ownerId == 0 || item.ownerId == GameScreen2.game.classId))
                    found.add(item);
            }

            if(found.size() != 0)
            {
                DropdownMenu slotMenu = new DropdownMenu();
                int x = slotPositions[cursor][0];
                int y = slotPositions[cursor][1] + ActionBar.slotOffset / 2;
                int size = cellSize;
                // Left-column (even) slots open the list to their right with align 2; right-column
                // slots open it to their left with align 0.
                int align = cursor % 2 != 0 ? 0 : 2;
                slotMenu.alignRight = align;
                slotMenu.items = found;
                if(slotMenu.items != null && slotMenu.items.size() != 0)
                {
                    slotMenu.okButton = new Button(Strings.cancelLabel, -1, slotMenu);
                    slotMenu.okButton = Widget.placeButton(slotMenu.okButton, 2);
                    slotMenu.backButton = new Button(Strings.selectLabel, 3, slotMenu);
                    slotMenu.backButton = Widget.placeButton(slotMenu.backButton, 0);
                    slotMenu.width = size;
                    // One row per item, capped at five rows: 8 items at size 27 give 216, cut to
                    // 135, and the scroller range below is then 216 - 135 = 81.
                    slotMenu.height = slotMenu.items.size() * size;
                    if(slotMenu.height > size * 5)
                        slotMenu.height = size * 5;
                    slotMenu.left = x + size + 2;
                    if(align == 0)
                        slotMenu.left = x - size - 4;
                    // Centred on the slot vertically, then kept at least 2 px from the top and
                    // clear of the soft-key strip at the bottom.
                    slotMenu.top = y - slotMenu.height / 2;
                    if(slotMenu.top < 2)
                        slotMenu.top = 2;
                    if(slotMenu.top + slotMenu.height + 2 > GameCanvas.canvasHeight - GameState.softKeyHeight)
                        slotMenu.top = (GameCanvas.canvasHeight - slotMenu.height) - 2 - GameState.softKeyHeight;
                    slotMenu.scroller = new DragScroller(slotMenu.left, slotMenu.top, slotMenu.width, slotMenu.height, 0, 0, slotMenu.items.size() * size - slotMenu.height, true);
                    slotMenu.rowHeight = size;
                    // Key mode preselects the first entry and wires the menu's soft keys; touch
                    // mode leaves nothing selected until a tap.
                    if(GameState.isKeyMode())
                    {
                        slotMenu.selectedIndex = 0;
                        slotMenu.layoutMenu();
                        slotMenu.centerCommand = slotMenu.okButton;
                        slotMenu.leftCommand = slotMenu.backButton;
                        slotMenu.closeButton = slotMenu.centerCommand;
                        slotMenu.actionButton = slotMenu.backButton;
                    } else
                    {
                        slotMenu.selectedIndex = -1;
                    }
                }
                GameState.showWindow(slotMenu);
            } else
            {
                GameState.showMessage(Strings.noItemsText);
            }
            break;
        }

        case 1:
        {
            // One button per saved set name, each sending action 2 with the set index as param,
            // followed by the clear-all button.
            ObjectList options = new ObjectList();
            for(int k = 0; k < Strings.setNames.length; k++)
                options.add(new Button(Strings.setNames[k], 2, k, this));

            options.add(closeCommand);
            GameState.popupMenu.show(options, 2, Strings.uniform);
            break;
        }

        case 2:
        {
            // Reuses the group whose category equals the chosen index; the early return stops a
            // second group being added, and only when none matches is a new one created. Either
            // way the sets are refreshed and saved.
            for(int k = 0; k < Player.uniforms.size(); k++)
            {
                SlotGroup group;
                if((group = (SlotGroup)Player.uniforms.get(k)).category == param)
                {
                    group.equip((byte)param);
                    SlotGroup.refreshSets(false);
                    ResourceLoader.saveUniforms();
                    return;
                }
            }

            SlotGroup group;
            (group = new SlotGroup()).equip((byte)param);
            Player.uniforms.add(group);
            SlotGroup.refreshSets(false);
            ResourceLoader.saveUniforms();
            break;
        }

        case 3:
            // The list is emptied before saving so the save writes no sets; the refresh then runs
            // with true.
            Player.uniforms.clear();
            ResourceLoader.saveUniforms();
            SlotGroup.refreshSets(true);
            break;
        }
    }

    /**
     * Draws in this order: stats panel, slots, sprite, stat grid, backdrop, then the soft keys and
     * item details on top, only while softKeysDrawn holds.
     */
    public final void paint(GfxContext gc)
    {
        int shift = 0;
        if(GameState.smallScreen)
            shift = 3;
        // The stats panel spans the middle three fifths of the top two thirds and moves 3 px left
        // on small screens.
        Widget.drawPanel(gc, panelLeft + (panelWidth / 2 - (cellWidth * 3) / 2) - shift, (panelTop + panelPadding) - yOffset, cellWidth * 3, (rowHeight << 1) - (panelPadding << 1) + yOffset, (byte)0, 3);
        int x = (panelLeft + (panelWidth / 2 - (cellWidth * 3) / 2) - shift) + 3 + 14;
        int y = (panelTop + panelPadding + 4) - yOffset;
        Widget.statIcons.drawFrame(2, x - 8, y + 5, 0, 3, gc);
        // A running timer replaces the value with its countdown, but only once elapsedTicks has
        // reached 60.
        if(ActionBar.primaryStatTimer.secondsLeft > 0 && ActionBar.elapsedTicks >= 60)
            ActionBar.primaryStatTimer.drawCountdown(gc, Fonts.small, x, y, 0);
        else
            Fonts.normal.drawString(gc, (new StringBuffer()).append(Player.primaryValue).append("/").append(Player.primaryMax).toString(), x, y, 0);
        Widget.statIcons.drawFrame(4, x - 8, y + infoRowStep + 5, 0, 3, gc);
        if(ActionBar.secondaryStatTimer.secondsLeft > 0 && ActionBar.elapsedTicks >= 60)
            ActionBar.secondaryStatTimer.drawCountdown(gc, Fonts.small, x, y + infoRowStep, 0);
        else
            Fonts.normal.drawString(gc, (new StringBuffer()).append(Player.secondaryValue).append("/").append(Player.secondaryMax).toString(), x, y + infoRowStep, 0);
        Widget.statIcons.drawFrame(3, x - 8, y + (infoRowStep << 1) + 5, 0, 3, gc);
        if(ActionBar.tertiaryStatTimer.secondsLeft > 0 && ActionBar.elapsedTicks >= 60)
            ActionBar.tertiaryStatTimer.drawCountdown(gc, Fonts.small, x, y + (infoRowStep << 1), 0);
        else
            Fonts.normal.drawString(gc, (new StringBuffer()).append(Player.tertiaryValue).append("/").append(Player.tertiaryMax).toString(), x, y + (infoRowStep << 1), 0);
        Widget.statIcons.drawFrame(6, x - 8, y + 3 * infoRowStep + 5, 0, 3, gc);
        // The clock shows 00:00 once its timer has run out.
        if(ActionBar.clockTimer.secondsLeft <= 0)
            Fonts.normal.drawString(gc, "00:00", x, y + 3 * infoRowStep, 0);
        else
            ActionBar.clockTimer.drawCountdown(gc, Fonts.small, x, y + 3 * infoRowStep, 0);
        Widget.statIcons.drawFrame(5, x - 8, y + 5 + (infoRowStep << 2), 0, 3, gc);
        Fonts.normal.drawString(gc, (new StringBuffer()).append(GameScreen2.game.money).toString(), x, y + (infoRowStep << 2), 0);
        for(int idx = 0; idx < slotCount; idx++)
        {
            // Only slots 0 to 7 get a frame; slots 8 and 9 show just their item or placeholder
            // icon.
            if(idx < 8)
                Widget.drawPanel(gc, slotPositions[idx][0] - 1, slotPositions[idx][1] - 1, cellSize - 2, cellSize - 2, (byte)0, 3);
            MainItem item;
            // An equipped item draws its icon and full overlay centred in the cell; an empty slot
            // draws frame idx of slotIcons when that sheet is loaded.
            if((item = (MainItem)GameScreen2.game.equipment.get((new StringBuffer()).append(idx).toString())) != null)
            {
                item.drawIcon(gc, slotPositions[idx][0] + cellSize / 2 - 1, slotPositions[idx][1] + cellSize / 2 - 1, cellSize - 3);
                item.drawFull(gc, slotPositions[idx][0] + cellSize / 2 - 1, slotPositions[idx][1] + cellSize / 2 - 1, cellSize, 1);
            } else
            if(Widget.slotIcons != null)
                Widget.slotIcons.drawFrame(idx, slotPositions[idx][0] + cellSize / 2 - 1, slotPositions[idx][1] + cellSize / 2 - 1, 0, 3, gc);
            // The lit slot gets a two-pixel outline in colour -1 (all bits set), only while mode 1
            // is active.
            if(cursor == idx && GameScreen.isModeActive((byte)1))
            {
                gc.setColor(-1);
                gc.drawRect(slotPositions[idx][0], slotPositions[idx][1], cellSize - 4, cellSize - 4);
                gc.drawRect(slotPositions[idx][0] + 1, slotPositions[idx][1] + 1, cellSize - 6, cellSize - 6);
            }
        }

        // The sprite and its backdrop are centred at three fifths of the panel width, a quarter of
        // the sprite's height below the first third.
        gc.drawImage(Unit.backdropImage, ((panelLeft + (panelWidth / 5) * 3) - shift) + 1, panelTop + rowHeight + GameScreen2.game.spriteHeight / 4, 3);
        GameScreen2.game.drawAt(gc, (panelLeft + (panelWidth / 5) * 3) - shift, panelTop + rowHeight + GameScreen2.game.spriteHeight / 4, true);
        Widget.drawPanel(gc, panelLeft, panelTop + (rowHeight << 1), panelWidth, rowHeight - panelPadding, (byte)0, 4);
        // Stat idx goes to column idx / cells and row idx % cells, each column panelWidth /
        // pageCount wide; with 3 per column, stat 4 lands in column 1, row 1.
        int cells = columnCount;
        if(GameState.smallScreen || cells == 2 && !GameState.compact)
        {
            // not enough room: alternate between the stat name and its value
            for(int idx = 0; idx < Player.labels.length; idx++)
                if(GameState.tick % 60 < 20)
                    Fonts.normal.drawString(gc, Strings.statNames[idx], gridX + (idx / cells) * panelWidth / pageCount, gridY + (idx % cells) * cellHeight, 0);
                else
                    Fonts.normal.drawString(gc, (new StringBuffer()).append(Player.labels[idx]).toString(), gridX + (idx / cells) * panelWidth / pageCount, gridY + (idx % cells) * cellHeight, 0);

        } else
        {
            for(int idx = 0; idx < Player.labels.length; idx++)
            {
                // With room for both, the name is drawn in the highlight font and the value 25 px
                // to its right.
                Fonts.highlight.drawString(gc, Strings.statNames[idx], gridX + (idx / cells) * panelWidth / pageCount, gridY + (idx % cells) * cellHeight, 0);
                Fonts.normal.drawString(gc, (new StringBuffer()).append(Player.labels[idx]).toString(), gridX + (idx / cells) * panelWidth / pageCount + 25, gridY + (idx % cells) * cellHeight, 0);
            }

        }
        GameState.drawBackdrop(gc);
        if(softKeysDrawn())
        {
            if(detailsVisible && selectedItem != null)
                paintItemDetails(gc, selectedItem, null, (byte)0, infoX, infoY, false, GameScreen2.game, 0);
            super.paint(gc);
        }
    }

    /**
     * Refreshes the detail popup for the selected item on every update, then advances the shared
     * ActionBar timers that paint reads.
     */
    public final void onUpdate()
    {
        if(selectedItem != null)
            showDetails();
        ActionBar.tickAll();
    }

    /**
     * Keys 0 and 2 step along the slot pairs and keys 1 and 3 move by a row of two; every handled
     * key is cleared and hides the details.
     */
    public final void handleKeys()
    {
        boolean selectionChanged = false;
        int lastValidIndex = cursor;
        if(GameState.isKeyDown(0))
        {
            // Slot 8 steps back to 6; from any other left-column slot the key passes control out
            // through setModeStatus(0) and the cursor stays.
            if(cursor == 8)
                cursor = 6;
            else
            if(cursor % rowStep == 0)
                GameScreen.setModeStatus((byte)0);
            else
                cursor--;
            GameState.clearKey(0);
            selectionChanged = true;
        } else
        if(GameState.isKeyDown(2))
        {
            // Slot 9 steps to 7; otherwise the index just grows, so slot 1 moves on to 2 at the
            // start of the next row.
            if(cursor == 9)
                cursor = 7;
            else
                cursor++;
            GameState.clearKey(2);
            selectionChanged = true;
        } else
        if(GameState.isKeyDown(1))
        {
            if(cursor >= rowStep)
                cursor -= rowStep;
            GameState.clearKey(1);
            selectionChanged = true;
        } else
        if(GameState.isKeyDown(3))
        {
            // Down from the last regular row reaches the extra slots (6 to 8, 7 to 9); from 8 or 9
            // the cursor stays.
            if(cursor < slotCount - rowStep)
                cursor += rowStep;
            GameState.clearKey(3);
            selectionChanged = true;
        }
        if(selectionChanged)
        {
            detailsVisible = false;
            // Clamped against slotCount - 1 before the extra-slot check.
            cursor = Widget.clamp(cursor, slotCount - 1, false);
            // slots 8 and 9 can only be selected when something is equipped there
            if(cursor == 8)
            {
                // An empty slot 8 hands over to 9 if 9 holds an item, otherwise the move is
                // undone: from 6 down with only 9 filled the cursor lands on 9, and with both
                // empty it returns to 6, keeping selectedItem and skipping super.handleKeys.
                if(((MainItem)GameScreen2.game.equipment.get((new StringBuffer()).append(cursor).toString())) == null)
                {
                    if(((MainItem)GameScreen2.game.equipment.get("9")) == null)
                    {
                        cursor = lastValidIndex;
                        return;
                    }
                    cursor = 9;
                }
            } else
            if(cursor == 9 && ((MainItem)GameScreen2.game.equipment.get((new StringBuffer()).append(cursor).toString())) == null)
                if(((MainItem)GameScreen2.game.equipment.get("8")) == null)
                {
                    cursor = lastValidIndex;
                    return;
                } else
                {
                    cursor = 8;
                }
            // After each accepted move the lit item is reloaded from the equipment map; it may be
            // null.
            selectedItem = (MainItem)GameScreen2.game.equipment.get((new StringBuffer()).append(cursor).toString());
        }
        super.handleKeys();
    }

    /**
     * A tap inside the panel is matched to the first slot whose cell, shifted 2 px up and left,
     * contains it; the press is then cleared so super.handleInput does not act on it too.
     */
    public final void handleInput()
    {
        if(GameState.pointerPressed && GameState.isPointerIn(panelLeft, panelTop, panelWidth, panelHeight))
        {
            for(int i = 0; i < slotCount; i++)
                if(GameState.isPointerIn(slotPositions[i][0] - 2, slotPositions[i][1] - 2, cellSize, cellSize))
                {
                    MainItem item;
                    // Taps on an empty slot 8 or 9 are swallowed without moving the cursor.
                    if((i == 8 || i == 9) && (item = (MainItem)GameScreen2.game.equipment.get((new StringBuffer()).append(i).toString())) == null)
                    {
                        GameState.pointerPressed = false;
                        break;
                    }
                    // A first tap lights the slot; a second tap on the lit slot opens its item
                    // list through listCommand.
                    if(i != cursor)
                    {
                        cursor = i;
                        selectedItem = (MainItem)GameScreen2.game.equipment.get((new StringBuffer()).append(cursor).toString());
                        this.leftCommand = listCommand;
                        detailsVisible = false;
                    } else
                    {
                        listCommand.activate();
                    }
                    GameState.pointerPressed = false;
                    break;
                }

        }
        super.handleInput();
    }

    /** The soft keys take taps only while paint draws them. */
    public final void updateInput()
    {
        if(softKeysDrawn())
            super.updateInput();
    }

    /** While a slot is lit and no pop-up is over the tab: paint draws the soft keys (and the lit piece's details) only then. */
    private boolean softKeysDrawn()
    {
        return GameScreen.isModeActive((byte)1) && !GameState.popupMenu.isOpen && GameState.activePopup == null && cursor >= 0;
    }

    /**
     * Canvases 400 px or wider show the details at the panel's left margin, level with the slot;
     * narrower ones put them beside the slot, to the right for the left column and to the left of
     * the right column using the item's wrapWidth plus 6 px. It indexes slotPositions by cursor,
     * so a slot must be lit.
     */
    public final void drawSelection()
    {
        if(GameCanvas.canvasWidth >= 400)
            showItemInfoAt(selectedItem, panelLeft + ActionBar.infoMargin, slotPositions[cursor][1] + 1);
        else
        if(cursor % 2 == 0)
            showItemInfoAt(selectedItem, slotPositions[cursor][0] + cellSize + 2, slotPositions[cursor][1] + cellSize);
        else
            showItemInfoAt(selectedItem, (slotPositions[cursor][0] - selectedItem.wrapWidth) - 6, slotPositions[cursor][1] + cellSize);
    }

    /**
     * Swaps in the slot's current item only when both old and new items are non-null and differ,
     * hiding stale details; a slot that has been emptied keeps the old selectedItem.
     */
    public final void syncSelectedItem()
    {
        MainItem item;
        if((item = (MainItem)GameScreen2.game.equipment.get((new StringBuffer()).append(cursor).toString())) != null && selectedItem != null && item != selectedItem)
        {
            selectedItem = item;
            detailsVisible = false;
        }
    }

    /**
     * Static default, run from the static initialiser; clears zeroes slotCount and drops
     * slotPositions until the next constructor builds it again.
     */
    public static void cinitclone()
    {
        slotCount = 10;
    }

    public static void clears()
    {
        slotCount = 0;
        slotPositions = null;
    }

    private int rowHeight;
    private int cellWidth;
    private int columnCount;
    private int rowStep;
    private int pageCount;
    private int originY;
    private int originX;
    /**
     * Shared by all instances: slotCount is 10, and slotPositions holds the [x, y] top-left corner
     * of each slot.
     */
    public static int slotCount;
    private int gridX;
    private int gridY;
    private int cellHeight;
    private int selectedIndex;
    /**
     * Item in the lit slot, or null; the item list and detail drawing depend on it.
     */
    private MainItem selectedItem;
    private Button listCommand;
    private Button categoryCommand;
    private Button closeCommand;
    public static int slotPositions[][];
    private int infoRowStep;
    /**
     * Vertical nudge for slot rows and the stats panel: 3 for enlarged touch cells, 2 on small
     * screens, otherwise 0.
     */
    private int yOffset;
    private byte slotTypes[];

    static 
    {
        // Registers the class under id 32 and sets the static defaults when the class loads.
        Static.regClass(32);
        cinitclone();
    }
}
