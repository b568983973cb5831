/*
 * A small options dialog lets the player pick a mode, switch listed skills on or off and flip one
 * extra flag. When the OK button fires command 9, the choices are written into GameState. init
 * builds the static items table from GameState.skillList, then sizes and centres the box. update
 * runs each frame and sends key input through handleKeys and changeSelection, and pointer input
 * through handleTouch. Keys move focusIndex over four rows: 0 mode, 1 skill grid, 2 flag, 3 OK
 * button. draw and handleTouch both lay the skill grid out three to a row, so their arithmetic has
 * to stay in step.
 */
package unnamed;

public final class OptionsMenu extends BaseScreen2 {

    private int rowHeight;
    /**
     * Index into Strings.modeNames. Keys clamp it at both ends, while a tap wraps it back to 0.
     * init does not reset it, so it keeps its value between openings. handleCommand maps 0, 1 and
     * any other value to idleState 1, 2 and -1.
     */
    private int optionIndex = 0;
    /**
     * Working copy of GameState.optionFlag, holding 0 or 1. It is loaded in init and written back
     * only by handleCommand.
     */
    private int optionFlag = 0;
    // each entry holds a skill id and its enabled flag (1 = on, 0 = off)
    public static short[][] items;
    private int labelWidth;
    private int valueWidth;
    /**
     * Position in items of the skill under the cursor. init resets it to 0 and changeSelection
     * clamps it to items.length - 1.
     */
    private int selectedItem = 0;

    private Button confirmButton;

    static {
        Static.regClass(10);
        cinitclone();
    }

    /**
     * Only command 9, the code given to the OK button in init, is acted on. Mode 0 turns
     * targetMode 2 into 1, mode 1 turns 1 into 2, and any later mode sets both idleState and
     * targetMode to -1. autoMode becomes 1 if at least one skill is enabled and 0 if all are off;
     * with items null it keeps its old value. pendingClose makes the next update close the screen.
     */
    public final void handleCommand(int param1, int var2) {
        switch (param1) {
            case 9:
                pendingClose = true;
                if (this.optionIndex == 0) {
                    GameState.idleState = 1;
                    if (GameState.targetMode == 2) {
                        GameState.targetMode = 1;
                    }
                } else if (this.optionIndex == 1) {
                    GameState.idleState = 2;
                    if (GameState.targetMode == 1) {
                        GameState.targetMode = 2;
                    }
                } else {
                    GameState.idleState = -1;
                    GameState.targetMode = -1;
                }

                if (items != null) {
                    GameState.autoMode = 0;

                    for(int var3 = 0; var3 < items.length; ++var3) {
                        if (items[var3][1] == 1) {
                            GameState.autoMode = 1;
                        }
                    }
                }

                GameState.optionFlag = (byte)this.optionFlag;
                Shop.refresh();
            default:
        }
    }

    /**
     * Must run before draw, update or the input handlers, since it creates the OK button and sets
     * the sizes and position they all read. Width is the screen width capped at 180; height starts
     * at 160.
     */
    public final void init() {
        super.font = Fonts.smallFont;
        setupScreen();

        super.widgets = new ObjectList();
        this.confirmButton = new Button(Strings.ok, 9,  this);
        super.widgets.add(this.confirmButton);
        this.menuWidth = GameCanvas.screenWidth;
        if (this.menuWidth > 180) {
            this.menuWidth = 180;
        }

        super.baseWidth = this.menuWidth;
        super.borderWidth = 5;
        this.rowHeight = 28;
        super.cellSize = 24;
        this.menuHeight = 160;
        int var3 = 0;
        // The scratch buffer holds one id per skill, so every qualifying skill fits.
        short[] var1 = new short[GameState.skillList.size()];

        for(int var2 = 0; var2 < GameState.skillList.size(); ++var2) {
            Skill var4;
            // Only skills with a non-negative level and type 2 are taken; var3 counts them and is
            // also the number of filled slots in var1.
            if ((var4 = (Skill)GameState.skillList.get(var2)).level >= 0 && var4.type == 2) {
                var1[var3] = var4.id;
                ++var3;
            }
        }

        // With no qualifying skill, items is set to null, so no list from an earlier opening stays;
        // every new entry starts enabled.
        if (var3 == 0) {
            this.items = null;
        } else {
            this.items = new short[var3][];

            for(int var2 = 0; var2 < this.items.length; ++var2) {
                this.items[var2] = new short[2];
                this.items[var2][0] = var1[var2];
                this.items[var2][1] = 1;
            }
        }

        // More than three skills need a second grid row, so the box grows by one rowHeight (28);
        // for example, 5 skills give a height of 188.
        if (var3 > 3) {
            this.menuHeight += this.rowHeight;
        }

        // Centres the box. On a 240-wide screen menuWidth is capped at 180, and if halfWidth is
        // 120 then menuX is 30. The box sits 5 px above the vertical centre.
        super.menuX = GameCanvas.halfWidth - this.menuWidth / 2;
        this.menuY = GameCanvas.halfHeight - this.menuHeight / 2 - 5;
        this.selectedItem = 0;
        this.optionFlag = GameState.optionFlag;
        // Pixel widths of the two labels, so the mode value and the skill grid start just right of
        // their labels.
        this.labelWidth = super.font.stringWidth(Strings.modeLabel);
        this.valueWidth = super.font.stringWidth(Strings.skillsLabel);
        super.setSelection(-2, false);
    }

