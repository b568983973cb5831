/*
 * Draws a labelled item on the panel image. The inherited draw runs, then drawBase. drawContents
 * puts a 20 by 20 icon region at offset 4 and draws the text lines from x + 30, with slotT passed
 * as the text style.
 */
package unnamed;

public final class ItemLabel extends Item
{
	public String[] lines = null;
	public int flags;
	public int height3;
	public int index2;

	public ItemLabel(String text, byte style, short index, short slot, byte state) 
	{ 
		this.name = text; 
		this.category = style; 
		this.index = index; 
		this.rank = slot; 
		this.slotT = state; 
	}

	public final void draw(ScreenGraphics g, int x, int y, int drawMode) 
	{ 
		g.drawImage(BaseHandler.panel, x, y, 3); 
		super.draw(g, x, y, drawMode); 
		this.drawBase(g, x, y, 3); 
	}

	public final void drawContents(ScreenGraphics g, int x, int y) 
	{ 
		ImageRef icon; 
		if ((icon = this.getImage()) != null && icon.image != null) 
		{ 
			g.drawRegion(icon.image, 0, 0, 20, 20, 0, x + 4, y + 4, 0); 
		} 

		if (this.lines != null) 
		{ 
			// A single line is drawn 8 px below the top; several lines start 4 px down and step 13
			// px each.
			if (this.lines.length == 1) 
			{ 
				BaseHandler.drawText(g, this.lines[0], x + 30, y + 4 + 4, 0, this.slotT); 
			} 
			else 
			{ 
				int lineY = y + 4; 

				for (int lineIndex = 0; lineIndex < this.lines.length; ++lineIndex) 
				{ 
					BaseHandler.drawText(g, this.lines[lineIndex], x + 30, lineY, 0, this.slotT); 
					lineY += 13; 
				} 
			} 
		} 
	}
}
