/*
 * Runs a multi-mode item panel: a numeric mode held in `kind` decides the slot layout, the buttons
 * and what each button command sends to the server through Messenger. `setup` lays out one or two
 * slots and builds buttons whose command codes match the cases of `onAction`. `onAction` either
 * changes local slot or pending state or sends a request. While `state` is 1, `update` runs a
 * tick-driven animation that moves the slot item and then opens `nextScreen`. `pendingItem` and
 * `flagged` are shared by `onAction`, `updateState`, `update` and `drawSelection`, which together
 * manage the optional extra slot drawn above slot 0.
 */
package unnamed;

/**
 * Fields such as `slotPositions`, `slotItems`, `selectedItem`, `inventory`, `state`, `stateTicks`,
 * `waitUntil`, `cellSize` and the buttons are not declared here and come from ToolBar or its
 * ancestors; this class adds mode-specific behaviour on top of them.
 */
public final class ItemActionPanel extends ToolBar {
    /**
     * Choosing the same kind again clears it, and `update` clears it once its travel effect has
     * been played.
     */
    private Item pendingItem;    // Extra item chosen in modes 2, 15 and 19
    /**
     * Read only by `drawSelection`; `setup` sets it for mode 19, and `updateState` recomputes it
     * for modes 2, 15 and 19.
     */
    private boolean flagged = false; // Mode that shows an extra slot for an additional item
    /**
     * Assigned in command 9 and read in command 6, so command 6 relies on command 9 having opened
     * the input dialog first.
     */
    private Dialog amountDialog; // Dialog for entering an amount
    public int count = 0;
    /**
     * Drawn by `drawHints` in modes 8 and 13.
     */
    public byte percent = 0;     // Success rate shown in the hints
    public ObjectList items = new ObjectList();
    /**
     * Read in `update` for mode 14: after the animation, slot 1 is rebuilt from the inventory item
     * of category 3 whose kind equals this value.
     */
    public short targetId = -1;      // Item kind looked up after a mode 14 action
    public short sortOrder = -1;
    public String label = "";
    public static ItemActionPanel instance;
    
