/*
 * Shows the quest log as a vertically scrolling list with a selection cursor, a scrollbar and
 * marquee text for the selected row. refreshLayout must run after the entries change, because it
 * rebuilds the scroller limits and, under key navigation, selects the first row. Each frame,
 * updateState advances the scroller and both marquees. handleInput and handlePointer move the
 * selection through selectItem, which restarts the marquees, and paintList draws only the rows in
 * view. Tapping the selected row, or command 0, shows that quest in a MessageBox.
 */
package game5;

public final class Commands extends Panel4 {

	private DragScroller scroller;
    private Quest selectedItem;
    public static MenuItem menuBar = null;
	private ScrollState nameText = new ScrollState(0);
	private ScrollState priceText = new ScrollState(0);
	private BubbleRenderer progressBar = new BubbleRenderer();
	private int visibleRows = 0;
	
	public static boolean ready;

	static {
		Static.regClass(65);
		cinitclone();
	}

	public static void cinitclone() {
		ready = false;
    }

	public Commands(String title) {
		super.title = title;
		this.scroller = new DragScroller();
		this.align = 4;
		this.rowHeight = 32;
		if (largeScreen) {
			this.rowHeight = 36;
		}
		menuBar = new MenuItem(Strings.menuTitle, 0, this);
		// View widths are the panel width less where each text starts, matching the draw offsets
		// iconX + 14 for the name and iconX + 20 for the label.
		nameText = new ScrollState(width - (padding + 16 + 14));
		priceText = new ScrollState(width - (padding + 16 + 20));
		// One extra row covers a partly visible row at the bottom; height 200 with rowHeight 32
		// gives 6 + 1 = 7 rows.
		this.visibleRows = height / rowHeight + 1;
	}
	
	public final void refreshLayout() {
		// Maximum scroll is the content height less the panel height plus padding; 10 entries,
		// rowHeight 32, height 200 and padding 4 give 320 - 200 + 12 = 132.
		int cX = QuestLog.entries.size() * rowHeight - height + padding * 3;
		scroller = new DragScroller(left, top, width, height, 0, 0, cX, true);
		progressBar.setBounds(left + width + padding, top + padding / 2, height - (padding << 1), -7967666);
		if (GameCanvas.isKeyNavigation()) {
			selectedIndex = 0;
			if (QuestLog.entries.size() > 0) {
				selectItem(selectedIndex);
				if(selectedItem != null)
					activeCommand = selectedItem.getCommand();
			} else {
				activeCommand = null;
			}

			shownCommand = activeCommand;
		} else {
			selectedIndex = -1;
		}
	}
	
	public final void handleAction(int command, int parent) {
		switch (command) {
			case 0:
				if (selectedItem == null) { 
					return; 
				} 
				openItemMenu();
			}
	}
	
	public final void paintList(Painter painter) {
		GameCanvas.prepareGraphics(painter);
		BaseScreen.drawPanel(painter, left, top, width, height - padding, (byte) 0, 4);
		paintSelectionFrame(painter);
		int cY = padding << 1;
		int iconX = padding + 16;
		// Rows sit in scrolled content space, so drawing starts at row position / rowHeight;
		// position 70 with rowHeight 32 starts at row 2, with cY = 2 * padding + 64.
		int itemIndex = scroller.position / rowHeight;
		int endIndex = itemIndex + visibleRows;
		cY += rowHeight * itemIndex;

		for (int i = itemIndex; i < endIndex; i++) {
			if (i >= 0 && i < QuestLog.entries.size()) {
				Quest entry = (Quest) QuestLog.entries.get(i);

				BaseScreen.stateIcons.drawFrame(entry.state + 1, iconX + 6, cY + rowHeight / 4, 0, 3, painter);
				// static text unless the selected row's texts are scrolling
				if ((!nameText.scrolling && !priceText.scrolling) || selectedIndex != i || !NavigableScreen.isModeFlagSet((byte) 1) || scroller.position != scroller.offset) {
					if(entry.state == 0)
						Fonts.accentFont.drawString(painter, Strings.placeholderName + (entry.kind == 0 ? entry.getTypeName() : ""), iconX + 14, cY - 2, 0);
					else
						Fonts.mainFont.drawString(painter, entry.note + entry.getTypeName(), iconX + 14, cY - 2, 0);
					Fonts.smallFont.drawString(painter, entry.label, iconX + 20, cY + GameCanvas.lineHeight - 2 - 2, 0);
				} else {
					painter.setClip(iconX + 14, cY - 2, nameText.viewWidth, rowHeight);
					if(entry.state == 0)
						Fonts.accentFont.drawString(painter,Strings.placeholderName + (entry.kind == 0 ? entry.getTypeName() : ""), iconX + 14 - nameText.offset, cY - 2, 0);
					else
						Fonts.mainFont.drawString(painter, entry.note + entry.getTypeName(), iconX + 14 - nameText.offset, cY - 2, 0);
					Fonts.smallFont.drawString(painter, entry.label, iconX + 20 - priceText.offset, cY + GameCanvas.lineHeight - 2 - 2, 0);
					// Puts back the panel-wide clip that the narrower marquee clip replaced,
					// before the following rows draw.
					paintSelectionFrame(painter);
				}
				if (selectedIndex == i && NavigableScreen.isModeFlagSet((byte) 1)) {
					// The cursor shifts left by 0, 1 or 2 pixels, and the shift changes every two
					// frames.
					painter.drawRegion(BaseScreen.cursorImage, 0, 0, 12, 16, 4, iconX - GameCanvas.frameCount / 2 % 3, cY + 4, 10);
				}
            }
			cY += rowHeight;
		}
		if (NavigableScreen.isModeFlagSet((byte) 1)) {
			super.paintList(painter);
			if (scroller.maxOffset > 0) {
				progressBar.paint(painter);
			}
		}

	}
	
