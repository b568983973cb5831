package game6;

/**
 * Character creation screen. It has a name field, a preview of the selected head style, and a
 * column of five previews. Navigation here keeps headStyle within 1-5.
 */
public final class CharCreateScreen extends Screen {

    // -------------------------------------------------------------------------
    // Singleton & instance fields
    // -------------------------------------------------------------------------

    public static CharCreateScreen instance;

    /** Text input for the character name. */
    private Settings nameField;

    /** Button with id 0 (create). */
    private ActionButton prevButton;
    /** Button with id 1 (back). */
    private ActionButton nextButton;

    /** Y coordinate of the name field; the preview character stands just above it. */
    private int listY;

    /** The PlayerShip that shows the currently-selected style preview. */
    private PlayerShip selectedChar;

    /**
     * List of PlayerShip objects — one per head style (1-5) — drawn
     * as a column on the left of the screen.
     */
    private ObjectList headList = new ObjectList("CreateChar_Screen.vecHeadShow");

    /** Pixel height of each row in the vertical list. */
    private int rowHeight = 30;

    // -------------------------------------------------------------------------
    // Random part table for pickHeadPart:
    // headIds[style*4 + 0] = face parts
    // headIds[style*4 + 1] = extra parts
    // headIds[style*4 + 2] = top parts
    // headIds[style*4 + 3] = bottom parts
    // -------------------------------------------------------------------------

    private static short[][] headIds;

    static {
        Static.regClass(9);
        cinitclone();
    }

    public static void cinitclone() {
        // Every extra row starts with -1. pickHeadPart bounds its index by the face row, which has
        // 2 entries, so the third entry of an extra row is never picked; style0 extra yields -1 or
        // 2.
        headIds = new short[][]{
            {1, 41},      // style0 face
            {-1, 2, 42},    // style0 extra
            {3, 43},      // style0 top
            {44, 4},      // style0 bottom
            {45, 24},     // style1 face
            {-1, 46, 25},   // style1 extra
            {47, 26},     // style1 top
            {48, 27},     // style1 bottom
            {49, 28},     // style2 face
            {-1, 29, 50},   // style2 extra
            {30, 51},     // style2 top
            {31, 52},     // style2 bottom
            {32, 53},     // style3 face
            {-1, 33, 58},   // style3 extra
            {34, 55},     // style3 top
            {35, 56},     // style3 bottom
            {36, 57},     // rows 16-19 are not read by applyHeadStyle
            {-1, 37},
            {38, 59},
            {39, 60}
        };
    }

    // -------------------------------------------------------------------------
    // Static factory & reset
    // -------------------------------------------------------------------------

    public static CharCreateScreen getInstance() {
        // The instance is created lazily. Session.activate() sets it to null, which forces a
        // rebuild.
        if (instance == null) {
            instance = new CharCreateScreen();
        }
        return instance;
    }

    // -------------------------------------------------------------------------
    // Override Activate
    // -------------------------------------------------------------------------

    @Override
    public void enterFrom(Screen prev) {
        super.enterFrom(prev);
        // The preview is centred 10 px above the name field. Each entry gives it a new random
        // style and clears the typed name.
        selectedChar = new PlayerShip((short) 0, (byte) 0, "", GameCanvas.halfWidth, listY - 10);
        ((Actor) selectedChar).headStyle = (byte) MathUtil.nextInNumRange(1, 6);
        selectedChar = applyHeadStyle(selectedChar, false);
        nameField.setText("");
    }

    /**
     * Sets Game.nextState to 2.
     */
    @Override
    public void requestRedraw() {
        Game.nextState = (byte) 2;
    }

    // -------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------

    public CharCreateScreen() {
        // The name field sits 55 px above the bottom, is 80 px wide, and is centred on halfWidth.
        listY = GameCanvas.screenHeight - 55;
        nameField = new Settings(
                GameCanvas.halfWidth - 40,
                listY,
                80);
        nameField.setHint(Strings.nameHint);

        prevButton = new ActionButton(Strings.confirm, 0, this);
        nextButton = new ActionButton(Strings.back, 1, this);
        if (!Game.useSoftKeys) {
            nextButton = BaseScreen.place(nextButton, (byte) 1);
            prevButton = BaseScreen.place(prevButton, (byte) 2);
            // firstButton keeps the result of the slot-2 placement. prevButton is then replaced by
            // a slot-0 placement.
            firstButton = prevButton;
            prevButton = BaseScreen.place(prevButton, (byte) 0);
            secondButton = nameField.box;
            focused = nextButton;
        } else {
            nextButton = BaseScreen.place(nextButton, (byte) 2);
            prevButton = BaseScreen.place(prevButton, (byte) 1);
            focused = prevButton;
            secondButton = nextButton;
            defaultButton = nextButton;
            otherButton = prevButton;
        }
        if (Game.isPortrait()) {
            nameField.setEditable(true);
        }
        // headList starts empty for every new screen, so this builds styles 1-5. It leaves
        // selectedChar on the style-5 preview until enterFrom() replaces it.
        if (headList.size() == 0) {
            for (int i = 1; i < 6; i++) {
                selectedChar = new PlayerShip((short) 0, (byte) 0, "", 0, 0);
                ((Actor) selectedChar).headStyle = (byte) i;
                selectedChar = applyHeadStyle(selectedChar, false);
                headList.add(selectedChar);
            }
        }
    }

