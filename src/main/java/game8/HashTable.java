package game8;

import java.util.Enumeration;
import java.util.Hashtable;

/** A cache keyed by strings (usually the decimal id). */
public final class HashTable {
    /**
     * Hashtable methods are synchronized, and a null key or value throws NullPointerException.
     */
    private final Hashtable table = new Hashtable();

    public final Object get(String key) {
        return this.table.get(key);
    }

    public final void put(String key, Object value) {
        this.table.put(key, value);
    }

    public final Object remove(String key) {
        return this.table.remove(key);
    }

    public final Enumeration keys() {
        return this.table.keys();
    }

    public final int size() {
        return this.table.size();
    }

    public final void clear() {
        this.table.clear();
    }
}
