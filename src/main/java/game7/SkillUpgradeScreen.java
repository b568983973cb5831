/*
 * Shows the hero's skills that have a non-negative required level and type 1 as a scrollable list
 * in the left half of a panel, and sends a network request for the chosen skill or for the item in
 * slot 0. The constructor fixes all geometry, clamped to the screen. It also builds the filtered
 * list, the scroll controller, the buttons and a two-entry slot grid. Key and touch handlers
 * change selectedRow and then call selectSkill, which clamps it and restarts the name scroller.
 * drawScreen relies on drawDetailPanel to clip and translate into scrolled list coordinates before
 * rows are drawn, and onTick advances scrolling and prunes finished Combat effects.
 */
package game7;

public final class SkillUpgradeScreen extends ActionPanel
{

    /**
     * Filled once in the constructor from Hero.skillList; an index here is the same value as
     * selectedRow and as the drawn row.
     */
    private ObjectList skills;

    /**
     * Pixel height of one row, used alike for drawing, the scroll limit and touch hit-testing, so
     * these stay consistent only if all use this field.
     */
    private int rowHeight;

    private int padding;

    /**
     * Replaced at the end of the constructor by one whose width is panelCenterX - rowHeight - 10,
     * the space left for a name beside its icon.
     */
    private TextScroller skillInfo;

    public static SkillUpgradeScreen instance;

    static
    {
        Static.regClass(53);
        initStatics();
    }

    public static void initStatics()
    {
    }

    public static void clearStatics()
    {
        // Only the instance reference is cleared, because initStatics sets nothing.
        instance = null;
    }

    public SkillUpgradeScreen()
    {
        skills = new ObjectList("ScreenUpgradeSkillDevil.vecSkill");
        rowHeight = 34;
        padding = 5;
        skillInfo = new TextScroller(0);
        spacing = 9;
        title = Strings.titleLabel;
        transition = 0;
        margin = 10;
        panelWidth = 290;
        super.panelHeight = 180;
        iconSize = 24;
        if(GameState.touchMode)
            iconSize = 28;
        if(panelWidth > GameCanvas.screenWidth)
            panelWidth = GameCanvas.screenWidth;
        // The panel is kept shorter than the screen by two line heights (lineHeight << 1 doubles
        // it).
        if(super.panelHeight > GameCanvas.screenHeight - (GameState.lineHeight << 1))
            super.panelHeight = GameCanvas.screenHeight - (GameState.lineHeight << 1);
        panelCenterX = panelWidth / 2;
        // With the default height this is 180 - 3 * 10 = 150 pixels of list.
        listHeight = super.panelHeight - margin * 3;
        panelX = GameCanvas.halfWidth - panelWidth / 2;
        panelY = GameCanvas.halfHeight - super.panelHeight / 2 + 5;
        contentX = panelX + 5;
        labelY = panelY + 20;
        labelX = contentX + panelCenterX + 4;
        skills.clear();
        // Only skills with requiredLevel >= 0 and type 1 are kept, in Hero.skillList order.
        for(int i = 0; i < Hero.skillList.size(); i++)
        {
            Item3 m;
            if((m = (Item3)Hero.skillList.get(i)).requiredLevel >= 0 && m.type == 1)
                skills.add(m);
        }

        // Scroll limit is total row height minus the visible list plus 10; e.g. 6 skills give 6 *
        // 34 - 150 + 10 = 64, and with few skills the limit goes negative.
        int maxY = skills.size() * rowHeight - listHeight + 10;
        scrollController = new ScrollController(panelX, panelY + 30, panelWidth, listHeight, 0, 0, maxY, true);
        backButton = new MenuButton(Strings.backLabel, -1, this);
        actionButton = new MenuButton(Strings.actionLabel, 0, this);
        extraButton = new MenuButton(Strings.extraLabel, 1, this);
        // In touch mode the buttons get screen positions and are drawn from buttonGroup; otherwise
        // they are assigned to the primary, secondary and tertiary roles.
        if(GameState.touchMode)
        {
            extraButton.setLabel(panelX + panelCenterX + (((panelWidth - margin * 3) - panelCenterX) / 2 + iconSize / 2), (panelY + super.panelHeight) - MenuButton.defaultHeight / 2 - 5, null, extraButton.text);
            backButton.setLabel((panelX + panelWidth) - 15, (panelY - 15) + 10 + 8, BaseScreen.font, "");
            actionButton = Widget.wrapButton(actionButton, 1);
            buttonGroup.add(backButton);
            buttonGroup.add(extraButton);
            buttonGroup.add(actionButton);
            if(GameState.isKeyboardMode())
            {
                focusButton = backButton;
                ((Widget) this).focus = actionButton;
                ((Widget) this).focusAlt = extraButton;
            }
        } else
        {
            primaryButton = backButton;
            secondaryButton = actionButton;
            tertiaryButton = extraButton;
        }
        // The right-hand area is (panelWidth - 3 * margin) - panelCenterX wide; with 290 that is
        // 260 - 145 = 115, so the first slot sits 115 / 6 = 19 pixels past the centre.
        int baseX = panelX + panelCenterX + ((panelWidth - margin * 3) - panelCenterX) / 6;
        int baseY = (panelY + super.panelHeight / 2) - iconSize / 2;
        slotGrid = GridUtil.newGrid(2, 2);
        slotGrid[0][0] = baseX;
        slotGrid[0][1] = baseY;
        // The second slot is four sixths further right (19 << 2 = 76 with the default width), on
        // the same row.
        slotGrid[1][0] = baseX + (((panelWidth - margin * 3) - panelCenterX) / 6 << 2);
        slotGrid[1][1] = baseY;
        skillInfo = new TextScroller(panelCenterX - rowHeight - 10);
        // Must follow the slotGrid setup, because resetSlots sizes the slot array from it.
        resetSlots();
    }

