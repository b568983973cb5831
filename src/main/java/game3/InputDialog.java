/*
 * Shows a modal prompt that collects text and passes it to Network.sendInputValues. It holds
 * either one field (openText) or a column of labelled fields with an optional note and optional
 * scrolling (openList). Each open call resets the mode flags, sizes and places the box from
 * GameView and Game metrics, and builds fresh Skin fields. Each frame, update runs handleInput,
 * then updateButtons, then the field updates and the base update; draw renders the box and the
 * soft commands. In onCommand, id 0 gathers every field's text and sends it, and id -1 closes.
 */
package game3;

public final class InputDialog extends IpScreen {

	private ButtonWidget clearButton;
	/**
	 * Chooses which fields are live: true uses the inputs array, false uses the single input.
	 */
	private boolean listMode;
	private boolean waiting;
	private String[] wrappedText;
	/**
	 * Sent along with the values on command 0. Only openList assigns it.
	 */
	private short actionId;
	/**
	 * Non-null only when the list content is taller than the room available on screen.
	 */
	private DragScroller scrollbar;
	private String title;
	public Skin[] inputs;
	public Skin input;
	/**
	 * Room below the fields for the touch button row. The constructor sets it only on touch;
	 * otherwise it keeps the 0 set by cinitclone and clears. It is static, so every instance
	 * shares it.
	 */
	private static int bottomPad;
	private static int headerHeight;
	private Fonts font;
	/**
	 * Replaced by each constructor and used by openList when no OK button is given. Its command id
	 * 0 is the one that sends the values.
	 */
	private static ButtonWidget defaultButton;

	public static void cinitclone() {
		bottomPad = 0;
		headerHeight = 0;
	}

	public static void clears() {
		bottomPad = 0;
		headerHeight = 0;
		defaultButton = null;
	}

	public InputDialog() {
		this.listMode = false;
		this.waiting = false;
		this.font = Fonts.prompt;
		this.clearButton = new ButtonWidget(Strings.close, -1);
		defaultButton = new ButtonWidget(Strings.send, 0);
		headerHeight = 15;

		if (Game.isTouch) {
			bottomPad = ButtonWidget.defaultHeight + 5;
		}
	}

	public final void onCommand(int n, int n2) {
		String[] array = null;

		switch (n) {
			// Closes the current dialog if there is one, otherwise the active popup.
			case -1:
				if (Game.currentDialog != null) {
					Game.currentDialog = null;
				} else {
					Game.activePopup = null;
				}
				break;
			case 0:
				// List mode takes this branch, because openText sets inputs to null. The values
				// keep the order of the fields.
				if (this.inputs != null) {
					array = new String[this.inputs.length];
					for (int i = 0; i < this.inputs.length; i++) {
						array[i] = this.inputs[i].getText();
					}
				} else if (this.input != null) {
					array = new String[1];
					array[0] = this.input.getText();
				} else {
					// With no fields at all, nothing is sent and the base handler is skipped.
					return;
				}

				Network.getInstance().sendInputValues(this.actionId, array);
				Game.closeDialog();
				Game.showWaitMessage(Strings.pleaseWait, true);
				break;
		}

		super.onCommand(n, n2);
	}

