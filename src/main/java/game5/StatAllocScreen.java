/*
 * Two-pane stats screen. Mode 0 lists the attributes from allInfoPacket, each with a bonus summed
 * from dropItems and partyInfoPacket; mode 1 lists Player.itemSlots and lets the player spend
 * skill points on them. A mode switch, by key or by tapping the tab, animates a horizontal slide:
 * step() moves scrollPos toward targetPos with a growing step, and draw() translates by it.
 * Spending points goes through onAction: action 0 either opens an options menu, whose buttons call
 * back with action 2 and an amount, or sends one point directly, while action 1 reads a typed
 * amount. initLists must run before step() or draw() are used in mode 1, because lowerList is
 * first created there.
 */
package game5;

public final class StatAllocScreen extends Align {

	private MenuItem actionButton;
	private DragScroller upperList;
	private DragScroller lowerList;
	private int scrollOffset = 0;
	private BubbleRenderer upperBar = new BubbleRenderer();
	private BubbleRenderer lowerBar = new BubbleRenderer();

	private int targetPos;
	private int scrollPos;
	private int scrollStep = 20;

	private int rowHeight;

	private int highlightTimer;

	/**
	 * The amounts offered in the allocation menu, before they are clamped.
	 */
	private int[] increments = new int[] { 1, 2, 10 };

	/**
	 * Set to false while setStatArray swaps the stat array, so draw skips the stat rows in that
	 * window.
	 */
	private static boolean ready;

	static {
		Static.regClass(46);
		cinitclone();
	}

	public static void cinitclone() {
		ready = true;
	}

	/**
	 * Only a placeholder upperList is created here; lowerList stays null until initLists runs.
	 */
	public StatAllocScreen(String title) {
		super.title = title;
		
		initButtons();

		upperList = new DragScroller();
		super.columns = 2;
	}

	/**
	 * Each range is the content height minus the view plus two paddings. For example, 20 rows with
	 * lineHeight 15, height 200 and padding 10 give 300-200+20=120. The value named
	 * lowerScrollable bounds upperList. The saved scrollOffset is restored so the mode 0 list
	 * keeps its place when rebuilt.
	 */
	public final void initLists() {
		int lowerScrollable = (((Monster3) GameState.gameState).allInfoPacket.size() * Game.lineHeight) - height
				+ (padding << 1);
		upperList = new DragScroller(left, top, width, height, 0, 0,
				lowerScrollable, true);
		upperBar.drawBar(left + width + padding, top + padding/2, height
				- (padding << 1), 0xFF866C4E);
		upperList.position = scrollOffset;
		upperList.offset = scrollOffset;
		// Each stat row is four line heights tall; the draw loop, the outline and the tap hit test
		// all rely on this.
		rowHeight = Game.lineHeight << 2;
		int upperScrollable = (Player.itemSlots.length * (rowHeight))
				- height + (padding << 1) + (Game.lineHeight * 3) / 2;
		lowerList = new DragScroller(left, top, width, height, 0, 0,
				upperScrollable, true);
		lowerBar.drawBar(left + width + padding, top + padding/2, height
				- (padding << 1), 0xFF866C4E);

	}

