/*
 * Decodes server messages from a ByteStream and writes the results into static client state: the
 * inventory and chest lists, player stats, character HP and MP, combat style and a list of party
 * ids. readWorldUpdate and readLocalUpdate both feed applyUpdateList, which reads a change-type
 * byte and an item-kind byte and hands each entry to a per-kind reader. Each reader consumes
 * fields in a fixed order, so the reads must match the sender's layout exactly or every later
 * field shifts. Exceptions are caught inside each method, and readHealthChange keeps stepOffset on
 * the instance between calls.
 */
package game11;

public final class PacketHandler extends BaseHandler
{
	private static short nextId;
	private static short counter;
	/**
	 * Extra upward shift for HP and MP floating texts; readHealthChange cycles it 0, 10, 20, then
	 * back to 0 so texts from consecutive messages do not overlap.
	 */
	private int stepOffset = 0;
	private static short itemId;
	private static short pageIndex;
	public ByteStream packet = null;

	/**
	 * Applies one list change to targetList; scope 100 means the inventory and 99 the chest, and
	 * scope gates the stat fields, skill-bar cleanup and capacity handling. Change types 0, 1, 2,
	 * 3 and 6 are handled, and any other type reads nothing more but still runs the common tail
	 * after the branches.
	 */
	private void applyUpdateList(ByteStream stream, ObjectList targetList, final byte scope) {
		try {
			final byte changeType = stream.getInput().readByte();
			final byte itemKind = stream.getInput().readByte();
			// 0: replace every entry of this kind
			if (changeType == 0) {
				// Existing entries of this kind are cleared before the new ones are read, so the
				// list ends up holding only what the message carries.
				GameItem.removeByType(itemKind, targetList);
				// The count is a signed byte, so a value above 127 reads as negative and the loops
				// add nothing.
				final byte count = stream.getInput().readByte();
				if (itemKind == 4 || itemKind == 8) {
					for (int i = 0; i < count; ++i) {
						final PotionTable item;
						// The reader returns null when parsing fails, and such entries are skipped
						// instead of being added.
						if ((item = this.readSpriteEntry(stream, false, itemKind)) != null) {
							targetList.add(item);
						}
					}
				}
				else if (itemKind == 3) {
					for (int i = 0; i < count; ++i) {
						final ItemSlot item;
						if ((item = readComplexObject(stream)) != null) {
							targetList.add(item);
						}
					}
				}
				else if (itemKind == 5) {
					for (int i = 0; i < count; ++i) {
						final ShopEntry item;
						if ((item = readSimpleObject(stream)) != null) {
							targetList.add(item);
						}
					}
				}
				else if (itemKind == 7) {
					for (int i = 0; i < count; ++i) {
						final ItemTemplate item;
						if ((item = readSpawnEntry(stream, false)) != null) {
							targetList.add(item);
						}
					}
				}
			}
			// 1: add one entry or replace the entry with the same code
			else if (changeType == 1) {
				// For a kind outside 3, 4, 5, 7 and 8 nothing is parsed, received stays null and
				// the list is left unchanged, though rebuildLayout is still set.
				GameItem received = null;
				if (itemKind == 4 || itemKind == 8) {
					final GameItem parsed;
					if ((parsed = this.readSpriteEntry(stream, false, itemKind)) == null) {
						return;
					}
					received = parsed;
				}
				else if (itemKind == 3) {
					final GameItem parsed;
					if ((parsed = readComplexObject(stream)) == null) {
						return;
					}
					received = parsed;
				}
				else if (itemKind == 5) {
					final GameItem parsed;
					if ((parsed = readSimpleObject(stream)) == null) {
						return;
					}
					received = parsed;
				}
				else if (itemKind == 7) {
					final GameItem parsed;
					if ((parsed = readSpawnEntry(stream, false)) == null) {
						return;
					}
					received = parsed;
				}
				if (received != null) {
					final GameItem existing;
					// Matching uses the kind plus the parsed entry's level field; a match is
					// overwritten at its own index, so the list order is kept.
					if ((existing = GameItem.findByTypeAndCode(itemKind, received.level, targetList)) == null) {
						targetList.add(received);
					}
					else {
						targetList.replaceAt(received, targetList.indexOf(existing));
					}
				}
				// The flag is consumed at the end of this method, which sorts only while the main
				// or menu screen is current; otherwise it stays set for a later call.
				ShopGrid.rebuildLayout = true;
			}
			// 2: remove one entry
			else if (changeType == 2) {
				final short removeId;
				final GameItem template;
				// The id is read before the lookup in the same expression, so it is consumed from
				// the stream even when no entry matches.
				if ((template = GameItem.findByTypeAndCode(itemKind, removeId = stream.getInput().readShort(), targetList)) != null) {
					// The removed object is reset to an empty stack and marked equippable, which
					// other holders of the same reference will see.
					template.stack = 0;
					template.canEquip = true;
					targetList.remove(template);
				}
				// Only for inventory kind 4: every skill-bar slot whose item level equals the
				// removed id is emptied so the bar does not keep a removed entry.
				if (scope == 100 && itemKind == 4) {
					for (int i = 0; i < Player.skillBars.length; ++i) {
						for (int j = 0; j < Player.skillBars[i].length; ++j) {
							final SkillSlot slot;
							if ((slot = Player.skillBars[i][j]).item != null && slot.item.level == removeId) {
								slot.item = null;
							}
						}
					}
				}
				if (GameState.currentScreen == GameState.mainScreen) {
					GameState.gameScreen.refreshMenu();
				}
			}
			// 3: stat values, with floating texts for the differences
			else if (changeType == 3) {
				// Layout: long time and int health, then for scope 100 only a short power, short
				// luck and bytes speed, health, defense and magic; then int mana, gold and xp for
				// both scopes.
				final long newTime = stream.getInput().readLong();
				final int newHealth = stream.getInput().readInt();
				if (scope == 100) {
					boolean statsChanged = false;
					final short newPower = stream.getInput().readShort();
					String text = null;
					// The sign prefix is chosen from the direction of change; for example, old 500
					// and new 450 give "-50", old 450 and new 500 give "+50".
					if (GameScreen.world.lastTime != newTime) {
						if (GameScreen.world.lastTime > newTime) {
							text = new StringBuffer("-").append(GameScreen.world.lastTime - newTime).toString();
						}
						else {
							text = new StringBuffer("+").append(newTime - GameScreen.world.lastTime).toString();
						}
						if (GameState.currentScreen == GameState.mainScreen || GameState.currentScreen == GameState.menuScreen) {
							// Time and health texts sit at Y offsets 10 and 23 from the anchor on
							// the menu screens, and mana, gold and xp use 36.
							TabScreen.addEffect(text, Anchor.anchorX - 20, Anchor.anchorY + 10, (byte)10, BaseHandler.textColor, 0);
						}
						else if (GameState.currentScreen == GameState.hudScreen) {
							GameScreen.addFloatText(text, GameScreen.world.posX, GameScreen.world.posY - GameScreen.world.frameHeight, (byte)10, BaseHandler.textColor, 0);
						}
					}
					if (GameScreen.world.lastHealth != newHealth) {
						if (GameScreen.world.lastHealth > newHealth) {
							text = new StringBuffer("-").append(GameScreen.world.lastHealth - newHealth).toString();
						}
						else {
							text = new StringBuffer("+").append(newHealth - GameScreen.world.lastHealth).toString();
						}
						if (GameState.currentScreen == GameState.mainScreen || GameState.currentScreen == GameState.menuScreen) {
							TabScreen.addEffect(text, Anchor.anchorX - 20, Anchor.anchorY + 23, (byte)10, BaseHandler.textColor, 1);
						}
						else if (GameState.currentScreen == GameState.hudScreen) {
							GameScreen.addFloatText(text, GameScreen.world.posX, GameScreen.world.posY - GameScreen.world.frameHeight, (byte)10, BaseHandler.textColor, 1);
							// A health change on the HUD starts a 40-tick flash in mode 0, while a
							// power drop or a speed or defense change uses mode 1.
							Colors.flashTimer = 40;
							Colors.flashMode = 0;
						}
						else if (GameState.currentScreen == LuckyWheelScreen.instance) {
							LuckyWheelScreen.instance.showPopup(text, Anchor.anchorX - 10, Anchor.anchorY + 36, (byte)10, BaseHandler.textColor, 1);
						}
					}
					// Power only produces a text when it drops, and only on the HUD.
					if (Player.power > newPower && GameState.currentScreen == GameState.hudScreen) {
						text = new StringBuffer("-").append(Player.power - newPower).toString();
						GameScreen.addFloatText(text, GameScreen.world.posX, GameScreen.world.posY - GameScreen.world.frameHeight, (byte)10, BaseHandler.textColor, 2);
						Colors.flashTimer = 40;
						Colors.flashMode = 1;
					}
					// The stored values are replaced only after the texts above are built, since
					// each difference is computed from the old value.
					GameScreen.world.lastTime = newTime;
					GameScreen.world.lastHealth = newHealth;
					Player.power = newPower;
					Player.bonusLuck = stream.getInput().readShort();
					final byte bonusSpeed;
					// The new speed is compared before Player.bonusSpeed is overwritten below; the
					// health byte is read in between because it sits there on the wire.
					if ((bonusSpeed = stream.getInput().readByte()) != Player.bonusSpeed) {
						statsChanged = true;
					}
					Player.bonusHealth = stream.getInput().readByte();
					Player.bonusSpeed = bonusSpeed;
					final byte bonusDefense;
					if ((bonusDefense = stream.getInput().readByte()) != Player.bonusDefense) {
						statsChanged = true;
					}
					Player.bonusDefense = bonusDefense;
					Player.bonusMagic = stream.getInput().readByte();
					if (statsChanged) {
						Colors.flashTimer = 40;
						Colors.flashMode = 1;
					}
				}
				final int mana;
				// Mana is read for both scopes, but its text appears only while the inventory
				// state screen exists and is current; the stored value is updated either way.
				if ((mana = stream.getInput().readInt()) != GameScreen.world.lastMana && GameState.stateInventory != null && GameState.currentScreen == GameState.stateInventory) {
					String text = null;
					if (GameScreen.world.lastMana > mana) {
						text = new StringBuffer("-").append(GameScreen.world.lastMana - mana).toString();
					}
					else {
						text = new StringBuffer("+").append(mana - GameScreen.world.lastMana).toString();
					}
					TabScreen.addEffect(text, Anchor.anchorX - 20, Anchor.anchorY + 36, (byte)10, BaseHandler.textColor, 7);
				}
				GameScreen.world.lastMana = mana;
				final int gold;
				// Gold and xp differences are shown only while ChatScene is current.
				if ((gold = stream.getInput().readInt()) != GameScreen.world.lastGold && GameState.currentScreen == ChatScene.instance) {
					String text = null;
					if (GameScreen.world.lastGold > gold) {
						text = new StringBuffer("-").append(GameScreen.world.lastGold - gold).toString();
					}
					else {
						text = new StringBuffer("+").append(gold - GameScreen.world.lastGold).toString();
					}
					ChatScene.addEffect(text, Anchor.anchorX - 10, Anchor.anchorY + 36, (byte)10, BaseHandler.textColor, 8);
				}
				GameScreen.world.lastGold = gold;
				final int xp;
				if ((xp = stream.getInput().readInt()) != GameScreen.world.lastXp && GameState.currentScreen == ChatScene.instance) {
					String text = null;
					if (GameScreen.world.lastXp > xp) {
						text = new StringBuffer("-").append(GameScreen.world.lastXp - xp).toString();
					}
					else {
						text = new StringBuffer("+").append(xp - GameScreen.world.lastXp).toString();
					}
					new StringBuffer("Add effect num diemNap ").append(text).toString();
					TabScreen.addEffect(text, Anchor.anchorX - 20, Anchor.anchorY + 36, (byte)10, BaseHandler.textColor, 9);
				}
				GameScreen.world.lastXp = xp;
			}
			// 6: list capacity
			else if (changeType == 6) {
				// Scope 100 sets the skill-level limit and pushes it to the main panel; scope 99
				// sets the cap and copies it into every type-7 anchor on the menu. Any other scope
				// reads no value.
				if (scope == 100) {
					Player.maxSkillLevel = stream.getInput().readShort();
					GameState.mainScreen.panel.setLevel(Player.maxSkillLevel);
				}
				else if (scope == 99) {
					Player.skillCap = stream.getInput().readShort();
					if (GameState.currentScreen == GameState.menuScreen) {
						for (int i = 0; i < GameState.menuScreen.children.size(); ++i) {
							final Anchor anchor;
							// Children are cast to Anchor, so the menu's child list is expected to
							// hold only Anchor instances.
							if ((anchor = (Anchor)GameState.menuScreen.children.get(i)).type == 7) {
								anchor.value = Player.skillCap;
							}
						}
					}
				}
			}
			// Runs after every change type, including unknown ones.
			TabScreen.refreshPending = true;
			// The full flag is cleared once the inventory drops below the limit; for example,
			// limit 20 and size 19 clears it, size 20 keeps it.
			if (scope == 100 && Player.partyFull) {
				final int size;
				if ((size = Player.inventory.size()) < Player.maxSkillLevel) {
					Player.partyFull = false;
				}
			}
			if (ShopGrid.rebuildLayout && (GameState.currentScreen == GameState.mainScreen || GameState.currentScreen == GameState.menuScreen)) {
				GameItem.sortItems(targetList);
				ShopGrid.rebuildLayout = false;
			}
		}
		catch (Exception ex) {
			// A failed read abandons the rest of the message; changes already made before the
			// failure remain.
			ex.printStackTrace();
		}
	}

