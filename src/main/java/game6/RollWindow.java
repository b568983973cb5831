/*
 * Shows a roll window over its parent screen and plays a timed roll animation, driven by a
 * three-value phase. The constructor lays out touch or softkey buttons and takes the item in slot
 * "7" as the target. Confirm sends a network request and hides the buttons (phase 2) until start()
 * is called with result 16 or 17, which runs the roll animation (phase 1). advance() steps the
 * frame counter once per call and derives every decoration size from it; near the end it spawns
 * effects, and at the end it shows the stored message and returns to idle. draw() paints the
 * parent, the panel, the pieces for the current phase and the live effects, and input is only
 * polled here in phase 0.
 */
package game6;

public final class RollWindow extends Inventory {

	public static RollWindow instance;

	/** Frame indices of the idle animation */
	private int[] smallFrames = new int[] {0,0,0,0,0,0,0,1,1,1,1,1,1,1, 2,2,2,2,2,2,2};

	/** Frame indices of the roll animation */
	private int[] bigFrames = new int[] {
		0,0,0,0,0,0,0, 1,1,1,1,1,1,1, 2,2,2,2,2,2,2,
		0,0,0,0,0,0,0, 1,1,1,1,1,1,1, 2,2,2,2,2,2,2,
		0,0,0,0,0,0,0, 1,1,1,1,1,1,1, 2,2,2,2,2,2,2,
		1,1,1,1,1, 2,2,2,2,
		0,0,0,0, 1,1,1, 2,2,2,
		0,0, 1,1, 2,2,
		0,1,2, 0,1,2, 0,1,2, 0,1,2, 0,1,2, 0,1,2, 0,1,2, 0,1,2,
		0,1,2, 0,1,2, 0,1,2, 0,1,2, 0,1,2, 0,1,2, 0,1,2, 0,1,2,
		0,1,2, 0,1,2, 0,1,2, 0,1,2, 0,1,2, 0,1,2, 0,1,2,
		0,0,0,0,0,0,0, 1,1,1,1,1,1,1, 2,2,2,2,2,2,2};

	/** 0 - idle with buttons, 1 - roll animation, 2 - waiting after a request */
	private int phase = 0;

	/**
	 * Tick counter within the current animation. It indexes smallFrames in phases 0 and 2,
	 * wrapping at 21, and bigFrames in phase 1, where it runs up to 178 and is then reset by
	 * advance().
	 */
	private int frame = 0;

	/**
	 * Side lengths in pixels of the four pieces drawn in phase 1. Each grows by 5 per tick from
	 * its own start frame and stops at 55; a value of zero or below means the piece is not drawn
	 * yet.
	 */
	private int lengthTop = 0;
	private int lengthRight = 0;
	private int lengthBottom = 0;
	private int lengthLeft = 0;

	/**
	 * centerSize, ringA, ringB and the corners grow the same way, capped at 90, 63, 64 and 32. For
	 * example ringA is (frame - 59) * 5, so it first shows at frame 60 (5 px) and is clamped to 63
	 * from frame 72.
	 */
	private int centerSize = 0;
	private int ringA = 0;
	private int ringB = 0;

	private int cornerA = 0;
	private int cornerB = 0;
	private int cornerC = 0;
	private int cornerD = 0;

	/**
	 * Text passed to start(); it is only handed to Game.showMessage when a roll animation ends.
	 */
	private String message = "";
	/**
	 * Item whose enhance level and strength are printed; it is only replaced when slot "7" holds
	 * an item with displayMode 1, otherwise the previous value stays.
	 */
	private Item target;

	/**
	 * Kept in its own field so start() can reset its pressed and hover state.
	 */
	private ActionButton confirmButton;
	/**
	 * Vertical shift of the animation centre below the window middle: 10 on touch screens, 22
	 * otherwise.
	 */
	private int offsetY = 0;

	static {
		Static.regClass(59);
		cinitclone();
	}

	public static void cinitclone() {}

