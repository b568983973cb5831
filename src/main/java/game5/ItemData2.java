/*
 * Plain holder for an item's code, level, name and ItemSlot2 array, all public and assigned as
 * passed.
 */
package game5;

/**
 * 物品数据
 */
public final class ItemData2 {
    public short code;
    public short level;
    public String name;
    public ItemSlot2[] items;

    public ItemData2(byte kind, short code, short level, String name, ItemSlot2[] items) {
        this.code = code;
        this.level = level;
        this.name = name;
        this.items = items;
    }
}
