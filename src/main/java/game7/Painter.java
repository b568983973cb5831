/*
 * Wraps a MIDP Graphics object and forwards each drawing call to it, with a few calls fixing some
 * of their arguments. A static scale divides the reported translation, and drawBorder uses
 * fillSolidRect to paint the map area outside a given rectangle.
 */
package game7;

import javax.microedition.lcdui.Graphics;

//class
public final class Painter {

    //field
    public Graphics graphics;
    public static int scale;

    static {
        Static.regClass(76);
        cinitclone();
    }

    //method
    public static void cinitclone() {
        scale = 1;
    }

    //method
    public final void drawImage(ImageLoader img, int x, int y, int p) {
        // The graphics field must be set before any call, since every method draws through it.
        this.graphics.drawImage(img.image, x, y, p);
    }

    //method
    final public void drawLine(int x1, int y1, int x2, int y2) {
        this.graphics.drawLine(x1, y1, x2, y2);
    }

    //method
    final public void drawRect(int x, int y, int width, int height) {
        this.graphics.drawRect(x, y, width, height);
    }

    //method
    final public void drawRegion(ImageLoader img, int src_x, int src_y, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
        this.graphics.drawRegion(img.image, src_x, src_y, width, height, transform, x_dest, y_dest, anchor);
    }

    //method
    final public void drawText(String str, int x, int y, int anchor) {
        // The anchor argument is ignored; text is always anchored at its top-left corner.
        this.graphics.drawString(str, x, y, Graphics.TOP | Graphics.LEFT);
    }

    //method
    final public void fillRect(int x, int y, int width, int height) {
        this.graphics.fillRect(x, y, width, height);
    }

    //method
    final public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        this.graphics.fillRoundRect(x, y, width, height, 4, 4);
    }

    //method
    final public int getOffsetX() {
        // The translation is divided by scale, so with the default scale of 1 the raw Graphics
        // offset is returned.
        return this.graphics.getTranslateX() / scale;
    }

    //method
    final public int getOffsetY() {
        return this.graphics.getTranslateY() / scale;
    }

    //method
    final public void setClip(int x, int y, int width, int height) {
        this.graphics.setClip(x, y, width, height);
    }

    //method
    final public void setColor(int rgb) {
        this.graphics.setColor(rgb);
    }

    //method
    final public void translate(int x, int y) {
        this.graphics.translate(x, y);
    }

    //method
    //fills the map area around the given rectangle
    final public void drawBorder(int x, int y, int width, int height, int color) {
        // Four fills cover the map strips above, left of, below and right of the rectangle, sized
        // from the map's tile counts at 24 pixels per tile; for a map 10 tiles wide the top strip
        // is 240 pixels across and y pixels high.
        fillSolidRect(0, 0, GameState.worldMap.tilesWide * 24, y, color);
        fillSolidRect(0, y, x, GameState.worldMap.tilesHigh * 24 - y, color);
        fillSolidRect(x, y + height, GameState.worldMap.tilesWide * 24 - x, GameState.worldMap.tilesHigh * 24 - (y + height), color);
        fillSolidRect(x + width, y, GameState.worldMap.tilesWide * 24 - (x + width), height, color);
        // A further 100 pixel band above y = 0 is filled as well.
        fillSolidRect(0, -100, GameState.worldMap.tilesWide * 24, 100, color);
    }

    //method
    final public void fillSolidRect(int x, int y, int width, int height, int color) {
        // The colour stays set after this call, so later drawing uses it too.
        setColor(color);
        fillRect(x, y, width, height);
    }

    public static void clears() {
        // cinitclone restores scale to 1.
        scale = 0;
    }
}
