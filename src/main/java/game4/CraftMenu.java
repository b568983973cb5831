/*
 * Runs a crafting dialog whose behaviour is chosen by a mode number. `setup` uses the mode to set
 * the slot positions, the slot count and the code of the action button. `onButton` turns each
 * button code into a check of the shared static `DialogScreen.slots` array, followed by a network
 * request or a local change to the selection. `update` plays the effect animation that moves items
 * between slots after a request and then shows the queued message. Layout, slots, the selected
 * item and the animation counters live in `DialogScreen` fields, so `setup` must run before any
 * paint, update or button method reads `positions` or `slots`.
 */
package game4;

public final class CraftMenu extends DialogScreen {
    static {
        // Registers the class and then calls `initStatics`, whose body is empty, so only the
        // registration has any effect here.
        Static.regClass(2);
        initStatics();
    }
    /**
     * Shared reference to a menu instance; `clearInstance` sets it back to null.
     */
    public static CraftMenu instance;
    /**
     * Item id that the mode 14 animation looks for among type 3 entries of `itemList` when it
     * rebuilds the result slot; -1 means none.
     */
    public short targetItemId = -1;
    /**
     * Optional extra item chosen by selecting it in modes 2, 19 or 15; choosing the same id again
     * clears it. Case 3 and case 20 read it to pick the request, and `paintCatalyst` draws it.
     * `setup` and the finishing animation clear it.
     */
    private Item catalystItem;
    /**
     * Whether `paintCatalyst` draws the extra frame outside mode 19; `refreshCatalyst` sets it per
     * mode, and `setup` forces it to true for mode 19.
     */
    private boolean catalystReady = false;
    /**
     * Input dialog opened by case 9; case 6 reads its text when the confirm button is pressed, so
     * case 9 must have run first.
     */
    private Dialog quantityInput;
    public int extraCounter = 0;
    /**
     * Percentage drawn by `paintInfo` in modes 8 and 13.
     */
    public byte successRate = 0;
    public ObjectList menuItems = new ObjectList();
    public short pendingId = -1;
    public String statusText = "";

    /**
     * Hands the type to `DialogScreen` with -1 as its second argument; the layout is built later
     * by `setup`.
     */
    public CraftMenu(byte type, int index) {
        super(type, -1);
    }

