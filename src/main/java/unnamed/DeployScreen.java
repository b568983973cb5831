/*
 * Shows a centred panel with a wrapped message and a column of item slots over the previous
 * screen, and runs a three-step flow kept in state. In state 0, the amount, confirm and close
 * buttons feed handleButton. Command 3 opens an amount dialog, whose button returns as command 2
 * to set multiplier, and command 1 sends a request for slot 0's item with that multiplier.
 * placeUnit puts an item in slot 0, scales the other ranks and moves to state 1, where each
 * onEnter call steps an effect animation before switching to state 2 with the extra and close
 * buttons. Key handling and button clicks are skipped while state is 1.
 */
package unnamed;

public final class DeployScreen extends ModeScreen {
    /**
     * Slot 0 is drawn on the right half and is replaced by placeUnit; the other slots are stacked
     * on the left half.
     */
    private Item[] units;
    private int slotSpacing;
    private int[][] slotPositions;
    private Dialog inputDialog;
    private ObjectList buttons;
    /**
     * Animated effects, updated and pruned in onEnter and drawn unclipped at the end of draw.
     */
    private ObjectList effects = new ObjectList("ScreenJoinItem.vecEff");
    private Button cancelButton;
    private Button confirmButton;
    private Button leftButton;
    private Button extraButton;
    private int panelWidth;
    private int slotSize;
    private int panelHeight;
    private int panelX;
    private int panelY;
    /**
     * Index into buttons, moved by keys 0 and 2 in wide layout and activated by key 5.
     */
    private int selectedButton;
    private String[] lines;
    /**
     * Set only to 1 or to a parsed positive amount; draw shows each rank multiplied by it.
     */
    private short multiplier = 1;
    public static DeployScreen instance;
    /**
     * 0 after init, 1 after placeUnit, and 2 once the animation in onEnter ends.
     */
    private int state = 0;
    /**
     * Counts onEnter calls during state 1; pauseUntil stays 0 until the effects are spawned, then
     * holds the timer value at which state 2 begins.
     */
    private int timer = 0;
    private int pauseUntil = 0;


    /**
     * Lays out the panel for the message and items and resets to state 0 with multiplier 1. An
     * empty array returns at once and leaves every field as it was.
     */
    public final void init(String message, Item[] items) {
        if(items.length == 0) return;

        units = items;
        buttons = new ObjectList();

        // Each button's number is the command handed back to handleButton: 3 opens the amount
        // dialog, 1 confirms, 0 closes, and 4 is the extra action listed only in state 2.
        leftButton = new Button(Strings.AMOUNT_BUTTON, 3, this);
        buttons.add(leftButton);
        confirmButton = new Button(Strings.CONFIRM_BUTTON, 1, this);
        buttons.add(confirmButton);
        cancelButton = new Button(Strings.CLOSE_BUTTON, 0, this);
        buttons.add(cancelButton);
        extraButton = new Button(Strings.EXTRA_BUTTON, 4, this);
        panelWidth = GameCanvas.screenWidth;
        // Width is held between 190 and 210, so slots are 28 px only when the full 210 fits and 20
        // px otherwise.
        if(panelWidth > 210) panelWidth = 210;
        if(panelWidth < 190) panelWidth = 190;

        slotSpacing = 40;
        slotSize = 28;
        if(panelWidth < 210) slotSize = 20;

        lines = Fonts.bodyFont.wrap(message, panelWidth - 20);
        // Height covers a title line plus the wrapped lines, the slot column (items.length - 1
        // gaps of 40), one button row and 40 px of padding; wide layout adds a second button row.
        panelHeight = Game.lineHeight * (lines.length + 1) + slotSpacing * (items.length - 1) + Button.defaultHeight + 40;
        if(Game.isWideLayout()) panelHeight += Button.defaultHeight;

        panelX = GameCanvas.halfWidth - panelWidth / 2;
        panelY = GameCanvas.halfHeight - panelHeight / 2 - 5;
        int centerX = panelX + panelWidth / 2;
        int slotTop = panelY + Game.lineHeight * (lines.length + 1) + 15;
        slotPositions = PairGrid.newPairArray(items.length, 2);

        // Slot 0 sits a quarter width right of centre, level with the middle of the left column.
        // With three items it lands at slotTop + 40, while slots 1 and 2 land at slotTop + 20 and
        // slotTop + 60.
        slotPositions[0][0] = centerX + panelWidth / 4 - slotSize / 2;
        slotPositions[0][1] = slotTop + slotSpacing * (items.length - 1) / 2;

        for(int slot = 1; slot < items.length; ++slot) {
            slotPositions[slot][0] = centerX - panelWidth / 4 - slotSize / 2;
            slotPositions[slot][1] = slotTop + slotSpacing * (slot - 1) + slotSpacing / 2;
        }

        selectedButton = 0;
        if(!Game.isWideLayout()) {
            // Narrow layout puts amount and confirm side by side on the bottom edge and close as
            // an icon in the top-right corner.
            leftButton.setBoundsAndText(panelX + panelWidth / 2 - Button.defaultWidth / 2 - 10, panelY + panelHeight - Button.defaultHeight / 2 - 5, null, leftButton.label);
            confirmButton.setBoundsAndText(panelX + panelWidth / 2 + Button.defaultWidth / 2 + 10, panelY + panelHeight - Button.defaultHeight / 2 - 5, null, confirmButton.label);
            cancelButton.setBoundsAndText(panelX + panelWidth - 10, panelY + 20, BaseScreen.closeIcon, "");
        } else {
            // Wide layout lifts the button row by one button height to leave room for close,
            // centred beneath it, and focus starts on close.
            leftButton.setBoundsAndText(panelX + panelWidth / 2 - Button.defaultWidth / 2 - 10, panelY + panelHeight - Button.defaultHeight / 2 - 10 - Button.defaultHeight, null, leftButton.label);
            leftButton.hovered = true;
            confirmButton.setBoundsAndText(panelX + panelWidth / 2 + Button.defaultWidth / 2 + 10, panelY + panelHeight - Button.defaultHeight / 2 - 10 - Button.defaultHeight, null, confirmButton.label);
            cancelButton.setBoundsAndText(panelX + panelWidth / 2, panelY + panelHeight + Button.defaultHeight / 2 - 10 - Button.defaultHeight, null, cancelButton.label);
            leftButton.hovered = true;
            focusWidget = cancelButton;

        }

        this.state = 0;
        this.multiplier = 1;

    }

