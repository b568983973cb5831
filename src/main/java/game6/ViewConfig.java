/*
 * Shows chat channels as a row of tabs above a scrolling list of message lines in a centred panel.
 * addMessage sends each message to the tab whose text equals the channel, and creates that tab if
 * none exists. selectTab makes a tab current and rebuilds the content scroll through
 * layoutMessages, so any code that changes selectedIndex calls it afterwards. Keys and taps change
 * the tab or the scroll, onShow advances both scroll animations, and draw paints the tabs and only
 * the rows near the scroll position.
 */
package game6;

public class ViewConfig extends BaseScreen2 {

	public int panelX;
	public int panelY;
	public int panelWidth  = 225;
	public int panelHeight = 194;

	public int padding = 5;
	public int listX;
	public int listY;
	public int listWidth;
	public int listHeight;
	public int headerHeight;
	public int visibleRows;
	public int itemWidth;

	/**
	 * Holds the ChatMessage tabs in display order. Tab 0 cannot be closed and is the only tab that
	 * shows the status icon.
	 */
	public ObjectList tabs          = new ObjectList("ChatTabScreen.vecTabChat");
	public ChatMessage currentTab;
	public int         selectedIndex  = 0;
	private ScrollController      contentScroll;
	private ScrollController      tabScroll;
	private ActionButton          channelButton;
	private ActionButton          actionButton;
	private ActionButton          hideButton;
	private int                   firstVisible;
	private int                   lastVisible;

	public ViewConfig() {
		if(panelWidth > ScreenSize.screenWidth)   panelWidth   = ScreenSize.screenWidth;
		if(panelHeight > ScreenSize.screenHeight - Config.bottomBarHeight - 10)
			panelHeight = ScreenSize.screenHeight - Config.bottomBarHeight - 10;
		panelX = ScreenSize.halfWidth - panelWidth / 2;
		if(Config.compact)
			panelY = ScreenSize.halfHeight - panelHeight / 2;
		else
			panelY = ScreenSize.halfHeight - panelHeight / 2 - Config.bottomBarHeight / 2;
		headerHeight  = 24;
		listX         = panelX + headerHeight + padding;
		listY         = panelY + headerHeight + padding;
		// With the defaults (panel 225 by 194, header 24, padding 5), the list is 225 - 48 - 10 =
		// 167 wide and 194 - 24 - 5 - 10 = 155 high.
		listHeight    = panelHeight - headerHeight - padding - (padding << 1);
		listWidth     = panelWidth - (headerHeight << 1) - (padding << 1);
		// The two extra rows cover lines that are partly shown at the edges; with rowHeight 15
		// this gives 155 / 15 + 2 = 12.
		visibleRows   = listHeight / Config.rowHeight + 2;
		contentScroll = new ScrollController();
		tabScroll     = new ScrollController();
		itemWidth     = 60;
		channelButton = new ActionButton(Strings.channelLabel, 0, this);
		if(Config.compact) {
			channelButton.setPlacement(
				panelX + panelWidth - (headerHeight >> 1),
				panelY + (headerHeight / 10) + (padding >> 1) + ((headerHeight / 5) << 1),
				Actor3.placement, "");
		} else {
			channelButton = BaseScreen.layoutButton(channelButton, 1);
		}
		primaryButton = channelButton;
		focusButton   = primaryButton;
		actionButton  = new ActionButton(Strings.channelLabel + " " + Strings.actionLabel, 1, this);
		// The ids 0 to 3 match the cases in handleAction.
		new ActionButton(Strings.channelLabel + " " + Strings.closeLabel, 2, this);
		hideButton    = new ActionButton(Strings.hideLabel, 3, this);
	}

	public final void requestRedraw() {
		Config.redrawMode = 2;
	}

