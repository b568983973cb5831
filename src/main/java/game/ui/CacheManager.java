/*
 * Caches slot sets keyed by the slot number as a string, requests missing data through Network2
 * and evicts entries unused for more than 240 seconds. loadVersion separately reads a version
 * number and a sprite table from a stream.
 */
package game.ui;

import java.io.DataInputStream;
import java.util.Enumeration;

public final class CacheManager {

    public static ResourceCache cache;

    /**
     * Reads a short version, an int length and that many table bytes; SpriteTable.loadTable gets
     * null when length is 0 or less. A failing table read or load is ignored and the version is
     * still stored, but a failure while reading the header leaves Network2.version unchanged.
     */
    public static void loadVersion(DataInputStream dis, int bytesToRead) {
        try {
            short version = dis.readShort();
            int length = dis.readInt();
            try {
                byte[] tableData = null;
                if (length > 0) {
                    tableData = new byte[length];
                    // The whole table is read before it is loaded.
                    dis.readFully(tableData);
                }
                SpriteTable.loadTable(tableData);
            } catch (Exception e) {
            }
            dis.close();
            Network2.version = version;
            Logger.log(version, "VerdataCharPart");
        } catch (Exception e) {
        }
    }

    /**
     * The first lookup of a slot stores an empty placeholder and requests the data. Each lookup
     * refreshes the entry's timestamp in seconds, which purgeOld checks.
     */
    public static SlotSet getEntry(int slotIndex) {
        SlotSet entry = (SlotSet) cache.get(new StringBuffer(String.valueOf(slotIndex)).toString());
        if (entry == null) {
            entry = new SlotSet();
            cache.put(new StringBuffer(String.valueOf(slotIndex)).toString(), entry);
            Network2.getInstance().requestSlot((short) slotIndex);
        }
        entry.timestamp = GameState.clock / 1000;
        // re-request the slot data every 200 lookups while it has not arrived
        if (entry.slots == null) {
            entry.count++;
            if (entry.count >= 200) {
                Network2.getInstance().requestSlot((short) slotIndex);
                entry.count = 0;
            }
        }
        return entry;
    }

    public static void purgeOld(ResourceCache sourceCache, int maxDataSize) {
        // Keys are gathered first and removed afterwards, so the cache does not change while its
        // keys are enumerated.
        ObjectList keysToDelete = new ObjectList();
        Enumeration keys = sourceCache.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            SlotSet entry = (SlotSet) sourceCache.get(key);
            if (GameState.clock / 1000 - entry.timestamp > 240) {
                keysToDelete.add(key);
            }
        }
        for (int i = 0; i < keysToDelete.size(); i++) {
            sourceCache.remove((String) keysToDelete.get(i));
        }
    }

    public static void clears() {
        cache = null;
    }

    static {
        Static.regClass(56);
        cinitclone();
    }

    public static void cinitclone() {
        cache = new ResourceCache();
    }
}