    /**
     * The leftover width is `totalWidth - 3*slotWidth - width`, and a sixth of it is the gap unit.
     * Example: x=10, width=100, totalWidth=280, slotWidth=20 gives leftover 120 and gap 20, so n2
     * = 10+100+20+4 = 134. n3 centers a cell vertically in the dialog.
     */
    public final void setup(final byte mode, final int n) {
        this.mode = mode;
        final int n2 = super.x + super.width + (super.totalWidth - super.slotWidth * 3 - super.width) / 6 + 4;
        final int n3 = super.y + super.totalHeight / 2 - super.cellSize / 2;
        this.catalystItem = null;
        this.catalystReady = false;
        // Mode 21 has a single slot, shifted 1.5 cells right and two thirds of a cell down; with
        // cellSize 24 that is +36 and +16.
        if (mode == 21) {
            (this.positions = ArrayUtil.newGrid(1, 2))[0][0] = n2 + super.cellSize * 3 / 2;
            this.positions[0][1] = n3 + (super.cellSize << 1) / 3;
        }
        else {
            (this.positions = ArrayUtil.newGrid(2, 2))[0][0] = n2;
            this.positions[0][1] = n3;
            this.positions[1][0] = n2 + ((super.totalWidth - super.slotWidth * 3 - super.width) / 6 << 2);
            this.positions[1][1] = n3;
            if (mode == 19) {
                // In mode 19 the source slot drops by cellSize-5, so the catalyst frame that
                // `paintCatalyst` draws 2*cellSize-5 above it ends exactly one cell above n3.
                this.positions[0][1] = n3 + super.cellSize - 5;
            }
        }
        // Number of list items per row; width 100 and cellSize 24 give 4.
        super.rowCount = super.width / super.cellSize;
        // Scroll range is the rows needed for `AutoPlayer.maxSize` items, times cellSize, minus
        // the visible height. Example: maxSize 30 and 4 per row give (29/4+1) = 8 rows, 8*24 =
        // 192, 192-100 = 92. If everything fits, the range is zero or negative.
        final int n4 = ((AutoPlayer.maxSize - 1) / super.rowCount + 1) * super.cellSize - super.height;
        super.scrollBar = new ScrollDragger(resources, super.textX, super.width, super.height, 0, 0, n4, true);
        // The numbers given to these buttons match the case labels in `onButton`; for instance 10
        // opens the function switcher.
        super.firstButton = new Button(Strings.selectItemLabel, 0, this);
        super.actionButton = new Button(Strings.defaultActionLabel, 1, this);
        this.cancelButton = new Button(Strings.moreLabel, 10, this);
        super.message = Strings.defaultHint;
        // Each branch replaces the action button with its own code: mode 1→2, 21→22, 2→3, 3→4,
        // 4→5, 7→7, 8→12, 10→13, 11→14, 12→15, 13→18, 14→19, 15→20 and 19→3. Modes 8 and 14 leave
        // `slotCount` as it was, and any other mode keeps the code 1 button.
        if (mode == 1) {
            super.slotCount = 2;
            super.actionButton = new Button(Strings.mode1ActionLabel, 2, this);
            super.message = Strings.mode1Title;
        }
        else if (mode == 21) {
            super.slotCount = 1;
            super.actionButton = new Button(Strings.mode1ActionLabel, 22, this);
            super.message = Strings.mode1Title;
        }
        else if (mode == 2) {
            super.slotCount = 4;
            super.actionButton = new Button(Strings.mode2ActionLabel, 3, this);
            super.message = Strings.mode2Title;
        }
        else if (mode == 3) {
            super.slotCount = 2;
            super.actionButton = new Button(Strings.mode3ActionLabel, 4, this);
            super.message = Strings.mode3Title;
        }
        else if (mode == 4) {
            super.slotCount = 1;
            super.actionButton = new Button(Strings.mode4ActionLabel, 5, this);
            // Only mode 4 gets the code 8 "all quantity" button here; case 0 creates it later if
            // it is still missing.
            super.extraButton = new Button(Strings.allQuantityLabel, 8, this);
            super.message = Strings.mode4Title;
        }
        else if (mode == 7) {
            super.slotCount = 3;
            super.actionButton = new Button(Strings.mode7ActionLabel, 7, this);
            super.message = Strings.mode7Title;
        }
        else if (mode == 8) {
            super.actionButton = new Button(Strings.mode8ActionLabel, 12, this);
            super.message = Strings.mode8Title;
        }
        else if (mode == 10) {
            super.slotCount = 2;
            super.actionButton = new Button(Strings.mode10ActionLabel, 13, this);
            super.message = Strings.mode10Title;
        }
        else if (mode == 11) {
            super.slotCount = 2;
            super.actionButton = new Button(Strings.mode11ActionLabel, 14, this);
            super.message = Strings.mode11Title;
        }
        else if (mode == 12) {
            super.slotCount = 3;
            super.actionButton = new Button(Strings.mode12ActionLabel, 15, this);
            super.message = Strings.mode12Title;
            (this.positions = ArrayUtil.newGrid(1, 2))[0][0] = super.x + super.width + (super.totalWidth - super.slotWidth * 3 - super.width) / 2;
            this.positions[0][1] = n3;
        }
        else if (mode == 13) {
            super.slotCount = 1;
            super.actionButton = new Button(Strings.mode12ActionLabel, 18, this);
            super.message = Strings.mode13Title;
        }
        else if (mode == 14) {
            super.actionButton = new Button(Strings.mode14ActionLabel, 19, this);
            super.message = Strings.mode14Title;
        }
        else if (mode == 15) {
            super.slotCount = 5;
            super.actionButton = new Button(Strings.mode2ActionLabel, 20, this);
            super.message = Strings.mode2Title;
        }
        else if (mode == 19) {
            // Mode 19 shares action code 3 with mode 2; case 3 then checks the mode itself to send
            // the catalyst request. The frame is marked ready at once so it is visible before any
            // item is placed.
            super.slotCount = 5;
            super.actionButton = new Button(Strings.mode2ActionLabel, 3, this);
            super.message = Strings.mode2Title;
            this.catalystReady = true;
        }
        // The cancel button always gets soft key 2. In modes 19 and 21 it is neither animated nor
        // made the default, and `getButton` returns null for these modes.
        Widget.assignSoftKey(this.cancelButton, 2);
        if (mode != 19 && mode != 21) {
            Animation.register(this.cancelButton);
        }
        if (GameState.touchMode) {
            // In touch mode the action button is centered under the slot area, half a button
            // height plus 10 pixels above the bottom edge.
            super.actionButton.place(super.x + super.width + (super.totalWidth - super.slotWidth * 3 - super.width) / 2 + super.cellSize * 3 / 4, super.y + super.totalHeight - Button.defaultHeight / 2 - 10, null, super.actionButton.label);
            Animation.register(super.actionButton);
        }
        // The slot array is static, so it is shared by every `DialogScreen`. Its length follows
        // `positions`: 1 for modes 21 and 12, otherwise 2.
        DialogScreen.slots = new Item[this.positions.length];
        if (!GameState.touchMode) {
            Widget.assignSoftKey(super.actionButton, 1);
            // Without touch, the action button takes soft key 1 and becomes the active button, and
            // the title joins its prefix and suffix with a space.
            super.titleLabel.label = new StringBuffer().append(Strings.titlePrefix).append(" ").append(Strings.titleSuffix).toString();
            if (mode != 19 && mode != 21) {
                super.defaultButton = this.cancelButton;
            }
            super.activeButton = super.actionButton;
        }
        if (GameState.hasFocusNavigation()) {
            super.headerLabel = super.titleLabel;
            super.focusButton = super.actionButton;
        }
        // Rebuilds the item layout right away when an item index is already pending; mode 21 skips
        // this.
        if (super.pendingIndex >= 0 && mode != 21) {
            this.rebuildLayout();
        }
    }

