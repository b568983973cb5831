/*
 * Runs an item panel whose kind (panelType, set by setup) decides its slot layout, title, primary
 * button and the request that button sends. The player picks an entry from the inherited item
 * list, and onAction places it, sends it, or opens a quantity menu; the primary button's action
 * then checks that the slots are filled before calling Network. The slots, the extra selectedItem
 * and amountInputTarget are shared between onAction, the draw methods and update. update plays a
 * per-frame effect from slot 0 to slot 1 and then shows resultMessage. setup must run before the
 * other methods, because it creates slotPos, slots and the buttons they read.
 */
package game5;

/**
 * Slot, layout, animation and list fields such as slots, slotPos, cellSize, animState and items
 * are inherited from Session and are not declared here.
 */
public final class PanelData extends Session {
    /**
     * Starts at -1; update for type 14 looks for a category-3 list item with this id and shows a
     * preview copy of it in slot 1.
     */
    public short pendingItemId;
    /**
     * Extra item picked for types 2, 19 and 15, drawn in the marker frame above slot 0; its id
     * also decides the sub-code that action 3 sends.
     */
    private Item selectedItem;
    /**
     * Whether drawMarker draws the frame above slot 0; setup turns it on for type 19 and
     * updateMarker recomputes it from slot 0.
     */
    private boolean showMarker;
    /**
     * Dialog opened by action 9; action 6 parses its text field.
     */
    private InputDialog amountInput;
    public int count;
    /**
     * Shown as a percentage by drawCounts for types 8 and 13.
     */
    public byte chancePercent;
    public ObjectList options;
    public short lastIndex;
    public String text;

    /**
     * Static reference that clears() resets to null.
     */
    public static PanelData instance;

    /**
     * Starts with no pending item, no marker and a zero count; all layout is left to setup.
     */
    public PanelData(byte type, int ownerId) {
        super(type, -1);
        pendingItemId = -1;
        showMarker = false;
        count = 0;
        chancePercent = 0;
        options = new ObjectList();
        lastIndex = -1;
        text = "";
    }

