package game8;

/** One sprite part of a frame: position, source segment/key, flip and layer. */
public class FramePart {
	public short x;
	public short y;
	public byte segment;
	public byte flip;
	public byte layer;
	public int key;
	public int offsetX;
	public int offsetY;

	public FramePart(short x, short y, byte segment) {
		this.x = x;
		this.y = y;
		this.segment = segment;
		// key and the offsets start as copies of segment and position; changing one later does not
		// change the other.
		this.key = segment;
		this.offsetX = x;
		this.offsetY = y;
	}
}
