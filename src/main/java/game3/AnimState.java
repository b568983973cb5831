/*
 * Holds an entity's type id, level, 3D position and three int arrays. The arrays start empty
 * rather than null, and setPosition replaces all three coordinates together.
 */
package game3;

public final class AnimState
{

    public AnimState(short typeId, byte level)
    {
        rowCounts = new int[0];
        colCounts = new int[0];
        weights = new int[0];
        this.typeId = typeId;
        this.level = level;
    }

    public final void setPosition(int _x, int _y, int _z)
    {
        posX = _x;
        posY = _y;
        posZ = _z;
    }

    public short typeId;
    public byte level;
    public int posX;
    public int posY;
    public int posZ;
    public int rowCounts[];
    public int colCounts[];
    public int weights[];
}
