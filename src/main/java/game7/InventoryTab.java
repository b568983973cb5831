/*
 * Runs an inventory-style list panel built on ShopPanel. buildButtons creates a MenuButton set
 * chosen by mode, and the codes given to each button match the cases of handleCommand. The extra
 * number on paired buttons, such as the two built with 26, matches the n2 branches there.
 * handleCommand turns those codes into popups, quantity prompts and confirmations, and its final
 * steps send requests through Net.instance(). Multi-step flows share state across calls:
 * selectedItem and inputDialog on the panel, and the static sellCount and sellList. A prompt or
 * collect step must therefore run before the step that reads its result. createItems is what sets
 * selectedItem from selectedIndex for the actions that follow.
 */
package game7;

import game7.com.silvershield.onepiece.GameMidlet;

public final class InventoryTab extends ShopPanel
{

    /**
     * The mode is kept here rather than passed to ShopPanel; it picks the button set in
     * buildButtons and the item menu in createItems.
     */
    public InventoryTab(final String s, final ObjectList vec, final byte mode, final int n) {
        super(s, vec, Hero.maxEnergy, n);
        this.mode = mode;
        super.selectionState = 0;
    }
    
    /**
     * Only the stored mode changes; buttons already built keep their earlier set until
     * buildButtons runs again.
     */
    public final void setMode(final byte mode) {
        this.mode = mode;
    }
    
    /**
     * Mode 4 gets use and options buttons, and mode 5 gets OK, options and take. Any other mode
     * gets the full set, including the static bulk buttons. Fields not built for the current mode
     * keep their old value, which is null on a new panel.
     */
    public final void buildButtons() {
        if (this.mode == 4) {
            this.sellButton = new MenuButton(Strings.labelUse, 0, this);
            super.widget = new MenuButton(Strings.labelOptions, 10, this);
        }
        else if (this.mode == 5) {
            this.moveButton = new MenuButton(Strings.labelOk, 27, this);
            super.widget = new MenuButton(Strings.labelOptions, 10, this);
            this.takeButton = new MenuButton(Strings.labelTake, 29, this);
        }
        else {
            this.sellButton = new MenuButton(Strings.labelUse, 0, this);
            this.useButton = new MenuButton(Strings.labelShortcut, 1, this);
            this.dropButton = new MenuButton(Strings.labelUse, 7, this);
            this.sellOneButton = new MenuButton(Strings.labelOk, 26, 0, this);
            this.infoButton = new MenuButton(Strings.labelAlt, 26, 1, this);
            this.repairButton = new MenuButton(Strings.labelBulk, 17, this);
            this.buyButton = new MenuButton(Strings.labelDiscard, 11, 0, this);
            this.buyMoreButton = new MenuButton(Strings.labelDiscard, 21, 0, this);
            super.widget = new MenuButton(Strings.labelOptions, 10, this);
            // built but not kept in a field
            new MenuButton(Strings.labelSend, 18, this);
            this.sortButton = new MenuButton(Strings.labelFilter, 19, this);
            this.equipButton = new MenuButton(Strings.labelBroadcast7, 28, 0, this);
            this.unequipButton = new MenuButton(Strings.labelBroadcast4, 28, 1, this);
            this.upgradeButton = new MenuButton(Strings.labelBroadcastMenu, 23, this);
            this.detailButton = new MenuButton(Strings.labelOptions, 24, this);
            this.closeButton = new MenuButton(Strings.labelOptions, 25, this);
            // These statics are shared by every instance, so each default-mode panel that builds
            // its buttons replaces them with buttons bound to itself.
            InventoryTab.slotButtonA = new MenuButton(Strings.labelBulkA, 14, this);
            InventoryTab.slotButtonB = new MenuButton(Strings.labelBulkB, 15, this);
            InventoryTab.clearAllButton = new MenuButton(Strings.labelOk, 16, this);
            super.compareButton = new MenuButton(Strings.labelCompare, 31, this);
        }
    }
    
