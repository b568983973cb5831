/*
 * Shows a modal panel of named chat tabs over the previous screen; each tab is a ChatBubble
 * holding its lines, and the selected tab's lines fill a scrolling list. Incoming text goes
 * through addMessage, which finds a tab by exact name or appends a new one. selectTab makes a tab
 * active, clears its unread flag and rebuilds the message scroller at the bottom. Key input in
 * reset and pointer input in handleTouch both end in selectTab. Two Scroller objects hold the
 * tab-strip and message offsets that draw translates by, and the active tab's menu, when present,
 * also gets draw, update, touch and tick calls.
 */
package unnamed;

public class ChatTabPanel extends ModeScreen {

	public int panelY;
	public int panelX;
	/**
	 * Preferred panel size; the constructor shrinks width and height to fit the screen before any
	 * layout value is derived from them.
	 */
	public int width = 225;
	public int height = 194;
	public int padding = 5;
	public int listX;
	public int listY;
	public int listWidth;
	public int listHeight;
	public int headerHeight;
	/**
	 * Rows drawn per frame: the list height in rows plus two, so rows partly scrolled in at either
	 * edge are still painted.
	 */
	public int visibleRows;
	/**
	 * Full width of the selected tab; every other tab is drawn at half this width, and all strip
	 * positions and hit tests use tabWidth / 2 as the step.
	 */
	public int tabWidth;
	public ObjectList tabs = new ObjectList("ChatTabScreen.vecTabChat");
	public ChatBubble activeTab;
	/**
	 * Index into tabs of the selected tab; it can briefly hold a value outside tabs, because
	 * selectTab stores it before checking the range.
	 */
	public int selectedIndex = 0;
	
	/**
	 * Vertical offset of the message list; its height field is used as the largest allowed offset,
	 * not as a pixel height on screen.
	 */
	private Scroller messageScroll;
	private Scroller tabScroll;
	
	private Button mainButton;
	private Button optionButton;
	private Button menuButton;

	private static final int BUTTON_OPTIONS = 1;
	private static final int BUTTON_MENU    = 3;
	private static final int BUTTON_MAIN    = 0;

	/**
	 * Row range drawn in the last draw call, recomputed from messageScroll.position each frame.
	 */
	private int firstVisible;
	private int lastVisible;
	
	public ChatTabPanel() {

		if (width > Screen.screenWidth) {
			width = Screen.screenWidth;
		}
		
		if (height > Screen.screenHeight - GameState3.footerHeight - 10) {
			height = Screen.screenHeight - GameState3.footerHeight - 10;
		}
		
		// Centres the panel; on narrow layouts it is raised by half the footer so it stays clear
		// of the footer strip.
		panelX = Screen.halfWidth - width / 2;
		if (GameState3.isWide) {
			panelY = Screen.halfHeight - height / 2;
		} else {
			panelY = Screen.halfHeight - height / 2 - GameState3.footerHeight / 2;
		}
		
		headerHeight = 24;
		listX = panelX + headerHeight + padding;
		listY = panelY + headerHeight + padding;
		// With the defaults (height 194, header 24, padding 5) this gives 194 - 24 - 5 - 10 = 155,
		// and the next line gives a width of 225 - 48 - 10 = 167.
		listHeight = (height - headerHeight - padding) - (padding << 1);
		listWidth = width - (headerHeight << 1) - (padding << 1);
		visibleRows = listHeight / GameState3.rowHeight + 2;
		messageScroll = new Scroller();
		tabScroll = new Scroller();
		tabWidth = 60;
		mainButton = new Button(Strings.tabMain, BUTTON_MAIN, this);

		if (GameState3.isWide) {
			// On wide layouts the main button sits at the panel's right edge, half a header in,
			// and 24/5*2 + 24/10 + 5/2 = 12 pixels below the panel top.
			mainButton.place(panelX + width - (headerHeight / 2), panelY + ((headerHeight / 5) << 1) + (headerHeight / 10) + (padding / 2), Panel4.buttonIcon, "");
		} else {
			mainButton = Widget.wrap(mainButton, 1);
		}
		
		// The main button becomes both the side button and the initial focus of the base screen.
		sideButton = mainButton;
		focus = sideButton;
		optionButton = new Button(new StringBuffer(String.valueOf(Strings.tabMain)).append(" ").append(Strings.tabSecond).toString(), BUTTON_OPTIONS, this);
		// this button is created but not kept
		new Button(new StringBuffer(String.valueOf(Strings.tabMain)).append(" ").append(Strings.tabThird).toString(), 2, this);
		menuButton = new Button(Strings.menuLabel, BUTTON_MENU, this);
	}

