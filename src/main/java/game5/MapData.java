/*
 * Holds map bytes, an extra byte block, a point list, a count, a kind and a name. The class-wide
 * cache is created by cinitclone during static initialization and dropped again by clears.
 */
package game5;

public final class MapData {
    public static Cache cache;
    public byte[] data;
    public byte[] extra;
    public ObjectList pointMap = new ObjectList("DataMap.vecPointMap");
    public short count;
    public byte kind;
    public String name;

    static {
        Static.regClass(84);
        cinitclone();
    }

    public MapData() {
    }

    public final void setExtra(byte[] extra) {
        this.extra = extra;
    }

    public final void setData(byte[] data) {
        this.data = data;
    }

    public static void cinitclone() {
        cache = new Cache();
    }

    public static void clears() {
        cache = null;
    }
}
