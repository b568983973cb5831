/*
 * Runs an options panel with a music slider, a sound effects slider, a two-way mode choice and a
 * back button. The three settings are static, so they outlive any one panel; volumes move in steps
 * of 10 between 0 and 90. Each update runs the base step, then either closes the panel or takes
 * pointer, key and slider input. render draws the rows at the same offsets that updateSliders uses
 * for hit testing, so the two must change together.
 */
package game6;

public final class OptionsScreen extends BaseScreen3 {

    public static int sfxVolume;
    public static int musicVolume;
    public static int selectedMode;

    static {
        Static.regClass(96);
        cinitclone();
    }

    public static void cinitclone() {
        // Both volumes start at 30, while clears() sets them to 0.
        sfxVolume = 30;
        musicVolume = 30;
        selectedMode = 0;
    }

    public void onButtonClick(int id, int index) {
        switch (id) {
            case 4: // back
                // Back re-enables player movement, drops both monster references on the shared
                // game data and triggers a refresh. Setting closing makes the next update call
                // closePanel.
                Player.canMove = true;
                closing = true;
                GameScreen.gameData.primaryMonster = null;
                GameScreen.gameData.secondaryMonster = null;
                Refresh.refresh();
                break;
        }
    }

    public void init() {
        font = Fonts.detailFont;
        setupBase();

        buttons = new ObjectList();
        ActionButton btn = new ActionButton(Strings.backLabel, 4, this);
        buttons.add(btn);
        defaultButton = btn;

        panelWidth = 160;
        contentWidth = panelWidth;
        barWidth = 5;
        rowHeight = 28;
        panelHeight = 160;
        // The 160-pixel square panel is centred, then lifted 5 pixels above the screen's middle.
        panelX = GameCanvas.halfWidth - panelWidth / 2;
        panelY = GameCanvas.halfHeight - panelHeight / 2 - 5;
        selectRow(-2, false);
    }

    public void render(PaintContext g) {
        Game.beginDraw(g);
        int y = panelY;
        int x = panelX + 30;

        drawPanel(g, GameCanvas.halfWidth - barWidth / 2, y, barWidth, panelHeight, 0);
        // The clip set here covers a strip barWidth wide running the full screen height; it
        // widens to the panel while the window opens.
        g.setClip(GameCanvas.halfWidth - barWidth / 2, 0, barWidth, GameCanvas.screenHeight);
        y += 12;

        // draw section header
        g.setColor(-805042);
        g.fillRoundRect(panelX + 10, y, panelWidth - 20, 16, 4, 4);
        y += 3;
        BaseScreen.drawText(g, Strings.sectionLabel, panelX + panelWidth / 2, y, 2, 6, 5);
        y += rowHeight;

        if (Game.isTouchEnabled()) {
            // selectedColumn picks the row, so the highlight moves down one rowHeight per step: 0
            // for music, 1 for sound effects, 2 for mode.
            int selectionY = y - rowHeight / 4 - 1;
            int width = rowHeight + 100;
            // highlight the selected row
            g.setColor(-2458);
            g.fillRect(x - rowHeight / 2 + highlightInset / 2, selectionY + selectedColumn * rowHeight, width - highlightInset / 2, rowHeight);
        }

        g.drawRegion(ClientState.barImage, 0, 0, 10, 10, 0, x + 4, y + 6, 3);
        // Drawn unscaled against a maximum of 100, so the stored maximum of 90 draws as 90 of 100.
        ClientState.drawBar(g, (byte) 1, musicVolume, 100, x + 10, y, 0, 12, 90, 1, false, 0, false, 0);
        y += rowHeight;

        g.drawRegion(ClientState.barImage, 0, 10, 10, 10, 0, x + 4, y + 6, 3);
        ClientState.drawBar(g, (byte) 2, sfxVolume, 100, x + 10, y, 0, 12, 90, 1, false, 0, false, 0);
        y += rowHeight;

        // draw mode section
        Fonts.TextRenderer.draw(g, Strings.modeLabel, x, y, 0);
        // The marker sits 30 pixels right of x + 55 for each mode step, so it lies over the arrow
        // frame drawn at x + 55 for mode 0 or at x + 85 for mode 1.
        g.drawImage(BaseScreen.arrowIcon, x + 55 + 30 * selectedMode, y + 6, 3);

        // The shared arrow sprite is built on the first render and drawn from the next call on.
        if (BaseScreen3.arrowSprite == null) {
            BaseScreen3.arrowSprite = new SpriteFrames(Resources2.loadImage("/interface/automphp.png"), 20, 20);
        } else {
            BaseScreen3.arrowSprite.drawFrame(0, x + 55, y + 6, 0, 3, g);
            BaseScreen3.arrowSprite.drawFrame(1, x + 85, y + 6, 0, 3, g);
        }

        drawChildren(g);

        if (buttons != null) {
            for (int i = 0; i < buttons.size(); i++) {
                ActionButton btn = (ActionButton) buttons.get(i);
                btn.render(g, btn.posX, btn.posY);
            }
        }
    }

