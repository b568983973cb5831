/*
 * A panel of seven checkbox toggles kept in a static array, so choices persist between openings,
 * together with a static test, isUnlocked, that other code calls with a category number and a
 * name. Keys move the selection and key 5 flips the selected toggle. A tap flips the row under the
 * pointer and shows that row's description. saveToggles stores only the last toggle, under
 * "SUB_SPAM". clears resets the toggles and the friend-request flag, so the next open builds the
 * defaults again.
 */
package game7;

public final class SpamFilterPanel extends Options
{

    private static int[] toggles;

    private int entryHeight;

    /**
     * Makes sure the friend list is requested at most once until clears or cinitclone resets this
     * flag.
     */
    public static boolean friendsRequested;

    public static void cinitclone() {
        SpamFilterPanel.friendsRequested = false;
    }

    @Override
    public final void open() {
        // The first open (and the first after clears) builds seven toggles with every entry set to
        // 1 except entry 0; earlier choices are kept between openings.
        if (SpamFilterPanel.toggles == null) {
            SpamFilterPanel.toggles = new int[7];
            for (int i = 0; i < SpamFilterPanel.toggles.length; ++i) {
                if (i != 0) {
                    SpamFilterPanel.toggles[i] = 1;
                }
            }
        }
        // Width is fixed at 180, so the check below against 210 always leaves 20-pixel rows here.
        // The panel is centred and moved down by 10 pixels.
        super.width = 180;
        super.panelWidth = super.width;
        this.entryHeight = 24;
        super.rowHeight = 26;
        if (super.width < 210) {
            super.rowHeight = 20;
        }
        super.height = 190;
        super.listX = GameCanvas.halfWidth - super.width / 2;
        super.listY = GameCanvas.halfHeight - super.height / 2 + 10;
        if (GameState.touchMode) {
            super.highlightInset = 28;
        }
        // The button list is rebuilt on every open. Id 15 becomes a corner icon and the secondary
        // button in touch mode, or a wrapped default button with keys.
        super.buttons = new ObjectList();
        MenuButton menuButton = new MenuButton(Strings.spamLabel, 15, this);
        if (GameState.touchMode) {
            menuButton.place(super.listX + super.width + 3, super.listY - 5, BaseScreen.cornerIcon, "");
            super.secondaryButton = menuButton;
        }
        else {
            menuButton = Draw.wrapButton(menuButton, 2);
            super.defaultButton = menuButton;
        }
        super.buttons.add(menuButton);
    }

    @Override
    public final void drawScreen(final Painter painter) {
        GameState.drawHud(painter);
        int n = super.listY + this.entryHeight / 2;
        final int n2 = super.listX + 15;
        super.drawBox(painter, GameCanvas.halfWidth - super.padding / 2, super.listY - 7, super.padding, super.height, 0);
        // Clipping limits drawing to the box's column, across the full screen height.
        painter.setClip(GameCanvas.halfWidth - super.padding / 2, 0, super.padding, GameCanvas.screenHeight);
        if (GameState.isPointerDown()) {
            final int n3 = n - this.entryHeight / 4 - 1;
            final int n4 = super.width - 36;
            painter.setColor(-2458);
            // While the pointer is held, a bar marks the selected row, widened by highlightInset
            // on both sides.
            painter.fillBar(n2 + 3 - super.highlightInset, n3 + super.selectedIndex * this.entryHeight, n4 + (super.highlightInset << 1), this.entryHeight);
        }
        // Each spamOptions entry reads toggles at the same index, so there must be no more than
        // seven options.
        for (int i = 0; i < Strings.spamOptions.length; ++i) {
            Fonts.TextRenderer.draw(painter, Strings.spamOptions[i], n2 + 5 + 14, n, 0);
            painter.drawImage(Draw.checkBoxFrame, 0, 0, 20, 20, 0, n2 + 5, n + 6, 3);
            if (SpamFilterPanel.toggles[i] == 1) {
                Draw.checkOn.draw(2, n2 + 5, n + 5, 0, 3, painter);
            }
            else {
                Draw.checkOn.draw(1, n2 + 5, n + 5, 0, 3, painter);
            }
            n += this.entryHeight;
        }
        super.drawBorder(painter);
        GameState.drawHud(painter);
        if (super.buttons == null) {
            return;
        }
        for (int j = 0; j < super.buttons.size(); ++j) {
            final MenuButton menuButton = (MenuButton) super.buttons.get(j);
            menuButton.drawAt(painter, menuButton.posX, menuButton.posY);
        }
    }

