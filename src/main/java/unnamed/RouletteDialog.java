/*
 * Shows a centred roulette panel for the item in equipment slot "7" and plays its spin animation
 * as a three-phase state machine driven by update and drawn by draw. Phase 0 idles on a 21-tick
 * frame cycle, and it is the only phase that draws buttons, takes clicks or lets the dialog close.
 * Confirming sends a request and enters phase 2, which waits up to 80 ticks before falling back to
 * 0. Calling start with 16 or 17 enters phase 1, a 178-tick spin in which update derives the bar
 * sizes from tick and draw reveals image pieces of those sizes. When the spin ends, the text
 * passed to start is shown and the panel is idle again.
 */
package unnamed;

public final class RouletteDialog extends ToolBar
{
	private String		message;
	private Item target;
	private int iconOffset;
	private Button closeButton;

	/**
	 * Frame index for each idle tick: ticks 0–6 give 0, 7–13 give 1 and 14–20 give 2, so phases 0
	 * and 2 show each of three frames for 7 ticks. Its length sets where update wraps tick.
	 */
	private int weights[] = new int[21];
	/**
	 * Frame index for each spin tick; its length of 178 is the spin's duration, and update times
	 * the sparks and result effects relative to that length.
	 */
	private int weightTable[] = new int[178];

	public static RouletteDialog instance;
	/**
	 * 0 is idle with buttons active, 1 is the spin started by start, 2 is the wait after
	 * confirming.
	 */
	private int			phase;

	/**
	 * Frame counter for the current phase; it indexes weights or weightTable, so update keeps it
	 * below the length of whichever table the phase uses.
	 */
	private int			tick;

	/**
	 * Sizes of the spin's reveal pieces, recomputed from tick on every phase-1 update; each is
	 * zero or negative until its start tick, and draw skips those.
	 */
	private int			barA;

	private int			barB;

	private int			barC;

	private int			barD;

	private int			barE;

	private int			barF;

	private int			barG;

	private int			barH;

	private int			barI;

	private int			barJ;

	private int			barK;

