package unnamed;

/**
 * Queue dialog screen.
 *
 * Shows the local player's avatar and, once assigned, an opponent's avatar
 * side by side, both sliding apart or together. Below them the status text
 * is shown, optionally with a countdown, and the buttons of the current state.
 */
public final class BattleQueueDialog extends ModeScreen {

    /** Fixed width of the dialog panel in pixels. */
    private int width = 180;
    /** Fixed height of the dialog panel. */
    private int height = 190;
    /** Left edge of the panel, centred horizontally. */
    private int panelX = GameCanvas.halfWidth - this.width / 2;
    /**
     * Top edge of the panel; set in the constructor to sit half a margin below the vertically
     * centred position.
     */
    private int panelY;

    /** Y coordinate of the avatars, 78 px below the panel top. */
    private int contentY;
    /** Which button in the list is keyboard-focused (0-based). */
    private int focusIndex;
    /** Horizontal offset of both avatars from the panel centre; animated by slideSpeed. */
    private int slideX;
    /** Speed/direction of the slide animation. Non-zero while avatars are moving. */
    private int slideSpeed;
    /** The opponent actor shown on the right side of the dialog. Null when no opponent assigned. */
    public Actor opponent;
    /** Word-wrapped status lines. */
    private String[] statusLines;
    private Button joinButton;
    private Button backButton;
    private Button cancelButton;
    private Button startButton;
    /** All currently visible buttons - changes per queue state. */
    private ObjectList buttons = new ObjectList();
    /** True if the local player has confirmed ready. */
    public boolean localReady = false;
    /** True if the opponent has confirmed ready. */
    public boolean opponentReady = false;
    /** True while searching - triggers the dotted animation on status text. */
    private boolean searching = false;
    /**
     * Game time at which the countdown last dropped a second; advanced in steps of 1000 ms so the
     * countdown does not drift.
     */
    private long lastSecondTime = 0;
    /**
     * Seconds left in the countdown; 0 hides the countdown from the status text.
     */
    private short secondsLeft = 0;
    /** Number shown in the status text of state 0. */
    public short queuePosition;

    /** Shared instance; cleared by clears(). */
    public static BattleQueueDialog instance;

    static {
        Static.regClass(18);
        BattleQueueDialog.cinitclone();
    }

    /**
     * Button ids 0 to 3 must match the cases in onButtonClick. Fails through ErrorHandler if any
     * icon used by draw is not loaded.
     */
    public BattleQueueDialog() {
        // Position the panel slightly below the vertical centre.
        this.panelY = GameCanvas.halfHeight - this.height / 2 + Game.margin / 2;
        // Content sits in the upper zone of the panel.
        this.contentY = this.panelY + 78;
        this.joinButton = new Button(Strings.labelJoin, 0, this);
        this.backButton = new Button(Strings.labelBack, 1, this);
        this.cancelButton = new Button(Strings.labelCancel, 2, this);
        this.startButton = new Button(Strings.labelStart, 3, this);
        if (BaseHandler.arrowIcon == null || BaseHandler.badgeIcon == null || BaseHandler.markIcon == null) {
            ErrorHandler.fail();
        }
    }

    public final void setMode() {
        Game.mode = 2;
    }

    /**
     * Join sends command 1, Cancel sends 4, Start sends 2. Back sends 5 and then returns to the
     * screen before the previous one.
     */
    public final void onButtonClick(int n, int n2) {
        switch (n) {
            case 0: {
                Network.getInstance().sendCommand((byte) 1);
                break;
            }
            case 2: {
                Network.getInstance().sendCommand((byte) 4);
                break;
            }
            case 3: {
                Network.getInstance().sendCommand((byte) 2);
                break;
            }
            case 1: {
                Network.getInstance().sendCommand((byte) 5);
                if (this.previousScreen != null) {
                    // Enters the previous screen with its own predecessor as the back target, so
                    // this dialog drops out of the chain.
                    this.previousScreen.enterFrom(((ModeScreen) this.previousScreen).previousScreen);
                    return;
                }
                break;
            }
        }
    }

