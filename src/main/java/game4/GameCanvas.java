/*
 * Full-screen base canvas that measures the screen, converts pointer positions to scaled
 * coordinates and runs a fixed-rate game loop. The constructor computes scaled and half sizes with
 * scale 1. Subclasses supply onDrag, onPress, onRelease and update. run calls update, repaint and
 * serviceRepaints each frame until clears resets running.
 */
package game4;

import javax.microedition.lcdui.Canvas;

public abstract class GameCanvas
   extends Canvas
   implements Runnable {
   public static int scaledWidth;
   public static int scaledHeight;
   public static int halfWidth;
   public static int halfHeight;
   private static boolean running;

   static {
      Static.regClass(69);
      cinitclone();
   }

   public GameCanvas() {
      this.setFullScreenMode(true);

      int w = super.getWidth();
      int h = super.getHeight();

      ScreenGraphics.scale = 1;
      // Dividing with rounding up counts a partial scaled pixel, so width 241 at scale 2 would
      // give 121. At scale 1 the values equal the raw size.
      scaledWidth = (w + ScreenGraphics.scale - 1) / ScreenGraphics.scale;
      scaledHeight = (h + ScreenGraphics.scale - 1) / ScreenGraphics.scale;
      halfWidth = scaledWidth / 2;
      halfHeight = scaledHeight / 2;
   }

   protected final void pointerDragged(int x, int y) {
      this.onDrag(x / ScreenGraphics.scale, y / ScreenGraphics.scale);
   }

   protected final void pointerPressed(int x, int y) {
      this.onPress(x / ScreenGraphics.scale, y / ScreenGraphics.scale);
   }

   protected final void pointerReleased(int x, int y) {
      this.onRelease(x / ScreenGraphics.scale, y / ScreenGraphics.scale);
   }

   protected abstract void onDrag(int x, int y);

   protected abstract void onPress(int x, int y);

   protected abstract void onRelease(int x, int y);

   protected abstract void update();

   /**
    * Whole seconds since the epoch, truncated to int.
    */
   public static int nowSeconds() {
      return (int)(System.currentTimeMillis() / 1000L);
   }

   public void run() {
      running = true;

      while (running) {
         long startTime = System.currentTimeMillis();
         this.update();
         this.repaint();
         this.serviceRepaints();

         // For example, with frameDelay 50 a 20 ms frame sleeps 30 ms, while a frame over budget
         // still sleeps 1 ms so other threads can run.
         long delta = System.currentTimeMillis() - startTime;

         try {
            // keep a steady frame interval
            if (delta < GameConstants.frameDelay) {
               Thread.sleep(GameConstants.frameDelay - delta);
            }
            else {
               Thread.sleep(1L);
            }
         }
         catch (InterruptedException e) {
         }
      }
   }

   public static void cinitclone() {
   }

   public static void clears() {
      scaledWidth = 0;
      scaledHeight = 0;
      halfWidth = 0;
      halfHeight = 0;
      running = false;
   }
}
