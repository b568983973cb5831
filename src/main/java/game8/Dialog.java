/*
 * A modal text-entry dialog built on Dialog6, in two modes. openInput builds a wrapped prompt with
 * one TextBox; openList builds one labelled TextBox per option, an optional hint, and a
 * DragScroller when the content is taller than the screen allows. Each frame, update runs
 * handleKeys, then refresh, then the field updates, then super.update. paint draws the panel, the
 * title and the fields, shifted by the scroll offset, and then the buttons. onCommand with id 0
 * sends the field texts to Network with the stored action code; id -1 closes. The static offsetY
 * and padding are layout values shared by every instance.
 */
package game8;

public final class Dialog extends Dialog6 {
    
    /**
     * Single field of input mode; list mode uses inputFields instead, and openInput sets that
     * array to null.
     */
    public TextBox inputField;
    private Button cancelButton;
    /**
     * A non-null array makes onCommand submit every field's text instead of inputField's.
     */
    public TextBox[] inputFields;
    /**
     * Chooses the list or single-field path in paint, handleFieldKey, handleKeys, update and
     * refresh.
     */
    private boolean listMode = false;
    private boolean submitted = false;
    private String title;
    private String[] hintLines;
    /**
     * Room kept at the bottom for the on-screen confirm button in compact layout; static, so it is
     * shared by every instance.
     */
    private static int offsetY;
    /**
     * Static top padding; the constructor sets it to 15.
     */
    private static int padding;
    //gui field info yeu cau edit vua update no cuoi ve goi cho server cap nhat lai
    private short action;
    private Fonts font = Fonts.defaultFont;
    /**
     * Static and replaced by each constructor; openList uses it when no confirm button is passed.
     */
    private static Button defaultButton;
    //scroll cho dialouge khi overflow
    private DragScroller scrollBar;

    static {
        Static.regClass(41);
        cinitclone();
    }

    /**
     * Zeroes the shared layout values; the constructor sets them again, so instances created
     * afterwards see the constructor's values.
     */
    public static void cinitclone() {
        offsetY = 0;
        padding = 0;
    }

    public Dialog() {
        // Command ids match onCommand: -1 closes the dialog and 0 submits the fields.
        this.cancelButton = new Button(Strings.close, -1);
        defaultButton = new Button(Strings.okLabel, 0);

        padding = 15;
        
        if (GameState.compact) {
            // Outside compact layout offsetY keeps its previous static value, which is 0 after
            // cinitclone or clears.
            offsetY = Button.defaultHeight + 5;
        }
    }

    /**
     * Every path calls super.onCommand except case 0 when neither inputFields nor inputField
     * exists.
     */
    public final void onCommand(int id, int param) {
        switch (id) {
            case -1:
                // Closing clears the active dialog if one is set, otherwise the last dialog.
                if (GameState.activeDialog != null) {
                    GameState.activeDialog = null;
                } else {
                    GameState.lastDialog = null;
                }
                break;
            case 0:
                String[] data;
                if (inputFields != null) {
                    // List mode sends one string per field, in field order.
                    data = new String[inputFields.length];
                    for (int i = 0; i < inputFields.length; i++) {
                        data[i] = inputFields[i].getText();
                    }
                } else {
                    if (this.inputField == null) {
                        // Returning here also skips super.onCommand.
                        return;
                    }
                    data = new String[1];
                    data[0] = this.inputField.getText();
                }
                Network.getInstance().send(this.action, data);
                GameState.clearMenus();
                break;
        }
        super.onCommand(id, param);
    }

