/*
 * Decodes server packets from a PacketBuffer's input stream, reading fields in a fixed order, and
 * writes them into static client state held by GameScreen2, GameState, Hero, Config and Cursor.
 * Handlers look actors up with Actor.find by id and type and return early when the actor is
 * missing or already removed. Most handlers swallow exceptions, so a short or malformed packet
 * keeps whatever fields were written before the failing read. readPlayerState calls readSkillTable
 * partway through its own stream, so the skill table must sit between the status byte and the
 * potential value.
 */
package game7;

// Handlers that read server packets for experience gains, counters, skill tables, dialogs,
// item drops, attacks, status-effect links and actor removal, plus the state setup that runs
// when the player enters.
public final class PacketHandler extends Draw {
	private short[][] animationIdsA = {{180, 181, 182}, {183, 184, 185}, {186, 187, 188}, {189, 190, 191}, {192, 193, 194}};
	private short[][] animationIdsB = {{212, 213, 214}, {215, 216, 217}, {218, 219, 220}, {221, 222, 223}, {224, 225, 226}};
	public PacketBuffer packet = null;
	public static byte statusFlag;
	/**
	 * Overwritten by each readDialog call with the first short of the dialog packet, so only the
	 * latest dialog's id is kept.
	 */
	private static short pendingId;

	/**
	 * Layout is actor id, one level-dependent short, then the int gain. A gain of 250 shows
	 * "250xp" at posY minus height in style 1. The text shows for any actor unless ownTextOnly is
	 * set, but the chat line is added only for the local player when logGains is on.
	 */
	public static void handleXp(final PacketBuffer buf) {
		try {
			Actor player = null;
			short actorId = buf.getInput().readShort();
			// The id is searched among type-0 actors only; an unknown id drops the rest of the
			// packet.
			if ((player = Actor.find((int)actorId, (byte)0)) == null) {
				return;
			}
			if (player.isRemoved()) {
				return;
			}
			// At level 100 the short goes into maxLevelExp and expPercent is left as it was; below
			// that only expPercent changes.
			if (player.level == 100) {
				player.maxLevelExp = buf.getInput().readShort();
			} else {
				player.expPercent = buf.getInput().readShort();
			}
			final int amount = buf.getInput().readInt();
			if (!GameState.ownTextOnly || player == GameScreen2.player) {
				GameScreen2.addTextEffect("" + amount + "xp", player.posX, player.posY - player.height, (byte)1);
			}
			if (player != GameScreen2.player || !GameScreen2.logGains) {
				return;
			}
			GameState.chatLog.addMessage(Strings.gainsChannel, "+Xp: ", "" + amount, (byte)1, false);
			return;
		}
		catch (Exception ex) {
		}
	}

	/**
	 * Same layout as handleXp without the level-dependent short; uses text style 24 and the
	 * "+XpSkill: " chat prefix.
	 */
	public static void handleSkillXp(final PacketBuffer buf) {
		try {
			Actor player = null;
			short actorId = buf.getInput().readShort();
			if ((player = Actor.find((int)actorId, (byte)0)) == null) {
				return;
			}
			if (player.isRemoved()) {
				return;
			}
			final int amount = buf.getInput().readInt();
			if (!GameState.ownTextOnly || player == GameScreen2.player) {
				GameScreen2.addTextEffect("" + amount + "xp", player.posX, player.posY - player.height, (byte)24);
			}
			if (player != GameScreen2.player || !GameScreen2.logGains) {
				return;
			}
			GameState.chatLog.addMessage(Strings.gainsChannel, "+XpSkill: ", "" + amount, (byte)1, false);
			return;
		}
		catch (Exception ex) {
		}
	}

	/**
	 * Reads value then limit; if the second read fails, counterValue is already updated.
	 */
	public static void readCounters(final PacketBuffer buf) {
		try {
			Config.counterValue = buf.getInput().readInt();
			Config.counterLimit = buf.getInput().readInt();
			return;
		}
		catch (Exception ex) {
		}
	}

