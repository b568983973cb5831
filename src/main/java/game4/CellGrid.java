package game4;

/**
 * items stays null until something assigns it.
 */
public final class CellGrid {
    public ItemData []items;
}
