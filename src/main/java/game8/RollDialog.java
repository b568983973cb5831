/*
 * Runs a modal roll screen over its parent screen. It paints the parent, a panel showing the
 * current target item, and a wheel built from Widget.rollImages. Phase 0 is idle and shows and
 * polls the back and spin buttons. Pressing spin sends request 15 and enters phase 2, a wait of up
 * to 80 updates without buttons. start with type 16 or 17 enters phase 1, where update grows a
 * series of overlays frame by frame and finally refreshes the target and shows the stored message.
 * update advances frame and the overlay sizes, and draw only reads them.
 */
package game8;

public final class RollDialog extends SkillTable {

	public static RollDialog instance;
	/**
	 * Set by start and passed to GameState.showMessage when a phase-1 run finishes.
	 */
	private String message;
	private Button spinButton;
	/**
	 * 21 entries, seven each of 0, 1 and 2, giving the sprite row while idle or waiting.
	 */
	private int[] idleFrames;
	/**
	 * 178 entries giving the sprite row in phase 1; the array length also fixes when the run ends
	 * (frame 178), when sparks spawn and when the final effects fire. Runs shrink from seven equal
	 * values down to single values, then a last run of sevens follows.
	 */
	private int[] frames;
	/**
	 * 0 idle, 1 animating after start, 2 waiting after spin.
	 */
	private int phase;
	/**
	 * Index into idleFrames or frames depending on phase, incremented once per update.
	 */
	private int frame;
	/**
	 * This and the following overlay sizes are in pixels and are recomputed on each phase-1
	 * update; zero or negative means draw skips the overlay.
	 */
	private int beamLeft;
	private int beamTop;
	private int beamRight;
	private int beamBottom;
	private int beamCenter;
	private int beamInner;
	private int beamCross;
	private int sparkLeft;
	private int sparkBottom;
	private int sparkRight;
	private int sparkTop;
	/**
	 * Vertical shift of the wheel from the panel centre: 10 on wide screens, 22 otherwise.
	 */
	private int offsetY;
	/**
	 * Item from equipment slot 7, drawn with its enhance and tag; when slot 7 does not qualify,
	 * any earlier value is kept.
	 */
	private MainItem target;

	static {
		Static.regClass(59);
		cinitclone();
	}

	public RollDialog() {
		this.message = "";
		this.offsetY = 0;
		this.idleFrames = new int[] { 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 2,
				2, 2, 2, 2, 2, 2 };
		this.frames = new int[] {
				0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2,
				0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2,
				0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2,
				1, 1, 1, 1, 1, 2, 2, 2, 2, 0, 0, 0, 0, 1, 1, 1, 2, 2, 2,
				0, 0, 1, 1, 2, 2,
				0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2,
				0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2,
				0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2,
				0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2,
				0, 1, 2, 0, 1, 2, 0, 1, 2,
				0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2,
		};
		this.phase = 0;
		this.frame = 0;
		this.beamLeft = 0;
		this.beamTop = 0;
		this.beamRight = 0;
		this.beamBottom = 0;
		this.beamCenter = 0;
		this.beamInner = 0;
		this.beamCross = 0;
		this.sparkLeft = 0;
		this.sparkBottom = 0;
		this.sparkRight = 0;
		this.sparkTop = 0;
		// Example: with headerHeight 20 the panel is 150 by 210, or 150 by 180 on narrow screens,
		// centred horizontally and 5 pixels above the vertical centre.
		super.width = 150;
		super.height = 190;
		super.height += GameState.headerHeight;
		super.x = GameCanvas.centerX - super.width / 2;
		super.y = GameCanvas.centerY - super.height / 2 - 5;
		this.offsetY = 10;
		if (!GameState.isWide) {
			super.height -= 30;
			this.offsetY += 12;
		}

		super.buttons = new ObjectList();
		super.backButton = new Button(Strings.backLabel, 0, this);
		this.spinButton = new Button(Strings.spinLabel, 1, this);
		super.buttons.add(super.backButton);
		super.buttons.add(this.spinButton);
		// Wide screens place both buttons on the panel; other screens turn them into soft keys,
		// with back as the centre key and spin as the left command.
		if (GameState.isWide) {
			super.backButton.setPlacement(super.x + super.width / 2 + 60,
					super.y + 20, ActionBar.backStyle, "");
			this.spinButton.setPlacement(super.x + super.width / 2, super.y + super.height
					- GameState.headerHeight + 5, ActionBar.spinStyle, "");
			super.selectedButton = super.backButton;
			this.secondButton = this.spinButton;
		} else {
			super.backButton = Widget.placeButton(super.backButton, 2);
			this.spinButton = Widget.placeButton(this.spinButton, 0);
			super.centerSoftKey = super.backButton;
			super.leftCommand = this.spinButton;
		}

		// The slot keyed "7" is shown as the target only when its splitEnhance is 1.
		MainItem item;
		if ((item = (MainItem) GameScreen2.game.equipment
				.get("7")) != null
				&& item.splitEnhance == 1) {
			this.target = item;
		}

	}

