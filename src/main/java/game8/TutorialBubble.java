/*
 * Builds and runs one step of a numbered tutorial. The constructor picks the hint text, an anchor
 * point, an alignment and an optional animated pointing hand for the given type and option. It
 * then wraps the text and works out where to draw it. Each update advances the typing text and the
 * hand bounce, and, when no overlay or chat input is active, lets finishStep close the step once
 * GameState signals the player may move on. Closing a step either queues the next bubble through
 * GameScreen2.addBubble or sets GameScreen2.pendingMode, which the static handleConfirm later
 * turns into the next bubble; dialog steps route their button presses back through onCommand.
 */
package game8;

/**
 * Tutorial hint bubble with optional pointing hand and dialog buttons.
 */
public final class TutorialBubble extends Widget {

    /**
     * Selects the tutorial step; the constructor, both advance methods, finishStep and
     * removeByType all switch on it, and a type outside the constructor's cases gets no text and
     * never advances.
     */
    private int     type;
    /**
     * Point the bubble is placed against; how the frame sits around it depends on alignment.
     */
    private int     anchorX, anchorY;
    /**
     * Values other than the six resolved in the constructor leave drawX and drawY at 0, and no
     * constructor case chooses 3.
     */
    private int     alignment; // 0=below-right, 1=below-left, 2=above-right, 3=centred, 33=above-centre, -1=above-left
    /**
     * Top-left corner of the frame; the text itself starts 3 pixels further right and down.
     */
    private int     drawX, drawY;
    /**
     * wrapWidth starts at 100 and many later steps widen it to 140; textHeight is the wrapped line
     * count times GameState.lineHeight, so three lines give 3 × lineHeight.
     */
    private int     wrapWidth, textHeight;
    private String  text;
    private String[] lines;
    /**
     * Used both to wrap the text and to render it, so widths match the drawn glyphs.
     */
    private Fonts font;
    /**
     * Sub-step within a type; finishStep reads it to chain steps, for example type 12 runs options
     * 0, 1, 2, then 3.
     */
    private int    option;

    /** Pointing-hand animation state. null = no hand. */
    private Bullet cursor;

    /**
     * Set true in the constructor and not read anywhere else in this class.
     */
    public boolean enabled;
    /**
     * True only when a type 8 step finds a matching unit to point at.
     */
    public boolean hasTarget;
    /**
     * Once true, finishStep does nothing more; types 0, 17 and 18 set it at construction, and type
     * 16 sets it when its option does not fit the input mode.
     */
    public boolean finished;
    /**
     * Close button for the type 0 dialog; its press comes back through onCommand.
     */
    private Button callback;
    /**
     * Created with the bubble so draw, update and finishStep can use it even before text is set;
     * finishStep waits until it reports isDone.
     */
    private TextView textRenderer = new TextView();


