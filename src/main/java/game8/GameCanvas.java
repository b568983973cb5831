/*
 * Base MIDP canvas that runs the game loop and scales input. run repeats tick, repaint and
 * serviceRepaints, then sleeps so each frame lasts at least CommandState.frameDelay milliseconds,
 * until clears sets running to false. Pointer events are divided by GfxContext.scale before they
 * reach the subclass handlers.
 */
package game8;

import javax.microedition.lcdui.Canvas;

// 游戏画布 只负责主循环和缩放坐标
public abstract class GameCanvas extends Canvas implements Runnable {
    public static int canvasWidth;
    public static int canvasHeight;
    public static int centerX;
    public static int centerY;
    private static boolean running;

    static {
        Static.regClass(69);
        cinitclone();
    }


    /**
     * Canvas sizes are rounded up when divided by the scale, so a 241-pixel width at scale 2 would
     * give 121. With the scale set to 1 here, they equal the device size.
     */
    public GameCanvas() {
        setFullScreenMode(true);

        int w = super.getWidth();
        int h = super.getHeight();


        GfxContext.scale = 1;

        canvasWidth = (w + GfxContext.scale - 1) / GfxContext.scale;
        canvasHeight = (h + GfxContext.scale - 1) / GfxContext.scale;

        centerX = canvasWidth / 2;
        centerY = canvasHeight / 2;
    }

    /**
     * Dividing rounds down, unlike the size rounding in the constructor.
     */
    protected final void pointerDragged(int x, int y) {
        onDrag(x / GfxContext.scale, y / GfxContext.scale);
    }


    protected final void pointerPressed(int x, int y) {
        onPress(x / GfxContext.scale, y / GfxContext.scale);
    }


    protected final void pointerReleased(int x, int y) {
        onRelease(x / GfxContext.scale, y / GfxContext.scale);
    }


    /**
     * Seconds since the epoch, truncated to an int.
     */
    public static int nowSeconds() {
        return (int) (System.currentTimeMillis() / 1000L);
    }


    public void run() {
        running = true;

        while (running) {
            long elapsed;
            long start = System.currentTimeMillis();

            tick();

            repaint();

            // serviceRepaints waits for the pending paint to finish, so the next tick does not
            // start while the frame is still painting.
            serviceRepaints();

            // The frame is padded out to frameDelay milliseconds. A slow frame still sleeps 1 ms so
            // that other threads get a turn.
            if ((elapsed = System.currentTimeMillis() - start) < CommandState.frameDelay) {
                try {
                    Thread.sleep(CommandState.frameDelay - elapsed);
                } catch (InterruptedException ignore) {
                }
            } else {
                try {
                    Thread.sleep(1L);
                } catch (InterruptedException ignore) {
                }
            }
        }
    }


    protected abstract void onRelease(int x, int y);


    protected abstract void onDrag(int x, int y);


    protected abstract void onPress(int x, int y);


    protected abstract void tick();


    /**
     * Ends the loop after the current frame and zeroes the shared sizes.
     */
    public static void clears() {
        running = false;

        canvasWidth = 0;
        canvasHeight = 0;

        centerX = 0;
        centerY = 0;
    }

    public static void cinitclone() {
    }
}
