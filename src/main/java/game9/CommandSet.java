/*
 * Shows the player's quest list as scrollable rows, each with a category icon, a title line and a
 * note line, and opens a detail menu for the chosen quest. updateLayout has to run once the quest
 * list and the geometry are set, because it rebuilds the DragScroller with the scroll limit and,
 * in keypad mode, preselects the first row. update advances the list scroll and the marquee
 * offsets every tick. handleInput and handlePointer change selectedIndex, then call select, which
 * loads the quest and restarts both text scrollers. paint draws only the rows inside the visible
 * window.
 */
package game9;

/**
 * Список квестов игрока
 */
public final class CommandSet extends Colors {
	/**
	 * Текущий выбранный квест
	 */
	private Quest selectedQuest;
	/**
	 * Полоска слайдера
	 */
	private ProgressBar2 scrollBar = new ProgressBar2();
	/**
	 * Скроллер
	 */
	private DragScroller dragScroller;
	/**
	 * Скролы названия и описания квеста
	 */
	private ScrollState nameScroller = new ScrollState(0), infoScroller = new ScrollState(0);
	/**
	 * Rows painted per frame: height / rowHeight plus one for a partly visible row, e.g. height
	 * 200 and rowHeight 32 give 7.
	 */
	private int visibleRows;
	public static boolean loaded;

	public CommandSet(String bgViewer) {
		title = bgViewer;
		dragScroller = new DragScroller();
		style = 4;
		rowHeight = 32;
		if (tallRows) {
			rowHeight = 36;
		}
		overlay = new Widget(Strings.listCaption, 0, this);
		// The marquee widths leave room for the icon column; names start at padding+16+14 and
		// notes at padding+16+20, the same x offsets paint uses.
		nameScroller = new ScrollState(width - (padding + 16 + 14));
		infoScroller = new ScrollState(width - (padding + 16 + 20));
		visibleRows = height / rowHeight + 1;
	}

	public final void updateLayout() {
		// The scroll limit is the total row height minus the view height plus three paddings, e.g.
		// 10 quests, rowHeight 32, height 200 and padding 4 give 320-200+12=132; a short list
		// gives a negative value.
		int y2 = Player.quest.size() * rowHeight - height + padding * 3;
		dragScroller = new DragScroller(x, y, width, height, 0, 0, y2, true);
		scrollBar.place(x + width + padding, y + padding / 2, height - (padding << 1), -7967666);
		// In keypad mode the first quest is preselected and its default command becomes current,
		// and an empty list clears the command; pointer mode starts at -1, so the first tap only
		// selects.
		if (GameState.isKeypadMode()) {
			selectedIndex = 0;
			if (Player.quest.size() > 0) {
				select(selectedIndex);
				if (selectedQuest != null) {
					// команды хранятся в полях BaseHandler
					((BaseHandler) this).defaultCommand = selectedQuest.getDefaultCommand();
				}
			} else {
				((BaseHandler) this).defaultCommand = null;
			}
			((BaseHandler) this).currentCommand = ((BaseHandler) this).defaultCommand;
		} else {
			selectedIndex = -1;
		}
	}

	/**
	 * Key code 0 opens the detail menu, and only when a quest is selected.
	 */
	public final void onKey(int code, int modifiers) {
		switch (code) {
			case 0:
				if (selectedQuest == null)
					return;
				showDetail();
				break;
		}
	}