	public RollWindow() {
		width = 150;
		height = 190 + Game.softkeyHeight;
		// With GameCanvas.halfWidth 120, for example, the 150 px window spans x 45 to 195.
		left = GameCanvas.halfWidth - width / 2;
		top = GameCanvas.halfHeight - height / 2 - 5;
		offsetY = 10;

		if (!Game.touchScreen) {
			height -= 30;
			offsetY += 12;
		}

		buttons = new ObjectList();
		backButton = new ActionButton(Strings.backText, 0, this);
		confirmButton = new ActionButton(Strings.confirmText, 1, this);
		buttons.add(backButton);
		buttons.add(confirmButton);

		if (Game.touchScreen) {
			backButton.place(left + width / 2 + 60, top + 20, Actor3.backIcon, "");
			confirmButton.place(left + width / 2, top + height - Game.softkeyHeight + 5, Actor3.confirmIcon, "");
			touchLeftButton = backButton;
			touchRightButton = confirmButton;

		} else {
			// The softkey wrappers replace the objects in these fields, while the buttons list
			// keeps the objects added above.
			backButton = BaseScreen.toSoftkey(backButton, 2);
			confirmButton = BaseScreen.toSoftkey(confirmButton, 0);
			leftSoftkey = backButton;
			rightSoftkey = confirmButton;
		}

		// get slot item
		Item item = (Item) ((PlayerData) GameScreen.gameData).itemSlots.getByKey("7");
		if (item != null && item.displayMode == 1)
			target = item;
	}

	/**
	 * Id 0 leaves the window: with a parent set, the parent is cast to PopupScreen and switched to
	 * that popup's own parent; without one the navigator goes back. Id 1 sends the roll request;
	 * other ids do nothing.
	 */
	public final void onButton(final int id, final int subId) {
		switch (id) {
		case 0:
			if (parentScreen != null) {
				parentScreen.switchTo(((PopupScreen) parentScreen).parentScreen);

			} else
				Game.navigator.goBack();
			return;
		case 1:
			Network.getInstance().send((byte) 15, (short) -1, (byte) 0);

			// hide the buttons for a while
			phase = 2;
			// Phase 2 hides the buttons and stops their input; advance() counts timer up to 80 and
			// returns to phase 0 unless start() has begun a roll by then.
			timer = 0;
			return;
		}
	}

