/*
 * Shows a modal grid of sprite cells, four per row, with an action button and a close button;
 * setup sizes and places it and must run before paint or update. In mode 0 the action button sends
 * its arg as the selection. In select mode the user picks a cell by keys or pointer, confirms in a
 * second dialog, and the chosen index is sent as an item-use request for the target.
 */
package game11;

import game11.com.silvershield.onepiece.GameMidlet;

public final class ItemSelectDialog extends Dialog {
    private FlyingSprite[] items;
    private int titleHeight;
    /**
     * Entry being acted on; its name appears in the confirm text and its level and type go into
     * the use request.
     */
    private GameItem target;
    private static byte modeNormal;
    private static byte modeSelect;

    public static void cinitclone() {
        modeNormal = 0;
        modeSelect = 1;
    }

    static {
        Static.regClass(55);
        cinitclone();
    }

    public ItemSelectDialog() {
        this.titleHeight = 22;
    }

    /**
     * Width starts at 212, is capped at screen width, and shrinks to fit when there are fewer than
     * 4 items (3 items: 46*3+28 = 166). Height is rows plus one, times 46, plus 5, capped at 200;
     * for 5 items that is (1+2)*46+5 = 143.
     */
    public final void setup(byte mode2, String caption, FlyingSprite[] itemList, byte itemType, String buttonText, GameItem target2) {
        byte b = mode2;
        this.mode = b;
        this.items = itemList;
        this.caption = caption;
        this.target = target2;
        this.cellSize = 46;
        this.titleHeight = 22;
        this.width = 212;
        if (this.width > GameCanvas.screenWidth) {
            this.width = GameCanvas.screenWidth;
        }
        if (itemList.length < 4) {
            this.width = (this.cellSize * itemList.length) + 28;
        }
        this.height = (((itemList.length - 1) / 4) + 2) * this.cellSize + 5;
        if (this.height > 200) {
            this.height = 200;
        }
        this.baseWidth = this.width;
        this.posX = GameCanvas.halfWidth - (this.width / 2);
        this.posY = (GameCanvas.halfHeight - (this.height / 2)) - 5;
        // three or more full rows need a scroller
        if (itemList.length / 4 >= 3) {
            int i = (this.height - this.titleHeight) - (this.titleHeight / 2);
            int needHeight = i - 10;
            // The visible list height is height minus 43. The last argument is the full row height
            // minus that visible height less 5; for 16 items height caps at 200, the visible
            // height is 157 and the value is 4*46-152 = 32.
            this.scroller = new DragScroller(this.posX, this.titleHeight + 10, this.width, needHeight, 0, 0, (((itemList.length - 1) / 4) + 1) * this.cellSize - (needHeight - 5), false);
        }
        // The action button issues command 14 with arg 0; in select mode the close button uses
        // command -1 instead of 10.
        Button btn = new Button(buttonText, 14, 0, this);
        this.widgets.add(btn);
        this.actionButton = new Button(Strings.closeText, 10, this);
        if (mode2 == modeSelect) {
            this.actionButton = new Button(Strings.closeText, -1, this);
        }
        this.widgets.add(this.actionButton);
        // In key mode the original buttons are kept in confirmButton and savedButton before close
        // is bound to soft key 2.
        if (GameState.isKeyMode()) {
            this.confirmButton = btn;
            this.savedButton = this.actionButton;
            this.actionButton = Widget.bindSoftKey(this.actionButton, 2);
        }
        if (GameState.touchMode) {
            // In touch mode the close button moves to the top-right of the title bar.
            this.actionButton.setLayout(this.posX + this.width + -20, this.posY + 19, Anchor.topRight, "");
        }
        Widget.bindSoftKey(btn, 0);
        this.listWidth = this.width;
        // -1 means no cell is chosen, and command 14 refuses that in select mode.
        this.selectedIndex = -1;
    }

    /**
     * In select mode command 14 checks the index and opens a confirm dialog whose button issues
     * command 16. Command 16 sends the target's level and type with selectedIndex cast to a byte,
     * then closes the dialog even without a target. Other commands go to Dialog.
     */
    public final void handleCommand(int cmd, int arg) {
        switch (cmd) {
            case 14:
                if (this.mode == 0) {
                    NetSender.getInstance().sendSelection((byte) arg);
                    break;
                } else if (this.mode == modeSelect) {
                    if (this.selectedIndex < 0 || this.selectedIndex > this.items.length - 1) {
                        GameState.showMessage(Strings.selectItemText);
                        return;
                    } else {
                        String[] args = {this.items[this.selectedIndex].label, this.target.baseName};
                        ObjectList buttons = new ObjectList();
                        buttons.add(new Button(Strings.confirmText, 16, this));
                        GameState.showChoice(GameMidlet.format(Strings.applyConfirmFormat, args), buttons, true);
                        break;
                    }
                } else {
                    return;
                }
            case 16:
                if (this.target != null) {
                    NetSender.getInstance().sendUseItem(this.target.level, this.target.itemType, (byte) this.selectedIndex);
                }
                GameState.closeDialog();
                return;
            default:
                super.handleCommand(cmd, arg);
                return;
        }
    }

