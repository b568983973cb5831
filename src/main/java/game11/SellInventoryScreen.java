/*
 * Provides the item grid screen for trading and using inventory items, with behaviour chosen by a
 * mode byte. createButtons builds the buttons for that mode, and each button carries an action
 * number that handleAction dispatches on. Many actions open a menu, list, input or dialog whose
 * buttons carry further action numbers, so a single operation passes through several cases. For
 * example, 26 opens a quantity input, 8 reads it and asks for confirmation, and 9 sends the
 * transaction. Static fields pass the chosen quantity, the bulk-sell list and the shown upgrade
 * between these steps and across instances. createItems builds the sub-menu for the highlighted
 * grid entry, and afterSelection places or hides the bonus label.
 */
package game11;

import game11.com.silvershield.onepiece.GameMidlet;

public final class SellInventoryScreen extends ShopGrid {
    /**
     * Mode byte that decides which buttons createButtons builds and what createItems adds. Modes 4
     * and 5 get reduced button sets, mode 0 also fills selectedInfo, and mode 5 appends the item
     * panel.
     */
    private byte mode7;
    public Button sellButton, buyButton, backButton, sellAllButton, confirmButton;
    public Button quantityButton, priceButton, infoButton;
    private Button upgradeButton, dropButton;
    public Button helpButton, prevButton, nextButton, useButton;
    private Button equipButton;
    private Button itemPanel;
    public static Button fontSmall, fontLarge;
    private static Button resultLabel;
    /**
     * Public limits and prices that action 8 reads to compute the total it shows for confirmation.
     */
    public static short maxQuantity, maxPrice, unitPrice;
    /**
     * Quantity worked out in action 8 and sent later by action 9, so 8 must run before 9 for that
     * item.
     */
    private static short selectedQuantity;
    /**
     * Filled by the two select methods and emptied only by the next selection; sellAllItems sends
     * one transaction for each entry.
     */
    private static ObjectList sellableItems;
    /**
     * Enchant level currently shown for the selected item. afterSelection resets it to 0, and
     * action 31 switches it.
     */
    public static int selectedUpgrade;

    static {
        Static.regClass(109);
        initStatics();
    }
    
    public static void initStatics() {
        // Quantity starts at 1, the same value used whenever parsing fails.
        selectedQuantity = 1;
        sellableItems = new ObjectList("TabInventory.vecsell");
        selectedUpgrade = 0;
    }

    public SellInventoryScreen(String message, ObjectList items, byte type, int width) {
        super(message, items, Player.gridOption, width);
        mode7 = type;
        super.scrollOffset = 0;
    }

    public final void setMode(byte type) {
        mode7 = type;
    }

    /**
     * The second argument of each Button matches a case of handleAction, and the third, where
     * given, arrives there as param.
     */
    public final void createButtons() {
        if (mode7 == 4) {
            sellButton = new Button(Strings.labelOk, 0, this);
            topEntry = new Button(Strings.labelClose, 10, this);
        } else if (mode7 == 5) {
            useButton = new Button(Strings.labelYes, 27, this);
            topEntry = new Button(Strings.labelClose, 10, this);
            itemPanel = new Button(Strings.labelItem, 29, this);
        } else {
            sellButton = new Button(Strings.labelOk, 0, this);
            buyButton = new Button(Strings.labelBuy, 1, this);
            backButton = new Button(Strings.labelOk, 7, this);
            confirmButton = new Button(Strings.labelYes, 26, 0, this);
            sellAllButton = new Button(Strings.labelNo, 26, 1, this);
            infoButton = new Button(Strings.labelInfo, 17, this);
            quantityButton = new Button(Strings.labelQuantity, 11, 0, this);
            priceButton = new Button(Strings.labelQuantity, 21, 0, this);
            topEntry = new Button(Strings.labelClose, 10, this);
            new Button(Strings.labelHelp, 18, this);
            upgradeButton = new Button(Strings.labelPrice, 19, this);
            dropButton = new Button(Strings.labelPrev, 28, 0, this);
            equipButton = new Button(Strings.labelNext, 28, 1, this);
            prevButton = new Button(Strings.labelBack, 23, this);
            helpButton = new Button(Strings.labelClose, 24, this);
            nextButton = new Button(Strings.labelClose, 25, this);
            fontSmall = new Button(Strings.labelSmall, 14, this);
            fontLarge = new Button(Strings.labelLarge, 15, this);
            resultLabel = new Button(Strings.labelYes, 16, this);
            // bonusLabel is an inherited field, here given action 31 without a param.
            bonusLabel = new Button(Strings.labelBonus, 31, this);
        }
    }

