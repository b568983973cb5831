/*
 * Runs a panel with the hero's avatar on the left and an opponent, or a pending icon, on the
 * right, plus message text, a countdown and up to two buttons. Events arrive through setState(),
 * which empties the button list, sets slide direction, lock flags, countdown and text, then lays
 * the buttons out. onUpdate() advances the slide and the countdown each update, drawScreen()
 * renders all of it over the parent screen, and button presses come back through onChoice(), which
 * sends one network command. The four buttons are built once in the constructor and reused across
 * states.
 */
package game9;

public final class CallScreen extends BaseScreen {
    private int width;
    private int height;
    private int x;
    private int y;
    private int buttonY;
    private int selectedIndex;
    /**
     * Pixels each avatar sits away from the panel center; it runs from 0 up to width / 4, which is
     * 45.
     */
    private int slideOffset;
    /**
     * Added to slideOffset each update: positive slides apart, negative slides back, 0 stops.
     */
    private int slideSpeed;
    public Actor opponent;
    private String[] messageLines;
    private Widget answerButton;
    private Widget ignoreButton;
    private Widget callButton;
    private Widget endButton;
    private ObjectList buttons = new ObjectList();
    /**
     * Only cleared within this class; each draws a lock icon beside its side, and together they
     * pick the text and buttons of event 4.
     */
    public boolean leftLocked = false;
    public boolean rightLocked = false;
    private boolean animating = false;
    /**
     * Time of the last countdown step, moved forward in whole 1000 ms steps.
     */
    private long timeStamp = 0;
    /**
     * Seconds shown after the last message line; 0 hides it and stops counting.
     */
    private short countdown = 0;
    /**
     * Shown in the title text that event 0 builds.
     */
    public short level;
    public static CallScreen instance;

    static {
        Static.regClass(18);
        cinitclone();
    }

    public CallScreen() {
        this.width = 180;
        this.height = 190;
        this.x = GameCanvas.halfWidth - this.width / 2;
        // Centered and shifted down by half the border; avatars stand on buttonY, 78 pixels below
        // the top.
        this.y = GameCanvas.halfHeight - this.height / 2 + GameState.borderSize / 2;
        this.buttonY = this.y + 78;
        this.answerButton = new Widget(Strings.answerLabel, 0, this);
        this.ignoreButton = new Widget(Strings.ignoreLabel, 1, this);
        this.callButton = new Widget(Strings.callLabel, 2, this);
        this.endButton = new Widget(Strings.endLabel, 3, this);
        // A missing icon is reported, but the screen is still built.
        if (BaseHandler.pendingIcon == null || BaseHandler.alertIcon == null || BaseHandler.lockIcon == null) {
            ErrorHandler.report();
        }
    }

    public final void setActiveMode() {
        GameState.screenMode = 2;
    }

    /**
     * Button ids 0 to 3 (answer, ignore, call, end) send command bytes 1, 5, 4 and 2 in that
     * order; ignore also takes the parent screen back to its own parent.
     */
    public final void onChoice(int kind, int arg) {
        switch (kind) {
            case 0: {
                Network.getInstance().sendCommand((byte) 1);
                return;
            }
            case 1: {
                Network.getInstance().sendCommand((byte) 5);
                if (super.parentScreen != null) {
                    super.parentScreen.enterFrom(((BaseScreen) super.parentScreen).parentScreen);
                    return;
                }
                return;
            }
            case 2: {
                Network.getInstance().sendCommand((byte) 4);
                return;
            }
            case 3: {
                Network.getInstance().sendCommand((byte) 2);
                return;
            }
            default:
                return;
        }
    }

