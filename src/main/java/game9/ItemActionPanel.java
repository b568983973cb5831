/*
 * Drives a bag-item panel whose layout, buttons and network requests depend on a numeric action
 * mode. configure lays out one or two item slots, picks the main button's label, action id and
 * title for the mode, and builds the scroller over the bag. onAction routes widget ids, checks
 * that the needed slots in selected are filled and sends the matching request through Network.
 * tick then runs a staged animation: at stage 1 it plays a travel effect, then a landing effect,
 * and at stage 2 it waits and opens returnScreen. drawInfo and drawBadge paint text and an extra
 * slot for the mode. configure must run before the other methods, because it creates the selected
 * array, the buttons and buttonPositions that they read.
 */
package game9;

public final class ItemActionPanel extends ActionPanel
{
    /**
     * Shared static reference; clears() resets it to null.
     */
    public static ItemActionPanel instance;

    /**
     * Kind of the bag entry that tick copies into the second slot when mode 14 finishes its
     * animation; -1 until it is set.
     */
    public short targetItemId;
    /**
     * Optional extra item picked from the bag in modes 2, 15 and 19. drawBadge draws it, the
     * combine actions send its kind, and picking the same kind a second time clears it.
     */
    private Item2 selectedItem;
    /**
     * Whether drawBadge shows the extra slot above the first slot in modes other than 19;
     * updateState sets it, and configure sets it for mode 19.
     */
    private boolean highlighted;
    /**
     * Input dialog opened by action 9; action 6 parses its text as the amount.
     */
    private OptionDialog amountField;
    public int count;
    /**
     * Percentage that drawInfo prints in modes 8 and 13.
     */
    public byte percent;
    public ObjectList widgets;
    public short lastSelectedId;

    public String text;

    /**
     * The layout is not built here; configure must be called to create the slots and buttons.
     */
    public ItemActionPanel(byte mode, int ext)
    {
        super(mode, -1);
        targetItemId = -1;
        highlighted = false;
        count = 0;
        percent = 0;
        widgets = new ObjectList();
        lastSelectedId = -1;
        text = "";
    }

