/*
 * Two-mode stats screen: mode 0 lists the player's bonus effects with summed equipment and party
 * modifiers, and mode 1 lists stat slots with their values and an add button. The two contents sit
 * side by side and slide horizontally as currentY is eased toward targetY. Each mode has its own
 * ScrollDragger and scroll Bar, built by layoutRows. onCommand turns the add action into a choice
 * menu, a single point or a typed amount, each ending in sendAddPoints for the selected slot.
 * setStats swaps the shared slot array while ready is false, and drawScreen draws slot rows only
 * when ready is true.
 */
package game4;

public final class StatUpgradeScreen extends ActorBase {

	private ScrollDragger leftScroll;
	private ScrollDragger rightScroll;
	/**
	 * Saved target offset of the bonus list, put back into the new dragger each time layoutRows
	 * runs.
	 */
	private int scrollPos;
	private Bar leftPanel;
	private Bar rightPanel;
	/**
	 * Target of the horizontal slide: width for mode 1, 0 for mode 0.
	 */
	private int targetY;
	/**
	 * Current slide offset, applied as the negative x translation in drawScreen.
	 */
	private int currentY;
	/**
	 * Slide step; it restarts at 20 on every mode change and grows by 10 each frame.
	 */
	private int easeStep;
	private Button actionButton;
	/**
	 * Height of one stat row, four line heights, set in layoutRows.
	 */
	private int rowHeight;
	/**
	 * Set to 5 on a row tap and counted down each frame; while positive, the selected row's add
	 * button uses its pressed frame.
	 */
	private int blinkTimer;
	/**
	 * Step sizes offered in the add menu, each capped by the points left and by the room up to 80.
	 */
	private int[] bonusAmounts;
	private static boolean ready;

	static {
		Static.regClass(46);
		cinitclone();
	}

	public static void cinitclone() {
		ready = true;
	}

	public StatUpgradeScreen(String s) {
		scrollPos = 0;
		leftPanel = new Bar();
		rightPanel = new Bar();
		easeStep = 20;
		bonusAmounts = (new int[] {
				1, 2, 10
		});
		title = s;
		rebuildButton();
		leftScroll = new ScrollDragger();
		layoutMode = 2;
	}

	public final void layoutRows() {
		// Scroll range is content height minus visible height plus twice the padding; for example,
		// 20 effects at line height 12 with height 200 and padding 8 give 240 - 200 + 16 = 56.
		int i = ((MonsterAI) Player.mainPlayer).allInfo.size() * GameState.lineHeight
				- height + (padding << 1);
		leftScroll = new ScrollDragger(x, y, width, height, 0, 0, i, true);
		leftPanel.setBounds(x + width + padding, y + padding / 2, height - (padding << 1),
				-7967666);
		leftScroll.offset = scrollPos;
		leftScroll.targetOffset = scrollPos;
		rowHeight = GameState.lineHeight << 2;
		// The slot list also reserves the 1.5-line points header above the first row.
		int j = AutoPlayer.equipSlots.length * rowHeight - height
				+ (padding << 1) + GameState.lineHeight * 3 / 2;
		rightScroll = new ScrollDragger(x, y, width, height, 0, 0, j, true);
		rightPanel.setBounds(x + width + padding, y + padding / 2, height - (padding << 1),
				-7967666);
	}

