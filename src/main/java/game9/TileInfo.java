/*
 * Plain holder for one tile's id, kind, row, column and flag bytes, set by the constructor.
 */
package game9;

public final class TileInfo {
	public byte id;
	public byte kind;
	public byte row;
	public byte col;
	public byte flags;

	public TileInfo(byte id, byte kind, byte row, byte col, byte flags) {
		this.id = id;
		this.kind = kind;
		this.row = row;
		this.col = col;
		this.flags = flags;
	}
}
