/*
 * Shows a centred, scrollable list of Friend rows with a title bar and a row of MenuButtons, and
 * turns keys, taps and button presses into commands. Subclasses fill items in layoutContent and
 * draw each row in drawItem; enter runs layoutContent and then refreshSelection, which rebuilds
 * the ScrollController from the item count. Each button fires back into onChange, which maps its
 * action id to onAccept, onCancel, leaving the screen, or a network or chat call for selectedItem.
 * selectedIndex, focusIndex and scroll.offset are shared by drawing, key handling and tap
 * handling, so all three must agree on rowGap and the list origin.
 */
package game7;

public class ListDialog extends ItemLayout {

    public String title = "";
    /**
     * Visible height of the list area in pixels, set once in the constructor; it is the clip
     * height and the viewport size for scrolling.
     */
    public int listHeight = 0;
    public ObjectList buttons = new ObjectList();
    public ScrollController scroll;
    public Friend selectedItem;
    /**
     * Ticks left during which the row highlight stays visible after a tap; drawScreen otherwise
     * shows it only while navigation input is active.
     */
    private int snapCooldown = 0;
    public int itemPadding = 5;
    public int selectedIndex = 0;
    /**
     * Index into buttons of the button moved by keys 0 and 2 and fired by key 5; it is separate
     * from selectedIndex, which indexes items.
     */
    public int focusIndex;
    public ObjectList items;
    public String message = "";
    public MenuButton okButton;
    public MenuButton cancelButton;
    public MenuButton extraButton;
    public MenuButton optionButton;
    public MenuButton helpButton;
    public MenuButton backButton;
    public MenuButton actionButton;
    public int footerY;
    public boolean loading = false;
    /**
     * When set, a tap near the right end of any row but the first goes to onItemTap instead of
     * selecting the row.
     */
    public boolean tapSelects = false;

    public ListDialog(byte previousScreen, ObjectList items, String title, int itemWidth, int maxHeight) {
        super(previousScreen);
        this.items = items;
        // The constructor's title argument becomes the header text in message, while title holds
        // the default text drawn when the list is empty.
        this.title = Strings.defaultTitle;
        this.message = title;
        // Width is the screen minus a 15-pixel margin per side, but never more than itemWidth.
        slotWidth = GameCanvas.screenWidth - 30;
        rowGap = 34;
        if (slotWidth > itemWidth) {
            slotWidth = itemWidth;
        }
        // Height is capped so the dialog plus one title bar fits on screen; the dialog is then
        // centred using originX and originY.
        slotHeight = maxHeight;
        if (slotHeight > GameCanvas.screenHeight - GameState.titleHeight) {
            slotHeight = GameCanvas.screenHeight - GameState.titleHeight;
        }
        originX = GameCanvas.halfWidth - slotWidth / 2;
        originY = GameCanvas.halfHeight - slotHeight / 2;
        // Rows get what remains after the title bar, a 10-pixel gap and one button height; for
        // example slotHeight 300, titleHeight 40 and button height 30 give 220.
        listHeight = slotHeight - GameState.titleHeight - 10 - MenuButton.defaultHeight;
        // Action id 0 routes through onChange to onCancel.
        okButton = new MenuButton(Strings.okLabel, 0, 0, this);
        buttons.clear();
        buttons.add(okButton);
        // With pointer input the cancel button sits as a pinned button in the title bar's right
        // end; without it the button joins buttons so key focus can reach it.
        if (GameState.interactive) {
            cancelButton = new MenuButton(Strings.cancelLabel, 2, 0, this);
            cancelButton.place(originX + 20 + slotWidth - 40, originY + GameState.titleHeight / 2 - 2 + 8, BaseScreen.panelSheet, "");
            pinnedButton = cancelButton;
        } else {
            cancelButton = new MenuButton(Strings.cancelLabel, 2, 0, this);
            buttons.add(cancelButton);
        }
        backButton = new MenuButton(Strings.backLabel, -1, 0, this);
        actionButton = new MenuButton(Strings.actionLabel, 100, 0, this);
        focusIndex = 0;
        scroll = new ScrollController();
        layoutItemsAt(0, buttons);
        extraButton = new MenuButton(Strings.extraLabel, 4, 0, this);
        optionButton = new MenuButton(Strings.optionLabel, 5, 0, this);
        helpButton = new MenuButton(Strings.helpLabel, 6, 0, this);
        escapeButton = cancelButton;
        confirmButton = actionButton;
        defaultButton = okButton;
    }

