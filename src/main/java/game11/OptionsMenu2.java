/*
 * Slide-in side menu kept as one lazily created instance. initMenu() builds a button for each
 * allowed row of menuEntries, then registers itself with the engine. updateMenu() slides the panel
 * in or out through scrollOffset, and a DragScroller moves the list vertically. A pointer release
 * or the select key presses a button, and the button's id comes back to handleCommand, which opens
 * the matching player menu.
 */
package game11;

public final class OptionsMenu2 extends ListState {
	private static OptionsMenu2 instance;
	public static SpriteSheet[] sprites;
	public static ImageLoader tileImage;
	public static ImageLoader arrowImage;
	private DragScroller scroller;
	private boolean closing = false;
	private int scrollSpeed = 10;
	/**
	 * Horizontal slide: starts at -40 and rises by scrollSpeed to 0; while closing it falls until
	 * below -itemWidth.
	 */
	private int scrollOffset;
	/**
	 * Each row is {command id, sprite index}, in display order.
	 */
	private static int[][] menuEntries;
	/**
	 * Two colour pairs, chosen by arrowFrame << 1: pair 0 when fully open, pair 1 while sliding.
	 */
	private int[] borderColors = {
		-7387904, -1, -1, -5360
	};

	public static OptionsMenu2 getInstance() {
		if (instance == null) {
			instance = new OptionsMenu2();
		}
		return instance;
	}

	public final void initMenu() {
		resetList();
		closing = false;
		backButton = new Button("", -1, this);
		// Focus starts on the first item only when key navigation is active; -1 means nothing is
		// highlighted.
		if (Engine.isMenuActive()) {
			focusIndex = 0;
		} else {
			focusIndex = -1;
		}
		items = new ObjectList();
		for (int i = 0; i < menuEntries.length; i++) {
			// Ids 0–5, 7, 8, 9, 11, 12 and 13 always show; id 6 needs a non-empty Player.entries,
			// and id 10 needs GameScreen's extraPanel.
			if (menuEntries[i][0] <= 5 || menuEntries[i][0] == 6 && Player.entries.size() > 0 || menuEntries[i][0] == 7 || menuEntries[i][0] == 8 || menuEntries[i][0] == 9 || menuEntries[i][0] == 12 || menuEntries[i][0] == 11 || menuEntries[i][0] == 10 && GameScreen.instance.extraPanel != null || menuEntries[i][0] == 13) {
				int j = menuEntries[i][0];
				// Ids outside Strings.menuNames fall back to the default name.
				Button f = new Button(j >= 0 && j < Strings.menuNames.length ? Strings.menuNames[j] : Strings.defaultName, menuEntries[i][0], this);
				f.setSprite(sprites[menuEntries[i][1]]);
				items.add(f);
			}
		}

		// itemWidth is the panel's width and also the step between background tiles; itemHeight is
		// each row's height.
		itemWidth = 60;
		scrollOffset = -40;
		itemHeight = 50;
		left = 0;
		if (Engine.largeScreen) {
			left = 30;
		}
		top = 0;
		// Maximum scroll is the list height minus the screen height, e.g. 11 rows × 50 = 550 on a
		// 320 px screen gives 230.
		scroller = new DragScroller(left, top, itemHeight, Screen.height, 0, 0, items.size() * itemHeight - Screen.height, true);
		refreshLayout();
		visible = true;
		Engine.setMenu(getInstance());
		exitButton = backButton;
	}

	/**
	 * i is the pressed button's id: -1 (back) starts the slide-out, 0 and 3 open a two-entry
	 * dialog, and the others press one player menu.
	 */
	public final void handleCommand(int i, int j) {
		switch (i) {
			case -1:
				closing = true;
				break;

			case 0: // '\0'
				ObjectList list = new ObjectList();
				list.add(Engine.player.infoMenu);
				list.add(Engine.player.equipMenu);
				Engine.dialogs.open(list, 2, Strings.sellTitle);
				break;

			case 1: // '\001'
				Engine.player.equipMenu.press();
				break;

			case 2: // '\002'
				Engine.player.dropMenu.press();
				break;

			case 3: // '\003'
				list = new ObjectList();
				list.add(Engine.player.useMenu);
				list.add(Engine.player.useMenu2);
				Engine.dialogs.open(list, 2, Strings.buyTitle);
				break;

			case 4: // '\004'
				Engine.player.useMenu2.press();
				break;

			case 5: // '\005'
				Engine.player.upgradeMenu.press();
				break;

			case 6: // '\006'
				Engine.player.buyMenu.press();
				break;

			case 7: // '\007'
				Engine.player.sellMenu.press();
				break;

			case 8: // '\b'
				Engine.player.tradeMenu.press();
				break;

			case 9: // '\t'
				Engine.player.giftMenu.press();
				break;

			case 10: // '\n'
				Engine.player.chatMenu.press();
				break;

			case 11: // '\013'
				Engine.player.quitMenu.press();
				break;

			case 12: // '\f'
				Engine.player.helpMenu.press();
				break;

			case 13: // '\r'
				Engine.player.exitMenu.press();
				break;
		}
	}

