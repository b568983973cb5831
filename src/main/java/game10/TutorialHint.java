/*
 * Builds and runs one on-screen tutorial hint. The constructor picks the text, an anchor point, a
 * layout mode and an optional animated hand pointer from the step and option. Most steps also
 * write the next tutorial stage to GameScreen.tutorialStep and persist it with Account.save().
 * Each frame, update() polls select or pointer release, which calls advance() to queue the
 * following hint through GameScreen.showTutorialHint and mark this one finished. The static
 * checkProgress() maps the saved stage back to the hint to show, and removeHints() drops queued
 * hints of one step. paint() draws the text box and the hand.
 */
package game10;

public final class TutorialHint extends Assets {

	/**
	 * Tutorial stage this hint belongs to; it selects the branch in the constructor, handleKeys,
	 * handlePointer, advance and removeHints.
	 */
	private int		step;

	private String text;
	/**
	 * Wrapped lines of text; paint draws the box only when this is non-null, so steps that leave
	 * text null show no box.
	 */
	private String[] lines;

	private int		textWidth;
	private int		textHeight;
	private int		posX;
	private int		posY;
	private int		drawX;
	private int		drawY;
	/**
	 * Layout mode that turns posX/posY into drawX/drawY: 0 is top-left, 1 top-right, 33
	 * bottom-centre, 3 centre, -1 bottom-right, 2 bottom-left.
	 */
	private int		anchor;
	public boolean	visible;
	/**
	 * Set when the hint has done its job; advance returns at once once this is true.
	 */
	public boolean	finished;
	/**
	 * Set only by step 8, when an actor of a matching type was found to point at.
	 */
	public boolean	targetFound;
	/**
	 * Animated hand, null until placePointer is called; several steps never create it.
	 */
	private Bullet	pointer;

	private TextBox2	textRenderer	= new TextBox2();

	/**
	 * Sub-stage within a step; advance usually moves to the same step with option + 1.
	 */
	private int		option;
	private MenuButton	button;
	private Fonts	font;

