/*
 * A panel for item operations such as insert, upgrade, remove, brew, exchange, refine, fuse,
 * forge, craft and polish. The player picks items from a scrollable list into one or two slots,
 * and button presses become server requests. setupForType must run first: per panel type it lays
 * out the slot grid, allocates slots, builds the buttons and sets the title. handleAction then
 * dispatches each button's action id. update advances the slot-to-slot animation using animState,
 * animTick and animEnd. The draw methods render the success-rate labels and the extra attachment
 * box, and selectedItem is the attached item that these methods share.
 */
package game7;

/**
 * Fields such as slots, items, currentItem, panelType, the layout metrics and the animation
 * counters are not declared here, so they come from ActionPanel; this class only supplies the
 * per-type behavior on top of them.
 */
public final class ItemActionPanel extends ActionPanel {

    /**
     * Shared static reference; clears() resets it to null and nothing in this class assigns it.
     */
    public static ItemActionPanel instance;
    /**
     * In update, for panel type 14 only, this id picks the type-3 list entry that is copied into
     * slot 1 when the animation finishes; it starts at -1.
     */
    public short selectedItemId;
    /**
     * Second item attached beside slot 0 on panel types 2, 19 and 15. Selecting the same item
     * again detaches it. Actions 3 and 20 send its id with the request, drawHighlight draws it
     * above slot 0, and update drops it once the move animation starts.
     */
    private Item selectedItem;
    /**
     * When true, drawHighlight draws the attachment box above slot 0; setupForType sets it for
     * type 19, and refreshState recomputes it for types 2, 19 and 15.
     */
    private boolean highlighted;
    /**
     * Quantity input dialog opened by action 9; action 6 reads the typed text from it.
     */
    private Dialog dialog;
    public int bgTimer;
    /**
     * Success percentage shown by drawLabels for panel types 8 and 13.
     */
    public byte percent;
    public String label;
    public short itemIndex;
    public ObjectList menu;

    static {
        Static.regClass(2);
        cinitclone();
    }

    /**
     * Only sets defaults. The slot grid, slots array and buttons do not exist until setupForType
     * runs, so that must be called before drawing or handling actions.
     */
    public ItemActionPanel(byte mode, int id) {
        super(mode, -1);
        selectedItemId = -1;
        highlighted = false;
        bgTimer = 0;
        percent = 0;
        menu = new ObjectList();
        itemIndex = -1;
        label = "";
    }

