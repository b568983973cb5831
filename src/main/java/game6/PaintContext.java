/*
 * Wraps a MIDP Graphics so the game draws Resources2 images through their platformImage and
 * reaches the other drawing calls through one object. The static scale turns the Graphics
 * translation back into game units for getOffsetX and getOffsetY. drawBorder fills everything
 * outside a rectangular window on a map of 24 px tiles, plus a band above the map.
 */
package game6;

import javax.microedition.lcdui.Graphics;

public final class PaintContext
{
    public Graphics graphics;
    /**
     * Divisor for the translation getters: 1 after cinitclone and 0 after clears.
     */
    public static int scale;

    static
    {
        Static.regClass(76);
        cinitclone();
    }

    public static void cinitclone()
    {
        scale = 1;
    }

    public final void drawImage(Resources2 image, int startX, int startY, int anchor)
    {
        this.graphics.drawImage(image.platformImage, startX, startY, anchor);
    }

    public final void drawLine(int x1, int y1, int x2, int y2)
    {
        this.graphics.drawLine(x1, y1, x2, y2);
    }

    public final void drawRect(int x, int y, int width, int height)
    {
        this.graphics.drawRect(x, y, width, height);
    }

    public final void drawRegion(Resources2 image, int sx, int sy, int width, int height, int transform, int x, int y, int anchor)
    {
        this.graphics.drawRegion(image.platformImage, sx, sy, width, height, transform, x, y, anchor);
    }

    /**
     * The width argument is ignored; text is always anchored at its top-left corner.
     */
    public final void drawText(String line, int nameX, int y, int width)
    {
        this.graphics.drawString(line, nameX, y, Graphics.TOP | Graphics.LEFT);
    }

    public final void fillRect(int x, int y, int width, int height)
    {
        this.graphics.fillRect(x, y, width, height);
    }

    public final void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
    {
        // The arc arguments are not used; corners are always drawn with 4 px arcs.
        this.graphics.fillRoundRect(x, y, width, height, 4, 4);
    }

    /**
     * Divides the device translation by scale, so with scale 2 a translation of 40 reads as 20.
     */
    public final int getOffsetX()
    {
        return this.graphics.getTranslateX() / scale;
    }

    public final int getOffsetY()
    {
        return this.graphics.getTranslateY() / scale;
    }

    public final void setClip(int startX, int startY, int width, int height)
    {
        this.graphics.setClip(startX, startY, width, height);
    }

    public final void setColor(int rgb)
    {
        this.graphics.setColor(rgb);
    }

    public final void translate(int startY, int bottomBarHeight)
    {
        this.graphics.translate(startY, bottomBarHeight);
    }

    /**
     * The last argument is passed to fillColored as an RGB colour and hides the static scale. The
     * four fills leave a hole from centerX to centerX + border and from centerY to centerY + size;
     * the fifth fills 100 px above y 0.
     */
    public final void drawBorder(int centerX, int centerY, int border, int size, int scale)
    {
        fillColored(0, 0, Game.tiles.cols * 24, centerY, scale);
        fillColored(0, centerY, centerX, Game.tiles.rows * 24 - centerY, scale);
        fillColored(centerX, centerY + size, Game.tiles.cols * 24 - centerX, Game.tiles.rows * 24 - (centerY + size), scale);
        fillColored(centerX + border, centerY, Game.tiles.cols * 24 - (centerX + border), size, scale);
        fillColored(0, -100, Game.tiles.cols * 24, 100, scale);
    }

    /**
     * Changes the current colour, and the colour stays set after the call.
     */
    public final void fillColored(int x, int y, int width, int height, int rgb)
    {
        setColor(rgb);
        fillRect(x, y, width, height);
    }

    public static void clears()
    {
        scale = 0;
    }
}
