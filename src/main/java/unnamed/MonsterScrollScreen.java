/*
 * Switches between two panels. Mode 0 lists the player's bag, with a bonus per item summed from
 * records and equipped items. Mode 1 lists slots with a coin count and lets the player spend coins
 * on the selected slot. Changing mode slides the view sideways: updateScrolls moves scrollPos
 * toward targetScroll, and drawPanel shifts drawing left by scrollPos, so the slot list, drawn one
 * panel width to the right, slides into view. Each mode has its own vertical Scroller and bar.
 * initScrolls creates lowerScroll, so it must run before mode 1 is drawn or updated.
 */
package unnamed;

public final class MonsterScrollScreen extends BaseScreen {
	private Button headerButton;
	private Scroller upperScroll;
	private Scroller lowerScroll;
	/**
	 * Last vertical offset of the bag list. It is saved on arrow scrolling and restored when
	 * initScrolls rebuilds the scroller.
	 */
	private int scrollOffset = 0;
	private HeaderBar upperBar = new HeaderBar();
	private HeaderBar lowerBar = new HeaderBar();
	/**
	 * targetScroll and scrollPos drive the sideways slide: a value of 0 shows the bag list, and
	 * panelWidth shows the slot list.
	 */
	private int targetScroll;
	private int scrollPos;
	/**
	 * Slide step in pixels. It is reset to 20 on each mode change and grows by 10 every frame, so
	 * the slide speeds up.
	 */
	private int scrollStep = 20;
	private int rowHeight;
	/**
	 * Frames left for the tap highlight on the selected slot's status icon.
	 */
	private int highlightTimer;
	/**
	 * Upgrade amounts offered. Each amount is then capped by the coins held and by the room left
	 * below 80.
	 */
	private int[] costs = new int[] {1, 2, 10};
	/**
	 * False while setMonsters swaps the slot array, so the slot list skips its rows during the
	 * swap.
	 */
	private static boolean ready = true;

	public MonsterScrollScreen(String name) {
		title = name;
		buildTabs();
		upperScroll = new Scroller();
		layoutType = 2;
	}

	public final void initScrolls() {
		// Scroll range is content height minus visible height plus padding at both ends. With 10
		// bag items, lineHeight 15, panelHeight 100 and padding 6, it is 150 - 100 + 12 = 62.
		int valueLength = ((Unit) GameWorldScreen.playerData).bag.size() * Game.lineHeight - panelHeight + (padding << 1);
		upperScroll = new Scroller(panelX, panelY, panelWidth, panelHeight, 0, 0, valueLength, true);
		upperBar.setup(panelX + panelWidth + padding, panelY + padding / 2, panelHeight - (padding << 1), -7967666);
		// Setting both position and dragOffset keeps the bag list where the player left it.
		upperScroll.position = scrollOffset;
		upperScroll.dragOffset = scrollOffset;
		rowHeight = Game.lineHeight << 2;
		// Slot rows are four lines tall, and an extra line and a half covers the coin header above
		// them.
		int length = LocalPlayer.equipmentSlots.length * rowHeight - panelHeight + (padding << 1) + Game.lineHeight * 3 / 2;
		lowerScroll = new Scroller(panelX, panelY, panelWidth, panelHeight, 0, 0, length, true);
		lowerBar.setup(panelX + panelWidth + padding, panelY + padding / 2, panelHeight - (padding << 1), -7967666);
	}

