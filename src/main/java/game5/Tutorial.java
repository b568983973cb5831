package game5;

public class Tutorial {
   public static short[][] itemIds;
   public static int dropRate;
   public static short posX;
   public static short posY;
   public static short targetId;
   public static boolean flagged;
   public static boolean pending;
   public static boolean toggled;
   public static int speedLevel;
   public static long lastSendTime;
   public static long cooldown;
   static {
      Static.regClass(116);
      cinitclone();
   }
   public static void cinitclone() {
      itemIds = new short[][] {{ 271, 272, 273 }, { 281, 282, 283 }, { 291, 292, 293 }, { 311, 312, 313 }, { 301, 302, 303 }
      };
      dropRate = 0;

      speedLevel = 5;
      cooldown = 111L;
   }
   public static void showHelpMenu() {
      ObjectList menuItems = new ObjectList();
      menuItems.add(new MenuItem(new StringBuffer(String.valueOf((Messages.upperAlphabet.substring(11, 12)))).append((Messages.lowerAlphabet.substring(15, 16))).append((Messages.lowerAlphabet.substring(8, 9))).append((Messages.lowerAlphabet.substring(9, 10))).append(" ").append((Messages.upperAlphabet.substring(13, 14))).append((Messages.lowerAlphabet.substring(3, 4))).append((Messages.lowerAlphabet.substring(2, 3))).append((Messages.lowerAlphabet.substring(2, 3))).toString(), 21, Game.iconSet));
      menuItems.add(new MenuItem(new StringBuffer(String.valueOf((Messages.upperAlphabet.substring(25, 26)))).append((Messages.lowerAlphabet.substring(8, 9))).append((Messages.lowerAlphabet.substring(12, 13))).append(" ").append((Messages.upperAlphabet.substring(11, 12))).append((Messages.lowerAlphabet.substring(17, 18))).append((Messages.lowerAlphabet.substring(7, 8))).append((Messages.lowerAlphabet.substring(18, 19))).append((Messages.lowerAlphabet.substring(18, 19))).append(" ").append((Messages.digitChars.substring(4, 5))).toString(), 14, Game.iconSet));
      menuItems.add(new MenuItem(new StringBuffer(String.valueOf((Messages.upperAlphabet.substring(25, 26)))).append((Messages.lowerAlphabet.substring(8, 9))).append((Messages.lowerAlphabet.substring(12, 13))).append(" ").append((Messages.upperAlphabet.substring(11, 12))).append((Messages.lowerAlphabet.substring(17, 18))).append((Messages.lowerAlphabet.substring(7, 8))).append((Messages.lowerAlphabet.substring(18, 19))).append((Messages.lowerAlphabet.substring(18, 19))).append(" ").append((Messages.digitChars.substring(0, 1))).append((Messages.digitChars.substring(9, 10))).toString(), 15, Game.iconSet));
      menuItems.add(new MenuItem(new StringBuffer(String.valueOf((Messages.upperAlphabet.substring(25, 26)))).append((Messages.lowerAlphabet.substring(8, 9))).append((Messages.lowerAlphabet.substring(12, 13))).append(" ").append((Messages.upperAlphabet.substring(11, 12))).append((Messages.lowerAlphabet.substring(17, 18))).append((Messages.lowerAlphabet.substring(7, 8))).append((Messages.lowerAlphabet.substring(18, 19))).append((Messages.lowerAlphabet.substring(18, 19))).append(" ").append((Messages.digitChars.substring(0, 1))).append((Messages.digitChars.substring(4, 5))).toString(), 7, Game.iconSet));
      menuItems.add(new MenuItem(new StringBuffer(String.valueOf((Messages.upperAlphabet.substring(25, 26)))).append((Messages.lowerAlphabet.substring(8, 9))).append((Messages.lowerAlphabet.substring(12, 13))).append(" ").append((Messages.upperAlphabet.substring(11, 12))).append((Messages.lowerAlphabet.substring(17, 18))).append((Messages.lowerAlphabet.substring(7, 8))).append((Messages.lowerAlphabet.substring(18, 19))).append((Messages.lowerAlphabet.substring(18, 19))).append(" ").append((Messages.digitChars.substring(1, 2))).append((Messages.digitChars.substring(9, 10))).toString(), 9, Game.iconSet));
      menuItems.add(new MenuItem(new StringBuffer(String.valueOf((Messages.upperAlphabet.substring(25, 26)))).append((Messages.lowerAlphabet.substring(8, 9))).append((Messages.lowerAlphabet.substring(12, 13))).append(" ").append((Messages.upperAlphabet.substring(11, 12))).append((Messages.lowerAlphabet.substring(17, 18))).append((Messages.lowerAlphabet.substring(7, 8))).append((Messages.lowerAlphabet.substring(18, 19))).append((Messages.lowerAlphabet.substring(18, 19))).append(" ").append((Messages.digitChars.substring(1, 2))).append((Messages.digitChars.substring(4, 5))).toString(), 19, Game.iconSet));
      Game.menuManager.openMenu(menuItems, 2, new StringBuffer(String.valueOf((Messages.upperAlphabet.substring(25, 26)))).append((Messages.upperAlphabet.substring(2, 3))).append((Messages.upperAlphabet.substring(24, 25))).append((Messages.upperAlphabet.substring(6, 7))).append(" ").append((Messages.upperAlphabet.substring(25, 26))).append((Messages.upperAlphabet.substring(8, 9))).append((Messages.upperAlphabet.substring(12, 13))).append(" ").append((Messages.upperAlphabet.substring(9, 10))).append((Messages.upperAlphabet.substring(4, 5))).append((Messages.upperAlphabet.substring(17, 18))).toString());
   }
   public static void sendUpdate() {
      if (Game.tickCount % 50 == 0) {
         if (toggled) {
            GameWorld position = new GameWorld(targetId, (short)-1);
            position.x = posX;
            position.y = posY;

            if (flagged) {
               position.flag = true;
            } else {
               position.flag = false;
            }

            Player.dispatch(2, position, null);
            ClientState.sendDelay = 100;
         }
      }
   }
   public static void showEntries() {
      ObjectList menuItems = new ObjectList();
      menuItems.add(new MenuItem(new StringBuffer(String.valueOf((Messages.upperAlphabet.substring(10, 11)))).append((Messages.lowerAlphabet.substring(21, 22))).append((Messages.lowerAlphabet.substring(2, 3))).toString(), 22, Game.iconSet));
      menuItems.add(new MenuItem(new StringBuffer(String.valueOf((Messages.upperAlphabet.substring(11, 12)))).append((Messages.lowerAlphabet.substring(10, 11))).append((Messages.lowerAlphabet.substring(7, 8))).toString(), 23, Game.iconSet));
      menuItems.add(new MenuItem(new StringBuffer(String.valueOf((Messages.upperAlphabet.substring(14, 15)))).append((Messages.lowerAlphabet.substring(3, 4))).append((Messages.lowerAlphabet.substring(10, 11))).append((Messages.lowerAlphabet.substring(9, 10))).toString(), 24, Game.iconSet));
      Game.menuManager.openMenu(menuItems, 2, new StringBuffer(String.valueOf((Messages.upperAlphabet.substring(11, 12)))).append((Messages.lowerAlphabet.substring(15, 16))).append((Messages.lowerAlphabet.substring(8, 9))).append((Messages.lowerAlphabet.substring(9, 10))).append(" ").append((Messages.upperAlphabet.substring(13, 14))).append((Messages.lowerAlphabet.substring(3, 4))).append((Messages.lowerAlphabet.substring(2, 3))).append((Messages.lowerAlphabet.substring(2, 3))).toString());
   }
   public static void applyPresetOne() {
      int x = Integer.parseInt(new StringBuffer(String.valueOf((Messages.digitChars.substring(1, 2)))).append((Messages.digitChars.substring(8, 9))).append((Messages.digitChars.substring(8, 9))).toString());
      (GameScreen.gameState).targetX = (short)x;
      int y = Integer.parseInt(new StringBuffer(String.valueOf((Messages.digitChars.substring(2, 3)))).append((Messages.digitChars.substring(9, 10))).append((Messages.digitChars.substring(9, 10))).toString());
      (GameScreen.gameState).targetY = (short)y;
      int z = Integer.parseInt(new StringBuffer(String.valueOf((Messages.digitChars.substring(2, 3)))).append((Messages.digitChars.substring(9, 10))).append((Messages.digitChars.substring(0, 1))).toString());
      ((Actor)GameScreen.gameState).targetZ = (short)z;
   }
   public static void applyPresetTwo() {
      int y = Integer.parseInt(new StringBuffer(String.valueOf((Messages.digitChars.substring(2, 3)))).append((Messages.digitChars.substring(9, 10))).append((Messages.digitChars.substring(5, 6))).toString());
      (GameScreen.gameState).targetY = (short)y;
      int z = Integer.parseInt(new StringBuffer(String.valueOf((Messages.digitChars.substring(2, 3)))).append((Messages.digitChars.substring(9, 10))).append((Messages.digitChars.substring(6, 7))).toString());
      ((Actor)GameScreen.gameState).targetZ = (short)z;
   }
   public static void applyPresetThree() {
      int x = Integer.parseInt(new StringBuffer(String.valueOf((Messages.digitChars.substring(5, 6)))).append((Messages.digitChars.substring(3, 4))).append((Messages.digitChars.substring(1, 2))).toString());
      (GameScreen.gameState).targetX = (short)x;
      int y = Integer.parseInt(new StringBuffer(String.valueOf((Messages.digitChars.substring(5, 6)))).append((Messages.digitChars.substring(3, 4))).append((Messages.digitChars.substring(2, 3))).toString());
      (GameScreen.gameState).targetY = (short)y;
      int z = Integer.parseInt(new StringBuffer(String.valueOf((Messages.digitChars.substring(5, 6)))).append((Messages.digitChars.substring(3, 4))).append((Messages.digitChars.substring(3, 4))).toString());
      ((Actor)GameScreen.gameState).targetZ = (short)z;
   }
   public static void clears() {
      itemIds = null;
      dropRate = 0;
      posX = 0;
      posY = 0;
      targetId = 0;
      flagged = false;
      pending = false;
      toggled = false;
      speedLevel = 0;
      lastSendTime = 0L;
      cooldown = 0L;
   }
}
