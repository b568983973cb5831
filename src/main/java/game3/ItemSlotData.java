/*
 * Plain holder pairing a level and amount with a category byte.
 */
package game3;

public final class ItemSlotData {
    public short level;
    public short amount;
    public byte category;
}
