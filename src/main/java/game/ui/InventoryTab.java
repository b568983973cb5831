/*
 * Inventory tab of a shop panel that builds one of three button sets, chosen by tabType, and
 * handles every button and popup entry in onAction by integer action id. Many actions work on
 * selectedItem, which createItemList sets from shopItems at the selected index. A prompt step,
 * such as a text input or a confirmation dialog, usually hands off to a later action id, and that
 * later action sends the network request. Static state links the steps across calls: sellAmount
 * carries the quantity from action 8 to action 9, and sellList carries the items gathered by
 * action 14 or 15 to action 16. onSelectionDrawn places the upgrade overlay button that drives
 * action 31.
 */
package game.ui;

import game.ui.com.silvershield.onepiece.GameMidlet;

/**
 * Inventory tab of a shop panel.
 *
 * Builds the item action buttons for the current tab type and handles the
 * actions those buttons and their popup menus send back.
 */
public final class InventoryTab extends ShopPanel
{

    /**
     * Chooses which buttons createButtons builds and is passed to getSubItems when the item menu
     * is made; 4 and 5 get reduced sets, and any other value gets the full set.
     */
    private byte tabType;
    public Button useButton;
    public Button equipButton;
    public Button dropButton;
    public Button sellButton;
    public Button sellOneButton;
    public Button buyButton;
    public Button repairButton;
    public Button infoButton;
    private Button ownerLabel;
    private Button sellStackButton;
    public Button priceLabel;
    public Button useRowButton;
    public Button dropRowButton;
    public Button extraButton;
    private Button sellAllButton;
    private Button sellPromptButton;
    /**
     * Static, so every instance shares them and each full createButtons run replaces them; they
     * are the entries of the action 17 popup and send ids 14 and 15.
     */
    public static Button weaponUpgradeButton;
    public static Button armorUpgradeButton;
    /**
     * Confirm button of the bulk-sell dialog; its id 16 sells the contents of sellList.
     */
    private static Button confirmButton;
    /**
     * Per-step factor in the type-3 sell price of action 8; maxSellPrice caps that price, and
     * unitSellPrice is the per-unit price for all other item types.
     */
    public static short slotWidth;
    public static short maxSellPrice;
    public static short unitSellPrice;
    /**
     * Quantity chosen in action 8 and sent by action 9; being static, it keeps the last prompt's
     * value across instances.
     */
    private static short sellAmount;
    /**
     * Items collected by promptSellNormal or promptSellSpecial and sold by sellAllItems; clears
     * sets it to null, so cinitclone has to run again before those methods are used.
     */
    private static ObjectList sellList;
    /**
     * Plus level the upgrade overlay currently previews; 0 means no preview, and onSelectionDrawn
     * resets it on each draw.
     */
    public static int upgradeLevel;

    /**
     * Registers the class under id 109 and sets the static defaults.
     */
    static 
    {
        Static.regClass(109);
        cinitclone();
    }

    /**
     * Restores the defaults that clears wipes, including a fresh sellList, so it has to run before
     * any sell prompt.
     */
    public static void cinitclone()
    {
        sellAmount = 1;
        sellList = new ObjectList("TabInventory.vecsell");
        upgradeLevel = 0;
    }

    public InventoryTab(String title, ObjectList items, byte tabType, int ownerId)
    {
        // The panel belongs to Player.current; ownerId goes to the superclass and is later sent
        // with the trade requests of actions 27 and 30.
        super(title, items, Player.current, ownerId);
        this.tabType = tabType;
        focusIndex = 0;
    }

    public final void setTabType(byte type)
    {
        tabType = type;
    }