	public final void readPlayerState(final PacketBuffer buf) {
		try {
			// A null player means first entry in this session, so the reset block runs once; later
			// packets only refresh the fields below.
			if (GameScreen2.player == null) {
				// First entry: create the hero and reset the per-session client state
				GameScreen2.player = new Hero();
				// Login text is taken from the login screen fields at the moment the hero is
				// created.
				ResourceLoader.storeLogin(GameState.loginScreen.userField.getText(), GameState.loginScreen.passwordField.getText());
				GameScreen2.actors.add(GameScreen2.player);
				GameState.chatLog.messages.clear();
				Hero.buffs.clear();
				Hero.learnedSkills = new short[0];
				GameState.hud.page = 0;
				GameState.hud.reset();
				GameState.hud.list.clearAll();
				Cursor.effects.clear();
				Cursor.floatingTexts.clear();
				Cursor.heldItem = null;
				Cursor.hoverItem = null;
				Cursor.dragSource = null;
				Cursor.dragTarget = null;
				Cache.current = null;
				Config.queue.reset();
				Config.selectedIndex = 0;
				Hero.partyMembers.clear();
				Hero.mails.clear();
				Hero.items.clear();
				Hero.shopItems.clear();
				Hero.clan = null;
				Hero.clanRank = 0;
				Hero.inParty = false;
				Hero.lastActionTime = 0L;
				BaseScreen.topPanel.setScroll(0);
				BaseScreen.leftPanel.setScroll(0);
				BaseScreen.rightPanel.setScroll(0);
				BaseScreen.bottomPanel.setScroll(0);
				Config.gameMode = 0;
				GameScreen2.tutorialStep = -1;
				GameScreen2.selection = null;
				GameState.chatLog.addMessage(Strings.systemChannel, "", Strings.welcomeMessage, (byte)1, false);
				GameState.chatLog.selectTab(0);
				GameState.chatLog.refresh();
				GameScreen2.menuIndex = 0;
				PlayerListPanel.visible = false;
				Hero.firstLogin = true;
				Hero.autoPickup = true;
				Hero.zoom = 1;
				Hero.zone = 0;
				Hero.selectedSlot = -1;
				for (int i = 0; i < Hero.shortcuts.length; ++i) {
					Hero.shortcuts[i] = null;
				}
				GameScreen2.player.currentTarget = null;
				GameState.activePopup = null;
				ResourceCache.pending = null;
				SkillUpgradeScreen.instance = null;
				Hero.setAutoAttack(false);
				// Eight requests in group 0 are sent with sub-codes 1, 8, then 2 through 7, after
				// all the local resets above.
				Net.getInstance().request((byte)0, (byte)1, null);
				Net.getInstance().request((byte)0, (byte)8, null);
				Net.getInstance().request((byte)0, (byte)2, null);
				Net.getInstance().request((byte)0, (byte)3, null);
				Net.getInstance().request((byte)0, (byte)4, null);
				Net.getInstance().request((byte)0, (byte)5, null);
				Net.getInstance().request((byte)0, (byte)6, null);
				Net.getInstance().request((byte)0, (byte)7, null);
				// The hint appears only when loginCount is exactly 1.
				if (Hero.loginCount == 1) {
					Cursor.showHint(Strings.firstLoginHint, Fonts.tooltipFont);
				}
			}
			((Actor)GameScreen2.player).actorId = buf.getInput().readShort();
			GameScreen2.player.name = buf.getInput().readUTF();
			ResourceLoader.storeName(GameScreen2.player.name);
			GameScreen2.player.hp = buf.getInput().readInt();
			GameScreen2.player.maxHp = buf.getInput().readInt();
			GameScreen2.player.mp = buf.getInput().readInt();
			GameScreen2.player.maxMp = buf.getInput().readInt();
			GameScreen2.player.level = buf.getInput().readShort();
			GameScreen2.player.expPercent = buf.getInput().readShort();
			GameScreen2.player.statPoints = buf.getInput().readShort();
			GameScreen2.player.maxLevelExp = buf.getInput().readShort();
			GameScreen2.player.gold = buf.getInput().readInt();
			((Actor)GameScreen2.player).appearance = buf.getInput().readByte();
			// Set on every packet, whether or not the appearance byte changed.
			GameScreen2.player.appearanceChanged = true;
			GameScreen2.player.gems = buf.getInput().readInt();
			Hero.mapId = buf.getInput().readShort();
			((Actor)GameScreen2.player).team = buf.getInput().readByte();
			// Read and discarded only to keep the stream aligned.
			buf.getInput().readByte();
			Hero.pkMode = buf.getInput().readByte();
			((Actor)GameScreen2.player).status = buf.getInput().readByte();
			// Zeroed before the equipment loop, so it stays 0 unless a type-25 stat arrives.
			Hero.specialStat = 0;
			// readSkillTable catches its own exceptions, so a failure inside it leaves the stream
			// at an unknown position and the reads below misparse.
			readSkillTable(buf);
			Hero.potential = buf.getInput().readShort();
			// One count sizes both arrays: all slot levels come first, then all slot types. A
			// negative byte throws when the arrays are sized and ends in the outer catch.
			final byte length = buf.getInput().readByte();
			Hero.slotLevels = new byte[length];
			Hero.slotTypes = new byte[length];
			for (int i = 0; i < Hero.slotLevels.length; ++i) {
				Hero.slotLevels[i] = buf.getInput().readByte();
			}
			for (int i = 0; i < Hero.slotTypes.length; ++i) {
				Hero.slotTypes[i] = buf.getInput().readByte();
			}
			((MonsterController)GameScreen2.player).stats.clear();
			// Each entry is a type byte and an int value.
			final byte equipment = buf.getInput().readByte();
			for (int i = 0; i < equipment; ++i) {
				final ItemStat stat = new ItemStat(buf.getInput().readByte(), buf.getInput().readInt());
				// Types 5 to 9 stay out of the stats list but still update statTable below; for
				// example, type 7 only changes its table column.
				if (stat.type <= 4 || stat.type >= 10) {
					((MonsterController)GameScreen2.player).stats.add(stat);
				}
				// Row 0 of the stat table holds stat types, row 1 their values
				for (int j = 0; j < Hero.statTable[0].length; ++j) {
					// Every column with a matching type is updated, not just the first.
					if (stat.type == Hero.statTable[0][j]) {
						Hero.statTable[1][j] = stat.value;
					}
				}
				if (stat.type == 25) {
					// The int value is truncated to a short.
					Hero.specialStat = (short)stat.value;
				}
			}
			// Runs only after every equipment stat has been applied.
			Hero.recalculateStats();
			Hero.statTexts[0] = Item.formatStat(Hero.statTable[1][0], (byte)0);
			Hero.statTexts[1] = Item.formatStat(Hero.statTable[1][1], (byte)1);
			// Column 3 acts as a per-mille bonus on column 2. Base 200 with bonus 150 gives 200 +
			// 200*150/1000 = 230, and integer division drops fractions.
			Hero.statTexts[2] = new StringBuffer().append(Hero.statTable[1][2] + Hero.statTable[1][2] * Hero.statTable[1][3] / 1000).toString();
			// Column 3 has no text of its own, so columns 4 to 6 fill texts 3 to 5.
			Hero.statTexts[3] = Item.formatStat(Hero.statTable[1][4], (byte)1);
			Hero.statTexts[4] = Item.formatStat(Hero.statTable[1][5], (byte)1);
			Hero.statTexts[5] = Item.formatStat(Hero.statTable[1][6], (byte)1);
			short textSkillId;
			// Each trailing skill id has its own try, so an id missing from a shorter packet
			// becomes -1 instead of aborting the handler.
			try {
				textSkillId = buf.getInput().readShort();
			}
			catch (Exception ex) {
				textSkillId = -1;
			}
			GameScreen2.player.setTextSkillId(textSkillId);
			short criticalSkillId;
			try {
				criticalSkillId = buf.getInput().readShort();
			}
			catch (Exception ex2) {
				criticalSkillId = -1;
			}
			GameScreen2.player.setCriticalSkillId(criticalSkillId);
			short attackSkillId;
			try {
				attackSkillId = buf.getInput().readShort();
			}
			catch (Exception ex3) {
				attackSkillId = -1;
			}
			GameScreen2.player.setAttackSkillId(attackSkillId);
			return;
		}
		catch (Exception ex4) {
			ex4.printStackTrace();
			return;
		}
	}

