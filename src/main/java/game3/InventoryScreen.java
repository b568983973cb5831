/*
 * Shows a two-tab panel: tab 0 lists the hero's bag stat lines with summed bonuses, and tab 1
 * lists point groups where the player spends available points. initLists must run before tab 1 is
 * used, because it builds the tab 1 scroller, replaces the tab 0 scroller and sets row height.
 * Each frame, tick advances the active scroller, feeds its scroll bar, counts down the selection
 * flash and slides currentScroll toward targetScroll, and paint translates by both before drawing.
 * handleKeys, handleInput and toggleMode switch tabs and recreate the mode button, while
 * handleAction turns the selected group and an amount into sendAddPoints requests.
 */
package game3;

/**
 * Panel with two tabs: the bag list (tab 0) and the point groups (tab 1).
 */
public final class InventoryScreen extends BasePanel {
	/** Button that triggers action 0, adding points to the selected group. */
	private ButtonWidget modeButton;
	/**
	 * Scroller for tab 0; the constructor gives it a default instance until initLists replaces it
	 * with one sized from the bag list.
	 */
	private DragScroller bagScroll;
	/**
	 * Scroller for tab 1, created only in initLists, so tick, paint and handleInput on tab 1
	 * depend on initLists having run.
	 */
	private DragScroller shopScroll;
	/**
	 * Last bag offset set by the keys; initLists copies it into the new bagScroll so rebuilding
	 * the lists keeps the bag position.
	 */
	private int scrollPos = 0;
	private ProgressBar bagRenderer = new ProgressBar();
	private ProgressBar shopRenderer = new ProgressBar();
	/**
	 * Horizontal slide target: width when showing tab 1, 0 when showing tab 0.
	 */
	private int targetScroll;
	private int currentScroll;
	/**
	 * Grows by 10 each tick while sliding, so with width 200 currentScroll goes 20, 50, 90, 140,
	 * then clamps at 200 on the fifth tick.
	 */
	private int scrollStep = 20;
	/**
	 * Height of one point-group row, four line heights; zero until initLists runs.
	 */
	private int rowHeight;
	/**
	 * Set to 5 when a group row is clicked; while above zero and on the selected row, paint shows
	 * the add button in frame 1.
	 */
	private int flashTimer;
	/**
	 * Increments offered in the amount chooser, each clamped to the available points and to the
	 * room left under 80.
	 */
	private int[] quantities = { 1, 2, 10 };
	/**
	 * Lets paint skip the group rows while setItems or clearStatics has it false.
	 */
	private static boolean dataReady;

	static {
		Static.regClass(46);
		initStatics();
	}

	/**
	 * Initializes class statics.
	 */
	public static void initStatics() {
		dataReady = true;
	}

 	/**
 	 * Constructs the panel with 2 tabs.
 	 *
 	 * @param title the panel title
 	 */
	public InventoryScreen(String title) {
		super.title = title;
		createModeButton();
		bagScroll = new DragScroller();
		super.tabCount = 2;
	}

	/**
	 * Creates both scrollers and scroll bars from the list sizes.
	 */
	public final void initLists() {
		// Maximum scroll offset is content height minus visible height plus two margins, for
		// example 12 lines of 16 with height 150 and margin 5 gives 192 - 150 + 10 = 52.
		int i = ((Companion) GameWorldScreen.hero).allInfoPacket.size()
				* Game.lineHeight - height
				+ (margin << 1);
		bagScroll = new DragScroller(left, top, width, height, 0,
				0, i, true);
		// The scroll bar sits just right of the panel and spans its height minus two margins.
		bagRenderer.setBounds(left + width + margin,
				top + margin / 2, height
						- (margin << 1),
				-7967666);
		bagScroll.position = scrollPos;
		bagScroll.offset = scrollPos;
		rowHeight = Game.lineHeight << 2;
		// Same formula as the bag list, plus one and a half lines for the points header drawn
		// above the rows.
		int j = Player.itemGroups.length * rowHeight
				- height + (margin << 1)
				+ Game.lineHeight * 3 / 2;
		shopScroll = new DragScroller(left, top, width, height, 0, 0, j, true);
		shopRenderer.setBounds(left + width + margin, top + margin / 2,
				height - (margin << 1), -7967666);
	}

