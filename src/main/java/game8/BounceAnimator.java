/*
 * Drives a random hop: at rest a one-in-randomBelow(50) roll sets a negative speed, each advance
 * adds 1 to the speed, and any positive offset snaps back to zero.
 */
package game8;

public final class BounceAnimator{
    public int bounceOffset;
    private int bounceSpeed;
    private boolean bouncing = false;
    public final void advance()
    {
      if (this.bounceOffset == 0) {
        if (MathUtils.randomBelow(50) == 0)
        {
          this.bounceSpeed = (-MathUtils.randomRange(2, 4));
          this.bouncing = true;
        }
      }
      else if (this.bounceOffset > 0) {
        this.bouncing = false;this.bounceSpeed = (this.bounceOffset = 0);
      }
      
      if ((this.bouncing) || (this.bounceOffset != 0)) {
        this.bounceOffset += this.bounceSpeed;
      }
      this.bounceSpeed += 1;
    }
}
