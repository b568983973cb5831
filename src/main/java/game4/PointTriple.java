/*
 * Holds three coordinates, narrowed to short by the constructor, plus flag and state bytes.
 */
package game4;

public final class PointTriple {

   public short z;
   public short x;
   public short y;
   public byte flags;
   public byte state = 0;


   public PointTriple(int x, int y, int z) {
      super();
      this.z = (short)z;
      this.x = (short)x;
      this.y = (short)y;
   }
}
