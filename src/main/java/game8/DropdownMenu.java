/*
 * A scrollable column of MainItem rows with a tooltip for the selected row. Keys or taps change
 * selectedIndex, and layoutMenu then recomputes the tooltip's item, labels and on-screen position.
 * Button id 3 uses the selected item over the network and closes the dialog. Each frame onUpdate
 * steps the scroller, then handles keys, then the pointer.
 */
package game8;

public final class DropdownMenu extends MenuWindow {
    /**
     * Row k is drawn k * rowHeight below the list's top.
     */
    ObjectList items;
    private MainItem selectedItem;
    private ObjectList selectedIcon;
    /**
     * Tooltip top-left corner, computed by layoutMenu and kept inside the canvas.
     */
    private int menuX;
    private int menuY;
    /**
     * Fallback tooltip size, used only when there is no sized item.
     */
    private int menuWidth = 100;
    private int menuHeight = 40;
    /**
     * 0 places the tooltip to the left of the list; any other value places it to the right.
     */
    int alignRight;

    public final void handleButton(int id, int arg)
    {
        switch(id)
        {
        case 3:
            // The dialog closes only when the selected row holds an item; other ids go to
            // MenuWindow.
            MainItem selected = (MainItem) items.get(selectedIndex);
            if(selected != null)
            {
                Network.getInstance().useItem(selected.templateId, selected.category);
                GameState.closeDialog();
            }
            return;

        default:
            super.handleButton(id, arg);
            return;
        }
    }

    public final void paint(GfxContext gfxcontext)
    {
        GameState.drawBackdrop(gfxcontext);
        Widget.drawFrame(gfxcontext, left - 2, top - 2, width + 2, height + 2, (byte)1, 2);
        gfxcontext.setClip(left, top, width, height);
        gfxcontext.translate(0, -scroller.scrollOffset);
        // Drawing starts one row above the first visible row. With scroll 50, rowHeight 20 and
        // height 100, rows 1 to 7 are drawn; indexes outside the list, such as -1, are skipped.
        int firstRow = scroller.scrollOffset / rowHeight - 1;
        int endRow = firstRow + height / rowHeight + 2;
        for(int k = firstRow; k < endRow; k++)
        {
            if(k < 0 || k >= items.size())
                continue;
            MainItem item = (MainItem) items.get(k);
            item.drawIcon(gfxcontext, left + rowHeight / 2, top + rowHeight / 2 + k * rowHeight, rowHeight - 3);
            item.drawEnhance(gfxcontext, left + rowHeight / 2, top + rowHeight / 2 + k * rowHeight, rowHeight - 2, 1);
            item.drawOverlays(gfxcontext, left + rowHeight / 2, top + rowHeight / 2 + k * rowHeight, rowHeight - 2, 1);
            // The two half-row terms cancel, so the box sits at the row's top plus one pixel.
            Widget.fillBox(gfxcontext, left + 1, top + 1 + rowHeight / 2 - rowHeight / 2 + k * rowHeight, rowHeight - 3, rowHeight - 3);
            // The selected row gets two nested outlines, one pixel apart.
            if(k == selectedIndex)
            {
                gfxcontext.setColor(-1);
                gfxcontext.drawRect(left + 1, top + rowHeight / 2 - rowHeight / 2 + 1 + k * rowHeight, rowHeight - 4, rowHeight - 4);
                gfxcontext.setColor(-2423758);
                gfxcontext.drawRect(left, top + rowHeight / 2 - rowHeight / 2 + k * rowHeight, rowHeight - 2, rowHeight - 2);
            }
        }

        GameState.drawBackdrop(gfxcontext);
        // The tooltip is drawn only while layoutMenu has found a selected item.
        if(selectedItem != null)
            ActionBar.drawItemTooltip(gfxcontext, selectedItem, selectedIcon, (byte)0, menuX, menuY, selectedItem.wrapWidth, selectedItem.boxHeight, false, null, 0);
        // Soft keys are hidden together with the HUD.
        if(!GameState.hud.hidden)
            paintSoftKeys(gfxcontext);
        if(buttonList != null)
        {
            for(int l = 0; l < buttonList.size(); l++)
            {
                Button button = (Button) buttonList.get(l);
                button.draw(gfxcontext, button.posX, button.posY);
            }

            return;
        }
    }