    /**
     * Configures the step once: each case sets only text, anchor, alignment, wrap width and
     * optionally the hand, and the shared code after the switch wraps the text, resolves the draw
     * position and hands the text to textRenderer.
     */
    public TutorialBubble(int type, int option) {
        this.type   = type;
        this.option = option;
        enabled     = true;
        wrapWidth   = 100;
        font        = Fonts.defaultFont;

        switch (type) {
            case 0:
                // Type 0 shows no bubble text; it opens a dialog with one close button and is
                // marked finished at once, and the advance methods skip type 0 anyway.
                callback = new Button(Strings.closeLabel, 2, this);
                GameState.showConfirm(Strings.messages[0], callback, false);

                finished = true;
                break;
            case 1:
                text     = Strings.messages[2];
                anchorX  = 100;
                anchorY  = 5;
                alignment = 0;
                // Hand sits 20 pixels below the anchor and bounces leftward (direction 0).
                setCursor(anchorX, anchorY + 20, 0);

                // Most cases record their own type as the pending mode and reload resources;
                // handleConfirm later reads this value to decide which bubble comes next.
                GameScreen2.pendingMode = type;
                ResourceLoader.reload();
                break;
            case 2:
                if (this.option == 0) {
                    text = Strings.messages[3];
                } else if (this.option == 1) {
                    if (GameState.touchMode)
                        text = Strings.messages[5];
                    else
                        text = Strings.messages[4];
                }

                // Wrapped early because the touch branch places the hand textHeight below the
                // anchor; the shared wrap after the switch recomputes the same lines and height.
                lines      = font.wrap(text, wrapWidth);
                textHeight = lines.length * GameState.lineHeight;

                // Touch mode with Cursor.state other than 1 points from anchor 1 with the bubble
                // below-left; otherwise anchor 2 with the bubble centred above; both start 30
                // pixels above the anchor.
                if (GameState.touchMode && Cursor.state != 1) {
                    anchorX   = Cursor.anchors[1][0];
                    anchorY   = Cursor.anchors[1][1] - 30;
                    alignment = 1;
                    setCursor(anchorX, anchorY + textHeight, 5);
                } else {
                    anchorX   = Cursor.anchors[2][0];
                    anchorY   = Cursor.anchors[2][1] - 30;
                    alignment = 33;
                    setCursor(anchorX, anchorY, 5);
                }

                GameScreen2.pendingMode = this.type;
                ResourceLoader.reload();
                break;
            case 3:
                if (GameState.touchMode) {
                    if (Cursor.state == 1) {
                        text      = Strings.messages[8];
                        anchorX   = GameCanvas.centerX;
                        anchorY   = GameCanvas.canvasHeight - (GameState.margin << 1);
                        alignment = 33;
                    } else {
                        text      = Strings.messages[7];
                        // Bubble is offset 15 right and 45 above the current Cursor position, and
                        // the text is wrapped here so the downward hand can sit just under the
                        // text block.
                        anchorX   = Cursor.posX + 15;
                        anchorY   = Cursor.posY - 45;
                        alignment = 0;

                        lines      = font.wrap(text, wrapWidth);
                        textHeight = lines.length * GameState.lineHeight;
                        setCursor(anchorX, anchorY + textHeight, 3);
                    }
                } else {
                    text      = Strings.messages[6];
                    anchorX   = GameCanvas.centerX;
                    anchorY   = GameCanvas.canvasHeight - (GameState.margin << 1);
                    alignment = 33;
                }

                GameScreen2.pendingMode = this.type;
                ResourceLoader.reload();
                break;
            case 4:
                if (GameState.touchMode) {
                    if (Cursor.state == 1) {
                        text      = Strings.messages[8];
                        anchorX   = GameCanvas.centerX;
                        anchorY   = GameCanvas.canvasHeight - (GameState.margin << 1);
                        alignment = 33;
                    } else {
                        text      = Strings.messages[10];
                        // Bubble sits below-left of target anchor 3, 15 pixels to its left, with a
                        // rightward-bouncing hand 20 pixels lower.
                        anchorX   = Cursor.targetAnchors[3][0] - 15;
                        anchorY   = Cursor.targetAnchors[3][1];
                        alignment = 1;
                        setCursor(anchorX, anchorY + 20, 1);
                    }
                } else {
                    text      = Strings.messages[9];
                    anchorX   = GameCanvas.centerX;
                    anchorY   = GameCanvas.canvasHeight - (GameState.margin << 1);
                    alignment = 33;
                }

                GameScreen2.pendingMode = type;
                ResourceLoader.reload();
                break;
            case 5:
                if (GameState.touchMode) {
                    text      = Strings.messages[18];
                    anchorX   = Cursor.targetAnchors[2][0] - 15;
                    anchorY   = Cursor.targetAnchors[2][1] + 20;
                    // Above-left alignment makes the bubble's bottom-right corner meet the anchor,
                    // 20 pixels under target anchor 2, with the hand 5 pixels above that point.
                    alignment = -1;
                    setCursor(anchorX, anchorY - 5, 1);
                } else {
                    text      = Strings.messages[17];
                    anchorX   = GameCanvas.centerX;
                    anchorY   = GameCanvas.canvasHeight - (GameState.margin << 1);
                    alignment = 33;
                }

                GameScreen2.pendingMode = type;
                ResourceLoader.reload();
                break;
            case 6:
                if (GameState.touchMode) {
                    text      = Strings.messages[13];
                    anchorX   = Cursor.targetAnchors[1][0] + 35;
                    anchorY   = Cursor.targetAnchors[1][1];
                    alignment = 0;
                    setCursor(anchorX, anchorY + 15, 0);
                } else {
                    text      = Strings.messages[12];
                    anchorX   = GameCanvas.centerX;
                    anchorY   = GameCanvas.canvasHeight - (GameState.margin << 1);
                    alignment = 33;
                }

                GameScreen2.pendingMode = type;
                ResourceLoader.reload();
                break;
            case 7:
                if (GameState.touchMode) {
                    text      = Strings.messages[15];
                    // Both input modes use the same placement next to the Cursor bubble point;
                    // only the text differs.
                    anchorX   = Cursor.bubbleX + 35;
                    anchorY   = Cursor.bubbleY;
                    alignment = 0;
                    setCursor(anchorX, anchorY + 15, 0);
                } else {
                    text      = Strings.messages[14];
                    anchorX   = Cursor.bubbleX + 35;
                    anchorY   = Cursor.bubbleY;
                    alignment = 0;
                    setCursor(anchorX, anchorY + 15, 0);
                }

                GameScreen2.pendingMode = type;
                ResourceLoader.reload();
                break;
            case 8:
                if (GameState.touchMode)
                    text = Strings.messages[20];
                else
                    text = Strings.messages[19];

                // Points at the first player unit of kind 3, 4 or 7; if none exists the anchor
                // stays at (0, 0) with alignment 0, no hand is made and hasTarget stays false.
                for (int i = 0; i < GameScreen2.players.size(); i++) {
                    Unit u = (Unit) GameScreen2.players.get(i);

                    if (u.kind == 3
                            || u.kind == 4
                            || u.kind == 7) {
                        anchorX   = u.posX;
                        anchorY   = u.posY - 40;
                        alignment = 33;

                        setCursor(anchorX, anchorY, 3);
                        hasTarget = true;
                        break;
                    }
                }

                // Type 8 records 9 rather than its own type, so handleConfirm's case 9 queues
                // bubble 9 next; type 9 likewise records 10.
                GameScreen2.pendingMode = 9;
                ResourceLoader.reload();
                break;
            case 9:
                if (GameState.touchMode) {
                    text      = Strings.messages[22];
                    anchorX   = 100;
                    anchorY   = 5;
                    alignment = 0;
                    setCursor(anchorX, anchorY + 20, 0);
                } else {
                    text      = Strings.messages[21];
                    anchorX   = 20;
                    anchorY   = GameCanvas.canvasHeight - 30;
                    alignment = 2;
                    setCursor(anchorX, anchorY, 3);
                }

                GameScreen2.pendingMode = 10;
                ResourceLoader.reload();
                break;
            case 10:
                // Types 10 to 16 and 19 to 21 default to a bubble centred just above the bottom
                // margin, using twice GameState.margin as the gap.
                anchorX   = GameCanvas.centerX;
                anchorY   = GameCanvas.canvasHeight - (GameState.margin << 1);
                alignment = 33;

                if (this.option == 0) {
                    wrapWidth = 140;
                    text      = Strings.messages[23];

                    GameScreen2.pendingMode = 10;
                    ResourceLoader.reload();

                    // Menu-tab hand: x is barX + 42 and y is barY + 36 + barHeight × k, with k = 0
                    // here and k = 1, 2, 3, 4, 5 for types 11, 12, 15, 14 (option 2) and 16; in
                    // each of those the menu tab index selected matches k.
                    setCursor(
                            ActionBar.barX + 22 + 20,
                            ActionBar.barY + 36,
                            0);
                } else if (this.option == 1) {
                    text = Strings.messages[24];

                    // Left edge of the centred item grid plus 10: with barWidth 200, columns 4 and
                    // cellSize 30, ox = barX + 100 − 60 + 10 = barX + 50.
                    int ox = ActionBar.barX
                            + ActionBar.barWidth / 2
                            - ((ShopTab.columns
                            * ActionBar.cellSize)
                            / 2)
                            + 10;
                    int oy = ActionBar.barY
                            + 32;

                    // Finds the first category 4 item and points at the centre of its cell: with 4
                    // columns, index 6 is column 2, row 1, giving x = ox + 2·cellSize + cellSize/2
                    // + 14 and y = oy + cellSize + cellSize/2; with no such item no hand appears.
                    for (int i = 0; i < Player.inventory.size(); i++) {
                        MainItem item =
                                (MainItem) Player.inventory.get(i);

                        if (item.category == 4) {
                            setCursor(
                                    ox + (i % ShopTab.columns)
                                            * ActionBar.cellSize
                                            + ActionBar.cellSize / 2
                                            + 14,
                                    oy + (i / ShopTab.columns)
                                            * ActionBar.cellSize
                                            + ActionBar.cellSize / 2,
                                    10);
                            // Only the first match gets the hand; direction 10 makes a shorter
                            // leftward bounce than direction 0.
                            break;
                        }
                    }
                }
                break;
            case 11:
                anchorX   = GameCanvas.centerX;
                anchorY   = GameCanvas.canvasHeight - (GameState.margin << 1);
                alignment = 33;
                wrapWidth = 140;

                if (this.option == 0) {

                    // Tabs change only when the menu screen is showing; the index is set before
                    // selectTab, and activate runs on whatever currentTab holds after selectTab.
                    if (GameState.currentScreen
                            == GameState.menuScreen) {

                        GameState.menuScreen.selectedIndex = 1;
                        GameState.menuScreen.selectTab();
                        GameState.menuScreen
                                .currentTab
                                .activate();
                    }

                    text = Strings.messages[25];

                    setCursor(
                            ActionBar.barX + 22 + 20,
                            ActionBar.barY + 36
                                    + ActionBar.barHeight,
                            0);

                } else if (this.option == 1) {
                    text = Strings.messages[26];

                    // Hand points into item slot 1, offset 32 right and 12 down from its stored
                    // position, with the short direction 10 bounce.
                    setCursor(
                            ItemSlotScreen2.slotPositions[1][0] + 20 + 12,
                            ItemSlotScreen2.slotPositions[1][1] + 12,
                            10);

                } else if (this.option == 2) {
                    text = Strings.messages[27];
                }
                break;
            case 12:
                anchorX   = GameCanvas.centerX;
                anchorY   = GameCanvas.canvasHeight - (GameState.margin << 1);
                alignment = 33;

                if (this.option == 0) {
                    wrapWidth = 140;
                    text      = Strings.messages[36];

                    setCursor(
                            ActionBar.barX + 22 + 20,
                            ActionBar.barY + 36
                                    + (ActionBar.barHeight << 1),
                            0);

                    if (GameState.currentScreen
                            == GameState.menuScreen) {

                        GameState.menuScreen.selectedIndex = 2;
                        GameState.menuScreen.selectTab();
                        GameState.menuScreen
                                .currentTab
                                .activate();
                    }
                } else if (this.option == 1) {
                    wrapWidth = 140;
                    text      = Strings.messages[37];

                    // Example with barWidth 200: itemW is 130 and ox is barX + 100 − 65 + 10 + 44
                    // = barX + 89, since (200 − 22) / 4 is 44 in integer division.
                    int itemW =
                            ActionBar.barWidth
                                    - 70;

                    int ox =
                            ActionBar.barX
                                    + ActionBar.barWidth / 2
                                    - itemW / 2
                                    + 10
                                    + (ActionBar.barWidth - 22) / 4;

                    setCursor(ox, ActionBar.barY + 20, 0);

                } else if (this.option == 2) {
                    wrapWidth = 140;
                    text      = Strings.messages[38];

                    int itemW =
                            ActionBar.barWidth
                                    - 70;

                    // The quarter width is divided before multiplying, so with barWidth 200 the
                    // term is 44 × 3 = 132 and ox is barX + 177.
                    int ox =
                            ActionBar.barX
                                    + ActionBar.barWidth / 2
                                    - itemW / 2
                                    + 10
                                    + (ActionBar.barWidth - 22) / 4
                                    * 3;

                    setCursor(ox, ActionBar.barY + 20, 0);

                    // Here the current tab is only refreshed, not reselected; option 0 already
                    // switched to tab 2.
                    if (GameState.currentScreen
                            == GameState.menuScreen) {

                        GameState.menuScreen
                                .currentTab
                                .refresh();
                    }

                } else if (this.option == 3) {
                    wrapWidth = 140;
                    text      = Strings.messages[39];
                }
                break;
            case 13:
                anchorX   = GameCanvas.centerX;
                anchorY   = GameCanvas.canvasHeight - (GameState.margin << 1);
                alignment = 33;
                wrapWidth = 140;
                text      = Strings.messages[32];
                break;
            case 14:
                anchorX   = GameCanvas.centerX;
                anchorY   = GameCanvas.canvasHeight - (GameState.margin << 1);
                alignment = 33;

                if (this.option == 0) {
                    wrapWidth = 140;
                    text      = Strings.messages[28];

                    // Pending mode 14 lets handleConfirm queue bubble (14, 2) later, but only on
                    // acceptance with at least one quest.
                    GameScreen2.pendingMode = 14;
                    ResourceLoader.reload();
                } else if (this.option == 1) {
                    text      = Strings.messages[29];
                    anchorX   = 100;
                    anchorY   = 5;
                    alignment = 0;
                    setCursor(anchorX, anchorY + 20, 0);
                } else if (this.option == 2) {
                    text = Strings.messages[30];
                    setCursor(
                            ActionBar.barX + 22 + 20,
                            ActionBar.barY + 36
                                    + (ActionBar.barHeight << 2),
                            0);
                } else if (this.option == 3) {
                    text = Strings.messages[31];
                }
                break;
            case 15:
                anchorX   = GameCanvas.centerX;
                anchorY   = GameCanvas.canvasHeight - (GameState.margin << 1);
                alignment = 33;

                if (this.option == 0) {
                    wrapWidth = 140;
                    text      = Strings.messages[33];
                    setCursor(
                            ActionBar.barX + 22 + 20,
                            ActionBar.barY + 36
                                    + ActionBar.barHeight * 3,
                            0);

                    if (GameState.currentScreen
                            == GameState.menuScreen) {

                        GameState.menuScreen.selectedIndex = 3;
                        GameState.menuScreen.selectTab();
                        GameState.menuScreen
                                .currentTab
                                .activate();
                    }
                } else if (this.option == 1) {
                    wrapWidth = 140;
                    text      = Strings.messages[34];

                    int itemW =
                            ActionBar.barWidth
                                    - 70;

                    // With barWidth 200 this is barX + 100 − 65 + 70 = barX + 105; oy lands 56
                    // pixels below barY.
                    int ox =
                            ActionBar.barX
                                    + ActionBar.barWidth / 2
                                    - itemW / 2
                                    + 10
                                    + 40
                                    + 20;

                    int oy =
                            ActionBar.barY
                                    + 32
                                    + 24;

                    setCursor(ox, oy, 0);
                }
                break;
            case 16:
                anchorX   = GameCanvas.centerX;
                anchorY   = GameCanvas.canvasHeight - (GameState.margin << 1);
                alignment = 33;

                // Type 16 records 17 before looking at its option; option 0 applies only without
                // touch mode and option 1 only with it, and the other mode finishes at once with
                // no text.
                GameScreen2.pendingMode = 17;
                ResourceLoader.reload();

                if (this.option == 0) {
                    if (!GameState.touchMode) {
                        wrapWidth = 140;
                        text      = Strings.messages[40];

                        setCursor(
                                ActionBar.barX + 22 + 20,
                                ActionBar.barY + 36
                                        + ActionBar.barHeight * 5,
                                0);

                        if (GameState.currentScreen
                                == GameState.menuScreen) {

                            GameState.menuScreen.selectedIndex = 5;
                            GameState.menuScreen.selectTab();
                            GameState.menuScreen
                                    .currentTab
                                    .activate();
                        }
                    } else {
                        finished = true;
                    }
                } else if (this.option == 1) {
                    if (GameState.touchMode) {
                        wrapWidth = 140;
                        text      = Strings.messages[41];
                        alignment = 0;

                        // Bubble and hand both sit 35 pixels right and below target anchor 4, with
                        // the bubble below-right.
                        anchorX = Cursor.targetAnchors[4][0] + 35;
                        anchorY = Cursor.targetAnchors[4][1] + 35;

                        setCursor(anchorX, anchorY, 0);
                    } else {
                        finished = true;
                    }
                }
                break;
            case 17:
                // Type 17 does nothing but mark itself finished.
                finished = true;
                break;
            case 18:
                // Type 18 asks a yes/no question in a dialog and finishes at once; onCommand group
                // 0 builds the same dialog again.
                ObjectList answerButtons = new ObjectList();
                answerButtons.add(new Button(Strings.yesLabel, 1, 1, this));
                answerButtons.add(new Button(Strings.noLabel, 1, 0, this));

                GameState.showConfirm(Strings.messages[1], answerButtons, false);

                finished = true;
                break;
            case 19:
                wrapWidth = 140;
                anchorX   = GameCanvas.centerX;
                anchorY   = GameCanvas.canvasHeight - (GameState.margin << 1);
                alignment = 33;
                text      = Strings.messages[42];
                break;
            case 20:
                wrapWidth = 140;
                anchorX   = GameCanvas.centerX;
                anchorY   = GameCanvas.canvasHeight - (GameState.margin << 1);
                alignment = 33;
                text      = Strings.messages[43];
                break;
            case 21:
                wrapWidth = 140;
                anchorX   = GameCanvas.centerX;
                anchorY   = GameCanvas.canvasHeight - (GameState.margin << 1);
                alignment = 33;
                text      = Strings.messages[44];
                break;
        }

        // When a case leaves text null, lines stays null and textHeight 0, so draw shows no frame.
        if (text != null) {
            lines      = font.wrap(text, wrapWidth);
            textHeight = lines.length * GameState.lineHeight;
        }

        // Resolve final draw position
        if (alignment == 0) {
            // Example for alignment 33 below: anchorX 120, wrapWidth 140 and textHeight 36 give
            // drawX 50 and drawY anchorY − 36, so the frame's bottom edge rests on the anchor.
            drawX = anchorX;
            drawY = anchorY;
        } else if (alignment == 1) {
            drawX = anchorX - wrapWidth;
            drawY = anchorY;
        } else if (alignment == 33) {
            drawX = anchorX - wrapWidth / 2;
            drawY = anchorY - textHeight;
        } else if (alignment == 3) {
            drawX = anchorX - wrapWidth / 2;
            drawY = anchorY - textHeight / 2;
        } else if (alignment == -1) {
            drawX = anchorX - wrapWidth;
            drawY = anchorY - textHeight;
        } else if (alignment == 2) {
            drawX = anchorX;
            drawY = anchorY - textHeight;
        }

        // Text is inset 3 pixels, matching the frame draw makes 3 pixels wider than wrapWidth.
        if (text != null)
            textRenderer.setText(text, 0, drawX + 3, drawY + 3,
                    wrapWidth, font);

        GameState.redraw();
    }

// ── Button handler ────────────────────────────────────────────────────────

