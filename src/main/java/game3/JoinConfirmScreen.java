/*
 * Lets the user choose an amount for a set of items, confirm a request, and then watch an animated
 * result. open lays out a panel with a wrapped message, slot 0 in the right half and the other
 * slots in a column on the left, plus amount, confirm and close buttons. Presses arrive in
 * onButtonPressed: the amount comes back from an InputDialog, and confirm calls
 * Network.sendItemRequest. assignLeader fills slot 0, rescales the other levels and enters state
 * 1. In state 1, update sends effects from each slot toward slot 0 and later switches to retry and
 * close buttons. draw and update also run the parent screen underneath.
 */
package game3;

public final class JoinConfirmScreen extends BaseScreen {

    /**
     * Amount typed into the option dialog, at least 1 once parsed. It is sent with the request and
     * used to preview levels.
     */
    private short multiplier;

    /**
     * Slot 0 is the target that the other slots' effects fly to. A locked entry is not drawn.
     */
    private Item[] party;
    /**
     * For each slot, [i][0] holds the top-left x and [i][1] the top-left y.
     */
    private int[][] slotPositions;

    // Layout metrics for the selection panel.
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int slotSpacing;
    private int slotSize;

    private InputDialog optionDialog;
    /**
     * Buttons currently drawn, hovered and key-navigated. open fills it with yes, no and close;
     * state 2 swaps in retry and close.
     */
    private ObjectList buttons;
    private ButtonWidget yesButton;
    private ButtonWidget noButton;

    private ObjectList effects;

    private String[] messageLines;
    /**
     * 0 while awaiting input, 1 while animating with input ignored, 2 while showing the retry and
     * close buttons.
     */
    private int state;
    private int stateTicks;
    /**
     * Tick at which the final effect plays. 0 means the fly-in effects have not started yet.
     */
    private int countdownEnd;

    public static JoinConfirmScreen instance;

    private ButtonWidget closeButton;
    private ButtonWidget retryButton;
    private int focusIndex;

    public JoinConfirmScreen() {
        this.effects = new ObjectList("ScreenJoinItem.vecEff");
        this.multiplier = 1;
        this.state = 0;
        this.stateTicks = 0;
        this.countdownEnd = 0;
    }

    public final void open(String message, Item[] party) {
        // An empty party leaves the screen unchanged, so buttons may stay null.
        if (party.length == 0) {
            return;
        }
        this.party = party;
        this.buttons = new ObjectList();

        // Button ids route to onButtonPressed: 3 opens the amount dialog, 1 confirms, 0 closes,
        // and 4 retries (added to buttons only in state 2).
        this.yesButton = new ButtonWidget(Strings.enterAmount, 3, this);
        this.buttons.add(this.yesButton);

        this.noButton = new ButtonWidget(Strings.confirm, 1, this);
        this.buttons.add(this.noButton);

        this.closeButton = new ButtonWidget(Strings.close, 0, this);
        this.buttons.add(this.closeButton);
        this.retryButton = new ButtonWidget(Strings.retry, 4, this);

        // Width is the view width clamped to 190..210, and slots shrink from 28 to 20 px below
        // 210. A 176 px view gives 190 and 20 px slots.
        this.panelWidth = GameView.viewWidth;
        if (this.panelWidth > 210) {
            this.panelWidth = 210;
        }
        if (this.panelWidth < 190) {
            this.panelWidth = 190;
        }
        this.slotSpacing = 40;
        this.slotSize = 28;
        if (this.panelWidth < 210) {
            this.slotSize = 20;
        }
        this.messageLines = Fonts.body.wrapText(message, this.panelWidth - 20);
        // Room for the title and message lines, one 40 px row per extra slot, the button row and
        // 40 px of margins. Key navigation adds a second button row.
        this.panelHeight = (this.messageLines.length + 1) * Game.lineHeight + (party.length - 1) * this.slotSpacing + ButtonWidget.defaultHeight + 40;
        if (Game.isKeyNavigation()) {
            this.panelHeight += ButtonWidget.defaultHeight;
        }
        this.panelX = GameView.halfWidth - this.panelWidth / 2;
        this.panelY = GameView.halfHeight - this.panelHeight / 2 - 5;

        int panelCenterX = this.panelX + this.panelWidth / 2;
        int startY = this.panelY + (this.messageLines.length + 1) * Game.lineHeight + 15;
        this.slotPositions = GridUtil.newGrid(party.length, 2);

        // Slot 0 is centred in the right half and placed vertically in the middle of the left
        // column. With three slots, the others sit at startY + 20 and startY + 60, and slot 0 at
        // startY + 40.
        this.slotPositions[0][0] = panelCenterX + this.panelWidth / 4 - this.slotSize / 2;
        this.slotPositions[0][1] = startY + (party.length - 1) * this.slotSpacing / 2;

        for (int i = 1; i < party.length; i++) {
            this.slotPositions[i][0] = panelCenterX - this.panelWidth / 4 - this.slotSize / 2;
            this.slotPositions[i][1] = startY + (i - 1) * this.slotSpacing + this.slotSpacing / 2;
        }

        this.focusIndex = 0;

        if (!Game.isKeyNavigation()) {
            this.yesButton.setPositionAndText(this.panelX + this.panelWidth / 2 - ButtonWidget.defaultWidth / 2 - 10, this.panelY + this.panelHeight - ButtonWidget.defaultHeight / 2 - 5, null, this.yesButton.text);
            this.noButton.setPositionAndText(this.panelX + this.panelWidth / 2 + ButtonWidget.defaultWidth / 2 + 10, this.panelY + this.panelHeight - ButtonWidget.defaultHeight / 2 - 5, null, this.noButton.text);
            this.closeButton.setPositionAndText(this.panelX + this.panelWidth - 10, this.panelY + 20, BasePanel.closeIcon, "");
        } else {
            this.yesButton.setPositionAndText(this.panelX + this.panelWidth / 2 - ButtonWidget.defaultWidth / 2 - 10, this.panelY + this.panelHeight - ButtonWidget.defaultHeight / 2 - 10 - ButtonWidget.defaultHeight, null, this.yesButton.text);
            this.yesButton.hovered = true;
            this.noButton.setPositionAndText(this.panelX + this.panelWidth / 2 + ButtonWidget.defaultWidth / 2 + 10, this.panelY + this.panelHeight - ButtonWidget.defaultHeight / 2 - 10 - ButtonWidget.defaultHeight, null, this.noButton.text);
            this.closeButton.setPositionAndText(this.panelX + this.panelWidth / 2, this.panelY + this.panelHeight + ButtonWidget.defaultHeight / 2 - 10 - ButtonWidget.defaultHeight, null, this.closeButton.text);
            this.yesButton.hovered = true;
            backCommand = this.closeButton;
        }

        // Resets so a reopened screen starts in the input state with an amount of 1.
        this.state = 0;
        this.multiplier = 1;
    }

