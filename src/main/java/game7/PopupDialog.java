/*
 * A 180-by-190 dialog drawn over its parent. The session actor stands on the left and a partner
 * actor, or a placeholder icon, on the right; slideOffset moves them apart between 0 and
 * dialogWidth/4. Below them are rank and HP lines, a wrapped message and one or two buttons.
 * setState is the driver: for states 0, 1, 2, 3, 4 and 6 it sets the ready flags, slide direction,
 * countdown, message and button set, then lays the buttons out. onTick moves the slide and the
 * countdown. Button clicks become Net.sendAction codes.
 */
package game7;

public final class PopupDialog extends GameScreen {

    private int dialogWidth;

    private int dialogHeight;

    private int dialogX;

    private int dialogY;

    /**
     * Baseline for both actors, their names and the text block below them.
     */
    private int buttonY;

    private int selectedIndex;

    /**
     * Distance in pixels of each actor from the horizontal centre.
     */
    private int slideOffset;

    /**
     * Pixels added to slideOffset each tick: positive moves the actors apart, negative brings them
     * together, and 0 means still.
     */
    private int slideSpeed;

    /**
     * While this is null, a placeholder icon may appear in the partner's place.
     */
    public Actor partner;

    private String[] wrappedLines;

    private MenuButton acceptButton;

    private MenuButton declineButton;

    private MenuButton retryButton;

    private MenuButton cancelButton;

    /**
     * Holds only the buttons the current state shows; drawing, keys and touch all go through this
     * list.
     */
    private ObjectList buttonGroup = new ObjectList();

    public boolean leftReady = false;

    public boolean rightReady = false;

    /**
     * When set, each message line gets one to three dots that cycle over time.
     */
    private boolean animating = false;

    /**
     * Timestamp in milliseconds of the last countdown step.
     */
    private long startTime = 0;

    /**
     * When positive, the remaining seconds are appended to the last message line.
     */
    private short secondsLeft;

    /**
     * Must be set before setState(0), which builds the opening message from it.
     */
    public short rank;

    /**
     * setState(0) enters this dialog over the active screen only when this is set.
     */
    public static PopupDialog instance;

    public PopupDialog() {
        this.secondsLeft = 0;
        this.dialogWidth = 180;
        this.dialogHeight = 190;
        this.dialogX = GameCanvas.halfWidth - this.dialogWidth / 2;
        // Centred, then moved down by half the bar height.
        this.dialogY = GameCanvas.halfHeight - this.dialogHeight / 2 + GameState.barHeight / 2;
        this.buttonY = this.dialogY + 78;
        this.acceptButton = new MenuButton(Strings.acceptLabel, 0, this);
        this.declineButton = new MenuButton(Strings.declineLabel, 1, this);
        this.retryButton = new MenuButton(Strings.retryLabel, 2, this);
        this.cancelButton = new MenuButton(Strings.cancelLabel, 3, this);
        // Missing icons are reported, but construction still goes on.
        if (Draw.partnerIcon == null || Draw.rankIcon == null || Draw.readyIcon == null) {
            ErrorHandler.report();
        }
    }

    public final void updateState() {
        GameState.screenMode = 2;
    }

    public final void onClick(int which, int screenX) {
        // The button ids come from the constructor. Accept (0) sends 1, decline (1) sends 5, retry
        // (2) sends 4 and cancel (3) sends 2. Decline also has the parent enter again with its own
        // parent.
        switch (which) {
            case 1: {
                Net.getInstance().sendAction((byte) 5);
                if (this.parent != null) {
                    this.parent.enter(this.parent.parent);
                }
                break;
            }
            case 0: {
                Net.getInstance().sendAction((byte) 1);
                break;
            }
            case 3: {
                Net.getInstance().sendAction((byte) 2);
                break;
            }
            case 2: {
                Net.getInstance().sendAction((byte) 4);
                break;
            }
        }
    }

