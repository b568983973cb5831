/*
 * Inventory grid for the player's chest with seven columns, whose buttons and dialogs all route
 * back to handleCommand with a command code. Selecting a slot builds that item's menu. Item
 * commands end in Network.sendItemAction calls with an action byte, the selected item's id and
 * category, and an amount. Multi-quantity items go through extra dialogs that ask whether to use
 * the whole stack or a typed amount before sending.
 */
package game6;

import game6.com.silvershield.onepiece.GameMidlet;

public final class PlayerMenu extends ShopGridPanel {
    public static ActionButton detailButton2;
    public static ActionButton tradeButton;
    public static ActionButton inviteButton;
    public static ActionButton backButton;
    public static ActionButton removeButton;
    public static ActionButton blockButton;

    public PlayerMenu(final String s, final ObjectList list, final int n) {
        super(s, list, Player.unitRange, n);
        this.gridColumns = 7;
        // The shared static back button is rebuilt with command 8 each time a menu is constructed,
        // replacing the one held by an earlier instance.
        PlayerMenu.backButton = new ActionButton(Strings.arrangeLabel, 8, this);
    }
    
    /**
     * n is the command code, and n2 is read only by command 12. Codes that need a selection return
     * quietly when none is set.
     */
    public final void handleCommand(final int n, final int n2) {
        switch (n) {
            case 13: {
                Player.refreshRemoteMonsters();
                break;
            }
            case 10: {
                final ObjectList items;
                if ((items = this.createItemList()) != null) {
                    Game.popupMenu.show(items, 2, Strings.menuTitle);
                    return;
                }
                break;
            }
            case 11: {
                if (this.selected == null) {
                    return;
                }
                // A single item skips the choice dialog and sends action 2 with amount 1. Larger
                // stacks get a choice between the whole stack (command 12) and a typed amount
                // (command 5).
                if (this.selected.quantity == 1) {
                    Network.getInstance().sendItemAction((byte)2, this.selected.itemId, this.selected.category, 1);
                    return;
                }
                final ObjectList objectList;
                (objectList = new ObjectList()).add(new ActionButton(Strings.allLabel, 12, 0, this));
                objectList.add(new ActionButton(Strings.amountLabel, 5, 0, this));
                Game.showDialog(new StringBuffer(String.valueOf(Strings.actionPrompt)).append(this.selected.info).toString(), objectList, true, this.selected.name);
                return;
            }
            case 12: {
                if (this.selected == null) {
                    return;
                }
                // Only n2 == 0 sends the full quantity; the menu closes either way.
                if (n2 == 0) {
                    Network.getInstance().sendItemAction((byte)2, this.selected.itemId, this.selected.category, this.selected.quantity);
                }
                Game.closeMenu();
                return;
            }
            case 5: {
                Game.closeMenu();
                if (this.selected == null) {
                    return;
                }
                // Single items are sent at once; otherwise a quantity prompt is shown whose
                // confirm button issues command 6. activeDialog is set from this.dialog in both
                // branches.
                if (this.selected.quantity == 1) {
                    Network.getInstance().sendItemAction((byte)2, this.selected.itemId, this.selected.category, 1);
                }
                else {
                    this.dialog = Game.showDialog(Strings.quantityPrompt, new ActionButton(Strings.confirmLabel, 6, 0, this), true, this.selected.info);
                }
                Game.activeDialog = this.dialog;
                return;
            }
            case 6: {
                if (this.selected == null) {
                    return;
                }
                int amount = 1;
                try {
                    // Unparsable or negative input becomes 1, while 0 is kept. The amount is then
                    // capped at the chest quantity, so typing 50 for a stack of 12 sends 12. If
                    // the item is no longer in the chest, nothing is sent and the menu stays open.
                    if ((amount = Integer.parseInt(this.dialog.input.getText())) < 0) {
                        amount = 1;
                    }
                }
                catch (Exception ex) {
                    amount = 1;
                }
                final Item item;
                if ((item = Item.find(this.selected.category, this.selected.itemId, Player.chest)) != null) {
                    if (amount > item.quantity) {
                        amount = item.quantity;
                    }
                    Game.closeMenu();
                    Network.getInstance().sendItemAction((byte)2, this.selected.itemId, this.selected.category, amount);
                    return;
                }
                break;
            }
            case 7: {
                Player.refreshRemote((byte)7);
                return;
            }
            case 2: {
                if (this.selected == null) {
                    return;
                }
                // Asks for confirmation showing the quantity and name; its OK button issues
                // command 3, which sends action 4 for one item.
                Game.showDialog(GameMidlet.format(Strings.confirmFormat, new String[] { new StringBuffer().append(this.selected.quantity).toString(), this.selected.name }), new ActionButton(Strings.okLabel, 3, 1, this), true);
                return;
            }
            case 3: {
                if (this.selected == null) {
                    return;
                }
                Network.getInstance().sendItemAction((byte)4, this.selected.itemId, this.selected.category, 1);
                return;
            }
            case 4: {
                if (this.selected == null) {
                    return;
                }
                Network.getInstance().sendItemAction((byte)2, this.selected.itemId, this.selected.category, 1);
                return;
            }
            case 8: {
                // Action 5 carries no item, so id, category and amount are all 0.
                Network.getInstance().sendItemAction((byte)5, (short)0, (byte)0, 0);
                return;
            }
            case 9: {
                final ObjectList list;
                (list = new ObjectList()).add(PlayerMenu.backButton);
                list.add(PlayerMenu.inviteButton);
                list.add(PlayerMenu.blockButton);
                Game.popupMenu.show(list, 2, Strings.menuTitle);
                break;
            }
        }
    }
    
    /**
     * Selects the chest slot at selectedIndex and returns its menu. An empty slot returns null and
     * leaves the previous selection untouched, which command 10 treats as nothing to show.
     */
    public final ObjectList createItemList() {
        ObjectList list = null;
        final Item m;
        if ((m = (Item)Player.chest.get(this.selectedIndex)) != null) {
            this.selected = m;
            list = this.selected.buildMenu();
        }
        return list;
    }
    
    public final ActionButton getBackButton() {
        return PlayerMenu.backButton;
    }
    
    /**
     * Drops every shared button reference.
     */
    public static void clears() {
        PlayerMenu.detailButton2 = null;
        PlayerMenu.tradeButton = null;
        PlayerMenu.inviteButton = null;
        PlayerMenu.backButton = null;
        PlayerMenu.removeButton = null;
        PlayerMenu.blockButton = null;
    }

    static {
        Static.regClass(68);
        cinitclone();
    }

    public static void cinitclone() {

    }
}
