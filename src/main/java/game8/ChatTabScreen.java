/*
 * Shows a tabbed chat window: a strip of tabs above a scrolling history of the selected tab and
 * its input box. receiveMessage, appendMessage and addMessageToTab find or create the ChatBubble
 * for a name and append lines to it. selectTab makes a tab current, clears its unread marks and
 * rebuilds the history scroll at the newest line. Two DragScrollers hold the strip's horizontal
 * offset and the history's vertical offset; onUpdate steps them and paint translates by them.
 * Unselected tabs take half a tab width and the selected tab a full one, a layout that paint,
 * handlePointer and handleInput all rely on.
 */
package game8;

public class ChatTabScreen extends GameScreen {

	/**
	 * With the defaults, width 225, tabHeight 24 and padding 5, innerWidth is 225 - 48 - 10 = 167
	 * and innerHeight is 194 - 24 - 5 - 10 = 155.
	 */
	public int width, height, originX, originY, padding, innerX, innerY,
			innerWidth, innerHeight, tabWidth, tabHeight, visibleCount;

	public ObjectList tabs;

	private DragScroller historyScroll;

	private DragScroller stripScroll;

	public int selectedIndex;

	private int firstVisible, lastVisible;

	public ChatBubble currentTab;

	public Button closeButton;

	private Button sendButton;

	private Button emojiButton;

	public ChatTabScreen() {

		this.width = 225;
		this.height = 194;
		this.padding = 5;

		// Shrinks the window to fit the canvas, leaving the command bar plus 10 pixels free below.
		if (this.width > GameCanvas.canvasWidth)
			this.width = GameCanvas.canvasWidth;

		if (this.height > GameCanvas.canvasHeight - GameState.commandBarHeight - 10)
			this.height = GameCanvas.canvasHeight - GameState.commandBarHeight - 10;

		this.originX = GameCanvas.centerX - this.width / 2;

		// Without touch the window is raised by half the command bar so it stays centered in the
		// space above it.
		if (GameState.touchMode)
			this.originY = GameCanvas.centerY - this.height / 2;
		else
			this.originY = GameCanvas.centerY - this.height / 2
					- GameState.commandBarHeight / 2;

		this.tabHeight = 24;

		this.innerX = this.originX + this.tabHeight + this.padding;
		this.innerY = this.originY + this.tabHeight + this.padding;

		this.innerHeight = this.height - this.tabHeight - this.padding
				- (this.padding << 1);
		this.innerWidth = this.width - (this.tabHeight << 1)
				- (this.padding << 1);

		// Two extra rows cover lines only partly visible at both edges; with a line height of 15,
		// 155 / 15 + 2 = 12.
		this.visibleCount = this.innerHeight / GameState.lineHeight + 2;

		this.tabs = new ObjectList("ChatTabScreen.vecTabChat");

		this.historyScroll = new DragScroller();
		this.stripScroll = new DragScroller();

		this.tabWidth = 60;

		this.sendButton = new Button(Strings.closeLabel, 0, this);

		// On touch screens the close key is an icon at the right end of the tab strip; otherwise
		// it is placed as a soft key.
		if (GameState.touchMode)
			this.sendButton
					.setPlacement(this.originX + this.width - this.tabHeight
							/ 2, this.originY + this.tabHeight / 10
							+ this.padding / 2 + (this.tabHeight / 5 << 1), ActionBar.buttonImage, "");
		else
			this.sendButton = Widget.placeButton(this.sendButton, 0);

		// Command 0 activates closeButton, so this key and closeButton both lead to command 1.
		this.leftCommand = this.sendButton;

		this.closeButton = new Button(Strings.chatLabel + " " + Strings.closeLabel,
				1, this);

		// The clear button is not kept in a field; its command index 2 is handled in
		// onCommand.
		new Button(Strings.chatLabel + " " + Strings.clearLabel, 2,
				this);

		this.emojiButton = new Button(Strings.emojiLabel,
				3, this);
	}

	@Override
	public final void requestRedraw() {
		GameState.keyMode = 2;
	}

	@Override
	public final void open(GameScreen screen) {

		// Trim long histories of ordinary tabs down to the last 30 lines.
		for (int i = 0; i < this.tabs.size(); ++i) {

			ChatBubble tab;

			// Tabs of type 3 or 5 are never trimmed; a tab with 45 lines loses its 15 oldest.
			if (!((tab = (ChatBubble) this.tabs.get(i)).type == 3 || tab.type == 5)
					&& tab.vecDetail.size() > 40) {

				int items = tab.vecDetail.size() - 30;

				for (int j = 0; j < items; ++j)
					tab.vecDetail.remove(0);
			}
		}

		// Selecting the stored index again rebuilds the history scroll before the screen is shown.
		this.selectTab(this.selectedIndex);

		super.open(screen);
	}