	/**
	 * Each entry is a name, mp short, range short, effect count byte and that many (type byte, int
	 * value) pairs. The loop index becomes the skill's id. The table reaches SkillManager only
	 * after every entry has parsed, so a failed read keeps the previous skills.
	 */
	public static void readSkillTable(final PacketBuffer buf) {
		try {
			final byte length = buf.getInput().readByte();
			final SkillInfo[] skillTable = new SkillInfo[length];
			for (int i = 0; i < length; ++i) {
				final String name = buf.getInput().readUTF();
				final short mp = buf.getInput().readShort();
				final short range = buf.getInput().readShort();
				final ItemStat[] effects = new ItemStat[buf.getInput().readByte()];
				for (int j = 0; j < effects.length; ++j) {
					effects[j] = new ItemStat(buf.getInput().readByte(), buf.getInput().readInt());
				}
				skillTable[i] = new SkillInfo((byte)i, mp, range, name, effects);
			}
			SkillManager.setSkills(skillTable);
			return;
		}
		catch (Exception ex) {
		}
	}

	public final void readDialog(final PacketBuffer buf) {
		// While loading, any pending dialog and owner are cleared and the packet is not read at
		// all.
		if (GameState.currentScreen == GameState.loadingScreen) {
			GameState.pendingDialog = null;
			GameState.pendingDialogOwner = null;
			return;
		}
		try {
			PacketHandler.pendingId = buf.getInput().readShort();
			final byte dialogType = buf.getInput().readByte();
			final String title = buf.getInput().readUTF();
			final String description = buf.getInput().readUTF();
			final ObjectList options = new ObjectList();
			final byte length = buf.getInput().readByte();
			for (int i = 0; i < length; ++i) {
				final String name = buf.getInput().readUTF();
				final byte itemType = buf.getInput().readByte();
				// Each option button is built with this handler passed in.
				MenuButton option = new MenuButton(name, 0, itemType, this);
				final byte imgId = buf.getInput().readByte();
				// A negative image id means no icon; icons are wrapped in an Item of type 100.
				if (imgId >= 0) {
					option.setIcon(new Item((byte)100, imgId, (short)0));
				}
				options.add(option);
			}
			// Types 0 and 2 show the same menu and differ only in the boolean flag. Type 1 shows
			// only title and description, ignoring the parsed options. Type 3 reads an extra int
			// after the options for the timed menu. Any other type is parsed and nothing is shown.
			if (dialogType == 0) {
				GameState.showMenu(description, options, true);
			}
			else if (dialogType == 1) {
				final Options screen = new Options();
				screen.setText(description, title);
				GameState.showScreen(screen);
			}
			else if (dialogType == 2) {
				GameState.showMenu(description, options, false);
			}
			else if (dialogType == 3) {
				GameState.showTimedMenu(description, false, buf.getInput().readInt(), options);
			}
			return;
		}
		catch (Exception ex2) {
			ex2.printStackTrace();
			return;
		}
	}

