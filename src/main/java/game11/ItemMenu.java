/*
 * Shows a scrollable column of item icons with a detail popup for the selected item; confirming an
 * item sends a use request with that item's level and type, then closes every screen through
 * GameState.closeAll. Each frame, update animates the scroller, then runs keyboard input, then
 * touch input. Both input paths move selectedIndex and then call updatePopup, which rebuilds the
 * popup text and clamps its position to the screen. paint draws only the rows near the scroll
 * offset, then the popup, overlay and buttons. items must be assigned before update or paint runs,
 * since both read it directly.
 */
package game11;

public final class ItemMenu extends Dialog {

    /**
     * GameItem rows in display order; a row's list index is the value selectedIndex takes when
     * that row is chosen.
     */
    ObjectList items;
    /**
     * Item whose details the popup shows; null hides the popup, which happens when the selection
     * is out of range.
     */
    private GameItem popupItem;
    /**
     * Comparison lines produced by GameItem.compareWithBase for popupItem, passed to
     * Anchor.drawInfo.
     */
    private ObjectList popupLines;
    private int popupX;
    private int popupY;
    /**
     * Default popup size: popupWidth sets the popup's horizontal offset, while clamping uses the
     * selected item's infoWidth and infoHeight instead; both defaults are passed to drawInfo.
     */
    private int popupWidth = 100;
    private int popupHeight = 40;
    /**
     * 0 puts the popup to the left of the list; any other value puts it to the right.
     */
    int side;

    public ItemMenu()
    {
    }

    /**
     * Button id 3 acts on the selected row, and every other id goes to Dialog's handling; a null
     * entry at selectedIndex sends nothing and leaves the screens open.
     */
    public void onButton(int var1, int var2)
    {
        switch(var1)
        {
        case 3:
            GameItem var3;
            if((var3 = (GameItem)items.get(selectedIndex)) != null)
            {
                NetSender.getInstance().sendUse(var3.level, var3.itemType);
                GameState.closeAll();
            }
            break;

        default:
            super.onButton(var1, var2);
            break;
        }
    }

    public void paint(Painter g)
    {
        GameState.drawHud(g);
        BaseHandler.drawBorder(g, left - 2, top - 2, width + 2, height + 2, (byte)1, 2);
        g.setClipRect(left, top, width, height);
        g.translate(0, -scroller.offset);
        int var19;
        // Visible row range, with one extra row above and two beyond for partly shown rows; e.g.
        // offset 50, rowHeight 20, height 100 gives rows 1 through 7 (50/20-1 = 1, end 1+5+2 = 8).
        int var21 = (var19 = scroller.offset / rowHeight - 1) + height / rowHeight + 2;
        for(int var5 = var19; var5 < var21; var5++)
        {
            if(var5 < 0 || var5 >= items.size())
                continue;
            GameItem var6;
            (var6 = (GameItem)items.get(var5)).drawBorder(g, left + rowHeight / 2, (top + rowHeight / 2) + var5 * rowHeight, rowHeight - 3);
            var6.drawWithLevel(g, left + rowHeight / 2, (top + rowHeight / 2) + var5 * rowHeight, rowHeight - 2, 1);
            var6.drawOverlays(g, left + rowHeight / 2, (top + rowHeight / 2) + var5 * rowHeight, rowHeight - 2, 1);
            // The two rowHeight/2 terms cancel, so the slot box starts 1 px inside the row's
            // top-left corner.
            BaseHandler.drawSlot(g, left + 1, (top + 1 + rowHeight / 2 - rowHeight / 2) + var5 * rowHeight, rowHeight - 3, rowHeight - 3);
            if(var5 == selectedIndex)
            {
                g.setColor(-1);
                g.drawRect(left + 1, (top + rowHeight / 2 - rowHeight / 2 + 1) + var5 * rowHeight, rowHeight - 4, rowHeight - 4);
                g.setColor(-2423758);
                g.drawRect(left, (top + rowHeight / 2 - rowHeight / 2) + var5 * rowHeight, rowHeight - 2, rowHeight - 2);
            }
        }

        GameState.drawHud(g);
        // Drawn after the list so the popup sits above the rows.
        if(popupItem != null)
            Anchor.drawInfo(g, popupItem, popupLines, (byte)0, popupX, popupY, popupWidth, popupHeight, false, null, 0);
        if(!GameState.hud.overlayHidden)
            drawOverlay(g);
        if(buttons != null)
        {
            for(int var20 = 0; var20 < buttons.size(); var20++)
            {
                Button var22 = (Button)buttons.get(var20);
                var22.render(g, var22.posX, var22.posY);
            }

            return;
        }
    }

