package game8;

/** A sequence of frame numbers, or (in an Animation) the parts that make one frame. */
public class FrameSequence {
	/**
	 * frames starts empty, never null, while entries starts null.
	 */
	public short[] frames = new short[0];
	public FramePart[] entries;
}
