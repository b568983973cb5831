/*
 * Tabbed screen that shows one BasePanel at a time over its parent screen. tabState 0 gives key
 * focus to the tab strip and 1 gives it to the current panel. handleInput either moves between
 * tabs or forwards keys to the panel, and on keypads the exit button first returns focus to the
 * strip before leaving. draw and update handle the parent, the frame, the current panel and a
 * static list of floating effects. addEffect fills that list, cinitclone creates it and clears
 * drops it.
 */
package game3;

public final class TabScreen extends BaseScreen
{

    /**
     * The first argument becomes baseY, the horizontal origin for the frame, tabs and hit tests.
     * The selected tab starts at 0, and tabMode is not stored.
     */
    public TabScreen(int tabIndex, byte tabMode)
    {
        tabs = new ObjectList("TabScreen.vecTabs");
        tabState = 0;
        this.tabIndex = 0;
        drawFlag = false;
        baseY = 0;
        baseY = tabIndex;
        totalTabs = 0;
        tabButton = new ButtonWidget(Strings.textExit, 0, this);
        // With BasePanel.width 200, the exit icon sits at baseY + 22 + 89 - 75 + 150 = baseY +
        // 186.
        int menuY = baseY + 22 + (BasePanel.width - 22) / 2 - BasePanel.width / 4 * 3 / 2 + BasePanel.width / 4 * 3;
        if(Game.touchScreen)
            tabButton.setPositionAndText(menuY, BasePanel.top + 7 + 8, BasePanel.buttonIcon, "");
        rightCommand = tabButton;
        backCommand = tabButton;
    }

    public final void openFrom(BaseScreen previous)
    {
        // On keypads the strip takes focus and the commands are rebuilt for the first tab. On
        // touch screens the panel is focused directly.
        if(!Game.touchScreen)
        {
            tabState = 0;
            selectTab();
            refreshTab();
        } else
        {
            tabState = 1;
            selectTab();
            currentTab.focus();
        }
        super.openFrom(previous);
    }

    public final void applyMode()
    {
        Game.inputMode = 2;
    }

    public final void onAction(int actionId, int param)
    {
        switch(actionId)
        {
        case 0:
            // On touch screens exit returns to the parent and advances guide step 16 when it is
            // active. On keypads exit leaves from the strip, but only moves focus back to the
            // strip from a panel.
            if(Game.touchScreen)
            {
                super.parentScreen.openFrom(super.parentScreen.parentScreen);
                if(GameWorldScreen.guideStep == 16)
                {
                    GameWorldScreen.advanceGuide(16, 1);
                    return;
                }
                break;
            }
            if(tabState == 0)
            {
                super.parentScreen.openFrom(super.parentScreen.parentScreen);
                return;
            }
            if(tabState == 1)
                tabState = 0;
            break;

        default:
            break;
        }
    }

    public final void setTabs(ObjectList newTabs)
    {
        tabs = newTabs;
        // The first tab is chosen only when no panel is current, so a later call keeps the current
        // panel.
        if(currentTab == null && tabs.size() > 0)
        {
            currentTab = (BasePanel)tabs.get(0);
            tabIndex = 0;
        }
    }

    public final void draw(Graphics2 g)
    {
        if(super.parentScreen != null)
            super.parentScreen.draw(g);
        Game.resetGraphics(g);
        // Drawing order: parent, frame, tab strip, decoration, base screen, current panel, touch
        // exit button (panel type 2 only), then visible effects.
        BasePanel.drawFrame(g, baseY, drawFlag, totalTabs);
        BasePanel.drawTabs(g, baseY, tabs, tabIndex);
        Art.drawDecoration(g, -Art.decorationWidth + 8, 0);
        super.draw(g);
        if(currentTab != null)
        {
            currentTab.paint(g);
            if(currentTab.type == 2 && Game.touchScreen)
                tabButton.draw(g, tabButton.x, tabButton.y);
        }
        for(int i = 0; i < effects.size(); i++)
        {
            Actor3 eff = (Actor3)effects.get(i);
            if(eff != null && !eff.hidden && !eff.removed)
                eff.render(g);
        }

    }

    public final void update()
    {
        BasePanel.animTick++;
        if(super.parentScreen != null)
            super.parentScreen.update();
        if(!Game.touchScreen)
            if(tabState == 0)
            {
                // Labels are compared by reference, so the button reads Exit on the strip and Back
                // inside a panel.
                if(tabButton.label != Strings.textExit)
                    tabButton.label = Strings.textExit;
            } else
            if(tabState == 1 && tabButton.label != Strings.textBack)
                tabButton.label = Strings.textBack;
        if(currentTab != null)
        {
            currentTab.tick();
            // The static reload flag is consumed once by the current tab.
            if(bReloadList)
            {
                bReloadList = false;
                currentTab.reload();
            }
        }
        for(int i = 0; i < effects.size(); i++)
        {
            Actor3 eff = (Actor3)effects.get(i);
            if(eff != null && !eff.hidden && !eff.removed)
                eff.advance();
        }

    }

