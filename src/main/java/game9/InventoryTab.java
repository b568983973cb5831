/*
 * Runs an item panel: initButtons builds a set of action widgets, and handleAction dispatches each
 * widget's action code and parameter. Dispatch opens option lists, amount prompts and
 * confirmations, or sends use, sell, equip, stack and detail requests through Network. Actions
 * chain through the widgets they create. For example, 26 opens an amount prompt whose confirm
 * carries 8, 8 prices the amount and opens a prompt whose confirm carries 9, and 9 sends the sale.
 * Across steps the code reads selectedItem, the open prompt in shopTab, and the statics
 * selectedCount and selectedItems, which every instance shares.
 */
package game9;

import i.com.silvershield.onepiece.GameMidlet;

public final class InventoryTab extends ShopPanel {
    public Widget mainButton;
    public Widget altButton;
    public Widget dropButton;
    public Widget rightEquipButton;
    public Widget leftEquipButton;
    public Widget enchantButton;
    public Widget upgradeButton;
    public Widget infoButton;
    private Widget salvageButton;
    private Widget slotButtonA;
    public Widget repairButton;
    public Widget closeButton;
    public Widget backButton;
    public Widget potionButton;
    private Widget slotButtonB;
    private Widget extraButton;

    /**
     * These three statics are shared by every instance, and each full-mode initButtons call
     * replaces them, so the last-built tab's widgets are the ones shown by action 17 and used by
     * the bulk-sell prompt.
     */
    public static Widget gemButton;
    public static Widget gemSlotButton;
    private static Widget hintButton;
    /**
     * unitCost, maxCost and costFactor are the pricing inputs read by action 8; they are zero
     * until assigned elsewhere and clears resets them to zero.
     */
    public static short unitCost;
    public static short maxCost;
    public static short costFactor;
    /**
     * Amount fixed by action 8 and sent later by action 9, so a sale only carries a checked amount
     * when 8 runs before 9.
     */
    private static short selectedCount;
    /**
     * Filled by selectSellable or selectSellableAlt and drained by sellSelected; cinitclone must
     * have created it before either bulk-sell action runs.
     */
    private static ObjectList selectedItems;
    /**
     * Set by action 31 to the hero item's bonus when the comparison view is on; drawExtras and the
     * second toggle state reset it to 0.
     */
    public static int pendingBonus;

    /**
     * Controls which widgets initButtons creates and how buildItemList builds its options; modes 4
     * and 5 get reduced sets and mode 0 also refreshes infoItems.
     */
    private byte mode6;

    /**
     * The panel is always backed by Player.panelData, and the mode is stored before any
     * initButtons call can read it.
     */
    public InventoryTab(String title, ObjectList entries, byte mode, int option) {
        super(title, entries, Player.panelData, option);
        this.mode6 = mode;
        this.kind = 0;
    }

    /**
     * Only the stored mode changes; widgets already built stay as they are until initButtons runs
     * again.
     */
    public final void setMode(byte mode) {
        this.mode6 = mode;
    }

