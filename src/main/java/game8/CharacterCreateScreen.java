/*
 * Runs the character creation screen: a column of five head previews on the left, one larger
 * selected figure above a name field, and create and back buttons. The shared state is
 * selected.headType, which keys, taps on the preview column and action 2 keep within 1 to 5. Each
 * change is followed by applyPreset, which rewrites the figure's part fields from fixed values or
 * from headTable. Create sends the typed name with the head type and two part fields over Network.
 * Back returns to the parent screen or pops the screen stack. open replaces the figure the
 * constructor leaves in selected with a new one placed above the name field.
 */
package game8;

public final class CharacterCreateScreen extends GameScreen {

    /**
     * Preview figures for head types 1 to 5 in order, so list index i shows head type i + 1; paint
     * and handleClick both rely on that order.
     */
    private ObjectList headShowList = new ObjectList("CreateChar_Screen.vecHeadShow");
    /**
     * Pixel height of one preview row; paint spaces the previews by it and handleClick turns a
     * tap's y into a row with it, so both change together.
     */
    private int rowHeight = 30;

    public static CharacterCreateScreen instance;

    static {
        // Registers the class under 9 and fills headTable; clears sets headTable to null, so
        // cinitclone has to run again before applyPreset is called with random set.
        Static.regClass(9);
        cinitclone();
    }

    public static void cinitclone() {
        // Rows come in groups of four per preset, in the order head, hat, eye, mouth, read by
        // randomHeadPart; applyPreset reads rows 0 to 15, for head types 1 to 4.
        headTable = new short[][]{
                {1, 41},
                {-1, 2, 42},
                {3, 43},
                {44, 4},
                {45, 24},
                {-1, 46, 25},
                {47, 26},
                {48, 27},
                {49, 28},
                {-1, 29, 50},
                {30, 51},
                {31, 52},
                {32, 53},
                {-1, 33, 58},
                {34, 55},
                {35, 56},
                {36, 57},
                {-1, 37},
                {38, 59},
                {39, 60},
        };
    }

    /**
     * Lazily creates the single shared screen; clears and GameplayScreen.enter both null instance,
     * so the next call builds a fresh screen with a new preview list.
     */
    public static CharacterCreateScreen getInstance() {
        if (instance == null) {
            return instance = new CharacterCreateScreen();
        }
        return instance;
    }

    /**
     * Part ids per preset and part kind; a -1 entry gives the same value the fixed presets store
     * in hatPart.
     */
    private static short[][] headTable;
    /**
     * The figure being edited; its headType is the choice, and applyPreset rewrites its part
     * fields after every change.
     */
    private PlayerShip selected;
    public final void open(GameScreen parent) {
        super.open(parent);
        // A fresh figure centered horizontally and 10 pixels above the name field, which sits at
        // panelHeight.
        selected = new PlayerShip((short) 0, (byte) 0, "", GameCanvas.centerX, panelHeight - 10);
        // Picks a random starting head type through MathUtils.randomRange with bounds 1 and 6;
        // every other head-type change in this class stays within 1 to 5.
        selected.headType = (byte) MathUtils.randomRange(1, 6);
        selected = applyPreset(selected, false);
        // Clears any name left from an earlier visit, since the screen instance is reused.
        listBox.setText("");

    }

    public final void requestRedraw() {
        GameState.screenId = 2;
    }

    public CharacterCreateScreen() {
        // The name field sits 55 pixels above the canvas bottom, and open places the figure
        // relative to the same panelHeight.
        panelHeight = GameCanvas.canvasHeight - 55;
        // An 80-pixel field centered by starting 40 pixels left of the canvas center.
        listBox = new TextBox(GameCanvas.centerX - 40, panelHeight, 80);
        listBox.setTitle(Strings.charName);
        // Button ids 0 and 1 come back to handleAction as the create and back cases.
        leftTab = new Button(Strings.create, 0, this);
        rightTab = new Button(Strings.back, 1, this);
        // Offline, the name field takes the left soft key, create the center and back the right;
        // online, back takes the left and is the active tab, create the right, and no key goes to
        // the name field.
        if (!GameState.isOnline) {
            rightTab = Widget.placeButton(rightTab, 1);
            leftTab = Widget.placeButton(leftTab, 2);
            centerCommand = leftTab;
            leftCommand = listBox.inputField;
            rightCommand = rightTab;
        } else {
            rightTab = Widget.placeButton(rightTab, 2);
            leftTab = Widget.placeButton(leftTab, 1);
            rightCommand = leftTab;
            leftCommand = rightTab;
            activeTab = rightTab;
            rightCommand = leftTab;
        }
        if (GameState.hasOverlay()) {
            listBox.setEnabled(true);
        }

        // The list is a new field on each instance, so each constructed screen builds its five
        // previews here; the loop leaves selected pointing at the type 5 preview until open
        // replaces it.
        if (headShowList.size() == 0) {
            for (int type = 1; type < 6; type++) {
                selected = new PlayerShip((short) 0, (byte) 0, "", 0, 0);
                selected.headType = (byte) type;
                selected = applyPreset(selected, false);
                headShowList.add(selected);
            }

        }


    }

