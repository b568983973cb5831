package unnamed;

/**
 * Filter options screen.
 * Shows a list of toggle entries with check icons. isAllowed() checks
 * entries against these toggles; saveCheckStates() stores the last one
 * via MathUtil.
 */
public final class ChatFilter extends BaseScreen2 {
    /** Toggle state per entry (0 or 1). */
    private static int[] checkStates;
    /** Vertical distance between entries. */
    private int rowStep;
    /** Whether the subtype request has been sent to the server. */
    public static boolean requestSent;

    static {
        Static.regClass(21);
        ChatFilter.cinitclone();
    }

    public static void cinitclone() {
        ChatFilter.requestSent = false;
    }

    /**
     * Initialize the check state array (all entries but the first set),
     * layout dimensions, options button, and panel.
     */
    public final void enter() {
        // Builds all 7 toggles the first time the screen is entered (and the first after clears):
        // entry 0 cleared, every other entry set. Later entries keep the user's choices.
        if (ChatFilter.checkStates == null) {
            ChatFilter.checkStates = new int[7];
            for (int i = 0; i < ChatFilter.checkStates.length; ++i) {
                if (i != 0) {
                    ChatFilter.checkStates[i] = 1;
                }
            }
        }
        this.width = 180;
        this.outerWidth = this.width;
        this.rowStep = 24;
        this.rowHeight = 26;
        // The width is fixed at 180, so this branch always picks 20.
        if (this.width < 210) {
            this.rowHeight = 20;
        }
        this.height = 190;
        this.originX = GameCanvas.halfWidth - this.width / 2;
        this.originY = GameCanvas.halfHeight - this.height / 2 + 10;
        if (Game.touchLayout) {
            this.highlightPad = 28;
        }
        this.buttons = new ObjectList();
        Button button = new Button(Strings.labelOptions, 15, this);
        if (Game.touchLayout) {
            button.setBoundsAndText(this.originX + this.width + 3, this.originY - 5, BaseScreen.listIcon, "");
            this.secondaryButton = button;
        } else {
            button = BaseHandler.layoutButton(button, 2);
            this.defaultButton = button;
        }
        this.buttons.add(button);
    }

    /**
     * Draws the toggle list screen.
     * Shows each entry name with a check icon reflecting its state.
     * Highlights the current selection while a pointer is active.
     * Renders the panel frame and buttons.
     *
     * @param screenGraphics  graphics context
     */
    public final void draw(final ScreenGraphics screenGraphics) {
        Game.drawBase(screenGraphics);
        int y = this.originY + this.rowStep / 2;
        final int x = this.originX + 15;
        this.drawPanel(screenGraphics, GameCanvas.halfWidth - this.panelWidth / 2, this.originY - 7, this.panelWidth, this.height, 0);
        screenGraphics.setClip(GameCanvas.halfWidth - this.panelWidth / 2, 0, this.panelWidth, GameCanvas.screenHeight);
        if (Game.isPointerActive()) {
            screenGraphics.setColor(-2458);
            screenGraphics.fillRect(x + 3 - this.highlightPad, y - this.rowStep / 4 - 1 + this.selectedIndex * this.rowStep, this.width - 36 + (this.highlightPad << 1), this.rowStep);
        }
        // Loops over menuLabels while the toggle array has 7 entries, so the label list must not
        // be longer than that.
        for (int i = 0; i < Strings.menuLabels.length; ++i) {
            final int n = x + 5;
            Fonts.TextRenderer.drawText(screenGraphics, Strings.menuLabels[i], n + 14, y, 0);
            screenGraphics.drawRegion(BaseHandler.boxSheet, 0, 0, 20, 20, 0, n, y + 6, 3);
            if (ChatFilter.checkStates[i] == 1) {
                BaseHandler.checkIcons.draw(2, x + 5, y + 5, 0, 3, screenGraphics);
            } else {
                BaseHandler.checkIcons.draw(1, x + 5, y + 5, 0, 3, screenGraphics);
            }
            y += this.rowStep;
        }
        this.drawFrame(screenGraphics);
        Game.drawBase(screenGraphics);
        if (this.buttons != null) {
            for (int j = 0; j < this.buttons.size(); ++j) {
                final Button button = (Button) this.buttons.get(j);
                button.render(screenGraphics, button.posX, button.posY);
            }
        }
    }