    /**
     * Builds the buttons for the current tabType. The second constructor argument is the action id
     * that onAction switches on, and the optional third is the actionType passed with it, so ids
     * here must match the cases there. Type 4 gets only the buttons for actions 0 and 10, type 5
     * gets those for actions 27, 10 and 29, and every other type gets the full set, including the
     * static upgrade buttons.
     */
    public final void createButtons()
    {
        if(tabType == 4)
        {
            useButton = new Button(Strings.labelUse, 0, this);
            focusWidget = new Button(Strings.labelConfirm, 10, this);
            return;
        }
        if(tabType == 5)
        {
            extraButton = new Button(Strings.labelOk, 27, this);
            focusWidget = new Button(Strings.labelConfirm, 10, this);
            sellPromptButton = new Button(Strings.labelCraft, 29, this);
            return;
        }
        useButton = new Button(Strings.labelUse, 0, this);
        equipButton = new Button(Strings.labelEquip, 1, this);
        dropButton = new Button(Strings.labelUse, 7, this);
        sellOneButton = new Button(Strings.labelOk, 26, 0, this);
        sellButton = new Button(Strings.labelCancel, 26, 1, this);
        infoButton = new Button(Strings.labelSell, 17, this);
        buyButton = new Button(Strings.labelQuantity, 11, 0, this);
        repairButton = new Button(Strings.labelQuantity, 21, 0, this);
        focusWidget = new Button(Strings.labelConfirm, 10, this);
        new Button(Strings.labelTrade, 18, this);
        ownerLabel = new Button(Strings.labelStack, 19, this);
        sellStackButton = new Button(Strings.labelSellStack, 28, 0, this);
        sellAllButton = new Button(Strings.labelSellAll, 28, 1, this);
        priceLabel = new Button(Strings.labelPrice, 23, this);
        useRowButton = new Button(Strings.labelConfirm, 24, this);
        dropRowButton = new Button(Strings.labelConfirm, 25, this);
        weaponUpgradeButton = new Button(Strings.labelWeapon, 14, this);
        armorUpgradeButton = new Button(Strings.labelArmor, 15, this);
        confirmButton = new Button(Strings.labelOk, 16, this);
        // onSelectionDrawn later replaces this overlay with one carrying actionType 0 and moves it
        // next to the selected item.
        overlayWidget = new Button(Strings.labelUpgrade, 31, this);
    }

