package game8;

import game8.com.silvershield.onepiece.GameMidlet;

public final class PacketHandler extends Widget {
	public Packet connection = null;
	public static byte mode;
	public static boolean awaitingReply;
	private static short lastId;
	private static short lastSlot;
	private static short itemId;
	public static int flags;
	private static byte[] buffer;
	public static short lastTargetId;
	public static Bitmap[] boards;
	private static short pageIndex;
	private static short pageCount;
	public static byte flagA;
	public static int count;
	public static byte direction;
	public static String message;

	public static void handleShopList2(Packet paramn) {
		try {
			ItemGridDialog localq = new ItemGridDialog();
			String str1 = paramn.getInputStream().readUTF();
			String str2 = paramn.getInputStream().readUTF();
			short s1 = paramn.getInputStream().readByte();
			// The item count is a signed byte, so counts above 127 come back negative and the
			// allocation throws. The dialog is then never shown.
			FloatingLabel2[] spt = new FloatingLabel2[s1];
			for(int i = 0; i < s1; ++i) {
				byte s2 = paramn.getInputStream().readByte();
				String str3 = paramn.getInputStream().readUTF();
				short s4 = paramn.getInputStream().readShort();
				byte b2 = (byte)paramn.getInputStream().readByte();
				spt[i] = new FloatingLabel2((short)i, s2, str3, 0, 0, s4, b2);
				spt[i].layer = paramn.getInputStream().readShort();
				spt[i].pageIndex = paramn.getInputStream().readByte();
			}
			localq.init((byte)0, str1, spt, (byte)0, str2, null);
			GameState.showShopDialog(localq);
		} catch(Exception localException) {
			localException.printStackTrace();
		}
	}

	public static void handleQuestShopList(Packet paramn) {
		try {
			ItemGridDialog localq = new ItemGridDialog();
			String str1 = paramn.getInputStream().readUTF();
			String str2 = paramn.getInputStream().readUTF();
			short s1 = paramn.getInputStream().readByte();
			FloatingLabel2[] spt = new FloatingLabel2[s1];
			for(int i = 0; i < s1; ++i) {
				byte s2 = paramn.getInputStream().readByte();
				String str3 = paramn.getInputStream().readUTF();
				short s4 = paramn.getInputStream().readShort();
				byte b3 = (byte)paramn.getInputStream().readByte();
				spt[i] = new FloatingLabel2((short)i, s2, str3, 0, 0, s4, b3);
				spt[i].layer = paramn.getInputStream().readShort();
				spt[i].pageIndex = paramn.getInputStream().readByte();
			}
			// Quest shops append the reward's short and byte after the item list. The reward Item
			// takes the shop title as its name.
			short s5 = paramn.getInputStream().readShort();
			byte s6 = paramn.getInputStream().readByte();
			Item localr = new Item(s6, (short)-1, s5);
			localr.name = str1;
			localq.init((byte)1, str1, spt, (byte)0, str2, localr);
			GameState.showQuestShopDialog(localq);
		} catch(Exception localException) {
			localException.printStackTrace();
		}
	}

	public static void quitGame() {
		GameMidlet.quit();
	}

	public static void handleFriendList2(Packet paramn) {
		try {
			ObjectList localc = new ObjectList();
			short s1 = paramn.getInputStream().readByte();
			for(int i = 0; i < s1; ++i) {
				ActorData ao = new ActorData();
				ao.name = paramn.getInputStream().readUTF();
				ao.level = paramn.getInputStream().readShort();
				ao.points = paramn.getInputStream().readInt();
				localc.add(ao);
			}
			// The new list is fully read before the old one is cleared and replaced, so a
			// truncated packet leaves the existing friend list untouched.
			Cursor.friendList.clear();
			Cursor.friendList = localc;
		} catch(Exception localException) {
		}
	}

