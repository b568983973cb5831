/*
 * Decodes server packets into client state. Each static handler reads fields from a PacketBuffer's
 * input stream in a fixed order and writes them into shared static holders such as Hero, Cursor,
 * Item3 and Flags, or opens panel singletons. Most handlers branch on a leading subtype byte, and
 * every field after it must be read in the sender's order because the stream is consumed
 * sequentially. Exceptions are caught inside each reading handler, so a short packet stops that
 * handler partway and leaves any fields already applied in place. The panel handlers for map data,
 * skills and tasks expect an opening subtype 0 that creates the instance before later subtypes
 * touch it.
 */
package game7;

import game7.com.silvershield.onepiece.GameMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;

public final class PacketHandler extends Draw {
	public PacketBuffer packet = null;
	private static short pendingId;
	/**
	 * Vertical shift for floating damage numbers, kept per instance across handleDamage calls and
	 * cycling through 0, 10 and 20.
	 */
	private int textOffset = 0;
	public static ImageLoader[] cachedMessages;
	/**
	 * Set to 30 whenever a config payload arrives; it is read outside this class.
	 */
	public static int countdown;
	/**
	 * actionCode and lastText hold the latest server message from handleMessage until other code
	 * reads them.
	 */
	public static byte actionCode;
	public static String lastText;

	/**
	 * Reads a type byte, then copies the rest of the stream into a private DataInputStream so each
	 * loader sees only its own payload. Types 4, 1, 98, 97 and 96 are handled, and any other type
	 * is dropped after the copy.
	 */
	public static void dispatchUpdate(final PacketBuffer buffer) {
		try {
			final byte updateType = buffer.getInput().readByte();
			final byte[] data = new byte[buffer.getInput().available()];
			buffer.getInput().read(data);
			final ByteArrayInputStream bais = new ByteArrayInputStream(data);
			final DataInputStream dis = new DataInputStream(bais);
			if (updateType == 4) {
				Item3.load(dis, (byte) 4);
				Item3.refresh();
				return;
			}
			if (updateType == 1) {
				ChatLog.load(dis);
				return;
			}
			if (updateType == 98) {
				Config.load(dis);
				countdown = 30;
				// Each config payload lowers Config.pendingCount by one and restarts the
				// countdown.
				--Config.pendingCount;
				return;
			}
			if (updateType == 97) {
				SpriteAnimator.loadSequences(dis);
				return;
			}
			if (updateType == 96) {
				final byte slotIdx = dis.readByte();
				final String name = dis.readUTF();
				// The key is the slot index written as a decimal string, so slot 3 is stored under
				// "3".
				Item.slotNames.put(new StringBuffer().append(slotIdx).toString(), name);
				PartySlot.refresh();
			}
		} catch (final Exception ex) {}
	}

	/**
	 * Stores the lobby name first, then asks Net to update so the update sees the new name.
	 */
	public static void readLobbyName(final PacketBuffer buffer) {
		try {
			GameState.lobbyName = buffer.getInput().readUTF();
			Net.getInstance().update();
		} catch (final Exception ex) {}
	}

	/**
	 * The mode byte and Hero.extraLevel are read on every call, before any branching. Mode 0
	 * replaces the whole attribute list, mode 1 updates one entry's count, and mode 2 opens the
	 * item list panel.
	 */
	public static void handleItemList(final PacketBuffer buffer) {
		try {
			final byte mode = buffer.getInput().readByte();
			Hero.extraLevel = buffer.getInput().readShort();
			if (mode == 0) {
				// The old list is cleared before the new one is assigned, so any other holder of
				// the old reference sees it empty.
				Hero.attributeList.clear();
				final ObjectList list = new ObjectList();
				// The count is a signed byte, so a negative count reads no entries and leaves an
				// empty list.
				for (byte count = buffer.getInput().readByte(), i = 0; i < count; ++i) {
					final ItemSlot slot = new ItemSlot(buffer.getInput().readShort(), buffer.getInput().readUTF(), buffer.getInput().readShort(), buffer.getInput().readShort());
					list.add(slot);
				}
				Hero.attributeList = list;
				return;
			}
			if (mode == 1) {
				final short slot2 = buffer.getInput().readShort();
				if (Hero.attributeList != null) {
					for (int j = 0; j < Hero.attributeList.size(); ++j) {
						final ItemSlot item = (ItemSlot) Hero.attributeList.get(j);
						if (item.itemId == slot2) {
							// The new count is read only when an entry matches, so with no match
							// the short stays unread in the stream.
							item.count = buffer.getInput().readShort();
						}
					}
				}
				return;
			}
			if (mode == 2) {
				ItemListPanel.getInstance().initScrollBar();
				ItemListPanel.getInstance().show(GameState.mode);
			}
		} catch (final Exception ex) {}
	}

