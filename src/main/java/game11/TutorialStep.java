/*
 * Drives a scripted tutorial in which each object is one (step, option) pair. The constructor
 * picks the step's text, anchor point, alignment and pointing-hand cursor from screen and game
 * state. It then wraps the text, works out the bubble's draw corner and opens a text box; a few
 * steps raise a dialog and finish at once instead. On each update the object ticks the text box
 * and animates the cursor, and when nothing is queued, no popup is open and the game is idle, it
 * calls advance, which queues the follow-up pair or changes GameScreen.roundState and marks the
 * step finished. The static handleAction turns the current roundState into the next queued step,
 * while dialog buttons call back into onMenuChoice, which moves roundState forward or sets it to
 * -1.
 */
package game11;

public final class TutorialStep extends BaseHandler {
    private int x, y;               // anchor point of the bubble
    private int width, height;      // pixel dimensions of the text box
    private int step;               // tutorial step id
    private int option;             // sub-option within the step (branch)
    private int drawX, drawY;       // resolved absolute draw position
    /**
     * The constructor resolves these as follows: 0 puts the box's top-left corner at (x, y), 1 its
     * top-right, 2 its bottom-left, 3 its centre, 33 its bottom-centre and -1 its bottom-right.
     */
    private int align;              // anchor mode: 0, 1, 2, 3, 33 or -1
    private String text;            // text to display in the bubble
    private String[] lines;         // pre-wrapped lines (used for height calculation)
    public boolean visible;
    /**
     * Set in the constructor by the dialog steps 0 and 18, by step 17, and by step 16 when its
     * option does not match the play mode; advance sets it in every other case.
     */
    public boolean finished;        // true once the step is done
    /**
     * Set only in step 8, when the player list holds an enemy of kind 3, 4 or 7.
     */
    public boolean found;           // true once the target has been located in the list
    private Button button;          // optional button shown in dialog-based steps
    private FontSet font;           // typeface for the body text
    /**
     * Stays null unless setCursor ran, and paint and update skip the hand while it is null.
     */
    private Bullet cursor;          // animated hand cursor
    private TextBox textBox;        // text box showing the step text

    // -- Constructor --------------------------------------------------------
    // step   tutorial step id
    // option sub-option within the step (branch selection)
    // ------------------------------------------------------------------------------

