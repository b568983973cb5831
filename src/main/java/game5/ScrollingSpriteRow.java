/*
 * A horizontal row of icon cells that scrolls back and forth when its cells are wider than the
 * track. The constructor decides whether the row scrolls and how far. updateRow advances the
 * offset each tick, and drawRow applies it.
 */
package game5;

public final class ScrollingSpriteRow {

    public int width;
    public byte style;
    public short itemCount;
    public ObjectList items = new ObjectList();
    private int scrollOffset;
    public boolean scrolling = false;
    private boolean reversed = false;
    private int frameTick;
    private int scrollSpeed = 1;
    private int scrollRange = 0;
    private int cellSize = 29;
    private int trackLength = 93;
    private int pauseTicks = 20;
    private boolean paused = false;
    private int pauseUntil;

	public ScrollingSpriteRow(int width, byte style, short itemCount) {
		this.width = width;
		this.style = style;
		this.itemCount = itemCount;
		// Cells are 29 wide with 3-pixel gaps; 5 items span 32 * 5 - 3 = 157, beyond the 93 track,
		// giving scrollRange 64, while 3 items span exactly 93 and stay still.
		int max = (this.cellSize + 3) * this.itemCount - 3;
		this.scrollOffset = 0;
        this.frameTick = 0;
        this.reversed = false;
		// only rows wider than the track scroll
		if (max > this.trackLength) {
			this.scrollRange = max - this.trackLength;
			this.scrolling = true;
		} else {
			this.scrolling = false;
		}

	}

	public final void drawRow(Painter painter, int x, int y) {
		// When not scrolling, only the first three cells are drawn, and empty slots are skipped.
		if(scrolling && itemCount > 3) {
			for (int i = 0; i < itemCount; i++) {
				IconTextListItem entry;
				(entry = (IconTextListItem) items.get(i)).draw(painter, x- scrollOffset + (this.cellSize + 3) * i + this.cellSize / 2, y + this.cellSize / 2, this.cellSize);
			}
		} else {
			for (int i = 0; i < 3; i++) {
				IconTextListItem entry2 = (IconTextListItem) items.get(i);
				if(entry2 != null)
					entry2.draw(painter, x + (this.cellSize + 3) * i + this.cellSize / 2, y + this.cellSize / 2, this.cellSize);
			}
		}
	}

	public final void updateRow() {
		// scrolls back and forth, pausing at each end
		if (scrolling) {
			frameTick++;
			if (paused) {
				if (frameTick <= pauseUntil) {
					return;
				}
                paused = false;
			}

			// frameTick keeps counting across direction changes, so this 10-tick delay only holds
			// back the first movement.
			if (frameTick > 10) {
				if (!reversed) {
					scrollOffset += scrollSpeed;
				} else {
                    scrollOffset -= scrollSpeed;
                }
			}

			// Passing either end flips direction and holds for 20 ticks; the offset may overshoot
			// by one speed step before turning.
			if(scrollOffset > scrollRange || scrollOffset < 0) {
				reversed = !reversed;
				paused = true;
                pauseUntil = frameTick + pauseTicks;
			} else {
                    return;
            }

		} else {
			// A non-scrolling row is held at its start with a fresh tick count.
			scrollOffset = 0;
			frameTick = 0;
			paused = false;
		}
	}
}
