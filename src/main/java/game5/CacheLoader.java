/*
 * Caches character-part slot sets by id and loads the part version table from a stream.
 * getOrRequest looks an id up by its decimal string, makes an empty entry and asks the network for
 * it on a miss, and stamps every lookup with the current second. evictStale drops entries whose
 * stamp is more than 240 seconds old. readVersionData reads the version and table, passes the
 * table to FrameRect, closes the stream and records the version.
 */
package game5;

import java.io.DataInputStream;
import java.util.Enumeration;

public final class CacheLoader
{
    public static Cache cache;

    public static void readVersionData(DataInputStream in, int x) {
        try {
            short version = 0;
            int xver = 0;

            // Version number, then the length of the char part table
            version = in.readShort();
            xver = in.readInt();

            byte[] chartTable = null;
            try {
                if (xver > 0) {
                    chartTable = new byte[xver];
                    // The whole table is read before it is loaded.
                    in.readFully(chartTable);
                }

                // When the length is zero or negative the table stays null and is still passed on;
                // a failure while loading is swallowed, so the version is still stored.
                FrameRect.loadTable(chartTable);
            } catch (Exception ignored) {
            }

            in.close();
            Network.charPartVersion = version;

            Refresher.saveVersion(version, "VerdataCharPart");
        } catch (Exception error) {
        }
    }

    public static SlotSet getOrRequest(int hashId) {
        SlotSet slotSet = (SlotSet) cache.get(new StringBuffer().append(hashId).toString());

        if (slotSet == null) {
            slotSet = new SlotSet();
            cache.put(new StringBuffer().append(hashId).toString(), slotSet);
            Network.getInstance().requestCharPart((short) (hashId));
        }

        slotSet.timestamp = Game.currentTime / 1000L;

        if (slotSet.slots == null) {
            // While the data is still missing, each lookup counts up; at 200 the request is sent
            // again and the count restarts, so a lost reply gets retried.
            ++slotSet.flags;
            if (slotSet.flags >= 200) {
                Network.getInstance().requestCharPart((short) (hashId));
                slotSet.flags = 0;
            }
        }

        return slotSet;
    }

    public static void evictStale(Cache target, int j) {
        ObjectList staleKeys = new ObjectList();
        Enumeration enumeration = target.keys();

        while (enumeration.hasMoreElements()) {
            String s = (String) enumeration.nextElement();
            SlotSet slotSet = (SlotSet) target.get(s);

            if ((Game.currentTime / 1000L - slotSet.timestamp) > 240) {
                staleKeys.add(s);
            }
        }

        // Keys are removed only after the enumeration ends, so the cache is not changed while it
        // is walked.
        for(int k = 0; k < staleKeys.size(); ++k) {
            target.remove((String) staleKeys.get(k));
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
        cache = new Cache();
    }
}
