/*
 * Builds a centred modal list: a title bar with a header, a scrolling column of entries 34 pixels
 * apart, and a row of buttons. Its buttons name this panel as callback, so their presses come back
 * through onAction. Subclasses fill entries and override onBuild, drawEntry, onConfirm, onClose
 * and onEntryChosen. enterFrom runs onBuild and then refreshSelection, which rebuilds the
 * DragScroller from the entry count, so entries should be ready by the end of onBuild. Keys move
 * selectedIndex and focusIndex in handleInput; taps pick rows in handleClick; paint draws
 * everything shifted by the scroll offset.
 */
package game11;

public class ListPanel extends ItemListLayout {

    public String title = "";
    /**
     * Visible height of the scrolling list area, between the title bar and the button row.
     */
    public int listHeight = 0;
    public ObjectList buttons = new ObjectList();
    public DragScroller scroll;
    public Item3 selected;
    /**
     * Set to 5 by a tap and lowered in onLeave; while positive, the selection highlight also shows
     * in touch mode.
     */
    private int repeatTimer = 0;
    public int margin = 5;
    /**
     * Set to -1 in key mode when there are no entries.
     */
    public int selectedIndex = 0;
    /**
     * Index into buttons for keyboard focus.
     */
    public int focusIndex;
    public ObjectList entries;
    public String header = "";
    public Button confirmButton;
    public Button cancelButton;
    public Button extraButton;
    public Button detailButton;
    public Button menuButton;
    public Button backButton;
    public Button helpButton;
    /**
     * Read only by drawFooter.
     */
    public int footerY;
    /**
     * When true, paint shows a spinner instead of the entries.
     */
    public boolean loading = false;
    /**
     * When true, taps near the right edge of a row after the first go to onEntryChosen instead of
     * selecting.
     */
    public boolean doubleClick = false;

    public ListPanel(byte type, ObjectList entries, String header,
                     int preferredWidth, int preferredHeight) {
        super(type);

        this.entries = entries;
        this.title = Strings.emptyListLabel;
        this.header = header;

        // Width is screen width - 30, capped at preferredWidth; a 240-pixel screen with preferred
        // 300 gives 210.
        width = GameCanvas.screenWidth - 30;
        padding = 34;

        if (width > preferredWidth) {
            width = preferredWidth;
        }

        height = preferredHeight;
        if (height > GameCanvas.screenHeight - GameState.titleBarHeight) {
            height = GameCanvas.screenHeight - GameState.titleBarHeight;
        }

        originX = GameCanvas.halfWidth - width / 2;
        originY = GameCanvas.halfHeight - height / 2;
        // For height 200, a 20-pixel title bar and default height 30: 200 - 20 - 10 - 30 = 140.
        listHeight = height - GameState.titleBarHeight - 10 - Button.defaultHeight;

        // Action ids go through onAction: 0 runs onClose, 2 goes back, -1 sends a request and 100
        // runs onConfirm.
        confirmButton = new Button(Strings.confirmLabel, 0, 0, this);
        cancelButton = new Button(Strings.cancelLabel, 2, 0, this);
        backButton = new Button(Strings.backLabel, -1, 0, this);
        helpButton = new Button(Strings.helpLabel, 100, 0, this);
        buttons.clear();
        buttons.add(confirmButton);

        // In touch mode, cancel becomes a close sprite at the right of the title bar, held in
        // pinnedButton rather than in buttons; otherwise it joins the row.
        if (GameState.touchMode) {
            cancelButton.setLayout(originX + 20 + width - 40,
                    originY + GameState.titleBarHeight / 2 - 2 + 8, Anchor.closeSprite, "");
            pinnedButton = cancelButton;
        } else {
            buttons.add(cancelButton);
        }

        focusIndex = 0;
        scroll = new DragScroller();
        layoutItemsAt(0, buttons);

        extraButton = new Button(Strings.extraLabel, 4, 0, this);
        detailButton = new Button(Strings.detailLabel, 5, 0, this);
        menuButton = new Button(Strings.menuLabel, 6, 0, this);
        initialButton = cancelButton;
        leftButton = helpButton;
        rightButton = confirmButton;
    }

