/*
 * A ShopPanel tab for the player's items that builds its buttons by tab type and turns button
 * actions into menus, confirm or input dialogs, and network item requests. initButtons must run
 * before the buttons are used, and the numbers passed to each ButtonWidget match the cases of
 * handleAction. Many actions chain together: 26 opens an amount dialog whose button fires 8, and
 * 8's confirm fires 9, which sends the request. loadItems sets selectedItem from the highlighted
 * row, and the static selectedQuantity and sellList carry values from one step to the next.
 */
package game3;

import game3.com.silvershield.onepiece.GameMidlet;

public final class InventoryTab extends ShopPanel {
    /**
     * Chooses the button set in initButtons and is passed to Item.getOptions; 4 and 5 get reduced
     * sets, and 0 also fills itemDetails in loadItems.
     */
    private byte tabType;
    public ButtonWidget useButton;
    public ButtonWidget equipButton;
    public ButtonWidget dropButton;
    public ButtonWidget sellButton;
    public ButtonWidget splitButton;
    public ButtonWidget buyButton;
    public ButtonWidget upgradeButton;
    public ButtonWidget infoButton;
    private ButtonWidget sellAllButton;
    private ButtonWidget unequipButton;
    public ButtonWidget craftButton;
    public ButtonWidget repairButton;
    public ButtonWidget stackButton;
    public ButtonWidget pendingButton;
    private ButtonWidget moveButton;
    private ButtonWidget sellOneButton;
    /**
     * Static, so every tab shares them, and they are replaced whenever any tab runs the full
     * branch of initButtons.
     */
    public static ButtonWidget selectedFirstButton;
    public static ButtonWidget selectedSecondButton;
    private static ButtonWidget sellConfirmButton;
    /**
     * Together with maxSellPrice and unitPrice, the inputs to the sell price shown by action 8.
     */
    public static short itemSlotWidth;
    public static short maxSellPrice;
    public static short unitPrice;
    /**
     * Amount chosen in action 8 and sent by action 9; being static, the value set in one call is
     * still there for the later one.
     */
    private static short selectedQuantity;
    /**
     * Equipment gathered by the quick-sell collectors and sent by sellAllItems; cinitclone creates
     * it and clears sets it to null.
     */
    private static ObjectList sellList;
    /**
     * Plus level applied to the item description while comparing; onTooltipShown and action 31
     * with arg 1 reset it to 0.
     */
    public static int plusBonus;

    public final void setTabType(byte tabType) {
        this.tabType = tabType;
    }

    public InventoryTab(String title, ObjectList items, byte tabType,
            int style) {
        super(title, items, Player.defaultLayout, style);
        this.tabType = tabType;
        kind = 0;
    }

    public final void initButtons() {
        // Tab 4 offers only use and select.
        if (tabType == 4) {
            useButton = new ButtonWidget(Strings.textUse, 0, this);
            optionsButton = new ButtonWidget(Strings.textSelect, 10, this);
            return;
        }
        // Tab 5 sells: the pending button fires 27 to sell the selected item, and sellOneButton
        // fires 29 to enter a sum.
        if (tabType == 5) {
            pendingButton = new ButtonWidget(Strings.textSell, 27, this);
            optionsButton = new ButtonWidget(Strings.textSelect, 10, this);
            sellOneButton = new ButtonWidget(Strings.textSellAmount, 29, this);
            return;
        }
        // Every other tab type gets the full button set.
        useButton = new ButtonWidget(Strings.textUse, 0, this);
        equipButton = new ButtonWidget(Strings.textEquip, 1, this);
        dropButton = new ButtonWidget(Strings.textUse, 7, this);
        splitButton = new ButtonWidget(Strings.textSell, 26, 0, this);
        sellButton = new ButtonWidget(Strings.textThrow, 26, 1, this);
        infoButton = new ButtonWidget(Strings.textQuickSell, 17, this);
        buyButton = new ButtonWidget(Strings.textDrop, 11, 0, this);
        upgradeButton = new ButtonWidget(Strings.textDrop, 21, 0, this);
        optionsButton = new ButtonWidget(Strings.textSelect, 10, this);
        new ButtonWidget(Strings.textMark, 18, this);
        sellAllButton = new ButtonWidget(Strings.textFilter, 19, this);
        unequipButton = new ButtonWidget(Strings.textFilterFirst, 28, 0, this);
        moveButton = new ButtonWidget(Strings.textFilterSecond, 28, 1, this);
        craftButton = new ButtonWidget(Strings.textMore, 23, this);
        repairButton = new ButtonWidget(Strings.textSelect, 24, this);
        stackButton = new ButtonWidget(Strings.textSelect, 25, this);
        // The two quick-sell choices fire 14 and 15, and their shared confirm fires 16.
        selectedFirstButton = new ButtonWidget(Strings.textQuickSellFirst, 14, this);
        selectedSecondButton = new ButtonWidget(Strings.textQuickSellSecond, 15, this);
        sellConfirmButton = new ButtonWidget(Strings.textSell, 16, this);
        bonusButton = new ButtonWidget(Strings.textBonus, 31, this);
    }

