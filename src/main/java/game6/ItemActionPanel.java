/*
 * Builds a mode-driven item panel on top of Inventory: it lays out one or two item slots with a
 * mode-specific title and action button, turns button action ids into network requests about the
 * slotted or selected item, and draws per-mode rate text and an extra slot for a companion item.
 * initForType must run before the other methods, because it builds slotPositions, the slots array
 * and the buttons they read. handleAction is the single dispatcher for the ids given to the
 * ActionButtons created here and in the menus it opens. animate runs once per tick and moves
 * through animState 1, then 2, then 0, shifting the source item into the target slot before
 * opening nextScreen. The slots array is reached as Inventory.slots, so it is a static field that
 * every Inventory panel shares.
 */
package game6;

/**
 * Reuses Inventory's item list, slots, buttons and animation counters; the per-mode behaviour
 * lives in the overrides below.
 */
public final class ItemActionPanel extends Inventory {
    /**
     * Static handle to a panel; clearInstance sets it back to null.
     */
    public static ItemActionPanel instance;
    /**
     * Item id that the mode 14 animation looks up among kind 3 items to fill the result slot; -1
     * until it is assigned.
     */
    public short selectedId = -1;
    /**
     * Companion item picked next to slots[0] in modes 2, 15 and 19; action 0 toggles it, actions 3
     * and 20 send its id, and animate and refreshFlags clear it.
     */
    private Item pendingItem;
    /**
     * When true, drawSecondary draws the extra frame above slot 0; initForType sets it for mode 19
     * and refreshFlags recomputes it for modes 2, 15 and 19.
     */
    private boolean showSecondary = false;
    /**
     * Amount dialog opened by action 9; action 6 parses its text.
     */
    private InputDialog amountInput;
    public int counter = 0;
    /**
     * Percentage that drawInfo shows in modes 8 and 13.
     */
    public byte chance = 0;
    public ObjectList entries = new ObjectList();
    public short targetId = -1;
    public String infoText = "";


    /**
     * Passes type and -1 to Inventory; slots, buttons and titles are only built once initForType
     * runs.
     */
    public ItemActionPanel(byte type, int arg) {
        super(type, -1);
    }

