/*
 * Builds and runs one tutorial step. The constructor takes a step number and an option, picks the
 * message text, where the text box sits and an animated hand pointer, and often sets
 * GameScreen.mode and calls MapLoader.refresh. On each update while no modal, overlay or loader is
 * active, tryAdvance and tryAdvanceIdle call finishStep, which queues the next click through
 * GameScreen.addClick or changes the mode, then marks the hint done. handleAction answers the
 * buttons of the windows opened by steps 0 and 18. The static helpers work on GameScreen.mode and
 * GameScreen.hints.
 */
package game4;

/**
 * Steps and options are plain numbers that choose branches in the constructor, finishStep and
 * startPointer, so a new step needs matching cases in each of them.
 */
public final class TutorialHint extends Widget {
	/**
	 * x and y are the reference point; anchor decides which corner or edge of the text box sits on
	 * that point.
	 */
	private int x;
	private int y;
	private int width;
	/**
	 * Height is the number of wrapped lines times GameState.lineHeight.
	 */
	private int height;
	private int step;
	private int option;
	/**
	 * drawX and drawY are the box's top-left corner, worked out once at the end of the constructor
	 * from x, y, width, height and anchor.
	 */
	private int drawX;
	private int drawY;
	/**
	 * The codes used are 0, 1, 33, 3, -1 and 2. Steps that never set it keep 0, which places the
	 * box's top-left at (x, y).
	 */
	private int anchor;
	private String text;
	/**
	 * Stays null when a step sets no text, and then paint draws no box.
	 */
	private String[] lines;
	public boolean active;
	/**
	 * Once true, finishStep returns at once. Steps 0, 17 and 18 set it in the constructor, as do
	 * the step 16 branches that show nothing.
	 */
	public boolean done;
	/**
	 * Set only by step 8, and only when a player actor of type 3, 4 or 7 is found to point at.
	 */
	public boolean targetFound;
	private Button button;
	private Fonts font;
	/**
	 * Hand sprite that bobs toward its target. It stays null for steps that point at nothing, and
	 * then nothing is animated or drawn.
	 */
	private Projectile2 pointer;
	private TextBox2 textBox = new TextBox2();

