/*
 * Provides a single shared side menu. show() builds one ButtonWidget for each entry that passes
 * its condition, sets the size (width r = 60, row height e = 50), creates the scroller and
 * registers the menu through bz.a. Each tick, updateScroll slides the panel in by slideSpeed and
 * handles taps. After closing is set, it slides the panel out and clears N_4 once the panel is off
 * screen. drawScroll tiles the panel, draws the tab and edge lines, and then draws the buttons
 * shifted by the scroll position. Each button's action id reaches handleAction, which opens a
 * member of bz.a_7.
 */
package game3;

/**
 * Side menu that slides in from the left edge of the screen.
 * Holds one button per available entry, scrolls vertically and
 * slides out again when closed.
 */
public final class ScrollMenu extends aE {
    /** Icons for the menu buttons, indexed by the second value of each entry. */
    public static bQ[] icons;
    /** Repeating background tile image for the panel. */
    public static bE bgTile;
    /** Tab image drawn at the middle of the panel's right edge. */
    public static bE bgArrow;
    /** Whether the menu is in the "closing" animation state. */
    private boolean closing;
    /** The scroller widget managing vertical item scrolling. */
    private ag scroller;
    /** Menu entries as {action id, icon index}. */
    private static int[][] entries;
    /** Pixel-per-tick slide speed. */
    private int slideSpeed;
    /** Current horizontal offset for the slide-in/slide-out animation. */
    private int slideOffset;
    /** Edge line colors; the first pair is used while fully open, the second while sliding. */
    private int[] edgeColors;
    /**
     * Created on first use by getInstance and reset to null by clears.
     */
    private static ScrollMenu instance = null;

    public ScrollMenu() {
        closing = false;
        slideSpeed = 10;
        // drawScroll reads these colors in pairs at index << 1.
        edgeColors = new int[]{-7387904, -1, -1, -5360};
    }

    public static void cinitclone() {
        // The first entry is {0, 0}. Action 8 uses icon 9 and action 9 uses icon 8.
        entries = new int[][]{new int[2], {12, 12}, {7, 7}, {2, 2}, {13, 13}, {3, 3}, {5, 5}, {6, 6}, {9, 8}, {11, 11}, {8, 9}};
    }

    public static ScrollMenu getInstance() {
        if (instance == null) {
            instance = new ScrollMenu();
        }
        return instance;
    }

    public final void show() {
        i();
        closing = false;
        // A hidden button with action -1, which handleAction treats as close; it also becomes F_2.
        o = new ButtonWidget("", -1, this);
        // -1 means no row is highlighted. When bz.m() is true, key navigation starts at row 0.
        if (bz.m()) {
            b_3 = 0;
        } else {
            b_3 = -1;
        }

        b_9 = new bg();

        int index;
        for (index = 0; index < entries.length; ++index) {
            // Ids 5 and below, and 7, 8, 9, 11, 12 and 13, are always added. Id 6 needs N.x.c() >
            // 0, and id 10 needs ct.a.d_3 to be set.
            if (entries[index][0] <= 5 ||
                    entries[index][0] == 6 && N.x.c() > 0 ||
                    entries[index][0] == 7 ||
                    entries[index][0] == 8 ||
                    entries[index][0] == 9 ||
                    entries[index][0] == 12 ||
                    entries[index][0] == 11 ||
                    entries[index][0] == 10 && ct.a.d_3 != null ||
                    entries[index][0] == 13) {
                int id;
                ButtonWidget button;
                (button = new ButtonWidget((id = entries[index][0]) >= 0 && id < aZ.D_2.length ? aZ.D_2[id] : aZ.d, entries[index][0], this)).a(icons[entries[index][1]]);
                b_9.a(button);
            }
        }

        super.r = 60;
        // Starts 40 pixels to the left, so updateScroll slides the panel fully in after 4 ticks at
        // speed 10.
        this.slideOffset = -40;
        super.e = 50;
        c = 0;
        // When bz.r is set, the panel moves 30 pixels right, and drawScroll fills the gap with a
        // second column at left - 60.
        if (bz.r) {
            c = 30;
        }

        d = 0;
        // The scroll range is the total button height minus the screen height. Example: 8 buttons
        // with bp.f = 320 give 400 - 320 = 80.
        scroller = new ag(c, d, super.e, bp.f, 0, 0,
                b_9.c() * super.e - bp.f, true);
        z();
        this.N_4 = true;
        bz.a(getInstance());
        F_2 = this.o;
    }

    /**
     * Action -1 starts the slide-out. Actions 0 and 3 put two bz.a_7 members into a list and pass
     * it to bz.b_7. The other ids call g() on a single member, and unknown ids do nothing.
     */
    public final void handleAction(int actionId, int value) {
        switch (actionId) {
            case -1:
                closing = true;
                break;
            case 0: {
                bg list;
                (list = new bg()).a(bz.a_7.O);
                list.a(bz.a_7.P_4);
                bz.b_7.a(list, 2, aZ.ew);
                break;
            }
            default:
                break;
            case 1:
                bz.a_7.P_4.g();
                break;
            case 2:
                bz.a_7.R.g();
                break;
            case 3: {
                bg list;
                (list = new bg()).a(bz.a_7.o);
                list.a(bz.a_7.a_4);
                bz.b_7.a(list, 2, aZ.eG);
                break;
            }
            case 4:
                bz.a_7.a_4.g();
                break;
            case 5:
                bz.a_7.i_3.g();
                break;
            case 6:
                bz.a_7.b_5.g();
                break;
            case 7:
                bz.a_7.ak.g();
                break;
            case 8:
                bz.a_7.I_4.g();
                break;
            case 9:
                bz.a_7.W.g();
                break;
            case 10:
                bz.a_7.aa_6.g();
                break;
            case 11:
                bz.a_7.X.g();
                break;
            case 12:
                bz.a_7.aj.g();
                break;
            case 13:
                bz.a_7.aq.g();
        }

    }

