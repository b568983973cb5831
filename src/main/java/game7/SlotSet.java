/*
 * Holds a fixed-size Slot array whose length follows the type: 0 gives 5, 1 gives 20, 2 gives 15,
 * 3 gives 24, and 4 or 5 give 2. Any other type leaves entries null. count starts at 0 and
 * timestamp at -1.
 */
package game7;

public final class SlotSet {
    public int count = 0;
    public Slot[] entries;
    public long timestamp = -1L;

    public SlotSet() {
    }

    public SlotSet(final int type) {
        if (type == 0) {
            this.entries = new Slot[5];
        }
        if (type == 2) {
            this.entries = new Slot[15];
        }
        if (type == 1) {
            this.entries = new Slot[20];
        }
        if (type == 4) {
            this.entries = new Slot[2];
        }
        if (type == 5) {
            this.entries = new Slot[2];
        }
        if (type == 3) {
            this.entries = new Slot[24];
        }
    }
}
