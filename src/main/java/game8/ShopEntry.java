package game8;

/**
 * A named item of domain 5 (PacketHandler.readBuffData). It keeps only
 * the id (as templateId, which MainItem.findItem matches) and the name.
 */
public final class ShopEntry extends MainItem {
	public ShopEntry(byte category, short id, String name) {
		super(category, id, (short) -1, name, (byte) 0);
	}
}