    /**
     * In each Widget built here, the numeric argument after the label matches an action code in
     * handleAction, and the optional one after that matches the param it receives.
     */
    public final void initButtons() {
        // Mode 4 gets only the primary action (0) and the options list (10).
        if (this.mode6 == 4) {
            this.mainButton = new Widget(Strings.primaryLabel, 0, this);
            this.subPanel = new Widget(Strings.optionsLabel, 10, this);
            return;
        }
        // Mode 5 gets a stack confirm (27), options (10) and the extra-amount button (29);
        // buildItemList appends extraButton to this mode's option lists.
        if (this.mode6 == 5) {
            this.potionButton = new Widget(Strings.confirmLabel, 27, this);
            this.subPanel = new Widget(Strings.optionsLabel, 10, this);
            this.extraButton = new Widget(Strings.extraLabel, 29, this);
            return;
        }
        // Every other mode gets the full set, including both equip-side variants of action 26 and
        // the three static bulk-sell widgets.
        this.mainButton = new Widget(Strings.primaryLabel, 0, this);
        this.altButton = new Widget(Strings.slotMenuTitle, 1, this);
        this.dropButton = new Widget(Strings.primaryLabel, 7, this);
        this.leftEquipButton = new Widget(Strings.confirmLabel, 26, 0, this);
        this.rightEquipButton = new Widget(Strings.altConfirmLabel, 26, 1, this);
        this.infoButton = new Widget(Strings.bulkSellTitle, 17, this);
        this.enchantButton = new Widget(Strings.useLabel, 11, 0, this);
        this.upgradeButton = new Widget(Strings.useLabel, 21, 0, this);
        this.subPanel = new Widget(Strings.optionsLabel, 10, this);
        new Widget(Strings.equipLabel, 18, this);
        this.salvageButton = new Widget(Strings.modeLabel, 19, this);
        this.slotButtonA = new Widget(Strings.stateRefreshLabel, 28, 0, this);
        this.slotButtonB = new Widget(Strings.inventoryRefreshLabel, 28, 1, this);
        this.repairButton = new Widget(Strings.manageLabel, 23, this);
        this.closeButton = new Widget(Strings.optionsLabel, 24, this);
        this.backButton = new Widget(Strings.optionsLabel, 25, this);
        gemButton = new Widget(Strings.sellGroupA, 14, this);
        gemSlotButton = new Widget(Strings.sellGroupB, 15, this);
        hintButton = new Widget(Strings.confirmLabel, 16, this);
        // The bonus widget carries action 31; drawExtras replaces it with a positioned copy when
        // there is a bonus difference to show.
        this.infoPanel = new Widget(Strings.bonusLabel, 31, this);
    }

