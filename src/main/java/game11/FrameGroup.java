/*
 * Holds one animation frame's parts, split into a front list and a back list.
 */
package game11;

public final class FrameGroup {
	public ObjectList backFrames;
	public ObjectList frontFrames;

	public FrameGroup(ObjectList front, ObjectList back) {
		backFrames = new ObjectList();
		frontFrames = new ObjectList();
		frontFrames = front;
		backFrames = back;
	}
}
