/*
 * Runs a crafting panel built on SkillTable, with craft slots placed to the right of a list area
 * listWidth wide. A mode number picks the slot layout, title and action button, and it also picks
 * which Network request each button sends. setup must run for a mode before anything else, because
 * handleAction, the draw hooks and updateAnimation all index the slotPositions, slots and buttons
 * it creates. handleAction turns button action ids into server requests, and it checks the slots
 * first, showing a message instead of sending when one is empty. Picking from the list (action 0)
 * sends the item, makes it the bonus item, or fills slot 0 locally. While state is 1 or 2,
 * updateAnimation plays effects between slot centres each frame and finally shows message.
 */
package game8;

public final class CraftPanel extends SkillTable
{

    /**
     * Template id that mode 14 looks for among category 3 list items when it fills the result slot
     * after a craft; -1 until set.
     */
    public short targetItemId;
    /**
     * Extra item chosen from the list in modes 2, 15 and 19, drawn above slot 0 and sent with the
     * craft; picking the same template id again clears it, and setup and the craft animation both
     * set it back to null.
     */
    private MainItem bonusItem;
    /**
     * Makes drawBonusSlot draw the extra frame in modes other than 19; updateBonusState sets it
     * from slot 0, and setup sets it for mode 19.
     */
    private boolean showBonusSlot;
    /**
     * Input dialog opened by action 9; action 6 reads the typed amount from it.
     */
    private Dialog quantityDialog;
    public int pendingIndex;
    /**
     * Percentage that drawHints shows in modes 8 and 13.
     */
    public byte successRate;
    public ObjectList menuItems;
    public short resultItemId;
    /**
     * Static reference to a panel; clears() sets it back to null.
     */
    public static CraftPanel instance;
    public String statusText;
    /** Price the server asks the player to confirm (dialog type 2). */
    public short price;

    /**
     * Starts with no target or result item (-1), an empty status text and no bonus frame; layout
     * and buttons come later from setup. The second argument is not read.
     */
    public CraftPanel(byte type, int unused)
    {
        super(type, -1);
        targetItemId = -1;
        pendingIndex = 0;
        successRate = 0;
        menuItems = new ObjectList();
        resultItemId = -1;
        statusText = "";
        showBonusSlot = false;
    }

