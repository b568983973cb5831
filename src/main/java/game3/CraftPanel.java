/*
 * Runs an item crafting panel on top of Account, with the mode number choosing its behaviour.
 * setupLayout picks the slot positions, the column count, the title and an action button whose
 * command id leads onAction to a network request, a dialog or a local slot change. Slot 0 holds
 * the source item and slot 1 the target or result, while secondaryItem fills an optional extra
 * slot in some modes. tick plays the send-and-result animation by moving phase from 1 to 2 and
 * back to 0. setupLayout must run before the other methods, because it creates the positions,
 * slots and buttons they read.
 */
package game3;

/**
 * Mode, phase, tickCount, nextStep, items and selectedItem are inherited. onAction, tick and the
 * paint hooks all read and write them, so a change to one method's use of them affects the others.
 */
public final class CraftPanel extends Account {

    /**
     * Static handle to a panel. The only write in this class is in clears(), which sets it to
     * null.
     */
    public static CraftPanel instance;

    /**
     * Passes -1 as the second super argument and resets the crafting fields to their empty
     * markers: -1 for item ids, zero for the count and the chance, and an empty label.
     */
    public CraftPanel(byte panelType, int panelId) {
        super(panelType, -1);
        this.targetItemId = (short) -1;
        this.hasExtraSlot = false;
        this.pendingCount = 0;
        this.successChance = 0;
        this.buttonList = new ObjectList();
        this.savedId = (short) -1;
        this.label = "";
    }

