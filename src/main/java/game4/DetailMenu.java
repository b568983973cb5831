/*
 * A chest item menu that turns numbered commands into item requests to the server. handleCommand
 * switches on the command number; most branches need selected and call sendItemRequest with an
 * action byte of 2, 4 or 5. Other branches open confirm, amount or choice dialogs whose Buttons
 * carry further command numbers back to handleCommand. For example, 11 offers 12 and 5, 5 opens an
 * input answered by 6, and 2 asks for confirmation answered by 3. The command buttons are static
 * and shared by every instance, and clears nulls all six.
 */
package game4;

import game4.com.silvershield.onepiece.GameMidlet;

public final class DetailMenu
   extends ShopTab {
   public static Button okCommand;
   public static Button cancelCommand;
   public static Button sendCommand;
   public static Button backCommand;
   public static Button helpCommand;
   public static Button menuCommand;

   static {
      Static.regClass(68);
      cinitclone();
   }

   public DetailMenu(String name, ObjectList vector, int on) {
      super(name, vector, AutoPlayer.minSize, on);
      this.menuStyle = 7;
      // backCommand is static, so each new menu replaces the one set by the previous instance, and
      // getBackCommand returns the latest.
      backCommand = new Button(Strings.backLabel, 8, this);
   }

   public final void handleCommand(int command, int positon) {
      switch (command) {
         // Command 13 falls through into default after using chest helpers, so it then just
         // returns.
         case 13:
            AutoPlayer.useChestHelpers();
         default:
            return;

         case 2:
            if (this.selected == null) {
               return;
            }

            // The count is passed as text first and the item name second, as the two arguments of
            // confirmFormat.
            String label = GameMidlet.formatMessage(Strings.confirmFormat, new String[] {
                               (new StringBuffer()).append(this.selected.count).toString(), this.selected.name
                            }
                           );
            GameState.showMessage(label, new Button(Strings.confirmLabel, 3, 1, this), true);
            return;

         case 3:
            if (this.selected == null) {
               return;
            }

            Network.instance().sendItemRequest((byte)4, this.selected.itemId, this.selected.type, 1);
            return;

         case 4:
            if (this.selected == null) {
               return;
            }

            Network.instance().sendItemRequest((byte)2, this.selected.itemId, this.selected.type, 1);
            return;

         case 5:
            // The dialog is closed before the selected check, so it closes even with nothing
            // selected.
            GameState.closeDialog();

            if (this.selected == null) {
               return;
            }

            // A count of 1 is taken at once; otherwise an amount input opens whose OK button
            // returns as command 6. activeDialog takes whatever parentPanel then holds.
            if (this.selected.count == 1) {
               Network.instance().sendItemRequest((byte)2, this.selected.itemId, this.selected.type, 1);
            }
            else {
               this.parentPanel = GameState.showInput(Strings.amountPrompt, new Button(Strings.okLabel, 6, 0, this), true, this.selected.displayName);
            }

            GameState.activeDialog = this.parentPanel;
            return;

         case 6:
            if (this.selected == null) {
               return;
            }

            // A parse failure or a negative number becomes 1. The amount is capped at the chest's
            // count, so 9 typed for a stack of 5 sends 5.
            int count = 0;

            try {
               count = Integer.parseInt(this.parentPanel.input.getText());
               if (count < 0) {
                  count = 1;
               }
            }
            catch (Exception exception) {
               count = 1;
            }

            Item item = null;

            // If the item is no longer in chestList, nothing is sent and the dialog stays open.
            if ((item = Item.findByTypeAndId(this.selected.type, this.selected.itemId, AutoPlayer.chestList)) != null) {
               if (count > item.count) {
                  count = item.count;
               }

               GameState.closeDialog();
               Network.instance().sendItemRequest((byte)2, this.selected.itemId, this.selected.type, count);
            }

            return;

         case 7:
            AutoPlayer.useAllHelpersChest((byte)7);
            return;

         case 8:
            Network.instance().sendItemRequest((byte)5, (short)0, (byte)0, 0);
            return;

         case 9:
            ObjectList t = new ObjectList();
            t.add(backCommand);
            t.add(sendCommand);
            t.add(menuCommand);
            GameState.menuHost.showMenu(t, 2, Strings.menuTitle);
            return;

         case 10:
            t = this.createItemList();

            if (t != null) {
               GameState.menuHost.showMenu(t, 2, Strings.menuTitle);
            }

            return;

         case 11:
            if (this.selected == null) {
               return;
            }

            if (this.selected.count == 1) {
               Network.instance().sendItemRequest((byte)2, this.selected.itemId, this.selected.type, 1);
            }
            else {
               ObjectList v = new ObjectList();
               v.add(new Button(Strings.takeAllLabel, 12, 0, this));
               v.add(new Button(Strings.takeSomeLabel, 5, 0, this));
               GameState.showList((new StringBuffer(String.valueOf(Strings.takePrefix))).append(this.selected.displayName).toString(), v, true, this.selected.name);
            }

            return;

         case 12:
            if (this.selected == null) {
               return;
            }

            // positon 0 takes the whole stack; the dialog closes whatever positon is.
            if (positon == 0) {
               Network.instance().sendItemRequest((byte)2, this.selected.itemId, this.selected.type, this.selected.count);
            }

            GameState.closeDialog();
      }
   }

   /**
    * Looks up the chest item under this menu's name. When found, it becomes selected and its
    * attachments are returned; otherwise null, and case 10 then shows no menu.
    */
   public final ObjectList createItemList() {
      ObjectList dayNight = null;
      Item items = null;

      if ((items = (Item)AutoPlayer.chestList.get(this.name)) != null) {
         this.selected = items;
         dayNight = this.selected.getAttachments();
      }

      return dayNight;
   }

   public final Button getBackCommand() {
      return backCommand;
   }

   public static void cinitclone() {
   }

   public static void clears() {
      okCommand = null;
      cancelCommand = null;
      sendCommand = null;
      backCommand = null;
      helpCommand = null;
      menuCommand = null;
   }
}