    /**
     * Rebuilds the whole layout for a mode: slot coordinates, scroll range, buttons, title and the
     * slots array, and resets the companion item and the secondary flag.
     */
    public final void initForType(byte type, int arg) {
        this.mode = type;
        // Slot 0 sits one sixth of the inner width (width minus three gaps and the margin) right
        // of the list margin, plus 4 pixels; with width 300, gap 10 and margin 60 the sixth is 35,
        // so baseX is originX + 99.
        int baseX = this.originX + this.margin + (this.width - this.gap * 3 - this.margin) / 6 + 4;
        // Centres a slot vertically in the panel.
        int baseY = this.originY + this.height / 2 - this.slotSize / 2;
        this.pendingItem = null;
        this.showSecondary = false;
        // mode 21 has a single slot, the other modes a source and a target slot
        if (type == 21) {
            // Each row of the grid holds an x and y pair; the single slot is moved one and a half
            // slots right and two thirds of a slot down from the base point.
            this.slotPositions = ArrayUtil.newGrid(1, 2);
            this.slotPositions[0][0] = baseX + this.slotSize * 3 / 2;
            this.slotPositions[0][1] = baseY + (this.slotSize << 1) / 3;
        } else {
            this.slotPositions = ArrayUtil.newGrid(2, 2);
            this.slotPositions[0][0] = baseX;
            this.slotPositions[0][1] = baseY;
            // The target slot is four sixths of the inner width right of the source; in the
            // example above that is 35 << 2 = 140 pixels.
            this.slotPositions[1][0] = baseX + ((this.width - this.gap * 3 - this.margin) / 6 << 2);
            this.slotPositions[1][1] = baseY;
            // Lowering slot 0 by slotSize - 5 in mode 19 makes the companion frame that
            // drawSecondary puts 2 * slotSize - 5 above it land exactly one slot above baseY.
            if (type == 19) {
                this.slotPositions[0][1] = baseY + this.slotSize - 5;
            }
        }

        // Integer division, so margin must be at least slotSize or the scroll computation divides
        // by zero.
        this.visibleRows = this.margin / this.slotSize;
        // Rows needed for Player.maxUnits items, times the row height, minus the visible height;
        // with 20 units, 2 per row, slotSize 24 and viewHeight 150 this gives 10 * 24 - 150 = 90.
        int scrollRange = ((Player.maxUnits - 1) / this.visibleRows + 1) * this.slotSize - this.viewHeight;
        this.scroller = new ScrollController(this.listX, this.listY, this.margin, this.viewHeight, 0, 0, scrollRange, true);
        // The second constructor argument is the action id, which matches a case in handleAction;
        // these three are the defaults, and the chain below replaces actionButton1 for most modes.
        this.actionButton2 = new ActionButton(Strings.selectLabel, 0, this);
        this.actionButton1 = new ActionButton(Strings.actionLabel, 1, this);
        this.mainButton = new ActionButton(Strings.menuLabel, 10, this);
        this.titleText = Strings.defaultTitle;

        // Each branch sets the slot count, a replacement actionButton1 with its own action id, and
        // the title; modes 8 and 14 keep the inherited slotCount, and modes without a branch keep
        // the defaults.
        if (type == 1) {
            this.slotCount = 2;
            this.actionButton1 = new ActionButton(Strings.chooseLabel, 2, this);
            this.titleText = Strings.chooseTitle;
        } else if (type == 21) {
            this.slotCount = 1;
            this.actionButton1 = new ActionButton(Strings.chooseLabel, 22, this);
            this.titleText = Strings.chooseTitle;
        } else if (type == 2) {
            this.slotCount = 4;
            this.actionButton1 = new ActionButton(Strings.pickLabel, 3, this);
            this.titleText = Strings.pickTitle;
        } else if (type == 3) {
            this.slotCount = 2;
            this.actionButton1 = new ActionButton(Strings.confirmLabel, 4, this);
            this.titleText = Strings.confirmTitle;
        } else if (type == 4) {
            this.slotCount = 1;
            this.actionButton1 = new ActionButton(Strings.extraLabel, 5, this);
            // Mode 4 also keeps an extra button that runs action 8 (use the whole stack).
            this.extraButton = new ActionButton(Strings.extraButtonLabel, 8, this);
            this.titleText = Strings.extraTitle;
        } else if (type == 7) {
            this.slotCount = 3;
            this.actionButton1 = new ActionButton(Strings.skillLabel, 7, this);
            this.titleText = Strings.skillTitle;
        } else if (type == 8) {
            this.actionButton1 = new ActionButton(Strings.closeLabel, 12, this);
            this.titleText = Strings.closeTitle;
        } else if (type == 10) {
            this.slotCount = 2;
            this.actionButton1 = new ActionButton(Strings.mixLabel, 13, this);
            this.titleText = Strings.mixTitle;
        } else if (type == 11) {
            this.slotCount = 2;
            this.actionButton1 = new ActionButton(Strings.refineLabel, 14, this);
            this.titleText = Strings.refineTitle;
        } else if (type == 12) {
            this.slotCount = 3;
            this.actionButton1 = new ActionButton(Strings.craftLabel, 15, this);
            this.titleText = Strings.craftTitle;
            // Mode 12 replaces the two-slot grid with one slot centred in the inner width, so the
            // slots array built below has one entry.
            this.slotPositions = ArrayUtil.newGrid(1, 2);
            this.slotPositions[0][0] = this.originX + this.margin + (this.width - this.gap * 3 - this.margin) / 2;
            this.slotPositions[0][1] = baseY;
        } else if (type == 13) {
            this.slotCount = 1;
            this.actionButton1 = new ActionButton(Strings.craftLabel, 18, this);
            this.titleText = Strings.craftResultTitle;

        } else if (type == 14) {
            this.actionButton1 = new ActionButton(Strings.socketLabel, 19, this);
            this.titleText = Strings.socketTitle;
        } else if (type == 15) {
            this.slotCount = 5;
            this.actionButton1 = new ActionButton(Strings.pickLabel, 20, this);
            this.titleText = Strings.pickTitle;
        } else if (type == 19) {
            this.slotCount = 5;
            this.actionButton1 = new ActionButton(Strings.pickLabel, 3, this);
            this.titleText = Strings.pickTitle;
            this.showSecondary = true;
        }

        // The main button is always positioned, but modes 19 and 21 leave it out of the button
        // list; getMainButton returns null for the same two modes.
        BaseScreen.place(this.mainButton, 2);
        if (type != 19 && type != 21) {
            this.buttons.add(this.mainButton);
        }

        // In compact layout actionButton1 is placed by hand near the bottom edge, centred on the
        // inner area, and joins the button list.
        if (GameCanvas.compact) {
            this.actionButton1.setPlacement(this.originX + this.margin + (this.width - this.gap * 3 - this.margin) / 2 + this.slotSize * 3 / 4, this.originY + this.height - ActionButton.DEFAULT_HEIGHT / 2 - 10, null, this.actionButton1.label);
            this.buttons.add(this.actionButton1);
        }

        // Sized by slotPositions rows, not slotCount: one entry for modes 12 and 21, two for the
        // rest. Because slots is static, this replaces the array for every panel.
        this.slots = new Item[this.slotPositions.length];
        if (!GameCanvas.compact) {
            // Outside compact layout, actionButton1 goes into the standard second position and
            // gets focus.
            BaseScreen.place(this.actionButton1, 1);
            this.titleBox.label = (new StringBuffer(String.valueOf(Strings.titlePrefix))).append(" ").append(Strings.titleSuffix).toString();
            if (type != 19 && type != 21) {
                this.defaultButton = this.mainButton;
            }

            this.focusButton = this.actionButton1;
        }

        // Touch input focuses the title box and preselects the action button.
        if (GameCanvas.isTouchMode()) {
            this.focusBox = this.titleBox;
            ((BaseScreen) this).selectedButton = this.actionButton1;
        }

        // A pending list index means an item is already chosen, so the layout is refreshed to
        // reflect it; mode 21 skips this.
        if (this.pendingIndex >= 0 && type != 21) {
            this.refreshLayout();
        }

    }

