/*
 * Scrollable list of the quests in GameData.quests, with a two-line row per quest. The constructor
 * fixes row height and marquee widths. refreshLayout must run before painting, because it rebuilds
 * the DragScroller from the current quest count. tick animates the scroller, the scroll bar and
 * the marquees of the selected row, while paint reads their offsets. Key and pointer input change
 * selectedIndex through selectItem, and choosing a quest a second time pushes a detail screen.
 */
package game10;

public final class ItemListMenu extends Component {
    private DragScroller scroller;
    private Quest selected;
    public static MenuButton2 renderer;
    private MarqueeScroll titleScroll = new MarqueeScroll(0);
    private MarqueeScroll detailScroll = new MarqueeScroll(0);
    private Divider progressBar = new Divider();
    private int visibleCount = 0;
    public static boolean loaded;

    static {
        // Runs once when the class loads; cinitclone, like clears, resets the static loaded flag.
        Static.regClass(65);
        cinitclone();
    }

    public static void cinitclone() {
        {
        loaded = false;
        }
    }
/**
 * visibleCount is one more than the number of whole rows that fit, so a part-visible bottom row is
 * drawn too: a height of 200 with 32-pixel rows gives 7.
 */
public ItemListMenu(String name)
{
        title = name;
        scroller = new DragScroller();
        style = 4;
        rowHeight = 32;
        if(largeLayout)
        {
                rowHeight = 36;
        }
        renderer = new MenuButton2(Strings.menuLabel, 0, this);
        // Row text starts at icon size 16 plus 14 (title) or 20 (tag) plus padding, so these
        // widths are the space left from that start to the right edge.
        titleScroll = new MarqueeScroll(width - (padding + 16 + 14));
        detailScroll = new MarqueeScroll(width - (padding + 16 + 20));
        visibleCount = height / rowHeight + 1;
}
    public final void refreshLayout()
    {
        // Scroll range is total content height minus viewport plus three paddings: 10 quests,
        // 32-pixel rows, height 200 and padding 4 give 320 - 200 + 12 = 132.
        int maxScroll = GameData.quests.size() * rowHeight - height + padding * 3;
        scroller = new DragScroller(left, top, width , height, 0, 0, maxScroll, true);
        // The scroll bar sits just right of the list and spans its height less two paddings.
        progressBar.setup(left + width  + padding, top + padding / 2, height - (padding << 1), -7967666);
        // In key navigation, the first quest is preselected and its prompt shown, with a null
        // prompt when the list is empty. In pointer mode, nothing is selected (-1).
        if(GameState2.isKeyNavigation())
        {
                selectedIndex = 0;
                if(GameData.quests.size() > 0)
                {
                        selectItem(selectedIndex);
                        if(selected != null)
                        {
                                prompt = selected.getPrompt();
                        }
                } else
                {
                        prompt = null;
                }
                shownPrompt = prompt;
        } else
        {
                selectedIndex = -1;
        }
    }

    public final void onCommand(int i, int i1)
    {
        // Only command 0 acts, and only when a quest is selected; it opens the detail screen.
        switch(i)
        {
        case 0:
                if(selected == null)
                {
                    return;
                } else
                {
                    showDetail();
                    return;
                }
        }
    }

