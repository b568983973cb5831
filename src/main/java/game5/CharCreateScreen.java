/*
 * Runs the character creation screen as a singleton. It shows five class previews down the left
 * edge, a large preview of the chosen class in the middle, and a name field with create and back
 * buttons. Choosing a class by key, pointer or menu action changes the kind of the shared selected
 * ship, then reruns applyClass, which stamps that class's equipment ids and title onto the ship.
 * The create action passes the typed name with the selected kind, armor and head ids to the
 * network layer. A static table built by cinitclone supplies pickSlot when applyClass is asked to
 * randomize.
 */
package game5;

public final class CharCreateScreen extends NavigableScreen {

    /**
     * Lazily built by getInstance; LevelScreen.enter sets it to null so the next getInstance call
     * builds a fresh screen.
     */
    public static CharCreateScreen instance;
    private InputField list;
    private Button2 leftButton;
    private Button2 rightButton;
    private int listY;
    /**
     * Ship that stands for the current class choice. Each class change replaces it with the object
     * applyClass returns, which is the same instance it was given, now carrying the new parts.
     */
    private OtherPlayerShip selected;
    /**
     * Preview ships, one per class kind 1 to 5, drawn as the left-hand column in draw.
     */
    private ObjectList headShow;
    /**
     * Pixel height of each preview row. It is also the width of the tappable column in onPointer.
     */
    private int rowHeight;
    /**
     * Candidate part ids read by pickSlot. cinitclone builds the table and clears drops it.
     */
    private static short[][] classSlots;

    static {
        // Registers the class under id 9 and builds classSlots once, when the class loads.
        Static.regClass(9);
        cinitclone();
    }

    public static CharCreateScreen getInstance() {
        // Builds the screen on first use or after clears; later calls return the same object.
        if (instance == null)
            return instance = new CharCreateScreen();
        else
            return instance;
    }

    public final void openFrom(NavigableScreen screen) {
        super.openFrom(screen);
        // Starts a fresh preview ship centred horizontally, 10 px above the name field, with a
        // kind drawn by GameMath.randomInRange(1, 6). It then fills the ship's parts with the
        // fixed, non-random set and clears any previously typed name.
        selected = new OtherPlayerShip((short)0, (byte)0, "", GameCanvas.halfWidth, listY - 10);
        selected.kind = (byte)GameMath.randomInRange(1, 6);
        selected = applyClass(selected, false);
        list.setText("");
    }

    public final void setDefaultState() {
        // Sets Game.nextState to 2.
        Game.nextState = 2;
    }

    public CharCreateScreen() {
        headShow = new ObjectList("CreateChar_Screen.vecHeadShow");
        rowHeight = 30;
        // Places the name field 55 px above the bottom edge, 80 px wide and centred, so its x is
        // halfWidth - 40.
        listY = GameCanvas.screenHeight - 55;
        list = new InputField(GameCanvas.halfWidth - 40, listY, 80);
        list.setHint(StringsTable.charNameHint);
        leftButton = new Button2(StringsTable.createLabel, 0, this);
        rightButton = new Button2(StringsTable.backLabel, 1, this);
        // Without the touch layout, focus links run between the name field and both buttons. With
        // it, only the two buttons are linked, and create is the default.
        if (!Game.touchLayout) {
            rightButton = Assets.layoutButton(rightButton, 1);
            leftButton = Assets.layoutButton(leftButton, 2);
            focusLeft = leftButton;
            // leftButton is laid out twice; focusLeft keeps the object from the slot-2 layout,
            // while the field ends up holding the slot-0 result.
            leftButton = Assets.layoutButton(leftButton, 0);
            focusNext = list.field;
            focusDefault = rightButton;
        } else {
            rightButton = Assets.layoutButton(rightButton, 2);
            leftButton = Assets.layoutButton(leftButton, 1);
            focusDefault = leftButton;
            focusNext = rightButton;
            focusRight = rightButton;
            focusDown = leftButton;
        }
        // In demo mode the name field is made editable.
        if (Game.isDemo())
            list.setEditable(true);
        // Fills the preview column only when the list is empty, so building the screen again does
        // not add duplicates. selected is used as a scratch ship here and is replaced in openFrom.
        if (headShow.size() == 0) {
            for (int idx = 1; idx < 6; idx++) {
                selected = new OtherPlayerShip((short)0, (byte)0, "", 0, 0);
                selected.kind = (byte)idx;
                selected = applyClass(selected, false);
                headShow.add(selected);
            }

        }
    }

