/*
 * Holds a slot array whose length depends on the table type, with timestamp starting at -1.
 */
package game4;

/**
 * The SlotTable. Its slot count depends on the table type.
 */
public final class SlotTable {
	public long timestamp = -1L;
	public Slot[] slots;
	public int flags;

	public SlotTable() {
	}

	/**
	 * Types 0 to 5 give 5, 20, 15, 24, 2 and 2 slots; any other type leaves slots null.
	 */
	public SlotTable(int slotType) {
		if (slotType == 0) {
			this.slots = new Slot[5];
		}

		if (slotType == 2) {
			this.slots = new Slot[15];
		}

		if (slotType == 1) {
			this.slots = new Slot[20];
		}

		if (slotType == 4) {
			this.slots = new Slot[2];
		}

		if (slotType == 5) {
			this.slots = new Slot[2];
		}

		if (slotType == 3) {
			this.slots = new Slot[24];
		}
	}
}
