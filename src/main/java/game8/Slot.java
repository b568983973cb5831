/*
 * Plain holder for a named slot: a position offset plus its array of item effects, stored as
 * passed.
 */
package game8;

public final class Slot {
	public short offsetX;
	public short offsetY;
	public String name;
	public ItemEffect[] parts;

	public Slot(byte id, short x, short y, String slotName, ItemEffect[] slotParts) {
		offsetX = x;
		offsetY = y;
		name = slotName;
		parts = slotParts;
	}
}
