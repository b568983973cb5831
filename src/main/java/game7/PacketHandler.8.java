/*
 * Turns server messages into client UI state: status commands, several item panels, a slot window,
 * a craft panel and a two-sided trade screen. Each handler reads a leading action byte from the
 * PacketBuffer's input stream, then reads that action's fields in wire order and updates shared
 * static state: ActionPanel.instance with its static slots and limit, ItemActionPanel.instance,
 * CraftPanel.instance, SlotWindow.instance and TradeScreen.instance. Because the fields are read
 * in sequence, a branch that skipped a field would shift every later read. Panels are usually
 * created on demand so update actions have a target, while the open action builds a fresh panel
 * and enters it on GameState.screen.
 */
package game7;

/**
 * Extends Draw; the instance handlers pass this object to every MenuButton they build.
 */
public final class PacketHandler extends Draw {
	public PacketBuffer packet = null;
	public static byte phase = 0;
	/**
	 * Id read from the most recent action-1 dialog packet in the dialog, trade or upgrade handler;
	 * each new dialog overwrites it.
	 */
	private static short pendingNoticeId;

	/**
	 * Does nothing while GameState.busy or PlayScreen.paused is set, so the packet's two bytes are
	 * left unread. Otherwise it reads a command byte and an argument byte, and any exception is
	 * dropped without a trace.
	 */
	public static void handleStatusPacket(final PacketBuffer packetBuffer) {
		if (GameState.busy || PlayScreen.paused) {
			return;
		}
		
		try {
			final byte readByte = packetBuffer.getInput().readByte();
			final byte readByte2 = packetBuffer.getInput().readByte();
			
			// A negative command, for example -1, clears effectLayer1 and skips the dispatch
			// below.
			if (readByte < 0) {
				GameScreen2.effectLayer1 = null;
				return;
			}
			GameScreen2.effectLayer1 = new Command(readByte, readByte2);
			// Command 9 sets PlayScreen.paused, so every later call returns at the guard until
			// something clears that flag; commands 8 and 1 act only when an active screen exists.
			if (readByte == 9) {
				GameState.activeScreen.close();
				PlayScreen.paused = true;
				
			} else if (readByte == 8) {
				
				if (GameState.activeScreen != null) {
					GameState.activeScreen.reset();
					return;
				}
			} else if (readByte == 1) {
				
				if (GameState.activeScreen != null) {
					GameState.activeScreen.refresh();
					return;
				}
			}
		} catch (Exception ex) {}
	}

