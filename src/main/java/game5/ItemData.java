/*
 * Holds an item id and subtype, plus stat, effect and value arrays that start empty, and a
 * position and slot set together.
 */
package game5;

public final class ItemData {
    public short itemId;
    public byte subType;
    /**
     * Start as empty arrays, so readers can iterate them before any data is assigned.
     */
    public int stats[] = {},
    effects[] = {},
    values[] = {};
    public int posX, posY, slot;
    
    public ItemData(short itemId, byte subType) {
        this.itemId = itemId;
        this.subType = subType;
    }

    public final void setPosition(int x, int y, int slot) {
        posX = x;
        posY = y;
        this.slot = slot;
    }
}
