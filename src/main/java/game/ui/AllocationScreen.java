/*
 * Runs a small centred dialog where the player sets attack and defense percentages and picks one
 * of two modes, keeping all three values in static fields that outlive the screen. Each frame
 * onLoad advances the animation, then routes keypad keys to handleInput and pointer input to
 * handleTouch, and both edit the statics and show a hint. render lays out its rows at offsets that
 * handleTouch mirrors for its hit areas. The confirm button's command 4 flags the settings as
 * changed and starts closing.
 */
package game.ui;

public final class AllocationScreen extends Alerts
{
	/**
	 * Keypad edits keep attack and defense between 0 and 90 in steps of 10; mode is only ever 0 or
	 * 1.
	 */
	public static int defense;
	public static int attack;
	public static int mode;
	
	public static void initStatics()
	{
		AllocationScreen.defense = 30;
		AllocationScreen.attack = 30;
		AllocationScreen.mode = 0;
	}
	
	/**
	 * Only id 4 does anything; it is the command given to the confirm button in initLayout.
	 * Setting closing makes the next onLoad call finishClosing, and the chosen values stay in the
	 * statics.
	 */
	public final void handleCommand(int id, int parameter)
	{
		switch (id)
		{
			case 4:
				Player.settingsChanged = true;
				closing = true;
				GameScreen.gameState.pendingAction = null;
				GameScreen.gameState.pendingTarget = null;
				Logger.flush();
				break;
			
			default:
				break;
		}
	}
	
	public final void initLayout()
	{
		font = Fonts.smallFont;
		reset();
		buttons = new ObjectList();
		
		buttons.add(defaultButton = new Button(Strings.confirmText, 4, this));
		
		width = 160;
		targetWidth = width;			//Initialize width.
		animWidth = 5;			//To be animated.
		rowHeight = 28;		//Row height.
		height = 160;
		left = GameView.halfWidth - width / 2;		//Top X.
		top = GameView.halfHeight - height / 2 - 5;	//Top Y.
		setFocus(-2, false);
	}
	
	public final void render(ScreenCanvas canvas)
	{
		GameState.drawBackdrop(canvas);
		int x = left, y = top;
		
		//Overlapping window/border.
		drawWindow(canvas, GameView.halfWidth - animWidth / 2, y, animWidth, height, 0);
		
		// Clips to the animated strip around the screen centre, so only content inside the current
		// window width is drawn.
		canvas.setClipRect(GameView.halfWidth - animWidth / 2, 0, animWidth, GameView.screenHeight);
		
		y += 12;
		
		//Title bar.
		canvas.setColor(-805042);
		canvas.fillRoundRect(x + 10, y, width - 20, 16, 4, 4);
		y += 3;
		BasePacketHandler.drawStyledText(canvas, Strings.allocationTitle, x + width / 2, y, 2, 6, 5);
		
		//Padding.
		x += 30;
		// The first row ends up at top + 43 (12 + 3 + 28); handleTouch starts the attack hit area
		// a quarter row higher, at top + 36.
		y += rowHeight;
		
		if (GameState.isKeypadMode())
		{
			//Highlight the selected row.
			int ty = y - rowHeight / 4 - 1;
			int th = rowHeight + 100;
			
			canvas.setColor(-2458);
			canvas.fillRect(x - rowHeight / 2 + margin / 2, ty + selectedRow * rowHeight, th - margin / 2, rowHeight);
		}
		
		//Bar icon.
		canvas.drawImageRegion(ChatBox.iconSheet, 0, 0, 10, 10, 0, x + 4, y + 6, 3);
		
		ChatBox.drawBar(canvas, (byte) 1, attack, 100, x + 10, y, 0, 12, 90, 1, false, 0, false, 0);
		y += rowHeight;
		
		canvas.drawImageRegion(ChatBox.iconSheet, 0, 10, 10, 10, 0, x + 4, y + 6, 3);
		
		ChatBox.drawBar(canvas, (byte) 2, defense, 100, x + 10, y, 0, 12, 90, 1, false, 0, false, 0);
		y += rowHeight;
		
		Fonts.labelFont.drawString(canvas, Strings.modeText, x, y, 0);
		
		// The marker lands at x + 55 for mode 0 or x + 85 for mode 1, the same offsets as the two
		// checkbox cells.
		canvas.drawImage(BasePacketHandler.selectMarker, mode * 30 + x + 55, y + 6, 3);
		
		//Load the checkbox sprite if it isn't loaded yet.
		if (checkboxSprite == null)
			checkboxSprite = new SkillGrid(Bitmap.load("/interface/automphp.png"), 20, 20);
		else
		{
			//Draw checkboxes.
			checkboxSprite.drawCell(0, x + 55, y + 6, 0, 3, canvas);
			checkboxSprite.drawCell(1, x + 85, y + 6, 0, 3, canvas);
		}
		
		drawFrame(canvas);
		
		if (buttons != null)
		{
			Button button;
			
			for (int i = 0; i < buttons.size(); i++)
			{
				button = (Button)buttons.get(i);	
				button.drawAt(canvas, button.posX, button.posY);
			}
		}
	}
	
