/*
 * Holds one tile's id, layer, label, two byte arrays and a point list. The static initializer
 * calls Static.regClass(84) and creates the static SharedData; clears() sets it to null and
 * cinitclone() creates a new one.
 */
package unnamed;

public final class TileData
{
    public static SharedData shared;
    public ObjectList pointMap;
    public short tileId;
    public byte layer;
    public byte[] primaryBytes;
    public byte[] secondaryBytes;
    public String label;

    public TileData()
    {
        pointMap = new ObjectList("DataMap.vecPointMap");
    }

    static
    {
        Static.regClass(84);
        cinitclone();
    }

    public static void cinitclone()
    {
        shared = new SharedData();
    }

    public final void setSecondaryBytes(byte[] data)
    {
        secondaryBytes = data;
    }

    public final void setPrimaryBytes(byte[] data)
    {
        primaryBytes = data;
    }

    public static void clears()
    {
        shared = null;
    }
}
