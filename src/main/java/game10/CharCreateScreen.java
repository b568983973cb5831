/*
 * Character-creation screen: the player picks one of five head types and types a name, and command
 * 0 sends the name, the type and two sprite ids through Network.createChar. One lazily built
 * instance holds a name box, two wrapped menu buttons, a column of five preview actors for types 1
 * to 5, and the actor being edited, selectedChar. Keys 2 and 8, command 2 and taps on the preview
 * column all change selectedChar.part and then pass the actor to applyHeadStyle, which sets its
 * sprite fields from that part. headPartTable is built in the static block and dropped by clears,
 * and pickPart reads its candidate ids from it.
 */
package game10;

public final class CharCreateScreen extends MenuScreen2
{
    static {
        // Registration runs before cinitclone fills headPartTable, and both run once, when the
        // class is initialised.
        Static.regClass(9);
        cinitclone();
    }
    /**
     * Shared instance built by getInstance; setting it to null, as clears and WorldScreen.open do,
     * makes the next getInstance build a fresh screen.
     */
    public static CharCreateScreen instance;
    private TextBox nameInput;
    private MenuButton tabLeft;
    private MenuButton tabRight;
    private int bottomY;
    /**
     * The actor being edited; its part holds the chosen head type, which this screen's input
     * handlers keep between 1 and 5.
     */
    private ShipActor selectedChar;
    /**
     * Preview actors for types 1 to 5, filled by the constructor only when the list starts empty;
     * the entry at index i is drawn in row i of the preview column.
     */
    private ObjectList headShowList;
    /**
     * Height in pixels of one preview row; render and handleTouch both use it, so changing it
     * moves the hit areas along with the drawing.
     */
    private int rowHeight;
    /**
     * Twenty rows of candidate sprite ids, read by pickPart in groups of four; only cinitclone
     * builds it.
     */
    private static short[][] headPartTable;
    
    public CharCreateScreen() {
        headShowList = new ObjectList("CreateChar_Screen.vecHeadShow");
        rowHeight = 30;
        // The name box is 80 wide, centred, and placed 55 pixels above the bottom; enter puts
        // selectedChar 10 pixels above this line.
        bottomY = GameCanvas.screenHeight - 55;
        nameInput = new TextBox(GameCanvas.halfWidth - 40, bottomY, 80);
        nameInput.setLabel(Strings.nameHint);
        // The command ids given here are the cases handleCommand acts on: 0 creates the character
        // and 1 goes back.
        tabLeft = new MenuButton(Strings.leftTab, 0, this);
        tabRight = new MenuButton(Strings.rightTab, 1, this);
        if (!GameState2.remote) {
            tabRight = Assets.wrapButton(tabRight, 1);
            tabLeft = Assets.wrapButton(tabLeft, 2);
            // initialFocus takes tabLeft as wrapped with index 2, before the second wrap with
            // index 0 replaces the field.
            initialFocus = tabLeft;
            tabLeft = Assets.wrapButton(tabLeft, 0);
            nextFocus = nameInput.focusTarget;
            prevFocus = tabRight;
        }
        else {
            // In remote mode each button is wrapped once, and the left and right focus links point
            // at the two buttons.
            tabRight = Assets.wrapButton(tabRight, 2);
            tabLeft = Assets.wrapButton(tabLeft, 1);
            prevFocus = tabLeft;
            nextFocus = tabRight;
            rightFocus = tabRight;
            leftFocus = tabLeft;
        }
        if (GameState2.isMobile()) {
            nameInput.setFocused(true);
        }
        // selectedChar serves as a scratch variable while the list fills; afterwards it refers to
        // the last preview, or stays null if the list was already filled, until enter replaces it,
        // so enter must run before render, update or commands read it.
        if (headShowList.size() == 0) {
            for (int i = 1; i < 6; ++i) {
                (selectedChar = new ShipActor((short)0, (byte)0, "", 0, 0)).part = (byte)i;
                selectedChar = applyHeadStyle(selectedChar, false);
                headShowList.add(selectedChar);
            }
        }
    }
    
