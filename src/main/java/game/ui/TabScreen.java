/*
 * Shows a column of tabs, each a Counters object, and routes input in one of two modes. In mode 0
 * the up and down keys pick a tab; in mode 1 input goes to the selected tab. Touch mode always
 * works in mode 1 and picks tabs by pointer. The parent screen is drawn and updated underneath
 * each frame. A static effects list shared by all instances is drawn and updated on top. setTabs
 * must supply entries before the screen is entered, because selectTab reads tabs at selectedIndex.
 */
package game.ui;

/**
 * TabScreen.
 *
 * This is a screen with tabbable labels and contents.
 */
public final class TabScreen extends BaseScreen
{
    /**
     * Set from outside. The next update that has a selected tab clears it and calls refresh on
     * that tab once.
     */
    public static boolean pendingRefresh;

    /** The tab data. */
    public ObjectList tabs = new ObjectList("TabScreen.vecTabs");
    /**
     * Static and shared by every instance. Entries are skipped once hidden or finished but not
     * removed here; addEffect reuses their slots.
     */
    private static ObjectList effects;
    /** Currently selected tab. */
    public Counters selectedTab = null;
    /** The back button. */
    private Button backButton;
    /** Current mode: 0 selects tabs, 1 works inside the tab. */
    public byte mode = 0;

    /**
     * Set to 0 in the constructor and never changed in this class.
     */
    private byte tabSlot;

    /**
     * selectedTab matches this index only after selectTab runs, so every change is followed by
     * selectTab.
     */
    public int selectedIndex = 0;
    public boolean hovered = false;
    public int originX = 0;

    static
    {
        Static.regClass(52);
        cinitclone();
    }

    /**
     * Called from the static block, and must be called again after clears nulls effects.
     */
    public static void cinitclone()
    {
        pendingRefresh = false;
        effects = new ObjectList("TabScreen.vecEff");
    }

    /**
     * Creates a new empty screen.
     */
    public TabScreen(int x, byte slotCredit)
    {
        int[] tabOrder = new int[6];
        tabOrder[1] = 1;
        tabOrder[2] = 2;
        tabOrder[3] = 5;
        tabOrder[4] = 3;
        tabOrder[5] = 4;
        originX = x;

        tabSlot = 0;
        backButton = new Button(Strings.exitLabel, 0, this);

        // Back button x in touch mode, derived from the tab width. With tabWidth 100 it is originX
        // + 22 + 39 - 37 + 75 = originX + 99.
        int x_m = originX + 22 + (Counters.tabWidth - 22)/2 - (Counters.tabWidth/4*3)/2 + (Counters.tabWidth/4*3);
        if (GameState.touchMode)
            backButton.setPlacement(x_m, Counters.top + 7 + 8,
                        Counters.closeIcon, "");
        backSoftkey = backButton;
        touchBackButton = backButton;
    }

    /**
     * Enters this screen with a parent.
     */
    public final void enterWithParent(BaseScreen parentScreen)
    {
        // Key devices start in tab selection with matching softkeys. Touch goes straight into the
        // tab and activates it.
        if (!GameState.touchMode)
        {
            mode = 0;
            selectTab();
            updateTabView();
        }
        else
        {
            mode = 1;
            selectTab();
            selectedTab.activate();
        }
        super.enterWithParent(parentScreen);
    }

    public final void applyMode()
    {
        GameState.softkeyMode = 2;
    }

    /**
     * Action handler.
     *
     * @param keyCode the action id.
     * @param i_2 the action value.
     */
    public final void onAction(int keyCode, int i_2)
    {
        // Action 0 comes from the back button. With touch it re-enters the parent and advances the
        // guide when it is at step 16. With keys, mode 0 leaves the screen and mode 1 only drops
        // back to tab selection.
        switch (keyCode)
        {
            case 0:
            {
                if (GameState.touchMode)
                {
                    parent.enterWithParent(parent.parent);
                    if (GameScreen.guideStep == 16)
                    {
                        GameScreen.advanceGuide(16, 1);
                        return;
                    }
                    break;
                }
                if (mode == 0)
                {
                    parent.enterWithParent(parent.parent);
                    return;
                }
                if (mode == 1)
                {
                    mode = 0;
                }
                break;
            }
            default:
                break;
        }
    }

    public final void setTabs(ObjectList vecTabs)
    {
        // An existing selection is kept. The first tab is chosen only when nothing is selected
        // yet.
        tabs = vecTabs;

        if (selectedTab == null && tabs.size() > 0)
        {
            selectedTab = (Counters)tabs.get(0);
            selectedIndex = 0;
        }
    }

    /**
     * Drawer.
     *
     * @param g the graphics to use.
     */
    public final void drawScreen(ScreenCanvas g)
    {
        if (parent != null) parent.drawScreen(g);

        GameState.resetGraphics(g);
        Counters.drawBackground(g, originX, hovered, tabSlot);
        Counters.drawTabs(g, originX, tabs, selectedIndex);
        ChatBox.drawMessages(g, -ChatBox.width + 8, 0);
        super.drawScreen(g);

        if (selectedTab != null)
        {
            selectedTab.draw(g);
            // Touch mode draws the back button itself only over tabs of kind 2.
            if (selectedTab.kind == 2 && GameState.touchMode)
                backButton.drawAt(g, backButton.posX, backButton.posY);
        }

        for (int i = 0; i < effects.size(); i++)
        {
            Actor2 e = (Actor2)effects.get(i);
            if (e == null) continue;
            if (e.hidden || e.finished) continue;
            e.draw(g);
        }
    }

