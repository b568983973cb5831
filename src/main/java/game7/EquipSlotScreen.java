/*
 * Shows a list of Friend entries in a framed dialog, drawing each row with a slot marker, an icon
 * or animation, and name and detail text. It also builds context menus from buttons whose action
 * codes handleAction switches on. onAccept and onCancel choose those buttons from the current
 * selection and the alignment value. In alignment 15 the entries can swap slots, and the reordered
 * list is sent with message 6. Other modes send level changes with message 3. frameIndex and
 * lastTick hold one animation state that every drawn row shares.
 */
package game7;

public final class EquipSlotScreen extends ListDialog {
	
    private MenuButton upButton;

    private MenuButton downButton;

    private MenuButton infoButton;

    private MenuButton itemButton;

    private MenuButton clearButton;
    
    /**
     * Zero-based level: drawFrame shows it as level + 1, and the up and down actions send it moved
     * by one.
     */
    private byte level;
    
    /**
     * Nothing in this class assigns it; clearStatics only resets it to null.
     */
    public static EquipSlotScreen instance;
    
    static
    {
        Static.regClass(51);
        initStatics();
    }
    
    public static void initStatics()
    {
    }
    
    public static void clearStatics()
    {
        instance = null;
    }
    
    /**
     * Tick at which frameIndex last advanced, compared with GameState.tick in drawItem.
     */
    private int lastTick = 0;
    
    /**
     * Current animation frame, shared by all rows rather than kept per item.
     */
    private int frameIndex = 0;

    public EquipSlotScreen(byte transition, ObjectList items, String message, byte level)
    {
        super(transition, items, message, 200, 180);
        this.level = level;
        // Codes 12 to 15 and 17 match the cases in handleAction; code 16 is left for the per-slot
        // buttons that addItems builds.
        this.upButton = new MenuButton(Strings.labelUp, 12, this);
        this.downButton = new MenuButton(Strings.labelDown, 13, this);
        this.infoButton = new MenuButton(Strings.labelInfo, 14, this);
        this.itemButton = new MenuButton(Strings.labelItem, 15, this);
        this.clearButton = new MenuButton(Strings.labelClear, 17, this);
        // In touch mode the cancel button gets an empty label, is placed near the top-right of the
        // frame, and becomes the primary button.
        if(GameState.touchMode)
        {
            this.cancelButton.setLabel((originX + 20 + slotWidth) - 34, originY - 10, BaseScreen.font, "");
            primaryButton = cancelButton;
        }
        if(transition == 15)
        {
            // In mode 15 the button list is rebuilt to hold only cancel, item (outside touch mode)
            // and clear.
            itemButton = Widget.wrapButton(itemButton, 0);
            clearButton = Widget.wrapButton(clearButton, 1);
            super.tertiaryButton = itemButton;
            secondaryButton = clearButton;
            buttons.clear();
            buttons.add(cancelButton);
            if(!GameState.touchMode)
                buttons.add(itemButton);
            buttons.add(clearButton);
        } else
        {
            // Other modes lay the buttons out starting 12 pixels plus one line height down.
            layoutItemsAt(12 + GameState.lineHeight, buttons);
        }
    }

    public final void handleAction(int k, int i)
    {
        // Cases 12, 13 and 14 return without calling super.handleAction; every other code,
        // including unmatched ones, reaches it.
        switch(k) {
            case 12:
                // Example: at level 2 this sends 3, and case 13 would send 1.
                Net.getInstance().send((byte)3, alignment, (byte)(level + 1));
                return;

            case 13:
                Net.getInstance().send((byte)3, alignment, (byte)(level - 1));
                return;

            case 14:
                GameState.actionPanel.primaryItem.fire();
                loading = true;
                return;

            case 15:
                addItems();
                break;

            case 16:
                // swap the selected entry's slot with the entry holding slot i
                if(selectedItem != null)
                {
                    // Example: the selected entry holds slot 2 and i is 5, so the entry holding 5
                    // gets 2 and the selected entry gets 5.
                    int slot = selectedItem.slot;
                    for(int j = 0; j < items.size(); j++)
                    {
                        Friend f;
                        // Every entry in items must be a Friend for this cast, and each entry
                        // holding slot i takes the old slot, not just the first.
                        if((f = (Friend)items.get(j)).slot == i)
                            f.slot = slot;
                    }

                    selectedItem.slot = i;
                }
                break;

            case 17:
                // The list is sorted before it is sent, then the cancel button is fired to close
                // the screen.
                MathUtil.sortPagesByLevel(items);
                Net.getInstance().send((byte)6, items);
                cancelButton.fire();
                break;
        }
        super.handleAction(k, i);
    }

