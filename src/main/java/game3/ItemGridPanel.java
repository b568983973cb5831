/*
 * A paged, ranked list dialog whose buttons, menus and row drawing depend on the list kind.
 * onAction maps button codes to work: 12 and 13 request the next or previous page, 14 closes, 15
 * opens a per-position menu, 16 swaps ranks and 17 sends the new order. onSelect and onConfirm
 * build popup menus from the selected entry. drawHeader, drawRow and drawItem paint the panel, and
 * drawItem keeps one shared animation counter in lastTick and frame2. When the constructor's first
 * argument is 15 the dialog uses the arrange-and-save layout, and kind 15 draws ranks as plain
 * numbers.
 */
package game3;

public final class ItemGridPanel extends ListDialog
{

    public ItemGridPanel(byte initialSelection, ObjectList slotItems, String listTitle, byte presetIndex)
    {
        // presetIndex becomes the zero-based page shown in the header. Each button's code matches
        // a case in onAction.
        super(initialSelection, slotItems, listTitle, 200, 180);
        level = presetIndex;
        increaseButton = new ButtonWidget(Strings.textNext, 12, this);
        decreaseButton = new ButtonWidget(Strings.textPrevious, 13, this);
        closeButton = new ButtonWidget(Strings.textClose, 14, this);
        selectButton = new ButtonWidget(Strings.textArrange, 15, this);
        actionButton = new ButtonWidget(Strings.textSave, 17, this);
        // On touch screens rightButton turns into an icon at the panel's top-right corner and
        // serves as the right command.
        if(Game.touchScreen)
        {
            rightButton.setPositionAndText((super.posX + 20 + super.itemWidth) - 14 - 20, BaseScreen.posY - 10, BasePanel.buttonIcon, "");
            rightCommand = rightButton;
        }
        // The arrange layout rebuilds the button list as rightButton, then selectButton (keypad
        // only), then actionButton. Every other layout is placed by layoutButtons.
        if(initialSelection == 15)
        {
            selectButton = Widget.applyStyle(selectButton, 0);
            actionButton = Widget.applyStyle(actionButton, 1);
            super.centerCommand = selectButton;
            leftCommand = actionButton;
            super.buttons.clear();
            super.buttons.add(rightButton);
            if(!Game.touchScreen)
                super.buttons.add(selectButton);
            super.buttons.add(actionButton);
        } else
        {
            layoutButtons(Game.barHeight + 12, super.buttons);
        }
    }

    public final void onAction(int actionIndex, int codeValue)
    {
        // Cases 12, 13 and 14 return early and never reach super.onAction. All other codes fall
        // through to it.
        switch(actionIndex)
        {
        case 13:
            // The request carries level - 1, but level itself is not changed here.
            Network.getInstance().requestPage((byte)3, super.kind, (byte)(level - 1));
            return;

        case 14:
            Game.gameScreen.subScreen.open();
            closed = true;
            return;

        case 12:
            Network.getInstance().requestPage((byte)3, super.kind, (byte)(level + 1));
            return;

        case 15:
            refreshList();
            break;

        case 16:
            // Swap ranks: whoever holds the chosen rank takes over the selected entry's rank.
            if(selectedItem != null)
            {
                // For example, if the selected entry has rank 2 and position 5 is chosen, the
                // entry holding rank 5 gets 2 and the selected entry gets 5. Ranks that were
                // distinct stay distinct.
                int i = selectedItem.rank;
                for(int j = 0; j < items.size(); j++)
                {
                    Item3 item = (Item3)items.get(j);
                    if(item.rank == codeValue)
                        item.rank = i;
                }

                selectedItem.rank = codeValue;
            }
            break;

        case 17:
            // The list is sorted before it is sent, so the order goes out in sorted sequence.
            // rightButton is then triggered as if pressed.
            MathUtil.sortByLevel(items);
            Network.getInstance().sendOrder((byte)6, items);
            rightButton.activate();
            break;

        default:
            break;
        }
        super.onAction(actionIndex, codeValue);
    }

    // Offers one button per position so the selected entry can be moved there.
    private void refreshList()
    {
        if(selectedItem != null)
        {
            // Nothing opens without a selection. Each button carries code 16 and its zero-based
            // index as the value, while the label shows index + 1.
            ObjectList objlist = new ObjectList();
            for(int i = 0; i < items.size(); i++)
                objlist.add(new ButtonWidget((new StringBuffer(String.valueOf(Strings.textPosition))).append(i + 1).toString(), 16, i, this));

            Game.selectMenu.show(objlist, 2, Strings.textArrange);
        }
    }

