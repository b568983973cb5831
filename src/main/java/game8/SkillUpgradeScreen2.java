/*
 * Shows a two-tab screen inside an ActionBar. Tab 0 lists the player's stats, each with a bonus
 * summed from active drops and party info. Tab 1 lists the Player.stores rows, where points can be
 * added. The upgradeScroll scroller exists only after activate runs, and activate also sizes both
 * scrollers from the panel layout. handleInput, handleTouch and toggleMode switch activeTab, reset
 * the slide fields (currentOffset, targetOffset, animSpeed) and call refreshMode; update then
 * steps the active scroller and moves the slide. Point requests reach Network.addStatPoints
 * through onCommand, either directly, through a menu of "+n" buttons, or from an input dialog's
 * text.
 */
package game8;

// Two-tab screen: stat list and upgrade point allocation.
public final class SkillUpgradeScreen2 extends ActionBar {

	// Confirm button of the upgrade tab.
	private Button confirmButton;

	// Scroller for the current skill stats list.
	private DragScroller statScroll;

	// Scroller for the upgrade list.
	private DragScroller upgradeScroll;
	
	// Remembers the stat-list scroll position.
	private int savedScroll = 0;

	// Draws the stat-list scrollbar.
	private Banner listRenderer = new Banner();

	// Draws the upgrade-list scrollbar.
	private Banner upgradeRenderer = new Banner();

	// Horizontal scroll target for stat/upgrade transition.
	private int targetOffset;

	// Current horizontal scroll offset for stat/upgrade transition.
	private int currentOffset;

	// Transition speed.
	private int animSpeed = 20;

	// Row height of each upgrade entry.
	private int rowHeight;

	// Feedback timer for row taps.
	private int flashTimer;

	// Upgrade point increments offered in the selection modal.
	private int[] pointOptions = { 1, 2, 10 };

	// False while the upgrade rows are being replaced.
	private static boolean ready;

	// Registers the class and sets the static defaults.
	static {
		Static.regClass(46);
		cinitclone();
	}

	public static void cinitclone() {
		// Starting true lets paint draw the rows until setUpgrades runs.
		ready = true;
	}

	// Creates the stat/upgrade screen.
	public SkillUpgradeScreen2(String title) {
		super.title = title;
		// Builds confirmButton here so it already exists before any tap or soft-key lookup.
		this.refreshMode();
		// A bare scroller keeps statScroll non-null until activate replaces it with one sized to
		// the panel.
		this.statScroll = new DragScroller();
		super.layoutType = 2;
	}

	// Builds stat/upgrade scroll areas after the layout is known.
	public final void activate() {
		// The scroll range is the content height minus the visible panel plus two paddings. With
		// 20 stats, lineHeight 15, panelHeight 200 and padding 8, that is 300 - 200 + 16 = 116.
		int listHeight = GameScreen2.game.allInfo.size() * GameState.lineHeight - this.panelHeight + (this.padding << 1);
		this.statScroll = new DragScroller(this.panelX, this.panelY, this.panelWidth, this.panelHeight, 0, 0, listHeight, true);
		// Places the scrollbar one padding right of the panel and half a padding down, and makes
		// it two paddings shorter than the panel.
		this.listRenderer.setBounds(this.panelX + this.panelWidth + this.padding, this.panelY + this.padding / 2, this.panelHeight - (this.padding << 1), -7967666);
		// Both offset and target are restored, so the list reopens where it was instead of gliding
		// back from 0.
		this.statScroll.scrollOffset = this.savedScroll;
		this.statScroll.scrollTarget = this.savedScroll;
		// Each upgrade row is four lines tall, leaving room for the name line and the part lines
		// drawn below it.
		this.rowHeight = GameState.lineHeight << 2;
		// Adds lineHeight * 3 / 2 for the points header above the rows. With 6 stores and
		// lineHeight 15, rowHeight is 60, so the range is 360 - 200 + 16 + 22 = 198.
		int upgradeHeight = Player.stores.length * this.rowHeight - this.panelHeight + (this.padding << 1) + GameState.lineHeight * 3 / 2;
		this.upgradeScroll = new DragScroller(this.panelX, this.panelY, this.panelWidth, this.panelHeight, 0, 0, upgradeHeight, true);
		this.upgradeRenderer.setBounds(this.panelX + this.panelWidth + this.padding, this.panelY + this.padding / 2, this.panelHeight - (this.padding << 1), -7967666);
	}