    /**
     * Each case returns after acting. Cases that end in break, such as 10 with no options or 13
     * with no stock entry, do nothing further.
     */
    public final void handleAction(int action, int param) {
        int cost;
        ObjectList list;
        switch (action) {
            case 0:
                // Only item types 4 and 8 are reset; any other type, or no selection, is ignored.
                if (this.selectedItem != null && (this.selectedItem.type == 4 || this.selectedItem.type == 8)) {
                    this.selectedItem.reset();
                    return;
                }

                return;
            case 1:
                InventoryTab owner = this;
                byte slotAction = 2;
                ObjectList slotOptions = new ObjectList();

                // Only slots 3 and 4 are offered. In touch mode the labels read 4 and 5, with
                // named slots they use slotNames[3] and slotNames[4], and otherwise slot*2+1 gives
                // 7 and 9.
                for (int slot = 3; slot < 5; slot++) {
                    Widget slotOption = null;

                    if (GameState.touchMode) {
                        slotOption = new Widget(String.valueOf(Strings.slotLabel) + " " + (slot + 1), slotAction, slot, owner);
                    } else if (Settings.useNamedSlots) {
                        slotOption = new Widget(Strings.slotLabel + " " + Strings.slotNames[slot], slotAction, slot, owner);
                    } else {
                        slotOption = new Widget(String.valueOf(Strings.slotLabel) + " " + (((slot) << 1) + 1), slotAction, slot, owner);
                    }

                    slotOptions.add(slotOption);
                }

                // Each entry carries action 2 with its slot number as the param.
                GameState.dialogs.show(slotOptions, 2, Strings.slotMenuTitle);
                return;
            case 2:
                // Only type 4 items are applied to the chosen slot, and screenDelay is set to 100
                // after the apply call.
                if (this.selectedItem != null && this.selectedItem.type == 4) {
                    Player.applyItem(param, null, this.selectedItem);
                    GameState2.screenDelay = 100;
                    return;
                }

                return;
            case 3:
            case 4:
            case 5:
            case 6:
            default:
                break;
            case 7:
                if (this.selectedItem == null) {
                    return;
                }

                Network.getInstance().requestDetails(this.selectedItem.kind, this.selectedItem.type);
                return;
            case 8:
                if (this.selectedItem == null) {
                    return;
                }

                // Starts at 1, which stays the amount for type 3 items or when no prompt is open.
                selectedCount = 1;

                if (this.selectedItem.type != 3 && this.shopTab != null) {
                    try {
                        // Text is cast to short before the checks, so values beyond short range
                        // wrap. Negative or non-numeric input becomes 1, 0 stays 0, and anything
                        // above the item's maxCount is capped to it.
                        selectedCount = (short) Integer.parseInt(this.shopTab.input.getText());

                        if (selectedCount < 0) {
                            selectedCount = 1;
                        }
                    } catch (Exception parseError) {
                        selectedCount = 1;
                    }

                    if (selectedCount > this.selectedItem.maxCount) {
                        selectedCount = this.selectedItem.maxCount;
                    }
                }

                // Param 0 shows a priced prompt; any other param shows the alternate prompt with
                // count and name only.
                if (param == 0) {
                    cost = 0;

                    if (this.selectedItem.type == 3) {
                        // With tier 2, power 45 and unitCost 10, the factor is 4 + 4 + 1 = 9,
                        // giving 90, plus 30 for a cost of 120, which is then capped at maxCost.
                        cost = (30 + (int) ((this.selectedItem.tier << 1) + this.selectedItem.power / 10 + 1) * unitCost);

                        if (cost > maxCost) {
                            cost = maxCost;
                        }
                    } else {
                        // Stackable items cost count times costFactor, for example 5 × 20 = 100,
                        // with no cap.
                        cost = selectedCount * costFactor;
                    }

                    String sellMessage = GameMidlet.formatText(Strings.tradeFormat, new String[]{new StringBuffer(String.valueOf(selectedCount)).toString(), this.selectedItem.displayName, new StringBuffer(String.valueOf(cost)).toString(), Strings.currencyName});
                    // Confirming fires action 9 with param 0.
                    GameState.openPrompt(sellMessage, new Widget(Strings.confirmLabel, 9, 0, this), true);
                    return;
                }

                String message = GameMidlet.formatText(Strings.tradeFormatAlt, new String[]{new StringBuffer().append(selectedCount).toString(), this.selectedItem.displayName});
                // Confirming fires action 9 with param 1, which is sent as the sell mode.
                Widget confirmButton = new Widget(Strings.altConfirmLabel, 9, 1, this);
                GameState.openPrompt(message, confirmButton, true);
                return;
            case 9:
                if (this.selectedItem == null) {
                    return;
                }

                // The param becomes the sell mode byte, and the amount is whatever selectedCount
                // action 8 left behind.
                Network.getInstance().sendSell((byte) param, this.selectedItem.kind, this.selectedItem.type, selectedCount);
                GameState.closeDialog();
                return;
            case 10:
                // buildItemList also sets selectedItem from the highlighted index, so the options
                // refer to that item.
                if ((list = this.buildItemList()) != null) {
                    GameState.dialogs.show(list, 2, Strings.optionsTitle);
                    return;
                }

                break;
            case 11:
                if (this.selectedItem == null) {
                    return;
                }

                // Always uses exactly one of the selected item.
                Network.getInstance().sendUse((byte) 1, this.selectedItem.kind, this.selectedItem.type, 1);
                return;
            case 12:
                GameState.closeDialog();

                if (this.selectedItem == null) {
                    return;
                }

                // A single-count item is used at once; otherwise an amount prompt whose confirm
                // fires action 13 is opened and becomes the active dialog.
                if (this.selectedItem.maxCount == 1) {
                    Network.getInstance().sendUse((byte) 1, this.selectedItem.kind, this.selectedItem.type, 1);
                } else {
                    String amountTitle = Strings.amountPrompt;
                    Widget amountButton = new Widget(Strings.useLabel, 13, 0, this);
                    this.shopTab = GameState.openPrompt(amountTitle, amountButton, true, this.selectedItem.price);
                }

                GameState.activeDialog = this.shopTab;
                return;
            case 13:
                if (this.selectedItem == null) {
                    return;
                }

                int useCount = 0;

                try {
                    // Non-numeric or negative input becomes 1, and 0 passes through unchanged.
                    useCount = Integer.parseInt(this.shopTab.input.getText());

                    if (useCount < 0) {
                        useCount = 1;
                    }
                } catch (Exception useParseError) {
                    useCount = 1;
                }

                Item2 stock = null;

                // The amount is capped by the matching entry's maxCount in Player.itemStore;
                // without a matching entry nothing is sent and the prompt stays open.
                if ((stock = Item2.scaleLevel(this.selectedItem.type, this.selectedItem.kind, Player.itemStore)) != null) {
                    if (useCount > stock.maxCount) {
                        useCount = stock.maxCount;
                    }

                    GameState.closeDialog();
                    Network.getInstance().sendUse((byte) 1, this.selectedItem.kind, this.selectedItem.type, useCount);
                    return;
                }

                break;
            case 14:
                // Actions 14 and 15 scan this panel's items with different tier filters before
                // prompting.
                selectSellable(this.items);
                return;
            case 15:
                selectSellableAlt(this.items);
                return;
            case 16:
                sellSelected();
                return;
            case 17:
                // Lists the two static bulk-sell choices, which fire actions 14 and 15.
                ObjectList sellOptions = new ObjectList();
                sellOptions.add(gemButton);
                sellOptions.add(gemSlotButton);
                GameState.dialogs.show(sellOptions, 2, Strings.bulkSellTitle);
                return;
            case 18:
                if (this.selectedItem == null) {
                    return;
                }

                Network.getInstance().sendEquip((byte) 1, this.selectedItem.kind, (byte) 0);
                return;
            case 19:
                list = new ObjectList();
                // The params 1 to 3 and 4 ("off") are all handled by action 20.
                list.add(new Widget(Strings.modeOption1, 20, 1, this));
                list.add(new Widget(Strings.modeOption2, 20, 2, this));
                list.add(new Widget(Strings.modeOption3, 20, 3, this));
                list.add(new Widget(Strings.modeOffLabel, 20, 4, this));
                GameState.openList(Strings.modeTitle, list, false);
                return;
            case 20:
                // Param 4 turns the state off. State 3 both sets state code 7 (like state 1) and
                // refreshes the inventory (like state 2).
                if (param == 4) {
                    Player.state = 0;
                    Menu.refresh();
                    GameState.closeDialog();
                    return;
                }

                Player.state = (byte) param;
                Menu.refresh();

                if (Player.state == 1 || Player.state == 3) {
                    Player.setStateCode((byte) 7);
                }

                if (Player.state == 2 || Player.state == 3) {
                    Player.refreshInventory();
                }

                GameState.closeDialog();
                return;
            case 21:
                if (this.selectedItem == null) {
                    return;
                }

                // Single-count items are used immediately; otherwise the list offers all (action
                // 22) or a chosen amount (action 12), titled with the unit price.
                if (this.selectedItem.maxCount == 1) {
                    Network.getInstance().sendUse((byte) 1, this.selectedItem.kind, this.selectedItem.type, 1);
                } else {
                    list = new ObjectList();
                    Widget choice = new Widget(Strings.allLabel, 22, 0, this);
                    list.add(choice);
                    choice = new Widget(Strings.amountLabel, 12, 0, this);
                    list.add(choice);
                    GameState.openListWith(new StringBuffer(String.valueOf(Strings.pricePrefix)).append(this.selectedItem.price).toString(), list, true, this.selectedItem.displayName);
                }

                return;
            case 22:
                if (this.selectedItem == null) {
                    return;
                }

                if (param == 0) {
                    // Only param 0 (the "all" entry) uses; anything else just closes the dialog.
                    // The whole maxCount is sent.
                    Network.getInstance().sendUse((byte) 1, this.selectedItem.kind, this.selectedItem.type, this.selectedItem.maxCount);
                }

                GameState.closeDialog();
                return;
            case 23:
                // The state refresh, inventory refresh and mode buttons are grouped here, firing
                // actions 28, 28 and 19.
                ObjectList menu = new ObjectList();
                menu.add(this.slotButtonA);
                menu.add(this.slotButtonB);
                menu.add(this.salvageButton);
                GameState.dialogs.show(menu, 2, Strings.optionsTitle);
                return;
            case 24:
                menu = new ObjectList();
                // Action 24 offers only the param-1 variant of action 26, and action 25 below
                // offers only the param-0 variant.
                menu.add(this.rightEquipButton);
                GameState.dialogs.show(menu, 2, Strings.optionsTitle);
                return;
            case 25:
                menu = new ObjectList();
                menu.add(this.leftEquipButton);
                GameState.dialogs.show(menu, 2, Strings.optionsTitle);
                return;
            case 26:
                // Nothing happens without a selected item; type 3 skips the amount prompt and goes
                // straight to the action 8 pricing.
                if (this.selectedItem == null) {
                    return;
                }

                if (this.selectedItem.type == 3) {
                    action = 8;
                    this.handleAction(action, param);
                    return;
                }

                // The param picks which confirm widget the prompt gets, and it is forwarded to
                // action 8 as its param.
                if (param == 0) {
                    String sellTitle = Strings.amountPrompt;
                    Widget sellButton = new Widget(Strings.confirmLabel, 8, 0, this);
                    this.shopTab = GameState.openPrompt(sellTitle, sellButton, true, this.selectedItem.price);
                } else {
                    String altTitle = Strings.amountPrompt;
                    Widget altSellButton = new Widget(Strings.altConfirmLabel, 8, 1, this);
                    this.shopTab = GameState.openPrompt(altTitle, altSellButton, true, this.selectedItem.price);
                }

                GameState.activeDialog = this.shopTab;
                return;
            case 27:
                if (this.selectedItem == null) {
                    return;
                }

                // Type 3 items are stacked one at a time with no prompt; other types open an
                // amount prompt that fires action 30 with param 1.
                if (this.selectedItem.type == 3) {
                    Network.getInstance().sendStack((byte) 10, this.playerId, this.selectedItem.kind, this.selectedItem.type, (short) 1);
                } else {
                    String stackTitle = Strings.amountPrompt;
                    Widget stackButton = new Widget(Strings.confirmLabel, 30, 1, this);
                    this.shopTab = GameState.openPrompt(stackTitle, stackButton, true, this.selectedItem.price);
                    GameState.activeDialog = this.shopTab;
                }

                return;
            case 28:
                // Param 0 sets state code 7 and param 1 refreshes the inventory; other values do
                // nothing.
                if (param == 0) {
                    Player.setStateCode((byte) 7);
                }

                if (param == 1) {
                    Player.refreshInventory();
                }

                return;
            case 29:
                // This prompt fires action 30 with param 0, the fixed-target branch.
                String extraTitle = Strings.extraAmountPrompt;
                Widget extraConfirm = new Widget(Strings.confirmLabel, 30, 0, this);
                this.shopTab = GameState.openPrompt(extraTitle, extraConfirm, true, Strings.currencyName);
                GameState.activeDialog = this.shopTab;
                return;
            case 30:
                int stackCount = 0;

                try {
                    // Same parsing rules as action 13: bad or negative input becomes 1.
                    stackCount = Integer.parseInt(this.shopTab.input.getText());

                    if (stackCount < 0) {
                        stackCount = 1;
                    }
                } catch (Exception stackParseError) {
                    stackCount = 1;
                }

                // Param 0 always targets kind 0, type 4, and ignores the selection; other params
                // use the selected item and send nothing if none is selected.
                if (param == 0) {
                    Network.getInstance().sendStack((byte) 10, this.playerId, (short) 0, (byte) 4, (short) stackCount);
                } else if (this.selectedItem != null) {
                    Network.getInstance().sendStack((byte) 10, this.playerId, this.selectedItem.kind, this.selectedItem.type, (short) stackCount);
                }

                return;
            case 31:
                // The hint is shown once. The flag is saved as a one-byte record, and it is still
                // set in memory if saving throws.
                if (GameState.hintShown == 0) {
                    GameState.showMessage(Strings.bonusHint);

                    try {
                        MathUtil.saveData("SUB_SSITEM", new byte[]{1});
                    } catch (Exception saveError) {
                        Exception error = saveError;
                        saveError.printStackTrace();
                    }

                    GameState.hintShown = 1;
                }

                if (this.selectedItem != null) {
                    // The hero's copy is looked up by the selected item's code written as a
                    // decimal string.
                    Actor hero = (Actor) GameScreen.hero;
                    Item2 heroItem = (Item2) hero.itemTable.get(new StringBuffer().append(this.selectedItem.code).toString());

                    // The widget toggles. Param 0 shows details at the hero's bonus, labels the
                    // selected item's bonus and arms param 1. Param 1 restores plain details,
                    // labels the hero's bonus and arms param 0.
                    if (param == 0) {
                        pendingBonus = heroItem.bonus;
                        infoItems = Item2.buildDetailsAt(this.selectedItem, pendingBonus);
                        this.infoPanel.text = new StringBuffer("  +").append(this.selectedItem.bonus).toString();
                        this.infoPanel.actionParam = 1;
                    } else if (param == 1) {
                        pendingBonus = 0;
                        infoItems = Item2.buildDetails(this.selectedItem);
                        this.infoPanel.text = new StringBuffer("  +").append(heroItem.bonus).toString();
                        this.infoPanel.actionParam = 0;
                    }
                }

                break;
        }
    }

