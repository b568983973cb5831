package unnamed;

/**
 * Holds an array of item stat definitions.
 */
public final class EntryHolder {
    /**
     * Null until assigned; nothing in this class sets it.
     */
    public ItemStat[] items;
}
