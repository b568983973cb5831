/*
 * Runs a modal spin screen: an idle wheel animation, a spin request to the server, and a timed
 * reveal once the result arrives. onButton sends the request and enters the waiting phase. start,
 * called with type 16 or 17, begins the reveal, and update advances a shared frame counter that
 * paint uses to pick sprite rows and size the reveal bars. When the reveal finishes, the stored
 * message goes to the status line and the partner item is read again. Buttons are drawn, hovered
 * and refreshed only in the idle phase.
 */
package game3;

public final class SpinPanel extends Account {
	public static SpinPanel instance;
	/**
	 * Message passed to start, shown through GameState3.setStatus when the reveal ends.
	 */
	private String text = "";
	/**
	 * Item stored under key "7" in the game's itemMap, kept only when its ready flag is 1; paint
	 * prints its plusLevel and value.
	 */
	private Item partner;
	private int offsetY = 10;
	private ButtonWidget button;
	/**
	 * Sprite row for each idle frame: 7 frames each of rows 0, 1 and 2, so the idle loop repeats
	 * every 21 updates.
	 */
	private int[] counts = new int[] { 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2 };
	/**
	 * Sprite row for each reveal frame; its length decides when the reveal ends and when the spark
	 * and result effects fire.
	 */
	private int[] frames = new int[] { 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2,
			0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2,
			0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2,
			1, 1, 1, 1, 1, 2, 2, 2, 2, 0, 0, 0, 0, 1, 1, 1, 2, 2, 2, 0, 0, 1, 1, 2, 2, 0,
			1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0,
			1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0,
			0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2 };
	// 0: idle, 1: spinning, 2: waiting for the spin result
	private int phase = 0;
	private int frame = 0;
	/**
	 * Reveal bar sizes in pixels; update recomputes each one from frame while spinning, and a bar
	 * stays hidden until its value turns positive.
	 */
	private int barA = 0;
	private int barB = 0;
	private int barC = 0;
	private int barD = 0;
	private int barE = 0;
	private int barF = 0;
	private int barG = 0;
	private int barH = 0;
	private int barI = 0;
	private int barJ = 0;
	private int barK = 0;

	static {
		Static.regClass(59);
		cinitclone();
	}

	/**
	 * Centers a 150-pixel-wide panel on screen. Non-compact layouts make the panel 30 pixels
	 * shorter and move the wheel 12 pixels lower, with offsetY 22 instead of 10. Only compact
	 * layouts place the buttons explicitly; other layouts wrap them and register them as
	 * alternates.
	 */
	public SpinPanel() {
		this.panelWidth = 150;
		super.panelHeight = 190 + GameState3.headerHeight;
		this.panelX = Screen.halfWidth - this.panelWidth / 2;
		this.panelY = Screen.halfHeight - super.panelHeight / 2 - 5;

		this.offsetY = 10;

		if (!GameState3.compact) {
			super.panelHeight -= 30;
			this.offsetY += 12;
		}

		this.children = new ObjectList();

		this.firstButton = new ButtonWidget(Strings.backLabel, (byte) 0, this);
		this.button = new ButtonWidget(Strings.spinLabel, (byte) 1, this);

		this.children.add(this.firstButton);
		this.children.add(this.button);

		if (GameState3.compact) {
			this.firstButton.setPositionAndText(
					this.panelX + this.panelWidth / 2 + 60,
					this.panelY + 20,
					Panel4.buttonStyle,
					""
			);

			this.button.setPositionAndText(
					this.panelX + this.panelWidth / 2,
					this.panelY + super.panelHeight - GameState3.headerHeight + 5,
					Panel4.labelStyle,
					""
			);

			this.defaultButton = this.firstButton;
			this.mainButton = this.button;
		} else {
			this.firstButton = Widget.wrapButton(this.firstButton, (byte) 2);
			this.button = Widget.wrapButton(this.button, (byte) 0);

			this.alternateFirst = this.firstButton;
			this.alternateSecond = this.button;
		}

		Item partner;
		if ((partner = (Item) ((Actor) World.game).itemMap.get("7")) != null && partner.ready == 1) {
			this.partner = partner;
		}
	}

	public final void onButton(int buttonId, int extra) {
		switch (buttonId) {
		case 0:
			// Back goes to the parent's own parent when a parent exists, otherwise to the main
			// screen.
			if (this.parentScreen != null) {
				this.parentScreen.openFrom(this.parentScreen.parentScreen);
			} else {
				GameState3.mainScreen.open();
			}

			return;
		case 1:
			// The spin request goes out and the panel waits in phase 2; if start does not arrive
			// within 80 updates, update returns to idle.
			Network.getInstance().send((byte) 15, (short) -1, (byte) 0);
			this.phase = 2;
			this.ticks = 0;
			return;
		default:
		}
	}

