/*
 * Holds a fixed-size array of slots whose capacity is chosen by a mode code, plus a count and a
 * timestamp that start at -1.
 */
package game9;

public final class SlotTable
{
  /**
   * The slot array.
   */
  public Slot[] slots;
  
  public int count;
  
  public long lastUpdate = -1L;
  
  public SlotTable() { }
  
  /**
   * Mode 0 gives 5 slots, 1 gives 20, 2 gives 15, 3 gives 24, and 4 or 5 give 2. Any other mode
   * leaves slots null.
   */
  public SlotTable(int mode) {
    if (mode == 0) {
      slots = new Slot[5];
    }
    if (mode == 2) {
      slots = new Slot[15];
    }
    if (mode == 1) {
      slots = new Slot[20];
    }
    if (mode == 4) {
      slots = new Slot[2];
    }
    if (mode == 5) {
      slots = new Slot[2];
    }
    if (mode == 3) {
      slots = new Slot[24];
    }
  }

}
