package game3;

/**
 * A tutorial popup bubble shown for one step of the tutorial. It displays
 * wrapped text in a framed box and may show an animated pointing hand.
 */
public final class TutorialBubble extends Widget {

	/** The anchor x position of this bubble. */
	private int x;
	/** The anchor y position of this bubble. */
	private int y;
	/** Width of the bubble in pixels. */
	private int width;
	/** Height of the text in pixels. */
	private int height;

	/** The index of the tutorial step. */
	private int step;
	/** The variant within the tutorial step. */
	private int variant;
	/** The left edge at which the bubble is drawn. */
	private int drawX;
	/** The top edge at which the bubble is drawn. */
	private int drawY;
	/** How the bubble is placed relative to its anchor position. */
	private int anchor;
	/** The text to display in the tutorial bubble. */
	private String text;
	/** The wrapped lines of text. */
	private String[] lines;

	/** Whether this bubble is visible and should be drawn. */
	public boolean visible;
	/** Whether this tutorial step has been completed and should be removed. */
	public boolean finished;
	/** Whether a matching actor has been found for step 8. */
	public boolean found;

	/** An optional button associated with this bubble (used in step 0). */
	private ButtonWidget action;
	/** The font used to render the text. */
	private Fonts font;
	/** The pointing hand animator, or null if no pointer is active. */
	private Bullet pointer;

	/** The text box that renders the bubble's text. */
	private TextBox2 textBox;

