/*
 * Holds one map's raw tile and point bytes, a named point list, flags, level and label. A static
 * Codec shared by every instance is built when the class loads; clears() drops it and cinitclone()
 * rebuilds it.
 */
package game4;

public final class MapData
{

    public static void cinitclone()
    {
        sharedContext = new Codec();
    }

    public final void setPointData(byte abyte0[])
    {
        pointData = abyte0;
    }

    public final void setTileData(byte abyte0[])
    {
        tileData = abyte0;
    }

    public static void clears()
    {
        sharedContext = null;
    }

    public static Codec sharedContext;
    public byte tileData[];
    public byte pointData[];
    public ObjectList vecPoints;
    public short flags;
    public byte level;
    public String label;

    static 
    {
        Static.regClass(84);
        cinitclone();
    }

    public MapData()
    {
        vecPoints = new ObjectList("DataMap.vecPointMap");
    }
}
