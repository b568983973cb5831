/*
 * Runs a prize-wheel screen. The two buttons send a choice to the server through onCommand, and
 * selectSlot later records the slot the spin must stop on. tick then drives a state machine that
 * goes 1 fly-in, 2 hub animation, 3 fast spin, 4 slowing spin, 5 reveal and back to 0, and
 * drawWheel reads that state each frame. tick, advanceSelection and drawWheel share the cursor,
 * pickedFlags and remainingTickets. Slot positions come from refreshList. setPickedFlags must
 * supply the flags before a spin, because advanceSelection and drawWheel index them by slot.
 */
package game8;

/**
 * Lucky wheel reward screen.
 *
 * Two buttons send a choice to the server; the wheel then spins until the cursor
 * stops on the selected slot.
 */
public final class LuckyWheel extends Zone {

	/**
	 * Static handle to a screen instance; clearStatics sets it back to null.
	 */
	public static LuckyWheel instance = null;

	// Slot index the current spin stops on.
	private byte selectedIndex;
	// True when the cursor moves forward around the ring, false when it moves backward.
	private boolean spinForward;

	// Cached sprites: cursor highlight and the badge behind the counter value.
	private static Bitmap cursorImage;
	private static Bitmap wheelImage;

	// Caption text displayed above the frame.
	public String message;

	/**
	 * tick starts the fly-in effect from this button's position when lastChoice is 4, and from
	 * codeInput otherwise.
	 */
	private Button nameInput;
	// Per-slot flag: 1 = already picked, 0 = still available.
	private byte[] pickedFlags;
	
	public LuckyWheel()
	{
		selectedIndex = -1;
		spinForward = false;
		message = "";
		remainingTickets = 0;
		width = 280;
		height = 230;
		// Height is clamped to the canvas and every later row position is derived from it.
		if(height > GameCanvas.canvasHeight)
			height = GameCanvas.canvasHeight;
		left = GameCanvas.centerX - width / 2;
		top = GameCanvas.centerY - height / 2;
		wheelX = left + 110;
		wheelY = top + height / 2 + 6;
		// With height 230, rowStep is 205 / 5 + 5 = 46, so contentY becomes top + 68 and rightX is
		// left + 230.
		rowStep = (height - 25) / 5 + 5;
		rightX = (left + width) - 50;
		super.contentY = top + 22 + rowStep;
		// The sheets must be loaded before the buttons are placed, because setPlacement is given
		// frameSprite and sixSprite.
		loadImages();
		closeButton = new Button(Strings.backText, -1, this);
		nameInput = new Button("", 1, 4, this);
		codeInput = new Button("", 1, 3, this);
		nameInput.setPlacement(rightX, super.contentY + rowStep + 30, frameSprite, "");
		codeInput.setPlacement(rightX, super.contentY + (rowStep << 1) + 25, sixSprite, "");
		widgets = new ObjectList();
		widgets.add(nameInput);
		widgets.add(codeInput);
		widgets.add(closeButton);
		// In compact layout the close button sits at the frame's top-right corner, pulled in to at
		// most canvasWidth - 9. Otherwise Widget.placeButton places it and it takes the focus.
		if(GameState.compact)
		{
			int x = (left + width) - 13;
			if(x > GameCanvas.canvasWidth - 9)
				x = GameCanvas.canvasWidth - 9;
			closeButton.setPlacement(x, top + 13, ActionBar.closeIcon, "");
		} else
		{
			Widget.placeButton(closeButton, 1);
			focusButton = closeButton;
			focusIndex = 1;
			codeInput.flashing = true;
		}
		updateTimers();
		super.pendingMenu = null;
		spinForward = false;
	}

	// Handles the back button (-1) and the two spin buttons (1).
	public final void onCommand(int action, int choice)
	{
		switch(action)
		{
		default:
			break;

		case -1:
			if(super.parentScreen != null)
				super.parentScreen.open(super.parentScreen.parentScreen);
			else
				GameState.mainScreen.enter();
			break;

		case 1:
			Network.getInstance().sendChoice((byte)choice);
			// Each spin request flips the direction, so successive spins alternate between forward
			// and backward cursor travel.
			spinForward = !spinForward;
			// Records which button was pressed so tick can start the fly-in effect from it; any
			// choice other than 4 is stored as 3.
			if(choice == 4)
			{
				super.lastChoice = 4;
				break;
			}
			super.lastChoice = 3;
			break;
		}
	}

