package game9;

import game9.com.silvershield.onepiece.GameMidlet;
import java.io.DataInputStream;

/**
 * Static handlers here each read one server packet's fields in a fixed order from its
 * DataInputStream and write the result into shared game state such as GameState, GameScreen,
 * Network and ChatManager2. Reads are sequential, so every read must match the packet's layout.
 * Each handler catches its own exceptions, so a short or malformed packet ends only that handler
 * and leaves in place any fields already applied.
 */
public final class PacketHandler extends BaseHandler
{
	private static short lastMsgId;
	private static short pendingId;
	public PacketBuffer connection = null;
	/**
	 * Reads a type byte, a text run through GameMidlet.convertText, and a style byte. Type 0 picks
	 * a chat font, type 1 an alternate font, and any other type sets a null font. The sender id
	 * read has its own catch, so a packet ending after the style byte still adds the message, with
	 * senderId left unchanged.
	 */
	public static void handleServerInfo(PacketBuffer input)
	{
		try
		{
			byte type = input.getInputStream().readByte();
			String content = GameMidlet.convertText(input.getInputStream().readUTF());
			byte styleId = input.getInputStream().readByte();

			ChatMessage msg = new ChatMessage(content, type);

			Font style = null;
			if (type == 0) { style = getChatFont(styleId); }
			if (type == 1) { style = getAltFont(styleId); }
			msg.setFont(style);

			try
			{
				msg.senderId = input.getInputStream().readShort();
			}
			catch (Exception e) {  }

			GameState2.addMessage(msg);

			StringBuffer sb = new StringBuffer();
			sb.append("vao day info server");
			sb.append(" info=").append(content);
		}
		catch (Exception e) {}
	}
	/**
	 * Compares each server data id with the id held in Network. A mismatch asks the server for
	 * that table with a request code; a match reloads the locally saved stream. The packet order
	 * is monster, potion, attribute, one skipped short, map names, potion/quest names, another
	 * skipped short, image version, upgrade, clan potion.
	 */
	public static void handleDataLoad(PacketBuffer input)
	{
		try
		{
			DataInputStream dis;
			short monData = input.getInputStream().readShort();
			short potionData = input.getInputStream().readShort();
			// While GameState.isLoading is set, the monster and potion tables are neither
			// requested nor reloaded, and the scene is flagged for reload instead. Their two ids
			// are still read above, so the later fields stay aligned.
			if (!GameState.isLoading)
			{
				if (monData != Network.monDataId) {
					Network.getInstance().requestData((byte) 15);
				} else {
					dis = ResourceLoader.openStream("dataMon");
					MonData.load(dis, false);
				}
				if (potionData != Network.potionDataId) {
					Network.getInstance().requestData((byte)28);
				} else {
					dis = ResourceLoader.openStream("dataPotion");
					ImageCache.load(dis, false, (byte) 4);
				}
			}
			else
			{
				GameScene.needsReload = true;
			}
			short attriData = input.getInputStream().readShort();
			if (attriData != Network.attriDataId) {
				Network.getInstance().requestData((byte) 2);
			} else {
				dis = ResourceLoader.openStream("dataAttri");
				Item2.load(dis, false);
			}
			// Read and discarded so the map-name id that follows is taken from the right position.
			input.getInputStream().readShort();
			short mapNameData = input.getInputStream().readShort();
			if (mapNameData != Network.nameMapId) {
				Network.getInstance().requestData((byte) 6);
			} else {
				dis = ResourceLoader.openStream("dataNameMap");
				Config.load(dis, false);
			}
			short potionQuestData = input.getInputStream().readShort();
			if (potionQuestData != Network.namePotionQuestId) {
				Network.getInstance().requestData((byte) 7);
			} else {
				dis = ResourceLoader.openStream("dataNamePotionquest");
				Quest.load(dis, false);
			}
			input.getInputStream().readShort();
			short imgVersion = input.getInputStream().readShort();
			// Images are not requested here. A changed version clears cached image data unless the
			// stored version is -1, then stores and saves the new version. Example: stored 5 and
			// received 6 clears the cache and saves 6; stored -1 and received 6 only saves 6.
			if (imgVersion != Network.imageVersion)
			{
				if (Network.imageVersion != -1) {
					GameMidlet.clearImageData();
				}
				Network.imageVersion = imgVersion;
				ResourceLoader.saveImage(imgVersion, "VerdataImageSave");
			}
			short upgradeData = input.getInputStream().readShort();
			if (upgradeData != Network.upgradeDataId) {
				Network.getInstance().requestData((byte) 12);
			} else {
				dis = ResourceLoader.openStream("dataUpgradeSave");
				UpgradeDataLoader.load(dis, false);
			}
			short clanPotionData = input.getInputStream().readShort();
			if (clanPotionData != Network.potionClanId) {
				Network.getInstance().requestData((byte) 29);
			} else {
				dis = ResourceLoader.openStream("dataPotionClan");
				ImageCache.load(dis, false, (byte) 8);
			}
			// Data is marked ready and loading is finished even when requests were just sent for
			// some tables.
			Hud.dataReady = true;
			GameState.finishDataLoad();
			// After loading, the login screen resubmits the user and password currently in its
			// fields, and the dialog screen is refreshed. Other screens get nothing further.
			if (GameState.currentScreen == GameState.loginScreen)
			{
				GameState.loginScreen.login(false, (byte) 0, GameState.loginScreen.userField.getText(), GameState.loginScreen.passField.getText());
			}
			else if (GameState.currentScreen == GameState.dialogScreen)
			{
				DialogHost.refresh(true);
			}
		}
		catch (Exception e) { e.printStackTrace(); }
	}
	/**
	 * Reads a menu type, an actor id that is present only for type 21, a name, a message and a
	 * counted list. Each entry has a byte, an image name, a command short, an int price and a
	 * level. Entries become Bullet objects whose id is their list position.
	 */
	public static void handleMenuList(PacketBuffer input)
	{
		try
		{
			Bullet actor = null;
			byte menuType = input.getInputStream().readByte();
			short actorId = -1;
			if (menuType == 21) {
				actorId = input.getInputStream().readShort();
			}
			// While the scene is busy, the actor id is forced to -1 even if one was read, so the
			// menu is not tied to an actor.
			if (GameScreen.sceneBusy) {
				actorId = -1;
			}
			String menuName = input.getInputStream().readUTF();
			String optMsg = input.getInputStream().readUTF();
			// A negative count makes the array allocation throw; the catch reports it and no menu
			// is shown.
			byte numItems = input.getInputStream().readByte();
			Bullet[] itemList = new Bullet[numItems];
			for (int j = 0; j < numItems; j++)
			{
				byte itemChar = input.getInputStream().readByte();
				String itemImgName = input.getInputStream().readUTF();
				short itemCmd = input.getInputStream().readShort();
				int itemCost = input.getInputStream().readInt();
				byte lvl = input.getInputStream().readByte();
				itemList[j] = new Bullet((short) j, itemChar, itemImgName, 0, 0, itemCmd, lvl);
				itemList[j].price = itemCost;
			}
			MenuState newMenu = new MenuState();

			// Types 23 and 24 open no menu. They attach the entries to a new effect at the hero's
			// position, differ only in command 325 or 326, and return before the MenuState is
			// used.
			if (menuType == 23)
			{
				actor = new Bullet((short) -1, (byte) 4, Strings.menuLabel, GameScreen.hero.posX, GameScreen.hero.posY, (short) 325, (byte) 4);
				((Actor) actor).menuItems = itemList;
				GameScreen.addEffect(actor);
				return;
			}
			if (menuType == 24)
			{
				actor = new Bullet((short) -1, (byte) 4, Strings.menuLabel, GameScreen.hero.posX, GameScreen.hero.posY, (short) 326, (byte) 4);
				((Actor) actor).menuItems = itemList;
				GameScreen.addEffect(actor);
				return;
			}
			// Type 22 is assigned directly with the hero as owner; every other type goes through
			// GameState.setMenu.
			if (menuType == 22)
			{
				newMenu.initWithOwner(menuType, menuName, optMsg, itemList, actorId, GameScreen.hero);
				GameState.menuState = newMenu;
			}
			else
			{
				newMenu.init(menuType, menuName, optMsg, itemList, actorId);
				GameState.setMenu(newMenu);
			}
		}
		catch (Exception e) { e.printStackTrace(); }
	}
	/**
	 * Only type 0 is handled, and its two character ids and name become a request entry. The last
	 * byte is optional: it is read only when bytes remain, and otherwise stays 0.
	 */
	public static void handleSimpleMessage(PacketBuffer input)
	{
		try
		{
			byte type = input.getInputStream().readByte();
			if (type != 0) return;

			short charId1 = input.getInputStream().readShort();
			String charName1 = input.getInputStream().readUTF();
			short charId2 = input.getInputStream().readShort();
			byte vietnamType = 0;
			if (input.getInputStream().available() > 0) vietnamType = input.getInputStream().readByte();

			Item3.addRequest(charId1, (byte) 3, charName1, Strings.requestLabel, charId2, vietnamType);
		}
		catch (Exception e) { e.printStackTrace(); }
	}
	/**
	 * Reads a fixed header, then applies one shared DropItem to each listed actor that is found,
	 * then reads a trailing type that may carry a knockback block.
	 */
	public static void handleActorSkills(PacketBuffer input)
	{
		try
		{
			byte type = input.getInputStream().readByte();
			short characterId = input.getInputStream().readShort();
			short skillId = input.getInputStream().readShort();
			byte isMonster = input.getInputStream().readByte();
			short skillTeamId = input.getInputStream().readShort();
			short skillTmp = input.getInputStream().readShort();
			int hiddenHp = input.getInputStream().readInt();

			byte catLvl = input.getInputStream().readByte();
			byte buffLen = input.getInputStream().readByte();
			Actor victim;
			// For type 1, the actor found by skillId and isMonster plays action 1, unless that
			// actor is the hero.
			if (type == 1 && (victim = Actor.findActor(skillId, isMonster)) != null)
			{
				if (victim != GameScreen.hero) {
					victim.playAction((byte) 1, skillTmp, (short) 0);
				}
			}
			DropItem dropItem = new DropItem(characterId);
			dropItem.setHp(hiddenHp);
			dropItem.teamId = skillTeamId;
			ObjectList objList = new ObjectList();
			for (int j = 0; j < buffLen; j++)
			{
				short buffCharId = input.getInputStream().readShort();
				Actor buffActor = Actor.findActor(buffCharId, catLvl);
				// Ids with no matching actor are skipped. The effect list after an id is read only
				// when that id resolves to the hero; for other ids no effect bytes are read.
				if (buffActor != null)
				{
					objList.add(buffActor);
					if (buffActor == GameScreen.hero)
					{
						byte unitEffLen = input.getInputStream().readByte();
						for (int j2 = 0; j2 < unitEffLen; j2++)
						{
							UnitEffect ef = new UnitEffect(input.getInputStream().readByte(), input.getInputStream().readShort());
							// Effects go into the single shared DropItem, so actors handled after
							// the hero receive the same object with those effects.
							dropItem.effects.add(ef);
						}
					}
					// When the DropItem's typeId is 2057, the actor also gets effect 3 for the
					// DropItem's duration before receiving the skill.
					if (dropItem.typeId == 2057)
					{
						buffActor.addEffect((short) 3, dropItem.duration);
					}
					buffActor.receiveSkill(dropItem);
				}
			}
			byte type2 = input.getInputStream().readByte();
			// Type 3 carries a target x, y and direction. The DropItem is marked as moving to that
			// point, and every actor collected in the loop above is knocked back.
			if (type2 == 3)
			{
				short newX = input.getInputStream().readShort();
				short newY = input.getInputStream().readShort();
				short dir = input.getInputStream().readShort();
				dropItem.moves = true;
				dropItem.targetX = newX;
				dropItem.targetY = newY;
				dropItem.targetDir = dir;
				for (int j = 0; j < objList.size(); j++)
				{
					Actor buffActor = (Actor) objList.get(j);
					buffActor.applyKnockback();
				}
			}
		}
		catch (Exception e) { e.printStackTrace(); }
	}
	/**
	 * Resets the frame count, scene controller, map mode and world before reading the new zone,
	 * hero position, hp/mp and map kind and id. mapController.enter runs only after all of these
	 * are set. If a read fails partway, the world stays reset and enter is not called.
	 */
	public static void handleResetState(PacketBuffer input)
	{
		try
		{
			GameScene.frameCount = 0;
			GameState.sceneController.reset();

			GameState.mapScene.mode = GameState.mapScene.defaultMode;
			GameScreen.resetWorld();
			GameState.sceneController.zoneId = input.getInputStream().readByte();
			byte command = input.getInputStream().readByte();
			((Actor) GameScreen.hero).moveTarget = null;
			GameScreen.hero.posX = input.getInputStream().readShort();
			GameScreen.hero.posY = input.getInputStream().readShort();
			GameScreen.hero.maxHp = input.getInputStream().readInt();
			GameScreen.hero.hp = input.getInputStream().readInt();
			GameScreen.hero.maxMp = input.getInputStream().readInt();
			GameScreen.hero.mp = input.getInputStream().readInt();
			GameScene.mapKind = input.getInputStream().readByte();
			GameScene.mapId = input.getInputStream().readShort();
			GameScene.mapReady = true;

			GameState.mapController.enter(command);
		}
		catch (Exception e) {  }
	}
	/**
	 * Replaces the slot array of the kind-0 actor with the given id. If no actor is found, the
	 * null access throws, the catch drops the packet, and the slots are left unread.
	 */
	public static void handleSetSlots(PacketBuffer input)
	{
		try
		{
			short characterId = input.getInputStream().readShort();
			byte numField = input.getInputStream().readByte();
			Actor actor = Actor.findActor(characterId, (byte) 0);
			actor.slots = new short[numField];
			for (int j = 0; j < numField; j++)
			{
				actor.slots[j] = input.getInputStream().readShort();
			}
		}
		catch (Exception e) {  }
	}
	/**
	 * Reads a length byte and then that many bytes into a ByteBlob, which GameState opens. A
	 * length byte of 128 or more reads as negative, so the allocation throws and nothing is
	 * opened.
	 */
	public static void handleByteArrayPacket(PacketBuffer input)
	{
		try
		{
			byte len = input.getInputStream().readByte();
			byte[] data = new byte[len];
			for (int j = 0; j < len; j++)
			{
				data[j] = input.getInputStream().readByte();
			}
			ByteBlob blob = new ByteBlob();
			blob.load(data, (byte) 0);
			GameState.openBlob(blob);
		}
		catch (Exception e) {  }
	}
	/**
	 * Only type 0 is handled. The login screen returns to step 0 and its form is reset before the
	 * text is shown.
	 */
	public static void handleServerMessage(PacketBuffer input)
	{
		try
		{
			byte type = input.getInputStream().readByte();
			if (type != 0) return;

			String msg = input.getInputStream().readUTF();
			GameState.loginScreen.step = 0;
			GameState.loginScreen.resetForm();
			GameState.showMessage(msg);
		}
		catch (Exception e) {  }
	}
	/**
	 * Every actor in ActorList whose id matches gets a state byte. A nonzero state is followed by
	 * an int time left; state 0 sets the time to 0. Each match reads from the stream, so a second
	 * actor with the same id consumes the bytes after the first one's.
	 */
	public static void handleTimedItemUpdate(PacketBuffer input)
	{
		try
		{
			short itemId = input.getInputStream().readShort();
			for (int j = 0; j < ActorList.actors.size(); j++)
			{
				Actor actor = (Actor) ActorList.actors.get(j);
				if (actor.id == itemId)
				{
					actor.timedState = input.getInputStream().readByte();
					if (actor.timedState != 0) {
						actor.timeLeft = input.getInputStream().readInt();
					} else {
						actor.timeLeft = 0;
					}
				}
			}
		}
		catch (Exception e) {  }
	}
	public static void handleRemoveActor(PacketBuffer input)
	{
		try
		{
			short actorId = input.getInputStream().readShort();
			Actor actor = Actor.findActor(actorId, (byte) 1);

			if (actor == null) return;
			// only actors outside the visible area are cleared
			if (actor.posX < BaseScreen.camera.x || actor.posX > BaseScreen.camera.x + GameCanvas.width)
			{
				// With camera.x 100 and width 240, an actor at x 350 is cleared here and one at x
				// 200 is kept. Only x is compared.
				actor.hp = 0;
				actor.setTarget((Actor) null);
			}
		}
		catch (Exception e) { }
	}
	/**
	 * Uses the done font once current reaches max (for example 5/5 or 6/5) and the normal font
	 * otherwise. Type 1 names a monster by id. Type 5 names an effect entry only if the id is
	 * inside the names table. Other types show nothing.
	 */
	public static void handleProgressMessage(PacketBuffer input)
	{
		try
		{
			short itemId = input.getInputStream().readShort();
			byte progressType = input.getInputStream().readByte();
			short curProgress = input.getInputStream().readShort();
			short maxProgress = input.getInputStream().readShort();

			Font progressFont = Font.normalFont;
			if (curProgress >= maxProgress) progressFont = Font.doneFont;
			if (progressType == 1)
			{
				MonData md = ItemRegistry.getMonData(itemId);
				GameState2.showNotice(Strings.killLabel + " " + md.name + ": " + curProgress + "/" + maxProgress, progressFont);
			}
			if (progressType == 5)
			{
				if (itemId < ItemEffectNames.names.length)
					GameState2.showNotice(Strings.collectLabel + " " + ItemEffectNames.names[itemId] + ": " + curProgress + "/" + maxProgress, progressFont);
			}
		}
		catch (Exception e) { e.printStackTrace(); }
	}
	/**
	 * Spawns effect 56 at the received position with the actor's facing. All fields are read
	 * first, so a missing or dead actor is ignored without misreading the stream.
	 */
	public static void handleActorEvent(PacketBuffer input)
	{
		try
		{
			short characterId = input.getInputStream().readShort();
			byte treeLvl = input.getInputStream().readByte();
			short newX = input.getInputStream().readShort();
			short newY = input.getInputStream().readShort();
			Actor actor = Actor.findActor(characterId, treeLvl);

			if (actor == null || actor.isDead()) return;

			GameScreen.spawnEffect((short) 56, 0, newX, newY, characterId, treeLvl, (byte) actor.facing, actor);
		}
		catch (Exception e) {  }
	}
	/**
	 * Returns early, leaving the rest unread, if the actor is missing or dead. Skill 10014 spawns
	 * effect 69 on the actor. Skill 10016 skips two shorts and spawns effect 70 at each listed
	 * point. Any other skill builds a Command with a target position and projectile points, and
	 * passes it to the actor with a one-entry list holding the actor's own SkillData.
	 */
	public static void handleSkillUse(PacketBuffer input)
	{
		try
		{
			byte animType;
			short characterId = input.getInputStream().readShort();
			byte treeLvl = input.getInputStream().readByte();
			new StringBuffer().append("SkillSpec cat = ").append(treeLvl).toString();
			short skillIcon = 0;
			ObjectList targets = new ObjectList();
			ObjectList bullets = new ObjectList();
			Actor actor = Actor.findActor(characterId, treeLvl);

			if (actor == null || actor.isDead()) return;

			short skillId = input.getInputStream().readShort();
			SkillData sd = new SkillData(actor.id, actor.kind);
			skillIcon = input.getInputStream().readShort();
			animType = input.getInputStream().readByte();
			if (skillId == 10014)
			{
				GameScreen.spawnEffect((short) 69, 0, 0, 0, characterId, treeLvl, (byte) actor.facing, actor);
				return;
			}
			if (skillId == 10016)
			{
				input.getInputStream().readShort();
				input.getInputStream().readShort();
				byte effectLen = input.getInputStream().readByte();
				for (int j = 0; j < effectLen; j++)
				{
					Projectile proj = new Projectile(input.getInputStream().readShort(), input.getInputStream().readShort());
					GameScreen.spawnEffect((short) 70, 0, proj.x, proj.y, characterId, treeLvl, (byte) actor.facing, actor);
				}
				return;
			}
			// Animation types other than 0 and 2 fall back to 0.
			if (animType != 0 && animType != 2) {
				animType = 0;
			}
			Command cmd = new Command((short) -1, skillId);

			cmd.setAnim((byte) 2, (short) 0, skillIcon);

			short targetX = input.getInputStream().readShort();
			short targetY = input.getInputStream().readShort();
			byte effectLen = input.getInputStream().readByte();
			for (int j = 0; j < effectLen; j++)
			{
				Projectile target = new Projectile(input.getInputStream().readShort(), input.getInputStream().readShort());
				bullets.add(target);
			}
			cmd.setTargets(targetX, targetY, bullets, animType);

			targets.add(sd);
			actor.useSkill(cmd, targets);
		}
		catch (Exception e) {  }
	}
	/**
	 * Goes by the code, not the names: hpDiff is stored as the new hp and curHp as maxHp. The
	 * floating text shows new minus old hp, placed height/4*3 above the actor; height 40 gives 30.
	 * Old 80 and new 100 shows "+20", new 50 shows "-30", and no change shows nothing.
	 */
	public static void handleHpUpdate(PacketBuffer input)
	{
		try
		{
			short characterId = input.getInputStream().readShort();
			byte treeLvl = input.getInputStream().readByte();
			int hpDiff = input.getInputStream().readInt();
			int curHp = input.getInputStream().readInt();
			short itemEff = input.getInputStream().readShort();
			short effectType = input.getInputStream().readShort();

			Actor actor = Actor.findActor(characterId, treeLvl);

			if (actor == null || actor.isDead()) return;

			actor.maxHp = curHp;
			StringBuffer sb = new StringBuffer();
			sb.append("add hp eff name=").append(actor.name);
			sb.append(" maxhp=").append(actor.maxHp);
			String diff = (hpDiff - actor.hp) + "";
			if (hpDiff > actor.hp)
			{
				diff = "+" + (hpDiff - actor.hp);
			}
			if (hpDiff - actor.hp != 0)
				GameScreen.showText(diff, actor.posX, actor.posY - actor.height / 4 * 3, (byte) 3);
			actor.hp = hpDiff;
			// An effect id of -1 means no effect is added.
			if (itemEff != -1) {
				actor.addEffect(itemEff, effectType);
			}
			// For the hero, the current position is sent to the server after every hp update.
			if (actor == GameScreen.hero)
			{
				Network.getInstance().sendPosition((short) actor.posX, (short) actor.posY);
			}
			new StringBuffer().append("nhan update HP=").append(hpDiff).append("  ").append(curHp).append(" ideff = ").append(itemEff).toString();
		}
		catch (Exception e) {  }
	}
	/**
	 * Counts the file, reads its name, then takes every remaining byte as the content and queues
	 * both in DebugLog.queue. Because available() sets the content length, the content must be the
	 * last field in the packet.
	 */
	public static void handleFileData(PacketBuffer input)
	{
		try
		{
			ChatManager2.fileCount++;
			String filename = input.getInputStream().readUTF();
			byte[] datain = new byte[input.getInputStream().available()];
			input.getInputStream().read(datain);

			DebugLog.queue.add(new DataPacket(filename, datain));
		}
		catch (Exception e) {  }
	}
	public static void handleChatMessage2(PacketBuffer input)
	{
		try
		{
			// Maps the received name through the pair table, shows it in the status text, and sets
			// progress to 0 of the received count.
			String msg9 = input.getInputStream().readUTF();
			// the table holds key/value pairs: a matching key is replaced by the entry after it
			for (int j = 0; j < Strings.namePairs.length; j++)
			{
				if (msg9.compareTo(Strings.namePairs[j]) == 0)
				{
					msg9 = Strings.namePairs[j + 1];
					break;
				}
			}
			ChatManager2.setStatus(Strings.fileReceivedLabel + msg9);
			short lastNum = input.getInputStream().readShort();
			ChatManager2.setProgress(0, lastNum);
		}
		catch (Exception e) {  }
	}
	/**
	 * Takes no packet data. Sets ChatManager2 to state 3, records as total the number of files
	 * queued so far by handleFileData, and shows the chat history.
	 */
	public static void handleSessionStart()
	{
		try
		{
			ChatManager2.setStatus(Strings.fileStartLabel);
			ChatManager2.state = 3;
			ChatManager2.total = DebugLog.queue.size();
			GameState.chatHistory.show();
		}
		catch (Exception e) {  }
	}
	/**
	 * A count of 0 or less ends selection and clears both selected indexes. Otherwise the ids are
	 * stored, the selection is reset, and the timer starts at 30.
	 */
	public static void handleSelectionList(PacketBuffer input)
	{
		try
		{
			byte len = input.getInputStream().readByte();
			if (len <= 0)
			{
				GameState2.selectionActive = false;
				Player.selectedIndex = -1;
				GameState2.selectedIndex = -1;
				return;
			}
			GameState2.selectionActive = true;
			Player.selectedIndex = -1;
			Player.selectionIds = new short[len];
			for (int j = 0; j < len; j++)
			{
				Player.selectionIds[j] = input.getInputStream().readShort();
			}
			GameState2.selectionTimer = 30;
			GameState2.selectedIndex = -1;
		}
		catch (Exception e) {  }
	}
	/**
	 * Builds an Item3 from an int id and a name, with position, level, class, hair, pants and two
	 * int point values stored on a new Actor. isSelf is set when the name equals the hero's. On a
	 * read error the partly filled object is still returned; null is returned only if the id read
	 * itself fails.
	 */
	private static Item3 readActorFull(PacketBuffer input)
	{
		Item3 actor = null;
		try
		{
			int charId = input.getInputStream().readInt();
			actor = new Item3(charId);
			actor.name = input.getInputStream().readUTF();

			if (actor.name.compareTo(GameScreen.hero.name) == 0)
			{
				actor.isSelf = true;
			}
			short newX = input.getInputStream().readShort();
			short newY = input.getInputStream().readShort();
			short level = input.getInputStream().readShort();
			short numClass = input.getInputStream().readShort();
			short hairId = input.getInputStream().readShort();
			short pantId = input.getInputStream().readShort();

			actor.character = new Actor();
			actor.character.setX(newX);
			actor.character.setY(newY);
			actor.character.level = level;
			actor.character.classId = numClass;
			((Actor) actor.character).hairId = hairId;
			actor.character.pantId = pantId;

			actor.character.points = input.getInputStream().readInt();
			actor.character.rankPoints = input.getInputStream().readInt();
		}
		catch (Exception e) { e.printStackTrace(); }
		return actor;
	}
	/**
	 * Builds an Item3 from a short id, a converted name, an info text, and icon and avatar ids. On
	 * failure the partly filled object, or null, is returned.
	 */
	private static Item3 readActorNamed(PacketBuffer input)
	{
		Item3 actor = null;
		try
		{
			short actorId = input.getInputStream().readShort();
			actor = new Item3(actorId);
			String name = GameMidlet.convertText(input.getInputStream().readUTF());
			actor.name = name;
			actor.info = input.getInputStream().readUTF();
			actor.iconId = input.getInputStream().readShort();
			actor.avatarId = input.getInputStream().readShort();
		}
		catch (Exception e) { e.printStackTrace(); }
		return actor;
	}
	/**
	 * Like readActorFull, but the appearance fields are stored on the Item3 itself, and an online
	 * byte, info text and avatar id follow them. Partial results are returned on failure.
	 */
	private static Item3 readActorBasic(PacketBuffer input)
	{
		Item3 actor = null;
		try
		{
			int charId = input.getInputStream().readInt();
			actor = new Item3(charId);
			actor.name = input.getInputStream().readUTF();
			if (actor.name.compareTo(GameScreen.hero.name) == 0)
			{
				actor.isSelf = true;
			}
			actor.level = input.getInputStream().readShort();
			actor.classId = input.getInputStream().readShort();
			actor.hairId = input.getInputStream().readShort();
			actor.pantId = input.getInputStream().readShort();
			actor.online = input.getInputStream().readByte();
			actor.info = input.getInputStream().readUTF();
			actor.avatarId = input.getInputStream().readShort();
		}
		catch (Exception e) { e.printStackTrace(); }
		return actor;
	}
	/**
	 * Reads name, hp and mp, attack and defense, and position. A clan id of 0 or more is followed
	 * by an icon and a name; a negative id has no clan fields. Then come size equipment slots, a
	 * type, an enemy id kept only for type 0, and a full-set byte. The actor is then registered
	 * through an ActorBinder.
	 */
	public final void handleNewActor(PacketBuffer input)
	{
		try
		{
			Actor actor = new Actor();
			actor.name = input.getInputStream().readUTF(); // Charname

			actor.maxHp = input.getInputStream().readInt();
			actor.maxMp = input.getInputStream().readInt();
			actor.hp = input.getInputStream().readInt();
			actor.mp = input.getInputStream().readInt();

			actor.attack = input.getInputStream().readShort();
			actor.defense = input.getInputStream().readShort();

			actor.setX(input.getInputStream().readShort());
			actor.setY(input.getInputStream().readShort());

			short clanId = input.getInputStream().readShort();
			if (clanId >= 0)
			{
				actor.clan = new ClanData();
				actor.clan.id = clanId;
				actor.clan.iconId = input.getInputStream().readShort();
				String clanName = GameMidlet.convertText(input.getInputStream().readUTF());
				actor.clan.name = clanName;
			}
			byte size = input.getInputStream().readByte();
			new StringBuffer().append("size ").append(size).toString();
			short[] temp = new short[size];
			for (int j = 0; j < temp.length; j++)
			{
				temp[j] = -1;
			}
			for (int j = 0; j < size; j++)
			{
				// Only flag 1 carries an entry and a wear id; any other flag leaves the slot at -1
				// and reads nothing more.
				byte isWear = input.getInputStream().readByte();
				if (isWear == 1)
				{
					ServerInfo arInfo = readCharacterEntry(input);
					// Equipment is keyed by the slot index as a string, so slot 2 is stored under
					// "2".
					actor.equipment.put(new StringBuffer().append(j).toString(), arInfo);
					temp[j] = input.getInputStream().readShort();
				}
				new StringBuffer().append("isWear ").append(isWear).append(" mWear ").append(j).append(" = ").append(temp[j]).toString();
			}
			// Example: size 3 with flags 1, 0, 1 gives wear ids of the form [a, -1, b].
			actor.setWear(temp);

			byte type = input.getInputStream().readByte();

			short enemyId = input.getInputStream().readShort();
			if (type == 0)
			{
				actor.enemyId = enemyId;
			}
			actor.fullSet = input.getInputStream().readByte();
			new StringBuffer().append("fullset = ").append(actor.fullSet).toString();
			ActorBinder obj = new ActorBinder(actor);
			GameState.addBinder(obj);
		}
		catch (Exception e) { e.printStackTrace(); }
	}
}
