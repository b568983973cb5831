/*
 * Holds a fixed array of Slot references whose length depends on a kind code, along with a count
 * and a timestamp that starts at -1. Kind 0 gives 5 slots, 1 gives 20, 2 gives 15, 3 gives 24, and
 * 4 and 5 give 2 each. Any other code, or the no-argument constructor, leaves slots null, and the
 * array entries start null.
 */
package game.ui;

public final class SlotSet {

    public int count;

    public long timestamp;

    public Slot[] slots;

    public SlotSet() {
        this.timestamp = -1L;
    }

    public SlotSet(final int n) {
        this.timestamp = -1L;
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