	public final void onCommand(int i, int j) {
		switch (i) {
		case 0:
			// Acts only on a valid slot whose value is still below the cap of 80.
			if (selected >= 0
					&& selected < AutoPlayer.equipSlots.length
					&& AutoPlayer.equipSlots[selected].originX < 80) {
				if (AutoPlayer.retryLimit > 1) {
					ObjectList objectlist = new ObjectList();
					int k = 0;
					// Each amount is capped; for example, 5 points on a slot at 75 give +1, +2 and
					// +5, and the loop then stops because 10 >= 5.
					for (int l = 0; l < bonusAmounts.length; l++) {
						int j1 = bonusAmounts[l];
						if (j1 > AutoPlayer.retryLimit)
							j1 = AutoPlayer.retryLimit;
						if (j1 > 80 - AutoPlayer.equipSlots[selected].originX)
							j1 = 80 - AutoPlayer.equipSlots[selected].originX;
						Button buttonwidget = new Button(
								(new StringBuffer("+")).append(j1).toString(), 2, j1, this);
						if (GameState.smallScreen)
							buttonwidget.shrink = 3;
						// Amounts that cap to the same value in a row add only one button; for
						// example, a slot at 79 offers only +1.
						if (k != j1) {
							k = j1;
							objectlist.add(buttonwidget);
						}
						if (bonusAmounts[l] >= AutoPlayer.retryLimit)
							break;
					}

					GameState.showMenu(
							(new StringBuffer(
									String.valueOf(Strings.addPointsPrompt))).append(Strings.statNames[selected]).append(
									"?").toString(), objectlist, true, Strings.statsTab);
				} else if (AutoPlayer.retryLimit == 1)
					Network.getInstance().sendAddPoints((byte) selected, (short) 1);
				else
					GameState.showMessage(Strings.noPoints);
			}
			return;

		case 1:
			int k = 0;
			try {
				// The typed amount is read from the current dialog's input; negative or unparsable
				// text falls back to 1.
				k = Integer.parseInt(((Dialog) GameState.currentDialog).input.getText());
				if (k < 0)
					k = 1;
			} catch (Exception exception) {
				k = 1;
			}
			Network.getInstance().sendAddPoints((byte) selected,
					(short) k);
			GameState.closeDialog();
			return;

		case 2:
			// j is the amount stored in the chosen menu button.
			Network.getInstance().sendAddPoints((byte) selected, (short) j);
			GameState.closeDialog();
			break;
		}
	}

	private void rebuildButton() {
		actionButton = new Button(Strings.addLabel, 0, this);
		actionButton.place(Screen.halfWidth, Screen.scaledHeight - Button.defaultHeight / 2,
				null, actionButton.label);
		// The action button takes focus only in mode 1 under key input; mode 0 clears both focus
		// and the default item.
		if (mode == 1) {
			if (GameState.isKeyMode()) {
				focused = actionButton;
				((Widget) this).defaultItem = focused;
			}
		} else {
			focused = null;
			((Widget) this).defaultItem = null;
		}
	}

