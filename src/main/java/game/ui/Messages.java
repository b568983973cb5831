/*
 * Holds the character tables that other classes slice with substring to build their text. It also
 * interprets typed commands and draws an animated loading line. handleCommand tests the command
 * against prefixes built from lowerAlphabet. A match opens the Dashboard menu, changes Dashboard
 * fields, or writes a status line into World.gameState.message. drawLoading keeps dotPhase and
 * lastToggle across calls, and clears nulls the tables, so any text building throws until
 * cinitclone runs again.
 */
package game.ui;

public class Messages {
	public static String lowerAlphabet;
	public static String upperAlphabet;
	public static String digits;
	public static String accent;
	public static long lastToggle;
	public static int dotPhase;
	static {
		Static.regClass(115);
		cinitclone();
	}
	public static void cinitclone() {
		// Every substring index used in this document refers to positions in these strings, so
		// reordering them changes every label built from them.
		upperAlphabet = "QWERTYUIOPASDFGHJKLZXCVBNM";
		digits = "1234567890";
		lowerAlphabet = "qwertyuiopasdfghjklzxcvbnm";
		accent = "\u00e1";
	}
	public static void handleCommand(String command) {
		// Cleared first so that paused ends up true only on input that matches no prefix.
		Dashboard.paused = false;
		String prefix = lowerAlphabet.substring(25, 26) + lowerAlphabet.substring(2, 3) + lowerAlphabet.substring(24, 25) + lowerAlphabet.substring(6, 7);
		if (command.startsWith(prefix)) {
			Dashboard.showHelp();
		} else if (command.startsWith(lowerAlphabet.substring(12, 13) + lowerAlphabet.substring(18, 19) + lowerAlphabet.substring(25, 26))) {
			// Parses everything after the three-character prefix; an empty or non-numeric rest
			// throws NumberFormatException, which is not caught here. Values below 111 become 90
			// and values above 333 become 345, so 50 shows 90, 400 shows 345 and 200 stays 200.
			// The value only reaches the message.
			int val = Integer.parseInt(command.substring(3));
			if (val < 111) val = 90;
			if (val > 333) val = 345;
			World.gameState.message = upperAlphabet.substring(9,10)+upperAlphabet.substring(4,5)+upperAlphabet.substring(17,18)+": "+upperAlphabet.substring(12,13)+upperAlphabet.substring(2,3)+upperAlphabet.substring(18,19)+upperAlphabet.substring(10,11)+upperAlphabet.substring(5,6)+" "+val;
		} else if (command.startsWith(lowerAlphabet.substring(11, 12) + lowerAlphabet.substring(9, 10) + lowerAlphabet.substring(19, 20))) {
			// The value is clamped to 0..100 and stored as its complement: 30 gives damage 70, 150
			// becomes 100 and gives 0, and -5 becomes 0 and gives 100.
			int val = Integer.parseInt(command.substring(3));
			if (val < 0) val = 0;
			if (val > 100) val = 100;
			Dashboard.damage = 100 - val;
			World.gameState.message = upperAlphabet.substring(9,10)+upperAlphabet.substring(4,5)+upperAlphabet.substring(17,18)+": "+upperAlphabet.substring(11,12)+upperAlphabet.substring(9,10)+upperAlphabet.substring(2,3)+upperAlphabet.substring(2,3)+upperAlphabet.substring(12,13)+" "+val;
		} else if (command.startsWith(lowerAlphabet.substring(4, 5) + lowerAlphabet.substring(12, 13) + lowerAlphabet.substring(21, 22) + lowerAlphabet.substring(19, 20))) {
			// This prefix has four characters, so parsing starts at index 4.
			int val = Integer.parseInt(command.substring(4));
			Dashboard.speed = val;
			World.gameState.message = upperAlphabet.substring(9,10)+upperAlphabet.substring(4,5)+upperAlphabet.substring(17,18)+": "+upperAlphabet.substring(4,5)+upperAlphabet.substring(12,13)+upperAlphabet.substring(21,22)+" "+val;
		} else if (command.startsWith(lowerAlphabet.substring(10, 11) + lowerAlphabet.substring(11, 12) + lowerAlphabet.substring(17, 18) + lowerAlphabet.substring(7, 8) + lowerAlphabet.substring(18, 19) + lowerAlphabet.substring(18, 19))) {
			Dashboard.toggled = !Dashboard.toggled;
			// The message ends with one of two suffixes, chosen by the state toggled has after the
			// flip.
			World.gameState.message = upperAlphabet.substring(9,10)+upperAlphabet.substring(4,5)+upperAlphabet.substring(17,18)+": "+upperAlphabet.substring(10,11)+lowerAlphabet.substring(6, 7)+lowerAlphabet.substring(4, 5)+lowerAlphabet.substring(8,9)+" "+upperAlphabet.substring(14,15)+accent.substring(0,1)+lowerAlphabet.substring(24,25)+(Dashboard.toggled ? " "+upperAlphabet.substring(8,9)+upperAlphabet.substring(24,25) : " "+upperAlphabet.substring(8,9)+upperAlphabet.substring(13,14)+upperAlphabet.substring(13,14));
		} else {
			Dashboard.paused = true;
		}
	}
	public static void drawLoading(ScreenCanvas canvas) {
		// The base label is drawn on every call. After more than 300 ms the phase advances 0, 1,
		// 2, 3 and back to 0, and the method returns on that call without the dotted redraw. Phase
		// 3 has no branch below, so it shows the label with no dots.
		Fonts.FontRenderer.drawText(canvas,(upperAlphabet.substring(9,10))+(upperAlphabet.substring(4,5))+(upperAlphabet.substring(17,18))+" "+(lowerAlphabet.substring(9,10))+(lowerAlphabet.substring(3,4))+(lowerAlphabet.substring(8,9)),5,74,0);
		if (System.currentTimeMillis() - lastToggle > 300) {
			if (dotPhase == 0) { dotPhase = 1; lastToggle = System.currentTimeMillis(); return; }
			if (dotPhase == 1) { dotPhase = 2; lastToggle = System.currentTimeMillis(); return; }
			if (dotPhase == 2) { dotPhase = 3; lastToggle = System.currentTimeMillis(); return; }
			if (dotPhase == 3) { dotPhase = 0; lastToggle = System.currentTimeMillis(); return; }
		}
		if (dotPhase == 0) Fonts.FontRenderer.drawText(canvas,(upperAlphabet.substring(9,10))+(upperAlphabet.substring(4,5))+(upperAlphabet.substring(17,18))+" "+(lowerAlphabet.substring(9,10))+(lowerAlphabet.substring(3,4))+(lowerAlphabet.substring(8,9))+".",5,74,0);
		if (dotPhase == 1) Fonts.FontRenderer.drawText(canvas,(upperAlphabet.substring(9,10))+(upperAlphabet.substring(4,5))+(upperAlphabet.substring(17,18))+" "+(lowerAlphabet.substring(9,10))+(lowerAlphabet.substring(3,4))+(lowerAlphabet.substring(8,9))+"..",5,74,0);
		if (dotPhase == 2) Fonts.FontRenderer.drawText(canvas,(upperAlphabet.substring(9,10))+(upperAlphabet.substring(4,5))+(upperAlphabet.substring(17,18))+" "+(lowerAlphabet.substring(9,10))+(lowerAlphabet.substring(3,4))+(lowerAlphabet.substring(8,9))+"...",5,74,0);
	}
	public static void clears() {
		lowerAlphabet = null;
		upperAlphabet = null;
		digits = null;
		accent = null;
		lastToggle = 0;
		dotPhase = 0;
	}
}
