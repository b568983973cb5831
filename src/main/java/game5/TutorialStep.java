/*
 * Builds and runs one tutorial hint, chosen by a step type and variant. The constructor picks the
 * text, an anchor point, an alignment and sometimes a hand pointer, then wraps the text and places
 * the box. GameScreen owns the shared state that steers the flow: tutorialStage, effectQueue and
 * startStep. Each tick, update lets a confirm key or a tap call advance, which starts the next
 * step or moves tutorialStage and then marks this step finished. draw paints the frame, the text
 * and the hand, while onChoice handles the yes/no and OK dialogs. The static onStageEvent maps the
 * current tutorialStage to the next step to start.
 */
package game5;

public final class TutorialStep extends Assets {
    /**
     * Point the box is placed against; the constructor's last block derives boxX and boxY from it
     * using alignment and the box size.
     */
    private int  anchorX;
    /**
     * Wrap width for the text, 100 by default and 140 for most later steps; the drawn frame is 3
     * pixels wider to match the 3-pixel text inset.
     */
    private int   boxWidth;
    private int   anchorY;
    // 0: right of anchor, 1: left, 33: centred above, 3: centred, -1: above left, 2: above right
    private int  alignment;
    /**
     * Top-left corner of the box, derived from the anchor; the text box starts 3 pixels right of
     * and below it.
     */
    private int  boxX;
    private int  boxY;
    /**
     * Step type that selects the constructor setup, whether a key or tap can advance it, and what
     * advance starts next.
     */
    private int   type;
    /**
     * Sub-step within a type; for example, type 12 walks through variants 0 to 3 before moving
     * tutorialStage to 16.
     */
    private int  variant;
    /**
     * Wrapped line count times Game.lineHeight, so 3 lines at a line height of 12 give 36.
     */
    private int  boxHeight;
    /**
     * Stays null for steps without text (types 0, 17 and 18), and draw then skips the frame and
     * text entirely.
     */
    private String[]  lines;
    public boolean  active;
    /**
     * Set once the step has done its work; advance checks it first, so a finished step cannot
     * trigger its transition twice.
     */
    public boolean  finished;
    /**
     * True only for type 8, and only when an actor of kind 3, 4 or 7 was found to point at.
     */
    public boolean  targetFound;
    /**
     * OK item for the type 0 dialog; its action 2 is handled by onChoice case 2.
     */
    private MenuItem  okItem;
    private Fonts  font;
    private String  text;
    /**
     * Animated hand; besides its position it holds a per-tick velocity, a draw frame and the start
     * values that update restores to loop the motion.
     */
    private Bullet  pointer;
    private TextBox2  textBox = new TextBox2();
    
