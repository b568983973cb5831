/*
 * Holds a cell position (col, row, layer) as shorts, plus state and flags bytes; the constructor
 * narrows ints to short.
 */
package game9;

public final class FrameCell {
	public short layer;
	public short col;
	public short row;
	public byte state = 0;

	public byte flags;

	public FrameCell(int col, int row, int layer) {
		this.layer = ((short) layer);
		this.col = ((short) col);
		this.row = ((short) row);
	}
}
