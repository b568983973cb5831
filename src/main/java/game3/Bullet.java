/*
 * Holds one moving object's position, velocity, size and stat fields in public fields, and move()
 * steps it by one tick.
 */
package game3;

public final class Bullet {
    public byte kind;
    public int posX;
    public int posY;
    public int velocityX;
    public int velocityY;
    public boolean visible = false;
    public int width;
    public int height;
    public int age;
    public int frame;
    public int maxHealth;
    public int health;
    public int damage;
    public int level;
    public int maxMana;
    public int mana;
    public int experience;
    public Actor2 target = null;

    public Bullet(int x, int y) {
        posX = x;
        posY = y;
    }

    public Bullet() {}

    /**
     * Each call counts one tick in age and adds the velocity once; with velocityX 3, posX grows by
     * 3 per call.
     */
    public final void move() {
        age++;
        posX += velocityX;
        posY += velocityY;
    }
}