    /**
     * All setup happens here in one pass: a per-type switch fills in the text, anchor, alignment
     * and pointer, and then the shared code wraps the text, places the box and lays out textBox.
     * Several types write GameScreen.tutorialStage and call Refresher.refresh, while others, such
     * as 11, 12 and 13, leave the stage unchanged.
     */
    public TutorialStep( int type, int variant) {
        this.type = type;
        this.variant = variant;
        this.active = true;
        this.boxWidth = 100;
        this.font = Fonts.small;
        switch (this.type) {
            case 0: {
                // Action code 2 routes the OK press to onChoice case 2.
                this.okItem = new MenuItem(Strings.ok, 2, this);
                Game.showDialog(Strings.tutorial[0], this.okItem, false);
                // The dialog carries this step's interaction, so the step is marked finished at
                // once and has no box of its own.
                this.finished = true;
                break;
            }
            case 1: {
                this.text = Strings.tutorial[2];
                this.anchorX = 100;
                this.anchorY = 5;
                this.alignment = 0;
                // Pointer sits 20 pixels below the anchor and slides left (direction 0) toward the
                // box drawn to the right of it.
                this.showPointer(this.anchorX, this.anchorY + 20, 0);
                // For most types the stage is set to the step's own type; types 8 and 9 set the
                // following stage instead.
                GameScreen.tutorialStage = this.type;
                Refresher.refresh();
                break;
            }
            case 2: {
                if (this.variant == 0) {
                    this.text = Strings.tutorial[3];
                }
                else if (this.variant == 1) {
                    if (Game.touchScreen) {
                        this.text = Strings.tutorial[5];
                    }
                    else {
                        this.text = Strings.tutorial[4];
                    }
                }
                // Wrapped early because boxHeight is needed to place the pointer below the box;
                // the shared wrap after the switch repeats it with the same width and gives the
                // same result.
                this.lines = this.font.wrap(this.text, this.boxWidth);
                this.boxHeight = this.lines.length * Game.lineHeight;
                // Touch layouts other than layout 1 point at button 1, with the box to the left of
                // it; every other case points at button 2, with the box centred above it.
                if (Game.touchScreen && ClientState.controlLayout != 1) {
                    this.anchorX = ClientState.buttonPositions[1][0];
                    // The anchor is 30 pixels above the button so the box does not cover it.
                    this.anchorY = ClientState.buttonPositions[1][1] - 30;
                    this.alignment = 1;
                    // With alignment 1 the box ends at anchorX, so this puts the hand at the box's
                    // bottom-right corner, sliding down (direction 5).
                    this.showPointer(this.anchorX, this.anchorY + this.boxHeight, 5);
                }
                else {
                    this.anchorX = ClientState.buttonPositions[2][0];
                    this.anchorY = ClientState.buttonPositions[2][1] - 30;
                    this.alignment = 33;
                    this.showPointer(this.anchorX, this.anchorY, 5);
                }
                GameScreen.tutorialStage = this.type;
                Refresher.refresh();
                break;
            }
            case 3: {
                if (Game.touchScreen) {
                    if (ClientState.controlLayout == 1) {
                        this.text = Strings.tutorial[8];
                        this.anchorX = GameCanvas.halfWidth;
                        // Two bar heights above the bottom edge; alignment 33 then centres the box
                        // horizontally on that point and sets it just above it.
                        this.anchorY = GameCanvas.screenHeight - (Game.barHeight << 1);
                        this.alignment = 33;
                    }
                    else {
                        this.text = Strings.tutorial[7];
                        this.anchorX = ClientState.padX + 15;
                        this.anchorY = ClientState.padY - 45;
                        this.alignment = 0;
                        // Same early wrap as in type 2, needed to hang the pointer at the bottom
                        // of the box.
                        this.lines = this.font.wrap(this.text, this.boxWidth);
                        this.boxHeight = this.lines.length * Game.lineHeight;
                        this.showPointer(this.anchorX, this.anchorY + this.boxHeight, 3);
                    }
                }
                else {
                    this.text = Strings.tutorial[6];
                    this.anchorX = GameCanvas.halfWidth;
                    this.anchorY = GameCanvas.screenHeight - (Game.barHeight << 1);
                    this.alignment = 33;
                }
                GameScreen.tutorialStage = this.type;
                Refresher.refresh();
                break;
            }
            case 4: {
                if (Game.touchScreen) {
                    if (ClientState.controlLayout == 1) {
                        this.text = Strings.tutorial[8];
                        this.anchorX = GameCanvas.halfWidth;
                        this.anchorY = GameCanvas.screenHeight - (Game.barHeight << 1);
                        this.alignment = 33;
                    }
                    else {
                        this.text = Strings.tutorial[10];
                        // Anchored 15 pixels left of icon 3 with alignment 1, so the box ends just
                        // left of the icon, and the hand below it slides right toward the icon.
                        this.anchorX = ClientState.iconPositions[3][0] - 15;
                        this.anchorY = ClientState.iconPositions[3][1];
                        this.alignment = 1;
                        this.showPointer(this.anchorX, this.anchorY + 20, 1);
                    }
                }
                else {
                    this.text = Strings.tutorial[9];
                    this.anchorX = GameCanvas.halfWidth;
                    this.anchorY = GameCanvas.screenHeight - (Game.barHeight << 1);
                    this.alignment = 33;
                }
                GameScreen.tutorialStage = this.type;
                Refresher.refresh();
                break;
            }
            case 5: {
                if (Game.touchScreen) {
                    this.text = Strings.tutorial[18];
                    this.anchorX = ClientState.iconPositions[2][0] - 15;
                    this.anchorY = ClientState.iconPositions[2][1] + 20;
                    // Alignment -1 puts the box above and to the left of the anchor; the hand, 5
                    // pixels above the anchor, slides right.
                    this.alignment = -1;
                    this.showPointer(this.anchorX, this.anchorY - 5, 1);
                }
                else {
                    this.text = Strings.tutorial[17];
                    this.anchorX = GameCanvas.halfWidth;
                    this.anchorY = GameCanvas.screenHeight - (Game.barHeight << 1);
                    this.alignment = 33;
                }
                GameScreen.tutorialStage = this.type;
                Refresher.refresh();
                break;
            }
            case 6: {
                if (Game.touchScreen) {
                    this.text = Strings.tutorial[13];
                    // Box starts 35 pixels right of icon 1, and the hand at its left edge slides
                    // left toward the icon.
                    this.anchorX = ClientState.iconPositions[1][0] + 35;
                    this.anchorY = ClientState.iconPositions[1][1];
                    this.alignment = 0;
                    this.showPointer(this.anchorX, this.anchorY + 15, 0);
                }
                else {
                    this.text = Strings.tutorial[12];
                    this.anchorX = GameCanvas.halfWidth;
                    this.anchorY = GameCanvas.screenHeight - (Game.barHeight << 1);
                    this.alignment = 33;
                }
                GameScreen.tutorialStage = this.type;
                Refresher.refresh();
                break;
            }
            case 7: {
                if (Game.touchScreen) {
                    this.text = Strings.tutorial[15];
                    this.anchorX = ClientState.menuX + 35;
                    this.anchorY = ClientState.menuY;
                    this.alignment = 0;
                    this.showPointer(this.anchorX, this.anchorY + 15, 0);
                }
                else {
                    this.text = Strings.tutorial[14];
                    this.anchorX = ClientState.menuX + 35;
                    this.anchorY = ClientState.menuY;
                    this.alignment = 0;
                    this.showPointer(this.anchorX, this.anchorY + 15, 0);
                }
                GameScreen.tutorialStage = this.type;
                Refresher.refresh();
                break;
            }
            case 8: {
                if (Game.touchScreen) {
                    this.text = Strings.tutorial[20];
                }
                else {
                    this.text = Strings.tutorial[19];
                }
                // Points at the first actor of kind 3, 4 or 7. If none matches, the anchor stays
                // at 0,0 with alignment 0, so the box sits in the top-left corner and no pointer
                // is shown.
                for (int i = 0; i < GameScreen.actors.size(); ++i) {
                    final Actor actor = (Actor)GameScreen.actors.get(i);
                    if (actor.kind == 3 || actor.kind == 4 || actor.kind == 7) {
                        this.anchorX = actor.screenX;
                        this.anchorY = actor.screenY - 40;
                        this.alignment = 33;
                        this.showPointer(this.anchorX, this.anchorY, 3);
                        this.targetFound = true;
                        break;
                    }
                }
                // Sets stage 9 rather than 8, so the next stage event starts step 9.
                GameScreen.tutorialStage = 9;
                Refresher.refresh();
                break;
            }
            case 9: {
                if (Game.touchScreen) {
                    this.text = Strings.tutorial[22];
                    this.anchorX = 100;
                    this.anchorY = 5;
                    this.alignment = 0;
                    this.showPointer(this.anchorX, this.anchorY + 20, 0);
                }
                else {
                    this.text = Strings.tutorial[21];
                    this.anchorX = 20;
                    this.anchorY = GameCanvas.screenHeight - 30;
                    this.alignment = 2;
                    this.showPointer(this.anchorX, this.anchorY, 3);
                }
                // Sets stage 10 rather than 9, so a confirmed stage event next starts step 10
                // variant 0.
                GameScreen.tutorialStage = 10;
                Refresher.refresh();
                break;
            }
            case 10: {
                this.anchorX = GameCanvas.halfWidth;
                this.anchorY = GameCanvas.screenHeight - (Game.barHeight << 1);
                this.alignment = 33;
                if (this.variant == 0) {
                    this.boxWidth = 140;
                    this.text = Strings.tutorial[23];
                    GameScreen.tutorialStage = 10;
                    Refresher.refresh();
                    // Align.left + 42 and Align.top + 36 mark the first list row; types 11, 12, 15
                    // and 16 and type 14 variant 2 add 1, 2, 3, 5 and 4 row heights, the same
                    // number as the main-menu tab each of them opens.
                    this.showPointer(Align.left + 22 + 20, Align.top + 36, 0);
                    break;
                }
                if (this.variant == 1) {
                    this.text = Strings.tutorial[24];
                    // Left edge of an item grid that is ItemGridPanel2.columns cells wide and
                    // centred in the Align area, plus 10; the top edge is Align.top + 32.
                    final int gridX = Align.left + Align.width / 2 - Align.cellSize * ItemGridPanel2.columns / 2 + 10;
                    final int gridY = Align.top + 32;
                    for (int i = 0; i < Player.inventory.size(); ++i) {
                        final Item item = (Item)Player.inventory.get(i);
                        if (item.category == 4) {
                            // Inventory index i maps to column i % columns and row i / columns.
                            // With 4 columns, i = 6 gives column 2, row 1, so x is gridX +
                            // 2·cellSize + cellSize/2 + 14. Only the first item of category 4 gets
                            // the pointer, and with none there is no pointer.
                            this.showPointer(gridX + i % ItemGridPanel2.columns * Align.cellSize + Align.cellSize / 2 + 14, gridY + i / ItemGridPanel2.columns * Align.cellSize + Align.cellSize / 2, 10);
                            break;
                        }
                    }
                    break;
                }
                break;
            }
            case 11: {
                this.anchorX = GameCanvas.halfWidth;
                this.anchorY = GameCanvas.screenHeight - (Game.barHeight << 1);
                this.alignment = 33;
                this.boxWidth = 140;
                if (this.variant == 0) {
                    // The main menu is switched to tab 1, rebuilt and has its selection reset only
                    // if it is the current screen; otherwise only the hint is set up.
                    if (Game.currentScreen == Game.mainMenu) {
                        Game.mainMenu.tab = 1;
                        Game.mainMenu.rebuild();
                        Game.mainMenu.list.resetSelection();
                    }
                    this.text = Strings.tutorial[25];
                    this.showPointer(Align.left + 22 + 20, Align.top + 36 + Align.rowHeight, 0);
                    break;
                }
                if (this.variant == 1) {
                    this.text = Strings.tutorial[26];
                    this.showPointer(QuestMenu.tabPositions[1][0] + 20 + 12, QuestMenu.tabPositions[1][1] + 12, 10);
                    break;
                }
                if (this.variant == 2) {
                    this.text = Strings.tutorial[27];
                    break;
                }
                break;
            }
            case 12: {
                this.anchorX = GameCanvas.halfWidth;
                this.anchorY = GameCanvas.screenHeight - (Game.barHeight << 1);
                this.alignment = 33;
                if (this.variant == 0) {
                    this.boxWidth = 140;
                    this.text = Strings.tutorial[36];
                    this.showPointer(Align.left + 22 + 20, Align.top + 36 + (Align.rowHeight << 1), 0);
                    if (Game.currentScreen == Game.mainMenu) {
                        Game.mainMenu.tab = 2;
                        Game.mainMenu.rebuild();
                        Game.mainMenu.list.resetSelection();
                        break;
                    }
                    break;
                }
                else if (this.variant == 1) {
                    this.boxWidth = 140;
                    this.text = Strings.tutorial[37];
                    // Integer division applies before the multiply. With Align.width 200, x is
                    // left + 100 − 65 + 10 + 44 = left + 89 here, and variant 2 adds 44·3 = 132 to
                    // reach left + 177.
                    this.showPointer(Align.left + Align.width / 2 - (Align.width - 70) / 2 + 10 + (Align.width - 22) / 4, Align.top + 20, 0);
                    break;
                }
                else if (this.variant == 2) {
                    this.boxWidth = 140;
                    this.text = Strings.tutorial[38];
                    this.showPointer(Align.left + Align.width / 2 - (Align.width - 70) / 2 + 10 + (Align.width - 22) / 4 * 3, Align.top + 20, 0);
                    if (Game.currentScreen == Game.mainMenu) {
                        // Moves the list selection one row, in step with the pointer moving from
                        // the first to the second position.
                        Game.mainMenu.list.selectNext();
                        break;
                    }
                    break;
                }
                else if (this.variant == 3) {
                    this.boxWidth = 140;
                    this.text = Strings.tutorial[39];
                    break;
                }
                break;
            }
            case 13: {
                this.anchorX = GameCanvas.halfWidth;
                this.anchorY = GameCanvas.screenHeight - (Game.barHeight << 1);
                this.alignment = 33;
                this.boxWidth = 140;
                this.text = Strings.tutorial[32];
                break;
            }
            case 14: {
                this.anchorX = GameCanvas.halfWidth;
                this.anchorY = GameCanvas.screenHeight - (Game.barHeight << 1);
                this.alignment = 33;
                if (this.variant == 0) {
                    this.boxWidth = 140;
                    this.text = Strings.tutorial[28];
                    GameScreen.tutorialStage = 14;
                    Refresher.refresh();
                    break;
                }
                if (this.variant == 1) {
                    this.text = Strings.tutorial[29];
                    this.anchorX = 100;
                    this.anchorY = 5;
                    this.alignment = 0;
                    this.showPointer(this.anchorX, this.anchorY + 20, 0);
                    break;
                }
                if (this.variant == 2) {
                    this.text = Strings.tutorial[30];
                    this.showPointer(Align.left + 22 + 20, Align.top + 36 + (Align.rowHeight << 2), 0);
                    break;
                }
                if (this.variant == 3) {
                    this.text = Strings.tutorial[31];
                    break;
                }
                break;
            }
            case 15: {
                this.anchorX = GameCanvas.halfWidth;
                this.anchorY = GameCanvas.screenHeight - (Game.barHeight << 1);
                this.alignment = 33;
                if (this.variant == 0) {
                    this.boxWidth = 140;
                    this.text = Strings.tutorial[33];
                    this.showPointer(Align.left + 22 + 20, Align.top + 36 + Align.rowHeight * 3, 0);
                    if (Game.currentScreen == Game.mainMenu) {
                        Game.mainMenu.tab = 3;
                        Game.mainMenu.rebuild();
                        Game.mainMenu.list.resetSelection();
                        break;
                    }
                    break;
                }
                else if (this.variant == 1) {
                    this.boxWidth = 140;
                    this.text = Strings.tutorial[34];
                    // The hand is 70 pixels right of the centred panel's inner edge and 56 pixels
                    // below Align.top.
                    this.showPointer(Align.left + Align.width / 2 - (Align.width - 70) / 2 + 10 + 40 + 20, Align.top + 32 + 24, 0);
                    break;
                }
                break;
            }
            case 16: {
                this.anchorX = GameCanvas.halfWidth;
                this.anchorY = GameCanvas.screenHeight - (Game.barHeight << 1);
                this.alignment = 33;
                // The stage moves to 17 before the variant check, so it changes even for the
                // variants that finish at once.
                GameScreen.tutorialStage = 17;
                Refresher.refresh();
                if (this.variant == 0) {
                    if (!Game.touchScreen) {
                        this.boxWidth = 140;
                        this.text = Strings.tutorial[40];
                        this.showPointer(Align.left + 22 + 20, Align.top + 36 + Align.rowHeight * 5, 0);
                        if (Game.currentScreen == Game.mainMenu) {
                            Game.mainMenu.tab = 5;
                            Game.mainMenu.rebuild();
                            Game.mainMenu.list.resetSelection();
                            break;
                        }
                        break;
                    }
                    else {
                        // On touch screens variant 0 has nothing to show and finishes immediately,
                        // with text left null.
                        this.finished = true;
                        break;
                    }
                }
                else if (this.variant == 1) {
                    if (Game.touchScreen) {
                        this.boxWidth = 140;
                        this.text = Strings.tutorial[41];
                        this.alignment = 0;
                        // Box and hand both sit at icon 4 offset by 35 pixels in each direction,
                        // with the box to the right and the hand sliding left.
                        this.anchorX = ClientState.iconPositions[4][0] + 35;
                        this.anchorY = ClientState.iconPositions[4][1] + 35;
                        this.showPointer(this.anchorX, this.anchorY, 0);
                        break;
                    }
                    this.finished = true;
                    break;
                }
                break;
            }
            case 17: {
                this.finished = true;
                break;
            }
            case 18: {
                // Yes and no both use action 1 with values 1 and 0, which onChoice case 1 turns
                // into starting or abandoning the tutorial.
                final ObjectList menu = new ObjectList();
                menu.add(new MenuItem(Strings.yes, 1, 1, this));
                menu.add(new MenuItem(Strings.no, 1, 0, this));
                Game.showDialog(Strings.tutorial[1], menu, false);
                this.finished = true;
                break;
            }
            case 19: {
                this.boxWidth = 140;
                this.anchorX = GameCanvas.halfWidth;
                this.anchorY = GameCanvas.screenHeight - (Game.barHeight << 1);
                this.alignment = 33;
                this.text = Strings.tutorial[42];
                break;
            }
            case 20: {
                this.boxWidth = 140;
                this.anchorX = GameCanvas.halfWidth;
                this.anchorY = GameCanvas.screenHeight - (Game.barHeight << 1);
                this.alignment = 33;
                this.text = Strings.tutorial[43];
                break;
            }
            case 21: {
                this.boxWidth = 140;
                this.anchorX = GameCanvas.halfWidth;
                this.anchorY = GameCanvas.screenHeight - (Game.barHeight << 1);
                this.alignment = 33;
                this.text = Strings.tutorial[44];
                break;
            }
        }
        // The text is wrapped for every step that has text. Steps without text keep lines null and
        // boxHeight 0.
        if ( this.text != null) {
            this.lines = this.font.wrap(this.text, this.boxWidth);
            this.boxHeight = this.lines.length * Game.lineHeight;
        }
        // Maps alignment to the box corner. For example, alignment 33 with anchor (120, 200),
        // width 140 and height 36 gives boxX = 120 − 70 = 50 and boxY = 200 − 36 = 164. Any other
        // alignment value leaves the box at 0,0.
        if (this.alignment == 0) {
            this.boxX = this.anchorX;
            this.boxY = this.anchorY;
        }
        else if (this.alignment == 1) {
            this.boxX = this.anchorX - this.boxWidth;
            this.boxY = this.anchorY;
        }
        else if (this.alignment == 33) {
            this.boxX = this.anchorX - this.boxWidth / 2;
            this.boxY = this.anchorY - this.boxHeight;
        }
        else if (this.alignment == 3) {
            this.boxX = this.anchorX - this.boxWidth / 2;
            this.boxY = this.anchorY - this.boxHeight / 2;
        }
        else if (this.alignment == -1) {
            this.boxX = this.anchorX - this.boxWidth;
            this.boxY = this.anchorY - this.boxHeight;
        }
        else if (this.alignment == 2) {
            this.boxX = this.anchorX;
            this.boxY = this.anchorY - this.boxHeight;
        }
        if ( this.text != null) {
            // The text is inset 3 pixels from the frame on both axes; draw widens the frame by the
            // same 3 pixels.
            this.textBox.setText(this.text, 0, this.boxX + 3, this.boxY + 3, this.boxWidth, this.font);
        }
        // Input is cleared last, so the press that created this step is not also read by
        // checkConfirmKey or checkTap as confirming it.
        Game.clearInput();
    }
    