	public final void setMode() {
		GameState3.mode = 2;
	}
	
	public final void enterFrom(ModeScreen previous) {
		
		// Trims each long tab except kinds 3 and 5: once a tab holds more than 40 lines, its
		// oldest lines are removed from the front until 30 remain, e.g. 45 lines lose 15.
		for (int i = 0; i < this.tabs.size(); i++) {
			ChatBubble tab;
			if ((tab = (ChatBubble)this.tabs.get(i)).kind != 3 && tab.kind != 5 && tab.lines.size() > 40) {
				int extra = tab.lines.size() - 30;

				for (int j = 0; j < extra; j++) {
					tab.lines.remove(0);
				}
			}
		}

		selectTab(this.selectedIndex);
		// selectTab runs before the base class enters the screen, so the active tab and its
		// scroller are ready before the first draw.
		super.enterFrom(previous);
	}
	
	public void handleAction(int action, int arg) {

		switch (action) {
			case BUTTON_MAIN:
				this.optionButton.handleTouch();
				return;

			// Goes back: the previous screen is re-entered with its own previousScreen as the
			// argument, so its back link stays intact; with no previous screen the screen stack is
			// popped.
			case BUTTON_OPTIONS:
				if (super.previousScreen != null) {
					super.previousScreen.enterFrom(((ModeScreen)super.previousScreen).previousScreen);
					return;
				}
				GameState3.screens.back();
				return;

			case 2:
				// Tab 0 can't be closed; the close action falls through to the option button
				// instead.
				if (this.selectedIndex == 0) {
					this.optionButton.handleTouch();
					return;
				}

				// close the selected tab
				if (this.selectedIndex >= 0 && this.selectedIndex < this.tabs.size()) {
					tabs.remove(this.selectedIndex);
				}

				// After removal the index is passed through Widget.clampIndex with the new last
				// index before being reselected.
				this.selectedIndex = Widget.clampIndex(this.selectedIndex, this.tabs.size() - 1, false);
				selectTab(this.selectedIndex);
				// When only one tab remains on a narrow layout the main button's label is reset to
				// the main tab text.
				if (this.tabs.size() == 1 && !GameState3.isWide) {
					this.mainButton.label = Strings.tabMain;
					return;
				}
				break;

			case BUTTON_MENU:
				if (this.activeTab != null && ((ChatBubble)this.activeTab).menu != null) {
					// Sends the current player's name to the active tab, but only when that tab
					// has a menu.
					this.activeTab.sendText(Player.current.name);
				}
				break;

			default:
				break;
		}
	}
	
