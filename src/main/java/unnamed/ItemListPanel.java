/*
 * Shows a scrollable list of items for one kind, lets the user pick a row with keys or the
 * pointer, and turns button presses into network requests about the selected item. setItems
 * installs the list and rebuilds the scroller and buttons. refreshSelection then sets
 * selectedIndex, selectedItem and the stat diffs held in details. Each frame, update ticks item
 * stats and the hold counter, handleInput and updateFrame move the selection, and render draws
 * only the rows near the visible window. Holding a selection for five updates sets holdReady and
 * shows an info box, whose popup button (action 8) switches the diffs between two plus levels.
 */
package unnamed;

public final class ItemListPanel extends BaseScreen
{
    /**
     * Null until setItems supplies a list; the methods here treat null as nothing to show and skip
     * list work.
     */
    private ObjectList items;
    private Scroller scroller;
    /**
     * Item at selectedIndex after the last refreshSelection or syncSelection; each action that
     * needs an item checks it for null.
     */
    private Item selectedItem;
    /**
     * Buttons that are drawn and polled for clicks; buildButtons rebuilds them, and for kind 3 so
     * does updateButtons.
     */
    private ObjectList widgets = new ObjectList();
    /**
     * Stat differences shown in the info box, from Item.getDiffs or, after the popup button is
     * pressed with arg 0, from Item.getDiffsAt.
     */
    private ObjectList details = new ObjectList();
    private Button primaryButton;
    private Button secondaryButton;
    private Button thirdButton;
    private Button actionButton;
    private Button singleButton;
    private Button useButton;
    /**
     * Toggle button inside the info box; handleAction case 8 flips its actionArg between 0 and 1
     * on each press.
     */
    private Button popup;
    private TabScreen owner;

    public ItemListPanel(String name, ObjectList list, TabScreen owner, byte kind)
    {
        super();
        this.owner = owner;
        this.name = name;
        this.items = null;
        this.kind = kind;

        // Each kind from 0 to 6 maps to its own icon; any other kind leaves iconId unchanged.
        if (this.kind == 0) iconId = 9;
        else if (this.kind == 1) iconId = 10;
        else if (this.kind == 2) iconId = 11;
        else if (this.kind == 3) iconId = 7;
        else if (this.kind == 4) iconId = 0;
        else if (this.kind == 5) iconId = 12;
        else if (this.kind == 6) iconId = 13;

        // slotSize is static, so this resets the slot size for every BaseScreen: 32 when large is
        // set and 28 otherwise.
        BaseScreen.slotSize = 28;

        if (large) BaseScreen.slotSize = 32;

        rowHeight = 44;
        
        // items was set to null above, so total is 0 here and maxScroll is footerHeight * 3 -
        // height; setItems rebuilds the scroller once a list arrives.
        int total = items != null ? items.size() : 0;
        int maxScroll = total * rowHeight - height + footerHeight * 3;
        scroller = new Scroller(posX, posY, width, height, 0, 0, maxScroll, true);
        
        // Centres the panel on the owner's origin, 10 pixels right of centre.
        posX = owner.originX + BaseScreen.screenWidth / 2 - width / 2 + 10;
        
        // With items still null, refresh leaves only the single add button in widgets.
        refresh();
        buildButtons();
    }

    private void buildButtons()
    {
        // Replaces the popup button on every rebuild, dropping any label or actionArg set by
        // handleAction or showPopup.
        popup = new Button(Strings.labelPopup, 8, this);
        widgets.clear();

        // An empty panel offers only the add button, action 2, which sends request type 9.
        if (items == null)
        {
            singleButton = new Button(Strings.labelAdd, 2, this);
            addWidget(singleButton, 0);
            widgets.add(singleButton);

            // Offline, focus goes to the only button; online, nothing is pre-selected.
            if (!Game.online) selected = singleButton;
            leftButton = singleButton;

            return;
        }

        // Kind 3 only creates its three buttons here; updateButtons decides which of them go into
        // widgets, based on the selected item's visible state.
        if (kind == 3)
        {
            actionButton = new Button(Strings.labelBuyOne, 3, this);
            addWidget(actionButton, 0);

            thirdButton = new Button(Strings.labelSell, 6, this);
            addWidget(thirdButton, 1);

            useButton = new Button(Strings.labelBuyAll, 5, this);
            addWidget(useButton, 1);

            return;
        }

        // Action ids 0 and 1 match handleAction's cases 0 and 1.
        primaryButton = new Button(Strings.labelCancel, 0, this);
        addWidget(primaryButton, 0);
        secondaryButton = new Button(Strings.labelOk, 1, this);
        addWidget(secondaryButton, 1);
        widgets.add(primaryButton);
        widgets.add(secondaryButton);

        if (!Game.online)
        {
            softkey2 = secondaryButton;
            selected = primaryButton;
        }

        lastSelected = secondaryButton;
        leftButton = primaryButton;
    }

