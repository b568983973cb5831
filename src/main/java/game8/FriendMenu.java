/*
 * Dispatches the list menu's button commands by id, mostly acting on the selectedItem inherited
 * from ShopTab and sending item actions through Network. Several commands chain through dialogs.
 * Command 2 asks for confirmation, and its confirm button carries 3. Command 11 sends at once for
 * a single item or offers id 12 for all and id 5 for an amount. Command 5 opens an input dialog
 * whose button carries 6, and 6 reads that dialog back from parentScreen. The buttons are static,
 * so every instance shares them and clears releases them together.
 */
package game8;

import game8.com.silvershield.onepiece.GameMidlet;

// 列表菜单 处理各按钮的分支
public final class FriendMenu extends ShopTab {
    public static Button cancelButton;

    public static Button addButton;

    public static Button removeButton;

    public static Button chatButton;

    public static Button blockButton;

    public static Button inviteButton;


    static {
        Static.regClass(68);
        cinitclone();
    }

    public static void cinitclone() {
    }

    /**
     * Shows 7 rows, and replaces the shared chatButton with one carrying id 8.
     */
    public FriendMenu(String mode, ObjectList items, int id) {
        super(mode, items, Player.batchSize, id);
        rowCount = 7;
        chatButton = new Button(Strings.takeOutAllLabel, 8, this);
    }


    /**
     * actionId is the id carried by the button that was pressed; the item actions quietly
     * do nothing when no item is selected.
     */
    public final void onCommand(int actionId, int param) {
        ObjectList buttons;

        switch (actionId) {
            case 13:
                Player.sendStorageMobs();
                return;

            case 7:
                Player.sendStorage((byte) 7);
                return;


            case 2:
                if (selectedItem == null) {
                    return;
                }


                // The message is filled with the item's quantity and description, and the confirm
                // button carries command 3.
                GameState.showDialog(GameMidlet.format(Strings.removeFriendMessage, new String[]{String.valueOf(selectedItem.quantity), selectedItem.description}), new Button(
                        Strings.confirmText, 3, 1, this), true);

                return;

            case 3:
                if (selectedItem == null) {
                    return;
                }
                Network.getInstance().sendItemAction((byte) 4, selectedItem.templateId, selectedItem.category, 1);
                return;


            case 4:
                if (selectedItem == null) {
                    return;
                }
                Network.getInstance().sendItemAction((byte) 2, selectedItem.templateId, selectedItem.category, 1);
                return;


            case 8:
                // Sends action 5 with no item, so it runs even when nothing is selected.
                Network.getInstance().sendItemAction((byte) 5, (short) 0, (byte) 0, 0);
                return;


            case 9:
                // A new list is built on each open, holding the three shared buttons.
                buttons = new ObjectList();
                buttons.add(chatButton);
                buttons.add(removeButton);
                buttons.add(inviteButton);

                GameState.popupMenu.open(buttons,
                        2, Strings.listTitle);
                return;


            case 10:
                // createItemList also makes the chest item at selectedIndex the selectedItem; an
                // empty slot opens no popup.
                buttons = createItemList();
                if (buttons != null) {
                    GameState.popupMenu.open(buttons,
                            2, Strings.listTitle);
                }
                return;


            case 11:
                if (selectedItem == null) {
                    return;
                }


                // A single item skips the choice dialog and is taken out directly.
                if (selectedItem.quantity == 1) {
                    Network.getInstance().sendItemAction((byte) 2, selectedItem.templateId, selectedItem.category, 1);
                    return;
                }


                buttons = new ObjectList();
                // The all button is given 0 as its parameter, which command 12 checks before
                // sending.
                buttons.add(new Button(Strings.allLabel, 12, 0, this));
                buttons.add(new Button(Strings.amountLabel, 5, 0, this));

                GameState.showDialog(Strings.takeOutLabel + " " + selectedItem.label, buttons, true, selectedItem.description);

                return;

            case 12:
                if (selectedItem == null) {
                    return;
                }


                // The whole quantity is sent only when param is 0; the menus are cleared either
                // way.
                if (param == 0) {
                    Network.getInstance().sendItemAction((byte) 2, selectedItem.templateId, selectedItem.category, selectedItem.quantity);
                }


                GameState.clearMenus();
                return;

            case 5:
                // Menus are cleared before the null check, so they close even with no selection.
                GameState.clearMenus();
                if (selectedItem == null) {
                    return;
                }


                if (selectedItem.quantity == 1) {
                    Network.getInstance().sendItemAction((byte) 2, selectedItem.templateId, selectedItem.category, 1);
                } else {
                    // The input dialog is kept in parentScreen so that command 6 can read its
                    // field.
                    parentScreen = GameState.openInputDialog(Strings.enterAmountLabel, new Button(
                            Strings.quantityText, 6,
                            0, this), true,
                            selectedItem.label);
                }

                return;

            case 6:
                if (selectedItem == null) {
                    return;
                }


                int quantity = 0;

                try {
                    // Example: "abc" and "-3" both become 1, while "0" passes through as 0.
                    quantity = Integer.parseInt(parentScreen.inputField
                            .getText());


                    if (quantity < 0) {
                        quantity = 1;
                    }
                } catch (Exception ignore) {
                    quantity = 1;
                }


                MainItem item;
                // The amount is checked against the matching item in Player.chest; if none is
                // found the command stops without clearing the menus.
                if ((item = MainItem.findItem(selectedItem.category, selectedItem.templateId, Player.chest)) == null) {
                    return;
                }


                // Example: asking for 500 of an item with 20 in the chest sends 20.
                if (quantity > item.quantity) {
                    quantity = item.quantity;
                }


                GameState.clearMenus();


                Network.getInstance().sendItemAction((byte) 2, selectedItem.templateId, selectedItem.category, quantity);


                return;
        }
    }


    /**
     * Returns the socket list of the chest item at selectedIndex and makes that item the
     * selectedItem; returns null when that slot is empty.
     */
    public final ObjectList createItemList() {
        ObjectList items = null;

        MainItem item;
        if ((item = (MainItem) Player.chest.get(selectedIndex)) == null) {
            return items;
        }


        selectedItem = item;

        items = selectedItem.getSocketList();

        return items;
    }


    public final Button getChatButton() {
        return chatButton;
    }


    /**
     * Nulls every shared button; chatButton is made again by the next constructor call.
     */
    public static void clears() {
        chatButton = null;
        blockButton = null;

        inviteButton = null;

        cancelButton = null;

        removeButton = null;

        addButton = null;
    }
}