    /**
     * Dialog callback for the menu items built in this class. Action 0 reopens the yes/no
     * question, action 1 applies the answer, and action 2 handles the OK of type 0. The superclass
     * handler runs after each of them.
     */
    public final void onChoice( final int action, final int value) {
        switch (action) {
            case 0: {
                final ObjectList menu = new ObjectList();
                menu.add(new MenuItem(Strings.yes, 1, 1, this));
                menu.add(new MenuItem(Strings.no, 1, 0, this));
                Game.showDialog(Strings.tutorial[1], menu, false);
                break;
            }
            case 1: {
                Game.closeDialog();
                if (value == 1) {
                    // Yes sets stage 2 and starts step 1 variant 0. No sets stage −1, which makes
                    // onStageEvent ignore every later event.
                    GameScreen.tutorialStage = 2;
                    GameScreen.startStep(1, 0);
                }
                else {
                    GameScreen.tutorialStage = -1;
                }
                Refresher.refresh();
                break;
            }
            case 2: {
                Game.closeDialog();
                // After the welcome OK the stage becomes 18, so the next stage event reaches the
                // default branch and starts step 18, the yes/no dialog.
                GameScreen.tutorialStage = 18;
                Refresher.refresh();
                Network.getInstance().reset();
                break;
            }
        }
        super.onChoice(action, value);
    }
    