    /**
     * Dispatches an action id from a button or menu; arg carries an extra value such as an amount
     * or a sub-command code, and most cases send one request through Network.get().
     */
    public final void handleAction(int action, int arg) {
        Network network;
        switch (action) {
            // Back navigation: returns to the parent's own parent when a parent exists, otherwise
            // pops the screen stack.
            case -1:
                if (this.parentScreen != null) {
                    this.parentScreen.enterFrom(this.parentScreen.parentScreen);
                } else {
                    GameCanvas.screens.back();
                }
                break;
            // Handles the highlighted inventory item; nothing happens when no item is selected.
            case 0:
                if (this.selectedItem != null) {
                    // Mode 21 only fills slot 0 locally; the request is sent later by action 22.
                    if (this.mode == 21) {
                        this.slots[0] = this.selectedItem;
                    } else if (this.mode == 0) {
                        (network = Network.get()).sendSlotAction((byte) 0, (byte) 0, this.selectedItem.itemId, this.selectedItem.kind, (short) 1);
                    } else {
                        ObjectList list;
                        // Mode 4 asks how much to use: action 8 uses the whole stack and action 9
                        // opens the amount prompt.
                        if (this.mode == 4) {
                            if (this.extraButton == null) {
                                this.extraButton = new ActionButton(Strings.extraButtonLabel, 8, this);
                            }

                            (list = new ObjectList()).add(this.extraButton);
                            list.add(new ActionButton(Strings.extraListLabel, 9, this));
                            GameCanvas.openDialog(Strings.dialogTitle, list, true);
                        } else if (this.mode == 7) {
                            network = Network.get();
                            network.sendSlotQuery((byte) 1, this.selectedItem.itemId, (short) 0);
                        } else if (this.mode == 8) {
                            network = Network.get();
                            network.sendItemStack((byte) 14, this.selectedItem.itemId, this.selectedItem.kind, (short) 1);
                        } else if (this.mode == 13) {
                            (list = new ObjectList()).add(new ActionButton(Strings.optionAText, 17, 28, this));
                            list.add(new ActionButton(Strings.optionBText, 17, 29, this));
                            GameCanvas.screenManager.showPopup(list, 2, Strings.craftResultTitle);
                        } else if (this.mode == 2) {
                            if (this.selectedItem.kind == 3) {
                                network = Network.get();
                                network.sendItemAction(this.mode, (byte) 1, this.selectedItem.itemId, this.selectedItem.kind, (short) arg);
                            } else if (this.selectedItem.kind == 4) {
                                if (this.pendingItem != null && this.selectedItem.itemId == this.pendingItem.itemId) {
                                    this.pendingItem = null;
                                } else if (this.selectedItem.itemId == 323 || this.selectedItem.itemId == 339) {
                                    this.pendingItem = this.selectedItem;
                                }
                            }
                        } else if (this.mode == 19) {
                            if (this.selectedItem.kind == 3) {
                                network = Network.get();
                                network.sendItemAction(this.mode, (byte) 1, this.selectedItem.itemId, this.selectedItem.kind, (short) arg);
                            } else if (this.selectedItem.kind == 4) {
                                if (this.pendingItem != null && this.selectedItem.itemId == this.pendingItem.itemId) {
                                    this.pendingItem = null;
                                } else if (this.selectedItem.itemId == 457) {
                                    this.pendingItem = this.selectedItem;
                                }
                            }
                        } else if (this.mode == 15) {
                            if (this.selectedItem.kind == 3) {
                                network = Network.get();
                                network.sendItemAction(this.mode, (byte) 1, this.selectedItem.itemId, this.selectedItem.kind, (short) arg);
                            } else if (this.selectedItem.kind == -8) {
                                if (this.pendingItem != null && this.selectedItem.itemId == this.pendingItem.itemId) {
                                    this.pendingItem = null;
                                } else {
                                    this.pendingItem = this.selectedItem;
                                }
                            }
                        } else {
                            // Remaining modes send sub-command 1 with arg as the amount; in mode 3
                            // the previous result in slot 1 is cleared so the next outcome starts
                            // empty.
                            network = Network.get();
                            network.sendItemAction(this.mode, (byte) 1, this.selectedItem.itemId, this.selectedItem.kind, (short) arg);
                            if (this.mode == 2 || this.mode == 3 || this.mode == 4 || this.mode == 15) {
                                this.slots[1] = null;
                            }
                        }
                    }
                }
                break;
            case 1:
                // Default mode action: sends slot 0 to the server with slot sub-command 1.
                if (this.slots[0] == null) {
                    GameCanvas.showMessage(Strings.noSelectMsg);
                } else {
                    network = Network.get();
                    network.sendSlotAction((byte) 0, (byte) 1, this.slots[0].itemId, this.slots[0].kind, (short) 1);
                }
                break;
            case 2:
                // Mode 1 needs both slots filled; the request carries only the mode and
                // sub-command 4, with zeroed item fields.
                if (this.slots[0] == null) {
                    GameCanvas.showMessage(Strings.noItemMsg);
                } else if (this.slots[1] == null) {
                    GameCanvas.showMessage(Strings.noSecondMsg);
                } else {
                    network = Network.get();
                    network.sendItemAction(this.mode, (byte) 4, (short) 0, (byte) 0, (short) 0);
                }
                break;
            case 3:
                // Confirm for modes 2 and 19; any result left in slot 1 is dropped before the
                // request.
                if (this.slots[0] == null) {
                    GameCanvas.showMessage(Strings.noItemMsg);
                } else {
                    if (this.slots[1] != null) {
                        this.slots[1] = null;
                    }

                    // The companion id picks the request: 339 sends sub-command 33, 323 sends 34,
                    // and in mode 19 the companion id rides along with sub-command 7. Without a
                    // companion, plain sub-command 7 is sent.
                    if (this.pendingItem != null) {
                        if (this.pendingItem.itemId == 339) {
                            network = Network.get();
                            network.sendItemAction(this.mode, (byte) 33, this.slots[0].itemId, this.slots[0].kind, (short) 1);
                        } else if (this.pendingItem.itemId == 323) {
                            network = Network.get();
                            network.sendItemAction(this.mode, (byte) 34, this.slots[0].itemId, this.slots[0].kind, (short) 1);
                        } else if (this.mode == 19) {
                            (new StringBuffer(" potionBua id = ")).append(this.pendingItem.itemId).toString();
                            network = Network.get();
                            network.sendItemActionWith(this.mode, (byte) 7, this.slots[0].itemId, this.slots[0].kind, (short) 1, this.pendingItem.itemId);
                        }
                    } else {
                        network = Network.get();
                        network.sendItemAction(this.mode, (byte) 7, this.slots[0].itemId, this.slots[0].kind, (short) 1);
                    }
                }
                break;
            case 4:
                // Mode 3 confirm: sends sub-command 6 for slot 0 after clearing the old result.
                if (this.slots[0] == null) {
                    GameCanvas.showMessage(Strings.noItemMsg);
                } else {
                    if (this.slots[1] != null) {
                        this.slots[1] = null;
                    }

                    network = Network.get();
                    network.sendItemAction(this.mode, (byte) 6, this.slots[0].itemId, this.slots[0].kind, (short) 1);
                }
                break;
            case 5:
                // Mode 4 confirm: sends sub-command 5 with the full stack size of slot 0.
                if (this.slots[0] == null) {
                    GameCanvas.showMessage(Strings.noItemMsg);
                } else {
                    if (this.slots[1] != null) {
                        this.slots[1] = null;
                    }

                    network = Network.get();
                    network.sendItemAction(this.mode, (byte) 5, this.slots[0].itemId, this.slots[0].kind, this.slots[0].stack);
                }
                break;
            case 6:
                // Reads the typed amount: a negative number becomes 1, and text that does not
                // parse (or a missing dialog) also becomes 1, while 0 passes through.
                // applyUseCount then caps it, so "-3" gives 1 and "50" against a stack of 12 gives
                // 12.
                int count = 0;

                try {
                    count = (count = Integer.parseInt(this.amountInput.input.getText())) < 0 ? 1 : count;
                } catch (Exception e) {
                    count = 1;
                }

                this.applyUseCount(count);
                GameCanvas.closeMenu();
                break;
            case 7:
                // Mode 7: sends query 2 with the ids of both slots, and only when both are filled.
                if (this.slots[0] != null && this.slots[1] != null) {
                    network = Network.get();
                    network.sendSlotQuery((byte) 2, this.slots[0].itemId, this.slots[1].itemId);
                }
                break;
            case 8:
                // Uses the selected item's whole stack, then closes the mode 4 choice dialog.
                if (this.selectedItem != null) {
                    this.applyUseCount(this.selectedItem.stack);
                }

                GameCanvas.closeMenu();
                break;
            case 9:
                // Closes the choice dialog first, then opens the amount prompt; its button runs
                // action 6 with arg 0.
                GameCanvas.closeMenu();
                this.amountInput = GameCanvas.openInput(Strings.dialogTitle, new ActionButton(Strings.amountLabel, 6, 0, this), true, Strings.extraTitle);
                GameCanvas.activeInput = this.amountInput;
                break;
            case 10:
                // Builds a popup of buttons that each run action 11 with a code as arg; the entry
                // for the current mode, judged by mode, is left out.
                Inventory panel = this;
                ObjectList menu = new ObjectList();
                if (!GameCanvas.compact) {
                    menu.add(panel.titleBox);
                }

                if (panel.mode != 1) {
                    menu.add(new ActionButton(Strings.chooseTitle, 11, 9, panel));
                }

                if (panel.mode != 4) {
                    menu.add(new ActionButton(Strings.extraTitle, 11, 12, panel));
                }

                if (panel.mode != 2 && panel.mode != 19 && panel.mode != 15) {
                    menu.add(new ActionButton(Strings.pickTitle, 11, 10, panel));
                }

                if (panel.mode != 3) {
                    menu.add(new ActionButton(Strings.confirmTitle, 11, 13, panel));
                }

                if (panel.mode != 6) {
                    menu.add(new ActionButton(Strings.mode6Title, 11, 11, panel));
                }

                GameCanvas.screenManager.showPopup(menu, 2, Strings.menuLabel);
                break;
            case 11:
                (network = Network.get()).sendSimple((byte) arg, (short) 0, (byte) 0);
                break;
            case 12:
                // Mode 8: sends stack command 17 with slot 0's stack, but only when both slots are
                // filled.
                if (this.slots[0] != null && this.slots[1] != null) {
                    network = Network.get();
                    network.sendItemStack((byte) 17, this.slots[0].itemId, this.slots[0].kind, this.slots[0].stack);
                }
                break;
            case 13:
                // Mode 10 sends sub-command 20 and mode 11 (next case) sends 22; both need source
                // and target.
                if (this.slots[0] == null) {
                    GameCanvas.showMessage(Strings.noItemMsg);
                } else if (this.slots[1] == null) {
                    GameCanvas.showMessage(Strings.noTargetMsg);
                } else {
                    network = Network.get();
                    network.sendItemAction(this.mode, (byte) 20, (short) 0, (byte) 0, (short) 0);
                }
                break;
            case 14:
                if (this.slots[0] == null) {
                    GameCanvas.showMessage(Strings.noItemMsg);
                } else if (this.slots[1] == null) {
                    GameCanvas.showMessage(Strings.noTargetMsg);
                } else {
                    network = Network.get();
                    network.sendItemAction(this.mode, (byte) 22, (short) 0, (byte) 0, (short) 0);
                }
                break;
            case 15:
                // Mode 12 craft: slot 0 alone is enough to send sub-command 24.
                if (this.slots[0] == null) {
                    GameCanvas.showMessage(Strings.noItemMsg);
                } else {
                    network = Network.get();
                    network.sendItemAction(this.mode, (byte) 24, (short) 0, (byte) 0, (short) 0);
                }
                break;
            case 16:
                if (this.slots[0] == null) {
                    GameCanvas.showMessage(Strings.noItemMsg);
                } else {
                    network = Network.get();
                    network.sendItemAction(this.mode, (byte) 26, (short) 0, (byte) 0, (short) 0);
                }
                break;
            case 17:
                // Sends arg as the sub-command for the selected item; the mode 13 popup supplies
                // 28 or 29.
                if (this.selectedItem != null) {
                    network = Network.get();
                    network.sendItemAction(this.mode, (byte) arg, this.selectedItem.itemId, this.selectedItem.kind, (short) 0);
                }
                break;
            case 18:
                // Mode 13 craft result: needs both slots, then sends sub-command 26.
                if (this.slots[0] == null || this.slots[1] == null) {
                    GameCanvas.showMessage(Strings.noBothMsg);
                    return;
                }

                network = Network.get();
                network.sendItemAction(this.mode, (byte) 26, (short) 0, (byte) 0, (short) 0);
                break;
            case 19:
                // Mode 14: marks the slot 1 item selected before sending sub-command 31.
                if (this.slots[0] == null) {
                    GameCanvas.showMessage(Strings.noBothMsg);
                } else {
                    if (this.slots[1] != null) {
                        this.slots[1].selected = true;
                    }

                    network = Network.get();
                    network.sendItemAction(this.mode, (byte) 31, (short) 0, (byte) 0, (short) 0);
                }
                break;
            case 20:
                // Mode 15: sends sub-command 7 with the companion id, or -1 when no companion is
                // chosen.
                if (this.slots[0] == null) {
                    GameCanvas.showMessage(Strings.noItemMsg);
                } else {
                    if (this.slots[1] != null) {
                        this.slots[1] = null;
                    }

                    if (this.pendingItem != null) {
                        network = Network.get();
                        network.sendItemActionEx(this.mode, (byte) 7, this.slots[0].itemId, this.slots[0].kind, (short) 1, this.pendingItem.itemId);
                    } else {
                        network = Network.get();
                        network.sendItemActionEx(this.mode, (byte) 7, this.slots[0].itemId, this.slots[0].kind, (short) 1, (short) -1);
                    }
                }
                break;
            case 22:
                // Mode 21: sends query 2 for slot 0 and plays effect 53 with start and end both at
                // the slot centre.
                if (this.slots[0] == null) {
                    GameCanvas.showMessage(Strings.noItemMsg);
                } else if (this.mode == 21) {
                    network = Network.get();
                    network.sendQuery((byte) 2, this.slots[0].itemId);
                    this.playEffect((short) 53, 0, this.slotPositions[0][0] + this.slotSize / 2, this.slotPositions[0][1] + this.slotSize / 2, this.slotPositions[0][0] + this.slotSize / 2, this.slotPositions[0][1] + this.slotSize / 2);
                }
                break;
            case 23:
                // Second step for mode 21, reached once updateIconState has switched the button's
                // action to 23.
                if (this.slots[0] != null) {
                    if (this.mode == 21) {
                        network = Network.get();
                        network.sendQuery((byte) 3, this.slots[0].itemId);
                    }
                }
        }

    }

