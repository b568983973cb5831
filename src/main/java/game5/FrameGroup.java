/*
 * Holds one animation group's parts, split into a base list and an overlay list drawn separately.
 */
package game5;

public final class FrameGroup {
    public ObjectList drawParts = new ObjectList();
    public ObjectList overlayParts = new ObjectList();

    public FrameGroup(ObjectList drawParts, ObjectList overlayParts) {
        this.drawParts = drawParts;
        this.overlayParts = overlayParts;
    }
}
