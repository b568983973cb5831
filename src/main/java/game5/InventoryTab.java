/*
 * Inventory grid tab whose buttons all lead back into onAction. Each button is created in
 * buildButtons or inside onAction with an action code and an optional argument. onAction runs
 * multi-step flows that go from a button to an amount or price input, then to a confirmation
 * dialog, then to a Network request. For example, 26 opens an input wired to 8, 8 computes a price
 * and shows a confirmation wired to 9, and 9 sends the action. Static fields carry state between
 * these steps and between tabs: the parsed amount, the price factors, the upgrade preview level
 * and the items collected for a bulk sell. buildItems is where selectedItem is taken from the grid
 * selection.
 */
package game5;

import game5.com.silvershield.onepiece.GameMidlet;

public final class InventoryTab extends ItemGridPanel2 {
    /**
     * Set at construction or by setTabType. Types 4 and 5 get reduced button sets in buildButtons,
     * types 0 and 5 change what buildItems adds, and the value is passed to Item.getSubItems.
     */
    private byte tabType;
    public MenuItem useButton;
    public MenuItem dropButton;
    public MenuItem sellButton;
    public MenuItem splitButton;
    public MenuItem stackButton;
    public MenuItem equipButton;
    public MenuItem unequipButton;
    public MenuItem infoButton;
    private MenuItem sellAllButton;
    private MenuItem sortButton;
    public MenuItem repairButton;
    public MenuItem weightLabel;
    public MenuItem priceLabel;
    public MenuItem upgradeButton;
    private MenuItem filterButton;
    private MenuItem confirmButton;
    public static MenuItem buyPanel;
    public static MenuItem buyAmountPanel;
    private static MenuItem sellAmountPanel;
    /**
     * Price factors read by action 8: unitPrice and maxPrice for category 3 items, pricePerUnit
     * for every other category. This class only reads them, apart from clears zeroing them.
     */
    public static short unitPrice;
    public static short maxPrice;
    public static short pricePerUnit;
    /**
     * Amount parsed in action 8 and sent in action 9; it has to be static because the confirmation
     * that triggers 9 fires after action 8 has returned.
     */
    private static short selectedAmount;
    /**
     * Items gathered by promptSellAll or promptSellFiltered and sent one by one by sellAllItems
     * when the bulk-sell confirm button (action 16) fires.
     */
    private static ObjectList sellableItems;
    /**
     * Upgrade level whose stat difference is previewed; action 31 sets it and afterDraw puts it
     * back to 0 on every call.
     */
    public static int previewLevel;

    static {
        // Registers under id 109 before giving the statics their starting values.
        Static.regClass(109);
        cinitclone();
    }

    /**
     * Sets amount 1, a new empty sell list and preview level 0. It must run again after clears
     * before any bulk sell, because clears leaves sellableItems null.
     */
    public static void cinitclone() {
        InventoryTab.selectedAmount = 1;
        InventoryTab.sellableItems = new ObjectList("TabInventory.vecsell");
        InventoryTab.previewLevel = 0;
    }

    /**
     * The type argument is kept as tabType for button and menu selection, while the superclass
     * receives Player.defaultType instead.
     */
    public InventoryTab(final String t, final ObjectList list, final byte type, final int cols) {
        super(t, list, Player.defaultType, cols);
        this.tabType = type;
        this.layoutType = 0;
    }

    public final void setTabType(final byte type) {
        this.tabType = type;
    }

