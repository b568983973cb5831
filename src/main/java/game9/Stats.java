package game9;

public final class Stats {
	public int columns;


	/**
	 * array of "items"
	 */
	public ObjectList items = new ObjectList();


	/**
	 * number of "items"
	 */
	public short itemCount;


	/**
	 * current scroll offset in pixels
	 */
	private int offset;


	public byte mode;

	public boolean scrolling = false; // if all items can be showed on text view in one time then all is ok else extended text need scrolling


	private boolean backwards = false;

	private int ticks = 0;

	private int maxOffset = 0;

	private int step = 1;

	private int resumeAt = 0;

	private int itemSize = 29; // width of the single "item"

	private int viewWidth = 93;

	private int pixelsLeft = 20; // pause at each end, in ticks

	private boolean paused = false; // is text stopped



	public Stats(int columns, byte mode, short elementCount) {
		this.columns = columns;
		this.mode = mode;
		this.itemCount = elementCount;
		Stats stats = this;
		// Total strip width: each item plus a 3 px gap, minus the trailing gap. Three items give
		// 32*3-3 = 93, exactly the view width, so they do not scroll.
		int textWidth = (stats.itemSize + 3) * stats.itemCount - 3;
		stats.offset = 0;
		stats.ticks = 0;
		stats.backwards = false;
		if (textWidth > stats.viewWidth) {
			stats.maxOffset = textWidth - stats.viewWidth;
			stats.scrolling = true;
		} else {
			stats.scrolling = false;
		}
	}


	public final void draw(Painter g, int x, int y) {
		// Only the first three items are drawn when the strip fits or holds three or fewer items.
		if (this.scrolling && this.itemCount > 3) {
			for (int i = 0; i < this.itemCount; i++) {
				MessageLabel itemArray = (MessageLabel) this.items.get(i);
				itemArray.drawItem(g, x - this.offset + (this.itemSize + 3) *
					i + this.itemSize / 2, y + this.itemSize / 2, this.itemSize);
			}
		} else {
			for (int i = 0; i < 3; i++) {
				MessageLabel itemArray = (MessageLabel) this.items.get(i);
				if (itemArray != null) {
					itemArray.drawItem(g, x + (this.itemSize + 3) *
						i + this.itemSize / 2, y + this.itemSize / 2, this.itemSize);
				}
			}
		}
	}

	public final void update() {
		if (this.scrolling) {
			this.ticks++;
			if (this.paused) {
				if (this.ticks <= this.resumeAt) {
					return;
				}
				this.paused = false;
			}
			// Movement starts only after the first 10 ticks.
			if (this.ticks > 10) {
				if (!this.backwards) {
					this.offset += this.step;
				} else {
					this.offset -= this.step;
				}
			}
			// Past either end the direction flips, and the strip pauses for pixelsLeft ticks
			// before moving again.
			if (this.offset > this.maxOffset || this.offset < 0) {
				this.backwards = !this.backwards;
				this.paused = true;
				this.resumeAt = this.ticks + this.pixelsLeft;
			}
		} else {
			this.offset = 0;
			this.ticks = 0;
			this.paused = false;
		}
	}
}
