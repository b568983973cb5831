/*
 * Wraps a MIDP Graphics so drawing calls can take the game's Bitmap type, and forwards each call
 * to the held graphics object, which must be set before anything is drawn. Most methods pass their
 * arguments through unchanged, but drawString and fillRoundRect replace some of them with fixed
 * values. fillOutside paints the map area around a rectangle. The static scale converts the
 * graphics translation back into game units when the origins are read.
 */
package game8;

import javax.microedition.lcdui.Graphics;

public final class GfxContext {
    public Graphics graphics;
    public static int scale;

    static {
        Static.regClass(76);
        cinitclone();
    }

    public static void cinitclone() {
        scale = 1;
    }

    public final void drawImage(Bitmap bitmap, int x, int y, int anchor) {
        this.graphics.drawImage(bitmap.image, x, y, anchor);
    }

    public final void drawLine(int x1, int y1, int x2, int y2) {
        this.graphics.drawLine(x1, y1, x2, y2);
    }

    public final void drawRect(int x, int y, int width, int height) {
        this.graphics.drawRect(x, y, width, height);
    }

    public final void drawRegion(Bitmap bitmap, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
        this.graphics.drawRegion(bitmap.image, srcX, srcY, width, height, transform, x, y, anchor);
    }

    /**
     * The anchor argument is ignored; text is always drawn anchored at its top-left corner.
     */
    public final void drawString(String string, int x, int y, int anchor) {
        this.graphics.drawString(string, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final void fillRect(int x, int y, int width, int height) {
        this.graphics.fillRect(x, y, width, height);
    }

    public final void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        // arcWidth and arcHeight are ignored; corners always use a 4 by 4 arc.
        this.graphics.fillRoundRect(x, y, width, height, 4, 4);
    }

    public final int getOriginX() {
        // The translation is in device pixels, and dividing by scale gives game units: a translate
        // of 48 with scale 2 gives 24. scale must be nonzero here, so cinitclone must have run
        // after any clears.
        return this.graphics.getTranslateX() / scale;
    }

    public final int getOriginY() {
        return this.graphics.getTranslateY() / scale;
    }

    public final void setClip(int x, int y, int width, int height) {
        this.graphics.setClip(x, y, width, height);
    }

    public final void setColor(int color) {
        this.graphics.setColor(color);
    }

    public final void translate(int x, int y) {
        this.graphics.translate(x, y);
    }

    /**
     * Fills four bands around the rectangle, inside a map of width*24 by height*24 pixels: the top
     * band spans the full width, the left band runs from y to the bottom, the bottom band runs
     * from x rightward, and the right band matches the rectangle's height. A further 100-pixel
     * band goes above the map's top edge, and the rectangle itself stays untouched.
     */
    public final void fillOutside(int x, int y, int width, int height, int color) {
        this.fillRectColor(0, 0, GameState.map.width * 24, y, color);
        this.fillRectColor(0, y, x, GameState.map.height * 24 - y, color);
        this.fillRectColor(x, y + height, GameState.map.width * 24 - x, GameState.map.height * 24 - (y + height), color);
        this.fillRectColor(x + width, y, GameState.map.width * 24 - (x + width), height, color);
        this.fillRectColor(0, -100, GameState.map.width * 24, 100, color);
    }

    public final void fillRectColor(int x, int y, int width, int height, int color) {
        // The color is set first and is not restored, so it stays changed after the call.
        this.setColor(color);
        this.fillRect(x, y, width, height);
    }

    /**
     * Zeroes scale, which getOriginX and getOriginY divide by, so cinitclone must reset it before
     * they are called again.
     */
    public static void clears() {
        scale = 0;
    }
}
