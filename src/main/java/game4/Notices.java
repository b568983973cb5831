package game4;

/**
 * Holds the character tables that every command prefix and status text in this file and in
 * GameState2 is built from, plus the timing state for the dot animation in drawTyping.
 */
public class Notices {
	static {
		Static.regClass(115);
		cinitclone();
	}
	public static String lowercaseAlphabet;
	public static String uppercaseAlphabet;
	public static String digits;
	public static String accentChar;
	public static long lastTick = 0;
	public static int phase = 0;
	/**
	 * All substring indices elsewhere depend on this exact character order, so reordering a table
	 * changes every assembled text. The static block runs this once at class load.
	 */
	public static void cinitclone() {
		lowercaseAlphabet = "qwertyuiopasdfghjklzxcvbnm";
		uppercaseAlphabet = "QWERTYUIOPASDFGHJKLZXCVBNM";
		digits = "1234567890";
		accentChar = "\u00e1";
	}
	// Command prefixes and status texts are assembled from the alphabet tables above.
	public static void handleCommand(String command) {
		// Reset first so the flag describes only this command. It ends up true only when no prefix
		// matched.
		GameState2.unknownCommand = false;
		// Prefixes are tried in order and the first startsWith match wins. A later prefix that
		// begins with an earlier one would never be reached.
		if (command.startsWith(new StringBuffer(String.valueOf(lowercaseAlphabet.substring(25, 26))).append(lowercaseAlphabet.substring(2, 3)).append(lowercaseAlphabet.substring(24, 25)).append(lowercaseAlphabet.substring(6, 7)).toString())) {
			GameState2.sendHelpMessages();
		}
		else if (command.startsWith(new StringBuffer(String.valueOf(lowercaseAlphabet.substring(12, 13))).append(lowercaseAlphabet.substring(18, 19)).append(lowercaseAlphabet.substring(25, 26)).toString())) {
			// The number starts right after the three-character prefix. A missing or non-numeric
			// tail makes parseInt throw NumberFormatException, and nothing here catches it.
			int height = Integer.parseInt(command.substring(3));
			// Out-of-range values are moved past the bounds rather than onto them: 50 becomes 90
			// and 400 becomes 345, while 111 to 333 pass unchanged. The result only goes into the
			// status text.
			if (height < 111) {
				height = 90;
			}
			if (height > 333) {
				height = 345;
			}
			GameScreen.mainPlayer.statusText = new StringBuffer(String.valueOf(uppercaseAlphabet.substring(9, 10))).append(uppercaseAlphabet.substring(4, 5)).append(uppercaseAlphabet.substring(17, 18)).append(": ").append(uppercaseAlphabet.substring(12, 13)).append(uppercaseAlphabet.substring(2, 3)).append(uppercaseAlphabet.substring(18, 19)).append(uppercaseAlphabet.substring(10, 11)).append(uppercaseAlphabet.substring(5, 6)).append(" ").append(height).toString();
		}
		else if (command.startsWith(new StringBuffer(String.valueOf(lowercaseAlphabet.substring(11, 12))).append(lowercaseAlphabet.substring(9, 10)).append(lowercaseAlphabet.substring(19, 20)).toString())) {
			// The value is clamped to 0..100 and stored inverted. Input 30 stores 70 in
			// GameState2.transparency, but the status text shows 30.
			int transparency = Integer.parseInt(command.substring(3));
			if (transparency < 0) {
				transparency = 0;
			}
			if (transparency > 100) {
				transparency = 100;
			}
			GameState2.transparency = 100 - transparency;
			GameScreen.mainPlayer.statusText = new StringBuffer(String.valueOf(uppercaseAlphabet.substring(9, 10))).append(uppercaseAlphabet.substring(4, 5)).append(uppercaseAlphabet.substring(17, 18)).append(": ").append(uppercaseAlphabet.substring(11, 12)).append(uppercaseAlphabet.substring(9, 10)).append(uppercaseAlphabet.substring(2, 3)).append(uppercaseAlphabet.substring(2, 3)).append(uppercaseAlphabet.substring(12, 13)).append(" ").append(transparency).toString();
		}
		else if (command.startsWith(new StringBuffer(String.valueOf(lowercaseAlphabet.substring(4, 5))).append(lowercaseAlphabet.substring(12, 13)).append(lowercaseAlphabet.substring(21, 22)).append(lowercaseAlphabet.substring(19, 20)).toString())) {
			// This prefix is four characters long. There is no range check, so any int, including
			// a negative one, is stored as given.
			int speed = Integer.parseInt(command.substring(4));
			GameState2.speed = speed;
			GameScreen.mainPlayer.statusText = new StringBuffer(String.valueOf(uppercaseAlphabet.substring(9, 10))).append(uppercaseAlphabet.substring(4, 5)).append(uppercaseAlphabet.substring(17, 18)).append(": ").append(uppercaseAlphabet.substring(4, 5)).append(uppercaseAlphabet.substring(12, 13)).append(uppercaseAlphabet.substring(21, 22)).append(" ").append(speed).toString();
		}
		else if (command.startsWith(new StringBuffer(String.valueOf(lowercaseAlphabet.substring(10, 11))).append(lowercaseAlphabet.substring(11, 12)).append(lowercaseAlphabet.substring(17, 18)).append(lowercaseAlphabet.substring(7, 8)).append(lowercaseAlphabet.substring(18, 19)).append(lowercaseAlphabet.substring(18, 19)).toString())) {
			// Each match flips the flag, so sending the command twice restores the earlier state.
			// The status suffix is chosen from the new value.
			GameState2.debugMode = !GameState2.debugMode;
			GameScreen.mainPlayer.statusText = new StringBuffer(String.valueOf(uppercaseAlphabet.substring(9, 10))).append(uppercaseAlphabet.substring(4, 5)).append(uppercaseAlphabet.substring(17, 18)).append(": ").append(uppercaseAlphabet.substring(10, 11)).append(lowercaseAlphabet.substring(6, 7)).append(lowercaseAlphabet.substring(4, 5)).append(lowercaseAlphabet.substring(8, 9)).append(" ").append(uppercaseAlphabet.substring(14, 15)).append(accentChar.substring(0, 1)).append(lowercaseAlphabet.substring(24, 25)).append(GameState2.debugMode ? new StringBuffer(" ").append(uppercaseAlphabet.substring(8, 9)).append(uppercaseAlphabet.substring(24, 25)).toString() : new StringBuffer(" ").append(uppercaseAlphabet.substring(8, 9)).append(uppercaseAlphabet.substring(13, 14)).append(uppercaseAlphabet.substring(13, 14)).toString()).toString();
		}
		else {
			GameState2.unknownCommand = true;
		}
	}
	// Draws the label, then cycles the trailing dots every 300 ms.
	public static void drawTyping(ScreenGraphics g) {
		Fonts.labelFont.drawString(g, new StringBuffer(String.valueOf(uppercaseAlphabet.substring(9, 10))).append(uppercaseAlphabet.substring(4, 5)).append(uppercaseAlphabet.substring(17, 18)).append(" ").append(lowercaseAlphabet.substring(9, 10)).append(lowercaseAlphabet.substring(3, 4)).append(lowercaseAlphabet.substring(8, 9)).toString(), 5, 74, 0);
		// Once more than 300 ms have passed, phase advances 0, 1, 2, 3, 0 and the method returns
		// before drawing any dots for that frame. Phase 3 draws no dots. lastTick starts at 0, so
		// the first call advances at once.
		if (System.currentTimeMillis() - lastTick > 300) {
			if (phase == 0) {
				phase = 1;
				lastTick = System.currentTimeMillis();
				return;
			}
			if (phase == 1) {
				phase = 2;
				lastTick = System.currentTimeMillis();
				return;
			}
			if (phase == 2) {
				phase = 3;
				lastTick = System.currentTimeMillis();
				return;
			}
			if (phase == 3) {
				phase = 0;
				lastTick = System.currentTimeMillis();
				return;
			}
		}
		if (phase == 0) {
			Fonts.labelFont.drawString(g, new StringBuffer(String.valueOf(uppercaseAlphabet.substring(9, 10))).append(uppercaseAlphabet.substring(4, 5)).append(uppercaseAlphabet.substring(17, 18)).append(" ").append(lowercaseAlphabet.substring(9, 10)).append(lowercaseAlphabet.substring(3, 4)).append(lowercaseAlphabet.substring(8, 9)).append(".").toString(), 5, 74, 0);
		}
		if (phase == 1) {
			Fonts.labelFont.drawString(g, new StringBuffer(String.valueOf(uppercaseAlphabet.substring(9, 10))).append(uppercaseAlphabet.substring(4, 5)).append(uppercaseAlphabet.substring(17, 18)).append(" ").append(lowercaseAlphabet.substring(9, 10)).append(lowercaseAlphabet.substring(3, 4)).append(lowercaseAlphabet.substring(8, 9)).append("..").toString(), 5, 74, 0);
		}
		if (phase == 2) {
			Fonts.labelFont.drawString(g, new StringBuffer(String.valueOf(uppercaseAlphabet.substring(9, 10))).append(uppercaseAlphabet.substring(4, 5)).append(uppercaseAlphabet.substring(17, 18)).append(" ").append(lowercaseAlphabet.substring(9, 10)).append(lowercaseAlphabet.substring(3, 4)).append(lowercaseAlphabet.substring(8, 9)).append("...").toString(), 5, 74, 0);
		}
	}
	/**
	 * After this, handleCommand, drawTyping and the GameState2 menus throw NullPointerException on
	 * the null tables until cinitclone runs again.
	 */
	public static void clears() {
		lowercaseAlphabet = null;
		uppercaseAlphabet = null;
		digits = null;
		accentChar = null;
		lastTick = 0;
		phase = 0;
	}
}
