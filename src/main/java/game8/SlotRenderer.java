package game8;

/** An item slot entry (kind, quantity, item id, tag, colour) and the drawing of an item slot icon. */
public class SlotRenderer {
	public byte kind;
	public short qty;
	public short itemId;
	public String tag;
	public byte color;

	public SlotRenderer(byte kind, short qty, short itemId, String tag, byte color) {
		this.kind = kind;
		this.qty = qty;
		this.itemId = itemId;
		this.tag = tag;
		this.color = color;
	}

	/** Draws the icon of item id in a slot at x,y; a negative or zero id draws the empty slot. */
	public static void drawIcon(GfxContext g, short itemId, int slot, int x, int y, int anchor, int flags) {
		// find is called only for positive ids. Any other id, an id not found, or an icon without
		// an image draws nothing.
		IconRef icon;
		if (itemId > 0 && (icon = ItemRegistry.find(itemId)) != null && icon.image != null) {
			g.drawImage(icon.image, x, y, 3);
		}
	}
}