    /**
     * Sends one sale per selected item, each in mode 0 with amount 1, then closes the dialog.
     */
    private static void sellSelected() {
        for (int index = 0; index < selectedItems.size(); index++) {
            Item2 item = (Item2) selectedItems.get(index);
            Network.getInstance().sendSell((byte) 0, item.kind, item.type, (short) 1);
        }

        GameState.closeDialog();
    }

    /**
     * Clearing first means repeated presses replace rather than add to the selection; only type 3,
     * tier 0 items with codes 0 to 5 qualify.
     */
    private static void selectSellable(ObjectList source) {
        selectedItems.clear();

        for (int index = 0; index < source.size(); index++) {
            Item2 candidate = (Item2) source.get(index);

            if (candidate.type == 3 && candidate.tier == 0 && candidate.code >= 0 && candidate.code <= 5) {
                selectedItems.add(candidate);
            }
        }

        if (selectedItems.size() > 0) {
            String prompt = new StringBuffer(String.valueOf(Strings.sellPromptPrefix)).append(selectedItems.size()).append(" ").append(Strings.itemsWord).append(" ").append(Strings.sellGroupA).append("?").toString();
            // Confirming fires hintButton's action 16, which sells exactly the items gathered
            // here.
            GameState.openPrompt(prompt, hintButton, true);
        } else {
            GameState.showMessage(Strings.noSellableA);
        }

    }