    /**
     * Puts item into slot 0 and locks it so it is hidden during the animation. Each other slot's
     * level is then multiplied by the new item's level (mode 0) or by multiplier, narrowed to
     * short so products past 32767 wrap. State 1 is entered even with no party.
     */
    public final void assignLeader(Item item, byte mode) {
        if (this.party != null && this.party.length > 0) {
            this.party[0] = item;
            this.party[0].isLocked = true;

            for (int i = 1; i < this.party.length; i++) {
                if (mode == 0) {
                    this.party[i].level = (short) (this.party[i].level * this.party[0].level);
                } else {
                    this.party[i].level = (short) (this.party[i].level * this.multiplier);
                }
            }
        }
        this.state = 1;
    }

    public final void onButtonPressed(int buttonId, int arg) {
        switch (buttonId) {
            case 0:
                // Reopens the parent screen, passing the parent's own parent; with no parent it
                // shows the main menu.
                if (parentScreen != null) {
                    parentScreen.openFrom(parentScreen.parentScreen);
                } else {
                    Game.mainMenu.show();
                    return;
                }
                return;
            case 1:
                // Closes any dialog, shows a wait message and sends request 1, 1 with slot 0's id
                // and index and the chosen amount.
                if (this.multiplier <= 0) {
                    Game.showMessage(Strings.invalidAmount);
                } else {
                    Game.closeDialog();
                    Game.showWaitMessage(Strings.pleaseWait, true);
                    Network.getInstance().sendItemRequest((byte) 1, (byte) 1, this.party[0].id, this.party[0].index, this.multiplier);
                }
                return;
            case 2:
                // With slot 0 empty, the amount dialog stays open.
                if (this.party[0] == null) {
                    return;
                }
                short value;
                try {
                    // The number is narrowed to short before the check, so 70000 becomes 4464, and
                    // 40000 turns negative and then 1. Non-numeric text also gives 1.
                    value = (short) Integer.parseInt(this.optionDialog.input.getText());
                    if (value <= 0) {
                        value = 1;
                    }
                } catch (Exception e) {
                    value = 1;
                }
                this.multiplier = value;
                Game.closeDialog();
                return;
            case 3:
                // Opens a numeric prompt whose OK button carries id 2 back to this screen. Making
                // it the current dialog stops update from handling this screen's input.
                this.optionDialog = Game.showInputDialog(Strings.amountPrompt, new ButtonWidget(Strings.ok, 2, 0, this), true, Strings.joinItemTitle);
                Game.currentDialog = this.optionDialog;
                return;
            case 4:
                Game.closeDialog();
                // Sends the request with 1 and 4 and zero for all remaining arguments.
                Network.getInstance().sendItemRequest((byte) 1, (byte) 4, (short) 0, (byte) 0, (short) 0);
                return;
            default:
                super.onButtonPressed(buttonId, arg);
                return;
        }
    }

