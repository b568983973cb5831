/*
 * Shows one on/off toggle per filter name, stored in a static array that outlives the window so
 * its choices persist between openings. Keys or taps flip the toggles. isBlocked reads them to
 * decide whether a message of a given category from a given sender is refused: filter 0 overrides
 * all others, and category 1 also depends on the friend list. sendFilter saves only the last
 * toggle, and resetStatics wipes the array so the next init restores the defaults.
 */
package game8;

public final class FilterScreen extends MenuWindow {
    /**
     * One int per filter, 1 for on and 0 for off; seven entries, indexed by category in isBlocked.
     */
    private static int[] toggles;
    private int toggleHeight;
    /**
     * Set once the friend-list request has gone out, so isBlocked sends it only once until reset.
     */
    public static boolean warned;

    public final void init()
    {
        // All filters start on (letting their kind through) except filter 0, which when on refuses everything.
        // Only the first init (and the first after resetStatics) sets them; a reopened window keeps the choices.
        if(toggles == null)
        {
            toggles = new int[7];
            for(int i = 0; i < toggles.length; i++)
                if(i != 0)
                    toggles[i] = 1;
        }

        // Width is fixed at 180, so the narrow branch below always applies and rowHeight ends at
        // 20.
        width = 180;
        baseWidth = width;
        toggleHeight = 24;
        rowHeight = 26;
        if(width < 210)
            rowHeight = 20;
        height = 190;
        left = GameCanvas.centerX - width / 2;
        top = GameCanvas.centerY - height / 2 + 10;
        // In touch mode the close button is an icon at the window's top-right corner and holds
        // focus; otherwise it becomes the right soft command.
        if(GameState.touchMode)
            barWidth = 28;
        buttonList = new ObjectList();
        Button button = new Button(Strings.closeLabel, 15, this);
        if(GameState.touchMode)
        {
            button.setPlacement(3 + (left + width), -5 + top, ActionBar.closeIcon, "");
            focusButton = button;
        } else
        {
            button = Widget.placeButton(button, 1);
            rightCommand = button;
        }
        buttonList.add(button);
    }

    public final void paint(GfxContext gfxcontext)
    {
        GameState.drawBackdrop(gfxcontext);
        // Filter rows start half a toggle height below the top and are toggleHeight (24) apart.
        int rowY = top + toggleHeight / 2;
        int rowX = 15 + left;
        drawFrame(gfxcontext, GameCanvas.centerX - panelWidth / 2, top - 7, panelWidth, height, 0);
        gfxcontext.setClip(GameCanvas.centerX - panelWidth / 2, 0, panelWidth, GameCanvas.canvasHeight);
        if(GameState.isKeyMode())
        {
            // The key-mode highlight band covers row selectedIndex and extends barWidth past each
            // side; selection 2 puts it 48 px below the first band.
            int highlightY = -1 + (rowY - toggleHeight / 4);
            int highlightWidth = width - 36;
            int highlightX = rowX + 3;
            int selectedY = highlightY + selectedIndex * toggleHeight;
            gfxcontext.setColor(-2458);
            gfxcontext.fillRect(highlightX - barWidth, selectedY, highlightWidth + (barWidth << 1), toggleHeight);
        }
        for(int k = 0; k < Strings.filterNames.length; k++)
        {
            int checkX = rowX + 5;
            Fonts.small.drawString(gfxcontext, Strings.filterNames[k], 14 + checkX, rowY, Fonts.LEFT);
            gfxcontext.drawRegion(Widget.checkboxImage, 0, 0, 20, 20, 0, checkX, 6 + rowY, 3);
            // Checkbox frame 2 shows on and frame 1 shows off.
            if(toggles[k] == 1)
                Widget.checkIcons.drawFrame(2, rowX + 5, rowY + 5, 0, 3, gfxcontext);
            else
                Widget.checkIcons.drawFrame(1, rowX + 5, rowY + 5, 0, 3, gfxcontext);
            rowY += toggleHeight;
        }

        drawHeader(gfxcontext);
        GameState.drawBackdrop(gfxcontext);
        if(buttonList != null)
        {
            for(int index = 0; index < buttonList.size(); index++)
            {
                Button button = (Button) buttonList.get(index);
                button.draw(gfxcontext, button.posX, button.posY);
            }

            return;
        }
    }