	@Override
	public final void onCommand(final int btnID, final int state) {
		// Button 0 opens the parent's own parent, or enters the main screen when there is no
		// parent.
		switch (btnID) {
		case 0:
			if (super.parentScreen != null) {
				super.parentScreen.open(super.parentScreen.parentScreen);
			} else {
				GameState.mainScreen.enter();
			}
			break;
		case 1: // action
			// stateTimer is zeroed so the 80-update timeout in update counts from this press;
			// buttons stay hidden and ignored until the phase returns to 0.
			Network.getInstance().send((byte) 15, (short) -1, (byte) 0);
			this.phase = 2;
			super.stateTimer = 0;
		}
	}

	@Override
	public final void draw(final GfxContext gfx) {
		// The parent is painted first so the dialog is drawn on top of it.
		if (super.parentScreen != null) {
			super.parentScreen.paint(gfx);
		}

		GameState.drawBackdrop(gfx);
		Cursor.drawAt(gfx, GameCanvas.centerX - 160, 3 + GameScreen2.scrollOffset);
		this.drawPanel(gfx, GameCanvas.centerX - super.width / 2, super.y, super.width, super.height,
				Widget.panelColor);
		if (this.target != null) {
			Fonts.textFont.drawString(gfx,
					new StringBuffer(String.valueOf(Strings.upgradeLabel)).append(": +")
							.append(this.target.enhance).toString(),
					super.x + 10, super.y + 33, 0);
			Fonts.textFont.drawString(gfx,
					new StringBuffer(String.valueOf(Strings.rewardLabel)).append(this.target.tag)
							.toString(),
					super.x + 10, super.y + 33 + GameState.lineSpacing, 0);
		}

		// Images are loaded on the first draw that needs them.
		if (Widget.rollImages == null) {
			Widget.loadRollImages();
		}

		gfx.drawImage(Widget.rollImages[7], super.x + super.width / 2, super.y + 20,
				3);
		gfx.drawImage(Widget.rollImages[0], super.x + super.width / 2,
				super.y + super.height / 2 + this.offsetY, 3);
		// Phases 0 and 2 both show the idle sprite from idleFrames; only phase 1 draws the
		// overlays and reads frames.
		if (this.phase != 0 && this.phase != 2) {
			if (this.phase == 1) {
				// From frame 115 the overlays are skipped on every third tick, so they blink near
				// the end; every overlay has reached its cap by frame 110.
				if (this.frame < 115 || GameState.tick % 3 != 0) {
					// Each beam copies a b by b square of rollImages[1] whose source and screen
					// corners match. The 110-pixel image is thus revealed quadrant by quadrant,
					// clockwise from top-left, each square growing from one edge midpoint.
					if (this.beamLeft > 0) {
						gfx.drawRegion(Widget.rollImages[1], 0, 55 - this.beamLeft,
								this.beamLeft, this.beamLeft, 0, super.x + super.width / 2 - 55,
								super.y + super.height / 2 + this.offsetY - this.beamLeft, 0);
					}

					if (this.beamTop > 0) {
						gfx.drawRegion(Widget.rollImages[1], 55, 0, this.beamTop,
								this.beamTop, 0, super.x + super.width / 2, super.y + super.height / 2
										+ this.offsetY - 55,
								0);
					}

					if (this.beamRight > 0) {
						gfx.drawRegion(Widget.rollImages[1], 110 - this.beamRight, 55,
								this.beamRight, this.beamRight, 0, super.x + super.width / 2 + 55 - this.beamRight,
								super.y + super.height / 2 + this.offsetY,
								0);
					}

					if (this.beamBottom > 0) {
						gfx.drawRegion(Widget.rollImages[1], 55 - this.beamBottom, 110 - this.beamBottom,
								this.beamBottom, this.beamBottom, 0, super.x + super.width / 2 - this.beamBottom,
								super.y + super.height / 2 + this.offsetY + 55 - this.beamBottom,
								0);
					}

					// beamCenter wipes rollImages[2] downward from the top, 90 pixels wide.
					if (this.beamCenter > 0) {
						gfx.drawRegion(Widget.rollImages[2], 0, 0, 90,
								this.beamCenter, 0, super.x + super.width / 2 - 45, super.y + super.height
										/ 2 + this.offsetY
										- 45,
								0);
					}

					if (this.beamInner > 0) {
						gfx.drawRegion(Widget.rollImages[3], 0, 0, this.beamInner,
								this.beamInner, 0, super.x + super.width / 2 - 32, super.y + super.height / 2
										+ this.offsetY - 32,
								0);
					}

					// Two 2-pixel strips along the right and bottom edges of the 64-pixel inner
					// square, growing down and right.
					if (this.beamCross > 0) {
						gfx.drawRegion(Widget.rollImages[3], 62, 0, 2, this.beamCross,
								0, super.x + super.width / 2 + 32 - 2, super.y + super.height / 2
										+ this.offsetY - 32,
								0);
						gfx.drawRegion(Widget.rollImages[3], 0, 62,
								this.beamCross, 2, 0, super.x + super.width / 2 - 32, super.y + super.height
										/ 2 + this.offsetY
										+ 32 - 2,
								0);
					}

					// The sparks reveal the four 32-pixel quadrants of rollImages[4] in the same
					// corner-matched way.
					if (this.sparkLeft > 0) {
						gfx.drawRegion(Widget.rollImages[4], 32 - this.sparkLeft, 0,
								this.sparkLeft, this.sparkLeft, 0, super.x + super.width / 2 - this.sparkLeft,
								super.y + super.height / 2 + this.offsetY - 32,
								0);
					}

					if (this.sparkBottom > 0) {
						gfx.drawRegion(Widget.rollImages[4], 0, 32, this.sparkBottom,
								this.sparkBottom, 0, super.x + super.width / 2 - 32, super.y + super.height
										/ 2 + this.offsetY,
								0);
					}

					if (this.sparkRight > 0) {
						gfx.drawRegion(Widget.rollImages[4], 32, 64 - this.sparkRight,
								this.sparkRight, this.sparkRight, 0, super.x + super.width / 2, super.y + super.height / 2
										+ this.offsetY + 32 - this.sparkRight,
								0);
					}

					if (this.sparkTop > 0) {
						gfx.drawRegion(Widget.rollImages[4], 64 - this.sparkTop, 32 - this.sparkTop,
								this.sparkTop, this.sparkTop, 0, super.x + super.width / 2 + 32 - this.sparkTop,
								super.y + super.height / 2 + this.offsetY - this.sparkTop,
								0);
					}
				}

				// Sprite rows are 50 pixels tall, so a frames value of 2 reads from source y 100.
				gfx.drawRegion(Widget.rollImages[6], 0,
						50 * this.frames[this.frame], 48, 50, 0, super.x + super.width / 2, super.y
								+ super.height / 2 + this.offsetY,
						3);
			}
		} else {
			gfx.drawRegion(Widget.rollImages[6], 0,
					50 * this.idleFrames[this.frame], 48, 50, 0, super.x + super.width / 2, super.y
							+ super.height / 2 + this.offsetY,
					3);
		}

		gfx.drawImage(Widget.rollImages[5], super.x + super.width / 2,
				super.y + super.height / 2 + this.offsetY, 3);
		GameState.drawBackdrop(gfx);

		// Actors without a sprite are not drawn, though update still steps them.
		for (int index = 0; index < super.actors.size(); ++index) {
			final Actor actor;
			if ((actor = (Actor) super.actors.get(index)).sprite != null) {
				actor.drawBack(gfx);
				actor.drawAt(gfx, 0, 0);
			}
		}

		// Buttons are drawn only while idle.
		if (this.phase == 0 && super.buttons != null) {
			for (int index = 0; index < super.buttons.size(); ++index) {
				final Button button;
				(button = (Button) super.buttons.get(index)).draw(gfx, button.posX, button.posY);
			}
		}

	}