    /**
     * Keyboard input: Up/Down navigates entries, Fire toggles the
     * selected entry's state between 0 and 1.
     * No server interaction on filter changes; stored client-side only.
     */
    public final void handleInput() {
        if (Game.isKeyDown(1)) {
            if (this.selectedIndex > 0) {
                --this.selectedIndex;
            }
            Game.consumeKey(1);
            return;
        }
        if (Game.isKeyDown(3)) {
            if (this.selectedIndex < ChatFilter.checkStates.length - 1) {
                ++this.selectedIndex;
            }
            Game.consumeKey(3);
            return;
        }
        if (Game.keys[5]) {
            Game.clearKey(5);
            if (ChatFilter.checkStates[this.selectedIndex] == 1) {
                ChatFilter.checkStates[this.selectedIndex] = 0;
                return;
            }
            ChatFilter.checkStates[this.selectedIndex] = 1;
        }
    }

    /**
     * Touch input: determines which row was tapped, toggles its state
     * (0/1), shows its hint and moves selection to the tapped row.
     */
    public final void handleTouch() {
        int n = this.originY + 5;
        final int originX = this.originX;
        for (int i = 0; i < ChatFilter.checkStates.length; ++i) {
            // Every row uses the same x range; the first row whose rectangle was tapped is
            // toggled, and the press is then consumed.
            if (Game.tapped(originX + 5, n, this.width - 25, this.rowStep)) {
                if (ChatFilter.checkStates[i] == 1) {
                    ChatFilter.checkStates[i] = 0;
                } else {
                    ChatFilter.checkStates[i] = 1;
                }
                Game.pointerPressed = false;
                this.showHint(Strings.menuKeys[i]);
                this.selectedIndex = i;
                return;
            }
            n += this.rowStep;
        }
        super.handleTouch();
    }

    /**
     * Checks whether an entry is allowed by the current toggles.
     * If entry 0 is set everything is allowed; a set entry is not allowed.
     * For entry 1, when the guild option is enabled, names in the friend
     * list are not allowed; otherwise the subtype request is sent once.
     *
     * @param i  entry index
     * @param s  name compared with the friend list entries
     * @return true if the entry should be displayed / accepted
     */
    public static boolean isAllowed(final int i, final String s) {
        // Nothing is allowed until enter() has created the toggles or after clears().
        if (ChatFilter.checkStates == null) {
            return false;
        }
        if (i < 0 || i >= ChatFilter.checkStates.length) {
            return false;
        }
        // Entry 0 acts as a master switch that allows everything, whatever the other toggles say.
        if (ChatFilter.checkStates[0] == 1) {
            return true;
        }
        if (ChatFilter.checkStates[i] == 1) {
            return false;
        }
        if (i == 1) {
            if (Config2.guildEnabled) {
                for (int j = 0; j < LocalPlayer.friendList.size(); ++j) {
                    if (((ActorTemplate) LocalPlayer.friendList.get(j)).name.compareTo(s) == 0) {
                        return false;
                    }
                }
                return true;
            }
            // Sends the subtype request only once, until clears() or cinitclone() resets the flag.
            if (!ChatFilter.requestSent) {
                Network.getInstance().sendRequest((byte) 2, 0);
                ChatFilter.requestSent = true;
            }
            return true;
        } else {
            // Set entries have already returned false above, so from this point on this always
            // returns true.
            if (ChatFilter.checkStates[i] == 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Persists the state of the last entry under "SUB_SPAM".
     */
    public static void saveCheckStates() {
        if (ChatFilter.checkStates == null) {
            return;
        }
        // Stores only the last toggle, as a single byte of 0 or 1.
        MathUtil.saveData("SUB_SPAM", new byte[]{(byte) ChatFilter.checkStates[ChatFilter.checkStates.length - 1]});
    }

    /** Null out static data. */
    public static void clears() {
        ChatFilter.checkStates = null;
        ChatFilter.requestSent = false;
    }
}
