/*
 * Turns server packets into client UI state: game-state triggers, three item-work windows that
 * share BaseWindow.currentWindow and the static BaseWindow.slots array, the alchemy and join
 * panels, and trade sessions. Each handler reads a leading selector byte from the packet's
 * DataInput and then reads further fields in a fixed order, so every branch must consume exactly
 * the fields that follow its selector. Windows are created lazily when an update arrives before
 * the window exists, while one reset action per handler always builds a new one. Exceptions are
 * caught inside each handler, so a short or malformed packet stops processing partway and keeps
 * whatever state was already written.
 */
package game10;

/**
 * Instances act as the listener handed to every MenuButton built in the dialogs below.
 */
public final class PacketHandler extends Assets {

	public Packet				reader					= null;

	public static byte			mode3;

	// value sent back with the server's confirmation prompts
	private static short		activeSlot;

	/**
	 * Does nothing while GameState2.loading or WorldScreen.busy is set. A negative state clears
	 * the top layer; any other state installs a Trigger built from both bytes before the
	 * state-specific screen call. Any exception is silently discarded.
	 */
	public static void handleGameState(Packet packet) {
		if (!GameState2.loading && !WorldScreen.busy) {
			try {
				byte state = packet.getDataInput().readByte();
				byte subState = packet.getDataInput().readByte();
				if (state < 0) {
					GameScreen.topLayer = null;
					return;
				} else GameScreen.topLayer = new Trigger(state, subState);
				// State 9 starts a transition and marks the world busy, state 8 ends it, and state
				// 1 refreshes; every other non-negative state only replaces the top layer.
				if (state == 9) {
					GameState2.activeScreen.startTransition();
					// While busy stays true, each later call returns at the guard at the top, so
					// state 8 cannot arrive through this method until WorldScreen.busy is reset to
					// false.
					WorldScreen.busy = true;
				} else if (state == 8) {
					if (GameState2.activeScreen != null) {
						GameState2.activeScreen.endTransition();
					}
				} else {
					if (state == 1 && GameState2.activeScreen != null) {
						GameState2.activeScreen.refresh();
					}
				}
			} catch (Exception e) {}
		}
	}