	public static void handlePlayerInfo(Packet paramn) {
		try {
			GameScreen2.viewedActor = new ActorData();
			GameScreen2.viewedActor.id = paramn.getInputStream().readShort();
			GameScreen2.viewedActor.level = paramn.getInputStream().readShort();
			GameScreen2.viewedActor.name = paramn.getInputStream().readUTF();
			GameScreen2.viewedActor.title = paramn.getInputStream().readUTF();
			GameScreen2.viewedActor.rank = paramn.getInputStream().readShort();
			GameScreen2.viewedActor.type = (byte)paramn.getInputStream().readByte();
			GameScreen2.viewedActor.category = (byte)paramn.getInputStream().readByte();
			GameScreen2.viewedActor.experience = paramn.getInputStream().readInt();
		} catch(Exception localException) {
		}
	}

	public static void handleObjectState(Packet paramn) {
		try {
			// The id short comes before the type byte. A missing or removed unit leaves its three
			// state bytes unread, which is harmless because nothing else is read from this packet.
			Unit localan = Unit.find(paramn.getInputStream().readShort(), (byte)paramn.getInputStream().readByte());
			if((localan == null) || (localan.isRemoved())) {
				return;
			}
			localan.state = ((byte)paramn.getInputStream().readByte());
			localan.subState = ((byte)paramn.getInputStream().readByte());
			localan.actionState = (byte)paramn.getInputStream().readByte();
		} catch(Exception localException) {
		}
	}

	public static void handleObjectUpdates(Packet paramn) {
		try {
			byte b2 = (byte)paramn.getInputStream().readByte();
			for (int i = 0; i < b2; ++i) {
				short s1;
				Unit localan = Unit.find(s1 =paramn.getInputStream().readShort(), (byte)0);
				short s2 = paramn.getInputStream().readShort();
				byte b3 = (byte)paramn.getInputStream().readByte();
				short s4 = paramn.getInputStream().readShort();
				// All fields of an entry are read even when the unit is unknown, so the stream
				// stays aligned for the entries that follow.
				if (localan != null) {
					localan.applyUpdate(s2, b3, s4);
				}
			}
		} catch (Exception localException) {
			 localException.printStackTrace();
		}
	}

	public static void skipString(Packet paramn) {
		try {
			paramn.getInputStream().readUTF();
		} catch(Exception localException) {
		}
	}

		public static void skipByte(Packet paramn) {
			try {
				paramn.getInputStream().readByte();
			} catch(Exception localException) {
			}
		}