    /**
     * n is the button code and n2 is an extra value: the function id for code 11, a count for code
     * 0 and the sub-action byte for code 17. Cases that reach `break` end without sending
     * anything.
     */
    public final void onButton(final int n, final int n2) {
        switch (n) {
            default:
                break;
            case 10: {
                // offer switching to the other crafting functions
                final ObjectList list = new ObjectList();
                // Without touch, the title label comes first in the popup.
                if (!GameState.touchMode) {
                    list.add(super.titleLabel);
                }
                // Every entry uses code 11, with the function id (9, 12, 10, 13 or 11) as n2. The
                // entry for the current mode is left out, and modes 19 and 15 also drop the mode 2
                // entry.
                if (super.mode != 1) {
                    list.add(new Button(Strings.mode1Title, 11, 9, this));
                }
                if (super.mode != 4) {
                    list.add(new Button(Strings.mode4Title, 11, 12, this));
                }
                if (super.mode != 2 && super.mode != 19 && super.mode != 15) {
                    list.add(new Button(Strings.mode2Title, 11, 10, this));
                }
                if (super.mode != 3) {
                    list.add(new Button(Strings.mode3Title, 11, 13, this));
                }
                if (super.mode != 6) {
                    list.add(new Button(Strings.mode6Title, 11, 11, this));
                }
                GameState.popupMenu.show(list, 2, Strings.moreLabel);
                return;
            }
            case -1: {
                // Back: shows the parent's own parent if there is a parent, otherwise reactivates
                // the main screen.
                if (super.parent != null) {
                    super.parent.showScreen(super.parent.parent);
                    return;
                }
                GameState.mainScreen.activate();
                break;
            }
            case 19: {
                // Code of the mode 14 action. It needs an item in slot 0, hides the item shown in
                // slot 1, then sends sub-action 31 with no item arguments.
                if (DialogScreen.slots[0] == null) {
                    GameState.showMessage(Strings.missingItemsMessage);
                    return;
                }
                if (DialogScreen.slots[1] != null) {
                    DialogScreen.slots[1].hidden = true;
                }
                Network.getInstance().sendCraftAction(super.mode, (byte)31, (short)0, (byte)0, (short)0);
                return;
            }
            case 18: {
                // Mode 13 action: both slots must be filled before sub-action 26 is sent.
                if (DialogScreen.slots[0] == null || DialogScreen.slots[1] == null) {
                    GameState.showMessage(Strings.missingItemsMessage);
                    return;
                }
                Network.getInstance().sendCraftAction(super.mode, (byte)26, (short)0, (byte)0, (short)0);
                return;
            }
            case 11: {
                // Asks the server to open another function; n2 comes from the switcher entries
                // above.
                Network.getInstance().sendOpenFunction((byte)n2, (short)0, (byte)0);
                return;
            }
            case 8: {
                // Requests the selected item's full count; `sendCraftCount` limits it to stock.
                // The choice dialog is closed even when nothing is selected.
                if (super.selectedItem != null) {
                    this.sendCraftCount(super.selectedItem.count);
                }
                GameState.closeDialog();
                return;
            }
            case 0: {
                // Selecting an item from the list; what happens next depends on the mode.
                if (super.selectedItem == null) {
                    break;
                }
                if (super.mode == 21) {
                    // Mode 21 only puts the item in the slot locally; `updateSlotHint` then
                    // decides which action the button sends.
                    DialogScreen.slots[0] = super.selectedItem;
                    return;
                }
                if (super.mode == 0) {
                    Network.getInstance().sendSlotAction((byte)0, (byte)0, super.selectedItem.itemId, super.selectedItem.type, (short)1);
                    return;
                }
                if (super.mode == 4) {
                    // Mode 4 asks for a quantity: code 8 crafts everything in stock, code 9 opens
                    // a number input.
                    if (super.extraButton == null) {
                        super.extraButton = new Button(Strings.allQuantityLabel, 8, this);
                    }
                    final ObjectList list = new ObjectList();
                    list.add(super.extraButton);
                    list.add(new Button(Strings.customQuantityLabel, 9, this));
                    GameState.showChoice(Strings.quantityTitle, list, true);
                    return;
                }
                if (super.mode == 7) {
                    Network.getInstance().sendItemPair((byte)1, super.selectedItem.itemId, (short)0);
                    return;
                }
                if (super.mode == 8) {
                    Network.getInstance().sendItemCommand((byte)14, super.selectedItem.itemId, super.selectedItem.type, (short)1);
                    return;
                }
                if (super.mode == 13) {
                    // Mode 13 offers two options; both use code 17 and carry sub-action 28 or 29
                    // as n2.
                    final ObjectList list = new ObjectList();
                    list.add(new Button(Strings.mode13FirstOption, 17, 28, this));
                    list.add(new Button(Strings.mode13SecondOption, 17, 29, this));
                    GameState.popupMenu.show(list, 2, Strings.mode13Title);
                    return;
                }
                // For modes 2, 19 and 15, type 3 items go to the server as sub-action 1 with count
                // n2. Type 4 items (type -8 in mode 15) toggle the catalyst instead. Mode 2
                // accepts only ids 323 or 339, mode 19 only 457, and mode 15 any type -8 item;
                // other items in these modes send nothing.
                if (super.mode == 2) {
                    if (super.selectedItem.type == 3) {
                        Network.getInstance().sendCraftAction(super.mode, (byte)1, super.selectedItem.itemId, super.selectedItem.type, (short)n2);
                        return;
                    }
                    if (super.selectedItem.type == 4) {
                        if (this.catalystItem != null && super.selectedItem.itemId == this.catalystItem.itemId) {
                            this.catalystItem = null;
                            return;
                        }
                        if (super.selectedItem.itemId == 323 || super.selectedItem.itemId == 339) {
                            this.catalystItem = super.selectedItem;
                            return;
                        }
                    }
                }
                else if (super.mode == 19) {
                    if (super.selectedItem.type == 3) {
                        Network.getInstance().sendCraftAction(super.mode, (byte)1, super.selectedItem.itemId, super.selectedItem.type, (short)n2);
                        return;
                    }
                    if (super.selectedItem.type == 4) {
                        if (this.catalystItem != null && super.selectedItem.itemId == this.catalystItem.itemId) {
                            this.catalystItem = null;
                            return;
                        }
                        if (super.selectedItem.itemId == 457) {
                            this.catalystItem = super.selectedItem;
                            return;
                        }
                    }
                }
                else if (super.mode == 15) {
                    if (super.selectedItem.type == 3) {
                        Network.getInstance().sendCraftAction(super.mode, (byte)1, super.selectedItem.itemId, super.selectedItem.type, (short)n2);
                        return;
                    }
                    if (super.selectedItem.type == -8) {
                        if (this.catalystItem != null && super.selectedItem.itemId == this.catalystItem.itemId) {
                            this.catalystItem = null;
                            return;
                        }
                        this.catalystItem = super.selectedItem;
                        return;
                    }
                }
                else {
                    // Every other mode sends the item as sub-action 1 with count n2, then drops an
                    // earlier result from slot 1 so it does not stay on screen.
                    Network.getInstance().sendCraftAction(super.mode, (byte)1, super.selectedItem.itemId, super.selectedItem.type, (short)n2);
                    if ((super.mode == 2 || super.mode == 3 || super.mode == 4 || super.mode == 15) && DialogScreen.slots[1] != null) {
                        DialogScreen.slots[1] = null;
                    }
                }
                break;
            }
            case 23: {
                // The code set by `updateSlotHint` once mode 21 has an item; it sends slot command
                // 3 with that item's id.
                if (DialogScreen.slots[0] != null && super.mode == 21) {
                    Network.getInstance().sendSlotCommand((byte)3, DialogScreen.slots[0].itemId);
                    return;
                }
                break;
            }
            case 22: {
                if (DialogScreen.slots[0] == null) {
                    GameState.showMessage(Strings.noMainItemMessage);
                    return;
                }
                if (super.mode == 21) {
                    // Mode 21 sends slot command 2 and plays effect 53 with the same start and end
                    // point, the center of the single slot.
                    Network.getInstance().sendSlotCommand((byte)2, DialogScreen.slots[0].itemId);
                    this.playEffect((short)53, 0, super.positions[0][0] + super.cellSize / 2, super.positions[0][1] + super.cellSize / 2, super.positions[0][0] + super.cellSize / 2, super.positions[0][1] + super.cellSize / 2);
                    return;
                }
                break;
            }
            case 13: {
                // Mode 10 action: needs a main item and a material, then sends sub-action 20.
                if (DialogScreen.slots[0] == null) {
                    GameState.showMessage(Strings.noMainItemMessage);
                    return;
                }
                if (DialogScreen.slots[1] == null) {
                    GameState.showMessage(Strings.noMaterialMessage);
                    return;
                }
                Network.getInstance().sendCraftAction(super.mode, (byte)20, (short)0, (byte)0, (short)0);
                return;
            }
            case 15: {
                // Mode 12 action: needs only slot 0 and sends sub-action 24.
                if (DialogScreen.slots[0] == null) {
                    GameState.showMessage(Strings.noMainItemMessage);
                    return;
                }
                Network.getInstance().sendCraftAction(super.mode, (byte)24, (short)0, (byte)0, (short)0);
                return;
            }
            case 17: {
                // Sends the sub-action chosen in the mode 13 popup, passed as n2, together with
                // the selected item.
                if (super.selectedItem != null) {
                    Network.getInstance().sendCraftAction(super.mode, (byte)n2, super.selectedItem.itemId, super.selectedItem.type, (short)0);
                    return;
                }
                break;
            }
            case 14: {
                // Mode 11 action: needs both slots and sends sub-action 22.
                if (DialogScreen.slots[0] == null) {
                    GameState.showMessage(Strings.noMainItemMessage);
                    return;
                }
                if (DialogScreen.slots[1] == null) {
                    GameState.showMessage(Strings.noMaterialMessage);
                    return;
                }
                Network.getInstance().sendCraftAction(super.mode, (byte)22, (short)0, (byte)0, (short)0);
                return;
            }
            case 12: {
                // Mode 8 action: with either slot empty nothing is sent and no message is shown.
                // Otherwise item command 17 carries slot 0's id, type and count.
                if (DialogScreen.slots[0] == null || DialogScreen.slots[1] == null) {
                    break;
                }
                Network.getInstance().sendItemCommand((byte)17, DialogScreen.slots[0].itemId, DialogScreen.slots[0].type, DialogScreen.slots[0].count);
                return;
            }
            case 7: {
                // Mode 7 sends the ids of both slots as a pair; with either slot empty it does
                // nothing.
                if (DialogScreen.slots[0] != null && DialogScreen.slots[1] != null) {
                    Network.getInstance().sendItemPair((byte)2, DialogScreen.slots[0].itemId, DialogScreen.slots[1].itemId);
                    return;
                }
                break;
            }
            case 16: {
                // Needs slot 0 and sends sub-action 26, the same value as the mode 13 action.
                if (DialogScreen.slots[0] == null) {
                    GameState.showMessage(Strings.noMainItemMessage);
                    return;
                }
                Network.getInstance().sendCraftAction(super.mode, (byte)26, (short)0, (byte)0, (short)0);
                return;
            }
            case 9: {
                // Replaces the choice dialog with a number input whose confirm button has code 6.
                // It is kept in `quantityInput` and made the current dialog so case 6 can read it.
                GameState.closeDialog();
                this.quantityInput = GameState.showInputDialog(Strings.quantityTitle, new Button(Strings.confirmLabel, 6, 0, this), true, Strings.mode4Title);
                GameState.currentDialog = this.quantityInput;
                return;
            }
            case 4: {
                // Mode 3 action: clears slot 1, then sends sub-action 6 for one unit of slot 0.
                if (DialogScreen.slots[0] == null) {
                    GameState.showMessage(Strings.noMainItemMessage);
                    return;
                }
                if (DialogScreen.slots[1] != null) {
                    DialogScreen.slots[1] = null;
                }
                Network.getInstance().sendCraftAction(super.mode, (byte)6, DialogScreen.slots[0].itemId, DialogScreen.slots[0].type, (short)1);
                return;
            }
            case 3: {
                // Modes 2 and 19 use this action. A catalyst with id 339 sends sub-action 33 and
                // id 323 sends 34. In mode 19 any other catalyst goes through `sendCatalystCraft`
                // with sub-action 7 and its id. In mode 2 such a catalyst sends nothing, and with
                // no catalyst sub-action 7 is sent.
                if (DialogScreen.slots[0] == null) {
                    GameState.showMessage(Strings.noMainItemMessage);
                    return;
                }
                if (DialogScreen.slots[1] != null) {
                    DialogScreen.slots[1] = null;
                }
                if (this.catalystItem != null) {
                    if (this.catalystItem.itemId == 339) {
                        Network.getInstance().sendCraftAction(super.mode, (byte)33, DialogScreen.slots[0].itemId, DialogScreen.slots[0].type, (short)1);
                        return;
                    }
                    if (this.catalystItem.itemId == 323) {
                        Network.getInstance().sendCraftAction(super.mode, (byte)34, DialogScreen.slots[0].itemId, DialogScreen.slots[0].type, (short)1);
                        return;
                    }
                    if (super.mode == 19) {
                        new StringBuffer(" potionBua id = ").append(this.catalystItem.itemId).toString();
                        Network.getInstance().sendCatalystCraft(super.mode, (byte)7, DialogScreen.slots[0].itemId, DialogScreen.slots[0].type, (short)1, this.catalystItem.itemId);
                        return;
                    }
                    break;
                }
                else {
                    Network.getInstance().sendCraftAction(super.mode, (byte)7, DialogScreen.slots[0].itemId, DialogScreen.slots[0].type, (short)1);
                }
                return;
            }
            case 20: {
                // Mode 15 action: the catalyst id goes along with the request, or -1 when none is
                // chosen.
                if (DialogScreen.slots[0] == null) {
                    GameState.showMessage(Strings.noMainItemMessage);
                    return;
                }
                if (DialogScreen.slots[1] != null) {
                    DialogScreen.slots[1] = null;
                }
                if (this.catalystItem != null) {
                    Network.getInstance().sendCraftWithCatalyst(super.mode, (byte)7, DialogScreen.slots[0].itemId, DialogScreen.slots[0].type, (short)1, this.catalystItem.itemId);
                    return;
                }
                Network.getInstance().sendCraftWithCatalyst(super.mode, (byte)7, DialogScreen.slots[0].itemId, DialogScreen.slots[0].type, (short)1, (short)(-1));
                return;
            }
            case 6: {
                // Parses the typed quantity. A negative number or text that does not parse
                // (including values too large for an int) becomes 1, while 0 passes through:
                // "12"→12, "-3"→1, "abc"→1. `sendCraftCount` then limits the result to stock.
                int quantity = 0;
                try {
                    if ((quantity = Integer.parseInt(this.quantityInput.inputField.getText())) < 0) {
                        quantity = 1;
                    }
                }
                catch (Exception ex) {
                    quantity = 1;
                }
                this.sendCraftCount(quantity);
                GameState.closeDialog();
                return;
            }
            case 5: {
                // Mode 4 action: clears slot 1, then sends slot 0's whole count as sub-action 5.
                if (DialogScreen.slots[0] == null) {
                    GameState.showMessage(Strings.noMainItemMessage);
                    return;
                }
                if (DialogScreen.slots[1] != null) {
                    DialogScreen.slots[1] = null;
                }
                Network.getInstance().sendCraftAction(super.mode, (byte)5, DialogScreen.slots[0].itemId, DialogScreen.slots[0].type, DialogScreen.slots[0].count);
                return;
            }
            case 1: {
                // Action for modes that keep the default code 1 button: slot action 1 for one unit
                // of slot 0.
                if (DialogScreen.slots[0] == null) {
                    GameState.showMessage(Strings.noItemMessage);
                    return;
                }
                Network.getInstance().sendSlotAction((byte)0, (byte)1, DialogScreen.slots[0].itemId, DialogScreen.slots[0].type, (short)1);
                return;
            }
            case 2: {
                // Mode 1 action: needs both slots and sends sub-action 4 with no item arguments.
                if (DialogScreen.slots[0] == null) {
                    GameState.showMessage(Strings.noMainItemMessage);
                    return;
                }
                if (DialogScreen.slots[1] == null) {
                    GameState.showMessage(Strings.noSecondItemMessage);
                    return;
                }
                Network.getInstance().sendCraftAction(super.mode, (byte)4, (short)0, (byte)0, (short)0);
                return;
            }
        }
    }

