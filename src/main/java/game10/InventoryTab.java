/*
 * Builds the menu buttons for an item tab and handles every action those buttons send back through
 * onAction, which switches on the action number. Each action either opens a popup menu or dialog,
 * or reads a number typed into the dialog pane and sends an item request through Dispatcher.
 * Several steps span two actions. Action 8 stores the chosen count in the static selectedCount,
 * and action 9 sends it. Actions 12, 26, 27 and 29 open the pane that actions 13, 8 and 30 later
 * parse. Buttons kept in fields must first be built by buildButtons. Static fields such as
 * sellList and the three static buttons are shared by every instance.
 */
package game10;

import j.com.silvershield.onepiece.GameMidlet;

public final class InventoryTab extends ShopTab {

    public MenuButton sellButton;
    public MenuButton buyButton;
    public MenuButton dropButton;
    public MenuButton repairButton;
    public MenuButton confirmButton;
    public MenuButton upgradeButton;
    public MenuButton sortButton;
    public MenuButton infoButton;
    private MenuButton cancelButton;
    private MenuButton pageUpButton;
    public MenuButton equipButton;
    public MenuButton lockButton;
    public MenuButton unlockButton;
    public MenuButton stackButton;
    private MenuButton pageDownButton;
    private MenuButton useButton;
    /**
     * Static, so every instance's buildButtons in the default mode overwrites them. Action 17
     * shows hpButton and mpButton, and both select methods attach countButton to their dialogs.
     */
    public static MenuButton hpButton;
    public static MenuButton mpButton;
    private static MenuButton countButton;
    /**
     * Read here only by action 8 when it works out the price shown in its prompt.
     */
    public static short sellPrice;
    public static short maxPrice;
    public static short priceStep;
    /**
     * Set by action 8 and sent by action 9. Being static, it keeps its value between the prompt
     * and the confirm.
     */
    private static short selectedCount;
    /**
     * Shared working list. selectForSell and selectForRepair fill it, and sellAll, reached through
     * countButton's action 16, walks it.
     */
    private static ObjectList sellList;
    /**
     * Chooses which buttons buildButtons creates and is passed to getSubItems in createItems.
     * Modes 4 and 5 get reduced button sets.
     */
    private byte mode;
    /**
     * drawExtra resets this to 0 on every call, and action 31 sets it when toggling the material
     * list.
     */
    public static int selectedLevel;

    /**
     * Runs from the static block. It must run again after clears(), which nulls sellList;
     * otherwise actions 14, 15 and 16 throw NullPointerException.
     */
    public static void initStatics() {
        selectedCount = 1;
        sellList = new ObjectList("TabInventory.vecsell");
        selectedLevel = 0;
    }

    public InventoryTab(String title, ObjectList items, byte mode, int currentMana) {
        super(title, items, Player.maxMana, currentMana);
        this.mode = mode;
        tabIndex = 0;
    }

    public final void setMode(byte mode) {
        this.mode = mode;
    }

    /**
     * The second number given to each MenuButton is the action onAction later switches on. Mode 4
     * builds only sellButton and primaryButton. Mode 5 builds stackButton, primaryButton and
     * useButton. Fields a mode does not build keep their earlier value, which is null on a new
     * instance. Actions 17, 23, 24 and 25 use buttons only the default branch creates.
     */
    public final void buildButtons() {
        if (this.mode == 4) {
            sellButton = new MenuButton(Strings.labelAction, 0, this);
            primaryButton = new MenuButton(Strings.labelOk, 10, this);
        } else if (this.mode == 5) {
            stackButton = new MenuButton(Strings.labelYes, 27, this);
            primaryButton = new MenuButton(Strings.labelOk, 10, this);
            useButton = new MenuButton(Strings.labelUse, 29, this);
        } else {
            sellButton = new MenuButton(Strings.labelAction, 0, this);
            buyButton = new MenuButton(Strings.labelList, 1, this);
            dropButton = new MenuButton(Strings.labelAction, 7, this);
            confirmButton = new MenuButton(Strings.labelYes, 26, 0, this);
            repairButton = new MenuButton(Strings.labelNo, 26, 1, this);
            infoButton = new MenuButton(Strings.labelInfo, 17, this);
            upgradeButton = new MenuButton(Strings.labelAmount, 11, 0, this);
            sortButton = new MenuButton(Strings.labelAmount, 21, 0, this);
            primaryButton = new MenuButton(Strings.labelOk, 10, this);
            new MenuButton(Strings.labelExtra, 18, this);
            cancelButton = new MenuButton(Strings.labelCancel, 19, this);
            pageUpButton = new MenuButton(Strings.labelPageUp, 28, 0, this);
            pageDownButton = new MenuButton(Strings.labelPageDown, 28, 1, this);
            equipButton = new MenuButton(Strings.labelEquip, 23, this);
            lockButton = new MenuButton(Strings.labelOk, 24, this);
            unlockButton = new MenuButton(Strings.labelOk, 25, this);
            hpButton = new MenuButton(Strings.labelSell, 14, this);
            mpButton = new MenuButton(Strings.labelRepair, 15, this);
            countButton = new MenuButton(Strings.labelYes, 16, this);
            secondaryButton = new MenuButton(Strings.labelEnhance, 31, this);
        }
    }

