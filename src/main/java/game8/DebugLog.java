package game8;

/** Debug capture of received data: an entry (key + bytes) and the static lists it is kept in. */
public class DebugLog {
	public static ObjectList log = new ObjectList();
	public static ObjectList queue = new ObjectList();
	public static ObjectList logger = new ObjectList();
	public static DebugLog sink = new DebugLog(null, null);
	public String key;
	public byte[] data;

	/**
	 * The short id becomes its decimal text as the key, so id 12 gives the key "12".
	 */
	public DebugLog(short id, byte[] data) {
		this(String.valueOf(id), data);
	}

	public DebugLog(String key, byte[] data) {
		this.key = key;
		this.data = data;
	}

	/**
	 * Adds the given entry to the static logger list; this instance's own key and data are not
	 * touched.
	 */
	public void write(DebugLog entry) {
		logger.add(entry);
	}
}
