package game5;

public final class IconTextListItem extends Item
{
    
    public String[] textLines;
    public int leftPadding;
    public int rowCount;
    public int lineIndex;
    
    public IconTextListItem(final String baseName, final byte category, final short typeId, final short quality, final byte slotIndex) {
        this.textLines = null;
        this.baseName = baseName;
        this.category = category;
        this.typeId = typeId;
        this.quality = quality;
        this.slotIndex = slotIndex;
    }
    
    @Override
    public final void draw(final Painter c, final int n, final int n2, final int n3) {
        c.drawImage(Assets.rowFrame, n, n2, 3);
        super.draw(c, n, n2, n3);
        super.drawIcon(c, n, n2, 3);
    }
    
    public final void drawTextLines(final Painter c, final int n, final int n2) {
        ImageData image;
        if ((image = this.getImage()) != null && image.image != null) {
            c.drawRegion(image.image, 0, 0, 20, 20, 0, n + 4, n2 + 4, 0);
        }
        if (this.textLines != null) {
            // A single line is shifted down to 8 px from the top. Several lines start at 4 px and
            // step 13 px each, so three lines land at 4, 17 and 30.
            if (this.textLines.length == 1) {
                Assets.drawText(c, this.textLines[0], n + 30, n2 + 4 + 4, 0, this.slotIndex);
            }
            else {
                int lineY = n2 + 4;
                for (int i = 0; i < this.textLines.length; ++i) {
                    Assets.drawText(c, this.textLines[i], n + 30, lineY, 0, this.slotIndex);
                    lineY += 13;
                }
            }
        }
    }
}