    /**
     * Tab type 4 gets only use and close, and type 5 gets the upgrade, close and set-price
     * buttons. For both of these types the other button fields stay null, and the static panels
     * and hint are left as they were.
     */
    public final void buildButtons() {
        if (this.tabType == 4) {
            this.useButton = new MenuItem(Strings.labelUse, 0, this);
            this.detailButton = new MenuItem(Strings.labelClose, 10, this);
            return;
        }
        if (this.tabType == 5) {
            this.upgradeButton = new MenuItem(Strings.labelOk, 27, this);
            this.detailButton = new MenuItem(Strings.labelClose, 10, this);
            this.confirmButton = new MenuItem(Strings.labelSetPrice, 29, this);
            return;
        }
        // Every other tab type gets the full set of buttons, and the third constructor argument
        // becomes the param that onAction receives, such as 0 or 1 for the paired 26 and 28
        // buttons.
        this.useButton = new MenuItem(Strings.labelUse, 0, this);
        this.dropButton = new MenuItem(Strings.titleItems, 1, this);
        this.sellButton = new MenuItem(Strings.labelUse, 7, this);
        this.stackButton = new MenuItem(Strings.labelOk, 26, 0, this);
        this.splitButton = new MenuItem(Strings.labelCancel, 26, 1, this);
        this.infoButton = new MenuItem(Strings.titleSell, 17, this);
        this.equipButton = new MenuItem(Strings.labelAmount, 11, 0, this);
        this.unequipButton = new MenuItem(Strings.labelAmount, 21, 0, this);
        this.detailButton = new MenuItem(Strings.labelClose, 10, this);
        // Created but not kept in any field
        new MenuItem(Strings.labelRepair, 18, this);
        this.sellAllButton = new MenuItem(Strings.labelDrop, 19, this);
        this.sortButton = new MenuItem(Strings.labelSplit, 28, 0, this);
        this.filterButton = new MenuItem(Strings.labelStack, 28, 1, this);
        this.repairButton = new MenuItem(Strings.labelUnequip, 23, this);
        this.weightLabel = new MenuItem(Strings.labelClose, 24, this);
        this.priceLabel = new MenuItem(Strings.labelClose, 25, this);
        // These three panels go into static fields, so the tab that most recently built a full set
        // owns them and receives their callbacks. Panels 14 and 15 are offered by action 17, and
        // panel 16 is the confirm button of both bulk-sell prompts.
        InventoryTab.buyPanel = new MenuItem(Strings.labelSellAll, 14, this);
        InventoryTab.buyAmountPanel = new MenuItem(Strings.labelSellFiltered, 15, this);
        InventoryTab.sellAmountPanel = new MenuItem(Strings.labelOk, 16, this);
        this.hint = new MenuItem(Strings.labelTitleHint, 31, this);
    }