	public final void paint(Painter g) {
		GameState.resetClip(g);
		BaseHandler.drawBox(g, x, y, width, height - padding, (byte) 0, 4);
		drawFrame(g);
		int top = padding << 1;
		int x2 = padding + 16;
		int startIndex, endIndex;
		// The first row is the scroll offset in whole rows; indices outside the list are skipped,
		// but yi still advances, so the rows that are drawn stay aligned.
		startIndex = dragScroller.offset / rowHeight;
		endIndex = startIndex + visibleRows;
		int yi = top + rowHeight * startIndex;
		for (int i = startIndex; i < endIndex; i++) {
			if (i >= 0 && i < Player.quest.size()) {
				Quest q = (Quest) Player.quest.get(i);
				BaseHandler.icons.draw(q.category + 1, x2 + 6, yi + rowHeight / 4, 0, 3, g);
				// The marquee path is used only for the selected row in state 1, while a scroller
				// is active and the list has stopped moving; the clip width comes from
				// nameScroller.viewHeight.
				if (
					(nameScroller.scrolling || infoScroller.scrolling) &&
					selectedIndex == i &&
					BaseScreen.isStateCode((byte) 1)
					&&
					dragScroller.offset == dragScroller.targetOffset) {// text scrolls only while the list is at rest
					g.setClip(x2 + 14, yi - 2, nameScroller.viewHeight, rowHeight);
					// Category 0 quests show the shared default name, with the type suffix only
					// when kind is 0.
					if (q.category == 0) {
						Fonts.accentFont.drawString(
							g,
							Strings.defaultQuestName + (q.kind == 0 ? q.typeName() : ""),
							x2 + 14 - nameScroller.scrollOffset,
							yi - 2,
							0);
					} else {
						Fonts.titleFont.drawString(
							g,
							q.title + q.typeName(),
							x2 + 14 - nameScroller.scrollOffset,
							yi - 2,
							0);
					}
					Fonts.noteFont.drawString(
						g,
						q.note,
						x2 + 20 - infoScroller.scrollOffset,
						yi + GameState.lineHeight - 2 - 2,
						0);
					// drawFrame runs again so the list clip, not the narrow marquee clip, covers
					// the rows that follow.
					drawFrame(g);
				} else {
					if (q.category == 0) {
						Fonts.accentFont.drawString(g, Strings.defaultQuestName + (q.kind == 0 ? q.typeName() : ""), x2 + 14, yi - 2, 0);
					} else {
						Fonts.titleFont.drawString(g, q.title + q.typeName(),
							x2 + 14,
							yi - 2, 0);
					}
					Fonts.noteFont.drawString(g, q.note,
						x2 + 20,
						yi + GameState.lineHeight - 2 - 2,
						0
					);
				}
				if (selectedIndex == i && BaseScreen.isStateCode((byte) 1)) {
					// The cursor nudges left by frameCounter / 2 % 3, cycling through 0, 1 and 2
					// pixels every two frames.
					g.drawRegion(BaseHandler.cursor, 0, 0, 12, 16, 4, x2 - GameState.frameCounter / 2 % 3, yi + 4, 10);
				}
			}
			yi += rowHeight;
		}
		if (BaseScreen.isStateCode((byte) 1)) {
			super.paint(g);
			// The scroll bar appears only when there is something to scroll.
			if (dragScroller.maxOffset > 0) {
				scrollBar.paint(g);
			}
		}
	}

	/**
	 * Задаёт область отсечения списка и сдвиг по прокрутке
	 * @param g
	 */
	private void drawFrame(Painter g) {
		GameState.resetClip(g);
		// The clip leaves out the bottom padding, and the second translate shifts by the scroll
		// offset so that rows can be drawn in list coordinates.
		g.setClip(x - 1, y + 1, width + 2,
			height - 1 - padding - 1);
		g.translate(x, y);
		g.translate(0, -dragScroller.offset);
	}

	public final void update() {
		dragScroller.animate();
		scrollBar.setValue(dragScroller.offset, dragScroller.maxOffset);
		nameScroller.updateScroll();
		// The note scroller waits 10 ticks, then moves by scrollSpeed until it reaches maxScroll,
		// then returns to 0 with its pause reset; it also stays reset while not scrolling.
		ScrollState scr = infoScroller;
		if (scr.scrolling) {
			scr.pauseTicks++;
			if (scr.pauseTicks > 10)
				scr.scrollOffset += scr.scrollSpeed;
			if (scr.scrollOffset < scr.maxScroll)
				return;
		}
		scr.scrollOffset = 0;
		scr.pauseTicks = 0;

	}