    /**
     * Builds slot positions, the scroller and the buttons for a mode. Example for slotX: width
     * 200, cellSize 40 and pad 20 give (200-120-20)/6 = 10, so slotX = left+34, and the second
     * slot sits 10<<2 = 40 pixels further right.
     */
    public final void setupLayout(byte newMode, int extra) {
        this.mode = newMode;
        int slotX = this.left + this.pad + (this.width - this.cellSize * 3 - this.pad) / 6 + 4;
        int slotY = this.top + this.height / 2 - this.itemHeight / 2;
        this.secondaryItem = null;
        this.hasExtraSlot = false;
        // Mode 21 has a single slot, moved right by one and a half item heights and down by two
        // thirds of one. With itemHeight 24 that is +36 and +16.
        if (newMode == 21) {
            this.positions = GridUtil.newGrid(1, 2);
            this.positions[0][0] = slotX + this.itemHeight * 3 / 2;
            this.positions[0][1] = slotY + (this.itemHeight << 1) / 3;
        } else {
            // The two slots share one row, and slot 1 sits four sixth-units to the right of slot
            // 0.
            this.positions = GridUtil.newGrid(2, 2);
            this.positions[0][0] = slotX;
            this.positions[0][1] = slotY;
            this.positions[1][0] = slotX + ((this.width - this.cellSize * 3 - this.pad) / 6 << 2);
            this.positions[1][1] = slotY;
            // Mode 19 lowers slot 0 by itemHeight-5, which leaves room for the extra frame that
            // paintExtraSlot draws above it.
            if (newMode == 19) {
                this.positions[0][1] = slotY + this.itemHeight - 5;
            }
        }

        // Precondition: pad must be at least itemHeight, or rowsPerPage becomes 0 and the next
        // line divides by zero.
        this.rowsPerPage = this.pad / this.itemHeight;
        // Rounds the row count up. For inventorySize 25 and rowsPerPage 4, 24/4+1 = 7 rows, so
        // contentHeight = 7*itemHeight - viewHeight. An empty inventory still counts as one row.
        int contentHeight = ((GameState.inventorySize - 1) / this.rowsPerPage + 1) * this.itemHeight - this.viewHeight;
        this.scroller = new DragScroller(this.parent, this.textX, this.pad, this.viewHeight, 0, 0, contentHeight, true);
        // Default buttons use command ids 0, 1 and 10. The branches below replace actionButton so
        // that its id selects the matching case in onAction.
        this.confirmButton = new ButtonWidget(Strings.selectText, 0, this);
        this.actionButton = new ButtonWidget(Strings.actionText, 1, this);
        this.menuButton = new ButtonWidget(Strings.menuText, 10, this);
        this.titleText = Strings.defaultTitle;
        // Each branch sets columns, the action button and the title. Modes 8 and 14 leave columns
        // as they were. Modes not listed, such as 0, keep the default action button with command
        // 1.
        if (newMode == 1) {
            this.columns = 2;
            this.actionButton = new ButtonWidget(Strings.mode1ButtonText, 2, this);
            this.titleText = Strings.mode1Title;
        } else if (newMode == 21) {
            this.columns = 1;
            this.actionButton = new ButtonWidget(Strings.mode1ButtonText, 22, this);
            this.titleText = Strings.mode1Title;
        } else if (newMode == 2) {
            this.columns = 4;
            this.actionButton = new ButtonWidget(Strings.mode2ButtonText, 3, this);
            this.titleText = Strings.mode2Title;
        } else if (newMode == 3) {
            this.columns = 2;
            this.actionButton = new ButtonWidget(Strings.mode3ButtonText, 4, this);
            this.titleText = Strings.mode3Title;
        } else if (newMode == 4) {
            this.columns = 1;
            this.actionButton = new ButtonWidget(Strings.mode4ButtonText, 5, this);
            // In mode 4, command 8 sends the stock's full level as the count.
            this.extraButton = new ButtonWidget(Strings.maxAmountText, 8, this);
            this.titleText = Strings.mode4Title;
        } else if (newMode == 7) {
            this.columns = 3;
            this.actionButton = new ButtonWidget(Strings.mode7ButtonText, 7, this);
            this.titleText = Strings.mode7Title;
        } else if (newMode == 8) {
            this.actionButton = new ButtonWidget(Strings.mode8ButtonText, 12, this);
            this.titleText = Strings.mode8Title;
        } else if (newMode == 10) {
            this.columns = 2;
            this.actionButton = new ButtonWidget(Strings.mode10ButtonText, 13, this);
            this.titleText = Strings.mode10Title;
        } else if (newMode == 11) {
            this.columns = 2;
            this.actionButton = new ButtonWidget(Strings.mode11ButtonText, 14, this);
            this.titleText = Strings.mode11Title;
        } else if (newMode == 12) {
            this.columns = 3;
            this.actionButton = new ButtonWidget(Strings.mode12ButtonText, 15, this);
            this.titleText = Strings.mode12Title;
            // Mode 12 replaces the two-slot grid with one slot centred horizontally. This must
            // happen before slots is sized below.
            this.positions = GridUtil.newGrid(1, 2);
            this.positions[0][0] = this.left + this.pad + (this.width - this.cellSize * 3 - this.pad) / 2;
            this.positions[0][1] = slotY;
        } else if (newMode == 13) {
            this.columns = 1;
            this.actionButton = new ButtonWidget(Strings.mode12ButtonText, 18, this);
            this.titleText = Strings.mode13Title;
        } else if (newMode == 14) {
            this.actionButton = new ButtonWidget(Strings.mode14ButtonText, 19, this);
            this.titleText = Strings.mode14Title;
        } else if (newMode == 15) {
            this.columns = 5;
            this.actionButton = new ButtonWidget(Strings.mode2ButtonText, 20, this);
            this.titleText = Strings.mode2Title;
        } else if (newMode == 19) {
            this.columns = 5;
            this.actionButton = new ButtonWidget(Strings.mode2ButtonText, 3, this);
            this.titleText = Strings.mode2Title;
            // Mode 19 shows the extra slot from the start, and updateState later ties it to slot
            // 0.
            this.hasExtraSlot = true;
        }

        Widget.setButtonStyle(this.menuButton, 2);
        // Modes 19 and 21 get no menu button. getMainButton returns null for the same two modes,
        // and initialFocus is skipped for them.
        if (newMode != 19 && newMode != 21) {
            this.controls.add(this.menuButton);
        }

        // On touch screens the action button becomes an on-screen control near the bottom edge,
        // ten pixels above half a button height.
        if (game.touchScreen) {
            this.actionButton.setup(this.left + this.pad + (this.width - this.cellSize * 3 - this.pad) / 2 + this.itemHeight * 3 / 4, this.top + this.height - ButtonWidget.defaultHeight / 2 - 10, null, this.actionButton.text);
            this.controls.add(this.actionButton);
        }

        // The slot count follows the position rows: one for modes 21 and 12, two otherwise.
        this.slots = new Item[this.positions.length];
        // Without touch input the action is reached by key. The title label gets the softkey text,
        // and focus moves to the action button.
        if (!game.touchScreen) {
            Widget.setButtonStyle(this.actionButton, 1);
            this.titleLabel.text = (new StringBuffer()).append(Strings.softkeyPrefix).append(" ").append(Strings.softkeySuffix).toString();
            if (newMode != 19 && newMode != 21) {
                this.initialFocus = this.menuButton;
            }

            this.focusButton = this.actionButton;
        }

        if (game.hasSoftkeys()) {
            this.topLabel = this.titleLabel;
            this.rightCommand = this.actionButton;
        }

        // Items are reloaded only when a list entry is selected. Mode 21 never reloads here.
        if (this.selectedIndex >= 0 && newMode != 21) {
            this.refreshItems();
        }

    }