	public final void onLoad()
	{
		animate();
		
		if (closing)
		{
			finishClosing();
			return;
		}
		
		updateOpening();
		
		if (GameState.isKeypadMode())
			handleInput();
		
		handleTouch();
	}
	
	public final void handleInput()
	{
		// Only one key is handled per frame, checked in the order up, down, left, right, fire.
		if (GameState.isKeyPressed(1)) //Up?
		{
			if (selectedRow > 0)
				selectedRow--;
			
			GameState.releaseKey(1);
		}
		else if (GameState.isKeyPressed(3)) //Down?
		{
			if (selectedRow < 2)
				selectedRow++;
			
			GameState.releaseKey(3);
		}
		else if (GameState.isKeyPressed(0)) //Left?
		{
			adjustValue(-1);
			GameState.releaseKey(0);
		}
		else if (GameState.isKeyPressed(2)) //Right?
		{
			adjustValue(1);
			GameState.releaseKey(2);
		}
		else if (GameState.keyDown[5]) //Fire?
		{
			//Fire the selected button.
			GameState.clearKey(5);
			
			if (buttons != null && focusIndex < buttons.size())
				((Button)buttons.get(focusIndex)).fire();
		}
		
		updateFocus();
	}
	
	private void adjustValue(int amount)
	{
		if (selectedRow == 0) //Attack?
		{
			// Each press moves the value by 10 and then clamps it to 0..90; for example 90 plus
			// one right press gives 100, which is cut back to 90.
			attack += amount * 10;
			
			if (attack > 90)
				attack = 90;
			
			if (attack < 0)
				attack = 0;
			
			showHint(Strings.allocationHints[0] + attack + "%");
		}
		else if (selectedRow == 1) //Defense?
		{
			defense += amount * 10;
			
			if (defense > 90)
				defense = 90;
			
			if (defense < 0)
				defense = 0;
			
			showHint(Strings.allocationHints[1] + defense + "%");
		}
		else if (selectedRow == 2) //Mode?
		{
			// Mode toggles between 0 and 1 whichever direction was pressed; hint index 2 + mode
			// picks the text for the new mode.
			if (++mode > 1)
				mode = 0;
			
			showHint(Strings.allocationHints[2 + mode]);
		}
	}
	
	public final void handleTouch()
	{
		// The hit areas mirror render: x matches its 30-pixel padding, and y = top + 15 + 28 - 7 =
		// top + 36, so each row's area starts a quarter row above its bar.
		int x = left + 30, y = top + 15 + rowHeight - rowHeight / 4;
		
		if (GameState.isPointerDownIn(x + 10, y, 90, rowHeight))
		{
			if (GameState.pointerPressed || GameState.pointerDragged)
			{
				// Maps the pointer offset inside the 90-pixel bar to a multiple of 10 with
				// rounding: 45 pixels in gives (45 + 5) / 9 * 10 = 50, and 0 pixels gives 0.
				int v = (GameState.pointerX - (x + 10) + 5) / 9 * 10;
				attack = BasePacketHandler.clamp(v, 90, false);
				showHint(Strings.allocationHints[0] + attack + "%");
			}
		}
		else if (GameState.isPointerDownIn(x + 10, y + rowHeight, 90, rowHeight))
		{
			if (GameState.pointerPressed || GameState.pointerDragged)
			{
				int v = (GameState.pointerX - (x + 10) + 5) / 9 * 10;
				defense = BasePacketHandler.clamp(v, 90, false);
				showHint(Strings.allocationHints[1] + defense + "%");
			}
		}
		else if (GameState.isPointerIn(x + 55 - 15, y + 2 * rowHeight, 60, rowHeight) && GameState.pointerClicked)
		{
			//Selection.
			if (GameState.pointerX < x + 55 + 15)
				mode = 0;
			else
				mode = 1;
			
			// The 60-pixel mode area spans x + 40 to x + 100 and splits at x + 70, between the two
			// checkboxes. Clearing the click keeps the base handling below from seeing it.
			GameState.pointerClicked = false;
			showHint(Strings.allocationHints[2 + mode]);
		}
		
		super.handleTouch();
	}

	/**
	 * Zeroes all three values, unlike initStatics, which puts attack and defense back to 30.
	 */
	public static void clearStatics() {
		AllocationScreen.defense = 0;
		AllocationScreen.attack = 0;
		AllocationScreen.mode = 0;
	}

	static {
		Static.regClass(96);
		AllocationScreen.initStatics();
	}
}
