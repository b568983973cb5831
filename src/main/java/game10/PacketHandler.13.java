/*
 * Decodes server packets into client state and screens by reading fields in a fixed order from
 * reader.getDataInput(). That order must match the sender's, since one misread shifts every later
 * value. Results either go into shared static holders (Actor2 and Item tables,
 * GameScreen.guiSettings, ChatPanel2.clanList) or build new dialogs and rooms that render on
 * GameState2.current. Most handlers catch exceptions and print or drop them, so a short packet
 * leaves earlier fields applied and later ones unset. clears resets this class's own static
 * fields.
 */
package game10;

import game10.com.silvershield.onepiece.GameMidlet;

public final class PacketHandler extends Assets {
	public Packet reader = null;

	/**
	 * Static state shared across handlers; clears sets every one of these fields back to zero,
	 * false or null.
	 */
	public static byte mode3;
	public static boolean awaitingReply;
	private static short lastSlot;
	private static short counter;
	private static short activeSlot;
	public static int lastSlot2;
	private static byte[] buffer;
	public static short bonusA;
	public static GameImage[] messageBuffers;
	private static short equipSlot;
	private static short slot1Id;
	public static byte mode2;
	public static int countdown;
	public static byte mode;
	public static String pendingName;

	/**
	 * Layout: title UTF, info UTF, count byte, then per entry id byte, name UTF, cost short, type
	 * byte, extraValue short, extraType byte. Each popup gets its list index as first argument, so
	 * a count of 2 yields indices 0 and 1. A negative count makes the array allocation throw,
	 * which is caught and printed, and no dialog opens.
	 */
	public static void handleGroupInfo(Packet reader) {
		try {
			ItemPickDialog viewMsg = new ItemPickDialog();
			String strTitle = reader.getDataInput().readUTF();
			String info = reader.getDataInput().readUTF();
			final byte len = reader.getDataInput().readByte();
			DamagePopup[] slots = new DamagePopup[len];
			for (int i = 0; i < len; i++) {
				byte slotId = reader.getDataInput().readByte();
				String slotName = reader.getDataInput().readUTF();
				short cost = reader.getDataInput().readShort();
				byte type = reader.getDataInput().readByte();
				slots[i] = new DamagePopup((short) i, slotId, slotName, 0, 0,
						cost, type);
				slots[i].extraValue = reader.getDataInput().readShort();
				slots[i].extraType = reader.getDataInput().readByte();
			}

			// Mode 0 with no item opens the plain dialog; handleGroupUpdate uses mode 1 with an
			// item instead.
			viewMsg.setup((byte) 0, strTitle, slots, (byte) 0,
					info, null);
			GameState2.openDialog(viewMsg);
		} catch (Exception localException1) {
			localException1.printStackTrace();
		}
	}

	/**
	 * Same list layout as handleGroupInfo, followed by one more cost short and type byte that
	 * describe the item shown alongside the list.
	 */
	public static void handleGroupUpdate(Packet reader) {
		try {
			ItemPickDialog viewMsg = new ItemPickDialog();
			String strTitle = reader.getDataInput().readUTF();
			String info = reader.getDataInput().readUTF();
			final byte len = reader.getDataInput().readByte();
			DamagePopup[] slots = new DamagePopup[len];
			for (int i = 0; i < len; i++) {
				byte slotId = reader.getDataInput().readByte();
				String slotName = reader.getDataInput().readUTF();
				short cost = reader.getDataInput().readShort();
				byte type = reader.getDataInput().readByte();
				slots[i] = new DamagePopup((short) i, slotId, slotName, 0, 0,
						cost, type);
				slots[i].extraValue = reader.getDataInput().readShort();
				slots[i].extraType = reader.getDataInput().readByte();
			}
			// These two reads must follow the loop because they trail the entry list in the
			// stream.
			short cost = reader.getDataInput().readShort();
			byte type = reader.getDataInput().readByte();
			// The item gets id -1 and takes the dialog title as its base name.
			Item monster = new Item(type, (short) -1, cost);
			monster.baseName = strTitle;
			viewMsg.setup((byte) 1, strTitle, slots, (byte) 0,
					info, monster);
			GameState2.openItemDialog(viewMsg);
		} catch (Exception localException1) {
			localException1.printStackTrace();
		}
	}

	/**
	 * Delegates straight to GameMidlet.quit.
	 */
	public static void shutdown() {
		GameMidlet.quit();
	}