    // ================= input dialog  =================
    public final void openInput(String text, Button confirm, boolean numericOnly, String title) {
        this.scrollBar = null;
        this.listMode = false;
        this.inputFields = null;
        this.submitted = false;
        //reset widget
        this.focusButton = null;
        this.focus = null;
        this.altButton = null;

        // A null confirm button hides the dialog; the compact layout then places no confirm
        // button.
        if (confirm == null) {
            GameState.activeDialog = null;
        }

        //dialog
        this.dialogWidth = (GameCanvas.canvasWidth - 30);
        if (this.dialogWidth > 200) {
            this.dialogWidth = 200;
        }
        this.lines = this.font.wrap(text, this.dialogWidth - 20);
        
        this.title = title;
        
        //inputfield height + 10
        this.height = 15 * this.lines.length + 10 + TextBox.fieldHeight() + GameState.margin;
        this.height += offsetY + padding;
       
        this.dialogX = GameCanvas.centerX - this.dialogWidth / 2;
        // The dialog's bottom edge lands at canvas height minus two margins plus 15, so it sits
        // near the bottom of the screen.
        this.dialogY = GameCanvas.canvasHeight - (GameState.margin << 1) - this.height + 15;

        // The field sits its own height plus 8 above the bottom, raised by offsetY so the compact
        // confirm button fits beneath it.
        this.inputField = new TextBox(this.dialogX + 10, this.dialogY + this.height - offsetY - (TextBox.fieldHeight() + 8), this.dialogWidth - 20);
        this.inputField.setMaxLength(100);
        
        if (numericOnly) {
            this.inputField.setInputType(1); //TYPE_NUMERIC
        }
        
        this.inputField.setText("");

        // In both layouts confirm is the alternate button (left soft key), close the focus button
        // (right soft key) and fire opens the field. Compact mode places them on screen: a confirm
        // button and an icon close button.
        if (GameState.compact) {

            if (confirm != null) {
                confirm.setPlacement(this.dialogX + this.dialogWidth / 2, this.dialogY + this.height - Button.defaultHeight / 2 - 5, null, confirm.label);
            }
            this.cancelButton.setPlacement(this.dialogX + this.dialogWidth - 13, this.dialogY + 13, ActionBar.closeIcon, "");
            // The soft keys mirror the buttons: right closes and left confirms.
            this.focus = this.inputField.enterButton;
            this.focusButton = this.cancelButton;
            this.altButton = confirm;
            this.inputField.label = text;
            // In key mode the field gets focus straight away; in touch mode it waits to be tapped.
            if (GameState.isKeyMode()) {
                this.inputField.setFocused(true);
            }
            this.rightCommand = this.focusButton;
            this.leftCommand = this.altButton;

        } else {
            this.altButton = confirm;
            this.focusButton = this.cancelButton;
            this.inputField.setFocused(true);
            this.focus = this.inputField.enterButton;
        }
    }

    // ================= list dialog =================
    public final void openList(String[] options, String title, short actionID, Button confirm, String hint) {
        // With no confirm given, the shared default OK button (command 0, submit) is used.
        if (confirm == null) {
            confirm = defaultButton;
        }

        this.scrollBar = null;
        this.hintLines = null;
        this.action = actionID;
        this.listMode = true;
        this.submitted = false;
        //reset widget
        this.focusButton = null;
        this.focus = null;
        this.altButton = null;

        //list
        this.dialogWidth = (GameCanvas.canvasWidth - 30);
        if (this.dialogWidth > 160) {
            this.dialogWidth = 160;
        }
        
        // Each option becomes the label of its own field; options needs at least one entry, since
        // the first field is focused further down.
        this.inputFields = new TextBox[options.length];
        this.lines = options;
        this.title = title;
        // Each row takes field height plus 18. Example: field height 20 and 3 options give 38 * 3
        // + 6 = 120, plus a margin, offsetY and padding.
        this.height = (TextBox.fieldHeight() + 18) * lines.length + 6 + GameState.margin;
        
        this.height += offsetY + padding;
        if (hint != null && hint.length() > 0) {
            this.hintLines = Fonts.titleFont.wrap(hint, this.dialogWidth - 10);
            this.height += GameState.lineHeight * this.hintLines.length;
        }
        
        int fullHeight = 0; //fullHeight = full ; this.height = limited

        // If the content is taller than the screen allows, the height is capped and a scroller
        // covers the overflow (fullHeight minus height).
        if (GameState.compact) {
            // Example (non-compact, canvas 240, margin 10): a height of 300 exceeds 220, so
            // fullHeight becomes 300, height becomes 220, and the scroller covers 80 px. Compact
            // layout allows one margin more.
            if (this.height > GameCanvas.canvasHeight - GameState.margin) {
                fullHeight = this.height;
                this.height = GameCanvas.canvasHeight - GameState.margin;
            }

        } else if (this.height > GameCanvas.canvasHeight - (GameState.margin << 1)) {
            fullHeight = this.height;
            this.height = GameCanvas.canvasHeight - (GameState.margin << 1);
        }
        
        this.dialogX = GameCanvas.centerX - this.dialogWidth / 2;

        this.dialogY = GameCanvas.canvasHeight - (GameState.margin << 1) - this.height + 15;
        if (fullHeight > 0) {
            if (GameState.compact) {
                // A capped compact dialog ends one margin lower than the usual position.
                this.dialogY = GameCanvas.canvasHeight - GameState.margin - this.height + 15;
            } else {
                this.dialogY = GameCanvas.canvasHeight - (GameState.margin << 1) - this.height + 15;
            }

            // The scroll range is fullHeight minus the capped height.
            this.scrollBar = new DragScroller(this.dialogX, this.dialogY, this.dialogWidth, this.height, 0, 0, fullHeight - this.height, true);
        }

        for (int i = 0; i < this.inputFields.length; i++) {
            // Rows use the same pitch (field height plus 18) as the height above, the labels in
            // paint and the scroll targets in handleKeys; these must change together.
            this.inputFields[i] = new TextBox(this.dialogX + 10, this.dialogY + 8 + (TextBox.fieldHeight() + 18) * i + padding + GameState.margin, this.dialogWidth - 20);
            this.inputFields[i].setText("");

        }
        
        if (GameState.compact) {
            this.cancelButton.setPlacement(this.dialogX + this.dialogWidth - 13, this.dialogY + 13, ActionBar.closeIcon, "");
            this.focusButton = this.cancelButton;
            confirm.setPlacement(this.dialogX + this.dialogWidth / 2, this.dialogY + this.height - Button.defaultHeight / 2 - 3, null, confirm.label);
            this.altButton = confirm;

            // Unlike openInput, the list sets its soft keys only in key mode.
            if (GameState.isKeyMode()) {
                this.inputFields[0].setFocused(true);
                this.rightCommand = this.focusButton;
                this.leftCommand = this.altButton;
            }
        } else {
            this.altButton = confirm;
            this.focusButton = this.cancelButton;
        }
        
        // The first field's enter button takes focus, as in openInput; without the compact layout
        // the field is focused too.
        if (!GameState.compact) {
            this.inputFields[0].setFocused(true);
        }
        this.focus = this.inputFields[0].enterButton;
    }