    /**
     * Many cases return at once when selectedItem is null. createItems sets selectedItem, so item
     * actions depend on a prior action 10.
     */
    public final void onAction(int action, int arg) {
        MenuButton b;
        Item it;
        ObjectList menuBtns;
        int sv;
        switch (action) {
            case 0:
                // Only item types 4 and 8 are refreshed; other types do nothing here.
                if (selectedItem != null && (selectedItem.itemType == 4 || selectedItem.itemType == 8)) {
                    selectedItem.refresh();
                }
                break;
            case 1:
                // Builds two buttons for i = 3 and 4, each carrying action 2 with arg i. The label
                // suffix depends on settings. compactMode gives 4 and 5. Named levels give
                // levelNames[3] and levelNames[4]. Otherwise (i<<1)+1 gives 7 and 9.
                menuBtns = new ObjectList();
                for (int i = 3; i < 5; i++) {
                    b = null;
                    if (GameState2.compactMode) {
                        b = new MenuButton(new StringBuffer(String.valueOf(Strings.labelQuantity)).append(" ").append(i + 1).toString(), 2, i, this);
                    } else if (Settings.useNamedLevels) {
                        b = new MenuButton(new StringBuffer(String.valueOf(Strings.labelQuantity)).append(" ").append(Strings.levelNames[i]).toString(), 2, i, this);
                    } else {
                        b = new MenuButton(new StringBuffer(String.valueOf(Strings.labelQuantity)).append(" ").append((i << 1) + 1).toString(), 2, i, this);
                    }
                    menuBtns.add(b);
                }
                GameState2.popupMenu.openMenu(menuBtns, 2, Strings.labelList);
                break;
            case 2:
                // The arg here is the i chosen in action 1. Only item type 4 is passed to
                // Player.equipItem.
                if (selectedItem != null && selectedItem.itemType == 4) {
                    Player.equipItem(arg, null, selectedItem);
                    ChatPanel2.refreshDelay = 100;
                }
                break;
            case 7:
                if (selectedItem == null) {
                    return;
                }
                Dispatcher.getInstance().requestItemInfo(selectedItem.itemId, selectedItem.itemType);
                break;
            case 8:
                if (selectedItem == null) {
                    return;
                }
                // Type 3 items skip parsing, so their count stays 1. For other types, a negative
                // or unparsable entry becomes 1, while 0 stays 0. The cast to short runs before
                // the negative check, so an entry of 40000 wraps to -25536 and then becomes 1. The
                // result is finally clamped to stackCount.
                selectedCount = (short) 1;
                if (selectedItem.itemType != 3 && pane != null) {
                    try {
                        selectedCount = (short) Integer.parseInt(pane.input.getText());
                        if (selectedCount < 0) {
                            selectedCount = 1;
                        }
                    } catch (Exception e) {
                        selectedCount = 1;
                    }
                    if (selectedCount > selectedItem.stackCount) {
                        selectedCount = (short) selectedItem.stackCount;
                    }
                }
                // For type 3 the value is 30 + sellPrice * ((equipSlot<<1) + grade/10 + 1), capped
                // at maxPrice. For example, sellPrice 5, equipSlot 1 and grade 25 give 30 +
                // 5*(2+2+1) = 55. Other types use selectedCount * priceStep, with no cap.
                if (arg == 0) {
                    sv = 0;
                    if (selectedItem.itemType == 3) {
                        sv = selectedItem.grade;
                        sv = 30 + (sellPrice * ((selectedItem.equipSlot << 1) + ((sv / 10) + 1)));
                        if (sv > maxPrice) {
                            sv = maxPrice;
                        }
                    } else {
                        sv = selectedCount * priceStep;
                    }
                    GameState2.openDialog(GameMidlet.a(Strings.messagePrompt, new String[]{new StringBuffer(String.valueOf(selectedCount)).toString(), selectedItem.baseName, new StringBuffer(String.valueOf(sv)).toString(), Strings.labelGold}), new MenuButton(Strings.labelYes, 9, 0, this), true);
                    return;
                } else {
                    // The confirm button carries action 9 with arg 1, while the other branch uses
                    // arg 0. That arg becomes the action byte sent in action 9.
                    GameState2.openDialog(GameMidlet.a(Strings.messageAmountPrompt, new String[]{selectedCount + "", selectedItem.baseName}), new MenuButton(Strings.labelNo, 9, 1, this), true);
                    return;
                }
            case 9:
                if (selectedItem == null) {
                    return;
                }
                // Sends the count captured by action 8, so this must follow it.
                Dispatcher.getInstance().sendItemAction((byte) arg, selectedItem.itemId, selectedItem.itemType, selectedCount);
                GameState2.closeMenu();
                break;
            case 10:
                // createItems returns null when there is no item or no sub-items for the mode, and
                // then no menu opens.
                menuBtns = createItems();
                if (menuBtns == null) {
                    break;
                }
                GameState2.popupMenu.openMenu(menuBtns, 2, Strings.titleItems);
                break;
            case 11:
                if (selectedItem == null) {
                    return;
                }
                Dispatcher.getInstance().sendItemAction((byte) 1, selectedItem.itemId, selectedItem.itemType, (short) 1);
                break;
            case 12:
                // The menu closes before the null check, so a missing selection still dismisses
                // it. A single-item stack is sent at once with count 1. Otherwise an amount dialog
                // opens whose button triggers action 13.
                GameState2.closeMenu();
                if (selectedItem == null) {
                    return;
                }
                if (selectedItem.stackCount == 1) {
                    Dispatcher.getInstance().sendItemAction((byte) 1, selectedItem.itemId, selectedItem.itemType, (short) 1);
                } else {
                    pane = GameState2.openDialog(Strings.titleAmount, new MenuButton(Strings.labelAmount, 13, 0, this), true, selectedItem.displayName);
                }
                // Runs in both branches. In the single-item branch pane keeps whatever earlier
                // dialog it held.
                GameState2.activeDialog = pane;
                break;
            case 13:
                if (selectedItem == null) {
                    return;
                }
                // Negative or unparsable input becomes 1. The item is then looked up again in
                // Player.inventory so the clamp uses its current stack size. If the item is gone,
                // the method returns with the dialog still open.
                int i2 = 0;
                try {
                    i2 = Integer.parseInt(pane.input.getText());
                    if (i2 < 0) {
                        i2 = 1;
                    }
                } catch (Exception e2) {
                    i2 = 1;
                }
                it = Item.findByTypeAndId(selectedItem.itemType, selectedItem.itemId, Player.inventory);
                if (it == null) {
                    return;
                }
                if (i2 > it.stackCount) {
                    i2 = it.stackCount;
                }
                GameState2.closeMenu();
                Dispatcher.getInstance().sendItemAction((byte) 1, selectedItem.itemId, selectedItem.itemType, i2);
                break;
            case 14:
                selectForSell(shopItems);
                break;
            case 15:
                selectForRepair(shopItems);
                break;
            case 16:
                sellAll();
                break;
            case 17:
                menuBtns = new ObjectList();
                menuBtns.add(hpButton);
                menuBtns.add(mpButton);
                GameState2.popupMenu.openMenu(menuBtns, 2, Strings.labelInfo);
                break;
            case 18:
                if (selectedItem == null) {
                    return;
                }
                Dispatcher.getInstance().sendEquip((byte) 1, selectedItem.itemId, (byte) 0);
                break;
            case 19:
                // Four options all send action 20, with args 1 to 4.
                menuBtns = new ObjectList();
                menuBtns.add(new MenuButton(Strings.optionSortName, 20, 1, this));
                menuBtns.add(new MenuButton(Strings.optionSortPrice, 20, 2, this));
                menuBtns.add(new MenuButton(Strings.optionSortType, 20, 3, this));
                menuBtns.add(new MenuButton(Strings.optionSortLevel, 20, 4, this));
                GameState2.openDialog(Strings.titleSort, menuBtns, false);
                break;
            case 20:
                // Arg 4 clears tradeFlag to 0. Any other arg is stored as the flag. Flag 1 calls
                // stance(7), flag 2 calls useAllMinions, and flag 3 does both. Account.reload runs
                // before either call.
                if (arg == 4) {
                    Player.tradeFlag = (byte) 0;
                    Account.reload();
                    GameState2.closeMenu();
                    return;
                }
                Player.tradeFlag = (byte) arg;
                Account.reload();
                if (Player.tradeFlag == 1 || Player.tradeFlag == 3) {
                    Player.stance((byte) 7);
                }
                if (Player.tradeFlag == 2 || Player.tradeFlag == 3) {
                    Player.useAllMinions();
                }
                GameState2.closeMenu();
                break;
            case 21:
                if (selectedItem == null) {
                    return;
                }
                // A single-item stack goes straight to the server with count 1. Larger stacks get
                // a choice between action 22 (whole stack) and action 12 (ask for an amount).
                if (selectedItem.stackCount == 1) {
                    Dispatcher.getInstance().sendItemAction((byte) 1, selectedItem.itemId, selectedItem.itemType, (short) 1);
                } else {
                    menuBtns = new ObjectList();
                    menuBtns.add(new MenuButton(Strings.labelAccept, 22, 0, this));
                    menuBtns.add(new MenuButton(Strings.labelSplit, 12, 0, this));
                    GameState2.openDialog(new StringBuffer(String.valueOf(Strings.titleSplitPrefix)).append(selectedItem.displayName).toString(), menuBtns, true, selectedItem.baseName);
                    return;
                }
                break;
            case 22:
                if (selectedItem == null) {
                    return;
                }
                if (arg == 0) {
                    // Only arg 0 sends, using the full stackCount. Any other arg just closes the
                    // menu.
                    Dispatcher.getInstance().sendItemAction((byte) 1, selectedItem.itemId, selectedItem.itemType, selectedItem.stackCount);
                }
                GameState2.closeMenu();
                break;
            case 23:
                menuBtns = new ObjectList();
                // These three buttons exist only after a default-mode buildButtons; in modes 4 and
                // 5 they are null.
                menuBtns.add(pageUpButton);
                menuBtns.add(pageDownButton);
                menuBtns.add(cancelButton);
                GameState2.popupMenu.openMenu(menuBtns, 2, Strings.titleItems);
                break;
            case 24:
                menuBtns = new ObjectList();
                menuBtns.add(repairButton);
                GameState2.popupMenu.openMenu(menuBtns, 2, Strings.titleItems);
                break;
            case 25:
                menuBtns = new ObjectList();
                menuBtns.add(this.confirmButton);
                GameState2.popupMenu.openMenu(menuBtns, 2, Strings.titleItems);
                break;
            case 26:
                if (selectedItem == null) {
                    return;
                }
                // Type 3 skips the amount dialog and goes straight to action 8, where its count is
                // always 1. Other types open an amount dialog whose button repeats this arg into
                // action 8.
                if (selectedItem.itemType == 3) {
                    onAction(8, arg);
                    return;
                } else if (arg == 0) {
                    pane = GameState2.openDialog(Strings.titleAmount, new MenuButton(Strings.labelYes, 8, 0, this), true, selectedItem.displayName);
                } else {
                    pane = GameState2.openDialog(Strings.titleAmount, new MenuButton(Strings.labelNo, 8, 1, this), true, selectedItem.displayName);
                }
                GameState2.activeDialog = pane;
                break;
            case 27:
                if (selectedItem == null) {
                    return;
                }
                // Type 3 is sent with count 1 using this tab's id. Other types need an amount
                // first, which action 30 handles with arg 1.
                if (selectedItem.itemType == 3) {
                    Dispatcher.getInstance().sendSpecialAction((byte) 10, id, selectedItem.itemId, selectedItem.itemType, (short) 1);
                    return;
                } else {
                    pane = GameState2.openDialog(Strings.titleAmount, new MenuButton(Strings.labelYes, 30, 1, this), true, selectedItem.displayName);
                }
                GameState2.activeDialog = pane;
                break;
            case 28:
                if (arg == 0) {
                    Player.stance((byte) 7);
                }
                if (arg == 1) {
                    Player.useAllMinions();
                    return;
                }
                break;
            case 29:
                pane = GameState2.openDialog(Strings.titleSell, new MenuButton(Strings.labelYes, 30, 0, this), true, Strings.labelGold);
                GameState2.activeDialog = pane;
                break;
            case 30:
                // Parsing follows the same rule: negative or unparsable input becomes 1. The cast
                // to short in both sends wraps values above 32767. Arg 0 sends item id 0 with type
                // 4 and does not need a selection; arg 1 uses the selected item.
                sv = 0;
                try {
                    sv = Integer.parseInt(pane.input.getText());
                    if (sv < 0) {
                        sv = 1;
                    }
                } catch (Exception e3) {
                    sv = 1;
                }
                if (arg == 0) {
                    Dispatcher.getInstance().sendSpecialAction((byte) 10, id, (short) 0, (byte) 4, (short) sv);
                    return;
                } else if (selectedItem == null) {
                    return;
                } else {
                    Dispatcher.getInstance().sendSpecialAction((byte) 10, id, selectedItem.itemId, selectedItem.itemType, (short) sv);
                }
                break;
            case 31:
                // The message shows only the first time. The flag is saved under "SUB_SSITEM"; a
                // failed save is only printed, and the in-memory flag is still set.
                if (GameState2.subItemShown == 0) {
                    GameState2.openMessage(Strings.messageSubItem);
                    try {
                        GameMath.saveData("SUB_SSITEM", new byte[]{(byte) 1});
                    } catch (Exception e4) {
                        e4.printStackTrace();
                    }
                    GameState2.subItemShown = 1;
                }
                if (selectedItem != null) {
                    // The registry is keyed by linkedId as a string. drawExtra creates this
                    // action-31 button only when that entry exists, so pItem is expected to be
                    // non-null here.
                    Item pItem = (Item) ((Actor2) GameScreen.world).itemRegistry.get(new StringBuffer().append(selectedItem.linkedId).toString());
                    // Toggles the material list. Arg 0 shows materials at the registry item's
                    // enhanceLevel, labels the button with the selected item's level and switches
                    // its arg to 1. Arg 1 returns to level 0 and the base list, relabels with the
                    // registry level and switches back to 0.
                    if (arg == 0) {
                        selectedLevel = pItem.enhanceLevel;
                        infoItems = Item.buildMaterialListAt(selectedItem, selectedLevel);
                        secondaryButton.text = new StringBuffer("  +").append(selectedItem.enhanceLevel).toString();
                        secondaryButton.actionArg = (byte) 1;
                        return;
                    } else if (arg == 1) {
                        selectedLevel = 0;
                        infoItems = Item.buildMaterialList(selectedItem);
                        secondaryButton.text = new StringBuffer("  +").append(pItem.enhanceLevel).toString();
                        secondaryButton.actionArg = (byte) 0;
                        return;
                    } else {
                        return;
                    }
                }
                break;
        }
    }