    /**
     * Looks up the current stock entry by type and id in `itemList` and clamps the count to it:
     * asking for 50 with 12 in stock sends 12. If no entry matches, nothing is sent. The count is
     * narrowed to a short for the request.
     */
    private void sendCraftCount(final int count) {
        final Item findByTypeAndId = Item.findByTypeAndId(super.selectedItem.type, super.selectedItem.itemId, super.itemList);
        if (findByTypeAndId != null) {
            int count2 = count;
            // never ask for more than is in stock
            if (count2 > findByTypeAndId.count) {
                count2 = findByTypeAndId.count;
            }
            if (super.selectedItem != null) {
                Network.getInstance().sendCraftAction(super.mode, (byte)1, super.selectedItem.itemId, super.selectedItem.type, (short)count2);
            }
        }
    }

    /**
     * Draws the mode's info line at `textX`.
     */
    public final void paintInfo(final ScreenGraphics screenGraphics) {
        if (super.mode == 4) {
            if (DialogScreen.slots[0] != null) {
                // For mode 4 the index cycles through six values: id 50 gives (50-44)%6 = 0, so
                // `percents[1]` is shown; id 225 gives (225-221)%6 = 4, so `percents[5]`. Nothing
                // is drawn when n+1 falls outside `percents`.
                int n = (DialogScreen.slots[0].itemId - 44) % 6;
                if (DialogScreen.slots[0].itemId >= 221) {
                    n = (DialogScreen.slots[0].itemId - 221) % 6;
                }
                if (n + 1 < super.percents.length) {
                    Fonts.TextRenderer.drawString(screenGraphics, new StringBuffer().append(Strings.successRatePrefix).append(super.percents[n + 1]).append("%").toString(), super.font, super.textX, 0);
                }
            }
        }
        else if (super.mode == 7) {
            // Mode 7 draws its arrow only while no animation runs. The image is loaded on the
            // first call and drawn from the next paint on, as a 33x14 region starting at x=20 in
            // the image.
            if (super.animPhase != 0) {
                return;
            }
            if (Widget.arrowImage == null) {
                Widget.arrowImage = ImageLoader.load("/interface/muiten.png");
                return;
            }
            screenGraphics.drawRegion(Widget.arrowImage, 20, 0, 33, 14, 0, super.x + super.width + (super.totalWidth - super.width) / 2 - 2, super.positions[0][1] + super.cellSize, 33);
        }
        else if (super.mode == 8) {
            if (DialogScreen.slots[0] != null) {
                Fonts.TextRenderer.drawString(screenGraphics, new StringBuffer().append(Strings.successRatePrefix).append(this.successRate).append("%").toString(), super.font, super.textX, 0);
            }
        }
        else if (super.mode == 8) {
            if (DialogScreen.slots[0] != null) {
                Fonts.TextRenderer.drawString(screenGraphics, new StringBuffer().append(Strings.successRatePrefix).append(this.successRate).append("%").toString(), super.font, super.textX, 0);
            }
        }
        else if (super.mode == 11 || super.mode == 10) {
            // Modes 10 and 11 show "25" when slot 1 holds id 226 and "< 5" for any other id. Ids
            // 221 to 226 also add a bonus line one line lower, taken from `bonusNames[0..5]`.
            if (DialogScreen.slots[1] != null) {
                String s = "< 5";
                if (DialogScreen.slots[1].itemId == 226) {
                    s = "25";
                }
                Fonts.TextRenderer.drawString(screenGraphics, new StringBuffer().append(Strings.successRatePrefix).append(s).append("%").toString(), super.font, super.textX, 0);
                if (DialogScreen.slots[1].itemId >= 221 && DialogScreen.slots[1].itemId <= 226) {
                    Fonts.TextRenderer.drawString(screenGraphics, new StringBuffer().append(Strings.bonusPrefix).append(Strings.bonusNames[DialogScreen.slots[1].itemId - 221]).toString(), super.font, super.textX + GameState.lineHeight, 0);
                }
            }
        }
        else if (super.mode == 13 && DialogScreen.slots[0] != null && DialogScreen.slots[1] != null) {
            Fonts.TextRenderer.drawString(screenGraphics, new StringBuffer().append(Strings.successRatePrefix).append(this.successRate).append("%").toString(), super.font, super.textX, 0);
        }
    }

