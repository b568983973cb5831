/*
 * Holds one source rectangle stored as shorts, plus a static table read from a byte array and a
 * helper that draws a whole icon from Resources.store.
 */
package game8;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

// 精灵元数据
public final class SpriteData {
    private static int[][] table;
    public short sourceX;

    public short sourceY;

    public short sourceWidth;

    public short sourceHeight;


    static {
        Static.regClass(70);
        cinitclone();
    }

    public static void cinitclone() {
    }

    public SpriteData(int id, int x, int y, int width, int height) {
        sourceX = (short) x;
        sourceY = (short) y;
        sourceWidth = (short) width;
        sourceHeight = (short) height;
    }

    public SpriteData() {
    }

    /**
     * Reads a short count, capped at 600, then for each entry one unsigned byte and four shorts
     * into a five-int row. If the data runs short, the error is printed and the rows past the
     * failure stay null.
     */
    public static void loadTable(byte[] data) {
        try {
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));

            int count = stream.readShort();

            if (count > 600) {
                count = 600;
            }

            table = new int[count][];

            for (int i = 0; i < count; i++) {
                table[i] = new int[5];

                table[i][0] = stream.readUnsignedByte();
                table[i][1] = stream.readShort();
                table[i][2] = stream.readShort();
                table[i][3] = stream.readShort();
                table[i][4] = stream.readShort();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void draw(GfxContext g, int index, int x, int y, int transform, int anchor) {
        IconRef info;
        // The icon is drawn only when its image loaded, at its full width and height with the
        // given transform and anchor.
        if ((info = Resources.load((short) index, Resources.store, (short) 10000)).image != null) {
            g.drawRegion(info.image, 0, 0, info.width, info.height, transform, x, y, anchor);
        }
    }


    public static void clears() {
        table = null;
    }
}
