/*
 * Runs a modal dialog that shows the equipped slot-7 item and plays a staged fill animation once a
 * result arrives. phase drives everything: 0 is idle with buttons and keys active, 2 waits 80
 * ticks after the request sent by button 1, and 1 plays the spin started by open() with result
 * code 16 or 17. updateAnimation advances the shared frame counter and derives the panel sizes
 * from it, and paint reads those sizes and the frame tables to draw. When the spin ends, the
 * dialog returns to phase 0, reloads the slot-7 item and shows the stored status text.
 */
package game4;

public final class SlotMachineWindow extends DialogScreen {
	
	public static SlotMachineWindow instance;
	/**
	 * Per-frame row index into the sheet in slotImages[6]: each value picks a 50 px high row, and
	 * the table length sets the idle loop at 21 frames.
	 */
	private int[] idleFrames;
	/**
	 * The same kind of row table for phase 1; its length of 178 sets the spin duration, and its
	 * offsets from the end time the effects.
	 */
	private int[] spinFrames;
	/**
	 * 0 = idle, 1 = spinning, 2 = waiting after a request; buttons and keys respond only in phase
	 * 0.
	 */
	private int phase;
	private int frame;
	/**
	 * These sizes grow by 5 px per frame from staggered start frames and are capped; paint skips
	 * any value that is not positive.
	 */
	private int leftPanelLen;
	private int topPanelLen;
	private int rightPanelLen;
	private int bottomPanelLen;
	private int cornerLen;
	private int centerLen;
	private int edgeLen;
	private int diagA;
	private int diagB;
	private int diagC;
	private int diagD;
	private Button cancel;
	private String statusText;
	private int offsetY;
	/**
	 * Set only when slot "7" holds an item with displayMode 1; otherwise the stat lines are not
	 * drawn.
	 */
	private Item equippedItem;

	static {
		Static.regClass(59);
		cinitclone();
	}
	
