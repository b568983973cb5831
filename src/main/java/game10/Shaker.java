/*
 * Makes offset do a short random hop. At rest, when nextRandom(50) returns 0, velocity gets a
 * negative kick from nextRandomInRange(2, 4). Velocity then grows by one each step, and any
 * positive offset snaps back to zero.
 */
package game10;

public final class Shaker {
   public int offset;
   private int velocity = 0;
   private boolean active = false;

   public final void step() {
      if (this.offset == 0) {
         if (GameMath.nextRandom(50) == 0) {
            this.velocity = -GameMath.nextRandomInRange(2, 4);
            this.active = true;
         }
      } else if (this.offset > 0) {
         this.active = false;
         this.velocity = 0;
         this.offset = 0;
      }

      if (this.active || this.offset != 0) {
         this.offset += this.velocity;
      }

      ++this.velocity;
   }
}