    /**
     * Rebuilds the whole layout for a panel type. It places the slots relative to the list, sizes
     * the scroller to the list capacity, creates the action button whose id handleAction expects
     * for this type, and wires the buttons to touch, soft-key or command-bar input. Finally it
     * refreshes the selection when a list index is set.
     */
    public final void setupForType(byte panelType, int actionIdx) {
        this.panelType = panelType;
        // Free width right of the list is palW - padding*3 - listWidth; slot 0 sits one sixth of
        // it (plus 4) past the list. Example: palW 200, padding 5, listWidth 120 gives free 65,
        // 65/6 = 10, so x = panelX + 134.
        int x = panelX + listWidth + (palW - padding * 3 - listWidth) / 6 + 4;
        // Centers one cell vertically: with panelHeight 100 and cellSize 24, y = panelY + 38.
        int y = panelY + panelHeight / 2 - cellSize / 2;
        selectedItem = null;
        highlighted = false;
        if (panelType == 21) {
            slotPositions = GridUtil.newGrid(1, 2);
            // Type 21 uses a single slot shifted 1.5 cells right and two thirds of a cell down;
            // with cellSize 24 that is x + 36, y + 16.
            slotPositions[0][0] = x + cellSize * 3 / 2;
            slotPositions[0][1] = y + (cellSize << 1) / 3;
        } else {
            slotPositions = GridUtil.newGrid(2, 2);
            slotPositions[0][0] = x;
            slotPositions[0][1] = y;
            // Division binds tighter than the shift, so slot 1 sits four sixths of the free width
            // right of slot 0: free 65 gives 10 << 2 = 40 pixels.
            slotPositions[1][0] = x + ((palW - padding * 3 - listWidth) / 6 << 2);
            slotPositions[1][1] = y;
            if (panelType == 19) {
                // Type 19 lowers slot 0 by cellSize - 5. drawHighlight draws its box 2*cellSize -
                // 5 above slot 0, so the box lands exactly one cell above the base y.
                slotPositions[0][1] = y + cellSize - 5;
            }
        }
        columns = listWidth / cellSize;
        // height of all rows of cells minus the visible list height
        int scrollMax = ((owner.capacity - 1) / columns + 1) * cellSize - listHeight;
        // Example: capacity 30 in 5 columns gives (29/5 + 1) = 6 rows; with cellSize 24 and
        // listHeight 100 the scroll range is 0 to 44. A capacity of 0 still counts one row,
        // because -1/5 truncates to 0.
        scroller = new ScrollController(listX, listY, listWidth, listHeight, 0, 0, scrollMax, true);
        // The default ids 0, 1 and 10 map to handleAction's select, confirm and options-menu
        // cases; a panel type not matched below keeps confirm (id 1) as its action button.
        selectButton = new MenuButton(Strings.select, 0, this);
        actionButton = new MenuButton(Strings.confirm, 1, this);
        optionsButton = new MenuButton(Strings.options, 10, this);
        title = Strings.defaultTitle;
        // Each branch replaces the action button with the handleAction id for that operation and
        // sets requiredCount. Types 8 and 14 leave requiredCount as it was.
        if (panelType == 1) {
            requiredCount = 2;
            actionButton = new MenuButton(Strings.insert, 2, this);
            title = Strings.insertTitle;
        } else if (panelType == 21) {
            requiredCount = 1;
            actionButton = new MenuButton(Strings.insert, 22, this);
            title = Strings.insertTitle;
        } else if (panelType == 2) {
            requiredCount = 4;
            actionButton = new MenuButton(Strings.upgrade, 3, this);
            title = Strings.upgradeTitle;
        } else if (panelType == 3) {
            requiredCount = 2;
            actionButton = new MenuButton(Strings.remove, 4, this);
            title = Strings.removeTitle;
        } else if (panelType == 4) {
            requiredCount = 1;
            actionButton = new MenuButton(Strings.brew, 5, this);
            // Brew also gets the "all" button (action 8), so the whole stack can be used without
            // typing an amount.
            extraButton = new MenuButton(Strings.all, 8, this);
            title = Strings.brewTitle;
        } else if (panelType == 7) {
            requiredCount = 3;
            actionButton = new MenuButton(Strings.exchange, 7, this);
            title = Strings.exchangeTitle;
        } else if (panelType == 8) {
            actionButton = new MenuButton(Strings.refine, 12, this);
            title = Strings.refineTitle;
        } else if (panelType == 10) {
            requiredCount = 2;
            actionButton = new MenuButton(Strings.fuse, 13, this);
            title = Strings.fuseTitle;
        } else if (panelType == 11) {
            requiredCount = 2;
            actionButton = new MenuButton(Strings.forge, 14, this);
            title = Strings.forgeTitle;
        } else if (panelType == 12) {
            requiredCount = 3;
            actionButton = new MenuButton(Strings.craft, 15, this);
            title = Strings.craftTitle;
            // a single slot centered in the panel
            slotPositions = GridUtil.newGrid(1, 2);
            // Centered at half of the free width instead of one sixth, so the single craft slot
            // sits mid-panel.
            slotPositions[0][0] = panelX + listWidth + (palW - padding * 3 - listWidth) / 2;
            slotPositions[0][1] = y;
        } else if (panelType == 13) {
            requiredCount = 1;
            actionButton = new MenuButton(Strings.craft, 18, this);
            title = Strings.craftMenuTitle;
        } else if (panelType == 14) {
            actionButton = new MenuButton(Strings.polish, 19, this);
            title = Strings.polishTitle;
        } else if (panelType == 15) {
            requiredCount = 5;
            actionButton = new MenuButton(Strings.upgrade, 20, this);
            title = Strings.upgradeTitle;
        } else if (panelType == 19) {
            requiredCount = 5;
            actionButton = new MenuButton(Strings.upgrade, 3, this);
            title = Strings.upgradeTitle;
            // Type 19 starts highlighted, so its attachment box shows before any item is inserted.
            highlighted = true;
        }
        // The key is bound for every type, but types 19 and 21 have no options menu, which matches
        // getMainButton returning null for them.
        Widget.assignKey(optionsButton, 2);
        if (panelType != 19 && panelType != 21) {
            buttons.add(optionsButton);
        }
        if (GameState.touchScreen) {
            MenuButton actionBtn = actionButton;
            int btnX = panelX + listWidth + (palW - padding * 3 - listWidth) / 2;
            int lineH = cellSize;
            int btnHalfW = MenuButton.height / 2;
            MenuButton actionBtn2 = actionButton;
            // On touch screens the action button goes three quarters of a cell right of the free
            // area's center (18 pixels for cellSize 24) and 10 pixels above the panel bottom, less
            // half a button height.
            int x2 = btnX + lineH * 3 / 4;
            int y2 = (panelY + panelHeight - btnHalfW) - 10;
            actionBtn.place(x2, y2, null, actionBtn2.text);
            buttons.add(actionButton);
        }
        // One slot for types 21 and 12, two for all others; every handleAction and update path
        // that reads slots[1] needs a two-slot type.
        slots = new Item[slotPositions.length];
        if (!GameState.touchScreen) {
            Widget.assignKey(actionButton, 1);
            // The command button's text is the prefix and suffix joined with one space.
            StringBuffer sb = new StringBuffer(String.valueOf(Strings.commandPrefix));
            sb.append(" ").append(Strings.commandSuffix);
            commandButton.text = sb.toString();
            if (panelType != 19 && panelType != 21) {
                leftSoftKey = optionsButton;
            }
            centerSoftKey = actionButton;
        }
        if (GameState.hasCommandBar()) {
            sideLeftCommand = commandButton;
            sideRightCommand = actionButton;
        }
        // No refresh without a list selection (negative index), and never for type 21.
        if (selectedIndex < 0 || panelType == 21) {
            return;
        }
        refreshSelection();
    }

