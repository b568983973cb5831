/*
 * Screen for upgrading the player's skills, with a scrollable skill list on the left and two item
 * slots on the right. The constructor fits the panel to the view, filters Player.skillList, and
 * builds the scroller, buttons and slot positions. Each frame, update, handleInput and handleTouch
 * drive scrolling, selection and the slots. draw paints list rows inside a clipped, translated
 * region set by drawDetailBackground. Action 0 sends an upgrade command for the selected skill,
 * action 1 sends one for the item in the first slot, and -1 leaves.
 */
package game3;

public final class SkillUpgradeScreen extends Account
{

    public SkillUpgradeScreen()
    {
        skills = new ObjectList("ScreenUpgradeSkillDevil.vecSkill");
        rowHeight = 34;
        padding = 5;
        scroller = new ScrollingText(0);
        screenId = 9;
        title = Strings.titleUpgradeSkill;
        popupState = 0;
        margin = 10;
        panelWidth = 290;
        super.panelHeight = 180;
        slotSize = 24;
        // Touch screens use larger slots.
        if(Game.touchScreen)
            slotSize = 28;
        // The panel is shrunk to the view width and to the view height minus two bars.
        if(panelWidth > GameView.viewWidth)
            panelWidth = GameView.viewWidth;
        if(super.panelHeight > GameView.viewHeight - (Game.barHeight << 1))
            super.panelHeight = GameView.viewHeight - (Game.barHeight << 1);
        listWidth = panelWidth / 2;
        // listHeight follows the fitted height: 180 gives 150.
        listHeight = super.panelHeight - margin * 3;
        panelX = GameView.halfWidth - panelWidth / 2;
        panelY = GameView.halfHeight - super.panelHeight / 2 + 5;
        contentX = panelX + 5;
        contentY = panelY + 20;
        infoX = contentX + listWidth + 4;
        skills.clear();
        // Only skills with learnState >= 0 and type2 == 1 are listed.
        for(int i = 0; i < Player.skillList.size(); i++)
        {
            Item2 skill = (Item2)Player.skillList.get(i);
            if(skill.learnState >= 0 && skill.type2 == 1)
                skills.add(skill);
        }

        // The scroll range is the list height beyond the viewport plus 10. Five skills give 5 * 34
        // - 150 + 10 = 30, and a short list gives a negative value.
        int maxScroll = skills.size() * rowHeight - listHeight + 10;
        listScroll = new DragScroller(panelX, panelY + 30, panelWidth, listHeight, 0, 0, maxScroll, true);
        exitButton = new ButtonWidget(Strings.textExit, -1, this);
        upgradeButton = new ButtonWidget(Strings.textUpgrade, 0, this);
        applyButton = new ButtonWidget(Strings.textApply, 1, this);
        // Touch screens place apply under the slots and exit as an icon at the top-right corner.
        // In touch mode, exit also becomes the back command.
        if(Game.touchScreen)
        {
            applyButton.setPositionAndText(panelX + listWidth + (panelWidth - margin * 3 - listWidth) / 2 + slotSize / 2, panelY + super.panelHeight - ButtonWidget.defaultHeight / 2 - 5, null, applyButton.label);
            exitButton.setPositionAndText((panelX + panelWidth) - 15, panelY - 15 + 10 + 8, BasePanel.buttonIcon, "");
            upgradeButton = Widget.applyStyle(upgradeButton, 1);
            touchButtons.add(exitButton);
            touchButtons.add(applyButton);
            touchButtons.add(upgradeButton);
            if(Game.isTouchMode())
            {
                backCommand = exitButton;
                ((Widget)this).touchLeftCommand = upgradeButton;
                ((Widget)this).touchCenterCommand = applyButton;
            }
        } else
        {
            rightCommand = exitButton;
            leftCommand = upgradeButton;
            centerCommand = applyButton;
        }
        // The free width right of the list is split into sixths: slot 0 sits one sixth in and slot
        // 1 four sixths further. With width 290, the list is 145 wide and the free width is 115,
        // so the slots sit at panelX + 164 and panelX + 240, centred vertically.
        int slotX = panelX + listWidth + (panelWidth - margin * 3 - listWidth) / 6;
        int slotY = panelY + super.panelHeight / 2 - slotSize / 2;
        slotPositions = GridUtil.newGrid(2, 2);
        slotPositions[0][0] = slotX;
        slotPositions[0][1] = slotY;
        slotPositions[1][0] = slotX + ((panelWidth - margin * 3 - listWidth) / 6 << 2);
        slotPositions[1][1] = slotY;
        // The scroll width is the room for a name after the row's icon, for example 145 - 34 - 10
        // = 101.
        scroller = new ScrollingText(listWidth - rowHeight - 10);
        resetSlots();
    }

