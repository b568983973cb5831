/*
 * Holds one animation frame: firstSet has the front parts (layer 0) and secondSet the rest, as
 * built by EffectPlayer.parseData.
 */
package game8;

public final class FrameSet
{

    public ObjectList firstSet;

    public ObjectList secondSet;

    public FrameSet(ObjectList front, ObjectList back)
    {
        firstSet = new ObjectList();
        secondSet = new ObjectList();
        firstSet = front;
        secondSet = back;
    }
}
