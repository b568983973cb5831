/*
 * A static table loaded from a byte array: a row count capped at 600, then one unsigned byte and
 * four shorts for each row. Instances only hold four coordinates from the constructor, whose id is
 * ignored. drawSprite loads an image through Display and draws all of it.
 */
package game10;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class StatTable {
    private static int[][] table;
    public short startX;
    public short startY;
    public short endX;
    public short endY;

    static {
        Static.regClass(70);
        cinitclone();
    }

    public static void cinitclone() {
    }

    public StatTable(int id, int x, int y, int x0, int y0) {
        startX = (short) x;
        startY = (short) y;
        endX = (short) x0;
        endY = (short) y0;
    }

    public StatTable() {
    }

    public static void loadTable(byte[] array) {
        try {
            final DataInputStream in = new DataInputStream(new ByteArrayInputStream(array));
            short short1;
            // The count is a signed short, so a negative value makes the array allocation throw;
            // the catch prints the error, and table is left as it was.
            if ((short1 = in.readShort()) > 600) {
                short1 = 600;
            }
            StatTable.table = new int[short1][];
            for (int i = 0; i < short1; ++i) {
                StatTable.table[i] = new int[5];
                StatTable.table[i][0] = in.readUnsignedByte();
                StatTable.table[i][1] = in.readShort();
                StatTable.table[i][2] = in.readShort();
                StatTable.table[i][3] = in.readShort();
                // If the data ends early, the catch stops loading and leaves the remaining rows
                // null.
                StatTable.table[i][4] = in.readShort();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void drawSprite(final Painter painter, final int n, final int n2, final int n3, final int n4, final int n5) {
        final LoadResult loadResult;
        // Draws only when the image loaded, using the whole image from its top-left corner.
        if ((loadResult = Display.loadImage((short) n, Display.defaultScale, (short) 10000)).image != null) {
            painter.drawRegion(loadResult.image, 0, 0, loadResult.width, loadResult.height, n4, n2, n3, n5);
        }
    }

    public static void clears() {
        table = null;
    }
}
