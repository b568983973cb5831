/*
 * Shows a call dialog in which the player's actor and a target slide apart above a status message
 * and up to two buttons. setState drives the dialog: each numbered state picks the message, slide
 * direction, countdown and buttons, and then lays the buttons out. onButton turns each button into
 * a call action sent over the network. onUpdate advances the slide and the once-per-second
 * countdown that draw reads. draw and onUpdate handle the previous screen first, so the dialog
 * sits on top of it.
 */
package game5;

public final class CallDialog extends NavigableScreen {

	private int width;

	private int height;

	private int left;

	private int top;

	private int buttonTop;

	private int selectedIndex;

	/**
	 * The pixel distance of each actor from the centre line, kept between 0 and width/4, which is
	 * 45 for the fixed width of 180.
	 */
	private int slideOffset;

	/**
	 * The number of pixels added to slideOffset on each update: 5 slides the actors out, -5 slides
	 * them back, and 0 holds them still.
	 */
	private int slideSpeed;

	public Actor target;

	private String[] lines;

	private MenuItem okButton;

	private MenuItem cancelButton;

	private MenuItem retryButton;

	private MenuItem backButton;

	private ObjectList buttons = new ObjectList();

	public boolean leftReady;

	public boolean rightReady;

	private boolean animating;

	private long startTime;

	/**
	 * Seconds left on the retry countdown; 0 means no countdown is shown.
	 */
	private short countdown;

	public short level;

	public static CallDialog instance;

	static {
		Static.regClass(18);
		cinitclone();
	}

	public CallDialog() {
		leftReady = false;
		rightReady = false;
		animating = false;
		startTime = 0;
		countdown = 0;
		width = 180;
		height = 190;
		left = GameCanvas.halfWidth - width / 2;
		top = GameCanvas.halfHeight - height / 2 + Game.barHeight / 2;
		// The baseline for the actors and for the first text line, 78 pixels below the panel top.
		buttonTop = top + 78;
		okButton = new MenuItem(Strings.okLabel, 0, this);
		cancelButton = new MenuItem(Strings.cancelLabel, 1, this);
		retryButton = new MenuItem(Strings.retryLabel, 2, this);
		backButton = new MenuItem(Strings.backLabel, 3, this);
		// Images are reloaded up front if any of the three images that draw uses is missing.
		if (Assets.placeholderImage == null || Assets.linkImage == null || Assets.readyImage == null) {
			ErrorHandler.reloadImages();
		}
	}

	public final void setDefaultState() {
		Game.screenMode = 2;
	}

	/**
	 * Button ids map to call actions: ok sends 1, cancel sends 5, retry sends 4 and back sends 2.
	 * Cancel also reopens the previous screen from that screen's own previous screen.
	 */
	public final void onButton(final int id, final int repeatCount) {
		switch (id) {
		case 0: {
			Network.getInstance().sendCallAction((byte) 1);
			break;
		}
		case 1: {
			Network.getInstance().sendCallAction((byte) 5);
			if (previousScreen != null) {
				previousScreen.openFrom(((NavigableScreen) previousScreen).previousScreen);
			}
			break;
		}
		case 2: {
			Network.getInstance().sendCallAction((byte) 4);
			break;
		}
		case 3: {
			Network.getInstance().sendCallAction((byte) 2);
			break;
		}
		}
	}

