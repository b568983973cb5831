/*
 * Runs the character-creation screen: a column of five class previews on the left, a name text box
 * near the bottom and a large preview avatar above it. The constructor builds the preview list and
 * wires the confirm and back buttons to action ids 0 and 1, and enterFrom then creates a fresh
 * selected avatar with a random class. Arrow keys, touches on the column and action 2 all change
 * selectedChar.charClass and then rerun applyAppearance, so the preview's sprite ids follow the
 * class. Confirming sends the typed name with the class, base sprite and head id through Network.
 * clears drops the shared instance and the appearance table.
 */
package game9;

/**
 * Screen for creating a new character.
 * <p>
 * Shows the five selectable classes in a column, lets the player cycle through them with the keys
 * or by touch, previews the selected avatar and sends the entered name and appearance to the server.
 */
public final class CharCreateScreen extends BaseScreen {
    private TextBox charList;
    private Button2 headFace;
    private Button2 bodyFace;
    private int listY;
    /**
     * The avatar drawn large and sent on confirm. After enterFrom it is a separate object from the
     * entries in headList, so later class changes leave the column previews alone.
     */
    private Avatar selectedChar;
    /**
     * One preview avatar per class in class order, so row r of the column shows class r + 1.
     */
    private ObjectList headList = new ObjectList("CreateChar_Screen.vecHeadShow");
    /**
     * Height in pixels of each row in the class column. drawScreen and handlePointer both use it,
     * which keeps drawing and hit testing aligned.
     */
    private int rowHeight = 30;

    /**
     * Shared instance, created lazily by getInstance. clears and GameScene.enter set it to null,
     * so the next getInstance call builds a fresh screen.
     */
    public static CharCreateScreen instance;
    /**
     * Random appearance choices, four rows per class index; part 0 feeds headId, 1 hairId, 2
     * bodyId and 3 legId in applyAppearance. cinitclone fills it and clears nulls it, so
     * cinitclone must run again before a randomized applyAppearance.
     */
    private static short[][] appearanceTable;

    static {
        Static.regClass(9);
        cinitclone();
    }

    /**
     * Rebuilds the appearance table. The static initializer calls it once, and it can be called
     * again after clears.
     */
    public static void cinitclone() {
        appearanceTable = new short[][]{{1, 41}, {-1, 2, 42}, {3, 43}, {44, 4}, {45, 24}, {-1, 46, 25}, {47, 26}, {48, 27},
                {49, 28}, {-1, 29, 50}, {30, 51}, {31, 52}, {32, 53}, {-1, 33, 58}, {34, 55}, {35, 56}, {36, 57},
                {-1, 37}, {38, 59}, {39, 60}};
    }

    public static CharCreateScreen getInstance() {
        if (instance == null) {
            instance = new CharCreateScreen();
        }

        return instance;
    }

    @Override
    public final void enterFrom(BaseScreen previousScreen) {
        super.enterFrom(previousScreen);
        // Places the large preview at the horizontal centre, 10 pixels above the name box's y.
        selectedChar = new Avatar((short) 0, (byte) 0, "", GameCanvas.halfWidth, this.listY - 10);
        // Starts on a random class from MathUtil.randomRange(1, 6) and gives it that class's fixed
        // appearance.
        selectedChar.charClass = (byte) MathUtil.randomRange(1, 6);
        selectedChar = applyAppearance(selectedChar, false);
        this.charList.setText("");
    }

    @Override
    public final void setActiveMode() {
        GameState3.inputMode = 2;
    }

    public CharCreateScreen() {
        // The name box sits 55 pixels above the bottom of the screen. It is 80 pixels wide and
        // centred by starting 40 pixels left of the screen middle.
        this.listY = GameCanvas.screenHeight - 55;
        this.charList = new TextBox(GameCanvas.halfWidth - 40, this.listY, 80);
        this.charList.setTitle(Strings.nameTitle);
        // The second constructor argument is the action id later passed to onAction: 0 confirms
        // and 1 goes back.
        this.bodyFace = new Button2(Strings.confirmLabel, 0, this);
        this.headFace = new Button2(Strings.backLabel, 1, this);
        // Without touch, the soft keys carry back on the left, the text box's clear command on the
        // right and confirm in the centre. With touch, the two buttons take swapped slots and also
        // become the back and confirm commands.
        if (!GameState3.touchScreen) {
            this.headFace = Widget.place(this.headFace, 1);
            this.bodyFace = Widget.place(this.bodyFace, 2);
            centerCommand = this.bodyFace;
            this.bodyFace = Widget.place(this.bodyFace, 0);
            rightCommand = this.charList.clearCommand;
            leftCommand = this.headFace;
        } else {
            this.headFace = Widget.place(this.headFace, 2);
            this.bodyFace = Widget.place(this.bodyFace, 1);
            leftCommand = this.bodyFace;
            rightCommand = this.headFace;
            backCommand = this.headFace;
            confirmCommand = this.bodyFace;
        }

        // Focusing the box when a keyboard exists lets typed keys go straight into the name.
        if (GameState3.hasKeyboard()) {
            this.charList.setFocused(true);
        }

        // Fills the column with classes 1 to 5 at the origin; drawScreen supplies their screen
        // positions when it paints the heads.
        if (this.headList.size() == 0) {
            for (int classId = 1; classId < 6; ++classId) {
                selectedChar = new Avatar((short) 0, (byte) 0, "", 0, 0);
                selectedChar.charClass = (byte) classId;
                selectedChar = applyAppearance(selectedChar, false);
                this.headList.addElement(selectedChar);
            }
        }
    }

