/*
 * Holds a skill's code and level, three int arrays that start empty rather than null, and a
 * position and depth that setPosition sets together.
 */
package game7;

public final class SkillData
{

    public short code;

    public byte level;

    public int posX;

    public int posY;

    public int depth;

    public int ids[];

    public int counts[];

    public int values[];

    public SkillData(short code, byte level)
    {
        ids = new int[0];
        counts = new int[0];
        values = new int[0];
        this.code = code;
        this.level = level;
    }

    public final void setPosition(int x, int y, int size)
    {
        posX = x;
        posY = y;
        depth = size;
    }
}
