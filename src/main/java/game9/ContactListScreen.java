/*
 * Shows one shared panel listing the entries of Player.maxLevelAttri as labelled bars under a
 * header with two counters, scrolled by a DragScroller. getInstance() creates it lazily with a
 * size fitted to the screen, and layout() shrinks the height to the entry count and builds the
 * scroller, which drawing, update and input all read, so layout() must run first. Choosing a row
 * by key 5, or by tap while onlineCount is above 0, sends that entry's id through Network; the
 * close button returns to GameState.returnScreen.
 */
package game9;

public final class ContactListScreen extends BaseScreen {
    private int width;
    private int height;
    private int x;
    private int y;
    private int rowHeight;
    private int selectedIndex;
    private static ContactListScreen instance;
    private DragScroller scroller;
    private Widget closeButton;

    static {
        Static.regClass(20);
        cinitclone();
    }

    public static ContactListScreen getInstance() {
        if (instance == null) instance = new ContactListScreen();
        return instance;
    }
    
    public ContactListScreen() {
        // The screen less 10 pixels each way, capped at 180 by 240 and centered.
        this.width = GameCanvas.screenWidth - 10;
        this.height = GameCanvas.screenHeight - 10;
        if (this.width > 180) this.width = 180;
        if (this.height > 240) this.height = 240;
        this.x = GameCanvas.halfWidth - this.width / 2;
        this.y = GameCanvas.halfHeight - this.height / 2;
        this.rowHeight = 24;
        // Rows are 24 pixels for touch, 20 for keys.
        if (!GameState.touchMode) this.rowHeight = 20;
        this.closeButton = new Widget(Strings.closeLabel, 0, this);
        // The close button is both default and focus button; in touch mode it sits at the top
        // right corner.
        if (GameState.touchMode) this.closeButton.setPlacement(this.x - 14 + this.width, this.y + 14, Colors.frameSprite, "");
        super.defaultButton = this.closeButton;
        super.focusButton = this.closeButton;
    }

    public final void onChoice(int kind, int arg) {
        switch (kind) {
            case 0:
                GameState.returnScreen.enter();
                return;
            default:
                return;
        }
    }

    public final void layout() {
        // Height becomes at most the entries plus two rows and a quarter row, so 5 entries at
        // rowHeight 24 give 7 * 24 + 6 = 174.
        if (this.height > (Player.maxLevelAttri.size() + 2) * this.rowHeight + this.rowHeight / 4)
            this.height = (Player.maxLevelAttri.size() + 2) * this.rowHeight + this.rowHeight / 4;
        // The view starts two border widths below the top; the last argument is the list height
        // minus the view height, 0 or less when all rows fit, which is why callers check maxOffset
        // first.
        this.scroller = new DragScroller(this.x, this.y + (GameState.borderSize << 1), this.width, this.height - (GameState.borderSize << 1), this.rowHeight, Player.maxLevelAttri.size(), Player.maxLevelAttri.size() * this.rowHeight - (this.height - (GameState.borderSize << 1)), true);
    }

