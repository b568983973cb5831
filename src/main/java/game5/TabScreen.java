/*
 * Shows a tab bar beside the previous screen, with the tab at tabIndex as currentTab. In key mode,
 * state 0 means the keys move along the tab bar and state 1 means they go to the tab's content.
 * Touch mode enters content at once. setTabs must supply a non-empty list before show, because
 * selectCurrentTab indexes it. The static effects list is created in cinitclone and set to null in
 * clears, and draw, onUpdate and addEffect all use it. refreshPending asks the current tab to
 * refresh on the next update.
 */
package game5;

public final class TabScreen
extends NavigableScreen {
    public static boolean refreshPending;
        // Set to have the current tab refreshed on the next update.
    public ObjectList tabs; // Tabs vector variable.
    private static ObjectList effects; // The visual effects list.
    public Align currentTab = null;
    private MenuItem titleButton; // Header button.
    public byte state; // 0 for header, 1 for content
    private byte layoutMode; // Passed to the tab bar drawing.
    public int tabIndex; // Index of selected tab.
    public boolean highlight = false; // determines when to show a highlighted tab state.
    public int screenX = 0;

    static {
        Static.regClass(52);
        cinitclone();
    }

    public TabScreen(int screenX, byte mode) {
        tabs = new ObjectList("TabScreen.vecTabs");
        // tabOrder below is never read.
        state = 0;
        tabIndex = 0;
        int tabOrder[] = {
            0, 1, 2, 5, 3, 4
        };
        this.screenX = screenX;
        layoutMode = 0;
        titleButton = new MenuItem(Strings.w, 0, this);
        int buttonX =  this.screenX + 22 + (Align.tabWidth - 22) / 2
        - Align.tabWidth / 4 * 3 / 2 + Align.tabWidth / 4 * 3;
        if(Game.touchMode)
            titleButton.place(buttonX, Align.top
            + 7 + 8, Align.closeIcon, "");
        focusButton = titleButton;
        initialFocus = titleButton;
    }
    public final void show(NavigableScreen prevScreen) {
        // With keys the screen opens on the tab bar; in touch mode it opens directly into the
        // current tab's content.
        if(!Game.touchMode) {
            state = 0;
            selectCurrentTab();
            refreshTabState();
        } else {
            state = 1;
            selectCurrentTab();
            currentTab.activate();
        }
        super.show(prevScreen);
    }

    public final void setupView() {
        Game.viewMode = 2;
    }

    public final void onAction(int actionId, int itemIndex) {
        switch(actionId) {
            default:
                break;

            case 0: // header button press
                // In touch mode the header button always closes the screen, and updates
                // GameScreen's selection when its last value was 16. With keys it closes only from
                // the tab bar; from content it returns to the bar.
                if(Game.touchMode) {
                    previousScreen.show(previousScreen.previousScreen);
                    if(GameScreen.lastSelect == 16) {
                        GameScreen.updateSelect(16, 1);
                        return;
                    }
                    break;
                }
                if(state == 0) {
                    previousScreen.show(previousScreen.previousScreen);
                    return;
                }
                if(state == 1)
                    state = 0;
                break;
        }
    }

    public final void setTabs(ObjectList tabList) {
        tabs = tabList;
        // A tab that is already current is kept even if the new list replaces it; the first tab is
        // picked only when none is current.
        if(currentTab == null && tabs.size() > 0) {
            currentTab = (Align)tabs.get(0);
            tabIndex = 0;
        }
    }

    // Renders the screen.
    public final void draw(Painter c) {
        // The previous screen is drawn underneath, then the tab bar, the tabs and the current
        // tab's content. Effects are drawn on top.
        if(super.previousScreen != null)
            super.previousScreen.draw(c);
        Game.drawBackground(c);
        Align.drawTabBar(c, screenX, highlight, layoutMode);
        Align.drawTabs(c, screenX, tabs, tabIndex);
        ClientState.setScroll(c, -ClientState.offsetX + 8, 0);
        super.draw(c);
        if(currentTab != null) {
            currentTab.draw(c);
            // The header button is drawn over the content only for tabs of kind 2 in touch mode.
            if(((Align) (currentTab)).kind == 2 && Game.touchMode)
                titleButton.drawAt(c, titleButton.posX, titleButton.posY);
        }
        for(int i = 0; i < effects.size(); i++) {
            Actor2 effect;
            if((effect = (Actor2)effects.get(i)) == null || ((Actor2) (effect)).paused || ((Actor2) (effect)).done)
                continue;
            effect.draw(c);
        }
    }

    public final void onUpdate() {
        Align.animTick++;
        if(super.previousScreen != null)
            super.previousScreen.onUpdate();
        if(!Game.touchMode) {
            if(state == 0) {
                // With keys, the header button text follows the state: one string on the tab bar
                // and another inside content.
                if(titleButton.text != Strings.w)
                    titleButton.text = Strings.w;
            } else if(state == 1 && titleButton.text != Strings.a)
                titleButton.text = Strings.a;
        }
        if(currentTab != null) {
            currentTab.onUpdate();
            // The flag is cleared only when a tab exists, so a refresh asked for with no tab waits
            // until one does.
            if(refreshPending) {
                refreshPending = false;
                currentTab.refresh();
            }
        }
        for(int i = 0; i < effects.size(); i++) {
            Actor2 effect;
            if((effect = (Actor2)effects.get(i)) == null || ((Actor2) (effect)).paused || ((Actor2) (effect)).done)
                continue;
            effect.update();
        }
    }

    public final void handleInput() {
        if(state == 0) {
            int prevIndex = tabIndex;
            // Keys 1 and 3 move between tabs; keys 0 and 2 enter the content. Both are checked
            // before the tab change is applied.
            if(Game.isPressed(1)) {
                tabIndex--;
                Game.consumeKey(1);
            } else if(Game.isPressed(3)) {
                tabIndex++;
                Game.consumeKey(3);
            }

            if(Game.isPressed(0) || Game.isPressed(2)) {
                state = 1;
                currentTab.activate();
                Game.consumeKey(0);
                Game.consumeKey(2);
            }
            // On a tab change the animation restarts, the index is clamped, and the new tab
            // becomes current and active.
            if(prevIndex != tabIndex) {
                Align.animTick = 0;
                tabIndex = Assets.clamp(tabIndex, tabs.size() - 1, true);
                selectCurrentTab();
                refreshTabState();
                currentTab.activate();
            }
        } else {
            if(currentTab != null)
                currentTab.handleInput();
            // When the content's input has moved back to the tab bar, the buttons are reset to the
            // bar's buttons.
            if(state == 0)
                refreshTabState();
        }
        super.handleInput();
        onHide();
    }

    public final void handleTouch() {
        int tabX = screenX + 22 - Align.tabSize / 2;
        int tabY = Align.top + 36 - Align.tabSize / 2;
        // The tab column is centred on screenX + 22. If the stacked tabs would run past the panel
        // bottom, the column is centred on the panel instead.
        if (tabY + tabs.size() * Align.tabSize > Align.top + Align.panelHeight) // prevent overflow
            tabY = Align.top + Align.panelHeight/2 - tabs.size() * Align.tabSize/2;
        if(Game.inRect(tabX, tabY, Align.tabSize, Align.tabSize * tabs.size())) {
            int newTabIndex;
            // Tab hit test: with 30-pixel tabs, a tap 70 pixels below the column top selects tab
            // 2.
            if((newTabIndex = (Game.touchY - tabY) / Align.tabSize) >= 0 && newTabIndex < tabs.size()) {
                Game.touchFlag = false;
                if(newTabIndex != tabIndex) {
                    tabIndex = newTabIndex;
                    selectCurrentTab();
                    currentTab.activate();
                }
                if(!NavigableScreen.isModeFlagSet((byte)1))
                    NavigableScreen.setModeFlag((byte)1);
            }
        }
        if(currentTab != null)
            currentTab.handleTouch();
        super.handleTouch();
    }

    public final void selectCurrentTab() {
        currentTab = (Align)tabs.get(tabIndex);
    }

    private void refreshTabState() {
        // Button roles are reset to bar focus, and the primary button comes from the current tab.
        primaryButton = null;
        secondaryButton = null;
        focusButton = titleButton;
        if(currentTab != null)
            primaryButton = currentTab.getScreen();
    }

    // Adds the effect at the free index reported by GameScreen, or appends it.
    public static void addEffect(String text, int xPos, int yPos, byte id, TiledImage icon, int flags) {
        FloatingEffect effect = new FloatingEffect(text, xPos, yPos, 10, icon, flags);
        int newIndex;
        // GameScreen returns the list size when no slot is free, so the effect is appended;
        // otherwise it overwrites the returned slot.
        if((newIndex = GameScreen.indexOfFreeUnit((ObjectList)effects))
        == effects.size()) {
            effects.add(((Actor2) (effect)));
            return;
        }
        effects.set(((Actor2) (effect)), newIndex);
    }

    // Finds the tab with the given category and fills it with the items.
    public final void updateTabItems(byte category, ObjectList items) {
        // The range check uses the tab count, so a category at or above it is dropped even if some
        // tab has that index; otherwise the first tab whose index matches gets the items.
        if(category < 0 || category >= tabs.size())
            return;
        for(int i = 0; i < tabs.size(); i++) {
            Align tab;
            if((tab = (Align)tabs.get(i)).index == category) {
                tab.fill(items);
                return;
            }
        }
    }

    public static void cinitclone() { /* static initializer */
        // Must run before any effect is added or drawn; clears sets the list to null again.
        refreshPending = false;
        effects = new ObjectList("TabScreen.vecEff");
    }

    public static void clears() { /* static destructor */
        refreshPending = false;
        effects = null;
    }
}