    /**
     * Handles a button command id. value carries the count or the extra number attached to the
     * button that fired. Every path either sends one request, opens a dialog or message, or
     * changes slots locally.
     */
    public final void onAction(int command, int value) {
        switch (command) {
            // Back: reopens the previous screen and passes along that screen's own predecessor, or
            // falls back to the main screen.
            case -1:
                if (this.previousScreen != null) {
                    this.previousScreen.open(this.previousScreen.previousScreen);
                    return;
                }

                game.mainScreen.show();
                return;
            // Confirms the highlighted list item. Nothing happens when none is selected.
            case 0:
                if (this.selectedItem != null) {
                    // Mode 21 only places the item into its single slot locally. Nothing is sent.
                    if (this.mode == 21) {
                        this.slots[0] = this.selectedItem;
                        return;
                    }

                    if (this.mode == 0) {
                        Network.getInstance().sendItemAction((byte) 0, (byte) 0, this.selectedItem.kind, this.selectedItem.type, (short) 1);
                        return;
                    }

                    // Mode 4 asks for an amount. The max button leads to command 8 and the typed
                    // amount to command 9. The max button is recreated if it is missing.
                    if (this.mode == 4) {
                        if (this.extraButton == null) {
                            this.extraButton = new ButtonWidget(Strings.maxAmountText, 8, this);
                        }

                        ObjectList choices;
                        (choices = new ObjectList()).add(this.extraButton);
                        choices.add(new ButtonWidget(Strings.enterAmountText, 9, this));
                        game.showChoice(Strings.amountTitle, choices, true);
                        return;
                    }

                    if (this.mode == 7) {
                        Network.getInstance().sendItemPair((byte) 1, this.selectedItem.kind, (short) 0);
                        return;
                    }

                    if (this.mode == 8) {
                        Network.getInstance().sendItemRequest((byte) 14, this.selectedItem.kind, this.selectedItem.type, (short) 1);
                        return;
                    }

                    // Both options use command 17, which sends the selected item with value as the
                    // request code.
                    if (this.mode == 13) {
                        ObjectList options;
                        (options = new ObjectList()).add(new ButtonWidget(Strings.firstOptionText, 17, 28, this));
                        options.add(new ButtonWidget(Strings.secondOptionText, 17, 29, this));
                        game.popupMenu.show(options, 2, Strings.mode13Title);
                        return;
                    }

                    // Mode 2: type 3 items are sent at once. Type 4 items of kind 323 or 339
                    // toggle the extra slot, and picking the same kind again empties it. Any other
                    // item does nothing.
                    if (this.mode == 2) {
                        if (this.selectedItem.type == 3) {
                            Network.getInstance().sendCraft(this.mode, (byte) 1, this.selectedItem.kind, this.selectedItem.type, (short) value);
                            return;
                        }

                        if (this.selectedItem.type == 4) {
                            if (this.secondaryItem != null && this.selectedItem.kind == this.secondaryItem.kind) {
                                this.secondaryItem = null;
                                return;
                            }

                            if (this.selectedItem.kind == 323 || this.selectedItem.kind == 339) {
                                this.secondaryItem = this.selectedItem;
                                return;
                            }
                        }
                    } else if (this.mode == 19) {
                        if (this.selectedItem.type == 3) {
                            Network.getInstance().sendCraft(this.mode, (byte) 1, this.selectedItem.kind, this.selectedItem.type, (short) value);
                            return;
                        }

                        if (this.selectedItem.type == 4) {
                            if (this.secondaryItem != null && this.selectedItem.kind == this.secondaryItem.kind) {
                                this.secondaryItem = null;
                                return;
                            }

                            if (this.selectedItem.kind == 457) {
                                this.secondaryItem = this.selectedItem;
                                return;
                            }
                        }
                    } else if (this.mode == 15) {
                        if (this.selectedItem.type == 3) {
                            Network.getInstance().sendCraft(this.mode, (byte) 1, this.selectedItem.kind, this.selectedItem.type, (short) value);
                            return;
                        }

                        if (this.selectedItem.type == -8) {
                            if (this.secondaryItem != null && this.selectedItem.kind == this.secondaryItem.kind) {
                                this.secondaryItem = null;
                                return;
                            }

                            this.secondaryItem = this.selectedItem;
                            return;
                        }
                    } else {
                        Network.getInstance().sendCraft(this.mode, (byte) 1, this.selectedItem.kind, this.selectedItem.type, (short) value);
                        // Of the four modes tested here, only 3 can reach this branch, since 2 and
                        // 15 take the branches above and 4 returns earlier. So a leftover result
                        // in slot 1 is cleared only for mode 3.
                        if ((this.mode != 2 && this.mode != 3 && this.mode != 4 && this.mode != 15) || this.slots[1] == null) {
                            return;
                        }

                        this.slots[1] = null;
                        return;
                    }
                }

                return;
            case 1:
                // Default action: needs slot 0 and sends its item as item action 1.
                if (this.slots[0] == null) {
                    game.showMessage(Strings.emptySlotMessage);
                    return;
                }

                Network.getInstance().sendItemAction((byte) 0, (byte) 1, this.slots[0].kind, this.slots[0].type, (short) 1);
                return;
            case 2:
                // Mode 1 needs both slots. The request carries only the mode and code 4, with
                // zeroed item fields.
                if (this.slots[0] == null) {
                    game.showMessage(Strings.selectItemMessage);
                    return;
                }

                if (this.slots[1] == null) {
                    game.showMessage(Strings.selectSecondMessage);
                    return;
                }

                Network.getInstance().sendCraft(this.mode, (byte) 4, (short) 0, (byte) 0, (short) 0);
                return;
            case 3:
                // Modes 2 and 19. The previous result in slot 1 is dropped before a new attempt.
                if (this.slots[0] == null) {
                    game.showMessage(Strings.selectItemMessage);
                    return;
                }

                if (this.slots[1] != null) {
                    this.slots[1] = null;
                }

                // With an extra item, kind 339 selects code 33 and kind 323 selects code 34. Mode
                // 19 sends code 7 plus the extra kind. Any other extra item in another mode sends
                // nothing.
                if (this.secondaryItem != null) {
                    if (this.secondaryItem.kind == 339) {
                        Network.getInstance().sendCraft(this.mode, (byte) 33, this.slots[0].kind, this.slots[0].type, (short) 1);
                        return;
                    }

                    if (this.secondaryItem.kind == 323) {
                        Network.getInstance().sendCraft(this.mode, (byte) 34, this.slots[0].kind, this.slots[0].type, (short) 1);
                        return;
                    }

                    if (this.mode == 19) {
                        (new StringBuffer()).append(" potionBua id = ").append(this.secondaryItem.kind).toString();
                        Network.getInstance().sendCraftWithPotion(this.mode, (byte) 7, this.slots[0].kind, this.slots[0].type, (short) 1, this.secondaryItem.kind);
                        return;
                    }

                    return;
                }

                // Without an extra item, code 7 is sent for slot 0.
                Network.getInstance().sendCraft(this.mode, (byte) 7, this.slots[0].kind, this.slots[0].type, (short) 1);
                return;
            case 4:
                // Mode 3 sends code 6 for slot 0 after clearing slot 1.
                if (this.slots[0] == null) {
                    game.showMessage(Strings.selectItemMessage);
                    return;
                }

                if (this.slots[1] != null) {
                    this.slots[1] = null;
                }

                Network.getInstance().sendCraft(this.mode, (byte) 6, this.slots[0].kind, this.slots[0].type, (short) 1);
                return;
            case 5:
                // Mode 4 sends code 5 and uses slot 0's level as the count.
                if (this.slots[0] == null) {
                    game.showMessage(Strings.selectItemMessage);
                    return;
                }

                if (this.slots[1] != null) {
                    this.slots[1] = null;
                }

                Network.getInstance().sendCraft(this.mode, (byte) 5, this.slots[0].kind, this.slots[0].type, this.slots[0].level);
                return;
            case 6:
                // OK from the amount input opened by command 9.
                int amount = 0;

                // Invalid or negative input falls back to one.
                try {
                    // Worked values: "abc" gives 1, "-3" gives 1, and "0" stays 0.
                    if ((amount = Integer.parseInt(this.countField.textField.getText())) < 0) {
                        amount = 1;
                    }
                } catch (Exception parseError) {
                    amount = 1;
                }

                // sendCount clamps the amount to the stock before sending. The dialog closes in
                // every case.
                this.sendCount(amount);
                game.closeDialog();
                return;
            case 7:
                // Mode 7 sends both kinds as pair request 2. If either slot is empty, nothing is
                // sent and no message is shown.
                if (this.slots[0] != null && this.slots[1] != null) {
                    Network.getInstance().sendItemPair((byte) 2, this.slots[0].kind, this.slots[1].kind);
                    return;
                }

                return;
            case 8:
                // Max amount: requests the selected item's full level. The dialog closes even when
                // no item is selected.
                if (this.selectedItem != null) {
                    this.sendCount(this.selectedItem.level);
                }

                game.closeDialog();
                return;
            case 9:
                game.closeDialog();
                // Replaces the choice dialog with a numeric input. Its OK button raises command 6,
                // which reads this countField.
                this.countField = game.showInput(Strings.amountTitle, new ButtonWidget(Strings.okText, 6, 0, this), true, Strings.mode4Title);
                game.activeInput = this.countField;
                return;
            case 10:
                // Builds the mode-switch menu. It lists each other mode, and each entry raises
                // command 11 with a panel number: 9 for mode 1, 12 for mode 4, 10 for mode 2, 13
                // for mode 3, 11 for mode 6.
                Account panel = this;
                ObjectList entries;
                entries = new ObjectList();
                // Non-touch menus begin with the softkey title label.
                if (!game.touchScreen) {
                    entries.add(panel.titleLabel);
                }

                if (panel.mode != 1) {
                    entries.add(new ButtonWidget(Strings.mode1Title, 11, 9, panel));
                }

                if (panel.mode != 4) {
                    entries.add(new ButtonWidget(Strings.mode4Title, 11, 12, panel));
                }

                // The mode 2 entry is also hidden in modes 19 and 15, which share its title.
                if (panel.mode != 2 && panel.mode != 19 && panel.mode != 15) {
                    entries.add(new ButtonWidget(Strings.mode2Title, 11, 10, panel));
                }

                if (panel.mode != 3) {
                    entries.add(new ButtonWidget(Strings.mode3Title, 11, 13, panel));
                }

                if (panel.mode != 6) {
                    entries.add(new ButtonWidget(Strings.mode6Title, 11, 11, panel));
                }

                game.popupMenu.show(entries, 2, Strings.menuText);
                return;
            case 11:
                // Asks the server to open the panel number carried by the menu entry.
                Network.getInstance().openPanel((byte) value, (short) 0, (byte) 0);
                return;
            case 12:
                // Mode 8 sends slot 0's kind, type and level as request 17, but only when both
                // slots are filled.
                if (this.slots[0] != null && this.slots[1] != null) {
                    Network.getInstance().sendItemRequest((byte) 17, this.slots[0].kind, this.slots[0].type, this.slots[0].level);
                    return;
                }

                return;
            case 13:
                // Mode 10 needs an item and a material, then sends code 20.
                if (this.slots[0] == null) {
                    game.showMessage(Strings.selectItemMessage);
                    return;
                }

                if (this.slots[1] == null) {
                    game.showMessage(Strings.selectMaterialMessage);
                    return;
                }

                Network.getInstance().sendCraft(this.mode, (byte) 20, (short) 0, (byte) 0, (short) 0);
                return;
            case 14:
                // Mode 11 follows the same check and sends code 22.
                if (this.slots[0] == null) {
                    game.showMessage(Strings.selectItemMessage);
                    return;
                }

                if (this.slots[1] == null) {
                    game.showMessage(Strings.selectMaterialMessage);
                    return;
                }

                Network.getInstance().sendCraft(this.mode, (byte) 22, (short) 0, (byte) 0, (short) 0);
                return;
            case 15:
                // Needs only slot 0, then sends code 24.
                if (this.slots[0] == null) {
                    game.showMessage(Strings.selectItemMessage);
                    return;
                }

                Network.getInstance().sendCraft(this.mode, (byte) 24, (short) 0, (byte) 0, (short) 0);
                return;
            case 16:
                // Needs slot 0, then sends code 26 with no item fields.
                if (this.slots[0] == null) {
                    game.showMessage(Strings.selectItemMessage);
                    return;
                }

                Network.getInstance().sendCraft(this.mode, (byte) 26, (short) 0, (byte) 0, (short) 0);
                return;
            case 17:
                // Popup option from mode 13: value becomes the request code for the selected item.
                if (this.selectedItem != null) {
                    Network.getInstance().sendCraft(this.mode, (byte) value, this.selectedItem.kind, this.selectedItem.type, (short) 0);
                    return;
                }

                return;
            case 18:
                // Mode 13 needs both slots, then sends code 26. Otherwise it shows the
                // missing-item message.
                if (this.slots[0] != null && this.slots[1] != null) {
                    Network.getInstance().sendCraft(this.mode, (byte) 26, (short) 0, (byte) 0, (short) 0);
                    return;
                }

                game.showMessage(Strings.missingItemMessage);
                return;
            case 19:
                // Mode 14 locks the target in slot 1 while the request is pending, then sends code
                // 31.
                if (this.slots[0] == null) {
                    game.showMessage(Strings.missingItemMessage);
                    return;
                }

                if (this.slots[1] != null) {
                    this.slots[1].isLocked = true;
                }

                Network.getInstance().sendCraft(this.mode, (byte) 31, (short) 0, (byte) 0, (short) 0);
                return;
            case 20:
                // Mode 15 sends code 7 with the extra item's kind, or -1 when the extra slot is
                // empty.
                if (this.slots[0] == null) {
                    game.showMessage(Strings.selectItemMessage);
                    return;
                }

                if (this.slots[1] != null) {
                    this.slots[1] = null;
                }

                if (this.secondaryItem != null) {
                    Network.getInstance().sendCraftWithBonus(this.mode, (byte) 7, this.slots[0].kind, this.slots[0].type, (short) 1, this.secondaryItem.kind);
                    return;
                }

                Network.getInstance().sendCraftWithBonus(this.mode, (byte) 7, this.slots[0].kind, this.slots[0].type, (short) 1, (short) -1);
                return;
            case 22:
                // Mode 21 sends slot action 2 and plays effect 53 at the slot centre, with start
                // and end at the same point. Other modes do nothing.
                if (this.slots[0] == null) {
                    game.showMessage(Strings.selectItemMessage);
                    return;
                }

                if (this.mode == 21) {
                    Network.getInstance().sendSlotAction((byte) 2, this.slots[0].kind);
                    this.addEffect((short) 53, 0, this.positions[0][0] + this.itemHeight / 2, this.positions[0][1] + this.itemHeight / 2, this.positions[0][0] + this.itemHeight / 2, this.positions[0][1] + this.itemHeight / 2);
                    return;
                }

                return;
            case 23:
                // Mode 21 sends slot action 3 for the filled slot. Otherwise control falls through
                // to the empty cases and returns.
                if (this.slots[0] != null && this.mode == 21) {
                    Network.getInstance().sendSlotAction((byte) 3, this.slots[0].kind);
                    return;
                }
            case 21:
            default:
                return;
        }
    }

