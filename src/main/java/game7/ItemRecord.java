/*
 * Holds a tier, a quantity and a kind byte, with no behaviour.
 */
package game7;

public final class ItemRecord {

    public short tier;
    public short quantity;
    public byte kind;
}
