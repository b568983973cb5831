/*
 * Runs a combine screen drawn over its parent. setup lays out a result slot on the right and
 * source slots in a left column, with quantity, confirm and close buttons. Quantity opens a
 * numeric ChoiceMenu whose OK (command 2) stores selectedCount, and confirm sends an item request
 * with the first item and that count. Once selectItem puts the result in slot 0 and sets state 1,
 * onLoad plays an effect from each source to the result and then enters state 2 with finish and
 * close buttons. Key and button input are skipped while the animation runs.
 */
package game.ui;

public final class UpgradeSession extends BaseScreen {
    /**
     * Slot 0 is the result slot and slots from 1 up are sources; itemPositions holds one x, y pair
     * per entry.
     */
    private GameItem[] items;
    private int rowHeight;
    private int[][] itemPositions;
    private ChoiceMenu inputMenu;
    private ObjectList buttons;
    /**
     * Effect actors spawned by the animation; updated in onLoad, removed when finished, and drawn
     * last over everything.
     */
    private ObjectList effects = new ObjectList("ScreenJoinItem.vecEff");
    private Button cancelButton;
    private Button secondaryButton;
    private Button primaryButton;
    /**
     * Finish button (command 4); added to buttons only once the animation ends.
     */
    private Button useButton;
    private int panelWidth;
    private int iconSize;
    private int panelHeight;
    private int panelX;
    private int panelY;
    /**
     * Index into buttons of the key-selected button; key 5 fires it.
     */
    private int selectedIndex;
    private String[] lines;
    /**
     * Quantity multiplier shown on item info cards and sent on confirm; reset to 1 by setup and by
     * the animation.
     */
    private short selectedCount = 1;
    public static UpgradeSession instance;
    // 0 = waiting for confirmation, 1 = merge animation running, 2 = finished
    private int state = 0;
    /**
     * animTick counts frames in state 1; animEnd stays 0 until the source effects spawn, then
     * holds the frame at which the result effect fires.
     */
    private int animTick = 0;
    private int animEnd = 0;

    /**
     * An empty sourceItems returns with nothing set up. The command numbers given to the buttons
     * select the cases of handleCommand.
     */
    public final void setup(String message, GameItem[] sourceItems) {
        if(sourceItems.length == 0) {
            return;
        } else {
            this.items = sourceItems;
            this.buttons = new ObjectList();
            this.primaryButton = new Button(Strings.quantityButtonText, 3, this);
            this.buttons.add(this.primaryButton);
            this.secondaryButton = new Button(Strings.confirmText, 1, this);
            this.buttons.add(this.secondaryButton);
            this.cancelButton = new Button(Strings.closeText, 0, this);
            this.buttons.add(this.cancelButton);
            this.useButton = new Button(Strings.finishText, 4, this);

            this.panelWidth = GameView.screenWidth;
            // Width is the screen width clamped to 190..210; icons are 28 wide only at the full
            // 210 and 20 otherwise.
            if(this.panelWidth > 210) {
                this.panelWidth = 210;
            }

            if(this.panelWidth < 190) {
                this.panelWidth = 190;
            }

            this.rowHeight = 40;
            this.iconSize = 28;
            if(this.panelWidth < 210) {
                this.iconSize = 20;
            }

            this.lines = Fonts.mainFont.wrapText(message, this.panelWidth - 20);
            // Height fits the message lines plus one, one 40-pixel row per source beyond the
            // first, a button row and 40 padding; key navigation adds a second button row.
            this.panelHeight = (this.lines.length + 1) * GameState.lineHeight + (sourceItems.length - 1) * this.rowHeight + Button.DEFAULT_HEIGHT + 40;
        if(GameState.isKeyNavigation()) {
            this.panelHeight += Button.DEFAULT_HEIGHT;
        }

        this.panelX = GameView.halfWidth - this.panelWidth / 2;
        this.panelY = GameView.halfHeight - this.panelHeight / 2 - 5;
        int centerX = this.panelX + this.panelWidth / 2;
        int slotsTop = this.panelY + (this.lines.length + 1) * GameState.lineHeight + 15;
            this.itemPositions = IntPairs.createPairs(sourceItems.length, 2);
        // The result slot sits a quarter width right of centre, halfway down the source column:
        // with 3 items it lands at slotsTop + 40, between sources at slotsTop + 20 and slotsTop +
        // 60.
        this.itemPositions[0][0] = centerX + this.panelWidth / 4 - this.iconSize / 2;
        this.itemPositions[0][1] = slotsTop + (sourceItems.length - 1) * this.rowHeight / 2;

        for(int index = 1; index < sourceItems.length; ++index) {
            // Sources stack a quarter width left of centre, one row apart.
            this.itemPositions[index][0] = centerX - this.panelWidth / 4 - this.iconSize / 2;
            this.itemPositions[index][1] = slotsTop + (index - 1) * this.rowHeight + this.rowHeight / 2;
        }

        this.selectedIndex = 0;
        if(!GameState.isKeyNavigation()) {
            // Pointer layout: quantity and confirm side by side at the bottom, and close as an
            // icon at the top right.
            this.primaryButton.setPlacement(this.panelX + this.panelWidth / 2 - Button.DEFAULT_WIDTH / 2 - 10, this.panelY + this.panelHeight - Button.DEFAULT_HEIGHT / 2 - 5, null, this.primaryButton.label);
            this.secondaryButton.setPlacement(this.panelX + this.panelWidth / 2 + Button.DEFAULT_WIDTH / 2 + 10, this.panelY + this.panelHeight - Button.DEFAULT_HEIGHT / 2 - 5, null, this.secondaryButton.label);
            this.cancelButton.setPlacement(this.panelX + this.panelWidth - 10, this.panelY + 20, Counters.closeIcon, "");
        } else {
            // Key layout: the pair moves up one row, close gets a text label below them, and the
            // cancel key maps to close. The quantity button starts hovered to match selectedIndex
            // 0.
            this.primaryButton.setPlacement(this.panelX + this.panelWidth / 2 - Button.DEFAULT_WIDTH / 2 - 10, this.panelY + this.panelHeight - Button.DEFAULT_HEIGHT / 2 - 10 - Button.DEFAULT_HEIGHT, null, this.primaryButton.label);
            this.primaryButton.hovered = true;
            this.secondaryButton.setPlacement(this.panelX + this.panelWidth / 2 + Button.DEFAULT_WIDTH / 2 + 10, this.panelY + this.panelHeight - Button.DEFAULT_HEIGHT / 2 - 10 - Button.DEFAULT_HEIGHT, null, this.secondaryButton.label);
            this.cancelButton.setPlacement(this.panelX + this.panelWidth / 2, this.panelY + this.panelHeight + Button.DEFAULT_HEIGHT / 2 - 10 - Button.DEFAULT_HEIGHT, null, this.cancelButton.label);
            this.primaryButton.hovered = true;
            cancelCommand = this.cancelButton;
        }

            this.state = 0;
            this.selectedCount = 1;
            return;
        }
    }

