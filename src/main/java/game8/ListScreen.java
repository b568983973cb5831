/*
 * A singleton panel that shows a two-value header and then one labelled bar per entry in
 * Player.maxLevelAttributes, scrolled by a DragScroller. Pressing key 5, or tapping a row while
 * Player.offset is positive, sends requestItem with that row's template id. layoutList must run
 * before painting, updating or input handling, since only it creates scrollPane. Back (id 0)
 * returns to the main screen.
 */
package game8;

public final class ListScreen extends GameScreen {

    private int height;
    private int selectedRow;
    private DragScroller scrollPane;
    private int rowHeight;
    private int width;
    private Button backButton;
    /**
     * Created lazily by getInstance; resetStatics clears it so a fresh panel is built next time.
     */
    private static ListScreen instance;
    private int left;
    private int top;

    public static ListScreen getInstance()
    {
        if(instance == null)
            instance = new ListScreen();
        return instance;
    }

    public final void onCommand(int id, int param)
    {
        switch(id)
        {
        case 0: // '\0'
            GameState.mainScreen.enter();
            break;

        default:
            return;
        }
    }

    public final void layoutList()
    {
        // The panel shrinks to fit two header rows, all entries and a quarter row: 5 entries at
        // rowHeight 20 cap it at 145.
        if(height > (2 + Player.maxLevelAttributes.size()) * rowHeight + rowHeight / 4)
            height = (2 + Player.maxLevelAttributes.size()) * rowHeight + rowHeight / 4;
        // The scroll view starts two bar heights below the top. Its last argument is content
        // height minus view height, which is not positive when every row fits.
        scrollPane = new DragScroller(left, top + (GameState.barHeight << 1), width, height - (GameState.barHeight << 1), rowHeight, Player.maxLevelAttributes.size(), Player.maxLevelAttributes.size() * rowHeight - (height - (GameState.barHeight << 1)), true);
    }

    public final void paint(GfxContext gfxcontext)
    {
        if(parentScreen != null)
            parentScreen.paint(gfxcontext);
        GameState.drawBackdrop(gfxcontext);
        Widget.drawPanel(gfxcontext, left, top, width, height);
        // The header row sits one rowHeight below the top, and arrowGap stays 25 while loading.
        int rowY = top + rowHeight;
        int arrowGap = 25;
        if(!GameState.isLoading)
        {
            arrowGap = Widget.arrowBtns.cellWidth / 2;
            Widget.sideArrows.drawFrame(0, left + width / 2 - arrowGap - 12, rowY, 0, 3, gfxcontext);
            Widget.sideArrows.drawFrame(1, left + width / 2 + arrowGap + 12, rowY, 0, 3, gfxcontext);
            // The middle button shows frame 1 whenever GameState.toggleIndex is non-zero.
            Widget.arrowBtns.drawFrame(GameState.toggleIndex != 0 ? 1 : 0, left + width / 2, rowY, 0, 3, gfxcontext);
        } else
        {
            Fonts.small.drawString(gfxcontext, Strings.loadingText, left + width / 2, rowY, Fonts.CENTER);
        }
        // The game's exp appears over the left arrow and Player.offset over the right one.
        Fonts.highlight.drawString(gfxcontext, (new StringBuilder()).append(GameScreen2.game.exp).toString(), left + width / 2 - arrowGap - 12 + 1, rowY - 5, Fonts.CENTER);
        Fonts.numbers.drawString(gfxcontext, (new StringBuilder()).append(Player.offset).toString(), left + width / 2 + arrowGap + 12 + 1, rowY - 5, Fonts.CENTER);
        rowY += rowHeight + rowHeight / 4;
        if(Player.maxLevelAttributes != null)
        {
            // Clipping keeps scrolled rows out of the header.
            gfxcontext.setClip(left, rowY - rowHeight / 4, width, height - (GameState.barHeight << 1) - rowHeight / 4);
            if(scrollPane.maxOffset != 0)
                gfxcontext.translate(0, -scrollPane.scrollOffset);
            // only the rows around the visible part are drawn
            int firstRow = scrollPane.scrollOffset / rowHeight - 2;
            // Example: scroll 100 and rowHeight 20 give firstRow 3, and rowY moves down by three
            // rows so the drawn rows keep their scrolled positions.
            if(firstRow < 0)
                firstRow = 0;
            int endRow = firstRow + height / rowHeight + 1;
            if(endRow >= Player.maxLevelAttributes.size())
                endRow = Player.maxLevelAttributes.size();
            rowY += firstRow * rowHeight;
            for(int rowIndex = firstRow; rowIndex < endRow; rowIndex++)
            {
                // A Bounds width field both indexes MainItem.templates for the label and is the id
                // that sendSelection sends; left and top feed the bar.
                Bounds bounds = (Bounds)Player.maxLevelAttributes.get(rowIndex);
                Fonts.small.drawString(gfxcontext, (new StringBuilder()).append(MainItem.templates[bounds.width].name).append(": ").toString(), left + 80, rowY - 4, Fonts.RIGHT);
                boolean pressedLook = false;
                // The selected row is drawn pressed only in key mode.
                if(rowIndex == selectedRow && GameState.isKeyMode())
                    pressedLook = true;
                Cursor.drawBar(gfxcontext, left + 80, rowY - 4, width - 90, bounds.left, bounds.top, pressedLook);
                rowY += rowHeight;
            }

        }
        GameState.drawBackdrop(gfxcontext);
        if(!GameState.isLoading && Widget.cornerIcons != null)
            gfxcontext.drawImage(Widget.cornerIcons[8], left + width - 36, top + height - 36, 0);
        if(GameState.touchMode)
        {
            backButton.draw(gfxcontext, backButton.posX, backButton.posY);
            return;
        } else
        {
            super.paintSoftKeys(gfxcontext);
            return;
        }
    }