    /**
     * In mode 19 the frame sits one cell above the slot row, as set up by `setup`. Other modes
     * draw it cellSize+3 above slot 0, only when `catalystReady` is set. The catalyst item is
     * drawn centered in the frame.
     */
    public final void paintCatalyst(final ScreenGraphics screenGraphics) {
        if (super.mode == 19) {
            Widget.drawFrame(screenGraphics, super.positions[0][0], super.positions[0][1] - 2 * super.cellSize + 5, super.cellSize, super.cellSize, (byte)1, 3);
            if (this.catalystItem != null) {
                this.catalystItem.drawFull(screenGraphics, super.positions[0][0] + super.cellSize / 2, super.positions[0][1] + super.cellSize / 2 - 2 * super.cellSize + 5, super.cellSize, 0, this.catalystItem.frameIndex, (short)1);
            }
        }
        else if (this.catalystReady) {
            Widget.drawFrame(screenGraphics, super.positions[0][0], super.positions[0][1] - super.cellSize - 3, super.cellSize, super.cellSize, (byte)1, 3);
            if (this.catalystItem != null) {
                this.catalystItem.drawFull(screenGraphics, super.positions[0][0] + super.cellSize / 2, super.positions[0][1] + super.cellSize / 2 - super.cellSize - 3, super.cellSize, 0, this.catalystItem.frameIndex, (short)1);
            }
        }
    }

