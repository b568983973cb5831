/*
 * Holds a Slot array sized by kind: 0 gives 5, 1 gives 20, 2 gives 15, 3 gives 24, and 4 or 5 give
 * 2. Other kinds, and the no-argument constructor, leave slots null. lastTime starts at -1.
 */
package game11;

public final class SlotSet
{
    public Slot[] slots;
    public long lastTime;
    public int state;
    
    public SlotSet() {
        lastTime = -1L;
    }
    
    public SlotSet(final int kind) {
        lastTime = -1L;
        if (kind == 0) {
            slots = new Slot[5];
        }
        if (kind == 2) {
            slots = new Slot[15];
        }
        if (kind == 1) {
            slots = new Slot[20];
        }
        if (kind == 4) {
            slots = new Slot[2];
        }
        if (kind == 5) {
            slots = new Slot[2];
        }
        if (kind == 3) {
            slots = new Slot[24];
        }
    }
}