	/**
	 * Handles point allocation: 0 asks for an amount (or sends 1 directly),
	 * 1 reads the amount from the input dialog, 2 sends the chosen amount.
	 */
	public final void handleAction(int actionId, int param) {
		int i;
		switch (actionId) {
		case 0:
			// Groups already at 80 take no more points, and an out-of-range selection does
			// nothing.
			if ((selectedIndex < 0) || (selectedIndex >= Player.itemGroups.length)
					|| (Player.itemGroups[selectedIndex].x >= 80)) {
				return;
			}
			if (Player.availablePoints > 1) {
				ObjectList list = new ObjectList();
				i = 0;
				int j;
				// With 5 points and a group at 76, the buttons become +1, +2 and +4, because 10 is
				// clamped first to 5 and then to 80 - 76.
				for (int k = 0; k < quantities.length; ++k) {
					if ((j = quantities[k]) > Player.availablePoints) {
						j = Player.availablePoints;
					}
					if (j > 80 - Player.itemGroups[selectedIndex].x) {
						j = 80 - Player.itemGroups[selectedIndex].x;
					}
					ButtonWidget amountButton = new ButtonWidget(
							"+" + j, 2, j,
							this);
					if (Game.smallScreen) {
						amountButton.shrinkLevel = 3;
					}
					// skip amounts equal to the previous one after clamping
					if (i != j) {
						i = j;
						list.add(amountButton);
					}
					// Larger quantities would only clamp to the same amount, so the loop stops
					// once one reaches all available points.
					if (quantities[k] >= Player.availablePoints) {
						break;
					}
				}
				// Each button carries action 2 with its amount as the parameter, which case 2
				// sends.
				Game.showChoices(Strings.addPointsPrompt
						+ Strings.groupNames[selectedIndex] + "?"
						, list, true,
						Strings.pointsTabLabel);
			} else if (Player.availablePoints == 1) {
				// A single point is sent directly without opening a chooser.
				Network.getInstance().sendAddPoints((byte) selectedIndex, (short) 1);
			} else {
				Game.showMessage(Strings.noPointsMessage);
			}
			return;
		case 1:
			// A negative entry or text that does not parse as an integer is sent as 1.
			int amount = 0;
			try {
				if ((amount = Integer.parseInt(
						((InputDialog) Game.currentDialog).input.getText())) < 0) {
					amount = 1;
				}
			} catch (Exception e) {
				amount = 1;
			}
			Network.getInstance().sendAddPoints((byte) selectedIndex,
					(short) amount);
			Game.closeDialog();
			return;
		case 2:
			// The parameter is the amount carried by the chosen button.
			Network.getInstance().sendAddPoints((byte) selectedIndex,
					(short) param);
			Game.closeDialog();
		}
	}

	/**
	 * Creates the button and places it at the bottom center of the view.
	 * On tab 1 it becomes both soft keys when keys are used; on tab 0 the
	 * soft keys are cleared.
	 */
	private void createModeButton() {
		// Action id 0 routes presses back to handleAction case 0.
		modeButton = new ButtonWidget(Strings.modeButtonLabel, 0,
				this);
		modeButton.setPositionAndText(
				GameView.halfWidth,
				GameView.viewHeight - ButtonWidget.defaultHeight / 2, null,
				modeButton.text);
		// Runs after currentTab changes, so the soft keys follow the tab being entered.
		if (currentTab == 1) {
			if (Game.usesKeys()) {
				((Widget) this).leftSoftKey = modeButton;
				((Widget) this).centerSoftKey = ((Widget) this).leftSoftKey;
			}
		} else {
			((Widget) this).leftSoftKey = null;
			((Widget) this).centerSoftKey = null;
		}
	}

