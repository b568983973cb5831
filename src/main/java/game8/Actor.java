package game8;

public class Actor {
	public Unit owner;
	public Unit source;
	public SpriteSheet sprite;
	public boolean dead;
	public boolean disposed;
	public boolean done;
	public boolean expired;
	public boolean finished;
	public boolean hidden;
	public boolean inactive;
	public boolean removed;
	public boolean started;
	public boolean waiting;
	public int age;
	public String displayName;
	public int dx;
	public int dy;
	public int frame;
	public int hp;
	public int kind;
	public int layer;
	public int lifetime;
	public int maxHp;
	public int maxMp;
	public int mp;
	public String name;
	public int speed;
	public int state;
	public int targetId;
	public int width;
	public int x;
	public int y;
	public int[] unitCounts;
	public int draw(GfxContext a0) { return 0; }
	public int update() { return 0; }
	public void drawAt(GfxContext a0, int a1, int a2) { }
	public void drawAt(GfxContext a0, int a1, int a2, boolean a3) { }
	public void drawBack(GfxContext a0) { }
	public void paint(GfxContext a0) { }
	public void setTargets(ObjectList a0) { }
	public boolean start() { return false; }
	public void step() { }
	public ObjectList actions;
	public int actorKind;
	public int damage;
	public int direction;
	public int effectId;
	public int effectTime;
	public int effectType;
	public int effectValue;
	public int height;
	public int iconA;
	public int iconB;
	public int id;
	public int layout;
	public int mpDamage;
	public int posX;
	public int posY;
	public int startX;
	public int startY;
	public int status;
	public int targetX;
	public int targetY;
	public int type;
	public boolean isDead() { return false; }
	public static int find(int a0, byte a1) { return 0; }
	public static Actor findActor(short a0, byte a1) { return null; }
	public void setState(byte a0) { }
	public void setState(byte a0, short a1) { }
	public void updateHpBar() { }
	public int elevation;
	public int focusX;
	public int focusY;
	public int gameState;
	public static void applyStatus(int a0, Unit a1) { }
	public static void pushBack(int a0, Unit a1) { }
}