    // -------------------------------------------------------------------------
    // Override OnSoftKey
    // -------------------------------------------------------------------------

    @Override
    public void onSoftKey(int event, int type) {
        switch (event) {
            case 0:
                // Create the character with the entered name
                if (nameField.getText().length() > 0) {
                    Network.getInstance().createCharacter(nameField.getText(), ((Actor) selectedChar).headStyle,
                            ((Actor) selectedChar).hairId, selectedChar.faceId);
                } else {
                    Game.showHint(Strings.enterName);
                }
                break;
            case 1:
                // "Back"
                if (parentScreen != null) {
                    // Re-enters the parent screen, passing it its own parent.
                    parentScreen.enterFrom(parentScreen.parentScreen);
                } else {
                    Game.screens.activate();
                }
                break;
            case 2:
                // "Next style" — advance head style 1->2->3->4->5->1
                ((Actor) selectedChar).headStyle++;
                if (((Actor) selectedChar).headStyle > 5) {
                    ((Actor) selectedChar).headStyle = 1;
                }
                selectedChar = applyHeadStyle(selectedChar, false);
                break;
        }
        // Passed to the superclass for every event, including ones not handled above.
        super.onSoftKey(event, type);
    }

    // -------------------------------------------------------------------------
    // Draw
    // -------------------------------------------------------------------------

    @Override
    public void draw(PaintContext g) {
        if (Game.menus != null) {
            Game.menus.drawBackground(g);
            Game.menus.drawItems(g);
            Game.menus.drawOverlay(g);
        }
        // Draw head-style preview column
        for (int i = 0; i < headList.size(); i++) {
            Actor s = (PlayerShip) headList.get(i);
            boolean selected = false;
            if (s.headStyle == ((Actor) selectedChar).headStyle) {
                selected = true;
            }
            // The sprite is loaded lazily. The row that triggers the load draws no border on that
            // call.
            if (BaseScreen.borderSprite == null) {
                BaseScreen.borderSprite = new SpriteFrames(
                        ImageLoader.load("/interface/border.png"), 26, 26);
            } else {
                // Frame 1 marks the selected row. Rows are 30 px apart; row 2 is centred at y = 75
                // + menuOffset.
                BaseScreen.borderSprite.drawFrame(
                        selected ? 1 : 0,
                        rowHeight / 2,
                        rowHeight / 2 + i * rowHeight + GameScreen.menuOffset,
                        0, 3, g);
            }
            Actor.drawPart(g, s.hairId, s.faceId,
                    s.extraId, rowHeight / 2 + 2, rowHeight / 2 + i * rowHeight + 37 + GameScreen.menuOffset,
                    2);
        }
        Game.render(g);
        this.nameField.draw(g);
        selectedChar.drawAt(g, selectedChar.x);
        selectedChar.drawFull(g, selectedChar.x, selectedChar.y, true);
        if (selectedChar.effect != null) {
            selectedChar.effect.render(g);
        }
        super.draw(g);
    }

    // -------------------------------------------------------------------------
    // OnShow
    // -------------------------------------------------------------------------

    @Override
    public void onShow() {
        nameField.onShow();
        // Advanced by 10 on every call.
        selectedChar.advance(10);
        if (Game.menus != null) {
            Game.menus.refresh();
        }
    }

    // -------------------------------------------------------------------------
    // HandleInput
    // -------------------------------------------------------------------------

    @Override
    public void handleInput() {
        // Read before super.handleInput(). Only one step is applied per call, and since style is
        // an int, 6 wraps to 1 and 0 wraps to 5 with no byte overflow.
        int style = ((Actor) selectedChar).headStyle;
        super.handleInput();
        if (Game.keys[8]) {
            Game.consume(8);
            style++;
        } else if (Game.keys[2]) {
            Game.consume(2);
            style--;
        }
        if (style != ((Actor) selectedChar).headStyle) {
            if (style > 5) {
                ((Actor) selectedChar).headStyle = 1;
            } else if (style < 1) {
                ((Actor) selectedChar).headStyle = 5;
            } else {
                ((Actor) selectedChar).headStyle = (byte) style;
            }
            selectedChar = applyHeadStyle(selectedChar, false);
        }
    }

    // -------------------------------------------------------------------------
    // HandlePointer
    // -------------------------------------------------------------------------

    @Override
    public void handlePointer() {
        nameField.handlePointer();
        // The hit area is one row wide and five rows tall, starting at menuOffset.
        if (Game.inRect(0, 0 + GameScreen.menuOffset, rowHeight, rowHeight * 5)) {
            int i = (Game.pointerY - GameScreen.menuOffset) / rowHeight;
            // Keeps a point on the bottom edge in row 4; an offset of 150 gives 5, which becomes
            // 4.
            if (i > 4) {
                i = 4;
            }
            ((Actor) selectedChar).headStyle = (byte) (i + 1);
            selectedChar = applyHeadStyle(selectedChar, false);
            // The press is consumed before super.handlePointer() runs.
            Game.pointerPressed = false;
        }
        super.handlePointer();
    }

