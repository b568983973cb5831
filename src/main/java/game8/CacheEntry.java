/*
 * Cache slot holding raw bytes, a Bitmap and a last-access time that starts at -1.
 */
package game8;

public final class CacheEntry {
   public byte[] rawData;
   public long lastAccess;
   public Bitmap texture;

   public CacheEntry() {
      this.lastAccess = -1L;
   }
}
