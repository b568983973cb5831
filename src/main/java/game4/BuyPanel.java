/*
 * Shows a list of groups in a 200 by 180 dialog and turns choose and confirm actions into a button
 * list plus a title, which it passes to the chat panel's sendMessage with 2. Pressing the button
 * with id 14 comes back through onPointer, which flushes the session's send queue. drawItem
 * renders each row from the group's icon frame, name, level, description and stats.
 */
package game4;

public final class BuyPanel extends ListDialog {
	private Button actionButton = new Button(Strings.actionLabel, 14, this);
	public static BuyPanel instance;

	static {
		Static.regClass(36);
		initStatics();
	}

	public static void initStatics() {
	}

	public BuyPanel(byte mode, ObjectList list, String title, byte arg) {
		super(mode, list, title, 200, 180);
	}

	/**
	 * x carries the id of the pressed button; 14 is the id given to actionButton, and every other
	 * id falls through to ListDialog's handling.
	 */
	public final void onPointer(int x, int y) {
		switch (x) {
			case 14:
				GameState.session.sendQueue.flush();
				this.showEmpty = true;
				break;
			default:
				super.onPointer(x, y);
		}
	}

	public final void onChoose() {
		// With no rows there is nothing at selectedIndex, so no buttons are sent.
		if (this.items.size() == 0) {
			return;
		} else {
			this.selected = (Group) this.items.get(this.selectedIndex);
			// Buttons are offered only for a group whose owner is a different player from the
			// local one.
			if (this.selected != null && this.selected.ownerId != ((Actor) World.game).playerId) {
				ObjectList list;
				(list = new ObjectList()).add(this.extraButton);
				list.add(this.closeButton);

				if (list.size() > 0) {
					GameState.chatPanel.sendMessage(list, 2, this.selected.name);
				}
			}

			return;
		}
	}

	public final void onConfirm() {
		ObjectList list = new ObjectList();
		// The default title is kept when there is no selection or the touch layout is on;
		// actionButton is added in every case.
		String name = Strings.defaultTitle;
		if (this.items.size() > 0) {
			this.selected = (Group) this.items.get(this.selectedIndex);
			if (this.selected != null && !GameState.touchLayout) {
				list.add(this.extraButton);
				name = this.selected.name;
			}
		}

		list.add(this.actionButton);
		if (!GameState.touchLayout) {
			list.add(this.closeButton);
		}

		GameState.chatPanel.sendMessage(list, 2, name);
	}

	public final void drawItem(ScreenGraphics g, Group group, int x, int y, int w, int h) {
		if (group == null) {
			return;
		}

		String str = group.name;

		// A negative level leaves the suffix off; level 3 turns a name N into "N - <level label>
		// 3".
		if (group.level >= 0) {
			str = new StringBuffer(String.valueOf(str)).append(" - ").append(Strings.levelLabel).append(" ").append(group.level).toString();
		}

		Widget.frameSprite.draw(group.iconFrame, x + 25, y + 5, 0, 3, g);

		Fonts.TextRenderer.draw(g, str, x + 30, y, 0);

		Fonts.smallFont.draw(g, group.description, x + 25, y + GameState.lineHeight, 0);

		Actor.drawStats(g, group.statValue, group.statMax, group.statExtra, x + 10, y + itemHeight / 2 + 32, 0);
	}

	public static void clearStatics() {
		instance = null;
	}
}