    /**
     * Expects selectedItem to be set. Looks up the stock entry with the same type and kind in
     * items and caps the count at its level, so 50 against a level of 12 sends 12. Nothing is sent
     * when no stock entry matches.
     */
    private void sendCount(int count) {
        Item stock;
        if ((stock = Item.find(this.selectedItem.type, this.selectedItem.kind, this.items)) != null) {
            if (count > stock.level) {
                count = stock.level;
            }

            if (this.selectedItem != null) {
                Network.getInstance().sendCraft(this.mode, (byte) 1, this.selectedItem.kind, this.selectedItem.type, (short) count);
            }
        }

    }

    /**
     * Draws the mode's hint text at textX, or the arrow in mode 7.
     */
    public final void paintInfo(Graphics2 g) {
        if (this.mode == 4) {
            if (this.slots[0] != null) {
                // Kinds from 44 cycle through six chance entries, and kinds from 221 restart the
                // cycle. Kind 50 gives index 0 and reads chanceValues[1]. Kind 223 gives 2 and
                // reads chanceValues[3].
                int chanceIndex = (this.slots[0].kind - 44) % 6;
                if (this.slots[0].kind >= 221) {
                    chanceIndex = (this.slots[0].kind - 221) % 6;
                }

                // The bounds check skips the line when the table is too short for the computed
                // entry.
                if (chanceIndex + 1 < Account.chanceValues.length) {
                    TextRenderer.regular.drawText(g, (new StringBuffer()).append(Strings.chanceLabel).append(Account.chanceValues[chanceIndex + 1]).append("%").toString(), this.hintFont, this.textX, 0);
                }
            }
        } else if (this.mode == 7) {
            // The arrow shows only while no animation runs. The first paint that has to load the
            // image returns without drawing, so the arrow appears from the next frame.
            if (this.phase == 0) {
                if (Widget.arrowImage == null) {
                    Widget.arrowImage = ImageLoader.load("/interface/muiten.png");
                    return;
                }

                g.drawRegion(Widget.arrowImage, 20, 0, 33, 14, 0, this.left + this.pad + (this.width - this.pad) / 2 - 2, this.positions[0][1] + this.itemHeight, 33);
            }
        } else if (this.mode == 8) {
            if (this.slots[0] != null) {
                // successChance is a public percent set from outside this class.
                TextRenderer.regular.drawText(g, (new StringBuffer()).append(Strings.chanceLabel).append(this.successChance).append("%").toString(), this.hintFont, this.textX, 0);
            }
        } else if (this.mode == 8) {
            if (this.slots[0] != null) {
                TextRenderer.regular.drawText(g, (new StringBuffer()).append(Strings.chanceLabel).append(this.successChance).append("%").toString(), this.hintFont, this.textX, 0);
            }
        } else if (this.mode != 11 && this.mode != 10) {
            if (this.mode == 13) {
                if (this.slots[0] != null && this.slots[1] != null) {
                    TextRenderer.regular.drawText(g, (new StringBuffer()).append(Strings.chanceLabel).append(this.successChance).append("%").toString(), this.hintFont, this.textX, 0);
                }
            }
        } else if (this.slots[1] != null) {
            String chanceText;
            int materialKind;
            // Modes 10 and 11 read the material in slot 1. Kind 226 shows 25%, and every other
            // kind shows under 5%.
            if ((materialKind = this.slots[1].kind) == 226) {
                chanceText = "25";
            } else {
                chanceText = "< 5";
            }

            TextRenderer.regular.drawText(g, (new StringBuffer()).append(Strings.chanceLabel).append(chanceText).append("%").toString(), this.hintFont, this.textX, 0);
            // Kinds 221 to 226 also show a bonus name on a second line, indexed from 221, so 223
            // reads bonusNames[2]. The table needs six entries.
            if (materialKind >= 221 && materialKind <= 226) {
                TextRenderer.regular.drawText(g, (new StringBuffer()).append(Strings.bonusLabel).append(Strings.bonusNames[materialKind - 221]).toString(), this.hintFont, this.textX + game.lineHeight, 0);
            }
        }

    }