    /**
     * n is the action code and n2 the button's extra argument. Cases that act on an item return
     * early when selectedItem is null, so createItems must have picked one first.
     */
    public final void handleCommand(final int n, final int n2) {
        switch (n) {
            case 0: {
                // Only kinds 4 and 8 are used here; any other kind ignores the command.
                if (super.selectedItem != null && (super.selectedItem.kind == 4 || super.selectedItem.kind == 8)) {
                    super.selectedItem.use();
                    return;
                }
                return;
            }
            case 16: {
                this.sellAllItems();
                return;
            }
            case 14: {
                this.collectSellItems(super.shopItems);
                return;
            }
            case 15: {
                this.collectSellItemsByTier(super.shopItems);
                return;
            }
            case 29: {
                // The OK button carries action 30 with argument 0, so the transfer later uses type
                // 0 and kind 4 instead of the selected item.
                super.inputDialog = GameState3.showInput(Strings.titleTakeQuantity, new MenuButton(Strings.labelOk, 30, 0, this), true, Strings.currency);
                GameState3.activeDialog = super.inputDialog;
                return;
            }
            case 30: {
                // Negative or non-numeric text becomes 1, and there is no upper cap here; the
                // short cast keeps only the low 16 bits, so 70000 is sent as 4464.
                int int1 = 0;
                try {
                    int1 = Integer.parseInt(super.inputDialog.textField.getText());
                    if (int1 < 0) {
                        int1 = 1;
                    }
                }
                catch (Exception ex25) {
                    int1 = 1;
                }
                // Argument 0 comes from the prompt opened by action 29, and argument 1 from the
                // prompt action 27 opens for items that are not kind 3.
                if (n2 == 0) {
                    Net.instance().storageTransfer((byte)10, ((PanelBase)this).targetId, (short)0, (byte)4, (short)int1);
                }
                else {
                    if (super.selectedItem == null) {
                        return;
                    }
                    Net.instance().storageTransfer((byte)10, ((PanelBase)this).targetId, super.selectedItem.typeId, super.selectedItem.kind, (short)int1);
                }
                return;
            }
            case 10: {
                // createItems returns null when there is no item at selectedIndex or it has no
                // menu, and then no popup is shown.
                final ObjectList items = this.createItems();
                if (items != null) {
                    GameState3.popup.show(items, 2, Strings.titleOptions);
                }
                return;
            }
            case 26: {
                if (super.selectedItem == null) {
                    return;
                }
                // Kind 3 items skip the quantity prompt and go straight to the confirmation in
                // action 8.
                if (super.selectedItem.kind == 3) {
                    this.handleCommand(8, n2);
                    return;
                }
                else if (n2 == 0) {
                    // Argument 0 leads to the priced confirmation in action 8; argument 1 leads to
                    // the alternate one.
                    super.inputDialog = GameState3.showInput(Strings.titleQuantity, new MenuButton(Strings.labelOk, 8, 0, this), true, super.selectedItem.displayName);
                }
                else {
                    super.inputDialog = GameState3.showInput(Strings.titleQuantity, new MenuButton(Strings.labelAlt, 8, 1, this), true, super.selectedItem.displayName);
                }
                GameState3.activeDialog = super.inputDialog;
                return;
            }
            case 8: {
                if (super.selectedItem == null) {
                    return;
                }
                // sellCount is static and reset on every pass, so kind 3 items, or a call with no
                // prompt open, always use 1.
                InventoryTab.sellCount = 1;
                if (super.selectedItem.kind != 3 && super.inputDialog != null) {
                    try {
                        // Negative or non-numeric text gives 1 and zero is kept; a count above the
                        // stack is cut to the stack, so typing 50 with a stack of 12 gives 12.
                        InventoryTab.sellCount = (short)Integer.parseInt(super.inputDialog.textField.getText());
                        if (InventoryTab.sellCount < 0) {
                            InventoryTab.sellCount = 1;
                        }
                    }
                    catch (Exception ex) {
                        InventoryTab.sellCount = 1;
                    }
                    if (InventoryTab.sellCount > super.selectedItem.stack) {
                        InventoryTab.sellCount = super.selectedItem.stack;
                    }
                }
                if (n2 == 0) {
                    int n3 = 0;
                    int n4;
                    // A kind 3 price is 30 plus (2*slot + level/10 + 1) units, capped at
                    // sellPriceMax. For example, slot 1, level 25 and unit 5 give 30 + 5*5 = 55.
                    // Other kinds cost sellCount times sellPriceStep.
                    if (super.selectedItem.kind == 3) {
                        n4 = 30 + (2 * super.selectedItem.slot + super.selectedItem.level / 10 + 1) * InventoryTab.sellPriceUnit;
                        if (n4 > InventoryTab.sellPriceMax) {
                            n4 = InventoryTab.sellPriceMax;
                        }
                    }
                    else {
                        n4 = InventoryTab.sellCount * InventoryTab.sellPriceStep;
                    }
                    // The argument on the confirm button becomes the request type byte that action
                    // 9 sends: 0 here, 1 in the alternate branch below.
                    final MenuButton ok = new MenuButton(Strings.labelOk, 9, 0, this);
                    GameState3.confirm(GameMidlet.format(Strings.fmtSellConfirm, new String[] { new StringBuffer().append(InventoryTab.sellCount).toString(), super.selectedItem.baseName, new StringBuffer().append(n4).toString(), Strings.currency }), ok, true);
                    return;
                }
                GameState3.confirm(GameMidlet.format(Strings.fmtAltConfirm, new String[] { new StringBuffer().append(InventoryTab.sellCount).toString(), super.selectedItem.baseName }), new MenuButton(Strings.labelAlt, 9, 1, this), true);
                return;
            }
            case 9: {
                if (super.selectedItem == null) {
                    return;
                }
                // Both the type byte (n2) and the amount (sellCount) were fixed by action 8, which
                // must run first.
                Net.instance().itemAction((byte)n2, super.selectedItem.typeId, super.selectedItem.kind, InventoryTab.sellCount);
                GameState3.closeDialog();
                return;
            }
            case 21: {
                if (super.selectedItem == null) {
                    return;
                }
                // A single item is discarded at once with type 1. A larger stack first gets an
                // All/Some choice that leads to action 22 or 12.
                if (super.selectedItem.stack == 1) {
                    Net.instance().itemAction((byte)1, super.selectedItem.typeId, super.selectedItem.kind, 1);
                }
                else {
                    final ObjectList list = new ObjectList();
                    list.add(new MenuButton(Strings.labelAll, 22, 0, this));
                    list.add(new MenuButton(Strings.labelSome, 12, 0, this));
                    GameState3.showChoicesTitled(new StringBuffer().append(Strings.msgDiscardAll).append(super.selectedItem.displayName).toString(), list, true, super.selectedItem.baseName);
                }
                return;
            }
            case 22: {
                if (super.selectedItem == null) {
                    return;
                }
                // Only argument 0 sends the whole stack, but the dialog closes in every case.
                if (n2 == 0) {
                    Net.instance().itemAction((byte)1, super.selectedItem.typeId, super.selectedItem.kind, super.selectedItem.stack);
                }
                GameState3.closeDialog();
                return;
            }
            case 11:
                if (super.selectedItem == null) {
                    return;
                }
                Net.instance().itemAction((byte)1, super.selectedItem.typeId, super.selectedItem.kind, 1);
                return;
            case 12: {
                // The All/Some dialog closes before the quantity prompt may open in its place.
                GameState3.closeDialog();
                if (super.selectedItem == null) {
                    return;
                }
                if (super.selectedItem.stack == 1) {
                    Net.instance().itemAction((byte)1, super.selectedItem.typeId, super.selectedItem.kind, 1);
                }
                else {
                    super.inputDialog = GameState3.showInput(Strings.titleQuantity, new MenuButton(Strings.labelDiscard, 13, 0, this), true, super.selectedItem.displayName);
                }
                GameState3.activeDialog = super.inputDialog;
                return;
            }
            case 13: {
                if (super.selectedItem == null) {
                    return;
                }
                int n5 = 0;
                try {
                    n5 = Integer.parseInt(super.inputDialog.textField.getText());
                    if (n5 < 0) {
                        n5 = 1;
                    }
                }
                catch (Exception ex3) {
                    n5 = 1;
                }
                // The cap comes from the matching item found again in Hero.bag, not from
                // selectedItem; if no match is found there, nothing is sent and the prompt stays
                // open.
                final Item a2 = Item.find(super.selectedItem.kind, super.selectedItem.typeId, Hero.bag);
                if (a2 != null) {
                    if (n5 > a2.stack) {
                        n5 = a2.stack;
                    }
                    GameState3.closeDialog();
                    Net.instance().itemAction((byte)1, super.selectedItem.typeId, super.selectedItem.kind, n5);
                    return;
                }
                return;
            }
            case 7: {
                if (super.selectedItem == null) {
                    return;
                }
                Net.instance().requestUse(super.selectedItem.typeId, super.selectedItem.kind);
                return;
            }
            case 17: {
                final ObjectList list2 = new ObjectList();
                // Offers the two shared bulk buttons, whose actions 14 and 15 collect sellList
                // before confirming.
                list2.add(InventoryTab.slotButtonA);
                list2.add(InventoryTab.slotButtonB);
                GameState3.popup.show(list2, 2, Strings.labelBulk);
                return;
            }
            case 18: {
                if (super.selectedItem == null) {
                    return;
                }
                Net.instance().itemFlag((byte)1, super.selectedItem.typeId, (byte)0);
                return;
            }
            case 19: {
                final ObjectList list3 = new ObjectList();
                list3.add(new MenuButton(Strings.filterOption1, 20, 1, this));
                list3.add(new MenuButton(Strings.filterOption2, 20, 2, this));
                list3.add(new MenuButton(Strings.filterOption3, 20, 3, this));
                list3.add(new MenuButton(Strings.filterOff, 20, 4, this));
                GameState3.showChoices(Strings.titleFilter, list3, false);
                return;
            }
            case 20: {
                // Argument 4 resets Hero.flagB to 0. Values 1 to 3 are stored as given: 1 and 3
                // call broadcastType7, and 2 and 3 call broadcastType4, so 3 calls both.
                if (n2 == 4) {
                    Hero.flagB = 0;
                    Messages.refresh();
                    GameState3.closeDialog();
                    return;
                }
                Hero.flagB = (byte)n2;
                Messages.refresh();
                if (Hero.flagB == 1 || Hero.flagB == 3) {
                    Hero.broadcastType7((byte)7);
                }
                if (Hero.flagB == 2 || Hero.flagB == 3) {
                    Hero.broadcastType4();
                }
                GameState3.closeDialog();
                return;
            }
            case 1: {
                final ObjectList list4 = new ObjectList();
                // Only bar slots 3 and 4 are offered, each button carrying action 2 with its
                // index. Labels read 4 and 5 in touch mode, come from slotNames when
                // Config2.useSlotNames is set, and otherwise read 2i+1, giving 7 and 9.
                for (int i = 3; i < 5; ++i) {
                    MenuButton menuButton = null;
                    if (GameState3.touchMode) {
                        menuButton = new MenuButton(new StringBuffer().append(Strings.labelSlot).append(" ").append(i + 1).toString(), 2, i, this);
                    }
                    else if (Config2.useSlotNames) {
                        menuButton = new MenuButton(new StringBuffer().append(Strings.labelSlot).append(" ").append(Strings.slotNames[i]).toString(), 2, i, this);
                    }
                    else {
                        menuButton = new MenuButton(new StringBuffer().append(Strings.labelSlot).append(" ").append((i << 1) + 1).toString(), 2, i, this);
                    }
                    list4.add(menuButton);
                }
                GameState3.popup.show(list4, 2, Strings.labelShortcut);
                return;
            }
            case 2: {
                // Only kind 4 items go on the bar; Cursor.cooldown is set to 100 after the slot is
                // assigned.
                if (super.selectedItem == null || super.selectedItem.kind != 4) {
                    return;
                }
                Hero.setBarSlot(n2, null, super.selectedItem);
                Cursor.cooldown = 100;
                return;
            }
            case 31: {
                // The hint is shown once per flag value. A failed save is only printed, but the
                // in-memory flag is still set, so the hint stays hidden for this run.
                if (GameState3.compareHintShown == 0) {
                    GameState3.showMessage(Strings.msgCompareHint);
                    try {
                        ProjectData.saveData("SUB_SSITEM", new byte[] { 1 });
                    }
                    catch (Exception ex2) {
                        ex2.printStackTrace();
                    }
                    GameState3.compareHintShown = 1;
                }
                if (super.selectedItem == null) {
                    return;
                }
                // The equipped item is looked up by the equip slot number turned into a string
                // key. Both branches below read its plusLevel.
                final Item item = (Item)((GameSession)GameScreen2.session).equipment.get(new StringBuffer().append(super.selectedItem.equipSlot).toString());
                // Each press flips the view. Argument 0 previews the selected item at the equipped
                // item's level and relabels the button with the selected item's level. Argument 1
                // restores the normal info and label. Each branch sets the button's argument to
                // the other one.
                if (n2 == 0) {
                    InventoryTab.previewLevel = item.plusLevel;
                    super.upgradeInfo = Item.buildUpgradeInfoAt(super.selectedItem, InventoryTab.previewLevel);
                    super.compareButton.text = new StringBuffer().append("  +").append(super.selectedItem.plusLevel).toString();
                    super.compareButton.actionArg = 1;
                    return;
                }
                if (n2 == 1) {
                    InventoryTab.previewLevel = 0;
                    super.upgradeInfo = Item.buildUpgradeInfo(super.selectedItem);
                    super.compareButton.text = new StringBuffer().append("  +").append(item.plusLevel).toString();
                    super.compareButton.actionArg = 0;
                    return;
                }
                return;
            }
            case 28: {
                if (n2 == 0) {
                    Hero.broadcastType7((byte)7);
                }
                if (n2 == 1) {
                    Hero.broadcastType4();
                    return;
                }
                return;
            }
            case 23: {
                final ObjectList list5 = new ObjectList();
                list5.add(this.equipButton);
                list5.add(this.unequipButton);
                list5.add(this.sortButton);
                GameState3.popup.show(list5, 2, Strings.titleOptions);
                return;
            }
            case 24: {
                final ObjectList list6 = new ObjectList();
                list6.add(this.infoButton);
                GameState3.popup.show(list6, 2, Strings.titleOptions);
                return;
            }
            case 25: {
                final ObjectList list7 = new ObjectList();
                list7.add(this.sellOneButton);
                GameState3.popup.show(list7, 2, Strings.titleOptions);
                return;
            }
            case 27: {
                if (super.selectedItem == null) {
                    return;
                }
                // A kind 3 item moves as exactly one at once. Other kinds prompt for an amount
                // whose OK button leads to action 30 with argument 1.
                if (super.selectedItem.kind == 3) {
                    Net.instance().storageTransfer((byte)10, ((PanelBase)this).targetId, super.selectedItem.typeId, super.selectedItem.kind, (short)1);
                }
                else {
                    super.inputDialog = GameState3.showInput(Strings.titleQuantity, new MenuButton(Strings.labelOk, 30, 1, this), true, super.selectedItem.displayName);
                    GameState3.activeDialog = super.inputDialog;
                }
                return;
            }
            // Codes 3 to 6 are accepted but do nothing here.
            case 3:
            case 4:
            case 5:
            case 6: {}
        }
    }
    