    /**
     * Switch the dialog to a new queue state, updating the status text and
     * which buttons are shown.
     *
     * States:
     *   0 = reset everything (show Join + Back buttons)
     *   1 = searching, avatars slide apart (show Start button)
     *   2 = not ready, avatars slide together (show Join + Back)
     *   3 = 30 second countdown (show Cancel + Back)
     *   4 = ready flags changed; status text depends on who is ready
     *   6 = opponent removed, avatars slide together (show Join + Back)
     *
     * @param state the queue state byte
     */
    public final void setState(byte state) {
        // Every state starts with no dot animation and an empty button list; each case adds back
        // only what it needs.
        this.searching = false;
        this.buttons.clear();
        switch (state) {
            case 0: {
                BattleQueueDialog battleQueue = this;
                battleQueue.slideX = 0;
                battleQueue.slideSpeed = 0;
                this.secondsLeft = 0;
                this.localReady = false;
                this.opponentReady = false;
                this.opponent = null;
                this.buttons.add(this.joinButton);
                this.buttons.add(this.backButton);
                // Only state 0 rebuilds the status text from queuePosition, so queuePosition must
                // be set before this state is applied.
                this.setStatus(String.valueOf(Strings.queuePrefix) + " " + this.queuePosition + Strings.queueSuffix);
                if (BattleQueueDialog.instance != null) {
                    BattleQueueDialog.instance.enterFrom(Game.currentScreen);
                }
                break;
            }
            case 6: {
                this.localReady = false;
                this.opponentReady = false;
                this.opponent = null;
                // A negative speed makes onEnter move the avatars back until slideX reaches 0.
                this.slideSpeed = -5;
                this.buttons.add(this.joinButton);
                this.buttons.add(this.backButton);
                this.secondsLeft = 0;
                break;
            }
            case 1: {
                this.searching = true;
                this.localReady = false;
                this.opponentReady = false;
                // A positive speed makes onEnter move the avatars apart until slideX reaches width
                // / 4, which is 45 for a width of 180.
                this.slideSpeed = 5;
                this.setStatus(Strings.statusSearching);
                this.buttons.add(this.startButton);
                break;
            }
            case 3: {
                // The countdown starts from the current time; onEnter takes off one second for
                // every 1000 ms that passes.
                this.lastSecondTime = Game.currentTime;
                this.secondsLeft = 30;
                this.setStatus(Strings.statusReady);
                this.buttons.add(this.cancelButton);
                this.buttons.add(this.backButton);
                break;
            }
            case 2: {
                this.localReady = false;
                this.opponentReady = false;
                this.slideSpeed = -5;
                this.setStatus(Strings.statusWaiting);
                this.buttons.add(this.joinButton);
                this.buttons.add(this.backButton);
                this.secondsLeft = 0;
                break;
            }
            // State 4 keeps the existing button list only when the opponent alone is ready; in
            // every other branch the list stays empty. When neither side is ready the status text
            // is left unchanged.
            case 4: {
                if (this.localReady && this.opponentReady) {
                    this.secondsLeft = 0;
                    this.setStatus(Strings.statusBothReady);
                } else if (this.localReady) {
                    this.secondsLeft = 0;
                    this.setStatus(Strings.statusOneReady);
                } else if (this.opponentReady) {
                    this.buttons.add(this.cancelButton);
                    this.buttons.add(this.backButton);
                    this.setStatus(Strings.statusOtherReady);
                }
                break;
            }
        }
        // Focus goes back to the first button whenever the button set changes, so it can never
        // point past the end of the new list.
        BattleQueueDialog battleQueue2 = this;
        battleQueue2.focusIndex = 0;
        // A single button is centred at the bottom edge of the panel.
        if (battleQueue2.buttons.size() == 1) {
            Button button;
            (button = (Button) battleQueue2.buttons.get(0)).setBoundsAndText(GameCanvas.halfWidth, battleQueue2.panelY + battleQueue2.height - Button.defaultHeight, null, button.label);
            if (!Game.touchLayout) {
                button.hovered = true;
            }
            battleQueue2.primaryButton = button;
        }
        // Two buttons sit half a button width either side of the centre; the first one is primary
        // and starts hovered on keyboard layouts.
        if (battleQueue2.buttons.size() == 2) {
            Button button;
            (button = (Button) battleQueue2.buttons.get(0)).setBoundsAndText(GameCanvas.halfWidth - Button.defaultWidth / 2, battleQueue2.panelY + battleQueue2.height - Button.defaultHeight, null, button.label);
            if (!Game.touchLayout) {
                button.hovered = true;
            }
            battleQueue2.primaryButton = button;
            Button button2;
            (button2 = (Button) battleQueue2.buttons.get(1)).setBoundsAndText(GameCanvas.halfWidth + Button.defaultWidth / 2, battleQueue2.panelY + battleQueue2.height - Button.defaultHeight, null, button2.label);
            if (!Game.touchLayout) {
                button2.hovered = false;
            }
            battleQueue2.secondaryButton = button2;
        }
    }