    /**
     * Resets the pending extra item, then places the slots, sizes the scroller and picks the
     * action button and title for the mode. It finishes by refreshing if a list entry is already
     * selected.
     */
    public final void setup(byte panelKind, int extra) {
        kind = panelKind;
        // The free width right of the list (width minus three buttons minus viewX) is split into
        // sixths, and slot 0 starts one sixth in plus 4 px; e.g. width 300, buttonWidth 40, viewX
        // 120 gives free 60, sixth 10, so startX = x + 134.
        int startX = x + viewX + (width - buttonWidth * 3 - viewX) / 6 + 4;
        // Top coordinate that centres a cell of `cellSize` vertically in the panel.
        int cellCenterY = y + height / 2 - cellSize / 2;
        pendingItem = null;
        flagged = false;
        // Mode 21 has a single slot, shifted 1.5 cells right and two thirds of a cell down from
        // the normal start.
        if (panelKind == 21) {
            slotPositions = PairGrid.newPairArray(1, 2);
            slotPositions[0][0] = startX + cellSize * 3 / 2;
            slotPositions[0][1] = cellCenterY + (cellSize << 1) / 3;
        } else {
            slotPositions = PairGrid.newPairArray(2, 2);
            slotPositions[0][0] = startX;
            slotPositions[0][1] = cellCenterY;
            // Slot 1 sits four sixths right of slot 0; with a sixth of 10 it starts 40 px further
            // right.
            slotPositions[1][0] = startX + (((width - buttonWidth * 3 - viewX) / 6) << 2);
            slotPositions[1][1] = cellCenterY;
            if (panelKind == 19) {
                // Moving slot 0 down by cellSize - 5 pairs with `drawSelection`, which draws the
                // mode 19 extra slot 2*cellSize - 5 above slot 0, so that extra slot lands exactly
                // one cell above the normal row.
                slotPositions[0][1] = cellCenterY + cellSize - 5;
            }
        }
        columns = viewX / cellSize;
        int visibleHeight = viewHeight;
        // Ceiling of capacity / columns; e.g. capacity 30 and 4 columns gives 29/4 + 1 = 8 rows,
        // and the scroll range is 8 cells minus the visible height.
        int contentRows = (LocalPlayer.itemCapacity - 1) / columns + 1;
        int scrollableHeight = contentRows * cellSize - visibleHeight;
        scroller = new Scroller(listX, viewY, viewX, viewHeight, 0, 0, scrollableHeight, true);
        // The numeric argument is the command code; every code used in this method has a matching
        // case in `onAction`. These defaults stay for modes that the chain below does not
        // override.
        primaryButton = new Button(Strings.chooseLabel, 0, this); 
        actionButton = new Button(Strings.actionLabel, 1, this);
        confirmButton = new Button(Strings.menuLabel, 10, this); 
        hintText = Strings.defaultTitle;
        // Modes missing from this chain keep the default action button (code 1) and title; modes 8
        // and 14 also leave `slotCount` untouched.
        if (panelKind == 1) { 
            slotCount = 2; 
            actionButton = new Button(Strings.mode1Action, 2, this); 
            hintText = Strings.mode1Title; 
        } else if (panelKind == 21) {
            slotCount = 1;
            actionButton = new Button(Strings.mode1Action, 22, this);
            hintText = Strings.mode1Title; 
        } else if (panelKind == 2) {
            slotCount = 4; 
            actionButton = new Button(Strings.mode2Action, 3, this); 
            hintText = Strings.mode2Title;
        } else if (panelKind == 3) {
            slotCount = 2; 
            actionButton = new Button(Strings.mode3Action, 4, this); 
            hintText = Strings.mode3Title;
        } else if (panelKind == 4) {
            slotCount = 1; 
            actionButton = new Button(Strings.mode4Action, 5, this); 
            infoButton = new Button(Strings.allLabel, 8, this); 
            hintText = Strings.mode4Title;
        } else if (panelKind == 7) {
            slotCount = 3; 
            actionButton = new Button(Strings.mode7Action, 7, this); 
            hintText = Strings.mode7Title;
        } else if (panelKind == 8) {
            actionButton = new Button(Strings.mode8Action, 12, this); 
            hintText = Strings.mode8Title;
        } else if (panelKind == 10) {
            slotCount = 2; 
            actionButton = new Button(Strings.mode10Action, 13, this); 
            hintText = Strings.mode10Title;
        } else if (panelKind == 11) {
            slotCount = 2; 
            actionButton = new Button(Strings.mode11Action, 14, this); 
            hintText = Strings.mode11Title;
        } else if (panelKind == 12) {
            slotCount = 3; 
            actionButton = new Button(Strings.mode12Action, 15, this); 
            hintText = Strings.mode12Title;
            // Mode 12 discards the two-slot layout for one slot centred in the free width, so
            // `slotItems` gets a single entry below.
            slotPositions = PairGrid.newPairArray(1, 2);
            slotPositions[0][0] = x + viewX + (((width - buttonWidth * 3 - viewX) / 2));
            slotPositions[0][1] = cellCenterY;
        } else if (panelKind == 13) {
            slotCount = 1; 
            actionButton = new Button(Strings.mode12Action, 18, this); 
            hintText = Strings.mode13Title;
        } else if (panelKind == 14) {
            actionButton = new Button(Strings.mode14Action, 19, this); 
            hintText = Strings.mode14Title;
        } else if (panelKind == 15) {
            slotCount = 5; 
            actionButton = new Button(Strings.mode2Action, 20, this); 
            hintText = Strings.mode2Title;
        } else if (panelKind == 19) {
            slotCount = 5; 
            // Mode 19 reuses mode 2's command code 3 and shows the extra slot immediately through
            // `flagged`.
            actionButton = new Button(Strings.mode2Action, 3, this); 
            hintText = Strings.mode2Title;
            flagged = true;
        }
        // The menu button (code 10) is left out in modes 19 and 21; `getSlotButton` returns null
        // for the same two modes.
        BaseHandler.setPriority(confirmButton, 2);
        if (panelKind != 19 && panelKind != 21) {
            buttons.add(confirmButton);
        }
        if (Game.isOffline) {
            // Centres the action button in the free area, shifted right by three quarters of a
            // cell and placed 10 px above half a default button height from the bottom.
            actionButton.setBoundsAndText(
                 x + viewX + (width - buttonWidth * 3 - viewX) / 2 + (cellSize * 3 / 4),
                 y + height - Button.defaultHeight / 2 - 10,
                 null, 
                 actionButton.label);
            buttons.add(actionButton);
        }
        // Must run after the mode 12 override: slot storage is 1 entry for modes 12 and 21 and 2
        // entries otherwise.
        slotItems = new Item[slotPositions.length];
        if (!Game.isOffline) {
            BaseHandler.setPriority(actionButton, 1);
            titleButton.label = Strings.titlePrefix + " " + Strings.titleSuffix;
            if (panelKind != 19 && panelKind != 21) { 
                defaultFocus = confirmButton;
            }
            focusedButton = actionButton;
        }
        if (Game.isHost()) {
            titleRef = titleButton; 
            focus = actionButton;
        }
        // Mode 21 is not refreshed here, and refresh is skipped entirely when no list entry is
        // selected (negative index).
        if (selectedIndex >= 0 && panelKind != 21) {
            refresh();
        }
    }
    
