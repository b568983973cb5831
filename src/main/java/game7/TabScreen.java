/*
 * Holds a list of BaseScreen tabs drawn as a vertical strip, with one current tab that receives
 * drawing, ticks and, when active, input. tabMode 0 lets the key handler move between tabs, and
 * tabMode 1 passes input to the current tab; touch mode enters directly in mode 1. A static
 * effects list shared by every instance collects floating effects from addEffect, which onTick
 * updates and drawScreen paints. The static isDirty flag makes the next tick reset the current
 * tab. enter, handleInput and handleTouch read tabs.get(selectedIndex), so tabs must be set and
 * non-empty before they run.
 */
package game7;

public final class TabScreen extends GameScreen
{

    /**
     * Set from outside; the next onTick clears it and resets the current tab, but only when a
     * current tab exists.
     */
    public static boolean isDirty;

    public ObjectList tabs;

    /**
     * Static, so effects persist across instances; it is null after clearStatics until initStatics
     * runs again.
     */
    private static ObjectList effects;

    public BaseScreen current;

    private MenuButton backButton;

    /**
     * 0 while keys move between tabs, 1 while keys go to the current tab.
     */
    public byte tabMode;

    private byte tabSide;

    public int selectedIndex;

    public boolean scrolling;

    public int baseX;

    static
    {
        Static.regClass(52);
        initStatics();
    }

    public static void initStatics()
    {
        TabScreen.isDirty = false;
        TabScreen.effects = new ObjectList("TabScreen.vecEff");
    }

    public TabScreen(int x, byte transition)
    {
        current = null;
        tabMode = 0;
        selectedIndex = 0;
        scrolling = false;
        baseX = 0;
        tabs = new ObjectList("TabScreen.vecTabs");
        int[] order = new int[6];
        order[1] = 1;
        order[2] = 2;
        order[3] = 5;
        order[4] = 3;
        order[5] = 4;
        baseX = x;
        tabSide = 0;
        backButton = new MenuButton(Strings.backLabel, 0, this);
        // Places the back button right of the tab strip; e.g. tabsHeight 40 gives baseX + 22 + 9 -
        // 15 + 30 = baseX + 46.
        int labelX = baseX + 22 + (BaseScreen.tabsHeight - 22) / 2 - (BaseScreen.tabsHeight / 4 * 3) / 2 + BaseScreen.tabsHeight / 4 * 3;
        if(GameState.touchMode)
            backButton.setLabel(labelX, BaseScreen.tabsTop + 7 + 8, BaseScreen.font, "");
        primaryButton = backButton;
        focusButton = backButton;
    }

    public final void enter(GameScreen previous)
    {
        // Key mode starts on the tab list and rebuilds the buttons; touch mode skips the list and
        // activates the tab content at once.
        if(!GameState.touchMode)
        {
            tabMode = 0;
            selectTab();
            refreshTab();
        } else
        {
            tabMode = 1;
            selectTab();
            current.activate();
        }
        super.enter(previous);
    }

    public final void updateState()
    {
        GameState.navState = 2;
    }

    public final void handleAction(int action, int i)
    {
        switch(action)
        {
        case 0:
            // In touch mode, back always leaves to the parent's parent, and the hint is added only
            // when GameScreen2.selectedIndex is 16.
            if(GameState.touchMode)
            {
                parent.enter(((GameScreen)parent).parent);
                if(GameScreen2.selectedIndex == 16)
                {
                    GameScreen2.addHint(16, 1);
                    return;
                }
                break;
            }
            // In key mode, back leaves from the tab list but only returns from tab content (mode
            // 1) to the tab list.
            if(tabMode == 0)
            {
                parent.enter(((GameScreen)parent).parent);
                return;
            }
            if(tabMode == 1)
            {
                tabMode = 0;
                return;
            }
            break;
        }
    }

    public final void setTabs(ObjectList tabs)
    {
        this.tabs = tabs;
        // The first tab becomes current only if none is set yet; an existing current tab is kept.
        if(current == null && this.tabs.size() > 0)
        {
            current = (BaseScreen)this.tabs.get(0);
            selectedIndex = 0;
        }
    }

    public final void drawScreen(Painter g)
    {
        if(parent != null)
            parent.drawScreen(g);
        GameState.drawHud(g);
        BaseScreen.drawTab(g, baseX, scrolling, tabSide);
        BaseScreen.drawTabs(g, baseX, tabs, selectedIndex);
        Cursor.translate(g, -Cursor.offsetX + 8, 0);
        super.drawScreen(g);
        if(current != null)
        {
            current.draw(g);
            // The back button is drawn here only in touch mode and only when the current tab's
            // alignment is 2.
            if(current.alignment == 2 && GameState.touchMode)
                backButton.drawAt(g, backButton.posX, backButton.posY);
        }
        for(int i = 0; i < TabScreen.effects.size(); i++)
        {
            Actor2 effect;
            // Null, hidden or finished effects are skipped but left in the list.
            if((effect = (Actor2)TabScreen.effects.get(i)) != null && !effect.hidden && !effect.done)
                effect.draw(g);
        }
    }

