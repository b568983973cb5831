/*
 * Decodes server packets and applies them to shared static game state: the local player in
 * GameScreen.gameData, Network, Game, Session, ClientState and DownloadScreen. Each handler reads
 * fields from conn.getDataInput() in a fixed order, so the order of reads is the packet layout,
 * and skipping or reordering a read misaligns every later field. Most handlers wrap the whole
 * decode in one try block and either print the stack trace or drop the packet silently, which
 * keeps any changes made before the failing read. loadGameData compares server data versions
 * against cached ones and either requests fresh tables or loads stored copies before resuming
 * login.
 */
package game6;

import game6.com.silvershield.onepiece.GameMidlet;

public final class PacketHandler extends BaseScreen {

	public PacketBuffer connection = null;
	private static short bonus;
	private static short lastAck;

	/**
	 * Reads one player record: an int id, a UTF name, six shorts (level, job, str, agi, intel,
	 * luck), then exp and coins ints. On a read failure the stack trace is printed and the partly
	 * filled Buff is returned, or null if the id itself could not be read.
	 */
	private static Buff readItemRecord(PacketBuffer conn) {
		Buff iu = null;
		try {
			int id = conn.getDataInput().readInt();
			iu = new Buff(id);
			iu.name = conn.getDataInput().readUTF();
			// A name equal to the local player's name (compareTo returns 0) marks the record as
			// the player's own.
			if (iu.name.compareTo(GameScreen.gameData.name) == 0) {
				iu.isSelf = true;
			}
			short level = conn.getDataInput().readShort();
			short job = conn.getDataInput().readShort();
			short str = conn.getDataInput().readShort();
			short agi = conn.getDataInput().readShort();
			short intel = conn.getDataInput().readShort();
			short luck = conn.getDataInput().readShort();
			iu.actor = new Actor();
			iu.actor.setLevel(level);
			iu.actor.setJob(job);
			iu.actor.str = str;
			iu.actor.agi = agi;
			((Actor) iu.actor).intel = intel;
			iu.actor.luck = luck;
			iu.actor.exp = conn.getDataInput().readInt();
			iu.actor.coins = conn.getDataInput().readInt();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iu;
	}

	/**
	 * Reads a shop entry: a short id, a UTF name passed through GameMidlet.convertText, raw UTF
	 * text, then level and value shorts. As in readItemRecord, a failed read yields a partly
	 * filled Buff or null.
	 */
	private static Buff readShopItem(PacketBuffer conn) {
		Buff val = null;
		try {
			short id = conn.getDataInput().readShort();
			val = new Buff(id);
			String tmp = conn.getDataInput().readUTF();
			val.name = GameMidlet.convertText(tmp);
			val.text = conn.getDataInput().readUTF();
			val.level = conn.getDataInput().readShort();
			val.value = conn.getDataInput().readShort();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return val;
	}

	/**
	 * Builds a chat message from a style byte, converted UTF text and a font index byte, then
	 * appends it through ClientState.addMessage.
	 */
	public static void onServerInfo(PacketBuffer conn) {
		try {
			byte fontE = conn.getDataInput().readByte();
			String text = conn.getDataInput().readUTF();
			text = GameMidlet.convertText(text);
			byte fontI = conn.getDataInput().readByte();
			ChatMessage msg = new ChatMessage(text, fontE);
			Fonts fonts = null;
			// Styles 0 and 1 choose between two font lookups; any other style leaves fonts null,
			// and that null is still passed to setFont.
			if (fontE == 0) {
				fonts = lookupFont(fontI);
			}
			if (fontE == 1) {
				fonts = lookupFontAlt(fontI);
			}
			msg.setFont(fonts);
			// The trailing short is optional: if the packet ends before it, the inner catch
			// swallows the failure, so the message is still added with extra left unset.
			try {
				short name = conn.getDataInput().readShort();
				msg.extra = name;
			} catch (Exception e) {
			}
            ClientState.addMessage(msg);
			new StringBuffer("vao day info server info=").append(text).toString();
			return;
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Reads a series of data-version shorts and compares each with the version cached in Network.
	 * A mismatch requests that table from the server with a request code; a match loads the
	 * locally stored copy instead. Finishes by resetting game state and then either reconnecting
	 * from the login screen or reactivating the dialog.
	 */
	public static void loadGameData(PacketBuffer conn) {
		try {
			short avatarVersion = conn.getDataInput().readShort();
			short potionVersion = conn.getDataInput().readShort();
			// While Game.isLoading is set, the monster and potion tables are neither requested nor
			// loaded and only Session.forceReload is set, but both version shorts have already
			// been consumed, so later fields stay aligned.
			if (!Game.isLoading) {
				if (avatarVersion != Network.dataIdMon) {
                    Network.getInstance().request((byte) 15);
				} else {
					SpawnInfo.load(ResourceLoader.openStream("dataMon"), false);
				}
				if (potionVersion != Network.dataIdPotion) {
                    Network.getInstance().request((byte) 28);
				} else {
					SpawnedItem.load(ResourceLoader.openStream("dataPotion"), false, (byte) 4);
				}
			} else {
				Session.forceReload = true;
			}
			short meshVersion = conn.getDataInput().readShort();
			if (meshVersion != Network.dataIdAttri) {
                Network.getInstance().request((byte) 2);
			} else {
				Item.loadTemplates(ResourceLoader.openStream("dataAttri"), false);
			}
			// Discarded short, read only so that the name-map version falls at the right position.
			conn.getDataInput().readShort();
			short nameMapVersion = conn.getDataInput().readShort();
			if (nameMapVersion != Network.dataIdNameMap) {
                Network.getInstance().request((byte) 6);
			} else {
				Config.load(ResourceLoader.openStream("dataNameMap"), false);
			}
			short potionQuestVersion = conn.getDataInput().readShort();
			if (potionQuestVersion != Network.dataIdPotionQuest) {
                Network.getInstance().request((byte) 7);
			} else {
				Quest.readNames(ResourceLoader.openStream("dataNamePotionquest"), false);
			}
			// Another discarded short, read to keep the image version that follows aligned.
			conn.getDataInput().readShort();
			short imageVersion = conn.getDataInput().readShort();
			// Image data is not requested here. On a new version the old image cache is cleared
			// unless the cached version is -1, and the new version is stored under
			// "VerdataImageSave" so the next comparison matches.
			if (imageVersion != Network.dataIdVersion) {
				if (Network.dataIdVersion != -1)
					GameMidlet.clearImageData();
				Network.dataIdVersion = imageVersion;
				ResourceLoader.store(imageVersion, "VerdataImageSave");
			}
			short upgradeVersion = conn.getDataInput().readShort();
			if (upgradeVersion != Network.dataIdUpgrade) {
                Network.getInstance().request((byte) 12);
			} else {
				UpgradeDataLoader.load(ResourceLoader.openStream("dataUpgradeSave"), false);
			}
			short potionclanVersion = conn.getDataInput().readShort();
			if (potionclanVersion != Network.dataIdPotionClan) {
                Network.getInstance().request((byte) 29);
			} else {
				SpawnedItem.load(ResourceLoader.openStream("dataPotionClan"), false, (byte) 8);
			}
			// Reached only after every version field has been read; a failed read jumps to the
			// catch, so login is not resumed.
			LoginScreen.connecting = true;
			Game.resetAll();
			// In the login state the current user and password box contents are reused to connect
			// again; in the dialog state the dialog is only reactivated.
			if (Game.state == Game.loginScreen) {
				Game.loginScreen.connect(false, (byte) 0, Game.loginScreen.userBox.getText(),
						Game.loginScreen.passBox.getText());
			} else if (Game.state == Game.dialogState) {
				DialogUI.setActive(true);
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Reads a mode byte, an optional reference, header and body strings and a list of missile
	 * entries, then routes them by mode either into a new player object or into a menu.
	 */
	public static void onBattleStart(PacketBuffer conn) {
		try {
			byte mode = conn.getDataInput().readByte();
			// Only mode 21 carries the reference short; for every other mode it stays -1, and
			// GameScreen.ignoreIdFlag forces -1 even for mode 21.
			short ref = -1;
			if (mode == 21) {
				ref = conn.getDataInput().readShort();
			}
			if (GameScreen.ignoreIdFlag) {
				ref = -1;
			}
			String header = conn.getDataInput().readUTF();
			String body = conn.getDataInput().readUTF();
			// The count is a signed byte, so a value above 127 arrives negative, the array
			// allocation throws, and the handler ends in the catch.
			byte count = conn.getDataInput().readByte();
			Missile[] missiles = new Missile[count];
			// Each entry holds a kind byte, a UTF name, a short flag, an int stored as level and
			// an invisibility byte. The loop index becomes the missile id, and its position starts
			// at 0,0.
			for (int i = 0; i < count; i++) {
				byte kind = conn.getDataInput().readByte();
				String missileName = conn.getDataInput().readUTF();
				short clanFlag = conn.getDataInput().readShort();
				int hoi = conn.getDataInput().readInt();
				byte isInvisible = conn.getDataInput().readByte();
				Missile missile = new Missile((short) i, kind, missileName, 0, 0, clanFlag, isInvisible);
				missile.level = hoi;
				missiles[i] = missile;
			}
			MenuState menuWindow = new MenuState();
			// Modes 23 and 24 differ only in the short passed to the Missile constructor (325 or
			// 326). Both wrap the list in a missile placed at the local player's position and add
			// it through GameScreen.addPlayer.
			if (mode == 23) {
				Missile gMissile = new Missile((short) -1, (byte) 4, Strings.missileTitle, GameScreen.gameData.x,
						GameScreen.gameData.y, (short) 325, (byte) 4);
				((Actor) gMissile).missiles = missiles;
				GameScreen.addPlayer(gMissile);
			} else if (mode == 24) {
				Missile gMissile = new Missile((short) -1, (byte) 4, Strings.missileTitle, GameScreen.gameData.x,
						GameScreen.gameData.y, (short) 326, (byte) 4);
				((Actor) gMissile).missiles = missiles;
				GameScreen.addPlayer(gMissile);
			} else if (mode == 22) {
				menuWindow.init(mode, header, body, missiles, ref, GameScreen.gameData);
				Game.pendingMenu = menuWindow;
			} else {
				menuWindow.init(mode, header, body, missiles, ref);
				Game.setMenuState(menuWindow);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onChatMessage(PacketBuffer conn) {
		try {
			byte kind = conn.getDataInput().readByte();
			// Only kind 0 is handled; any other kind returns after one byte and leaves the rest of
			// the packet unread.
			if (kind != 0)
				return;
			short tmp = conn.getDataInput().readShort();
			String speaker = conn.getDataInput().readUTF();
			short gift = conn.getDataInput().readShort();
			byte genderBits = 0;
			// The gender byte is optional and is read only if bytes remain; otherwise 0 is passed
			// on.
			if (conn.getDataInput().available() > 0) {
				genderBits = conn.getDataInput().readByte();
			}
			Buff.showMessage(tmp, (byte) 3, speaker, Strings.chatTitle, gift, genderBits);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads a fixed header of nine fields, then per-target data, then a trailing level byte that
	 * may add a stop position.
	 */
	public static void onAttackResult(PacketBuffer conn) {
		try {
			byte flags = conn.getDataInput().readByte();
			short skillId = conn.getDataInput().readShort();
			short skillClass = conn.getDataInput().readShort();
			byte targetType = conn.getDataInput().readByte();
			short casterId = conn.getDataInput().readShort();
			short targetId = conn.getDataInput().readShort();
			int risk = conn.getDataInput().readInt();
			byte targetType2 = conn.getDataInput().readByte();
			byte targetCount = conn.getDataInput().readByte();
			// With flags equal to 1, the actor found by skillClass and targetType is set to action
			// 1 toward targetId, unless it is the local player.
			if (flags == 1) {
				Actor caster = Actor.findActor(skillClass, targetType);
				if (caster != null && caster != GameScreen.gameData) {
					caster.setAction((byte) 1, targetId, (short) 0);
				}
			}
			Projectile shot = new Projectile(skillId);
			shot.setLifetime(risk);
			shot.sourceId = casterId;
			ObjectList targets = new ObjectList();
			// How many bytes each target consumes depends on the local lookup. Slot entries are
			// read only when the target resolves to the local player, and a target not found
			// locally adds no further reads.
			for (int i = 0; i < targetCount; i++) {
				short targetRef = conn.getDataInput().readShort();
				Actor target = Actor.findActor(targetRef, targetType2);
				if (target != null) {
					targets.add(target);
					if (target == GameScreen.gameData) {
						byte slotCount = conn.getDataInput().readByte();
						for (int j = 0; j < slotCount; j++) {
							byte slotIndex = conn.getDataInput().readByte();
							short effect = conn.getDataInput().readShort();
							SlotEntry entry = new SlotEntry(slotIndex, effect);
							shot.entries.add(entry);
						}
					}
					// Projectiles of type 2057 also apply effect 3 with the projectile's damage
					// before the projectile itself is applied.
					if (shot.type == 2057) {
						target.applyEffect((short) 3, shot.damage);
					}
					target.applyProjectile(shot);
				}
			}
			// A level of 3 adds three position shorts, marks the shot done at that stop point, and
			// refreshes every target collected above.
			byte level = conn.getDataInput().readByte();
			if (level == 3) {
				short posX = conn.getDataInput().readShort();
				short posY = conn.getDataInput().readShort();
				short posZ = conn.getDataInput().readShort();
				shot.done = true;
				shot.stopX = posX;
				shot.stopY = posY;
				shot.stopZ = posZ;
				for (int i = 0; i < targets.size(); i++) {
					Actor a = (Actor) targets.get(i);
					a.refresh();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Player, settings and the player list are reset before any field is read, so the reset
	 * happens even when the packet turns out short. Session.ready is set and the phase applied
	 * only after all reads succeed, and failures are swallowed.
	 */
	public static void onRestoreState(PacketBuffer conn) {
		try {
			Session.pendingCount = 0;
			Game.player.reset();
			Game.settings.pendingSettings = Game.settings.currentSettings;
			GameScreen.resetPlayers();
			byte partyLeader = conn.getDataInput().readByte();
			Game.player.partyLeaderId = partyLeader;
			byte phase = conn.getDataInput().readByte();
			((Actor) GameScreen.gameData).target = null;
			GameScreen.gameData.x = conn.getDataInput().readShort();
			GameScreen.gameData.y = conn.getDataInput().readShort();
			// The stats arrive in the order maxHp, hp, mp, maxMp, so mp precedes maxMp but follows
			// hp.
			GameScreen.gameData.maxHp = conn.getDataInput().readInt();
			GameScreen.gameData.hp = conn.getDataInput().readInt();
			GameScreen.gameData.mp = conn.getDataInput().readInt();
			GameScreen.gameData.maxMp = conn.getDataInput().readInt();
			Session.mode = conn.getDataInput().readByte();
			Session.worldId = conn.getDataInput().readShort();
			Session.ready = true;
			Game.sessionState.setPhase(phase);
		} catch (Exception e) {
		}
	}

	/**
	 * Replaces the skill id array of the type-0 actor with the given id. A failed lookup or read
	 * throws inside the try, and the packet is dropped silently.
	 */
	public static void onSetSkillList(PacketBuffer conn) {
		try {
			short charId = conn.getDataInput().readShort();
			byte count = conn.getDataInput().readByte();
			Actor a = Actor.findActor(charId, (byte) 0);
			a.skillIds = new short[count];
			for (int i = 0; i < count; i++) {
				short skillId = conn.getDataInput().readShort();
				a.skillIds[i] = skillId;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Reads a byte array prefixed by a signed length byte, wraps it in a ByteBlob initialised with
	 * 0, and hands it to Game.setBlob. A length above 127 reads as negative and makes the
	 * allocation throw, which is swallowed.
	 */
	public static void onLoadEncodedData(PacketBuffer conn) {
		try {
			byte length = conn.getDataInput().readByte();
			byte[] bytes = new byte[length];
			for (int i = 0; i < length; i++) {
				bytes[i] = conn.getDataInput().readByte();
			}
			ByteBlob blob = new ByteBlob();
			blob.init(bytes, (byte) 0);
			Game.setBlob(blob);
		} catch (Exception e) {
		}
	}

	public static void onLoginError(PacketBuffer conn) {
		try {
			byte reason = conn.getDataInput().readByte();
			// Only reason 0 carries a message. It sets the login screen mode to 0, refreshes its
			// selection and shows the text.
			if (reason != 0)
				return;
			String details = conn.getDataInput().readUTF();
			Game.loginScreen.mode = 0;
			Game.loginScreen.updateSelection();
			Game.showMessage(details);
		} catch (Exception e) {
		}
	}

	public static void onUpdateCooldown(PacketBuffer connection) {
		try {
			short actorId = connection.getDataInput().readShort();
			// Every actor is scanned. For each actor whose id matches, a flag byte and possibly an
			// int are read, so the data is consumed once per match and not at all when nothing
			// matches.
			for (int i = 0; i < ActorList.actors.size(); i++) {
				Actor a = (Actor) ActorList.actors.get(i);
				if (a.id == actorId) {
					a.timerFlag = connection.getDataInput().readByte();
					if (a.timerFlag != 0) {
						a.timerValue = connection.getDataInput().readInt();
					} else {
						// A zero flag clears the timer instead of reading a value.
						a.timerValue = 0L;
					}
				}
			}
		} catch (Exception e) {
		}
	}

	public static void onClearTarget(PacketBuffer connection) {
		try {
			short actorId = connection.getDataInput().readShort();
			// Only type-1 actors are looked up. An x equal to viewX or to viewX plus screenWidth
			// counts as visible and is left alone.
			Actor a = Actor.findActor(actorId, (byte) 1);
			if (a == null)
				return;
			// only actors outside the visible area are cleared
			if (a.x < ScreenView.currentScreen.viewX
					|| a.x > ScreenView.currentScreen.viewX + GameCanvas.screenWidth) {
				a.hp = 0;
				a.setTarget((Actor) null);
				return;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Adds a "prefix name: level/hp" line to the chat log. The alert font is used once level
	 * reaches hp, for example 5/5 or 6/5, and the normal font for 4/5.
	 */
	public static void onDamageLog(PacketBuffer connection) {
		try {
			short targetId = connection.getDataInput().readShort();
			byte targetType = connection.getDataInput().readByte();
			short level = connection.getDataInput().readShort();
			short hp = connection.getDataInput().readShort();
			Fonts font = Fonts.normal;
			if (level >= hp) {
				font = Fonts.alert;
			}
			// Type 1 takes its name from SpawnTable, and type 5 indexes ListEntry.codes only when
			// the id is below its length. Any other type produces no message.
			if (targetType == 1) {
				SpawnInfo info = SpawnTable.findSpawn(targetId);
				StringBuffer str = new StringBuffer(String.valueOf(Strings.levelPrefix)).append(" ").append(info.name)
						.append(": ").append(level).append("/").append(hp);
				ClientState.addMessage(str.toString(), font);
			} else if (targetType == 5) {
				if (targetId < ListEntry.codes.length) {
					StringBuffer str = new StringBuffer(String.valueOf(Strings.codePrefix));
					str.append(" ").append(ListEntry.codes[targetId]).append(": ").append(level).append("/").append(hp);
					ClientState.addMessage(str.toString(), font);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Spawns effect 56 with the received animation and element ids on a live actor. Unknown or
	 * dead actors are ignored.
	 */
	public static void onUseItem(PacketBuffer connection) {
		try {
			short targetId = connection.getDataInput().readShort();
			byte targetType = connection.getDataInput().readByte();
			short animId = connection.getDataInput().readShort();
			short elementId = connection.getDataInput().readShort();
			Actor caster = Actor.findActor(targetId, targetType);
			if (caster == null || caster.isDead())
				return;
			GameScreen.spawnEffect((short) 56, 0, animId, elementId, targetId, targetType, (byte) caster.kind, caster);
		} catch (Exception e) {
		}
	}

	/**
	 * Decodes a skill cast by a live actor, with the layout chosen by animId. 10016 skips two
	 * shorts and spawns effect 70 at each listed point, and 10014 spawns effect 69 with no further
	 * reads. Any other id builds an Owner with a start point and target points and queues it on
	 * the source actor.
	 */
	public static void onSkillCast(PacketBuffer connection) {
		try {
			short targetId = connection.getDataInput().readShort();
			byte targetType = connection.getDataInput().readByte();
			new StringBuffer("SkillSpec cat = ").append(targetType).toString();
			ObjectList skillList = new ObjectList();
			ObjectList targetList = new ObjectList();
			Actor source = Actor.findActor(targetId, targetType);
			if (source == null) {
				return;
			}
			if (source.isDead())
				return;
			// The animation id, distance and second type are read only after the source is found
			// alive; for missing or dead actors the rest of the packet stays unread.
			short animId = connection.getDataInput().readShort();
			SkillInfo info = new SkillInfo(source.id, source.level);
			short distance = connection.getDataInput().readShort();
			byte secondType = connection.getDataInput().readByte();
			switch (animId) {
			case 10016:
				connection.getDataInput().readShort();
				connection.getDataInput().readShort();
				byte count = connection.getDataInput().readByte();
				for (int i = 0; i < count; i++) {
					Bullet bullet = new Bullet(connection.getDataInput().readShort(), connection.getDataInput().readShort());
					GameScreen.spawnEffect((short) 70, 0, bullet.x, bullet.y, targetId, targetType, (byte) source.kind,
							source);
				}
				break;
			case 10014:
				GameScreen.spawnEffect((short) 69, 0, 0, 0, targetId, targetType, (byte) source.kind, source);
				return;
			default:
				// Only values 0 and 2 are kept; any other value becomes 0 before it reaches
				// configure.
				if (secondType != 0 && secondType != 2) {
					secondType = 0;
				}
				// The Owner is configured twice: first with 2, 0 and the distance, then with the
				// start point, target list and second type.
				Owner owner = new Owner((short) -1, animId);
				owner.configure((byte) 2, (short) 0, distance);
				short startX = connection.getDataInput().readShort();
				short startY = connection.getDataInput().readShort();
				byte targetCount = connection.getDataInput().readByte();
				for (int i = 0; i < targetCount; i++) {
					Bullet target = new Bullet(connection.getDataInput().readShort(),
							connection.getDataInput().readShort());
					targetList.add(target);
				}
				owner.configure(startX, startY, targetList, secondType);
				skillList.add(info);
				source.enqueueAction(owner, skillList);
				return;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Applies an absolute hp value to a live actor and shows the change as floating text. Going
	 * from 80 to 100 shows "+20", going from 100 to 80 shows "-20", and an unchanged value shows
	 * nothing.
	 */
	public static void onHpUpdate(PacketBuffer connection) {
		try {
			short targetId = connection.getDataInput().readShort();
			byte targetType = connection.getDataInput().readByte();
			int level = connection.getDataInput().readInt();
			int maxHp = connection.getDataInput().readInt();
			short spId = connection.getDataInput().readShort();
			short spDuration = connection.getDataInput().readShort();
			Actor a = Actor.findActor(targetId, targetType);
			if (a == null || a.isDead())
				return;
			a.maxHp = maxHp;
			new StringBuffer("add hp eff name=").append(a.name).append(" maxhp=").append(a.maxHp).toString();
			// Losses already carry their minus sign from the number itself, so only gains need an
			// explicit plus.
			String txt = new StringBuffer().append(level - a.hp).toString();
			if (level > a.hp) {
				txt = new StringBuffer("+").append(level - a.hp).toString();
			}
			if (level - a.hp != 0) {
				// The text sits three quarters of the actor's height above its y. Division runs
				// first, so a height of 50 gives 50/4*3 = 36.
				GameScreen.showDamageText(txt, a.x, a.y - a.height / 4 * 3, (byte) 3);
			}
			// hp is overwritten only after the difference has been computed; in the reverse order
			// the difference would always be zero.
			a.hp = level;
			// An spId of -1 means no status effect is applied.
			if (spId != -1) {
				a.applyEffect(spId, spDuration);
			}
			// After the local player's hp changes, its current position is sent to the server.
			if (a == GameScreen.gameData) {
				Network.getInstance().sendPosition((short) a.x, (short) a.y);
			}
			new StringBuffer("nhan update HP=").append(level).append("  ").append(maxHp).append(" ideff = ")
					.append(spId).toString();
		} catch (Exception e) {
		}
	}

	/**
	 * Counts the packet first, then reads a UTF file name and takes every remaining byte as the
	 * file's contents, queuing both as a DataPacket for later processing.
	 */
	public static void onFileReceived(PacketBuffer connection) {
		try {
			DownloadScreen.receivedCount++;
			String fileName = connection.getDataInput().readUTF();
			byte[] data = new byte[connection.getDataInput().available()];
			connection.getDataInput().read(data);
			DebugLog.queue.enqueue(new DataPacket(fileName, data));
		} catch (Exception e) {
		}
	}

	/**
	 * A received text equal to an entry of noticeTable is replaced by the entry that follows it.
	 * The result is added with the announce prefix, followed by a short placed at position 0.
	 */
	public static void onNoticeText(PacketBuffer connection) {
		try {
			String varText = connection.getDataInput().readUTF();
			for (int i = 0; i < Strings.noticeTable.length; i++) {
				if (varText.compareTo(Strings.noticeTable[i]) == 0) {
					varText = Strings.noticeTable[i + 1];
					break;
				}
			}
			StringBuffer sb = new StringBuffer(String.valueOf(Strings.announcePrefix));
			DownloadScreen.addMessage(sb.append(varText).toString());
			DownloadScreen.addMessageAt(0, connection.getDataInput().readShort());
		} catch (Exception e) {
		}
	}

	/**
	 * Switches the download screen to mode 3 and records the current queue size before the updater
	 * runs.
	 */
	public static void onConnected() {
		try {
			DownloadScreen.addMessage(Strings.connectedMsg);
			DownloadScreen.mode = 3;
			DownloadScreen.queueSize = DebugLog.queue.size();
			Game.updater.update();
		} catch (Exception e) {
		}
	}

	/**
	 * A count of zero or less clears the pending flag and both indices. Otherwise the quest id
	 * list is replaced, the pending flag set, and refreshDelay set to 30.
	 */
	public static void onBuffList(PacketBuffer connection) {
		try {
			byte count = connection.getDataInput().readByte();
			if (count <= 0) {
				ClientState.hasPending = false;
				Player.lastUnitIndex = -1;
				ClientState.selectedIndex = -1;
				return;
			}
			ClientState.hasPending = true;
			Player.lastUnitIndex = -1;
			Player.pendingQuestIds = new short[count];
			for (int i = 0; i < count; i++) {
				short questId = connection.getDataInput().readShort();
				Player.pendingQuestIds[i] = questId;
			}
			ClientState.refreshDelay = 30;
			ClientState.selectedIndex = -1;
		} catch (Exception e) {
		}
	}

	/**
	 * Unlike the static handlers this is an instance method. It builds a separate Actor from the
	 * packet and opens a CraftWindow for it without touching the local player, and clan data
	 * follow only when clanId is zero or more.
	 */
	public final void parseCharacterInfo(PacketBuffer connection) {
		try {
			Actor actor = new Actor();
			actor.name = connection.getDataInput().readUTF();
			actor.maxHp = connection.getDataInput().readInt();
			actor.mp = connection.getDataInput().readInt();
			actor.hp = connection.getDataInput().readInt();
			actor.maxMp = connection.getDataInput().readInt();
			actor.attack = connection.getDataInput().readShort();
			actor.defense = connection.getDataInput().readShort();
			actor.setLevel(connection.getDataInput().readShort());
			actor.setJob(connection.getDataInput().readShort());
			short clanId = connection.getDataInput().readShort();
			if (clanId >= 0) {
				actor.playerData = new PlayerData();
				actor.playerData.clanId = clanId;
				actor.playerData.clanRank = connection.getDataInput().readShort();
				String clanName = connection.getDataInput().readUTF();
				clanName = GameMidlet.convertText(clanName);
				actor.playerData.clanName = clanName;
			}
			byte sizeWear = connection.getDataInput().readByte();
			new StringBuffer("size ").append(sizeWear).toString();
			// Every slot starts at -1. For each slot flagged 1, an item definition and a short are
			// read, and the definition is stored in equipment under the slot index as a string key
			// such as "0" or "1".
			short[] temp = new short[sizeWear];
			for (int i = 0; i < temp.length; i++) {
				temp[i] = -1;
			}
			for (int i = 0; i < sizeWear; i++) {
				byte isWear = connection.getDataInput().readByte();
				if (isWear == 1) {
					ItemDefinition eData = readItemDefinition(connection);
					actor.equipment.put(new StringBuffer().append(i).toString(), eData);
					temp[i] = connection.getDataInput().readShort();
				}
				StringBuffer append2 = new StringBuffer("isWear ");
				append2.append(isWear).append(" mWear ").append(i).append(" = ").append(temp[i]).toString();
			}
			actor.setWear(temp);
			// Both values are always read, but the title is applied only when isSpecial is 0.
			byte isSpecial = connection.getDataInput().readByte();
			short titleId = connection.getDataInput().readShort();
			if (isSpecial == 0) {
				actor.titleId = titleId;
			}
			actor.fullSetFlag = connection.getDataInput().readByte();
			new StringBuffer("fullset = ").append(actor.fullSetFlag).toString();
			CraftWindow dialog = new CraftWindow(actor);
			Game.showWindow(dialog);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes every remaining byte of the packet to Animation.parseFrames.
	 */
	public static void onMapData(PacketBuffer conn) {
		try {
			byte[] data = new byte[conn.getDataInput().available()];
			conn.getDataInput().read(data);
			Animation.parseFrames(data, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Overwrites the local player's gold with the received int; failures are ignored.
	 */
	public static void onSetMoney(PacketBuffer conn) {
		try {
			GameScreen.gameData.gold = conn.getDataInput().readInt();
		} catch (Exception e) {
		}
	}
}