    /**
     * Lays out the panel for one mode. Calling it again for another mode drops the bonus item and
     * rebuilds slotPositions, slots, the scroller and the buttons.
     */
    public final void setup(byte panelMode, int unused)
    {
        mode = panelMode;
        // The first slot starts one sixth of the free width in from the left. The free width is
        // width minus three buttons and the listWidth.
        int slotX = x + listWidth + ( super.width - buttonWidth * 3 - listWidth) / 6 + 4;
        // Centres one cell vertically: with y 0, height 200 and cellSize 24, slotY is 100 - 12 =
        // 88.
        int slotY = y + height / 2 - cellSize / 2;
        bonusItem = null;
        showBonusSlot = false;
        if(mode == 21)
        {
            // Mode 21 has a single slot, moved right by one and a half cells and down by two
            // thirds of a cell from the base position.
            slotPositions = IntGridFactory.newIntGrid(1, 2);
            slotPositions[0][0] = slotX + (cellSize * 3) / 2;
            slotPositions[0][1] = slotY + (cellSize << 1) / 3;
        } else
        {
            slotPositions = IntGridFactory.newIntGrid(2, 2);
            slotPositions[0][0] = slotX;
            slotPositions[0][1] = slotY;
            // Slot 1 sits four sixths of the free width to the right of slot 0; with the numbers
            // above, 25 << 2 puts it 100 pixels further, at 229.
            slotPositions[1][0] = slotX + (( super.width - buttonWidth * 3 - listWidth) / 6 << 2);
            slotPositions[1][1] = slotY;
            if(mode == 19)
            {
                // Lowers slot 0 by cellSize - 5. drawBonusSlot draws mode 19's bonus frame 2 *
                // cellSize - 5 above slot 0, so the frame lands exactly one cell above slotY.
                slotPositions[0][1] = slotY + cellSize - 5;
            }
        }
        // Integer division, so a listWidth narrower than cellSize gives zero columns. The next line
        // then divides by zero.
        columns = listWidth / cellSize;
        // Scroll height is rows times cellSize, with rows = ceil(spawnLimit / columns). For
        // example, spawnLimit 20 with 4 columns gives 5 rows.
        scroller = new DragScroller(listX, listY, listWidth, listHeight, 0, 0, ((Player.spawnLimit - 1) / columns + 1) * cellSize - listHeight, true);
        // Default buttons. The chain below replaces actionButton for each mode, and the new
        // button's action id decides which handleAction case it runs: mode 1 uses 2, modes 2 and
        // 19 use 3, and mode 21 starts with 22.
        super.okButton = new Button(Strings.selectLabel, 0, this);
        super.actionButton = new Button(Strings.actionLabel, 1, this);
        super.cancelButton = new Button(Strings.modeMenuLabel, 10, this);
        titleText = Strings.defaultTitle;
        // Modes 8 and 14 set no slotCount, so they keep whatever value the field already holds.
        if(mode == 1)
        {
            slotCount = 2;
            super.actionButton = new Button(Strings.mode1Action, 2, this);
            titleText = Strings.mode1Title;
        } else
        if(mode == 21)
        {
            slotCount = 1;
            super.actionButton = new Button(Strings.mode1Action, 22, this);
            titleText = Strings.mode1Title;
        } else
        if(mode == 2)
        {
            slotCount = 4;
            super.actionButton = new Button(Strings.mode2Action, 3, this);
            titleText = Strings.mode2Title;
        } else
        if(mode == 3)
        {
            slotCount = 2;
            super.actionButton = new Button(Strings.mode3Action, 4, this);
            titleText = Strings.mode3Title;
        } else
        if(mode == 4)
        {
            slotCount = 1;
            super.actionButton = new Button(Strings.mode4Action, 5, this);
            secondaryButton = new Button(Strings.allLabel, 8, this);
            titleText = Strings.mode4Title;
        } else
        if(mode == 7)
        {
            slotCount = 3;
            super.actionButton = new Button(Strings.mode7Action, 7, this);
            titleText = Strings.mode7Title;
        } else
        if(mode == 8)
        {
            super.actionButton = new Button(Strings.mode8Action, 12, this);
            titleText = Strings.mode8Title;
        } else
        if(mode == 10)
        {
            slotCount = 2;
            super.actionButton = new Button(Strings.mode10Action, 13, this);
            titleText = Strings.mode10Title;
        } else
        if(mode == 11)
        {
            slotCount = 2;
            super.actionButton = new Button(Strings.mode11Action, 14, this);
            titleText = Strings.mode11Title;
        } else
        if(mode == 12)
        {
            slotCount = 3;
            super.actionButton = new Button(Strings.mode12Action, 15, this);
            titleText = Strings.mode12Title;
            // Mode 12 throws away the layout built above and uses one slot centred in the free
            // width; slots is sized from slotPositions further down, so this mode gets a one-entry
            // slots array.
            slotPositions = IntGridFactory.newIntGrid(1, 2);
            slotPositions[0][0] = x + listWidth + ( super.width - buttonWidth * 3 - listWidth) / 2;
            slotPositions[0][1] = slotY;
        } else
        if(mode == 13)
        {
            slotCount = 1;
            super.actionButton = new Button(Strings.mode12Action, 18, this);
            titleText = Strings.mode13Title;
        } else
        if(mode == 14)
        {
            super.actionButton = new Button(Strings.mode14Action, 19, this);
            titleText = Strings.mode14Title;
        } else
        if(mode == 15)
        {
            slotCount = 5;
            super.actionButton = new Button(Strings.mode2Action, 20, this);
            titleText = Strings.mode2Title;
        } else
        if(mode == 19)
        {
            slotCount = 5;
            super.actionButton = new Button(Strings.mode2Action, 3, this);
            titleText = Strings.mode2Title;
            showBonusSlot = true;
        }
        Widget.placeButton(cancelButton, 2);
        // Modes 19 and 21 leave the Mode (cancel) button out of the button list, and
        // getPrimaryButton returns null for the same two modes.
        if(mode != 19 && mode != 21)
        {
            buttons.add(cancelButton);
        }
        if(GameState.touchMode)
        {
            // Places the action button at the middle of the free width, shifted right by three
            // quarters of a cell, and half a button height plus 10 above the panel's bottom edge.
            super.actionButton.setPlacement(x + listWidth + ( super.width - buttonWidth * 3 - listWidth) / 2 + (cellSize * 3) / 4,
                    y + height - Button.defaultHeight / 2 - 10, null, super.actionButton.label);
            buttons.add(super.actionButton);
            // the close icon on the frame's corner, as the trade window's: action -1 goes back
            closeButton = new Button(Strings.backLabel, -1, this);
            // Puts the close button 15 left of the right edge and at y - 15 + 18, which is 3 below
            // the top.
            closeButton.setPlacement(x + super.width - 15, y - 15 + 10 + 8, ActionBar.closeIcon, "");
            buttons.add(closeButton);
        }
        // One entry per slot position: one slot in modes 12 and 21 and two in every other mode,
        // whatever slotCount says.
        slots = new MainItem[slotPositions.length];
        if(!GameState.touchMode)
        {
            Widget.placeButton(super.actionButton, 0);
            heading.label = new StringBuffer(String.valueOf(Strings.menuLabel)).append(" ").append(Strings.headingSuffix).toString();
            if(mode != 19 && mode != 21)
                centerSoftKey = defaultFocus = cancelButton;
            leftCommand = super.actionButton;
            // once a tap puts the game in touch mode, the soft keys are the buttons paint draws and taps reach
            buttons.add(super.actionButton);
            // The right soft key is a new Back button with action -1, which leaves the panel.
            buttons.add(rightCommand = closeButton = Widget.placeButton(new Button(Strings.backLabel, -1, this), 1));
        }
        if(GameState.isTouchMode())
        {
            focusItem = heading;
            renderable = super.actionButton;
        }
        // The list is rebuilt here only when a list entry is selected, and never in mode 21.
        if(selectedIndex >= 0 && mode != 21)
        {
            rebuildList();
        }
    }

