/*
 * Shows one Item2 page at a time in a centred dialog drawn over the previous screen, which it
 * keeps drawing and updating beneath it. Keys 0 and 2, or taps on the left and right screen
 * halves, step through the pages within their bounds. The close button, also the escape button,
 * sends action -1 and returns to the previous screen.
 */
package game5;

public final class PageCarousel extends NavigableScreen {
    public static PageCarousel instance;
    private MenuItem closeButton;
    private int left;
    private int top;
    private int width;
    private int height;
    private int index;
    private ObjectList pages;

    static {
        Static.regClass(35);
        cinitclone();
    }

    public static void cinitclone() {
    }

    public PageCarousel() {
        this.pages = new ObjectList();
    }

    /**
     * unusedA and unusedB are ignored. The first new list is replaced at once, so pages is the
     * caller's pageList object.
     */
    public PageCarousel(ObjectList pageList, byte unusedA, byte unusedB) {
        this.pages = new ObjectList();
        this.pages = pageList;
        this.width = Assets.dialogWidth;
        this.height = Assets.dialogHeight;
        this.left = GameCanvas.halfWidth - this.width / 2;
        this.top = GameCanvas.halfHeight - this.height / 2;
        this.closeButton = new MenuItem(Strings.closeLabel, -1, this);
        this.closeButton = Assets.placeButton(this.closeButton, 2);
        super.escapeButton = this.closeButton;
    }

    public final void onAction(int action, int arg) {
        switch(action) {
        case -1:
            if (super.previousScreen != null) {
                // Shows the previous screen, passing it that screen's own previous screen.
                super.previousScreen.showScreen(((NavigableScreen)super.previousScreen).previousScreen);
            }
            break;
        default:
        }

    }

    public final void draw(Painter graphics) {
        if (super.previousScreen != null) {
            super.previousScreen.draw(graphics);
        }

        Game.resetClip(graphics);
        // the frame style tells whether there are pages before or after the current one
        int frameStyle = 2;
        // A single page uses style 3, the first page 1, the last page 0 and any middle page 2.
        if (this.pages.size() == 1) {
            frameStyle = 3;
        } else if (this.index == 0) {
            frameStyle = 1;
        } else if (this.index == this.pages.size() - 1) {
            frameStyle = 0;
        }
        Assets.drawPagedFrame(graphics, this.left, this.top, this.width, this.height, frameStyle);
        // With an empty page list nothing is drawn inside the frame.
        if (this.index >= 0 && this.index < this.pages.size()) {
            drawPage(graphics, (Item2)this.pages.get(this.index), this.left, this.top, this.width);
        }

        super.drawButtons(graphics);
    }

    /**
     * Draws the name centred 102 below the top. Only items with a visual also get it drawn 80 down
     * and its level number at 130.
     */
    public static void drawPage(Painter graphics, Item2 item, int x, int y, int width) {
        if (item != null) {
            Assets.drawLabel(graphics, item.name, x + width / 2, y + 85 + 17, 2, 0, 8);
            if (item.visual == null) {
                return;
            }

            item.visual.draw(graphics, x + width / 2, y + 80, false);
            NumberRenderer.draw(graphics, item.visual.level, x + width / 2 + 4, y + 130);
        }
    }

    public final void update() {
        if (super.previousScreen != null) {
            super.previousScreen.update();
        }

        super.update();
    }

    public final void handleInput() {
        if (Game.isKeyPressed(0)) {
            if (this.index > 0) {
                --this.index;
            }

            Game.clearKey(0);
        } else if (Game.isKeyPressed(2)) {
            if (this.index < this.pages.size() - 1) {
                ++this.index;
            }

            Game.clearKey(2);
        }

        super.handleInput();
    }

    public final void handleTouch() {
        // Buttons take the tap first; the left half then steps back and the right half forward.
        // Each step consumes tapPending, so one tap moves at most one page.
        super.handleTouch();
        if (Game.tapPending && Game.tappedIn(0, 0, GameCanvas.halfWidth, GameCanvas.height)) {
            Game.tapPending = false;
            if (this.index > 0) {
                --this.index;
            }
        }

        if (Game.tapPending && Game.tappedIn(GameCanvas.halfWidth, 0, GameCanvas.halfWidth, GameCanvas.height)) {
            Game.tapPending = false;
            if (this.index < this.pages.size() - 1) {
                ++this.index;
            }
        }

    }

    public static void clears() {
        instance = null;
    }
}
