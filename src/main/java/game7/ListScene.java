/*
 * Shows a vertically scrolling list of labelled buttons inside a panel sized from the screen and
 * footer metrics. The constructor and resetList configure the ListPanel, and render draws the
 * separators, the selection box and only the rows near the scroll position. handleInput keeps the
 * selection in view and then passes input to the base screen.
 */
package game7;

public final class ListScene extends BaseScreen {
	public ListScene(String title, ObjectList items) {
		this.title = title;
		this.rowHeight = GameState.defaultRowHeight;
		if (GameState.compactMode) {
			this.rowHeight = 32;
		}

		// The list height leaves three footer heights free out of the screen height.
		this.listPanel.x = this.panelX;
		((ListPanel)this.listPanel).width = this.panelWidth;
		((ListPanel)this.listPanel).listHeight = this.screenHeight - this.footerHeight * 3;
		((ListPanel)this.listPanel).rowHeight = this.rowHeight;
		this.listPanel.y = this.panelY;
		((ListPanel)this.listPanel).contentY = this.listPanel.y;
		this.listPanel.setItems(items);
		// Compact mode starts with no row selected (-1); otherwise row 0 is selected.
		if (GameState.compactMode) {
			this.listPanel.selectedIndex = -1;
		} else {
			this.listPanel.selectedIndex = 0;
		}

		this.scrollStep = 6;
	}

	public final void resetList() {
		if (GameState.compactMode) {
			this.listPanel.selectedIndex = -1;
		} else {
			this.listPanel.selectedIndex = 0;
		}

		// Page, scroll offset and selection are reset before the items are replaced, so the list
		// reopens at its top.
		this.listPanel.pageIndex = 0;
		((ListPanel)this.listPanel).scrollOffset = 0;
		this.listPanel.setItems(GameState.currentItems.toList());
	}

	public final void render(Painter painter) {
		GameState.drawBackground(painter);
		// The clip is one pixel wider than the panel on each side. The translate then shifts all
		// drawing by the scroll offset, so rows are placed in content coordinates.
		painter.setClip(this.panelX - 1, this.panelY + 1, this.panelWidth + 2, this.screenHeight - 1 - this.footerHeight - 1);
		painter.translate(0, -((ListPanel)this.listPanel).scrollOffset);

		// Separator lines between rows
		for(int i = 0; i < ((ListPanel)this.listPanel).items.size() - 1; ++i) {
			painter.setColor(Draw.colors[4]);
			// Each separator is a 2-pixel bar plus a 4-pixel bar inset one pixel on each side,
			// centred just under row i.
			painter.fillRect(this.listPanel.x + 8, this.listPanel.y + 3 + ((ListPanel)this.listPanel).rowHeight + i * ((ListPanel)this.listPanel).rowHeight - 1, ((ListPanel)this.listPanel).width - 16, 2);
			painter.fillRect(this.listPanel.x + 8 + 1, this.listPanel.y + 3 + ((ListPanel)this.listPanel).rowHeight + i * ((ListPanel)this.listPanel).rowHeight - 2, ((ListPanel)this.listPanel).width - 16 - 2, 4);
		}

		// Only draw the rows around the visible area
		int first = ((ListPanel)this.listPanel).scrollOffset / ((ListPanel)this.listPanel).rowHeight - 1;
		// Example: rowHeight 32, scrollOffset 100, visibleRows 5 and 20 items give first 2 and
		// last 9. With 8 items, last clamps to 8 and first becomes 1.
		if (first < 0) {
			first = 0;
		}

		int last;
		if ((last = first + ((ListPanel)this.listPanel).visibleRows + 2) > ((ListPanel)this.listPanel).items.size()
				&& (first = (last = ((ListPanel)this.listPanel).items.size()) - ((ListPanel)this.listPanel).visibleRows - 2) < 0) {
			first = 0;
		}

		// The box is drawn before the labels so they stay on top. In compact mode it also needs
		// selectedCount above zero.
		if (GameScreen.isActive((byte) 1) && this.listPanel.selectedIndex > -1 && (!GameState.compactMode || this.listPanel.selectedCount > 0)) {
			this.drawSelection(painter, this.listPanel.x + 10, this.listPanel.y + 7 + this.listPanel.selectedIndex * ((ListPanel)this.listPanel).rowHeight, ((ListPanel)this.listPanel).width - 20, ((ListPanel)this.listPanel).rowHeight - 8);
		}

		for(int row = first; row < last; ++row) {
			MenuButton button = (MenuButton)((ListPanel)this.listPanel).items.elementAt(row);
			button.drawLabeled(painter, this.listPanel.x + ((ListPanel)this.listPanel).width / 2, this.listPanel.y + 4 + ((ListPanel)this.listPanel).rowHeight / 4 + row * ((ListPanel)this.listPanel).rowHeight, 2, false);
		}

		super.render(painter);
	}

	public final void onLeave() {
		// The panel is reset before the base screen's leave handling runs.
		this.listPanel.reset();
		super.onLeave();
	}

	public final void handleInput() {
		// Keys 0 and 2 set every screen's state to 0. They are cleared here, before the base
		// handler runs.
		if (GameState.isPressed(0) || GameState.isPressed(2)) {
			GameScreen.setStateAll((byte) 0);
			GameState.clearPressed(0);
			GameState.clearPressed(2);
		}

		this.listPanel.scrollToSelected();
		super.handleInput();
	}

	public final void update() {
		super.update();
	}

	/**
	 * The field initializer runs before the constructor body, so the constructor can already
	 * configure this panel.
	 */
	private ListPanel listPanel = new ListPanel();
}