	public final void drawScreen(ScreenGraphics g) {
		g.setColor(-2573687);
		byte byte0 = 0;
		// With state flag 1 set, the active tab gets a rounded highlight, and byte0 picks the tab
		// frame: 1 for mode 0, 2 for mode 1, 0 without the flag.
		if (NavigableScreen.isStateFlagSet((byte) 1)) {
			if (mode == 1) {
				g.fillRoundRect(panelX + 22 + (panelWidth - 22) / 2 - panelWidth / 4 * 3 / 2,
						panelY + 7, panelWidth / 4 * 3 / 2, 16, 4, 4);
				byte0 = 2;
				Widget.drawHighlightedText(g, Strings.statsTab, panelX + 22 + (panelWidth - 22) / 2 + 15, panelY + 9,
						0, 6, 5);
				Fonts.tab.drawString(g, Strings.bonusTab, panelX + 22 + (panelWidth - 22) / 2 - 15, panelY + 9, 1);
			} else if (mode == 0) {
				g.fillRoundRect(panelX + 22 + (panelWidth - 22) / 2, panelY + 7,
						panelWidth / 4 * 3 / 2, 16, 4, 4);
				byte0 = 1;
				Fonts.tab.drawString(g, Strings.statsTab, panelX + 22 + (panelWidth - 22) / 2 + 15, panelY + 9, 0);
				Widget.drawHighlightedText(g, Strings.bonusTab, panelX + 22 + (panelWidth - 22) / 2 - 15, panelY + 9, 1,
						6, 5);
			}
		} else {
			Fonts.tab.drawString(g, Strings.statsTab, panelX + 22 + (panelWidth - 22) / 2 + 15, panelY + 9, 0);
			Fonts.tab.drawString(g, Strings.bonusTab, panelX + 22 + (panelWidth - 22) / 2 - 15, panelY + 9, 1);
		}
		Widget.tabs.drawFrame(byte0, panelX + 22 + (panelWidth - 22) / 2, panelY + 9 + 6, 0, 3, g);
		// While points remain, the indicator is shown for 8 of every 10 ticks.
		if (AutoPlayer.retryLimit > 0 && GameState.tick % 10 < 8)
			g.drawImage(TradePanel.highlightImage, panelX + 22 + (panelWidth - 22) / 2 + 9,
					panelY + 9, 3);
		GameState.drawBackground(g);
		Widget.drawPanel(g, x, y, width, height - padding, (byte) 0, 4);
		g.setClipRect(x - 1, y + 1, width + 2, (height - 1) - padding - 1);
		g.translate(x, y);
		// Mode 1 content is laid out from x = width, so it comes into view as currentY reaches
		// width.
		if (mode == 1) {
			g.translate(-currentY, -rightScroll.offset);
			ScreenGraphics g1 = g;
			StatUpgradeScreen widget = this;
			if (GameState.isKeyMode()) {
				ScreenGraphics boxGraphics = g1;
				StatUpgradeScreen target = widget;
				// The selection box is four 1-pixel lines around the selected row, below the
				// points header.
				int j = target.padding / 2 + GameState.lineHeight * 3 / 2;
				int i = target.width;
				boxGraphics.setColor(-330796);
				boxGraphics.fillRect(i + target.padding / 2, j + target.selected
						* target.rowHeight, 1, target.rowHeight);
				boxGraphics.fillRect(i + target.width - target.padding / 2 - 1, j + target.selected
						* target.rowHeight, 1, target.rowHeight);
				boxGraphics.fillRect(i + target.padding / 2 + 1, (j + target.selected
						* target.rowHeight) - 1, target.width - target.padding - 1, 1);
				boxGraphics.fillRect(i + target.padding / 2 + 1, j + target.selected
						* target.rowHeight + target.rowHeight, target.width - target.padding - 1, 1);
			}
			ScreenGraphics listGraphics = g1;
			StatUpgradeScreen self = this;
			int k = self.padding;
			int l = self.width;
			Fonts.label.drawString(listGraphics, (new StringBuffer(
					String.valueOf(Strings.pointsLabel))).append(": ").append(
					AutoPlayer.retryLimit).toString(), l + self.padding, k, 0);
			// The first row starts 1.5 line heights below the points label.
			int i1 = k + (GameState.lineHeight + GameState.lineHeight / 2);
			if (ready)
				for (int i = 0; i < AutoPlayer.equipSlots.length; i++) {
					FrameData equipslot = AutoPlayer.equipSlots[i];
					Fonts.plain.drawString(listGraphics, (new StringBuffer(String.valueOf(equipslot.label))).append(": ").append(equipslot.originX).toString(),
							l + self.padding, i1, 0);
					// A positive originY is drawn as "+n" just after the measured width of the
					// value text.
					if (equipslot.originY > 0) {
						int k1 = Fonts.plain.stringWidth((new StringBuffer(String.valueOf(equipslot.label)))
								.append(": ").append(equipslot.originX).append(" ")
								.toString());
						Fonts.bonus.drawString(listGraphics, (new StringBuffer("+")).append(equipslot.originY).toString(),
								l + self.padding + k1, i1, 0);
					}
					for (int j1 = 0; j1 < equipslot.frames.length; j1++) {
						String s = Item.describeTemplate(equipslot.frames[j1]);
						Fonts.positive.drawString(listGraphics, s, l + (self.padding << 1),
								i1 + (GameState.lineHeight - 2) * (j1 + 1), 0);
					}

					if (!GameState.busy && !GameState.lowDetail) {
						byte byte1 = 0;
						// The add-button frame is 0 normally, 1 while blinking on the tapped row,
						// and 2 when no points remain or the slot has reached 80.
						if (AutoPlayer.retryLimit > 0 && AutoPlayer.equipSlots[i].originX < 80) {
							if (self.blinkTimer > 0 && i == self.selected)
								byte1 = 1;
						} else {
							byte1 = 2;
						}
						Widget.addButtons.drawFrame(byte1, l + self.width - Widget.addButtons.frameWidth / 2
								- (GameState.lineHeight * 3 - Widget.addButtons.frameHeight / 2) / 2, i1
								+ GameState.lineHeight * 3 / 2 - self.padding / 2, 0, 3, listGraphics);
					}
					i1 += self.rowHeight;
				}

			if (NavigableScreen.isStateFlagSet((byte) 1)) {
				ScreenGraphics g2 = g1;
				super.drawScreen(g2);
				if (widget.rightScroll.maxOffset > 0)
					widget.rightPanel.paint(g2);
			}
		} else if (mode == 0) {
			// Mode 0 content is laid out from x = 0.
			g.translate(-currentY, -leftScroll.offset);
			drawBonusList(g);
		}
	}

