/*
 * Runs a tabbed chat screen. It keeps a list of ChatMessage tabs, each holding ChatEntry lines in
 * its pieces list, and draws them as a tab strip above a scrolling message area inside a centred
 * panel. Messages come in through addMessage or appendMessage, which find a tab by its fullText or
 * append a new one; selectTab then makes it currentTab and rebuilds listScroll at the bottom of
 * its lines. Two DragScrollers hold the shared scroll state, tabScroll for the strip and
 * listScroll for the rows, and update steps both before draw reads them. The parent screen runs
 * and draws underneath, and a tab's owner receives paint, update, click and key calls.
 */
package game3;

public class Inventory extends BaseScreen {

	// Layout
	public int width;
	public int height;
	public int left;
	public int top;
	/**
	 * Height of the tab strip and of the side gutters; listX, listY and every tab offset are
	 * derived from it, so changing it moves the whole layout.
	 */
	public int rowSize = 24;
	public int margin = 5;
	public int listX;
	public int listY;
	public int listWidth;
	public int listHeight;
	public int visibleCount;

	private DragScroller listScroll;
	private DragScroller tabScroll;

	// items
	public int itemWidth;
	public int selectedIndex = 0;
	private ButtonWidget titleLabel;
	private ButtonWidget closeButton;
	private ButtonWidget menuButton;

	/**
	 * Row range drawn in the last frame, recomputed from listScroll on every draw.
	 */
	private int firstVisibleRow;
	private int lastVisibleRow;
	public ChatMessage currentTab;
	public ObjectList tabs;


	/**
	 * Starts from a 225 by 194 panel, shrinks it to fit the view and the space above the bottom
	 * bar, then centres it; without a touch screen it is raised by half the bottom bar. With the
	 * default sizes the list area is 167 wide (225 - 2*24 - 2*5) and 155 high (194 - 24 - 5 - 10),
	 * starting 29 pixels right of and below the panel corner.
	 */
	public Inventory() {
		this.width = 225;
		this.height = 194;
		this.tabs = new ObjectList("ChatTabScreen.vecTabChat");

		if (this.width > GameView.viewWidth) {
			this.width = GameView.viewWidth;
		}

		if (this.height > (GameView.viewHeight - Game.bottomBarHeight - 10)) {
			this.height = GameView.viewHeight - Game.bottomBarHeight - 10;
		}

		this.left = GameView.halfWidth - (this.width / 2);
		if (Game.touchScreen) {
			this.top = GameView.halfHeight - (this.height / 2);
		} else {
			this.top = (GameView.halfHeight - (this.height / 2))
					- (Game.bottomBarHeight / 2);
		}

		this.listX = this.left + this.rowSize + this.margin;
		this.listY = this.top + this.rowSize + this.margin;
		this.listHeight = this.height - this.rowSize - this.margin - (this.margin << 1);
		this.listWidth = this.width - (this.rowSize << 1) - (this.margin << 1);

		// Rows that fit the list height, plus two; for example 155 pixels at a row height of 15
		// gives 10 + 2 = 12.
		this.visibleCount = (this.listHeight / Game.rowHeight) + 2;
		this.listScroll = new DragScroller();
		this.tabScroll = new DragScroller();
		this.itemWidth = 60;
		this.titleLabel = new ButtonWidget(Strings.chat, 0, this);

		// On touch screens the title button goes to the panel's top-right corner with the close
		// icon and no text; otherwise Widget.asButton converts it.
		if (Game.touchScreen) {
			this.titleLabel.setPositionAndText(
					this.left + this.width - this.rowSize / 2,
					this.top + rowSize / 10 + margin / 2 + (this.rowSize / 5 << 1),
					BasePanel.closeIcon, "");
		} else {
			this.titleLabel = Widget.asButton(this.titleLabel, 1);
		}

		// Keyboard focus starts on the title button.
		this.firstButton = titleLabel;
		this.focusButton = titleLabel;
		// Each button is registered with this screen under the id that onButton switches on; the
		// hide button is reached only through its id, so it needs no field.
		this.closeButton = new ButtonWidget(Strings.chat + " " + Strings.close, 1, this);
		new ButtonWidget(Strings.chat + " " + Strings.hide, 2, this);
		this.menuButton = new ButtonWidget(Strings.cancel, 3, this);
	}