	@Override
	public void onCommand(int id, int param) {

		switch (id) {

		case 0:

			this.closeButton.activate();

			break;

		case 1:

			// Returns to the parent screen, handing it its own parent, or to the main screen when
			// there is none.
			if (super.parentScreen != null)
				super.parentScreen.open(super.parentScreen.parentScreen);
			else
				GameState.mainScreen.enter();


			break;

		case 2:

			// Tab 0 cannot be removed; clearing it closes the window instead.
			if (this.selectedIndex == 0) {
				this.closeButton.activate();
				break;
			}

			if (this.selectedIndex >= 0
					&& this.selectedIndex < this.tabs.size())
				this.tabs.remove(this.selectedIndex);

			// After removal, selectedIndex is passed through Widget.clamp with the new last index
			// before the tab is selected again.
			this.selectedIndex = Widget.clamp(this.selectedIndex, this.tabs.size() - 1,
					false);

			this.selectTab(this.selectedIndex);

			// With only one tab left the key's label goes back to Close on keypad devices.
			if (this.tabs.size() == 1) {

				if (GameState.touchMode)
					;
				else
					this.sendButton.label = Strings.closeLabel;
			}

			break;

		case 3:

			// Sends the current tab's input under the player's name, only when the tab has an
			// input box.
			if (this.currentTab != null && this.currentTab.inputBox != null)
				this.currentTab.sendMessage(GameScreen2.game.name);

			break;
		}
	}

	@Override
	public void paint(GfxContext g) {

		// The parent screen is painted first so the chat window appears over it.
		if (super.parentScreen != null)
			super.parentScreen.paint(g);

		GameState.resetClip(g);

		ActionBar.paintFrame(g, this.originX, this.originY, this.width, this.height);

		Widget.paintFrame(g, this.innerX - this.padding, this.innerY - this.padding,
				this.innerWidth + (this.padding << 1), this.innerHeight
						+ (this.padding << 1), (byte) 0, 4);

		// Tabs are clipped to the strip and shifted left by the strip's scroll offset.
		g.setClip(this.originX + this.tabHeight / 2, this.originY,
				this.width - this.tabHeight, this.tabHeight + (this.padding << 1));

		g.translate(-this.stripScroll.scrollOffset, 0);

		int x = this.innerX;

		// Tabs before the selected one sit side by side at half width from innerX.
		for (int i = 0; i < this.selectedIndex && i < this.tabs.size(); ++i) {

			ChatBubble tab = (ChatBubble) this.tabs.get(i);

			int type = 2;

			// A dirty tab blinks, using frame type 1 for 4 of every 8 ticks; blinkTimer shifts its
			// phase.
			if (tab.dirty && (tab.blinkTimer + GameState.tick) % 8 < 4)
				type = 1;

			Widget.paintFrame(g, x, this.originY + this.tabHeight / 10 + this.padding
					/ 2, this.tabWidth / 2, this.tabHeight / 5 << 2,
					(byte) 1, type);

			Fonts.small.drawString(g, tab.shortName, x + 2, this.originY
					+ this.tabHeight / 10 + this.padding / 2 + 2, Fonts.LEFT);

			x += this.tabWidth / 2;
		}

		// Tabs after the selected one are drawn one half slot further right to leave room for the
		// full-width selected tab: with tabWidth 60 and tab 1 selected, tab 2 starts at innerX +
		// 90.
		for (int i = this.tabs.size() - 1; i > this.selectedIndex
				&& (i < this.tabs.size() && i >= 0); --i) {

			ChatBubble tab = (ChatBubble) this.tabs.get(i);

			int type = 2;

			if (tab.dirty && (tab.blinkTimer + GameState.tick) % 8 < 4)
				type = 1;

			Widget.paintFrame(g, this.innerX + this.tabWidth / 2 + i
					* (this.tabWidth / 2), this.originY + this.tabHeight / 10
					+ this.padding / 2, this.tabWidth / 2 + 1,
					this.tabHeight / 5 << 2, (byte) 1, type);

			Fonts.small.drawString(g, tab.shortName, this.innerX + this.tabWidth / 2 + i
					* (this.tabWidth / 2) + 4, this.originY + this.tabHeight
					/ 10 + this.padding / 2 + 2, Fonts.LEFT);
		}

		if (this.currentTab != null) {

			Widget.paintFrame(g, this.innerX + this.tabWidth / 2 * this.selectedIndex,
					this.originY + this.tabHeight / 10 + this.padding / 2,
					this.tabWidth, this.tabHeight / 5 << 2, (byte) 1, 4);

			int offset = 0;

			// Tab 0 may show a status icon, pushing its title 9 pixels right; icon 3 is used
			// whenever statusMode is not 0.
			if (this.selectedIndex == 0 && !GameState.hideStatusIcon()) {

				offset = 9;

				int icon = -1;

				if (GameState.statusMode == 0)
					icon = GameState.statusIcon;
				else
					icon = 3;

				Widget.statusIcons.drawFrame(icon, this.innerX + this.tabWidth / 2
						* this.selectedIndex + 9, this.originY
						+ this.tabHeight / 10 + this.padding / 2 + 2 + 5, 0, 3, g);
			}

			Fonts.normal.drawString(g, this.currentTab.displayName, this.innerX + this.tabWidth
					/ 2 * this.selectedIndex + this.tabWidth / 2 + offset,
					this.originY + this.tabHeight / 10 + this.padding / 2 + 2, Fonts.CENTER);

			GameState.resetClip(g);

			// The input box is drawn after the strip clip is reset.
			if (this.currentTab.inputBox != null)
				this.currentTab.inputBox.paint(g);

			// The history clip loses the input box's height, or gains a padding when there is no
			// input box.
			g.setClip(this.innerX - this.padding, this.innerY - this.padding,
					this.innerWidth + (this.padding << 1), this.innerHeight
							- (this.currentTab.inputBox != null ? this.currentTab.inputBox.height
									: -this.padding) + 2);

			g.translate(0, -this.historyScroll.scrollOffset);

			// Rows are drawn from two lines above the scrolled position for visibleCount more;
			// with offset 100 and line height 15 that starts at row 4, and rows outside the list
			// are skipped.
			this.firstVisible = this.historyScroll.scrollOffset / GameState.lineHeight - 2;

			if (this.firstVisible < 0)
				this.firstVisible = 0;

			this.lastVisible = this.firstVisible + this.visibleCount;

			for (int i = this.firstVisible; i <= this.lastVisible; ++i)

				if (i < this.currentTab.vecDetail.size() && i >= 0) {

					ChatLine line;

					Widget.getFont((line = (ChatLine) this.currentTab.vecDetail
							.get(i)).color).drawString(g, line.text, this.innerX, this.innerY + i
							* GameState.lineHeight, Fonts.LEFT);
				}
		}

		GameState.resetClip(g);
		super.paint(g);

		// The scroll banner is shown only when the history is taller than its area.
		if (this.currentTab != null && this.historyScroll.maxOffset > 0)
			this.currentTab.scrollBanner.paint(g);
	}