    /**
     * Dispatches on the action code of the pressed MenuItem, with param carrying that item's extra
     * argument. Most cases return quietly when no item is selected.
     */
    public final void onAction(final int action, final int param) {
        switch (action) {
            case 0: {
                // Only categories 4 and 8 react to the use button; any other category does
                // nothing.
                if (this.selectedItem != null && (this.selectedItem.category == 4 || this.selectedItem.category == 8)) {
                    this.selectedItem.reset();
                    return;
                }
                return;
            }
            case 1: {
                final InventoryTab inventoryTab = this;
                final ObjectList l = new ObjectList();
                // Builds two entries, for i = 3 and 4, each wired to action 2 with i as param.
                // Their label suffix is 4 and 5 in numbered mode, itemSuffixes[3] and [4] with
                // alternate names, and otherwise (i << 1) + 1, which gives 7 and 9.
                for (int i = 3; i < 5; ++i) {
                    MenuItem item = null;
                    if (Game.numbered) {
                        item = new MenuItem(new StringBuffer(String.valueOf(Strings.labelItem)).append(" ").append(i + 1).toString(), 2, i, inventoryTab);
                    } else if (TextBox.alternateNames) {
                        item = new MenuItem(new StringBuffer(String.valueOf(Strings.labelItem)).append(" ").append(Strings.itemSuffixes[i]).toString(), 2, i, inventoryTab);
                    } else {
                        item = new MenuItem(new StringBuffer(String.valueOf(Strings.labelItem)).append(" ").append((i << 1) + 1).toString(), 2, i, inventoryTab);
                    }
                    l.add(item);
                }
                Game.menus.show(l, 2, Strings.titleItems);
                return;
            }
            case 2: {
                if (this.selectedItem != null && this.selectedItem.category == 4) {
                    // Only category 4 items are used. The slot index chosen in case 1 is passed
                    // through, and the client refresh delay is set to 100.
                    Player.useItem(param, null, this.selectedItem);
                    ClientState.refreshDelay = 100;
                    return;
                }
                return;
            }
            case 7: {
                if (this.selectedItem == null) {
                    return;
                }
                Network.getInstance().sendInspect(this.selectedItem.itemId, this.selectedItem.category);
                return;
            }
            case 8: {
                if (this.selectedItem == null) {
                    return;
                }
                // Category 3 items, or a missing input box, always use an amount of 1. Otherwise
                // the typed text is parsed. Non-numbers and negatives fall back to 1, zero is
                // kept, and the result is capped at the item's quality.
                InventoryTab.selectedAmount = 1;
                if (this.selectedItem.category != 3 && this.owner != null) {
                    try {
                        // The parsed int is cast to short before the negative check, so an input
                        // above the short range wraps before that check runs.
                        InventoryTab.selectedAmount = (short)Integer.parseInt(this.owner.input.getText());
                        if (InventoryTab.selectedAmount < 0) {
                            InventoryTab.selectedAmount = 1;
                        }
                    } catch (Exception ex) {
                        InventoryTab.selectedAmount = 1;
                    }
                    if (InventoryTab.selectedAmount > this.selectedItem.quality) {
                        InventoryTab.selectedAmount = this.selectedItem.quality;
                    }
                }
                if (param == 0) {
                    int price;
                    if (this.selectedItem.category == 3) {
                        // Worked example: slotIndex 2, sellPrice 45 and unitPrice 3 give 30 + (4 +
                        // 4 + 1) * 3 = 57, which a maxPrice of 50 then caps to 50.
                        price = 30 + ((this.selectedItem.slotIndex << 1) + this.selectedItem.sellPrice / 10 + 1) * InventoryTab.unitPrice;
                        if (price > InventoryTab.maxPrice) {
                            price = InventoryTab.maxPrice;
                        }
                    } else {
                        price = InventoryTab.selectedAmount * InventoryTab.pricePerUnit;
                    }
                    // The confirm button carries param 0 into action 9, which sends it as the
                    // action type.
                    final String msg = GameMidlet.format(Strings.promptSell, new String[] { new StringBuffer(String.valueOf(InventoryTab.selectedAmount)).toString(), this.selectedItem.baseName, new StringBuffer(String.valueOf(price)).toString(), Strings.labelUnit });
                    Game.showConfirm(msg, new MenuItem(Strings.labelOk, 9, 0, this), true);
                    return;
                }
                // Any nonzero param takes this path without a price and confirms with param 1.
                final String msg = GameMidlet.format(Strings.promptBuy, new String[] { new StringBuffer().append(InventoryTab.selectedAmount).toString(), this.selectedItem.baseName });
                Game.showConfirm(msg, new MenuItem(Strings.labelCancel, 9, 1, this), true);
                return;
            }
            case 9: {
                if (this.selectedItem == null) {
                    return;
                }
                // Sends the param from the confirm button (0 or 1) together with the amount saved
                // in action 8.
                Network.getInstance().sendAction((byte)param, this.selectedItem.itemId, this.selectedItem.category, InventoryTab.selectedAmount);
                Game.closeMenu();
                return;
            }
            case 10: {
                // buildItems also updates selectedItem; a null list shows no menu.
                final ObjectList l = this.buildItems();
                if (l != null) {
                    Game.menus.show(l, 2, Strings.titleOptions);
                    return;
                }
                break;
            }
            case 11: {
                if (this.selectedItem == null) {
                    return;
                }
                Network.getInstance().sendAction((byte)1, this.selectedItem.itemId, this.selectedItem.category, 1);
                return;
            }
            case 12: {
                Game.closeMenu();
                if (this.selectedItem == null) {
                    return;
                }
                // A single-quantity stack is sent at once with amount 1, and focus goes back to
                // the current input owner. Larger stacks ask for an amount, which is handled by
                // action 13.
                if (this.selectedItem.quality == 1) {
                    Network.getInstance().sendAction((byte)1, this.selectedItem.itemId, this.selectedItem.category, 1);
                    Game.activeInput = this.owner;
                    return;
                }
                final String k = Strings.promptAmount;
                final MenuItem item2 = new MenuItem(Strings.labelAmount, 13, 0, this);
                this.owner = Game.openInput(k, item2, true, this.selectedItem.displayName);
                Game.activeInput = this.owner;
                return;
            }
            case 13: {
                if (this.selectedItem == null) {
                    return;
                }
                int amount;
                try {
                    // Same parse rules as action 8. The cap here is the quality of the matching
                    // stack found in Player.inventory, and when no such stack exists nothing is
                    // sent.
                    amount = Integer.parseInt(this.owner.input.getText());
                    if (amount < 0) {
                        amount = 1;
                    }
                }
                catch (Exception ex3) {
                    amount = 1;
                }
                final Item stack = Item.findItem(this.selectedItem.category, this.selectedItem.itemId, Player.inventory);
                if (stack != null) {
                    if (amount > stack.quality) {
                        amount = stack.quality;
                    }
                    Game.closeMenu();
                    Network.getInstance().sendAction((byte)1, this.selectedItem.itemId, this.selectedItem.category, amount);
                    return;
                }
                break;
            }
            case 27: {
                if (this.selectedItem == null) {
                    return;
                }
                // Category 3 items are ordered with amount 1 straight away. Others ask for an
                // amount that action 30 sends with param 1.
                if (this.selectedItem.category == 3) {
                    Network.getInstance().sendOrder((byte)10, ((Panel4)this).panelId, this.selectedItem.itemId, this.selectedItem.category, (short)1);
                    return;
                }
                final String k = Strings.promptAmount;
                final MenuItem item3 = new MenuItem(Strings.labelOk, 30, 1, this);
                this.owner = Game.openInput(k, item3, true, this.selectedItem.displayName);
                Game.activeInput = this.owner;
                return;
            }
            case 16: {
                sellAllItems();
                return;
            }
            case 15: {
                // Both bulk prompts scan the grid's current items, not the whole inventory.
                promptSellFiltered(this.items);
                return;
            }
            case 14: {
                promptSellAll(this.items);
                return;
            }
            case 17: {
                // Offers the two static bulk-sell panels, 14 for all and 15 for filtered.
                final ObjectList l = new ObjectList();
                l.add(InventoryTab.buyPanel);
                l.add(InventoryTab.buyAmountPanel);
                Game.menus.show(l, 2, Strings.titleSell);
                return;
            }
            case 19: {
                final ObjectList l = new ObjectList();
                // The params run 1 to 3 for the three filters and 4 for back, and action 20 treats
                // 4 as a reset to mode 0.
                l.add(new MenuItem(Strings.labelFilterAll, 20, 1, this));
                l.add(new MenuItem(Strings.labelFilterEquip, 20, 2, this));
                l.add(new MenuItem(Strings.labelFilterUse, 20, 3, this));
                l.add(new MenuItem(Strings.labelBack, 20, 4, this));
                Game.showMenu(Strings.titleFilter, l, false);
                return;
            }
            case 20: {
                if (param == 4) {
                    Player.inventoryMode = 0;
                    Refresher.refresh();
                    Game.closeMenu();
                    return;
                }
                // Param 1 asks only for notifyInventory(7), 2 asks only for the rare notice, and 3
                // asks for both.
                Player.inventoryMode = (byte)param;
                Refresher.refresh();
                if (Player.inventoryMode == 1 || Player.inventoryMode == 3) {
                    Player.notifyInventory((byte)7);
                }
                if (Player.inventoryMode == 2 || Player.inventoryMode == 3) {
                    Player.notifyInventoryRare();
                }
                Game.closeMenu();
                return;
            }
            case 21: {
                if (this.selectedItem == null) {
                    return;
                }
                // Single items are sent at once. Otherwise a menu offers the whole stack (action
                // 22) or part of it, which goes through action 12's amount input.
                if (this.selectedItem.quality == 1) {
                    Network.getInstance().sendAction((byte)1, this.selectedItem.itemId, this.selectedItem.category, 1);
                    return;
                }
                final ObjectList l = new ObjectList();
                final MenuItem b1 = new MenuItem(Strings.labelWholeStack, 22, 0, this);
                final MenuItem b2 = new MenuItem(Strings.labelPartStack, 12, 0, this);
                l.add(b1);
                l.add(b2);
                Game.showMenuTitled(new StringBuffer(String.valueOf(Strings.promptInfo)).append(this.selectedItem.displayName).toString(), l, true, this.selectedItem.baseName);
                return;
            }
            case 22: {
                if (this.selectedItem == null) {
                    return;
                }
                // Only param 0 sends the whole quality, and any other param just closes the menu.
                if (param == 0) {
                    Network.getInstance().sendAction((byte)1, this.selectedItem.itemId, this.selectedItem.category, this.selectedItem.quality);
                }
                Game.closeMenu();
                return;
            }
            case 23: {
                final ObjectList l = new ObjectList();
                // The options menu reached from repairButton holds sort, filter and the filter
                // sub-menu button (action 19).
                l.add(this.sortButton);
                l.add(this.filterButton);
                l.add(this.sellAllButton);
                Game.menus.show(l, 2, Strings.titleOptions);
                return;
            }
            case 24: {
                final ObjectList l = new ObjectList();
                l.add(this.splitButton);
                Game.menus.show(l, 2, Strings.titleOptions);
                return;
            }
            case 25: {
                final ObjectList l = new ObjectList();
                l.add(this.stackButton);
                Game.menus.show(l, 2, Strings.titleOptions);
                return;
            }
            case 26: {
                if (this.selectedItem == null) {
                    return;
                }
                // Category 3 items skip the amount input and go straight to action 8 with the same
                // param. Otherwise param 0 and 1 open inputs whose confirm reaches action 8 with
                // that same param.
                if (this.selectedItem.category == 3) {
                    this.onAction(8, param);
                    return;
                }
                if (param == 0) {
                    final String k = Strings.promptAmount;
                    final MenuItem item4 = new MenuItem(Strings.labelOk, 8, 0, this);
                    this.owner = Game.openInput(k, item4, true, this.selectedItem.displayName);
                }
                else {
                    final String k = Strings.promptAmount;
                    final MenuItem item5 = new MenuItem(Strings.labelCancel, 8, 1, this);
                    this.owner = Game.openInput(k, item5, true, this.selectedItem.displayName);
                }
                Game.activeInput = this.owner;
                return;
            }
            case 28: {
                // Param 0 comes from sortButton and param 1 from filterButton.
                if (param == 0) {
                    Player.notifyInventory((byte)7);
                }
                if (param == 1) {
                    Player.notifyInventoryRare();
                    return;
                }
                break;
            }
            case 29: {
                // The price typed here reaches action 30 with param 0.
                this.owner = Game.openInput(Strings.promptPrice, new MenuItem(Strings.labelOk, 30, 0, this), true, Strings.labelUnit);
                Game.activeInput = this.owner;
                return;
            }
            case 30: {
                int amt = 1;
                try {
                    amt = Integer.parseInt(this.owner.input.getText());
                    if (amt < 0) {
                        amt = 1;
                    }
                }
                catch (Exception ex2) {
                    amt = 1;
                }
                // Param 0 sends the typed value as a price order with item id 0 and category 4,
                // and it does not need a selected item. Param 1 sends it as an amount for the
                // selected item.
                if (param == 0) {
                    Network.getInstance().sendOrder((byte)10, ((Panel4)this).panelId, (short)0, (byte)4, (short)amt);
                    return;
                }
                if (this.selectedItem == null) {
                    return;
                }
                Network.getInstance().sendOrder((byte)10, ((Panel4)this).panelId, this.selectedItem.itemId, this.selectedItem.category, (short)amt);
                return;
            }
            case 18: {
                if (this.selectedItem == null) {
                    return;
                }
                Network.getInstance().sendItemCommand((byte)1, this.selectedItem.itemId, (byte)0);
                return;
            }
            case 31: {
                // The first press shows the tutorial notice and stores a one-byte flag under
                // "SUB_SSITEM". tutorialShown is set even if that save throws, so the notice
                // appears only once per run.
                if (Game.tutorialShown == 0) {
                    Game.showNotice(Strings.noticeTutorial);
                    try {
                        GameMath.saveData("SUB_SSITEM", new byte[] { 1 });
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    Game.tutorialShown = 1;
                }
                if (this.selectedItem != null) {
                    // The comparison item is looked up in itemTable by the decimal string of the
                    // selected item's ownerSerial.
                    final Item target = (Item)((Actor)GameScreen.gameState).itemTable.get(new StringBuffer().append(this.selectedItem.ownerSerial).toString());
                    // Each press swaps views and flips hint.actionArg, so the next press shows the
                    // other one. Param 0 previews the comparison item's level and labels the hint
                    // with the selected level, while param 1 shows the default diff and labels it
                    // with the comparison level.
                    if (param == 0) {
                        InventoryTab.previewLevel = target.enhanceLevel;
                        InventoryTab.infoItems = Item.buildUpgradeDiffAt(this.selectedItem, InventoryTab.previewLevel);
                        this.hint.text = new StringBuffer("  +").append(this.selectedItem.enhanceLevel).toString();
                        this.hint.actionArg = 1;
                        return;
                    }
                    if (param == 1) {
                        InventoryTab.previewLevel = 0;
                        InventoryTab.infoItems = Item.buildUpgradeDiff(this.selectedItem);
                        this.hint.text = new StringBuffer("  +").append(target.enhanceLevel).toString();
                        this.hint.actionArg = 0;
                        return;
                    }
                    break;
                }
                break;
            }
        }
    }

    /**
     * Sends action type 0 with amount 1 for each collected item, then closes the menu. It relies
     * on one of the prompt methods having filled the list beforehand.
     */
    private static void sellAllItems() {
        for (int i = 0; i < InventoryTab.sellableItems.size(); ++i) {
            final Item it = (Item)InventoryTab.sellableItems.get(i);
            Network.getInstance().sendAction((byte)0, it.itemId, it.category, (short)1);
        }
        Game.closeMenu();
    }

    /**
     * Collects category 3 items with slotIndex 0 and ownerSerial from 0 to 5. When any are found
     * it asks for confirmation through the static sellAmountPanel, otherwise it shows a notice.
     */
    private static void promptSellAll(final ObjectList items) {
        InventoryTab.sellableItems.clear();
        for (int j = 0; j < items.size(); ++j) {
            final Item i2 = (Item)items.get(j);
            if (i2.category == 3 && i2.slotIndex == 0 && i2.ownerSerial >= 0 && i2.ownerSerial <= 5) {
                InventoryTab.sellableItems.add(i2);
            }
        }
        if (InventoryTab.sellableItems.size() > 0) {
            Game.showConfirm(new StringBuffer(String.valueOf(Strings.textSelected)).append(InventoryTab.sellableItems.size()).append(" ").append(Strings.textItems).append(" ").append(Strings.labelSellAll).append("?").toString(), InventoryTab.sellAmountPanel, true);
            return;
        }
        Game.showNotice(Strings.noticeNone);
    }

    private static void promptSellFiltered(final ObjectList items) {
        InventoryTab.sellableItems.clear();
        for (int j = 0; j < items.size(); ++j) {
            final Item i2 = (Item)items.get(j);
            // Same as promptSellAll, except that slotIndex 1 is accepted as well.
            if (i2.category == 3 && (i2.slotIndex == 0 || i2.slotIndex == 1) && i2.ownerSerial >= 0 && i2.ownerSerial <= 5) {
                InventoryTab.sellableItems.add(i2);
            }
        }
        if (InventoryTab.sellableItems.size() > 0) {
            Game.showConfirm(new StringBuffer(String.valueOf(Strings.textSelected)).append(InventoryTab.sellableItems.size()).append(" ").append(Strings.textItems).append(" ").append(Strings.labelSellFiltered).append("?").toString(), InventoryTab.sellAmountPanel, true);
            return;
        }
        Game.showNotice(Strings.noticeNoneFiltered);
    }

    /**
     * Takes the grid item at selectedIndex, stores it as selectedItem and returns its sub-items
     * for this tab type. On an empty slot it returns null and leaves selectedItem as it was.
     */
    public final ObjectList buildItems() {
        ObjectList list = null;
        final Item item = (Item)this.items.get(super.selectedIndex);
        if (item != null) {
            list = (this.selectedItem = item).getSubItems(this.tabType);
            // Tab 0 refreshes the upgrade stat diff, and tab 5 always appends the set-price
            // button, creating the list if getSubItems gave null.
            if (this.tabType == 0) {
                InventoryTab.infoItems = Item.buildUpgradeDiff(this.selectedItem);
            }
            if (this.tabType == 5) {
                if (list == null) {
                    list = new ObjectList();
                }
                list.add(this.confirmButton);
            }
        }
        return list;
    }

    /**
     * Shows the enhance-level hint only for a selected category 3 item that belongs to the current
     * player or has playerId <= 0, and whose comparison item in itemTable has a different
     * enhanceLevel. A new hint with param 0 is built on each such call.
     */
    public final void afterDraw() {
        InventoryTab.previewLevel = 0;
        if (this.selectedItem != null && this.selectedItem.category == 3 && (this.selectedItem.playerId == ((Actor)GameScreen.gameState).playerId || this.selectedItem.playerId <= 0)) {
            final Item target = (Item)((Actor)GameScreen.gameState).itemTable.get(new StringBuffer().append(this.selectedItem.ownerSerial).toString());
            if (this.selectedItem != null && target != null && this.selectedItem.enhanceLevel != target.enhanceLevel) {
                this.hint = new MenuItem(Strings.labelTitleHint, 31, 0, this);
                // The hint sits 10 pixels in from the bottom-right corner of the item's panel,
                // using its visible height panelHeight - overflowPx.
                final int h = this.selectedItem.panelHeight - this.selectedItem.overflowPx;
                this.hint.setLayout(super.anchorX + this.selectedItem.panelWidth - 10, super.anchorY + h - 10, Assets.blank, new StringBuffer("  +").append(target.enhanceLevel).toString());
                return;
            }
            // In every other case the existing hint is moved to (-50, -50) with empty text, which
            // keeps it off screen.
            if (this.hint != null) {
                this.hint.setLayout(-50, -50, Assets.blank, "");
            }
        }
        else if (this.hint != null) {
            this.hint.setLayout(-50, -50, Assets.blank, "");
        }
    }

    /**
     * n is stored in originX and used as an item count. The scroller is rebuilt on each call, and
     * a bar is then drawn across the top inset by the padding.
     */
    public final void drawRow(final int n) {
        this.originX = n;
        // Ceiling division: 7 items in 3 columns give 6 / 3 + 1 = 3 rows, and 0 items give -1 / 3
        // + 1 = 1 row because Java division truncates toward zero.
        final int totalRows = (this.originX - 1) / ItemGridPanel2.columns + 1;
        final int barH = totalRows * Panel4.originY;
        final int scrollRange = barH - viewWidth + super.padding;
        super.scroller = new DragScroller(((Panel4)this).panelLeft, ((Panel4)this).panelTop, offsetX, viewWidth, 0, 0, scrollRange, true);
        final int barX = ((Panel4)this).panelLeft + offsetX + super.padding;
        final int barY = ((Panel4)this).panelTop + super.padding / 2;
        final int barW = viewWidth - (super.padding << 1);
        Projectile.drawBar(barX, barY, barW, -7967666);
    }

    /**
     * Drops the shared panels and the sell list and zeroes the statics, including an amount of 0
     * instead of 1; cinitclone restores the usable defaults.
     */
    public static void clears() {
        InventoryTab.buyPanel = null;
        InventoryTab.buyAmountPanel = null;
        InventoryTab.sellAmountPanel = null;
        InventoryTab.unitPrice = 0;
        InventoryTab.maxPrice = 0;
        InventoryTab.pricePerUnit = 0;
        InventoryTab.selectedAmount = 0;
        InventoryTab.sellableItems = null;
        InventoryTab.previewLevel = 0;
    }
}
