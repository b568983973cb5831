/*
 * Holds a position as three shorts plus type and flag bytes; the constructor narrows int
 * coordinates to short.
 */
package game7;

public final class FrameEntry
{
	public short z;

	public short x;

	public short y;

	public byte type;

	public byte flag = 0;

	public FrameEntry(int posX, int posY, int posZ)
	{
		z = (short) posZ;

		x = (short) posX;

		y = (short) posY;
	}
}
