/*
 * Drives an inventory grid panel. createButtons builds ActionButtons that carry an action number,
 * an optional argument and this panel as owner, and handleAction dispatches on those numbers. Most
 * actions work on the inherited selected item: they either open a dialog whose button feeds a
 * later action, or send a sell, trade, equip or repair request through Network. Multi-step flows
 * pass data through shared static state. Action 8 stores selectedCount for action 9, actions 14
 * and 15 fill sellList for action 16, and action 31 sets pendingBonus, which afterUpdate clears
 * when it repositions the bonus label.
 */
package game6;

import game6.com.silvershield.onepiece.GameMidlet;

public final class InventoryTab extends ShopGridPanel {
    /**
     * Selects which button set createButtons builds (4, 5 or any other value) and is passed to
     * getSubItems in createItemList, where 0 also refreshes infoItems and 5 appends takeAllButton.
     */
    private byte mode4;
    public ActionButton topButton;
    public ActionButton equipButton;
    public ActionButton useButton;
    public ActionButton leftButton;
    public ActionButton firstCountButton;
    public ActionButton amountButton;
    public ActionButton priceButton;
    public ActionButton upgradeButton;
    private ActionButton menuButton;
    private ActionButton sellOneButton;
    public ActionButton dropButton;
    public ActionButton infoButton;
    public ActionButton detailButton3;
    public ActionButton moveButton;
    private ActionButton sellAllButton;
    private ActionButton takeAllButton;
    /**
     * Static, so shared by every instance; it is reassigned whenever createButtons runs outside
     * modes 4 and 5, and action 17 lists it together with sellCancelButton.
     */
    public static ActionButton sellConfirmButton;
    public static ActionButton sellCancelButton;
    /**
     * Confirmation button for action 16; addSellableItems and addRepairableItems both attach it to
     * their prompt, so confirming either list runs sellAll.
     */
    private static ActionButton confirmBubble;
    /**
     * Inputs to the price shown by action 8: for kind 3 items the price is 30 + (iconRow * 2 +
     * grade / 10 + 1) * unitPrice, capped at maxPrice; otherwise it is selectedCount * priceStep.
     */
    public static short unitPrice;
    public static short maxPrice;
    public static short priceStep;
    /**
     * Quantity chosen in action 8 and sent by action 9; because it is static, action 9 uses
     * whatever action 8 last stored.
     */
    private static short selectedCount;
    /**
     * Items collected by action 14 or 15 and sent one by one by action 16; each collecting pass
     * clears it first, but sellAll does not.
     */
    private static ObjectList sellList;
    /**
     * Enhancement level picked by action 31 with arg 0 for comparison; it is 0 otherwise, and
     * afterUpdate resets it to 0 on every call.
     */
    public static int pendingBonus;

    static {
        // Runs once when the class loads: registers id 109 with Static.regClass, then sets the
        // starting static values.
        Static.regClass(109);
        cinitclone();
    }

    /**
     * After clears has nulled sellList, this must run again before actions 14, 15 or 16 use it.
     */
    public static void cinitclone() {
        selectedCount = 1;
        sellList = new ObjectList("TabInventory.vecsell");
        pendingBonus = 0;
    }

    public InventoryTab(String title, ObjectList items, byte mode, int index) {
        super(title, items, Player.maxUnits, index);
        this.mode4 = mode;
        kind = 0;
    }

    public final void setMode(byte mode) {
        mode4 = mode;
    }

