/*
 * Produces an occasional vertical kick. At rest, each tick has about a one-in-fifty chance of a
 * negative velocity that grows by one per tick, so offset dips below zero and then rises; once
 * positive, it snaps back to 0.
 */
package game.ui;

public final class Jitter {
   public int offset;
   private int velocity;
   private boolean shaking = false;

   public final void tick() {
      if (this.offset == 0) {
         if (MathUtil.randomBelow(50) == 0) {
            this.velocity = -MathUtil.randomRange(2, 4);
            this.shaking = true;
         }
      } else if (this.offset > 0) {
         this.shaking = false;
         this.velocity = 0;
         this.offset = 0;
      }

      if (this.shaking || this.offset != 0) {
         this.offset += this.velocity;
      }

      ++this.velocity;
   }
}
