package unnamed;

public final class ChatInputState extends ManagedScreen {

    /**
     * Each instance has its own buffer, so after clears() the next instance starts with an empty
     * history.
     */
    private Buffer history = new Buffer();

    /** Singleton instance. */
    private static ChatInputState instance;

    static {
        Static.regClass(1);
        cinitclone();
    }

    /**
     * Returns the singleton instance, creating it lazily on first access.
     *
     * @return the ChatInputState singleton
     */
    public static ChatInputState getInstance() {
        // Created lazily with no locking. After clears() the next call builds a fresh instance.
        if (instance == null) {
            instance = new ChatInputState();
        }
        return instance;
    }

    /**
     * Static initialization hook; nothing to set here.
     */
    public static void cinitclone() {

    }

    /**
     * Unless the idle screen is current, shows a menu with the pending input
     * (when longer than 10 characters) or the default text.
     */
    public final void sendChatInput() {
        if (Game.currentScreen != Game.idleScreen) {
            String message = Strings.defaultInput;
            // Input of 10 characters or fewer is left in place and the default text is shown.
            // Longer input is shown once and then cleared.
            if (Game.pendingInput != null && Game.pendingInput.length() > 10) {
                message = Game.pendingInput;
                Game.pendingInput = "";
            }
            // Kept in GameWorldScreen.menuExtra so the menu button stays reachable after showMenu.
            GameWorldScreen.menuExtra = new Button(Strings.sendLabel, 46, Game.cancelImage);
            Game.showMenu(message, GameWorldScreen.menuExtra, true);
        }
    }

    /**
     * Clears the singleton instance.
     */
    public static void clears() {
        instance = null;
    }
}
