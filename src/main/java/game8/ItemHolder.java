package game8;

public final class ItemHolder
{
    /**
     * Null until assigned.
     */
    public SlotPoint[] items;
}
