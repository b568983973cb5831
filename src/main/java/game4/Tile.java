/*
 * Holds a tile's kind with its column and row. The label argument is not kept.
 */
package game4;

public final class Tile {
    public int column;
    public int row;
    public int kind;

    public Tile(int kind, String label, int column, int row) {
        this.kind = kind;
        this.column = column;
        this.row = row;
    }
}