	/**
	 * Draws the tab header, the panel frame and the content of the active tab.
	 */
	public final void paint(Graphics2 graphics) {
		// Frame of tabSprite for the header: 2 on tab 1, 1 on tab 0, 0 when mode 1 is not active.
		int i = 0;
		graphics.setColor(-2573687);
		if (BaseScreen.isModeActive((byte) 1)) {
			if (currentTab == 1) {
				graphics.fillRoundRect(BasePanel.tabBarX + 22 + (BasePanel.tabBarWidth - 22)
						/ 2 - BasePanel.tabBarWidth / 4 * 3 / 2,
						BasePanel.tabBarY + 7,
						BasePanel.tabBarWidth / 4 * 3 / 2, 16, 4, 4);
				i = 2;
				Widget.drawStyledText(graphics, Strings.pointsTabLabel,
						BasePanel.tabBarX + 22 + (BasePanel.tabBarWidth - 22)
								/ 2 + 15, BasePanel.tabBarY + 9, 0, 6, 5);
				Fonts.TextRenderer.drawString(graphics,
						Strings.itemsTabLabel, BasePanel.tabBarX + 22 + (BasePanel.tabBarWidth - 22)
								/ 2 - 15, BasePanel.tabBarY + 9, 1);
			} else if (currentTab == 0) {
				graphics.fillRoundRect(BasePanel.tabBarX + 22 + (BasePanel.tabBarWidth - 22)
						/ 2, BasePanel.tabBarY + 7, BasePanel.tabBarWidth / 4 * 3 / 2, 16, 4, 4);
				i = 1;
				Fonts.TextRenderer.drawString(graphics,
						Strings.pointsTabLabel, BasePanel.tabBarX + 22 + (BasePanel.tabBarWidth - 22)
								/ 2 + 15, BasePanel.tabBarY + 9, 0);
				Widget.drawStyledText(graphics, Strings.itemsTabLabel,
						BasePanel.tabBarX + 22 + (BasePanel.tabBarWidth - 22)
								/ 2 - 15, BasePanel.tabBarY + 9, 1, 6, 5);
			}
		} else {
			Fonts.TextRenderer.drawString(graphics, Strings.pointsTabLabel,
					BasePanel.tabBarX + 22 + (BasePanel.tabBarWidth - 22) / 2 + 15,
					BasePanel.tabBarY + 9, 0);
			Fonts.TextRenderer.drawString(graphics,
					Strings.itemsTabLabel, BasePanel.tabBarX + 22 + (BasePanel.tabBarWidth - 22)
							/ 2 - 15, BasePanel.tabBarY + 9, 1);
		}
		Widget.tabSprite.drawFrame(i, BasePanel.tabBarX + 22
				+ (BasePanel.tabBarWidth - 22) / 2, BasePanel.tabBarY + 9
				+ 6, 0, 3, graphics);
		// Blinks the marker for 8 of every 10 frames while unspent points exist.
		if ((Player.availablePoints > 0) && (Game.frameCounter % 10 < 8))
			graphics.drawImage(
					InventoryPanel.selectionImage, BasePanel.tabBarX + 22
							+ (BasePanel.tabBarWidth - 22) / 2 + 9, BasePanel.tabBarY
							+ 9,
					3);
		Game.drawBackground(graphics);

		Widget.drawPanel(graphics, left, top, width, height
				- margin, (byte) 0, 4);

		// Clips to the panel's inner area so scrolled content does not draw over the frame.
		graphics.setClip(left - 1, top + 1, width
				+ 2, height - 1
				- margin - 1);
		graphics.translate(left, top);
		if (currentTab == 1) {
			// Tab 1 content is drawn at x = width, so once currentScroll reaches width it lands at
			// the panel origin; smaller values show it partly slid in.
			graphics.translate(-currentScroll, -shopScroll.position);
			if (Game.usesKeys()) {
				// selection frame around the selected row
				int highlightY = margin / 2 + Game.lineHeight * 3 / 2;
				int baseX = width;
				graphics.setColor(-330796);
				graphics.fillRect(baseX + margin / 2,
						highlightY + selectedIndex
								* rowHeight,
						1, rowHeight);
				graphics.fillRect(baseX + width - margin / 2 - 1,
						highlightY + selectedIndex
								* rowHeight,
						1, rowHeight);
				graphics.fillRect(baseX + margin / 2 + 1, highlightY + selectedIndex
						* rowHeight - 1, width
						- margin - 1, 1);
				graphics.fillRect(baseX + margin / 2 + 1, highlightY + selectedIndex
						* rowHeight + rowHeight, width
						- margin - 1, 1);
			}
			int headerY = margin;
			int baseX = width;
			Fonts.titleFont.drawString(graphics,
					Strings.pointsLabel + ": " + Player.availablePoints,
					baseX + margin, headerY, 0);
			int rowY = headerY + (Game.lineHeight + Game.lineHeight / 2);
			if (dataReady) {
				for (int k = 0; k < Player.itemGroups.length; ++k) {
					ItemGroup group = Player.itemGroups[k];
					Fonts.labelFont.drawString(graphics, group.name
							+ ": " + group.x,
							baseX + margin, rowY, 0);
					if (group.y > 0) {
						int m = Fonts.labelFont.getWidth(group.name
								+ ": " + group.x + " ");
						Fonts.bonusFont.drawString(graphics,
								"+" + group.y, baseX
										+ margin + m,
								rowY, 0);
					}
					// Item lines sit under the group name, spaced a line height minus 2 apart.
					for (int n = 0; n < group.items.length; ++n) {
						String str = Item.describeSlot(group.items[n]);
						Fonts.positiveFont.drawString(graphics, str, baseX
								+ (margin << 1), rowY
								+ (n + 1)
								* (Game.lineHeight - 2),
								0);
					}
					if ((!Game.dialogVisible) && (!Game.lowDetail)) {
						int m = 0;
						// Frame 2 marks the add button as unusable when no points remain or the
						// group is at 80; frame 1 flashes the just-clicked row.
						if ((Player.availablePoints <= 0)
								|| (Player.itemGroups[k].x >= 80)) {
							m = 2;
						} else if ((flashTimer > 0)
								&& (k == selectedIndex)) {
							m = 1;
						}
						Widget.addButtonSprite.drawFrame(m, baseX
								+ width
								- Widget.addButtonSprite.frameWidth / 2
								- (Game.lineHeight * 3 - Widget.addButtonSprite.frameHeight / 2)
								/ 2, rowY
								+ Game.lineHeight
								* 3 / 2 - margin
								/ 2, 0, 3,
								graphics);
					}
					rowY += rowHeight;
				}
			}
			if (BaseScreen.isModeActive((byte) 1)) {
				super.paint(graphics);
				if (shopScroll.maxOffset > 0)
					shopRenderer.draw(graphics);
			}
		} else if (currentTab == 0) {
			// Tab 0 content is drawn from x 0, so it is fully visible when currentScroll is 0.
			graphics.translate(-currentScroll, -bagScroll.position);
			paintBag(graphics);
		}
	}