	// Handles the confirm and point-amount commands.
	public final void onCommand(int command, int amount) {
		switch (command) {
			case 0:
				// 80 is the per-row ceiling here, in the option clamp below and in the row marker
				// in paint.
				if (this.selectedIndex < 0 || this.selectedIndex >= Player.stores.length || Player.stores[this.selectedIndex].offsetX >= 80) {
					return;
				}
				// With more than one point available, a menu of increments is offered. For maxStep
				// 5 and offsetX 75 the options become 1, 2 and then 10 clamped to 5, so the
				// buttons are +1, +2 and +5. For offsetX 79 every option clamps to 1, and
				// lastValue keeps only a single +1.
				if (Player.maxStep > 1) {
					ObjectList upgradeOptions = new ObjectList();
					int lastValue = 0;
					for (int i = 0; i < this.pointOptions.length; i++) {
						int value;
						if ((value = this.pointOptions[i]) > Player.maxStep) {
							value = Player.maxStep;
						}
						if (value > 80 - Player.stores[this.selectedIndex].offsetX) {
							value = 80 - Player.stores[this.selectedIndex].offsetX;
						}
						// Command 2 carries the value as its parameter, and case 2 sends that
						// amount.
						Button button = new Button("+" + value, 2, value, this);
						if (GameState.smallScreen) {
							button.setLinkStyle();
						}
						if (lastValue != value) {
							lastValue = value;
							upgradeOptions.add(button);
						}
						// Stops after the first option that reaches maxStep, because larger
						// options would clamp to the same value.
						if (this.pointOptions[i] >= Player.maxStep) {
							break;
						}
					}
					GameState.showMenu(Strings.addPointsPrompt + Strings.slotNames[this.selectedIndex] + "?", upgradeOptions, true, Strings.upgradeTabLabel);
					break;
				}
				// Exactly one point is sent without a menu; zero or fewer points shows a message
				// instead.
				if (Player.maxStep == 1) {
					Network.getInstance().addStatPoints((byte) this.selectedIndex, (short) 1);
				} else {
					GameState.showMessage(Strings.noPointsMessage);
				}
				break;
			case 1:
				int confirmPoints = 0;
				// The amount typed in the open input dialog; with no such dialog, or unparsable text, 1.
				try {
					// A parsed zero is sent as it is; only negative values become 1.
					if ((confirmPoints = Integer.parseInt(((Dialog) GameState.activeDialog).inputField.getText())) < 0) {
						confirmPoints = 1;
					}
				} catch (Exception ex) {
					confirmPoints = 1;
				}
				Network.getInstance().addStatPoints((byte) this.selectedIndex, (short) confirmPoints);
				GameState.closeDialog();
				break;
			case 2:
				// The amount is the value the "+n" button was built with.
				Network.getInstance().addStatPoints((byte) this.selectedIndex, (short) amount);
				GameState.closeDialog();
				break;
			default:
				break;
		}
	}

	// Rebuilds the confirm button and sets the soft keys for the current tab.
	private void refreshMode() {
		// The button is rebuilt on every tab switch and placed at the bottom centre of the canvas.
		this.confirmButton = new Button(Strings.upgradeTabLabel, 0, this);
		this.confirmButton.setPlacement(GameCanvas.centerX, GameCanvas.canvasHeight - Button.defaultHeight / 2, null, this.confirmButton.label);
		// Only in key mode on tab 1 do the left and centre soft keys map to confirm; in touch mode
		// on tab 1 the existing commands are left unchanged.
		if (this.activeTab == 1) {
			if (GameState.isKeyMode()) {
				this.leftCommand = this.confirmButton;
				this.centerCommand = this.leftCommand;
			}
		} else {
			this.leftCommand = null;
			this.centerCommand = null;
		}
	}