	// Computes screen positions for each prize slot: the first 16 on the outer ring, the rest on an inner ring.
	public final void refreshList()
	{
		for(int j = 0; j < Zone.zoneItems.size(); j++)
		{
			MainItem m = (MainItem)Zone.zoneItems.get(j);
			if(j < 16)
			{
				// Outer ring has radius 66, and the trig results are divided by 1000. Angles use
				// integer division, so j = 1 gives 22, not 22.5. For j = 4 the angle is 90, which
				// puts the slot straight along the sine axis from the hub.
				m.x = wheelX + (MathUtils.cos(MathUtils.normalizeAngle(360 * j / 16)) * 66) / 1000;
				m.y = wheelY + (MathUtils.sin(MathUtils.normalizeAngle(360 * j / 16)) * 66) / 1000;
				continue;
			}
			// Slots from index 16 on use radius 32 (shift by 5) and angles of 30 + 60 * j, so they
			// cycle through six positions on an inner ring.
			m.x = wheelX + 1 + (MathUtils.cos(MathUtils.normalizeAngle(30 + 360 * j / 6)) << 5) / 1000;
			m.y = wheelY + (MathUtils.sin(MathUtils.normalizeAngle(30 + 360 * j / 6)) << 5) / 1000;
		}

	}

	public final void loadImages()
	{
		// Zone.images is static and shared, so the lucky sheets load once. drawWheel uses index 0
		// for the wheel halves, 1 for the hub, 2 for the hub animation, 3 for the picked mark and
		// 4 for the centre states.
		if(Zone.images == null)
		{
			Zone.images = new Bitmap[6];
			for(int j = 0; j < Zone.images.length; j++)
				Zone.images[j] = Bitmap.load(new StringBuffer("/interface/lucky").append(j).append(".png").toString());

		}
		if(frameSprite == null)
		{
			frameSprite = new SpriteSheet(Bitmap.load("/interface/oc_sen.png"), 28, 27);
			sixSprite = new SpriteSheet(Bitmap.load("/interface/lucky6.png"), 40, 42);
			sevenSprite = new SpriteSheet(Bitmap.load("/interface/lucky7.png"), 40, 42);
		}
	}

	// Render the frame, caption, wheel and buttons.
	public final void paint(GfxContext g)
	{
		// The parent screen is painted first so this dialog appears over it.
		if(super.parentScreen != null)
			super.parentScreen.paint(g);
		GameState.drawBackdrop(g);
		if(!GameState.hideFrame)
			Widget.drawFrame(g, left, top, width, height, 0);
		Fonts.TextRenderer.drawString(g, message, GameCanvas.centerX, top - 20, 2);
		drawWheel(g);
		for(int j = 0; j < widgets.size(); j++)
		{
			Button widget = (Button)widgets.get(j);
			widget.draw(g, widget.posX, widget.posY);
		}

		ActionBar.draw(g, GameCanvas.canvasWidth - 78, 4 + GameScreen2.scrollOffset, false);
		drawAt(g, 0);
	}

