/*
 * Shows a centred grid of floating items, four per row, with a title strip, a primary button and a
 * close button. init sizes the panel from the item count and adds a scroller once there are twelve
 * or more items. Each frame update applies scroll momentum, reads keys on touch devices and maps
 * taps to a cell, and paint draws only the rows in view. In the view mode the primary button sends
 * an action. In the trade mode it asks to confirm offering the selected item to the target, and
 * command 16 sends the offer.
 */
package game7;

import game7.com.silvershield.onepiece.GameMidlet;

public final class ItemPickerPanel extends Options {

    /**
     * The grid's items, the top spacing that places the inner panel, and the item an offer is made
     * to.
     */
    private FloatingItem[] items;
    private int margin = 22;
    private Item target;

    /**
     * Set to 0 and 1 by cinitclone; clears sets both to 0.
     */
    private static byte MODE_VIEW, MODE_TRADE;

    /**
     * Width is 212, cut to the screen width, and below four items it shrinks to count × 46 + 28 (3
     * items give 166). Height is (rows + 1) × 46 + 5, capped at 200. For example, 5 items give 3 ×
     * 46 + 5 = 143, and 13 items would give 235, which is capped to 200.
     */
    public final void init(byte mode, String title, FloatingItem[] items, byte param, String label,
            Item target) {
        this.mode = mode;
        this.items = items;
        this.title = title;
        this.target = target;
        this.itemSize = 46;
        this.margin = 22;
        width = 212;
        if (width > GameCanvas.screenWidth) {
            width = GameCanvas.screenWidth;
        }
        if (items.length < 4) {
            width = (items.length * itemSize) + 28;
        }
        height = (((items.length - 1) / 4 + 2) * itemSize) + 5;
        if (height > 200) {
            height = 200;
        }
        contentWidth = width;
        originX = GameCanvas.halfWidth - width / 2;
        originY = GameCanvas.halfHeight - height / 2 - 5;
        // three or more rows of four items need a scroller
        if (items.length / 4 >= 3) {
            // scrollH is height − 43. With 13 items, height 200 gives 157, and the scroll range is
            // 4 × 46 − 152 = 32 pixels.
            int scrollH = (height - margin - margin / 2) - 10;
            scroller = new ScrollController(originX, margin + 10, width, scrollH, 0, 0,
                    (((items.length - 1) / 4 + 1) * itemSize) - (scrollH - 5), false);
        }
        MenuButton primary = new MenuButton(label, 14, 0, this);
        Engine.add(primary);
        confirmButton = new MenuButton(Strings.labelOk, 10, this);
        // In trade mode the confirm button uses command -1 instead of 10.
        if (mode == MODE_TRADE) {
            confirmButton = new MenuButton(Strings.labelOk, -1, this);
        }
        Engine.add(confirmButton);
        // On touch devices the two buttons are kept as primary and secondary, and confirmButton
        // becomes whatever Draw.arrange returns.
        if (GameState.isTouchDevice()) {
            primaryButton = primary;
            secondaryButton = confirmButton;
            confirmButton = Draw.arrange(confirmButton, 2);
        }
        if (GameState.touchEnabled) {
            confirmButton.setIcon(originX + width - 20, originY + 19, iconSet.closeIcon, "");
        }
        Draw.arrange(primary, 0);
        initialWidth = width;
        // -1 means no cell is selected. A trade request in that state shows emptyMessage instead
        // of a dialog.
        selectedIndex = -1;
    }

    public final void onCommand(int btn, int slot) {
        switch (btn) {
            case 14:
                if (mode == MODE_VIEW) {
                    Net.instance().sendAction((byte) slot);
                } else if (mode == MODE_TRADE) {
                    // The index is checked against the item range before it is used to name the
                    // item in the prompt.
                    if (selectedIndex >= 0 && selectedIndex <= items.length - 1) {
                        String[] args = {items[selectedIndex].label, target.baseName};
                        ObjectList btns = new ObjectList();
                        btns.add(new MenuButton(Strings.labelConfirm, 16, this));
                        GameState.showDialog(GameMidlet.format(Strings.confirmPrompt, args), btns, true);
                    } else {
                        GameState.showMessage(Strings.emptyMessage);
                    }
                }
                break;
            case 16:
                if (target != null) {
                    // Without a target no offer is sent, but the dialog is still closed.
                    Net.instance().sendTradeOffer(target.typeId, target.kind, (byte) selectedIndex);
                }
                GameState.closeDialog();
                break;
            default:
                super.onCommand(btn, slot);
                break;
        }
    }

