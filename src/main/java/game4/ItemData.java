/*
 * Plain data holder for a cost, a kind byte and a count.
 */
package game4;

public final class ItemData {
    public short cost;
    public byte kind;
    public short count;
}