    public final void configure(byte act, int ext)
    {
        actionMode = act;
        // X of the first slot: the free width is split into sixths and the slot sits one sixth
        // plus 4 in from the margin. Example: panelWidth 240, buttonWidth 40, margin 60 gives
        // (240-120-60)/6 = 10, so slot1X = panelX+74.
        int slot1X = panelX + margin + ((super.panelWidth - (buttonWidth * 3) - margin) / 6) + 4;
        // Centres a cell-high slot vertically in the panel.
        int slot1Y = panelY + (panelHeight / 2) - (cellSize / 2);
        selectedItem = null;
        highlighted = false;
        // Mode 21 uses a single slot, shifted right by one and a half cells and down by two thirds
        // of a cell from slot1X/slot1Y.
        if(act == 21)
        {
            buttonPositions = IntMatrixFactory.newIntPairs(1, 2);
            buttonPositions[0][0] = slot1X + ((cellSize * 3) / 2);
            buttonPositions[0][1] = slot1Y + ((cellSize * 2) / 3);
        } else
        {
            buttonPositions = IntMatrixFactory.newIntPairs(2, 2);
            buttonPositions[0][0] = slot1X;
            buttonPositions[0][1] = slot1Y;
            // The second slot is four sixths to the right of the first. With the example above,
            // 10<<2 = 40, so the slots are 40 pixels apart, which is the distance tick's travel
            // effect covers.
            buttonPositions[1][0] = slot1X + ((((super.panelWidth - (buttonWidth * 3)) - margin) / 6) << 2);
            buttonPositions[1][1] = slot1Y;
            // Lowers slot one by cellSize-5. drawBadge then subtracts 2*cellSize-5, so the mode 19
            // badge lands exactly one cell above slot1Y.
            if(act == 19)
                buttonPositions[0][1] = (slot1Y + cellSize) - 5;
        }
        // Cells per row come from margin/cellSize, e.g. margin 60 and cellSize 20 give 3.
        rowsPerPage = margin / cellSize;
        // Ceiling division of the bag size by cells per row, e.g. bagSize 10 with 3 per row gives
        // 9/3+1 = 4 rows.
        int totalRows = ((Player.bagSize - 1) / rowsPerPage) + 1;
        // Scroll range is the content height minus the visible height, e.g. 4 rows of 20 minus 50
        // gives 30.
        int maxScroll = (totalRows * cellSize) - scrollHeight;
        scroller = new DragScroller(menu, listY, margin, scrollHeight, 0, 0, maxScroll, true);
        // Defaults: the info button fires action 0 (pick), the main button action 1 (trade) and
        // the cancel button action 10 (the mode menu). The chain below replaces the main button
        // and title for each known mode.
        infoButton = new Widget(Strings.selectTitle, 0, this);
        mainButton = new Widget(Strings.confirmText, 1, this);
        cancelButton = new Widget(Strings.actionTitle, 10, this);
        titleText = Strings.itemTitle;
        // Each branch sets stateCode, the main button's action id, which onAction later dispatches
        // on, and the title. Modes 8 and 14 leave stateCode as it was.
        if(act == 1)
        {
            stateCode = 2;
            mainButton = new Widget(Strings.putIn, 2, this);
            titleText = Strings.takeOut;
        } else
        if(act == 21)
        {
            stateCode = 1;
            mainButton = new Widget(Strings.putIn, 22, this);
            titleText = Strings.takeOut;
        } else
        if(act == 2)
        {
            stateCode = 4;
            mainButton = new Widget(Strings.combine, 3, this);
            titleText = Strings.combineAlt;
        } else
        if(act == 3)
        {
            stateCode = 2;
            mainButton = new Widget(Strings.useCharm, 4, this);
            titleText = Strings.useOther;
        } else
        if(act == 4)
        {
            stateCode = 1;
            mainButton = new Widget(Strings.enchant, 5, this);
            // Mode 4 also gets an extra button firing action 8, which applies the whole stack of
            // the current item.
            super.extraButton = new Widget(Strings.extraTitle, 8, this);
            titleText = Strings.enchantAlt;
        } else
        if(act == 7)
        {
            stateCode = 3;
            mainButton = new Widget(Strings.craft, 7, this);
            titleText = Strings.craftTitle;
        } else
        if(act == 8)
        {
            mainButton = new Widget(Strings.sell, 12, this);
            titleText = Strings.sellTitle;
        } else
        if(act == 10)
        {
            stateCode = 2;
            mainButton = new Widget(Strings.upgrade, 13, this);
            titleText = Strings.upgradeTitle;
        } else
        if(act == 11)
        {
            stateCode = 2;
            mainButton = new Widget(Strings.refine, 14, this);
            titleText = Strings.refineTitle;
        } else
        if(act == 12)
        {
            stateCode = 3;
            mainButton = new Widget(Strings.socket, 15, this);
            titleText = Strings.socketTitle;
            // Mode 12 replaces the two-slot layout with one slot centred in the free width;
            // selected is sized from buttonPositions below, so this must happen first.
            buttonPositions = IntMatrixFactory.newIntPairs(1, 2);
            buttonPositions[0][0] = panelX + margin + ((super.panelWidth - (buttonWidth * 3) - margin) / 2);
            buttonPositions[0][1] = slot1Y;
        } else
        if(act == 13)
        {
            stateCode = 1;
            mainButton = new Widget(Strings.socket, 18, this);
            titleText = Strings.socketAlt;
        } else
        if(act == 14)
        {
            mainButton = new Widget(Strings.repair, 19, this);
            titleText = Strings.repairTitle;
        } else
        if(act == 15)
        {
            stateCode = 5;
            mainButton = new Widget(Strings.combine, 20, this);
            titleText = Strings.combineAlt;
        } else
        if(act == 19)
        {
            stateCode = 5;
            mainButton = new Widget(Strings.combine, 3, this);
            titleText = Strings.combineAlt;
            // Mode 19 always shows its badge slot, unlike mode 2, where updateState decides.
            highlighted = true;
        }
        // The cancel button is registered in slot 2 for every mode but only placed on the map
        // outside modes 19 and 21, which matches getButton returning null for those modes.
        register(cancelButton, 2);
        if(act != 19 && act != 21)
            MapObject.add(cancelButton);
        // In touch mode the main button is placed a bit right of centre near the panel bottom and
        // added to the map. Otherwise it is registered in slot 1 with status text and focus.
        if(GameState.touchMode)
        {
            mainButton.setPlacement(panelX + margin + ((super.panelWidth - (buttonWidth * 3) - margin) / 2) + (cellSize * 3) / 4, (panelY + panelHeight) - (Widget.buttonHeight / 2) - 10, null, mainButton.text);
            MapObject.add(mainButton);
        }
        // One selected entry per slot: one for modes 21 and 12, two for every other mode. Index 0
        // is the input slot and index 1 the result slot.
        selected = new Item2[buttonPositions.length];
        if(!GameState.touchMode)
        {
            register(mainButton, 1);
            statusBox.text = Strings.statusPrefix + " " + Strings.statusSuffix;
            if(act != 19 && act != 21)
                defaultFocus = cancelButton;
            focusedWidget = mainButton;
        }
        if(GameState.checkReady())
        {
            statusBar = statusBox;
            focused = mainButton;
        }
        // Reloads the bag list only when a row is already chosen, and never in mode 21.
        if(selectedIndex >= 0 && act != 21)
            refreshItems();
    }