	public final void onAction(int action, int param) {
		switch (action) {
		case 0:

			// Only stats below 80 can take points.
			if (selectedIndex >= 0 && selectedIndex < Player.itemSlots.length) {
				if (Player.itemSlots[selectedIndex].code < 80) {
					if (Player.skillPoints > 1) {
						ObjectList options = new ObjectList();
						MenuItem b;
						int p = 0;
						// Each increment is clamped to the remaining points and to 80 minus the
						// current value. p drops a button that repeats the previous amount, and
						// the loop stops once an increment reaches skillPoints. With 5 points and
						// a value of 78, this gives +1 and +2: the 10 clamps to 2 and is dropped
						// as a repeat.
						for (int i = 0, v; i < increments.length; i++) {
							v = increments[i];
							if (v > Player.skillPoints) {
								v = Player.skillPoints;
							}
							if (v > 80 - Player.itemSlots[selectedIndex].code) {
								v = 80 - Player.itemSlots[selectedIndex].code;
							}
							b = new MenuItem("+" + v, 2, v, this);
							if (Game.highlightMode) {
								b.shrinkLevel = 3;
							}
							if (p != v) {
								p = v;
								options.add(b);
							}
							if (increments[i] >= Player.skillPoints) {
								break;
							}
						}
						Game.showOptions(Strings.allocatePrompt
								+ Strings.statNames[selectedIndex] + "?",
								options, true, Strings.statsTitle);

					} else if (Player.skillPoints == 1) {
						Network.getInstance().sendAllocate((byte) selectedIndex, (short) 1);
					} else {
						Game.showMessage(Strings.noPointsMessage);
					}
				}
			}
			break;
		case 1:
			// The typed amount from the active OptionDialog is sent as is. A negative or
			// unparsable value becomes 1; zero passes through.
			int amount = 0;
			try {
				amount = Integer.parseInt(((OptionDialog)Game.activeDialog).inputField.getText());
				if (amount < 0) {
					amount = 1;
				}
			} catch (Exception e) {
				amount = 1;
			}
			Network.getInstance().sendAllocate((byte) selectedIndex, (short) amount);
			Game.closeMenu();
			break;

		case 2:
			// param is the amount stored on the option button when it was built.
			Network.getInstance().sendAllocate((byte) selectedIndex, (short) param);
			Game.closeMenu();
			break;

		}
	}

	/**
	 * The button sits at the bottom centre. It becomes the default and focused button only in mode
	 * 1 with the touch layout, and mode 0 clears both. Call this again after every mode change.
	 */
	private void initButtons() {

		actionButton = new MenuItem(Strings.allocateLabel, 0, this);
		actionButton.setLayout(GameCanvas.halfWidth, GameCanvas.screenHeight
				- MenuItem.defaultHeight / 2, null, actionButton.text);
		if (mode == 1) {
			if (Game.isTouchLayout()) {
				((Assets)this).defaultButton = actionButton;
				((Assets)this).focusedButton = ((Assets)this).defaultButton;
			}

		} else {
			((Assets)this).defaultButton = null;
			((Assets)this).focusedButton = null;
		}
	}