	/**
	 * Drives the window of kind 5, with actions 0 to 7 plus 15 to 17 for the effect window.
	 * Actions 2 and 3 store the text and set stage 1 or 2. Actions 4 to 6 fill slots 0 to 2 from
	 * the client's own item list and redraw.
	 */
	public final void handleInventoryUpdate(Packet packet) {
		try {

			String text = "";
			byte action = -1;
			action = packet.getDataInput().readByte();
			// Action 7 is left out because it replaces the window unconditionally; every other
			// action gets a window if none exists, so the branches can use currentWindow directly.
			if (action != 7 && BaseWindow.currentWindow == null) {
				BaseWindow.currentWindow = new BaseWindow((byte) 5, -1);
			}

			if (action == 0) {
				text = packet.getDataInput().readUTF();
				GameState2.showMessage(text);

			} else if (action == 1) {
				text = packet.getDataInput().readUTF();
				// The prompt carries two optional amounts. With smallPoint 0 and bigPoint 50, only
				// a "50" button and the OK button are added.
				int smallPoint = packet.getDataInput().readInt();
				short bigPoint = packet.getDataInput().readShort();
				activeSlot = packet.getDataInput().readShort();
				ObjectList b = new ObjectList();
				if (smallPoint > 0) {
					// The third argument separates the two amount buttons (1 for smallPoint, 2 for
					// bigPoint), and the second is shared by both in this window.
					MenuButton btn = new MenuButton("" + smallPoint, 1,
							1, this);
					// The two amount buttons use columns 0 and 1 of Assets.currencyIcons.
					btn.setHitRect(Assets.currencyIcons, 1, 0, 0);
					b.add(btn);
				}
				if (bigPoint > 0) {
					MenuButton btnn = new MenuButton("" + bigPoint,
							1, 2, this);
					btnn.setHitRect(Assets.currencyIcons, 1, 1, 0);
					b.add(btnn);
				}

				b.add(new MenuButton(Strings.okLabel, 1, 0, this));
				GameState2.showDialog(text, b, false);
			} else if (action == 2) {
				text = packet.getDataInput().readUTF();

				BaseWindow.currentWindow.message = text;
				BaseWindow.currentWindow.stage = 1;

			} else if (action == 3) {
				text = packet.getDataInput().readUTF();

				BaseWindow.currentWindow.message = text;
				BaseWindow.currentWindow.stage = 2;

			}

			else if (action == 4) {
				short itemId = packet.getDataInput().readShort();
				Item found = Item.findByTypeAndId((byte) 3, itemId,
						GameState.itemList);
				if (found != null) {
					// The slot gets a new Item with count 1 instead of the list entry itself, so
					// the window shows a single piece and the list stays untouched.
					Item tmp = new Item((byte) 3, found.itemId, found.iconId, (short) 1,
							found.equipSlot, found.enhanceLevel);
					BaseWindow.slots[0] = tmp;
					BaseWindow.currentWindow.rebuild();
				}
				// Redraw runs even when the lookup fails; rebuild runs only when an item was
				// placed.
				BaseWindow.currentWindow.redraw();
			}

			else if (action == 5) {
				byte entityType = packet.getDataInput().readByte();
				short itemId = packet.getDataInput().readShort();
				if (entityType == 0) {
					BaseWindow.slots[1] = null;
					// flagValue becomes 1 when the slot is cleared, 10 for a category-4 item and
					// 20 for a category-2 item. Any other category places the item but keeps the
					// previous flagValue.
					BaseWindow.flagValue = 1;
				} else {
					Item found = Item.findByTypeAndId((byte) 7, itemId,
							GameState.itemList);
					if (found != null) {
						if (found.category == 4) {
							BaseWindow.flagValue = 10;
						}

						else if (found.category == 2) {
							BaseWindow.flagValue = 20;
						}
						Item tmp2 = new Item((byte) 7, found.itemId, found.iconId, (short) 1,
								found.equipSlot, found.enhanceLevel);
						BaseWindow.slots[1] = tmp2;
					}
				}
				BaseWindow.currentWindow.redraw();
			}

			else if (action == 6) {
				byte entityType = packet.getDataInput().readByte();
				short itemId = packet.getDataInput().readShort();
				if (entityType == 0) {
					BaseWindow.slots[2] = null;
				} else {
					Item found = Item.findByTypeAndId((byte) 7, itemId,
							GameState.itemList);
					if (found != null) {
						Item tmp = new Item((byte) 7, found.itemId, found.iconId, (short) 1,
								found.equipSlot, found.enhanceLevel);
						BaseWindow.slots[2] = tmp;
					}
				}
				BaseWindow.currentWindow.redraw();
			} else if (action == 7) {
				BaseWindow.currentWindow = new BaseWindow((byte) 5, -1);
				BaseWindow.currentWindow.render(GameState2.graphics);
			} else if (action == 15) {
				// The effect window is created once and reused by later packets.
				if (EnhanceEffectWindow.instance == null) {
					EnhanceEffectWindow.instance = new EnhanceEffectWindow();
				}
				EnhanceEffectWindow.instance.draw(GameState2.graphics);

			} else if (action == 16
					|| action == 17) {

				text = packet.getDataInput().readUTF();
				// Relies on action 15 having created EnhanceEffectWindow.instance first. Otherwise
				// the call throws and the catch below prints the stack trace.
				EnhanceEffectWindow.instance.start(action, text);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as the kind-5 handler but for window kind 15. Its amount buttons pass 12 instead
	 * of 1. Action 4 also fills slots 4 and 5 with counted items, action 6 sets a stack count, and
	 * action 14 fills slot 3.
	 */
	public final void handleEquipUpdate(Packet packet) {
		try {

			String text = "";
			byte action = -1;
			action = packet.getDataInput().readByte();
			if (action != 7 && BaseWindow.currentWindow == null) {
				BaseWindow.currentWindow = new BaseWindow((byte) 15, -1);
			}

			if (action == 0) {
				text = packet.getDataInput().readUTF();
				GameState2.showMessage(text);

			} else if (action == 1) {
				text = packet.getDataInput().readUTF();
				int smallPoint = packet.getDataInput().readInt();
				short bigPoint = packet.getDataInput().readShort();
				activeSlot = packet.getDataInput().readShort();
				ObjectList b = new ObjectList();
				if (smallPoint > 0) {
					MenuButton btn = new MenuButton("" + smallPoint, 12,
							1, this);
					btn.setHitRect(Assets.currencyIcons, 1, 0, 0);
					b.add(btn);
				}
				if (bigPoint > 0) {
					MenuButton btnn = new MenuButton("" + bigPoint,
							12, 2, this);
					btnn.setHitRect(Assets.currencyIcons, 1, 1, 0);
					b.add(btnn);
				}

				b.add(new MenuButton(Strings.okLabel, 1, 0, this));
				GameState2.showDialog(text, b, false);
			} else if (action == 2) {
				text = packet.getDataInput().readUTF();

				BaseWindow.currentWindow.message = text;
				BaseWindow.currentWindow.stage = 1;

			} else if (action == 3) {
				text = packet.getDataInput().readUTF();

				BaseWindow.currentWindow.message = text;
				BaseWindow.currentWindow.stage = 2;

			}

			else if (action == 4) {
				short itemId = packet.getDataInput().readShort();
				Item found = Item.findByTypeAndId((byte) 3, itemId,
						GameState.itemList);
				if (found != null) {
					Item tmp = new Item((byte) 3, found.itemId, found.iconId, (short) 1,
							found.equipSlot, found.enhanceLevel);
					BaseWindow.slots[0] = tmp;
				}
				// These fields are read even when the slot-0 lookup fails, keeping the stream in
				// step with the sender.
				short scrollItemId = packet.getDataInput().readShort();
				short countScroll = packet.getDataInput().readShort();
				// Templates are keyed by the id's decimal text; for example, id 37 is looked up as
				// "37".
				found = (NamedItem) Item.templates.get("" + scrollItemId);
				// This constructor takes the icon from the template and the id from the packet,
				// and the count from the packet overrides the stack size. Action 4 stores slots
				// without redrawing.
				Item tmp1 = new Item((byte) 7, found.iconId, scrollItemId);
				tmp1.stackCount = countScroll;
				BaseWindow.slots[4] = tmp1;
				short materialId = packet.getDataInput().readShort();
				short countMaterial = packet.getDataInput().readShort();

				found = (NamedItem) Item.templates.get("" + materialId);
				Item tmp2 = new Item((byte) 7, found.iconId, materialId);
				tmp2.stackCount = countMaterial;
				BaseWindow.slots[5] = tmp2;

			}

			else if (action == 5) {
				byte entityType = packet.getDataInput().readByte();
				short itemId = packet.getDataInput().readShort();
				if (entityType == 0) {
					BaseWindow.slots[1] = null;
					BaseWindow.flagValue = 1;
				} else {
					Item found = Item.findByTypeAndId((byte) 7, itemId,
							GameState.itemList);
					if (found != null) {
						if (found.category == 4) {
							BaseWindow.flagValue = 10;
						}

						else if (found.category == 2) {
							BaseWindow.flagValue = 20;
						}
						Item tmp2 = new Item((byte) 7, found.itemId, found.iconId, (short) 1,
								found.equipSlot, found.enhanceLevel);
						BaseWindow.slots[1] = tmp2;
					}
				}
				BaseWindow.currentWindow.redraw();
			}

			else if (action == 6) {
				byte entityType = packet.getDataInput().readByte();
				short itemId = packet.getDataInput().readShort();
				// Unlike the kind-5 handler, this action carries a quantity byte that becomes the
				// slot's stack count.
				byte quantity = packet.getDataInput().readByte();
				if (entityType == 0) {
					BaseWindow.slots[2] = null;
				} else {
					Item found = Item.findByTypeAndId((byte) 7, itemId,
							GameState.itemList);
					if (found != null) {
						Item tmp = new Item((byte) 7, found.itemId, found.iconId, (short) 1,
								found.equipSlot, found.enhanceLevel);
						tmp.stackCount = quantity;
						BaseWindow.slots[2] = tmp;
					}
				}
				BaseWindow.currentWindow.redraw();
			} else if (action == 14) {
				byte entityType = packet.getDataInput().readByte();
				short itemId = packet.getDataInput().readShort();
				if (entityType == 0) {
					BaseWindow.slots[3] = null;
				} else {
					Item found = Item.findByTypeAndId((byte) 7, itemId,
							GameState.itemList);
					if (found != null) {
						Item tmp = new Item((byte) 7, found.itemId, found.iconId, (short) 1,
								found.equipSlot, found.enhanceLevel);
						BaseWindow.slots[3] = tmp;
					}
				}
				BaseWindow.currentWindow.redraw();
			} else if (action == 7) {
				BaseWindow.currentWindow = new BaseWindow((byte) 15, -1);
				BaseWindow.currentWindow.render(GameState2.graphics);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drives the window of kind 18. Action 4 carries the main item, a counted list of materials,
	 * and three ints plus a result byte passed to BaseWindow.setResult. Action 1 shows a
	 * two-button confirmation, and actions 5, 6 and 14 fill slots 1 to 3. Actions 5 and 6 read a
	 * trailing byte after the slot fields.
	 */
	public final void handleUpgradeUpdate(Packet packet) {
		try {

			String text = "";
			byte action = -1;
			action = packet.getDataInput().readByte();
			new StringBuffer("nhan type upgrade dial =").append(action).toString();
			if (action != 7 && BaseWindow.currentWindow == null) {
				BaseWindow.currentWindow = new BaseWindow((byte) 18, -1);
			}

			if (action == 0) {
				text = packet.getDataInput().readUTF();
				GameState2.showMessage(text);

			} else if (action == 7) {
				BaseWindow.currentWindow = new BaseWindow((byte) 18, -1);
				BaseWindow.currentWindow.render(GameState2.graphics);
			} else if (action == 4) {
				short itemId = packet.getDataInput().readShort();
				Item found = Item.findByTypeAndId((byte) 3, itemId,
						GameState.itemList);
				if (found != null) {
					Item tmp = new Item((byte) 3, found.itemId, found.iconId, (short) 1,
							found.equipSlot, found.enhanceLevel);
					BaseWindow.slots[0] = tmp;
				}
				// sl counts the material entries; each entry is a short template id followed by a
				// short count.
				byte sl = packet.getDataInput().readByte();

				// materials fill the slots from the end of the array
				for (int i = 1; i <= sl; i++) {
					// With six slots and sl = 2, i = 1 writes slots[5] and i = 2 writes slots[4].
					// Values up to slots.length - 1 stay clear of slot 0, and a zero or negative
					// sl runs no iterations.
					short vatlieuId = packet.getDataInput().readShort();
					short count = packet.getDataInput().readShort();

					found = (NamedItem) Item.templates.get("" + vatlieuId);

					Item tmp2 = new Item((byte) 7, found.iconId, vatlieuId);
					tmp2.stackCount = count;
					BaseWindow.slots[BaseWindow.slots.length - i] = tmp2;
				}

				int gold = packet.getDataInput().readInt();
				int msg = packet.getDataInput().readInt();
				int exp = packet.getDataInput().readInt();
				byte resultType = packet.getDataInput().readByte();
				BaseWindow.currentWindow.resultType = resultType;
				// The insurance value is cleared on each result, so only a later action 6 sets it
				// again.
				BaseWindow.currentWindow.insuranceValue = 0;
				BaseWindow.setResult(resultType, gold, msg, exp);
				BaseWindow.currentWindow.redraw();
			} else if (action == 1) {
				text = packet.getDataInput().readUTF();

				activeSlot = packet.getDataInput().readShort();

				ObjectList b = new ObjectList();

				// The yes button passes 18 and 0, and the OK button passes the same arguments as
				// the other windows' OK buttons.
				b.add(new MenuButton(Strings.yesLabel, 18, 0,
						this));

				b.add(new MenuButton(Strings.okLabel, 1, 0, this));
				GameState2.showDialog(text, b, false);
			} else if (action == 2) {
				text = packet.getDataInput().readUTF();

				BaseWindow.currentWindow.message = text;
				BaseWindow.currentWindow.stage = 1;
			} else if (action == 3) {
				text = packet.getDataInput().readUTF();

				BaseWindow.currentWindow.message = text;
				BaseWindow.currentWindow.stage = 2;

			} else if (action == 5) {
				byte entityType = packet.getDataInput().readByte();
				short itemId = packet.getDataInput().readShort();
				byte quantity = packet.getDataInput().readByte();

				if (entityType == 0) {
					BaseWindow.slots[1] = null;
					BaseWindow.flagValue = 1;
				} else {
					Item found = Item.findByTypeAndId((byte) 7, itemId,
							GameState.itemList);
					if (found != null) {
						Item tmp2 = new Item((byte) 7, found.itemId, found.iconId, (short) 1,
								found.equipSlot, found.enhanceLevel);
						tmp2.stackCount = quantity;
						BaseWindow.slots[1] = tmp2;
					}
				}
				byte flagId = packet.getDataInput().readByte();
				BaseWindow.currentWindow.redraw();
			}

			else if (action == 6) {
				byte entityType = packet.getDataInput().readByte();
				short itemId = packet.getDataInput().readShort();
				byte quantity = packet.getDataInput().readByte();
				if (entityType == 0) {
					BaseWindow.slots[2] = null;
				} else {
					Item found = Item.findByTypeAndId((byte) 7, itemId,
							GameState.itemList);
					if (found != null) {
						Item tmp = new Item((byte) 7, found.itemId, found.iconId, (short) 1,
								found.equipSlot, found.enhanceLevel);
						tmp.stackCount = quantity;
						BaseWindow.slots[2] = tmp;
					}
				}
				// The insurance byte follows the slot fields and is read even when the item lookup
				// fails.
				BaseWindow.currentWindow.insuranceValue = packet.getDataInput().readByte();
				BaseWindow.currentWindow.redraw();
				new StringBuffer(" valueBaoHiem = ").append(BaseWindow.currentWindow.insuranceValue).toString();
			} else if (action == 14) {
				byte entityType = packet.getDataInput().readByte();
				short itemId = packet.getDataInput().readShort();
				if (entityType == 0) {
					BaseWindow.slots[3] = null;
				} else {
					Item found = Item.findByTypeAndId((byte) 7, itemId,
							GameState.itemList);
					if (found != null) {
						Item tmp = new Item((byte) 7, found.itemId, found.iconId, (short) 1,
								found.equipSlot, found.enhanceLevel);
						BaseWindow.slots[3] = tmp;
					}
				}
				BaseWindow.currentWindow.redraw();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The first byte chooses the panel: 0 for AlchemyPanel and 1 for ItemJoinScreen. Each branch
	 * has its own catch; the alchemy branch discards errors silently, while the join branch prints
	 * them.
	 */
	public final void handleCraftResult(Packet packet) {
		try {

			byte type = packet.getDataInput().readByte();
			if (type == 0) {
				Packet pk = packet;
				try {
					byte action = pk.getDataInput().readByte();
					// Action 3 always builds a new panel, so only the other actions create one on
					// demand.
					if (action != 3 && AlchemyPanel.instance == null) {
						AlchemyPanel.instance = new AlchemyPanel((byte) 0, -1);
					}

					if (action == 0) {
						short alchemyId = pk.getDataInput().readShort();
						byte entityType = pk.getDataInput().readByte();
						short quantity = pk.getDataInput().readShort();

						Item found = Item.findByTypeAndId(entityType, alchemyId,
								GameState.itemList);
						if (found != null) {
							byte equipSlot = found.equipSlot;
							// Only type 3 keeps the template's equip slot. For example, entityType
							// 7 forces slot 5, while entityType 3 keeps found.equipSlot.
							if (entityType != 3) {
								equipSlot = 5;
							}
							Item tmp = new Item(entityType, found.itemId, found.iconId, quantity,
									equipSlot, found.enhanceLevel);
							BaseWindow.slots[0] = tmp;
							// Choosing a new target clears the material slot, so a stale material
							// does not stay beside it.
							BaseWindow.slots[1] = null;
						}
					} else if (action == 1) {
						String title = pk.getDataInput().readUTF();
						AlchemyPanel.instance.title = title;
						short matId = pk.getDataInput().readShort();
						byte entityType = pk.getDataInput().readByte();
						short quantity = pk.getDataInput().readShort();

						Item found = Item.findByTypeAndId(entityType, matId,
								GameState.itemList);
						if (found != null) {
							byte equipSlot = found.equipSlot;
							if (entityType != 3) {
								equipSlot = 5;
							}
							Item tmp = new Item(found.itemType, found.itemId, found.iconId, quantity,
									equipSlot, found.enhanceLevel);
							BaseWindow.slots[1] = tmp;
							// Marks the new material entry and moves the panel to phase 1; neither
							// happens when the lookup fails.
							BaseWindow.slots[1].isDirty = true;
							AlchemyPanel.instance.phase = 1;
						}

					} else if (action == 3) {
						AlchemyPanel.instance = new AlchemyPanel((byte) 0, -1);
						AlchemyPanel.instance.render(GameState2.graphics);
					} else if (action == 2) {
						String message = pk.getDataInput().readUTF();
						GameState2.showMessage(message);

					}
				} catch (Exception e) {}
			}

			else if (type == 1) {
				Packet pk = packet;
				try {
					byte action = pk.getDataInput().readByte();
					if (action == 0) {
						String dialogLabel = pk.getDataInput().readUTF();
						// The array length comes from a single byte. Each element starts as an
						// empty Item, so entries without a template stay non-null placeholders.
						Item[] itemSlots = new Item[pk.getDataInput().readByte()];

						for (int i = 0; i < itemSlots.length; i++) {
							itemSlots[i] = new Item();
							short slotItemId = pk.getDataInput().readShort();
							byte slotItemType = pk.getDataInput().readByte();
							short slotQuantity = pk.getDataInput().readShort();

							NamedItem template = null;
							if (slotItemType == 7) {
								template = (NamedItem) Item.templates.get("" + slotItemId);
							}

							if (template != null) {
								byte equipSlot = template.equipSlot;
								// A template is only fetched for type 7, so this test always holds
								// here and every placed item gets equip slot 5.
								if (slotItemType != 3) {
									equipSlot = 5;
								}
								itemSlots[i] = new Item(slotItemType, template.itemId, template.iconId,
										slotQuantity, equipSlot, template.enhanceLevel);
							}
						}

						if (ItemJoinScreen.instance == null) {
							ItemJoinScreen.instance = new ItemJoinScreen();
						}
						ItemJoinScreen.instance.setup(dialogLabel, itemSlots);
						ItemJoinScreen.instance.render(GameState2.graphics);
					} else if (action == 1) {
						// Panels are cleared before reading, so they are gone even if the rest of
						// the packet fails to parse.
						GameState2.clearPanels();
						byte slotIndex = (byte) 0;
						String dialogCaption = pk.getDataInput().readUTF();

						short slotItemId = pk.getDataInput().readShort();
						byte slotItemType = pk.getDataInput().readByte();
						// Only a type-7 item with id 8 goes to index 1; every other item goes to
						// index 0.
						if (slotItemType == 7 && slotItemId == 8) {
							slotIndex = (byte) 1;
						}

						short slotQuantity = pk.getDataInput().readShort();
						NamedItem joinItem = null;

						Item itemToAdd = null;
						if (slotItemType == 7) {
							joinItem = (NamedItem) Item.templates.get("" + slotItemId);
						}

						if (joinItem != null) {
							byte equipSlot = joinItem.equipSlot;
							if (slotItemType != 3) {
								equipSlot = 5;
							}
							itemToAdd = new Item(slotItemType, joinItem.itemId, joinItem.iconId,
									slotQuantity, equipSlot, joinItem.enhanceLevel);
						}

						if (ItemJoinScreen.instance == null) {
							ItemJoinScreen.instance = new ItemJoinScreen();
						}

						// When no template is found, the screen is still created but no slot is
						// set.
						if (itemToAdd != null) {
							ItemJoinScreen.instance.setItem(itemToAdd, slotIndex);
						}

					} else if (action == 2) {
						String message = pk.getDataInput().readUTF();
						GameState2.showMessage(message);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {

		}
	}

	/**
	 * Runs a trade session. Every packet starts with a mode byte and a trader byte, where 0
	 * addresses localTrader and 1 addresses remoteTrader. Mode 0 opens a new session, mode 1
	 * changes the offer, mode 2 sets a note, modes 3 and 4 set tradeState 1 or 2, mode 5 shows a
	 * message and mode 6 forwards a message through Combatant.send.
	 */
	public final void handleStatusUpdate(Packet packet) {
		try {
			byte mode = packet.getDataInput().readByte();
			byte traderId = packet.getDataInput().readByte();

			// Any nonzero mode gets a TradeScreen if none exists, and mode 0 below always replaces
			// it.
			if (mode != 0) {
				if (TradeScreen.instance == null) {
					TradeScreen.instance = new TradeScreen((byte) 6, 1);
				}
			}

			if (mode == 0) {
				String remoteLabel = packet.getDataInput().readUTF();
				TradeScreen.instance = new TradeScreen((byte) 6, 1);
				TradeScreen tp = TradeScreen.instance;
				tp.remoteTrader.label = remoteLabel;
				tp.sessionState = 0;
				// The selected index is 0 when online and -1 otherwise, and the menu widgets are
				// built only for a non-negative index.
				if (GameState2.isOnline()) {
					((BaseWindow) tp).selectedIndex = 0;
				} else {
					((BaseWindow) tp).selectedIndex = -1;
				}
				if (((BaseWindow) tp).selectedIndex >= 0) {
					tp.setWidgets(tp.buildMenu());
				}
				TradeScreen.instance.render(GameState2.graphics);
			} else if (mode == 1) {
				byte action = packet.getDataInput().readByte();
				Item item = null;
				// Action 6 carries only an int total and returns before the update-flag byte,
				// which it does not have.
				if (action == 6) {
					int totalPoint = packet.getDataInput().readInt();
					if (traderId == 0) {
						TradeScreen.instance.localTrader.quantity = totalPoint;
					} else if (traderId == 1) {
						TradeScreen.instance.remoteTrader.quantity = totalPoint;
					}
					return;
				}

				byte updateFlag = packet.getDataInput().readByte();

				// With flag 1, actions 3, 7 and 4 each read a full item. Any other action leaves
				// item null, so the offer is not changed.
				if (updateFlag == 1) {
					if (action == 3) {
						item = readEquipment(packet);
					}

					if (action == 7) {
						item = readItem(packet, false);
					}

					if (action == 4) {
						item = readEntity(packet, false, action);
					}
				} else if (updateFlag == 0) {
					short gval = packet.getDataInput().readShort();
					// The removal key takes its type from the action and its id from the packet;
					// for example, action 7 with gval 12 builds an Item of type 7 and id 12, used
					// only for matching.
					item = new Item(action, gval, (short) 0, (short) 1, (byte) 0, (byte) 0);
				}

				if (item != null) {
					TradeScreen tp = TradeScreen.instance;
					TradeParty party;
					// Here any trader value other than 0 means the remote side, while modes 2 to 4
					// ignore values other than 0 and 1.
					if (traderId == 0) {
						party = tp.localTrader;
					} else {
						party = tp.remoteTrader;
					}
					// flag 0 withdraws every matching offered item, flag 1 offers the item
					if (updateFlag == 0) {
						for (int i = 0; i < party.items.size(); i++) {
							Item offered;
							if ((offered = (Item) party.items.get(i)).itemId == item.itemId
									&& offered.itemType == item.itemType) {
								party.items.remove(offered);
								// Stepping the index back makes the element that shifts into
								// position i get checked too, so adjacent duplicates are all
								// withdrawn.
								i--;
							}
						}
					} else if (updateFlag == 1) {
						party.items.add(item);
					}
					// Only changes to the local side refresh the offer display.
					if (traderId == 0) {
						tp.refreshOffer();
					}
				}
			} else if (mode == 3) {
				if (traderId == 0) {
					TradeScreen.instance.localTrader.tradeState = 1;
					// Only the local trader's state changes alter the buttons shown: state 1 shows
					// the trade buttons and state 2 shows the offer only.
					TradeScreen.instance.showTradeButtons();
				} else if (traderId == 1) {
					TradeScreen.instance.remoteTrader.tradeState = 1;
				}
			} else if (mode == 4) {
				if (traderId == 0) {
					TradeScreen.instance.localTrader.tradeState = 2;
					TradeScreen.instance.showOfferOnly();
				} else if (traderId == 1) {
					TradeScreen.instance.remoteTrader.tradeState = 2;
				}
			} else if (mode == 2) {
				String tmpLabel = packet.getDataInput().readUTF();
				if (traderId == 0) {
					TradeScreen.instance.localTrader.note = tmpLabel;
				} else if (traderId == 1) {
					TradeScreen.instance.remoteTrader.note = tmpLabel;
				}
			} else if (mode == 5) {
				String message = null;
				message = packet.getDataInput().readUTF();

				// The graphics are cleared before the message is shown.
				GameState2.graphics.clear();
				GameState2.showMessage(message);
			} else if (mode == 6) {
				short iconId = packet.getDataInput().readShort();
				String message = packet.getDataInput().readUTF();
				// The trailing arguments are constants, and only the icon id and the text come
				// from the packet.
				Combatant.send(iconId, (byte) 4, message, Strings.sendLabel, 0, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