    public TutorialStep(int step, int option) {
        // Created for every step, so update can tick it even when the step has no text and the box
        // is never opened.
        this.textBox = new TextBox();
        this.step = step;
        this.option = option;
        this.visible = true;
        // This is the default wrap width; several panel steps widen it to 140 before the shared
        // wrapping after the switch uses it.
        this.width = 100;
        this.font = FontSet.defaultFont;
        switch (step) {
            case 0:
                // The 2 matches onMenuChoice's case 2, which closes this dialog and sets
                // roundState to 18.
                this.button = new Button(Strings.startLabel, 2, this);
                GameState.showDialog(Strings.steps[0], this.button, false);
                // The dialog step finishes at once, and step 0 is not in checkAdvance's list, so
                // only the button handler moves the tutorial on from here.
                this.finished = true;
                break;

            case 1:
                this.text = Strings.steps[2];
                this.x = 100;
                this.y = 5;
                this.align = 0;
                this.setCursor(this.x, this.y + 20, 0);
                // roundState takes this step's own id. In this class every assignment to
                // roundState is followed by Log.flush.
                GameScreen.roundState = step;
                Log.flush();
                break;

            case 2:
                if (option == 0) {
                    this.text = Strings.steps[3];
                } else if (option == 1) {
                    if (GameState.multiplayer) {
                        this.text = Strings.steps[5];
                    } else {
                        this.text = Strings.steps[4];
                    }
                }
                // Wrapped here, ahead of the shared wrapping after the switch, because the
                // multiplayer cursor below sits at y + height and needs that height already. For
                // example, 3 lines at lineHeight 12 give a height of 36.
                this.lines = this.font.wrap(this.text, this.width);
                this.height = this.lines.length * GameState.lineHeight;
                // In multiplayer outside Images.mode 1, the bubble's top-right sits 30 px above
                // position 1 and a downward-swinging cursor sits at its lower edge. Otherwise the
                // bubble's bottom-centre sits 30 px above position 2, with the cursor at that same
                // point.
                if (GameState.multiplayer && Images.mode != 1) {
                    this.x = Images.positions[1][0];
                    this.y = Images.positions[1][1] - 30;
                    this.align = 1;
                    this.setCursor(this.x, this.y + this.height, 5);
                } else {
                    this.x = Images.positions[2][0];
                    this.y = Images.positions[2][1] - 30;
                    this.align = 33;
                    this.setCursor(this.x, this.y, 5);
                }
                GameScreen.roundState = this.step;
                Log.flush();
                break;

            case 3:
                if (GameState.multiplayer) {
                    // Only the multiplayer branch outside mode 1 points at the panel, so only it
                    // wraps early for the cursor at the bubble's lower edge. The other branches
                    // use the plain bottom-centre bubble and set no cursor.
                    if (Images.mode == 1) {
                        this.text = Strings.steps[8];
                        this.x = GameCanvas.halfWidth;
                        // margin << 1 is twice the margin, so the bubble's bottom edge sits two
                        // margins above the screen bottom, centred horizontally; many later steps
                        // reuse this placement.
                        this.y = GameCanvas.screenHeight - (GameState.margin << 1);
                        this.align = 33;
                    } else {
                        this.text = Strings.steps[7];
                        this.x = Images.panelX + 15;
                        this.y = Images.panelY - 45;
                        this.align = 0;
                        this.lines = this.font.wrap(this.text, this.width);
                        this.height = this.lines.length * GameState.lineHeight;
                        this.setCursor(this.x, this.y + this.height, 3);
                    }
                } else {
                    this.text = Strings.steps[6];
                    this.x = GameCanvas.halfWidth;
                    this.y = GameCanvas.screenHeight - (GameState.margin << 1);
                    this.align = 33;
                }
                GameScreen.roundState = this.step;
                Log.flush();
                break;

            case 4:
                if (GameState.multiplayer) {
                    if (Images.mode == 1) {
                        this.text = Strings.steps[8];
                        this.x = GameCanvas.halfWidth;
                        this.y = GameCanvas.screenHeight - (GameState.margin << 1);
                        this.align = 33;
                    } else {
                        this.text = Strings.steps[10];
                        // The bubble's top-right sits 15 px left of anchor 3, with a
                        // rightward-swinging cursor 20 px below it.
                        this.x = Images.anchors[3][0] - 15;
                        this.y = Images.anchors[3][1];
                        this.align = 1;
                        this.setCursor(this.x, this.y + 20, 1);
                    }
                } else {
                    this.text = Strings.steps[9];
                    this.x = GameCanvas.halfWidth;
                    this.y = GameCanvas.screenHeight - (GameState.margin << 1);
                    this.align = 33;
                }
                GameScreen.roundState = step;
                Log.flush();
                break;

            case 5:
                if (GameState.multiplayer) {
                    this.text = Strings.steps[18];
                    this.x = Images.anchors[2][0] - 15;
                    this.y = Images.anchors[2][1] + 20;
                    // Align -1 puts the bubble's bottom-right at a point 15 px left of and 20 px
                    // below anchor 2, so the box extends up and left from there, and the cursor
                    // sits 5 px above that point.
                    this.align = -1;
                    this.setCursor(this.x, this.y - 5, 1);
                } else {
                    this.text = Strings.steps[17];
                    this.x = GameCanvas.halfWidth;
                    this.y = GameCanvas.screenHeight - (GameState.margin << 1);
                    this.align = 33;
                }
                GameScreen.roundState = step;
                Log.flush();
                break;

            case 6:
                if (GameState.multiplayer) {
                    this.text = Strings.steps[13];
                    this.x = Images.anchors[1][0] + 35;
                    this.y = Images.anchors[1][1];
                    this.align = 0;
                    this.setCursor(this.x, this.y + 15, 0);
                } else {
                    this.text = Strings.steps[12];
                    this.x = GameCanvas.halfWidth;
                    this.y = GameCanvas.screenHeight - (GameState.margin << 1);
                    this.align = 33;
                }
                GameScreen.roundState = step;
                Log.flush();
                break;

            case 7:
                // Both branches place the bubble at the same point right of Images.lastX and
                // Images.lastY; only the text differs by mode.
                if (GameState.multiplayer) {
                    this.text = Strings.steps[15];
                    this.x = Images.lastX + 35;
                    this.y = Images.lastY;
                    this.align = 0;
                    this.setCursor(this.x, this.y + 15, 0);
                } else {
                    this.text = Strings.steps[14];
                    this.x = Images.lastX + 35;
                    this.y = Images.lastY;
                    this.align = 0;
                    this.setCursor(this.x, this.y + 15, 0);
                }
                GameScreen.roundState = step;
                Log.flush();
                break;

            case 8:
                if (GameState.multiplayer) {
                    this.text = Strings.steps[20];
                } else {
                    this.text = Strings.steps[19];
                }
                // Scans the player list in order and stops at the first Enemy of kind 3, 4 or 7,
                // putting the bubble's bottom-centre 40 px above that enemy's screen position.
                // Entries are cast to Enemy, so the list must hold only Enemy objects up to the
                // match. With no match, x, y and align stay 0 and no cursor is set.
                int idx = 0;
                while (idx < GameScreen.players.count()) {
                    Enemy target;
                    if ((target = (Enemy) GameScreen.players.get(idx)).kind == 3
                            || target.kind == 4
                            || target.kind == 7) {
                        this.x = target.screenX;
                        this.y = target.screenY - 40;
                        this.align = 33;
                        this.setCursor(this.x, this.y, 3);
                        this.found = true;
                        break;
                    }
                    idx++;
                }
                // Sets 9 rather than 8, so handleAction next queues step 9. Step 8 is not in
                // checkAdvance's list, so advance never finishes it.
                GameScreen.roundState = 9;
                Log.flush();
                break;

            case 9:
                if (GameState.multiplayer) {
                    this.text = Strings.steps[22];
                    this.x = 100;
                    this.y = 5;
                    this.align = 0;
                    this.setCursor(this.x, this.y + 20, 0);
                } else {
                    this.text = Strings.steps[21];
                    this.x = 20;
                    this.y = GameCanvas.screenHeight - 30;
                    this.align = 2;
                    this.setCursor(this.x, this.y, 3);
                }
                // With roundState 10, handleAction queues step 10 only when called with force.
                GameScreen.roundState = 10;
                Log.flush();
                break;

            case 10:
                this.x = GameCanvas.halfWidth;
                this.y = GameCanvas.screenHeight - (GameState.margin << 1);
                this.align = 33;
                if (option == 0) {
                    this.width = 140;
                    this.text = Strings.steps[23];
                    GameScreen.roundState = 10;
                    Log.flush();
                    // This points at the first row of the panel list, 42 px in from Anchor.left.
                    // Later steps add whole multiples of Anchor.h to reach lower rows: h for step
                    // 11, 2h for step 12, 3h for step 15, 4h for step 14 and 5h for step 16.
                    this.setCursor(Anchor.left + 22 + 20, Anchor.top + 36, 0);
                } else if (option == 1) {
                    this.text = Strings.steps[24];
                    // startX centres a grid of ShopGrid.columns cells, each Anchor.cell px wide,
                    // inside Anchor.w, then steps 10 px in.
                    int startX = Anchor.left + Anchor.w / 2 - Anchor.cell * ShopGrid.columns / 2 + 10;
                    int startY = Anchor.top + 32;
                    // Points at the first inventory item of itemType 4. Index i sits in column i %
                    // columns and row i / columns, and the cursor goes to that cell's centre plus
                    // 14 px right. For example, with 4 columns, 20-px cells and i = 5, the item is
                    // in column 1 and row 1, so x = startX + 20 + 10 + 14 and y = startY + 20 +
                    // 10. If no item matches, no cursor is set.
                    for (int i = 0; i < Player.inventory.count(); i++) {
                        GameItem item;
                        if ((item = (GameItem) Player.inventory.get(i)).itemType == 4) {
                            this.setCursor(
                                    startX + i % ShopGrid.columns * Anchor.cell
                                            + Anchor.cell / 2 + 14,
                                    startY + i / ShopGrid.columns * Anchor.cell
                                            + Anchor.cell / 2,
                                    10);
                            break;
                        }
                    }
                }
                break;

            case 11:
                this.x = GameCanvas.halfWidth;
                this.y = GameCanvas.screenHeight - (GameState.margin << 1);
                this.align = 33;
                this.width = 140;
                if (option == 0) {
                    // The stage moves to 1, and the tutorial screen and its panel are rebuilt,
                    // only while that screen is the current one. Steps 12, 15 and 16 and
                    // handleAction repeat this pattern for stages 2, 3, 5 and 4.
                    if (GameState.currentScreen == GameState.tutorialScreen) {
                        GameState.tutorialScreen.tutorialStage = 1;
                        GameState.tutorialScreen.refresh();
                        GameState.tutorialScreen.panel.refresh();
                    }
                    this.text = Strings.steps[25];
                    this.setCursor(Anchor.left + 22 + 20, Anchor.top + 36 + Anchor.h, 0);
                } else if (option == 1) {
                    this.text = Strings.steps[26];
                    // Points at quest slot 1 using kind 10, a shorter leftward swing than kind 0.
                    this.setCursor(
                            QuestPanel.slotPositions[1][0] + 20 + 12,
                            QuestPanel.slotPositions[1][1] + 12, 10);
                } else if (option == 2) {
                    this.text = Strings.steps[27];
                }
                break;

            case 12:
                this.x = GameCanvas.halfWidth;
                this.y = GameCanvas.screenHeight - (GameState.margin << 1);
                this.align = 33;
                if (option == 0) {
                    this.width = 140;
                    this.text = Strings.steps[36];
                    this.setCursor(Anchor.left + 22 + 20, Anchor.top + 36 + (Anchor.h << 1), 0);
                    if (GameState.currentScreen == GameState.tutorialScreen) {
                        GameState.tutorialScreen.tutorialStage = 2;
                        GameState.tutorialScreen.refresh();
                        GameState.tutorialScreen.panel.refresh();
                    }
                } else if (option == 1) {
                    this.width = 140;
                    this.text = Strings.steps[37];
                    // Starts from the left edge of a box Anchor.w - 70 wide centred in Anchor,
                    // steps 10 px in and adds a quarter of Anchor.w - 22. Option 2 adds three
                    // quarters instead. For example, with w = 200, option 1 lands at left + 89
                    // (100 - 65 + 10 + 44) and option 2 at left + 177 (adding 44 * 3).
                    this.setCursor(
                            Anchor.left + Anchor.w / 2 - (Anchor.w - 70) / 2 + 10
                                    + (Anchor.w - 22) / 4, Anchor.top + 20, 0);
                } else if (option == 2) {
                    this.width = 140;
                    this.text = Strings.steps[38];
                    this.setCursor(
                            Anchor.left + Anchor.w / 2 - (Anchor.w - 70) / 2 + 10
                                    + (Anchor.w - 22) / 4 * 3, Anchor.top + 20, 0);
                    if (GameState.currentScreen == GameState.tutorialScreen) {
                        GameState.tutorialScreen.panel.reset();
                    }
                } else if (option == 3) {
                    this.width = 140;
                    this.text = Strings.steps[39];
                }
                break;

            case 13:
                this.x = GameCanvas.halfWidth;
                this.y = GameCanvas.screenHeight - (GameState.margin << 1);
                this.align = 33;
                this.width = 140;
                // Text only, with no cursor; advance for option 0 then sets roundState to 15.
                this.text = Strings.steps[32];
                break;

            case 14:
                this.x = GameCanvas.halfWidth;
                this.y = GameCanvas.screenHeight - (GameState.margin << 1);
                this.align = 33;
                // Option 0 sets roundState to 14. handleAction then queues (14, 2), but only when
                // forced and with at least one quest.
                if (option == 0) {
                    this.width = 140;
                    this.text = Strings.steps[28];
                    GameScreen.roundState = 14;
                    Log.flush();
                } else if (option == 1) {
                    this.text = Strings.steps[29];
                    this.x = 100;
                    this.y = 5;
                    this.align = 0;
                    this.setCursor(this.x, this.y + 20, 0);
                } else if (option == 2) {
                    this.text = Strings.steps[30];
                    this.setCursor(Anchor.left + 22 + 20, Anchor.top + 36 + (Anchor.h << 2), 0);
                } else if (option == 3) {
                    this.text = Strings.steps[31];
                }
                break;

            case 15:
                this.x = GameCanvas.halfWidth;
                this.y = GameCanvas.screenHeight - (GameState.margin << 1);
                this.align = 33;
                if (option == 0) {
                    this.width = 140;
                    this.text = Strings.steps[33];
                    this.setCursor(Anchor.left + 22 + 20, Anchor.top + 36 + Anchor.h * 3, 0);
                    if (GameState.currentScreen == GameState.tutorialScreen) {
                        GameState.tutorialScreen.tutorialStage = 3;
                        GameState.tutorialScreen.refresh();
                        GameState.tutorialScreen.panel.refresh();
                    }
                } else if (option == 1) {
                    this.width = 140;
                    this.text = Strings.steps[34];
                    this.setCursor(
                            Anchor.left + Anchor.w / 2 - (Anchor.w - 70) / 2 + 10 + 40 + 20,
                            Anchor.top + 32 + 24, 0);
                }
                break;

            case 16:
                this.x = GameCanvas.halfWidth;
                this.y = GameCanvas.screenHeight - (GameState.margin << 1);
                this.align = 33;
                // roundState becomes 17 before any option is checked, so handleAction's default
                // branch would next queue step 17, which only finishes.
                GameScreen.roundState = 17;
                Log.flush();
                if (option == 0) {
                    // Option 0 shows text only in single-player and option 1 only in multiplayer;
                    // in the other mode the step finishes without text or cursor.
                    if (!GameState.multiplayer) {
                        this.width = 140;
                        this.text = Strings.steps[40];
                        this.setCursor(Anchor.left + 22 + 20, Anchor.top + 36 + Anchor.h * 5, 0);
                        if (GameState.currentScreen == GameState.tutorialScreen) {
                            GameState.tutorialScreen.tutorialStage = 5;
                            GameState.tutorialScreen.refresh();
                            GameState.tutorialScreen.panel.refresh();
                        }
                    } else {
                        this.finished = true;
                    }
                } else if (option == 1) {
                    if (GameState.multiplayer) {
                        this.width = 140;
                        this.text = Strings.steps[41];
                        this.align = 0;
                        this.x = Images.anchors[4][0] + 35;
                        this.y = Images.anchors[4][1] + 35;
                        this.setCursor(this.x, this.y, 0);
                    } else {
                        this.finished = true;
                    }
                }
                break;

            case 17:
                this.finished = true;
                break;

            case 18:
                {
                    // This is the same yes/no dialog as onMenuChoice case 0. Both buttons carry 1,
                    // the yes/no case there, with 1 for yes and 0 for no, and that case tests arg
                    // == 1.
                    ObjectList buttons = new ObjectList();
                    buttons.add(new Button(Strings.yesLabel, 1, 1, this));
                    buttons.add(new Button(Strings.noLabel, 1, 0, this));
                    GameState.showDialog(Strings.steps[1], buttons, false);
                    this.finished = true;
                }
                break;

            case 19:
                this.width = 140;
                this.x = GameCanvas.halfWidth;
                this.y = GameCanvas.screenHeight - (GameState.margin << 1);
                this.align = 33;
                this.text = Strings.steps[42];
                break;

            case 20:
                this.width = 140;
                this.x = GameCanvas.halfWidth;
                this.y = GameCanvas.screenHeight - (GameState.margin << 1);
                this.align = 33;
                this.text = Strings.steps[43];
                break;

            case 21:
                this.width = 140;
                this.x = GameCanvas.halfWidth;
                this.y = GameCanvas.screenHeight - (GameState.margin << 1);
                this.align = 33;
                this.text = Strings.steps[44];
                break;
        }

        // Shared wrapping for every step with text; steps 2 and 3 rewrap with the same width, so
        // their height does not change. Steps without text keep lines null, so paint draws no
        // frame for them.
        if (this.text != null) {
            this.lines = this.font.wrap(this.text, this.width);
            this.height = this.lines.length * GameState.lineHeight;
        }
        // Converts the anchor point into the box's top-left corner. For example, align 33 with x =
        // 120, y = 200, width 140 and 3 lines at lineHeight 12 (height 36) gives drawX = 50 and
        // drawY = 164.
        if (this.align == 0) {
            this.drawX = this.x;
            this.drawY = this.y;
        } else if (this.align == 1) {
            this.drawX = this.x - this.width;
            this.drawY = this.y;
        } else if (this.align == 33) {
            this.drawX = this.x - this.width / 2;
            this.drawY = this.y - this.height;
        } else if (this.align == 3) {
            this.drawX = this.x - this.width / 2;
            this.drawY = this.y - this.height / 2;
        } else if (this.align == -1) {
            this.drawX = this.x - this.width;
            this.drawY = this.y - this.height;
        } else if (this.align == 2) {
            this.drawX = this.x;
            this.drawY = this.y - this.height;
        }
        // Open the text box with the step text
        if (this.text != null) {
            // The text is inset 3 px from the box corner, and paint draws the frame width + 3 wide
            // starting at drawX.
            this.textBox.open(this.text, 0, this.drawX + 3, this.drawY + 3, this.width, this.font);
        }
        GameState.refreshUi();
    }

