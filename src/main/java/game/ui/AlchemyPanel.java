/*
 * Drives a crafting panel that is laid out per numeric mode, turns button and menu actions into
 * requests through Network2, and animates items between slots. layout picks slot positions, slot
 * count, caption and the main button's action id for the mode, and handleAction dispatches on
 * those action ids using the current list item and the static Effect.slots array. update runs a
 * per-mode animation on imageState, frames and delay: it plays effects, moves the item from slot 0
 * to slot 1 and then switches to nextScreen. selectedItem holds an optional extra material picked
 * from the list. It is drawn above slot 0 when hasGearSlot is set and is consumed when a request
 * or slide starts.
 */
package game.ui;

/**
 * Item crafting panel: places inventory items into slots and sends the
 * request of the current mode, playing slot effects while it runs.
 */
public final class AlchemyPanel extends Effect {

    /**
     * Static handle to a panel; clears() sets it back to null, and nothing in this class assigns
     * it.
     */
    public static AlchemyPanel instance;

    /**
     * Item id looked up when a mode 14 animation ends, so that a zero-count copy of that type-3
     * item can be shown in slot 1; starts at -1.
     */
    public short targetId;

    /**
     * Extra material picked from the list in modes 2, 15 and 19; picking the same id again clears
     * it. layout resets it, and the end of a slide or a too-low slot 0 level in mode 2 drops it.
     */
    private GameItem selectedItem;
    /**
     * When true, drawExtraSlot draws a frame above slot 0 for selectedItem; layout sets it for
     * mode 19 and updateExtraSlot recomputes it for modes 2, 15 and 19.
     */
    private boolean hasGearSlot;
    /**
     * Dialog opened by action 9; action 6 reads its text field as the amount to use.
     */
    private InputDialog amountInput;
    public int specialGoldCost;
    /**
     * Percentage shown after the rate prefix by drawCost in modes 8 and 13.
     */
    public byte battleCharge;
    public ObjectList menuItems = new ObjectList();
    public short lastSelectedId;
    public String label;

    static {
        Static.regClass(2);
        cinitclone();
    }

    /**
     * Only panelType reaches the superclass, with -1 as its second argument; actionId is not used
     * here. Both ids start at -1 and label starts empty.
     */
    public AlchemyPanel(byte panelType, int actionId) {
        super(panelType, -1);
        this.targetId = -1;
        this.lastSelectedId = -1;
        this.label = "";
    }

