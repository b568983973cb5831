/*
 * A scrolling list panel whose behaviour depends on the item type passed to the constructor.
 * Buttons carry action ids 12 to 17, and onAction turns them into page requests through Network2,
 * a quick-bar switch, a position swap, or a sort that is sent back. Type 15 works as a reorder
 * list: selecting an entry opens a menu of numbered positions, and action 16 from that menu swaps
 * positions inside items. drawItem paints each row. The animation counters it uses are fields of
 * the panel, so every animated icon in one panel steps through its frames together.
 */
package game.ui;

/**
 * 技能槽面板
 */
public final class SkillSlotPanel extends ScrollMenu2
{
    /** 当前栏位编号 */
    private byte slotIndex;
    /** 下一栏按钮 */
    private Button nextButton;
    /** 上一栏按钮 */
    private Button prevButton;
    /** 替换按钮 */
    private Button replaceButton;
    /** 调整位置按钮 */
    private Button swapButton;
    /** 排序按钮 */
    private Button sortButton;

    /** 单例引用 */
    public static SkillSlotPanel instance;

    /** 上次切换动画帧时的全局帧计数 */
    private int lastFrameTime = 0;
    /** 当前动画帧 */
    private int animFrame = 0;

    static
    {
        Static.regClass(51);
        cinitclone();
    }

    /**
     * slotType goes to the superclass along with the list, the name and a 200 by 180 size.
     * nextSlotIndex becomes the page number that the next and previous actions step from.
     */
    public SkillSlotPanel(byte slotType, ObjectList vecItem, String name, byte nextSlotIndex)
    {
        super(slotType, vecItem, name, 200, 180);
        this.slotIndex = nextSlotIndex;

        // The second argument of each button is the action id that reaches onAction. Id 16 is
        // missing here because only showSwapMenu creates buttons with it.
        nextButton = new Button(Strings.nextSlot, 12, this);
        prevButton = new Button(Strings.prevSlot, 13, this);
        replaceButton = new Button(Strings.replaceLabel, 14, this);
        swapButton = new Button(Strings.swapPosition, 15, this);
        sortButton = new Button(Strings.sortLabel, 17, this);

        if (GameState.touchMode)
        {
            backButton.setPlacement(originX + 20 + itemWidth - 34, originY - 10, Counters.closeIcon, "");
            backSoftkey = backButton;
        }

        // Type 15 drops every default child and keeps only back, sort and, on key devices, swap.
        // Swap goes on the right softkey and sort on the left. Other types get their buttons laid
        // out 12 pixels below the title height.
        if (slotType == 15) //技能选项
        {
            swapButton = BasePacketHandler.styleButton(swapButton, 0);
            sortButton = BasePacketHandler.styleButton(sortButton, 1);
            rightSoftkey = swapButton;
            leftSoftkey = sortButton;
            children.clear();
            children.add(backButton);
            if (!GameState.touchMode)
                children.add(swapButton);
            children.add(sortButton);
        }
        else
            layoutButtons(GameState.titleHeight + 12, children);
    }

    /**
     * Actions 12, 13 and 14 return at once. Actions 15, 16, 17 and any other id also reach the
     * superclass handler afterwards.
     */
    public final void onAction(int key, int value)
    {
        switch (key)
        {
            case 12: //下一栏
                Network2.getInstance().requestPage((byte)3, itemType, (byte)(slotIndex + 1));
                return;
            case 13: //上一栏
                Network2.getInstance().requestPage((byte)3, itemType, (byte)(slotIndex - 1));
                return;
            case 14: //替换
                GameState.mainScreen.quickBar.activate();
                closePending = true;
                return;
            case 15: //调整位置
                showSwapMenu();
                break;
            // value is the 0-based target position chosen in the swap menu. The entry already
            // there takes the selected entry's old position: selected at 2 and target 5 gives the
            // other entry 2 and the selected one 5. The loop must run before selectedItem changes,
            // or it would also match the selected entry and move it back.
            case 16: //与指定位置交换
            {
                if (selectedItem != null)
                {
                    int oldSlot = selectedItem.position;
                    for (int i = 0; i < items.size(); i++)
                    {
                        Actor node = (Actor)items.get(i);
                        if (node.position == value)
                            node.position = oldSlot;
                    }
                    selectedItem.position = value;
                }
                break;
            }
            // The sorted list is sent with kind 6, and the back button then fires, so sorting also
            // leaves the panel.
            case 17: //排序
                MathUtil.sortByLevel(items);
                Network2.getInstance().sendList((byte)6, items);
                backButton.fire();
                break;
            default:
                break;
        }

        super.onAction(key, value);
    }

