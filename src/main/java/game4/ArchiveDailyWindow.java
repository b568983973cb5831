/*
 * Shows a scrolling dialog of daily archive rows, each with an icon, a title, progress against a
 * goal and a claim, claimed or locked badge, and lets the player claim a claimable row through
 * Network.requestArchive. open() sizes and centres the window, installs the given list as the
 * shared static archiveList, and builds the scroller and buttons. tick() then runs each frame: it
 * animates the scroller and routes pointer and key input, while drawWindow() paints rows from the
 * same static list. The selection is kept in selectedIndex, and refreshSelection() rebuilds the
 * button list so that the claim button is present only for a claimable row.
 */
package game4;

public final class ArchiveDailyWindow extends Dialog2 {
	/**
	 * Static and shared: open() swaps in the caller's list, and drawWindow, handleClick and
	 * refreshSelection all cast its elements to ArchiveItem and index them by selectedIndex.
	 */
	public static ObjectList archiveList;
	/**
	 * Issues command 13. It is in buttons only while refreshSelection finds the selected row
	 * claimable.
	 */
	private Button sendButton;

	static {
		Static.regClass(79);
		cinitclone();
	}

	public static void cinitclone() {
		ArchiveDailyWindow.archiveList = new ObjectList("MsgArchiDaily.vecArchi");
	}

	public final void open(final String title, final ObjectList archiveList) {
		// The old list is emptied before the reference is replaced, so the field must not be null
		// here; after clears() runs, cinitclone() has to recreate it before open() is called
		// again.
		ArchiveDailyWindow.archiveList.clear();
		ArchiveDailyWindow.archiveList = archiveList;
		super.width = 260;
		super.height = 180;
		if (super.width > GameCanvas.scaledWidth) {
			super.width = GameCanvas.scaledWidth;
		}
		if (super.height > GameCanvas.scaledHeight - 26) {
			super.height = GameState.screenHeight - 26;
		}
		// Centres the box, then moves it 13 px down to leave room for the title. Example:
		// scaledWidth 320 and width 260 give left = 160 - 130 = 30.
		super.left = GameCanvas.scaledWidth / 2 - super.width / 2;
		super.top = GameCanvas.scaledHeight / 2 - super.height / 2 + 13;
		super.rowHeight = 46;
		super.title = title;
		// The scroll range is the total row height minus the visible area. Example: 5 rows of 46
		// px with height 180 give 230 - 120 = 110.
		super.scroller = new ScrollDragger(super.left, super.top + 38, super.width, super.height - 40, 0, 0, archiveList.size() * super.rowHeight - (super.height - 60), false);
		this.sendButton = new Button(Strings.claimLabel, 13, this);
		this.sendButton = Widget.placeSoftButton(this.sendButton, 0);
		super.closeButton = new Button(Strings.closeLabel, -1, this);
		// With keys only, the first row starts selected and close goes to soft-key slot 2.
		// refreshSelection then decides whether the claim button joins it.
		if (!GameState.touchMode) {
			super.selectedIndex = 0;
			super.rightSoftKey = super.closeButton;
			super.closeButton = Widget.placeSoftButton(super.closeButton, 2);
			this.refreshSelection();
		}
		else {
			// In touch mode nothing is selected unless the device also has navigation keys, and
			// close becomes a back icon placed at the top right of the box.
			if (GameState.hasNavigationKeys()) {
				super.selectedIndex = 0;
			}
			else {
				super.selectedIndex = -1;
			}
			super.closeButton.place(super.left + super.width / 2 + 72, super.top - 14, ActorBase.backIcon, "");
			// Without a header image the title is drawn at top instead of top - 19, so the close
			// icon is moved down by the same 19 px.
			if (Widget.headerImage == null) {
				final Button button = super.closeButton;
				button.y += 19;
			}
		}
		super.cancelButton = super.closeButton;
		super.buttons.add(super.closeButton);
	}

	@Override
	public final void onCommand(final int command, final int arg) {
		switch (command) {
		// Command -1 comes from closeButton and command 13 from sendButton. The claim request
		// sends the selected row index as a byte.
		case -1: {
			GameState.closeWindow();
			break;
		}
		case 13: {
			Network.getInstance().requestArchive((byte) super.selectedIndex, (byte) 1);
			break;
		}
		}
	}

