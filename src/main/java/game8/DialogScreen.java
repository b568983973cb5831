package game8;

public final class DialogScreen extends game8.ViewBase
{
    private game8.Cache state;
    private static game8.DialogScreen instance;

    static
    {
        game8.Static.regClass(1);
        cinitclone();
    }

    public DialogScreen()
    {
        super();
        state = new game8.Cache();
    }

    /**
     * Created lazily on first use. clears() drops the instance, so the next call builds a new one.
     */
    public static game8.DialogScreen getInstance()
    {
        if (game8.DialogScreen.instance == null)
            game8.DialogScreen.instance = new game8.DialogScreen();

        return game8.DialogScreen.instance;
    }

    public final void showDialog()
    {
        // Does nothing while no state is active.
        if (game8.GameState.currentScreen == game8.GameState.stateNone)
            return;

        String text = game8.Strings.defaultPrompt;
        // Pending text replaces the default prompt only when it is longer than 10 characters. It
        // is then consumed so it shows once, and shorter pending text stays queued.
        if ((game8.GameState.pendingText != null) && (game8.GameState.pendingText.length() > 10))
        {
            text = game8.GameState.pendingText;
            game8.GameState.pendingText = "";
        }

        // A fresh back button is created on each call.
        game8.GameScreen2.menuBackAlt = new game8.Button(game8.Strings.backLabel, 46, game8.GameState.mainScreen);
        game8.GameState.showPrompt(text, game8.GameScreen2.menuBackAlt, true);
    }

    public static void cinitclone()
    {
    }

    public static void clears()
    {
        game8.DialogScreen.instance = null;
    }


}
