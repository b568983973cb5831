/*
 * Holds a label, a grid column and row, and an array of slot entries, all stored as given.
 */
package game6;

public final class Skill {
   public String label;
   public short row;
   public SlotEntry[] parts;
   public short col;

   public Skill(byte type, short col, short row, String label, SlotEntry[] parts) {
      this.col = col;
      this.row = row;
      this.label = label;
      this.parts = parts;
   }
}