    @Override
    public final void layout(byte mode, int actionId) {
        this.mode = mode;
        // panelW is the width left for the slot area after three gaps and the list margin, and
        // slot 0 is offset from the list by a sixth of it. For example, width 240, gap 10 and
        // margin 120 give panelW = 90 and slot2X = x + 120 + 15.
        int panelW = this.width - this.gap * 3 - this.margin;
        int slot2X = this.x + this.margin + panelW / 6;
        // slotY centres one cell vertically in the panel.
        int slotY = this.y + this.height / 2 - this.cell / 2;
        // Clears the previous mode's extra material so that actions 3 and 20 cannot send it with
        // the new mode's request.
        this.selectedItem = null;
        this.hasGearSlot = false;
        // Mode 21 uses a single slot, shifted right by one and a half cells plus four pixels and
        // down by two thirds of a cell.
        if (mode == 21) {
            this.slotPos = IntPairs.createPairs(1, 2);
            this.slotPos[0][0] = slot2X + this.cell * 3 / 2 + 4;
            this.slotPos[0][1] = slotY + (this.cell << 1) / 3;
        } else {
            // Other modes get two slots on one row, with slot 1 placed four sixths of panelW to
            // the right of slot 0. With panelW 90, slot 1 is 60 pixels right of slot 0.
            this.slotPos = IntPairs.createPairs(2, 2);
            this.slotPos[0][0] = slot2X + 4;
            this.slotPos[0][1] = slotY;
            this.slotPos[1][0] = slot2X + 4 + ((this.width - this.gap * 3 - this.margin) / 6 << 2);
            this.slotPos[1][1] = slotY;
            // Mode 19 lowers slot 0 by a cell less five pixels, which makes room for the extra
            // frame drawExtraSlot places above it.
            if (mode == 19) {
                this.slotPos[0][1] = slotY + this.cell - 5;
            }
        }
        // The inventory grid fits as many columns as whole cells fit in the margin, and scrollY2
        // is the grid height minus the visible list height. For example, 20 items, 4 columns, cell
        // 30 and listHeight 90 give (19/4+1)*30-90 = 60.
        this.columns = this.margin / this.cell;
        int scrollY2 = ((Player.inventorySize - 1) / this.columns + 1) * this.cell - this.listHeight;
        this.scrollBar = new ScrollBar(this.listX, this.contentSY, this.margin, this.listHeight, 0, 0, scrollY2, true);
        // Default buttons: action 0 places the list item, action 1 confirms slot 0 and action 10
        // opens the menu of other modes. A mode without a branch below keeps the confirm button
        // and the default caption.
        this.viewTimer = new Button(Strings.selectLabel, 0, this);
        this.mainButton = new Button(Strings.confirmLabel, 1, this);
        this.helpButton = new Button(Strings.otherMenuLabel, 10, this);
        this.caption = Strings.defaultCaption;
        // Each branch sets how many slots its mode uses and the action id its main button sends to
        // handleAction. Modes 15 and 19 reuse mode 2's label and title but send different actions.
        if (mode == 1) {
            this.slotCount = 2;
            this.mainButton = new Button(Strings.mode1Action, 2, this);
            this.caption = Strings.mode1Title;
        } else if (mode == 21) {
            this.slotCount = 1;
            this.mainButton = new Button(Strings.mode1Action, 22, this);
            this.caption = Strings.mode1Title;
        } else if (mode == 2) {
            this.slotCount = 4;
            this.mainButton = new Button(Strings.mode2Action, 3, this);
            this.caption = Strings.mode2Title;
        } else if (mode == 3) {
            this.slotCount = 2;
            this.mainButton = new Button(Strings.mode3Action, 4, this);
            this.caption = Strings.mode3Title;
        } else if (mode == 4) {
            this.slotCount = 1;
            this.mainButton = new Button(Strings.mode4Action, 5, this);
            // Only mode 4 gets the use-all button, which sends action 8.
            this.useAllButton = new Button(Strings.useAllLabel, 8, this);
            this.caption = Strings.mode4Title;
        } else if (mode == 7) {
            this.slotCount = 3;
            this.mainButton = new Button(Strings.mode7Action, 7, this);
            this.caption = Strings.mode7Title;
        } else if (mode == 8) {
            this.mainButton = new Button(Strings.mode8Action, 12, this);
            this.caption = Strings.mode8Title;
        } else if (mode == 10) {
            this.slotCount = 2;
            this.mainButton = new Button(Strings.mode10Action, 13, this);
            this.caption = Strings.mode10Title;
        } else if (mode == 11) {
            this.slotCount = 2;
            this.mainButton = new Button(Strings.mode11Action, 14, this);
            this.caption = Strings.mode11Title;
        } else if (mode == 12) {
            this.slotCount = 3;
            this.mainButton = new Button(Strings.mode12Action, 15, this);
            this.caption = Strings.mode12Title;
            // Mode 12 replaces the two-slot layout with one slot centred in the slot area, so
            // Effect.slots gets length 1.
            this.slotPos = IntPairs.createPairs(1, 2);
            this.slotPos[0][0] = this.x + this.margin + (this.width - this.gap * 3 - this.margin) / 2;
            this.slotPos[0][1] = slotY;
        } else if (mode == 13) {
            this.slotCount = 1;
            this.mainButton = new Button(Strings.mode12Action, 18, this);
            this.caption = Strings.mode13Title;
        } else if (mode == 14) {
            this.mainButton = new Button(Strings.mode14Action, 19, this);
            this.caption = Strings.mode14Title;
        } else if (mode == 15) {
            this.slotCount = 5;
            this.mainButton = new Button(Strings.mode2Action, 20, this);
            this.caption = Strings.mode2Title;
        } else if (mode == 19) {
            // Mode 19 sends action 3 like mode 2, but its extra slot is shown from the start.
            this.slotCount = 5;
            this.mainButton = new Button(Strings.mode2Action, 3, this);
            this.caption = Strings.mode2Title;
            this.hasGearSlot = true;
        }
        // Key 2 is bound to the other-modes button. Modes 19 and 21 leave that button out of the
        // touch buttons, and getSlotButton returns null for them.
        MapObject.assignKey(this.helpButton, 2);
        if (mode != 19 && mode != 21) {
            this.touchButtons.add(this.helpButton);
        }
        // On touch screens, the main button is centred under the slot area, three quarters of a
        // cell right of its middle and ten pixels above the bottom edge.
        if (GameState.touchScreen) {
            this.mainButton.setPosition(this.x + this.margin + (this.width - this.gap * 3 - this.margin) / 2 + this.cell * 3 / 4, this.y + this.height - Button.DEFAULT_HEIGHT / 2 - 10, null, this.mainButton.label);
            this.touchButtons.add(this.mainButton);
        }
        // Effect.slots is static and shared, so each layout replaces whatever the previous mode
        // had placed. Its length follows slotPos (one or two entries), not slotCount.
        Effect.slots = new GameItem[this.slotPos.length];
        // Without touch, key 1 fires the main button and the main button takes focus; the
        // other-modes button becomes the default except in modes 19 and 21.
        if (!GameState.touchScreen) {
            MapObject.assignKey(this.mainButton, 1);
            this.title.label = Strings.titlePrefix + " " + Strings.titleSuffix;
            if (mode != 19 && mode != 21) {
                this.defaultButton = this.helpButton;
            }
            this.focusButton = this.mainButton;
        }
        if (GameState.hasCommandBar()) {
            this.titleText = this.title;
            this.focusTarget = this.mainButton;
        }
        // Reselects the remembered list row so currentItem and its popup match the new mode; mode
        // 21 skips this.
        if (this.selectedIndex >= 0 && mode != 21) {
            this.selectCurrent();
        }
    }