    /**
     * Runs the button or menu entry with the given action id. trigger is the extra value the
     * button was built with: the value sendModeRequest gets for action 11, the request subtype for
     * action 17, and for action 0 the count that applyQuantity also fills. break and return both
     * end the method, since nothing follows the switch.
     */
    public final void handleAction(int action, int trigger)
    {
        // Any action gives the centre key back to Mode; moving in the list makes it Select.
        centerSoftKey = defaultFocus;
        // Puts cancelButton back at the place in the button list that createActionMenu gave to
        // okButton.
        buttons.set(cancelButton, buttons.indexOf(okButton));
        switch(action)
        {
        case -1: 
            if(parentScreen != null)
            {
                // Asks the parent screen to open its own parent; with no parent screen, the main
                // screen is entered instead.
                parentScreen.open(parentScreen.parentScreen);
            } else
            {
                GameState.mainScreen.enter();
            }
            return;

        case 0:
            if(selectedItem == null)
            {
                break;
            }
            // Mode 21 fills slot 0 locally and sends nothing; the request goes out when action 22
            // runs.
            if(mode == 21)
            {
                slots[0] = selectedItem;
                return;
            }
            if(mode == 0)
            {
                Network.getInstance().sendItemAction((byte)0, (byte)0, selectedItem.templateId, selectedItem.category, (short)1);
                return;
            }
            // Mode 4 asks for an amount first. "All" runs action 8 with the whole stack, and the
            // second entry runs action 9, which opens the input dialog.
            if(mode == 4)
            {
                if(secondaryButton == null)
                {
                    secondaryButton = new Button(Strings.allLabel, 8, this);
                }
                ObjectList options = new ObjectList();
                options.add(secondaryButton);
                options.add(new Button(Strings.enterAmountLabel, 9, this));
                GameState.showMenu(Strings.quantityTitle, options, true);
                return;
            }
            if(mode == 7)
            {
                Network.getInstance().sendItemPair((byte)1, selectedItem.templateId, (short)0);
                return;
            }
            if(mode == 8)
            {
                Network.getInstance().sendItemCommand((byte)14, selectedItem.templateId, selectedItem.category, (short)1);
                return;
            }
            if(mode == 13)
            {
                ObjectList options = new ObjectList();
                // Both entries run action 17, which sends their trigger (28 or 29) as the request
                // subtype for the selected item.
                options.add(new Button(Strings.mode13OptionA, 17, 28, this));
                options.add(new Button(Strings.mode13OptionB, 17, 29, this));
                GameState.popupMenu.show(options, 2, Strings.mode13Title);
                return;
            }
            if(mode == 2)
            {
                // In mode 2, a category 3 item is sent to the server. A category 4 item with
                // template id 323 or 339 becomes the bonus item, and any other item ends the case
                // without a request.
                if(selectedItem.category == 3)
                {
                    Network.getInstance().sendCraftRequest(mode, (byte)1, selectedItem.templateId, selectedItem.category, (short)trigger);
                    return;
                }
                if(selectedItem.category == 4)
                {
                    // Selecting the current bonus item again clears it
                    if(bonusItem != null && selectedItem.templateId == bonusItem.templateId)
                    {
                        bonusItem = null;
                        return;
                    }
                    if(selectedItem.templateId != 323 && selectedItem.templateId != 339)
                    {
                        break;
                    }
                    bonusItem = selectedItem;
                    return;
                }
                break;
            }
            if(mode == 19)
            {
                if(selectedItem.category == 3)
                {
                    Network.getInstance().sendCraftRequest(mode, (byte)1, selectedItem.templateId, selectedItem.category, (short)trigger);
                    return;
                }
                if(selectedItem.category == 4)
                {
                    if(bonusItem != null && selectedItem.templateId == bonusItem.templateId)
                    {
                        bonusItem = null;
                        return;
                    }
                    // Mode 19 accepts only template id 457 as its bonus item; any other item
                    // reaches break and nothing is sent.
                    if(selectedItem.templateId == 457)
                    {
                        bonusItem = selectedItem;
                        return;
                    }
                }
                break;
            }
            if(mode == 15)
            {
                if(selectedItem.category == 3)
                {
                    Network.getInstance().sendCraftRequest(mode, (byte)1, selectedItem.templateId, selectedItem.category, (short)trigger);
                    return;
                }
                // Mode 15 takes any category -8 item as its bonus item.
                if(selectedItem.category == -8)
                {
                    if(bonusItem != null && selectedItem.templateId == bonusItem.templateId)
                    {
                        bonusItem = null;
                        return;
                    }
                    bonusItem = selectedItem;
                    return;
                }
                break;
            }
            // Every other mode sends the item with subtype 1, passing trigger as the count.
            Network.getInstance().sendCraftRequest(mode, (byte)1, selectedItem.templateId, selectedItem.category, (short)trigger);
            if((mode == 2 || mode == 3 || mode == 4 || mode == 15) && slots[1] != null)
            {
                slots[1] = null;
            }
            return;

        case 1:
            // The default action button (id 1) is used by modes that set no button of their own,
            // such as mode 0. It sends slot 0 with sendItemAction subtype 1, where picking from
            // the list in mode 0 used subtype 0.
            if(slots[0] == null)
            {
                GameState.showMessage(Strings.noItemSelected);
                return;
            }
            Network.getInstance().sendItemAction((byte)0, (byte)1, slots[0].templateId, slots[0].category, (short)1);
            break;

        case 2:
            if(slots[0] == null)
            {
                GameState.showMessage(Strings.missingFirstItem);
                return;
            }
            if(slots[1] == null)
            {
                GameState.showMessage(Strings.missingSecondItem);
                return;
            }
            // Mode 1's craft sends only the mode and subtype 4; the item fields are zero.
            Network.getInstance().sendCraftRequest(mode, (byte)4, (short)0, (byte)0, (short)0);
            break;

        // Action button of modes 2 and 19; slot 1 is emptied before anything is sent. With no
        // bonus item the subtype is 7, bonus 339 gives subtype 33 and bonus 323 gives 34. In mode
        // 19 the bonus item, which can only be template id 457 there, goes out through
        // sendCraftWithExtra.
        case 3:
            if(slots[0] == null)
            {
                GameState.showMessage(Strings.missingFirstItem);
                return;
            }
            if(slots[1] != null)
            {
                slots[1] = null;
            }
            if(bonusItem != null)
            {
                if(bonusItem.templateId == 339)
                {
                    Network.getInstance().sendCraftRequest(mode, (byte)33, slots[0].templateId, slots[0].category, (short)1);
                    return;
                }
                if(bonusItem.templateId == 323)
                {
                    Network.getInstance().sendCraftRequest(mode, (byte)34, slots[0].templateId, slots[0].category, (short)1);
                    return;
                }
                if(mode == 19)
                {
                    Network.getInstance().sendCraftWithExtra(mode, (byte)7, slots[0].templateId, slots[0].category, (short)1, bonusItem.templateId);
                    return;
                }
                break;
            }
            Network.getInstance().sendCraftRequest(mode, (byte)7, slots[0].templateId, slots[0].category, (short)1);
            break;

        case 4:
            if(slots[0] == null)
            {
                GameState.showMessage(Strings.missingFirstItem);
                return;
            }
            if(slots[1] != null)
            {
                slots[1] = null;
            }
            Network.getInstance().sendCraftRequest(mode, (byte)6, slots[0].templateId, slots[0].category, (short)1);
            break;

        case 5:
            if(slots[0] == null)
            {
                GameState.showMessage(Strings.missingFirstItem);
                return;
            }
            if(slots[1] != null)
            {
                slots[1] = null;
            }
            // Mode 4 sends the whole quantity held in slot 0, with subtype 5.
            Network.getInstance().sendCraftRequest(mode, (byte)5, slots[0].templateId, slots[0].category, slots[0].quantity);
            break;

        case 6:
            // A negative number gives 1. Text that does not parse also gives 1, and so does a
            // dialog that was never opened, because that exception is caught here too. 0 passes
            // through unchanged. Example: "-3" and "abc" give 1, while "500" gives 500, which
            // applyQuantity then caps to the stack size.
            int typedQuantity = 0;
            try
            {
                typedQuantity = Integer.parseInt(quantityDialog.inputField.getText());
                if(typedQuantity < 0)
                {
                    typedQuantity = 1;
                }
            }
            catch(Exception exception)
            {
                typedQuantity = 1;
            }
            applyQuantity(typedQuantity);
            GameState.closeDialog();
            return;

        case 7:
            // Mode 7 needs both slots; with either one empty the case ends without sending and
            // without a message.
            if(slots[0] != null && slots[1] != null)
            {
                Network.getInstance().sendItemPair((byte)2, slots[0].templateId, slots[1].templateId);
            }
            break;

        case 8:
            if(selectedItem != null)
            {
                // "All": asks for the whole stack of the selected item.
                applyQuantity(selectedItem.quantity);
            }
            GameState.closeDialog();
            return;

        case 9:
            GameState.closeDialog();
            // The confirm button runs action 6, which reads this dialog through quantityDialog.
            quantityDialog = GameState.openInputDialog(Strings.quantityTitle, new Button(Strings.confirmLabel, 6, 0, this), true, Strings.mode4Title);
            GameState.activeDialog = quantityDialog;
            return;

        case 10:
            // Mode menu with one entry for each other mode. Each entry runs action 11 with a
            // trigger that is passed on to sendModeRequest: 9 for mode 1's title, 12 for mode 4,
            // 10 for mode 2, 13 for mode 3 and 11 for mode 6.
            ObjectList buttonGroup = new ObjectList();
            if(!GameState.touchMode)
            {
                buttonGroup.add(heading);
            }
            if(mode != 1)
                buttonGroup.add(new Button(Strings.mode1Title, 11, 9, this));
            if(mode != 4)
                buttonGroup.add(new Button(Strings.mode4Title, 11, 12, this));
            // Modes 19 and 15 use mode 2's title, so they hide that entry just as mode 2 does.
            if(mode != 2 && mode != 19 && mode != 15)
                buttonGroup.add(new Button(Strings.mode2Title, 11, 10, this));
            if(mode != 3)
                buttonGroup.add(new Button(Strings.mode3Title, 11, 13, this));
            if(mode != 6)
                buttonGroup.add(new Button(Strings.mode6Title, 11, 11, this));
            GameState.popupMenu.show(buttonGroup, 2, Strings.modeMenuLabel);
            return;

        case 11:
            Network.getInstance().sendModeRequest((byte)trigger, (short)0, (byte)0);
            return;

        case 12:
            // Mode 8 needs both slots but sends only slot 0's id, category and quantity, with
            // command 17. With either slot empty nothing is sent and no message is shown.
            if(slots[0] == null || slots[1] == null)
            {
                break;
            }
            Network.getInstance().sendItemCommand((byte)17, slots[0].templateId, slots[0].category, slots[0].quantity);
            break;

        case 13:
            if(slots[0] == null)
            {
                GameState.showMessage(Strings.missingFirstItem);
                return;
            }
            if(slots[1] == null)
            {
                GameState.showMessage(Strings.missingMaterial);
                return;
            }
            // Mode 10 sends subtype 20 and mode 11 below sends 22; both need an item in slot 0 and
            // a material in slot 1.
            Network.getInstance().sendCraftRequest(mode, (byte)20, (short)0, (byte)0, (short)0);
            break;

        case 14:
            if(slots[0] == null)
            {
                GameState.showMessage(Strings.missingFirstItem);
                return;
            }
            if(slots[1] == null)
            {
                GameState.showMessage(Strings.missingMaterial);
                return;
            }
            Network.getInstance().sendCraftRequest(mode, (byte)22, (short)0, (byte)0, (short)0);
            break;

        case 15:
            if(slots[0] == null)
            {
                GameState.showMessage(Strings.missingFirstItem);
                return;
            }
            // Mode 12 needs only slot 0 and sends subtype 24.
            Network.getInstance().sendCraftRequest(mode, (byte)24, (short)0, (byte)0, (short)0);
            break;

        case 16:
            if(slots[0] == null)
            {
                GameState.showMessage(Strings.missingFirstItem);
                return;
            }
            Network.getInstance().sendCraftRequest(mode, (byte)26, (short)0, (byte)0, (short)0);
            break;

        case 17:
            if(selectedItem != null)
            {
                // trigger comes from the mode 13 popup (28 or 29) and becomes the subtype; the
                // selected item is sent with count 0.
                Network.getInstance().sendCraftRequest(mode, (byte)trigger, selectedItem.templateId, selectedItem.category, (short)0);
            }
            break;

        case 18:
            if(slots[0] == null || slots[1] == null)
            {
                GameState.showMessage(Strings.missingItems);
                return;
            }
            // Mode 13's action button sends subtype 26 once both slots are filled.
            Network.getInstance().sendCraftRequest(mode, (byte)26, (short)0, (byte)0, (short)0);
            break;

        case 19:
            if(slots[0] == null)
            {
                GameState.showMessage(Strings.missingItems);
                return;
            }
            if(slots[1] != null)
            {
                // Mode 14 hides the old result in slot 1 before sending subtype 31;
                // updateAnimation later fills slot 1 with the target item.
                slots[1].hidden = true;
            }
            Network.getInstance().sendCraftRequest(mode, (byte)31, (short)0, (byte)0, (short)0);
            break;
            
        case 20:
            if (slots[0] == null)
            {
                GameState.showMessage(Strings.missingFirstItem);
                return;
            }
            if(slots[1] != null)
            {
                slots[1] = null;
            }
            // Mode 15 sends -1 in the bonus position when no bonus item is chosen.
            if (bonusItem != null)
            {
                Network.getInstance().sendCraftWithBonus(mode, (byte)7, slots[0].templateId, slots[0].category, (short)1, bonusItem.templateId);
            }
            else
            {
                Network.getInstance().sendCraftWithBonus(mode, (byte)7, slots[0].templateId, slots[0].category, (short)1, (short)-1);
            }
            break;
            
        case 22:
            if(slots[0] == null)
            {
                GameState.showMessage(Strings.missingFirstItem);
                return;
            }
            if(mode == 21)
            {
                // Mode 21 sends sendSlotCommand subtype 2 and plays effect 53 in place, with start
                // and end both at slot 0's centre.
                Network.getInstance().sendSlotCommand((byte)2, slots[0].templateId);
                addEffect((short)53, 0,
                    slotPositions[0][0] + cellSize / 2, slotPositions[0][1] + cellSize / 2,
                    slotPositions[0][0] + cellSize / 2, slotPositions[0][1] + cellSize / 2);
                return;
            }
            break;
            
        case 23:
            if(slots[0] == null)
            {
                return;
            }
            if(mode == 21)
            {
                // Once slot 0 is filled, refreshButtonLabels points the action button here, and
                // this press sends subtype 3.
                Network.getInstance().sendSlotCommand((byte)3, slots[0].templateId);
                return;
            }
            break;
            
        default:
            return;
        }
    }