	public final void enterFrom(BaseScreen2 from) {
		for(int i = 0; i < tabs.size(); i++) {
			ChatMessage tab;
			// Tabs of kind 3 and 5 are never trimmed. Other tabs with more than 40 lines drop
			// their oldest lines down to 30, so a tab with 45 lines loses its first 15.
			if((tab = (ChatMessage) tabs.get(i)).kind != 3 && tab.kind != 5 && tab.detailList.size() > 40) {
				int excess = tab.detailList.size() - 30;
				for(int i2 = 0; i2 < excess; i2++) tab.detailList.removeAt(0);
			}
		}
		selectTab(selectedIndex);
		super.enterFrom(from);
	}

	public void handleAction(int action, int arg) {
		switch(action) {
		case 1: // '\001'
			if(super.parentScreen != null) {
				super.parentScreen.enterFrom(((BaseScreen2) super.parentScreen).parentScreen);
				return;
			} else {
				Config.screenManager.pop();
				return;
			}
		case 2: // '\002'
			// Tab 0 cannot be closed, so action 2 on it does what action 0 does.
			if(selectedIndex == 0) {
				actionButton.activate();
				return;
			}
			if(selectedIndex >= 0 && selectedIndex < tabs.size()) tabs.removeAt(selectedIndex);
			selectedIndex = BaseScreen.clampIndex(selectedIndex, tabs.size() - 1, false);
			selectTab(selectedIndex);
			if(tabs.size() == 1 && !Config.compact)
				channelButton.label = Strings.channelLabel;
			break;
		case 3: // '\003'
			if(currentTab != null && ((ChatMessage) currentTab).input != null)
				currentTab.appendMessage(GameScreen.gameData.displayName);
			break;
		case 0: // '\0'
			actionButton.activate();
			break;
		default:
			break;
		}
	}

	public void draw(PaintContext ctx) {
		if(super.parentScreen != null) super.parentScreen.draw(ctx);
		Config.drawOverlay(ctx);
		Actor3.drawBox(ctx, panelX, panelY, panelWidth, panelHeight);
		BaseScreen.drawFrame(ctx, listX - padding, listY - padding, listWidth + (padding << 1), listHeight + (padding << 1), (byte) 0, 4);
		ctx.setClip(panelX + (headerHeight >> 1), panelY, panelWidth - headerHeight, headerHeight + (padding << 1));
		ctx.translate(-tabScroll.position, 0);
		int x = listX;
		// Tabs before the selected one are drawn half an itemWidth wide, and the selected tab is a
		// full itemWidth, so each later tab i starts at listX + half + i * half. With itemWidth 60
		// and tab 1 selected, tab 1 spans listX+30 to listX+90 and tab 2 starts at listX+90.
		for(int i = 0; i < selectedIndex && i < tabs.size(); i++) {
			ChatMessage tab = (ChatMessage) tabs.get(i);
			int tabState = 2;
			// A flashing tab shows as lit for four frames out of every eight.
			if(tab.flashing && (tab.flashTimer + Config.frameCount) % 8 < 4) tabState = 1;
			BaseScreen.drawFrame(ctx, x, panelY + (headerHeight / 10) + (padding >> 1), itemWidth >> 1, (headerHeight / 5) << 2, (byte) 1, tabState);
			Fonts.chatFont.drawString(ctx, tab.shortText, x + 2, panelY + (headerHeight / 10) + (padding >> 1) + 2, 0);
			x += itemWidth >> 1;
		}
		for (int i = tabs.size() - 1; i > selectedIndex && (i < tabs.size() && i >= 0); i--) {
			ChatMessage tab = (ChatMessage) tabs.get(i);
			int tabState = 2;
			if(tab.flashing && (tab.flashTimer + Config.frameCount) % 8 < 4) tabState = 1;
			BaseScreen.drawFrame(ctx, listX + (itemWidth >> 1) + i * (itemWidth >> 1), panelY + (headerHeight / 10) + (padding >> 1), (itemWidth >> 1) + 1, (headerHeight / 5) << 2, (byte) 1, tabState);
			Fonts.chatFont.drawString(ctx, tab.shortText, listX + (itemWidth >> 1) + i * (itemWidth >> 1) + 4, panelY + (headerHeight / 10) + (padding >> 1) + 2, 0);
		}
		if(currentTab != null) {
			BaseScreen.drawFrame(ctx, listX + (itemWidth >> 1) * selectedIndex, panelY + (headerHeight / 10) + (padding >> 1), itemWidth, (headerHeight / 5) << 2, (byte) 1, 4);
			int iconShift = 0;
			// When not busy, tab 0 shows a status icon, and its title moves 9 pixels right to make
			// room.
			if(selectedIndex == 0 && !Config.isBusy()) {
				iconShift = 9;
				ClientState.statusIcons.draw((Config.statusMode != 0) ? 3 : Config.onlineIcon, listX + (itemWidth >> 1) * selectedIndex + 9, panelY + (headerHeight / 10) + (padding >> 1) + 2 + 5, 0, 3, ctx);
			}
			Fonts.FontRenderer.drawString(ctx, currentTab.previewText, listX + (itemWidth >> 1) * selectedIndex + (itemWidth >> 1) + iconShift, panelY + (headerHeight / 10) + (padding >> 1) + 2, 2);
			Config.drawOverlay(ctx);
			if(((ChatMessage) currentTab).input != null) ((ChatMessage) currentTab).input.draw(ctx);
			// The content clip is shortened by the input box height when there is one, and
			// extended by padding when there is not.
			ctx.setClip(listX - padding, listY - padding, listWidth + (padding << 1), listHeight - (((ChatMessage) currentTab).input != null ? ((ChatMessage) currentTab).input.height : -padding) + 2);
			ctx.translate(0, -contentScroll.position);
			// Drawing starts two rows before the scroll position: position 90 with rowHeight 15
			// starts at row 4 and draws visibleRows + 1 rows.
			firstVisible = contentScroll.position / Config.rowHeight - 2;
			if(firstVisible < 0) firstVisible = 0;
			lastVisible  = firstVisible + visibleRows;
			for(int row = firstVisible; row <= lastVisible; row++) {
				if(row < currentTab.detailList.size() && row >= 0) {
					TextLine line;
					BaseScreen.find((line = (TextLine) currentTab.detailList.get(row)).iconKey).draw(ctx, line.frame, listX, listY + row * Config.rowHeight, 0);
				}
			}
		}
		Config.drawOverlay(ctx);
		super.draw(ctx);
		if(currentTab != null && contentScroll.maxOffset > 0) currentTab.background.draw(ctx);
	}

