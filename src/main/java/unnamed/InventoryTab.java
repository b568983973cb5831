/*
 * Drives an inventory tab in which each button is created with this tab as its handler and reports
 * back to onButtonAction with an action code and an argument. buildButtons builds a button set
 * that depends on mode8. createItems builds the popup for the item at the current key and records
 * that item as selected, so later actions work on it. Flows with several steps are chained by
 * code: a quantity input or confirm dialog carries a button whose code the next step handles, and
 * that step reads the typed text from container. Static fields hold the prices, the chosen
 * quantity and the bulk-sell selection, and they are shared by every instance; cinitclone sets
 * them up and clears resets them.
 */
package unnamed;

import com.silvershield.onepiece.GameMidlet;

public final class InventoryTab extends ShopTab {
	/**
	 * Layout mode set at construction or by setMode. Modes 4 and 5 get reduced button sets in
	 * buildButtons, mode 0 also refreshes infoItems in createItems, and mode 5 appends
	 * vendorButton to every popup.
	 */
	private byte mode8;

	public Button sellButton;
	public Button useButton;
	public Button dropButton;
	public Button infoButton;
	public Button sortButton;
	public Button countButton;
	public Button splitButton;
	public Button lockButton;
	private Button listButton;
	private Button equipButton;
	public Button upgradeButton;
	public Button refineButton;
	public Button repairButton;
	public Button craftButton;
	private Button unequipButton;
	private Button vendorButton;
	public static Button bulkSellButton;
	public static Button bulkDropButton;
	private static Button noticeButton;
	/**
	 * Pricing inputs for the sell confirmation in case 8. These are the rate per unit for category
	 * 3, the cap on that result, and the price per piece for other categories. This class assigns
	 * them only in clears.
	 */
	public static short unitPrice;
	public static short maxPrice;
	public static short priceStep;
	/**
	 * Quantity worked out by case 8 and sent by case 9, so the confirm step reuses the amount that
	 * was typed before the confirmation was shown.
	 */
	private static short sellQuantity;
	/**
	 * Items gathered by collectSellable or collectSellableTier. sellAllSelected sends them when
	 * the noticeButton (code 16) is pressed.
	 */
	private static ObjectList selectedItems;
	/**
	 * Plus level currently shown by the compare toggle; drawExtra sets it back to 0 on every call.
	 */
	public static int pendingPlus;

	public InventoryTab(String string, ObjectList objectList, byte b, int n) {
		super(string, objectList, LocalPlayer.instance, n);
		mode8 = b;
		page = 0;
	}

	/**
	 * Sets the shared state to its start values. It runs from the static initializer, and it must
	 * run again after clears before a bulk collect, because clears sets selectedItems to null.
	 */
	public static void cinitclone() {
		sellQuantity = 1;
		selectedItems = new ObjectList("TabInventory.vecsell");
		pendingPlus = 0;
	}

	public final void setMode(byte b) {
		mode8 = b;
	}

	/**
	 * Mode 4 gets only use and options, and mode 5 gets sell, options and money; every other mode
	 * builds the full set. The static bulk buttons are assigned only in the last branch, and all
	 * instances share them.
	 */
	public final void buildButtons() {
		if (mode8 == 4) {
			sellButton = new Button(Strings.useLabel, 0, this);
			actionButton = new Button(Strings.optionsLabel, 10, this);
		} else if (mode8 == 5) {
			craftButton = new Button(Strings.sellLabel, 27, this);
			actionButton = new Button(Strings.optionsLabel, 10, this);
			vendorButton = new Button(Strings.moneyLabel, 29, this);
		} else {
			sellButton = new Button(Strings.useLabel, 0, this);
			useButton = new Button(Strings.shortcutLabel, 1, this);
			dropButton = new Button(Strings.useLabel, 7, this);
			sortButton = new Button(Strings.sellLabel, 26, 0, this);
			infoButton = new Button(Strings.discardLabel, 26, 1, this);
			lockButton = new Button(Strings.bulkLabel, 17, this);
			countButton = new Button(Strings.dropLabel, 11, 0, this);
			splitButton = new Button(Strings.dropLabel, 21, 0, this);
			actionButton = new Button(Strings.optionsLabel, 10, this);
			new Button(Strings.flagLabel, 18, this);
			listButton = new Button(Strings.shareLabel, 19, this);
			equipButton = new Button(Strings.sendPositionsLabel, 28, 0, this);
			unequipButton = new Button(Strings.sendMonstersLabel, 28, 1, this);
			upgradeButton = new Button(Strings.shareMenuLabel, 23, this);
			refineButton = new Button(Strings.optionsLabel, 24, this);
			repairButton = new Button(Strings.optionsLabel, 25, this);
			bulkSellButton = new Button(Strings.bulkSellLabel, 14, this);
			bulkDropButton = new Button(Strings.bulkTierSellLabel, 15, this);
			noticeButton = new Button(Strings.sellLabel, 16, this);
			secondButton = new Button(Strings.compareLabel, 31, this);
		}
	}