    public final void setStatus(String s) {
        this.statusLines = Fonts.body.wrapText(s, this.width - 10);
    }

    /**
     * Renders the battle queue dialog.
     * Draws: the previous screen, the panel, both avatars with their names, ready
     * indicators, the local player's name and counters, status text with dots and
     * countdown, and the current buttons.
     * @param g the ScreenGraphics to draw with
     */
    public final void draw(ScreenGraphics g) {
        if (this.previousScreen != null) {
            this.previousScreen.draw(g);
        }
        Game.drawBase(g);
        BaseHandler.drawBox(g, this.panelX - 12, this.panelY - 20, this.width + 24, this.height + 25, 2);
        // The local avatar moves left and the opponent moves right by the same slideX, so the two
        // stay symmetric about the panel centre.
        GameWorldScreen.playerData.drawSprite(g, this.panelX + this.width / 2 - this.slideX, this.contentY, true);
        Fonts.body.drawText(g, GameWorldScreen.playerData.displayName, this.panelX + this.width / 2 - this.slideX, this.contentY - 60, 2);
        if (this.opponent != null) {
            this.opponent.drawSprite(g, this.panelX + this.width / 2 + this.slideX, this.contentY, true);
            Fonts.body.drawText(g, this.opponent.displayName, this.panelX + this.width / 2 + this.slideX, this.contentY - 60, 2);
        } else if (this.slideX == this.width / 4 || this.slideSpeed != 0) {
            g.drawImage(BaseHandler.arrowIcon, this.panelX + this.width / 2 + this.slideX, this.contentY + 2, 33);
        }
        // The badge between the avatars appears only after they are more than 12 px apart.
        if (this.slideX > 12) {
            g.drawImage(BaseHandler.badgeIcon, this.panelX + this.width / 2, this.contentY - 24, 3);
        }
        if (this.localReady) {
            g.drawImage(BaseHandler.markIcon, this.panelX + this.width / 2 - this.slideX - 20, this.contentY, 33);
        }
        if (this.opponentReady) {
            if (BaseHandler.markIcon == null) {
                ErrorHandler.fail();
            } else {
                g.drawImage(BaseHandler.markIcon, this.panelX + this.width / 2 + this.slideX + 20, this.contentY, 33);
            }
        }
        final int panelX = this.panelX;
        final int contentY = this.contentY;
        final int lineHeight = Game.lineHeight;
        int n = contentY + lineHeight / 2;
        Fonts.body.drawText(g, String.valueOf(Strings.labelName) + GameWorldScreen.playerData.name, panelX + 10, n, 0);
        n += lineHeight;
        Fonts.body.drawText(g, String.valueOf(Strings.labelCounts) + GameWorldScreen.playerData.vitals[0] + "/" + GameWorldScreen.playerData.vitals[1], panelX + 10, n, 0);
        int n3 = n + lineHeight;
        if (this.statusLines != null) {
            for (int i = 0; i < this.statusLines.length; ++i) {
                String s = this.statusLines[i];
                if (this.searching) {
                    // The dots cycle every 20 frames: 1, 2 and 3 dots for 5 frames each, then none
                    // for the last 5.
                    if (Game.frameCounter % 20 < 5) {
                        s = String.valueOf(s) + ".";
                    } else if (Game.frameCounter % 20 < 10) {
                        s = String.valueOf(s) + "..";
                    } else if (Game.frameCounter % 20 < 15) {
                        s = String.valueOf(s) + "...";
                    }
                }
                // The countdown is added only to the last wrapped line, for example "... 12s.".
                if (this.secondsLeft > 0 && i == this.statusLines.length - 1) {
                    final StringBuffer sb = new StringBuffer(String.valueOf(s));
                    sb.append(' ');
                    sb.append(this.secondsLeft);
                    sb.append("s.");
                    s = sb.toString();
                }
                Fonts.body.drawText(g, s, this.panelX + this.width / 2, n3, 2);
                n3 += lineHeight;
            }
        }
        Cursor.draw(g, GameCanvas.halfWidth - Cursor.width / 2, 0 + GameWorldScreen.hudOffsetY, false, 1);
        for (int j = 0; j < this.buttons.size(); ++j) {
            final Button button = (Button) this.buttons.get(j);
            button.render(g, button.posX, button.posY);
        }
    }

