/*
 * A centred dialog with three rows of icon options (4, 4 and 2 choices) and one OK button. Each
 * row's choice is kept in the static selectedIndex, so it lasts across openings. Up and down pick
 * a row, left and right move that row's choice with clamping, and a tap picks a cell directly;
 * every change updates the hint text. Command 6 from the OK button sets tipsEnabled, closes the
 * dialog and calls ResourceLoader.close.
 */
package game7;

public final class GridMenuScreen
extends Dialog5 {

    /**
     * Per row, the tile indices drawn from Dialog5.icons; its three rows line up with the three
     * entries of selectedIndex.
     */
    private int[][] optionIds;
    /**
     * cinitclone allocates it and clears sets it to null, so cinitclone has to run again before
     * the dialog is used after a clear.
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

    /**
     * Only the OK button's command 6 is acted on.
     */
    public final void onCommand(int cmdId, int sessionId) {
        switch (cmdId) {
            case 6:
                GameState.tipsEnabled = true;
                closed = true;
                ResourceLoader.close();
        }
    }

    @Override
    public final void init() {
        optionIds = new int[][]{{5, 7, 8, 6}, {5, 1, 2, 6}, {5, 6}};
        font = Fonts.defaultFont;
        initLayout();
        items = new ObjectList();
        MenuButton w = new MenuButton(Strings.okLabel, 6, this);
        items.add(w);
        firstButton = w;
        // Box width is clamped to 190–210; anything under 210 also narrows the icon columns from
        // 26 to 20 px.
        width = ScreenInfo.screenWidth;
        if (width > 210) {
            width = 210;
        }
        if (width < 190) {
            width = 190;
        }
        boxWidth = width;
        sideWidth = 5;
        rowHeight = 28;
        colWidth = 26;
        if (width < 210) {
            colWidth = 20;
        }
        height = 160;
        // Centres the 160-px box, nudged 5 px up.
        originX = ScreenInfo.halfWidth - width / 2;
        originY = ScreenInfo.halfHeight - height / 2 - 5;
        if (GameState3.narrowLayout) {
            offset = 28;
        }
        focus(-2, false);
    }

    @Override
    public final void paint(Painter c) {
        int offset;
        int row;
        GameState3.begin(c);
        row = originY;
        offset = originX + 15;
        drawFrame(c, ScreenInfo.halfWidth - sideWidth / 2, row, sideWidth, height, 0);
        c.fillRect(ScreenInfo.halfWidth - sideWidth / 2, 0, sideWidth, ScreenInfo.screenHeight);
        row = row + 12;
        c.setColor(-805042);
        c.fillRoundRect(originX + 10, row, width - 20, 16, 4, 4);
        row += 3;
        Draw.drawText(c, Strings.titleText, originX + width / 2, row, 2, 6, 5);
        row = row + rowHeight;
        // The row highlight is drawn only when key input is active. It sits a quarter row above
        // the text and is widened by offset on each side in the narrow layout.
        if (GameState3.isActive()) {
            c.setColor(-2458);
            c.drawRect(offset + 3 - this.offset, row - rowHeight / 4 - 1 + this.selectedRow * this.rowHeight, width - 36 + (this.offset << 1), rowHeight);
        }
        for (int rowIdx = 0; rowIdx < optionIds.length; ++rowIdx) {
            int col = offset + 70;
            Fonts.textRenderer.drawText(c, Strings.optionLabels[rowIdx], col - 14, row, 1);
            for (int opt = 0; opt < optionIds[rowIdx].length; ++opt) {
                if (opt == selectedIndex[rowIdx]) {
                    c.drawImage(Draw.selectMarker, col, row + 6, 3);
                }
                // The first paint only loads the 20×20 sheet, so icons appear from the next frame.
                if (Dialog5.icons == null) {
                    Dialog5.icons = new TileSheet(ImageLoader.load("/interface/automphp.png"), 20, 20);
                } else {
                    Dialog5.icons.drawTile(optionIds[rowIdx][opt], col, row + 6, 0, 3, c);
                }
                col += colWidth;
            }
            row = row + rowHeight;
        }
        drawHeader(c);
        if (items != null) {
            for (int idx = 0; idx < items.size(); ++idx) {
                MenuButton b = (MenuButton)items.get(idx);
                b.draw(c, b.posX, b.posY);
            }
        }
    }

    @Override
    public final void update() {
        this.tick();
        if (closed) {
            this.closeScreen();
        } else {
            this.updateState();
            if (GameState3.isActive()) {
                this.handleKeys();
            }
            this.handleTouch();
        }
    }

    @Override
    public final void handleKeys() {
        if (GameState3.press(1)) {
            if (this.selectedRow > 0) {
                --this.selectedRow;
            }
            GameState3.consume(1);
            return;
        }
        if (GameState3.press(3)) {
            // Row index stays within 0–2, matching the three option rows.
            if (this.selectedRow < 2) {
                ++this.selectedRow;
            }
            GameState3.consume(3);
            return;
        }
        if (GameState3.press(0)) {
            this.changeSelection(-1);
            GameState3.consume(0);
            return;
        }
        if (GameState3.press(2)) {
            this.changeSelection(1);
            GameState3.consume(2);
            return;
        }
        if (GameState3.keys[5]) {
            GameState3.release(5);
            if (items != null && selectedButton < items.size()) {
                ((MenuButton)items.get(selectedButton)).fire();
            }
        }
    }

    private void changeSelection(int direction) {
        // Clamped to the row's range; e.g. row 2 has 2 options, so moving right from index 1 gives
        // 2, which is set back to 1.
        selectedIndex[this.selectedRow] = selectedIndex[this.selectedRow] + direction;
        if (selectedIndex[this.selectedRow] > optionIds[this.selectedRow].length - 1) {
            selectedIndex[this.selectedRow] = optionIds[this.selectedRow].length - 1;
        }
        if (selectedIndex[this.selectedRow] < 0) {
            selectedIndex[this.selectedRow] = 0;
        }
        // Hint texts are indexed by row and then option.
        this.setHint(Strings.hints[this.selectedRow][selectedIndex[this.selectedRow]]);
    }

    @Override
    public final void handleTouch() {
        // Starts 15 px below the top plus one row, the same place paint puts the first option row,
        // so the hit cells line up with the drawn icons.
        int row = this.originY;
        int offset = originX + 15;
        row = row + 15;
        row += rowHeight;
        for (int rowIdx = 0; rowIdx < optionIds.length; ++rowIdx) {
            int col = offset + 70;
            for (int opt = 0; opt < optionIds[rowIdx].length; ++opt) {
                // Each cell is colWidth wide and centred on the icon column; the first hit sets
                // the choice, consumes the tap and skips the button handling below.
                if (GameState3.hit(col - colWidth / 2, row + 6 - rowHeight / 2, colWidth, rowHeight)) {
                    selectedIndex[rowIdx] = opt;
                    GameState3.tapped = false;
                    this.setHint(Strings.hints[rowIdx][opt]);
                    return;
                }
                col += colWidth;
            }
            row = row + rowHeight;
        }
        // Taps that miss every option fall through to the base dialog's handling.
        super.handleTouch();
    }

    public static void clears() {
        selectedIndex = null;
    }
}