    /**
     * Rebuilds the shared sellList from kind 3 items in slot 0 or 1 with equipSlot 0 to 5. The
     * confirm button is clearAllButton (action 16), so sellAllItems sends whichever list was
     * collected last. An empty result shows a message instead.
     */
    private static void collectSellItemsByTier(final ObjectList list) {
        InventoryTab.sellList.clear();
        for (int i = 0; i < list.size(); ++i) {
            final Item selectedItem = (Item)list.get(i);
            if (selectedItem.kind == 3 && (selectedItem.slot == 0 || selectedItem.slot == 1) && selectedItem.equipSlot >= 0 && selectedItem.equipSlot <= 5) {
                InventoryTab.sellList.add(selectedItem);
            }
        }
        if (InventoryTab.sellList.size() > 0) {
            GameState3.confirm(new StringBuffer().append(Strings.msgBulkPrefix).append(InventoryTab.sellList.size()).append(" ").append(Strings.msgItems).append(" ").append(Strings.labelBulkB).append("?").toString(), InventoryTab.clearAllButton, true);
        }
        else {
            GameState3.showMessage(Strings.msgNoBulkB);
        }
    }
    
    /**
     * Sends one request per listed item, each with type 0 and amount 1. sellList is not cleared
     * afterwards.
     */
    private static void sellAllItems() {
        for (int i = 0; i < InventoryTab.sellList.size(); ++i) {
            final Item item = (Item)InventoryTab.sellList.get(i);
            Net.instance().itemAction((byte)0, item.typeId, item.kind, (short)1);
        }
        GameState3.closeDialog();
    }
    
