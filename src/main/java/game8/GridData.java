package game8;

/**
 * A server window (no copy has this class): PacketHandler.handleTileCommand loads its areas and
 * shows it (action 3), updates tiles (action 2) and closes it (action 1). It draws a dim x dim grid
 * of tiles, numbered row by row from 0: the tiles of each area shaded, an updated tile with its
 * value; its back soft key closes it.
 */
public final class GridData extends MenuWindow {
	public byte dim;
	public short[][] areas;
	public short[] tileIds;
	public byte[] tileValues;

	public GridData(byte dim) {
		this.dim = dim;
		setup(Strings.grid, "");
		// Leaves room for two button heights plus a 10-pixel margin; the window is then centred
		// vertically.
		height = GameCanvas.canvasHeight - (Button.defaultHeight << 1) - 10;
		top = GameCanvas.centerY - height / 2;
		backButton.setPlacement(GameCanvas.centerX, top + height - Button.defaultHeight / 2 - 4, null, backButton.label);
	}

	public void setAreas(short[][] areas) {
		this.areas = areas;
	}

	public void updateTiles(short[] ids, byte[] values) {
		tileIds = ids;
		tileValues = values;
	}

	public void paint(GfxContext g) {
		drawChrome(g);
		// Square cell side from the smaller free extent; Math.max keeps a dim of 0 out of the
		// divisor. E.g. width 200, dim 8, ample height: 180 / 8 = 22.
		int cell = Math.min(width - 20, height - GameState.lineHeight - Button.defaultHeight - 24) / Math.max(dim, 1);
		int x = GameCanvas.centerX - cell * dim / 2;
		int y = top + GameState.lineHeight + 12;
		for (int a = 0; areas != null && a < areas.length; a++) {
			g.setColor(a % 2 == 0 ? 0x6080c0 : 0x60a060);
			for (int i = 0; i < areas[a].length; i++) {
				// Tile t sits at column t % dim, row t / dim; with dim 5, tile 7 is column 2, row
				// 1.
				g.fillRect(x + areas[a][i] % dim * cell, y + areas[a][i] / dim * cell, cell, cell);
			}
		}
		g.setColor(0xFFF3B74E);
		// dim + 1 lines each way also close the outer border.
		for (int i = 0; i <= dim; i++) {
			g.fillRect(x, y + i * cell, cell * dim, 1);
			g.fillRect(x + i * cell, y, 1, cell * dim);
		}
		// tileValues needs an entry for every tile id, paired by index.
		for (int i = 0; tileIds != null && i < tileIds.length; i++) {
			Fonts.TextRenderer.drawString(g, String.valueOf(tileValues[i]), x + tileIds[i] % dim * cell + cell / 2, y + tileIds[i] / dim * cell + cell / 2 - GameState.lineHeight / 2, Fonts.CENTER);
		}
		drawChildren(g);
		paintSoftKeys(g);
	}
}
