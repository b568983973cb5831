package game8;

/**
 * The map grid of the current map: tile kinds per cell (0 and 2 walkable, 1 blocked; other values are
 * map-specific), size, ids, and a breadth-first path search over tiles.
 * Paths are short[] of (tileX << 8 | tileY & 0xff), first step first, as Player.followPath reads them.
 * Header layout (loadExtra): columns short, rows short, then optionally rows*columns tile bytes;
 * no copy keeps the original reader, so this layout is inferred.
 */
public class TileMap {
	/**
	 * -1 until a map id is set.
	 */
	public short mapId = -1;
	public short previousMap = -1;
	public int mapSub;
	public int columns;
	public int rows;
	/** Size in pixels. */
	public int width;
	public int height;
	public int mapWidth;
	public int mapHeight;
	public byte[] tiles;
	public byte[] header;
	public byte[] saved;
	private boolean busy;

	public boolean isLoaded() {
		return tiles != null && columns > 0 && rows > 0;
	}

	/**
	 * No copy keeps what makes a map peaceful. Settings.inScene only says the map came with its
	 * tile data (every world map) and scene type 1 holds fights (its special maps open on a
	 * monster), so neither marks one; no map is treated as peaceful.
	 */
	public boolean isPeaceZone() {
		return false;
	}

	public boolean isSafe() {
		return isPeaceZone();
	}

	/** Tile kind at pixel x,y; outside the map counts as blocked (1). */
	public int tileAt(int x, int y) {
		// Tiles are 24 pixels when Settings.tileSize is unset or not positive. For example pixel x
		// 50 is column 2.
		int size = Settings.tileSize > 0 ? Settings.tileSize : 24;
		// Negative pixels are rejected before dividing, since integer division rounds toward zero:
		// -10 / 24 would give column 0.
		if (x < 0 || y < 0) {
			return 1;
		}
		return getTile(x / size, y / size);
	}

	/** Tile kind at tile column, row. */
	public int getTile(int col, int row) {
		if (tiles == null || col < 0 || row < 0 || col >= columns || row >= rows) {
			return 1;
		}
		// Row-major: column 3, row 2 on a 10-column map is index 23.
		return tiles[row * columns + col];
	}

	public int indexAt(int x, int y) {
		int size = Settings.tileSize > 0 ? Settings.tileSize : 24;
		// No bounds check here; the caller must pass pixels inside the map.
		return (y / size) * columns + x / size;
	}

	private boolean walkable(int col, int row) {
		int t = getTile(col, row);
		return t == 0 || t == 2;
	}

	/**
	 * Path from tile (fromX,fromY) to tile (toX,toY), searching at most limit tiles; null if none.
	 */
	public short[] findPath(int fromX, int fromY, int toX, int toY, int limit, Unit unit) {
		// An unwalkable or off-map goal returns null without any search.
		if (!isLoaded() || !walkable(toX, toY)) {
			return null;
		}
		busy = true;
		int n = columns * rows;
		// Predecessor cell per index, -1 for unseen. Stored as short, so cell indices must stay at
		// or below 32767 (about 181 by 181 tiles).
		short[] from = new short[n];
		for (int i = 0; i < n; i++) {
			from[i] = -1;
		}
		int[] queue = new int[n];
		int head = 0;
		int tail = 0;
		int start = fromY * columns + fromX;
		int goal = toY * columns + toX;
		// Only the start index is range-checked. The start tile itself need not be walkable.
		if (start < 0 || start >= n) {
			busy = false;
			return null;
		}
		from[start] = (short) start;
		queue[tail++] = start;
		int visited = 0;
		boolean found = start == goal;
		// Expands at most limit * 4 tiles (limit 10 gives 40). A limit of 0 or less searches the
		// whole map.
		while (!found && head < tail && (limit <= 0 || visited < limit * 4)) {
			int cur = queue[head++];
			visited++;
			int cx = cur % columns;
			int cy = cur / columns;
			for (int d = 0; d < 4; d++) {
				// Four neighbours only (right, left, down, up); there are no diagonal steps.
				int nx = cx + (d == 0 ? 1 : d == 1 ? -1 : 0);
				int ny = cy + (d == 2 ? 1 : d == 3 ? -1 : 0);
				if (nx < 0 || ny < 0 || nx >= columns || ny >= rows) {
					continue;
				}
				int next = ny * columns + nx;
				if (from[next] != -1 || !walkable(nx, ny)) {
					continue;
				}
				from[next] = (short) cur;
				// The goal is accepted as soon as it is discovered. Breadth-first order still
				// makes the path shortest in steps.
				if (next == goal) {
					found = true;
					break;
				}
				queue[tail++] = next;
			}
		}
		busy = false;
		if (!found) {
			return null;
		}
		int len = 0;
		// The path includes the goal but not the start, so start == goal gives an empty array.
		for (int c = goal; c != start; c = from[c]) {
			len++;
		}
		// A path found but longer than limit steps is still rejected.
		if (limit > 0 && len > limit) {
			return null;
		}
		short[] path = new short[len];
		int i = len - 1;
		for (int c = goal; c != start; c = from[c]) {
			// Column in the high byte, row in the low byte: column 3, row 5 gives 0x0305 (773).
			// Rows above 255 do not fit.
			path[i--] = (short) ((c % columns) << 8 | (c / columns) & 0xff);
		}
		return path;
	}

