/*
 * Shows a scrollable grid of numbered cells, one per entry of a state array, coloured by that
 * state, and sends the chosen index to the server. open must run first, since it sets the array,
 * mode, layout, scroller and buttons that the other methods use. Mode 0 sends a page request; mode
 * 1 sends a detail request for the chosen index. Keys and touch both move selected, and confirming
 * through either path runs command 0, which sends the request and closes the dialog.
 */
package game3;

public final class PageMenu extends Screen {
    /** per-page state; selects the colour of the page number */
    private byte[] pageStates;
    /**
     * Number of grid columns: 5, or fewer when there are fewer entries.
     */
    private int columns = 0;
    private int rowHeight;
    private int cellSize;
    private int titleWidth;
    private ButtonWidget confirmButton;
    /** 0 = pages, 1 = items */
    private byte mode = 0;
    /** frames until hiding hover state, touch interaction */
    private int hideCountdown = 0;

    /**
     * pc must hold at least one entry, since columns becomes its length when it is below 5 and is
     * later used as a divisor.
     */
    public final void open(byte[] pc, byte pgmode) {
        pageStates = pc;
        mode = pgmode;
        title = Strings.titlePages;
        if (pgmode == 1) {
            title = Strings.titleItems;
        }
        font = Fonts.defaultFont;
        computeLayout();
        textPadding = 5;
        cellSpacing = 30;
        rowHeight = 30;
        cellSize = 24;
        titleWidth = 120;
        columns = 5;
        if (columns > pageStates.length) {
            columns = pageStates.length;
        }
        // Built from whatever computeLayout left in left, top, width and height; it is replaced
        // below only when the grid needs scrolling.
        scroller = new DragScroller(left, top, width, height, 0, 0, 0, true);
        // Each column is 30 pixels wide, so 5 columns give 150; 3 entries give 90, raised to the
        // 120 minimum.
        width = columns * cellSpacing;
        if (width < 120) {
            width = 120;
        }
        // Keeps the title pill 20 pixels narrower than the panel, e.g. 100 for a 120-wide panel.
        if (titleWidth > width - 20) {
            titleWidth = width - 20;
        }
        contentWidth = width;
        left = GameView.halfWidth - width / 2;
        // Row count rounds up: 12 entries in 5 columns give 11 / 5 + 1 = 3 rows, 90 pixels.
        height = ((pageStates.length - 1) / columns + 1) * rowHeight;
        confirmButton = new ButtonWidget(Strings.confirm, 0, this);
        cancelButton = new ButtonWidget(Strings.cancel, 1, this);
        // Taller grids are cut to 140 pixels and scroll over the rest: 30 entries make 6 rows, 180
        // pixels, for a scroll range of 40.
        if (height > 140) {
            int fullHeight = height;
            height = 140;
            top = GameView.halfHeight - height / 2 - 5;
            scroller = new DragScroller(left, top, width, 140, 0, 0, fullHeight - 140, true);
        } else {
            top = GameView.halfHeight - height / 2 - 5;
        }
        if (!Game.touchMode) {
            defaultButton = cancelButton;
            focusButton = confirmButton;
        } else {
            // In touch mode the first cell starts selected only when Game.hasEntries is true.
            if (Game.hasEntries()) {
                selected = 0;
            } else {
                selected = -1;
            }
            cancelButton.setPositionAndText(left + contentWidth / 2 + titleWidth / 2,
                    top - 20 + 8, BasePanel.font, "");
        }
        focusedButton = cancelButton;
        pressedButton = confirmButton;
        Game.inputConsumed = false;
    }

    /** handles page/item select and cancel; in mode 1, sends pageDetail action packets */
    @Override
    public final void onCommand(int cmd, int arg) {
        switch (cmd) {
            case 1: // cancel
                Game.closeDialog();
                break;

            case 0: // confirm page/item
                // An out-of-range selection sends nothing, but the dialog still closes.
                if (selected >= 0 && selected < pageStates.length) {
                    // mode 0 requests a page, mode 1 an item
                    if (mode == 0) {
                        // The (byte) cast keeps only the low 8 bits of the index.
                        Network.getInstance().sendPage((byte) 0, (byte) selected);
                    } else if (mode == 1) {
                        byte slot = -1;
                        // Slot stays -1 unless Game.focusedIndex is Game.topScreen; then it is
                        // taken from that screen's BasePanel at childIndex.
                        if (Game.focusedIndex == Game.topScreen) {
                            slot = ((BasePanel) Game.topScreen.children.get(Game.topScreen.childIndex)).slot;
                        }
                        Network.getInstance().sendPageDetail((byte) 1, slot, (short) selected,
                                (byte) 0, (short) 1);
                    }
                }
                Game.closeDialog();
                break;
        }
        super.onCommand(cmd, arg);
    }