	/**
	 * Creates a new tutorial bubble for the specified step and variant.
	 *
	 * @param s the tutorial step index
	 * @param v the variant within the step (for steps with multiple bubbles)
	 */
	public TutorialBubble(int s, int v) {
		// The text box always exists, even for steps that show no bubble text, so the null checks
		// in update() and draw() never skip it.
		textBox = new TextBox2();
		step = s;
		variant = v;
		visible = true;
		width = 100;
		font = Fonts.normal;

		switch (step) {
		case 0:
			// Step 0 shows only a message dialog and is finished at once. Its OK button reports
			// action id 2 back to onAction.
			action = new ButtonWidget(Strings.okLabel, 2, this);
			Game.showMessage(Strings.tutorialTexts[0], action, false);
			finished = true;
			break;
		case 1:
			text = Strings.tutorialTexts[2];
			x = 100;
			y = 5;
			anchor = 0;
			setPointer(x, y + 20, 0);
			GameWorldScreen.tutorialStep = step;
			ResourceLoader.saveState();
			break;
		case 2:
			if (variant == 0) {
				text = Strings.tutorialTexts[3];
			} else if (variant == 1) {
				if (Game.touchMode) {
					text = Strings.tutorialTexts[5];
				} else {
					text = Strings.tutorialTexts[4];
				}
			}
			lines = font.wrap(text, width);
			// The height must be set before setPointer below, because the touch branch puts the
			// hand at the bottom of the text.
			height = lines.length * Game.lineHeight;
			if (Game.touchMode && Art.battleLayout != 1) {
				x = Art.creaturePositions[1][0];
				y = Art.creaturePositions[1][1] - 30;
				anchor = 1; // TOP RIGHT
				setPointer(x, y + height, 5);
			} else {
				x = Art.creaturePositions[2][0];
				y = Art.creaturePositions[2][1] - 30;
				anchor = 1 | 32;
				setPointer(x, y, 5);
			}
			GameWorldScreen.tutorialStep = step;
			ResourceLoader.saveState();
			break;
		case 3:
			if (Game.touchMode) {
				if (Art.battleLayout == 1) {
					text = Strings.tutorialTexts[8];
					x = GameView.halfWidth;
					y = GameView.viewHeight - (Game.barHeight << 1);
					anchor = 1 | 32;
				} else {
					text = Strings.tutorialTexts[7];
					x = Art.menuButtonX + 15;
					y = Art.menuButtonY - 45;
					anchor = 0; // TOP LEFT
					lines = font.wrap(text, width);
					height = lines.length * Game.lineHeight;
					setPointer(x, y + height, 3);
				}
			} else {
				text = Strings.tutorialTexts[6];
				x = GameView.halfWidth;
				y = GameView.viewHeight - (Game.barHeight << 1);
				anchor = 1 | 32;
			}
			GameWorldScreen.tutorialStep = step;
			ResourceLoader.saveState();
			break;
		case 4:
			if (Game.touchMode) {
				if (Art.battleLayout == 1) {
					text = Strings.tutorialTexts[8];
					x = GameView.halfWidth;
					y = GameView.viewHeight - (Game.barHeight << 1);
					anchor = 1 | 32;
				} else {
					text = Strings.tutorialTexts[10];
					x = Art.leadSlots[3][0] - 15;
					y = Art.leadSlots[3][1];
					anchor = 1; // TOP RIGHT
					setPointer(x, y + 20, 1);
				}
			} else {
				text = Strings.tutorialTexts[9];
				x = GameView.halfWidth;
				y = GameView.viewHeight - (Game.barHeight << 1);
				anchor = 1 | 32;
			}
			GameWorldScreen.tutorialStep = step;
			ResourceLoader.saveState();
			break;
		case 5:
			if (Game.touchMode) {
				text = Strings.tutorialTexts[18];
				x = Art.leadSlots[2][0] - 15;
				y = Art.leadSlots[2][1] + 20;
				anchor = -1; // BOTTOM RIGHT
				setPointer(x, y - 5, 1);
			} else {
				text = Strings.tutorialTexts[17];
				x = GameView.halfWidth;
				y = GameView.viewHeight - (Game.barHeight << 1);
				anchor = 1 | 32;
			}
			GameWorldScreen.tutorialStep = step;
			ResourceLoader.saveState();
			break;
		case 6:
			if (Game.touchMode) {
				text = Strings.tutorialTexts[13];
				x = Art.leadSlots[1][0] + 35;
				y = Art.leadSlots[1][1];
				anchor = 0; // TOP LEFT
				setPointer(x, y + 15, 0);
			} else {
				text = Strings.tutorialTexts[12];
				x = GameView.halfWidth;
				y = GameView.viewHeight - (Game.barHeight << 1);
				anchor = 1 | 32;
			}
			GameWorldScreen.tutorialStep = step;
			ResourceLoader.saveState();
			break;
		case 7:
			if (Game.touchMode) {
				text = Strings.tutorialTexts[15];
				x = Art.markerX + 35;
				y = Art.markerY;
				anchor = 0; // TOP LEFT
				setPointer(x, y + 15, 0);
			} else {
				text = Strings.tutorialTexts[14];
				x = Art.markerX + 35;
				y = Art.markerY;
				anchor = 0; // TOP LEFT
				setPointer(x, y + 15, 0);
			}
			GameWorldScreen.tutorialStep = step;
			ResourceLoader.saveState();
			break;
		case 8:
			if (Game.touchMode) {
				text = Strings.tutorialTexts[20];
			} else {
				text = Strings.tutorialTexts[19];
			}
			// The bubble points at the first actor of kind 3, 4 or 7. If there is none, found
			// stays false and the bubble has no position or pointer, but the tutorial still moves
			// on to 9.
			for (int i = 0; i < GameWorldScreen.players.size(); i++) {
				Actor2 player = (Actor2) GameWorldScreen.players.get(i);
				if (player.kind == 3 || player.kind == 4 || player.kind == 7) {
					x = player.screenX;
					y = player.screenY - 40;
					anchor = 1 | 32;
					setPointer(x, y, 3);
					found = true;
					break;
				}
			}
			// This stores the next step rather than 8, so a reload does not show this bubble
			// again.
			GameWorldScreen.tutorialStep = 9;
			ResourceLoader.saveState();
			break;
		case 9:
			if (Game.touchMode) {
				text = Strings.tutorialTexts[22];
				x = 100;
				y = 5;
				anchor = 0; // TOP LEFT
				setPointer(x, y + 20, 0);
			} else {
				text = Strings.tutorialTexts[21];
				x = 20;
				y = GameView.viewHeight - 30;
				anchor = 2; // BOTTOM LEFT
				setPointer(x, y, 3);
			}
			// Like step 8, this saves the following step ahead of time.
			GameWorldScreen.tutorialStep = 10;
			ResourceLoader.saveState();
			break;
		case 10:
			x = GameView.halfWidth;
			y = GameView.viewHeight - (Game.barHeight << 1);
			anchor = 1 | 32;
			if (variant == 0) {
				width = 140;
				text = Strings.tutorialTexts[23];
				GameWorldScreen.tutorialStep = 10;
				ResourceLoader.saveState();
				setPointer(BasePanel.panelX + 22 + 20, BasePanel.panelY + 36, 0);
			} else if (variant == 1) {
				text = Strings.tutorialTexts[24];
				// This is the left edge of the centred inventory grid plus 10.
				int leadSlotX = BasePanel.panelX + BasePanel.panelWidth / 2 - BasePanel.cellSize * ShopPanel.columnCount / 2 + 10;
				int leadSlotY = BasePanel.panelY + 32;
				// point at the first inventory item of type 4
				for (int i = 0; i < Player.inventory.size(); i++) {
					Item item = (Item) Player.inventory.get(i);
					if (item.type == 4) {
						// Inventory index i maps to grid column i % columnCount and row i /
						// columnCount. For example, with 4 columns, index 5 points at column 1,
						// row 1, at the centre of the cell plus 14 in x. If no item has type 4, no
						// pointer is set.
						setPointer(leadSlotX + i % ShopPanel.columnCount * BasePanel.cellSize + BasePanel.cellSize / 2 + 14,
								leadSlotY + i / ShopPanel.columnCount * BasePanel.cellSize + BasePanel.cellSize / 2, 10);
						break;
					}
				}
			}
			break;
		case 11:
			x = GameView.halfWidth;
			y = GameView.viewHeight - (Game.barHeight << 1);
			anchor = 1 | 32;
			width = 140;
			if (variant == 0) {
				// The menu tab is switched only when the menu is the screen currently showing.
				if (Game.currentScreen == Game.menuScreen) {
					Game.menuScreen.selectedTab = 1;
					Game.menuScreen.refresh();
					Game.menuScreen.panel.reload();
				}
				text = Strings.tutorialTexts[25];
				setPointer(BasePanel.panelX + 22 + 20, BasePanel.panelY + 36 + BasePanel.rowHeight, 0);
			} else if (variant == 1) {
				text = Strings.tutorialTexts[26];
				setPointer(SlotGridPanel.slotPositions[1][0] + 20 + 12, SlotGridPanel.slotPositions[1][1] + 12, 10);
			} else if (variant == 2) {
				text = Strings.tutorialTexts[27];
			}
			break;
		case 12:
			x = GameView.halfWidth;
			y = GameView.viewHeight - (Game.barHeight << 1);
			anchor = 1 | 32;
			if (variant == 0) {
				width = 140;
				text = Strings.tutorialTexts[36];
				setPointer(BasePanel.panelX + 22 + 20, BasePanel.panelY + 36 + (BasePanel.rowHeight << 1), 0);
				if (Game.currentScreen == Game.menuScreen) {
					Game.menuScreen.selectedTab = 2;
					Game.menuScreen.refresh();
					Game.menuScreen.panel.reload();
				}
			} else if (variant == 1) {
				width = 140;
				text = Strings.tutorialTexts[37];
				// The two pointers for variants 1 and 2 sit one quarter and three quarters of the
				// way across the panel's inner width.
				setPointer(BasePanel.panelX + BasePanel.panelWidth / 2 - (BasePanel.panelWidth - 70) / 2 + 10 + (BasePanel.panelWidth - 22) / 4,
						BasePanel.panelY + 20, 0);
			} else if (variant == 2) {
				width = 140;
				text = Strings.tutorialTexts[38];
				setPointer(BasePanel.panelX + BasePanel.panelWidth / 2 - (BasePanel.panelWidth - 70) / 2 + 10 + ((BasePanel.panelWidth - 22) / 4) * 3,
						BasePanel.panelY + 20, 0);
				if (Game.currentScreen == Game.menuScreen)
					Game.menuScreen.panel.highlightSelection();
			} else if (variant == 3) {
				width = 140;
				text = Strings.tutorialTexts[39];
			}
			break;
		case 13:
			x = GameView.halfWidth;
			y = GameView.viewHeight - (Game.barHeight << 1);
			anchor = 1 | 32;
			width = 140;
			text = Strings.tutorialTexts[32];
			break;
		case 14:
			x = GameView.halfWidth;
			y = GameView.viewHeight - (Game.barHeight << 1);
			anchor = 1 | 32;
			if (variant == 0) {
				width = 140;
				text = Strings.tutorialTexts[28];
				GameWorldScreen.tutorialStep = 14;
				ResourceLoader.saveState();
			} else if (variant == 1) {
				text = Strings.tutorialTexts[29];
				x = 100;
				y = 5;
				anchor = 0; // TOP LEFT
				setPointer(x, y + 20, 0);
			} else if (variant == 2) {
				text = Strings.tutorialTexts[30];
				setPointer(BasePanel.panelX + 22 + 20, BasePanel.panelY + 36 + (BasePanel.rowHeight << 2), 0);
			} else if (variant == 3) {
				text = Strings.tutorialTexts[31];
			}
			break;
		case 15:
			x = GameView.halfWidth;
			y = GameView.viewHeight - (Game.barHeight << 1);
			anchor = 1 | 32;
			if (variant == 0) {
				width = 140;
				text = Strings.tutorialTexts[33];
				setPointer(BasePanel.panelX + 22 + 20, BasePanel.panelY + 36 + BasePanel.rowHeight * 3, 0);
				if (Game.currentScreen == Game.menuScreen) {
					Game.menuScreen.selectedTab = 3;
					Game.menuScreen.refresh();
					Game.menuScreen.panel.reload();
				}
			} else if (variant == 1) {
				width = 140;
				text = Strings.tutorialTexts[34];
				setPointer(BasePanel.panelX + BasePanel.panelWidth / 2 - (BasePanel.panelWidth - 70) / 2 + 10 + 40 + 20,
						BasePanel.panelY + 32 + 24, 0);
			}
			break;
		case 16:
			x = GameView.halfWidth;
			y = GameView.viewHeight - (Game.barHeight << 1);
			anchor = 1 | 32;
			// The saved step jumps to 17 before the variant is known. In touch mode variant 0, and
			// otherwise variant 1, finish at once without any text.
			GameWorldScreen.tutorialStep = 17;
			ResourceLoader.saveState();
			if (variant == 0) {
				if (Game.touchMode) {
					finished = true;
				} else {
					width = 140;
					text = Strings.tutorialTexts[40];
					setPointer(BasePanel.panelX + 22 + 20, BasePanel.panelY + 36 + BasePanel.rowHeight * 5, 0);
					if (Game.currentScreen == Game.menuScreen) {
						Game.menuScreen.selectedTab = 5;
						Game.menuScreen.refresh();
						Game.menuScreen.panel.reload();
					}
				}
			} else if (variant == 1) {
				if (Game.touchMode) {
					width = 140;
					text = Strings.tutorialTexts[41];
					anchor = 0;
					x = Art.leadSlots[4][0] + 35;
					y = Art.leadSlots[4][1] + 35;
					setPointer(x, y, 0);
				} else {
					finished = true;
				}
			}
			break;
		case 17:
			finished = true;
			break;
		case 18:
			// yes/no question
			ObjectList questionMenu = new ObjectList();
			questionMenu.add(new ButtonWidget(Strings.yesLabel, 1, 1, this));
			questionMenu.add(new ButtonWidget(Strings.noLabel, 1, 0, this));
			Game.showMessage(Strings.tutorialTexts[1], questionMenu, false);
			// The yes/no buttons send action id 1, with param 1 for yes and 0 for no.
			finished = true;
			break;
		case 19:
			width = 140;
			x = GameView.halfWidth;
			y = GameView.viewHeight - (Game.barHeight << 1);
			anchor = 1 | 32;
			text = Strings.tutorialTexts[42];
			break;
		case 20:
			width = 140;
			x = GameView.halfWidth;
			y = GameView.viewHeight - (Game.barHeight << 1);
			anchor = 1 | 32;
			text = Strings.tutorialTexts[43];
			break;
		case 21:
			width = 140;
			x = GameView.halfWidth;
			y = GameView.viewHeight - (Game.barHeight << 1);
			anchor = 1 | 32;
			text = Strings.tutorialTexts[44];
			break;
		}

		// Steps 2 and 3 already wrapped the text so the pointer could use the height. Wrapping
		// again with the same text and width gives the same lines, so doing it here is harmless
		// and covers every other step.
		if (text != null) {
			lines = font.wrap(text, width);
			height = lines.length * Game.lineHeight;
		}

		// place the bubble relative to its anchor position

		if (anchor == 0) { /* TOP LEFT */
			drawX = x;
			drawY = y;
		} else if (anchor == 1) { /* TOP RIGHT */
			drawX = x - width;
			drawY = y;
		} else if (anchor == (1 | 32)) { /* BOTTOM CENTER */
			drawX = x - width / 2;
			drawY = y - height;
		} else if (anchor == 3) { /* CENTER */
			drawX = x - width / 2;
			drawY = y - height / 2;
		} else if (anchor == -1) { /* BOTTOM RIGHT */
			drawX = x - width;
			drawY = y - height;
		} else if (anchor == 2) { /* BOTTOM LEFT */
			drawX = x;
			drawY = y - height;
		}

		if (text != null) {
			// The text sits 3 pixels inside the frame, which is why draw() widens the frame to
			// width + 3.
			textBox.setText(text, 0, drawX + 3, drawY + 3, width, font);
		}

		Game.requestRedraw();
	}

