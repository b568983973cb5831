/*
 * Draws a column of tabs over the parent screen and forwards update, tick, touch and drawing to
 * the current tab. tabMode 0 gives the column focus, so arrow keys change tabs; tabMode 1 passes
 * ticks to the tab, and action 0 goes back from 1 to 0 or leaves the screen from 0. A static
 * effect list, filled by addEffect, is updated and drawn after the tab each frame. The static
 * tabSwitched flag makes the next onUpdate call select() on the current tab once.
 */
package game9;

public final class SkillTabScreen extends BaseScreen {
	public static boolean tabSwitched;
	public ObjectList tabs;
	private static ObjectList effects;
	public Colors currentTab;
	private Widget tabButton;
	public byte tabMode;
	private byte tabState;
	public int selectedIndex;
	public boolean dirtyFlag;
	public int anchorX;

	static {
		Static.regClass(52);
		cinitclone();
	}

	public static void cinitclone() {
		tabSwitched = false;
		effects = new ObjectList("TabScreen.vecEff");
	}

	public SkillTabScreen(int x, byte state) {
		tabs = new ObjectList("TabScreen.vecTabs");
		currentTab = null;
		tabMode = 0;
		selectedIndex = 0;
		dirtyFlag = false;
		anchorX = 0;
		int[] anArray = new int[6];
		anArray[1] = 1;
		anArray[2] = 2;
		anArray[3] = 5;
		anArray[4] = 3;
		anArray[5] = 4;
		anchorX = x;
		tabState = 0;
		tabButton = new Widget(Strings.backLabel, 0, this);
		x = anchorX + 20 + 2 + (Colors.tabHeight - 22) / 2 - 
				Colors.tabHeight / 4 * 3 / 2 + Colors.tabHeight / 4 * 3;
		if (GameState.touchMode) {
			tabButton.setPlacement(x, Colors.tabTop + 7 + 8, 
					Colors.panelSprite, "");
		}
		defaultWidget = tabButton;
		focusWidget = tabButton;
	}

	/**
	 * Needs tabs to be non-empty, since selectTab reads tabs.get(selectedIndex). Touch mode starts
	 * inside the tab and activates it instead of building the soft-key menu.
	 */
	public final void enterFrom(BaseScreen a) {
		if (!GameState.touchMode) {
			tabMode = 0;
			selectTab();
			refreshTab();
		} else {
			tabMode = 1;
			selectTab();
			currentTab.activate();
		}
		super.enterFrom(a);
	}

	public final void setActiveMode() {
		GameState.screenMode = 2;
	}

	public final void handleAction(int action, int param) {
		switch (action) {
			case 0:
				if (GameState.touchMode) {
					// In touch mode, back always leaves the screen, whatever the tabMode.
					parentScreen.enterFrom(parentScreen.parentScreen);
					if (GameScreen.phase == 16) {
						GameScreen.issueCommand(16, 1);
					}
				} else if (tabMode == 0) {
					parentScreen.enterFrom(parentScreen.parentScreen);
				} else if (tabMode == 1) {
					tabMode = 0;
				}
		}
	}

	/**
	 * Only the first assignment picks tab 0. A tab that is already current stays current even if
	 * it is missing from the new list.
	 */
	public final void setTabs(ObjectList elements) {
		tabs = elements;
		if (currentTab == null && tabs.size() > 0) {
			currentTab = (Colors) tabs.get(0);
			selectedIndex = 0;
		}
	}

	public final void drawScreen(Painter g) {
		if (parentScreen != null) {
			parentScreen.drawScreen(g);
		}
		GameState.drawBackground(g);
		Colors.drawTabHeader(g, anchorX, dirtyFlag, tabState);
		Colors.drawTabList(g, anchorX, tabs, selectedIndex);
		GameState2.shift(g, -GameState2.cameraX + 8, 0);
		super.drawScreen(g);
		if (currentTab != null) {
			currentTab.draw(g);
			// The back button is drawn only over tabs of kind 2 in touch mode.
			if (((Colors) currentTab).tabKind == 2 && GameState.touchMode) {
				tabButton.draw(g, tabButton.x, tabButton.y);
			}
		}
		for (int offset = 0; offset < effects.size(); ++offset) {
			Actor2 effect;
			if ((effect = (Actor2) effects.get(offset)) == null || effect.hidden || 
					effect.removed) continue;
			effect.draw(g);
		}
	}

	public final void onUpdate() {
		++Colors.animTick;
		if (parentScreen != null) {
			parentScreen.onUpdate();
		}
		if (!GameState.touchMode) {
			if (tabMode == 0) {
				// The label is compared by reference, so it is reassigned only when a different
				// string object is set.
				if (tabButton.text != Strings.backLabel) {
					tabButton.text = Strings.backLabel;
				}
			} else if (tabMode == 1 && tabButton.text != Strings.cancelLabel) {
				tabButton.text = Strings.cancelLabel;
			}
		}
		if (currentTab != null) {
			currentTab.update();
			if (SkillTabScreen.tabSwitched) {
				SkillTabScreen.tabSwitched = false;
				currentTab.select();
			}
		}
		for (int offset = 0; offset < SkillTabScreen.effects.size(); ++offset) {
			Actor2 effect;
			if ((effect = (Actor2) SkillTabScreen.effects.get(offset)) == null || 
					effect.hidden || effect.removed) continue;
			effect.update();
		}
	}