    /**
     * Draws the extra-slot frame above slot 0 and the secondary item centred inside it.
     */
    public final void paintExtraSlot(Graphics2 g) {
        if (this.mode == 19) {
            // Slot 0 was lowered by itemHeight-5 in setupLayout, so this frame's top lands at
            // slotY - itemHeight. Mode 19 draws even when hasExtraSlot is false.
            Widget.drawFrame(g, this.positions[0][0], this.positions[0][1] - 2 * this.itemHeight + 5, this.itemHeight, this.itemHeight, (byte) 1, 3);
            if (this.secondaryItem != null) {
                this.secondaryItem.draw(g, this.positions[0][0] + this.itemHeight / 2, this.positions[0][1] + this.itemHeight / 2 - 2 * this.itemHeight + 5, this.itemHeight, 0, this.secondaryItem.quality, (short) 1);
            }
        } else if (this.hasExtraSlot) {
            // Other modes draw only when hasExtraSlot is set, with the frame itemHeight+3 above
            // slot 0.
            Widget.drawFrame(g, this.positions[0][0], this.positions[0][1] - this.itemHeight - 3, this.itemHeight, this.itemHeight, (byte) 1, 3);
            if (this.secondaryItem != null) {
                this.secondaryItem.draw(g, this.positions[0][0] + this.itemHeight / 2, this.positions[0][1] + this.itemHeight / 2 - this.itemHeight - 3, this.itemHeight, 0, this.secondaryItem.quality, (short) 1);
            }
        }

    }

