/*
 * Holds a position offset, a text label and an array of parts as public fields, set directly by
 * the constructor.
 */
package game11;

public final class Group {
   public short offsetX;
   public short offsetY;
   public String label;
   public ItemStack2[] parts;

   public Group(byte type, short offsetX, short offsetY, String label, ItemStack2[] parts) {
      this.offsetX = offsetX;
      this.offsetY = offsetY;
      this.label = label;
      this.parts = parts;
   }
}