    /**
     * selectedItem must be set before the call, since its kind and id are read first; nothing is
     * sent if no stored item matches. The count is capped at the stored stack, so asking for 50 of
     * a stack of 12 sends 12.
     */
    private void applyUseCount(int count) {
        Item stored;
        if ((stored = Item.findByKindAndId(this.selectedItem.kind, this.selectedItem.itemId, this.items)) != null) {
            if (count > stored.stack) {
                count = stored.stack;
            }

            if (this.selectedItem != null) {
                Network network = Network.get();
                network.sendItemAction(this.mode, (byte) 1, this.selectedItem.itemId, this.selectedItem.kind, (short) count);
            }
        }
    }

    /**
     * Draws mode-specific text at textX and listY; modes not matched below draw nothing.
     */
    public final void drawInfo(PaintContext g) {
        if (this.mode == 4) {
            if (this.slots[0] != null) {
                // Ids from 44 cycle through six rates, and ids of 221 and up restart the cycle at
                // 221: id 50 gives index 0 and id 223 gives 2, which shows rates[3].
                int rateIndex = (this.slots[0].itemId - 44) % 6;
                if (this.slots[0].itemId >= 221) {
                    rateIndex = (this.slots[0].itemId - 221) % 6;
                }
                // The rate shown is rates[index+1], not rates[index]. The bound check keeps a
                // short rates array, or a negative index from an id below 44, from being read
                // outside its bounds.
                if (rateIndex + 1 >= 0 && rateIndex + 1 < this.rates.length) {
                    Fonts.TextRenderer.drawString(g, (new StringBuffer(String.valueOf(Strings.percentPrefix))).append(this.rates[rateIndex + 1]).append("%").toString(), this.textX, this.listY, 0);
                }
            }
        } else if (this.mode == 7) {
            // The arrow image is loaded lazily on the first idle frame and drawn on later frames
            // as a 33 by 14 region, starting 20 pixels into the image, between the two slots.
            if (this.animState == 0) {
                if (BaseScreen.arrowIcon == null) {
                    BaseScreen.arrowIcon = Resources2.load("/interface/muiten.png");
                } else {
                    g.drawRegion(BaseScreen.arrowIcon, 20, 0, 33, 14, 0, this.originX + this.margin + (this.width - this.margin) / 2 - 2, this.slotPositions[0][1] + this.slotSize, 33);
                }
            }
        } else if (this.mode == 8) {
            if (this.slots[0] != null) {
                Fonts.TextRenderer.drawString(g, (new StringBuffer(String.valueOf(Strings.percentPrefix))).append(this.chance).append("%").toString(), this.textX, this.listY, 0);
            }
        } else if (this.mode == 8) {
            if (this.slots[0] != null) {
                Fonts.TextRenderer.drawString(g, (new StringBuffer(String.valueOf(Strings.percentPrefix))).append(this.chance).append("%").toString(), this.textX, this.listY, 0);
            }
        } else if (this.mode != 11 && this.mode != 10) {
            if (this.mode == 13) {
                if (this.slots[0] != null && this.slots[1] != null) {
                    Fonts.TextRenderer.drawString(g, (new StringBuffer(String.valueOf(Strings.percentPrefix))).append(this.chance).append("%").toString(), this.textX, this.listY, 0);
                }
            }
        } else if (this.slots[1] != null) {
            // Modes 10 and 11: id 226 in slot 1 shows 25, any other item shows "< 5"; ids 221 to
            // 226 also show rangeNames[id - 221] one line lower, so id 224 shows rangeNames[3].
            String rateText = "< 5";
            if (this.slots[1].itemId == 226) {
                rateText = "25";
            }

            Fonts.TextRenderer.drawString(g, (new StringBuffer(String.valueOf(Strings.percentPrefix))).append(rateText).append("%").toString(), this.textX, this.listY, 0);
            if (this.slots[1].itemId >= 221 && this.slots[1].itemId <= 226) {
                Fonts.TextRenderer.drawString(g, (new StringBuffer(String.valueOf(Strings.rangePrefix))).append(Strings.rangeNames[this.slots[1].itemId - 221]).toString(), this.textX, this.listY + GameCanvas.columnOffset, 0);
            }
        }

    }

