/*
 * Shows one actor's equipment grid with a title icon, HP and MP bars, tier progress and stats, and
 * lets the player move a selection across the slots by keys or taps. The constructor fixes the
 * panel size and precomputes every slot position. `handleKeys` and `updateHover` change
 * `selectedSlot` and reset `popup`. `update` counts frames until that popup is placed and shown,
 * and `paint` reads all of this state each frame. The static `selectedTarget` is shared between
 * instances: when its name matches the owner, an extra button is built that `handleCommand` turns
 * into a network send.
 */
package game7;

final public class SlotGridPanel extends Options
{
	private Actor owner;
	private int titleWidth;
	private int hoverTicks;
	private int[][] slotPositions;
	private Item popup;
	private int popupX;
	private int popupY;
	private int bonusWidth;
	private int extraWidth;
	private boolean popupShown;
	private boolean pass;
	/**
	 * Friend picked elsewhere; a panel opened for the actor with the same name gets the second
	 * button, and commands 0 to 2 and `clears` reset it to null.
	 */
	public static Friend selectedTarget;
	private MenuButton overlay;
	private int lastFrameTime;
	private int animFrame;

	static
	{
		Static.regClass(14);
		cinitclone();
	}

	public static void cinitclone()
	{
		selectedTarget = null;
	}

	public SlotGridPanel(Actor actor)
	{
		super();
		titleWidth = 120;
		extraWidth = 0;
		popupShown = false;
		pass = false;
		lastFrameTime = 0;
		animFrame = 0;
		owner = actor;
		overlay = null;
		buttons.reset();
		mainButton = new MenuButton(Strings.actionLabel, 1, this);
		mainButton = Draw.attach(mainButton, 2);
		// Names are compared with `compareTo` == 0, so this matches on equal text, not on the same
		// object.
		if(selectedTarget != null && selectedTarget.name.compareTo(owner.name) == 0)
		{
			overlay = new MenuButton(Strings.secondLabel, 2, this);
			overlay = Draw.attach(overlay, 0);
			overlay = Draw.attach(overlay, 1);
			extraButton = overlay;
		}
		firstButton = mainButton;
		panelWidth = 160;
		extraWidth = 0;
		// Stamina above 52 and an active buff both push the stats block down, and the panel grows
		// once that push passes 15; for example, stamina 60 with a buff gives 8 + 15 = 23, so the
		// height is 140 + 8 = 148.
		if(actor.stamina > 52)
			extraWidth += actor.stamina - 52;
		if(actor.buffTimer > 0)
			extraWidth += 15;
		panelHeight = 140;
		if(extraWidth > 15)
			panelHeight += extraWidth - 15;
		originX = GameCanvas.halfWidth - panelWidth / 2;
		originY = GameCanvas.halfHeight - panelHeight / 2;
		slotSize = 27;
		slotPositions = new int[SlotPanel.slotCount][];
		// With `slotSize` 27 and `panelWidth` 160, `i` is `originY` + 35 and `j` is `originX` +
		// 13. Even slots sit at x `originX` + 13 and odd slots 108 pixels to the right, in rows 27
		// apart starting at `originY` + 22.
		int i = originY + slotSize - 7 + 15;
		int j = originX + panelWidth / 6 - slotSize / 2;
		for(int k = 0; k < slotPositions.length; k++)
		{
			slotPositions[k] = new int[2];
			// slots 8 and 9 sit between the two columns, one row up
			if(k == 8)
			{
				// Slot 8 shifts right by 33 (27*5/4) to `originX` + 46, and slot 9 shifts left to
				// `originX` + 88, both at `originY` + 109.
				slotPositions[k][0] = (j + k % 2 * ((panelWidth / 3 << 1) + 2) + slotSize * 5 / 4);
				slotPositions[k][1] = (i - slotSize / 2 + k / 2 * slotSize - slotSize + slotSize / 4);
			}
			else
			if(k == 9)
			{
				slotPositions[k][0] = (j + k % 2 * ((panelWidth / 3 << 1) + 2) - slotSize * 5 / 4);
				slotPositions[k][1] = (i - slotSize / 2 + k / 2 * slotSize - slotSize + slotSize / 4);
			}
			else
			{
				slotPositions[k][0] = (j + k % 2 * ((panelWidth / 3 << 1) + 2));
				slotPositions[k][1] = (i - slotSize / 2 + k / 2 * slotSize);
			}
		}
		if(GameState.sendDirect)
		{
			// The direct path starts with nothing selected and places the buttons at once. The
			// other path keeps the inherited `selectedSlot` and loads its item so the hover popup
			// can appear.
			selectedSlot = -1;
			mainButton.place(originX + buttonWidth / 2 + titleWidth / 2, originY - 20 + 8, BaseScreen.labelStyle, "");
			buttons.add(mainButton);
			if(overlay != null)
			{
				overlay = Draw.attach(overlay, 0);
				buttons.add(overlay);
			}
		}
		else
		{
			panelHeight += 10;
			popupShown = false;
			// Equipment is keyed by the slot index written as a decimal string, such as "3".
			popup = (Item) actor.equipment.get(new StringBuffer().append(selectedSlot).toString());
		}
		lastButton = mainButton;
		pass = false;
	}

