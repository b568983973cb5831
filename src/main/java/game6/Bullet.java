/*
 * Holds the plain state of a moving projectile: position, velocity, size, timing and stats, plus
 * an optional target actor.
 */
package game6;

   public final class Bullet {
	   public boolean visible = false;
	   public byte type;
	   public int posX;
	   public int posY;
	   public int timer;
	   public int cycle;
	   public int frame;
	   public int delay;
	   public int velocityX;
	   public int velocityY;
	   public int width;
	   public int height;
	   public int radius;
	   public int level;
	   public int mass;
	   public int maxHp;
	   public int maxMp;
	   public Actor target = null;
	   public Bullet(int x, int y) {
	      this.posX = x;
	      this.posY = y;
	   }
	   public Bullet() {}
	   /**
	    * Advances one frame and moves by the velocity, so a velocity of (2,-1) moves the bullet 2
	    * right and 1 up per call.
	    */
	   public final void step() {
	      ++this.frame;
	      this.posX += this.velocityX;
	      this.posY += this.velocityY;
	   }
	}