	/**
	 * Layout: count byte, then per clan name UTF, ownerId short, gold int. The whole list is built
	 * before ChatPanel2.clanList is touched, so a read failure partway leaves the old list in
	 * place.
	 */
	public static void handleFriendList2(Packet reader) {

		try {
			ObjectList friends = new ObjectList();
			final byte len = reader.getDataInput().readByte();
			for (int i = 0; i < len; i++) {
				final Clan friend = new Clan();
				friend.name = reader.getDataInput().readUTF();
				friend.ownerId = reader.getDataInput().readShort();
				friend.gold = reader.getDataInput().readInt();
				friends.add(friend);
			}
			// Empties the old list object before the reference is replaced; any other holder of
			// that object sees it empty.
			ChatPanel2.clanList.clear();
			ChatPanel2.clanList = friends;
		} catch (final Exception e) {
		}
	}

	/**
	 * guiSettings is replaced before any read, so a failure partway leaves a partly filled Clan
	 * with unread fields at their defaults.
	 */
	public static void handleSelfInfo(Packet reader) {
		try {
			GameScreen.guiSettings = new Clan();
			GameScreen.guiSettings.emblemId = reader.getDataInput().readShort();
			GameScreen.guiSettings.ownerId = reader.getDataInput().readShort();
			GameScreen.guiSettings.name = reader.getDataInput().readUTF();
			GameScreen.guiSettings.motto = reader.getDataInput().readUTF();
			GameScreen.guiSettings.level = reader.getDataInput().readShort();
			GameScreen.guiSettings.memberCount = reader.getDataInput()
					.readByte();
			GameScreen.guiSettings.fame = reader.getDataInput().readByte();
			GameScreen.guiSettings.wins = reader.getDataInput().readInt();
		} catch (Exception e) {
		}
	}

	/**
	 * Keyed by user id short and slot byte; when no live actor matches, it returns before reading
	 * the three state bytes.
	 */
	public static void handleItemUpdate(Packet reader) {
		try {
			final short userId = reader.getDataInput().readShort();
			final byte slot = reader.getDataInput().readByte();
			Actor2 entity = Actor2.find(userId, slot);
			if (entity == null) {
				return;
			}

			if (entity.isRemoved()) {
				return;
			}
			entity.itemState = reader.getDataInput().readByte();
			entity.itemMode = reader.getDataInput().readByte();
			entity.itemLevel = reader.getDataInput().readByte();
		} catch (final Exception e) {
		}
	}

