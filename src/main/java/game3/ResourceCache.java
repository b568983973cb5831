/*
 * Keeps character-part entries keyed by id, requests missing ones from the network and drops
 * entries that have gone unused. It also loads the frame table from a versioned stream.
 */
package game3;

import java.io.DataInputStream;
import java.util.Enumeration;

public final class ResourceCache {
   public static ResourceCache2 cache;

   /**
    * Reads a short version, an int byte count and that many bytes, then hands them to
    * FrameTable.loadFrames, passing null when the count is zero or negative. It then closes the
    * stream and records the version. A failure while reading or loading the table still lets the
    * version be saved; any other failure is dropped silently.
    */
   public static void loadVersion(DataInputStream in, int unused) {
      try {
         short templateVersion = in.readShort();
         int spriteCount = in.readInt();
         byte[] spriteData = null;

         try {
            if(spriteCount > 0) {
               spriteData = new byte[spriteCount];
               // The whole table is read before it is loaded.
               in.readFully(spriteData);
            }

            FrameTable.loadFrames(spriteData);
         } catch (Exception e) {
            ;
         }

         in.close();
         Network.charPartVersion = templateVersion;
         ResourceLoader.saveVersion(templateVersion, "VerdataCharPart");
      } catch (Exception e) {
         ;
      }
   }

   /**
    * Keys are the decimal string of id. A first lookup caches an empty entry and requests its
    * data. Every lookup refreshes the timestamp, in seconds, that pruneStale checks.
    */
   public static SlotBank getEntry(int id) {
      SlotBank entry;
      if((entry = (SlotBank)cache.get(id + "")) == null) {
         entry = new SlotBank();
         cache.put(id + "", entry);
         Network.getInstance().requestCharPart((short)id);
      }

      entry.timestamp = Game.timeMillis / 1000L;
      // ask again if the data is still missing after 200 lookups
      if(entry.slots == null) {
         ++entry.tier;
         if(entry.tier >= 200) {
            Network.getInstance().requestCharPart((short)id);
            entry.tier = 0;
         }
      }

      return entry;
   }

   // removes entries not used for more than 240 seconds
   public static void pruneStale(ResourceCache2 cache, int unused) {
      ObjectList toRemove = new ObjectList();
      Enumeration keys = cache.keys();

      while(keys.hasMoreElements()) {
         String key;
         SlotBank e = (SlotBank)cache.get(key = (String)keys.nextElement());
         // A timestamp of 1000 is removed at 1241 seconds but kept at 1240.
         if(Game.timeMillis / 1000L - e.timestamp > 240) {
            toRemove.add(key);
         }
      }

      // Removal runs as a second pass, after the key enumeration has finished.
      for(int i = 0; i < toRemove.size(); ++i) {
         cache.remove((String)toRemove.get(i));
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
      cache = new ResourceCache2();
   }
}
