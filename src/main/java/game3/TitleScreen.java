/*
 * Lazily created singleton whose refresh opens the start menu when the game is not already in its
 * title state.
 */
package game3;

public final class TitleScreen extends StyledWidget {
    private TextBuffer menu = new TextBuffer();
    private static TitleScreen instance;

    static {
        Static.regClass(1);
        initStatics();
    }

    /**
     * Creates the instance on the first call; clears() sets it back to null, so the next call
     * builds a new one.
     */
    public static TitleScreen getInstance() {
        if(instance == null)
            instance = new TitleScreen();
        
        return instance;
    }

    public final void refresh() {
        if(Game.state != Game.titleState) {
            // A pending message replaces the default text only when it is longer than 10
            // characters, and it is then consumed by setting it to the empty string. Shorter
            // messages are left pending.
            String msgText = Strings.defaultText;
            if(Game.pendingMessage != null && Game.pendingMessage.length() > 10) {
                msgText = Game.pendingMessage;
                Game.pendingMessage = "";
            }
            GameWorldScreen.startButton = new ButtonWidget(Strings.playLabel, 46, Game.defaultStyle);
            Game.openMenu(msgText, GameWorldScreen.startButton, true);
        }
    }

    public static void initStatics() {}

    public static void clears() {
        instance = null;
    }
}
