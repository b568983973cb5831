/*
 * Decodes three kinds of server packets from a PacketBuffer's input stream and applies them to
 * shared client state held in static GameScreen, GameState and Player fields. handleEffect reads
 * an effect header, finds the target actor and spawns visuals or changes actor state according to
 * the effect code. loadEntities reads a count-prefixed list of creature records, then builds and
 * registers each creature. handleSync reads a titled list whose record layout depends on a sublist
 * type, adds status lines to each record and builds a new tab screen to show them. Every method
 * reads fields in a fixed order, and each catches and prints any exception, which leaves changes
 * already applied in place.
 */
package game9;

public final class PacketHandler extends BaseHandler
{


	public PacketBuffer connection = null;

	/**
	 * Handle effect.
	 *
	 * @param packetBuffer the packet buffer
	 */
	public final void handleEffect (PacketBuffer packetBuffer)
	{
		try
		{
			// The header always holds these four fields in this order: effect byte, entity short,
			// layer byte, animation short; a branch below may then read more.
			byte effectId = packetBuffer.getInputStream ().readByte ();
			short entityId = packetBuffer.getInputStream ().readShort ();
			byte layer = packetBuffer.getInputStream ().readByte ();
			short animationId = packetBuffer.getInputStream ().readShort ();

			// Offset added to the weapon effect index; it stays 0 unless case 13 sets it before
			// falling through.
			int spawnNumber = 0;
			Actor effectTarget;
			// Effects 16 to 18 act on the player list and need no target actor.
			if  ( ((effectTarget = Actor.findActor (entityId, layer)) == null || (effectTarget.isDead() )) && (effectId < 16 || effectId > 18))
				return;
			// For ids outside 16 to 18, the guard above ensures effectTarget is found and not
			// dead. Ids with no case label read nothing more and do nothing.
			switch (effectId) {
			case 5:
				// Effects 4 and 5 carry an extra short and byte, which are passed on as the
				// spawn's layer arguments.
				short originLayer = packetBuffer.getInputStream().readShort();
				byte offsetLayer = packetBuffer.getInputStream().readByte();
				GameScreen.spawnEffect((short) 97, 0, effectTarget.x, effectTarget.y, originLayer, offsetLayer,
						(byte)effectTarget.mode, effectTarget, animationId);
				break;
			case 4:
				originLayer = packetBuffer.getInputStream().readShort();
				offsetLayer = packetBuffer.getInputStream().readByte();
				GameScreen.spawnEffect((short) 96, 0, effectTarget.x, effectTarget.y, originLayer, offsetLayer,
						(byte)effectTarget.mode, effectTarget, animationId);
				break;
			case 13:
				// Same mapping as effect 12, shifted by 10.
				spawnNumber = 10;
			// Case 13 has no break, so it runs this branch with spawnNumber already set to 10.
			case 12:
				originLayer = packetBuffer.getInputStream().readShort();
				offsetLayer = packetBuffer.getInputStream().readByte();
				short spellId = packetBuffer.getInputStream().readShort();
				// Maps the spell id to an index from 0 to 6, and any unlisted id keeps 0. For
				// example, effect 13 with spellId 193 gives 3 + 10 = 13 as the variant for effect
				// 127.
				int weaponEffect = 0;
				if (spellId == 180)
				{
					weaponEffect = 0;
				}
				else if (spellId == 181)
				{
					weaponEffect = 1;
				}
				else if (spellId == 182)
				{
					weaponEffect = 2;
				}
				else if (spellId == 193)
				{
					weaponEffect = 3;
				}
				else if (spellId == 233)
				{
					weaponEffect = 4;
				}
				else if (spellId == 234)
				{
					weaponEffect = 5;
				}
				else if (spellId == 235)
				{
					weaponEffect = 6;
				}
				weaponEffect += spawnNumber;
				GameScreen.spawnEffect((short) 127, weaponEffect, effectTarget.x, effectTarget.y, originLayer, offsetLayer,
						(byte)0, effectTarget);
				break;

			case 19:
				// The first spawn sits at the target's vertical midpoint, so y 100 with height 40
				// gives 80. The second passes animationId/10 with integer division, so 125 gives
				// 12.
				GameScreen.spawnEffect((short) 80, 0, effectTarget.x, effectTarget.y - effectTarget.height /2, (byte)0,
						null);
				GameScreen.spawnEffect((short) 152, 0, effectTarget.x, effectTarget.y, entityId, layer,
						(byte)0, effectTarget, animationId/10);
				break;
			case 18:
				// Cases 16 to 18 read a target id and scan every actor in playerList, acting only
				// on side 0. Case 18 picks actors whose linked actor has that id; cases 17 and 16
				// pick all the others, including actors with no link.
				int targetId = packetBuffer.getInputStream().readShort();
				for (int i = 0; i < GameScreen.playerList.size(); i++)
				{
					Actor actor = ((Actor) GameScreen.playerList.get(i));
					if (actor.side == 0)
					{
						if (actor.linked != null && targetId == actor.linked.id)
						{

							GameScreen.spawnEffect((short) 151, 1, actor.x, actor.y, actor.extra, actor.side, (byte)0, actor, animationId);
							// Case 18 both spawns variant 1 of effect 151 and applies action 11 to
							// the actor.
							actor.applyAction((short) 11, animationId);

						}
					}


				}
				break;
			case 17:
				targetId = packetBuffer.getInputStream().readShort();
				for (int i = 0; i < GameScreen.playerList.size(); i++)
				{
					Actor actor = ((Actor) GameScreen.playerList.get(i));
					if (actor.side == 0)
					{
						if (actor.linked == null || targetId != actor.linked.id)
						{

							GameScreen.spawnEffect((short) 151, 0, actor.x, actor.y, actor.extra, actor.side, (byte)0, actor, animationId);
							// Case 17 pairs effect 151 with effect 150, which gets the duration
							// reduced by integer division by 10.
							GameScreen.spawnEffect((short) 150, 0, actor.x, actor.y, actor.extra, actor.side, (byte)0, actor, animationId/10);

						}
					}


				}



				break;
			case 16:
				targetId = packetBuffer.getInputStream().readShort();
				for (int i = 0; i < GameScreen.playerList.size(); i++)
				{
					Actor actor = ((Actor) GameScreen.playerList.get(i));
					if (actor.side == 0)
					{
						if (actor.linked == null || targetId != actor.linked.id)
						{

							// Case 16 applies action 1 before spawning effect 149 on the same
							// actor.
							actor.applyAction((short) 1, animationId);
							GameScreen.spawnEffect((short) 149,  0, actor.x, actor.y, actor.extra, actor.side, (byte)0, actor, animationId);

						}
					}


				}
				break;
			case 15:
				// Cases 15 and 14 pass the packet's own entity id and layer as the spawn's layer
				// arguments, not the target's fields.
				GameScreen.spawnEffect((short) 131, 0, effectTarget.x, effectTarget.y, entityId, layer, (byte)0, effectTarget, animationId);
				break;
			case 14:
				GameScreen.spawnEffect((short) 130, 0, effectTarget.x, effectTarget.y, entityId, layer, (byte)0, effectTarget, animationId);
				break;

			case 0:
				// Hero-only state changes; any other target just gets effect 28. Hero mode 13 is
				// set again to 13 with 0, and otherwise a hero in group 20 is switched to mode 19.
				if (effectTarget == GameScreen.hero)
				{
					if (GameScreen.heroMode == 13)
					{
						GameScreen.setHeroMode(13, 0);
					}
					else if (GameScreen.hero.group == 20)
					{
						GameScreen.setHeroMode(19, 0);
					}

					// Scans the inventory for category 3 slots owned by the hero's group, and sets
					// kind 4 on every line whose rank equals MenuItem.KIND_LOWEST.
					for (int i = 0; i < Player.inventory.size(); i++)
					{
						Item2 itemSlot = ((Item2) Player.inventory.get(i));
						if (itemSlot.category == 3)
						{
							if (itemSlot.ownerId == GameScreen.hero.group)
							{
								for (int lineCount = 0; lineCount < itemSlot.lines.size(); lineCount++)
								{
									MenuItem item = ((MenuItem) itemSlot.lines.get(lineCount));
									if (item.rank == MenuItem.KIND_LOWEST)
									{
										item.kind = 4;
									}
								}
							}
						}
					}

				}
				GameScreen.spawnEffect((short) 28, 0, effectTarget.x, effectTarget.y, effectTarget.extra, effectTarget.side,
						(byte)effectTarget.mode, effectTarget);

				break;
			case 1:
				// When the target is the hero and the main or tab screen is showing, the UI
				// returns to the base screen before action 3 with 165 is applied.
				if (effectTarget == GameScreen.hero &&
						(GameState.currentScreen == GameState.mainScreen || GameState.currentScreen == GameState.tabScreen))
				{
					GameState.baseScreen.enter ();
				}
				effectTarget.applyAction ((byte) 3, (short) 165, (short) 0);
				break;
			case 2:
				// Grid coordinates are scaled by 24 and cast to short, so 10 becomes 240. Values
				// above 1365 wrap around, for example 1366 * 24 = 32784 becomes -32752.
				short x = (short) (packetBuffer.getInputStream().readShort()*24);
				short y = (short) (packetBuffer.getInputStream().readShort()*24);
				effectTarget.x = x;
				effectTarget.y = y;
				effectTarget.applyAction ((byte) 3, (short) 17, animationId);
				break;
			case 3:
				if (effectTarget != null)
				{
					GameScreen.spawnEffect((short) 46, 0, effectTarget.x, effectTarget.y, effectTarget.extra, effectTarget.side,
							(byte)effectTarget.mode, effectTarget);
				}
				break;
			case 20:
				// Cases 20 and 23 return to the base screen for any target, not only the hero.
				if (GameState.currentScreen == GameState.mainScreen || GameState.currentScreen == GameState.tabScreen)
				{
					GameState.baseScreen.enter ();
				}
				GameScreen.spawnEffect((short) 153, 0, effectTarget.x, effectTarget.y, effectTarget.extra, effectTarget.side,
						(byte)0, effectTarget);
				break;
			case 22:
				GameScreen.spawnEffect((short) 159, 0, effectTarget.x, effectTarget.y, effectTarget.extra, effectTarget.side, (byte)effectTarget.mode, effectTarget);
				break;
			case 11:
				GameScreen.spawnEffect((short) 115, 0, effectTarget.x, effectTarget.y, 0, (byte)0, effectTarget);
				break;
			case 9:
				// Cases 9 and 8 read one more byte and use it as the spawn variant.
				GameScreen.spawnEffect((short) 105, packetBuffer.getInputStream().readByte(), effectTarget.x, effectTarget.y, effectTarget.extra, effectTarget.side,
						(byte)0, effectTarget);
				break;
			case 8:
				GameScreen.spawnEffect((short) 104, packetBuffer.getInputStream().readByte(),effectTarget.x,effectTarget.y,
						effectTarget.extra, effectTarget.side,(byte)0,effectTarget);
				break;
			case 10:
				GameScreen.spawnEffect((short) 106, 0, effectTarget.x, effectTarget.y, effectTarget.extra, effectTarget.side, (byte)0, effectTarget);
				break;
			case 6:
				// Reads a second actor reference as an id short and a layer byte for findActor.
				// Effect 101 is placed at that actor but bound to effectTarget. If it is not
				// found, nothing is spawned, yet the target is still reset.
				int targetX = packetBuffer.getInputStream().readShort();
				byte targetY = packetBuffer.getInputStream().readByte();
				Actor enemy = Actor.findActor(targetX, targetY);
				if (enemy != null)
				{
					GameScreen.spawnEffect((short) 101, 0, enemy.x, enemy.y, enemy.extra, enemy.side, (byte)0, effectTarget);
				}
				effectTarget.resetState();
				break;
			case 7:
				GameScreen.spawnEffect((short) 101, 0, effectTarget.x, effectTarget.y, effectTarget.extra, effectTarget.side, (byte)0, effectTarget);
				break;
			case 21:

				GameScreen.spawnEffect((short) 156, 0, effectTarget.x, effectTarget.y, effectTarget.extra, effectTarget.side,
						(byte)0, effectTarget, animationId);

				break;
			case 23:
				if (GameState.currentScreen == GameState.mainScreen || GameState.currentScreen == GameState.tabScreen)
				{
					GameState.baseScreen.enter ();
				}
				GameScreen.spawnEffect((short) 158, 0, effectTarget.x, effectTarget.y, effectTarget.extra, effectTarget.side,
						(byte)0, effectTarget);
				break;
			case 24:
				// Effect 162 is raised 2 units above the target; as the last case, it needs no
				// break.
				GameScreen.spawnEffect((short) 162, 0, effectTarget.x, effectTarget.y-2, effectTarget.extra, effectTarget.side,
						(byte)0, effectTarget);
			}
		}
		catch (Exception exception)
		{
			// A short or malformed packet ends here partway through, and any effect already
			// applied stays.
			exception.printStackTrace();
		}
	}


