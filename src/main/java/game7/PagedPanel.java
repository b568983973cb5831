/*
 * Shows a popup, centered on the canvas, that presents one Friend entry at a time over its parent
 * screen. Left and right keys, or taps on the left or right half of the screen, step through the
 * pages and stop at the first and last page. drawScreen and onTick first pass work to the parent,
 * so the screen underneath keeps drawing and updating beneath the popup. Command -1 from the close
 * button asks the parent to show its own parent.
 */
package game7;

public final class PagedPanel extends GameScreen {
    private ObjectList pages;
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int selected;
    private MenuButton backButton;
    public static PagedPanel instance;

    static {
        Static.regClass(35);
        cinitclone();
    }

    public PagedPanel() {
        this.pages = new ObjectList();
    }

    /**
     * The panel is centered from the popup size; halfWidth 120 and popupWidth 200 give panelX 20.
     */
    public PagedPanel(final ObjectList pages, final byte layout, final byte variant) {
        this.pages = new ObjectList();
        this.pages = pages;
        this.panelWidth = Draw.popupWidth;
        this.panelHeight = Draw.popupHeight;
        this.panelX = GameCanvas.halfWidth - this.panelWidth / 2;
        this.panelY = GameCanvas.halfHeight - this.panelHeight / 2;
        this.backButton = new MenuButton(Strings.closeLabel, -1, this);
        // The close button is converted to touch button slot 2 and also used as the back soft key.
        this.backButton = Draw.toTouchButton(this.backButton, 2);
        super.backSoftKey = this.backButton;
    }

    public final void onCommand(final int command, final int arg) {
        switch (command) {
            case -1: {
                // Closing hands control to the parent's parent; with no parent the command does
                // nothing.
                if (super.parent != null) {
                    super.parent.showScreen(((GameScreen)super.parent).parent);
                    return;
                }
                break;
            }
        }
    }

    public final void drawScreen(final Painter painter) {
        if (super.parent != null) {
            super.parent.drawScreen(painter);
        }
        GameState.resetGraphics(painter);
        final int panelX = this.panelX;
        final int panelY = this.panelY;
        final int panelWidth = this.panelWidth;
        // The frame style marks the page position: 3 for a single page, 1 for the first of
        // several, 0 for the last and 2 for a middle page. For example, 3 pages with selected 2
        // give 0.
        int frameStyle;
        if (this.pages.size() == 1) {
            frameStyle = 3;
        }
        else if (this.selected == 0) {
            frameStyle = 1;
        }
        else if (this.selected == this.pages.size() - 1) {
            frameStyle = 0;
        }
        else {
            frameStyle = 2;
        }
        Draw.drawPagedFrame(painter, panelX, panelY, panelWidth, this.panelHeight, frameStyle);
        // The range check covers an empty page list, where selected 0 would otherwise index past
        // the end.
        if (this.selected >= 0 && this.selected < this.pages.size()) {
            drawEntry(painter, (Friend)this.pages.get(this.selected), this.panelX, this.panelY, this.panelWidth);
        }
        super.drawSoftKeys(painter);
    }

    /**
     * Draws the name centered at y + 102. The portrait and the rating number are drawn only when
     * the friend has a character.
     */
    public static void drawEntry(final Painter painter, final Friend friend, final int x, final int y, final int width) {
        if (friend == null) {
            return;
        }
        Draw.drawText(painter, friend.name, x + width / 2, y + 102, 2, 0, 8);
        if (friend.character == null) {
            return;
        }
        friend.character.drawPortrait(painter, x + width / 2, y + 80, false);
        NumberRenderer.drawLongNumber(painter, friend.character.rating, x + width / 2 + 4, y + 130);
    }

    public final void onTick() {
        if (super.parent != null) {
            super.parent.onTick();
        }
        super.onTick();
    }

    public final void handleKeys() {
        // Keys 0 and 2 step back and forward within 0 to size - 1. The key is cleared so one press
        // moves one page.
        if (GameState.isKeyPressed(0)) {
            if (this.selected > 0) {
                --this.selected;
            }
            GameState.clearKey(0);
        }
        else if (GameState.isKeyPressed(2)) {
            if (this.selected < this.pages.size() - 1) {
                ++this.selected;
            }
            GameState.clearKey(2);
        }
        super.handleKeys();
    }

    public final void handleTouch() {
        super.handleTouch();
        // A tap on the left half pages back and a tap on the right half pages forward. Clearing
        // tapAvailable uses up the tap, so the second check cannot also act on it.
        if (GameState.tapAvailable && GameState.isTapIn(0, 0, GameCanvas.halfWidth, GameCanvas.height)) {
            GameState.tapAvailable = false;
            if (this.selected > 0) {
                --this.selected;
            }
        }
        if (GameState.tapAvailable && GameState.isTapIn(GameCanvas.halfWidth, 0, GameCanvas.halfWidth, GameCanvas.height)) {
            GameState.tapAvailable = false;
            if (this.selected < this.pages.size() - 1) {
                ++this.selected;
            }
        }
    }

    public static void cinitclone() {
    }

    public static void clears() {
        PagedPanel.instance = null;
    }
}
