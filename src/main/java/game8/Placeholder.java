/*
 * Empty class; neither constructor stores its arguments or keeps any state.
 */
package game8;

public final class Placeholder
{

    public Placeholder()
    {
    }

    public Placeholder(int p1, int p2)
    {
    }
}
