/*
 * Mutable record of an id and level plus a position (posX, posY, depth) and three int arrays that
 * start empty rather than null. setPosition overwrites all three coordinates together.
 */
package unnamed;

public final class PositionHolder
{
	public short id;
	public byte level;
	public int posX;
	public int posY;
	public int depth;
    public int[] values;
    public int[] counts;
    public int[] extras;

    public PositionHolder(final short id, final byte level) {
    	this.values = new int[0];
        this.counts = new int[0];
        this.extras = new int[0];
        this.id = id;
        this.level = level;
        this.posX = 0;
        this.posY = 0;
        this.depth = 0;
    }

    public final void setPosition(final int posX, final int posY, final int depth) {
        this.posX = posX;
        this.posY = posY;
        this.depth = depth;
    }
}