    /**
     * Same scan as selectSellable but tier 1 also qualifies, so it selects a superset of group A.
     */
    private static void selectSellableAlt(ObjectList source) {
        selectedItems.clear();

        for (int index = 0; index < source.size(); index++) {
            Item2 candidate = (Item2) source.get(index);

            if (candidate.type == 3 && (candidate.tier == 0 || candidate.tier == 1) && candidate.code >= 0 && candidate.code <= 5) {
                selectedItems.add(candidate);
            }
        }

        if (selectedItems.size() > 0) {
            String prompt = new StringBuffer(String.valueOf(Strings.sellPromptPrefix)).append(selectedItems.size()).append(" ").append(Strings.itemsWord).append(" ").append(Strings.sellGroupB).append("?").toString();
            GameState.openPrompt(prompt, hintButton, true);
        } else {
            GameState.showMessage(Strings.noSellableB);
        }

    }

    /**
     * Returns null, leaving selectedItem unchanged, when the highlighted entry is null. In mode 5
     * a list is created if needed so the extra button is always present.
     */
    public final ObjectList buildItemList() {
        Item2 picked = null;
        ObjectList options = null;

        if ((picked = (Item2) this.items.get(super.selectedIndex)) != null) {
            this.selectedItem = picked;
            options = this.selectedItem.getSubItems(this.mode6);

            if (this.mode6 == 0) {
                infoItems = Item2.buildDetails(this.selectedItem);
            }

            if (this.mode6 == 5) {
                if (options == null) {
                    options = new ObjectList();
                }

                options.add(this.extraButton);
            }
        }

        return options;
    }

