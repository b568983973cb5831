package game4;

import game4.com.silvershield.onepiece.GameMidlet;

/**
 * Dialog showing a grid of items. In select mode the player picks one entry
 * and confirms it before it is applied to the target item.
 */
public final class ItemPickDialog extends Dialog2 {
    /** Items shown in the grid. */
    private Projectile[] items;

    /** Height of the title header. */
    private int headerHeight = 22;

    /** Item the chosen entry is applied to; may be null. */
    private Item target;


    /** Mode where the accept button sends the slot choice directly. */
    private static byte modeDefault;

    /** Mode where user must pick an item (select) before confirming use. */
    private static byte modeSelect;


    /**
     * Resets the mode values; the static block runs this once at load and clearStatics zeroes
     * them, so call it again before the dialog is used after a clear.
     */
    public static void initStatics() {
        modeDefault = 0;
        modeSelect = 1;
    }

    static {
        Static.regClass(55);
        initStatics();
    }

    /**
     * Configure and open the item picker dialog.
     *
     * @param kind one of {@code modeDefault} or {@code modeSelect} chooses interaction
     * @param label main panel label
     * @param choices items to display in grid
     * @param defaultIndex unused
     * @param acceptLabel text for the main action button
     * @param chosen item the selected entry is applied to
     */
    public final void init(byte kind, String label, Projectile[] choices, byte defaultIndex, String acceptLabel, Item chosen) {
        mode = kind;
        items = choices;
        title = label;
        target = chosen;

        cellSize = 46;
        headerHeight = 22;
        width = 212;
        // Clamp to the screen first; the narrow-row case below may then set a smaller width
        // regardless of this clamp.
        if (width > GameCanvas.scaledWidth) {
            width = GameCanvas.scaledWidth;
        }
        // Fewer than four items use one short row: 3 items at 46 px give 3*46+28 = 166 px wide.
        if (choices.length < 4) {
            width = (choices.length * cellSize) + 28;
        }
        // One header row plus one row per four items: 5 items give ((4/4)+2)*46+5 = 143 px; 9 or
        // more items reach the 200 px cap.
        height = ((((choices.length - 1) / 4) + 2) * cellSize) + 5;
        if (height > 200) {
            height = 200;
        }
        boxWidth = width;
        posX = GameCanvas.halfWidth - width / 2;
        posY = (GameCanvas.halfHeight - height / 2) - 5;
        // A scroller is built only from 12 items up (three full rows); with fewer, scroller stays
        // null and every row is drawn.
        if (choices.length / 4 >= 3) {
            int viewHeight = height - headerHeight - headerHeight / 2 - 10;
            // Maximum offset is the full grid height minus the visible area; 12 items with height
            // 200 give viewHeight 157 and a range of 3*46-152 = -14.
            scroller =
                        new ScrollDragger(
                        posX,
                        headerHeight + 10,
                        width,
                        viewHeight,
                        0,
                        0,
                        (((choices.length - 1) / 4 + 1) * cellSize) - (viewHeight - 5),
                        false);
        }
        Button extra = new Button(acceptLabel, 14, 0, this);
        widgets.add(extra);
        closeButton = new Button(Strings.closeLabel, 10, this);
        // In select mode the close button is rebuilt with command -1, replacing the one built just
        // above.
        if (kind == modeSelect) {
            closeButton = new Button(Strings.closeLabel, -1, this);
        }
        widgets.add(closeButton);
        // Keep the undecorated buttons before decorating the close button so the overlay path can
        // still reach them.
        if (GameState.isOverlayActive()) {
            originalAction = extra;
            originalClose = closeButton;
            closeButton = Widget.decorate(closeButton, 2);
        }
        if (GameState.touchMode) {
            closeButton.place(posX + width - 20, posY + 19, ActorBase.iconId, "");
        }
        Widget.decorate(extra, 0);
        // paintItems centres the background on savedWidth, not on posX.
        savedWidth = width;
        // Starts with nothing chosen; a confirm in select mode then prompts for a choice until an
        // index is picked.
        selectedIndex = -1;
    }

