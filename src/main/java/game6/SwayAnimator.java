/*
 * Animates a small offset dip: at rest, when MathUtil.nextInt(50) returns 0, the velocity becomes
 * a negative value that rises by one each call. The offset therefore falls below zero and climbs
 * back; any positive offset snaps back to rest.
 */
package game6;

public final class SwayAnimator {
   public int offset;
   private int velocity;
   private boolean swaying = false;

   public final void updateSway() {
      if(this.offset == 0) {
         if(MathUtil.nextInt(50) == 0) {
            this.velocity = -MathUtil.nextInRange(2, 4);
            this.swaying = true;
         }
      } else if(this.offset > 0) {
         this.swaying = false;
         this.velocity = 0;
         this.offset = 0;
      }

      if(this.swaying || this.offset != 0) {
         this.offset += this.velocity;
      }

      ++this.velocity;
   }
}
