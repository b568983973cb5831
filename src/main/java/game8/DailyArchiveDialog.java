/*
 * Shows a centred, scrollable list of ArchiveItem rows held in the static archive list, with a
 * get, claim or lock badge for each row state. open sizes the window, installs the list and builds
 * the claim and back buttons. update then steps the scroller, handles taps and handles the keys
 * that move selectedIndex. refreshSelection rebuilds the button list for the selected row and
 * offers claim command 13 only for items in STATE_PLAY; that command, or a tap on a STATE_PLAY
 * row, sends the row index through Network.sendArchive.
 */
package game8;

public final class DailyArchiveDialog extends MenuWindow
{
    /**
     * Shared by every instance; open clears the previous list and then replaces it with the
     * caller's list.
     */
    public static ObjectList archive;
    private Button claimButton;

    static
    {
        Static.regClass(79);
        cinitclone();
    }

    public static void cinitclone()
    {
        archive = new ObjectList("MsgArchiDaily.vecArchi");
    }

    /**
     * Size starts at 260 by 180 and is capped to the canvas, with 26 pixels of height held back;
     * the window is centred and shifted down 13. Example: a 240 by 320 canvas gives width 240,
     * height 180, originX 0 and originY 160 - 90 + 13 = 83.
     */
    public final void open(String titleText, ObjectList items)
    {
        archive.clear();
        archive = items;
        this.width = 260;
        this.height = 180;
        if(this.width > GameCanvas.canvasWidth)
        {
            this.width = GameCanvas.canvasWidth;
        }

        if(this.height > GameCanvas.canvasHeight - 26)
        {
            this.height = GameState.canvasHeight - 26;
        }

        this.originX = GameCanvas.canvasWidth / 2 - this.width / 2;
        this.originY = GameCanvas.canvasHeight / 2 - this.height / 2 + 13;
        this.rowHeight = 46;
        this.title = titleText;
        // The scroll range is the list height minus the visible height - 60; five 46-pixel items
        // in a 180-high window give 230 - 120 = 110.
        super.scroller = new DragScroller(this.originX, this.originY + 38, this.width, this.height - 40, 0, 0, items.size() * this.rowHeight - (this.height - 60), false);
        this.claimButton = new Button(Strings.getLabel, 13, this);
        this.claimButton = Widget.placeButton(this.claimButton, 0);
        this.backButton = new Button(Strings.closeLabel, -1, this);
        // The key layout starts on row 0, places the back button in slot 1 and keeps the unplaced
        // one in rawBackButton. The touch layout pins the back button near the top right, 19
        // pixels lower when no widget has focus, matching where paint draws the title.
        if(!GameState.touchMode)
        {
            this.selectedIndex = 0;
            this.rawBackButton = this.backButton;
            this.backButton = Widget.placeButton(this.backButton, 1);
            this.refreshSelection();
        }
        else
        {
            if(GameState.isTouchMode())
            {
                this.selectedIndex = 0;
            }
            else
            {
                this.selectedIndex =  -1;
            }

            this.backButton.setPlacement(this.originX + this.width / 2 + 72, this.originY - 14, ActionBar.icon, "");
            if(Widget.focusedWidget == null)
            {
                this.backButton.posY += 19;
            }
        }

        this.rightCommand = this.backButton;
        this.buttons.add(this.backButton);
    }

    /**
     * Command -1 comes from the back button and only clears keys; command 13 sends the selected
     * index with 1.
     */
    public final void onCommand(int action, int arg)
    {
        switch(action)
        {
            case -1:
                GameState.clearKeys();
                break;

            case 13:
                Network.getInstance().sendArchive((byte)this.selectedIndex, (byte)1);
        }

    }

