/*
 * Builds the inventory tab's buttons according to tabMode and runs every press through
 * handleAction. Each Button is created with an action number, an optional sub-action and this tab,
 * and these match the cases of handleAction. createItemList sets selected from the row at
 * selectedIndex and returns that item's sub-buttons. The cases then open lists, menus, quantity
 * inputs or confirmations whose buttons lead to a later case, or they send item and entity
 * requests through Network. The amount typed in one step is kept in the static quantity and read
 * by the next, so the flow 26, 8, 9 must run in that order. The batch selection and the shared
 * buttons are static and are reset by cinitclone and clears.
 */
package game4;

import game4.com.silvershield.onepiece.GameMidlet;

public final class InventoryTab extends ShopTab {

    // ───────────────────── fields ─────────────────────
    private byte   tabMode;
    public Button  buyButton;
    public Button  useButton;
    public Button  equipButton;
    public Button  sellOneButton;
    public Button  sellAllButton;
    public Button  upgradeButton;
    public Button  repairButton;
    public Button  combineButton;
    private Button  sortButton;
    private Button modeAButton;
    public Button backButton;
    public Button slotButtonA;
    public Button slotButtonB;
    public Button mergeButton;
    private Button modeBButton;
    private Button packButton;
    /**
     * Static, so every call to createButtons outside modes 4 and 5 replaces this button and the
     * one below. Both end up bound to whichever tab built its buttons last.
     */
    public static Button selectAllButton;
    public static Button deselectAllButton;
    /**
     * OK target of both batch confirmations. It leads to case 16, which sends every entry of
     * selectedItems.
     */
    private static Button confirmTarget;
    /**
     * Pricing inputs for case 8. Type 3 items use unitCost and are capped at maxCost; other items
     * multiply quantity by costFactor.
     */
    public static short unitCost;
    public static short maxCost;
    public static short costFactor;
    /**
     * Written by case 8 and read by case 9 once the confirmation is accepted. cinitclone sets it
     * to 1 and clears sets it to 0.
     */
    private static short quantity;
    /**
     * Filled by selectSellableItems or selectMergeableItems and sent by applySelected. Each fill
     * clears it first.
     */
    private static ObjectList selectedItems;
    /**
     * Plus level shown by the case 31 preview. onSelectionDrawn resets it to 0 on every call.
     */
    public static int upgradeLevel;
    // ───────────────────── constructor ─────────────────────
    public InventoryTab(String title, ObjectList items, byte tabMode, int columnCount) {
        super(title, items, AutoPlayer.maxSize, columnCount);
        // tabMode decides which buttons createButtons builds and is passed to getSubItems. Mode 0
        // also refreshes infoSlots, and mode 5 appends the pack button.
        this.tabMode = tabMode;
        sortMode = 0;
    }

    // ───────────────────── setters ─────────────────────
    public final void setTabMode(byte mode) {
        // Only stores the mode. Buttons already built are left as they are, so createButtons has
        // to run again for them to match the new mode.
        tabMode = mode;
    }