	@Override
	public final void drawWindow(final ScreenGraphics screenGraphics) {
		Widget.drawFrame(screenGraphics, super.left, super.top, super.width, super.height, 0);
		if (Widget.headerImage == null) {
			Widget.drawText(screenGraphics, super.title, super.left + super.width / 2, super.top, 2, 0, 8);
		}
		else {
			Widget.drawText(screenGraphics, super.title, super.left + super.width / 2, super.top - 19, 2, 0, 8);
		}
		// The list area starts 30 px in and 38 px below top and is width - 60 wide. handleClick
		// and drawClipFrame use the same geometry, so change all three together.
		final int rowX = super.left + 30;
		int rowY = super.top + 38;
		final int rowWidth = super.width - 60;
		this.drawClipFrame(screenGraphics);
		for (int i = 0; i < ArchiveDailyWindow.archiveList.size(); ++i) {
			screenGraphics.setColor(-6124184);
			// The selected row first gets a rectangle 1 px larger on each side, which shows as a
			// border around the lighter fill drawn next.
			if (super.selectedIndex == i) {
				screenGraphics.setColor(-4948685);
				screenGraphics.fillRect(rowX - 1, rowY + 5 - 1, rowWidth + 2, super.rowHeight - 10 + 2);
				screenGraphics.setColor(-2044008);
			}
			screenGraphics.fillRect(rowX, rowY + 5, rowWidth, super.rowHeight - 10);
			screenGraphics.drawImage(Widget.slotImage, rowX + 2 + 16, rowY + super.rowHeight / 2, 3);
			final ArchiveItem archiveItem = (ArchiveItem)ArchiveDailyWindow.archiveList.get(i);
			short iconId = archiveItem.iconId;
			// Locked rows always show icon 19 instead of their own icon. The image may not be
			// loaded yet, in which case only the slot frame is drawn.
			if (archiveItem.state == ArchiveItem.STATE_LOCKED) {
				iconId = 19;
			}
			final AnimFrames frames;
			if ((frames = ImageCache.load(iconId, ImageCache.itemIcons, (short)9000)).image != null) {
				screenGraphics.drawImage(frames.image, rowX + 2 + 16, rowY + super.rowHeight / 2, 3);
			}
			screenGraphics.setColor(-3561096);
			if (super.selectedIndex == i) {
				screenGraphics.setColor(-595792);
			}
			screenGraphics.fillRect(rowX + 40, rowY + 5 + 4, rowWidth - 44, 12);
			if (archiveItem.state == ArchiveItem.STATE_LOCKED) {
				Fonts.TextRenderer.drawString(screenGraphics, Strings.lockedTitle, rowX + 42, rowY + 9, 0);
			}
			else {
				Fonts.TextRenderer.drawString(screenGraphics, archiveItem.title, rowX + 42, rowY + 9, 0);
				// Progress is drawn right-aligned as progress/goal, for example "3/10". Locked
				// rows show only the locked title.
				Fonts.tiny.drawString(screenGraphics, new StringBuffer(String.valueOf(archiveItem.progress)).append("/").append(archiveItem.goal).toString(), rowX + rowWidth - 6, rowY + 9, 1);
			}
			// The second text line sits at rowY + 24. After subtracting the scroll offset, it must
			// fall inside the visible band, from top + 36 down to height - 70 px below that;
			// otherwise the description and badge are skipped.
			if (-super.scroller.offset + rowY + 12 + 12 > super.top + 38 - 2 && -super.scroller.offset + rowY + 12 + 12 < super.top + 38 - 2 + super.height - 70) {
				if (archiveItem.scrollWidth > 0 && archiveItem.state == 0) {
					screenGraphics.setClipRect(rowX + 40, rowY + 5 + 12, rowWidth - 44, 20);
					// Marquee: the x position moves left by frameCount % scrollWidth and wraps
					// every scrollWidth frames. drawClipFrame then restores the list clip that
					// setClipRect narrowed.
					Fonts.tiny.drawString(screenGraphics, archiveItem.description, rowX + 55 - GameState.frameCount % archiveItem.scrollWidth, rowY + 12 + 12, 0);
					this.drawClipFrame(screenGraphics);
				}
				else if (archiveItem.state == ArchiveItem.STATE_CLAIMABLE) {
					// The three badges are stacked 15 px apart in badgeImage: y 0 for claimable,
					// 15 for claimed and 30 for locked.
					screenGraphics.drawRegion(Widget.badgeImage, 0, 0, 28, 15, 0, rowX + rowWidth - 20, rowY + 30, 3);
					Fonts.bold.drawString(screenGraphics, Strings.claimLabel, rowX + rowWidth - 30, rowY + 25, 1);
				}
				else if (archiveItem.state == ArchiveItem.STATE_CLAIMED) {
					screenGraphics.drawRegion(Widget.badgeImage, 0, 15, 28, 15, 0, rowX + rowWidth - 20, rowY + 30, 3);
					Fonts.small.drawString(screenGraphics, Strings.claimedLabel, rowX + rowWidth - 30, rowY + 25, 1);
				}
				else if (archiveItem.state == ArchiveItem.STATE_LOCKED) {
					screenGraphics.drawRegion(Widget.badgeImage, 0, 30, 28, 15, 0, rowX + rowWidth - 20, rowY + 30, 3);
					Fonts.small.drawString(screenGraphics, Strings.lockedLabel, rowX + rowWidth - 30, rowY + 25, 1);
				}
				else {
					Fonts.tiny.drawString(screenGraphics, archiveItem.description, rowX + 42, rowY + 12 + 12, 0);
				}
			}
			rowY += super.rowHeight;
			// rowY has already moved to the next row, so the separator falls on the boundary. None
			// is drawn after the last row.
			if (i < ArchiveDailyWindow.archiveList.size() - 1) {
				screenGraphics.setColor(-2573687);
				screenGraphics.fillRect(rowX + 6, rowY - 1, rowWidth - 12, 2);
			}
		}
		// Buttons are drawn after the clip is reset, so they are neither clipped nor shifted by
		// the scroll offset.
		GameState.resetClip(screenGraphics);
		if (super.buttons != null) {
			for (int j = 0; j < super.buttons.size(); ++j) {
				final Button button;
				(button = (Button) super.buttons.get(j)).draw(screenGraphics, button.x, button.y);
			}
		}
	}