	public final void openText(String prompt, ButtonWidget okButton, boolean numeric, String label) {
		this.scrollbar = null;
		this.inputs = null;
		this.listMode = false;
		this.waiting = false;
		this.rightCommand = null;
		this.centerCommand = null;
		this.leftCommand = null;

		// A null okButton clears the current dialog, and the touch branch then places no OK button.
		if (okButton == null) {
			Game.currentDialog = null;
		}

		// Width is the view minus a 15 px margin on each side, capped at 200: a 176 px view gives
		// 146, a 320 px view gives 200.
		this.dialogWidth = GameView.viewWidth - 30;
		if (this.dialogWidth > 200) {
			this.dialogWidth = 200;
		}

		this.lines = this.font.wrapText(prompt, this.dialogWidth - 20);
		this.title = label;
		// Adds 15 px per wrapped prompt line to the field, bar, padding and header heights.
		this.dialogHeight = 15 * this.lines.length + 10 + Skin.height() + Game.barHeight;
		this.dialogHeight += bottomPad + headerHeight;

		this.dialogX = GameView.halfWidth - this.dialogWidth / 2;
		// Keeps the bottom edge at viewHeight - 2 * barHeight + 15, so a taller prompt grows
		// upwards.
		this.dialogY = GameView.viewHeight - (Game.barHeight << 1) - this.dialogHeight + 15;

		// The field sits 8 px above the bottom padding, with a 10 px margin on each side.
		this.input = new Skin(this.dialogX + 10, this.dialogY + this.dialogHeight - bottomPad - (Skin.height() + 8), this.dialogWidth - 20);
		this.input.setMaxLength(100);

		if (numeric) {
			this.input.setInputType(1);
		}

		this.input.setText("");

		// Touch layout: OK is centred at the bottom and the close icon sits top-right. Focus is
		// given only under key navigation, and the early return leaves leftCommand null.
		if (Game.isTouch) {
			if (okButton != null) {
				okButton.setPositionAndText(this.dialogX + this.dialogWidth / 2, this.dialogY + this.dialogHeight - ButtonWidget.defaultHeight / 2 - 5, null, okButton.text);
			}
			this.clearButton.setPositionAndText(this.dialogX + this.dialogWidth - 13, this.dialogY + 13, BasePanel.closeIcon, "");
			this.centerCommand = this.clearButton;
			this.rightCommand = okButton;

			this.input.prompt = prompt;
			if (Game.isKeyNavigation()) {
				this.input.setFocused(true);
			}

			this.backCommand = this.centerCommand;
			this.confirmCommand = this.rightCommand;
			return;
		}

		// Soft-key layout: OK on the left, close on the right, and the field's own command in the
		// centre.
		this.leftCommand = okButton;
		this.rightCommand = this.clearButton;
		this.input.setFocused(true);
		this.centerCommand = this.input.command;
	}

	public final void openList(String[] labels, String label, short actionId, ButtonWidget okButton, String note) {
		if (okButton == null) {
			okButton = defaultButton;
		}

		this.scrollbar = null;
		this.wrappedText = null;
		this.actionId = actionId;
		this.listMode = true;
		this.waiting = false;
		this.rightCommand = null;
		this.centerCommand = null;
		this.leftCommand = null;

		this.dialogWidth = GameView.viewWidth - 30;
		if (this.dialogWidth > 160) {
			this.dialogWidth = 160;
		}

		this.inputs = new Skin[labels.length];
		this.lines = labels;
		this.title = label;
		// Each label takes a row of Skin.height() + 18 px, with a 160 px width cap instead of
		// openText's 200.
		this.dialogHeight = (Skin.height() + 18) * this.lines.length + 6 + Game.barHeight;
		this.dialogHeight += bottomPad + headerHeight;

		if (note != null && note.length() > 0) {
			this.wrappedText = Fonts.header.wrapText(note, this.dialogWidth - 10);
			// The note adds one line height per wrapped line, wrapped in the header font to the
			// width minus 10.
			this.dialogHeight += Game.lineHeight * this.wrappedText.length;
		}

		// Full content height when the dialog has to scroll, otherwise 0.
		int scrollHeight = 0;
		// Height is capped at the usable view height, which leaves one bar on touch and two
		// otherwise. For example, content of 300 against a limit of 260 stores 300 here and gives
		// a scroll range of 0..40.
		if (Game.isTouch) {
			if (this.dialogHeight > GameView.viewHeight - Game.barHeight) {
				scrollHeight = this.dialogHeight;
				this.dialogHeight = GameView.viewHeight - Game.barHeight;
			}
		} else if (this.dialogHeight > GameView.viewHeight - (Game.barHeight << 1)) {
			scrollHeight = this.dialogHeight;
			this.dialogHeight = GameView.viewHeight - (Game.barHeight << 1);
		}

		this.dialogX = GameView.halfWidth - this.dialogWidth / 2;
		this.dialogY = GameView.viewHeight - (Game.barHeight << 1) - this.dialogHeight + 15;

		if (scrollHeight > 0) {
			if (Game.isTouch) {
				// When scrolling on touch, the box drops one bar lower, with its bottom edge at
				// viewHeight - barHeight + 15.
				this.dialogY = GameView.viewHeight - Game.barHeight - this.dialogHeight + 15;
			} else {
				this.dialogY = GameView.viewHeight - (Game.barHeight << 1) - this.dialogHeight + 15;
			}
			this.scrollbar = new DragScroller(this.dialogX, this.dialogY, this.dialogWidth, this.dialogHeight, 0, 0, scrollHeight - this.dialogHeight, true);
		}

		// Fields are laid out in unscrolled content coordinates; draw shifts them by the scroll
		// position.
		for (int i = 0; i < this.inputs.length; i++) {
			this.inputs[i] = new Skin(this.dialogX + 10, this.dialogY + 8 + (Skin.height() + 18) * i + headerHeight + Game.barHeight, this.dialogWidth - 20);
			this.inputs[i].setText("");
		}

		if (Game.isTouch) {
			this.clearButton.setPositionAndText(this.dialogX + this.dialogWidth - 13, this.dialogY + 13, BasePanel.closeIcon, "");
			this.centerCommand = this.clearButton;

			okButton.setPositionAndText(this.dialogX + this.dialogWidth / 2, this.dialogY + this.dialogHeight - ButtonWidget.defaultHeight / 2 - 3, null, okButton.text);
			this.rightCommand = okButton;
			if (Game.isKeyNavigation()) {
				// inputs[0] is used here and in the non-touch branch below, so labels must hold at
				// least one entry in those cases or the index throws.
				this.inputs[0].setFocused(true);
				this.backCommand = this.centerCommand;
				this.confirmCommand = this.rightCommand;
			}
		} else {
			this.leftCommand = okButton;
			this.rightCommand = this.clearButton;
		}

		if (!Game.isTouch) {
			this.inputs[0].setFocused(true);
			this.centerCommand = this.inputs[0].command;
		}
	}