	/**
	 * Every case sets text and placement first. The shared tail then wraps the text, computes the
	 * box corner, shows the text box and refreshes the hints.
	 */
	public TutorialHint(int step, int option) {
		this.step = step;
		this.option = option;
		this.active = true;
		// Default wrap width. Several steps raise it to 140 before the final wrap uses it.
		this.width = 100;
		this.font = Fonts.body;
		switch(step) {
		case 0:
			// The OK button sends action 2 back to handleAction, which closes the window and moves
			// the mode to 18. No text box is built for this step.
			this.button = new Button(Strings.okLabel, 2, this);
			GameState.showWindow(Strings.messages[0], this.button, false);
			this.done = true;
			break;
		case 1:
			this.text = Strings.messages[2];
			this.x = 100;
			this.y = 5;
			this.anchor = 0;
			this.startPointer(this.x, this.y + 20, 0);
			GameScreen.mode = step;
			MapLoader.refresh();
			break;
		case 2:
			if(this.option == 0) {
				this.text = Strings.messages[3];
			} else if(this.option == 1) {
				if(GameState.compact) {
					this.text = Strings.messages[5];
				} else {
					this.text = Strings.messages[4];
				}
			}

			// The text is wrapped here because the pointer needs the height before the box is
			// placed. The tail wraps it again with the same width, giving the same lines.
			this.lines = this.font.wrapText(this.text, this.width);
			this.height = this.lines.length * GameState.lineHeight;
			if(GameState.compact && Images.layout != 1) {
				this.x = Images.anchors[1][0];
				this.y = Images.anchors[1][1] - 30;
				this.anchor = 1;
				// With anchor 1 the box hangs left of x from y down, so y + height puts the
				// pointer at the box's bottom edge.
				this.startPointer(this.x, this.y + this.height, 5);
			} else {
				this.x = Images.anchors[2][0];
				this.y = Images.anchors[2][1] - 30;
				this.anchor = 33;
				this.startPointer(this.x, this.y, 5);
			}

			GameScreen.mode = this.step;
			MapLoader.refresh();
			break;
		case 3:
			if(GameState.compact) {
				if(Images.layout == 1) {
					this.text = Strings.messages[8];
					this.x = GameCanvas.halfWidth;
					// Bottom-centre placement, used by many steps. With anchor 33 the box's bottom
					// edge sits two margins above the scaled screen bottom, centred on halfWidth.
					this.y = GameCanvas.scaledHeight - (GameState.margin << 1);
					this.anchor = 33;
				} else {
					this.text = Strings.messages[7];
					this.x = Images.panelX + 0xF;
					this.y = Images.panelY - 0x2D;
					this.anchor = 0;
					// Wrapped early for the same reason as step 2: the pointer goes at the box's
					// bottom, y + height.
					this.lines = this.font.wrapText(this.text, this.width);
					this.height = this.lines.length * GameState.lineHeight;
					this.startPointer(this.x, this.y + this.height, 3);
				}
			} else {
				this.text = Strings.messages[6];
				this.x = GameCanvas.halfWidth;
				this.y = GameCanvas.scaledHeight - (GameState.margin << 1);
				this.anchor = 33;
			}

			GameScreen.mode = this.step;
			MapLoader.refresh();
			break;
		case 4:
			if(GameState.compact) {
				if(Images.layout == 1) {
					this.text = Strings.messages[8];
					this.x = GameCanvas.halfWidth;
					this.y = GameCanvas.scaledHeight - (GameState.margin << 1);
					this.anchor = 33;
				} else {
					this.text = Strings.messages[10];
					this.x = Images.positions[3][0] - 15;
					this.y = Images.positions[3][1];
					this.anchor = 1;
					this.startPointer(this.x, this.y + 20, 1);
				}
			} else {
				this.text = Strings.messages[9];
				this.x = GameCanvas.halfWidth;
				this.y = GameCanvas.scaledHeight - (GameState.margin << 1);
				this.anchor = 33;
			}

			GameScreen.mode = this.step;
			MapLoader.refresh();
			break;
		case 5:
			if(GameState.compact) {
				this.text = Strings.messages[18];
				this.x = Images.positions[2][0] - 15;
				this.y = Images.positions[2][1] + 20;
				// Anchor -1 puts the box's bottom-right corner at (x, y), so the pointer 5 pixels
				// above y points up into the box's right edge.
				this.anchor = -1;
				this.startPointer(this.x, this.y - 5, 1);
			} else {
				this.text = Strings.messages[17];
				this.x = GameCanvas.halfWidth;
				this.y = GameCanvas.scaledHeight - (GameState.margin << 1);
				this.anchor = 33;
			}

			GameScreen.mode = this.step;
			MapLoader.refresh();
			break;
		case 6:
			if(GameState.compact) {
				this.text = Strings.messages[13];
				this.x = Images.positions[1][0] + 35;
				this.y = Images.positions[1][1];
				this.anchor = 0;
				this.startPointer(this.x, this.y + 15, 0);
			} else {
				this.text = Strings.messages[12];
				this.x = GameCanvas.halfWidth;
				this.y = GameCanvas.scaledHeight - (GameState.margin << 1);
				this.anchor = 33;
			}

			GameScreen.mode = this.step;
			MapLoader.refresh();
			break;
		case 7:
			if(GameState.compact) {
				this.text = Strings.messages[15];
				this.x = Images.boxX + 35;
				this.y = Images.boxY;
				this.anchor = 0;
				this.startPointer(this.x, this.y + 15, 0);
			} else {
				this.text = Strings.messages[14];
				this.x = Images.boxX + 35;
				this.y = Images.boxY;
				this.anchor = 0;
				this.startPointer(this.x, this.y + 15, 0);
			}

			GameScreen.mode = this.step;
			MapLoader.refresh();
			break;
		case 8:
			if(GameState.compact) {
				this.text = Strings.messages[20];
			} else {
				this.text = Strings.messages[19];
			}

			// The first actor of type 3, 4 or 7 wins. If none is found, no pointer is made, x and
			// y stay 0 and targetFound stays false.
			for(int index = 0; index < GameScreen.players.size(); ++index) {
				Actor actor;
				if((actor = (Actor)GameScreen.players.get(index)).type == 3 || actor.type == 4 || actor.type == 7) {
					this.x = actor.posX;
					this.y = actor.posY - 40;
					this.anchor = 33;
					this.startPointer(this.x, this.y, 3);
					this.targetFound = true;
					break;
				}
			}

			// Unlike most steps, the mode is set to 9 here rather than to the step number. Step 9
			// likewise sets it to 10.
			GameScreen.mode = 9;
			MapLoader.refresh();
			break;
		case 9:
			if(GameState.compact) {
				this.text = Strings.messages[22];
				this.x = 100;
				this.y = 5;
				this.anchor = 0;
				this.startPointer(this.x, this.y + 20, 0);
			} else {
				this.text = Strings.messages[21];
				this.x = 20;
				this.y = GameCanvas.scaledHeight - 30;
				this.anchor = 2;
				this.startPointer(this.x, this.y, 3);
			}

			GameScreen.mode = 10;
			MapLoader.refresh();
			break;
		case 10:
			this.x = GameCanvas.halfWidth;
			this.y = GameCanvas.scaledHeight - (GameState.margin << 1);
			this.anchor = 33;
			if(this.option == 0) {
				this.width = 140;
				this.text = Strings.messages[23];
				GameScreen.mode = 10;
				MapLoader.refresh();
				this.startPointer(ActorBase.left + 22 + 20, ActorBase.top + 36, 0);
			} else if(this.option == 1) {
				this.text = Strings.messages[24];
				// Left edge of a grid ShopTab.columnCount cells wide, centred in the ActorBase
				// panel and shifted 10. For example, left 0, width 200, cellSize 30 and 4 columns
				// give 0 + 100 - 60 + 10 = 50.
				int gridLeft = ActorBase.left + ActorBase.width / 2 - ActorBase.cellSize * ShopTab.columnCount / 2 + 10;
				int gridTop = ActorBase.top + 32;

				// point at the first inventory item of type 4
				for(int index = 0; index < AutoPlayer.inventoryList.size(); ++index) {
					Item item;
					if((item = (Item)AutoPlayer.inventoryList.get(index)).type == 4) {
						this.startPointer(gridLeft + index % ShopTab.columnCount * ActorBase.cellSize + ActorBase.cellSize / 2 + 14, gridTop + index / ShopTab.columnCount * ActorBase.cellSize + ActorBase.cellSize / 2, 10);
						break;
					}
				}
			}
			break;
		case 11:
			this.x = GameCanvas.halfWidth;
			this.y = GameCanvas.scaledHeight - (GameState.margin << 1);
			this.anchor = 33;
			this.width = 140;
			if(this.option == 0) {
				// The shared hint panel is switched only while it is the active hint. Steps 12, 15
				// and 16 and dispatchStep use the same guard with other mode numbers.
				if(GameState.activeHint == GameState.hintState) {
					GameState.hintState.mode = 1;
					GameState.hintState.rebuild();
					GameState.hintState.panel.refresh();
				}

				this.text = Strings.messages[25];
				this.startPointer(ActorBase.left + 22 + 20, ActorBase.top + 36 + ActorBase.rowHeight, 0);
			} else if(this.option == 1) {
				this.text = Strings.messages[26];
				this.startPointer(ShopTab.slotPositions[1][0] + 20 + 12, ShopTab.slotPositions[1][1] + 12, 10);
			} else if(this.option == 2) {
				this.text = Strings.messages[27];
			}
			break;
		case 12:
			this.x = GameCanvas.halfWidth;
			this.y = GameCanvas.scaledHeight - (GameState.margin << 1);
			this.anchor = 33;
			if(this.option == 0) {
				this.width = 140;
				this.text = Strings.messages[36];
				this.startPointer(ActorBase.left + 22 + 20, ActorBase.top + 36 + (ActorBase.rowHeight << 1), 0);
				if(GameState.activeHint == GameState.hintState) {
					GameState.hintState.mode = 2;
					GameState.hintState.rebuild();
					GameState.hintState.panel.refresh();
				}
			} else if(this.option == 1) {
				this.width = 140;
				this.text = Strings.messages[37];
				// Points at the first quarter of the panel's inner width. Option 2 uses the
				// three-quarter mark with the same formula.
				this.startPointer(ActorBase.left + ActorBase.width / 2 - (ActorBase.width - 70) / 2 + 10 + (ActorBase.width - 22) / 4, ActorBase.top + 20, 0);
			} else if(this.option == 2) {
				this.width = 140;
				this.text = Strings.messages[38];
				this.startPointer(ActorBase.left + ActorBase.width / 2 - (ActorBase.width - 70) / 2 + 10 + (ActorBase.width - 22) / 4 * 3, ActorBase.top + 20, 0);
				if(GameState.activeHint == GameState.hintState) {
					GameState.hintState.panel.close();
				}
			} else if(this.option == 3) {
				this.width = 140;
				this.text = Strings.messages[39];
			}
			break;
		case 13:
			this.x = GameCanvas.halfWidth;
			this.y = GameCanvas.scaledHeight - (GameState.margin << 1);
			this.anchor = 33;
			this.width = 140;
			this.text = Strings.messages[32];
			break;
		case 14:
			this.x = GameCanvas.halfWidth;
			this.y = GameCanvas.scaledHeight - (GameState.margin << 1);
			this.anchor = 33;
			if(this.option == 0) {
				this.width = 140;
				this.text = Strings.messages[28];
				GameScreen.mode = 14;
				MapLoader.refresh();
			} else if(this.option == 1) {
				this.text = Strings.messages[29];
				this.x = 100;
				this.y = 5;
				this.anchor = 0;
				this.startPointer(this.x, this.y + 20, 0);
			} else if(this.option == 2) {
				this.text = Strings.messages[30];
				this.startPointer(ActorBase.left + 22 + 20, ActorBase.top + 36 + (ActorBase.rowHeight << 2), 0);
			} else if(this.option == 3) {
				this.text = Strings.messages[31];
			}
			break;
		case 15:
			this.x = GameCanvas.halfWidth;
			this.y = GameCanvas.scaledHeight - (GameState.margin << 1);
			this.anchor = 33;
			if(this.option == 0) {
				this.width = 140;
				this.text = Strings.messages[33];
				this.startPointer(ActorBase.left + 22 + 20, ActorBase.top + 36 + ActorBase.rowHeight * 3, 0);
				if(GameState.activeHint == GameState.hintState) {
					GameState.hintState.mode = 3;
					GameState.hintState.rebuild();
					GameState.hintState.panel.refresh();
				}
			} else if(this.option == 1) {
				this.width = 140;
				this.text = Strings.messages[34];
				this.startPointer(ActorBase.left + ActorBase.width / 2 - (ActorBase.width - 70) / 2 + 10 + 40 + 20, ActorBase.top + 32 + 24, 0);
			}
			break;
		case 16:
			this.x = GameCanvas.halfWidth;
			this.y = GameCanvas.scaledHeight - (GameState.margin << 1);
			this.anchor = 33;
			GameScreen.mode = 17;
			MapLoader.refresh();
			if(this.option == 0) {
				// Option 0 shows text only in the full layout and option 1 only in the compact
				// one. The other layout marks the hint done with no text, so nothing is drawn.
				if(!GameState.compact) {
					this.width = 140;
					this.text = Strings.messages[40];
					this.startPointer(ActorBase.left + 22 + 20, ActorBase.top + 36 + ActorBase.rowHeight * 5, 0);
					if(GameState.activeHint == GameState.hintState) {
						GameState.hintState.mode = 5;
						GameState.hintState.rebuild();
						GameState.hintState.panel.refresh();
					}
				} else {
					this.done = true;
				}
			} else if(this.option == 1) {
				if(GameState.compact) {
					this.width = 140;
					this.text = Strings.messages[41];
					this.anchor = 0;
					this.x = Images.positions[4][0] + 35;
					this.y = Images.positions[4][1] + 35;
					this.startPointer(this.x, this.y, 0);
				} else {
					this.done = true;
				}
			}
			break;
		case 17:
			this.done = true;
			break;
		case 18:
			ObjectList choices;
			(choices = new ObjectList()).add(new Button(Strings.yesLabel, 1, 1, this));
			choices.add(new Button(Strings.noLabel, 1, 0, this));
			GameState.showWindow(Strings.messages[1], choices, false);
			this.done = true;
			break;
		case 19:
			this.width = 140;
			this.x = GameCanvas.halfWidth;
			this.y = GameCanvas.scaledHeight - (GameState.margin << 1);
			this.anchor = 33;
			this.text = Strings.messages[42];
			break;
		case 20:
			this.width = 140;
			this.x = GameCanvas.halfWidth;
			this.y = GameCanvas.scaledHeight - (GameState.margin << 1);
			this.anchor = 33;
			this.text = Strings.messages[43];
			break;
		case 21:
			this.width = 140;
			this.x = GameCanvas.halfWidth;
			this.y = GameCanvas.scaledHeight - (GameState.margin << 1);
			this.anchor = 33;
			this.text = Strings.messages[44];
		}

		// Text is null for steps 0, 17 and 18 and for options a step does not handle. lines then
		// stays null, so paint skips the box.
		if(this.text != null) {
			this.lines = this.font.wrapText(this.text, this.width);
			this.height = this.lines.length * GameState.lineHeight;
		}

		// place the text box relative to the anchor point
		if(this.anchor == 0) {
			this.drawX = this.x;
			this.drawY = this.y;
		} else if(this.anchor == 1) {
			this.drawX = this.x - this.width;
			this.drawY = this.y;
		} else if(this.anchor == 33) {
			this.drawX = this.x - this.width / 2;
			this.drawY = this.y - this.height;
		} else if(this.anchor == 3) {
			this.drawX = this.x - this.width / 2;
			this.drawY = this.y - this.height / 2;
		} else if(this.anchor == -1) {
			this.drawX = this.x - this.width;
			this.drawY = this.y - this.height;
		} else if(this.anchor == 2) {
			this.drawX = this.x;
			this.drawY = this.y - this.height;
		}

		if(this.text != null) {
			// The text is inset 3 pixels inside the box. paint matches this by drawing the box 3
			// pixels wider than the wrap width.
			this.textBox.show(this.text, 0, this.drawX + 3, this.drawY + 3, this.width, this.font);
		}

		GameState.refreshHints();
	}