    /**
     * Same filter as the tier variant except only slot 0 qualifies, and it uses the other label
     * and empty message.
     */
    private static void collectSellItems(final ObjectList list) {
        InventoryTab.sellList.clear();
        for (int i = 0; i < list.size(); ++i) {
            final Item selectedItem = (Item)list.get(i);
            if (selectedItem.kind == 3 && selectedItem.slot == 0 && selectedItem.equipSlot >= 0 && selectedItem.equipSlot <= 5) {
                InventoryTab.sellList.add(selectedItem);
            }
        }
        if (InventoryTab.sellList.size() > 0) {
            GameState3.confirm(new StringBuffer().append(Strings.msgBulkPrefix).append(InventoryTab.sellList.size()).append(" ").append(Strings.msgItems).append(" ").append(Strings.labelBulkA).append("?").toString(), InventoryTab.clearAllButton, true);
        }
        else {
            GameState3.showMessage(Strings.msgNoBulkA);
        }
    }
    
    /**
     * Returns null when no item is at selectedIndex. Otherwise the item becomes selectedItem,
     * which later actions read. Mode 0 refreshes upgradeInfo, and mode 5 appends the take button,
     * creating the list if menuFor gave none.
     */
    public final ObjectList createItems() {
        ObjectList list = null;
        final Item selectedItem = (Item)super.shopItems.get(super.selectedIndex);
        if (selectedItem != null) {
            super.selectedItem = selectedItem;
            list = super.selectedItem.menuFor(this.mode);
            if (this.mode == 0) {
                super.upgradeInfo = Item.buildUpgradeInfo(super.selectedItem);
            }
            if (this.mode == 5) {
                if (list == null) {
                    list = new ObjectList();
                }
                list.add(this.takeButton);
            }
        }
        return list;
    }
    
