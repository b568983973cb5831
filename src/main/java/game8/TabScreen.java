/*
 * Shows a vertical column of ActionBar tabs beside the current tab's content, in two modes: mode 0
 * moves between tabs with keys, and mode 1 passes input to the current tab. open, handleInput and
 * handleTouch change selectedIndex, call selectTab and activate the tab, while refreshTab makes
 * the tab's content the primary button. The static effects list holds floating text Mobs that
 * every TabScreen updates and paints, and reloadPending asks the next onUpdate to refresh the
 * current tab.
 */
package game8;

public final class TabScreen extends GameScreen {
    /**
     * Read by onUpdate: when a current tab exists, the flag is cleared and that tab is refreshed.
     */
    public static boolean reloadPending;

    public ObjectList tabs = new ObjectList("TabScreen.vecTabs");
    /**
     * Shared floating text effects; addEffect reuses the slots of dead ones.
     */
    private static ObjectList effects;

    public ActionBar currentTab = null;
    private Button backButton;
    // laid out for keys: the right soft key is placed on its slot and keeps its key-mode labels and command
    private boolean keyLayout;
    public byte mode = 0;

    private byte scrollOffset;
    public int selectedIndex = 0;
    public boolean showHint = false;

    public int baseX = 0;

    static {
        Static.regClass(52);
        cinitclone();
    }

    public static void cinitclone() {
        reloadPending = false;
        effects = new ObjectList("TabScreen.vecEff");
    }

    public TabScreen(int baseX, byte variant) {
        int[] tabOrder = new int[]{0, 1, 2, 5, 3, 4};
        this.baseX = baseX;
        this.scrollOffset = 0;
        this.backButton = new Button(Strings.backLabel, 0, this);
        // Back button x for touch mode, derived from the bar width: with barWidth 100 it is baseX
        // + 22 + 39 - 37 + 75 = baseX + 99.
        int buttonX = this.baseX + 22 + (ActionBar.barWidth - 22) / 2 - ActionBar.barWidth / 4 * 3 / 2 + ActionBar.barWidth / 4 * 3;
        if (GameState.touchMode) {
            this.backButton.setPlacement(buttonX, ActionBar.barTop + 7 + 8, ActionBar.buttonSprite, "");
        } else {
            // once a tap puts the game in touch mode, the drawn soft key takes the tap
            Widget.placeButton(this.backButton, 1);
            this.keyLayout = true;
        }

        this.defaultButton = this.backButton;
        this.focusButton = this.backButton;
    }

    public final void open(GameScreen screen) {
        // Key mode starts in the tab list with the tab's content as primary button, while touch
        // mode goes straight into the selected tab; both need a non-empty tab list, since
        // selectTab reads tabs at selectedIndex.
        if (!GameState.touchMode) {
            // opened by keys (the world's menu is built at login, maybe in touch mode): Back goes over the right soft key
            Widget.placeButton(this.backButton, 1);
            this.keyLayout = true;
            this.mode = 0;
            this.selectTab();
            this.refreshTab();
        } else {
            this.mode = 1;
            this.selectTab();
            this.currentTab.activate();
        }

        super.open(screen);
    }

    public final void enter() {
        GameState.uiMode = 2;
    }

    public final void onCommand(int command, int arg) {
        switch (command) {
            case 0:
                // Back: in touch layout it closes the screen and adds a bubble when
                // GameScreen2.pendingMode is 16; in key layout it closes from mode 0 and, from
                // mode 1, returns from the tab to the tab list.
                if (GameState.touchMode && !this.keyLayout) {
                    this.parentScreen.open(this.parentScreen.parentScreen);
                    if (GameScreen2.pendingMode == 16) {
                        GameScreen2.addBubble(16, 1);
                    }
                } else if (this.mode == 0) {
                    this.parentScreen.open(this.parentScreen.parentScreen);
                } else if (this.mode == 1) {
                    this.mode = 0;
                }
            default:
        }
    }

    /**
     * Replaces the tab list; the first tab becomes current only when no tab is set yet.
     */
    public final void setTabs(ObjectList tabs) {
        this.tabs = tabs;
        if (this.currentTab == null && this.tabs.size() > 0) {
            this.currentTab = (ActionBar)this.tabs.get(0);
            this.selectedIndex = 0;
        }

    }

    public final void paint(GfxContext g) {
        int i;
        if (this.parentScreen != null) {
            this.parentScreen.paint(g);
        }

        GameState.drawBackground(g);
        ActionBar.drawBar(g, this.baseX, this.showHint, this.scrollOffset);
        ActionBar.drawTabs(g, this.baseX, this.tabs, this.selectedIndex);
        Cursor.offsetView(g, -Cursor.offsetX + 8, 0);
        super.paint(g);
        if (this.currentTab != null) {
            this.currentTab.paint(g);
            // The back icon is drawn only over tabs of type 2 in touch mode.
            if (this.currentTab.type == 2 && GameState.touchMode) {
                this.backButton.draw(g, this.backButton.posX, this.backButton.posY);
            }
        }

        for(i = 0; i < effects.size(); ++i) {
            Actor effect;
            if ((effect = (Actor)effects.get(i)) != null && !effect.hidden && !effect.dead) {
                effect.paint(g);
            }
        }

    }

