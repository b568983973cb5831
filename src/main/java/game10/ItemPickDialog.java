/*
 * Modal grid of DamagePopup entries, four per row, in two modes. In view mode the command button
 * sends the pick mode at once; in pick mode the player selects a cell with keys or a tap and
 * confirms before the index is sent for the owning item. setup sizes and centres the window from
 * the entry count and adds a drag scroller when there are 12 or more entries; paint then draws
 * only the visible rows, and update feeds keypad and touch input while the window is open.
 */
package game10;

import game10.com.silvershield.onepiece.GameMidlet;

public final class ItemPickDialog extends MenuScreen3
{
    private DamagePopup[] items;
    private int headerHeight = 22;
    private Item owner;
    /**
     * Values compared with the inherited mode field; set in cinitclone.
     */
    private static byte MODE_VIEW, MODE_PICK;

    public static void cinitclone()
    {
        MODE_VIEW = 0;
        MODE_PICK = 1;
    }

    public final void setup(byte mode, String title, DamagePopup[] items, byte flag, String label, Item owner)
    {
        this.mode = mode;
        this.items = items;
        this.title = title;
        this.owner = owner;
        cellSize = 46;
        headerHeight = 22;
        width = 212;
        if(width > GameCanvas.screenWidth)
            width = GameCanvas.screenWidth;
        // Fewer than four entries shrink the width to fit them: 3 entries give 3 * 46 + 28 = 166.
        if(items.length < 4)
            width = items.length * 46 + 28;
        // One row per four entries plus a header row: 9 entries give (8 / 4 + 2) * 46 + 5 = 189,
        // and the result is capped at 200.
        height = (((items.length - 1) / 4 + 2) * 46) + 5;
        if(height > 200)
            height = 200;
        targetWidth = width;
        left = GameCanvas.halfWidth - width / 2;
        top = GameCanvas.halfHeight - height / 2 - 5;
        if(items.length / 4 >= 3)
        {
            int listHeight = height - headerHeight - headerHeight / 2 - 10;
            // Scroll range is the height of all rows minus the visible list height less 5.
            scroller = new DragScroller(left, 10 + headerHeight, width, listHeight, 0, 0, ((items.length - 1) / 4 + 1) * cellSize - (listHeight - 5), false);
        }
        MenuButton commandButton = new MenuButton(label, 14, 0, this);
        buttons.add(commandButton);
        closeButton = new MenuButton(Texts.closeLabel, 10, this);
        // In pick mode the close button carries command -1 instead of 10.
        if(this.mode == MODE_PICK)
            closeButton = new MenuButton(Texts.closeLabel, -1, this);
        buttons.add(closeButton);
        if(GameState2.hasKeypad())
        {
            softLeft = commandButton;
            softRight = closeButton;
            closeButton = Assets.toSoftKey(closeButton, 2);
        }
        if(GameState2.touchScreen)
            closeButton.setTouchArea(left + width - 20, top + 19, Component.closeIcon, "");
        Assets.toSoftKey(commandButton, 0);
        frameWidth = width;
        // -1 means no cell chosen; the first up or down key press moves it to 0.
        selectedIndex = -1;
    }



	public final void onCommand(int cmd, int id)
    {
        switch(cmd)
        {
        case 14: // '\016'
            // setup gives the command button id 0, so view mode sends that value.
            if(mode == MODE_VIEW)
            {
                Dispatcher.getInstance().sendPickMode((byte)id);
                return;
            }
            // Pick mode needs a selection inside the array; the confirmation's button sends
            // command 16.
            if(mode == MODE_PICK)
                if(selectedIndex >= 0 && selectedIndex <= items.length - 1)
                {
                    String strings[] = {
                        items[selectedIndex].label, owner.baseName
                    };
                    ObjectList list = new ObjectList();
                    list.add(new MenuButton(Texts.confirmLabel, 16, this));
                    GameState2.showMenu(GameMidlet.format(Texts.pickConfirmFormat, strings), list, true);
                } else
                {
                    GameState2.showMessage(Texts.noSelectionMessage);
                }
            return;

        case 16: // '\020'
            if(owner != null)
                Dispatcher.getInstance().sendItemPick(owner.itemId, owner.itemType, (byte)selectedIndex);
            GameState2.closeDialog();
            return;
        }
        // Every other command goes to the parent dialog.
        super.onCommand(cmd, id);
    }

