/*
 * Plain mutable record holding a short id, a short count and a byte of flags.
 */
package game10;

public final class ItemRecord {

    public short id;
    public short count;
    public byte flags;
}