    @Override
    public final void onAction(int action, int arg) {
        switch (action) {
            case 0:
                // An empty name is rejected locally with a message instead of being sent.
                if (this.charList.getText().length() > 0) {
                    Network.getInstance().createCharacter(this.charList.getText(), this.selectedChar.charClass, this.selectedChar.baseSprite, this.selectedChar.headId);
                    break;
                }
                GameState3.showMessage(Strings.emptyNameMessage);
                break;
            case 1:
                // Going back re-enters the screen this one was opened from and hands it its own
                // parent. With no parent, the login screen is shown instead.
                if (parent != null) {
                    parent.enterFrom(((BaseScreen) parent).parent);
                    break;
                }
                GameState3.loginScreen.show();
                break;
            case 2:
                // Action 2 steps to the next class, wrapping from 5 back to 1.
                this.selectedChar.charClass++;
                if (this.selectedChar.charClass > 5) {
                    this.selectedChar.charClass = 1;
                }
                selectedChar = applyAppearance(this.selectedChar, false);
                break;
            default:
                break;
        }
        // Every action, handled here or not, is also passed to the base screen.
        super.onAction(action, arg);
    }

    @Override
    public final void drawScreen(Graphics2 g) {
        if (GameState3.menus != null) {
            GameState3.menus.drawBackground(g);
            GameState3.menus.drawHeader(g);
            GameState3.menus.drawFooter(g);
        }

        int row;
        for (row = 0; row < this.headList.size(); ++row) {
            int frame = 0;
            Avatar preview = (Avatar) this.headList.elementAt(row);
            // Frame 1 of the border sprite marks the row whose class matches the selected avatar;
            // other rows use frame 0.
            if (preview.charClass == selectedChar.charClass) {
                frame = 1;
            }

            // The border sprite is loaded on first use. In the frame that loads it, that row's
            // border is not drawn; later frames draw it.
            if (Widget.borderSprite == null) {
                Widget.borderSprite = new Sprite(ImageLoader.load("/interface/border.png"), 26, 26);
            } else {
                // Row centres lie rowHeight / 2 + row * rowHeight below the top offset. With
                // rowHeight 30, row 2 is centred at 75.
                Widget.borderSprite.draw(frame, this.rowHeight / 2, this.rowHeight / 2 + row * this.rowHeight + World.topOffset, 0, 3, g);
            }

            Actor.drawHead(g, preview.baseSprite, preview.headId, preview.hairId, this.rowHeight / 2 + 2, this.rowHeight / 2 + row * this.rowHeight + 37 + World.topOffset, 2);
        }

        GameState3.resetGraphics(g);
        this.charList.paint(g);
        this.selectedChar.drawShadow(g, this.selectedChar.x);
        this.selectedChar.paint(g, this.selectedChar.x, this.selectedChar.y, true);
        if (this.selectedChar.chatBubble != null) {
            this.selectedChar.chatBubble.paint(g);
        }

        super.drawScreen(g);
    }

    @Override
    public final void onUpdate() {
        this.charList.update();
        this.selectedChar.animate(10);
        if (GameState3.menus != null) {
            GameState3.menus.update();
        }

    }

    @Override
    public final void handleInput() {
        // Records the class before the base handler and arrow keys run, so a change can be
        // detected and applied once.
        int classId = this.selectedChar.charClass;
        super.handleInput();
        if (GameState3.keyPressed[8 /*arrow down*/]) {
            GameState3.clearKey(8);
            ++classId;
        } else if (GameState3.keyPressed[2 /*arrow up*/]) {
            GameState3.clearKey(2);
            --classId;
        }

        // Wraps out-of-range steps. Up from class 1 gives 0 and selects 5; down from 5 gives 6 and
        // selects 1.
        if (classId != this.selectedChar.charClass) {
            if (classId > 5) {
                this.selectedChar.charClass = 1;
            } else if (classId < 1) {
                this.selectedChar.charClass = 5;
            } else {
                this.selectedChar.charClass = (byte) classId;
            }

            selectedChar = applyAppearance(this.selectedChar, false);
        }

    }

    @Override
    public final void handlePointer() {
        this.charList.onPointer();
        // The hit area is the class column: rowHeight wide and five rows tall, starting at the top
        // offset.
        if (GameState3.isPointerIn(0, 0 + World.topOffset, this.rowHeight, this.rowHeight * 5)) {
            int row;
            // The row is the pointer's distance below the top offset divided by rowHeight, capped
            // at 4. With rowHeight 30, a touch 95 pixels down gives row 3 and so class 4.
            if ((row = (GameState3.pointerY - World.topOffset) / this.rowHeight) > 4) {
                row = 4;
            }

            this.selectedChar.charClass = (byte) (row + 1);
            selectedChar = applyAppearance(this.selectedChar, false);
            // Marks the touch as handled after it has picked a class.
            GameState3.pointerPending = false;
        }

        super.handlePointer();
    }

