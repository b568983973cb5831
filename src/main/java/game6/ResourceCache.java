/*
 * Keeps a static Codec map of ItemSlots keyed by the decimal string of an index, and loads a
 * versioned data table from a stream. getCachedEntry creates and requests missing entries and
 * stamps each lookup with the time in seconds. evictStale compares those stamps to drop entries
 * that have gone unused. loadResources records the server version.
 */
package game6;

import java.io.DataInputStream;
import java.util.Enumeration;

public final class ResourceCache
{
    public static Codec cache;

    /**
     * The stream holds a short version, an int byte count, then that many bytes for DataTable; a
     * count of zero or below passes null to loadTable. Errors while reading or parsing the body
     * are swallowed, so the stream is still closed and the version still recorded.
     */
    public static void loadResources(DataInputStream in,int asyncMode)
    {
        try
            {
            short version=(in.readShort());
            int size=in.readInt();
            byte[] data=null;
            try
                {
                if(size>0)
                    {
                    data=new byte[size];
                    // A single read call may return fewer bytes than requested, so read until full.
                    in.readFully(data);
                }

                DataTable.loadTable(data);
            }
            catch(Exception ex)
            {}

            in.close();
            Network.serverVersion=version;
            Refresh.load(version,"VerdataCharPart");
        }
        catch(Exception ex)
        {}
    }

    /**
     * The first lookup of an index stores an empty entry and requests it at once; every lookup
     * refreshes lastUpdate, which keeps the entry from eviction.
     */
    public static ItemSlots getCachedEntry(int index)
    {
        ItemSlots ii=((ItemSlots)cache.get((index)+""));
        if(ii==null)
            {
            ii=new ItemSlots();
            cache.put((index)+"",ii);
            Network.get().requestEntry((short)index);
        }

        ii.lastUpdate=(Game.clockMillis/1000L);
        // while the data is missing, ask again every 200 lookups
        if(ii.slots==null)
            {
            ii.version++;
            if(ii.version>=200)
                {
                Network.get().requestEntry((short)index);
                ii.version=0;
            }
        }

        return ii;
    }

    /**
     * Stale keys are collected first and removed afterwards, so the Enumeration is never walked
     * while the map is changing.
     */
    public static void evictStale(Codec cache,int staleSeconds)
    {
        ObjectList staleKeys=new ObjectList();
        Enumeration keys=cache.keys();
        while(keys.hasMoreElements())
            {
            String key=(String)keys.nextElement();
            ItemSlots ii=((ItemSlots)cache.get(key));
            // entries not looked up for more than 240 seconds are dropped
            if((Game.clockMillis/1000L)-ii.lastUpdate>240)
                {
                staleKeys.add(key);
            }
        }

        int i=0;
        while(i<staleKeys.size())
            {
            cache.remove((String)staleKeys.get(i));
            i++;
        }

    }

    public static void clears() { cache=null; }

    static { Static.regClass(56); cinitclone();
    }

    public static void cinitclone(){cache=(new Codec());}
}