	/**
	 * Type 0 offers an upgrade for selectedIndex. Type 1 reads an amount typed into the active
	 * dialog. Type 2 takes the amount from the chosen button's tag.
	 */
	public final void onMenuAction(int type, int tag) {
		int value;
		switch (type) {
		case 0:
			// Nothing is offered for an index outside the slot array or for a slot whose width has
			// reached 80.
			if (selectedIndex < 0 ||
				selectedIndex >= LocalPlayer.equipmentSlots.length ||
				LocalPlayer.equipmentSlots[selectedIndex].width >= 80)
			break;
			if (LocalPlayer.messageId > 1) {
				ObjectList choices = new ObjectList();
				int i = 0;
				// Each cost is cut to the coins held and to 80 minus the slot's width, and the
				// loop ends after the first cost that meets or exceeds the coins. With 5 coins and
				// width 78: cost 1 gives +1, cost 2 gives +2, and cost 10 is cut to 5 and then to
				// 2, so it is dropped as a repeat and the loop ends.
				for (int j = 0; j < costs.length; j++) {
					if
					((value = costs[j]) > LocalPlayer.messageId) {
						value = LocalPlayer.messageId;
					}
					if
					(value > 80 - LocalPlayer.equipmentSlots[selectedIndex].width) {
						value = 80 - LocalPlayer.equipmentSlots[selectedIndex].width;
					}
					
					Button button = new Button(new StringBuffer().append("+").append(value).toString(), 2, value, this);
					if (Game.compactMode) {
						button.shrinkSteps = 3;
					}
					// only offer distinct amounts
					if (i != value) {
						i = value;
						choices.add(button);
					}
					if (costs[j] >= LocalPlayer.messageId) {
						break;
					}
				}
				Game.showChoices(new StringBuffer().append(Strings.confirmPrefix).append(Strings.monsterNames[selectedIndex]).append("?").toString(), choices, true, Strings.confirmLabel);
			} else if (LocalPlayer.messageId == 1) {
				// With exactly one coin there is no choice to make, so one point is spent at once.
				Messenger.getInstance().upgradeMonster((byte) selectedIndex, (short) 1);
			} else {
				Game.showMessage(Strings.noCoinsMessage);
			}
			break;
		case 1:
			value = 0;
			try {
				// Negative or non-numeric input becomes 1.
				if ((value = Integer.parseInt(((Dialog) Game.activeDialog).input.getText())) < 0) value = 1;
			}
			catch (Exception e) {
				value = 1;
			}
			Messenger.getInstance().upgradeMonster((byte) selectedIndex, (short) value);
			Game.refresh();
			break;
		case 2:
			// tag is the amount given when the button was built in case 0.
			Messenger.getInstance().upgradeMonster((byte) selectedIndex, (short) tag);
			Game.refresh();
			break;
		}
	}

	/**
	 * Rebuilds the back button at the bottom centre. In mode 1 it takes focus only when the game
	 * is scrollable, otherwise focus is left unchanged. In mode 0 focus is cleared.
	 */
	private void buildTabs() {
		headerButton = new Button(Strings.backLabel, 0, this);
		headerButton.setBoundsAndText(GameCanvas.halfWidth, GameCanvas.screenHeight - Button.defaultHeight / 2, null, headerButton.label);
		if (mode == 1) {
			if (Game.isScrollable()) {
				focus = headerButton;
				lastFocus = focus;
			}
		} else {
			focus = null;
			lastFocus = null;
		}
	}

	/**
	 * Draws the mode tabs, then clips and translates to the panel. The active list is drawn
	 * shifted left by scrollPos and up by its scroller's position.
	 */
	public final void drawPanel(ScreenGraphics graphics) {
		graphics.setColor(-2573687);
		int i = 0;
		// When ModeScreen mode 1 is active, a rounded highlight sits left of centre in mode 1 or
		// right of centre in mode 0, with tab tile 2 or 1. Otherwise both labels are plain and
		// tile 0 is used.
		if (ModeScreen.isModeActive((byte) 1)) {
			if (mode == 1) {
				graphics.fillRoundRect(screenX + 22 + (screenWidth - 22) / 2 - (screenWidth / 4 * 3 / 2), screenY + 7, screenWidth / 4 * 3 / 2, 16, 4, 4);
				i = 2;
				BaseHandler.drawStyledText(graphics, Strings.confirmLabel, screenX + 22 + (screenWidth - 22) / 2 + 15, screenY + 9, 0, (byte) 6, (byte) 5);
				Fonts.TextRenderer.drawText(graphics, Strings.cancelLabel, screenX + 22 + (screenWidth - 22) / 2 - 15, screenY + 9, 1);
			} else if (mode == 0) {
				graphics.fillRoundRect(screenX + 22 + (screenWidth - 22) / 2, screenY + 7, screenWidth / 4 * 3 / 2, 16, 4, 4);
				i = 1;
				Fonts.TextRenderer.drawText(graphics, Strings.confirmLabel, screenX + 22 + (screenWidth - 22) / 2 + 15, screenY + 9, 0);
				BaseHandler.drawStyledText(graphics, Strings.cancelLabel, screenX + 22 + (screenWidth - 22) / 2 - 15, screenY + 9, 1, (byte) 6, (byte) 5);
			}
		} else {
			Fonts.TextRenderer.drawText(graphics, Strings.confirmLabel, screenX + 22 + (screenWidth - 22) / 2 + 15, screenY + 9, 0);
			Fonts.TextRenderer.drawText(graphics, Strings.cancelLabel, screenX + 22 + (screenWidth - 22) / 2 - 15, screenY + 9, 1);
		}
		BaseHandler.tabIcons.drawTile(i, screenX + 22 + (screenWidth - 22) / 2, screenY + 9 + 6, 0, 3, graphics);
		// The border blinks while coins are held, showing on 8 of every 10 animation ticks.
		if (LocalPlayer.messageId > 0 && Game.animTick % 10 < 8) {
			graphics.drawImage(InventoryScreen.selectionBorder, screenX + 22 + (screenWidth - 22) / 2 + 9, screenY + 9, 3);
		}
		Game.drawOverlay(graphics);
		BaseHandler.drawBox(graphics, panelX, panelY, panelWidth, panelHeight - padding, (byte) 0, 4);
		graphics.setClip(panelX - 1, panelY + 1, panelWidth + 2, panelHeight - 1 - padding - 1);
		graphics.translate(panelX, panelY);
		if (mode == 1) {
			graphics.translate(-scrollPos, -lowerScroll.position);
			drawItemListTest(graphics, this);
			if (ModeScreen.isModeActive((byte) 1)) {
				super.drawPanel(graphics);
				if (lowerScroll.maxPosition > 0) {
					lowerBar.draw(graphics);
				}
			}
		} else if (mode == 0) {
			graphics.translate(-scrollPos, -upperScroll.position);
			drawItemList(graphics);
		}
	}