    public final void handleInput()
    {
        if(tabState == 0)
        {
            int tabIndexAtStart = tabIndex;
            if(Game.isKeyPressed(1))
            {
                tabIndex--;
                Game.clearKey(1);
            } else
            if(Game.isKeyPressed(3))
            {
                tabIndex++;
                Game.clearKey(3);
            }
            // Keys 0 or 2 move focus into the current panel.
            if(Game.isKeyPressed(0) || Game.isKeyPressed(2))
            {
                tabState = 1;
                currentTab.focus();
                Game.clearKey(0);
                Game.clearKey(2);
            }
            if(tabIndexAtStart != tabIndex)
            {
                BasePanel.animTick = 0;
                // The index is clamped with the true flag before the panel is switched, and a tab
                // change also restarts the tab animation.
                tabIndex = Widget.clampIndex(tabIndex, tabs.size() - 1, true);
                selectTab();
                refreshTab();
                currentTab.focus();
            }
        } else
        {
            if(currentTab != null)
                currentTab.processKeys();
            // If the panel switched focus back to the strip, the commands are rebuilt.
            if(tabState == 0)
                refreshTab();
        }
        super.handleInput();
        updateCommands();
    }

    public final void handleTouch()
    {
        // The tab column is tabSize wide, centred on baseY + 22, and starts half a tab above top +
        // 36.
        int minY = baseY + 22;
        minY -= BasePanel.tabSize / 2;
        int x = BasePanel.top + 36;
        x -= BasePanel.tabSize / 2;
        // Tabs that do not fit are centred within the panel height.
        if(x + tabs.size() * BasePanel.tabSize > BasePanel.top + BasePanel.height)
            x = BasePanel.top + BasePanel.height / 2 - tabs.size() * BasePanel.tabSize / 2;
        if(Game.isPointerIn(minY, x, BasePanel.tabSize, BasePanel.tabSize * tabs.size()))
        {
            // For example, with tabSize 30, a column start of 100 and pointerY 165, the index is
            // 65 / 30 = 2.
            int tabIndexTouch = (Game.pointerY - x) / BasePanel.tabSize;
            int total = tabs.size();
            if(tabIndexTouch >= 0 && tabIndexTouch < total)
            {
                Game.pointerPending = false;
                if(tabIndexTouch != tabIndex)
                {
                    tabIndex = tabIndexTouch;
                    selectTab();
                    currentTab.focus();
                }
                // A tap on a tab also switches BaseScreen into mode 1.
                if(!BaseScreen.isModeActive((byte)1))
                    BaseScreen.setMode((byte)1);
            }
        }
        if(currentTab != null)
            currentTab.processTouch();
        super.handleTouch();
    }

    public final void selectTab()
    {
        currentTab = (BasePanel)tabs.get(tabIndex);
    }

    private void refreshTab()
    {
        // The left command comes from the current panel, the centre command is cleared and the
        // right command is always the exit button.
        super.leftCommand = null;
        super.centerCommand = null;
        rightCommand = tabButton;
        if(currentTab != null)
            super.leftCommand = currentTab.getCommand();
    }

    public static void addEffect(String text, int destX, int destY, byte effectType, AnimatedSprite useSkill, int powerType)
    {
        // effectType is not passed to the effect. A free slot is reused, and the effect is
        // appended when the free index equals the list size.
        FloatingEffect eff = new FloatingEffect(text, destX, destY, 10, useSkill, powerType);
        int free = GameWorldScreen.indexOfFreeUnit(effects);
        if(free == effects.size())
        {
            effects.add(eff);
            return;
        } else
        {
            effects.set(eff, free);
            return;
        }
    }

    public final void updateTab(byte days, ObjectList objroleskill)
    {
        // days is matched against panel ids but bounded by the tab count. Only the first panel
        // with that id gets the items.
        if(days < 0 || days >= tabs.size())
            return;
        for(int i = 0; i < tabs.size(); i++)
        {
            BasePanel panl = (BasePanel)tabs.get(i);
            if(panl.id == days)
            {
                panl.setItems(objroleskill);
                return;
            }
        }

    }

    /**
     * Set elsewhere to make the current tab reload on the next update.
     */
    public static boolean bReloadList = false;
    public ObjectList tabs;
    public BasePanel currentTab;
    private ButtonWidget tabButton;
    /**
     * 0 when the tab strip has key focus, 1 when the current panel has it.
     */
    public byte tabState;
    private byte totalTabs;
    public int tabIndex;
    public boolean drawFlag;
    public int baseY;
    /**
     * Shared by all instances. It is created in cinitclone and set to null in clears.
     */
    private static ObjectList effects;

    static
    {
        // Registers the class under id 52 and creates the effect list.
        Static.regClass(52);
        cinitclone();
    }

    public static void cinitclone()
    {
        bReloadList = false;
        effects = new ObjectList("TabScreen.vecEff");
    }

    public static void clears()
    {
        bReloadList = false;
        effects = null;
    }
}