    /**
     * previewLevel resets on every call. The compare button is shown only for kind 3 items owned
     * by this player, or with ownerId of 0 or below, whose plusLevel differs from the equipped
     * item in the same slot. In that case a new button with argument 0 is placed 10 px up and left
     * of the item's scrolled position. In every other case an existing button is parked off-screen
     * at -50,-50 with empty text.
     */
    public final void onDrawSelection() {
        InventoryTab.previewLevel = 0;
        if (super.selectedItem != null && super.selectedItem.kind == 3 && (super.selectedItem.ownerId == ((GameSession)GameScreen2.session).playerId || super.selectedItem.ownerId <= 0)) {
            final Item item = (Item)((GameSession)GameScreen2.session).equipment.get(new StringBuffer().append(super.selectedItem.equipSlot).toString());
            if (super.selectedItem != null && item != null && super.selectedItem.plusLevel != item.plusLevel) {
                super.compareButton = new MenuButton(Strings.labelCompare, 31, 0, this);
                super.compareButton.place(super.listX + super.selectedItem.posX - 10, super.listY + (super.selectedItem.posY - super.selectedItem.scrollY) - 10, ui.buttonFont, new StringBuffer().append("  +").append(item.plusLevel).toString());
                return;
            }
            if (super.compareButton != null) {
                super.compareButton.place(-50, -50, ui.buttonFont, "");
            }
            return;
        }
        if (super.compareButton != null) {
            super.compareButton.place(-50, -50, ui.buttonFont, "");
        }
    }
    