	public void draw(ScreenGraphics c) {
		if (super.previousScreen != null) {
			super.previousScreen.draw(c);
		}
		
		GameState3.drawState(c);
		Panel4.draw(c, panelX, panelY, width, this.height);
		Widget.drawPanel(c, this.listX - padding, this.listY - padding, this.listWidth + (padding << 1), this.listHeight + (padding << 1), (byte)0, 4);
		c.fillRect(panelX + (headerHeight / 2), panelY, width - headerHeight, this.headerHeight + (padding << 1));
		// Shifts the tab strip left by the tab scroll offset; all tab x positions below are in
		// unscrolled strip coordinates.
		c.translate(-this.tabScroll.position, 0);
		int tx = this.listX;
		int i;
		// Tabs before the selected one are laid left to right at half width, starting at listX.
		for (i = 0; i < this.selectedIndex && i < this.tabs.size(); i++) {
			ChatBubble tab = (ChatBubble)this.tabs.get(i);
			int frame = 2;
			// An unread tab blinks: with (blinkState + tickCount) % 8 below 4 it uses frame 1 for
			// four ticks out of each eight.
			if (tab.unread && (tab.blinkState + GameState3.tickCount) % 8 < 4) {
				frame = 1;
			}

			Widget.drawPanel(c, tx, panelY + (headerHeight / 10) + (padding / 2), tabWidth / 2, (headerHeight / 5) << 2, (byte)1, frame);
			Fonts.textRenderer.draw(c, tab.title, tx + 2, panelY + (headerHeight / 10) + (padding / 2) + 2, 0);
			tx += tabWidth / 2;
		}

		// Tabs after the selected one are drawn from the last one inward at listX + 30 * (i + 1)
		// with the defaults, leaving a full tab width for the selected tab. Each is one pixel
		// wider than the step, so drawing right to left lets each tab overlap the one to its
		// right.
		for (i = this.tabs.size() - 1; i > this.selectedIndex && (i < this.tabs.size() && i >= 0); i--) {
			ChatBubble bubble = (ChatBubble)this.tabs.get(i);
			int frame = 2;
			if (bubble.unread && (bubble.blinkState + GameState3.tickCount) % 8 < 4) {
				frame = 1;
			}

			Widget.drawPanel(c, this.listX + tabWidth / 2 + i * (tabWidth / 2), panelY + (headerHeight / 10) + (padding / 2), tabWidth / 2 + 1, (headerHeight / 5) << 2, (byte)1, frame);
			Fonts.textRenderer.draw(c, bubble.title, this.listX + tabWidth / 2 + i * (tabWidth / 2) + 4, panelY + (headerHeight / 10) + (padding / 2) + 2, 0);
		}

		if (this.activeTab != null) {
			// The selected tab is drawn last and at full width, so it sits on top of its
			// neighbours.
			Widget.drawPanel(c, this.listX + tabWidth / 2 * this.selectedIndex, panelY + (headerHeight / 10) + (padding / 2), tabWidth, (headerHeight / 5) << 2, (byte)1, 4);
			int textOffset = 0;
			// Tab 0 gets a status icon when not in the special mode, and its preview text moves 9
			// pixels right to make room.
			if (this.selectedIndex == 0 && !GameState3.isSpecialMode()) {
				textOffset = 9;
				Images.chatIcons.drawFrame(GameState3.iconState == 0 ? GameState3.iconFrame : 3, this.listX + tabWidth / 2 * this.selectedIndex + 9, panelY + (headerHeight / 10) + (padding / 2) + 2 + 5, 0, 3, c);
			}

			Fonts.smallFont.draw(c, this.activeTab.previewText, this.listX + tabWidth / 2 * this.selectedIndex + tabWidth / 2 + textOffset, panelY + (headerHeight / 10) + (padding / 2) + 2, 2);
			GameState3.drawState(c);
			if (((ChatBubble)this.activeTab).menu != null) {
				((ChatBubble)this.activeTab).menu.draw(c);
			}

			// Area covering the message list: without a menu it is listHeight + padding + 2 tall;
			// with a menu it is shortened by the menu's height.
			c.fillRect(this.listX - padding, this.listY - padding, this.listWidth + (padding << 1), this.listHeight - (((ChatBubble)this.activeTab).menu != null ? ((ChatBubble)this.activeTab).menu.height : -padding) + 2);
			c.translate(0, -this.messageScroll.position);
			// Starts two rows above the first row at the scroll offset, clamped to 0; with a row
			// height of 12 and an offset of 60 this gives rows 3 through 3 + visibleRows. Rows
			// past the tab's line count are skipped in the loop.
			this.firstVisible = this.messageScroll.position / GameState3.rowHeight - 2;
			if (this.firstVisible < 0) {
				this.firstVisible = 0;
			}

			this.lastVisible = this.firstVisible + this.visibleRows;

			for (int n = this.firstVisible; n <= this.lastVisible; n++) {
				if (n < ((ChatBubble)this.activeTab).lines.size() && n >= 0) {
					ChatLine line = (ChatLine)((ChatBubble)this.activeTab).lines.get(n);
					Widget.get(line.iconId).draw(c, line.value, this.listX, this.listY + n * GameState3.rowHeight, 0);
				}
			}
		}

		GameState3.drawState(c);
		super.draw(c);

		// The bubble renderer is drawn only when the message list can scroll at all.
		if (this.activeTab != null && this.messageScroll.height > 0) {
			this.activeTab.bubbleRenderer.draw(c);
		}
	}

