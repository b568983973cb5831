/*
 * Plain holder for five public bytes (kind, start, end, step, velX), each set once by the
 * constructor.
 */
package game4;

public final class ByteRange {
   public byte start;
   public byte end;
   public byte step;
   public byte velX;
   public byte kind;

   public ByteRange(byte type, byte start, byte end, byte step, byte velX) {
      this.kind = type;
      this.start = start;
      this.end = end;
      this.step = step;
      this.velX = velX;
   }
}