    /**
     * Dispatches button command codes; `arg` carries a button's extra value, such as a sub-action
     * or a panel id. Most branches check the needed slots first and show a message instead of
     * sending when one is empty.
     */
    public final void onAction(int command, int arg) {
        switch (command) {
            case -1:
                // Back: goes to the previous screen, passing that screen's own predecessor, or
                // pops the screen stack when there is none.
                if (previousScreen != null) {
                    previousScreen.enterFrom(previousScreen.previousScreen);
                    return;
                }
                Game.screenStack.pop();
                break;
            // Acts on the item chosen in the inventory list; what happens depends on the mode.
            case 0: {
                if (selectedItem != null) {
                    if (kind == 21) {
                        // Mode 21 only fills its slot locally; the request is sent later by
                        // command 22.
                        slotItems[0] = selectedItem;
                        return;
                    }
                    if (kind == 0) {
                        Messenger.get().sendUse((byte) 0, (byte) 0, selectedItem.kind, selectedItem.category, (short) 1);
                        return;
                    }
                    if (kind == 4) {
                        // Mode 4 offers "all" (code 8) or a typed amount (code 9); the "all"
                        // button is created here if `setup` was run for another mode.
                        if (infoButton == null) {
                            infoButton = new Button(Strings.allLabel, 8, this);
                        }
                        ObjectList itemList;
                        (itemList = new ObjectList()).add(infoButton);
                        itemList.add(new Button(Strings.amountLabel, 9, this));
                        Game.openDialog(Strings.amountTitle, itemList, true);
                        return;
                    }
                    if (kind == 7) {
                        Messenger.get().sendItemRequest((byte) 1, selectedItem.kind, (short) 0);
                        return;
                    }
                    if (kind == 8) {
                        Messenger.get().sendItemCommand((byte) 14, selectedItem.kind, selectedItem.category, (short) 1);
                        return;
                    }
                    if (kind == 13) {
                        ObjectList itemList;
                        (itemList = new ObjectList()).add(new Button(Strings.mode13FirstOption, 17, 28, this));
                        itemList.add(new Button(Strings.mode13SecondOption, 17, 29, this));
                        Game.screenStack2.showList(itemList, 2, Strings.mode13Title);
                        return;
                    }
                    if (kind == 2) {
                        // In modes 2, 19 and 15, category 3 items are sent at once. An eligible
                        // extra item toggles `pendingItem`: choosing the same kind again clears
                        // it, while any other item leaves the switch through `break` without
                        // sending.
                        if (selectedItem.category == 3) {
                            Messenger.get().sendAction(kind, (byte) 1, selectedItem.kind, selectedItem.category, (short) arg);
                            return;
                        } else if (selectedItem.category == 4) {
                            if (pendingItem != null && selectedItem.kind == pendingItem.kind) {
                                pendingItem = null;
                                return;
                            }
                            // Only kinds 323 and 339 can become the extra item in mode 2; the
                            // chosen kind later selects sub-action 33 or 34 in command 3.
                            if (selectedItem.kind == 323 || selectedItem.kind == 339) {
                                pendingItem = selectedItem;
                                
                                return;
                            }
                            break;
                        }
                        break;
                    } else if (kind == 19) {
                        if (selectedItem.category == 3) {
                            Messenger.get().sendAction(kind, (byte) 1, selectedItem.kind, selectedItem.category, (short) arg);
                            return;
                        }
                        if (selectedItem.category == 4) {
                            if (pendingItem == null || selectedItem.kind != pendingItem.kind) {
                                // In mode 19 only kind 457 can be held as the extra item.
                                if (selectedItem.kind == 457) {
                                    pendingItem = selectedItem;
                                    return;
                                }
                                break;
                            } else {
                                pendingItem = null;
                                return;
                            }
                        }
                        break;
                    } else if (kind == 15) {
                        if (selectedItem.category == 3) {
                            Messenger.get().sendAction(kind, (byte) 1, selectedItem.kind, selectedItem.category, (short) arg);
                            return;
                        }
                        // In mode 15 any item of category -8 can be held as the extra item;
                        // command 20 sends its kind.
                        if (selectedItem.category == -8) {
                            if (pendingItem == null || selectedItem.kind != pendingItem.kind) {
                                pendingItem = selectedItem;
                                return;
                            }
                            pendingItem = null;
                            return;
                        } else {
                            break;
                        }
                    }
                    // Reached only by modes not handled above; the quantity sent is `arg`.
                    Messenger.get().sendAction(kind, (byte) 1, selectedItem.kind, selectedItem.category, (short) arg);
                    // For the listed modes a result left in slot 1 by an earlier action is cleared
                    // after sending.
                    if ((kind == 2 || kind == 3 || kind == 4 || kind == 15) && slotItems[1] != null) {
                        slotItems[1] = null;
                        return;
                    }
                }
                break;
            }
            // Step sent for mode 21 once its slot is filled; `updatePrompt` swaps the action code
            // between 22 and 23.
            case 22: {
                if (slotItems[0] == null) {
                    Game.showMessage(Strings.noItemMessage);
                    return;
                }
                if (kind == 21) {
                    Messenger.get().sendPhase((byte)2, slotItems[0].kind);
                    // Start and end points are both the slot centre, so the effect plays in place.
                    playEffect((short) 53, 0, slotPositions[0][0] + cellSize / 2, slotPositions[0][1] + cellSize / 2, slotPositions[0][0] + cellSize / 2, slotPositions[0][1] + cellSize / 2);
                    break;
                }
                break;
            }
            case 23: {
                if (slotItems[0] != null && kind == 21) {
                    Messenger.get().sendPhase((byte)3, slotItems[0].kind);
                    break;
                }
                break;
            }
            case 1: {
                if (slotItems[0] == null) {
                    Game.showMessage(Strings.emptySlotMessage);
                    return;
                }
                Messenger.get().sendUse((byte) 0, (byte) 1, slotItems[0].kind, slotItems[0].category, (short) 1);
                break;
            }
            // Both slots must be filled; the request itself carries no item data.
            case 2: {
                if (slotItems[0] == null) {
                    Game.showMessage(Strings.noItemMessage);
                    return;
                }
                if (slotItems[1] == null) {
                    Game.showMessage(Strings.noSecondItemMessage);
                    return;
                }
                Messenger.get().sendAction(kind, (byte) 4, (short) 0, (byte) 0, (short) 0);
                break;
            }
            // Requires slot 0. The held extra item picks the sub-action: kind 339 gives 33, kind
            // 323 gives 34, and in mode 19 sub-action 7 is sent together with the extra item's
            // kind. Without an extra item, plain sub-action 7 is sent.
            case 3: {
                if (slotItems[0] == null) {
                    Game.showMessage(Strings.noItemMessage);
                    return;
                }
                if (slotItems[1] != null) {
                    slotItems[1] = null;
                }
                if (pendingItem != null) {
                    if (pendingItem.kind == 339) {
                        Messenger.get().sendAction(kind, (byte) 33, slotItems[0].kind, slotItems[0].category, (short) 1);
                        break;
                    }
                    if (pendingItem.kind == 323) { 
                        Messenger.get().sendAction(kind, (byte) 34, slotItems[0].kind, slotItems[0].category, (short) 1);
                        break;
                    }
                    if (kind == 19) {
                        new StringBuffer(" potionBua id = ").append(pendingItem.kind).toString();
                        Messenger.get().sendActionWithItem(kind, (byte) 7, slotItems[0].kind, slotItems[0].category, (short) 1, pendingItem.kind);
                        break;
                    }
                    break;
                } else {
                    Messenger.get().sendAction(kind, (byte) 7, slotItems[0].kind, slotItems[0].category, (short) 1);
                    break;
                }
            }
            case 4: {
                if (slotItems[0] == null) {
                    Game.showMessage(Strings.noItemMessage);
                    return;
                }
                if (slotItems[1] != null) {
                    slotItems[1] = null;
                }
                Messenger.get().sendAction(kind, (byte) 6, slotItems[0].kind, slotItems[0].category, (short) 1);
                break;
            }
            case 5: {
                if (slotItems[0] == null) {
                    Game.showMessage(Strings.noItemMessage);
                    return;
                }
                if (slotItems[1] != null) {
                    slotItems[1] = null;
                }
                // Sends the whole quantity held in slot 0.
                Messenger.get().sendAction(kind, (byte) 5, slotItems[0].kind, slotItems[0].category, slotItems[0].quantity);
                break;
            }
            case 6: {
                int rank = 0;
                try {
                    // Typed amount: text that does not parse or is negative becomes 1, while 0 is
                    // kept; e.g. "abc" → 1, "-3" → 1, "7" → 7. `setAmount` then caps it at the
                    // stock.
                    if ((rank = Integer.parseInt(amountDialog.input.getText())) < 0) {
                        rank = 1;
                    }
                }
                catch (Exception ex) {
                    rank = 1;
                }
                setAmount(rank);
                Game.closeDialog();
                break;
            }
            case 7: {
                if (slotItems[0] != null && slotItems[1] != null) {
                    // Sends both slot kinds; nothing happens if either slot is empty.
                    Messenger.get().sendItemRequest((byte) 2, slotItems[0].kind, slotItems[1].kind);
                    break;
                }
                break;
            }
            case 8: {
                // "All": uses the selected item's full quantity.
                if (selectedItem != null) {
                    setAmount(selectedItem.quantity);
                }
                Game.closeDialog();
                break;
            }
            case 9: {
                Game.closeDialog();
                // Replaces the choice dialog with a text input whose confirm button fires command
                // 6.
                amountDialog = Game.openInputDialog(Strings.amountTitle, new Button(Strings.confirmLabel, 6, 0, this), true, Strings.mode4Title);
                Game.activeDialog = amountDialog;
                break;
            }
            case 10: { // Menu for switching to another mode
                // Lists the other modes, never the current one; each entry fires command 11 with
                // its panel id as arg.
                ObjectList itemList = new ObjectList();
                if (!Game.isOffline) {
                    itemList.add(titleButton);
                }
                if (kind != 1) {
                    itemList.add(new Button(Strings.mode1Title, 11, 9, this));
                }
                if (kind != 4) {
                    itemList.add(new Button(Strings.mode4Title, 11, 12, this));
                }
                if (kind != 2 && kind != 19 && kind != 15) {
                    itemList.add(new Button(Strings.mode2Title, 11, 10, this));
                }
                if (kind != 3) {
                    itemList.add(new Button(Strings.mode3Title, 11, 13, this));
                }
                if (kind != 6) {
                    itemList.add(new Button(Strings.mode6Title, 11, 11, this));
                }
                Game.screenStack2.showList(itemList, 2, Strings.menuLabel);
                break;
            }
            case 11: {
                // Asks the server to open the panel whose id came in `arg`.
                Messenger.get().sendOpenPanel((byte)arg, (short) 0, (byte) 0);
                break;
            }
            case 12:
                // Needs both slots, but only slot 0's kind, category and quantity are sent.
                if (slotItems[0] != null && slotItems[1] != null) {
                    Messenger.get().sendItemCommand((byte) 17, slotItems[0].kind, slotItems[0].category, slotItems[0].quantity);
                    break;
                }
                break;
            case 13: {
                if (slotItems[0] == null) {
                    Game.showMessage(Strings.noItemMessage);
                    return;
                }
                // Modes using commands 13 and 14 need a material in slot 1 before sending.
                if (slotItems[1] == null) {
                    Game.showMessage(Strings.noMaterialMessage);
                    return;
                }
                Messenger.get().sendAction(kind, (byte) 20, (short) 0, (byte) 0, (short) 0);
                break;
            }
            case 14: {
                if (slotItems[0] == null) {
                    Game.showMessage(Strings.noItemMessage);
                    return;
                }
                if (slotItems[1] == null) {
                    Game.showMessage(Strings.noMaterialMessage);
                    return;
                }
                Messenger.get().sendAction(kind, (byte) 22, (short) 0, (byte) 0, (short) 0);
                break;
            }
            case 15: {
                if (slotItems[0] == null) {
                    Game.showMessage(Strings.noItemMessage);
                    return;
                }
                Messenger.get().sendAction(kind, (byte) 24, (short) 0, (byte) 0, (short) 0);
                break;
            }
            case 16: {
                if (slotItems[0] == null) {
                    Game.showMessage(Strings.noItemMessage);
                    return;
                }
                Messenger.get().sendAction(kind, (byte) 26, (short) 0, (byte) 0, (short) 0);
                break;
            }
            case 17: {
                if (selectedItem != null) {
                    // Forwards the option value carried in `arg` (28 or 29 from mode 13) as the
                    // sub-action.
                    Messenger.get().sendAction(kind, (byte) arg, selectedItem.kind, selectedItem.category, (short) 0);
                    break;
                }
                break;
            }
            case 18: {
                if (slotItems[0] != null && slotItems[1] != null) {
                    Messenger.get().sendAction(kind, (byte) 26, (short) 0, (byte) 0, (short) 0);
                    break;
                }
                Game.showMessage(Strings.missingItemsMessage);
                break;
            }
            case 19: {
                if (slotItems[0] == null) {
                    Game.showMessage(Strings.missingItemsMessage);
                    return;
                }
                // Slot 1 is locked here, not cleared; for mode 14, `update` replaces it with the
                // `targetId` item after the animation.
                if (slotItems[1] != null) {
                    slotItems[1].isLocked = true;
                }
                Messenger.get().sendAction(kind, (byte) 31, (short) 0, (byte) 0, (short) 0);
                break;
            }
            case 20: {
                if (slotItems[0] == null) {
                    Game.showMessage(Strings.noItemMessage);
                    return;
                }
                if (slotItems[1] != null) {
                    slotItems[1] = null;
                }
                if (pendingItem != null) {
                    // Sends the held extra item's kind, or -1 when none is held.
                    Messenger.get().sendActionWithExtra(kind, (byte) 7, slotItems[0].kind, slotItems[0].category, (short) 1, pendingItem.kind);
                    break;
                }
                Messenger.get().sendActionWithExtra(kind, (byte) 7, slotItems[0].kind, slotItems[0].category, (short) 1, (short) -1);
                break;
            }
        }
    }