	/**
	 * Paints back to front: parent, overlay, status bar, panel, target text, the top and base
	 * images, the phase pieces, image 5 above them, then live effects and, in phase 0 only, the
	 * buttons.
	 */
	public final void draw(final PaintContext g) {
		if (parentScreen != null)
			parentScreen.draw(g);

		Game.drawOverlay(g);
		ClientState.drawStatus(g, GameCanvas.halfWidth - 160, 3 + GameScreen.menuOffset);

		// draw window background
		drawPanel(g, GameCanvas.halfWidth - width / 2, top, width, height,
				BaseScreen.panelStyle);

		// draw target item info
		if (target != null) {
			Fonts.small.drawString(g, new StringBuffer(String.valueOf(Strings.enhanceLabel)).append(": +").
					  append(target.enhanceLevel).toString(), left + 10, top + 33, 0);
			Fonts.small.drawString(g, new StringBuffer(String.valueOf(Strings.strengthLabel)).append(
					target.strength).toString(), left + 10, top + 33 + Game.lineHeight, 0);
		}

		// Roll images are loaded on the first draw that finds them missing.
		if (BaseScreen.rollImages == null)
			BaseScreen.loadRollImages();

		g.drawImage(BaseScreen.rollImages[7], left + width / 2, top + 20, 3);

		// draw window
		g.drawImage(BaseScreen.rollImages[0], left + width / 2, top + height / 2 + offsetY, 3);
		if (phase == 0 || phase == 2) {
			// Rows of image 6 are 50 px tall, so frame values 0, 1 and 2 select source y 0, 50 and
			// 100.
			g.drawRegion(BaseScreen.rollImages[6], 0, 50
					* smallFrames[frame], 48, 50, 0, left + width / 2, top + height
					/ 2 + offsetY, 3);
		} else if (phase == 1) {
			// From frame 115 on, the pieces are skipped on every tick divisible by 3, so they
			// blink; the image 6 frame below is drawn regardless.
			if (frame < 115 || Game.tick % 3 != 0) {
				if (lengthTop > 0) {
					// Source and target both move with the length, so the visible square stays
					// tied to one edge while it grows; at lengthTop 20 the source starts at y 35
					// and the target 20 px above the centre line.
					g.drawRegion(BaseScreen.rollImages[1], 0, 55 - lengthTop,
								 lengthTop, lengthTop, 0, left + width / 2 - 55,
								 top + height / 2 + offsetY - lengthTop, 0);
				}
				if (lengthRight > 0) {
					g.drawRegion(BaseScreen.rollImages[1], 55, 0, lengthRight,
								 lengthRight, 0, left + width / 2, top + height / 2 + offsetY - 55,
								 0);
				}
				if (lengthBottom > 0) {
					g.drawRegion(BaseScreen.rollImages[1], 110 - lengthBottom,
								 55, lengthBottom, lengthBottom, 0, left + width / 2 + 55
								 - lengthBottom, top + height / 2 + offsetY, 0);
				}
				if (lengthLeft > 0) {
					g.drawRegion(BaseScreen.rollImages[1], 55 - lengthLeft, 110 - lengthLeft,
								 lengthLeft, lengthLeft, 0, left + width / 2 - lengthLeft,
								 top + height / 2 + offsetY + 55 - lengthLeft, 0);
				}

				if (centerSize > 0) {
					g.drawRegion(BaseScreen.rollImages[2], 0, 0, 90,
							centerSize, 0, left + width / 2 - 45,
							top + height / 2 + offsetY - 45, 0);
				}

				if (ringA > 0) {
					g.drawRegion(BaseScreen.rollImages[3], 0, 0, ringA, ringA,
								 0, left + width / 2 - 32, top + height / 2 + offsetY - 32, 0);
				}
				if (ringB > 0) {
					// ringB draws two 2 px strips of image 3, a vertical one on the right and a
					// horizontal one at the bottom, each ringB long.
					g.drawRegion(BaseScreen.rollImages[3], 62, 0, 2, ringB,
								 0, left + width / 2 + 32 - 2, top + height / 2 + offsetY - 32, 0);
					g.drawRegion(BaseScreen.rollImages[3], 0, 62, ringB, 2,
								 0, left + width / 2 - 32, top + height / 2 + offsetY + 32 - 2, 0);
				}
				if (cornerA > 0) {
					g.drawRegion(BaseScreen.rollImages[4], 32 - cornerA, 0,
							cornerA, cornerA, 0, left + width / 2 - cornerA, top + height / 2 + offsetY - 32, 0);
				}
				if (cornerB > 0) {
					g.drawRegion(BaseScreen.rollImages[4], 0, 32, cornerB,
							cornerB, 0, left + width / 2 - 32,
							top + height / 2 + offsetY, 0);
				}
				if (cornerC > 0) {
					g.drawRegion(BaseScreen.rollImages[4], 32,
							64 - cornerC, cornerC, cornerC, 0, left + width / 2, top + height / 2 + offsetY + 32 - cornerC, 0);
				}
				if (cornerD > 0) {
					g.drawRegion(BaseScreen.rollImages[4], 64 - cornerD,
								 32 - cornerD, cornerD, cornerD, 0, left + width / 2 + 32 - cornerD, top + height / 2 + offsetY - cornerD, 0);
				}
			}

			g.drawRegion(BaseScreen.rollImages[6], 0, 50
					* bigFrames[frame], 48, 50, 0, left + width / 2, top + height
					/ 2 + offsetY, 3);
		}
		g.drawImage(BaseScreen.rollImages[5], left + width / 2, top + height / 2 + offsetY, 3);

		Game.drawOverlay(g);

		Actor4 actor;
		for (int i = 0; i < effects.size(); i++) {
			actor = (Actor4) effects.get(i);
			// Actors with stateId -1 stay in the list but are not drawn.
			if (actor.stateId != -1) {
				actor.drawBackground(g);
				actor.render(g, 0, 0);
			}
		}

		if (phase == 0 && buttons != null) {
			// draw buttons
			ActionButton button;
			for (int i = 0; i < buttons.size(); i++) {
				button = (ActionButton) buttons.get(i);
				button.paint(g, button.posX, button.posY);
			}
		}
	}

