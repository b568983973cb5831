package game10;

import javax.microedition.lcdui.Graphics;

// The drawing context - everything is rendered through one Painter
// instance that wraps the platform graphics.
public final class Painter {
    public Graphics graphics;
    public static int scale;

    static {
        Static.regClass(76);
        cinitclone();
    }

    // Default drawing scale.
    public static void cinitclone() {
        scale = 1;
    }

    // Delegate: paint an image at the given anchor point.
    public final void drawImage(final Image image, int x, int y, final int n) {
        this.graphics.drawImage(image.raw, x, y, n);
    }

    // Delegate: stroke a straight line.
    public final void drawLine(final int x1, final int y1, final int x2, final int y2) {
        this.graphics.drawLine(x1, y1, x2, y2);
    }

    // Delegate: stroke a rectangle outline.
    public final void drawRect(final int arg1, final int n2, final int n3, final int n4) {
        this.graphics.drawRect(arg1, n2, n3, n4);
    }

    // Delegate: blit a sub-rectangle of an image, optionally transformed.
    public final void drawRegion(final Image image, final int n, final int n2, final int n3, final int n4, final int n5,
            final int n6, final int n7, final int n8) {
        this.graphics.drawRegion(image.raw, n, n2, n3, n4, n5, n6, n7, n8);
    }

    // Delegate: draw a string; the anchor argument is ignored and top-left is always used.
    public final void drawText(final String s, final int n, final int n2, final int n3) {
        this.graphics.drawString(s, n, n2, Graphics.TOP | Graphics.LEFT);
    }

    // Delegate: fill a solid rectangle in the current colour.
    public final void fillRect(final int arg1, final int n2, final int n3, final int n4) {
        this.graphics.fillRect(arg1, n2, n3, n4);
    }

    // Delegate: fill a rectangle with rounded corners; the arc arguments are ignored.
    public final void fillRoundRect(final int n, final int n2, final int n3, final int n4, final int arc, final int arc2) {
        // The arc arguments are ignored; a fixed 4x4 corner arc is always used.
        this.graphics.fillRoundRect(n, n2, n3, n4, 4, 4);
    }

    // Returns the current X translation divided by the scale.
    public final int getOffsetX() {
        // Translation is in device pixels; dividing by the scale gives logical pixels.
        return this.graphics.getTranslateX() / Painter.scale;
    }

    // Returns the current Y translation divided by the scale.
    public final int getOffsetY() {
        return this.graphics.getTranslateY() / Painter.scale;
    }

    // Delegate: set the clip rectangle.
    public final void setClip(final int n, final int n2, final int n3, final int n4) {
        this.graphics.setClip(n, n2, n3, n4);
    }

    // Delegate: set the draw colour.
    public final void setColor(final int n) {
        this.graphics.setColor(n);
    }

    // Delegate: move the origin.
    public final void translate(final int x, final int y) {
        this.graphics.translate(x, y);
    }

    // Fills the whole tile map area (plus a strip above it) outside the given
    // rectangle with one colour.
    public final void drawBorder(final int x, final int y, final int width, final int height, final int color) {
        // Tiles are 24px. The four bands around the rectangle cover the whole map, and a final
        // 100px band above y=0 covers the area above it.
        this.fillRectColor(0, 0, GameState2.tileMap.columns * 24, y, color);
        this.fillRectColor(0, y, x, GameState2.tileMap.rows * 24 - y, color);
        this.fillRectColor(x, y + height, GameState2.tileMap.columns * 24 - x,
                GameState2.tileMap.rows * 24 - (y + height), color);
        this.fillRectColor(x + width, y, GameState2.tileMap.columns * 24 - (x + width), height, color);
        this.fillRectColor(0, -100, GameState2.tileMap.columns * 24, 100, color);
    }

    // Sets the draw colour and fills a rectangle in one call.
    public final void fillRectColor(final int n, final int n2, final int n3, final int n4, final int n5) {
        this.setColor(n5);
        this.fillRect(n, n2, n3, n4);
    }

    public static void clears() {
        // Resets the scale to 0; getOffsetX and getOffsetY would divide by zero until cinitclone
        // runs again.
        Painter.scale = 0;
    }

}