	@Override
	public void onUpdate() {

		// The parent keeps updating so the scene behind the window stays live.
		if (super.parentScreen != null)
			super.parentScreen.onUpdate();

		this.stripScroll.step();
		this.historyScroll.step();

		if (this.currentTab != null)
			this.currentTab.scrollBanner.setPosition(this.historyScroll.scrollOffset,
					this.historyScroll.maxOffset);

		// currentTab is dereferenced without a null check here, in handlePointer and onKeyPress, so
		// these assume a tab has been selected.
		if (this.currentTab.inputBox != null)
			this.currentTab.inputBox.update();

		super.onUpdate();
	}

	@Override
	public void handleInput() {

		int previousIndex = this.selectedIndex;
	
		// Only one key is handled per call: 4 and 6 move the selection within the tabs, 2 and 8
		// scroll the history one line, clamped between 0 and maxOffset.
		if (GameState.keys[4]) {
			
			GameState.clearKey(4);
			
			if (this.selectedIndex > 0)
				this.selectedIndex--;
		} else if (GameState.keys[6]) {
			
			GameState.clearKey(6);
			
			if (this.selectedIndex < this.tabs.size() - 1)
				this.selectedIndex++;
		} else if (GameState.keys[2]) {
			
			GameState.clearKey(2);
			
			this.historyScroll.scrollTarget -= GameState.lineHeight;
			
			if (this.historyScroll.scrollTarget < 0)
				this.historyScroll.scrollTarget = 0;
		} else if (GameState.keys[8]) {
			
			GameState.clearKey(8);
			
			this.historyScroll.scrollTarget += GameState.lineHeight;
			
			if (this.historyScroll.scrollTarget > this.historyScroll.maxOffset)
				this.historyScroll.scrollTarget = this.historyScroll.maxOffset;
		}
		
		if (previousIndex != this.selectedIndex) {

			this.selectTab(this.selectedIndex);
			// Scrolls the strip so the newly selected tab's center lines up with the middle of the
			// window.
			this.stripScroll.setTarget(this.innerX + this.selectedIndex * this.tabWidth
					/ 2 + this.tabWidth / 2 - this.width / 2);
		}

		super.handleInput();

		this.updateCommands();
	}