    /**
     * Marks each list entry that matches slot 0's item by kind and type.
     */
    public final void paintSelection(Graphics2 g, int x, int y, Item item) {
        if (this.slots[0] != null && this.slots[0].kind == item.kind && this.slots[0].type == item.type) {
            g.drawImage(Widget.markImage, x, y - this.itemHeight / 2 + 2, 36);
        }

    }

    /**
     * Always reports the update as not handled.
     */
    public final boolean onItemUpdate(short itemKind, byte flag) {
        return false;
    }

    /**
     * Clears visible, then rebuilds the item list.
     */
    public final void refresh() {
        this.visible = false;
        this.refreshItems();
    }

    /**
     * Makes the list entry at selectedIndex the selected item and returns its info lines. If that
     * entry is null, the previous selection and its lines stay.
     */
    public final ObjectList buildMenu() {
        Item item;
        if ((item = (Item) this.items.get(this.selectedIndex)) != null) {
            this.selectedItem = item;
            this.confirmButton.text = Strings.selectText;
            this.confirmButton.textWidth = 1;
            short kind = this.selectedItem.kind;
            byte type = this.selectedItem.type;
        }

        return this.selectedItem != null ? this.selectedItem.getInfoLines() : null;
    }

    /**
     * Advances the per-mode animation once a request has set phase to 1.
     */
    public final void tick() {
        if (this.mode == 0) {
            Account panel = this;
            // Mode 0 acts only on every fifth tick, so nextStep is effectively rounded up to a
            // multiple of 5.
            if (this.phase == 1) {
                panel.tickCount++;
                if (panel.tickCount % 5 == 0) {
                    // First step: the item flies from slot 0 to slot 1 and slot 0 is locked.
                    // Example: spacing 40 at tickCount 5 gives nextStep 5+11+8 = 24, which is
                    // reached at tick 25.
                    if (panel.nextStep == 0) {
                        panel.addEffect((short) 75, 0, panel.positions[0][0] + panel.itemHeight / 2, panel.positions[0][1] + panel.itemHeight / 2, panel.positions[1][0] + panel.itemHeight / 2, panel.positions[1][1] + panel.itemHeight / 2);
                        this.slots[0].isLocked = true;
                        panel.nextStep = panel.tickCount + 11 + ((panel.width - panel.cellSize * 3 - panel.pad) / 6 << 2) / 5;
                        return;
                    }

                    // Arrival: the burst plays at slot 1, slot 0 empties and slot 1 unlocks. Mode
                    // 0 returns straight to phase 0.
                    if (panel.tickCount >= panel.nextStep) {
                        panel.addEffect((short) 53, 0, panel.positions[1][0] + panel.itemHeight / 2, panel.positions[1][1] + panel.itemHeight / 2, panel.positions[1][0] + panel.itemHeight / 2, panel.positions[1][1] + panel.itemHeight / 2);
                        panel.phase = 0;
                        panel.tickCount = 0;
                        panel.nextStep = 0;
                        this.slots[0] = null;
                        if (this.slots[1] != null) {
                            this.slots[1].isLocked = false;
                        }
                    }
                }
            }
        } else if (this.mode == 1
                || this.mode == 10
                || this.mode == 11
                || this.mode == 13
                || this.mode == 8
                || this.mode == 21) {
            // These modes use the inherited animation update.
            this.updateAnimation();
        } else if (this.mode == 2
                || this.mode == 19
                || this.mode == 3
                || this.mode == 4
                || this.mode == 7
                || this.mode == 14
                || this.mode == 15) {
            CraftPanel panel = this;
            int offset;
            // Unlike mode 0, these modes check nextStep on every tick.
            if (this.phase == 1) {
                panel.tickCount++;
                if (panel.nextStep == 0) {
                    offset = 0;
                    // Mode 7 shifts the effects by a quarter item height and resets slot 0's plus
                    // level instead of locking it.
                    if (panel.mode == 7) {
                        this.slots[0].plusLevel = 0;
                        offset = panel.itemHeight / 4;
                    } else {
                        this.slots[0].isLocked = true;
                    }

                    panel.addEffect((short) 75, 0, panel.positions[0][0] + panel.itemHeight / 2 + offset, panel.positions[0][1] + panel.itemHeight / 2 + offset, panel.positions[1][0] + panel.itemHeight / 2 + offset, panel.positions[1][1] + panel.itemHeight / 2 + offset);
                    // The extra item flies from its frame, itemHeight+2 above slot 0, to slot 1
                    // and is then cleared.
                    if (panel.secondaryItem != null) {
                        panel.addEffect((short) 75, 0, panel.positions[0][0] + panel.itemHeight / 2 + offset, panel.positions[0][1] + panel.itemHeight / 2 + offset - panel.itemHeight - 2, panel.positions[1][0] + panel.itemHeight / 2 + offset, panel.positions[1][1] + panel.itemHeight / 2 + offset);
                        panel.secondaryItem = null;
                    }

                    // Example: width 200, pad 20, offset 0 gives (180/6<<2)/5 = 24, so the step
                    // started at tick 1 ends at 36.
                    panel.nextStep = panel.tickCount + 11 + ((panel.width - offset * 3 - panel.pad) / 6 << 2) / 5;
                } else if (panel.tickCount >= panel.nextStep) {
                    offset = 0;
                    if (panel.mode == 7) {
                        offset = panel.itemHeight / 4;
                    }

                    panel.addEffect((short) 53, 0, panel.positions[1][0] + panel.itemHeight / 2 + offset, panel.positions[1][1] + panel.itemHeight / 2 + offset, panel.positions[1][0] + panel.itemHeight / 2 + offset, panel.positions[1][1] + panel.itemHeight / 2 + offset);
                    // Phase 2 holds the result on screen before the message appears.
                    panel.phase = 2;
                    panel.tickCount = 0;
                    panel.nextStep = 0;
                    if (this.slots[0] != null) {
                        // Mode 7 writes the level received by PacketHandler into slot 1. Other
                        // modes move slot 0 into slot 1, except mode 4, which keeps its existing
                        // slot 1.
                        if (panel.mode == 7) {
                            this.slots[1].plusLevel = PacketHandler.kind;
                        } else {
                            if (panel.mode != 4) {
                                this.slots[1] = this.slots[0];
                            }

                            if (this.slots[1] != null) {
                                this.slots[1].isLocked = false;
                            }

                            this.slots[0] = null;
                            panel.secondaryItem = null;
                        }
                    }

                    if (panel.mode == 14) {
                        // Show a fresh copy of the target item from the inventory as the result.
                        for (int index = 0; index < panel.items.size(); ++index) {
                            Item stored;
                            // When several entries match targetItemId, the last one is used, as a
                            // type 3 item with its fourth field zeroed.
                            if ((stored = (Item) panel.items.get(index)).type == 3 && stored.kind == panel.targetItemId) {
                                Item result = new Item((byte) 3, stored.kind, stored.itemId, (short) 0, stored.quality, stored.plusLevel);
                                this.slots[1] = result;
                            }
                        }
                    }
                }
            } else if (panel.phase == 2) {
                panel.tickCount++;
                // After 20 more ticks, resultMessage is shown and the panel returns to phase 0.
                if (panel.tickCount >= 20) {
                    panel.phase = 0;
                    panel.tickCount = 0;
                    panel.nextStep = 0;
                    game.showMessage(panel.resultMessage);
                }
            }
        } else if (this.mode == 12) {
            Account panel = this;
            if (this.phase == 1) {
                panel.tickCount++;
                // Mode 12 plays both effects on the single slot at the second tick and shows the
                // result at tick 30. nextStep is not used here.
                if (panel.tickCount == 2) {
                    panel.addEffect((short) 76, 0, panel.positions[0][0] + panel.itemHeight / 2, panel.positions[0][1] + panel.itemHeight / 2, panel.positions[0][0] + panel.itemHeight / 2, panel.positions[0][1] + panel.itemHeight / 2);
                    panel.addEffect((short) 53, 0, panel.positions[0][0] + panel.itemHeight / 2, panel.positions[0][1] + panel.itemHeight / 2, panel.positions[0][0] + panel.itemHeight / 2, panel.positions[0][1] + panel.itemHeight / 2);
                }

                if (panel.tickCount >= 30) {
                    panel.phase = 0;
                    panel.tickCount = 0;
                    game.showMessage(panel.resultMessage);
                }
            }
        }

    }