	/**
	 * textWidth starts at 100 and most steps from 10 up widen it to 140; after the switch, the
	 * text is wrapped, the box is laid out from the anchor and pending input is cleared.
	 */
	public TutorialHint(int step, int option) {
		this.step = step;
		this.option = option;
		visible = true;
		textWidth = 100;
		font = Fonts.defaultFont;
		switch (step) {
			case 0:
			// Step 0 only opens a dialog with an OK button that is given this hint; finished is
			// set at once, and text stays null, so this object draws nothing itself.
			button = new MenuButton(Strings.okLabel, 2, this);
			GameState2.showDialog(Strings.tutorialTexts[0], button, false);
			finished = true;
			break;
			case 1: 
			text = Strings.tutorialTexts[2];
			posX = 100;
			posY = 5;
			anchor = 0;
			placePointer(posX, posY+20, 0); 
			GameScreen.tutorialStep = step;
			Account.save();
			break;
			case 2:
			if (option == 0)
				text = Strings.tutorialTexts[3];
			else if (option == 1) {
				if (GameState2.touchScreen)
					text = Strings.tutorialTexts[5];
				else
					text = Strings.tutorialTexts[4];
			}
			// Wrapped here, before the shared wrap after the switch, because the touch branch
			// needs textHeight to put the pointer under the box; for example, 3 lines at
			// lineHeight 12 give textHeight 36.
			lines = font.wrap(text, textWidth);
			textHeight = lines.length * GameState2.lineHeight;
			// Touch screens with chat mode not 1 point at button 1 from below the box. Otherwise
			// the box sits centred above button 2, with the pointer at that spot.
			if (GameState2.touchScreen && ChatPanel2.mode != 1) {
				posX = ChatPanel2.buttonPositions[1][0];
				posY = ChatPanel2.buttonPositions[1][1] - 30;
				anchor = 1;
				placePointer(posX, posY + textHeight, 5);
			} else {
				posX = ChatPanel2.buttonPositions[2][0];
				posY = ChatPanel2.buttonPositions[2][1] - 30;
				anchor = 33;
				
				placePointer(posX, posY, 5);
			}
			GameScreen.tutorialStep = step;
			Account.save();
			break;
			case 3: 
			if (GameState2.touchScreen) {
				if (ChatPanel2.mode == 1) {
					text = Strings.tutorialTexts[8];
					posX = GameCanvas.halfWidth;
					// Bottom-centre placement two bar heights above the screen bottom; with
					// barHeight 20, posY is screenHeight - 40. Many later steps repeat this.
					posY = GameCanvas.screenHeight - (GameState2.barHeight << 1);
					anchor = 33;
				} else {
					text = Strings.tutorialTexts[7];
					posX = ChatPanel2.panelX + 15;
					posY = ChatPanel2.panelY - 45;
					anchor = 0;
					// Early wrap for the same reason as step 2: the pointer is placed just below
					// the box.
					lines = font.wrap(text, textWidth);
					textHeight = lines.length * GameState2.lineHeight;
					placePointer(posX, posY + textHeight, 3);
				}
			} else {
				text = Strings.tutorialTexts[6];
				posX = GameCanvas.halfWidth;
				posY = GameCanvas.screenHeight - (GameState2.barHeight << 1);
				anchor = 33;
			}
			GameScreen.tutorialStep = step;
			Account.save();
			break;
			case 4:
			if (GameState2.touchScreen) {
				if (ChatPanel2.mode == 1) {
					text = Strings.tutorialTexts[8];
					posX = GameCanvas.halfWidth;
					posY = GameCanvas.screenHeight - (GameState2.barHeight << 1);
					anchor = 33;
				} else {
					text = Strings.tutorialTexts[10];
					posX = ChatPanel2.iconPositions[3][0] - 15;
					posY = ChatPanel2.iconPositions[3][1];
					anchor = 1;
					placePointer(posX, posY + 20, 1);
				}
			} else {
				text = Strings.tutorialTexts[9];
				posX = GameCanvas.halfWidth;
				posY = GameCanvas.screenHeight - (GameState2.barHeight << 1);
				anchor = 33;
			}
			GameScreen.tutorialStep = step;
			Account.save();
			break;
			case 5: 
			if (GameState2.touchScreen) {
				text = Strings.tutorialTexts[18];
				posX = ChatPanel2.iconPositions[2][0] - 15;
				posY = ChatPanel2.iconPositions[2][1] + 20;
				anchor = -1;
				placePointer(posX, posY - 5, 1);
			} else {
				text = Strings.tutorialTexts[17];
				posX = GameCanvas.halfWidth;
				posY = GameCanvas.screenHeight - (GameState2.barHeight << 1);
				anchor = 33;
			}
			GameScreen.tutorialStep = step;
			Account.save();
			break;
			case 6: 
			if (GameState2.touchScreen) {
				text = Strings.tutorialTexts[13];
				posX = ChatPanel2.iconPositions[1][0] + 35;
				posY = ChatPanel2.iconPositions[1][1];
				anchor = 0;
				placePointer(posX, posY + 15, 0);
			} else {
				text = Strings.tutorialTexts[12];
				posX = GameCanvas.halfWidth;
				posY = GameCanvas.screenHeight - (GameState2.barHeight << 1);
				anchor = 33;
			}
			GameScreen.tutorialStep = step;
			Account.save();
			break;
			case 7: 
			if (GameState2.touchScreen) {
				text = Strings.tutorialTexts[15];
				posX = ChatPanel2.shortcutX + 35;
				posY = ChatPanel2.shortcutY;
				anchor = 0;
				placePointer(posX, posY + 15, 0);
			} else {
				text = Strings.tutorialTexts[14];
				posX = ChatPanel2.shortcutX + 35;
				posY = ChatPanel2.shortcutY;
				anchor = 0;
				placePointer(posX, posY + 15, 0);
			}
			GameScreen.tutorialStep = step;
			Account.save();
			break;
			case 8: 
			// If no actor matches, posX/posY/anchor stay 0, so the box is drawn at the top-left,
			// no pointer exists and targetFound stays false.
			int ind;
			Actor2 actor;
			if (GameState2.touchScreen)
				text = Strings.tutorialTexts[20];
			else
				text = Strings.tutorialTexts[19];
			// point at the first actor of type 3, 4 or 7
			for (ind = 0; ind < GameScreen.players.size(); ind++) {
				actor = (Actor2) GameScreen.players.elementAt(ind);
				if (actor.type == 3 || actor.type == 4
				    || actor.type == 7) {
					posX = actor.screenX;
					posY = actor.screenY - 40;
					anchor = 33;
			        placePointer(posX, posY, 3);
					targetFound = true;
					break;
				}
			}
			// Saves stage 9, not 8, so the next checkProgress call shows the step 9 hint.
			GameScreen.tutorialStep = 9;
			Account.save();
			break;
			case 9: 
			if (GameState2.touchScreen) {
				text = Strings.tutorialTexts[22];
				posX = 100;
				posY = 5;
				anchor = 0;
				placePointer(posX, posY + 20, 0);
			} else {
				text = Strings.tutorialTexts[21];
				posX = 20;
				posY = GameCanvas.screenHeight - 30;
				anchor = 2;
				placePointer(posX, posY, 3);
			}
			// Likewise saves stage 10, so the next stage shown is step 10.
			GameScreen.tutorialStep = 10;
			Account.save();
			break;
			case 10: 
			posX = GameCanvas.halfWidth;
			posY = GameCanvas.screenHeight - (GameState2.barHeight << 1);
			anchor = 33;
			if (option == 0) {
				textWidth = 140;
				text = Strings.tutorialTexts[23];
				GameScreen.tutorialStep = 10;
				Account.save();
				// Points at the first menu row: left + 42, top + 36. Later steps add rowHeight
				// times 1, 2, 3, 4 or 5 to reach other rows.
				int ptrx2 = Component.left + 22 + 20;
				int ptry2 = Component.top + 36;
				placePointer(ptrx2, ptry2, 0);
			} else if (option == 1) {
				text = Strings.tutorialTexts[24];
				// Left edge of an item grid of ShopTab.columns cells centred in the component. The
				// loop points at the first inventory item of type 4; with 4 columns, index 5 is
				// column 1, row 1. If no item has that type, no pointer is placed.
				final int i1 = Component.left + Component.width / 2 - Component.cellSize
				        * ShopTab.columns / 2 + 10;
				final int j1 = Component.top + 32;
				for (int i = 0; i < Player.inventory.size(); i++) {
					Item item = (Item)Player.inventory
					        .elementAt(i);
					if (item.itemType == 4) {
						placePointer(i1 + i % ShopTab.columns * Component.cellSize
						        + Component.cellSize
						        / 2 + 14, j1 + i / ShopTab.columns
						        * Component.cellSize + Component.cellSize
						        / 2, 10);
						break;
					}
				}

			}
			break;
			case 11: 
			posX = GameCanvas.halfWidth;
			posY = GameCanvas.screenHeight - (GameState2.barHeight << 1);
			anchor = 33;
			textWidth = 140;
			if (option == 0) {
				// When the menu screen is active, it is switched to row 1 so the screen matches
				// the hint.
				if (GameState2.activeScreen == GameState2.menuScreen) {
					GameState2.menuScreen.selectedRow = 1;
					GameState2.menuScreen.refresh();
					GameState2.menuScreen.content.reset();
				}
				text = Strings.tutorialTexts[25];
				final int ix2 = Component.left + 22 + 20;
				final int iy2 = Component.top + 36 + Component.rowHeight;
				placePointer(ix2, iy2, 0);
			} else if (option == 1) {
				text = Strings.tutorialTexts[26];
				final int ix2 = ItemGrid.slotPositions[1][0] + 20 + 12;
				final int iy2 = ItemGrid.slotPositions[1][1] + 12;
				placePointer(ix2, iy2, 10);
			} else if (option == 2)
				text = Strings.tutorialTexts[27];
			break;
			case 12: 
			posX = GameCanvas.halfWidth;
			posY = GameCanvas.screenHeight - (GameState2.barHeight << 1);
			anchor = 33;
			if (option == 0) {
				textWidth = 140;
				text = Strings.tutorialTexts[36];
				final int ix2 = Component.left + 22 + 20;
				final int iy2 = Component.top + 36 + (Component.rowHeight << 1);
				placePointer(ix2, iy2, 0);
				if (GameState2.activeScreen == GameState2.menuScreen) {
					GameState2.menuScreen.selectedRow = 2;
					GameState2.menuScreen.refresh();
					GameState2.menuScreen.content.reset();
				}
			} else if (option == 1) {
				textWidth = 140;
				text = Strings.tutorialTexts[37];
				// Targets the first quarter of the tab strip. With width 200, the offset is 100 -
				// 65 + 10 + 44 = 89. Option 2 uses (178 / 4) * 3 = 132, giving 177, because
				// integer division happens before the multiply.
				final int ix2 = Component.left + Component.width / 2 - (Component.width - 70) / 2 + 10 + (Component.width - 22)/ 4;
				placePointer(ix2, Component.top + 20, 0);
			} else if (option == 2) {
				textWidth = 140;
				text = Strings.tutorialTexts[38];
				final int ix2 = Component.left + Component.width / 2 - (Component.width - 70) / 2 + 10 + (Component.width - 22)/ 4 * 3;
				placePointer(ix2, Component.top + 20, 0);
				if (GameState2.activeScreen == GameState2.menuScreen) 
					GameState2.menuScreen.content.nextTab();
			} else if (option == 3) {
				textWidth = 140;
				text = Strings.tutorialTexts[39];
			}
			break;
			case 13: 
			posX = GameCanvas.halfWidth;
			posY = GameCanvas.screenHeight - (GameState2.barHeight << 1);
			anchor = 33;
			textWidth = 140;
			text = Strings.tutorialTexts[32];
			break;
			case 14: 
			posX = GameCanvas.halfWidth;
			posY = GameCanvas.screenHeight - (GameState2.barHeight << 1);
			anchor = 33;
			if (option == 0) {
				textWidth = 140;
				text = Strings.tutorialTexts[28];
				GameScreen.tutorialStep = 14;
				Account.save();
			} else if (option == 1) {
				text = Strings.tutorialTexts[29];
				posX = 100;
				posY = 5;
				anchor = 0;
				placePointer(posX, posY + 20, 0);
			} else if (option == 2) {
				text = Strings.tutorialTexts[30];
				final int ix2 = Component.left + 22 + 20;
				final int iy2 = Component.top + 36 + (Component.rowHeight << 2);
				placePointer(ix2, iy2, 0);
			} else if (option == 3)
				text = Strings.tutorialTexts[31];
			break;
			case 15: {
				posX = GameCanvas.halfWidth;
				posY = GameCanvas.screenHeight - (GameState2.barHeight << 1);
				anchor = 33;
				if (option == 0) {
					textWidth = 140;
					text = Strings.tutorialTexts[33];
					final int ix2 = Component.left + 22 + 20;
					final int iy2 = Component.top + 36 + Component.rowHeight * 3;
					placePointer(ix2, iy2, 0);
					if (GameState2.activeScreen == GameState2.menuScreen) {
						GameState2.menuScreen.selectedRow = 3;
						GameState2.menuScreen.refresh();
						GameState2.menuScreen.content.reset();
					}
				} else if (option == 1) {
					textWidth = 140;
					text = Strings.tutorialTexts[34];
					final int ix2 = Component.left + Component.width / 2
					        - (Component.width - 70) / 2 + 10 + 40 + 20;
					final int iy2 = Component.top + 32 + 24;
					placePointer(ix2, iy2, 0);
				}
				break;
			}
			case 16: {
				posX = GameCanvas.halfWidth;
				posY = GameCanvas.screenHeight - (GameState2.barHeight << 1);
				anchor = 33;
				// Stage 17 is saved before the option branch, so it is stored even when the hint
				// finishes at once below.
				GameScreen.tutorialStep = 17;
				Account.save();
				if (option == 0) {
					if (GameState2.touchScreen) {
						// The break leaves the switch with text and pointer null, so the hint
						// shows nothing and is already finished.
						finished = true;
						break;
					}
					textWidth = 140;
					text = Strings.tutorialTexts[40];
					final int ix2 = Component.left + 22 + 20;
					final int iy2 = Component.top + 36 + Component.rowHeight * 5;
					placePointer(ix2, iy2, 0);
					if (GameState2.activeScreen == GameState2.menuScreen) {
						GameState2.menuScreen.selectedRow = 5;
						GameState2.menuScreen.refresh();
						GameState2.menuScreen.content.reset();
					}
				} else if (option == 1) {
					if (GameState2.touchScreen) {
						textWidth = 140;
						text = Strings.tutorialTexts[41];
						anchor = 0;
						posX = ChatPanel2.iconPositions[4][0] + 35;
						posY = ChatPanel2.iconPositions[4][1] + 35;
						placePointer(posX, posY, 0);
					} else
						finished = true;
				}
				break;
			}
			case 17: {
				finished = true;
				break;
			}
			case 18: {
				// Asks whether to take the tutorial; the two buttons are given 1 and 0 as values,
				// which onCommand case 1 reads as yes or no.
				ObjectList list = new ObjectList();
				MenuButton btnTut = new MenuButton(Strings.yesLabel, 1, 1, this);
				list.addElement(btnTut);
				btnTut = new MenuButton(Strings.noLabel, 1, 0, this);
				list.addElement(btnTut);
				GameState2.showDialog(Strings.tutorialTexts[1], list, false);
				finished = true;
				break;
			}
			case 19: {
				textWidth = 140;
				posX = GameCanvas.halfWidth;
				posY = GameCanvas.screenHeight - (GameState2.barHeight << 1);
				anchor = 33;
				text = Strings.tutorialTexts[42];
				break;
			}
			case 20: {
				textWidth = 140;
				posX = GameCanvas.halfWidth;
				posY = GameCanvas.screenHeight - (GameState2.barHeight << 1);
				anchor = 33;
				text = Strings.tutorialTexts[43];
				break;
			}
			case 21: {
				textWidth = 140;
				posX = GameCanvas.halfWidth;
				posY = GameCanvas.screenHeight - (GameState2.barHeight << 1);
				anchor = 33;
				text = Strings.tutorialTexts[44];
				break;
			}
		}
		// text is still null for steps 0, 17, 18, touch step 16 option 0, and options no branch
		// matched; then lines stays unset and no text is placed.
		if (text != null) {
			lines = font.wrap(text, textWidth);
			textHeight = lines.length * GameState2.lineHeight;
		}
		// place the text box relative to (posX, posY) according to the anchor
		if (anchor == 0) {
			this.drawX = posX;
			this.drawY = posY;
		} else if (anchor == 1) {
			this.drawX = posX - textWidth;
			this.drawY = posY;
		} else if (anchor == 33) {
			this.drawX = posX - textWidth / 2;
			this.drawY = posY - textHeight;
		} else if (anchor == 3) {
			this.drawX = posX - textWidth / 2;
			this.drawY = posY - textHeight / 2;
	    } else if (anchor == -1) {
	      this.drawX = posX - textWidth;
	      this.drawY = posY - textHeight;
	    } else if (anchor == 2) {
	      this.drawX = posX;
	      this.drawY = posY - textHeight;
	    }
		if (text != null)
			textRenderer.setText(text, 0, this.drawX + 3, drawY + 3, textWidth, font);
		// Cleared so that the press that created this hint is not read by update() as the press
		// that advances it.
		GameState2.clearInput();
	}

