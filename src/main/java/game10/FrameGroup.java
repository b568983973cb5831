/*
 * Pairs the two entry lists of one effect frame: layer-0 entries and the entries of all other
 * layers.
 */
package game10;

public final class FrameGroup {
    public ObjectList attackFrames = new ObjectList();
    public ObjectList hitFrames = new ObjectList();
    public FrameGroup(ObjectList attackFrames2, ObjectList hitFrames2) {
        this.attackFrames = attackFrames2;
        this.hitFrames = hitFrames2;
    }
};
