/*
 * Hosts a column of tab Components and one shared, static list of Actor3 effects. With keys, mode
 * 0 moves among tabs and mode 1 passes input to the active tab; the title button's action returns
 * to mode 0 or leaves the screen. Touch input selects a tab by pointer row and always forwards to
 * the active tab. render draws the parent, the tab chrome, the active tab and then the effects.
 * onClose updates the title text, the active tab and the effects. The effects list is created in
 * cinitclone and set to null by clears, and addEffect reuses free slots in it.
 */
package game10;

public final class TabScreen extends MenuScreen2 {
    public static boolean isTransitioning;
    public ObjectList tabs = new ObjectList("TabScreen.vecTabs");
    private static ObjectList effects;

    public Component activeTab = null;
    private MenuButton titleButton;
    public byte mode = 0;

    private byte tabIndex;
    public int selectedTab = 0;

    public boolean showFlag = false;
    public int originX = 0;

    static {
        Static.regClass(52);
        cinitclone();
    }

    public static void cinitclone() {
        // Recreates the shared effects list. render, onClose and addEffect all need it to be
        // non-null.
        isTransitioning = false;
        effects = new ObjectList("TabScreen.vecEff");
    }

    public TabScreen(int originX, byte tabIndex) {
        int[] tabOrder = new int[6];
        tabOrder[1] = 1;
        tabOrder[2] = 2;
        tabOrder[3] = 5;
        tabOrder[4] = 3;
        tabOrder[5] = 4;
        this.originX = originX;
        this.tabIndex = 0;
        this.titleButton = new MenuButton(Strings.selectLabel, 0, this);
        // For example, with panelWidth 200: (200-22)/2 = 89 and 200/4*3/2 = 75, so centerX is
        // originX+36 and buttonX is originX+186.
        int centerX = this.originX + 22 + (Component.panelWidth - 22) / 2 - Component.panelWidth / 4 * 3 / 2;
        int buttonX = centerX + Component.panelWidth / 4 * 3;
        if (GameState2.touchMode) {
            this.titleButton.setBounds(buttonX, Component.originY + 7 + 8, Component.buttonSprite, "");
        }
        this.defaultFocus = this.titleButton;
        this.initialFocus = this.titleButton;
    }

    public final void enter(MenuScreen2 parent) {
        // selectTab reads tabs at selectedTab, so tabs must already hold at least one entry before
        // enter.
        if (!GameState2.touchMode) {
            this.mode = 0;
            selectTab(); 
            updateFocus();
        } else {
            this.mode = 1;
            selectTab();
            this.activeTab.resetState();
        }
        super.enter(parent);
    }

    public final void requestRedraw() {
        GameState2.nextMode = 2;
    }

    public final void onAction(int key, int slot) {
        switch (key) {
            case 0:
                if (GameState2.touchMode) {
                    // In touch mode the action always leaves to the parent's parent and re-queues
                    // request 16 when it is pending.
                    this.parent.enter(this.parent.parent);
                    if (GameScreen.requestCode == 16) {
                        GameScreen.queueRequest(16, 1);
                    }
                    return;
                }
                // With keys, mode 0 leaves the screen and mode 1 only drops back to tab
                // navigation.
                if (this.mode == 0) {
                    this.parent.enter(this.parent.parent);
                } else if (this.mode == 1) {
                    this.mode = 0;
                }
                break;
        }
    }

    public final void setTabs(ObjectList components) {
        this.tabs = components;
        // An existing activeTab is kept even if the new list lacks it. Selection resets to 0 only
        // when nothing is active yet.
        if (this.activeTab == null && this.tabs.size() > 0) {
            this.activeTab = (Component) this.tabs.get(0);
            this.selectedTab = 0;
        }
    }

    public final void render(Painter g) {
        if (parent != null) {
            parent.render(g);
        }
        GameState2.render(g);
        // Draw order: parent, header, tab column, chat icon, base menu, active tab, then effects
        // on top.
        Component.drawTabHeader(g, this.originX, this.showFlag, this.tabIndex);
        Component.drawTabs(g, this.originX, this.tabs, this.selectedTab);
        
        ChatPanel2.drawIcon(g, -ChatPanel2.offset + 8, 0);

        super.render(g);

        if (this.activeTab != null) {
            this.activeTab.render(g);
            // The touch title button is drawn only while the active tab reports mode 2.
            if (this.activeTab.mode == 2 && GameState2.touchMode) {
                this.titleButton.drawAt(g, this.titleButton.x, this.titleButton.y);
            }
        }

        for (int i = 0; i < effects.size(); i++) {
            Actor3 message = (Actor3) effects.get(i);
            if (message != null && !message.hidden && !message.finished) {
                message.draw(g);
            }
        }
    }

    public final void onClose() {
        // The counter grows on every call, and handleInput sets it back to 0 when the tab changes.
        Component.scrollCounter++;

        if (this.parent != null) {
            this.parent.onClose();
        }
        if (!GameState2.touchMode) {
            if (this.mode == 0) {
                // The strings are compared by reference. The label reads select in mode 0 and
                // close in mode 1, in key mode only.
                if (this.titleButton.text != Strings.selectLabel) {
                    this.titleButton.text = Strings.selectLabel;
                }
            } else if (this.mode == 1 && this.titleButton.text != Strings.closeLabel) {
                this.titleButton.text = Strings.closeLabel;
            }
        }

        if (this.activeTab != null) {
            this.activeTab.onClose();
            // isTransitioning acts once: the first onClose after it is set reloads the active tab
            // and clears it.
            if (isTransitioning) {
                isTransitioning = false;
                this.activeTab.reload();
            }
        }

        // Finished effects are skipped, not removed. addEffect later reuses their slots.
        for (int i = 0; i < effects.size(); i++) {
            Actor3 effect = (Actor3) effects.get(i);
            if (effect != null && !effect.hidden && !effect.finished) {
                effect.update();
            }
        }
    }

