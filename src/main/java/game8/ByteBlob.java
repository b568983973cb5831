package game8;

/**
 * Page grid dialog: one numbered cell per state, coloured by that state; confirm sends the
 * selected page, in mode 0 as a select and in mode 1 as a request.
 */
public final class ByteBlob extends MenuWindow {
	private byte[] pageStates;

	private int columns = 0;

	private int rowHeight;

	private int cellSize;

	private int headerWidth;

	private Button confirmButton;

	private byte mode = 0;

	private int hideTimer = 0;

	/**
	 * states must be non-empty. Otherwise columns becomes 0, and the row count and the touch hit
	 * tests divide by zero.
	 */
	public final void load(byte[] states, byte mode) {
		this.pageStates = states;
		this.mode = mode;
		this.titleText = Strings.pageTitle;
		if (mode == 1) {
			this.titleText = Strings.altPageTitle;
		}

		this.font = Fonts.normal;
		this.resetLayout();
		this.visibleRows = 5;
		this.cellWidth = 30;
		this.rowHeight = 30;
		this.cellSize = 24;
		this.headerWidth = 120;
		// The grid has at most 5 columns, and fewer when there are fewer pages.
		this.columns = 5;
		if (this.columns > states.length) {
			this.columns = states.length;
		}

		// Zero range: a grid of 140 px or less never scrolls.
		this.scroller = new DragScroller(this.panelX, this.panelY, this.panelWidth,
				this.panelHeight, 0, 0, 0, true);
		this.panelWidth = this.columns * this.cellWidth;
		// The panel is at least 120 wide, so the title header, at most 20 less than the panel,
		// always fits.
		if (this.panelWidth < 120) {
			this.panelWidth = 120;
		}

		// Example: a 120 px panel caps the header at 100.
		if (this.headerWidth > this.panelWidth - 20) {
			this.headerWidth = this.panelWidth - 20;
		}

		this.contentWidth = this.panelWidth;
		this.panelX = GameCanvas.centerX - this.panelWidth / 2;
		// Row count is the ceiling of pages / columns. Example: 12 pages in 5 columns gives 11/5+1
		// = 3 rows, or 90 pixels.
		this.panelHeight = ((states.length - 1) / this.columns + 1)
				* this.rowHeight;
		this.confirmButton = new Button(Strings.confirmLabel, 0, this);
		this.secondButton = new Button(Strings.closeLabel, 1, this);
		int fullHeight;
		// Grids taller than 140 are shown in a 140-high viewport. The scroller's range is the
		// overflow, so 200 pixels of rows scroll by 60.
		if (this.panelHeight > 140) {
			fullHeight = this.panelHeight;
			this.panelHeight = 140;
			// Both branches centre the viewport 5 px above the canvas centre.
			this.panelY = GameCanvas.centerY - this.panelHeight / 2 - 5;
			this.scroller = new DragScroller(this.panelX, this.panelY,
					this.panelWidth, 140,
					0, 0, fullHeight - 140, true);
		} else {
			this.panelY = GameCanvas.centerY - this.panelHeight / 2 - 5;
		}

		// Without touch, the confirm button starts focused. In touch mode, the close button is
		// placed next to the header, and a cell is preselected only if a keypad exists.
		if (!GameState.touchMode) {
			this.defaultButton = this.secondButton;
			this.focused = this.confirmButton;
		} else {
			if (GameState.isKeyMode()) {
				this.selectedIndex = 0;
			} else {
				this.selectedIndex = -1;
			}

			// The close button sits at the header's right end, 12 px above the grid.
			this.secondButton.setPlacement(this.panelX + this.contentWidth / 2
					+ this.headerWidth / 2, this.panelY - 20 + 8, ActionBar.buttonIcon, "");
		}

		this.focusButton = this.secondButton;
		this.leftCommand = this.confirmButton;
		// This drops any tap left over from the screen that opened the dialog, so it cannot select
		// a page at once.
		GameState.pendingClick = false;
	}

	public final void onAction(int action, int param) {
		switch (action) {
			case 0:
				// Confirm sends only when a real page is selected. The dialog closes either way.
				if (this.selectedIndex >= 0 && this.selectedIndex < this.pageStates.length) {
					if (this.mode == 0) {
						// The page index goes out as a byte; modes other than 0 and 1 send
						// nothing.
						Network.getInstance().sendSelect((byte) 0, (byte) this.selectedIndex);
					} else if (this.mode == 1) {
						byte targetId = -1;
						// The focused tab of the in-game menu supplies the target (its F code); otherwise -1.
						if (GameState.currentScreen == GameState.menuScreen) {
							ActionBar member = (ActionBar) GameState.menuScreen.tabs
									.get(GameState.menuScreen.selectedIndex);
							// tabType is cut to a byte.
							targetId = (byte) member.tabType;
						}

						Network.getInstance().sendRequest(
								(byte) 1,
								targetId,
								(short) this.selectedIndex,
								(byte) 0,
								(short) 1);
					}
				}

				GameState.closeDialog();
				break;
			case 1:
				GameState.closeDialog();
		}

		// Runs for every action, after the dialog is closed.
		super.onAction(action, param);
	}