    public final void draw(Graphics2 g) {
        int lineY = 0;
        int y = 0;

        // The parent screen is drawn first so the panel sits over it.
        if (parentScreen != null) {
            parentScreen.draw(g);
        }
        Game.resetClip(g);

        y = this.panelY;
        drawFrame(g, GameView.halfWidth - this.panelWidth / 2, y, this.panelWidth, this.panelHeight, 0);
        Art.drawOverlay(g, -Art.overlayWidth + 8, -Art.overlayHeight + 3);

        g.setClip(
                GameView.halfWidth - this.panelWidth / 2,
                0,
                this.panelWidth,
                GameView.viewHeight
        );

        y += 12;
        // The title strip sits 12 px below the panel top, with the title 3 px further down.
        g.setColor(-2573687);
        g.fillRoundRect(this.panelX + 10, y, this.panelWidth - 20, 16, 4, 4);

        y += 3;
        Fonts.header.drawString(g, Strings.joinItemTitle, this.panelX + this.panelWidth / 2, y, 2);

        lineY = y + Game.lineHeight;
        for (int i = 0; i < this.messageLines.length; i++) {
            Fonts.body.drawString(g, this.messageLines[i], GameView.viewWidth / 2, lineY + 10, 2);
            lineY += Game.lineHeight;
        }

        if (this.state == 0) {
            // The arrow image is loaded lazily, so it appears only from the frame after it is
            // loaded.
            if (Widget.arrowImage == null) {
                Widget.arrowImage = ImageLoader.load("/interface/muiten.png");
            } else {
                g.drawImage(Widget.arrowImage, this.panelX + this.panelWidth / 2, this.slotPositions[0][1] + this.slotSize / 2, 3);
            }
        }

        for (int i = 0; i < this.slotPositions.length; i++) {
            Widget.drawBox(g, this.slotPositions[i][0], this.slotPositions[i][1], this.slotSize, this.slotSize, (byte) 1, 3);

            // Locked items are skipped, which hides slot 0 after assignLeader and hides the others
            // once their effects launch. Levels are shown multiplied by multiplier as a preview.
            if (this.party[i] != null && !this.party[i].isLocked) {
                this.party[i].drawBackground(g, this.slotPositions[i][0] + this.slotSize / 2, this.slotPositions[i][1] + this.slotSize / 2, this.slotSize - 1);
                this.party[i].drawIcon(g, this.slotPositions[i][0] + this.slotSize / 2, this.slotPositions[i][1] + this.slotSize / 2, this.slotSize, 0, this.party[i].quality, (short) (this.party[i].level * this.multiplier));
            }
        }

        if (this.buttons != null) {
            for (int i = 0; i < this.buttons.size(); i++) {
                ButtonWidget button = (ButtonWidget) this.buttons.get(i);
                button.draw(g, button.x, button.y);
            }
        }

        // Effects are drawn after the clip is reset, so they can pass the panel edges. Entries
        // with frameIndex -1 are skipped.
        Game.resetClip(g);
        for (int i = 0; i < this.effects.size(); i++) {
            Actor3 effect = (Actor3) this.effects.get(i);
            if (effect.frameIndex > -1) {
                effect.draw(g);
            }
        }
    }

