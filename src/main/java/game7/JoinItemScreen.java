/*
 * Screen for combining items: items[0] is the result slot drawn on the right, the rest are inputs
 * stacked on the left. open lays out the panel with Options, Join and Cancel; Options opens an
 * amount Dialog whose confirmation stores calcAmount, and Join sends it with items[0]'s typeId and
 * kind. chooseItem then fills the result slot and sets phase 1, during which onTick fires bullet
 * effects from each input to the result before phase 2 shows the result with Retry and Cancel. Own
 * input pauses while a dialog is active or the animation runs.
 */
package game7;

public final class JoinItemScreen extends GameScreen {
    /**
     * Index 0 is the result slot; drawScreen walks itemPositions and indexes this array with the
     * same index.
     */
    private Item[] items;
    private int itemSpacing;
    /**
     * Top-left x and y of each slot, aligned with items.
     */
    private int[][] itemPositions;
    private Dialog optionDialog;
    /**
     * Buttons currently drawn and clickable; replaced with Retry and Cancel when the animation
     * ends.
     */
    private ObjectList widgets;
    /**
     * Running bullet effects, ticked in onTick and drawn in drawScreen until finished.
     */
    private ObjectList effects = new ObjectList("ScreenJoinItem.vecEff");
    private MenuButton cancelButton;
    private MenuButton rightButton;
    private MenuButton leftButton;
    private MenuButton retryButton;
    private int panelWidth;
    private int itemSize;
    private int panelHeight;
    private int panelX;
    private int panelY;
    /**
     * Keyboard selection into widgets.
     */
    private int selectedIndex;
    private String[] textLines;
    /**
     * Join multiplier, 1 by default; drawScreen shows each stack multiplied by it.
     */
    private short calcAmount;
    public static JoinItemScreen instance;
    private int phase = 0;   // trạng thái pha hiệu ứng gộp đồ: 0=chờ, 1=bắn animation, 2=hoàn thành
    /**
     * Ticks counted during phase 1.
     */
    private int tickCount;
    /**
     * Tick at which phase 1 ends; zero until the effects are launched.
     */
    private int timeoutTick;

    static {
        Static.regClass(39);
        cinitclone();
    }

    public JoinItemScreen() {
        this.tickCount = 0;
        this.timeoutTick = 0;
        this.calcAmount = 1;
    }

    /**
     * Does nothing for an empty array. Retry is built here but only added to widgets when the
     * animation ends.
     */
    public final void open(final String message, final Item[] itemArray) {
        if (itemArray.length == 0) {
            return;
        }
        this.items = itemArray;
        this.widgets = new ObjectList();
        this.leftButton = new MenuButton(Strings.OPTIONS, 3, this);
        this.widgets.add(this.leftButton);
        this.rightButton = new MenuButton(Strings.JOIN, 1, this);
        this.widgets.add(this.rightButton);
        this.cancelButton = new MenuButton(Strings.CANCEL, 0, this);
        this.widgets.add(this.cancelButton);
        this.retryButton = new MenuButton(Strings.RETRY, 4, this);
        // Panel width follows the screen clamped to 190..210; slots shrink to 20 pixels unless the
        // full 210 is used.
        this.panelWidth = GameCanvas.screenWidth;
        if (this.panelWidth > 210) {
            this.panelWidth = 210;
        }
        if (this.panelWidth < 190) {
            this.panelWidth = 190;
        }
        this.itemSpacing = 40;
        this.itemSize = 28;
        if (this.panelWidth < 210) {
            this.itemSize = 20;
        }
        this.textLines = Fonts.body.wrap(message, this.panelWidth - 20);
        // Height covers the message lines plus one, one spacing per input after the first, a
        // button row and margins, plus another button row when GameState.isTouchMode() holds.
        this.panelHeight = (this.textLines.length + 1) * GameState.lineHeight + (itemArray.length - 1) * this.itemSpacing + MenuButton.defaultHeight + 40;
        if (GameState.isTouchMode()) {
            this.panelHeight += MenuButton.defaultHeight;
        }
        this.panelX = GameCanvas.halfWidth - this.panelWidth / 2;
        this.panelY = GameCanvas.halfHeight - this.panelHeight / 2 - 5;
        final int n = this.panelX + this.panelWidth / 2;
        final int n2 = this.panelY + (this.textLines.length + 1) * GameState.lineHeight + 15;
        this.itemPositions = GridUtil.newGrid(itemArray.length, 2);
        // Result slot sits a quarter width right of centre, vertically centred on the input
        // column: with three items and spacing 40 the inputs sit at n2+20 and n2+60 and the result
        // at n2+40.
        this.itemPositions[0][0] = n + this.panelWidth / 4 - this.itemSize / 2;
        this.itemPositions[0][1] = n2 + (itemArray.length - 1) * this.itemSpacing / 2;
        for (int i = 1; i < itemArray.length; ++i) {
            this.itemPositions[i][0] = n - this.panelWidth / 4 - this.itemSize / 2;
            this.itemPositions[i][1] = n2 + (i - 1) * this.itemSpacing + this.itemSpacing / 2;
        }
        this.selectedIndex = 0;
        // Without touch mode Options and Join flank the centre at the bottom and Cancel is a close
        // icon at the top right; with it they move up one row and Cancel gets a labelled button
        // below them that holds the initial focus.
        if (!GameState.isTouchMode()) {
            this.leftButton.place(this.panelX + this.panelWidth / 2 - MenuButton.defaultWidth / 2 - 10, this.panelY + this.panelHeight - MenuButton.defaultHeight / 2 - 5, null, this.leftButton.text);
            this.rightButton.place(this.panelX + this.panelWidth / 2 + MenuButton.defaultWidth / 2 + 10, this.panelY + this.panelHeight - MenuButton.defaultHeight / 2 - 5, null, this.rightButton.text);
            this.cancelButton.place(this.panelX + this.panelWidth - 10, this.panelY + 20, BaseScreen.closeIcon, "");
        }
        else {
            this.leftButton.place(this.panelX + this.panelWidth / 2 - MenuButton.defaultWidth / 2 - 10, this.panelY + this.panelHeight - MenuButton.defaultHeight / 2 - 10 - MenuButton.defaultHeight, null, this.leftButton.text);
            this.leftButton.hovered = true;
            this.rightButton.place(this.panelX + this.panelWidth / 2 + MenuButton.defaultWidth / 2 + 10, this.panelY + this.panelHeight - MenuButton.defaultHeight / 2 - 10 - MenuButton.defaultHeight, null, this.rightButton.text);
            this.cancelButton.place(this.panelX + this.panelWidth / 2, this.panelY + this.panelHeight + MenuButton.defaultHeight / 2 - 10 - MenuButton.defaultHeight, null, this.cancelButton.text);
            this.leftButton.hovered = true;
            activeButton = this.cancelButton;
        }
        this.phase = 0;
        // Each open starts in phase 0 with an amount of 1.
        this.calcAmount = 1;
    }