    /**
     * Paints the frame and text box when there is text, then the hand on top.
     */
    public final void draw( final Painter g) {
        if ( this.lines != null) {
            Assets.drawFrame(g, this.boxX, this.boxY, this.boxWidth + 3, this.boxHeight, (byte)1, 4);
            if (this.textBox != null) {
                this.textBox.draw(g, 0);
            }
        }
        if (this.pointer != null) {
            // The hand image is loaded on the first draw that needs it, and that frame returns
            // without drawing the hand.
            if (Assets.handImage == null) {
                Assets.handImage = Image.load("/interface/hand.png");
                return;
            }
            // pointer.frame is passed where drawRegion takes its transform, so one 14 by 16 source
            // region serves every direction set in showPointer.
            g.drawRegion(Assets.handImage, 0, 0, 14, 16, this.pointer.frame, this.pointer.x, this.pointer.y, 3);
        }
    }
    
    public final void update() {
        // Keys and taps are ignored while a dialog, popup or text input is open, so the step
        // cannot advance underneath them. The text box and the hand still animate.
        if (Game.dialog == null && Game.popup == null && !Game.textInput.open) {
            this.checkConfirmKey();
            this.checkTap();
        }
        if (this.textBox != null) {
            this.textBox.update();
        }
        if (this.pointer != null) {
            ++this.pointer.ticks;
            // the hand slides for ten ticks, rests, then jumps back to its start
            if (this.pointer.ticks < 10) {
                // The speed drops by 1 toward zero each tick. Starting at dx −5, ticks 1 to 9 move
                // −5, −4, −3, −2, −1 and then 0, about 15 pixels in all; direction 10 starts at −3
                // and covers 6.
                this.pointer.x += this.pointer.dx;
                this.pointer.y += this.pointer.dy;
                if (this.pointer.dx > 0) {
                    --this.pointer.dx;
                }
                if (this.pointer.dx < 0) {
                    ++this.pointer.dx;
                }
                if (this.pointer.dy > 0) {
                    --this.pointer.dy;
                }
                if (this.pointer.dy < 0) {
                    ++this.pointer.dy;
                }
            }
            else if (this.pointer.ticks == 15) {
                this.pointer.x = this.pointer.startX;
                this.pointer.y = this.pointer.startY;
                this.pointer.dx = this.pointer.startDx;
                this.pointer.dy = this.pointer.startDy;
                this.pointer.ticks = 0;
            }
        }
    }
    