    public final void paint(GfxContext g)
    {
        Widget.drawWindow(g, this.originX, this.originY, this.width, this.height, 0);
        if(Widget.focusedWidget == null)
        {
            Widget.drawText(g, this.title, this.originX + this.width / 2, this.originY, 2, 0, 8);
        }
        else
        {
            Widget.drawText(g, this.title, this.originX + this.width / 2, this.originY - 19, 2, 0, 8);
        }

        // Rows are drawn 30 pixels in from each side, starting 38 below the origin, in the
        // scrolled coordinates set up by drawFrame.
        int left = this.originX + 30;
        int top = this.originY + 38;
        int innerWidth = this.width - 60;
        this.drawFrame(g);

        for(int index = 0; index < archive.size(); ++index)
        {
            g.setColor(-6124184);
            if(this.selectedIndex == index)
            {
                g.setColor(-4948685);
                g.fillRect(left - 1, top + 5 - 1, innerWidth + 2, this.rowHeight - 10 + 2);
                g.setColor(-2044008);
            }

            g.fillRect(left, top + 5, innerWidth, this.rowHeight - 10);
            g.drawImage(Widget.iconFrame, left + 2 + 16, top + this.rowHeight / 2,3);
            ArchiveItem item;
            short iconId = (item = (ArchiveItem)archive.get(index)).itemId;
            // Locked items show icon 19 instead of their own, and an icon with no loaded image is
            // skipped.
            if(item.state == ArchiveItem.STATE_LOCKED)
            {
                iconId = 19;
            }

            IconRef icon;
            if((icon = Resources.load(iconId, Resources.defaultIconType, (short)9000)).image != null)
            {
                g.drawImage(icon.image, left + 2 + 16, top + this.rowHeight / 2, 3);
            }

            g.setColor(-3561096);
            if(this.selectedIndex == index)
            {
                g.setColor(-595792);
            }

            g.fillRect(left + 40, top + 5 + 4, innerWidth - 44, 12);
            if(item.state == ArchiveItem.STATE_LOCKED)
            {
                Fonts.TextRenderer.drawString(g, Strings.lockedName, left + 42, top + 9, Fonts.LEFT);
            }
            else
            {
                Fonts.TextRenderer.drawString(g, item.name, left + 42, top + 9, Fonts.LEFT);
                // The count is shown as count/maxCount, for example 3/10.
                Fonts.bodyFont.drawString(g, (new StringBuffer(String.valueOf(item.count))).append("/").append(item.maxCount).toString(), left + innerWidth - 6, top + 9,Fonts.RIGHT);
            }

            // The lower half of a row is drawn only when its second text line, at top + 24 shifted
            // by the scroll, falls inside the band that starts at originY + 36 and spans height -
            // 70 pixels.
            if(-super.scroller.scrollOffset + top + 12 + 12 > this.originY + 38 - 2 && -super.scroller.scrollOffset + top + 12 + 12 < this.originY + 38 - 2 + this.height - 70)
            {
                if(item.cycleTicks > 0 && item.state == ArchiveItem.STATE_PLAY)
                {
                    // The ticker clips to the text strip, and drawFrame restores the list clip
                    // afterwards. Example: cycleTicks 200 at tick 450 draws the text at left + 55
                    // - 50 = left + 5.
                    g.setClip(left + 40, top + 5 + 12, innerWidth - 44, 20);
                    // A positive cycleTicks scrolls the description as a ticker; its length is the
                    // wrap period in ticks.
                    Fonts.bodyFont.drawString(g, item.description, left + 55 - GameState.tick % item.cycleTicks, top + 12 + 12, Fonts.LEFT);
                    this.drawFrame(g);
                }
                else if(item.state == ArchiveItem.STATE_PLAY)
                {
                    // Badges come from three 15-pixel bands of buttonSheet: band 0 for get, 15 for
                    // claim and 30 for locked; any other state shows the description instead.
                    g.drawRegion(Widget.buttonSheet, 0, 0, 28, 15, 0, left + innerWidth - 20, top + 30,3);
                    Fonts.headerFont.drawString(g, Strings.getLabel, left + innerWidth - 30, top + 25, Fonts.RIGHT);
                }
                else if(item.state == ArchiveItem.STATE_CLAIM)
                {
                    g.drawRegion(Widget.buttonSheet, 0, 15, 28, 15, 0, left + innerWidth - 20, top + 30,3);
                    Fonts.smallFont.drawString(g, Strings.claimLabel, left + innerWidth - 30, top + 25, Fonts.RIGHT);
                }
                else if(item.state == ArchiveItem.STATE_LOCKED)
                {
                    g.drawRegion(Widget.buttonSheet, 0, 30, 28, 15, 0, left + innerWidth - 20, top + 30,3);
                    Fonts.smallFont.drawString(g, Strings.lockedLabel, left + innerWidth - 30, top + 25, Fonts.RIGHT);
                }
                else
                {
                    Fonts.bodyFont.drawString(g, item.description, left + 42, top + 12 + 12, Fonts.LEFT);
                }
            }

            top += this.rowHeight;
            // Separators go between rows, not after the last one.
            if(index < archive.size() - 1)
            {
                g.setColor(-2573687);
                g.fillRect(left + 6, top - 1, innerWidth - 12, 2);
            }
        }

        // Buttons are drawn after the clip is reset, so they use screen coordinates.
        GameState.resetClip(g);
        if(this.buttons != null)
        {
            for(int buttonIndex = 0; buttonIndex < this.buttons.size(); ++buttonIndex)
            {
                Button button;
                (button = (Button)this.buttons.get(buttonIndex)).draw(g, button.posX, button.posY);
            }

        }
    }