    /**
     * Dispatches a button's action id. midLabel is the button's extra value: a quantity in case 0,
     * a panel code in case 11 and a sub-action code in case 17. Most cases check the slots first
     * and show a message, or return silently, when an item is missing.
     */
    public final void handleAction(int actionId, int midLabel) {
        switch (actionId) {
            case -1: {
                // Back: if a parent screen exists it is entered, given that parent's own parent;
                // otherwise the main screen opens.
                if (((GameScreen) this).parent != null) {
                    ((GameScreen) this).parent.enter(((GameScreen) ((GameScreen) this).parent).parent);
                    return;
                }
                GameState.mainScreen.open();
                return;
            }
            case 0: {
                // Select on the list: does nothing without a current item, and otherwise behaves
                // per panel type.
                if (currentItem == null) {
                    return;
                }
                if (panelType == 21) {
                    // Type 21 only places the item locally; the server hears of it when action 22
                    // is pressed.
                    slots[0] = currentItem;
                    return;
                }
                if (panelType == 0) {
                    Net.getInstance().requestSlot((byte)0, (byte)0, currentItem.id, currentItem.type, (short)1);
                    return;
                }
                if (panelType == 4) {
                    // Brew asks how many to use: "all" triggers action 8, and "enter amount"
                    // triggers action 9, which opens the input dialog.
                    if (extraButton == null) extraButton = new MenuButton(Strings.all, 8, this);
                    ObjectList menuList = new ObjectList();
                    menuList.add(extraButton);
                    menuList.add(new MenuButton(Strings.enterAmount, 9, this));
                    GameState.showMenuDialog(Strings.quantityTitle, menuList, true);
                    return;
                }
                if (panelType == 7) {
                    Net.getInstance().requestItemPair((byte)1, currentItem.id, (short)0);
                    return;
                }
                if (panelType == 8) {
                    Net.getInstance().requestItemUse((byte)14, currentItem.id, currentItem.type, (short)1);
                    return;
                }
                if (panelType == 13) {
                    // Both craft options use action 17; their params 28 and 29 become the
                    // sub-action code sent to the server.
                    ObjectList menuList = new ObjectList();
                    menuList.add(new MenuButton(Strings.craftFirstOption, 17, 28, this));
                    menuList.add(new MenuButton(Strings.craftSecondOption, 17, 29, this));
                    GameState.popupMenu.show(menuList, 2, Strings.craftMenuTitle);
                    return;
                }
                if (panelType == 2) {
                    // Upgrade: type-3 items go to the server. A type-4 item with id 323 or 339
                    // becomes the attachment, and action 3 later picks a sub-action from it. Every
                    // other item is ignored.
                    if (currentItem.type == 3) {
                        Net.getInstance().requestPanelAction(panelType, (byte)1, currentItem.id, currentItem.type, (short)midLabel);
                        return;
                    }
                    if (currentItem.type == 4) {
                        // picking the attached item again detaches it
                        if (selectedItem != null && currentItem.id == selectedItem.id) {
                            selectedItem = null;
                            return;
                        }
                        // only items 323 and 339 can be attached here
                        if (currentItem.id == 323 || currentItem.id == 339) {
                            selectedItem = currentItem;
                            return;
                        }
                    }
                    return;
                }
                if (panelType == 19) {
                    // Same as type 2, except that only the type-4 item with id 457 can be
                    // attached.
                    if (currentItem.type == 3) {
                        Net.getInstance().requestPanelAction(panelType, (byte)1, currentItem.id, currentItem.type, (short)midLabel);
                        return;
                    }
                    if (currentItem.type == 4) {
                        if (selectedItem != null && currentItem.id == selectedItem.id) {
                            selectedItem = null;
                            return;
                        }
                        if (currentItem.id == 457) {
                            selectedItem = currentItem;
                            return;
                        }
                    }
                    return;
                }
                if (panelType == 15) {
                    // Here any item of type -8 can be attached or detached by selecting it twice,
                    // with no id restriction.
                    if (currentItem.type == 3) {
                        Net.getInstance().requestPanelAction(panelType, (byte)1, currentItem.id, currentItem.type, (short)midLabel);
                        return;
                    }
                    if (currentItem.type == -8) {
                        if (selectedItem != null && currentItem.id == selectedItem.id) {
                            selectedItem = null;
                            return;
                        }
                        selectedItem = currentItem;
                        return;
                    }
                    return;
                }
                // Remaining types, such as 1, 3, 10, 11, 12 and 14, send the pick with sub-action
                // 1 and midLabel as the amount.
                Net.getInstance().requestPanelAction(panelType, (byte)1, currentItem.id, currentItem.type, (short)midLabel);
                if (panelType == 2 || panelType == 3 || panelType == 4 || panelType == 15) {
                    if (slots[1] != null) {
                        slots[1] = null;
                    }
                }
                return;
            }
            case 1: {
                // Confirm for default panels: needs an item in slot 0 and sends it with sub-action
                // 1 and quantity 1.
                if (slots[0] == null) {
                    GameState.showMessage(Strings.noItemSelected);
                    return;
                }
                Net.getInstance().requestSlot((byte)0, (byte)1, slots[0].id, slots[0].type, (short)1);
                return;
            }
            case 2: {
                if (slots[0] == null) {
                    GameState.showMessage(Strings.selectItemFirst);
                    return;
                }
                if (slots[1] == null) {
                    GameState.showMessage(Strings.selectSecondItem);
                    return;
                }
                // Insert sends only the panel type and sub-action 4, with zero ids, once both
                // slots are filled.
                Net.getInstance().requestPanelAction(panelType, (byte)4, (short)0, (byte)0, (short)0);
                return;
            }
            case 3: {
                if (slots[0] == null) {
                    GameState.showMessage(Strings.selectItemFirst);
                    return;
                }
                // Upgrade empties the result slot before sending, so the update animation can move
                // slot 0 into it.
                if (slots[1] != null) {
                    slots[1] = null;
                }
                if (selectedItem != null) {
                    // The attached item decides the request: id 339 sends sub-action 33, id 323
                    // sends 34, and on type 19 the catalyst request carries the attachment's id.
                    // Any other attachment sends nothing; with no attachment, sub-action 7 is
                    // sent.
                    if (selectedItem.id == 339) {
                        Net.getInstance().requestPanelAction(panelType, (byte)33, slots[0].id, slots[0].type, (short)1);
                        return;
                    }
                    if (selectedItem.id == 323) {
                        Net.getInstance().requestPanelAction(panelType, (byte)34, slots[0].id, slots[0].type, (short)1);
                        return;
                    }
                    if (panelType == 19) {
                        StringBuffer sb = new StringBuffer(" potionBua id = ");
                        sb.append(selectedItem.id);
                        Net.getInstance().requestPanelActionWithCatalyst(panelType, (byte)7, slots[0].id, slots[0].type, (short)1, selectedItem.id);
                        return;
                    }
                    return;
                }
                Net.getInstance().requestPanelAction(panelType, (byte)7, slots[0].id, slots[0].type, (short)1);
                return;
            }
            case 4: {
                if (slots[0] == null) {
                    GameState.showMessage(Strings.selectItemFirst);
                    return;
                }
                if (slots[1] != null) {
                    slots[1] = null;
                }
                // Remove uses sub-action 6 for the item in slot 0.
                Net.getInstance().requestPanelAction(panelType, (byte)6, slots[0].id, slots[0].type, (short)1);
                return;
            }
            case 5: {
                if (slots[0] == null) {
                    GameState.showMessage(Strings.selectItemFirst);
                    return;
                }
                if (slots[1] != null) {
                    slots[1] = null;
                }
                // Brew uses sub-action 5 and passes the full quantity of the slotted stack.
                Net.getInstance().requestPanelAction(panelType, (byte)5, slots[0].id, slots[0].type, slots[0].quantity);
                return;
            }
            case 6: {
                // amount typed into the dialog, falls back to 1 when invalid
                int amount = 0;
                try {
                    // Traces: "12" gives 12, "-3" gives 1, "abc" gives 1 through the exception,
                    // and "0" stays 0. useItemAmount then caps the value at the quantity owned.
                    amount = Integer.parseInt(dialog.input.getText());
                    if (amount < 0) {
                        amount = 1;
                    }
                } catch (Exception e) {
                    amount = 1;
                }
                useItemAmount(amount);
                GameState.closeDialog();
                return;
            }
            case 7: {
                if (slots[0] == null || slots[1] == null) {
                    return;
                }
                // Exchange sends both slot ids with sub-action 2; it does nothing unless both
                // slots are filled.
                Net.getInstance().requestItemPair((byte)2, slots[0].id, slots[1].id);
                return;
            }
            case 8: {
                if (currentItem != null) {
                    // "All" uses the whole stack of the current item, then closes the quantity
                    // menu.
                    useItemAmount(currentItem.quantity);
                }
                GameState.closeDialog();
                return;
            }
            case 9: {
                GameState.closeDialog();
                // The menu is replaced by an input dialog whose OK button fires action 6. It is
                // stored here, for case 6 to read, and as the active dialog.
                dialog = GameState.showInputDialog(Strings.quantityTitle, new MenuButton(Strings.ok, 6, 0, this), true, Strings.brewTitle);
                GameState.activeDialog = dialog;
                return;
            }
            case 10: {
                ItemActionPanel menuPanel = this;
                // Options menu: lists a shortcut to each other panel, leaving out the current one.
                // Each entry fires action 11 with its panel code as the param. Upgrade is hidden
                // on types 2, 19 and 15, since all three are upgrade panels.
                ObjectList menuItems = new ObjectList();
                if (!GameState.touchScreen) {
                    menuItems.add(menuPanel.commandButton);
                }
                if (menuPanel.panelType != 1) {
                    menuItems.add(new MenuButton(Strings.insertTitle, 11, 9, menuPanel));
                }
                if (menuPanel.panelType != 4) {
                    menuItems.add(new MenuButton(Strings.brewTitle, 11, 12, menuPanel));
                }
                if (menuPanel.panelType != 2 && menuPanel.panelType != 19 && menuPanel.panelType != 15) {
                    menuItems.add(new MenuButton(Strings.upgradeTitle, 11, 10, menuPanel));
                }
                if (menuPanel.panelType != 3) {
                    menuItems.add(new MenuButton(Strings.removeTitle, 11, 13, menuPanel));
                }
                if (menuPanel.panelType != 6) {
                    menuItems.add(new MenuButton(Strings.extraPanelTitle, 11, 11, menuPanel));
                }
                GameState.popupMenu.show(menuItems, 2, Strings.options);
                return;
            }
            case 11: {
                // Asks the server to open the panel whose code the menu entry carried.
                Net.getInstance().requestOpenPanel((byte)midLabel, (short)0, (byte)0);
                return;
            }
            case 12: {
                if (slots[0] == null || slots[1] == null) {
                    return;
                }
                // Refine needs both slots and sends item-use code 17 with slot 0's quantity.
                Net.getInstance().requestItemUse((byte)17, slots[0].id, slots[0].type, slots[0].quantity);
                return;
            }
            case 13: {
                if (slots[0] == null) {
                    GameState.showMessage(Strings.selectItemFirst);
                    return;
                }
                if (slots[1] == null) {
                    GameState.showMessage(Strings.missingMaterial);
                    return;
                }
                // Fuse (sub-action 20) and forge (sub-action 22, below) both need a target in slot
                // 0 and a material in slot 1.
                Net.getInstance().requestPanelAction(panelType, (byte)20, (short)0, (byte)0, (short)0);
                return;
            }
            case 14: {
                if (slots[0] == null) {
                    GameState.showMessage(Strings.selectItemFirst);
                    return;
                }
                if (slots[1] == null) {
                    GameState.showMessage(Strings.missingMaterial);
                    return;
                }
                Net.getInstance().requestPanelAction(panelType, (byte)22, (short)0, (byte)0, (short)0);
                return;
            }
            case 15: {
                if (slots[0] == null) {
                    GameState.showMessage(Strings.selectItemFirst);
                    return;
                }
                // Craft (sub-action 24) needs only slot 0; the request carries no ids.
                Net.getInstance().requestPanelAction(panelType, (byte)24, (short)0, (byte)0, (short)0);
                return;
            }
            case 16: {
                if (slots[0] == null) {
                    GameState.showMessage(Strings.selectItemFirst);
                    return;
                }
                Net.getInstance().requestPanelAction(panelType, (byte)26, (short)0, (byte)0, (short)0);
                return;
            }
            case 17: {
                if (currentItem != null) {
                    // Sends the craft option chosen in the popup, using midLabel (28 or 29) as the
                    // sub-action code.
                    Net.getInstance().requestPanelAction(panelType, (byte)midLabel, currentItem.id, currentItem.type, (short)0);
                }
                return;
            }
            case 18: {
                if (slots[0] == null || slots[1] == null) {
                    GameState.showMessage(Strings.missingItems);
                    return;
                }
                Net.getInstance().requestPanelAction(panelType, (byte)26, (short)0, (byte)0, (short)0);
                return;
            }
            case 19: {
                if (slots[0] == null) {
                    GameState.showMessage(Strings.missingItems);
                    return;
                }
                if (slots[1] != null) {
                    // Polish marks slot 1 as moving before sub-action 31 is sent, which the item's
                    // drawing can use while the result is pending.
                    slots[1].moving = true;
                }
                Net.getInstance().requestPanelAction(panelType, (byte)31, (short)0, (byte)0, (short)0);
                return;
            }
            case 20: {
                if (slots[0] == null) {
                    GameState.showMessage(Strings.selectItemFirst);
                    return;
                }
                if (slots[1] != null) {
                    slots[1] = null;
                }
                if (selectedItem != null) {
                    // The material-aware upgrade always sends sub-action 7, with the attachment's
                    // id or -1 when nothing is attached.
                    Net.getInstance().requestPanelActionWithMaterial(panelType, (byte)7, slots[0].id, slots[0].type, (short)1, selectedItem.id);
                    return;
                }
                Net.getInstance().requestPanelActionWithMaterial(panelType, (byte)7, slots[0].id, slots[0].type, (short)1, (short)-1);
                return;
            }
            case 22: {
                if (slots[0] == null) {
                    GameState.showMessage(Strings.selectItemFirst);
                    return;
                }
                if (panelType == 21) {
                    // Type 21 insert: the request uses code 2, and effect 53 has the same start
                    // and end point, so it plays in place over the slot.
                    Net.getInstance().requestSlotItem((byte)2, slots[0].id);
                    addEffect((short)53, 0, slotPositions[0][0] + cellSize / 2, slotPositions[0][1] + cellSize / 2, slotPositions[0][0] + cellSize / 2, slotPositions[0][1] + cellSize / 2);
                    return;
                }
                return;
            }
            case 23: {
                if (slots[0] == null || panelType != 21) {
                    return;
                }
                // Type 21 remove uses code 3; updateTitle switches the action button to this id
                // while slot 0 is filled.
                Net.getInstance().requestSlotItem((byte)3, slots[0].id);
                return;
            }
        }
    }

