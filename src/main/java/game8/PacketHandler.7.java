package game8;

import game8.com.silvershield.onepiece.GameMidlet;

public final class PacketHandler extends Widget
{
	public Packet connection = null;
	private static short itemId;
	private static short pageIndex;

	private static Item2 readItemTemplate(Packet packet) {
		Item2 item = null;
		try {
			int key = packet.getInputStream().readInt();
			item = new Item2(key);
			item.name = packet.getInputStream().readUTF();
			// The template is marked as the local player's when its name matches that player's
			// name exactly.
			if (item.name.compareTo(GameScreen2.ackInput.name) == 0) {
				item.self = true;
			}
			final short posX = packet.getInputStream().readShort();
			final short posY = packet.getInputStream().readShort();
			final short power = packet.getInputStream().readShort();
			final short agility = packet.getInputStream().readShort();
			final short intellect = packet.getInputStream().readShort();
			final short stamina = packet.getInputStream().readShort();
			item.unit = new Unit();
			item.unit.setPosX(posX);
			item.unit.setPosY(posY);
			item.unit.power = power;
			item.unit.agility = agility;
			((Unit) item.unit).intellect = intellect;
			item.unit.stamina = stamina;
			item.unit.exp = packet.getInputStream().readInt();
			item.unit.gold = packet.getInputStream().readInt();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		// If reading fails partway, the item comes back partly filled, or null if the key itself
		// could not be read.
		return item;
	}

	private static Item2 readCompactTemplate(Packet packet) {
		Item2 item = null;
		try {
			final short key = packet.getInputStream().readShort();
			item = new Item2(key);
			// Only the name goes through localization; the title is kept as received.
			item.name = GameMidlet.localize(packet.getInputStream().readUTF());
			item.title = packet.getInputStream().readUTF();
			item.level = packet.getInputStream().readShort();
			item.count = packet.getInputStream().readShort();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return item;
	}

	public static void handleServerInfo(final Packet packet) {
		try {
			final byte kind = packet.getInputStream().readByte();
			final String text = GameMidlet.localize(packet.getInputStream().readUTF());
			final byte fontId = packet.getInputStream().readByte();
			final ChatMessage message = new ChatMessage(text, kind);
			Fonts font = null;
			// Kinds other than 0 and 1 leave the font null.
			if (kind == 0) {
				font = Widget.fontFor(fontId);
			}
			if (kind == 1) {
				font = Widget.fontForAlt(fontId);
			}
			message.setFont(font);
			// The trailing server id is optional; if the packet ends here, the message is still
			// shown without it.
			try {
				message.serverId = packet.getInputStream().readShort();
			}
			catch (Exception ex) {}
			Cursor.showChat(message);
			new StringBuffer().append("vao day info server info=").append(text).toString();
		}
		catch (Exception ex2) {}
	}

	public static void handleDataReload(final Packet packet) {
		try {
			final short monVersion = packet.getInputStream().readShort();
			final short potionVersion = packet.getInputStream().readShort();
			
			// While a load is running, the two versions are still consumed so the reads below stay
			// aligned; only the pending flag is set and the monster and potion data are left
			// untouched.
			if (GameState.isLoading) {
				GameFlags.pendingReload = true;
			}
			else {
				// For each table, a version that differs from the cached one asks the server for
				// fresh data; a match reloads the local file instead.
				if (monVersion != Network.ID_MON) {
					Network.instance().request((byte)15);
				}
				else {
					ChatLog.load(FileLoader.open("dataMon"), false);
				}
				if (potionVersion != Network.ID_POTION) {
					Network.instance().request((byte)28);
				}
				else {
					Item.load(FileLoader.open("dataPotion"), false, (byte)4);
				}
			}
			
			// The fields after this point are read and handled whether or not a load is running.
			final short attriVersion = packet.getInputStream().readShort();
			if (attriVersion != Network.ID_ATTRI) {
				Network.instance().request((byte)2);
			}
			else {
				MainItem.load(FileLoader.open("dataAttri"), false);
			}

			// This short is read only to keep the stream position; its value is not used.
			packet.getInputStream().readShort();
			final short nameMapVersion = packet.getInputStream().readShort();
			if (nameMapVersion != Network.ID_NAME_MAP) {
				Network.instance().request((byte)6);
			}
			else {
				Settings.load(FileLoader.open("dataNameMap"), false);
			}
			
			final short questVersion = packet.getInputStream().readShort();
			if (questVersion != Network.ID_NAME_POTION_QUEST) {
				Network.instance().request((byte)7);
			}
			else {
				Quest.readQuests(FileLoader.open("dataNamePotionquest"), false);
			}
			
			// This short is skipped for the same reason, to reach the image version.
			packet.getInputStream().readShort();
			final short imageVersion = packet.getInputStream().readShort();
			if (imageVersion != Network.ID_IMAGE) {
				// A stored version of -1 means no images were cached, so there is nothing to
				// release before the new version is recorded.
				if (Network.ID_IMAGE != -1) {
					GameMidlet.release();
				}
				Network.ID_IMAGE = imageVersion;
				// The new image version is saved at once, so the next start compares against it.
				FileLoader.save(imageVersion, "VerdataImageSave");
			}
			
			final short upgradeVersion = packet.getInputStream().readShort();
			if (upgradeVersion != Network.ID_UPGRADE) {
				Network.instance().request((byte)12);
			}
			else {
				UpgradeDataLoader.load(FileLoader.open("dataUpgradeSave"), false);
			}
			
			final short clanPotionVersion = packet.getInputStream().readShort();
			if (clanPotionVersion != Network.ID_POTION_CLAN) {
				Network.instance().request((byte)29);
			}
			else {
				Item.load(FileLoader.open("dataPotionClan"), false, (byte)8);
			}
			
			// This runs only after every version field has been read, so the screens re-enter with
			// all tables either loaded or requested.
			Effects.dirty = true;
			GameState.resetState();
			if (GameState.state == GameState.menuScreen) {
				GameState.menuScreen.enter(false, (byte)0, GameState.menuScreen.anchorX.get(), GameState.menuScreen.anchorY.get());
			}
			else if (GameState.state == GameState.loginScreen) {
				Hud.show(true);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void handleShopList(Packet packet) {
		try {
			final byte type = packet.getInputStream().readByte();
			short target = -1;
			
			// Only type 21 carries a target id in the stream; for every other type it stays -1.
			if (type == 21) {
				target = packet.getInputStream().readShort();
			}
			// When items are ignored, the target is forced back to -1 even though it was read.
			if (GameScreen2.ignoreItem) {
				target = -1;
			}
			final String title = packet.getInputStream().readUTF();
			final String subtitle = packet.getInputStream().readUTF();

			// The count is a signed byte, so at most 127 entries are built.
			final byte itemCount = packet.getInputStream().readByte();
			final FloatingLabel2[] items = new FloatingLabel2[itemCount];
			
			for (int i = 0; i < itemCount ; i ++) {
				byte category = packet.getInputStream().readByte();
				final String name = packet.getInputStream().readUTF();
				final short cost = packet.getInputStream().readShort();
				
				final int flags = packet.getInputStream().readInt();
				final byte nameColor = packet.getInputStream().readByte();			
				items[i] = new FloatingLabel2((short)i, category, name, 0, 0, cost, nameColor);
				items[i].layer = flags;
			}
			
			// Open shop UI
			final MenuState menuState = new MenuState();
			// Types 23 and 24 attach the list to a new label at the local player's position rather
			// than opening a menu; the built menu state goes unused for them.
			if (type == 23) {
				final FloatingLabel2 npcLabel = new FloatingLabel2((short)-1, (byte)4, Texts.NPC_NAME,
						GameScreen2.ackInput.posX, GameScreen2.ackInput.posY, (short)325, (byte)4);
				((Unit) npcLabel).items = items;
				GameScreen2.addLabel(npcLabel);
			}
			else if (type == 24) {
				final FloatingLabel2 npcLabel = new FloatingLabel2((short)-1, (byte)4, Texts.NPC_NAME,
						GameScreen2.ackInput.posX, GameScreen2.ackInput.posY, (short)326, (byte)4);
				((Unit) npcLabel).items = items;
				GameScreen2.addLabel(npcLabel);
			}
			else if (type == 22) {
				menuState.open(type, title, subtitle, items, target, GameScreen2.ackInput);
				GameState.menuState = menuState;
			}
			else {
				menuState.open(type, title, subtitle, items, target);
				GameState.setMenu(menuState);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void handleSystemNotice(final Packet packet) {
		try {
			final byte result = packet.getInputStream().readByte();
			if (result == 0) {
				final short senderId = packet.getInputStream().readShort();
				final String text = packet.getInputStream().readUTF();
				final short iconId = packet.getInputStream().readShort();
				byte type = 0;
				// The type byte is optional and defaults to 0 when the packet ends after the icon
				// id.
				if (packet.getInputStream().available() > 0) {
					type = packet.getInputStream().readByte();
				}
				Item2.showMessage(senderId, (byte)3, text, Texts.SYSTEM_TAG, iconId, type);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void handleSkillCast(final Packet packet) {
		try {
			final byte cat = packet.getInputStream().readByte();
			final short effectId = packet.getInputStream().readShort();
			final short actorId = packet.getInputStream().readShort();
			final byte actorCat = packet.getInputStream().readByte();
			final short ownerId = packet.getInputStream().readShort();
			final short effectValue = packet.getInputStream().readShort();

			final int amount = packet.getInputStream().readInt();
			final byte targetCat = packet.getInputStream().readByte();
			final byte targetCount = packet.getInputStream().readByte();
			Unit actor;
			// The actor effect applies only for category 1, and never to the local player.
			if (cat == 1) {
				actor = Unit.find(actorId, actorCat);
				
				if (actor != null && actor != GameScreen2.ackInput) {
					actor.applyEffect((byte)1, effectValue, (short)0);
				}
			}
			
			final DropItem drop = new DropItem(effectId);
			drop.setCount(amount);
			drop.owner = ownerId;
			
			final ObjectList list = new ObjectList();
			
			for (int i = 0; i < targetCount; ++i) {
				final short targetId = packet.getInputStream().readShort();
				final Unit target = Unit.find(targetId, targetCat);
				if (target != null) {
					list.add(target);
					
					// An option block follows a target id only when that target is the local
					// player; its layout is a count byte, then a byte and a short per option.
					if (target == GameScreen2.ackInput) {
						final byte optionCount = packet.getInputStream().readByte();
						for (int k = 0; k < optionCount; ++k) {
							final ItemEffect option = new ItemEffect(packet.getInputStream().readByte(), 
									packet.getInputStream().readShort());
							drop.options.add(option);
						}
					}
					
					// Type 2057 also sends an effect carrying the drop value before the pickup.
					if (drop.typeId == 2057) {
						target.sendEffect((short)3, drop.value);
					}
					target.pickUp(drop);
				}
			}
			
			final byte mode = packet.getInputStream().readByte();
			// Position and delay follow only in mode 3; only then is the drop marked ready and
			// each hit unit refreshes its slots.
			if (mode == 3) {
				final short posX = packet.getInputStream().readShort();
				final short posY = packet.getInputStream().readShort();
				final short delay = packet.getInputStream().readShort();
				drop.ready = true;
				drop.posX = posX;
				drop.posY = posY;
				drop.delay = delay;
				for (int i = 0; i < list.size(); ++i) {
					((Unit)list.get(i)).updateSlots();
				}
			}
		}
		catch (Exception ex2) {
			ex2.printStackTrace();
		}
	}

	public static void handleResetState(final Packet packet) {
		try {
			// The chat is cleared and players removed before the new map index and player state
			// are read, so nothing from the old map remains.
			GameFlags.stage = 0;
			GameState.chatWindow.clear();
			
			GameState.battleScreen.scrollPos = GameState.battleScreen.defaultPos;
			GameScreen2.clearAllPlayers();
			GameState.chatWindow.mapIndex = packet.getInputStream().readByte();
			final byte viewMode = packet.getInputStream().readByte();
			((Unit) GameScreen2.ackInput).target = null;
			GameScreen2.ackInput.posX = packet.getInputStream().readShort();
			GameScreen2.ackInput.posY = packet.getInputStream().readShort();
			GameScreen2.ackInput.maxHp = packet.getInputStream().readInt();
			GameScreen2.ackInput.hp = packet.getInputStream().readInt();
			GameScreen2.ackInput.maxMp = packet.getInputStream().readInt();
			GameScreen2.ackInput.mp = packet.getInputStream().readInt();
			GameFlags.kind = packet.getInputStream().readByte();
			GameFlags.mode = packet.getInputStream().readShort();
			GameFlags.connected = true;
			// The view mode is applied last, after position and stats are set.
			GameState.viewHandler.setMode(viewMode);
		}
		catch (Exception ex) {}
	}

	public static void handleEquipSlots(final Packet packet) {
		try {
			final short unitId = packet.getInputStream().readShort();
			final byte size = packet.getInputStream().readByte();
			// Units are looked up in category 0 here.
			final Unit unit = Unit.find(unitId, (byte)0);
			unit.skillIds = new short[size];
			for (int i = 0; i < size; ++i) {
				unit.skillIds[i] = packet.getInputStream().readShort();
			}
		}
		catch (Exception ex) {}
	}

	public static void handleByteBlob(final Packet packet) {
		try {
			// The length is a signed byte; a value above 127 reads as negative, array creation
			// throws, and the packet is dropped without notice.
			final byte size = packet.getInputStream().readByte();
			final byte[] data = new byte[size];
			for (int i = 0; i < size; ++i) {
				data[i] = packet.getInputStream().readByte();
			}
			final ByteBlob blob = new ByteBlob();
			blob.load(data, (byte)0);
			GameState.setBlob(blob);
		}
		catch (Exception ex) {}
	}

	public static void handleLoginResult(final Packet packet) {
		try {
			final byte result = packet.getInputStream().readByte();
			if (result == 0) {
				final String message = packet.getInputStream().readUTF();
				GameState.menuScreen.mode = 0;
				GameState.menuScreen.reset();
				GameState.setStatus(message);
			}
		}
		catch (Exception ex) {}
	}

	public static void handleUpdateStates(final Packet packet) {
		try {
			final short targetId = packet.getInputStream().readShort();
			for (int i = 0; i < World.units.size(); ++i) {
				final Unit unit = (Unit)World.units.get(i);
				// The status bytes are read inside the loop for each unit whose id matches; a
				// status of 0 clears the end time.
				if (unit.id == targetId) {
					unit.statusType = packet.getInputStream().readByte();
					if (unit.statusType != 0) {
						unit.statusEnd = packet.getInputStream().readInt();
					}
					else {
						unit.statusEnd = 0L;
					}
				}
			}
		}
		catch (Exception ex) {}
	}

	public static void handleRemoveTarget(final Packet packet) {
		try {
			final short targetId = packet.getInputStream().readShort();
			final Unit unit = Unit.find(targetId, (byte)1);
			boolean invis = false;
		
			if (unit != null) {
				// The target is cleared only when it lies horizontally outside the visible area;
				// units on screen are left as they are.
				if (unit.posX < GameScreen.currentScreen.viewX 
						|| unit.posX > GameScreen.currentScreen.viewX + GameCanvas.canvasWidth) {
					invis = true;
				}
				if (invis) {
					unit.hp = 0;
					unit.setTarget((Unit) null);
				}
			}
		}
		catch (Exception e) {
			return;
		}
	}

	public static void handleDamageMessage(final Packet packet) {
		try {
			final short nameId = packet.getInputStream().readShort();
			final byte level = packet.getInputStream().readByte();
			final short hp = packet.getInputStream().readShort();
			final short mpMax = packet.getInputStream().readShort();
			Fonts font = Fonts.NORMAL;
			// The alert font is used once the value reaches or passes the maximum.
			if (hp >= mpMax) {
				font = Fonts.ALERT;
			}
			if (level == 1) {
				final ChatLog entry = Catalog.lookup(nameId);
				final String text = new StringBuffer().append(Texts.LEVEL_PREFIX).append(" ").append(entry.name).append(": ").append(hp).append("/").append(mpMax).toString();
				Cursor.show(text, font);
			}
			else if (level == 5) {
				// Ids past the end of the key table are ignored.
				if (nameId >= QuestTarget.lookupKeys.length) {
					return;
				}
				final String text = new StringBuffer().append(Texts.ITEM_PREFIX).append(" ").append(QuestTarget.lookupKeys[nameId]).append(": ").append(hp).append("/").append(mpMax).toString();
				Cursor.show(text, font);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void handleHitEffect(final Packet packet) {
		try {
			final short effectId = packet.getInputStream().readShort();
			final byte effectType = packet.getInputStream().readByte();
			final short x = packet.getInputStream().readShort();
			final short y = packet.getInputStream().readShort();
			
			final Unit unit = Unit.find(effectId, effectType);
			if (unit != null) {
				// No effect is spawned on a unit that is already dead.
				if (unit.isDead()) {
					return;
				}
				else {
					GameScreen2.spawnEffect((short)56, 0, x, y, effectId, effectType,
							(byte)unit.facing, unit);
				}
			}
		}
		catch (Exception ex) {}
	}

	public static void handleSkillEffect(final Packet packet) {
		try {
			final short effectId = packet.getInputStream().readShort();
			final byte kind = packet.getInputStream().readByte();
			new StringBuffer().append("SkillSpec cat = ").append(kind).toString();
			
			final ObjectList targetList = new ObjectList();
			final ObjectList path = new ObjectList();
			
			final Unit actor = Unit.find(effectId, kind);
			// An unknown or dead actor stops the read here; the rest of the packet is not
			// consumed.
			if (actor == null || actor.isDead()) {
				return;
			}
			
			final short skillId = packet.getInputStream().readShort();
			final SkillData skillData = new SkillData(actor.id, actor.level);
			short skillValue = packet.getInputStream().readShort();
			byte skillMode = packet.getInputStream().readByte();

			switch (skillId) {
				case 10014:
					GameScreen2.spawnEffect((short)69, 0, 0, 0, effectId, kind, (byte)actor.facing, actor);
					break;
				
				case 10016: {
					// Skill 10016 skips two shorts, then spawns one effect per path tile.
					packet.getInputStream().readShort();
					packet.getInputStream().readShort();
					final byte pathCount = packet.getInputStream().readByte();
					
					for (int k = 0; k < pathCount; ++k) {
						final Bullet tile = new Bullet(packet.getInputStream().readShort(), 
								packet.getInputStream().readShort());
						GameScreen2.spawnEffect((short)70, 0, tile.x, tile.y, effectId, kind, (byte)actor.facing, actor);
					}
					break;
				}
					
				default: {
					// Any mode other than 0 or 2 is treated as 0.
					if (skillMode != 0 && skillMode != 2) {
						skillMode = 0;
					}
					
					final ItemStack skill = new ItemStack((short)-1, skillId);
					// The first value sets up the skill; the next short read replaces it before
					// setValues.
					skill.init((byte)2, (short)0, skillValue);
					skillValue = packet.getInputStream().readShort();
					short effectCode = packet.getInputStream().readShort();
					final byte pathCount = packet.getInputStream().readByte();
					
					for (int k2 = 0; k2 < pathCount; ++k2) {
						path.add(new Bullet(packet.getInputStream().readShort(), 
								packet.getInputStream().readShort()));
					}
					skill.setValues(skillValue, effectCode, path, skillMode);
					targetList.add(skillData);
					actor.sendMessage(skill, targetList);
					break;
				}
			}
		}
		catch (Exception ex3) {}
	}

	public static void handleHpUpdate(final Packet packet) {
		try {
			final short actorId = packet.getInputStream().readShort();
			final byte actorType = packet.getInputStream().readByte();
			final int curHp = packet.getInputStream().readInt();
			final int maxHp = packet.getInputStream().readInt();
			final short effectId = packet.getInputStream().readShort();
			final short effectTileX = packet.getInputStream().readShort();
			
			final Unit unit = Unit.find(actorId, actorType);
			if (unit != null) {
				if (unit.isDead()) {
					return;
				}
				else {
					unit.maxHp = maxHp;
					new StringBuffer().append("add hp eff name=").append(unit.name).append(" maxhp=").append(unit.maxHp).toString();
					// The text shows the change in hp, for example 100 to 130 gives "+30" and 130
					// to 100 gives "-30"; nothing is shown when the value is unchanged.
					String str = new StringBuffer().append(curHp - unit.hp).toString();
					if (curHp > unit.hp) {
						str = new StringBuffer().append("+").append(curHp - unit.hp).toString();
					}
					if (curHp - unit.hp != 0) {
						// The offset is the height divided by 4 and then times 3, in integer
						// steps: a height of 40 puts the text 30 above the unit.
						GameScreen2.addFloatingText(str, unit.posX, unit.posY - unit.height / 4 * 3, (byte)3);
					}
					unit.hp = curHp;
					if (effectId != -1) {
						unit.setEffect(effectId, effectTileX);
					}
					// After its own hp changes, the local player reports its position.
					if (unit == GameScreen2.ackInput) {
						Network.instance().sendPosition((short)unit.posX, (short)unit.posY);
					}
					new StringBuffer().append("nhan update HP=").append(curHp).append("  ").append(maxHp).append(" ideff = ").append(effectId).toString();
				}
			}
		}
		catch (Exception ex) {}
	}

	public static void handleMailData(final Packet packet) {
		try {
			++ChatManager2.count;
			final String text = packet.getInputStream().readUTF();
			// Everything left in the packet after the text is taken as raw bytes.
			final byte[] bytes = new byte[packet.getInputStream().available()];
			packet.getInputStream().read(bytes);
			DebugLog.logger.add(new DataPacket(text, bytes));
		}
		catch (Exception ex) {}
	}

	public static void handleSuccessMessage(final Packet packet) {
		try {
			String text = packet.getInputStream().readUTF();
			
			for (int i = 0; i < Texts.REPLACE_KEYS.length ; ++i) {
				// The keys table holds pairs, key then replacement, so a match at i takes the
				// entry at i + 1.
				if (text.compareTo(Texts.REPLACE_KEYS[i]) == 0) {
					text = Texts.REPLACE_KEYS[i+1];
					break;
				}
			}
			ChatManager2.addMessage(new StringBuffer().append(Texts.PREFIX_TEXT).append(text).toString());
			final short i = packet.getInputStream().readShort();
			ChatManager2.setFocus(0, i);
		}
		catch (Exception ex) {}
	}

	public static void connectAndSync() {
		try {
			ChatManager2.addMessage(Texts.SERVER_NOTICE);
			ChatManager2.mode = 3;
			// The timer starts at the current number of logged packets.
			ChatManager2.timer = DebugLog.logger.size();
			GameState.soundPlayer.refresh();
		}
		catch (Exception ex) {}
	}

	public static void handleTargetList(final Packet packet) {
		try {
			final byte size = packet.getInputStream().readByte();
			// An empty or negative count hides the list and resets the selection without reading
			// more.
			if (size <= 0) {
				Cursor.listVisible = false;
				Player.lastId = -1;
				Cursor.selectedIndex = -1;
				return;
			}
			Cursor.listVisible = true;
			Player.lastId = -1;
			Player.cooldowns = new short[size];
			for (int i = 0; i < size; ++i) {
				Player.cooldowns[i] = packet.getInputStream().readShort();
			}
			Cursor.delay = 30;
			Cursor.selectedIndex = -1;
		}
		catch (Exception ex) {}
	}
	
	public final void readCharacter(final Packet packet) {
		try {
			final Unit unit = new Unit();
			unit.name = packet.getInputStream().readUTF();
			unit.maxHp = packet.getInputStream().readInt();
			unit.maxMp = packet.getInputStream().readInt();
			unit.hp = packet.getInputStream().readInt();
			unit.mp = packet.getInputStream().readInt();
			unit.tileX = packet.getInputStream().readShort();
			unit.tileY = packet.getInputStream().readShort();
			unit.setPosX(packet.getInputStream().readShort());
			unit.setPosY(packet.getInputStream().readShort());
			final short clanId = packet.getInputStream().readShort();
			// Clan rank and name are present only when the clan id is 0 or more.
			if (clanId >= 0) {
				unit.clan = new ActorData();
				unit.clan.id = clanId;
				unit.clan.rank = packet.getInputStream().readShort();
				final String clanName = GameMidlet.localize(packet.getInputStream().readUTF());
				unit.clan.name = clanName;
			}
			final byte size = packet.getInputStream().readByte();
			new StringBuffer().append("size ").append(size).toString();
			final short[] mWear = new short[size];
			// Slots start at -1, which marks an empty slot; only worn slots get an item and id.
			for (int i = 0; i < mWear.length; ++i) {
				mWear[i] = -1;
			}
			for (int i = 0; i < size; ++i) {
				final byte isWear = packet.getInputStream().readByte();
				if (isWear == 1) {
					final ArmorItem item = readItemData(packet);
					// Equipment is keyed by the slot index written as a string.
					unit.equipment.put(new StringBuffer().append(i).toString(), item);
					mWear[i] = packet.getInputStream().readShort();
				}
				new StringBuffer().append("isWear ").append(isWear).append(" mWear ").append(i).append(" = ").append(mWear[i]).toString();
			}

			unit.setEquipIds(mWear);
			final byte weaponFlag = packet.getInputStream().readByte();
			// The weapon short is always read but applied only when the flag is 0.
			final short weapon = packet.getInputStream().readShort();
			if (weaponFlag == 0) {
				unit.weaponSlot = weapon;
			}
			unit.setBonus = packet.getInputStream().readByte();
			new StringBuffer().append("fullset = ").append(unit.setBonus).toString();
			final ItemSlotPanel panel = new ItemSlotPanel(unit);
			GameState.setPanel(panel);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void handleMapData(final Packet packet) {
		try {
			// The whole remainder of the packet is passed to the animation parser.
			final byte[] data = new byte[packet.getInputStream().available()];
			packet.getInputStream().read(data);
			SpriteAnimator.parseAnimation(data, true);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void handleSetMaxHp(final Packet packet) {
		try {
			GameScreen2.ackInput.maxHpBase = packet.getInputStream().readInt();
		}
		catch (Exception ex) {}
	}
}