	public final void setState(final byte state) {
		animating = false;
		// Every state starts from an empty button list. A state with no case below, such as 5,
		// only clears the buttons and resets the selection.
		buttons.clear();
		switch (state) {
		case 0: {
			slideOffset = 0;
			slideSpeed = 0;
			countdown = 0;
			leftReady = false;
			rightReady = false;
			target = null;
			buttons.add(okButton);
			buttons.add(cancelButton);
			// The prompt is callPrompt, then a space, then the level, then callPromptSuffix.
			setMessage(new StringBuffer(String.valueOf(Strings.callPrompt)).append(" ").append(level).append(Strings.callPromptSuffix).toString());
			if (instance != null) {
				instance.openFrom(Game.mainScreen);
			}
			break;
		}
		case 1: {
			animating = true;
			leftReady = false;
			rightReady = false;
			slideSpeed = 5;
			setMessage(Strings.waitingMessage);
			buttons.add(backButton);
			break;
		}
		case 2: {
			leftReady = false;
			rightReady = false;
			slideSpeed = -5;
			setMessage(Strings.callCancelledMessage);
			buttons.add(okButton);
			buttons.add(cancelButton);
			countdown = 0;
			break;
		}
		case 3: {
			startTime = Game.currentTime;
			countdown = 30;
			setMessage(Strings.countdownMessage);
			buttons.add(retryButton);
			buttons.add(cancelButton);
			break;
		}
		case 4: {
			// State 4 only updates the readiness text. When only leftReady is set the button list
			// stays empty, and retry and cancel are offered only when the other side alone is
			// ready.
			if (leftReady && rightReady) {
				countdown = 0;
				setMessage(Strings.bothReadyMessage);
			}
			else if (leftReady) {
				countdown = 0;
				setMessage(Strings.selfReadyMessage);
			}
			else if (rightReady) {
				buttons.add(retryButton);
				buttons.add(cancelButton);
				setMessage(Strings.otherReadyMessage);
			}
			break;
		}
		case 6: {
			leftReady = false;
			rightReady = false;
			target = null;
			slideSpeed = -5;
			buttons.add(okButton);
			buttons.add(cancelButton);
			countdown = 0;
			break;
		}
		}
		final CallDialog dialog = this;
		dialog.selectedIndex = 0;
		// One button is centred at the bottom edge. Two buttons sit half a button width on either
		// side of the centre, and the first is hovered when keys are in use.
		if (dialog.buttons.size() == 1) {
			MenuItem first;
			(first = (MenuItem)dialog.buttons.get(0)).place(GameCanvas.halfWidth, dialog.top + dialog.height - MenuItem.defaultHeight, null, first.text);
			if (!Game.touchMode) {
				first.hovered = true;
			}
			dialog.leftButton = first;
		}
		if (dialog.buttons.size() == 2) {
			MenuItem first;
			(first = (MenuItem)dialog.buttons.get(0)).place(GameCanvas.halfWidth - MenuItem.defaultWidth / 2, dialog.top + dialog.height - MenuItem.defaultHeight, null, first.text);
			if (!Game.touchMode) {
				first.hovered = true;
			}
			dialog.leftButton = first;
			MenuItem second;
			(second = (MenuItem)dialog.buttons.get(1)).place(GameCanvas.halfWidth + MenuItem.defaultWidth / 2, dialog.top + dialog.height - MenuItem.defaultHeight, null, second.text);
			if (!Game.touchMode) {
				second.hovered = false;
			}
			dialog.rightButton = second;
		}
	}

	public final void setMessage(final String text) {
		// Text is wrapped to 170 pixels, which leaves 5 pixels on each side of the panel.
		this.lines = Fonts.mainFont.wrapText(text, this.width - 10);
	}

	public final void draw(final Painter c) {
		if (previousScreen != null) {
			previousScreen.draw(c);
		}
		Game.resetClip(c);
		Assets.drawWindow(c, left - 12, top - 20, width + 24, height + 25, 2);
		World.game.draw(c, left + width / 2 - slideOffset, buttonTop, true);
		Fonts.mainFont.drawString(c, World.game.displayName, left + width / 2 - slideOffset, buttonTop - 60, 2);
		if (target != null) {
			target.draw(c, left + width / 2 + slideOffset, buttonTop, true);
			Fonts.mainFont.drawString(c, target.displayName, left + width / 2 + slideOffset, buttonTop - 60, 2);
		}
		else if (slideOffset == width / 4 || slideSpeed != 0) {
			c.drawImage(Assets.placeholderImage, left + width / 2 + slideOffset, buttonTop + 2, 33);
		}
		// The link image appears once the actors are more than 12 pixels from the centre.
		if (slideOffset > 12) {
			c.drawImage(Assets.linkImage, left + width / 2, buttonTop - 24, 3);
		}
		if (leftReady) {
			c.drawImage(Assets.readyImage, left + width / 2 - slideOffset - 20, buttonTop, 33);
		}
		if (rightReady) {
			if (Assets.readyImage == null) {
				ErrorHandler.reloadImages();
			}
			else {
				c.drawImage(Assets.readyImage, left + width / 2 + slideOffset + 20, buttonTop, 33);
			}
		}
		int lineY = buttonTop + Game.lineHeight / 2;
		Fonts.mainFont.drawString(c, new StringBuffer(String.valueOf(Strings.scoreLabel)).append(World.game.score).toString(), left + 10, lineY, 0);
		lineY += Game.lineHeight;
		Fonts.mainFont.drawString(c, new StringBuffer(String.valueOf(Strings.progressLabel)).append(((Actor)World.game).progress[0]).append("/").append(((Actor)World.game).progress[1])
				.toString(), left + 10, lineY, 0);
		lineY += Game.lineHeight;
		if (this.lines != null) {
			for (int i = 0; i < this.lines.length; ++i) {
				String line = this.lines[i];
				// While waiting, the dots cycle on frameCounter mod 20: 0-4 gives one dot, 5-9
				// two, 10-14 three and 15-19 none.
				if (animating) {
					if (Game.frameCounter % 20 < 5) {
						line = new StringBuffer(String.valueOf(line)).append(".").toString();
					}
					else if (Game.frameCounter % 20 < 10) {
						line = new StringBuffer(String.valueOf(line)).append("..").toString();
					}
					else if (Game.frameCounter % 20 < 15) {
						line = new StringBuffer(String.valueOf(line)).append("...").toString();
					}
				}
				// The countdown is added only to the last wrapped line, for example " 30s.".
				if (countdown > 0 && i == this.lines.length - 1) {
					line = new StringBuffer(String.valueOf(line)).append(" ").append(countdown).append("s.").toString();
				}
				Fonts.mainFont.drawString(c, line, left + width / 2, lineY, 2);
				lineY += Game.lineHeight;
			}
		}
		Images.drawHeader(c, GameCanvas.halfWidth - Images.headerWidth / 2, 0 + World.headerY, false, 1);
		for (int j = 0; j < this.buttons.size(); ++j) {
			MenuItem button;
			(button = (MenuItem)this.buttons.get(j)).draw(c, button.posX, button.posY);
		}
	}