    // -- Handles button presses in dialog-based steps --

    public final void onMenuChoice(int choice, int arg) {
        switch (choice) {
            // Case 0 reopens the yes/no dialog.
            case 0:
                {
                    ObjectList buttons = new ObjectList();
                    buttons.add(new Button(Strings.yesLabel, 1, 1, this));
                    buttons.add(new Button(Strings.noLabel, 1, 0, this));
                    GameState.showDialog(Strings.steps[1], buttons, false);
                }
                break;
            case 1:
                GameState.closeDialog();
                // A yes answer sets roundState to 2 and queues (1, 0), the first pointing step.
                // Any other answer sets -1, and then handleAction queues nothing more.
                if (arg == 1) {
                    GameScreen.roundState = 2;
                    GameScreen.queueCommand(1, 0);
                } else {
                    GameScreen.roundState = -1;
                }
                Log.flush();
                break;
            case 2:
                GameState.closeDialog();
                // roundState 18 lets handleAction's default branch queue step 18, the yes/no
                // dialog. Both the log and NetSender are flushed here.
                GameScreen.roundState = 18;
                Log.flush();
                NetSender.instance().flush();
                break;
        }
        // The base handler receives every choice after this class has handled it.
        super.onMenuChoice(choice, arg);
    }

    // -- Drawing ------------------------------------------------------------

