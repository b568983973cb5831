/*
 * Plain holder pairing cached bytes with a timestamp, initially -1, and a Resources2 handle.
 */
package game6;

public final class CacheEntry {

    public byte[] data;
    public long timestamp = -1;
    public Resources2 handle;

}
