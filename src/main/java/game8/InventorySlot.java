package game8;

/** A skill-bar slot: holds a skill use (stack) or an item. */
public class InventorySlot {
	public ItemStack stack;
	public MainItem item;
	public int level;

	/**
	 * A slot holds a stack or an item, never both: each setter clears the other.
	 */
	public void assign(ItemStack stack, int level) {
		this.stack = stack;
		this.item = null;
		this.level = level;
	}

	/**
	 * level is left as it was.
	 */
	public void assignItem(MainItem item) {
		this.item = item;
		this.stack = null;
	}
	public static void place(MainItem item) { }
}
