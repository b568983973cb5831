/*
 * Holds sprite rectangles. A table of them is loaded from a byte record into the static rects, and
 * drawSprite draws whole images fetched from TileTable.
 */
package game.ui;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class SpriteTable {

	private static int[][] rects;

	public short x;

	public short y;

	public short width;

	public short height;

	static {
		Static.regClass(70);
		cinitclone();
	}

	public static void cinitclone() {
	}

	public SpriteTable(int id, int x, int y, int width, int height) {
		this.x = (short) x;
		this.y = (short) y;
		this.width = (short) width;
		this.height = (short) height;
	}

	public SpriteTable() {

	}

	/**
	 * Reads a big-endian short count, capped at 600. Each record is an unsigned byte followed by
	 * four shorts. A short or broken record stops loading and prints the exception, leaving the
	 * rows read so far.
	 */
	public static void loadTable(byte[] rms) {
		try {
			short count = 0;
			DataInputStream is = new DataInputStream(new ByteArrayInputStream(rms));
			count = is.readShort();
			if (count > 600) {
				count = 600;
			}
			rects = new int[count][];
			for (int i1 = 0; i1 < count; i1++) {
				rects[i1] = new int[5];
				rects[i1][0] = is.readUnsignedByte();
				rects[i1][1] = is.readShort();
				rects[i1][2] = is.readShort();
				rects[i1][3] = is.readShort();
				rects[i1][4] = is.readShort();
			}
		} catch (Exception e) {
			(e).printStackTrace();
		}
	}

	/**
	 * Draws the full image stored under idx, or nothing when that entry has no image.
	 */
	public static void drawSprite(ScreenCanvas g, int idx, int x, int y, int width, int align) {
		ImageHolder imgData = TileTable.get((short) idx, TileTable.tiles, (short) 10000);
		if (imgData.image != null) {
			g.drawImageRegion(imgData.image,0,0,imgData.imageWidth,imgData.imageHeight,width,x,y,align);
		}
	}

	public static void clears() {
		rects = null;
	}
}
