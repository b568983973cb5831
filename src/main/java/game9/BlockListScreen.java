/*
 * Shows a checklist menu of seven on/off filter flags held in one static array that outlives the
 * screen, so choices persist across builds until clears() drops them. build() creates the defaults
 * and lays out the apply button, drawScreen() paints one checkbox row per label, and handleInput()
 * and handleTouch() move the selection and toggle flags. Other code asks isAllowed() whether an
 * index, and for index 1 a given name, passes the filters, and saveFilters() stores just the last
 * flag.
 */
package game9;

public final class BlockListScreen extends ActionMenu2 {
    /**
     * Shared by every instance and by the static checks; each entry is 0 or 1, and null means
     * build() has not run since start or since clears().
     */
    private static int[] selectedFlags;
    private int rowHeight;
    /**
     * Set once a block request has gone out while the friend list was not loaded, so isAllowed()
     * sends it only once until clears() or cinitclone() resets it.
     */
    public static boolean warned;

    static {
        Static.regClass(21);
        cinitclone();
    }

    public static void cinitclone() {
        warned = false;
    }

    public final void build() {
        // Seven flags: index 0 starts at 0 and all the others start at 1; a later build keeps them.
        if (selectedFlags == null) {
            selectedFlags = new int[7];
            for (int i = 0; i < selectedFlags.length; i++) {
                if (i != 0) selectedFlags[i] = 1;
            }
        }
        // The panel is fixed at 180 by 190 and centered 10 pixels below the middle; since 180 is
        // under 210, the cell size always ends at 20, not 26.
        this.initialWidth = this.width = 180;
        this.rowHeight = 24;
        this.cellSize = 26;
        if (this.width < 210) this.cellSize = 20;
        this.height = 190;
        this.menuX = GameCanvas.halfWidth - this.width / 2;
        this.menuY = GameCanvas.halfHeight - this.height / 2 + 10;
        if (GameState.touchMode) this.highlightInset = 28;
        this.buttons = new ObjectList();
        Widget applyButton = new Widget(Strings.applyLabel, 15, this);
        // In touch mode the apply button sits just past the top right corner and takes focus; with
        // keys it gets the standard style and becomes the default action.
        if (GameState.touchMode) {
            applyButton.setPlacement(this.menuX + this.width + 3, this.menuY - 5, Colors.borderSprite, "");
            this.focusButton = applyButton;
        } else {
            applyButton = BaseHandler.styleButton(applyButton, 2);
            this.defaultButton = applyButton;
        }
        this.buttons.add(applyButton);
    }

    public final void drawScreen(Painter g) {
        GameState.drawOverlay(g);
        int rowY = this.menuY + this.rowHeight / 2;
        int leftX = this.menuX + 15;
        drawBackground(g, GameCanvas.halfWidth - this.maxWidth / 2, this.menuY - 7, this.maxWidth, this.height, 0);
        g.setClip(GameCanvas.halfWidth - this.maxWidth / 2, 0, this.maxWidth, GameCanvas.screenHeight);
        // The highlight follows selectedIndex one rowHeight per row and is widened on both sides
        // by highlightInset, which is 28 in touch mode.
        if (GameState.isPointerDown()) {
            int highlightY = rowY - this.rowHeight / 4 - 1;
            int highlightWidth = this.width - 36;
            int highlightX = leftX + 3;
            g.setColor(-2458);
            g.fillRect(highlightX - this.highlightInset, highlightY + this.selectedIndex * this.rowHeight, highlightWidth + (this.highlightInset << 1), this.rowHeight);
        }
        // Rows come from Strings.blockLabels but read selectedFlags at the same index, so that
        // label array can hold at most seven entries.
        for (int index = 0; index < Strings.blockLabels.length; index++) {
            int checkboxX = leftX + 5;
            Fonts.TextRenderer.drawText(g, Strings.blockLabels[index], checkboxX + 14, rowY, 0);
            g.drawRegion(BaseHandler.checkboxImage, 0, 0, 20, 20, 0, checkboxX, rowY + 6, 3);
            // Frame 2 of the check sprite marks a flag of 1, frame 1 a flag of 0.
            if (selectedFlags[index] == 1) {
                BaseHandler.checkSprite.draw(2, leftX + 5, rowY + 5, 0, 3, g);
            } else {
                BaseHandler.checkSprite.draw(1, leftX + 5, rowY + 5, 0, 3, g);
            }
            rowY += this.rowHeight;
        }
        drawCaption(g);
        GameState.drawOverlay(g);
        if (super.buttons != null) {
            for (int index = 0; index < super.buttons.size(); index++) {
                Widget button;
                (button = (Widget) super.buttons.get(index)).draw(g, button.x, button.y);
            }
        }
    }

