/*
 * Modal box that collects text and sends it to the server, in one of two modes. showInput lays out
 * a wrapped prompt with a single input field; showList lays out one labelled field per entry and
 * adds a ScrollController when the box would not fit the screen. Each frame onTick runs
 * handleInput (focus moves between list fields), then updateField (pointer input and scrolling),
 * then the field updates and the base tick, while draw renders the same layout. Action 0 gathers
 * the field texts and sends them with the stored actionCode; action -1 closes the box. The
 * paddings and the default button are static, shared by all instances.
 */
package game7;

public final class Dialog extends InputScreen {
    /**
     * Single field of input mode; handleAction sends its text only when fields is null.
     */
    public Config2 inputField;
    private MenuButton closeButton;
    /**
     * One field per list label, index-aligned with lines; null in input mode, which decides which
     * texts action 0 sends.
     */
    public Config2[] fields;
    /**
     * Selects list or input behaviour in draw, handleKey, onTick, handleInput and updateField.
     */
    private boolean isList = false;
    private boolean isActive = false;
    private String title;
    private String[] wrappedText;
    /**
     * Extra height added only in wide layout, set to the button height plus 5; the input field
     * sits that much higher above the bottom edge.
     */
    private static int topPadding;
    /**
     * Set to 15 by the constructor; added to the height and used as the offset from dialogY down
     * to the content.
     */
    private static int bottomPadding;
    /**
     * Sent with the field texts on action 0; only showList sets it.
     */
    private short actionCode;
    private Fonts font = Fonts.plain;
    /**
     * OK button shared by all instances, rebuilt by each constructor and used by showList when no
     * button is passed.
     */
    private static MenuButton defaultButton;
    private ScrollController scrollBar;

    static {
        Static.regClass(41);
        cinitclone();
    }

    public static void cinitclone() {
        Dialog.topPadding = 0;
        Dialog.bottomPadding = 0;
    }

    public Dialog() {
        this.closeButton = new MenuButton(Strings.CANCEL, -1);
        Dialog.defaultButton = new MenuButton(Strings.OK, 0);
        Dialog.bottomPadding = 15;
        if (GameState.wideLayout) {
            Dialog.topPadding = MenuButton.defaultHeight + 5;
        }
    }

    /**
     * Close clears GameState.activeDialog when one is set and otherwise GameState.modalDialog.
     */
    @Override
    public final void handleAction(final int n, final int n2) {
        switch (n) {
            case -1: {
                if (GameState.activeDialog != null) {
                    GameState.activeDialog = null;
                    break;
                }
                GameState.modalDialog = null;
                break;
            }
            case 0: {
                String[] array = null;
                // List mode sends every field's text in order; input mode sends a one-element
                // array, and with no input field nothing is sent and the base handler is skipped
                // by the early return.
                if (this.fields != null) {
                    array = new String[this.fields.length];
                    for (int i = 0; i < this.fields.length; ++i) {
                        array[i] = this.fields[i].getText();
                    }
                }
                else {
                    if (this.inputField == null) {
                        return;
                    }
                    array = new String[] { this.inputField.getText() };
                }
                Net.getInstance().sendInput(this.actionCode, array);
                // After sending, state is reset and a waiting message with the JOINING text is
                // shown.
                GameState.resetState();
                GameState.showMessage(Strings.JOINING, true);
                break;
            }
        }
        super.handleAction(n, n2);
    }

