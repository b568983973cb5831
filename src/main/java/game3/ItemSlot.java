package game3;

/**
 * Item whose icon code is kind plus offset; type is always 9.
 */
public final class ItemSlot extends Item {
    public ItemSlot(short itemId, short kind, int offset) {
        this.iconCode = (short) (kind + offset);
        this.itemId = itemId;
        this.kind = kind;
        this.type = 9;
        // offset 1500 starts on animation frame 6
        if (offset == 1500) {
            animFrame = 6;
        } else {
            animFrame = 0;
        }
    }

    /** draws the item icon at (x, y) via drawImage mode 3; else draws a spriteSheet frame fallback */
    @Override
    public final void draw(Graphics2 g, int x, int y, int vp_x, int vp_y) {
        Frame frame = null;
        // Draws the icon only when both the frame and its image are present; otherwise falls
        // through to the sprite sheet.
        if (((frame = getIcon()) != null ? frame.image : null) != null) {
            g.drawImage(frame.image, x, y, 3);
            return;
        }
        // no icon: draw an animated frame of the shared sprite sheet
        Widget.spriteSheet.drawFrame(Game.ticks % Widget.spriteSheet.frameCount, x, y, 0, 3, g);
        return;
    }

    /** looks up the item's icon frame via the animator */
    @Override
    public final Frame getIcon() {
        Frame frame = null;
        // Both branches return the same value, so this returns null when no frame is found.
        if ((frame = Animator.findFrame(itemId, Animator.defaultGroup, (short) 4500)) != null) {
            return frame;
        }
        return frame;
    }
}
