/*
 * Shows a dungeon list dialog whose only buttons are enter and exit; pressing one sends a choice
 * code over the network. Each row is drawn with a background, an optional badge sprite, its name
 * with a layer suffix and a gold amount. Statics are set at class load and reset by clearStatics.
 */
package game6;

public final class DungeonListScreen extends ListDialog {
   private ActionButton enterButton = new ActionButton(Strings.enterLabel, 0, this);
   private ActionButton exitButton = new ActionButton(Strings.exitLabel, 1, this);
   public static ObjectList dungeons;
   public static boolean showEnterLabel;
   public static DungeonListScreen instance;
   static {
      Static.regClass(45);
      initStatics();
   }

   public static void initStatics() {
      dungeons = new ObjectList("ListDungeon.vecDungeon");
      showEnterLabel = false;
   }

   public DungeonListScreen(byte type, ObjectList list, String title) {
      // The base dialog gets a fixed type and a 180 by 180 size, and its item list is cleared so
      // only the two buttons added below remain.
      super((byte)-4, list, title, 180, 180);
      this.items.clear();
      if (showEnterLabel) {
         this.enterButton.label = Strings.enterLabelLong;
      }

      this.footerText = null;
      this.items.add(this.enterButton);
      this.items.add(this.exitButton);
      this.setButtons(0, this.items);
   }

   public final void onResize(int action, int arg) {
      switch(action) {
      case 0:
         // Action 0 is the enter button and sends choice 1; action 1 is exit, which sends choice 2
         // and stops the audio; any other action goes to the base handler.
         Network.getInstance().sendChoice((byte)1);
         break;
      case 1:
         Network.getInstance().sendChoice((byte)2);
         Game.audio.stop();
         break;
      default:
         super.onResize(action, arg);
      }

   }

   public final void drawRow(PaintContext ctx, Buff row, int x, int y, int width, int height) {
      String text = row.name;
      if (row.layer >= 0) {
         // A layer of zero or more is appended, so name Cave with layer 3 shows as Cave - 3.
         text = (new StringBuffer(String.valueOf(text))).append(" - ").append(row.layer).toString();
      }

      ctx.drawImage(BaseScreen.rowBackground, x + 8, y + 6, 3);
      if (row.badge == 1) {
         BaseScreen.badgeSheet.drawSprite(2, x + 8, y + 6, 0, 3, ctx);
      }

      if (row.badge == 2) {
         BaseScreen.badgeSheet.drawSprite(1, x + 8, y + 6, 0, 3, ctx);
      }

      BaseScreen.drawText(ctx, text, x + 20, y, 0, (byte)0, (byte)7);
      Fonts.textFont.draw(ctx, Config.formatGold(row.iconId), x + this.rowInset, y + 17, 0);
   }

   public static void clearStatics() {
      dungeons = null;
      showEnterLabel = false;
      instance = null;
   }
}