    /**
     * The id is the action id of the widget pressed, and eventType carries its extra value. Most
     * ids require selected[0] and show a message and return without sending when it is empty.
     */
    public final void onAction(int id, int eventType)
    {
        switch(id)
        {
        // Back: returns to the grandparent screen through the parent when there is one, otherwise
        // pops the screen stack.
        case -1: 
            if(parentScreen != null)
            {
                parentScreen.enterFrom(((BaseScreen)parentScreen).parentScreen);
                return;
            }
            GameState.screenStack.pop();
            break;

        case 1: // '\001'
            if(selected[0] == null)
            {
                GameState.showMessage(Strings.selectItemFirst);
                return;
            }
            // Requests a trade of one unit of the first slot's item.
            Network.getInstance().sendTrade((byte)0, (byte)1, selected[0].kind, selected[0].category, (short)1);
            break;

        case 17: // '\021'
            // Fired by the two mode 13 menu entries built in action 0; the entry's value is sent
            // as the subaction.
            if(currentItem != null)
                Network.getInstance().sendAction(actionMode, (byte)eventType, currentItem.kind, currentItem.category, (short)0);
            break;

        case 3: // '\003'
            if(selected[0] == null)
            {
                GameState.showMessage(Strings.needItem);
                return;
            }
            // Clears the result slot before sending, so the previous result is not shown while the
            // new one is awaited.
            if(selected[1] != null)
                selected[1] = null;
            // The subaction depends on the extra item: kind 339 sends 33, kind 323 sends 34, and
            // mode 19 sends 7 with the extra kind appended. Action 0 lets only 323 or 339 become
            // selectedItem in mode 2, and only 457 in mode 19.
            if(selectedItem != null)
            {
                if(selectedItem.kind == 339)
                {
                    Network.getInstance().sendAction(actionMode, (byte)33, selected[0].kind, selected[0].category, (short)1);
                } else
                if(selectedItem.kind == 323)
                {
                    Network.getInstance().sendAction(actionMode, (byte)34, selected[0].kind, selected[0].category, (short)1);
                } else
                if(actionMode == 19)
                {
                    String str = " potionBua id = " + selectedItem.kind;
                    Network.getInstance().sendActionWithExtra(actionMode, (byte)7, selected[0].kind, selected[0].category, (short)1, selectedItem.kind);
                }
            } else
            {
                Network.getInstance().sendAction(actionMode, (byte)7, selected[0].kind, selected[0].category, (short)1);
            }
            break;

        case 4: // '\004'
            if(selected[0] == null)
            {
                GameState.showMessage(Strings.needItem);
                return;
            }
            if(selected[1] != null)
                selected[1] = null;
            Network.getInstance().sendAction(actionMode, (byte)6, selected[0].kind, selected[0].category, (short)1);
            break;

        case 5: // '\005'
            if(selected[0] == null)
            {
                GameState.showMessage(Strings.needItem);
                return;
            }
            if(selected[1] != null)
                selected[1] = null;
            // Sends the whole stack of the first slot, not a single unit.
            Network.getInstance().sendAction(actionMode, (byte)5, selected[0].kind, selected[0].category, selected[0].stack);
            break;

        case 16: // '\020'
            if(selected[0] == null)
            {
                GameState.showMessage(Strings.needItem);
                return;
            }
            // Only the subaction is sent; the item fields are zero.
            Network.getInstance().sendAction(actionMode, (byte)26, (short)0, (byte)0, (short)0);
            break;

        case 15: // '\017'
            if(selected[0] == null)
            {
                GameState.showMessage(Strings.needItem);
                return;
            }
            Network.getInstance().sendAction(actionMode, (byte)24, (short)0, (byte)0, (short)0);
            break;

        case 13: // '\r'
            if(selected[0] == null)
            {
                GameState.showMessage(Strings.needItem);
                return;
            }
            // Both slots must be filled, and each missing slot gets its own message.
            if(selected[1] == null)
            {
                GameState.showMessage(Strings.needSecondAlt);
                return;
            }
            Network.getInstance().sendAction(actionMode, (byte)20, (short)0, (byte)0, (short)0);
            break;

        case 14: // '\016'
            if(selected[0] == null)
            {
                GameState.showMessage(Strings.needItem);
                return;
            }
            if(selected[1] == null)
            {
                GameState.showMessage(Strings.needSecondAlt);
                return;
            }
            Network.getInstance().sendAction(actionMode, (byte)22, (short)0, (byte)0, (short)0);
            break;

        case 2: // '\002'
            if(selected[0] == null)
            {
                GameState.showMessage(Strings.needItem);
                return;
            }
            if(selected[1] == null)
            {
                GameState.showMessage(Strings.needSecond);
                return;
            }
            Network.getInstance().sendAction(actionMode, (byte)4, (short)0, (byte)0, (short)0);
            break;

        case 8: // '\b'
            // Mode 4 extra button: applies the full stack of the current item, which applyAmount
            // then checks against the bag copy.
            if(currentItem != null)
                applyAmount(currentItem.stack);
            GameState.closeDialog();
            break;

        case 23: // '\027'
            // Mode 21 only; refreshButton switches the main button to this id once the slot holds
            // an item.
            if(selected[0] != null && actionMode == 21)
                Network.getInstance().sendGift((byte)3, selected[0].kind);
            break;

        case 22: // '\026'
            if(selected[0] == null)
            {
                GameState.showMessage(Strings.needItem);
                return;
            }
            if(actionMode == 21)
            {
                // Mode 21 first press sends gift request 2 and plays effect 53 centred on the
                // single slot.
                Network.getInstance().sendGift((byte)2, selected[0].kind);
                playEffect((short)53, 0, buttonPositions[0][0] + cellSize / 2, buttonPositions[0][1] + cellSize / 2, buttonPositions[0][0] + cellSize / 2, buttonPositions[0][1] + cellSize / 2);
            }
            break;

        case 9: // '\t'
            GameState.closeDialog();
            // Asks for an amount; the dialog's button fires action 6, which reads amountField.
            amountField = GameState.openInputDialog(Strings.dialogTitle, new Widget(Strings.cancelText, 6, 0, this), true, Strings.enchantAlt);
            GameState.activeDialog = amountField;
            break;

        case 12: // '\f'
            if(selected[0] != null && selected[1] != null)
            {
                // Requires both slots and sends the first slot's kind, category and stack.
                Network.getInstance().sendOption((byte)17, selected[0].kind, selected[0].category, selected[0].stack);
            }
            break;

        case 10: // '\n'
            // Builds the mode-switch menu. Each entry fires action 11 with its own value, and the
            // entry for the current mode is left out.
            ObjectList menuItems = new ObjectList();
            if(!GameState.touchMode)
                menuItems.add(statusBox);
            if(actionMode != 1)
                menuItems.add(new Widget(Strings.takeOut, 11, 9, this));
            if(actionMode != 4)
                menuItems.add(new Widget(Strings.enchantAlt, 11, 12, this));
            if(actionMode != 2 && actionMode != 19 && actionMode != 15)
                menuItems.add(new Widget(Strings.combineAlt, 11, 10, this));
            if(actionMode != 3)
                menuItems.add(new Widget(Strings.useOther, 11, 13, this));
            if(actionMode != 6)
                menuItems.add(new Widget(Strings.cancelAction, 11, 11, this));
            GameState.dialogManager.openMenu(menuItems, 2, Strings.actionTitle);
            break;

        case 11: // '\013'
            // Forwards the chosen menu value as the mode to switch to.
            Network.getInstance().sendSwitchMode((byte)eventType, (short)0, (byte)0);
            break;

        case 0: // '\0'
            // Picking a bag item: what happens depends on the mode. Several modes send it straight
            // to the server with eventType as the amount.
            if(currentItem != null)
                if(actionMode == 21)
                {
                    selected[0] = currentItem;
                } else
                if(actionMode == 0)
                {
                    Network.getInstance().sendTrade((byte)0, (byte)0, currentItem.kind, currentItem.category, (short)1);
                } else
                if(actionMode == 4)
                {
                    // Mode 4 asks whether to add the whole stack (action 8) or to enter an amount
                    // (action 9).
                    if(extraButton == null)
                        extraButton = new Widget(Strings.extraTitle, 8, this);
                    ObjectList buttons = new ObjectList();
                    buttons.add(extraButton);
                    buttons.add(new Widget(Strings.extraOption, 9, this));
                    GameState.openDialog(Strings.dialogTitle, buttons, true);
                } else
                if(actionMode == 7)
                {
                    Network.getInstance().sendPair((byte)1, currentItem.kind, (short)0);
                } else
                if(actionMode == 8)
                    Network.getInstance().sendOption((byte)14, currentItem.kind, currentItem.category, (short)1);
                else
                if(actionMode == 13)
                {
                    ObjectList choices = new ObjectList();
                    choices.add(new Widget(Strings.optionA, 17, 28, this));
                    choices.add(new Widget(Strings.optionB, 17, 29, this));
                    GameState.dialogManager.openMenu(choices, 2, Strings.socketAlt);
                } else
                if(actionMode == 2)
                {
                    // In mode 2, category 3 items go to the server, while category 4 items of kind
                    // 323 or 339 toggle the extra item instead.
                    if(currentItem.category == 3)
                        Network.getInstance().sendAction(actionMode, (byte)1, currentItem.kind, currentItem.category, (short)eventType);
                    else
                    if(currentItem.category == 4)
                    {
                        if(selectedItem != null && currentItem.kind == selectedItem.kind)
                            selectedItem = null;
                        else
                        if(currentItem.kind == 323 || currentItem.kind == 339)
                            selectedItem = currentItem;
                    }
                } else
                if(actionMode == 19)
                {
                    // Mode 19 works the same way, but only kind 457 can become the extra item.
                    if(currentItem.category == 3)
                        Network.getInstance().sendAction(actionMode, (byte)1, currentItem.kind, currentItem.category, (short)eventType);
                    else
                    if(currentItem.category == 4)
                    {
                        if(selectedItem != null && currentItem.kind == selectedItem.kind)
                            selectedItem = null;
                        else
                        if(currentItem.kind == 457)
                            selectedItem = currentItem;
                    }
                } else
                if(actionMode == 15)
                {
                    // Mode 15 toggles any category -8 item as the extra item.
                    if(currentItem.category == 3)
                        Network.getInstance().sendAction(actionMode, (byte)1, currentItem.kind, currentItem.category, (short)eventType);
                    else
                    if(currentItem.category == -8)
                    {
                        if(selectedItem != null && currentItem.kind == selectedItem.kind)
                            selectedItem = null;
                        else
                            selectedItem = currentItem;
                    }
                } else
                {
                    Network.getInstance().sendAction(actionMode, (byte)1, currentItem.kind, currentItem.category, (short)eventType);
                    if(actionMode == 2 || actionMode == 3 || actionMode == 4 || actionMode == 15)
                        if(selected[1] != null)
                            selected[1] = null;
                }
            break;

        case 18: // '\022'
            if(selected[0] != null && selected[1] != null)
                Network.getInstance().sendAction(actionMode, (byte)26, (short)0, (byte)0, (short)0);
            else
                GameState.showMessage(Strings.missingItem);
            break;

        case 19: // '\023'
            if(selected[0] == null)
            {
                GameState.showMessage(Strings.missingItem);
                return;
            }
            // Dims the old result while the new request is pending.
            if(selected[1] != null)
                selected[1].dimmed = true;
            Network.getInstance().sendAction(actionMode, (byte)31, (short)0, (byte)0, (short)0);
            break;

        case 7: // '\007'
            if(selected[0] != null && selected[1] != null)
                Network.getInstance().sendPair((byte)2, selected[0].kind, selected[1].kind);
            break;

        case 6: // '\006'
            // The amount falls back to 1 when the text is not a number or is negative, while 0
            // passes through. For example, "abc" gives 1, "-5" gives 1, and "50" is later clamped
            // by applyAmount.
            int amount = 0;
            try
            {
                amount = Integer.parseInt(amountField.inputField.getText());
                if(amount < 0)
                    amount = 1;
            }
            catch(Exception ex)
            {
                amount = 1;
            }
            applyAmount(amount);
            GameState.closeDialog();
            break;

        case 20: // '\024'
            if(selected[0] == null)
            {
                GameState.showMessage(Strings.needItem);
                return;
            }
            if(selected[1] != null)
                selected[1] = null;
            if(selectedItem != null)
                Network.getInstance().sendActionWithItem(actionMode, (byte)7, selected[0].kind, selected[0].category, (short)1, selectedItem.kind);
            else
                Network.getInstance().sendActionWithItem(actionMode, (byte)7, selected[0].kind, selected[0].category, (short)1, (short)-1);
            break;

        default:
            break;
        }
    }

