/*
 * A list row with an icon and text: drawItem layers the slot background, the base item and the
 * stack count, and drawContent draws a 20x20 icon region with text lines at x+30 to its right.
 */
package game6;

public final class IconTextRow extends Item
{
	public String[] lines;
	public int extraCount, slotIndex, slotCount;

	public IconTextRow(String baseName, byte kind, short iconIndex,
		short stack, byte iconRow)
	{
        // Lines start out null, so drawContent draws only the icon until a caller assigns them.
        this.lines = null;
        this.baseName = baseName;
        this.kind = kind;
        this.iconIndex = iconIndex;
        this.stack = stack;
        this.iconRow = iconRow;
	}

    public final void drawItem(Graphics2 g, int x, int y, int scale)
    {
		g.drawImage(Widget.slotBackground, x, y, 3);
    	super.drawItem(g, x, y, scale);
    	drawStack(g, x, y, 3);
    }

	public final void drawContent(Graphics2 g, int x, int y)
	{
		IconRef icon = getInfo();
		if (icon != null && icon.image != null)
			g.drawRegion(icon.image, 0, 0, 20, 20, 0, x + 4, y + 4, 0);
		if (lines != null) {
			if (lines.length == 1)
				Widget.drawText(g, lines[0], x + 30, y + 4 + 4, 0, iconRow);
			else {
				// For example, three lines at y=0 land at rows 4, 17 and 30, while a single line
				// is drawn at 8.
				int rowY = y + 4;
				for (int i = 0; i < lines.length; i++) {
					Widget.drawText(g, lines[i], x + 30, rowY, 0, iconRow);
					rowY += 13;
				}
			}
		}
	}
}