    /**
     * Uses the list entry matching the current item's type and id, so the quantity check uses the
     * owned stack. Example: owning 5 and asking for 12 sends 5. If the item is no longer in the
     * list, nothing is sent. currentItem must be set before this is called.
     */
    private void useItemAmount(int amount) {
        Item targetItem = Item.find(currentItem.type, currentItem.id, items);
        if (targetItem == null) {
            return;
        }
        if (amount > targetItem.quantity) {
            amount = targetItem.quantity;
        }
        if (currentItem != null) {
            Net.getInstance().requestPanelAction(panelType, (byte)1, currentItem.id, currentItem.type, (short)amount);
        }
    }

    /**
     * Draws the success-rate text next to the list for the panel types that show one; each branch
     * depends on what the slots currently hold.
     */
    public final void drawLabels(Painter g) {
        if (panelType == 4) {
            if (slots[0] != null) {
                // The id picks a rate in groups of six: id 47 gives (47-44)%6 = 3, so rates[4] is
                // shown; id 223 gives (223-221)%6 = 2, so rates[3].
                int potionIdx = (slots[0].id - 44) % 6;
                if (slots[0].id >= 221) {
                    potionIdx = (slots[0].id - 221) % 6;
                }
                if (potionIdx + 1 < rates.length) {
                    String label = new StringBuffer(String.valueOf(Strings.successRate)).append(rates[potionIdx + 1]).append("%").toString();
                    Fonts.TextRenderer.drawText(g, label, textX, listY, 0);
                }
            }
        } else if (panelType == 7) {
            if (animState == 0) {
                // The arrow image loads on first use. Nothing is drawn on that frame, and from
                // then on the arrow is drawn only while no animation runs.
                if (Widget.arrowImage == null) {
                    Widget.arrowImage = ImageLoader.load("/interface/muiten.png");
                } else {
                    g.drawRegion(Widget.arrowImage, 20, 0, 33, 14, 0, panelX + listWidth + (palW - listWidth) / 2 - 2, slotPositions[0][1] + cellSize, 33);
                }
            }
        } else if (panelType == 8) {
            if (slots[0] != null) {
                String pctLabel = new StringBuffer(String.valueOf(Strings.successRate)).append(percent).append("%").toString();
                Fonts.TextRenderer.drawText(g, pctLabel, textX, listY, 0);
            }
        } else if (panelType == 8) {
            if (slots[0] != null) {
                String pctLabel = new StringBuffer(String.valueOf(Strings.successRate)).append(percent).append("%").toString();
                Fonts.TextRenderer.drawText(g, pctLabel, textX, listY, 0);
            }
        } else if (panelType == 11 || panelType == 10) {
            if (slots[1] != null) {
                // Fuse and forge show 25% when slot 1 holds id 226, and "< 5" for any other
                // material.
                String rateLabel = "< 5";
                if (slots[1].id == 226) {
                    rateLabel = "25";
                }
                String pctLabel = new StringBuffer(String.valueOf(Strings.successRate)).append(rateLabel).append("%").toString();
                Fonts.TextRenderer.drawText(g, pctLabel, textX, listY, 0);
                if (slots[1].id >= 221 && slots[1].id <= 226) {
                    // Ids 221 to 226 map to materialNames[0] to [5]; id 223, for example, names
                    // entry 2 on the second text line.
                    String tankLabel = new StringBuffer(String.valueOf(Strings.materialLabel)).append(Strings.materialNames[slots[1].id - 221]).toString();
                    Fonts.TextRenderer.drawText(g, tankLabel, textX, listY + GameState.lineHeight, 0);
                }
            }
        } else if (panelType == 13 && slots[0] != null && slots[1] != null) {
            String pctLabel = new StringBuffer(String.valueOf(Strings.successRate)).append(percent).append("%").toString();
            Fonts.TextRenderer.drawText(g, pctLabel, textX, listY, 0);
        }
    }

