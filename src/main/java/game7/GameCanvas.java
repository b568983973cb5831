/*
 * A full-screen canvas base that runs a fixed-rate loop: run() calls onTick, repaints and waits
 * for the paint, then sleeps the rest of a frame of CommandMenus.volume milliseconds. Pointer
 * coordinates are divided by Painter.scale before reaching the subclass handlers, and the
 * constructor stores screen size and half-size in static fields.
 */
package game7;

import javax.microedition.lcdui.Canvas;

public abstract class GameCanvas extends Canvas implements Runnable {
   public static int screenWidth = 0;
   public static int screenHeight = 0;
   public static int halfWidth = 0;
   public static int halfHeight = 0;
   private static boolean running = false;

   static {
      Static.regClass(69);
      cinitclone();
   }

   public GameCanvas() {
      this.setFullScreenMode(true);
      int width = super.getWidth();
      int height = super.getHeight();
      int fullWidth = width;
      Painter.scale = 1;
      // Ceiling division by the scale, which is 1 here, so the raw size results; scale 2 and width
      // 241 would give 121.
      screenWidth = (fullWidth + Painter.scale - 1) / Painter.scale;
      screenHeight = (height + Painter.scale - 1) / Painter.scale;
      halfWidth = screenWidth / 2;
      halfHeight = screenHeight / 2;
   }

   protected final void pointerDragged(int x, int y) {
      this.onPointerDrag(x / Painter.scale, y / Painter.scale);
   }

   protected final void pointerPressed(int x, int y) {
      this.onPointerDown(x / Painter.scale, y / Painter.scale);
   }

   protected final void pointerReleased(int x, int y) {
      this.onPointerUp(x / Painter.scale, y / Painter.scale);
   }

   protected abstract void onPointerDrag(int x, int y);

   protected abstract void onPointerDown(int x, int y);

   protected abstract void onPointerUp(int x, int y);

   protected abstract void onTick();

   public static int currentTimeSeconds() {
      return (int)(System.currentTimeMillis() / 1000L);
   }

   public void run() {
      running = true;

      while(running) {
         long start = System.currentTimeMillis();
         this.onTick();
         this.repaint();
         this.serviceRepaints();
         long elapsed = System.currentTimeMillis() - start;

         try {
            // Example: a 50 ms frame that took 30 ms sleeps 20; an overrun still sleeps 1 ms to
            // yield to other threads.
            if(elapsed < CommandMenus.volume) {
               Thread.sleep(CommandMenus.volume - elapsed);
            } else {
               Thread.sleep(1L);
            }
         } catch (InterruptedException e) {
         }
      }

   }

   public static void cinitclone() {
   }

   /**
    * Setting running to false ends the run loop after its current frame.
    */
   public static void clears() {
      screenWidth = 0;
      screenHeight = 0;
      halfWidth = 0;
      halfHeight = 0;
      running = false;
   }
}