    private void addItems()
    {
        // Without a selection no slot menu is shown.
        if(selectedItem == null)
        {
            return;
        } else
        {
            ObjectList vecButtons = new ObjectList();
            int numItems = items.size();
            for(int i = 0; i < numItems; i++)
            {
                // Labels are one-based while the index is zero-based: the third button reads
                // slotPrefix + "3" and carries index 2.
                vecButtons.add(new MenuButton((new StringBuffer()).append(Strings.slotPrefix).append(i + 1).toString(), 16, i, this));
            }

            GameState.popups.show(vecButtons, 2, Strings.labelItem);
            return;
        }
    }

    public final void onAccept()
    {
        // This guards the get below; selectedIndex must already be within the list.
        if(items.size() == 0)
            return;
        selectedItem = (Friend)items.get(selectedIndex);
        if(alignment == 15)
        {
            addItems();
            return;
        }
        // Entries owned by the current player get no menu.
        if(selectedItem == null || selectedItem.ownerId == ((Actor)GameScreen2.session).playerId)
            return;
        ObjectList vecButtons = new ObjectList();
        if(selectedItem.iconType == 1)
            vecButtons.add(extraButton);
        if(alignment == 2)
        {
            vecButtons.add(backButton);
        }
        // The menu is only shown when at least one button applies.
        if(vecButtons.size() > 0)
        {
            GameState.menus.show(vecButtons, 2, selectedItem.name);
            return;
        }
    }

    public final void onCancel()
    {
        ObjectList vecButtons = new ObjectList();
        // When nothing is selected, or in touch mode, the menu title stays emptyLabel.
        String strMessage = Strings.emptyLabel;
        if(items.size() > 0)
        {
            selectedItem = (Friend)items.get(selectedIndex);
            if(selectedItem != null
            	&& !GameState.touchMode)
            {
                vecButtons.add(extraButton);
                strMessage = selectedItem.name;
            }
        }
        // These modes cover every isSkillType value plus 4, 7, 16 and 17.
        if(alignment == 7 || alignment == 6 || alignment == 4 || alignment == 11 || alignment == 12 || alignment == 13 || alignment == 14 || alignment == 17 || alignment == 16)
        {
            vecButtons.add(upButton);
            vecButtons.add(downButton);
        } else
        if(alignment == 2)
        {
            vecButtons.add(infoButton);
            if(!GameState.touchMode)
                vecButtons.add(backButton);
        } else
        if(alignment == 15)
            vecButtons.add(itemButton);
        GameState.menus.show(vecButtons, 2, strMessage);
    }

