/*
 * A shop tab whose handleCommand turns numbered commands into item actions on the selected item:
 * confirmation and quantity dialogs, requests sent through Dispatcher with the item's id, type and
 * a count, and popup menus. Several commands chain through buttons that carry the next command's
 * number. For example, 11 either sends a single item at once or offers buttons carrying 12 (whole
 * stack) and 5 (partial). Command 5 opens a quantity prompt whose button carries 6, and 6 reads,
 * clamps and sends the typed count. The static button fields are shared by every instance, and
 * clears resets them.
 */
package game10;

import game10.com.silvershield.onepiece.GameMidlet;

public final class ActionMenu2 extends ShopTab {
    public static MenuButton pendingTarget;
    public static MenuButton friendList;
    public static MenuButton sharedList;
    public static MenuButton defaultButton;
    public static MenuButton cancelButton;
    public static MenuButton closeButton;

    static {
        Static.regClass(68);
        cinitclone();
    }

    public ActionMenu2(String tabLabel, ObjectList tabButtons, int visibleRows) {
        super(tabLabel, tabButtons, Player.manaRegen, visibleRows);
        // The constructor's visibleRows argument only reaches the superclass; the field is then
        // overwritten, so every instance shows 7 rows.
        super.visibleRows = 7;
        // Static, so each new instance replaces the shared default button with one bound to
        // itself; its number, 8, is the case below that sends a fixed request.
        ActionMenu2.defaultButton = new MenuButton(Strings.defaultButtonLabel, 8, this);
    }

    public final void handleCommand(int commandId, int value) {
        switch (commandId) {
            case 2:
                if (super.selectedItem == null) {
                    return;
                }
                // The stack count and base name fill the confirmation text, and the dialog's
                // button carries 3, the case that sends that item.
                final String msg = GameMidlet.format(Strings.itemConfirmFormat, new String[]{new StringBuffer().append(super.selectedItem.stackCount).toString(), super.selectedItem.baseName});
                GameState2.openDialog(msg, new MenuButton(Strings.confirmLabel, 3, 1, this), true);
                break;
            case 3:
                if (super.selectedItem == null) {
                    return;
                }
                Dispatcher.instance().send((byte) 4, super.selectedItem.itemId, super.selectedItem.itemType, 1);
                break;
            case 4:
                if (super.selectedItem == null) {
                    return;
                }
                Dispatcher.instance().send((byte) 2, super.selectedItem.itemId, super.selectedItem.itemType, 1);
                break;
            case 5:
                GameState2.closeDialog();
                if (super.selectedItem == null) {
                    return;
                }
                if (super.selectedItem.stackCount == 1) {
                    Dispatcher.instance().send((byte) 2, super.selectedItem.itemId, super.selectedItem.itemType, 1);
                } else {
                    super.pane = GameState2.openDialog(Strings.quantityPrompt, new MenuButton(Strings.quantityConfirmLabel, 6, 0, this), true, super.selectedItem.displayName);
                }
                // The partial prompt's pane is kept so case 6 can read the typed quantity from its
                // input box.
                GameState2.activeDialog = super.pane;
                break;
            case 6:
                if (super.selectedItem == null) {
                    return;
                }
                // Text that does not parse becomes 1, and so does a negative number, while "0"
                // stays 0; for example "abc" gives 1, "-3" gives 1, and "20" against a chest stack
                // of 5 is cut to 5.
                int n = 0;
                try {
                    n = Integer.parseInt(super.pane.inputBox.getText());
                    if (n < 0) {
                        n = 1;
                    }
                } catch (Exception ex) {
                    n = 1;
                }
                final Item item;
                // The count is checked against the item currently in the chest; if the item is no
                // longer there, nothing is sent and the dialog stays open.
                if ((item = Item.findByTypeAndId(super.selectedItem.itemType, super.selectedItem.itemId, Player.chest)) != null) {
                    if (n > item.stackCount) {
                        n = item.stackCount;
                    }
                    GameState2.closeDialog();
                    Dispatcher.instance().send((byte) 2, super.selectedItem.itemId, super.selectedItem.itemType, n);
                    break;
                }
                break;
            case 7:
                Player.drawPlayer((byte) 7);
                break;
            case 8:
                Dispatcher.instance().send((byte) 5, (short) 0, (byte) 0, 0);
                break;
            case 9:
                final ObjectList list2;
                (list2 = new ObjectList()).add(ActionMenu2.defaultButton);
                list2.add(ActionMenu2.sharedList);
                list2.add(ActionMenu2.closeButton);
                GameState2.menuPanel.show(list2, 2, Strings.menuTitle);
                break;
            case 10:
                final ObjectList list4;
                // When createItems finds nothing for the selected key, no menu opens.
                if ((list4 = this.createItems()) != null) {
                    GameState2.menuPanel.show(list4, 2, Strings.menuTitle);
                    break;
                }
                break;
            case 11:
                if (super.selectedItem == null) {
                    return;
                }
                // A stack of one skips the choice dialog and sends a count of 1 directly.
                if (super.selectedItem.stackCount == 1) {
                    Dispatcher.instance().send((byte) 2, super.selectedItem.itemId, super.selectedItem.itemType, 1);
                } else {
                    final ObjectList list6;
                    (list6 = new ObjectList()).add(new MenuButton(Strings.allLabel, 12, 0, this));
                    list6.add(new MenuButton(Strings.partialLabel, 5, 0, this));
                    GameState2.openDialog(new StringBuffer(String.valueOf(Strings.itemPromptPrefix)).append(super.selectedItem.displayName).toString(), list6, true, super.selectedItem.baseName);
                }
                break;
            case 12:
                if (super.selectedItem == null) {
                    return;
                }
                // Only a value of 0 sends the whole stack, but the dialog closes in every case.
                if (value == 0) {
                    Dispatcher.instance().send((byte) 2, super.selectedItem.itemId, super.selectedItem.itemType, super.selectedItem.stackCount);
                }
                GameState2.closeDialog();
                break;
            case 13:
                Player.reset();
                break;
        }
    }

    /**
     * Looks up selectedKey in the player's chest, makes the match the selected item and returns
     * its children; on a miss the previous selection is kept and null is returned.
     */
    public final ObjectList createItems() {
        ObjectList list = null;
        final Item item;
        if ((item = (Item) Player.chest.find(super.selectedKey)) != null) {
            super.selectedItem = item;
            list = super.selectedItem.getChildren();
        }
        return list;
    }

    public final MenuButton getDefaultButton() {
        return ActionMenu2.defaultButton;
    }

    public static void cinitclone() {
    }

    /**
     * Nulls all six shared buttons, so they must be built again before any menu uses them.
     */
    public static void clears() {
        pendingTarget = null;
        friendList = null;
        sharedList = null;
        defaultButton = null;
        cancelButton = null;
        closeButton = null;
    }
}
