/*
 * Holds an item id, a count and a flags byte.
 */
package game.ui;

public final class ItemRef
{

    public short itemId;
    public short count;
    public byte flags;

}