    /**
     * Dispatches a button's action id. Each request goes through Network.get().send with a type
     * byte, this panel's kind, the selected item's effectD and category for item actions, and a
     * count of 1. Item actions return silently when nothing is selected.
     */
    public final void handleAction(int action, int arg)
    {
        switch (action)
        {
            case 0:
                if (selectedItem == null) return;
                
                Network.get().send((byte) 0, kind, selectedItem.effectD,
                                   selectedItem.category, (short) 1);
                return;

            case 1:
                Network.get().send((byte) 8, kind, (short) 0, (byte) 0, (short) 1);
                return;
                
            case 2:
                Network.get().send((byte) 9, kind, (short) 0, (byte) 0, (short) 1);
                return;

            case 3:
                if (selectedItem == null) return;

                Network.get().send((byte) 5, kind, selectedItem.effectD,
                                   selectedItem.category, (short) 1);
                return;

            case 4:
                if (selectedItem == null) return;

                Network.get().send((byte) 7, kind, selectedItem.effectD,
                                   selectedItem.category, (short) 1);
                return;

            case 6:
                if (selectedItem == null) return;

                // Request type 11 is only sent for category 3 items; other categories get a
                // message instead.
                if (selectedItem.category == 3)
                {
                    Network.get().send((byte) 11, kind, selectedItem.effectD,
                                       selectedItem.category, (short) 1);
                }
                else Game.showMessage(Strings.msgNoUpgrade);

                return;

            // Toggles the info box between plain diffs and diffs at the base item's plus. Example:
            // the selected item is +3 and its base is +5. A press with arg 0 shows the diffs at 5,
            // labels the button '  +3' and sets arg 1. The next press restores the plain diffs,
            // labels it '  +5' and sets arg 0.
            case 8:
                if (selectedItem != null)
                {
                    // The base item is looked up by baseId, as a string key, in the item table of
                    // the Actor held in World.game.
                    Item baseItem = (Item) ((Actor) World.game).itemTable.get(selectedItem.baseId + "");

                    if (arg == 0)
                    {
                        InventoryTab.selectedCount = baseItem.plus;
                        details = Item.getDiffsAt(selectedItem, InventoryTab.selectedCount);
                        popup.label = "  +" + selectedItem.plus;
                        popup.actionArg = 1;
                    }
                    else if (arg == 1)
                    {
                        InventoryTab.selectedCount = 0;
                        details = Item.getDiffs(selectedItem);
                        popup.label = "  +" + baseItem.plus;
                        popup.actionArg = 0;
                    }
                }

                return;

            case 5:
                if (selectedItem == null) return;

                Network.get().send((byte) 6, kind, selectedItem.effectD,
                                   selectedItem.category, (short) 1);

                return;
        }
    }

    public final void refresh()
    {
        buildButtons();
        
        // Before the game is ready no row is selected; -1 also keeps render from highlighting any
        // row.
        if (!Game.isReady())
        {
            selectedIndex = -1;

            return;
        }

        selectedIndex = 0;
        refreshSelection();
    }