    @Override
    public final void onCommand(int group, int choice) {
        // Group 0 reopens the yes/no question, group 1 handles its answer, and group 2 closes the
        // dialog, records pending mode 18 and flushes the network instance.
        switch (group) {
            case 0:
                ObjectList callbacks = new ObjectList();
                callbacks.add(new Button(Strings.yesLabel, 1, 1, this));
                callbacks.add(new Button(Strings.noLabel, 1, 0, this));

                GameState.showConfirm(Strings.messages[1], callbacks, false);
                break;
            case 1:
                GameState.closeDialog();

                // Choice 1 records pending mode 2 and queues bubble (1, 0); any other choice
                // records −1, which makes handleConfirm return at once.
                if (choice == 1) {
                    GameScreen2.pendingMode = 2;
                    GameScreen2.addBubble(1, 0);
                } else
                    GameScreen2.pendingMode = -1;

                ResourceLoader.reload();
                break;
            case 2:
                GameState.closeDialog();

                GameScreen2.pendingMode = 18;
                ResourceLoader.reload();

                Network.getInstance().flush();
                break;
        }

        // Runs for every group, including groups with no case above.
        super.performAction(group, choice);
    }

// ── Draw ──────────────────────────────────────────────────────────────────

    @Override
    public final void draw(GfxContext g) {
        // Frame and text appear only after wrapping produced lines; the frame is wrapWidth + 3
        // wide and textHeight tall at drawX, drawY.
        if (lines != null) {
            drawFrame(g, drawX, drawY,
                    wrapWidth + 3, textHeight, (byte) 1, 4);

            if (textRenderer != null)
                textRenderer.draw(g, 0);
        }

        if (cursor != null) {
            // The call that loads the image draws no hand; later calls draw a 14 × 16 region at
            // the hand position, passing cursor.frame along.
            if (handIcon == null)
                handIcon = Bitmap.load("/interface/hand.png");
            else
                g.drawRegion(handIcon, 0, 0, 14, 16,
                        cursor.frame, cursor.x,
                        cursor.y, 3);
        }
    }

// ── Update ────────────────────────────────────────────────────────────────