	public final void handleCommand(int command, int arg)
	{
		switch(command)
		{
			case 0:
				selectedTarget = null;
				break;

			case 2:
				if(selectedTarget != null)
				{
					// Sends the target's id. The same `Friend` object is then removed from the
					// list on the active screen, matched by identity rather than by equality.
					Net.getInstance().send((byte) 1, (short) selectedTarget.id, (byte) 0);
					Friend sent = selectedTarget;
					selectedTarget = null;
					if(((ListDialog) GameState.activeScreen).items != null)
					{
						for(int k = 0; k < ((ListDialog) GameState.activeScreen).items.size(); k++)
						{
							Friend friend;
							if((friend = (Friend) ((ListDialog) GameState.activeScreen).items.get(k)) == sent)
							{
								((ListDialog) GameState.activeScreen).items.remove(friend);
								break;
							}
						}
					}
				}
				// Command 2 returns here, so the superclass never sees it, unlike commands 0, 1
				// and any other value.
				return;

			case 1:
				GameState.close();
				selectedTarget = null;
				break;
		}
		super.handleCommand(command, arg);
	}

	public final void paint(Painter painter)
	{
		GameState.drawBackdrop(painter);
		int i = originY + 4;
		int j = originX + panelWidth / 2;
		drawPanelFrame(painter, originX - 5, originY - 32, buttonWidth + 10, panelHeight + 44, buttonWidth + 10);
		painter.setColor(-805042);
		painter.fillRoundRect(originX + panelWidth / 2 - titleWidth / 2, originY - 20, titleWidth, 16, 4, 4);
		Draw.drawNameTag(painter, owner.name, originX + buttonWidth / 2, originY - 18, 2, 6, 5);
		painter.setClip(GameCanvas.halfWidth - buttonWidth / 2, originY, buttonWidth, panelHeight);
		i += 4;
		ItemData titleIcon;
		if(owner.titleTag != null && (titleIcon = Item3.find(owner.titleTag.id)) != null && titleIcon.image != null)
		{
			int delay;
			int offsetX = -Fonts.textRenderer.measure(owner.titleTag.text) / 2;
			// A frame count of -1 marks an icon that has not been loaded yet.
			if(titleIcon.frames == -1)
				titleIcon.load();
			if(titleIcon.frames <= 1)
				painter.drawImage(titleIcon.image, j + offsetX, i, 3);
			else
			{
				// the last frame is held longer than the others
				if(animFrame >= titleIcon.frames - 1)
					delay = 15;
				else
					delay = 3;
				// The frame moves on once more than `delay` ticks have passed since the last
				// change; `abs` still lets it advance if the tick counter ever goes backwards.
				if(MathUtil.abs(GameState.tick - lastFrameTime) > delay)
				{
					animFrame++;
					if(animFrame >= titleIcon.frames)
						animFrame = 0;
					lastFrameTime = GameState.tick;
				}
				painter.drawRegion(titleIcon.image, 0, animFrame * titleIcon.frameSize, titleIcon.frameSize, titleIcon.frameSize, 0, j + offsetX, i, 3);
			}
			Fonts.textRenderer.drawText(painter, owner.titleTag.text, j + 9, i - 6, 2);
		}
		i += 15;
		ImageLoader tierIcon;
		if(owner.tier == 100)
			tierIcon = Cursor.maxTierIcon;
		else
			tierIcon = Cursor.tierIcon;
		painter.drawImage(tierIcon, j - 47 + 7, i, 0);
		Cursor.drawBar(painter, (byte) 1, owner.currentHp, owner.maxHp, j - 47 + 18, i, 0, 9, 66, 0, false, 0, false, owner.barColor);
		i += 11;
		Cursor.drawBar(painter, (byte) 2, owner.currentMp, owner.maxMp, j - 47 + 18, i, 0, 9, 66, 0, false, 0, false, 0);
		i += 9;
		int fill;
		if(owner.tier == 100)
		{
			// The percent is stored in tenths and shown with a comma; for example, 456 prints
			// "45,6%" and fills 45*70/100 = 31 pixels of the bar.
			Fonts.font.drawText(painter, new StringBuffer(String.valueOf(owner.baseBonus)).append(" + ").append(owner.bonusPercent / 10).append(",").append(owner.bonusPercent % 10).append("%").toString(), j - 47 + 20, i, 0);
			i += 10;
			fill = owner.bonusPercent / 10 * 70 / 100;
		}
		else
		{
			Fonts.font.drawText(painter, new StringBuffer(String.valueOf(owner.tier)).append(" + ").append(owner.basePercent / 10).append(",").append(owner.basePercent % 10).append("%").toString(), j - 47 + 20, i, 0);
			i += 10;
			fill = owner.basePercent / 10 * 70 / 100;
		}
		painter.setColor(-15519213);
		painter.fillRect(j - 47 + 18, i, 65, 2);
		if(fill > 0)
		{
			painter.setColor(-13263058);
			painter.fillRect(j - 47 + 18, i, fill, 2);
		}
		// Four white marks split the 65 pixel bar into sections 13 pixels wide.
		for(int k = 1; k < 5; k++)
		{
			painter.setColor(-1);
			painter.fillRect(j - 47 + 18 + k * 13, i, 1, 2);
		}

		for(int slot = 0; slot < SlotPanel.slotCount; slot++)
		{
			// Slots 8 and 9 get no empty frame, so they only show up when an item is in them.
			if(slot < 8)
				Draw.drawSlotFrame(painter, slotPositions[slot][0] - 1, slotPositions[slot][1] - 1, slotSize - 2, slotSize - 2, (byte) 0, 3);
			Item slotItem;
			if((slotItem = (Item) owner.equipment.get(new StringBuffer().append(slot).toString())) != null)
			{
				slotItem.drawFrame(painter, slotPositions[slot][0] + slotSize / 2 - 1, slotPositions[slot][1] + slotSize / 2 - 1, slotSize - 3);
				slotItem.drawSlot(painter, slotPositions[slot][0] + slotSize / 2 - 1, slotPositions[slot][1] + slotSize / 2 - 1, slotSize, 1);
			}
			if(selectedSlot == slot)
			{
				painter.setColor(-1);
				painter.drawRect(slotPositions[slot][0], slotPositions[slot][1], slotSize - 4, slotSize - 4);
				painter.drawRect(slotPositions[slot][0] + 1, slotPositions[slot][1] + 1, slotSize - 6, slotSize - 6);
			}
		}

		// `extraWidth`, which `update` may raise, moves the stats and caption down below the slot
		// grid.
		owner.drawStats(painter, i + 26 + extraWidth, originX + panelWidth / 2);
		i += 26 + extraWidth + 24;
		owner.drawCaption(painter, originX + panelWidth / 2, i, true);
		GameState.drawBackdrop(painter);
		if(buttons != null)
			for(int k = 0; k < buttons.size(); k++)
			{
				MenuButton button;
				(button = (MenuButton) buttons.get(k)).drawAt(painter, button.posX, button.posY);
			}
		super.drawChildren(painter);
		if(popupShown && popup != null)
			BaseScreen.drawPopupItem(painter, popup, null, (byte) 0, popupX, popupY, popup.width, popup.height, false, owner, 0);
	}