    /**
     * Fills fields in order: extra items are dropped, and fields with no item keep their text.
     * This does nothing outside list mode.
     */
    public final void updateItems(String[] items) {
        if (this.inputFields == null) {
            return;
        }
        for (int i = 0; i < this.inputFields.length; i++) {
            if (i < items.length) {
                this.inputFields[i].setText(items[i]);
            }
        }
    }

    // ================= draw =================
    public final void paint(GfxContext g) {
        GameState.drawBackdrop(g);
        Widget.drawPanel(g, this.dialogX, this.dialogY, this.dialogWidth, this.height, (byte) 2, 4);
        
        g.setColor(0xFFF3B74E);
        g.fillRoundRect(this.dialogX + 15, this.dialogY + 5, this.dialogWidth - 25, 16, 4, 4);
        Fonts.textRenderer.drawString(g, this.title, this.dialogX + this.dialogWidth / 2, this.dialogY + 7, Fonts.CENTER);
        
        // Top of the content area, below the title bar.
        int drawY = this.dialogY + padding + GameState.margin;
        if (this.scrollBar != null) {
            if (GameState.compact) {
                // The clip leaves the bottom band, where the buttons sit, out of the scrolled
                // area: two and a half margins in compact layout, one and a half otherwise.
                g.setClip(this.dialogX, drawY - GameState.margin / 2, this.dialogWidth, this.height - (GameState.margin << 1) - GameState.margin / 2);
            } else {
                g.setClip(this.dialogX, drawY - GameState.margin / 2, this.dialogWidth, this.height - GameState.margin - GameState.margin / 2);
            }
            // Content is translated by the scroll offset inside the clip, which is reset before the
            // buttons are drawn.
            g.translate(0, -this.scrollBar.scrollOffset);
        }

        if (this.listMode) {
            for (int i = 0; i < this.inputFields.length; i++) {
                // Labels are centred on the canvas, 5 px above their field's row.
                this.font.drawString(g, lines[i], GameCanvas.canvasWidth / 2, drawY - 5 + i * (TextBox.fieldHeight() + 18), Fonts.CENTER);
                this.inputFields[i].drawField(g);
            }

            if (this.hintLines != null) {
                // The hint starts one row pitch below the last field.
                int hintY = drawY - 5 + this.inputFields.length * (TextBox.fieldHeight() + 18);
                for (int i = 0; i < this.hintLines.length; i++) {
                    Fonts.smallFont.drawString(g, this.hintLines[i], this.dialogX + 5, hintY + i * GameState.lineHeight, Fonts.LEFT);
                }
            }
        } else {
            for (int i = 0; i < this.lines.length; i++) {
                // The 15 px line pitch matches the height formula in openInput.
                this.font.drawString(g, this.lines[i], GameCanvas.canvasWidth / 2, drawY + i * 15 - 5, Fonts.CENTER);
            }
            this.inputField.draw(g);
        }
        
        if (this.scrollBar != null) {
            GameState.resetClip(g);
        }
        if (this.focusButton != null) this.focusButton.draw(g, this.focusButton.posX, this.focusButton.posY);
        if (this.altButton != null) this.altButton.draw(g, this.altButton.posX, this.altButton.posY);
    }

    /**
     * In list mode only the first focused field gets the key; if none is focused, the key is
     * dropped.
     */
    public final void handleFieldKey(int key) {
        if (this.listMode) {
            for (int i = 0; i < this.inputFields.length; i++) {
                if (this.inputFields[i].isFocused()) {
                    this.inputFields[i].handleKey(key);
                    return;
                }
            }
        } else {
            this.inputField.handleKey(key);
        }
    }

