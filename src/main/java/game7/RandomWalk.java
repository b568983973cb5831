/*
 * Makes offset bob: at rest, one step in 50 starts a jump at velocity minus randomIntInRange(2,
 * 4), which grows by one per step until offset turns positive and snaps back to 0.
 */
package game7;

public final class RandomWalk
{
    public int offset;
    private boolean moving;
    private int velocity;

    public RandomWalk()
    {
        moving = false;
    }

    public final void step()
    {
        if(offset == 0)
        {
            if(MathUtil.nextIntBelow(50) == 0)
            {
                velocity = -MathUtil.randomIntInRange(2, 4);
                moving = true;
            }
        } else
        if(offset > 0)
        {
            moving = false;
            velocity = 0;
            offset = 0;
        }
        if(moving || offset != 0)
            offset += velocity;
        velocity++;
    }
}