    public final void render(ScreenGraphics g)
    {
        Game.setGraphics(g);
        
        drawFrame(g, posX, posY, width, height - footerHeight, (byte) 0, 4);
        int y = footerHeight;
        
        if (widgets != null)
        {
            // Buttons are drawn only while the game is active and either mode 1 is on or play is
            // online.
            if (Game.isActive() && (ModeScreen.isModeActive((byte) 1) || Game.online))
            {
                for (int i = 0; i < widgets.size(); i++)
                {
                    Button cmd = (Button) widgets.get(i);
                    cmd.render(g, cmd.posX, cmd.posY);
                }
            }
        }
        
        int visible = height / rowHeight;
        int startRow, endRow;

        if (items != null)
        {
            Game.setGraphics(g);

            // Clips to the frame interior and shifts the origin, so rows are drawn in list
            // coordinates scrolled by scroller.position.
            g.setClip(posX + 2, posY + 1, width - 4, height - 1 - footerHeight - 1);
            g.translate(posX, posY);
            g.translate(0, -scroller.position);

            // Only rows around the visible area are drawn
            int rowsBefore = scroller.position / rowHeight;
            // One extra row above and two below the visible count are tried, so rows that are only
            // partly shown are still drawn. Example: height 220 and rowHeight 44 give visible 5;
            // position 100 gives rowsBefore 2, so rows 1 to 8 are tried and indices out of range
            // are skipped.
            startRow = rowsBefore - 1;
            endRow = startRow + 3 + visible;
            
            // List content starts footerHeight pixels down.
            int rowY = y + startRow * rowHeight;
            
            for (int i = startRow; i < endRow; i++)
            {
                if (i >= 0 && i < items.size())
                {
                    g.setColor(-2701384);
                    g.fillRect(2, rowY + 1, width - 5, rowHeight - 2);

                    // The selection highlight only appears in mode 1.
                    if (selectedIndex == i && ModeScreen.isModeActive((byte) 1))
                    {
                        g.setColor(-1);
                        g.fillRect(3, rowY + 2, width - 7, rowHeight - 4);
                    }

                    Item item = (Item) items.get(i);
                    item.draw(g, 2 + BaseScreen.slotSize / 2, rowY + BaseScreen.slotSize / 2 + 1, BaseScreen.slotSize);
                    
                    // Category 3 rows show just the name. Other rows put the rank and ' x ' before
                    // the name, with 'M' after the rank for category 4, kind 0 items, as in rank 5
                    // giving '5M x ' before the name.
                    if (item.category == 3)
                    {
                        Icon icon = BaseHandler.getIcon(item.slotT);
                        icon.draw(g, item.name, 2 + BaseScreen.slotSize + 2,
                                  rowY + BaseScreen.slotSize / 2 - 3, 0);
                    }
                    else
                    {
                        String label = item.rank + "";
                        
                        if (item.category == 4 && item.kind == 0)
                            label += "M";

                        Icon icon = BaseHandler.getIcon(item.slotT);
                        icon.draw(g, label + " x " + item.name, 2 + 
                                  BaseScreen.slotSize + 2, rowY + BaseScreen.slotSize / 2 - 3, 0);
                    }
                    
                    Fonts.small.draw(g, Strings.labelLevel + " " + BaseHandler.formatNumber((long) item.jump),
                                     2 + footerHeight, rowY + BaseScreen.slotSize, 0);
                    
                    // In kind 3, items whose visible state is not 1 show a quality name at the
                    // right edge, skipped when visible falls outside qualityNames; all other rows
                    // show their stats value.
                    if (kind == 3 && item.visible != 1)
                    {
                        if (item.visible >= 0 && item.visible < Strings.qualityNames.length)
                            Fonts.small.draw(g, Strings.qualityNames[item.visible], 2 + width - 6,
                                             rowY + BaseScreen.slotSize, 1);
                    }
                    else 
                    {
                        item.stats.drawValue(g, Fonts.numberFont, 2 + width - 32,
                                             rowY + BaseScreen.slotSize, 0);
                    }
                }

                rowY += rowHeight;
            }

            Game.setGraphics(g);

            // The info box and its toggle button are drawn only once holdReady is set and mode 1
            // is on.
            if (holdReady && ModeScreen.isModeActive((byte) 1))
            {
                if (selectedItem != null)
                {
                    drawInfo(g, selectedItem, details, (byte) 0, popupX, popupY, 
                             false, null, InventoryTab.selectedCount);

                    if (popup != null)
                        popup.renderSimple(g, popup.posX, popup.posY);
                }
            }
        }
        else
        {
            Fonts.body.draw(g, Strings.labelEmpty, 2 + width / 2, y + BaseScreen.slotSize + 2,
                            2);

            Game.setGraphics(g);
        }

        Images.drawIcon(g, GameCanvas.halfWidth - Images.iconSize / 2, 0 + World.hudOffsetY, false, 0);
    }

