package game8;

/**
 * Item whose icon code is kind plus offset; type is always 9.
 */
public final class Effect extends MainItem {
    public Effect(short itemId, short kind, int offset) {
        // The lookup key is kind + offset cut to a short. For example, kind 12 with offset 1500
        // gives 1512.
        this.lookupKey = (short) (kind + offset);
        this.itemId = itemId;
        this.templateId = kind;
        this.category = 9;
        // offset 1500 starts on animation frame 6
        if (offset == 1500) {
            iconRow = 6;
        } else {
            iconRow = 0;
        }
    }

    /** draws the item icon at (x, y) via drawImage mode 3; else draws a spriteSheet frame fallback */
    public final void draw(GfxContext g, int x, int y, int size) {
        IconRef frame = null;
        // Draws the icon only when both the frame and its image are present; otherwise falls
        // through to the sprite sheet.
        if (((frame = getIcon()) != null ? frame.image : null) != null) {
            g.drawImage(frame.image, x, y, 3);
            return;
        }
        // no icon: draw an animated frame of the shared sprite sheet
        Widget.slotSprite.drawFrame(GameState.tick % Widget.slotSprite.frameCount, x, y, 0, 3, g);
        return;
    }

    /** looks up the item's icon frame via the animator */
    public final IconRef getIcon() {
        IconRef frame = null;
        // Both branches return the same value, so this returns null when no frame is found.
        if ((frame = Resources.load(itemId, Resources.cursorCache, 4500)) != null) {
            return frame;
        }
        return frame;
    }
}
