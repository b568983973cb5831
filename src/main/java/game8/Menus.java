package game8;

/**
 * Stand-in: the login/menu backdrop scene. Its pictures and effects are lost in every copy; this one
 * fills the screen with a plain colour band and keeps the type/value it is given and a frame counter.
 */
public class Menus {
	public byte type;
	public short value;
	public int frame;

	/**
	 * Zeroes type, value and the frame counter together.
	 */
	public void reset() {
		type = 0;
		value = 0;
		frame = 0;
	}

	public void update() {
		frame++;
	}

	public void apply(byte type, short value) {
		this.type = type;
		this.value = value;
	}

	public void refresh() {
		// Restarts only the frame counter; type and value are kept.
		frame = 0;
	}

	public void drawBase(GfxContext g) {
		// This covers the whole screen, so it goes under the header and footer bands.
		g.fillRectColor(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight, 0x102040);
	}

	public void drawTop(GfxContext g) {
	}

	public void drawFx(GfxContext g) {
	}

	public void drawHeader(GfxContext g) {
		g.fillRectColor(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight / 8, 0x203060);
	}

	public void drawBody(GfxContext g) {
	}

	public void drawFooter(GfxContext g) {
		// The bottom eighth of the screen: a 208-pixel canvas gives a 26-pixel band from y 182.
		g.fillRectColor(0, GameCanvas.canvasHeight - GameCanvas.canvasHeight / 8, GameCanvas.canvasWidth, GameCanvas.canvasHeight / 8, 0x203060);
	}
}
