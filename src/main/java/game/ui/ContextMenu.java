/*
 * Storage menu over the player's chest, built on ShopPanel, that turns numbered button commands
 * into item actions sent to the network. Buttons are created with a command number and this menu,
 * and their presses arrive in onCommand. selectedItem is the shared state: createItemList sets it
 * from Player.chest, and most commands do nothing while it is null. The buttons are static, shared
 * by every instance, and cleared by clears.
 */
package game.ui;

import c.com.silvershield.onepiece.GameMidlet;

public final class ContextMenu extends ShopPanel {

	public static Button okButton;

	public static Button cancelButton;

	public static Button infoButton;

	public static Button backButton;

	public static Button confirmButton;

	public static Button shareButton;

	static {
		Static.regClass(68);
		cinitclone();
	}

	public ContextMenu(String content, ObjectList items, int uid) {
		super(content, items, Player.storageType, uid);
		rows = 7;
		// Each new menu replaces the shared back button, which issues command 8.
		backButton = new Button(Strings.backLabel, 8, this);
	}

	public final void onCommand(int cmd, int args) {
		switch (cmd) {
		case 2: {
			if (selectedItem == null) {
				return;
			}
			String content = GameMidlet.format(Strings.itemInfoTemplate, new String[] { new StringBuffer().append(selectedItem.stars).toString(), selectedItem.name });
			// Opens an info dialog whose confirm button issues command 3.
			GameState.showDialog(content, new Button(Strings.confirmLabel, 3, 1, this), true);
			return;
		}
		case 3:
			if (selectedItem == null) {
				return;
			}
			Network.getInstance().sendItemAction((byte) 4, selectedItem.itemId, selectedItem.itemType, 1);
			return;
		case 4:
			if (selectedItem == null) {
				return;
			}
			Network.getInstance().sendItemAction((byte) 2, selectedItem.itemId, selectedItem.itemType, 1);
			return;
		// Partial amount: one item is sent directly. For larger counts an amount prompt opens, and
		// its OK button issues command 6.
		case 5:
			GameState.closeDialog();
			if (selectedItem == null) {
				return;
			}
			if (selectedItem.stars == 1) {
				Network.getInstance().sendItemAction((byte) 2, selectedItem.itemId, selectedItem.itemType, 1);
			} else {
				textInput = GameState.showInput(Strings.amountPrompt, new Button(Strings.okLabel, 6, 0, this), true, selectedItem.displayName);
			}
			GameState.activeDialog = textInput;
			return;
		// Reads the typed amount. Negative or unparsable input becomes 1, while 0 is kept. Larger
		// values are capped at the chest item's stars, so typing 50 for a stack of 12 sends 12. If
		// the item is no longer in the chest, nothing is sent and the dialog stays open.
		case 6: {
			if (selectedItem == null) {
				return;
			}
			int apprenticeshipLevel = 0;
			try {
				apprenticeshipLevel = Integer.parseInt(textInput.field.getText());
				if (apprenticeshipLevel < 0) {
					apprenticeshipLevel = 1;
				}
			} catch (Exception ex) {
				apprenticeshipLevel = 1;
			}
			GameItem itemInfo = GameItem.find(selectedItem.itemType, selectedItem.itemId, Player.chest);
			if (itemInfo != null) {
				if (apprenticeshipLevel > itemInfo.stars) {
					apprenticeshipLevel = itemInfo.stars;
				}
				GameState.closeDialog();
				Network.getInstance().sendItemAction((byte) 2, selectedItem.itemId, selectedItem.itemType, apprenticeshipLevel);
				return;
			}
			break;
		}
		case 7:
			Player.openMenu((byte) 7);
			return;
		case 8:
			Network.getInstance().sendItemAction((byte) 5, (short) 0, (byte) 0, 0);
			return;
		case 9: {
			ObjectList actions;
			(actions = new ObjectList()).add(backButton);
			actions.add(infoButton);
			actions.add(shareButton);
			GameState.menu.show(actions, 2, Strings.actionsTitle);
			return;
		}
		case 10: {
			ObjectList itemList = createItemList();
			if (itemList != null) {
				GameState.menu.show(itemList, 2, Strings.actionsTitle);
				return;
			}
			break;
		}
		// stars serves as the stack count. A single item goes out at once; otherwise the player
		// chooses All (command 12) or Partial (command 5).
		case 11: {
			if (selectedItem == null) {
				return;
			}
			if (selectedItem.stars == 1) {
				Network.getInstance().sendItemAction((byte) 2, selectedItem.itemId, selectedItem.itemType, 1);
				return;
			}
			ObjectList actions = new ObjectList();
			actions.add(new Button(Strings.allLabel, 12, 0, this));
			actions.add(new Button(Strings.partialLabel, 5, 0, this));
			GameState.showChoice(new StringBuffer(String.valueOf(Strings.choosePrompt)).append(selectedItem.displayName).toString(), actions, true, selectedItem.name);
			return;
		}
		case 12:
			if (selectedItem == null) {
				return;
			}
			// Only args 0 sends the full stack; the dialog closes for any args.
			if (args == 0) {
				Network.getInstance().sendItemAction((byte) 2, selectedItem.itemId, selectedItem.itemType, selectedItem.stars);
			}
			GameState.closeDialog();
			return;
		case 13:
			Player.returnToMenu();
			break;
		default:
			break;
		}
	}

	/**
	 * Looks up selectedKey in the chest. On a miss it returns null and leaves the previous
	 * selectedItem in place, and the caller then shows no menu.
	 */
	public final ObjectList createItemList() {
		ObjectList actions = null;
		GameItem selected;
		if ((selected = (GameItem) Player.chest.get(selectedKey)) != null) {
			selectedItem = selected;
			actions = selectedItem.getChildren();
		}
		return actions;
	}

	public final Button getBackButton() {
		return backButton;
	}

	public static void cinitclone() {
	}

	public static void clears() {
		okButton = null;
		cancelButton = null;
		infoButton = null;
		backButton = null;
		confirmButton = null;
		shareButton = null;
	}
}