	/**
	 * Draws the slot list starting at x = panelWidth, so it stays off to the right until scrollPos
	 * reaches panelWidth.
	 */
	private void drawItemListTest(ScreenGraphics graphics, MonsterScrollScreen screen) {
		if (Game.isScrollable()) {
			// Rows start at padding plus a line and a half, so the frame begins half a padding
			// above the first row's text.
			int top = screen.padding / 2 + Game.lineHeight * 3 / 2;
			int left = screen.panelWidth;
			// frame around the selected row
			graphics.setColor(-330796);
			graphics.fillRect(left + screen.padding / 2, top + screen.selectedIndex * screen.rowHeight, 1, screen.rowHeight);
			graphics.fillRect(left + screen.panelWidth - screen.padding / 2 - 1, top + screen.selectedIndex * screen.rowHeight, 1, screen.rowHeight);
			graphics.fillRect(left + screen.padding / 2 + 1, top + screen.selectedIndex * screen.rowHeight - 1, screen.panelWidth - screen.padding - 1, 1);
			graphics.fillRect(left + screen.padding / 2 + 1, top + screen.selectedIndex * screen.rowHeight + screen.rowHeight, screen.panelWidth - screen.padding - 1, 1);
		}

		int y = screen.padding;
		int x = screen.panelWidth;
		
		Fonts.normalFont.drawText(graphics, new StringBuffer().append(Strings.coinsLabel).append(": ").append(LocalPlayer.messageId).toString(), x + screen.padding, y, 0);
		y += Game.lineHeight + Game.lineHeight / 2;

		// Skipped while setMonsters replaces the slot array.
		if (ready) {

			for (int m = 0; m < LocalPlayer.equipmentSlots.length; m++) {

				SkillSlot slot = LocalPlayer.equipmentSlots[m];
				Fonts.boldFont.drawText(graphics, new StringBuffer().append(slot.name).append(": ").append(slot.width).toString(), x + screen.padding, y, 0);

				if (slot.height > 0) {
					// The bonus is placed right after the measured width of the name text plus a
					// trailing space.
					int textWidth = Fonts.boldFont.measureText(new StringBuffer().append(slot.name).append(": ").append(slot.width).append(" ").toString());
					Fonts.valueFont.drawText(graphics, new StringBuffer().append("+").append(slot.height).toString(), x + screen.padding + textWidth, y, 0);
				}

				for (int n = 0; n < slot.items.length; n++) {
					// Item lines stack below the slot's name, each one lineHeight - 2 lower than
					// the last.
					String diffs = Item.getDiffs(slot.items[n]);
					Fonts.accentFont.drawText(graphics, diffs, x + (screen.padding << 1), y + (Game.lineHeight - 2) * (n + 1), 0);
				}

				if ((!Game.busy) && (!Game.lowQuality)) {
					byte b = 0;
					// Tile 2 is used when no coins are held or the slot's width has reached 80.
					// Tile 1 marks the tapped slot while highlightTimer runs, and tile 0 is used
					// otherwise.
					if ((LocalPlayer.messageId <= 0) || (LocalPlayer.equipmentSlots[m].width >= 80)) {
						b = 2;
					} else if ((screen.highlightTimer > 0) && (m == screen.selectedIndex)) {
						b = 1;
					}

					BaseHandler.statusIcons.drawTile(b, x + screen.panelWidth - BaseHandler.statusIcons.tileWidth / 2 - (Game.lineHeight * 3 - BaseHandler.statusIcons.tileHeight / 2) / 2, y + Game.lineHeight * 3 / 2 - screen.padding / 2, 0, 3, graphics);
				}

				y += screen.rowHeight;

			}

		}
	}