	/**
	 * super.handleAction runs after every action, including unknown ones.
	 */
	public final void handleAction(int action, int value) {
		switch(action) {
		case 0:
			ObjectList choices;
			(choices = new ObjectList()).add(new Button(Strings.yesLabel, 1, 1, this));
			choices.add(new Button(Strings.noLabel, 1, 0, this));
			GameState.showWindow(Strings.messages[1], choices, false);
			break;
		case 1:
			GameState.closeWindow();
			if(value == 1) {
				GameScreen.mode = 2;
				GameScreen.addClick(1, 0);
			} else {
				// Mode -1 makes dispatchStep return without queuing anything.
				GameScreen.mode = -1;
			}

			MapLoader.refresh();
			break;
		case 2:
			GameState.closeWindow();
			GameScreen.mode = 18;
			MapLoader.refresh();
			// Closing the intro window moves the mode to 18 and flushes pending network output.
			Network.get().flush();
		}

		super.handleAction(action, value);
	}

	public final void paint(ScreenGraphics g) {
		if(this.lines != null) {
			// The text box is drawn over the frame, and the hand is drawn after both so it stays
			// on top.
			drawBox(g, this.drawX, this.drawY, this.width + 3, this.height, (byte)1, 4);
			if(this.textBox != null) {
				this.textBox.draw(g, 0);
			}
		}

		if(this.pointer != null) {
			// The first paint that has a pointer only loads the image. The hand appears from the
			// next paint on.
			if(handImage == null) {
				handImage = ImageLoader.load("/interface/hand.png");
			} else {
				// A 14 by 16 region of the image is drawn at the pointer's current position, with
				// the frame set in startPointer.
				g.drawRegion(handImage, 0, 0, 14, 16, this.pointer.frame, this.pointer.x, this.pointer.y, 3);
			}
		}
	}

