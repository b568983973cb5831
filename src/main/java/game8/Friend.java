package game8;

/**
 * A friend / party member entry. The statics are the lane-race mini-game state that Player reads
 * (obstacles, scroll, laneTop, speed) and the invite/notice popups.
 */
public class Friend {
	public static ObjectList obstacles = new ObjectList();
	public static int scroll;
	public static int laneTop;
	public static int speed;
	public int id;
	public int actorId;
	public String name = "";
	public String info = "";
	public String note = "";
	public String levelText = "";
	public short level;
	public short rank;
	public short code;
	public byte kind;
	public byte state;
	public boolean self;
	public boolean highlighted;
	public int hp;
	public int maxHp;
	public int mp;
	public int index;
	public int tileX;
	public int tileY;
	public int tileZ;

	public Friend(int id) {
		this.id = id;
		this.actorId = id;
	}

	public void setInfo(String name, short level, byte kind, byte state) {
		this.name = name;
		this.info = name;
		this.level = level;
		this.kind = kind;
		this.state = state;
		this.levelText = String.valueOf(level);
	}

	public void setPosition(int x, int y, int z) {
		tileX = x;
		tileY = y;
		tileZ = z;
	}

	public void updateHp(int delta, int hp, int maxHp) {
		this.hp = hp;
		this.maxHp = maxHp;
	}

	public static Friend find(int id, ObjectList list) {
		for (int i = 0; i < list.size(); i++) {
			Friend f = (Friend) list.get(i);
			if (f.id == id) {
				return f;
			}
		}
		return null;
	}

	/** Ends the race: clears the obstacles and stops the scroll. */
	public static void finish() {
		obstacles.clear();
		speed = 0;
		scroll = 0;
	}

	/** Shows a notice (name + text) from sender id of the given kind. */
	public static void showPopup(int senderId, byte kind, String name, String text, int x, int y) {
		GameState.showMessage(name == null || name.length() == 0 ? text : name + ": " + text);
	}

	public static void showInvite(int senderId, byte kind, String name, String text, int x, int y) {
		showPopup(senderId, kind, name, text, x, y);
	}
	public static void showRequest(short a0, byte a1, String a2, String a3, int a4, byte a5) { }
}
