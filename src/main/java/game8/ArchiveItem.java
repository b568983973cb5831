package game8;

/** A daily-archive entry: name, description, progress count/maxCount, reward item and state. */
public class ArchiveItem {
	public static final byte STATE_PLAY = 0;
	public static final byte STATE_CLAIM = 1;
	public static final byte STATE_LOCKED = 2;
	public String name;
	public String description;
	public int count;
	public int maxCount;
	public short itemId;
	public byte state;
	public int quantity;
	public int cycleTicks;

	public ArchiveItem(String name, String description, int count, int maxCount, short itemId, byte state) {
		this.name = name;
		this.description = description;
		this.count = count;
		this.maxCount = maxCount;
		this.itemId = itemId;
		this.state = state;
		// Quantity starts equal to count; cycleTicks is not set here and starts at 0.
		this.quantity = count;
	}
}