    /**
     * Draws the companion slot frame and its icon centred inside; mode 19 puts it one slot above
     * baseY, and other modes use showSecondary with the frame slotSize + 3 above slot 0.
     */
    public final void drawSecondary(PaintContext g) {
        if (this.mode == 19) {
            BaseScreen.drawFrame(g, this.slotPositions[0][0], this.slotPositions[0][1] - 2 * this.slotSize + 5, this.slotSize, this.slotSize, (byte) 1, 3);
            if (this.pendingItem != null) {
                this.pendingItem.drawAt(g, this.slotPositions[0][0] + this.slotSize / 2, this.slotPositions[0][1] + this.slotSize / 2 - 2 * this.slotSize + 5, this.slotSize, 0, this.pendingItem.iconRow, (short) 1);
            }
        } else if (this.showSecondary) {
            BaseScreen.drawFrame(g, this.slotPositions[0][0], this.slotPositions[0][1] - this.slotSize - 3, this.slotSize, this.slotSize, (byte) 1, 3);
            if (this.pendingItem != null) {
                this.pendingItem.drawAt(g, this.slotPositions[0][0] + this.slotSize / 2, this.slotPositions[0][1] + this.slotSize / 2 - this.slotSize - 3, this.slotSize, 0, this.pendingItem.iconRow, (short) 1);
            }
        }

    }

