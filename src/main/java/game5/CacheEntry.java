/*
 * Holds a cached byte buffer, a last-use time that starts at -1, and a linked Image.
 */
package game5;

public final class CacheEntry {

    public byte[] data;
    public long lastUsedTime = -1L;
    public Image link;
}