    public final void setState(byte state) {
        // Each call first stops the dot animation and clears the buttons, so only the buttons of
        // the new state remain.
        this.animating = false;
        this.buttonGroup.clear();
        switch (state) {
            case 0: {
                // State 0 is a full reset: actors together, no countdown, no ready flags, no
                // partner, and accept and decline buttons.
                this.slideOffset = 0;
                this.slideSpeed = 0;
                this.secondsLeft = 0;
                this.leftReady = false;
                this.rightReady = false;
                this.partner = null;
                this.buttonGroup.add(this.acceptButton);
                this.buttonGroup.add(this.declineButton);
                this.setMessage(Strings.rankPrefix + " " + this.rank + Strings.rankSuffix);
                if (PopupDialog.instance != null) {
                    PopupDialog.instance.enter(GameState.activeScreen);
                    break;
                }
                break;
            }
            case 6: {
                this.leftReady = false;
                this.rightReady = false;
                this.partner = null;
                this.slideSpeed = -5;
                this.buttonGroup.add(this.acceptButton);
                this.buttonGroup.add(this.declineButton);
                this.secondsLeft = 0;
                break;
            }
            case 1: {
                // State 1 moves the actors apart, shows animated waiting dots and offers only
                // cancel.
                this.animating = true;
                this.leftReady = false;
                this.rightReady = false;
                this.slideSpeed = 5;
                this.setMessage(Strings.waitingText);
                this.buttonGroup.add(this.cancelButton);
                break;
            }
            case 2: {
                this.leftReady = false;
                this.rightReady = false;
                this.slideSpeed = -5;
                this.setMessage(Strings.retryText);
                this.buttonGroup.add(this.acceptButton);
                this.buttonGroup.add(this.declineButton);
                this.secondsLeft = 0;
                break;
            }
            case 3: {
                // State 3 starts a 30-second countdown from the current time, with retry and
                // decline buttons.
                this.startTime = GameState.nowMillis;
                this.secondsLeft = 30;
                this.setMessage(Strings.waitingTimer);
                this.buttonGroup.add(this.retryButton);
                this.buttonGroup.add(this.declineButton);
                break;
            }
            case 4: {
                // State 4 only changes the message according to the ready flags. It adds buttons
                // only when rightReady alone is set, and with neither flag set it leaves the
                // message unchanged and shows no buttons.
                if (this.leftReady && this.rightReady) {
                    this.secondsLeft = 0;
                    this.setMessage(Strings.bothReady);
                    break;
                }
                if (this.leftReady) {
                    this.secondsLeft = 0;
                    this.setMessage(Strings.leftReady);
                    break;
                }
                if (this.rightReady) {
                    this.buttonGroup.add(this.retryButton);
                    this.buttonGroup.add(this.declineButton);
                    this.setMessage(Strings.rightReady);
                    break;
                }
                break;
            }
        }
        // States not listed above leave no buttons, and selection goes back to the first button.
        this.selectedIndex = 0;
        // Lay out the buttons along the bottom edge of the dialog
        if (this.buttonGroup.size() == 1) {
            final MenuButton menuButton = (MenuButton) this.buttonGroup.get(0);
            // A single button is centred. A pair sits half a default width either side of the
            // centre, and both rest one button height above the bottom edge. With keys, the first
            // button starts highlighted. With no buttons, primaryButton and secondaryButton keep
            // their previous values.
            menuButton.place(GameCanvas.halfWidth, this.dialogY + this.dialogHeight - MenuButton.defaultHeight, null, menuButton.text);
            if (!GameState.touchMode) {
                menuButton.hovered = true;
            }
            this.primaryButton = menuButton;
        }
        if (this.buttonGroup.size() == 2) {
            final MenuButton menuButton2 = (MenuButton) this.buttonGroup.get(0);
            menuButton2.place(GameCanvas.halfWidth - MenuButton.defaultWidth / 2, this.dialogY + this.dialogHeight - MenuButton.defaultHeight, null, menuButton2.text);
            if (!GameState.touchMode) {
                menuButton2.hovered = true;
            }
            this.primaryButton = menuButton2;
            final MenuButton menuButton3 = (MenuButton) this.buttonGroup.get(1);
            menuButton3.place(GameCanvas.halfWidth + MenuButton.defaultWidth / 2, this.dialogY + this.dialogHeight - MenuButton.defaultHeight, null, menuButton3.text);
            if (!GameState.touchMode) {
                menuButton3.hovered = false;
            }
            this.secondaryButton = menuButton3;
        }
    }