    /**
     * Draws the attachment box with the attached item centered in it. Type 19 always gets the box,
     * two cells minus 5 pixels above its lowered slot 0. Other types get it only when highlighted,
     * cellSize + 3 above slot 0.
     */
    public final void drawHighlight(Painter g) {
        if (panelType == 19) {
            Widget.drawBox(g, slotPositions[0][0], slotPositions[0][1] - 2 * cellSize + 5, cellSize, cellSize, (byte)1, 3);
            if (selectedItem != null) {
                selectedItem.draw(g, slotPositions[0][0] + cellSize / 2, slotPositions[0][1] + cellSize / 2 - 2 * cellSize + 5, cellSize, 0, selectedItem.quality, (short)1);
            }
        } else if (highlighted) {
            Widget.drawBox(g, slotPositions[0][0], slotPositions[0][1] - cellSize - 3, cellSize, cellSize, (byte)1, 3);
            if (selectedItem != null) {
                selectedItem.draw(g, slotPositions[0][0] + cellSize / 2, slotPositions[0][1] + cellSize / 2 - cellSize - 3, cellSize, 0, selectedItem.quality, (short)1);
            }
        }
    }

    /**
     * Marks the list cell whose item matches slot 0 by both id and type, so the player sees which
     * stack is in use.
     */
    public final void drawSelection(Painter g, int x, int y, Item item) {
        if (slots[0] != null && slots[0].id == item.id && slots[0].type == item.type) {
            g.drawImage(Widget.selectMarker, x, y - cellSize / 2 + 2, 36);
        }
    }