    /**
     * Draws the cursor over the list entry that matches slot 0 by both id and kind.
     */
    public final void drawHighlight(PaintContext g, int x, int y, Item item) {
        if (this.slots[0] != null && this.slots[0].itemId == item.itemId && this.slots[0].kind == item.kind) {
            g.drawImage(BaseScreen.cursorIcon, x, y - this.slotSize / 2 + 2, 36);
        }

    }

    /**
     * Returns false for every id and kind.
     */
    public final boolean canAccept(short id, byte kind) {
        return false;
    }

    /**
     * Deactivates the panel and rebuilds its layout.
     */
    public final void resetState() {
        this.active = false;
        this.refreshLayout();
    }

    /**
     * Makes the item at pendingIndex the selection and resets actionButton2 to the select label
     * with actionArg 1; if that index holds nothing, the earlier selection stays. Returns the
     * selection's drops, or null when nothing is selected.
     */
    public final ObjectList buildMenu() {
        ObjectList drops = null;
        Item item;
        if ((item = (Item) this.items.get(this.pendingIndex)) != null) {
            this.selectedItem = item;
            this.actionButton2.label = Strings.selectLabel;
            this.actionButton2.actionArg = 1;
            short itemId = this.selectedItem.itemId;
            byte kind = this.selectedItem.kind;
            short id = itemId;
            ItemActionPanel panel = this;
        }

        if (this.selectedItem != null) {
            drops = this.selectedItem.getDrops();
        }

        return drops;
    }

