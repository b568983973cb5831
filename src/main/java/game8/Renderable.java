package game8;

/** A map object drawn in the Settings.layers lists: position, tile/sprite id, frame, draw mode. */
public class Renderable {
	public short tileId;
	public short frameIndex;
	public int[][] data;
	public byte layer;
	public int flags;
	public int lastY;
	public int type;
	public int width;
	public int height;

	public Renderable() {
	}

	public Renderable(short tileId, short frame, int col, int row, int[][] data, byte layer) {
		this.tileId = tileId;
		this.frameIndex = frame;
		this.data = data;
		this.layer = layer;
		// The tile size falls back to 24 when Settings.tileSize is not positive, e.g. col 3, row 2
		// gives (72, 48).
		int size = Settings.tileSize > 0 ? Settings.tileSize : 24;
		this.x = col * size;
		this.y = row * size;
		this.lastY = this.y;
	}

	public int offsetX;
	public int offsetY;
	public short variant;
	public int x;
	public int y;
	/** On screen (with a one-tile margin) around the camera. */
	public boolean isVisible() {
		Camera cam = GameScreen.currentScreen;
		// With no current screen, everything counts as visible.
		if (cam == null) {
			return true;
		}
		// Screen position is world position plus the camera offset, and the margin is a fixed 96
		// px on every side.
		int sx = x + cam.x;
		int sy = y + cam.y;
		return sx > -96 && sy > -96 && sx < GameCanvas.canvasWidth + 96 && sy < GameCanvas.canvasHeight + 96;
	}
	public void paint(GfxContext g) { }
	public void update() { }
	/** Subclass hook (body not known). */
	public boolean triggerReady() { return false; }
}
