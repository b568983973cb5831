/*
 * Keeps a shared cache of SlotSet entries keyed by the decimal text of an int key, asks the server
 * for entries not yet loaded and removes entries left unused. readVersionData also reads a
 * versioned data block from a stream, passes it to TileInfo and stores the version.
 */
package game11;

import java.io.DataInputStream;
import java.util.Enumeration;

public final class CacheHelper {
    public static FrameCache cache;

    public static void cinitclone() {
        cache = new FrameCache();
    }

    /**
     * Stream layout: a short version, an int length, then that many bytes. A length of 0 or less
     * passes a null buffer to TileInfo.loadTable, and a failed load is ignored so the version is
     * still recorded; a failure while reading the header skips everything.
     */
    public static void readVersionData(DataInputStream ds, int header) {
        try {
            short version = ds.readShort();
            int len = ds.readInt();
            DataInputStream dataInputStream = ds;
            try {
                byte[] buf = null;
                if (len > 0) {
                    buf = new byte[len];
                    // readFully() blocks until all len bytes have arrived.
                    dataInputStream.readFully(buf);
                }
                TileInfo.loadTable(buf);
            } catch (Exception e) {
            }
            ds.close();
            NetSender.charPartVersion = version;
            ResourceLoader.storeVersion(version, "VerdataCharPart");
        } catch (Exception e2) {
        }
    }

    /**
     * The first lookup of a key adds an empty entry and sends one request; every lookup sets
     * lastTime to the current time in seconds, which expireEntries compares against.
     */
    public static SlotSet getEntry(int key) {
        SlotSet sd = (SlotSet) cache.get(new StringBuffer().append(key).toString());
        if (sd == null) {
            sd = new SlotSet();
            cache.put(new StringBuffer().append(key).toString(), sd);
            NetSender.getInstance().requestSlotSet((short) key);
        }
        sd.lastTime = GameState.timeMillis / 1000L;
        // re-request every 200 lookups while the data has not arrived
        if (sd.slots == null) {
            sd.tag++;
            if (sd.tag >= 200) {
                NetSender.getInstance().requestSlotSet((short) key);
                sd.tag = 0;
            }
        }
        return sd;
    }

    public static void expireEntries(FrameCache cache2, int timeout) {
        // Keys are collected first and removed after the loop, so the cache is not changed while
        // it is being enumerated.
        ObjectList removeList = new ObjectList();
        Enumeration keys = cache2.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            SlotSet sd = (SlotSet) cache2.get(key);
            // drop entries not used for more than 240 seconds
            if (GameState.timeMillis / 1000L - sd.lastTime > 240) {
                removeList.add(key);
            }
        }
        for (int i = 0; i < removeList.size(); i++) {
            cache2.remove((String) removeList.get(i));
        }
    }

    public static void clears() {
        cache = null;
    }

    static {
        Static.regClass(56);
        cinitclone();
    }
}