    /**
     * Looks up the list item with the same category and template id as the selection, caps the
     * count to that item's stack and sends it with subtype 1. If no list item matches, nothing is
     * sent. Example: asking for 500 from a stack of 120 sends 120, and asking for 0 sends 0.
     */
    private void applyQuantity(int qty)
    {
        MainItem item = MainItem.findItem(selectedItem.category, selectedItem.templateId, listItems);
        if(item != null)
        {
            int count = qty;
            // Never request more than the stack holds
            if(count > item.quantity)
            {
                count = item.quantity;
            }
            if(selectedItem != null)
            {
                Network.getInstance().sendCraftRequest(mode, (byte)1, selectedItem.templateId, selectedItem.category, (short)count);
            }
        }
    }

    /**
     * Draws the mode's text hints (success rate, bonus effect) at hintX, listY, or in mode 7 the
     * arrow image between the slots.
     */
    @Override
    public final void drawHints(GfxContext g)
    {
        if(mode == 4)
        {
            if(slots[0] != null)
            {
                // Example: id 47 gives 3 and shows rateLabels[4]. For ids 221 and up the base is
                // 221, so 223 gives 2 and shows rateLabels[3].
                int i = (slots[0].templateId - 44) % 6;
                if(slots[0].templateId >= 221)
                {
                    i = (slots[0].templateId - 221) % 6;
                }
                // rateLabels is read at i + 1. Index 0 is never used, and indexes outside the
                // table (past the end, or below 0 for an id under 43) are skipped.
                if(SkillTable.rateLabels != null && i + 1 >= 0 && i + 1 < SkillTable.rateLabels.length)
                {
                    Fonts.TextRenderer.drawString(g, new StringBuffer(String.valueOf(Strings.successRatePrefix)).append(SkillTable.rateLabels[i + 1]).append("%").toString(), hintX, listY, 0);
                }
            }
        } else
        if(mode == 7)
        {
            if(super.state == 0)
            {
                // The image is loaded on the first paint that finds it missing, and drawn from the
                // next paint on.
                if(Widget.arrowImage == null)
                {
                    Widget.arrowImage = Bitmap.load("/interface/muiten.png");
                } else
                {
                    // Draws the 33 by 14 region that starts 20 pixels into the image, at the
                    // middle of the width right of the list less 2, one cell below slot 0.
                    g.drawRegion(Widget.arrowImage, 20, 0, 33, 14, 0, this.x + listWidth + (super.width - listWidth) / 2 - 2, slotPositions[0][1] + cellSize, 33);
                }
            }
        } else
        if(mode == 8)
        {
            if(slots[0] != null)
            {
                Fonts.TextRenderer.drawString(g, new StringBuffer(String.valueOf(Strings.successRatePrefix)).append(successRate).append("%").toString(), hintX, listY, 0);
            }
        } else
        if(mode == 8)
        {
            if(slots[0] != null)
            {
                Fonts.TextRenderer.drawString(g, new StringBuffer(String.valueOf(Strings.successRatePrefix)).append(successRate).append("%").toString(), hintX, listY, 0);
            }
        } else
        if(mode == 11 || mode == 10)
        {
            if(slots[1] != null)
            {
                // Any slot 1 item other than template id 226 shows "< 5".
                String s = "< 5";
                if(slots[1].templateId == 226)
                {
                    s = "25";
                }
                Fonts.TextRenderer.drawString(g, new StringBuffer(String.valueOf(Strings.successRatePrefix)).append(s).append("%").toString(), hintX, listY, 0);
                if(slots[1].templateId >= 221 && slots[1].templateId <= 226)
                {
                    // Template ids 221 to 226 map to stoneEffects[0] to [5], so id 223 shows entry
                    // 2, one line below the rate.
                    Fonts.TextRenderer.drawString(g, new StringBuffer(String.valueOf(Strings.bonusPrefix)).append(Strings.stoneEffects[slots[1].templateId - 221]).toString(), hintX, listY + GameState.lineHeight, 0);
                }
            }
        } else
        if(mode == 13 && slots[0] != null && slots[1] != null)
        {
            Fonts.TextRenderer.drawString(g, new StringBuffer(String.valueOf(Strings.successRatePrefix)).append(successRate).append("%").toString(), hintX, listY, 0);
        }
    }