    /**
     * Looks up the selected item's stock in the inventory by category and kind and caps `n` at
     * that quantity; e.g. n = 50 with 12 held sends 12. If no stock item is found, nothing is
     * sent.
     */
    private void setAmount(int n) {
        Item item;
        if ((item = Item.findByCategory(selectedItem.category, selectedItem.kind, inventory)) != null) {
            if (n > item.quantity) {
                n = item.quantity;
            }
            if (selectedItem != null) {
                Messenger.get().sendAction(kind, (byte) 1, selectedItem.kind, selectedItem.category, (short) n);
            }
        }
    }
    
    /**
     * Draws mode-specific text such as the success rate at `viewY`; the bonus line goes one
     * `Game.textOffset` lower.
     */
    public final void drawHints(ScreenGraphics canvas) {
        if (kind == 4) { 
            if (slotItems[0] != null) {
                // The rate index repeats every 6 kinds, counted from 44, or from 221 for kinds 221
                // and up; e.g. kind 50 → 0, kind 225 → 4. The text shows `percentages[n + 1]` only
                // when that index is within the array.
                int n = (slotItems[0].kind - 44) % 6;
                if (slotItems[0].kind >= 221) {
                    n = (slotItems[0].kind - 221) % 6;
                }
                if (n + 1 < percentages.length) {
                    Fonts.textRenderer.drawText(canvas, Strings.rateLabel + percentages[n + 1] + "%", textColor, viewY, 0);
                }
            }
        } else if (kind == 7) {
            if (state == 0) {
                // The arrow image is loaded lazily; the frame that loads it returns without
                // drawing, and later frames draw it.
                if (BaseHandler.cursorImage == null) {
                    BaseHandler.cursorImage = GameImage.load("/interface/muiten.png");
                    return;
                }
                // Draws a 33×14 region starting at x 20 of the image, horizontally centred in the
                // space right of the list and placed just below slot 0.
                canvas.drawRegion(
                      BaseHandler.cursorImage,
                      20, 0, 33, 14, 0, 
                      x + viewX + (width - viewX) / 2 - 2, 
                      slotPositions[0][1] + cellSize,33);
            }
        } else if (kind == 8) {
            if (slotItems[0] != null) {
                Fonts.textRenderer.drawText(canvas, Strings.rateLabel + percent + "%", textColor, viewY, 0);
            }
        } else if (kind == 8) {
            if (slotItems[0] != null) {
                Fonts.textRenderer.drawText(canvas, Strings.rateLabel + percent + "%", textColor, viewY, 0);
            }
        } else if (kind == 11 || kind == 10) {
            if (slotItems[1] != null) {
                // Rate text is "25" only when the material is kind 226 and "< 5" otherwise. Kinds
                // 221 to 226 also show a bonus name, so `bonusNames` needs six entries.
                String s2 = "< 5";
                if (slotItems[1].kind == 226) {
                    s2 = "25";
                }
                Fonts.textRenderer.drawText(canvas, Strings.rateLabel + s2 + "%", textColor, viewY, 0);
                if (slotItems[1].kind >= 221 && slotItems[1].kind <= 226) {
                    Fonts.textRenderer.drawText(canvas, Strings.bonusLabel + Strings.bonusNames[slotItems[1].kind - 221], textColor, viewY + Game.textOffset, 0);
                }
            }
        } else if (kind == 13) {
            if (slotItems[0] != null && slotItems[1] != null) {
                Fonts.textRenderer.drawText(canvas, Strings.rateLabel + percent + "%", textColor, viewY, 0);
            }
        }
    }
    
