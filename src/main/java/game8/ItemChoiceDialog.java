/*
 * A combine-items screen: open lays out a wrapped message, a target slot on the right (items[0]),
 * source slots on the left, and buttons for entering a quantity, confirming and closing.
 * handleAction drives the flow: button 3 opens a numeric input dialog whose OK (action 2) stores
 * the parsed quantity in multiplier, and button 1 sends the request with items[0] and multiplier.
 * selectItem, given the resulting item, replaces the target and sets state 1; onUpdate then plays
 * effects from each source to the target before switching to state 2 with reward and close
 * buttons. In key mode, handleInput moves selectedIndex among the buttons and fire activates the
 * selected one.
 */
package game8;

public final class ItemChoiceDialog extends GameScreen {

    // items currently connected by fusion
    private MainItem[] items;
    private int itemSpacing;      // vertical spacing between items
    /**
     * itemPositions[i][0] and [i][1] are the top-left corner of slot i, and each slot's centre is
     * used for drawing and effects.
     */
    private int[][] itemPositions; // item grid positions
    /**
     * Input dialog opened by action 3; action 2 reads its field.
     */
    private Dialog dialog;

    //button ให้เลือก
    private ObjectList buttons;
    // button ยืนยัน
    private Button okButton;
    //button ยกเลิก
    private Button cancelButton;
    // button to enter the quantity
    private Button confirmButton;
    //button รับของรางวัล
    private Button rewardButton;

    // visual effects during animation
    private ObjectList effects = new ObjectList("ScreenJoinItem.vecEff");
    /**
     * Slot edge in pixels: 28 when the dialog is 210 wide, otherwise 20.
     */
    private int itemSize;

    //  dialog layout
    private int dialogWidth;
    private int dialogHeight;
    private int dialogX;
    private int dialogY;

    // index of the focused button
    private int selectedIndex;

    private String[] messageLines;
    /**
     * Quantity from the input dialog, 1 by default. It is sent with OK, scales the prices drawn
     * under the items, and is reset to 1 while the animation runs.
     */
    private short multiplier = 1;

    /**
     * Static; only clears resets it here.
     */
    public static ItemChoiceDialog instance;
    // =======================================================
    // State
    // 0 = choosing
    // 1 = fusing animation
    // 2 = result ready
    // =======================================================
    private int state = 0;

    /**
     * Frames counted in state 1; reset to 0 when the animation ends.
     */
    private int tick = 0;
    /**
     * 0 means the fusion effects have not spawned yet; after that it holds the tick at which the
     * result is shown.
     */
    private int stopTick = 0; // when animation should stop

    static {
        Static.regClass(39);
        cinitclone();
    }