    /**
     * In mode 19 the frame is drawn every time, 2 * cellSize - 5 above slot 0, which is one cell
     * above slotY after setup's shift. In other modes it is drawn only while showBonusSlot is set,
     * cellSize + 3 above slot 0. The bonus item's icon goes at the frame's centre.
     */
    @Override
    public final void drawBonusSlot(GfxContext g)
    {
        if(mode == 19)
        {
            Widget.drawFrame(g, slotPositions[0][0], slotPositions[0][1] - 2 * cellSize + 5, cellSize, cellSize, (byte)1, 3);
            if(bonusItem != null)
            {
                bonusItem.drawItem(g, slotPositions[0][0] + cellSize / 2, slotPositions[0][1] + cellSize / 2 - 2 * cellSize + 5, cellSize, 0, bonusItem.iconRow, (short)1);
            }
        } else
        if(showBonusSlot)
        {
            Widget.drawFrame(g, slotPositions[0][0], slotPositions[0][1] - cellSize - 3, cellSize, cellSize, (byte)1, 3);
            if(bonusItem != null)
            {
                bonusItem.drawItem(g, slotPositions[0][0] + cellSize / 2, slotPositions[0][1] + cellSize / 2 - cellSize - 3, cellSize, 0, bonusItem.iconRow, (short)1);
            }
        }
    }