    /**
     * Places item as the result, hidden until the animation ends, and scales every input stack: by
     * the result's stack when b is 0, so 3 times an input of 2 gives 6, otherwise by calcAmount.
     * phase becomes 1 even when items is empty.
     */
    public final void chooseItem(final Item item, final byte b) {
        if (this.items != null && this.items.length > 0) {
            this.items[0] = item;
            final int n = 0;
            this.items[n].hidden = true;
            for (int i = 1; i < this.items.length; ++i) {
                if (b == 0) {
                    final Item[] items = this.items;
                    final int n2 = i;
                    items[n2].stack *= (short) this.items[0].stack;
                }
                else {
                    final Item[] items2 = this.items;
                    final int n3 = i;
                    items2[n3].stack *= this.calcAmount;
                }
            }
        }
        this.phase = 1;
    }

    @Override
    public final void onAction(final int n, final int n2) {
        switch (n) {
            case 0: {
                // Cancel returns to the parent screen, passing the parent's own parent, or opens
                // the main screen when there is no parent.
                if (this.parent != null) {
                    this.parent.enter(((GameScreen)this.parent).parent);
                    break;
                }
                GameState.mainScreen.open();
                break;
            }
            case 1: {
                // Join is refused for a non-positive amount; otherwise state is reset, a waiting
                // message shown and the request sent with the result item's typeId and kind.
                if (this.calcAmount <= 0) {
                    GameState.showMessage(Strings.INVALID_AMOUNT);
                    break;
                }
                GameState.resetState();
                GameState.showMessage(Strings.JOINING, true);
                Net.getInstance().sendAction((byte)1, (byte)1, this.items[0].typeId, this.items[0].kind, this.calcAmount);
                break;
            }
            case 2: {
                final int n3 = 0;
                if (this.items[n3] == null) {
                    return;
                }
                short calcAmount;
                try {
                    // Amount confirmation parses the dialog text and narrows it to short;
                    // unparsable or non-positive values become 1, and 40000 wraps to -25536 and so
                    // also becomes 1.
                    calcAmount = (short)Integer.parseInt(this.optionDialog.inputField.getText());
                    if (calcAmount <= 0) {
                        calcAmount = 1;
                    }
                }
                catch (Exception ex) {
                    calcAmount = 1;
                }
                this.calcAmount = calcAmount;
                GameState.resetState();
                break;
            }
            case 3: {
                // Options opens the amount dialog whose Confirm button fires action 2 back here;
                // setting activeDialog pauses this screen's input in onTick.
                this.optionDialog = GameState.showDialog(Strings.ENTER_AMOUNT, new MenuButton(Strings.CONFIRM, 2, 0, this), true, Strings.AMOUNT_PROMPT);
                GameState.activeDialog = this.optionDialog;
                break;
            }
            case 4: {
                GameState.resetState();
                // Retry sends a fixed request with no item or amount.
                Net.getInstance().sendAction((byte)1, (byte)4, (short)0, (byte)0, (short)0);
                break;
            }
            default: {
                super.onAction(n, n2);
                break;
            }
        }
    }