    public static void cinitclone() {
        // Rows 4n to 4n+3 make up group n for pickPart, so twenty rows give groups 0 to 4.
        headPartTable = new short[][] { { 1, 41 }, { -1, 2, 42 }, { 3, 43 }, { 44, 4 }, { 45, 24 }, { -1, 46, 25 }, { 47, 26 }, { 48, 27 }, { 49, 28 }, { -1, 29, 50 }, { 30, 51 }, { 31, 52 }, { 32, 53 }, { -1, 33, 58 }, { 34, 55 }, { 35, 56 }, { 36, 57 }, { -1, 37 }, { 38, 59 }, { 39, 60 } };
    }
    
    public static CharCreateScreen getInstance() {
        if (instance == null) {
            return instance = new CharCreateScreen();
        }
        return instance;
    }
    
    public final void enter(final MenuScreen2 menuScreen2) {
        super.enter(menuScreen2);
        // Each entry builds a new actor at the screen centre, so an earlier visit's choice is not
        // kept, and gives it a random starting type from GameMath.nextRandomInRange(1, 6).
        selectedChar = new ShipActor((short)0, (byte)0, "", GameCanvas.halfWidth, bottomY - 10);
        selectedChar.part = (byte)GameMath.nextRandomInRange(1, 6);
        selectedChar = applyHeadStyle(selectedChar, false);
        nameInput.setText("");
    }
    
    public final void requestRedraw() {
        GameState2.nextState = 2;
    }
    
    public final void handleCommand(final int n, final int n2) {
        switch (n) {
            case 0: {
                // An empty name sends nothing and shows Strings.nameEmpty instead.
                if (nameInput.getText().length() > 0) {
                    // The request carries the typed name, the head type, and the base and hair
                    // sprite ids that applyHeadStyle last set.
                    Network.getInstance().createChar(nameInput.getText(), selectedChar.part, selectedChar.baseSprite, selectedChar.hairSprite);
                    break;
                }
                GameState2.showMessage(Strings.nameEmpty);
                break;
            }
            case 1: {
                // Going back re-enters the parent and passes it the parent's own parent; with no
                // parent, the top of GameState2.screenStack is popped.
                if (parent != null) {
                    parent.enter(((MenuScreen2)parent).parent);
                    break;
                }
                GameState2.screenStack.pop();
                break;
            }
            case 2: {
                // Cycles upward and wraps, so type 5 becomes 6, which is reset to 1.
                ++selectedChar.part;
                if (selectedChar.part > 5) {
                    selectedChar.part = 1;
                }
                selectedChar = applyHeadStyle(selectedChar, false);
                break;
            }
        }
        // The superclass sees every command, including the three handled above.
        super.handleCommand(n, n2);
    }
    
    public final void render(final Painter painter) {
        if (GameState2.menus != null) {
            GameState2.menus.drawLeft(painter);
            GameState2.menus.drawRight(painter);
            GameState2.menus.drawCenter(painter);
        }
        // Each row's border sits at x rowHeight/2 and y rowHeight/2 + i*rowHeight + hudOffsetY;
        // with rowHeight 30, row 2 has its border at y 75 and its preview at y 112, both shifted
        // by hudOffsetY.
        for (int i = 0; i < headShowList.size(); ++i) {
            final ShipActor shipActor = (ShipActor)headShowList.get(i);
            int n = 0;
            // Border frame 1 marks the preview whose type matches the selected one, and every
            // other row uses frame 0.
            if (shipActor.part == selectedChar.part) {
                n = 1;
            }
            // The border sheet loads lazily; on the call that loads it no border is drawn, only
            // the previews, and borders show from the next call.
            if (Assets.borderImage == null) {
                Assets.borderImage = new SpriteSheet(Image.load("/interface/border.png"), 26, 26);
            }
            else {
                Assets.borderImage.drawFrame(n, rowHeight / 2, rowHeight / 2 + i * rowHeight + GameScreen.hudOffsetY, 0, 3, painter);
            }
            Actor2.drawPreview(painter, shipActor.baseSprite, shipActor.hairSprite, shipActor.eyeSprite, rowHeight / 2 + 2, rowHeight / 2 + i * rowHeight + 37 + GameScreen.hudOffsetY, 2);
        }
        GameState2.drawBackground(painter);
        nameInput.render(painter);
        selectedChar.drawLayer(painter, selectedChar.posX);
        selectedChar.draw(painter, selectedChar.posX, selectedChar.posY, true);
        if (selectedChar.label != null) {
            selectedChar.label.draw(painter);
        }
        super.render(painter);
    }
    
