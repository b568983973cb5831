package game9;

public final class Sway
{
   public int position = 0;
   private int velocity;
   private boolean moving = false;

   // Occasionally starts a small hop from rest; the hop ends once the position passes zero again
   public final void step()
   {
      // While at rest there is a 1 in 50 chance each step of starting a hop with an upward
      // velocity of 2 to 4.
      if (this.position == 0)
      {
         if (MathUtil.randomBelow(50) == 0)
         {
            this.velocity = -MathUtil.randomRange(2, 4);
            this.moving = true;
         }
      }
      else if (this.position > 0)
      {
         // A positive position means the hop has come back past zero, so it snaps back to rest.
         this.moving = false;
         this.velocity = 0;
         this.position = 0;
      }

      if (this.moving || this.position != 0)
      {
         this.position += this.velocity;
      }

      // Velocity grows by one each step, like gravity, so a hop that starts at -3 goes -3, -5, -6,
      // -6, -5, -3, 0.
      ++this.velocity;
   }
}