    public final void onTick()
    {
        // handleInput resets this counter to 0 whenever the tab changes.
        BaseScreen.frameCounter++;
        if(parent != null)
            parent.onTick();
        if(!GameState.touchMode)
        {
            if(tabMode == 0)
            {
                // Labels are compared by reference and switched to match tabMode, so the back key
                // reads "back" on the list and "close" inside a tab.
                if(backButton.text != Strings.backLabel)
                    backButton.text = Strings.backLabel;
            } else
            if(tabMode == 1 && backButton.text != Strings.closeLabel)
                backButton.text = Strings.closeLabel;
        }
        if(current != null)
        {
            current.onTick();
            if(TabScreen.isDirty)
            {
                TabScreen.isDirty = false;
                current.reset();
            }
        }
        for(int i = 0; i < TabScreen.effects.size(); i++)
        {
            Actor2 effect;
            if((effect = (Actor2)TabScreen.effects.get(i)) != null && !effect.hidden && !effect.done)
                effect.update();
        }
    }

    public final void handleInput()
    {
        if(tabMode == 0)
        {
            int oldIndex = selectedIndex;
            // Up and down move the selection, and it is clamped only after the change is detected
            // below.
            if(GameState.isKeyDown(1))
            {
                selectedIndex--;
                GameState.consumeKey(1);
            } else
            if(GameState.isKeyDown(3))
            {
                selectedIndex++;
                GameState.consumeKey(3);
            }
            // Either key 0 or key 2 enters the current tab, and both are consumed so neither acts
            // again this frame.
            if(GameState.isKeyDown(0) || GameState.isKeyDown(2))
            {
                tabMode = 1;
                current.activate();
                GameState.consumeKey(0);
                GameState.consumeKey(2);
            }
            if(oldIndex != selectedIndex)
            {
                BaseScreen.frameCounter = 0;
                selectedIndex = Widget.clamp(selectedIndex, tabs.size() - 1, true);
                selectTab();
                refreshTab();
                current.activate();
            }
        } else
        {
            if(current != null)
                current.handleInput();
            // If the tab's own input handling set tabMode back to 0, the buttons are restored to
            // the tab-list set.
            if(tabMode == 0)
                refreshTab();
        }
        super.handleInput();
        consumeInput();
    }

    public final void handleTouch()
    {
        // The hit column is centred on baseX + 22, one tab height wide.
        int x = baseX + 22 - BaseScreen.tabHeight / 2;
        int y;
        // tabs that do not fit below the top are centred instead
        if((y = BaseScreen.tabsTop + 36 - BaseScreen.tabHeight / 2) + tabs.size() * BaseScreen.tabHeight > BaseScreen.tabsTop + BaseScreen.tabsWidth)
            y = BaseScreen.tabsTop + BaseScreen.tabsWidth / 2 - tabs.size() * BaseScreen.tabHeight / 2;
        if(GameState.inBounds(x, y, BaseScreen.tabHeight, BaseScreen.tabHeight * tabs.size()))
        {
            // The tab index is taken from the pointer offset; e.g. tabHeight 30 and 65 pixels
            // below y gives tab 2.
            int newIndex = (GameState.pointerY - y) / BaseScreen.tabHeight;
            int count = tabs.size();
            if(newIndex >= 0 && newIndex < count)
            {
                GameState.pointerConsumed = false;
                if(newIndex != selectedIndex)
                {
                    selectedIndex = newIndex;
                    selectTab();
                    current.activate();
                }
                // Any tab tap also sets every screen's state to 1 if that state is not already
                // active.
                if(!GameScreen.isActive((byte)1))
                    GameScreen.setStateAll((byte)1);
            }
        }
        if(current != null)
            current.handleTouch();
        super.handleTouch();
    }

    public final void selectTab()
    {
        current = (BaseScreen)tabs.get(selectedIndex);
    }

    private void refreshTab()
    {
        // Only the back button and the current tab's own button remain; the tertiary role is
        // cleared.
        secondaryButton = null;
        tertiaryButton = null;
        primaryButton = backButton;
        if(current != null)
            secondaryButton = current.getButton();
    }

    public static void addEffect(String text, int posX, int posY, byte color, TileSheet sheet, int count)
    {
        FloatingEffect eff = new FloatingEffect(text, posX, posY, 10, sheet, count);
        int index;
        // The effect fills the slot found by findFreeSlot and is appended only when that index
        // equals the list size.
        if((index = GameScreen2.findFreeSlot(TabScreen.effects)) == TabScreen.effects.size())
            TabScreen.effects.add(eff);
        else
            TabScreen.effects.set(eff, index);
    }

    public final void updateTab(byte tabId, ObjectList items)
    {
        // tabId is first bounded by the tab count, then the tab is matched by its tabId field, and
        // only the first match gets the items.
        if(tabId < 0 || tabId >= tabs.size())
            return;
        for(int k = 0; k < tabs.size(); k++)
        {
            BaseScreen item;
            if((item = (BaseScreen)tabs.get(k)).tabId == tabId)
            {
                item.setItems(items);
                return;
            }
        }

        return;
    }

    public static void clearStatics()
    {
        TabScreen.isDirty = false;
        TabScreen.effects = null;
    }
}
