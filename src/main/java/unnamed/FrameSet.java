/*
 * Holds one animation frame as two part lists, which SpriteAnimation draws in separate passes.
 */
package unnamed;

public final class FrameSet {

    public ObjectList frames = new ObjectList();
    public ObjectList altFrames = new ObjectList(); 
    
    public FrameSet( ObjectList frames, ObjectList altFrames) {
        this.frames = frames;
        this.altFrames = altFrames;
    }

}
