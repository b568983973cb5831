/*
 * Lists `Item` objects from `buttons` in one column, one row per `cellSize`, inside the inherited
 * dialog rectangle. Selection moves with keys 1 and 3 or by touch. Each change calls `refresh`,
 * which caches the selected item and its upgrade diff and computes where the detail popup sits,
 * clamped to the screen. `paint` draws the visible rows under a scroll translation, then the popup
 * and the buttons. Path 3 sends a use request for the selected item, and every other path goes to
 * `Dialog2`.
 */
package game4;

/** Scrollable item list with a detail popup for the selected entry. */
public final class ItemPopupScreen extends Dialog2
{
    /**
     * Despite its name, `buttons` holds `Item`s, as every read casts to `Item`. `popupSide` 0 puts
     * the popup left of the list; any other value puts it right.
     */
    ObjectList buttons; private Item selectedItem; private ObjectList itemImage; private int popupX; private int popupY; private int popupWidth = 100;
    private int popupHeight = 40; int popupSide;

    public final void onSelect(int path, int type)
    {
        switch(path) {
            case 3:
                Item item;
                // Sends the selected item's id and type, then resets the game's selection.
                if ((item = (Item)buttons.get(selectedIndex)) != null)
                {
                    Network.getInstance().sendUseItem(item.itemId, item.type);
                    GameState.resetSelection();
                }
            break;

            default:
                super.onSelect(path, type);
            break;
        }
    }

    public final void paint(ScreenGraphics screen)
    {
        GameState.drawBackground(screen);
        Widget.drawPanel(screen, dialogX - 2, dialogY - 2, dialogWidth + 2, dialogHeight + 2, (byte)1, 2);
        screen.setClipRect(dialogX, dialogY, dialogWidth, dialogHeight);
        // Rows are laid out at absolute list positions, and the translation by the scroll offset
        // scrolls them.
        screen.translate(0, -scroller.offset);
        int start = 0;
        // Draws from one row above the first visible row to two rows past the last. For example,
        // offset 50, cellSize 20 and height 100 give rows 1 to 7; indices outside the list are
        // skipped below.
        int end = (start = scroller.offset / cellSize - 1) + dialogHeight / cellSize + 2;
        for (int i = start; i < end; i++)
        {
            if (i >= 0 && i < buttons.size())
            {
                Item icon;
                (icon = (Item)buttons.get(i)).drawFrame(screen, dialogX + cellSize / 2, dialogY + cellSize / 2 + i * cellSize, cellSize - 3);
                icon.drawPlusLevel(screen, dialogX + cellSize / 2, dialogY + cellSize / 2 + i * cellSize, cellSize - 2, 1);
                icon.drawOverlays(screen, dialogX + cellSize / 2, dialogY + cellSize / 2 + i * cellSize, cellSize - 2, 1);
                Widget.drawSlotFrame(screen, dialogX + 1, (dialogY + 1 + cellSize / 2 - cellSize / 2) + i * cellSize, cellSize - 3, cellSize - 3);
                // The selected row gets two outlines: an inner one in -1 and an outer one in a
                // second colour.
                if (i == selectedIndex)
                {
                    screen.setColor(-1);
                    screen.drawRect(dialogX + 1, ((dialogY + cellSize / 2 - cellSize / 2) + 1) + i * cellSize, cellSize - 4, cellSize - 4);
                    screen.setColor(-2423758);
                    screen.drawRect(dialogX, (dialogY + cellSize / 2 - cellSize / 2) + i * cellSize, cellSize - 2, cellSize - 2);
                }
            }
        }

        GameState.drawBackground(screen);
        if (selectedItem != null)
        {
            ActorBase.drawPopup(screen, selectedItem, itemImage, (byte)0, popupX, popupY, popupWidth, popupHeight, false, null, 0);
        }
        if (!GameState.hud.hidden)
        {
            drawChrome(screen);
        }
        if (buttonList != null)
        {
            for (int b = 0; b < buttonList.size(); b++)
            {
                Button btn = (Button)buttonList.get(b);
                btn.draw(screen, btn.posX, btn.posY);
            }

        }
    }

    /**
     * Each frame animates the scroll, then polls keys and touch.
     */
    public final void update()
    {
        if (scroller != null)
        {
            scroller.animateScroll();
        }
        handleInput();
        handleTouch();
    }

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
        }
        if (changed)
        {
            // After clamping, the scroll target becomes (index + 1) * cellSize - dialogWidth / 2.
            selectedIndex = Widget.clampIndex(selectedIndex, buttons.size() - 1, false);
            refresh();
            scroller.setTargetOffset((selectedIndex + 1) * cellSize - dialogWidth / 2);
        }
        super.handleInput();
        afterInput();
    }

    /**
     * The row is found from the pointer y plus the scroll offset. For example, pointer 45 below
     * the top, offset 20 and cellSize 20 give row 3. Tapping the already-selected row clicks
     * `actionButton`; tapping another valid row selects it. Any touch inside the list is consumed.
     */
    public final void handleTouch()
    {
        scroller.updateVerticalDrag();
        int index;
        if (GameState.isHovered(dialogX, dialogY, dialogWidth, dialogHeight))
        {
            if ((index = (GameState.pointerY - dialogY + scroller.offset) / cellSize) == selectedIndex)
            {
                actionButton.click();
            } else
            if (index >= 0 && index < buttons.size())
            {
                selectedIndex = index;
                refresh();
            }
            GameState.touchPending = false;
        }
        // A pending touch outside the list releases the drag.
        if (GameState.touchPending && !GameState.isTapped(dialogX, dialogY, dialogWidth, dialogHeight))
        {
            dragHandler.release();
        }
    }

    public final void refresh()
    {
        if (selectedIndex >= 0 && selectedIndex < buttons.size())
        {
            Item item;
            if ((item = (Item)buttons.get(selectedIndex)) != null)
            {
                selectedItem = item;
                itemImage = Item.buildUpgradeDiff(selectedItem);
                // `offsetX` is the popup centre relative to the list: two cells plus half the
                // popup to the right, or one cell plus half the popup plus 2 to the left.
                int offsetX = (cellSize << 1) + popupWidth / 2;
                if (popupSide == 0)
                {
                    offsetX = -cellSize - popupWidth / 2 - 2;
                }
                Item button = selectedItem;
                int x = dialogX + offsetX;
                int y = dialogY;
                int width = popupWidth;
                int height = popupHeight;
                if (button != null)
                {
                    // The item's own panel size replaces the defaults for placement.
                    width = button.panelWidth;
                    height = button.panelHeight;
                }
                // Keep the popup on screen with an 8-pixel margin
                popupX = x - width / 2;
                // Clamps with an 8-pixel margin. For example, width 240, popup 100 and centre 220
                // give 170, which then becomes 240 - 100 - 8 = 132.
                if (popupX + width > GameCanvas.scaledWidth - 8)
                {
                    popupX = (GameCanvas.scaledWidth - width) - 8;
                }
                if (popupX < 8)
                {
                    popupX = 8;
                }
                popupY = y;
                if (popupY + height > GameCanvas.scaledHeight - GameState.titleHeight - 8)
                {
                    popupY = (GameCanvas.scaledHeight - GameState.titleHeight - height) - 8;
                }
                if (popupY < 8)
                {
                    popupY = 8;
                }
            }
        } else
        {
            // An out-of-range selection hides the popup.
            selectedItem = null;
        }
    }
}