    /**
     * Builds the buttons for mode4; fields not built in that mode keep their previous value, which
     * may be null. Mode 4 gets only topButton (action 0) and the back button. Mode 5 gets
     * moveButton (27), back and takeAllButton (29). Every other mode gets the full set, including
     * the static buttons and bonusLabel.
     */
    public final void createButtons() {
        if (mode4 == 4) {
            topButton = new ActionButton(Strings.labelSell, 0, this);
            actionButton = new ActionButton(Strings.labelBack, 10, this);
        } else if (mode4 == 5) {
            moveButton = new ActionButton(Strings.labelRepair, 27, this);
            actionButton = new ActionButton(Strings.labelBack, 10, this);
            takeAllButton = new ActionButton(Strings.labelRepairAll, 29, this);
        } else {
            topButton = new ActionButton(Strings.labelSell, 0, this);
            equipButton = new ActionButton(Strings.labelBuy, 1, this);
            useButton = new ActionButton(Strings.labelSell, 7, this);
            firstCountButton = new ActionButton(Strings.labelRepair, 26, 0, this);
            leftButton = new ActionButton(Strings.labelSellAll, 26, 1, this);
            upgradeButton = new ActionButton(Strings.labelUpgrade, 17, this);
            amountButton = new ActionButton(Strings.labelMove, 11, 0, this);
            priceButton = new ActionButton(Strings.labelMove, 21, 0, this);
            actionButton = new ActionButton(Strings.labelBack, 10, this);
            new ActionButton(Strings.labelDrop, 18, this);
            menuButton = new ActionButton(Strings.labelMenu, 19, this);
            sellOneButton = new ActionButton(Strings.labelSellOne, 28, 0, this);
            sellAllButton = new ActionButton(Strings.labelSellAllItems, 28, 1, this);
            dropButton = new ActionButton(Strings.labelPrice, 23, this);
            infoButton = new ActionButton(Strings.labelBack, 24, this);
            detailButton3 = new ActionButton(Strings.labelBack, 25, this);
            sellConfirmButton = new ActionButton(Strings.labelBuyBtn, 14, this);
            sellCancelButton = new ActionButton(Strings.labelBuyAll, 15, this);
            confirmBubble = new ActionButton(Strings.labelRepair, 16, this);
            bonusLabel = new ActionButton(Strings.labelBonus, 31, this);
        }
    }