    /**
     * Recomputes whether the extra slot is shown after slot 0 changes.
     */
    public final void updateState() {
        if (this.mode == 2) {
            this.hasExtraSlot = false;
            if (this.slots[0] != null) {
                // Mode 2 allows the extra item only for tier 4 and above. A lower tier also drops
                // any chosen extra item.
                if (this.slots[0].tier >= 4) {
                    this.hasExtraSlot = true;
                } else {
                    this.secondaryItem = null;
                }
            }
        } else if (this.mode == 19) {
            // Modes 19 and 15 show the extra slot whenever slot 0 holds an item, and hide it when
            // slot 0 is empty.
            this.hasExtraSlot = false;
            if (this.slots[0] != null) {
                this.hasExtraSlot = true;
            }
        } else if (this.mode == 15) {
            this.hasExtraSlot = false;
            if (this.slots[0] != null) {
                this.hasExtraSlot = true;
            }
        }

    }

    public final ButtonWidget getMainButton() {
        // Matches setupLayout, which adds the menu button for every mode except 19 and 21.
        return this.mode != 19 && this.mode != 21 ? this.menuButton : null;
    }

    /**
     * Removes only the first entry with this kind, whatever its type.
     */
    public final void removeItem(short itemKind) {
        for (int index = 0; index < this.items.size(); ++index) {
            Item item;
            if ((item = (Item) this.items.get(index)).kind == itemKind) {
                this.items.remove(index);
                return;
            }
        }

    }