    public final void paint(Painter g) {
        // The frame and text are drawn only when the step wrapped text, so dialog and textless
        // steps paint at most the cursor.
        if (this.lines != null) {
            BaseHandler.drawFrame(g, this.drawX, this.drawY, this.width + 3, this.height, (byte) 1, 4);
            if (this.textBox != null) {
                this.textBox.draw(g, 0);
            }
        }
        if (this.cursor != null) {
            // The hand image is loaded lazily and shared through BaseHandler. The paint that loads
            // it returns before drawing, so the cursor first appears on the next paint.
            if (BaseHandler.handImage == null) {
                BaseHandler.handImage = ImageLoader.load("/interface/hand.png");
                return;
            }
            g.drawRegion(BaseHandler.handImage, 0, 0, 14, 16, this.cursor.frame, this.cursor.posX, this.cursor.posY, 3);
        }
    }

    // -- Frame update -------------------------------------------------------

    public final void update() {
        // Advance checks run only while nothing is queued, no popup is open and the loader is
        // idle; the text box and cursor below keep animating either way.
        if (GameState.commandQueue == null && GameState.popup == null && !GameState.loader.busy) {
            this.checkAdvance();
            this.checkAdvanceOnKey();
        }
        // Tick the text box
        if (this.textBox != null) {
            this.textBox.tick();
        }
        if (this.cursor != null) {
            // At ages 1 to 9 the cursor moves and each velocity decays by 1 toward 0, at ages 10
            // to 14 it holds still, and at 15 it snaps back to its start with the initial velocity
            // and age 0, so each loop takes 15 updates. For example, velX -5 moves the tip by -5,
            // -4, -3, -2 and -1, a total of 15 px left, before the reset.
            this.cursor.age++;
            if (this.cursor.age < 10) {
                this.cursor.posX += this.cursor.velX;
                this.cursor.posY += this.cursor.velY;
                if (this.cursor.velX > 0) {
                    this.cursor.velX--;
                }
                if (this.cursor.velX < 0) {
                    this.cursor.velX++;
                }
                if (this.cursor.velY > 0) {
                    this.cursor.velY--;
                }
                if (this.cursor.velY < 0) {
                    this.cursor.velY++;
                }
            } else if (this.cursor.age == 15) {
                this.cursor.posX = this.cursor.startX;
                this.cursor.posY = this.cursor.startY;
                this.cursor.velX = this.cursor.initVelX;
                this.cursor.velY = this.cursor.initVelY;
                this.cursor.age = 0;
            }
        }
    }