	public final void applyMode() {
		Game.mode = 2;
	}

	/**
	 * Before showing the screen, trims each tab whose messageKind is neither 3 nor 5. A tab is
	 * trimmed only once it holds more than 40 lines, and then its oldest lines are removed down to
	 * 30, so 45 lines lose the first 15. It then reselects selectedIndex so currentTab and the
	 * scroller match the trimmed lists.
	 */
	public final void openFrom(BaseScreen parent) {
		Inventory chatScreen = this;

		// Trim long message lists down to the last 30
		for (int i = 0; i < chatScreen.tabs.size(); i++) {
			ChatMessage msg = (ChatMessage) chatScreen.tabs.get(i);
			if (msg.messageKind != 3 && msg.messageKind != 5) {
				if (msg.pieces.size() > 40) {
					int trimCount = msg.pieces.size() - 30;
					for (int t = 0; t < trimCount; t++) {
						msg.pieces.removeAt(0);
					}
				}
			}
		}

		chatScreen.selectTab(chatScreen.selectedIndex);
		super.openFrom(parent);
	}

	/**
	 * Button ids come from the constructor: 0 title, 1 close, 2 hide, 3 the menu button.
	 */
	public void onButton(int buttonId, int arg1) {
		switch (buttonId) {
			case 0: { // chat label
				// The title button acts as the close button.
				Inventory chatScreen = this;
				chatScreen.closeButton.activate();
				break;
			}
			case 1: { // close
				// Closing reopens the parent with the parent's own parent; with no parent, the top
				// of Game.screenStack is popped instead.
				if (this.parentScreen != null) {
					this.parentScreen.openFrom(this.parentScreen.parentScreen);
					break;
				}

				Game.screenStack.pop();
				break;
			}
			case 2: { // hide
				// The first tab cannot be hidden; hiding it closes the screen.
				if (this.selectedIndex == 0) {
					this.closeButton.activate();
					break;
				}

				// Removes the selected tab, asks Widget.wrapIndex for an index against the new
				// last index, and reselects that tab.
				if (this.selectedIndex >= 0 && this.selectedIndex < this.tabs.size()) {
					this.tabs.removeAt(this.selectedIndex);
				}

				this.selectedIndex = Widget.wrapIndex(
						this.selectedIndex, this.tabs.size() - 1, false);
				this.selectTab(this.selectedIndex);
				// When only one tab remains, non-touch screens reset the title text.
				if (this.tabs.size() == 1 && !Game.touchScreen) {
					this.titleLabel.text = Strings.chat;
				}
				break;
			}
			case 3: { // menu
				// Only a tab with an owner reacts to this button; without one the case does
				// nothing.
				if (this.currentTab != null && this.currentTab.owner != null) {
					this.currentTab.showNameMessage(GameWorldScreen.hero.displayName);
					break;
				}
			}
		}
	}

