/*
 * Item row that draws a shared background, the inherited frame and an overlay, then a 20-pixel
 * icon followed by one or more lines of text.
 */
package game7;

public final class IconTextRow extends Item
{
	public String[] lines = null;

	public int spacing, count, height2;

	public IconTextRow(String name, byte kind, short iconId, short stack, byte slot)
	{
		baseName = name;
		this.kind = kind;
		this.iconId = iconId;
		this.stack = stack;
		this.slot = slot;
	}

	public final void drawFrame(Painter g, int x, int y, int i)
	{
		g.drawImage(Draw.rowBackground, x, y, 3);
		super.drawFrame(g, x, y, i);
		drawOverlay(g, x, y, 3);
	}

	public final void drawText(Painter g, int x, int y)
	{
		IconRef iconRef;
		if ((iconRef = getIcon()) != null && iconRef.image != null)
		{
			// Copies a 20x20 region from the icon image's top-left corner, inset 4 pixels from the
			// row corner.
			g.drawRegion(iconRef.image, 0, 0, 20, 20, 0, x + 4, y + 4, 0);
		}

		if (lines != null)
		{
			if (lines.length == 1)
			{
				// A single line sits 8 pixels down, lower than the first of several lines.
				Draw.drawTextLine(g, lines[0], x + 30, y + 4 + 4, 0, slot);
			}
			else
			{
				int i = y + 4;
				int l = 0;
				// Lines are stacked 13 pixels apart, so three lines start at y+4, y+17 and y+30.
				for (int m = lines.length; l < m; i += 13, ++l)
				{
					Draw.drawTextLine(g, lines[l], x + 30, i, 0, slot);
				}
			}
		}
	}
}
