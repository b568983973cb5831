/*
 * Settings dialog with three rows of icon options, where the choice for each row lives in the
 * static selected array and outlives the dialog until clears. initialize computes the panel size
 * and placement and adds a close button; render and handleClick walk the same grid geometry, so
 * both must change together. On keypad devices handleInput moves between rows and steps through
 * the options, while taps pick an option directly; each change shows the matching text from
 * Strings.optionDescriptions. Pressing close marks the settings as changed, starts closing and
 * unloads resources.
 */
package unnamed;

public final class SelectionMenu extends ListDialog
{
    // icon ids of the options in each row; parallel to Strings.optionDescriptions
    private int[][] slotIds;
    
    // selected option index for each row
    public static int[] selected;
    
    /**
     * Vertical distance between rows, used by render, handleClick and the highlight bar.
     */
    private int rowHeight;
    
    static {
        Static.regClass(29);
        cinitclone();
    }
    
    public static void cinitclone() {
        // All three rows start at option 0; clears sets this to null, so cinitclone must run
        // before the dialog is used again.
        SelectionMenu.selected = new int[3];
    }
    
    public final void handleEvent(final int action, final int param) {
        switch (action) {
            // Action 6 comes from the close button added in initialize.
            case 6:
                GameState.settingsChanged = true;
                closing = true;
                ResourceLoader.unload();
                break;
            default:
                break;
        }
    }
    
    public final void initialize() {
        // The rows hold 4, 4 and 2 options; changeSelection bounds each choice by its row's
        // length.
        this.slotIds = new int[][] { { 5, 7, 8, 6 }, { 5, 1, 2, 6 }, { 5, 6 } };
        font = Fonts.dialogFont;
        this.refreshLayout();
        widgets = new ObjectList();
        final Button closeButton = new Button(Strings.closeLabel, 6, this);
        widgets.add(closeButton);
        firstButton = closeButton;
        panelWidth = GameCanvas.screenWidth;
        // The panel is clamped to 190 to 210 pixels: a 176-pixel screen gives 190 and a 240-pixel
        // one gives 210.
        if (panelWidth > 210) {
            panelWidth = 210;
        }
        if (panelWidth < 190) {
            panelWidth = 190;
        }
        contentWidth = panelWidth;
        padding = 5;
        this.rowHeight = 28;
        columnWidth = 26;
        // Only a full 210-pixel panel gets 26-pixel columns; narrower panels use 20, so four
        // options still fit.
        if (panelWidth < 210) {
            columnWidth = 20;
        }
        super.panelHeight = 160;
        panelX = GameCanvas.halfWidth - panelWidth / 2;
        // The panel is centred, then raised 5 pixels.
        panelY = GameCanvas.halfHeight - super.panelHeight / 2 - 5;
        if (Game.useWideHighlight) {
            // On wide-highlight devices the bar extends 28 pixels past each side of the rows.
            offsetX = 28;
        }
        this.setFocus(-2, false);
    }
    
    public final void render(final ScreenGraphics c) {
        Game.drawBackground(c);
        int top = panelY;
        final int left = panelX + 15;
        drawFrame(c, GameCanvas.halfWidth - padding / 2, top, padding, super.panelHeight, 0);
        c.drawRect(GameCanvas.halfWidth - padding / 2, 0, padding, GameCanvas.screenHeight);
        top += 12;
        c.setColor(-805042);
        c.fillRoundRect(panelX + 10, top, panelWidth - 20, 16, 4, 4);
        top += 3;
        BaseHandler.drawOutlinedText(c, Strings.selectionTitle, panelX + panelWidth / 2, top, 2, 6, 5);
        // The first row is one rowHeight below the title bar.
        int rowY = top + this.rowHeight;
        if (Game.hasKeypad()) {
            // highlight bar behind the focused row
            final int highlightY = rowY - this.rowHeight / 4 - 1;
            final int highlightWidth = panelWidth - 36;
            c.setColor(-2458);
            c.fillRect(left + 3 - offsetX, highlightY + position * this.rowHeight, highlightWidth + (offsetX << 1), this.rowHeight);
        }
        for (int i = 0; i < this.slotIds.length; ++i) {
            // Options start 70 pixels right of left, one columnWidth apart, with the row title
            // drawn 14 pixels before the first column.
            int colX = left + 70;
            Fonts.rowFont.drawString(c, Strings.rowTitles[i], colX - 14, rowY, 1);
            for (int j = 0; j < this.slotIds[i].length; ++j) {
                if (j == SelectionMenu.selected[i]) {
                    c.drawImage(BaseHandler.selectionMarker, colX, rowY + 6, 3);
                }
                if (ListDialog.optionIcons == null) {
                    // The icon strip is loaded on first use, and nothing is drawn in that pass, so
                    // the icons show up from the next frame.
                    ListDialog.optionIcons = new ImageStrip(GameImage.load("/interface/automphp.png"), 20, 20);
                }
                else {
                    ListDialog.optionIcons.drawFrame(this.slotIds[i][j], colX, rowY + 6, 0, 3, c);
                }
                colX += columnWidth;
            }
            rowY += this.rowHeight;
        }
        drawExtra(c);
        if (widgets != null) {
            for (int k = 0; k < widgets.size(); ++k) {
                final Button button = (Button)widgets.elementAt(k);
                button.paint(c, button.x, button.y);
            }
        }
    }
    
