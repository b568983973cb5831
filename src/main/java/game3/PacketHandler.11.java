/*
 * Decodes server packets into client state. Each read method takes fields from a PacketBuffer's
 * input stream in a fixed order and writes them into shared static state such as Player, Art,
 * Game, CraftPanel and Flags, or opens a dialog over Game.currentScreen. Most handlers first read
 * a sub-operation byte that picks a branch, so the fields after it must arrive in exactly the
 * order that branch reads them. Each handler catches its own exceptions and either ignores or
 * prints them, so a short or malformed packet stops only that handler and keeps whatever it had
 * already applied. Only readDamage and readMessageList are instance methods: one uses textOffset,
 * the other passes the handler to the buttons it creates.
 */
package game3;

import game3.com.silvershield.onepiece.GameMidlet;
import java.util.Enumeration;

public final class PacketHandler extends Widget {

	public PacketBuffer connection = null;
	public static byte state;
	private static short lastId;
	// vertical stagger for floating damage text, cycles 0, 10, 20
	private int textOffset = 0;
	public static ImageLoader[] entries;
	/**
	 * Set together with playerName by readServerInfo, flag first, then playerName.
	 */
	public static byte flag;
	public static String playerName;

	public static void readZoneName(PacketBuffer input) {
		try {
			Game.zoneName = input.getInput().readUTF();
			Network.getInstance().flush();
		} catch (Exception e) {
		}
	}

