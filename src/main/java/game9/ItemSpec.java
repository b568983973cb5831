/*
 * Holds an item id, a quantity and a rarity value.
 */
package game9;

public final class ItemSpec {
	public short itemId;   
	public short quantity; 
	public byte rarity;
}