	public final void paint(Graphics2 g) {
		if (this.parentScreen != null) {
			this.parentScreen.draw(g);
		}

		GameState3.drawHud(g);
		StatusBar.draw(g, Screen.halfWidth - 160, 3 + World.topOffset);
		this.drawPanel(g, Screen.halfWidth - this.panelWidth / 2, this.panelY, this.panelWidth, super.panelHeight,
				Widget.panelColor);
		Graphics2 gfx = g;
		SpinPanel panel = this;
		if (this.partner != null) {
			Fonts.regular.drawText(gfx,
					Strings.coinsLabel + ": +" + panel.partner.plusLevel, panel.panelX + 10,
					panel.panelY + 33, (byte) 0);
			Fonts.regular.drawText(gfx, Strings.valueLabel + panel.partner.value, panel.panelX + 10,
					panel.panelY + 33 + GameState3.lineHeight, (byte) 0);
		}

		// The sprite images load lazily on the first paint.
		if (Widget.spinFrames == null) {
			Widget.load();
		}

		// Layers are drawn back to front: image 7 above the wheel, image 0 as the wheel base, the
		// animated row, then image 5 on top.
		g.drawImage(Widget.spinFrames[7], this.panelX + this.panelWidth / 2, this.panelY + 20, 3);
		g.drawImage(Widget.spinFrames[0], this.panelX + this.panelWidth / 2, this.panelY + super.panelHeight / 2 + this.offsetY, 3);
		if (this.phase == 0 || this.phase == 2) {
			// Rows of image 6 are 50 pixels tall, so a counts value of 2 reads from y 100.
			g.drawRegion(Widget.spinFrames[6], 0, 50 * this.counts[this.frame], 48, 50, 0, this.panelX + this.panelWidth / 2, this.panelY + super.panelHeight / 2 + this.offsetY, 3);
		} else if (this.phase == 1) {
			// From reveal frame 115 on, the bars are skipped on every third animation tick, which
			// makes them blink.
			if (this.frame < 115 || GameState3.animTick % 3 != 0) {
				if (this.barA > 0) {
					// Bars A to D uncover the four 55-pixel quarters of image 1 in turn, each one
					// growing out of its own corner.
					g.drawRegion(Widget.spinFrames[1], 0, 55 - this.barA, this.barA, this.barA, 0, this.panelX + this.panelWidth / 2 - 55, this.panelY + super.panelHeight / 2 + this.offsetY - this.barA, 0);
				}

				if (this.barB > 0) {
					g.drawRegion(Widget.spinFrames[1], 55, 0, this.barB, this.barB, 0, this.panelX + this.panelWidth / 2, this.panelY + super.panelHeight / 2 + this.offsetY - 55, 0);
				}

				if (this.barC > 0) {
					g.drawRegion(Widget.spinFrames[1], 110 - this.barC, 55, this.barC, this.barC, 0, this.panelX + this.panelWidth / 2 + 55 - this.barC, this.panelY + super.panelHeight / 2 + this.offsetY, 0);
				}

				if (this.barD > 0) {
					g.drawRegion(Widget.spinFrames[1], 55 - this.barD, 110 - this.barD, this.barD, this.barD, 0, this.panelX + this.panelWidth / 2 - this.barD, this.panelY + super.panelHeight / 2 + this.offsetY + 55 - this.barD, 0);
				}

				if (this.barE > 0) {
					g.drawRegion(Widget.spinFrames[2], 0, 0, 90, this.barE, 0, this.panelX + this.panelWidth / 2 - 45, this.panelY + super.panelHeight / 2 + this.offsetY - 45, 0);
				}

				if (this.barF > 0) {
					g.drawRegion(Widget.spinFrames[3], 0, 0, this.barF, this.barF, 0, this.panelX + this.panelWidth / 2 - 32, this.panelY + super.panelHeight / 2 + this.offsetY - 32, 0);
				}

				if (this.barG > 0) {
					g.drawRegion(Widget.spinFrames[3], 62, 0, 2, this.barG, 0, this.panelX + this.panelWidth / 2 + 32 - 2, this.panelY + super.panelHeight / 2 + this.offsetY - 32, 0);
					g.drawRegion(Widget.spinFrames[3], 0, 62, this.barG, 2, 0, this.panelX + this.panelWidth / 2 - 32, this.panelY + super.panelHeight / 2 + this.offsetY + 32 - 2, 0);
				}

				if (this.barH > 0) {
					g.drawRegion(Widget.spinFrames[4], 32 - this.barH, 0, this.barH, this.barH, 0, this.panelX + this.panelWidth / 2 - this.barH, this.panelY + super.panelHeight / 2 + this.offsetY - 32, 0);
				}

				if (this.barI > 0) {
					g.drawRegion(Widget.spinFrames[4], 0, 32, this.barI, this.barI, 0, this.panelX + this.panelWidth / 2 - 32, this.panelY + super.panelHeight / 2 + this.offsetY, 0);
				}

				if (this.barJ > 0) {
					g.drawRegion(Widget.spinFrames[4], 32, 64 - this.barJ, this.barJ, this.barJ, 0, this.panelX + this.panelWidth / 2, this.panelY + super.panelHeight / 2 + this.offsetY + 32 - this.barJ, 0);
				}

				if (this.barK > 0) {
					g.drawRegion(Widget.spinFrames[4], 64 - this.barK, 32 - this.barK, this.barK, this.barK, 0, this.panelX + this.panelWidth / 2 + 32 - this.barK, this.panelY + super.panelHeight / 2 + this.offsetY - this.barK, 0);
				}
			}

			g.drawRegion(Widget.spinFrames[6], 0, 50 * this.frames[this.frame], 48, 50, 0, this.panelX + this.panelWidth / 2, this.panelY + super.panelHeight / 2 + this.offsetY, 3);
		}

		g.drawImage(Widget.spinFrames[5], this.panelX + this.panelWidth / 2, this.panelY + super.panelHeight / 2 + this.offsetY, 3);
		GameState3.drawHud(g);

		for (int spriteIndex = 0; spriteIndex < super.sprites.size(); spriteIndex++) {
			Actor3 sprite;
			if ((sprite = (Actor3) super.sprites.get(spriteIndex)).spriteId != -1) {
				sprite.draw(g);
				sprite.drawAt(g, 0, 0);
			}
		}

		// Buttons are hidden while spinning or waiting, which matches the phase checks in
		// tickButtons and refresh.
		if (this.phase == 0 && this.children != null) {
			for (int childIndex = 0; childIndex < this.children.size(); childIndex++) {
				ButtonWidget child;
				(child = (ButtonWidget) this.children.get(childIndex)).draw(g, child.x, child.y);
			}
		}
	}