    @Override
    public final void onCommand(int command) {
        // Commands go to the name box, which supplied the clear command used as the right soft
        // key.
        this.charList.onCommand(command);
    }

    /**
     * Assigns a random or predetermined appearance to the provided avatar, then returns the updated avatar.
     */
    public static Avatar applyAppearance(Avatar avatar, boolean randomize) {
        // With randomize set, classes 1 to 4 draw each part from appearanceTable using class index
        // charClass - 1. Otherwise, and always for classes 5 and 6, fixed ids are used. Weapon and
        // effect ids are fixed per class, any other class value leaves the ids unchanged, and the
        // same avatar object is returned.
        switch (avatar.charClass) {
            case 1:
                avatar.baseSprite = 0;
                if (randomize) {
                    avatar.headId = lookupAppearance(0, 0);
                } else {
                    avatar.headId = 1;
                }

                if (randomize) {
                    avatar.hairId = lookupAppearance(0, 1);
                } else {
                    avatar.hairId = -1;
                }

                if (randomize) {
                    avatar.bodyId = lookupAppearance(0, 2);
                } else {
                    avatar.bodyId = 3;
                }

                if (randomize) {
                    avatar.legId = lookupAppearance(0, 3);
                } else {
                    avatar.legId = 4;
                }

                avatar.weaponId = -1;
                avatar.effectId = 33;
                break;
            case 2:
                avatar.baseSprite = 0;
                if (randomize) {
                    avatar.headId = lookupAppearance(1, 0);
                } else {
                    avatar.headId = 24;
                }

                if (randomize) {
                    avatar.hairId = lookupAppearance(1, 1);
                } else {
                    avatar.hairId = -1;
                }

                if (randomize) {
                    avatar.bodyId = lookupAppearance(1, 2);
                } else {
                    avatar.bodyId = 26;
                }

                if (randomize) {
                    avatar.legId = lookupAppearance(1, 3);
                } else {
                    avatar.legId = 27;
                }

                avatar.weaponId = 5;
                avatar.effectId = 15;
                break;
            case 3:
                avatar.baseSprite = 0;
                if (randomize) {
                    avatar.headId = lookupAppearance(2, 0);
                } else {
                    avatar.headId = 28;
                }

                if (randomize) {
                    avatar.hairId = lookupAppearance(2, 1);
                } else {
                    avatar.hairId = -1;
                }

                if (randomize) {
                    avatar.bodyId = lookupAppearance(2, 2);
                } else {
                    avatar.bodyId = 30;
                }

                if (randomize) {
                    avatar.legId = lookupAppearance(2, 3);
                } else {
                    avatar.legId = 31;
                }

                avatar.weaponId = 180;
                avatar.effectId = 44;
                break;
            case 4:
                avatar.baseSprite = 0;
                if (randomize) {
                    avatar.headId = lookupAppearance(3, 0);
                } else {
                    avatar.headId = 32;
                }

                if (randomize) {
                    avatar.hairId = lookupAppearance(3, 1);
                } else {
                    avatar.hairId = -1;
                }

                if (randomize) {
                    avatar.bodyId = lookupAppearance(3, 2);
                } else {
                    avatar.bodyId = 34;
                }

                if (randomize) {
                    avatar.legId = lookupAppearance(3, 3);
                } else {
                    avatar.legId = 35;
                }

                avatar.weaponId = 6;
                avatar.effectId = 51;
                break;
            case 5:
                avatar.baseSprite = 0;
                avatar.headId = 36;
                avatar.hairId = -1;
                avatar.bodyId = 38;
                avatar.legId = 39;
                avatar.weaponId = 7;
                avatar.effectId = 7;
                break;
            case 6:
                avatar.baseSprite = 8;
                avatar.headId = -1;
                avatar.hairId = 11;
                avatar.bodyId = 9;
                avatar.legId = 10;
                avatar.weaponId = -1;
                avatar.effectId = 7;
                break;
            default:
                break;
        }

        // The class name is copied only when the class number indexes into Strings.classNames, so
        // an out-of-range class keeps its previous name.
        if (avatar.charClass < Strings.classNames.length) {
            avatar.className = Strings.classNames[avatar.charClass];
        }

        return avatar;
    }

    private static short lookupAppearance(int classIndex, int part) {
        // The row is classIndex * 4 + part, so class index 1, part 2 reads row 6. The column is a
        // random index below the length of that class's first row.
        return appearanceTable[(classIndex << 2) + part][MathUtil.randomBelow(appearanceTable[classIndex << 2].length)];
    }

    public static void clears() {
        // Once both are null, getInstance creates a new screen, and cinitclone must run before
        // randomized appearances can be looked up.
        instance = null;
        appearanceTable = null;
    }
}
