/*
 * An abstract full-screen canvas that records the screen size, passes pointer events to subclass
 * hooks, and runs the frame loop. Screen size and pointer coordinates are divided by
 * Painter.scale. run repeats tick, repaint and serviceRepaints, then sleeps for the rest of a
 * frame budget of CommandActions.alphaPercent milliseconds. The static running flag keeps the loop
 * going, and clears sets it false.
 */
package game10;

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
        Painter.scale = 1;
        // Rounds up when dividing: with scale 2, a width of 241 gives 121. Scale is set to 1 just
        // above, so here the sizes equal the raw width and height.
        GameCanvas.screenWidth = (width + Painter.scale - 1) / Painter.scale;
        GameCanvas.screenHeight = (height + Painter.scale - 1) / Painter.scale;
        GameCanvas.halfWidth = GameCanvas.screenWidth / 2;
        GameCanvas.halfHeight = GameCanvas.screenHeight / 2;
    }

    protected final void pointerDragged(final int n, final int n2) {
        this.onPointerDrag(n / Painter.scale, n2 / Painter.scale);
    }

    protected final void pointerPressed(final int n, final int n2) {
        this.onPointerPress(n / Painter.scale, n2 / Painter.scale);
    }

    protected final void pointerReleased(final int n, final int n2) {
        this.onPointerRelease(n / Painter.scale, n2 / Painter.scale);
    }

    protected abstract void onPointerDrag(final int p0, final int p1);

    protected abstract void onPointerPress(final int p0, final int p1);

    protected abstract void onPointerRelease(final int p0, final int p1);

    protected abstract void tick();

    public static int currentTimeSeconds() {
        // Milliseconds are divided down to whole seconds before the cast to int.
        return (int) (System.currentTimeMillis() / 1000L);
    }

    public void run() {
        GameCanvas.running = true;
        while (GameCanvas.running) {
            final long currentTimeMillis = System.currentTimeMillis();
            this.tick();
            this.repaint();
            this.serviceRepaints();
            final long n = System.currentTimeMillis() - currentTimeMillis;
            try {
                // For example, with a budget of 50 and a 12 ms frame it sleeps 38 ms; a 60 ms
                // frame still sleeps 1 ms so other threads can run.
                if (n < CommandActions.alphaPercent) {
                    Thread.sleep(CommandActions.alphaPercent - n);
                } else {
                    Thread.sleep(1L);
                }
            } catch (InterruptedException ex) {
            }
        }
    }

    public static void cinitclone() {
    }

    public static void clears() {
        screenWidth = 0;
        screenHeight = 0;
        halfWidth = 0;
        halfHeight = 0;
        running = false;
    }
}