    /**
     * Draws the extra slot and its held item above slot 0. Mode 19 places it 2*cellSize - 5
     * higher, which with `setup`'s downward shift puts it one cell above the row. Other modes draw
     * it only when `flagged`, at cellSize + 3 above.
     */
    public final void drawSelection(ScreenGraphics canvas) {
        if (kind == 19) {
            BaseHandler.drawSlotFrame(
                 canvas, 
                 slotPositions[0][0], slotPositions[0][1] - 2 * cellSize + 5,
                 cellSize, cellSize, (byte)1, 3);
            if (pendingItem != null) {
                pendingItem.drawLevel(canvas, slotPositions[0][0] + cellSize / 2, slotPositions[0][1] + cellSize / 2 - 2 * cellSize + 5, cellSize, 0, pendingItem.slotT, (short) 1);
            }
        } else if (flagged) {
            BaseHandler.drawSlotFrame(
                 canvas,
                 slotPositions[0][0], slotPositions[0][1] - cellSize - 3,
                 cellSize, cellSize, (byte) 1, 3);
            if (pendingItem != null) {
                pendingItem.drawLevel(canvas, slotPositions[0][0] + cellSize / 2, slotPositions[0][1] + cellSize / 2 - cellSize - 3, cellSize, 0, pendingItem.slotT, (short) 1);
            }
        }
    }
    
