/*
 * Stores x, y and z narrowed to short, plus kind and state bytes.
 */
package game3;

public final class FrameEntry {
    public short posZ;
    public short posX;
    public short posY;
    public byte kind;
    public byte state = 0;

    public FrameEntry(int x, int y, int z) {
        posZ = (short) z;
        posX = (short) x;
        posY = (short) y;
    }
}