    /**
     * Sends one request per listed item with action byte 0 and count 1, in list order. On an empty
     * list it only closes the menu.
     */
    private static void sellAll() {
        int i = 0;
        while (i < sellList.size()) {
            Item it = (Item) sellList.get(i);
            Dispatcher.getInstance().sendItemAction((byte) 0, it.itemId, it.itemType, (short) 1);
            i++;
        }
        GameState2.closeMenu();
    }

    /**
     * Keeps only type 3 items with equipSlot 0 and linkedId from 0 to 5. If three match, the
     * prompt shows 3 and offers countButton. With no match only a message appears, and sellList
     * stays empty.
     */
    private static void selectForSell(ObjectList items) {
        sellList.clear();
        for (int i = 0; i < items.size(); i++) {
            Item it = (Item) items.get(i);
            if (it.itemType == 3 && it.equipSlot == 0 && it.linkedId >= 0 && it.linkedId <= 5) {
                sellList.add(it);
            }
        }
        if (sellList.size() > 0) {
            GameState2.openDialog(new StringBuffer(String.valueOf(Strings.textSelectedPrefix)).append(sellList.size()).append(" ").append(Strings.textItemsWord).append(" ").append(Strings.labelSell).append("?").toString(), countButton, true);
        } else {
            GameState2.openMessage(Strings.textNothingSelected);
        }
    }