    /**
     * Rows run downward from menuY: title bar, mode row, skill grid, then checkbox row. var6 is
     * the number of extra grid rows, (n-1)/3; for example, 5 skills give 1, so the grid takes two
     * rows and everything below moves down one rowHeight.
     */
    public final void draw(ScreenGraphics var1) {
        Game.resetClip(var1);
        int var2 = 0 + this.menuY;
        int var5 = 15 + this.menuX;
        drawBackground(var1, GameCanvas.halfWidth - super.borderWidth / 2, var2, super.borderWidth, this.menuHeight, 0);
        var1.setClip(GameCanvas.halfWidth - super.borderWidth / 2, 0, super.borderWidth, GameCanvas.screenHeight);
        var2 += 12;
        var1.setColor(-805042);
        var1.fillRoundRect(10 + this.menuX, var2, this.menuWidth - 20, 16, 4, 4);
        var2 += 3;
        BaseHandler.drawShadowText(var1, Strings.optionsTitle, this.menuX + this.menuWidth / 2, var2, 2, 6, 5);
        int var3 = 0;
        int var6;
        if (this.items == null) {
            var6 = 0;
        } else {
            var6 = (this.items.length - 1) / 3;
        }

        int var4 = var2 + this.rowHeight;
        int var7;
        // Key focus shows as a filled box behind the focused row. The grid's box is as tall as the
        // whole grid, and the row after it is pushed down by var6 rows to match. Focus 3 is the OK
        // button, which shows focus through its own flag instead.
        if (Game.hasKeys() && focusIndex < 3) {
            var7 = this.rowHeight;
            var2 = var4 - this.rowHeight / 4 - 1 + focusIndex * this.rowHeight;
            if (focusIndex == 1) {
                var7 = this.rowHeight * (var6 + 1);
            }

            if (focusIndex == 2) {
                var2 = var4 - this.rowHeight / 4 - 1 + (focusIndex + var6) * this.rowHeight;
            }

            drawBox(var1, this.menuX, var2, this.menuWidth, var7);
        }

        Fonts.headerFont.drawString(var1, Strings.modeLabel, var5, var4, 0);
        BaseHandler.drawColorText(var1, (new StringBuffer()).append(" ").append(Strings.modeNames[this.optionIndex]).toString(), var5 + this.labelWidth, var4, 0, (byte)0, (byte)7);
        var4 += this.rowHeight;
        Fonts.headerFont.drawString(var1, Strings.skillsLabel, var5, var4, 0);
        int var13;
        if (this.items != null) {
            for(int var10 = 0; var10 < this.items.length; ++var10) {
                Item var8 = Skill.findById(this.items[var10][0]);
                // Icons sit in three columns 32 px apart (cellSize 24 plus 8). For example, item 4
                // lands in column 1 of the second row, one rowHeight below item 0.
                var7 = var5 + this.valueWidth + super.cellSize / 2 + (super.cellSize + 8) * (var10 % 3);
                var13 = var4 + super.cellSize / 4 + var10 / 3 * this.rowHeight;
                // The selected icon gets a white and then a black outline, but only while the grid
                // row has focus.
                if (focusIndex == 1 && this.selectedItem == var10) {
                    var1.setColor(-1);
                    var1.drawRect(var7 - this.rowHeight / 2 - 1, var13 - this.rowHeight / 2 - 1, this.rowHeight + 1, this.rowHeight);
                    var1.setColor(0);
                    var1.drawRect(var7 - this.rowHeight / 2, var13 - this.rowHeight / 2, this.rowHeight - 2 + 1, this.rowHeight - 2);
                }

                Skill.drawIconById(var1, var7, var13, var8.iconId, var8.iconFrame);
                // A disabled skill keeps its icon, with an overlay sprite drawn on top.
                if (this.items[var10][1] == 0) {
                    BaseHandler.disabledSprite.drawFrame(0, var7, var13, 0, 3, var1);
                }
            }
        } else {
            Fonts.bodyFont.drawString(var1, (new StringBuffer()).append(" ").append(Strings.noSkills).toString(), var5 + this.valueWidth, var4, 0);
        }

        // Jumps past the whole grid, however many rows it took, to place the checkbox row.
        var4 += this.rowHeight * (var6 + 1);
        var1.drawImage(BaseHandler.checkboxImage, var5 + 5, var4 + 5, 3);
        if (this.optionFlag == 1) {
            BaseHandler.checkSprite.drawFrame(2, var5 + 5, var4 + 5, 0, 3, var1);
        }

        Fonts.headerFont.drawString(var1, Strings.toggleLabel, var5 + 15, var4, 0);

        drawSoftKeys(var1);
        if (super.widgets != null) {
            for(var13 = 0; var13 < super.widgets.size(); ++var13) {
                Button var11;
                (var11 = (Button)super.widgets.get(var13)).render(var1, var11.posX, var11.posY);
            }
        }
    }

