/*
 * Lists the entries of `AutoPlayer.maxLevelAttrList` as `Tile`s, each showing a label taken from
 * `Item.templates` by its `kind`, plus a row drawn from its `column` and `row`. A header above the
 * list shows `mainPlayer.statValue` and `AutoPlayer.tickCounter`. `layoutList` creates the
 * scroller, and `update`, `paint`, `handleInput` and `handleTouch` use it without a null check, so
 * `layoutList` must run first. Choosing a row through `selectItem` sends that entry's `kind`, and
 * the back button refreshes the active screen.
 */
package game4;

/** Scrollable list screen; choosing a row sends that entry's kind to the server. */
public final class ListScreen extends NavigableScreen
{
    private int listWidth;
    private int listHeight;
    private int listX;
    private int listY;
    private int rowHeight;
    private int selectedIndex;
    private static ListScreen instance;
    private ScrollDragger scroller;
    private Button backButton;

    static {
        Static.regClass(20);
        cinitclone();
    }

    /**
     * Created lazily as a single shared instance; `clears` drops it so the next call builds a new
     * one.
     */
    public static ListScreen getInstance()
    {
        if (instance == null)
        {
            instance = new ListScreen();
        }
        return instance;
    }

    public ListScreen()
    {
        // The screen size minus 10, capped at 180 by 240, then centred.
        listWidth = GameCanvas.scaledWidth - 10;
        listHeight = GameCanvas.scaledHeight - 10;
        if (listWidth > 180)
        {
            listWidth = 180;
        }
        if (listHeight > 240)
        {
            listHeight = 240;
        }
        listX = GameCanvas.halfWidth - listWidth / 2;
        listY = GameCanvas.halfHeight - listHeight / 2;
        // Rows are 24 pixels on small screens and 20 otherwise.
        rowHeight = 24;
        if (!GameState.smallScreen)
        {
            rowHeight = 20;
        }
        backButton = new Button(Strings.backLabel, 0, this);
        if (GameState.smallScreen)
        {
            // Only small screens turn the back button into an icon near the top-right corner;
            // elsewhere it is drawn by `drawChrome`.
            backButton.place((listX - 14) + listWidth, listY + 14, ActorBase.backIcon, "");
        }
        defaultButton = backButton;
        secondaryButton = backButton;
    }

    public final void onSelect(int path, int type)
    {
        switch(path) {
            case 0:
                // Id 0 is the back button; other paths are ignored.
                GameState.activeScreen.refresh();
            break;
        }
    }

    /**
     * Shrinks the height to fit the entries plus two header rows and a quarter row. For example, 5
     * entries at 20 pixels give 7 * 20 + 5 = 145. The scroll area starts two title heights down,
     * and its maximum offset is the content height minus the area height, which is negative when
     * every row fits. This reads the list's size at call time.
     */
    public final void layoutList()
    {
        if (listHeight > (AutoPlayer.maxLevelAttrList.size() + 2) * rowHeight + rowHeight / 4)
        {
            listHeight = (AutoPlayer.maxLevelAttrList.size() + 2) * rowHeight + rowHeight / 4;
        }
        scroller = new ScrollDragger(listX, listY + (GameState.titleHeight << 1), listWidth, listHeight - (GameState.titleHeight << 1), rowHeight, AutoPlayer.maxLevelAttrList.size(), AutoPlayer.maxLevelAttrList.size() * rowHeight - (listHeight - (GameState.titleHeight << 1)), true);
    }