    private TextBox listBox;
    private Button leftTab;
    private Button rightTab;
    private int panelHeight;

    /**
     * Case 0 needs a non-empty name before sending anything and otherwise only shows the prompt;
     * every id, handled or not, is also passed on to the superclass.
     */
    public final void handleAction(int id, int param) {
        switch (id) {
            case 0:
                if (listBox.getText().length() > 0) {
                    // Sends the name with headType, bodyPart and headPart; hatPart, eyePart and
                    // mouthPart are not part of the message.
                    Network.getInstance().send(listBox.getText(), selected.headType, selected.bodyPart, selected.headPart);
                    break;
                }
                GameState.showMessage(Strings.enterName);
                break;

            case 1:
                // Back reopens the parent with the parent's own parent, so the chain above stays
                // intact; with no parent it pops the screen stack instead.
                if (parentScreen != null) {
                    parentScreen.open(parentScreen.parentScreen);
                    break;
                }
                GameState.screenStack.pop();
                break;
            case 2:
                // Steps to the next head type and wraps, e.g. 5 becomes 6 and is then reset to 1.
                selected.headType++;
                if (selected.headType > 5) selected.headType = 1;
                selected = applyPreset(selected, false);
                break;

            default:
                break;
        }
        super.handleAction(id, param);
    }

    public final void paint(GfxContext g) {
        if (GameState.menus != null) {
            GameState.menus.drawHeader(g);
            GameState.menus.drawBody(g);
            GameState.menus.drawFooter(g);
        }
        for (int i = 0; i < headShowList.size(); i++) {
            Unit preview = (PlayerShip) headShowList.get(i);
            int index = 0;
            // The preview whose head type matches the choice gets border frame 1, the rest frame
            // 0.
            if (preview.headType == selected.headType) {
                index = 1;
            }
            // The border sheet loads lazily from an image cut into 26-by-26 cells; on the frame
            // that loads it, that row's border is skipped but its figure is still drawn.
            if (Widget.border == null) {
                Widget.border = new SpriteSheet(Bitmap.load("/interface/border.png"), 26, 26);
            } else {
                // With rowHeight 30, row i centers at x 15 and y 15 + 30i plus the scroll offset,
                // e.g. row 2 at y 75.
                Widget.border.drawFrame(index, rowHeight / 2, rowHeight / 2 + i * rowHeight + GameScreen2.scrollOffset, 0, 3, g);
            }
            // Each figure is drawn 2 pixels right of its border center and 37 pixels lower, with
            // the same scroll offset.
            Unit.drawParts(g, preview.bodyPart, preview.headPart, preview.hatPart, rowHeight / 2 + 2, rowHeight / 2 + i * rowHeight + 37 + GameScreen2.scrollOffset, 2);
        }

        GameState.drawBackdrop(g);


        // The name field, shadow, figure and popup are drawn after the backdrop, and super.paint
        // draws last.
        listBox.paint(g);
        selected.drawShadow(g, selected.posX);
        selected.drawAt(g, selected.posX, selected.posY, true);
        if (selected.popup != null) {
            selected.popup.draw(g);
        }
        super.paint(g);
    }

    public final void onUpdate() {
        listBox.onUpdate();
        // Advances only the selected figure by 10 each update; the previews are not advanced.
        selected.advance(10);
        if (GameState.menus != null) {
            GameState.menus.update();
        }
    }

    public final void handleInput() {
        // Starts from the current type so a press shows up as a change; key 8 wins when both 8 and
        // 2 are down, and clearing the key makes one press move one step.
        int newType = selected.headType;

        super.handleInput();

        if (GameState.keys[8]) {
            GameState.clearKey(8);
            newType++;
        } else if (GameState.keys[2]) {
            GameState.clearKey(2);
            newType--;
        }
        if (newType != selected.headType) {
            // Wraps at both ends: 6 becomes 1 and 0 becomes 5.
            if (newType > 5) {
                selected.headType = 1;
            } else if (newType < 1) {
                selected.headType = 5;
            } else {
                selected.headType = (byte) newType;
            }
            selected = applyPreset(selected, false);
        }
    }

    public final void handleClick() {
        listBox.handleClick();
        // The hit box is the preview column: x 0, width rowHeight, five rows tall, starting at the
        // scroll offset.
        if (GameState.wasClicked(0, 0 + GameScreen2.scrollOffset, rowHeight, rowHeight * 5)) {
            // Turns the tap into a row, e.g. pointer y 95 with no scroll gives 95 / 30 = 3, which
            // is head type 4.
            int clickedRow = (GameState.pointerY - (GameScreen2.scrollOffset)) / rowHeight;

            // Keeps a tap on the box's bottom edge on the last row, so headType stays within 1 to
            // 5.
            if (clickedRow > 4) clickedRow = 4;
            selected.headType = (byte) ((clickedRow) + 1);
            selected = applyPreset(selected, false);
            // Marks the click as consumed before the superclass handles it.
            GameState.pendingClick = false;
        }
        super.handleClick();

    }