    /**
     * Fills the rectangle with super.inset pixels trimmed from each side, so the width shrinks by
     * twice the inset.
     */
    public final void drawBox(ScreenGraphics var1, int var2, int var3, int var4, int var5) {
        var1.setColor(-2458);
        var1.fillRect(var2 + super.inset, var3, var4 - (super.inset << 1), var5);
    }

    /**
     * Once pendingClose is set, the screen closes on the next tick and no more input is read. The
     * OK button's focus flag is only driven while keys are in use, and it is on only when
     * focusIndex is 3.
     */
    public final void update() {
        tick();
        if (super.pendingClose) {
            super.close();
        } else {
            pollInput();
            if (Game.hasKeys()) {
                this.handleKeys();
            }

            this.handleTouch();
            if (Game.hasKeys()) {
                if (focusIndex == 3) {
                    this.confirmButton.focused = true;
                } else {
                    this.confirmButton.focused = false;
                }
            }

        }
    }

    /**
     * The else-if chain handles at most one key per call. Up and down move focusIndex within 0..3,
     * and left and right call changeSelection with -1 or +1. Key 5 toggles the selected skill on
     * focus 1 or presses the selected widget on focus 3. It is read from keyStates and released,
     * unlike the others, which are consumed.
     */
    public final void handleKeys() {
        if (Game.isKeyPressed(1)) {
            if (focusIndex > 0) {
                --focusIndex;
            }

            Game.consumeKey(1);
        } else if (Game.isKeyPressed(3)) {
            if (focusIndex < 3) {
                ++focusIndex;
            }

            Game.consumeKey(3);
        } else if (Game.isKeyPressed(0)) {
            this.changeSelection(-1);
            Game.consumeKey(0);
        } else if (Game.isKeyPressed(2)) {
            this.changeSelection(1);
            Game.consumeKey(2);
        } else if (Game.keyStates[5]) {
            Game.releaseKey(5);
            if (focusIndex == 1) {
                if (this.items != null) {
                    // Flips the flag between 1 and 0. The hint index is 3 plus the new flag, so
                    // hints[4] shows for on and hints[3] for off, followed by the skill's name.
                    if (this.items[this.selectedItem][1] == 0) {
                        this.items[this.selectedItem][1] = 1;
                    } else {
                        this.items[this.selectedItem][1] = 0;
                    }

                    Item var1 = Skill.findById(this.items[this.selectedItem][0]);
                    if (var1 != null) {
                        showHint((new StringBuffer(String.valueOf(Strings.hints[3 + this.items[this.selectedItem][1]]))).append(var1.name).toString());
                    }
                }
            } else if (focusIndex == 3 && super.widgets != null && super.selectedWidget < super.widgets.size()) {
                ((Button)super.widgets.get(super.selectedWidget)).press();
            }
        }

        updateSoftKeys();
    }