    public final void onUpdate() {
        ++ActionBar.animTick;
        int i;
        if (this.parentScreen != null) {
            this.parentScreen.onUpdate();
        }

        // In key layout the back soft key reads Back in the tab list and the alternate label
        // inside a tab; comparing references avoids reassigning the label every frame.
        if (!GameState.touchMode || this.keyLayout) {
            if (this.mode == 0) {
                if (this.backButton.label != Strings.backLabel) {
                    this.backButton.label = Strings.backLabel;
                }
            } else if (this.mode == 1 && this.backButton.label != Strings.altLabel) {
                this.backButton.label = Strings.altLabel;
            }
        }

        if (this.currentTab != null) {
            this.currentTab.onUpdate();
            if (reloadPending) {
                reloadPending = false;
                this.currentTab.refresh();
            }
        }

        for(i = 0; i < effects.size(); ++i) {
            Actor effect;
            if ((effect = (Actor)effects.get(i)) != null && !effect.hidden && !effect.dead) {
                effect.update();
            }
        }

    }

    public final void handleInput() {
        int previous;
        // Mode 0: up and down move the tab index, and keys 0 or 2 enter the tab. A changed index
        // restarts the bar animation, is clamped through Widget.clamp, and then selects, refreshes
        // and activates the new tab.
        if (this.mode == 0) {
            previous = this.selectedIndex;
            if (GameState.isKeyDown(1)) {
                --this.selectedIndex;
                GameState.clearKey(1);
            } else if (GameState.isKeyDown(3)) {
                ++this.selectedIndex;
                GameState.clearKey(3);
            }

            if (GameState.isKeyDown(0) || GameState.isKeyDown(2)) {
                this.mode = 1;
                this.currentTab.activate();
                GameState.clearKey(0);
                GameState.clearKey(2);
            }

            if (previous != this.selectedIndex) {
                ActionBar.animTick = 0;
                this.selectedIndex = Widget.clamp(this.selectedIndex, this.tabs.size() - 1, true);
                this.selectTab();
                this.refreshTab();
                this.currentTab.activate();
            }
        } else {
            if (this.currentTab != null) {
                this.currentTab.handleInput();
            }

            // If the tab's input led back to mode 0, for example through Back in onCommand, the
            // primary button is taken from the tab again.
            if (this.mode == 0) {
                this.refreshTab();
            }
        }

        super.handleInput();
        this.updateFocus();
    }

    public final void handleTouch() {
        // Hit box of the tab column: its top is 36 pixels below the bar top, but a column taller
        // than the bar is centered instead, so tabSize 30, six tabs and barHeight 150 give barTop
        // + 75 - 90 = barTop - 15.
        int left = this.baseX + 22 - ActionBar.tabSize / 2;
        int top;
        if ((top = ActionBar.barTop + 36 - ActionBar.tabSize / 2) + this.tabs.size() * ActionBar.tabSize > ActionBar.barTop + ActionBar.barHeight) {
            top = ActionBar.barTop + ActionBar.barHeight / 2 - this.tabs.size() * ActionBar.tabSize / 2;
        }

        if (GameState.wasClicked(left, top, ActionBar.tabSize, ActionBar.tabSize * this.tabs.size())) {
            int index = (GameState.pointerY - top) / ActionBar.tabSize;
            int count = this.tabs.size();
            // A hit selects the tab under the pointer, consumes the click and sets mode status 1
            // if it is not already active.
            if (index >= 0 && index < count) {
                GameState.pendingClick = false;
                if (index != this.selectedIndex) {
                    this.selectedIndex = index;
                    this.selectTab();
                    this.currentTab.activate();
                }

                if (!GameScreen.isModeActive((byte)1)) {
                    GameScreen.setModeStatus((byte)1);
                }
            }
        }

        if (this.currentTab != null) {
            this.currentTab.handleTouch();
        }

        super.handleTouch();
    }

    public final void selectTab() {
        this.currentTab = (ActionBar)this.tabs.get(this.selectedIndex);
    }

    /**
     * Clears both soft-key buttons, keeps Back as the default and takes the current tab's content
     * as the primary button.
     */
    private void refreshTab() {
        this.primaryButton = null;
        this.secondaryButton = null;
        this.defaultButton = this.backButton;
        if (this.currentTab != null) {
            this.primaryButton = this.currentTab.getContent();
        }

    }

    /**
     * Puts a new Mob into the first dead slot of effects, or appends it when indexOfDead returns
     * the list size.
     */
    public static void addEffect(String text, int x, int y, byte type, SpriteSheet sprite, int color) {
        Mob effect = new Mob(text, x, y, 10, sprite, color);
        int index;
        if ((index = GameScreen2.indexOfDead(effects)) == effects.size()) {
            effects.add(effect);
            return;
        }
        effects.set(effect, index);
    }

    public final void setTabType(byte tabId, ObjectList items) {
        // Adds the items to the first tab whose type equals tabId; tabId must also be a valid
        // index into tabs, so a type at or beyond the tab count is ignored.
        if (tabId < 0 || tabId >= this.tabs.size()) {
            return;
        }

        for(int i = 0; i < this.tabs.size(); ++i) {
            ActionBar tab;
            if ((tab = (ActionBar)this.tabs.get(i)).type == tabId) {
                tab.addTo(items);
                break;
            }
        }

    }

    /**
     * Resets the static state; effects stays null until cinitclone runs again.
     */
    public static void clears() {
        reloadPending = false;
        effects = null;
    }
}
