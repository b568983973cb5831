/*
 * Decodes server packets from a PacketBuffer's input stream and applies them to shared static game
 * state: item names, chat log, player stats, cursor data, actor hit points and effects, item
 * panels and menu screens. Most handlers read a leading action or type byte, branch on it, then
 * read the remaining fields in a fixed order, so each read sequence must match the packet layout
 * exactly. Nearly every handler catches all exceptions, so a short or malformed packet stops
 * processing partway and keeps whatever fields were already assigned. handleCollectEffect is the
 * only instance method, because it rotates the per-instance bubbleOffset between calls to stagger
 * floating labels.
 */
package unnamed;

import com.silvershield.onepiece.GameMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;

public final class PacketHandler extends BaseHandler {
	public PacketBuffer connection = null;
	private static short targetId = 0;

	/**
	 * Extra upward shift in pixels for bubbles from handleCollectEffect; it moves 0 → 10 → 20 → 0
	 * across successive calls.
	 */
	private int bubbleOffset = 0;
	public static GameImage[] images = null;
	/**
	 * Set to 30 each time handleMessage receives a type 98 packet.
	 */
	public static int groupCount = 0;
	/**
	 * Together with serverTitle, overwritten by every handleShortEvent packet.
	 */
	public static byte serverFlags = 0;
	public static String serverTitle = null;

	/**
	 * After the type byte, the rest of the buffer is copied into its own array, so the loaders
	 * below read from a separate stream and leave the buffer drained. Types other than 4, 1, 98,
	 * 97 and 96 are consumed and ignored.
	 */
	public static void handleMessage(final PacketBuffer buffer)
	{
		try {
			final byte type = buffer.input().readByte();
			// The array is sized from available(), so only the bytes already buffered at this
			// point are handed to the loaders.
			byte[] data = new byte[buffer.input().available()];
			buffer.input().read(data);
			final ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
			final DataInputStream stream = new DataInputStream(byteStream);
			if (type == 4) {
				ItemRegistry.load(stream, (byte) 4);
				// Runs after load so the registry picks up the data just read.
				ItemRegistry.reload();
				return;
			}
			if (type == 1) {
				ChatLog.load(stream);
				return;
			}
			if (type == 98) {
				Config.load(stream);
				PacketHandler.groupCount = 30;
				// Decremented on every type 98 packet, with no lower bound checked here.
				Config.retries--;
				return;
			}
			if (type == 97) {
				CommandCursor.readSequence(stream);
				return;
			}
			if (type == 96) {
				final byte key = stream.readByte();
				final String text = stream.readUTF();
				// The byte key is stored as its decimal string, e.g. key -3 becomes "-3", and the
				// slots are refreshed so they show the new text.
				Item.textCache.put(new StringBuffer().append(key).toString(), text);
				ItemSlot.refreshSlots();
				return;
			}
		} catch (final Exception exception) {
		}
	}

	public static void handleSystemMessage(final PacketBuffer buffer)
	{
		try {
			// Stores the server name, then flushes the messenger.
			Game.serverName = buffer.input().readUTF();
			Messenger.getInstance().flush();
		} catch (final Exception exception) {
		}
	}