    public final void drawHighlight(final ScreenGraphics screenGraphics, final int n, final int n2, final Item item) {
        // Marks the list entry whose id and type both match the item in slot 0.
        if (DialogScreen.slots[0] != null && DialogScreen.slots[0].itemId == item.itemId && DialogScreen.slots[0].type == item.type) {
            screenGraphics.drawImage(Widget.selectionMark, n, n2 - super.cellSize / 2 + 2, 36);
        }
    }

    /**
     * Always returns false, so no drop is accepted in any mode.
     */
    public final boolean acceptsDrop(final short n, final byte b) {
        return false;
    }

    public final void reset() {
        // Clears the rebuild flag before rebuilding, so the pending request counts as handled.
        super.needsRebuild = false;
        this.rebuildLayout();
    }

    public final ObjectList buildItemMenu() {
        // Selects the list entry at `pendingIndex` and relabels the first button. If that entry is
        // null, the earlier selection stays, and its linked list is returned, or null when nothing
        // is selected.
        final Item item = (Item)super.itemList.get(super.pendingIndex);
        if (item != null) {
            super.selectedItem = item;
            super.firstButton.label = Strings.selectItemLabel;
            super.firstButton.kindIndex = 1;
            final short itemId = super.selectedItem.itemId;
            final byte type = super.selectedItem.type;
            final CraftMenu craftMenu = this;
        }
        ObjectList linked = null;
        if (super.selectedItem != null) {
            linked = super.selectedItem.getLinked();
        }
        return linked;
    }

