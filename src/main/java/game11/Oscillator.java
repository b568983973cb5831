/*
 * Gives an offset resting at 0 that now and then dips negative and springs back; call tick once
 * per frame and read swayOffset.
 */
package game11;

public final class Oscillator
{
    public int swayOffset;
    private int swayVelocity;
    private boolean swaying;
    
    public Oscillator() {
        this.swaying = false;
    }
    
    // Now and then starts a short upward sway that falls back to rest
    public final void tick() {
        if (this.swayOffset == 0) {
            if (MathUtil.randomBelow(50) == 0) {
                this.swayVelocity = -MathUtil.randomRange(2, 4);
                this.swaying = true;
            }
        }
        else if (this.swayOffset > 0) {
            // With a start velocity of -3 the offset runs -3, -5, -6, -6, -5, -3, 0, 4, and this
            // branch then resets everything to 0.
            this.swaying = false;
            this.swayOffset = (this.swayVelocity = 0);
        }
        if (this.swaying || this.swayOffset != 0) {
            this.swayOffset += this.swayVelocity;
        }
        ++this.swayVelocity;
    }
}
