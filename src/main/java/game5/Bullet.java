/*
 * A mutable projectile record holding public position, origin, velocity and combat fields;
 * advance() moves it by its velocity once and counts the tick.
 */
package game5;

public final class Bullet {

    public boolean active = false;
    public byte kind;
    public int posX;
    public int posY;
    public int originX;
	public int originY;
	public int ticks;
	public int lifetime;
	public int velX;
	public int velY;
	public int gravity;
	public int hits;
	public int power;
    public int level;
    public int maxHealth;
    public int health;
    public int armor;
	public Actor target = null;

	public Bullet(int x, int y) {
		this.posX = x;
        this.posY = y;
	}

	public Bullet() {
	}
	
	public final void advance() {
		this.ticks++;
		this.posX += this.velX;
		this.posY += this.velY;
	}
}