	private void drawBonusList(ScreenGraphics g) {
		for (int j = 0; j < ((MonsterAI) Player.mainPlayer).allInfo.size(); j++) {
			SkillEffect2 b1 = (SkillEffect2) ((MonsterAI) Player.mainPlayer).allInfo
					.get(j);
			String s = Item.describeTemplate(b1);
			Fonts.normal.drawString(g, s, padding, padding + j * GameState.lineHeight, 0);
			// Rows are summed only when the player has equipment or party effects.
			if (Player.mainPlayer.equipment.size() <= 0
					&& ((MonsterAI) Player.mainPlayer).allInfoParty.size() <= 0)
				continue;
			byte byte0 = b1.statId;
			int l = padding + j * GameState.lineHeight;
			byte byte2 = byte0;
			String s1 = s;
			ScreenGraphics g3 = g;
			StatUpgradeScreen widget = this;
			int k = 0;
			// Each equipment entry adds only its first effect with a matching statId, and the
			// party list adds only its first match; for example, +5 and +3 from equipment and -2
			// from the party give +6.
			for (int i1 = 0; i1 < Player.mainPlayer.equipment.size(); i1++) {
				ObjectEntry entry;
				if ((entry = (ObjectEntry) Player.mainPlayer.equipment.get(i1)).effects
						.size() <= 0)
					continue;
				for (int j1 = 0; j1 < entry.effects.size(); j1++) {
					SkillEffect2 b3;
					if ((b3 = (SkillEffect2) entry.effects
					     .get(j1)).statId != byte2)
						continue;
					k += b3.value;
					break;
				}

			}

			for (int i1 = 0; i1 < ((MonsterAI) Player.mainPlayer).allInfoParty
					.size(); i1++) {
				SkillEffect2 b2;
				if ((b2 = (SkillEffect2) ((MonsterAI) Player.mainPlayer).allInfoParty
				     .get(i1)).statId != byte2)
					continue;
				k += b2.value;
				break;
			}

			// A zero total draws nothing; a positive one gets a "+" prefix, and a negative one is
			// drawn as formatted in the negative font.
			if (k != 0) {
				int i1 = Fonts.normal.stringWidth(s1);
				String s2 = (new StringBuffer()).append(
						Item.formatValue(k, Item.templates[byte2].format))
						.toString();
				if (k > 0) {
					String s3 = (new StringBuffer("+")).append(
							Item.formatValue(k, Item.templates[byte2].format))
							.toString();
					Fonts.positive.drawString(g3, s3,
							(widget.padding << 1) + i1, l, 0);
				} else {
					Fonts.negative.drawString(g3, s2,
							(widget.padding << 1) + i1, l, 0);
				}
			}
		}

		if (NavigableScreen.isStateFlagSet((byte) 1)) {
			super.drawScreen(g);
			if (leftScroll.maxOffset > 0)
				leftPanel.paint(g);
		}
	}

	/**
	 * Runs once per frame: it updates only the active mode's scroller and bar, then advances the
	 * blink and the slide.
	 */
	public final void animateScroll() {
		if (mode == 0) {
			leftScroll.updateScroll();
			leftPanel.setScroll(leftScroll.offset, leftScroll.maxOffset);
		} else if (mode == 1) {
			rightScroll.updateScroll();
			rightPanel.setScroll(rightScroll.offset, rightScroll.maxOffset);
		}
		if (blinkTimer > 0)
			blinkTimer--;
		// With width 160, sliding from 0 gives 20, 50, 90, 140, then 200, clamped to 160.
		if (currentY < targetY && mode == 1) {
			currentY += easeStep;
			easeStep += 10;
			if (currentY > targetY)
				currentY = targetY;
		}
		if (currentY > targetY && mode == 0) {
			currentY -= easeStep;
			easeStep += 10;
			if (currentY < targetY)
				currentY = targetY;
		}
	}