    public final void update() {
        if (parentScreen != null) {
            parentScreen.update();
        }

        // This screen's input is skipped while any dialog is open.
        if (Game.currentDialog == null) {
            handleInput();
            updateButtons();
        }

        // State 1 plays the merge animation, then switches to the result buttons (state 2).
        if (this.state == 1) {
            this.stateTicks++;

            // Until the effects launch, every tick clears the buttons and resets the amount. At
            // tick 10, one effect 78 is sent from each other slot to slot 0, and those slots are
            // locked.
            if (this.countdownEnd == 0) {
                this.buttons.clear();
                this.multiplier = 1;

                if (this.stateTicks % 10 == 0) {
                    for (int i = 1; i < this.slotPositions.length; i++) {
                        this.effects.add(GameWorldScreen.createEffect(
                                (short) 78,
                                0,
                                this.slotPositions[i][0] + this.slotSize / 2,
                                this.slotPositions[i][1] + this.slotSize / 2,
                                this.slotPositions[0][0] + this.slotSize / 2,
                                this.slotPositions[0][1] + this.slotSize / 2
                        ));
                        this.party[i].isLocked = true;
                    }

                    // The delay grows with panel width: at 210 it is 11 + 105 / 8 = 24 ticks, so
                    // the final step runs at tick 34.
                    this.countdownEnd = this.stateTicks + 11 + this.panelWidth / 2 / 8;
                }
            } else if (this.stateTicks >= this.countdownEnd) {
                this.effects.add(GameWorldScreen.createEffect(
                        (short) 53,
                        0,
                        this.slotPositions[0][0] + this.slotSize / 2,
                        this.slotPositions[0][1] + this.slotSize / 2,
                        this.slotPositions[0][0] + this.slotSize / 2,
                        this.slotPositions[0][1] + this.slotSize / 2
                ));

                // Resets the counters for a later run and shows slot 0 again, now holding the
                // assigned item.
                this.state = 2;
                this.stateTicks = 0;
                this.countdownEnd = 0;
                this.multiplier = 1;

                if (this.party != null && this.party.length > 0) {
                    this.party[0].isLocked = false;
                }

                this.buttons.clear();
                this.buttons.add(this.retryButton);
                this.buttons.add(this.closeButton);

                this.focusIndex = 0;

                // Without key navigation, retry is centred at the bottom and close keeps its
                // top-right icon position. With key navigation, both sit side by side.
                if (!Game.isKeyNavigation()) {
                    this.retryButton.setPositionAndText(this.panelX + this.panelWidth / 2, this.panelY + this.panelHeight - ButtonWidget.defaultHeight / 2 - 5, null, this.retryButton.text);
                } else {
                    this.retryButton.setPositionAndText(this.panelX + this.panelWidth / 2 - ButtonWidget.defaultWidth / 2 - 10, this.panelY + this.panelHeight - 10 - ButtonWidget.defaultHeight, null, this.retryButton.text);
                    this.retryButton.hovered = true;
                    this.closeButton.setPositionAndText(this.panelX + this.panelWidth / 2 + ButtonWidget.defaultWidth / 2 + 10, this.panelY + this.panelHeight - 10 - ButtonWidget.defaultHeight, null, this.closeButton.text);
                }
            }
        }

        for (int i = 0; i < this.effects.size(); i++) {
            Actor3 effect = (Actor3) this.effects.get(i);
            effect.update();

            if (effect.finished) {
                // Stepping i back keeps the element that shifts into this index from being
                // skipped.
                this.effects.remove(effect);
                i--;
            }
        }
    }

    public final void handleInput() {
        if (this.state == 1) {
            return;
        }

        if (this.buttons != null) {
            int count = this.buttons.size();

            if (Game.isKeyNavigation() && count > 0) {
                int oldFocus = this.focusIndex;

                if (Game.isKeyDown(0)) {
                    this.focusIndex--;
                    Game.clearKeyDown(0);
                } else if (Game.isKeyDown(2)) {
                    this.focusIndex++;
                    Game.clearKeyDown(2);
                }

                // Focus is clamped with Widget.clamp against the last index. Landing on the
                // text-less close icon sends focus back to 0.
                this.focusIndex = Widget.clamp(this.focusIndex, count - 1, false);
                ButtonWidget button = (ButtonWidget) this.buttons.get(this.focusIndex);

                if (button.text.length() == 0) {
                    this.focusIndex = 0;
                }

                // Hover flags are rewritten only when focus moved, so the hovered button matches
                // focusIndex.
                if (oldFocus != this.focusIndex && Game.isKeyNavigation()) {
                    for (int i = 0; i < count; i++) {
                        ButtonWidget widget = (ButtonWidget) this.buttons.get(i);
                        if (i == this.focusIndex) {
                            widget.hovered = true;
                        } else {
                            widget.hovered = false;
                        }
                    }
                }
            }
        }

        // Key 5 activates the focused button in states 0 and 2.
        if (Game.keyPressed[5]) {
            Game.clearKeyPressed(5);
            if (this.buttons != null && this.focusIndex < this.buttons.size()) {
                ((ButtonWidget) this.buttons.get(this.focusIndex)).activate();
            }
        }

        handleCommandKeys();
    }

    public final void updateButtons() {
        if (this.state == 1) {
            return;
        }

        if (this.buttons != null) {
            for (int i = 0; i < this.buttons.size(); i++) {
                ButtonWidget button = (ButtonWidget) this.buttons.get(i);
                button.updateHover();
            }
        }
    }

    public static void cinitclone() {
    }

    public static void clears() {
        instance = null;
    }

    static {
        // Registers the class id when the class loads.
        Static.regClass(39);
        cinitclone();
    }
}
