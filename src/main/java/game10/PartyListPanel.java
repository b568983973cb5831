/*
 * Scroll list of Combatant rows with popup menus. confirm opens info and extra actions for the
 * selected entry unless it is the local player. cancel opens a menu built around the party
 * command, and onCommand routes code 14 to the main screen's party button.
 */
package game10;

public final class PartyListPanel extends ScrollMenu {

	private MenuButton commandButton;

	public static PartyListPanel instance;

	public PartyListPanel(final byte b, final ObjectList list, final String s,
			final byte b2) {
		super(b, list, s, 200, 180);
		this.commandButton = new MenuButton(Strings.partyAction, 14, this);
	}

	public final void onCommand(final int n, final int n2) {
		switch (n) {
		case 14: {
			Game.mainScreen.partyButton.activate();
			super.showEmpty = true;
			break;
		}
		default: {
			super.onCommand(n, n2);
			break;
		}
		}
	}

	public final void confirm() {
		// On an empty list nothing is selected and no popup opens.
		if (super.itemList.size() == 0) {
			return;
		}
		super.selectedItem = (Combatant) super.itemList.get(super.selectedIndex);
		// The local player's own row, matched by playerId, gets no popup.
		if (super.selectedItem == null || super.selectedItem.playerId == ((Actor2) GameScreen.world).playerId) {
			return;
		}
		final ObjectList buttons = new ObjectList();
		buttons.add(super.infoButton);
		buttons.add(super.extraButton);
		if (buttons.size() > 0) {
			Game.popupMenu.show(buttons, 2,
					super.selectedItem.name);
		}
	}

	public final void cancel() {
		final ObjectList buttons = new ObjectList();
		String s = Strings.menuTitle;
		if (super.itemList.size() > 0) {
			super.selectedItem = (Combatant) super.itemList.get(super.selectedIndex);
			// On touch screens only the party command is offered, and the title stays
			// Strings.menuTitle.
			if (super.selectedItem != null && !Game.touchScreen) {
				buttons.add(super.infoButton);
				s = super.selectedItem.name;
			}
		}
		buttons.add(this.commandButton);
		if (!Game.touchScreen) {
			buttons.add(super.extraButton);
		}
		Game.popupMenu.show(buttons, 2, s);
	}

	public final void drawRow(final Painter c, final Combatant ap, final int n, final int n2, final int n3,
			final int n4) {
		if (ap == null) {
			return;
		}
		String s = ap.name;
		// A negative level hides the " - " label and level suffix.
		if (ap.level >= 0) {
			final StringBuffer sb = new StringBuffer(String.valueOf(s));
			s = sb.append(" - ").append(Strings.levelLabel).append(" ").append(ap.level).toString();
		}
		Assets.iconSheet.drawIcon(ap.iconId, n + 25, n2 + 5, 0, 3, c);
		Fonts.titleFont.drawString(c, s, n + 30, n2, 0);
		Fonts.smallFont.drawString(c, ap.subtitle, n + 25, n2 + Game.lineHeight, 0);
		Actor2.drawStatus(c, ap.health, ap.maxHealth, ap.status, n + 10, n2 + super.rowHeight / 2 + 32, 0);
	}

	public static void cinitclone() {
	}

	public static void clears() {
		PartyListPanel.instance = null;
	}

	static {
		Static.regClass(36);
		cinitclone();
	}
}