    public final void onUpdate()
    {
        if(scroller != null)
            scroller.step();
        handleInput();
        handlePointer();
    }

    public final void handleInput()
    {
        // Key 1 moves up and key 3 down, each consumed; only a move re-clamps, re-lays the tooltip
        // and rescrolls.
        boolean moved = false;
        if(GameState.isKeyDown(1))
        {
            selectedIndex--;
            GameState.clearKey(1);
            moved = true;
        } else
        if(GameState.isKeyDown(3))
        {
            selectedIndex++;
            GameState.clearKey(3);
            moved = true;
        }
        if(moved)
        {
            selectedIndex = Widget.clamp(selectedIndex, items.size() - 1, false);
            layoutMenu();
            // Scroll target example: selection 4, rowHeight 20 and width 100 give (5 × 20) − 50 =
            // 50.
            scroller.setTarget((selectedIndex + 1) * rowHeight - width / 2);
        }
        super.handleInput();
        finishInput();
    }

    public final void handlePointer()
    {
        scroller.trackPointerX();
        if(GameState.wasClicked(left, top, width, height))
        {
            // Pointer y plus scroll gives the row: 30 px below the top at scroll 50 with rowHeight
            // 20 is row 4.
            int i = (GameState.pointerY - top + scroller.scrollOffset) / rowHeight;
            // Tapping the already-selected row runs the action; tapping another row in range
            // selects it.
            if(i == selectedIndex)
                actionButton.activate();
            else
            if(i >= 0 && i < items.size())
            {
                selectedIndex = i;
                layoutMenu();
            }
            // Consuming the release keeps the outside-tap check below from closing the menu.
            GameState.pointerReleased = false;
        }
        // A release outside the list closes the menu through its close button.
        if(GameState.pointerReleased && !GameState.isPointerIn(left, top, width, height))
            closeButton.activate();
    }

    public final void layoutMenu()
    {
        // An out-of-range selection clears the tooltip.
        if(selectedIndex < 0 || selectedIndex >= items.size())
        {
            selectedItem = null;
            return;
        }
        MainItem item = (MainItem) items.get(selectedIndex);
        if(item != null)
        {
            selectedItem = item;
            selectedIcon = MainItem.diffLabels(selectedItem);
            // the tooltip goes to the right of the list, or to the left when alignRight is 0
            int i = rowHeight + rowHeight + menuWidth / 2;
            // With rowHeight 20 and menuWidth 100, the anchor is left + 90 to the right, or left −
            // 72 when alignRight is 0.
            if(alignRight == 0)
                i = -rowHeight - menuWidth / 2 - 2;
            MainItem anchorItem = selectedItem;
            int j = left + i;
            int k = top;
            int anchorX = j;
            int anchorY = k;
            MainItem sizedItem = anchorItem;
            i = menuWidth;
            k = menuHeight;
            if(sizedItem != null)
            {
                // The item's own wrap width and box height replace the fallback size.
                i = sizedItem.wrapWidth;
                k = sizedItem.boxHeight;
            }
            // The tooltip is centred on the anchor, then held 8 px inside the right edge and then
            // the left, so the left margin wins when it is too wide.
            menuX = anchorX - i / 2;
            if(menuX + i > GameCanvas.canvasWidth - 8)
                menuX = GameCanvas.canvasWidth - i - 8;
            if(menuX < 8)
                menuX = 8;
            // Vertically, the bottom bar is excluded and the top margin is applied last, so the
            // top margin wins.
            menuY = anchorY;
            if(menuY + k > GameCanvas.canvasHeight - GameState.barHeight - 8)
                menuY = GameCanvas.canvasHeight - GameState.barHeight - k - 8;
            if(menuY < 8)
                menuY = 8;
        }
    }

}