    /**
     * Stores the result item in slot 0 and sets isSelectable, which keeps drawScreen from drawing
     * it until the animation ends. Source stars are multiplied by the result's stars in mode 0 and
     * by selectedCount otherwise, then cast back to short; e.g. 3 stars with a count of 4 become
     * 12. state becomes 1 even when there are no items.
     */
    public final void selectItem(GameItem item, byte mode) {
        if(this.items != null && this.items.length > 0) {
            this.items[0] = item;
            this.items[0].isSelectable = true;

            for(int index = 1; index < this.items.length; ++index) {
                if(mode == 0) {
                    this.items[index].stars = (short)(this.items[index].stars * this.items[0].stars);
                } else {
                    this.items[index].stars = (short)(this.items[index].stars * this.selectedCount);
                }
            }
        }

        this.state = 1;
    }

    /**
     * Command 0 calls enterWithParent on the parent with the parent's own parent, or shows the
     * main screen when there is no parent; unhandled commands go to BaseScreen.
     */
    public final void handleCommand(int command, int arg) {
        switch(command) {
        case 0:
            if(super.parent != null) {
                super.parent.enterWithParent(((BaseScreen)super.parent).parent);
                return;
            }
            GameState.mainScreen.show();
            return;
        case 1:
            // A count of 0 or less is refused with an alert before anything is sent.
            if(this.selectedCount <= 0) {
                GameState.showAlert(Strings.invalidQuantityText);
                return;
            }

            GameState.clearDialogs();
            GameState.showMessage(Strings.pleaseWaitText, true);
            Network2.getInstance().sendItemRequest((byte)1, (byte)1, this.items[0].itemId, this.items[0].itemType, this.selectedCount);
            return;
        case 2:
            if(this.items[0] == null) {
                return;
            }

            // Parse input
            int value = 0;
            try {
                // The parsed number is cut to short, and anything not positive or not a number
                // becomes 1: 70000 becomes 4464, while 40000 wraps to -25536 and so becomes 1.
                value = Integer.parseInt(this.inputMenu.input.getText());
                value = (short)value;
                if(value <= 0) {
                    value = 1;
                }
            } catch(Exception e) {
                value = 1;
            }

            this.selectedCount = (short)value;
            GameState.clearDialogs();
            return;
        case 3:
            // The OK button carries command 2, so its press lands in the parsing case above, which
            // reads this menu from inputMenu.
            this.inputMenu = GameState.showInputMenu(Strings.quantityPromptText, new Button(Strings.okText, 2, 0, this), true, Strings.combineTitleText);
            GameState.activeMenu = this.inputMenu;
            return;
        case 4:
            GameState.clearDialogs();
            // Finish sends request type 4 with zeroed item fields.
            Network2.getInstance().sendItemRequest((byte)1, (byte)4, (short)0, (byte)0, (short)0);
            return;
        default:
            super.handleCommand(command, arg);
        }
    }