    // =======================================================
    // Open dialog
    // =======================================================
    public final void open(String message, MainItem[] selectedItems) {

        // An empty selection leaves the screen's previous contents and state as they were.
        if (selectedItems.length == 0) {
            return;
        }

        items = selectedItems;

        buttons = new ObjectList();
        
        // add confirm button
        confirmButton = new Button(Strings.enterAmountLabel, 3, this);
        // Button ids match handleAction: 3 asks for a quantity, 1 confirms, 0 closes and 4 claims
        // the reward. The reward button is added only once the animation finishes.
        buttons.add(confirmButton);

        // confirm button
        okButton = new Button(Strings.ok, 1, this);
        buttons.add(okButton);

        // cancel button
        cancelButton = new Button(Strings.close, 0, this);
        buttons.add(cancelButton);

        // rewardButton button (hidden initially)
        rewardButton = new Button(Strings.extra, 4, this);
        
        // ---------------- layout calculations ----------------

        // dialog width
        dialogWidth = GameCanvas.canvasWidth;
        if (dialogWidth > 210) {
            dialogWidth = 210;
        }

        if (dialogWidth < 190) {
            dialogWidth = 190;
        }

        itemSpacing = 40;

        itemSize = 28;

        // Any width below 210 uses the smaller slot.
        if (dialogWidth < 210) {
            itemSize = 20;
        }

        // wrap message
        messageLines = Fonts.bodyFont.wrap(
                message,
                dialogWidth - 20);

        // dialog height
        dialogHeight
                = (messageLines.length + 1) * GameState.lineHeight
                + (items.length - 1) * itemSpacing
                + Button.defaultHeight + 40;

        if (GameState.isKeyMode()) {
            dialogHeight += Button.defaultHeight;
        }

        // center dialog
        dialogX = GameCanvas.centerX - dialogWidth / 2;
        dialogY = GameCanvas.centerY - dialogHeight / 2 - 5;

        // item grid position
        int centerX = dialogX + dialogWidth / 2;

        // Slots start below the title row and the message, 15 px down.
        int itemStartY = dialogY + (messageLines.length + 1) * GameState.lineHeight + 15;

        itemPositions = IntGridFactory.newIntGrid(items.length, 2);

        // target item on the right
        itemPositions[0][0] = centerX + dialogWidth / 4 - itemSize / 2;
        itemPositions[0][1] = itemStartY + (items.length - 1) * itemSpacing / 2;

        // source items on the left
        for (int i = 1; i < items.length; i++) {
            itemPositions[i][0] = centerX - dialogWidth / 4 - itemSize / 2;
            // Sources sit half a spacing lower than their row start. Example with 3 items:
            // itemStartY + 20 and + 60, so the target at + 40 sits between them.
            itemPositions[i][1] = itemStartY + (i - 1) * itemSpacing + itemSpacing / 2;
        }

        selectedIndex = 0;

        // ---------------- button placement ----------------
        if (!GameState.isKeyMode()) {
            // Touch layout: quantity and OK side by side at the bottom, and close as an icon in
            // the top-right corner.
            confirmButton.setPlacement(dialogX + dialogWidth / 2 - Button.defaultWidth / 2 - 10, dialogY + dialogHeight - Button.defaultHeight / 2 - 5, null, confirmButton.label);
            okButton.setPlacement(dialogX + dialogWidth / 2 + Button.defaultWidth / 2 + 10, dialogY + dialogHeight - Button.defaultHeight / 2 - 5, null, okButton.label);
            cancelButton.setPlacement(dialogX + dialogWidth - 10, dialogY + 20, ActionBar.closeIcon, "");
        } else {
            // With keys the buttons rise one button height to leave room for the close button
            // placed below them.
            confirmButton.setPlacement(dialogX + dialogWidth / 2 - Button.defaultWidth / 2 - 10, dialogY + dialogHeight - Button.defaultHeight / 2 - 10 - Button.defaultHeight, null, confirmButton.label);
            confirmButton.hovered = true;
            okButton.setPlacement(dialogX + dialogWidth / 2 + Button.defaultWidth / 2 + 10, dialogY + dialogHeight - Button.defaultHeight / 2 - 10 - Button.defaultHeight, null, okButton.label);
            // With keys, close becomes a labelled button centred under the other two.
            cancelButton.setPlacement(dialogX + dialogWidth / 2, dialogY + dialogHeight + Button.defaultHeight / 2 - 10 - Button.defaultHeight, null, cancelButton.label);
            confirmButton.hovered = true;
            // Cancel is also the right soft key.
            rightCommand = cancelButton;
        }

        state = 0;
        multiplier = 1;
    }

    /**
     * Prices are multiplied in place, so repeated calls compound. The target stays hidden until
     * the animation ends, and state 1 is set even when there are no items.
     */
    public final void selectItem(MainItem newItem, byte priceMode) {
        if (items != null && items.length > 0) {
            items[0] = newItem;
            items[0].hidden = true;

            // below items sale price
            for (int i = 1; i < items.length; i++) {
                if (priceMode == 0) {
                    // Mode 0 scales each source price by the new target's price; any other mode
                    // scales it by the entered quantity.
                    items[i].price *= items[0].price;
                } else {
                    items[i].price *= multiplier;
                }
            }
        }

        // start animation next update
        state = 1;
    }

    // =======================================================
    // Button callbacks
    // =======================================================
    public final void handleAction(int action, int actionArg) {

        switch (action) {
            //close
            case 0:
                // Close goes back to the parent screen, opened with its own parent, or else to the
                // main screen.
                if (super.parentScreen != null) {
                    super.parentScreen.open(super.parentScreen.parentScreen);
                    return;
                }

                GameState.mainScreen.enter();
                return;

            case 1:

                // The request is refused while no positive quantity is stored.
                if (multiplier <= 0) {
                    GameState.showMessage(Strings.needQuantity);
                    return;
                }

                GameState.clearMenus();
                GameState.showMessage(Strings.done, true);

                // The request carries the target's template id and category and the quantity.
                Network.getInstance().send((byte) 1, (byte) 1, items[0].templateId, items[0].category, multiplier);
                break;

            case 2:

                if (items[0] == null) {
                    return;
                }

                // Parsing examples: "5" gives 5; "abc" throws and gives 1; "0" or "-3" gives 1;
                // "70000" is cast to a short and gives 4464.
                short qty = 1;
                try {
                    String text = dialog.inputField.getText();
                    qty = (short) Integer.parseInt(text);

                    if (qty <= 0) {
                        qty = 1;
                    }
                } catch (Exception e) {
                    qty = 1;
                }

                multiplier = qty;

                GameState.clearMenus();
                break;

            //popup nhap so luong
            case 3:
                // The dialog's OK button is built with action 2 and this screen, which leads back
                // to case 2 above.
                dialog = GameState.openInputDialog(Strings.inputTitle, new Button(Strings.inputOk, 2, 0, this), true, Strings.hint);

                // While a dialog is active, onUpdate skips this screen's own button input.
                GameState.activeDialog = dialog;

                break;

            //reward
            case 4:
                GameState.clearMenus();
                // The reward request carries only fixed zero values.
                Network.getInstance().send((byte) 1, (byte) 4, (short) 0, (byte) 0, (short) 0);
                break;
            default:
                super.handleAction(action, actionArg);
                break;
        }
    }