	/**
	 * Handles actions from tutorial buttons.
	 *
	 * @param id the action ID (0=show question, 1=question answered, 2=step 0 button)
	 * @param param additional parameter (1=Yes, 0=No for question)
	 */
	@Override
	public void onAction(int id, int param) {
		ObjectList questionMenu;
		switch (id) {
		case 0:
			questionMenu = new ObjectList();
			questionMenu.add(new ButtonWidget(Strings.yesLabel, 1, 1, this));
			questionMenu.add(new ButtonWidget(Strings.noLabel, 1, 0, this));
			Game.showMessage(Strings.tutorialTexts[1], questionMenu, false);
			break;
		case 1:
			// The dialog is closed before the next bubble is shown, so the new bubble's input
			// check in update() is not blocked by a message box.
			Game.closeDialog();
			if (param == 1) {
				// player answered yes
				GameWorldScreen.tutorialStep = 2;
				GameWorldScreen.showTutorial(1, 0);
			} else {
				// A negative step turns the tutorial off, because onConfirm returns at once for
				// values below 0.
				GameWorldScreen.tutorialStep = -1;
			}
			ResourceLoader.saveState();
			break;
		case 2:
			Game.closeDialog();
			// Step 18 is the yes/no question. It is saved so that onConfirm can show it through
			// its default branch.
			GameWorldScreen.tutorialStep = 18;
			ResourceLoader.saveState();
			Network.getInstance().sync();
			break;
		}
		super.onAction(id, param);
	}

