/*
 * Wraps an MIDP Graphics so game code draws through one object; graphics must be assigned before
 * any method is called. Most methods forward unchanged, while drawText and fillRoundRect fix some
 * arguments, getOffsetX and getOffsetY divide the translation by the static scale, and drawBorder
 * masks the map outside a rectangle through fillRectColor.
 */
package game9;

import javax.microedition.lcdui.Graphics;

public final class Painter {
    /**
     * Divisor for reported offsets; cinitclone sets 1 and clears sets 0, so the offsets must not
     * be read between clears and cinitclone or they divide by zero.
     */
    public static int scale;
    public Graphics graphics;

    static {
        Static.regClass(76);
        cinitclone();
    }

    public static void cinitclone() {
        scale = 1;
    }

    /**
     * Anchor takes Graphics flags, such as 3 for HCENTER|VCENTER.
     */
    public final void drawImage(ResourceLoader imgLoader, int x, int y, int anchor) {
        this.graphics.drawImage(imgLoader.image, x, y, anchor);
    }

    public final void drawLine(int x1, int y1, int x2, int y2) {

        this.graphics.drawLine(x1, y1, x2, y2);
    }

    public final void drawRect(int x, int y, int width, int height) {

        this.graphics.drawRect(x, y, width, height);
    }

    public final void drawRegion(ResourceLoader imgLoader, int srcX, int srcY, int width,
                                 int height, int transform, int x, int y, int anchor) {
        this.graphics.drawRegion(imgLoader.image, srcX, srcY, width, height, transform, x, y,
                anchor);
    }

    /** Draws text; the anchor argument is ignored and top-left is always used. */
    public final void drawText(String text, int x, int y, int anchor) {
        this.graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final void fillRect(int x, int y, int width, int height) {
        this.graphics.fillRect(x, y, width, height);
    }

    /** Fills a rounded rectangle; the arc arguments are ignored and 4 is always used. */
    public final void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        int arcW = 4;
        int arcH = 4;
        this.graphics.fillRoundRect(x, y, width, height, arcW, arcH);
    }

    public final int getOffsetX() {
        // Example: translate x 48 with scale 2 gives 24.
        return this.graphics.getTranslateX() / scale;
    }

    public final int getOffsetY() {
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

    /** Fills the whole map area outside the given rectangle with one color. */
    public final void drawBorder(int x, int y, int width, int height, int color) {
        // Map size is cols*24 by rows*24 px; a 10-column map is 240 px wide. The strips are top,
        // left, bottom and right of the rectangle, and the last covers 100 px above y 0.
        fillRectColor(0, 0, GameState.map.cols * 24, y, color);
        this.fillRectColor(0, y, x, GameState.map.rows * 24 - y, color);
        this.fillRectColor(x, y + height, GameState.map.cols * 24 - x, GameState.map.rows * 24 - (y + height), color);
        this.fillRectColor(x + width, y, GameState.map.cols * 24 - (x + width), height, color);
        this.fillRectColor(0, -100, GameState.map.cols * 24, 100, color);
    }

    public final void fillRectColor(int x, int y, int width, int height, int color) {
        // The color stays set for later calls on this Painter.
        this.setColor(color);
        this.fillRect(x, y, width, height);
    }

    public static void clears() {
        scale = 0;
    }
}