	/**
	 * Draws the bag lines. For each line, the values of the same stat found in
	 * the hero's drop items and in the party list are summed and shown after
	 * the text, positive in one font and negative in another. Draws the scroll
	 * bar while BaseScreen.isModeActive(1).
	 */
	private void paintBag(Graphics2 graphics) {
		for (int i = 0; i < ((Companion) GameWorldScreen.hero).allInfoPacket.size(); ++i) {
			ItemSlot2 slot = (ItemSlot2) ((Companion) GameWorldScreen.hero).allInfoPacket
					.get(i);
			String str = Item.describeSlot(slot);
			Fonts.normalFont.drawString(graphics, str, margin, margin + i
					* Game.lineHeight, 0);
			// Bonuses are summed only when the hero has drop items; each drop item and the party
			// list add at most their first matching stat.
			if (GameWorldScreen.hero.dropItems.size() > 0) {
				byte b = slot.statId;
				int j;
				int k;
				int m = 0;
				for (k = 0; k < GameWorldScreen.hero.dropItems.size(); ++k) {
					DropItem drop = (DropItem) GameWorldScreen.hero.dropItems
							.get(k);
					if (drop.stats.size() > 0)
						for (int n = 0; n < drop.stats.size(); ++n) {
							ItemSlot2 other = (ItemSlot2) drop.stats
									.get(n);
							if (other.statId == b) {
								m += other.value;
								break;
							}
						}
				}
				for (j = 0; j < ((Companion) GameWorldScreen.hero).partyInfoPacket.size(); ++j) {
					ItemSlot2 other = (ItemSlot2) ((Companion) GameWorldScreen.hero).partyInfoPacket
							.get(j);
					if (other.statId == b) {
						m += other.value;
						break;
					}
				}
				// Example: bag stat 4 with a drop value of 3 and a party value of -5 gives -2,
				// drawn in the negative font without a plus sign.
				if (m != 0) {
					k = Fonts.normalFont.getWidth(str);
					String valueText = ""
							+ Item.formatValue(m, Item.statTypes[b].format);
					if (m > 0) {
						valueText = "+"
								+ Item.formatValue(m, Item.statTypes[b].format);
						Fonts.positiveFont.drawString(graphics, valueText,
								(margin << 1)
								+ k, margin + i
								* Game.lineHeight, 0);
					} else
						Fonts.negativeFont.drawString(graphics, valueText,
								(margin << 1)
								+ k, margin + i
								* Game.lineHeight, 0);
				}
			}
		}
		if (BaseScreen.isModeActive((byte) 1)) {
			super.paint(graphics);
			if (bagScroll.maxOffset > 0)
				bagRenderer.draw(graphics);
		}
	}