    @Override
    public final void handleInput() {
        if (GameState.isKeyDown(1)) {
            // Selection stops at 0 and at the last toggle; it does not wrap.
            if (super.selectedIndex > 0) {
                --super.selectedIndex;
            }
            GameState.consumeKey(1);
        }
        else if (GameState.isKeyDown(3)) {
            if (super.selectedIndex < SpamFilterPanel.toggles.length - 1) {
                ++super.selectedIndex;
            }
            GameState.consumeKey(3);
        }
        else if (GameState.keyDown[5]) {
            GameState.clearKey(5);
            if (SpamFilterPanel.toggles[super.selectedIndex] == 1) {
                SpamFilterPanel.toggles[super.selectedIndex] = 0;
            }
            else {
                SpamFilterPanel.toggles[super.selectedIndex] = 1;
            }
        }
    }

    @Override
    public final void handleTouch() {
        // Row i is hit-tested from listY + 5 + 24*i, 24 pixels tall. For example, with listY 75,
        // row 1 starts at 104.
        int n = super.listY + 5;
        final int left = super.listX;
        for (int i = 0; i < SpamFilterPanel.toggles.length; ++i) {
            if (GameState.pointerInRect(left + 5, n, super.width - 25, this.entryHeight)) {
                if (SpamFilterPanel.toggles[i] == 1) {
                    SpamFilterPanel.toggles[i] = 0;
                }
                else {
                    SpamFilterPanel.toggles[i] = 1;
                }
                GameState.pointerPressed = false;
                super.setWarning(Strings.spamDescriptions[i]);
                super.selectedIndex = i;
                return;
            }
            n += this.entryHeight;
        }
        super.handleTouch();
    }

    public static boolean isUnlocked(final int n, final String s) {
        // Without toggles, or for n out of range, the answer is false. With the defaults (entry 0
        // off, the rest on), every in-range n also returns false.
        if (SpamFilterPanel.toggles == null) {
            return false;
        }
        if (n >= 0 && n < SpamFilterPanel.toggles.length) {
            // Entry 0 on returns true for every in-range category; otherwise an entry that is on
            // returns false.
            if (SpamFilterPanel.toggles[0] == 1) {
                return true;
            }
            if (SpamFilterPanel.toggles[n] == 1) {
                return false;
            }
            if (n == 1) {
                // Category 1 depends on the friend list; it is requested once if not loaded yet
                if (PlayerListPanel.initialized) {
                    // Names are compared exactly, case included. A name found among friends
                    // returns false, and any other name returns true.
                    for (int i = 0; i < Hero.friendList.size(); ++i) {
                        if (((FriendEntry) Hero.friendList.get(i)).name.compareTo(s) == 0) {
                            return false;
                        }
                    }
                    return true;
                }
                if (!SpamFilterPanel.friendsRequested) {
                    // Until the friend list is loaded, the answer is true, and the request goes
                    // out only the first time.
                    Net.getInstance().sendRequest((byte) 2, 0);
                    SpamFilterPanel.friendsRequested = true;
                }
                return true;
            }
            else {
                // By this point toggles[n] is already 0, so this branch returns true.
                if (SpamFilterPanel.toggles[n] == 0) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    public static void saveToggles() {
        if (SpamFilterPanel.toggles == null) {
            return;
        }
        // Only the last toggle is written, as a single byte.
        MathUtil.saveData("SUB_SPAM", new byte[] { (byte) SpamFilterPanel.toggles[SpamFilterPanel.toggles.length - 1] });
    }

    public static void clears() {
        SpamFilterPanel.toggles = null;
        SpamFilterPanel.friendsRequested = false;
    }

    static {
        Static.regClass(21);
        cinitclone();
    }
}
