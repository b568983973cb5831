/*
 * Holds one moving sprite's position, per-tick velocity (dx, dy), size, horizontal bounds, frame
 * counter and an optional enemy target. Each move() call advances the frame by one and shifts x
 * and y by one velocity step.
 */
package game.ui;

public final class Bullet {

    public boolean visible = false;

    public int x;
    public int y;
    public int left;
    public int top;
    public int frame;
    public int width;
    public int dx;
    public int dy;
    public int height;
    public int minX;
    public int maxX;
    public int index;
    public int mode;
    public byte kind;
    public int first;
    public int last;
    public Enemy target = null;

    public Bullet(int _x, int _y) {
        this.x = _x;
        this.y = _y;
    }

    public Bullet() { }

    /**
     * Advances the frame counter and moves by the velocity.
     */
    public final void move() {
        this.frame++;
        this.x += dx;
        this.y += dy;
    }

}