    /**
     * Updater.
     */
    public final void update()
    {
        Counters.animCounter++;

        if (parent != null) parent.update();

        if (!GameState.touchMode)
        {
            if (mode == 0)
            {
                // The label is compared by reference, so it is only reassigned when the mode has
                // changed.
                if (backButton.label != Strings.exitLabel)
                    backButton.label = Strings.exitLabel;
            }
            else if (mode == 1)
            {
                if (backButton.label != Strings.backLabel)
                    backButton.label = Strings.backLabel;
            }
        }

        if (selectedTab != null)
        {
            selectedTab.update();
            if (pendingRefresh)
            {
                pendingRefresh = false;
                selectedTab.refresh();
            }
        }

        for (int i = 0; i < effects.size(); i++)
        {
            Actor2 e = (Actor2)effects.get(i);
            if (e == null) continue;
            if (e.hidden || e.finished) continue;
            e.update();
        }
    }

    /**
     * Input handler.
     */
    public final void handleInput()
    {
        if (mode == 0)
        {
            int oSelectedIndex = selectedIndex;
            // Each key is cleared after use, so one press moves one tab. Keys 0 or 2 switch to
            // mode 1 and activate the tab that is selected at that moment.
            if (GameState.isKeyPressed(1))
            {
                selectedIndex--;
                GameState.clearKey(1);
            }
            else if (GameState.isKeyPressed(3))
            {
                selectedIndex++;
                GameState.clearKey(3);
            }

            if (GameState.isKeyPressed(0) || GameState.isKeyPressed(2))
            {
                mode = 1;
                selectedTab.activate();
                GameState.clearKey(0);
                GameState.clearKey(2);
            }
            if (oSelectedIndex != selectedIndex)
            {
                Counters.animCounter = 0;
                // The raw index can be -1 or one past the end. clampIndex bounds it by the last
                // index before selectTab reads tabs.
                selectedIndex = BasePacketHandler.clampIndex(selectedIndex, tabs.size() - 1, true);
                selectTab();
                updateTabView();
                selectedTab.activate();
            }
        }
        else
        {
            if (selectedTab != null)
                selectedTab.handleInput();

            // If the tab's own input put the screen back in mode 0, the softkeys are rebuilt for
            // tab selection.
            if (mode == 0)
                updateTabView();
        }

        super.handleInput();
        refreshSoftkeys();
    }

    /**
     * Pointer handler.
     */
    public final void handlePointer()
    {
        // The column hit box is one tab wide and starts at top+36 less half a tab. If the column
        // would run past the panel, it is centred instead. Example: tabSize 30, 6 tabs,
        // panelHeight 200 gives 21 + 180 > 200, so y becomes top + 100 - 90 = top + 10.
        int x = originX + 22 - Counters.tabSize / 2;
        int y = Counters.top + 36 - Counters.tabSize / 2;

        if (y + tabs.size()*Counters.tabSize > Counters.top + Counters.panelHeight)
        {
            y = Counters.top + Counters.panelHeight/2 - tabs.size()*Counters.tabSize/2;
        }

        if (GameState.isPointerIn(x, y, Counters.tabSize, Counters.tabSize*tabs.size()))
        {
            // A pointer 75 pixels below y with tabSize 30 gives tab 2. A hit consumes the pointer,
            // and the tab is activated only if it changed.
            int index = (GameState.pointerY - y)/Counters.tabSize;
            int length = tabs.size();

            if (index >= 0 && index < length)
            {
                GameState.pointerPending = false;
                if (index != selectedIndex)
                {
                    selectedIndex = index;
                    selectTab();
                    selectedTab.activate();
                }
                if (!BaseScreen.isSubIndexOne((byte)1))
                {
                    BaseScreen.setSubIndex((byte)1);
                }
            }
        }

        // The selected tab gets pointer input every frame, including a frame on which it was just
        // chosen.
        if (selectedTab != null)
            selectedTab.handlePointer();

        super.handlePointer();
    }

    /**
     * No bounds check is made here; callers clamp or test the index first.
     */
    public final void selectTab()
    {
        selectedTab = (Counters)tabs.get(selectedIndex);
    }

    private void updateTabView()
    {
        leftSoftkey = null;
        rightSoftkey = null;
        backSoftkey = backButton;
        if (selectedTab != null)
            leftSoftkey = selectedTab.getSoftkey();
    }

    /**
     * The effect takes the slot findInsertIndex reports, or is appended when that equals the
     * size.
     */
    public static void addEffect(String name, int x, int y, byte offset, SkillGrid effect, int effectFrame)
    {
        AlertMessage e = new AlertMessage(name, x, y, 10, effect, effectFrame);
        int s = GameScreen.findInsertIndex(effects);
        if (s == effects.size())
        {
            effects.add(e);
            return;
        }
        // The reported slot is overwritten, so the effect that was there stops being drawn.
        effects.set(e, s);
    }

    public final void refreshTabByType(byte type, ObjectList itemObj)
    {
        if (type < 0 || type >= tabs.size()) return;
        // Only the first tab whose type matches gets the items.
        for (int i = 0; i < tabs.size(); i++)
        {
            Counters tab = (Counters)tabs.get(i);
            if (tab.type == type)
            {
                tab.setItems(itemObj);
                return;
            }
        }
    }

    /**
     * cinitclone must run again before draw, update or addEffect use effects.
     */
    public static void clears()
    {
        pendingRefresh = false;
        effects = null;
    }
}