    // -- Step advance logic -------------------------------------------------

    public final void checkAdvance() {
        // Steps 0, 8, 17 and 18 are left out, so this check never calls advance for them.
        switch (this.step) {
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
            case 21:
                if (GameState.isIdle()) {
                    this.advance();
                }
                break;
        }
    }

    // Same as above but checks the idle flag

    public final void checkAdvanceOnKey() {
        // This uses the same step list as checkAdvance, so the two lists must change together when
        // a step is added.
        switch (this.step) {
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
            case 21:
                if (GameState.idle) {
                    this.advance();
                }
                break;
        }
    }

    // -- Internal: advance to the next step (called when conditions are met) ----------------------------------

    private void advance() {
        // A step that is already finished does not advance again in the same update.
        if (this.finished)
            return;
        // If the text box is still animating, refresh the UI instead of advancing
        if (this.textBox != null && !this.textBox.isDone()) {
            GameState.refreshUi();
            return;
        }

        // Each case queues a follow-up (step, option) pair, changes roundState, or just finishes.
        // A case that breaks reaches finished = true. An option with no handling returns early and
        // leaves the step unfinished, so the same check repeats on later updates.
        switch (this.step) {
            case 1:
                GameScreen.queueCommand(3, 0);
                break;
            // Option 0 queues (2, 1), the second part of the same step; option 1 only finishes.
            case 2:
                if (this.option == 0) {
                    GameScreen.queueCommand(2, 1);
                } else if (this.option != 1) {
                    return;
                }
                break;
            case 3:
                GameScreen.queueCommand(2, 0);
                break;
            case 4:
                GameScreen.queueCommand(5, 0);
                break;
            case 5:
                GameScreen.queueCommand(6, 0);
                break;
            case 6:
                GameScreen.queueCommand(7, 0);
                // Besides queueing (7, 0), step 6 posts the fixed chat message.
                GameState.chat.addMessage(Strings.chatSender, "", Strings.chatText, (byte) 0, false);
                break;
            case 7:
                // Step 7 moves roundState to 8, so handleAction next queues step 8, the
                // enemy-pointing step.
                this.finished = true;
                GameScreen.roundState = 8;
                Log.flush();
                return;
            case 9:
                // The constructor already set roundState to 10 for step 9, so it only needs to
                // finish.
                this.finished = true;
                return;
            case 10:
                // Option 0 queues (10, 1), and option 1 moves on to (11, 0).
                if (this.option == 0) {
                    GameScreen.queueCommand(10, 1);
                } else if (this.option == 1) {
                    GameScreen.queueCommand(11, 0);
                } else {
                    return;
                }
                break;
            case 11:
                // Options 0 and 1 queue the next option of step 11, and option 2 hands over
                // through roundState 14.
                if (this.option == 0) {
                    GameScreen.queueCommand(11, 1);
                } else if (this.option == 1) {
                    GameScreen.queueCommand(11, 2);
                } else if (this.option == 2) {
                    GameScreen.roundState = 14;
                    Log.flush();
                } else {
                    return;
                }
                break;
            case 12:
                // Options 0 to 2 queue the next option of step 12, and option 3 hands over through
                // roundState 16.
                if (this.option == 0) {
                    GameScreen.queueCommand(12, 1);
                } else if (this.option == 1) {
                    GameScreen.queueCommand(12, 2);
                } else if (this.option == 2) {
                    GameScreen.queueCommand(12, 3);
                } else if (this.option == 3) {
                    GameScreen.roundState = 16;
                    Log.flush();
                } else {
                    return;
                }
                break;
            case 13:
                // Only option 0 is handled, moving roundState to 15 so that a forced handleAction
                // queues (15, 0).
                if (this.option == 0) {
                    GameScreen.roundState = 15;
                    Log.flush();
                } else {
                    return;
                }
                break;
            case 14:
                // Options 0 and 1 only finish. Option 2 queues (14, 3), and option 3 sets
                // roundState to 13, which handleAction's default branch turns into step 13.
                if (this.option != 0 && this.option != 1) {
                    if (this.option == 2) {
                        GameScreen.queueCommand(14, 3);
                    } else if (this.option == 3) {
                        GameScreen.roundState = 13;
                        Log.flush();
                    } else {
                        return;
                    }
                }
                break;
            case 15:
                // Option 1 jumps back to the start of step 12 rather than moving forward in
                // numbering.
                if (this.option == 0) {
                    GameScreen.queueCommand(15, 1);
                } else if (this.option == 1) {
                    GameScreen.queueCommand(12, 0);
                } else {
                    return;
                }
                break;
            case 16:
                // Options 0 and 1 of step 16 finish with no follow-up; steps 19 to 21 likewise
                // only finish.
                if (this.option != 0 && this.option != 1) {
                    return;
                }
                break;
            case 19:
            case 20:
            case 21:
                break;
            default:
                return;
        }
        this.finished = true;
    }

