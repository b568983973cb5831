/*
 * List dialog over GameState.friends, kept as one shared instance that getInstance creates and
 * clears drops. Selecting a row opens a popup whose buttons carry action codes 3 and 7 to 10.
 * onTouch turns those codes into network actions or dialogs and passes every other code to the
 * list's default handling. The player's own entry decides which buttons appear: its status, taken
 * as 1 when the entry is absent, unlocks sell and upgrade.
 */
package unnamed;

public final class ShopScreen extends ListDialog {
	
	private Button sellButton = new Button(Strings.sellLabel, 3, 0, this);
	
	private Button buyButton = new Button(String.valueOf(String.valueOf(Strings.buyLabel)).concat(String.valueOf(" ")).concat(String.valueOf(Strings.itemNoun)), 7, 0, this);
	
	private Button upgradeButton = new Button(String.valueOf(String.valueOf(Strings.upgradeLabel)).concat(String.valueOf(" ")).concat(String.valueOf(Strings.itemNoun)), 8, 0, this);
	
	private Button repairButton = new Button(String.valueOf(String.valueOf(Strings.repairLabel)).concat(String.valueOf(" ")).concat(String.valueOf(Strings.itemNoun)), 9, 0, this);
	
	private Button infoButton = new Button(Strings.infoLabel, 10, 0, this);
	
	public static ShopScreen instance;

	static {
		Static.regClass(95);
		cinitclone();
	}
	
	/**
	 * The first call builds the instance from GameState.friends as it is then, and later calls
	 * return that same object.
	 */
	public static ShopScreen getInstance() {
		if (instance == null) {
			instance = new ShopScreen((byte) -1, GameState.friends);
		}

		return instance;
	}

	private ShopScreen(byte mode, WidgetGroup items) {
		super((byte) -1, items, Strings.shopTitle, 180, 180);
		centerCommand = selectCommand;
		leftCommand = optionsCommand;
		rightCommand = backCommand;
	}

	/**
	 * In key mode the list scrolls back to the top first. Code 0 falls to onTouch's default branch
	 * with the focused index.
	 */
	public final void layoutItems() {
		if (GameCanvas.isKeyMode())
			scrollOffset = 0;
		onTouch(0, super.focusIndex);
	}

	public final void onTouch(int input, int selectedItem) {
		switch (input) {

		default:
			super.onTouch(input, selectedItem);
			break;

		// The sell button sends action 2 with the selected row's owner id. The buy button (7)
		// sends the same action code with the player's own id.
		case 3:
			if (selected != null)
				Network.getInstance().sendAction((byte) 2, (short) selected.ownerId);
			break;

		case 7:
			Network.getInstance().sendAction((byte) 2,
					((Actor) World.player).id);
			break;

		case 8:
			Network.getInstance().sendAction((byte) 3,
					((Actor) World.player).id);
			break;

		case 9:
			GameCanvas.inputDialog.open(Strings.itemNoun, "", "", (byte) 0, true);
			// The listener is the shared instance, so the entered text goes back to that object.
			GameCanvas.inputDialog.setListener(getInstance());
			break;

		case 10:
			Dialog enemyListDialog = new Dialog();
			enemyListDialog.setMessage(((Unit) World.player).description);
			GameCanvas.showDialog(enemyListDialog);
			break;
		}
	}

	/**
	 * Offers chat, profile and trade only for rows owned by someone other than the player. Sell is
	 * added when the player's own entry has status 1 or is absent.
	 */
	public final void handleInput() {
		if (Inventory.count() == 0)
			return;
		selected = (Friend) Inventory.get(selectedIndex);
		if (selected != null && selected.ownerId != ((Actor) World.player).id) {
			WidgetGroup initialButtons = new WidgetGroup();
			Friend model = Friend.findByOwner(((Actor) World.player).id,
					GameState.friends);
			byte modelStatus = ((byte) (model == null ? 1 : model.status));
			initialButtons.addElement(chatButton);
			initialButtons.addElement(profileButton);
			initialButtons.addElement(tradeButton);
			if (modelStatus == 1)
				initialButtons.addElement(sellButton);
			GameCanvas.popupMenu.show(initialButtons, 2, selected.name);
		}
	}

	/**
	 * Unlike handleInput, this menu opens for any selected row. GameCanvas.restricted hides sell
	 * and the chat, profile and trade buttons.
	 */
	public final void updatePageCount() {
		if (Inventory.count() == 0)
			return;
		selected = (Friend) Inventory.get(selectedIndex);
		if (selected != null) {
			WidgetGroup initialButtons = new WidgetGroup();
			initialButtons.addElement(buyButton);
			initialButtons.addElement(repairButton);
			initialButtons.addElement(infoButton);
			Friend model = Friend.findByOwner(((Actor) World.player).id,
					GameState.friends);
			byte modelStatus = ((byte) (model == null ? 1 : model.status));
			if (modelStatus == 1) {
				initialButtons.addElement(upgradeButton);
				if (!GameCanvas.restricted)
					initialButtons.addElement(sellButton);
			}
			if (!GameCanvas.restricted) {
				initialButtons.addElement(chatButton);
				initialButtons.addElement(profileButton);
				initialButtons.addElement(tradeButton);
			}
			GameCanvas.popupMenu.show(initialButtons, 2, selected.name);
		}
	}

	public final void drawItem(ScreenGraphics g, Friend item, int x, int y, int finalX, int finalY) {
		String itemName = item.name;
		if (item.level >= 0)
			itemName = String.valueOf(String.valueOf(itemName))
					.concat(String.valueOf(" - ")).concat(String.valueOf(item.level));
		// A finalX of 0 draws the name through Widget.drawText, and any other value uses the list
		// font.
		if (finalX == 0)
			Widget.drawText(g, itemName, x, y, 0, ((byte) (0)), ((byte) (7)));
		else
			Fonts.listFont.drawString(g, itemName, x, y, 0);
		Images.drawBar(g, (byte) 1, item.hp, item.maxHp, x, y + 12, 0, 6, ((int) ('B')), -1, false, 0, false, 0);
		Fonts.smallFont.drawString(g, String.valueOf(String.valueOf(String.valueOf(String.valueOf(String.valueOf(Formatter.formatAmount(item.amount)))).concat(String.valueOf(" "))).concat(String.valueOf(Strings.priceSeparator))).concat(String.valueOf(" ")).concat(String.valueOf(Formatter.unitName((byte) item.unit))), x + textOffset, y + 19, 0);
	}

	/**
	 * On every 100th tick, each entry takes hp, maxHp and level from the actor with the same id,
	 * but only while that actor's state is 0.
	 */
	public final void onEnter() {
		super.onEnter();
		if (GameCanvas.tick % 100 == 0) {
			for (int i = 0; i < World.actors.size(); i++) {
				Actor pet = (Actor) World.actors.elementAt(i);
				for (int j = 0; j < GameState.friends.size(); j++) {
					Friend item = (Friend) GameState.friends.elementAt(j);
					if (item.ownerId == pet.id && pet.state == 0)
						item.updateStats(pet.hp, pet.maxHp, pet.level);
				}

			}

			return;
		}
	}

	public static void cinitclone() {
	}

	public static void clears() {
		instance = null;
	}
}