	/**
	 * Updates effects and drops finished ones, moves phase 2 toward idle, then steps frame and
	 * recomputes every piece size from it.
	 */
	public final void advance() {
		if (parentScreen != null)
			parentScreen.advance();

		Actor4 actor;
		for (int i = 0; i < effects.size(); i++) {
			actor = (Actor4) effects.get(i);
			actor.update();

			if (actor.finished) {
				effects.remove(actor);
				// Decrementing i keeps the element that slid into the removed slot from being
				// skipped.
				i--;
				continue;
			}
		}

		if (phase == 2) {
			timer++;
			if (timer >= 80)
				phase = 0;
		}

		frame++;

		if (phase == 0 || phase == 2) {
			if (frame >= smallFrames.length) {
				frame = 0;
			}
		} else if (phase == 1) {
			// Sizes come from frame alone and go negative before their start frame; draw() ignores
			// values of zero or below.
			lengthTop = frame * 5;
			if (lengthTop > 55)
				lengthTop = 55;

			lengthRight = (frame - 11) * 5;
			if (lengthRight > 55)
				lengthRight = 55;

			lengthBottom = (frame - 22) * 5;
			if (lengthBottom > 55)
				lengthBottom = 55;

			lengthLeft = (frame - 33) * 5;
			if (lengthLeft > 55)
				lengthLeft = 55;

			centerSize = (frame - 44) * 5;
			if (centerSize > 90) {
				centerSize = 90;
			}

			ringA = (frame - 59) * 5;
			if (ringA > 63)
				ringA = 63;
			ringB = (frame - 72) * 5;
			if (ringB > 64)
				ringB = 64;

			cornerA = (frame - 85) * 5;
			if (cornerA > 32)
				cornerA = 32;
			cornerB = (frame - 91) * 5;
			if (cornerB > 32)
				cornerB = 32;
			cornerC = (frame - 97) * 5;
			if (cornerC > 32)
				cornerC = 32;
			cornerD = (frame - 103) * 5;
			if (cornerD > 32)
				cornerD = 32;

			// bigFrames has 178 entries, so a roll lasts 178 ticks. Slot "7" is read again here,
			// so later draws print whatever item it holds at that moment.
			if (frame >= bigFrames.length) {
				frame = 0;
				lengthTop = 0;
				lengthRight = 0;
				centerSize = 0;
				phase = 0;

				Item item = (Item) ((PlayerData) GameScreen.gameData).itemSlots.getByKey("7");
				if (item != null && item.displayMode == 1)
					target = item;

				Game.showMessage(message);
			}
			// With 178 entries this spawns effect 10 at frames 130, 135, 140, 145, 150 and 155,
			// six times.
			if (frame >= bigFrames.length - 50 && frame <= bigFrames.length - 20 && frame % 5 == 0) {
				spawnEffect((short) 10, 0, left + width / 2, top + height / 2 + 5, left + width / 2, top + height / 2 + 5);
			}
			// At frame 158 results 16 and 17 each add a layered burst; Game.effectMode 1 picks
			// variant 2 or 3 for effect 79 instead of 0 or 1.
			if (frame == bigFrames.length - 20) {
				if (rollResult == 16) {
					final int variant = Game.effectMode == 1 ? 2 : 0;
					spawnEffect((short) 79, variant, left + width / 2, top + height / 2 + offsetY, left + width / 2, top + height / 2 + offsetY);
					spawnEffect((short) 76, 0, left + width / 2, top + height / 2 + offsetY, left + width / 2, top + height / 2 + offsetY);
					spawnEffect((short) 53, 0, left + width / 2, top + height / 2 + offsetY, left + width / 2, top + height / 2 + offsetY);

				} else if (rollResult == 17) {
					final int variant = Game.effectMode == 1 ? 3 : 1;
					spawnEffect((short) 79, variant, left + width / 2, top + height / 2 + offsetY, left + width / 2, top + height / 2 + offsetY);
					spawnEffect((short) 77, 0, left + width / 2, top + height / 2 + offsetY, left + width / 2, top + height / 2 + offsetY);
				}
			}
		}
	}

	public final void tickIdle() {
		// Button input is not polled here while the buttons are hidden, matching draw().
		if (phase == 0 && buttons != null) {
			// update buttons
			ActionButton button;
			for (int i = 0; i < buttons.size(); i++) {
				button = (ActionButton) buttons.get(i);
				button.updateInput();
			}
		}
	}

	public final void updateButtons() {
		// Softkeys are likewise only processed in phase 0.
		if (phase == 0) super.processSoftkeys();
	}

	public final void start(final byte id, final String message) {
		// Only ids 16 and 17 start the roll and are kept in rollResult for the end effects; any id
		// still stores the message and resets the confirm button. The piece sizes not reset here
		// are recomputed from frame on the next advance().
		if (id == 16 || id == 17) {
			frame = 0;
			lengthTop = 0;
			lengthRight = 0;
			centerSize = 0;
			phase = 1;
			rollResult = id;
		}

		this.message = message;
		if (confirmButton != null) {
			confirmButton.pressed = false;
			confirmButton.hoverState = 0;
		}
	}

	public static void clears() {
		instance = null;
	}
}