    /**
     * Dispatches on the action id carried by the panel's buttons. arg is the caller's extra value,
     * used as the amount in action 0, as the panel code in action 11 and as the sub-command in
     * action 17.
     */
    @Override
    public final void handleAction(int action, int arg) {
        switch (action) {
            // Back goes to the parent screen's own parent, or to the home screen when the panel
            // has no parent.
            case -1:
                if (this.parent != null) {
                    this.parent.navigateTo(((BaseScreen) this.parent).parent);
                } else {
                    GameState.homeScreen.show();
                }
                break;
            // Acts on the list item under the cursor; what happens depends on the mode, and
            // nothing happens when no item is current.
            case 0:
                if (this.currentItem != null) {
                    if (this.mode == 21) {
                        // Mode 21 only places the item in the slot; nothing is requested until
                        // action 22 or 23.
                        Effect.slots[0] = this.currentItem;
                    } else if (this.mode == 0) {
                        Network2.getInstance().requestItemAction((byte) 0, (byte) 0, this.currentItem.id, this.currentItem.type, (short) 1);
                    } else if (this.mode == 4) {
                        if (this.useAllButton == null) {
                            this.useAllButton = new Button(Strings.useAllLabel, 8, this);
                        }
                        ObjectList buttons = new ObjectList();
                        buttons.add(this.useAllButton);
                        buttons.add(new Button(Strings.enterAmountLabel, 9, this));
                        GameState.showMenu(Strings.amountTitle, buttons, true);
                    } else if (this.mode == 7) {
                        Network2.getInstance().requestItemPair((byte) 1, this.currentItem.id, (short) 0);
                    } else if (this.mode == 8) {
                        Network2.getInstance().requestItemOperation((byte) 14, this.currentItem.id, this.currentItem.type, (short) 1);
                    } else if (this.mode == 13) {
                        ObjectList buttons = new ObjectList();
                        buttons.add(new Button(Strings.mode13FirstOption, 17, 28, this));
                        buttons.add(new Button(Strings.mode13SecondOption, 17, 29, this));
                        GameState.popupMenu.open(buttons, 2, Strings.mode13Title);
                    } else if (this.mode == 2) {
                        if (this.currentItem.type == 3) {
                            Network2.getInstance().requestCraft(this.mode, (byte) 1, this.currentItem.id, this.currentItem.type, (short) arg);
                        } else if (this.currentItem.type == 4) {
                            if (this.selectedItem != null && this.currentItem.id == this.selectedItem.id) {
                                this.selectedItem = null;
                            } else if (this.currentItem.id == 323 || this.currentItem.id == 339) {
                                this.selectedItem = this.currentItem;
                            }
                        }
                    } else if (this.mode == 19) {
                        if (this.currentItem.type == 3) {
                            Network2.getInstance().requestCraft(this.mode, (byte) 1, this.currentItem.id, this.currentItem.type, (short) arg);
                        } else if (this.currentItem.type == 4) {
                            if (this.selectedItem != null && this.currentItem.id == this.selectedItem.id) {
                                this.selectedItem = null;
                            } else if (this.currentItem.id == 457) {
                                this.selectedItem = this.currentItem;
                            }
                        }
                    } else if (this.mode == 15) {
                        if (this.currentItem.type == 3) {
                            Network2.getInstance().requestCraft(this.mode, (byte) 1, this.currentItem.id, this.currentItem.type, (short) arg);
                        } else if (this.currentItem.type == -8) {
                            if (this.selectedItem != null && this.currentItem.id == this.selectedItem.id) {
                                this.selectedItem = null;
                            } else {
                                this.selectedItem = this.currentItem;
                            }
                        }
                    } else {
                        // The remaining modes request the item directly, then empty slot 1, which
                        // update fills with the finished item after a slide.
                        Network2.getInstance().requestCraft(this.mode, (byte) 1, this.currentItem.id, this.currentItem.type, (short) arg);
                        if ((this.mode == 2 || this.mode == 3 || this.mode == 4 || this.mode == 15) && Effect.slots[1] != null) {
                            Effect.slots[1] = null;
                        }
                    }
                }
                break;
            case 1:
                // Confirms slot 0 with the same call mode 0 uses on a list item, but with 1 in
                // place of 0 as its second argument.
                if (Effect.slots[0] == null) {
                    GameState.showMessage(Strings.noItemMessage);
                } else {
                    Network2.getInstance().requestItemAction((byte) 0, (byte) 1, Effect.slots[0].id, Effect.slots[0].type, (short) 1);
                }
                break;
            // Needs both slots filled and sends sub-command 4 with zero id, type and amount.
            case 2:
                if (Effect.slots[0] == null) {
                    GameState.showMessage(Strings.emptySlotMessage);
                } else if (Effect.slots[1] == null) {
                    GameState.showMessage(Strings.missingMaterialMessage);
                } else {
                    Network2.getInstance().requestCraft(this.mode, (byte) 4, (short) 0, (byte) 0, (short) 0);
                }
                break;
            // Empties slot 1 so the previous result is not shown. The extra material picks the
            // sub-command: id 339 sends 33, id 323 sends 34, and any other extra in mode 19 sends
            // 7 along with the material's id. With no extra, 7 is sent; an unmatched extra outside
            // mode 19 sends nothing.
            case 3:
                if (Effect.slots[0] == null) {
                    GameState.showMessage(Strings.emptySlotMessage);
                } else {
                    if (Effect.slots[1] != null) {
                        Effect.slots[1] = null;
                    }
                    if (this.selectedItem != null) {
                        if (this.selectedItem.id == 339) {
                            Network2.getInstance().requestCraft(this.mode, (byte) 33, Effect.slots[0].id, Effect.slots[0].type, (short) 1);
                        } else if (this.selectedItem.id == 323) {
                            Network2.getInstance().requestCraft(this.mode, (byte) 34, Effect.slots[0].id, Effect.slots[0].type, (short) 1);
                        } else if (this.mode == 19) {
                            // built and discarded, nothing is logged
                            new StringBuffer(" potionBua id = ").append(this.selectedItem.id).toString();
                            Network2.getInstance().requestCraftWithMaterial(this.mode, (byte) 7, Effect.slots[0].id, Effect.slots[0].type, (short) 1, this.selectedItem.id);
                        }
                    } else {
                        Network2.getInstance().requestCraft(this.mode, (byte) 7, Effect.slots[0].id, Effect.slots[0].type, (short) 1);
                    }
                }
                break;
            case 4:
                if (Effect.slots[0] == null) {
                    GameState.showMessage(Strings.emptySlotMessage);
                } else {
                    if (Effect.slots[1] != null) {
                        Effect.slots[1] = null;
                    }
                    Network2.getInstance().requestCraft(this.mode, (byte) 6, Effect.slots[0].id, Effect.slots[0].type, (short) 1);
                }
                break;
            // Mode 4 sends slot 0's whole quantity as the amount, with sub-command 5.
            case 5:
                if (Effect.slots[0] == null) {
                    GameState.showMessage(Strings.emptySlotMessage);
                } else {
                    if (Effect.slots[1] != null) {
                        Effect.slots[1] = null;
                    }
                    Network2.getInstance().requestCraft(this.mode, (byte) 5, Effect.slots[0].id, Effect.slots[0].type, Effect.slots[0].quantity);
                }
                break;
            case 6:
                // Parses the typed amount. Negative or unparsable text becomes 1, zero passes
                // through, and useItem caps the result at the stack size. For example, "-3" gives
                // 1, "abc" gives 1, and "50" with 12 held sends 12.
                int amount;
                try {
                    amount = Integer.parseInt(this.amountInput.textField.getText());
                    if (amount < 0) {
                        amount = 1;
                    }
                } catch (Exception e) {
                    amount = 1;
                }
                this.useItem(amount);
                GameState.closeDialog();
                break;
            case 7:
                // Mode 7 sends both slot ids as a pair and stays silent when either slot is empty.
                if (Effect.slots[0] == null || Effect.slots[1] == null) {
                    break;
                }
                Network2.getInstance().requestItemPair((byte) 2, Effect.slots[0].id, Effect.slots[1].id);
                break;
            // Use-all requests the current item's whole quantity, then closes the amount menu.
            case 8:
                if (this.currentItem != null) {
                    this.useItem(this.currentItem.quantity);
                }
                GameState.closeDialog();
                break;
            case 9:
                // Closes the amount menu before opening the input dialog, whose OK button sends
                // action 6; the dialog also becomes the active input.
                GameState.closeDialog();
                this.amountInput = GameState.showInput(Strings.amountTitle, new Button(Strings.okLabel, 6, 0, this), true, Strings.mode4Title);
                GameState.activeInput = this.amountInput;
                break;
            case 10: {
                // Builds a menu for switching to other modes and leaves out the current one; mode
                // 2's entry is also hidden in modes 15 and 19. Each entry sends action 11 with its
                // own panel code as arg, and non-touch builds put the title first.
                Effect panel = this;
                ObjectList buttons = new ObjectList();
                if (!GameState.touchScreen) {
                    buttons.add(panel.title);
                }
                if (panel.mode != 1) {
                    buttons.add(new Button(Strings.mode1Title, 11, 9, panel));
                }
                if (panel.mode != 4) {
                    buttons.add(new Button(Strings.mode4Title, 11, 12, panel));
                }
                if (panel.mode != 2 && panel.mode != 19 && panel.mode != 15) {
                    buttons.add(new Button(Strings.mode2Title, 11, 10, panel));
                }
                if (panel.mode != 3) {
                    buttons.add(new Button(Strings.mode3Title, 11, 13, panel));
                }
                if (panel.mode != 6) {
                    buttons.add(new Button(Strings.mode6Title, 11, 11, panel));
                }
                GameState.popupMenu.open(buttons, 2, Strings.otherMenuLabel);
                break;
            }
            case 11:
                // Requests the panel whose code came with the chosen menu entry.
                Network2.getInstance().requestOpenPanel((byte) arg, (short) 0, (byte) 0);
                break;
            case 12:
                // Mode 8 needs both slots filled, and nothing is shown when one is empty. Slot 0's
                // id, type and quantity go with operation 17.
                if (Effect.slots[0] != null && Effect.slots[1] != null) {
                    Network2.getInstance().requestItemOperation((byte) 17, Effect.slots[0].id, Effect.slots[0].type, Effect.slots[0].quantity);
                }
                break;
            // Mode 10 and mode 11 share the same checks and differ only in sub-command, 20 or 22.
            case 13:
                if (Effect.slots[0] == null) {
                    GameState.showMessage(Strings.emptySlotMessage);
                } else if (Effect.slots[1] == null) {
                    GameState.showMessage(Strings.missingSecondItemMessage);
                } else {
                    Network2.getInstance().requestCraft(this.mode, (byte) 20, (short) 0, (byte) 0, (short) 0);
                }
                break;
            case 14:
                if (Effect.slots[0] == null) {
                    GameState.showMessage(Strings.emptySlotMessage);
                } else if (Effect.slots[1] == null) {
                    GameState.showMessage(Strings.missingSecondItemMessage);
                } else {
                    Network2.getInstance().requestCraft(this.mode, (byte) 22, (short) 0, (byte) 0, (short) 0);
                }
                break;
            // Mode 12 needs only slot 0 and sends sub-command 24.
            case 15:
                if (Effect.slots[0] == null) {
                    GameState.showMessage(Strings.emptySlotMessage);
                } else {
                    Network2.getInstance().requestCraft(this.mode, (byte) 24, (short) 0, (byte) 0, (short) 0);
                }
                break;
            case 16:
                if (Effect.slots[0] == null) {
                    GameState.showMessage(Strings.emptySlotMessage);
                } else {
                    Network2.getInstance().requestCraft(this.mode, (byte) 26, (short) 0, (byte) 0, (short) 0);
                }
                break;
            // Sent by the two mode 13 popup entries: their arg, 28 or 29, becomes the sub-command
            // for the current item, with amount 0.
            case 17:
                if (this.currentItem != null) {
                    Network2.getInstance().requestCraft(this.mode, (byte) arg, this.currentItem.id, this.currentItem.type, (short) 0);
                }
                break;
            // Mode 13's main action needs both slots filled and sends sub-command 26.
            case 18:
                if (Effect.slots[0] == null || Effect.slots[1] == null) {
                    GameState.showMessage(Strings.missingItemsMessage);
                } else {
                    Network2.getInstance().requestCraft(this.mode, (byte) 26, (short) 0, (byte) 0, (short) 0);
                }
                break;
            // Mode 14 sets slot 1's busy flag, as update does for slot 0 when a slide starts,
            // before sending sub-command 31.
            case 19:
                if (Effect.slots[0] == null) {
                    GameState.showMessage(Strings.missingItemsMessage);
                } else {
                    if (Effect.slots[1] != null) {
                        Effect.slots[1].busy = true;
                    }
                    Network2.getInstance().requestCraft(this.mode, (byte) 31, (short) 0, (byte) 0, (short) 0);
                }
                break;
            // Mode 15 sends the extra material's id, or -1 when none is chosen, with sub-command
            // 7.
            case 20:
                if (Effect.slots[0] == null) {
                    GameState.showMessage(Strings.emptySlotMessage);
                } else {
                    if (Effect.slots[1] != null) {
                        Effect.slots[1] = null;
                    }
                    if (this.selectedItem != null) {
                        Network2.getInstance().requestCraftWithExtra(this.mode, (byte) 7, Effect.slots[0].id, Effect.slots[0].type, (short) 1, this.selectedItem.id);
                    } else {
                        Network2.getInstance().requestCraftWithExtra(this.mode, (byte) 7, Effect.slots[0].id, Effect.slots[0].type, (short) 1, (short) -1);
                    }
                }
                break;
            // Mode 21 requests slot action 2 and plays effect 53 at the slot's centre, using the
            // same start and end point. updateButtons switches the main button between actions 22
            // and 23.
            case 22:
                if (Effect.slots[0] == null) {
                    GameState.showMessage(Strings.emptySlotMessage);
                } else if (this.mode == 21) {
                    Network2.getInstance().requestSlotAction((byte) 2, Effect.slots[0].id);
                    this.addEffect((short) 53, 0, this.slotPos[0][0] + this.cell / 2, this.slotPos[0][1] + this.cell / 2, this.slotPos[0][0] + this.cell / 2, this.slotPos[0][1] + this.cell / 2);
                }
                break;
            case 23:
                if (Effect.slots[0] != null && this.mode == 21) {
                    Network2.getInstance().requestSlotAction((byte) 3, Effect.slots[0].id);
                }
                break;
        }
    }

