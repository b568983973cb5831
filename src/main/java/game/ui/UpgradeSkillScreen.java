/*
 * Fills the layout fields, buttons and static slotItems of the Effect base screen: a list on the
 * left and two item slots on the right. Each update applies scroll momentum, drops finished
 * effects, refreshes the slots and ticks the name scroller. handleInput and handlePointer move
 * selectedIndex and call selectSkill, which clamps it and re-measures the selected name.
 * drawScreen paints the list translated by the scroll position, then chat, slots, title and
 * buttons. Actions send requests through Network2, and syncSkillLevel copies fresh values for the
 * slotted item into the list.
 */
package game.ui;

/**
 * 觉醒技能界面 (惡魔)
 *
 * 显示可以觉醒的技能列表，选中后可以进行觉醒
 */
public final class UpgradeSkillScreen extends Effect
{
    /** 可以觉醒的技能列表 */
    private ObjectList skillList = new ObjectList("ScreenUpgradeSkillDevil.vecSkill");

    /** 列表项高度 */
    private int rowHeight = 34;

    /** 文字内边距 */
    private int textPadding = 5;

    /**
     * Replaced in the constructor once listWidth is known.
     */
    private TextScroller nameScroller = new TextScroller(0);

    public static UpgradeSkillScreen instance;

    static
    {
        Static.regClass(53);
        cinitclone();
    }

    /**
     * 构造函数，初始化觉醒界面
     */
    public UpgradeSkillScreen()
    {
        screenId = 9;
        title = Strings.upgradeSkillTitle;
        state = 0;
        padding = 10;
        width = 290;
        height = 180;

        slotSize = 24;
        if (GameState.touchMode)
            slotSize = 28;

        //为适应屏幕缩放，这里的宽跟高的结果需要调整
        if (width > GameView.screenWidth)
            width = GameView.screenWidth;
        if (height > GameView.screenHeight - (GameState.titleHeight<<1))
            height = GameView.screenHeight - (GameState.titleHeight<<1);
        // At the default size the list is 145 wide and 150 tall. That leaves the name scroller a
        // visible width of 145 - 34 - 10 = 101.
        listWidth = width/2;
        listHeight = height - padding*3;

        left = GameView.halfWidth - width/2;
        top = GameView.halfHeight - height/2 + 5;
        listLeft = left + 5;
        listTop = top + 20;
        infoX = listLeft + listWidth + 4;

        // 从背包中挑选可觉醒的技能
        skillList.clear();
        for (int i = 0; i < Player.inventory.size(); i++)
        {
            EquipItem item = (EquipItem)Player.inventory.get(i);
            // The list is built once, here. Later inventory changes reach it only through
            // syncSkillLevel, and only for level and rarity.
            if (item.slotIndex >= 0 && item.category == 1)
                skillList.add(item);
        }

        // 8 skills give a scroll range of 8*34 - 150 + 10 = 132.
        int scrollMax = skillList.size()*rowHeight - listHeight + 10;
        scroller = new ScrollController(left,
                top + 30,
                width,
                listHeight, 0, 0, scrollMax, true);

        closeButton = new Button(Strings.exitLabel, -1, this);
        upgradeButton = new Button(Strings.upgradeLabel, 0, this);
        applyButton = new Button(Strings.applyLabel, 1, this);

        // Touch mode places the buttons on screen and, on touch screens, binds them to touch
        // slots. Key mode binds the same buttons to softkeys.
        if (GameState.touchMode)
        {
            applyButton.setPlacement(left + listWidth + (width - padding*3 - listWidth)/2 + slotSize/2,
                    top + height - Button.DEFAULT_HEIGHT/2 - 5, null, applyButton.label);
            closeButton.setPlacement(left + width - 15, top - 15 + 10 + 8, Counters.closeIcon, "");
            upgradeButton = BasePacketHandler.styleButton(upgradeButton, 1);
            buttons.add(closeButton);
            buttons.add(applyButton);
            buttons.add(upgradeButton);

            if (GameState.isTouchScreen())
            {
                touchBackButton = closeButton;
                touchLeftButton = upgradeButton;
                touchRightButton = applyButton;
            }
        }
        else
        {
            backSoftkey = closeButton;
            leftSoftkey = upgradeButton;
            rightSoftkey = applyButton;
        }

        //计算两个槽位的坐标
        int sx_LT = left + listWidth + (width - padding*3 - listWidth)/6;
        int sy_LT = top + height/2 - slotSize/2;

        slotPositions = IntPairs.createPairs(2, 2);
        slotPositions[0][0] = sx_LT;
        slotPositions[0][1] = sy_LT;
        slotPositions[1][0] = sx_LT + ((width - padding*3 - listWidth)/6 << 2);
        slotPositions[1][1] = sy_LT;

        //留出图标和间隔，避免文字重叠
        nameScroller = new TextScroller(listWidth - rowHeight - 10);

        resetSkillSlots();
    }

    /**
     * 重置技能槽位数组
     */
    public final void resetSkillSlots()
    {
        // slotItems is static in Effect, so each new screen replaces the array shared by all
        // Effect screens.
        Effect.slotItems = new GameItem[slotPositions.length];
    }