	public final void handleInput() {
		boolean scrolled = false;
		// Key 1 moves up and key 3 moves down; keys 0 and 2 set state code 0, which leaves the
		// list.
		if (GameState.isKeyDown(1)) {
			selectedIndex--;
			GameState.clearKey(1);
			scrolled = true;
		} else if (GameState.isKeyDown(3)) {
			selectedIndex++;
			GameState.clearKey(3);
			scrolled = true;
		}
		if (GameState.isKeyDown(0) || GameState.isKeyDown(2)) {
			BaseScreen.setStateCode((byte) 0);
			GameState.clearKey(0);
			GameState.clearKey(2);
		}

		if (scrolled) {
			// Clamps to the last index before selecting.
			selectedIndex = BaseHandler.limit(selectedIndex, Player.quest.size() - 1, false);
			select(selectedIndex);
			if (selectedQuest != null) {
				((BaseHandler) this).defaultCommand = selectedQuest.getDefaultCommand();
				((BaseHandler) this).currentCommand = ((BaseHandler) this).defaultCommand;
			}
			if (GameState.isKeypadMode()) {
				// Centres the selected row, e.g. index 5, rowHeight 32 and height 200 give
				// (6*32)-100=92.
				dragScroller.setOffset((selectedIndex + 1) * rowHeight - height / 2);
			}

		}

		super.handleInput();
	}

	public final void handlePointer() {
		dragScroller.updateY();
		if (GameState.tapped) {
			if (Player.quest.size() > 0) {
				if (GameState.isPointerInside(
					x,
					y,
					width, height
				)) {
					// Converts the pointer to a row in list coordinates, e.g. pointerY-y=50,
					// offset 40 and rowHeight 32 give row 2; tapping the selected row opens its
					// detail, and tapping another row only selects it.
					int row = (GameState.pointerY - y + dragScroller.offset) / rowHeight;
					if (row >= 0 && row < Player.quest.size())
					{
						if (row == selectedIndex) {
							showDetail();
						} else {
							selectedIndex = row;
						}
						select(selectedIndex);
						((BaseHandler) this).defaultCommand = selectedQuest.getDefaultCommand();
					}
					// The tap is used up only when it lands inside the list.
					GameState.tapped = false;
				}
			}
		}
		super.handlePointer();
	}

	/**
	 * Задает текущий выбранный квест, обновляет имя и описание
	 * @param selItem
	 */
	private void select(int selItem) {
		// ObjectList.get returns null for an out-of-range index such as -1, so selectedQuest
		// becomes null and the scrollers are left as they were.
		selectedQuest = (Quest) Player.quest.get(selItem);
		if (selectedQuest != null) {
			String itemName = new StringBuffer(String.valueOf(selectedQuest.title)).append(selectedQuest.typeName()).toString();
			if (selectedQuest.category == 0) {
				// For category 0 the marquee text is the default name without a type suffix.
				itemName = Strings.defaultQuestName;
			}
			nameScroller.startScroll(
				itemName,
				Fonts.titleMetrics
			);
			infoScroller.startScroll(
				selectedQuest.note,
				Fonts.noteMetrics
			);
		}
	}

	private void showDetail() {
		ActionMenu2 menu = new ActionMenu2();
		// Opens an ActionMenu2 for the selected quest through GameState.open.
		menu.show(selectedQuest, false);
		GameState.open(menu);
	}

	/**
	 * Сброс статических полей
	 */
	public static void clears() {
		overlay = null;
		loaded = false;
	}

	public static Widget overlay;

	public static void cinitclone() {
		loaded = false;
	}

	static {
		// Registers class id 65 and resets loaded when the class loads.
		Static.regClass(65);
		cinitclone();
	}

}