    /**
     * Advances one animation tick; animState 1 is set outside this method to start an animation.
     */
    public final void animate() {
        int offset;
        // Mode 0 only steps on every fifth tick. The first step sends effect 75 from slot 0 to
        // slot 1 and sets animEnd; a later multiple of five at or past animEnd plays effect 53 on
        // slot 1 and empties slot 0.
        if (this.mode == 0) {
            Inventory panel;
            if ((panel = this).animState == 1) {
                ++panel.animTicks;
                if (panel.animTicks % 5 == 0) {
                    if (panel.animEnd == 0) {
                        panel.playEffect((short) 75, 0, panel.slotPositions[0][0] + panel.slotSize / 2, panel.slotPositions[0][1] + panel.slotSize / 2, panel.slotPositions[1][0] + panel.slotSize / 2, panel.slotPositions[1][1] + panel.slotSize / 2);
                        Item first;
                        (first = Inventory.slots[0]).selected = true;
                        // With an inner sixth of 35, (35 << 2) / 5 = 28, so a start at tick 5
                        // gives animEnd 44 and the finish fires at tick 45.
                        panel.animEnd = panel.animTicks + 11 + ((panel.width - panel.gap * 3 - panel.margin) / 6 << 2) / 5;
                    } else if (panel.animTicks >= panel.animEnd) {
                        panel.playEffect((short) 53, 0, panel.slotPositions[1][0] + panel.slotSize / 2, panel.slotPositions[1][1] + panel.slotSize / 2, panel.slotPositions[1][0] + panel.slotSize / 2, panel.slotPositions[1][1] + panel.slotSize / 2);
                        panel.animState = 0;
                        panel.animTicks = 0;
                        panel.animEnd = 0;
                        Inventory.slots[0] = null;
                        if (Inventory.slots[1] != null) {
                            Inventory.slots[1].selected = false;
                        }
                    }
                }
            }
        } else if (this.mode != 1 && this.mode != 10 && this.mode != 11 && this.mode != 13 && this.mode != 8 && this.mode != 21) {
            if (this.mode != 2 && this.mode != 19 && this.mode != 3 && this.mode != 4 && this.mode != 7 && this.mode != 14 && this.mode != 15) {
                // Mode 12: tick 2 plays effects 76 and 53 on the single slot, and tick 30 ends the
                // animation and opens nextScreen.
                if (this.mode == 12) {
                    Inventory panel;
                    if ((panel = this).animState == 1) {
                        ++panel.animTicks;
                        if (panel.animTicks == 2) {
                            panel.playEffect((short) 76, 0, panel.slotPositions[0][0] + panel.slotSize / 2, panel.slotPositions[0][1] + panel.slotSize / 2, panel.slotPositions[0][0] + panel.slotSize / 2, panel.slotPositions[0][1] + panel.slotSize / 2);
                            panel.playEffect((short) 53, 0, panel.slotPositions[0][0] + panel.slotSize / 2, panel.slotPositions[0][1] + panel.slotSize / 2, panel.slotPositions[0][0] + panel.slotSize / 2, panel.slotPositions[0][1] + panel.slotSize / 2);
                        }

                        if (panel.animTicks >= 30) {
                            panel.animState = 0;
                            panel.animTicks = 0;
                            GameCanvas.openScreen(panel.nextScreen);
                        }
                    }
                }
            } else {
                ItemActionPanel panel;
                Item item;
                if ((panel = this).animState == 1) {
                    ++panel.animTicks;
                    // First tick of state 1 for modes 2, 3, 4, 7, 14, 15 and 19. Mode 7 resets
                    // slot 0's enhanceLevel and shifts every effect by a quarter slot; the others
                    // mark slot 0 selected.
                    if (panel.animEnd == 0) {
                        offset = 0;
                        if (panel.mode == 7) {
                            item = Inventory.slots[0];
                            item.enhanceLevel = 0;
                            offset = panel.slotSize / 4;
                        } else {
                            item = Inventory.slots[0];
                            item.selected = true;
                        }

                        panel.playEffect((short) 75, 0, panel.slotPositions[0][0] + panel.slotSize / 2 + offset, panel.slotPositions[0][1] + panel.slotSize / 2 + offset, panel.slotPositions[1][0] + panel.slotSize / 2 + offset, panel.slotPositions[1][1] + panel.slotSize / 2 + offset);
                        // A companion item gets its own effect from above slot 0 and is cleared
                        // once launched.
                        if (panel.pendingItem != null) {
                            panel.playEffect((short) 75, 0, panel.slotPositions[0][0] + panel.slotSize / 2 + offset, panel.slotPositions[0][1] + panel.slotSize / 2 + offset - panel.slotSize - 2, panel.slotPositions[1][0] + panel.slotSize / 2 + offset, panel.slotPositions[1][1] + panel.slotSize / 2 + offset);
                            panel.pendingItem = null;
                        }

                        // Here the width term subtracts offset * 3: width 300 and margin 60 give
                        // 44 without offset, while mode 7 with slotSize 24 (offset 6) gives (222 /
                        // 6 << 2) / 5 = 29 and animEnd 41.
                        panel.animEnd = panel.animTicks + 11 + ((panel.width - offset * 3 - panel.margin) / 6 << 2) / 5;
                    } else if (panel.animTicks >= panel.animEnd) {
                        offset = 0;
                        if (panel.mode == 7) {
                            offset = panel.slotSize / 4;
                        }

                        panel.playEffect((short) 53, 0, panel.slotPositions[1][0] + panel.slotSize / 2 + offset, panel.slotPositions[1][1] + panel.slotSize / 2 + offset, panel.slotPositions[1][0] + panel.slotSize / 2 + offset, panel.slotPositions[1][1] + panel.slotSize / 2 + offset);
                        panel.animState = 2;
                        panel.animTicks = 0;
                        panel.animEnd = 0;
                        if (Inventory.slots[0] != null) {
                            if (panel.mode == 7) {
                                Inventory.slots[1].enhanceLevel = PacketHandler.dialogFlag;
                            } else {
                                if (panel.mode != 4) {
                                    Inventory.slots[1] = Inventory.slots[0];
                                }

                                if (Inventory.slots[1] != null) {
                                    Inventory.slots[1].selected = false;
                                }

                                Inventory.slots[0] = null;
                                panel.pendingItem = null;
                            }
                        }

                        if (panel.mode == 14) {
                            // put a fresh copy of the matching inventory item into the result slot
                            for (int index = 0; index < panel.items.size(); ++index) {
                                if ((item = (Item) panel.items.get(index)).kind == 3 && item.itemId == panel.selectedId) {
                                    Item socketed = new Item((byte) 3, item.itemId, item.iconIndex, (short) 0, item.iconRow, item.enhanceLevel);
                                    Inventory.slots[1] = socketed;
                                }
                            }
                        }
                    }
                } else if (panel.animState == 2) {
                    ++panel.animTicks;
                    if (panel.animTicks >= 20) {
                        panel.animState = 0;
                        panel.animTicks = 0;
                        panel.animEnd = 0;
                        GameCanvas.openScreen(panel.nextScreen);
                    }
                }
            }
        } else {
            this.updateMenu();
        }

    }

