/*
 * FrameData holds one named entry: an origin point and its array of SkillEffect2 frames.
 */
package game4;

public final class FrameData {
    public short originX;
    public short originY;
    public String label;
    public SkillEffect2[] frames;

    public FrameData(final byte category, final short originX, final short originY, final String label, final SkillEffect2[] frames) {
        this.originX = originX;
        this.originY = originY;
        this.label = label;
        this.frames = frames;
    }
}