	/**
	 * Draws the bubble backdrop, text, and pointing hand if present.
	 *
	 * @param g the graphics context
	 */
	public void draw(Graphics2 g) {
		if (lines != null) {
			// Bubbles without text have null lines, so they draw no frame, only the hand if one is
			// set.
			drawFrame(g, drawX, drawY, width + 3, height, (byte) 1, 4);
			if (textBox != null) {
				textBox.draw(g, 0);
			}
		}
		if (pointer != null) {
			// The hand image loads on first use. Nothing is drawn in the frame where it loads, and
			// drawing starts with the next frame.
			if (handImage == null) {
				handImage = ImageLoader.load("/interface/hand.png");
			} else {
				g.drawRegion(handImage, 0, 0, 14, 16, pointer.transform, pointer.x, pointer.y, 3);
			}
		}
	}

	/**
	 * Updates the pointer animation and checks for tap to advance.
	 */
	public void update() {
		// Advancing is ignored while a dialog, popup menu or text input is active, so taps meant
		// for those do not skip tutorial steps.
		if (Game.messageBox == null && Game.popupMenu == null && !Game.inputField.editing) {
			checkAdvance();
			// Both a press and a release can advance in one update. The isFinished guard in
			// advance() stops a bubble whose text is still appearing from closing.
			checkAdvanceHeld();
		}
		if (textBox != null) {
			textBox.update();
		}
		if (pointer != null) {
			pointer.ticks++;

			// The hand moves for ticks 1 to 9 and its speed drops by 1 each tick until it reaches
			// 0. Starting at 5, that is 5+4+3+2+1 = 15 pixels. Starting at 3 (slow left), it is 6
			// pixels.
			if (pointer.ticks < 10) {
				pointer.x += pointer.dx;
				pointer.y += pointer.dy;
				if (pointer.dx > 0)
					pointer.dx -= 1;
				if (pointer.dx < 0)
					pointer.dx += 1;
				if (pointer.dy > 0)
					pointer.dy -= 1;
				if (pointer.dy < 0)
					pointer.dy += 1;
			} else if (pointer.ticks == 15) {
				pointer.x = pointer.startX;
				pointer.y = pointer.startY;
				pointer.dx = pointer.startDx;
				pointer.dy = pointer.startDy;
				pointer.ticks = 0;
			}
		}
	}