	// Draw the spinning wheel graphic and the ring of prize slot icons.
	public final void drawWheel(GfxContext g)
	{
		if(Zone.images == null)
		{
			// With the sheets missing, the wheel loads them and draws nothing this frame.
			loadImages();
			return;
		}
		if(wheelImage == null)
		{
			IconRef icon = Resources.load((short)800, Resources.pack, (short)23000);
			if(icon != null)
				wheelImage = icon.image;
		}
		if(wheelImage != null)
			g.drawImage(wheelImage, rightX, super.contentY, 3);
		Widget.drawText(g, new StringBuffer().append(getBadgeCount()).toString(), rightX + 1, super.contentY + 13, 2, 5);
		// During the fast and slow spins, three items (cursor - 1, cursor, cursor + 1) are drawn
		// stacked at the hub, with wrap at both ends. With 20 items and cursor 0 the indices are
		// 19, 0, 1.
		if((super.state == 3 || super.state == 4) && Zone.zoneItems != null)
		{
			for(int i = -1; i < 2; i++)
			{
				int index = cursor + i;
				int len = Zone.zoneItems.size();
				if(index < 0)
					index = len + index;
				else
				if(index >= len)
					index -= len;
				MainItem item = (MainItem)Zone.zoneItems.get(index);
				item.drawItemDefault(g, wheelX, wheelY - i * 14, 24, 0, (byte)0);
			}

		}
		int column = 0;
		int row = 0;
		// Outside state 5 the wheel uses column 0 and row 0; during the reveal, slotValues and
		// slotRows pick the sheet cells for the current frame.
		if(super.state == 5)
		{
			column = super.slotValues[frame];
			row = super.slotRows[frame];
		}
		// One 95-pixel column is drawn as the left half, then drawn again with transform 2 at
		// wheelX to form the right half.
		g.drawRegion(Zone.images[0], column * 95, 0, 95, 190, 0, wheelX - 94, wheelY - 94, 0);
		g.drawRegion(Zone.images[0], column * 95, 0, 95, 190, 2, wheelX, wheelY - 94, 0);
		g.drawRegion(Zone.images[1], 0, row * 99, 99, 99, 0, wheelX, wheelY, 3);
		if(super.state == 1 || super.state == 0)
		{
			g.drawRegion(Zone.images[4], 0, 33, 33, 33, 0, wheelX, wheelY, 3);
		} else
		if(super.state == 2)
		{
			int y = wheelY;
			// The hub animation plays while timer is at most 23; after that, two stacked centre
			// images replace it.
			if(super.timer <= 23)
			{
				g.drawRegion(Zone.images[2], 0, super.frameSeq[frame] * 33, 33, 33, 0, wheelX, y, 3);
			} else
			{
				g.drawRegion(Zone.images[4], 0, 33, 33, 33, 0, wheelX, wheelY + 1, 3);
				g.drawRegion(Zone.images[4], 0, 0, 33, 33, 0, wheelX, wheelY, 3);
			}
		} else
		{
			g.drawRegion(Zone.images[4], 0, 0, 33, 33, 0, wheelX, wheelY, 3);
		}
		if(super.state != 5)
		{
			// pickedFlags is indexed by slot here, so it must be at least as long as zoneItems.
			for(int j = 0; j < Zone.zoneItems.size(); j++)
			{
				MainItem item = (MainItem)Zone.zoneItems.get(j);
				// Odd slots of the outer ring get a sparkle behind them.
				if(j < 16 && j % 2 != 0)
					Widget.sparkle.drawFrame(0, item.x, item.y, 0, 3, g);
				if(j == cursor)
				{
					if(cursorImage == null)
					{
						IconRef icon = Resources.load((short)801, Resources.pack, (short)23000);
						if(icon != null)
							cursorImage = icon.image;
					}
					if(cursorImage != null)
						g.drawRegion(cursorImage, 0, 0, 27, 27, 0, item.x, item.y, 3);
				}
				// A picked slot shows the mark from images[3] in place of its item.
				if(pickedFlags != null && pickedFlags[j] == 1)
				{
					g.drawRegion(Zone.images[3], 0, 0, 33, 33, 0, item.x, item.y, 3);
				} else
				{
					item.drawItemDefault(g, item.x, item.y, 24, 0, (byte)0);
				}
			}

		}
		if(super.state == 5)
		{
			g.drawRegion(Zone.images[2], 0, super.frameSeq[frame] * 33, 33, 33, 0, wheelX, wheelY, 3);
			// The cursor highlight blinks, drawn only on even frames.
			if(frame % 2 == 0)
			{
				if(cursorImage == null)
				{
					IconRef icon = Resources.load((short)801, Resources.pack, (short)23000);
					if(icon != null)
						cursorImage = icon.image;
				}
				if(cursorImage != null)
					g.drawImage(cursorImage, wheelX, wheelY, 3);
			}
			MainItem item = (MainItem)Zone.zoneItems.get(cursor);
			item.drawItemDefault(g, wheelX, wheelY, 24, 0, (byte)0);
		}
	}

