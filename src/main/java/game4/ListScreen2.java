/*
 * Shows a titled, scrollable list of buttons held in a Controller that tracks scrolling and
 * selection. paint draws row separators, a highlight behind the selected row and only the rows
 * near the view, shifting the canvas by the scroll offset; onLeave hands input to the scroller
 * each time it runs.
 */
package game4;

public final class ListScreen2 extends ActorBase {

	private Controller scroll;

	/**
	 * Touch screens get rows of 32 and start with nothing selected, so no highlight shows until a
	 * press; other devices use the line height and select the first row.
	 */
	public ListScreen2(String name, ObjectList itemList) {
		scroll = new Controller();
		this.title = name;
		int offset;

		this.rowHeight = GameState.lineHeight;
		if (GameState.touchScreen)
			this.rowHeight = 32;
		scroll.x = left;
		scroll.width = width;
		scroll.height = height - barHeight * 3;
		scroll.rowHeight = this.rowHeight;
		scroll.y = top;
		offset = scroll.y;
		scroll.startY = offset;
		scroll.setItems(itemList);
		if (GameState.touchScreen) {
			scroll.selected = -1;
		} else {
			scroll.selected = 0;
		}
		menuType = 6;
	}

	public final void resetScroll() {
		if (GameState.touchScreen) {
			scroll.selected = -1;
		} else {
			scroll.selected = 0;
		}
		scroll.scrollTarget = 0;
		scroll.offset = 0;
		scroll.setItems(GameState.listSource.getItems());
	}

	public final void paint(ScreenGraphics g) {
		GameState.drawBackground(g);
		g.setClipRect(left - 1, top + 1, width + 2, height - 1 - barHeight - 1);

		// Rows are drawn in list coordinates shifted up by the offset; the shift back must come
		// before super.paint so the base frame is not moved.
		g.translate(0, -scroll.offset);
		// separator lines between the rows
		for (int i = 0; i < scroll.items.size() - 1; i++) {
			g.setColor(Colors.palette[4]);
			g.fillRect(scroll.x + 8, scroll.y + 3 + scroll.rowHeight + i * scroll.rowHeight - 1,
					scroll.width - 16, 2);
			g.fillRect(scroll.x + 8 + 1, scroll.y + 3 + scroll.rowHeight + i * scroll.rowHeight - 2,
					scroll.width - 16 - 2, 4);
		}
		// Draws one extra row above and below the view: with rowHeight 32, offset 100, 5 visible
		// rows and 20 items, rows 2 to 8 are drawn; near the end the window is pulled back to
		// finish at the last item.
		int lnStart = scroll.offset / scroll.rowHeight - 1;
		if (lnStart < 0)
			lnStart = 0;
		int lnEnd = lnStart + scroll.visibleRows + 2;
		if (lnEnd > scroll.items.size()) {
			lnEnd = scroll.items.size();
			lnStart = lnEnd - scroll.visibleRows - 2;
			if (lnStart < 0)
				lnStart = 0;
		}
		if (StateFlags.isStateFlagSet((byte) 1)
				&& scroll.selected > -1
				&& !(GameState.touchScreen && scroll.pressCount <= 0))
			drawHighlight(
					g,
					scroll.x + 10,
					scroll.y + 7 + scroll.selected
							* scroll.rowHeight, scroll.width - 20,

					scroll.rowHeight - 8);

		Button button;
		for (int j = lnStart; j < lnEnd; j++) {
			button = (Button) scroll.items.get(j);

			button.drawWithIcon(g, scroll.x + scroll.width / 2, scroll.y
					+ 4 + scroll.rowHeight / 4 + j * scroll.rowHeight, 2,
					false);
		}

		g.translate(0, scroll.offset);
		g.setClipRect(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
		super.paint(g);
	}

	public final void onExit() {
		scroll.clear();
		super.onExit();
	}

	public final void onLeave() {
		if (GameState.isKeyDown(0) || GameState.isKeyDown(2)) {
			StateFlags.setStateFlag((byte) 0);
			GameState.releaseKey(0);
			GameState.releaseKey(2);
		}
		scroll.handleInput();
		super.onLeave();
	}

	public final void update() {
		super.update();
	}

}