    public final void update() {
        // Mode 0 advances only on every fifth tick. The first step plays effect 75 from slot 0 to
        // slot 1, hides slot 0 and sets the end tick: with gap unit 20, end = tick + 11 + 80/5 =
        // tick + 27. Because only every fifth tick is checked, the finish lands on the next
        // multiple of 5 at or after that.
        if (super.mode == 0) {
            if (super.animPhase == 1) {
                ++super.animTick;
                if (super.animTick % 5 == 0) {
                    if (super.animEnd == 0) {
                        this.playEffect((short)75, 0, super.positions[0][0] + super.cellSize / 2, super.positions[0][1] + super.cellSize / 2, super.positions[1][0] + super.cellSize / 2, super.positions[1][1] + super.cellSize / 2);
                        DialogScreen.slots[0].hidden = true;
                        super.animEnd = super.animTick + 11 + ((super.totalWidth - super.slotWidth * 3 - super.width) / 6 << 2) / 5;
                    }
                    else if (super.animTick >= super.animEnd) {
                        // Finish: effect 53 on slot 1, counters reset, slot 0 emptied and slot 1
                        // shown again.
                        this.playEffect((short)53, 0, super.positions[1][0] + super.cellSize / 2, super.positions[1][1] + super.cellSize / 2, super.positions[1][0] + super.cellSize / 2, super.positions[1][1] + super.cellSize / 2);
                        super.animPhase = 0;
                        super.animTick = 0;
                        super.animEnd = 0;
                        DialogScreen.slots[0] = null;
                        if (DialogScreen.slots[1] != null) {
                            DialogScreen.slots[1].hidden = false;
                        }
                    }
                }
            }
        }
        else if (super.mode == 1 || super.mode == 10 || super.mode == 11 || super.mode == 13 || super.mode == 8 || super.mode == 21) {
            // These modes leave the animation to `updateDefault`.
            this.updateDefault();
        }
        else if (super.mode == 2 || super.mode == 19 || super.mode == 3 || super.mode == 4 || super.mode == 7 || super.mode == 14 || super.mode == 15) {
            // These modes advance every tick in phase 1. On the first tick the effect runs from
            // slot 0 to slot 1, and a second effect starts one cell plus 2 pixels above slot 0
            // when a catalyst is set.
            if (super.animPhase == 1) {
                ++super.animTick;
                if (super.animEnd == 0) {
                    int n = 0;
                    // Mode 7 offsets its effects by a quarter cell and resets the source's
                    // plusLevel instead of hiding the item.
                    if (super.mode == 7) {
                        DialogScreen.slots[0].plusLevel = 0;
                        n = super.cellSize / 4;
                    }
                    else {
                        DialogScreen.slots[0].hidden = true;
                    }
                    this.playEffect((short)75, 0, super.positions[0][0] + super.cellSize / 2 + n, super.positions[0][1] + super.cellSize / 2 + n, super.positions[1][0] + super.cellSize / 2 + n, super.positions[1][1] + super.cellSize / 2 + n);
                    if (this.catalystItem != null) {
                        this.playEffect((short)75, 0, super.positions[0][0] + super.cellSize / 2 + n, super.positions[0][1] + super.cellSize / 2 + n - super.cellSize - 2, super.positions[1][0] + super.cellSize / 2 + n, super.positions[1][1] + super.cellSize / 2 + n);
                        this.catalystItem = null;
                    }
                    // With n=0, totalWidth 280 and width 100: 180/6 = 30, 30*4 = 120, 120/5 = 24,
                    // so the end tick is 35 ticks ahead.
                    super.animEnd = super.animTick + 11 + ((super.totalWidth - n * 3 - super.width) / 6 << 2) / 5;
                }
                else {
                    if (super.animTick < super.animEnd) {
                        return;
                    }
                    int n2 = 0;
                    if (super.mode == 7) {
                        n2 = super.cellSize / 4;
                    }
                    this.playEffect((short)53, 0, super.positions[1][0] + super.cellSize / 2 + n2, super.positions[1][1] + super.cellSize / 2 + n2, super.positions[1][0] + super.cellSize / 2 + n2, super.positions[1][1] + super.cellSize / 2 + n2);
                    // Phase 2 is a short pause, handled in the else branch below, before the
                    // result message.
                    super.animPhase = 2;
                    super.animTick = 0;
                    super.animEnd = 0;
                    if (DialogScreen.slots[0] != null) {
                        if (super.mode == 7) {
                            // Mode 7 keeps both items in place and only gives the result the
                            // plusLevel from `PacketHandler.phase`.
                            DialogScreen.slots[1].plusLevel = PacketHandler.phase;
                        }
                        else {
                            if (super.mode != 4) {
                                // The other modes move the source item into the result slot; mode
                                // 4 keeps whatever slot 1 already held. The source slot and the
                                // catalyst are then cleared.
                                DialogScreen.slots[1] = DialogScreen.slots[0];
                            }
                            if (DialogScreen.slots[1] != null) {
                                DialogScreen.slots[1].hidden = false;
                            }
                            DialogScreen.slots[0] = null;
                            this.catalystItem = null;
                        }
                    }
                    if (super.mode == 14) {
                        // show a fresh copy of the target item in the result slot
                        for (int i = 0; i < super.itemList.size(); ++i) {
                            final Item item = (Item)super.itemList.get(i);
                            if (item.type == 3 && item.itemId == this.targetItemId) {
                                DialogScreen.slots[1] = new Item((byte)3, item.itemId, item.level, (short)0, item.frameIndex, item.plusLevel);
                            }
                        }
                    }
                }
            }
            else {
                if (super.animPhase != 2) {
                    return;
                }
                ++super.animTick;
                // After 20 ticks in phase 2 the message stored in `nextScreen` is shown and the
                // animation ends.
                if (super.animTick >= 20) {
                    super.animPhase = 0;
                    super.animTick = 0;
                    super.animEnd = 0;
                    GameState.showMessage(super.nextScreen);
                }
            }
        }
        else if (super.mode == 12 && super.animPhase == 1) {
            // Mode 12 plays effects 76 and 53 on its single slot at tick 2 and shows the message
            // at tick 30.
            ++super.animTick;
            if (super.animTick == 2) {
                this.playEffect((short)76, 0, super.positions[0][0] + super.cellSize / 2, super.positions[0][1] + super.cellSize / 2, super.positions[0][0] + super.cellSize / 2, super.positions[0][1] + super.cellSize / 2);
                this.playEffect((short)53, 0, super.positions[0][0] + super.cellSize / 2, super.positions[0][1] + super.cellSize / 2, super.positions[0][0] + super.cellSize / 2, super.positions[0][1] + super.cellSize / 2);
            }
            if (super.animTick >= 30) {
                super.animPhase = 0;
                super.animTick = 0;
                GameState.showMessage(super.nextScreen);
            }
        }
    }