	// Draws the stat/upgrade screen and animates the horizontal swap.
	public final void paint(GfxContext g) {
		int lineY;
		int columnX;
		g.setColor(-2573687);
		int selector = 0;
		// Selector frame 2 marks the upgrade tab and frame 1 the stats tab; frame 0 is drawn when
		// mode 1 is not active.
		if (GameScreen.isModeActive((byte) 1)) {
			if (this.activeTab == 1) {
				g.fillRoundRect(barX + 22 + (barWidth - 22) / 2 - barWidth / 4 * 3 / 2, barY + 7, barWidth / 4 * 3 / 2, 16, 4, 4);
				selector = 2;
				Widget.drawStyledText(g, Strings.upgradeTabLabel, barX + 22 + (barWidth - 22) / 2 + 15, barY + 9, 0, 6, 5);
				Fonts.tabFont.drawString(g, Strings.statsTabLabel, barX + 22 + (barWidth - 22) / 2 - 15, barY + 9, Fonts.RIGHT);
			} else if (this.activeTab == 0) {
				g.fillRoundRect(barX + 22 + (barWidth - 22) / 2, barY + 7, barWidth / 4 * 3 / 2, 16, 4, 4);
				selector = 1;
				Fonts.tabFont.drawString(g, Strings.upgradeTabLabel, barX + 22 + (barWidth - 22) / 2 + 15, barY + 9, Fonts.LEFT);
				Widget.drawStyledText(g, Strings.statsTabLabel, barX + 22 + (barWidth - 22) / 2 - 15, barY + 9, 1, 6, 5);
			}
		} else {
			Fonts.tabFont.drawString(g, Strings.upgradeTabLabel, barX + 22 + (barWidth - 22) / 2 + 15, barY + 9, Fonts.LEFT);
			Fonts.tabFont.drawString(g, Strings.statsTabLabel, barX + 22 + (barWidth - 22) / 2 - 15, barY + 9, Fonts.RIGHT);
		}
		Widget.tabSprite.drawFrame(selector, barX + 22 + (barWidth - 22) / 2, barY + 9 + 6, 0, 3, g);
		// Blinks the points marker, showing it on 8 of every 10 ticks while points are available.
		if (Player.maxStep > 0 && GameState.tick % 10 < 8) {
			g.drawImage(InventoryPanel2.selectionImage, barX + 22 + (barWidth - 22) / 2 + 9, barY + 9, 3);
		}
		GameState.drawBackdrop(g);
		Widget.drawPanel(g, this.panelX, this.panelY, this.panelWidth, this.panelHeight - this.padding, (byte) 0, 4);
		// Clips to the panel interior so scrolled or sliding rows do not paint over the frame.
		g.setClip(this.panelX - 1, this.panelY + 1, this.panelWidth + 2, this.panelHeight - 1 - this.padding - 1);
		g.translate(this.panelX, this.panelY);
		if (this.activeTab == 1) {
			// Tab 1 content is drawn at x = panelWidth (columnX) and shifted by -currentOffset, so
			// it lands at the panel's left edge once currentOffset reaches panelWidth.
			g.translate(-this.currentOffset, -this.upgradeScroll.scrollOffset);
			if (GameState.isKeyMode()) {
				// In key mode a one-pixel box is drawn around the selected row, below the 3/2-line
				// header.
				int contentY = this.padding / 2 + GameState.lineHeight * 3 / 2;
				int contentWidth = this.panelWidth;
				g.setColor(-330796);
				g.fillRect(contentWidth + this.padding / 2, contentY + this.selectedIndex * this.rowHeight, 1, this.rowHeight);
				g.fillRect(contentWidth + this.panelWidth - this.padding / 2 - 1, contentY + this.selectedIndex * this.rowHeight, 1, this.rowHeight);
				g.fillRect(contentWidth + this.padding / 2 + 1, contentY + this.selectedIndex * this.rowHeight - 1, this.panelWidth - this.padding - 1, 1);
				g.fillRect(contentWidth + this.padding / 2 + 1, contentY + this.selectedIndex * this.rowHeight + this.rowHeight, this.panelWidth - this.padding - 1, 1);
			}
			lineY = this.padding;
			columnX = this.panelWidth;
			Fonts.labelFont.drawString(g, Strings.pointsLabel + Player.maxStep, columnX + this.padding, lineY, Fonts.LEFT);
			lineY += GameState.lineHeight + GameState.lineHeight / 2;
			// Skips the rows while setUpgrades is swapping the array.
			if (ready) {
				for (int i = 0; i < Player.stores.length; i++) {
					Slot store;
					Fonts.infoFont.drawString(g, (store = Player.stores[i]).name + ": " + store.offsetX, columnX + this.padding, lineY, Fonts.LEFT);
					// A positive offsetY is drawn in the highlight font right after the "name:
					// value" text.
					if (store.offsetY > 0) {
						int labelWidth = Fonts.infoFont.width(store.name + ": " + store.offsetX + " ");
						Fonts.highlightFont.drawString(g, "+" + store.offsetY, columnX + this.padding + labelWidth, lineY, Fonts.LEFT);
					}
					for (int j = 0; j < store.parts.length; j++) {
						String itemName = MainItem.describeTemplate(store.parts[j]);
						// Each part is listed under the row, lineHeight - 2 pixels lower than the
						// one before.
						Fonts.bonusFont.drawString(g, itemName, columnX + (this.padding << 1), lineY + (GameState.lineHeight - 2) * (j + 1), Fonts.LEFT);
					}
					if (!(GameState.hideIndicators || GameState.lowGraphics)) {
						int stateFrame = 0;
						// Frame 1 flashes the tapped row while flashTimer runs; frame 2 marks rows
						// at 80 or a screen with no points left.
						if (Player.maxStep > 0 && Player.stores[i].offsetX < 80) {
							if (this.flashTimer > 0 && i == this.selectedIndex) {
								stateFrame = 1;
							}
						} else {
							stateFrame = 2;
						}
						Widget.rowStateSprite.drawFrame(stateFrame, columnX + this.panelWidth - Widget.rowStateSprite.cellWidth / 2 - (GameState.lineHeight * 3 - Widget.rowStateSprite.cellHeight / 2) / 2, lineY + GameState.lineHeight * 3 / 2 - this.padding / 2, 0, 3, g);
					}
					lineY += this.rowHeight;
				}
			}
			if (GameScreen.isModeActive((byte) 1)) {
				super.paint(g);
				if (this.upgradeScroll.maxOffset > 0) {
					this.upgradeRenderer.draw(g);
				}
			}
		} else if (this.activeTab == 0) {
			// Tab 0 draws from x = padding, so as currentOffset slides from panelWidth to 0 the
			// list moves in from the right.
			g.translate(-this.currentOffset, -this.statScroll.scrollOffset);
			this.drawStatList(g);
		}
	}