    /**
     * Dispatches an action by id; actionType carries the variant the button chose, such as a slot,
     * a sell mode or a sort mode. Most item actions return at once when selectedItem is null.
     */
    public final void onAction(int actionId, int actionType)
    {
        switch(actionId)
        {
        // Only item types 4 and 8 can be used; other types are ignored.
        case 0: // '\0'
            if(selectedItem != null && (selectedItem.itemType == 4 || selectedItem.itemType == 8))
            {
                selectedItem.use();
            }
            break;

        // Offers equip slots 3 and 4 as action 2 entries, with the slot as actionType. The label
        // number depends on the input mode: touch mode shows slot + 1 (4 and 5), name labels show
        // levelNames[slot], and otherwise (slot << 1) + 1 gives 7 and 9.
        case 1: // '\001'
            ObjectList actions = new ObjectList();
            for(int slot = 3; slot < 5; slot++)
            {
                Button button = null;
                if(GameState.touchMode)
                {
                    button = new Button((new StringBuffer()).append(Strings.labelEnhance).append(" ").append(slot + 1).toString(), 2, slot, this);
                } else
                if(TextBox.useNameLabels)
                {
                    button = new Button((new StringBuffer()).append(Strings.labelEnhance).append(" ").append(Strings.levelNames[slot]).toString(), 2, slot, this);
                } else
                {
                    button = new Button((new StringBuffer()).append(Strings.labelEnhance).append(" ").append((slot << 1) + 1).toString(), 2, slot, this);
                }
                actions.add(button);
            }

            GameState.popupMenu.open(actions, 2, Strings.labelEquip);
            break;

        // Equips only type-4 items, into the slot chosen in action 1, then sets ChatBox.timer to
        // 100.
        case 2: // '\002'
            if(selectedItem != null && selectedItem.itemType == 4)
            {
                Player.setSlot(actionType, null, selectedItem);
                ChatBox.timer = 100;
            }
            break;

        case 7: // '\007'
            if(selectedItem == null)
            {
                return;
            }
            Network2.getInstance().sendItemCommand(selectedItem.itemId, selectedItem.itemType);
            break;

        // Builds the sell confirmation. The quantity defaults to 1. For items other than type 3 it
        // is read from the text input: negative or unparsable text falls back to 1, values above
        // the stack size stars are clamped to it, and 0 passes through. Type-3 items keep the
        // amount 1.
        case 8: // '\b'
            String actionText = null;
            if(selectedItem == null)
            {
                return;
            }
            sellAmount = 1;
            if(selectedItem.itemType != 3 && tooltip != null)
            {
                try
                {
                    sellAmount = (short)Integer.parseInt(tooltip.input.getText());
                    if(sellAmount < 0)
                    {
                        sellAmount = 1;
                    }
                } catch(Exception e)
                {
                    sellAmount = 1;
                }
                if(sellAmount > selectedItem.stars)
                {
                    sellAmount = selectedItem.stars;
                }
            }
            // actionType 0 shows a price and confirms through action 9 with actionType 0; any
            // other value shows a quantity-only prompt that confirms with actionType 1.
            if(actionType == 0)
            {
                int totalSell = 0;
                if(selectedItem.itemType == 3)
                {
                    // Type-3 example: slotGroup 1, reqLevel 25 and slotWidth 10 give 30 + (2 + 2 +
                    // 1) * 10 = 80, which is then capped at maxSellPrice.
                    totalSell = 30 + ((selectedItem.slotGroup << 1) + selectedItem.reqLevel / 10 + 1) * slotWidth;
                    if(totalSell > maxSellPrice)
                    {
                        totalSell = maxSellPrice;
                    }
                } else
                {
                    // Other items are priced as quantity times unitSellPrice, e.g. 3 * 15 = 45.
                    totalSell = sellAmount * unitSellPrice;
                }
                actionText = GameMidlet.format(Strings.labelSellPrompt, new String[] {
                    (new StringBuffer()).append(sellAmount).toString(), selectedItem.name, (new StringBuffer()).append(totalSell).toString(), Strings.labelGold
                });
                GameState.showDialog(actionText, new Button(Strings.labelOk, 9, 0, this), true);
            } else
            {
                actionText = GameMidlet.format(Strings.labelNo, new String[] {
                    (new StringBuffer()).append(sellAmount).toString(), selectedItem.name
                });
                GameState.showDialog(actionText, new Button(Strings.labelCancel, 9, 1, this), true);
            }
            break;

        // Sends the sale confirmed in action 8 and reuses the sellAmount stored there, so action 8
        // must run first; actionType is sent as the sell mode byte.
        case 9: // '\t'
            if(selectedItem == null)
            {
                return;
            }
            Network2.getInstance().sendSell((byte)actionType, selectedItem.itemId, selectedItem.itemType, sellAmount);
            GameState.closeDialog();
            break;

        // Opens the per-item menu; createItemList also updates selectedItem, so this is the point
        // where the highlighted entry becomes the selection.
        case 10: // '\n'
            ObjectList items = createItemList();
            if(items != null)
            {
                GameState.popupMenu.open(items, 2, Strings.labelMenu);
            }
            break;

        // Sells one unit in mode 1 at once, without a prompt.
        case 11: // '\013'
            if(selectedItem == null)
            {
                return;
            }
            Network2.getInstance().sendSell((byte)1, selectedItem.itemId, selectedItem.itemType, 1);
            break;

        // Quantity path from the action 21 dialog: a single-unit stack is sold at once, and a
        // larger one opens a text input that confirms through action 13.
        case 12: // '\f'
            GameState.closeDialog();
            if(selectedItem == null)
            {
                return;
            }
            if(selectedItem.stars == 1)
            {
                Network2.getInstance().sendSell((byte)1, selectedItem.itemId, selectedItem.itemType, 1);
            } else
            {
                tooltip = GameState.showTextInput(Strings.labelInputTitle, new Button(Strings.labelQuantity, 13, 0, this), true, selectedItem.displayName);
            }
            // Set in both branches; for a single unit, tooltip still holds whatever input was open
            // before.
            GameState.activeInput = tooltip;
            break;

        // Reads the typed count, with negative or unparsable text becoming 1, and clamps it to the
        // stack size of the matching entry in Player.inventory rather than of selectedItem. If no
        // entry matches, nothing is sent and the input stays open.
        case 13: // '\r'
            if(selectedItem == null)
            {
                return;
            }
            int count = 0;
            try
            {
                count = Integer.parseInt(tooltip.input.getText());
                if(count < 0)
                {
                    count = 1;
                }
            } catch(Exception e)
            {
                count = 1;
            }
            GameItem item;
            if((item = GameItem.findByTypeAndId(selectedItem.itemType, selectedItem.itemId, Player.inventory)) != null)
            {
                if(count > item.stars)
                {
                    count = item.stars;
                }
                GameState.closeDialog();
                Network2.getInstance().sendSell((byte)1, selectedItem.itemId, selectedItem.itemType, count);
            }
            break;

        // Actions 14 and 15 gather the matching items into sellList and ask for confirmation;
        // action 16 sells the gathered list.
        case 14: // '\016'
            promptSellNormal(shopItems);
            break;

        case 15: // '\017'
            promptSellSpecial(shopItems);
            break;

        case 16: // '\020'
            sellAllItems();
            break;

        // Offers the two static upgrade buttons, which lead to actions 14 and 15.
        case 17: // '\021'
            ObjectList sellMenu = new ObjectList();
            sellMenu.add(weaponUpgradeButton);
            sellMenu.add(armorUpgradeButton);
            GameState.popupMenu.open(sellMenu, 2, Strings.labelSell);
            break;

        // No prompt; the equip request in mode 1 goes out at once for the selected item.
        case 18: // '\022'
            if(selectedItem == null)
            {
                return;
            }
            Network2.getInstance().sendEquip((byte)1, selectedItem.itemId, (byte)0);
            break;

        // Shows the four sort choices as action 20, with actionType 1 to 4.
        case 19: // '\023'
            ObjectList sortMenu = new ObjectList();
            sortMenu.add(new Button(Strings.labelSortName, 20, 1, this));
            sortMenu.add(new Button(Strings.labelSortLevel, 20, 2, this));
            sortMenu.add(new Button(Strings.labelSortType, 20, 3, this));
            sortMenu.add(new Button(Strings.labelSortAll, 20, 4, this));
            GameState.showDialog(Strings.labelSortTitle, sortMenu, false);
            break;

        // actionType 4 resets Player.mode to 0. Values 1 to 3 set the mode directly: 1 and 3 call
        // notifyMapItems(7), and 2 and 3 call notifyMonsters, so 3 does both. Logger.flush follows
        // each mode change, and the dialog closes either way.
        case 20: // '\024'
            if(actionType == 4)
            {
                Player.mode = 0;
                Logger.flush();
                GameState.closeDialog();
            } else
            {
                Player.mode = (byte)actionType;
                Logger.flush();
                if(Player.mode == 1 || Player.mode == 3)
                {
                    Player.notifyMapItems((byte)7);
                }
                if(Player.mode == 2 || Player.mode == 3)
                {
                    Player.notifyMonsters();
                }
                GameState.closeDialog();
            }
            break;

        // Single-unit stacks are sold at once; larger ones get a dialog that chooses either the
        // whole stack (action 22) or a typed amount (action 12).
        case 21: // '\025'
            if(selectedItem == null)
            {
                return;
            }
            if(selectedItem.stars == 1)
            {
                Network2.getInstance().sendSell((byte)1, selectedItem.itemId, selectedItem.itemType, 1);
                return;
            }
            ObjectList deleteDialog = new ObjectList();
            deleteDialog.add(new Button(Strings.labelAll, 22, 0, this));
            deleteDialog.add(new Button(Strings.labelChooseAmount, 12, 0, this));
            GameState.showDialog((new StringBuffer()).append(Strings.labelDeleteTitle).append(selectedItem.displayName).toString(), deleteDialog, true, selectedItem.name);
            break;

        // actionType 0 sells the whole stack, its stars count; any other value only closes the
        // dialog.
        case 22: // '\026'
            if(selectedItem == null)
            {
                return;
            }
            if(actionType == 0)
            {
                Network2.getInstance().sendSell((byte)1, selectedItem.itemId, selectedItem.itemType, selectedItem.stars);
            }
            GameState.closeDialog();
            break;

        // Actions 23 to 25 only open popups that list buttons from createButtons, and only the
        // full button set creates those buttons.
        case 23: // '\027'
            ObjectList priceMenu = new ObjectList();
            priceMenu.add(sellStackButton);
            priceMenu.add(sellAllButton);
            priceMenu.add(ownerLabel);
            GameState.popupMenu.open(priceMenu, 2, Strings.labelMenu);
            break;
           case 24: // '\030'
               ObjectList useMenu = new ObjectList();
               useMenu.add(sellButton);
               GameState.popupMenu.open(useMenu, 2, Strings.labelMenu);
               break;
           case 25: // '\031'
               ObjectList dropMenu = new ObjectList();
               dropMenu.add(sellOneButton);
               GameState.popupMenu.open(dropMenu, 2, Strings.labelMenu);
               break;
           // Type-3 items skip the quantity input and go straight to action 8, which fixes their
           // amount at 1; other items get a text input that confirms into action 8 with the same
           // actionType.
           case 26: // '\032'
               // Returns when no item is selected, like the other item actions.
               if(selectedItem == null)
               {
                   return;
               }
               if(selectedItem.itemType == 3)
               {
                   onAction(8, actionType);
                   break;
               }
               if(actionType == 0)
               {
                   tooltip = GameState.showTextInput(Strings.labelInputTitle, new Button(Strings.labelOk, 8, 0, this), true, selectedItem.displayName);
               } else
               {
                   tooltip = GameState.showTextInput(Strings.labelInputTitle, new Button(Strings.labelCancel, 8, 1, this), true, selectedItem.displayName);
               }
               GameState.activeInput = tooltip;
               break;
           // Type-3 items are offered in trade request 10 as a single unit, with no prompt; other
           // items ask for a count and continue in action 30 with actionType 1.
           case 27: // '\033'
               if(selectedItem == null)
               {
                   return;
               }
               if(selectedItem.itemType == 3)
               {
                   Network2.getInstance().sendTrade((byte)10, ownerId, selectedItem.itemId, selectedItem.itemType, (short)1);
                   return;
               }
               tooltip = GameState.showTextInput(Strings.labelInputTitle, new Button(Strings.labelOk, 30, 1, this), true, selectedItem.displayName);
               GameState.activeInput = tooltip;
               break;

        // actionType 0 calls notifyMapItems(7) and 1 calls notifyMonsters; other values do
        // nothing.
        case 28: // '\034'
            if(actionType == 0)
            {
                Player.notifyMapItems((byte)7);
            }
            if(actionType == 1)
            {
                Player.notifyMonsters();
                return;
            }
            break;

        // Asks for a gold amount and continues in action 30 with actionType 0.
        case 29: // '\035'
            tooltip = GameState.showTextInput(Strings.labelGoldInputTitle, new Button(Strings.labelOk, 30, 0, this), true, Strings.labelGold);
            GameState.activeInput = tooltip;
            break;

        // Parses the typed amount, with negative or unparsable text becoming 1, and sends trade
        // request 10. actionType 0 offers gold as item type 4 with id 0; any other value offers
        // the selected item with the amount as its count. The amount is narrowed to short when
        // sent.
        case 30: // '\036'
            int gold = 0;
            try
            {
                if((gold = Integer.parseInt(tooltip.input.getText())) < 0)
                {
                    gold = 1;
                }
            } catch(Exception e)
            {
                gold = 1;
            }
            if(actionType == 0)
            {
                Network2.getInstance().sendTrade((byte)10, ownerId, (short)0, (byte)4, (short)gold);
            } else
            {
                if(selectedItem == null)
                {
                    return;
                }
                Network2.getInstance().sendTrade((byte)10, ownerId, selectedItem.itemId, selectedItem.itemType, (short)gold);
            }
            break;

        // On first use, while GameState.actionFlag is 0, shows a notice, stores one byte under
        // SUB_SSITEM and sets the flag so the notice is not repeated.
        case 31: // '\037'
            if(GameState.actionFlag == 0)
            {
                GameState.showMessage(Strings.labelUpgradeNotice);
                try
                {
                    MathUtil.saveData("SUB_SSITEM", new byte[] {
                        (byte)1
                    });
                } catch(Exception e)
                {
                    e.printStackTrace();
                }
                GameState.actionFlag = 1;
            }
            // Toggles the stats preview of the selected item against the itemMap entry keyed by
            // its baseId as a string. actionType 0 previews at that entry's plusLevel and labels
            // the overlay with the item's own level. actionType 1 returns to the normal diff and
            // labels the overlay with the entry's level, so the label names the level the other
            // state shows.
            if(selectedItem != null)
            {
                GameItem baseItem = (GameItem)((Enemy) World.game).itemMap.get((new StringBuffer()).append(selectedItem.baseId).toString());
                if(actionType == 0)
                {
                    upgradeLevel = baseItem.plusLevel;
                    infoItems = GameItem.diffStatsAtLevel(selectedItem, upgradeLevel);
                    overlayWidget.label = (new StringBuffer("  +")).append(selectedItem.plusLevel).toString();
                    overlayWidget.value = 1;
                } else
                if(actionType == 1)
                {
                    upgradeLevel = 0;
                    infoItems = GameItem.diffStats(selectedItem);
                    overlayWidget.label = (new StringBuffer("  +")).append(baseItem.plusLevel).toString();
                    overlayWidget.value = 0;
                }
            }
            break;
        }
    }

