/*
 * Holds a kind byte and a min/max box in byte coordinates, all set by the constructor.
 */
package game8;

public final class Tile {
    public byte minX;
    public byte minY;
    public byte maxX;
    public byte maxY;
    public byte kind;

    public Tile(byte kind, byte minX, byte minY, byte maxX, byte maxY) {
        this.kind = kind;

        this.minX = minX;
        this.minY = minY;

        this.maxX = maxX;
        this.maxY = maxY;
    }
}
