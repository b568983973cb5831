/*
 * Holds one record's version, kind, label, header bytes, payload bytes and point list. It also
 * holds one static KeyedStore shared by every instance, which clears() sets to null.
 */
package game9;

public final class DataMap {

    public short version;
    public byte kind;
    public String label;
    public byte[] header;
    public byte[] payload;
    public ObjectList pointMap;
    public static KeyedStore sharedState;

    static {
        Static.regClass(0x54);
        // cinitclone() replaces the shared store, so calling it after clears() gives a fresh empty
        // one.
        cinitclone();
    }

    public DataMap() {
        this.pointMap = new ObjectList("DataMap.vecPointMap");
    }

    public static void cinitclone() {
        sharedState = new KeyedStore();
    }

    public final void setHeader(byte[] header) {
        this.header = header;
    }

    public final void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public static void clears() {
        sharedState = null;
    }
}