    // =======================================================
    // Paint
    // =======================================================
    public final void paint(GfxContext g) {

        // The parent is painted first, so this dialog is drawn over it.
        if (super.parentScreen != null) {
            super.parentScreen.paint(g);
        }

        GameState.drawBackdrop(g);

        // dialog background
        int drawY = dialogY;
        drawWindow(g, GameCanvas.centerX - dialogWidth / 2, drawY, dialogWidth, dialogHeight, 0);

        // draw cursor
        Cursor.draw(g, -Cursor.hotX + 8, -Cursor.hotY + 3);

        // The clip keeps drawing within the dialog's columns across the full canvas height; this
        // method does not reset it.
        g.setClip(GameCanvas.centerX - dialogWidth / 2, 0, dialogWidth, GameCanvas.canvasHeight);

        drawY += 12;
        // title bar
        g.setColor(0xFFD8BA89);
        g.fillRoundRect(dialogX + 10, drawY, dialogWidth - 20, 16, 4, 4);
        drawY += 3;
        Fonts.titleFont.drawString(g, Strings.hint, dialogX + dialogWidth / 2, drawY, 2);

        // message text
        drawY += GameState.lineHeight;

        for (int i = 0; i < messageLines.length; i++) {
            Fonts.bodyFont.drawString(g, messageLines[i], GameCanvas.canvasWidth / 2, drawY + 10, 2);
            drawY += GameState.lineHeight;
        }

        // down arrow
        if (state == 0) {
            // The arrow image is loaded on first use, so it is not drawn on that frame.
            if (Widget.arrowImage == null) {
                Widget.arrowImage = Bitmap.load("/interface/muiten.png");
            } else {
                g.drawImage(Widget.arrowImage,
                        dialogX + dialogWidth / 2,
                        itemPositions[0][1] + itemSize / 2,
                        3);
            }
        }
        // draw item slots
        for (int i = 0; i < itemPositions.length; i++) {
            Widget.drawPanel(g, itemPositions[i][0], itemPositions[i][1], itemSize, itemSize, (byte) 1, 3);
            // Hidden slots draw only their frame; prices are drawn scaled by the current quantity.
            if (items[i] != null && !items[i].hidden) {
                items[i].drawIcon(g, itemPositions[i][0] + itemSize / 2, itemPositions[i][1] + itemSize / 2, itemSize - 1);
                items[i].drawItem(g, itemPositions[i][0] + itemSize / 2, itemPositions[i][1] + itemSize / 2, itemSize, 0, items[i].iconRow, (short) (items[i].price * multiplier));
            }
        }

        // draw buttons
        if (buttons != null) {
            for (int i = 0; i < buttons.size(); i++) {
                Button btn = (Button) buttons.get(i);
                btn.draw(g, btn.posX, btn.posY);
            }
        }

        // back ground
        GameState.drawBackdrop(g);

        // draw effects
        for (int i = 0; i < effects.size(); i++) {
            Actor actor = (Actor) effects.get(i);
            // Only effects with a layer of 0 or more are drawn.
            if (actor.layer > -1) {
                actor.draw(g);
            }
        }
    }