    /**
     * Resets pendingBonus and hides the bonus widget by moving it to (-50, -50) unless the
     * selection is a type 3 item owned by the hero or unowned (ownerId ≤ 0). Even then it stays
     * hidden unless the hero's item with the same code has a different bonus.
     */
    public final void drawExtras() {
        pendingBonus = 0;

        if (this.selectedItem == null || this.selectedItem.type != 3 || (this.selectedItem.ownerId != ((Actor) GameScreen.hero).playerId && this.selectedItem.ownerId > 0)) {
            if (this.infoPanel != null) {
                this.infoPanel.setPlacement(-50, -50, BaseHandler.defaultStyle, "");
            }

            return;
        }

        Actor hero = (Actor) GameScreen.hero;
        Item2 heroItem = (Item2) hero.itemTable.get(new StringBuffer().append(this.selectedItem.code).toString());

        if (this.selectedItem == null || heroItem == null || this.selectedItem.bonus == heroItem.bonus) {
            if (this.infoPanel != null) {
                this.infoPanel.setPlacement(-50, -50, BaseHandler.defaultStyle, "");
            }

            return;
        }

        // A fresh widget is built each call and placed 10 pixels up and left of the item's corner.
        // For example, left 20 and item height 40 give x = 50.
        this.infoPanel = new Widget(Strings.bonusLabel, 31, 0, this);
        byte offsetX = 10;
        byte offsetY = 10;
        int heightDelta = this.selectedItem.minHeight - this.selectedItem.overflow;

        int x = this.left + this.selectedItem.height - offsetX;
        int y = this.top + heightDelta - offsetY;
        String label = new StringBuffer("  +").append(heroItem.bonus).toString();
        this.infoPanel.setPlacement(x, y, BaseHandler.defaultStyle, label);
    }

