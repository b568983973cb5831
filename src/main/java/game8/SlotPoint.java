/*
 * Holds a short x and y position with a byte slot kind.
 */
package game8;

public final class SlotPoint {
  public short x;
  public short y;
  public byte slotKind;
}