	public SlotMachineWindow() {
		this.statusText = "";
		this.offsetY = 0;
		// Frames 0–6 show row 0, frames 7–13 row 1 and frames 14–20 row 2.
		final int[] idleFrames = new int[21];
		idleFrames[7] = 1;
		idleFrames[8] = 1;
		idleFrames[9] = 1;
		idleFrames[10] = 1;
		idleFrames[11] = 1;
		idleFrames[12] = 1;
		idleFrames[13] = 1;
		idleFrames[14] = 2;
		idleFrames[15] = 2;
		idleFrames[16] = 2;
		idleFrames[17] = 2;
		idleFrames[18] = 2;
		idleFrames[19] = 2;
		idleFrames[20] = 2;
		this.idleFrames = idleFrames;
		// Unset entries stay 0; the row changes in 7-frame blocks, then speeds up to 1–2-frame
		// steps from frame 76 to 156, then slows to 7-frame blocks again at the end.
		final int[] spinFrames = new int[178];
		spinFrames[7] = 1;
		spinFrames[8] = 1;
		spinFrames[9] = 1;
		spinFrames[10] = 1;
		spinFrames[11] = 1;
		spinFrames[12] = 1;
		spinFrames[13] = 1;
		spinFrames[14] = 2;
		spinFrames[15] = 2;
		spinFrames[16] = 2;
		spinFrames[17] = 2;
		spinFrames[18] = 2;
		spinFrames[19] = 2;
		spinFrames[20] = 2;
		spinFrames[28] = 1;
		spinFrames[29] = 1;
		spinFrames[30] = 1;
		spinFrames[31] = 1;
		spinFrames[32] = 1;
		spinFrames[33] = 1;
		spinFrames[34] = 1;
		spinFrames[35] = 2;
		spinFrames[36] = 2;
		spinFrames[37] = 2;
		spinFrames[38] = 2;
		spinFrames[39] = 2;
		spinFrames[40] = 2;
		spinFrames[41] = 2;
		spinFrames[49] = 1;
		spinFrames[50] = 1;
		spinFrames[51] = 1;
		spinFrames[52] = 1;
		spinFrames[53] = 1;
		spinFrames[54] = 1;
		spinFrames[55] = 1;
		spinFrames[56] = 2;
		spinFrames[57] = 2;
		spinFrames[58] = 2;
		spinFrames[59] = 2;
		spinFrames[60] = 2;
		spinFrames[61] = 2;
		spinFrames[62] = 2;
		spinFrames[63] = 1;
		spinFrames[64] = 1;
		spinFrames[65] = 1;
		spinFrames[66] = 1;
		spinFrames[67] = 1;
		spinFrames[68] = 2;
		spinFrames[69] = 2;
		spinFrames[70] = 2;
		spinFrames[71] = 2;
		spinFrames[76] = 1;
		spinFrames[77] = 1;
		spinFrames[78] = 1;
		spinFrames[79] = 2;
		spinFrames[80] = 2;
		spinFrames[81] = 2;
		spinFrames[84] = 1;
		spinFrames[85] = 1;
		spinFrames[86] = 2;
		spinFrames[87] = 2;
		spinFrames[89] = 1;
		spinFrames[90] = 2;
		spinFrames[92] = 1;
		spinFrames[93] = 2;
		spinFrames[95] = 1;
		spinFrames[96] = 2;
		spinFrames[98] = 1;
		spinFrames[99] = 2;
		spinFrames[101] = 1;
		spinFrames[102] = 2;
		spinFrames[104] = 1;
		spinFrames[105] = 2;
		spinFrames[107] = 1;
		spinFrames[108] = 2;
		spinFrames[110] = 1;
		spinFrames[111] = 2;
		spinFrames[113] = 1;
		spinFrames[114] = 2;
		spinFrames[116] = 1;
		spinFrames[117] = 2;
		spinFrames[119] = 1;
		spinFrames[120] = 2;
		spinFrames[122] = 1;
		spinFrames[123] = 2;
		spinFrames[125] = 1;
		spinFrames[126] = 2;
		spinFrames[128] = 1;
		spinFrames[129] = 2;
		spinFrames[131] = 1;
		spinFrames[132] = 2;
		spinFrames[134] = 1;
		spinFrames[135] = 2;
		spinFrames[137] = 1;
		spinFrames[138] = 2;
		spinFrames[140] = 1;
		spinFrames[141] = 2;
		spinFrames[143] = 1;
		spinFrames[144] = 2;
		spinFrames[146] = 1;
		spinFrames[147] = 2;
		spinFrames[149] = 1;
		spinFrames[150] = 2;
		spinFrames[152] = 1;
		spinFrames[153] = 2;
		spinFrames[155] = 1;
		spinFrames[156] = 2;
		spinFrames[164] = 1;
		spinFrames[165] = 1;
		spinFrames[166] = 1;
		spinFrames[167] = 1;
		spinFrames[168] = 1;
		spinFrames[169] = 1;
		spinFrames[170] = 1;
		spinFrames[171] = 2;
		spinFrames[172] = 2;
		spinFrames[173] = 2;
		spinFrames[174] = 2;
		spinFrames[175] = 2;
		spinFrames[176] = 2;
		spinFrames[177] = 2;
		this.spinFrames = spinFrames;
		this.phase = 0;
		this.frame = 0;
		this.leftPanelLen = 0;
		this.topPanelLen = 0;
		this.rightPanelLen = 0;
		this.bottomPanelLen = 0;
		this.cornerLen = 0;
		this.centerLen = 0;
		this.edgeLen = 0;
		this.diagA = 0;
		this.diagB = 0;
		this.diagC = 0;
		this.diagD = 0;
		this.width = 150;
		// The dialog is centred on the canvas, 5 px above centre; without a touch screen it is 30
		// px shorter and the reel drops to offsetY 22.
		this.height = 190 + GameState.barHeight;
		this.x = GameCanvas.halfWidth - this.width / 2;
		this.y = GameCanvas.halfHeight - this.height / 2 - 5;
		this.offsetY = 10;
		if (!GameState.touchScreen) {
			this.height -= 30;
			this.offsetY += 12;
		}
		this.buttons = new ObjectList();
		this.okButton = new Button(Strings.okLabel, 0, this);
		this.cancel = new Button(Strings.cancelLabel, 1, this);
		this.buttons.add(this.okButton);
		this.buttons.add(this.cancel);
		// Touch screens place both buttons on the panel; otherwise they become soft keys 2 and 0,
		// and the references are replaced by the returned objects.
		if (GameState.touchScreen) {
			this.okButton.place(this.x + this.width / 2 + 60, this.y + 20, ButtonSkin.corner, "");
			this.cancel.place(this.x + this.width / 2, this.y + this.height - GameState.barHeight + 5, ButtonSkin.bottom, "");
			this.selectedButton = this.okButton;
			this.bottomButton = this.cancel;
		}
		else {
			this.okButton = Widget.toSoftKey(this.okButton, 2);
			this.cancel = Widget.toSoftKey(this.cancel, 0);
			this.defaultButton = this.okButton;
			this.focusButton = this.cancel;
		}
		Item item;
		if ((item = (Item) ((PlayerCharacter) GameScreen.mainPlayer).items.get("7")) != null && item.displayMode == 1) {
			this.equippedItem = item;
		}
	}
	