	/**
	 * Prefills the fields in order. Extra items are ignored, and fields beyond the items keep
	 * their text. Does nothing in single-field mode.
	 */
	public final void setItems(String[] items) {
		if (this.inputs != null) {
			for (int i = 0; i < this.inputs.length; i++) {
				if (i < items.length) {
					this.inputs[i].setText(items[i]);
				}
			}
		}
	}

	public final void draw(Graphics2 g) {
		Game.resetClip(g);
		Widget.drawBox(g, this.dialogX, this.dialogY, this.dialogWidth, this.dialogHeight, (byte) 2, 4);

		g.setColor(-805042);
		g.fillRoundRect(this.dialogX + 15, this.dialogY + 5, this.dialogWidth - 25, 16, 4, 4);
		Fonts.title.drawString(g, this.title, this.dialogX + this.dialogWidth / 2, this.dialogY + 7, 2);

		int startY = this.dialogY + headerHeight + Game.barHeight;
		int itemY;
		// When scrolling, content is clipped to the band below the header, with one more bar kept
		// free at the bottom on touch for the button row. It is then shifted up by the scroll
		// position.
		if (this.scrollbar != null) {
			if (Game.isTouch) {
				g.setClip(this.dialogX, startY - Game.barHeight / 2, this.dialogWidth, this.dialogHeight - (Game.barHeight << 1) - Game.barHeight / 2);
			} else {
				g.setClip(this.dialogX, startY - Game.barHeight / 2, this.dialogWidth, this.dialogHeight - Game.barHeight - Game.barHeight / 2);
			}
			g.translate(0, -this.scrollbar.position);
		}

		if (this.listMode) {
			for (int i = 0; i < this.inputs.length; i++) {
				// Each label is centred on the screen and drawn 13 px above its field, since the
				// field's y is startY + 8 plus the same row offset.
				this.font.drawString(g, this.lines[i], GameView.viewWidth / 2, startY - 5 + i * (Skin.height() + 18), 2);
				this.inputs[i].drawField(g);
			}
			if (this.wrappedText != null) {
				itemY = startY - 5 + this.inputs.length * (Skin.height() + 18);
				for (int i = 0; i < this.wrappedText.length; i++) {
					Fonts.note.drawString(g, this.wrappedText[i], this.dialogX + 5, itemY + i * Game.lineHeight, 0);
				}
			}
		} else {
			for (int i = 0; i < this.lines.length; i++) {
				this.font.drawString(g, this.lines[i], GameView.viewWidth / 2, startY + i * 15 - 5, 2);
			}
			this.input.draw(g);
		}

		if (this.scrollbar != null) {
			Game.resetClip(g);
		}
		super.drawCommands(g);
	}

