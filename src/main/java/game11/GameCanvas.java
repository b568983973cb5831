/*
 * Full-screen MIDP canvas that doubles as the game loop: run calls update, repaints, waits for the
 * paint and then sleeps to keep a steady frame time. Pointer coordinates are divided by
 * Painter.scale and handed to the subclass's onDrag, onPress and onRelease. The constructor writes
 * the screen size and its halves into static fields that the rest of the game reads, and clears
 * zeroes them and stops the loop.
 */
package game11;

import javax.microedition.lcdui.Canvas;

public abstract class GameCanvas
        extends Canvas
        implements Runnable {

    public static int screenWidth;
    public static int screenHeight;
    public static int halfWidth;
    public static int halfHeight;
    private static boolean running = false;

    static {
        Static.regClass(69);
        initStatics();
    }

    public GameCanvas() {
        setFullScreenMode(true);
        // The raw canvas size after switching to full screen.
        int i = super.getWidth();
        int j = super.getHeight();
        int w = i;
        int h = j;
        Painter.scale = 1;
        // Ceiling division by the scale; with scale 2 a width of 241 gives 121, and with the scale
        // of 1 set above the size is unchanged.
        screenWidth = (w + Painter.scale - 1) / Painter.scale;
        screenHeight = (h + Painter.scale - 1) / Painter.scale;
        halfWidth = screenWidth / 2;
        GameCanvas.halfHeight = screenHeight / 2;
    }

    protected final void pointerDragged(int x, int y) {
        onDrag(x / Painter.scale, y / Painter.scale);
    }

    protected final void pointerPressed(int x, int y) {
        onPress(x / Painter.scale, y / Painter.scale);
    }

    protected final void pointerReleased(int x, int y) {
        onRelease(x / Painter.scale, y / Painter.scale);
    }

    protected abstract void onDrag(int x, int y);

    protected abstract void onPress(int x, int y);

    protected abstract void onRelease(int x, int y);

    protected abstract void update();

    /**
     * Wall-clock seconds since the epoch, truncated to int.
     */
    public static int nowSeconds() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    public void run() {
        running = true;
        // Runs until clears sets running to false.
        while (running) {
            long start = System.currentTimeMillis();
            update();
            repaint();
            // Blocks until the paint has finished, so the measured time covers both update and
            // paint.
            serviceRepaints();
            long elapsed = System.currentTimeMillis() - start;
            try {
                // GameState2.fadeAmount is the target frame length in milliseconds: a 30 ms frame
                // with a 50 ms target sleeps 20 ms, while a slow frame still sleeps 1 ms.
                if (elapsed < GameState2.fadeAmount) {
                    Thread.sleep(GameState2.fadeAmount - elapsed);
                } else {
                    Thread.sleep(1L);
                }
            } catch (InterruptedException e) {
            }
        }
    }

    public static void initStatics() {
    }

    public static void clears() {
        GameCanvas.screenWidth = 0;
        screenHeight = 0;
        halfWidth = 0;
        GameCanvas.halfHeight = 0;
        running = false;
    }
}
