/*
 * Shows a grid of cells, four per row, each drawing one Projectile's icon, level and label under a
 * title bar, with a back button. In select mode the player picks a cell by keys or pointer, and
 * confirming sends that index with the target ShopItem's id and type through Network2. In mode 0
 * the main button sends a choice value instead. init must run first, because it sets the layout
 * fields that paint, handleInput and updateSelection read.
 */
package game.ui;

import c.com.silvershield.onepiece.GameMidlet;

public final class ItemGridMenu extends Alerts {

    private Projectile[] items;
    private ShopItem target;
    private int headerHeight;
    /**
     * cinitclone sets selectMode to 1 and viewMode to 0; clears sets both to 0, so until
     * cinitclone runs again, mode 0 also matches selectMode.
     */
    private static byte selectMode;
    private static byte viewMode;

    public ItemGridMenu() {
        headerHeight = 22;
    }

    /**
     * Lays out 46-pixel cells, four per row. The width is 212 clamped to the screen, or n*46+28
     * for fewer than four items (3 items give 166). The height is ((n-1)/4+2)*46+5 capped at 200
     * (5 items give 143), and the panel is centred 5 pixels above the middle.
     */
    public final void init(byte gridMode, String gridTitle, Projectile[] itemList, byte gridFlags, String evoData, ShopItem menuItem) {
        mode = gridMode;
        items = itemList;
        title = gridTitle;
        target = menuItem;
        cellSize = 46;
        headerHeight = 22;
        panelWidth = 212;
        if (panelWidth > GameView.screenWidth) {
            panelWidth = GameView.screenWidth;
        }
        if (itemList.length < 4) {
            panelWidth = itemList.length * 46 + 28;
        }
        panelHeight = ((itemList.length - 1) / 4 + 2) * 46 + 5;
        if (panelHeight > 200) {
            panelHeight = 200;
        }
        shownWidth = panelWidth;
        originX = GameView.halfWidth - panelWidth / 2;
        originY = GameView.halfHeight - panelHeight / 2 - 5;
        // A scroller exists only from 12 items on, and its range is the grid height less the
        // visible area. For 16 items the area is 200-22-11-10 = 157, so the range is 4*46 - 152 =
        // 32.
        if (itemList.length / 4 >= 3) {
            int scrollAreaHeight = panelHeight - headerHeight - headerHeight / 2 - 10;
            scroller = new ScrollController(originX, headerHeight + 10, panelWidth, scrollAreaHeight, 0, 0, ((itemList.length - 1) / 4 + 1) * cellSize - (scrollAreaHeight - 5), false);
        }
        // evoButton is command 14 with key 0; the back button is command 10, or -1 in select mode.
        Button evoButton = new Button(evoData, 14, 0, this);
        ComponentList.add(evoButton);
        actionButton = new Button(Strings.backLabel, 10, this);
        if (mode == selectMode) {
            actionButton = new Button(Strings.backLabel, -1, this);
        }
        ComponentList.add(actionButton);
        // With touch input, evoButton and the back button are stored as defaultButton and
        // defaultWidget, and actionButton is replaced by the result of wrapButton.
        if (GameState.isTouchInput()) {
            defaultButton = evoButton;
            defaultWidget = actionButton;
            actionButton = BasePacketHandler.wrapButton(actionButton, 2);
        }
        if (GameState.touchMode) {
            actionButton.setIconAt(originX + panelWidth - 20, originY + 19, Counters.closeIcon, "");
        }
        BasePacketHandler.setFocus(evoButton, 0);
        defaultWidth = panelWidth;
        selected = -1;
    }

    /**
     * Command 14 in mode 0 sends inputValue as the choice. In select mode it fills the item label
     * and target name into the transfer prompt, or reports no selection while selected is -1 or
     * out of range. The confirm button (16) sends the selected index for the target and closes the
     * dialog.
     */
    public final void handleCommand(int inputKey, int inputValue) {
        switch (inputKey) {
            case 14:
                if (mode == 0) {
                    Network2.getInstance().sendChoice((byte) inputValue);
                    return;
                }
                if (mode == selectMode) {
                    if (selected >= 0 && selected <= items.length - 1) {
                        String itemLabel = items[selected].label;
                        String destination = target.name;
                        String[] statValues = {itemLabel, destination};
                        ObjectList focusedPanel = new ObjectList();
                        focusedPanel.add(new Button(Strings.confirmLabel, 16, this));
                        GameState.showDialog(GameMidlet.formatMessage(Strings.transferPrompt, statValues), focusedPanel, true);
                        return;
                    }
                    GameState.showMessage(Strings.noSelectionMessage);
                    return;
                }
                return;
            case 16:
                if (target != null) {
                    Network2.getInstance().sendSlotSelection(target.itemId, target.itemType, (byte) selected);
                }
                GameState.closeDialog();
                return;
            default:
                super.handleCommand(inputKey, inputValue);
                return;
        }
    }