    // ───────────────────── button creation ─────────────────────
    public final void createButtons() {
        // Mode 4 gets a select button plus activeSlot, mode 5 gets the merge button, activeSlot
        // and the pack button, and every other mode gets the full set. Every mode assigns
        // activeSlot with action 10, which opens the sub-list of the selected row.
        if (tabMode == 4) {
            // Mode 4
            buyButton = new Button(Strings.labelSelect, 0, this);
            activeSlot = new Button(Strings.labelMore, 10, this);
        } else if (tabMode == 5) {
            // Mode 5: adds the pack button
            mergeButton = new Button(Strings.labelYes, 27, this);
            activeSlot = new Button(Strings.labelMore, 10, this);
            packButton = new Button(Strings.labelPrice, 29, this);
        } else {
            // All other modes
            buyButton      = new Button(Strings.labelSelect, 0, this);
            useButton      = new Button(Strings.titleList, 1, this);
            equipButton    = new Button(Strings.labelSelect, 7, this);
            sellAllButton  = new Button(Strings.labelYes, 26, 0, this);
            sellOneButton  = new Button(Strings.labelNo, 26, 1, this);
            combineButton  = new Button(Strings.labelStack, 17, this);
            upgradeButton  = new Button(Strings.labelConfirm, 11, 0, this);
            repairButton   = new Button(Strings.labelConfirm, 21, 0, this);
            activeSlot     = new Button(Strings.labelMore, 10, this);
            new Button(Strings.labelSend, 18, this);
            sortButton     = new Button(Strings.labelOptions, 19, this);
            modeAButton    = new Button(Strings.labelLeft, 28, 0, this);
            modeBButton    = new Button(Strings.labelRight, 28, 1, this);
            backButton     = new Button(Strings.labelMenu, 23, this);
            slotButtonA    = new Button(Strings.labelMore, 24, this);
            slotButtonB    = new Button(Strings.labelMore, 25, this);
            selectAllButton   = new Button(Strings.wordSell, 14, this);
            deselectAllButton = new Button(Strings.wordMerge, 15, this);
            confirmTarget     = new Button(Strings.labelYes, 16, this);
            // Action 31 toggles the upgrade preview. onSelectionDrawn later replaces this label
            // with a new one and moves it.
            detailLabel = new Button(Strings.labelDetail, 31, this);
        }
    }