	public final void tickBase() {
		// Runs only the base input handling, without the tab and scroll keys.
		super.handleInput();
	}

	@Override
	public void handlePointer() {

		this.stripScroll.trackPointerX();
		this.historyScroll.trackPointerY();

		if (GameState.wasClicked(
				this.originX + this.tabHeight / 2,
				this.originY,
				this.width - this.tabHeight,
				this.tabHeight + (this.padding << 1))) {

			int index;

			// The selected tab is twice as wide, so tabs after it shift by one slot.
			if ((index = (this.stripScroll.scrollOffset + GameState.pointerX - this.innerX)
					/ (this.tabWidth / 2)) > this.selectedIndex)
				index--;

			// With tabWidth 60, tab 1 selected and a tap 100 pixels right of innerX, 100 / 30 = 3
			// becomes 2, the tab spanning innerX + 90 to 150; a tap on the selected tab's right
			// half maps back to itself and is ignored.
			if (index >= 0 && index < this.tabs.size()
					&& index != this.selectedIndex)
				selectTab(index);
		}

		if (this.currentTab.inputBox != null)
			this.currentTab.inputBox.handleInput();

		super.handlePointer();
	}

	@Override
	public final void onKeyPress(int key) {

		if (this.currentTab.inputBox != null)
			this.currentTab.inputBox.keyPressed(key);

		super.onKeyPress(key);
	}

	public final void updateHistoryScroll(int delta, byte mode) {

		int height = this.innerHeight;

		if (this.currentTab.inputBox != null)
			height -= this.currentTab.inputBox.height;

		if (this.currentTab != null)
			if (mode == 1) {

				// In mode 1 new lines keep the reader's place: at the top or bottom the view
				// follows the newest line, above the last screen it stays put, and inside the last
				// screen it moves on by delta lines.
				int position = this.historyScroll.scrollTarget;

				// 0: follow the newest line, 1: keep the position, 2: advance by the added lines
				int scrollMode = 0;

				if (position != 0 && position != this.historyScroll.maxOffset)

					if (position < this.historyScroll.maxOffset - this.innerHeight)
						scrollMode = 1;
					else
						scrollMode = 2;

				if (this.historyScroll == null)
					this.historyScroll = new DragScroller(this.innerX,
							this.innerY, this.innerWidth, height, 0, 0,
							this.currentTab.vecDetail.size()
									* GameState.lineHeight - height, true);
				else {

					// The history's maximum offset is its full height less the visible area, so 20
					// lines of 15 in 130 pixels gives 170.
					this.historyScroll.maxOffset = this.currentTab.vecDetail
							.size()
							* GameState.lineHeight - height;

					if (this.historyScroll.maxOffset < 0)
						this.historyScroll.maxOffset = 0;
				}

				if (scrollMode == 0)
					this.historyScroll.setTarget(this.historyScroll.maxOffset);
				else if (scrollMode == 1) {
					this.historyScroll.setTarget(position);
					this.historyScroll.scrollOffset = position;
				} else
					this.historyScroll.setTarget(position + delta * GameState.lineHeight);
			} else if (mode == 0) {

				// Mode 0 builds a new scroller and jumps straight to the newest line without
				// animating.
				this.historyScroll = new DragScroller(this.innerX, this.innerY,
						this.innerWidth, height, 0, 0,
						this.currentTab.vecDetail.size()
								* GameState.lineHeight - height, true);

				this.historyScroll.setTarget(this.historyScroll.maxOffset);

				this.historyScroll.scrollOffset = this.historyScroll.maxOffset;
			}
	}

	public final void receiveMessage(String tabName, String displayName,
			String message, byte messageType, boolean switchTab) {

		// Names passing FilterScreen.isBlocked(2, ...) can only add to a tab that is already open,
		// never open one; messages are appended as type 0 without switching tabs, whatever
		// messageType and switchTab say.
		if (FilterScreen.isBlocked(2, tabName)) {

			// Only append when a tab for this name is already open.
			for (int i = 0; i < this.tabs.size(); ++i) {

				ChatBubble tab = (ChatBubble) this.tabs.get(i);

				if (tab.name.compareTo(tabName) == 0) {
					this.appendMessage(tabName, displayName, message, (byte) 0, false);
					return;
				}
			}
		} else
			this.appendMessage(tabName, displayName, message, (byte) 0, false);
	}

