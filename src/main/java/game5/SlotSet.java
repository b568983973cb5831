/*
 * Sizes the slot array by kind: 0 gives 5, 1 gives 20, 2 gives 15, 3 gives 24, and 4 or 5 give 2;
 * any other kind leaves slots null.
 */
package game5;

public final class SlotSet {

    public int flags;
    public long timestamp = -1L;
    public Slot[] slots;

    public SlotSet() {
    }

    public SlotSet(int kind) {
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