    /**
     * Labels count from 1 but each button's value is the 0-based index, so the first label swaps
     * to position 0. Nothing opens when no entry is selected.
     */
    private void showSwapMenu()
    {
        if (selectedItem != null)
        {
            ObjectList q = new ObjectList();
            int count = items.size();
            for (int i = 0; i < count; i++)
            {
                // 按数字命名：位置1、位置2、位置3...
                q.add(new Button(Strings.positionPrefix + (i+1), 16, i, this));
            }
            GameState.positionMenu.show(q, 2, Strings.swapPosition);
        }
    }

    /**
     * Type 15 goes straight to the position menu. Other types ignore entries whose ownerId matches
     * the game state's objectId. They open a menu only if it holds something: OK for icon type 1,
     * help for type 2.
     */
    public final void onSelect()
    {
        if (items.size() == 0) return;

        selectedItem = (Actor)items.get(selectedRow);
        if (itemType == 15) //技能选项
        {
            showSwapMenu();
            return;
        }

        if (selectedItem == null) return;
        if (selectedItem.ownerId == ((Enemy)GameScreen.gameState).objectId) return;

        ObjectList listOs = new ObjectList();
        if (selectedItem.iconType == 1) listOs.add(okButton);
        if (itemType == 2) listOs.add(helpButton);

        if (listOs.size() > 0) GameState.contextMenu.show(listOs, 2, selectedItem.name);
    }

    /**
     * Builds the back-key menu. The entry's OK button and its name as the title appear only
     * outside touch mode. Types 4, 6, 7, 11 to 14, 16 and 17 get the page buttons, type 2 gets
     * replace, and type 15 gets swap. The menu is shown even for an empty list.
     */
    public final void onCancel()
    {
        ObjectList listOs = new ObjectList();
        String name = Strings.defaultTitle;

        if (items.size() > 0)
        {
            selectedItem = (Actor)items.get(selectedRow);
            if (selectedItem != null)
            {
                if (!GameState.touchMode)
                {
                    listOs.add(okButton);
                    name = selectedItem.name;
                }
            }
        }

        if (itemType == 7 || itemType == 6 || itemType == 4 || itemType == 11
                || itemType == 12 || itemType == 13 || itemType == 14 || itemType == 17
                || itemType == 16)
        {
            listOs.add(nextButton);
            listOs.add(prevButton);
        }
        else if (itemType == 2)
        {
            listOs.add(replaceButton);
            if (!GameState.touchMode)
            {
                listOs.add(helpButton);
            }
        }
        else if (itemType == 15) //技能选项
        {
            listOs.add(swapButton);
        }
        GameState.contextMenu.show(listOs, 2, name);
    }

