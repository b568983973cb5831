/*
 * Grid cell record whose constructor stores its third argument in layer, leaving flags unset.
 */
package game10;

public final class FrameEntry {
    public short layer;
    public short column;
    public short row;
    public byte flags;
    public byte state = 0;

    public FrameEntry(int col, int r, int flg)
    {
        layer = (short)flg;
        column = (short)col;
        row = (short)r;
    }
}