	/**
	 * Draws in layers: the parent screen, the panel and list frame, then the clipped tab strip
	 * shifted by tabScroll, then currentTab's highlight, its owner panel and the clipped rows
	 * shifted by listScroll, and last the base screen widgets and the tab's bubble.
	 */
	public void draw(Graphics2 screen) {
		if (this.parentScreen != null) {
			this.parentScreen.draw(screen);
		}

		Game.drawHud(screen);
		BasePanel.draw(screen, this.left, this.top, this.width, this.height);
		Widget.drawBox(screen, this.listX - this.margin, this.listY - this.margin,
				this.listWidth + (this.margin << 1), this.listHeight + (this.margin << 1), (byte) 0, 4);

		// Tab bar
		int tabBarLeft = this.left + this.rowSize / 2;
		screen.clipRect(tabBarLeft, this.top, this.width - this.rowSize, this.rowSize + (this.margin << 1));
		screen.translate(-this.tabScroll.position, 0);

		int tabX = this.listX;
		int tabY = this.top + this.rowSize / 10 + this.margin / 2;

		// Tabs left of the selected one
		for (int i = 0; i < this.selectedIndex && i < this.tabs.size(); i++) {
			ChatMessage msg = (ChatMessage) this.tabs.get(i);
			int tabColor = 2; // inactive

			if (msg.blinking && (msg.colorIndex + Game.frameCount) % 8 < 4) {
				tabColor = 1; // blink
			}

			Widget.drawBox(screen, tabX, tabY, this.itemWidth / 2, (this.rowSize / 5) << 2, (byte) 1, tabColor);
			Fonts.body.draw(screen, msg.shortText, tabX + 2, tabY + 2, 0);
			tabX += this.itemWidth / 2;
		}

		// Tabs right of the selected one
		for (int i = this.tabs.size() - 1; i > this.selectedIndex && i < this.tabs.size() && i >= 0; i--) {
			ChatMessage msg = (ChatMessage) this.tabs.get(i);
			int tabColor = 2;
			if (msg.blinking && (msg.colorIndex + Game.frameCount) % 8 < 4) {
				tabColor = 1;
			}

			Widget.drawBox(screen,
					this.listX + this.itemWidth / 2 + i * (this.itemWidth / 2), tabY,
					this.itemWidth / 2 + 1, (this.rowSize / 5) << 2, (byte) 1, tabColor);
			Fonts.body.draw(screen, msg.shortText,
					this.listX + this.itemWidth / 2 + i * (this.itemWidth / 2) + 4, tabY + 2, 0);
		}

		if (this.currentTab != null) {
			// The selected tab is drawn after the others at full itemWidth, so it covers its
			// neighbours' edges.
			Widget.drawBox(screen, this.listX + (this.itemWidth / 2) * this.selectedIndex,
					tabY, this.itemWidth, (this.rowSize / 5) << 2, (byte) 1, 4);

			int labelOffset = 0;
			// The first tab gets an icon when no dialog is open, and its label moves 9 pixels
			// right to make room for it.
			if (this.selectedIndex == 0 && !Game.isDialogOpen()) {
				labelOffset = 9;
				Images.spriteSheet.draw(
						Game.iconState == 0 ? Game.iconFrame : 3,
						this.listX + (this.itemWidth / 2) * this.selectedIndex + 9,
						tabY + 2 + 5, 0, 3, screen);
			}

			Fonts.title.draw(screen, this.currentTab.abbrevText,
					this.listX + (this.itemWidth / 2) * this.selectedIndex
							+ this.itemWidth / 2 + labelOffset, tabY + 2, 2);
			Game.drawHud(screen);

			// Owner panel
			if (this.currentTab.owner != null) {
				this.currentTab.owner.paint(screen);
			}

			// Message list area
			screen.clipRect(this.listX - this.margin, this.listY - this.margin,
					this.listWidth + (this.margin << 1),
					this.listHeight - (this.currentTab.owner != null
							? this.currentTab.owner.height : -this.margin) + 2);
			screen.translate(0, -this.listScroll.position);

			// Starts two rows above the row at the scroll position, clamped to 0, and draws
			// visibleCount + 1 rows; indexes past the tab's last line are skipped. For example,
			// position 100 at a row height of 20 starts at row 3.
			int scrollIndex = this.listScroll.position / Game.rowHeight - 2;
			this.firstVisibleRow = scrollIndex;
			if (this.firstVisibleRow < 0) {
				this.firstVisibleRow = 0;
			}
			this.lastVisibleRow = this.firstVisibleRow + this.visibleCount;

			for (int i = this.firstVisibleRow; i <= this.lastVisibleRow; i++) {
				if (i < this.currentTab.pieces.size() && i >= 0) {
					ChatEntry entry = (ChatEntry) this.currentTab.pieces.get(i);
					Widget.imageFor(entry.style).draw(screen, entry.text, this.listX, this.listY + i * Game.rowHeight, 0);
				}
			}
		}

		Game.drawHud(screen);
		super.draw(screen);

		// The bubble gets its scroll values in update and is shown only when the lines overflow
		// the list.
		if (this.currentTab != null && this.listScroll.maxOffset > 0) {
			this.currentTab.bubbleShape.draw(screen);
		}
	}