    /**
     * Each row is a 28-pixel rank box plus a name box at x+32 that is 92 pixels narrower than
     * itemWidth. x is then moved past the rank box.
     */
    public final void drawItem(ScreenCanvas g, Actor a, int x, int y, int p4, int p5)
    {
        if (a == null) return;

        g.setColor(0xFFB4956A);
        g.fillRect(x, y - 1, 28, 29);
        g.fillRect(x + 32, y - 1, itemWidth - 32 - 60, 29);
        g.setColor(0xFF8F7C5C);
        g.fillRect(x + 1, y, 26, 27);
        g.fillRect(x + 33, y, itemWidth - 34 - 60, 27);

        if (itemType == 15) //技能选项
        {
            Fonts.small.drawString(g, (a.position + 1)+"", x + 14, y + 8, 2);
        }
        else
        {
            // Positions 0 to 2 get their own rank frame, 3 to 9 share frame 3, and 10 or more
            // print the 1-based number, so position 12 shows 13. The icon sheet loads on the first
            // row that needs it.
            if (a.position < 10)
            {
                // 首次绘制时加载排名图标
                if (BasePacketHandler.topIcons == null)
                    BasePacketHandler.topIcons = new SkillGrid(Bitmap.load("/interface/icontop.png"), 24, 24);
                else if (a.position < 3)
                    BasePacketHandler.topIcons.drawFrame(a.position, x + 14, y + 14, 0, 3, g);
                else
                    BasePacketHandler.topIcons.drawFrame(3, x + 14, y + 14, 0, 3, g);
            }
            else
                Fonts.small.drawString(g, (a.position + 1)+"", x + 14, y + 8, 2);
        }
        x += 32;

        // The upgrade types show an animated icon with name and description. The other types show
        // a name and description, plus a type icon and a bar outside type 15.
        if (isUpgradeType(itemType))
        {
            //根据图标帧数间断播放动画
            ImageHolder sprite = PotionData.getIcon(a.iconId);
            if (sprite != null && sprite.image != null)
            {
                if (sprite.frameCount == -1)
                {
                    sprite.load();
                }

                // A multi-frame icon is a vertical strip of square frames, so frame n starts n
                // times frameSize pixels down.
                if (sprite.frameCount <= 1)
                {
                    g.drawImage(sprite.image, x + 10, y + 8, 3);
                }
                else
                {
                    // 最后一帧停留更久
                    int dly;
                    if (animFrame >= sprite.frameCount - 1)
                        dly = 15;
                    else
                        dly = 3;

                    // A frame advances once frameCounter is more than dly ticks away from
                    // lastFrameTime. Ordinary frames therefore last at least 4 ticks and the last
                    // frame at least 16 before the index wraps to 0. With abs, a counter that
                    // moved backwards also triggers a step.
                    if (MathUtil.abs(GameState.frameCounter - lastFrameTime) > dly)
                    {
                        animFrame++;
                        if (animFrame >= sprite.frameCount)
                            animFrame = 0;
                        lastFrameTime = GameState.frameCounter;
                    }

                    g.drawImageRegion(sprite.image, 0, (animFrame % sprite.frameCount)
                                    * sprite.frameSize, sprite.frameSize,
                            sprite.frameSize, 0, x + 10, y + 8,
                            3);
                }
            }
            Fonts.TextRenderer.drawString(g, a.name, x + 20,
                    y + 2, 0);
            Fonts.detail.drawString(g, a.description, x + 2,
                    y + 1 + GameState.lineHeight, 0);
        }
        else
        {
            if (itemType == 15) //技能选项
            {
                String name = a.name;
                if (a.highlighted == true)
                {
                    BasePacketHandler.drawHighlighted(g, name, x + 31 + 20, y, 2, 0, 7);
                }
                else
                {
                    Fonts.TextRenderer.drawString(g, name, x + 30 + 20, y, 2);
                }
                Fonts.detail.drawString(g, a.description, x + 25 + 25,
                        y + GameState.lineHeight, 2);
            }
            else
            {
                String name = a.name;

                BasePacketHandler.typeIcons.drawFrame(a.iconType, x + 25,
                        y + 5, 0, 3, g);

                if (a.highlighted == true)
                {
                    BasePacketHandler.drawHighlighted(g, name, x + 31, y, 0, 0, 7);
                }
                else
                {
                    Fonts.TextRenderer.drawString(g, name, x + 30, y, 0);
                }
                Fonts.detail.drawString(g, a.description, x + 25,
                        y + GameState.lineHeight, 0);

                Enemy.drawBar(g, a.barValue,
                        a.barMax, a.barStyle, x + 10, y + itemSpacing / 2 + 32, 0);
            }
        }

    }

    /**
     * The panel frame starts 20 pixels above originY to hold the title. The page label shows
     * slotIndex plus 1, so page 0 reads as 1.
     */
    public final void drawTitle(ScreenCanvas g)
    {
        BasePacketHandler.drawPanel(g, originX, originY - 20, itemWidth, itemHeight + 20, 1);
        Fonts.title.drawString(g, hint, originX + itemWidth / 2, originY + GameState.titleHeight / 2 + 3, 2);

        if (itemType != 15) //技能选项
        {
            String text = Strings.slotLabel + (slotIndex + 1);
            Fonts.TextRenderer.drawString(g, text, originX + itemWidth / 2, originY + itemHeight - GameState.titleHeight/2 - 20, 2);
        }
    }

    /**
     * Uses selectedRow, not localIndex, so only the selected row's offset is painted. The two bars
     * are slightly larger than the outer boxes in drawItem.
     */
    public final void drawRow(ScreenCanvas g, int x, int y, int localIndex)
    {
        g.setColor(0xFFB62222);
        g.fillRect(x, y + selectedRow * itemSpacing, 29, 30);
        g.fillRect(x + 31, y + selectedRow * itemSpacing, itemWidth - 32 - 60 + 1, 30);
    }

    /**
     * Each type listed here also gets the next and previous page buttons in onCancel.
     */
    public static boolean isUpgradeType(byte itemType)
    {
        return (itemType == 6 || itemType == 11 || itemType == 12 || itemType == 14 || itemType == 13);
    }

    public static void cinitclone()
    {
    }
    public static void clears()
    {
        instance = null;
    }
}
