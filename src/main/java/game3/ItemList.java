/*
 * Holds an array of item slot data and nothing else.
 */
package game3;

public final class ItemList {
    public ItemSlotData[] items;
}