	/**
	 * Dispatches on action code n with argument n2, and most item actions return early when
	 * nothing is selected. The codes chain: 26 opens a quantity input whose button is code 8, 8
	 * opens a confirm whose button is code 9, and 9 finally sends the action.
	 */
	public final void onButtonAction(int n, int n2) {
		switch (n) {
			case 31: {
				// The notice is shown only while compareNoticeShown is 0, and the flag is then set
				// to 1. A one-byte record is saved as well, and a failed save is only printed.
				if (GameState3.compareNoticeShown == 0) {
					GameState3.showMessage(Strings.compareNotice);
					try {
						MathUtil.saveData("SUB_SSITEM", new byte[] { 1 });
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					GameState3.compareNoticeShown = 1;
				}
				if (selected != null) {
					// Looks up the reference item by the selected baseId, used as a string key. n2
					// 0 shows the diffs at the reference plus and n2 1 shows the plain diffs. Each
					// branch flips actionArg and the label, so the next press does the opposite.
					final Item item = (Item) ((Actor) World.game).items.get(new StringBuffer().append(selected.baseId).toString());
					if (n2 == 0) {
						InventoryTab.pendingPlus = item.plus;
						infoItems = Item.getDiffsAt(selected, InventoryTab.pendingPlus);
						secondButton.label = new StringBuffer("  +").append(selected.plus).toString();
						secondButton.actionArg = 1;
						return;
					}
					if (n2 == 1) {
						InventoryTab.pendingPlus = 0;
						infoItems = Item.getDiffs(selected);
						secondButton.label = new StringBuffer("  +").append(item.plus).toString();
						secondButton.actionArg = 0;
						return;
					}
				}
				break;
			}
			case 30: {
				// Input that is negative or cannot be parsed becomes 1, so "-3" and "abc" both
				// send 1, while "0" stays 0.
				int parseInt;
				try {
					if ((parseInt = Integer.parseInt(container.input.getText())) < 0) {
						parseInt = 1;
					}
				} catch (Exception ex2) {
					parseInt = 1;
				}
				// n2 0 sends money (kind 0, category 4) to ownerId, and n2 1 sends the selected
				// item with the typed count.
				if (n2 == 0) {
					Network.getInstance().sendItemTo((byte) 10, ((BaseScreen) this).ownerId, (short) 0, (byte) 4, (short) parseInt);
					return;
				}
				if (selected == null) {
					return;
				}
				Network.getInstance().sendItemTo((byte) 10, ((BaseScreen) this).ownerId, selected.kind, selected.category, (short) parseInt);
				return;
			}
			case 29: {
				// Opens the money input, whose confirm button comes back here as code 30 with
				// argument 0.
				container = GameState3.showInput(Strings.moneyPrompt, new Button(Strings.sellLabel, 30, 0, this), true, Strings.currencyName);
				GameState3.activeInput = container;
				return;
			}
			case 28: {
				// n2 0 broadcasts monster positions and n2 1 sends the visible monsters.
				if (n2 == 0) {
					LocalPlayer.broadcastMonsterPositions((byte) 7);
				}
				if (n2 == 1) {
					LocalPlayer.sendVisibleMonsters();
					return;
				}
				break;
			}
			case 27: {
				if (selected == null) {
					return;
				}
				// Category 3 skips the quantity prompt and always sends a count of 1.
				if (selected.category == 3) {
					Network.getInstance().sendItemTo((byte) 10, ((BaseScreen) this).ownerId, selected.kind, selected.category, (short) 1);
					return;
				}
				container = GameState3.showInput(Strings.quantityPrompt, new Button(Strings.sellLabel, 30, 1, this), true, selected.displayName);
				GameState3.activeInput = container;
				return;
			}
			case 26: {
				if (selected == null) {
					return;
				}
				// Category 3 goes straight to the confirm step (code 8), which ignores typed input
				// for that category. Otherwise n2 0 prompts for selling and n2 1 prompts for
				// discarding.
				if (selected.category == 3) {
					onButtonAction(8, n2);
					return;
				}
				if (n2 == 0) {
					container = GameState3.showInput(Strings.quantityPrompt, new Button(Strings.sellLabel, 8, 0, this), true, selected.displayName);
				} else {
					container = GameState3.showInput(Strings.quantityPrompt, new Button(Strings.discardLabel, 8, 1, this), true, selected.displayName);
				}
				GameState3.activeInput = container;
				return;
			}
			case 25: {
				// Shows a popup with one entry, sortButton (code 26, argument 0, the sell path).
				final ObjectList list = new ObjectList();
				list.add(sortButton);
				GameState3.popupMenu.show(list, 2, Strings.itemMenuTitle);
				return;
			}
			case 24: {
				// Shows a popup with one entry, infoButton (code 26, argument 1, the discard
				// path).
				final ObjectList list2 = new ObjectList();
				list2.add(infoButton);
				GameState3.popupMenu.show(list2, 2, Strings.itemMenuTitle);
				return;
			}
			case 23: {
				final ObjectList list3 = new ObjectList();
				list3.add(equipButton);
				list3.add(unequipButton);
				list3.add(listButton);
				GameState3.popupMenu.show(list3, 2, Strings.itemMenuTitle);
				return;
			}
			case 22: {
				if (selected == null) {
					return;
				}
				// Sends action 1 with rank as the amount, the same value that the quantity clamps
				// in cases 8 and 13 use as the maximum.
				if (n2 == 0) {
					Network.getInstance().sendItemAction((byte) 1, selected.kind, selected.category, selected.rank);
				}
				GameState3.closeDialog();
				return;
			}
			case 21: {
				if (selected == null) {
					return;
				}
				// A rank of 1 is sent at once. Otherwise a menu offers All (code 22) or Amount
				// (code 12).
				if (selected.rank == 1) {
					Network.getInstance().sendItemAction((byte) 1, selected.kind, selected.category, 1);
					return;
				}
				final ObjectList list4 = new ObjectList();
				list4.add(new Button(Strings.allLabel, 22, 0, this));
				list4.add(new Button(Strings.amountLabel, 12, 0, this));
				GameState3.showTitledMenu(new StringBuffer(String.valueOf(Strings.discardPromptPrefix)).append(selected.displayName).toString(), list4, true, selected.name);
				return;
			}
			case 20: {
				// n2 4 turns sharing off. Levels 1 and 3 broadcast positions and levels 2 and 3
				// send monsters, so n2 3 triggers both.
				if (n2 == 4) {
					LocalPlayer.bonusLevel = 0;
					Shop.refresh();
					GameState3.closeDialog();
					return;
				}
				LocalPlayer.bonusLevel = (byte) n2;
				Shop.refresh();
				if (LocalPlayer.bonusLevel == 1 || LocalPlayer.bonusLevel == 3) {
					LocalPlayer.broadcastMonsterPositions((byte) 7);
				}
				if (LocalPlayer.bonusLevel == 2 || LocalPlayer.bonusLevel == 3) {
					LocalPlayer.sendVisibleMonsters();
				}
				GameState3.closeDialog();
				return;
			}
			case 19: {
				final ObjectList list5 = new ObjectList();
				list5.add(new Button(Strings.sharePositionsOption, 20, 1, this));
				list5.add(new Button(Strings.shareMonstersOption, 20, 2, this));
				list5.add(new Button(Strings.shareBothOption, 20, 3, this));
				list5.add(new Button(Strings.shareOffOption, 20, 4, this));
				GameState3.showMenu(Strings.shareTitle, list5, false);
				return;
			}
			case 18: {
				if (selected == null) {
					return;
				}
				Network.getInstance().sendItemFlag((byte) 1, selected.kind, (byte) 0);
				return;
			}
			case 17: {
				final ObjectList list6 = new ObjectList();
				list6.add(InventoryTab.bulkSellButton);
				list6.add(InventoryTab.bulkDropButton);
				GameState3.popupMenu.show(list6, 2, Strings.bulkLabel);
				return;
			}
			case 16: {
				sellAllSelected();
				return;
			}
			case 15: {
				collectSellableTier(super.items);
				return;
			}
			case 14: {
				collectSellable(super.items);
				return;
			}
			case 12: {
				// Closes the menu first. A rank of 1 is sent directly, and a larger rank opens a
				// quantity input that is handled by code 13.
				GameState3.closeDialog();
				if (selected == null) {
					return;
				}
				if (selected.rank == 1) {
					Network.getInstance().sendItemAction((byte) 1, selected.kind, selected.category, 1);
				} else {
					container = GameState3.showInput(Strings.quantityPrompt, new Button(Strings.dropLabel, 13, 0, this), true, selected.displayName);
				}
				GameState3.activeInput = container;
				return;
			}
			case 11: {
				if (selected == null) {
					return;
				}
				Network.getInstance().sendItemAction((byte) 1, selected.kind, selected.category, 1);
				return;
			}
			case 9: {
				if (selected == null) {
					return;
				}
				// n2 is the action type (0 sell, 1 discard), taken from the argument of the
				// confirm button built in case 8.
				Network.getInstance().sendItemAction((byte) n2, selected.kind, selected.category, InventoryTab.sellQuantity);
				GameState3.closeDialog();
				return;
			}
			case 8: {
				if (selected == null) {
					return;
				}
				// Starts from 1 and takes the typed value, clamped to rank; typing 50 with a rank
				// of 12 gives 12. The short cast wraps large input, so 40000 becomes -25536, which
				// is negative and is reset to 1.
				InventoryTab.sellQuantity = 1;
				if (selected.category != 3 && container != null) {
					try {
						if ((InventoryTab.sellQuantity = (short) Integer.parseInt(container.input.getText())) < 0) {
							InventoryTab.sellQuantity = 1;
						}
					} catch (Exception ex3) {
						InventoryTab.sellQuantity = 1;
					}
					if (InventoryTab.sellQuantity > selected.rank) {
						InventoryTab.sellQuantity = selected.rank;
					}
				}
				if (n2 == 0) {
					int n3 = 0;
					if (selected.category == 3) {
						// Price for category 3 is 30 + (slotT*2 + flagG/10 + 1) * unitPrice,
						// capped at maxPrice. With slotT 1, flagG 25 and unitPrice 10 this gives
						// 30 + 5*10 = 80. Other categories pay quantity * priceStep, so 5 * 3 =
						// 15.
						n3 = 30 + ((selected.slotT << 1) + selected.flagG / 10 + 1) * InventoryTab.unitPrice;
						if (n3 > maxPrice) {
							n3 = maxPrice;
						}
					} else {
						n3 = InventoryTab.sellQuantity * InventoryTab.priceStep;
					}
					GameState3.showConfirm(GameMidlet.format(Strings.sellFormat, new String[] { new StringBuffer(String.valueOf(InventoryTab.sellQuantity)).toString(), selected.name, new StringBuffer(String.valueOf(n3)).toString(), Strings.currencyName }), new Button(Strings.sellLabel, 9, 0, this), true);
					return;
				}
				GameState3.showConfirm(GameMidlet.format(Strings.discardFormat, new String[] { new StringBuffer().append(InventoryTab.sellQuantity).toString(), selected.name }), new Button(Strings.discardLabel, 9, 1, this), true);
				return;
			}
			case 13: {
				if (selected == null) {
					return;
				}
				int parseInt2 = 0;
				try {
					// Parsed like case 30, then clamped to the rank of the matching stack in
					// LocalPlayer.inventory. If no such stack exists, nothing is sent and the
					// dialog stays open.
					if ((parseInt2 = Integer.parseInt(container.input.getText())) < 0) {
						parseInt2 = 1;
					}
				} catch (Exception ex4) {
					parseInt2 = 1;
				}
				final Item byKey;
				if ((byKey = Item.findByKey(selected.category, selected.kind, LocalPlayer.inventory)) != null) {
					if (parseInt2 > byKey.rank) {
						parseInt2 = byKey.rank;
					}
					GameState3.closeDialog();
					Network.getInstance().sendItemAction((byte) 1, selected.kind, selected.category, parseInt2);
					return;
				}
				break;
			}
			case 10: {
				final ObjectList items;
				// Shows the popup only when createItems found an item with entries.
				if ((items = createItems()) != null) {
					GameState3.popupMenu.show(items, 2, Strings.itemMenuTitle);
					return;
				}
				break;
			}
			case 7: {
				if (selected == null) {
					return;
				}
				Network.getInstance().sendItemQuery(selected.kind, selected.category);
				return;
			}
			case 2: {
				// Only category 4 items can be bound; the shortcut bar is then shown for 100
				// ticks.
				if (selected != null && selected.category == 4) {
					LocalPlayer.assignShortcut(n2, null, selected);
					ShortcutBar.displayTicks = 100;
				}
				return;
			}
			case 1: {
				// shortcut slots 3 and 4, labelled by touch number, key name or keypad key
				final ObjectList list7 = new ObjectList();
				for (int i = 3; i < 5; ++i) {
					Button button;
					if (GameState3.touchMode) {
						button = new Button(new StringBuffer(String.valueOf(Strings.keyLabel)).append(" ").append(i + 1).toString(), 2, i, this);
					} else if (DeviceConfig.useKeyNames) {
						button = new Button(new StringBuffer(String.valueOf(Strings.keyLabel)).append(" ").append(Strings.keyNames[i]).toString(), 2, i, this);
					} else {
						// The keypad labels follow (i*2)+1, so slots 3 and 4 read 7 and 9; in
						// touch mode they read 4 and 5.
						button = new Button(new StringBuffer(String.valueOf(Strings.keyLabel)).append(" ").append((i << 1) + 1).toString(), 2, i, this);
					}
					list7.add(button);
				}
				GameState3.popupMenu.show(list7, 2, Strings.shortcutLabel);
				return;
			}
			case 0: {
				// Only categories 4 and 8 can be used directly.
				if (selected != null && (selected.category == 4 || selected.category == 8)) {
					selected.use();
				}
				return;
			}
		}
	}

	/**
	 * Sends action 0 with a count of 1 for every gathered item. The list is not emptied here; the
	 * next collect call clears it.
	 */
	private static void sellAllSelected() {
		for (int i = 0; i < InventoryTab.selectedItems.size(); ++i) {
			final Item item;
			Network.getInstance().sendItemAction((byte) 0, (item = (Item) InventoryTab.selectedItems.get(i)).kind, item.category, (short) 1);
		}
		GameState3.closeDialog();
	}

	/**
	 * Gathers category 3 items with slotT 0 and baseId in 0..5, then asks for confirmation through
	 * noticeButton, or shows a message when there are none.
	 */
	private static void collectSellable(final ObjectList list) {
		InventoryTab.selectedItems.clear();
		for (int i = 0; i < list.size(); ++i) {
			final Item item;
			if ((item = (Item) list.get(i)).category == 3 && item.slotT == 0 && item.baseId >= 0 && item.baseId <= 5) {
				InventoryTab.selectedItems.add(item);
			}
		}
		if (InventoryTab.selectedItems.size() > 0) {
			GameState3.showConfirm(new StringBuffer(String.valueOf(Strings.bulkConfirmPrefix)).append(InventoryTab.selectedItems.size()).append(" ").append(Strings.itemsWord).append(" ").append(Strings.bulkSellLabel).append("?").toString(), InventoryTab.noticeButton, true);
		} else {
			GameState3.showMessage(Strings.noBulkItemsMessage);
		}
	}

	/**
	 * Same as collectSellable, but slotT 1 is accepted as well.
	 */
	private static void collectSellableTier(final ObjectList list) {
		InventoryTab.selectedItems.clear();
		for (int i = 0; i < list.size(); ++i) {
			final Item item;
			if ((item = (Item) list.get(i)).category == 3 && (item.slotT == 0 || item.slotT == 1) && item.baseId >= 0 && item.baseId <= 5) {
				InventoryTab.selectedItems.add(item);
			}
		}
		if (InventoryTab.selectedItems.size() > 0) {
			GameState3.showConfirm(new StringBuffer(String.valueOf(Strings.bulkConfirmPrefix)).append(InventoryTab.selectedItems.size()).append(" ").append(Strings.itemsWord).append(" ").append(Strings.bulkTierSellLabel).append("?").toString(), InventoryTab.noticeButton, true);
		} else {
			GameState3.showMessage(Strings.noBulkTierItemsMessage);
		}
	}

	/**
	 * Reads the item at super.key, stores it in selected as a side effect, and returns its child
	 * buttons for mode8. It returns null when no item is at the key. In mode 5 a list is created
	 * if needed so that vendorButton is always appended.
	 */
	public final ObjectList createItems() {
		ObjectList children = null;
		final Item item;
		if ((item = (Item) items.get(super.key)) != null) {
			selected = item;
			children = item.getChildren(mode8);
			if (mode8 == 0) {
				infoItems = Item.getDiffs(item);
			}
			if (mode8 == 5) {
				if (children == null) {
					children = new ObjectList();
				}
				children.add(vendorButton);
			}
		}
		return children;
	}

	/**
	 * Shows the compare button only for a category 3 item whose reqLevel is 0 or less or equals
	 * lastLevel, and whose plus differs from the reference item. In every other case the button is
	 * parked at -50,-50 with no label.
	 */
	public final void drawExtra() {
		InventoryTab.pendingPlus = 0;
		if (selected == null || selected.category != 3 || (selected.reqLevel != ((Actor) World.game).lastLevel && selected.reqLevel > 0)) {
			if (secondButton != null) {
				secondButton.setBoundsAndText(-50, -50, BaseHandler.defaultColor, "");
			}
			return;
		}
		final Item item = (Item) ((Actor) World.game).items.get(new StringBuffer().append(selected.baseId).toString());
		if (selected != null && item != null && selected.plus != item.plus) {
			// A new button is built on each call in which the comparison applies. It is placed
			// near the item's line end, with height minus overflow as the vertical offset.
			secondButton = new Button(Strings.compareLabel, 31, 0, this);
			final int n = selected.height - selected.overflow;
			secondButton.setBoundsAndText(super.originX + selected.lineWidth - 10, super.originY + n - 10, BaseHandler.defaultColor, new StringBuffer("  +").append(item.plus).toString());
		} else if (secondButton != null) {
			// park the button off screen
			secondButton.setBoundsAndText(-50, -50, BaseHandler.defaultColor, "");
		}
	}

	public final void drawSlot(final int n) {
		super.slotCount = n;
		// Rows are rounded up: 7 slots over 4 columns gives 6/4 + 1 = 2. With 0 slots, -1/4
		// truncates to 0, so there is still 1 row.
		final int n2 = (n - 1) / ShopTab.columns + 1;
		// scrollable extent beyond the visible panel
		final int n3 = n2 * BaseScreen.rowHeight - panelHeight + super.padding;
		super.scrollView = new Scroller(((BaseScreen) this).x, ((BaseScreen) this).y, panelWidth, panelHeight, 0, 0, n3, true);
		DamageText.draw(((BaseScreen) this).x + panelWidth + super.padding, ((BaseScreen) this).y + super.padding / 2, panelHeight - (super.padding << 1), -7967666);
	}

	/**
	 * Drops the shared buttons and list and zeroes the prices. cinitclone must run before the bulk
	 * actions are used again.
	 */
	public static void clears() {
		InventoryTab.bulkSellButton = null;
		InventoryTab.bulkDropButton = null;
		InventoryTab.noticeButton = null;
		InventoryTab.unitPrice = 0;
		InventoryTab.maxPrice = 0;
		InventoryTab.priceStep = 0;
		InventoryTab.sellQuantity = 0;
		InventoryTab.selectedItems = null;
		InventoryTab.pendingPlus = 0;
	}

	static {
		// Registers the class under its id, then sets up the static state.
		Static.regClass(109);
		cinitclone();
	}
}