    public final void resetSlots()
    {
        // Empties every slot, with one slot per row of slotPositions.
        slots = new Item[slotPositions.length];
    }

    public final void onAction(int actionIndex, int codeValue)
    {
        switch(actionIndex)
        {
        case 0:
            // Sends command 9 with the selected skill's kind and 104, but only when the selection
            // is in range.
            if(selected >= 0 && selected < skills.size())
            {
                Item item = (Item2)skills.get(selected);
                Network.getInstance().sendCommand((byte)9, item.kind, (byte)104, (short)0);
            }
            break;

        case -1:
            // Returns to the parent screen, restoring that screen's own parent. With no parent,
            // the whole game screen closes.
            if(parentScreen != null)
            {
                parentScreen.openFrom(parentScreen.parentScreen);
                return;
            } else
            {
                Game.gameScreen.close();
                return;
            }

        case 1:
            // Sends command 12 for the item in the first slot, and does nothing while that slot is
            // empty.
            if(slots[0] != null)
                Network.getInstance().sendCommand((byte)12, slots[0].kind, slots[0].type, (short)0);
            break;

        default:
            break;
        }
    }

    public final void draw(Graphics2 g)
    {
        // The parent is drawn first so this panel overlays it.
        if(parentScreen != null)
            parentScreen.draw(g);
        Game.resetGraphics(g);
        drawBackground(g);
        drawDetailBackground(g);
        int x = padding;
        int y = 0;
        int col = 0;
        int row = 0;
        // Only rows inside the scrolled viewport are drawn.
        col = listScroll.position / rowHeight - 1;
        row = listHeight / rowHeight + 2 + col;
        if(selected >= 0 && selected < skills.size())
        {
            // This runs after drawDetailBackground, so row positions are in list coordinates
            // shifted by the scroll.
            g.setColor(-2047864);
            g.fillRect(padding + 2, selected * rowHeight + 2, listWidth - 3, rowHeight - 4);
            g.fillRect(padding + listWidth - 1, selected * rowHeight + 3, 1, rowHeight - 5);
        }
        for(int i = 0; i < skills.size(); i++)
        {
            if(i < col || i > row)
            {
                y += rowHeight;
                continue;
            }
            Item2 skill = (Item2)skills.get(i);
            String s1 = skill.name;
            skill.drawIcon(g, x + rowHeight / 2, y + rowHeight / 2);
            // Only the first row gets a top border, and every row gets a bottom border.
            if(i == 0)
            {
                g.setColor(-2243683);
                g.fillRect(x + 1, y - 1, listWidth - 1, 2);
                g.fillRect(x + 1 + listWidth - 1, y, 1, 2);
            }
            g.setColor(-2243683);
            g.fillRect(x + 1, y + rowHeight - 1, listWidth - 1, 2);
            g.fillRect(x + 1 + listWidth - 1, y + rowHeight, 1, 2);
            if(selected == i && scroller.scrolling)
            {
                // The selected name is clipped to the scroll width and shifted by the offset.
                // drawDetailBackground then restores the list clip and translation for the rows
                // that follow.
                g.setClip(x + rowHeight + padding, y, scroller.width, rowHeight);
                Fonts.numberFont.drawString(g, s1, x + rowHeight + padding - scroller.offset, y + padding / 2 + 1, 0);
                drawDetailBackground(g);
            } else
            {
                Fonts.numberFont.drawString(g, s1, x + rowHeight + padding, y + padding / 2 + 1, 0);
            }
            Fonts.smallFont.drawString(g, (new StringBuffer(String.valueOf(Strings.textSkillInfo))).append(skill.level).append(" + ").append(skill.bonus).append("%").toString(), x + rowHeight + padding, y + padding / 2 + Game.lineHeight + 1, 0);
            y += rowHeight;
        }

        // Resets the list clip and translation before drawing the decoration, slots, hint and
        // buttons.
        Game.resetGraphics(g);
        Art.drawDecoration(g, -Art.decorationWidth + 8, -Art.decorationHeight + 3);
        drawLayer(g, -1);
        drawSlots(g);
        drawHint(g);
        if(touchButtons != null && Game.showTouchButtons())
        {
            for(int i = 0; i < touchButtons.size(); i++)
            {
                ButtonWidget btn = (ButtonWidget)touchButtons.get(i);
                btn.draw(g, btn.x, btn.y);
            }

        }
        drawCommands(g);
        Art.drawBanner(g, GameView.halfWidth - Art.bannerWidth / 2, 0 + GameWorldScreen.bannerY, true, 0);
        drawLayer(g, 0);
    }

    public final void drawHint(Graphics2 g)
    {
        // The rate text is fixed at 50% and does not depend on the slots.
        Fonts.TextRenderer.drawString(g, (new StringBuffer(String.valueOf(Strings.textRate))).append("50%").toString(), infoX, contentY, 0);
    }