	/**
	 * Each drop is a group short, type byte, id short, stack byte and name. Then come the
	 * destination id and type and a source id. The drop point is the destination's position, or
	 * failing that the type-0 source's position.
	 */
	public static void readItemDrops(final PacketBuffer buf) {
		try {
			final ObjectList drops = new ObjectList();
			final byte count = buf.getInput().readByte();
			for (int i = 0; i < count; ++i) {
				short group = buf.getInput().readShort();
				byte type = buf.getInput().readByte();
				short id = buf.getInput().readShort();
				byte stackSize = buf.getInput().readByte();
				final String name = buf.getInput().readUTF();
				final Item item = new Item(type, group, id, name, (byte)0);
				item.quantity = stackSize;
				drops.add(item);
			}
			final short destinationId = buf.getInput().readShort();
			final byte destinationType = buf.getInput().readByte();
			final short sourceId = buf.getInput().readShort();
			int cX = 0;
			int cY = 0;
			final Actor destination = Actor.find((int)destinationId, destinationType);
			if (destination != null) {
				cX = destination.posX;
				cY = destination.posY;
			}
			else {
				final Actor source = Actor.find((int)sourceId, (byte)0);
				if (source != null) {
					cX = source.posX;
					cY = source.posY;
				}
			}
			// (0,0) counts as no position, so an actor standing at the origin also gets no drops
			// shown.
			if (cX == 0 && cY == 0) {
				return;
			}
			// Up to three items all spawn on the drop point itself.
			if (drops.size() <= 3) {
				for (int i = 0; i < drops.size(); ++i) {
					final Item item = (Item)drops.get(i);
					final DamageText dropItemText = new DamageText(item.type, item.group, item.itemId, cX, cY, item.name, item.quantity);
					GameScreen2.addEntity(dropItemText);
				}
			}
			else {
				// Larger drops are spread in widening rings around the drop point
				int radius = 32 + 8;
				// Rings are placed by index: items 0-7 at radius 40 every 45°, 8-19 at 60 every
				// 30°, 20-35 at 80 every 22° (integer 360/16), and 36 onward at 100 every 15°. The
				// last ring keeps going around past 24 items. Each ring starts at a random offset
				// below its step.
				int degreeBetween = 360 / 8;
				int offset = MathUtil.nextIntBelow(360 / 8);
				for (int j = 0; j < drops.size(); ++j) {
					if (j == 8) {
						radius = 28 + 8 * 4;
						degreeBetween = 360 / 12;
						offset = MathUtil.nextIntBelow(360 / 12);
					}
					else if (j == 8 + 12) {
						radius = 24 + 8 * 7;
						degreeBetween = 360 / 16;
						offset = MathUtil.nextIntBelow(360 / 16);
					}
					else if (j == 8 + 12 + 16) {
						radius = 20 + 8 * 10;
						degreeBetween = 360 / 24;
						offset = MathUtil.nextIntBelow(360 / 24);
					}
					// The products are divided by 1000 to give pixel offsets; with a cosine of
					// 1000 at radius 40, x lands 40 right of cX.
					final int x = cX + MathUtil.cos(MathUtil.normalizeAngle(offset)) * radius / 1000;
					final int y = cY + MathUtil.sin(MathUtil.normalizeAngle(offset)) * radius / 1000;
					final Item item = (Item)drops.get(j);
					// The entity starts at the drop point and carries its ring position as a
					// second point.
					final DamageText dropItemText2 = new DamageText(item.type, item.group, item.itemId, cX, cY, item.name, item.quantity, x, y);
					GameScreen2.addEntity(dropItemText2);
					// The offset grows without wrapping here; it is passed through normalizeAngle
					// on each use.
					offset += degreeBetween;
				}
			}
			return;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
	}

	/**
	 * Reads source id and type, then a target id looked up as type 0. The source is cast to
	 * DamageText. A missing or removed target marks the source removed.
	 */
	public static void handleAttack(final PacketBuffer buf) {
		try {
			short sourceId = buf.getInput().readShort();
			byte sourceType = buf.getInput().readByte();
			final short targetId = buf.getInput().readShort();
			Actor player = null;
			if ((player = (DamageText)Actor.find((int)sourceId, sourceType)) == null) {
				return;
			}
			if (player.isRemoved()) {
				return;
			}
			Actor target = null;
			if ((target = Actor.find((int)targetId, (byte)0)) == null || target.isRemoved()) {
				player.removed = true;
				return;
			}
			if (target == GameScreen2.player) {
				// Any hit on the player marks tutorial step 8 done, and the hint is hidden only
				// while on step 9.
				if (GameScreen2.tutorialStep == 9) {
					TutorialHint.setActive(false);
				}
				TutorialHint.markDone(8);
			}
			if (!GameState.ownTextOnly || target == GameScreen2.player) {
				// Attack type 4 with effect 5 draws coloured highlight text. Types 3 and 4 with a
				// positive effect use the negated effect as the style, so effect 2 gives style -2.
				// Everything else uses style 5.
				if (player.attackType == 4 && player.attackEffect == 5) {
					GameScreen2.addColoredTextEffect(player.name, target.posX, target.posY - target.height / 2, (byte)10, Draw.highlightColor, 0);
				}
				else if (player.attackType == 3 || player.attackType == 4) {
					if (player.attackEffect > 0) {
						GameScreen2.addTextEffect(player.name, target.posX, target.posY - target.height / 2, (byte)(-player.attackEffect));
					}
					else {
						GameScreen2.addTextEffect(player.name, target.posX, target.posY - target.height / 2, (byte)5);
					}
				}
				else {
					GameScreen2.addTextEffect(player.name, target.posX, target.posY - target.height / 2, (byte)5);
				}
			}
			player.attackTarget = target;
			// Only a type-5 source hitting the local player counts toward quests.
			if (target == GameScreen2.player && sourceType == 5) {
				// Count the attack toward the first open kill task, preferring priority-1 quests
				final short npcId = player.templateId;
				Quest killQuest = null;
				boolean killed = false;
				for (int i = 0; !killed && i < Hero.quests.size(); ++i) {
					final Quest quest = (Quest)Hero.quests.get(i);
					// An active quest is considered only if its priority is not higher than the
					// current pick, so lower numbers win and ties go to the later quest. With
					// priorities 3 then 2 both matching, the priority-2 quest is chosen; a match
					// at priority 1 ends the search.
					if (quest.state == 1 && (killQuest == null || killQuest.priority >= quest.priority)) {
						for (int q = 0; q < quest.tasks.size(); ++q) {
							final Option option = (Option)quest.tasks.get(q);
							if (option.type == 2 && option.targetId == npcId && option.count < option.required) {
								killQuest = quest;
								if (quest.priority == 1) {
									killed = true;
								}
								break;
							}
						}
					}
				}
				if (killQuest != null) {
					// Only the first open matching task in the chosen quest gains one, and a task
					// already at its required count is skipped.
					for (int i = 0; i < killQuest.tasks.size(); ++i) {
						final Option option2 = (Option)killQuest.tasks.get(i);
						if (option2.type == 2 && option2.targetId == npcId && option2.count < option2.required) {
							++option2.count;
							break;
						}
					}
				}
			}
			return;
		}
		catch (Exception ex) {
		}
	}

	public static void handleEffectLink(final PacketBuffer buf) {
		try {
			// Outside game mode 7 the packet is left unread.
			if (Config.gameMode != 7) {
				return;
			}
			final short source = buf.getInput().readShort();
			final byte sourceType = buf.getInput().readByte();
			final byte slot = buf.getInput().readByte();
			Actor player = null;
			if ((player = (DamageText)Actor.find((int)source, sourceType)) == null) {
				return;
			}
			if (player.isRemoved()) {
				return;
			}
			StatusEffect target = null;
			// The first status effect whose slot id equals the read slot is linked. With no match
			// the source is marked removed instead.
			for (int i = 0; i < GameScreen2.statusEffects.size(); ++i) {
				final StatusEffect tmp = (StatusEffect)GameScreen2.statusEffects.get(i);
				if (tmp.slotId == slot) {
					target = tmp;
					break;
				}
			}
			if (target != null) {
				player.linkedEffect = target;
			}
			else {
				player.removed = true;
			}
			return;
		}
		catch (Exception ex) {
		}
	}

	public static void handleRemoval(final PacketBuffer buf) {
		try {
			final short source = buf.getInput().readShort();
			final byte type = buf.getInput().readByte();
			Actor actor = null;
			// The local player is never removed by this packet.
			if ((actor = Actor.find((int)source, type)) == GameScreen2.player) {
				return;
			}
			if (actor == null) {
				return;
			}
			// Already-removed actors are left alone, so their removeState is not overwritten.
			if (actor.removed) {
				return;
			}
			actor.removed = true;
			actor.removeState = 2;
			return;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
	}
}
