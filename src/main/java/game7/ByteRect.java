/*
 * Holds a kind code and a rectangle given as minimum and maximum X and Y, each in a signed byte.
 */
package game7;

public final class ByteRect {
   public byte kind;
   public byte minX;
   public byte maxX;
   public byte minY;
   public byte maxY;

   public ByteRect(byte kind, byte minX, byte maxX, byte minY, byte maxY) {
      this.kind = kind;
      this.minX = minX;
      this.maxX = maxX;
      this.minY = minY;
      this.maxY = maxY;
   }
}