    /**
     * Recomputes whether the companion slot shows: mode 2 shows it only when slot 0's bound is at
     * least 4 and otherwise drops the companion, while modes 15 and 19 show it whenever slot 0 is
     * filled.
     */
    public final void refreshFlags() {
        if (this.mode == 2) {
            this.showSecondary = false;
            if (Inventory.slots[0] != null) {
                if (Inventory.slots[0].bound >= 4) {
                    this.showSecondary = true;
                } else {
                    this.pendingItem = null;
                }
            }
        } else if (this.mode == 19) {
            this.showSecondary = false;
            if (Inventory.slots[0] != null) {
                this.showSecondary = true;
            }
        } else if (this.mode == 15) {
            this.showSecondary = false;
            if (Inventory.slots[0] != null) {
                this.showSecondary = true;
            }
        }

    }

    /**
     * Matches initForType, which leaves the main button out for modes 19 and 21.
     */
    public final ActionButton getMainButton() {
        return this.mode != 19 && this.mode != 21 ? this.mainButton : null;
    }

    /**
     * Removes the first list entry whose id matches, whatever its kind; any later duplicates stay.
     */
    public final void removeItem(short itemId) {
        for (int index = 0; index < this.items.size(); ++index) {
            Item item;
            if ((item = (Item) this.items.get(index)).itemId == itemId) {
                this.items.remove(index);
                break;
            }
        }

    }

    /**
     * Mode 21 button: while slot 0 is empty it runs action 22, and once filled it switches to
     * action 23 with the confirm label.
     */
    public final void updateIconState() {
        if (Inventory.slots[0] == null) {
            this.actionButton1.label = Strings.chooseLabel;
            this.actionButton1.actionId = 22;
        } else {
            this.actionButton1.label = Strings.confirmLabel;
            this.actionButton1.actionId = 23;
        }
    }

    static {
        // Registers the class with Static when the class is first loaded.
        Static.regClass(2);
        initClone();
    }

    public static void initClone() {
    }

    /**
     * Drops the static panel reference.
     */
    public static void clearInstance() {
        instance = null;
    }
}
