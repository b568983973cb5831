package game5;

public final class ChatSender extends BaseScreen {
   private Menu store = new Menu();
   private static ChatSender instance;
   static {
      Static.regClass(1);
      cinitclone();
   }
   public static ChatSender getInstance() {
      if (instance == null) {
         instance = new ChatSender();
      }

      return instance;
   }
   public final void flushPendingMessage() {
      if (Game.modeChat != Game.modeDefault) {
         String message = Strings.defaultMessage;

         if ((Game.pendingNotice != null) && (Game.pendingNotice.length() > 10)) {
            message = Game.pendingNotice;
            Game.pendingNotice = "";
         }

         GameScreen.menuExtra = new MenuItem(Strings.sendLabel, 46, Game.okAction);
         Game.showMenu(message, GameScreen.menuExtra, true);
      }
   }
   public static void cinitclone() {
   }
   public static void clears() {
      instance = null;
   }
}