	public final void handleKeys() {
		if (mode == 0) {
			// In mode 0, keys 1 and 3 scroll by stepSize and save the target in scrollPos, key 0
			// sets state flag 0, and key 2 slides to mode 1.
			if (GameState.isKeyPressed(1)) {
				GameState.clearKey(1);
				leftScroll.setTargetOffset(leftScroll.targetOffset - ActorBase.stepSize);
				scrollPos = leftScroll.targetOffset;
			} else if (GameState.isKeyPressed(3)) {
				leftScroll.setTargetOffset(leftScroll.targetOffset + ActorBase.stepSize);
				scrollPos = leftScroll.targetOffset;
				GameState.clearKey(3);
			} else if (GameState.isKeyPressed(0)) {
				NavigableScreen.setStateFlag((byte) 0);
				GameState.clearKey(0);
			} else if (GameState.isKeyPressed(2)) {
				GameState.clearKey(2);
				mode = 1;
				targetY = width;
				easeStep = 20;
				currentY = 0;
				rebuildButton();
			}
		} else if (mode == 1) {
			boolean flag = false;
			if (GameState.isKeyPressed(1)) {
				GameState.clearKey(1);
				selected--;
				flag = true;
			} else if (GameState.isKeyPressed(3)) {
				GameState.clearKey(3);
				selected++;
				flag = true;
			} else if (GameState.isKeyPressed(0)) {
				GameState.clearKey(0);
				targetY = 0;
				easeStep = 20;
				currentY = width;
				mode = 0;
				rebuildButton();
			}
			if (flag) {
				// The selection wraps over the slot indices; under key input, the scroll targets
				// the selected row near mid-height, for example (2 + 1) * 48 - 100 = 44.
				selected = Widget.wrapIndex(selected, AutoPlayer.equipSlots.length - 1, true);
				if (GameState.isKeyMode())
					rightScroll.setTargetOffset((selected + 1) * rowHeight - height / 2);
			}
		}
		super.handleKeys();
		// The layout is refreshed after the base class has handled the keys.
		refreshLayout();
	}

	public final void handleTouch() {
		// A tap on the tab strip switches mode and restarts the slide from the edge the new mode
		// starts at.
		if (GameState.isTapped(panelX + 22 + (panelWidth - 22) / 2 - panelWidth / 4 * 3 / 2 - 6,
				panelY + 7, panelWidth / 4 * 3 - 20, 28)) {
			GameState.touched = false;
			if (mode == 0) {
				mode = 1;
				targetY = width;
				currentY = 0;
			} else if (mode == 1) {
				mode = 0;
				targetY = 0;
				currentY = width;
			}
			easeStep = 20;
			rebuildButton();
		}
		if (mode == 0)
			leftScroll.updateVerticalDrag();
		else if (mode == 1) {
			rightScroll.updateVerticalDrag();
			if (GameState.touched && GameState.isTouchIn(x, y, width, height)) {
				// The touch is mapped into list coordinates by subtracting the first row's top and
				// adding the scroll offset; a negative value is a header tap and selects nothing.
				int i = (GameState.touchY - (y + padding + GameState.lineHeight * 3 / 2))
						+ rightScroll.offset;
				int j = i / rowHeight;
				if (i >= 0 && j < AutoPlayer.equipSlots.length) {
					selected = j;
					blinkTimer = 5;
					// A tap on a row, with points left, runs the action button, which leads to
					// command 0.
					if (AutoPlayer.retryLimit > 0)
						actionButton.click();
				}
				GameState.touched = false;
			}
		}
		super.handleTouch();
	}

	public static void setStats(
			FrameData[] equipslots) {
		ready = false;
		AutoPlayer.equipSlots = equipslots;
		ready = true;
	}

	/**
	 * In both directions the slide restarts from 0 toward width, and the button is rebuilt for the
	 * new mode.
	 */
	public final void toggleMode() {
		if (mode == 0)
			mode = 1;
		else
			mode = 0;
		targetY = width;
		easeStep = 20;
		currentY = 0;
		rebuildButton();
	}

	public static void clears() {
		// Slot rows stay hidden until cinitclone or setStats sets ready again.
		ready = false;
	}
}