    // ───────────────────── action handler ─────────────────────
    public final void handleAction(int action, int subAction) {
        // action picks the case and subAction carries the variant chosen on the pressed button,
        // such as a slot index, sell one or sell all, or an option number. A case that opens a
        // dialog gives its buttons the action of the follow-up case, so a multi-step flow is a
        // chain of calls back into this method.
        ObjectList list;

        switch (action) {

            // ── Clear the state of a selected type 4 or 8 item ──
            case 0:
                // Only item types 4 and 8 have their state cleared. For any other selection the
                // press does nothing.
                if (selected != null && (selected.type == 4 || selected.type == 8)) {
                    selected.clearState();
                    return;
                }
                break;

            // ── Open level sub-menu ──
            case 1:
                list = new ObjectList();
                // Builds two buttons, for i = 3 and i = 4, each with i as its sub-action for case
                // 2. In simple mode the label number is i + 1, giving 4 and 5. With level names it
                // is levelNames[i]. Otherwise it is (i << 1) + 1, giving 7 and 9.
                for (int i = 3; i < 5; i++) {
                    Button levelButton;
                    if (GameState.simpleMode)
                        levelButton = new Button(
                            new StringBuffer(String.valueOf(Strings.labelLevel)).append(" ").append(i + 1).toString(),
                            2, i, this);
                    else if (Settings.useLevelNames)
                        levelButton = new Button(
                            new StringBuffer(String.valueOf(Strings.labelLevel)).append(" ").append(Strings.levelNames[i]).toString(),
                            2, i, this);
                    else
                        levelButton = new Button(
                            new StringBuffer(String.valueOf(Strings.labelLevel)).append(" ").append((i << 1) + 1).toString(),
                            2, i, this);
                    list.add(levelButton);
                }
                GameState.dialogs.showList(list, 2, Strings.titleList);
                return;

            // ── Assign selected item to an auto-player slot ──
            case 2:
                // subAction is the index chosen in case 1, 3 or 4. The slot is only set for a type
                // 4 selection, and ChatManager.cooldown is set to 100 afterwards.
                if (selected != null && selected.type == 4) {
                    AutoPlayer.setSlot(subAction, null, selected);
                    ChatManager.cooldown = 100;
                    return;
                }
                break;

            // ── Request item info ──
            case 7:
                if (selected == null) {
                    return;
                }
                Network.getInstance().requestItemInfo(selected.itemId, selected.type);
                return;

            // ── Ask for confirmation with the entered quantity ──
            case 8:
                if (selected == null) {
                    return;
                }
                // Type 3 items always use a quantity of 1. Other items read the input panel that
                // case 26 opened; a negative or unparsable entry becomes 1, and the value is then
                // clamped to the stack count.
                quantity = 1;
                if (selected.type != 3 && parentPanel != null) {
                    try {
                        // The value is cast to short before the negative check, so an entry of
                        // 40000 wraps to -25536 and becomes 1.
                        quantity = (short) Integer.parseInt(parentPanel.inputField.getText());
                        if (quantity < 0) {
                            quantity = 1;
                        }
                    } catch (Exception e) {
                        quantity = 1;
                    }
                    if (quantity > selected.count) {
                        quantity = selected.count;
                    }
                }
                if (subAction == 0) {
                    // Calculate cost
                    int totalCost = 0;
                    if (selected.type == 3) {
                        // This cost ignores quantity. Example: frameIndex 2, defenseBonus 25 and
                        // unitCost 10 give 30 + (4 + 2 + 1) * 10 = 100, which is then capped at
                        // maxCost.
                        totalCost = 30 + (selected.frameIndex * 2 + selected.defenseBonus / 10 + 1) * unitCost;
                        if (totalCost > maxCost) {
                            totalCost = maxCost;
                        }
                    } else {
                        // The cost grows linearly: quantity 5 with costFactor 12 gives 60.
                        totalCost = quantity * costFactor;
                    }
                    String sellMsg = GameMidlet.format(
                        Strings.fmtSell,
                        new String[]{
                            new StringBuffer(String.valueOf(quantity)).toString(),
                            selected.name,
                            new StringBuffer(String.valueOf(totalCost)).toString(),
                            Strings.textUnit
                        });
                    // The Yes button carries action 9 with sub-action 0, so accepting sends the
                    // stored quantity.
                    GameState.openConfirm(sellMsg, new Button(Strings.labelYes, 9, 0, this), true);
                    return;
                } else {
                    // For sub-action 1 no cost is computed. The message shows only the quantity
                    // and the name, and its button leads to case 9 with sub-action 1.
                    String sellAllMsg = GameMidlet.format(
                        Strings.fmtSellAll,
                        new String[]{
                            new StringBuffer().append(quantity).toString(),
                            selected.name
                        });
                    GameState.openConfirm(sellAllMsg,
                        new Button(Strings.labelNo, 9, 1, this), true);
                    return;
                }

            // ── Send item action with the chosen quantity ──
            case 9:
                if (selected == null) {
                    return;
                }
                // The sub-action from case 8 is sent as the action byte, and quantity is the
                // static value saved by case 8. If case 8 did not run first, the value left by
                // cinitclone or an earlier send is used.
                Network.getInstance().sendItemAction((byte) subAction, selected.itemId, selected.type, quantity);
                GameState.closeDialog();
                return;

            // ── Show dynamic item sub-list ──
            case 10:
                // createItemList also makes the row at selectedIndex the current selection. A null
                // result opens no dialog.
                list = createItemList();
                if (list != null) {
                    GameState.dialogs.showList(list, 2, Strings.titleSelect);
                    return;
                }
                return;

            // ── Send single item action ──
            case 11:
                if (selected == null) {
                    return;
                }
                // Always sends action byte 1 with a quantity of 1.
                Network.getInstance().sendItemAction((byte) 1, selected.itemId, selected.type, 1);
                return;

            // ── Send action directly or ask for a quantity ──
            case 12:
                // The dialog is closed before the null check, so the press dismisses it even when
                // nothing is selected.
                GameState.closeDialog();
                if (selected == null) {
                    return;
                }
                // A single item is sent at once. A larger stack opens a quantity input whose
                // confirm button leads to case 13.
                if (selected.count == 1) {
                    Network.getInstance().sendItemAction((byte) 1, selected.itemId, selected.type, 1);
                } else {
                    parentPanel = GameState.openInput(Strings.titleQuantity,
                        new Button(Strings.labelConfirm, 13, 0, this), true, selected.displayName);
                }
                GameState.activeDialog = parentPanel;
                return;

            // ── Confirm quantity input ──
            case 13:
                if (selected == null) {
                    return;
                }
                int qty = 0;
                try {
                    // Unlike case 8 there is no short cast here. A negative or unparsable entry
                    // still becomes 1.
                    qty = Integer.parseInt(parentPanel.inputField.getText());
                    if (qty < 0) {
                        qty = 1;
                    }
                } catch (Exception e) {
                    qty = 1;
                }
                // Looks the item up again by type and id in AutoPlayer.inventoryList, so the clamp
                // uses the current stack. If no match is found nothing is sent and the input stays
                // open.
                Item found = Item.findByTypeAndId(selected.type, selected.itemId, AutoPlayer.inventoryList);
                if (found != null) {
                    // Clamp to the stack count of the item found in the inventory
                    if (qty > found.count) {
                        qty = found.count;
                    }
                    GameState.closeDialog();
                    Network.getInstance().sendItemAction((byte) 1, selected.itemId, selected.type, qty);
                    return;
                }
                return;

            // ── Collect sellable items and ask for confirmation ──
            case 14:
                // Both batch flows end in the confirmTarget button, which leads to case 16.
                selectSellableItems(items);
                return;

            // ── Collect mergeable items and ask for confirmation ──
            case 15:
                selectMergeableItems(items);
                return;

            // ── Confirm batch operation ──
            case 16:
                applySelected();
                return;

            // ── Show batch-operation sub-menu ──
            case 17:
                // The two batch buttons lead to cases 14 and 15.
                list = new ObjectList();
                list.add(selectAllButton);
                list.add(deselectAllButton);
                GameState.dialogs.showList(list, 2, Strings.labelStack);
                return;

            // ── Send item request ──
            case 18:
                if (selected == null) {
                    return;
                }
                // Sends fixed bytes 1 and 0 with the item id. No quantity is sent.
                Network.getInstance().sendItemRequest((byte) 1, selected.itemId, (byte) 0);
                return;

            // ── Show options menu ──
            case 19:
                list = new ObjectList();
                // Sub-actions 1 to 4 go to case 20.
                list.add(new Button(Strings.labelSmall, 20, 1, this));
                list.add(new Button(Strings.labelMedium, 20, 2, this));
                list.add(new Button(Strings.labelLarge, 20, 3, this));
                list.add(new Button(Strings.labelAll, 20, 4, this));
                GameState.openMenu(Strings.titleMenu, list, false);
                return;

            // ── Apply chosen option and reload the map ──
            case 20:
                // Sub-action 4 sets flagB to 0 and only reloads. For 1 to 3, flagB is stored and
                // the map reloaded first. Then 1 runs useAllHelpers, 2 runs useInventoryHelpers,
                // and 3 runs both in that order.
                if (subAction == 4) {
                    AutoPlayer.flagB = 0;
                    MapLoader.reload();
                    GameState.closeDialog();
                    return;
                }
                AutoPlayer.flagB = (byte) subAction;
                MapLoader.reload();
                if (AutoPlayer.flagB == 1 || AutoPlayer.flagB == 3) {
                    AutoPlayer.useAllHelpers((byte) 7);
                }
                if (AutoPlayer.flagB == 2 || AutoPlayer.flagB == 3) {
                    AutoPlayer.useInventoryHelpers();
                }
                GameState.closeDialog();
                return;

            // ── Send action directly or ask for confirmation ──
            case 21:
                if (selected == null) {
                    return;
                }
                // A single item is sent straight away. Otherwise a menu offers case 22, which
                // sends the whole stack, or case 12, which asks for a quantity.
                if (selected.count == 1) {
                    Network.getInstance().sendItemAction((byte) 1, selected.itemId, selected.type, 1);
                    return;
                } else {
                    list = new ObjectList();
                    list.add(new Button(Strings.labelYesConfirm, 22, 0, this));
                    list.add(new Button(Strings.labelNoCancel, 12, 0, this));
                    GameState.openMenu(
                        new StringBuffer(String.valueOf(Strings.fmtConfirm)).append(selected.displayName).toString(),
                        list, true, selected.name);
                    return;
                }

            // ── Send action for the whole stack ──
            case 22:
                if (selected == null) {
                    return;
                }
                // Only sub-action 0 sends, and it sends the full selected.count. Any other
                // sub-action just closes the dialog.
                if (subAction == 0) {
                    Network.getInstance().sendItemAction((byte) 1, selected.itemId, selected.type, selected.count);
                }
                GameState.closeDialog();
                return;

            // ── Show mode options ──
            case 23:
                list = new ObjectList();
                // The two mode buttons lead to case 28 and the sort button to case 19.
                list.add(modeAButton);
                list.add(modeBButton);
                list.add(sortButton);
                GameState.dialogs.showList(list, 2, Strings.titleSelect);
                return;

            // ── Show sub-list ──
            case 24:
                list = new ObjectList();
                // sellOneButton leads to case 26 with sub-action 1.
                list.add(sellOneButton);
                GameState.dialogs.showList(list, 2, Strings.titleSelect);
                return;

            // ── Show sub-list ──
            case 25:
                list = new ObjectList();
                // sellAllButton leads to case 26 with sub-action 0.
                list.add(sellAllButton);
                GameState.dialogs.showList(list, 2, Strings.titleSelect);
                return;

            // ── Ask for a quantity ──
            case 26:
                if (selected == null) {
                    return;
                }
                // Type 3 items skip the input and go straight to action 8.
                if (selected.type == 3) {
                    // The same subAction is passed on, so case 8 still picks the matching
                    // confirmation.
                    handleAction(8, subAction);
                    return;
                }
                // The input panel is kept in parentPanel so that case 8 can read its text when the
                // button is pressed.
                if (subAction == 0) {
                    parentPanel = GameState.openInput(Strings.titleQuantity,
                        new Button(Strings.labelYes, 8, 0, this), true, selected.displayName);
                } else {
                    parentPanel = GameState.openInput(Strings.titleQuantity,
                        new Button(Strings.labelNo, 8, 1, this), true, selected.displayName);
                }
                GameState.activeDialog = parentPanel;
                return;

            // ── Entity action with the selected item ──
            case 27:
                if (selected == null) {
                    return;
                }
                // Type 3 items are sent at once with a quantity of 1. Other items open an input
                // that leads to case 30 with sub-action 1, which sends the typed amount with this
                // item.
                if (selected.type == 3) {
                    Network.getInstance().sendEntityAction((byte) 10, entityId, selected.itemId, selected.type, (short) 1);
                } else {
                    parentPanel = GameState.openInput(Strings.titleQuantity,
                        new Button(Strings.labelYes, 30, 1, this), true, selected.displayName);
                    GameState.activeDialog = parentPanel;
                }
                return;

            // ── Run helpers (left/right) ──
            case 28:
                // Sub-action 0 runs useAllHelpers and 1 runs useInventoryHelpers. Any other value
                // does nothing.
                if (subAction == 0) {
                    AutoPlayer.useAllHelpers((byte) 7);
                }
                if (subAction == 1) {
                    AutoPlayer.useInventoryHelpers();
                }
                return;

            // ── Input pack quantity ──
            case 29:
                // Leads to case 30 with sub-action 0, which sends the amount without referring to
                // selected.
                parentPanel = GameState.openInput(Strings.titleEnterAmount,
                    new Button(Strings.labelYes, 30, 0, this), true, Strings.textUnit);
                GameState.activeDialog = parentPanel;
                return;

            // ── Confirm pack quantity ──
            case 30:
                // A negative or unparsable entry becomes 1, and there is no upper clamp. The int
                // is cast to short when sent, so a value above 32767 wraps.
                int packQty = 0;
                try {
                    packQty = Integer.parseInt(parentPanel.inputField.getText());
                    if (packQty < 0) {
                        packQty = 1;
                    }
                } catch (Exception e) {
                    packQty = 1;
                }
                if (subAction == 0) {
                    // Sub-action 0 sends item id 0 with type 4 and the typed amount.
                    Network.getInstance().sendEntityAction((byte) 10, entityId, (short) 0, (byte) 4, (short) packQty);
                    return;
                }
                if (selected == null) {
                    return;
                }
                Network.getInstance().sendEntityAction((byte) 10, entityId, selected.itemId, selected.type, (short) packQty);
                return;

            // ── Toggle upgrade level preview, showing the tip once ──
            case 31:
                // A tipShown of 0 means the start message has not been shown yet. The message is
                // shown, a one-byte flag is saved, and tipShown becomes 1 so later presses skip
                // this block. A save failure only prints the stack trace.
                if (GameState.tipShown == 0) {
                    GameState.showMessage(Strings.msgUpgradeStart);
                    try {
                        MathUtil.saveData("SUB_SSITEM", new byte[]{1});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    GameState.tipShown = 1;
                }
                // The player's item table is keyed by the decimal string of linkedId, the same
                // lookup that onSelectionDrawn uses.
                if (selected != null) {
                    // Item from the player's item table with the same linked id
                    Item actualItem = (Item) ((Actor) GameScreen.mainPlayer).itemTable.get(new StringBuffer().append(selected.linkedId).toString());
                    // Sub-action 0 turns the preview on: upgradeLevel takes the owned item's plus
                    // level, and the diff is built at that level. The label then shows selected's
                    // own level with kindIndex 1.
                    if (subAction == 0) {
                        upgradeLevel = actualItem.plusLevel;
                        infoSlots = Item.buildUpgradeDiffAt(selected, upgradeLevel);
                        detailLabel.label = new StringBuffer("  +").append(selected.plusLevel).toString();
                        detailLabel.kindIndex = 1;
                    } else if (subAction == 1) {
                        // Sub-action 1 restores the plain diff at level 0. The label shows the
                        // owned item's level with kindIndex 0.
                        upgradeLevel = 0;
                        infoSlots = Item.buildUpgradeDiff(selected);
                        detailLabel.label = new StringBuffer("  +").append(actualItem.plusLevel).toString();
                        detailLabel.kindIndex = 0;
                    }
                }
            // Case 31 falls through to here. So do unknown actions and cases that break, such as 0
            // or 2 when the selection does not qualify; none of these has any further effect.
            default:
                return;
        }
    }

    // ───────────────────── private helpers ─────────────────────
    private static void applySelected() {
        // Sends action byte 0 with a quantity of 1 for each gathered item, one request per item,
        // then closes the confirmation. The list is left filled until the next selection clears
        // it.
        for (int i = 0; i < selectedItems.size(); i++) {
            Item item = (Item) selectedItems.get(i);
            Network.getInstance().sendItemAction((byte) 0, item.itemId, item.type, (short) 1);
        }
        GameState.closeDialog();
    }

    /**
     * Gathers type 3 items with frameIndex 0 and linkedId 0 to 5. A non-empty batch opens a
     * confirmation that shows the count and uses confirmTarget as its OK button; an empty batch
     * shows a message instead.
     */
    private static void selectSellableItems(ObjectList items) {
        selectedItems.clear();
        for (int i = 0; i < items.size(); i++) {
            Item item = (Item) items.get(i);
            if (item.type == 3 && item.frameIndex == 0
                && item.linkedId >= 0 && item.linkedId <= 5) {
                selectedItems.add(item);
            }
        }
        if (selectedItems.size() > 0) {
            GameState.openConfirm(
                new StringBuffer(String.valueOf(Strings.msgPrefix))
                    .append(selectedItems.size())
                    .append(" ").append(Strings.wordItems)
                    .append(" ").append(Strings.wordSell)
                    .append("?").toString(),
                confirmTarget, true);
        } else {
            GameState.showMessage(Strings.msgNoSell);
        }
    }

    /**
     * Same as selectSellableItems but also accepts frameIndex 1. Items with frameIndex 0, 1 and 2,
     * all with linkedId 3, yield a batch of 2.
     */
    private static void selectMergeableItems(ObjectList items) {
        selectedItems.clear();
        for (int i = 0; i < items.size(); i++) {
            Item item = (Item) items.get(i);
            if (item.type == 3
                && (item.frameIndex == 0 || item.frameIndex == 1)
                && item.linkedId >= 0 && item.linkedId <= 5) {
                selectedItems.add(item);
            }
        }
        if (selectedItems.size() > 0) {
            GameState.openConfirm(
                new StringBuffer(String.valueOf(Strings.msgPrefix))
                    .append(selectedItems.size())
                    .append(" ").append(Strings.wordItems)
                    .append(" ").append(Strings.wordMerge)
                    .append("?").toString(),
                confirmTarget, true);
        } else {
            GameState.showMessage(Strings.msgNoMerge);
        }
    }

    // ───────────────────── dynamic list creation ─────────────────────
    public final ObjectList createItemList() {
        // Makes the row at selectedIndex the selection and returns its sub-buttons for tabMode. If
        // the row yields null, selected keeps its previous value and null is returned. In mode 5
        // the pack button is appended, creating a new list when the item returned none, so a
        // selected row always gives at least one entry.
        ObjectList result = null;
        Item item = (Item) items.get(selectedIndex);
        if (item != null) {
            selected = item;
            result = selected.getSubItems(tabMode);
            if (tabMode == 0) {
                infoSlots = Item.buildUpgradeDiff(selected);
            }
            // Mode 5: append pack button
            if (tabMode == 5) {
                if (result == null) {
                    result = new ObjectList();
                }
                result.add(packButton);
            }
        }
        return result;
    }

    // ───────────────────── detail label placement ─────────────────────
    public final void onSelectionDrawn() {
        // Shows detailLabel only for a type 3 selection owned by the main player, or with ownerId
        // 0 or below, whose plus level differs from the table entry with the same linkedId. In
        // that case the label is rebuilt with action 31, sub-action 0 and placed by the panel
        // corner. Otherwise it is parked at -50, -50 with an empty label.
        upgradeLevel = 0;
        if (selected != null && selected.type == 3
            && (selected.ownerId == ((Actor) GameScreen.mainPlayer).playerId || selected.ownerId <= 0)) {
            Item actualItem = (Item) ((Actor) GameScreen.mainPlayer).itemTable.get(new StringBuffer().append(selected.linkedId).toString());
            if (selected != null && actualItem != null && selected.plusLevel != actualItem.plusLevel) {
                detailLabel = new Button(Strings.labelDetail, 31, 0, this);
                // The label follows the scroll. Example: panelHeight 120 and scrollOffset 40 give
                // y = 80, placing it at posY + 70 and posX + panelWidth - 10.
                int y = selected.panelHeight - selected.scrollOffset;
                detailLabel.place(posX + selected.panelWidth - 10,
                    posY + y - 10, Widget.nullImage,
                    new StringBuffer("  +").append(actualItem.plusLevel).toString());
                return;
            }
            if (detailLabel != null) {
                detailLabel.place(-50, -50, Widget.nullImage, "");
            }
            return;
        }
        if (detailLabel != null) {
            detailLabel.place(-50, -50, Widget.nullImage, "");
        }
    }

    /**
     * Stores the row count, rebuilds the scroller with a limit derived from it, and draws a bar
     * across the content width inside the padding.
     */
    public final void drawRow(int count) {
        this.rowCount = count;
        // (rowCount - 1) / columnCount + 1 is a ceiling division. For example, 7 items in 3
        // columns give 3 rows, so the limit is 3 * rowHeight - contentWidth + padding. A count of
        // 0 still gives 1 row, because -1 / 3 is 0 in Java.
        int scrollLimit = ((rowCount - 1) / ShopTab.columnCount + 1)
            * ActorBase.rowHeight - contentWidth + padding;
        super.scroller = new ScrollDragger(
            ((ActorBase) this).originX, ((ActorBase) this).originY,
            contentX, contentWidth, 0, 0, scrollLimit, true);
        Projectile.drawBar(((ActorBase) this).originX + contentX + padding,
            ((ActorBase) this).originY + padding / 2,
            contentWidth - (padding << 1), -7967666);
    }

    // ───────────────────── static init / cleanup ─────────────────────
    static {
        // Registers the class under its id and seeds the static state when the class loads.
        Static.regClass(109);
        cinitclone();
    }

    /**
     * Gives quantity its default of 1, creates a fresh batch list and resets upgradeLevel.
     */
    public static void cinitclone() {
        quantity = 1;
        selectedItems = new ObjectList("TabInventory.vecsell");
        upgradeLevel = 0;
    }

    /**
     * Drops the shared buttons and the batch list and zeroes the pricing values. After this,
     * cinitclone must run again before a batch selection, because selectedItems is null.
     */
    public static void clears() {
        selectAllButton = null;
        deselectAllButton = null;
        confirmTarget = null;
        unitCost = 0;
        maxCost = 0;
        costFactor = 0;
        quantity = 0;
        selectedItems = null;
        upgradeLevel = 0;
    }
}