    /**
     * Looks the current item up again in contentList by type and id, so the cap uses the listed
     * stack, and sends nothing when the item is not found. For example, amount 50 with 12 held
     * sends 12.
     */
    private void useItem(int amount) {
        GameItem bag = GameItem.find(this.currentItem.type, this.currentItem.id, this.contentList);
        if (bag != null) {
            // never more than the stack holds
            if (amount > bag.quantity) {
                amount = bag.quantity;
            }
            if (this.currentItem != null) {
                Network2.getInstance().requestCraft(this.mode, (byte) 1, this.currentItem.id, this.currentItem.type, (short) amount);
            }
        }
    }

    /**
     * Draws the mode's rate line at infoX and contentSY from what is in the slots; modes not
     * listed here draw nothing.
     */
    @Override
    public final void drawCost(ScreenCanvas g) {
        if (this.mode == 4) {
            if (Effect.slots[0] != null) {
                // Derives an index from slot 0's id in groups of six, counting from 221 for ids of
                // 221 and above and from 44 below that. For example, id 50 gives (50-44)%6 = 0 and
                // id 227 gives (227-221)%6 = 0; both read successRates[1], and that index is
                // checked against the table length.
                int rarity = (Effect.slots[0].id - 44) % 6;
                if (Effect.slots[0].id >= 221) {
                    rarity = (Effect.slots[0].id - 221) % 6;
                }
                if (rarity + 1 < Effect.successRates.length) {
                    Fonts.TextRenderer.drawString(g, Strings.ratePrefix + Effect.successRates[rarity + 1] + "%", this.infoX, this.contentSY, 0);
                }
            }
        } else if (this.mode == 7) {
            // The arrow image is loaded on the first call, which draws nothing. Later calls draw a
            // 33x14 region of it below slot 0, near the middle of the slot area, and only while no
            // animation runs.
            if (this.imageState == 0) {
                if (MapObject.arrowImage == null) {
                    MapObject.arrowImage = Bitmap.load("/interface/muiten.png");
                } else {
                    g.drawRegion(MapObject.arrowImage, 20, 0, 33, 14, 0, this.x + this.margin + (this.width - this.margin) / 2 - 2, this.slotPos[0][1] + this.cell, 33);
                }
            }
        } else if (this.mode == 8) {
            if (Effect.slots[0] != null) {
                Fonts.TextRenderer.drawString(g, Strings.ratePrefix + this.battleCharge + "%", this.infoX, this.contentSY, 0);
            }
        } else if (this.mode == 8) {
            if (Effect.slots[0] != null) {
                Fonts.TextRenderer.drawString(g, Strings.ratePrefix + this.battleCharge + "%", this.infoX, this.contentSY, 0);
            }
        } else if (this.mode == 11 || this.mode == 10) {
            if (Effect.slots[1] != null) {
                String rate = "< 5";
                if (Effect.slots[1].id == 226) {
                    rate = "25";
                }
                Fonts.TextRenderer.drawString(g, Strings.ratePrefix + rate + "%", this.infoX, this.contentSY, 0);
                if (Effect.slots[1].id >= 221 && Effect.slots[1].id <= 226) {
                    Fonts.TextRenderer.drawString(g, Strings.bonusPrefix + Strings.bonusNames[Effect.slots[1].id - 221], this.infoX, this.contentSY + GameState.lineHeight, 0);
                }
            }
        } else if (this.mode == 13) {
            if (Effect.slots[0] != null && Effect.slots[1] != null) {
                Fonts.TextRenderer.drawString(g, Strings.ratePrefix + this.battleCharge + "%", this.infoX, this.contentSY, 0);
            }
        }
    }