    public final void handleInput() {
        if (GameState.isKeyDown(1)) {
            if (this.selectedIndex > 0) this.selectedIndex--;
            GameState.consumeKey(1);
        } else if (GameState.isKeyDown(3)) {
            // Selection stays within 0 to 6; key 5 flips the flag under it between 0 and 1.
            if (this.selectedIndex < selectedFlags.length - 1) this.selectedIndex++;
            GameState.consumeKey(3);
        } else if (GameState.keyStates[5]) {
            GameState.clearKey(5);
            if (selectedFlags[this.selectedIndex] == 1) selectedFlags[this.selectedIndex] = 0;
            else selectedFlags[this.selectedIndex] = 1;
        }
    }

    public final void handleTouch() {
        int rowY = this.menuY + 5;
        int boxX = this.menuX;
        // Tap rows are stacked from menuY + 5, one rowHeight each; with rowHeight 24 the third row
        // covers menuY + 53 to menuY + 77.
        for (int index = 0; index < selectedFlags.length; index++) {
            int touchX = boxX + 5;
            if (GameState.tapped(touchX, rowY, this.width - 25, this.rowHeight)) {
                if (selectedFlags[index] == 1) selectedFlags[index] = 0;
                else selectedFlags[index] = 1;
                // A hit consumes the tap, shows the matching key text and returns before the base
                // class sees the tap.
                GameState.pointerTapped = false;
                setText(Strings.blockKeys[index]);
                this.selectedIndex = index;
                return;
            }
            rowY += this.rowHeight;
        }
        super.handleTouch();
    }

    public static boolean isAllowed(int index, String text) {
        // Returns false until build() has created the flags, and for any index outside 0 to 6.
        if (selectedFlags == null) return false;
        if (index >= 0 && index < selectedFlags.length) {
            // Flag 0 set to 1 lets every index through; otherwise an index whose own flag is 1 is
            // refused.
            if (selectedFlags[0] == 1) return true;
            if (selectedFlags[index] == 1) return false;
            // Index 1 only lets through senders found in the friend list, once that list is loaded
            if (index == 1) {
                // With the friend list loaded, index 1 is refused when some entry's name equals
                // text exactly, and allowed otherwise.
                if (InventoryPanel.initialized) {
                    for (int i = 0; i < Player.friendList.size(); i++) {
                        Item3 entry;
                        if ((entry = (Item3) Player.friendList.get(i)).name.compareTo(text) == 0) return false;
                    }
                    return true;
                }
                // Before the list is loaded, index 1 is allowed and the block request goes out at
                // most once.
                if (!warned) {
                    Network.getInstance().sendBlockRequest((byte) 2, 0);
                    warned = true;
                }
                return true;
            }
            if (selectedFlags[index] == 0) return true;
            return false;
        }
        return false;
    }

    public static void saveFilters() {
        if (selectedFlags == null) return;
        // Only flag index 6 is saved, as a single byte.
        MathUtil.saveData("SUB_SPAM", new byte[]{(byte) selectedFlags[selectedFlags.length - 1]});
    }

    public static void clears() {
        // The next build() then restores the defaults, and the request can be sent again.
        selectedFlags = null;
        warned = false;
    }
}
