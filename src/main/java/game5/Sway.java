/*
 * Produces an occasional dip: the offset drops below zero, eases back and, once it turns positive,
 * snaps to zero.
 */
package game5;

public final class Sway
{
    public int offset;
    private int velocity;
    private boolean swaying;
    
    public Sway() {
        this.swaying = false;
    }
    
    /**
     * Starting with velocity -3, the offset runs -3, -5, -6, -6, -5, -3, 0, 4, then resets to 0.
     */
    public final void step() {
        if (this.offset == 0) {
            if (MathUtil.randomBelow(50) == 0) {
                this.velocity = -MathUtil.randomInRange(2, 4);
                this.swaying = true;
            }
        }
        else if (this.offset > 0) {
            this.swaying = false;
            this.velocity = 0;
            this.offset = 0;
        }
        if (this.swaying || this.offset != 0) {
            this.offset += this.velocity;
        }
        ++this.velocity;
    }
}