    /**
     * Stores the item in slot 0 and locks it, which hides it in draw until the animation ends.
     * Each other slot's rank is scaled by the new item's rank when mode is 0, otherwise by
     * multiplier: rank 3 with an item rank of 2 becomes 6 in mode 0. The product is cast to short,
     * so it wraps above 32767. The state moves to 1 even when units is empty.
     */
    public final void placeUnit(Item item, byte mode) {
        if(this.units != null && this.units.length > 0) {
            this.units[0] = item;
            this.units[0].isLocked = true;

            for(int i = 1; i < this.units.length; ++i) {
                if(mode == 0) {
                    this.units[i].rank = (short)(this.units[i].rank * this.units[0].rank);
                } else {
                    this.units[i].rank = (short)(this.units[i].rank * this.multiplier);
                }
            }
        }

        this.state = 1;
    }

    /**
     * Dispatches button commands; any number other than 0 to 4 goes to the superclass.
     */
    public final void handleButton(int command, int arg) {
        int count;
        short amount;

        switch(command) {
        case 0:
            // Close returns to the screen beneath, entering it with its own previous screen; with
            // none, the screen manager steps back.
            if(super.previousScreen != null) {
                super.previousScreen.enterFrom(((ModeScreen)super.previousScreen).previousScreen);
            } else {
                Game.screenManager.back();
            }

            return;
        case 1:
            if(this.multiplier <= 0) {
                Game.showMessage(Strings.INVALID_AMOUNT);
                return;
            }

            Game.closeDialog();
            Game.showMessage(Strings.DONE, true);
            // The request carries slot 0's kind and category and the chosen amount.
            Messenger.getInstance().sendRequest((byte)1, (byte)1, this.units[0].kind, this.units[0].category, this.multiplier);
            return;
        case 2:
            if(this.units[0] == null) {
                return;
            }

            count = 0;

            try {
                // The text is cast to short, so values past 32767 wrap: 40000 becomes -25536 and
                // falls back to 1, as do zero, negatives and non-numeric text.
                amount = (short)Integer.parseInt(this.inputDialog.input.getText());
                if(amount > 0) {
                    this.multiplier = amount;
                } else {
                    this.multiplier = 1;
                }
            } catch (Exception e) {
                this.multiplier = 1;
            }

            Game.closeDialog();
            return;
        case 3:
            // The dialog's button uses command 2, so its press comes back to the parse branch
            // above; inputDialog is kept so that branch can read the typed text.
            this.inputDialog = Game.showDialog(Strings.DIALOG_TITLE, new Button(Strings.DIALOG_BUTTON, 2, 0, this), true, Strings.DIALOG_HEADER);
            Game.activeDialog = this.inputDialog;
            return;
        case 4:
            Game.closeDialog();
            // Unlike confirm, this request carries no item data.
            Messenger.getInstance().sendRequest((byte)1, (byte)4, (short)0, (byte)0, (short)0);
            return;
        default:
            super.handleButton(command, arg);
        }
    }

