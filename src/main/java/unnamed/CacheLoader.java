/*
 * Keeps a table of SlotBank entries keyed by the decimal string of an int id. getCachedEntry
 * creates a missing entry and asks Messenger for it, stamps each access time, and asks again after
 * 200 accesses while the entry's slots are still null. expireEntries drops entries whose stamp is
 * more than 240 units old. loadVersionData separately reads a version number and a length-prefixed
 * table from a stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Enumeration;

public final class CacheLoader
{
    public static SharedData entryCache;

    static {
        Static.regClass(56);
        cinitclone();
    }
    

    public static void cinitclone() {
        entryCache = new SharedData();
    }
    

    public static void loadVersionData(final DataInputStream ds, final int n) {
        try {
            // The stream holds a version short, then a table length int, then that many table
            // bytes; a length of 0 or less hands TileGrid a null array.
            short readShort = ds.readShort();
            final int readInt = ds.readInt();
            final DataInputStream inputStream = ds;
            byte[] array = null;
            try {
                if (readInt > 0) {
                    array = new byte[readInt];
                    // The whole table is read before it is loaded.
                    inputStream.readFully(array);
                }
                final byte[] array2 = array;
                // A failure while reading or loading the table is swallowed, so the stream is
                // still closed and the version is still recorded.
                TileGrid.loadTable(array2);
            }
            catch (Exception ex6) {}
            ds.close();
            Messenger.version = readShort;
            Shop.load(readShort, "VerdataCharPart");
        }
        catch (Exception ex) {}
    }

    public static SlotBank getCachedEntry(final int n) {
        SlotBank entry = (SlotBank)entryCache.get(new StringBuffer().append(n).toString());
        if (entry == null) {
            entry = new SlotBank();
            entryCache.put(new StringBuffer().append(n).toString(), entry);
            Messenger.getInstance().requestEntry((short)n);
        }
        // The stamp is UiManager.now / 1000, the same scale expireEntries compares against.
        entry.lastTime = UiManager.now / 1000L;
        // count only grows while slots is null, so every 200th such call sends the request again
        // and starts the count over.
        if (entry.slots == null && ++entry.count >= 200) {
            Messenger.getInstance().requestEntry((short)n);
            entry.count = 0;
        }
        return entry;
    }

    public static void expireEntries(final SharedData sharedData, final int n) {
        // Keys are gathered first and removed in a second pass, so the enumeration is never walked
        // while the table changes.
        final ObjectList list = new ObjectList();
        final Enumeration keys = sharedData.keys();
        while (keys.hasMoreElements()) {
            final String s = (String)keys.nextElement();
            // Example: a lastTime of 1000 against a now/1000 of 1241 gives 241, so the entry is
            // removed; at 1240 it is kept.
            if (UiManager.now / 1000L - ((SlotBank)sharedData.get(s)).lastTime > 240) {
                list.add(s);
            } 
        } 
        int i = 0;
        while (i < list.size()) {
            sharedData.remove((String)list.get(i));
            ++i;
        } 
    }
    
    public static void clears() {
        entryCache = null;
    }
}
