/*
 * Runs a slide-in panel listing one Button per allowed row of the static itemLevels table.
 * buildLayout builds those buttons and the scroller. drawItems paints the grid strip, an arrow tab
 * and the button column at the current slide offset. The per-frame updateScroll slides the panel
 * in, processes clicks, or slides it out and deactivates it. Key and click handlers pick a button
 * by index, call its g() and clear active at once. A single shared instance is created lazily, and
 * clears() drops it with every static field.
 */
package game4;

public final class MainMenu extends ListState {
    private static MainMenu instance;
    public static TileStrip[] sprites;
    public static ImageLoader gridImage;
    public static ImageLoader arrowImage;
    private ScrollDragger scroller;
    private boolean exiting = false;
    /**
     * Pixels the panel moves per frame, both when sliding in and when sliding out.
     */
    private int scrollSpeed = 10;
    /**
     * Horizontal slide offset added to baseY. It starts at -40 and climbs by scrollSpeed to 0 in
     * four frames.
     */
    private int scrollOffset;
    /**
     * Each row pairs a button code (index 0) with an index into sprites (index 1). The code picks
     * the label from Strings.D_2 and the case run by handleEvent.
     */
    private static int[][] itemLevels;
    /**
     * Used in pairs. Entries 0 and 1 colour the border lines while the panel is fully in, and
     * entries 2 and 3 while it is still sliding.
     */
    private int[] itemColors = new int[]{-7387904, -1, -1, -5360};

    static {
        Static.regClass(30);
        cinitclone();
    }

    public static void cinitclone() {
        itemLevels = new int[][]{
                new int[2],
                {12, 12},
                {7, 7},
                {2, 2},
                {13, 13},
                {3, 3},
                {5, 5},
                {6, 6},
                {9, 8},
                {11, 11},
                {8, 9}
        };
    }

    public static MainMenu getInstance() {
        if (instance == null) {
            return instance = new MainMenu();
        }
        return instance;
    }

    @Override
	public final void buildLayout() {
        this.reset();
        this.exiting = false;
        this.closeButton = new Button("", -1, this);
        // When GameState.m() holds, the first button starts highlighted. Otherwise nothing is
        // selected (-1).
        if (GameState.m()) {
            this.selectedIndex = 0;
        } else {
            this.selectedIndex = -1;
        }
        super.items = new ObjectList();
        for (int i = 0; i < itemLevels.length; i++) {
            // Codes up to 5 and codes 7, 8, 9, 11, 12 and 13 are always listed. Code 6 is listed
            // only when Session.x.c() is positive, and code 10 only when GameScreen.a.d_3 is
            // non-null.
            if (itemLevels[i][0] <= 5 || itemLevels[i][0] == 6 && Session.x.c() > 0 || itemLevels[i][0] == 7 || itemLevels[i][0] == 8 || itemLevels[i][0] == 9 || itemLevels[i][0] == 12 || itemLevels[i][0] == 11 || itemLevels[i][0] == 10 && GameScreen.a.d_3 != null || itemLevels[i][0] == 13) {
                int id;
                Button f;
                (f = new Button((id = itemLevels[i][0]) >= 0 && id < Strings.D_2.length ? Strings.D_2[id] : Strings.d_7, itemLevels[i][0], this)).a(sprites[itemLevels[i][1]]);
                super.items.add(f);
            }
        }
        super.pageWidth = 60;
        this.scrollOffset = -40;
        super.rowHeight = 50;
        this.baseY = 0;
        // With GameState.r set, the panel starts 30 pixels further right, and drawItems fills that
        // gap with an extra grid column.
        if (GameState.r) {
            this.baseY = 30;
        }
        this.top = 0;
        // The scroll range ends at total list height minus screen height GameCanvas.f. For
        // example, 10 buttons of 50 pixels on a 320-pixel screen give 180. A short list gives a
        // negative end.
        this.scroller = new ScrollDragger(this.baseY, this.top, super.rowHeight, GameCanvas.f, 0, 0, super.items.c() * super.rowHeight - GameCanvas.f, true);
        this.refreshLayout();
        this.active = true;
        GameState.a(getInstance());
        this.focusButton = this.closeButton;
    }

    @Override
	public final void handleEvent(int code, int arg) {
        switch (code) {
            // The close button's code -1 starts the slide-out rather than deactivating the panel
            // at once.
            case -1:
                this.exiting = true;
                return;
            case 0:
                // Codes 0 and 3 hand a two-entry list and a title string to GameState.b_7 instead
                // of calling g() on a single object.
                ObjectList list;
                (list = new ObjectList()).add(GameState.a_7.O);
                list.add(GameState.a_7.P_4);
                GameState.b_7.a(list, 2, Strings.ew);
                return;
            case 1:
                GameState.a_7.P_4.g();
                return;
            case 2:
                GameState.a_7.R.g();
                return;
            case 3:
                (list = new ObjectList()).add(GameState.a_7.o);
                list.add(GameState.a_7.a_4);
                GameState.b_7.a(list, 2, Strings.eG);
                return;
            case 4:
                GameState.a_7.a_4.g();
                return;
            case 5:
                GameState.a_7.i_3.g();
                return;
            case 6:
                GameState.a_7.b_4.g();
                return;
            case 7:
                GameState.a_7.ak.g();
                return;
            case 8:
                GameState.a_7.I_4.g();
                return;
            case 9:
                GameState.a_7.W.g();
                return;
            case 10:
                GameState.a_7.aa_6.g();
                return;
            case 11:
                GameState.a_7.X.g();
                return;
            case 12:
                GameState.a_7.aj.g();
                return;
            case 13:
                GameState.a_7.aq.g();
            default:
        }
    }