    public final void drawScroll(bC graphics) {
        bz.a(graphics);
        int left = this.c + slideOffset;

        int index;
        // bp.f / r + 1 tiles cover the full height; with bp.f = 320, six tiles reach y = 360.
        for (index = 0; index <= bp.f / super.r; ++index) {
            graphics.a(bgTile, left, index * super.r, 0);
        }

        if (bz.r) {
            for (index = 0; index <= bp.f / super.r; ++index) {
                graphics.a(bgTile, left - 60, index * super.r, 0);
            }
        }

        index = 0;
        // Index 0 while fully open and 1 while sliding; it picks the tab sprite row (y = 0 or 24)
        // and the color pair.
        if (slideOffset != 0) {
            index = 1;
        }

        graphics.a(bgArrow, 0, index * 24, 13, 24, 0, left + super.r, bp.f / 2 - 12, 0);
        graphics.a(edgeColors[index << 1]);
        // The outer and inner edge lines stop 12 and 11 pixels above and below the screen middle,
        // so they frame the 24-pixel tab.
        graphics.c(left + super.r + 1, 0, 1, bp.f / 2 - 12);
        graphics.c(left + super.r + 1, bp.f / 2 + 12, 1, bp.f / 2 - 12);
        graphics.a(edgeColors[(index << 1) + 1]);
        graphics.c(left + super.r, 0, 1, bp.f / 2 - 11);
        graphics.c(left + super.r, bp.f / 2 + 11, 1, bp.f / 2 - 11);
        // Shifts the drawing up by the scroll position, so the buttons scroll while the background
        // stays fixed.
        graphics.a(0, -this.scroller.h);

        for (index = 0; index < b_9.c(); ++index) {
            ButtonWidget button;
            byte highlight = 0;
            if (b_3 == index) {
                highlight = 1;
            }

            (button = (ButtonWidget) b_9.a(index)).a(graphics, left + super.r / 2, d + super.e / 2 + index * super.e - 5, highlight);
            J.k_3.a(graphics, button.b_9, left + super.r / 2, d + super.e / 2 + 7 + index * super.e, 2);
        }

    }

    /**
     * The slide-out runs until the offset drops below -r. From 0 at speed 10, that takes 7 ticks:
     * -10, -20 and so on down to -70.
     */
    public final void updateScroll() {
        if (!closing) {
            if (slideOffset < 0) {
                this.slideOffset += this.slideSpeed;
            }

            this.scroller.c();
            this.handleClick();
        } else {
            this.slideOffset -= this.slideSpeed;
            if (this.slideOffset < -super.r) {
                this.N_4 = false;
            }
        }

    }

    /**
     * A tap outside the panel starts the slide-out. A tap inside picks row (scroller.h + bz.v) /
     * e; for example (30 + 80) / 50 = 2. It fires that button and hides the menu at once, without
     * sliding.
     */
    public final void handleClick() {
        if (bz.k_3) {
            if (!bz.c(c, d, super.e, bp.f)) {
                closing = true;
            } else {
                int index;
                if ((index = (this.scroller.h + bz.v) / super.e) >= 0 && index < b_9.c()) {
                    ButtonWidget button;
                    (button = (ButtonWidget) b_9.a(index)).g();
                    this.N_4 = false;
                }
            }
        }

        // Runs on every tick, whether or not there was a tap.
        this.scroller.a();
        super.g();
    }

    /**
     * Keys 0 and 1 move the highlight up, and keys 2 and 3 move it down; each key is consumed with
     * bz.d. bk.a then adjusts the index against the last row, and key 5 activates the highlighted
     * button.
     */
    public final void handleSelectionKeys() {
        int previous = b_3;
        if (!bz.c(0) && !bz.c(1)) {
            if (bz.c(2) || bz.c(3)) {
                ++b_3;
                bz.d(2);
                bz.d(3);
            }
        } else {
            --b_3;
            bz.d(0);
            bz.d(1);
        }

        b_3 = bk.a(b_3, b_9.c() - 1, false);
        if (bz.c[5]) {
            bz.b(5);
            if (b_3 < b_9.c() && b_3 >= 0) {
                ((ButtonWidget) b_9.a(b_3)).g();
                this.N_4 = false;
            }
        }

        if (previous != b_3 && bz.m()) {
            // Scrolls so the highlighted row sits near the screen middle; for example b_3 = 4 with
            // bp.f = 320 gives 250 - 160 = 90.
            this.scroller.a((b_3 + 1) * super.e - bp.f / 2);
        }

        O();
    }

    /**
     * entries is refilled only by cinitclone.
     */
    public static void clears() {
        instance = null;
        icons = null;
        bgTile = null;
        bgArrow = null;
        entries = null;
    }

    static {
        // Registers the class under 30, then builds the entries table.
        Static.regClass(30);
        cinitclone();
    }
}