    /**
     * Mode 21's action button switches between command 22 for an empty slot and 23 for a filled
     * one. The two ids lead to slot actions 2 and 3 in onAction.
     */
    public final void refreshSlot() {
        if (this.slots[0] == null) {
            this.actionButton.text = Strings.mode1ButtonText;
            this.actionButton.commandId = 22;
        } else {
            this.actionButton.text = Strings.mode3ButtonText;
            this.actionButton.commandId = 23;
        }

    }

    /**
     * Inventory id that mode 14 copies into slot 1 as its result. -1 means no target.
     */
    public short targetItemId;
    /**
     * Item in the extra slot. Confirm toggles it in modes 2, 15 and 19, commands 3 and 20 send its
     * kind, and tick clears it.
     */
    private Item secondaryItem;
    /**
     * Controls the extra frame in every mode except 19, which always draws its frame.
     */
    private boolean hasExtraSlot;
    /**
     * Input created by command 9 and read back by command 6.
     */
    private InputDialog countField;
    public int pendingCount;
    /**
     * Percent shown by paintInfo in modes 8 and 13.
     */
    public byte successChance;
    public ObjectList buttonList;
    public short savedId;
    public String label;

    public static void cinitclone() {
    }

    public static void clears() {
        // Releases the shared instance.
        instance = null;
    }

    static {
        // Registers this class with Static under id 2 before running cinitclone.
        Static.regClass(2);
        cinitclone();
    }
}