    /**
     * Looks up the bag copy of currentItem by category and kind and caps the amount at its stack,
     * e.g. 30 with a stack of 20 sends 20. Nothing is sent when the item is no longer in the bag.
     */
    private void applyAmount(int amount)
    {
        Item2 item = Item2.findByKind(currentItem.category, currentItem.kind, inventoryItems);
        if(item != null)
        {
            if(amount > item.stack)
                amount = item.stack;
            if(currentItem != null)
                Network.getInstance().sendAction(actionMode, (byte)1, currentItem.kind, currentItem.category, (short)amount);
        }
    }

    public final void drawInfo(Painter g)
    {
        if(actionMode == 4)
        {
            if(selected[0] != null)
            {
                // Maps the item kind to a column of percents in cycles of six, e.g. kind 50 gives
                // 0 and shows percents[1], and kind 223 gives 2 and shows percents[3].
                int index = (selected[0].kind - 44) % 6;
                if(selected[0].kind >= 221)
                    index = (selected[0].kind - 221) % 6;
                if(index + 1 < percents.length)
                    Fonts.TextRenderer.draw(g, Strings.percentLabel + percents[index + 1] + "%", textX, listY, 0);
            }
        } else
        if(actionMode == 7)
        {
            if(stage == 0)
            {
                // Loads the arrow image lazily; it is drawn from the next frame on, as a 33x14
                // region taken from x = 20.
                if(arrowImage == null)
                    arrowImage = ResourceLoader.load("/interface/muiten.png");
                else
                    g.drawRegion(arrowImage, 20, 0, 33, 14, 0, (panelX + margin + ((super.panelWidth - margin) / 2)) - 2, buttonPositions[0][1] + cellSize, 33);
            }
        } else
        if(actionMode == 8)
        {
            if(selected[0] != null)
                Fonts.TextRenderer.draw(g, Strings.percentLabel + percent + "%", textX, listY, 0);
        } else
        if(actionMode == 8)
        {
            if(selected[0] != null)
                Fonts.TextRenderer.draw(g, Strings.percentLabel + percent + "%", textX, listY, 0);
        } else
        if(actionMode == 11 || actionMode == 10)
        {
            if(selected[1] != null)
            {
                // Shows "25" only for second-slot kind 226, otherwise "< 5". Kinds 221 to 226 also
                // print recipeNames[0] to recipeNames[5] on the next row.
                String label = "< 5";
                if(selected[1].kind == 226)
                    label = "25";
                Fonts.TextRenderer.draw(g, Strings.percentLabel + label + "%", textX, listY, 0);
                if(selected[1].kind >= 221 && selected[1].kind <= 226)
                    Fonts.TextRenderer.draw(g, Strings.bonusLabel + Strings.recipeNames[selected[1].kind - 221], textX, listY + GameState.rowOffset, 0);
            }
        } else
        if(actionMode == 13 && selected[0] != null && selected[1] != null)
            Fonts.TextRenderer.draw(g, Strings.percentLabel + percent + "%", textX, listY, 0);
    }

