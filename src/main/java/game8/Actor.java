package game8;

/**
 * Base of world effects (Mob numbers, BlockTransition, SkillEffect, DelayedAction): position and
 * motion, owner/source units, draw layer (-1 under units, 0 and 1 above), lifetime and state.
 * update() moves by dx,dy and ends the effect when its lifetime runs out; subclasses override.
 */
public class Actor {
	public int phase;
	public int typeId;
	public byte facing;
	public SpriteSheet sprite2;
	public SpriteSheet sprite3;
	public SpriteSheet sprite4;
	public SpriteSheet sprite5;
	public boolean visible = true;
	public ObjectList skillEntries;
	public int facingIndex;
	public boolean lead;
	public int skillTimer;
	public int modifier;
	public int power;

	public Actor() {
	}

	public Actor(byte kind) {
		this.kind = kind;
	}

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
	public void draw(GfxContext g) {
		paint(g);
	}
	public void update() {
		age++;
		x += dx;
		y += dy;
		if (lifetime > 0 && age >= lifetime) {
			expired = true;
			done = true;
			disposed = true;
		}
	}
	public void drawAt(GfxContext a0, int a1, int a2) { }
	public void drawAt(GfxContext a0, int a1, int a2, boolean a3) { }
	public void drawBack(GfxContext a0) { }
	public void paint(GfxContext g) {
		if (visible && !hidden && sprite != null) {
			sprite.drawFrame(frame, x, y, facing, 3, g);
		}
	}
	public void setTargets(ObjectList targets) {
		this.skillEntries = targets;
	}
	/** Called when a queued effect is taken from the queue; false drops it. */
	public boolean start() {
		started = true;
		return true;
	}
	public void step() {
		update();
	}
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
	public boolean isDead() {
		return dead || hp <= 0 && maxHp > 0;
	}
	public void setState(byte state) {
		this.state = state;
		this.phase = 0;
		applyState();
	}

	/** Sets sprites and timing for the current state; subclasses override. */
	public void applyState() {
	}
	public void setState(byte state, short value) {
		this.effectValue = value;
		setState(state);
	}
	public void updateHpBar() { }
	public int elevation;
	public int focusX;
	public int focusY;
	public int gameState;
	public static void applyStatus(int a0, Unit a1) { }
	public static void pushBack(int a0, Unit a1) { }
	public Object anchor;
	public SpriteSheet difficulty;
	public SpriteSheet glow;
	public SpriteSheet haloSprite;
	public SpriteSheet shadowSprite;
	public SpriteSheet spriteRenderer;
	public SpriteSheet tileRenderer;
	public boolean endFrame;
	public byte side;
	public int anchorX;
	public int angle;
	public int centerX;
	public int centerY;
	public int colorVariant;
	public int counter;
	public int createdAt;
	public int dir;
	public int duration;
	public int fixedX;
	public int fixedY;
	public int flipped;
	public int forceDecay;
	public int forceX;
	public int forceY;
	public int frameCount;
	public int fx;
	public int hero;
	public int labelY;
	public int level;
	public int lockId;
	public int magnitude;
	public int originY;
	public int paramIndex;
	public int positionY;
	public int radius;
	public int savedX;
	public int skillId;
	public int speedX;
	public int speedY;
	public int spin;
	public int spread;
	public int stage;
	public int style;
	public int tick;
	public int tiles;
	public int timeoutMs;
	public int variant;
	public int velocityX;
	public int velocityY;
	public int vx;
	public int waitMs;
	public int[] columnPattern;
	public int initShot(int a0, int a1, Bullet a2) { return 0; }
	public int spawnBullet(int a0, int a1, Bullet a2, int a3, int a4, int a5, int a6) { return 0; }
	public int toDirection(int a0) { return 0; }
	public void aimAt(int a0, int a1, Object a2) { }
	public void aimShot(int a0, int a1, Bullet a2, int a3, int a4, int a5, int a6) { }
	public void applyHit(int a0, Unit a1) { }
	public void buildStaticPattern() { }
	public void homeIn(Unit a0, int a1) { }
	public void resetAnchor() { }
	public void updateTargetLock() { }
}