    /**
     * In mode 19 the frame sits two cells above slot 0, less five pixels, which puts it at slotY -
     * cell once layout's lowering of slot 0 is applied. Other modes with hasGearSlot draw it one
     * cell and three pixels above slot 0, and selectedItem is drawn centred in the frame.
     */
    @Override
    public final void drawExtraSlot(ScreenCanvas g) {
        if (this.mode == 19) {
            MapObject.drawFrame(g, this.slotPos[0][0], this.slotPos[0][1] - 2 * this.cell + 5, this.cell, this.cell, (byte) 1, 3);
            if (this.selectedItem != null) {
                this.selectedItem.draw(g, this.slotPos[0][0] + this.cell / 2, this.slotPos[0][1] + this.cell / 2 - 2 * this.cell + 5, this.cell, 0, this.selectedItem.style, (short) 1);
            }
        } else if (this.hasGearSlot) {
            MapObject.drawFrame(g, this.slotPos[0][0], this.slotPos[0][1] - this.cell - 3, this.cell, this.cell, (byte) 1, 3);
            if (this.selectedItem != null) {
                this.selectedItem.draw(g, this.slotPos[0][0] + this.cell / 2, this.slotPos[0][1] + this.cell / 2 - this.cell - 3, this.cell, 0, this.selectedItem.style, (short) 1);
            }
        }
    }

