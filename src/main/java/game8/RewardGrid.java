package game8;

/**
 * Grid reward screen (PacketHandler.handleSkillTree): the server's entries (FloatingLabel2: text,
 * item kind/id, value, state) in a 3x3 grid when there are 9 of them (gridMode 1), else in rows,
 * and the reward items (Zone.zoneItems) along the bottom. Claim (1, the left soft key) sends the chosen cell as
 * the Zone screens' choice (the lucky wheel's sendChoice); the server answers with the entries again (op 2).
 * Back (-1) returns to the parent.
 */
public final class RewardGrid extends Zone {

    private static final int CELL = 40;
    private int left;
    private int top;

    public RewardGrid() {
        width = 3 * CELL + 20;
        height = 3 * CELL + 70;
        if (height > GameCanvas.canvasHeight) {
            height = GameCanvas.canvasHeight;
        }
        left = GameCanvas.centerX - width / 2;
        top = GameCanvas.centerY - height / 2;
        closeButton = new Button(Strings.backLabel, -1, this);
        leftCommand = Widget.placeButton(new Button(Strings.getLabel, 1, this), 0);
        if (GameState.compact) {
            closeButton.setPlacement(left + width - 13, top + 13, ActionBar.closeIcon, "");
        } else {
            rightCommand = Widget.placeButton(closeButton, 1);
        }
    }

    public final void setEntries(Object[] newEntries) {
        super.setEntries(newEntries);
        cursor = 0;
    }

    public final void onCommand(int id, int param) {
        if (id == 1 && cursor >= 0 && cursor < count()) {
            Network.getInstance().sendChoice((byte) cursor);
        }
    }

    private int count() {
        return entries == null ? 0 : entries.length;
    }

    public final void handleInput() {
        int n = count();
        if (n > 0) {
            int step = gridMode == 1 ? 3 : 1;
            if (gridMode == 1 && GameState.isKeyDown(0)) {
                GameState.clearKey(0);
                cursor = Widget.clamp(cursor - 1, n - 1, true);
            } else if (gridMode == 1 && GameState.isKeyDown(2)) {
                GameState.clearKey(2);
                cursor = Widget.clamp(cursor + 1, n - 1, true);
            } else if (GameState.isKeyDown(1)) {
                GameState.clearKey(1);
                cursor = Widget.clamp(cursor - step, n - 1, true);
            } else if (GameState.isKeyDown(3)) {
                GameState.clearKey(3);
                cursor = Widget.clamp(cursor + step, n - 1, true);
            }
        }
        if (GameState.keys[GameState.KEY_SOFT_RIGHT] || GameState.keys[14]) {
            GameState.clearKey(GameState.KEY_SOFT_RIGHT);
            GameState.clearKey(14);
            closeButton.activate();
        }
        super.handleInput();
    }

    public final void handleTouch() {
        if (closeButton != null && GameState.compact) {
            closeButton.updateInput();
        }
        for (int i = 0; i < count(); i++) {
            if (GameState.wasClicked(cellX(i), cellY(i), cellW(), CELL)) {
                GameState.pendingClick = false;
                cursor = i;
            }
        }
        super.handleTouch();
    }

    private int cellX(int i) {
        return gridMode == 1 ? left + 10 + (i % 3) * CELL : left + 10;
    }

    private int cellY(int i) {
        return gridMode == 1 ? top + 25 + (i / 3) * CELL : top + 25 + (i - scroll) * CELL;
    }

    private int cellW() {
        return gridMode == 1 ? CELL : width - 20;
    }

    public final void paint(GfxContext g) {
        if (parentScreen != null) {
            parentScreen.paint(g);
        }
        GameState.drawBackdrop(g);
        Widget.drawFrame(g, left, top, width, height, 0);
        int n = count();
        int bottom = top + height - 45;
        for (int i = 0; i < n; i++) {
            FloatingLabel2 e = (FloatingLabel2) entries[i];
            int x = cellX(i);
            int y = cellY(i);
            if (y < top + 20 || y + CELL > bottom) {
                continue;
            }
            Widget.drawPanel(g, x + 1, y + 1, cellW() - 2, CELL - 2, (byte) (i == cursor ? 2 : (e.color != 0 ? 0 : 1)), 1);
            if (gridMode == 1) {
                Widget.drawText(g, String.valueOf(e.value), x + CELL / 2, y + CELL / 2 - 6, 2, (byte) 0);
            } else {
                Widget.drawText(g, e.text, x + 5, y + 4, 0, (byte) 0);
                Widget.drawText(g, String.valueOf(e.value), x + cellW() - 5, y + 4, 1, (byte) 0);
            }
        }
        if (gridMode == 1 && cursor >= 0 && cursor < n) {
            Widget.drawText(g, ((FloatingLabel2) entries[cursor]).text, GameCanvas.centerX, top + 6, 2, (byte) 0);
        }
        if (Zone.zoneItems != null) {
            for (int i = 0; i < Zone.zoneItems.size(); i++) {
                ((MainItem) Zone.zoneItems.get(i)).draw(g, left + 22 + i * 28, bottom + 20, 24);
            }
        }
        if (GameState.compact) {
            closeButton.draw(g, closeButton.posX, closeButton.posY);
        }
        super.paint(g);
    }
}