    /**
     * Receives every button's fire with its action id; cases that act on a row do nothing while
     * selectedItem is null.
     */
    public void onChange(int command, int index) {
        switch(command) {
            case -1:
                if (selectedItem != null) {
                    Net.getInstance().send(selectedItem.friendId);
                }
                break;
            case 0:
                onCancel();
                break;
            case 1:
                onAccept();
                break;
            case 2:
                // Leaves this dialog for the screen beneath its parent, or falls back to the menu
                // screen when the dialog has no parent.
                if (parent != null) {
                    parent.enter(((GameScreen) parent).parent);
                } else {
                    GameState.menuScreen.open();
                }
                break;
            case 4:
                if (selectedItem != null) {
                    GameScreen2.sendChat(selectedItem.name);
                }
                break;
            case 5:
                if (selectedItem != null) {
                    GameState.dialogScreen.open(selectedItem.name, "", "", (byte) 0, true);
                    GameState.dialogScreen.enter(GameState.menuScreen);
                }
                break;
            case 6:
                if (selectedItem != null) {
                    Net.getInstance().send((byte) 0, selectedItem.friendId);
                }
                break;
            case 100:
                onAccept();
                break;
        }
    }

    /**
     * The scroll range is the content height minus the visible height plus the padding at top and
     * bottom; for example 10 rows at 34 px with listHeight 220 and padding 5 give 340 - 220 + 10 =
     * 130, and a short list gives a negative value.
     */
    public void updateScroll() {
        int total = items.size() * rowGap - listHeight + (itemPadding << 1);
        scroll = new ScrollController(originX, originY + GameState.titleHeight, slotWidth, listHeight, 0, 0, total, true);
    }

    /**
     * layoutContent runs before refreshSelection so the scroll range and the selection bounds
     * reflect whatever it put into items.
     */
    public final void enter(GameScreen prev) {
        super.enter(prev);
        layoutContent();
        refreshSelection();
    }

    /**
     * Empty hook run on each enter, before the scroll range is rebuilt.
     */
    public void layoutContent() {
    }

    /**
     * Draws the parent screen first so the dialog appears on top of it.
     */
    public void drawScreen(Painter g) {
        if (parent != null) {
            parent.drawScreen(g);
        }
        // When the dialog screen is the root, only the parent is drawn.
        if (GameState.rootScreen == GameState.dialogScreen) {
            return;
        }
        GameState.drawBackdrop(g);
        drawFrame(g);
        // The clip keeps rows inside the list area, and the translate by the scroll offset makes
        // every row and the highlight move together.
        g.setClip(originX, originY + GameState.titleHeight + itemPadding, slotWidth, listHeight - itemPadding);
        g.translate(0, -scroll.offset);
        int x = originX + 30, rowY = originY + GameState.titleHeight + 10;
        // The spinner advances one frame every 6 ticks and wraps over the sheet's frame count.
        if (loading) {
            Options.loadingSheet.drawTile(GameState.tick / 6 % Options.loadingSheet.count, originX + slotWidth / 2, rowY + rowGap, 0, 3, g);
        } else if (items.size() == 0) {
            Fonts.titleFont.drawText(g, title, originX + slotWidth / 2, originY + slotHeight / 2, 2);
        } else {
            // The highlight shows only during key navigation or for a few ticks after a tap, and
            // never while selectedIndex is -1.
            if (selectedIndex >= 0 && (GameState.hasNavInput() || snapCooldown > 0)) {
                drawHighlight(g, x, rowY - 2, slotWidth - 40);
            }
            for (int i = 0; i < items.size(); i++) {
                drawItem(g, (Friend) items.get(i), x, rowY, i, slotWidth - 60);
                rowY += rowGap;
            }
        }
        GameState.drawBackdrop(g);
        if (buttons != null) {
            for (int i = 0; i < buttons.size(); i++) {
                MenuButton btn = (MenuButton) buttons.get(i);
                btn.drawAt(g, btn.posX, btn.posY);
            }
        }
        if (pinnedButton != null) {
            pinnedButton.drawAt(g, pinnedButton.posX, pinnedButton.posY);
        }
    }

    public void drawFrame(Painter g) {
        drawFrameBox(g, originX, originY, slotWidth, slotHeight, slotHeight);
        g.setColor(-805042);
        g.fillRoundRect(originX + 20, originY + GameState.titleHeight / 2 - 2, slotWidth - 40, 16, 4, 4);
        Fonts.boldFont.drawText(g, message, originX + slotWidth / 2, originY + GameState.titleHeight / 2, 2);
    }

    /**
     * The band starts 10 px left of the row text and is offset by selectedIndex rows, so inside
     * the translated clip it follows scrolling.
     */
    public void drawHighlight(Painter g, int x, int y, int width) {
        x -= 10;
        g.setColor(-4147789);
        g.fillRect(x + itemPadding / 2, y + selectedIndex * rowGap, width - itemPadding / 2, rowGap);
    }

    public void drawItem(Painter g, Friend item, int x, int y, int index, int width) {
    }

    public void onItemTap(Friend item) {
    }

    /**
     * Momentum is applied each tick before the parent updates.
     */
    public void onTick() {
        scroll.applyMomentum();
        if (parent != null) {
            parent.onTick();
        }
        // The tap highlight only counts down while no chat bubble is pending and no overlay is
        // open, so it outlasts those interruptions.
        if (!GameState.chatBubble.pendingCount && GameState.activeOverlay == null && snapCooldown > 0) {
            snapCooldown--;
        }
    }

