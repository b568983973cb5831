/*
 * Stores a point as three shorts; the constructor narrows int coordinates to short, so values
 * outside the short range wrap.
 */
package game11;

public final class Vertex3 {
    public short z;
    public short x;
    public short y;
    public byte flag;
    public byte mode = 0;

    public Vertex3(int x, int y, int z) {
        this.z = (short) z;
        this.x = (short) x;
        this.y = (short) y;
    }
}