	@Override
	public final void onCommand(int command, int value) {
		switch (command) {
			case 0: {
				ObjectList list = new ObjectList();
				list.addElement(new MenuButton(Strings.yesLabel, 1, 1, this));
				list.addElement(new MenuButton(Strings.noLabel, 1, 0, this));
				GameState2.showDialog(Strings.tutorialTexts[1], list, false);
				break;
			}
			case 1:
			GameState2.closeDialog();
			if (value == 1) {
				GameScreen.tutorialStep = 2;
				GameScreen.showTutorialHint(1, 0);
			} else
				GameScreen.tutorialStep = -1;
			Account.save();
			break;
			case 2:
			GameState2.closeDialog();
			GameScreen.tutorialStep = 18;
			Account.save();
			GameController.getInstance().onTutorialSkipped();
			break;
		}
		super.onCommand(command, value);
	}

	/**
	 * The box is textWidth + 3 wide.
	 */
	public final void paint(final Painter g) {
		if (lines != null) {
			drawBox(g, drawX, drawY, textWidth + 3, textHeight, (byte) 1, 4);
			if (textRenderer != null)
				textRenderer.paint(g, 0);
		}
		if (pointer != null) {
			// The hand image is loaded on first use, and that frame returns before drawing the
			// hand; the box has already been drawn.
			if (Assets.handImage == null) {
				Assets.handImage = Image.load("/interface/hand.png");
				return;
			}
			g.drawRegion(Assets.handImage, 0, 0, 14, 16, pointer.frame,
			        pointer.x, pointer.y, 3);
		}
	}

