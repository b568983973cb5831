package game8;

/** A small moving point: rain drop, hit spark, map label point or race obstacle. */
public class Particle {
	public int x;
	public int y;
	public int dirX;
	public int dirY;
	public int width;
	public int height;
	public int color;
	public int frame;
	public int kind;
	public int variant;
	public int style;
	public int lifetime;
	public int lane;
	public int seed;
	public int side;
	public int align;
	public int left;
	public int top;
	public boolean alternate;
	public String text;

	/**
	 * Leaves every field at its default: numbers 0, flags false, references and text null.
	 */
	public Particle() {
	}

	public Particle(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Moves by vx and vy, not by dirX and dirY, and counts age once per call. Nothing here checks
	 * maxAge, ttl or life, so ending a particle is up to whoever calls update.
	 */
	public void update() {
		x += vx;
		y += vy;
		age++;
	}
	public Unit owner;
	public boolean blocked;
	public int age;
	public Unit anchor;
	public int delay;
	public int driftX;
	public int driftY;
	public int duration;
	public int extra;
	public int facing;
	public int fadeCount;
	public int flip;
	public int frameCount;
	public int frameOffset;
	public int life;
	public int lift;
	public int limit;
	public int maxAge;
	public int mode;
	public int offsetX;
	public int offsetY;
	public int palette;
	public int phase;
	public int randomDelay;
	public int slot;
	public int speed;
	public int spread;
	public SpriteSheet sprite;
	public int state;
	public Unit target;
	public int type;
	public int vx;
	public int vy;
	public boolean dead;
	public boolean hidden;
	public int angle;
	public int landTime;
	public int marked;
	public int originY;
	public int startY;
	public int ttl;
}