	public final void tickScreen() {
		// In mode 0, keys 1 and 3 move the index, and keys 0 or 2 enter mode 1. A change resets
		// animTick, clamps the index to the tab count, and rebuilds the soft-key menu for the new
		// tab.
		if (tabMode == 0) {
			int previous = selectedIndex;
			if (GameState.isKeyDown(1)) {
				--selectedIndex;
				GameState.consumeKey(1);
			} else if (GameState.isKeyDown(3)) {
				++selectedIndex;
				GameState.consumeKey(3);
			}
			if (GameState.isKeyDown(0) || GameState.isKeyDown(2)) {
				tabMode = 1;
				currentTab.activate();
				GameState.consumeKey(0);
				GameState.consumeKey(2);
			}
			if (previous != selectedIndex) {
				Colors.animTick = 0;
				selectedIndex = BaseHandler.clamp(selectedIndex, 
						tabs.size() - 1, true);
				selectTab();
				refreshTab();
				currentTab.activate();
			}
		} else {
			if (currentTab != null) {
				currentTab.tick();
			}
			// If the tab's tick brought tabMode back to 0, the column's soft-key menu is rebuilt.
			if (tabMode == 0) {
				refreshTab();
			}
		}
		super.tickScreen();
		flushInput();
	}

	/**
	 * The column is tabWidth wide and starts at anchorX + 22 - tabWidth / 2. With tabTop 0,
	 * tabWidth 40, listHeight 200 and 5 tabs, the start y of 16 would end at 216, past 200, so it
	 * becomes 100 - 100 = 0.
	 */
	public final void handleTouch() {
		int menuX = anchorX + 20 + 2 - Colors.tabWidth / 2;
		int menuY;
		// center the tab column when it does not fit below the top offset
		if ((menuY = Colors.tabTop + 36 - Colors.tabWidth / 2) + tabs.size() * 
				Colors.tabWidth > Colors.tabTop + Colors.listHeight) {
			menuY = Colors.tabTop + Colors.listHeight / 2 - tabs.size() * 
					Colors.tabWidth / 2;
		}
		if (GameState.contains(menuX, menuY, Colors.tabWidth, Colors.tabWidth * 
				tabs.size())) {
			// The row comes from the pointer's distance below the column top, divided by the tab
			// height.
			int index = (GameState.pointerY - menuY) / Colors.tabWidth;
			int count = tabs.size();
			if (index >= 0 && index < count) {
				GameState.pointerConsumed = false;
				if (index != selectedIndex) {
					selectedIndex = index;
					selectTab();
					currentTab.activate();
				}
				if (!BaseScreen.isStateCode((byte) 1)) {
					BaseScreen.setStateCode((byte) 1);
				}
			}
		}
		if (currentTab != null) {
			currentTab.handleTouch();
		}
		super.handleTouch();
	}

	public final void selectTab() {
		currentTab = (Colors) tabs.get(selectedIndex);
	}

	/**
	 * Clears both soft keys, makes back the default, and asks the current tab for the primary
	 * menu.
	 */
	private void refreshTab() {
		primaryWidget = null;
		secondaryWidget = null;
		defaultWidget = tabButton;
		if (currentTab != null) {
			primaryWidget = currentTab.createMenu();
		}
	}

	public static void addEffect(String text, int x, int y, byte color, 
			Sprite sprite, int duration) {
		int slot = 0;
		FloatingEffect effect = new FloatingEffect(text, x, y, 10, sprite, 
				duration);
		// When findFreeSlot returns the list size, the effect is appended; otherwise it replaces
		// the entry at that index.
		if ((slot = GameScreen.findFreeSlot(SkillTabScreen.effects)) == 
				SkillTabScreen.effects.size()) {
			SkillTabScreen.effects.add(effect);
		} else {
			SkillTabScreen.effects.set(effect, slot);
		}
	}

	public final void refreshTabsByType(byte targetType, ObjectList items) {
		// The type is checked against the tab count, and then only the first tab whose tabType
		// matches gets the items.
		if (targetType < 0 || targetType >= tabs.size()) {
			return;
		}
		for (int i = 0; i < tabs.size(); ++i) {
			Colors tab;
			if ((tab = (Colors) tabs.get(i)).tabType != 
					targetType) continue;
			tab.setItems(items);
			break;
		}
	}

	public static void clears() {
		tabSwitched = false;
		// effects stays null until cinitclone recreates it.
		effects = null;
	}
}