    // -- Cursor helper ------------------------------------------------------
    // px    screen x of the cursor tip
    // py    screen y of the cursor tip
    // kind  0 and 10 swing left, 1 swings right, 2 swings up, 3 and 5 swing down;
    //       also selects the cursor frame

    private void setCursor(int px, int py, int kind) {
        // Replaces any earlier cursor. The start point and initial velocities are stored so update
        // can replay the swing from the same place.
        this.cursor = new Bullet(px, py);
        this.cursor.startX = this.cursor.posX;
        this.cursor.startY = this.cursor.posY;
        // Kinds 0 and 10 set no frame and keep the one Bullet starts with; any kind not listed
        // here also keeps Bullet's own velocity.
        if (kind == 0) {
            this.cursor.velX = -5;
            this.cursor.velY = 0;
        } else if (kind == 1) {
            this.cursor.velX = 5;
            this.cursor.velY = 0;
            this.cursor.frame = 2;
        } else if (kind == 2) {
            this.cursor.velX = 0;
            this.cursor.velY = -5;
            this.cursor.frame = 5;
        } else if (kind == 3 || kind == 5) {
            this.cursor.velX = 0;
            this.cursor.velY = 5;
            if (kind == 3) {
                this.cursor.frame = 6;
            } else {
                this.cursor.frame = 7;
            }
        } else if (kind == 10) {
            this.cursor.velX = -3;
            this.cursor.velY = 0;
        }
        this.cursor.initVelX = this.cursor.velX;
        this.cursor.initVelY = this.cursor.velY;
    }