    public final void paint(ScreenGraphics screen)
    {
        if (parent != null)
        {
            parent.paint(screen);
        }
        GameState.drawBackground(screen);
        Widget.drawWindow(screen, listX, listY, listWidth, listHeight);
        int headerY = listY + rowHeight;
        int headerOffset = 25;
        if (!GameState.legacyLayout)
        {
            // The non-legacy header draws two arrows around a digit frame picked by `toggleState`,
            // spaced by half the digit sheet width; the legacy header uses text and a spacing of
            // 25.
            headerOffset = Widget.digitSheet.width / 2;
            Widget.arrowSheet.drawFrame(0, (listX + listWidth / 2) - headerOffset - 12, headerY, 0, 3, screen);
            Widget.arrowSheet.drawFrame(1, listX + listWidth / 2 + headerOffset + 12, headerY, 0, 3, screen);
            Widget.digitSheet.drawFrame(GameState.toggleState != 0 ? 1 : 0, listX + listWidth / 2, headerY, 0, 3, screen);
        } else
        {
            Fonts.TextRenderer.drawText(screen, Strings.headerText, listX + listWidth / 2, headerY, 2);
        }
        // The stat value sits above the left arrow and the tick counter above the right one.
        Fonts.smallFont.drawText(screen, (new StringBuffer()).append(GameScreen.mainPlayer.statValue).toString(), (listX + listWidth / 2 - headerOffset - 12) + 1, headerY - 5, 2);
        Fonts.numberFont.drawText(screen, (new StringBuffer()).append(AutoPlayer.tickCounter).toString(), listX + listWidth / 2 + headerOffset + 12 + 1, headerY - 5, 2);
        headerY += rowHeight + rowHeight / 4;
        if (AutoPlayer.maxLevelAttrList != null)
        {
            screen.setClipRect(listX, headerY - rowHeight / 4, listWidth, listHeight - (GameState.titleHeight << 1) - rowHeight / 4);
            // The list is translated only when it can scroll.
            if (scroller.maxOffset != 0)
            {
                screen.translate(0, -scroller.offset);
            }
            int start = 0;
            // Starts two rows above the scrolled top, at 0 or more, and ends after 1 +
            // listHeight/rowHeight rows, capped at the list size. For example, offset 60,
            // rowHeight 20 and height 145 give rows 1 to 8.
            if ((start = scroller.offset / rowHeight - 2) < 0)
            {
                start = 0;
            }
            int end;
            if ((end = start + 1 + listHeight / rowHeight) >= AutoPlayer.maxLevelAttrList.size())
            {
                end = AutoPlayer.maxLevelAttrList.size();
            }
            // Moves to the first drawn row's absolute position; the translation supplies the
            // scroll.
            headerY += start * rowHeight;
            for (int i = start; i < end; i++)
            {
                Tile entry = (Tile)AutoPlayer.maxLevelAttrList.get(i);
                Fonts.TextRenderer.drawText(screen, (new StringBuffer()).append(Item.templates[entry.kind].partIds).append(": ").toString(), listX + 80, headerY - 4, 1);
                boolean highlighted = false;
                // A row is highlighted only when it is selected and `GameState.isTouchActive()` is
                // true.
                if (i == selectedIndex && GameState.isTouchActive())
                {
                    highlighted = true;
                }
                ChatManager.drawRow(screen, listX + 80, headerY - 4, listWidth - 90, entry.column, entry.row, highlighted);
                headerY += rowHeight;
            }

        }
        GameState.drawBackground(screen);
        if (!GameState.legacyLayout && Widget.cornerIcons != null)
        {
            screen.drawImage(Widget.cornerIcons[8], (listX + listWidth) - 36, (listY + listHeight) - 36, 0);
        }
        if (GameState.smallScreen)
        {
            backButton.draw(screen, backButton.posX, backButton.posY);
        } else
        {
            drawChrome(screen);
        }
    }

    /**
     * The scroller animates only when there is something to scroll; the parent is updated
     * afterwards.
     */
    public final void update()
    {
        int i = scroller.maxOffset;
        if (i > 0)
        {
            scroller.animateScroll();
        }
        if (parent != null)
        {
            parent.update();
        }
    }

    /**
     * Up, down and key 5 are exclusive within one call; key 5 sends the current row without moving
     * it.
     */
    public final void handleInput()
    {
        boolean changed = false;
        if (GameState.isKeyDown(1))
        {
            selectedIndex--;
            GameState.consumeKey(1);
            changed = true;
        } else
        if (GameState.isKeyDown(3))
        {
            selectedIndex++;
            GameState.consumeKey(3);
            changed = true;
        } else
        if (GameState.keys[5])
        {
            GameState.clearKey(5);
            selectItem(selectedIndex);
        }
        if (changed)
        {
            selectedIndex = Widget.clampIndex(selectedIndex, AutoPlayer.maxLevelAttrList.size() - 1, false);
            if (scroller.maxOffset > 0)
            {
                // Aims to centre the selected row in the scroll area.
                scroller.setTargetOffset(selectedIndex * rowHeight - scroller.areaHeight / 2);
            }
        }
        super.handleInput();
    }

    public final void handleTouch()
    {
        if (scroller.maxOffset > 0)
        {
            scroller.updateVerticalDrag();
        }
        super.handleTouch();
        if (GameState.touchPending)
        {
            // Rows are hit-tested from listY plus two rows minus half a row. For example, with
            // listY 50, rowHeight 20, pointer 125 and no scroll, (125 - 80) / 20 gives row 2.
            int startY = (listY + (rowHeight << 1)) - rowHeight / 2;
            if (GameState.isTapped(listX, listY, listWidth, listHeight))
            {
                int index;
                if ((index = (GameState.pointerY - (startY - scroller.offset)) / rowHeight) >= 0 && index < AutoPlayer.maxLevelAttrList.size())
                {
                    selectedIndex = index;
                    // A tap always moves the selection, but sends it only while the tick counter
                    // is positive.
                    if (AutoPlayer.tickCounter > 0)
                    {
                        selectItem(selectedIndex);
                    }
                }
                GameState.touchPending = false;
            }
        }
    }

    /**
     * Ignores out-of-range indices and otherwise sends 0 with the entry's kind as a short.
     */
    private static void selectItem(int index)
    {
        if (index >= 0 && index < AutoPlayer.maxLevelAttrList.size())
        {
            Tile item = (Tile)AutoPlayer.maxLevelAttrList.get(index);
            Network.getInstance().sendSelectItem((byte)0, (short)item.kind);
        }
    }

    public static void cinitclone()
    {
    }

    public static void clears()
    {
        instance = null;
    }

}