    /**
     * Marks the inventory cell whose item matches slot 0 in both kind and category, drawing the
     * mark half a cell above `y` plus 2.
     */
    public final void drawHighlight(ScreenGraphics canvas, int x, int y, Item item) {
        if (slotItems[0] != null && slotItems[0].kind == item.kind && slotItems[0].category == item.category) {
            canvas.drawImage(selectImage, x, y - cellSize / 2 + 2, 36);
        }
    }
    
    /**
     * `extra` is not used; the superclass always receives -1.
     */
    public ItemActionPanel(byte itemKind, int extra) {
        super(itemKind, -1);
    }

    /**
     * Always refuses, whatever the arguments.
     */
    public final boolean canHandle(short n, byte b) {
        return false;
    }

    /**
     * Clears the dirty flag before refreshing.
     */
    public final void reset() {
        dirty = false;
        refresh();
    }
    
    /**
     * When the inventory entry at `selectedIndex` is null, the previously selected item is kept
     * and its options are returned. The result is null only if nothing has ever been selected.
     */
    public final ObjectList getSelectionMenu() {
        Item item;
        ObjectList objectList = null;
        if ((item = (Item) inventory.get(selectedIndex)) != null) {
            selectedItem = item;
           
            primaryButton.label = Strings.chooseLabel;
            primaryButton.count = 1;
            final short kind = selectedItem.kind;
            final byte category = selectedItem.category;
        }
        if (selectedItem != null) {
            objectList = selectedItem.getOptions();
        }
        return objectList;
    }
    