    @Override
    public final void drawScreen(final Painter painter) {
        // Parent is drawn first so this panel overlays it.
        if (this.parent != null) {
            this.parent.drawScreen(painter);
        }
        GameState.drawHud(painter);
        final int panelY = this.panelY;
        drawPanel(painter, GameCanvas.halfWidth - this.panelWidth / 2, panelY, this.panelWidth, this.panelHeight, 0);
        Cursor.draw(painter, 8 - Cursor.hotX, 3 - Cursor.hotY);
        // Everything after this is clipped to the panel's column.
        painter.setClip(GameCanvas.halfWidth - this.panelWidth / 2, 0, this.panelWidth, GameCanvas.screenHeight);
        final int n = panelY + 12;
        painter.setColor(-2573687);
        painter.fillRoundRect(this.panelX + 10, n, this.panelWidth - 20, 16, 4, 4);
        Fonts.title.draw(painter, Strings.AMOUNT_PROMPT, this.panelX + this.panelWidth / 2, n + 3, 2);
        int n2 = n + 3 + GameState.lineHeight;
        for (int i = 0; i < this.textLines.length; ++i) {
            Fonts.body.draw(painter, this.textLines[i], GameCanvas.screenWidth / 2, n2 + 10, 2);
            n2 += GameState.lineHeight;
        }
        // In phase 0 an arrow between the columns points at the result; the image is loaded on the
        // first frame and drawn from the next.
        if (this.phase == 0) {
            if (Draw.arrowImage == null) {
                Draw.arrowImage = ImageLoader.load("/interface/muiten.png");
            }
            else {
                painter.drawImage(Draw.arrowImage, this.panelX + this.panelWidth / 2, this.itemPositions[0][1] + this.itemSize / 2, 3);
            }
        }
        for (int j = 0; j < this.itemPositions.length; ++j) {
            Draw.drawFrame(painter, this.itemPositions[j][0], this.itemPositions[j][1], this.itemSize, this.itemSize, (byte)1, 3);
            if (this.items[j] != null && !this.items[j].hidden) {
                this.items[j].drawIcon(painter, this.itemPositions[j][0] + this.itemSize / 2, this.itemPositions[j][1] + this.itemSize / 2, this.itemSize - 1);
                // The shown count is stack times calcAmount, so a chosen amount is previewed
                // before joining.
                this.items[j].drawItem(painter, this.itemPositions[j][0] + this.itemSize / 2, this.itemPositions[j][1] + this.itemSize / 2, this.itemSize, 0, this.items[j].slot, (short)(this.items[j].stack * this.calcAmount));
            }
        }
        if (this.widgets != null) {
            for (int k = 0; k < this.widgets.size(); ++k) {
                final MenuButton menuButton = (MenuButton)this.widgets.get(k);
                menuButton.drawAt(painter, menuButton.posX, menuButton.posY);
            }
        }
        GameState.drawHud(painter);
        // Effects with a negative drawOrder are ticked but not drawn.
        for (int l = 0; l < this.effects.size(); ++l) {
            final Actor2 actor2 = (Actor2)this.effects.get(l);
            if (actor2.drawOrder > -1) {
                actor2.draw(painter);
            }
        }
    }