    public final void onUpdate()
    {
        // The scroller steps only when there is something to scroll, and the parent keeps
        // updating.
        if(scrollPane.maxOffset > 0)
            scrollPane.step();
        if(parentScreen != null)
            parentScreen.onUpdate();
    }

    public final void handleInput()
    {
        // Up and down move the selection; key 5 sends the current row without moving.
        boolean moved = false;
        if(GameState.isKeyDown(1))
        {
            selectedRow--;
            GameState.clearKey(1);
            moved = true;
        } else
        if(GameState.isKeyDown(3))
        {
            selectedRow++;
            GameState.clearKey(3);
            moved = true;
        } else
        if(GameState.keys[5])
        {
            GameState.clearKey(5);
            sendSelection(selectedRow);
        }
        if(moved)
        {
            selectedRow = Widget.clamp(selectedRow, Player.maxLevelAttributes.size() - 1, false);
            // After clamping, the scroll target puts the selected row in the middle of the view.
            if(scrollPane.maxOffset > 0)
                scrollPane.setTarget(selectedRow * rowHeight - scrollPane.viewHeight / 2);
        }
        super.handleInput();
    }

    public final void handlePointer()
    {
        // Drag tracking is used only when the list can scroll.
        if(scrollPane.maxOffset > 0)
            scrollPane.trackPointerX();
        super.handlePointer();
        if(GameState.pointerReleased)
        {
            // With top 40 and rowHeight 20, listTop is 70, so a tap at y 115 with no scroll
            // selects row 2.
            int listTop = top + (rowHeight << 1) - rowHeight / 2;
            if(GameState.isPointerIn(left, top, width, height))
            {
                int tappedRow = (GameState.pointerY - (listTop - scrollPane.scrollOffset)) / rowHeight;
                // A tap above the first row divides a negative distance, which truncates to row 0.
                if(GameState.pointerY >= listTop - scrollPane.scrollOffset && tappedRow < Player.maxLevelAttributes.size())
                {
                    selectedRow = tappedRow;
                    // A tap only selects the row unless Player.offset is positive; the release
                    // inside the panel is consumed either way.
                    if(Player.offset > 0)
                        sendSelection(selectedRow);
                }
                GameState.pointerReleased = false;
            }
        }
    }

    private static void sendSelection(int index)
    {
        // Out-of-range indexes are ignored; otherwise request type 0 is sent with the row's width
        // field narrowed to a short.
        if(index >= 0 && index < Player.maxLevelAttributes.size())
        {
            Bounds bounds = (Bounds)Player.maxLevelAttributes.get(index);
            Network.getInstance().requestItem((byte)0, (short)bounds.width);
        }
    }

    public ListScreen()
    {
        // The panel fills the canvas less 10 px, capped at 180×240, and is centred.
        width = GameCanvas.canvasWidth - 10;
        height = GameCanvas.canvasHeight - 10;
        if(width > 180)
            width = 180;
        if(height > 240)
            height = 240;
        left = GameCanvas.centerX - width / 2;
        top = GameCanvas.centerY - height / 2;
        // Rows are 24 px in touch mode and 20 px otherwise.
        rowHeight = 24;
        if(!GameState.touchMode)
            rowHeight = 20;
        backButton = Widget.placeButton(new Button(Strings.backLabel, 0, this), 1);
        // In touch mode the back button becomes an icon near the top-right corner; it stays both
        // the right command and the focus button.
        if(GameState.touchMode)
            backButton.setPlacement(-14 + (left + width), 14 + top, ActionBar.backIcon, "");
        rightCommand = backButton;
        focusButton = backButton;
    }

    public static void staticInit()
    {
    }

    public static void resetStatics()
    {
        instance = null;
    }

    static 
    {
        Static.regClass(20);
        staticInit();
    }
}