	/**
	 * Draws one line per bag item at lineHeight spacing, followed by any bonus for that item's
	 * type.
	 */
	private void drawItemList(ScreenGraphics graphics) {
		for (int i = 0; i < ((Unit) GameWorldScreen.playerData).bag.size(); i++) {
			 ItemSlot2 tempSlot = (ItemSlot2) ((Unit) GameWorldScreen.playerData).bag.get(i);
			String descString = Item.describe(tempSlot);
			Fonts.counterFont.drawText(graphics, descString, padding, padding + i * Game.lineHeight, 0);

			// Bonuses are summed only when the player has at least one record, and only then are
			// equipped items added in.
			if (GameWorldScreen.playerData.objectRecords.size() > 0) {
				byte itemType = tempSlot.itemType;
				int lineY = padding + i * Game.lineHeight;
				byte b = itemType;
				String str = descString;
				ScreenGraphics graphics2 = graphics;
				BaseScreen screen = this;
				int bonus = 0;
				// sum the bonus of this item type from records and equipment
				for (int i3 = 0; i3 < GameWorldScreen.playerData.objectRecords.size(); i3++) {
					ObjectRecord record = (ObjectRecord)GameWorldScreen.playerData.objectRecords.get(i3);

					// Each record counts only its first slot of a matching type. The equipped list
					// below also adds only its first match.
					if (record.slotItems.size() > 0)
						for (int i5 = 0; i5 < record.slotItems.size(); i5++) {
							ItemSlot2 recordSlot = (ItemSlot2)record.slotItems.get(i5);
							if (recordSlot.itemType == b) {
								bonus += recordSlot.count;
								break;
							}
						}
				}

				for (int i4 = 0; i4 < ((Unit) GameWorldScreen.playerData).equipped.size(); i4++) {
					ItemSlot2 equippedSlot = (ItemSlot2)((Unit) GameWorldScreen.playerData).equipped.get(i4);
					if (equippedSlot.itemType == b) {
						bonus += equippedSlot.count;
						break;
					}
				}
				// A positive total gets an explicit plus in the accent font, and a negative one is
				// drawn as formatted in the info font. Both are placed two paddings past the text
				// width, which is one padding past where the text ends.
				if (bonus != 0) {
					int textWidth = Fonts.counterFont.measureText(str);
					String str1 = new StringBuffer().append(Item.formatValue(bonus, Item.entries[b].format)).toString();

					if (bonus > 0) {
						String str2 = new StringBuffer().append("+").append(Item.formatValue(bonus, Item.entries[b].format)).toString();
						Fonts.accentFont.drawText(graphics2, str2, textWidth + (screen.padding << 1), lineY, 0);
					} else {
						Fonts.infoFont.drawText(graphics2, str1, textWidth + (screen.padding << 1), lineY, 0);
					}
				}
			}
		}
		if (ModeScreen.isModeActive((byte) 1)) {
			super.drawPanel(graphics);
			if (upperScroll.maxPosition > 0) {
				upperBar.draw(graphics);
			}
		}
	}

	/**
	 * Runs each frame. It advances the active scroller and its bar, counts down the highlight, and
	 * steps the sideways slide.
	 */
	public final void updateScrolls() {
		if (mode == 0) {
			upperScroll.applyPhysics();
			upperBar.setScroll(upperScroll.position, upperScroll.maxPosition);
		} else if (mode == 1) {
			lowerScroll.applyPhysics();
			lowerBar.setScroll(lowerScroll.position, lowerScroll.maxPosition);
		}
		if (highlightTimer > 0) {
			highlightTimer -= 1;
		}
		// Going to mode 1, the step grows 20, 30, 40 and so on, and the position is clamped at the
		// target. With panelWidth 100, scrollPos goes 20, 50, 90, 100. The next branch runs the
		// same steps down toward 0 for mode 0.
		if (scrollPos < targetScroll && mode == 1) {
			scrollPos += scrollStep;
			scrollStep += 10;
			if (scrollPos > targetScroll) {
				scrollPos = targetScroll;
			}
		}
		if (scrollPos > targetScroll && mode == 0) {
			scrollPos -= scrollStep;
			scrollStep += 10;
			if (scrollPos < targetScroll) {
				scrollPos = targetScroll;
			}
		}
	}