	/**
	 * Drives an ActionPanel of type 5 and the SlotWindow; exceptions are printed and the rest of
	 * the packet is abandoned.
	 */
	public final void handleDialogPacket(final PacketBuffer packetBuffer) {
		
		try {
			final byte readByte;
			// Every action except 7 ensures ActionPanel.instance exists, so the update branches
			// below never write to a missing panel; action 7 builds its own.
			if ((readByte = packetBuffer.getInput().readByte()) != 7 && ActionPanel.instance == null) {
				ActionPanel.instance = new ActionPanel((byte) 5, -1);
			}
			if (readByte == 0) {
				GameState.showMessage(packetBuffer.getInput().readUTF());
				return;
			}
			// Wire order is text, an int amount, a short amount and the notice id. Each positive
			// amount becomes a button with icon frame 0 or 1, and the OK button is always added.
			// For example, amounts 500 and 0 give the buttons "500" and OK.
			if (readByte == 1) {
				final String readUTF = packetBuffer.getInput().readUTF();
				final int readInt = packetBuffer.getInput().readInt();
				final short readShort3 = packetBuffer.getInput().readShort();
				pendingNoticeId = packetBuffer.getInput().readShort();
				final ObjectList menuButtons = new ObjectList();
				if (readInt > 0) {
					final MenuButton item;
					(item = new MenuButton(new StringBuffer(String.valueOf(readInt)).toString(), 1, 1, this)).setIconAt(Draw.icon, 1, 0, 0);
					menuButtons.add(item);
				}
				if (readShort3 > 0) {
					final MenuButton item2;
					(item2 = new MenuButton(new StringBuffer(String.valueOf(readShort3)).toString(), 1, 2, this)).setIconAt(Draw.icon, 1, 1, 0);
					menuButtons.add(item2);
				}
				menuButtons.add(new MenuButton(Strings.ok, 1, 0, this));
				GameState.showDialog(readUTF, menuButtons, false);
				return;
			}
			// Stage 1 and stage 2 differ only in the stage value written next to the new text.
			if (readByte == 2) {
				ActionPanel.instance.text = packetBuffer.getInput().readUTF();
				ActionPanel.instance.stage = 1;
				return;
			}
			if (readByte == 3) {
				ActionPanel.instance.text = packetBuffer.getInput().readUTF();
				ActionPanel.instance.stage = 2;
				return;
			}
			// Copies the matching kind-3 inventory item with quantity 1 into slot 0. The panel is
			// refreshed even when no item matches.
			if (readByte == 4) {
				final Item byKindAndId;
				if ((byKindAndId = Item.findByKindAndId((byte)3, packetBuffer.getInput().readShort(), Hero.inventoryList)) != null) {
					final Item item3 = new Item((byte)3, byKindAndId.typeId, byKindAndId.iconId, (short)1, byKindAndId.slot, byKindAndId.plusLevel);
					ActionPanel.slots[0] = item3;
					ActionPanel.instance.rebuild();
				}
				ActionPanel.instance.refresh();
				return;
			}
			// Both the flag and the id are read before the flag is tested, so a flag of 0 still
			// consumes the id. A flag of 0 empties slot 1 and resets limit to 1. A kind-7 item of
			// subType 4 sets limit 10, subType 2 sets 20, and any other subType leaves limit
			// unchanged.
			if (readByte == 5) {
				final byte readByte2 = packetBuffer.getInput().readByte();
				final short readShort4 = packetBuffer.getInput().readShort();
				if (readByte2 == 0) {
					ActionPanel.slots[1] = null;
					ActionPanel.limit = 1;
				}
				else {
					final Item byKindAndId2;
					if ((byKindAndId2 = Item.findByKindAndId((byte)7, readShort4, Hero.inventoryList)) != null) {
						if (byKindAndId2.subType == 4) {
							ActionPanel.limit = 10;
						}
						else if (byKindAndId2.subType == 2) {
							ActionPanel.limit = 20;
						}
						final Item item4 = new Item((byte)7, byKindAndId2.typeId, byKindAndId2.iconId, (short)1, byKindAndId2.slot, byKindAndId2.plusLevel);
						ActionPanel.slots[1] = item4;
					}
				}
				ActionPanel.instance.refresh();
				return;
			}
			// Same pattern as action 5 but for slot 2, with no limit change.
			if (readByte == 6) {
				final byte readByte3 = packetBuffer.getInput().readByte();
				final short readShort5 = packetBuffer.getInput().readShort();
				if (readByte3 == 0) {
					ActionPanel.slots[2] = null;
				}
				else {
					final Item byKindAndId3;
					if ((byKindAndId3 = Item.findByKindAndId((byte)7, readShort5, Hero.inventoryList)) != null) {
						final Item item5 = new Item((byte)7, byKindAndId3.typeId, byKindAndId3.iconId, (short)1, byKindAndId3.slot, byKindAndId3.plusLevel);
						ActionPanel.slots[2] = item5;
					}
				}
				ActionPanel.instance.refresh();
				return;
			}
			// Replaces any existing panel with a new one before entering it.
			if (readByte == 7) {
				(ActionPanel.instance = new ActionPanel((byte)5, -1)).enter(GameState.screen);
				return;
			}
			if (readByte == 15) {
				if (SlotWindow.instance == null) {
					SlotWindow.instance = new SlotWindow();
				}
				SlotWindow.instance.enter(GameState.screen);
				return;
			}
			// Passes the action byte itself, 16 or 17, to startSpin. This relies on an earlier
			// action 15 having created SlotWindow.instance.
			if (readByte == 16 || readByte == 17) {
				final String readUTF2 = packetBuffer.getInput().readUTF();
				SlotWindow.instance.startSpin(readByte, readUTF2);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Mirrors the dialog handler with an ActionPanel of type 15. The differences are the value 12
	 * on amount buttons, extra reward slots in action 4, a stack byte in action 6 and an action 14
	 * for slot 3.
	 */
	public final void handleTradePacket(final PacketBuffer packetBuffer) {
		
		try {
			final byte readByte;
			if ((readByte = packetBuffer.getInput().readByte()) != 7 && ActionPanel.instance == null) {
				ActionPanel.instance = new ActionPanel((byte)15, -1);
			}
			if (readByte == 0) {
				// thong bao
				GameState.showMessage(packetBuffer.getInput().readUTF());
				return;
			}
			if (readByte == 1) {
				// dialog
				final String readUTF = packetBuffer.getInput().readUTF();
				final int readInt = packetBuffer.getInput().readInt();
				final short readShort3 = packetBuffer.getInput().readShort();
				pendingNoticeId = packetBuffer.getInput().readShort();
				final ObjectList menuButtons = new ObjectList();
				// The amount buttons carry 12 where the dialog handler uses 1; the OK button keeps
				// 1.
				if (readInt > 0) {
					final MenuButton item;
					(item = new MenuButton(new StringBuffer(String.valueOf(readInt)).toString(), 12, 1, this)).setIconAt(Draw.icon, 1, 0, 0);
					menuButtons.add(item);
				}
				if (readShort3 > 0) {
					final MenuButton item2;
					(item2 = new MenuButton(new StringBuffer(String.valueOf(readShort3)).toString(), 12, 2, this)).setIconAt(Draw.icon, 1, 1, 0);
					menuButtons.add(item2);
				}
				menuButtons.add(new MenuButton(Strings.ok, 1, 0, this));
				GameState.showDialog(readUTF, menuButtons, false);
				return;
			}
			if (readByte == 2) {
				ActionPanel.instance.text = packetBuffer.getInput().readUTF();
				ActionPanel.instance.stage = 1;
				return;
			}
			if (readByte == 3) {
				ActionPanel.instance.text = packetBuffer.getInput().readUTF();
				ActionPanel.instance.stage = 2;
				return;
			}
			// Action 4 reads the main item id, then two (template id, count) pairs that fill slots
			// 4 and 5. It calls neither rebuild nor refresh.
			if (readByte == 4) {
				final Item byKindAndId;
				if ((byKindAndId = Item.findByKindAndId((byte)3, packetBuffer.getInput().readShort(), Hero.inventoryList)) != null) {
					final Item item3 = new Item((byte)3, byKindAndId.typeId, byKindAndId.iconId, (short)1, byKindAndId.slot, byKindAndId.plusLevel);
					ActionPanel.slots[0] = item3;
				}
				// These reads run whether or not the main item was found, which keeps the stream
				// aligned.
				final short readShort4 = packetBuffer.getInput().readShort();
				final short readShort5 = packetBuffer.getInput().readShort();
				// The template key is the decimal text of the id, so id 42 looks up "42". A
				// template must exist for each id.
				final ShopItem shopItem = (ShopItem)Item.templates.lookup(new StringBuffer().append(readShort4).toString());
				final Item item4;
				(item4 = new Item((byte)7, shopItem.iconId, readShort4)).stack = readShort5;
				ActionPanel.slots[4] = item4;
				final short readShort6 = packetBuffer.getInput().readShort();
				final short readShort7 = packetBuffer.getInput().readShort();
				final ShopItem shopItem2 = (ShopItem)Item.templates.lookup(new StringBuffer().append(readShort6).toString());
				final Item item5;
				(item5 = new Item((byte)7, shopItem2.iconId, readShort6)).stack = readShort7;
				ActionPanel.slots[5] = item5;
				return;
			}
			if (readByte == 5) {
				final byte readByte2 = packetBuffer.getInput().readByte();
				final short readShort8 = packetBuffer.getInput().readShort();
				if (readByte2 == 0) {
					ActionPanel.slots[1] = null;
					ActionPanel.limit = 1;
				}
				else {
					final Item byKindAndId2;
					if ((byKindAndId2 = Item.findByKindAndId((byte)7, readShort8, Hero.inventoryList)) != null) {
						if (byKindAndId2.subType == 4) {
							ActionPanel.limit = 10;
						}
						else if (byKindAndId2.subType == 2) {
							ActionPanel.limit = 20;
						}
						final Item item6 = new Item((byte)7, byKindAndId2.typeId, byKindAndId2.iconId, (short)1, byKindAndId2.slot, byKindAndId2.plusLevel);
						ActionPanel.slots[1] = item6;
					}
				}
				ActionPanel.instance.refresh();
				return;
			}
			// The third field is a stack count that overrides the quantity 1 on the copied item.
			if (readByte == 6) {
				final byte readByte3 = packetBuffer.getInput().readByte();
				final short readShort9 = packetBuffer.getInput().readShort();
				final byte readByte4 = packetBuffer.getInput().readByte();
				if (readByte3 == 0) {
					ActionPanel.slots[2] = null;
				}
				else {
					final Item byKindAndId3;
					if ((byKindAndId3 = Item.findByKindAndId((byte)7, readShort9, Hero.inventoryList)) != null) {
						final Item item7;
						(item7 = new Item((byte)7, byKindAndId3.typeId, byKindAndId3.iconId, (short)1, byKindAndId3.slot, byKindAndId3.plusLevel)).stack = readByte4;
						ActionPanel.slots[2] = item7;
					}
				}
				ActionPanel.instance.refresh();
				return;
			}
			// Action 14 fills or clears slot 3 the same way actions 5 and 6 handle their slots.
			if (readByte == 14) {
				final byte readByte5 = packetBuffer.getInput().readByte();
				final short readShort10 = packetBuffer.getInput().readShort();
				if (readByte5 == 0) {
					ActionPanel.slots[3] = null;
				}
				else {
					final Item byKindAndId4;
					if ((byKindAndId4 = Item.findByKindAndId((byte)7, readShort10, Hero.inventoryList)) != null) {
						final Item item8 = new Item((byte)7, byKindAndId4.typeId, byKindAndId4.iconId, (short)1, byKindAndId4.slot, byKindAndId4.plusLevel);
						ActionPanel.slots[3] = item8;
					}
				}
				ActionPanel.instance.refresh();
				return;
			}
			// Unknown actions such as 8 to 13 end here without effect.
			if (readByte != 7) {
				return;
			}
			(ActionPanel.instance = new ActionPanel((byte)15, -1)).enter(GameState.screen);
			return;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// nang cap
	public final void handleUpgradePacket(final PacketBuffer packetBuffer) {
		
		// Handles the upgrade flow on an ActionPanel of type 18, dispatching on the first byte
		// with exceptions printed.
		try {
			final byte readByte = packetBuffer.getInput().readByte();
			new StringBuffer("nhan type upgrade dial =").append(readByte).toString();
			// Creates the type-18 panel on demand for every action except 7.
			if (readByte != 7 && ActionPanel.instance == null) {
				ActionPanel.instance = new ActionPanel((byte)18, -1);
			}
			if (readByte == 0) {
				// thong bao
				GameState.showMessage(packetBuffer.getInput().readUTF());
				return;
			}
			if (readByte == 7) {
				(ActionPanel.instance = new ActionPanel((byte)18, -1)).enter(GameState.screen);
				return;
			}
			// Action 4 reads the main item into slot 0, then a material count N and N (template
			// id, count) pairs, then three ints and a kind byte.
			if (readByte == 4) {
				final Item byKindAndId;
				if ((byKindAndId = Item.findByKindAndId((byte)3, packetBuffer.getInput().readShort(), Hero.inventoryList)) != null) {
					final Item item3 = new Item((byte)3, byKindAndId.typeId, byKindAndId.iconId, (short)1, byKindAndId.slot, byKindAndId.plusLevel);
					ActionPanel.slots[0] = item3;
				}
				final byte readByte2 = packetBuffer.getInput().readByte();
				// materials fill the slots from the end of the array
				int n = 1;
				// A count of zero or less skips the loop. With six slots and N = 2, the first pair
				// lands in slot 5 and the second in slot 4.
				while (n <= readByte2) {
					final short readShort = packetBuffer.getInput().readShort();
					final short readShort2 = packetBuffer.getInput().readShort();
					final ShopItem shopItem;
					final Item item4;
					(item4 = new Item((byte)7, (shopItem = (ShopItem)Item.templates.lookup(new StringBuffer().append(readShort).toString())).iconId, readShort)).stack = readShort2;
					ActionPanel.slots[ActionPanel.slots.length - n] = item4;
					++n;
				}
				final int readInt = packetBuffer.getInput().readInt();
				final int readInt2 = packetBuffer.getInput().readInt();
				final int readInt3 = packetBuffer.getInput().readInt();
				final byte readByte3 = packetBuffer.getInput().readByte();
				// insuranceValue is zeroed before applyResult, so the result is computed without a
				// previous insurance choice; applyResult receives the kind byte and the three
				// ints.
				ActionPanel.instance.kind = readByte3;
				ActionPanel.instance.insuranceValue = 0;
				ActionPanel.applyResult(readByte3, readInt, readInt2, readInt3);
				ActionPanel.instance.refresh();
				return;
			}
			// This dialog carries no amounts: only text and the notice id, then an accept button
			// tagged 18 and the OK button.
			if (readByte == 1) {
				final String readUTF = packetBuffer.getInput().readUTF();
				pendingNoticeId = packetBuffer.getInput().readShort();
				final ObjectList menuButtons = new ObjectList();
				menuButtons.add(new MenuButton(Strings.accept, 18, 0, this));
				menuButtons.add(new MenuButton(Strings.ok, 1, 0, this));
				GameState.showDialog(readUTF, menuButtons, false);
				return;
			}
			if (readByte == 2) {
				ActionPanel.instance.text = packetBuffer.getInput().readUTF();
				ActionPanel.instance.stage = 1;
				return;
			}
			if (readByte == 3) {
				ActionPanel.instance.text = packetBuffer.getInput().readUTF();
				ActionPanel.instance.stage = 2;
				return;
			}
			// Wire order is flag, id, stack byte and one trailing byte. The stack byte sets the
			// copied item's quantity.
			if (readByte == 5) {
				final byte readByte4 = packetBuffer.getInput().readByte();
				final short readShort3 = packetBuffer.getInput().readShort();
				final byte readByte5 = packetBuffer.getInput().readByte();
				if (readByte4 == 0) {
					ActionPanel.slots[1] = null;
					ActionPanel.limit = 1;
				}
				else {
					final Item byKindAndId2;
					if ((byKindAndId2 = Item.findByKindAndId((byte)7, readShort3, Hero.inventoryList)) != null) {
						final Item item5;
						(item5 = new Item((byte)7, byKindAndId2.typeId, byKindAndId2.iconId, (short)1, byKindAndId2.slot, byKindAndId2.plusLevel)).stack = readByte5;
						ActionPanel.slots[1] = item5;
					}
				}
				// The trailing byte is consumed without being stored, keeping later reads aligned.
				packetBuffer.getInput().readByte();
				ActionPanel.instance.refresh();
				return;
			}
			// Same layout as action 5 for slot 2, but its trailing byte becomes insuranceValue.
			if (readByte == 6) {
				// bao hiem
				final byte readByte6 = packetBuffer.getInput().readByte();
				final short readShort4 = packetBuffer.getInput().readShort();
				final byte readByte7 = packetBuffer.getInput().readByte();
				if (readByte6 == 0) {
					ActionPanel.slots[2] = null;
				}
				else {
					final Item byKindAndId3;
					if ((byKindAndId3 = Item.findByKindAndId((byte)7, readShort4, Hero.inventoryList)) != null) {
						final Item item6;
						(item6 = new Item((byte)7, byKindAndId3.typeId, byKindAndId3.iconId, (short)1, byKindAndId3.slot, byKindAndId3.plusLevel)).stack = readByte7;
						ActionPanel.slots[2] = item6;
					}
				}
				ActionPanel.instance.insuranceValue = packetBuffer.getInput().readByte();
				ActionPanel.instance.refresh();
				new StringBuffer(" valueBaoHiem = ").append(ActionPanel.instance.insuranceValue).toString();
				return;
			}
			// Only action 14 falls through to the slot-3 update below; anything else returns.
			if (readByte != 14) {
				return;
			}
			final byte readByte8 = packetBuffer.getInput().readByte();
			final short readShort5 = packetBuffer.getInput().readShort();
			if (readByte8 == 0) {
				ActionPanel.slots[3] = null;
			}
			else {
				final Item byKindAndId4;
				if ((byKindAndId4 = Item.findByKindAndId((byte)7, readShort5, Hero.inventoryList)) != null) {
					final Item item7 = new Item((byte)7, byKindAndId4.typeId, byKindAndId4.iconId, (short)1, byKindAndId4.slot, byKindAndId4.plusLevel);
					ActionPanel.slots[3] = item7;
				}
			}
			ActionPanel.instance.refresh();
		} catch (Exception ex) { ex.printStackTrace(); }
	}

	/**
	 * Two-level dispatch. The first byte picks group 0, the ItemActionPanel flow, or group 1, the
	 * CraftPanel flow, and the second byte picks the action. Group 0 drops its exceptions
	 * silently, group 1 prints them, and the outer catch drops anything else.
	 */
	public final void handleCraftPacket(final PacketBuffer packetBuffer) {
		
		try {
			byte readByte;
			if ((readByte = packetBuffer.getInput().readByte()) == 0) {
				try {
					final byte action;
					// Every group-0 action except 3 ensures ItemActionPanel.instance exists.
					if ((action = packetBuffer.getInput().readByte()) != 3 && ItemActionPanel.instance == null) {
						ItemActionPanel.instance = new ItemActionPanel((byte)0, -1);
					}
					// Reads id, kind and count, then copies the found item with that count into
					// ActionPanel.slots[0] and clears slot 1. Kind 3 keeps the item's own slot and
					// any other kind is forced to slot 5; for example, a kind-7 item gets slot 5.
					if (action == 0) {
						final short readShort6 = packetBuffer.getInput().readShort();
						final byte kind = packetBuffer.getInput().readByte();
						final short readShort7 = packetBuffer.getInput().readShort();
						final Item byKindAndId5;
						if ((byKindAndId5 = Item.findByKindAndId(kind, readShort6, Hero.inventoryList)) != null) {
							byte slot = byKindAndId5.slot;
							if (kind != 3) {
								slot = 5;
							}
							final Item item12 = new Item(kind, byKindAndId5.typeId, byKindAndId5.iconId, readShort7, slot, byKindAndId5.plusLevel);
							ActionPanel.slots[0] = item12;
							ActionPanel.slots[1] = null;
							return;
						}
					}
					else {
						// Text comes first, then id, kind and count. The copy goes into slot 1, is
						// marked bound and moves the panel to stage 1, using the same slot rule as
						// action 0.
						if (action == 1) {
							ItemActionPanel.instance.text = packetBuffer.getInput().readUTF();
							final short readShort8 = packetBuffer.getInput().readShort();
							final byte kind = packetBuffer.getInput().readByte();
							final short readShort9 = packetBuffer.getInput().readShort();
							final Item byKindAndId6;
							if ((byKindAndId6 = Item.findByKindAndId(kind, readShort8, Hero.inventoryList)) != null) {
								byte slot = byKindAndId6.slot;
								if (kind != 3) {
									slot = 5;
								}
								final Item item13 = new Item(byKindAndId6.kind, byKindAndId6.typeId, byKindAndId6.iconId, readShort9, slot, byKindAndId6.plusLevel);
								ActionPanel.slots[1] = item13;
								ActionPanel.slots[1].bound = true;
								ItemActionPanel.instance.stage = 1;
								return;
							}
						}
						else {
							// Action 3 replaces the panel and enters it; action 2 only shows the
							// message.
							if (action == 3) {
								(ItemActionPanel.instance = new ItemActionPanel((byte)0, -1)).enter(GameState.screen);
								return;
							}
							if (action == 2) {
								GameState.showMessage(packetBuffer.getInput().readUTF());
							}
						}
					}
				} catch (Exception ex3) {}
				return;
			}
			if (readByte == 1) {
				try {
					final byte action;
					// Action 0 reads a title and an entry count, then one (id, kind, count) triple
					// per entry. readByte is reused to hold that count.
					if ((action = packetBuffer.getInput().readByte()) == 0) {
						final String readUTF3 = packetBuffer.getInput().readUTF();
						final Item[] array = new Item[readByte = packetBuffer.getInput().readByte()];
						for (int i = 0; i < readByte; ++i) {
							// Each entry starts as an empty Item, and only kind-7 entries are
							// replaced from the templates. Every triple is still read, so non-7
							// kinds keep their placeholder without breaking the stream.
							array[i] = new Item();
							final short readShort10 = packetBuffer.getInput().readShort();
							final byte kind = packetBuffer.getInput().readByte();
							final short readShort11 = packetBuffer.getInput().readShort();
							Item item14 = null;
							if (kind == 7) {
								item14 = (ShopItem)Item.templates.lookup(new StringBuffer().append(readShort10).toString());
							}
							if (item14 != null) {
								byte slot = item14.slot;
								// Only kind 7 reaches this point, so the slot is 5 in every case
								// here.
								if (kind != 3) {
									slot = 5;
								}
								array[i] = new Item(kind, item14.typeId, item14.iconId, readShort11, slot, item14.plusLevel);
							}
						}
						// The CraftPanel is created once and reused; setRecipes must run before
						// enter so the panel opens with the new list.
						if (CraftPanel.instance == null) {
							CraftPanel.instance = new CraftPanel();
						}
						CraftPanel.instance.setRecipes(readUTF3, array);
						CraftPanel.instance.enter(GameState.screen);
						return;
					}
					// Resets GameState, skips a text field, then reads id, kind and count. The
					// flag passed to setItemSlot is 1 only for kind 7 with id 8, and 0 otherwise.
					if (action == 1) {
						byte selected = 0;
						GameState.resetState();
						packetBuffer.getInput().readUTF();
						final short readShort10 = packetBuffer.getInput().readShort();
						if ((readByte = packetBuffer.getInput().readByte()) == 7 && readShort10 == 8) {
							selected = 1;
						}
						final short readShort11 = packetBuffer.getInput().readShort();
						Item item14 = null;
						Item item15 = null;
						if (readByte == 7) {
							item14 = (ShopItem)Item.templates.lookup(new StringBuffer().append(readShort10).toString());
						}
						if (item14 != null) {
							byte slot = item14.slot;
							// item14 is non-null only when readByte is 7, so this branch always
							// chooses slot 5.
							if (readByte != 3) {
								slot = 5;
							}
							item15 = new Item(readByte, item14.typeId, item14.iconId, readShort11, slot, item14.plusLevel);
						}
						if (CraftPanel.instance == null) {
							CraftPanel.instance = new CraftPanel();
						}
						// When no template resolves, nothing is placed and the method returns.
						if (item15 != null) {
							CraftPanel.instance.setItemSlot(item15, selected);
							return;
						}
					}
					else if (action == 2) {
						GameState.showMessage(packetBuffer.getInput().readUTF());
					}
				} catch (Exception ex2) {
					ex2.printStackTrace();
				}
			}
		} catch (Exception e7) {}
	}

	/**
	 * Drives the trade screen. Every packet starts with an action byte and a side byte, where side
	 * 0 updates myOffer and side 1 updates theirOffer.
	 */
	public final void handleMenuPacket(final PacketBuffer packetBuffer) {
		
		try {
			final byte action = packetBuffer.getInput().readByte();
			final byte side = packetBuffer.getInput().readByte();
			// Every action except 0 ensures TradeScreen.instance exists.
			if (action != 0 && TradeScreen.instance == null) {
				TradeScreen.instance = new TradeScreen((byte)6, 1);
			}
			// Action 0 builds a new screen and sets the title on theirOffer. The selection starts
			// at 0 when connected, otherwise at -1, and showOfferName runs with refresh's result
			// only when the selection is 0 or more.
			if (action == 0) {
				final String title = packetBuffer.getInput().readUTF();
				final TradeScreen tradeScreen = new TradeScreen((byte)6, 1);
				TradeScreen.instance = tradeScreen;
				tradeScreen.theirOffer.title = title;
				tradeScreen.scrollPos = 0;
				if (GameState.isConnected()) {
					((ActionPanel) tradeScreen).selectedIndex = 0;
				}
				else {
					((ActionPanel) tradeScreen).selectedIndex = -1;
				}
				if (((ActionPanel) tradeScreen).selectedIndex >= 0) {
					tradeScreen.showOfferName(tradeScreen.refresh());
				}
				TradeScreen.instance.enter(GameState.screen);
				return;
			}
			// An item kind of 6 means money: an int that overwrites the side's money. Any other
			// kind is followed by a change byte.
			if (action == 1) {
				final byte itemKind;
				if ((itemKind = packetBuffer.getInput().readByte()) == 6) {
					final int readInt = packetBuffer.getInput().readInt();
					if (side == 0) {
						TradeScreen.instance.myOffer.money = readInt;
						return;
					}
					if (side == 1) {
						TradeScreen.instance.theirOffer.money = readInt;
						return;
					}
				}
				else {
					// 1 adds the item to the offer, 0 removes it
					final byte change = packetBuffer.getInput().readByte();
					Item offerItem = null;
					// Adding reads a full record, chosen by kind, through readMonsterInfo,
					// readSimpleItem or readEntity. Any other kind leaves offerItem null and
					// nothing changes.
					if (change == 1) {
						if (itemKind == 3) {
							offerItem = readMonsterInfo(packetBuffer);
						}
						if (itemKind == 7) {
							offerItem = readSimpleItem(packetBuffer, false);
						}
						if (itemKind == 4) {
							offerItem = readEntity(packetBuffer, false, itemKind);
						}
					}
					else if (change == 0) {
						// Removal reads only an id and builds a placeholder used just for matching
						// by typeId and kind.
						final short readShort2 = packetBuffer.getInput().readShort();
						offerItem = new Item(itemKind, readShort2, (short)0, (short)1, (byte)0, (byte)0);
					}
					if (offerItem != null) {
						final TradeScreen instance = TradeScreen.instance;
						Actor actor;
						if (side == 0) {
							actor = instance.myOffer;
						}
						else {
							actor = instance.theirOffer;
						}
						if (change == 0) {
							// Removes every matching item, not only the first. i is stepped back
							// after each removal so the element that shifts into index i is
							// checked too; for example, [A, A, B] with A matching ends as [B].
							for (int i = 0; i < actor.items.size(); ++i) {
								final Item item7;
								if ((item7 = (Item) actor.items.get(i)).typeId == offerItem.typeId && item7.kind == offerItem.kind) {
									actor.items.remove(item7);
									--i;
								}
							}
						}
						else if (change == 1) {
							actor.items.add(offerItem);
						}
						// Only changes to the player's own side reset the selection.
						if (side == 0) {
							instance.resetSelection();
							return;
						}
					}
					return;
				}
			}
			else {
				// Action 3 sets the side's state to 1 and action 4 sets it to 2. On side 0 they
				// also rebuild button set A or B.
				if (action == 3) {
					if (side == 0) {    
						TradeScreen.instance.myOffer.state = 1;
						TradeScreen.instance.rebuildButtonsA();
						return;
					}
					if (side == 1) {
						TradeScreen.instance.theirOffer.state = 1;
						return;
					}
				}
				else if (action == 4) {
					if (side == 0) {
						TradeScreen.instance.myOffer.state = 2;
						TradeScreen.instance.rebuildButtonsB();
						return;
					}
					if (side == 1) {
						TradeScreen.instance.theirOffer.state = 2;
						return;
					}
				}
				else {
					// Action 2 sets the side's label; any side other than 0 or 1 is ignored.
					if (action == 2) {
						final String readUTF = packetBuffer.getInput().readUTF();
						if (side == 0) {
							TradeScreen.instance.myOffer.label = readUTF;
							return;
						}
						if (side == 1) {
							TradeScreen.instance.theirOffer.label = readUTF;
							return;
						}
						return;
					}
					// The screen is reopened before the message is shown.
					if (action == 5) {
						final String readUTF3 = packetBuffer.getInput().readUTF();
						GameState.screen.open();
						GameState.showMessage(readUTF3);
						return;
					}
					if (action == 6) {
						// Java evaluates arguments left to right, so the short id is read before
						// the text, matching the wire order.
						Friend.showNotice(packetBuffer.getInput().readShort(), (byte)4, packetBuffer.getInput().readUTF(), Strings.title, 0, 0);
					}
				}
			}
		} catch (Exception ex) { ex.printStackTrace(); }
	}

}