	public final void update()
	{
		// The popup opens after 10 update calls spent on the same selection. It is centred under
		// the selected slot and then clamped to an 8 pixel margin; the left clamp runs last, so it
		// wins when the popup is wider than the screen.
		if(popup != null && !popupShown)
		{
			hoverTicks++;
			if(hoverTicks >= 10)
			{
				popupShown = true;
				Item shown = popup;
				int centerX = slotPositions[selectedSlot][0] + slotSize / 2;
				int top = slotPositions[selectedSlot][1] + slotSize;
				int popupWidth = 100;
				int popupHeight = 40;
				if(shown != null)
				{
					popupWidth = shown.width;
					popupHeight = shown.height;
				}
				// keep the popup inside the screen
				popupX = centerX - popupWidth / 2;
				if(popupX + popupWidth > GameCanvas.screenWidth - 8)
					popupX = GameCanvas.screenWidth - popupWidth - 8;
				if(popupX < 8)
					popupX = 8;
				popupY = top;
				if(popupY + popupHeight > GameCanvas.screenHeight - GameState.bottomMargin - 8)
					popupY = GameCanvas.screenHeight - GameState.bottomMargin - popupHeight - 8;
				if(popupY < 8)
					popupY = 8;
			}
		}

		// This runs once per panel, because `pass` is set before the search. It copies the anchors
		// from the live, state 0 player with the same name. Each anchor that is not negative
		// reserves another 15 pixels, and returning skips `super.update()` for that frame.
		if(!pass)
		{
			pass = true;
			for(int k = 0; k < GameScreen2.players.size(); k++)
			{
				Actor player;
				if((player = (Actor) GameScreen2.players.get(k)) != null && !player.dead && player.state == 0 && player.name.compareTo(owner.name) == 0)
				{
					owner.anchorY = player.anchorY;
					owner.anchorX = player.anchorX;
					if(owner.anchorY >= 0)
						bonusWidth += 15;
					if(owner.anchorX >= 0)
						bonusWidth += 15;
					if(bonusWidth > extraWidth)
						extraWidth = bonusWidth;
					return;
				}
			}
		}
		super.update();
	}

