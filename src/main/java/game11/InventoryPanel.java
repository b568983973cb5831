/*
 * A single list panel over Player.friendList that draws each Friend row and opens menus for the
 * selected entry. Its buttons depend on GameState.flag when it is built. Action 10 sends the
 * selected id to Network with code 1, action 11 sends code 2, and all other actions go to
 * ListPanel.
 */
package game11;

public final class InventoryPanel extends ListPanel {
   public static boolean initialized = false;
   private Button2 useButton;
   private Button2 dropButton;
   private static InventoryPanel instance = null;

   /**
    * Built on first call; after clears, the next call builds a new panel that reads the
    * GameState.flag value at that time.
    */
   public static InventoryPanel getInstance() {
      return instance == null?(instance = new InventoryPanel((byte)-2, Player.friendList)):instance;
   }

   private InventoryPanel(byte b, ObjectList list) {
      super((byte)-2, list, Strings.TITLE, 200, 180);
      this.useButton = new Button2(Strings.USE, 10, this);
      this.dropButton = new Button2(Strings.DROP, 11, this);
      // Replaces the inherited buttons: without flag, confirm and cancel are shown; with flag,
      // only drop is shown and cancel becomes the first focus.
      this.buttons.clear();
      if(!GameState.flag) {
         this.buttons.add(this.confirmButton);
      } else {
         this.buttons.add(this.dropButton);
      }

      if(GameState.flag) {
         this.firstFocus = this.cancelButton;
      } else {
         this.buttons.add(this.cancelButton);
      }

      this.defaultButton = this.cancelButton;
      this.prevFocus = this.confirmButton;
      this.nextFocus = this.confirmButton;
      this.focusIndex = 0;
      this.layoutItemsAt(0, this.buttons);
   }

   public final void onAction(int action, int param) {
      switch(action) {
      // Use needs a selected entry, while drop sends 0 whether or not anything is selected.
      case 10:
         if(this.selected != null) {
            Network.getInstance().send((byte)1, this.selected.id);
         }
         break;
      default:
         super.onAction(action, param);
         break;
      case 11:
         Network.getInstance().send((byte)2, 0);
      }

   }

   /**
    * Empty lists and out-of-range indexes do nothing. An entry whose id equals the world actor's
    * ownerId gets no menu.
    */
   public final void onConfirm() {
      if(this.items.size() == 0) {
         return;
      }

      if(this.selectedIndex >= 0 && this.selectedIndex < this.items.size()) {
         this.selected = (Friend)this.items.get(this.selectedIndex);
         if(this.selected != null && this.selected.id != ((Actor)GameScreen.world).ownerId) {
            ObjectList menu;
            (menu = new ObjectList()).add(this.extraButton);
            menu.add(this.detailButton);
            menu.add(this.useButton);
            menu.add(this.backButton);
            GameState.menuHost.showMenu(menu, 2, this.selected.name);
         }
      }

   }

   /**
    * Always shows a menu ending with drop; without a valid selection, the menu holds only drop
    * under the no-selection title.
    */
   public final void onClose() {
      ObjectList menu = new ObjectList();
      String title = Strings.NO_SELECTION;
      if(this.selectedIndex >= 0 && this.selectedIndex < this.items.size()) {
         this.selected = (Friend)this.items.get(this.selectedIndex);
         if(this.selected != null) {
            menu.add(this.extraButton);
            menu.add(this.detailButton);
            menu.add(this.useButton);
            menu.add(this.backButton);
            title = this.selected.name;
         }
      }

      menu.add(this.dropButton);
      GameState.menuHost.showMenu(menu, 2, title);
   }

   public final void drawItem(Painter painter, Friend friend, int x, int y, int width, int height) {
      if(friend == null) {
         return;
      }

      String label = friend.name;
      // A negative level leaves the bare name; level 5 appends a dash, the level prefix and 5.
      if(friend.level >= 0) {
         label = (new StringBuffer(String.valueOf(label))).append(" - ").append(Strings.LEVEL_PREFIX).append(" ").append(friend.level).toString();
      }

      BaseHandler.icons.drawFrame(friend.iconId, x + 25, y + 5, 0, 3, painter);
      FontSet.TextRenderer.drawString(painter, label, x + 30, y, 0);
      FontSet.small.drawString(painter, friend.description, x + 25, y + GameState.lineHeight, 0);
      Actor.drawBar(painter, friend.barValue, friend.barMax, friend.barStyle, x + 10, y + this.rowHeight / 2 + 32, 0);
   }

   /**
    * Resets the panel so that getInstance builds a new one.
    */
   public static void clears() {
      initialized = false;
      instance = null;
   }

   public static void cinitclone() {
      initialized = false;
   }

   static {
      Static.regClass(99);
      cinitclone();
   }
}