    public final void drawRow(final int count) {
        super.itemCount = count;
        // Rows are (count-1)/columns + 1, so 7 items in 4 columns give 2 rows. With rowHeight 40,
        // scrollerHeight 60 and padding 4, the scroll range is 80 - 60 + 4 = 24. A count of 0
        // still yields one row, because -1/columns is 0 in integer division.
        final int n = ((super.itemCount - 1) / ShopPanel.columns + 1) * PanelBase.rowHeight - super.scrollerHeight + super.padding;
        super.scroller = new ScrollController(((PanelBase)this).panelX, ((PanelBase)this).panelY, super.listWidth, super.scrollerHeight, 0, 0, n, true);
        FloatingItem.drawBar(((PanelBase)this).panelX + super.listWidth + super.padding, ((PanelBase)this).panelY + super.padding / 2, super.scrollerHeight - (super.padding << 1), -7967666);
    }
    
    /**
     * After this, sellList is null, so cinitclone must run again before a bulk collect or
     * sellCount-based action.
     */
    public static void clears() {
        InventoryTab.slotButtonA = null;
        InventoryTab.slotButtonB = null;
        InventoryTab.clearAllButton = null;
        InventoryTab.sellPriceUnit = 0;
        InventoryTab.sellPriceMax = 0;
        InventoryTab.sellPriceStep = 0;
        InventoryTab.sellCount = 0;
        InventoryTab.sellList = null;
        InventoryTab.previewLevel = 0;
    }
    