	public final void paint(GfxContext g) {
		GameState.resetClip(g);
		int top = this.panelY + 4;
		int left = this.panelX + 4;
		// The frame reaches 32 px above the grid to hold the title header.
		drawPanel(g, this.panelX - 5, this.panelY - 32,
				this.contentWidth + 10, this.panelHeight + 44, 0);
		g.setColor(-805042);
		g.fillRoundRect(this.panelX + this.contentWidth / 2 - this.headerWidth
				/ 2, this.panelY - 20, this.headerWidth, 16, 4, 4);
		Widget.drawText(g, this.titleText, this.panelX + this.contentWidth / 2,
				this.panelY - 18, 2, 6, 5);
		// The clip is the viewport, so scrolled rows outside it are hidden.
		g.setClip(GameCanvas.centerX - this.contentWidth / 2, this.panelY,
				this.contentWidth, this.panelHeight);
		// Cells are drawn in content coordinates and shifted by the scroll offset, inside the clip
		// of the viewport.
		g.translate(0, -this.scroller.scrollOffset);

		for (int idx = 0; idx < this.pageStates.length; ++idx) {
			// Cell position is (idx % columns, idx / columns) in the grid. Example: idx 7 with 5
			// columns is column 2, row 1.
			Widget.drawCell(g, left + idx
					% this.columns
					* this.cellWidth, top + idx
					/ this.columns
					* this.rowHeight, this.cellSize, this.cellSize,
					this.selectedIndex == idx ? 1 : 0);
			int textStyle = 1;
			// Page state 1, 2 or 3 picks a different text style. Other values use style 1.
			if (this.pageStates[idx] == 1) {
				textStyle = 3;
			} else if (this.pageStates[idx] == 2) {
				textStyle = 6;
			} else if (this.pageStates[idx] == 3) {
				textStyle = 2;
			}

			// Cells are numbered from 1.
			Widget.drawText(g, new StringBuffer().append(idx + 1)
					.toString(), left + idx
					% this.columns
					* this.cellWidth + this.cellSize / 2, top + idx
					/ this.columns * this.rowHeight + GameState.lineHeight / 2,
					2, textStyle, 7);
		}

		GameState.resetClip(g);
		paintButtons(g);
		if (GameState.touchMode) {
			this.secondButton.draw(g, this.secondButton.posX,
					this.secondButton.posY);
		}

	}

	public final void update() {
		// The scroller steps before the keys and taps of this update are read.
		this.scroller.step();
		this.handleKeys();
		this.handleTouch();
		// In touch mode, the highlight from a press clears itself 10 updates after the last press
		// inside the grid.
		if (this.hideTimer > 0) {
			--this.hideTimer;
			if (GameState.touchMode && this.hideTimer == 0) {
				this.selectedIndex = -1;
			}
		}

	}

	public final void handleKeys() {
		boolean isMove = false;
		if (GameState.isKeyDown(2)) {
			// Keys 2 and 0 move one cell, and 3 and 1 move one row; the fire key confirms like the
			// button.
			++this.selectedIndex;
			GameState.clearKey(2);
			isMove = true;
		} else if (GameState.isKeyDown(0)) {
			--this.selectedIndex;
			GameState.clearKey(0);
			isMove = true;
		} else if (GameState.isKeyDown(3)) {
			this.selectedIndex += this.columns;
			GameState.clearKey(3);
			isMove = true;
		} else if (GameState.isKeyDown(1)) {
			this.selectedIndex -= this.columns;
			GameState.clearKey(1);
			isMove = true;
		} else if (GameState.keys[5]) {
			this.confirmButton.activate();
			GameState.clearKey(5);
		}

		// The index wraps across the page range, so moving past the last page comes back to the
		// other end.
		if (isMove) {
			this.selectedIndex = Widget.clamp(this.selectedIndex,
					this.pageStates.length - 1, true);
			// Scrolls so the selected row's top sits half a viewport down; example: index 12 with
			// 5 columns, row height 30 and a 140 view gives 60 - 70 = -10.
			this.scroller
					.setTarget(this.selectedIndex / this.columns * this.rowHeight
							- this.panelHeight / 2);
		}

		super.handleKeys();
	}

	public final void handleTouch() {
		// The close button takes its input before the grid is tested.
		this.secondButton.updateInput();
		int touched;
		// The pressed cell is column + row * columns, with the scroll offset added to y so that
		// scrolled rows map to their real indices.
		if (GameState.pointerPressed
				&& GameState.isPointerIn(this.panelX, this.panelY,
						this.panelWidth, this.panelHeight)
				&& (touched = (GameState.pointerX - this.panelX)
						/ this.cellWidth
						+ (GameState.pointerY - this.panelY + this.scroller.scrollOffset)
						/ this.rowHeight * this.columns) >= 0
				&& touched < this.pageStates.length) {
			this.selectedIndex = touched;
			this.hideTimer = 10;
		}

		// Releasing the pointer always drops the highlight.
		if (GameState.pointerReleased) {
			// A press and a release in the same update leave no highlight.
			this.hideTimer = 0;
			this.selectedIndex = -1;
		}

		if (GameState.wasClicked(this.panelX, this.panelY, this.panelWidth,
				this.panelHeight)) {
			int tapped;
			if ((tapped = (GameState.pointerX - this.panelX) / this.cellWidth
					+ (GameState.pointerY - this.panelY + this.scroller.scrollOffset)
					/ this.rowHeight * this.columns) >= 0
					&& tapped < this.pageStates.length) {
				// A tap on a real cell confirms directly through the confirm button's action.
				this.confirmButton.activate();
			}

			// The tap is taken even when it falls outside every cell.
			GameState.pendingClick = false;
		}

		this.scroller.trackPointerY();
		super.handleTouch();
	}
}