    public final void handleInput() {
        if (this.mode == 0) {
            int prev = this.selectedTab;
            // Key 1 moves up and key 3 moves down. Each key is consumed so it is not handled
            // twice.
            if (GameState2.wasPressed(1)) {
                this.selectedTab--;
                GameState2.consumeKey(1);
            } else if (GameState2.wasPressed(3)) {
                this.selectedTab++;
                GameState2.consumeKey(3);
            }

            // Key 0 or 2 enters the active tab: mode 1 with the tab's state reset.
            if (GameState2.wasPressed(0) || GameState2.wasPressed(2)) {
                this.mode = 1;
                this.activeTab.resetState();
                GameState2.consumeKey(0);
                GameState2.consumeKey(2);
            }

            if (prev != this.selectedTab) {
                Component.scrollCounter = 0;
                // The index is kept within 0..size-1 by Assets.clamp before the new tab is
                // selected.
                this.selectedTab = Assets.clamp(this.selectedTab, this.tabs.size() - 1, true);
                selectTab();
                updateFocus();
                this.activeTab.resetState();
            }
        } else {
            if (this.activeTab != null) {
                this.activeTab.handleInput();
            }
            // If handling the tab's input put this screen back into mode 0, focus is rebuilt for
            // navigation.
            if (this.mode == 0) {
                updateFocus();
            }
        }
        super.handleInput();
        finishInput();
    }

    public final void handleTouch() {
        // Tabs are hit-tested as a column ITEM_HEIGHT wide, with rows ITEM_HEIGHT apart, starting
        // half an item above originY+36 and centred on originX+22.
        int tabY = Component.originY + 36 - Component.ITEM_HEIGHT / 2;
        int tabX = this.originX + 22 - Component.ITEM_HEIGHT / 2;
        
        // center the tab column when it does not fit below the header
        if (tabY + this.tabs.size() * Component.ITEM_HEIGHT > Component.originY + Component.tabWidth) {
            // For example, with ITEM_HEIGHT 30, tabWidth 200 and 6 tabs: 36-15+180 = 201 exceeds
            // 200, so tabY becomes originY+100-90 = originY+10.
            tabY = Component.originY + Component.tabWidth / 2 - this.tabs.size() * Component.ITEM_HEIGHT / 2;
        }

        if (GameState2.inRegion(tabX, tabY, Component.ITEM_HEIGHT, Component.ITEM_HEIGHT * this.tabs.size())) {
            // The row under the pointer becomes the tab index. Changing tabs resets the new tab,
            // and the tab is switched to state 1.
            int selectedTab = (GameState2.pointerY - tabY) / Component.ITEM_HEIGHT;
            int tabCount = this.tabs.size();
            if (selectedTab >= 0 && selectedTab < tabCount) {
                GameState2.inputConsumed = false;
                if (selectedTab != this.selectedTab) {
                    this.selectedTab = selectedTab;
                    selectTab();
                    this.activeTab.resetState();
                }
                if (!MenuScreen2.isStateActive((byte) 1)) {
                    MenuScreen2.setStateValue((byte) 1);
                }
            }
        }

        if (this.activeTab != null) {
            this.activeTab.handleTouch();
        }
        super.handleTouch();
    }

    public final void selectTab() {
        // Assumes selectedTab is a valid index into tabs.
        this.activeTab = (Component) this.tabs.get(this.selectedTab);
    }

    private void updateFocus() {
        this.leftFocus = null;
        this.rightFocus = null;
        // The title button is the default focus. Left focus comes from the active tab when one
        // exists.
        this.defaultFocus = this.titleButton;
        if (this.activeTab != null) {
            this.leftFocus = this.activeTab.getFocus();
        }
    }

    public static void addEffect(String msg, int x, int y, byte type, SpriteSheet sprite, int duration) {
        // The type argument is not passed on. Each Message takes the text, position, sprite and
        // duration, plus a fixed 10.
        Message message = new Message(msg, x, y, 10, sprite, duration);
        // A new effect takes the free slot GameScreen reports, or goes at the end.
        int index = GameScreen.firstActiveIndex(effects);
        if (index == effects.size()) {
            effects.add(message);
        } else {
            effects.set(message, index);
        }
    }

    public final void refreshTab(byte tabId, ObjectList components) {
        // The id is first bounded by the tab count. Then the first tab whose tabId matches
        // receives the items, and no match changes nothing.
        if (tabId < 0 || tabId >= this.tabs.size()) {
            return;
        }
        for (int i = 0; i < this.tabs.size(); i++) {
            Component tab = (Component) this.tabs.get(i);
            if (tab.tabId == tabId) {
                tab.setItems(components);
                return;
            }
        }
    }

    public static void clears() {
        isTransitioning = false;
        // After this, effects stays null until cinitclone runs again.
        effects = null;
    }
}
