/*
 * Holds a slot array sized by type code: 0 gives 5, 1 gives 20, 2 gives 15, 3 gives 24, and 4 or 5
 * give 2. Any other code leaves slots null. lastTime starts at -1.
 */
package game10;

public final class SlotGroup {

	public int flags;

	public long lastTime;

	public Slot[] slots;

	public SlotGroup() {
		this.lastTime = -1L;
	}

	public SlotGroup(final int type) {
		this.lastTime = -1L;
		if (type == 0) {
			this.slots = new Slot[5];
		}
		if (type == 2) {
			this.slots = new Slot[15];
		}
		if (type == 1) {
			this.slots = new Slot[20];
		}
		if (type == 4) {
			this.slots = new Slot[2];
		}
		if (type == 5) {
			this.slots = new Slot[2];
		}
		if (type == 3) {
			this.slots = new Slot[24];
		}
	}
}