	/**
	 * Lays out a panel 150 wide and 190 plus a button row high, centred horizontally and 5 pixels
	 * above the vertical centre, then builds the buttons and picks the target item.
	 */
	public RouletteDialog()
	{
		message = "";
		iconOffset = 0;
		weights[7] = 1;
		weights[8] = 1;
		weights[9] = 1;
		weights[10] = 1;
		weights[11] = 1;
		weights[12] = 1;
		weights[13] = 1;
		weights[14] = 2;
		weights[15] = 2;
		weights[16] = 2;
		weights[17] = 2;
		weights[18] = 2;
		weights[19] = 2;
		weights[20] = 2;
		// The spin table runs 7 ticks each of frames 0, 1 and 2 three times, then the runs shorten
		// (frame 1 for 5 ticks, 2 for 4, 0 for 4, 1 and 2 for 3, then 2 each), then frames change
		// on every tick through 156, and it ends with 7-tick runs again. Entries left unset are
		// frame 0.
		weightTable[7] = 1;
		weightTable[8] = 1;
		weightTable[9] = 1;
		weightTable[10] = 1;
		weightTable[11] = 1;
		weightTable[12] = 1;
		weightTable[13] = 1;
		weightTable[14] = 2;
		weightTable[15] = 2;
		weightTable[16] = 2;
		weightTable[17] = 2;
		weightTable[18] = 2;
		weightTable[19] = 2;
		weightTable[20] = 2;
		weightTable[28] = 1;
		weightTable[29] = 1;
		weightTable[30] = 1;
		weightTable[31] = 1;
		weightTable[32] = 1;
		weightTable[33] = 1;
		weightTable[34] = 1;
		weightTable[35] = 2;
		weightTable[36] = 2;
		weightTable[37] = 2;
		weightTable[38] = 2;
		weightTable[39] = 2;
		weightTable[40] = 2;
		weightTable[41] = 2;
		weightTable[49] = 1;
		weightTable[50] = 1;
		weightTable[51] = 1;
		weightTable[52] = 1;
		weightTable[53] = 1;
		weightTable[54] = 1;
		weightTable[55] = 1;
		weightTable[56] = 2;
		weightTable[57] = 2;
		weightTable[58] = 2;
		weightTable[59] = 2;
		weightTable[60] = 2;
		weightTable[61] = 2;
		weightTable[62] = 2;
		weightTable[63] = 1;
		weightTable[64] = 1;
		weightTable[65] = 1;
		weightTable[66] = 1;
		weightTable[67] = 1;
		weightTable[68] = 2;
		weightTable[69] = 2;
		weightTable[70] = 2;
		weightTable[71] = 2;
		weightTable[76] = 1;
		weightTable[77] = 1;
		weightTable[78] = 1;
		weightTable[79] = 2;
		weightTable[80] = 2;
		weightTable[81] = 2;
		weightTable[84] = 1;
		weightTable[85] = 1;
		weightTable[86] = 2;
		weightTable[87] = 2;
		weightTable[89] = 1;
		weightTable[90] = 2;
		weightTable[92] = 1;
		weightTable[93] = 2;
		weightTable[95] = 1;
		weightTable[96] = 2;
		weightTable[98] = 1;
		weightTable[99] = 2;
		weightTable[101] = 1;
		weightTable[102] = 2;
		weightTable[104] = 1;
		weightTable[105] = 2;
		weightTable[107] = 1;
		weightTable[108] = 2;
		weightTable[110] = 1;
		weightTable[111] = 2;
		weightTable[113] = 1;
		weightTable[114] = 2;
		weightTable[116] = 1;
		weightTable[117] = 2;
		weightTable[119] = 1;
		weightTable[120] = 2;
		weightTable[122] = 1;
		weightTable[123] = 2;
		weightTable[125] = 1;
		weightTable[126] = 2;
		weightTable[128] = 1;
		weightTable[129] = 2;
		weightTable[131] = 1;
		weightTable[132] = 2;
		weightTable[134] = 1;
		weightTable[135] = 2;
		weightTable[137] = 1;
		weightTable[138] = 2;
		weightTable[140] = 1;
		weightTable[141] = 2;
		weightTable[143] = 1;
		weightTable[144] = 2;
		weightTable[146] = 1;
		weightTable[147] = 2;
		weightTable[149] = 1;
		weightTable[150] = 2;
		weightTable[152] = 1;
		weightTable[153] = 2;
		weightTable[155] = 1;
		weightTable[156] = 2;
		weightTable[164] = 1;
		weightTable[165] = 1;
		weightTable[166] = 1;
		weightTable[167] = 1;
		weightTable[168] = 1;
		weightTable[169] = 1;
		weightTable[170] = 1;
		weightTable[171] = 2;
		weightTable[172] = 2;
		weightTable[173] = 2;
		weightTable[174] = 2;
		weightTable[175] = 2;
		weightTable[176] = 2;
		weightTable[177] = 2;
		phase = 0;
		tick = 0;
		barA = 0;
		barB = 0;
		barC = 0;
		barD = 0;
		barE = 0;
		barF = 0;
		barG = 0;
		barH = 0;
		barI = 0;
		barJ = 0;
		barK = 0;
		width = 150;
		height = 190 + Game.buttonHeight;
		x = GameCanvas.halfWidth - width / 2;
		y = GameCanvas.halfHeight - height / 2 - 5;
		iconOffset = 10;
		// Without touch the panel loses 30 pixels of height and the wheel moves 12 pixels lower,
		// giving iconOffset 22 instead of 10.
		if(!Game.touchScreen)
		{
			height -= 30;
			iconOffset += 12;
		}
		buttons = new ObjectList();
		// Button codes 0 and 1 are the cases handled in onButton.
		backButton = new Button(Strings.backText, 0, this);
		closeButton = new Button(Strings.confirmText, 1, this);
		buttons.add(backButton);
		buttons.add(closeButton);
		if(Game.touchScreen)
		{
			// Back sits 60 pixels right of centre near the top, confirm on the bottom button row.
			backButton.place(x + width / 2 + 60, y + 20, BaseScreen.smallButtonImage, "");
			closeButton.place(x + width / 2, y + height - Game.buttonHeight + 5, BaseScreen.largeButtonImage, "");
			topButton = backButton;
			bottomButton = closeButton;
		} else
		{
			// Without touch the two buttons become softkeys: back on the left, confirm on the
			// right.
			backButton = BaseHandler.toSoftkey(backButton, 2);
			closeButton = BaseHandler.toSoftkey(closeButton, 0);
			leftSoftkey = backButton;
			rightSoftkey = closeButton;
		}
		Item item;
		// Only an item in slot "7" with usesMod 1 becomes the target; otherwise target stays null
		// and draw shows no stats.
		if((item = (Item)((Actor) GameWorldScreen.player).equipment.get("7")) != null && item.usesMod == 1)
			target = item;
	}