    /**
     * Handles commands triggered by UI interactions.
     *
     * @param command command identifier
     * @param value optional parameter for command handling
     */
    public final void handleCommand(int command, int value) {
        switch (command) {
            case 14: {
                // Default mode sends the command value as the slot and skips the confirm step.
                if (mode == modeDefault) {
                    Network.get().sendSlotChoice((byte)value);
                    return;
                } else if (mode != modeSelect) {
                    return;
                }

                // Guards against no selection (-1) and an index past the end before items is
                // indexed.
                if (selectedIndex < 0 || selectedIndex > items.length - 1) {
                    GameState.showMessage(Strings.selectItemPrompt);
                    return;
                }

                // target may be null here; its name is then left empty, and command 16 checks it too.
                String[] args = new String[] { items[selectedIndex].name, target != null ? target.name : "" };
                ObjectList buttons = new ObjectList();
                buttons.add(new Button(Strings.confirmLabel, 16, this));
                // The confirm button raises command 16, which sends the choice and closes the
                // dialog.
                GameState.openMenu(GameMidlet.formatText(Strings.useItemFormat, args), buttons, true);
                return;
            }

            case 16: {
                if (target != null) {
                    // Sends selectedIndex narrowed to a byte, so only indexes up to 127 reach the
                    // network unchanged.
                    Network.get().sendItemChoice(target.itemId, target.type, (byte)selectedIndex);
                }

                GameState.closeDialog();
                return;
            }
        }

        super.handleCommand(command, value);
    }

    /**
     * Paints UI overlays and sub-components of the dialog.
     *
     * @param graphics graphics context
     */
    public final void paintItems(ScreenGraphics graphics) {
        // The background sits centred on the screen using savedWidth, while the grid uses posX and
        // width.
        drawBackground(graphics, GameCanvas.halfWidth - savedWidth / 2, posY, savedWidth, height, 0);
        GameState.drawOverlay(graphics);
        int gridTop = posY + headerHeight + 10;
        graphics.setColor(-805042);
        graphics.fillRoundRect(posX + 20, posY + 12, width - 40, 16, 4, 4);
        Widget.drawText(graphics, title, posX + width / 2, posY + 15, 2, 6, 5);
        Widget.drawPanel(graphics, posX + 10, gridTop, width - 20, height - headerHeight - headerHeight / 2 - 10, (byte)0, 4);
        // Clip to the grid panel so rows that scroll past are cut off at its edges.
        graphics.setClipRect(GameCanvas.halfWidth - savedWidth / 2, gridTop + 2, savedWidth, height - headerHeight - headerHeight / 2 - 14);
        if (scroller != null) {
            // Shift the drawing up by the scroll offset; the row test below uses the same offset
            // to pick rows.
            graphics.translate(0, -scroller.offset);
        }

        int i = 0;
        while (i < items.length) {
            // only draw rows inside the visible scroll window
            if (scroller == null || i / 4 >= scroller.offset / cellSize && i / 4 < (scroller.offset + cellSize / 2) / cellSize + 4) {
                int cellX = posX + 14 + cellSize / 2 + i % 4 * cellSize + 2;
                int cellY = gridTop + cellSize / 2 + i / 4 * cellSize + 5;
                Projectile item = items[i];
                int frameStyle = 1;
                int labelColor = -8628420;
                // Entries with kind 1 and the current pick in select mode both get the highlighted
                // frame and label colour.
                if (item.kind == 1 || mode == modeSelect && selectedIndex == i) {
                    frameStyle = 2;
                    labelColor = -14689466;
                }

                Widget.drawFrame(graphics, cellX - cellSize / 2, cellY - cellSize / 2, cellSize - 4, cellSize - 4, frameStyle);
                // Entries with a negative iconId get only the frame, with no icon, value or name.
                if (item.iconId >= 0) {
                    item.renderAt(graphics, cellX + 3, cellY - 8);
                    if (item.kind == 2) {
                        iconSheet.drawSprite(4, cellX - 9, cellY - 8, 0, 3, graphics);
                    }
                    else {
                        StringBuffer valueText = new StringBuffer(String.valueOf(item.value));
                        Fonts.number.drawText(graphics, valueText.toString(), cellX - 13, cellY - 12, 2);
                    }

                    graphics.setColor(labelColor);
                    graphics.fillRoundRect(cellX - cellSize / 2 + 2, cellY + cellSize / 2 - 15, cellSize - 8, 10, 4, 4);
                    Fonts.label.drawText(graphics, item.name, cellX - 2, cellY + cellSize / 2 - 16, 2);
                }
            }

            ++i;
        }

        // Drawn again after the grid: it also resets the scroll translation and the grid clip
        // before the buttons are drawn.
        GameState.drawOverlay(graphics);
        for (int w = 0; w < widgets.size(); ++w) {
            Button widget;
            (widget = (Button)widgets.get(w)).draw(graphics, widget.posX, widget.posY);
        }
    }

