/*
 * Thin wrapper over a MIDP Graphics instance that forwards each drawing call, unwrapping GameImage
 * objects to their underlying image; the graphics field must be set before any call. It also holds
 * a static scale that converts the translation origin, and a helper that masks the map outside a
 * rectangle.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScreenGraphics {

	public Graphics graphics;
	public static int scale;

	public final void drawImage(GameImage image, int x, int y, int anchor) {
		this.graphics.drawImage(image.image, x, y, anchor);
	}

	public final void drawLine(int x1, int y1, int x2, int y2) {
		this.graphics.drawLine(x1, y1, x2, y2);
	}

	public final void drawRect(int x, int y, int width, int height) {
		this.graphics.drawRect(x, y, width, height);
	}

	/**
	 * transform and anchor take the MIDP constant values and are passed through unchanged.
	 */
	public final void drawRegion(GameImage image, int srcX, int srcY, int width, int height, int transform, int x, int y,
			int anchor) {
		this.graphics.drawRegion(image.image, srcX, srcY, width, height, transform, x, y, anchor);
	}

	public final void drawText(String text, int x, int y, int anchor) {
		// The requested anchor is ignored; text is always drawn anchored at its top-left corner.
		this.graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public final void fillRect(int x, int y, int width, int height) {
		this.graphics.fillRect(x, y, width, height);
	}

	public final void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		this.graphics.fillRoundRect(x, y, width, height, 4, 4);
	}

	/**
	 * Returns the current translation origin divided by scale; scale is 1 after loading and 0
	 * after clears, so cinitclone must run again before these getters are called.
	 */
	public final int getClipX() {
		return this.graphics.getTranslateX() / scale;
	}

	public final int getClipY() {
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

	// 用指定颜色填充地图上该矩形以外的区域
	public final void drawFrame(int x, int y, int width, int height, int color) {
		// The map is cols*24 by rows*24 pixels; the four fills cover above, left of, below and
		// right of the rectangle, and the fifth covers a 100-pixel band above the map's top edge.
		this.fillColorRect(0, 0, Game.map.cols * 24, y, color);
		this.fillColorRect(0, y, x, Game.map.rows * 24 - y, color);
		this.fillColorRect(x, y + height, Game.map.cols * 24 - x, Game.map.rows * 24 - (y + height), color);
		this.fillColorRect(x + width, y, Game.map.cols * 24 - (x + width), height, color);
		this.fillColorRect(0, -100, Game.map.cols * 24, 100, color);
	}

	public final void fillColorRect(int x, int y, int width, int height, int color) {
		// The colour stays set on the wrapped Graphics after the fill.
		this.setColor(color);
		this.fillRect(x, y, width, height);
	}

	public static void clears() {
		scale = 0;
	}

	static {
		Static.regClass(76);
		cinitclone();
	}

	public static void cinitclone() {
		scale = 1;
	}
}