    /**
     * arg is the number the triggering button carries, such as a slot, the sell or throw choice,
     * or a filter mode. Most cases return early when selectedItem is null, because they act on it.
     */
    public final void handleAction(int action, int arg) {
        switch (action) {
            case 0:
                // Only items of kind 4 or 8 are used directly; other kinds do nothing.
                if (selectedItem != null
                        && (selectedItem.kind == 4 || selectedItem.kind == 8)) {
                    selectedItem.use();
                    return;
                }
                return;
            case 1:
                {
                    // offer the two equipment slots to choose from
                    ObjectList slots = new ObjectList();
                    // Offers slots 3 and 4. On touch screens the label shows slot + 1 (4 and 5),
                    // otherwise slotNames when enabled, otherwise (slot << 1) + 1 (7 and 9). Each
                    // button fires action 2 with the slot as arg.
                    for (int slot = 3; slot < 5; slot++) {
                        ButtonWidget button;
                        if (Game.touchScreen) {
                            button = new ButtonWidget(new StringBuffer(String
                                    .valueOf(Strings.textSlot)).append(" ")
                                    .append(slot + 1).toString(), 2, slot, this);
                        } else if (Config.useSlotNames) {
                            button = new ButtonWidget(new StringBuffer(String
                                    .valueOf(Strings.textSlot)).append(" ")
                                    .append(Strings.slotNames[slot]).toString(),
                                    2, slot, this);
                        } else {
                            button = new ButtonWidget(new StringBuffer(String
                                    .valueOf(Strings.textSlot)).append(" ")
                                    .append((slot << 1) + 1).toString(), 2,
                                    slot, this);
                        }
                        slots.add(button);
                    }
                    Game.menu.show(slots, 2, Strings.textEquip);
                    return;
                }
            case 2:
                if (selectedItem != null && selectedItem.kind == 4) {
                    // Only kind 4 items are equipped, after which ActionTimer.cooldown is set to
                    // 100.
                    Player.equipToSlot(arg, null, selectedItem);
                    ActionTimer.cooldown = 100;
                    return;
                }
                return;
            case 7:
                if (selectedItem == null) {
                    return;
                }
                Network.getInstance().sendItemCommand(selectedItem.id,
                        selectedItem.kind);
                return;
            case 8:
                {
                    if (selectedItem == null) {
                        return;
                    }
                    // Defaults to 1, which is also what kind 3 items always get, since they skip
                    // the amount entry.
                    selectedQuantity = 1;
                    if (selectedItem.kind != 3 && inputDialog != null) {
                        try {
                            // A negative or unparseable entry falls back to 1, and an entry above
                            // the stack is cut to the item's quantity; typing 7 for a stack of 5
                            // gives 5.
                            if ((selectedQuantity = (short) Integer
                                    .parseInt(inputDialog.input.getText())) < 0) {
                                selectedQuantity = 1;
                            }
                        } catch (Exception e) {
                            selectedQuantity = 1;
                        }
                        if (selectedQuantity > selectedItem.quantity) {
                            selectedQuantity = selectedItem.quantity;
                        }
                    }
                    // arg 0 is sell and shows a price; any other arg is throw and shows none. Both
                    // confirm buttons fire action 9 with the same arg.
                    if (arg == 0) {
                        int price;
                        if (selectedItem.kind == 3) {
                            // equipment price grows with grade and level, capped
                            if ((price = 30 + ((selectedItem.grade << 1)
                                    + selectedItem.level / 10 + 1)
                                    * itemSlotWidth) > maxSellPrice) {
                                price = maxSellPrice;
                            }
                        } else {
                            // For other kinds the price scales with quantity; 3 items at unitPrice
                            // 5 show 15.
                            price = selectedQuantity * unitPrice;
                        }
                        Game.showConfirm(GameMidlet.format(
                                Strings.formatSellConfirm,
                                new String[]{
                                        new StringBuffer(String
                                                .valueOf(selectedQuantity))
                                                .toString(),
                                        selectedItem.name,
                                        new StringBuffer(String.valueOf(price))
                                                .toString(),
                                        Strings.textCurrency}),
                                new ButtonWidget(Strings.textSell, 9, 0, this),
                                true);
                        return;
                    }
                    Game.showConfirm(GameMidlet.format(
                            Strings.formatThrowConfirm,
                            new String[]{
                                    new StringBuffer().append(selectedQuantity)
                                            .toString(),
                                    selectedItem.name}),
                            new ButtonWidget(Strings.textThrow, 9, 1, this),
                            true);
                    return;
                }
            case 9:
                if (selectedItem == null) {
                    return;
                }
                // The arg from action 8 (0 sell, 1 throw) becomes the action byte, sent with the
                // quantity stored by action 8.
                Network.getInstance().sendItemAction((byte) arg,
                        selectedItem.id, selectedItem.kind, selectedQuantity);
                Game.closeDialog();
                return;
            case 10:
                {
                    ObjectList options;
                    // loadItems also records the highlighted item as selectedItem; when the row is
                    // empty, no menu opens.
                    if ((options = loadItems()) != null) {
                        Game.menu.show(options, 2, Strings.textSelectTitle);
                        return;
                    }
                    break;
                }
            case 11:
                if (selectedItem == null) {
                    return;
                }
                Network.getInstance().sendItemAction((byte) 1,
                        selectedItem.id, selectedItem.kind, 1);
                return;
            case 12:
                Game.closeDialog();
                if (selectedItem == null) {
                    return;
                }
                // A single item is sent at once; larger stacks ask for an amount, which action 13
                // reads.
                if (selectedItem.quantity == 1) {
                    Network.getInstance().sendItemAction((byte) 1,
                            selectedItem.id, selectedItem.kind, 1);
                } else {
                    inputDialog = Game.showInput(Strings.textEnterAmount,
                            new ButtonWidget(Strings.textDrop, 13, 0, this),
                            true, selectedItem.amountText);
                }
                Game.activeDialog = inputDialog;
                return;
            case 13:
                {
                    if (selectedItem == null) {
                        return;
                    }
                    int amount;
                    try {
                        // Parsing falls back to 1 as in action 8. The cap comes from the matching
                        // stack in Player.inventory, and if none is found, nothing is sent and the
                        // dialog stays open.
                        if ((amount = Integer.parseInt(inputDialog.input
                                .getText())) < 0) {
                            amount = 1;
                        }
                    } catch (Exception e) {
                        amount = 1;
                    }
                    Item owned;
                    if ((owned = Item.find(selectedItem.kind, selectedItem.id,
                            Player.inventory)) != null) {
                        if (amount > owned.quantity) {
                            amount = owned.quantity;
                        }
                        Game.closeDialog();
                        Network.getInstance().sendItemAction((byte) 1,
                                selectedItem.id, selectedItem.kind, amount);
                        return;
                    }
                    break;
                }
            case 14:
                // Actions 14 and 15 rebuild sellList and ask for confirmation through the shared
                // button that fires 16.
                collectSellables(shopItems);
                return;
            case 15:
                collectSellablesOfType(shopItems);
                return;
            case 16:
                sellAllItems();
                return;
            case 17:
                {
                    ObjectList choices;
                    (choices = new ObjectList()).add(selectedFirstButton);
                    choices.add(selectedSecondButton);
                    Game.menu.show(choices, 2, Strings.textQuickSell);
                    return;
                }
            case 18:
                if (selectedItem == null) {
                    return;
                }
                Network.getInstance().sendItemFlag((byte) 1, selectedItem.id,
                        (byte) 0);
                return;
            case 19:
                {
                    ObjectList choices = new ObjectList();
                    // The four filter buttons fire action 20 with arg 1 to 4.
                    choices.add(new ButtonWidget(Strings.textFilterOptionFirst,
                            20, 1, this));
                    choices.add(new ButtonWidget(
                            Strings.textFilterOptionSecond, 20, 2, this));
                    choices.add(new ButtonWidget(Strings.textFilterOptionBoth,
                            20, 3, this));
                    choices.add(new ButtonWidget(Strings.textFilterOptionNone,
                            20, 4, this));
                    Game.showMenu(Strings.textFilterTitle, choices, false);
                    return;
                }
            case 20:
                // arg 4 turns filtering off; 1 requests the first list, 2 the other list, and 3
                // both.
                if (arg == 4) {
                    Player.filterMode = 0;
                    ItemListCache.refresh();
                    Game.closeDialog();
                    return;
                }
                // mode 3 requests both lists
                Player.filterMode = (byte) arg;
                ItemListCache.refresh();
                if (Player.filterMode == 1 || Player.filterMode == 3) {
                    Player.requestItems((byte) 7);
                }
                if (Player.filterMode == 2 || Player.filterMode == 3) {
                    Player.requestOtherItems();
                }
                Game.closeDialog();
                return;
            case 21:
                {
                    if (selectedItem == null) {
                        return;
                    }
                    // A single item is dropped at once; a stack opens a menu choosing all (22) or
                    // an entered amount (12).
                    if (selectedItem.quantity == 1) {
                        Network.getInstance().sendItemAction((byte) 1,
                                selectedItem.id, selectedItem.kind, 1);
                        return;
                    }
                    ObjectList choices = new ObjectList();
                    choices.add(new ButtonWidget(Strings.textAll, 22, 0, this));
                    choices.add(new ButtonWidget(Strings.textAmount, 12, 0,
                            this));
                    Game.showMenuWithTitle(new StringBuffer(String
                            .valueOf(Strings.textDropPrompt)).append(
                            selectedItem.amountText).toString(), choices, true,
                            selectedItem.name);
                    return;
                }
            case 22:
                if (selectedItem == null) {
                    return;
                }
                // Only arg 0 sends the whole stack; any other arg just closes the dialog.
                if (arg == 0) {
                    Network.getInstance().sendItemAction((byte) 1,
                            selectedItem.id, selectedItem.kind,
                            selectedItem.quantity);
                }
                Game.closeDialog();
                return;
            case 23:
                {
                    ObjectList choices;
                    (choices = new ObjectList()).add(unequipButton);
                    choices.add(moveButton);
                    choices.add(sellAllButton);
                    Game.menu.show(choices, 2, Strings.textSelectTitle);
                    return;
                }
            case 24:
                {
                    ObjectList choices;
                    (choices = new ObjectList()).add(sellButton);
                    Game.menu.show(choices, 2, Strings.textSelectTitle);
                    return;
                }
            case 25:
                {
                    ObjectList choices;
                    (choices = new ObjectList()).add(this.splitButton);
                    Game.menu.show(choices, 2, Strings.textSelectTitle);
                    return;
                }
            case 26:
                if (selectedItem == null) {
                    return;
                }
                // equipment is never stacked, so no amount is asked for
                if (selectedItem.kind == 3) {
                    handleAction(8, arg);
                    return;
                }
                // The amount dialog's button fires action 8 with the same arg, 0 for sell or 1 for
                // throw.
                if (arg == 0) {
                    inputDialog = Game.showInput(Strings.textEnterAmount,
                            new ButtonWidget(Strings.textSell, 8, 0, this),
                            true, selectedItem.amountText);
                } else {
                    inputDialog = Game.showInput(Strings.textEnterAmount,
                            new ButtonWidget(Strings.textThrow, 8, 1, this),
                            true, selectedItem.amountText);
                }
                Game.activeDialog = inputDialog;
                return;
            case 27:
                if (selectedItem == null) {
                    return;
                }
                // Shop sale from tab 5: equipment goes out at once with quantity 1, while other
                // items ask for an amount that action 30 sends with arg 1.
                if (selectedItem.kind == 3) {
                    Network.getInstance().sendShopAction((byte) 10,
                            ((BasePanel) this).panelId, selectedItem.id,
                            selectedItem.kind, (short) 1);
                    return;
                }
                inputDialog = Game.showInput(Strings.textEnterAmount,
                        new ButtonWidget(Strings.textSell, 30, 1, this), true,
                        selectedItem.amountText);
                Game.activeDialog = inputDialog;
                return;
            case 28:
                if (arg == 0) {
                    Player.requestItems((byte) 7);
                }
                if (arg == 1) {
                    Player.requestOtherItems();
                    return;
                }
                break;
            case 29:
                // Asks for an amount not tied to an item; action 30 with arg 0 sends it with id 0
                // and kind 4.
                inputDialog = Game.showInput(Strings.textSellAmountPrompt,
                        new ButtonWidget(Strings.textSell, 30, 0, this), true,
                        Strings.textCurrency);
                Game.activeDialog = inputDialog;
                return;
            case 30:
                {
                    int amount;
                    try {
                        // Same fallback to 1 for a negative or unparseable entry; the result is
                        // cast to short when sent.
                        if ((amount = Integer.parseInt(inputDialog.input
                                .getText())) < 0) {
                            amount = 1;
                        }
                    } catch (Exception e) {
                        amount = 1;
                    }
                    // arg 0 carries the sum from action 29; any other arg sells the selected item.
                    if (arg == 0) {
                        Network.getInstance().sendShopAction((byte) 10,
                                ((BasePanel) this).panelId, (short) 0,
                                (byte) 4, (short) amount);
                        return;
                    }
                    if (selectedItem == null) {
                        return;
                    }
                    Network.getInstance().sendShopAction((byte) 10,
                            ((BasePanel) this).panelId, selectedItem.id,
                            selectedItem.kind, (short) amount);
                    return;
                }
            case 31:
                // the hint is shown only once and remembered
                if (Game.bonusHintState == 0) {
                    Game.showMessage(Strings.textBonusHint);
                    try {
                        MathUtil.saveRecord("SUB_SSITEM", new byte[]{1});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Set even when saving fails, so the hint does not repeat while the game runs.
                    Game.bonusHintState = 1;
                }
                if (selectedItem != null) {
                    // The hero's item in the same slot, looked up by the slot number as a string
                    // key.
                    Item equipped = (Item) ((Hero) GameWorldScreen.hero).equipment
                            .get(new StringBuffer().append(selectedItem.slot)
                                    .toString());
                    // arg 0 shows the selected item's stats with the equipped plus level applied
                    // and labels the button with the selected item's own level; arg 1 restores the
                    // plain description and the equipped level.
                    if (arg == 0) {
                        plusBonus = equipped.plusLevel;
                        itemDetails = Item.describeWithBonus(selectedItem,
                                plusBonus);
                        bonusButton.text = new StringBuffer("  +").append(
                                selectedItem.plusLevel).toString();
                        bonusButton.state = 1;
                        return;
                    }
                    if (arg == 1) {
                        plusBonus = 0;
                        itemDetails = Item.describe(selectedItem);
                        bonusButton.text = new StringBuffer("  +").append(
                                equipped.plusLevel).toString();
                        bonusButton.state = 0;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends one sell request (action 0, quantity 1) for each item in sellList, then closes the
     * dialog; a collector must have filled sellList first.
     */
    private static void sellAllItems() {
        for (int i = 0; i < sellList.size(); i++) {
            Item candidate = (Item) sellList.get(i);
            Network.getInstance().sendItemAction((byte) 0, candidate.id,
                    candidate.kind, (short) 1);
        }
        Game.closeDialog();
    }

    /**
     * Rebuilds sellList from equipment (kind 3) of grade 0 in slots 0 to 5; an empty result shows
     * a message instead of a confirm.
     */
    private static void collectSellables(ObjectList items) {
        sellList.clear();
        for (int i = 0; i < items.size(); i++) {
            Item candidate;
            if ((candidate = (Item) items.get(i)).kind == 3
                    && candidate.grade == 0 && candidate.slot >= 0
                    && candidate.slot <= 5) {
                sellList.add(candidate);
            }
        }
        if (sellList.size() > 0) {
            Game.showConfirm(new StringBuffer(String
                    .valueOf(Strings.textSellPrefix)).append(sellList
                    .size()).append(" ").append(Strings.textItems).append(" ")
                    .append(Strings.textQuickSellFirst).append("?").toString(),
                    sellConfirmButton, true);
        } else {
            Game.showMessage(Strings.textNoFirstItems);
        }
    }

    /**
     * Same filter as collectSellables, but grade 1 items also qualify.
     */
    private static void collectSellablesOfType(ObjectList items) {
        sellList.clear();
        for (int i = 0; i < items.size(); i++) {
            Item candidate;
            if ((candidate = (Item) items.get(i)).kind == 3
                    && (candidate.grade == 0 || candidate.grade == 1)
                    && candidate.slot >= 0 && candidate.slot <= 5) {
                sellList.add(candidate);
            }
        }
        if (sellList.size() > 0) {
            Game.showConfirm(new StringBuffer(String
                    .valueOf(Strings.textSellPrefix)).append(sellList
                    .size()).append(" ").append(Strings.textItems).append(" ")
                    .append(Strings.textQuickSellSecond).append("?").toString(),
                    sellConfirmButton, true);
        } else {
            Game.showMessage(Strings.textNoSecondItems);
        }
    }

    /**
     * Reads the row at selectedIndex; when it holds an item, that item becomes selectedItem and
     * its options for this tab are returned, otherwise the result is null and selectedItem is
     * unchanged. Tab 5 always appends sellOneButton, creating a list if the item offered none.
     */
    public final ObjectList loadItems() {
        ObjectList list = null;
        Item candidate;
        if ((candidate = (Item) shopItems.get(super.selectedIndex)) != null) {
            selectedItem = candidate;
            list = selectedItem.getOptions(tabType);
            if (tabType == 0) {
                itemDetails = Item.describe(selectedItem);
            }
            if (tabType == 5) {
                if (list == null) {
                    list = new ObjectList();
                }
                list.add(sellOneButton);
            }
        }
        return list;
    }

    /**
     * Offers the compare button only for equipment the hero's class can wear (requiredClass equal
     * to classId, or 0 or less) when the hero wears something in the same slot with a different
     * plus level. The button sits 10 pixels up and left of the item's on-screen place, where slotY
     * - scrollY turns its row into view coordinates. In every other case an existing button is
     * moved to -50, -50 with empty text.
     */
    public final void onTooltipShown() {
        plusBonus = 0;
        if (selectedItem != null
                && selectedItem.kind == 3
                && (selectedItem.requiredClass == ((Hero) GameWorldScreen.hero).classId || selectedItem.requiredClass <= 0)) {
            Item candidate = (Item) ((Hero) GameWorldScreen.hero).equipment
                    .get(new StringBuffer().append(selectedItem.slot)
                            .toString());
            if (selectedItem != null && candidate != null
                    && selectedItem.plusLevel != candidate.plusLevel) {
                bonusButton = new ButtonWidget(Strings.textBonus, 31, 0, this);
                int i = selectedItem.slotY - selectedItem.scrollY;
                bonusButton.setPositionAndText(super.contentX
                        + selectedItem.slotX - 10, super.contentY + i - 10,
                        Widget.labelFont, new StringBuffer("  +").append(
                                candidate.plusLevel).toString());
                return;
            }
            if (bonusButton != null) {
                bonusButton.setPositionAndText(-50, -50, Widget.labelFont, "");
            }
        } else if (bonusButton != null) {
            bonusButton.setPositionAndText(-50, -50, Widget.labelFont, "");
            return;
        }
    }

    /**
     * rowIndex is treated as an item count: rows = (count - 1) / columns + 1, and the scroll range
     * is rows * rowHeight - viewHeight + margin; 10 items in 4 columns give 3 rows. A new
     * DragScroller is built on each call, and the scroll bar is drawn just right of the view,
     * inset half a margin from the top.
     */
    public final void drawRow(int rowIndex) {
        this.posX = rowIndex;
        int i = ((this.posX - 1) / ShopPanel.columns + 1) * BasePanel.rowHeight
                - viewHeight + super.margin;
        super.scroller = new DragScroller(
                ((BasePanel) this).panelX,
                ((BasePanel) this).panelY,
                viewWidth, viewHeight, 0, 0, i, true);
        Projectile.drawScrollBar(
                ((BasePanel) this).panelX + viewWidth + super.margin,
                ((BasePanel) this).panelY + super.margin / 2,
                viewHeight - (super.margin << 1), -7967666);
    }

    /**
     * sellList becomes null, so cinitclone must run again before any quick-sell action.
     */
    public static void clears() {
        selectedFirstButton = null;
        selectedSecondButton = null;
        sellConfirmButton = null;
        itemSlotWidth = 0;
        maxSellPrice = 0;
        unitPrice = 0;
        selectedQuantity = 0;
        sellList = null;
        plusBonus = 0;
    }

    /**
     * Restores the start values; the static block calls it once when the class loads.
     */
    public static void cinitclone() {
        selectedQuantity = (short) 1;
        sellList = new ObjectList("TabInventory.vecsell");
        plusBonus = 0;
    }

    static {
        Static.regClass(109);
        cinitclone();
    }
}
