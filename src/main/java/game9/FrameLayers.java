/*
 * Pairs the two cell lists of one animation frame: the primary layer and the secondary layer.
 */
package game9;

public final class FrameLayers {
    public ObjectList primaryFrames = new ObjectList();
    public ObjectList secondaryFrames = new ObjectList();

    public FrameLayers(ObjectList primaryFrames, ObjectList secondaryFrames) {
        this.primaryFrames = primaryFrames;
        this.secondaryFrames = secondaryFrames;
    }
}