    /**
     * Sells each gathered item in mode 0, one unit per request, then closes the dialog; an empty
     * list only closes it.
     */
    private static void sellAllItems()
    {
        for(int i = 0; i < sellList.size(); i++)
        {
            GameItem item = (GameItem)sellList.get(i);
            Network2.getInstance().sendSell((byte)0, item.itemId, item.itemType, (short)1);
        }

        GameState.closeDialog();
    }

    /**
     * Keeps type-3 items with slotGroup 0 and baseId 0 to 5; a non-empty list opens a dialog that
     * counts them, and its confirm button runs action 16.
     */
    private static void promptSellNormal(ObjectList items)
    {
        sellList.clear();
        for(int i = 0; i < items.size(); i++)
        {
            GameItem item = (GameItem)items.get(i);
            if(item.itemType != 3)
            {
                continue;
            }
            if(item.slotGroup != 0)
            {
                continue;
            }
            if(item.baseId < 0 || item.baseId > 5)
            {
                continue;
            }
            sellList.add(item);
        }

        if(sellList.size() > 0)
        {
            GameState.showDialog((new StringBuffer()).append(Strings.labelSellNum).append(sellList.size()).append(" ").append(Strings.labelSellItemsSuffix).append(" ").append(Strings.labelWeapon).append("?").toString(), confirmButton, true);
        } else
        {
            GameState.showMessage(Strings.labelNothing);
        }
    }

