/*
 * Holds one resource's raw data and extra byte arrays, a kind, a local name, a dirty counter and a
 * point list, next to one class-wide ResourceCache that cinitclone() creates when the class loads
 * and clears() sets to null.
 */
package game.ui;

public final class DataMap {
    public static ResourceCache cache;
    public byte[] extraData;
    public byte[] data;
    public ObjectList vecPointMap = new ObjectList("DataMap.vecPointMap");
    public short dirty;
    public byte kind;
    public String localName;

    static {
        Static.regClass(84);
        cinitclone();
    }

    public static void cinitclone() {
        cache = new ResourceCache();
    }

    public final void setData(byte[] data) {
        this.data = data;
    }

    public final void setExtraData(byte[] extraData) {
        this.extraData = extraData;
    }

    public static void clears() {
        cache = null;
    }
}