	public void update() {
		if (super.previousScreen != null) {
			// The screen underneath keeps running while this panel is open.
			super.previousScreen.update();
		}

		this.tabScroll.applyPhysics();
		this.messageScroll.applyPhysics();
		if (this.activeTab != null) {
			// The bubble renderer is given the message offset and its maximum for this frame.
			this.activeTab.bubbleRenderer.update(this.messageScroll.position, this.messageScroll.height);
		}

		if (((ChatBubble) this.activeTab).menu != null)
			((ChatBubble) this.activeTab).menu.update();

		super.update();
	}
	
	public void reset() {
		int previous = this.selectedIndex;
		// Key 4 and key 6 move the selection one tab left or right within the list bounds; key 2
		// and key 8 move the scroll target one row up or down, clamped to 0 and the scroller's
		// maximum. Only one of these keys is handled per call.
		if (GameState3.keyHeld[4]) {
			GameState3.consumeKey(4);
			if (this.selectedIndex > 0) {
				--this.selectedIndex;
			}
		} else if (GameState3.keyHeld[6]) {
			GameState3.consumeKey(6);
			if (this.selectedIndex < this.tabs.size() - 1) {
				this.selectedIndex++;
			}
		} else if (GameState3.keyHeld[2]) {
			GameState3.consumeKey(2);
			this.messageScroll.target -= GameState3.rowHeight;
			if (this.messageScroll.target < 0) {
				this.messageScroll.target = 0;
			}
		} else if (GameState3.keyHeld[8]) {
			GameState3.consumeKey(8);
			this.messageScroll.target += GameState3.rowHeight;
			if (this.messageScroll.target > this.messageScroll.height) {
				this.messageScroll.target = this.messageScroll.height;
			}
		}

		if (previous != this.selectedIndex) {
			selectTab(this.selectedIndex);
			// Centres the newly selected tab in the strip: with the defaults and index 3 the
			// offset is listX + 90 + 30 - 112 = listX + 8.
			this.tabScroll.setOffset(this.listX + this.selectedIndex * this.tabWidth / 2 + this.tabWidth / 2 - this.width / 2);
		}
		
		super.reset();
		refreshLayout();
	}
	
	public final void handleKeys() {
		// Runs only the base class key handling, skipping this panel's tab and scroll keys.
		super.reset();
	}
	
	public void handleTouch() {
		this.tabScroll.updateDragX();
		this.messageScroll.updateDragY();

		if (GameState3.containsPointer(panelX + headerHeight / 2, panelY, width - headerHeight, this.headerHeight + (padding << 1))) {
			int index;
			// Converts the pointer x into a tab slot of 30 pixels. Slots past the selected tab are
			// one higher than the tab index, because the selected tab takes two slots, so they are
			// moved down by one. For example, with tab 1 selected, a pointer 95 pixels into the
			// strip gives slot 3, which becomes tab 2; slot 2 lands on the selected tab itself and
			// is ignored.
			if ((index = (this.tabScroll.position + GameState3.pointerX - this.listX) / (this.tabWidth / 2)) > this.selectedIndex) {
				--index;
			}

			if (index >= 0 && index < this.tabs.size() && index != this.selectedIndex) {
				selectTab(index);
			}
		}

		if (((ChatBubble) this.activeTab).menu != null)
			((ChatBubble) this.activeTab).menu.handleTouch();

		super.handleTouch();
	}

