/*
 * Holds a frame number with its width, height and x/y offset, each a byte, copied unchanged by the
 * constructor.
 */
package game.ui;

public final class FrameInfo {

	public byte width;

	public byte height;

	public byte offsetX;

	public byte offsetY;

	public byte frame;

	public FrameInfo(byte frame, byte width, byte height, byte offsetX, byte offsetY) {
		this.frame = frame;
		this.width = width;
		this.height = height;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}
}
