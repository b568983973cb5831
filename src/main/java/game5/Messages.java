package game5;

public class Messages {
   public static String lowerAlphabet;
   public static String upperAlphabet;
   public static String digitChars;
   public static String accentChar;
   public static long lastTickTime;
   public static int blinkPhase;
   static {
      Static.regClass(115);
      cinitclone();
   }
   public static void cinitclone() {
      lowerAlphabet = "qwertyuiopasdfghjklzxcvbnm";
      upperAlphabet = "QWERTYUIOPASDFGHJKLZXCVBNM";
      digitChars = "1234567890";
      accentChar = "\u00e1";
   }
   // Command prefixes and status texts are assembled from the character tables above.
   public static void processCommand(String command) {
      Tutorial.pending = false;

      if (command.startsWith(new StringBuffer(String.valueOf((lowerAlphabet.substring(25, 26)))).append((lowerAlphabet.substring(2, 3))).append((lowerAlphabet.substring(24, 25))).append((lowerAlphabet.substring(6, 7))).toString())) {
         Tutorial.showHelpMenu();
      } else
      if (command.startsWith(new StringBuffer(String.valueOf((lowerAlphabet.substring(12, 13)))).append((lowerAlphabet.substring(18, 19))).append((lowerAlphabet.substring(25, 26))).toString())) {
         int xLevel = Integer.parseInt(command.substring(3));

         if (xLevel < 111) {
            xLevel = 90;
         }

         if (xLevel > 333) {
            xLevel = 345;
         }

         (GameScreen.gameState).statusText = new StringBuffer(String.valueOf((upperAlphabet.substring(9, 10)))).append((upperAlphabet.substring(4, 5))).append((upperAlphabet.substring(17, 18))).append(": ").append((upperAlphabet.substring(12, 13))).append((upperAlphabet.substring(2, 3))).append((upperAlphabet.substring(18, 19))).append((upperAlphabet.substring(10, 11))).append((upperAlphabet.substring(5, 6))).append(" ").append(xLevel).toString();
      } else
      if (command.startsWith(new StringBuffer(String.valueOf((lowerAlphabet.substring(11, 12)))).append((lowerAlphabet.substring(9, 10))).append((lowerAlphabet.substring(19, 20))).toString())) {
         int yLevel = Integer.parseInt(command.substring(3));

         if (yLevel < 0) {
            yLevel = 0;
         }

         if (yLevel > 100) {
            yLevel = 100;
         }

         Tutorial.dropRate = 100 - yLevel;
         (GameScreen.gameState).statusText = new StringBuffer(String.valueOf((upperAlphabet.substring(9, 10)))).append((upperAlphabet.substring(4, 5))).append((upperAlphabet.substring(17, 18))).append(": ").append((upperAlphabet.substring(11, 12))).append((upperAlphabet.substring(9, 10))).append((upperAlphabet.substring(2, 3))).append((upperAlphabet.substring(2, 3))).append((upperAlphabet.substring(12, 13))).append(" ").append(yLevel).toString();
      } else
      if (command.startsWith(new StringBuffer(String.valueOf((lowerAlphabet.substring(4, 5)))).append((lowerAlphabet.substring(12, 13))).append((lowerAlphabet.substring(21, 22))).append((lowerAlphabet.substring(19, 20))).toString())) {
         int zLevel = Integer.parseInt(command.substring(4));
         Tutorial.speedLevel = zLevel;
         (GameScreen.gameState).statusText = new StringBuffer(String.valueOf((upperAlphabet.substring(9, 10)))).append((upperAlphabet.substring(4, 5))).append((upperAlphabet.substring(17, 18))).append(": ").append((upperAlphabet.substring(4, 5))).append((upperAlphabet.substring(12, 13))).append((upperAlphabet.substring(21, 22))).append(" ").append(zLevel).toString();
      } else
      if (command.startsWith(new StringBuffer(String.valueOf((lowerAlphabet.substring(10, 11)))).append((lowerAlphabet.substring(11, 12))).append((lowerAlphabet.substring(17, 18))).append((lowerAlphabet.substring(7, 8))).append((lowerAlphabet.substring(18, 19))).append((lowerAlphabet.substring(18, 19))).toString())) {
         Tutorial.toggled = !(Tutorial.toggled);
         (GameScreen.gameState).statusText = new StringBuffer(String.valueOf((upperAlphabet.substring(9, 10)))).append((upperAlphabet.substring(4, 5))).append((upperAlphabet.substring(17, 18))).append(": ").append((upperAlphabet.substring(10, 11))).append((lowerAlphabet.substring(6, 7))).append((lowerAlphabet.substring(4, 5))).append((lowerAlphabet.substring(8, 9))).append(" ").append((upperAlphabet.substring(14, 15))).append((accentChar.substring(0, 1))).append((lowerAlphabet.substring(24, 25))).append((Tutorial.toggled) ? new StringBuffer(" ").append((upperAlphabet.substring(8, 9))).append((upperAlphabet.substring(24, 25))).toString() : new StringBuffer(" ").append((upperAlphabet.substring(8, 9))).append((upperAlphabet.substring(13, 14))).append((upperAlphabet.substring(13, 14))).toString()).toString();
      } else {
         Tutorial.pending = true;
      }
   }
   public static void drawBlinkingNotice(Painter context) {
      Fonts.FontRenderer.draw(context, new StringBuffer(String.valueOf((upperAlphabet.substring(9, 10)))).append((upperAlphabet.substring(4, 5))).append((upperAlphabet.substring(17, 18))).append(" ").append((lowerAlphabet.substring(9, 10))).append((lowerAlphabet.substring(3, 4))).append((lowerAlphabet.substring(8, 9))).toString(), 5, 74, 0);

      if ((System.currentTimeMillis() - lastTickTime) > 300L) {
         if (blinkPhase == 0) {
            blinkPhase = 1;
            lastTickTime = System.currentTimeMillis();
            return;
         }

         if (blinkPhase == 1) {
            blinkPhase = 2;
            lastTickTime = System.currentTimeMillis();
            return;
         }

         if (blinkPhase == 2) {
            blinkPhase = 3;
            lastTickTime = System.currentTimeMillis();
            return;
         }

         if (blinkPhase == 3) {
            blinkPhase = 0;
            lastTickTime = System.currentTimeMillis();
            return;
         }
      }

      if (blinkPhase == 0) {
         Fonts.FontRenderer.draw(context, new StringBuffer(String.valueOf((upperAlphabet.substring(9, 10)))).append((upperAlphabet.substring(4, 5))).append((upperAlphabet.substring(17, 18))).append(" ").append((lowerAlphabet.substring(9, 10))).append((lowerAlphabet.substring(3, 4))).append((lowerAlphabet.substring(8, 9))).append(".").toString(), 5, 74, 0);
      }

      if (blinkPhase == 1) {
         Fonts.FontRenderer.draw(context, new StringBuffer(String.valueOf((upperAlphabet.substring(9, 10)))).append((upperAlphabet.substring(4, 5))).append((upperAlphabet.substring(17, 18))).append(" ").append((lowerAlphabet.substring(9, 10))).append((lowerAlphabet.substring(3, 4))).append((lowerAlphabet.substring(8, 9))).append("..").toString(), 5, 74, 0);
      }

      if (blinkPhase == 2) {
         Fonts.FontRenderer.draw(context, new StringBuffer(String.valueOf((upperAlphabet.substring(9, 10)))).append((upperAlphabet.substring(4, 5))).append((upperAlphabet.substring(17, 18))).append(" ").append((lowerAlphabet.substring(9, 10))).append((lowerAlphabet.substring(3, 4))).append((lowerAlphabet.substring(8, 9))).append("...").toString(), 5, 74, 0);
      }
   }
   public static void clears() {
      lowerAlphabet = null;
      upperAlphabet = null;
      digitChars = null;
      accentChar = null;
      lastTickTime = 0L;
      blinkPhase = 0;
   }
}