    public final void paint(Painter g) {
        // The frame is centred using the width fixed at init, and drawing is clipped to the inner
        // panel so scrolled rows are cut at its edges.
        drawFrame(g, GameCanvas.halfWidth - initialWidth / 2, originY, initialWidth, height, 0);
        GameState.drawPanelBackground(g);
        int innerTop = originY + margin + 10;
        g.setColor(-805042);
        g.fillRoundRect(originX + 20, originY + 12, width - 40, 16, 4, 4);
        Draw.drawTitle(g, title, originX + width / 2, originY + 15, 2, 6, 5);
        int innerH = height - margin - margin / 2 - 10;
        Draw.drawPanel(g, originX + 10, innerTop, width - 20, innerH, (byte) 0, 4);
        g.setClip(GameCanvas.halfWidth - initialWidth / 2, innerTop + 2, initialWidth,
                innerH - 4);
        if (scroller != null)
            g.translate(0, -scroller.offset);
        for (int i = 0; i < items.length; i++) {
            // With a scroller, only rows from offset/46 up to but not including (offset + 23)/46 +
            // 4 are drawn. At offset 50 that is rows 1 to 4.
            if (scroller == null
                    || (i / 4 >= scroller.offset / itemSize
                            && i / 4 < (scroller.offset + itemSize / 2) / itemSize + 4)) {
                int col = i % 4;
                int scrollOffset = 2;
                int cx = originX + 14 + (itemSize / 2) + col * itemSize + scrollOffset;
                int cy = innerTop + (itemSize / 2) + i / 4 * itemSize + 5;
                FloatingItem item = items[i];
                int borderColor = 1;
                int fillColor = -8628420;
                // Kind 1 cells, and the selected cell in trade mode, get border style 2 and the
                // second label fill.
                if (item.kind == 1 || (mode == MODE_TRADE && selectedIndex == i)) {
                    borderColor = 2;
                    fillColor = -14689466;
                }
                Draw.drawBox(g, cx - itemSize / 2, cy - itemSize / 2, itemSize - 4, itemSize - 4,
                        borderColor);
                // Cells with a negative iconIndex show only the empty box. Kind 2 draws a sprite
                // frame where other kinds print their slot number.
                if (item.iconIndex >= 0) {
                    item.drawAt(g, cx + 3, cy - 8);
                    if (item.kind == 2) {
                        spriteSheet.drawFrame(4, cx - 9, cy - 8, 0, 3, g);
                    } else {
                        Fonts.font.drawText(g, "" + item.slot, cx - 13, cy - 12, 2);
                    }
                    g.setColor(fillColor);
                    g.fillRoundRect(cx - itemSize / 2 + 2, cy + itemSize / 2 - 15, itemSize - 8,
                            10, 4, 4);
                    Fonts.labelFont.drawText(g, item.label, cx - 2, cy + itemSize / 2 - 16, 2);
                }
            }
        }
        GameState.drawPanelBackground(g);
        for (int i = 0; i < Engine.count(); i++) {
            MenuButton button = (MenuButton) Engine.get(i);
            button.drawAt(g, button.posX, button.posY);
        }
    }

    public final void update() {
        if (scroller != null) {
            scroller.applyMomentum();
        }
        // A closing panel is dismissed before any input is read for that frame.
        if (closing) {
            dismiss();
            return;
        }
        updateState();
        if (GameState.isTouchDevice()) {
            handleInput();
        }
        updateSelection();
    }

    public final void handleInput() {
        if (scroller != null) {
            // Keys 1 and 3 scroll by keyStep from the target offset, not the current one, so
            // repeated presses add up during momentum.
            if (GameState.isKeyDown(1)) {
                GameState.consumeKey(1);
                scroller.setOffset(scroller.targetOffset - GameState.keyStep);
            } else if (GameState.isKeyDown(3)) {
                GameState.consumeKey(3);
                scroller.setOffset(scroller.targetOffset + GameState.keyStep);
            }
        }
        if (mode == MODE_TRADE) {
            // Key 0 never goes below 0, and key 2 never past the last index. From -1, either key
            // selects cell 0.
            if (GameState.isKeyDown(0)) {
                GameState.consumeKey(0);
                if (selectedIndex > 0) {
                    selectedIndex--;
                }
                if (selectedIndex == -1)
                    selectedIndex = 0;
            } else if (GameState.isKeyDown(2)) {
                GameState.consumeKey(2);
                if (selectedIndex < items.length - 1) {
                    selectedIndex++;
                }
            }
        }
        layoutButtons();
    }

    public final void updateSelection() {
        if (scroller != null) {
            scroller.updateVertical();
        }
        if (mode == MODE_TRADE) {
            int innerTop = originY + margin + 10;
            for (int i = 0; i < items.length; i++) {
                int scrollOffset = 2;
                // Hit boxes omit the half-cell centring used in paint and are shifted by
                // scroller.offset, so taps are tested against scrolled rows. Later matches win,
                // so the highest matching index is kept.
                if (GameState.isPointInside(originX + 14 + i % 4 * itemSize + scrollOffset,
                        innerTop + i / 4 * itemSize + 5 - (scroller != null ? scroller.offset : 0),
                        itemSize, itemSize)) {
                    selectedIndex = i;
                }
            }
        }
        // Taps are resolved before the base class updates its own selection.
        super.updateSelection();
    }

    /**
     * Leaves MODE_TRADE equal to MODE_VIEW until cinitclone runs again.
     */
    public static void clears() {
        MODE_VIEW = 0;
        MODE_TRADE = 0;
    }

    static {
        // Registers class id 55 and then sets the mode constants.
        Static.regClass(55);
        cinitclone();
    }
    public static void cinitclone() {
        MODE_VIEW = 0;
        MODE_TRADE = 1;
    }
}