    /**
     * 按钮点击处理方法
     * 
     * @param btnCode 按钮编号
     * @param pressedState 按钮附带值
     */
    public final void onAction(int btnCode, int pressedState)
    {
        // Actions 0 and 1 do nothing without a valid selection or a filled slot 0.
        switch (btnCode)
        {
        case -1:  {
            // 退出当前界面
            if (parent != null)
            {
                // With a parent the screen returns to it; without one, the main screen closes.
                parent.enterWithParent(parent.parent);
                return;
            }

            GameState.mainScreen.close();
            return;

        }
        case 0: {
            if (selectedIndex < 0 || selectedIndex >= skillList.size())
                break;

            // 确认觉醒选中的技能
            GameItem equip = (EquipItem)skillList.get(selectedIndex);

            Network2.getInstance().sendItemAction((byte) 9, equip.itemId, (byte) 104, (short)0);
            return;
        }
        case 1: {
            if (slotItems[0] == null)
                break;
            Network2.getInstance().sendItemAction((byte) 12, slotItems[0].itemId, slotItems[0].grade, (short)0);
            break;
        }
        default:
            break;
        }
    }

    /**
     * 绘制技能列表
     * 
     * @param g 图形上下文
     */
    public final void drawScreen(ScreenCanvas g)
    {
        if (parent != null)
            parent.drawScreen(g);

        GameState.resetGraphics(g);

        drawBackground(g);
        clipList(g);

        int rowX = textPadding;
        int currentY = 0;

        // Only rows from one above the first visible row up to two past a screenful are drawn. At
        // scroll 100 that is rows 1 (100/34 - 1) to 7 (150/34 + 2 + 1). currentY still grows for
        // every row, so each row stays at index * rowHeight.
        int minVisibleIndex = scroller.position/rowHeight - 1;
        int maxVisibleIndex = listHeight/rowHeight + 2 + minVisibleIndex;

        if (selectedIndex >= 0 && selectedIndex < skillList.size())
        {
            // The highlight is drawn before the rows, so icons and text appear over it.
            g.setColor(0xFFE0C088);
            g.fillRect(textPadding + 2, selectedIndex * rowHeight + 2, listWidth - 3, rowHeight - 4);
            g.fillRect(textPadding + listWidth - 1, selectedIndex * rowHeight + 3, 1, rowHeight - 5);
        }
        for (int index = 0; index < skillList.size(); index++)
        {
            if (index >= minVisibleIndex && index <= maxVisibleIndex)
            {
                EquipItem equip = (EquipItem)skillList.get(index);
                String name = equip.name;
                equip.drawIcon(g, rowX + rowHeight/2, currentY + rowHeight/2);

                // Only row 0 draws a top border; every row draws its bottom border.
                if (index == 0)
                {
                    g.setColor(0xFFDDC39D);
                    g.fillRect(rowX + 1, currentY - 1, listWidth - 1, 2);
                    g.fillRect(rowX + 1 + listWidth - 1, currentY, 1, 2);
                }

                g.setColor(0xFFDDC39D);
                g.fillRect(rowX + 1, currentY + rowHeight - 1, listWidth - 1, 2);
                g.fillRect(rowX + 1 + listWidth - 1, currentY + rowHeight, 1, 2);

                // Only the selected name scrolls, and only when it overflows. It is clipped to the
                // name area and shifted left by scrollOffset, and clipList then reapplies the list
                // clip.
                if (selectedIndex == index && nameScroller.overflowing)
                {
                    g.setClipRect(rowX + rowHeight + textPadding,
                                  currentY,
                                  nameScroller.visibleWidth,
                                  rowHeight);
                    Fonts.small.drawString(g,
                                  name,
                                  rowX + rowHeight + textPadding - nameScroller.scrollOffset,
                                  currentY + textPadding/2 + 1,
                                  0);
                    clipList(g);
                }
                else
                {
                    Fonts.small.drawString(g,
                                  name,
                                  rowX + rowHeight + textPadding,
                                  currentY + textPadding/2 + 1,
                                  0);
                }

                // auxAttr and rarity are the two values that syncSkillLevel refreshes.
                Fonts.detail.drawString(g,
                                  Strings.levelPrefix + equip.auxAttr +
                                  " + " + equip.rarity + "%",
                                  rowX + rowHeight + textPadding,
                                  currentY + textPadding/2 + GameState.lineHeight + 1,
                                  0);
            }
            currentY += rowHeight;
        }
        GameState.resetGraphics(g);

        ChatBox.drawMessages(g, -ChatBox.width + 8, -ChatBox.height + 3);
        // The -1 overlay pass comes before the slots, and the 0 pass comes last so it lies on top.
        drawOverlay(g, -1);
        drawSlots(g);

        drawTitle(g);

        if (buttons != null && GameState.showButtons())
        {
            for (int i = 0; i < buttons.size(); i++)
            {
                Button button = (Button)buttons.get(i);
                button.drawAt(g, button.posX, button.posY);
            }
        }

        drawEffects(g);

        ChatBox.drawInput(g,
                                     GameView.halfWidth - ChatBox.inputWidth/2, 0 + GameScreen.chatOffsetY,
                                     true, 0);
        drawOverlay(g, 0);
    }

