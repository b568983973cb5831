/*
 * A tooltip item that copies its constructor arguments into the inherited MainItem fields and is
 * drawn over the shared tooltip background image. drawLines draws the 20 by 20 icon region at an
 * offset of 4,4 and the text lines at x+30. A single line starts at y+8. Several lines start at
 * y+4 and step down 13 px each, so three lines land at y+4, y+17 and y+30. iconRow is passed to
 * drawText as its last argument.
 */
package game8;

public final class TooltipPanel extends MainItem {

    public String[] lines = null;
    public int fontSize;
    public int lineSpacing;
    public int padding;

    public TooltipPanel(String title, byte type, short spriteId, short extra, byte align) {
        super();
        super.baseName = title;
        super.category = type;
        super.itemId = spriteId;
        super.quantity = extra;
        super.iconRow = align;
    }
 
    public final void draw(GfxContext g, int x, int y, int anchor) {
        g.drawImage(Widget.tooltipBackground, x, y, 3);
        super.draw(g, x, y, anchor);
        drawQuantity(g, x, y, 3);
    }

    public final void drawLines(GfxContext g, int x, int y ) {
        IconRef icon = this.getIcon();
        if (icon != null) {
            if (icon.image != null) {
	            g.drawRegion(icon.image, 0, 0, 20, 20, 0, x + 4, y + 4, 0);
	        }
        }
        if (lines != null) {
            if (lines.length == 1) {
            	Widget.drawText(g, this.lines[0], x + 5 + 25, y + 4 + 4, 0, iconRow);
            	return;
            }
            int lineY = y + 4;
            for (int i = 0; i < this.lines.length; i++) {
            	Widget.drawText(g, this.lines[i], x + 5 + 25, lineY, 0, iconRow);
                lineY += 13;
            }
        }
    } 
}