    @Override
    public final void drawHighlight(GfxContext g, int itemX, int itemY, MainItem item)
    {
        // Marks the list entry that matches slot 0 by both template id and category.
        if(slots[0] != null && slots[0].templateId == item.templateId && slots[0].category == item.category)
        {
            g.drawImage(Widget.selectionImage, itemX, itemY - cellSize / 2 + 2, 36);
        }
    }

    /**
     * No item is blocked in this panel.
     */
    @Override
    public final boolean isBlocked(short id, byte item)
    {
        return false;
    }

    public final void refresh()
    {
        listDirty = false;
        rebuildList();
    }

    /**
     * Makes the entry at selectedIndex the selected item and turns the centre key into Select,
     * putting okButton in cancelButton's place in the button list (handleAction swaps it back).
     * Returns the selected item's stored list. If the entry is null, the earlier selectedItem is
     * kept, and if there is none at all the result is null.
     */
    public final ObjectList createActionMenu()
    {
        MainItem m = (MainItem)listItems.get(selectedIndex);

        ObjectList list = null;
        if(m != null)
        {
            selectedItem = m;
            okButton.label = Strings.selectLabel;
            okButton.state = 1;
            centerSoftKey = okButton;
            buttons.set(Widget.placeButton(okButton, 2), buttons.indexOf(cancelButton));
        }
        if(selectedItem != null)
        {
            list = selectedItem.getStoredList();
        }
        return list;
    }