	public void onShow() {
		if(super.parentScreen != null) super.parentScreen.onShow();
		tabScroll.animate();
		contentScroll.animate();
		if(currentTab != null)
			currentTab.background.setOffsets(contentScroll.position, contentScroll.maxOffset);
		if(currentTab != null && ((ChatMessage) currentTab).input != null)
			((ChatMessage) currentTab).input.update();
		super.onShow();
	}

	public void handleKeys() {
		int prevIndex = selectedIndex;
		// Only one key is handled per call. Keys 4 and 6 step the tab index within range, and keys
		// 2 and 8 scroll one row, clamped between 0 and maxOffset.
		if(Config.keys[4]) {
			Config.consumeKey(4);
			if(selectedIndex > 0) selectedIndex--;
		} else if(Config.keys[6]) {
			Config.consumeKey(6);
			if(selectedIndex < tabs.size() - 1) selectedIndex++;
		} else if(Config.keys[2]) {
			Config.consumeKey(2);
			contentScroll.offset -= Config.rowHeight;
			if(contentScroll.offset < 0) contentScroll.offset = 0;
		} else if(Config.keys[8]) {
			Config.consumeKey(8);
			contentScroll.offset += Config.rowHeight;
			if(contentScroll.offset > contentScroll.maxOffset)
				contentScroll.offset = contentScroll.maxOffset;
		}
		if(prevIndex != selectedIndex) {
			selectTab(selectedIndex);
			// Centres the new tab in the header: for tab 3, with itemWidth 60 and panelWidth 225,
			// the offset is listX + 90 + 30 - 112.
			tabScroll.setOffset(listX + selectedIndex * itemWidth / 2 + itemWidth / 2 - panelWidth / 2);
		}
		super.handleKeys();
		refreshLayout();
	}

