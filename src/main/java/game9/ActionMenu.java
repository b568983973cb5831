/*
 * Inventory action panel: a ShopPanel whose onCommand turns command codes into network requests
 * about the selected item, or into follow-up dialogs and popup menus. Buttons are built with a
 * code and this panel as handler, and their codes match the cases here. One action can therefore
 * run through several cases, e.g. 11, then 5, then 6. selectedItem, set by getRootMenu, and
 * dialog, the open amount prompt, are the state those steps share.
 */
package game9;

import game9.com.silvershield.onepiece.GameMidlet;

public final class ActionMenu extends ShopPanel {
   /**
    * Shared by all instances; each constructor call replaces infoButton.
    */
   public static Button2 okButton;
   public static Button2 cancelButton;
   public static Button2 useButton;
   public static Button2 infoButton;
   public static Button2 sellButton;
   public static Button2 dropButton;

   static {
      Static.regClass(68);
      cinitclone();
   }

   /**
    * infoButton gets code 8, which sends a byte-5 message with zero arguments.
    */
   public ActionMenu(String title, ObjectList items, int mode) {
      super(title, items, Player.panelStyle, mode);
      this.rowCount = 7;
      infoButton = new Button2(Strings.requestLabel, 8, this);
   }

   /**
    * option is the button's extra value, and only case 12 reads it; most cases return at once when
    * no item is selected.
    */
   public final void onCommand(int command, int option) {
      switch(command) {
      case 2: {
         if(this.selectedItem == null) {
            return;
         }

         String message = GameMidlet.format(Strings.itemPromptFormat, new String[]{String.valueOf(this.selectedItem.quantity), this.selectedItem.displayName});
         GameState.show(message, new Button2(Strings.confirmLabel, 3, 1, this), true);
         return;
      }
      case 3:
         if(this.selectedItem == null) {
            return;
         }

         Network.instance().send((byte)4, this.selectedItem.itemId, this.selectedItem.category, 1);
         return;
      case 4:
         if(this.selectedItem == null) {
            return;
         }

         Network.instance().send((byte)2, this.selectedItem.itemId, this.selectedItem.category, 1);
         return;
      case 5:
         GameState.closeDialog();
         if(this.selectedItem == null) {
            return;
         }

         if(this.selectedItem.quantity == 1) {
            Network.instance().send((byte)2, this.selectedItem.itemId, this.selectedItem.category, 1);
         } else {
            // The prompt is kept in dialog so that case 6, the code of its OK button, can read the
            // typed amount.
            this.dialog = GameState.show(Strings.quantityPrompt, new Button2(Strings.okLabel, 6, 0, this), true, this.selectedItem.detailText);
         }

         GameState.activeDialog = this.dialog;
         return;
      case 6: {
         if(this.selectedItem == null) {
            return;
         }

         int amount;
         try {
            // Negative or unparseable input becomes 1; zero is kept as typed.
            amount = Integer.parseInt(this.dialog.input.getText());
            if(amount < 0) {
               amount = 1;
            }
         } catch (Exception e) {
            amount = 1;
         }

         // The cap uses the stack now in the inventory, e.g. typing 50 while holding 12 sends 12.
         Item2 item = Item2.find(this.selectedItem.category, this.selectedItem.itemId, Player.inventory);
         if(item != null) {
            if(amount > item.quantity) {
               amount = item.quantity;
            }

            GameState.closeDialog();
            Network.instance().send((byte)2, this.selectedItem.itemId, this.selectedItem.category, amount);
            return;
         }
         // If the stack is no longer in the inventory, nothing is sent and the prompt stays open.
         break;
      }
      case 7:
         Player.openScreen((byte)7);
         return;
      case 8:
         Network.instance().send((byte)5, (short)0, (byte)0, 0);
         return;
      case 9: {
         ObjectList list = new ObjectList();
         list.add(infoButton);
         list.add(useButton);
         list.add(dropButton);
         GameState.popupMenu.open(list, 2, Strings.menuTitle);
         return;
      }
      case 10: {
         ObjectList rootMenu = this.getRootMenu();
         if(rootMenu != null) {
            GameState.popupMenu.open(rootMenu, 2, Strings.menuTitle);
            return;
         }
         break;
      }
      case 11: {
         if(this.selectedItem == null) {
            return;
         }

         // A single item is sent at once; larger stacks offer the whole stack (code 12) or picking
         // an amount (code 5).
         if(this.selectedItem.quantity == 1) {
            Network.instance().send((byte)2, this.selectedItem.itemId, this.selectedItem.category, 1);
            return;
         }

         ObjectList buttons = new ObjectList();
         buttons.add(new Button2(Strings.yesLabel, 12, 0, this));
         buttons.add(new Button2(Strings.chooseAmountLabel, 5, 0, this));
         GameState.show(String.valueOf(Strings.confirmPrefix) + this.selectedItem.detailText, buttons, true, this.selectedItem.displayName);
         return;
      }
      case 12:
         if(this.selectedItem == null) {
            return;
         }

         // Only option 0 sends, using the full stack size; the dialog closes either way.
         if(option == 0) {
            Network.instance().send((byte)2, this.selectedItem.itemId, this.selectedItem.category, this.selectedItem.quantity);
         }

         GameState.closeDialog();
         return;
      case 13:
         Player.refresh();
         break;
      default:
         break;
      }

   }

   /**
    * Sets selectedItem to the inventory entry under selectedKey and returns that item's menu; when
    * nothing is stored there it returns null and keeps the old selection.
    */
   public final ObjectList getRootMenu() {
      ObjectList menu = null;
      Item2 item = (Item2)Player.inventory.get(this.selectedKey);
      if(item != null) {
         this.selectedItem = item;
         menu = this.selectedItem.buildMenu();
      }

      return menu;
   }

   public final Button2 defaultButton() {
      return infoButton;
   }

   public static void cinitclone() {
   }

   public static void clears() {
      okButton = null;
      cancelButton = null;
      useButton = null;
      infoButton = null;
      sellButton = null;
      dropButton = null;
   }
}