    /**
     * Only the listed types advance on the confirm key. Types 0, 8, 17 and 18 never do, because a
     * dialog or a stage event moves them on.
     */
    public final void checkConfirmKey() {
        switch (this.type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 19:
            case 20:
            case 21: {
                if (Game.confirmPressed()) {
                    this.advance();
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Same type list as checkConfirmKey, but triggered by a tap. update calls both, so one frame
     * can reach advance twice.
     */
    public final void checkTap() {
        switch (this.type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 19:
            case 20:
            case 21: {
                if (Game.tapped) {
                    this.advance();
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Moves the tutorial on from this step, either by starting the next step through
     * GameScreen.startStep or by setting tutorialStage and refreshing. It marks the step finished
     * unless a branch returns early.
     */
    private void advance() {
        // A step that is already finished does not advance again in the same update.
        if (this.finished)
            return;
        // While the text box is not yet complete, a press only clears input and the step stays
        // open.
        if (this.textBox != null && !this.textBox.isComplete()) {
            Game.clearInput();
            return;
        }
        switch (this.type) {
            case 1: {
                // Step 1 hands over to step 3, step 3 to step 2 variant 0, and that variant to
                // step 2 variant 1.
                GameScreen.startStep(3, 0);
                break;
            }
            case 2: {
                if (this.variant == 0) {
                    GameScreen.startStep(2, 1);
                }
                else if (this.variant != 1) {
                    // Variant 1 falls through to finishing without starting another step; the
                    // stage event for stage 2 then starts step 4 and removes the type 2 steps.
                    return;
                }
                break;
            }
            case 3: {
                GameScreen.startStep(2, 0);
                break;
            }
            case 4: {
                GameScreen.startStep(5, 0);
                break;
            }
            case 5: {
                GameScreen.startStep(6, 0);
                break;
            }
            case 6: {
                GameScreen.startStep(7, 0);
                // Ending step 6 also adds a notice to the message log as it starts step 7.
                Game.messageLog.add(Strings.noticeTitle, "", Strings.noticeText, (byte)0, false);
                break;
            }
            case 7: {
                this.finished = true;
                // Step 7 ends by setting stage 8, which waits for the next stage event to start
                // step 8.
                GameScreen.tutorialStage = 8;
                Refresher.refresh();
                return;
            }
            case 9: {
                this.finished = true;
                // The stage was already set to 10 when this step was built, so finishing is all
                // that is left to do.
                return;
            }
            case 10: {
                if (this.variant == 0) {
                    GameScreen.startStep(10, 1);
                    break;
                }
                if (this.variant == 1) {
                    GameScreen.startStep(11, 0);
                    break;
                }
                return;
            }
            case 11: {
                if (this.variant == 0) {
                    GameScreen.startStep(11, 1);
                    break;
                }
                if (this.variant == 1) {
                    GameScreen.startStep(11, 2);
                    break;
                }
                if (this.variant == 2) {
                    // After the third quest-menu hint the stage moves to 14, and a confirmed event
                    // with quests then starts step 14 variant 2.
                    GameScreen.tutorialStage = 14;
                    Refresher.refresh();
                    break;
                }
                return;
            }
            case 12: {
                if (this.variant == 0) {
                    GameScreen.startStep(12, 1);
                    break;
                }
                if (this.variant == 1) {
                    GameScreen.startStep(12, 2);
                    break;
                }
                if (this.variant == 2) {
                    GameScreen.startStep(12, 3);
                    break;
                }
                if (this.variant == 3) {
                    // Last of the four type 12 hints; it hands over to stage 16.
                    GameScreen.tutorialStage = 16;
                    Refresher.refresh();
                    break;
                }
                return;
            }
            case 13: {
                if (this.variant == 0) {
                    GameScreen.tutorialStage = 15;
                    Refresher.refresh();
                    break;
                }
                return;
            }
            case 14: {
                if (this.variant != 0 && this.variant != 1) {
                    if (this.variant == 2) {
                        GameScreen.startStep(14, 3);
                        break;
                    }
                    if (this.variant == 3) {
                        // Ends the quest hints by moving to stage 13, whose default branch starts
                        // step 13.
                        GameScreen.tutorialStage = 13;
                        Refresher.refresh();
                        break;
                    }
                    return;
                }
                break;
            }
            case 15: {
                if (this.variant == 0) {
                    GameScreen.startStep(15, 1);
                    break;
                }
                if (this.variant == 1) {
                    // Type 15 hands over to step 12 variant 0, so this part runs 13, 15 and then
                    // 12.
                    GameScreen.startStep(12, 0);
                    break;
                }
                return;
            }
            case 16: {
                if (this.variant != 0 && this.variant != 1) {
                    return;
                }
                break;
            }
            case 19:
            case 20:
            case 21: {
                break;
            }
            default: {
                return;
            }
        }
        // Reached only through break; every return above leaves the step unfinished.
        this.finished = true;
    }
    
    /**
     * Creates the hand at (x, y) and records its start values so update can loop it. Direction 0
     * slides left at 5, 1 right, 2 up, 3 and 5 down with different frames, and 10 left at 3. Any
     * other value leaves the speed at zero.
     */
    private void showPointer(final int x, final int y, final int direction) {
        this.pointer = new Bullet(x, y);
        this.pointer.startX = this.pointer.x;
        this.pointer.startY = this.pointer.y;
        if (direction == 0) {
            this.pointer.dx = -5;
            this.pointer.dy = 0;
        }
        else if (direction == 1) {
            this.pointer.dx = 5;
            this.pointer.dy = 0;
            this.pointer.frame = 2;
        }
        else if (direction == 2) {
            this.pointer.dx = 0;
            this.pointer.dy = -5;
            this.pointer.frame = 5;
        }
        else if (direction == 3 || direction == 5) {
            this.pointer.dx = 0;
            this.pointer.dy = 5;
            if (direction == 3) {
                this.pointer.frame = 6;
            }
            else {
                this.pointer.frame = 7;
            }
        }
        else if (direction == 10) {
            this.pointer.dx = -3;
            this.pointer.dy = 0;
        }
        // The starting speeds are saved so each loop in update restarts the same slide.
        this.pointer.startDx = this.pointer.dx;
        this.pointer.startDy = this.pointer.dy;
    }
    
    /**
     * Removes queued steps of the given type from GameScreen.effectQueue, doing nothing when the
     * queue is null. Each entry is cast, so the queue must hold only TutorialStep objects.
     */
    public static void removeSteps( final int type) {
        if (GameScreen.effectQueue == null) {
            return;
        }
        for (int i = 0; i < GameScreen.effectQueue.size(); ++i) {
            final TutorialStep step = (TutorialStep)GameScreen.effectQueue.get(i);
            if (step.type == type) {
                GameScreen.effectQueue.remove(step);
            }
        }
    }
    
    /**
     * Called when the game reports a stage event and decides which step to start from
     * tutorialStage. A negative stage means the tutorial was declined. Stages 10, 14, 15 and 16
     * act only when confirmed is true.
     */
    public static void onStageEvent(final boolean confirmed) {
        if (GameScreen.tutorialStage < 0) {
            return;
        }
        switch (GameScreen.tutorialStage) {
            case 2: {
                GameScreen.startStep(4, 0);
                // Starting step 4 replaces the pending type 2 hints, so they are dropped from the
                // queue.
                removeSteps( 2);
                break;
            }
            case 8: {
                GameScreen.startStep(8, 0);
                break;
            }
            case 9: {
                GameScreen.startStep(9, 0);
                break;
            }
            case 10: {
                if (confirmed) {
                    GameScreen.startStep(10, 0);
                    break;
                }
                break;
            }
            case 14: {
                // Needs at least one quest. It then opens main-menu tab 4 when that menu is on
                // screen, to match the pointer at the fourth row set by step 14 variant 2.
                if (confirmed && Player.questList.size() > 0) {
                    GameScreen.startStep(14, 2);
                    if (Game.currentScreen == Game.mainMenu) {
                        Game.mainMenu.tab = 4;
                        Game.mainMenu.rebuild();
                        Game.mainMenu.list.resetSelection();
                        break;
                    }
                    break;
                }
                else {
                    break;
                }
            }
            case 15: {
                if (confirmed) {
                    GameScreen.startStep(15, 0);
                    break;
                }
                break;
            }
            case 16: {
                // Only non-touch devices get step 16 here; on touch the event does nothing.
                if (confirmed && !Game.touchScreen) {
                    GameScreen.startStep(16, 0);
                    break;
                }
                break;
            }
            default: {
                // Any other stage starts the step of the same number with variant 0. For example,
                // stage 18 opens the yes/no dialog and stage 17 builds a step that finishes at
                // once.
                GameScreen.startStep(GameScreen.tutorialStage, 0);
                break;
            }
        }
    }
}