    public final void onKeyPress(int keyCode) {
        // Fire edits the name (once its soft key or a tap has focused the field) until one is in; then it creates.
        if (listBox.getText().length() == 0) {
            listBox.onKey(keyCode);
        }
    }


    /**
     * With random false each head type gets fixed parts; with random true, types 1 to 4 draw random
     * parts from headTable. Types 5 and 6 always use fixed parts, and any other value leaves the
     * parts as they are.
     */
    public static PlayerShip applyPreset(PlayerShip ship, boolean random) {
        // Case n with random set draws from preset n - 1, that is headTable rows 4(n - 1) to 4(n -
        // 1) + 3; bodyPart, accessory and colorIndex stay fixed either way.
        switch (ship.headType) {
            case 1: // '\001'
                ship.bodyPart = 0;
                if (random) {
                    ship.headPart = randomHeadPart(0, 0);
                } else {
                    ship.headPart = 1;
                }
                if (random) {
                    ship.hatPart = randomHeadPart(0, 1);
                } else {
                    ship.hatPart = -1;
                }
                if (random) {
                    ship.eyePart = randomHeadPart(0, 2);
                } else {
                    ship.eyePart = 3;
                }
                if (random) {
                    ship.mouthPart = randomHeadPart(0, 3);
                } else {
                    ship.mouthPart = 4;
                }
                ship.accessory = -1;
                ship.colorIndex = 33;
                break;

            case 2: // '\002'
                ship.bodyPart = 0;
                if (random) {
                    ship.headPart = randomHeadPart(1, 0);
                } else {
                    ship.headPart = 24;
                }
                if (random) {
                    ship.hatPart = randomHeadPart(1, 1);
                } else {
                    ship.hatPart = -1;
                }
                if (random) {
                    ship.eyePart = randomHeadPart(1, 2);
                } else {
                    ship.eyePart = 26;
                }
                if (random) {
                    ship.mouthPart = randomHeadPart(1, 3);
                } else {
                    ship.mouthPart = 27;
                }
                ship.accessory = 5;
                ship.colorIndex = 15;
                break;

            case 3: // '\003'
                ship.bodyPart = 0;
                if (random) {
                    ship.headPart = randomHeadPart(2, 0);
                } else {
                    ship.headPart = 28;
                }
                if (random) {
                    ship.hatPart = randomHeadPart(2, 1);
                } else {
                    ship.hatPart = -1;
                }
                if (random) {
                    ship.eyePart = randomHeadPart(2, 2);
                } else {
                    ship.eyePart = 30;
                }
                if (random) {
                    ship.mouthPart = randomHeadPart(2, 3);
                } else {
                    ship.mouthPart = 31;
                }
                ship.accessory = 180;
                ship.colorIndex = 44;
                break;

            case 4: // '\004'
                ship.bodyPart = 0;
                if (random) {
                    ship.headPart = randomHeadPart(3, 0);
                } else {
                    ship.headPart = 32;
                }
                if (random) {
                    ship.hatPart = randomHeadPart(3, 1);
                } else {
                    ship.hatPart = -1;
                }
                if (random) {
                    ship.eyePart = randomHeadPart(3, 2);
                } else {
                    ship.eyePart = 34;
                }
                if (random) {
                    ship.mouthPart = randomHeadPart(3, 3);
                } else {
                    ship.mouthPart = 35;
                }
                ship.accessory = 6;
                ship.colorIndex = 51;
                break;

            case 5: // '\005'
                ship.bodyPart = 0;
                ship.headPart = 36;
                ship.hatPart = -1;
                ship.eyePart = 38;
                ship.mouthPart = 39;
                ship.accessory = 7;
                ship.colorIndex = 7;
                break;

            // Type 6 is reached only when a caller sets it, since every head-type change on this
            // screen stays within 1 to 5.
            case 6: // '\006'
                ship.bodyPart = 8;
                ship.headPart = -1;
                ship.hatPart = 11;
                ship.eyePart = 9;
                ship.mouthPart = 10;
                ship.accessory = -1;
                ship.colorIndex = 7;
                break;

            default:
                break;
        }
        // The description is taken from Strings.headNames by head type and is left unchanged when
        // the type is past the array's end.
        if (ship.headType < Strings.headNames.length) {
            ship.description = Strings.headNames[ship.headType];
        }
        // Returns the ship it was given, changed in place, so the callers' reassignment keeps the
        // same object.
        return ship;
    }

    private static short randomHeadPart(int presetIndex, int partKind) {
        // Takes the row for this preset and part kind, and a column index from
        // MathUtils.randomBelow given the length of row presetIndex * 4.
        return headTable[(presetIndex << 2) + partKind][MathUtils.randomBelow(headTable[presetIndex << 2].length)];
    }


    /**
     * Drops the shared screen and headTable, which getInstance and cinitclone rebuild.
     */
    public static void clears() {
        instance = null;

        headTable = null;

    }
}
