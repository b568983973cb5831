/*
 * Loads a static table of five-int rows from a byte array and draws icons from the Resources
 * sheet; instances only hold a sprite id, an origin and a duration.
 */
package game6;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class DataTable {
    private static int[][] rows;
    public short spriteId;
    public short originX;
    public short originY;
    public short duration;

    static {
        Static.regClass(70);
        cinitclone();
    }

    public static void cinitclone() {
    }

    /**
     * The first argument is not stored.
     */
    public DataTable(final int n, final int n2, final int n3, final int n4, final int n5) {
        this.spriteId = (short)n2;
        this.originX = (short)n3;
        this.originY = (short)n4;
        this.duration = (short)n5;
    }

    public DataTable() {
    }

    /**
     * Format: a big-endian short row count, capped at 600, then one unsigned byte and four signed
     * shorts per row. A read failure is printed and leaves rows allocated, with the unread rows
     * null.
     */
    public static void loadTable(final byte[] array) {
        try {
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(array));
            short short1;
            if ((short1 = dataInputStream.readShort()) > 600) {
                short1 = 600;
            }
            DataTable.rows = new int[short1][];
            for (int i = 0; i < short1; ++i) {
                (DataTable.rows[i] = new int[5])[0] = dataInputStream.readUnsignedByte();
                DataTable.rows[i][1] = dataInputStream.readShort();
                DataTable.rows[i][2] = dataInputStream.readShort();
                DataTable.rows[i][3] = dataInputStream.readShort();
                DataTable.rows[i][4] = dataInputStream.readShort();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws the whole icon n at (n2, n3), passing n4 and n5 through, and draws nothing when the
     * icon has no image.
     */
    public static void drawSprite(final PaintContext paintContext, final int n, final int n2, final int n3, final int n4, final int n5) {
        final IconRef icon;
        if ((icon = Resources.getIcon((short)n, Resources.sheet, (short)10000)).image != null) {
            paintContext.drawRegion(icon.image, 0, 0, icon.width, icon.height, n4, n2, n3, n5);
        }
    }
    
    public static void clears() {
    	DataTable.rows = null;
    }
}
