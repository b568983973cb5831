/*
 * Holds the two part lists of one animation frame: front parts and back parts.
 */
package game7;

public final class FrameLayers {
	public ObjectList front;
	public ObjectList back;
	public FrameLayers(ObjectList front, ObjectList back) {
		this.front = new ObjectList();
		this.back = new ObjectList();
		this.front = front;
		this.back = back;
	}
	
}