	public static void handleNickname(final PacketBuffer buffer)
	{
		try {
			final byte action = buffer.input().readByte();
			// The level counter is read for every action, before branching, so all variants start
			// with the same two fields.
			LocalPlayer.levelCounter = buffer.input().readShort();
			// Action 0 replaces the whole attribute list, action 1 updates one entry's width, and
			// action 2 opens the item list window without reading anything more.
			if (action == 0) {
				LocalPlayer.maxLevelAttributes.clear();
				final ObjectList list;
				list = new ObjectList();
				// A signed byte, so a count above 127 wraps negative and the loop adds nothing.
				byte count = buffer.input().readByte();
				for (int i = 0; i < count; i++) {
					list.add(new FrameSize(buffer.input().readShort(), buffer.input().readUTF(),
							buffer.input().readShort(), buffer.input().readShort()));
				}
				LocalPlayer.maxLevelAttributes = list;

			} else if (action == 1) {
				short index = buffer.input().readShort();
				if (LocalPlayer.maxLevelAttributes != null) {
					for (int j = 0; j < LocalPlayer.maxLevelAttributes.size(); j++) {
						FrameSize skillFormula;
						// A short is read once for every entry whose index matches, so the packet
						// must carry one value per match; if the list is null, nothing more is
						// read.
						if ((skillFormula = (FrameSize) LocalPlayer.maxLevelAttributes.get(j)).index == index)
							skillFormula.width = buffer.input().readShort();
					}
				}
			} else if (action == 2) {
				ItemListWindow.getInstance().reset();
				ItemListWindow.getInstance().enterFrom(Game.screen);
			}
		} catch (final Exception exception) {
		}
	}

	public static void handleItemRegistry(final PacketBuffer buffer)
	{
		try {
			byte action;
			// Action 4 only sets the experience total and returns before the cache is created.
			if ((action = buffer.input().readByte()) == 4) {
				GameWorldScreen.playerData.expTotal = buffer.input().readInt();
				return;
			}
			// The cache is created on first use; action 5 sets its capacity and any other action
			// is passed to apply.
			if (Cache.instance == null)
				Cache.instance = new Cache();
			if (action == 5) {
				int capacity = buffer.input().readInt();
				Cache.instance.setCapacity(capacity);
			} else
				Cache.instance.apply(action);
		} catch (Exception exception) {
		}
	}

