/*
 * Keeps a string-keyed cache of SlotGroup entries that are requested from the Dispatcher on first
 * lookup and requested again while their data is still missing, plus a sweep that drops entries
 * not looked up for more than 240 seconds. It also reads a versioned stat table from a stream,
 * passes it to StatTable and stores the version.
 */
package game10;

import java.io.DataInputStream;
import java.util.Enumeration;

public final class CacheUtil
{
    public static Cache cache;

    /**
     * Stream layout: a short version, an int length, then length bytes; a length of zero or less
     * hands StatTable null. A failure in the table is swallowed and the version is still saved,
     * but a failure reading the header skips everything.
     */
    public static void loadVersionData(DataInputStream in, int i)
    {
        try
        {
            short verData;
            verData = in.readShort();
            int length = in.readInt();
            try
            {
                byte data[] = null;
                if(length > 0)
                {
                    data = new byte[length];
                    // Read until the whole table of length bytes has arrived.
                    in.readFully(data);
                }
                StatTable.loadTable(data);
            }
            catch(Exception ignored)
            {
            }
            in.close();
            Dispatcher.charDataVersion = verData;
            Account.saveVersion(verData, "VerdataCharPart");
            return;
        }
        catch(Exception ex)
        {
            return;
        }
    }

    public static SlotGroup getEntry(int i)
    {
        SlotGroup entry = (SlotGroup)cache.get((new StringBuffer()).append(i).toString());
        if(entry == null)
        {
            entry = new SlotGroup();
            cache.put((new StringBuffer()).append(i).toString(), entry);
            Dispatcher.getInstance().requestSlotGroup((short)i);
        }
        // Refreshed in seconds on every lookup; purgeStale measures age from it.
        entry.lastTime = GameState2.timeMillis / 1000L;
        // still waiting for data: ask again every 200 lookups
        if(entry.slots == null)
        {
            entry.flags++;
            if(entry.flags >= 200)
            {
                Dispatcher.getInstance().requestSlotGroup((short)i);
                entry.flags = 0;
            }
        }
        return entry;
    }

    /**
     * Keys are gathered first and removed after the enumeration ends, so the table does not change
     * while it is walked.
     */
    public static void purgeStale(Cache sc, int i)
    {
        ObjectList lst = new ObjectList();
        Enumeration enumeration = sc.keys();
        do
        {
            if(!enumeration.hasMoreElements())
                break;
            String key = (String)enumeration.nextElement();
            SlotGroup entry = (SlotGroup)sc.get(key);
            if(GameState2.timeMillis / 1000L - entry.lastTime > 240L)
                lst.add(key);
        } while(true);
        for(int j = 0; j < lst.size(); j++)
            sc.remove((String)lst.get(j));

    }

    public static void clears()
    {
        cache = null;
    }

    public static void cinitclone()
    {
        cache = new Cache();
    }

    static
    {
        Static.regClass(56);
		cinitclone();
    }
}
