/*
 * Mutable record of a moving object: position, velocity, stat fields and an optional target, moved
 * one tick at a time by advance.
 */
package game10;

public final class Bullet {
    public boolean active = false;
    public byte kind;
    public int posX;
    public int posY;
    public int attack;
    public int defense;
    public int tick;
    public int maxHealth;
    public int velocityX;
    public int velocityY;
    public int speed;
    public int range;
    public int power;
    public int level;
    public int maxLevel;
    public int rank;
    public int flags;
    public Actor2 target = null;

    public Bullet(int x, int y)
    {
        posX = x;
        posY = y;
    }

    public Bullet()
    {
    }

    /**
     * Each call adds one to tick and one velocity step to the position, so (10,5) with velocity
     * (3,-1) becomes (13,4).
     */
    public final void advance()
    {
        tick++;
        posX += velocityX;
        posY += velocityY;
    }
}