	/**
	 * Id 0 is the button built with okLabel and closes the dialog, either through the parent or
	 * the screen manager; id 1, the cancel button, sends message 15 and starts the 80-tick wait of
	 * phase 2.
	 */
	public final void handleButton(final int n, final int n2) {
		switch (n) {
		
		case 0: {
			if (this.parent != null) {
				this.parent.openFrom(this.parent.parent);
			}
			else {
				GameState.screenManager.back();
			}
			break;
		}
		case 1: {
			Network.getInstance().send((byte)15, (short)(-1), (byte)0);
			this.phase = 2;
			this.tick = 0;
			break;
		}
		}
		
	}
	
	public final void paint(final ScreenGraphics g) {
		if (this.parent != null) {
			// The parent screen is painted first so the dialog sits on top of it.
			this.parent.paint(g);
		}
		GameState.drawOverlay(g);
		ChatManager.draw(g, GameCanvas.halfWidth - 160, 3 + GameScreen.headerHeight);
		drawPanel(g, GameCanvas.halfWidth - this.width / 2, this.y, this.width, this.height, Widget.panelStyle);
		
		ScreenGraphics graphics = g;
		SlotMachineWindow window = this;
		if (window.equippedItem != null) {
			Fonts.standard.drawString(graphics, new StringBuffer(String.valueOf(Strings.plusLabel)).append(": +").append(window.equippedItem.plusLevel).toString(), window.x + 10, window.y + 33, 0);
			Fonts.standard.drawString(graphics, new StringBuffer(String.valueOf(Strings.speedLabel)).append(window.equippedItem.spd).toString(), window.x + 10, window.y + 33 + GameState.lineHeight, 0);
		}
		
		// Slot images load on first paint, before any index into the array.
		if (Widget.slotImages == null) {
			Widget.loadSlotImages();
		}
		g.drawImage(Widget.slotImages[7], this.x + this.width / 2, this.y + 20, 3);
		g.drawImage(Widget.slotImages[0], this.x + this.width / 2, this.y + this.height / 2 + this.offsetY, 3);
		// Phases 0 and 2 draw the idle row; phase 1 draws the growing panels and then the spin row
		// (frame 14 gives row 2, source y 100).
		if (this.phase != 0 && this.phase != 2) {
			if (this.phase == 1) {
				// near the end of the spin the panels blink
				if (this.frame < 115 || GameState.frameCounter % 3 != 0) {
					// Each square grows from its own corner of the 110×110 image, with the crop
					// and destination offsets moving together, so a 20 px left panel shows source
					// (0,35) and sits 20 px above the centre line.
					if (this.leftPanelLen > 0) {
						g.drawRegion(Widget.slotImages[1], 0, 55 - this.leftPanelLen, this.leftPanelLen, this.leftPanelLen, 0, this.x + this.width / 2 - 55, this.y + this.height / 2 + this.offsetY - this.leftPanelLen, 0);
					}
					if (this.topPanelLen > 0) {
						g.drawRegion(Widget.slotImages[1], 55, 0, this.topPanelLen, this.topPanelLen, 0, this.x + this.width / 2, this.y + this.height / 2 + this.offsetY - 55, 0);
					}
					if (this.rightPanelLen > 0) {
						g.drawRegion(Widget.slotImages[1], 110 - this.rightPanelLen, 55, this.rightPanelLen, this.rightPanelLen, 0, this.x + this.width / 2 + 55 - this.rightPanelLen, this.y + this.height / 2 + this.offsetY, 0);
					}
					if (this.bottomPanelLen > 0) {
						g.drawRegion(Widget.slotImages[1], 55 - this.bottomPanelLen, 110 - this.bottomPanelLen, this.bottomPanelLen, this.bottomPanelLen, 0, this.x + this.width / 2 - this.bottomPanelLen, this.y + this.height / 2 + this.offsetY + 55 - this.bottomPanelLen, 0);
					}
					if (this.cornerLen > 0) {
						g.drawRegion(Widget.slotImages[2], 0, 0, 90, this.cornerLen, 0, this.x + this.width / 2 - 45, this.y + this.height / 2 + this.offsetY - 45, 0);
					}
					if (this.centerLen > 0) {
						g.drawRegion(Widget.slotImages[3], 0, 0, this.centerLen, this.centerLen, 0, this.x + this.width / 2 - 32, this.y + this.height / 2 + this.offsetY - 32, 0);
					}
					// Both 2 px strips share edgeLen: one grows down the right edge and the other
					// along the bottom edge.
					if (this.edgeLen > 0) {
						g.drawRegion(Widget.slotImages[3], 62, 0, 2, this.edgeLen, 0, this.x + this.width / 2 + 32 - 2, this.y + this.height / 2 + this.offsetY - 32, 0);
						g.drawRegion(Widget.slotImages[3], 0, 62, this.edgeLen, 2, 0, this.x + this.width / 2 - 32, this.y + this.height / 2 + this.offsetY + 32 - 2, 0);
					}
					if (this.diagA > 0) {
						g.drawRegion(Widget.slotImages[4], 32 - this.diagA, 0, this.diagA, this.diagA, 0, this.x + this.width / 2 - this.diagA, this.y + this.height / 2 + this.offsetY - 32, 0);
					}
					if (this.diagB > 0) {
						g.drawRegion(Widget.slotImages[4], 0, 32, this.diagB, this.diagB, 0, this.x + this.width / 2 - 32, this.y + this.height / 2 + this.offsetY, 0);
					}
					if (this.diagC > 0) {
						g.drawRegion(Widget.slotImages[4], 32, 64 - this.diagC, this.diagC, this.diagC, 0, this.x + this.width / 2, this.y + this.height / 2 + this.offsetY + 32 - this.diagC, 0);
					}
					if (this.diagD > 0) {
						g.drawRegion(Widget.slotImages[4], 64 - this.diagD, 32 - this.diagD, this.diagD, this.diagD, 0, this.x + this.width / 2 + 32 - this.diagD, this.y + this.height / 2 + this.offsetY - this.diagD, 0);
					}
				}
				g.drawRegion(Widget.slotImages[6], 0, 50 * this.spinFrames[this.frame], 48, 50, 0, this.x + this.width / 2, this.y + this.height / 2 + this.offsetY, 3);
			}
		}
		else {
			g.drawRegion(Widget.slotImages[6], 0, 50 * this.idleFrames[this.frame], 48, 50, 0, this.x + this.width / 2, this.y + this.height / 2 + this.offsetY, 3);
		}
		// slotImages[5] is drawn after the reel so it frames whatever row is showing.
		g.drawImage(Widget.slotImages[5], this.x + this.width / 2, this.y + this.height / 2 + this.offsetY, 3);
		GameState.drawOverlay(g);
		// Actors whose spriteId is -1 stay in the list but are not drawn.
		for (int i = 0; i < this.units.size(); ++i) {
			final Actor2 actor2;
			if ((actor2 = (Actor2)this.units.get(i)).spriteId != -1) {
				actor2.drawBase(g);
				actor2.draw(g, 0, 0);
			}
		}
		if (this.phase == 0 && this.buttons != null) {
			for (int j = 0; j < this.buttons.size(); ++j) {
				final Button button;
				(button = (Button)this.buttons.get(j)).draw(g, button.posX, button.posY);
			}
		}
	}
	