	// Number of slots not yet picked.
	private int remainingTickets;
	private MainItem badgeItem;

	// Spin state machine.
	public final void tick()
	{
		timer++;
		if(super.state == 1)
		{
			// With no tickets left, the fly-in and hub phases are skipped. The slowing spin starts
			// at timer 20, where the stop check is already live.
			if(remainingTickets < 1)
			{
				super.state = 4;
				timer = 20;
				return;
			}
			// At timer 5 an effect flies from the pressed button to the hub.
			if(timer == 5)
				if(lastChoice == 4)
					effects.add(GameScreen2.createEffect((short)78, 1, nameInput.posX, nameInput.posY, wheelX - 5, wheelY - 5));
				else
					effects.add(GameScreen2.createEffect((short)78, 2, codeInput.posX, codeInput.posY, wheelX - 5, wheelY - 5));
			if(timer == 33)
			{
				super.state = 2;
				timer = -10;
				frame = 0;
				effects.add(GameScreen2.createEffect((short)53, 0, wheelX, wheelY, wheelX, wheelY));
			}
			if(timer >= 100)
			{
				super.state = 2;
				timer = -10;
				frame = 0;
				effects.add(GameScreen2.createEffect((short)53, 0, wheelX, wheelY, wheelX, wheelY));
			}
		} else
		if(super.state == 2)
		{
			// timer starts at -10, so the hub animation waits ten ticks and then steps one frame
			// per tick, holding on its last frame. The phase ends at timer 30, forty ticks after
			// it began.
			if(timer >= 0)
				frame++;
			if(frame >= super.frameSeq.length)
				frame = super.frameSeq.length - 1;
			if(timer >= 30)
			{
				super.state = 3;
				timer = -5;
				frame = 0;
			}
		} else
		if(super.state == 3)
		{
			// Fast spin speeds up: it steps at timer 0 and 6, then at 12 and 16, then every third
			// tick from 21 to 99, and switches to state 4 at 100.
			if(timer >= 0)
			{
				if(timer < 12)
				{
					if(timer % 6 == 0)
						advanceSelection();
				} else
				if(timer < 20)
				{
					if(timer % 4 == 0)
						advanceSelection();
				} else
				if(timer % 3 == 0)
					advanceSelection();
			}
			if(timer >= 100)
			{
				super.state = 4;
				timer = 0;
			}
		} else
		if(super.state == 4)
		{
			// Slow spin steps at 0, 4 and 8, then every sixth tick. It stops only after timer 15,
			// once the cursor sits on the slot given to selectSlot.
			if(timer >= 0)
			{
				if(timer < 10)
				{
					if(timer % 4 == 0)
						advanceSelection();
				} else
				if(timer % 6 == 0)
					advanceSelection();
			}
			if(timer > 15 && cursor == selectedIndex)
			{
				MainItem item = (MainItem)Zone.zoneItems.get(selectedIndex);
				effects.add(GameScreen2.createEffect((short)53, 0, item.x, item.y, item.x, item.y));
				super.state = 5;
				effects.add(GameScreen2.createEffect((short)78, 1, item.x, item.y, wheelX, wheelY));
				timer = 0;
			}
			if(frame % 15 == 0) {}
		} else
		if(super.state == 5)
		{
			// Reveal: frame advances every four ticks and holds at the last slotValues entry. A
			// burst plays at 24, the prize bubble appears at 34 and the phase ends at 70.
			if(timer >= 0)
			{
				if(timer % 4 == 0)
					frame++;
			}
			if(frame >= super.slotValues.length)
				frame = super.slotValues.length - 1;
			if(timer == 24)
				effects.add(GameScreen2.createEffect((short)53, 0, wheelX, wheelY, wheelX, wheelY));
			if(timer == 34)
			{
				MainItem item = (MainItem)Zone.zoneItems.get(selectedIndex);
				IconRef icon = item.getIcon();
				if(icon != null && icon.image != null)
				{
					// computeFrames runs when frameCount is -1, before the count is handed to the
					// SpriteSheet.
					if(icon.frameCount == -1)
						icon.computeFrames();
					showBubble((new StringBuffer(" x ")).append(Widget.formatNumber(item.amount)).toString(), wheelX, wheelY, (byte)3, new SpriteSheet(icon.image, icon.frameCount), 0);
				}
			}
			if(timer == 70)
			{
				super.state = 0;
				timer = 0;
				// After the reveal the slot is marked picked, and if tickets remain the cursor
				// moves off it to an unpicked slot.
				if(selectedIndex >= 0 && selectedIndex < pickedFlags.length)
					pickedFlags[selectedIndex] = 1;
				if(remainingTickets > 0)
					advanceSelection();
			}
		}
		if(Zone.zoneItems != null)
		{
			// The final wrap keeps cursor inside zoneItems for the next draw.
			if(cursor >= Zone.zoneItems.size())
				cursor = 0;
			if(cursor < 0)
				cursor = Zone.zoneItems.size() - 1;
		}
	}