		public static void handleSceneObjects(Packet packet) {
			try {
				byte subCode = (byte) packet.getInputStream().readByte();
				
				if(subCode == 0) {
					byte count = (byte) packet.getInputStream().readByte();
					ObjectList objects = new ObjectList();
					// A byte loop index is enough because count is itself a signed byte; a count
					// above 127 reads as negative and yields an empty party list.
					for (byte i = 0; i < count; ++i) {
						Item2 skillData = null;
						byte id = (byte) packet.getInputStream().readByte();
						skillData = new Item2(id);
						int x = packet.getInputStream().readInt();
						int y = packet.getInputStream().readInt();
						int z = packet.getInputStream().readInt();
						byte level = (byte) packet.getInputStream().readByte();
						String description = packet.getInputStream().readUTF();
						short spriteId = packet.getInputStream().readShort();
						short frameId = packet.getInputStream().readShort();
						byte attribute = (byte) packet.getInputStream().readByte();
						byte flags = (byte) packet.getInputStream().readByte();
						skillData.tooltip = new TooltipPanel(description, level, spriteId, frameId, attribute);
						skillData.tooltip.posX = x;
						skillData.tooltip.posY = y;
						skillData.tooltip.posZ = z;
						skillData.flags = flags;
						objects.add(skillData);
					}
					Party.instance = new Party(objects);
					Party.instance.show(GameState.viewState);
				} else if(subCode == 1) {
					byte objectId = (byte) packet.getInputStream().readByte();
					short x = (short) packet.getInputStream().readShort();
					int y = packet.getInputStream().readInt();
					int z = packet.getInputStream().readInt();
					// Assumes an earlier sub-code 0 packet created Party.instance. Otherwise this
					// throws and is only logged. Note that x is read as a short although y and z
					// are ints.
					Party.instance.update(objectId, x, y, z);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		public static void handleBattleInfo(Packet packet) {
			try {
				byte subCode = (byte) packet.getInputStream().readByte();
				
				if(subCode == 0) {
					int skillId = packet.getInputStream().readInt();
					byte count = (byte) packet.getInputStream().readByte();
					ObjectList objects = new ObjectList();
					for(byte i = 0; i < count; ++i) {
						Item2 battleData = null;
						byte id = (byte) packet.getInputStream().readByte();
						battleData = new Item2(id);
						int value = packet.getInputStream().readInt();
						byte damage = (byte) packet.getInputStream().readByte();
						short length = (short) packet.getInputStream().readShort();
						battleData.skill = new Skill(value, damage, length);
						ObjectList subObjects = new ObjectList();
						// Each entry carries its own count of sub-entries, and that count is also
						// passed to the Skill constructor as its length.
						for(short j = 0; j < length; ++j) {
							String description = packet.getInputStream().readUTF();
							byte attribute = (byte) packet.getInputStream().readByte();
							short spriteId = (short) packet.getInputStream().readShort();
							short frameId = (short) packet.getInputStream().readShort();
							byte pandingX = (byte) packet.getInputStream().readByte();
							TooltipPanel subData = new TooltipPanel(description, attribute, spriteId, frameId, pandingX);
							subObjects.add(subData);
						}
						battleData.skill.entries = subObjects;
						objects.add(battleData);
					}
					ScreenManager.instance = new ScreenManager(objects, skillId);
					ScreenManager.instance.show(GameState.viewState);
				} else if(subCode == 2) {
					byte result = (byte) packet.getInputStream().readByte();
					// Depends on a prior sub-code 0 packet having created ScreenManager.instance.
					// Sub-code 1 and any others are ignored after the first byte.
					ScreenManager.instance.applyResult(result);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Action 0 builds an inventory list, 3 a skill list with remark, status and rank, and 1, 4
		 * and 5 a single detail view. Any other id returns after reading only the id byte.
		 */
		public final void handleActionResult(Packet packet) {
			try {
				byte actionId = (byte) packet.getInputStream().readByte();
				ObjectList objects = new ObjectList();
				switch (actionId) {
				  default:
					return;
				  case 0:
					short itemCount = (short) packet.getInputStream().readShort();
					for (int i = 0; i < itemCount; i++) {
					  Item2 item = (Item2) null;
					  // readEntry swallows its own read errors and may return null, yet the slot
					  // is written before the null check, so a failed entry throws here and the
					  // outer catch discards the rest of the list.
					  item = readEntry(packet);
					  item.slot = (byte) packet.getInputStream().readByte();
					  if (item != null) {
						objects.add(item);
					  }
					}
					InventoryScreen.instance = new InventoryScreen(actionId, objects);
					InventoryScreen.instance.show(GameState.viewState);
					InventoryScreen.instance.loading = false;
					break;
				  case 3:
					short skillCount = (short) packet.getInputStream().readShort();
					for (int i = 0; i < skillCount; i++) {
					  Item2 skill = (Item2) null;
					  // As with the inventory case, a null entry fails on the remark write before
					  // the null check, which then never sees null.
					  skill = readEntry(packet);
					  skill.remark = packet.getInputStream().readUTF();
					  skill.status = (byte) packet.getInputStream().readByte();
					  skill.rank = (byte) packet.getInputStream().readByte();
					  if (skill != null) {
						objects.add(skill);
					  }
					}
					InventoryScreen.instance = new InventoryScreen(actionId, objects);
					InventoryScreen.instance.show(GameState.viewState);
					InventoryScreen.instance.loading = false;
					break;
				  case 1:
				  case 4:
				  case 5:
					try {
					  short item_id = (short) packet.getInputStream().readShort();
					  Item2 theQ = (Item2) new Item2(item_id);
					  ((Item2) theQ).unit = new Unit();
					  ((Unit) ((Item2) theQ).unit).name = packet.getInputStream().readUTF();
					  ((Unit) ((Item2) theQ).unit).experience = packet.getInputStream().readInt();
					  ((Unit) ((Item2) theQ).unit).level = (short) packet.getInputStream().readShort();
					  short dh = (short) packet.getInputStream().readShort();
					  short dg = (short) packet.getInputStream().readShort();
					  // The count is read as a signed byte, so a value above 127 comes back
					  // negative and makes the array allocation throw.
					  int female = (byte) packet.getInputStream().readByte();
					  short[] fr = new short[female];
					  for (byte n=0;n<female;n++)
					    fr[n] =  (short) packet.getInputStream().readShort();
					  // Only indices 0, 1, 3 and 5 of the read array are used, so a count below 6
					  // throws and the outer catch drops the whole packet; any values past index 5
					  // are read only to keep the stream aligned.
					  short dd = (short) fr[1];
					  short D = (short) fr[3];
					  short B = (short) fr[5];
					  short strength = (short) fr[0];
					  if (((Item2) theQ).unit == null)
					((Item2) theQ).unit = new Unit();
					  ((Item2) theQ).unit.setHeadSprite(dh);
					  ((Item2) theQ).unit.setBodySprite(dg);
					  ((Item2) theQ).unit.weaponSprite = dd;
					  ((Item2) theQ).unit.armorSprite = D;
					  ((Unit) ((Item2) theQ).unit).accessorySprite = (short) B;
					  ((Item2) theQ).unit.extraSprite = (short) strength;
					  // Types 4 and 5 carry extra fields
					  if (((actionId == 4) || (actionId == 5))) theQ.status = (byte) packet.getInputStream().readByte();
					  if ((actionId == 5)) theQ.rank = (byte) packet.getInputStream().readByte();
					  ItemDetailDialog.instance = new ItemDetailDialog(actionId, (Item2) theQ);
					  ItemDetailDialog.instance.show(GameState.viewState);
					} catch (Exception e)
					{
					  e.printStackTrace();
					}
					break;
				}
			  } catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Reads id, owner name, experience, unit name, level and three sprite shorts, in that
		 * order. On a read failure it prints the trace and returns whatever was built so far, or
		 * null if the id itself failed.
		 */
		private static Item2 readEntry(Packet packet) {
			Item2 entry = null;
			try {
			  short id = (short) packet.getInputStream().readShort();
			  entry = new Item2(id);
			  entry.ownerName = packet.getInputStream().readUTF();
			  // Entries owned by the local player are flagged
			  if (entry.ownerName.compareTo(GameScreen2.player.name) == 0) entry.ownedByPlayer = true;
			  if (entry.unit == null) entry.unit = new Unit();
			  entry.unit.experience = packet.getInputStream().readInt();
			  entry.unit.name = packet.getInputStream().readUTF();
			  entry.unit.level = packet.getInputStream().readShort();
			  short strength = (short) packet.getInputStream().readShort();
			  short dexterity = (short) packet.getInputStream().readShort();
			  short intelligence = (short) packet.getInputStream().readShort();
			  if (entry.unit == null) entry.unit = new Unit();
			  ((Unit) entry.unit).headSprite = strength;
			  entry.unit.bodySprite = dexterity;
			  entry.unit.weaponSprite = intelligence;
			} catch (Exception e) {
			  e.printStackTrace();
			}
			return entry;
		}

		public static void handleStatusUpdate(Packet packet) {
			try {
			  byte type = (byte) packet.getInputStream().readByte();
			  short count;
			  switch (type) {
			  case 0:
				// A count of zero or below leaves the previous availableIds in place instead of
				// clearing it, unlike cases 1 and 2, which always replace their arrays.
				if ((count = packet.getInputStream().readShort()) > 0) {
				  Unit.availableIds = new short[count];
				  for (int i = 0; i < count; i++)
					Unit.availableIds[i] = (short) packet.getInputStream().readShort(); }
					break;
			  case 1:
				// A negative count here throws on allocation, and the remaining arrays of this
				// packet keep their old contents.
				Item.primaryIds = new short[count = packet.getInputStream().readShort()];
				for (int i = 0; i < count; i++)
				  Item.primaryIds[i] = (short) packet.getInputStream().readShort();
				Item.secondaryIds = new short[count = packet.getInputStream().readShort()];
				for (int i = 0; i < count; i++)
				  Item.secondaryIds[i] = (short) packet.getInputStream().readShort();
				break;
			  case 2:
				Unit.headIds = new short[count = packet.getInputStream().readShort()];
				for (int i = 0; i < count; i++)
				  Unit.headIds[i] = (short) packet.getInputStream().readShort();
				Unit.bodyIds = new short[count = packet.getInputStream().readShort()];
				for (int i = 0; i < count; i++)
				  Unit.bodyIds[i] = (short) packet.getInputStream().readShort();
				Unit.weaponIds = new short[count = packet.getInputStream().readShort()];
				for (int i = 0; i < count; i++)
				  Unit.weaponIds[i] = (short) packet.getInputStream().readShort();
				break;
			  case 3:
				// As in case 0, a non-positive count keeps the previous extraIds.
				if ((count = packet.getInputStream().readShort()) > 0) {
				  Unit.extraIds = new short[count];
				  for (int i = 0; i < count; i++)
					Unit.extraIds[i] = (short) packet.getInputStream().readShort(); }
					break;
			  }
			} catch (Exception e) {
			}
		  }

		  public static void handleAreaInfo(Packet packet) {
			try {
			  byte type = (byte) packet.getInputStream().readByte();
			  switch (type) {
			  case 0:
				GameState.viewState.areaEmpty = false;
				GameState.viewState.areaX = packet.getInputStream().readShort();
				GameState.viewState.areaY = packet.getInputStream().readShort();
				GameState.viewState.areaWidth = packet.getInputStream().readShort();
				GameState.viewState.areaHeight = packet.getInputStream().readShort();
				GameState.viewState.areaValue = packet.getInputStream().readInt();
				// A zero-sized area is marked as empty
				if (GameState.viewState.areaWidth == 0 && GameState.viewState.areaHeight == 0)
				  GameState.viewState.areaEmpty = true;
				break;
			  default:
				break;
			  }
			} catch (Exception e) {
			}
		  }

		  public static void handleDataUpdate2(Packet packet) {
			try {
			  byte actionId = (byte) packet.getInputStream().readByte();
			  byte[] data;
			  switch (actionId) {
			  default:
				break;
			  case 0:
				// Everything left in the stream after the action byte is taken as the effect data,
				// so nothing may be sent after it in this packet.
				data = new byte[packet.getInputStream().available()];
				packet.getInputStream().read(data);
				EffectPlayer.loadFromBytes(data);
				break;
			  case 2:
				short id_2 = (short) packet.getInputStream().readShort();
				short dI = (short) packet.getInputStream().readShort();
				Unit obj;
				if ((obj = GameScreen2.findUnit(id_2)) != null) obj.applyEffect(dI);
				break;
			  case 1:
				short id = (short) packet.getInputStream().readShort();
				short x = (short) packet.getInputStream().readShort();
				int totalHp = packet.getInputStream().readInt();
				byte hp = (byte) packet.getInputStream().readByte();
				byte mp = (byte) packet.getInputStream().readByte();
				// obj is declared under case 2 but assigned again here before use, so case 1 does
				// not depend on case 2 having run.
				if ((obj = GameScreen2.findUnit(id)) != null)
				  obj.applyStatus(x, totalHp, hp, mp);
				break;
			  }
			} catch (Exception e) {
			}
		  }

	/**
	 * Resets every static field of this handler to its default, so state from a previous session
	 * does not carry over.
	 */
	public static void clears () {
		mode = 0;
		awaitingReply = false;
		lastId = 0;
		lastSlot = 0;
		itemId = 0;
		flags = 0;
		buffer = null;
		lastTargetId = 0;
		boards = null;
		pageIndex = 0;
		pageCount = 0;
		flagA = 0;
		count = 0;
		direction = 0;
		message = null;
	}
}