    /**
     * Draws the extra-item slot above the first slot with selectedItem centred in it. Mode 19 uses
     * the offset that cancels configure's shift, and other modes draw it cellSize+3 above when
     * highlighted.
     */
    public final void drawBadge(Painter g)
    {
        if(actionMode == 19)
        {
            BaseHandler.drawFrame(g, buttonPositions[0][0], (buttonPositions[0][1] - (2 * cellSize)) + 5, cellSize, cellSize, (byte)1, 3);
            if(selectedItem != null)
                selectedItem.drawWithLevel(g, buttonPositions[0][0] + cellSize / 2, (buttonPositions[0][1] + cellSize / 2 - 2 * cellSize) + 5, cellSize, 0, selectedItem.extra, (short)1);
        } else
        if(highlighted)
        {
            BaseHandler.drawFrame(g, buttonPositions[0][0], (buttonPositions[0][1] - cellSize) - 3, cellSize, cellSize, (byte)1, 3);
            if(selectedItem != null)
                selectedItem.drawWithLevel(g, buttonPositions[0][0] + cellSize / 2, (buttonPositions[0][1] + cellSize / 2 - cellSize) - 3, cellSize, 0, selectedItem.extra, (short)1);
        }
    }

    public final void drawSelection(Painter g, int x, int y, Item2 item)
    {
        // Marks the bag cell whose kind and category match the first slot.
        if(selected[0] != null && selected[0].kind == item.kind && selected[0].category == item.category)
            g.drawImage(checkImage, x, y - (cellSize / 2) + 2, 36);
    }

