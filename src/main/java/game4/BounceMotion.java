package game4;

public final class BounceMotion {
    public int shake;
    private int velocity; // added to shake on every step
    private boolean
            shaking = false;


    public final void step() {
        // About one step in 50 starts a new bounce while at rest.
        if (shake == 0) {
            // start a bounce at random
            if (MathUtil.nextInt(50) == 0) {
                // A bounce starts with an upward speed of 2 to 4 that grows by 1 each step until
                // shake rises above zero and resets.
                velocity = -MathUtil.randomRange(2, 4);
                shaking = true;
            }
        } else if (shake > 0) {
            // done bouncing
            shaking = false;
            velocity = 0;
            shake = 0;
        }

        if (shaking || shake != 0) {
            shake += velocity;
        }

        velocity++;
    }
}
