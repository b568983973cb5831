/*
 * Keeps a string-keyed cache of CacheEntry objects fetched from the network by index, and reads a
 * version header with table data from a stream. getEntry creates an empty entry and requests it
 * the first time an index is seen, then stamps lastUsed on every call. expire drops entries that
 * have not been used for a while.
 */
package game9;

import java.io.DataInputStream;
import java.util.Enumeration;

public final class ItemCache {
    public static KeyedStore cache;

    static {
        Static.regClass(56);
        cinitclone();
    }

    public static void cinitclone() {
        cache = new KeyedStore();
    }

    /**
     * The stream holds a short version, an int length, then that many bytes for the table. Loader
     * errors are swallowed; Network.version is set only when the header reads and the stream
     * closes without an exception.
     */
    public static void readVersion(DataInputStream stream, int displayVersion) {
        try {
            int cat;
            short remoteVersion = stream.readShort();
            cat = stream.readInt();

            try {
                byte[] data = null;
                // A length of 0 or less passes null to loadTable.
                if (cat > 0) {
                    data = new byte[cat];
                    stream.readFully(data);
                }
                TableLoader.loadTable(data);
            } catch (Exception exceptionInstance) {
            }
            stream.close();

            Network.version = remoteVersion;
            ResourceLoader.load(remoteVersion, "VerdataCharPart");
        } catch (Exception exceptionInstance) {
        }
    }

    public static CacheEntry getEntry(int idx) {
        CacheEntry be;
        if ((be = (CacheEntry) cache.get(String.valueOf(idx))) == null) {
            be = new CacheEntry();
            cache.put(String.valueOf(idx), be);
            Network.getInstance().requestEntry((short) idx);
        }
        be.lastUsed = GameState.clock / 1000L;
        // misses counts calls made while data is still null, and every 200th such call sends the
        // request again. Example: 199 calls without data send nothing more; the 200th resends the
        // request and resets the count to 0.
        if (be.data == null && ++be.misses >= 200) {
            Network.getInstance().requestEntry((short) idx);
            be.misses = 0;
        }
        return be;
    }

    public static void expire(KeyedStore entries, int thres) {
        ObjectList ilist = new ObjectList();
        Enumeration en = entries.keys();
        while (en.hasMoreElements()) {
            String idx = (String) en.nextElement();
            CacheEntry be = (CacheEntry) entries.get(idx);
            // Uses the same clock/1000 scale as getEntry's stamp, so an entry expires when more
            // than 240 of those units pass without use. Keys are collected first and removed after
            // the enumeration ends, so the store is not changed while it is being enumerated.
            if (GameState.clock / 1000L - be.lastUsed > 240) {
                ilist.add(idx);
            }
        }
        for (int j = 0; j < ilist.size(); j++) {
            entries.remove((String) ilist.get(j));
        }
    }

    public static void clears() {
        cache = null;
    }
}
