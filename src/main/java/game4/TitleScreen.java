package game4;

public final class TitleScreen extends ViewBase {
	static {
		Static.regClass(1);
		cinitclone();
	}
	private static TitleScreen instance;
	private Layout chatBuffer = new Layout();
	/**
	 * Created lazily. clears() drops the instance, so the next call builds a new one.
	 */
	public static TitleScreen getInstance() {
		if (null == instance) {
			instance = new TitleScreen();
		}
		return instance;
	}
	/**
	 * Does nothing in STATE_IDLE. A pending name longer than 10 characters replaces the default
	 * message and is consumed, so it is shown once. Shorter names stay pending.
	 */
	public final void sendChat() {
		if (GameState.state != GameState.STATE_IDLE) {
			String text = Strings.defaultMessage;
			if (GameState.pendingName != null) {
				if (GameState.pendingName.length() > 10) {
					text = GameState.pendingName;
					GameState.pendingName = "";
				}
			}
			GameScreen.startButton = new Button(Strings.startLabel, 46, GameState.mainListener);
			GameState.openDialog(text, GameScreen.startButton, true);
		}
	}
	public static void cinitclone() {
	}
	public static void clears() {
		instance = null;
	}
}
