/*
 * Stores a position as three shorts, cutting the int arguments down to 16 bits.
 */
package game.ui;

public final class FrameRecord {

    public short z;
    public short x;
    public short y;
    public byte shape;
    public byte flags = 0;

    public FrameRecord(int _x, int _y, int _z) {
        this.z = (short)_z;
        this.x = (short)_x;
        this.y = (short)_y;
    }

}