    @Override
    public final void update() {
        // Advancing pauses while an overlay or pending chat input is up, but typing and the hand
        // bounce continue.
        if (!GameState.hasOverlay()
                && !ChatInput.inputPending) {
            // Both checks can run in one update; after the first one finishes the step, the
            // finished guard makes the second return at once.
            advanceIfIdle();
            advanceIfReady();
        }

        if (textRenderer != null)
            textRenderer.step();

        if (cursor != null) {
            // Each frame while the counter is below 10 moves by the velocity and then pulls each
            // component one step toward zero: starting dx −5, the hand moves −5, −4, −3, −2, −1,
            // 15 pixels in all, rests until frame 15, then jumps home and repeats.
            cursor.frames++;

            if (cursor.frames < 10) {
                cursor.x += cursor.dx;
                cursor.y += cursor.dy;

                if (cursor.dx > 0) cursor.dx--;
                if (cursor.dx < 0) cursor.dx++;
                if (cursor.dy > 0) cursor.dy--;
                if (cursor.dy < 0) cursor.dy++;
            } else if (cursor.frames == 15) {
                cursor.x         = cursor.left;
                cursor.y         = cursor.top;
                cursor.dx = cursor.startDx;
                cursor.dy = cursor.startDy;
                cursor.frames       = 0;
            }
        }
    }