    /**
     * Limits drawing to the list area and shifts it by the scroll offset; paint calls it again
     * after the ticker to restore that clip.
     */
    private void drawFrame(GfxContext g)
    {
        GameState.resetClip(g);
        g.setClip(this.originX + 30 - 2, this.originY + 38 - 2, this.width - 60 + 4, this.height - 60);
        g.translate(0, -super.scroller.scrollOffset);
    }

    /**
     * In touch mode, a pointer held down clears the key selection.
     */
    public final void update()
    {
        super.scroller.step();
        this.handleClick();
        this.handleInput();
        if(GameState.touchMode && GameState.pointerDown && this.selectedIndex != -1)
        {
            this.selectedIndex =  -1;
        }

    }

    /**
     * A tap inside the list picks the row under it and is consumed, and a STATE_PLAY row sends its
     * request at once. Example: pointerY 150, top 121 and scrollOffset 60 give 89 / 46 = row 1.
     */
    public final void handleClick()
    {
        super.scroller.trackPointerY();
        if(GameState.pointerPressed && archive.size() > 0)
        {
            int left = this.originX + 30;
            int top = this.originY + 38;
            if(GameState.isPointerIn(left, top, this.width - 60, this.height - 60))
            {
                int row;
                if((row = GameState.pointerY - top + super.scroller.scrollOffset) >= 0 && (row /= this.rowHeight) < archive.size())
                {
                    ArchiveItem item;
                    if((item = (ArchiveItem)archive.get(row)).state == ArchiveItem.STATE_PLAY)
                    {
                        Network.getInstance().sendArchive((byte)row, (byte)1);
                    }

                    this.selectedIndex = row;
                    // While the claim button is shown for a row chosen by keys, the buttons follow
                    // the tapped row; where it is not shown (the touch layout) none is added.
                    if(this.buttons.indexOf(this.claimButton) >= 0)
                    {
                        this.refreshSelection();
                    }
                }

                GameState.pointerPressed = false;
            }
        }

        super.handleClick();
    }

    /**
     * Keys 1 and 3 move the selection by one row; Widget.clamp bounds it by the last index, and
     * then the buttons are rebuilt.
     */
    public final void handleInput()
    {
        boolean moved = false;
        if(GameState.isKeyDown(1))
        {
            --this.selectedIndex;
            GameState.clearKey(1);
            moved = true;
        }
        else if(GameState.isKeyDown(3))
        {
            ++this.selectedIndex;
            GameState.clearKey(3);
            moved = true;
        }

        if(moved)
        {
            this.selectedIndex = Widget.clamp(this.selectedIndex, archive.size() - 1, false);
            this.refreshSelection();
            if(GameState.isTouchMode())
            {
                // Centres the selected row: row 3 in a 180-high window aims at 4 * 46 - 60 = 124.
                super.scroller.setTarget((this.selectedIndex + 1) * this.rowHeight - (this.height - 60) / 2);
            }
        }

        this.refreshLayout();
        if(!GameState.touchMode)
        {
            this.handleKeys();
        }

    }

    /**
     * Rebuilds the buttons for the selection. Claim comes first and becomes the left and centre
     * command only for a STATE_PLAY item, and back is added last in every case. With no row
     * selected, the left and centre commands keep their previous values.
     */
    final void refreshSelection()
    {
        this.buttons.clear();
        if(this.selectedIndex >= 0 && this.selectedIndex < archive.size())
        {
            ArchiveItem item;
            if((item = (ArchiveItem)archive.get(this.selectedIndex)).state == ArchiveItem.STATE_PLAY)
            {
                this.leftCommand = this.claimButton;
                this.centerCommand = this.claimButton;
                this.buttons.add(this.claimButton);
            }
            else
            {
                this.leftCommand = null;
                this.centerCommand = null;
            }
        }

        this.buttons.add(this.backButton);
    }

    public static void clears()
    {
        archive = null;
    }
}