	/**
	 * Updates the active scroller and its scroll bar, the selection flash and
	 * the tab slide animation.
	 */
	public final void tick() {
		if (currentTab == 0) {
			bagScroll.stepScroll();
			bagRenderer.setValue(bagScroll.position,
					bagScroll.maxOffset);
		} else if (currentTab == 1) {
			shopScroll.stepScroll();
			shopRenderer.setValue(shopScroll.position,
					shopScroll.maxOffset);
		}
		if (flashTimer > 0) {
			--flashTimer;
		}
		// The slide moves only in the direction of the current tab, so switching tabs mid-slide
		// starts the other direction from the newly set values.
		if ((currentScroll < targetScroll) && (currentTab == 1)) {
			currentScroll += scrollStep;
			scrollStep += 10;
			if (currentScroll > targetScroll) {
				currentScroll = targetScroll;
			}
		}
		if ((currentScroll > targetScroll) && (currentTab == 0)) {
			currentScroll -= scrollStep;
			scrollStep += 10;
			if (currentScroll < targetScroll) {
				currentScroll = targetScroll;
			}
		}
	}

	/**
	 * Handles keys: on tab 0 keys 1 and 3 scroll, key 0 sets mode 0 and key 2
	 * switches to tab 1; on tab 1 keys 1 and 3 move the selection and key 0
	 * switches back to tab 0.
	 */
	public final void handleKeys() {
		if (currentTab == 0) {
			if (Game.isKeyPressed(1)) {
				Game.clearKey(1);
				bagScroll.setOffset(bagScroll.offset
						- BasePanel.scrollAmount);
				// Remembered so initLists can restore this offset.
				scrollPos = bagScroll.offset;
			} else if (Game.isKeyPressed(3)) {
				bagScroll.setOffset(bagScroll.offset
						+ BasePanel.scrollAmount);
				scrollPos = bagScroll.offset;
				Game.clearKey(3);
			} else if (Game.isKeyPressed(0)) {
				BaseScreen.setMode((byte) 0);
				Game.clearKey(0);
			} else if (Game.isKeyPressed(2)) {
				Game.clearKey(2);
				currentTab = 1;
				targetScroll = width;
				scrollStep = 20;
				currentScroll = 0;
				createModeButton();
			}
		} else if (currentTab == 1) {
			boolean flag = false;
			if (Game.isKeyPressed(1)) {
				Game.clearKey(1);
				--selectedIndex;
				flag = true;
			} else if (Game.isKeyPressed(3)) {
				Game.clearKey(3);
				++selectedIndex;
				flag = true;
			} else if (Game.isKeyPressed(0)) {
				Game.clearKey(0);
				targetScroll = 0;
				scrollStep = 20;
				currentScroll = width;
				currentTab = 0;
				createModeButton();
			}
			if (flag) {
				// The selection is passed through Widget.cycleIndex with the last group index as
				// its bound.
				selectedIndex = Widget.cycleIndex(selectedIndex, Player.itemGroups.length - 1,
						true);
				if (Game.usesKeys()) {
					// Scrolls so the bottom of the selected row sits at mid-height; with index 2,
					// row height 64 and height 150 the offset is 192 - 75 = 117.
					shopScroll
							.setOffset((selectedIndex + 1)
									* rowHeight - height
									/ 2);
				}
			}
		}
		// Soft keys are refreshed after the base handling so they reflect any tab change made
		// above.
		super.handleKeys();
		refreshSoftKeys();
	}

