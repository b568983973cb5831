/*
 * Each TutorialStep is one step of a guided tutorial, picked by a stage number and an option. The
 * constructor chooses the step's text, an anchor point, an alignment code and an animated hand
 * pointer. For many stages it also stores GameWorldScreen.lastLevel and saves progress. Each
 * update polls the confirm key and pointer while no dialog, popup or stats menu is open, and
 * advances the text box and the pointer animation; performAction then queues the next step and
 * sets finished. The static onConfirm maps the saved lastLevel back to a step to queue, and
 * removeStage drops queued steps by stage.
 */
package unnamed;

public final class TutorialStep
extends BaseHandler {
    /**
     * Anchor point of the text box, in screen pixels. The align code decides which corner or edge
     * of the box sits on this point.
     */
    private int posX;
    private int posY;
    /**
     * Wrap width of the text. It is 100 by default and 140 for the longer panel texts. The frame
     * drawn in render is three pixels wider than this.
     */
    private int width;
    /**
     * Height of the wrapped text: the number of wrapped lines times Game.lineHeight. It stays 0
     * when a step has no text.
     */
    private int height;
    /**
     * Tutorial stage number. It selects the constructor branch, decides whether checkKeyConfirm
     * and checkPointerConfirm react at all, and decides what performAction queues. removeStage
     * matches queued steps on it.
     */
    private int stage;
    /**
     * Sub-step within a stage. Several stages read it to choose a different text, pointer target
     * and follow-up action.
     */
    private int option;
    private Button action;
    private Fonts font;
    private String text;
    /**
     * Wrapped lines of text. render draws the frame only when this is non-null, so a stage with no
     * text draws only the pointer.
     */
    private String[] lines;
    /**
     * Animated hand marker. It is null when the stage calls setPointer on no path, and then
     * nothing is drawn or animated.
     */
    private Bullet pointer;
    public boolean active;
    /**
     * Set once the step has acted or needs no input. performAction checks it first, so a finished
     * step never acts a second time.
     */
    public boolean finished;
    /**
     * True only when stage 8 found a matching actor to point at.
     */
    public boolean targeted;
    private int drawX;
    private int drawY;
    /**
     * Alignment code for the box relative to (posX, posY). Codes 0, 1, 2, 3, 33 and -1 are
     * resolved at the end of the constructor; any other value leaves drawX and drawY at 0.
     */
    private int align;
    private TextBox2 textBox = new TextBox2();

    /**
     * Builds the step for stage n and option n2. It sets the text and positions first, then wraps
     * the text, resolves the alignment into drawX and drawY, loads the text box, and finally
     * clears pending input.
     */
    public TutorialStep(int n, int n2) {
        this.stage = n;
        this.option = n2;
        this.active = true;
        this.width = 100;
        this.font = Fonts.regular;
        // Stages that write lastLevel and save progress are the ones a later onConfirm call can
        // resume from.
        switch (n) {
            case 18: {
                // Stage 18 only opens a yes/no dialog. The buttons carry the same numbers that
                // handleOption case 1 reads, with n2 of 1 taken as the yes path.
                ObjectList dialogButtons = new ObjectList();
                dialogButtons.add(new Button(Strings.yesLabel, 1, 1, this));
                dialogButtons.add(new Button(Strings.noLabel, 1, 0, this));
                Game.showDialog(Strings.tutorialTexts[1], dialogButtons, false);
                // Stages 0 and 18 are also missing from the confirm switches, so setting finished
                // here leaves all later work to the dialog buttons.
                this.finished = true;
                break;
            }
            case 0: {
                // handleOption case 2 is the branch that closes this dialog, records lastLevel 18
                // and saves.
                this.action = new Button(Strings.continueLabel, 2, this);
                Game.showDialog(Strings.tutorialTexts[0], this.action, false);
                this.finished = true;
                break;
            }
            case 1: {
                this.text = Strings.tutorialTexts[2];
                this.posX = 100;
                this.posY = 5;
                this.align = 0;
                // The pointer sits 20 pixels below the top-left anchor. Direction 0 starts it
                // sliding left at 5 pixels per tick.
                this.setPointer(this.posX, this.posY + 20, 0);
                // Storing this stage lets a later onConfirm resume here through its default case,
                // which queues (1, 0).
                GameWorldScreen.lastLevel = n;
                ResourceLoader.saveProgress();
                break;
            }
            case 2: {
                // An option other than 0 or 1 leaves text null, so this step gets no box and keeps
                // only its pointer.
                if (this.option == 0) {
                    this.text = Strings.tutorialTexts[3];
                } else if (this.option == 1) {
                    if (Game.touchScreen) {
                        this.text = Strings.tutorialTexts[5];
                    } else {
                        this.text = Strings.tutorialTexts[4];
                    }
                }
                // The wrap is done early here because the touch branch below needs height to place
                // the pointer under the text. The common wrap after the switch computes the same
                // values again.
                this.lines = this.font.wrapText(this.text, this.width);
                this.height = this.lines.length * Game.lineHeight;
                // Touch layouts other than layout 1 point at HUD button 1 with the box to the left
                // of the anchor. Otherwise the step points at HUD button 2 with the box centred
                // above it.
                if (Game.touchScreen && Images.hudLayout != 1) {
                    this.posX = Images.hudButtonPositions[1][0];
                    this.posY = Images.hudButtonPositions[1][1] - 30;
                    this.align = 1;
                    // Direction 5 moves the pointer downward, using transform 7.
                    this.setPointer(this.posX, this.posY + this.height, 5);
                } else {
                    this.posX = Images.hudButtonPositions[2][0];
                    this.posY = Images.hudButtonPositions[2][1] - 30;
                    this.align = 33;
                    this.setPointer(this.posX, this.posY, 5);
                }
                GameWorldScreen.lastLevel = this.stage;
                ResourceLoader.saveProgress();
                break;
            }
            case 3: {
                if (Game.touchScreen) {
                    // Touch layout 1 reuses text 8, the same text stage 4 shows for that layout,
                    // and places the box bottom-centre with no pointer.
                    if (Images.hudLayout == 1) {
                        this.text = Strings.tutorialTexts[8];
                        this.posX = GameCanvas.halfWidth;
                        // Twice the soft key height above the bottom edge. With align 33 this
                        // becomes the bottom-centre of the box, so the box rests just above the
                        // soft keys.
                        this.posY = GameCanvas.screenHeight - (Game.softKeyHeight << 1);
                        this.align = 33;
                    } else {
                        this.text = Strings.tutorialTexts[7];
                        this.posX = Images.hudPanelX + 15;
                        this.posY = Images.hudPanelY - 45;
                        this.align = 0;
                        // The wrap happens early here so the pointer can be placed at the bottom
                        // edge of the text.
                        this.lines = this.font.wrapText(this.text, this.width);
                        this.height = this.lines.length * Game.lineHeight;
                        this.setPointer(this.posX, this.posY + this.height, 3);
                    }
                } else {
                    this.text = Strings.tutorialTexts[6];
                    this.posX = GameCanvas.halfWidth;
                    this.posY = GameCanvas.screenHeight - (Game.softKeyHeight << 1);
                    this.align = 33;
                }
                GameWorldScreen.lastLevel = this.stage;
                ResourceLoader.saveProgress();
                break;
            }
            case 4: {
                if (Game.touchScreen) {
                    if (Images.hudLayout == 1) {
                        this.text = Strings.tutorialTexts[8];
                        this.posX = GameCanvas.halfWidth;
                        this.posY = GameCanvas.screenHeight - (Game.softKeyHeight << 1);
                        this.align = 33;
                    } else {
                        this.text = Strings.tutorialTexts[10];
                        this.posX = Images.hudIconPositions[3][0] - 15;
                        this.posY = Images.hudIconPositions[3][1];
                        this.align = 1;
                        // Direction 1 slides the pointer right and uses transform 2. Its anchor is
                        // 20 pixels below the icon's top.
                        this.setPointer(this.posX, this.posY + 20, 1);
                    }
                } else {
                    this.text = Strings.tutorialTexts[9];
                    this.posX = GameCanvas.halfWidth;
                    this.posY = GameCanvas.screenHeight - (Game.softKeyHeight << 1);
                    this.align = 33;
                }
                GameWorldScreen.lastLevel = n;
                ResourceLoader.saveProgress();
                break;
            }
            case 5: {
                if (Game.touchScreen) {
                    this.text = Strings.tutorialTexts[18];
                    this.posX = Images.hudIconPositions[2][0] - 15;
                    this.posY = Images.hudIconPositions[2][1] + 20;
                    // Align -1 makes the anchor the bottom-right corner of the box, so the box
                    // lies above and to the left of the icon.
                    this.align = -1;
                    this.setPointer(this.posX, this.posY - 5, 1);
                } else {
                    this.text = Strings.tutorialTexts[17];
                    this.posX = GameCanvas.halfWidth;
                    this.posY = GameCanvas.screenHeight - (Game.softKeyHeight << 1);
                    this.align = 33;
                }
                GameWorldScreen.lastLevel = n;
                ResourceLoader.saveProgress();
                break;
            }
            case 6: {
                if (Game.touchScreen) {
                    this.text = Strings.tutorialTexts[13];
                    this.posX = Images.hudIconPositions[1][0] + 35;
                    this.posY = Images.hudIconPositions[1][1];
                    this.align = 0;
                    this.setPointer(this.posX, this.posY + 15, 0);
                } else {
                    this.text = Strings.tutorialTexts[12];
                    this.posX = GameCanvas.halfWidth;
                    this.posY = GameCanvas.screenHeight - (Game.softKeyHeight << 1);
                    this.align = 33;
                }
                GameWorldScreen.lastLevel = n;
                ResourceLoader.saveProgress();
                break;
            }
            case 7: {
                if (Game.touchScreen) {
                    this.text = Strings.tutorialTexts[15];
                    this.posX = Images.hudBadgeX + 35;
                    this.posY = Images.hudBadgeY;
                    this.align = 0;
                    this.setPointer(this.posX, this.posY + 15, 0);
                } else {
                    this.text = Strings.tutorialTexts[14];
                    this.posX = Images.hudBadgeX + 35;
                    this.posY = Images.hudBadgeY;
                    this.align = 0;
                    this.setPointer(this.posX, this.posY + 15, 0);
                }
                GameWorldScreen.lastLevel = n;
                ResourceLoader.saveProgress();
                break;
            }
            case 8: {
                if (Game.touchScreen) {
                    this.text = Strings.tutorialTexts[20];
                } else {
                    this.text = Strings.tutorialTexts[19];
                }
                // The scan stops at the first player actor whose kind is 3, 4 or 7. If none
                // matches, posX and posY stay 0, no pointer is set and targeted stays false.
                int index = 0;
                while (index < GameWorldScreen.players.size()) {
                    Actor actor = (Actor)GameWorldScreen.players.get(index);
                    if (actor.kind == 3 || actor.kind == 4 || actor.kind == 7) {
                        this.posX = actor.screenX;
                        // Placing the anchor 40 pixels above the actor, with align 33, puts the
                        // box centred above its screen position.
                        this.posY = actor.screenY - 40;
                        this.align = 33;
                        this.setPointer(this.posX, this.posY, 3);
                        this.targeted = true;
                        break;
                    }
                    ++index;
                }
                // Saves 9 rather than 8, so a later onConfirm queues stage 9. Stage 8 is not in
                // the confirm switches, so this step never finishes through input in this class.
                GameWorldScreen.lastLevel = 9;
                ResourceLoader.saveProgress();
                break;
            }
            case 9: {
                if (Game.touchScreen) {
                    this.text = Strings.tutorialTexts[22];
                    this.posX = 100;
                    this.posY = 5;
                    this.align = 0;
                    this.setPointer(this.posX, this.posY + 20, 0);
                } else {
                    this.text = Strings.tutorialTexts[21];
                    this.posX = 20;
                    this.posY = GameCanvas.screenHeight - 30;
                    // Align 2 anchors the box's bottom-left corner at (20, screenHeight - 30).
                    this.align = 2;
                    this.setPointer(this.posX, this.posY, 3);
                }
                GameWorldScreen.lastLevel = 10;
                ResourceLoader.saveProgress();
                break;
            }
            case 10: {
                this.posX = GameCanvas.halfWidth;
                this.posY = GameCanvas.screenHeight - (Game.softKeyHeight << 1);
                this.align = 33;
                // Option 0 is the only branch of stage 10 that saves progress. An option other
                // than 0 or 1 leaves text null.
                if (n2 == 0) {
                    this.width = 140;
                    this.text = Strings.tutorialTexts[23];
                    GameWorldScreen.lastLevel = 10;
                    ResourceLoader.saveProgress();
                    // The pointer targets the first row of the panel list. Stages 11, 12, 15 and
                    // 16 add 1, 2, 3 and 5 row heights to reach later rows, and stage 14 adds 4.
                    this.setPointer(BaseScreen.panelX + 22 + 20, BaseScreen.panelY + 36, 0);
                    break;
                }
                if (n2 != 1) break;
                this.text = Strings.tutorialTexts[24];
                // Left edge of the shop grid: the panel centre minus half of all columns, plus a
                // 10-pixel margin.
                int gridX = BaseScreen.panelX + BaseScreen.panelWidth / 2 - BaseScreen.cellSize * ShopTab.columns / 2 + 10;
                int gridY = BaseScreen.panelY + 32;
                int index = 0;
                // Point at the first inventory item of category 4
                while (index < LocalPlayer.inventory.size()) {
                    Item item = (Item)LocalPlayer.inventory.get(index);
                    if (item.category == 4) {
                        // Inventory position maps to grid cells row by row. For example, index 5
                        // with 4 columns is column 1, row 1, so x = gridX + cellSize + cellSize/2
                        // + 14 and y = gridY + cellSize + cellSize/2. If no item has category 4,
                        // there is no pointer.
                        this.setPointer(gridX + index % ShopTab.columns * BaseScreen.cellSize + BaseScreen.cellSize / 2 + 14, gridY + index / ShopTab.columns * BaseScreen.cellSize + BaseScreen.cellSize / 2, 10);
                        break;
                    }
                    ++index;
                }
                break;
            }
            case 11: {
                this.posX = GameCanvas.halfWidth;
                this.posY = GameCanvas.screenHeight - (Game.softKeyHeight << 1);
                this.align = 33;
                this.width = 140;
                if (n2 == 0) {
                    // The home screen tab is switched only when the home screen is active;
                    // otherwise only the text and pointer are set.
                    if (Game.activeScreen == Game.homeScreen) {
                        Game.homeScreen.selectedTab = 1;
                        Game.homeScreen.refreshLayout();
                        Game.homeScreen.panel.resetSelection();
                    }
                    this.text = Strings.tutorialTexts[25];
                    this.setPointer(BaseScreen.panelX + 22 + 20, BaseScreen.panelY + 36 + BaseScreen.rowHeight, 0);
                    break;
                }
                if (n2 == 1) {
                    this.text = Strings.tutorialTexts[26];
                    // Direction 10 is a slower leftward nudge, starting at 3 pixels per tick.
                    this.setPointer(ItemSlotPanel.slotPositions[1][0] + 20 + 12, ItemSlotPanel.slotPositions[1][1] + 12, 10);
                    break;
                }
                if (n2 != 2) break;
                this.text = Strings.tutorialTexts[27];
                break;
            }
            case 12: {
                this.posX = GameCanvas.halfWidth;
                this.posY = GameCanvas.screenHeight - (Game.softKeyHeight << 1);
                this.align = 33;
                if (n2 == 0) {
                    this.width = 140;
                    this.text = Strings.tutorialTexts[36];
                    this.setPointer(BaseScreen.panelX + 22 + 20, BaseScreen.panelY + 36 + (BaseScreen.rowHeight << 1), 0);
                    if (Game.activeScreen != Game.homeScreen) break;
                    Game.homeScreen.selectedTab = 2;
                    Game.homeScreen.refreshLayout();
                    Game.homeScreen.panel.resetSelection();
                    break;
                }
                if (n2 == 1) {
                    this.width = 140;
                    this.text = Strings.tutorialTexts[37];
                    // Integer arithmetic. With panelWidth 200 this gives panelX + 100 - 65 + 10 +
                    // 44 = panelX + 89. Option 2 below uses three quarter-steps instead of one,
                    // giving panelX + 177.
                    this.setPointer(BaseScreen.panelX + BaseScreen.panelWidth / 2 - (BaseScreen.panelWidth - 70) / 2 + 10 + (BaseScreen.panelWidth - 22) / 4, BaseScreen.panelY + 20, 0);
                    break;
                }
                if (n2 == 2) {
                    this.width = 140;
                    this.text = Strings.tutorialTexts[38];
                    // (panelWidth - 22) / 4 is truncated before the multiplication by 3, so this
                    // point is exactly three steps of the option 1 spacing from the same base.
                    this.setPointer(BaseScreen.panelX + BaseScreen.panelWidth / 2 - (BaseScreen.panelWidth - 70) / 2 + 10 + (BaseScreen.panelWidth - 22) / 4 * 3, BaseScreen.panelY + 20, 0);
                    if (Game.activeScreen != Game.homeScreen) break;
                    // This opens the panel's detail view before option 3 is shown.
                    Game.homeScreen.panel.showDetails();
                    break;
                }
                if (n2 != 3) break;
                this.width = 140;
                this.text = Strings.tutorialTexts[39];
                break;
            }
            case 13: {
                this.posX = GameCanvas.halfWidth;
                this.posY = GameCanvas.screenHeight - (Game.softKeyHeight << 1);
                this.align = 33;
                this.width = 140;
                this.text = Strings.tutorialTexts[32];
                break;
            }
            case 14: {
                this.posX = GameCanvas.halfWidth;
                this.posY = GameCanvas.screenHeight - (Game.softKeyHeight << 1);
                this.align = 33;
                if (n2 == 0) {
                    this.width = 140;
                    this.text = Strings.tutorialTexts[28];
                    GameWorldScreen.lastLevel = 14;
                    ResourceLoader.saveProgress();
                    // Option 0 saves lastLevel 14. onConfirm for 14 queues option 2 only when
                    // confirmed and the quest list is non-empty.
                    break;
                }
                if (n2 == 1) {
                    this.text = Strings.tutorialTexts[29];
                    this.posX = 100;
                    this.posY = 5;
                    this.align = 0;
                    this.setPointer(this.posX, this.posY + 20, 0);
                    break;
                }
                if (n2 == 2) {
                    this.text = Strings.tutorialTexts[30];
                    this.setPointer(BaseScreen.panelX + 22 + 20, BaseScreen.panelY + 36 + (BaseScreen.rowHeight << 2), 0);
                    break;
                }
                if (n2 != 3) break;
                this.text = Strings.tutorialTexts[31];
                break;
            }
            case 15: {
                this.posX = GameCanvas.halfWidth;
                this.posY = GameCanvas.screenHeight - (Game.softKeyHeight << 1);
                this.align = 33;
                if (n2 == 0) {
                    this.width = 140;
                    this.text = Strings.tutorialTexts[33];
                    this.setPointer(BaseScreen.panelX + 22 + 20, BaseScreen.panelY + 36 + BaseScreen.rowHeight * 3, 0);
                    if (Game.activeScreen != Game.homeScreen) break;
                    Game.homeScreen.selectedTab = 3;
                    Game.homeScreen.refreshLayout();
                    Game.homeScreen.panel.resetSelection();
                    break;
                }
                if (n2 != 1) break;
                this.width = 140;
                this.text = Strings.tutorialTexts[34];
                // The pointer targets a fixed 70-pixel offset past the left edge of the panel's
                // centred inner area, 56 pixels below the panel top.
                this.setPointer(BaseScreen.panelX + BaseScreen.panelWidth / 2 - (BaseScreen.panelWidth - 70) / 2 + 10 + 40 + 20, BaseScreen.panelY + 32 + 24, 0);
                break;
            }
            case 16: {
                this.posX = GameCanvas.halfWidth;
                this.posY = GameCanvas.screenHeight - (Game.softKeyHeight << 1);
                this.align = 33;
                // Saved before the option checks, so every option of stage 16 leaves lastLevel at
                // 17. onConfirm's default case later queues (17, 0), a step that finishes at once.
                GameWorldScreen.lastLevel = 17;
                ResourceLoader.saveProgress();
                if (n2 == 0) {
                    // On touch screens, option 0 has nothing to show and finishes at once. On
                    // other input, option 1 is the one that finishes at once.
                    if (Game.touchScreen) {
                        this.finished = true;
                        break;
                    }
                    this.width = 140;
                    this.text = Strings.tutorialTexts[40];
                    this.setPointer(BaseScreen.panelX + 22 + 20, BaseScreen.panelY + 36 + BaseScreen.rowHeight * 5, 0);
                    if (Game.activeScreen != Game.homeScreen) break;
                    Game.homeScreen.selectedTab = 5;
                    Game.homeScreen.refreshLayout();
                    Game.homeScreen.panel.resetSelection();
                    break;
                }
                if (n2 != 1) break;
                if (Game.touchScreen) {
                    this.width = 140;
                    this.text = Strings.tutorialTexts[41];
                    this.align = 0;
                    this.posX = Images.hudIconPositions[4][0] + 35;
                    this.posY = Images.hudIconPositions[4][1] + 35;
                    // The anchor is 35 pixels right of and below HUD icon 4. The box's top-left
                    // corner and the pointer both start there.
                    this.setPointer(this.posX, this.posY, 0);
                    break;
                }
                this.finished = true;
                break;
            }
            case 17: {
                this.finished = true;
                break;
            }
            case 19: {
                this.width = 140;
                this.posX = GameCanvas.halfWidth;
                this.posY = GameCanvas.screenHeight - (Game.softKeyHeight << 1);
                this.align = 33;
                this.text = Strings.tutorialTexts[42];
                break;
            }
            case 20: {
                this.width = 140;
                this.posX = GameCanvas.halfWidth;
                this.posY = GameCanvas.screenHeight - (Game.softKeyHeight << 1);
                this.align = 33;
                this.text = Strings.tutorialTexts[43];
                break;
            }
            case 21: {
                this.width = 140;
                this.posX = GameCanvas.halfWidth;
                this.posY = GameCanvas.screenHeight - (Game.softKeyHeight << 1);
                this.align = 33;
                // Last case of the switch, so control leaves the switch without a break.
                this.text = Strings.tutorialTexts[44];
            }
        }
        // Common wrap for every stage that set text. A null text leaves lines null and height 0,
        // so render skips the frame.
        if (this.text != null) {
            this.lines = this.font.wrapText(this.text, this.width);
            this.height = this.lines.length * Game.lineHeight;
        }
        // Place the text box relative to the anchor point according to the alignment code
        if (this.align == 0) {
            this.drawX = this.posX;
            this.drawY = this.posY;
        } else if (this.align == 1) {
            this.drawX = this.posX - this.width;
            this.drawY = this.posY;
        } else if (this.align == 33) {
            this.drawX = this.posX - this.width / 2;
            this.drawY = this.posY - this.height;
        } else if (this.align == 3) {
            this.drawX = this.posX - this.width / 2;
            this.drawY = this.posY - this.height / 2;
        } else if (this.align == -1) {
            this.drawX = this.posX - this.width;
            this.drawY = this.posY - this.height;
        } else if (this.align == 2) {
            this.drawX = this.posX;
            this.drawY = this.posY - this.height;
        }
        if (this.text != null) {
            // The text is inset 3 pixels inside the frame that render draws at (drawX, drawY).
            this.textBox.setText(this.text, 0, this.drawX + 3, this.drawY + 3, this.width, this.font);
        }
        // Clearing input here stops the press that created this step from being read as a confirm
        // in the same frame.
        Game.resetInput();
    }

    @Override
    public final void handleOption(int n, int n2) {
        switch (n) {
            case 0: {
                ObjectList objectList = new ObjectList();
                objectList.add(new Button(Strings.yesLabel, 1, 1, this));
                objectList.add(new Button(Strings.noLabel, 1, 0, this));
                Game.showDialog(Strings.tutorialTexts[1], objectList, false);
                break;
            }
            case 1: {
                Game.closeDialog();
                // A yes records lastLevel 2 and queues (1, 0) at once. A no stores -1, which makes
                // every later onConfirm call return without queuing anything.
                if (n2 == 1) {
                    GameWorldScreen.lastLevel = 2;
                    GameWorldScreen.queueCommand(1, 0);
                } else {
                    GameWorldScreen.lastLevel = -1;
                }
                ResourceLoader.saveProgress();
                break;
            }
            case 2: {
                Game.closeDialog();
                GameWorldScreen.lastLevel = 18;
                ResourceLoader.saveProgress();
                // Last case, so control falls out of the switch into the super call.
                Messenger.getInstance().refresh();
            }
        }
        super.handleOption(n, n2);
    }

    @Override
    public final void render(ScreenGraphics screenGraphics) {
        // The frame is drawn 3 pixels wider than the text width, to match the 3-pixel text inset.
        if (this.lines != null) {
            BaseHandler.drawFrame(screenGraphics, this.drawX, this.drawY, this.width + 3, this.height, (byte)1, 4);
            if (this.textBox != null) {
                this.textBox.render(screenGraphics, 0);
            }
        }
        if (this.pointer != null) {
            // The hand image is loaded the first time it is needed. That frame returns without
            // drawing the pointer; it appears from the next render on.
            if (BaseHandler.handImage == null) {
                BaseHandler.handImage = GameImage.load("/interface/hand.png");
                return;
            }
            // Draws a 14 by 16 region with the pointer's transform, centred on its position by
            // anchor code 3.
            screenGraphics.drawRegion(BaseHandler.handImage, 0, 0, 14, 16, this.pointer.transform, this.pointer.x, this.pointer.y, 3);
        }
    }

    public final void update() {
        // Confirm input is ignored while a dialog, a popup or the stats menu is open, so presses
        // aimed at them do not advance the tutorial.
        if (Game.dialog == null && Game.popup == null && !Game.hud.menuStats) {
            this.checkKeyConfirm();
            this.checkPointerConfirm();
        }
        if (this.textBox != null) {
            this.textBox.update();
        }
        if (this.pointer != null) {
            // One animation cycle is 15 updates. On ticks 1 to 9 the pointer moves, and each
            // velocity component shrinks by 1 toward zero. Ticks 10 to 14 hold still, and tick 15
            // restores the start values. For example, -5 moves -5, -4, -3, -2, -1 and then 0, a
            // total of -15 pixels; a start of -3 covers -6.
            ++this.pointer.ticks;
            if (this.pointer.ticks < 10) {
                this.pointer.x += this.pointer.velocityX;
                this.pointer.y += this.pointer.velocityY;
                if (this.pointer.velocityX > 0) {
                    --this.pointer.velocityX;
                }
                if (this.pointer.velocityX < 0) {
                    ++this.pointer.velocityX;
                }
                if (this.pointer.velocityY > 0) {
                    --this.pointer.velocityY;
                }
                if (this.pointer.velocityY < 0) {
                    ++this.pointer.velocityY;
                }
            } else if (this.pointer.ticks == 15) {
                this.pointer.x = this.pointer.startX;
                this.pointer.y = this.pointer.startY;
                this.pointer.velocityX = this.pointer.startVelocityX;
                this.pointer.velocityY = this.pointer.startVelocityY;
                this.pointer.ticks = 0;
            }
        }
    }

    /**
     * Stages 0, 8, 17 and 18 are left out, so they never act on a key press. The stage list must
     * stay the same as in checkPointerConfirm.
     */
    public final void checkKeyConfirm() {
        switch (this.stage) {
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
                if (Game.isConfirmPressed()) {
                    this.performAction();
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Same stage list as checkKeyConfirm. If both inputs arrive in one update, performAction runs
     * twice, and its finished check makes the second call do nothing.
     */
    public final void checkPointerConfirm() {
        switch (this.stage) {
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
                if (Game.pointerConfirmed) {
                    this.performAction();
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Advances the tutorial from a confirm press. Cases that break fall through to finished =
     * true; cases that return leave the step unfinished, so it can act again on a later press.
     */
    private void performAction() {
        // A step that is already finished does not act again in the same update.
        if (this.finished)
            return;
        // While the text box reports it is not complete, the press is used up by resetting input
        // and nothing else happens.
        if (this.textBox != null && !this.textBox.isComplete()) {
            Game.resetInput();
            return;
        }
        switch (this.stage) {
            case 1: {
                GameWorldScreen.queueCommand(3, 0);
                break;
            }
            case 2: {
                if (this.option == 0) {
                    GameWorldScreen.queueCommand(2, 1);
                    break;
                }
                // Option 1 finishes without queuing anything. Any other option returns and stays
                // unfinished.
                if (this.option == 1) break;
                return;
            }
            case 3: {
                GameWorldScreen.queueCommand(2, 0);
                break;
            }
            case 4: {
                GameWorldScreen.queueCommand(5, 0);
                break;
            }
            case 5: {
                GameWorldScreen.queueCommand(6, 0);
                break;
            }
            case 6: {
                GameWorldScreen.queueCommand(7, 0);
                Game.notifier.showMessage(Strings.hintTitle, "", Strings.hintText, (byte)0, false);
                break;
            }
            case 7: {
                this.finished = true;
                // lastLevel 8 makes a later onConfirm queue (8, 0), the actor-pointing step.
                GameWorldScreen.lastLevel = 8;
                ResourceLoader.saveProgress();
                return;
            }
            case 9: {
                this.finished = true;
                return;
            }
            case 10: {
                if (this.option == 0) {
                    // The pairs passed to queueCommand follow this class's stage and option
                    // numbers in order. Here option 0 queues (10, 1), and option 1 moves on to
                    // (11, 0).
                    GameWorldScreen.queueCommand(10, 1);
                    break;
                }
                if (this.option == 1) {
                    GameWorldScreen.queueCommand(11, 0);
                    break;
                }
                return;
            }
            case 11: {
                if (this.option == 0) {
                    GameWorldScreen.queueCommand(11, 1);
                    break;
                }
                if (this.option == 1) {
                    GameWorldScreen.queueCommand(11, 2);
                    break;
                }
                if (this.option == 2) {
                    // The last sub-step saves a resume point instead of queuing the next step. It
                    // is picked up by onConfirm case 14 once its flag is true.
                    GameWorldScreen.lastLevel = 14;
                    ResourceLoader.saveProgress();
                    break;
                }
                return;
            }
            case 12: {
                if (this.option == 0) {
                    GameWorldScreen.queueCommand(12, 1);
                    break;
                }
                if (this.option == 1) {
                    GameWorldScreen.queueCommand(12, 2);
                    break;
                }
                if (this.option == 2) {
                    GameWorldScreen.queueCommand(12, 3);
                    break;
                }
                if (this.option == 3) {
                    GameWorldScreen.lastLevel = 16;
                    ResourceLoader.saveProgress();
                    break;
                }
                return;
            }
            case 13: {
                if (this.option == 0) {
                    GameWorldScreen.lastLevel = 15;
                    ResourceLoader.saveProgress();
                    break;
                }
                return;
            }
            case 14: {
                // Options 0 and 1 only finish. Option 2 queues option 3, and option 3 saves
                // lastLevel 13; onConfirm's default case then queues (13, 0).
                if (this.option == 0 || this.option == 1) break;
                if (this.option == 2) {
                    GameWorldScreen.queueCommand(14, 3);
                    break;
                }
                if (this.option == 3) {
                    GameWorldScreen.lastLevel = 13;
                    ResourceLoader.saveProgress();
                    break;
                }
                return;
            }
            case 15: {
                if (this.option == 0) {
                    GameWorldScreen.queueCommand(15, 1);
                    break;
                }
                if (this.option == 1) {
                    // After stage 15 the flow returns to (12, 0).
                    GameWorldScreen.queueCommand(12, 0);
                    break;
                }
                return;
            }
            case 16: {
                // Both valid options only finish. Stage 16 already saved lastLevel 17 in the
                // constructor.
                if (this.option == 0 || this.option == 1) break;
                return;
            }
            case 19: 
            case 20: 
            case 21: {
                break;
            }
            default: {
                // Any stage not listed, such as 0, 8, 17 or 18, returns without finishing.
                return;
            }
        }
        this.finished = true;
    }

    /**
     * Creates the pointer at (n, n2) and records its start position and start velocity for the
     * loop reset in update. The direction codes are: 0 left at 5 pixels per tick; 1 right; 2 up; 3
     * and 5 down with different transforms; 10 left at 3. Any other code gives zero velocity, so
     * the pointer stays still.
     */
    private void setPointer(int n, int n2, int n3) {
        this.pointer = new Bullet(n, n2);
        this.pointer.startX = this.pointer.x;
        this.pointer.startY = this.pointer.y;
        if (n3 == 0) {
            this.pointer.velocityX = -5;
            this.pointer.velocityY = 0;
        } else if (n3 == 1) {
            this.pointer.velocityX = 5;
            this.pointer.velocityY = 0;
            this.pointer.transform = 2;
        } else if (n3 == 2) {
            this.pointer.velocityX = 0;
            this.pointer.velocityY = -5;
            this.pointer.transform = 5;
        } else if (n3 == 3 || n3 == 5) {
            this.pointer.velocityX = 0;
            this.pointer.velocityY = 5;
            if (n3 == 3) {
                this.pointer.transform = 6;
            } else {
                this.pointer.transform = 7;
            }
        } else if (n3 == 10) {
            this.pointer.velocityX = -3;
            this.pointer.velocityY = 0;
        }
        this.pointer.startVelocityX = this.pointer.velocityX;
        this.pointer.startVelocityY = this.pointer.velocityY;
    }

    public static void removeStage(int n) {
        // With no queue there is nothing to remove.
        if (GameWorldScreen.commandQueue == null) {
            return;
        }
        int n2 = 0;
        while (n2 < GameWorldScreen.commandQueue.size()) {
            // The cast requires every queued entry to be a TutorialStep.
            TutorialStep tutorialStep = (TutorialStep)GameWorldScreen.commandQueue.get(n2);
            if (tutorialStep.stage == n) {
                GameWorldScreen.commandQueue.remove(tutorialStep);
            }
            ++n2;
        }
    }

    public static void onConfirm(boolean bl) {
        // A negative lastLevel, stored when the player answers no, turns the tutorial off for
        // every later call.
        if (GameWorldScreen.lastLevel < 0) {
            return;
        }
        switch (GameWorldScreen.lastLevel) {
            case 2: {
                // Resuming from 2 queues (4, 0) and also drops any queued stage 2 steps.
                GameWorldScreen.queueCommand(4, 0);
                TutorialStep.removeStage(2);
                break;
            }
            case 8: {
                GameWorldScreen.queueCommand(8, 0);
                break;
            }
            case 9: {
                GameWorldScreen.queueCommand(9, 0);
                break;
            }
            case 10: {
                // For 10, 14, 15 and 16, the step is queued only when the flag is true. Stage 16
                // is also skipped on touch screens.
                if (!bl) break;
                GameWorldScreen.queueCommand(10, 0);
                break;
            }
            case 14: {
                if (!bl) break;
                // The quest step is queued only when the player has at least one quest. The home
                // screen switches to tab 4 only if it is active.
                if (LocalPlayer.questList.size() > 0) {
                    GameWorldScreen.queueCommand(14, 2);
                    if (Game.activeScreen != Game.homeScreen) break;
                    Game.homeScreen.selectedTab = 4;
                    Game.homeScreen.refreshLayout();
                    Game.homeScreen.panel.resetSelection();
                    break;
                }
                break;
            }
            case 15: {
                if (!bl) break;
                GameWorldScreen.queueCommand(15, 0);
                break;
            }
            case 16: {
                if (!bl || Game.touchScreen) break;
                GameWorldScreen.queueCommand(16, 0);
                break;
            }
            default: {
                // Any other saved level is queued as (lastLevel, 0) whatever the flag. For
                // example, 17 queues a step that finishes at once, and 18 reopens the yes/no
                // dialog.
                GameWorldScreen.queueCommand(GameWorldScreen.lastLevel, 0);
            }
        }
    }
}