    @Override
	public final void drawItems(ScreenGraphics g) {
        GameState.a(g);
        // Every element below is drawn relative to x, so the whole panel follows the slide offset.
        int x = this.baseY + this.scrollOffset;
        // Tiles gridImage down the screen every pageWidth pixels. A 320-pixel screen runs this
        // 320/60 + 1 = 6 times.
        for (int i = 0; i <= GameCanvas.f / super.pageWidth; i++) {
            g.a(gridImage, x, i * super.pageWidth, 0);
        }
        if (GameState.r) {
            for (int i = 0; i <= GameCanvas.f / super.pageWidth; i++) {
                g.a(gridImage, x - 60, i * super.pageWidth, 0);
            }
        }
        // fr picks both the arrow frame and the colour pair: 0 once the panel is fully in, 1 while
        // it slides.
        int fr = 0;
        if (this.scrollOffset != 0) {
            fr = 1;
        }
        // Copies a 13x24 region from row fr*24 of arrowImage to the panel's right edge, centred
        // vertically.
        g.a(arrowImage, 0, fr * 24, 13, 24, 0, x + super.pageWidth, GameCanvas.f / 2 - 12, 0);
        g.a(this.itemColors[fr << 1]);
        // The two border lines are split around the arrow. The outer line leaves a 24-pixel gap
        // and the inner one a 22-pixel gap.
        g.c(x + super.pageWidth + 1, 0, 1, GameCanvas.f / 2 - 12);
        g.c(x + super.pageWidth + 1, GameCanvas.f / 2 + 12, 1, GameCanvas.f / 2 - 12);
        g.a(this.itemColors[(fr << 1) + 1]);
        g.c(x + super.pageWidth, 0, 1, GameCanvas.f / 2 - 11);
        g.c(x + super.pageWidth, GameCanvas.f / 2 + 11, 1, GameCanvas.f / 2 - 11);
        // Passes the negated scroller position h to g, matching the h that handleClick adds when
        // mapping a press to a row.
        g.a(0, -this.scroller.h);
        for (int k = 0; k < super.items.c(); k++) {
            Button f = (Button) super.items.a(k);
            int hl = 0;
            if (this.selectedIndex == k) {
                hl = 1;
            }
            // Row k is centred at top + 25 + 50k. The icon sits 5 pixels above that centre and the
            // label 7 pixels below it.
            f.a(g, x + super.pageWidth / 2, this.top + super.rowHeight / 2 + k * super.rowHeight - 5, (byte) hl);
            Fonts.k_3.a(g, f.b, x + super.pageWidth / 2, this.top + super.rowHeight / 2 + 7 + k * super.rowHeight, 2);
        }
    }

    @Override
	public final void updateScroll() {
        if (!this.exiting) {
            // slide the panel in
            if (this.scrollOffset < 0) {
                this.scrollOffset += this.scrollSpeed;
            }
            // The scroller and input only advance while not exiting, so presses during the
            // slide-out are ignored.
            this.scroller.c();
            this.handleClick();
        } else {
            // slide the panel out, then deactivate
            this.scrollOffset -= this.scrollSpeed;
            // Starting from 0 the offset passes -10 through -60 and reaches -70 on the seventh
            // frame, the first value below -60.
            if (this.scrollOffset < -super.pageWidth) {
                this.active = false;
            }
        }
    }

    @Override
	public final void handleClick() {
        if (GameState.k_3) {
            // A press that GameState.c rejects for this area starts the slide-out instead of
            // picking a row.
            if (!GameState.c(this.baseY, this.top, super.rowHeight, GameCanvas.f)) {
                this.exiting = true;
            } else {
                int idx;
                // The row is the press position plus the scroll offset, divided by row height. For
                // example, v 120 and h 30 give 150 / 50, row 3.
                if ((idx = (this.scroller.h + GameState.v) / super.rowHeight) >= 0 && idx < super.items.c()) {
                    ((Button) super.items.a(idx)).g();
                    // Picking a button clears active immediately, skipping the slide-out
                    // animation.
                    this.active = false;
                }
            }
        }
        this.scroller.a();
        super.handleClick();
    }

    @Override
	public final void handleKeys() {
        int prev = super.selectedIndex;
        // Keys 0 and 1 move up, keys 2 and 3 move down. Both keys of the pair are cleared so one
        // press moves one row.
        if (GameState.c(0) || GameState.c(1)) {
            super.selectedIndex--;
            GameState.d(0);
            GameState.d(1);
        } else if (GameState.c(2) || GameState.c(3)) {
            super.selectedIndex++;
            GameState.d(2);
            GameState.d(3);
        }
        super.selectedIndex = Widget.a(super.selectedIndex, super.items.c() - 1, false);
        if (GameState.c[5]) {
            GameState.b(5);
            // This range check also covers -1, the value used when no button is selected.
            if (super.selectedIndex < super.items.c() && super.selectedIndex >= 0) {
                ((Button) super.items.a(super.selectedIndex)).g();
                this.active = false;
            }
        }
        if (prev != super.selectedIndex && GameState.m()) {
            // When the selection changed, the scroller target puts the row's lower edge at
            // mid-screen. For example, index 4 gives 5 * 50 - 160 = 90 on a 320-pixel screen.
            this.scroller.a((super.selectedIndex + 1) * super.rowHeight - GameCanvas.f / 2);
        }
        this.updateSelection();
    }

    /**
     * Because itemLevels is nulled too, cinitclone must run again before a new instance's
     * buildLayout.
     */
    public static void clears() {
        instance = null;
        sprites = null;
        gridImage = null;
        arrowImage = null;
        itemLevels = null;
    }
}