    /**
     * Draws the parent first so the panel overlays it, then the title and message, the arrow
     * between the columns while waiting, each visible slot with its info card, and the buttons.
     * The effects come last, with the clip reset so they can cross the panel edge.
     */
    public final void drawScreen(ScreenCanvas canvas) {
        if(super.parent != null) {
            super.parent.drawScreen(canvas);
        }

        GameState.resetClip(canvas);
        int y = this.panelY;
        drawPanel(canvas, GameView.halfWidth - this.panelWidth / 2, y, this.panelWidth, this.panelHeight, 0);
        Images.drawHeader(canvas, -Images.headerOffsetX + 8, -Images.headerOffsetY + 3);
        canvas.setClip(GameView.halfWidth - this.panelWidth / 2, 0, this.panelWidth, GameView.screenHeight);
        y += 12;
        canvas.setColor(-2573687);
        canvas.fillRoundRect(this.panelX + 10, y, this.panelWidth - 20, 16, 4, 4);
        y += 3;
        Fonts.headerFont.drawString(canvas, Strings.combineTitleText, this.panelX + this.panelWidth / 2, y, 2);
        y += GameState.lineHeight;

        int index;
        for(index = 0; index < this.lines.length; ++index) {
            Fonts.mainFont.drawString(canvas, this.lines[index], GameView.screenWidth / 2, y + 10, 2);
            y += GameState.lineHeight;
        }

        if(this.state == 0) {
            // The arrow image loads on first use, and that frame skips drawing it.
            if(BasePacketHandler.arrowImage == null) {
                BasePacketHandler.arrowImage = Bitmap.load("/interface/muiten.png");
            } else {
                canvas.drawImage(BasePacketHandler.arrowImage, this.panelX + this.panelWidth / 2, this.itemPositions[0][1] + this.iconSize / 2, 3);
            }
        }

        for(index = 0; index < this.itemPositions.length; ++index) {
            BasePacketHandler.drawFrame(canvas, this.itemPositions[index][0], this.itemPositions[index][1], this.iconSize, this.iconSize, (byte)1, 3);
            // Items with isSelectable set are not drawn: sources after their effect spawns, and
            // the result until the animation ends. Info cards show stars times selectedCount.
            if(this.items[index] != null && !this.items[index].isSelectable) {
                this.items[index].drawIcon(canvas, this.itemPositions[index][0] + this.iconSize / 2, this.itemPositions[index][1] + this.iconSize / 2, this.iconSize - 1);
                this.items[index].drawInfoCard(canvas, this.itemPositions[index][0] + this.iconSize / 2, this.itemPositions[index][1] + this.iconSize / 2, this.iconSize, 0, this.items[index].slotGroup, (short)(this.items[index].stars * this.selectedCount));
            }
        }

        Button button;
        if(this.buttons != null) {
            for(index = 0; index < this.buttons.size(); ++index) {
                (button = (Button)this.buttons.get(index)).drawAt(canvas, button.posX, button.posY);
            }
        }

        GameState.resetClip(canvas);

        for(index = 0; index < this.effects.size(); ++index) {
            Actor2 effect = (Actor2)this.effects.get(index);
            // Only effects with a sprite index of 0 or more are drawn.
            if(effect.spriteIndex > -1) {
                effect.draw(canvas);
            }
        }

    }