    /**
     * Called each tick. While `state` is 1 it counts ticks, plays a travel effect from slot 0 to
     * slot 1, and after `waitUntil` ticks plays an arrival effect and settles the slots.
     */
    public final void update() {
        if (kind == 0) {
            // Mode 0 checks only every fifth tick. The travel time is 11 + (4 × sixth)/5 ticks;
            // e.g. a sixth of 10 gives 11 + 8 = 19 ticks. After that the panel goes straight back
            // to idle and empties slot 0.
            if (state == 1) {
                ++stateTicks;
                if (stateTicks % 5 == 0) {
                    if (waitUntil == 0) {
                        playEffect((short) 75, 0, slotPositions[0][0] + cellSize / 2, slotPositions[0][1] + cellSize / 2, slotPositions[1][0] + cellSize / 2, slotPositions[1][1] + cellSize / 2);
                        slotItems[0].isLocked = true;
                        waitUntil = stateTicks + 11 + (((((width - buttonWidth * 3 - viewX) / 6) << 2) / 5));
                        return;
                    }
                    if (stateTicks >= waitUntil) {
                        playEffect((short) 53, 0, slotPositions[1][0] + cellSize / 2, slotPositions[1][1] + cellSize / 2, slotPositions[1][0] + cellSize / 2, slotPositions[1][1] + cellSize / 2);
                        state = 0;
                        stateTicks = 0;
                        waitUntil = 0;
                        slotItems[0] = null;
                        if (slotItems[1] != null) {
                            slotItems[1].isLocked = false;
                        }
                    }
                }
            }
        } else if (kind == 1 || kind == 10 || kind == 11 || kind == 13 || kind == 8 || kind == 21) {
            // These modes have no animation here and only advance their buttons.
            tickButtons();
        } else if (kind == 2 || kind == 19 || kind == 3 || kind == 4 || kind == 7 || kind == 14 || kind == 15) {
            if (state == 1) {
                ++stateTicks;
                if (waitUntil == 0) {
                    // Mode 7 animates a quarter cell lower and to the right and resets slot 0's
                    // plus value instead of locking it. A held extra item gets a second effect
                    // starting one cell plus 2 px above and is then dropped.
                    int offset = 0;
                    if (kind == 7) {
                        slotItems[0].plus = 0;
                        offset = cellSize / 4;
                    } else {
                        slotItems[0].isLocked = true;
                    }
                    
                    playEffect((short) 75, 0, slotPositions[0][0] + cellSize / 2 + offset, slotPositions[0][1] + cellSize / 2 + offset, slotPositions[1][0] + cellSize / 2 + offset, slotPositions[1][1] + cellSize / 2 + offset);
                    if (pendingItem != null) {
                        playEffect((short) 75, 0, slotPositions[0][0] + cellSize / 2 + offset, slotPositions[0][1] + cellSize / 2 + offset - cellSize - 2, slotPositions[1][0] + cellSize / 2 + offset, slotPositions[1][1] + cellSize / 2 + offset);
                        pendingItem = null;
                    }
                    // This delay uses `offset` where mode 0 uses the button width. With offset 0,
                    // width 300 and viewX 120: 180/6 = 30, ×4 = 120, /5 = 24, so the item arrives
                    // 35 ticks after the start.
                    waitUntil = stateTicks + 11 + (((((width - offset * 3 - viewX) / 6) << 2) / 5));
                    return;
                }
                if (stateTicks >= waitUntil) {
                    int i3 = 0;
                    if (kind == 7) {
                        i3 = cellSize / 4;
                    }
                    playEffect((short) 53, 0, slotPositions[1][0] + cellSize / 2 + i3, slotPositions[1][1] + cellSize / 2 + i3, slotPositions[1][0] + cellSize / 2 + i3, slotPositions[1][1] + cellSize / 2 + i3);
                    state = 2;
                    stateTicks = 0;
                    waitUntil = 0;
                    if (slotItems[0] != null) {
                        // On arrival, mode 7 gets slot 1's plus value from `PacketHandler.mode`.
                        // Mode 4 only unlocks slot 1. Other modes move slot 0's item into slot 1,
                        // unlock it and empty slot 0.
                        if (kind == 7) {
                            slotItems[1].plus = PacketHandler.mode;
                        } else {
                            if (kind != 4) {
                                slotItems[1] = slotItems[0];
                            }
                            if (slotItems[1] != null) {
                                slotItems[1].isLocked = false;
                            }
                            slotItems[0] = null;
                            pendingItem = null;
                        }
                    }
                    if (kind == 14) {
                        // Scans the whole inventory, so the last category-3 item matching
                        // `targetId` becomes slot 1, copied with quantity 0.
                        for (int i6 = 0; i6 < inventory.size(); ++i6) {
                            Item item;
                            if ((item = (Item) inventory.get(i6)).category == 3 && item.kind == targetId) {
                                slotItems[1] = new Item((byte) 3, item.kind, item.index, (short) 0, item.slotT, item.plus);
                            }
                        }
                    }
                }
            } else if (state == 2 && ++stateTicks >= 20) {
                state = 0;
                stateTicks = 0;
                waitUntil = 0;
                Game.openScreen(nextScreen);
            }
        } else if (kind == 12) {
            if (state == 1) {
                ++stateTicks;
                // Mode 12 plays both effects in place on the second tick and opens the next screen
                // at tick 30.
                if (stateTicks == 2) {
                    playEffect((short) 76, 0, slotPositions[0][0] + cellSize / 2, slotPositions[0][1] + cellSize / 2, slotPositions[0][0] + cellSize / 2, slotPositions[0][1] + cellSize / 2);
                    playEffect((short) 53, 0, slotPositions[0][0] + cellSize / 2, slotPositions[0][1] + cellSize / 2, slotPositions[0][0] + cellSize / 2, slotPositions[0][1] + cellSize / 2);
                }
                if (stateTicks >= 30) {
                    state = 0;
                    stateTicks = 0;
                    Game.openScreen(nextScreen);
                }
            }
        }
    }
    