	// Stores per-slot picked flags and counts the slots still available.
	public final void setPickedFlags(byte[] flags)
	{
		// The array is kept by reference, not copied, and must be non-null. Its zero flags are
		// added onto remainingTickets, which otherwise only the constructor and selectSlot change.
		pickedFlags = flags;
		for(int j = 0; j < pickedFlags.length; j++)
			if(pickedFlags[j] == 0)
				remainingTickets++;

	}

	public final void selectSlot(byte slotIndex)
	{
		// A repeated index is ignored, so the same slot arriving twice starts no second spin and
		// spends no second ticket.
		if(selectedIndex == slotIndex)
		{
			return;
		} else
		{
			selectedIndex = slotIndex;
			remainingTickets--;
			super.state = 1;
			timer = 0;
			return;
		}
	}

	// Show a popup message near a slot (spin result text).
	public final void showBubble(String text, int x, int y, byte style, SpriteSheet spriteSheet, int mode)
	{
		Mob effect = new Mob(text, x, y, style, spriteSheet, mode);
		int index;
		// The effect goes at the slot GameScreen2.indexOfDead returns, or at the end when that is the list size.
		if((index = GameScreen2.indexOfDead(effects)) == effects.size())
			effects.add(effect);
		else
			effects.insertAt(effect, index);
	}

	// Moves the cursor to the next slot that has not been picked yet.
	private void advanceSelection()
	{
		do
		{
			// Steps in the current direction with wrap-around, and repeats until the flag is not
			// 1. At least one such slot must exist for the loop to end.
			cursor += spinForward ? 1 : -1;
			if(cursor >= Zone.zoneItems.size())
				cursor = 0;
			if(cursor < 0)
				cursor = Zone.zoneItems.size() - 1;
		} while(pickedFlags[cursor] == 1);
	}

	// Quantity of the bag item of category 4 and templateId 441, shown on the wheel badge; cached until Zone.dirty is set.
	public final int getBadgeCount()
	{
		// Rescans for the first matching stack when nothing is cached or Zone.dirty is set. dirty
		// is cleared only on a match, so with no match every call rescans and returns 0.
		if(badgeItem == null || Zone.dirty)
		{
			for(int i = 0; i < Player.inventory.size(); i++)
			{
				MainItem stack;
				if((stack = (MainItem)Player.inventory.get(i)).category != 4 || stack.templateId != 441)
					continue;
				badgeItem = stack;
				Zone.dirty = false;
				break;
			}

		}
		if(badgeItem != null)
			return badgeItem.quantity;
		return 0;
	}

	public static void initClone()
	{
	}

	public static void clearStatics()
	{
		// Clearing the cached sprites makes drawWheel fetch them again from Resources on next use.
		instance = null;
		cursorImage = null;
		wheelImage = null;
	}

	static
	{
		Static.regClass(105);
		initClone();
	}
}