    /**
     * Marks each list row whose id and type both match the item in slot 0.
     */
    @Override
    public final void drawHighlight(ScreenCanvas g, int x, int y, GameItem gameItem) {
        if (Effect.slots[0] != null && Effect.slots[0].id == gameItem.id && Effect.slots[0].type == gameItem.type) {
            g.drawImage(MapObject.highlightImage, x, y - this.cell / 2 + 2, 36);
        }
    }

    /**
     * Rejects every item, whatever its id or category.
     */
    @Override
    public final boolean canUse(short itemId, byte category) {
        return false;
    }

    /**
     * Clears the dirty flag and reselects the current row so the select button and popup follow
     * the list again.
     */
    @Override
    public final void reset() {
        this.dirty = false;
        this.selectCurrent();
    }

    /**
     * Makes the row at selectedIndex the current item and resets the select button to argument 1.
     * When that row is null, the previous currentItem stays and its menu is returned, so null
     * comes back only if no item was ever current.
     */
    @Override
    public final ObjectList refreshSelection() {
        ObjectList popup = null;
        GameItem bag;
        if ((bag = (GameItem) this.contentList.get(this.selectedIndex)) != null) {
            this.currentItem = bag;
            this.viewTimer.label = Strings.selectLabel;
            this.viewTimer.argument = 1;
            short itemId = this.currentItem.id;
            byte category = this.currentItem.type;
            short action = itemId;
            AlchemyPanel panel = this;
        }
        if (this.currentItem != null) {
            popup = this.currentItem.getMenu();
        }
        return popup;
    }

