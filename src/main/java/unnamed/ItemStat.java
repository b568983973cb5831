/*
 * Plain holder of an item id, a count and a level.
 */
package unnamed;

public final class ItemStat {
	public short itemId;
	public short count;
	public byte level;
}
