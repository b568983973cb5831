/*
 * Lists the player's skills that have a non-negative equipSlot and kind2 1, lets the user pick one
 * by key or touch, and sends requests to upgrade that skill or apply the item in slot 0. The
 * constructor fits the panel to the screen, builds the drag scroller and two slot points, and
 * resets the shared ActionPanel.slots. Each frame, onUpdate animates the scroller, drops removed
 * particles and advances the marquee for the selected name. drawScreen draws the visible rows in a
 * clipped, scrolled region before the base panel layers.
 */
package game9;

public final class SkillUpgradeScreen extends ActionPanel {
	private ObjectList skillList = new ObjectList(
			"ScreenUpgradeSkillDevil.vecSkill");
	private int rowHeight = 34;
	private int padding = 5;
	private ScrollState scroller = new ScrollState(0);
	public static SkillUpgradeScreen instance;

	static {
		Static.regClass(53);
		cinitclone();
	}

	public static void cinitclone() {
	}

	public static void clears() {
		instance = null;
	}

	public SkillUpgradeScreen() {
		super.rowGap = 9;
		title = Strings.skillTitle;
		frozen = 0;
		super.margin = 10;
		panelWidth = 290;
		super.panelHeight = 180;
		super.iconSize = 24;
		if (GameState.touchMode) {
			super.iconSize = 28;
		}
		// Width is capped at the screen, and height at the screen minus two line heights.
		if (panelWidth > GameCanvas.screenWidth) {
			panelWidth = GameCanvas.screenWidth;
		}
		if (super.panelHeight > GameCanvas.screenHeight - (GameState.lineHeight << 1)) {
			super.panelHeight = GameCanvas.screenHeight - 
					(GameState.lineHeight << 1);
		}
		// The list takes the left half. listHeight is panelHeight minus three margins, for example
		// 180 - 30 = 150.
		listWidth = panelWidth / 2;
		listHeight = super.panelHeight - super.margin * 3;
		panelX = GameCanvas.halfWidth - panelWidth / 2;
		panelY = GameCanvas.halfHeight - super.panelHeight / 2 + 5;
		contentX = panelX + 5;
		contentY = panelY + 15 + 5;
		rateX = contentX + listWidth + 4;
		skillList.clear();
		for (int i = 0; i < Player.listSkill.size(); ++i) {
			EquipItem me;
			if ((me = (EquipItem) Player.listSkill.get(i)).equipSlot < 
					0 || me.kind2 != 1) continue;
			skillList.add(me);
		}
		// The scroll range is the list's full height minus the view plus 10. Eight skills give 272
		// - 150 + 10 = 132.
		int n = skillList.size() * rowHeight - listHeight + 
				10;
		dragScroller = new DragScroller(panelX, panelY + 20 + 10, 
				panelWidth, listHeight, 0, 0, n, true);
		backButton = new Widget(Strings.backLabel, -1, this);
		upgradeButton = new Widget(Strings.upgradeLabel, 0, this);
		applyButton = new Widget(Strings.applyLabel, 1, this);
		if (GameState.touchMode) {
			applyButton.setPlacement(panelX + listWidth + 
					(panelWidth - super.margin * 3 - listWidth) / 
					2 + super.iconSize / 2, panelY + super.panelHeight - Widget.baseHeight / 
					2 - 5, null, applyButton.text);
			backButton.setPlacement(panelX + panelWidth - 15, 
					panelY - 15 + 10 + 8, Colors.panelSprite, "");
			upgradeButton = BaseHandler.wrap(upgradeButton, 1);
			widgets.add(backButton);
			widgets.add(applyButton);
			widgets.add(upgradeButton);
			if (GameState.isDesktop()) {
				focusWidget = backButton;
				touchPrimaryWidget = upgradeButton;
				touchSecondaryWidget = applyButton;
			}
		} else {
			defaultWidget = backButton;
			primaryWidget = upgradeButton;
			secondaryWidget = applyButton;
		}
		// With a right area w = panelWidth - 3 * margin - listWidth, slot 0 sits w / 6 past the
		// list and slot 1 four sixths further, both centred vertically. With 290, 10 and 145, w is
		// 115, so the slots are 19 and 95 pixels past the list.
		int n2 = panelX + listWidth + 
				(panelWidth - super.margin * 3 - listWidth) / 6;
		int n3 = panelY + super.panelHeight / 2 - super.iconSize / 
				2;
		slotPoints = IntMatrixFactory.newIntPairs(2, 2);
		slotPoints[0][0] = n2;
		slotPoints[0][1] = n3;
		slotPoints[1][0] = n2 + ((panelWidth - super.margin * 3 - listWidth) / 
				6 << 2);
		slotPoints[1][1] = n3;
		// The marquee width is the row width minus the icon square and 10 pixels, for example 145
		// - 34 - 10 = 101.
		scroller = new ScrollState(listWidth - rowHeight - 10);
		resetItemArray();
	}

