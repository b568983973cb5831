/*
 * Holds an array of Slot sized by kind: 0 gives 5, 1 gives 20, 2 gives 15, 3 gives 24, and 4 and 5
 * give 2 each. Any other kind, and the no-argument constructor, leave slots null; timestamp starts
 * at -1.
 */
package game3;

public final class SlotBank {
    public Slot[] slots;
    public int tier;
    public long timestamp;

    public SlotBank() {
        this.timestamp = -1L;
    }

    public SlotBank(final int kind) {
        this.timestamp = -1L;
        if (kind == 0) {
            this.slots = new Slot[5];
        }
        if (kind == 2) {
            this.slots = new Slot[15];
        }
        if (kind == 1) {
            this.slots = new Slot[20];
        }
        if (kind == 4) {
            this.slots = new Slot[2];
        }
        if (kind == 5) {
            this.slots = new Slot[2];
        }
        if (kind == 3) {
            this.slots = new Slot[24];
        }
    }
}