    /**
     * Drops are always refused.
     */
    public final boolean acceptsDrop(short x, byte y)
    {
        return false;
    }

    /**
     * Clears the dirty flag, then rebuilds the item list.
     */
    public final void reset()
    {
        dirty = false;
        refreshItems();
    }

    public final ObjectList buildMenu()
    {
        ObjectList parts = null;
        // Takes the bag entry at selectedIndex as currentItem and resets the info button to the
        // select action. If the entry is null, the previous currentItem stays and its parts are
        // returned, or null when there is none.
        Item2 item = (Item2)inventoryItems.get(selectedIndex);
        if(item != null)
        {
            currentItem = item;
            infoButton.text = Strings.selectTitle;
            infoButton.actionParam = 1;
            short kind = currentItem.kind;
            byte category = currentItem.category;
        }
        if(currentItem != null)
            parts = currentItem.getParts();
        return parts;
    }

    /**
     * Called each frame. Stage 1 runs the travel-then-landing animation and stage 2 the delay
     * before leaving.
     */
    public final void tick()
    {
        if(actionMode == 0)
        {
            if(stage == 1)
            {
                frameTicks++;
                // Mode 0 advances only every fifth tick.
                if(frameTicks % 5 == 0)
                {
                    if(waitUntil == 0)
                    {
                        playEffect((short)75, 0, buttonPositions[0][0] + cellSize / 2, buttonPositions[0][1] + cellSize / 2, buttonPositions[1][0] + cellSize / 2, buttonPositions[1][1] + cellSize / 2);
                        selected[0].dimmed = true;
                        // Schedules the landing after 11 ticks plus the slot gap divided by 5.
                        // Example: a gap of 40 at frameTicks 5 gives waitUntil 24, and since
                        // checks run only on multiples of 5 it fires at 25.
                        waitUntil = frameTicks + 11 + (((super.panelWidth - (buttonWidth * 3)) - margin) / 6 << 2) / 5;
                    } else
                    if(frameTicks >= waitUntil)
                    {
                        playEffect((short)53, 0, buttonPositions[1][0] + cellSize / 2, buttonPositions[1][1] + cellSize / 2, buttonPositions[1][0] + cellSize / 2, buttonPositions[1][1] + cellSize / 2);
                        stage = 0;
                        frameTicks = 0;
                        waitUntil = 0;
                        // Mode 0 empties the input slot and ends at stage 0 without leaving the
                        // screen.
                        selected[0] = null;
                        if(selected[1] != null)
                            selected[1].dimmed = false;
                    }
                }
            }
        } else
        if(actionMode == 1 || actionMode == 10 || actionMode == 11 || actionMode == 13 || actionMode == 8 || actionMode == 21)
            updateIfIdle();
        else
        if(actionMode == 2 || actionMode == 19 || actionMode == 3 || actionMode == 4 || actionMode == 7 || actionMode == 14 || actionMode == 15)
        {
            if(stage == 1)
            {
                frameTicks++;
                if(waitUntil == 0)
                {
                    int effectOffset = 0;
                    if(actionMode == 7)
                    {
                        // Mode 7 resets the input item's stage and shifts every effect by a
                        // quarter cell; the other modes dim the input instead.
                        selected[0].stage = 0;
                        effectOffset = cellSize / 4;
                    } else
                    {
                        selected[0].dimmed = true;
                    }
                    playEffect((short)75, 0, buttonPositions[0][0] + cellSize / 2 + effectOffset, buttonPositions[0][1] + cellSize / 2 + effectOffset, buttonPositions[1][0] + cellSize / 2 + effectOffset, buttonPositions[1][1] + cellSize / 2 + effectOffset);
                    if(selectedItem != null)
                    {
                        // A second effect starts from the badge slot, cellSize+2 above, and
                        // selectedItem is cleared so it is not sent again.
                        playEffect((short)75, 0, buttonPositions[0][0] + cellSize / 2 + effectOffset, buttonPositions[0][1] + cellSize / 2 + effectOffset - cellSize - 2, buttonPositions[1][0] + cellSize / 2 + effectOffset, buttonPositions[1][1] + cellSize / 2 + effectOffset);
                        selectedItem = null;
                    }
                    // The delay here is based on the effect offset. Example: panelWidth 240,
                    // offset 0 and margin 60 give (180/6)<<2 = 120, and 120/5 = 24, so the landing
                    // comes 35 ticks later.
                    waitUntil = frameTicks + 11 + (((super.panelWidth - (effectOffset * 3)) - margin) / 6 << 2) / 5;
                } else
                if(frameTicks >= waitUntil)
                {
                    int effectOffset = 0;
                    if(actionMode == 7)
                        effectOffset = cellSize / 4;
                    playEffect((short)53, 0, buttonPositions[1][0] + cellSize / 2 + effectOffset, buttonPositions[1][1] + cellSize / 2 + effectOffset, buttonPositions[1][0] + cellSize / 2 + effectOffset, buttonPositions[1][1] + cellSize / 2 + effectOffset);
                    stage = 2;
                    frameTicks = 0;
                    waitUntil = 0;
                    if(selected[0] != null)
                        if(actionMode == 7)
                        {
                            // Mode 7 gives the result item the stage held in PacketHandler.mode.
                            selected[1].stage = PacketHandler.mode;
                        } else
                        {
                            // Moves the input item into the result slot, except in mode 4, which
                            // keeps its existing result.
                            if(actionMode != 4)
                                selected[1] = selected[0];
                            if(selected[1] != null)
                                selected[1].dimmed = false;
                            selected[0] = null;
                            selectedItem = null;
                        }
                    if(actionMode == 14)
                    {
                        // Mode 14 puts a fresh copy of the bag entry of category 3 and kind
                        // targetItemId in the result slot; if several match, the last one wins.
                        for(int i = 0; i < inventoryItems.size(); i++)
                        {
                            Item2 item = (Item2)inventoryItems.get(i);
                            if(item.category == 3 && item.kind == targetItemId)
                            {
                                Item2 petItem = new Item2((byte)3, item.kind, item.itemId, (short)0, item.extra, item.stage);
                                selected[1] = petItem;
                            }
                        }

                    }
                }
            } else
            if(stage == 2)
            {
                frameTicks++;
                // Waits 20 ticks after landing, then returns to returnScreen.
                if(frameTicks >= 20)
                {
                    stage = 0;
                    frameTicks = 0;
                    waitUntil = 0;
                    GameState.openScreen(returnScreen);
                }
            }
        } else
        if(actionMode == 12 && stage == 1)
        {
            frameTicks++;
            // Mode 12 plays effects 76 and 53 on its single slot at tick 2 and leaves after 30
            // ticks.
            if(frameTicks == 2)
            {
                playEffect((short)76, 0, buttonPositions[0][0] + cellSize / 2, buttonPositions[0][1] + cellSize / 2, buttonPositions[0][0] + cellSize / 2, buttonPositions[0][1] + cellSize / 2);
                playEffect((short)53, 0, buttonPositions[0][0] + cellSize / 2, buttonPositions[0][1] + cellSize / 2, buttonPositions[0][0] + cellSize / 2, buttonPositions[0][1] + cellSize / 2);
            }
            if(frameTicks >= 30)
            {
                stage = 0;
                frameTicks = 0;
                GameState.openScreen(returnScreen);
            }
        }
    }