	/**
	 * Advancing is held back while a modal, an overlay or a busy loader is up. The text box and
	 * pointer still animate.
	 */
	public final void update() {
		if(GameState.modal == null && GameState.overlay == null && !GameState.loader.busy) {
			this.tryAdvance();
			this.tryAdvanceIdle();
		}

		if(this.textBox != null) {
			this.textBox.update();
		}

		// Animation with a 15-update cycle. For ages 1 to 9 the pointer moves and each speed steps
		// one closer to zero, then it holds until age 15 resets it. A start speed of -5 moves -5,
		// -4, -3, -2 and -1, 15 pixels in all.
		if(this.pointer != null) {
			++this.pointer.age;
			if(this.pointer.age < 10) {
				this.pointer.x += this.pointer.velX;
				this.pointer.y += this.pointer.velY;
				if(this.pointer.velX > 0) {
					--this.pointer.velX;
				}

				if(this.pointer.velX < 0) {
					++this.pointer.velX;
				}

				if(this.pointer.velY > 0) {
					--this.pointer.velY;
				}

				if(this.pointer.velY < 0) {
					++this.pointer.velY;
				}
			} else if(this.pointer.age == 15) {
				this.pointer.x = this.pointer.startX;
				this.pointer.y = this.pointer.startY;
				this.pointer.velX = this.pointer.restVelX;
				this.pointer.velY = this.pointer.restVelY;
				this.pointer.age = 0;
			}
		}

	}