    /**
     * Mode 2 offers a catalyst only when slot 0's `marked` value is at least 4; below that it also
     * drops any chosen catalyst. Modes 19 and 15 offer one whenever slot 0 is filled. Other modes
     * leave the flag unchanged.
     */
    public final void refreshCatalyst() {
        if (super.mode == 2) {
            this.catalystReady = false;
            if (DialogScreen.slots[0] != null) {
                if (DialogScreen.slots[0].marked >= 4) {
                    this.catalystReady = true;
                }
                else {
                    this.catalystItem = null;
                }
            }
        }
        else if (super.mode == 19) {
            this.catalystReady = false;
            if (DialogScreen.slots[0] != null) {
                this.catalystReady = true;
            }
        }
        else if (super.mode == 15) {
            this.catalystReady = false;
            if (DialogScreen.slots[0] != null) {
                this.catalystReady = true;
            }
        }
    }

    public final Button getButton() {
        // Modes 19 and 21 return no extra button, matching `setup`, which neither animates nor
        // defaults the cancel button there.
        return (super.mode == 19 || super.mode == 21) ? null : super.cancelButton;
    }

    public final void removeItem(final short n) {
        // Removes only the first entry with this id, whatever its type.
        for (int i = 0; i < super.itemList.size(); ++i) {
            if (((Item)super.itemList.get(i)).itemId == n) {
                super.itemList.remove(i);
                return;
            }
        }
    }

    public final void updateSlotHint() {
        // Used in mode 21: with an empty slot the button sends code 22, and once an item is placed
        // it sends code 23 under the mode 3 label.
        if (DialogScreen.slots[0] == null) {
            super.actionButton.label = Strings.mode1ActionLabel;
            super.actionButton.kind = 22;
        }
        else {
            super.actionButton.label = Strings.mode3ActionLabel;
            super.actionButton.kind = 23;
        }
    }

    public static void initStatics() {
    }

    public static void clearInstance() {
        CraftMenu.instance = null;
    }
}
