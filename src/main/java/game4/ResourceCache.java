package game4;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;

/**
 * Caches resource records per resource id, managing download and staleness.
 *
 */
public final class ResourceCache {
    /** Global cache */
    public static Codec cache;

    public static void initStatics() {
        cache = new Codec();
    }

    static {
        Static.regClass(56);
        initStatics();
    }

    /**
     * Reads a character part block: part id, then the frame data.
     *
     * @param stream source resource stream
     * @param length unused
     */
    public static void loadData(DataInputStream stream, int length) {
        // Every error, including a bad header, is swallowed, so a truncated block registers
        // nothing and does not throw.
        try {
            short partType = stream.readShort();
            int dataLength = stream.readInt();

            // a broken frame block must not stop the part from being registered
            try {
                byte[] frameData = null;
                if (dataLength > 0) {
                    frameData = readBlock(stream, dataLength);
                }

                // A zero or negative length passes null to FrameTable.load.
                FrameTable.load(frameData);
            } catch (Exception e) {
            }

            // The stream is closed only on the success path; an early exception leaves it open.
            stream.close();
            // Registered even when the frame data failed to load.
            Network.lastPartId = partType;
            MapLoader.loadPart(partType, "VerdataCharPart");
        } catch (Exception e) {
        }
    }

    /**
     * Reads up to {@code length} bytes, growing the result only as data arrives.
     */
    private static byte[] readBlock(DataInputStream stream, int length) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The buffer is at most 4096 bytes, so a large declared length does not allocate the whole
        // block at once.
        byte[] buffer = new byte[Math.min(length, 4096)];
        int remaining = length;
        while (remaining > 0) {
            int n = stream.read(buffer, 0, Math.min(remaining, buffer.length));
            // End of stream stops early; the result can be shorter than length.
            if (n < 0) {
                break;
            }
            out.write(buffer, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Get a cached resource entry by resource id. if not present, create and
     * request it.
     *
     * @param key resource id
     * @return cached {@code SlotTable} record
     */
    public static SlotTable getEntry(int key) {
        SlotTable objs;
        // Keys are the decimal text of the id, so the lookup and the put must build the same
        // string.
        if ((objs = (SlotTable)cache.get(new StringBuffer().append(key).toString())) == null) {
            objs = new SlotTable();
            cache.put(new StringBuffer().append(key).toString(), objs);
            Network.get().requestCharPart(((short)key));
        }

        // Each access refreshes the timestamp in seconds, which keeps the entry past purgeStale.
        objs.timestamp = GameState.timeMillis / 1000L;
        // While no slots have arrived, flags counts waiting accesses; every 200th one sends the
        // request again.
        if (objs.slots == null) {
            ++objs.flags;
            if (objs.flags >= 200) {
                Network.get().requestCharPart(((short)key));
                objs.flags = 0;
            }
        }

        return objs;
    }

    /**
     * Remove entries not accessed for more than 240 seconds from the cache.
     *
     * @param cache cache to purge
     * @param seconds unused
     */
    public static void purgeStale(Codec cache, int seconds) {
        // Keys are gathered first and removed afterward so the table is not changed while its keys
        // are enumerated.
        ObjectList stale = new ObjectList();
        Enumeration keys = cache.keys();
        while (keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            SlotTable entry = (SlotTable)cache.get(key);
            // The 240 s limit is fixed and the seconds argument is not read; entries are assumed
            // to be SlotTable.
            if (GameState.timeMillis / 1000L - entry.timestamp > 240) {
                stale.add(key);
            }
        }

        for (int i = 0; i < stale.size(); ++i) {
            cache.remove((String)stale.get(i));
        }
    }

    public static void clearStatics() {
        cache = null;
    }

}