	/**
	 * Both tryAdvance and tryAdvanceIdle can call finishStep in the same update; the second call
	 * finds the hint done and changes nothing. Steps 0, 8, 17 and 18 never advance here.
	 */
	public final void tryAdvance() {
		switch(this.step) {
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
			// Each listed case falls into the empty default, so the step list only decides whether
			// canAdvance is consulted.
			if(GameState.canAdvance()) {
				this.finishStep();
			}
		default:
		}
	}

	/**
	 * Same step list as tryAdvance, but it checks the GameState.canAdvanceIdle flag instead of
	 * calling canAdvance.
	 */
	public final void tryAdvanceIdle() {
		switch(this.step) {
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
			if(GameState.canAdvanceIdle) {
				this.finishStep();
			}
		default:
		}
	}

	private void finishStep() {
		// A hint that is already done does not advance again in the same update.
		if(this.done)
			return;
		// While the text box has not finished, the hint only refreshes and stays not done, so a
		// later update tries again.
		if(this.textBox != null && !this.textBox.isDone()) {
			GameState.refreshHints();
		} else {
			// Cases that reach the end are marked done. Steps 8, 17 and 18, unknown steps and
			// unhandled options return with done still false. Steps 7 and 9 set done themselves
			// before returning.
			switch(this.step) {
			case 1:
				GameScreen.addClick(3, 0);
				break;
			case 2:
				// Option 1 queues no click but is still marked done.
				if(this.option == 0) {
					GameScreen.addClick(2, 1);
				} else if(this.option != 1) {
					return;
				}
				break;
			case 3:
				GameScreen.addClick(2, 0);
				break;
			case 4:
				GameScreen.addClick(5, 0);
				break;
			case 5:
				GameScreen.addClick(6, 0);
				break;
			case 6:
				GameScreen.addClick(7, 0);
				// Step 6 also opens the message box with the title and body strings, passing an
				// empty string between them.
				GameState.messageBox.showMessage(Strings.messageTitle, "", Strings.messageBody, (byte)0, false);
				break;
			case 7:
				this.done = true;
				GameScreen.mode = 8;
				MapLoader.refresh();
				return;
			case 8:
			case 17:
			case 18:
			default:
				return;
			case 9:
				this.done = true;
				return;
			case 10:
				if(this.option == 0) {
					GameScreen.addClick(10, 1);
				} else if(this.option == 1) {
					GameScreen.addClick(11, 0);
				} else {
					return;
				}
				break;
			case 11:
				if(this.option == 0) {
					GameScreen.addClick(11, 1);
				} else if(this.option == 1) {
					GameScreen.addClick(11, 2);
				} else if(this.option == 2) {
					GameScreen.mode = 14;
					MapLoader.refresh();
				} else {
					return;
				}
				break;
			case 12:
				if(this.option == 0) {
					GameScreen.addClick(12, 1);
				} else if(this.option == 1) {
					GameScreen.addClick(12, 2);
				} else if(this.option == 2) {
					GameScreen.addClick(12, 3);
				} else if(this.option == 3) {
					GameScreen.mode = 16;
					MapLoader.refresh();
				} else {
					return;
				}
				break;
			case 13:
				if(this.option == 0) {
					GameScreen.mode = 15;
					MapLoader.refresh();
				} else {
					return;
				}
				break;
			case 14:
				// Options 0 and 1 end the hint without queuing anything. The same happens for step
				// 16 options 0 and 1 and for steps 19 to 21.
				if(this.option == 0 || this.option == 1) {
					break;
				}

				if(this.option == 2) {
					GameScreen.addClick(14, 3);
				} else if(this.option == 3) {
					GameScreen.mode = 13;
					MapLoader.refresh();
				} else {
					return;
				}
				break;
			case 15:
				if(this.option == 0) {
					GameScreen.addClick(15, 1);
				} else if(this.option == 1) {
					GameScreen.addClick(12, 0);
				} else {
					return;
				}
				break;
			case 16:
				if(this.option == 0 || this.option == 1) {
					break;
				}
				return;
			case 19:
			case 20:
			case 21:
				break;
			}

			this.done = true;
		}
	}

