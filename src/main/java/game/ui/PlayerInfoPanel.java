/*
 * Shows the players in Player.infoList as a single shared scrollable panel. Row selections become
 * popup menus, and their talk and exit buttons send network requests. getInstance builds the panel
 * on first use, and clears discards it so the next call rebuilds the buttons and layout.
 */
package game.ui;

public final class PlayerInfoPanel extends ScrollMenu2 {
	public static boolean initialized = false;

	private Button talkButton;
	private Button exitButton;

	private static PlayerInfoPanel instance;

	static {
		Static.regClass(99);
		cinitclone();
	}

	public static void cinitclone() {
		initialized = false;
	}

	public static PlayerInfoPanel getInstance() {
		if (instance == null)
			return instance = new PlayerInfoPanel((byte) -2, Player.infoList);
		else
			return instance;
	}

	private PlayerInfoPanel(byte b, ObjectList theList) {
		super((byte) -2, theList, Strings.panelTitle, 200, 180);
		this.talkButton = new Button(Strings.talkLabel, 10, this);
		this.exitButton = new Button(Strings.exitLabel, 11, this);
		this.children.clear();
		// The regular layout lists the first and back buttons. The alternate layout lists exit
		// instead and moves back to the left soft key. The right soft key is back in both layouts.
		if (!GameState.altLayout)
			children.add(firstButton);
		else
			children.add(exitButton);
		if (GameState.altLayout)
			this.leftCommand = this.backButton;
		else
			children.add(backButton);
		this.rightCommand = this.backButton;
		this.centerCommand = this.firstButton;
		this.fireCommand = this.firstButton;
		selectedIndex = 0;
		setButtons(0, children);
	}

	public final void onResize(int id, int n) {
		// Ids 10 and 11 are the ones given to the talk and exit buttons. Talk sends the selected
		// row's id, but only once a row has been chosen.
		switch (id) {
		case 10:
			if (selectedItem != null)
				Network2.getInstance().sendRequest((byte) 1, selectedItem.id);
			break;
		case 11:
			Network2.getInstance().sendRequest((byte) 2, 0);
			break;
		default:
			super.onResize(id, n);
			break;
		}
	}

	public final void onSelect() {
		// Empty lists and out-of-range rows open nothing.
		if (items.size() == 0)
			return;
		if (selectedRow < 0 || selectedRow >= items.size())
			return;
		selectedItem = (Actor) items.get(selectedRow);
		if (selectedItem == null)
			return;
		// No menu for the local player's own entry
		if (selectedItem.id == ((Enemy) GameScreen.gameState).id)
			return;

		ObjectList theList = new ObjectList();
		theList.add(okButton);
		theList.add(cancelButton);
		theList.add(talkButton);
		theList.add(helpButton);
		GameState.popupMenu.show(theList, 2, selectedItem.name);
	}

	/**
	 * Always offers exit. The per-player actions, and the player's name as the title, are added
	 * only for a valid, non-null row.
	 */
	public final void onCancel() {
		ObjectList theList = new ObjectList();

		String title = Strings.menuTitle;
		if (selectedRow >= 0 && selectedRow < items.size()) {
			selectedItem = (Actor) items.get(selectedRow);
			if (selectedItem != null) {
				theList.add(okButton);
				theList.add(cancelButton);
				theList.add(talkButton);
				theList.add(helpButton);
				title = selectedItem.name;
			}
		}
		theList.add(exitButton);
		GameState.popupMenu.show(theList, 2, title);
	}

	public final void drawItem(ScreenCanvas g, Actor theActor, int x, int y, int idx,
			int off) {
		if (theActor == null)
			return;

		String str = theActor.name;

		// A negative level leaves just the name. Otherwise the name is followed by " - ", the
		// level label and the number.
		if (theActor.level >= 0)
			str = str + " - " + Strings.levelLabel + " " + theActor.level;

		BasePacketHandler.iconSprites.drawFrame(theActor.iconId, x + 25, y + 5, 0, 3, g);
		Fonts.TextRenderer.drawString(g, str, x + 30, y, 0);
		Fonts.smallFont.drawString(g, theActor.description, x + 25, y + GameState.lineHeight, 0);

		// The avatar sits 10 pixels in and 32 pixels below the row's vertical middle.
		Enemy.drawAvatar(g, theActor.head, theActor.body, theActor.legs, x + 10, y + rowHeight / 2 + 32, 0);
	}

	public static void clears() {
		initialized = false;
		instance = null;
	}
}
