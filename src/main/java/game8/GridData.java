package game8;

/**
 * Stand-in window: no copy has this class. PacketHandler.handleTileCommand loads its areas
 * (action 3) and updates tiles (action 2); it keeps the data only.
 */
public final class GridData extends GameScreen {
	public byte dim;
	public short[][] areas;
	public short[] tileIds;
	public byte[] tileValues;

	public GridData(byte dim) {
		this.dim = dim;
	}

	public void setAreas(short[][] areas) {
		this.areas = areas;
	}

	public void updateTiles(short[] ids, byte[] values) {
		tileIds = ids;
		tileValues = values;
	}
}