	public final void onTick(int time) {

		if (((ChatBubble) this.activeTab).menu != null)
			((ChatBubble) this.activeTab).menu.onTick(time);

		super.onTick(time);
	}

	/**
	 * Rebuilds the message scroll range for the active tab; the menu's height is subtracted from
	 * the visible height when the tab has a menu.
	 */
	public final void updateMessageScroll(int delta, byte mode) {
		int viewHeight = this.listHeight;
		if (((ChatBubble) this.activeTab).menu != null)
			viewHeight -= ((ChatBubble) this.activeTab).menu.height;
		
		if (this.activeTab != null) {
			// Mode 1 keeps the reading position while lines arrive: from offset 0 or from the
			// bottom it jumps to the new bottom, above the last page it keeps the offset, and on
			// the last page it moves down by delta rows.
			if (mode == 1) {
				int offset = this.messageScroll.target;
				int unused = 0;
				// 0: at the top or bottom, 1: above the last page, 2: on the last page
				int scrollState;
				if (offset != 0 && offset != this.messageScroll.height) {
					if (offset < this.messageScroll.height - this.listHeight) {
						scrollState = 1;
					} else {
						scrollState = 2;
					}
				} else {
					scrollState = 0;
				}

				if (this.messageScroll == null) {
					this.messageScroll = new Scroller(this.listX, listY, this.listWidth, viewHeight, 0, 0, ((ChatBubble)this.activeTab).lines.size() * GameState3.rowHeight - viewHeight, true);
				} else {
					// The largest offset is the tab's total line height minus the visible height,
					// floored at 0, so a short tab never scrolls.
					this.messageScroll.height = ((ChatBubble)this.activeTab).lines.size() * GameState3.rowHeight - viewHeight;
					if (this.messageScroll.height < 0) {
						this.messageScroll.height = 0;
					}
				}

				if (scrollState == 0) {
					this.messageScroll.setOffset(this.messageScroll.height);
				} else if (scrollState == 1) {
					this.messageScroll.setOffset(offset);
					this.messageScroll.position = offset;
				} else {
					this.messageScroll.setOffset(offset + delta * GameState3.rowHeight);
				}
			} else if (mode == 0) {
				// Mode 0 replaces the scroller and places both its target and its current position
				// at the bottom, so no scroll animation plays.
				this.messageScroll = new Scroller(this.listX, listY, this.listWidth, viewHeight, 0, 0, ((ChatBubble)this.activeTab).lines.size() * GameState3.rowHeight - viewHeight, true);
				this.messageScroll.setOffset(this.messageScroll.height);
				this.messageScroll.position = this.messageScroll.height;
			}
		}
	}

	public final void postMessage(String name, String title, String text, byte kind, boolean selected) {
		// Text from a name the filter blocks on channel 2 is shown as a kind-0 message without
		// selecting; so is text for a name that already has a tab.
		if (!ChatFilter.allowsChannel(2, name)) {
			showMessage(name, title, text, (byte)0, false);
			return;
		}

		for (int i = 0; i < this.tabs.size(); i++) {
			ChatBubble tab;
			if ((tab = (ChatBubble)this.tabs.get(i)).name.compareTo(name) == 0) {
				showMessage(name, title, text, (byte)0, false);
				return;
			}
		}

	}

	public final void showMessage(String name, String title, String text, byte src, boolean flash) {
		// A duration of -1 is passed on to ChatBubble.showText.
		addMessage(name, title, text, src, flash, -1);
	}

