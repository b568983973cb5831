/*
 * Base for a full-screen canvas. It derives the logical screen size by dividing the physical size
 * by ScreenGraphics.scale, rounding up. Pointer events are divided by the same scale before
 * reaching the abstract handlers. run drives a paced loop of update, repaint and serviceRepaints
 * until clears stops it.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public abstract class GameCanvas extends Canvas implements Runnable {
  public static int screenWidth, screenHeight;
  public static int halfWidth, halfHeight;

  private static boolean running;

  static {
    Static.regClass(69);
    cinitclone();
  }

  public static void cinitclone() {
  }

  public GameCanvas() {
    setFullScreenMode(true);

    ScreenGraphics.scale = 1;
    int zoom = ScreenGraphics.scale;
    // Rounding up keeps the last partial pixel: a width of 241 at zoom 2 gives 121. With scale set
    // to 1 just above, this equals the physical size.
    int scaledWidth = (super.getWidth() + zoom - 1) / zoom;
    int scaledHeight = (super.getHeight() + zoom - 1) / zoom;

    screenWidth = scaledWidth;
    screenHeight = scaledHeight;
    halfWidth = screenWidth / 2;
    halfHeight = screenHeight / 2;
  }

  @Override
  protected final void pointerDragged(int screenX, int screenY) {
    int zoom = ScreenGraphics.scale;
    onDrag(screenX / zoom, screenY / zoom);
  }

  @Override
  protected final void pointerPressed(int screenX, int screenY) {
    int zoom = ScreenGraphics.scale;
    onPress(screenX / zoom, screenY / zoom);
  }

  @Override
  protected final void pointerReleased(int screenX, int screenY) {
    int zoom = ScreenGraphics.scale;
    onRelease(screenX / zoom, screenY / zoom);
  }

  protected abstract void onDrag(int x, int y);

  protected abstract void onPress(int x, int y);

  protected abstract void onRelease(int x, int y);

  protected abstract void update();

  /**
   * Seconds since the epoch, truncated to an int.
   */
  public static int currentSeconds() {
    return (int) (System.currentTimeMillis() / 1000);
  }

  @Override
  public void run() {
    running = true;
    while (running) {
      long start = System.currentTimeMillis();
      update();
      repaint();
      serviceRepaints();
      long elapsed = System.currentTimeMillis() - start;
      try {
        // ConfigState.brightness is the frame budget in ms: with 50 and a 20 ms frame, the loop
        // sleeps 30. An over-budget frame still sleeps 1 ms.
        if (elapsed < ConfigState.brightness) {
          Thread.sleep(ConfigState.brightness - elapsed);
        } else {
          Thread.sleep(1L);
        }
      } catch (InterruptedException e) {
      }
    }
  }

  public static void clears() {
    screenWidth = 0;
    screenHeight = 0;
    halfWidth = 0;
    halfHeight = 0;
    running = false;
  }
}
