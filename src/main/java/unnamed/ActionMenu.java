/*
 * An inventory tab that turns numbered button commands into item actions sent to the server
 * through Messenger. Buttons built with this handler carry command numbers that match the cases in
 * handleCommand. Most item cases act on `selected`, which createItems sets by looking up itemKey
 * in LocalPlayer.inventory. Quantity goes through a chain of commands: 11 either sends a rank-1
 * item at once or offers 12 (all) and 5 (partial). Command 5 opens an input dialog whose submit
 * button leads to 6, which parses and clamps the amount. The static buttons are shared by every
 * instance and cleared by clears.
 */
package unnamed;

import com.silvershield.onepiece.GameMidlet;

public final class ActionMenu extends ShopTab {
    static {
        Static.regClass(68);
        cinitclone();
    }
    
    public static Button menuMain;
    public static Button menuCancel;
    public static Button menuDelete;
    public static Button menuBack;
    public static Button menuOk;
    public static Button menuInfo;
    
    public ActionMenu(final String key, final ObjectList list, final int tabIndex) {
        super(key, list, LocalPlayer.bagTab, tabIndex);
        this.panelType = 7;
        // menuBack is static, so each new instance replaces it, and getMenuItem returns the button
        // made by the most recent constructor.
        ActionMenu.menuBack = new Button(Strings.arrangeLabel, 8, this);
    }
    
    /**
     * Every item case returns early when nothing is selected, so a command arriving before
     * createItems has run sends nothing.
     */
    public final void handleCommand(final int command, final int choice) {
        switch (command) {
            case 2: {
                if (this.selected == null) {
                    return;
                }
                // The confirmation text is filled with the selected item's rank and name. Its
                // confirm button leads back here as command 3.
                Game.showMessage(GameMidlet.formatText(Strings.confirmFormat, new String[] { new StringBuffer().append(this.selected.rank).toString(), this.selected.name }), new Button(Strings.confirmLabel, 3, 1, this), true);
                return;
            }
            case 3: {
                if (this.selected == null) {
                    return;
                }
                Messenger.getInstance().sendItemAction((byte)4, this.selected.kind, this.selected.category, 1);
                return;
            }
            case 4: {
                if (this.selected == null) {
                    return;
                }
                Messenger.getInstance().sendItemAction((byte)2, this.selected.kind, this.selected.category, 1);
                return;
            }
            case 5: {
                // The dialog is closed before the null check, so it goes away even when no item is
                // selected.
                Game.closeDialog();
                if (this.selected == null) {
                    return;
                }
                // A rank-1 item is sent with quantity 1 and no prompt. Any other rank opens a
                // quantity input whose submit button leads to case 6.
                if (this.selected.rank == 1) {
                    Messenger.getInstance().sendItemAction((byte)2, this.selected.kind, this.selected.category, 1);
                }
                else {
                    this.dialog = Game.showInputDialog(Strings.quantityTitle, new Button(Strings.submitLabel, 6, 0, this), true, this.selected.displayName);
                }
                Game.activeDialog = this.dialog;
                return;
            }
            case 6: {
                if (this.selected == null) {
                    return;
                }
                int amount;
                try {
                    // Negative or unparsable input becomes 1, but zero passes through. For example
                    // "abc" gives 1, "-3" gives 1 and "0" gives 0.
                    if ((amount = Integer.parseInt(this.dialog.input.getText())) < 0) {
                        amount = 1;
                    }
                }
                catch (Exception ex) {
                    amount = 1;
                }
                final Item item;
                // The item is looked up again in the inventory, and the amount is capped at its
                // rank: input 50 against rank 20 sends 20. If the item is gone, the dialog stays
                // open and nothing is sent.
                if ((item = Item.find(this.selected.category, this.selected.kind, LocalPlayer.inventory)) != null) {
                    if (amount > item.rank) {
                        amount = item.rank;
                    }
                    Game.closeDialog();
                    Messenger.getInstance().sendItemAction((byte)2, this.selected.kind, this.selected.category, amount);
                    return;
                }
                break;
            }
            case 7: {
                LocalPlayer.openPanel((byte)7);
                return;
            }
            case 8: {
                Messenger.getInstance().sendItemAction((byte)5, (short)0, (byte)0, 0);
                return;
            }
            case 9: {
                final ObjectList list;
                (list = new ObjectList()).add(ActionMenu.menuBack);
                list.add(ActionMenu.menuDelete);
                list.add(ActionMenu.menuInfo);
                Game.popupMenu.show(list, 2, Strings.menuTitle);
                return;
            }
            case 10: {
                final ObjectList list;
                // createItems returns null when itemKey is not in the inventory, and then no popup
                // appears.
                if ((list = this.createItems()) != null) {
                    Game.popupMenu.show(list, 2, Strings.menuTitle);
                    return;
                }
                break;
            }
            case 11: {
                if (this.selected == null) {
                    return;
                }
                if (this.selected.rank == 1) {
                    Messenger.getInstance().sendItemAction((byte)2, this.selected.kind, this.selected.category, 1);
                    return;
                }
                final ObjectList list2 = new ObjectList();
                list2.add(new Button(Strings.allLabel, 12, 0, this));
                list2.add(new Button(Strings.partialLabel, 5, 0, this));
                // The two choices lead to 12 (all, choice 0) and 5 (partial, which goes on to the
                // quantity prompt).
                Game.showChoiceDialog(String.valueOf(Strings.choicePrefix) + this.selected.displayName, list2, true, this.selected.name);
                return;
            }
            case 12: {
                if (this.selected == null) {
                    return;
                }
                // Only choice 0 sends the item's full rank as the amount. Any other choice just
                // closes the dialog.
                if (choice == 0) {
                    Messenger.getInstance().sendItemAction((byte)2, this.selected.kind, this.selected.category, this.selected.rank);
                }
                Game.closeDialog();
                return;
            }
            case 13: {
                LocalPlayer.refreshInventory();
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * Besides building the menu list, this updates `selected` as a side effect, which later item
     * commands depend on.
     */
    public final ObjectList createItems() {
        ObjectList list = null;
        final Item m;
        if ((m = (Item)LocalPlayer.inventory.lookup(this.itemKey)) != null) {
            list = (this.selected = m).getList();
        }
        return list;
    }
    
    public final Button getMenuItem() {
        return ActionMenu.menuBack;
    }
    
    public static void cinitclone() {
    }
    
    /**
     * After this, getMenuItem returns null until another ActionMenu is constructed.
     */
    public static void clears() {
        ActionMenu.menuMain = null;
        ActionMenu.menuCancel = null;
        ActionMenu.menuDelete = null;
        ActionMenu.menuBack = null;
        ActionMenu.menuOk = null;
        ActionMenu.menuInfo = null;
    }
}
