/*
 * Holds a tile position as three shorts, plus flag and state bytes; constructor values outside the
 * short range wrap.
 */
package game6;

public final class FrameEntry {
	   public short tileZ;
	   public short tileX;
	   public short tileY;
	   public byte flags;
	   public byte state = 0;

	   public FrameEntry(int x, int y, int z) {
	      this.tileZ = (short)z;
	      this.tileX = (short)x;
	      this.tileY = (short)y;
	   }
	}