	public final void update() {
		// Input is read only when no dialog, popup or input box is open, so the buttons of a
		// dialog cannot advance the hint behind it.
		if (GameState2.dialog == null && GameState2.popup == null
		        && !GameState2.inputBox.visible) {
			handleKeys();
			handlePointer();
		}
		if (textRenderer != null)
			textRenderer.update();
		// the pointer slides toward its target for 10 ticks, then jumps back at tick 15
		if (pointer != null) {
			// Worked case for dx = -5: the moves are -5, -4, -3, -2, -1, then 0 until tick 9, a
			// total of 15 pixels. It holds through ticks 10 to 14 and restarts at 15. With dir 10
			// (dx = -3), the total is 6.
			pointer.ticks++;
			if (pointer.ticks < 10) {
				pointer.x += pointer.dx;
				pointer.y += pointer.dy;
				if (pointer.dx > 0)
					pointer.dx--;
				if (pointer.dx < 0)
					pointer.dx++;
				if (pointer.dy > 0)
					pointer.dy--;
				if (pointer.dy < 0)
					pointer.dy++;
			} else if (pointer.ticks == 15) {
				pointer.x = pointer.startX;
				pointer.y = pointer.startY;
				pointer.dx = pointer.startDx;
				pointer.dy = pointer.startDy;
				pointer.ticks = 0;
			}
		}
	}

