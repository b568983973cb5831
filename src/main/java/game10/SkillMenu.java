/*
 * Drives a centred panel with three rows of icons, each row holding one chosen index in the static
 * selection array, which outlasts any single instance until clears. setup sizes the panel and adds
 * a single back button. render and handleTouch walk the same row and column geometry, so the drawn
 * icons and tap boxes line up. Keys move between rows and along a row; a tap selects directly.
 * Command 6 sets closing, and the next update closes the menu.
 */
package game10;

public final class SkillMenu extends MenuScreen3 {

    /**
     * Frame indices into iconSheet for each row; row lengths 4, 4 and 2 bound the selection.
     */
    private int[][] skillIds;
    public static int[] selection;
    private int rowHeight;

    /**
     * Command 6 (the back button) enables autoMove and flushes Account; close happens on the next
     * update.
     */
    public final void onCommand(int cmd, int arg) {
        switch (cmd) {
            case 6:
                Player.autoMove = true;
                closing = true;
                Account.flush();
            default:
                return;
        }
    }

    public final void setup() {
        skillIds = new int[][]{
                {5, 7, 8, 6},
                {5, 1, 2, 6},
                {5, 6}
        };


        font = Fonts.defaultFont;
        // enter runs after the font is set and before the button list is built.
        enter();


        items = new ObjectList();

        MenuButton f = new MenuButton(Strings.backText, 6, this);
        items.add(f);

        defaultButton = f;

        // Width is the screen width clamped to 190–210. A 240 px screen gets 210 with 26 px
        // columns; a 176 px screen gets 190 with 20 px columns.
        panelWidth = GameCanvas.screenWidth;

        if (panelWidth > 210) panelWidth = 210;
        if (panelWidth < 190) panelWidth = 190;

        innerWidth = panelWidth;

        dividerWidth = 5;

        rowHeight = 28;
        columnWidth = 26;

        if (panelWidth < 210) columnWidth = 20;

        panelHeight = 160;

        panelX = GameCanvas.halfWidth - panelWidth / 2;
        // Centred, then lifted 5 px.
        panelY = GameCanvas.halfHeight - panelHeight / 2 - 5;

        if (GameState2.compact) titleHeight = 28;

        setTab(-2, false);
    }

    public final void render(Painter painter) {
        GameState2.prepare(painter);

        int y = this.panelY;
        int x = this.panelX;
        x += 15;

        drawPanel(painter, GameCanvas.halfWidth - dividerWidth / 2, y, dividerWidth, panelHeight, 0);

        painter.setClip(GameCanvas.halfWidth - dividerWidth / 2, 0, dividerWidth, GameCanvas.screenHeight);

        y += 12;

        painter.setColor(0xFFF3B74E);
        painter.fillRoundRect(panelX + 10, y, panelWidth - 20, 16, 4, 4);

        y += 3;
        Assets.drawString(painter, Strings.title, panelX + panelWidth / 2, y, 2, 6, 5);

        y += rowHeight;

        // highlight behind the active group row
        if (GameState2.isTouchActive()) {
            // The bar moves down one rowHeight per activeGroup and is widened by titleHeight on
            // each side.
            int rowTop = y - rowHeight / 4 - 1;
            int barWidth = panelWidth - 36;
            painter.setColor(0xFFFFF666);
            painter.fillRect(x + 3 - titleHeight, rowTop + activeGroup * rowHeight, barWidth + (titleHeight << 1), rowHeight);
        }


        for (int i = 0; i < skillIds.length; i++) {
            int j = x + 70;
            Fonts.labelRenderer.drawText(painter, Strings.groupLabels[i], j - 14, y, 1);
            for (int k = 0; k < skillIds[i].length; k++) {
                if (k == selection[i]) painter.drawImage(Assets.selectMarker, j, y + 6, 3);
                // The sheet is loaded on first use; the cell that triggers the load is skipped on
                // that frame, and later cells draw normally.
                if (iconSheet == null) iconSheet = new SpriteSheet(Image.load("/interface/automphp.png"), 20, 20);
                else iconSheet.drawFrame(skillIds[i][k], j, y + 6, 0, 3, painter);
                j += columnWidth;
            }
            y += rowHeight;
        }


        drawTitle(painter);
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                MenuButton f = (MenuButton) items.get(i);
                f.drawAt(painter, f.x, f.y);
            }
        }
    }

    /**
     * Once closing is set, update closes the menu without further input handling.
     */
    public final void update() {
        refreshLayout();

        if (closing) {
            close();
            return;
        }

        updateState();

        if (GameState2.isTouchActive()) {
            handleKeys();
        }

        handleTouch();
    }

    /**
     * Keys 1 and 3 move between rows 0–2, keys 0 and 2 move along the active row, and key 5
     * activates the focused button.
     */
    public final void handleKeys() {
        if (GameState2.isPressed(1)) {
            if (activeGroup > 0) activeGroup--;
            GameState2.consume(1);
        } else if (GameState2.isPressed(3)) {
            if (activeGroup < 2) activeGroup++;
            GameState2.consume(3);
        } else if (GameState2.isPressed(0)) {
            {
                changeSelection(-1);
                GameState2.consume(0);
            }
        } else if (GameState2.isPressed(2))

        {
            {
                changeSelection(1);
                GameState2.consume(2);
            }
        } else if (GameState2.pressed[5])

        {
            GameState2.releaseKey(5);
            if (items != null && focusIndex < items.size()) ((MenuButton) items.get(focusIndex)).activate();
        }
    }


    /**
     * Clamps to the row; for example, row 2 with selection 1 and +1 gives 2, clamped back to 1.
     */
    private void changeSelection(int amount) {
        selection[activeGroup] += amount;
        if (selection[activeGroup] > skillIds[activeGroup].length - 1) selection[activeGroup] = skillIds[activeGroup].length - 1;
        if (selection[activeGroup] < 0) selection[activeGroup] = 0;
        select(Strings.commandNames[activeGroup][selection[activeGroup]]);
    }

    public final void handleTouch() {
        int y = this.panelY;
        int x = this.panelX;
        x += 15;
        y += 15;

        // Starts at panelY + 15 + rowHeight, the same first-row y as render.
        y += rowHeight;

        for (int i = 0; i < skillIds.length; i++) {
            int p = x + 70;
            for (int j = 0; j < skillIds[i].length; j++) {
                // Each hit box is columnWidth wide and rowHeight tall, centred on the icon. A hit
                // clears touchHandled and returns before the superclass sees the touch.
                if (GameState2.isTapped(p - columnWidth / 2, y + 6 - rowHeight / 2, columnWidth, rowHeight)) {
                    selection[i] = j;
                    GameState2.touchHandled = false;
                    select(Strings.commandNames[i][j]);
                    return;
                }
                p += columnWidth;
            }
            y += rowHeight;
        }

        super.handleTouch();
    }

    /**
     * Drops the shared selection, so cinitclone must run again before the menu is used.
     */
    public static void clears() {
        selection = null;
    }

    static {
        Static.regClass(29);
        cinitclone();
    }

    public static void cinitclone() {
        // Every row starts at its first entry.
        selection=new int[3]    ;
    }
}