    public final void updateState()
    {
        if(actionMode == 2)
        {
            highlighted = false;
            if(selected[0] != null)
            {
                // Mode 2 shows the extra slot only for inputs of tier 4 or more. A lower tier
                // drops any extra item, so it is not sent with the combine.
                if(selected[0].tier >= 4)
                    highlighted = true;
                else
                    selectedItem = null;
            }
        } else
        if(actionMode == 19)
        {
            highlighted = false;
            if(selected[0] != null)
                highlighted = true;
        } else
        if(actionMode == 15)
        {
            highlighted = false;
            if(selected[0] != null)
                highlighted = true;
        }
    }

    public final Widget getButton()
    {
        // Modes 19 and 21 expose no cancel button, matching configure not placing it on the map.
        if(actionMode == 19 || actionMode == 21)
            return null;
        else
            return cancelButton;
    }

    public final void removeItem(short kind)
    {
        // Removes only the first bag entry of that kind, so duplicates remain.
        for(int i = 0; i < inventoryItems.size(); i++)
        {
            Item2 item = (Item2)inventoryItems.get(i);
            if(item.kind == kind)
            {
                inventoryItems.remove(i);
                return;
            }
        }

    }

    public final void refreshButton()
    {
        // Mode 21 toggle: an empty slot gives action 22, which sends gift 2, and a filled slot
        // gives action 23, which sends gift 3.
        if(selected[0] == null)
        {
            mainButton.text = Strings.putIn;
            mainButton.actionId = 22;
        } else
        {
            mainButton.text = Strings.useCharm;
            mainButton.actionId = 23;
        }
    }

    public static void cinitclone()
    {
    }

    public static void clears()
    {
        instance = null;
    }

    /**
     * Registers the class under 2 when it loads, then runs the empty cinitclone.
     */
    static 
    {
        Static.regClass(2);
        cinitclone();
    }
}