	/**
	 * Mode 4 sets the session's points without touching Cache. Every other mode first creates
	 * Cache.instance if it is missing; mode 5 passes it an int and the rest go to Cache.handle.
	 */
	public static void handleCounter(final PacketBuffer buffer) {
		try {
			final byte mode = buffer.getInput().readByte();
			if (mode == 4) {
				final int val = buffer.getInput().readInt();
				GameScreen2.session.points = val;
				return;
			}
			if (Cache.instance == null) {
				Cache.instance = new Cache();
			}
			if (mode == 5) {
				final int retId = buffer.getInput().readInt();
				Cache.instance.setValue(retId);
				return;
			}
			Cache.instance.handle(mode);
		} catch (final Exception ex) {}
	}

	/**
	 * Action 0 stores a PartySlot at the index sent, and action 1 clears that index. An index
	 * outside Hero.partySlots throws, and the catch prints the trace.
	 */
	public static void handleSlotUpdate2(final PacketBuffer buffer) {
		try {
			final byte action = buffer.getInput().readByte();
			if (action == 0) {
				final byte index = buffer.getInput().readByte();
				final short partId = buffer.getInput().readShort();
				final short condition = buffer.getInput().readShort();
				final byte quality = buffer.getInput().readByte();
				final String owner = buffer.getInput().readUTF();
				final short partClass = buffer.getInput().readShort();
				final short partType = buffer.getInput().readShort();
				final short attrValue = buffer.getInput().readShort();
				// The constructor takes partType before partClass, the reverse of the order they
				// are read from the stream.
				final PartySlot slot = new PartySlot(quality, partId, condition, owner, partType, partClass, attrValue);
				Hero.partySlots[index] = slot;
			}
			if (action == 1) {
				final byte delIndex = buffer.getInput().readByte();
				Hero.partySlots[delIndex] = null;
			}
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Switches the chat box to tab 1 and shows it over the game screen.
	 */
	public static void resetPanel() {
		GameState.chatBox.setTab(1);
		GameState.chatBox.show(GameState.gameScreen);
	}

	/**
	 * Subtype 0 fills stat values, 1 sets status flags on type 1 actors, 2 logs a chat phrase, 3
	 * sets a region rectangle, and 4 sets the status mode.
	 */
	public static void handleStatus(final PacketBuffer buffer) {
		try {
			final byte subType = buffer.getInput().readByte();
			if (subType == 0) {
				for (int count = buffer.getInput().readByte(), i = 0; i < count; ++i) {
					// Indices past the end of the table skip the read as well, so their bytes stay
					// in the stream.
					if (i < Cursor.statValues.length) {
						final short val = (short) buffer.getInput().readByte();
						// Only column 1 of each stat row is written. Each value comes from a
						// signed byte, so it ranges from -128 to 127.
						Cursor.statValues[i][1] = val;
					}
				}
				return;
			}
			if (subType == 1) {
				for (int playerCount = buffer.getInput().readByte(), i = 0; i < playerCount; ++i) {
					final short playerId = buffer.getInput().readShort();
					final byte flagValue = buffer.getInput().readByte();
					final Actor player = Actor.find(playerId, (byte) 1);
					if (player != null) {
						player.statusFlag = flagValue;
					}
				}
				return;
			}
			if (subType == 2) {
				final byte phraseIndex = buffer.getInput().readByte();
				final byte msgType = buffer.getInput().readByte();
				final String sender = buffer.getInput().readUTF();
				// The text becomes "sender: phrase", with the phrase taken from a fixed table by
				// index. The new message goes in at position 0, so the log keeps the newest entry
				// first.
				final ChatMessage msg = new ChatMessage(new StringBuffer(String.valueOf(sender)).append(": ").append(Strings.chatPhrases[phraseIndex]).toString(), msgType);
				Cursor.messageLog.insertAt(msg, 0);
				return;
			}
			if (subType == 3) {
				Cursor.regionX = buffer.getInput().readShort();
				Cursor.regionY = buffer.getInput().readShort();
				Cursor.regionWidth = buffer.getInput().readShort();
				Cursor.regionHeight = buffer.getInput().readShort();
				return;
			}
			if (subType == 4) {
				Cursor.statusMode = buffer.getInput().readByte();
			}
		} catch (final Exception ex) {}
	}

	/**
	 * Queues the whole buffer for later processing, but only while PlayScreen.loading is true;
	 * otherwise the packet is dropped.
	 */
	public static void forwardToPanel(final PacketBuffer buffer) {
		try {
			if (!PlayScreen.loading) {
				return;
			}
			if (GameState.trimLog && GameScreen2.firingObjects.size() > 20) {
				// Index 0 is kept and index 1 is removed. With 21 queued entries, one is removed
				// and the new one is added, so the queue returns to 21.
				GameScreen2.firingObjects.remove(1);
			}
			GameScreen2.firingObjects.add(buffer);
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Sets Hero.phase to 6.
	 */
	public static void setState() {
		Hero.phase = 6;
	}

	/**
	 * Looks up the actor by id and type, then sets its speech to a formatted line from
	 * Strings.speechTexts. An unknown actor or an index outside the table ends the call with no
	 * change.
	 */
	public static void handleTextUpdate(final PacketBuffer buffer) {
		try {
			final short playerId = buffer.getInput().readShort();
			final byte type = buffer.getInput().readByte();
			final byte textIndex = buffer.getInput().readByte();
			final Actor actor = Actor.find(playerId, type);
			if (actor == null) {
				return;
			}
			if (textIndex < 0 || textIndex >= Strings.speechTexts.length) {
				return;
			}
			final String raw = Strings.speechTexts[textIndex];
			final String result = GameMidlet.formatText(raw);
			actor.speech = result;
			// Only actors of actorType 0 also have their line echoed to the chat box, as "name:
			// text".
			if (actor.actorType != 0) {
				return;
			}
			final String displayText = new StringBuffer(String.valueOf(actor.name)).append(": ").append(result).toString();
			GameState.chatBox.addMessage(Strings.chatTitle, "", displayText, (byte) 1, false);
		} catch (final Exception ex) {}
	}

	/**
	 * Stores the name under its id as a decimal string and also passes it to Item3.setName.
	 */
	public static void handleNameUpdate(final PacketBuffer buffer) {
		try {
			final short nameId = buffer.getInput().readShort();
			final String name = buffer.getInput().readUTF();
			Item3.names.put(new StringBuffer().append(nameId).toString(), name);
			Item3.setName(nameId, name);
		} catch (final Exception ex) {}
	}

	/**
	 * Only actors of type 0 are looked up. If none is found, the three info fields are left
	 * unread.
	 */
	public static void handleStatsUpdate(final PacketBuffer buffer) {
		try {
			final short id = buffer.getInput().readShort();
			final Actor actor = Actor.find(id, (byte) 0);
			if (actor == null) {
				return;
			}
			actor.infoType = buffer.getInput().readByte();
			actor.infoValue = buffer.getInput().readShort();
			actor.infoMax = buffer.getInput().readShort();
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Wire order is target id and type, an effect byte, then hpMax, the new hp and the hp delta.
	 * MP follows the same pattern unless the effect byte is 1. If the target is missing or
	 * removed, the call returns after reading only the id and type.
	 */
	public final void handleDamage(final PacketBuffer buffer) {
		try {
			final short targetId = buffer.getInput().readShort();
			final byte targetType = buffer.getInput().readByte();
			final Actor target = Actor.find(targetId, targetType);
			if (target == null || target.isRemoved()) {
				return;
			}
			final byte effectType = buffer.getInput().readByte();
			target.hpMax = buffer.getInput().readInt();
			final int damageAmt1 = buffer.getInput().readInt();
			final int damageVal1 = buffer.getInput().readInt();
			// A zero delta neither changes hp nor shows a number.
			if (damageVal1 != 0) {
				String valStr = new StringBuffer().append(damageVal1).toString();
				if (damageVal1 > 0) {
					// Positive deltas get a leading "+" and negative ones already carry "-", so 15
					// shows as "+15" and -15 as "-15".
					valStr = new StringBuffer("+").append(damageVal1).toString();
				}
				target.hp = damageAmt1;
				if (effectType == 1) {
					GameScreen2.addIconEffect(damageVal1, 0, target.x, target.y - target.height, (byte) 20);
				} else {
					// The HP text sits 12 pixels left of centre and three quarters of the height
					// up. Integer division applies, so a height of 40 gives 40/4*3 = 30.
					GameScreen2.addTextEffect(valStr, target.x - 12, target.y - target.height / 4 * 3 - textOffset, (byte) 3);
				}
			}
			if (target.state == 4 && target.hp > 0) {
				// An actor in state 4 is revived once a packet reports hp above zero.
				target.revive();
			}
			for (int k = 0; k < Hero.partyList.size(); ++k) {
				final Friend friend = (Friend) Hero.partyList.get(k);
				// Only type 0 targets match a party entry. It is updated with the reported hp even
				// when the delta was zero.
				if (friend.actorId == targetId && targetType == 0) {
					friend.update(damageAmt1, target.hpMax, target.level);
					break;
				}
			}
			if (effectType != 1) {
				target.mpMax = buffer.getInput().readInt();
				final int damageAmt2 = buffer.getInput().readInt();
				final int damageVal2 = buffer.getInput().readInt();
				if (damageVal2 != 0) {
					String valStr2 = new StringBuffer().append(damageVal2).toString();
					if (damageVal2 > 0) {
						valStr2 = new StringBuffer("+").append(damageVal2).toString();
					}
					target.mp = damageAmt2;
					// MP text sits 12 pixels right of centre, across from the HP text.
					GameScreen2.addTextEffect(valStr2, target.x + 12, target.y - target.height / 4 * 3 - textOffset, (byte) 4);
				}
			}
			// staggers successive floating numbers so they do not overlap
			if ((textOffset = textOffset + 10) > 20) {
				// The offset goes 0, 10, 20, and then 30, which resets it to 0.
				textOffset = 0;
			}
		} catch (final Exception ex) {}
	}

	/**
	 * Reads a fixed header of action type, casterId, source id and type, one skipped byte and an
	 * int value. The target block is read next whether or not the source actor was found, and the
	 * switch then picks the visual effect for the action type.
	 */
	public static void handleAction(final PacketBuffer buffer) {
		try {
			final byte actionType = buffer.getInput().readByte();
			final short casterId = buffer.getInput().readShort();
			final short srcId = buffer.getInput().readShort();
			final byte srcType = buffer.getInput().readByte();
			buffer.getInput().readByte();
			final int val1 = buffer.getInput().readInt();
			Actor actor = Actor.find(srcId, srcType);
			if (actor != null && actionType != 11) {
				// Any found source actor gets projectile 143 drawn 50 pixels above it, except for
				// action type 11.
				GameScreen2.spawnBullet((short) 143, actionType, actor.x, actor.y - 50, (byte) 0, actor);
				if (actor == GameScreen2.session) {
					final Item item = new DropEffect((short) (actionType + 400), actionType, 1500);
					Cursor.addEffect(item);
					// For the player's own actor, a buff icon with id actionType + 400 is added,
					// and casterId times 1000 is passed as its timer, so 5 becomes 5000.
					Hero.setBuffTimer(item.effectId, casterId * 1000, true, (byte) 0);
				}
			}
			final short targetId = buffer.getInput().readShort();
			final byte targetType = buffer.getInput().readByte();
			final byte effectKind = buffer.getInput().readByte();
			final int damage = buffer.getInput().readInt();
			final Actor target = Actor.find(targetId, targetType);
			switch (actionType) {
				case 0: {
					if (actor != null) {
						// Types 0 and 5 queue delayed actions with codes 11 and 12. The int value
						// is cast to short, so values outside the short range wrap.
						final DelayedAction act1 = new DelayedAction(actor, (short) 11, (short) val1);
						actor.actions.add(act1);
						break;
					}
					break;
				}
				case 5: {
					if (actor != null) {
						final DelayedAction act2 = new DelayedAction(actor, (short) 12, (short) val1);
						actor.actions.add(act2);
						break;
					}
					break;
				}
				case 6: {
					if (actor != null) {
						GameScreen2.addIconEffect(val1, 0, actor.x, actor.y - actor.height, (byte) 21);
						break;
					}
					break;
				}
				case 11: {
					if (actor != null) {
						GameScreen2.addIconEffect(val1, 0, actor.x, actor.y - actor.height, (byte) 21);
						break;
					}
					break;
				}
				case 1: {
					if (actor != null) {
						GameScreen2.addIconEffect(val1, 0, actor.x, actor.y - actor.height, (byte) 21);
						break;
					}
					break;
				}
				case 3: {
					if (target != null) {
						// Types 3 and 4 show the negated damage over the target, with styles 22
						// and 21.
						GameScreen2.addIconEffect(-damage, 0, target.x, target.y - target.height, (byte) 22);
						break;
					}
					break;
				}
				case 4: {
					if (target != null) {
						GameScreen2.addIconEffect(-damage, 0, target.x, target.y - target.height, (byte) 21);
						break;
					}
					break;
				}
				case 2:
				case 10: {
					if (target != null) {
						target.applyEffect(effectKind, (short) damage);
						break;
					}
					break;
				}
				case 8:
				case 9: {
					// Types 8 and 9 act only on the player's own actor, setting remaining to 0 on
					// every status entry of type 1.
					if (actor != null && actor == GameScreen2.session) {
						final Enumeration e = Hero.statusTable.keys();
						while (e.hasMoreElements()) {
							final String key = (String) e.nextElement();
							final CounterEntry entry = (CounterEntry) Hero.statusTable.get(key);
							if (entry.type == 1) {
								entry.remaining = 0;
							}
						}
						break;
					}
					break;
				}
			}
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Creates a 20-slot drop array on first use. Slots are scanned from the front, and the first
	 * empty slot or the first entry with the same typeId ends the scan. If all slots are full and
	 * none match, nothing changes.
	 */
	public static void spawnObject(final PacketBuffer buffer) {
		try {
			if (Cursor.drops == null) {
				Cursor.drops = new DropEffect[20];
			}
			final byte objectType = buffer.getInput().readByte();
			final byte quantity = buffer.getInput().readByte();
			for (int i = 0; i < Cursor.drops.length; ++i) {
				if (Cursor.drops[i] == null) {
					// The new effect's id is objectType + 400, so type 3 becomes 403.
					Cursor.drops[i] = new DropEffect((short) (objectType + 400), objectType, 1500);
					Cursor.drops[i].stack = quantity;
					final Item drop = Cursor.drops[i];
					// Types 9 and 10 use slot 1, and every other type uses slot 6.
					if (drop.typeId != 9 && drop.typeId != 10) {
						drop.slot = 6;
					} else {
						drop.slot = 1;
					}
					break;
				}
				if (Cursor.drops[i].typeId == objectType) {
					// An existing entry has its stack replaced with the sent quantity, not added
					// to.
					Cursor.drops[i].stack = quantity;
					break;
				}
			}
		} catch (final Exception ex) {}
	}

	public static void handleMessage(final PacketBuffer buffer) {
		try {
			PacketHandler.actionCode = buffer.getInput().readByte();
			PacketHandler.lastText = buffer.getInput().readUTF();
		} catch (final Exception ex) {}
	}

	/**
	 * Subtype 0 builds a fresh ItemActionPanel from a list of entries, 1 replaces its menu, 2
	 * removes one entry, 3 appends one, and 4 opens a new MinimapData panel. Subtypes 1 to 3 use
	 * the panel created by subtype 0.
	 */
	public static void handleMapData(final PacketBuffer buffer) {
		try {
			final byte subType = buffer.getInput().readByte();
			new StringBuffer("Hanh_Trinh>>>>>>>>>>> action=").append(subType).toString();
			if (subType == 0) {
				final short mapId = buffer.getInput().readShort();
				final String mapName = buffer.getInput().readUTF();
				final byte size = buffer.getInput().readByte();
				new StringBuffer("minimap=").append(mapId).append(" size=").append(size).append(" ten map=").append(mapName).toString();
				final ObjectList itemList = new ObjectList();
				for (byte i = 0; i < size; ++i) {
					final String itemName = buffer.getInput().readUTF();
					final byte itemType = buffer.getInput().readByte();
					final short itemId = buffer.getInput().readShort();
					// Subtypes 0 and 3 have one extra byte between the id and the icon, which is
					// skipped; subtype 1 does not.
					buffer.getInput().readByte();
					final short iconId = buffer.getInput().readShort();
					final Item newItem = new Item3(itemType, itemId, iconId, "", (byte) 0);
					newItem.displayName = itemName;
					newItem.description = buffer.getInput().readUTF();
					newItem.addDescription(newItem.description);
					itemList.add(newItem);
					new StringBuffer("item ").append(itemId).append(" icon ").append(iconId).append(" info ").append(newItem.description).toString();
				}
				ItemActionPanel.instance = new ItemActionPanel((byte) 21, -1);
				ItemActionPanel.instance.entries = itemList;
				ItemActionPanel.instance.initEntries();
				ItemActionPanel.instance.lastItemId = mapId;
				ItemActionPanel.instance.label = mapName;
				ItemActionPanel.instance.show(GameState.mode);
				return;
			}
			if (subType == 1) {
				final byte size = buffer.getInput().readByte();
				new StringBuffer("size=").append(size).toString();
				final ObjectList itemList2 = new ObjectList();
				for (byte j = 0; j < size; ++j) {
					final String name2 = buffer.getInput().readUTF();
					final byte type2 = buffer.getInput().readByte();
					final short id2 = buffer.getInput().readShort();
					final short icon2 = buffer.getInput().readShort();
					final Item item2 = new Item3(type2, id2, icon2, "", (byte) 0);
					item2.displayName = name2;
					item2.description = buffer.getInput().readUTF();
					item2.addDescription(item2.description);
					itemList2.add(item2);
				}
				ItemActionPanel.instance.menu = itemList2;
				// An empty menu clears the selection; otherwise its first item is selected.
				if (size == 0) {
					Session.selected[0] = null;
				} else {
					Session.selected[0] = (Item) itemList2.get(0);
				}
				ItemActionPanel.instance.updateTitle();
				return;
			}
			if (subType == 2) {
				final short removeId = buffer.getInput().readShort();
				new StringBuffer("xoa da id = ").append(removeId).toString();
				ItemActionPanel.instance.removeItem(removeId);
				return;
			}
			if (subType == 3) {
				final String name3 = buffer.getInput().readUTF();
				final byte type3 = buffer.getInput().readByte();
				final short id3 = buffer.getInput().readShort();
				buffer.getInput().readByte();
				final short icon3 = buffer.getInput().readShort();
				final Item newItem2 = new Item3(type3, id3, icon3, "", (byte) 0);
				newItem2.displayName = name3;
				newItem2.description = buffer.getInput().readUTF();
				newItem2.addDescription(newItem2.description);
				ItemActionPanel.instance.entries.add(newItem2);
				new StringBuffer("item ").append(id3).append(" icon ").append(icon3).append(" info ").append(newItem2.description).toString();
				// Appending an entry clears the current selection before the title is refreshed.
				Session.selected[0] = null;
				ItemActionPanel.instance.updateTitle();
				return;
			}
			if (subType == 4) {
				MinimapData.instance = new MinimapData();
				MinimapData.instance.title = buffer.getInput().readUTF();
				final byte size = buffer.getInput().readByte();
				new StringBuffer("size=").append(size).toString();
				// Names and ids are parallel arrays of the sent size. A negative size throws, and
				// the catch prints the trace.
				MinimapData.instance.names = new String[size];
				MinimapData.instance.ids = new short[size];
				for (byte k = 0; k < size; ++k) {
					MinimapData.instance.names[k] = buffer.getInput().readUTF();
					MinimapData.instance.ids[k] = buffer.getInput().readShort();
				}
				MinimapData.instance.show(GameState.mode);
			}
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Subtype 0 creates and shows a new Flags panel, opens tab 3 and resets Flags.items. Subtypes
	 * 1 and 2 load skill entries into it, and subtype 3 rebuilds its item slots.
	 */
	public static void handleSkillList(final PacketBuffer buffer) {
		try {
			final byte subType = buffer.getInput().readByte();
			if (subType == 0) {
				Flags.instance = new Flags();
				Flags.instance.show(GameState.mode);
				Flags.instance.selection = null;
				Net.getInstance().openTab((byte) 3);
				Flags.items = new ObjectList();
			} else if (subType == 1 || subType == 2) {
				final byte skillCount = buffer.getInput().readByte();
				Flags.instance.pageMode = 0;
				// The panel uses page mode 1 only when exactly 9 skills arrive; any other count
				// uses mode 0.
				if (skillCount == 9) {
					Flags.instance.pageMode = 1;
				}
				((Flags) Flags.instance).step = 1;
				Flags.instance.scrollY = 0;
				final DamageText[] skills = new DamageText[skillCount];
				// entries arrive in reverse order
				for (int i = skillCount - 1; i >= 0; --i) {
					final byte k = buffer.getInput().readByte();
					final String name = buffer.getInput().readUTF();
					final short icon = buffer.getInput().readShort();
					final int param = buffer.getInput().readInt();
					final byte cost = buffer.getInput().readByte();
					// With 3 skills, the first one received lands at index 2 and the last at index
					// 0. Each entry's own index is passed as its first argument.
					skills[i] = new DamageText((short) i, k, name, 0, 0, icon, cost);
					skills[i].value = param;
				}
				Flags.instance.setEntries(skills);
			} else if (subType == 3) {
				Flags.items.clear();
				for (short skillCount = buffer.getInput().readByte(), j = 0; j < skillCount; ++j) {
					final byte type = buffer.getInput().readByte();
					final short id = buffer.getInput().readShort();
					// Each item's position in the list is passed in as its third argument.
					final Item item = new Item(type, id, j);
					Flags.items.add(item);
				}
				Flags.instance.layoutSlots();
			}
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Subtype 0 creates a LuckyWheel with a caption and also resets the shared Flags.items list.
	 * Subtype 1 fills that list and a flag per entry, and subtype 2 selects an index.
	 */
	public static void handleTaskList(final PacketBuffer buffer) {
		try {
			final byte subType = buffer.getInput().readByte();
			if (subType == 0) {
				LuckyWheel.instance = new LuckyWheel();
				LuckyWheel.instance.caption = buffer.getInput().readUTF();
				LuckyWheel.instance.show(GameState.mode);
				LuckyWheel.instance.selection = null;
				Net.getInstance().openPage((byte) 1);
				Flags.items = new ObjectList();
			} else if (subType == 1) {
				Flags.items.clear();
				final byte count = buffer.getInput().readByte();
				final byte[] flags = new byte[count];
				for (short i = 0; i < count; ++i) {
					final byte k = buffer.getInput().readByte();
					final byte type = buffer.getInput().readByte();
					final short id = buffer.getInput().readShort();
					final int val = buffer.getInput().readInt();
					final Item item = new Item(type, id, k, val);
					Flags.items.add(item);
					// One flag byte follows each entry, so flags[i] lines up with the i-th item
					// added to Flags.items.
					flags[i] = buffer.getInput().readByte();
				}
				LuckyWheel.instance.setFlags(flags);
				LuckyWheel.instance.layoutSlots();
				return;
			}
			if (subType == 2) {
				final byte idx = buffer.getInput().readByte();
				LuckyWheel.instance.select(idx);
			}
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

}
