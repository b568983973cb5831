/*
 * Holds a moving projectile's position, size, velocity, timing counters and owning actor; step
 * advances it by one tick.
 */
package unnamed;

public final class Bullet {
    public boolean hidden;
    public byte kind;
    public int x;
    public int y;
    public int width;
    public int height;
    public int age;
    public int frame;
    public int velX;
    public int velY;
    public int delay;
    public int lifetime;
    public int mass;
    public int count;
    public int maxCount;
    public int startX;
    public int startY;
    public Actor owner;

    public Bullet(int startX, int startY) {
        hidden = false;
        owner = null;
        x = startX;
        y = startY;
    }

    public Bullet() {
        hidden = false;
        owner = null;
    }

    /**
     * Each call adds one to age and moves by the velocity, e.g. from (10, 5) with velocity (2, -1)
     * to (12, 4).
     */
    public final void step() {
        age++;
        x += velX;
        y += velY;
    }
}