	public final void resetItemArray() {
		// The static slots array is resized to one entry per slot point, all null.
		ActionPanel.slots = new Item2[slotPoints.length];
	}

	public final void handleAction(int action, int param) {
		switch (action) {
			case -1:
				if (parentScreen != null) {
					parentScreen.enterFrom(parentScreen.parentScreen);
				} else {
					GameState.currentScreen.popScreen();
				}
				break;
			case 0:
				// Upgrade needs a valid selected row, and sends code 9 with that skill's kind.
				if (selectedIndex < 0 || selectedIndex >= skillList.size()) {
					return;
				}
				Item2 item = (EquipItem) skillList.get(selectedIndex);
				Network.getInstance().sendRequest((byte) 9, item.kind, (byte) 104, 
						(short) 0);
				break;
			case 1:
				// Apply needs an item in slot 0, and sends code 12 with its kind and slot index.
				if (ActionPanel.slots[0] == null) {
					return;
				}
				Network.getInstance().sendRequest((byte) 12, ActionPanel.slots[0].kind, 
						ActionPanel.slots[0].slotIndex, (short) 0);
		}
	}

	public final void drawScreen(Painter g) {
		if (parentScreen != null) {
			parentScreen.drawScreen(g);
		}
		GameState.drawBackground(g);
		drawBackdrop(g);
		drawScrollClip(g);
		int rowX = padding;
		int rowY = 0;
		// only rows inside the scrolled view are drawn
		int first = dragScroller.offset / rowHeight - 1;
		int last = listHeight / rowHeight + 2 + first;
		// The highlight uses list coordinates, because drawScrollClip has already translated by
		// the panel position and the scroll offset.
		if (selectedIndex >= 0 && selectedIndex < skillList.size()) {
			g.setColor(-2047864);
			g.fillRect(padding + 2, selectedIndex * rowHeight + 2, 
					listWidth - 3, rowHeight - 4);
			g.fillRect(padding + listWidth - 1, selectedIndex * rowHeight + 
					3, 1, rowHeight - 5);
		}
		for (int i = 0; i < skillList.size(); ++i) {
			if (i >= first && i <= last) {
				EquipItem me;
				String string = (me = (EquipItem) skillList.get(i)).name;
				me.drawIcon(g, rowX + rowHeight / 2, rowY + rowHeight / 2);
				if (i == 0) {
					g.setColor(-2243683);
					g.fillRect(rowX + 1, rowY - 1, listWidth - 1, 2);
					g.fillRect(rowX + 1 + listWidth - 1, rowY, 1, 2);
				}
				g.setColor(-2243683);
				g.fillRect(rowX + 1, rowY + rowHeight - 1, listWidth - 1, 2);
				g.fillRect(rowX + 1 + listWidth - 1, rowY + rowHeight, 1, 2);
				// The selected name slides inside a clip the width of the marquee, and
				// drawScrollClip then puts back the list clip that setClip replaced.
				if (selectedIndex == i && scroller.scrolling) {
					g.setClip(rowX + rowHeight + padding, rowY, scroller.viewHeight, 
							rowHeight);
					Fonts.font.draw(g, string, rowX + rowHeight + padding - scroller.scrollOffset, 
							rowY + padding / 2 + 1, 0);
					drawScrollClip(g);
				} else {
					Fonts.font.draw(g, string, rowX + rowHeight + padding, 
							rowY + padding / 2 + 1, 0);
				}
				Fonts.smallFont.draw(g, new 
						StringBuffer(String.valueOf(Strings.levelLabel)).append(me.baseValue).append(" + ").append(me.bonusPercent).append("%").toString(), 
						rowX + rowHeight + padding, rowY + padding / 2 + 
						GameState.textBaseline + 1, 0);
			}
			// rowY advances for skipped rows too, so row i always sits at i * rowHeight.
			rowY += rowHeight;
		}
		GameState.drawBackground(g);
		GameState2.shift(g, -GameState2.cameraX + 8, -GameState2.cameraY + 3);
		drawLayer(g, -1);
		drawList(g);
		drawHeader(g);
		// Widgets are drawn only while a press is in progress.
		if (widgets != null && GameState.isPressing()) {
			for (int i = 0; i < widgets.size(); ++i) {
				Widget widget;
				(widget = (Widget) widgets.get(i)).draw(g, 
						widget.x, widget.y);
			}
		}
		drawFooter(g);
		GameState2.drawBanner(g, 
				GameCanvas.halfWidth - GameState2.bannerSize / 2, 
				GameScreen.scrollY, true, 0);
		drawLayer(g, 0);
	}