    public void onAction(int action, int subAction) {
        switch (action) {
            case 0:
                onClose();
                break;

            case 1:
            case 100:
                onConfirm();
                break;

            // Returns to the parent of the covered screen if there is one, otherwise to the home
            // screen.
            case 2:
                if (screen != null) {
                    screen.enterFrom(((BaseScreen2) screen).parent);
                    break;
                }
                GameState.homeScreen.show();
                break;

            case 4:
                if (selected != null) {
                    GameScreen.showInfo(selected.name);
                }
                break;

            case 5:
                if (selected != null) {
                    GameState.messageScreen.open(selected.name, "", "", (byte) 0, true);
                    GameState.messageScreen.setReturnScreen(GameState.homeScreen);
                }
                break;

            case 6:
                if (selected != null) {
                    NetSender.getInstance().sendTypedRequest((byte) 0, selected.targetId);
                }
                break;

            case -1:
                if (selected != null) {
                    NetSender.getInstance().sendRequest(selected.targetId);
                }
                break;
        }
    }

    public void layoutScroll() {
        // Largest scroll distance: rows times padding, less the visible height, plus a margin on
        // both ends. 10 entries with listHeight 140 give 340 - 140 + 10 = 210.
        int contentHeight = entries.size() * padding - listHeight + (margin << 1);
        scroll = new DragScroller(originX, originY + GameState.titleBarHeight, width, listHeight,
                0, 0, contentHeight, true);
    }

    public final void enterFrom(BaseScreen2 prev) {
        super.enterFrom(prev);
        onBuild();
        refreshSelection();
    }

    public void onBuild() {
    }

    public void paint(Painter painter) {
        if (screen != null) {
            screen.paint(painter);
        }

        // While the message screen is current, only the covered screen is painted.
        if (GameState.currentScreen == GameState.messageScreen) {
            return;
        }

        GameState.resetClip(painter);
        drawBackground(painter);

        painter.setClipRect(originX, originY + GameState.titleBarHeight + margin,
                width, listHeight - margin);
        painter.translate(0, -scroll.offset);

        int x = originX + 30;
        int y = originY + GameState.titleBarHeight + 10;

        if (loading) {
            Dialog.loadingSprite.drawFrame(GameState.tick / 6 % Dialog.loadingSprite.frameCount,
                    originX + width / 2, y + padding, 0, 3, painter);
        } else if (entries.size() != 0) {
            // The highlight shows in key mode, or for a few frames after a tap.
            if (selectedIndex >= 0 &&
                    (GameState.isKeyMode() || repeatTimer > 0)) {
                drawSelection(painter, x, y - 2, width - 40);
            }

            for (int i = 0; i < entries.size(); i++) {
                drawEntry(painter, (Item3) entries.get(i),
                        x, y, i, width - 60);
                y += padding;
            }
        } else {
            FontSet.altCaptionFont.drawString(painter, title, originX + width / 2,
                    originY + height / 2, 2);
        }

        GameState.resetClip(painter);

        if (buttons != null) {
            for (int i = 0; i < buttons.size(); i++) {
                Button button = (Button) buttons.get(i);
                button.renderAt(painter, button.posX, button.posY);
            }
        }

        if (pinnedButton != null) {
            pinnedButton.renderAt(painter, pinnedButton.posX, pinnedButton.posY);
        }
    }

    public void drawBackground(Painter painter) {
        fillPanel(painter, originX, originY, width, height, height);
        painter.setColor(-805042);
        painter.fillRoundRect(originX + 20, originY + GameState.titleBarHeight / 2 - 2,
                width - 40, 16, 4, 4);
        FontSet.smallFont.drawString(painter, header, originX + width / 2,
                originY + GameState.titleBarHeight / 2, 2);
    }

    public void drawSelection(Painter painter, int x, int y, int width) {
        x -= 10;
        painter.setColor(-4147789);
        painter.fillRect(x + margin / 2, y + selectedIndex * padding,
                width - margin / 2, padding);
    }

    public void drawEntry(Painter painter, Item3 entry, int x, int y,
                          int index, int width) {
    }

    /**
     * Runs every frame: the scroller animates, and repeatTimer counts down only while not paused
     * and no popup is open.
     */
    public void onLeave() {
        scroll.animate();

        if (screen != null) {
            screen.onLeave();
        }

        if (!GameState.controller.paused &&
                GameState.popup == null &&
                repeatTimer > 0) {
            repeatTimer--;
        }
    }