    /**
     * Works like promptSellNormal but also accepts slotGroup 1, so its list includes everything
     * the other would collect.
     */
    private static void promptSellSpecial(ObjectList items)
    {
        sellList.clear();
        for(int i = 0; i < items.size(); i++)
        {
            GameItem item = (GameItem)items.get(i);
            if(item.itemType != 3)
            {
                continue;
            }
            if(item.slotGroup != 0 && item.slotGroup != 1)
            {
                continue;
            }
            if(item.baseId < 0 || item.baseId > 5)
            {
                continue;
            }
            sellList.add(item);
        }

        if(sellList.size() > 0)
        {
            GameState.showDialog((new StringBuffer()).append(Strings.labelSellNum).append(sellList.size()).append(" ").append(Strings.labelSellItemsSuffix).append(" ").append(Strings.labelArmor).append("?").toString(), confirmButton, true);
        } else
        {
            GameState.showMessage(Strings.labelNothingSpecial);
        }
    }

    /**
     * Makes the item at selectedIndex the selection and returns its menu buttons for the current
     * tabType, or null when that slot is empty. Tab 0 also computes the stat diff shown in
     * infoItems, and tab 5 appends the action 29 button, creating the list if the item gave none.
     */
    public final ObjectList createItemList()
    {
        ObjectList buttons = null;
        GameItem item;
        if((item = (GameItem)shopItems.get(super.selectedIndex)) != null)
        {
            selectedItem = item;
            buttons = selectedItem.getSubItems(tabType);
            if(tabType == 0)
            {
                infoItems = GameItem.diffStats(selectedItem);
            }
            if(tabType == 5)
            {
                if(buttons == null)
                {
                    buttons = new ObjectList();
                }
                buttons.add(sellPromptButton);
            }
        }
        return buttons;
    }