	/**
	 * Code 0 returns to the screen below, or goes back through the navigator when none is set.
	 * Code 1 sends the request and enters phase 2 with timer reset. Other codes do nothing.
	 */
	public final void onButton(int code, int flag)
	{
		switch(code)
		{
			case 0:
				if(previousScreen != null)
				{
					previousScreen.enterFrom(previousScreen.previousScreen);
					return;
				} else
				{
					Game.navigator.back();
					return;
				}

			case 1:
				Requests.getInstance().send((byte)15, (short)-1, (byte)0);
				phase = 2;
				timer = 0;
				return;
		}
	}

	/**
	 * Draws from the bottom up: the screen underneath, the panel and target stats, the wheel
	 * layers, running effects, then the buttons in phase 0 only.
	 */
	public final void draw(ScreenGraphics c)
	{
		if(previousScreen != null)
			previousScreen.draw(c);
		Game.resetGraphics(c);
		Cursor.draw(c, GameCanvas.halfWidth - 160, 3 + GameWorldScreen.hudOffsetY);
		drawPanel(c, GameCanvas.halfWidth - width / 2, y, width, height, BaseHandler.panelStyle);
		ScreenGraphics c1 = c;
		RouletteDialog v = this;
		if(v.target != null)
		{
			Fonts.body.drawString(c1, (new StringBuffer(String.valueOf(Strings.plusLabel))).append(": +").append(v.target.plus).toString(), v.x + 10, v.y + 33, 0);
			Fonts.body.drawString(c1, (new StringBuffer(String.valueOf(Strings.effectLabel))).append(v.target.effectE).toString(), v.x + 10, v.y + 33 + Game.lineHeight, 0);
		}
		// Roulette images are loaded on the first draw that needs them.
		if(BaseHandler.rouletteImages == null)
			BaseHandler.loadRouletteImages();
		c.drawImage(BaseHandler.rouletteImages[7], x + width / 2, y + 20, 3);
		c.drawImage(BaseHandler.rouletteImages[0], x + width / 2, y + height / 2 + iconOffset, 3);
		if(phase == 0 || phase == 2)
		{
			// The frames of image 6 are 48x50 cells stacked vertically, so the table value times
			// 50 picks the source row.
			c.drawRegion(BaseHandler.rouletteImages[6], 0, 50 * weights[tick], 48, 50, 0, x + width / 2, y + height / 2 + iconOffset, 3);
		} else
		if(phase == 1)
		{
			// the segments blink during the final frames of the spin
			if(tick < 115 || Game.frameCounter % 3 != 0)
			{
				// Pieces are revealed in tick order: four 55-pixel squares of image 1, a 90-wide
				// strip of image 2 growing downward, a square of image 3 with its edges, then four
				// 32-pixel squares of image 4. Source and target offsets move with the size, so
				// each piece grows from a fixed corner.
				if(barA > 0)
					c.drawRegion(BaseHandler.rouletteImages[1], 0, 55 - barA, barA, barA, 0, x + width / 2 - 55, (y + height / 2 + iconOffset) - barA, 0);
				if(barB > 0)
					c.drawRegion(BaseHandler.rouletteImages[1], 55, 0, barB, barB, 0, x + width / 2, (y + height / 2 + iconOffset) - 55, 0);
				if(barC > 0)
					c.drawRegion(BaseHandler.rouletteImages[1], 110 - barC, 55, barC, barC, 0, (x + width / 2 + 55) - barC, y + height / 2 + iconOffset, 0);
				if(barD > 0)
					c.drawRegion(BaseHandler.rouletteImages[1], 55 - barD, 110 - barD, barD, barD, 0, x + width / 2 - barD, (y + height / 2 + iconOffset + 55) - barD, 0);
				if(barE > 0)
					c.drawRegion(BaseHandler.rouletteImages[2], 0, 0, 90, barE, 0, x + width / 2 - 45, (y + height / 2 + iconOffset) - 45, 0);
				if(barF > 0)
					c.drawRegion(BaseHandler.rouletteImages[3], 0, 0, barF, barF, 0, x + width / 2 - 32, (y + height / 2 + iconOffset) - 32, 0);
				if(barG > 0)
				{
					// Only the 2-pixel right column and bottom row of image 3's 64-pixel square
					// are drawn, each growing along its edge.
					c.drawRegion(BaseHandler.rouletteImages[3], 62, 0, 2, barG, 0, (x + width / 2 + 32) - 2, (y + height / 2 + iconOffset) - 32, 0);
					c.drawRegion(BaseHandler.rouletteImages[3], 0, 62, barG, 2, 0, x + width / 2 - 32, (y + height / 2 + iconOffset + 32) - 2, 0);
				}
				if(barH > 0)
					c.drawRegion(BaseHandler.rouletteImages[4], 32 - barH, 0, barH, barH, 0, x + width / 2 - barH, (y + height / 2 + iconOffset) - 32, 0);
				if(barI > 0)
					c.drawRegion(BaseHandler.rouletteImages[4], 0, 32, barI, barI, 0, x + width / 2 - 32, y + height / 2 + iconOffset, 0);
				if(barJ > 0)
					c.drawRegion(BaseHandler.rouletteImages[4], 32, 64 - barJ, barJ, barJ, 0, x + width / 2, (y + height / 2 + iconOffset + 32) - barJ, 0);
				if(barK > 0)
					c.drawRegion(BaseHandler.rouletteImages[4], 64 - barK, 32 - barK, barK, barK, 0, (x + width / 2 + 32) - barK, (y + height / 2 + iconOffset) - barK, 0);
			}
			c.drawRegion(BaseHandler.rouletteImages[6], 0, 50 * weightTable[tick], 48, 50, 0, x + width / 2, y + height / 2 + iconOffset, 3);
		}
		// Image 5 is drawn over the frame in every phase.
		c.drawImage(BaseHandler.rouletteImages[5], x + width / 2, y + height / 2 + iconOffset, 3);
		Game.resetGraphics(c);
		// Effects whose animationId is -1 stay in the list but are not drawn.
		for(int i = 0; i < super.effects.size(); i++)
		{
			Actor2 u1;
			if((u1 = (Actor2)super.effects.get(i)).animationId != -1)
			{
				u1.drawBehind(c);
				u1.draw(c, 0, 0);
			}
		}

		if(phase == 0 && buttons != null)
		{
			for(int j = 0; j < buttons.size(); j++)
			{
				Button c3;
				((Button)(c3 = (Button)buttons.get(j))).render(c, ((Button) (c3)).posX, ((Button)c3).posY);
			}

		}
	}