    /**
     * Update per-frame mode data.
     * Slides the avatar panels in/out based on slideSpeed and counts down secondsLeft.
     */
    public final void onEnter() {
        if (this.previousScreen != null) {
            this.previousScreen.onEnter();
        }
        if (this.slideSpeed > 0) {
            // slideX can overshoot width / 4 by up to one step before it is clamped back on the
            // next frame.
            if (this.slideX < this.width / 4) {
                this.slideX += this.slideSpeed;
            } else {
                this.slideSpeed = 0;
                this.slideX = this.width / 4;
            }
        } else if (this.slideSpeed < 0) {
            if (this.slideX > 0) {
                this.slideX += this.slideSpeed;
            } else {
                this.slideX = 0;
                this.slideSpeed = 0;
            }
        }
        // Subtracts at most one second per frame. Moving lastSecondTime forward by exactly 1000 ms
        // lets a late frame catch up on the following frames.
        if (this.secondsLeft > 0 && Game.currentTime - this.lastSecondTime > 1000L) {
            --this.secondsLeft;
            this.lastSecondTime += 1000L;
        }
    }

    /** Keyboard handler. Moves the button focus with keys 0 and 2 and activates the focused button with key 5. */
    public final void handleInput() {
        int count = this.buttons.size();
        if (!Game.touchLayout && count > 0) {
            final int previous = this.focusIndex;
            if (Game.isKeyDown(0)) {
                --this.focusIndex;
                Game.consumeKey(0);
            } else if (Game.isKeyDown(2)) {
                ++this.focusIndex;
                Game.consumeKey(2);
            }
            // Keeps focus within 0 to count - 1 after a move.
            this.focusIndex = BaseHandler.clamp(this.focusIndex, count - 1, false);
            if (previous != this.focusIndex) {
                for (int index = 0; index < count; ++index) {
                    final Button button = (Button) this.buttons.get(index);
                    if (index == this.focusIndex) {
                        button.hovered = true;
                    } else {
                        button.hovered = false;
                    }
                }
            }
        }
        // Checks focus against the live list size, because setState may have emptied the list.
        if (Game.keys[5] && this.focusIndex < this.buttons.size()) {
            ((Button) this.buttons.get(this.focusIndex)).activate();
            Game.clearKey(5);
        }
        this.updateButtons();
    }

    /** Touch handler. Updates each button, then the base handler. */
    public final void handleTouch() {
        for (int i = 0; i < this.buttons.size(); ++i) {
            ((Button) this.buttons.get(i)).updateClick();
        }
        super.handleTouch();
    }

    /** No static state to initialise. */
    public static void cinitclone() {
    }

    /** Reset the shared instance so the next queue dialog starts fresh. */
    public static void clears() {
        BattleQueueDialog.instance = null;
    }
}
