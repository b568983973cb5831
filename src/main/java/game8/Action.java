package game8;

/** Button callback. */
public interface Action {
	/**
	 * Receives the button it fires for, so one callback can serve several buttons.
	 */
	void onAction(Button button);
}