	/**
	 * Advances the screen below and the effects, then moves the phase state machine forward one
	 * tick.
	 */
	public final void update()
	{
		if(previousScreen != null)
			previousScreen.update();
		for(int i = 0; i < super.effects.size(); i++)
		{
			Actor2 u1;
			(u1 = (Actor2)super.effects.get(i)).update();
			if(u1.finished)
			{
				// Stepping i back after a removal keeps the next effect from being skipped.
				super.effects.remove(u1);
				i--;
			}
		}

		// Phase 2 returns to idle after 80 ticks unless start has already switched to phase 1.
		if(phase == 2)
		{
			timer++;
			if(timer >= 80)
				phase = 0;
		}
		tick++;
		if(phase == 0 || phase == 2)
		{
			// Wrapping at 21 keeps weights[tick] in range.
			if(tick >= weights.length)
				tick = 0;
		} else
		if(phase == 1)
		{
			// Each bar grows 5 per tick from its start tick and is capped at its piece size.
			// Starts are staggered so a piece begins as the previous one fills: barA reaches 55 at
			// tick 11, when barB starts, and barF is 60 at tick 71 and capped at 63 at tick 72,
			// when barG starts.
			barA = tick * 5;
			if(barA > 55)
				barA = 55;
			barB = (tick - 11) * 5;
			if(barB > 55)
				barB = 55;
			barC = (tick - 22) * 5;
			if(barC > 55)
				barC = 55;
			barD = (tick - 33) * 5;
			if(barD > 55)
				barD = 55;
			barE = (tick - 44) * 5;
			if(barE > 90)
				barE = 90;
			barF = (tick - 59) * 5;
			if(barF > 63)
				barF = 63;
			barG = (tick - 72) * 5;
			if(barG > 64)
				barG = 64;
			barH = (tick - 85) * 5;
			if(barH > 32)
				barH = 32;
			barI = (tick - 91) * 5;
			if(barI > 32)
				barI = 32;
			barJ = (tick - 97) * 5;
			if(barJ > 32)
				barJ = 32;
			barK = (tick - 103) * 5;
			if(barK > 32)
				barK = 32;
			// At tick 178 the spin ends. tick wraps so no table index runs past the end, the panel
			// goes idle, the target is re-read so its stats reflect the equipment after the spin,
			// and the text from start is shown.
			if(tick >= weightTable.length)
			{
				tick = 0;
				barA = 0;
				barB = 0;
				barE = 0;
				phase = 0;
				Item item;
				if((item = (Item)((Actor) GameWorldScreen.player).equipment.get("7")) != null && item.usesMod == 1)
					target = item;
				Game.showMessage(message);
			}
			// Between ticks 128 and 158, a spark effect is added on each tick divisible by 5, at
			// 130, 135 and so on up to 155: six sparks in all.
			if(tick >= weightTable.length - 50 && tick <= weightTable.length - 20 && tick % 5 == 0)
				addEffect((short)10, 0, x + width / 2, y + height / 2 + 5, x + width / 2, y + height / 2 + 5);
			// At tick 158 the result effects are added once, chosen by resultType from start. For
			// 16, effect 79 is added with variant 2 or 0, plus effects 76 and 53. For 17, effect
			// 79 is added with variant 3 or 1, plus effect 77. effectVariant 1 picks the higher
			// variant.
			if(tick == weightTable.length - 20)
				if(resultType == 16)
				{
					int k;
					if(Game.effectVariant == 1)
						k = 2;
					else
						k = 0;
					addEffect((short)79, k, x + width / 2, y + height / 2 + iconOffset, x + width / 2, y + height / 2 + iconOffset);
					addEffect((short)76, 0, x + width / 2, y + height / 2 + iconOffset, x + width / 2, y + height / 2 + iconOffset);
					addEffect((short)53, 0, x + width / 2, y + height / 2 + iconOffset, x + width / 2, y + height / 2 + iconOffset);
				} else
				if(resultType == 17)
				{
					int l1;
					if(Game.effectVariant == 1)
						l1 = 3;
					else
						l1 = 1;
					addEffect((short)79, l1, x + width / 2, y + height / 2 + iconOffset, x + width / 2, y + height / 2 + iconOffset);
					addEffect((short)77, 0, x + width / 2, y + height / 2 + iconOffset, x + width / 2, y + height / 2 + iconOffset);
				}
		}
	}

	/**
	 * Buttons react to input only in phase 0, the only phase in which draw shows them.
	 */
	public final void refreshChildren()
	{
		if(phase == 0 && buttons != null)
		{
			for(int i = 0; i < buttons.size(); i++)
			{
				Button c3;
				(c3 = (Button)buttons.get(i)).updateClick();
			}

		}
	}

	/**
	 * Hiding closes the dialog only when idle, so a spin or the confirm wait carries on.
	 */
	public final void onHide()
	{
		if(phase == 0)
			super.closeDialog();
	}

	/**
	 * Only codes 16 and 17 start a spin and set resultType, but any code stores text for the
	 * message shown when a spin ends. The confirm button's hover and press state are cleared
	 * either way.
	 */
	public final void start(byte msg, String text)
	{
		if(msg == 16 || msg == 17)
		{
			tick = 0;
			barA = 0;
			barB = 0;
			barE = 0;
			phase = 1;
			resultType = msg;
		}
		message = text;
		if(closeButton != null)
		{
			closeButton.hovered = false;
			closeButton.state = 0;
		}
	}

	public static void cinitclone()
	{
	}

	public static void clears()
	{
		instance = null;
	}

	static 
	{
		Static.regClass(59);
		cinitclone();
	}
}