	public final void appendMessage(String tabName, String displayName,
			String message, byte messageType, boolean switchTab) {
		// Color override -1 is passed on to ChatBubble.addText.
		this.addMessageToTab(tabName, displayName, message, messageType,
				switchTab, -1);
	}

	public final void addMessageToTab(String tabName, String displayName,
			String message, byte tabType, boolean switchTab, int colorOverride) {

		// A null message does nothing; an empty one still finds or creates the tab and may select
		// it, but adds no line and sends no notice.
		if (message == null)
			return;

		if (message.length() > 0) {

			// The notice shows only the first wrapped line, with "..." added when the text wraps
			// further.
			String[] lines = Fonts.small.wrap(message,
					GameCanvas.canvasWidth - 50);

			String firstLine = lines[0];

			if (lines.length > 1)
				firstLine = firstLine + "...";

			Item2.receiveMessage(-1,
					(byte) 2, tabName, firstLine, 0, 0);

		}

		boolean found = false;

		for (int i = 0; i < this.tabs.size(); ++i) {

			ChatBubble tab = (ChatBubble) this.tabs.get(i);

			// Tabs match on the exact name, and tabType matters only when a new tab is created.
			if (tab.name.compareTo(tabName) == 0) {

				found = true;

				if (switchTab)
					this.selectedIndex = i;

				if (message.length() > 0)
					tab.addText(displayName + message, tabName, colorOverride);

				break;
			}
		}

		if (!found) {

			ChatBubble tab = new ChatBubble(tabName, tabType);

			if (message.length() > 0)
				tab.addText(displayName + message, tabName, colorOverride);

			this.tabs.add(tab);

			if (switchTab)
				this.selectedIndex = this.tabs.size() - 1;

			if (!GameState.touchMode)
				this.sendButton.label = Strings.closeLabel;

			int width;

			// The strip can scroll once the tabs plus one half slot are wider than innerWidth; 6
			// tabs of width 60 give 7 * 30 - 167 = 43.
			if ((width = (this.tabs.size() + 1) * this.tabWidth / 2 - this.innerWidth) > 0)
				this.stripScroll.maxOffset = width;
		}
	}

	public void selectTab(int index) {

		this.selectedIndex = index;

		// An out-of-range index is stored but leaves currentTab as it was.
		if (this.selectedIndex < 0 || this.selectedIndex >= this.tabs.size())
			return;

		this.currentTab = (ChatBubble) this.tabs.get(this.selectedIndex);

		if (GameState.currentDialog != null && ((ListDialog) GameState.currentDialog).entries != null)

			for (int i = 0; i < ((ListDialog) GameState.currentDialog).entries.size(); ++i) {

				Item2 friend;

				// Clears the unread mark on the open list dialog's entry for the same name with
				// msgType 2.
				if ((friend = (Item2) ((ListDialog) GameState.currentDialog).entries.get(i)).playerName
						.compareTo(this.currentTab.name) == 0
						&& friend.msgType == 2) {

					friend.unread = false;

					break;
				}
			}

		this.currentTab.dirty = false;

		this.updateHistoryScroll(0, (byte) 0);
		
		// Fire and a tap on the field go to the shown tab's field, whether the tab was chosen by a key or a tap.
		this.centerCommand = this.currentTab.inputBox != null ? this.currentTab.inputBox.command : null;
		
		if (GameState.isKeyMode() && this.currentTab != null) {
			// Built in touch mode, the close key (command 0) is the tab strip's icon; with keys it is the left soft key.
			Widget.placeButton(this.sendButton, 0).label = Strings.closeLabel;
			
			if (this.currentTab.inputBox != null) {
				
				this.currentTab.inputBox.setFocused(true);
				
				this.rightCommand = this.emojiButton;
				
			} else {
				
				this.rightCommand = null;
			}
		}
		
		// Opening the notice tab empties Player.chatLog.
		if (this.currentTab.name.compareTo(Strings.noticeTab) == 0)
			Player.chatLog = "";
	}

	public final void resetListScroll() {

		// Rebuilds the strip scroller with the same tab-count bound that addMessageToTab uses.
		this.stripScroll = new DragScroller(this.originX, this.originY,
				this.innerWidth, this.tabHeight + (this.padding << 1), 0, 0,
				(this.tabs.size() + 1) * this.tabWidth / 2 - this.innerWidth, true);
	}

}
