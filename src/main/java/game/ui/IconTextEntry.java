/*
 * An item entry that draws a frame, the base item and its icon, and can also draw a 20x20 template
 * icon beside optional text lines in the item's slot group style.
 */
package game.ui;

public final class IconTextEntry extends GameItem {
	public String[] lines = null;
	public int padding;
	public int height;
	public int iconIndex;

	public IconTextEntry(String name, byte itemType, short subId, short stars, byte slotGroup) {
		this.name = name;
		this.itemType = itemType;
		this.subId = subId;
		this.stars = stars;
		this.slotGroup = slotGroup;
	}

	public final void drawItem(ScreenCanvas canvas, int x, int y, int state) {
		// The frame goes first so the base item and icon paint over it.
		canvas.drawImage(BasePacketHandler.frameImage, x, y, 3);
		super.drawItem(canvas, x, y, state);
		this.drawIconOnly(canvas, x, y, 3);
	}

	public final void drawLines(ScreenCanvas canvas, int x, int y) {
		ImageHolder template;
		if ((template = this.findTemplate()) != null && template.image != null) {
			canvas.drawImageRegion(template.image, 0, 0, 20, 20, 0, x + 4, y + 4, 0);
		}

		if (this.lines != null) {
			// A single line is drawn at y+8, and several start at y+4 and step 13 pixels, so three
			// lines land at y+4, y+17 and y+30.
			if (this.lines.length == 1) {
				BasePacketHandler.drawText(canvas, this.lines[0], x + 30, y + 4 + 4, 0, this.slotGroup);
			} else {
				y += 4;

				for(int i = 0; i < this.lines.length; ++i) {
					BasePacketHandler.drawText(canvas, this.lines[i], x + 30, y, 0, this.slotGroup);
					y += 13;
				}

			}
		}
	}
}