    public final void drawItem(Painter g, Friend item, int x, int y, int w, int h)
    {
        if(item == null)
            return;
        // Darker outer rectangles are drawn first, then the fill one pixel inside them; the text
        // box stops 60 pixels short of slotWidth.
        g.setColor(-4942486);
        g.fillRect(x, y - 1, 28, 29);
        g.fillRect(x + 32, y - 1, slotWidth - 32 - 60, 29);
        g.setColor(-7373732);
        g.fillRect(x + 1, y, 26, 27);
        g.fillRect(x + 32 + 1, y, slotWidth - 34 - 60, 27);
        int m = y;
        int n = x;
        Friend item1 = item;
        Painter g1 = g;
        EquipSlotScreen screen = this;
        // Mode 15 and slots 10 and up print the one-based slot number; slots 0 to 2 use their own
        // tile and slots 3 to 9 share tile 3.
        if(alignment == 15)
        {
            Fonts.body.drawText(g1, (new StringBuffer()).append(item1.slot + 1).toString(), n + 14, m + 8, 2);
        } else
        if(item1.slot < 10)
        {
            // the icon sheet is loaded on first use
            if(Widget.iconTop == null)
                Widget.iconTop = new TileSheet(ImageLoader.load("/interface/icontop.png"), 24, 24);
            else
            if(item1.slot < 3)
                Widget.iconTop.drawTile(item1.slot, n + 14, m + 14, 0, 3, g1);
            else
                Widget.iconTop.drawTile(3, n + 14, m + 14, 0, 3, g1);
        } else
        {
            Fonts.body.drawText(g1, (new StringBuffer()).append(item1.slot + 1).toString(), n + 14, m + 8, 2);
        }
        x += 32;
        if(isSkillType(alignment))
        {
        	AnimatedImage m1;
            // When there is no animation or no image, no picture is drawn, but the text below
            // still is.
            if((m1 = AnimatedImages.lookup(item.itemId)) != null && m1.image != null)
            {
                // A frameCount of -1 marks an animation whose frames are not loaded yet.
                if(m1.frameCount == -1)
                    m1.load();
                if(m1.frameCount <= 1)
                    g.drawImage(m1.image, x + 10, y + 8, 3);
                else
                {
                    // the last frame is held longer than the others
                    int frameDelay;
                    if(frameIndex >= m1.frameCount - 1)
                        frameDelay = 15;
                    else
                        frameDelay = 3;
                    // Example with 4 frames: frames 0 to 2 advance once more than 3 ticks have
                    // passed, and frame 3 once more than 15 have. abs keeps this working if tick
                    // goes backwards.
                    if(MathUtil.abs(GameState.tick - lastTick) > frameDelay)
                    {
                        frameIndex++;
                        if(frameIndex >= m1.frameCount)
                            frameIndex = 0;
                        lastTick = GameState.tick;
                    }
                    // Frames are stacked vertically as frameSize squares, so frame n starts n *
                    // frameSize pixels down.
                    g.drawRegion(m1.image, 0, (frameIndex % m1.frameCount) * m1.frameSize, m1.frameSize, m1.frameSize, 0, x + 10, y + 8, 3);
                }
            }
            Fonts.TextRenderer.drawText(g1, item1.name, x + 20, y + 2, 0);
            Fonts.small.drawText(g1, item1.detail, x + 2, (y + 1) + GameState.lineOffset, 0);
            return;
        }
        // Mode 15 draws the text centred and shifted right, with no icon or portrait.
        if(alignment == 15)
        {
            String strLabel = item1.name;
            if(item1.highlighted)
            {
                Widget.drawText(g1, strLabel, (x + 31) + 20, y, 2, 0, 7);
            } else
            {
                Fonts.TextRenderer.drawText(g1, strLabel, (x + 30) + 20, y, 2);
            }
            Fonts.small.drawText(g1, item1.detail, 25 + (x + 25), y + GameState.lineOffset, 2);
            return;
        }
        String strLabel = item1.name;
        // Other modes pick the icon tile by iconType and draw a portrait half a row gap below the
        // row.
        Widget.icons.drawTile(item1.iconType, x + 25, y + 5, 0, 3, g1);
        if(item1.highlighted)
        {
            Widget.drawText(g1, strLabel, x + 31, y, 0, 0, 7);
        } else
        {
            Fonts.TextRenderer.drawText(g1, strLabel, x + 30, y, 0);
        }
        Fonts.small.drawText(g1, item1.detail, x + 25, y + GameState.lineOffset, 0);
        Actor.drawPortrait(g1, item1.portraitA, item1.portraitB, item1.portraitC, x + 10, 32 + (y + rowGap / 2), 0);
    }

    public final void drawFrame(Painter g)
    {
        Widget.drawFrame(g, originX, originY - 20, slotWidth, slotHeight + 20, 1);
        Fonts.title.drawText(g, message, originX + slotWidth / 2, (originY + GameState.lineHeight / 2) + 3, 2);
        // The level line is left out in mode 15.
        if(alignment != 15)
            Fonts.TextRenderer.drawText(g, (new StringBuffer()).append(Strings.levelPrefix).append(level + 1).toString(), originX + slotWidth / 2, (originY + slotHeight) - GameState.lineHeight / 2 - 20, 2);
    }

    public final void drawHighlight(Painter g, int x, int y, int w)
    {
        g.setColor(-4840926);
        // The highlight follows selectedIndex * rowGap and is one pixel larger than the row's
        // outer rectangles.
        g.fillRect(x, y + selectedIndex * rowGap, 29, 30);
        g.fillRect(x + 31, y + selectedIndex * rowGap, (slotWidth - 32 - 60) + 1, 30);
    }

    public static boolean isSkillType(byte b)
    {
        // True only for 6, 11, 12, 13 and 14.
        if(b != 6 && b != 11 && b != 12 && b != 14 && b != 13)
            return false;
        return true;
    }

}