    // -------------------------------------------------------------------------
    // Tick
    // -------------------------------------------------------------------------

    @Override
    public void tick(int deltaTime) {
        nameField.tick(deltaTime);
    }

    // -------------------------------------------------------------------------
    // ApplyHeadStyle
    // -------------------------------------------------------------------------

    /**
     * Apply the visual appearance for a given head-style index (1-6).
     * When randomize is true, styles 1-4 draw each body part from the per-style table;
     * when false fixed "default outfit" parts are used.
     * Also assigns the display name from Strings.titles[headStyle].
     *
     * @param ship      the character to configure
     * @param randomize true = pick random variant per part; false = use defaults
     * @return the same character instance (mutated)
     */
    public static PlayerShip applyHeadStyle(PlayerShip ship, boolean randomize) {
        // randomize only affects styles 1-4. Styles 5 and 6 are fixed, and any other value leaves
        // the parts unchanged but still sets the label.
        switch (ship.headStyle) {

            // --- Style 1 ---
            case 1: {
                ship.hairId = 0;
                ship.faceId = randomize ? pickHeadPart(0, 0) : (short) 1;
                ship.extraId = randomize ? pickHeadPart(0, 1) : (short) -1;
                ship.topId = randomize ? pickHeadPart(0, 2) : (short) 3;
                ship.botId = randomize ? pickHeadPart(0, 3) : (short) 4;
                ship.accessoryId = -1;
                ship.hatId = 33;
                break;
            }

            // --- Style 2 ---
            case 2: {
                ship.hairId = 0;
                ship.faceId = randomize ? pickHeadPart(1, 0) : (short) 24;
                ship.extraId = randomize ? pickHeadPart(1, 1) : (short) -1;
                ship.topId = randomize ? pickHeadPart(1, 2) : (short) 26;
                ship.botId = randomize ? pickHeadPart(1, 3) : (short) 27;
                ship.accessoryId = 5;
                ship.hatId = 15;
                break;
            }

            // --- Style 3 ---
            case 3: {
                ship.hairId = 0;
                ship.faceId = randomize ? pickHeadPart(2, 0) : (short) 28;
                ship.extraId = randomize ? pickHeadPart(2, 1) : (short) -1;
                ship.topId = randomize ? pickHeadPart(2, 2) : (short) 30;
                ship.botId = randomize ? pickHeadPart(2, 3) : (short) 31;
                ship.accessoryId = 180;
                ship.hatId = 44;
                break;
            }

            // --- Style 4 ---
            case 4: {
                ship.hairId = 0;
                ship.faceId = randomize ? pickHeadPart(3, 0) : (short) 32;
                ship.extraId = randomize ? pickHeadPart(3, 1) : (short) -1;
                ship.topId = randomize ? pickHeadPart(3, 2) : (short) 34;
                ship.botId = randomize ? pickHeadPart(3, 3) : (short) 35;
                ship.accessoryId = 6;
                ship.hatId = 51;
                break;
            }

            // --- Style 5: fixed parts only ---
            case 5: {
                ship.hairId = 0;
                ship.faceId = 36;
                ship.extraId = -1;
                ship.topId = 38;
                ship.botId = 39;
                ship.accessoryId = 7;
                ship.hatId = 7;
                break;
            }

            // --- Style 6: fixed parts only ---
            case 6: {
                ship.hairId = 8;
                ship.faceId = -1;
                ship.extraId = 11;
                ship.topId = 9;
                ship.botId = 10;
                ship.accessoryId = -1;
                ship.hatId = 7;
                break;
            }
        }
        // Apply display name from strings table
        if (ship.headStyle < Strings.titles.length) {
            ship.label = Strings.titles[ship.headStyle];
        }
        return ship;
    }

    // -------------------------------------------------------------------------
    // Helper: pick a random part variant for a body slot
    // -------------------------------------------------------------------------

    /**
     * The random index is bounded by the length of row style*4.
     *
     * @param style  head style index (0-based, rows style*4 .. style*4+3)
     * @param slot   body slot offset: 0=face, 1=extra, 2=top, 3=bottom
     * @return a randomly chosen short from headIds[style*4 + slot]
     */
    private static short pickHeadPart(int style, int slot) {
        // Style 2, slot 3 gives row 11.
        int row = style * 4 + slot;
        return headIds[row][MathUtil.nextInt(headIds[style * 4].length)];
    }

    // -------------------------------------------------------------------------
    // Clear
    // -------------------------------------------------------------------------

    public static void clears() {
        instance = null;
        // Until cinitclone() runs again, pickHeadPart and any randomized applyHeadStyle call would
        // fail on the null table.
        headIds = null;
    }

}