    /**
     * Rebuilds the layout and buttons for panel kind type. Example: with contentW 120, slot 0 sits
     * 24 px right of contentX, and slot 1 sits 120/6*4 = 80 px right of slot 0, because the
     * division runs before the multiply.
     */
    public final void setup(byte type, int npcId) {
        panelType = type;

        int contentX = baseX + margin;
        int contentW = panelWidth - pageGap * 3 - margin;
        // Centers one cell vertically on the panel: half the height, minus half a cell.
        int contentY = baseY + height / 2 - cellSize / 2;
        int leftX = contentX + contentW / 6 + 4;
        selectedItem = null;
        showMarker = false;
        int maxScroll;
        // Type 21 has a single slot, shifted 1.5 cells right and two thirds of a cell down from
        // the two-slot position.
        if (type == 21) {
            slotPos = Grid2.create(1, 2);
            slotPos[0][0] = leftX + (cellSize * 3) / 2;
            slotPos[0][1] = contentY + (cellSize * 2) / 3;
        } else {
            slotPos = Grid2.create(2, 2);
            slotPos[0][0] = leftX;
            slotPos[0][1] = contentY;
            slotPos[1][0] = leftX + contentW / 6 * 4;
            slotPos[1][1] = contentY;
            // Type 19 lowers slot 0 by cellSize-5 so that drawMarker's frame, two cells higher,
            // fits above it.
            if (type == 19) {
                slotPos[0][1] = contentY + cellSize - 5;
            }
        }
        // perPage is an integer division, so margin must be at least cellSize; otherwise it is 0
        // and the next line throws ArithmeticException. The row count is a ceiling: slotCount 20
        // with perPage 3 gives 19/3+1 = 7 rows, and maxScroll is 7 cells minus the visible
        // rowSpan.
        perPage = margin / cellSize;
        maxScroll = ((Options.slotCount - 1) / perPage + 1) * cellSize - rowSpan;
        scrollBar = new ScrollBar(listX, listY, margin, rowSpan, 0, 0, maxScroll, true);
        // Defaults: the primary button uses action 1 and the title is the default one. The chain
        // below replaces both for each listed kind, and moreButton (action 10) opens the menu for
        // switching kinds.
        selectButton = new MenuItem(Strings.labelPick, 0, this);
        Inventory = new MenuItem(Strings.labelConfirm, 1, this);
        this.moreButton = new MenuItem(Strings.labelOther, 10, this);
        title = Strings.titleDefault;

        // The action id given to each primary button selects a case in onAction. Type 0 keeps
        // action 1, types 8 and 14 leave stage unchanged, and type 12 replaces the slot layout
        // with one centered slot.
        if (type == 1) {
            stage = 2;
            Inventory = new MenuItem(Strings.buttonKind1, 2, this);
            title = Strings.titleKind1;
        } else if (type == 21) {
            stage = 1;
            Inventory = new MenuItem(Strings.buttonKind1, 22, this);
            title = Strings.titleKind1;
        } else if (type == 2) {
            stage = 4;
            Inventory = new MenuItem(Strings.buttonKind2, 3, this);
            title = Strings.titleKind2;
        } else if (type == 3) {
            stage = 2;
            Inventory = new MenuItem(Strings.buttonKind3, 4, this);
            title = Strings.titleKind3;
        } else if (type == 4) {
            stage = 1;
            Inventory = new MenuItem(Strings.buttonKind4, 5, this);
            maxButton = new MenuItem(Strings.labelAll, 8, this);
            title = Strings.titleKind4;
        } else if (type == 7) {
            stage = 3;
            Inventory = new MenuItem(Strings.buttonKind7, 7, this);
            title = Strings.titleKind7;
        } else if (type == 8) {
            Inventory = new MenuItem(Strings.buttonKind8, 12, this);
            title = Strings.titleKind8;
        } else if (type == 10) {
            stage = 2;
            Inventory = new MenuItem(Strings.buttonKind10, 13, this);
            title = Strings.titleKind10;
        } else if (type == 11) {
            stage = 2;
            Inventory = new MenuItem(Strings.buttonKind11, 14, this);
            title = Strings.titleKind11;
        } else if (type == 12) {
            stage = 3;
            Inventory = new MenuItem(Strings.buttonKind12, 15, this);
            title = Strings.titleKind12;
            slotPos = Grid2.create(1, 2);
            slotPos[0][0] = baseX + margin + contentW / 2;
            slotPos[0][1] = contentY;
        } else if (type == 13) {
            stage = 1;
            Inventory = new MenuItem(Strings.buttonKind12, 18, this);
            title = Strings.titleKind13;
        } else if (type == 14) {
            Inventory = new MenuItem(Strings.buttonKind14, 19, this);
            title = Strings.titleKind14;
        } else if (type == 15) {
            stage = 5;
            Inventory = new MenuItem(Strings.buttonKind2, 20, this);
            title = Strings.titleKind2;
        } else if (type == 19) {
            stage = 5;
            Inventory = new MenuItem(Strings.buttonKind2, 3, this);
            title = Strings.titleKind2;
            showMarker = true;
        }

        // moreButton gets key 2 for every kind, but it is shown only when the kind is neither 19
        // nor 21, the same test getActionButton uses.
        Widget.bindKey(moreButton, 2);
        if (type != 19 && type != 21) {
            GameObject.add(moreButton);
        }

        // On touch screens the primary button is placed at the bottom center of the content and
        // added as a visible object; otherwise it is bound to key 1 below.
        if (GameState3.touchScreen) {
            Inventory.place(baseX + margin + contentW / 2 + ((cellSize * 3) / 4), baseY + height - MenuItem.height / 2 - 10, null, Inventory.label);
            GameObject.add(Inventory);
        }

        // One slot for types 21 and 12, two for the others, because the size follows the rows of
        // slotPos.
        slots = new Item[slotPos.length];
        if (!GameState3.touchScreen) {
            Widget.bindKey(Inventory, 1);
            TextBox.label = new StringBuffer(String.valueOf(Strings.labelMenu)).append(" ").append(Strings.labelMenuSuffix).toString();
            if (type != 19 && type != 21) {
                secondaryCommand = moreButton;
            }
            primaryCommand = Inventory;
        }
        // The alternative layout routes the menu command to TextBox and the focus command to the
        // primary button.
        if (GameState3.isAltLayout()) {
            menuCommand = TextBox;
            focusCommand = Inventory;
        }
        // Restores the highlighted list entry when one is already selected; type 21 skips this.
        if (selectedIndex >= 0 && type != 21) {
            reloadSelection();
        }
    }