    public final void update()
    {
        if (items != null)
        {
            for (int i = 0; i < items.size(); ++i)
            {
                Item item = (Item) items.get(i);
                item.stats.tick();

                // An item whose stats hp reaches 0 while its visible state is 1 moves to state 3;
                // the kind-3 buttons reflect this only when updateButtons next runs.
                if (item.stats.hp <= 0 && item.visible == 1)
                    item.visible = 3;
            }
        }

        scroller.applyPhysics();

        if (selectedItem != null)
        {
            advanceHoldCounter();

            // A locked selection is dropped; refreshSelection then re-reads the item at
            // selectedIndex and clears holdReady, which restarts the popup delay.
            if (selectedItem.isLocked)
            {
                selectedItem = null;
                refreshSelection();
            }
        }
    }

    // Shows the info popup once the selection has been held for a few frames
    public final void advanceHoldCounter()
    {
        if (!holdReady)
        {
            holdCounter++;

            // Example: counting from 0, the fifth call with a selection reaches 5, sets holdReady
            // and calls showPopup; later calls zero the counter while holdReady stays set.
            if (holdCounter >= 5)
            {
                holdReady = true;
                showPopup();
            }
        }
        else
        {
            holdCounter = 0;
        }
    }

    public final void handleInput()
    {
        // Keys 0 and 2 switch to mode 0 and are cleared so that later handlers do not act on them.
        if (Game.isKeyPressed(0) || Game.isKeyPressed(2))
        {
            ModeScreen.setCurrentMode((byte) 0);
            Game.clearKey(0);
            Game.clearKey(2);
        }

        boolean needScroll = false;
        int prev = selectedIndex;

        // Key 1 moves the selection up one row and key 3 moves it down one; only one of them is
        // handled per call.
        if (Game.isKeyPressed(1))
        {
            selectedIndex--;
            Game.clearKey(1);
            needScroll = true;
        }
        else if (Game.isKeyPressed(3))
        {
            selectedIndex++;
            Game.clearKey(3);
            needScroll = true;
        }

        if (items == null)
        {
            selectedIndex = -1;
        }
        else if (needScroll)
        {
            int last = items.size() - 1;
            // The new index is bounded by the last item index through BaseHandler.clamp before it
            // is used.
            selectedIndex = BaseHandler.clamp(selectedIndex, last, false);

            if (prev != selectedIndex && selectedIndex >= 0)
            {
                if (Game.isReady())
                {
                    // Scrolls so the selected row sits near the middle. Example: index 3,
                    // rowHeight 44 and height 220 give 132 - 110 = 22, and adding 22 for a row
                    // other than the first gives offset 44.
                    int offset = selectedIndex * rowHeight - height / 2;

                    if (selectedIndex > 0)
                        offset += rowHeight / 2;

                    scroller.setOffset(offset);
                }

                refreshSelection();
                holdReady = false;
            }
        }
        
        // Base input handling runs after the list has used and cleared keys 0 to 3.
        super.handleInput();
        syncLayout();
    }

    public final void updateFrame()
    {
        scroller.updateDragX();

        if (Game.pointerPressedFlag && items != null && items.size() > 0)
        {
            if (Game.isPointerIn(posX, posY, width, height))
            {
                // Converts the press to a list row by adding the scroll position. Example: a press
                // 60 pixels below posY with position 100 gives (60 + 100) / 44 = 3. A row past the
                // end is bounded by refreshSelection.
                int row = (Game.pointerY - posY + scroller.position) / rowHeight;

                // Pressing the current row keeps the selection and its hold state, so an open info
                // box stays open.
                if (row == selectedIndex)
                {
                    selectedIndex = row;
                }
                else
                {
                    selectedIndex = row;
                    refreshSelection();
                }

                // Clears the press so that handlers later in the frame that check the flag do not
                // see it.
                Game.pointerPressedFlag = false;
            }
        }

        if (widgets != null)
        {
            for (int i = 0; i < widgets.size(); i++)
            {
                Button cmd = (Button) widgets.get(i);
                cmd.updateClick();
            }
        }

        // The popup button only receives clicks while the info box is shown.
        if (holdReady && popup != null)
        {
            popup.updateClick();
        }

        super.updateFrame();
    }

