/*
 * Keeps a static table of records read from a byte array, and draws frames fetched through
 * ImageCache. load reads a short count, capped at 600, then for each record an unsigned byte
 * followed by four shorts into an int[5]. drawFrame does not read the table; it draws the cached
 * image whole, and only when its image is present. clears drops the table.
 */
package game4;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class FrameTable {

	public short x;
	public short y;
	public short width;
	public short height;
	private static int[][] table;

	static {
		Static.regClass(70);
		cinitclone();
	}

	public static void cinitclone() {
	}

	public FrameTable() {
		
	}

	/**
	 * frame is not stored, and the other values are narrowed to short.
	 */
	public FrameTable(int frame, int x, int y, int w, int h) {
		this.x = (short)x;
		this.y = (short)y;
		this.width = (short)w;
		this.height = (short)h;
	}

	public static void load(byte[] data) {
		try {
			DataInputStream io = new DataInputStream(new ByteArrayInputStream(data));
			short length = io.readShort();
			if (length > 600)
				length = 600;
			table = new int[length][];
			for (int i = 0; i < length; ++i) {
				table[i] = new int[5];
				table[i][0] = io.readUnsignedByte();
				table[i][1] = io.readShort();
				table[i][2] = io.readShort();
				table[i][3] = io.readShort();
				table[i][4] = io.readShort();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void drawFrame(ScreenGraphics g, int frame, int x, int y, int trans, int anchor) {
		AnimFrames ai = ImageCache.get((short)frame, ImageCache.fallback, (short)10000);
		if (ai.image != null) {
			g.drawRegion(ai.image, 0, 0, ai.width, ai.height, trans, x, y, anchor);
		}
	}

	public static void clears() {
		FrameTable.table = null;
	}
}