	/**
	 * Runs only the base key handling, without the tab and scroll keys or refreshLayout.
	 */
	public final void refresh() { super.handleKeys(); }

	public void handleClick() {
		tabScroll.updateHorizontal();
		contentScroll.updateVertical();
		if(Config.isTouched(panelX + (headerHeight >> 1), panelY, panelWidth - headerHeight, headerHeight + (padding << 1))) {
			int i;
			// A tap maps to a half-width slot, and slots past the selected tab shift back one
			// because the selected tab spans two. With tab 1 selected and no scroll, a tap at
			// listX + 100 gives slot 3, which is tab 2.
			if ((i = (tabScroll.position + Config.touchX - listX) / (itemWidth >> 1)) > selectedIndex) i--;
			if(i >= 0 && i < tabs.size() && i != selectedIndex) selectTab(i);
		}
		if(currentTab != null && ((ChatMessage) currentTab).input != null)
			((ChatMessage) currentTab).input.activate();
		super.handleClick();
	}

	public final void onTick(int value) {
		if(currentTab != null && ((ChatMessage) currentTab).input != null)
			((ChatMessage) currentTab).input.updateInputOffset(value);
		super.onTick(value);
	}

	/**
	 * The scroll range is the number of lines times rowHeight, minus the height left after the
	 * input box, so 20 lines of 15 over 155 give 145. Mode 0 builds a new controller and jumps
	 * straight to the bottom, while mode 1 keeps the reader's place.
	 */
	public final void layoutMessages(int deltaRows, byte mode) {
		int availableHeight = listHeight;
		if(((ChatMessage) currentTab).input != null)
			availableHeight -= ((ChatMessage) currentTab).input.height;
		if(currentTab != null) {
			if(mode == 1) {
				int savedOffset = contentScroll.offset;
				int count = 0;
				int scrollMode;
				// At the top or bottom, the view follows the newest line. More than a list height
				// above the bottom, the offset and position stay fixed. Nearer the bottom, the
				// offset moves by deltaRows rows.
				if(savedOffset != 0 && savedOffset != contentScroll.maxOffset) {
					if(savedOffset < contentScroll.maxOffset - listHeight)
						scrollMode = 1;
					else
						scrollMode = 2;
				} else {
					scrollMode = 0;
				}
				if(contentScroll == null)
					contentScroll = new ScrollController(listX, listY, listWidth, availableHeight, 0, 0, currentTab.detailList.size() * Config.rowHeight - availableHeight, true);
				else {
					contentScroll.maxOffset = currentTab.detailList.size() * Config.rowHeight - availableHeight;
					if(contentScroll.maxOffset < 0) contentScroll.maxOffset = 0;
				}
				if(scrollMode == 0)
					contentScroll.setOffset(contentScroll.maxOffset);
				else if(scrollMode == 1) {
					contentScroll.setOffset(savedOffset);
					contentScroll.position = savedOffset;
				} else {
					contentScroll.setOffset(savedOffset + deltaRows * Config.rowHeight);
				}
				return;
			}
			if(mode == 0) {
				contentScroll = new ScrollController(listX, listY, listWidth, availableHeight, 0, 0, currentTab.detailList.size() * Config.rowHeight - availableHeight, true);
				contentScroll.setOffset(contentScroll.maxOffset);
				contentScroll.position = contentScroll.maxOffset;
			}
		}
	}

	/**
	 * When SpamFilterMenu.isAllowed(2, channel) is true, the message is added only if a tab for
	 * the channel already exists; otherwise it is always added. In both cases kind 0 is used and
	 * the tab is not selected.
	 */
	public final void receiveMessage(String channel, String prefix, String body, byte kind, boolean select) {
		if(SpamFilterMenu.isAllowed(2, channel)) {
			for(int i = 0; i < tabs.size(); i++) {
				ChatMessage tab;
				if((tab = (ChatMessage) tabs.get(i)).text.compareTo(channel) == 0) {
					sendMessage(channel, prefix, body, (byte) 0, false);
					return;
				}
			}
			return;
		}
		sendMessage(channel, prefix, body, (byte) 0, false);
	}

