/*
 * Holds a map template's raw and extra bytes, flags, mode, label and a named point list; a static
 * table shared by all instances is created at class load, dropped by clears and rebuilt by
 * cinitclone.
 */
package game3;

public final class MapTemplate {

    public static HashTable sharedState;

    public ObjectList pointMap;

    public byte[] rawData;
    public byte[] extraData;
    public short flags;
    public byte mode;
    public String label;

    static {
        Static.regClass(84);
        cinitclone();
    }

    public MapTemplate() {
        this.pointMap = new ObjectList("DataMap.vecPointMap");
    }

    public final void setExtraData(byte[] extra) {
        this.extraData = extra;
    }

    public final void setRawData(byte[] data) {
        this.rawData = data;
    }

    public static void clears() {
        MapTemplate.sharedState = null;
    }

    public static void cinitclone() {
        MapTemplate.sharedState = new HashTable();
    }

}
