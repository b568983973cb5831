package game8;

/** Base of the input/list dialog: a box at the bottom with text lines and focus buttons. */
public class Dialog6 extends GameScreen {

    public Fonts font = Fonts.plainFont;

    /** Back (-1) closes the dialog. */
    public void handleAction(int id, int param) {
        // Any other id goes to onCommand, which the subclass defines.
        if (id == -1) GameState.closeDialog();
        else onCommand(id, param);
    }

    public void drawBase(GfxContext g) {
        Widget.drawFrame(g, dialogX, dialogY, dialogWidth, height, (byte) 0, 2);
        if (lines != null) {
            // Lines are 15 px apart, starting 6 px below the top. This matches the 15 px per line
            // that openMessage allows.
            for (int i = 0; i < lines.length; i++) font.drawString(g, lines[i], dialogX + 10, dialogY + 6 + i * 15, Fonts.LEFT);
        }
    }

    public void update() {
        // A waiting message (state 9) takes no input at all: no button updates and no keys, so
        // only code can close it.
        if (state == 9) return;
        if (focusButton != null) focusButton.updateInput();
        if (altButton != null) altButton.updateInput();
        // updateInput clears the hover outside touch mode: the focused button is lit for keys
        if (focus != null && GameState.isKeyMode()) focus.hovered = true;
        handleKeys();
    }

    /**
     * Message box: wrapped text, the given button (or none) and, when closable, a back button.
     * State 9 is a waiting message without buttons.
     */
    public void openMessage(String text, Button confirm, boolean closable) {
        dialogWidth = GameCanvas.canvasWidth - 30;
        lines = font.wrap(text, dialogWidth - 20);
        // Height is 15 px per line, plus 10, the button row and the margin. For example, 3 lines
        // with margin 10 give 65 + Button.defaultHeight.
        height = 15 * lines.length + 10 + Button.defaultHeight + GameState.margin;
        dialogX = GameCanvas.centerX - dialogWidth / 2;
        // The bottom edge lands at canvasHeight - 2*margin + 15. With margin 10 that is 5 px above
        // the screen bottom.
        dialogY = GameCanvas.canvasHeight - (GameState.margin << 1) - height + 15;
        int buttonY = dialogY + height - Button.defaultHeight / 2 - 4;
        // As in Dialog: the confirm button is the alternate one (left soft key), back is on the right.
        altButton = confirm;
        focusButton = closable ? new Button(Strings.backLabel, -1, this) : null;
        // With two buttons they sit at the quarter and three-quarter points; a single button is
        // centred.
        if (altButton != null && focusButton != null) {
            altButton.setPlacement(dialogX + dialogWidth / 4, buttonY, null, altButton.label);
            focusButton.setPlacement(dialogX + dialogWidth * 3 / 4, buttonY, null, focusButton.label);
        } else if (altButton != null) {
            altButton.setPlacement(GameCanvas.centerX, buttonY, null, altButton.label);
        } else if (focusButton != null) {
            focusButton.setPlacement(GameCanvas.centerX, buttonY, null, focusButton.label);
        }
        // Focus prefers the confirm button, and is null when the dialog has neither button.
        focus = altButton != null ? altButton : focusButton;
    }

    public void paint(GfxContext g) {
        drawBase(g);
        // A waiting message draws its frame and text but no buttons.
        if (state == 9) return;
        if (focusButton != null) focusButton.draw(g, focusButton.posX, focusButton.posY);
        if (altButton != null) altButton.draw(g, altButton.posX, altButton.posY);
    }

    public void handleKeys() {
        // Fire activates the focused button. The soft keys always activate their own button,
        // whatever has the focus.
        if (focus != null && GameState.keys[5]) {
            GameState.clearKey(5);
            focus.activate();
        } else if (altButton != null && GameState.keys[GameState.KEY_SOFT_LEFT]) {
            GameState.clearKey(GameState.KEY_SOFT_LEFT);
            altButton.activate();
        } else if (focusButton != null && GameState.keys[GameState.KEY_SOFT_RIGHT]) {
            GameState.clearKey(GameState.KEY_SOFT_RIGHT);
            focusButton.activate();
        } else if (GameState.isKeyPressed(0) || GameState.isKeyPressed(2)) {
            GameState.clearKey(0);
            GameState.clearKey(2);
            if (altButton != null && focusButton != null) focus = focus == focusButton ? altButton : focusButton;
        }
        // GameScreen.handleKeys runs after whichever branch above was taken.
        super.handleKeys();
    }

    public Button altButton;
    public int dialogWidth;
    public int dialogX;
    public int dialogY;
    public Button focus;
    public int height;
    public String[] lines;
    public int state;

    public void refresh() {
    }
}