	/**
	 * Updates the parent first so the screen behind keeps running, then steps both scrollers and
	 * passes listScroll's position and maxOffset to the tab's bubble on each tick.
	 */
	public void update() {
		if (this.parentScreen != null) {
			this.parentScreen.update();
		}

		this.tabScroll.step();
		this.listScroll.step();
		if (this.currentTab != null) {
			this.currentTab.bubbleShape.setScroll(this.listScroll.position, this.listScroll.maxOffset);
		}

		if (this.currentTab != null && this.currentTab.owner != null) {
			this.currentTab.owner.update();
		}

		super.update();
	}

	/**
	 * Keys 4 and 6 move the tab selection by one and stop at the ends; keys 2 and 8 move the list
	 * offset by one row within 0..maxOffset. Only one key is handled per call, and it is consumed.
	 */
	public void handleInput() {
		int prevIndex = this.selectedIndex;

		if (Game.keys[4]) {
			Game.consumeKey(4);
			if (this.selectedIndex > 0) {
				this.selectedIndex--;
			}
		} else if (Game.keys[6]) {
			Game.consumeKey(6);
			if (this.selectedIndex < this.tabs.size() - 1) {
				this.selectedIndex++;
			}
		} else if (Game.keys[2]) {
			Game.consumeKey(2);
			this.listScroll.offset -= Game.rowHeight;
			if (this.listScroll.offset < 0) {
				this.listScroll.offset = 0;
			}
		} else if (Game.keys[8]) {
			Game.consumeKey(8);
			this.listScroll.offset += Game.rowHeight;
			if (this.listScroll.offset > this.listScroll.maxOffset) {
				this.listScroll.offset = this.listScroll.maxOffset;
			}
		}

		// On a tab change, reselects the tab and scrolls the strip so the selected tab's centre
		// sits at half the panel width. For index 4 with itemWidth 60 the target is listX + 120 +
		// 30 - width/2.
		if (prevIndex != this.selectedIndex) {
			this.selectTab(this.selectedIndex);
			this.tabScroll.setOffset(
					this.listX + (this.selectedIndex * this.itemWidth) / 2
							+ this.itemWidth / 2 - this.width / 2);
		}

		Inventory chatScreen = this;
		// Base input handling runs after the tab logic, and the buttons are refreshed afterwards.
		super.handleInput();
		chatScreen.refreshButtons();
	}

	/**
	 * Runs only the base input handling and skips this screen's tab and scroll keys.
	 */
	public final void onPause() {
		super.handleInput();
	}

	/**
	 * Maps a touch inside the tab strip to a tab: strip offset plus touchX minus listX, divided by
	 * half of itemWidth. The selected tab is twice as wide, so indexes past it are reduced by one.
	 * With tab 1 selected and itemWidth 60, an offset of 70 gives 2, which becomes 1, the selected
	 * tab itself; an offset of 95 gives 3, which becomes 2.
	 */
	public void onClick() {
		this.tabScroll.updateDragY();
		this.listScroll.updateDragX();

		int tabBarLeft = this.left + this.rowSize / 2;
		if (Game.hitRect(tabBarLeft, this.top, this.width - this.rowSize, this.rowSize + (this.margin << 1))) {
			int clickIndex = (this.tabScroll.position + Game.touchX
					- this.listX) / (this.itemWidth / 2);
			if (clickIndex > this.selectedIndex) {
				clickIndex--;
			}

			// Indexes out of range and the tab that is already selected are ignored.
			if (clickIndex >= 0 && clickIndex < this.tabs.size()
					&& clickIndex != this.selectedIndex) {
				this.selectTab(clickIndex);
			}
		}

		if (this.currentTab != null && this.currentTab.owner != null) {
			this.currentTab.owner.onClick();
		}

		super.onClick();
	}