    @Override
    public final void onTick() {
        // The parent keeps ticking underneath.
        if (this.parent != null) {
            this.parent.onTick();
        }
        // Own input is skipped while the amount dialog is open.
        if (GameState.activeDialog == null) {
            this.handleInput();
            this.refreshItems();
        }
        if (this.phase == 1) {
            ++this.tickCount;
            if (this.timeoutTick == 0) {
                // calcAmount drops back to 1 so drawScreen shows the stacks chooseItem set without
                // multiplying them again.
                this.widgets.clear();
                this.calcAmount = 1;
                // Effects launch on the first tick divisible by 10, hiding the inputs, and the end
                // tick is set a fixed delay later: a 210-wide panel gives 11 + 13 = 24 ticks.
                if (this.tickCount % 10 == 0) {
                    for (int i = 1; i < this.itemPositions.length; ++i) {
                        this.effects.add(GameScreen2.createBullet((short)78, 0, this.itemPositions[i][0] + this.itemSize / 2, this.itemPositions[i][1] + this.itemSize / 2, this.itemPositions[0][0] + this.itemSize / 2, this.itemPositions[0][1] + this.itemSize / 2));
                        this.items[i].hidden = true;
                    }
                    this.timeoutTick = this.tickCount + 11 + this.panelWidth / 2 / 8;
                }
            }
            else if (this.tickCount >= this.timeoutTick) {
                // At the end tick one effect plays on the result slot, the result becomes visible
                // and phase 2 swaps the buttons for Retry and Cancel.
                this.effects.add(GameScreen2.createBullet((short)53, 0, this.itemPositions[0][0] + this.itemSize / 2, this.itemPositions[0][1] + this.itemSize / 2, this.itemPositions[0][0] + this.itemSize / 2, this.itemPositions[0][1] + this.itemSize / 2));
                this.phase = 2;
                this.tickCount = 0;
                this.timeoutTick = 0;
                this.calcAmount = 1;
                if (this.items != null && this.items.length > 0) {
                    this.items[0].hidden = false;
                }
                this.widgets.clear();
                this.widgets.add(this.retryButton);
                this.widgets.add(this.cancelButton);
                this.selectedIndex = 0;
                if (!GameState.isTouchMode()) {
                    this.retryButton.place(this.panelX + this.panelWidth / 2, this.panelY + this.panelHeight - MenuButton.defaultHeight / 2 - 5, null, this.retryButton.text);
                }
                else {
                    this.retryButton.place(this.panelX + this.panelWidth / 2 - MenuButton.defaultWidth / 2 - 10, this.panelY + this.panelHeight - 10 - MenuButton.defaultHeight, null, this.retryButton.text);
                    this.retryButton.hovered = true;
                    this.cancelButton.place(this.panelX + this.panelWidth / 2 + MenuButton.defaultWidth / 2 + 10, this.panelY + this.panelHeight - 10 - MenuButton.defaultHeight, null, this.cancelButton.text);
                }
            }
        }
        // j steps back after a removal so the effect shifted into this index is not skipped.
        for (int j = 0; j < this.effects.size(); ++j) {
            final Actor2 actor2 = (Actor2)this.effects.get(j);
            actor2.tick();
            if (actor2.finished) {
                this.effects.remove(actor2);
                --j;
            }
        }
    }

    public final void handleInput() {
        // Ignored during the animation.
        if (this.phase == 1) {
            return;
        }
        if (this.widgets != null) {
            final int size = this.widgets.size();
            // When GameState.isTouchMode() holds, keys 0 and 2 move the selection, clampIndex
            // keeps it within the widgets, and a button with empty text sends it back to 0.
            if (GameState.isTouchMode() && size > 0) {
                final int selectedIndex = this.selectedIndex;
                if (GameState.isKeyPressed(0)) {
                    --this.selectedIndex;
                    GameState.consumeKey(0);
                }
                else if (GameState.isKeyPressed(2)) {
                    ++this.selectedIndex;
                    GameState.consumeKey(2);
                }
                this.selectedIndex = Draw.clampIndex(this.selectedIndex, size - 1, false);
                if (((MenuButton)this.widgets.get(this.selectedIndex)).text.length() == 0) {
                    this.selectedIndex = 0;
                }
                // Hover flags change only when the selection moved, so the flags set in open stay
                // until then.
                if (selectedIndex != this.selectedIndex && GameState.isTouchMode()) {
                    for (int i = 0; i < size; ++i) {
                        final MenuButton menuButton = (MenuButton)this.widgets.get(i);
                        if (i == this.selectedIndex) {
                            menuButton.hovered = true;
                        }
                        else {
                            menuButton.hovered = false;
                        }
                    }
                }
            }
        }
        // Key 5 fires the selected button when the index is in range.
        if (GameState.keys[5]) {
            GameState.clearKey(5);
            if (this.widgets != null && this.selectedIndex < this.widgets.size()) {
                ((MenuButton)this.widgets.get(this.selectedIndex)).fire();
            }
        }
        this.refreshLayout();
    }

    /**
     * Lets each shown button check for a click, except during the animation.
     */
    public final void refreshItems() {
        if (this.phase == 1) {
            return;
        }
        if (this.widgets != null) {
            for (int i = 0; i < this.widgets.size(); ++i) {
                ((MenuButton)this.widgets.get(i)).checkClick();
            }
            return;
        }
    }

    public static void cinitclone() {}

    /**
     * Drops the shared instance reference.
     */
    public static void clears() {
        JoinItemScreen.instance = null;
    }
}
