/*
 * A 200 by 180 list dialog of ActorTemplate entries, each row showing an icon, name with level,
 * subtitle and three stats. Confirming a row opens an action and help menu, but only for entries
 * owned by someone other than the player's actor. Cancelling opens a menu whose buttons depend on
 * touch mode. Command 14 hands control to the world screen's follow menu and makes the dialog
 * interactive again.
 */
package unnamed;

public final class ItemPanel extends ListDialog {
	/**
	 * This button sends command 14 and carries the confirm label; only onCancel adds it to a menu.
	 */
	private Button closeButton = new Button(Strings.confirmLabel, 14, this);
	public static ItemPanel instance;

	public ItemPanel(final byte b, final ObjectList list, final String s, final byte b2) {
		super(b, list, s, 200, 180);
	}

	@Override
	public final void onCommand(final int n, final int n2) {
		switch (n) {
			case 14: {
				GameState3.worldScreen.menuFollow.handleTouch();
				super.interactive = true;
				break;
			}
			default: {
				super.onCommand(n, n2);
				break;
			}
		}
	}

	@Override
	public final void onConfirm() {
		// An empty list has nothing to select; the owner check compares against the id of
		// playerData cast to Actor.
		if (super.entries.size() == 0) {
			return;
		}
		super.selected = (ActorTemplate) super.entries.get(super.selectedRow);
		if (super.selected != null && super.selected.ownerId != ((Actor) GameWorldScreen.playerData).id) {
			final ObjectList flag = new ObjectList();
			flag.add(super.actionButton);
			flag.add(super.helpButton);
			if (flag.size() > 0) {
				GameState3.dialogs.show(flag, 2, super.selected.name);
			}
		}
	}

	@Override
	public final void onCancel() {
		final ObjectList flag = new ObjectList();
		// The default title stays when the list is empty, the row is null or touch mode is on. In
		// those cases the menu holds only the close button, plus help when not in touch mode.
		String name = Strings.defaultLabel;
		if (super.entries.size() > 0) {
			super.selected = (ActorTemplate) super.entries.get(super.selectedRow);
			if (super.selected != null && !GameState3.touchMode) {
				flag.add(super.actionButton);
				name = super.selected.name;
			}
		}
		flag.add(this.closeButton);
		if (!GameState3.touchMode) {
			flag.add(super.helpButton);
		}
		GameState3.dialogs.show(flag, 2, name);
	}

	@Override
	public final void drawItem(final ScreenGraphics screenGraphics, final ActorTemplate actorTemplate, final int n, final int n2, final int n3, final int n4) {
		if (actorTemplate == null) {
			return;
		}
		String string = actorTemplate.name;
		// A negative level drops the suffix; level 3 gives name + " - " + label + " 3".
		if (actorTemplate.level >= 0) {
			string = string + " - " + Strings.levelLabel + " " + actorTemplate.level;
		}
		// The icon sits at +25,+5, the title at +30 and the subtitle one line height below, with
		// stats near the row's vertical middle.
		BaseHandler.iconRenderer.draw(actorTemplate.image, n + 25, n2 + 5, 0, 3, screenGraphics);
		Fonts.textRenderer.drawText(screenGraphics, string, n + 30, n2, 0);
		Fonts.smallFont.draw(screenGraphics, actorTemplate.subtitle, n + 25, n2 + GameState3.lineHeight, 0);
		Actor.drawStats(screenGraphics, actorTemplate.statA, actorTemplate.statB, actorTemplate.statC, n + 10, n2 + super.rowHeight / 2 + 32, 0);
	}

	public static void clears() {
		ItemPanel.instance = null;
	}

	public static void cinitclone() {
	}

	static {
		Static.regClass(36);
		cinitclone();
	}
}