    /**
     * s is the wrapped prompt and, in wide layout, also the field's hint; a null secondaryButton
     * additionally clears GameState.activeDialog. Every call first clears list and scroll state,
     * so one Dialog can switch between modes.
     */
    public final void showInput(final String s, final MenuButton secondaryButton, final boolean b, final String title) {
        this.scrollBar = null;
        this.isList = false;
        this.fields = null;
        this.isActive = false;
        this.primaryButton = null;
        this.focusButton = null;
        this.secondaryButton = null;
        if (secondaryButton == null) {
            GameState.activeDialog = null;
        }
        // Width is the screen less 30, capped at 200: a 176-wide screen gives 146, a 240-wide one
        // 200.
        this.dialogWidth = GameCanvas.screenWidth - 30;
        if (this.dialogWidth > 200) {
            this.dialogWidth = 200;
        }
        this.lines = this.font.wrap(s, this.dialogWidth - 20);
        this.title = title;
        // Height is 15 per prompt line plus the field, margins and both paddings; the box is then
        // centred horizontally with its bottom edge at screenHeight - 2*padding + 15.
        this.dialogHeight = (this.lines.length * 15 + 10 + Config2.fieldHeight() + GameState.padding);
        final Dialog dialog = this;
        dialog.dialogHeight += Dialog.topPadding + Dialog.bottomPadding;
        this.dialogX = GameCanvas.halfWidth - this.dialogWidth / 2;
        this.dialogY = GameCanvas.screenHeight - GameState.padding * 2 - this.dialogHeight + 15;
        (this.inputField = new Config2(this.dialogX + 10, this.dialogY + this.dialogHeight - Dialog.topPadding - (Config2.fieldHeight() + 8), this.dialogWidth - 20)).setMaxChars(100);
        // The field just built sits 8 pixels plus its own height above the bottom, raised further
        // by topPadding, holds at most 100 characters, and switches to input type 1 when b is set.
        if (b) {
            this.inputField.setInputType(1);
        }
        this.inputField.setText("");
        // Wide layout puts the given button at the bottom centre and a close icon in the top-right
        // corner, and focuses the field only when GameState.isTouchMode() holds.
        if (GameState.wideLayout) {
            if (secondaryButton != null) {
                secondaryButton.place(this.dialogX + this.dialogWidth / 2, this.dialogY + this.dialogHeight - MenuButton.defaultHeight / 2 - 5, null, secondaryButton.text);
            }
            this.closeButton.place(this.dialogX + this.dialogWidth - 13, this.dialogY + 13, BaseScreen.closeIcon, "");
            this.focusButton = this.closeButton;
            this.primaryButton = secondaryButton;
            this.inputField.hintText = s;
            if (GameState.isTouchMode()) {
                this.inputField.setFocused(true);
            }
            activeButton = this.focusButton;
            super.dialogButton = this.primaryButton;
        }
        else {
            // Otherwise the given button becomes the secondary button, close becomes primary, and
            // the field is focused with its button as focusButton.
            this.secondaryButton = secondaryButton;
            this.primaryButton = this.closeButton;
            this.inputField.setFocused(true);
            this.focusButton = this.inputField.button;
        }
    }

    /**
     * lines are the field labels and s optional footer text drawn under the fields; a null
     * secondaryButton falls back to the shared OK button. Focusing fields[0] relies on lines
     * holding at least one label.
     */
    public final void showList(final String[] lines, final String title, final short actionCode, final MenuButton secondaryButton, final String s) {
        final MenuButton defaultButton = (secondaryButton == null) ? Dialog.defaultButton : secondaryButton;
        this.scrollBar = null;
        this.wrappedText = null;
        this.actionCode = actionCode;
        this.isList = true;
        this.isActive = false;
        this.primaryButton = null;
        this.focusButton = null;
        this.secondaryButton = null;
        this.dialogWidth = GameCanvas.screenWidth - 30;
        if (this.dialogWidth > 160) {
            this.dialogWidth = 160;
        }
        this.fields = new Config2[lines.length];
        this.lines = lines;
        this.title = title;
        // Each row takes the field height plus 18 for its label.
        this.dialogHeight = ((Config2.fieldHeight() + 18) * this.lines.length + 6 + GameState.padding);
        final Dialog dialog = this;
        dialog.dialogHeight += Dialog.topPadding + Dialog.bottomPadding;
        if (s != null && s.length() > 0) {
            this.wrappedText = Fonts.title.wrap(s, this.dialogWidth - 10);
            this.dialogHeight += this.wrappedText.length * GameState.lineHeight;
        }
        int n = 0;
        if (GameState.wideLayout) {
            // When the full height does not fit, n keeps it and the box is cut to the space left
            // (one padding in wide layout, two otherwise); the difference becomes the scroll
            // range, so 300 cut to 250 scrolls by up to 50.
            if (this.dialogHeight > GameCanvas.screenHeight - GameState.padding) {
                n = this.dialogHeight;
                this.dialogHeight = GameCanvas.screenHeight - GameState.padding;
            }
        }
        else if (this.dialogHeight > GameCanvas.screenHeight - GameState.padding * 2) {
            n = this.dialogHeight;
            this.dialogHeight = GameCanvas.screenHeight - GameState.padding * 2;
        }
        this.dialogX = GameCanvas.halfWidth - this.dialogWidth / 2;
        this.dialogY = GameCanvas.screenHeight - GameState.padding * 2 - this.dialogHeight + 15;
        if (n > 0) {
            if (GameState.wideLayout) {
                this.dialogY = GameCanvas.screenHeight - GameState.padding - this.dialogHeight + 15;
            }
            else {
                this.dialogY = GameCanvas.screenHeight - GameState.padding * 2 - this.dialogHeight + 15;
            }
            this.scrollBar = new ScrollController(this.dialogX, this.dialogY, this.dialogWidth, this.dialogHeight, 0, 0, n - this.dialogHeight, true);
        }
        // Rows start 8 pixels plus bottomPadding and padding below dialogY, spaced fieldHeight+18
        // apart, matching the label positions in draw and the scroll offsets in handleInput.
        for (int i = 0; i < this.fields.length; ++i) {
            (this.fields[i] = new Config2(this.dialogX + 10, this.dialogY + 8 + (Config2.fieldHeight() + 18) * i + Dialog.bottomPadding + GameState.padding, this.dialogWidth - 20)).setText("");
        }
        // In wide layout the first field is focused only when GameState.isTouchMode() holds; the
        // non-wide branch below always focuses it.
        if (GameState.wideLayout) {
            this.closeButton.place(this.dialogX + this.dialogWidth - 13, this.dialogY + 13, BaseScreen.closeIcon, "");
            this.focusButton = this.closeButton;
            defaultButton.place(this.dialogX + this.dialogWidth / 2, this.dialogY + this.dialogHeight - MenuButton.defaultHeight / 2 - 3, null, defaultButton.text);
            this.primaryButton = defaultButton;
            if (GameState.isTouchMode()) {
                this.fields[0].setFocused(true);
                activeButton = this.focusButton;
                super.dialogButton = this.primaryButton;
            }
        }
        else {
            this.secondaryButton = defaultButton;
            this.primaryButton = this.closeButton;
        }
        if (!GameState.wideLayout) {
            this.fields[0].setFocused(true);
            this.focusButton = this.fields[0].button;
        }
    }