	/**
	 * Keys go to the current tab's owner first, then to the base screen.
	 */
	public final void onKey(int key) {
		if (this.currentTab != null && this.currentTab.owner != null) {
			this.currentTab.owner.keyPressed(key);
		}

		super.onKey(key);
	}

	/**
	 * Mode 0 replaces listScroll with one sized to the current tab and jumps straight to the
	 * bottom, setting position too so that no scroll animation plays. Mode 1 keeps the scroller
	 * and recomputes maxOffset as lines times row height minus the visible height, clamped to 0.
	 * Any other mode does nothing.
	 */
	public final void updateScroll(int addedLines, byte mode) {
		// The visible height shrinks by the owner panel's height when the tab has one.
		int availHeight = this.listHeight;
		if (this.currentTab.owner != null) {
			availHeight -= this.currentTab.owner.height;
		}

		if (this.currentTab != null) {
			if (mode == 1) {
				// Re-layout mode: keep the list at the bottom or at its current position
				int scrollPos = this.listScroll.offset;
				int posRegion = 0;

				// Sorts the old offset into a region. At the top or the bottom (region 0) the list
				// follows the new bottom. More than a list height above the bottom (region 1) it
				// stays put, with position set so it does not move. Anywhere else (region 2) it
				// shifts down by addedLines rows.
				if (scrollPos == 0 || scrollPos == this.listScroll.maxOffset) {
					posRegion = 0;
				} else if (scrollPos < this.listScroll.maxOffset - this.listHeight) {
					posRegion = 1;
				} else {
					posRegion = 2;
				}

				if (this.listScroll == null) {
					this.listScroll = new DragScroller(
							this.listX, this.listY, this.listWidth, availHeight, 0, 0,
							this.currentTab.pieces.size() * Game.rowHeight - availHeight, true);
				} else {
					this.listScroll.maxOffset = this.currentTab.pieces.size()
							* Game.rowHeight - availHeight;
					if (this.listScroll.maxOffset < 0) {
						this.listScroll.maxOffset = 0;
					}
				}

				if (posRegion == 0) {
					this.listScroll.setOffset(this.listScroll.maxOffset);
				} else if (posRegion == 1) {
					this.listScroll.setOffset(scrollPos);
					this.listScroll.position = scrollPos;
				} else {
					this.listScroll.setOffset(scrollPos + addedLines * Game.rowHeight);
				}
			} else if (mode == 0) {
				// Reset mode: scroll to bottom
				this.listScroll = new DragScroller(
						this.listX, this.listY, this.listWidth, availHeight, 0, 0,
						this.currentTab.pieces.size() * Game.rowHeight - availHeight, true);
				this.listScroll.setOffset(this.listScroll.maxOffset);
				this.listScroll.position = this.listScroll.maxOffset;
			}
		}
	}

	/**
	 * When filter 2 is enabled for targetTab, the message is added only if a tab with that
	 * fullText already exists, so it cannot open a new tab; otherwise it is always added. Both
	 * paths add it with colour 0 as a non-system message.
	 */
	public final void addMessage(String targetTab, String sender, String text,
						  byte color, boolean isSystem) {
		if (FilterOptionsMenu.isEnabled(2, targetTab)) {
			for (int i = 0; i < this.tabs.size(); i++) {
				ChatMessage existing = (ChatMessage) this.tabs.get(i);
				if (existing.fullText.compareTo(targetTab) == 0) {
					this.addMessageNoCheck(targetTab, sender, text, (byte) 0, false);
					return;
				}
			}
		} else {
			this.addMessageNoCheck(targetTab, sender, text, (byte) 0, false);
		}
	}

	public final void addMessageNoCheck(String targetTab, String sender, String text,
								 byte color, boolean isSystem) {
		this.appendMessage(targetTab, sender, text, color, isSystem, -1);
	}