    public final void paint(Painter g)
    {
        GameState2.resetGraphics(g);
        Assets.drawPanel(g, left, top, width, height - padding, (byte) 0, 4);
        paintCursor(g);
        int gap = padding * 2;
        byte iconSize = 16;
        // The first drawn row is the scroll position divided by row height, and y is in content
        // coordinates because paintCursor translates by -position: position 70 with 32-pixel rows
        // starts at row 2, y = gap + 64.
        int row = scroller.position / rowHeight;
        int y = gap + row * rowHeight;
        for(int index = row; index < row + visibleCount; index++)
        {
            // Indexes outside the list draw nothing, but y still advances.
            if(index >= 0 && index < GameData.quests.size())
            {
                Quest quest = (Quest)GameData.quests.get(index);
                Assets.questIcons.drawFrame(quest.status + 1, iconSize + 6 + padding, y + rowHeight / 4, 0, 3, g);
                // A row is drawn plainly unless all of these hold: it is selected, its title or
                // tag needs a marquee, menu state 1 is active and the scroller is at rest
                // (position equals offset).
                if((!titleScroll.needsScroll && !detailScroll.needsScroll) || selectedIndex != index || !MenuScreen2.isStateActive((byte) 1) || scroller.position != scroller.offset)
                {
                    // A quest with status 0 shows the hidden title, with the type label added only
                    // for type 0.
                    if(quest.status == 0)
                    {
                        Fonts.hiddenTitleFont.drawString(g, (new StringBuffer()).append(Strings.hiddenQuestTitle).append(quest.type == 0 ? quest.typeLabel() : "").toString(), iconSize + 14 + padding, y - 2, 0);
                        Fonts.tagFont.drawString(g, quest.tag, iconSize + 20 + padding, y + GameState2.lineHeight - 2 - 2, 0);
                    } else
                    {
                        Fonts.titleFont.drawString(g, (new StringBuffer()).append(quest.title).append(quest.typeLabel()).toString(), iconSize + 14 + padding, y - 2, 0);
                        Fonts.tagFont.drawString(g, quest.tag, iconSize + 20 + padding, y + GameState2.lineHeight - 2 - 2, 0);
                    }
                } else
                {
                    // selected row with text too long to fit: draw clipped and shifted by the marquee offsets
                    g.setClip(iconSize + 14 + padding, y - 2, titleScroll.visibleWidth, rowHeight);
                    if(quest.status == 0)
                    {
                        Fonts.hiddenTitleFont.drawString(g, (new StringBuffer()).append(Strings.hiddenQuestTitle).append(quest.type == 0 ? quest.typeLabel() : "").toString(), (iconSize + 14 + padding) - titleScroll.scrollOffset, y - 2, 0);
                    } else
                    {
                        Fonts.titleFont.drawString(g, (new StringBuffer()).append(quest.title).append(quest.typeLabel()).toString(), (iconSize + 14 + padding) - titleScroll.scrollOffset, y - 2, 0);
                    }
                    Fonts.tagFont.drawString(g, quest.tag, (iconSize + 20 + padding) - detailScroll.scrollOffset, y + GameState2.lineHeight - 2 - 2, 0);
                    // Restores the list-wide clip and translation after the narrow marquee clip,
                    // so later rows draw normally.
                    paintCursor(g);
                }
                if(selectedIndex == index && MenuScreen2.isStateActive((byte) 1))
                {
                    // The cursor arrow bobs left by 0, 1 or 2 pixels, changing every two frames.
                    g.drawRegion(Assets.cursorImage, 0, 0, 12, 16, 4, iconSize + padding - GameState2.frameCounter / 2 % 3, y + 4, 10);
                }
            }
            y += rowHeight;
        }

        // The base component and the scroll bar draw only while the list has focus, and the bar
        // only when there is something to scroll.
        if(MenuScreen2.isStateActive((byte) 1))
        {
            super.paint(g);
            if(scroller.maxOffset > 0)
            {
                progressBar.paint(g);
            }
        }
    }

    /**
     * Sets the clip to the list area and translates into scrolled content space; paint calls it
     * before rows and after each marquee row.
     */
    private void paintCursor(Painter g)
    {
        GameState2.resetGraphics(g);
        g.setClip(left - 1, top + 1, width + 2, height - 1 - padding - 1);
        g.translate(left, top);
        g.translate(0, -scroller.position);
    }

