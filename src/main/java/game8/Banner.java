package game8;

/** A vertical scroll bar: a track with a thumb placed by offset / maxOffset. */
public class Banner {
	public int x;
	public int y;
	public int height;
	public int color = -7967666;
	public int offset;
	public int maxOffset;

	public void configure(int x, int y, int height, int color) {
		this.x = x;
		this.y = y;
		this.height = height;
		this.color = color;
	}

	public void setScroll(int offset, int maxOffset) {
		this.offset = offset;
		this.maxOffset = maxOffset;
	}

	public void setPosition(int offset, int maxOffset) {
		setScroll(offset, maxOffset);
	}

	public void track(int offset, int maxOffset) {
		setScroll(offset, maxOffset);
	}

	public void update(int offset, int maxOffset) {
		setScroll(offset, maxOffset);
	}

	public void draw(GfxContext g) {
		// Nothing is drawn without a scroll range or a height, which also avoids dividing by 0.
		if (maxOffset <= 0 || height <= 0) {
			return;
		}
		// The thumb is a quarter of the track, at least 8; example: height 100 and offset 50 of
		// 100 give thumb 25 at 37.
		int thumb = height / 4 < 8 ? 8 : height / 4;
		int pos = offset * (height - thumb) / maxOffset;
		// Offsets outside 0..maxOffset keep the thumb inside the track.
		if (pos < 0) {
			pos = 0;
		} else if (pos > height - thumb) {
			pos = height - thumb;
		}
		g.setColor(color);
		g.drawLine(x, y, x, y + height);
		g.fillRect(x - 1, y + pos, 3, thumb);
	}

	public void paint(GfxContext g) {
		draw(g);
	}
	public int count;
	public void place(int x, int y, int height, int color) { }
	public void set(int x, int y, int height, int color) { }
	public void setBounds(int x, int y, int height, int color) { }
	public void setValue(int value) { }
}
