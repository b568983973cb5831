/*
 * Holds an item's code and level, three int arrays that start empty rather than null, and a start
 * position that setPosition writes in one call.
 */
package game11;

public final class ItemStats {
  public short code;
  public byte level;
  public int[] slotIds = new int[0];
  public int[] slotCounts = new int[0];
  public int[] slotLevels = new int[0];
  public int startX;
  public int startY;
  public int startZ;

  public ItemStats(short code, byte level) {
    this.code = code;
    this.level = level;
  }

  public final void setPosition(int x, int y, int z) {
    startX = x;
    startY = y;
    startZ = z;
  }
}