	/**
	 * Reads a short code and short stack, then finds a template: kind 4 through
	 * PotionTable.lookup, kind 8 through textCache keyed by the code's decimal string. For any
	 * other type the template stays null, the hasDetails access throws, and null is returned after
	 * the trace is printed.
	 */
	private static PotionTable readSpriteEntry(final ByteStream stream, final boolean info, final byte type) {
		PotionTable pt = null;
		try {
			final short code = stream.getInput().readShort();
			final short stack = stream.getInput().readShort();
			PotionTable potionTemplate = null;
			if (type == 4) {
				potionTemplate = PotionTable.lookup(code);
			}
			if (type == 8) {
				potionTemplate = (PotionTable)GameItem.textCache.get(new StringBuffer().append(code).toString());
			}
			// Templates with details produce a full copy with stats, registered in potionList
			// unless containsId finds the template's shop id; otherwise a minimal entry goes into
			// allPotions.
			if (potionTemplate.hasDetails) {
				pt = new PotionTable(type, code, potionTemplate.itemId, potionTemplate.baseName, potionTemplate.weightType);
				pt.setStats(potionTemplate.rank, potionTemplate.rowSpan, potionTemplate.cooldownBase, potionTemplate.slot, potionTemplate.cooldown, potionTemplate.kind, potionTemplate.extraText);
				pt.stack = stack;
				pt.isInfo = info;
				if (type == 8) {
					pt.descText = potionTemplate.descText;
				}
				if (!pt.containsId(potionTemplate.shopId)) {
					PotionTable.potionList.add(pt);
				}
			}
			else {
				pt = new PotionTable(type, code, stack, info);
				PotionTable.allPotions.add(pt);
			}
			// Either code 232 or 441 sets the shared flag; the flag is set here but never cleared.
			if (code == 232) {
				Flags.hasSpecialItem = true;
			}
			if (code == 441) {
				Flags.hasSpecialItem = true;
			}
			// Each parsed entry is passed to SkillSlot.place, whether it came from the detailed or
			// the minimal branch.
			SkillSlot.place(pt);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return pt;
	}

	/**
	 * Wire order is byte type, UTF name, byte kind, short icon, short id; the constructor takes
	 * them in a different order.
	 */
	private static DataRecord readItemDef(final ByteStream byteStream) {
		DataRecord itemTemplate = null;
		try {
			final byte type = byteStream.getInput().readByte();
			final String name = byteStream.getInput().readUTF();
			final byte kind = byteStream.getInput().readByte();
			final short iconId = byteStream.getInput().readShort();
			final short id = byteStream.getInput().readShort();
			itemTemplate = new DataRecord(type, id, iconId, name, kind);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return itemTemplate;
	}

	/**
	 * Layout: byte level, UTF name, one skipped byte, short petOf, one skipped short; the skipped
	 * reads keep the stream aligned for whatever follows.
	 */
	private static NpcSpawn readNpcDef(final ByteStream in, final byte type) {
		NpcSpawn npcSpawn = null;
		try {
			final byte levelInt = in.getInput().readByte();
			final String name = in.getInput().readUTF();
			in.getInput().readByte();
			final short petOf = in.getInput().readShort();
			in.getInput().readShort();
			npcSpawn = new NpcSpawn(levelInt, petOf, name, type);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return npcSpawn;
	}

	/**
	 * Layout: byte id, UTF name, UTF description, short icon, then a byte count followed by that
	 * many short effect ids.
	 */
	private static BuffDef readSkillDef(final ByteStream byteStream) {
		BuffDef buffDef = null;
		try {
			final byte id = byteStream.getInput().readByte();
			final String name = byteStream.getInput().readUTF();
			final String description = byteStream.getInput().readUTF();
			final short iconId = byteStream.getInput().readShort();
			final byte count;
			// A negative count makes the array allocation throw, so the catch returns null.
			final short[] effectIds = new short[count = byteStream.getInput().readByte()];
			for (int i = 0; i < effectIds.length; ++i) {
				effectIds[i] = byteStream.getInput().readShort();
			}
			(buffDef = new BuffDef(id, iconId, name, description, effectIds)).isInfo = true;
			buffDef.setDescription(buffDef.descText);
			return buffDef;
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return buffDef;
	}

	/**
	 * Reads a byte id and short amount and builds a kind-7 template from the bmpCache entry keyed
	 * by the id's decimal string; the template's itemId is narrowed to a byte.
	 */
	private static ItemTemplate readSpawnEntry(final ByteStream byteStream, final boolean info) {
		ItemTemplate itemTemplate = null;
		try {
			final byte id = byteStream.getInput().readByte();
			final short amount = byteStream.getInput().readShort();
			final GameItem codeTemplate = (ItemTemplate)GameItem.bmpCache.get(new StringBuffer().append(id).toString());
			(itemTemplate = new ItemTemplate((byte)7, id, codeTemplate.baseName, codeTemplate.tierLevel, (byte)codeTemplate.itemId, amount, codeTemplate.rank, codeTemplate.rowSpan, codeTemplate.weightType)).isInfo = info;
			itemTemplate.setDescription(codeTemplate.descText);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return itemTemplate;
	}

	/**
	 * Reads a fixed header, two option lists, a hole count and a list of linked codes, and builds
	 * a kind-3 slot. If any read fails the method returns null, since the slot is created only
	 * after every field has been read.
	 */
	private static ItemSlot readComplexObject(final ByteStream byteStream) {
		ItemSlot itemSlot = null;
		try {
			final short code = byteStream.getInput().readShort();
			final String name = byteStream.getInput().readUTF();
			final byte category = byteStream.getInput().readByte();
			final byte quality = byteStream.getInput().readByte();
			final short iconId = byteStream.getInput().readShort();
			final short requiredLevel = byteStream.getInput().readShort();
			final byte upgrade = byteStream.getInput().readByte();
			final byte stars = byteStream.getInput().readByte();
			final byte weightType = byteStream.getInput().readByte();
			final byte hasFrame = byteStream.getInput().readByte();
			final byte lockState = byteStream.getInput().readByte();
			final int price = byteStream.getInput().readInt();
			final short durability = byteStream.getInput().readShort();
			final byte slot = byteStream.getInput().readByte();
			final byte expireType = byteStream.getInput().readByte();
			final byte baseOptionCount = byteStream.getInput().readByte();
			final ItemOption[] childrenTemp = new ItemOption[baseOptionCount];
			for (int i = 0; i < baseOptionCount; ++i) {
				final byte optionId = byteStream.getInput().readByte();
				final short optionValue = byteStream.getInput().readShort();
				childrenTemp[i] = new ItemOption(optionId, optionValue);
				// Base options all get TextTag.defaultKind.
				childrenTemp[i].kind = TextTag.defaultKind;
			}
			final byte extraOptionCount = byteStream.getInput().readByte();
			// base options first, extra options after them
			final ItemOption[] children = new ItemOption[baseOptionCount + extraOptionCount];
			for (int j = 0; j < baseOptionCount; ++j) {
				children[j] = new ItemOption(childrenTemp[j].optionId, childrenTemp[j].value, childrenTemp[j].kind);
			}
			for (int k = 0; k < extraOptionCount; ++k) {
				final byte optionId = byteStream.getInput().readByte();
				final short optionValue = byteStream.getInput().readShort();
				children[k + baseOptionCount] = new ItemOption(optionId, optionValue);
				// Extra options take their kind from typeTable by option id, falling back to 4
				// when that rank is 0; an id outside the table throws and the catch returns null.
				if (GameItem.typeTable[optionId].rank != 0) {
					children[k + baseOptionCount].kind = GameItem.typeTable[optionId].rank;
				}
				else {
					children[k + baseOptionCount].kind = 4;
				}
			}
			final byte holeCount = byteStream.getInput().readByte();
			final byte linkedCount;
			final short[] linkedCodes = new short[linkedCount = byteStream.getInput().readByte()];
			for (int l = 0; l < linkedCount; ++l) {
				linkedCodes[l] = byteStream.getInput().readShort();
			}
			(itemSlot = new ItemSlot((byte)3, code, iconId, name, weightType)).setStats(requiredLevel, category, stars, price, quality, upgrade, holeCount, linkedCodes, durability, slot, expireType);
			itemSlot.itemCode = code;
			itemSlot.hasFrame = hasFrame;
			// A framed item has its weight type forced to 1, whatever value was read.
			if (itemSlot.hasFrame == 1) {
				itemSlot.weightType = 1;
			}
			itemSlot.lockState = lockState;
			// Passing the base count lets the slot tell base options from extra ones in the
			// combined array.
			itemSlot.setSubItems(children, baseOptionCount);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return itemSlot;
	}

	/**
	 * Reads short code, UTF name and short stack; the description is always the shop title, and
	 * exceptions are dropped silently.
	 */
	private static ShopEntry readSimpleObject(final ByteStream byteStream) {
		ShopEntry codeItem = null;
		try {
			final short code = byteStream.getInput().readShort();
			final String name = byteStream.getInput().readUTF();
			final short stack = byteStream.getInput().readShort();
			(codeItem = new ShopEntry((byte)5, code, name)).stack = stack;
			codeItem.setDescription(Strings.shopTitle);
		}
		catch (Exception ex) {}
		return codeItem;
	}

	public final void readWorldUpdate(final ByteStream byteStream) {
		// Inventory updates run with scope 100, which enables the stat, skill-bar and capacity
		// handling.
		this.applyUpdateList(byteStream, Player.inventory, (byte)100);
	}

	public final void readLocalUpdate(final ByteStream byteStream) {
		// Chest updates run with scope 99.
		this.applyUpdateList(byteStream, Player.chestItems, (byte)99);
	}

	/**
	 * Updates the stack of a kind-4 inventory entry found by code; the stack short is read only
	 * when the entry is found.
	 */
	public static void readRemoveObject(final ByteStream byteStream) {
		try {
			final short itemCode;
			final GameItem item;
			if ((item = GameItem.findByTypeAndCode((byte)4, itemCode = byteStream.getInput().readShort(), Player.inventory)) != null) {
				final short stack = byteStream.getInput().readShort();
				item.stack = stack;
				// Entries of kind 1 or 2 are refreshed whenever their stack changes.
				if (item.kind == 1 || item.kind == 2) {
					Colors.refreshItem(item);
				}
				// An empty or negative stack removes the entry, clears both summon references,
				// re-checks the full flag against the limit, empties matching skill-bar slots and
				// refreshes the main menu.
				if (stack <= 0) {
					GameScreen.world.summonA = null;
					GameScreen.world.summonB = null;
					Player.inventory.remove(item);
					if (Player.partyFull) {
						final int size;
						if ((size = Player.inventory.size()) < Player.maxSkillLevel) {
							Player.partyFull = false;
						}
					}
					for (int i = 0; i < Player.skillBars.length; ++i) {
						for (int j = 0; j < Player.skillBars[i].length; ++j) {
							final SkillSlot slot;
							if ((slot = Player.skillBars[i][j]).item != null && slot.item.level == itemCode) {
								slot.item = null;
							}
						}
					}
					if (GameState.currentScreen == GameState.mainScreen) {
						GameState.gameScreen.refreshMenu();
					}
				}
			}
		}
		catch (Exception ex) {}
	}

	/**
	 * Layout: short id, byte type, int current HP, int HP value stored in hpChange, int HP delta;
	 * unless type is 1, the same three ints follow for MP. An unknown or dead character returns
	 * before the rest is read.
	 */
	public final void readHealthChange(final ByteStream byteStream) {
		try {
			final short charId = byteStream.getInput().readShort();
			final byte charType = byteStream.getInput().readByte();
			Enemy character;
			if ((character = Enemy.findById((int)charId, charType)) == null || character.isDead()) {
				return;
			}
			character.curHp = byteStream.getInput().readInt();
			final int hp = byteStream.getInput().readInt();
			final int hpDelta;
			if ((hpDelta = byteStream.getInput().readInt()) != 0) {
				// toString already gives negatives their minus sign, so only positives need "+";
				// for example, -35 shows "-35" and 35 shows "+35".
				String text = new StringBuffer().append(hpDelta).toString();
				if (hpDelta > 0) {
					text = new StringBuffer("+").append(hpDelta).toString();
				}
				if (character == GameScreen.world) {
					// The text rises three quarters of the frame height plus stepOffset; with
					// frame height 40 and stepOffset 10 it sits 40 above posY, and the integer
					// division makes 42 give the same 30 as 40.
					GameScreen.addFloatText(text, character.posX - 12, character.posY - character.frameHeight / 4 * 3 - this.stepOffset, (byte)3);
				}
			}
			character.hpChange = hp;
			// A character in state 4 is revived as soon as a positive value arrives.
			if (character.state == 4 && character.hpChange > 0) {
				character.revive();
			}
			if (charType == 0) {
				// Party rows whose friendId equals the id get the new HP figures.
				for (int i = 0; i < Player.partyList.size(); ++i) {
					final PartyMember member;
					if ((member = (PartyMember)Player.partyList.get(i)).friendId == charId && charType == 0) {
						member.update(hp, character.curHp, character.maxHp);
					}
				}
			}
			if (charType != 1) {
				character.curMp = byteStream.getInput().readInt();
				final int mp = byteStream.getInput().readInt();
				final int mpDelta;
				if ((mpDelta = byteStream.getInput().readInt()) != 0) {
					String text = new StringBuffer().append(mpDelta).toString();
					if (mpDelta > 0) {
						text = new StringBuffer("+").append(mpDelta).toString();
					}
					if (character == GameScreen.world) {
						GameScreen.addFloatText(text, character.posX + 12, character.posY - character.frameHeight / 4 * 3 - this.stepOffset, (byte)4);
					}
				}
				// The second MP int is stored as the maximum MP.
				character.maxMp = mp;
			}
			// stagger consecutive floating texts vertically
			this.stepOffset += 10;
			if (this.stepOffset <= 20) {
				return;
			}
			this.stepOffset = 0;
		}
		catch (Exception ex) {}
	}

	/**
	 * Layout: short id, bytes style, wait count and extra, then a skipped short and bytes for
	 * animation frame and state; a missing or dead character returns before the trailing three
	 * fields are read.
	 */
	public static void readObjectState(final ByteStream byteStream) {
		try {
			final short charId = byteStream.getInput().readShort();
			final byte newStyle = byteStream.getInput().readByte();
			final byte waitCount = byteStream.getInput().readByte();
			final byte extra = byteStream.getInput().readByte();
			final Enemy character;
			if ((character = Enemy.findById((int)charId, (byte)0)) == null || character.isDead()) {
				return;
			}
			// The old style is kept so the toast can tell switching on from switching off: an old
			// style of 0 shows toastOn, otherwise a new style of 0 shows toastOff.
			final byte combatStyle = character.combatStyle;
			character.combatStyle = newStyle;
			character.waitCount = waitCount;
			character.extra = extra;
			if (character == GameScreen.world) {
				GameState.hudScreen.statusPanel.text = Strings.statusText;
				if (character.combatStyle == 0) {
					GameState.hudScreen.statusPanel.text = Strings.statusAlt;
				}
				// In mode 1 the new style is sent back through NetSender with a second argument of
				// 1.
				if (Format.mode == 1) {
					NetSender.getInstance().sendUpdate(newStyle, (byte)1);
				}
				if (combatStyle == 0) {
					Colors.showToast(Strings.toastOn, FontSet.defaultFont);
				}
				else if (newStyle == 0) {
					Colors.showToast(Strings.toastOff, FontSet.defaultFont);
				}
			}
			byteStream.getInput().readShort();
			character.animFrame = byteStream.getInput().readByte();
			character.animState = byteStream.getInput().readByte();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void readShortList(final ByteStream byteStream) {
		try {
			// The array is replaced by one of the read length; a negative length throws during
			// allocation, the exception is swallowed, and the previous array stays.
			Player.pendingPartyIds = new short[byteStream.getInput().readByte()];
			for (int i = 0; i < Player.pendingPartyIds.length; ++i) {
				Player.pendingPartyIds[i] = byteStream.getInput().readShort();
			}
		}
		catch (Exception ex) {}
	}

}