    /**
     * Copies texts by index: surplus values are ignored, surplus fields keep their text, and in
     * input mode nothing happens.
     */
    public final void setFieldTexts(final String[] array) {
        if (this.fields != null) {
            for (int i = 0; i < this.fields.length; ++i) {
                if (i < array.length) {
                    this.fields[i].setText(array[i]);
                }
            }
            return;
        }
    }

    @Override
    public final void draw(final Painter painter) {
        GameState.drawHud(painter);
        Draw.drawFrame(painter, this.dialogX, this.dialogY, this.dialogWidth, this.dialogHeight, (byte)2, 4);
        painter.setColor(-805042);
        // Title strip, inset 15 pixels on the left and 10 on the right.
        painter.fillRoundRect(this.dialogX + 15, this.dialogY + 5, this.dialogWidth - 25, 16, 4, 4);
        Fonts.TextRenderer.draw(painter, this.title, this.dialogX + this.dialogWidth / 2, this.dialogY + 7, 2);
        // Content top, the same base showList used to place the rows, so labels land 13 pixels
        // above their fields.
        final int n = this.dialogY + Dialog.bottomPadding + GameState.padding;
        // With scrolling, drawing is clipped to the body below the title and shifted up by the
        // scroll offset.
        if (this.scrollBar != null) {
            if (GameState.wideLayout) {
                painter.setClip(this.dialogX, n - GameState.padding / 2, this.dialogWidth, this.dialogHeight - GameState.padding * 2 - GameState.padding / 2);
            }
            else {
                painter.setClip(this.dialogX, n - GameState.padding / 2, this.dialogWidth, this.dialogHeight - GameState.padding - GameState.padding / 2);
            }
            painter.translate(0, -this.scrollBar.offset);
        }
        if (this.isList) {
            for (int i = 0; i < this.fields.length; ++i) {
                this.font.draw(painter, this.lines[i], GameCanvas.screenWidth / 2, n - 5 + i * (Config2.fieldHeight() + 18), 2);
                this.fields[i].drawInList(painter);
            }
            if (this.wrappedText != null) {
                // Footer text starts where the next row would.
                final int n2 = n - 5 + this.fields.length * (Config2.fieldHeight() + 18);
                for (int j = 0; j < this.wrappedText.length; ++j) {
                    Fonts.small.draw(painter, this.wrappedText[j], this.dialogX + 5, n2 + j * GameState.lineHeight, 0);
                }
            }
        }
        else {
            for (int k = 0; k < this.lines.length; ++k) {
                this.font.draw(painter, this.lines[k], GameCanvas.screenWidth / 2, n + k * 15 - 5, 2);
            }
            this.inputField.draw(painter);
        }
        if (this.scrollBar != null) {
            GameState.drawHud(painter);
        }
        // Base buttons are drawn last, above the content.
        super.drawContent(painter);
    }