    /**
     * Handles every action id given to MenuItems in this class; slotIndex carries the value passed
     * with the action, which cases 11 and 17 forward as a byte code.
     */
    public final void onAction(int action, int slotIndex) {
        switch (action) {
        case -1:
            // go back to the parent screen, or to the default one
            if (parent != null) {
                // Reopens the parent, passing on that screen's own parent as the next back target.
                parent.open(((Screen) parent).parent);
                break;
            }
            GameState3.defaultScreen.show();
            break;

        // Applies the list entry last picked through selectItemOptions, in the way the current
        // panel kind requires.
        case 0:
            if (amountInputTarget != null) {
                if (panelType == 21) {
                    // Type 21 only places the item locally; the request is sent later by action
                    // 22.
                    slots[0] = amountInputTarget;
                } else if (panelType == 0) {
                    Network.getInstance().sendItemTransfer((byte) 0, (byte) 0, amountInputTarget.id, amountInputTarget.category, (short) 1);
                } else if (panelType == 4) {
                    if (maxButton == null) {
                        maxButton = new MenuItem(Strings.labelAll, 8, this);
                    }
                    ObjectList options = new ObjectList();
                    options.add(maxButton);
                    options.add(new MenuItem(Strings.labelEnterAmount, 9, this));
                    GameState3.showMenu(Strings.titleQuantity, options, true);
                } else if (panelType == 7) {
                    Network.getInstance().sendItemPair((byte) 1, amountInputTarget.id, (short) 0);
                } else if (panelType == 8) {
                    Network.getInstance().sendItemAction((byte) 14, amountInputTarget.id, amountInputTarget.category, (short) 1);
                } else if (panelType == 13) {
                    // Type 13 offers two choices, and each one runs action 17 with its own code
                    // (28 or 29) as the sub-code.
                    ObjectList options = new ObjectList();
                    options.add(new MenuItem(Strings.kind13ChoiceOne, 17, 28, this));
                    options.add(new MenuItem(Strings.kind13ChoiceTwo, 17, 29, this));
                    GameState3.popupMenu.open(options, 2, Strings.titleKind13);
                } else if (panelType == 2) {
                    // Category-3 items are sent to the server. Category-4 items toggle as the
                    // extra item, and only ids 323 and 339 are accepted; picking the same id again
                    // clears it.
                    if (amountInputTarget.category == 3) {
                        Network.getInstance().sendPanelAction(panelType, (byte) 1, amountInputTarget.id, amountInputTarget.category, (short) slotIndex);
                    } else if (amountInputTarget.category == 4) {
                        if (selectedItem != null && amountInputTarget.id == selectedItem.id) {
                            selectedItem = null;
                        } else if (amountInputTarget.id == 323 || amountInputTarget.id == 339) {
                            selectedItem = amountInputTarget;
                        }
                    }
                } else if (panelType == 19) {
                    // Same rules as type 2, but the only extra id accepted is 457.
                    if (amountInputTarget.category == 3) {
                        Network.getInstance().sendPanelAction(panelType, (byte) 1, amountInputTarget.id, amountInputTarget.category, (short) slotIndex);
                    } else if (amountInputTarget.category == 4) {
                        if (selectedItem != null && amountInputTarget.id == selectedItem.id) {
                            selectedItem = null;
                        } else if (amountInputTarget.id == 457) {
                            selectedItem = amountInputTarget;
                        }
                    }
                } else if (panelType == 15) {
                    // For type 15, any category -8 item toggles as the extra item.
                    if (amountInputTarget.category == 3) {
                        Network.getInstance().sendPanelAction(panelType, (byte) 1, amountInputTarget.id, amountInputTarget.category, (short) slotIndex);
                    } else if (amountInputTarget.category == -8) {
                        if (selectedItem != null && amountInputTarget.id == selectedItem.id) {
                            selectedItem = null;
                        } else {
                            selectedItem = amountInputTarget;
                        }
                    }
                } else {
                    // Sub-code 1 sends the picked item with slotIndex as the count field.
                    Network.getInstance().sendPanelAction(panelType, (byte) 1, amountInputTarget.id, amountInputTarget.category, (short) slotIndex);
                    // A result left in slot 1 from an earlier run is cleared once a new item is
                    // sent.
                    if ((panelType == 2 || panelType == 3 || panelType == 4 || panelType == 15) && slots[1] != null) {
                        slots[1] = null;
                    }
                }
            }
            break;

        // Default confirm: sends slot 0's item through the same transfer call as type 0's pick,
        // with the second byte 1 instead of 0.
        case 1:
            if (slots[0] == null) {
                GameState3.showMessage(Strings.msgNoItem);
            } else {
                Network.getInstance().sendItemTransfer((byte) 0, (byte) 1, slots[0].id, slots[0].category, (short) 1);
            }
            break;

        // Type 1 needs both slots filled, then sends sub-code 4 with all item fields zeroed.
        case 2:
            if (slots[0] == null) {
                GameState3.showMessage(Strings.msgSelectItem);
            } else if (slots[1] == null) {
                GameState3.showMessage(Strings.msgSelectMaterial);
            } else {
                Network.getInstance().sendPanelAction(panelType, (byte) 4, (short) 0, (byte) 0, (short) 0);
            }
            break;

        // Used by types 2 and 19. Slot 1 is emptied so the old result disappears, then the
        // sub-code follows the extra item: 339 gives 33, 323 gives 34, and type 19 with any other
        // extra sends 7 together with that item's id.
        case 3:
            if (slots[0] == null) {
                GameState3.showMessage(Strings.msgSelectItem);
            } else {
                if (slots[1] != null) {
                    slots[1] = null;
                }
                if (selectedItem != null) {
                    if (selectedItem.id == 339) {
                        Network.getInstance().sendPanelAction(panelType, (byte) 33, slots[0].id, slots[0].category, (short) 1);
                    } else if (selectedItem.id == 323) {
                        Network.getInstance().sendPanelAction(panelType, (byte) 34, slots[0].id, slots[0].category, (short) 1);
                    } else if (panelType == 19) {
                        new StringBuffer(" potionBua id = ").append(selectedItem.id).toString();
                        Network.getInstance().sendPanelActionWithItem(panelType, (byte) 7, slots[0].id, slots[0].category, (short) 1, selectedItem.id);
                    }
                } else {
                    // Without an extra item, a plain sub-code 7 is sent for slot 0.
                    Network.getInstance().sendPanelAction(panelType, (byte) 7, slots[0].id, slots[0].category, (short) 1);
                }
            }
            break;

        // Type 3 clears the old result and sends sub-code 6 for slot 0.
        case 4:
            if (slots[0] == null) {
                GameState3.showMessage(Strings.msgSelectItem);
            } else {
                if (slots[1] != null) {
                    slots[1] = null;
                }
                Network.getInstance().sendPanelAction(panelType, (byte) 6, slots[0].id, slots[0].category, (short) 1);
            }
            break;

        // Type 4 sends sub-code 5 with slot 0's whole quantity.
        case 5:
            if (slots[0] == null) {
                GameState3.showMessage(Strings.msgSelectItem);
            } else {
                if (slots[1] != null) {
                    slots[1] = null;
                }
                Network.getInstance().sendPanelAction(panelType, (byte) 5, slots[0].id, slots[0].category, slots[0].quantity);
            }
            break;

        case 6:
            // amount typed into the input dialog; invalid input counts as 1
            int useAmount;
            try {
                useAmount = Integer.parseInt(amountInput.textField.getText());
                // A negative number becomes 1 while zero passes through; sendUseCount then caps
                // the amount, so typing 50 while holding 12 sends 12.
                if (useAmount < 0) {
                    useAmount = 1;
                }
            } catch (Exception e) {
                useAmount = 1;
            }
            sendUseCount(useAmount);
            GameState3.closeDialog();
            break;

        // Type 7 sends pair code 2 only when both slots are filled; otherwise nothing happens.
        case 7:
            if (slots[0] != null && slots[1] != null) {
                Network.getInstance().sendItemPair((byte) 2, slots[0].id, slots[1].id);
            }
            break;

        // "All" sends the picked entry's full quantity, which sendUseCount caps again against the
        // list.
        case 8:
            if (amountInputTarget != null) {
                sendUseCount(amountInputTarget.quantity);
            }
            GameState3.closeDialog();
            break;

        case 9:
            GameState3.closeDialog();
            // The OK button runs action 6; storing the dialog as the active input sends typed text
            // to it.
            amountInput = GameState3.showInput(Strings.titleQuantity, new MenuItem(Strings.labelOk, 6, 0, this), true, Strings.titleKind4);
            GameState3.activeInput = amountInput;
            break;

        // Lists the other panel kinds, leaving out the current one; types 19 and 15 also leave out
        // kind 2, whose title they share. Each entry is action 11 carrying a kind number.
        case 10:
            Session panel = this;
            ObjectList choices = new ObjectList();
            if (!GameState3.touchScreen) {
                choices.add(panel.TextBox);
            }
            if (panel.panelType != 1) {
                choices.add(new MenuItem(Strings.titleKind1, 11, 9, panel));
            }
            if (panel.panelType != 4) {
                choices.add(new MenuItem(Strings.titleKind4, 11, 12, panel));
            }
            if (panel.panelType != 2 && panel.panelType != 19 && panel.panelType != 15) {
                choices.add(new MenuItem(Strings.titleKind2, 11, 10, panel));
            }
            if (panel.panelType != 3) {
                choices.add(new MenuItem(Strings.titleKind3, 11, 13, panel));
            }
            if (panel.panelType != 6) {
                choices.add(new MenuItem(Strings.titleKind6, 11, 11, panel));
            }
            GameState3.popupMenu.open(choices, 2, Strings.labelOther);
            break;

        case 11:
            // Asks the server to open the kind carried in slotIndex.
            Network.getInstance().openPanel((byte) slotIndex, (short) 0, (byte) 0);
            break;

        // Type 8 needs both slots and otherwise returns silently; it sends item action 17 for slot
        // 0 with its quantity.
        case 12:
            if (slots[0] == null || slots[1] == null) {
                return;
            }
            Network.getInstance().sendItemAction((byte) 17, slots[0].id, slots[0].category, slots[0].quantity);
            break;

        // Type 10 checks both slots and names the missing one before sending sub-code 20.
        case 13:
            if (slots[0] == null) {
                GameState3.showMessage(Strings.msgSelectItem);
            } else if (slots[1] == null) {
                GameState3.showMessage(Strings.msgSelectSecond);
            } else {
                Network.getInstance().sendPanelAction(panelType, (byte) 20, (short) 0, (byte) 0, (short) 0);
            }
            break;

        // Type 11 uses the same checks as type 10 but sends sub-code 22.
        case 14:
            if (slots[0] == null) {
                GameState3.showMessage(Strings.msgSelectItem);
            } else if (slots[1] == null) {
                GameState3.showMessage(Strings.msgSelectSecond);
            } else {
                Network.getInstance().sendPanelAction(panelType, (byte) 22, (short) 0, (byte) 0, (short) 0);
            }
            break;

        // Type 12 needs only slot 0 and sends sub-code 24.
        case 15:
            if (slots[0] == null) {
                GameState3.showMessage(Strings.msgSelectItem);
            } else {
                Network.getInstance().sendPanelAction(panelType, (byte) 24, (short) 0, (byte) 0, (short) 0);
            }
            break;

        case 16:
            if (slots[0] == null) {
                GameState3.showMessage(Strings.msgSelectItem);
            } else {
                Network.getInstance().sendPanelAction(panelType, (byte) 26, (short) 0, (byte) 0, (short) 0);
            }
            break;

        // Forwards the type-13 choice code in slotIndex as the sub-code for the picked entry.
        case 17:
            if (amountInputTarget != null) {
                Network.getInstance().sendPanelAction(panelType, (byte) slotIndex, amountInputTarget.id, amountInputTarget.category, (short) 0);
            }
            break;

        // Type 13 needs both slots and sends sub-code 26.
        case 18:
            if (slots[0] == null || slots[1] == null) {
                GameState3.showMessage(Strings.msgMissingItems);
            } else {
                Network.getInstance().sendPanelAction(panelType, (byte) 26, (short) 0, (byte) 0, (short) 0);
            }
            break;

        // Type 14 marks slot 1 busy before sending sub-code 31; update's end step clears the flag.
        case 19:
            if (slots[0] == null) {
                GameState3.showMessage(Strings.msgMissingItems);
            } else {
                if (slots[1] != null) {
                    slots[1].busy = true;
                }
                Network.getInstance().sendPanelAction(panelType, (byte) 31, (short) 0, (byte) 0, (short) 0);
            }
            break;

        // Type 15 always sends an extra id, using -1 when no extra item is chosen.
        case 20:
            if (slots[0] == null) {
                GameState3.showMessage(Strings.msgSelectItem);
            } else {
                if (slots[1] != null) {
                    slots[1] = null;
                }
                if (selectedItem != null) {
                    Network.getInstance().sendPanelActionWithExtra(panelType, (byte) 7, slots[0].id, slots[0].category, (short) 1, selectedItem.id);
                } else {
                    Network.getInstance().sendPanelActionWithExtra(panelType, (byte) 7, slots[0].id, slots[0].category, (short) 1, (short) -1);
                }
            }
            break;

        // Type 21: sends slot command 2 and plays effect 53 centered on the slot; the start and
        // end points are the same.
        case 22:
            if (slots[0] == null) {
                GameState3.showMessage(Strings.msgSelectItem);
            } else if (panelType == 21) {
                Network.getInstance().sendSlotCommand((byte) 2, slots[0].id);
                addEffect((short) 53, 0, slotPos[0][0] + cellSize / 2, slotPos[0][1] + cellSize / 2, slotPos[0][0] + cellSize / 2, slotPos[0][1] + cellSize / 2);
            }
            break;

        // Second step for type 21, reached once updateButtonState has switched the button to
        // action 23.
        case 23:
            if (slots[0] == null) {
                return;
            }
            if (panelType == 21) {
                Network.getInstance().sendSlotCommand((byte) 3, slots[0].id);
            }
            break;
        }
    }

