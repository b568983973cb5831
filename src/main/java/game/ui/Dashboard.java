/*
 * Holds static state shared with Messages.handleCommand, builds two button menus, and writes fixed
 * coordinates into World.gameState. The static initializer calls Static.regClass and then
 * cinitclone, so the defaults are in place before first use. clears resets every field to zero,
 * null or false, so cinitclone must run again before frameIds is read. showHelp and showAbout fill
 * an ObjectList with Buttons that each carry an action id, and pass it to GameState.menu.showMenu.
 * sendPosition is meant to be polled each frame and only acts on every fiftieth frame while
 * toggled is set.
 */
package game.ui;

public class Dashboard {
	/**
	 * Five rows of three ids, filled by cinitclone and null after clears.
	 */
	public static short[][] frameIds;
	/**
	 * Set only by handleCommand as 100 minus a value clamped to 0..100, so it always stays within
	 * 0..100.
	 */
	public static int damage;
	/**
	 * posX, posY, targetId and raised are copied into the Effect2 that sendPosition builds.
	 */
	public static short posX;
	public static short posY;
	public static short targetId;
	public static boolean raised;
	/**
	 * handleCommand clears this at the start of every call and sets it only when the command
	 * matches no prefix.
	 */
	public static boolean paused;
	/**
	 * Flipped by handleCommand; sendPosition does nothing while it is false.
	 */
	public static boolean toggled;
	/**
	 * Starts at 5; handleCommand stores any parsed int here with no bounds check, negatives
	 * included.
	 */
	public static int speed;
	public static long timer;
	public static long threshold;
	static {
		Static.regClass(116);
		cinitclone();
	}
	public static void cinitclone() {
		frameIds = new short[][]{{271,272,273},{281,282,283},{291,292,293},{311,312,313},{301,302,303}};
		damage = 0;
		speed = 5;
		threshold = 111;
	}
	public static void showHelp() {
		ObjectList menuItems = new ObjectList();
		// Each label is built one character at a time from the Messages tables, so Messages must
		// be initialized; after Messages.clears the substring calls throw NullPointerException.
		// The action ids here are 21, 14, 15, 7, 9 and 19.
		menuItems.add(new Button(Messages.upperAlphabet.substring(11,12)+(Messages.lowerAlphabet.substring(15,16))+(Messages.lowerAlphabet.substring(8,9))+(Messages.lowerAlphabet.substring(9,10))+" "+(Messages.upperAlphabet.substring(13,14))+(Messages.lowerAlphabet.substring(3,4))+(Messages.lowerAlphabet.substring(2,3))+(Messages.lowerAlphabet.substring(2,3)),21,GameState.defaultStyle));
		menuItems.add(new Button(Messages.upperAlphabet.substring(25,26)+(Messages.lowerAlphabet.substring(8,9))+(Messages.lowerAlphabet.substring(12,13))+" "+Messages.upperAlphabet.substring(11,12)+(Messages.lowerAlphabet.substring(17,18))+(Messages.lowerAlphabet.substring(7,8))+(Messages.lowerAlphabet.substring(18,19))+(Messages.lowerAlphabet.substring(18,19))+" "+(Messages.digits.substring(4,5)),14,GameState.defaultStyle));
		menuItems.add(new Button(Messages.upperAlphabet.substring(25,26)+(Messages.lowerAlphabet.substring(8,9))+(Messages.lowerAlphabet.substring(12,13))+" "+Messages.upperAlphabet.substring(11,12)+(Messages.lowerAlphabet.substring(17,18))+(Messages.lowerAlphabet.substring(7,8))+(Messages.lowerAlphabet.substring(18,19))+(Messages.lowerAlphabet.substring(18,19))+" "+(Messages.digits.substring(0,1))+(Messages.digits.substring(9,10)),15,GameState.defaultStyle));
		menuItems.add(new Button(Messages.upperAlphabet.substring(25,26)+(Messages.lowerAlphabet.substring(8,9))+(Messages.lowerAlphabet.substring(12,13))+" "+Messages.upperAlphabet.substring(11,12)+(Messages.lowerAlphabet.substring(17,18))+(Messages.lowerAlphabet.substring(7,8))+(Messages.lowerAlphabet.substring(18,19))+(Messages.lowerAlphabet.substring(18,19))+" "+(Messages.digits.substring(0,1))+(Messages.digits.substring(4,5)),7,GameState.defaultStyle));
		menuItems.add(new Button(Messages.upperAlphabet.substring(25,26)+(Messages.lowerAlphabet.substring(8,9))+(Messages.lowerAlphabet.substring(12,13))+" "+Messages.upperAlphabet.substring(11,12)+(Messages.lowerAlphabet.substring(17,18))+(Messages.lowerAlphabet.substring(7,8))+(Messages.lowerAlphabet.substring(18,19))+(Messages.lowerAlphabet.substring(18,19))+" "+(Messages.digits.substring(1,2))+(Messages.digits.substring(9,10)),9,GameState.defaultStyle));
		menuItems.add(new Button(Messages.upperAlphabet.substring(25,26)+(Messages.lowerAlphabet.substring(8,9))+(Messages.lowerAlphabet.substring(12,13))+" "+Messages.upperAlphabet.substring(11,12)+(Messages.lowerAlphabet.substring(17,18))+(Messages.lowerAlphabet.substring(7,8))+(Messages.lowerAlphabet.substring(18,19))+(Messages.lowerAlphabet.substring(18,19))+" "+(Messages.digits.substring(1,2))+(Messages.digits.substring(4,5)),19,GameState.defaultStyle));
		// The menu title is built from upperAlphabet only; the same character sequence as the
		// first button's label reappears as the title in showAbout.
		GameState.menu.showMenu(menuItems,2,Messages.upperAlphabet.substring(25,26)+(Messages.upperAlphabet.substring(2,3))+(Messages.upperAlphabet.substring(24,25))+(Messages.upperAlphabet.substring(6,7))+" "+(Messages.upperAlphabet.substring(25,26))+(Messages.upperAlphabet.substring(8,9))+(Messages.upperAlphabet.substring(12,13))+" "+(Messages.upperAlphabet.substring(9,10))+(Messages.upperAlphabet.substring(4,5))+(Messages.upperAlphabet.substring(17,18)));
	}
	public static void sendPosition() {
		// Runs on frames that are multiples of 50, and only while toggled is set; frame 100 sends,
		// frames 101 to 149 do not.
		if (GameState.frameCounter % 50 == 0 && toggled) {
			Effect2 effect = new Effect2(targetId, (short) -1);
			effect.posX = posX;
			effect.posY = posY;
			effect.raised = raised;
			// The effect goes into slot 2 of Player. Setting ChatBox.idleTimer back to 100 happens
			// only on frames that send.
			Player.setSlot(2, effect, null);
			ChatBox.idleTimer = 100;
		}
	}
	public static void showAbout() {
		ObjectList menuItems = new ObjectList();
		// Three buttons with action ids 22, 23 and 24.
		menuItems.add(new Button((Messages.upperAlphabet.substring(10,11))+(Messages.lowerAlphabet.substring(21,22))+(Messages.lowerAlphabet.substring(2,3)),22,GameState.defaultStyle));
		menuItems.add(new Button((Messages.upperAlphabet.substring(11,12))+(Messages.lowerAlphabet.substring(10,11))+(Messages.lowerAlphabet.substring(7,8)),23,GameState.defaultStyle));
		menuItems.add(new Button((Messages.upperAlphabet.substring(14,15))+(Messages.lowerAlphabet.substring(3,4))+(Messages.lowerAlphabet.substring(10,11))+(Messages.lowerAlphabet.substring(9,10)),24,GameState.defaultStyle));
		GameState.menu.showMenu(menuItems,2,Messages.upperAlphabet.substring(11,12)+(Messages.lowerAlphabet.substring(15,16))+(Messages.lowerAlphabet.substring(8,9))+(Messages.lowerAlphabet.substring(9,10))+" "+(Messages.upperAlphabet.substring(13,14))+(Messages.lowerAlphabet.substring(3,4))+(Messages.lowerAlphabet.substring(2,3))+(Messages.lowerAlphabet.substring(2,3)));
	}
	public static void loadSettingsA() {
		// Each value is a three-digit number parsed from characters of Messages.digits, so it
		// always fits the short cast.
		int offset = Integer.parseInt(Messages.digits.substring(1,2)+Messages.digits.substring(8,9)+Messages.digits.substring(8,9));
		World.gameState.cameraOffsetY = (short) offset;
		int spawn = Integer.parseInt(Messages.digits.substring(2,3)+Messages.digits.substring(9,10)+Messages.digits.substring(9,10));
		World.gameState.spawnX = (short) spawn;
		// spawnY is reached by casting World.gameState to Enemy, so a gameState that is not an
		// Enemy throws ClassCastException.
		int heading = Integer.parseInt(Messages.digits.substring(2,3)+Messages.digits.substring(9,10)+Messages.digits.substring(0,1));
		((Enemy)World.gameState).spawnY = (short) heading;
	}
	public static void loadSettingsB() {
		// Unlike A and C, this variant writes only spawnX and spawnY and leaves cameraOffsetY as
		// it was.
		int x = Integer.parseInt(Messages.digits.substring(2,3)+(Messages.digits.substring(9,10))+(Messages.digits.substring(5,6)));
		World.gameState.spawnX = (short) x;
		int y = Integer.parseInt(Messages.digits.substring(2,3)+(Messages.digits.substring(9,10))+(Messages.digits.substring(6,7)));
		((Enemy)World.gameState).spawnY = (short) y;
	}
	public static void loadSettingsC() {
		// Writes all three fields, like loadSettingsA, but each number is taken from a different
		// set of digit positions.
		int offset = Integer.parseInt(Messages.digits.substring(5,6)+(Messages.digits.substring(3,4))+(Messages.digits.substring(1,2)));
		World.gameState.cameraOffsetY = (short) offset;
		int posX = Integer.parseInt(Messages.digits.substring(5,6)+(Messages.digits.substring(3,4))+(Messages.digits.substring(2,3)));
		World.gameState.spawnX = (short) posX;
		int posY = Integer.parseInt(Messages.digits.substring(5,6)+(Messages.digits.substring(3,4))+(Messages.digits.substring(3,4)));
		((Enemy)World.gameState).spawnY = (short) posY;
	}
	public static void clears() {
		// After this, frameIds stays null and speed stays 0 until cinitclone is called again.
		frameIds = null;
		damage = 0;
		posX = 0;
		posY = 0;
		targetId = 0;
		raised = false;
		paused = false;
		toggled = false;
		speed = 0;
		timer = 0;
		threshold = 0;
	}
}