	public final void handleKeys() {
		if (mode == 0) {
			if (Game.wasPressed(1)) {
				Game.consumeKey(1);
				upperScroll.setOffset(upperScroll.dragOffset - arrowStep);
				// Saving the offset lets initScrolls restore it later.
				scrollOffset = upperScroll.dragOffset;
			} else if (Game.wasPressed(3)) {
				upperScroll.setOffset(upperScroll.dragOffset + arrowStep);
				scrollOffset = upperScroll.dragOffset;
				Game.consumeKey(3);
			} else if (Game.wasPressed(0)) {
				// Key 0 in the bag list hands control back to ModeScreen mode 0.
				ModeScreen.setCurrentMode((byte) 0);
				Game.consumeKey(0);
			} else if (Game.wasPressed(2)) {
				Game.consumeKey(2);
				// Key 2 starts the slide to the slot list from position 0.
				mode = 1;
				targetScroll = panelWidth;
				scrollStep = 20;
				scrollPos = 0;
				buildTabs();
			}
		} else if (mode == 1) {
			boolean bool = false;
			if (Game.wasPressed(1)) {
				Game.consumeKey(1);
				selectedIndex -= 1;
				bool = true;
			} else if (Game.wasPressed(3)) {
				Game.consumeKey(3);
				selectedIndex += 1;
				bool = true;
			} else if (Game.wasPressed(0)) {
				Game.consumeKey(0);
				targetScroll = 0;
				scrollStep = 20;
				scrollPos = panelWidth;
				mode = 0;
				buildTabs();
			}
			if (bool) {
				// The index goes through clampIndex with the last slot index as bound before it is
				// used.
				selectedIndex = BaseHandler.clampIndex(selectedIndex, LocalPlayer.equipmentSlots.length - 1, true);
				if (Game.isScrollable()) {
					// With index 2, rowHeight 60 and panelHeight 100, the offset is 180 - 50 =
					// 130.
					lowerScroll.setOffset((selectedIndex + 1) * rowHeight - panelHeight / 2);
				}
			}
		}
		super.handleKeys();
		refreshPanel();
	}

	public final void handleInput() {
		if (Game.wasClicked(screenX + 22 + (screenWidth - 22) / 2 - screenWidth / 4 * 3 / 2 - 6, screenY + 7, screenWidth / 4 * 3 - 20, 28)) {
			// Clearing pointerPressed marks the tap as used, so the panel check below and the base
			// class do not act on it again.
			Game.pointerPressed = false;
			if (mode == 0) {
				mode = 1;
				targetScroll = panelWidth;
				scrollPos = 0;
			} else if (mode == 1) {
				mode = 0;
				targetScroll = 0;
				scrollPos = panelWidth;
			}
			scrollStep = 20;
			buildTabs();
		}
		if (mode == 0) {
			upperScroll.updateDragX();
		} else if (mode == 1) {
			lowerScroll.updateDragX();
			if ((Game.pointerPressed) && (Game.isPointerIn(panelX, panelY, panelWidth, panelHeight))) {
				int i;
				// The row is the tap's distance below the first row's top, plus the scroll
				// position, divided by rowHeight. With panelY 40, padding 6 and lineHeight 16,
				// rows start at 70, so a tap at y 150 with position 30 gives 110 / 64 = row 1.
				if (((i = Game.pointerY - (panelY + padding + Game.lineHeight * 3 / 2) + lowerScroll.position) >= 0) && ((i /= rowHeight) < LocalPlayer.equipmentSlots.length)) {
					selectedIndex = i;
					highlightTimer = 5;
					// The header button is activated for a tapped slot only when coins are held.
					if (LocalPlayer.messageId > 0) {
						headerButton.activate();
					}
				}
				Game.pointerPressed = false;
			}
		}
		super.handleInput();
	}

	public static void setMonsters(SkillSlot[] slots) {
		ready = false;
		LocalPlayer.equipmentSlots = slots;
		ready = true;
	}

	/**
	 * Flips the mode and restarts the slide from 0 toward panelWidth with step 20, then rebuilds
	 * the back button.
	 */
	public final void toggleMode() {
		if (mode == 0) {
			mode = 1;
		} else {
			mode = 0;
		}
		targetScroll = panelWidth;
		scrollStep = 20;
		scrollPos = 0;
		buildTabs();
	}

	public static void clears() {
		 // ready stays false until cinitclone sets it back, so slot rows are not drawn in between.
		 ready = false;
	}

	static {
		Static.regClass(46);
		cinitclone();
	}

	public static void cinitclone() {
		 ready = true;
	}
}
