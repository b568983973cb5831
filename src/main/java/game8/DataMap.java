/*
 * Holds a record of two byte arrays, a point list, kind, flags and label. A static table shared by
 * every instance is created when the class loads and dropped by clears.
 */
package game8;

public final class DataMap {
    public static HashTable shared;

    public byte[] extra;
    public byte[] data;
    public ObjectList pointMap = new ObjectList("DataMap.vecPointMap");
    public byte kind;
    public short flags;
    public String label;

    static {
        Static.regClass(84);
        cinitclone();
    }

    public static void cinitclone() {
        shared = new HashTable();
    }

    public final void setExtra(byte[] extra) {
        this.extra = extra;
    }

    public final void setData(byte[] data) {
        this.data = data;
    }

    public static void clears() {
        shared = null;
    }
}