    /**
     * Looks the picked entry up again by category and id in the current list, so nothing is sent
     * once the item is gone; the amount is capped at the quantity held.
     */
    private void sendUseCount(int inputAmount) {
        Item item = Item.find(amountInputTarget.category, amountInputTarget.id, items);
        if (item != null) {
            if (inputAmount > item.quantity) {
                inputAmount = item.quantity;
            }
            if (amountInputTarget != null) {
                Network.getInstance().sendPanelAction(panelType, (byte) 1, amountInputTarget.id, amountInputTarget.category, (short) inputAmount);
            }
        }
    }

    /**
     * Draws the chance text under the slots, using a formula for each kind.
     */
    public final void drawCounts(Graphics2 g) {
        if (panelType == 4) {
            if (slots[0] != null) {
                // The six-step cycle picks the chance entry: id 50 gives (50-44)%6 = 0 and shows
                // chanceValues[1], and id 223 gives (223-221)%6 = 2 and shows chanceValues[3].
                int typeIdx = (slots[0].id - 44) % 6;
                if (slots[0].id >= 221) {
                    typeIdx = (slots[0].id - 221) % 6;
                }
                if (typeIdx + 1 < Session.chanceValues.length) {
                    TextRenderer.font.drawString(g, new StringBuffer(String.valueOf(Strings.chancePrefix)).append(Session.chanceValues[typeIdx + 1]).append("%").toString(), textX, listY, 0);
                }
            }
        } else if (panelType == 7) {
            if (animState == 0) {
                // The arrow image is loaded on first use and drawn from the next frame on; it is
                // hidden while an animation runs.
                if (Widget.arrowImage == null) {
                    Widget.arrowImage = ImageLoader.load("/interface/muiten.png");
                } else {
                    g.drawRegion(Widget.arrowImage, 20, 0, 33, 14, 0, (baseX + margin + (panelWidth - margin) / 2) - 2, slotPos[0][1] + cellSize, 33);
                }
            }
        } else if (panelType == 8) {
            if (slots[0] != null) {
                TextRenderer.font.drawString(g, new StringBuffer(String.valueOf(Strings.chancePrefix)).append(chancePercent).append("%").toString(), textX, listY, 0);
            }
        } else if (panelType == 8) {
            if (slots[0] != null) {
                TextRenderer.font.drawString(g, new StringBuffer(String.valueOf(Strings.chancePrefix)).append(chancePercent).append("%").toString(), textX, listY, 0);
            }
        } else if (panelType == 11 || panelType == 10) {
            // Types 10 and 11 show 25% for id 226 and "< 5" for any other id in slot 1; ids 221 to
            // 226 also name an effect, so 224 uses effectNames[3].
            if (slots[1] != null) {
                String percent = "< 5";
                if (slots[1].id == 226) {
                    percent = "25";
                }
                TextRenderer.font.drawString(g, new StringBuffer(String.valueOf(Strings.chancePrefix)).append(percent).append("%").toString(), textX, listY, 0);
                if (slots[1].id >= 221 && slots[1].id <= 226) {
                    TextRenderer.font.drawString(g, new StringBuffer(String.valueOf(Strings.effectPrefix)).append(Strings.effectNames[slots[1].id - 221]).toString(), textX, listY + GameState3.lineHeight, 0);
                }
            }
        } else if (panelType == 13) {
            // Type 13 shows the chance only when both slots are filled.
            if (slots[0] != null && slots[1] != null) {
                TextRenderer.font.drawString(g, new StringBuffer(String.valueOf(Strings.chancePrefix)).append(chancePercent).append("%").toString(), textX, listY, 0);
            }
        }
    }