    /**
     * Keys are handled before refresh, so focus and scroll targets change before field positions
     * are applied.
     */
    public final void update() {
        handleKeys();
        refresh();

        if (this.listMode) {
            if (this.scrollBar != null) {
                this.scrollBar.step();
            }
            for (int i = 0; i < this.inputFields.length; i++) {
                this.inputFields[i].update();
            }
        } else if (this.inputField != null) {
            this.inputField.update();
            // Outside compact layout, focus is set back to the field's enter button every frame,
            // undoing any change made elsewhere.
            if (!GameState.compact && this.focus != this.inputField.enterButton) {
                this.focus = this.inputField.enterButton;
            }
        }

        super.update();
    }

    // ================= keyboard =================
    public final void handleKeys() {
        // Fire on a focused field opens its editor (handleFieldKey hands the key to the field).
        if (GameState.keys[5]) {
            handleFieldKey(5);
        }
        if (this.listMode) {
            int i;
            // Key 8 moves to the next field and key 2 to the previous one, each wrapping around at
            // the ends.
            if (GameState.keys[8]) { //move next input
                for (i = 0; i < this.inputFields.length; i++) {
                    if (this.inputFields[i].isFocused()) {
                        this.inputFields[i].setFocused(false);
                        if (i < this.inputFields.length - 1) {
                            this.inputFields[i + 1].setFocused(true);
                            if (!GameState.compact) {
                                this.focus = this.inputFields[i + 1].enterButton;
                            }
                            if (this.scrollBar != null) {
                                // The target puts the focused row a quarter of the dialog height
                                // below the top. Example: field height 20, moving to row 3 with
                                // height 200 gives 38 * 3 - 50 = 64.
                                this.scrollBar.setTarget((TextBox.fieldHeight() + 18) * (i + 1) - this.height / 4);
                            }
                        } else {
                            this.inputFields[0].setFocused(true);
                            if (!GameState.compact) {
                                this.focus = this.inputFields[0].enterButton;
                            }
                            if (this.scrollBar != null) {
                                this.scrollBar.setTarget(0);
                            }
                        }
                        break;
                    }
                }
                // Clearing the key makes one press move focus only one field.
                GameState.clearKey(8);
                //sang input truoc neu khong la input dau
            } else if (GameState.keys[2]) {
                for (i = 0; i < this.inputFields.length; i++) {
                    if (this.inputFields[i].isFocused()) {
                        this.inputFields[i].setFocused(false);
                        if (i > 0) {
                            this.inputFields[i - 1].setFocused(true);
                            if (!GameState.compact) {
                                this.focus = this.inputFields[i - 1].enterButton;
                            }
                            if (this.scrollBar != null) {
                                this.scrollBar.setTarget((TextBox.fieldHeight() + 18) * (i - 1) - this.height / 4);
                            }
                        } else {
                            this.inputFields[this.inputFields.length - 1].setFocused(true);
                            if (!GameState.compact) {
                                this.focus = this.inputFields[this.inputFields.length - 1].enterButton;
                            }
                            if (this.scrollBar != null) {
                                // Wrapping back to the last field scrolls to the bottom of the
                                // range.
                                this.scrollBar.setTarget(this.scrollBar.maxOffset);
                            }
                        }
                        break;
                    }
                }
                GameState.clearKey(2);
            }
        }

        super.handleKeys();
        // The cursor is updated after Dialog6 has handled its keys.
        updateCursor();
    }

    //apply position vao  TextBox
    public final void refresh() {
        // Without a scroller, fields take their plain positions. With one, the scroller follows
        // the pointer, and the fields shift by its offset only while the pointer is inside the
        // scroll area.
        if (this.listMode) {
            if (this.scrollBar == null) {
                for (int i = 0; i < this.inputFields.length; i++) {
                    this.inputFields[i].refresh();
                }
            } else {
                this.scrollBar.trackPointerY();
                int scrollTop = this.dialogY + padding + GameState.margin / 2;
                if (GameState.isPointerIn(this.dialogX, scrollTop, this.dialogWidth, this.height - (GameState.margin << 1))) {
                    for (int i = 0; i < this.inputFields.length; i++) {
                        this.inputFields[i].scrollBy(this.scrollBar.scrollOffset);
                    }
                }
            }
        } else if (this.inputField != null) {
            this.inputField.refresh();
        }

        super.refresh();
    }

    /**
     * This also drops the default button; openList with a null confirm needs a new Dialog
     * constructed first.
     */
    public static void clears() {
        offsetY = 0;
        padding = 0;
        defaultButton = null;
    }
}