    public final void onKey(final int n) {
        nameInput.onKey(n);
    }
    
    public final void onClose() {
        nameInput.update();
        selectedChar.animate(10);
        if (GameState2.menus != null) {
            GameState2.menus.update();
        }
    }
    
    public final void update() {
        // Works on an int copy so that stepping past 5 or below 1 is caught before the value is
        // written back into the byte field.
        int part = selectedChar.part;
        super.update();
        // Key 8 steps forward and key 2 steps back, each consumed after use; when both are down, 8
        // is the one handled.
        if (GameState2.keys[8]) {
            GameState2.consume(8);
            ++part;
        }
        else if (GameState2.keys[2]) {
            GameState2.consume(2);
            --part;
        }
        // Sprites are restyled only when the type changed; wrapping turns 6 into 1 and 0 into 5,
        // so type 1 with key 2 gives 0 and stores 5.
        if (part != selectedChar.part) {
            if (part > 5) {
                selectedChar.part = 1;
            }
            else if (part < 1) {
                selectedChar.part = 5;
            }
            else {
                selectedChar.part = (byte)part;
            }
            selectedChar = applyHeadStyle(selectedChar, false);
        }
    }
    
    public final void handleTouch() {
        nameInput.handleInput();
        // The hit area is the preview column: rowHeight wide from x 0, and five rows tall from the
        // HUD offset.
        if (GameState2.isPointerIn(0, 0 + GameScreen.hudOffsetY, rowHeight, rowHeight * 5)) {
            int i;
            // The row is the pointer's distance below the HUD offset divided by rowHeight, capped
            // at 4; with rowHeight 30, a tap 95 pixels down gives row 3 and head type 4.
            if ((i = (GameState2.pointerY - GameScreen.hudOffsetY) / rowHeight) > 4) {
                i = 4;
            }
            selectedChar.part = (byte)(i + 1);
            selectedChar = applyHeadStyle(selectedChar, false);
            GameState2.pointerConsumed = false;
        }
        super.handleTouch();
    }
    
