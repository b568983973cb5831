/*
 * Places lists of MenuButtons in a grid two columns wide, centred on an area given by originX,
 * originY, itemWidth and itemHeight, which callers must set before laying out. layoutRow stacks
 * rows at the bottom of that area, shifted by y. layoutItems pins every button to the bottom of
 * the screen. Both methods also set which button starts hovered. onAction and paint are empty
 * here.
 */
package game10;

public class MenuLayout extends MenuScreen2 {

	public int originY;
	public int originX;
	public int itemWidth;
	public int itemHeight;
	public int spacing;
	public byte itemType;
	/**
	 * Scratch values recomputed by each layout call.
	 */
	private int startX;
	private int gap;

	public MenuLayout(byte itemType) {
		this.itemType = itemType;
	}

	public final void requestRedraw() {
		GameState2.redrawMode = (byte) 2;
	}

	public void onAction(int action, int arg2) {
	}

	public void paint(Painter g) {

	}

	public void layoutRow(int y, ObjectList items) {
		MenuButton b;
		int count;
		int i;
		if (items == null) {
			return;
		}
		if (items.size() > 0) {
			count = items.size();
			// A single button is centred on the area. With more, the first column moves left by
			// half the gap plus half a button width so two columns straddle the centre. For
			// example, originX 0, itemWidth 100 and defaultWidth 40 put the columns at 25 and 75.
			if (count == 1) {
				this.startX = this.originX + (this.itemWidth / 2);
				this.gap = 0;
			} else {
				this.gap = 10;
				this.startX = (this.originX + (this.itemWidth / 2)) - ((this.gap / 2) + (MenuButton.defaultWidth / 2));
			}
			i = 0;
			while (i < count) {
				b = (MenuButton) items.get(i);
				b.hovered = false;
				// Column is i%2 and row is i/2. With exactly three buttons, the third sits alone
				// on the second row at the area's centre.
				if (count == 3 && i == 2) {
					b.setBounds(this.originX + (this.itemWidth / 2), this.originY + this.itemHeight - MenuButton.defaultHeight - (((count - 1) / 2) * (MenuButton.defaultHeight + 5)) + (MenuButton.defaultHeight / 2) + 2 + ((i / 2) * (MenuButton.defaultHeight + 5)) + y - 5, null, b.text);
				} else {
					// Rows step down by defaultHeight + 5. The start is raised according to
					// ((count-1)/2), so extra rows grow upward from the area's bottom.
					b.setBounds(this.startX + ((i % 2) * (MenuButton.defaultWidth + this.gap)), this.originY + this.itemHeight - (MenuButton.defaultHeight / 2) - (((count - 1) / 2) * MenuButton.defaultHeight + 5) + 2 + ((i / 2) * (MenuButton.defaultHeight + 5)) + y - 5, null, b.text);
				}
				// Every button is first cleared, and only the first is marked hovered, except in
				// compactMode.
				if (i == 0 && !GameState2.compactMode) {
					b.hovered = true;
				}
				i += 1;
			}
		}
	}

	public final void layoutItems(ObjectList items) {
		MenuButton b;
		int count;
		int i;
		if (items == null) {
			return;
		}
		if (items.size() > 0) {
			count = items.size();
			if (count == 1) {
				this.startX = this.originX + (this.itemWidth / 2);
				this.gap = 0;
			} else {
				this.gap = 10;
				this.startX = (this.originX + (this.itemWidth / 2)) - ((this.gap / 2) + (MenuButton.defaultWidth / 2));
			}
			i = 0;
			while (i < count) {
				b = (MenuButton) items.get(i);
				b.hovered = false;
				if (count == 3 && i == 2) {
					// The y here ignores the row index, so all buttons share one line just above
					// the screen bottom.
					b.setBounds(this.originX + (this.itemWidth / 2), (GameCanvas.screenHeight - (MenuButton.defaultHeight / 2)) + 2, null, b.text);
				} else {
					b.setBounds(this.startX + ((i % 2) * (MenuButton.defaultWidth + this.gap)), (GameCanvas.screenHeight - (MenuButton.defaultHeight / 2)) + 2, null, b.text);
				}
				if (i == 0 && !GameState2.compactMode) {
					b.hovered = true;
				}
				i += 1;
			}
		}
	}
}