    /**
     * Advances the mode's animation by one frame. imageState 1 is the slide from slot 0 to slot 1
     * and state 2 is a hold before switching screens, while other modes only run the idle update.
     */
    @Override
    public final void update() {
        if (this.mode == 0) {
            Effect panel = this;
            // Mode 0 steps only every fifth frame. The first step fires effect 75 from slot 0 to
            // slot 1 and schedules the end 11 + (4*panelW/6)/5 frames later, which rounds up to
            // the next multiple of five. For example, with panelW 90 the start at frame 5 sets
            // delay 28, so the end fires at frame 30, empties slot 0 and clears slot 1's busy
            // flag.
            if (panel.imageState == 1) {
                ++panel.frames;
                if (panel.frames % 5 == 0) {
                    if (panel.delay == 0) {
                        panel.addEffect((short) 75, 0, panel.slotPos[0][0] + panel.cell / 2, panel.slotPos[0][1] + panel.cell / 2, panel.slotPos[1][0] + panel.cell / 2, panel.slotPos[1][1] + panel.cell / 2);
                        Effect.slots[0].busy = true;
                        panel.delay = panel.frames + 11 + ((panel.width - panel.gap * 3 - panel.margin) / 6 << 2) / 5;
                    } else if (panel.frames >= panel.delay) {
                        panel.addEffect((short) 53, 0, panel.slotPos[1][0] + panel.cell / 2, panel.slotPos[1][1] + panel.cell / 2, panel.slotPos[1][0] + panel.cell / 2, panel.slotPos[1][1] + panel.cell / 2);
                        panel.imageState = 0;
                        panel.frames = 0;
                        panel.delay = 0;
                        Effect.slots[0] = null;
                        if (Effect.slots[1] != null) {
                            Effect.slots[1].busy = false;
                        }
                    }
                }
            }
        } else {
            if (this.mode == 1 || this.mode == 10 || this.mode == 11 || this.mode == 13 || this.mode == 8 || this.mode == 21) {
                this.updateIdle();
                return;
            }
            // The first frame of the slide marks slot 0 busy; mode 7 instead resets slot 0's timer
            // and shifts the path by a quarter cell. A chosen extra material fires a second effect
            // from the extra frame and is then dropped.
            if (this.mode == 2 || this.mode == 19 || this.mode == 3 || this.mode == 4 || this.mode == 7 || this.mode == 14 || this.mode == 15) {
                AlchemyPanel panel = this;
                if (panel.imageState == 1) {
                    ++panel.frames;
                    if (panel.delay == 0) {
                        int slideOffset = 0;
                        if (panel.mode == 7) {
                            Effect.slots[0].timer = 0;
                            slideOffset = panel.cell / 4;
                        } else {
                            Effect.slots[0].busy = true;
                        }
                        panel.addEffect((short) 75, 0, panel.slotPos[0][0] + panel.cell / 2 + slideOffset, panel.slotPos[0][1] + panel.cell / 2 + slideOffset, panel.slotPos[1][0] + panel.cell / 2 + slideOffset, panel.slotPos[1][1] + panel.cell / 2 + slideOffset);
                        if (panel.selectedItem != null) {
                            panel.addEffect((short) 75, 0, panel.slotPos[0][0] + panel.cell / 2 + slideOffset, panel.slotPos[0][1] + panel.cell / 2 + slideOffset - panel.cell - 2, panel.slotPos[1][0] + panel.cell / 2 + slideOffset, panel.slotPos[1][1] + panel.cell / 2 + slideOffset);
                            panel.selectedItem = null;
                        }
                        // For example, with width 240, margin 120 and no offset, (120/6 << 2)/5 =
                        // 16, so the slide ends at frames + 27.
                        panel.delay = panel.frames + 11 + ((panel.width - slideOffset * 3 - panel.margin) / 6 << 2) / 5;
                    } else if (panel.frames >= panel.delay) {
                        // At the end of the slide, effect 53 plays on slot 1 and the animation
                        // moves to state 2. Outside mode 7 the item moves from slot 0 to slot 1,
                        // where mode 4 keeps slot 1 as it was. Mode 7 instead stamps slot 1's
                        // timer with the current phase.
                        int slideOffset = 0;
                        if (panel.mode == 7) {
                            slideOffset = panel.cell / 4;
                        }
                        panel.addEffect((short) 53, 0, panel.slotPos[1][0] + panel.cell / 2 + slideOffset, panel.slotPos[1][1] + panel.cell / 2 + slideOffset, panel.slotPos[1][0] + panel.cell / 2 + slideOffset, panel.slotPos[1][1] + panel.cell / 2 + slideOffset);
                        panel.imageState = 2;
                        panel.frames = 0;
                        panel.delay = 0;
                        if (Effect.slots[0] != null) {
                            if (panel.mode == 7) {
                                Effect.slots[1].timer = PacketHandler.phase;
                            } else {
                                if (panel.mode != 4) {
                                    Effect.slots[1] = Effect.slots[0];
                                }
                                if (Effect.slots[1] != null) {
                                    Effect.slots[1].busy = false;
                                }
                                Effect.slots[0] = null;
                                panel.selectedItem = null;
                            }
                        }
                        // The loop does not stop at the first match, so the last matching row ends
                        // up in slot 1.
                        if (panel.mode == 14) {
                            // show a zero-count copy of the target item in the result slot
                            for (int i = 0; i < panel.contentList.size(); ++i) {
                                GameItem bag;
                                if ((bag = (GameItem) panel.contentList.get(i)).type == 3 && bag.id == panel.targetId) {
                                    GameItem clone = new GameItem((byte) 3, bag.id, bag.subType, (short) 0, bag.style, bag.timer);
                                    Effect.slots[1] = clone;
                                }
                            }
                        }
                    }
                } else if (panel.imageState == 2) {
                    ++panel.frames;
                    if (panel.frames >= 20) {
                        panel.imageState = 0;
                        panel.frames = 0;
                        panel.delay = 0;
                        GameState.switchTo(panel.nextScreen);
                    }
                }
            } else if (this.mode == 12) {
                Effect panel = this;
                if (panel.imageState == 1) {
                    ++panel.frames;
                    if (panel.frames == 2) {
                        panel.addEffect((short) 76, 0, panel.slotPos[0][0] + panel.cell / 2, panel.slotPos[0][1] + panel.cell / 2, panel.slotPos[0][0] + panel.cell / 2, panel.slotPos[0][1] + panel.cell / 2);
                        panel.addEffect((short) 53, 0, panel.slotPos[0][0] + panel.cell / 2, panel.slotPos[0][1] + panel.cell / 2, panel.slotPos[0][0] + panel.cell / 2, panel.slotPos[0][1] + panel.cell / 2);
                    }
                    if (panel.frames >= 30) {
                        panel.imageState = 0;
                        panel.frames = 0;
                        GameState.switchTo(panel.nextScreen);
                    }
                }
            }
        }
    }