    /**
     * The step depends on focus. On the mode row the index moves and clamps without wrapping, on
     * the grid the cursor moves and clamps, and on the flag row either direction toggles. Focus 3
     * ignores it.
     */
    private void changeSelection(int var1) {
        if (focusIndex == 0) {
            this.optionIndex += var1;
            if (this.optionIndex < 0) {
                this.optionIndex = 0;
            }

            if (this.optionIndex >= Strings.modeNames.length) {
                this.optionIndex = Strings.modeNames.length - 1;
            }

            String var3 = Strings.hints[this.optionIndex];
            Item var2;
            // Mode 1's hint carries the name of the first entry in GameState.skillList, which need
            // not be one of the listed skills.
            if (this.optionIndex == 1 && (var2 = (Skill)GameState.skillList.get(0)) != null) {
                var3 = (new StringBuffer(String.valueOf(var3))).append(var2.name).toString();
            }

            this.showHint(var3);
        } else if (focusIndex == 1) {
            if (this.items != null) {
                this.selectedItem += var1;
                if (this.selectedItem < 0) {
                    this.selectedItem = 0;
                }

                if (this.selectedItem >= this.items.length) {
                    this.selectedItem = this.items.length - 1;
                }
            }
        } else if (focusIndex == 2) {
            if (this.optionFlag == 0) {
                this.optionFlag = 1;
            } else {
                this.optionFlag = 0;
            }

            this.showHint(Strings.toggleHint);
        }

    }

    /**
     * Hit areas are computed from menuX and menuY like draw. var6 is the top of the mode row, at
     * menuY + 33 with cellSize 24. The mode row, the grid and the flag row are stacked one below
     * another. Unlike keys, a tap on the mode row steps forward and wraps to 0.
     */
    public final void handleTouch() {
        int var2 = 0 + this.menuY;
        int var3 = 15 + this.menuX;
        int var6 = var2 + (15 + super.cellSize - super.cellSize / 4);
        String var1;
        if (Game.pointerPressed) {
            if (Game.isPointerIn(var3 + 10, var6, this.menuWidth, this.rowHeight)) {
                ++this.optionIndex;
                if (this.optionIndex >= Strings.modeNames.length) {
                    this.optionIndex = 0;
                }

                var1 = Strings.hints[this.optionIndex];
                Game.pointerPressed = false;
                Item var7;
                if (this.optionIndex == 1 && (var7 = (Skill)GameState.skillList.get(0)) != null) {
                    var1 = (new StringBuffer(String.valueOf(var1))).append(var7.name).toString();
                }

                this.showHint(var1);
            }

            int var4 = 0;
            int var13;
            if (this.items == null) {
                var13 = 0;
            } else {
                var13 = (this.items.length - 1) / 3;
            }

            // The grid area's height matches the row count draw uses; for example, 4 skills give 2
            // rows, 56 px.
            int var8 = (var13 + 1) * this.rowHeight;
            if (Game.isPointerIn(var3 + 10, var6 + this.rowHeight, this.menuWidth, var8) && this.items != null && this.items != null) {
                for(var13 = 0; var13 < this.items.length; ++var13) {
                    int var10 = var3 + this.valueWidth + (super.cellSize + 8) * (var13 % 3);
                    int var5 = var6 + this.rowHeight - super.cellSize / 4 + var13 / 3 * this.rowHeight;
                    // Each icon's hit box starts 4 px left of var10 and is rowHeight + 8 wide. A
                    // tap anywhere in the grid area clears pointerPressed, even if it misses every
                    // icon.
                    if (Game.isPointerIn(var10 - 4, var5, this.rowHeight + 8, this.rowHeight)) {
                        Item var11;
                        if (this.items[var13][1] == 0) {
                            this.items[var13][1] = 1;
                        } else {
                            this.items[var13][1] = 0;
                        }

                        if ((var11 = Skill.findById(this.items[var13][0])) != null) {
                            showHint((new StringBuffer(String.valueOf(Strings.hints[3 + this.items[var13][1]]))).append(var11.name).toString());
                        }
                    }
                }

                Game.pointerPressed = false;
            }

            if (Game.isPointerIn(var3, var6 + this.rowHeight + var8, this.menuWidth, this.rowHeight)) {
                if (this.optionFlag == 0) {
                    this.optionFlag = 1;
                } else {
                    this.optionFlag = 0;
                }

                this.showHint(Strings.toggleHint);
                Game.pointerPressed = false;
            }

        }

        // The base handler is called every time, after any tap used above has already cleared
        // Game.pointerPressed.
        super.handleTouch();

    }

    public static void cinitclone() {
    }

    /**
     * Drops the static skill table; the next init rebuilds it.
     */
    public static void clears() {
        items = null;
    }

}
