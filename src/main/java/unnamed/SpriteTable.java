/*
 * Keeps a static table of five-int rows read from a binary blob, and draws sprites fetched from
 * ImageCache. Instances only carry width, height, left and top as shorts.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class SpriteTable
{
    private static int[][] table;
    public short width;
    public short height;
    public short left;
    public short top;
    
    public SpriteTable(final int id, final int width, final int height, final int left, final int top) {
        this.width = (short)width;
        this.height = (short)height;
        this.left = (short)left;
        this.top = (short)top;
    }
    
    public SpriteTable() {
    }
    
    public static void loadTable(final byte[] data) {
        try {
            final DataInputStream dataInputStream;
            short count;
            // The count is a big-endian short capped at 600. Each row is an unsigned byte followed
            // by four signed shorts.
            if ((count = (short)((dataInputStream = new DataInputStream(new ByteArrayInputStream(data))).readShort())) > 600) {
                count = 600;
            }
            final int[][] table = new int[count][];
            // The table is published before the rows are filled, so a read error leaves later rows
            // null. A negative count throws before this, leaving the old table in place.
            SpriteTable.table = table;
            for (int i = 0; i < count; ++i) {
                final int[] row = (SpriteTable.table[i] = new int[5]);
                row[0] = dataInputStream.readUnsignedByte();
                row[1] = dataInputStream.readShort();
                row[2] = dataInputStream.readShort();
                row[3] = dataInputStream.readShort();
                row[4] = dataInputStream.readShort();
            }
        }
        catch (Exception ex) {
            // Errors are only printed, so callers cannot tell that loading failed.
            ex.printStackTrace();
        }
    }
    
    public static void drawSprite(final ScreenGraphics screenGraphics, final int id, final int x, final int y, final int transform, final int anchor) {
        final ImageRef ref;
        // Draws the whole cached image, and only when its image is non-null.
        if ((ref = ImageCache.get((short)id, ImageCache.spriteGroup, (short)10000)).image != null) {
            screenGraphics.drawRegion(ref.image, 0, 0, ref.width, ref.height, transform, x, y, anchor);
        }
    }
    
    public static void clears() {
        SpriteTable.table = null;
    }
    
    static {
        Static.regClass(70);
        cinitclone();
    }
    
    public static void cinitclone() {
    }
}