    /**
     * For bubbles that wait for the player, finishes the current step
     * when {@code GameState.canAdvance()} reports it.
     */
    public final void advanceIfIdle() {
        // Types 0, 8, 17 and 18 are excluded, so those steps never finish through this path.
        switch (type) {
            case 1: case 2: case 3: case 4: case 5:
            case 6: case 7: case 9: case 10: case 11:
            case 12: case 13: case 14: case 15: case 16:
            case 19: case 20: case 21:

                if (GameState.canAdvance()) {
                    finishStep();
                }
                break;

            default:
                break;
        }
    }

    private void finishStep() {
        // Keeps a closed step from queueing its follow-up twice.
        if (finished)
            return;

        // If text is not finished typing, skip the finish logic
        if (textRenderer != null && !textRenderer.isDone()) {
            // The step stays open; a later advance signal tries again once the text reports done.
            GameState.redraw();
            return;
        }

        // Chains steps: 1 → (3, 0) → (2, 0) → (2, 1), and 4 → 5 → 6 → 7; cases that break fall
        // through to mark the step finished, while out-of-range options return and keep it open.
        switch (type) {
            case 1:
                GameScreen2.addBubble(3, 0);
                break;

            case 2:
                if (option == 0) {
                    GameScreen2.addBubble(2, 1);
                }
                else if (option == 1) {
                    // nothing sent
                }
                else return;
                break;

            case 3:
                GameScreen2.addBubble(2, 0);
                break;

            case 4:
                GameScreen2.addBubble(5, 0);
                break;

            case 5:
                GameScreen2.addBubble(6, 0);
                break;

            case 6:
                GameScreen2.addBubble(7, 0);
                // Type 6 also opens a popup message with an empty second argument alongside
                // queueing bubble 7.
                GameState.popupMenu.showMessage(
                        Strings.dialogTitle,
                        "",
                        Strings.dialogBody,
                        (byte) 0,
                        false);
                break;

            case 7:
                // Type 7 records pending mode 8, which handleConfirm turns into bubble 8.
                finished = true;
                GameScreen2.pendingMode = 8;
                ResourceLoader.reload();
                return;

            case 9:
                finished = true;
                return;

            case 10:
                if (option == 0) {
                    GameScreen2.addBubble(10, 1);
                }
                else if (option == 1) {
                    GameScreen2.addBubble(11, 0);
                }
                else return;
                break;

            case 11:
                if (option == 0) {
                    GameScreen2.addBubble(11, 1);
                }
                else if (option == 1) {
                    GameScreen2.addBubble(11, 2);
                }
                else if (option == 2) {
                    // End of the type 11 chain; pending mode 14 hands over to handleConfirm's case
                    // 14.
                    GameScreen2.pendingMode = 14;
                    ResourceLoader.reload();
                }
                else return;
                break;

            case 12:
                if (option == 0) {
                    GameScreen2.addBubble(12, 1);
                }
                else if (option == 1) {
                    GameScreen2.addBubble(12, 2);
                }
                else if (option == 2) {
                    GameScreen2.addBubble(12, 3);
                }
                else if (option == 3) {
                    // End of the type 12 chain; handleConfirm queues bubble 16 on acceptance
                    // outside touch mode.
                    GameScreen2.pendingMode = 16;
                    ResourceLoader.reload();
                }
                else return;
                break;

            case 13:
                if (option == 0) {
                    // Type 13 hands over through pending mode 15, which handleConfirm turns into
                    // bubble (15, 0) on acceptance.
                    GameScreen2.pendingMode = 15;
                    ResourceLoader.reload();
                } else return;
                break;

            case 14:
                // Options 0 and 1 only finish; option 0 already recorded pending mode 14 in the
                // constructor.
                if (option == 0 || option == 1) {
                    // no action
                }
                else if (option == 2) {
                    GameScreen2.addBubble(14, 3);
                }
                else if (option == 3) {
                    GameScreen2.pendingMode = 13;
                    ResourceLoader.reload();
                }
                else return;
                break;

            case 15:
                if (option == 0) {
                    GameScreen2.addBubble(15, 1);
                }
                else if (option == 1) {
                    // Type 15 option 1 leads into the type 12 chain.
                    GameScreen2.addBubble(12, 0);
                }
                else return;
                break;

            case 16:
                if (option == 0 || option == 1) {
                    // nothing
                }
                else return;
                break;

            case 19:
            case 20:
            case 21:
                break;

            default:
                // Unlisted types, such as 8, return without being marked finished.
                return;
        }

        // default end
        finished = true;
    }