	public final void handleKeys() {
		// Steps 0, 8, 17 and 18 are absent, so select does nothing for them here.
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
			if (GameState2.isSelectPressed())
				advance();
			break;
		}
	}

	public final void handlePointer() {
		// Same step list as handleKeys; a pointer release stands in for the select key.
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
			if (GameState2.pointerReleased)
				advance();
			break;
		}
	}

	private void advance() {
		// A hint that is already finished does not advance again in the same update.
		if (finished)
			return;
		// While the text renderer reports it is not complete, a press only clears input and
		// nothing advances.
		if (textRenderer != null && !textRenderer.isComplete()) {
			GameState2.clearInput();
			return;
		}
		// ok marks that the step was handled; an option no branch expects breaks with ok false, so
		// the hint stays open.
		boolean ok = false;
		switch (step) {
			case 1:
			// Step 1 leads to step 3, and step 3 then leads back to step 2, option 0.
			GameScreen.showTutorialHint(3, 0);
			ok = true;
			break;
			case 2:
			if (option == 0)
				GameScreen.showTutorialHint(2, 1);
			else if (option != 1)
				break;
			ok = true;
			break;
			case 3:
			GameScreen.showTutorialHint(2, 0);
			ok = true;
			break;
			case 4:
			GameScreen.showTutorialHint(5, 0);
			ok = true;
			break;
			case 5:
			GameScreen.showTutorialHint(6, 0);
			ok = true;
			break;
			case 6: 
			GameScreen.showTutorialHint(7, 0);
			// Besides queuing step 7, opens the info panel with the hint title and text.
			GameState2.infoPanel.show(Strings.hintTitle,"", Strings.hintText, (byte) 0, false);
			ok = true;
			break;
			case 7: 
			// Returns before the ok check; saving stage 8 lets checkProgress show the actor hint
			// later.
			finished = true;
			GameScreen.tutorialStep = 8;
			Account.save();
			return;
			case 9:
			finished = true;
			return;
			case 10:
			if (option == 0)
				GameScreen.showTutorialHint(10, 1);
			else if (option == 1)
				GameScreen.showTutorialHint(11, 0);
			else
				break;
			ok = true;
			break;
			case 11:
			if (option == 0)
				GameScreen.showTutorialHint(11, 1);
			else if (option == 1)
				GameScreen.showTutorialHint(11, 2);
			else if (option == 2) {
				GameScreen.tutorialStep = 14;
				Account.save();
			} else
				break;
			ok = true;
			break;
			case 12: 
			if (option == 0)
				GameScreen.showTutorialHint(12, 1);
			else if (option == 1)
				GameScreen.showTutorialHint(12, 2);
			else if (option == 2)
				GameScreen.showTutorialHint(12, 3);
			else if (option == 3) {
				GameScreen.tutorialStep = 16;
				Account.save();
			} else
				break;
			ok = true;
			break;
			case 13: 
			if (option == 0) {
				GameScreen.tutorialStep = 15;
				Account.save();
			} else
				break;
			ok = true;
			break;
			case 14: 
			// Options 0 and 1 finish without queuing a hint; option 3 stores stage 13 for
			// checkProgress.
			if (option == 0 || option == 1) {
			} else if (option == 2)
				GameScreen.showTutorialHint(14, 3);
			else if (option == 3) {
				GameScreen.tutorialStep = 13;
				Account.save();
			} else
				break;
			ok = true;
			break;
			case 15: 
			if (option == 0)
				GameScreen.showTutorialHint(15, 1);
			else if (option == 1)
				GameScreen.showTutorialHint(12, 0);
			else
				break;
			ok = true;
			break;
			case 16: 
			if (option == 0 || option == 1) {
			} else
				break;
			ok = true;
			break;
			case 19:
			case 20:
			case 21:
			ok = true;
			break;
		}
		if (ok)
			finished = true;
	}

	/**
	 * Each direction sets the start velocity and hand frame: 0 moves left by 5, 1 right by 5
	 * (frame 2), 2 up (frame 5), 3 and 5 down (frames 6 and 7), and 10 left by 3. Any other value
	 * leaves dx and dy at 0. Directions 0 and 10 keep the default frame.
	 */
	private void placePointer(final int x, final int y, final int dir) {
		{
			pointer = new Bullet(x, y);
		}
		pointer.startX = pointer.x;
		pointer.startY = pointer.y;
		if (dir == 0) {
			pointer.dx = -5;
			pointer.dy = 0;
		} else if (dir == 1) {
			pointer.dx = 5;
			pointer.dy = 0;
			pointer.frame = 2;
		} else if (dir == 2) {
			pointer.dx = 0;
			pointer.dy = -5;
			pointer.frame = 5;
		} else if (dir == 3 || dir == 5) {
			pointer.dx = 0;
			pointer.dy = 5;
			if (dir == 3)
			pointer.frame = 6;
		else
			pointer.frame = 7;
		} else if (dir == 10) {
			pointer.dx = -3;
			pointer.dy = 0;
		}
		// The start velocity is kept so update() can restart the slide each cycle.
		pointer.startDx = pointer.dx;
		pointer.startDy = pointer.dy;
	}

	public static void removeHints(final int step) {
		// The loop casts every queued element to TutorialHint, so the queue must hold only hints.
		if (GameScreen.requestQueue == null)
			return;
		for (int ind = 0; ind < GameScreen.requestQueue.size(); ind++) {
			TutorialHint tooltip = (TutorialHint) GameScreen.requestQueue.elementAt(ind);
			if (tooltip.step == step)
				GameScreen.requestQueue.removeElement(tooltip);
		}
	}

	/**
	 * Resumes the tutorial from the saved stage; a negative stage means the player declined, and
	 * nothing is shown.
	 */
	public static void checkProgress(boolean isYes) {
		if (GameScreen.tutorialStep < 0)
			return;
		switch (GameScreen.tutorialStep) {
			case 2:
			// Stage 2 shows step 4 and drops any still-queued step 2 hints.
			GameScreen.showTutorialHint(4, 0);
			TutorialHint.removeHints(2);
			break;
			case 8:
			GameScreen.showTutorialHint(8, 0);
			break;
			case 9:
			GameScreen.showTutorialHint(9, 0);
			break;
			case 10:
			if (isYes)
				GameScreen.showTutorialHint(10, 0);
			break;
			case 14:
			// The quest hint is shown only after a yes and when the player has at least one quest;
			// the menu is then switched to row 4.
			if (isYes && Player.quests.size() > 0) {
				GameScreen.showTutorialHint(14, 2);
				if (GameState2.activeScreen == GameState2.menuScreen) {
					GameState2.menuScreen.selectedRow = 4;
					GameState2.menuScreen.refresh();
					GameState2.menuScreen.content.reset();
				}
			}
			break;
			case 15:
			if (isYes)
				GameScreen.showTutorialHint(15, 0);
			break;
			case 16:
			if (isYes && !GameState2.touchScreen)
				GameScreen.showTutorialHint(16, 0);
			break;
			default:
			// Any stage not listed shows the hint of the same number with option 0; for example,
			// stage 18 reopens the yes/no dialog.
			GameScreen.showTutorialHint(GameScreen.tutorialStep, 0);
			break;
		}
	}
}
