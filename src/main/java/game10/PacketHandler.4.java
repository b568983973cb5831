/*
 * Decodes server packets from a Packet's data input and applies them to client state: the
 * inventory and chest lists, player stats, actor HP/shield and actor status. The two instance
 * wrappers pass a list and a kind code (100 for Player.inventory, 99 for Player.chest) to
 * applyPacket, which branches on a leading entity-type byte and an item-category byte and builds
 * entries through the static read helpers. Every field is read strictly in wire order, so each
 * reader must consume exactly the bytes shown and in that sequence. Each decoding method catches
 * its own exceptions, so a malformed packet can leave state partly applied instead of propagating
 * an error.
 */
package game10;

/**
 * Only absorbStartValue is per-instance state, so handleHpChange needs one shared instance across
 * calls for its text offset to cycle; the other handlers are static.
 */
public final class PacketHandler extends Assets {

	public Packet reader = null;

	private static short lastSlot;
	private static short counter;
	

	/** Y offset for the HP change display text. */
	private int absorbStartValue = 0;

	private static short clampedSlots;

	private static short addedSlots;

	// ===============================================================
	// Unified item/equipment/skill/entity packet handler
	// ===============================================================
	private void applyPacket(Packet packet, ObjectList optionalList, byte kind) {
		// Reads an entity-type byte and a category byte, then a payload whose layout depends on
		// both. The kind argument turns on player-only work for 100 (mana/level block, skill-bar
		// cleanup, overflow check) and group-id handling for 99.
		try {
			// -------------------------------
			// 1. Read entity type and action
			// -------------------------------
			byte entityType = packet.getDataInput().readByte();
			// The category value is also the type key passed to Item.findByTypeAndId: 3 goes
			// through readEquipment, 4 and 8 through readEntity, 5 through readSkillInfo and 7
			// through readItem.
			byte actionType = packet.getDataInput().readByte();

			// -------------------------------
			// 2. Rebuild the whole list
			// -------------------------------
			if (entityType == 0) {
				// First clear the entries of this type from the list
				Item.removeByType(actionType, optionalList);

				// The count is a signed byte, so a wire value of 200 reads as -56 and the loops
				// below run zero times. For a category not matched below, the list is still
				// cleared but no entries are read.
				byte count = packet.getDataInput().readByte();

				if (actionType == 4 || actionType == 8) {
					for (int i = 0; i < count; i++) {
						// A null means the reader failed partway. That entry is skipped, and later
						// entries are read from wherever the failed read stopped.
						PotionData potion = readEntity(packet, false, actionType);
						if (potion != null)
							optionalList.add(potion);
					}
				} else if (actionType == 3) {
					// Equipment
					for (int i = 0; i < count; i++) {
						EquipData equip = readEquipment(packet);
						if (equip != null)
							optionalList.add(equip);
					}
				} else if (actionType == 5) {
					for (int i = 0; i < count; i++) {
						ShopEntry sk = readSkillInfo(packet);
						if (sk != null)
							optionalList.add(sk);
					}
				} else if (actionType == 7) {
					for (int i = 0; i < count; i++) {
						NamedItem monster = readItem(packet, false);
						if (monster != null)
							optionalList.add(monster);
					}
				}
			}
			// -------------------------------
			// 3. Add or replace a single entry
			// -------------------------------
			else if (entityType == 1) {
				Item node = null;

				if (actionType == 4 || actionType == 8) {
					node = readEntity(packet, false, actionType);
					if (node == null)
						return;
					// Setting at the old entry's index keeps list order stable: if the old entry
					// sits at index 3, the new node takes index 3. With no match, the node is
					// appended at the end.
					Item old = Item.findByTypeAndId(actionType, node.itemId, optionalList);
					if (old == null) {
						optionalList.add(node);
					} else {
						optionalList.set(node, optionalList.indexOf(old));
					}
				} else if (actionType == 3) {
					node = readEquipment(packet);
					if (node == null)
						return;
					Item old = Item.findByTypeAndId(actionType, node.itemId, optionalList);
					if (old == null) {
						optionalList.add(node);
					} else {
						optionalList.set(node, optionalList.indexOf(old));
					}
				} else if (actionType == 5) {
					node = readSkillInfo(packet);
					if (node == null)
						return;
					Item old = Item.findByTypeAndId(actionType, node.itemId, optionalList);
					if (old == null) {
						optionalList.add(node);
					} else {
						optionalList.set(node, optionalList.indexOf(old));

					}
				} else if (actionType == 7) {
					node = readItem(packet, false);
					if (node == null)
						return;

					// Try to find an existing NamedItem with the same typeCode and itemId
					Item old = Item.findByTypeAndId(actionType, node.itemId, optionalList);

					if (old == null) {
						// Not found, add new NamedItem
						optionalList.add(node);
					} else {
						// Found, replace the existing entry

						optionalList.set(node, optionalList.indexOf(old));
					}
				}

				// Reached for any category, including unmatched ones. Only a null-node return
				// above skips this flag and also skips steps 7 and 8.
				ShopTab.refreshPending = true;
			}
			// -------------------------------
			// 4. Remove a single item/equipment/skill
			// -------------------------------
			else if (entityType == 2) {
				// The removal payload is just the short id. No entry is built.
				short itemId = packet.getDataInput().readShort();
				Item item = Item.findByTypeAndId(actionType, itemId, optionalList);
				if (item != null) {
					// The stack is zeroed and marked dirty before removal, so anything still
					// holding this object sees it as empty.
					item.stackCount = 0;
					item.isDirty = true;

					optionalList.remove(item);
				}

				// Skill-bar cells are cleared only for inventory removals of category 4. Matching
				// is by itemId alone, so any cell item with that id is emptied.
				if (kind == 100 && actionType == 4) {
					for (int slot = 0; slot < Player.skillBar.length; slot++) {
						for (int row = 0; row < Player.skillBar[slot].length; row++) {
							Cell cell = Player.skillBar[slot][row];
							if (cell.item != null && cell.item.itemId == itemId) {
								cell.item = null;
							}
						}
					}
				}

				if (GameState2.currentState == GameState2.worldState) {
					GameState2.worldScreen.refresh();
				}
			}
			// -------------------------------
			// 5. Update player stats
			// -------------------------------
			else if (entityType == 3) {
				// Wire order here is exp (long) and gold (int); then, for kind 100 only, mana,
				// regenRate, level, rank, class and regenPoints; then energy, honor and rage ints
				// for both kinds. A kind-99 packet must therefore omit the middle block.
				long newExp = packet.getDataInput().readLong();
				int newGold = packet.getDataInput().readInt();

				// Player main stats (only updated for kind 100)
				if (kind == 100) {
					boolean statusChanged = false;

					short newMana = packet.getDataInput().readShort();

					// Floating text for Exp/Gold changes
					if (GameScreen.world.exp != newExp) {
						// Example: an old exp of 1500 and a new one of 1200 gives "-300", while
						// 1200 to 1500 gives "+300".
						String expText = (GameScreen.world.exp > newExp)
								? "-" + (GameScreen.world.exp - newExp)
								: "+" + (newExp - GameScreen.world.exp);
						if (GameState2.currentState == GameState2.worldState
								|| GameState2.currentState == GameState2.battleState) {
							// The last argument differs per stat throughout this branch: 0 exp, 1
							// gold, 2 mana, 7 energy, 8 honor, 9 rage.
							TabScreen.addEffect(expText, Component.anchorX - 20, Component.anchorY + 10, (byte) 10,
									Assets.textColor, 0);
						} else if (GameState2.currentState == GameState2.mainState) {
							GameScreen.addEffect(expText, GameScreen.world.screenX,
									GameScreen.world.screenY - GameScreen.world.height, (byte) 10, Assets.textColor, 0);
						}
					}

					if (GameScreen.world.gold != newGold) {
						String goldText = (GameScreen.world.gold > newGold)
								? "-" + (GameScreen.world.gold - newGold)
								: "+" + (newGold - GameScreen.world.gold);
						if (GameState2.currentState == GameState2.worldState
								|| GameState2.currentState == GameState2.battleState) {
							TabScreen.addEffect(goldText, Component.anchorX - 20, Component.anchorY + 23, (byte) 10,
									Assets.textColor, 1);
						} else if (GameState2.currentState == GameState2.mainState) {
							GameScreen.addEffect(goldText, GameScreen.world.screenX,
									GameScreen.world.screenY - GameScreen.world.height, (byte) 10, Assets.textColor, 1);
							Images.flashTicks = 40;
							Images.flashIndex = 0;
						} else if (GameState2.currentState == LuckyWheel.instance) {
							LuckyWheel.instance.addMessage(goldText, Component.anchorX - 10, Component.anchorY + 36,
									(byte) 10, Assets.textColor, 1);
						}
					}

					// Only a drop in mana produces text and a flash, and only in the main state.
					// An increase is stored silently.
					if (Player.mana > newMana && GameState2.currentState == GameState2.mainState) {
						String shieldText = "-" + (Player.mana - newMana);

						GameScreen.addEffect(shieldText, GameScreen.world.screenX,
								GameScreen.world.screenY - GameScreen.world.height, (byte) 10, Assets.textColor, 2);
						Images.flashTicks = 40;
						Images.flashIndex = 1;

					}

					// These stores must stay after the comparisons above. Storing earlier would
					// make every difference zero and suppress all floating text.
					GameScreen.world.exp = newExp;
					GameScreen.world.gold = newGold;
					Player.mana = newMana;
					Player.regenRate = packet.getDataInput().readShort();

					byte newLevel = packet.getDataInput().readByte();
					// The level is compared before Player.stateA is overwritten on a later line.
					// Rank is read in between because that is its position on the wire.
					if (newLevel != Player.stateA) {
						statusChanged = true;
					}

					Player.rank = packet.getDataInput().readByte();
					Player.stateA = newLevel;
					byte newClass = packet.getDataInput().readByte();
					if (newClass != Player.stateB)
						statusChanged = true;
					Player.stateB = newClass;

					Player.regenPoints = packet.getDataInput().readByte();

					// A change in either level or class triggers the same 40-tick flash with index
					// 1 used for a mana drop.
					if (statusChanged) {
						Images.flashTicks = 40;
						Images.flashIndex = 1;
					}
				}

				// Energy
				int newEnergy = packet.getDataInput().readInt();

				// The null check stops a null energyState from matching a null currentState. The
				// value is still stored below in every state.
				if (GameScreen.world.energy != newEnergy && GameState2.energyState != null
						&& GameState2.currentState == GameState2.energyState) {
					String labelText = "";
					if (GameScreen.world.energy > newEnergy)
						labelText += "-" + (GameScreen.world.energy - newEnergy);
					else
						labelText += "+" + (newEnergy - GameScreen.world.energy);

					TabScreen.addEffect(labelText, Component.anchorX - 20, Component.anchorY + 36, (byte) 10,
							Assets.textColor, 7);
				}

				GameScreen.world.energy = newEnergy;

				// Honor
				int newHonor = packet.getDataInput().readInt();
				// Honor text goes through BattleRoom.addEffect, while rage text under the same
				// state check goes through TabScreen.addEffect.
				if (GameScreen.world.honor != newHonor && GameState2.currentState == BattleRoom.state) {
					String labelText = "";
					if (GameScreen.world.honor > newHonor)
						labelText += "-" + (GameScreen.world.honor - newHonor);
					else
						labelText += "+" + (newHonor - GameScreen.world.honor);

					BattleRoom.addEffect(labelText, Component.anchorX - 10, Component.anchorY + 36, (byte) 10,
							Assets.textColor, 8);

				}
				GameScreen.world.honor = newHonor;

				// Rage

				int newRage = packet.getDataInput().readInt();

				if (GameScreen.world.rage != newRage && GameState2.currentState == BattleRoom.state) {
					String labelText = "";
					if (GameScreen.world.rage > newRage)
						labelText += "-" + (GameScreen.world.rage - newRage);
					else
						labelText += "+" + (newRage - GameScreen.world.rage);

					TabScreen.addEffect(labelText, Component.anchorX - 20, Component.anchorY + 36, (byte) 10,
							Assets.textColor, 9);
				}
				GameScreen.world.rage = newRage;

			}

			// -------------------------------
			// 6. Update inventory size or party ID
			// -------------------------------
			else if (entityType == 6) {
				// The payload is one short, read only for kind 100 or 99. For other kinds nothing
				// is read.
				if (kind == 100) {
					// Update maxMana (inventory size)
					Player.maxMana = packet.getDataInput().readShort();
					GameState2.worldState.screen.updateValue(Player.maxMana);
				} else if (kind == 99) {
					// Update groupId (party assignment)
					Player.groupId = packet.getDataInput().readShort();
					if (GameState2.currentState == GameState2.battleState) {
						// Only battle components whose kindCode is 7 receive the new group id.
						for (int i = 0; i < GameState2.battleState.components.size(); i++) {
							Component comp = (Component) GameState2.battleState.components.get(i);
							if (comp.kindCode == 7) {
								comp.groupId = Player.groupId;
							}
						}
					}
				}
			}

			// Set after every branch, including unknown entity types, but not after the early
			// null-node returns in step 3.
			TabScreen.isTransitioning = true;
			// -------------------------------
			// 7. Check overflow flag
			// -------------------------------
			if (kind == 100 && Player.overflowFlag) {
				int inventorySize = Player.inventory.size();
				if (inventorySize < Player.maxMana) {
					Player.overflowFlag = false;
				}
			}

			// -------------------------------
			// 8. Refresh ShopTab if needed
			// -------------------------------
			if (ShopTab.refreshPending && (GameState2.currentState == GameState2.worldState
					|| GameState2.currentState == GameState2.battleState)) {
				// Sorting waits until the world or battle state is active. The flag stays true
				// meanwhile, so a later packet arriving in one of those states performs the sort.
				Item.sortItems(optionalList);
				ShopTab.refreshPending = false;
			}

		}

		catch (Exception e) {
			// Any read failure lands here, so a rebuild (entity type 0) may leave the list holding
			// only the entries decoded before the failure.
			e.printStackTrace();
		}

	}