    // =======================================================
    // Update / Animation
    // =======================================================
    public final void onUpdate() {

        if (super.parentScreen != null) {
            super.parentScreen.onUpdate();
        }

        // input handling
        if (GameState.activeDialog == null) {
            handleInput();
            resetButtons();
        }

        // ------------------------------
        // animation logic
        // ------------------------------
        if (state == 1) {

            tick++;

            // Until the first spawn, the buttons are emptied and the quantity reset on every
            // frame.
            if (stopTick == 0) {
                buttons.clear();
                multiplier = 1;
                // spawn effects every 10 ticks
                if (tick % 10 == 0) {
                    for (int i = 1; i < itemPositions.length; i++) {

                        // create fusion effect
                        effects.add(GameScreen2.createEffect((short) 78, 0,
                                itemPositions[i][0] + itemSize / 2,
                                itemPositions[i][1] + itemSize / 2,
                                itemPositions[0][0] + itemSize / 2,
                                itemPositions[0][1] + itemSize / 2));

                        // hide item
                        items[i].hidden = true;
                    }

                    // Example: a width of 210 gives 105 / 8 = 13, so the result appears 11 + 13 =
                    // 24 ticks after the spawn (tick 34 from a fresh start).
                    stopTick = tick + 11 + dialogWidth / 2 / 8;
                }
            } else {
                if (tick >= stopTick) {

                    // The final effect starts and ends at the target's centre.
                    effects.add(GameScreen2.createEffect((short) 53, 0,
                            itemPositions[0][0] + itemSize / 2,
                            itemPositions[0][1] + itemSize / 2,
                            itemPositions[0][0] + itemSize / 2,
                            itemPositions[0][1] + itemSize / 2));

                    // animation finished
                    state = 2;
                    // The counters are reset so that a later run starts from tick 0.
                    tick = 0;
                    stopTick = 0;

                    multiplier = 1;

                    if (items != null && items.length > 0) {
                        items[0].hidden = false;
                    }

                    // result
                    buttons.clear();

                    buttons.add(rewardButton);
                    buttons.add(cancelButton);

                    selectedIndex = 0;
                    // The result layout mirrors open: reward at the bottom with a close icon in
                    // touch mode, or two labelled buttons side by side with keys.
                    if (!GameState.isKeyMode()) {
                        rewardButton.setPlacement(dialogX + dialogWidth / 2, dialogY + dialogHeight - Button.defaultHeight / 2 - 5, null, rewardButton.label);
                        cancelButton.setPlacement(dialogX + dialogWidth - 10, dialogY + 20, ActionBar.closeIcon, "");
                    } else {
                        rewardButton.setPlacement(dialogX + dialogWidth / 2 - Button.defaultWidth / 2 - 10, dialogY + dialogHeight - 10 - Button.defaultHeight, null, rewardButton.label);
                        rewardButton.hovered = true;
                        cancelButton.setPlacement(dialogX + dialogWidth / 2 + Button.defaultWidth / 2 + 10, dialogY + dialogHeight - 10 - Button.defaultHeight, null, cancelButton.label);
                    }
                }
            }
        }

        // update and cleanup effects
        for (int i = 0; i < effects.size(); i++) {
            Actor actor = (Actor) effects.get(i);
            actor.update();

            // Stepping the index back keeps the element that moves into this slot from being
            // skipped.
            if (actor.finished) {
                effects.remove(actor);
                // adjust index
                i--;
            }
        }
    }

    public final void handleInput() {

        // No input is accepted during the fusion animation.
        if (state == 1) {
            return;
        }

        if (buttons != null) {
            int len = buttons.size();

            if (GameState.isKeyMode() && len > 0) {
                // The old index is kept so that hover states are redrawn only when the selection
                // changes.
                int i = selectedIndex;
                if (GameState.isKeyDown(0)) {
                    selectedIndex--;
                    GameState.clearKey(0);
                } else if (GameState.isKeyDown(2)) {
                    selectedIndex++;
                    GameState.clearKey(2);
                }

                selectedIndex = Widget.clamp(selectedIndex, len - 1, false);
                // Landing on a button with no label (the close icon) sends the selection back to
                // the first button.
                if (((Button) buttons.get(selectedIndex)).label.length() == 0) {
                    selectedIndex = 0;
                }

                if (i != selectedIndex) {
                    if (GameState.isKeyMode()) {
                        for (int j = 0; j < len; j++) {
                            Button b = (Button) buttons.get(j);
                            if (j == selectedIndex) {
                                b.hovered = true;
                            } else {
                                b.hovered = false;
                            }
                        }
                    }
                }
            }
        }

        // fire button action
        if (GameState.keys[5]) {
            // Clearing the key makes one press fire the selected button once; in touch mode
            // selectedIndex stays 0.
            GameState.clearKey(5);
            if (buttons != null && selectedIndex < buttons.size()) {
                ((Button) buttons.get(selectedIndex)).activate();
            }
        }

        // Soft keys run after button input, so the right soft key set in open acts as close in key
        // mode.
        handleSoftKeys();
    }

    /**
     * Button hover states are refreshed after handleInput on each frame that has no active dialog.
     */
    public final void resetButtons() {

        if (state == 1) {
            return;
        }

        if (buttons != null) {
            for (int i = 0; i < buttons.size(); i++) {
                Button button = (Button) buttons.get(i);
                button.updateInput();
                // updateInput clears hovered outside touch mode; the focused button stays lit
                if (GameState.isKeyMode()) {
                    button.hovered = i == selectedIndex;
                }
            }
        }
    }

    public static void cinitclone() {
    }

    /**
     * Drops the static instance reference.
     */
    public static void clears() {
        instance = null;
    }

}