    public final void paint(Painter g)
    {
        drawWindow(g, GameCanvas.halfWidth - frameWidth / 2, top, frameWidth, height, 0);
        GameState2.resetClip(g);
        int listTop = top + headerHeight + 10;
        ItemPickDialog dialog = this;
        g.setColor(-805042);
        g.fillRoundRect(dialog.left + 20, dialog.top + 12, dialog.width - 40, 16, 4, 4);
        Assets.drawTitle(g, title, left + width / 2, top + 15, 2, 6, 5);
        Assets.drawPanel(g, left + 10, listTop, width - 20, height - headerHeight - headerHeight / 2 - 10, (byte)0, 4);
        g.setClip(GameCanvas.halfWidth - frameWidth / 2, listTop + 2, frameWidth, height - headerHeight - headerHeight / 2 - 14);
        if(scroller != null)
            g.translate(0, -scroller.position);
        // grid of 4 columns; with a scroller only the visible rows are drawn
        for(int i = 0; i < items.length; i++)
            if(scroller == null || i / 4 >= scroller.position / cellSize && i / 4 < (scroller.position + cellSize / 2) / cellSize + 4)
            {
                // Cell centre from column i % 4 and row i / 4: entry 5 sits in column 1, row 1.
                int col = left + 14 + cellSize / 2 + i % 4 * cellSize + 2;
                int row = listTop + cellSize / 2 + i / 4 * cellSize + 5;
                DamagePopup q = items[i];
                int color0 = 1;
                int color1 = -8628420;
                // Highlight colours for kind 1 entries, and for the chosen cell in pick mode.
                if(q.kind == 1 || mode == MODE_PICK && selectedIndex == i)
                {
                    color0 = 2;
                    color1 = -14689466;
                }
                Assets.drawSlot(g, col - cellSize / 2, row - cellSize / 2, cellSize - 4, cellSize - 4, color0);
                // A negative icon leaves the cell empty; kind 2 shows a badge, other kinds show
                // spawnDelay as a number.
                if(q.icon >= 0)
                {
                    q.renderAt(g, col + 3, row - 8);
                    if(q.kind == 2)
                        MenuScreen3.badgeSprite.drawFrame(4, col - 9, row - 8, 0, 3, g);
                    else
                        Fonts.numberFont.drawString(g, "" + q.spawnDelay, col - 13, row - 12, 2);
                    g.setColor(color1);
                    g.fillRoundRect((col - cellSize / 2) + 2, (row + cellSize / 2) - 15, cellSize - 8, 10, 4, 4);
                    Fonts.labelFont.drawString(g, q.label, col - 2, (row + cellSize / 2) - 16, 2);
                }
            }

        GameState2.resetClip(g);
        for(int i = 0; i < buttons.size(); i++)
        {
            MenuButton btn;
            (btn = (MenuButton)buttons.get(i)).drawAt(g, btn.x, btn.y);
        }
    }

    public final void update()
    {
        if(scroller != null)
            scroller.tick();
        // While closing, only the close animation runs and input is ignored.
        if(closing)
        {
            closeStep();
            return;
        } else
        {
            openStep();
            if(GameState2.hasKeypad())
                handleInput();
            checkTouch();
            return;
        }
    }

    public final void handleInput()
    {
        // Each key is released once read, so a press moves the scroll by scrollStep or the
        // selection by one, clamped to 0 and the last index.
        if(scroller != null)
            if(GameState2.isKeyDown(1))
            {
                GameState2.releaseKey(1);
                scroller.setOffset(scroller.offset - GameState2.scrollStep);
            } else
            if(GameState2.isKeyDown(3))
            {
                GameState2.releaseKey(3);
                scroller.setOffset(scroller.offset + GameState2.scrollStep);
            }
        if(mode == MODE_PICK)
            if(GameState2.isKeyDown(0))
            {
                GameState2.releaseKey(0);
                if(selectedIndex > 0)
                    selectedIndex--;
                if(selectedIndex == -1)
                    selectedIndex = 0;
            } else
            if(GameState2.isKeyDown(2))
            {
                GameState2.releaseKey(2);
                if(selectedIndex < items.length - 1)
                    selectedIndex++;
            }
        updateSoftKeys();
    }

    public final void checkTouch()
    {
        if(scroller != null)
            scroller.updateY();
        if(mode == MODE_PICK)
        {
            int listTop = top + headerHeight + 10;
            if(scroller != null)
                listTop -= scroller.position;
            // Hit boxes use paint's grid shifted by the scroll position; a tap is checked against
            // every cell and the last match wins.
            for(int i = 0; i < items.length; i++)
                if(GameState2.isTapInside(left + 14 + i % 4 * cellSize + 2, listTop + i / 4 * cellSize + 5, cellSize, cellSize))
                    selectedIndex = i;

        }
        super.checkTouch();
    }

    public static void clears()
    {
        MODE_VIEW = 0;
        MODE_PICK = 0;
    }

    static
    {
        // Registers the class under id 55, then sets the mode values.
        Static.regClass(55);
		cinitclone();
    }
}
