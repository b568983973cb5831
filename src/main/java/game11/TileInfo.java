/*
 * Source-rectangle record for a tile, plus a static table read from a byte array. loadTable reads
 * a short count, limited to 600, then for each entry one unsigned byte and four shorts into a
 * five-int row. A read error is printed and leaves the rows after it null. drawFrame draws the
 * whole image of the icon Flags.lookup returns for an id and does not use the table; clears
 * releases the table.
 */
package game11;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class TileInfo {

    private static int[][] table;
    public short srcX;
    public short srcY;
    public short srcWidth;
    public short srcHeight;

    static {
        Static.regClass(70);
        initStatics();
    }
    
    public static void initStatics() {
    }

    public TileInfo(int id, int x, int y, int width, int height) {
        this.srcX = ((short) x);
        this.srcY = ((short) y);
        this.srcWidth = ((short) width);
        this.srcHeight = ((short) height);
    }

    public TileInfo() {
    }

    public static void loadTable(byte[] data) {
        try {
            DataInputStream stream;
            short count;
            // A count of 700 still builds only 600 rows, and the stream is read no further.
            if ((count = (stream = new DataInputStream(new ByteArrayInputStream(data))).readShort()) > 600) {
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

    public static void drawFrame(Painter painter, int id, int x, int y, int transform, int anchor) {
        IconImage icon;
        // Nothing is drawn when the icon has no image; otherwise its full width and height are
        // drawn with the given transform and anchor.
        if ((icon = Flags.lookup((short) id, Flags.defaultSet, (short) 10000)).image != null) {
            painter.drawRegion(icon.image, 0, 0, icon.width, icon.height, transform, x, y, anchor);
        }
    }

    public static void clears() {
        table = (int[][]) null;
    }
}