    public final void onSelect()
    {
        // An empty list is ignored. For other kinds, the popup appears only for entries owned by
        // someone other than the player, and only if at least one button qualifies.
        if(items.size() == 0)
            return;
        selectedItem = (Item3)items.get(selectedIndex);
        if(super.kind == 15)
        {
            refreshList();
            return;
        }
        if(selectedItem != null && selectedItem.ownerId != ((Actor2)GameWorldScreen.player).id)
        {
            ObjectList l = new ObjectList();
            if(selectedItem.status == 1)
                l.add(topButton);
            if(super.kind == 2)
                l.add(extraButton);
            if(l.size() > 0)
                Game.popupMenu.show(l, 2, selectedItem.name);
        }
    }

    public final void onConfirm()
    {
        // The menu title stays textMenu unless topButton is added, in which case the entry's name
        // is used.
        ObjectList l = new ObjectList();
        String s = Strings.textMenu;
        if(items.size() > 0)
        {
            selectedItem = (Item3)items.get(selectedIndex);
            if(selectedItem != null && !Game.touchScreen)
            {
                l.add(topButton);
                s = selectedItem.name;
            }
        }
        // These kinds are paged, so they get next and previous buttons. Kind 2 gets close, kind 15
        // gets arrange.
        if(super.kind == 7 || super.kind == 6 || super.kind == 4 || super.kind == 11 || super.kind == 12 || super.kind == 13 || super.kind == 14 || super.kind == 17 || super.kind == 16)
        {
            l.add(increaseButton);
            l.add(decreaseButton);
        } else
        if(super.kind == 2)
        {
            l.add(closeButton);
            if(!Game.touchScreen)
                l.add(extraButton);
        } else
        if(super.kind == 15)
        {
            l.add(selectButton);
        }
        Game.popupMenu.show(l, 2, s);
    }

    public final void drawItem(Graphics2 g, Item3 item, int x, int y, int size, int align)
    {
        if(item == null)
            return;
        // The rank cell is 28x29 and the text cell is itemWidth - 92 wide, so a 200-wide panel
        // gives 108. Both are inset by one pixel for the inner fill.
        g.setColor(-4942486);
        g.fillRect(x, y - 1, 28, 29);
        g.fillRect(x + 32, y - 1, (super.itemWidth - 32) - 60, 29);
        g.setColor(-7373732);
        g.fillRect(x + 1, y, 26, 27);
        g.fillRect(x + 32 + 1, y, (super.itemWidth - 34) - 60, 27);
        if(super.kind == 15)
        {
            Fonts.numberFont.drawString(g, (new StringBuffer(String.valueOf(item.rank + 1))).toString(), x + 14, y + 8, 2);
        } else
        if(item.rank < 10)
        {
            // The icon sheet is loaded on first use, and that draw call skips the icon. Ranks 0-2
            // have their own frames, ranks 3-9 share frame 3, and rank 10 or higher shows rank + 1
            // as text.
            if(Widget.topIcons == null)
            {
                Widget.topIcons = new AnimatedSprite(ImageLoader.load("/interface/icontop.png"), 24, 24);
            } else
            {
                if(item.rank < 3)
                    Widget.topIcons.drawFrame(item.rank, x + 14, y + 14, 0, 3, g);
                else
                    Widget.topIcons.drawFrame(3, x + 14, y + 14, 0, 3, g);
            }
        } else
        {
            Fonts.numberFont.drawString(g, (new StringBuffer(String.valueOf(item.rank + 1))).toString(), x + 14, y + 8, 2);
        }
        // Text and icon columns start after the 32-pixel rank cell.
        x += 32;
        if(isTypeWithIcon(super.kind))
        {
            Frame frame;
            if((frame = Items.findFrame(item.iconId)) != null && frame.image != null)
            {
                // A frameCount of -1 means the frame data has not been loaded yet. One frame or
                // fewer is drawn as a still image.
                if(frame.frameCount == -1)
                    frame.load();
                if(frame.frameCount <= 1)
                {
                    g.drawImage(frame.image, x + 10, y + 8, 3);
                } else
                {
                    // The last frame is held longer before the animation loops.
                    int interval = 3;
                    // Every animated icon in the list shares this counter. With 4 frames, frames
                    // 0-2 advance after more than 3 ticks and frame 3 after more than 15.
                    if(lastTick >= frame.frameCount - 1)
                        interval = 15;
                    if(MathUtil.abs(Game.tick - frame2) > interval)
                    {
                        lastTick++;
                        if(lastTick >= frame.frameCount)
                            lastTick = 0;
                        frame2 = Game.tick;
                    }
                    // Frames are stacked vertically, so frame n starts at y = n * frameSize.
                    g.drawRegion(frame.image, 0, (lastTick % frame.frameCount) * frame.frameSize, frame.frameSize, frame.frameSize, 0, x + 10, y + 8, 3);
                }
            }
            Fonts.TextRenderer.drawString(g, item.name, x + 20, y + 2, 0);
            Fonts.smallFont.drawString(g, item.info, x + 2, y + 1 + Game.lineHeight, 0);
            return;
        }
        if(super.kind == 15)
        {
            String s1 = item.name;
            if(item.highlighted)
                Widget.drawOutlinedText(g, s1, x + 31 + 20, y, 2, 0, 7);
            else
                Fonts.TextRenderer.drawString(g, s1, x + 30 + 20, y, 2);
            Fonts.smallFont.drawString(g, item.info, x + 25 + 25, y + Game.lineHeight, 2);
            return;
        }
        String s = item.name;
        // Default rows show a status icon, the name (outlined when highlighted), info text and the
        // owner's avatar.
        Widget.statusIcons.drawFrame(item.status, x + 25, y + 5, 0, 3, g);
        if(item.highlighted)
            Widget.drawOutlinedText(g, s, x + 31, y, 0, 0, 7);
        else
            Fonts.TextRenderer.drawString(g, s, x + 30, y, 0);
        Fonts.smallFont.drawString(g, item.info, x + 25, y + Game.lineHeight, 0);
        Actor2.drawAvatar(g, item.headPart, item.bodyPart, item.legPart, x + 10, y + super.rowOffset / 2 + 32, 0);
    }

