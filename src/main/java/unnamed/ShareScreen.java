/*
 * Dialog for setting two share values and a two-way mode, shown as two bars and a pair of icons.
 * firstShare and secondShare move in steps of 10 from 0 to 90. They are static, so they persist
 * across dialog instances until clears zeroes them, and cinitclone starts both at 30. Keys and
 * pointer edit the same fields. The confirm action only flags the change and sets closing, and
 * update then closes the dialog on its next tick.
 */
package unnamed;

public final class ShareScreen extends Dialog {
	
	public static int secondShare;
	
	public static int firstShare;
	
	public static int selectedMode;
	
	private static final int VALUE_FLOOR = 0;
	
	private static final int VALUE_CEILING = 90;

	static {
		Static.regClass(96);
		cinitclone();
	}

	/**
	 * Action 4 comes from the confirm button built in init. Besides flagging
	 * GameState.sharesChanged, it drops the player's target and follow target and calls
	 * ResourceLoader.reload.
	 */
	public final void handleAction(int i, int j) {
		switch (i) {
		default:
			break;

		case 4:
			GameState.sharesChanged = true;
			closing = true;
			World.player.target = null;
			World.player.followTarget = null;
			ResourceLoader.reload();
			break;
		}
	}

	public final void init() {
		font = Fonts.smallFont;
		layout();
		buttons = new WidgetGroup();
		Button button = new Button(Strings.confirmLabel, 4, this);
		buttons.addElement(button);
		defaultButton = button;
		width = 160;
		targetWidth = width;
		dividerWidth = 5;
		rowHeight = 28;
		height = 160;
		left = Screen.centerX - width / 2;
		top = Screen.centerY - height / 2 - 5;
		setSelection(-2, false);
	}

	public final void render(ScreenGraphics g) {
		GameCanvas.drawBackdrop(g);
		int yPos = top;
		int xPos = left;
		xPos += 30;
		drawPanel(g, Screen.centerX - dividerWidth / 2, yPos, dividerWidth, height, 0);
		g.drawRect(Screen.centerX - dividerWidth / 2, 0, dividerWidth, Screen.height);
		yPos += 12;
		g.setColor(-805042);
		g.fillRoundRect(xPos - 20, yPos, width - 20, 16, 4, 4);
		yPos += 3;
		Widget.drawTitle(g, Strings.shareTitle, left + width / 2, yPos, 2, 6, 5);
		yPos += rowHeight;
		if (GameCanvas.isKeyMode()) {
			// highlight the row selected with the keys
			g.setColor(-2458);
			g.fillRect(xPos - rowHeight / 2 + padding / 2, yPos - rowHeight / 4 - 1 + selectedRow * rowHeight,
					100 + rowHeight - padding / 2, rowHeight);
		}
		g.drawRegion(Images.statIcons, 0, 0, 10, 10, 0, xPos + 4, yPos + 6, 3);
		Images.drawBar(g, (byte) 1, firstShare, 100, xPos + 10, yPos, 0, 12, 90, 1, false, 0, false, 0);
		yPos += rowHeight;
		g.drawRegion(Images.statIcons, 0, 10, 10, 10, 0, xPos + 4, yPos + 6, 3);
		Images.drawBar(g, (byte) 2, secondShare, 100, xPos + 10, yPos, 0, 12, 90, 1, false, 0, false, 0);
		yPos += rowHeight;
		Fonts.labelFont.drawString(g, Strings.modeLabel, xPos, yPos, 0);
		// The cursor x lines up with the icons drawn below: mode 0 at xPos+55 and mode 1 at
		// xPos+85.
		g.drawImage(Widget.cursorImage, xPos + 55 + selectedMode * 30, yPos + 6, 3);
		// The icon strip is loaded on the first render and only drawn from the next one.
		if (autoIcons == null) {
			autoIcons = new ImageStrip(ImageLoader.load("/interface/automphp.png"), 20, 20);
		} else {
			autoIcons.drawFrame(0, xPos + 55, yPos + 6, 0, 3, g);
			autoIcons.drawFrame(1, xPos + 85, yPos + 6, 0, 3, g);
		}
		drawButtons(g);
		if (buttons != null)
			for (int i = 0; i < buttons.size(); i++) {
				Button button = (Button) buttons.elementAt(i);
				button.draw(g, button.posX, button.posY);
			}

	}

