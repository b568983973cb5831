package game4;

/**
 * Holds the values set by Notices.handleCommand, along with the menus and the periodic action that
 * use the Notices tables.
 */
public class GameState2 {
	static {
		Static.regClass(116);
		cinitclone();
	}
	/**
	 * Defaults. clears() sets speed and period to 0, not to these values, so restoring the
	 * defaults needs another call to this method.
	 */
	public static void cinitclone() {
		// Five rows of three ids each.
		frameIds = (new short[][] { { 271, 272, 273 }, { 281, 282, 283 }, { 291, 292, 293 }, { 311, 312, 313 }, { 301, 302, 303 } });
		transparency = 0;
		speed = 5;
		period = 111;
	}

	/**
	 * Labels are built from the Notices tables, so Notices must be initialised and not cleared.
	 * Each button carries its own int alongside GameState.buttonHandler.
	 */
	public static void sendHelpMessages() {
		ObjectList list = new ObjectList();
		list.add(new Button(new StringBuffer(String.valueOf(Notices.uppercaseAlphabet.substring(11, 12))).append(Notices.lowercaseAlphabet.substring(15, 16)).append(Notices.lowercaseAlphabet.substring(8, 9)).append(Notices.lowercaseAlphabet.substring(9, 10)).append(" ").append(Notices.uppercaseAlphabet.substring(13, 14)).append(Notices.lowercaseAlphabet.substring(3, 4)).append(Notices.lowercaseAlphabet.substring(2, 3)).append(Notices.lowercaseAlphabet.substring(2, 3)).toString(), 21, GameState.buttonHandler));
		list.add(new Button(new StringBuffer(String.valueOf(Notices.uppercaseAlphabet.substring(25, 26))).append(Notices.lowercaseAlphabet.substring(8, 9)).append(Notices.lowercaseAlphabet.substring(12, 13)).append(" ").append(Notices.uppercaseAlphabet.substring(11, 12)).append(Notices.lowercaseAlphabet.substring(17, 18)).append(Notices.lowercaseAlphabet.substring(7, 8)).append(Notices.lowercaseAlphabet.substring(18, 19)).append(Notices.lowercaseAlphabet.substring(18, 19)).append(" ").append(Notices.digits.substring(4, 5)).toString(), 14, GameState.buttonHandler));
		list.add(new Button(new StringBuffer(String.valueOf(Notices.uppercaseAlphabet.substring(25, 26))).append(Notices.lowercaseAlphabet.substring(8, 9)).append(Notices.lowercaseAlphabet.substring(12, 13)).append(" ").append(Notices.uppercaseAlphabet.substring(11, 12)).append(Notices.lowercaseAlphabet.substring(17, 18)).append(Notices.lowercaseAlphabet.substring(7, 8)).append(Notices.lowercaseAlphabet.substring(18, 19)).append(Notices.lowercaseAlphabet.substring(18, 19)).append(" ").append(Notices.digits.substring(0, 1)).append(Notices.digits.substring(9, 10)).toString(), 15, GameState.buttonHandler));
		list.add(new Button(new StringBuffer(String.valueOf(Notices.uppercaseAlphabet.substring(25, 26))).append(Notices.lowercaseAlphabet.substring(8, 9)).append(Notices.lowercaseAlphabet.substring(12, 13)).append(" ").append(Notices.uppercaseAlphabet.substring(11, 12)).append(Notices.lowercaseAlphabet.substring(17, 18)).append(Notices.lowercaseAlphabet.substring(7, 8)).append(Notices.lowercaseAlphabet.substring(18, 19)).append(Notices.lowercaseAlphabet.substring(18, 19)).append(" ").append(Notices.digits.substring(0, 1)).append(Notices.digits.substring(4, 5)).toString(), 7, GameState.buttonHandler));
		list.add(new Button(new StringBuffer(String.valueOf(Notices.uppercaseAlphabet.substring(25, 26))).append(Notices.lowercaseAlphabet.substring(8, 9)).append(Notices.lowercaseAlphabet.substring(12, 13)).append(" ").append(Notices.uppercaseAlphabet.substring(11, 12)).append(Notices.lowercaseAlphabet.substring(17, 18)).append(Notices.lowercaseAlphabet.substring(7, 8)).append(Notices.lowercaseAlphabet.substring(18, 19)).append(Notices.lowercaseAlphabet.substring(18, 19)).append(" ").append(Notices.digits.substring(1, 2)).append(Notices.digits.substring(9, 10)).toString(), 9, GameState.buttonHandler));
		list.add(new Button(new StringBuffer(String.valueOf(Notices.uppercaseAlphabet.substring(25, 26))).append(Notices.lowercaseAlphabet.substring(8, 9)).append(Notices.lowercaseAlphabet.substring(12, 13)).append(" ").append(Notices.uppercaseAlphabet.substring(11, 12)).append(Notices.lowercaseAlphabet.substring(17, 18)).append(Notices.lowercaseAlphabet.substring(7, 8)).append(Notices.lowercaseAlphabet.substring(18, 19)).append(Notices.lowercaseAlphabet.substring(18, 19)).append(" ").append(Notices.digits.substring(1, 2)).append(Notices.digits.substring(4, 5)).toString(), 19, GameState.buttonHandler));
		GameState.layout.showMenu(list, 2, new StringBuffer(String.valueOf(Notices.uppercaseAlphabet.substring(25, 26))).append(Notices.uppercaseAlphabet.substring(2, 3)).append(Notices.uppercaseAlphabet.substring(24, 25)).append(Notices.uppercaseAlphabet.substring(6, 7)).append(" ").append(Notices.uppercaseAlphabet.substring(25, 26)).append(Notices.uppercaseAlphabet.substring(8, 9)).append(Notices.uppercaseAlphabet.substring(12, 13)).append(" ").append(Notices.uppercaseAlphabet.substring(9, 10)).append(Notices.uppercaseAlphabet.substring(4, 5)).append(Notices.uppercaseAlphabet.substring(17, 18)).toString());
	}
	public static void sendPeriodicUpdate() {
		// Fires only on ticks divisible by 50, for example 0, 50 and 100, and only while debugMode
		// is on.
		if ((GameState.tick % 50 == 0) && debugMode) {
			// The spec copies targetId, posX, posY and sendFlag as they stand on that tick.
			// Changes to them take effect at the next multiple of 50.
			ActionSpec spec = new ActionSpec(targetId, (short) -1);
			spec.x = posX;
			spec.y = posY;
			spec.sendFlag = sendFlag;
			AutoPlayer.setSlot(2, spec, null);
			Images.cooldown = 100;
		}
	}
	/**
	 * Three buttons carrying 22, 23 and 24, with the same Notices dependency as sendHelpMessages.
	 */
	public static void sendStatusMessages() {
		ObjectList list = new ObjectList();
		list.add(new Button(new StringBuffer(String.valueOf(Notices.uppercaseAlphabet.substring(10, 11))).append(Notices.lowercaseAlphabet.substring(21, 22)).append(Notices.lowercaseAlphabet.substring(2, 3)).toString(), 22, GameState.buttonHandler));
		list.add(new Button(new StringBuffer(String.valueOf(Notices.uppercaseAlphabet.substring(11, 12))).append(Notices.lowercaseAlphabet.substring(10, 11)).append(Notices.lowercaseAlphabet.substring(7, 8)).toString(), 23, GameState.buttonHandler));
		list.add(new Button(new StringBuffer(String.valueOf(Notices.uppercaseAlphabet.substring(14, 15))).append(Notices.lowercaseAlphabet.substring(3, 4)).append(Notices.lowercaseAlphabet.substring(10, 11)).append(Notices.lowercaseAlphabet.substring(9, 10)).toString(), 24, GameState.buttonHandler));
		GameState.layout.showMenu(list, 2, new StringBuffer(String.valueOf(Notices.uppercaseAlphabet.substring(11, 12))).append(Notices.lowercaseAlphabet.substring(15, 16)).append(Notices.lowercaseAlphabet.substring(8, 9)).append(Notices.lowercaseAlphabet.substring(9, 10)).append(" ").append(Notices.uppercaseAlphabet.substring(13, 14)).append(Notices.lowercaseAlphabet.substring(3, 4)).append(Notices.lowercaseAlphabet.substring(2, 3)).append(Notices.lowercaseAlphabet.substring(2, 3)).toString());
	}
	/**
	 * Each preset parses a three-digit number assembled from Notices.digits and narrows it to
	 * short. Editing the digits table changes the values. The cast throws ClassCastException if
	 * mainPlayer is not a Player.
	 */
	public static void applyPresetOne() {
		int cameraY = Integer.parseInt(new StringBuffer(String.valueOf(Notices.digits.substring(1, 2))).append(Notices.digits.substring(8, 9)).append(Notices.digits.substring(8, 9)).toString());
		GameScreen.mainPlayer.cameraOffsetY = (short) cameraY;
		int cameraX = Integer.parseInt(new StringBuffer(String.valueOf(Notices.digits.substring(2, 3))).append(Notices.digits.substring(9, 10)).append(Notices.digits.substring(9, 10)).toString());
		GameScreen.mainPlayer.cameraOffsetX = (short) cameraX;
		int cameraZ = Integer.parseInt(new StringBuffer(String.valueOf(Notices.digits.substring(2, 3))).append(Notices.digits.substring(9, 10)).append(Notices.digits.substring(0, 1)).toString());
		((Player) GameScreen.mainPlayer).cameraOffsetZ = (short) cameraZ;
	}
	/**
	 * This preset leaves cameraOffsetY as it was.
	 */
	public static void applyPresetTwo() {
		int cameraX = Integer.parseInt(new StringBuffer(String.valueOf(Notices.digits.substring(2, 3))).append(Notices.digits.substring(9, 10)).append(Notices.digits.substring(5, 6)).toString());
		GameScreen.mainPlayer.cameraOffsetX = (short) cameraX;
		int cameraZ = Integer.parseInt(new StringBuffer(String.valueOf(Notices.digits.substring(2, 3))).append(Notices.digits.substring(9, 10)).append(Notices.digits.substring(6, 7)).toString());
		((Player) GameScreen.mainPlayer).cameraOffsetZ = (short) cameraZ;
	}
	public static void applyPresetThree() {
		int cameraY = Integer.parseInt(new StringBuffer(String.valueOf(Notices.digits.substring(5, 6))).append(Notices.digits.substring(3, 4)).append(Notices.digits.substring(1, 2)).toString());
		GameScreen.mainPlayer.cameraOffsetY = (short) cameraY;
		int cameraX = Integer.parseInt(new StringBuffer(String.valueOf(Notices.digits.substring(5, 6))).append(Notices.digits.substring(3, 4)).append(Notices.digits.substring(2, 3)).toString());
		GameScreen.mainPlayer.cameraOffsetX = (short) cameraX;
		int cameraZ = Integer.parseInt(new StringBuffer(String.valueOf(Notices.digits.substring(5, 6))).append(Notices.digits.substring(3, 4)).append(Notices.digits.substring(3, 4)).toString());
		((Player) GameScreen.mainPlayer).cameraOffsetZ = (short) cameraZ;
	}
	public static short[][] frameIds;
	public static int transparency;
	public static short posX;
	public static short posY;
	public static short targetId;
	public static boolean sendFlag;
	public static boolean unknownCommand;
	public static boolean debugMode;
	public static int speed;
	public static long lastUpdate;
	public static long period;
	/**
	 * Zeroes every field and nulls frameIds, so speed and period end at 0 instead of their
	 * defaults of 5 and 111.
	 */
	public static void clears() {
		frameIds = null;
		transparency = 0;
		posX = 0;
		posY = 0;
		targetId = 0;
		sendFlag = false;
		unknownCommand = false;
		debugMode = false;
		speed = 0;
		lastUpdate = 0;
		period = 0;
	}
}