	/**
	 * Direction codes set the initial speed and sprite frame: 0 moves left by 5, 1 moves right by
	 * 5, 2 moves up, 3 and 5 move down with different frames, and 10 moves left by 3. Other codes
	 * leave both speeds 0, so the hand stays still.
	 */
	private void startPointer(int x, int y, int direction) {
		this.pointer = new Projectile2(x, y);
		this.pointer.startX = this.pointer.x;
		this.pointer.startY = this.pointer.y;
		if(direction == 0) {
			this.pointer.velX = -5;
			this.pointer.velY = 0;
		} else if(direction == 1) {
			this.pointer.velX = 5;
			this.pointer.velY = 0;
			this.pointer.frame = 2;
		} else if(direction == 2) {
			this.pointer.velX = 0;
			this.pointer.velY = -5;
			this.pointer.frame = 5;
		} else if(direction == 3 || direction == 5) {
			this.pointer.velX = 0;
			this.pointer.velY = 5;
			if(direction == 3) {
				this.pointer.frame = 6;
			} else {
				this.pointer.frame = 7;
			}
		} else if(direction == 10) {
			this.pointer.velX = -3;
			this.pointer.velY = 0;
		}

		// The start speeds are saved so update can restart the cycle from the same position and
		// speed.
		this.pointer.restVelX = this.pointer.velX;
		this.pointer.restVelY = this.pointer.velY;
	}