    public final void handleInput()
    {
        // Up and down stop at the ends without wrapping and return at once, so base key handling
        // skips that frame.
        if(GameState.isKeyDown(1))
        {
            if(selectedIndex > 0)
                selectedIndex--;
            GameState.clearKey(1);
            return;
        }
        if(GameState.isKeyDown(3))
        {
            if(selectedIndex < toggles.length - 1)
                selectedIndex++;
            GameState.clearKey(3);
            return;
        }
        // Key 5 flips the selected filter, then base handling still runs.
        if(GameState.keys[5])
        {
            GameState.clearKey(5);
            if(toggles[selectedIndex] == 1)
                toggles[selectedIndex] = 0;
            else
                toggles[selectedIndex] = 1;
        }
        super.handleInput();
    }

    /** Close (15) shuts the window. */
    public final void onCommand(int id, int param)
    {
        if(id == 15)
            closing = true;
    }

    public final void handleTouch()
    {
        // Hit rows start 5 px below the top. The first row hit is flipped, selected and given its
        // hint, the release is consumed, and close and base handling are skipped.
        int rowY = top + 5;
        int rowX = left;
        for(int k = 0; k < toggles.length; k++)
        {
            int checkX = rowX + 5;
            if(!GameState.wasClicked(checkX, rowY, width - 25, toggleHeight))
            {
                rowY += toggleHeight;
                continue;
            }
            if(toggles[k] == 1)
                toggles[k] = 0;
            else
                toggles[k] = 1;
            GameState.pointerReleased = false;
            setMessage(Strings.filterHints[k]);
            selectedIndex = k;
            return;
        }

        if(focusButton != null)
            focusButton.updateInput();
        super.handleTouch();
    }

    /**
     * Returns true when the filters refuse a message of the given category from the given source;
     * unknown categories and an uninitialised filter set refuse nothing.
     */
    public static boolean isBlocked(int category, String sender)
    {
        // Example with the defaults: for category 3, filter 0 is off and filter 3 is on, so the
        // result is false.
        if(toggles == null)
            return false;
        if(category < 0 || category >= toggles.length)
            return false;
        // Filter 0 on refuses every category in range.
        if(toggles[0] == 1)
            return true;
        // A filter that is on lets its category through.
        if(toggles[category] == 1)
            return false;
        if(category == 1)
        {
            // filter 1 only lets friends through once the friend list is known
            if(ItemInfoPanel.initialized)
            {
                // With filter 1 off, only senders whose name exactly matches a friend get through.
                for(int j = 0; j < Player.friends.size(); j++)
                {
                    Item2 item = (Item2) Player.friends.get(j);
                    if(item.playerName.compareTo(sender) == 0)
                        return false;
                }

                return true;
            }
            // Until the friend list arrives, category 1 is refused and the list is requested once.
            if(!warned)
            {
                Network.getInstance().sendRequest((byte)2, 0);
                warned = true;
            }
            return true;
        }
        // Any other category whose filter is off is refused.
        if(toggles[category] == 0)
            return true;
        else
            return false;
    }

    public static void sendFilter()
    {
        // Nothing is saved if the window was never opened; otherwise the last toggle (index 6) is
        // written as a single byte under the fixed record name.
        if(toggles == null)
            return;
        else
        {
            MathUtils.saveBytes("SUB_SPAM", new byte[] {
                (byte)toggles[-1 + toggles.length]
            });
            return;
        }
    }

    public static void staticInit()
    {
        warned = false;
    }

    public static void resetStatics()
    {
        // The next init rebuilds the defaults, and the friend-list request may be sent again.
        toggles = null;
        warned = false;
    }

    static 
    {
        Static.regClass(21);
        staticInit();
    }
}
