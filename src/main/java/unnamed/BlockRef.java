/*
 * Stores a block position as three shorts, truncating larger ints, plus flag and state bytes.
 */
package unnamed;

public final class BlockRef {
    public short z;
    public short x;
    public short y;
    public byte flags;
    public byte state;

    public BlockRef(int x, int y, int z) {
        state = 0;
        this.z = (short) z;
        this.x = (short) x;
        this.y = (short) y;
    }
}