	/**
	 * Checks for tap-to-advance on tap-only steps.
	 */
	public void checkAdvance() {
		// Steps 0, 8, 17 and 18 cannot be advanced by a tap. Steps 0, 17 and 18 are finished on
		// creation, and step 8 waits on game state.
		switch (step) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 19:
		case 20:
		case 21:
		{
			if (Game.confirmPressed())
				advance();
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Checks for a confirm release on tap-only steps.
	 */
	public void checkAdvanceHeld() {
		switch (step) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 19:
		case 20:
		case 21:
		{
			if (Game.confirmReleased)
				advance();
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Advances to the next tutorial step. If the text is still being
	 * shown, only requests a redraw; otherwise shows the follow-up bubble
	 * and marks this one finished.
	 */
	private void advance() {
		// A bubble that is already finished does not advance again in the same update.
		if (finished)
			return;
		// While the text is still appearing, a tap only asks for a redraw, and the bubble stays
		// open.
		if (textBox != null && !textBox.isFinished()) {
			Game.requestRedraw();
			return;
		}
		// Cases that return here leave the bubble open. Only a break reaches the finished flag
		// below.
		switch (step) {
		case 1:
			GameWorldScreen.showTutorial(3, 0);
			break;
		case 2:
			if (variant == 0) {
				GameWorldScreen.showTutorial(2, 1);
			} else if (variant == 1) {
				// no follow-up bubble
			} else {
				return;
			}
			break;
		case 3:
			GameWorldScreen.showTutorial(2, 0);
			break;
		case 4:
			GameWorldScreen.showTutorial(5, 0);
			break;
		case 5:
			GameWorldScreen.showTutorial(6, 0);
			break;
		case 6:
			GameWorldScreen.showTutorial(7, 0);
			// The notice box opens together with the step 7 bubble.
			Game.dataBox.open(Strings.noticeTitle, "", //
					Strings.noticeText, (byte) 0, false);
			break;
		case 7:
			finished = true;
			// Step 7 closes and stores 8, and onConfirm later turns that into the step 8 bubble.
			GameWorldScreen.tutorialStep = 8;
			ResourceLoader.saveState();
			return;
		case 9:
			finished = true;
			return;
		case 10:
			if (variant == 0) {
				GameWorldScreen.showTutorial(10, 1);
			} else if (variant == 1) {
				GameWorldScreen.showTutorial(11, 0);
			} else {
				return;
			}
			break;
		case 11:
			if (variant == 0) {
				GameWorldScreen.showTutorial(11, 1);
			} else if (variant == 1) {
				GameWorldScreen.showTutorial(11, 2);
			} else if (variant == 2) {
				GameWorldScreen.tutorialStep = 14;
				ResourceLoader.saveState();
			} else {
				return;
			}
			break;
		case 12:
			if (variant == 0) {
				GameWorldScreen.showTutorial(12, 1);
			} else if (variant == 1) {
				GameWorldScreen.showTutorial(12, 2);
			} else if (variant == 2) {
				GameWorldScreen.showTutorial(12, 3);
			} else if (variant == 3) {
				GameWorldScreen.tutorialStep = 16;
				ResourceLoader.saveState();
			} else {
				return;
			}
			break;
		case 13:
			if (variant == 0) {
				GameWorldScreen.tutorialStep = 15;
				ResourceLoader.saveState();
			} else {
				return;
			}
			break;
		case 14:
			if (variant == 0 || variant == 1) {
				// continue, do nothing
			} else if (variant == 2) {
				GameWorldScreen.showTutorial(14, 3);
			} else if (variant == 3) {
				// Step 14 variant 3 leads to step 13, and step 13 in turn stores 15.
				GameWorldScreen.tutorialStep = 13;
				ResourceLoader.saveState();
			} else {
				return;
			}
			break;
		case 15:
			if (variant == 0) {
				GameWorldScreen.showTutorial(15, 1);
			} else if (variant == 1) {
				// Step 15 variant 1 leads back to step 12, the same chain that later stores 16.
				GameWorldScreen.showTutorial(12, 0);
			} else {
				return;
			}
			break;
		case 16:
			if (variant == 0 || variant == 1) {
				// continue
			} else {
				return;
			}
			break;
		case 19:
		case 20:
		case 21:
			// no follow-up handler
			break;
		default:
			return;
		}
		finished = true;
	}

	/**
	 * Sets the pointing hand position and direction.
	 *
	 * @param x the x position of the pointer
	 * @param y the y position of the pointer
	 * @param direction the motion of the pointer
	 *   (0=slides left, 1=slides right, 2=slides up, 3 and 5=slide down, 10=slides left slowly)
	 */
	private void setPointer(int x, int y, int direction) {
		// The start position and start speed are kept so that update() can restart the motion at
		// tick 15.
		pointer = new Bullet(x, y);
		pointer.startX = pointer.x;
		pointer.startY = pointer.y;
		// Directions 0 and 10 do not set transform, so the hand keeps the Bullet's own transform
		// for them.
		if (direction == 0) { // left
			pointer.dx = -5;
			pointer.dy = 0;
		} else if (direction == 1) { // right
			pointer.dx = 5;
			pointer.dy = 0;
			pointer.transform = 2;
		} else if (direction == 2) { // up
			pointer.dx = 0;
			pointer.dy = -5;
			pointer.transform = 5;
		} else if (direction == 3 || direction == 5) { // down
			pointer.dx = 0;
			pointer.dy = 5;
			if (direction == 3)
				pointer.transform = 6;
			else
				pointer.transform = 7;
		} else if (direction == 10) { // slow left
			pointer.dx = -3;
			pointer.dy = 0;
		}
		// The start speed is copied after the branches, so a direction not listed above keeps
		// whatever speed the new Bullet has.
		pointer.startDx = pointer.dx;
		pointer.startDy = pointer.dy;
	}

	/**
	 * Removes all tutorial bubbles with the specified step index.
	 */
	public static void dismissStep(int step) {
		if (GameWorldScreen.tutorialBubbles == null)
			return;
		for (int i = 0; i < GameWorldScreen.tutorialBubbles.size(); i++) {
			TutorialBubble bubble = (TutorialBubble) GameWorldScreen.tutorialBubbles.get(i);
			if (bubble.step == step) {
				GameWorldScreen.tutorialBubbles.remove(bubble);
			}
		}
	}

	/**
	 * Shows the tutorial bubble for the current tutorial step, if any.
	 *
	 * @param yes whether the steps that need a condition may be shown
	 */
	public static void onConfirm(boolean yes) {
		// A step of -1, set when the player answers no, means the tutorial is off.
		if (GameWorldScreen.tutorialStep < 0)
			return;

		// Steps that need a condition fall through to break when it is not met, so no bubble is
		// shown. All other steps show variant 0 of the stored step.
		switch (GameWorldScreen.tutorialStep) {
		case 2:
			GameWorldScreen.showTutorial(4, 0);
			// The step 2 bubbles are removed only after the step 4 bubble has been added.
			dismissStep(2);
			return;
		case 8:
			GameWorldScreen.showTutorial(8, 0);
			return;
		case 9:
			GameWorldScreen.showTutorial(9, 0);
			return;
		case 10:
			if (yes) {
				GameWorldScreen.showTutorial(10, 0);
				return;
			}
			break;
		case 14:
			// Step 14 is shown only when the player has at least one quest, because its bubble
			// points into the quest list.
			if (yes && Player.questList.size() > 0) {
				GameWorldScreen.showTutorial(14, 2);
				if (Game.currentScreen == Game.menuScreen) {
					Game.menuScreen.selectedTab = 4;
					Game.menuScreen.refresh();
					Game.menuScreen.panel.reload();
				}
				return;
			}
			break;
		case 15:
			if (yes) {
				GameWorldScreen.showTutorial(15, 0);
				return;
			}
			break;
		case 16:
			// Step 16 is shown here only outside touch mode.
			if (yes && !Game.touchMode) {
				GameWorldScreen.showTutorial(16, 0);
				return;
			}
			break;
		default:
			GameWorldScreen.showTutorial(GameWorldScreen.tutorialStep, 0);
			break;
		}
	}

}