    // -- Static helper: remove a pending step from the command queue --------

    public static void dismissStep(int stepId) {
        // With no queue there is nothing to remove. Queue entries are cast to TutorialStep, so the
        // queue must hold only this type.
        if (GameScreen.commandQueue == null) {
            return;
        }
        for (int idx = 0; idx < GameScreen.commandQueue.count(); idx++) {
            TutorialStep h;
            if ((h = (TutorialStep) GameScreen.commandQueue.get(idx)).step == stepId) {
                GameScreen.commandQueue.remove(h);
            }
        }
    }

    // -- Static: queues the step that follows the current round state --

    public static void handleAction(boolean force) {
        // A negative roundState, set by the no answer in onMenuChoice, queues nothing.
        if (GameScreen.roundState < 0) {
            return;
        }
        switch (GameScreen.roundState) {
            case 2:
                // State 2 skips ahead to (4, 0) and removes queued step 2 entries.
                GameScreen.queueCommand(4, 0);
                dismissStep(2);
                return;
            case 8:
                GameScreen.queueCommand(8, 0);
                return;
            case 9:
                GameScreen.queueCommand(9, 0);
                return;
            // States 10, 14, 15 and 16 queue only when force is set and their extra condition
            // holds. Otherwise they break out before reaching the default, so nothing is queued.
            case 10:
                if (force) {
                    GameScreen.queueCommand(10, 0);
                    return;
                }
                break;
            case 14:
                // State 14 also needs at least one quest, and it raises the tutorial screen to
                // stage 4 when that screen is showing.
                if (force && Player.quests.count() > 0) {
                    GameScreen.queueCommand(14, 2);
                    if (GameState.currentScreen == GameState.tutorialScreen) {
                        GameState.tutorialScreen.tutorialStage = 4;
                        GameState.tutorialScreen.refresh();
                        GameState.tutorialScreen.panel.refresh();
                        return;
                    }
                }
                break;
            case 15:
                if (force) {
                    GameScreen.queueCommand(15, 0);
                    return;
                }
                break;
            case 16:
                // State 16 is handled here only in single-player. In multiplayer, step 16 option 1
                // gets queued elsewhere.
                if (force && !GameState.multiplayer) {
                    GameScreen.queueCommand(16, 0);
                    return;
                }
                break;
            default:
                // Any other state queues the step with the same id and option 0. For example,
                // roundState 18 queues the yes/no dialog, and 17 queues a step that finishes at
                // once.
                GameScreen.queueCommand(GameScreen.roundState, 0);
                break;
        }
    }
}
