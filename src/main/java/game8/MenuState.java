package game8;

/** A choice dialog over a set of labelled entries (type, title, prompt, entries, selected id). */
public class MenuState extends GameScreen {
	public byte type;
	public String title;
	public String prompt;
	public FloatingLabel2[] entries;
	public short selectedId;
	public Player owner;

	/**
	 * Same as the five-argument open: the dialog has no owner.
	 */
	public void init(byte type, String title, String prompt, FloatingLabel2[] entries, short selectedId) {
		open(type, title, prompt, entries, selectedId, null);
	}

	public void open(byte type, String title, String prompt, FloatingLabel2[] entries, short selectedId) {
		open(type, title, prompt, entries, selectedId, null);
	}

	public void open(byte type, String title, String prompt, FloatingLabel2[] entries, short selectedId, Player owner) {
		this.type = type;
		this.title = title;
		this.prompt = prompt;
		this.entries = entries;
		this.selectedId = selectedId;
		this.owner = owner;
		// The fields are set before showWindow, so the shown dialog already holds its entries and
		// its selection.
		GameState.showWindow(this);
	}
	public void setState(byte state) { }
}
