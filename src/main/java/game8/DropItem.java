package game8;

/** A timed item effect dropped on units: item id, icon, duration, and its attribute options. */
public class DropItem {
	public short itemId;
	public short iconId;
	public short typeId;
	public int duration;
	public int value;
	public int owner;
	public int posX;
	public int posY;
	public int delay;
	public boolean ready;
	public ObjectList options = new ObjectList();
	/**
	 * effectList is the same list object as options, so an entry added through either name shows
	 * in both.
	 */
	public ObjectList effectList = options;

	public DropItem(short itemId) {
		this.itemId = itemId;
		this.iconId = itemId;
		this.typeId = itemId;
	}

	/**
	 * One count sets both value and duration.
	 */
	public void setCount(int value) {
		this.value = value;
		this.duration = value;
	}

	/** Marks the drop as taken by the player. */
	public void applyTo(Player player) {
		ready = false;
	}
}
