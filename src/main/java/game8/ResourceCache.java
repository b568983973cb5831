/*
 * Caches ItemSlots under the entry id as a string key. A missing entry gets an empty placeholder
 * and a network request, and the request is repeated while its slots stay null. Each lookup stamps
 * the entry with the current time in seconds, which evictStale compares against.
 */
package game8;

import java.io.DataInputStream;
import java.util.Enumeration;

public final class ResourceCache {

	public static HashTable entries;

	public static void cinitclone() {
		entries = new HashTable();
	}

	/**
	 * Reads a short version, an int size and then that many bytes; a size of 0 or less hands null
	 * to SpriteData.loadTable. Load failures are swallowed, and the version is still stored and
	 * saved.
	 */
	public static void loadVersionData(DataInputStream in, int unused) {
		try {
			
			byte[] verbytes = null;
			short ver = in.readShort();
			int compsize = in.readInt();
			try {
				if (compsize > 0) {
					verbytes = new byte[compsize];
					// Reads until all compsize bytes have arrived.
					in.readFully(verbytes);
				}
				SpriteData.loadTable(verbytes);
			} catch(Exception e) {
			}
			in.close();
			Network.ID_CHAR_PART = ver;
			ResourceLoader.saveVersion(ver, "VerdataCharPart");
		} catch(Exception e) {}
	}

	/**
	 * Each call while slots is still null counts up revision, and every 200th such call requests
	 * the part again and resets the count.
	 */
	public static ItemSlots getEntry(int entryId) {
		ItemSlots ic = (ItemSlots) ResourceCache.entries.get("" + entryId);
		if (ic == null) {
			ic = new ItemSlots();
			ResourceCache.entries.put("" + entryId, ic);
			Network.getInstance().requestCharPart((short)entryId);
		}
		ic.expireTime = GameState.currentTime/1000;
        if(ic.slots==null) {
    		ic.revision += 1;
    		if(ic.revision>=200) {
				Network.getInstance().requestCharPart((short)entryId);
				ic.revision = 0;
		    }
        }
		return ic;
	}

	public static void evictStale(HashTable table, int seconds) {
		// Keys are collected first and removed only after the enumeration ends, so the table is
		// not changed while its keys are walked.
		ObjectList toErase = new ObjectList();
		for (Enumeration keyIter = table.keys(); keyIter.hasMoreElements();) {
			String key = (String) keyIter.nextElement();
			ItemSlots ic = ((ItemSlots) table.get(key));
			// entries untouched for more than 4 minutes
			if(GameState.currentTime/1000-ic.expireTime > 60*4) {
				toErase.add(key);
			}
		}
		for (int i = 0; i < toErase.size(); i += 1) {
			String key = (String) toErase.get(i);
			table.remove(key);
		}
	}

	public static void clears() {
		entries = null;
	}

	static {Static.regClass(56); cinitclone();}
}