    /**
     * The title marquee uses tickScroll. The tag marquee is stepped inline: after 10 idle ticks
     * its offset grows by step each tick until it reaches limit, then it snaps back to 0 and waits
     * again.
     */
    public final void tick()
    {
        scroller.tick();
        progressBar.setProgress(scroller.position, scroller.maxOffset);
        titleScroll.tickScroll();
        MarqueeScroll detail = detailScroll;
        if(detail.needsScroll)
        {
            detail.ticks++;
            if(detail.ticks > 10)
            {
                detail.scrollOffset += detail.step;
            }
            if(detail.scrollOffset < detail.limit)
            {
                return;
            }
        }
        detail.scrollOffset = 0;
        detail.ticks = 0;
    }

    public final void handleInput()
    {
        boolean changed = false;
        // Keys 1 and 3 move the selection by one, at most once per frame. Each key is released so
        // it does not repeat on the next frame.
        if(GameState2.isKeyPressed(1))
        {
            selectedIndex--;
            changed = true;
            GameState2.releaseKey(1);
        } else
        if(GameState2.isKeyPressed(3))
        {
            selectedIndex++;
            changed = true;
            GameState2.releaseKey(3);
        }
        // Keys 0 and 2 switch the menu to state 0, taking focus off the list.
        if(GameState2.isKeyPressed(0) || GameState2.isKeyPressed(2))
        {
            MenuScreen2.setStateValue((byte) 0);
            GameState2.releaseKey(0);
            GameState2.releaseKey(2);
        }
        if(changed)
        {
            // Assets.wrapIndex bounds the index against the last quest index before the quest is
            // looked up.
            selectedIndex = Assets.wrapIndex(selectedIndex, GameData.quests.size() - 1, false);
            selectItem(selectedIndex);
            if(selected != null)
            {
                prompt = selected.getPrompt();
                shownPrompt = prompt;
            }
            if(GameState2.isKeyNavigation())
            {
                // Centres the selected row: index 5, 32-pixel rows and height 200 give 192 - 100 =
                // 92.
                scroller.setOffset((selectedIndex + 1) * rowHeight - height / 2);
            }
        }
        super.handleInput();
    }

    public final void handlePointer()
    {
        // The scroller is updated first, so the hit test below uses the current position.
        scroller.updateY();
        if(GameState2.pointerPressed && GameData.quests.size() > 0 && GameState2.isPointerInside(left, top, width, height))
        {
            // Pointer y is converted to content space: pointerY 150, top 40, position 64 and
            // 32-pixel rows give (150 - 40 + 64) / 32 = row 5.
            int row = (GameState2.pointerY - top + scroller.position) / rowHeight;
            if(row >= 0 && row < GameData.quests.size())
            {
                // The first tap selects a row, and a second tap on the same row opens its detail.
                if(row == selectedIndex)
                {
                    showDetail();
                } else
                {
                    selectedIndex = row;
                }
                selectItem(selectedIndex);
                prompt = selected.getPrompt();
            }
            // The press is consumed only inside the list, so presses elsewhere still reach
            // super.handlePointer.
            GameState2.pointerPressed = false;
        }
        super.handlePointer();
    }

    private void selectItem(int index)
    {
        // ObjectList.get returns null for an out-of-range index, so selected can become null here.
        selected = (Quest)GameData.quests.get(index);
        if(selected != null)
        {
            String info = (new StringBuffer()).append(selected.title).append(selected.typeLabel()).toString();
            if(selected.status == 0)
            {
                info = Strings.hiddenQuestTitle;
            }
            // Restarting both marquees recomputes whether the new title and tag overflow their
            // widths, which paint and tick then follow.
            titleScroll.startScroll(info, Fonts.TextRenderer);
            detailScroll.startScroll(selected.tag, Fonts.tagMeasureFont);
        }
    }

    private void showDetail()
    {
        // A new detail screen for the selected quest is pushed on each call.
        MenuScreen3 detailScreen = new MenuScreen3();
        detailScreen.init(selected, false);
        GameState2.pushScreen(detailScreen);
    }

    /**
     * Drops the shared static renderer and resets loaded.
     */
    public static void clears()
{
        renderer = null;
        loaded = false;
}
}
