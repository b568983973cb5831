/*
 * Keeps a static table of CacheEntry objects keyed by the decimal text of an id, and reads version
 * data from a stream. A lookup stamps the entry with the current game second and creates an empty
 * placeholder plus a server request on first use. evictStale later removes entries not looked up
 * for over 240 seconds.
 */
package game7;

import java.io.DataInputStream;
import java.util.Enumeration;

public final class CacheManager {
    public static Cache cache;

    /**
     * Reads a short version, an int length, then that many bytes for SpriteTable; a length of 0 or
     * less passes null. An error while loading the table is swallowed, and the version is still
     * stored. An error reading the header skips everything after it.
     */
    public static void readVersionData(DataInputStream in, int b) {
        short version = 0;
        int attrLength = 0;
        byte[] attrs = null;
        try {
            version = in.readShort();
            attrLength = in.readInt();
            try {
                if (attrLength > 0) {
                    attrs = new byte[attrLength];
                    // The whole table is read before it is loaded.
                    in.readFully(attrs);
                }
                SpriteTable.loadEntries(attrs);
            } catch (Exception e) {
            }
            in.close();
            Net.version = version;
            Messages.store(version, "VerdataCharPart");
        } catch (Exception e) {
        }
    }

    public static CacheEntry getCachedEntry(int id) {
        // The key is the decimal string of the id, so 42 becomes "42". The first lookup stores an
        // empty entry at once, so later lookups find it instead of sending a new request.
        CacheEntry entry = (CacheEntry) cache.get("" + id);
        if (entry == null) {
            entry = new CacheEntry();
            cache.put("" + id, entry);
            Net.instance().requestCacheEntry((short) id);
        }
        entry.timestamp = GameState.gameTimeMs / 1000L;
        // still no data: ask the server again every 200 lookups
        if (entry.data == null) {
            // For example, after 200 lookups without data a fresh request goes out and the counter
            // restarts at 0.
            entry.count++;
            if (entry.count >= 200) {
                Net.instance().requestCacheEntry((short) id);
                entry.count = 0;
            }
        }
        return entry;
    }

    public static void evictStale(Cache cache, int threshold) {
        // Keys are collected first and removed afterwards, so the table is not changed while its
        // keys are enumerated. An entry stamped at second 100 is removed at second 341 (241 > 240)
        // but kept at 340.
        ObjectList toRemove = new ObjectList();
        Enumeration keys = cache.keys();
        // entries not looked up for more than 240 seconds are dropped
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            CacheEntry entry = (CacheEntry) cache.get(key);
            if (GameState.gameTimeMs / 1000L - entry.timestamp > 240) {
                toRemove.add(key);
            }
        }
       
        for (int i = 0; i < toRemove.size(); i++) {
            cache.remove((String) toRemove.get(i));
        }
    }

    public static void clears() {
        cache = null;
    }

    static {
        Static.regClass(56);
        cinitclone();
    }
    public static void cinitclone() { cache = new Cache();}
}
