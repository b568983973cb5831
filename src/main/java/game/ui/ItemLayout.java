/*
 * Positions a list of buttons in two columns, either stacked upward from the bottom of the area
 * described by originX, originY, itemWidth and itemHeight, or on one line at the bottom of the
 * screen. Both methods first clear hover on each button and, outside touch mode, hover the first
 * one.
 */
package game.ui;

/**
 * Screen that places a list of buttons in rows of two inside its area,
 * either relative to a given offset or at the bottom of the view.
 */
public class ItemLayout extends BaseScreen
{

    public byte itemType;
    public int originX;
    public int originY;
    public int itemWidth;
    public int itemHeight;
    public int itemSpacing;
    private int rowStartX;
    private int gapWidth;

    public ItemLayout(byte type)
    {
        itemType = type;
    }

    public final void applyMode()
    {
        GameState.layoutState = 2;
    }

    /**
     * A single button is centred on originX + itemWidth / 2. More buttons are split by i % 2 into
     * two columns 10 apart around that centre; centre 100 with DEFAULT_WIDTH 60 gives x 65 and
     * 135. Each row i / 2 moves down one button height plus 5, the block is lifted by its extra
     * rows so the last row ends near the bottom of the area, and baseY shifts everything. With
     * exactly three buttons, the third is centred under the first two.
     */
    public void layoutItems(int baseY, ObjectList items)
    {
        if(items == null)
        {
            return;
        }
        if(items.size() > 0)
        {
            int count = items.size();
            if(count == 1)
            {
                rowStartX = originX + itemWidth / 2;
                gapWidth = 0;
            } else
            {
                gapWidth = 10;
                rowStartX = originX + itemWidth / 2 - gapWidth / 2 - Button.DEFAULT_WIDTH / 2;
            }
            for(int i = 0; i < count; i++)
            {
                Button btn;
                (btn = (Button)items.get(i)).hovered = false;
                if(count == 3 && i == 2)
                {
                    btn.setPosition(originX + itemWidth / 2, originY + itemHeight - Button.DEFAULT_HEIGHT - (count - 1) / 2 * (Button.DEFAULT_HEIGHT + 5) + (Button.DEFAULT_HEIGHT / 2 + 2) + (i / 2) * (Button.DEFAULT_HEIGHT + 5) + baseY - 5, null, btn.label);
                } else
                {
                    btn.setPosition(rowStartX + i % 2 * (Button.DEFAULT_WIDTH + gapWidth), originY + itemHeight - Button.DEFAULT_HEIGHT / 2 - (((count - 1) / 2) * Button.DEFAULT_HEIGHT + 5) + (2 + (i / 2) * (Button.DEFAULT_HEIGHT + 5)) + baseY - 5, null, btn.label);
                }
                if(i == 0 && !GameState.touchMode)
                {
                    btn.hovered = true;
                }
            }

        }
    }

    /**
     * Uses the same columns but gives every button one y, half a button height above the screen
     * bottom plus 2, ignoring the row index.
     */
    public final void layoutItemsAtBottom(ObjectList items)
    {
        if(items == null)
        {
            return;
        }
        if(items.size() > 0)
        {
            int count = items.size();
            if(count == 1)
            {
                rowStartX = originX + itemWidth / 2;
                gapWidth = 0;
            } else
            {
                gapWidth = 10;
                rowStartX = originX + itemWidth / 2 - gapWidth / 2 - Button.DEFAULT_WIDTH / 2;
            }
            for(int i = 0; i < count; i++)
            {
                Button btn;
                (btn = (Button)items.get(i)).hovered = false;
                if(count == 3 && i == 2)
                {
                    btn.setPosition(originX + itemWidth / 2, GameView.screenHeight - Button.DEFAULT_HEIGHT / 2 + 2, null, btn.label);
                } else
                {
                    btn.setPosition(rowStartX + i % 2 * (Button.DEFAULT_WIDTH + gapWidth), GameView.screenHeight - Button.DEFAULT_HEIGHT / 2 + 2, null, btn.label);
                }
                if(i == 0 && !GameState.touchMode)
                {
                    btn.hovered = true;
                }
            }

        }
    }

    public void onAction(int actionId, int actionType)
    {
    }

    public void drawScreen(ScreenCanvas screen)
    {
    }
}
