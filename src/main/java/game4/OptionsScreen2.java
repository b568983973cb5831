/*
 * Shows a small dialog with three rows of icon choices and one confirm button. init fills the
 * per-row icon table and sizes the panel from the screen width. render draws a title bar, each
 * row's label and icons with a marker on the chosen cell, then the buttons. update closes the
 * dialog or runs key and click handling each frame. The chosen cell of each row lives in the
 * static selectedIndex array, so choices persist between openings until clears() drops it. Every
 * change is passed to applyOption as the matching entry of Strings.a_2.
 */
package game4;

public final class OptionsScreen2 extends Dialog5 {
    /**
     * Icon indices into Dialog5.g_4 for each row, with 4, 4 and 2 cells.
     */
    private int[][] optionValues;
    /**
     * One chosen cell per row, all starting at 0.
     */
    public static int[] selectedIndex;
    private int rowHeight;

    static {
        Static.regClass(29);
        cinitclone();
    }

    public static void cinitclone() {
        selectedIndex = new int[3];
    }

    @Override
	public final void handleEvent(int code, int arg) {
        switch (code) {
            // The confirm button's code 6 marks the dialog closing, which update turns into
            // closeScreen on the next frame.
            case 6:
                Session.combatEnabled = true;
                this.closing = true;
                MapLoader.h();
            default:
        }
    }

    @Override
	public final void init() {
        this.optionValues = new int[][]{
                {5, 7, 8, 6},
                {5, 1, 2, 6},
                {5, 6}
        };
        this.font = Fonts.j;
        this.layoutRows();
        this.items = new ObjectList();
        Button f = new Button(Strings.aA, 6, this);
        this.items.add(f);
        this.selected = f;
        // Panel width follows GameCanvas.g clamped to 190..210. A 240 value gives 210 with
        // 26-pixel cells, and 200 gives 20-pixel cells.
        this.originButton = GameCanvas.g;
        if (this.originButton > 210) {
            this.originButton = 210;
        }
        if (this.originButton < 190) {
            this.originButton = 190;
        }
        this.width = this.originButton;
        this.stripWidth = 5;
        this.rowHeight = 28;
        this.cellWidth = 26;
        if (this.originButton < 210) {
            this.cellWidth = 20;
        }
        this.height = 160;
        // Centres the panel on GameCanvas.h and i, raised by 5 pixels.
        this.originX = GameCanvas.h - this.originButton / 2;
        this.originY = GameCanvas.i - this.height / 2 - 5;
        if (GameState.s) {
            this.marginX = 28;
        }
        this.setFocus(-2, false);
    }

    @Override
	public final void render(ScreenGraphics g) {
        GameState.a(g);
        int y = this.originY;
        int x = this.originX + 15;
        drawPanel(g, GameCanvas.h - this.stripWidth / 2, y, this.stripWidth, this.height, 0);
        g.d(GameCanvas.h - this.stripWidth / 2, 0, this.stripWidth, GameCanvas.f);
        y += 12;
        g.a(-805042);
        g.a(this.originX + 10, y, this.width - 20, 16, 4, 4);
        y += 3;
        Widget.a(g, Strings.aB, this.originX + this.width / 2, y, 2, 6, 5);
        int rowY = y + this.rowHeight;
        if (GameState.m()) {
            int cols = this.width - 36;
            // The highlight sits on row column and widens by marginX on each side of the row
            // width.
            int oy = rowY - this.rowHeight / 4 - 1;
            int ox = x + 3;
            g.a(-2458);
            g.c(ox - this.marginX, oy + this.column * this.rowHeight, cols + (this.marginX << 1), this.rowHeight);
        }
        for (int r = 0; r < this.optionValues.length; r++) {
            // Cells start 70 pixels right of x, and the row label is drawn 14 pixels left of the
            // first cell.
            int cx = x + 70;
            Fonts.e_3.a(g, Strings.x_2[r], cx - 14, rowY, 1);
            for (int c = 0; c < this.optionValues[r].length; c++) {
                if (c == selectedIndex[r]) {
                    g.a(Widget.o_2, cx, rowY + 6, 3);
                }
                // the icon strip is loaded lazily on the first frame
                if (Dialog5.g_4 == null) {
                    // The cell whose turn creates the strip draws no icon that frame, so row 0's
                    // first icon is missing once.
                    Dialog5.g_4 = new TileStrip(ImageLoader.a("/interface/automphp.png"), 20, 20);
                } else {
                    Dialog5.g_4.a(this.optionValues[r][c], cx, rowY + 6, 0, 3, g);
                }
                cx += this.cellWidth;
            }
            rowY += this.rowHeight;
        }
        this.drawOverlay(g);
        if (this.items != null) {
            for (int i = 0; i < this.items.c(); i++) {
                Button f = (Button) this.items.a(i);
                f.a(g, f.p, f.q);
            }
        }
    }

    @Override
	public final void update() {
        this.updateFrame();
        if (this.closing) {
            this.closeScreen();
            return;
        }
        this.handleInput();
        if (GameState.m()) {
            this.handleKeys();
        }
        this.handleClick();
    }

    public final void handleKeys() {
        // Keys 1 and 3 move between rows, held to 0..2. Keys 0 and 2 change the current row's
        // choice.
        if (GameState.c(1)) {
            if (this.column > 0) {
                this.column--;
            }
            GameState.d(1);
        } else if (GameState.c(3)) {
            if (this.column < 2) {
                this.column++;
            }
            GameState.d(3);
        } else if (GameState.c(0)) {
            this.adjustOption(-1);
            GameState.d(0);
        } else if (GameState.c(2)) {
            this.adjustOption(1);
            GameState.d(2);
        } else if (GameState.c[5]) {
            GameState.b(5);
            if (this.items != null && this.focusIndex < this.items.c()) {
                ((Button) this.items.a(this.focusIndex)).g();
            }
        }
    }

    private void adjustOption(int delta) {
        // The choice is clamped, not wrapped. On row 2, index 1 plus 1 becomes 2 and is cut back
        // to 1.
        selectedIndex[this.column] += delta;
        if (selectedIndex[this.column] > this.optionValues[this.column].length - 1) {
            selectedIndex[this.column] = this.optionValues[this.column].length - 1;
        }
        if (selectedIndex[this.column] < 0) {
            selectedIndex[this.column] = 0;
        }
        this.applyOption(Strings.a_2[this.column][selectedIndex[this.column]]);
    }

    @Override
	public final void handleClick() {
		// Repeats render's layout (rowY = originY + 15 + rowHeight, cells from x + 70) so hit
		// boxes line up with the drawn icons.
		int y = this.originY;
        int x = this.originX + 15;
        y += 15;
        int rowY = y + this.rowHeight;
        for (int r = 0; r < this.optionValues.length; r++) {
            int cx = x + 70;
            for (int c = 0; c < this.optionValues[r].length; c++) {
                // Each hit box is one cell wide and one row tall, centred on the icon at (cx, rowY
                // + 6).
                if (GameState.b(cx - this.cellWidth / 2, rowY + 6 - this.rowHeight / 2, this.cellWidth, this.rowHeight)) {
                    selectedIndex[r] = c;
                    // Clearing k_3 consumes the press, so nothing else reading it this frame
                    // reacts again.
                    GameState.k_3 = false;
                    this.applyOption(Strings.a_2[r][c]);
                    return;
                }
                cx += this.cellWidth;
            }
            rowY += this.rowHeight;
        }
        super.handleClick();
    }

    public static void clears() {
        selectedIndex = null;
    }
}