	public final void draw(Painter g) {
		
		BubbleRenderer bar;

		g.setColor(0xFFD8BA89);
		int newTabRight = 0;

		// The rounded pill marks the active tab, and newTabRight picks the markSheet frame: 0 with
		// no pill, 1 for mode 0, 2 for mode 1.
		if (NavigableScreen.isModeFlagSet((byte) 1)) {

			if (mode == 1) {
				g.fillRoundedRect(panelX + 22 + (panelWidth - 22) / 2
						- (panelWidth / 4 * 3) / 2, panelY + 7,
						panelWidth / 4 * 3 / 2, 16, 4, 4);
				newTabRight = 2;
				Assets.drawText(g, Strings.statsTitle,
						panelX + 22 + (panelWidth - 22) / 2 + 15,
						panelY + 9, 0, 6,
						5);
				Fonts.TextRenderer.drawText(g, Strings.bonusTitle, panelX
						+ 22 + (panelWidth - 22) / 2 - 15, panelY + 9,
						1);

			} else if (mode == 0) {
				g.fillRoundedRect(panelX + 22 + (panelWidth - 22) / 2,
						panelY + 7, (panelWidth / 4 * 3) / 2, 16, 4, 4);
				newTabRight = 1;

				Fonts.TextRenderer.drawText(g, Strings.statsTitle, panelX
						+ 22 + (panelWidth - 22) / 2 + 15, panelY + 9,
						0);
				Assets.drawText(g, Strings.bonusTitle,
						panelX + 22 + (panelWidth - 22) / 2 - 15,
						panelY + 9, 1, 6,
						5);
			}

		} else {
			Fonts.TextRenderer.drawText(g, Strings.statsTitle, panelX
					+ 22 + (panelWidth - 22) / 2 + 15, panelY + 9,
					0);
			Fonts.TextRenderer.drawText(g, Strings.bonusTitle, panelX
					+ 22 + (panelWidth - 22) / 2 - 15, panelY + 9,
					1);
		}

		Assets.markSheet.draw(newTabRight, panelX + 22
				+ (panelWidth - 22) / 2, panelY + 9 + 6, 0, 3,
				g);

		// The marker blinks while points remain: it shows on 8 of every 10 ticks.
		if (Player.skillPoints > 0 && Game.frameTick % 10 < 8) {
			g.drawImage(EntityListScreen.markerImage, panelX + 22
					+ (panelWidth - 22) / 2 + 9, panelY + 9,
					3);
		}

		Game.drawHud(g);

		Assets.drawPanel(g, left, top, width, height - padding, (byte) 0,
				4);

		// The clip keeps content inside the panel. The translations then slide it horizontally by
		// scrollPos and scroll it vertically by the active list.
		g.setClip(left - 1, top + 1, width + 2, height - 1 - padding - 1);

		g.translate(left, top);
		if (mode == 1) {

			// Mode 1 content is drawn starting at x = width, so it slides into view as scrollPos
			// approaches width.
			g.translate(-scrollPos, -lowerList.position);
			Painter g1 = g;
			StatAllocScreen screen = this;

			if (Game.isTouchLayout()) {

				Painter g2 = g1;
				StatAllocScreen frameScreen = screen;
				// The outline is four 1-pixel lines around row selectedIndex. Rows begin after
				// padding/2 plus a 1.5-line-height header.
				int originY = (frameScreen.padding / 2) + ((Game.lineHeight * 3) / 2);
				int originX = frameScreen.width;

				// outline around the selected row

				g2.setColor(0xFFFAF3D4);
				g2.fillRect(originX + frameScreen.padding / 2, originY + frameScreen.selectedIndex
						* frameScreen.rowHeight, 1, frameScreen.rowHeight);
				g2.fillRect(originX + frameScreen.width - frameScreen.padding / 2 - 1, originY
						+ frameScreen.selectedIndex * frameScreen.rowHeight, 1, frameScreen.rowHeight);
				g2.fillRect(originX + frameScreen.padding / 2 + 1, originY
						+ frameScreen.selectedIndex * frameScreen.rowHeight - 1, frameScreen.width - frameScreen.padding
						- 1, 1);
				g2.fillRect(originX + frameScreen.padding / 2 + 1, originY
						+ frameScreen.selectedIndex * frameScreen.rowHeight + frameScreen.rowHeight, frameScreen.width
						- frameScreen.padding - 1, 1);
			}

			int posY = screen.padding;
			int posX = screen.width;

			Fonts.small.drawText(g1, Strings.pointsLabel + ": "
					+ Player.skillPoints, posX + screen.padding, posY,
					0);
			posY += Game.lineHeight + Game.lineHeight / 2;
			if (ready) {
				for (int i = 0; i < Player.itemSlots.length; i++) {

					SkillStat c2 = Player.itemSlots[i];
					int skillNameLen;

					Fonts.big.drawText(g1, c2.name + ": " + c2.code,
							posX + screen.padding, posY,
							0);

					// The +level bonus is placed right after the measured "name: value " text.
					if (c2.level > 0) {

						skillNameLen = Fonts.big.measure(c2.name + ": "
								+ c2.code + " ");

						Fonts.bold.drawText(g1, "+" + c2.level, posX
								+ screen.padding + skillNameLen, posY, 0);
					}

					for (int j = 0, l = c2.items.length; j < l; j++) {
						String x = Item.getCachedName(c2.items[j]);

						Fonts.highlight.drawText(g1, x, posX
								+ (screen.padding << 1), posY
								+ ((j + 1) * (Game.lineHeight - 2)), 0);
					}

					if (!Game.ghostInput && !Game.hideOverlay) {
						// Frame 2 shows when no points are left or the stat has reached 80, frame
						// 1 shows briefly after a tap on this row, and frame 0 shows otherwise.
						int pagerFrame = 0;
						if (Player.skillPoints <= 0 || Player.itemSlots[i].code >= 80) {
							pagerFrame = 2;
						} else if (screen.highlightTimer > 0 && i == screen.selectedIndex) {
							pagerFrame = 1;
						}

						Assets.markSheet2.draw(pagerFrame,
						        posX + screen.width - (Assets.markSheet2.frameWidth / 2)
                                        - ((Game.lineHeight * 3) - (Assets.markSheet2.frameHeight / 2)) / 2,
                                posY + ((Game.lineHeight * 3) / 2) - (screen.padding / 2),
								0,
                                3,
								g1);
					}
					posY += screen.rowHeight;
				}
			}

			if (NavigableScreen.isModeFlagSet((byte) 1)) {
                screen.superDraw(g1);

				if (screen.lowerList.maxOffset > 0) {
					bar = screen.lowerBar;
					bar.drawBar(g1);
				}
			}

			// Returning here keeps the mode 0 drawing from also running.
			return;
		}

		if (mode == 0) {
			g.translate(-scrollPos, -upperList.position);
			drawItems(g);
		}
	}