	public final void drawHeader(Painter g) {
		String text = new StringBuffer(String.valueOf(Strings.rateLabel)).append("50%").toString();
		Fonts.TextRenderer.draw(g, text, rateX, contentY, 0);
	}

	private void drawScrollClip(Painter g) {
		GameState.drawBackground(g);
		g.setClip(panelX + 2, panelY + 15 + 5 + 2, 
				listWidth + 4, listHeight - 1 - padding - 1 + 5);
		g.translate(panelX, panelY + 25);
		g.translate(0, -dragScroller.offset);
	}

	public final void onUpdate() {
		if (parentScreen != null) {
			parentScreen.onUpdate();
		}
		dragScroller.animate();
		// After a removal, i is decremented so the element that moved into that index is not
		// skipped.
		for (int i = 0; i < particles.size(); ++i) {
			Actor2 particle;
			(particle = (Actor2) particles.get(i)).update();
			if (!particle.removed) continue;
			particles.remove(particle);
			--i;
		}
		refreshLayout();
		scroller.updateScroll();
	}

	public final void refreshScreen() {
		refreshLayout();
	}

	/**
	 * While frozen is non-zero, input is ignored. A key move centres the selected row: index 4
	 * with listHeight 150 gives 136 - 75 + 17 = 78.
	 */
	public final void tickScreen() {
		if (frozen != 0) {
			return;
		}
		boolean ret = false;
		if (GameState.isKeyDown(1)) {
			--selectedIndex;
			GameState.consumeKey(1);
			ret = true;
		} else if (GameState.isKeyDown(3)) {
			++selectedIndex;
			GameState.consumeKey(3);
			ret = true;
		}
		if (ret) {
			final int centeredY = selectedIndex * rowHeight - 
					listHeight / 2;
			int offset = centeredY;
			if (selectedIndex > 0) {
				offset += rowHeight / 2;
			}
			dragScroller.setOffset(offset);
			selectItem();
		}
		super.tickLayout();
		flushInput();
	}

	/**
	 * The clamp runs before the marquee starts, so a key move past either end still measures a
	 * valid row's name.
	 */
	public final void selectItem() {
		selectedIndex = BaseHandler.clamp(selectedIndex, 
				skillList.size() - 1, false);
		if (selectedIndex >= 0 && selectedIndex < skillList.size()) {
			Item2 me = (EquipItem) skillList.get(selectedIndex);
			scroller.startScroll(me.name, Fonts.TextRenderer);
		}
	}

	/**
	 * The row is found from the pointer's y inside the list plus the scroll offset. Tapping the
	 * selected row triggers upgrade, and tapping below the last row clears the selection to -1.
	 */
	public final void handleTouch() {
		if (frozen != 0) {
			return;
		}
		dragScroller.updateY();
		if (GameState.contains(panelX, panelY, listWidth, listHeight)) {
			int index = (GameState.pointerY - contentY + 
					dragScroller.offset) / rowHeight;
			int count = skillList.size();
			if (index >= 0 && index < count) {
				GameState.pointerConsumed = false;
				if (index == selectedIndex) {
					upgradeButton.activate();
				} else {
					dragging = false;
					selectedIndex = index;
					selectItem();
				}
			} else {
				dragging = false;
				selectedIndex = -1;
			}
		}
		if (widgets != null) {
			for (int i = 0; i < widgets.size(); ++i) {
				Widget widget;
				(widget = (Widget) widgets.get(i)).updateClick();
			}
		}
		super.updateItems();
	}

	/**
	 * Finds the Player.listSkill entry whose kind matches slot 0, and copies its baseValue and
	 * bonusPercent onto the first skillList entry of that kind. It does nothing if slot 0 is empty
	 * or no entry matches.
	 */
	public final void syncSkillStats() {
		if (ActionPanel.slots[0] == null) {
			return;
		}
		Item2 me = null;
		for (int i = 0; i < Player.listSkill.size(); ++i) {
			Item2 me2;
			if ((me2 = (EquipItem) Player.listSkill.get(i)).kind != 
					ActionPanel.slots[0].kind) continue;
			me = me2;
			break;
		}
		if (me == null) {
			return;
		}
		for (int i = 0; i < skillList.size(); ++i) {
			Item2 me2;
			if ((me2 = (EquipItem) skillList.get(i)).kind != ActionPanel.slots[0].kind) continue;
			me2.baseValue = me.baseValue;
			me2.bonusPercent = me.bonusPercent;
			break;
		}
	}
}