    /**
     * Resets any upgrade preview level and decides whether the upgrade overlay shows. The overlay
     * is hidden, by moving it to -50, -50 with an empty label, unless the item is type 3 and its
     * requiredClass is 0 or less or equals the player's class.
     */
    public final void onSelectionDrawn()
    {
        upgradeLevel = 0;
        if(selectedItem == null || selectedItem.itemType != 3 || selectedItem.requiredClass != ((Enemy) World.game).playerClass && selectedItem.requiredClass > 0)
        {
            if(overlayWidget != null)
            {
                overlayWidget.setPosition(-50, -50, BasePacketHandler.defaultColor, "");
            }
            return;
        }
        // The overlay appears only when the itemMap entry for this baseId has a different
        // plusLevel. A new button is made on each such draw and placed at the item's right edge
        // minus 10, at its content height less the scroll offset; for example, baseX 100 and
        // wrapWidth 40 give x 130.
        GameItem item = (GameItem)((Enemy) World.game).itemMap.get((new StringBuffer()).append(selectedItem.baseId).toString());
        if(selectedItem != null && item != null && selectedItem.plusLevel != item.plusLevel)
        {
            overlayWidget = new Button(Strings.labelUpgrade, 31, 0, this);
            int y = selectedItem.contentHeight - selectedItem.scrollOffset;
            overlayWidget.setPosition(super.baseX + selectedItem.wrapWidth - 10, super.baseY + y - 10, BasePacketHandler.defaultColor, (new StringBuffer("  +")).append(item.plusLevel).toString());
        } else
        if(overlayWidget != null)
        {
            overlayWidget.setPosition(-50, -50, BasePacketHandler.defaultColor, "");
            return;
        }
    }

    /**
     * Fits the scroll area to firstVisibleRow entries. The row count is the ceiling of count /
     * columns, so 7 entries in 3 columns give 3 rows, and 0 entries still give 1 because -1 / 3 is
     * 0 in Java. The scrollable height is rows * rowSpacing less one slotHeight plus margin, and a
     * bar is drawn inset by margin.
     */
    public final void layoutRow(int firstVisibleRow)
    {
        rowCount = firstVisibleRow;
        int trackH = ((rowCount - 1) / columns + 1) * rowSpacing;
        int contentH = trackH - slotHeight + margin;
        scroll = new ScrollController(left, top, startX, slotHeight, 0, 0, contentH, true);
        Projectile.drawBar(left + startX + margin, top + margin / 2, slotHeight - (margin << 1), -7967666);
    }

    /**
     * Drops the static buttons and the list and zeroes the prices; sellAmount becomes 0, not the 1
     * that cinitclone sets.
     */
    public static void clears()
    {
        weaponUpgradeButton = null;
        armorUpgradeButton = null;
        confirmButton = null;
        slotWidth = 0;
        maxSellPrice = 0;
        unitSellPrice = 0;
        sellAmount = 0;
        sellList = null;
        upgradeLevel = 0;
    }

}
