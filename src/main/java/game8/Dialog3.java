package game8;

/**
 * Account registration (login menu command 13): user name, password and its confirmation; OK
 * sends the register request (Network.connect), back closes the window.
 */
public final class Dialog3 extends Dialog6 {

    private TextBox[] fields;
    /** Field with the key focus; fields.length means the buttons row. */
    private int field;

    public final void show() {
        dialogWidth = GameCanvas.canvasWidth - 30;
        // Width is the screen less 30, capped at 200: a 240-wide screen gives 200, a 176-wide one
        // 146.
        if (dialogWidth > 200) {
            dialogWidth = 200;
        }
        // Each field row is the field height plus 6 px. The height adds the title, three rows, the
        // button row and 10 px.
        int rowHeight = TextBox.fieldHeight() + 6;
        height = 20 + rowHeight * 3 + Button.defaultHeight + 10;
        dialogX = GameCanvas.centerX - dialogWidth / 2;
        dialogY = GameCanvas.centerY - height / 2;
        lines = new String[] {Strings.registerLabel};

        String[] hints = {Strings.usernameHint, Strings.passwordHint, Strings.confirmPasswordHint};
        fields = new TextBox[3];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = new TextBox(dialogX + 10, dialogY + 22 + i * rowHeight, dialogWidth - 20);
            fields[i].setHint(hints[i]);
            fields[i].setText("");
        }
        // The password and its confirmation both use input mode 2; the user name keeps the default
        // mode.
        fields[1].setInputMode(2);
        fields[2].setInputMode(2);

        int buttonY = dialogY + height - Button.defaultHeight / 2 - 4;
        // As in Dialog6: OK on the left (left soft key), back on the right (right soft key).
        altButton = new Button(Strings.okLabel, 0, this);
        focusButton = new Button(Strings.backLabel, -1, this);
        altButton.setPlacement(dialogX + dialogWidth / 4, buttonY, null, altButton.label);
        focusButton.setPlacement(dialogX + dialogWidth * 3 / 4, buttonY, null, focusButton.label);
        focus = altButton;
        // In touch mode no field starts focused: field is set to fields.length, which means the
        // buttons row.
        setField(GameState.touchMode ? fields.length : 0);
    }

    private void setField(int index) {
        field = index;
        for (int i = 0; i < fields.length; i++) {
            fields[i].setFocused(i == field);
        }
    }

    /**
     * Only id 0 (OK) acts here, because Dialog6.handleAction closes the dialog on back (-1) before
     * this is reached.
     */
    public final void onCommand(int id, int param) {
        if (id != 0) {
            return;
        }
        // The user name is trimmed before it is checked and sent. The password is sent as typed
        // and is only checked for being other than blank.
        String user = fields[0].getText().trim();
        String pass = fields[1].getText();
        if (user.length() == 0 || pass.trim().length() == 0) {
            GameState.showMessage(Strings.emptyFieldsMessage);
        } else if (!pass.equals(fields[2].getText())) {
            GameState.showMessage(Strings.passwordMismatchMessage);
        } else {
            // The dialog closes before the connection opens. Any message shown while connecting is
            // therefore not closed with it.
            GameState.closeDialog();
            GameState.beginNetwork();
            Network.getInstance().connect(user, pass);
            GameState.endNetwork();
        }
    }

    public final void update() {
        for (int i = 0; i < fields.length; i++) {
            fields[i].update();
        }
        // Fields update before super.update, which runs handleKeys, so each field reads its input
        // before the key handling below.
        super.update();
        if (field < fields.length) {
            focus.hovered = false; // a field has the key focus: no button is lit
        }
    }

    /** Up/down walk the three fields and the buttons row; fire on a field opens its editor. */
    public final void handleKeys() {
        // Up from the first field wraps to the buttons row, and down from the buttons row wraps to
        // the first field.
        if (GameState.isKeyDown(1)) {
            GameState.clearKey(1);
            setField(field == 0 ? fields.length : field - 1);
        } else if (GameState.isKeyDown(3)) {
            GameState.clearKey(3);
            setField(field == fields.length ? 0 : field + 1);
        } else if (field < fields.length && GameState.keys[5]) {
            fields[field].handleKey(5);
        } else {
            super.handleKeys();
        }
    }

    public final void paint(GfxContext g) {
        super.paint(g);
        for (int i = 0; i < fields.length; i++) {
            fields[i].paint(g);
        }
    }
}