	/**
	 * Forwards a key only to the focused field. In list mode with no field focused, the key is
	 * dropped.
	 */
	public final void moveFocus(int n) {
		if (this.listMode) {
			for (int i = 0; i < this.inputs.length; i++) {
				if (this.inputs[i].isFocused()) {
					this.inputs[i].handleKey(n);
					break;
				}
			}
		} else {
			this.input.handleKey(n);
		}
	}

	public final void update() {
		handleInput();
		updateButtons();
		if (this.listMode) {
			if (this.scrollbar != null) {
				this.scrollbar.update();
			}
			for (int i = 0; i < this.inputs.length; i++) {
				this.inputs[i].update();
			}
		} else if (this.input != null) {
			this.input.update();

			// Rebinds the centre soft key whenever it no longer matches the field's current
			// command.
			if (!Game.isTouch && this.centerCommand != this.input.command) {
				this.centerCommand = this.input.command;
			}
		}

		super.update();
	}

	public final void handleInput() {
		if (this.listMode) {
			int n = 0;

			// Key 8 moves focus to the next field, wrapping from the last to the first; key 2
			// below does the reverse. Each key is cleared afterwards so it acts only once.
			if (Game.keyPressed[8]) {
				for (int i = 0; i < this.inputs.length; i++) {
					if (this.inputs[i].isFocused()) {
						this.inputs[i].setFocused(false);

						if (i < this.inputs.length - 1) {
							this.inputs[i + 1].setFocused(true);

							if (!Game.isTouch) {
								this.centerCommand = this.inputs[i + 1].command;
							}
							if (this.scrollbar != null) {
								// Scrolls so the new row sits a quarter of the dialog height below
								// the top. With a 38 px row pitch and dialogHeight 200, field 3
								// scrolls to 114 - 50 = 64.
								n = (i + 1) * (Skin.height() + 18);
								this.scrollbar.scrollTo(n - this.dialogHeight / 4);
							}
						} else {
							this.inputs[0].setFocused(true);

							if (!Game.isTouch) {
								this.centerCommand = this.inputs[0].command;
							}
							if (this.scrollbar != null) {
								this.scrollbar.scrollTo(0);
							}
						}
						break;
					}
				}
				Game.clearKeyPressed(8);
			} else if (Game.keyPressed[2]) {
				for (int i = 0; i < this.inputs.length; i++) {
					if (this.inputs[i].isFocused()) {
						this.inputs[i].setFocused(false);

						if (i > 0) {
							this.inputs[i - 1].setFocused(true);
							if (!Game.isTouch) {
								this.centerCommand = this.inputs[i - 1].command;
							}
							if (this.scrollbar != null) {
								n = (i - 1) * (Skin.height() + 18);
								this.scrollbar.scrollTo(n - this.dialogHeight / 4);
							}
						} else {
							this.inputs[this.inputs.length - 1].setFocused(true);
							if (!Game.isTouch) {
								this.centerCommand = this.inputs[this.inputs.length - 1].command;
							}
							if (this.scrollbar != null) {
								this.scrollbar.scrollTo(this.scrollbar.maxOffset);
							}
						}
						break;
					}
				}
				Game.clearKeyPressed(2);
			}
		}

		super.handleInput();
		handleCommandKeys();
	}

	public final void updateButtons() {
		if (this.listMode) {
			if (this.scrollbar == null) {
				for (int i = 0; i < this.inputs.length; i++) {
					this.inputs[i].updatePointer();
				}
			} else {
				this.scrollbar.updateDragX();

				int n = this.dialogY + headerHeight + Game.barHeight / 2;
				// Pointer hits on fields count only inside the visible band, with positions
				// adjusted by the scroll position.
				if (Game.isPointerInside(this.dialogX, n, this.dialogWidth, this.dialogHeight - (Game.barHeight << 1))) {
					for (int i = 0; i < this.inputs.length; i++) {
						this.inputs[i].updatePointerWithOffset(this.scrollbar.position);
					}
				}
			}
		} else if (this.input != null) {
			this.input.updatePointer();
		}

		super.updateButtons();
	}

   static {
      // Registers the class id and resets the static layout values when the class loads.
      Static.regClass(41);
      cinitclone();
   }
}
