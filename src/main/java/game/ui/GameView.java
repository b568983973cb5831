/*
 * Full-screen MIDP canvas that runs the fixed-rate game loop and passes pointer events to
 * subclasses in logical coordinates. Every device coordinate is divided by ScreenCanvas.scale,
 * which the constructor sets before computing the shared screen size. run repeats update, repaint
 * and serviceRepaints until clears resets the running flag.
 */
package game.ui;

import javax.microedition.lcdui.Canvas;

public abstract class GameView extends Canvas implements Runnable {

	public static int screenWidth;

	public static int screenHeight;

	public static int halfWidth;

	public static int halfHeight;

	private static boolean running;

	static {
		Static.regClass(69);
		cinitclone();
	}

	public GameView() {
		setFullScreenMode(true);
		int w = super.getWidth();
		int h = super.getHeight();
		ScreenCanvas.scale = 1;
		// Rounds up so a partial logical pixel still counts: 241 device pixels at scale 2 gives
		// 121.
		w = (w + ScreenCanvas.scale - 1) / ScreenCanvas.scale;
		h = (h + ScreenCanvas.scale - 1) / ScreenCanvas.scale;
		GameView.screenWidth = w;
		GameView.screenHeight = h;
		halfWidth = w / 2;
		halfHeight = h / 2;
	}

	protected final void pointerDragged(int x, int y) {
		onPointerDrag(x / ScreenCanvas.scale, y / ScreenCanvas.scale);
	}

	protected abstract void onPointerDrag(int p1, int p2);

	protected final void pointerPressed(int x, int y) {
		onPointerDown(x / ScreenCanvas.scale, y / ScreenCanvas.scale);
	}

	protected abstract void onPointerDown(int p1, int p2);

	protected final void pointerReleased(int x, int y) {
		onPointerUp(x / ScreenCanvas.scale, y / ScreenCanvas.scale);
	}

	protected abstract void onPointerUp(int p1, int p2);

	protected abstract void update();

	public static int getTimeSeconds() {
		return (int)(System.currentTimeMillis() / 1000L);
	}

	public void run() {
		running = true;
		while (running) {
			long t0 = 0;
			long t1 = 0;
			t0 = System.currentTimeMillis();
			update();
			repaint();
			serviceRepaints();
			t1 = System.currentTimeMillis() - t0;
			try {
				// Sleeps for the rest of the Dashboard.dropRate millisecond frame, and at least 1
				// ms when a frame overruns, so other threads still get time.
				if (t1 < Dashboard.dropRate) {
					Thread.sleep(Dashboard.dropRate - t1);
				} else {
					Thread.sleep(1L);
				}
			} catch (InterruptedException intr) {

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
