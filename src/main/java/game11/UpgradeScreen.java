/*
 * Dialog that shows three rows of icon options and one confirm button. The static selection array
 * holds the chosen option per row and outlives the dialog. The field column holds the focused row:
 * left/right keys move between rows and up/down change that row's choice. A tap picks a cell
 * directly. Pressing the button runs command 6, which sets Player.confirmed, unloads resources and
 * closes; the next tick() then calls finish().
 */
package game11;

public final class UpgradeScreen extends Dialog
{

    private int rowHeight;
    /**
     * Per row, the arrowIcon frame drawn for each option; the rows have 4, 4 and 2 options.
     */
    private int[][] optionIds;
    /**
     * The chosen option index for each of the three rows; cinitclone creates it and clears drops
     * it.
     */
    public static int[] selection;

    public UpgradeScreen()
    {
    }

    /**
     * Only command 6, sent by the single confirm button, does anything.
     */
    public void handleCommand(int command, int arg)
    {
        switch(command)
        {
        case 6: // '\006'
            Player.confirmed = true;
            closing = true;
            ResourceLoader.unloadAll();
            return;
        }
    }

    public void setup()
    {
        optionIds = (new int[][] {
            new int[] {
                5, 7, 8, 6
            }, new int[] {
                5, 1, 2, 6
            }, new int[] {
                5, 6
            }
        });
        font = Fonts.menuFont;
        initMenu();
        items = new ObjectList();
        Button f = new Button(Strings.upgradeTitle, 6, this);
        items.add(f);
        defaultButton = f;
        // Width is clamped to 190–210 px, e.g. a 176 px screen gives 190 with 20 px spacing, and a
        // 240 px screen gives 210 with 26 px spacing.
        width = Screen.width;
        if(width > 210)
            width = 210;
        if(width < 190)
            width = 190;
        contentWidth = width;
        panelWidth = 5;
        rowHeight = 28;
        columnSpacing = 26;
        if(width < 210)
            columnSpacing = 20;
        panelHeight = 160;
        left = Screen.halfWidth - width / 2;
        top = Screen.halfHeight - panelHeight / 2 - 5;
        // In touch mode the row highlight is widened by 28 px on each side.
        if(Engine.touchMode)
            shake = 28;
        setTab(-2, false);
    }

    public void render(Painter c)
    {
        Engine.prepare(c);
        int y = top;
        int x = left + 15;
        drawPanel(c, Screen.halfWidth - panelWidth / 2, y, panelWidth, panelHeight, 0);
        c.drawRect(Screen.halfWidth - panelWidth / 2, 0, panelWidth, Screen.height);
        y += 12;
        c.setColor(-805042);
        c.fillRoundRect(left + 10, y, width - 20, 16, 4, 4);
        y += 3;
        BaseHandler.drawCentered(c, Strings.upgradeHeader, left + width / 2, y, 2, 6, 5);
        y += rowHeight;
        if(Engine.isMenuActive())
        {
            // highlight the row of the focused column
            c.setColor(-2458);
            c.fillRect((x + 3) - shake, (y - rowHeight / 4 - 1) + column * rowHeight, (width - 36) + (shake << 1), rowHeight);
        }
        for(int row = 0; row < optionIds.length; row++)
        {
            int cellX = x + 70;
            Fonts.labelFont.drawString(c, Strings.upgradeRows[row], cellX - 14, y, 1);
            for(int col = 0; col < optionIds[row].length; col++)
            {
                if(col == selection[row])
                    c.drawImage(BaseHandler.selectIcon, cellX, y + 6, 3);
                // The icon sheet is loaded on first use and cut into 20x20 frames.
                if(arrowIcon == null)
                    arrowIcon = new SpriteSheet(ImageLoader.load("/interface/automphp.png"), 20, 20);
                else
                    arrowIcon.drawFrame(optionIds[row][col], cellX, y + 6, 0, 3, c);
                cellX += columnSpacing;
            }

            y += rowHeight;
        }

        drawOverlay(c);
        if(items != null)
        {
            for(int i = 0; i < items.size(); i++)
            {
                Button f = (Button)items.get(i);
                f.draw(c, f.posX, f.posY);
            }

        }
    }

    /**
     * Timers update first; once closing is set, input is skipped and the dialog finishes.
     */
    public void tick()
    {
        updateTimers();
        if(closing)
        {
            finish();
            return;
        }
        updateMenu();
        if(Engine.isMenuActive())
            handleKeys();
        handlePointer();
    }

    /**
     * At most one key is handled per tick, checked in this order; column stays within rows 0–2.
     */
    public void handleKeys()
    {
        if(Engine.isKeyDown(1))
        {
            if(column > 0)
                column--;
            Engine.releaseKey(1);
            return;
        }
        if(Engine.isKeyDown(3))
        {
            if(column < 2)
                column++;
            Engine.releaseKey(3);
            return;
        }
        if(Engine.isKeyDown(0))
        {
            adjustSelection(-1);
            Engine.releaseKey(0);
            return;
        }
        if(Engine.isKeyDown(2))
        {
            adjustSelection(1);
            Engine.releaseKey(2);
            return;
        }
        if(Engine.keys[5])
        {
            Engine.consumeKey(5);
            if(items != null && focusIndex < items.size())
                ((Button)items.get(focusIndex)).press();
        }
    }

    /**
     * Clamps the choice to the row's options, e.g. row 2 at index 1 plus 1 gives 2, which is
     * clamped back to 1.
     */
    private void adjustSelection(int i)
    {
        selection[column] += i;
        if(selection[column] > optionIds[column].length - 1)
            selection[column] = optionIds[column].length - 1;
        if(selection[column] < 0)
            selection[column] = 0;
        showDescription(Strings.upgradeActions[column][selection[column]]);
    }

    /**
     * Uses the same layout as render (15 px plus one row below top), with a hit box centred on
     * each icon. A hit clears pointerReleased and returns before the base handler runs.
     */
    public void handlePointer()
    {
        int y = top;
        int x = left + 15;
        y += 15;
        y += rowHeight;
        for(int row = 0; row < optionIds.length; row++)
        {
            int cellX = x + 70;
            for(int col = 0; col < optionIds[row].length; col++)
            {
                if(Engine.isInside(cellX - columnSpacing / 2, (y + 6) - rowHeight / 2, columnSpacing, rowHeight))
                {
                    selection[row] = col;
                    Engine.pointerReleased = false;
                    showDescription(Strings.upgradeActions[row][col]);
                    return;
                }
                cellX += columnSpacing;
            }

            y += rowHeight;
        }

        super.handlePointer();
    }

    public static void clears()
    {
        selection = null;
    }

    static 
    {
        Static.regClass(29);
        cinitclone();
    }

    public static void cinitclone()
    {
        selection = new int[3];
    }
}