	/**
	 * Each record is 7 bytes: hero short, attr short, type byte, value short. All four are read
	 * before the null check so the stream stays aligned when a hero is missing; a count of 3
	 * consumes 21 bytes after the count byte.
	 */
	public static void handleItemAttrs(Packet reader) {
		try {
			final byte len = reader.getDataInput().readByte();
			for (int i = 0; i < len; i++) {
				final short heroId = reader.getDataInput().readShort();
				final Actor2 entity = Actor2.find(heroId, (byte) 0);
				final short attrId = reader.getDataInput().readShort();
				final byte type = reader.getDataInput().readByte();
				final short value = reader.getDataInput().readShort();
				if (entity == null) {
					continue;
				}
				entity.setAttribute(attrId, type, value);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Consumes one UTF field and discards it; read errors are ignored.
	 */
	public static void skipString(Packet reader) {
		try {
			reader.getDataInput().readUTF();
		} catch (Exception e) {
		}
	}

	/**
	 * Consumes one byte and discards it; read errors are ignored.
	 */
	public static void skipByte(Packet reader) {
		try {
			reader.getDataInput().readByte();
		} catch (Exception e) {
		}
	}

	/**
	 * Subtype 0 builds and renders a new BattleRoom from a unit list. Subtype 1 updates the
	 * existing BattleRoom.instance, so it needs a prior subtype 0, or the null access is caught
	 * and printed. Other subtypes read nothing more.
	 */
	public static void handleBagContents(Packet reader) {
		try {
			byte type = reader.getDataInput().readByte();
			switch (type) {
			case 0:
				byte temp = reader.getDataInput().readByte();
				ObjectList units = new ObjectList();
				for (int i = 0; i < temp; i++) {
					Combatant unit = null;
					byte type2 = reader.getDataInput().readByte();
					unit = new Combatant(type2);
					int lineHeight = reader.getDataInput().readInt();
					int iconWidth = reader.getDataInput().readInt();
					int iconHeight = reader.getDataInput().readInt();
					byte gradientColors = reader.getDataInput().readByte();
					String title = reader.getDataInput().readUTF();
					short titleLabel = reader.getDataInput().readShort();
					short textLineCount = reader.getDataInput().readShort();
					byte totalLabels = reader.getDataInput().readByte();
					// This byte becomes unit.tier, not a button argument.
					byte count = reader.getDataInput().readByte();
					unit.avatar = new MultiLineButton(title, gradientColors,
							titleLabel, textLineCount, totalLabels);

					// The three ints read first are applied after construction, since the
					// constructor does not take them.
					unit.avatar.lineHeight = lineHeight;
					unit.avatar.iconWidth = iconWidth;
					unit.avatar.iconHeight = iconHeight;

					unit.tier = count;
					units.add(unit);
				}
				BattleRoom.instance = new BattleRoom(units);
				BattleRoom.instance.render(GameState2.current);
				break;
			case 1:
				final byte slotId = reader.getDataInput().readByte();
				final short attr1_id = reader.getDataInput().readShort();
				int attr2_id = reader.getDataInput().readInt();
				int amount = reader.getDataInput().readInt();

				BattleRoom.instance.updateEntry(slotId, attr1_id, attr2_id, amount);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Subtype 0 reads speed int and a unit count, then per unit type byte, unitType int, owner
	 * byte, amount short, and amount button records of UTF, byte, short, short, byte. Subtype 2
	 * resets a slot on the existing ArenaRoom.instance. Any other subtype reads nothing further.
	 */
	public static void handleShopItems(Packet reader) {
		try {
			byte type = reader.getDataInput().readByte();
			switch (type) {
			case 0:
				int speed = reader.getDataInput().readInt();
				byte temp = reader.getDataInput().readByte();
				ObjectList units = new ObjectList();
				for (int i = 0; i < temp; i++) {
					Combatant unit = null;
					byte type2 = reader.getDataInput().readByte();
					unit = new Combatant(type2);
					int unitType = reader.getDataInput().readInt();
					byte owner = reader.getDataInput().readByte();
					short amount = reader.getDataInput().readShort();

					unit.sender = new SkillBlock(unitType, owner, amount);
					ObjectList list = new ObjectList();
					// amount both goes to SkillBlock and sets how many nested button records
					// follow.
					for (int j = 0; j < amount; j++) {
						String title = reader.getDataInput().readUTF();
						byte gradientColors = reader.getDataInput().readByte();
						short titleLabel = reader.getDataInput().readShort();
						short textLineCount = reader.getDataInput().readShort();
						byte totalLabels = reader.getDataInput().readByte();
						list.add(new MultiLineButton(title, gradientColors,
								titleLabel, textLineCount, totalLabels));
					}
					unit.sender.items = list;
					units.add(unit);
				}
				ArenaRoom.instance = new ArenaRoom(units, speed);
				ArenaRoom.instance.render(GameState2.current);
				break;
			case 2:
				final byte status = reader.getDataInput().readByte();
				ArenaRoom.instance.resetSlot(status);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Modes 1, 4 and 5 read one combatant into a new FightEvent; mode 4 appends a priority byte
	 * and mode 5 both priority and flag. Modes 0 and 3 read a short count of units via readUnit2
	 * into a new ShopPanel; mode 0 adds a status byte per unit, and mode 3 a title UTF, priority
	 * and flag. Any other mode reads nothing more.
	 */
	public final void handleSpriteUpdate2(Packet reader) {
		try {
			final byte mode = reader.getDataInput().readByte();
			short temp = 0;
			ObjectList units = new ObjectList();
			switch (mode) {
			case 1:
			case 4:
			case 5:
				final byte status = mode;
				final Packet reader2 = reader;
				Combatant tempUnit = null;
				try {
					short heroId = reader2.getDataInput().readShort();
					tempUnit = new Combatant(heroId);
					tempUnit.owner = new Actor2();
					tempUnit.owner.name = reader2.getDataInput().readUTF();
					tempUnit.owner.level = reader2.getDataInput().readInt();
					tempUnit.owner.titleId = reader2.getDataInput().readShort();
					final short spriteId = reader2.getDataInput().readShort();
					final short spriteX = reader2.getDataInput().readShort();
					final byte num = reader2.getDataInput().readByte();
					final short buffTypes[] = new short[num];
					// num must be at least 6 because indices up to 5 are read below; fewer makes
					// the inner catch print and return with no FightEvent built.
					for (byte i = 0; i < num; i++) {
						buffTypes[i] = reader2.getDataInput().readShort();
					}
					// only some slots of the stat array are used
					final short hp = buffTypes[1];
					final short attack = buffTypes[3];
					final short defense = buffTypes[5];
					// Example: stats 10,20,30,40,50,60 give speed 10, hp 20, attack 40, defense
					// 60.
					final short speed = buffTypes[0];
					final Combatant temp4 = tempUnit;
					if (tempUnit.owner == null) {
						temp4.owner = new Actor2();
					}
					temp4.owner.setSpriteId(spriteId);
					temp4.owner.setSpriteX(spriteX);
					temp4.owner.hp = hp;
					temp4.owner.attack = attack;
					((Actor2) temp4.owner).defense = defense;
					temp4.owner.speed = speed;
					// These extra bytes come after the stat array in the stream.
					if (status == 4 || status == 5) {
						tempUnit.priority = reader2.getDataInput().readByte();
					}
					if (status == 5) {
						tempUnit.flag = reader2.getDataInput().readByte();
					}
					FightEvent.instance = new FightEvent(status, tempUnit);
					FightEvent.instance.render(GameState2.current);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				break;
			case 0:
				temp = reader.getDataInput().readShort();
				for (int i = 0; i < temp; i++) {
					Combatant unit2 = null;
					unit2 = readUnit2(reader);
					final byte unitFlag = reader.getDataInput().readByte();
					unit2.status = unitFlag;
					if (unit2 != null) {
						units.add(unit2);
					}
				}
				ShopPanel.instance = new ShopPanel(mode, units);
				ShopPanel.instance.render(GameState2.current);
				// Cleared after render so the panel stops waiting once its data has arrived.
				ShopPanel.instance.waiting = false;
				break;
			case 3:
				temp = reader.getDataInput().readShort();
				for (int i = 0; i < temp; i++) {
					Combatant unit2 = null;
					unit2 = readUnit2(reader);
					final String itemName = reader.getDataInput().readUTF();
					unit2.title = itemName;
					unit2.priority = reader.getDataInput().readByte();
					unit2.flag = reader.getDataInput().readByte();

					if (unit2 != null) {
						units.add(unit2);
					}
				}
				ShopPanel.instance = new ShopPanel(mode, units);
				ShopPanel.instance.render(GameState2.current);
				ShopPanel.instance.waiting = false;
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Layout: id short, name UTF, level int, owner name UTF, titleId short, rarity short,
	 * attribute short, then a short stored as owner.hp. On error it prints and returns whatever
	 * was built, which may be null or partly filled.
	 */
	private static Combatant readUnit2(Packet reader) {
		Combatant unit2 = null;
		try {
			final short id = reader.getDataInput().readShort();
			unit2 = new Combatant(id);
			unit2.name = reader.getDataInput().readUTF();
			// Marks the unit selected only on an exact match with the current world name.
			if (unit2.name.compareTo(GameScreen.world.name) == 0) {
				unit2.selected = true;
			}
			if (unit2.owner == null) {
				unit2.owner = new Actor2();
			}
			unit2.owner.level = reader.getDataInput().readInt();
			unit2.owner.name = reader.getDataInput().readUTF();
			unit2.owner.titleId = reader.getDataInput().readShort();
			final short rarity = reader.getDataInput().readShort();
			final short attribute = reader.getDataInput().readShort();
			final short level = reader.getDataInput().readShort();
			final short temp7 = attribute;
			final short temp6 = rarity;
			final Combatant temp5 = unit2;
			if (temp5.owner == null) {
				temp5.owner = new Actor2();
			}
			((Actor2) temp5.owner).rarity = temp6;
			temp5.owner.attribute = temp7;
			temp5.owner.hp = level;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return unit2;
	}

	/**
	 * The subtype byte picks the table, and each table is a short length followed by that many
	 * shorts. Subtypes 3 and 0 replace their table only when the length is positive, so zero keeps
	 * the old one; subtype 2 reads hp, attack and defense back to back, and subtype 1 reads level
	 * then exp.
	 */
	public static void handleTileData(Packet reader) {
		try {
			byte temp = reader.getDataInput().readByte();
			short temp2 = 0;
			switch (temp) {
			case 3:
				temp2 = reader.getDataInput().readShort();
				if (temp2 > 0) {
					Actor2.bonusTable = new short[temp2];
					for (int i = 0; i < temp2; i++) {
						Actor2.bonusTable[i] = reader.getDataInput().readShort();
					}
				}
				break;
			case 2:
				temp2 = reader.getDataInput().readShort();
				Actor2.hpTable = new short[temp2];
				for (int i = 0; i < temp2; i++) {
					Actor2.hpTable[i] = reader.getDataInput().readShort();
				}
				temp2 = reader.getDataInput().readShort();
				Actor2.attackTable = new short[temp2];
				for (int i = 0; i < temp2; i++) {
					Actor2.attackTable[i] = reader.getDataInput().readShort();
				}
				temp2 = reader.getDataInput().readShort();
				Actor2.defenseTable = new short[temp2];
				for (int i = 0; i < temp2; i++) {
					Actor2.defenseTable[i] = reader.getDataInput().readShort();
				}
				break;
			case 0:
				temp2 = reader.getDataInput().readShort();
				if (temp2 > 0) {
					Actor2.growthTable = new short[temp2];
					for (int i = 0; i < temp2; i++) {
						Actor2.growthTable[i] = reader.getDataInput().readShort();
					}
				}
				break;
			case 1:
				temp2 = reader.getDataInput().readShort();
				Item.levelTable = new short[temp2];
				for (int i = 0; i < temp2; i++) {
					Item.levelTable[i] = reader.getDataInput().readShort();
				}
				temp2 = reader.getDataInput().readShort();
				Item.expTable = new short[temp2];
				for (int i = 0; i < temp2; i++) {
					Item.expTable[i] = reader.getDataInput().readShort();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Subtype 0 reads x, y, width, height shorts and a colour int. It hides the status only when
	 * width and height are both zero, so width 0 with height 5 stays shown. Subtype 1 reads
	 * nothing.
	 */
	public static void handleStatus(Packet reader) {
		try {
			byte temp = reader.getDataInput().readByte();
			switch (temp) {
			case 0:

				GameState2.current.statusHidden = false;
				GameState2.current.statusX = reader.getDataInput().readShort();
				GameState2.current.statusY = reader.getDataInput().readShort();
				GameState2.current.statusWidth = reader.getDataInput().readShort();
				GameState2.current.statusHeight = reader.getDataInput().readShort();
				GameState2.current.statusColor = reader.getDataInput().readInt();
				if ((GameState2.current.statusWidth == 0) && (GameState2.current.statusHeight == 0)) {
					GameState2.current.statusHidden = true;
				}
				break;
			case 1:
				break;
			}

		} catch (final Exception e){}
	}

	/**
	 * The subtype byte chooses between raw effect data, a slot update and a slot removal on a
	 * player. For subtypes 1 and 2 every field is read before the player lookup, so an unknown id
	 * still consumes the whole record.
	 */
	public static void handleMapData2(Packet reader) {
		try {
			byte temp = reader.getDataInput().readByte();
			switch (temp) {
			case 0:
				// Subtype 0 takes every remaining byte, so this must be the last field in the
				// packet.
				final byte[] mapData = new byte[reader.getDataInput()
						.available()];
				reader.getDataInput().read(mapData);
				EffectPlayer.parseEntry(mapData);
				break;
			case 1:
				final short mapId = reader.getDataInput().readShort();
				short guiSlot = reader.getDataInput().readShort();
				final int health = reader.getDataInput().readInt();
				// temp is reused for a data byte here; the switch already read its value, so the
				// branch is unaffected.
				temp = reader.getDataInput().readByte();
				final byte maxHealth = reader.getDataInput().readByte();
				Actor2 givePlayer = GameScreen.findPlayerById(mapId);
				if (givePlayer != null) {
					givePlayer.updateSlot(guiSlot, health, temp, maxHealth);
				}
				break;
			case 2:

				final short fromID = reader.getDataInput().readShort();
				guiSlot = reader.getDataInput().readShort();
				final Actor2 lostPlayer = GameScreen.findPlayerById(fromID);
				if (lostPlayer != null) {
					lostPlayer.removeSlot(guiSlot);
				}
				break;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Resets every static field of this class, for example between sessions, so no earlier state
	 * carries over.
	 */
	public static void clears() {
		mode3 = 0;
		awaitingReply = false;
		lastSlot = 0;
		counter = 0;
		activeSlot = 0;
		lastSlot2 = 0;
		buffer = null;
		bonusA = 0;
		messageBuffers = null;
		equipSlot = 0;
		slot1Id = 0;
		mode2 = 0;
		countdown = 0;
		mode = 0;
		pendingName = null;
	}
}