    /**
     * Only the first focused field receives the key; with no field focused the key is dropped.
     */
    @Override
    public final void handleKey(final int n) {
        if (this.isList) {
            for (int i = 0; i < this.fields.length; ++i) {
                if (this.fields[i].isFocused()) {
                    this.fields[i].handleKey(n);
                    break;
                }
            }
        }
        else {
            this.inputField.handleKey(n);
        }
    }

    /**
     * Keys are handled before the fields update, and the base tick runs last.
     */
    @Override
    public final void onTick() {
        this.handleInput();
        this.updateField();
        if (this.isList) {
            if (this.scrollBar != null) {
                this.scrollBar.applyMomentum();
            }
            for (int i = 0; i < this.fields.length; ++i) {
                this.fields[i].update();
            }
        }
        else if (this.inputField != null) {
            this.inputField.update();
            // Non-wide layout forces the soft focus back to the input field's button on every
            // tick.
            if (!GameState.wideLayout && this.focusButton != this.inputField.button) {
                this.focusButton = this.inputField.button;
            }
        }
        super.onTick();
    }

    @Override
    public final void handleInput() {
        if (this.isList) {
            // Key 8 moves focus to the next field, wrapping from the last to the first, which also
            // scrolls back to the top.
            if (GameState.keys[8]) {
                for (int i = 0; i < this.fields.length; ++i) {
                    if (this.fields[i].isFocused()) {
                        this.fields[i].setFocused(false);
                        if (i < this.fields.length - 1) {
                            this.fields[i + 1].setFocused(true);
                            if (!GameState.wideLayout) {
                                this.focusButton = this.fields[i + 1].button;
                            }
                            if (this.scrollBar != null) {
                                // Scrolls so the new row sits about a quarter of the box height
                                // from the top: row 3 with field height 20 and box height 200
                                // gives 3*38 - 50 = 64.
                                this.scrollBar.setOffset((i + 1) * (Config2.fieldHeight() + 18) - this.dialogHeight / 4);
                            }
                        }
                        else {
                            this.fields[0].setFocused(true);
                            if (!GameState.wideLayout) {
                                this.focusButton = this.fields[0].button;
                            }
                            if (this.scrollBar != null) {
                                this.scrollBar.setOffset(0);
                            }
                        }
                        break;
                    }
                }
                // Cleared so one press moves focus by one row.
                GameState.clearKey(8);
            }
            else if (GameState.keys[2]) {
                for (int j = 0; j < this.fields.length; ++j) {
                    if (this.fields[j].isFocused()) {
                        this.fields[j].setFocused(false);
                        if (j > 0) {
                            this.fields[j - 1].setFocused(true);
                            if (!GameState.wideLayout) {
                                this.focusButton = this.fields[j - 1].button;
                            }
                            if (this.scrollBar != null) {
                                this.scrollBar.setOffset((j - 1) * (Config2.fieldHeight() + 18) - this.dialogHeight / 4);
                            }
                        }
                        else {
                            this.fields[this.fields.length - 1].setFocused(true);
                            if (!GameState.wideLayout) {
                                this.focusButton = this.fields[this.fields.length - 1].button;
                            }
                            if (this.scrollBar != null) {
                                this.scrollBar.setOffset(this.scrollBar.maxOffset);
                            }
                        }
                        break;
                    }
                }
                GameState.clearKey(2);
            }
        }
        super.handleInput();
        // refreshLayout runs after the base input handling on every call.
        this.refreshLayout();
    }

    @Override
    public final void updateField() {
        if (this.isList) {
            // Without a scroll bar each field handles input itself; with one, input drives the
            // scroll bar and the fields only receive its offset while the pointer is over the
            // body.
            if (this.scrollBar == null) {
                for (int i = 0; i < this.fields.length; ++i) {
                    this.fields[i].handleInput();
                }
            }
            else {
                this.scrollBar.updateVertical();
                final int n = this.dialogY + Dialog.bottomPadding + GameState.padding / 2;
                if (GameState.isPointerIn(this.dialogX, n, this.dialogWidth, this.dialogHeight - GameState.padding * 2)) {
                    for (int j = 0; j < this.fields.length; ++j) {
                        this.fields[j].setScroll(this.scrollBar.offset);
                    }
                }
            }
        }
        else if (this.inputField != null) {
            this.inputField.handleInput();
        }
        super.updateField();
    }

    /**
     * Resets the shared statics; a new Dialog must be built before showList can fall back to the
     * default button again.
     */
    public static void clears() {
        Dialog.topPadding = 0;
        Dialog.bottomPadding = 0;
        Dialog.defaultButton = null;
    }
}
