/*
 * Full-screen canvas base that sets the logical screen size, scales pointer events into it, and
 * drives the game loop on whichever thread calls run. Each pass calls tick, repaints, waits for
 * the paint, and sleeps out the rest of the frame budget.
 */
package game9;

import javax.microedition.lcdui.Canvas;

public abstract class GameCanvas extends Canvas implements Runnable {

    public static int screenWidth;
    public static int screenHeight;
    public static int halfWidth;
    public static int halfHeight;
    private static boolean running;

    static {
        Static.regClass(69);
        cinitclone();
    }

    public GameCanvas() {
        this.setFullScreenMode(true);
        final int width = super.getWidth();
        final int height = super.getHeight();
        final int pixelWidth = width;
        Painter.scale = 1;
        // Ceiling division, so a partial logical pixel still counts; with scale fixed at 1 the
        // sizes equal the device's.
        GameCanvas.screenWidth = (pixelWidth + Painter.scale - 1) / Painter.scale;
        GameCanvas.screenHeight = (height + Painter.scale - 1) / Painter.scale;
        GameCanvas.halfWidth = GameCanvas.screenWidth / 2;
        GameCanvas.halfHeight = GameCanvas.screenHeight / 2;
    }

    /**
     * Pointer coordinates are divided by the same scale to match the logical screen.
     */
    protected final void pointerDragged(final int n, final int n2) {
        this.onDrag(n / Painter.scale, n2 / Painter.scale);
    }

    protected final void pointerPressed(final int n, final int n2) {
        this.onPress(n / Painter.scale, n2 / Painter.scale);
    }

    protected final void pointerReleased(final int n, final int n2) {
        this.onRelease(n / Painter.scale, n2 / Painter.scale);
    }

    protected abstract void tick();

    protected abstract void onPress(final int p0, final int p1);

    protected abstract void onDrag(final int p0, final int p1);

    protected abstract void onRelease(final int p0, final int p1);

    public static int nowSeconds() {
        return (int)(System.currentTimeMillis() / 1000L);
    }

    public void run() {
        GameCanvas.running = true;
        while (GameCanvas.running) {
            final long currentTimeMillis = System.currentTimeMillis();
            this.tick();
            this.repaint();
            // serviceRepaints waits for the paint, so the measured time covers both tick and
            // drawing.
            this.serviceRepaints();
            final long n = System.currentTimeMillis() - currentTimeMillis;
            try {
                // The frame budget is GameState3.discount ms, e.g. 30 ms of work against 50 sleeps
                // 20; an overrun still sleeps 1 ms so other threads can run.
                if (n < GameState3.discount) {
                    Thread.sleep(GameState3.discount - n);
                }
                else {
                    Thread.sleep(1L);
                }
            }
            catch (InterruptedException ex) {}
        }
    }

    public static void cinitclone() {
    }

    public static void clears() {
        GameCanvas.screenWidth = 0;
        GameCanvas.screenHeight = 0;
        GameCanvas.halfWidth = 0;
        GameCanvas.halfHeight = 0;
        // Ends run after its current pass.
        GameCanvas.running = false;
    }
}
