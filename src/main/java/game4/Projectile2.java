/*
 * Holds a moving object's position, velocity, stats and target as public fields, and advance moves
 * it one step.
 */
package game4;

public final class Projectile2 {

   public boolean dirty = false;
   public byte kind;
   public int x;
   public int y;
   public int left;
   public int top;
   public int frames;
   public int width;
   public int dx;
   public int dy;
   public int hp;
   public int maxHp;
   public int power;
   public int level;
   public int mass;
   public int count;
   public int max;
   public Actor target = null;


   public Projectile2(int x, int y) {
      super();
      this.x = x;
      this.y = y;
   }

   public Projectile2() {
      super();
   }

   /**
    * For example, at (10, 5) with dx 3 and dy -1, one call gives (13, 4) and adds one frame.
    */
   public final void advance() {
      ++this.frames;
      this.x += this.dx;
      this.y += this.dy;
   }
}