    public final void resetSlots()
    {
        // Every slot starts empty, one per grid entry, and any previously placed item is dropped.
        slots = new Item[slotGrid.length];
    }

    public final void handleAction(int action, int i)
    {
        switch(action)
        {
        case -1:
            // When a parent exists, control returns to the parent's own parent; otherwise the
            // global action panel is closed.
            if(parent != null)
            {
                parent.enter(((GameScreen)parent).parent);
                return;
            }
            GameState.actionPanel.close();
            return;

        case 0:
            // A request is sent only for a valid selection, using that skill's typeId.
            if(selectedRow >= 0 && selectedRow < skills.size())
            {
                Item m = (Item3)skills.get(selectedRow);
                Net.getInstance().sendRequest((byte)9, m.typeId, (byte)104, (short)0);
                return;
            }
            break;

        case 1:
            // Nothing is sent while slot 0 is empty.
            if(slots[0] != null)
                Net.getInstance().sendRequest((byte)12, slots[0].typeId, slots[0].kind, (short)0);
            break;
        }
    }

    public final void drawScreen(Painter g)
    {
        if(parent != null)
            parent.drawScreen(g);
        GameState.drawHud(g);
        // drawDetailPanel leaves the painter clipped to the list and translated by the scroll
        // offset, so the row loop below draws with y = 0 at the top of row 0.
        drawSlotBackground(g);
        drawDetailPanel(g);
        Painter g1 = g;
        SkillUpgradeScreen menu = this;
        int strW = padding;
        int strY = 0;
        int offsetX = 0;
        int offsetY = 0;
        // only rows near the visible part of the list are drawn
        int firstRow;
        // Rows are drawn with one row of margin on each side; e.g. offset 100 gives firstRow 100 /
        // 34 - 1 = 1 and lastRow 1 + 150 / 34 + 2 = 7.
        int lastRow = (firstRow = menu.scrollController.offset / menu.rowHeight - 1) + menu.listHeight / menu.rowHeight + 2;
        // The highlight is drawn before the rows so that icons and text appear over it.
        if(menu.selectedRow >= 0 && menu.selectedRow < menu.skills.size())
        {
        	Painter g2 = g1;
            SkillUpgradeScreen menu1 = menu;
            g2.setColor(-2047864);
            g2.fillRect(menu1.padding + 2, menu1.selectedRow * menu1.rowHeight + 2, menu1.panelCenterX - 3, menu1.rowHeight - 4);
            g2.fillRect(menu1.padding + menu1.panelCenterX - 1, menu1.selectedRow * menu1.rowHeight + 3, 1, menu1.rowHeight - 5);
        }
        // strY advances for every row, skipped or not, so each drawn row keeps the y of its index.
        for(int j = 0; j < menu.skills.size(); j++)
        {
            if(j >= firstRow && j <= lastRow)
            {
                Item3 m1;
                String s = (m1 = (Item3)menu.skills.get(j)).baseName;
                m1.drawIcon(g1, strW + menu.rowHeight / 2, strY + menu.rowHeight / 2);
                // Only the first row gets a separator above it; each row draws the one below
                // itself.
                if(j == 0)
                {
                    g1.setColor(-2243683);
                    g1.fillRect(strW + 1, strY - 1, menu.panelCenterX - 1, 2);
                    g1.fillRect(strW + 1 + menu.panelCenterX - 1, strY - 0, 1, 2);
                }
                g1.setColor(-2243683);
                g1.fillRect(strW + 1, strY + menu.rowHeight - 1, menu.panelCenterX - 1, 2);
                g1.fillRect(strW + 1 + menu.panelCenterX - 1, strY + menu.rowHeight - 0, 1, 2);
                // While the selected name is scrolling, it is clipped to the scroller width and
                // shifted left by scrollOffset, then drawDetailPanel resets the clip to the list
                // area for the rows that follow.
                if(menu.selectedRow == j && menu.skillInfo.scrolling)
                {
                    g1.setClip(strW + menu.rowHeight + menu.padding, strY, menu.skillInfo.viewWidth, menu.rowHeight);
                    Fonts.body.drawText(g1, s, strW + menu.rowHeight + menu.padding - menu.skillInfo.scrollOffset, strY + menu.padding / 2 + 1, 0);
                    menu.drawDetailPanel(g1);
                } else
                {
                    Fonts.body.drawText(g1, s, strW + menu.rowHeight + menu.padding, strY + menu.padding / 2 + 1, 0);
                }
                // Second text line: bonus label, flat value, " + ", then the percentage with a "%"
                // sign.
                Fonts.small.drawText(g1, (new StringBuffer()).append(Strings.bonusLabel).append(m1.bonusValue).append(" + ").append(m1.bonusPercent).append("%").toString(), strW + menu.rowHeight + menu.padding, (strY + menu.padding / 2) + GameState.lineOffset + 1, 0);
            }
            strY += menu.rowHeight;
        }

        GameState.drawHud(g);
        Cursor.translate(g, -Cursor.offsetX + 8, -Cursor.offsetY + 3);
        drawSection(g, -1);
        drawHeaders(g);
        drawCost(g);
        // In touch mode the buttons are drawn here at their stored positions, only while touch is
        // active.
        if(buttonGroup != null && GameState.isTouchActive())
        {
            for(int k = 0; k < buttonGroup.size(); k++)
            {
                MenuButton m2;
                (m2 = (MenuButton)buttonGroup.get(k)).drawAt(g, m2.posX, m2.posY);
            }

        }
        drawFooter(g);
        Cursor.draw(g, GameCanvas.halfWidth - Cursor.size / 2, 0 + GameScreen2.offsetY, true, 0);
        drawSection(g, 0);
    }

