/*
 * Lays out a row of square icon items and, when their combined width is more than a fixed
 * threshold, slides the row back and forth between its two ends. The constructor decides whether
 * scrolling is needed and how far it can go. advance() is meant to run once per frame to move the
 * offset and pause at each end, and draw() paints the items shifted by that offset.
 */
package game7;

public final class CarouselView
{
	public int columns;

	public byte kind;

	public short count;

	public ObjectList items = new ObjectList();

	private int offset;

	public boolean scrolling = false;

	private boolean reverse = false;

	private int tick;

	private int speed = 1;

	private int range = 0;

	private int itemSize = 29;

	private int threshold = 93;

	private int pause = 20;

	private boolean pausing = false;

	private int pauseUntil;

	public CarouselView(int columns, byte kind, short count)
	{
		this.columns = columns;

		this.kind = kind;

		this.count = count;

		// Items are 29 wide with 3-pixel gaps, so 4 items give 32*4-3 = 125, which is over 93 and
		// leaves a travel range of 32.
		int totalWidth = (itemSize + 3) * this.count - 3;

		offset = 0;

		tick = 0;

		reverse = false;

		if (totalWidth > threshold)
		{
			range = totalWidth - threshold;

			scrolling = true;
		}
		else
		{
			scrolling = false;
		}
	}

	public void draw(Painter g, int x, int y)
	{
		// Without scrolling, or with three items or fewer, only the first three slots are drawn at
		// fixed positions; get returns null past the end, so empty slots are skipped.
		if (scrolling && count > 3)
		{
			for (int i = 0; i < count; i++)
			{
				IconTextRow item = (IconTextRow) items.get(i);

				item.drawFrame(g, (x - offset) + ((itemSize + 3) * i) + itemSize / 2, y + itemSize / 2, itemSize);
			}
		}
		else
		{
			for (int i = 0; i < 3; i++)
			{
				IconTextRow item = (IconTextRow) items.get(i);

				if (item != null)
				{
					item.drawFrame(g, x + ((itemSize + 3) * i) + itemSize / 2, y + itemSize / 2, itemSize);
				}
			}
		}
	}

	public void advance()
	{
		if (scrolling)
		{
			tick++;

			if (pausing)
			{
				if (tick > pauseUntil)
				{
					pausing = false;
				}
				else
				{
					return;
				}
			}

			// Movement waits until the tick count passes 10.
			if (tick > 10)
			{
				if (!reverse)
				{
					offset += speed;
				}
				else
				{
					offset -= speed;
				}
			}

			// Passing either end flips direction and holds the strip still for the next pause (20)
			// ticks.
			if (offset > range || offset < 0)
			{
				reverse = !reverse;

				pausing = true;

				pauseUntil = tick + pause;
			}
		}
		else
		{
			// A non-scrolling view is kept pinned at its start.
			offset = 0;

			tick = 0;

			pausing = false;
		}
	}
}