    public final void paint(Painter g) {
        drawPanel(g, GameCanvas.halfWidth - (this.listWidth / 2), this.posY, this.listWidth, this.height, 0);
        GameState.resetClip(g);
        int ly = this.posY + this.titleHeight + 10;
        g.setColor(-805042);
        g.fillRoundRect(this.posX + 20, this.posY + 12, this.width - 40, 16, 4, 4);
        Widget.drawTitle(g, this.caption, this.posX + (this.width / 2), this.posY + 15, 2, 6, 5);
        Widget.drawBox(g, this.posX + 10, ly, this.width - 20, (this.height - this.titleHeight) - (this.titleHeight / 2) - 10, (byte) 0, 4);
        // The clip covers only the list box, and the scroller offset shifts the rows up.
        g.setClipRect((GameCanvas.halfWidth - (this.listWidth / 2)) + 0, ly + 2, this.listWidth - 0, ((this.height - this.titleHeight) - (this.titleHeight / 2)) - 14);
        if (this.scroller != null) {
            g.translate(0, -this.scroller.offset);
        }
        // four items per row; only visible rows are drawn when scrolling
        for (int i = 0; i < this.items.length; i++) {
            // Only rows from offset/46 up to, but not including, (offset+23)/46 + 4 are drawn; an
            // offset of 60 draws rows 1 to 4.
            if (this.scroller == null || (i / 4 >= this.scroller.offset / this.cellSize && i / 4 < ((this.scroller.offset + (this.cellSize / 2)) / this.cellSize) + 4)) {
                int x = this.posX + 14 + (this.cellSize / 2) + ((i % 4) * this.cellSize) + 2;
                int y = ly + (this.cellSize / 2) + ((i / 4) * this.cellSize) + 5;
                FlyingSprite gi = this.items[i];
                int b = 1;
                int bcolor = -8628420;
                // A slot of 1, or the chosen cell in select mode, gets border style 2 and the
                // second label colour.
                if (gi.slot == 1 || (this.mode == modeSelect && this.selectedIndex == i)) {
                    b = 2;
                    bcolor = -14689466;
                }
                Widget.drawCell(g, (x - (this.cellSize / 2)) + 0, (y - (this.cellSize / 2)) + 0, this.cellSize - 4, this.cellSize - 4, b);
                // Cells with a negative iconId show only the empty frame; slot 2 draws an icon
                // where other cells show their count.
                if (gi.iconId >= 0) {
                    gi.drawSpriteCentered(g, x + 3, y - 8);
                    if (gi.slot == 2) {
                        Dialog.iconSheet.drawFrame(4, x - 9, y - 8, 0, 3, g);
                    } else {
                        FontSet.numberFont.drawString(g, new StringBuffer().append(gi.tag).toString(), x - 13, y - 12, 2);
                    }
                    g.setColor(bcolor);
                    g.fillRoundRect(((x - (this.cellSize / 2)) + 0) + 2, (y + (this.cellSize / 2)) - 15, (this.cellSize - 4) - 4, 10, 4, 4);
                    FontSet.labelFont.drawString(g, gi.label, x - 2, (y + (this.cellSize / 2)) - 16, 2);
                }
            }
        }
        // The clip and the scroller's translate are reset before the buttons are drawn so they
        // aren't cut or shifted by the list area.
        GameState.resetClip(g);
        for (int i2 = 0; i2 < this.widgets.size(); i2++) {
            Button btn = (Button) this.widgets.get(i2);
            btn.renderAt(g, btn.posX + 0, btn.posY + 0);
        }
    }

    /**
     * The scroller keeps animating while closing; once closing, the frame only finishes the close
     * and skips timers and input.
     */
    public final void update() {
        if (this.scroller != null) {
            this.scroller.animate();
        }
        if (this.closing) {
            finishClose();
            return;
        }
        tickTimers();
        if (GameState.isKeyMode()) {
            handleInput();
        }
        updateSelection();
    }

    /**
     * Keys 1 and 3 scroll by scrollStep. In select mode keys 0 and 2 move the choice within 0 to
     * length-1, and from -1 either key chooses cell 0.
     */
    public final void handleInput() {
        if (this.scroller != null) {
            if (GameState.isKeyDown(1)) {
                GameState.releaseKey(1);
                this.scroller.setPosition(this.scroller.position - GameState.scrollStep);
            } else if (GameState.isKeyDown(3)) {
                GameState.releaseKey(3);
                this.scroller.setPosition(this.scroller.position + GameState.scrollStep);
            }
        }
        if (this.mode == modeSelect) {
            if (GameState.isKeyDown(0)) {
                GameState.releaseKey(0);
                if (this.selectedIndex > 0) {
                    this.selectedIndex--;
                }
                if (this.selectedIndex == -1) {
                    this.selectedIndex = 0;
                }
            } else if (GameState.isKeyDown(2)) {
                GameState.releaseKey(2);
                if (this.selectedIndex < this.items.length - 1) {
                    this.selectedIndex++;
                }
            }
        }
        refreshLayout();
    }

    public final void updateSelection() {
        if (this.scroller != null) {
            this.scroller.updateY();
        }
        if (this.mode == modeSelect) {
            // The hit boxes use the same column and row spacing as paint, moved up by the scroller
            // offset; if several boxes match, the last one wins.
            int ly = this.posY + this.titleHeight + 10 - (this.scroller != null ? this.scroller.offset : 0);
            for (int i = 0; i < this.items.length; i++) {
                if (GameState.isPointerIn(this.posX + 14 + ((i % 4) * this.cellSize) + 2, ly + ((i / 4) * this.cellSize) + 5, this.cellSize, this.cellSize)) {
                    this.selectedIndex = i;
                }
            }
        }
        super.updateSelection();
    }

    /**
     * Resets both mode values to 0.
     */
    public static void clears() {
        modeNormal = 0;
        modeSelect = 0;
    }
}
