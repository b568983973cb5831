/*
 * Static handlers decode one server packet each and write the results into shared static game
 * state such as GameScreen.world, GameState, Colors, ChatManager2 and the cached data versions in
 * NetSender. Every handler reads its fields from packet.getInput() in a fixed wire order, so a
 * skipped or extra read shifts every later field. Almost all handlers wrap their work in a
 * catch-all, and a malformed packet can leave state half updated, sometimes with only a printed
 * stack trace. onServerName, onServerData and onConnected drive a download progress display: each
 * data packet bumps a received counter and queues its file, and onConnected records how many were
 * queued.
 */
package game11;

import game11.com.silvershield.onepiece.GameMidlet;

// Decodes incoming server packets and applies them to the game state.
public final class PacketHandler extends BaseHandler {

	public ByteStream packet = null;

	private static short itemId = 0;

	private static short itemType;

	/**
	 * Reads an int id, the name, six equipment shorts and two int scores, in that order. It
	 * returns null if the id read fails, and a partly filled Item3 if a later read fails.
	 */
	private static Item3 readPlayerStats2(ByteStream packet) {
		Item3 ev = null;

		try {
			int id = packet.getInput().readInt();
			ev = new Item3(id);
			ev.name = packet.getInput().readUTF();
			// compareTo returning 0 means an exact, case-sensitive name match with the local
			// player.
			if (ev.name.compareTo(GameScreen.world.name) == 0) {
				ev.isSelf = true;
			}
			short mHead = packet.getInput().readShort();
			short mBody = packet.getInput().readShort();
			short mLeg = packet.getInput().readShort();
			short mGlove = packet.getInput().readShort();
			short mBoot = packet.getInput().readShort();
			short mWeapon = packet.getInput().readShort();
			// The character must be an Enemy because the boot field below is only reachable
			// through that cast.
			ev.character = new Enemy();
			ev.character.setHead(mHead);
			ev.character.setBody(mBody);
			ev.character.leg = mLeg;
			ev.character.glove = mGlove;
			((Enemy) ev.character).boot = mBoot;
			ev.character.weapon = mWeapon;
			ev.character.rankPoints = packet.getInput().readInt();
			ev.character.scorePoints = packet.getInput().readInt();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ev;
	}

	/**
	 * Unlike readPlayerStats2, the id arrives as a short and is widened to int. Only the name goes
	 * through convertText; the message is kept as received.
	 */
	private static Item3 readFriendEntry(ByteStream packet) {
		Item3 ev = null;
		try {
			int id = packet.getInput().readShort();
			ev = new Item3(id);
			ev.name = GameMidlet.convertText(packet.getInput().readUTF());
			ev.message = packet.getInput().readUTF();
			ev.level = packet.getInput().readShort();
			ev.avatarId = packet.getInput().readShort();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ev;
	}

	/**
	 * Builds a chat line whose font table depends on reqId and whose font index is colorLen, then
	 * appends it to the chat list in Colors.
	 */
	public static void onServerInfo(ByteStream packet) {
		try {
			byte reqId = packet.getInput().readByte();
			String name = GameMidlet.convertText(packet.getInput().readUTF());
			byte colorLen = packet.getInput().readByte();
			ChatMessage ev = new ChatMessage(name, reqId);
			FontSet mFont = null;
			// reqId 0 uses getFont and 1 uses getAltFont; any other value leaves mFont null, and
			// null is passed to setFont.
			if (reqId == 0) {
				mFont = BaseHandler.getFont(colorLen);
			}
			if (reqId == 1) {
				mFont = BaseHandler.getAltFont(colorLen);
			}
			ev.setFont(mFont);
			// The trailing colorId short is optional: if the packet ends early, the inner catch
			// swallows the error and the line is still added.
			try {
				ev.colorId = packet.getInput().readShort();
			} catch (Exception ex) {
			}

			Colors.addChat(ev);
			new StringBuffer(
					"vao day info server info=").append(
					name).toString();
		} catch (Exception ex) {
		}
	}

	/**
	 * Each short in the packet is a data version compared with the version NetSender holds. A
	 * mismatch asks the server for fresh data under a request code, and a match loads the saved
	 * copy from the local store. The reads must stay in this order: monsters, potions, items, one
	 * ignored short, map names, potion quests, another ignored short, images, upgrades, clan
	 * potions.
	 */
	public static void onLoadDataFiles(ByteStream packet) {
		try {

			short monTableCksum = packet.getInput().readShort();
			short potionCksum = packet.getInput().readShort();

			// While reloading, the monster and potion tables are left alone, but their two shorts
			// were already read, so the later fields still line up.
			if (!GameState.reloading) {
				if (monTableCksum != NetSender.monVersion) {
					NetSender.getInstance().requestData((byte) 15);
				} else {
					MonTable.load(
							Log.open("dataMon"),
							false);
				}
				if (potionCksum != NetSender.potionVersion) {
					NetSender.getInstance().requestData((byte) 28);
				} else {
					PotionTable.load(Log.open("dataPotion"),
							false, (byte) 0x04);
				}
			} else {
				GameScreen2.active = true;
			}

			short itemCksum = packet.getInput().readShort();
			if (itemCksum != NetSender.attriVersion) {
				NetSender.getInstance().requestData((byte) 0x02);
			} else {
				GameItem.load(
						Log.open("dataAttri"),
						false);
			}
			// The value is discarded, but the read keeps the stream aligned with the next version
			// field.
			packet.getInput().readShort();
			short mapCksum = packet.getInput().readShort();
			if (mapCksum != NetSender.mapNameVersion) {
				NetSender.getInstance().requestData((byte) 0x06);
			} else {
				Config.load(Log.open("dataNameMap"),
						false);
			}
			short potionQuestCksum = packet.getInput().readShort();
			if (potionQuestCksum != NetSender.potionQuestVersion) {
				NetSender.getInstance().requestData((byte) 0x07);
			} else {
				QuestEntry.load(
						Log.open("dataNamePotionquest"),
						false);
			}
			packet.getInput().readShort();
			// Images are never requested here. On a mismatch the cached images are cleared unless
			// the stored version is -1, and the new version is saved so the next run compares
			// against it.
			short imageCksum = packet.getInput().readShort();
			if (imageCksum != NetSender.imageVersion) {
				if (NetSender.imageVersion != -1) {
					GameMidlet.clearImages();
				}
				NetSender.imageVersion = imageCksum;
				Log.saveVersion(NetSender.imageVersion, "VerdataImageSave");
			}
			short upgradeCksum = packet.getInput().readShort();
			if (upgradeCksum != NetSender.upgradeVersion) {
				NetSender.getInstance().requestData((byte) 12);
			} else {
				UpgradeSave.load(
						Log.open("dataUpgradeSave"),
						false);
			}
			short potionClanCksum = packet.getInput().readShort();
			if (potionClanCksum != NetSender.potionClanVersion) {
				NetSender.getInstance().requestData((byte) 0x1D);
			} else {
				PotionTable.load(
						Log.open("dataPotionClan"),
						false, (byte) 0x08);
			}
			// Runs after every check whether or not data requests are pending. On the login screen
			// it repeats the login with the current field text; on the server screen it refreshes
			// the dialog.
			LoginScreen.offlineMode = true;
			GameState.onDataLoaded();
			{
				if (GameState.current == GameState.loginScreen) {
					GameState.loginScreen.login(false,
							(byte) 0, GameState.loginScreen.userField.getText(),
							GameState.loginScreen.passwordField.getText());
				} else {
					if (GameState.current == GameState.serverScreen) {
						DialogHost.refresh(true);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The type byte decides both the packet layout and how the options are shown. Only type 0x15
	 * carries an npc id. Types 0x17 and 0x18 wrap the options in a sprite at the player's
	 * position, 0x16 stores the menu as pending without showing it, and any other type shows it at
	 * once.
	 */
	public static void onQuestList(ByteStream packet) {
		try {
			byte type = packet.getInput().readByte();
			short npcId = -1;
			if (type == 0x15) {
				npcId = packet.getInput().readShort();
			}

			// The npc id has already been read, so forcing it to -1 here drops it without
			// misaligning the stream.
			if (GameScreen.ignoreNpc)
				npcId = -1;
			String headTitle = packet.getInput().readUTF();
			String tailTitle = packet.getInput().readUTF();
			byte size = packet.getInput().readByte();
			// size is a signed byte, so a value above 127 becomes negative and the array
			// allocation throws into the catch below. With size 3, options get indices 0, 1 and 2,
			// and each index also serves as its sprite id.
			FlyingSprite[] questsOptions = new FlyingSprite[size];

			for (int i = 0; i < size; i++) {
				byte npcQuest = packet.getInput().readByte();
				String questName = packet.getInput().readUTF();
				short acceptIds = packet.getInput().readShort();
				int cord = packet.getInput().readInt();
				byte level = packet.getInput().readByte();
				questsOptions[i] = new FlyingSprite((short) i, npcQuest,
						questName, 0, 0, acceptIds, level);
				// The int coordinate is not passed to the constructor; it rides along in tag.
				questsOptions[i].tag = cord;
			}

			MenuState questMenu = new MenuState();
			if (type == 0x17) {
				FlyingSprite xe = new FlyingSprite((short) -1, (byte) 4,
						Strings.npcMenuTitle, GameScreen.world.posX,
						GameScreen.world.posY, (short) 325, (byte) 4);
				((Enemy) xe).options = questsOptions;
				GameScreen.showSprite(xe);
				return;
			}
			if (type == 0x18) {
				FlyingSprite xe = new FlyingSprite((short) -1, (byte) 4,
						Strings.npcMenuTitle, GameScreen.world.posX,
						GameScreen.world.posY, (short) 326, (byte) 4);
				((Enemy) xe).options = questsOptions;
				GameScreen.showSprite(xe);
				return;
			}
			if (type == 0x16) {
				questMenu.initForNpc(type, headTitle, tailTitle, questsOptions, npcId,
						GameScreen.world);
				GameState.pendingMenu = questMenu;
				return;
			}
			questMenu.init(type, headTitle, tailTitle, questsOptions, npcId);
			GameState.showMenu(questMenu);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Only subtype 0 is handled; any other subtype returns without reading the rest of the packet.
	 */
	public static void onNotice(ByteStream packet) {
		try {
			byte isThrough = packet.getInput().readByte();
			switch (isThrough) {
			case 0x00:
				short effSpec = packet.getInput().readShort();
				String msg = packet.getInput().readUTF();
				short cord = packet.getInput().readShort();
				byte ind = 0;
				// The index byte is optional and defaults to 0 when the packet has no bytes left.
				if (packet.getInput().available() > 0) {
					ind = packet.getInput().readByte();
				}
				Item3.showNotice(effSpec, (byte) 3, msg, Strings.noticeTitle,
						cord, ind);
				break;

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * A fixed header is followed by one target id per target. Each target id found with category
	 * effSpec2 is hit by an Item built from effSpec, effSpec1 and flipImg. The attacker is put
	 * into state 1 only when it is a category 1 actor other than the local player.
	 */
	public static void onSkillUse(ByteStream packet) {
		try {
			byte catId = packet.getInput().readByte();
			short monId = packet.getInput().readShort();
			short effSpec = packet.getInput().readShort();
			byte ind = packet.getInput().readByte();
			short flipImg = packet.getInput().readShort();
			short moveTime = packet.getInput().readShort();
			int effSpec1 = packet.getInput().readInt();
			byte effSpec2 = packet.getInput().readByte();
			byte targetCount = packet.getInput().readByte();
			if (catId == 0x01) {
				Enemy mon = Enemy.find((int) monId, ind);
				if (mon != null) {
					if (mon != GameScreen.world) {
						mon.changeState((byte) 0x01, moveTime, (short) 0);
					}
				}
			}

			Item item = new Item(effSpec);
			item.setValue(effSpec1);
			item.frame = flipImg;
			ObjectList atkEnemies = new ObjectList();
			for (int i = 0; i < targetCount; i++) {
				Enemy mon = null;
				short targetId = packet.getInput().readShort();
				mon = Enemy.find((int) targetId, effSpec2);
				if (mon == null) {

				} else {
					atkEnemies.add(mon);

					// Only a target that is the local player is followed by a drop list of byte
					// and short pairs; other targets and unresolved ids consume just their id.
					if (mon == GameScreen.world) {
						byte itemCount = packet.getInput().readByte();
						for (int j = 0; j < itemCount; j++) {
							ItemStack2 isr = new ItemStack2(packet
									.getInput()
									.readByte(), packet
									.getInput()
									.readShort());
							item.drops.add(isr);
						}
					}

					// Item type 2057 also applies effect 3 with the item's param before the attack
					// is applied.
					if (item.type == 2057) {
						mon.addEffect((short) 3, item.param);
					}
					mon.applyAttack(item);
				}
			}
			byte monsterMove = packet.getInput().readByte();
			// Movement type 3 appends range and timing shorts, and every target that was hit
			// starts a teleport.
			if (monsterMove == 0x03) {
				short range = packet.getInput().readShort();
				short timeTeleport = packet.getInput().readShort();
				short timeMove = packet.getInput().readShort();

				item.teleport = true;
				item.range = range;
				item.teleportTime = timeTeleport;
				item.moveTime = timeMove;
				for (int j = 0; j < atkEnemies.size(); j++) {
					Enemy mon = (Enemy) atkEnemies.get(j);
					mon.startTeleport();
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * View, camera and players are reset before any field is read. The state machine is switched
	 * last, once position, hp, mp, mode and area hold their new values. A read error here is
	 * swallowed after the reset has already happened.
	 */
	public static void onRestoreState(ByteStream packet) {
		try {
			GameScreen2.tick = 0;
			GameState.gameView.reset();
			GameState.camera.mode = GameState.camera.defaultMode;
			GameScreen.resetPlayers();

			GameState.gameView.mapType = packet.getInput().readByte();
			byte state = packet.getInput().readByte();

			((Enemy) GameScreen.world).path = null;

			GameScreen.world.posX = packet.getInput().readShort();
			GameScreen.world.posY = packet.getInput().readShort();
			GameScreen.world.maxHp = packet.getInput().readInt();
			GameScreen.world.hp = packet.getInput().readInt();
			GameScreen.world.maxMp = packet.getInput().readInt();
			GameScreen.world.mp = packet.getInput().readInt();
			GameScreen2.modeId = packet.getInput().readByte();
			GameScreen2.areaId = packet.getInput().readShort();
			GameScreen2.running = true;

			GameState.stateMachine.setState(state);

		} catch (Exception ex) {
		}
	}

	/**
	 * Looks the object up in category 0. If it is missing, the null access throws into the silent
	 * catch and the slot shorts stay unread.
	 */
	public static void onSetItemSlots(ByteStream packet) {
		try {
			short objId = packet.getInput().readShort();
			byte count = packet.getInput().readByte();
			Enemy mon = Enemy.find((int) objId, (byte) 0);
			mon.itemSlots = new short[count];
			for (int i = 0; i < count; i++) {
				mon.itemSlots[i] = packet.getInput().readShort();
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * A length byte is followed by that many bytes, loaded into a ByteBlob with mode 0 and handed
	 * to GameState. A length above 127 reads as negative and throws.
	 */
	public static void onEncryptedBlock(ByteStream packet) {
		try {
			byte size = packet.getInput().readByte();
			byte[] data = new byte[size];
			for (int i = 0; i < size; i++) {
				data[i] = packet.getInput().readByte();
			}
			ByteBlob blob = new ByteBlob();
			blob.load(data, (byte) 0);
			GameState.applyBlob(blob);
		} catch (Exception ex) {
		}
	}

	/**
	 * Only behavior 0 is handled: the login screen is reset before switching to the named server.
	 */
	public static void onRedirect(ByteStream packet) {
		try {
			byte behavior = packet.getInput().readByte();
			switch (behavior) {
			case 0x00:
				String serName = packet.getInput().readUTF();
				GameState.loginScreen.state = 0;
				GameState.loginScreen.reset();
				GameState.switchServer(serName);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Scans every actor, casting each to Enemy. Each actor whose id matches reads its own timer
	 * type, plus an end time when the type is non-zero, so the packet holds one such entry per
	 * match.
	 */
	public static void onItemTimer(ByteStream packet) {
		try {
			short petId = packet.getInput().readShort();
			for (int i = 0; i < ActorList.actors.size(); i++) {
				Enemy skilObj = (Enemy) ActorList.actors.get(i);
				if (skilObj.id != petId) {
				} else {
					skilObj.timerType = packet.getInput()
								.readByte();
					if (skilObj.timerType != 0) {
						skilObj.timerEnd = packet.getInput().readInt();
					} else
						skilObj.timerEnd = 0;
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * The lookup uses category 1, and an unknown id returns quietly.
	 */
	public static void onClearTarget(ByteStream packet) {

		try {
			short id = packet.getInput().readShort();
			Enemy mon = Enemy.find((int) id, (byte) 1);
			if (mon == null)
				return;
			// only enemies outside the visible area lose their target
			if (mon.posX < BaseScreen2.cachedState.offsetX
					|| mon.posX > BaseScreen2.cachedState.offsetX
							+ GameCanvas.screenWidth) {
				// Example: with offsetX 100 and screenWidth 240, an actor at x 50 or 400 is
				// cleared, and one at x 200 keeps its hp and target.
				mon.hp = 0;
				mon.setTarget((Enemy) null);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Shows a progress line. The font switches to the completion font once num1 reaches num2, so
	 * 5/5 or 6/5 counts as complete and 4/5 does not.
	 */
	public static void onScoreNotice(ByteStream packet) {

		try {
			short id = packet.getInput().readShort();
			byte type = packet.getInput().readByte();
			short num1 = packet.getInput().readShort();
			short num2 = packet.getInput().readShort();
			FontSet f = FontSet.progressFont;
			if (num1 >= num2)
				f = FontSet.completeFont;
			switch (type) {
			case 1:
				MonTable mData = Monster3.getData(id);
				String npcName = Strings.killProgress
						+ " "
						+ mData.name
						+ ": " + num1 + "/" + num2;
				Colors.addNotice(npcName, f);
				break;
			case 5:
				// Collection ids past the end of the label table produce no notice.
				if (id < QuestState.labels.length) {
					String sq = Strings.collectProgress
							+ " "
							+ QuestState.labels[id]
							+ ": " + num1 + "/" + num2;
					Colors.addNotice(sq, f);
				}
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Spawns effect 56 at the given point for a living actor. An unknown or dead actor leaves the
	 * coordinates read but unused.
	 */
	public static void onHitEffect(ByteStream packet) {
		try {
			short id = packet.getInput().readShort();
			byte cat = packet.getInput().readByte();
			short x = packet.getInput().readShort();
			short y = packet.getInput().readShort();
			Enemy enemyToUpdate = null;
			enemyToUpdate = Enemy.find((int) id,
					cat);
			if (enemyToUpdate == null)
				return;
			if (enemyToUpdate.isDead())
				return;

			GameScreen.spawnEffect((short) 56,
					0, x, y, id, cat,
					(byte) enemyToUpdate.direction, enemyToUpdate);
		} catch (Exception ex) {
		}
		
	}

	/**
	 * Returns before reading the skill fields when the caster is unknown or dead. Skill 10014
	 * plays effect 69 without further reads. Skill 10016 skips two shorts and then plays effect 70
	 * at each listed point. Any other skill builds an ItemStack with an origin point and a list of
	 * shot points.
	 */
	public static void onSkillCast(ByteStream packet) {
		try {
			short id = packet.getInput().readShort();
			byte cat = packet.getInput().readByte();
			new StringBuffer("SkillSpec cat = ").append(cat).toString();
			int s = 0;
			ObjectList skills = new ObjectList();
			ObjectList shots = new ObjectList();

			Enemy enemyToUpdate = Enemy.find((int) id, cat);
			if (enemyToUpdate == null)
				return;
			if (enemyToUpdate.isDead())
				return;
			short skillId;
			ItemStats stats;
			skillId = packet.getInput().readShort();
			stats = new ItemStats(
					enemyToUpdate.id,
					enemyToUpdate.category);
			short effect = packet.getInput().readShort();
			byte cso = packet.getInput().readByte();
			switch (skillId) {
			case 10014:
				GameScreen.spawnEffect((short) 69,
						0, 0, 0, id, cat,
						(byte) enemyToUpdate.direction, enemyToUpdate);
				return;
			case 10016:
				packet.getInput().readShort();
				packet.getInput().readShort();
				byte ssize = packet.getInput().readByte();
				for (int i = 0; i < ssize; i++) {
					Bullet bullet = new Bullet(packet.getInput().readShort(), packet.getInput().readShort());
					GameScreen.spawnEffect((short) 70,
							0, bullet.pointX, bullet.pointY, id, cat,
							(byte) enemyToUpdate.direction, enemyToUpdate);
				}
				return;
			default:
				// Only 0 and 2 pass through; any other value, such as 1, becomes 0 before it
				// reaches setTargets.
				if (cso != (byte) 0 && cso != (byte) 0x002) {
					cso = (byte) 0;
				}

				ItemStack skill;
				skill = new ItemStack(
						(short) -1, skillId);
				skill.setEffect(
						(byte) 0x002, (short) 0, effect);
				
				short orX = packet.getInput().readShort();
				short orY = packet.getInput().readShort();
				s = packet.getInput().readByte();
				for (int i = 0; i < s; i++) {
					Bullet skillShot = new Bullet(
							packet.getInput().readShort(),
							packet.getInput().readShort());
					shots.add(skillShot);
				}
				skill.setTargets(orX, orY, shots,
						cso);
				// The skill list holds a single stats entry, the caster's own id and category.
				skills.add(stats);
				enemyToUpdate.castSkill(skill,
						skills);
				break;
			}

		} catch (Exception ex) {
		}
	}

	/**
	 * Reads the new hp, max hp, an effect id and an effect value. The visible change is derived
	 * from the difference between the new and old hp.
	 */
	public static void onHpUpdate(ByteStream packet) {
		try {
			short id = packet.getInput().readShort();
			byte cat = packet.getInput().readByte();
			int hp = packet.getInput().readInt();
			int h = packet.getInput().readInt();
			short ideff = packet.getInput().readShort();
			short eff = packet.getInput().readShort();

			Enemy enemyToUpdate = Enemy.find((int) id,
					cat);
			if (enemyToUpdate == null)
				return;
			if (enemyToUpdate.isDead())
				return;
			enemyToUpdate.maxHp = h;

			new StringBuffer(
					"add hp eff name=").append(
					enemyToUpdate.name).append(" maxhp=")
					.append(enemyToUpdate.maxHp).toString();
			// A loss already carries its minus sign, so only a gain needs a prefix: old 80 and new
			// 100 show "+20", while old 100 and new 70 show "-30".
			String s = "" + (hp - enemyToUpdate.hp);
			if (hp > enemyToUpdate.hp)
				s = "+" + (hp - enemyToUpdate.hp);
			int dalta = hp - enemyToUpdate.hp;
			// No text appears when hp is unchanged. The offset uses integer math, so a height of
			// 40 places the text 40/4*3 = 30 above posY.
			if (dalta != 0)
				GameScreen.addFloatingText(s,
						enemyToUpdate.posX,
						enemyToUpdate.posY
								- enemyToUpdate.height / 4 * 3, (byte) 3);
			enemyToUpdate.hp = hp;
			if (ideff != -1)
				enemyToUpdate.addEffect(ideff, eff);
			// Any hp update for the local player sends its current position back to the server.
			if (enemyToUpdate == GameScreen.world) {
				NetSender.getInstance().sendPosition((short) enemyToUpdate.posX, (short) enemyToUpdate.posY);
			}
			new StringBuffer(
					"nhan update HP=").append(hp).append(
					"  ").append(h).append(" ideff = ").append(
					ideff).toString();
		} catch (Exception ex) {
		}
	}

	/**
	 * Everything after the file name is taken as file data, sized by available(), and queued for
	 * later processing.
	 */
	public static void onServerData(ByteStream packet) {
		try {
			ChatManager2.received++;
			String fileName = packet.getInput().readUTF();
			byte[] fileData = new byte[packet.getInput().available()];
			packet.getInput().read(fileData);
			EventBus.queue.push(new DataPacket(
					fileName, fileData));
		} catch (Exception ex) {
		}
	}

	public static void onServerName(ByteStream packet) {
		try {
			String serName = packet.getInput().readUTF();

			// the alias table holds pairs: a name followed by its display form
			for (int i = 0; i < Strings.serverAliases.length; i++) {
				// A match at index i takes its display form from index i + 1.
				if (serName.compareTo(Strings.serverAliases[i]) == 0) {
					serName = Strings.serverAliases[i + 1];
					break;
				}
			}
			ChatManager2.addLine(Strings.connectingPrefix
					+ serName);
			// The trailing short becomes the progress total that onServerData's received count
			// advances toward.
			ChatManager2.setProgress(0, packet.getInput().readShort());
		} catch (Exception ex) {
		}
	}

	public static void onConnected() {
		try {
			ChatManager2.addLine(Strings.connectedMessage);
			ChatManager2.mode = 3;
			// expected is set to the number of files queued so far, not to a count sent by the
			// server.
			ChatManager2.expected = EventBus.queue.size();
			GameState.chatScreen.open();
		} catch (Exception ex) {
		}

	}

	public static void onPartyList(ByteStream packet) {
		try {
			byte size = packet.getInput().readByte();
			// A size of zero or less hides the list and clears both selections; a positive size
			// stores the ids and starts the display timer at 30.
			if (size <= 0) {
				Colors.visible = false;
				Player.selected = -1;
				Colors.selected = -1;
			} else {
				Colors.visible = true;
				Player.selected = -1;
				Player.recentIds = new short[size];
				for (int i = 0; i < size; i++) {
					Player.recentIds[i] = packet.getInput()
										.readShort();
				}

				Colors.timer = 30;
				Colors.selected = -1;
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Builds a standalone Enemy from the packet and shows it wrapped in an ActorBinder. Unlike the
	 * other handlers this one is an instance method. A container block follows only when its id is
	 * non-negative.
	 */
	public final void onPlayerInfo(ByteStream packet) {
		Enemy actor;
		try {
			actor = new Enemy();
			actor.name = packet.getInput().readUTF();
			actor.maxHp = packet.getInput().readInt();
			actor.maxMp = packet.getInput().readInt();
			actor.hp = packet.getInput().readInt();
			actor.mp = packet.getInput().readInt();
			actor.level = packet.getInput().readShort();
			actor.rank = packet.getInput().readShort();
			actor.setHead(packet.getInput().readShort());
			actor.setBody(packet.getInput().readShort());
			short cont = packet.getInput().readShort();
			if (cont >= 0) {
				actor.container = new Container();
				actor.container.id = cont;
				actor.container.icon = packet.getInput().readShort();
				String mCont = packet.getInput().readUTF();
				mCont = GameMidlet.convertText(mCont);
				actor.container.name = mCont;
			}

			byte size = packet.getInput().readByte();
			new StringBuffer("size ").append(size)
					.toString();
			// Empty slots keep -1. A worn slot stores its object under its decimal index, for
			// example key "2" for slot 2, and its wear value.
			short wear[] = new short[size];
			for (int i = 0; i < wear.length; i++) {
				wear[i] = -1;
			}
			for (int i = 0; i < size; i++) {
				byte isWear = packet.getInput().readByte();
				if (isWear == 1) {
					ItemSlot obj = readComplexObject(packet);
					actor.equipment.put(new StringBuffer().append(i)
												.toString(), obj);
					wear[i] = packet.getInput().readShort();
				}
				new StringBuffer("isWear ").append(isWear)
						.append(" mWear ").append(i).append(" = ").append(wear[i])
						.toString();
			}
			actor.setWear(wear);
			byte typeLevel = packet.getInput().readByte();
			// The record short is always read so later fields stay aligned, but it is kept only
			// when typeLevel is 0.
			short record = packet.getInput().readShort();
			if (typeLevel == 0) {
				actor.record = record;
			}
			actor.fullSet = packet.getInput().readByte();
			new StringBuffer("fullset = ").append(actor.fullSet)
					.toString();

			ActorBinder player;
			player = new ActorBinder(actor);

			GameState.showActor(player);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void onRawChunk(ByteStream packet) {
		try {
			// The whole rest of the packet is passed as one block to AnimatedSprite.parse.
			byte data[] = new byte[packet.getInput().available()];
			packet.getInput().read(data);
			AnimatedSprite.parse(data, true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void onGoldUpdate(ByteStream packet) {
		try {
			// The local player's gold is replaced outright, not adjusted by a delta.
			GameScreen.world.gold = packet
					.getInput().readInt();
		} catch (Exception ex) {

		}
	}
}