    /**
     * Same filter as selectForSell, except that equipSlot may be 0 or 1.
     */
    private static void selectForRepair(ObjectList items) {
        sellList.clear();
        for (int i = 0; i < items.size(); i++) {
            Item it = (Item) items.get(i);
            if (it.itemType == 3 && (it.equipSlot == 0 || it.equipSlot == 1) && it.linkedId >= 0 && it.linkedId <= 5) {
                sellList.add(it);
            }
        }
        if (sellList.size() > 0) {
            GameState2.openDialog(new StringBuffer(String.valueOf(Strings.textSelectedPrefix)).append(sellList.size()).append(" ").append(Strings.textItemsWord).append(" ").append(Strings.labelRepair).append("?").toString(), countButton, true);
        } else {
            GameState2.openMessage(Strings.textNothingToRepair);
        }
    }

    /**
     * Has a side effect: selectedItem becomes the item at selectedIndex, which later actions use.
     * Mode 0 also rebuilds infoItems. Mode 5 always returns a list, creating one if needed so
     * useButton can be appended.
     */
    public final ObjectList createItems() {
        ObjectList btns = null;
        Item it = (Item) shopItems.get(selectedIndex);
        if (it != null) {
            this.selectedItem = it;
            btns = this.selectedItem.getSubItems(this.mode);
            if (mode == 0) {
                infoItems = Item.buildMaterialList(this.selectedItem);
            }
            if (this.mode == 5) {
                if (btns == null) {
                    btns = new ObjectList();
                }
                btns.add(this.useButton);
            }
        }
        return btns;
    }