    /**
     * Keys 0 and 2 move button focus, keys 1 and 3 move the row selection, and key 5 fires the
     * focused button.
     */
    public void handleInput() {
        if (buttons != null) {
            int size = buttons.size();
            if (GameState.hasNavInput() && size > 0) {
                int oldFocus = focusIndex;
                if (GameState.keyHit(0)) {
                    focusIndex--;
                    GameState.consumeKey(0);
                } else if (GameState.keyHit(2)) {
                    focusIndex++;
                    GameState.consumeKey(2);
                }
                // Draw.clampIndex keeps focus within 0 to size - 1.
                focusIndex = Draw.clampIndex(focusIndex, size - 1, false);
                // Hover flags are rewritten only when focus moved, so pointer hover is left alone
                // otherwise.
                if (oldFocus != focusIndex) {
                    if (GameState.hasNavInput()) {
                        for (int i = 0; i < size; i++) {
                            MenuButton btn = (MenuButton) buttons.get(i);
                            if (i == focusIndex) {
                                btn.hovered = true;
                            } else {
                                btn.hovered = false;
                            }
                        }
                    }
                }
            }
        }
        boolean navigated = false;
        if (GameState.keyHit(1)) {
            selectedIndex--;
            GameState.consumeKey(1);
            navigated = true;
        } else if (GameState.keyHit(3)) {
            selectedIndex++;
            GameState.consumeKey(3);
            navigated = true;
        }
        if (navigated) {
            selectedIndex = Draw.clampIndex(selectedIndex, items.size() - 1, false);
            // Scrolls so the selected row sits near the middle of the viewport; with selectedIndex
            // 4, rowGap 34 and listHeight 220 the offset is 5 * 34 - 110 = 60.
            scroll.setOffset((selectedIndex + 1) * rowGap - listHeight / 2);
        }
        // key 5 activates the focused button
        if (GameState.keys[5]) {
            // The key is released before firing so one press fires the button only once.
            GameState.releaseKey(5);
            if (buttons != null && focusIndex < buttons.size()) {
                ((MenuButton) buttons.get(focusIndex)).fire();
            }
        }
        refreshFocus();
    }

    /**
     * Buttons are checked before rows; a button that fires clears GameState.clicked, so the same
     * click cannot also select a row.
     */
    public void handleTap() {
        scroll.updateVertical();
        super.handleTap();
        if (buttons != null) {
            for (int i = 0; i < buttons.size(); i++) {
                ((MenuButton) buttons.get(i)).checkClick();
            }
        }
        if (GameState.clicked && items.size() > 0 && GameState.hoveredIn(originX, originY + GameState.titleHeight, slotWidth, listHeight)) {
            GameState.clicked = false;
            // Converts the pointer to a row by undoing the list origin and adding the scroll
            // offset; for example pointerY 200, originY 50, titleHeight 40 and offset 30 give (200
            // - 100 + 30) / 34 = 3. Integer division rounds small negatives toward zero, so taps
            // just above the first row still count as row 0.
            int row = (GameState.pointerY - (originY + GameState.titleHeight + 10) + scroll.offset) / rowGap;
            if (row >= 0 && row < items.size()) {
                // The tap zone is 15 px either side of originX + slotWidth - 30, the right end of
                // the width passed to drawItem.
                if (tapSelects) {
                    // a tap near the right end of a row goes to onItemTap instead of selecting it
                    if (GameState.pointerX < originX + 30 + (slotWidth - 60) + 15 && GameState.pointerX > originX + 30 + (slotWidth - 60) - 15 && row > 0) {
                        onItemTap((Friend) items.get(row));
                        return;
                    }
                    selectedIndex = row;
                    onAccept();
                    // Keeps the highlight on the tapped row for 5 ticks even without navigation
                    // input.
                    snapCooldown = 5;
                    return;
                } else {
                    selectedIndex = row;
                    onAccept();
                    snapCooldown = 5;
                }
            }
        }
    }

    /**
     * Rebuilds the scroll range, then without pointer input sets the selection to -1 for an empty
     * list or back to 0 when it points past the last row.
     */
    public final void refreshSelection() {
        updateScroll();
        if (!GameState.interactive) {
            if (items.size() == 0) {
                selectedIndex = -1;
            }
            if (selectedIndex >= items.size()) {
                selectedIndex = 0;
            }
        }
    }

    /**
     * Empty hook called when a row is chosen by tap or by the action and accept commands.
     */
    public void onAccept() {
    }

    /**
     * Empty hook called by the OK button's action id 0.
     */
    public void onCancel() {
    }

    /**
     * Leaves the painter clipped to a band starting just above footerY and translated by the
     * scroll offset, for the caller to draw into.
     */
    public final void drawFooter(Painter g) {
        GameState.drawBackdrop(g);
        g.setClip(originX, originY + footerY - 1, slotWidth, listHeight - itemPadding);
        g.translate(0, -scroll.offset);
    }
}
