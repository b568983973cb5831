/*
 * Holds one effect frame's parts, split into layer-0 parts and all other layers.
 */
package game4;

public final class SkillFrameSet
{
    public ObjectList firstFrames = new ObjectList();

    public ObjectList secondFrames = new ObjectList();


    public SkillFrameSet(ObjectList f1, ObjectList f2)
    {
        firstFrames = f1;
        secondFrames = f2;
    }
}
