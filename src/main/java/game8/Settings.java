package game8;

import java.io.DataInputStream;

public class Settings {
	public static Object cache;
	public static ObjectList arrows = new ObjectList();
	public static ObjectList objects = new ObjectList();
	/** Emptied when the player logs in (PacketHandler); game3 Config.pendingActions. */
	public static ObjectList pendingActions = new ObjectList();
	public static boolean autoMove;
	public static boolean inScene;
	public static boolean inWorld;
	public static byte sceneType;
	public static int depthOffset;
	public static int gameMode;
	public static int lastMap;
	public static String[] mapLabel;
	public static int mapVersion;
	public static int mode;
	public static int nameId;
	public static int platformType;
	public static int playerClass;
	public static int progressMax;
	public static int progressValue;
	public static int quality;
	public static int reloadCounter;
	public static int shakeTime;
	public static int tileScale;
	public static int tileSize;
	public static int[] arrowTransforms;
	public static ObjectList[] layers = {new ObjectList(), new ObjectList(), new ObjectList(), new ObjectList(), new ObjectList(), new ObjectList()};
	public static int[][] triggers;
	public static int[][] warpTable;
	public static boolean isBlocked(int a0) { return false; }
	public static boolean isWalkable(int a0) { return false; }
	public static int categoryName(byte a0) { return 0; }
	public static byte[] byteTable;
	public static int activeTab;
	public static int currentMode;
	public static int minLevel;
	public static int offsetX;
	public static int offsetY;
	public static int playerMode;
	public static int primaryStat;
	public static int screenMode;
	public static int secondaryStat;
	public static int[] options;
	public static int[][] actionTable;
	public static short[] shortTable;
	public static void loadItemMap(DataInputStream a0, boolean a1) { }
	public static void loadNameMap(DataInputStream a0, boolean a1) { }
	public static String name(int a0) { return ""; }
	public static int randomOffset;
	public static int shakeAmount;
	public static boolean loaded;
	public static int infoItems;
	public static int particles;
	public static int remaining;
	public static int state;
	public static int variant;
	public static String mapName(short a0) { return null; }
	/** A day count since 1 Jan 1970, as d/m/yyyy. */
	public static String formatDate(short days) {
		java.util.Calendar c = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT"));
		c.setTime(new java.util.Date(days * 86400000L));
		return c.get(java.util.Calendar.DAY_OF_MONTH) + "/" + (c.get(java.util.Calendar.MONTH) + 1) + "/" + c.get(java.util.Calendar.YEAR);
	}
	public static void load(DataInputStream a0, boolean a1) { }
	public static void read(DataInputStream a0) { }
}
