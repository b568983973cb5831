/*
 * Animates a random hop. While offset is zero, update() may start a bounce with negative velocity.
 * Each call then adds velocity to offset and raises it by one, until offset turns positive and is
 * reset.
 */
package unnamed;

public final class BounceMotion {

    public int offset;
    private int velocity;
    private boolean bouncing;
    public BounceMotion() {
        super();
        offset = 0;
        velocity = 0;
        bouncing = false;
    }

    public final void update() {
        if (offset == 0) {
            if (MathUtil.randomBelow(50) == 0) {
                velocity = -MathUtil.randomInRange(2, 4);
                bouncing = true;
            }
        }
        else if (offset > 0) {
            bouncing = false;
            velocity = 0;
            offset = 0;
        }

        if (bouncing || offset != 0) {
            offset += velocity;
        }

        ++velocity;
    }

}