    public final void layoutRow(int count) {
        this.rowCount = count;
        // Rows round up: 7 entries in 3 columns give (6/3 + 1) = 3 rows of rowHeight, before the
        // margin is added and panelWidth subtracted.
        int scrollHeight = ((this.rowCount - 1) / ShopPanel.columns + 1) * Colors.rowHeight;
        int inset = super.margin;
        scrollHeight += inset - panelWidth;
        super.scroller = new DragScroller(((Colors) this).panelX, ((Colors) this).panelY, listX, panelWidth, 0, 0, scrollHeight, true);
        byte half = 2;
        // The bar sits half a margin below the panel top and spans panelWidth minus both margins.
        int barY = super.margin / half;
        int barWidth = panelWidth - (super.margin << 1);
        DamageText.drawBar(((Colors) this).panelX + listX + super.margin, ((Colors) this).panelY + barY, barWidth, -7967666);
    }

    /**
     * After this selectedItems is null, so cinitclone must run again before any bulk-sell action.
     */
    public static void clears() {
        gemButton = null;
        gemSlotButton = null;
        hintButton = null;
        unitCost = 0;
        maxCost = 0;
        costFactor = 0;
        selectedCount = 0;
        selectedItems = null;
        pendingBonus = 0;
    }

    /**
     * Restores the non-zero defaults, an amount of 1 and an empty selection list; the static block
     * runs it when the class loads.
     */
    public static void cinitclone() {
        selectedCount = 1;
        selectedItems = new ObjectList("TabInventory.vecsell");
        pendingBonus = 0;
    }

    static {
        Static.regClass(109);
        cinitclone();
    }
}