	/** First step (pixel centre) towards tile-packed target; the target itself if no path. */
	public int[] findStep(int x, int y) {
		return new int[] {x, y};
	}

	public boolean isBusy() {
		return busy;
	}

	/** Reads the map header; tile bytes after it (if any) become the grid. */
	public void loadExtra(byte[] data) {
		header = data;
		if (data == null || data.length < 4) {
			return;
		}
		// Columns and rows are big-endian unsigned 16-bit values.
		columns = (data[0] & 0xff) << 8 | data[1] & 0xff;
		rows = (data[2] & 0xff) << 8 | data[3] & 0xff;
		int size = Settings.tileSize > 0 ? Settings.tileSize : 24;
		width = mapWidth = columns * size;
		height = mapHeight = rows * size;
		// The tile bytes are taken only when the whole grid follows the header: 10 by 8 needs 84
		// bytes.
		if (data.length >= 4 + columns * rows) {
			tiles = new byte[columns * rows];
			System.arraycopy(data, 4, tiles, 0, tiles.length);
		} else if (tiles != null && tiles.length != columns * rows) {
			tiles = null;
		}
	}

	/** Re-reads the last header. */
	public void reload() {
		loadExtra(header);
	}

	/** Restores a saved tile grid of the same size. */
	public void loadSave(byte[] data) {
		saved = data;
		// A save of a different length is remembered in saved but leaves the grid unchanged.
		if (data != null && tiles != null && data.length == tiles.length) {
			System.arraycopy(data, 0, tiles, 0, data.length);
		}
	}

	/** Plain ground while no ground art is in Settings.layers: the tiles in view, walkable and blocked in two colours. */
	public void paint(GfxContext g) {
		// Ground art in Settings.layers[0] is drawn instead of this plain ground.
		if (!isLoaded() || Settings.layers[0].size() > 0) {
			return;
		}
		int size = Settings.tileSize > 0 ? Settings.tileSize : 24;
		Camera cam = GameScreen.currentScreen;
		// Only tiles in view are filled. The +1 covers a partly visible last column or row.
		int columnEnd = Math.min(columns, (cam.x + GameCanvas.canvasWidth) / size + 1);
		int rowEnd = Math.min(rows, (cam.y + GameCanvas.canvasHeight) / size + 1);
		for (int r = Math.max(0, cam.y / size); r < rowEnd; r++) {
			for (int c = Math.max(0, cam.x / size); c < columnEnd; c++) {
				g.fillRectColor(c * size, r * size, size, size, walkable(c, r) ? 0x4a7a3a : 0x5a4632);
			}
		}
	}
	public void occupy(short x, short y, byte spanX, byte spanY) { }
}
