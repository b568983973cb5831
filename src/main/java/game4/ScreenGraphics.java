/*
 * Wraps a MIDP `Graphics` and forwards drawing calls to it unchanged, with the static `scale` used
 * to turn the current translation back into logical units. `fillRectColor` sets the colour and
 * fills in one step. `drawFrame` uses it to paint four bands around a window, plus a strip above
 * the map.
 */
package game4;

import javax.microedition.lcdui.Graphics;

final public class ScreenGraphics
{
    public Graphics graphics;
    public static int scale;

    public final void drawImage(final ImageLoader imageLoader, final int n, final int n2, final int n3) {
        this.graphics.drawImage(imageLoader.image, n, n2, n3);
    }

    public final void drawLine(final int n, final int n2, final int n3, final int n4) {
        this.graphics.drawLine(n, n2, n3, n4);
    }

    public final void drawRect(final int n, final int n2, final int n3, final int n4) {
        this.graphics.drawRect(n, n2, n3, n4);
    }

    /**
     * The arguments keep `Graphics.drawRegion`'s order: source x, y, width and height, then
     * transform, then destination x and y, then anchor.
     */
    public final void drawRegion(final ImageLoader imageLoader, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8) {
        this.graphics.drawRegion(imageLoader.image, n, n2, n3, n4, n5, n6, n7, n8);
    }

    public final void drawText(final String s, final int n, final int n2, final int n3) {
        // The anchor is always top-left, and the n3 argument is ignored.
        this.graphics.drawString(s, n, n2, Graphics.TOP | Graphics.LEFT);
    }

    public final void fillRect(final int n, final int n2, final int n3, final int n4) {
        this.graphics.fillRect(n, n2, n3, n4);
    }

    /**
     * The corner arcs are fixed at 4 by 4.
     */
    public final void fillRoundRect(final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        this.graphics.fillRoundRect(n, n2, n3, n4, 4, 4);
    }

    public final int getOffsetX() {
        // `scale` must be non-zero, so `cinitclone` must have run since the last `clears`. Integer
        // division truncates: a translation of 7 at scale 2 gives 3.
        return this.graphics.getTranslateX() / ScreenGraphics.scale;
    }

    public final int getOffsetY() {
        return this.graphics.getTranslateY() / ScreenGraphics.scale;
    }

    public final void setClipRect(final int n, final int n2, final int n3, final int n4) {
        this.graphics.setClip(n, n2, n3, n4);
    }

    public final void setColor(final int n) {
        this.graphics.setColor(n);
    }

    public final void translate(final int n, final int n2) {
        this.graphics.translate(n, n2);
    }

    public final void drawFrame(final int n, final int n2, final int n3, final int n4, final int n5) {
        // The map is width * 24 by height * 24 pixels. The bands above, left of, below and right
        // of the window (n, n2, n3, n4) are filled, then 100 px above the map. For example, on a
        // 10 by 8 map with window (48, 24, 96, 72), the bottom band starts at y 96 and the right
        // band covers x 144 to 240.
        this.fillRectColor(0, 0, GameState.map.width * 24, n2, n5);
        this.fillRectColor(0, n2, n, GameState.map.height * 24 - n2, n5);
        this.fillRectColor(n, n2 + n4, GameState.map.width * 24 - n, GameState.map.height * 24 - (n2 + n4), n5);
        this.fillRectColor(n + n3, n2, GameState.map.width * 24 - (n + n3), n4, n5);
        this.fillRectColor(0, -100, GameState.map.width * 24, 100, n5);
    }

    public final void fillRectColor(final int n, final int n2, final int n3, final int n4, final int n5) {
        // The colour stays set to n5 after the fill.
        this.setColor(n5);
        this.fillRect(n, n2, n3, n4);
    }

    public static void cinitclone() {
        ScreenGraphics.scale = 1;
    }

    public static void clears() {
        ScreenGraphics.scale = 0;
    }

    static {
        // Registers the class under id 76 and sets `scale` to 1.
        Static.regClass(76);
        cinitclone();
    }
}