    /**
     * Sets the actor's sprite fields from its part and returns the same actor. Types 1 to 4 take
     * hair, eye, nose and mouth ids from pickPart group part-1 when b is true and fixed ids
     * otherwise, with accessory and body fixed per type. Types 5 and 6 always use fixed ids, and
     * any other part leaves the sprites as they were. partName then comes from Strings.partLabels
     * only when part is below its length.
     */
    public static ShipActor applyHeadStyle(ShipActor selectedChar, final boolean b) {
        switch (selectedChar.part) {
            case 1: {
                selectedChar.baseSprite = 0;
                if (b) {
                    selectedChar.hairSprite = pickPart(0, 0);
                }
                else {
                    selectedChar.hairSprite = 1;
                }
                if (b) {
                    selectedChar.eyeSprite = pickPart(0, 1);
                }
                else {
                    selectedChar.eyeSprite = -1;
                }
                if (b) {
                    selectedChar.noseSprite = pickPart(0, 2);
                }
                else {
                    selectedChar.noseSprite = 3;
                }
                if (b) {
                    selectedChar.mouthSprite = pickPart(0, 3);
                }
                else {
                    selectedChar.mouthSprite = 4;
                }
                selectedChar.accessorySprite = -1;
                selectedChar.bodySprite = 33;
                break;
            }
            case 2: {
                selectedChar.baseSprite = 0;
                if (b) {
                    selectedChar.hairSprite = pickPart(1, 0);
                }
                else {
                    selectedChar.hairSprite = 24;
                }
                if (b) {
                    selectedChar.eyeSprite = pickPart(1, 1);
                }
                else {
                    selectedChar.eyeSprite = -1;
                }
                if (b) {
                    selectedChar.noseSprite = pickPart(1, 2);
                }
                else {
                    selectedChar.noseSprite = 26;
                }
                if (b) {
                    selectedChar.mouthSprite = pickPart(1, 3);
                }
                else {
                    selectedChar.mouthSprite = 27;
                }
                selectedChar.accessorySprite = 5;
                selectedChar.bodySprite = 15;
                break;
            }
            case 3: {
                selectedChar.baseSprite = 0;
                if (b) {
                    selectedChar.hairSprite = pickPart(2, 0);
                }
                else {
                    selectedChar.hairSprite = 28;
                }
                if (b) {
                    selectedChar.eyeSprite = pickPart(2, 1);
                }
                else {
                    selectedChar.eyeSprite = -1;
                }
                if (b) {
                    selectedChar.noseSprite = pickPart(2, 2);
                }
                else {
                    selectedChar.noseSprite = 30;
                }
                if (b) {
                    selectedChar.mouthSprite = pickPart(2, 3);
                }
                else {
                    selectedChar.mouthSprite = 31;
                }
                selectedChar.accessorySprite = 180;
                selectedChar.bodySprite = 44;
                break;
            }
            case 4: {
                selectedChar.baseSprite = 0;
                if (b) {
                    selectedChar.hairSprite = pickPart(3, 0);
                }
                else {
                    selectedChar.hairSprite = 32;
                }
                if (b) {
                    selectedChar.eyeSprite = pickPart(3, 1);
                }
                else {
                    selectedChar.eyeSprite = -1;
                }
                if (b) {
                    selectedChar.noseSprite = pickPart(3, 2);
                }
                else {
                    selectedChar.noseSprite = 34;
                }
                if (b) {
                    selectedChar.mouthSprite = pickPart(3, 3);
                }
                else {
                    selectedChar.mouthSprite = 35;
                }
                selectedChar.accessorySprite = 6;
                selectedChar.bodySprite = 51;
                break;
            }
            case 5: {
                selectedChar.baseSprite = 0;
                selectedChar.hairSprite = 36;
                selectedChar.eyeSprite = -1;
                selectedChar.noseSprite = 38;
                selectedChar.mouthSprite = 39;
                selectedChar.accessorySprite = 7;
                selectedChar.bodySprite = 7;
                break;
            }
            case 6: {
                selectedChar.baseSprite = 8;
                selectedChar.hairSprite = -1;
                selectedChar.eyeSprite = 11;
                selectedChar.noseSprite = 9;
                selectedChar.mouthSprite = 10;
                selectedChar.accessorySprite = -1;
                selectedChar.bodySprite = 7;
                break;
            }
        }
        if (selectedChar.part < Strings.partLabels.length) {
            selectedChar.partName = Strings.partLabels[selectedChar.part];
        }
        return selectedChar;
    }
    
    // the table holds four rows per head type; a random entry of the chosen row is returned
    private static short pickPart(final int n, final int n2) {
        // The row read is 4n+n2, while GameMath.nextRandom gets the length of row 4n, the group's
        // first row; n 1 with n2 2 reads row 6, with the bound taken from row 4, which has two
        // entries.
        return CharCreateScreen.headPartTable[(n << 2) + n2][GameMath.nextRandom(CharCreateScreen.headPartTable[n << 2].length)];
    }
    
    public static void clears() {
        // With headPartTable dropped, pickPart cannot work until cinitclone runs again.
        instance = null;
        headPartTable = null;
    }
}
