package game11;

public final class CacheEntry {
   public byte[] data;
   public long timestamp;
   public ImageLoader owner;

   public CacheEntry() {
      // -1 marks an entry that has never been stamped.
      this.timestamp = -1L;
   }
}