	private void paintSelectionFrame(Painter painter) {
		GameCanvas.prepareGraphics(painter);
		// Clips to the panel interior above the bottom padding and moves the origin to the panel
		// corner, raised by the scroll position, so row y values are content coordinates.
		painter.setClip(this.left - 1, this.top + 1, this.width + 2, this.height - 1 - this.padding - 1);
		painter.translate(this.left, this.top);
		painter.translate(0, -this.scroller.position);
	}
	
	public final void updateState() {
		scroller.step();
		progressBar.update(scroller.position, scroller.maxOffset);

		nameText.tickScroll();
		// label text: wait 10 ticks, scroll to the end, then start over
		ScrollState scrollState2;
		if ((scrollState2 = this.priceText).scrolling) {
			scrollState2.pauseTicks++;
			if (scrollState2.pauseTicks > 10) {
				scrollState2.offset += scrollState2.scrollSpeed;
			}
			if (scrollState2.offset < scrollState2.scrollRange) {
				return;
			}
		}
		// Reached when the label is not scrolling or has passed scrollRange; with speed 1 and
		// range 30 there are 10 idle ticks, then offsets 1 to 30, then a reset to 0 and a fresh
		// wait.
		scrollState2.offset = 0;
		scrollState2.pauseTicks = 0;
	}
	
	public final void handleInput() {
		boolean inputHandled = false;
		if (GameCanvas.isKeyDown(1)) {
			selectedIndex--;
			GameCanvas.clearKey(1);
			inputHandled = true;
		} else if (GameCanvas.isKeyDown(3)) {
			selectedIndex++;
			GameCanvas.clearKey(3);
			inputHandled = true;
		}
		if (GameCanvas.isKeyDown(0) || GameCanvas.isKeyDown(2)) {
			NavigableScreen.setModeFlag((byte) 0);

			GameCanvas.clearKey(0);
			GameCanvas.clearKey(2);
		}
		if (inputHandled) {
			selectedIndex = BaseScreen.clampIndex(this.selectedIndex, QuestLog.entries.size() - 1, false);
			selectItem(this.selectedIndex);
			if(selectedItem != null) {
				activeCommand = selectedItem.getCommand();
				shownCommand = activeCommand;
			}
			if (GameCanvas.isKeyNavigation()) {
				// Centres the selected row; index 4, rowHeight 32 and height 200 give offset 160 -
				// 100 = 60.
				scroller.setOffset((this.selectedIndex + 1) * rowHeight - this.height / 2);
			}
		}
		super.handleInput();
	}
	
	
	public final void handlePointer() {
		scroller.updateScrollY();
		if (GameCanvas.pointerPressed && QuestLog.entries.size() > 0 && GameCanvas.isPointerInside(left, top, width, height)) {
			int itemPtrIndex;
			// The pointer's content y divided by the row height gives the row; pointerY 150, top
			// 40, position 64 and rowHeight 32 give 174 / 32 = row 5.
			if ((itemPtrIndex = (GameCanvas.pointerY - top + scroller.position) / rowHeight) >= 0 && itemPtrIndex < QuestLog.entries.size()) {
				// tapping the selected row opens it, any other row selects it
				if (itemPtrIndex == this.selectedIndex) {
					openItemMenu();
				} else {
					selectedIndex = itemPtrIndex;
				}
				selectItem(selectedIndex);
				activeCommand = selectedItem.getCommand();
			}
			// The press is cleared whenever the panel is tapped, whether or not a row was hit.
			GameCanvas.pointerPressed = false;
		}
		
		super.handlePointer();
	}
	
	
	/**
	 * Stores the entry at the index and restarts both marquees from its texts; a quest in state 0
	 * shows the placeholder name instead of note plus type name.
	 */
	private void selectItem(int time) {
		selectedItem = (Quest) QuestLog.entries.get(time);
		if(selectedItem != null) {
			String name = selectedItem.note + selectedItem.getTypeName();
			if(selectedItem.state == 0)
				name = Strings.placeholderName;
			this.nameText.startScroll(name, Fonts.TextRenderer);
			this.priceText.startScroll(selectedItem.label, Fonts.labelFont);
		}
	}
	
	private void openItemMenu() {
		MessageBox msgBox;
		(msgBox = new MessageBox()).showQuest(selectedItem, false);
		GameCanvas.showScreen(msgBox);
	}
	
	public static void clears() {
		menuBar = null;
		ready = false;
    }

}