    /**
     * Main per-frame update; animates scroller and delegates input to
     * {@code handleInput} and {@code handlePointer}.
     */
    public final void tick() {
        if (scroller != null) {
            scroller.animateScroll();
        }

        // While closing, only the scroller animates; input is not handled.
        if (closing) {
            finishClose();
            return;
        }

        updateState();
        // Key input is read only while the overlay is active; pointer input is always read.
        if (GameState.isOverlayActive()) {
            handleInput();
        }

        handlePointer();
    }

    /**
     * Keyboard input handler for ItemPickDialog.
     */
    public final void handleInput() {
        if (scroller != null) {
            if (GameState.isKeyPressed(1)) {
                GameState.consumeKey(1);
                scroller.setTargetOffset(scroller.targetOffset - GameState.keyStep);
            }
            else if (GameState.isKeyPressed(3)) {
                GameState.consumeKey(3);
                scroller.setTargetOffset(scroller.targetOffset + GameState.keyStep);
            }
        }

        if (mode == modeSelect) {
            if (GameState.isKeyPressed(0)) {
                GameState.consumeKey(0);
                // Left stops at 0; from -1 (nothing chosen) it selects the first item.
                if (selectedIndex > 0) {
                    --selectedIndex;
                }

                if (selectedIndex == -1) {
                    selectedIndex = 0;
                }
            }
            else if (GameState.isKeyPressed(2)) {
                GameState.consumeKey(2);
                // Right stops at the last index; from -1 it moves to 0.
                if (selectedIndex < items.length - 1) {
                    ++selectedIndex;
                }
            }
        }

        handleTouch();
    }

    /**
     * Handle pointer taps inside the grid selecting an item index.
     */
    public final void handlePointer() {
        if (scroller != null) {
            scroller.updateDrag();
        }

        if (mode == modeSelect) {
            int gridTop = posY + headerHeight + 10;
            int scrollY = scroller != null ? scroller.offset : 0;
            int i = 0;
            while (i < items.length) {
                // The hit box uses the cell's top-left corner with the same 14+2 and 5 px offsets
                // as painting, shifted by the same scroll offset.
                if (GameState.isTapped(posX + 14 + i % 4 * cellSize + 2, gridTop + i / 4 * cellSize + 5 - scrollY, cellSize, cellSize)) {
                    selectedIndex = i;
                }

                ++i;
            }
        }

        super.handlePointer();
    }

    /**
     * Sets both modes to 0, so modeDefault and modeSelect are equal until initStatics runs again.
     */
    public static void clearStatics() {
        modeDefault = 0;
        modeSelect = 0;
    }
}