    /**
     * Advances the craft animation by one frame. state 1 means the item is flying from slot 0
     * to slot 1, and state 2 means the result is being held before the message.
     */
    @Override
    public final void updateAnimation()
    {
        // Mode 0 runs its checks only on every fifth frame, and at the end it goes straight back
        // to state 0 without showing a message.
        if(mode == 0)
        {
            if(state != 1)
            {
                return;
            }
            frameCount++;
            if(frameCount % 5 == 0)
            {
                if(timer == 0)
                {
                    addEffect((short)75, 0,
                        slotPositions[0][0] + cellSize/2, slotPositions[0][1] + cellSize/2,
                        slotPositions[1][0] + cellSize/2, slotPositions[1][1] + cellSize/2);
                    slots[0].hidden = true;

                    // The move lasts 11 frames plus a fifth of the distance between the slots.
                    // Example: a free width of 150 gives 25 << 2 = 100, which is 20 frames;
                    // started at frame 5 the timer is 36, and since checks run only on multiples
                    // of 5, the landing happens at frame 40.
                    timer = frameCount + 11 + ((width - buttonWidth * 3 - listWidth) / 6 << 2) / 5;
                    return;
                }
                if(frameCount >= timer)
                {
                    addEffect((short)53, 0,
                        slotPositions[1][0] + cellSize/2, slotPositions[1][1] + cellSize/2,
                        slotPositions[1][0] + cellSize/2, slotPositions[1][1] + cellSize/2);
                    state = 0;
                    frameCount = 0;
                    timer = 0;

                    slots[0] = null;
                    if(slots[1] != null)
                        slots[1].hidden = false;
                }
            }
        }
        else if(mode == 1 || mode == 10 || mode == 11 || mode == 13 || mode == 8 || mode == 21)
        {
            updateSlots();
        }
        else if(mode == 2 || mode == 19 || mode == 3 || mode == 4 || mode == 7 || mode == 14 || mode == 15)
        {
            // Modes 2, 19, 3, 4, 7, 14 and 15: in state 1 slot 0 and the bonus item fly to slot 1,
            // then state 2 holds the result before the message.
            if(state == 1)
            {
                this.frameCount++;
                if(this.timer == 0)
                {
                    int offset = 0;
                    if(this.mode == 7)
                    {
                        // Mode 7 keeps slot 0 visible with its enhance reset to 0, and shifts
                        // every effect point by a quarter cell.
                        slots[0].enhance = 0;
                        offset = this.cellSize / 4;
                    }
                    else
                    {
                        slots[0].hidden = true;
                    }
                    addEffect((short)75, 0,
                        this.slotPositions[0][0] + this.cellSize/2 + offset,
                        this.slotPositions[0][1] + this.cellSize/2 + offset,
                        this.slotPositions[1][0] + this.cellSize/2 + offset,
                        this.slotPositions[1][1] + this.cellSize/2 + offset);
                    if(this.bonusItem != null)
                    {
                        // The bonus item's path starts a cell plus 2 above slot 0 and ends at slot
                        // 1; the bonus is dropped as soon as it starts moving.
                        addEffect((short)75, 0,
                            this.slotPositions[0][0] + this.cellSize/2 + offset,
                            this.slotPositions[0][1] + this.cellSize/2 + offset - this.cellSize - 2,
                            this.slotPositions[1][0] + this.cellSize/2 + offset,
                            this.slotPositions[1][1] + this.cellSize/2 + offset);
                        this.bonusItem = null;
                    }
                    // Example: width 400, listWidth 100 and offset 0 give 300 / 6 = 50, then 50 <<
                    // 2 = 200 and 200 / 5 = 40, so a move started at frame 1 has timer 52. In mode
                    // 7 with cellSize 24, offset 6 gives 282 / 6 = 47, then 188 / 5 = 37, so the
                    // timer is 49.
                    this.timer = this.frameCount + 11 + ((this.width - offset*3 - this.listWidth)/6 << 2) / 5;
                }
                else if(this.frameCount >= this.timer)
                {
                    int offset = this.mode == 7 ? this.cellSize / 4 : 0;
                    addEffect((short)53, 0,
                        this.slotPositions[1][0] + this.cellSize/2 + offset,
                        this.slotPositions[1][1] + this.cellSize/2 + offset,
                        this.slotPositions[1][0] + this.cellSize/2 + offset,
                        this.slotPositions[1][1] + this.cellSize/2 + offset);
                    this.state = 2;
                    this.frameCount = 0;
                    this.timer = 0;
                    // If slot 0 is already empty when the move ends, the slots are left as they
                    // are.
                    if(slots[0] != null)
                    {
                        if(this.mode == 7)
                        {
                            // Mode 7 leaves both items in place and copies the enhance level from
                            // PacketHandler.resultEnhance into slot 1.
                            slots[1].enhance = (byte) PacketHandler.resultEnhance;
                        }
                        else
                        {
                            // Mode 4 keeps its own slot 1 item; the other modes move slot 0 into
                            // slot 1.
                            if (this.mode != 4)
                                slots[1] = slots[0];
                            if(slots[1] != null)
                                slots[1].hidden = false;
                            slots[0] = null;
                            this.bonusItem = null;
                        }
                    }
                    if(this.mode == 14)
                    {
                        // Show the target item from the inventory in the result slot
                        for (int i = 0; i < this.listItems.size(); i++)
                        {
                            MainItem m = (MainItem)this.listItems.get(i);
                            // The loop does not stop at a match, so the last matching list item
                            // ends up in slot 1. If none matches, slot 1 keeps what the step above
                            // left there.
                            if(m.category == 3 && m.templateId == this.targetItemId)
                            {
                                slots[1] = new MainItem((byte)3, m.templateId, m.bonus, (short)0, m.iconRow, m.enhance);
                            }
                        }
                    }
                }
            }
            else if(this.state == 2)
            {
                this.frameCount++;
                // The result is held for 20 frames before message is shown.
                if(this.frameCount >= 20)
                {
                    this.state = 0;
                    this.frameCount = 0;
                    this.timer = 0;
                    GameState.showMessage(this.message);
                }
            }
        }
        else if(mode == 12)
        {
            if(state == 1)
            {
                frameCount++;
                // Testing for exactly frame 2 plays effects 76 and 53 on slot 0 only once. At
                // frame 30 the state goes back to 0 and message is shown.
                if(frameCount == 2)
                {
                    addEffect((short)76, 0,
                        slotPositions[0][0] + cellSize/2, slotPositions[0][1] + cellSize/2,
                        slotPositions[0][0] + cellSize/2, slotPositions[0][1] + cellSize/2);
                    addEffect((short)53, 0,
                        slotPositions[0][0] + cellSize/2, slotPositions[0][1] + cellSize/2,
                        slotPositions[0][0] + cellSize/2, slotPositions[0][1] + cellSize/2);
                }
                if(frameCount >= 30)
                {
                    state = 0;
                    frameCount = 0;
                    GameState.showMessage(message);
                }
            }
        }
    }