    /**
     * Each call starts with no buttons and no dot animation, so event 5, or event 4 with neither
     * or only the left side locked, leaves the panel without buttons.
     */
    public final void setState(byte event) {
        this.animating = false;
        this.buttons.clear();
        switch (event) {
            case 0:
                this.slideOffset = 0;
                this.slideSpeed = 0;
                this.countdown = 0;
                this.leftLocked = false;
                this.rightLocked = false;
                this.opponent = null;
                this.buttons.add(this.answerButton);
                this.buttons.add(this.ignoreButton);
                // Event 0 fully resets the panel, builds the title from level and enters the
                // shared instance from the return screen.
                setText(new StringBuffer(String.valueOf(Strings.callTitlePrefix)).append(" ").append(this.level).append(Strings.callTitleSuffix).toString());
                if (instance != null) {
                    instance.enterFrom(GameState.returnScreen);
                }
                break;
            case 1:
                // Event 1 animates the waiting dots and slides the avatars apart at 5 pixels per
                // update.
                this.animating = true;
                this.leftLocked = false;
                this.rightLocked = false;
                this.slideSpeed = 5;
                setText(Strings.waitingText);
                this.buttons.add(this.endButton);
                break;
            case 2:
                this.leftLocked = false;
                this.rightLocked = false;
                this.slideSpeed = -5;
                setText(Strings.resetText);
                this.buttons.add(this.answerButton);
                this.buttons.add(this.ignoreButton);
                this.countdown = 0;
                break;
            case 3:
                // Event 3 starts a 30 second countdown from the current time.
                this.timeStamp = GameState.nowMillis;
                this.countdown = 30;
                setText(Strings.countdownText);
                this.buttons.add(this.callButton);
                this.buttons.add(this.ignoreButton);
                break;
            case 4:
                // Both sides locked or only the left: the countdown stops and no button is
                // offered; only the right: call and ignore come back.
                if (this.leftLocked && this.rightLocked) {
                    this.countdown = 0;
                    setText(Strings.bothLockedText);
                    break;
                }
                if (this.leftLocked) {
                    this.countdown = 0;
                    setText(Strings.leftLockedText);
                    break;
                }
                if (this.rightLocked) {
                    this.buttons.add(this.callButton);
                    this.buttons.add(this.ignoreButton);
                    setText(Strings.rightLockedText);
                }
                break;
            case 6:
                this.leftLocked = false;
                this.rightLocked = false;
                this.opponent = null;
                this.slideSpeed = -5;
                this.buttons.add(this.answerButton);
                this.buttons.add(this.ignoreButton);
                this.countdown = 0;
                break;
            default:
                break;
        }
        // Selection restarts at the first button; one button is centered on the bottom edge, two
        // sit baseWidth / 2 left and right of center.
        this.selectedIndex = 0;
        // Lay out one centered button or two side by side along the bottom edge
        if (this.buttons.size() == 1) {
            Widget button;
            (button = (Widget) this.buttons.get(0)).setPlacement(GameCanvas.halfWidth, this.y + this.height - Widget.baseHeight, null, button.text);
            // In key mode the first button starts hovered, matching selectedIndex 0.
            if (!GameState.touchMode) {
                button.hovered = true;
            }
            this.primaryButton = button;
        }
        if (this.buttons.size() == 2) {
            Widget button;
            (button = (Widget) this.buttons.get(0)).setPlacement(GameCanvas.halfWidth - Widget.baseWidth / 2, this.y + this.height - Widget.baseHeight, null, button.text);
            if (!GameState.touchMode) {
                button.hovered = true;
            }
            this.primaryButton = button;
            Widget button1;
            (button1 = (Widget) this.buttons.get(1)).setPlacement(GameCanvas.halfWidth + Widget.baseWidth / 2, this.y + this.height - Widget.baseHeight, null, button1.text);
            if (!GameState.touchMode) {
                button1.hovered = false;
            }
            this.focusButton = button1;
        }
    }

    public final void setText(String text) {
        // Text is wrapped to the panel width less 10 pixels and kept as lines for drawScreen().
        this.messageLines = Fonts.bodyFont.wrapText(text, this.width - 10);
    }