	/**
	 * Reads a short id and a short quantity, then takes the definition from PotionData.findById
	 * for code 4 or Item.stateC for code 8. For any other code, source stays null, the dereference
	 * throws, and null is returned.
	 */
	private static PotionData readEntity(Packet packet, boolean isNpc, byte type_code) {
		PotionData newItem = null;
		try {
			short itemId = packet.getDataInput().readShort();
			short quantity = packet.getDataInput().readShort();

			PotionData source = null;
			if (type_code == 4) {
				source = PotionData.findById(itemId);
			}
			if (type_code == 8) {
				// The map key is the id as a decimal string, so id 57 looks up "57".
				source = (PotionData) Item.stateC.get(itemId + "");
			}

			// Stackable definitions are copied field by field into a new entry with the packet's
			// quantity. Other entries are built from the id and quantity alone and added to
			// PotionData.registry.
			if (source.stackable)
			{

				newItem = new PotionData(type_code, itemId, source.iconId, source.baseName, source.subType);

				newItem.setData(source.extra, source.rarity, source.soldCount, source.bonus, source.sellPrice,
						source.level, source.iconPath);

				newItem.stackCount = quantity;

				newItem.isPreview = isNpc;

				if (type_code == 8) {
					newItem.description = source.description;
				}

				// The entry goes into PotionData.potions only when loadDescription returns false.
				if (!newItem.loadDescription(source.critRate)) {
					PotionData.potions.add(newItem);
				}

			} else {
				newItem = new PotionData(type_code, itemId, quantity, isNpc);
				PotionData.registry.add((PotionData) newItem);
			}
			// Two specific ids, 232 and 441, set BaseScreen.needsRefresh. No other id does.
			if (itemId == 232) {
				BaseScreen.needsRefresh = true;
			}

			if (itemId == 441) {
				BaseScreen.needsRefresh = true;
			}

			// Reached in both branches, so each successfully built entry is registered with Cell.
			Cell.register((PotionData) newItem);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return newItem;
	}

	/**
	 * Wire order is byte id, UTF name, byte method, short icon, short frames. The constructor
	 * takes frames before iconId, which differs from the wire order.
	 */
	private static DataRecord readAction(Packet packet) {
		DataRecord action = null;
		try {
			byte actionId = packet.getDataInput().readByte();
			String name = packet.getDataInput().readUTF();
			byte method = packet.getDataInput().readByte();
			short iconId = packet.getDataInput().readShort();

			short frames = packet.getDataInput().readShort();
			action = new DataRecord(actionId, frames, iconId, name, method);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return action;
	}

	/**
	 * Reads byte id, UTF name, a byte and two shorts. The recycled byte and the extra short are
	 * consumed to keep the stream aligned but are not stored.
	 */
	private static Actor readTrait(Packet packet, byte classType) {
		Actor entity = null;
		try {
			byte typeId = packet.getDataInput().readByte();
			String name = packet.getDataInput().readUTF();
			byte recycled = packet.getDataInput().readByte();

			short partnerId = packet.getDataInput().readShort();
			short extra = packet.getDataInput().readShort();
			entity = new Actor(typeId, partnerId, name, classType);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}

	/**
	 * The spawn id array is prefixed by a signed byte count. A negative count makes the allocation
	 * throw, and null is returned.
	 */
	private static BuffDef readMapInfo(Packet packet) {
		BuffDef sk = null;
		try {
			byte biome = packet.getDataInput().readByte();
			String name = packet.getDataInput().readUTF();
			String description = packet.getDataInput().readUTF();
			short iconId = packet.getDataInput().readShort();

			byte count = packet.getDataInput().readByte();
			short spawnIds[] = new short[count];
			for (int i = 0; i < spawnIds.length; i++) {
				spawnIds[i] = packet.getDataInput().readShort();
			}
			sk = new BuffDef(biome, iconId, name, description, spawnIds);

			sk.isPreview = true;

			sk.setDescription(sk.description);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return sk;
	}

	/**
	 * Unlike the other readers, the id here is a single signed byte, so a wire value of 200
	 * becomes -56 and the lookup key is "-56". If the id has no definition in Item.stateB, null is
	 * returned.
	 */
	private static NamedItem readItem(Packet packet, boolean isRead) {
		NamedItem newItem = null;
		try {
			byte itemId = packet.getDataInput().readByte();
			short amount = packet.getDataInput().readShort();

			Item source = (NamedItem) Item.stateB.get(itemId + "");

			newItem = new NamedItem((byte) 7, itemId, source.baseName, source.category, (byte) source.iconId,
					amount, source.extra, source.rarity, source.subType);
			newItem.isPreview = isRead;
			newItem.setDescription(source.description);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newItem;
	}

	/**
	 * Reads a fixed header, then a count-prefixed list of base skill pairs (byte id, short level),
	 * a second count-prefixed list of extra pairs, a flags byte, and a count-prefixed list of
	 * short skin ids. The entry is built only after everything is read, so any failed read returns
	 * null.
	 */
	private static EquipData readEquipment(Packet packet) {
		EquipData item = null;
		try {
			short code = packet.getDataInput().readShort();
			String name = packet.getDataInput().readUTF();
			byte targetCheck = packet.getDataInput().readByte();
			byte levelRequired = packet.getDataInput().readByte();

			short price = packet.getDataInput().readShort();
			short iconIndex = packet.getDataInput().readShort();

			byte rarity = packet.getDataInput().readByte();
			byte type = packet.getDataInput().readByte();
			byte extraType = packet.getDataInput().readByte();
			byte reserved = packet.getDataInput().readByte();
			byte popular = packet.getDataInput().readByte();
			int damage = packet.getDataInput().readInt();

			short extraValue = packet.getDataInput().readShort();
			byte extraFlag1 = packet.getDataInput().readByte();
			byte extraFlag2 = packet.getDataInput().readByte();

			byte baseSkillCount = packet.getDataInput().readByte();
			SkillEntry2[] baseSkills = new SkillEntry2[baseSkillCount];
			for (int i = 0; i < baseSkillCount; i++) {
				byte idParam = packet.getDataInput().readByte();
				short level = packet.getDataInput().readShort();
				baseSkills[i] = new SkillEntry2(idParam, level);
				// Base entries all get the fixed kind StatusText.kindPos100.
				baseSkills[i].kind = StatusText.kindPos100;
			}
			byte extraSkillCount = packet.getDataInput().readByte();
			// Base entries come first and extras follow. With 2 base and 3 extra, the array has 5
			// slots and the extras land in indexes 2 to 4.
			SkillEntry2[] allSkills = new SkillEntry2[baseSkillCount + extraSkillCount];

			for (int i = 0; i < baseSkillCount; i++) {
				// Fresh copies are made, so changes to allSkills do not reach the baseSkills
				// objects.
				allSkills[i] = new SkillEntry2(baseSkills[i].type, baseSkills[i].value, baseSkills[i].kind);
			}
			for (int i = 0; i < extraSkillCount; i++) {
				byte idParam = packet.getDataInput().readByte();
				short level = packet.getDataInput().readShort();
				allSkills[i + baseSkillCount] = new SkillEntry2(idParam, level);
				// idParam indexes itemDefs directly. A negative or too-large id throws, and the
				// whole equipment read returns null. A definition whose extra is 0 falls back to
				// kind 4.
				if (Item.itemDefs[idParam].extra != 0) {
					allSkills[i + baseSkillCount].kind = Item.itemDefs[idParam].extra;
				} else {
					allSkills[i + baseSkillCount].kind = 4;
				}
			}

			byte flags = packet.getDataInput().readByte();
			byte skinCount = packet.getDataInput().readByte();
			short skinIds[] = new short[skinCount];
			for (int i = 0; i < skinIds.length; i++) {
				skinIds[i] = packet.getDataInput().readShort();
			}
			item = new EquipData((byte) 3, code, price, name, extraType);
			item.setItemData(iconIndex, targetCheck, type, damage, levelRequired, rarity, flags, skinIds, extraValue,
					extraFlag1, extraFlag2);
			item.code = code;
			item.isRare = reserved;
			// A reserved byte of 1 forces subType to 1. Any other value leaves the subType set by
			// setItemData.
			if (item.isRare == 1) {
				item.subType = 1;
			}
			item.tier = popular;
			// writeInfoLines receives baseSkillCount so it can tell the leading base entries from
			// the extras.
			item.writeInfoLines(allSkills, baseSkillCount);
			// baseskill là những skill gốc
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * Reads short id, UTF name and short price, and stores the price in stackCount. Failures are
	 * swallowed without a trace, returning null if the failure happened before construction.
	 */
	private static ShopEntry readSkillInfo(Packet packet) {
		ShopEntry entry = null;
		try {
			short skillId = packet.getDataInput().readShort();
			String skillName = packet.getDataInput().readUTF();
			short price = packet.getDataInput().readShort();
			entry = new ShopEntry((byte) 5, skillId, skillName);

			entry.stackCount = price;
			entry.setText(Strings.defaultText);
		} catch (Exception e) {

		}
		return entry;
	}

	// ===============================================================
	// Wrapper methods
	// ===============================================================

	public final void handlePlayerUpdate(Packet packet) {
		// Kind 100 enables the mana/level stats block, skill-bar cleanup and the overflow check in
		// applyPacket.
		applyPacket(packet, Player.inventory, (byte) 100);
	}

	public final void handleEntityUpdate(Packet packet) {
		// Kind 99 stats packets carry no mana/level block, and an entity-type 6 packet here sets
		// the party group id.
		applyPacket(packet, Player.chest, (byte) 99);
	}

	/**
	 * Looks up a category-4 entry in the inventory only. If it is missing, the method returns
	 * before reading the count, leaving those bytes unread. A positive count just updates the
	 * stack; zero or below removes the item and cleans up references to it.
	 */
	public static void handleItemRemove(Packet packet) {
		try {
			short removedId = packet.getDataInput().readShort();

			Item rPtr = Item.findByTypeAndId((byte) 4, removedId, Player.inventory);

			if (rPtr == null)
				return;

			short currentCount = packet.getDataInput().readShort();
			rPtr.stackCount = currentCount;
			// The item display is shown only for levels 1 and 2, and before the depletion check,
			// so it appears even when the stack empties.
			if (rPtr.level == 1 || rPtr.level == 2) {
				Images.showItem(rPtr);
			}
			
			if (currentCount > 0)
				return;

			// Both world targets are cleared on every depletion, whatever they currently point to.
			GameScreen.world.target = null;
			GameScreen.world.secondaryTarget = null;

			Player.inventory.remove(rPtr);

			// Update overflow flag after removing an item
			if (Player.overflowFlag) {
				int inventorySize = Player.inventory.size();
				if (inventorySize < Player.maxMana) {
					Player.overflowFlag = false;
				}
			}

			// Remove the item from the skill bar
			for (int slot = 0; slot < Player.skillBar.length; slot++) {
				for (int row = 0; row < Player.skillBar[slot].length; row++) {
					Cell cell = Player.skillBar[slot][row];
					if (cell.item != null && cell.item.itemId == removedId) {
						cell.item = null;
					}
				}
			}

			// Update world screen if active
			if (GameState2.currentState == GameState2.worldState) {
				GameState2.worldScreen.refresh();
			}

		} catch (Exception e) {
			// Błąd w handleItemRemove
		}
	}

	/**
	 * Reads short id, byte range, then maxHp, new HP and HP difference ints. When range is not 1,
	 * mp, shield and shield-difference ints follow. An unknown or dead actor returns before any of
	 * those ints are read.
	 */
	public final void handleHpChange(Packet packet) {
		try {
			short id = packet.getDataInput().readShort();
			byte range = packet.getDataInput().readByte();
			Actor2 entity = Actor2.findActor((int) id, range);
			if (entity == null || entity.isDead())
				return;

			// Read new values from the packet
			entity.maxHp = packet.getDataInput().readInt();
			int newHp = packet.getDataInput().readInt();
			int hpDiff = packet.getDataInput().readInt();

			// Máu tăng giảm

			if (hpDiff != 0) {
				// A char plus a String concatenates, so a difference of 20 shows as "+20" and -35
				// stays "-35".
				String msg = hpDiff + "";
				if (hpDiff > 0)
					msg = '+' + msg;

				// Text appears only for the local player. HP text sits 12 pixels left of the actor
				// and shield text 12 pixels right, both raised by the cycling offset.
				if (entity == GameScreen.world)
					GameScreen.addInfoBox(msg, entity.screenX - 12,
							entity.screenY - (entity.height / 4) * 3 - absorbStartValue, (byte) 3);

			}
			entity.hp = newHp;
			if (entity.faction == 4 && entity.hp > 0) {
				entity.onDeath();
			}

			// Cập nhật combatant matching ID
			if (range == 0)
			{
				// Party entries are matched by id. maxMp comes from the actor, since this packet
				// does not carry it.
				for (int i = 0; i < Player.partyList.size(); ++i) {
					Combatant comb = (Combatant) Player.partyList.get(i);
					if (comb.id == id && range == 0) {
						comb.setPosition(newHp, entity.maxHp, entity.maxMp);
					}
				}
			}

			// Đọc shield /absorb từ server
			if (range != 1) {
				// mp and shield are read only when range is not 1. With range 1, the packet ends
				// after the HP difference.
				entity.mp = packet.getDataInput().readInt();

				int newShield = packet.getDataInput().readInt();
				int shieldDiff = packet.getDataInput().readInt();

				if (shieldDiff != 0) {

					String msg = shieldDiff + "";
					if (shieldDiff > 0)
						msg = '+' + msg;

					if (entity == GameScreen.world)
						GameScreen.addInfoBox(msg, entity.screenX + 12,
								entity.screenY - (entity.height / 4) * 3 - absorbStartValue, (byte) 4);
				}

				entity.shield = newShield;

			}

			// Tách biệt pos y của text so với top
			// y-offset của text:0-> 10 -> 20 -> 0
			absorbStartValue += 10;
			// The offset advances on every packet that gets this far, even when no text was shown.
			// Early returns leave it unchanged.
			if (absorbStartValue > 20) {
				absorbStartValue = 0;
			}
		} catch (Exception e) {
			// Lỗi đọc HP
		}
	}

	/**
	 * Wire order is short id, byte code, byte mask, byte bonus, a discarded short, then facing and
	 * animation-frame bytes. The actor lookup always uses range 0, and an early return leaves the
	 * trailing four bytes unread.
	 */
	public static void handleStatusChange(Packet packet) {
		try {
			short id = packet.getDataInput().readShort();
			byte code = packet.getDataInput().readByte();
			byte range = packet.getDataInput().readByte();
			byte bonusCode = packet.getDataInput().readByte();
			Actor2 entity = Actor2.findActor((int) id, (byte) 0);
			if (entity == null || entity.isDead())
				return;

			// The old code is saved before the overwrite so the messages below can compare old and
			// new.
			byte currentStatus = entity.stateCode;
			// Update state from packet
			entity.stateCode = code;
			entity.flagMask = range;
			entity.flagExtra = bonusCode;

			if (entity == GameScreen.world) {
				GameState2.mainState.panel.label = Strings.statusOff;
				if (code == 0) {
					GameState2.mainState.panel.label = Strings.statusOn;
				}

				// With autoSave at 1, the new code is passed to the dispatcher along with 1.
				if (Config.autoSave == 1)
					Dispatcher.getInstance().dispatch(code, (byte) 1);

				// Examples: 0→3 shows msgEnabled, 3→0 shows msgDisabled, 2→3 shows nothing, and
				// 0→0 still shows msgEnabled.
				if (currentStatus == 0) {
					Images.showMessage(Strings.msgEnabled, Fonts.defaultFont);
				} else if (code == 0) {
					Images.showMessage(Strings.msgDisabled, Fonts.defaultFont);
				}
			}

			// This short is consumed only to reach the facing byte.
			packet.getDataInput().readShort();

			entity.facing = packet.getDataInput().readByte();
			entity.animFrame = packet.getDataInput().readByte();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads a signed byte count and then that many shorts. A negative count throws before
	 * assignment, keeping the previous array. A read failure partway leaves the new array partly
	 * filled with zeros.
	 */
	public static void handleShortList(Packet packet) {
		try {
			byte count = packet.getDataInput().readByte();
			Player.pendingGhostIds = new short[count];
			for (int i = 0; i < count; ++i) {
				Player.pendingGhostIds[i] = packet.getDataInput().readShort();
			}

		} catch (Exception e) {

		}
	}

}
