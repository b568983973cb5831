/*
 * Painter is a thin wrapper that forwards drawing calls to a MIDP Graphics. The graphics field
 * must be set before any call. scale divides the translation origin reported by getOriginX and
 * getOriginY; the static initializer sets it to 1.
 */
package game11;

import javax.microedition.lcdui.Graphics;

public final class Painter
{
  public final void setColor(int col)
  {
    graphics.setColor(col);
  }
  
  public final int getOriginX()
  {
    return graphics.getTranslateX() / scale;
  }
  
  public final int getOriginY()
  {
    return graphics.getTranslateY() / scale;
  }
  
  public final void translate(int a_x, int a_y)
  {
    graphics.translate(a_x, a_y);
  }
  
  public final void setClipRect(int x, int y, int w, int h)
  {
    graphics.setClip(x, y, w, h);
  }
  
  public final void drawImage(ImageLoader img, int x, int y, int anchor)
  {
    graphics.drawImage(img.image, x, y, anchor);
  }
  
  public final void drawLine(int x1, int y1, int x2, int y2)
  {
    graphics.drawLine(x1, y1, x2, y2);
  }
  
  public final void drawRegion(ImageLoader img, int srcX, int srcY, int w, int h, int transform, int x, int y, int anchor)
  {
    graphics.drawRegion(img.image, srcX, srcY, w, h, transform, x, y, anchor);
  }
  
  public final void drawText(String text, int x, int y, int anchor)
  {
    // The anchor argument is ignored; text is always drawn anchored at its top-left corner.
    graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
  }
  
  public final void drawRect(int x, int y, int w, int h)
  {
      graphics.drawRect(x, y, w, h);
  }
  
  /**
   * arcW and arcH are ignored, and the corners always use a 4-pixel arc.
   */
  public final void fillRoundRect(int x, int y, int w, int h, int arcW, int arcH)
  {
    graphics.fillRoundRect(x, y, w, h, 4, 4);
  }
  
  public final void fillRect(int x, int y, int w, int h)
  {
    graphics.fillRect(x, y, w, h);
  }
  
  /**
   * Fills the map area, cols*24 by rows*24 pixels, outside the rectangle (x, y, w, h) with col.
   * The four strips lie above, left, below and right of the rectangle. A further 100-pixel band is
   * filled above the map top, at negative y.
   */
  public final void fillFrameBorder(int x, int y, int w, int h, int col)
  {
    fillColoredRect(0, 0, GameState.mapData.cols * 24, y, col);
    fillColoredRect(0, y, x, GameState.mapData.rows * 24 - y, col);
    fillColoredRect(x, y + h, GameState.mapData.cols * 24 - x, GameState.mapData.rows * 24 - (y + h), col);
    fillColoredRect(x + w, y, GameState.mapData.cols * 24 - (x + w), h, col);
    fillColoredRect(0, -100, GameState.mapData.cols * 24, 100, col);
  }
  
  public final void fillColoredRect(int x, int y, int w, int h, int col)
  {
    setColor(col);
    fillRect(x, y, w, h);
  }
  
  public static void clears()
  {
    scale = 0;
  }
  
  public static void cinitclone()
  {
    scale = 1;
  }
  
  static
  {
    Static.regClass(76);
    cinitclone();
  }
  
  public Graphics graphics;
  public static int scale;
}