	public static void handleItemDrop(final PacketBuffer buffer)
	{
		try {
			byte action = buffer.input().readByte();
			if (action == 0) {
				byte slot = buffer.input().readByte();
				short first = buffer.input().readShort();
				short second = buffer.input().readShort();
				byte kind = buffer.input().readByte();
				String name = buffer.input().readUTF();
				short third = buffer.input().readShort();
				short fourth = buffer.input().readShort();
				short fifth = buffer.input().readShort();
				// Fields are read in the order third, fourth, fifth, but the constructor receives
				// fourth before third.
				ItemSlot item = new ItemSlot(kind, first, second, name, fourth, third, fifth);
				// A slot outside shopItems throws; the exception is printed and nothing is stored.
				LocalPlayer.shopItems[slot] = item;
			}
			if (action == 1) {
				byte slot = buffer.input().readByte();
				LocalPlayer.shopItems[slot] = null;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Switches the chat log to tab 1 and shows it from the main screen.
	 */
	public static void refreshPanel() {
		Game.chatLog.setTab(1);
		Game.chatLog.enterFrom(Game.mainScreen);
	}

	public static void handleMoveStatus(final PacketBuffer buffer)
	{
		try {
			byte action;
			if ((action = buffer.input().readByte()) == 0) {
				byte count = buffer.input().readByte();

				for (int i = 0; i < count; i++) {
					// The byte is read only for indexes inside slotLevels, so extra entries stay
					// unread; nothing after the loop reads from the packet.
					if (i < Cursor.slotLevels.length)
						Cursor.slotLevels[i][1] = (short) buffer.input().readByte();
				}
			} else if (action == 1) {
				byte count = buffer.input().readByte();

				for (int i = 0; i < count; i++) {
					short actorId = buffer.input().readShort();
					byte direction = buffer.input().readByte();
					Actor actor;
					// Both fields are read before the lookup, so an unknown actor is skipped
					// without breaking the alignment of later pairs.
					if ((actor = Actor.findActor((int) actorId, (byte) 1)) != null) {
						actor.direction = direction;
					}
				}
			} else if (action == 2) {
				byte rank = buffer.input().readByte();
				byte color = buffer.input().readByte();
				String sender = buffer.input().readUTF();
				// Builds "sender: rank" using the rank name table; a rank outside the table throws
				// and is swallowed, so no message is added.
				ChatMessage message = new ChatMessage(new StringBuffer(String.valueOf(sender)).append(": ")
						.append(Strings.ranks[rank]).toString(), color);
				Cursor.messageLog.addMessage(message, 0);
			} else if (action == 3) {
				Cursor.cursorX = buffer.input().readShort();
				Cursor.cursorY = buffer.input().readShort();
				Cursor.cursorWidth = buffer.input().readShort();
				Cursor.cursorHeight = buffer.input().readShort();
			} else if (action == 4)
				Cursor.cursorMode = buffer.input().readByte();
		} catch (Exception exception) {
		}
	}

	public static void handleDamageEffect(final PacketBuffer buffer)
	{
		try {
			if (!Flags.ready) {
				return;
			}
			// While spectating, once the list holds more than 20 entries, index 1 is removed
			// before adding, so it stays at 21 through this path and index 0 is kept.
			if (Game.spectating && GameWorldScreen.fireObjects.size() > 20) {
				GameWorldScreen.fireObjects.remove(1);
			}
			GameWorldScreen.fireObjects.addFromPacket(buffer);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public static void handlePlayerStatus()
	{
		// Sets the player's game state to 6 without reading the buffer.
		LocalPlayer.gameState = 6;
	}

	public static void handleChatMessage(final PacketBuffer buffer)
	{
		try {
			final short playerId = buffer.input().readShort();
			final byte playerType = buffer.input().readByte();
			final byte phraseIndex = buffer.input().readByte();
			Actor playerObj;
			// Messages from actors that cannot be found are dropped.
			if ((playerObj = Actor.findActor((int) playerId, playerType)) == null)
				return;

			// A byte above 127 reads as negative and fails this bounds check, as does any index
			// past the phrase table.
			if (phraseIndex >= 0 && phraseIndex < Strings.phrases.length) {
				final String phrase = Strings.phrases[phraseIndex];
				final String text = GameMidlet.decode(phrase);
				playerObj.text = text;

				// The decoded phrase is always set on the actor, but it reaches the chat log only
				// when the actor's state is 0.
				if (playerObj.state != 0) {
					return;
				}
				Game.chatLog.addChat(Strings.chatTag, "",
						new StringBuffer(String.valueOf(playerObj.name)).append(": ").append(text)
								.toString(),
						(byte) 1, false);
			}
		} catch (Exception exception) {
		}
	}

	public static void handleBenchAction(final PacketBuffer buffer)
	{
		try {
			final short item = buffer.input().readShort();
			final String name = buffer.input().readUTF();
			// The item id is keyed by its decimal string, e.g. 250 becomes "250", and the name is
			// also passed to setName.
			ItemRegistry.nameMap.put(new StringBuffer().append(item).toString(), name);
			ItemRegistry.setName(item, name);
		} catch (Exception exception) {
		}
	}

	public static void handleStatusUpdate(final PacketBuffer buffer)
	{
		try {
			Actor actor;
			// Only actors of type 0 are looked up; if none matches, the three hit fields are left
			// unread.
			if ((actor = Actor.findActor((int) buffer.input().readShort(), (byte) 0)) == null)
				return;
			actor.hitFlag = buffer.input().readByte();
			actor.hitValue = buffer.input().readShort();
			actor.hitTimer = buffer.input().readShort();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public final void handleCollectEffect(final PacketBuffer buffer)
	{
		try {
			int change = 0;
			final short actorId = buffer.input().readShort();
			final byte targetType = buffer.input().readByte();
			// The remaining fields are read only when the actor exists and is alive; otherwise the
			// rest of the packet is left unread.
			final Actor actor = Actor.findActor((int) actorId, targetType);

			if (actor != null && !actor.isDead()) {
				final byte source = buffer.input().readByte();
				actor.hp = buffer.input().readInt();
				final int currentCounter = buffer.input().readInt();
				// A zero change shows no label and leaves damageCounter at its old value.
				if ((change = buffer.input().readInt()) != 0) {
					String label = new StringBuffer().append(change).toString();
					if (change > 0) {
						// Positive changes get an explicit sign: 15 becomes "+15", while -7 stays
						// "-7".
						label = new StringBuffer("+").append(change).toString();
					}
					actor.damageCounter = currentCounter;
					if (source == 1) {
						GameWorldScreen.addNotice(change, 0, actor.posX, actor.posY - actor.spriteHeight, (byte) 20);
					} else {
						// Placed 12 px left of the actor and three quarters of its height up. For
						// spriteHeight 42: 42 / 4 = 10, times 3 is 30, so y is posY - 30 -
						// bubbleOffset.
						GameWorldScreen.addBubble(label, actor.posX - 12,
								actor.posY - (actor.spriteHeight / 4) * 3 - bubbleOffset, (byte) 3);
					}
				}
				// Checked whether or not this packet changed the counter.
				if (actor.effectType == 4 && actor.damageCounter > 0) {
					actor.clearDamage();
				}
				for (int i = 0; i < LocalPlayer.party.size(); i++) {
					final ActorTemplate member;
					// Only type 0 targets update the party entry; the loop stops at the first
					// matching id.
					if ((member = (ActorTemplate) LocalPlayer.party.get(i)).id == actorId && targetType == 0) {
						member.updateValues(currentCounter, actor.hp, actor.maxHp);
						break;
					}

				}
				// Targets of type 1 carry no mana fields, so these three reads happen only for
				// other types.
				if (targetType != 1) {
					actor.mpValue = buffer.input().readInt();
					final int mpCounter = buffer.input().readInt();

					if ((change = buffer.input().readInt()) != 0) {
						String mpLabel = new StringBuffer().append(change).toString();

						if (change > 0) {
							mpLabel = new StringBuffer("+").append(change).toString();
						}
						actor.mpCounter = mpCounter;
						// The mana bubble mirrors the hit point bubble, 12 px to the right and
						// with style 4.
						GameWorldScreen.addBubble(mpLabel, actor.posX + 12,
								actor.posY - (actor.spriteHeight / 4) * 3 - bubbleOffset, (byte) 4);
					}
				}
				// Runs once per handled living actor: 20 + 10 = 30 is over 20, so the offset goes
				// back to 0.
				bubbleOffset += 10;
				if (bubbleOffset > 20) {
					bubbleOffset = 0;
				}
			}
		} catch (Exception exception) {
		}
	}

	public static void handleAttackEffect(final PacketBuffer buffer)
	{
		try {
			final byte effect = buffer.input().readByte();
			final short duration = buffer.input().readShort();
			final short sourceId = buffer.input().readShort();
			final byte sourceType = buffer.input().readByte();
			// A byte that is read and discarded to keep the stream aligned.
			buffer.input().readByte();
			final int sourceValue = buffer.input().readInt();
			Actor source = Actor.findActor((int) sourceId, sourceType);
			// Effect 11 skips the spawned effect, but the switch below still handles it.
			if (source != null && effect != 11) {
				GameWorldScreen.addShortEffect((short) 143, effect, source.posX, source.posY - 50, (byte) 0,
						source);
				if (source == GameWorldScreen.playerData) {
					Item icon;
					Cursor.addEffect(icon = new DropEffect((short) (effect + 400), effect, 1500));

					// The duration is multiplied by 1000, e.g. 5 becomes 5000, before being passed
					// on.
					LocalPlayer.setMonsterHealth(icon.attackA, duration * 1000, true, (byte) 0);
				}
			}
			// The second actor block is always read, even when the source is missing, so every
			// packet of this kind carries it.
			final short otherId = buffer.input().readShort();
			final byte otherType = buffer.input().readByte();
			final byte otherEffect = buffer.input().readByte();
			final int otherValue = buffer.input().readInt();
			final Actor other = Actor.findActor((int) otherId, otherType);
			// 0 and 5 queue delayed actions 11 and 12; 1, 6 and 11 show sourceValue as a style 21
			// notice; 2 and 10 apply otherEffect; 3 and 4 show the negated otherValue with styles
			// 22 and 21; 8 and 9 clear type 1 status values; 7 and anything above 11 fall to the
			// default.
			switch (effect) {
			case 0:
				if (source != null) {
					// sourceValue is cast to short, so values outside its range wrap.
					DelayedAction action = new DelayedAction(source, (short) 11, (short) sourceValue);
					source.delayQueue.add(action);
				}
				break;
			case 1:
				if (source != null) {
					GameWorldScreen.addNotice(sourceValue, 0, source.posX,
							source.posY - source.spriteHeight, (byte) 21);
				}
				break;
			case 2:
			case 10:
				if (other != null) {
					// The cast wraps large values, e.g. 70000 becomes 4464.
					other.applyEffect(otherEffect, (short) otherValue);
				}
				break;
			case 3:
				if (other != null) {
					GameWorldScreen.addNotice(-otherValue, 0, other.posX,
							other.posY - other.spriteHeight, (byte) 22);
				}
				break;
			case 4:
				if (other != null) {
					GameWorldScreen.addNotice(-otherValue, 0, other.posX,
							other.posY - other.spriteHeight, (byte) 21);
				}
				break;
			case 5:
				if (source != null) {
					DelayedAction action = new DelayedAction(source, (short) 12, (short) sourceValue);
					source.delayQueue.add(action);
				}
				break;
			case 6:
				if (source != null) {
					GameWorldScreen.addNotice(sourceValue, 0, source.posX,
							source.posY - source.spriteHeight, (byte) 21);
				}
				break;
			case 8:
			case 9:
				if (source != null && source == GameWorldScreen.playerData) {
					Enumeration keys = LocalPlayer.statusEffects.keys();
					while (keys.hasMoreElements()) {
						String key = (String) keys.nextElement();
						CounterEntry entry;
						// Only entries of type 1 are reset to zero; other status effects keep
						// their values.
						if ((entry = (CounterEntry) LocalPlayer.statusEffects.get(key)).type == 1) {
							entry.value = 0;
						}
					}
				}
				break;
			case 11:
				if (source != null) {
					GameWorldScreen.addNotice(sourceValue, 0, source.posX,
							source.posY - source.spriteHeight, (byte) 21);
				}
				break;
			default:
				return;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public static void handleEffectDialog(final PacketBuffer buffer)
	{
		try {
			if (Cursor.instance == null) {
				// Twenty effect slots are created on first use and are filled from the front.
				Cursor.instance = new DropEffect[20];
			}
			byte kind = buffer.input().readByte();
			DropEffect slotEffect;
			byte rank = buffer.input().readByte();
			// The scan stops at the first empty slot, which takes the new effect; a slot seen
			// earlier with the same kind only has its rank updated. When all 20 slots hold other
			// kinds, the packet changes nothing.
			for (int i = 0; i < Cursor.instance.length; i++) {
				if (Cursor.instance[i] == null) {
					// The effect id is the kind plus 400, e.g. kind 9 gives 409.
					Cursor.instance[i] = new DropEffect((short) (kind + 400), kind, 1500);
					Cursor.instance[i].rank = rank;
					// Kinds 9 and 10 get slotT 1; every other new kind gets 6.
					if ((slotEffect = Cursor.instance[i]).kind == 9 || slotEffect.kind == 10) {
						slotEffect.slotT = 1;
						return;
					}
					slotEffect.slotT = 6;
					return;
				}
				if (Cursor.instance[i].kind == kind) {
					Cursor.instance[i].rank = rank;
					return;
				}
			}
		} catch (Exception e) {
		}
	}

	public static void handleShortEvent(final PacketBuffer buffer)
	{
		try {
			serverFlags = buffer.input().readByte();
			serverTitle = buffer.input().readUTF();
		} catch (Exception e) {
		}
	}

	public static void handleTransport(final PacketBuffer buffer)
	{
		try {
			byte action;
			action = buffer.input().readByte();
			new StringBuffer("Hanh_Trinh>>>>>>>>>>> action=").append(action).toString();
			// Action 0 opens a new panel, 1 replaces its items, 2 removes one, 3 appends one, and
			// 4 opens the minimap list. Actions 1 to 3 use the panel from action 0, and without it
			// the null access is caught and printed.
			if (action == 0) {
				short mapId = buffer.input().readShort();
				String name = buffer.input().readUTF();
				byte count = buffer.input().readByte();
				new StringBuffer("minimap=").append(mapId).append(" size=").append(count).append(" ten map=")
						.append(name).toString();
				ObjectList list = new ObjectList();
				for (byte i = 0; i < count; i++) {
					String displayName = buffer.input().readUTF();
					byte kind = buffer.input().readByte();
					short itemId = buffer.input().readShort();
					// Records in actions 0 and 3 hold an extra byte after the id that is skipped;
					// records in action 1 do not.
					buffer.input().readByte();
					short icon = buffer.input().readShort();
					Item item;
					(item = new ItemRegistry(kind, itemId, icon, "", (byte) 0)).displayName = displayName;
					item.description = buffer.input().readUTF();
					item.addLines(item.description);
					list.add(item);
					new StringBuffer("item ").append(itemId).append(" icon ").append(icon).append(" info ")
							.append(item.description).toString();
				}
				(ItemActionPanel.instance = new ItemActionPanel((byte) 21, -1)).list = list;
				ItemActionPanel.instance.initLayout();
				// The map id read at the start of the packet becomes the panel's sort order.
				ItemActionPanel.instance.sortOrder = mapId;
				ItemActionPanel.instance.label = name;
				ItemActionPanel.instance.enterFrom(Game.screen);
			} else if (action == 1) {
				byte count = buffer.input().readByte();
				new StringBuffer("size=").append(count).toString();
				ObjectList list = new ObjectList();
				for (byte i = 0; i < count; i++) {
					String displayName = buffer.input().readUTF();
					byte kind = buffer.input().readByte();
					short itemId = buffer.input().readShort();
					short icon = buffer.input().readShort();
					Item item;
					(item = new ItemRegistry(kind, itemId, icon, "", (byte) 0)).displayName = displayName;
					item.description = buffer.input().readUTF();
					item.addLines(item.description);
					list.add(item);
				}
				ItemActionPanel.instance.items = list;
				// Toolbar slot 0 shows the first received item, or is cleared when the list is
				// empty.
				if (count == 0)
					ToolBar.slots[0] = null;
				else {
					ToolBar.slots[0] = (Item) list.get(0);
				}
				ItemActionPanel.instance.updatePrompt();
			} else if (action == 2) {
				short itemId = buffer.input().readShort();
				new StringBuffer("xoa da id = ").append(itemId).toString();
				ItemActionPanel.instance.removeItem(itemId);
			} else if (action == 3) {
				String displayName = buffer.input().readUTF();
				byte kind = buffer.input().readByte();
				short itemId = buffer.input().readShort();
				buffer.input().readByte();
				short icon = buffer.input().readShort();
				Item item;
				(item = new ItemRegistry(kind, itemId, icon, "", (byte) 0)).displayName = displayName;
				item.description = buffer.input().readUTF();
				item.addLines(item.description);
				// Appends to the list built by action 0, not to the items field set by action 1.
				ItemActionPanel.instance.list.add(item);
				new StringBuffer("item ").append(itemId).append(" icon ").append(icon).append(" info ")
						.append(item.description).toString();
				ToolBar.slots[0] = null;
				ItemActionPanel.instance.updatePrompt();
			} else if (action == 4) {
				(MinimapData.instance = new MinimapData()).mapName = buffer.input().readUTF();
				byte count = buffer.input().readByte();
				new StringBuffer("size=").append(count).toString();
				// A negative count makes the array allocation throw, and the exception is caught
				// and printed.
				MinimapData.instance.names = new String[count];
				MinimapData.instance.ids = new short[count];
				for (byte b = 0; b < count; b++) {
					MinimapData.instance.names[b] = buffer.input().readUTF();
					MinimapData.instance.ids[b] = buffer.input().readShort();
				}
				MinimapData.instance.show(Game.screen);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void handleGuild(final PacketBuffer buffer)
	{
		try {
			byte action;
			// Action 0 opens the screen and requests list 3; action 3 refills the shared itemList;
			// actions 1 and 2 load the detailed entries; any other action is ignored.
			if ((action = buffer.input().readByte()) == 0) {
				(MenuScreen2.instance = new MenuScreen2()).enterFrom(Game.screen);
				MenuScreen2.instance.previousScreen = null;
				Messenger.getInstance().requestList((byte) 3);
				MenuScreen2.itemList = new ObjectList();
			} else if (action != 1 && action != 2) {
				if (action == 3) {
					MenuScreen2.itemList.clear();
					byte count = buffer.input().readByte();
					// Items are numbered in arrival order, starting at 0.
					for (short index = 0; index < count; index++) {
						byte kind = buffer.input().readByte();
						short icon = buffer.input().readShort();
						final Item item = new Item(kind, icon, index);
						MenuScreen2.itemList.add(item);
					}

					MenuScreen2.instance.layoutItems();
				}
			} else {
				byte count = buffer.input().readByte();
				MenuScreen2.instance.layoutMode = 0;
				// Exactly nine entries switch to layout 1; any other count uses 0.
				if (count == 9) {
					MenuScreen2.instance.layoutMode = 1;
				}

				((MenuScreen2) MenuScreen2.instance).mode = 1;
				MenuScreen2.instance.scrollPos = 0;
				final Projectile[] itemData = new Projectile[count];
				// Filled from the end, so the first record lands at index count - 1; with count 3
				// the first record becomes entry 2 with id 2.
				for (int i = count - 1; i >= 0; i--) {
					byte kind = buffer.input().readByte();
					String name = buffer.input().readUTF();
					short icon = buffer.input().readShort();
					final int value = buffer.input().readInt();
					byte flag = buffer.input().readByte();
					itemData[i] = new Projectile((short) i, kind, name, 0, 0, icon, flag);
					itemData[i].value = value;
				}

				MenuScreen2.instance.setItems(itemData);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public static void handlePlayerAction(final PacketBuffer buffer)
	{
		try {
			byte action;
			// Action 0 opens the wheel and resets the shared MenuScreen2 item list, action 1 fills
			// it, and action 2 sets the selection.
			if ((action = buffer.input().readByte()) == 0) {
				(LuckyWheelScreen.instance = new LuckyWheelScreen()).message = buffer.input().readUTF();
				LuckyWheelScreen.instance.enterFrom(Game.screen);
				LuckyWheelScreen.instance.previousScreen = null;
				Messenger.getInstance().requestData((byte) 1);
				MenuScreen2.itemList = new ObjectList();
			} else if (action == 1) {
				MenuScreen2.itemList.clear();
				byte count;
				byte[] result = new byte[count = buffer.input().readByte()];

				for (short item = 0; item < count; item++) {
					byte index = buffer.input().readByte();
					byte kind = buffer.input().readByte();
					short icon = buffer.input().readShort();
					int effect = buffer.input().readInt();
					Item wheelItem = new Item(kind, icon, index, effect);
					MenuScreen2.itemList.add(wheelItem);
					// Each record ends with a flag byte, stored at the record's position and
					// passed to setUnlockedFlags after the loop.
					result[item] = buffer.input().readByte();
				}

				LuckyWheelScreen.instance.setUnlockedFlags(result);
				LuckyWheelScreen.instance.layoutItems();
			} else if (action == 2) {
				byte selection = buffer.input().readByte();
				// Uses the wheel screen created by action 0; without it the null access is caught
				// and printed.
				LuckyWheelScreen.instance.setSelection(selection);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
}
