/*
 * An item that holds lines of text and draws them next to a 20-pixel icon, with a background and
 * count badge around the inherited item drawing.
 */
package game4;

public final class InfoTextItem extends Item {

    public InfoTextItem(String name, byte type, short level, short count, byte frameIndex) {
        this.name = name;
        this.type = type;
        this.level = level;
        this.count = count;
        this.frameIndex = frameIndex;
    }

    /**
     * Layers in order: the shared widget background first, then the base item drawing, then the
     * count badge on top.
     */
    public final void draw(ScreenGraphics g, int x, int y, int width) {
        g.drawImage(Widget.background, x, y, 3);
        super.draw(g, x, y, width);
        this.drawCountBadge(g, x, y, 3);
    }

    public final void drawLines(ScreenGraphics g, int x, int y) {
        AnimFrames frames;
        // Only the top-left 20x20 region of the icon image is copied, inset 4 pixels from the cell
        // corner; the text column starts at x + 30 to clear it.
        if ((frames = this.getIcon()) != null && frames.image != null) {
            g.drawRegion(frames.image, 0, 0, 20, 20, 0, x + 4, y + 4, 0);
        }

        if (this.lines != null) {
            // A lone line sits 4 pixels lower than the first of several lines; several lines step
            // down 13 pixels each, so three lines sit at y+4, y+17 and y+30.
            if (this.lines.length == 1) {
                Widget.drawText(g, this.lines[0], x + 30, y + 4 + 4, 0, this.frameIndex);
                return;
            }

            int lineY = y + 4;

            for (int index = 0; index < this.lines.length; index++) {
                Widget.drawText(g, this.lines[index], x + 30, lineY, 0, this.frameIndex);
                lineY += 13;
            }
        }
    }

    public int lineSpacing;
    public String[] lines = null;
    public int textOffset;

    public int iconIndex;
}