    /**
     * Per-frame update: the parent first, key and button input only when no menu is open, then the
     * animation step and the effect updates.
     */
    public final void onLoad() {
        if(super.parent != null) {
            super.parent.onLoad();
        }

        if(GameState.activeMenu == null) {
            this.handleKeys();
            this.updateButtons();
        }

        UpgradeSession screen = this;
        if(this.state == 1) {
            screen.animTick++;
            if(screen.animEnd == 0) {
                screen.buttons.clear();
                screen.selectedCount = 1;
                // The first time animTick reaches a multiple of 10 (animTick 10), each source
                // sends effect 78 to the result slot and is hidden. animEnd is then set, to 10 +
                // 11 + 13 = 34 with a 210-wide panel, so this branch runs once.
                if(screen.animTick % 10 == 0) {
                    for(int index = 1; index < screen.itemPositions.length; ++index) {
                        screen.effects.add(GameScreen.createEffect((short)78, 0, screen.itemPositions[index][0] + screen.iconSize / 2, screen.itemPositions[index][1] + screen.iconSize / 2, screen.itemPositions[0][0] + screen.iconSize / 2, screen.itemPositions[0][1] + screen.iconSize / 2));
                        screen.items[index].isSelectable = true;
                    }

                    screen.animEnd = screen.animTick + 11 + screen.panelWidth / 2 / 8;
                }
            } else if(screen.animTick >= screen.animEnd) {
                // At animEnd, effect 53 plays on slot 0 and state becomes 2. The result icon is
                // shown again, and finish and close replace the buttons.
                screen.effects.add(GameScreen.createEffect((short)53, 0, screen.itemPositions[0][0] + screen.iconSize / 2, screen.itemPositions[0][1] + screen.iconSize / 2, screen.itemPositions[0][0] + screen.iconSize / 2, screen.itemPositions[0][1] + screen.iconSize / 2));
                screen.state = 2;
                screen.animTick = 0;
                screen.animEnd = 0;
                screen.selectedCount = 1;
                if(screen.items != null && screen.items.length > 0) {
                    screen.items[0].isSelectable = false;
                }

                screen.buttons.clear();
                screen.buttons.add(screen.useButton);
                screen.buttons.add(screen.cancelButton);
                screen.selectedIndex = 0;
                if(!GameState.isKeyNavigation()) {
                    // Pointer layout puts finish alone at the bottom centre; close keeps the
                    // placement it got in setup.
                    screen.useButton.setPlacement(screen.panelX + screen.panelWidth / 2, screen.panelY + screen.panelHeight - Button.DEFAULT_HEIGHT / 2 - 5, null, screen.useButton.label);
                } else {
                    screen.useButton.setPlacement(screen.panelX + screen.panelWidth / 2 - Button.DEFAULT_WIDTH / 2 - 10, screen.panelY + screen.panelHeight - 10 - Button.DEFAULT_HEIGHT, null, screen.useButton.label);
                    screen.useButton.hovered = true;
                    screen.cancelButton.setPlacement(screen.panelX + screen.panelWidth / 2 + Button.DEFAULT_WIDTH / 2 + 10, screen.panelY + screen.panelHeight - 10 - Button.DEFAULT_HEIGHT, null, screen.cancelButton.label);
                }
            }
        }

        for(int index = 0; index < this.effects.size(); ++index) {
            Actor2 effect = (Actor2)this.effects.get(index);
            effect.update();
            // Stepping index back after a removal keeps the next effect from being skipped.
            if(effect.finished) {
                this.effects.remove(effect);
                --index;
            }
        }

    }

    /**
     * Key 0 selects the previous button and key 2 the next, passed through clampIndex with the
     * last index as bound. A button with an empty label sends the selection back to 0. Hover flags
     * are rewritten only when the selection changed, and key 5 fires the selected button whether
     * or not key navigation is on.
     */
    public final void handleKeys() {
        if(this.state == 1) {
            return;
        }

        if(this.buttons != null) {
            int count = this.buttons.size();
            int previous;
            Button current;
            if(GameState.isKeyNavigation() && count > 0) {
                previous = this.selectedIndex;
                if(GameState.isKeyHeld(0)) {
                    --this.selectedIndex;
                    GameState.releaseKey(0);
                } else if(GameState.isKeyHeld(2)) {
                    ++this.selectedIndex;
                    GameState.releaseKey(2);
                }

                this.selectedIndex = BasePacketHandler.clampIndex(this.selectedIndex, count - 1, false);
                if((current = (Button)this.buttons.get(this.selectedIndex)).label.length() == 0) {
                    this.selectedIndex = 0;
                }

                if(previous != this.selectedIndex && GameState.isKeyNavigation()) {
                    for(int index = 0; index < count; ++index) {
                        Button other = (Button)this.buttons.get(index);
                        if(index == this.selectedIndex) {
                            other.hovered = true;
                        } else {
                            other.hovered = false;
                        }
                    }
                }
            }
        }

        if(GameState.keyPressed[5]) {
            GameState.consumeKey(5);
            if(this.buttons != null && this.selectedIndex < this.buttons.size()) {
                ((Button)this.buttons.get(this.selectedIndex)).fire();
            }
        }

        refreshCommands();
    }

    /**
     * Lets each button process its own input, except during the animation.
     */
    public final void updateButtons() {
        if(this.state == 1) {
            return;
        }

        if(this.buttons != null) {
            for(int index = 0; index < this.buttons.size(); ++index) {
                Button button = (Button)this.buttons.get(index);
                button.updateInput();
            }

        }
    }

    static {
        Static.regClass(39);
        cinitclone();
    }

    public static void cinitclone() {
    }

    /**
     * Drops the shared instance reference.
     */
    public static void clears() {
        instance = null;
    }
}
