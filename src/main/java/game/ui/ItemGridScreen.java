/*
 * Shows a fixed three-row grid of option icons, where each row has one chosen column, plus a Back
 * button. The choices live in the static cursor array, so they outlast a single screen and are
 * shared with any other code reading ItemGridScreen.cursor. Keys, touches or the button feed
 * shiftSelection and handleTouch, which write cursor and show a hint for the new choice; draw
 * reads cursor to place the selection mark. Pressing Back marks player settings changed, sets
 * done, and lets update close the screen on its next pass.
 */
package game.ui;

public final class ItemGridScreen extends Dialog5 {
    private int[][] slots;
    private int rowHeight;
    public static int[] cursor;

    /**
     * Command 6 is the Back button built in init; any other command is ignored.
     */
    public final void onCommand(int command, int param) {
        switch (command) {
            case 6:
                Player.settingsChanged = true;
                done = true;
                ResourceLoader.refresh();
                break;
        }
    }

    public final void init() {
        // Each entry is a frame index into Dialog5.autoIcons, not a value; the rows hold 4, 4 and
        // 2 choices, and the column bounds in shiftSelection and handleTouch come from these
        // lengths.
        slots = new int[][]{{5, 7, 8, 6}, {5, 1, 2, 6}, {5, 6}};
        font = Fonts.defaultFont;
        buildButtons();
        items = new ObjectList();
        Button backBtn = new Button(Strings.backLabel, 6, this);
        items.add(backBtn);
        focused = backBtn;
        width = GameView.screenWidth;
        // The width is clamped to 190..210: a 240-pixel screen gives 210 with 26-pixel columns,
        // and a 200-pixel screen gives 200 with columns narrowed to 20.
        if (width > 210)
            width = 210;
        if (width < 190)
            width = 190;
        panelWidth = width;
        borderWidth = 5;
        rowHeight = 28;
        colSpacing = 26;
        if (width < 210)
            colSpacing = 20;
        super.panelHeight = 160;
        // Centres the panel, then lifts it 5 pixels above the screen centre.
        panelX = GameView.centerX - width / 2;
        panelY = GameView.centerY - super.panelHeight / 2 - 5;
        if (GameState.wideHighlight)
            extraOffset = 28;
        focusButton(-2, false);
    }

    @Override
    public final void draw(Graphics2 g) {
        GameState.prepare(g);
        int y = panelY;
        int x = panelX + 15;
        drawBox(g, GameView.centerX - borderWidth / 2, y, borderWidth, super.panelHeight, 0);
        g.clipRect(GameView.centerX - borderWidth / 2, 0, borderWidth, GameView.screenHeight);
        // draw and handleTouch must agree on row positions: here the first row sits at panelY + 12
        // + 3 + rowHeight, the same panelY + 15 + rowHeight that handleTouch starts from.
        y += 12;
        g.setColor(-805042);
        g.fillRoundRect(panelX + 10, y, width - 20, 16, 4, 4);
        y += 3;
        Widget.drawOutlinedText(g, Strings.gridTitle, panelX + width / 2, y, 2, 6, 5);
        y += rowHeight;
        if (GameState.isKeyMode()) {
            // highlight the row selected with the keys
            g.setColor(-2458);
            // With rowHeight 28 the band starts 8 pixels above the row's text line and is widened
            // by extraOffset on both sides.
            g.fillRect(x + 3 - extraOffset, y - rowHeight / 4 - 1 + selectedRow * rowHeight, width - 36 + (extraOffset << 1), rowHeight);
        }
        for (int row = 0; row < slots.length; row++) {
            int xi = x + 70;
            Fonts.labelFont.drawString(g, Strings.rowLabels[row], xi - 14, y, 1);
            for (int i = 0; i < slots[row].length; i++) {
                if (i == cursor[row])
                    g.drawImage(Widget.selectedMark, xi, y + 6, 3);
                // The icon sheet loads lazily, so on the frame that loads it no icons are drawn;
                // they appear from the next frame.
                if (Dialog5.autoIcons == null) {
                    Dialog5.autoIcons = new Sprite(Bitmap.load("/interface/automphp.png"), 20, 20);
                } else {
                    Dialog5.autoIcons.drawFrame(slots[row][i], xi, y + 6, 0, 3, g);
                }
                xi += colSpacing;
            }
            y += rowHeight;
        }
        drawButtons(g);
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                Button btn = (Button) items.get(i);
                btn.drawAt(g, btn.posX, btn.posY);
            }
        }
    }

    @Override
    public final void update() {
        updateInput();
        if (done) {
            closeScreen();
            return;
        }
        // Closing returns early so no input is handled after the screen is finished.
        updateFocus();
        if (GameState.isKeyMode())
            handleInput();
        handleTouch();
    }

    @Override
    public final void handleInput() {
        // Each branch returns after releasing its key, so at most one arrow action is applied per
        // update; up and down keep selectedRow within 0..2.
        if (GameState.isPressed(1)) {
            if (selectedRow > 0)
                selectedRow--;
            GameState.release(1);
            return;
        }
        if (GameState.isPressed(3)) {
            if (selectedRow < 2)
                selectedRow++;
            GameState.release(3);
            return;
        }
        if (GameState.isPressed(0)) {
            shiftSelection(-1);
            GameState.release(0);
            return;
        }
        if (GameState.isPressed(2)) {
            shiftSelection(1);
            GameState.release(2);
            return;
        }
        // Confirm fires the focused button in items, which here is only the Back button.
        if (GameState.pressed[5]) {
            GameState.consume(5);
            if (items != null && selectedIndex < items.size())
                ((Button) items.get(selectedIndex)).fire();
        }
    }

    private void shiftSelection(int delta) {
        // The column is clamped to the row's length: in the third row (2 choices), column 1 plus 1
        // stays 1.
        cursor[selectedRow] += delta;
        if (cursor[selectedRow] > slots[selectedRow].length - 1)
            cursor[selectedRow] = slots[selectedRow].length - 1;
        if (cursor[selectedRow] < 0)
            cursor[selectedRow] = 0;
        showHint(Strings.optionHints[selectedRow][cursor[selectedRow]]);
    }

    @Override
    public final void handleTouch() {
        int x = panelX + 15;
        int y = panelY + 15;
        y += rowHeight;
        for (int row = 0; row < slots.length; row++) {
            int xi = x + 70;
            for (int col = 0; col < slots[row].length; col++) {
                // Each icon's hit box is colSpacing wide and rowHeight tall, centred on the icon,
                // so it matches what draw shows.
                if (GameState.hitTest(xi - colSpacing / 2, y + 6 - rowHeight / 2, colSpacing, rowHeight)) {
                    cursor[row] = col;
                    // Clearing the pending click stops super.handleTouch from also acting on the
                    // same tap.
                    GameState.clickPending = false;
                    showHint(Strings.optionHints[row][col]);
                    return;
                }
                xi += colSpacing;
            }
            y += rowHeight;
        }
        super.handleTouch();
    }

    public static void clears() {
        cursor = null;
    }

    static {
        // Registers the class under id 29 and allocates the cursor array, with all choices
        // starting at column 0.
        Static.regClass(29);
        cinitclone();
    }

    public static void cinitclone() {
        cursor = new int[3];
    }
}