	/**
	 * Clips to the list area plus a 2 px margin and shifts drawing up by the scroll offset, so
	 * rows can be drawn at unscrolled positions.
	 */
	private void drawClipFrame(final ScreenGraphics screenGraphics) {
		GameState.resetClip(screenGraphics);
		screenGraphics.setClipRect(super.left + 30 - 2, super.top + 38 - 2, super.width - 60 + 4, super.height - 60);
		screenGraphics.translate(0, -super.scroller.offset);
	}

	@Override
	public final void tick() {
		super.scroller.animateScroll();
		this.handleClick();
		this.handleKeys();
		// Any pointer movement in touch mode drops the selection, so the highlight only shows for
		// a fresh tap or a key move.
		if (GameState.touchMode && GameState.pointerMoved && super.selectedIndex != -1) {
			super.selectedIndex = -1;
		}
	}

	public final void handleClick() {
		super.scroller.updateVerticalDrag();
		if (GameState.pointerPressed && ArchiveDailyWindow.archiveList.size() > 0) {
			final int areaX = super.left + 30;
			final int areaY = super.top + 38;
			if (GameState.isPointerIn(areaX, areaY, super.width - 60, super.height - 60)) {
				// Converts the tap into a row index in scrolled coordinates. Example: a tap 100 px
				// below the list top with offset 30 gives 130 / 46 = row 2.
				final int row = (GameState.pointerY - areaY + super.scroller.offset) / super.rowHeight;
				if (row >= 0 && row < ArchiveDailyWindow.archiveList.size()) {
					super.selectedIndex = row;
					final ArchiveItem archiveItem;
					if ((archiveItem = (ArchiveItem)ArchiveDailyWindow.archiveList.get(super.selectedIndex)).state == ArchiveItem.STATE_CLAIMABLE) {
						// Tapping a claimable row sends the claim at once, without waiting for the
						// button.
						Network.getInstance().requestArchive((byte) super.selectedIndex, (byte)1);
					}
					// While the claim button is shown for a row chosen by keys, the buttons follow
					// the tapped row; where it is not shown (the touch layout) none is added.
					if (super.buttons.indexOf(this.sendButton) >= 0) {
						this.refreshSelection();
					}
				}
				// The press is consumed only when it lands inside the list, so super.handleClick
				// still receives presses on the buttons outside it.
				GameState.pointerPressed = false;
			}
		}
		super.handleClick();
	}

	public final void handleKeys() {
		boolean moved = false;
		if (GameState.isKeyPressed(1)) {
			--super.selectedIndex;
			GameState.clearKey(1);
			moved = true;
		}
		else if (GameState.isKeyPressed(3)) {
			++super.selectedIndex;
			GameState.clearKey(3);
			moved = true;
		}
		if (moved) {
			// Up and down move by one row and are clamped to the last index.
			super.selectedIndex = Widget.clampIndex(super.selectedIndex, ArchiveDailyWindow.archiveList.size() - 1, false);
			this.refreshSelection();
			if (GameState.hasNavigationKeys()) {
				// Scrolls so the selected row sits near the middle of the visible area. Example:
				// index 2 with height 180 gives 138 - 60 = 78.
				super.scroller.setTargetOffset((super.selectedIndex + 1) * super.rowHeight - (super.height - 60) / 2);
			}
		}
		this.updateButtons();
		if (!GameState.touchMode) {
			super.handleSoftKeys();
		}
	}

	private void refreshSelection() {
		super.buttons.clear();
		// When nothing valid is selected (for example -1), leftSoftKey and defaultButton keep
		// their previous values and only the close button is re-added.
		if (super.selectedIndex >= 0 && super.selectedIndex < ArchiveDailyWindow.archiveList.size()) {
			final ArchiveItem archiveItem;
			if ((archiveItem = (ArchiveItem)ArchiveDailyWindow.archiveList.get(super.selectedIndex)).state == ArchiveItem.STATE_CLAIMABLE) {
				final Button button = this.sendButton;
				super.leftSoftKey = button;
				super.defaultButton = button;
				super.buttons.add(this.sendButton);
			}
			else {
				super.defaultButton = (super.leftSoftKey = null);
			}
		}
		super.buttons.add(super.closeButton);
	}

	public static void clears() {
		ArchiveDailyWindow.archiveList = null;
	}

}