    /**
     * For bubbles that wait for the player, finishes the current step
     * when {@code GameState.readyToAdvance} is set.
     */
    public final void advanceIfReady() {
        // Same type list as advanceIfIdle, reacting to the readyToAdvance flag rather than
        // canAdvance().
        switch (type) {
            case 1: case 2: case 3: case 4: case 5:
            case 6: case 7: case 9: case 10: case 11:
            case 12: case 13: case 14: case 15: case 16:
            case 19: case 20: case 21:

                if (GameState.readyToAdvance) {
                    finishStep();
                }
                break;

            default:
                break;
        }
    }


    /**
     * Records the start point as home so update can reset the bounce; dir chooses the initial
     * velocity and, for some directions, the frame passed to drawRegion.
     */
    private void setCursor(int x, int y, int dir) {
        cursor = new Bullet(x, y);
        cursor.left = cursor.x;
        cursor.top = cursor.y;

        if (dir == 0) {
            // Direction 0 starts 5 pixels per frame leftward, a 15-pixel swing per cycle as traced
            // in update.
            cursor.dx = -5;
            cursor.dy =  0;
        } else if (dir == 1) {
            cursor.dx = 5;
            cursor.dy = 0;
            cursor.frame     = 2;
        } else if (dir == 2) {
            cursor.dx = 0;
            cursor.dy = -5;
            cursor.frame     = 5;
        } else if (dir == 3 || dir == 5) {
            cursor.dx = 0;
            cursor.dy = 5;
            if (dir == 3) cursor.frame = 6;
            else           cursor.frame = 7;
        } else if (dir == 10) {
            // Direction 10 starts at −3, so each cycle moves only 3 + 2 + 1 = 6 pixels.
            cursor.dx = -3;
            cursor.dy = 0;
        }

        // Saved so update can restart the bounce with the same velocity at frame 15.
        cursor.startDx = cursor.dx;
        cursor.startDy = cursor.dy;
    }

