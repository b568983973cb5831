/*
 * Holds a count, a timestamp starting at -1 and a slot array sized by a type code. Codes 0 to 5
 * give 5, 20, 15, 24, 2 and 2 slots; any other code, or the no-argument constructor, leaves slots
 * null.
 */
package unnamed;

public final class SlotBank {
	public int count;
	public long lastTime;
	public Slot[] slots;

	public SlotBank() {
		this.lastTime = -1L;
	}

	public SlotBank(final int n) {
		this.lastTime = -1L;
		if (n == 0) {
			this.slots = new Slot[5];
		}
		if (n == 2) {
			this.slots = new Slot[15];
		}
		if (n == 1) {
			this.slots = new Slot[20];
		}
		if (n == 4) {
			this.slots = new Slot[2];
		}
		if (n == 5) {
			this.slots = new Slot[2];
		}
		if (n == 3) {
			this.slots = new Slot[24];
		}
	}
}