	public final void updateAnimation() {
		if (this.parent != null) {
			this.parent.updateAnimation();
		}
		// Finished actors are removed during the loop, and i is stepped back so the next actor is
		// not skipped.
		for (int i = 0; i < this.units.size(); ++i) {
			final Actor2 actor2;
			(actor2 = (Actor2)this.units.get(i)).update();
			if (actor2.finished) {
				this.units.remove(actor2);
				--i;
			}
		}
		// Phase 2 ends after 80 ticks even if no result has arrived; tick is reset only when
		// button 1 is pressed.
		if (this.phase == 2) {
			++this.tick;
			if (this.tick >= 80) {
				this.phase = 0;
			}
		}
		++this.frame;
		// In phases 0 and 2, frame wraps at 21, so frame is always a valid idleFrames index here.
		if (this.phase == 0 || this.phase == 2) {
			if (this.frame >= this.idleFrames.length) {
				this.frame = 0;
				return;
			}
		}
		else if (this.phase == 1) {
			// Start frames are 0, 11, 22, 33, 44, 59, 72, 85, 91, 97 and 103; at frame 20, left is
			// 55 (capped from 100), top is 45 and right is -10, so right is not yet drawn.
			this.leftPanelLen = this.frame * 5;
			if (this.leftPanelLen > 55) {
				this.leftPanelLen = 55;
			}
			this.topPanelLen = (this.frame - 11) * 5;
			if (this.topPanelLen > 55) {
				this.topPanelLen = 55;
			}
			this.rightPanelLen = (this.frame - 22) * 5;
			if (this.rightPanelLen > 55) {
				this.rightPanelLen = 55;
			}
			this.bottomPanelLen = (this.frame - 33) * 5;
			if (this.bottomPanelLen > 55) {
				this.bottomPanelLen = 55;
			}
			this.cornerLen = (this.frame - 44) * 5;
			if (this.cornerLen > 90) {
				this.cornerLen = 90;
			}
			this.centerLen = (this.frame - 59) * 5;
			if (this.centerLen > 63) {
				this.centerLen = 63;
			}
			this.edgeLen = (this.frame - 72) * 5;
			if (this.edgeLen > 64) {
				this.edgeLen = 64;
			}
			this.diagA = (this.frame - 85) * 5;
			if (this.diagA > 32) {
				this.diagA = 32;
			}
			this.diagB = (this.frame - 91) * 5;
			if (this.diagB > 32) {
				this.diagB = 32;
			}
			this.diagC = (this.frame - 97) * 5;
			if (this.diagC > 32) {
				this.diagC = 32;
			}
			this.diagD = (this.frame - 103) * 5;
			if (this.diagD > 32) {
				this.diagD = 32;
			}
			// At frame 178 the spin ends; only three sizes are cleared, because the rest are
			// recomputed from frame, and come out negative, when the next spin begins.
			if (this.frame >= this.spinFrames.length) {
				this.frame = 0;
				this.leftPanelLen = 0;
				this.topPanelLen = 0;
				this.cornerLen = 0;
				this.phase = 0;
				Item item;
				if ((item = (Item) ((PlayerCharacter) GameScreen.mainPlayer).items.get("7")) != null && item.displayMode == 1) {
					this.equippedItem = item;
				}
				GameState.showMessage(this.statusText);
			}
			// With length 178, effect 10 spawns every 5th frame from 130 to 155.
			if (this.frame >= this.spinFrames.length - 50 && this.frame <= this.spinFrames.length - 20 && this.frame % 5 == 0) {
				this.spawnEffect((short)10, 0, this.x + this.width / 2, this.y + this.height / 2 + 5, this.x + this.width / 2, this.y + this.height / 2 + 5);
			}
			// At frame 158 the finishing effects depend on resultCode: 16 and 17 pick different
			// effect sets, and effectVariant 1 shifts the variant of effect 79 by 2.
			if (this.frame == this.spinFrames.length - 20) {
				if (this.resultCode == 16) {
					int n = 0;
					if (GameState.effectVariant == 1) {
						n = 2;
					}
					this.spawnEffect((short)79, n, this.x + this.width / 2, this.y + this.height / 2 + this.offsetY, this.x + this.width / 2, this.y + this.height / 2 + this.offsetY);
					this.spawnEffect((short)76, 0, this.x + this.width / 2, this.y + this.height / 2 + this.offsetY, this.x + this.width / 2, this.y + this.height / 2 + this.offsetY);
					this.spawnEffect((short)53, 0, this.x + this.width / 2, this.y + this.height / 2 + this.offsetY, this.x + this.width / 2, this.y + this.height / 2 + this.offsetY);
					return;
				}
				if (this.resultCode == 17) {
					int n = 1;
					if (GameState.effectVariant == 1) {
						n = 3;
					}
					this.spawnEffect((short)79, n, this.x + this.width / 2, this.y + this.height / 2 + this.offsetY, this.x + this.width / 2, this.y + this.height / 2 + this.offsetY);
					this.spawnEffect((short)77, 0, this.x + this.width / 2, this.y + this.height / 2 + this.offsetY, this.x + this.width / 2, this.y + this.height / 2 + this.offsetY);
				}
			}
		}
	}
	