    /** Remove all bubbles of the given type from the FX queue. */
    public static void removeByType(int type) {
        // Returns at once when there is no bubble list; matching bubbles are removed by object,
        // not by index.
        if (GameScreen2.bubbles == null) return;

        // Removing at index i shifts the next element into i, so i steps back to test it too.
        for (int i = 0; i < GameScreen2.bubbles.size(); i++) {
            TutorialBubble b = (TutorialBubble) GameScreen2.bubbles.get(i);
            if (b.type == type) {
                GameScreen2.bubbles.remove(b);
                i--;
            }
        }
    }

    // ── Static helper ─────────────────────────────────────────────────────

    /**
     * Reports the tutorial step selected by the pending mode.
     */
    public static void handleConfirm(boolean accepted) {
        // Negative pending modes, such as the −1 set by a "no" answer, queue nothing; the pending
        // mode is not cleared here.
        if (GameScreen2.pendingMode < 0) return;

        switch (GameScreen2.pendingMode) {
            case 2:
                // Accepting step 2 queues bubble 4 and clears every type 2 bubble still in the
                // queue.
                GameScreen2.addBubble(4, 0);
                removeByType(2);
                break;
            case 8:
                GameScreen2.addBubble(8, 0);
                break;
            case 9:
                GameScreen2.addBubble(9, 0);
                break;
            case 14:
                // Needs both acceptance and at least one quest; it then shows tab 4, the tab the
                // (14, 2) hand points at.
                if (accepted && Player.quests.size() > 0) {
                    GameScreen2.addBubble(14, 2);
                    if (GameState.currentScreen == GameState.menuScreen) {
                        GameState.menuScreen.selectedIndex = 4;
                        GameState.menuScreen.selectTab();
                        GameState.menuScreen.currentTab.activate();
                    }
                }
                break;
            case 15:
                if (accepted)
                    GameScreen2.addBubble(15, 0);
                break;
            case 16:
                if (accepted && !GameState.touchMode)
                    GameScreen2.addBubble(16, 0);
                break;
            case 10:
                if (accepted)
                    GameScreen2.addBubble(10, 0);
                break;
            default:
                // Every other mode becomes a bubble of that type with option 0: pending mode 13,
                // set by type 14 option 3, queues bubble (13, 0).
                GameScreen2.addBubble(GameScreen2.pendingMode, 0);
                break;
        }
    }
}