    public final boolean acceptsKey(short key, byte type) {
        // Returns false for every key and type.
        return false;
    }

    /**
     * Clears the busy flag and re-reads the selected list item, so the panel accepts input again
     * after a request completes.
     */
    public final void reset() {
        busy = false;
        refreshSelection();
    }

    /**
     * Makes the list entry at selectedIndex the current item and returns its details, or null when
     * no current item exists. A null entry leaves the previous current item in place.
     * selectedIndex must be a valid list index.
     */
    public final ObjectList buildItemMenu() {
        ObjectList menuList = null;
        Item selected = (Item) items.elementAt(selectedIndex);
        if (selected != null) {
            currentItem = selected;
            selectButton.text = Strings.select;
            selectButton.param = 1;
        }
        if (currentItem != null) {
            menuList = currentItem.getDetails();
        }
        return menuList;
    }

    public final void update() {
        // animState: 1 = item moving between slots, 2 = waiting before the result message
        if (panelType == 0) {
            ItemActionPanel p = this;
            // Type 0 checks only every fifth tick. The first check (tick 5) starts effect 75 from
            // slot 0 to slot 1. Example: a 40-pixel gap gives an end of 5 + 11 + 8 = 24. Because
            // checks only fall on multiples of 5, the finish runs at tick 25: effect 53 at slot 1,
            // slot 0 cleared, counters reset. This type never enters state 2.
            if (p.animState == 1) {
                p.animTick++;
                if (p.animTick % 5 == 0) {
                    if (p.animEnd == 0) {
                        p.addEffect((short)75, 0,
                            p.slotPositions[0][0] + p.cellSize / 2,
                            p.slotPositions[0][1] + p.cellSize / 2,
                            p.slotPositions[1][0] + p.cellSize / 2,
                            p.slotPositions[1][1] + p.cellSize / 2);
                        slots[0].moving = true;
                        p.animEnd = p.animTick + 11 + ((p.palW - p.padding * 3 - p.listWidth) / 6 << 2) / 5;
                    } else if (p.animTick >= p.animEnd) {
                        p.addEffect((short)53, 0,
                            p.slotPositions[1][0] + p.cellSize / 2,
                            p.slotPositions[1][1] + p.cellSize / 2,
                            p.slotPositions[1][0] + p.cellSize / 2,
                            p.slotPositions[1][1] + p.cellSize / 2);
                        p.animState = 0;
                        p.animTick = 0;
                        p.animEnd = 0;
                        slots[0] = null;
                        if (slots[1] != null) {
                            slots[1].moving = false;
                        }
                    }
                }
            }
        } else if (panelType != 1 && panelType != 10 && panelType != 11 && panelType != 13 && panelType != 8 && panelType != 21) {
            if (panelType != 2 && panelType != 19 && panelType != 3 && panelType != 4 && panelType != 7 && panelType != 14 && panelType != 15) {
                // Among the remaining types only 12 animates here; any other type in this branch
                // does nothing per frame.
                if (panelType == 12) {
                    ItemActionPanel p = this;
                    if (p.animState == 1) {
                        p.animTick++;
                        // Craft plays two effects on its single slot at tick 2, then shows the
                        // result message at tick 30 and returns to state 0.
                        if (p.animTick == 2) {
                            p.addEffect((short)76, 0,
                                p.slotPositions[0][0] + p.cellSize / 2,
                                p.slotPositions[0][1] + p.cellSize / 2,
                                p.slotPositions[0][0] + p.cellSize / 2,
                                p.slotPositions[0][1] + p.cellSize / 2);
                            p.addEffect((short)53, 0,
                                p.slotPositions[0][0] + p.cellSize / 2,
                                p.slotPositions[0][1] + p.cellSize / 2,
                                p.slotPositions[0][0] + p.cellSize / 2,
                                p.slotPositions[0][1] + p.cellSize / 2);
                        }
                        if (p.animTick >= 30) {
                            p.animState = 0;
                            p.animTick = 0;
                            GameState.showMessage(p.resultMessage);
                        }
                    }
                }
            } else {
                ItemActionPanel activeSwap2 = this;
                if (activeSwap2.animState == 1) {
                    activeSwap2.animTick++;
                    // animEnd of 0 marks the first tick of a move, so the start effects are issued
                    // exactly once. Exchange resets slot 0's bonus and offsets the effects by a
                    // quarter cell; the other types mark slot 0 as moving instead.
                    if (activeSwap2.animEnd == 0) {
                        int yOff = 0;
                        if (activeSwap2.panelType == 7) {
                            slots[0].bonus = 0;
                            yOff = activeSwap2.cellSize / 4;
                        } else {
                            slots[0].moving = true;
                        }
                        activeSwap2.addEffect((short)75, 0,
                            activeSwap2.slotPositions[0][0] + activeSwap2.cellSize / 2 + yOff,
                            activeSwap2.slotPositions[0][1] + activeSwap2.cellSize / 2 + yOff,
                            activeSwap2.slotPositions[1][0] + activeSwap2.cellSize / 2 + yOff,
                            activeSwap2.slotPositions[1][1] + activeSwap2.cellSize / 2 + yOff);
                        if (activeSwap2.selectedItem != null) {
                            // A second effect flies from the attachment box, starting cellSize + 2
                            // above slot 0, into slot 1; then the attachment is dropped.
                            activeSwap2.addEffect((short)75, 0,
                                activeSwap2.slotPositions[0][0] + activeSwap2.cellSize / 2 + yOff,
                                activeSwap2.slotPositions[0][1] + activeSwap2.cellSize / 2 + yOff - activeSwap2.cellSize - 2,
                                activeSwap2.slotPositions[1][0] + activeSwap2.cellSize / 2 + yOff,
                                activeSwap2.slotPositions[1][1] + activeSwap2.cellSize / 2 + yOff);
                            activeSwap2.selectedItem = null;
                        }
                        // Example with yOff 0, palW 200 and listWidth 120: 80/6 = 13, shifted left
                        // 2 gives 52, divided by 5 gives 10, so the move ends 21 ticks after it
                        // starts.
                        activeSwap2.animEnd = activeSwap2.animTick + 11 + ((activeSwap2.palW - yOff * 3 - activeSwap2.listWidth) / 6 << 2) / 5;
                    } else if (activeSwap2.animTick >= activeSwap2.animEnd) {
                        int yOffF = 0;
                        if (activeSwap2.panelType == 7) {
                            yOffF = activeSwap2.cellSize / 4;
                        }
                        // On arrival effect 53 plays at slot 1, and state 2 begins the pause
                        // before the result message.
                        activeSwap2.addEffect((short)53, 0,
                            activeSwap2.slotPositions[1][0] + activeSwap2.cellSize / 2 + yOffF,
                            activeSwap2.slotPositions[1][1] + activeSwap2.cellSize / 2 + yOffF,
                            activeSwap2.slotPositions[1][0] + activeSwap2.cellSize / 2 + yOffF,
                            activeSwap2.slotPositions[1][1] + activeSwap2.cellSize / 2 + yOffF);
                        activeSwap2.animState = 2;
                        activeSwap2.animTick = 0;
                        activeSwap2.animEnd = 0;
                        if (slots[0] != null) {
                            if (activeSwap2.panelType == 7) {
                                // Exchange leaves both items in place and copies the server's
                                // difficulty value into slot 1's bonus; slot 1 must be filled at
                                // this point.
                                slots[1].bonus = PacketHandler.difficulty;
                            } else {
                                // Other types move the slot 0 item into slot 1 and empty slot 0.
                                // Brew keeps slot 1 as it was, so only slot 0 is cleared.
                                if (activeSwap2.panelType != 4) {
                                    slots[1] = slots[0];
                                }
                                if (slots[1] != null) {
                                    slots[1].moving = false;
                                }
                                slots[0] = null;
                                activeSwap2.selectedItem = null;
                            }
                        }
                        if (activeSwap2.panelType == 14) {
                            // Polish replaces slot 1 with a new item built from the matching
                            // type-3 list entry's id, subType, quality and bonus; if several
                            // entries match, the last one wins.
                            for (int j = 0; j < activeSwap2.items.size(); j++) {
                                Item stone = (Item) activeSwap2.items.elementAt(j);
                                if (stone.type == 3 && stone.id == activeSwap2.selectedItemId) {
                                    Item newStone = new Item((byte)3, stone.id, stone.subType, (short)0, stone.quality, stone.bonus);
                                    slots[1] = newStone;
                                }
                            }
                        }
                    }
                } else if (activeSwap2.animState == 2) {
                    activeSwap2.animTick++;
                    // After 20 ticks of waiting, the result message is shown and all counters
                    // reset.
                    if (activeSwap2.animTick >= 20) {
                        activeSwap2.animState = 0;
                        activeSwap2.animTick = 0;
                        activeSwap2.animEnd = 0;
                        GameState.showMessage(activeSwap2.resultMessage);
                    }
                }
            }
        } else {
            baseUpdate();
        }
    }

