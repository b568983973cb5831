/*
 * Wraps a MIDP Graphics so that drawing code can pass Bitmap objects, which are unwrapped to their
 * raw image. The graphics field must be set before any call. Reported translation offsets are
 * divided by the static scale, which is 1 after initStatics. fillOutside paints everything outside
 * a rectangle across the map's pixel area.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;

public final class ScreenCanvas {
    public Graphics graphics;
    public static int scale;

    public static void initStatics() {
        scale = 1;
    }

    /**
     * The bitmap must not be null, because its raw image is read directly.
     */
    public final void drawImage(Bitmap bm, int x, int y, int anc) {
        this.graphics.drawImage(bm.raw, x, y, anc);
    }

    public final void drawLine(int x1, int y1, int x2, int y2) {
        this.graphics.drawLine(x1, y1, x2, y2);
    }

    public final void drawRect(int x, int y, int w, int h) {
        this.graphics.drawRect(x, y, w, h);
    }

    /**
     * Thin wrappers over MIDP Graphics taking the bitmap's raw image. drawText always uses the
     * top-left anchor and fillRoundRect always uses 4x4 arcs, whatever is passed in.
     */
    public final void drawImageRegion(Bitmap bm, int x, int y, int w, int h, int trans, int dx, int dy, int anc) {
        this.graphics.drawRegion(bm.raw, x, y, w, h, trans, dx, dy, anc);
    }

    public final void drawText(String s, int x, int y, int anc) {
        this.graphics.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final void fillRect(int x, int y, int w, int h) {
        this.graphics.fillRect(x, y, w, h);
    }

    public final void fillRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
        this.graphics.fillRoundRect(x, y, w, h, 4, 4);
    }

    /**
     * Example: a translation of -48 at scale 2 gives -24.
     */
    public final int getOffsetX() {
        return this.graphics.getTranslateX() / scale;
    }

    public final int getOffsetY() {
        return this.graphics.getTranslateY() / scale;
    }

    public final void setClipRect(int x, int y, int w, int h) {
        this.graphics.setClip(x, y, w, h);
    }

    public final void setColor(int rgb) {
        this.graphics.setColor(rgb);
    }

    public final void translate(int dx, int dy) {
        this.graphics.translate(dx, dy);
    }

    /**
     * The map is measured in 24 px tiles. Four bands cover above, left of, below and right of the
     * rectangle, and a final 100 px band covers the area above the map.
     */
    public final void fillOutside(int x, int y, int w, int h, int color) {
        this.fillArea(0, 0, GameState.map.width * 24, y, color);
        this.fillArea(0, y, x, GameState.map.height * 24 - y, color);
        this.fillArea(x, y + h, GameState.map.width * 24 - x,
                      GameState.map.height * 24 - (y + h), color);
        this.fillArea(x + w, y, GameState.map.width * 24 - (x + w), h, color);
        this.fillArea(0, -100, GameState.map.width * 24, 100, color);
    }

    /**
     * Leaves the colour set afterwards, so it also affects later drawing.
     */
    public final void fillArea(int x, int y, int w, int h, int color) {
        this.setColor(color);
        this.fillRect(x, y, w, h);
    }

    public static void clearStatics() {
        scale = 0;
    }

    static {
        // The class is registered with id 76, then scale is set to 1.
        Static.regClass(76);
        initStatics();
    }
}
