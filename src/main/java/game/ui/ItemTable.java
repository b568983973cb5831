/*
 * Holds a public array of ItemRef and has no behaviour of its own.
 */
package game.ui;

public final class ItemTable {
    public ItemRef items[];
}