    /**
     * Recomputes showBonusSlot from slot 0. Mode 2 shows the frame only for an item with enhance 4
     * or more, and drops a bonus chosen for a lower one: enhance 3 hides the frame and clears
     * bonusItem, while enhance 4 keeps both. With slot 0 empty the frame is hidden but bonusItem
     * is kept. Modes 19 and 15 show the frame whenever slot 0 is filled, and other modes leave the
     * flag unchanged.
     */
    public final void updateBonusState()
    {
        if(mode == 2)
        {
            showBonusSlot = false;
            if(slots[0] != null)
            {
                if(slots[0].enhance >= 4)
                {
                    showBonusSlot = true;
                    return;
                }
                bonusItem = null;
            }
        }
        else if(mode == 19)
        {
            showBonusSlot = false;
            if(slots[0] != null)
            {
                showBonusSlot = true;
            }
        }
        else if(mode == 15)
        {
            showBonusSlot = false;
            if(slots[0] != null)
            {
                showBonusSlot = true;
            }
        }
    }

    /**
     * Null in modes 19 and 21, which setup also leaves out of the button list.
     */
    @Override
    public final Button getPrimaryButton()
    {
        if(mode == 19 || mode == 21)
        {
            return null;
        }
        return cancelButton;
    }

    /**
     * Removes only the first list item with that template id, whatever its category.
     */
    public final void removeItemById(short id)
    {
        for(int i = 0; i < listItems.size(); i++)
        {
            MainItem m = (MainItem)listItems.get(i);
            if(m.templateId == id)
            {
                listItems.removeAt(i);
                return;
            }
        }
    }

    /**
     * Toggles mode 21's action button: with slot 0 empty it runs action 22, otherwise action 23
     * under mode 3's action label.
     */
    public final void refreshButtonLabels()
    {
        if(slots[0] == null)
        {
            actionButton.label = Strings.mode1Action;
            actionButton.actionId = 22;
        }
        else
        {
            actionButton.label = Strings.mode3Action;
            actionButton.actionId = 23;
        }
    }

    public static void cinitclone() {
    }

    public static void clears()
    {
        // Drops only the static reference; the panel object itself keeps its state.
        CraftPanel.instance = null;
    }

    static
    {
        Static.regClass(2);
        cinitclone();
    }

}