    public void update()
    {
        if(scroller != null)
            scroller.animate();
        processInput();
        handleTouch();
    }

    public void processInput()
    {
        boolean var1 = false;
        if(GameState.isKeyDown(1))
        {
            selectedIndex--;
            GameState.consumeKey(1);
            var1 = true;
        } else
        if(GameState.isKeyDown(3))
        {
            selectedIndex++;
            GameState.consumeKey(3);
            var1 = true;
        }
        if(var1)
        {
            // Bounds the index against the last row before updatePopup and the scroller use it.
            selectedIndex = BaseHandler.clampIndex(selectedIndex, items.size() - 1, false);
            updatePopup();
            // Scroll target, e.g. index 4, rowHeight 20, width 100 gives 5*20-50 = 50.
            scroller.setPosition((selectedIndex + 1) * rowHeight - width / 2);
        }
        super.processInput();
        updateFocus();
    }

    public void handleTouch()
    {
        scroller.updateY();
        if(GameState.wasTapped(left, top, width, height))
        {
            int var1;
            // Tapping the already selected row confirms it, another row selects it
            if((var1 = (GameState.pointerY - top + scroller.offset) / rowHeight) == selectedIndex)
            {
                confirmButton.press();
            } else
            if(var1 >= 0 && var1 < items.size())
            {
                selectedIndex = var1;
                updatePopup();
            }
            // Consuming the press stops the outside-press check below from cancelling on this same
            // tap.
            GameState.pointerPressed = false;
        }
        // A press anywhere outside the list area cancels the dialog.
        if(GameState.pointerPressed && !GameState.isPointerIn(left, top, width, height))
            super.cancelButton.press();
    }

    public void updatePopup()
    {
        if(selectedIndex >= 0 && selectedIndex < items.size())
        {
            GameItem var1;
            if((var1 = (GameItem)items.get(selectedIndex)) != null)
            {
                popupItem = var1;
                popupLines = GameItem.compareWithBase(popupItem);
                // Centre offset from left; with rowHeight 20 and popupWidth 100 it is 40+50 = 90
                // on the right side, or -20-50-2 = -72 for side 0.
                int var2 = (rowHeight << 1) + popupWidth / 2;
                if(side == 0)
                    var2 = (-rowHeight - popupWidth / 2) - 2;
                GameItem var4 = popupItem;
                int var3 = left + var2;
                int var5 = top;
                int var9 = popupWidth;
                int var10 = popupHeight;
                if(var4 != null)
                {
                    var9 = var4.infoWidth;
                    var10 = var4.infoHeight;
                }
                // Keep the popup inside the screen margins
                popupX = var3 - var9 / 2;
                // Clamping example: screenWidth 240, infoWidth 100 and a centre at 200 give x 150,
                // which is pulled back to 132 to keep the 8 px margin.
                if(popupX + var9 > GameCanvas.screenWidth - 8)
                    popupX = GameCanvas.screenWidth - var9 - 8;
                if(popupX < 8)
                    popupX = 8;
                popupY = var5;
                if(popupY + var10 > GameCanvas.screenHeight - GameState.titleHeight - 8)
                    popupY = GameCanvas.screenHeight - GameState.titleHeight - var10 - 8;
                if(popupY < 8)
                    popupY = 8;
            }
        } else
        {
            popupItem = null;
        }
    }
}