	/**
	 * Drops hints in GameScreen.hints whose step matches. A null list is ignored.
	 */
	public static void removeStepsOfType(int step) {
		if(GameScreen.hints == null) {
			return;
		}
		for(int index = 0; index < GameScreen.hints.size(); ++index) {
			TutorialHint hint;
			if((hint = (TutorialHint)GameScreen.hints.get(index)).step == step) {
				GameScreen.hints.remove(hint);
			}
		}

	}

	/**
	 * Turns the current GameScreen.mode into a queued click. Negative modes do nothing. Modes 10,
	 * 14, 15 and 16 act only when confirmed is true, and other modes queue addClick(mode, 0).
	 */
	public static void dispatchStep(boolean confirmed) {
		if(GameScreen.mode < 0) {
			return;
		}
		switch(GameScreen.mode) {
		case 2:
			GameScreen.addClick(4, 0);
			// Mode 2 also removes any remaining step 2 hints once the click is queued.
			removeStepsOfType(2);
			break;
		case 8:
			GameScreen.addClick(8, 0);
			break;
		case 9:
			GameScreen.addClick(9, 0);
			break;
		case 10:
			if(confirmed) {
				GameScreen.addClick(10, 0);
			}
			break;
		case 14:
			// Needs at least one quest in AutoPlayer.questList as well as confirmation. It then
			// switches the shared hint panel to mode 4 when that panel is active.
			if(confirmed && AutoPlayer.questList.size() > 0) {
				GameScreen.addClick(14, 2);
				if(GameState.activeHint == GameState.hintState) {
					GameState.hintState.mode = 4;
					GameState.hintState.rebuild();
					GameState.hintState.panel.refresh();
				}
			}
			break;
		case 15:
			if(confirmed) {
				GameScreen.addClick(15, 0);
			}
			break;
		case 16:
			if(confirmed && !GameState.compact) {
				GameScreen.addClick(16, 0);
			}
			break;
		default:
			GameScreen.addClick(GameScreen.mode, 0);
		}

	}
}
