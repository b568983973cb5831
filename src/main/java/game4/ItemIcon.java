/*
 * An item whose picture comes from the icon cache, keyed by level; when no image is loaded,
 * drawDefault draws a frame of an animated placeholder sprite chosen by the game tick.
 */
package game4;

public final class ItemIcon extends Item {
	public ItemIcon(short level, short type, int offset) {
		this.hp = (short) (type + offset);
		this.level = level;
		this.itemId = type;
		this.type = 9;
		// An offset of exactly 1500 selects frame index 6; any other offset selects 0.
		if (offset == 1500) {
			this.frameIndex = 6;
		} else {
			this.frameIndex = 0;
		}
	}

	public final void drawDefault(ScreenGraphics g, int x, int y, int size, int style) {
		AnimFrames icon;
		if ((icon = this.getIcon()) != null && icon.image != null) {
			g.drawImage(icon.image, x, y, 3);
		} else {
			Widget.sprites.drawSprite(GameState.tick % Widget.sprites.frameCount, x, y, 0, 3, g);
		}
	}

	public final AnimFrames getIcon() {
		return ImageCache.get(this.level, ImageCache.itemIcons, (short) 4500);
	}
}
