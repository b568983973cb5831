package game8;

public final class Slot {
	public short offsetX;
	public short offsetY;
	public String name;
	public ItemEffect[] parts;

	/**
	 * The id is not stored.
	 */
	public Slot(byte id, short ox, short oy, String nm, ItemEffect[] ef) {
		offsetX = ox;
		offsetY = oy;
		name = nm;
		parts = ef;
	}
}