	public static void loadEntities (PacketBuffer packetsBuffer)
	{
		// Dead players are removed before the new creatures are added.
		GameScreen.removeDeadPlayers ();

		try
		{
			// The count is a signed byte, so a value with the high bit set reads as negative and
			// the loop adds nothing.
			byte entitiesCount = packetsBuffer.getInputStream().readByte ();

			// Makes sure flushRequests runs at most once per packet, on the first creature of kind
			// 98.
			boolean first = true;
			for (int idx = 0; idx < entitiesCount;++idx) {
				// Per-creature field order: id, name, gender, text, id2, breadthOrDiameter, then
				// five bytes. Stream alignment depends on keeping this order.
				short id = packetsBuffer.getInputStream ().readShort ();
				String name = packetsBuffer.getInputStream ().readUTF ();
				String gender = packetsBuffer.getInputStream ().readUTF ();
				String text = packetsBuffer.getInputStream().readUTF ();
				short id2 = packetsBuffer.getInputStream ().readShort ();
				short breadthOrDiameter = packetsBuffer.getInputStream ().readShort ();

				byte specialM = packetsBuffer.getInputStream ().readByte ();
				byte collisionCollum = packetsBuffer.getInputStream ().readByte ();
				byte groupId = packetsBuffer.getInputStream ().readByte ();
				byte collisionRow = packetsBuffer.getInputStream ().readByte ();
				byte specialC = packetsBuffer.getInputStream ().readByte ();
				// specialM, text and collisionCollum do not go through the constructor; they are
				// set afterwards as kind, description and style.
				Creature creature = new Creature (name, gender, id, id2, breadthOrDiameter, groupId, collisionRow, specialC);
				creature.kind = specialM;
				creature.description = text;
				creature.style = collisionCollum;

				// A non-zero specialC marks an extended record with a frame offset, an x offset
				// and a frame table. Zero means two state bytes follow instead.
				if (specialC != 0)
				{
					creature.setFrameOffset (packetsBuffer.getInputStream ().readShort ());
					creature.setOffsetX (packetsBuffer.getInputStream ().readShort ());

					// Extended creatures get a fixed 26 by 52 size, widened to 100 when
					// Constants.quality is 4.
					creature.height = 52;
					creature.width = 26;
					if (Constants.quality == 4)
					{
						creature.width = 100;
					}
					byte frames;
					frames = packetsBuffer.getInputStream ().readByte ();
					// Slots default to -1, and only a slot whose flag byte is 1 is followed by a
					// frame short. For example, 3 frames with flags 1, 0, 1 read two shorts and
					// leave slot 1 at -1. A negative count throws, and the catch below handles it.
					short[] animationFrames = new short[frames];
					for (int i = 0; i < animationFrames.length; i++)
					{
						animationFrames[i] = -1;
					}
					for (int i = 0; i <frames; i++)
					{
						byte flag = packetsBuffer.getInputStream ().readByte ();
						if (flag == 1)
						{
							short frame = packetsBuffer.getInputStream ().readShort ();
							animationFrames[i] = frame;
						}
					}

					creature.setFrames (animationFrames);
				}
				else
				{
					creature.setState (packetsBuffer.getInputStream ().readByte (), packetsBuffer.getInputStream ().readByte ());
				}
				// The creature is registered with GameScreen before finishSetup runs, and it
				// starts hidden.
				creature.visible = false;

				creature.loaded = true;
				GameScreen.addCreature (creature);
				creature.finishSetup ();
				if (specialM == 98 && first)
				{
					Network.getInstance().flushRequests();
					first = false;
				}
			}
		}
		catch (Exception exception)
		{
			exception.printStackTrace ();
		}
	}


