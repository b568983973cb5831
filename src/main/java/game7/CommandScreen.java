/*
 * Drives an item chest screen: MenuButtons built with this screen as handler call onCommand with a
 * number, which opens dialogs or sends item actions for selectedItem. Using a stack runs 11, then
 * a choice of 12 (all) or 5 (some); 5 opens a quantity input whose OK sends 6, which parses,
 * clamps and sends. createItems sets selectedItem from selectedKey before the item menu appears.
 * The button fields are static and shared by every instance, and clears() nulls them.
 */
package game7;

import g.com.silvershield.onepiece.GameMidlet;

public final class CommandScreen extends ShopPanel {
   public static MenuButton okButton = null;
   public static MenuButton cancelButton = null;
   public static MenuButton infoButton = null;
   public static MenuButton menuButton = null;
   public static MenuButton sellButton = null;
   public static MenuButton useButton = null;

   static {
      Static.regClass(68);
      cinitclone();
   }

   public CommandScreen(String title, ObjectList items, int mode) {
      super(title, items, Hero.level, mode);
      this.pageSize = 7;
      MenuButton button = new MenuButton(Strings.menuLabel, 8, this);
      // Each new screen replaces the shared menuButton with one that sends command 8 to it.
      menuButton = button;
   }

   /**
    * Commands that need an item return silently when none is selected.
    */
   public final void onCommand(int command, int option) {
      switch(command) {
      case 2:
         if(this.selectedItem == null) {
            break;
         }

         // The confirmation shows quantity and description; its button sends command 3.
         String message = GameMidlet.format(Strings.useItemFormat, new String[]{this.selectedItem.quantity + "", this.selectedItem.description});
         MenuButton confirm = new MenuButton(Strings.confirmLabel, 3, 1, this);
         GameState.showMessage(message, confirm, true);
         break;
      case 3:
         if(this.selectedItem == null) {
            break;
         }

         Network.getInstance().sendItemAction((byte)4, this.selectedItem.itemId, this.selectedItem.category, 1);
         break;
      case 4:
         if(this.selectedItem == null) {
            break;
         }

         Network.getInstance().sendItemAction((byte)2, this.selectedItem.itemId, this.selectedItem.category, 1);
         break;
      case 5:
         // Any open dialog closes first; a single item is sent at once, a stack asks for a
         // quantity.
         GameState.closeDialog();
         if(this.selectedItem == null) {
            break;
         }

         if(this.selectedItem.quantity == 1) {
            Network.getInstance().sendItemAction((byte)2, this.selectedItem.itemId, this.selectedItem.category, 1);
         } else {
            MenuButton accept = new MenuButton(Strings.okLabel, 6, 0, this);
            // Kept in quantityDialog so command 6 can read the entered text.
            quantityDialog = GameState.showInput(Strings.quantityPrompt, accept, true, this.selectedItem.name);
            GameState.activeDialog = quantityDialog;
         }

         break;
      case 6:
         if(this.selectedItem == null) {
            break;
         }

         int amount = 0;

         // Unparseable or negative input becomes 1 and zero passes through: "abc" and "-3" give 1,
         // "0" gives 0.
         try {
            amount = Integer.parseInt(quantityDialog.input.getText());
            if(amount < 0) {
               amount = 1;
            }
         } catch (Exception e) {
            amount = 1;
         }

         Item stored = null;
         // Clamps to the chest's stored quantity, e.g. 50 with 12 stored sends 12; if the item is
         // not in the chest nothing is sent and the dialog stays open.
         if((stored = Item.find(this.selectedItem.category, this.selectedItem.itemId, Hero.chestList)) != null) {
            if(amount > stored.quantity) {
               amount = stored.quantity;
            }

            GameState.closeDialog();
            Network.getInstance().sendItemAction((byte)2, this.selectedItem.itemId, this.selectedItem.category, amount);
         }
         break;
      case 7:
         Hero.openTab((byte)7);
         break;
      case 8:
         Network.getInstance().sendItemAction((byte)5, (short)0, (byte)0, 0);
         break;
      case 9:
         ObjectList menu = new ObjectList();
         menu.add(menuButton);
         menu.add(infoButton);
         menu.add(useButton);
         GameState.popup.show(menu, 2, Strings.optionsTitle);
         break;
      case 10:
         ObjectList itemMenu = this.createItems();
         if(itemMenu != null) {
            GameState.popup.show(itemMenu, 2, Strings.optionsTitle);
         }
         break;
      case 11:
         if(this.selectedItem == null) {
            break;
         }

         if(this.selectedItem.quantity == 1) {
            Network.getInstance().sendItemAction((byte)2, this.selectedItem.itemId, this.selectedItem.category, 1);
         } else {
            ObjectList options = new ObjectList();
            MenuButton useAll = new MenuButton(Strings.useAllLabel, 12, 0, this);
            options.add(useAll);
            MenuButton useSome = new MenuButton(Strings.useSomeLabel, 5, 0, this);
            options.add(useSome);
            GameState.showChoice(Strings.itemTitlePrefix + this.selectedItem.name, options, true, this.selectedItem.description);
         }
         break;
      case 12:
         if(this.selectedItem == null) {
            break;
         }

         // Option 0 sends the whole stack; any other option only closes the dialog.
         if(option == 0) {
            Network.getInstance().sendItemAction((byte)2, this.selectedItem.itemId, this.selectedItem.category, this.selectedItem.quantity);
         }

         GameState.closeDialog();
         break;
      case 13:
         Hero.refreshChest();
         break;
      default:
         break;
      }

   }

   /**
    * When the key is not found, the previous selection is kept and null is returned, so command 10
    * shows no menu.
    */
   public final ObjectList createItems() {
      ObjectList menu = null;

      Item item;
      if((item = (Item)Hero.chestList.findByKey(this.selectedKey)) != null) {
         this.selectedItem = item;
         menu = this.selectedItem.buildMenu();
      }

      return menu;
   }

   public final MenuButton getMenuButton() {
      return menuButton;
   }

   public static void cinitclone() {
   }

   public static void clears() {
      okButton = null;
      cancelButton = null;
      infoButton = null;
      menuButton = null;
      sellButton = null;
      useButton = null;
   }
}