    public void update() {
        updateBase();
        if (closing) {
            closePanel();
            return;
        }

        handlePointer();
        // Key handling runs only when Game.isTouchEnabled returns true. Pointer and slider
        // handling run either way.
        if (Game.isTouchEnabled()) {
            handleInput();
        }

        updateSliders();
    }

    public void handleInput() {
        // The else-if chain handles only one key per call. Keys 1 and 3 move the row within 0 to
        // 2, keys 0 and 2 change its value, and key 5 activates the button at selectedIndex.
        if (Game.isKeyPressed(1)) {
            if (selectedColumn > 0) {
                selectedColumn--;
            }
            Game.consumeKey(1);
        } else if (Game.isKeyPressed(3)) {
            if (selectedColumn < 2) {
                selectedColumn++;
            }
            Game.consumeKey(3);
        } else if (Game.isKeyPressed(0)) {
            adjustValue(-1);
            Game.consumeKey(0);
        } else if (Game.isKeyPressed(2)) {
            adjustValue(1);
            Game.consumeKey(2);
        } else if (Game.keys[5]) {
            Game.releaseKey(5);
            if (buttons != null && selectedIndex < buttons.size()) {
                ((ActionButton) buttons.get(selectedIndex)).activate();
            }
        }

        refreshLayout();
    }

    private void adjustValue(int delta) {
        if (selectedColumn == 0) {
            // music volume
            musicVolume += delta * 10;
            // Each step is 10, clamped to 0..90, so 90 plus one step stays 90.
            if (musicVolume > 90) {
                musicVolume = 90;
            }
            if (musicVolume < 0) {
                musicVolume = 0;
            }
            setStatusText(Strings.optionLabels[0] + musicVolume + "%");
        } else if (selectedColumn == 1) {
            // sfx volume
            sfxVolume += delta * 10;
            if (sfxVolume > 90) {
                sfxVolume = 90;
            }
            if (sfxVolume < 0) {
                sfxVolume = 0;
            }
            setStatusText(Strings.optionLabels[1] + sfxVolume + "%");
        } else if (selectedColumn == 2) {
            // mode
            selectedMode++;
            // The mode toggles between 0 and 1 whatever the sign of delta.
            if (selectedMode > 1) {
                selectedMode = 0;
            }
            setStatusText(Strings.optionLabels[2 + selectedMode]);
        }
    }

    public void updateSliders() {
        int y = panelY;
        int x = panelX + 30;
        // With rowHeight 28 this is panelY + 36, a quarter row above the music row that render
        // draws at panelY + 43.
        int baseY = y + (15 + rowHeight - rowHeight / 4);

        if (Game.isInArea(x + 10, baseY, 90, rowHeight)) {
            // music slider
            if (Game.touchStarted || Game.touchHeld) {
                // The pointer's offset into the bar gets 5 added, is divided into 9-pixel steps
                // and is scaled by 10. For example, 50 pixels in gives (50 + 5) / 9 = 6, so 60.
                int value = (Game.pointerX - (x + 10) + 5) / 9 * 10;
                musicVolume = BaseScreen.toSliderValue(value, 90, false);
                setStatusText(Strings.optionLabels[0] + musicVolume + "%");
            }
        } else if (Game.isInArea(x + 10, baseY + rowHeight, 90, rowHeight)) {
            // sfx slider
            if (Game.touchStarted || Game.touchHeld) {
                int value = (Game.pointerX - (x + 10) + 5) / 9 * 10;
                sfxVolume = BaseScreen.toSliderValue(value, 90, false);
                setStatusText(Strings.optionLabels[1] + sfxVolume + "%");
            }
        } else if (Game.isPointerIn(x + 55 - 15, baseY + (rowHeight << 1), 60, rowHeight)) {
            // mode
            if (Game.tapped) {
                // The mode area spans 60 pixels from x + 40. A tap left of x + 70 picks mode 0 and
                // any other tap picks mode 1; the tap is then cleared so it is handled once.
                if (Game.pointerX < x + 55 + 15) {
                    selectedMode = 0;
                } else {
                    selectedMode = 1;
                }
                Game.tapped = false;
                setStatusText(Strings.optionLabels[2 + selectedMode]);
            }
        }

        super.updateSliders();
    }

    public static void clears() {
        sfxVolume = 0;
        musicVolume = 0;
        selectedMode = 0;
    }
}
