/*
 * Shows a column of Anchor tabs and the content of the selected one, with floating effects drawn
 * on top. In mode 0 keys move between tabs; pressing select enters mode 1, where input goes to the
 * tab until the back action returns to mode 0. selectedIndex and selectedTab must stay in step, so
 * every index change is followed by selectTab. onLeave updates the tab and effects and paint draws
 * them; effects is a static list shared by all instances, reset through cinitclone and clears.
 */
package game11;

public final class TabScreen extends BaseScreen2 {
  public ObjectList tabs = new ObjectList("TabScreen.vecTabs");
  public Anchor selectedTab = null;
  public static boolean refreshPending;
  private Button tabButton;
  public int selectedIndex = 0;
  private byte tabKind;
  private static ObjectList effects;
  public boolean highlighted = false;
  public byte mode = 0;
  public int baseY = 0;

  public TabScreen(int baseY, byte kind) {
    int[] order = new int[6];
    order[1] = 1;
    order[2] = 2;
    order[3] = 5;
    order[4] = 3;
    order[5] = 4;
    this.baseY = baseY;
    this.tabKind = 0;
    this.tabButton = new Button(Strings.backLabel, 0, this);
    // Horizontal position of the touch back button, built from baseY and Anchor.itemWidth; with
    // itemWidth 40 it is baseY + 22 + 9 - 15 + 30, that is baseY + 46.
    int tabX = this.baseY + 22 + (Anchor.itemWidth - 22) / 2 - Anchor.itemWidth / 4 * 3 / 2 + Anchor.itemWidth / 4 * 3;
    if (GameState.touch) {
      this.tabButton.setLayout(tabX, Anchor.listTop + 7 + 8, Anchor.labelX, "");
    }
    this.defaultControl = this.tabButton;
    this.focusControl = this.defaultControl;
  }

  /**
   * Keyboard entry starts in tab selection mode and sets the controls from the tab; touch entry
   * goes straight to the tab content.
   */
  public final void enterFrom(BaseScreen2 previous) {
    if (!GameState.touch) {
      this.mode = 0;
      this.selectTab();
      this.refreshTabContent();
    } else {
      this.mode = 1;
      this.selectTab();
      this.selectedTab.refresh();
    }
    super.enterFrom(previous);
  }

  public final void setGameMode() {
    GameState.gameMode = 2;
  }

  public final void handleAction(int action, int arg) {
    switch (action) {
    case 0:
      // Back on touch always returns to the parent's parent screen and, when the round state is
      // 16, queues command 16; on keys it leaves only from mode 0 and otherwise just returns to
      // tab selection.
      if (GameState.touch) {
        this.parent.enterFrom(this.parent.parent);
        if (GameScreen.roundState == 16) {
          GameScreen.queueCommand(16, 1);
        }
      } else if (this.mode == 0) {
        this.parent.enterFrom(this.parent.parent);
      } else if (this.mode == 1) {
        this.mode = 0;
      }
    }
  }

  public final void setTabs(ObjectList v) {
    this.tabs = v;
    // The first tab is auto-selected only when nothing is selected yet; a later call keeps the old
    // selectedTab and index.
    if (this.selectedTab == null && this.tabs.size() > 0) {
      this.selectedTab = (Anchor) this.tabs.get(0);
      this.selectedIndex = 0;
    }
  }

  public final void paint(Painter g) {
    if (this.parent != null) {
      this.parent.paint(g);
    }
    GameState.drawHud(g);
    Anchor.drawTabRow(g, this.baseY, this.highlighted, this.tabKind);
    Anchor.drawTabList(g, this.baseY, this.tabs, this.selectedIndex);
    // Shifts the drawing origin by 8 minus the current offset before the base class and tab
    // content draw.
    Colors.applyOffset(g, 8 - Colors.offsetX, 0);
    super.paint(g);
    Actor u;
    if (this.selectedTab != null) {
      this.selectedTab.draw(g);
      // On touch, the back button is drawn only over tabs of kind 2.
      if (this.selectedTab.kind == 2 && GameState.touch) {
        this.tabButton.renderAt(g, this.tabButton.posX, this.tabButton.posY);
      }
    }
    // Hidden or finished effects stay in the list but are skipped here and in onLeave.
    for (int i = 0; i < effects.size(); ++i) {
      if ((u = (Actor) effects.get(i)) != null && !u.hidden && !u.finished) {
        u.render(g);
      }
    }
  }

  public final void onLeave() {
    ++Anchor.frameCount;
    if (this.parent != null) {
      this.parent.onLeave();
    }
    // Without touch the back button reads back in mode 0 and close in mode 1; the reference
    // comparison skips assigning an unchanged label.
    if (!GameState.touch) {
      if (this.mode == 0) {
        if (this.tabButton.text != Strings.backLabel) {
          this.tabButton.text = Strings.backLabel;
        }
      } else if (this.mode == 1 && this.tabButton.text != Strings.closeLabel) {
        this.tabButton.text = Strings.closeLabel;
      }
    }
    Actor u;
    if (this.selectedTab != null) {
      this.selectedTab.update();
      // refreshPending is a static one-shot flag: the first update after it is set reloads the
      // selected tab and clears it.
      if (refreshPending) {
        refreshPending = false;
        this.selectedTab.reload();
      }
    }
    for (int i = 0; i < effects.size(); ++i) {
      if ((u = (Actor) effects.get(i)) != null && !u.hidden && !u.finished) {
        u.update();
      }
    }
  }