    @Override
    public final void paint(ScreenCanvas canvas) {
        drawPanel(canvas, GameView.halfWidth - defaultWidth / 2, originY, defaultWidth, panelHeight, 0);
        GameState.drawDialog(canvas);
        // Grid content starts below the header; the translate shifts it up by the scroll position,
        // and the clip keeps cells inside the box.
        int gridY = originY + headerHeight + 10;
        canvas.setColor(-805042);
        canvas.fillRoundRect(originX + 20, originY + 12, panelWidth - 40, 16, 4, 4);
        BasePacketHandler.drawText(canvas, title, originX + panelWidth / 2, originY + 15, 2, 6, 5);
        BasePacketHandler.drawBox(canvas, originX + 10, gridY, panelWidth - 20, panelHeight - headerHeight - headerHeight / 2 - 10, (byte) 0, 4);
        canvas.setClipRect(GameView.halfWidth - defaultWidth / 2, gridY + 2, defaultWidth, panelHeight - headerHeight - headerHeight / 2 - 14);
        if (scroller != null) {
            canvas.translate(0, -scroller.position);
        }
        int i = 0;
        // Visible rows run from position/46 up to, but not including, (position+23)/46+4; at
        // position 50 that is rows 1 to 4.
        while (i < items.length) {
            // only rows inside the visible scroll window are drawn
            if (scroller == null || (i / 4 >= scroller.position / cellSize && i / 4 < (scroller.position + cellSize / 2) / cellSize + 4)) {
                // Cell centres are at column i%4 and row i/4, 46 pixels apart.
                int cellX = originX + 14 + cellSize / 2 + i % 4 * cellSize + 2;
                int cellY = gridY + cellSize / 2 + i / 4 * cellSize + 5;
                Projectile item = items[i];
                int border_animFrame = 1;
                int textColor = -8628420;
                // Cells with slot 1, or the selected cell in select mode, get border frame 2 and
                // the second label colour. A cell with a negative iconIndex shows only its border.
                if (item.slot == 1 || (mode == selectMode && selected == i)) {
                    border_animFrame = 2;
                    textColor = -14689466;
                }
                BasePacketHandler.drawCell(canvas, cellX - cellSize / 2, cellY - cellSize / 2, cellSize - 4, cellSize - 4, border_animFrame);
                if (item.iconIndex >= 0) {
                    item.drawAt(canvas, cellX + 3, cellY - 8);
                    // Slot 2 shows a status icon where the level number would go.
                    if (item.slot == 2) {
                        statusIcons.drawFrame(4, cellX - 9, cellY - 8, 0, 3, canvas);
                    } else {
                        Fonts.smallFont.drawText(canvas, new StringBuffer(String.valueOf(item.level)).toString(), cellX - 13, cellY - 12, 2);
                    }
                    canvas.setColor(textColor);
                    canvas.fillRoundRect(cellX - cellSize / 2 + 2, cellY + cellSize / 2 - 15, cellSize - 8, 10, 4, 4);
                    Fonts.labelFont.drawText(canvas, item.label, cellX - 2, cellY + cellSize / 2 - 16, 2);
                }
            }
            i++;
        }
        GameState.drawDialog(canvas);
        for (int i2 = 0; i2 < ComponentList.size(); i2++) {
            Button widget = (Button) ComponentList.get(i2);
            widget.drawAt(canvas, widget.posX, widget.posY);
        }
    }

    @Override
    public final void update() {
        if (scroller != null) {
            scroller.applyMomentum();
        }
        // While closing, timers and input are skipped for the frame, though momentum has already
        // been applied.
        if (closing) {
            closeView();
            return;
        }
        updateTimers();
        if (GameState.isTouchInput()) {
            handleInput();
        }
        updateSelection();
    }

    /**
     * Keys 1 and 3 scroll by stepSize. In select mode key 0 steps back and key 2 steps forward,
     * bounded to 0 and n-1, and either key moves an unset selection of -1 to 0.
     */
    @Override
    public final void handleInput() {
        if (scroller != null) {
            if (GameState.isKeyPressed(1)) {
                GameState.consumeKey(1);
                scroller.setOffset(scroller.offset - GameState.stepSize);
            } else if (GameState.isKeyPressed(3)) {
                GameState.consumeKey(3);
                scroller.setOffset(scroller.offset + GameState.stepSize);
            }
        }
        if (mode == selectMode) {
            if (GameState.isKeyPressed(0)) {
                GameState.consumeKey(0);
                if (selected > 0) {
                    selected--;
                }
                if (selected == -1) {
                    selected = 0;
                }
            } else if (GameState.isKeyPressed(2)) {
                GameState.consumeKey(2);
                if (selected < items.length - 1) {
                    selected++;
                }
            }
        }
        refreshLayout();
    }

    /**
     * Pointer boxes share the drawn cells' top-left corners, shifted by the scroll position, but
     * span 46 pixels instead of 42. When several boxes match, the highest index wins.
     */
    @Override
    public final void updateSelection() {
        if (scroller != null) {
            scroller.updateDragY();
        }
        if (mode == selectMode) {
            int gridY = originY + headerHeight + 10;
            if (scroller != null) {
                gridY -= scroller.position;
            }
            for (int i = 0; i < items.length; i++) {
                int cellX = originX + 14 + i % 4 * cellSize + 2;
                if (GameState.isPointerIn(cellX, gridY + i / 4 * cellSize + 5, cellSize, cellSize)) {
                    selected = i;
                }
            }
        }
        super.updateSelection();
    }

    public static void clears() {
        viewMode = 0;
        selectMode = 0;
    }

    static {
        // Registers with id 55 and sets the mode values when the class loads.
        Static.regClass(55);
        cinitclone();
    }

    public static void cinitclone() {
        viewMode = 0;
        selectMode = 1;
    }
}
