/*
 * Plain holder for a width, a height and a flags byte, with no behavior.
 */
package game5;

public final class Descriptor {
    public short width;
    public short height;
    public byte flags;
}