    public final void drawCost(Painter g)
    {
        // The cost shown is a fixed 50% beside the slot area.
        Fonts.TextRenderer.drawText(g, (new StringBuffer()).append(Strings.costLabel).append("50%").toString(), labelX, labelY, 0);
    }

    private void drawDetailPanel(Painter g)
    {
        GameState.drawHud(g);
        // The clip covers the left half of the panel below the title, which is the list column.
        g.setClip(panelX + 2, panelY + 20 + 2, panelCenterX + 4, (listHeight - 1 - padding) - 1 + 5);
        g.translate(panelX, panelY + 25);
        // The second translate scrolls the content up by the current offset.
        g.translate(0, -scrollController.offset);
    }

    public final void onTick()
    {
        if(parent != null)
            parent.onTick();
        // Momentum is applied every tick, so a fling keeps scrolling after input stops.
        scrollController.applyMomentum();
        for(int i = 0; i < Combat.size(); i++)
        {
            Actor2 effect;
            (effect = (Actor2)Combat.get(i)).update();
            if(effect.done)
            {
                Combat.remove(effect);
                // The index is stepped back after a removal so the element that shifted into this
                // position is not skipped.
                i--;
            }
        }

        SkillUpgradeScreen screen = this;
        refreshInfo();
        skillInfo.updateScroll();
    }