    // Clips to the list area and translates to its scrolled origin.
    private void drawDetailBackground(Graphics2 g)
    {
        Game.resetGraphics(g);
        // The clip is the list area, and the translation puts row 0 at panelY + 25 minus the
        // scroll position.
        g.setClip(panelX + 2, panelY + 20 + 2, listWidth + 4, listHeight - 1 - padding - 1 + 5);
        g.translate(panelX, panelY + 25);
        g.translate(0, -listScroll.position);
    }

    public final void update()
    {
        // Order per tick: parent, list scroll, effects, slots, then the name scroller.
        if(parentScreen != null)
            parentScreen.update();
        listScroll.stepScroll();
        for(int i = 0; i < effectList.size(); i++)
        {
            Actor3 eff = (Actor3)effectList.get(i);
            eff.advance();
            if(eff.removed)
            {
                effectList.remove(eff);
                // The index steps back after a removal so the next effect is not skipped.
                i--;
            }
        }

        updateSlots();
        scroller.step();
    }

    public final void onRefresh()
    {
        updateSlots();
    }

    public final void handleInput()
    {
        // Keys are ignored while a popup is open.
        if(popupState != 0)
            return;
        boolean bHandle = false;
        if(Game.isKeyPressed(1))
        {
            selected--;
            Game.clearKey(1);
            bHandle = true;
        } else
        if(Game.isKeyPressed(3))
        {
            selected++;
            Game.clearKey(3);
            bHandle = true;
        }
        if(bHandle)
        {
            // Centres the selected row in the viewport. For selection 4 with listHeight 150, the
            // offset is 136 - 75 + 17 = 78.
            int x = selected * rowHeight - listHeight / 2;
            if(selected > 0)
                x += rowHeight / 2;
            listScroll.setOffset(x);
            selectEntry();
        }
        handleSlotInput();
        updateCommands();
    }

    public final void selectEntry()
    {
        // Clamps the index to the list, then restarts the name scroller for the new name.
        selected = Widget.clampIndex(selected, skills.size() - 1, false);
        if(selected >= 0 && selected < skills.size())
        {
            Item skill = (Item2)skills.get(selected);
            scroller.setText(skill.name, Fonts.TextRenderer);
        }
    }

    public final void handleTouch()
    {
        // Touches are ignored while a popup is open.
        if(popupState != 0)
            return;
        listScroll.updateDragX();
        if(Game.isPointerIn(panelX, panelY, listWidth, listHeight))
        {
            // Row index from the pointer's list coordinate. A pointer 50 pixels below contentY
            // with scroll 34 gives (50 + 34) / 34 = 2.
            int id = (Game.pointerY - contentY + listScroll.position) / rowHeight;
            int total = skills.size();
            if(id >= 0 && id < total)
            {
                Game.pointerPending = false;
                // Tapping the already selected row triggers upgrade, and tapping another row
                // selects it. A touch inside the list but past the last row clears the selection
                // to -1.
                if(id == selected)
                {
                    upgradeButton.activate();
                } else
                {
                    pointerHeld = false;
                    selected = id;
                    selectEntry();
                }
            } else
            {
                pointerHeld = false;
                selected = -1;
            }
        }
        if(touchButtons != null)
        {
            for(int i = 0; i < touchButtons.size(); i++)
            {
                ButtonWidget btn = (ButtonWidget)touchButtons.get(i);
                btn.updateHover();
            }

        }
        handleSlotTouch();
    }

    /**
     * Looks up the skill in the first slot by kind in Player.skillList and copies its level and
     * bonus to the matching entry of the filtered list. It stops at the first match and does
     * nothing when the slot is empty or no skill matches.
     */
    public final void syncSkillLevel()
    {
        if(slots[0] == null)
            return;
        Item2 skill = null;
        for(int i = 0; i < Player.skillList.size(); i++)
        {
            Item2 skill_ = (Item2)Player.skillList.get(i);
            if(skill_.kind == slots[0].kind)
            {
                skill = skill_;
                break;
            }
        }

        if(skill == null)
            return;
        for(int i = 0; i < skills.size(); i++)
        {
            Item2 skill_ = (Item2)skills.get(i);
            if(skill_.kind == slots[0].kind)
            {
                skill_.level = skill.level;
                skill_.bonus = skill.bonus;
                break;
            }
        }

    }

    /**
     * The filtered skills shown in the list; selected indexes into it.
     */
    private ObjectList skills;
    private int rowHeight;
    private int padding;
    private ScrollingText scroller;

    static
    {
        // Registers the class under id 53. cinitclone is empty.
        Static.regClass(53);
        cinitclone();
    }

    public static void cinitclone() {}

    public static SkillUpgradeScreen instance;

    public static void clears() {
    	 instance = null;
    }
}
