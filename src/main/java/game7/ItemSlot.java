/*
 * A plain holder for an item's id, count and index.
 */
package game7;

public final class ItemSlot {
    public int count;
    public int index;
    public int itemId;

    public ItemSlot(int itemId, String label, int count, int index) {
        this.itemId = itemId;
        this.count = count;
        this.index = index;
    }
}