    /**
     * Chosen at construction or via setMode; read by buildButtons and createItems.
     */
    private byte mode;
    public MenuButton sellButton;
    public MenuButton useButton;
    public MenuButton dropButton;
    public MenuButton infoButton;
    public MenuButton sellOneButton;
    public MenuButton buyButton;
    public MenuButton buyMoreButton;
    public MenuButton repairButton;
    private MenuButton sortButton;
    private MenuButton equipButton;
    public MenuButton upgradeButton;
    public MenuButton detailButton;
    public MenuButton closeButton;
    public MenuButton moveButton;
    private MenuButton unequipButton;
    private MenuButton takeButton;
    public static MenuButton slotButtonA;
    public static MenuButton slotButtonB;
    private static MenuButton clearAllButton;
    /**
     * These three are public and are given values outside this class; they read 0 until then and
     * again after clears.
     */
    public static short sellPriceUnit;
    public static short sellPriceMax;
    public static short sellPriceStep;
    /**
     * Written by action 8 and read by action 9, so the two must run in that order for the same
     * item.
     */
    private static short sellCount;
    /**
     * Filled by the two collect methods and read by sellAllItems.
     */
    private static ObjectList sellList;
    public static int previewLevel;
    
    static {
        // Registers the class under 109, then sets the statics via cinitclone, which can be called
        // again after clears to restore them.
        Static.regClass(109);
        cinitclone();
    }
    
    public static void cinitclone() {
        InventoryTab.sellCount = 1;
        InventoryTab.sellList = new ObjectList("TabInventory.vecsell");
        InventoryTab.previewLevel = 0;
    }
}
