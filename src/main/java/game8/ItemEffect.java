package game8;

/** An attribute line: template (name, format) or a value (kind/type, value) applied to an item. */
public class ItemEffect {
	public String label;
	public String name;
	public byte format;
	public byte valueType;
	public byte defaultKind;
	public byte type;
	public byte kind;
	public int value;
	public int extra;
	public int category;
	public int index;
	public int attrId;
	public int attrValue;
	public int attrExtra;

	/** Template: label, value format, default kind. */
	public ItemEffect(String label, byte format, byte defaultKind) {
		// name and valueType copy label and format.
		this.label = label;
		this.name = label;
		this.format = format;
		this.valueType = format;
		this.defaultKind = defaultKind;
	}

	public ItemEffect(byte kind, int value) {
		// Category 0.
		this(kind, value, 0);
	}

	/**
	 * The kind is stored under several names; the byte fields keep only its low 8 bits, index and
	 * attrId the full int.
	 */
	public ItemEffect(int kind, int value, int category) {
		this.kind = (byte) kind;
		this.type = (byte) kind;
		this.index = kind;
		this.attrId = kind;
		this.value = value;
		this.attrValue = value;
		this.category = category;
		this.extra = category;
		this.attrExtra = category;
	}
	public int amount;
}