	// Draws all stat rows with the bonus summed from equipped items and party info.
	private void drawStatList(GfxContext g) {
		for (int i = 0; i < GameScreen2.game.allInfo.size(); i++) {
			ItemEffect effect;
			String itemName = MainItem.describeTemplate(effect = (ItemEffect) GameScreen2.game.allInfo.get(i));
			Fonts.listFont.drawString(g, itemName, this.padding, this.padding + i * GameState.lineHeight, Fonts.LEFT);
			// With nothing equipped and no party bonus, the bonus step is skipped.
			if (GameScreen2.game.activeDrops.size() <= 0 && GameScreen2.game.partyInfo.size() <= 0) {
				continue;
			}
			byte statType = effect.type;
			int contentY = this.padding + i * GameState.lineHeight;
			int bonus = 0;
			// Counts only the first matching effect in each drop, and only the first matching
			// party entry.
			for (int k = 0; k < GameScreen2.game.activeDrops.size(); k++) {
				DropItem item;
				if ((item = (DropItem) GameScreen2.game.activeDrops.get(k)).effectList.size() <= 0) {
					continue;
				}
				for (int m = 0; m < item.effectList.size(); m++) {
					ItemEffect itemEffect;
					if ((itemEffect = (ItemEffect) item.effectList.get(m)).type == statType) {
						bonus += itemEffect.value;
						break;
					}
				}
			}
			for (int k = 0; k < GameScreen2.game.partyInfo.size(); k++) {
				ItemEffect bonusEffect;
				if ((bonusEffect = (ItemEffect) GameScreen2.game.partyInfo.get(k)).type == statType) {
					bonus += bonusEffect.value;
					break;
				}
			}
			if (bonus != 0) {
				int nameWidth = Fonts.listFont.width(itemName);
				// A negative bonus is drawn in the penalty font without an added sign; a positive
				// one gets "+" and the bonus font.
				String positive = "" + MainItem.formatValue(bonus, MainItem.templates[statType].format);
				if (bonus > 0) {
					positive = "+" + MainItem.formatValue(bonus, MainItem.templates[statType].format);
					Fonts.bonusFont.drawString(g, positive, (this.padding << 1) + nameWidth, contentY, Fonts.LEFT);
				} else {
					Fonts.penaltyFont.drawString(g, positive, (this.padding << 1) + nameWidth, contentY, Fonts.LEFT);
				}
			}
		}
		if (GameScreen.isModeActive((byte) 1)) {
			super.paint(g);
			if (this.statScroll.maxOffset > 0) {
				this.listRenderer.draw(g);
			}
		}
	}

