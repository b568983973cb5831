/*
 * Shows a small popup box above an anchor point that holds wrapped text, an animated icon or an
 * item picture. One of the three setters picks the content kind, the box size and how long it
 * stays up. paint then draws the box in two colour passes, adds corner and tail tiles from the
 * shared tileImages, and slides the box upward over its first few paints. isExpired is polled once
 * per frame and turns true when the countdown runs out on an auto-closing bubble; tileImages must
 * hold both images before paint runs.
 */
package game4;

public final class Bubble extends Widget {

	/**
	 * Screen point under the box: the box bottom sits at anchorY and is centred on anchorX, with
	 * the tail drawn below it; the canvas centre is the default until setAnchor is called.
	 */
	private int anchorX = GameCanvas.halfWidth;

	private int anchorY = GameCanvas.halfHeight;

	/**
	 * Offset added to the box top; each setter sets it to 8 and paint subtracts 2 per call, so the
	 * box rises 8 pixels over four paints and then stays put.
	 */
	private int lifeTimer;

	private int height;

	public int width;

	/**
	 * Calls to isExpired left before an auto-closing bubble reports expiry: 100 for one or two
	 * text lines, 160 for longer text, 200 for an icon and 100 for an item.
	 */
	private int countdown;

	private int timer = 0;

	private short iconId;

	private String[] lines;

	public static ImageLoader[] tileImages;

	private boolean autoClose = true;

	/**
	 * Content kind read by paint: 0 draws the text lines, 1 the animated icon for iconId, 2 the
	 * item held in icon.
	 */
	private byte kind = 0;

	private Item icon;

	private int[] colors = new int[] { -13427660, -16788 };

	static {
		Static.regClass(15);
		cinitclone();
	}

	public static void cinitclone() {
		tileImages = new ImageLoader[2];
	}

	public final void setText(String text, boolean autoClose) {
		this.autoClose = autoClose;
		this.kind = 0;
		String trimmed = text.trim();
		// Width is the trimmed text's pixel width clamped to 20..100, so a 140-pixel string is
		// wrapped into 100-pixel lines; height is then one line height per wrapped line.
		this.width = Fonts.normal.stringWidth(trimmed);
		if (this.width > 100) {
			this.width = 100;
		} else if (this.width < 20) {
			this.width = 20;
		}

		this.lifeTimer = 8;
		this.lines = Fonts.normal.wrapText(trimmed, this.width);
		this.height = this.lines.length * GameState.lineHeight;
		if (this.lines.length > 2) {
			this.countdown = 160;
		} else {
			this.countdown = 100;
		}

	}

	public final void setIcon(short iconId) {
		this.autoClose = true;
		this.kind = 1;
		this.width = 22;
		this.height = 22;
		this.lifeTimer = 8;
		this.iconId = iconId;
		this.countdown = 200;
	}

	public final void setItem(short itemId, byte itemType, short count) {
		this.autoClose = true;
		this.kind = 2;
		this.width = 22;
		this.height = 22;
		this.lifeTimer = 8;
		this.icon = new Item(itemType, itemId, itemId);
		this.icon.count = count;
		this.countdown = 100;
	}

	public final void paint(ScreenGraphics g) {
		if (this.lifeTimer > 0) {
			this.lifeTimer -= 2;
		}

		try {
			// Example: anchor (120,80), width 40, height 22 and lifeTimer 6 give left 100 and top
			// 64.
			int top = this.anchorY - this.height + this.lifeTimer;
			int left = this.anchorX - this.width / 2;
			// Each colour is drawn as two overlapping rectangles that form a cross; the first pass
			// reaches 3 pixels past the box and the second 2, which leaves a 1-pixel border whose
			// corners the 3x3 tiles fill.
			g.setColor(this.colors[0]);
			g.fillRect(left - 3, top, this.width + 6, this.height);
			g.fillRect(left, top - 3, this.width, this.height + 6);
			g.setColor(this.colors[1]);
			g.fillRect(left, top - 2, this.width, this.height + 4);
			g.fillRect(left - 2, top, this.width + 4, this.height);
			// Corner tiles are 3x3 cuts from a vertical strip, at y 0, 3, 6 and 9 for top-left,
			// top-right, bottom-right and bottom-left; tileImages[1] is the tail under the box
			// middle.
			g.drawRegion(tileImages[0], 0, 0, 3, 3, 0,
					left - 3, top - 3, 0);
			g.drawRegion(tileImages[0], 0, 3, 3, 3, 0, left
					+ this.width, top - 3, 0);
			g.drawRegion(tileImages[0], 0, 9, 3, 3, 0, left
					- 3, top + this.height, 0);
			g.drawRegion(tileImages[0], 0, 6, 3, 3, 0, left
					+ this.width, top + this.height, 0);
			g.drawImage(tileImages[1], left + this.width / 2
					- 3, top + this.height + 2, 0);
			if (this.kind != 0) {
				if (this.kind == 1) {
					AnimFrames frames;
					// frameCount of -1 means the frame data has not been measured yet; it is
					// filled in once from the loaded image, so later paints skip this step.
					if ((frames = ImageCache.get(this.iconId,
							ImageCache.animIcons, (short) 9000)).image != null && frames.frameCount == -1) {
						// Frames are 24 pixels high and stacked vertically.
						if (frames.image != null) {
							frames.height = (short) ImageLoader.heightOf(frames.image.handle);
							frames.frameSize = (short) ImageLoader.widthOf(frames.image.handle);
							frames.frameCount = (short) (frames.height / 24);
						}
					}

					int cycle;
					// With 3 frames, tick/8 mod 4 runs 0,1,2,3 and the 3 is clamped to 2, so the
					// last frame holds twice as long; the zero guard covers a frameCount of -1.
					if ((cycle = frames.frameCount + 1) == 0) {
						cycle = 1;
					}

					int frame;
					if ((frame = GameState.tick / 8
							% cycle) >= frames.frameCount) {
						frame = frames.frameCount - 1;
					}

					// The 24x24 frame is drawn at the centre point of the box.
					g.drawRegion(frames.image, 0, frame * 24, 24, 24, 0, left
							+ this.width / 2, top + this.height / 2, 3);
					return;
				}

				if (this.kind == 2 && this.icon != null) {
					this.icon.drawSimple(g, left
							+ this.width / 2, top + this.height / 2, 22, 0, (byte) 0);
					return;
				}
				return;
			}

			if (this.lines != null) {
				for (int i = 0; i < this.lines.length; ++i) {
					// Lines sit one line height apart, starting 1 pixel below the top, each drawn
					// at the box's horizontal middle.
					Fonts.normal.drawString(g, this.lines[i],
							left + this.width / 2,
							top + 1 + i * GameState.lineHeight, 2);
				}
				return;
			}
		} catch (Exception e) {
			// An exception during drawing is printed, and the rest of this paint is skipped rather
			// than passed on.
			e.printStackTrace();
			return;
		}

	}

	public final void setAnchor(int x, int y) {
		this.anchorX = x;
		this.anchorY = y;
	}

	public final boolean isExpired() {
		// Decrements on every call, whatever autoClose is; a bubble set with autoClose false never
		// reports expiry here.
		--this.countdown;
		if (this.countdown <= 0 && this.autoClose) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Releases the shared images; they must be assigned again before any bubble paints.
	 */
	public static void clears() {
		tileImages = null;
	}
}