    public final void drawScreen(Painter g) {
        if (super.parentScreen != null) {
            super.parentScreen.drawScreen(g);
        }
        GameState.drawOverlay(g);
        BaseHandler.drawPanel(g, this.x, this.y, this.width, this.height);
        int listY = this.y + this.rowHeight;
        int labelHalfWidth = 25;
        // Outside compact layout the header shows a toggle between two arrows and the counters sit
        // past the arrows; in compact layout locked text replaces them and the half width stays
        // 25.
        if (!GameState.compactLayout) {
            labelHalfWidth = BaseHandler.toggleSprite.width / 2;
            BaseHandler.arrowSprite.draw(0, this.x + this.width / 2 - labelHalfWidth - 12, listY, 0, 3, g);
            BaseHandler.arrowSprite.draw(1, this.x + this.width / 2 + labelHalfWidth + 12, listY, 0, 3, g);
            BaseHandler.toggleSprite.draw(GameState.toggleState == 0 ? 0 : 1, this.x + this.width / 2, listY, 0, 3, g);
        } else {
            Fonts.TextRenderer.drawText(g, Strings.lockedText, this.x + this.width / 2, listY, 2);
        }
        Fonts.headerFont.drawText(g, new StringBuffer(String.valueOf(GameScreen.hero.contactCount)).toString(), this.x + this.width / 2 - labelHalfWidth - 12 + 1, listY - 5, 2);
        Fonts.valueFont.drawText(g, new StringBuffer(String.valueOf(Player.onlineCount)).toString(), this.x + this.width / 2 + labelHalfWidth + 12 + 1, listY - 5, 2);
        listY += this.rowHeight + this.rowHeight / 4;
        if (Player.maxLevelAttri != null) {
            g.setClip(this.x, listY - this.rowHeight / 4, this.width, this.height - (GameState.borderSize << 1) - this.rowHeight / 4);
            if (this.scroller.maxOffset != 0) g.translate(0, -this.scroller.offset);
            // Only draw the rows that can be visible at the current scroll offset
            int startOffset = this.scroller.offset / this.rowHeight - 2;
            // With offset 100 and rowHeight 24 the start is 100 / 24 - 2 = 2, and a height of 174
            // ends at 174 / 24 + 1 + 2 = 10, so rows 2 to 9 are drawn; the end is capped at the
            // list size.
            if (startOffset < 0) startOffset = 0;
            int endIndex = this.height / this.rowHeight + 1 + startOffset;
            if (endIndex >= Player.maxLevelAttri.size()) endIndex = Player.maxLevelAttri.size();
            listY += startOffset * this.rowHeight;
            for (int index = startOffset; index < endIndex; index++) {
                SlotInfo entry = (SlotInfo) Player.maxLevelAttri.get(index);
                Fonts.TextRenderer.drawText(g, new StringBuffer(String.valueOf(Item2.infos[entry.id].name)).append(": ").toString(), this.x + 80, listY - 4, 1);
                boolean selected = false;
                // A row is highlighted only while the pointer is down and the row is selected.
                if (index == this.selectedIndex && GameState.isPointerDown()) selected = true;
                GameState2.drawBar(g, this.x + 80, listY - 4, this.width - 90, entry.width, entry.height, selected);
                listY += this.rowHeight;
            }
        }
        GameState.drawOverlay(g);
        if (!GameState.compactLayout && BaseHandler.iconSet != null) g.drawImage(BaseHandler.iconSet[8], this.x + this.width - 36, this.y + this.height - 36, 0);
        if (GameState.touchMode) {
            this.closeButton.draw(g, this.closeButton.x, this.closeButton.y);
        } else {
            super.drawExtras(g);
        }
    }

    public final void onUpdate() {
        // Only a list longer than the view animates its scroll.
        if (this.scroller.maxOffset > 0) this.scroller.animate();
        if (super.parentScreen != null) {
            super.parentScreen.onUpdate();
        }
    }

    public final void handleInput() {
        boolean changed = false;
        if (GameState.isKeyDown(1)) {
            this.selectedIndex--;
            GameState.consumeKey(1);
            changed = true;
        } else if (GameState.isKeyDown(3)) {
            this.selectedIndex++;
            GameState.consumeKey(3);
            changed = true;
        } else if (GameState.keyStates[5]) {
            GameState.clearKey(5);
            selectEntry(this.selectedIndex);
        }
        if (changed) {
            // After a move the index is clamped and, if the list scrolls, the view centers on the
            // selected row.
            this.selectedIndex = BaseHandler.clampIndex(this.selectedIndex, Player.maxLevelAttri.size() - 1, false);
            if (this.scroller.maxOffset > 0) this.scroller.setOffset(this.selectedIndex * this.rowHeight - this.scroller.viewHeight / 2);
        }
        super.handleInput();
    }

    public final void handleTouch() {
        if (this.scroller.maxOffset > 0) this.scroller.updateY();
        super.handleTouch();
        if (GameState.pointerTapped) {
            // The list starts one and a half rows below the top: y 40 and rowHeight 24 give 76, so
            // a tap at 130 with offset 0 picks row (130 - 76) / 24 = 2.
            int listStart = this.y + (this.rowHeight << 1) - this.rowHeight / 2;
            if (GameState.pointerOver(this.x, this.y, this.width, this.height)) {
                // Integer division truncates toward zero, so a tap less than one row above the
                // list start also gives row 0.
                int touchedRow = (GameState.pointerY - (listStart - this.scroller.offset)) / this.rowHeight;
                if (touchedRow >= 0 && touchedRow < Player.maxLevelAttri.size()) {
                    this.selectedIndex = touchedRow;
                    // Any tap inside the panel is consumed, but a row is sent only while
                    // onlineCount is above 0.
                    if (Player.onlineCount > 0) selectEntry(this.selectedIndex);
                }
                GameState.pointerTapped = false;
            }
        }
    }

    private static void selectEntry(int index) {
        // Indices outside the list are ignored, and the id is narrowed to a short.
        if (index >= 0 && index < Player.maxLevelAttri.size()) {
            SlotInfo entry = (SlotInfo) Player.maxLevelAttri.get(index);
            Network.getInstance().sendContactSelect((byte) 0, (short) entry.id);
        }
    }

    public static void cinitclone() {}

    public static void clears() {
        instance = null;
    }
}