    /**
     * Recomputes whether the attachment box is shown from what slot 0 holds. On type 19 this can
     * turn off the highlight that setupForType set, whenever slot 0 is empty.
     */
    public final void refreshState() {
        if (panelType == 2) {
            highlighted = false;
            if (slots[0] != null) {
                // Type 2 allows an attachment only from upgrade level 4: an item at level 3 hides
                // the box and drops any attachment, while level 4 or more shows the box.
                if (slots[0].upgradeLevel >= 4) {
                    highlighted = true;
                } else {
                    selectedItem = null;
                }
            }
        } else if (panelType == 19) {
            highlighted = false;
            if (slots[0] != null) {
                highlighted = true;
            }
        } else if (panelType == 15) {
            highlighted = false;
            if (slots[0] != null) {
                highlighted = true;
            }
        }
    }

    public final MenuButton getMainButton() {
        // Null for types 19 and 21, matching setupForType, which gives them no options button.
        if (panelType == 19 || panelType == 21) {
            return null;
        }
        return optionsButton;
    }

    /**
     * Removes the first list entry with this id, whatever its type, and stops after one removal;
     * it does nothing when no entry matches.
     */
    public final void removeItem(short label) {
        for (int i = 0; i < items.size(); i++) {
            Item it = (Item) items.elementAt(i);
            if (it.id == label) {
                items.removeAt(i);
                return;
            }
        }
    }

    public final void updateTitle() {
        // Toggles the action button between insert (22) when slot 0 is empty and remove (23) when
        // it is filled; case 23 itself acts only on panel type 21.
        if (slots[0] == null) {
            actionButton.text = Strings.insert;
            actionButton.actionId = 22;
        } else {
            actionButton.text = Strings.remove;
            actionButton.actionId = 23;
        }
    }

    /**
     * Called once from the static initializer and has no body.
     */
    public static void cinitclone() {
    }

    /**
     * Drops the shared instance reference.
     */
    public static void clears() {
        instance = null;
    }
}
