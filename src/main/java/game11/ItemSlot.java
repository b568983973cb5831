/*
 * Holds one item's id, quality and level as plain public fields, with no behaviour.
 */
package game11;

public final class ItemSlot
{
    public short itemId;
    public byte quality;
    public short level;
}
