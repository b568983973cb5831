/*
 * Stores one frame's source rectangle, plus static helpers that share frameData. loadFrames parses
 * a byte table into five-int records, and drawFrame draws a whole frame image fetched from
 * Animator.
 */
package game3;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class FrameTable {

    private static int[][] frameData;

    public short sourceX;
    public short sourceY;
    public short frameWidth;
    public short frameHeight;

    static {
        Static.regClass(70);
        cinitclone();
    }

    public static void cinitclone()
    {
    }
    
    /**
     * The first argument is not stored.
     */
    public FrameTable(final int n, final int n2, final int n3, final int n4, final int n5) {
        this.sourceX = (short)n2;
        this.sourceY = (short)n3;
        this.frameWidth = (short)n4;
        this.frameHeight = (short)n5;
    }

    public FrameTable() {
    }

    /**
     * Layout: a short count, then per record one unsigned byte and four shorts. A count of 700
     * reads only 600 records. A negative count throws, and the exception is printed with frameData
     * left as it was; a short stream keeps the partly filled table.
     */
    public static void loadFrames(final byte[] b) {
        try {
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(b));
            int n = dataInputStream.readShort();
            if (n > 600) {
                n = 600;
            }
            FrameTable.frameData = new int[n][];
            for (int i = 0; i < n; ++i) {
                FrameTable.frameData[i] = new int[5];
                FrameTable.frameData[i][0] = dataInputStream.readUnsignedByte();
                FrameTable.frameData[i][1] = dataInputStream.readShort();
                FrameTable.frameData[i][2] = dataInputStream.readShort();
                FrameTable.frameData[i][3] = dataInputStream.readShort();
                FrameTable.frameData[i][4] = dataInputStream.readShort();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * n is the frame id; nothing is drawn when that frame has no image.
     */
    public static void drawFrame(final Graphics2 c, final int n, final int n2, final int n3, final int n4, final int n5) {
        final Frame frame = Animator.getFrame((short)n, Animator.defaultBank, (short)10000);
        if (frame.image != null) {
            c.drawRegion(frame.image, 0, 0, frame.width, frame.height, n4, n2, n3, n5);
        }
    }

    public static void clears() {
        FrameTable.frameData = null;
    }

}