    public final void setMessage(final String s) {
        // Lines are wrapped to 170 pixels, leaving a 5-pixel margin on each side.
        this.wrappedLines = Fonts.body.wrap(s, this.dialogWidth - 10);
    }

    public final void drawScreen(final Painter painter) {
        if (super.parent != null) {
            super.parent.drawScreen(painter);
        }
        GameState.drawHud(painter);
        Draw.drawFrame(painter, this.dialogX - 12, this.dialogY - 20, this.dialogWidth + 24, this.dialogHeight + 25, 2);
        // The session actor is drawn left of centre by slideOffset, with its name 60 pixels above;
        // the partner mirrors it to the right.
        GameScreen2.session.drawAt(painter, this.dialogX + this.dialogWidth / 2 - this.slideOffset, this.buttonY, true);
        Fonts.body.draw(painter, GameScreen2.session.name, this.dialogX + this.dialogWidth / 2 - this.slideOffset, this.buttonY - 60, 2);
        if (this.partner != null) {
            this.partner.drawAt(painter, this.dialogX + this.dialogWidth / 2 + this.slideOffset, this.buttonY, true);
            Fonts.body.draw(painter, this.partner.name, this.dialogX + this.dialogWidth / 2 + this.slideOffset, this.buttonY - 60, 2);
        }
        else if (this.slideOffset == this.dialogWidth / 4 || this.slideSpeed != 0) {
            painter.drawImage(Draw.partnerIcon, this.dialogX + this.dialogWidth / 2 + this.slideOffset, this.buttonY + 2, 33);
        }
        // The rank icon appears only once the actors are more than 12 pixels apart, so it does not
        // overlap them.
        if (this.slideOffset > 12) {
            painter.drawImage(Draw.rankIcon, this.dialogX + this.dialogWidth / 2, this.buttonY - 24, 3);
        }
        if (this.leftReady) {
            painter.drawImage(Draw.readyIcon, this.dialogX + this.dialogWidth / 2 - this.slideOffset - 20, this.buttonY, 33);
        }
        if (this.rightReady) {
            if (Draw.readyIcon == null) {
                ErrorHandler.report();
            }
            else {
                painter.drawImage(Draw.readyIcon, this.dialogX + this.dialogWidth / 2 + this.slideOffset + 20, this.buttonY, 33);
            }
        }
        // Text starts half a line below buttonY, with each line one lineSpacing further down.
        int y = this.buttonY + GameState.lineSpacing / 2;
        Fonts.body.draw(painter, Strings.rankLabel + GameScreen2.session.rank, this.dialogX + 10, y, 0);
        Fonts.body.draw(painter, Strings.hpLabel + ((Actor) GameScreen2.session).stats[0] + "/" + ((Actor) GameScreen2.session).stats[1], this.dialogX + 10, y += GameState.lineSpacing, 0);
        y += GameState.lineSpacing;
        if (this.wrappedLines != null) {
            for (int i = 0; i < this.wrappedLines.length; ++i) {
                String drawLine = this.wrappedLines[i];
                if (this.animating) {
                    // frameTick % 20 gives 0-4 one dot, 5-9 two, 10-14 three, and 15-19 none.
                    if (GameState.frameTick % 20 < 5) {
                        drawLine += ".";
                    }
                    else if (GameState.frameTick % 20 < 10) {
                        drawLine += "..";
                    }
                    else if (GameState.frameTick % 20 < 15) {
                        drawLine += "...";
                    }
                }
                // Example: with 12 seconds left, the last line ends in " 12s.".
                if (this.secondsLeft > 0 && i == this.wrappedLines.length - 1) {
                    drawLine = drawLine + " " + this.secondsLeft + "s.";
                }
                Fonts.body.draw(painter, drawLine, this.dialogX + this.dialogWidth / 2, y, 2);
                y += GameState.lineSpacing;
            }
        }
        Cursor.draw(painter, GameCanvas.halfWidth - Cursor.width / 2, 0 + GameScreen2.offsetY, false, 1);
        for (int j = 0; j < this.buttonGroup.size(); ++j) {
            final MenuButton menuButton = (MenuButton) this.buttonGroup.get(j);
            menuButton.drawAt(painter, menuButton.posX, menuButton.posY);
        }
    }

