/*
 * Wraps a MIDP Graphics, passing each drawing call through with the image's raw form. It adds
 * helpers that set a color and fill, and that cover the map outside a rectangle. graphics must be
 * assigned before any call. scale only affects the translation getters.
 */
package game5;

import javax.microedition.lcdui.Graphics;

public final class Painter {
    public Graphics graphics;
    /**
     * Divisor for getOffsetX and getOffsetY. clears sets it to 0, so cinitclone must run again
     * before either getter is used.
     */
    public static int scale;

    static {
        Static.regClass(76);
        cinitclone();
    }

    public static void cinitclone() {
        scale = 1;
    }

    public final void drawImage(Image image, int x, int y, int anchor) {
        graphics.drawImage(image.raw, x, y, anchor);
    }

    public final void drawLine(int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    public final void drawRect(int x, int y, int w, int h) {
        graphics.drawRect(x, y, w, h);
    }

    public final void drawRegion(Image image, int x, int y, int w, int h, int transform, int dx, int dy, int anchor) {
        graphics.drawRegion(image.raw, x, y, w, h, transform, dx, dy, anchor);
    }

    public final void drawString(String text, int x, int y, int anchor) {
        // The anchor argument is ignored and top-left is always passed.
        graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final void fillRect(int x, int y, int w, int h) {
        graphics.fillRect(x, y, w, h);
    }

    public final void fillRoundedRect(int x, int y, int w, int h, int arcWidth, int arcHeight) {
        graphics.fillRoundRect(x, y, w, h, 4, 4);
    }

    /**
     * Returns the translation in unscaled units: a translate of 48 with scale 2 gives 24.
     */
    public final int getOffsetX() {
        return graphics.getTranslateX() / scale;
    }

    public final int getOffsetY() {
        return graphics.getTranslateY() / scale;
    }

    public final void setClip(int x, int y, int w, int h) {
        graphics.setClip(x, y, w, h);
    }

    public final void setColor(int color) {
        graphics.setColor(color);
    }

    public final void translate(int x, int y) {
        graphics.translate(x, y);
    }

    // Fills the whole map area outside the given rectangle with the color
    public final void drawFrame(int x, int y, int w, int h, int color) {
        // Map size in pixels is tiles times 24. The four strips cover above y, left of x, below
        // y+h and right of x+w, and the last call adds a 100-pixel band above row 0. For a
        // 10-tile-wide map, the strips span 240 pixels.
        fillColorRect(0, 0, Game.map.width * 24, y, color);
        fillColorRect(0, y, x, Game.map.height * 24 - y, color);
        fillColorRect(x, y + h, Game.map.width * 24 - x, Game.map.height * 24 - (y + h), color);
        fillColorRect(x + w, y, Game.map.width * 24 - (x + w), h, color);
        fillColorRect(0, -100, Game.map.width * 24, 100, color);
    }

    /**
     * The color stays set on graphics for any later calls.
     */
    public final void fillColorRect(int x, int y, int w, int h, int color) {
        setColor(color);
        fillRect(x, y, w, h);
    }

    public static void clears() {
        scale = 0;
    }

}