    /**
     * Draws the previous screen first so the panel appears over it.
     */
    public final void draw(ScreenGraphics graphics) {
        if(super.previousScreen != null) {
            super.previousScreen.draw(graphics);
        }

        Game.resetClip(graphics);
        int y = panelY;
        drawWindow(graphics, GameCanvas.halfWidth - panelWidth / 2, y, panelWidth, panelHeight, 0);
        Cursor.draw(graphics, -Cursor.offsetX + 8, -Cursor.offsetY + 3);
        // The clip spans the full height but only the panel's width, so text and slots cannot
        // spill sideways.
        graphics.setClip(GameCanvas.halfWidth - panelWidth / 2, 0, panelWidth, GameCanvas.screenHeight);
        y += 12;
        graphics.setColor(-2573687);
        graphics.fillRoundRect(panelX + 10, y, panelWidth - 20, 16, 4, 4);
        y += 3;
        Fonts.headerFont.drawText(graphics, Strings.DIALOG_HEADER, panelX + panelWidth / 2, y, 2);
        y += Game.lineHeight;

        int i;
        for(i = 0; i < lines.length; ++i) {
            Fonts.bodyFont.drawText(graphics, lines[i], GameCanvas.screenWidth / 2, y + 10, 2);
            y += Game.lineHeight;
        }

        // The arrow image is loaded on the first state-0 draw and shown from the next one on.
        if(this.state == 0) {
            if(BaseHandler.arrowImage == null) {
                BaseHandler.arrowImage = GameImage.load("/interface/muiten.png");
            } else {
                graphics.drawImage(BaseHandler.arrowImage, panelX + panelWidth / 2, slotPositions[0][1] + slotSize / 2, 3);
            }
        }

        for(i = 0; i < slotPositions.length; ++i) {
            BaseHandler.drawPanel(graphics, slotPositions[i][0], slotPositions[i][1], slotSize, slotSize, (byte)1, 3);
            // Locked units are skipped, so slot 0 stays empty through state 1 and the other slots
            // empty as their effects start; the level shown is rank times multiplier.
            if(units[i] != null && !units[i].isLocked) {
                units[i].drawSlot(graphics, slotPositions[i][0] + slotSize / 2, slotPositions[i][1] + slotSize / 2, slotSize - 1);
                units[i].drawLevel(graphics, slotPositions[i][0] + slotSize / 2, slotPositions[i][1] + slotSize / 2, slotSize, 0, units[i].slotT, (short)(units[i].rank * multiplier));
            }
        }

        if(buttons != null) {
            for(i = 0; i < buttons.size(); ++i) {
                Button button;
                (button = (Button)buttons.get(i)).render(graphics, button.posX, button.posY);
            }
        }

        // Effects are drawn after the clip is reset, so they may cross the panel edges; only those
        // with a layer of 0 or more appear.
        Game.resetClip(graphics);

        for(i = 0; i < effects.size(); ++i) {
            Actor2 effect;
            if((effect = (Actor2)effects.get(i)).layer > -1) {
                effect.draw(graphics);
            }
        }

    }