	@Override
	public final void update() {
		// The parent keeps updating underneath the dialog.
		if (super.parentScreen != null) {
			super.parentScreen.onUpdate();
		}

		int index;
		Actor actor;
		for (index = 0; index < super.actors.size(); ++index) {
			(actor = (Actor) super.actors.get(index)).step();
			// Removal shifts later actors down by one, so index steps back to avoid skipping the
			// next actor.
			if (actor.removed) {
				super.actors.remove(actor);
				--index;
			}
		}

		// Unless start switches to phase 1 first, the wait ends after 80 updates and the buttons
		// come back.
		if (this.phase == 2) {
			++super.stateTimer;
			if (super.stateTimer >= 80) {
				this.phase = 0;
			}
		}

		++this.frame;
		if (this.phase == 0 || this.phase == 2) {
			// Frame wraps at 21, so idleFrames[frame] stays in bounds for the idle wheel.
			if (this.frame >= this.idleFrames.length) {
				this.frame = 0;
				return;
			}
		} else if (this.phase == 1) {
			// Each overlay grows 5 pixels per update from its own start frame and is then capped;
			// before its start frame the value is negative and draw skips it. At frame 20, for
			// example, beamLeft is 100 capped to 55, beamTop is 45 and beamRight is -10.
			this.beamLeft = this.frame * 5;
			if (this.beamLeft > 55) {
				this.beamLeft = 55;
			}

			this.beamTop = (this.frame - 11) * 5;
			if (this.beamTop > 55) {
				this.beamTop = 55;
			}

			this.beamRight = (this.frame - 22) * 5;
			if (this.beamRight > 55) {
				this.beamRight = 55;
			}

			this.beamBottom = (this.frame - 33) * 5;
			if (this.beamBottom > 55) {
				this.beamBottom = 55;
			}

			this.beamCenter = (this.frame - 44) * 5;
			if (this.beamCenter > 90) {
				this.beamCenter = 90;
			}

			this.beamInner = (this.frame - 59) * 5;
			if (this.beamInner > 63) {
				this.beamInner = 63;
			}

			this.beamCross = (this.frame - 72) * 5;
			if (this.beamCross > 64) {
				this.beamCross = 64;
			}

			this.sparkLeft = (this.frame - 85) * 5;
			if (this.sparkLeft > 32) {
				this.sparkLeft = 32;
			}

			this.sparkBottom = (this.frame - 91) * 5;
			if (this.sparkBottom > 32) {
				this.sparkBottom = 32;
			}

			this.sparkRight = (this.frame - 97) * 5;
			if (this.sparkRight > 32) {
				this.sparkRight = 32;
			}

			this.sparkTop = (this.frame - 103) * 5;
			if (this.sparkTop > 32) {
				this.sparkTop = 32;
			}

			// The run ends at frame 178, before draw can read past frames. Only three sizes are
			// zeroed here, and phase 0 draws no overlays. The target is then read again from slot
			// 7 under the same splitEnhance rule as in the constructor.
			if (this.frame >= this.frames.length) {
				this.frame = 0;
				this.beamLeft = 0;
				this.beamTop = 0;
				this.beamCenter = 0;
				this.phase = 0;
				MainItem item;
				if ((item = (MainItem) GameScreen2.game.equipment
						.get("7")) != null
						&& item.splitEnhance == 1) {
					this.target = item;
				}

				GameState.showMessage(this.message);
			}

			// Between frames 128 and 158, every fifth frame spawns effect 10 just below the
			// centre: frames 130, 135, 140, 145, 150 and 155, six in all.
			if (this.frame >= this.frames.length - 50
					&& this.frame <= this.frames.length - 20
					&& this.frame % 5 == 0) {
				this.spawnEffect((short) 10, 0, super.x + super.width / 2, super.y
						+ super.height / 2 + 5, super.x + super.width / 2,
						super.y + super.height / 2 + 5);
			}

			int effectVariant;
			// At frame 158 the roll type picks the finishing effects; GameState.variant 1 adds 2
			// to the effect-79 variant, so type 17 uses 3 instead of 1.
			if (this.frame == this.frames.length - 20) {
				if (this.rollType == 16) {
					effectVariant = 0;
					if (GameState.variant == 1) {
						effectVariant = 2;
					}

					this.spawnEffect((short) 79, effectVariant, super.x + super.width / 2,
							super.y + super.height / 2 + this.offsetY, super.x + super.width / 2,
							super.y + super.height / 2 + this.offsetY);
					this.spawnEffect((short) 76, 0, super.x + super.width / 2, super.y
							+ super.height / 2 + this.offsetY,
							super.x + super.width / 2, super.y + super.height / 2 + this.offsetY);
					this.spawnEffect((short) 53, 0, super.x + super.width / 2, super.y
							+ super.height / 2 + this.offsetY,
							super.x + super.width / 2, super.y + super.height / 2 + this.offsetY);
				} else if (this.rollType == 17) {
					effectVariant = 1;
					if (GameState.variant == 1) {
						effectVariant = 3;
					}

					this.spawnEffect((short) 79, effectVariant, super.x + super.width / 2,
							super.y + super.height / 2 + this.offsetY, super.x + super.width / 2,
							super.y + super.height / 2 + this.offsetY);
					this.spawnEffect((short) 77, 0, super.x + super.width / 2, super.y
							+ super.height / 2 + this.offsetY,
							super.x + super.width / 2, super.y + super.height / 2 + this.offsetY);
				}
			}
		}

	}

