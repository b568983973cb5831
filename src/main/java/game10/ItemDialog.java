/*
 * Singleton scrolling menu over Player.itemList whose rows are Combatant entries. Selecting a row
 * opens a pop-up through GameState2.dialogs, and its accept and cancel buttons come back to
 * onAction as ids 10 and 11, which become Dispatcher requests. The bottom buttons depend on
 * GameState2.isMaster at the moment the instance is built, and reset drops the instance so the
 * next getInstance rebuilds it.
 */
package game10;

public final class ItemDialog extends ScrollMenu {

   private static ItemDialog instance;
   public static boolean isLoaded;
   /**
    * Id 10 in onAction: sends the selected row's id.
    */
   private MenuButton acceptButton = new MenuButton(Strings.acceptLabel, 10, this);
   /**
    * Id 11 in onAction: sends a request carrying 0 instead of an id.
    */
   private MenuButton cancelButton = new MenuButton(Strings.cancelLabel, 11, this);


   public static void initStatics() {
      isLoaded = false;
   }

   public static ItemDialog getInstance() {
      if(instance == null) {
         // Built once from the list at that moment; later calls return the same object until
         // reset.
         instance = new ItemDialog((byte)-2, Player.itemList);
      }

      return instance;
   }

   private ItemDialog(byte mode, ObjectList list) {
      super((byte)-2, list, Strings.title, 200, 180);
      // The inherited button list is replaced by the set chosen below.
      this.items.clear();
      // Master gets only the cancel button, with confirm as default focus though not in the list;
      // everyone else gets close then confirm.
      if(!GameState2.isMaster) {
         this.items.add(this.closeButton);
      } else {
         this.items.add(this.cancelButton);
      }

      if(GameState2.isMaster) {
         this.defaultFocus = this.confirmButton;
      } else {
         this.items.add(this.confirmButton);
      }

      this.primaryFocus = this.confirmButton;
      this.leftTarget = this.closeButton;
      this.rightTarget = this.closeButton;
      this.focusIndex = 0;
      this.setButtons(0, this.items);
   }

   public final void onAction(int actionId, int param) {
      switch(actionId) {
      case 10:
         // Does nothing until confirm or cancel has stored a selection.
         if(this.selectedItem != null) {
            Dispatcher.getInstance().sendRequest((byte)1, this.selectedItem.id);
         }

         return;
      case 11:
         Dispatcher.getInstance().sendRequest((byte)2, 0);
         return;
      default:
         super.onAction(actionId, param);
      }
   }

   public final void confirm() {
      if(this.entries.size() == 0) {
         return;
      }
      if(this.selectedIndex >= 0 && this.selectedIndex < this.entries.size()) {
         this.selectedItem = (Combatant)this.entries.get(this.selectedIndex);
         // No pop-up for the row whose id equals the world actor's ownerId, so the local player's
         // own row offers no options.
         if(this.selectedItem != null && this.selectedItem.id != ((Actor2)GameScreen.world).ownerId) {
            ObjectList options;
            (options = new ObjectList()).add(this.infoButton);
            options.add(this.deleteButton);
            options.add(this.acceptButton);
            options.add(this.extraButton);
            GameState2.dialogs.show(options, 2, this.selectedItem.name);
         }
      }
   }

   /**
    * Unlike confirm, this also opens for the local player's row and always adds the cancel button;
    * with no valid selection the pop-up holds only cancel under Strings.defaultText.
    */
   public final void cancel() {
      ObjectList options = new ObjectList();
      String title = Strings.defaultText;
      if(this.selectedIndex >= 0 && this.selectedIndex < this.entries.size()) {
         this.selectedItem = (Combatant)this.entries.get(this.selectedIndex);
         if(this.selectedItem != null) {
            options.add(this.infoButton);
            options.add(this.deleteButton);
            options.add(this.acceptButton);
            options.add(this.extraButton);
            title = this.selectedItem.name;
         }
      }

      options.add(this.cancelButton);
      GameState2.dialogs.show(options, 2, title);
   }

   public final void drawRow(Painter painter, Combatant entry, int x, int y, int cellWidth, int cellHeight) {
      if(entry == null) {
         return;
      }
      String label = entry.name;
      // A negative level leaves just the name; otherwise e.g. name Rex at level 7 becomes Rex -
      // <level label> 7.
      if(entry.level >= 0) {
         label = new StringBuffer(String.valueOf(label)).append(" - ").append(Strings.levelLabel).append(" ").append(entry.level).toString();
      }

      Resources.icons.drawImage(entry.iconId, x + 25, y + 5, 0, 3, painter);
      Fonts.TextRenderer.drawText(painter, label, x + 30, y, 0);
      Fonts.numberFont.drawNumber(painter, entry.hp, x + 25, y + GameState2.rowHeight, 0);
      // this.height is the dialog's height, not cellHeight, so the sprite's vertical offset is the
      // same for every row.
      Actor2.drawSprite(painter, entry.spriteId, entry.frameIndex, entry.paletteIndex, x + 10, y + this.height / 2 + 32, 0);
   }

   public static void reset() {
      // The next getInstance rebuilds the dialog, picking up the current isMaster.
      isLoaded = false;
      instance = null;
   }

   static {
      Static.regClass(99);
      initStatics();
   }
}