    public final void drawTitle(ScreenCanvas g)
    {
        Fonts.TextRenderer.drawString(g, Strings.ratePrefix + "50%",
                                 infoX,
                                 listTop,
                                 0);
    }

    /**
     * 设置列表的裁剪区域并平移到滚动位置
     */
    private void clipList(ScreenCanvas g)
    {
        GameState.resetGraphics(g);
        // The origin moves to the list top, then up by the scroll position, so row i lands at y =
        // i * rowHeight in list space.
        g.setClipRect(left + 2, top + 20 + 2,
                      listWidth + 4, listHeight - 1 - textPadding - 1 + 5);
        g.translate(left, top + 25);
        g.translate(0, -scroller.position);
    }

    /**
     * 更新觉醒界面
     */
    public final void update()
    {
        if (parent != null)
            parent.update();

        scroller.applyMomentum();

        for (int i = 0; i < effects.size(); i++)
        {
            Actor2 e = (Actor2)effects.get(i);
            e.update();
            if (e.finished)
            {
                // i steps back so the entry that shifts into this index is not skipped.
                effects.remove(e);
                i--;
            }
        }

        refreshSlots();
        nameScroller.tickScroll();
    }

    /**
     * 重置槽位状态
     */
    public final void resetSlots()
    {
        refreshSlots();
    }

    /**
     * 处理键盘输入，允许用户上下选择技能
     */
    public final void handleInput()
    {
        if (state != 0)
            return;

        boolean selectionChanged = false;

        if (GameState.isKeyPressed(1))
        {
            selectedIndex--;
            GameState.clearKey(1);
            selectionChanged = true;
        }
        else if (GameState.isKeyPressed(3))
        {
            selectedIndex++;
            GameState.clearKey(3);
            selectionChanged = true;
        }

        if (selectionChanged)
        {
            // 让选中项保持在可见区域内
            int scrollOffset = selectedIndex * rowHeight - listHeight/2;
            if (selectedIndex > 0) scrollOffset += rowHeight/2;

            scroller.setOffset(scrollOffset);

            selectSkill();
        }

        handleSlotInput();
        refreshSoftkeys();
    }

    public final void selectSkill()
    {
        // The range check after clamping still guards an empty list, where the bound is -1. A
        // valid selection restarts the name scroller for the new name.
        selectedIndex = BasePacketHandler.clampIndex(selectedIndex, skillList.size() - 1, false);
        if (selectedIndex >= 0 && selectedIndex < skillList.size())
        {
            GameItem item = (EquipItem)skillList.get(selectedIndex);
            nameScroller.setText(item.name, Fonts.TextRenderer);
        }
    }

    /**
     * 处理指针（触摸/鼠标）输入，允许用户点击选择技能和确认按钮
     */
    public final void handlePointer()
    {
        if (state != 0)
            return;

        // Drag scrolling is updated before the hit test reads scroller.position.
        scroller.updateDragY();

        if (GameState.isPointerIn(left, top, listWidth, listHeight))
        {
            // At scroll 0, a pointer 40 pixels below listTop gives row 1. A hit outside the rows
            // clears the selection.
            int newIndex = (GameState.pointerY - listTop + scroller.position)/rowHeight;
            int listSize = skillList.size();

            if (newIndex < 0 || newIndex >= listSize)
            {
                pressed = false;
                selectedIndex = -1;
            }
            else
            {
                GameState.pointerPending = false;
                if (newIndex == selectedIndex)
                    upgradeButton.fire(); // 再次点击同一项即确认
                else
                {
                    pressed = false;
                    selectedIndex = newIndex;
                    selectSkill();
                }
            }
        }

        if (buttons != null)
        {
            // The buttons take pointer input every frame, whether or not the list was hit.
            for (int i = 0; i < buttons.size(); i++)
            {
                ((Button)buttons.get(i)).updateInput();
            }
        }

        handleSlotPointer();
    }
    
    /**
     * Finds the slot 0 item in the inventory by itemId and copies its auxAttr and rarity into the
     * matching list entry. It stops without change if the slot is empty or either lookup fails.
     */
    public final void syncSkillLevel()
    {
        if (slotItems[0] == null)
            return;

        GameItem matData = null;
        for (int i=0; i<Player.inventory.size(); i++)
        {
            GameItem sItem = (EquipItem)Player.inventory.get(i);
            if (sItem.itemId == slotItems[0].itemId)
            {
                matData = sItem;
                break;
            }
        }
        
        if (matData == null)
            return;

        for (int i=0; i<skillList.size(); i++)
        {
            GameItem sItem = (EquipItem)skillList.get(i);
            if (sItem.itemId == slotItems[0].itemId)
            {
                sItem.auxAttr = matData.auxAttr;
                sItem.rarity = matData.rarity;
                return;
            }
        }
    }

    public static void cinitclone()
    {
    }
    public static void clears()
    {
        instance = null;
    }
}
