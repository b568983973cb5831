/*
 * A mutable projectile record, created inactive; advance adds velocity to position and counts
 * frames, and the acceleration and maxSpeed fields are not applied in this class.
 */
package game9;

public final class Projectile {
	public boolean active;
	public byte type;
	/** Координата X. */
	public int posX;
	/** Координата Y. */
	public int posY;
	public int width;
	public int height;
	/** Счётчик шагов. */
	public int frame;
	public int delay;

	/** Скорость X. */
	public int velX;

	/** Скорость Y. */
	public int velY;
	public int accelX;

	public int accelY;

	public int maxSpeed;
	public int level;

	public int targetX;

	public int health;
	public int targetY;

	public Actor sprite = null;

	public Projectile(int x, int y) {
		this.active = false;
		this.posX = x;
		this.posY = y;
	}

	public Projectile() {
		this.active = false;
	}

	/**
	 * One step per call, e.g. posX 10 with velX 3 becomes 13.
	 */
	public final void advance() {
		this.frame += 1;
		this.posX += this.velX;
		this.posY += this.velY;
	}
}