	// Updates both scrollers and transition animation.
	public final void update() {
		if (this.activeTab == 0) {
			this.statScroll.step();
			this.listRenderer.update(this.statScroll.scrollOffset, this.statScroll.maxOffset);
		} else if (this.activeTab == 1) {
			this.upgradeScroll.step();
			this.upgradeRenderer.update(this.upgradeScroll.scrollOffset, this.upgradeScroll.maxOffset);
		}
		if (this.flashTimer > 0) {
			this.flashTimer--;
		}
		// The slide speeds up by 10 each frame. From 0 to a panelWidth of 160 it steps 20, 50, 90,
		// 140, then 190, which is clamped to 160 on the fifth frame.
		if (this.currentOffset < this.targetOffset && this.activeTab == 1) {
			this.currentOffset += this.animSpeed;
			animSpeed += 10;
			if (currentOffset > targetOffset) {
				this.currentOffset = this.targetOffset;
			}
		}
		if (this.currentOffset > this.targetOffset && this.activeTab == 0) {
			this.currentOffset -= this.animSpeed;
			animSpeed += 10;
			if (currentOffset < targetOffset) {
				this.currentOffset = this.targetOffset;
			}
		}
	}

	// Handles key input for both tabs.
	public final void handleInput() {
		if (this.activeTab == 0) {
			if (GameState.isKeyPressed(1)) {
				GameState.clearKey(1);
				this.statScroll.setTarget(this.statScroll.scrollTarget - scrollStep);
				// savedScroll follows the target so that activate can restore it later.
				this.savedScroll = this.statScroll.scrollTarget;
			} else if (GameState.isKeyPressed(3)) {
				this.statScroll.setTarget(this.statScroll.scrollTarget + scrollStep);
				this.savedScroll = this.statScroll.scrollTarget;
				GameState.clearKey(3);
			} else if (GameState.isKeyPressed(0)) {
				GameScreen.setModeStatus((byte) 0);
				GameState.clearKey(0);
			} else if (GameState.isKeyPressed(2)) {
				GameState.clearKey(2);
				this.activeTab = 1;
				this.targetOffset = this.panelWidth;
				animSpeed = 20;
				this.currentOffset = 0;
				this.refreshMode();
			}
		} else if (this.activeTab == 1) {
			boolean changed = false;
			if (GameState.isKeyPressed(1)) {
				GameState.clearKey(1);
				this.selectedIndex--;
				changed = true;
			} else if (GameState.isKeyPressed(3)) {
				GameState.clearKey(3);
				this.selectedIndex++;
				changed = true;
			} else if (GameState.isKeyPressed(0)) {
				GameState.clearKey(0);
				this.targetOffset = 0;
				animSpeed = 20;
				this.currentOffset = this.panelWidth;
				this.activeTab = 0;
				this.refreshMode();
			}
			if (changed) {
				// Keeps the selection inside the range of Player.stores.
				this.selectedIndex = Widget.clamp(this.selectedIndex, Player.stores.length - 1, true);
				if (GameState.isKeyMode()) {
					// Scrolls so that the bottom of the selected row sits at the middle of the
					// panel.
					this.upgradeScroll.setTarget((this.selectedIndex + 1) * this.rowHeight - this.panelHeight / 2);
				}
			}
		}
		super.handleInput();
		updateCommands();
	}