	/**
	 * Handling the sync packet.
	 *
	 * @param packetBuffer The packet buffer
	 */
	public final void handleSync( PacketBuffer packetBuffer )
	{
		try
		{
			// Header order: message type byte, title string, sublist type byte, list length short.
			byte messageType = packetBuffer.getInputStream().readByte();
			String message = packetBuffer.getInputStream().readUTF();
			byte sublistType = packetBuffer.getInputStream().readByte();
			short listLength = packetBuffer.getInputStream().readShort();
			Item2 item;
			ObjectList objects = new ObjectList();
			// The sublist type picks the record reader. An unknown type reads no records, but the
			// screen below is still built with an empty list.
			if (sublistType == 4 || sublistType == 8)
			{
				for (int counter = 0; counter < listLength; counter++)
				{

					item = readEntity(packetBuffer, true, sublistType);
					if (item != null)
					{
						// Each record gets at most one kind 5 line: a positive lastTick with the
						// positive suffix, or else a positive shortAmount with the negative
						// suffix. For example, lastTick 30 gives prefix + " 30 " + suffixPositive.
						if (item.lastTick > 0)
						{
							item.insertLine(Strings.prefix + " " + item.lastTick + " "
									+ Strings.suffixPositive, (byte) 5);
						}
						else if (item.shortAmount > 0)
						{
							item.insertLine(Strings.prefix + " " + item.shortAmount + " "
									+ Strings.suffixNegative, (byte) 5);
						}
						objects.add(item);
					}
				}
			}
			else if (sublistType == 3)
			{
				for (int counter = 0; counter < listLength; counter++)
				{

					item = readCharacterEntry(packetBuffer);
					// The subtype and amount are read even when the entry is null, so the stream
					// stays aligned. Subtype 0 picks the positive suffix.
					byte subType = packetBuffer.getInputStream().readByte();
					int amount = packetBuffer.getInputStream().readInt();
					if (item != null)
					{
						item.lastTick = amount;
						item.insertLine(Strings.prefix + " " + item.lastTick + " "
								+ ((subType == 0) ? Strings.suffixPositive : Strings.suffixNegative), (byte) 5);
						objects.add(item);
					}
				}
			}
			else if (sublistType == 7)
			{
				for (int counter = 0; counter < listLength; counter++)
				{

					item = readSkillEntry(packetBuffer, true);
					if (item != null)
					{
						// Type 7 always adds a line; when lastTick is not positive, it shows
						// shortAmount even if that is zero.
						if (item.lastTick > 0)
						{
							item.insertLine(Strings.prefix + " " + item.lastTick + " "
									+ Strings.suffixPositive, (byte) 5);
						}
						else
						{
							item.insertLine(Strings.prefix + " " + item.shortAmount + " "
									+ Strings.suffixNegative, (byte) 5);
						}
						objects.add(item);
					}
				}
			}
			else if (sublistType == 102)
			{
				for (int counter = 0; counter < listLength; counter++)
				{

					item = readRecordA (packetBuffer);
					// Types 102, 103, 108 and 105 follow each record with an int lastTick and a
					// short shortAmount.
					item.lastTick = packetBuffer.getInputStream().readInt();
					item.shortAmount = packetBuffer.getInputStream().readShort();
					if (item != null)
					{
						if (item.lastTick > 0)
						{
							item.insertLine(Strings.prefix + " " + item.lastTick + " "
									+ Strings.suffixPositive, (byte) 5);
						}
						else if (item.shortAmount > 0)
						{
							item.insertLine(Strings.prefix + " " + item.shortAmount + " "
									+ Strings.suffixNegative, (byte) 5);
						}
						else
						{
							// With no positive count, the item's equippedId is compared with the
							// hero's equipped id at the item's equipSlot. A match shows textUse
							// with kind 4, and otherwise textDefault with kind 1; both set
							// resultCode 1. A slot outside the array never matches.
							boolean match = false;
							if (GameScreen.hero.equippedIds != null)
							{
								for (int i = 0; i < GameScreen.hero.equippedIds.length; i++)
								{
									if (i == item.equipSlot)
									{
										if (item.equippedId == GameScreen.hero.equippedIds[i])
										{
											item.insertLine(Strings.textUse, (byte) 4);
											item.resultCode = 1;
											match = true;
										}

									}
								}
							}
							if (!match)
							{
								item.insertLine(Strings.textDefault, (byte) 1);
								item.resultCode = 1;
							}
						}
						objects.add(item);
					}
				}
				// Pending network requests are sent once the whole 102 list has been read.
				Network.getInstance().sendPending();
			}
			else if (sublistType == 103 || sublistType == 108)
			{
				for (int counter = 0; counter < listLength; counter++)
				{
					// Type 103 compares against the hero's defaultId and type 108 against its
					// skillId. A match shows textUse with resultCode 4.
					short itemId = GameScreen.hero.defaultId;
					if (sublistType == 108) {
						itemId = ((Actor)GameScreen.hero).skillId;
					}
					item = readRecordB (packetBuffer, sublistType);
					// Item 772 is marked bound and locked before its counts are read.
					if (item.itemId == 772)
					{
						item.bound = true;
						item.addText (Strings.textLocked);
					}

					item.lastTick = packetBuffer.getInputStream().readInt();
					item.shortAmount = packetBuffer.getInputStream().readShort();
					if (item != null)
					{
						if (item.lastTick > 0)
						{
							item.insertLine(Strings.prefix + " " + item.lastTick + " "
									+ Strings.suffixPositive, (byte) 5);
						}
						else if (item.shortAmount > 0)
						{
							item.insertLine(Strings.prefix + " " + item.shortAmount + " "
									+ Strings.suffixNegative, (byte) 5);
						}
						else
						{
							if (item.itemId == itemId)
							{
								item.insertLine(Strings.textUse, (byte) 4);
								item.resultCode = 4;
							}
							else
							{
								item.insertLine(Strings.textDefault, (byte) 1);
								item.resultCode = 1;
							}

						}
						objects.add(item);

					}
				}
			}
			else if (sublistType == 105)
			{
				for (int counter = 0; counter < listLength; counter++)
				{


					item = readMonsterEntry(packetBuffer);
					item.lastTick = packetBuffer.getInputStream().readInt();
					item.shortAmount = packetBuffer.getInputStream().readShort();

					if (item != null)
					{
						// Checks run in order: positive lastTick, positive shortAmount, lastTick
						// -2 shows empty text, lastTick -1 shows a warning with resultCode 6. Then
						// a kind equal to Player.playerKind, unless messageType is 114, shows
						// textUse; anything else shows the default.
						if (item.lastTick > 0)
						{
							item.insertLine(Strings.prefix + " " + item.lastTick + " "
									+ Strings.suffixPositive, (byte) 5);
						}
						else if (item.shortAmount > 0)
						{
							item.insertLine(Strings.prefix + " " + item.shortAmount + " "
									+ Strings.suffixNegative, (byte) 5);
						}
						else if (item.lastTick == -2)
						{
							item.insertLine(Strings.textEmpty, (byte) 5);
						}
						else if (item.lastTick == -1)
						{
							item.insertLine(Strings.textWarning, (byte) 6);
							item.resultCode = 6;
						}
						else if (item.kind == Player.playerKind && messageType != 114)
						{
							item.insertLine(Strings.textUse, (byte) 4);
							item.resultCode = 4;
						}
						else
						{
							item.insertLine(Strings.textDefault, (byte) 1);
							item.resultCode = 1;
						}
						objects.add(item);
					}
				}

			}
			else if (sublistType == 107)
			{
				for (int counter = 0; counter < listLength; counter++)
				{

					// Type 107 records are built inline as Item3 with no count fields. The count
					// checks below depend only on what the constructor sets.
					short itemId = packetBuffer.getInputStream ().readShort ();
					short width = packetBuffer.getInputStream ().readShort ();
					String name = packetBuffer.getInputStream ().readUTF ();
					String description = packetBuffer.getInputStream ().readUTF ();
					short cost = packetBuffer.getInputStream ().readShort ();


					item = new Item3 (itemId, width, name, description, cost);
					if (item.lastTick > 0)
					{
						item.insertLine(Strings.prefix + " " + item.lastTick + " "
								+ Strings.suffixPositive, (byte) 5);
					}
					else if (item.shortAmount > 0)
					{
						item.insertLine(Strings.prefix + " " + item.shortAmount + " "
								+ Strings.suffixNegative, (byte) 5);
					}
					objects.add(item);
				}
			}
			else if (sublistType == 11)
			{
				for (int counter = 0; counter < listLength; counter++)
				{
					// Type 11 records are read field by field into a bound Item2 that carries the
					// extra text.
					item = new Item2();
					item.kind = packetBuffer.getInputStream().readShort();
					item.category = packetBuffer.getInputStream().readByte();
					item.note = packetBuffer.getInputStream().readUTF();
					item.itemId = packetBuffer.getInputStream().readShort();
					String add = packetBuffer.getInputStream().readUTF();
					item.bound = true;
					item.addText(add);
					objects.add(item);
				}
			}
			ShopPanel menu = null;

			// A new tab screen replaces GameState.tabScreen on every sync packet.
			GameState.tabScreen = new SkillTabScreen(Colors.palette, (byte) 0);

			ObjectList menuItems = new ObjectList();
			// Message 110 puts an inventory tab first. Otherwise the menu bar goes first, except
			// for sublist 107, which has no leading tab.
			if (messageType == 110)
			{
				GameState.tabScreen.dirtyFlag = true;
				GameState.inventoryTab = new InventoryTab(Strings.titleInventory, Player.invenClan, (byte) 4, Colors.palette);
				GameState.inventoryTab.initButtons();
				menuItems.add (GameState.inventoryTab);
			}
			else
			{
				if (sublistType != 107)
				{
					menuItems.add(GameState.menuBar);
				}
				else
				{
					GameState.tabScreen.dirtyFlag = true;
				}

			}
			// Message 99 builds an ActionMenu over Player.chest, and the records read above are
			// not shown. The widgets are built against elem, and five of them are kept in static
			// ActionMenu fields.
			if (messageType == 99)
			{

				GameState.menuBar.setMode((byte) 2);
				ShopPanel elem = new ActionMenu (message, Player.chest, Colors.palette);
				new Widget (Strings.titleMenu, 2, elem);
				ActionMenu.firstButton = new Widget (Strings.labelAction, 4, elem);
				ActionMenu.secondButton = new Widget (Strings.labelAction, 11, elem);
				ActionMenu.thirdButton = new Widget (Strings.labelSell, 7, elem);
				ActionMenu.fourthButton = new Widget (Strings.labelInfo, 9, elem);
				elem.subPanel = new Widget (Strings.labelBack, 10, elem);
				ActionMenu.fifthButton = new Widget (Strings.labelClose, 13, elem);
				menuItems.add(elem);
			}
			else
			{
				GameState.menuBar.setMode((byte) 1);
				menu = new ActionScreen(message, objects, messageType, Colors.palette);
				menuItems.add (menu);
			}

			GameState.tabScreen.setTabs(menuItems);
			// Index 1 selects the list tab behind the leading tab. Sublist 107 under a message
			// other than 110 has no leading tab, so its list is at index 0.
			if (sublistType != 107) {
				GameState.tabScreen.selectedIndex = 1;
			} else {
				GameState.tabScreen.selectedIndex = 0;
			}

			// The screen is entered from the base screen before the tab mode is set and the tab is
			// selected.
			GameState.tabScreen.enterFrom (GameState.baseScreen);

			if (messageType == 99)
			{
				GameState.tabScreen.tabMode = 0;
			}
			else
			{
				GameState.tabScreen.tabMode = 1;
			}
			GameState.tabScreen.selectTab();

			// Only message 101 refreshes the list, and menu is non-null only when an ActionScreen
			// was built, which means not for message 99.
			if (messageType == 101 && menu != null)
			{
				menu.refreshItems();
			}

		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}



}