  public final void handleInput() {
    if (this.mode == 0) {
      int prev = this.selectedIndex;
      if (GameState.isPressed(1)) {
        --this.selectedIndex;
        GameState.consume(1);
      } else if (GameState.isPressed(3)) {
        ++this.selectedIndex;
        GameState.consume(3);
      }
      // Keys 0 or 2 open the current tab's content in mode 1, and both are consumed at once.
      if (GameState.isPressed(0) || GameState.isPressed(2)) {
        this.mode = 1;
        this.selectedTab.refresh();
        GameState.consume(0);
        GameState.consume(2);
      }
      // On a tab change the index goes through BaseHandler.clamp with the last tab index before
      // selectTab reads it, and the animation counter restarts at 0.
      if (prev != this.selectedIndex) {
        Anchor.frameCount = 0;
        this.selectedIndex = BaseHandler.clamp(this.selectedIndex, this.tabs.size() - 1, true);
        this.selectTab();
        this.refreshTabContent();
        this.selectedTab.refresh();
      }
    } else {
      if (this.selectedTab != null) {
        this.selectedTab.handleInput();
      }
      // The tab's own input may switch mode back to 0 through the back action, and the controls
      // are then reset to the tab list.
      if (this.mode == 0) {
        this.refreshTabContent();
      }
    }
    super.handleInput();
    this.endFrame();
  }

  public final void handleTouch() {
    // Tabs are hit-tested as a column one item wide starting at the first tab position; if it
    // would run past the list area it is centred vertically instead. With listTop 40, listHeight
    // 200, itemHeight 30 and 7 tabs, 61 + 210 exceeds 240, so the top becomes 40 + 100 - 105 = 35.
    int tabTouchX = this.baseY + 22 - Anchor.itemHeight / 2;
    int tabTouchY = Anchor.listTop + 36 - Anchor.itemHeight / 2;
    if (tabTouchY + this.tabs.size() * Anchor.itemHeight > Anchor.listTop + Anchor.listHeight) {
      tabTouchY = Anchor.listTop + Anchor.listHeight / 2 - this.tabs.size() * Anchor.itemHeight / 2;
    }
    if (GameState.isInside(tabTouchX, tabTouchY, Anchor.itemHeight, Anchor.itemHeight * this.tabs.size())) {
      // A touch at pointerY 100 with top 35 and itemHeight 30 selects tab (100 - 35) / 30 = 2.
      int touchIndex = (GameState.pointerY - tabTouchY) / Anchor.itemHeight;
      int count = this.tabs.size();
      if (touchIndex >= 0 && touchIndex < count) {
        GameState.handled = false;
        if (touchIndex != this.selectedIndex) {
          this.selectedIndex = touchIndex;
          this.selectTab();
          this.selectedTab.refresh();
        }
        if (!BaseScreen2.isModeFlagSet((byte) 1)) {
          BaseScreen2.setModeFlag((byte) 1);
        }
      }
    }
    if (this.selectedTab != null) {
      this.selectedTab.handleTouch();
    }
    super.handleTouch();
  }

  public final void selectTab() {
    this.selectedTab = (Anchor) this.tabs.get(this.selectedIndex);
  }

  /**
   * The tab button stays the default control, and the primary control becomes the tab's content,
   * or null without a tab.
   */
  private void refreshTabContent() {
    this.secondaryControl = null;
    this.primaryControl = null;
    this.defaultControl = this.tabButton;
    if (this.selectedTab != null) {
      this.primaryControl = this.selectedTab.getContent();
    }
  }

  /**
   * Uses the slot findFreeSlot returns, appending when that slot equals the list size; effects
   * must have been created by cinitclone.
   */
  public static void addEffect(String src, int x, int y, byte effect, SpriteSheet img, int n) {
    FloatingEffect eff = new FloatingEffect(src, x, y, 10, img, n);
    int slot;
    if ((slot = GameScreen.findFreeSlot(TabScreen.effects)) == effects.size()) {
      effects.add(eff);
    } else {
      effects.set(eff, slot);
    }
  }

  public final void updateTabItems(byte tabId, ObjectList v) {
    // tabId is checked against the number of tabs but matched against kindId, and only the first
    // matching tab is filled.
    if (tabId >= 0 && tabId < this.tabs.size()) {
      for (int j = 0; j < this.tabs.size(); ++j) {
        Anchor t = (Anchor) this.tabs.get(j);
        if (t.kindId == tabId) {
          t.fillItems(v);
          return;
        }
      }
    }
  }

  static {
    Static.regClass(52);
    cinitclone();
  }

  /**
   * Creates the static effects list that paint, onLeave and addEffect use; clears sets it to null,
   * so those calls need cinitclone to run again afterwards.
   */
  public static void cinitclone() {
    TabScreen.refreshPending = false;
    TabScreen.effects = new ObjectList("TabScreen.vecEff");
  }

  public static void clears() {
    TabScreen.refreshPending = false;
    TabScreen.effects = null;
  }
}