    /**
     * Recomputes `flagged` after slot changes. Mode 2 shows the extra slot only when slot 0's
     * `hasExtra` is at least 4 and otherwise drops the held extra item. Modes 19 and 15 show it
     * whenever slot 0 is filled.
     */
    public final void updateState() {
        if (kind == 2) {
            flagged = false;
            if (slotItems[0] != null) {
                if (slotItems[0].hasExtra >= 4) {
                    flagged = true;
                } else {
                    pendingItem = null;
                }
            }
        } else if (kind == 19) {
            flagged = false;
            if (slotItems[0] != null) {
                flagged = true;
            }
        } else if (kind == 15) {
            flagged = false;
            if (slotItems[0] != null) {
                flagged = true;
            }
        }
    }
    
    public final Button getSlotButton() {
        // Null for modes 19 and 21, which never add the menu button in `setup`.
        return (kind == 19 || kind == 21) ? null : confirmButton;
    }
    
    /**
     * Removes only the first inventory entry whose kind matches, whatever its category.
     */
    public final void removeItem(final short n) {
        for (int i = 0; i < inventory.size(); ++i) {
            final Item item;
            if ((item = (Item) inventory.get(i)).kind == n) {
                inventory.removeAt(i);
                return;
            }
        }
    }
    
    /**
     * Mode 21 two-step prompt: an empty slot shows the first step (code 22); a filled slot shows
     * the next step (code 23).
     */
    public final void updatePrompt() {
        if (slotItems[0] == null) {
            actionButton.label = Strings.mode1Action;
            actionButton.actionCode = 22;
        } else {
            actionButton.label = Strings.mode3Action;
            actionButton.actionCode = 23;
        }
    }
    
    static {
        Static.regClass(2);
        cinitclone();
    }

    public static void cinitclone() {
    }

    /**
     * Drops the static reference to the shared panel instance.
     */
    public static void clears() {
        ItemActionPanel.instance = null;
    }
}
