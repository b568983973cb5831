/*
 * An item entry that draws a background image, then the base item drawing, then its icon on top.
 * drawContent draws a 20 by 20 icon region and then the text lines.
 */
package game10;

public final class MultiLineButton extends Item {

    public String[] lines;

    public int lineHeight;

    public int iconWidth;

    public int iconHeight;

    public MultiLineButton(String name, byte type, short id, short n, byte pose) {
        // While lines is null, drawContent draws only the icon.
        lines = null;
        baseName = name;
        itemType = type;
        iconId = id;
        stackCount = n;
        equipSlot = pose;
    }

    public final void drawItem(Painter g, int x, int y, int n) {
        g.drawImage(Assets.backgroundImage, x, y, 3);
        super.drawItem(g, x, y, n);
        drawIconOnly(g, x, y, 3);
    }

    public final void drawContent(Painter g, int x, int y) {
        LoadResult source;
        if ((source = getIcon()) != null && source.image != null) g.drawRegion(source.image, 0, 0, 20, 20, 0, x + 4, y + 4, 0);
        Painter g2 = g;
        if (lines != null) {
            // One line is drawn 8 pixels down; more lines start 4 pixels down and step by 13, so
            // three lines land at y plus 4, 17 and 30.
            if (lines.length == 1) Assets.drawLabel(g2, lines[0], x + 30, y + 4 + 4, 0, equipSlot); else {
                y += 4;
                for (int i = 0; i < lines.length; i++) {
                    Assets.drawLabel(g2, lines[i], x + 30, y, 0, equipSlot);
                    y += 13;
                }
            }
        }
    }
}