	public final void render(Painter c) {
		Engine.prepare(c);
		int x = left + scrollOffset;

		// Draws height/itemWidth + 1 tiles so the last partial one is covered, e.g. 320/60 = 5
		// gives 6 tiles down to 360 px.
		for (int j = 0; j <= Screen.height / itemWidth; j++) {
			c.drawImage(tileImage, x, j * itemWidth, 0);
		}

		if (Engine.largeScreen) {
			for (int j = 0; j <= Screen.height / itemWidth; j++) {
				c.drawImage(tileImage, x - 60, j * itemWidth, 0);
			}

		}
		// Frame 1 of the 13x24 arrow region shows while the panel is not fully open.
		int arrowFrame = 0;
		if (scrollOffset != 0) {
			arrowFrame = 1;
		}
		c.drawRegion(arrowImage, 0, arrowFrame * 24, 13, 24, 0, x + itemWidth, Screen.height / 2 - 12, 0);
		c.setColor(borderColors[arrowFrame << 1]);
		c.fillRect(x + itemWidth + 1, 0, 1, Screen.height / 2 - 12);
		c.fillRect(x + itemWidth + 1, Screen.height / 2 + 12, 1, Screen.height / 2 - 12);
		c.setColor(borderColors[(arrowFrame << 1) + 1]);
		c.fillRect(x + itemWidth, 0, 1, Screen.height / 2 - 11);
		c.fillRect(x + itemWidth, Screen.height / 2 + 11, 1, Screen.height / 2 - 11);
		c.translate(0, -scroller.offset);
		for (int k = 0; k < items.size(); k++) {
			Button f = (Button) items.get(k);
			int selected = 0;
			if (focusIndex == k) {
				selected = 1;
			}
			f.drawIcon(c, x + itemWidth / 2, top + itemHeight / 2 + k * itemHeight - 5, (byte) selected);
			Fonts.smallFont.drawString(c, f.text, x + itemWidth / 2, top + itemHeight / 2 + 7 + k * itemHeight, 2);
		}

	}

	/**
	 * Sliding in takes 4 ticks, from -40 to 0. Closing ends when scrollOffset drops below -60,
	 * which hides the menu.
	 */
	public final void updateMenu() {
		if (!closing) {
			if (scrollOffset < 0) {
				scrollOffset += scrollSpeed;
			}
			scroller.update();
			handlePointer();
		} else {
			scrollOffset -= scrollSpeed;
			if (scrollOffset < -itemWidth) {
				visible = false;
			}
		}
	}

	public final void handlePointer() {
		if (Engine.pointerReleased) {
			// A release outside the panel strip closes the menu. Inside it, the row is
			// (scroller.offset + scrollPos) / itemHeight, e.g. (100 + 130) / 50 = row 4.
			if (!Engine.isPointerIn(left, top, itemHeight, Screen.height)) {
				closing = true;
			} else {
				int i = (scroller.offset + Engine.scrollPos) / itemHeight;
				if (i >= 0 && i < items.size()) {
					Button f = (Button) items.get(i);
					f.press();
					visible = false;
				}
			}
		}
		scroller.handleInput();
		super.handlePointer();
	}

	/**
	 * Keys 0/1 move focus up and keys 2/3 move it down; the focus is clamped, and key 5 presses
	 * the focused button and hides the menu.
	 */
	public final void handleKeys() {
		int i = focusIndex;
		if (Engine.isKeyDown(0) || Engine.isKeyDown(1)) {
			focusIndex--;
			Engine.releaseKey(0);
			Engine.releaseKey(1);
		} else if (Engine.isKeyDown(2) || Engine.isKeyDown(3)) {
			focusIndex++;
			Engine.releaseKey(2);
			Engine.releaseKey(3);
		}
		focusIndex = BaseHandler.clamp(focusIndex, items.size() - 1, false);
		if (Engine.keys[5]) {
			Engine.consumeKey(5);
			if (focusIndex < items.size() && focusIndex >= 0) {
				((Button) items.get(focusIndex)).press();
				visible = false;
			}
		}
		if (i != focusIndex && Engine.isMenuActive()) {
			// Centres the focused row, e.g. focus 4 on a 320 px screen scrolls to 250 - 160 = 90.
			scroller.scrollTo((focusIndex + 1) * itemHeight - Screen.height / 2);
		}
		endKeys();
	}

	public static void clears() {
		instance = null;
		sprites = null;
		tileImage = null;
		arrowImage = null;
		menuEntries = null;
	}

	static {
		Static.regClass(30);
		cinitclone();
	}

	public static void cinitclone() {
		// The sprite index matches the id except for ids 8 and 9, which swap sprites.
		menuEntries = (new int[][] {
			new int[2], {
				12, 12
			}, {
				7, 7
			}, {
				2, 2
			}, {
				13, 13
			}, {
				3, 3
			}, {
				5, 5
			}, {
				6, 6
			}, {
				9, 8
			}, {
				11, 11
			}, {
				8, 9
			}
		});
	}
}