	/**
	 * Buttons update only while idle, so they cannot be pressed during a wait or a spin.
	 */
	public final void updateButtons() {
		if (this.phase == 0 && this.buttons != null) {
			for (int i = 0; i < this.buttons.size(); ++i) {
				final Button button;
				(button = (Button)this.buttons.get(i)).update();
			}
		}
	}
	
	/**
	 * Key input is handled only in phase 0.
	 */
	public final void updateIdle() {
		if (this.phase == 0) {
			super.handleKeys();
		}
	}
	
	/**
	 * Only codes 16 and 17 restart the spin from frame 0; the status text is stored for every
	 * code, but it is shown only when a spin ends.
	 */
	public final void open(final byte b, final String statusText) {
		if (b == 16 || b == 17) {
			this.frame = 0;
			this.leftPanelLen = 0;
			this.topPanelLen = 0;
			this.cornerLen = 0;
			this.phase = 1;
			super.resultCode = b;
		}
		this.statusText = statusText;
		// The cancel button's hover and press state are cleared so it does not stay highlighted
		// after the request.
		if (this.cancel != null) {
			this.cancel.hovered = false;
			this.cancel.state = 0;
		}
	}

	public static void cinitclone() {
	}
	
	public static void clears() {
		SlotMachineWindow.instance = null;
	}
}