	@Override
	public final void updateButtons() {
		// Input is polled only while idle, so the buttons do nothing during the wait and the
		// animation.
		if (this.phase == 0 && super.buttons != null) {
			for (int index = 0; index < super.buttons.size(); ++index) {
				final Button button;
				(button = (Button) super.buttons.get(index)).updateInput();
			}
		}

	}

	@Override
	public final void finish() {
		// Skills are refreshed on finish only when the dialog is idle.
		if (this.phase == 0) {
			super.refreshSkills();
		}

	}

	/**
	 * Only types 16 and 17 restart the animation and set rollType, which later picks the finishing
	 * effects; any other type just stores the text and leaves the phase as it is. The spin
	 * button's hover and state are cleared in every case.
	 */
	public final void start(final byte type, final String text) {
		if (type == 16 || type == 17) {
			this.frame = 0;
			this.beamLeft = 0;
			this.beamTop = 0;
			this.beamCenter = 0;
			this.phase = 1;
			this.rollType = type;
		}

		this.message = text;
		if (this.spinButton != null) {
			this.spinButton.hovered = false;
			this.spinButton.state = 0;
		}

	}

	public static void cinitclone() {
	}

	/**
	 * Drops the static instance reference.
	 */
	public static void clears() {
		instance = null;
	}
}