    public final void onMenuAction(int action, int param) {
        switch (action) {
            case 0: // '\0'
                // An empty name never reaches the network; it shows the empty-name message
                // instead.
                if (list.getText().length() > 0)
                    Network.getInstance().createCharacter(list.getText(), selected.kind, selected.armorId, selected.headId);
                else
                    Game.showMessage(StringsTable.emptyNameError);
                break;

            case 1: // '\001'
                // Goes back to the previous screen and hands it that screen's own predecessor, so
                // its back chain stays intact. With no previous screen it falls back to the
                // navigator.
                if (previousScreen != null)
                    previousScreen.openFrom(((NavigableScreen) (previousScreen)).previousScreen);
                else
                    Game.navigator.back();
                break;

            case 2: // '\002'
                // Cycles the class forward and wraps past the last one, for example 5 becomes 6,
                // which is reset to 1.
                selected.kind++;
                if (selected.kind > 5)
                    selected.kind = 1;
                selected = applyClass(selected, false);
                break;
        }
        // The base class handles every action after the cases above, including unknown ones.
        super.onMenuAction(action, param);
    }

    public final void draw(Painter c) {
        if (Game.hud != null) {
            Game.hud.drawBackdrop(c);
            Game.hud.drawTop(c);
            Game.hud.drawBottom(c);
        }
        for (int i = 0; i < headShow.size(); i++) {
            Actor head = (OtherPlayerShip)headShow.get(i);
            // Frame 1 of the border marks the row whose kind matches the current choice; every
            // other row uses frame 0.
            int highlight = 0;
            if (head.kind == selected.kind)
                highlight = 1;
            // The border sheet loads on first use. On the frame it loads, that row gets no border,
            // only the head drawn below.
            if (Assets.borderImage == null) {
                Assets.borderImage = new TiledImage(Image.load("/interface/border.png"), 26, 26);
            } else {
                // Rows are rowHeight apart and shifted by the shared cursor offset. For example,
                // with rowHeight 30, row 2 is centred at y = 15 + 60 + offset.
                Assets.borderImage.drawFrame(highlight, rowHeight / 2, rowHeight / 2 + i * rowHeight + GameScreen.cursorOffset, 0, 3, c);
            }
            // The head portrait is drawn 37 px below the row's top-centre point, 2 px right of the
            // border centre.
            Actor.drawLook(c, head.armorId, head.headId, head.shieldId, rowHeight / 2 + 2, rowHeight / 2 + i * rowHeight + 37 + GameScreen.cursorOffset, 2);
        }

        Game.drawBackground(c);
        list.paint(c);
        // The large preview is drawn at the position set in openFrom, then its sprite, then any
        // overlay on top.
        selected.drawAt(c, selected.posX);
        selected.drawSprite(c, selected.posX, selected.posY, true);
        if (selected.overlay != null)
            selected.overlay.draw(c);
        super.draw(c);
    }

    public final void onUpdate() {
        list.update();
        selected.animate(10);
        if (Game.hud != null)
            Game.hud.tick();
    }

    public final void onTick() {
        // Takes the kind before super.onTick runs, so a change from this tick's keys can be
        // detected afterwards.
        int kind = selected.kind;
        super.onTick();
        // Key 8 moves to the next class and key 2 to the previous one; each key is consumed so it
        // acts once.
        if (Game.keyDown[8]) {
            Game.consumeKey(8);
            kind++;
        } else
        if (Game.keyDown[2]) {
            Game.consumeKey(2);
            kind--;
        }
        if (kind != selected.kind) {
            // Wraps the class at both ends: a step up from 5 gives 6, which becomes 1, and a step
            // down from 1 gives 0, which becomes 5.
            if (kind > 5)
                selected.kind = 1;
            else
            if (kind < 1)
                selected.kind = 5;
            else
                selected.kind = (byte)kind;
            selected = applyClass(selected, false);
        }
    }

    public final void onPointer() {
        list.handleTouch();
        // Hit-tests a column rowHeight wide and five rows tall, starting at the cursor offset.
        if (Game.isPointerIn(0, 0 + GameScreen.cursorOffset, rowHeight, rowHeight * 5)) {
            int idx;
            // The row is found by integer division. For example, with rowHeight 30, a touch 95 px
            // below the offset gives row 3, which selects kind 4. The index is capped at 4 so a
            // touch on the bottom edge stays on the last class.
            if ((idx = (Game.pointerY - GameScreen.cursorOffset) / rowHeight) > 4)
                idx = 4;
            selected.kind = (byte)(idx + 1);
            selected = applyClass(selected, false);
            // Sets Game.pointerConsumed to false before the base pointer handler runs.
            Game.pointerConsumed = false;
        }
        super.onPointer();
    }

    public final void onTimer(int timer) {
        list.keyPressed(timer);
    }