    /**
     * Draws the frame for the extra item above slot 0, with the extra item centered inside it.
     */
    public final void drawMarker(Graphics2 g) {
        if (panelType == 19) {
            // For type 19, setup moved the slot to contentY+cellSize-5, so this frame lands at
            // contentY-cellSize, exactly one cell above the usual slot line.
            Widget.drawFrame(g, slotPos[0][0], (slotPos[0][1] - 2 * cellSize) + 5, cellSize, cellSize, (byte) 1, 3);
            if (selectedItem != null) {
                selectedItem.draw(g, slotPos[0][0] + cellSize / 2, ((slotPos[0][1] + cellSize / 2) - 2 * cellSize) + 5, cellSize, 0, selectedItem.tier, (short) 1);
            }
        } else if (showMarker) {
            // Other kinds with showMarker draw the frame one cell plus 3 px above slot 0.
            Widget.drawFrame(g, slotPos[0][0], (slotPos[0][1] - cellSize) - 3, cellSize, cellSize, (byte) 1, 3);
            if (selectedItem != null) {
                selectedItem.draw(g, slotPos[0][0] + cellSize / 2, (slotPos[0][1] + cellSize / 2 - cellSize) - 3, cellSize, 0, selectedItem.tier, (short) 1);
            }
        }
    }