	/**
	 * Action 0 replaces the whole attribute list, action 1 patches the width of matching entries,
	 * and action 2 resets and opens the item list dialog. The list stamp is read for every action.
	 */
	public static void readPartyUpdate(PacketBuffer input) {
		try {
			byte action = input.getInput().readByte();
			Player.listStamp = input.getInput().readShort();
			if (action == 0) {
				// The old list is cleared and then replaced by a freshly built one, so any other
				// holder of the old reference sees it empty.
				Player.maxLevelAttributes.clear();
				ObjectList temp = new ObjectList();
				byte count = input.getInput().readByte();
				for (int i = 0; i < count; i++) {
					Metrics entry = new Metrics(input.getInput().readShort(),
							input.getInput().readUTF(), input.getInput()
									.readShort(), input.getInput().readShort());
					temp.add(entry);
				}
				Player.maxLevelAttributes = temp;
			} else if (action == 1) {
				short id = input.getInput().readShort();
				if (Player.maxLevelAttributes != null) {
					for (int i = 0; i < Player.maxLevelAttributes.size(); i++) {
						Metrics entry = (Metrics) Player.maxLevelAttributes.get(i);
						// The new width short is read only when an entry's count matches the id,
						// and once per match. A packet for an id with no entry therefore leaves
						// that short unread.
						if (entry.count == id)
							entry.width = input.getInput().readShort();
					}
				}
			} else if (action == 2) {
				ItemListDialog.getInstance().reset();
				ItemListDialog.getInstance().openFrom(Game.currentScreen);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Type 4 stores bonus points and returns before the cache is touched. Every other type first
	 * makes sure Cache.instance exists, so type 5 (set count) and the remaining types (apply)
	 * never see a null cache.
	 */
	public static void readTimer(PacketBuffer pb) {
		try {
			byte type = pb.getInput().readByte();
			if (type == 4) {
				GameWorldScreen.hero.bonusPoints = pb.getInput().readInt();
				return;
			}
			if (Cache.instance == null) {
				Cache.instance = new Cache();
			}
			if (type == 5) {
				int value = pb.getInput().readInt();
				Cache.instance.setCount(value);
			} else {
				Cache.instance.apply(type);
			}
		} catch (Exception e) {
		}
	}

	public static void readSkillSlot(PacketBuffer pb) {
		try {
			byte operation = pb.getInput().readByte();
			if (operation == 0) {
				byte index = pb.getInput().readByte();
				short kind = pb.getInput().readShort();
				short variant = pb.getInput().readShort();
				byte category = pb.getInput().readByte();
				String title = pb.getInput().readUTF();
				short image = pb.getInput().readShort();
				short result = pb.getInput().readShort();
				short price = pb.getInput().readShort();
				ItemSlot temp = new ItemSlot(category, kind, variant, title,
						result, image, price);
				// The index comes straight from the packet, so an index outside itemSlots throws
				// and is printed, and no slot changes.
				Player.itemSlots[index] = temp;
			}
			if (operation == 1) {
				byte index_1 = pb.getInput().readByte();
				Player.itemSlots[index_1] = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Selects chat tab 1, then appends the current Game.chatLine to the panel.
	 */
	public static void resetChatTab() {
		Game.chatPanel.selectTab(1);
		Game.chatPanel.addLine(Game.chatLine);
	}

	public static void readStatusUpdate(PacketBuffer pb) {
		try {
			byte operation = pb.getInput().readByte();
			int i;
			if (operation == 0) {
				byte count = pb.getInput().readByte();
				// Only indices below Art.levels.length take a byte, and each goes into column 1 of
				// that row. For example, with count 3 and a two-row table, rows 0 and 1 are
				// filled.
				for (i = 0; i < count; i++) {
					if (i < Art.levels.length)
						Art.levels[i][1] = (short) pb.getInput().readByte();
				}
			} else if (operation == 1) {
				byte count = pb.getInput().readByte();
				for (i = 0; i < count; i++) {
					Actor2 temp = null;
					short index = pb.getInput().readShort();
					byte value = pb.getInput().readByte();
					// Actors here are looked up with type 1. Unknown ids are skipped, but their
					// stance byte has already been consumed, so the loop stays aligned.
					temp = Actor2.find((int) index, (byte) 1);
					if (temp != null)
						temp.stance = value;
				}
			} else if (operation == 2) {
				byte time = pb.getInput().readByte();
				byte action = pb.getInput().readByte();
				String text = pb.getInput().readUTF();
				// The time byte indexes Strings.chatTitles and builds "text: title". The message
				// is inserted at position 0, so the newest entry is first in Art.chatLog.
				ChatMessage message = new ChatMessage(text + ": "
						+ Strings.chatTitles[time], action);
				Art.chatLog.insert(message, 0);
			} else if (operation == 3) {
				Art.offsetX = pb.getInput().readShort();
				Art.offsetY = pb.getInput().readShort();
				Art.zoom = pb.getInput().readShort();
				Art.rotation = pb.getInput().readShort();
			} else if (operation == 4) {
				Art.mode = pb.getInput().readByte();
			}
		} catch (Exception e) {
		}
	}

	public static void readChatMessage(PacketBuffer pb) {
		try {
			// Nothing is handled unless PlayScreen.paused is true, and the rest of the packet is
			// left unread.
			if (!PlayScreen.paused)
				return;
			if (Game.effectsEnabled) {
				// With effects enabled, the single oldest entry is dropped once the list holds
				// more than 20, before the new one is handled.
				if (GameWorldScreen.objFires.size() > 20)
					GameWorldScreen.objFires.removeOldest(1);
			}
			GameWorldScreen.objFires.handle(pb);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setStateSix() {
		Player.loginStage = 6;
	}

	public static void readTextSlot(PacketBuffer pb) {
		try {
			short IDx = pb.getInput().readShort();
			byte mapTy = pb.getInput().readByte();
			byte sx = pb.getInput().readByte();
			Actor2 e = Actor2.find((int) IDx, mapTy);
			if (e == null)
				return;
			// The line index must fall inside Strings.lines. Otherwise the actor's speech is left
			// as it was.
			if (sx < 0 || sx >= Strings.lines.length)
				return;
			e.speech = GameMidlet.formatText(Strings.lines[sx]);
			// The speech is always stored on the actor, but it is echoed to the chat panel only
			// when the actor's mode is 0.
			if (e.mode != 0) {
				return;
			}
			Game.chatPanel.addMessage(Strings.chatTitle, "", e.name + ": "
					+ e.speech, (byte) 1, false);
		} catch (Exception e) {
		}
	}

	public static void readNameChange(PacketBuffer pb) {
		try {
			short id = pb.getInput().readShort();
			String name = pb.getInput().readUTF();
			// The cache key is the id as a decimal string, so id 42 is stored under "42".
			Items.nameCache.put("" + id, name);
			Items.setName(id, name);
		} catch (Exception e) {
		}
	}

	public static void readHpUpdate(PacketBuffer pb) {
		try {
			Actor2 actor = null;
			short id = pb.getInput().readShort();
			// Hp updates look up actors with type 0 only, and an unknown id drops the remaining
			// fields.
			actor = Actor2.find((int) id, (byte) 0);
			if (actor == null)
				return;
			actor.hpPercent = pb.getInput().readByte();
			actor.hp = pb.getInput().readShort();
			actor.maxHp = pb.getInput().readShort();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the target, its damage total, and the shown change p2, which becomes floating text.
	 * Kind 1 draws it as a number above the sprite; other kinds draw it as text with a sign. Dead
	 * or unknown actors are skipped before the rest is read.
	 */
	public final void readDamage(PacketBuffer pb) {
		try {
			Actor2 actor = null;
			String text = null;
			short actorId = pb.getInput().readShort();
			byte actorType = pb.getInput().readByte();
			actor = Actor2.find((int) actorId, actorType);
			if (actor == null)
				return;
			if (actor.isDead())
				return;
			byte kind = pb.getInput().readByte();
			actor.damageTaken = pb.getInput().readInt();
			int p1 = pb.getInput().readInt();
			int p2 = pb.getInput().readInt();
			if (p2 != 0) {
				text = String.valueOf(p2);
				// Positive changes get an explicit sign: 25 becomes "+25", while -25 keeps its own
				// minus.
				if (p2 > 0)
					text = "+" + p2;
				actor.lastDamage = p1;
				if (kind == 1) {
					GameWorldScreen.addNumber(
							p2,
							0,
							actor.posX,
							actor.posY - actor.spriteHeight,
							(byte) 20);
				} else {
					// The y position is three quarters of the sprite height above the actor, with
					// the division done first. A height of 42 gives 42/4 = 10, times 3 = 30, less
					// the current stagger. Damage text sits 12 to the left and mp text 12 to the
					// right, so both stay readable.
					GameWorldScreen.addText(text, actor.posX - 12, actor.posY
							- (actor.spriteHeight / 4 * 3) - textOffset,
							(byte) 3);
				}
			}
			// An actor with attack type 4 dies as soon as its stored last damage is positive,
			// including a value kept from an earlier packet when p2 is 0.
			if (actor.attackType == 4) {
				if (actor.lastDamage > 0)
					actor.die();
			}
			// Only type 0 actors are matched against the party, and only the first party entry
			// with that id is updated.
			for (int i = 0; i < Player.party.size(); i++) {
				Item3 entry = (Item3) Player.party.get(i);
				if (entry.id == actorId && actorType == 0) {
					entry.update(p1, actor.damageTaken, actor.defence);
					break;
				}
			}
			// The three mp fields are present only for actors that are not type 1, so reading them
			// depends on actorType.
			if (actorType != 1) {
				actor.mpChange = pb.getInput().readInt();
				int mpValue = pb.getInput().readInt();
				int mpChange = pb.getInput().readInt();
				if (mpChange != 0) {
					String mpText = String.valueOf(mpChange);
					if (mpChange > 0)
						mpText = "+" + mpChange;
					actor.lastMpChange = mpValue;
					GameWorldScreen.addText(mpText, actor.posX + 12, actor.posY
							- (actor.spriteHeight / 4 * 3) - textOffset,
							(byte) 4);

				}
			}
			textOffset += 10;
			if (textOffset > 20)
				textOffset = 0;
		} catch (Exception e) {
		}
	}

	/**
	 * The packet has a source block (kind, num, actor, one skipped byte, duration) followed by a
	 * target block (id, type, effect mode, amount). Both blocks are always read, even when the
	 * source actor is missing, because the kind switch below needs the target fields.
	 */
	public static void readAttackEffect(PacketBuffer pb) {
		try {
			short num = 0;
			byte effectMode = 0;
			Actor2 actor = null;
			Actor2 actor1 = null;
			byte kind = pb.getInput().readByte();
			num = pb.getInput().readShort();
			short actorId = pb.getInput().readShort();
			byte actorType = pb.getInput().readByte();
			pb.getInput().readByte();
			int duration = pb.getInput().readInt();
			actor = Actor2.find((int) actorId, actorType);
			if (actor != null) {
				if (kind != 11) {
					GameWorldScreen.addEffect((short) 143, kind,
							actor.posX, actor.posY - 50, (byte) 0, actor);
					if (actor == GameWorldScreen.hero) {
						// The icon id is the kind plus 400, so kind 3 gives icon 403. When the
						// hero is the source, the icon is added to Art and a timed effect is
						// started for num multiplied by 1000.
						Item icon = new BuffIcon((short) (kind + 400),
								kind, 1500);
						Art.add(icon);
						Player.startEffect(icon.slot, num * 1000, true,
								(byte) 0);
					}
				}
			}
			short targetId = pb.getInput().readShort();
			byte targetType = pb.getInput().readByte();
			effectMode = pb.getInput().readByte();
			int amount = pb.getInput().readInt();
			actor1 = Actor2.find((int) targetId, targetType);
			// Kinds 0 and 5 queue a delayed action for the source actor. Kinds 1, 6 and 11 float
			// the duration above it. Kinds 3 and 4 float the negated amount above the target.
			// Kinds 2 and 10 apply the effect mode to the target. Kinds 8 and 9 zero the hero's
			// kind 1 counters.
			switch (kind) {
			case 0:
				if (actor != null) {
					DelayedAction delayed = new DelayedAction(actor,
							(short) 11, (short) duration);
					actor.effects.add(delayed);
				}
				break;
			case 1:
				if (actor != null)
					GameWorldScreen.addNumber(duration, 0,
							actor.posX, actor.posY - actor.spriteHeight,
							(byte) 21);
				break;
			case 2:
			case 10:
				if (actor1 != null)
					actor1.applyEffect(effectMode, (short) amount);
				break;
			case 3:
				if (actor1 != null)
					GameWorldScreen.addNumber(-amount, 0,
							actor1.posX, actor1.posY - actor1.spriteHeight,
							(byte) 22);
				break;
			case 4:
				if (actor1 != null)
					GameWorldScreen.addNumber(-amount, 0,
							actor1.posX, actor1.posY - actor1.spriteHeight,
							(byte) 21);
				break;
			case 5:
				if (actor != null) {
					DelayedAction delayed = new DelayedAction(actor,
							(short) 12, (short) duration);
					actor.effects.add(delayed);
				}
				break;
			case 6:
				if (actor != null)
					GameWorldScreen.addNumber(duration, 0,
							actor.posX, actor.posY - actor.spriteHeight,
							(byte) 21);
				break;
			case 8:
			case 9:
				if (actor != null) {
					if (actor == GameWorldScreen.hero) {
						Enumeration cKeys = Player.counters.keys();
						while (cKeys.hasMoreElements()) {
							String key = (String) cKeys.nextElement();
							CounterEntry cEntry = (CounterEntry) Player.counters
									.get(key);
							if (cEntry.kind == 1)
								cEntry.count = 0;
						}
					}
				}
				break;
			case 11:
				if (actor != null)
					GameWorldScreen.addNumber(duration, 0,
							actor.posX, actor.posY - actor.spriteHeight,
							(byte) 21);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void readPetSpawn(PacketBuffer pb) {
		try {
			// The slot table is created lazily with 20 entries on the first spawn packet.
			if (Art.slots == null)
				Art.slots = new BuffIcon[20];
			byte kind = pb.getInput().readByte();
			byte pet = pb.getInput().readByte();
			// The scan stops at whichever comes first: an empty slot, which is filled with a new
			// icon, or a slot with the same kind, whose level is updated. When all 20 slots hold
			// other kinds, nothing changes.
			for (int i = 0; i < Art.slots.length; i++) {
				if (Art.slots[i] == null) {
					Art.slots[i] = new BuffIcon((short) (kind + 400), kind,
							1500);
					Art.slots[i].level = pet;
					if (Art.slots[i].kind == 9
							|| Art.slots[i].kind == 10) {
						// Kinds 9 and 10 start at frame 1 and all other kinds at frame 6.
						Art.slots[i].frame = 1;
					} else
						Art.slots[i].frame = 6;
					break;
				}
				if (Art.slots[i].kind == kind) {
					Art.slots[i].level = pet;
					return;
				}
			}
		} catch (Exception e) {
		}
	}

	public static void readServerInfo(PacketBuffer pb) {
		try {
			flag = pb.getInput().readByte();
			playerName = pb.getInput().readUTF();
		} catch (Exception e) {
		}
	}

	/**
	 * Case 0 builds a new CraftPanel and opens it. Cases 1 to 3 change that existing panel, so
	 * they need a case 0 packet first; otherwise the null access is caught and printed. Case 4
	 * builds and opens the minimap data.
	 */
	public static void readMapData(PacketBuffer pb) {
		try {
			byte MAP = pb.getInput().readByte();
			switch (MAP) {
			case 0: {
				short id = pb.getInput().readShort();
				String name = pb.getInput().readUTF();
				byte count = pb.getInput().readByte();
				ObjectList list = new ObjectList();
				for (byte i = 0; i < count; i++) {
					String label = pb.getInput().readUTF();
					byte kind = pb.getInput().readByte();
					short itemId = pb.getInput().readShort();
					byte level = pb.getInput().readByte();
					short frame = pb.getInput().readShort();
					// Each entry becomes an Items object with an empty name. Its label and
					// description are set afterwards, and the description is also added as text.
					Item item = new Items(kind, itemId, frame, "", (byte) 0);
					item.displayName = label;
					item.description = pb.getInput().readUTF();
					item.addText(item.description);
					list.add(item);
				}
				CraftPanel.instance = new CraftPanel((byte) 21, -1);
				CraftPanel.instance.items = list;
				CraftPanel.instance.layout();
				CraftPanel.instance.savedId = id;
				CraftPanel.instance.label = name;
				CraftPanel.instance.openFrom(Game.currentScreen);
				break;
			}
			case 1: {
				byte size = pb.getInput().readByte();
				ObjectList list = new ObjectList();
				for (byte i = 0; i < size; i++) {
					String label = pb.getInput().readUTF();
					byte kind = pb.getInput().readByte();
					short itemId = pb.getInput().readShort();
					short frame = pb.getInput().readShort();
					Item item = new Items(kind, itemId, frame, "", (byte) 0);
					item.displayName = label;
					item.description = pb.getInput().readUTF();
					item.addText(item.description);
					list.add(item);
				}
				CraftPanel.instance.buttonList = list;
				// The first button entry becomes equipped slot 0, and an empty list clears that
				// slot.
				if (size == 0)
					Account.equipped[0] = null;
				else
					Account.equipped[0] = (Item) list.get(0);
				CraftPanel.instance.refreshSlot();
				break;
			}
			case 2:
				short id = pb.getInput().readShort();
				CraftPanel.instance.removeItem(id);
				break;
			case 3: {
				String label = pb.getInput().readUTF();
				byte kind = pb.getInput().readByte();
				short itemId = pb.getInput().readShort();
				byte level = pb.getInput().readByte();
				short frame = pb.getInput().readShort();
				Item item = new Items(kind, itemId, frame, "", (byte) 0);
				item.displayName = label;
				item.description = pb.getInput().readUTF();
				item.addText(item.description);
				// Appending a single item also clears equipped slot 0 before the slot is
				// refreshed.
				CraftPanel.instance.items.add(item);
				Account.equipped[0] = null;
				CraftPanel.instance.refreshSlot();
				break;
			}
			case 4:
				MinimapData.instance = new MinimapData();
				MinimapData.instance.mapName = pb.getInput().readUTF();
				byte nameCount = pb.getInput().readByte();
				// The names and ids arrays are both sized from nameCount and filled in pairs, so
				// index i in one matches index i in the other.
				MinimapData.instance.names = new String[nameCount];
				MinimapData.instance.ids = new short[nameCount];
				for (byte i = 0; i < nameCount; i++) {
					MinimapData.instance.names[i] = pb.getInput().readUTF();
					MinimapData.instance.ids[i] = pb.getInput().readShort();
				}
				MinimapData.instance.openFrom(Game.currentScreen);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void readMenuData(PacketBuffer pb) {
		try {
			byte menuAction = pb.getInput().readByte();
			switch (menuAction) {
			case 0:
				// Opening creates a fresh Flags dialog and asks the network for menu 3.
				// Flags.items is created here so that the later case 3 packet can clear and refill
				// it.
				Flags.instance = new Flags();
				Flags.instance.openFrom(Game.currentScreen);
				Flags.instance.buttonList = null;
				Network.getInstance().requestMenu((byte) 3);
				Flags.items = new ObjectList();
				break;
			case 1:
			case 2:
				byte menuCount = pb.getInput().readByte();
				Flags.instance.mode = 0;
				// A count of exactly 9 switches the dialog to mode 1, and any other count leaves
				// mode 0.
				if (menuCount == 9)
					Flags.instance.mode = 1;
				((Flags) Flags.instance).page = 1;
				Flags.instance.scrollPos = 0;
				Projectile[] buttons = new Projectile[menuCount];
				// Entries are read from the last index down to 0, so the first record in the
				// packet lands at buttons[menuCount - 1].
				for (int i = menuCount - 1; i >= 0; i--) {
					byte level = pb.getInput().readByte();
					String itemTitle = pb.getInput().readUTF();
					short itemId = pb.getInput().readShort();
					int itemPrice = pb.getInput().readInt();
					byte itemStatus = pb.getInput().readByte();
					buttons[i] = new Projectile((short) i, level,
							itemTitle, 0, 0, itemId, itemStatus);
					buttons[i].power = itemPrice;
				}
				Flags.instance.setEntries(buttons);
				break;
			case 3:
				Flags.items.clear();
				byte flagCount = pb.getInput().readByte();
				for (short f = 0; f < flagCount; f++) {
					byte level = pb.getInput().readByte();
					short flagId = pb.getInput().readShort();
					// The loop index f is passed as each flag's position, so flags keep their
					// packet order.
					Item newFlag = new Item(level, flagId, f);
					Flags.items.add(newFlag);
				}
				Flags.instance.layoutSlots();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void readChoiceData(PacketBuffer pb) {
		try {
			byte action = pb.getInput().readByte();
			switch (action) {
			case 0:
				// Works the same way as the menu case 0: a new LuckyWheel is opened, screen 1 is
				// requested, and Flags.items is reset so that case 1 can refill it.
				LuckyWheel.current = new LuckyWheel();
				LuckyWheel.current.label = pb.getInput().readUTF();
				LuckyWheel.current.openFrom(Game.currentScreen);
				LuckyWheel.current.buttonList = null;
				Network.getInstance().requestScreen((byte) 1);
				Flags.items = new ObjectList();
				break;
			case 1:
				Flags.items.clear();
				byte flagCount = pb.getInput().readByte();
				byte[] flagSelections = new byte[flagCount];
				for (short f = 0; f < flagCount; f++) {
					byte slotIndex = pb.getInput().readByte();
					byte flagStatus = pb.getInput().readByte();
					short flagId = pb.getInput().readShort();
					int itemId = pb.getInput().readInt();
					Item newFlag = new Item(flagStatus, flagId, slotIndex, itemId);
					Flags.items.add(newFlag);
					// One selection byte follows each flag record. The marks array is parallel to
					// Flags.items and is passed to the wheel before the slots are laid out.
					flagSelections[f] = pb.getInput().readByte();
				}
				LuckyWheel.current.setMarks(flagSelections);
				LuckyWheel.current.layoutSlots();
				break;
			case 2:
				byte selectFlagIndex = pb.getInput().readByte();
				LuckyWheel.current.setSelected(selectFlagIndex);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void readMessageList(PacketBuffer pb) {
		try {
			byte action;
			ObjectList temp = new ObjectList();
			// Actions 0 and 6 build a list, actions 4 and 5 show a notice and return, and any
			// other value does nothing.
			if ((action = pb.getInput().readByte()) == 0) {
				byte count = pb.getInput().readByte();
				for (int i = 0; i < count; i++) {
					short id = pb.getInput().readShort();
					String text = pb.getInput().readUTF();
					// Names of 15 or more characters are cut to their first 12 plus "...", so a
					// 20-character name becomes 15 characters long.
					if (text.length() >= 15)
						text = text.substring(0, 12) + "...";
					short money = pb.getInput().readShort();
					short iconId = pb.getInput().readShort();
					ButtonWidget button = new ButtonWidget(text + " "
							+ Strings.levelLabel + " " + iconId,
							11, id, this);
					button.bindItem(money);
					temp.add(button);
				}
				Game.mainMenu.showList(temp, 2, Strings.listTitle);
			} else if (action == 4) {
				String mx = pb.getInput().readUTF();
				Game.showMessage(mx);
				return;
			} else if (action == 5) {
				short itemType = pb.getInput().readShort();
				String itemLabel = pb.getInput().readUTF();
				if (itemLabel.length() >= 15)
					itemLabel = itemLabel.substring(0, 12) + "...";
				short m = pb.getInput().readShort();
				byte strength = pb.getInput().readByte();
				Item3.showMessage(itemType, (byte) 7,
						itemLabel + " " + Strings.levelLabel + " " + m,
						Strings.noticeTitle, 5, strength);
				return;
			} else if (action == 6) {
				byte count = pb.getInput().readByte();
				for (int i = 0; i < count; i++) {
					short id = pb.getInput().readShort();
					String name = pb.getInput().readUTF();
					short level = pb.getInput().readShort();
					Item3 entry = new Item3(id);
					entry.name = name;
					entry.displayLevel = Strings.levelLabel + level;
					// The index records each entry's position in the packet, starting at 0.
					entry.index = i;
					temp.add(entry);
				}
				ItemGridPanel.current = new ItemGridPanel(
						(byte) 15, temp,
						Strings.dialogTitle, (byte) 0);
				ItemGridPanel.current.openFrom(Game.currentScreen);
				// The grid panel is opened and then marked as not closable.
				ItemGridPanel.current.closable = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
