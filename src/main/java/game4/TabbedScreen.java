/*
 * Screen that shows a column of tabs and hosts the chosen one, passing paint, updates, key input
 * and touch on to it. In mode 0 keys move between tabs, and in mode 1 the current tab takes the
 * keys. Touch devices open straight into mode 1. A static effect list shared by all instances is
 * filled by addEffect, drawn in paint and updated in onCancel; cinitclone creates the list and
 * clears nulls it.
 */
package game4;

public final class TabbedScreen extends NavigableScreen {
    /**
     * The next onCancel call that has a current tab reloads that tab once and clears the flag.
     */
    public static boolean reloadPending = false;
    public ObjectList tabs;
    private static ObjectList effects;
    public ActorBase currentTab;
    private Button backButton;
    public byte mode;
    private byte layoutStyle;
    public int selectedIndex;
    public boolean highlight;
    public int baseX;

    public TabbedScreen(int baseX, byte layout) {
        tabs = new ObjectList("TabScreen.vecTabs");
        currentTab = null;
        mode = 0;
        selectedIndex = 0;
        highlight = false;
        this.baseX = 0;
        int[] tabOrder = new int[6];
        tabOrder[1] = 1;
        tabOrder[2] = 2;
        tabOrder[3] = 5;
        tabOrder[4] = 3;
        tabOrder[5] = 4;
        this.baseX = baseX;
        layoutStyle = 0;
        backButton = new Button(Strings.labelDefault, 0, this);
        // With tabSize 40 this gives baseX+22+9-15+30, which is baseX+46.
        int buttonX = this.baseX + 22 + (ActorBase.tabSize - 22) / 2 - ActorBase.tabSize / 4 * 3 / 2 + ActorBase.tabSize / 4 * 3;
        if (GameState.isTouch) {
            backButton.place(buttonX, ActorBase.tabY + 7 + 8, ActorBase.buttonSprite, "");
        }

        activeButton = backButton;
        fallbackButton = backButton;
    }
    public void openFrom(NavigableScreen previous) {
        if (!GameState.isTouch) {
            mode = 0;
            // selectCurrent reads tabs at selectedIndex, so tabs must be non-empty before the
            // screen opens.
            selectCurrent();
            refreshEntries();
        } else {
            mode = 1;
            selectCurrent();
            currentTab.activate();
        }

        super.openFrom(previous);
    }

    public void setBusy() {
        GameState.screenMode = 2;
    }

    public void onButton(int action, int value) {
        switch (action) {
            case 0:
                // On touch, or in mode 0, the back action leaves the screen; on key devices in
                // mode 1 it only returns focus to the tab list.
                if (GameState.isTouch) {
                    parent.openFrom(parent.parent);
                    if (GameScreen.menuState == 16) {
                        GameScreen.addClick(16, 1);
                    }
                } else if (mode == 0) {
                    parent.openFrom(parent.parent);
                } else if (mode == 1) {
                    mode = 0;
                }
            default:
        }
    }

    public void setTabs(ObjectList newTabs) {
        tabs = newTabs;
        // When a tab is already chosen, the current tab and index are kept even though the list is
        // replaced.
        if (currentTab == null && tabs.size() > 0) {
            currentTab = (ActorBase) tabs.get(0);
            selectedIndex = 0;
        }

    }

    public void paint(ScreenGraphics graphics) {
        if (parent != null) {
            parent.paint(graphics);
        }

        GameState.restoreClip(graphics);
        ActorBase.drawTabFrame(graphics, baseX, highlight, layoutStyle);
        ActorBase.drawTabs(graphics, baseX, tabs, selectedIndex);
        ChatManager.shift(graphics, -ChatManager.scrollX + 8, 0);
        super.paint(graphics);
        if (currentTab != null) {
            currentTab.paint(graphics);
            if (((ActorBase) currentTab).kind == 2 && GameState.isTouch) {
                backButton.draw(graphics, backButton.posX, backButton.posY);
            }
        }

        for (int index = 0; index < effects.size(); ++index) {
            Effect effect;
            // Hidden or expired effects stay in the list but are skipped.
            if ((effect = (Effect) effects.get(index)) != null && !effect.hidden && !effect.expired) {
                effect.draw(graphics);
            }
        }

    }

    public void onCancel() {
        // animTick counts calls since the last tab change, which handleInput resets.
        ActorBase.animTick++;
        if (parent != null) {
            parent.onCancel();
        }

        if (!GameState.isTouch) {
            if (mode == 0) {
                // On key devices the back label follows mode: the default label in mode 0, the
                // alternate one in mode 1.
                if (backButton.label != Strings.labelDefault) {
                    backButton.label = Strings.labelDefault;
                }
            } else if (mode == 1 && backButton.label != Strings.labelAlt) {
                backButton.label = Strings.labelAlt;
            }
        }

        if (currentTab != null) {
            currentTab.update();
            if (reloadPending) {
                reloadPending = false;
                currentTab.reload();
            }
        }

        for (int index = 0; index < effects.size(); ++index) {
            Effect effect;
            if ((effect = (Effect) effects.get(index)) != null && !effect.hidden && !effect.expired) {
                effect.update();
            }
        }

    }

