/*
 * Full-screen MIDP canvas base that divides pointer coordinates by PaintContext.scale before
 * handing them to the subclass's onDrag, onPress and onRelease. It also runs the frame loop on
 * whatever thread calls run. Each frame calls tick, then repaint and serviceRepaints, so painting
 * finishes before the frame is timed.
 */
package game6;

import javax.microedition.lcdui.Canvas;

public abstract class GameCanvas extends Canvas implements Runnable {
    public static int screenWidth;
    public static int screenHeight;
    public static int halfWidth;
    public static int halfHeight;
    private static boolean running;

    public GameCanvas() {
        this.setFullScreenMode(true);
        final int width = super.getWidth();
        final int height = super.getHeight();
        final int w = width;
        PaintContext.scale = 1;
        // Ceiling division keeps a partial scaled pixel, so 241 px at scale 2 gives 121; with
        // scale fixed at 1 the sizes equal the canvas size.
        GameCanvas.screenWidth = (w + PaintContext.scale - 1) / PaintContext.scale;
        GameCanvas.screenHeight = (height + PaintContext.scale - 1) / PaintContext.scale;
        GameCanvas.halfWidth = GameCanvas.screenWidth / 2;
        GameCanvas.halfHeight = GameCanvas.screenHeight / 2;
    }

    protected final void pointerDragged(final int n, final int n2) {
        this.onDrag(n / PaintContext.scale, n2 / PaintContext.scale);
    }

    protected final void pointerPressed(final int n, final int n2) {
        this.onPress(n / PaintContext.scale, n2 / PaintContext.scale);
    }

    protected final void pointerReleased(final int n, final int n2) {
        this.onRelease(n / PaintContext.scale, n2 / PaintContext.scale);
    }

    protected abstract void onDrag(final int p0, final int p1);

    protected abstract void onPress(final int p0, final int p1);

    protected abstract void onRelease(final int p0, final int p1);

    protected abstract void tick();

    /**
     * Returns epoch seconds truncated to int.
     */
    public static int currentSeconds() {
        return (int)(System.currentTimeMillis() / 1000L);
    }

    public void run() {
        GameCanvas.running = true;
        while (GameCanvas.running) {
            final long currentTimeMillis = System.currentTimeMillis();
            this.tick();
            this.repaint();
            this.serviceRepaints();
            final long n;
            // Pads each frame to SessionState.fadeLevel milliseconds, so a 20 ms frame with
            // fadeLevel 60 sleeps 40 ms. Slower frames still sleep 1 ms so other threads get time.
            if ((n = System.currentTimeMillis() - currentTimeMillis) < SessionState.fadeLevel) {
                try {
                    Thread.sleep(SessionState.fadeLevel - n);
                }
                catch (InterruptedException ex) {}
            }
            else {
                try {
                    Thread.sleep(1L);
                }
                catch (InterruptedException ex2) {}
            }
        }
    }
    
    /**
     * Setting running to false ends run's loop after its current frame.
     */
    public static void clears() {
    	GameCanvas.screenWidth = 0;
    	GameCanvas.screenHeight = 0;
    	GameCanvas.halfWidth = 0;
    	GameCanvas.halfHeight = 0;
    	running = false;
    }

    static {
        Static.regClass(69);
        cinitclone();
    }

    public static void cinitclone() {

    }
}