	// Handles tab switching and upgrade selection taps.
	public final void handleTouch() {
		// The hit area covers the tab bar around its centre, so a tap on either label switches
		// tabs.
		if (GameState.pointerPressed && GameState.isPointerIn(barX + 22 + (barWidth - 22) / 2 - barWidth / 4 * 3 / 2 - 6, barY + 7, barWidth / 4 * 3 - 20, 28)) {
			GameState.pointerPressed = false;
			if (this.activeTab == 0) {
				this.activeTab = 1;
				this.targetOffset = this.panelWidth;
				currentOffset = 0;
			} else if (this.activeTab == 1) {
				this.activeTab = 0;
				this.targetOffset = 0;
				this.currentOffset = this.panelWidth;
			}
			animSpeed = 20;
			this.refreshMode();
		}
		if (this.activeTab == 0) {
			this.statScroll.trackPointerY();
		} else if (this.activeTab == 1) {
			this.upgradeScroll.trackPointerY();
			if (GameState.pointerPressed && GameState.isPointerIn(this.panelX, this.panelY, this.panelWidth, this.panelHeight)) {
				// Converts the tap to a row index. tapY is measured from the top of the first row,
				// adding scrollOffset gives the content y, and dividing by rowHeight gives the
				// row. With rowHeight 60, tapY 100 and scrollOffset 30, that is 130 / 60 = row 2.
				// Taps on the header give a negative value and are ignored.
				int tapY = GameState.pointerY - (this.panelY + this.padding + GameState.lineHeight * 3 / 2);
				int row;
				if ((row = tapY + this.upgradeScroll.scrollOffset) >= 0 && (row /= this.rowHeight) < Player.stores.length) {
					this.selectedIndex = row;
					flashTimer = 5;
					if (Player.maxStep > 0) {
						// The confirm button was built with command 0, so this runs the point flow
						// in onCommand for the tapped row.
						this.confirmButton.activate();
					}
				}
				// The press is consumed even when it misses every row, so the base handler does
				// not see it.
				GameState.pointerPressed = false;
			}
		}
		super.handleTouch();
	}

	// Replaces the upgrade rows.
	public static void setUpgrades(Slot[] slots) {
		// paint skips the rows while ready is false.
		ready = false;
		Player.stores = slots;
		ready = true;
	}

	// Moves between stat/upgrade views using the bottom tabs.
	public final void toggleMode() {
		if (this.activeTab == 0) {
			this.activeTab = 1;
		} else {
			this.activeTab = 0;
		}
		// Here the slide always starts at 0 and heads toward panelWidth, whichever tab becomes
		// active.
		this.targetOffset = this.panelWidth;
		animSpeed = 20;
		this.currentOffset = 0;
		this.refreshMode();
	}

	// Resets static state.
	public static void clears() {
		// Rows stay hidden after this until setUpgrades or cinitclone sets ready back to true.
		ready = false;
	}
}