    /**
     * Called per draw. The button appears only for a type 3 item whose bindType equals the world
     * turnCounter or is at most 0, and whose registry entry's enhanceLevel differs. Each such call
     * creates a fresh action-31 button placed 10 pixels in from the panel's right edge and visible
     * bottom. In every other case an existing button is moved to -50,-50 with empty text, outside
     * the drawn area.
     */
    public final void drawExtra() {
        selectedLevel = 0;
        if (selectedItem != null && selectedItem.itemType == 3 && (selectedItem.bindType == ((Actor2) GameScreen.world).turnCounter || selectedItem.bindType <= 0)) {
            Item item = (Item) ((Actor2) GameScreen.world).itemRegistry.get(new StringBuffer().append(selectedItem.linkedId).toString());
            if (selectedItem != null && item != null && selectedItem.enhanceLevel != item.enhanceLevel) {
                secondaryButton = new MenuButton(Strings.labelEnhance, 31, 0, this);
                int y = selectedItem.panelHeight - selectedItem.overflow;
                secondaryButton.setBounds(panelX + selectedItem.panelWidth - 10, panelY + y - 10, Assets.labelSprite, new StringBuffer("  +").append(item.enhanceLevel).toString());
                return;
            } else if (secondaryButton != null) {
                secondaryButton.setBounds(-50, -50, Assets.labelSprite, "");
                return;
            } else {
                return;
            }
        } else if (secondaryButton != null) {
            secondaryButton.setBounds(-50, -50, Assets.labelSprite, "");
            return;
        } else {
            return;
        }
    }