	public final void addMessage(String name, String title, String text, byte kind, boolean selected, int duration) {

		if (text == null) {
			return;
		}

		if (text.length() > 0) {
			String[] lines;
			// The preview is the first wrapped line at the text width minus 50, with "..." added
			// when the text wraps onto more lines.
			String preview = (lines = Fonts.textRenderer.wrap(text, Icons.textWidth - 50))[0];
			if (lines.length > 1) {
				preview = new StringBuffer(String.valueOf(preview)).append("...").toString();
			}

			Friend.addMessage(-1, (byte)2, name, preview, 0, 0);
		}

		for (int i = 0; i < this.tabs.size(); i++) {
			ChatBubble tab;
			// Tabs are matched by exact name; a match gets the title and text joined into one
			// string, and no new tab is made.
			if ((tab = (ChatBubble)this.tabs.get(i)).name.compareTo(name) == 0) {
				if (selected) {
					this.selectedIndex = i;
				}

				if (text.length() > 0) {
					tab.showText(new StringBuffer(String.valueOf(title)).append(text).toString(), name, duration);
				}
				return;
			}
		}

		ChatBubble tab = new ChatBubble(name, kind);
		if (text.length() > 0) {
			tab.showText(new StringBuffer(String.valueOf(title)).append(text).toString(), name, duration);
		}

		this.tabs.add(tab);
		if (selected) {
			this.selectedIndex = this.tabs.size() - 1;
		}

		if (!GameState3.isWide)
			this.mainButton.label = Strings.tabMain;

		int scrollMax;
		// The tab strip scrolls by (tabs + 1) half-tabs minus the list width; with seven tabs that
		// is 8 * 30 - 167 = 73. The range is updated only when this is positive.
		if ((scrollMax = (this.tabs.size() + 1) * this.tabWidth / 2 - this.listWidth) > 0) {
			this.tabScroll.height = scrollMax;
		}

	}

	public void selectTab(int idx) {
		this.selectedIndex = idx;
		if (this.selectedIndex >= 0 && this.selectedIndex < this.tabs.size()) {

			this.activeTab = (ChatBubble)this.tabs.get(this.selectedIndex);
			// Clears the highlight on the first kind-2 entry in the open list dialog whose name
			// matches the tab.
			if (GameState3.activeDialog != null && ((ListDialog)GameState3.activeDialog).entries != null) {
				for (int i = 0; i < ((ListDialog)GameState3.activeDialog).entries.size(); i++) {
					Friend friend;
					if ((friend = (Friend)((ListDialog)GameState3.activeDialog).entries.get(i)).name.compareTo(this.activeTab.name) == 0 && friend.kind == 2) {
						friend.highlighted = false;
						break;
					}
				}
			}

			this.activeTab.unread = false;
			updateMessageScroll(0, (byte)0);
			// While the menu is open, a tab with a menu provides the action button and, on narrow
			// layouts, the preview text; a tab without one clears both.
			if (GameState3.isMenuOpen() && this.activeTab != null) {
				if (((ChatBubble) this.activeTab).menu != null) {
					if (!GameState3.isWide) {
						this.previewText = ((ChatBubble)this.activeTab).menu.title;
					}

					((ChatBubble) this.activeTab).menu.setActive(true);
					this.actionButton = this.menuButton;
				} else {
					this.previewText = null;
					this.actionButton = null;
				}
			}

			// Selecting the default tab empties the shared log text.
			if (this.activeTab.name.compareTo(Strings.defaultTab) == 0) {
				GameState.logText = "";
			}

		}
	}

	public final void refreshTabs() {
		// Recreates the tab scroller from the current tab count using the same extent formula as
		// addMessage.
		this.tabScroll = new Scroller(panelX, panelY, this.listWidth, this.headerHeight + (padding << 1), 0, 0, (this.tabs.size() + 1) * this.tabWidth / 2 - this.listWidth, true);
	}

}
