package game11;

/**
 * Item shown as a slot icon or as a row with an icon and wrapped text lines. lines starts null, so
 * drawLines paints only the icon until lines are filled in.
 */
public final class LabelWidget extends GameItem
{
    public String[] lines;
    public int textX;
    public int textY;
    public int textWidth;

    public LabelWidget(final String text, final byte category, final short itemId, final short quantity, final byte textColor) {
        this.lines = null;
        this.text = text;
        this.category = category;
        this.itemId = itemId;
        this.quantity = quantity;
        this.textColor = textColor;
    }

    /**
     * Order matters: background first, then the item icon, then the small overlay on top.
     */
    public final void drawIcon(final Painter painter, final int i, final int j, final int n) {
        painter.drawImage(BaseHandler.slotBackground, i, j, 3);
        super.drawIcon(painter, i, j, n);
        super.drawSmall(painter, i, j, 3);
    }

    /**
     * Text starts at n + 30, clearing the 20-pixel icon drawn 4 pixels in.
     */
    public final void drawLines(final Painter painter, final int n, final int n2) {
        final IconImage currentSprite;
        if ((currentSprite = this.currentSprite()) != null && currentSprite.image != null) {
            painter.drawRegion(currentSprite.image, 0, 0, 20, 20, 0, n + 4, n2 + 4, 0);
        }
        if (this.lines != null) {
            if (this.lines.length == 1) {
                // A single line is pushed 4 pixels lower than the first of several.
                BaseHandler.drawText(painter, this.lines[0], n + 30, n2 + 4 + 4, 0, this.textColor);
                return;
            }
            int n3 = n2 + 4;
            for (int i = 0; i < this.lines.length; ++i) {
                BaseHandler.drawText(painter, this.lines[i], n + 30, n3, 0, this.textColor);
                // 13-pixel line pitch: three lines start at n2 + 4, n2 + 17 and n2 + 30.
                n3 += 13;
            }
        }
    }
}
