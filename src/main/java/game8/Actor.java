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
	/**
	 * Visible from the start; paint also needs hidden false and a sprite.
	 */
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
	public void draw(GfxContext g) {
		paint(g);
	}
	public void update() {
		// Moves one dx, dy step per call; age and phase count the calls.
		age++;
		phase++;
		x += dx;
		y += dy;
	}
	public void drawAt(GfxContext g, int a1, int a2) { }
	public void drawAt(GfxContext g, int a1, int a2, boolean a3) { }
	public void drawBack(GfxContext g) { }
	public void paint(GfxContext g) {
		if (visible && !hidden && sprite != null) {
			sprite.drawFrame(frame, x, y, facing, 3, g);
		}
	}
	/** Map-layer draw (GameScreen2 bigBossList, painted under the tiles); cameraX is the view's left edge. */
	public void paint(GfxContext g, int cameraX) {
		paint(g);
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
		// With maxHp 0 only the dead flag counts, so effects without hit points never die at hp 0.
		return dead || hp <= 0 && maxHp > 0;
	}
	public void setState(byte state) {
		this.state = state;
		// Phase is zeroed before applyState, so the new state's timing starts from 0.
		this.phase = 0;
		applyState();
	}

	/** Sets sprites and timing for the current state; subclasses override. */
	public void applyState() {
	}
	public void setState(byte state, short value) {
		// The value is stored before the state change so applyState can read it.
		this.effectValue = value;
		setState(state);
	}
	public int elevation;
	public int focusX;
	public int focusY;
	public static void applyStatus(int a0, Unit a1) { }
	public static void pushBack(int a0, Unit a1) { }
	public int angle;
	public int level;
	public int speedX;
	public int speedY;

	/**
	 * Aims along (dx, dy) at speed pixels a tick. With a null shot the effect itself is aimed:
	 * speedX/speedY get the step and lifetime the ticks the trip takes. Otherwise shot starts at
	 * this effect's position and is returned (see spawnBullet).
	 */
	public Bullet aimAt(int dx, int dy, Bullet shot) {
		if (shot != null) {
			return spawnBullet(dx, dy, shot, x, y, x + dx, y + dy);
		}
		int dist = distance(dx, dy);
		// A non-positive speed leaves the effect still and its lifetime untouched.
		if (speed <= 0) {
			speedX = 0;
			speedY = 0;
			return null;
		}
		// Integer steps truncate; example: dx 30, dy 40, speed 5 gives dist 50, steps 3 and 4, and
		// lifetime 10.
		speedX = dx * speed / dist;
		speedY = dy * speed / dist;
		lifetime = dist / speed;
		return null;
	}

	/** Heading index 0..7 of an angle in degrees (0 = right, 2 = down, 4 = left, 6 = up), 45 degrees each. */
	public int toDirection(int angle) {
		// On the normalized angle, adding 22 rounds to the nearest sector and sends 338 to 359
		// back to 0; example: 30 gives 52 / 45 = 1.
		return (MathUtils.normalizeAngle(angle) + 22) % 360 / 45;
	}

	/** Draws the cell of sheet that shows heading dir (one cell per heading) centred on x, y. */
	public void drawHeading(GfxContext g, SpriteSheet sheet, int dir, int x, int y) {
		if (sheet != null) {
			sheet.drawFrame(dir, x, y, 0, 3, g);
		}
	}

	/** Lands this effect's hit on target, which then plays its hit reaction (kind 0 light, 1 normal, 2 heavy). */
	public void applyHit(int kind, Unit target) {
		if (target != null) {
			target.onHit();
		}
	}

	/**
	 * Starts shot at (fromX, fromY) flying speed pixels a tick along (dx, dy) and returns it. It
	 * lives for the ticks the trip takes (lives, counted by frames); left/top keep the point it is
	 * aimed at (toX, toY), where callers show the impact.
	 */
	public Bullet spawnBullet(int dx, int dy, Bullet shot, int fromX, int fromY, int toX, int toY) {
		int dist = distance(dx, dy);
		// A non-positive speed flies at 1 px a tick instead, so the shot always moves.
		int step = speed > 0 ? speed : 1;
		shot.x = fromX;
		shot.y = fromY;
		shot.left = toX;
		shot.top = toY;
		shot.dx = dx * step / dist;
		shot.dy = dy * step / dist;
		shot.startDx = shot.dx;
		shot.startDy = shot.dy;
		shot.frames = 0;
		shot.lives = dist / step;
		shot.visible = true;
		return shot;
	}

	/** Length of (dx, dy), at least 1. */
	private static int distance(int dx, int dy) {
		int dist = MathUtils.sqrt(dx * dx + dy * dy);
		// Zero is raised to 1 so callers can divide by it; a (0, 0) aim gets a zero step.
		return dist > 0 ? dist : 1;
	}

	public void buildStaticPattern() { }
	public void updateTargetLock() { }
}