    /**
     * Writes the part ids, wand, sprite sheet and title for the ship's kind into the ship and
     * returns the same object. Kinds 1 to 4 can pick head, shield, body and legs at random from
     * classSlots rows 4*(kind-1) to 4*(kind-1)+3. Kinds 5 and 6 use only fixed ids. Any other kind
     * leaves the parts untouched.
     */
    public static OtherPlayerShip applyClass(OtherPlayerShip ship, boolean randomize) {
        switch (ship.kind) {
            case 1: // '\001'
                ship.armorId = 0;
                if (randomize)
                    ship.headId = pickSlot(0, 0);
                else
                    ship.headId = 1;
                if (randomize)
                    ship.shieldId = pickSlot(0, 1);
                else
                    ship.shieldId = -1;
                if (randomize)
                    ship.bodyId = pickSlot(0, 2);
                else
                    ship.bodyId = 3;
                if (randomize)
                    ship.legsId = pickSlot(0, 3);
                else
                    ship.legsId = 4;
                ship.wandId = -1;
                ship.sheet = 33;
                break;

            case 2: // '\002'
                ship.armorId = 0;
                if (randomize)
                    ship.headId = pickSlot(1, 0);
                else
                    ship.headId = 24;
                if (randomize)
                    ship.shieldId = pickSlot(1, 1);
                else
                    ship.shieldId = -1;
                if (randomize)
                    ship.bodyId = pickSlot(1, 2);
                else
                    ship.bodyId = 26;
                if (randomize)
                    ship.legsId = pickSlot(1, 3);
                else
                    ship.legsId = 27;
                ship.wandId = 5;
                ship.sheet = 15;
                break;

            case 3: // '\003'
                ship.armorId = 0;
                if (randomize)
                    ship.headId = pickSlot(2, 0);
                else
                    ship.headId = 28;
                if (randomize)
                    ship.shieldId = pickSlot(2, 1);
                else
                    ship.shieldId = -1;
                if (randomize)
                    ship.bodyId = pickSlot(2, 2);
                else
                    ship.bodyId = 30;
                if (randomize)
                    ship.legsId = pickSlot(2, 3);
                else
                    ship.legsId = 31;
                ship.wandId = 180;
                ship.sheet = 44;
                break;

            case 4: // '\004'
                ship.armorId = 0;
                if (randomize)
                    ship.headId = pickSlot(3, 0);
                else
                    ship.headId = 32;
                if (randomize)
                    ship.shieldId = pickSlot(3, 1);
                else
                    ship.shieldId = -1;
                if (randomize)
                    ship.bodyId = pickSlot(3, 2);
                else
                    ship.bodyId = 34;
                if (randomize)
                    ship.legsId = pickSlot(3, 3);
                else
                    ship.legsId = 35;
                ship.wandId = 6;
                ship.sheet = 51;
                break;

            case 5: // '\005'
                ship.armorId = 0;
                ship.headId = 36;
                ship.shieldId = -1;
                ship.bodyId = 38;
                ship.legsId = 39;
                ship.wandId = 7;
                ship.sheet = 7;
                break;

            case 6: // '\006'
                ship.armorId = 8;
                ship.headId = -1;
                ship.shieldId = 11;
                ship.bodyId = 9;
                ship.legsId = 10;
                ship.wandId = -1;
                ship.sheet = 7;
                break;
        }
        // The title is only set when the kind indexes inside classTitles; otherwise the old label
        // stays.
        if (ship.kind < StringsTable.classTitles.length)
            ship.label = StringsTable.classTitles[ship.kind];
        return ship;
    }

    // four rows per class: head, shield, body, legs
    private static short pickSlot(int classIdx, int part) {
        // Picks a random entry from one row. For example, classIdx 1 with part 2 reads row 6,
        // which holds {47, 26}, and returns one of those two. This needs classSlots to be built,
        // so cinitclone must run again after clears before any randomizing call.
        return classSlots[(classIdx << 2) + part][GameMath.randomBelow(classSlots[(classIdx << 2) + part].length)];
    }

    /**
     * Drops the singleton and the part table, so the next getInstance call rebuilds the screen.
     */
    public static void clears() {
        instance = null;
        classSlots = null;
    }

    public static void cinitclone() {
        // Builds twenty rows of part ids, in the row layout that pickSlot expects.
        classSlots = (new short[][] {
            new short[] {
                1, 41
            }, new short[] {
                -1, 2, 42
            }, new short[] {
                3, 43
            }, new short[] {
                44, 4
            }, new short[] {
                45, 24
            }, new short[] {
                -1, 46, 25
            }, new short[] {
                47, 26
            }, new short[] {
                48, 27
            }, new short[] {
                49, 28
            }, new short[] {
                -1, 29, 50
            }, new short[] {
                30, 51
            }, new short[] {
                31, 52
            }, new short[] {
                32, 53
            }, new short[] {
                -1, 33, 58
            }, new short[] {
                34, 55
            }, new short[] {
                35, 56
            }, new short[] {
                36, 57
            }, new short[] {
                -1, 37
            }, new short[] {
                38, 59
            }, new short[] {
                39, 60
            }
        });
    }


}