    public final void onTick() {
        if (super.parent != null) {
            // The parent is ticked first, so the screen underneath keeps running.
            super.parent.onTick();
        }
        if (this.slideSpeed > 0) {
            // With a step of 5 from 0, the offset goes 0, 5, ... 45. It reaches 45 (180/4)
            // exactly, and the next tick stops and pins it there. Closing from 45 likewise ends
            // pinned at 0.
            if (this.slideOffset < this.dialogWidth / 4) {
                this.slideOffset += this.slideSpeed;
            }
            else {
                this.slideSpeed = 0;
                this.slideOffset = this.dialogWidth / 4;
            }
        }
        else if (this.slideSpeed < 0) {
            if (this.slideOffset > 0) {
                this.slideOffset += this.slideSpeed;
            }
            else {
                this.slideOffset = 0;
                this.slideSpeed = 0;
            }
        }
        // Count the timer down once per elapsed second
        if (this.secondsLeft > 0 && GameState.nowMillis - this.startTime > 1000L) {
            --this.secondsLeft;
            // Adding 1000 to startTime, rather than setting it to now, keeps the seconds from
            // drifting. After a 2.5-second stall, the missed seconds are removed one per tick on
            // the following ticks.
            this.startTime += 1000L;
        }
    }

    public final void handleInput() {
        final int size = this.buttonGroup.size();
        // With keys, 0 and 2 step the selection left and right, and the highlight is redrawn only
        // when the index actually changes.
        if (!GameState.touchMode && size > 0) {
            final int selectedIndex = this.selectedIndex;
            if (GameState.isKeyDown(0)) {
                --this.selectedIndex;
                GameState.consumeKey(0);
            }
            else if (GameState.isKeyDown(2)) {
                ++this.selectedIndex;
                GameState.consumeKey(2);
            }
            this.selectedIndex = Draw.clamp(this.selectedIndex, size - 1, false);
            if (selectedIndex != this.selectedIndex) {
                for (int i = 0; i < size; ++i) {
                    final MenuButton menuButton = (MenuButton) this.buttonGroup.get(i);
                    if (i == this.selectedIndex) {
                        menuButton.hovered = true;
                    }
                    else {
                        menuButton.hovered = false;
                    }
                }
            }
        }
        // The confirm key fires the selected button in any mode, as long as the index is still
        // within the current button list.
        if (GameState.keyDown[5] && this.selectedIndex < this.buttonGroup.size()) {
            ((MenuButton) this.buttonGroup.get(this.selectedIndex)).fire();
            GameState.clearKey(5);
        }
        this.updateButtons();
    }

    public final void handleTouch() {
        // Every visible button checks for a click before the base screen's touch handling runs.
        for (int i = 0; i < this.buttonGroup.size(); ++i) {
            ((MenuButton) this.buttonGroup.get(i)).checkClick();
        }
        super.handleTouch();
    }

    public static void cinitclone() {
    }

    public static void clears() {
        PopupDialog.instance = null;
    }

    static {
        Static.regClass(18);
        cinitclone();
    }
}