	/**
	 * Handles pointer input: a hit on the tab header switches tabs; on tab 1 a
	 * click inside the panel selects a group and, with points available,
	 * activates the button.
	 */
	public final void handleInput() {
		if (Game.pointerReleasedIn(
				BasePanel.tabBarX + 22 + (BasePanel.tabBarWidth - 22)
						/ 2 - BasePanel.tabBarWidth / 4 * 3 / 2 - 6,
				BasePanel.tabBarY + 7,
				BasePanel.tabBarWidth / 4 * 3 - 20,
				28)) {
			// The click is consumed so the row hit test below does not also treat it as a row
			// selection.
			Game.pointerClicked = false;
			if (currentTab == 0) {
				currentTab = 1;
				targetScroll = width;
				currentScroll = 0;
			} else if (currentTab == 1) {
				currentTab = 0;
				targetScroll = 0;
				currentScroll = width;
			}
			scrollStep = 20;
			createModeButton();
		}
		if (currentTab == 0) {
			bagScroll.updateDragX();
		} else if (currentTab == 1) {
			shopScroll.updateDragX();
			if (Game.pointerClicked
					&& (Game.pointerInside(left, top, width,
							height))) {
				int j;
				// Pointer y relative to the first row plus the scroll position; with top 40,
				// margin 5, line height 16 and position 0, a pointer at 150 gives 81, which is row
				// 1 for a row height of 64.
				int offset = Game.pointerY
						- (top
								+ margin
								+ Game.lineHeight * 3 / 2) + shopScroll
						.position;
				if ((offset >= 0)
						&& ((j = offset / rowHeight) < Player.itemGroups.length)) {
					selectedIndex = j;
					flashTimer = 5;
					if (Player.availablePoints > 0) {
						// modeButton has action id 0, so a click with points available leads to
						// the amount handling for this group.
						modeButton.activate();
					}
				}
				Game.pointerClicked = false;
			}
		}
		super.handleInput();
	}

	/**
	 * Replaces the point groups shown on tab 1.
	 *
	 * @param items the groups to set
	 */
	public static void setItems(ItemGroup[] items) {
		// Hides the group rows from paint while Player.itemGroups is being replaced.
		dataReady = false;
		Player.itemGroups = items;
		dataReady = true;
	}

	/**
	 * Toggles between the two tabs, restarts the slide animation and
	 * recreates the button.
	 */
	public final void toggleMode() {
		if (currentTab == 0) {
			currentTab = 1;
		} else {
			currentTab = 0;
		}
		// The target is width in both directions; when this switches to tab 0, currentScroll 0 is
		// below it, so tick's tab 0 branch leaves the view unshifted.
		targetScroll = width;
		scrollStep = 20;
		currentScroll = 0;
		createModeButton();
	}

	/** Clears all static references, resetting dataReady to false. */
	public static void clearStatics() {
		// With this false, paint draws no group rows until initStatics or setItems sets it again.
		dataReady = false;
	}
}