    /** draws the title bar, grid of slots, page numbers with status color */
    @Override
    public final void render(Graphics2 g) {
        Game.drawHud(g);
        int gridTop = top + 4;
        int gridLeft = left + 4;
        drawPanel(g, left - 5, top - 32, contentWidth + 10, height + 44, 0);
        g.setColor(-805042);
        g.fillRoundRect(left + contentWidth / 2 - titleWidth / 2, top - 20, titleWidth, 16, 4, 4);
        Widget.drawText(g, title, left + contentWidth / 2, top - 18, 2, 6, 5);
        g.setClip(GameView.halfWidth - contentWidth / 2, top, contentWidth, height);
        // Shifts the drawing up by the scroll offset, so rows move under the clip.
        g.translate(0, -scroller.position);
        for (int index = 0; index < pageStates.length; index++) {
            // Cell position comes from the index: index 7 with 5 columns is column 2, row 1, at
            // gridLeft + 60, gridTop + 30.
            Widget.drawSlot(g, gridLeft + index % columns * cellSpacing,
                    gridTop + index / columns * rowHeight, cellSize, cellSize,
                    selected == index ? 1 : 0);
            // States 1, 2 and 3 map to colours 3, 6 and 2; any other state uses colour 1.
            int color = 1;
            if (pageStates[index] == 1) {
                color = 3;
            } else if (pageStates[index] == 2) {
                color = 6;
            } else if (pageStates[index] == 3) {
                color = 2;
            }
            // Labels are 1-based.
            Widget.drawText(g, "" + (index + 1),
                    gridLeft + index % columns * cellSpacing + cellSize / 2,
                    gridTop + index / columns * rowHeight + Game.lineHeight / 2, 2, color, 7);
        }
        Game.drawHud(g);
        drawChildren(g);
        if (Game.touchMode) {
            cancelButton.draw(g, cancelButton.x, cancelButton.y);
        }
    }

    /** updates scroll, processes keys, touch input, and auto-dismisses highlight after hide countdown */
    @Override
    public final void update() {
        // Scrolling steps before input is read, and the highlight countdown runs last.
        scroller.stepScroll();
        handleKeys();
        handleTouch();
        if (hideCountdown > 0) {
            hideCountdown--;
            // In touch mode the highlight clears when the countdown reaches zero.
            if (Game.touchMode && hideCountdown == 0) {
                selected = -1;
            }
        }
    }

    /** key handling: grid navigation, confirm (dispatches confirm button) */
    @Override
    public final void handleKeys() {
        boolean moved = false;
        // Keys 2 and 0 step one cell; keys 3 and 1 step a whole row of columns cells.
        if (Game.isPressed(2)) {
            selected = selected + 1;
            Game.consume(2);
            moved = true;
        } else if (Game.isPressed(0)) {
            selected = selected - 1;
            Game.consume(0);
            moved = true;
        } else if (Game.isPressed(3)) {
            selected += columns;
            Game.consume(3);
            moved = true;
        } else if (Game.isPressed(1)) {
            selected -= columns;
            Game.consume(1);
            moved = true;
        } else if (Game.keyStates[5]) {
            confirmButton.activate();
            Game.release(5);
        }
        if (moved) {
            // Bounds the moved index against the last entry, pageStates.length - 1.
            selected = Widget.clampIndex(selected, pageStates.length - 1, true);
            // Scroll offset divides by columns, so it matches the drawn row.
            scroller.setOffset(selected / columns * rowHeight - height / 2);
        }
        super.handleKeys();
    }

    /** touch handling: slot hover/hit test via scroller-adjusted coords, tap-to-confirm */
    @Override
    public final void handleTouch() {
        cancelButton.updateHover();
        int index;
        // The index is the column from x plus the row from scroll-adjusted y times columns: an x
        // offset of 65 and an adjusted y of 40 give 2 + 1 * 5 = 7.
        if (Game.touchDown && Game.isTouchingIn(left, top, width, height)
                && (index = (Game.touchX - left) / cellSpacing
                        + (Game.touchY - top + scroller.position) / rowHeight
                                * columns) >= 0
                && index < pageStates.length) {
            selected = index;
            // Holding a touch keeps the highlight alive for 10 more update calls.
            hideCountdown = 10;
        }
        // Releasing the touch clears the highlight at once.
        if (Game.touchReleased) {
            hideCountdown = 0;
            selected = -1;
        }
        // A tap on a valid cell confirms it; a tap anywhere in the grid clears Game.inputConsumed.
        if (Game.wasTappedIn(left, top, width, height)) {
            int tapped;
            if ((tapped = (Game.touchX - left) / cellSpacing
                    + (Game.touchY - top + scroller.position) / rowHeight * columns) >= 0
                    && tapped < pageStates.length) {
                confirmButton.activate();
            }
            Game.inputConsumed = false;
        }
        scroller.updateDragX();
        super.handleTouch();
    }
}
