/*
 * At rest, each update kicks offset negative with velocity -randomBetween(2, 4) when
 * randomBelow(50) returns 0. Velocity rises by one per call, pulling offset back, and any positive
 * offset resets to rest.
 */
package game3;

public final class SwayCounter {
    public int offset;
    private int velocity;
    private boolean swaying = false;

    public final void update() {
    	if (this.offset == 0) {
            if (MathUtil.randomBelow(50) == 0) {
                this.swaying = true;
                this.velocity = -MathUtil.randomBetween(2, 4);
            }
        } else if (this.offset > 0) {
            this.swaying = false;
            this.offset = this.velocity = 0;
        }
        if (this.swaying || this.offset != 0) {
            this.offset += this.velocity;
        }
        this.velocity++;
    }
}
