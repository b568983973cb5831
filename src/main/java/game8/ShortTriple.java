/*
 * Three short coordinates, each constructor int cast to 16 bits, plus flag and state bytes.
 */
package game8;

public final class ShortTriple {
    public short zPos;
    public short xPos;
    public short yPos;
    public byte flag;
    public byte state = 0;

    public ShortTriple(int x, int y, int z) {
        zPos = (short) z;
        xPos = (short) x;
        yPos = (short) y;
    }
}