	public final void sendMessage(String channel, String prefix, String body, byte kind, boolean select) {
		addMessage(channel, prefix, body, kind, select, -1);
	}

	public final void addMessage(String channel, String prefix, String body, byte kind, boolean select, int style) {
		// An empty body still finds or creates the tab, and can select it, without adding any
		// lines.
		if (body == null) return;
		if (body.length() > 0) {
			String[] lines;
			// Only the first wrapped line goes to Buff.sendRequest, with "..." added when the body
			// wraps further.
			String first = (lines = Fonts.chatFont.wrap(body, (InventoryScreen.slotWidth - 50)))[0];
			if (lines.length > 1) first = first + "...";
			Buff.sendRequest(-1, (byte) 2, channel, first, 0, 0);
		}
		for(int i = 0; i < tabs.size(); i++) {
			ChatMessage tab;
			if((tab = (ChatMessage) tabs.get(i)).text.compareTo(channel) == 0) {
				if(select) selectedIndex = i;
				if(body.length() > 0) tab.appendLines(prefix + body, channel, style);
				return;
			}
		}
		ChatMessage tab = new ChatMessage(channel, kind);
		if(body.length() > 0) tab.appendLines(prefix + body, channel, style);
		tabs.add(tab);
		if(select) selectedIndex = tabs.size() - 1;
		if(!Config.compact)
			channelButton.label = Strings.channelLabel;
		int scrollExtent;
		// The tab strip scrolls only once the tabs, plus one extra half slot for the wide selected
		// tab, exceed the list width: 6 tabs of 60 give 210 - 167 = 43. The range is raised here
		// but never lowered.
		if ((scrollExtent = (tabs.size() + 1) * itemWidth / 2 - listWidth) > 0)
			tabScroll.maxOffset = scrollExtent;
	}

	/**
	 * The index is stored even when it is out of range, but only a valid index changes currentTab
	 * and the state that follows.
	 */
	public void selectTab(int index) {
		selectedIndex = index;
		if(selectedIndex >= 0 && selectedIndex < tabs.size()) {
			currentTab = (ChatMessage) tabs.get(selectedIndex);
			// Clears pending on the first row of the active dialog that names this tab and has
			// status 2.
			if(Config.activeDialog != null && ((ListDialog) Config.activeDialog).rows != null) {
				for(int i = 0; i < ((ListDialog) Config.activeDialog).rows.size(); i++) {
					Buff buff;
					if((buff = (Buff) ((ListDialog) Config.activeDialog).rows.get(i)).name.compareTo(currentTab.text) == 0 && buff.status == 2) {
						buff.pending = false;
						break;
					}
				}
			}
			currentTab.flashing = false;
			layoutMessages(0, (byte) 0);
			ViewConfig view = this;
			// In landscape, when the tab has an input box, the left soft key becomes its soft key
			// (except in compact mode) and the right key becomes hide; when it has none, both keys
			// are cleared.
			if(Config.isLandscape() && view.currentTab != null) {
				if(((ChatMessage) view.currentTab).input != null) {
					if(!Config.compact)
						view.leftSoftKey = ((ChatMessage) view.currentTab).input.softKey;
					((ChatMessage) view.currentTab).input.setActive(true);
					view.rightSoftKey = view.hideButton;
				} else {
					view.leftSoftKey  = null;
					view.rightSoftKey = null;
				}
			}
			if(currentTab.text.compareTo(Strings.defaultChannel) == 0) Player.chatText = "";
		}
	}

	public final void initTabScroll() {
		tabScroll = new ScrollController(panelX, panelY, listWidth, headerHeight + (padding << 1), 0, 0, (tabs.size() + 1) * itemWidth / 2 - listWidth, true);
	}
}