	public final void update() {
		if (this.parentScreen != null) {
			this.parentScreen.update();
		}

		// Finished sprites are removed during the scan; stepping the index back keeps the next
		// sprite from being skipped.
		for (int spriteIndex = 0; spriteIndex < super.sprites.size(); spriteIndex++) {
			Actor3 sprite;
			(sprite = (Actor3) super.sprites.get(spriteIndex)).update();
			if (sprite.removable) {
				super.sprites.remove(sprite);
				spriteIndex--;
			}
		}

		if (this.phase == 2) {
			++this.ticks;
			if (this.ticks >= 80) {
				this.phase = 0;
			}
		}

		++this.frame;
		if (this.phase == 0 || this.phase == 2) {
			// In the idle and waiting phases the frame wraps at the counts length of 21.
			if (this.frame >= this.counts.length) {
				this.frame = 0;
				return;
			}
		} else if (this.phase == 1) {
			// Each bar grows 5 pixels per update from its own start frame and is clamped to its
			// size; before that start frame it is negative and not drawn. For example, at frame 13
			// barA is 55 (clamped from 65), barB is 10 and barC is -45.
			this.barA = this.frame * 5;
			if (this.barA > 55) {
				this.barA = 55;
			}

			this.barB = (this.frame - 11) * 5;
			if (this.barB > 55) {
				this.barB = 55;
			}

			this.barC = (this.frame - 22) * 5;
			if (this.barC > 55) {
				this.barC = 55;
			}

			this.barD = (this.frame - 33) * 5;
			if (this.barD > 55) {
				this.barD = 55;
			}

			this.barE = (this.frame - 44) * 5;
			if (this.barE > 90) {
				this.barE = 90;
			}

			this.barF = (this.frame - 59) * 5;
			if (this.barF > 63) {
				this.barF = 63;
			}

			this.barG = (this.frame - 72) * 5;
			if (this.barG > 64) {
				this.barG = 64;
			}

			this.barH = (this.frame - 85) * 5;
			if (this.barH > 32) {
				this.barH = 32;
			}

			this.barI = (this.frame - 91) * 5;
			if (this.barI > 32) {
				this.barI = 32;
			}

			this.barJ = (this.frame - 97) * 5;
			if (this.barJ > 32) {
				this.barJ = 32;
			}

			this.barK = (this.frame - 103) * 5;
			if (this.barK > 32) {
				this.barK = 32;
			}

			// At the end of the reveal the panel goes idle, reads the partner item again and shows
			// the stored message.
			if (this.frame >= this.frames.length) {
				this.frame = 0;
				this.barA = 0;
				this.barB = 0;
				this.barE = 0;
				this.phase = 0;
				Item item;
				if ((item = (Item) ((Actor) World.game).itemMap.get("7")) != null && item.ready == 1) {
					this.partner = item;
				}

				GameState3.setStatus(this.text);
			}

			// From 50 frames before the end until 20 frames before it, effect 10 is spawned at the
			// wheel center on every frame divisible by 5.
			if (this.frame >= this.frames.length - 50 && this.frame <= this.frames.length - 20 && this.frame % 5 == 0) {
				this.spawnEffect((short) 10, 0, this.panelX + this.panelWidth / 2, this.panelY + super.panelHeight / 2 + 5, this.panelX + this.panelWidth / 2, this.panelY + super.panelHeight / 2 + 5);
			}

			// Twenty frames before the end the result effects play. Type 16 uses effect 79 with
			// variant 0 plus effects 76 and 53; type 17 uses effect 79 with variant 1 plus effect
			// 77. rewardMode 1 adds 2 to the variant.
			if (this.frame == this.frames.length - 20) {
				if (this.spinType == 16) {
					int variant = 0;
					if (GameState3.rewardMode == 1) {
						variant = 2;
					}

					this.spawnEffect((short) 79, variant, this.panelX + this.panelWidth / 2, this.panelY + super.panelHeight / 2 + this.offsetY, this.panelX + this.panelWidth / 2, this.panelY + super.panelHeight / 2 + this.offsetY);
					this.spawnEffect((short) 76, 0, this.panelX + this.panelWidth / 2, this.panelY + super.panelHeight / 2 + this.offsetY, this.panelX + this.panelWidth / 2, this.panelY + super.panelHeight / 2 + this.offsetY);
					this.spawnEffect((short) 53, 0, this.panelX + this.panelWidth / 2, this.panelY + super.panelHeight / 2 + this.offsetY, this.panelX + this.panelWidth / 2, this.panelY + super.panelHeight / 2 + this.offsetY);
				} else if (this.spinType == 17) {
					int variant = 1;
					if (GameState3.rewardMode == 1) {
						variant = 3;
					}

					this.spawnEffect((short) 79, variant, this.panelX + this.panelWidth / 2, this.panelY + super.panelHeight / 2 + this.offsetY, this.panelX + this.panelWidth / 2, this.panelY + super.panelHeight / 2 + this.offsetY);
					this.spawnEffect((short) 77, 0, this.panelX + this.panelWidth / 2, this.panelY + super.panelHeight / 2 + this.offsetY, this.panelX + this.panelWidth / 2, this.panelY + super.panelHeight / 2 + this.offsetY);
				}
			}

		}
	}

	/**
	 * Hover updates run only while idle, so the buttons ignore the pointer during a spin.
	 */
	public final void tickButtons() {
		if (this.phase == 0 && this.children != null) {
			for (int childIndex = 0; childIndex < this.children.size(); childIndex++) {
				ButtonWidget child;
				(child = (ButtonWidget) this.children.get(childIndex)).updateHover();
			}
		}

	}

	/**
	 * The base refresh runs only while idle.
	 */
	public final void refresh() {
		if (this.phase == 0) {
			super.refreshBase();
		}

	}

	/**
	 * Only types 16 and 17 reset the frame counter and enter the reveal. Every type stores msg,
	 * and the spin button's hover flag and state are cleared either way.
	 */
	public final void start(byte type, String msg) {
		if (type == 16 || type == 17) {
			this.frame = 0;
			this.barA = 0;
			this.barB = 0;
			this.barE = 0;
			this.phase = 1;
			this.spinType = type;
		}

		this.text = msg;
		if (this.button != null) {
			this.button.hovered = false;
			this.button.state = 0;
		}
	}

	public static void cinitclone() {
	}

	public static void clears() {
		instance = null;
	}
}