	/**
	 * Null text is ignored. Non-empty text is previewed through Item3.send as its first wrapped
	 * line, with "..." added when the text wraps further. Empty text still finds or creates the
	 * tab but adds no line.
	 */
	public final void appendMessage(String targetTab, String sender, String text,
							 byte color, boolean isSystem, int messageId) {
		if (text == null) {
			return;
		}

		if (text.length() > 0) {
			String[] lines = Fonts.body.wrap(text, InventoryPanel.slotWidth - 50);
			String preview = lines[0];
			if (lines.length > 1) {
				preview += "...";
			}
			Item3.send(-1, (byte) 2, targetTab, preview, 0, 0);
		}

		// Tabs are matched by exact fullText. The first match receives the line, and the method
		// returns before a new tab can be created. A system message also makes its tab the
		// selected index, but selectTab is not called here.
		for (int i = 0; i < this.tabs.size(); i++) {
			ChatMessage msg = (ChatMessage) this.tabs.get(i);
			if (msg.fullText.compareTo(targetTab) == 0) {
				if (isSystem) {
					this.selectedIndex = i;
				}

				if (text.length() > 0) {
					msg.showMessage(sender + text, targetTab, messageId);
				}
				return;
			}
		}

		// Create new tab
		ChatMessage newTab = new ChatMessage(targetTab, color);
		if (text.length() > 0) {
			newTab.showMessage(sender + text, targetTab, messageId);
		}
		this.tabs.add(newTab);

		if (isSystem) {
			this.selectedIndex = this.tabs.size() - 1;
		}

		if (!Game.touchScreen) {
			this.titleLabel.text = Strings.chat;
		}

		// The strip needs one extra half width for the full-width selected tab: with 6 tabs and
		// itemWidth 60 this is 7 * 30 - 167 = 43 pixels of scroll, applied only when positive.
		int maxTabScroll = ((this.tabs.size() + 1) * this.itemWidth / 2) - this.listWidth;
		if (maxTabScroll > 0) {
			this.tabScroll.maxOffset = maxTabScroll;
		}
	}

	/**
	 * Sets selectedIndex even when it is out of range, but the rest runs only for a valid index.
	 * It marks the matching type-2 item in the active ListDialog as read, stops the tab blinking
	 * and rebuilds listScroll at the bottom.
	 */
	public void selectTab(int index) {
		this.selectedIndex = index;
		if (this.selectedIndex >= 0 && this.selectedIndex < this.tabs.size()) {
			this.currentTab = (ChatMessage) this.tabs.get(this.selectedIndex);

			if (Game.activeDialog != null
					&& ((ListDialog) Game.activeDialog).items != null) {
				for (int i = 0; i < ((ListDialog) Game.activeDialog).items.size(); i++) {
					Item3 item = (Item3) ((ListDialog) Game.activeDialog).items.get(i);
					if (item.name.compareTo(this.currentTab.fullText) == 0
							&& item.type == 2) {
						item.unread = false;
						break;
					}
				}
			}

			this.currentTab.blinking = false;
			this.updateScroll(0, (byte) 0);

			Inventory chatScreen = this;
			// Online, a tab with an owner makes the owner's panel the side panel (non-touch only),
			// focuses the owner and sets the menu button as the side button; a tab without an
			// owner clears both.
			if (Game.isOnline() && chatScreen.currentTab != null) {
				if (chatScreen.currentTab.owner != null) {
					if (!Game.touchScreen) {
						chatScreen.sidePanel = chatScreen.currentTab.owner.panel;
					}
					chatScreen.currentTab.owner.setFocused(true);
					chatScreen.sideButton = chatScreen.menuButton;
				} else {
					chatScreen.sidePanel = null;
					chatScreen.sideButton = null;
				}
			}

			// Selecting the system tab clears Player.chatTarget.
			if (this.currentTab.fullText.compareTo(Strings.systemTab) == 0) {
				Player.chatTarget = "";
			}
		}
	}

	/**
	 * Rebuilds tabScroll at offset 0 with the same extent that appendMessage uses: half a width
	 * per tab plus one extra half width, minus listWidth.
	 */
	public final void resetTabScroll() {
		this.tabScroll = new DragScroller(
				this.left, this.top, this.listWidth, this.rowSize + (this.margin << 1),
				0, 0, ((this.tabs.size() + 1) * this.itemWidth) / 2 - this.listWidth, true);
	}

}