    /**
     * Marks the list row whose item matches slot 0 by both id and category.
     */
    public final void drawSelection(Graphics2 g, int offsetX, int bottomY, Item item) {
        if (slots[0] != null && slots[0].id == item.id && slots[0].category == item.category) {
            g.drawImage(Widget.selectionMark, offsetX, (bottomY - cellSize / 2) + 2, 36);
        }
    }

    /**
     * Always reports false for this panel.
     */
    public final boolean isCastable(short skillId, byte locale) {
        return false;
    }

    /**
     * Clears the waiting flag and re-highlights the selected list entry.
     */
    public final void refresh() {
        waiting = false;
        reloadSelection();
    }

    /**
     * Makes the entry at selectedIndex the pick target and resets the select button. If that entry
     * is null, the previous target is kept; the result is null only when nothing has ever been
     * picked.
     */
    public final ObjectList selectItemOptions() {
        ObjectList options = null;
        Item item = (Item) items.get(selectedIndex);
        if (item != null) {
            amountInputTarget = item;
            selectButton.label = Strings.labelPick;
            selectButton.state = 1;
        }
        if (amountInputTarget != null) {
            options = amountInputTarget.buildOptions();
        }
        return options;
    }

    /**
     * Advances the animation once per frame for the current kind.
     */
    public final void update() {
        if (panelType == 0) {
            Session panel = this;
            // Type 0 acts only on every fifth tick. Example: the start fires at tick 5, and with
            // contentW 120 the end becomes 5+11+80/5 = 32, so the finish runs at tick 35, the next
            // multiple of 5.
            if (animState != 1) {
                return;
            }
            panel.animTick++;
            if (panel.animTick % 5 != 0) {
                return;
            }
            if (panel.animEnd == 0) {
                // Effect 75 travels from slot 0 to slot 1, and slot 0 stays busy until it arrives.
                panel.addEffect((short) 75, 0, panel.slotPos[0][0] + panel.cellSize / 2, panel.slotPos[0][1] + panel.cellSize / 2, panel.slotPos[1][0] + panel.cellSize / 2, panel.slotPos[1][1] + panel.cellSize / 2);
                slots[0].busy = true;
                panel.animEnd = panel.animTick + 11 + (((panel.panelWidth - panel.pageGap * 3 - panel.margin) / 6 * 4) / 5);
            } else if (panel.animTick >= panel.animEnd) {
                panel.addEffect((short) 53, 0, panel.slotPos[1][0] + panel.cellSize / 2, panel.slotPos[1][1] + panel.cellSize / 2, panel.slotPos[1][0] + panel.cellSize / 2, panel.slotPos[1][1] + panel.cellSize / 2);
                panel.animState = 0;
                panel.animTick = 0;
                panel.animEnd = 0;
                // The item is used up: slot 0 is emptied and slot 1 becomes usable again.
                slots[0] = null;
                if (slots[1] != null) {
                    slots[1].busy = false;
                }
            }
        } else if (panelType == 1 || panelType == 10 || panelType == 11 || panelType == 13 || panelType == 8 || panelType == 21) {
            // These kinds use Session's shared update.
            updateDefault();
        } else if (panelType != 2 && panelType != 19 && panelType != 3 && panelType != 4 && panelType != 7 && panelType != 14 && panelType != 15) {
            // Among the remaining kinds, only type 12 animates: the effects play at tick 2 and the
            // result message appears at tick 30.
            if (panelType == 12) {
                Session panel = this;
                if (animState != 1) {
                    return;
                }
                panel.animTick++;
                if (panel.animTick == 2) {
                    panel.addEffect((short) 76, 0, panel.slotPos[0][0] + panel.cellSize / 2, panel.slotPos[0][1] + panel.cellSize / 2, panel.slotPos[0][0] + panel.cellSize / 2, panel.slotPos[0][1] + panel.cellSize / 2);
                    panel.addEffect((short) 53, 0, panel.slotPos[0][0] + panel.cellSize / 2, panel.slotPos[0][1] + panel.cellSize / 2, panel.slotPos[0][0] + panel.cellSize / 2, panel.slotPos[0][1] + panel.cellSize / 2);
                }
                if (panel.animTick >= 30) {
                    panel.animState = 0;
                    panel.animTick = 0;
                    GameState3.showMessage(panel.resultMessage);
                }
            }
        } else {
            // Two-slot kinds: state 1 moves the item to slot 1, then state 2 waits 20 ticks before
            // showing resultMessage.
            PanelData panel = this;
            if (panel.animState == 1) {
                panel.animTick++;
                if (panel.animEnd == 0) {
                    int xOffset = 0;
                    // Type 7 resets slot 0's phase instead of marking it busy, and moves every
                    // effect point a quarter cell.
                    if (panel.panelType == 7) {
                        slots[0].phase = 0;
                        xOffset = panel.cellSize / 4;
                    } else {
                        slots[0].busy = true;
                    }
                    panel.addEffect((short) 75, 0, panel.slotPos[0][0] + panel.cellSize / 2 + xOffset, panel.slotPos[0][1] + panel.cellSize / 2 + xOffset, panel.slotPos[1][0] + panel.cellSize / 2 + xOffset, panel.slotPos[1][1] + panel.cellSize / 2 + xOffset);
                    // The extra item follows its own path from the marker frame, one cell and 2 px
                    // above slot 0, to slot 1, and is then consumed.
                    if (panel.selectedItem != null) {
                        panel.addEffect((short) 75, 0, panel.slotPos[0][0] + panel.cellSize / 2 + xOffset, (panel.slotPos[0][1] + panel.cellSize / 2 + xOffset - panel.cellSize) - 2, panel.slotPos[1][0] + panel.cellSize / 2 + xOffset, panel.slotPos[1][1] + panel.cellSize / 2 + xOffset);
                        panel.selectedItem = null;
                    }
                    // Duration grows with panel width: with panelWidth 200, margin 60 and no
                    // offset, (140/6*4)/5 = 18, so the end comes 29 ticks after the start.
                    panel.animEnd = panel.animTick + 11 + (((panel.panelWidth - xOffset * 3 - panel.margin) / 6 * 4) / 5);
                } else if (panel.animTick >= panel.animEnd) {
                    int xOffset = 0;
                    if (panel.panelType == 7) {
                        xOffset = panel.cellSize / 4;
                    }
                    panel.addEffect((short) 53, 0, panel.slotPos[1][0] + panel.cellSize / 2 + xOffset, panel.slotPos[1][1] + panel.cellSize / 2 + xOffset, panel.slotPos[1][0] + panel.cellSize / 2 + xOffset, panel.slotPos[1][1] + panel.cellSize / 2 + xOffset);
                    panel.animState = 2;
                    panel.animTick = 0;
                    panel.animEnd = 0;
                    if (slots[0] != null) {
                        // Type 7 keeps both items and only stamps slot 1 with the current clock
                        // phase, so slot 1 must be filled at this point.
                        if (panel.panelType == 7) {
                            slots[1].phase = GameClock.phase;
                        } else {
                            // Other kinds move the item into slot 1; type 4 keeps what slot 1
                            // already holds.
                            if (panel.panelType != 4) {
                                slots[1] = slots[0];
                            }
                            if (slots[1] != null) {
                                slots[1].busy = false;
                            }
                            slots[0] = null;
                            panel.selectedItem = null;
                        }
                    }
                    // Type 14 replaces slot 1 with a quantity-0 preview of the pending item; if
                    // several list entries match, the last one wins.
                    if (panel.panelType == 14) {
                        for (int i = 0; i < panel.items.size(); i++) {
                            Item item = (Item) panel.items.get(i);
                            if (item.category == 3 && item.id == panel.pendingItemId) {
                                Item previewItem = new Item((byte) 3, item.id, item.option, (short) 0, item.tier, item.phase);
                                slots[1] = previewItem;
                            }
                        }
                    }
                }
            } else if (panel.animState == 2) {
                panel.animTick++;
                if (panel.animTick >= 20) {
                    panel.animState = 0;
                    panel.animTick = 0;
                    panel.animEnd = 0;
                    GameState3.showMessage(panel.resultMessage);
                }
            }
        }
    }

