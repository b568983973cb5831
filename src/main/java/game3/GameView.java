/*
 * Base full-screen canvas that fixes the logical view size at construction and divides pointer
 * coordinates by Graphics2.scale before passing them to subclass hooks. run loops update, repaint
 * and serviceRepaints, then sleeps to fill GameState.dropRate milliseconds; clears resets the
 * shared sizes and ends the loop.
 */
package game3;

import javax.microedition.lcdui.Canvas;

public abstract class GameView extends Canvas implements Runnable {

    public static int viewWidth;
    public static int viewHeight;
    public static int halfWidth;
    public static int halfHeight;
    private static boolean running;

    static {
        Static.regClass(69);
        cinitclone();
    }

    public GameView() {
        (this).setFullScreenMode(true);
        final int width = super.getWidth();
        final int height = super.getHeight();
        Graphics2.scale = 1;
        // Logical screen size, rounded up to whole scaled pixels
        viewWidth = (width + Graphics2.scale - 1) / Graphics2.scale;
        viewHeight = (height + Graphics2.scale - 1) / Graphics2.scale;
        halfWidth = viewWidth / 2;
        halfHeight = viewHeight / 2;
    }

    protected final void pointerDragged(final int n, final int n2) {
        this.onDrag(n / Graphics2.scale, n2 / Graphics2.scale);
    }

    protected final void pointerPressed(final int n, final int n2) {
        this.onPress(n / Graphics2.scale, n2 / Graphics2.scale);
    }

    protected final void pointerReleased(final int n, final int n2) {
        this.onRelease(n / Graphics2.scale, n2 / Graphics2.scale);
    }

    protected abstract void onDrag(int p0, int p1);

    protected abstract void onPress(int p0, int p1);

    protected abstract void onRelease(int p0, int p1);

    protected abstract void update();

    /**
     * Epoch seconds cast to int.
     */
    public static int currentSeconds() {
        return (int)(System.currentTimeMillis() / 1000L);
    }

    public void run() {
        GameView.running = true;
        while (GameView.running) {
            final long currentTimeMillis = System.currentTimeMillis();
            this.update();
            (this).repaint();
            (this).serviceRepaints();
            final long currentTimeMillis2 = System.currentTimeMillis();
            try {
                // Sleep for the rest of the frame time
                if (currentTimeMillis2 - currentTimeMillis < GameState.dropRate) {
                    Thread.sleep(GameState.dropRate - (currentTimeMillis2 - currentTimeMillis));
                    continue;
                }
                Thread.sleep(1L);
            }
            catch (InterruptedException ex) {}
        }
    }

    public static void cinitclone() {
    }

    public static void clears() {
        viewWidth = 0;
        viewHeight = 0;
        halfWidth = 0;
        halfHeight = 0;
        running = false;
    }

}
