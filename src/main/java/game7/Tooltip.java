/*
 * Describes one line of item text: either an item type's name followed by its formatted value, or
 * a fixed label when the label constructor is used, which forces index to -1. The KIND constants
 * are set by cinitclone() in the static initializer and zeroed by clears().
 */
package game7;

public final class Tooltip {
	
	public int index;
	public int value;
	public static byte KIND_FIRST;
	public static byte KIND_THIRD;
	public static byte KIND_SECOND;
	public static byte KIND_FOURTH;
	public static byte KIND_FIFTH;
	public byte kind;
	public String label = "";
	public byte slot = -1;
	
	static {
		Static.regClass(92);
		cinitclone();
	}
	
	public static void cinitclone() {
		KIND_FIRST = -100;
		KIND_SECOND = -99;
		KIND_THIRD = -98;
		KIND_FOURTH = 100;
		KIND_FIFTH = 101;
	}
	
	public Tooltip(int index, int value, byte kind, byte slot) {
		this.index = index;
		this.value = value;
		this.kind = kind;
		this.slot = slot;
	}
	
	
	/**
	 * The index argument is ignored here; index -1 makes getDisplayName() return the label.
	 */
	public Tooltip(int index, int value, String label, byte kind, byte slot) {
		this.label = label;
		this.index = -1;
		this.value = value;
		this.kind = kind;
		this.slot = slot;
	}
	
	
	/**
	 * A negative index returns the label; otherwise index has to be valid in Item.itemTypes.
	 */
	public final String getDisplayName() {
		if (index < 0) {
			return label;
		}
		String name = Item.itemTypes[index].name + " ";
		return name + Item.formatValue(value, Item.itemTypes[index].format);
	}
	
	
	public static void clears() {
		Tooltip.KIND_FIRST = 0;
		Tooltip.KIND_SECOND = 0;
		Tooltip.KIND_THIRD = 0;
		Tooltip.KIND_FOURTH = 0;
		Tooltip.KIND_FIFTH = 0;
	}
}
