/*
 * Places a list of buttons in a two-column grid centred on a row region. layoutRowAt uses
 * positions relative to originY and rowHeight plus an extra offset n, and layoutRow pins every
 * button to the bottom of the screen. Both methods use rowStartX and gapWidth as shared scratch
 * state. Outside touch mode they mark the first button as hovered; draw and onButtonAction do
 * nothing here.
 */
package unnamed;

public class ItemButtonRow extends ModeScreen {
	public byte kind;
	public int originX;
	public int originY;
	public int rowWidth;
	public int rowHeight;
	public int rowPadding;
	private int rowStartX;
	private int gapWidth;

	public ItemButtonRow(final byte kind) {
		this.kind = kind;
	}

	public final void setMode() {
		GameState3.screenMode = 2;
	}

	public void draw(final ScreenGraphics screenGraphics) {
	}

	public void layoutRowAt(final int n, final ObjectList list) {
		if (list == null) {
			return;
		}
		if (list.size() > 0) {
			int n2;
			if ((n2 = list.size()) == 1) {
				// A single button sits at the middle x, with no gap.
				this.rowStartX = this.originX + this.rowWidth / 2;
				this.gapWidth = 0;
			} else {
				this.gapWidth = 10;
				// The first column starts half a gap and half a button left of the middle. The
				// second column adds width plus gap, so the two columns are symmetric about the
				// middle.
				this.rowStartX = this.originX + this.rowWidth / 2 - this.gapWidth / 2 - Button.defaultWidth / 2;
			}
			for (int i = 0; i < n2; ++i) {
				final Button button = (Button) list.get(i);
				button.hovered = false;
				// A third button is set on the second row (i/2 = 1) at the middle x rather than in
				// the left column.
				if (n2 == 3 && i == 2) {
					button.setBoundsAndText(this.originX + this.rowWidth / 2, this.originY + this.rowHeight - Button.defaultHeight - (n2 - 1) / 2 * (Button.defaultHeight + 5) + Button.defaultHeight / 2 + 2 + i / 2 * (Button.defaultHeight + 5) + n - 5, null, button.label);
				} else {
					button.setBoundsAndText(this.rowStartX + i % 2 * (Button.defaultWidth + this.gapWidth), this.originY + this.rowHeight - Button.defaultHeight / 2 - ((n2 - 1) / 2 * Button.defaultHeight + 5) + 2 + i / 2 * (Button.defaultHeight + 5) + n - 5, null, button.label);
				}
				if (i == 0 && !GameState3.touchMode) {
					button.hovered = true;
				}
			}
		}
	}

	public void onButtonAction(final int n, final int n2) {
	}

	/**
	 * Same columns as layoutRowAt, but every button shares one y near the bottom of the screen.
	 */
	public final void layoutRow(final ObjectList list) {
		if (list == null) {
			return;
		}
		if (list.size() > 0) {
			int n;
			if ((n = list.size()) == 1) {
				this.rowStartX = this.originX + this.rowWidth / 2;
				this.gapWidth = 0;
			} else {
				this.gapWidth = 10;
				this.rowStartX = this.originX + this.rowWidth / 2 - this.gapWidth / 2 - Button.defaultWidth / 2;
			}
			for (int i = 0; i < n; ++i) {
				final Button button = (Button) list.get(i);
				button.hovered = false;
				if (n == 3 && i == 2) {
					button.setBoundsAndText(this.originX + this.rowWidth / 2, GameCanvas.screenHeight - Button.defaultHeight / 2 + 2, null, button.label);
				} else {
					button.setBoundsAndText(this.rowStartX + i % 2 * (Button.defaultWidth + this.gapWidth), GameCanvas.screenHeight - Button.defaultHeight / 2 + 2, null, button.label);
				}
				if (i == 0 && !GameState3.touchMode) {
					button.hovered = true;
				}
			}
		}
	}
}