    /**
     * Mode 2 shows the extra frame only when slot 0's level is at least 4 and drops the chosen
     * material when it is lower. Modes 15 and 19 show it whenever slot 0 is filled, and other
     * modes leave hasGearSlot unchanged.
     */
    @Override
    public final void updateExtraSlot() {
        if (this.mode == 2) {
            this.hasGearSlot = false;
            if (Effect.slots[0] != null) {
                if (Effect.slots[0].level < 4) {
                    this.selectedItem = null;
                    return;
                }
                this.hasGearSlot = true;
            }
        } else if (this.mode == 19) {
            this.hasGearSlot = false;
            if (Effect.slots[0] != null) {
                this.hasGearSlot = true;
            }
        } else if (this.mode == 15) {
            this.hasGearSlot = false;
            if (Effect.slots[0] != null) {
                this.hasGearSlot = true;
            }
        }
    }

    /**
     * Hands back the other-modes button, except in modes 19 and 21, which leave it out of their
     * layout.
     */
    @Override
    public final Button getSlotButton() {
        return this.mode != 19 && this.mode != 21 ? this.helpButton : null;
    }

    /**
     * Removes only the first row with that id, whatever its type; nothing changes when no row
     * matches.
     */
    public final void removeItem(short gameItemId) {
        for (int i = 0; i < this.contentList.size(); ++i) {
            GameItem item;
            if ((item = (GameItem) this.contentList.get(i)).id == gameItemId) {
                this.contentList.removeAt(i);
                break;
            }
        }
    }

    /**
     * Toggles the main button between the two actions handleAction accepts only in mode 21: 22
     * while slot 0 is empty and 23 once it is filled.
     */
    public final void updateButtons() {
        if (Effect.slots[0] == null) {
            this.mainButton.label = Strings.mode1Action;
            this.mainButton.actionId = 22;
        } else {
            this.mainButton.label = Strings.mode3Action;
            this.mainButton.actionId = 23;
        }
    }

    public static void cinitclone() {
    }

    /**
     * Drops the static panel reference.
     */
    public static void clears() {
        AlchemyPanel.instance = null;
    }
}