    /**
     * arg is the button's extra value (slot, sell mode, menu choice and so on). Each case that
     * reads selected checks it for null first and does nothing without a selection.
     */
    public final void handleAction(int action, int arg) {
        ObjectList list;
        switch (action) {
            case 0:
                // Only kind 4 and kind 8 items are reset; other kinds ignore this action.
                if (selected != null && (selected.kind == 4 || selected.kind == 8)) {
                    selected.reset();
                }
                break;
            case 1: // "BUY" button on inventory tab
                list = new ObjectList();
                // Offers slots 3 and 4 only, and each button fires action 2 with its slot. For
                // slot 3 the label suffix is 4 with altLabels, slotNames[3] with useSlotNames, and
                // otherwise (3 << 1) + 1 = 7.
                for (int slot = 3; slot < 5; ++slot) {
                    ActionButton button;
                    if (Game.altLabels) {
                        button = new ActionButton(new StringBuffer(String.valueOf(Strings.labelNum)).append(" ").append(slot + 1).toString(), 2, slot, this);
                    } else {
                        if (Settings.useSlotNames) {
                            button = new ActionButton(new StringBuffer(String.valueOf(Strings.labelNum)).append(" ").append(Strings.slotNames[slot]).toString(), 2, slot, this);
                        } else {
                            button = new ActionButton(new StringBuffer(String.valueOf(Strings.labelNum)).append(" ").append((slot << 1) + 1).toString(), 2, slot, this);
                        }
                    }
                    list.add(button);
                }
                Game.optionDialog.showList(list, 2, Strings.labelBuy);
                break;
            case 2:
                // Only kind 4 items go into the slot picked in action 1; PlayerSock.sellTick is
                // then set to 100.
                if (selected != null && selected.kind == 4) {
                    Player.setSlot(arg, null, selected);
                    PlayerSock.sellTick = 100;
                }
                break;
            case 7:
                if (selected == null) {
                    break;
                }
                Network.getInstance().requestInfo(selected.itemId, selected.kind);
                break;
            case 8:
                if (selected == null) {
                    break;
                }
                int price;
                // Starts from 1, so kind 3 items, or a call with no amount dialog open, use a
                // quantity of 1.
                selectedCount = 1;
                // For other kinds the amount comes from the dialog opened by action 26. Negative
                // or unparsable input becomes 1, 0 is kept, and the result is clamped to the
                // item's stack; for example, typing 9 with a stack of 5 gives 5.
                if (selected.kind != 3 && secondaryView != null) {
                    try {
                        short count = (short) Integer.parseInt(secondaryView.textBuffer.getText());
                        if (count < 0) {
                            count = 1;
                        }
                        selectedCount = count;
                    } catch (Exception e) {
                        selectedCount = 1;
                    }

                    if (selectedCount > selected.stack) {
                        selectedCount = selected.stack;
                    }
                }
                if (arg == 0) {
                    if (selected.kind == 3) {
                        // Example: iconRow 1, grade 25 and unitPrice 10 give 30 + (2 + 2 + 1) * 10
                        // = 80, lowered to maxPrice if that is smaller.
                        price = 30 + ((selected.iconRow << 1) + selected.grade / 10 + 1) * unitPrice;
                        if (price > maxPrice) {
                            price = maxPrice;
                        }
                    } else {
                        // This price scales with quantity and has no cap: 3 items at priceStep 5
                        // give 15.
                        price = selectedCount * priceStep;
                    }
                    String prompt = GameMidlet.format(Strings.labelSellPrompt, new String[] { new StringBuffer(String.valueOf(selectedCount)).toString(),
                            selected.baseName, new StringBuffer(String.valueOf(price)).toString(), Strings.labelGold });
                    // The confirm button carries arg 0 into action 9, which passes it on as the
                    // mode byte of sendSell.
                    Game.openDialog(prompt, new ActionButton(Strings.labelRepair, 9, 0, this), true);
                    break;
                } else {
                    // arg 1 shows a prompt without a price, and its confirm button carries 1 into
                    // action 9.
                    String prompt = GameMidlet.format(Strings.labelBuyPrompt, new String[] { new StringBuffer().append(selectedCount).toString(), selected.baseName });
                    Game.openDialog(prompt, new ActionButton(Strings.labelSellAll, 9, 1, this), true);
                    break;
                }
            case 9:
                if (selected == null) {
                    break;
                }
                // Sends the quantity stored by action 8, so action 8 must have run for this
                // selection first; the dialog is closed afterwards.
                Network.getInstance().sendSell((byte) arg, selected.itemId, selected.kind, selectedCount);
                Game.closeDialog();
                break;
            case 10:
                // createItemList also sets selected from the grid's current key; nothing is shown
                // when it returns null.
                list = createItemList();
                if (list != null)
                    Game.optionDialog.showList(list, 2, Strings.labelBack);
                break;
            case 11:
                if (selected == null) {
                    break;
                }
                // Trades a single unit whatever the stack size.
                Network.getInstance().sendTrade((byte) 1, selected.itemId, selected.kind, 1);
                break;
            case 12:
                Game.closeDialog();
                if (selected == null) {
                    break;
                }

                // A single item is traded at once; a stack opens an amount dialog whose button
                // runs action 13.
                if (selected.stack == 1) {
                    Network.getInstance().sendTrade((byte) 1, selected.itemId, selected.kind, 1);
                } else {
                    secondaryView = Game.openDialog(Strings.labelAmount, new ActionButton(Strings.labelMove, 13, 0, this), true,
                            selected.displayName);
                }
                Game.activeDialog = secondaryView;
                break;
            case 13:
                if (selected == null) {
                    break;
                }
                int quantity;
                try {
                    // Same input rules as action 8: negative or unparsable text becomes 1, and 0
                    // is kept.
                    quantity = Integer.parseInt(secondaryView.textBuffer.getText());
                    if (quantity < 0) {
                        quantity = 1;
                    }
                } catch (Exception e) {
                    quantity = 1;
                }

                Item item;
                // Looks the item up again in Player.inventory so the quantity is clamped against
                // its current stack; if the item is gone, the dialog stays open and nothing is
                // sent.
                if ((item = Item.findByKindAndId(selected.kind, selected.itemId, Player.inventory)) == null) {
                    break;
                }

                if (quantity > item.stack) {
                    quantity = item.stack;
                }
                Game.closeDialog();
                Network.getInstance().sendTrade((byte) 1, selected.itemId, selected.kind, quantity);
                break;
            case 14:
                // Both collectors scan the panel's shopItems, refill sellList and ask for
                // confirmation through confirmBubble.
                addSellableItems(shopItems);
                break;
            case 15:
                addRepairableItems(shopItems);
                break;
            case 16:
                sellAll();
                break;
            case 17:
                list = new ObjectList();
                list.add(sellConfirmButton);
                list.add(sellCancelButton);
                Game.optionDialog.showList(list, 2, Strings.labelUpgrade);
                break;
            case 18:
                if (selected == null) {
                    break;
                }
                // Sends an equip request for the selected item with the fixed bytes 1 and 0.
                Network.getInstance().sendEquip((byte) 1, selected.itemId, (byte) 0);
                break;
            case 19:
                list = new ObjectList();
                // Four choices, each re-entering handleAction as action 20 with arg 1 to 4.
                list.add(new ActionButton(Strings.labelMenuA, 20, 1, this));
                list.add(new ActionButton(Strings.labelMenuB, 20, 2, this));
                list.add(new ActionButton(Strings.labelMenuC, 20, 3, this));
                list.add(new ActionButton(Strings.labelMenuD, 20, 4, this));
                Game.openListDialog(Strings.labelMenuTitle, list, false);
                break;
            case 20:
                // arg 4 clears hiddenFlag and reloads resources without refreshing either monster
                // list.
                if (arg == 4) {
                    Player.hiddenFlag = 0;
                    ResourceLoader.reload();
                    Game.closeDialog();
                    break;
                }

                Player.hiddenFlag = (byte) arg;
                ResourceLoader.reload();
                // Flag 3 matches both checks and refreshes both lists; flag 1 refreshes only the
                // first and flag 2 only the second.
                if (Player.hiddenFlag == 1 || Player.hiddenFlag == 3) {
                    Player.refreshMonsters((byte) 7);
                }

                if (Player.hiddenFlag == 2 || Player.hiddenFlag == 3) {
                    Player.refreshOwnMonsters();
                }
                Game.closeDialog();
                break;
            case 21:
                if (selected == null) {
                    break;
                }

                // A single item is traded immediately. For a stack, Yes (action 22) trades the
                // whole stack, and No goes to action 12, which asks for an amount.
                if (selected.stack == 1) {
                    Network.getInstance().sendTrade((byte) 1, selected.itemId, selected.kind, 1);
                    break;
                }

                list = new ObjectList();
                list.add(new ActionButton(Strings.labelYes, 22, 0, this));
                list.add(new ActionButton(Strings.labelNo, 12, 0, this));
                Game.openDialog(new StringBuffer(String.valueOf(Strings.labelQuantity)).append(selected.displayName).toString(), list, true, selected.baseName);
                break;
            case 22:
                if (selected == null) {
                    break;
                }
                if (arg == 0) {
                    // Sends the full stack only for arg 0; the dialog closes either way.
                    Network.getInstance().sendTrade((byte) 1, selected.itemId, selected.kind, selected.stack);
                }
                Game.closeDialog();
                break;
            case 23:
                list = new ObjectList();
                // sellOneButton and sellAllButton lead to action 28 with arg 0 or 1, and
                // menuButton opens the action 19 menu.
                list.add(sellOneButton);
                list.add(sellAllButton);
                list.add(menuButton);
                Game.optionDialog.showList(list, 2, Strings.labelBack);
                break;
            case 24:
                list = new ObjectList();
                list.add(leftButton);
                Game.optionDialog.showList(list, 2, Strings.labelBack);
                break;
            case 25:
                list = new ObjectList();
                list.add(firstCountButton);
                Game.optionDialog.showList(list, 2, Strings.labelBack);
                break;
            case 26:
                if (selected == null) {
                    break;
                }
                // Kind 3 items skip the amount dialog and go straight to action 8 with the same
                // arg, where selectedCount stays 1.
                if (selected.kind == 3) {
                    handleAction(8, arg);
                } else {
                    // Otherwise the amount dialog's button runs action 8 with arg 0 or 1; keeping
                    // the dialog in secondaryView lets action 8 read the typed text.
                    if (arg == 0) {
                        secondaryView = Game.openDialog(Strings.labelAmount, new ActionButton(Strings.labelRepair, 8, 0, this), true,
                                selected.displayName);
                    } else {
                        secondaryView = Game.openDialog(Strings.labelAmount, new ActionButton(Strings.labelSellAll, 8, 1, this), true,
                                selected.displayName);
                    }
                    Game.activeDialog = secondaryView;
                }
                break;
            case 27:
                if (selected == null) {
                    break;
                }

                // Kind 3 items are sent at once with a quantity of 1; other kinds ask for an
                // amount and continue in action 30 with arg 1.
                if (selected.kind == 3) {
                    Network.getInstance().sendRepair((byte) 10, playerId, selected.itemId, selected.kind, (short) 1);
                    break;
                }
                secondaryView = Game.openDialog(Strings.labelAmount, new ActionButton(Strings.labelRepair, 30, 1, this), true,
                        selected.displayName);
                Game.activeDialog = secondaryView;
                break;
            case 28:
                if (arg == 0) {
                    Player.refreshMonsters((byte) 7);
                }
                if (arg == 1) {
                    Player.refreshOwnMonsters();
                }
                break;
            case 29:
                // This prompt's button runs action 30 with arg 0, the path that needs no selected
                // item.
                secondaryView = Game.openDialog(Strings.labelRepairAllPrompt, new ActionButton(Strings.labelRepair, 30, 0, this), true, Strings.labelGold);
                Game.activeDialog = secondaryView;
                break;
            case 30:
                try {
                    quantity = Integer.parseInt(secondaryView.textBuffer.getText());
                    if (quantity < 0) {
                        quantity = 1;
                    }
                } catch (Exception e) {
                    quantity = 1;
                }

                // arg 0 sends item id 0 and kind 4 in place of a selected item; arg 1 sends the
                // selected item with the typed quantity.
                if (arg == 0) {
                    Network.getInstance().sendRepair((byte) 10, playerId, (short) 0, (byte) 4, (short) quantity);
                } else {
                    if (selected == null) {
                        break;
                    }

                    Network.getInstance().sendRepair((byte) 10, playerId, selected.itemId, selected.kind, (short) quantity);
                }
                break;
            case 31:
                // The hint is shown only once: hintShown becomes 1 even when saving the marker
                // fails, and that exception is only printed.
                if (Game.hintShown == 0) {
                    Game.showMessage(Strings.labelHint);
                    try {
                        MathUtil.saveData("SUB_SSITEM", new byte[] { 1 });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Game.hintShown = 1;
                }
                if (selected != null) {
                    // The base item is looked up in itemTable by refId written as a decimal
                    // string, so refId 42 uses the key "42".
                    Item baseItem = (Item) ((GameData) GameContext.current).itemTable.get(new StringBuffer().append(selected.refId).toString());

                    // Works as a toggle. arg 0 compares against the base item's enhancement level,
                    // labels the button with the selected item's own level and sets actionArg 1.
                    // The next press (arg 1) restores the default comparison, the base-level label
                    // and actionArg 0.
                    if (arg == 0) {
                        pendingBonus = baseItem.enhanceLevel;
                        infoItems = Item.compareEnhancementsAt(selected, pendingBonus);
                        bonusLabel.label = new StringBuffer("  +").append(selected.enhanceLevel).toString();
                        bonusLabel.actionArg = 1;
                    } else if (arg == 1) {
                        pendingBonus = 0;
                        infoItems = Item.compareEnhancements(selected);
                        bonusLabel.label = new StringBuffer("  +").append(baseItem.enhanceLevel).toString();
                        bonusLabel.actionArg = 0;
                    }
                }
                break;
        }

    }

    /**
     * Sends one sell request per collected item, each with mode 0 and quantity 1, then closes the
     * dialog.
     */
    private static void sellAll() {
        for (int i = 0; i < sellList.size(); ++i) {
            Item item = (Item) sellList.get(i);
            Network.getInstance().sendSell((byte) 0, item.itemId, item.kind, (short) 1);
        }
        Game.closeDialog();
    }

    private static void addSellableItems(ObjectList items) {
        sellList.clear();
        for (int i = 0; i < items.size(); ++i) {
            Item item;
            // Keeps kind 3 items with iconRow 0 and a refId from 0 to 5 inclusive.
            if ((item = (Item) items.get(i)).kind == 3 && item.iconRow == 0 && item.refId >= 0 && item.refId <= 5) {
                sellList.add(item);
            }
        }

        // The prompt shows the item count; with no match, a message is shown instead and no dialog
        // opens, so action 16 cannot be confirmed.
        if (sellList.size() > 0) {
            Game.openDialog(new StringBuffer(String.valueOf(Strings.labelSellQ)).append(sellList.size()).append(" ").append(Strings.labelItems).append(" ")
                    .append(Strings.labelBuyBtn).append("?").toString(), confirmBubble, true);
        } else {
            Game.showMessage(Strings.labelNothingToSell);
        }
    }

    private static void addRepairableItems(ObjectList items) {
        sellList.clear();
        for (int i = 0; i < items.size(); ++i) {
            Item item;
            // Same filter as addSellableItems except that iconRow 1 is also accepted, so for the
            // same items this list contains that one.
            if ((item = (Item) items.get(i)).kind == 3 && (item.iconRow == 0 || item.iconRow == 1) && item.refId >= 0 && item.refId <= 5) {
                sellList.add(item);
            }
        }

        if (sellList.size() > 0) {
            Game.openDialog(new StringBuffer(String.valueOf(Strings.labelSellQ)).append(sellList.size()).append(" ").append(Strings.labelItems).append(" ")
                    .append(Strings.labelBuyAll).append("?").toString(), confirmBubble, true);
        } else {
            Game.showMessage(Strings.labelNothingToRepair);
        }
    }

    /**
     * Makes the grid entry under itemKey the selection and returns its sub-item buttons; when no
     * entry matches, it returns null and leaves selected unchanged.
     */
    public final ObjectList createItemList() {
        ObjectList list = null;
        Item item;
        if ((item = (Item) shopItems.findItem(itemKey)) != null) {
            selected = item;
            list = selected.getSubItems(mode4);
            if (mode4 == 0)
                infoItems = Item.compareEnhancements(selected);
            // Mode 5 always ends with takeAllButton (action 29), creating a list if getSubItems
            // returned none.
            if (mode4 == 5) {
                if (list == null)
                    list = new ObjectList();
                list.add(takeAllButton);
            }
        }

        return list;
    }

    /**
     * Repositions bonusLabel after an update; hiding it means moving it to -50, -50 with empty
     * text.
     */
    public final void afterUpdate() {
        pendingBonus = 0;
        // Hidden unless the selected item is kind 3 and its reqLevel is 0 or less or equals the
        // player's level.
        if (selected == null || selected.kind != 3
                || (selected.reqLevel != ((GameData) GameContext.current).playerLevel && selected.reqLevel > 0)) {
            if (bonusLabel != null)
                bonusLabel.setPlacement(-50, -50, FontSet.labelFont, "");
            return;
        }

        Item baseItem = (Item) ((GameData) GameContext.current).itemTable.get(new StringBuffer().append(selected.refId).toString());
        // Also hidden when the base item is missing or has the same enhancement level, since then
        // there is no bonus to show.
        if (selected == null || baseItem == null || selected.enhanceLevel == baseItem.enhanceLevel) {
            if (bonusLabel != null)
                bonusLabel.setPlacement(-50, -50, FontSet.labelFont, "");
            return;
        }

        // Recreated on each call with action 31 and arg 0, which puts the toggle in handleAction
        // back in its first state.
        bonusLabel = new ActionButton(Strings.labelBonus, 31, 0, this);
        // Placed 10 pixels left of the item's right edge and 10 above slotY minus overflow; with
        // originX 20 and maxWidth 100, x is 110.
        int offsetY = selected.slotY - selected.overflow;
        bonusLabel.setPlacement(originX + selected.maxWidth - 10, originY + offsetY - 10, FontSet.labelFont,
                new StringBuffer("  +").append(baseItem.enhanceLevel).toString());
    }

    /**
     * Stores count in x, sizes the scroller to the whole grid and draws a rectangle along the
     * list. Rows are (count - 1) / columnCount + 1, so 7 items in 3 columns give 3 rows; 0 items
     * still count as 1 row because -1 / 3 truncates to 0.
     */
    public final void drawItemSlot(int count) {
        this.x = count;
        // The scroll range is the full grid height minus the visible listWidth, plus margin.
        int scrollHeight = ((this.x - 1) / ShopGridPanel.columnCount + 1) * ShopGridPanel.rowStep - this.listWidth + margin;
        scroller = new ScrollController(this.baseX, this.baseY, listX, this.listWidth, 0, 0, scrollHeight, true);
        Graphics2.drawRect(this.baseX + listX + margin, this.baseY + margin / 2, this.listWidth - (margin << 1), -7967666);
    }

    /**
     * Drops the static buttons and state; sellList becomes null, so cinitclone must run before the
     * collecting actions are used again.
     */
    public static void clears() {
        sellConfirmButton = null;
        sellCancelButton = null;
        confirmBubble = null;
        unitPrice = 0;
        maxPrice = 0;
        priceStep = 0;
        selectedCount = 0;
        sellList = null;
        pendingBonus = 0;
    }
}