    public final void drawScreen(Painter g) {
        if (super.parentScreen != null) {
            super.parentScreen.drawScreen(g);
        }
        GameState.drawOverlay(g);
        BaseHandler.drawFrame(g, this.x - 12, this.y - 20, this.width + 24, this.height + 25, 2);
        GameScreen.hero.drawAvatar(g, this.x + this.width / 2 - this.slideOffset, this.buttonY, true);
        Fonts.bodyFont.drawText(g, GameScreen.hero.displayName, this.x + this.width / 2 - this.slideOffset, this.buttonY - 60, 2);
        if (this.opponent != null) {
            this.opponent.drawAvatar(g, this.x + this.width / 2 + this.slideOffset, this.buttonY, true);
            Fonts.bodyFont.drawText(g, this.opponent.displayName, this.x + this.width / 2 + this.slideOffset, this.buttonY - 60, 2);
        } else if (this.slideOffset == this.width / 4 || this.slideSpeed != 0) {
            // With no opponent, the pending icon shows while sliding or once fully apart at width
            // / 4.
            g.drawImage(BaseHandler.pendingIcon, this.x + this.width / 2 + this.slideOffset, this.buttonY + 2, 33);
        }
        // The alert icon appears once the avatars are over 12 pixels apart, which is after three
        // updates at speed 5.
        if (this.slideOffset > 12) {
            g.drawImage(BaseHandler.alertIcon, this.x + this.width / 2, this.buttonY - 24, 3);
        }
        // Lock icons sit 20 pixels further out than each avatar.
        if (this.leftLocked) {
            g.drawImage(BaseHandler.lockIcon, this.x + this.width / 2 - this.slideOffset - 20, this.buttonY, 33);
        }
        if (this.rightLocked) {
            if (BaseHandler.lockIcon == null) {
                ErrorHandler.report();
            } else {
                g.drawImage(BaseHandler.lockIcon, this.x + this.width / 2 + this.slideOffset + 20, this.buttonY, 33);
            }
        }
        int baseline = this.buttonY + GameState.lineHeight / 2;
        Fonts.bodyFont.drawText(g, new StringBuffer(String.valueOf(Strings.goldLabel)).append(GameScreen.hero.points).toString(), this.x + 10, baseline, 0);
        baseline += GameState.lineHeight;
        Fonts.bodyFont.drawText(g, new StringBuffer(String.valueOf(Strings.statsLabel)).append(((Actor) GameScreen.hero).stats[0]).append("/").append(((Actor) GameScreen.hero).stats[1]).toString(), this.x + 10, baseline, 0);
        baseline += GameState.lineHeight;
        if (this.messageLines != null) {
            for (int index = 0; index < this.messageLines.length; index++) {
                String line = this.messageLines[index];
                // Dots cycle every 20 ticks: one for ticks 0 to 4, two for 5 to 9, three for 10 to
                // 14, none for 15 to 19.
                if (this.animating) {
                    if (GameState.tickCount % 20 < 5) {
                        line = new StringBuffer(String.valueOf(line)).append(".").toString();
                    } else if (GameState.tickCount % 20 < 10) {
                        line = new StringBuffer(String.valueOf(line)).append("..").toString();
                    } else if (GameState.tickCount % 20 < 15) {
                        line = new StringBuffer(String.valueOf(line)).append("...").toString();
                    }
                }
                // The countdown goes on the last line only, so 12 seconds left appends " 12s." to
                // it.
                if (this.countdown > 0 && index == this.messageLines.length - 1) {
                    line = new StringBuffer(String.valueOf(line)).append(" ").append(this.countdown).append("s.").toString();
                }
                Fonts.bodyFont.drawText(g, line, this.x + this.width / 2, baseline, 2);
                baseline += GameState.lineHeight;
            }
        }
        GameState2.drawBanner(g, GameCanvas.halfWidth - GameState2.bannerHeight / 2, 0 + GameScreen.headerY, false, 1);
        for (int index = 0; index < this.buttons.size(); index++) {
            Widget button;
            (button = (Widget) this.buttons.get(index)).draw(g, button.x, button.y);
        }
    }

    public final void onUpdate() {
        if (super.parentScreen != null) {
            super.parentScreen.onUpdate();
        }
        // Sliding out steps 0, 5, ... 45, and the update after reaching 45 sets speed to 0; a step
        // past the limit is set back to 45 on the next update.
        if (this.slideSpeed > 0) {
            if (this.slideOffset < this.width / 4) {
                this.slideOffset += this.slideSpeed;
            } else {
                this.slideSpeed = 0;
                this.slideOffset = this.width / 4;
            }
        } else if (this.slideSpeed < 0) {
            // Sliding back mirrors this down to 0.
            if (this.slideOffset > 0) {
                this.slideOffset += this.slideSpeed;
            } else {
                this.slideOffset = 0;
                this.slideSpeed = 0;
            }
        }
        if (this.countdown > 0) {
            long now = GameState.nowMillis;
            // timeStamp moves by whole seconds, not to now, so a 2500 ms gap counts down two
            // seconds over two updates without drifting.
            if (now - this.timeStamp > 1000) {
                this.countdown--;
                this.timeStamp += 1000;
            }
        }
    }

    public final void handleInput() {
        int itemCount = this.buttons.size();
        // Keys 0 and 2 move between buttons in key mode; the index is clamped to the button count,
        // and hover flags change only when it moves.
        if (!GameState.touchMode && itemCount > 0) {
            int previousIndex = this.selectedIndex;
            if (GameState.isKeyDown(0)) {
                this.selectedIndex--;
                GameState.consumeKey(0);
            } else if (GameState.isKeyDown(2)) {
                this.selectedIndex++;
                GameState.consumeKey(2);
            }
            this.selectedIndex = BaseHandler.clampIndex(this.selectedIndex, itemCount - 1, false);
            if (previousIndex != this.selectedIndex) {
                for (int index = 0; index < itemCount; index++) {
                    Widget button = (Widget) this.buttons.get(index);
                    if (index == this.selectedIndex) {
                        button.hovered = true;
                    } else {
                        button.hovered = false;
                    }
                }
            }
        }
        // The size check skips activation in states with no buttons.
        if (GameState.keyStates[5] && this.selectedIndex < this.buttons.size()) {
            ((Widget) this.buttons.get(this.selectedIndex)).activate();
            GameState.clearKey(5);
        }
        refreshSelection();
    }

    public final void handleTouch() {
        // Each button checks its own click before the base touch handling.
        for (int index = 0; index < this.buttons.size(); index++) {
            Widget button;
            (button = (Widget) this.buttons.get(index)).updateClick();
        }
        super.handleTouch();
    }

    public static void cinitclone() {}

    /**
     * Drops the shared instance that event 0 enters.
     */
    public static void clears() {
        instance = null;
    }
}