    /**
     * Advances the screen once per call: updates the previous screen, reads keys and clicks when
     * no dialog is open, steps the state 1 animation and ages the effects.
     */
    public final void onEnter() {
        if(super.previousScreen != null) {
            super.previousScreen.onEnter();
        }

        DeployScreen screen;
        if(Game.activeDialog == null) {
            handleInput();
            refreshButtons();
        }

        // state 1 plays the merge animation, then shows the result buttons
        if((screen = this).state == 1) {
            ++screen.timer;
            int slot;
            if(screen.pauseUntil == 0) {
                screen.buttons.clear();
                screen.multiplier = 1;
                // Effects fire on the first call where the timer is a multiple of 10 (timer 10),
                // because pauseUntil is then non-zero and this branch is not entered again.
                if(screen.timer % 10 == 0) {
                    for(slot = 1; slot < screen.slotPositions.length; ++slot) {
                        screen.effects.add(GameWorldScreen.createTimedEffect((short)78, 0, screen.slotPositions[slot][0] + screen.slotSize / 2, screen.slotPositions[slot][1] + screen.slotSize / 2, screen.slotPositions[0][0] + screen.slotSize / 2, screen.slotPositions[0][1] + screen.slotSize / 2));
                        screen.units[slot].isLocked = true;
                    }

                    // The wait grows with panel width: at 210 px it is 11 + 13 = 24 calls, so
                    // state 2 starts at timer 34.
                    screen.pauseUntil = screen.timer + 11 + screen.panelWidth / 2 / 8;
                }
            } else if(screen.timer >= screen.pauseUntil) {
                // A single effect plays at slot 0, and slot 0 is unlocked so its item becomes
                // visible.
                screen.effects.add(GameWorldScreen.createTimedEffect((short)53, 0, screen.slotPositions[0][0] + screen.slotSize / 2, screen.slotPositions[0][1] + screen.slotSize / 2, screen.slotPositions[0][0] + screen.slotSize / 2, screen.slotPositions[0][1] + screen.slotSize / 2));
                screen.state = 2;
                screen.timer = 0;
                screen.pauseUntil = 0;
                screen.multiplier = 1;
                if(screen.units != null && screen.units.length > 0) {
                    screen.units[0].isLocked = false;
                }

                screen.buttons.clear();
                // State 2 lists only the extra and close buttons; in narrow layout, close keeps
                // its corner icon position from init.
                screen.buttons.add(screen.extraButton);
                screen.buttons.add(screen.cancelButton);
                screen.selectedButton = 0;
                if(!Game.isWideLayout()) {
                    screen.extraButton.setBoundsAndText(screen.panelX + screen.panelWidth / 2, screen.panelY + screen.panelHeight - Button.defaultHeight / 2 - 5, null, screen.extraButton.label);
                } else {
                    screen.extraButton.setBoundsAndText(screen.panelX + screen.panelWidth / 2 - Button.defaultWidth / 2 - 10, screen.panelY + screen.panelHeight - 10 - Button.defaultHeight, null, screen.extraButton.label);
                    screen.extraButton.hovered = true;
                    screen.cancelButton.setBoundsAndText(screen.panelX + screen.panelWidth / 2 + Button.defaultWidth / 2 + 10, screen.panelY + screen.panelHeight - 10 - Button.defaultHeight, null, screen.cancelButton.label);
                }
            }
        }

        for(int i = 0; i < effects.size(); ++i) {
            Actor2 effect;
            (effect = (Actor2)effects.get(i)).update();
            if(effect.finished) {
                // Stepping i back after a removal keeps the next effect from being skipped.
                effects.remove(effect);
                --i;
            }
        }

    }

    /**
     * Skipped during state 1. In wide layout, keys 0 and 2 move the selection through buttons, and
     * key 5 activates the selected button in any layout.
     */
    public final void handleInput() {
        if(this.state != 1) {
            if(this.buttons != null) {
                int count;
                if((count = this.buttons.size()) > 0 && Game.isWideLayout()) {
                    int previous = this.selectedButton;
                    if(Game.isKeyHeld(0)) {
                        --this.selectedButton;
                        Game.clearKey(0);
                    } else if(Game.isKeyHeld(2)) {
                        ++this.selectedButton;
                        Game.clearKey(2);
                    }

                    // The index is passed through BaseHandler.clamp with count - 1 as its bound;
                    // landing on an empty-label button sends the selection back to 0.
                    this.selectedButton = BaseHandler.clamp(this.selectedButton, count - 1, false);
                    Button button;
                    if((button = (Button)this.buttons.get(this.selectedButton)).label.length() == 0) {
                        this.selectedButton = 0;
                    }

                    // Hover flags are rewritten only when the selection changed, so the hover set
                    // up by init stays until the first move.
                    if(previous != this.selectedButton && Game.isWideLayout()) {
                        for(int i = 0; i < count; ++i) {
                            (button = (Button)this.buttons.get(i)).hovered = i == this.selectedButton;
                        }
                    }
                }
            }

            if(Game.keysDown[5]) {
                Game.consumeKey(5);
                if(this.buttons != null && this.selectedButton < this.buttons.size()) {
                    ((Button)this.buttons.get(this.selectedButton)).activate();
                }
            }

            updateFocus();
        }
    }

    /**
     * Lets each button process clicks, except in state 1 while the button list is being replaced.
     */
    public final void refreshButtons() {
        if(this.state != 1) {
            if(this.buttons != null) {
                for(int i = 0; i < this.buttons.size(); ++i) {
                    Button button;
                    (button = (Button)this.buttons.get(i)).updateClick();
                }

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