    public final void onReturn()
    {
        refreshInfo();
    }

    public final void handleInput()
    {
        // Input is ignored while a transition is running.
        if(transition != 0)
            return;
        boolean flag = false;
        if(GameState.isKeyDown(1))
        {
            selectedRow--;
            GameState.consumeKey(1);
            flag = true;
        } else
        if(GameState.isKeyDown(3))
        {
            selectedRow++;
            GameState.consumeKey(3);
            flag = true;
        }
        if(flag)
        {
            int maxY;
            // Scrolls so the new row sits near the middle of the list; e.g. row 3 gives 102 - 75 +
            // 17 = 44, while row 0 gives -75. The value uses selectedRow before selectSkill clamps
            // it.
            if(selectedRow > 0)
                maxY = selectedRow * rowHeight - listHeight / 2 + rowHeight / 2;
            else
                maxY = selectedRow * rowHeight - listHeight / 2;
            scrollController.setOffset(maxY);
            selectSkill();
        }
        updateScrollState();
        consumeInput();
    }

    public final void selectSkill()
    {
        // The selection is clamped against the last index; an empty list gives -1 as the bound,
        // and then no scroller is started.
        selectedRow = Widget.clamp(selectedRow, skills.size() - 1, false);
        if(selectedRow >= 0 && selectedRow < skills.size())
        {
            Item m = (Item3)skills.get(selectedRow);
            skillInfo.startScroll(m.baseName, Fonts.TextRenderer);
        }
    }

    public final void handleTouch()
    {
        if(transition != 0)
            return;
        scrollController.updateVertical();
        // Only the list column (left half, listHeight tall) is hit-tested for row picks.
        if(GameState.inBounds(panelX, panelY, panelCenterX, listHeight))
        {
            // The row comes from the pointer offset below labelY plus the scroll; e.g. 80 pixels
            // down with offset 20 gives 100 / 34 = row 2.
            int newIndex = (GameState.pointerY - labelY + scrollController.offset) / rowHeight;
            int count = skills.size();
            if(newIndex >= 0 && newIndex < count)
            {
                GameState.pointerConsumed = false;
                // Tapping the row that is already selected fires the action button, which sends
                // the request; any other row just selects.
                if(newIndex == selectedRow)
                {
                    actionButton.fire();
                } else
                {
                    selectionChanged = false;
                    selectedRow = newIndex;
                    selectSkill();
                }
            } else
            {
                // A tap inside the list area but past the last row clears the selection.
                selectionChanged = false;
                selectedRow = -1;
            }
        }
        if(buttonGroup != null)
        {
            for(int match = 0; match < buttonGroup.size(); match++)
            {
                MenuButton m;
                (m = (MenuButton)buttonGroup.get(match)).checkClick();
            }

        }
        updateSelection();
    }

    public final void syncSkillStats()
    {
        // Only the skill whose typeId matches slot 0 is updated, and only when it exists both in
        // Hero.skillList and in this list.
        if(slots[0] == null)
            return;
        Item m = null;
        for(int i = 0; i < Hero.skillList.size(); i++)
        {
            Item m1;
            if((m1 = (Item3)Hero.skillList.get(i)).typeId == slots[0].typeId)
            {
                m = m1;
                break;
            }
        }

        if(m == null)
            return;
        for(int i = 0; i < skills.size(); i++)
        {
            Item m1;
            if((m1 = (Item3)skills.get(i)).typeId == slots[0].typeId)
            {
                m1.bonusValue = m.bonusValue;
                m1.bonusPercent = m.bonusPercent;
                return;
            }
        }

        return;
    }
}
