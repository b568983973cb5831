package game8;

/** A skill or item use request: what is used, on which target, with its timing and costs. */
public class ItemStack {
	public short itemId;
	public short id;
	public byte type;
	public byte kind;
	public boolean altType;
	public boolean flag;
	public boolean locked;
	public int range;
	public short effectId;
	public short subId;
	public short cooldownId;
	public short duration;
	public short animation;
	public int cooldown;
	public int direction;
	public int durability;
	public int hitCount;
	public int instanceId;
	public int level;
	public int mpCost;
	public int power;
	public int slot;
	public int upgrade;
	public int posX;
	public int posY;
	public int targetX;
	public int targetY;
	public int x;
	public int y;
	public long startTime;
	public ObjectList targets;

	/** A hotkey slot's stack is made as (skill template id, -1); Player.useSlot reads that id as skillId. */
	public ItemStack(short itemId, short id) {
		this.itemId = itemId;
		// skillId mirrors itemId, widened from short, for Player.useSlot.
		this.skillId = itemId;
		this.id = id;
	}

	public void setEffect(byte type, short effectId, short subId) {
		// setEffect and init both set effectId; the later call wins.
		this.type = type;
		this.effectId = effectId;
		this.subId = subId;
	}

	public void init(byte kind, short effectId, short duration) {
		this.kind = kind;
		this.effectId = effectId;
		this.duration = duration;
	}

	public void setValues(short cooldownId, short duration, ObjectList targets, byte type) {
		this.cooldownId = cooldownId;
		this.duration = duration;
		// The list is kept by reference, so later changes to it show here.
		this.targets = targets;
		this.type = type;
	}

	/** Starts the use timer (the Animator reads startTime 0 as "not yet used"). */
	public void markUsed() {
		// Milliseconds since the epoch, so never 0 once set.
		startTime = System.currentTimeMillis();
	}
	public int modifier;
	public int skillId;
	public int skillLevel;
}