	private void drawItems(Painter g) {
		String desc;
		Attribute item;

		// For each attribute, the bonus adds the color value of the first attribute with the same
		// text from each dropItems player, plus the first match in partyInfoPacket. For example, 3
		// and -1 from players plus 2 from the party give 4, drawn as "+..." in the highlight font.
		// Negative totals use the warning font, and zero draws nothing.
		for (int i = 0; i < ((Monster3)GameState.gameState).allInfoPacket.size(); i++) {
			item =  (Attribute) ((Monster3)GameState.gameState).allInfoPacket
					.get(i);

            desc = Item.getCachedName(item);

			// draw stat name
			Fonts.tiny.drawText(g, desc, padding, padding + i
					* Game.lineHeight, 0);

			if (GameState.gameState.dropItems.size() > 0
					|| ((Monster3)GameState.gameState).partyInfoPacket.size() > 0) {
				int py = padding + i * Game.lineHeight;
				byte kind = item.text;
				String itemName = desc;
				Painter g1 = g;
				Align panel = this;
				int bonus = 0;

				Player2 pINFO;

				for (int a = 0; a < GameState.gameState.dropItems.size(); a++) {
					pINFO = (Player2) GameState.gameState.dropItems
							.get(a);

					if (pINFO.attributes.size() > 0) {
						for (int b = 0; b < pINFO.attributes.size(); b++) {
							item = (Attribute) pINFO.attributes.get(b);
							if (item.text == kind) {

								bonus += item.color;
								break;

							}
						}
					}
				}

				for (int a = 0; a < ((Monster3)GameState.gameState).partyInfoPacket.size(); a++) {
					item = (Attribute) ((Monster3)GameState.gameState).partyInfoPacket
							.get(a);
					if (item.text == kind) {

						bonus += item.color;
						break;

					}
				}

				String str;

				if (bonus != 0) {

					int x2 = Fonts.tiny
									.measure(itemName);

					str = "" + Item.formatValue(bonus, Item.itemTypes[kind].format);

					if (bonus > 0) {
						str = "+" + Item.formatValue(bonus, Item.itemTypes[kind].format);
						Fonts.highlight.drawText(g1, str,
								x2 + (panel.padding << 1), py, 0);
					} else {
						Fonts.warning.drawText(g1, str,
								x2 + (panel.padding << 1), py, 0);
					}

				}
			}
		}

		if (NavigableScreen.isModeFlagSet((byte) 1)) {
            superDraw(g);

			if (upperList.maxOffset > 0) {
				upperBar.drawBar(g);
			}
		}
	}

	public final void step() {

		if (mode == 0) {

			upperList.step();
			upperBar.drawBar(upperList.position, upperList.maxOffset);
		} else if (mode == 1) {
			lowerList.step();
			lowerBar.drawBar(lowerList.position, lowerList.maxOffset);
		}
		if (highlightTimer > 0) {
			highlightTimer--;
		}

		// The slide speeds up by 10 each tick. With width 100 it goes 0, 20, 50, 90, then is
		// clamped to 100. It moves right only in mode 1 and left only in mode 0.
		if (scrollPos < targetPos && mode == 1) {
			scrollPos += scrollStep;
			scrollStep += 10;
			if (scrollPos > targetPos) {
				scrollPos = targetPos;
			}
		}
		if (scrollPos > targetPos && mode == 0) {
			scrollPos -= scrollStep;
			scrollStep += 10;
			if (scrollPos < targetPos) {
				scrollPos = targetPos;
			}
		}
	}