    public void handleInput() {
        int previousIndex;
        if (mode == 0) {
            previousIndex = selectedIndex;
            if (GameState.isKeyPressed(1)) {
                --selectedIndex;
                GameState.consumeKey(1);
            } else if (GameState.isKeyPressed(3)) {
                ++selectedIndex;
                GameState.consumeKey(3);
            }

            // Keys 0 and 2 hand control to the current tab, and both are consumed.
            if (GameState.isKeyPressed(0) || GameState.isKeyPressed(2)) {
                mode = 1;
                currentTab.activate();
                GameState.consumeKey(0);
                GameState.consumeKey(2);
            }

            // The index is clamped only after a key has changed it; then the new tab is selected,
            // given soft buttons and activated.
            if (previousIndex != selectedIndex) {
                ActorBase.animTick = 0;
                selectedIndex = Widget.clamp(selectedIndex, tabs.size() - 1, true);
                selectCurrent();
                refreshEntries();
                currentTab.activate();
            }
        } else {
            if (currentTab != null) {
                currentTab.handleInput();
            }

            // The tab's input can set mode back to 0 through onButton, and the soft buttons are
            // then rebuilt for the tab list.
            if (mode == 0) {
                refreshEntries();
            }
        }

        super.handleInput();
        refreshLayout();
    }

    public void handleTouch() {
        int left = baseX + 22 - ActorBase.rowHeight / 2;
        int top;
        // The column starts 36 below tabY unless it would run past tabY+tabAreaWidth, in which
        // case it is centered in that height. With rowHeight 30, five tabs, tabY 0 and
        // tabAreaWidth 160, 21+150 exceeds 160, so top becomes 80-75=5.
        if ((top = ActorBase.tabY + 36 - ActorBase.rowHeight / 2) + tabs.size() * ActorBase.rowHeight > ActorBase.tabY + ActorBase.tabAreaWidth) {
            top = ActorBase.tabY + ActorBase.tabAreaWidth / 2 - tabs.size() * ActorBase.rowHeight / 2;
        }

        if (GameState.pointerIn(left, top, ActorBase.rowHeight, ActorBase.rowHeight * tabs.size())) {
            int row = (GameState.pointerY - top) / ActorBase.rowHeight;
            int count = tabs.size();
            if (row >= 0 && row < count) {
                GameState.inputHandled = false;
                if (row != selectedIndex) {
                    selectedIndex = row;
                    selectCurrent();
                    currentTab.activate();
                }

                // The first tap on a tab sets state flag 1.
                if (!NavigableScreen.isStateFlagSet((byte) 1)) {
                    NavigableScreen.setStateFlag((byte) 1);
                }
            }
        }

        if (currentTab != null) {
            currentTab.handleTouch();
        }

        super.handleTouch();
    }

    public void selectCurrent() {
        currentTab = (ActorBase) tabs.get(selectedIndex);
    }

    private void refreshEntries() {
        // Soft buttons are rebuilt from scratch: back stays active and the tab's panel supplies
        // the primary button.
        primaryButton = null;
        secondaryButton = null;
        activeButton = backButton;
        if (currentTab != null) {
            primaryButton = currentTab.buildPanel();
        }

    }

    public static void addEffect(String text, int x, int y, byte kind, TileStrip icon, int value) {
        FloatingEffect effect = new FloatingEffect(text, x, y, 10, icon, value);
        int slot;
        // A free slot found by indexOfFree is reused; a result equal to the size means there is
        // none, so the effect is appended.
        if ((slot = GameScreen.indexOfFree(effects)) == effects.size()) {
            effects.add(effect);
        } else {
            effects.set(effect, slot);
        }

    }

    public void applyToTab(byte tabId, ObjectList items) {
        // tabId is checked against the tab count, but tabs are matched by their own tabId, not by
        // position.
        if (tabId >= 0 && tabId < tabs.size()) {
            for (int index = 0; index < tabs.size(); ++index) {
                ActorBase tab;
                if ((tab = (ActorBase) tabs.get(index)).tabId == tabId) {
                    tab.fillItems(items);
                    break;
                }
            }

        }
    }

    static {
        Static.regClass(52);
        TabbedScreen.cinitclone();
    }

    public static void cinitclone() {
        reloadPending = false;
        // clears sets this list to null, so cinitclone must run again before paint or onCancel use
        // it.
        effects = new ObjectList("TabScreen.vecEff");
    }

    public static void clears() {
        reloadPending = false;
        effects = null;
    }
}
