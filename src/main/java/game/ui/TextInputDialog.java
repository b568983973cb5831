/*
 * Lazily created singleton that opens a text-entry dialog through GameState. showTextInput does
 * nothing while the text input state is already current. Otherwise it builds a Button with action
 * 46 aimed at GameState.backScreen, stores it in World.inputButton and passes it to openDialog.
 * clears drops the instance, so the next getInstance call builds a new one.
 */
package game.ui;

public final class TextInputDialog extends ScreenHolder {
    private static TextInputDialog instance = null;

    private Menu content = new Menu();

    static {
        Static.regClass(1);
        cinitclone();
    }

    public static TextInputDialog getInstance() {
        if (TextInputDialog.instance == null) {
            TextInputDialog.instance = new TextInputDialog();
        }

        return TextInputDialog.instance;
    }

    public final void showTextInput() {
        if (GameState.currentState == GameState.textInputState) {
            return;
        }

        String dialogText = Strings.defaultText;
        // Pending text replaces the default only when it is longer than 10 characters, and it is
        // then emptied so it is used once; shorter text is left in place.
        if (GameState.pendingText != null)
            if (GameState.pendingText.length() > 10) {
                dialogText = GameState.pendingText;
                GameState.pendingText = "";
            }

        World.inputButton = new Button(Strings.confirmLabel, 46, GameState.backScreen);
        GameState.openDialog(dialogText, World.inputButton, true);
    }
    public static void cinitclone() {

    }
    public static void clears() {
        TextInputDialog.instance = null;
    }

}
