/*
 * Plain holder for a row count, a column count and a flag byte.
 */
package game6;

public final class ItemCell {
    public short rowCount;
    public short colCount;
    public byte flags;
}