    public final void showPopup()
    {
        // Places the info box to the right of the panel, screenWidth + 24 pixels from posX.
        setInfoPosition(selectedItem, posX + BaseScreen.screenWidth + 24, posY + 2);

        // Only online play gets the popup toggle button; offline, this only positions the info
        // box.
        if (Game.online)
        {
            InventoryTab.selectedCount = 0;

            // The toggle is hidden unless the item is category 3 and its reqLevel is either 0 or
            // less or equal to the Actor's level.
            if (selectedItem == null || selectedItem.category != 3 ||
                selectedItem.reqLevel != ((Actor) World.game).level && selectedItem.reqLevel > 0)
            {
                if (popup != null)
                {
                    // Moves the popup button off screen
                    popup.setBoundsAndText(-50, -50, BaseHandler.emptyIcon, "");
                }

                return;
            }

            Item baseItem = (Item) ((Actor) World.game).itemTable.get(selectedItem.baseId + "");

            // The toggle appears only when the selected item's plus differs from its base item's
            // plus. It is placed near the info box's lower right, using the item's lineWidth and
            // its height minus overflow, and is labelled with the base plus.
            if (selectedItem.plus != baseItem.plus)
            {
                popup = new Button(Strings.labelPopup, 8, 0, this);
                int h = selectedItem.height - selectedItem.overflow;
                popup.setBoundsAndText(popupX + selectedItem.lineWidth - 10, popupY + h - 10,
                                       BaseHandler.emptyIcon, "  +" + baseItem.plus);
            }
            else 
            {
                popup.setBoundsAndText(-50, -50, BaseHandler.emptyIcon, "");
            }
        }
    }

    /**
     * Follows the item at selectedIndex without rebuilding details or buttons. It changes nothing
     * while selectedItem is null or the list slot is null, and it clears holdReady only when the
     * item really changes.
     */
    public final void syncSelection()
    {
        if (items == null)
            return;

        Item item = (Item) items.get(selectedIndex);

        if (item != null)
        {
            if (selectedItem != null)
            {
                if (item != selectedItem)
                {
                    selectedItem = item;
                    holdReady = false;
                }
            }
        }
    }

    /**
     * Bounds selectedIndex, reloads selectedItem and its diffs, and clears holdReady; kind 3 also
     * rebuilds its buttons, since they depend on the item.
     */
    private void refreshSelection()
    {
        if (items == null)
            return;

        holdReady = false;
        selectedIndex = BaseHandler.clamp(selectedIndex, items.size() - 1, false);
        selectedItem = (Item) items.get(selectedIndex);

        if (kind == 3)
            updateButtons();

        details = Item.getDiffs(selectedItem);
    }

    private void updateButtons()
    {
        if (kind != 3)
            return;

        // Rebuilds widgets from the selected item's visible state. State 1 gives the use button;
        // states 0, 3 and 4 give the action button, plus the third button for category 3; state 2
        // gives only the action button. Any other state leaves no buttons.
        widgets.clear();

        // Offline, the soft-key slots are cleared first so that no button left from the previous
        // item keeps focus.
        if (!Game.online)
        {
            selected = null;
            softkey2 = null;
            extraButton = null;
        }

        if (selectedItem == null)
            return;

        if (selectedItem.visible == 1)
        {
            widgets.add(useButton);
            if (!Game.online) softkey2 = useButton;
            lastSelected = useButton;
        }

        if (selectedItem.visible == 0 || selectedItem.visible == 3 || selectedItem.visible == 4)
        {
            widgets.add(actionButton);

            if (selectedItem.category == 3)
                widgets.add(thirdButton);

            if (!Game.online)
            {
                if (selectedItem.category == 3)
                    softkey2 = thirdButton;

                selected = actionButton;
            }

            if (selectedItem.category == 3)
                lastSelected = thirdButton;

            leftButton = actionButton;
        }

        if (selectedItem.visible == 2)
        {
            widgets.add(actionButton);
            if (!Game.online) selected = actionButton;
            leftButton = actionButton;
        }
    }

    public final void setItems(ObjectList list)
    {
        // Installs a new list and sizes the scroller to it. Example: 10 items at rowHeight 44,
        // with height 220 and footerHeight 20, give maxScroll 440 - 220 + 60 = 280.
        items = list;

        int total = items != null ? items.size() : 0;
        int maxScroll = total * rowHeight - height + footerHeight * 3;
        scroller = new Scroller(posX, posY, width, height, 0, 0, maxScroll, true);

        buildButtons();

        // Only the owner's active panel reselects now; other panels keep their previous
        // selectedIndex and selectedItem until refresh runs.
        if (this == owner.activePanel)
        {
            refresh();
            updateButtons();
        }
    }
}
