/*
 * Decodes server packets for the game's UI. Each handler reads fields from the buffer's data input
 * in a fixed order, then either builds menus, lists and screens or writes into shared static state
 * such as GameState.state, GameScreen, Images.friends and the Enemy and GameItem lookup tables.
 * The input is sequential, so every read must match the order and count the sender wrote. An early
 * field, such as a count or a type byte, often decides how many reads follow. Most handlers catch
 * every exception, so a short or malformed packet ends that handler quietly, sometimes after
 * partial updates. clears puts the class's static fields back to their defaults.
 */
package game.ui;

import game.com.silvershield.onepiece.GameMidlet;

/**
 * Only handleSceneChange is an instance method; every other handler is static and takes the buffer
 * directly.
 */
public final class PacketHandler extends BasePacketHandler{
	
	public PacketBuffer currentPacket;
	public static byte mode = 0;
	public static boolean busy = false;
	private static short storedCount;
	private static short storedIndex;
	private static short storedOffset;
	public static int currentTarget;
	private static byte[] storedBytes;
	public static short lastSelection;

	public static Bitmap[] images;
	private static short mapId;
	private static short mapType;
	public static byte difficulty;
	public static int storedAmount;

	/**
	 * Reads a title, a second string and a signed byte count. Each entry is then a byte, a class
	 * id string, a short amount, a byte price, a short and a byte, and the two category arguments
	 * passed to Projectile are always zero. A negative count throws when the array is sized, and
	 * no menu opens.
	 */
	public static void handleMenuOpen(PacketBuffer buffer) {
		try {
			ItemGridMenu menu = new ItemGridMenu();
			String s1 = buffer.getDataInput().readUTF();
			String s2 = buffer.getDataInput().readUTF();
			byte byte1 = 0;
			byte byte2 = 0;
			byte byte3 = buffer.getDataInput().readByte();

			Projectile[] infos = new Projectile[byte3];
			byte byte4 = 0;
			Projectile info = null;
			for (byte i = 0; i < byte3; i++) {
				byte4 = buffer.getDataInput().readByte();
				String classId = buffer.getDataInput().readUTF();
				short amount = buffer.getDataInput().readShort();
				byte price = buffer.getDataInput().readByte();
				info = new Projectile(i, byte4, classId, byte1, byte2, amount,
						price);
				// These two fields come after the price in the stream, so they are assigned after
				// construction rather than passed in.
				info.extraAmount = buffer.getDataInput().readShort();
				info.extraType = buffer.getDataInput().readByte();
				infos[i] = info;
			}
			
			// Mode 0 with a null extra item marks this as the plain menu, as opposed to the action
			// variant below.
			menu.init((byte) 0, s1, infos, (byte) 0, s2, null);
			GameState.openMenu(menu);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same entry layout as handleMenuOpen, followed by a short and a byte that describe
	 * one extra GameItem. The menu is initialised in mode 1 with that item and opened through
	 * openActionMenu instead of openMenu.
	 */
	public static void handleMenuOpenWithAction(PacketBuffer buffer) {
		try {
			
			ItemGridMenu menu = new ItemGridMenu();
			String s1 = buffer.getDataInput().readUTF();
			String s2 = buffer.getDataInput().readUTF();
			byte byte1 = 0;
			byte byte2 = 0;
			byte byte3 = buffer.getDataInput().readByte();
			Projectile[] infos = new Projectile[byte3];
			byte byte4 = 0;
			Projectile info = null;
			for (byte i = 0; i < byte3; i++) {
				byte4 = buffer.getDataInput().readByte();
				String classId = buffer.getDataInput().readUTF();
				short amount = buffer.getDataInput().readShort();
				byte price = buffer.getDataInput().readByte();
				info = new Projectile(i, byte4, classId, byte1, byte2, amount,
						price);
				info.extraAmount = buffer.getDataInput().readShort();
				info.extraType = buffer.getDataInput().readByte();
				infos[i] = info;
			}
			short stars = buffer.getDataInput().readShort();
			byte rarity = buffer.getDataInput().readByte();
			// The item is built with -1 as its second argument and takes the menu title as its
			// name.
			GameItem extra = new GameItem(rarity, (short) -1, stars);
			extra.name = s1;
			menu.init((byte) 1, s1, infos, (byte) 0, s2, extra);
			GameState.openActionMenu(menu);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Delegates straight to GameMidlet.reset and reads no packet data.
	 */
	public static void resetMidlet() {
		GameMidlet.reset();
	}

	/**
	 * Each entry is a name, a short stored as level and an int stored as amount. The shared
	 * friends list is cleared and replaced only after the whole packet parses, so a failure
	 * partway keeps the previous list.
	 */
	public static void handleFriendList(PacketBuffer buffer) {
		try {
			ObjectList entries = new ObjectList();
			byte count = buffer.getDataInput().readByte();
			for (byte i = 0; i < count; i++) {
				String name = buffer.getDataInput().readUTF();
				short bonus = buffer.getDataInput().readShort();
				ItemInfo entry;
				(entry = new ItemInfo()).name = name;
				entry.level = bonus;
				entry.amount = buffer.getDataInput().readInt();
				entries.add(entry);
			}

			Images.friends.clear();
			Images.friends = entries;
		} catch (Exception e) {
		}
	}

	public static void handlePlayerInfo(PacketBuffer buffer) {
		try {
			// The new object is published before any field is read, so a truncated packet leaves
			// GameScreen.playerInfo partly filled instead of keeping the old one.
			GameScreen.playerInfo = new ItemInfo();
			GameScreen.playerInfo.id = buffer.getDataInput().readShort();
			GameScreen.playerInfo.level = buffer.getDataInput().readShort();
			GameScreen.playerInfo.name = buffer.getDataInput().readUTF();
			GameScreen.playerInfo.title = buffer.getDataInput().readUTF();
			GameScreen.playerInfo.slot = buffer.getDataInput().readShort();
			GameScreen.playerInfo.kind = buffer.getDataInput().readByte();
			GameScreen.playerInfo.flags = buffer.getDataInput().readByte();
			GameScreen.playerInfo.gold = buffer.getDataInput().readInt();
		} catch (Exception e) {
		}
	}

	public static void handleUnitUpdate(PacketBuffer buffer) {
		try {
			Enemy u;
			// The short id and the byte are read as the two arguments of findById, left to right.
			// The three position bytes that follow are read only when a living enemy matches;
			// otherwise they stay unread in the buffer.
			if ((u = Enemy.findById(
					buffer.getDataInput().readShort(), buffer.getDataInput().readByte())) != null
					&& !u.isDead()) {
				u.posX = buffer.getDataInput().readByte();
				u.posY = buffer.getDataInput().readByte();
				u.facing = buffer.getDataInput().readByte();
			}
		} catch (Exception e) {
		}
	}

	public static void handleUnitStats(PacketBuffer buffer) {
		try {
			byte count = buffer.getDataInput().readByte();
			for (byte i = 0; i < count; i++) {
				short id = buffer.getDataInput().readShort();
				Enemy enemy = Enemy.findById(id, (byte) 0);
				short statValue = buffer.getDataInput().readShort();
				byte statType = buffer.getDataInput().readByte();
				short statExtra = buffer.getDataInput().readShort();
				// All four fields are read before this check, whether or not the enemy exists.
				// This keeps the stream aligned for the next entry, and unknown ids are simply
				// skipped.
				if (enemy != null) {
					enemy.setStats(statValue, statType, statExtra);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Consumes one UTF string and discards it, stepping over a field; any read error is ignored.
	 */
	public static void skipString(PacketBuffer buffer) {
		try {
			buffer.getDataInput().readUTF();
		} catch (Exception e) {
		}
	}

	/**
	 * Consumes and discards a single byte; any read error is ignored.
	 */
	public static void skipByte(PacketBuffer buffer) {
		try {
			buffer.getDataInput().readByte();
		} catch (Exception e) {
		}
	}
	/**
	 * The first byte selects the action. A 0 builds a new task list from a counted set of entries
	 * and opens it on GameState.state. A 1 updates one entry of the existing list. Any other value
	 * reads nothing more.
	 */
	public static void handleItemList(PacketBuffer buffer) {
		try {
			byte type = 0;
			if ((type = buffer.getDataInput().readByte()) == 0) {
				byte count = buffer.getDataInput().readByte();
				ObjectList entries = new ObjectList();
				for (byte i = 0; i < count; i++) {
					Object infoEntry = null;
					byte slot = buffer.getDataInput().readByte();
					Actor info = new Actor(slot);
					int entryPrice = buffer.getDataInput().readInt();
					int entryLevel = buffer.getDataInput().readInt();
					int entryIdx = buffer.getDataInput().readInt();
					byte icon = buffer.getDataInput().readByte();
					String label = buffer.getDataInput().readUTF();
					short id = buffer.getDataInput().readShort();
					short data = buffer.getDataInput().readShort();
					byte ze = buffer.getDataInput().readByte();
					byte num = buffer.getDataInput().readByte();
					// The three ints read first are assigned after construction, in read order, to
					// price, id and width.
					info.avatar = new IconTextEntry(label, icon, id, data, ze);
					info.avatar.price = entryPrice;
					info.avatar.id = entryLevel;
					info.avatar.width = entryIdx;
					info.num = num;
					entries.add(info);
				}

				// Replacing the static instance drops any earlier list before the new one is
				// opened.
				TaskList.instance = new TaskList(entries);

				TaskList.instance.open(GameState.state);
			} else if (type == 1) {
				// Needs a list opened earlier by a type 0 packet; with no instance the call throws
				// and the exception is only printed.
				byte index = buffer.getDataInput().readByte();
				short amount = buffer.getDataInput().readShort();
				int progress = buffer.getDataInput().readInt();
				int target = buffer.getDataInput().readInt();
				TaskList.instance.applyUpdate(index, amount, progress, target);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Type 0 carries an int screen id and a counted list of actors. Each actor is a slot byte, an
	 * int, a byte and a short n, followed by n nested records of string, byte, short, short and
	 * byte. Type 2 only selects the actor with the given slot in the open screen.
	 */
	public static void handleShopData(PacketBuffer buffer) {
		try {
			byte type = 0;
			if ((type = buffer.getDataInput().readByte()) == 0) {
				int id = buffer.getDataInput().readInt();
				byte count = buffer.getDataInput().readByte();
				ObjectList actors = new ObjectList();
				for (byte i = 0; i < count; i++) {
					Object infoEntry = null;
					byte slot = buffer.getDataInput().readByte();
					Actor info = new Actor(slot);
					int entryPrice = buffer.getDataInput().readInt();
					byte entryLevel = buffer.getDataInput().readByte();
					short entryIdx = buffer.getDataInput().readShort();
					Quest 
							shopDialog = new Quest(entryPrice,
							entryLevel, entryIdx);
					// entryIdx is both passed to Quest and used as the loop bound, so it must
					// equal the number of nested records that follow. For example, a value of 2
					// consumes exactly two five-field records before the next actor's slot byte.
					shopDialog.slots = new ObjectList();
					for (short j = 0; j < entryIdx; j++) {
						String label = buffer.getDataInput().readUTF();
						byte icon = buffer.getDataInput().readByte();
						short id2 = buffer.getDataInput().readShort();
						short data = buffer.getDataInput().readShort();
						byte ze = buffer.getDataInput().readByte();
						IconTextEntry entry2 = new IconTextEntry(
								label, icon, id2, data, ze);
						shopDialog.slots.add(entry2);
					}

					info.quest = shopDialog;
					actors.add(info);
				}
				
				ItemListScreen2.instance = new ItemListScreen2(actors,id);
				ItemListScreen2.instance.open(GameState.state);
			} else if (type == 2) {
				byte slot2 = buffer.getDataInput().readByte();
				ItemListScreen2.instance.findActor(slot2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Types 0 and 3 read a short count of actor records and open an ObjectScreen that is then
	 * marked inactive. Types 1, 4 and 5 read one detailed actor and open an ObjectPanel. Any other
	 * type reads nothing more.
	 */
	public final void handleSceneChange(PacketBuffer buffer) {
		try {
			byte type = buffer.getDataInput().readByte();
			ObjectList actors = new ObjectList();
			Actor actor = null;
			switch (type) {
			case 0: {
				short id = buffer.getDataInput().readShort();
				for (short j = 0; j < id; j++) {
					Object infoEntry = null;
					(actor = readActor(buffer)).status = buffer
							.getDataInput().readByte();

					if (actor != null) {
						actors.add(actor);
					}
				}

				ObjectScreen.instance = new ObjectScreen(type, actors);
				ObjectScreen.instance.open(GameState.state);
				ObjectScreen.instance.active = false;
				return;
			}
			case 1:
			case 4:
			case 5: {
				byte type2 = type;
				// This local shadows the currentPacket field, so the field is neither read nor
				// changed.
				PacketBuffer currentPacket = buffer;
				Object infoEntry = null;

				try {
					short actorId = currentPacket.getDataInput()
							.readShort();

					actor = new Actor(actorId);
					actor.enemy = new Enemy();
					actor.enemy.label = currentPacket.getDataInput().readUTF();
					actor.enemy.hp = currentPacket.getDataInput().readInt();
					actor.enemy.level = currentPacket.getDataInput()
							.readShort();
					short dropRate = currentPacket.getDataInput()
							.readShort();
					short defenseRange = currentPacket.getDataInput()
							.readShort();
					byte count = currentPacket.getDataInput().readByte();
					// The stat block is length-prefixed, but indices 0, 1, 3 and 5 are read
					// unconditionally. Fewer than six values throw, and the inner catch returns
					// without opening the panel. For example, values 10, 20, 30, 40, 50, 60 give
					// attackRange 10, moveRange 20, defenseRange 40 and speedRange 60; 30 and 50
					// are ignored.
					short[] data = new short[count];
					for (byte i = 0; i < count; i++) {
						data[i] = currentPacket.getDataInput().readShort();
					}

					short moveRange = data[1];
					short speedRange = data[3];
					short attackRange = data[5];
					short powerLy = data[0];
					short sword = speedRange;
					short power = moveRange;
					short defense = defenseRange;
					short droprate = dropRate;
					Actor help = actor;
					if (help.enemy == null) {
						help.enemy = new Enemy();
					}

					// The two shorts read before the count go through setters: the first to
					// setBaseStat and the second to setBonusStat.
					help.enemy.setBaseStat(droprate);
					help.enemy.setBonusStat(defense);
					help.enemy.moveRange = power;
					help.enemy.defenseRange = sword;
					((Enemy) help.enemy).speedRange = attackRange;
					help.enemy.attackRange = powerLy;

					// After the stats, types 4 and 5 append a tier byte and type 5 also appends a
					// rarity byte. Type 1 has neither, so these checks must follow the stream
					// order.
					if (type2 == 4 || type2 == 5) {
						actor.tier = currentPacket.getDataInput().readByte();
					}

					if (type2 == 5) {
						actor.rarity = currentPacket.getDataInput()
								.readByte();
					}

					ObjectPanel.current = new ObjectPanel(type2, actor);

					ObjectPanel.current.open(GameState.state);
					break;
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
			// Each record is a readActor block followed by a status string, a tier byte and a
			// rarity byte. This is the last case, so it needs no break.
			case 3: {
				short id = buffer.getDataInput().readShort();
				for (short j = 0; j < id; j++) {
					Object infoEntry = null;
					(actor = readActor(buffer)).statusText = buffer
							.getDataInput().readUTF();
					actor.tier = buffer.getDataInput().readByte();
					actor.rarity = buffer.getDataInput()
							.readByte();

					if (actor != null) {
						actors.add(actor);
					}
				}
				
				ObjectScreen.instance = new ObjectScreen(type, actors);
				ObjectScreen.instance.open(GameState.state);
				ObjectScreen.instance.active = false;
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads a short id, a name, an int hp, a label, a short level and three more shorts. The three
	 * shorts map in order to powerRange, dropRate and moveRange. Exceptions are printed, and the
	 * partly filled actor is returned, or null if the id itself could not be read.
	 */
	private static Actor readActor(PacketBuffer buffer) {
		Actor info = null;
		try {
			short id = buffer.getDataInput().readShort();
			info = new Actor(id);
			info.name = buffer.getDataInput().readUTF();
			// mark the entry that belongs to the local player
			if (info.name.compareTo(GameScreen.gameState.label) == 0) {
				info.starred = true;
			}

			if (info.enemy == null) {
				info.enemy = new Enemy();
			}

			info.enemy.hp = buffer.getDataInput().readInt();
			info.enemy.label = buffer.getDataInput().readUTF();
			info.enemy.level = buffer.getDataInput().readShort();
			short powerValue = buffer.getDataInput().readShort();
			short dropValue = buffer.getDataInput().readShort();
			short attackRange = buffer.getDataInput().readShort();

			Actor actor = info;
			short sword = attackRange;
			short power = powerValue;
			if (actor.enemy == null) {
				actor.enemy = new Enemy();
			}
			((Enemy) actor.enemy).powerRange = power;
			actor.enemy.dropRate = dropValue;
			actor.enemy.moveRange = sword;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * The first byte picks which static lookup tables to replace. Each table is a short length
	 * followed by that many shorts. For example, kind 1 followed by 2, 5, 7, 0 sets tableA to {5,
	 * 7} and tableB to an empty array.
	 */
	public static void handleTableData(PacketBuffer buffer) {
		try {
			byte kind = buffer.getDataInput().readByte();
			switch (kind) {
			case 0:
				short count = buffer.getDataInput().readShort();
				// Kinds 0 and 3 replace their table only for a positive count; a zero or negative
				// count keeps the existing table.
				if (count > 0) {
					Enemy.tableC = new short[count];

					for (int i = 0; i < count; i++) {
						Enemy.tableC[i] = buffer.getDataInput()
								.readShort();
					}
				}
				break;
			case 1:
				// Kinds 1 and 2 size each array straight from its length. Zero gives an empty
				// table, and a negative length throws after any earlier tables in the same packet
				// have already been replaced.
				GameItem.tableA = new short[buffer.getDataInput().readShort()];

				for (int i = 0; i < GameItem.tableA.length; i++) {
					GameItem.tableA[i] = buffer.getDataInput().readShort();
				}

				GameItem.tableB = new short[buffer.getDataInput().readShort()];

				for (int i = 0; i < GameItem.tableB.length; i++) {
					GameItem.tableB[i] = buffer.getDataInput().readShort();
				}
				break;
			case 2:
				Enemy.tableD = new short[buffer.getDataInput().readShort()];

				for (int i = 0; i < Enemy.tableD.length; i++) {
					Enemy.tableD[i] = buffer.getDataInput().readShort();
				}

				Enemy.tableE = new short[buffer.getDataInput().readShort()];

				for (int i = 0; i < Enemy.tableE.length; i++) {
					Enemy.tableE[i] = buffer.getDataInput().readShort();
				}

				Enemy.tableF = new short[buffer.getDataInput().readShort()];

				for (int i = 0; i < Enemy.tableF.length; i++) {
					Enemy.tableF[i] = buffer.getDataInput().readShort();
				}
				break;
			case 3:
				short count1 = buffer.getDataInput().readShort();
				if (count1 > 0) {
					Enemy.tableG = new short[count1];

					for (int i = 0; i < count1; i++) {
						Enemy.tableG[i] = buffer.getDataInput()
								.readShort();
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Kind 0 sets the shared state's position, delta and duration. Kind 1 and unknown kinds leave
	 * the state untouched.
	 */
	public static void handlePlayerStats(PacketBuffer buffer) {
		try {
			byte kind = buffer.getDataInput().readByte();
			switch (kind) {
			case 0:
				// ready is cleared first, so a packet that fails midway leaves it false. It
				// becomes true again only when both dx and dy are zero; for example, dx 0 and dy 3
				// leave it false.
				GameState.state.ready = false;
				GameState.state.x = buffer.getDataInput().readShort();
				GameState.state.y = buffer.getDataInput().readShort();
				GameState.state.dx = buffer.getDataInput().readShort();
				GameState.state.dy = buffer.getDataInput().readShort();
				GameState.state.duration = buffer.getDataInput().readInt();
				if (GameState.state.dx == 0 && GameState.state.dy == 0) {
					GameState.state.ready = true;
				}

				break;
			case 1:
				return;
			}
		} catch (Exception e) {
		}
	}
	
	
	
	/**
	 * The first byte selects the payload. A 0 passes the remaining bytes to
	 * SkillEffect.parseEffectData. A 1 applies an effect and a 2 sets a cooldown on an enemy found
	 * through GameScreen.findEnemy.
	 */
	public static void handleDataPacket(PacketBuffer buffer){
		try {
			byte kind = buffer.getDataInput().readByte();
			switch(kind){
			case 0:{
				// available() sizes the array to whatever is left in the buffer, so the effect
				// data must be the last thing in the packet.
				byte n[] = new byte[buffer.getDataInput().available()];
				buffer.getDataInput().read(n);
				SkillEffect.parseEffectData(n);
				break;
			}
			case 1:{ //data type Enemy data
				short id = buffer.getDataInput().readShort();
				short hp = buffer.getDataInput().readShort();
				// Every field is read before the lookup, so an unknown id still consumes the full
				// record.
				int effectValue = buffer.getDataInput().readInt();
				byte effectType = buffer.getDataInput().readByte();
				byte effectFlag = buffer.getDataInput().readByte();
				Enemy e;
				if((e=GameScreen.findEnemy(id))!=null){
					e.applyEffect(hp, effectValue, effectType, effectFlag);
				}
				break;
			}
			case 2:{
				short id = buffer.getDataInput().readShort();
				short hp = buffer.getDataInput().readShort();
				Enemy e;
				if((e=GameScreen.findEnemy(id))!=null){
					e.setCooldown(hp);
				}
				break;
			}
		}
		} catch (Exception e) {
		}
	}

	/**
	 * Resets every static field of the class, including statusCode and statusText declared below,
	 * to zero, false or null. The instance field currentPacket is not touched.
	 */
	public static void clears() {
		mode = 0;
		busy = false;
		storedCount = 0;
		storedIndex = 0;
		storedOffset = 0;
		currentTarget = 0;
		storedBytes = null;

		lastSelection = 0;
		images = null;
		mapId = 0;
		mapType = 0;
		difficulty = 0;
		storedAmount = 0;
		statusCode = 0;
		statusText = null;
	}

	  public static byte statusCode;
	  public static String statusText;
}