	public final void handleKeys()
	{
		int changed = 0;
		int previous = selectedSlot;
		// The first arrow press with nothing selected only selects slot 0; `resetInput` keeps the
		// same press from also moving the selection.
		if(selectedSlot == -1 && (GameState.isPressed(0) || GameState.isPressed(2) || GameState.isPressed(1) || GameState.isPressed(3)))
		{
			selectedSlot = 0;
			GameState.resetInput();
			changed = 1;
		}
		if(GameState.isPressed(0))
		{
			selectedSlot--;
			GameState.consume(0);
			changed = 1;
		}
		else
		if(GameState.isPressed(2))
		{
			selectedSlot++;
			GameState.consume(2);
			changed = 1;
		}
		else
		if(GameState.isPressed(1))
		{
			// Keys 1 and 3 move a whole row of two slots, and they stop at the edge instead of
			// going past it.
			if(selectedSlot >= 2)
				selectedSlot -= 2;
			GameState.consume(1);
			changed = 1;
		}
		else
		if(GameState.isPressed(3))
		{
			if(selectedSlot < SlotPanel.slotCount - 2)
				selectedSlot += 2;
			GameState.consume(3);
			changed = 1;
		}
		if(changed != 0)
		{
			// slots 8 and 9 are reachable only when occupied; fall back to the other one
			if(selectedSlot == 8)
			{
				if((Item) owner.equipment.get(new StringBuffer().append(selectedSlot).toString()) == null)
				{
					if((Item) owner.equipment.get("9") == null)
					{
						// If both slots 8 and 9 are empty, the move is undone and the method
						// returns early, so `super.handleKeys` is skipped. For example, pressing
						// key 2 from slot 7 stays on slot 7.
						selectedSlot = previous;
						return;
					}
					selectedSlot = 9;
				}
			}
			else
			if(selectedSlot == 9 && (Item) owner.equipment.get(new StringBuffer().append(selectedSlot).toString()) == null)
			{
				if((Item) owner.equipment.get("8") == null)
				{
					selectedSlot = previous;
					return;
				}
				selectedSlot = 8;
			}

			// Moving left from slot 0 or right past the last slot clears the selection and the
			// popup.
			if(selectedSlot < 0 || selectedSlot >= SlotPanel.slotCount)
			{
				selectedSlot = -1;
				popupShown = false;
				popup = null;
			}
			else
			if(previous != selectedSlot)
			{
				popupShown = false;
				popup = (Item) owner.equipment.get(new StringBuffer().append(selectedSlot).toString());
			}
		}
		super.handleKeys();
	}

	public final void updateHover()
	{
		if(buttons != null)
			for(int k = 0; k < buttons.size(); k++)
			{
				MenuButton button;
				(button = (MenuButton) buttons.get(k)).checkClick();
			}
		if(GameState.pendingRefresh)
		{
			int missed = 1;
			for(int slot = 0; slot < SlotPanel.slotCount; slot++)
			{
				// The scan skips slot 8 or 9 when the owner holds no item there, so those
				// slots take no taps then.
				if((slot == 8 || slot == 9) && (Item) owner.equipment.get(new StringBuffer().append(slot).toString()) == null)
				{
					GameState.pendingRefresh = false;
					continue;
				}
				// Each hit box starts 2 pixels up and left of the slot's drawn position. A tap on
				// a new slot reloads the popup so that the hover countdown starts over.
				if(GameState.isTouchedIn(slotPositions[slot][0] - 2, slotPositions[slot][1] - 2, slotSize, slotSize))
				{
					missed = 0;
					if(slot != selectedSlot)
					{
						selectedSlot = slot;
						popup = (Item) owner.equipment.get(new StringBuffer().append(selectedSlot).toString());
						popupShown = false;
					}
					GameState.pendingRefresh = false;
					break;
				}
			}
			// A pending tap that lands on no slot clears the selection.
			if(missed != 0)
			{
				popup = null;
				popupShown = false;
				selectedSlot = -1;
			}
		}
		super.updateHover();
	}

	public static void clears()
	{
		selectedTarget = null;
	}
}
