/*
 * Holds five bytes: the constructor's first argument goes into kind, and the next four go into
 * first through fourth in order.
 */
package game10;

public final class ByteTuple {
    public byte first;
    public byte second;
    public byte third;
    public byte fourth;
    public byte kind;

    public ByteTuple(byte byte0, byte byte1, byte byte2, byte byte3, byte byte4) {
        kind = byte0;
        first = byte1;
        second = byte2;
        third = byte3;
        fourth = byte4;
    }
}
