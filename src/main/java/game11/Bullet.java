/*
 * Holds the state of one moving projectile as public fields; advance() adds the velocity to the
 * position once per call and counts calls in age.
 */
package game11;

public final class Bullet {
    public boolean hidden = false;
    public byte type;
    public int x;
    public int y;
    public int originX;
    public int originY;
    public int age;
    public int phase;
    public int velX;
    public int velY;
    public int hitWidth;
    public int hitHeight;
    public int frame;
    public int level;
    public int delay;
    public int targetX;
    public int targetY;
    public Enemy sprite = null;

    /**
     * Only the position is set here; velocity stays zero until assigned.
     */
    public Bullet(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Bullet() {
    }

    public final void advance() {
        age += 1;
        x += velX;
        y += velY;
    }
}
