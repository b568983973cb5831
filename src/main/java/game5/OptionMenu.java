/*
 * Shows a modal options box with three rows of icon choices. The chosen column of each row lives
 * in the static selections array, so choices stay the same across openings. init fixes the
 * geometry and the OK button; update runs the open or close animation and then routes keys (in key
 * mode) and taps. draw and handleClick walk the rows from the same starting y, top + 15 +
 * rowHeight, so each tap box lines up with its drawn icon. OK (command 6) marks the auto settings
 * as applied, starts closing and saves the settings.
 */
package game5;

public final class OptionMenu
extends MessageBox {

    /**
     * Each inner array lists autoIcons frame numbers for one row; the row lengths 4, 4 and 2 bound
     * the column that selections may hold.
     */
    private int[][] optionGrid;
    /**
     * One column index per row; static, so only initStatics and clearStatics reset it.
     */
    public static int[] selections;
    private int rowHeight;

    static {
        Static.regClass(29);
        initStatics();
    }

    public static void initStatics() {
        selections = new int[3];
    }

    @Override
    public final void onCommand(int type, int screenId) {
        switch (type) {
            case 6: {
                // Saving happens on OK only; changing a selection just updates the array.
                Player.autoSettingsApplied = true;
                this.closing = true;
                ResourceLoader.saveSettings();
                break;
            }
        }
    }

    @Override
    public final void init() {
        this.optionGrid = new int[][]{{5, 7, 8, 6}, {5, 1, 2, 6}, {5, 6}};
        this.font = Fonts.boxFont;
        this.resetLayout();
        this.buttons = new ObjectList();
        MenuItem okButton = new MenuItem(Strings.okText, 6, this);
        this.buttons.add(okButton);
        this.defaultButton = okButton;
        // Width is clamped to 190..210, and cells shrink to 20 px below 210, so a 176-px screen
        // gives a 190-px box with 20-px cells.
        this.width = GameCanvas.screenWidth;
        if (this.width > 210) {
            this.width = 210;
        }
        if (this.width < 190) {
            this.width = 190;
        }
        this.targetWidth = this.width;
        // The panel is drawn at currentWidth, which starts at 5; the final size is kept in
        // targetWidth.
        this.currentWidth = 5;
        this.rowHeight = 28;
        this.cellWidth = 26;
        if (this.width < 210) {
            this.cellWidth = 20;
        }
        this.height = 160;
        this.left = GameCanvas.halfWidth - this.width / 2;
        this.top = GameCanvas.halfHeight - this.height / 2 - 5;
        if (Game.largeScreen) {
            this.highlightMargin = 28;
        }
        this.setSelection(-2, false);
    }

    @Override
    public final void draw(Painter g) {
        Game.beginPaint(g);
        int panelY = this.top;
        int panelX = this.left + 15;
        this.drawPanel(g, GameCanvas.halfWidth - this.currentWidth / 2, panelY, this.currentWidth, this.height, 0);
        g.fillShadedRect(GameCanvas.halfWidth - this.currentWidth / 2, 0, this.currentWidth, GameCanvas.screenHeight);
        // The 12 + 3 + rowHeight added here matches the 15 + rowHeight in handleClick.
        panelY += 12;
        g.setColor(-805042);
        g.fillRoundRect(this.left + 10, panelY, this.width - 20, 16, 4, 4);
        panelY += 3;
        Assets.drawOutlinedText(g, Strings.optionsTitle, this.left + this.width / 2, panelY, 2, 6, 5);
        panelY += this.rowHeight;
        if (Game.isKeyMode()) {
            // highlight behind the row selected with the keys
            int highlightW = this.width - 36;
            int highlightX = panelX + 3;
            g.setColor(-2458);
            // The highlight starts a quarter row above the text line of selectedRow and spans the
            // full row height, widened by highlightMargin on each side.
            g.fillRect(highlightX - this.highlightMargin, panelY - this.rowHeight / 4 - 1 + this.selectedRow * this.rowHeight, highlightW + this.highlightMargin * 2, this.rowHeight);
        }
        for (int row = 0; row < this.optionGrid.length; ++row) {
            int optionX = panelX + 70;
            Fonts.labelFont.drawString(g, Strings.optionRowLabels[row], optionX - 14, panelY, 1);
            for (int col = 0; col < this.optionGrid[row].length; ++col) {
                // The marker is drawn under the chosen column of each row, behind its icon.
                if (col == OptionMenu.selections[row]) {
                    g.drawImage(Assets.selectionMarker, optionX, panelY + 6, 3);
                }
                // The icon sheet is loaded on first use; on that frame no icons are drawn, and
                // they appear on the next one.
                if (MessageBox.autoIcons == null) {
                    MessageBox.autoIcons = new TiledImage(Image.load("/interface/automphp.png"), 20, 20);
                } else {
                    MessageBox.autoIcons.drawFrame(this.optionGrid[row][col], optionX, panelY + 6, 0, 3, g);
                }
                optionX += this.cellWidth;
            }
            panelY += this.rowHeight;
        }
        this.drawFooter(g);
        if (this.buttons != null) {
            for (int i = 0; i < this.buttons.size(); ++i) {
                MenuItem button = (MenuItem)this.buttons.get(i);
                button.render(g, button.posX, button.posY);
            }
        }
    }

    @Override
    public final void update() {
        this.tick();
        // While closing, only the closing animation runs and input is ignored.
        if (this.closing) {
            this.updateClosing();
            return;
        }
        this.updateOpening();
        if (Game.isKeyMode()) {
            this.handleInput();
        }
        this.handleClick();
    }

    @Override
    public final void handleInput() {
        if (Game.isKeyDown(1)) {
            if (this.selectedRow > 0) {
                --this.selectedRow;
            }
            Game.clearKeyDown(1);
        } else if (Game.isKeyDown(3)) {
            // Row index stops at 2, the last row of optionGrid.
            if (this.selectedRow < 2) {
                ++this.selectedRow;
            }
            Game.clearKeyDown(3);
        } else if (Game.isKeyDown(0)) {
            this.adjustSelection(-1);
            Game.clearKeyDown(0);
        } else if (Game.isKeyDown(2)) {
            this.adjustSelection(1);
            Game.clearKeyDown(2);
        } else if (Game.keyPressed[5]) {
            Game.clearKeyPressed(5);
            if (this.buttons != null && this.selectedButton < this.buttons.size()) {
                ((MenuItem)this.buttons.get(this.selectedButton)).activate();
            }
        }
    }

    /**
     * Moves the row's choice and clamps it to that row's length, then shows its hint; for example,
     * in row 2 (two options) a choice of 1 plus 1 is clamped back to 1.
     */
    private void adjustSelection(int delta) {
        OptionMenu.selections[this.selectedRow] = OptionMenu.selections[this.selectedRow] + delta;
        if (OptionMenu.selections[this.selectedRow] > this.optionGrid[this.selectedRow].length - 1) {
            OptionMenu.selections[this.selectedRow] = this.optionGrid[this.selectedRow].length - 1;
        }
        if (OptionMenu.selections[this.selectedRow] < 0) {
            OptionMenu.selections[this.selectedRow] = 0;
        }
        this.showHint(Strings.optionHints[this.selectedRow][OptionMenu.selections[this.selectedRow]]);
    }

    @Override
    public final void handleClick() {
        int panelY = this.top;
        int panelX = this.left + 15;
        panelY += 15;
        panelY += this.rowHeight;
        for (int i = 0; i < this.optionGrid.length; ++i) {
            int optionX = panelX + 70;
            for (int j = 0; j < this.optionGrid[i].length; ++j) {
                // Hit box is cellWidth by rowHeight, centred on the same point (optionX, panelY +
                // 6) where draw places the icon.
                if (Game.isTapped(optionX - this.cellWidth / 2, panelY + 6 - this.rowHeight / 2, this.cellWidth, this.rowHeight)) {
                    OptionMenu.selections[i] = j;
                    // Consumes the click so the base handler does not also act on it.
                    Game.pointerClicked = false;
                    this.showHint(Strings.optionHints[i][j]);
                    return;
                }
                optionX += this.cellWidth;
            }
            panelY += this.rowHeight;
        }
        // Reached only when no option icon was tapped, leaving button taps to the base class.
        super.handleClick();
    }

    public static void clearStatics() {
        OptionMenu.selections = null;
    }
}