    /**
     * Keys 0 and 2 move button focus and keys 1 and 3 move the entry selection. After a row move
     * the list scrolls to centre that row: row 5 with listHeight 140 gives 6*34 - 70 = 134. Key 5
     * presses the focused button.
     */
    public void handleInput() {
        if (buttons != null) {
            int total = buttons.size();

            if (GameState.isKeyMode() &&
                    total > 0) {
                int prevFocus = focusIndex;

                if (GameState.isKeyDown(0)) {
                    focusIndex--;
                    GameState.clearKey(0);
                } else if (GameState.isKeyDown(2)) {
                    focusIndex++;
                    GameState.clearKey(2);
                }

                focusIndex = BaseHandler.clamp(focusIndex, total - 1, false);

                if (prevFocus != focusIndex &&
                        GameState.isKeyMode()) {
                    for (int i = 0; i < total; i++) {
                        Button button = (Button) buttons.get(i);

                        if (i == focusIndex) {
                            button.hovered = true;
                        } else {
                            button.hovered = false;
                        }
                    }
                }
            }
        }

        boolean moved = false;

        if (GameState.isKeyDown(1)) {
            selectedIndex--;
            GameState.clearKey(1);
            moved = true;
        } else if (GameState.isKeyDown(3)) {
            selectedIndex++;
            GameState.clearKey(3);
            moved = true;
        }

        if (moved) {
            selectedIndex = BaseHandler.clamp(selectedIndex, entries.size() - 1, false);
            scroll.setPosition((selectedIndex + 1) * padding - listHeight / 2);
        }

        if (GameState.keyPressed[5]) {
            GameState.releaseKey(5);
            if (buttons != null &&
                    focusIndex < buttons.size()) {
                ((Button) buttons.get(focusIndex)).press();
            }
        }

        relayout();
    }

    /**
     * The scroll position updates before any hit test so row picking uses the current offset;
     * buttons get the click before the list does.
     */
    public void handleClick() {
        scroll.updateY();
        super.handleClick();

        if (buttons != null) {
            for (int i = 0; i < buttons.size(); i++) {
                ((Button) buttons.get(i)).updateClick();
            }
        }

        if (!GameState.clickPending ||
                entries.size() <= 0 ||
                !GameState.isPointerIn(originX, originY + GameState.titleBarHeight, width, listHeight)) {
            return;
        }

        GameState.clickPending = false;
        // The row is (pointerY - rowTop + offset) / padding. With rowTop 60, offset 34 and
        // pointerY 120 that is 94/34 = 2. The 10 pixels above rowTop truncate to row 0.
        int clicked = (GameState.pointerY - (originY + GameState.titleBarHeight + 10) + scroll.offset) / padding;

        if (clicked < 0 ||
                clicked >= entries.size()) {
            return;
        }

        if (doubleClick) {
            // The right-hand column is within 15 pixels of originX + width - 30, and row 0 never
            // counts.
            if (GameState.pointerX <
                    originX + 30 + (width - 60) + 15 &&
                    GameState.pointerX >
                            originX + 30 + (width - 60) - 15 &&
                    clicked > 0) {
                onEntryChosen((Item3) entries.get(clicked));
            } else {
                selectedIndex = clicked;
                onConfirm();
                repeatTimer = 5;
            }
        } else {
            selectedIndex = clicked;
            onConfirm();
            repeatTimer = 5;
        }
    }

    /**
     * Rebuilds the scroller for the current entries. Key mode also fixes the selection: -1 when
     * empty, or back to 0 when past the end.
     */
    public final void refreshSelection() {
        layoutScroll();

        if (!GameState.touchMode) {
            if (entries.size() == 0) {
                selectedIndex = -1;
            }
            if (selectedIndex >= entries.size()) {
                selectedIndex = 0;
            }
        }
    }

    public void onConfirm() {
    }

    public void onClose() {
    }

    public void onEntryChosen(Item3 entry) {
    }

    /**
     * Leaves the clip and the scroll translation set for the caller to draw footer content.
     */
    public final void drawFooter(Painter painter) {
        GameState.resetClip(painter);
        painter.setClipRect(originX, originY + footerY - 1,
                width, listHeight - margin);
        painter.translate(0, -scroll.offset);
    }
}