    public final void drawHeader(int totalItems) {
        this.itemCount = totalItems;
        // Rows are rounded up: 7 items over 4 columns gives (6/4)+1 = 2 rows. An empty list still
        // counts as one row, because -1/4 truncates to 0 in Java.
        totalItems = (((this.itemCount - 1) / ShopTab.columns) + 1) * Component.rowHeight;
        // Becomes negative when the content is shorter than innerHeight. A new DragScroller
        // replaces the old one on each call.
        int scrollRange = (totalItems - innerHeight) + padding;
        super.scroller = new DragScroller(posX, posY, innerWidth, innerHeight, 0, 0, scrollRange, true);
        DamagePopup.fillBar(posX + innerWidth + padding, posY + (padding / 2), innerHeight - (padding << 1), -7967666);
    }

    static {
        // Runs once on class load, registering id 109 and creating sellList before any action can
        // use it.
        Static.regClass(109);
        InventoryTab.initStatics();
    }

    /**
     * Leaves sellList null, so initStatics must run before the tab is used again.
     */
    public static void clears() {
        hpButton = null;
        mpButton = null;
        countButton = null;
        sellPrice = (short) 0;
        maxPrice = (short) 0;
        priceStep = (short) 0;
        selectedCount = (short) 0;
        sellList = null;
        selectedLevel = 0;
    }
}