	public final void onUpdate() {
		if (previousScreen != null) {
			previousScreen.onUpdate();
		}
		// Sliding out at 5 per frame goes 0, 5, ... 45, then snaps to 45 and stops. Sliding back
		// snaps to 0 and stops.
		if (slideSpeed > 0) {
			if (slideOffset < width / 4) {
				slideOffset += slideSpeed;
			}
			else {
				slideSpeed = 0;
				slideOffset = width / 4;
			}
		}
		else if (slideSpeed < 0) {
			if (slideOffset > 0) {
				slideOffset += slideSpeed;
			}
			else {
				slideOffset = 0;
				slideSpeed = 0;
			}
		}
		// startTime moves forward by 1000 instead of being reset to the current time, so the
		// seconds do not drift. After a long stall, the countdown drops one second per frame until
		// it catches up.
		if (countdown > 0 && Game.currentTime - startTime > 1000L) {
			--countdown;
			startTime += 1000L;
		}
	}

	public final void handleInput() {
		final int len = this.buttons.size();
		if (!Game.touchMode && len > 0) {
			final int oldIndex = this.selectedIndex;
			if (Game.isKeyPressed(0)) {
				--this.selectedIndex;
				Game.consumeKey(0);
			}
			else if (Game.isKeyPressed(2)) {
				++this.selectedIndex;
				Game.consumeKey(2);
			}
			// Keys 0 and 2 step left and right, and Assets.clampIndex bounds the index by the last
			// button. Hover states are reassigned only when the index actually changed during key
			// navigation.
			this.selectedIndex = Assets.clampIndex(this.selectedIndex, len - 1, false);
			if (oldIndex != this.selectedIndex && Game.isKeyNavigation()) {
				for (int i = 0; i < len; ++i) {
					final MenuItem button = (MenuItem)this.buttons.get(i);
					if (i == this.selectedIndex) {
						button.hovered = true;
					}
					else {
						button.hovered = false;
					}
				}
			}
		}
		// The size check stops the fire key from reading past the button list when a state change
		// has left fewer buttons.
		if (Game.keyStates[5] && this.selectedIndex < this.buttons.size()) {
			((MenuItem)this.buttons.get(this.selectedIndex)).activate();
			Game.clearKey(5);
		}
		this.processButtons();
	}

	public final void onTouch() {
		for (int i = 0; i < this.buttons.size(); ++i) {
			final MenuItem button;
			(button = (MenuItem)this.buttons.get(i)).handleTouch();
		}
		super.onTouch();
	}

	public static void cinitclone() {
	}

	public static void clears() {
		// Dropping the instance stops state 0 from reopening an old dialog.
		instance = null;
	}

}
