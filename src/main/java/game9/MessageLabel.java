package game9;

public final class MessageLabel extends Item2
{
    public String[] textLines = null;

    public int cellWidth, cellHeight, cellIndex;

    public MessageLabel(String name, byte type, short itemId, short value, byte alignment)
    {
        this.name = name;
        this.category = type;
        this.itemId = itemId;
        this.value = value;
        this.align = alignment;
    }

    public final void drawItem(Painter g, int x, int y, int gridIndex)
    {
        g.drawImage(BaseHandler.slotImage, x, y, 3);
        
        super.drawItem(g, x, y, gridIndex);
        
        drawBase(g, x, y, 3);
    }

    public final void drawLines(Painter g, int x, int y)
    {
        RegionRenderer icon;
        
        if( (icon = getEffect()) != null && icon.image != null )
            g.drawRegion(icon.image, 0, 0, 20, 20, 0, x + 4, y + 4, 0);
        
        if( textLines != null )
        { 
            if( textLines.length == 1 )
            {
                BaseHandler.drawText(g, textLines[0], x + 30, y + 4 + 4, 0, this.align);
                return;
            }

            // Several lines stack at 13-pixel steps from y+4, while a single line sits 4 pixels
            // lower; y=100 gives 108 for one line but 104, 117, 130 for three.
            int nextY = y + 4;
            
            for( int i = 0; i < textLines.length; i++ )
            {
                BaseHandler.drawText(g, textLines[i], x + 30, nextY, 0, this.align);
                nextY += 13;
            }
        }
    }
}