    /**
     * Recomputes the marker only for types 2, 19 and 15; all other kinds keep their current flag.
     */
    public final void updateMarker() {
        if (panelType == 2) {
            showMarker = false;
            if (slots[0] != null) {
                // Type 2 shows the frame only for slot 0 items of level 4 or more; a lower level
                // also drops any chosen extra.
                if (slots[0].level >= 4) {
                    showMarker = true;
                } else {
                    selectedItem = null;
                }
            }
        } else if (panelType == 19) {
            showMarker = false;
            if (slots[0] != null) {
                showMarker = true;
            }
        } else if (panelType == 15) {
            showMarker = false;
            if (slots[0] != null) {
                showMarker = true;
            }
        }
    }

    /**
     * Returns null for the same kinds that setup keeps from showing moreButton.
     */
    public final MenuItem getActionButton() {
        if (panelType == 19 || panelType == 21) {
            return null;
        }
        return moreButton;
    }

    /**
     * Matches on id alone, whatever the category, and removes only the first match.
     */
    public final void removeItemById(short itemId) {
        for (int i = 0; i < items.size(); i++) {
            Item item = (Item) items.get(i);
            if (item.id == itemId) {
                items.removeAt(i);
                return;
            }
        }
    }

    /**
     * Switches the primary button between action 22 (empty slot) and action 23 (filled slot);
     * those actions send only when panelType is 21.
     */
    public final void updateButtonState() {
        if (slots[0] == null) {
            Inventory.label = Strings.buttonKind1;
            Inventory.actionId = 22;
        } else {
            Inventory.label = Strings.buttonKind3;
            Inventory.actionId = 23;
        }
    }

    public static void cinitclone() {
    }

    /**
     * Drops the static instance reference.
     */
    public static void clears() {
        PanelData.instance = null;
    }

    static {
        // Registers this class under the number 2 when it loads, then runs the empty cinitclone
        // hook.
        Static.regClass(2);
        cinitclone();
    }
}
