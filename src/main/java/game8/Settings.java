package game8;

import java.io.DataInputStream;
import java.util.Hashtable;

public class Settings {
	public static Object cache;
	public static ObjectList arrows = new ObjectList();
	public static ObjectList objects = new ObjectList();
	/** Emptied when the player logs in (PacketHandler); game3 Config.pendingActions. */
	public static ObjectList pendingActions = new ObjectList();
	public static boolean autoMove;
	public static boolean inScene;
	public static byte sceneType;
	public static int depthOffset;
	public static int lastMap;
	public static String[] mapLabel;
	public static int nameId;
	public static int progressMax;
	public static int progressValue;
	public static int quality;
	public static int reloadCounter;
	public static int shakeTime;
	public static int tileSize = 24;
	public static int[] arrowTransforms;
	public static ObjectList[] layers = {new ObjectList(), new ObjectList(), new ObjectList(), new ObjectList(), new ObjectList(), new ObjectList()};
	public static int[][] warpTable;
	public static boolean isBlocked(int tile) { return false; }
	public static boolean isWalkable(int tile) { return false; }
	public static int categoryName(byte kind) { return 0; }
	public static byte[] byteTable;
	public static int activeTab;
	public static int offsetX;
	public static int offsetY;
	public static int primaryStat;
	public static int secondaryStat;
	public static int[] options;
	public static int[][] actionTable;
	public static short[] shortTable;
	/**
	 * The item map (record "dataItemMap", data kind 9). Nothing in the client reads its rows or asks
	 * for it, so they are skipped. Layout (the project's own; stubs/GameServer.java writes the same):
	 * short n, n bytes; then, only when fresh from the server, short version (saved as VerdataItemMap).
	 */
	public static void loadItemMap(DataInputStream in, boolean fromServer) {
		if (in == null) {
			return;
		}
		try {
			in.skipBytes(in.readShort());
			if (fromServer) {
				ResourceLoader.saveVersion(in.readShort(), "VerdataItemMap");
			}
			in.close();
		} catch (Exception e) {
		}
	}

	/** Map names by Short map id (the name map). */
	private static Hashtable mapNames = new Hashtable();

	/**
	 * The name map (record "dataNameMap", data kind 6). No copy kept its reader; the layout is the
	 * project's own (stubs/GameServer.java writes the same): short n; n x {short mapId, UTF name};
	 * then, only when fresh from the server, short version (saved as VerdataNameMap).
	 */
	public static void loadNameMap(DataInputStream in, boolean fromServer) {
		if (in == null) {
			return;
		}
		try {
			short count = in.readShort();
			for (int i = 0; i < count; i++) {
				short id = in.readShort();
				mapNames.put(new Short(id), in.readUTF());
			}
			if (fromServer) {
				ResourceLoader.saveVersion(Network.ID_NAME_MAP = in.readShort(), "VerdataNameMap");
			}
			in.close();
		} catch (Exception e) {
		}
	}
	public static String name(int id) { return mapName((short) id); }
	public static int randomOffset;
	public static int shakeAmount;
	public static int remaining;
	public static int variant;
	/** The map's name from the name map, "" when it has none. */
	public static String mapName(short id) {
		String s = (String) mapNames.get(new Short(id));
		return s == null ? "" : s;
	}
	/** A day count since 1 Jan 1970, as d/m/yyyy. */
	public static String formatDate(short days) {
		java.util.Calendar c = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT"));
		c.setTime(new java.util.Date(days * 86400000L));
		return c.get(java.util.Calendar.DAY_OF_MONTH) + "/" + (c.get(java.util.Calendar.MONTH) + 1) + "/" + c.get(java.util.Calendar.YEAR);
	}
	/** The stored name map (see loadNameMap). */
	public static void load(DataInputStream in, boolean fromServer) { loadNameMap(in, fromServer); }
	public static void read(DataInputStream in) { }
}