    public final void update() {
        updateExtra();
        // While closing, only handleKeys runs and the dialog takes no other input.
        if (closing) {
            this.handleKeys();
            return;
        }
        this.updateDialog();
        if (Game.hasKeypad()) {
            this.handleInput();
        }
        this.handleClick();
    }
    
    public final void handleInput() {
        // Keys 1 and 3 move between the three rows (position 0 to 2); keys 0 and 2 step the
        // current row's choice.
        if (Game.isKeyPressed(1)) {
            if (position > 0) {
                --position;
            }
            Game.clearKey(1);
        }
        else if (Game.isKeyPressed(3)) {
            if (position < 2) {
                ++position;
            }
            Game.clearKey(3);
        }
        else if (Game.isKeyPressed(0)) {
            this.changeSelection(-1);
            Game.clearKey(0);
        }
        else if (Game.isKeyPressed(2)) {
            this.changeSelection(1);
            Game.clearKey(2);
        }
        else if (Game.keyHeld[5]) {
            Game.releaseKey(5);
            // Key 5 presses the widget at selectedItem, and releaseKey makes it fire only once per
            // hold.
            if (widgets != null && selectedItem < widgets.size()) {
                ((Button)widgets.elementAt(selectedItem)).press();
            }
        }
    }
    
    private void changeSelection(final int delta) {
        SelectionMenu.selected[position] += delta;
        // The choice is bounded to its row: in the two-option row, stepping right from 1 gives 2,
        // which is set back to 1.
        if (SelectionMenu.selected[position] > this.slotIds[position].length - 1) {
            SelectionMenu.selected[position] = this.slotIds[position].length - 1;
        }
        if (SelectionMenu.selected[position] < 0) {
            SelectionMenu.selected[position] = 0;
        }
        this.setMoveState(Strings.optionDescriptions[position][SelectionMenu.selected[position]]);
    }
    
    public final void handleClick() {
        int top = panelY;
        final int left = panelX + 15;
        // 15 equals the 12 + 3 that render adds before the title, so the hit boxes line up with
        // the drawn icons.
        top += 15;
        int rowY = top + this.rowHeight;
        for (int i = 0; i < this.slotIds.length; ++i) {
            int colX = left + 70;
            for (int j = 0; j < this.slotIds[i].length; ++j) {
                // Each hit box is one column wide and one row tall, centred on the icon at rowY +
                // 6.
                if (Game.wasTappedIn(colX - columnWidth / 2, rowY + 6 - this.rowHeight / 2, columnWidth, this.rowHeight)) {
                    SelectionMenu.selected[i] = j;
                    // The press is consumed so super.handleClick does not act on the same tap.
                    Game.pointerPressed = false;
                    this.setMoveState(Strings.optionDescriptions[i][j]);
                    return;
                }
                colX += columnWidth;
            }
            rowY += this.rowHeight;
        }
        super.handleClick();
    }
    
    public static void clears() {
        SelectionMenu.selected = null;
    }
}