	public final void update() {
		tick();
		if (closing) {
			close();
			return;
		} else {
			animate();
			if (GameCanvas.isKeyMode())
				handleInput();
			updateInput();
			return;
		}
	}

	/**
	 * Keys 1 and 3 move selectedRow within 0..2, keys 0 and 2 step the selected row down or up
	 * through adjustValue, and key 5 presses the focused button. Only one key is handled per call,
	 * and it is cleared so it does not fire again next tick.
	 */
	public final void handleInput() {
		if (GameCanvas.isKeyPressed(1)) {
			if (selectedRow > 0)
				selectedRow--;
			GameCanvas.clearKey(1);
		} else if (GameCanvas.isKeyPressed(3)) {
			if (selectedRow < 2)
				selectedRow++;
			GameCanvas.clearKey(3);
		} else if (GameCanvas.isKeyPressed(0)) {
			adjustValue(-1);
			GameCanvas.clearKey(0);
		} else if (GameCanvas.isKeyPressed(2)) {
			adjustValue(1);
			GameCanvas.clearKey(2);
		} else if (GameCanvas.keys[5]) {
			GameCanvas.releaseKey(5);
			if (buttons != null && focusIndex < buttons.size())
				((Button) buttons.elementAt(focusIndex)).press();
		}
		updateFocus();
	}

	/**
	 * Rows 0 and 1 change by 10 per step and are held within 0..90, so 90 plus a step stays 90.
	 * Row 2 ignores the sign and toggles the mode between 0 and 1.
	 */
	private void adjustValue(int i) {
		if (selectedRow == 0) {
			firstShare += i * 10;
			if (firstShare > VALUE_CEILING)
				firstShare = VALUE_CEILING;
			if (firstShare < VALUE_FLOOR)
				firstShare = VALUE_FLOOR;
			setMessage(Strings.shareHints[0] + firstShare + "%");
		} else if (selectedRow == 1) {
			secondShare += i * 10;
			if (secondShare > VALUE_CEILING)
				secondShare = VALUE_CEILING;
			if (secondShare < VALUE_FLOOR)
				secondShare = VALUE_FLOOR;
			setMessage(Strings.shareHints[1] + secondShare + "%");
		} else if (selectedRow == 2) {
			selectedMode++;
			if (selectedMode > 1)
				selectedMode = 0;
			setMessage(Strings.shareHints[2 + selectedMode]);
		}
	}

	public final void updateInput() {
		int yPos = top;
		int xPos = left;
		xPos += 30;
		yPos += 15 + rowHeight;
		yPos -= rowHeight / 4;
		if (GameCanvas.isPointerIn(xPos + 10, yPos, 90, rowHeight)) {
			if (GameCanvas.pointerDown || GameCanvas.pointerDragged) {
				// The pointer offset is rounded to the nearest 9-pixel slot and turned into tens:
				// 40 pixels into the bar gives (40+5)/9 = 5, so 50, which is then passed to
				// Widget.clamp with 90.
				firstShare = Widget.clamp((GameCanvas.pointerX - (xPos + 10) + 5) / 9 * 10, 90, false);
				setMessage(Strings.shareHints[0] + firstShare + "%");
			}
		} else if (GameCanvas.isPointerIn(xPos + 10, yPos + rowHeight, 90, rowHeight)) {
			if (GameCanvas.pointerDown || GameCanvas.pointerDragged) {
				secondShare = Widget.clamp((GameCanvas.pointerX - (xPos + 10) + 5) / 9 * 10, 90, false);
				setMessage(Strings.shareHints[1] + secondShare + "%");
			}
		} else if (GameCanvas.wasTappedIn(xPos + 55 - 15, yPos + (rowHeight << 1), 60, rowHeight) && GameCanvas.tapPending) {
			if (GameCanvas.pointerX < xPos + 55 + 15)
				selectedMode = 0;
			else
				selectedMode = 1;
			GameCanvas.tapPending = false;
			setMessage(Strings.shareHints[2 + selectedMode]);
		}
		super.updateInput();
	}

	public static void clears() {
		secondShare = 0;
		firstShare = 0;
		selectedMode = 0;
	}

	public static void cinitclone() {
		secondShare = 30;
		firstShare = 30;
		selectedMode = 0;
	}
}