    public final void handleAction(final int action, final int param) {
        Button btn = null;
        switch (action) {
            case 0:
                // Only items of type 4 or 8 are reset; any other selection is left as it is.
                if (selected != null && (selected.itemType == 4 || selected.itemType == 8)) {
                    selected.reset();
                }
                return;
            case 1:
                final ObjectList urls = new ObjectList();
                // Builds two slot choices, for r = 3 and 4, each leading to action 2 with r as
                // param. The label number is r + 1 in compact mode (4 and 5), a name from
                // slotNames when names are on, and 1 + 2r otherwise (7 and 9).
                for (int r = 3; r < 5; ++r) {
                    if (GameState.compactMode) {
                        btn = new Button(Strings.labelSlot + " " + (r + 1), 2, r, this);
                    } else if (TextBox.useNames) {
                        btn = new Button(Strings.labelSlot + " " + Strings.slotNames[r], 2, r, this);
                    } else {
                        btn = new Button(Strings.labelSlot + " " + (1 + 2 * r), 2, r, this);
                    }
                    urls.add(btn);
                }
                GameState.menus.show(urls, 2, Strings.labelBuy);
                return;
            case 2:
                // Only type 4 items are bound to the chosen slot; fadeTime is set to 100 after
                // binding.
                if (selected != null && selected.itemType == 4) {
                    Player.setSkillSlot(param, null, selected);
                    Colors.fadeTime = 100;
                }
                return;
            case 7:
                if (selected == null) {
                    return;
                }
                Network.getInstance().sendCancel(selected.level, selected.itemType);
                return;
            case 8:
                if (selected == null) {
                    return;
                }
                // Type 3 items always use quantity 1. For other items the typed text is parsed,
                // anything negative or unparseable becomes 1, and the result is capped at the
                // stack size. The cast to short can wrap: 40000 becomes -25536, which then turns
                // into 1.
                selectedQuantity = 1;
                if (selected.itemType != 3 && parentPanel != null) {
                    try {
                        if ((selectedQuantity = (short) Integer.parseInt(parentPanel.inputField.getText())) < 0) {
                            selectedQuantity = 1;
                        }
                    } catch (Exception e) {
                        selectedQuantity = 1;
                    }
                    if (selectedQuantity > selected.stack) {
                        selectedQuantity = selected.stack;
                    }
                }
                // param 0 shows a priced total. For type 3, the cost is 30 + (weight / 10 + 1 +
                // quality * 2) * maxQuantity, capped at maxPrice; for example, weight 25, quality
                // 2 and maxQuantity 3 give 30 + 7 * 3 = 51. Other types cost quantity times
                // unitPrice.
                if (param == 0) {
                    int cost;
                    if (selected.itemType == 3) {
                        cost = 30 + (selected.weight / 10 + 1 + (selected.quality << 1)) * maxQuantity;
                        if (cost > maxPrice) {
                            cost = maxPrice;
                        }
                    } else {
                        cost = selectedQuantity * unitPrice;
                    }
                    GameState.showDialog(GameMidlet.formatText(
                        Strings.labelTotal, 
                        new String[] {
                            String.valueOf(selectedQuantity), 
                            selected.baseName, 
                            String.valueOf(cost), 
                            Strings.labelUnit
                        }
                    ), new Button(Strings.labelYes, 9, 0, this), true);
                    return;
                }
                // param 1 asks for confirmation without a price. Both dialogs lead to action 9,
                // and the param becomes the transaction kind there.
                GameState.showDialog(GameMidlet.formatText(Strings.labelConfirm, new String[] { new StringBuffer().append(selectedQuantity).toString(), selected.baseName }), new Button(Strings.labelNo, 9, 1, this), true);
                return;
            case 9:
                if (selected == null) {
                    return;
                }
                // Sends the quantity stored by action 8 with param as the kind byte, then closes
                // the menu.
                Network.getInstance().sendTransaction((byte) param, selected.level, selected.itemType, selectedQuantity);
                GameState.closeMenu();
                return;
            case 10:
                // Rebuilds the sub-menu for the highlighted entry; nothing opens when createItems
                // returns null.
                final ObjectList q = this.createItems();
                if (q != null) {
                    GameState.menus.show(q, 2, Strings.labelStatus);
                }
                return;
            case 11:
                if (selected == null) {
                    return;
                }
                // Sends a single unit with transaction kind 1 and asks for nothing else.
                Network.getInstance().sendTransaction((byte) 1, selected.level, selected.itemType, 1);
                return;
            case 12:
                // Closes the current menu before deciding. A stack of one is sent at once, and a
                // larger stack opens a quantity input that leads to action 13.
                GameState.closeMenu();
                if (selected == null) {
                    return;
                }
                if (selected.stack == 1) {
                    Network.getInstance().sendTransaction((byte) 1, selected.level, selected.itemType, 1);
                } else {
                    parentPanel = GameState.showInput(Strings.labelEnterQty, new Button(Strings.labelQuantity, 13, 0, this), true, selected.displayName);
                }
                GameState.activeDialog = parentPanel;
                return;
            case 13:
                if (selected == null) {
                    return;
                }
                int qty = 0;
                try {
                    // Negative or unparseable input falls back to 1.
                    if ((qty = Integer.parseInt(parentPanel.inputField.getText())) < 0) {
                        qty = 1;
                    }
                } catch (Exception e2) {
                    qty = 1;
                }
                // Looks up the inventory copy by type and level and caps the amount at its stack.
                // If no copy is found, nothing is sent and the menu stays open.
                final GameItem equipped = GameItem.findItem(selected.itemType, selected.level, Player.inventory);
                if (equipped != null) {
                    if (qty > equipped.stack) {
                        qty = equipped.stack;
                    }
                    GameState.closeMenu();
                    Network.getInstance().sendTransaction((byte) 1, selected.level, selected.itemType, qty);
                    return;
                }
                return;
            case 14:
                // Bulk-sell filter that picks only quality 0 items.
                this.selectSellableItems(items);
                return;
            case 15:
                // Bulk-sell filter that also includes quality 1 items.
                this.selectSellableItemsExtended(items);
                return;
            case 16:
                // Reached from the confirmation dialog whose button is resultLabel, after one of
                // the filters above has filled sellableItems.
                sellAllItems();
                return;
            case 17:
                final ObjectList owner = new ObjectList();
                // Offers the two filters, actions 14 and 15.
                owner.add(fontSmall);
                owner.add(fontLarge);
                GameState.menus.show(owner, 2, Strings.labelInfo);
                return;
            case 18:
                if (selected == null) {
                    return;
                }
                Network.getInstance().sendQuery((byte) 1, selected.level, (byte) 0);
                return;
            case 19:
                // Choices 1 to 3 set a mode and choice 4 clears it; all of them lead to action 20.
                final ObjectList img = new ObjectList();
                img.add(new Button(Strings.labelUnit1, 20, 1, this));
                img.add(new Button(Strings.labelUnit2, 20, 2, this));
                img.add(new Button(Strings.labelUnit3, 20, 3, this));
                img.add(new Button(Strings.labelAll, 20, 4, this));
                GameState.showList(Strings.labelSelect, img, false);
                return;
            case 20:
                // Choice 4 stores mode 0 and broadcasts nothing. Mode 1 broadcasts status, mode 2
                // broadcasts live monsters, and mode 3 does both. Log.flush runs after every mode
                // change.
                if (param == 4) {
                    Player.lastMode = 0;
                    Log.flush();
                    GameState.closeMenu();
                    return;
                }
                Player.lastMode = (byte) param;
                Log.flush();
                if (Player.lastMode == 1 || Player.lastMode == 3) {
                    Player.broadcastStatusA((byte) 7);
                }
                if (Player.lastMode == 2 || Player.lastMode == 3) {
                    Player.broadcastAliveMonsters();
                }
                GameState.closeMenu();
                return;
            case 21:
                if (selected == null) {
                    return;
                }
                // A stack of one is sent at once. A larger stack gets a dialog whose first button
                // sends the whole stack through action 22 and whose second leads to action 12.
                if (selected.stack == 1) {
                    Network.getInstance().sendTransaction((byte) 1, selected.level, selected.itemType, 1);
                } else {
                    final ObjectList list = new ObjectList();
                    list.add(new Button(Strings.labelAllItems, 22, 0, this));
                    list.add(new Button(Strings.labelCancel, 12, 0, this));
                    GameState.showDialog(Strings.labelItemTitle + selected.displayName, list, true, selected.baseName);
                }
                return;
            case 22:
                if (selected == null) {
                    return;
                }
                // Only param 0 sends, using the full stack size; the menu closes either way.
                if (param == 0) {
                    Network.getInstance().sendTransaction((byte) 1, selected.level, selected.itemType, selected.stack);
                }
                GameState.closeMenu();
                return;
            case 23:
                final ObjectList co = new ObjectList();
                // These three buttons lead to action 28 with param 0, action 28 with param 1, and
                // action 19.
                co.add(dropButton);
                co.add(equipButton);
                co.add(upgradeButton);
                GameState.menus.show(co, 2, Strings.labelStatus);
                return;
            case 24:
                final ObjectList sellAllMenu = new ObjectList();
                // sellAllButton carries action 26 with param 1, and confirmButton, in action 25,
                // carries param 0.
                sellAllMenu.add(sellAllButton);
                GameState.menus.show(sellAllMenu, 2, Strings.labelStatus);
                return;
            case 25:
                final ObjectList confirmMenu = new ObjectList();
                confirmMenu.add(confirmButton);
                GameState.menus.show(confirmMenu, 2, Strings.labelStatus);
                return;
            case 26:
                if (selected == null) {
                    return;
                }
                // Type 3 items skip the input and go straight to action 8 with quantity 1. Other
                // items get an input whose OK button reaches action 8 with the same param.
                if (selected.itemType == 3) {
                    this.handleAction(8, param);
                } else {
                    if (param == 0) {
                        parentPanel = GameState.showInput(Strings.labelEnterQty, new Button(Strings.labelYes, 8, 0, this), true, selected.displayName);
                    } else {
                        parentPanel = GameState.showInput(Strings.labelEnterQty, new Button(Strings.labelNo, 8, 1, this), true, selected.displayName);
                    }
                    GameState.activeDialog = parentPanel;
                }
                return;
            case 27:
                if (selected == null) {
                    return;
                }
                if (selected.itemType == 3) {
                    // Type 3 items send one unit at once; others ask for an amount that action 30
                    // sends with param 1.
                    Network.getInstance().sendItemAction((byte) 10, ownerId, selected.level, selected.itemType, (short) 1);
                } else {
                    parentPanel = GameState.showInput(
                        Strings.labelEnterQty, 
                        new Button(Strings.labelYes, 30, 1, this), 
                        true, 
                        selected.displayName
                    );
                    GameState.activeDialog = parentPanel;
                }
                return;
            case 28:
                // param 0 broadcasts status and param 1 broadcasts live monsters; any other param
                // does nothing.
                if (param == 0) {
                    Player.broadcastStatusA((byte) 7);
                }
                if (param == 1) {
                    Player.broadcastAliveMonsters();
                }
                return;
            case 29:
                // Asks for a price that action 30 handles with param 0, without needing a selected
                // item.
                parentPanel = GameState.showInput(
                    Strings.labelEnterPrice, 
                    new Button(Strings.labelYes, 30, 0, this), 
                    true, 
                    Strings.labelUnit
                );
                GameState.activeDialog = parentPanel;
                return;
            case 30:
                int amount = 0;
                try {
                    // Negative or unparseable input becomes 1, and the amount is cast to short
                    // when sent.
                    if ((amount = Integer.parseInt(parentPanel.inputField.getText())) < 0) {
                        amount = 1;
                    }
                } catch (Exception e) {
                    amount = 1;
                }
                if (param == 0) {
                    // With param 0 the amount goes out with fixed level 0 and type 4 instead of
                    // the selected item's values.
                    Network.getInstance().sendItemAction((byte) 10, ownerId, (short) 0, (byte) 4, (short) amount);
                    return;
                }
                if (selected == null) {
                    return;
                }
                Network.getInstance().sendItemAction((byte) 10, ownerId, selected.level, selected.itemType, (short) amount);
                return;
            case 31:
                // show the hint once and remember that it was shown
                if (GameState.subItemsShown == 0) {
                    GameState.showMessage(Strings.msgSubItem);
                    try {
                        MathUtil.saveData("SUB_SSITEM", new byte[] {1});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    GameState.subItemsShown = 1;
                }
                if (selected != null) {
                    // reference may be null, in which case the toggle is skipped.
                    final GameItem reference = (GameItem) ((Enemy) GameScreen.world).monsterMap.get(String.valueOf(selected.refId));
                    if (reference == null) {
                        return;
                    }
                    // param 0 shows the reference item's enchant description, and param 1 shows
                    // the base description. The label then shows the other value, and actionArg is
                    // flipped between 1 and 0 so the two branches alternate.
                    if (param == 0) {
                        selectedUpgrade = reference.enchant;
                        selectedInfo = GameItem.describeUpgrade(selected, selectedUpgrade);
                        bonusLabel.text = "  +" + selected.enchant;
                        bonusLabel.actionArg = 1;
                    } else if (param == 1) {
                        selectedUpgrade = 0;
                        selectedInfo = GameItem.describeItem(selected);
                        bonusLabel.text = "  +" + reference.enchant;
                        bonusLabel.actionArg = 0;
                    }
                }
                return;
            default:
                return;
        }
    }
    
    /**
     * Sends kind 0 with quantity 1 for each listed item, one call per item, then closes the menu.
     */
    private static void sellAllItems() {
        for (int i = 0; i < sellableItems.size(); ++i) {
            final GameItem item = (GameItem)sellableItems.get(i);
            Network.getInstance().sendTransaction((byte) 0, item.level, item.itemType, (short) 1);
        }
        GameState.closeMenu();
    }
    
    private static void selectSellableItems(final ObjectList items) {
        sellableItems.clear();
        for (int i = 0; i < items.size(); ++i) {
            final GameItem item;
            // Only type 3 items of quality 0 whose refId is between 0 and 5 are collected.
            if ((item = (GameItem)items.get(i)).itemType == 3 && item.quality == 0 && item.refId >= 0 && item.refId <= 5) {
                sellableItems.add(item);
            }
        }
        if (sellableItems.size() > 0) {
            // The dialog shows the count found, and its button resultLabel leads to action 16.
            GameState.showDialog(
                Strings.labelSell + sellableItems.size() + " " + Strings.labelPieces + " " + Strings.labelSmall + "?", 
                resultLabel, 
                true
            );
        } else {
            GameState.showMessage(Strings.msgNothingToSell);
        }
    }
    
    private static void selectSellableItemsExtended(final ObjectList items) {
        sellableItems.clear();
        for (int i = 0; i < items.size(); ++i) {
            final GameItem item;
            if ((item = (GameItem)items.get(i)).itemType == 3 && (item
                .quality == 0 || item.quality == 1) && item.refId >= 0 && item.refId <= 5) {
                sellableItems.add(item);
            }
        }
        if (sellableItems.size() > 0) {
            GameState.showDialog(
                Strings.labelSell + sellableItems.size() + " " + Strings.labelPieces + " " + Strings.labelLarge + "?", 
                resultLabel, 
                true
            );
        } else {
            GameState.showMessage(Strings.msgNothingExtended);
        }
    }
    
    @Override
    public final ObjectList createItems() {
        ObjectList o = null;
        GameItem item;
        // Takes the entry at selectedIndex and makes it the selection. A null entry returns null
        // and leaves the previous selection in place.
        if ((item = (GameItem)items.get(super.selectedIndex)) != null) {
            selected = item;
            o = selected.getSubItems(mode7);
            if (mode7 == 0) {
                selectedInfo = GameItem.describeItem(selected);
            }
            if (mode7 == 5) {
                // In mode 5 the item panel is always offered, even when the item has no sub-items
                // of its own.
                if (o == null) {
                    o = new ObjectList();
                }
                o.add(itemPanel);
            }
        }
        return o;
    }
    
    @Override
    public final void afterSelection() {
        selectedUpgrade = 0;
        // The bonus label is only considered for type 3 items whose requirement matches the
        // world's current id or is 0 or less.
        if (selected != null && selected.itemType == 3 && (selected.requirement == ((Enemy) GameScreen.world).currentId || selected.requirement <= 0)) {
            final GameItem gameItem = (GameItem)((Enemy) GameScreen.world).monsterMap.get(String.valueOf(selected.refId));
            // A new label is built only when the item's enchant differs from the reference entry
            // looked up by refId. Otherwise an existing label is moved off-screen to -50, -50 with
            // empty text.
            if (selected != null && gameItem != null && selected.enchant != gameItem.enchant) {
                bonusLabel = new Button(Strings.labelBonus, 31, 0, this);
                // Vertical offset of the selected entry inside its row, used to place the label
                // near the item.
                final int rowOffset = selected.rowHeight - selected.height;
                bonusLabel.setLayout(super.posX + selected.startX - 10, super.posY + rowOffset - 10, DebugLog.defaultFont, "  +" + gameItem.enchant);
                return;
            }
            if (bonusLabel != null) {
                bonusLabel.setLayout(-50, -50, DebugLog.defaultFont, "");
            }
        } else {
            if (bonusLabel != null) {
                bonusLabel.setLayout(-50, -50, DebugLog.defaultFont, "");
            }
        }
    }
    
    @Override
    public final void setRowY(final int count) {
        super.lastIndex = count;
        // Scroll range is the total row height minus the visible height plus padding. For example,
        // 10 items in 4 columns make 3 rows; with a row height of 30, listHeight 60 and padding 4,
        // the range is 90 - 60 + 4 = 34.
        final int n = ((super.lastIndex - 1) / ShopGrid.columns + 1) * Panel4.rowHeight - listHeight + super.padding;
        super.scroller = new DragScroller(((Panel4)this).originX, ((Panel4)this).originY, listLeft, listHeight, 0, 0, n, true);
        // Draws a bar listHeight minus twice the padding tall, starting listLeft plus padding to
        // the right of the origin.
        FlyingSprite.drawBar(((Panel4)this).originX + listLeft + super.padding, ((Panel4)this).originY + super.padding / 2, listHeight - (super.padding << 1), -7967666);
    }
    
    /**
     * Sets sellableItems to null, so initStatics has to run again before either bulk-sell filter
     * is used.
     */
    public static void clearStatics() {
        resultLabel = null;
        fontSmall = null;
        fontLarge = null;
        maxQuantity = 0;
        maxPrice = 0;
        unitPrice = 0;
        selectedQuantity = 0;
        sellableItems = null;
        selectedUpgrade = 0;
    }
}