	public final void handleKeys() {
		if (mode == 0) {
			if (Game.isKeyDown(1)) {
				Game.consumeKey(1);
				// The offset is copied to scrollOffset so that initLists restores it.
				upperList.setOffset(upperList.offset - scrollAmount);

				scrollOffset = upperList.offset;

			} else if (Game.isKeyDown(3)) {
				upperList.setOffset(upperList.offset + scrollAmount);

				scrollOffset = upperList.offset;
				Game.consumeKey(3);

			} else if (Game.isKeyDown(0)) {
				// Key 0 in mode 0 sets the navigation mode flag instead of switching panes.
				NavigableScreen.setModeFlag((byte) 0);
				Game.consumeKey(0);
			} else if (Game.isKeyDown(2)) {
				Game.consumeKey(2);
				mode = 1;
				targetPos = width;
				scrollStep = 20;
				scrollPos = 0;
				initButtons();
			}
		} else if (mode == 1) {
			boolean updatedIndex = false;
			if (Game.isKeyDown(1)) {
				Game.consumeKey(1);
				selectedIndex--;
				updatedIndex = true;
			} else if (Game.isKeyDown(3)) {
				Game.consumeKey(3);
				selectedIndex++;
				updatedIndex = true;
			} else if (Game.isKeyDown(0)) {
				Game.consumeKey(0);
				targetPos = 0;
				scrollStep = 20;
				scrollPos = width;
				mode = 0;
				initButtons();
			}

			if (updatedIndex) {
				selectedIndex = Assets.clampIndex(selectedIndex,
						Player.itemSlots.length - 1, true);

				// In the touch layout the list scrolls so that the selected row sits near the
				// middle of the view.
				if (Game.isTouchLayout()) {
					lowerList.setOffset(((selectedIndex + 1) * rowHeight)
							- height / 2);
				}


			}
		}

		// updateSelection runs after the superclass's key handling, so it sees the final
		// selectedIndex.
		super.handleKeys();
		updateSelection();
	}

	public final void handleInput() {
		// A tap on the tab strip flips the mode and consumes the press, so it does not also hit
		// the list.
		if (Game.isTapInside(panelX + 22 + (panelWidth - 22) / 2
				- (panelWidth / 4 * 3) / 2 - 6, panelY + 7, panelWidth / 4 * 3
				- 20, 28)) {
			Game.pointerPressed = false;
			if (mode == 0) {
				mode = 1;
				targetPos = width;
				scrollPos = 0;
			} else if (mode == 1) {
				mode = 0;

				targetPos = 0;
				scrollPos = width;
			}
			scrollStep = 20;
			initButtons();
		}

		if (mode == 0) {

			upperList.updateScrollY();
		} else if (mode == 1) {
			lowerList.updateScrollY();
			if (Game.pointerPressed
					&& Game.isPointerIn(left, top, width, height)) {
				// The row is the pointer's y relative to the list top, minus the header, plus the
				// scroll, divided by rowHeight. For example, top 50, padding 10, lineHeight 20,
				// position 0, rowHeight 80 and pointerY 200 give (200-90)/80 = row 1. A press
				// inside the panel is consumed even when it hits no row.
				int itemCount = (Game.pointerY - (top + padding + (Game.lineHeight * 3) / 2) + lowerList.position);
				if (itemCount >= 0 && (itemCount /= rowHeight) < Player.itemSlots.length) {
					selectedIndex = itemCount;

					// The tapped row shows pager frame 1 for 5 ticks.
					highlightTimer = 5;

					if (Player.skillPoints > 0) {
						actionButton.activate();
					}
				}

				Game.pointerPressed = false;

			}
		}

		super.handleInput();
	}

	public static void setStatArray(SkillStat[] stats) {
		ready = false;
		Player.itemSlots = stats;
		ready = true;
	}

	/**
	 * In both directions this starts the slide with scrollPos 0 and targetPos set to width.
	 */
	public final void toggleMode() {
		if (mode == 0) {
			mode = 1;
		} else {
			mode = 0;
		}
		targetPos = width;
		scrollStep = 20;
		scrollPos = 0;
		initButtons();
	}

	/**
	 * Stat rows stay hidden until setStatArray or cinitclone sets ready again.
	 */
	public static void clears() {
		ready = false;
	}

    /**
     * Gives the drawing code in draw and drawItems access to the superclass draw.
     */
    private void superDraw(Painter g0) {
        super.draw(g0);
    }
}