    public final void drawHeader(Graphics2 g)
    {
        // The panel extends 20 pixels above BaseScreen.posY. The page label shows level + 1 and is
        // hidden in kind 15.
        Widget.drawPanel(g, super.posX, BaseScreen.posY - 20, super.itemWidth, super.itemHeight + 20, 1);
        Fonts.titleFont.drawString(g, super.heading, super.posX + super.itemWidth / 2, (BaseScreen.posY + Game.barHeight / 2) - 1 + 4, 2);
        if(super.kind != 15)
            Fonts.TextRenderer.drawString(g, (new StringBuffer(String.valueOf(Strings.textLevel))).append(level + 1).toString(), super.posX + super.itemWidth / 2, (BaseScreen.posY + super.itemHeight) - Game.barHeight / 2 - 20, 2);
    }

    public final void drawRow(Graphics2 g, int x, int y, int size)
    {
        g.setColor(-4840926);
        // The highlight follows selectedIndex in steps of rowOffset and uses the same two-cell
        // widths as drawItem.
        g.fillRect(x, y + selectedIndex * super.rowOffset, 29, 30);
        g.fillRect(x + 31, y + selectedIndex * super.rowOffset, ((super.itemWidth - 32) - 60) + 1, 30);
    }

    /**
     * Kinds 6 and 11 to 14 draw a per-entry icon with name and info instead of status and avatar.
     */
    public static boolean isTypeWithIcon(byte typeId)
    {
        return typeId == 6 || typeId == 11 || typeId == 12 || typeId == 14 || typeId == 13;
    }

    private ButtonWidget increaseButton;
    private ButtonWidget decreaseButton;
    private ButtonWidget closeButton;
    private ButtonWidget selectButton;
    private ButtonWidget actionButton;
    /**
     * Zero-based page index; the header shows it plus one.
     */
    private byte level;
    /**
     * Game.tick at the last frame advance, compared with the current tick to pace the animation.
     */
    private int frame2 = 0;
    /**
     * Index of the frame currently shown for animated icons.
     */
    private int lastTick = 0;

    /**
     * Registers the class under id 51. cinitclone is empty.
     */
    static
    {
        Static.regClass(51);
        cinitclone();
    }

    public static void cinitclone() {}

    public static ItemGridPanel instance;

    public static void clears()
    {
        instance = null;
    }
}
