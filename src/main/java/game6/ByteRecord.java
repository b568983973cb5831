/*
 * Mutable holder of five bytes (a kind, an x and y offset, flags and a count), all set together by
 * the constructor.
 */
package game6;

public final class ByteRecord {
    public byte offsetX;
    public byte offsetY;
    public byte flags;
    public byte count;
    public byte kind;

    public ByteRecord(final byte kind, final byte offsetX, final byte offsetY, final byte flags, final byte count) {
        this.kind = kind;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.flags = flags;
        this.count = count;
    }
}
