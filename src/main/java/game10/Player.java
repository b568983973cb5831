/*
 * Drives the locally controlled character: input, movement, targeting, auto-play, skill casting,
 * riding and sending state to the server. Session data such as the inventory, chest, skill bars,
 * quests, party, cooldowns and auto-play settings sit in static fields; cinitclone fills them with
 * defaults when the class loads and clears nulls them. Each frame update runs combat freezes,
 * death handling, path following, position sync, potion use, auto targeting and casting, pickups,
 * cooldown countdown, experience display easing and a resume state machine, then hands over to
 * super.update. handleInput turns keys into velocity, skill-slot use and menus, while rideLanes,
 * rideOut, tick and tickScripted move the character in the other map modes. World.selectedActor
 * and World.actors are the shared target and scan lists that most methods read and change.
 */
package game10;

import java.util.Enumeration;

/**
 * Static fields are shared by every instance and cleared together; other code reaches the local
 * instance through World.player, which several methods here read instead of this.
 */
public final class Player extends Monster2 {
	/**
	 * update sends position to the server only while this is true; when it is false and no path is
	 * active, update sets it and takes the current position as the last synced point. clears sets
	 * it to false.
	 */
	public static boolean curLevelFlag;
	public static boolean paused;
	/**
	 * Auto-play level: 0 is off, and setAutoMode(true) raises it to defaultState. At 1 or more
	 * update's auto-target block runs, and 2 limits each try to a single skill slot.
	 */
	public static byte state;
	public static byte stance;
	public static byte moveMode;
	public static byte defaultState;
	public static byte lastStance;
	public static byte drawPlayer;
	/**
	 * Counts findNearestTarget calls in a row that found nothing; a successful search sets it back
	 * to 0.
	 */
	private int noTargetCount = 0;
	public static int attackRange;
	public static int attackDamage;
	public static int maxLevel;
	public static int curLevel;
	public static ObjectList equipItem;
	public static ObjectList chest;
	public static ObjectList clanInventory;
	public static ObjectList maxLevelAttributes;
	/**
	 * Actor ids that canTarget accepts while pkMode is 1. update replaces the array with a copy of
	 * pendingGhostIds when that is set, so writers stage a new list there.
	 */
	public static short[] ghostIds;
	public static short[] pendingGhostIds;
	public static byte[] uniformSlots;
	public static byte[] equipSlots;
	/**
	 * Grid indexed [stance][slot]: the constructor builds 2 rows of 6 TileSlots, and stance picks
	 * the row that keys, auto-cast and setSlot use.
	 */
	public static TileSlot[][] skillBar;
	public static TileSlot[] quickSlots;

	/**
	 * Maps String keys to EventEntry cooldowns; update lowers each entry's remaining by the
	 * milliseconds since its lastTime.
	 */
	public static Cache eventTable;
	public static SkillInfo[] skillInfos;
	public static short[] tempIds;
	public static ObjectList skills;
	public static ObjectList quests;
	public static ObjectList ghostInputs;
	public static ObjectList uniforms;
	public static byte maxMana;
	public static byte manaRegen;
	public static byte selectedSkill;
	public static String statusText;
	public static String logText;
	public static boolean tradeState;
	public static short tickFlag;
	public static short targetId;
	public static Quest activeQuest;
	public static EquipData[] itemSlots;
	public static int selectedTarget;
	/**
	 * Inventory size at which update's periodic check sets seekNewTarget; 40 after cinitclone.
	 */
	public static int selectedIndex2;
	public static int listLimit;
	public static int markedIndex;
	public static int markedIndex2;

	public static short statA;
	public static short statB;
	public static short statC;
	public static short statD;
	public static short regenPoints;
	public static short statE;

	/**
	 * Lane index used by the ride code, from 0 to 3. A change from lastFacing starts a slide, and
	 * the lane y is laneBaseY - 48 + lane * 24.
	 */
	public int facing = 2;
	public int lastFacing = 2;
	/**
	 * turnTimer counts the frames of a lane slide; turnCooldown blocks random lane changes for 50
	 * frames after one starts.
	 */
	private int turnTimer = 0;
	private int turnCooldown = 0;
	public int idleCounter = 0;
	public int moveDirection = 0;
	public static boolean turnRequested;
	public static int aiState;
	public int state2 = 0;
	public Item primaryMinion;
	public Item secondaryMinion;

	private int tickA = 0;
	private int tickB = 0;
	/**
	 * Set when the inventory reaches selectedIndex2. Afterwards every 200th tick shows the
	 * inventory-full message and leaves the auto-play block, and type 3 pickups are skipped.
	 */
	public static boolean seekNewTarget;
	public boolean hasMoved = false;
	private int moveCounter = 0;
	/**
	 * For each direction key, the press-order stamp taken from moveCounter, or -1 while the key is
	 * up; handleInput moves toward the key with the highest stamp.
	 */
	private int[] inputHold = new int[] { -1, -1, -1, -1 };
	private int scanIndex = 0;
	/**
	 * Time of the last automatic skill use; the auto-target check waits until more than 1000 ms
	 * have passed.
	 */
	private long lastMoveTime = 0;
	public static int selectedIndex;
	/**
	 * Selection that a kind 1 or 4 skill was last cast on; the return-to-anchor test runs only
	 * when this differs from the current selection.
	 */
	private Actor2 lastTargetActor = null;
	private int waitTicks = 0;
	/**
	 * Last measured distance from the auto-play anchor (lastTargetX, lastTargetY).
	 */
	private static int highestDist2;

	/**
	 * Experience value shown on the HUD, moved toward the real experience in tickDelta steps;
	 * tickDelta is 0 when no step has been set.
	 */
	public static long lastTickTime;
	private static long tickDelta;

	/**
	 * Resume state machine stepped by update: 0 decides, 1 plans a path to the anchor, 2 waits for
	 * the walk to end, 5 re-targets every 200 updates, and 3, 4 and 6 do nothing.
	 */
	public static byte loadState;
	private static int loadTicks;

	public static ObjectList partyList;
	public static ObjectList friendList;
	public static ObjectList eventList;
	/**
	 * loadFlag becomes true once tickCounter passes 60, that is on the 61st update after a reset.
	 */
	private static boolean loadFlag;
	private static int tickCounter;
	public static int[][] skillLevels;
	public static String[] chatLines;
	public static boolean autoAttack;
	public static boolean autoMove;
	/**
	 * Anchor point of auto-play, taken by setAutoMode(true) when the state changes. Auto targeting
	 * walks back here when it strays too far, and the resume machine skips the walk when either
	 * coordinate is 0.
	 */
	public static int lastTargetX;
	public static int lastTargetY;
	private static boolean seekingTarget;
	/**
	 * Base leash distance of auto-play; update compares the distance from the anchor against this
	 * plus 0, 100 and 200.
	 */
	private static int seekRange;
	public static short bonusA;
	public static short bonusB;
	/**
	 * Cooldown cut in parts per thousand: startCooldown removes duration * reductionPct / 1000.
	 * updateReduction sets it to bonusA + bonusB, with bonusB zeroed when the party is empty.
	 */
	private static short reductionPct;
	/**
	 * Frames to wait while dead with lastStance set before the next respawn request; reset to 100
	 * after each request.
	 */
	private static short reconnectTimer;
	/**
	 * MP cost surcharge in parts per thousand, applied by adjustedCost and spendMp.
	 */
	public static short attackBonusPct;
	/**
	 * Mount or companion built in tick from the actor of the first party member; when set, paint
	 * draws it and moves the head anchor.
	 */
	public static Spawn pet;

	/**
	 * Sets every static field to its start value and creates fresh lists; the static initializer
	 * calls it. After clears() the lists and arrays are null, so anything that uses them needs
	 * this method to run first.
	 */
	public static void cinitclone() {
		curLevelFlag = true;
		paused = false;
		state = 0;
		stance = 0;
		moveMode = 0;
		defaultState = 1;
		lastStance = 0;
		drawPlayer = -1;
		attackRange = 140;
		maxLevel = 10;
		curLevel = 0;
		equipItem = new ObjectList("Player.vecInventory");
		chest = new ObjectList("Player.vecChest");
		clanInventory = new ObjectList("Player.vecInvenClan");
		maxLevelAttributes = new ObjectList("Player.vecMaxLevelAttri");
		ghostIds = new short[5];
		uniformSlots = new byte[4];
		equipSlots = new byte[4];
		eventTable = new Cache();
		skillInfos = new SkillInfo[5];
		skills = new ObjectList("Player.vecListSkill");
		quests = new ObjectList("Player.vecQuest");
		ghostInputs = new ObjectList("Player.vecGhostInput");
		uniforms = new ObjectList("Player.vecUniform");
		maxMana = 0;
		manaRegen = 10;
		statusText = "";
		logText = "";
		tradeState = false;
		tickFlag = 0;
		targetId = -1;
		activeQuest = null;
		itemSlots = new EquipData[2];
		selectedTarget = 0;
		selectedIndex2 = 40;
		listLimit = 10;
		markedIndex = -1;
		markedIndex2 = -1;
		statA = 0;
		statB = 0;
		statC = 0;
		statD = 0;
		regenPoints = 0;
		statE = 0;
		partyList = new ObjectList("Player.vecParty");
		friendList = new ObjectList("Player.vecFriendList");
		eventList = new ObjectList("Player.vecEvent");
		int[][] levels = new int[2][];
		int[] firstRow = new int[7];
		firstRow[1] = 2;
		firstRow[2] = 3;
		firstRow[3] = 4;
		firstRow[4] = 10;
		firstRow[5] = 11;
		firstRow[6] = 14;
		levels[0] = firstRow;
		levels[1] = new int[7];
		skillLevels = levels;
		chatLines = new String[] { "", "", "", "", "", "" };
		autoAttack = true;
		autoMove = true;
		seekingTarget = false;
		seekRange = 200;
		bonusA = 0;
		bonusB = 0;
		reductionPct = 0;
		reconnectTimer = 100;
		attackBonusPct = 0;
		pet = null;
		int[] steps = new int[10];
		steps[2] = 1;
		steps[3] = 1;
		steps[4] = 2;
		steps[5] = 2;
		steps[6] = 2;
		steps[7] = 2;
		steps[8] = 1;
		steps[9] = 1;
		turnRequested = false;
		aiState = 0;
		seekNewTarget = false;
		selectedIndex = 0;
		highestDist2 = 0;
		loadState = 0;
		loadTicks = 0;
	}

	/**
	 * Sets a 52 by 26 hit box, speed 7, a spot in the middle of the screen and 100 HP and MP.
	 * Because skillBar and quickSlots are static, each new Player replaces the slots for the whole
	 * session with empty ones.
	 */
	public Player() {
		hitWidth = 52;
		hitHeight = 26;
		setSpeed(7, 7);

		posX = GameCanvas.screenWidth / 2;
		posY = GameCanvas.screenHeight / 2;
		hp = 100;
		mp = 100;
		maxHp = 100;
		maxMp = 100;

		xpGain = 0;
		xpLoss = 0;
		actionState = 0;

		skillBar = new TileSlot[2][];
		quickSlots = new TileSlot[6];
		for (int i = 0; i < skillBar.length; ++i) {
			skillBar[i] = new TileSlot[6];
			for (int j = 0; j < skillBar[i].length; ++j) {
				skillBar[i][j] = new TileSlot();
			}
		}

		equipSlotsList = new short[] { 4, 5, 6, 7 };

		super.pathBuffer = new int[2];
		animState = 0;
	}

	/**
	 * Draws nothing in screen mode 1. With actionState 4 it draws either the death image plus
	 * equipment or an animated sprite; otherwise it draws the normal body.
	 */
	public final void render(Painter painter) {
		if (World.screenMode == 1) {
			return;
		}
		if (actionState == 4) {
			if (!dead) {
				painter.drawImage(Actor2.deathImage, frameX + 1, frameY, 3);
				drawEquip(painter, frameX, frameY - frameOffset);
			} else {
				if (Config.mapMode != 4) {
					drawEffectAt(painter, posX);
				}
				// The frame row is (frameTick / 5) % frameCount. With frameCount 4, frameTick 23
				// gives row 0 and frameTick 27 gives row 1, so each frame shows for 5 ticks. The
				// height grows by slideOffset / 10.
				painter.drawRegion(Widget.deathSprite.image, 0, (frameTick / 5 % Widget.deathSprite.frameCount) * Widget.deathSprite.frameHeight, Widget.deathSprite.frameWidth, Widget.deathSprite.frameHeight - 2 + slideOffset / 10, 0, posX - 4, posY - nameOffset, 36);
			}
		} else {
			drawBody(painter, 0);
		}

		if (!paused && World.nameMode != 1) {
			drawOverhead(painter, (byte) 0, 0);
		}

		if (World.debug) {
			Fonts.small.drawString(painter, posX + " - " + posY, posX, posY + 5, 2);
		}
	}

	/**
	 * Draws in camera space (posX - cameraX). The pet base goes under the nameplate and the pet
	 * top over the equipment, and every other actor in World.actors is lined up beside the head.
	 */
	public final void paint(Painter painter) {
		drawGear(painter, 0);
		int headY = posY - nameOffset;
		if (pet != null) {
			pet.paint(painter);
			// With a pet and no name offset, the head anchor rises by slideOffset / 10 so the
			// nameplate stays above the mount.
			if (nameOffset == 0) {
				headY -= slideOffset / 10;
			}
			pet.paintBase(painter);
		} else if (!hidden) {
			drawEffectAt(painter, posX - cameraX);
		}
		if (!hidden) {
			drawNameplate(painter, posX - cameraX, headY);
			drawHealthBar(painter);
			// Each other actor is drawn at xOffset * 7 right of the player and turned to the
			// player's direction. xOffset starts at the list size and drops only for non-self
			// actors, so with 3 actors including self the two others sit at +21 and +14.
			int xOffset = World.actors.size();
			for (int i = World.actors.size() - 1; i >= 0; i--) {
				Actor2 followerActor;
				if ((followerActor = (Actor2) World.actors.elementAt(i)) == this) {
					continue;
				}
				followerActor.direction = direction;
				followerActor.drawAt(painter, (posX - cameraX) + xOffset * 7, headY);
				xOffset--;
			}
			drawEquip(painter, posX - cameraX, headY);
		}
		if (pet != null) {
			pet.paintTop(painter);
		}
		if (!hidden) {
			drawTop(painter, posX - cameraX, headY);
			drawFooter(painter);
		}
	}

	/**
	 * Runs once per frame. The order matters: combat freezes movement first, death handling and
	 * path stepping come before the position sync, targeting and auto-play run next, and
	 * super.update runs last on the final velocity and state.
	 */
	public final void update() {
		// Speed comes from Dashboard.level every frame and replaces the constructor's value of 7.
		setSpeed(Dashboard.level, Dashboard.level);

		if (pendingMove != 0){
			applyPendingMove();
		}
		tickCooldowns();

		// While inCombat holds (buff type 1 or 8, or a condition of kind 1) the character cannot
		// walk. Velocity is zeroed, a walk state drops to idle, the path is cleared and an
		// unfinished aiTask is interrupted. actionDelay is set to 20 only when no cooldown was
		// already running, then cooldown is set to 150.
		if (inCombat()) {
			velocityX = 0;
			velocityY = 0;
			if (actionState == 1) {
				actionState = 0;
			}
			if (aiTask != null) {
				if (aiTask.done) {
					aiTask = null;
				} else {
					aiTask.interrupt();
					if (cooldown <= 0) {
						actionDelay = 20;
					}
					cooldown = 150;
				}
			}
			if (super.path != null) {
				super.path = null;
			}
			if (hasBuff((short) 1)) {
				sideFacing = savedSideFacing;
			}
		}
		updateRegenAll();
		if (actionState != 2 && !dead2) {
			updateFocus(true);
		}

		Player n = this;

		if (Config.mapMode == 3) {
			n.autoWander();
		}
		// At 0 HP both bars are clamped to 0. While the death state has not been entered,
		// targeting, task, path and auto mode are dropped, and after 40 frames (counted in idleMs)
		// the target is also cleared through setTarget.
		if (n.hp <= 0) {
			n.hp = 0;
			n.mp = 0;
			if (n.actionState != 4) {
				if (n.target != null) {
					n.target = null;
				}
				if (n.aiTask != null) {
					n.aiTask.done = true;
				}
				if (n.path != null) {
					n.path = null;
				}
				setAutoMode(false);
				Images.statusIcons.removeAllElements();
				n.syncCursor();
				++n.idleMs;
				if (n.idleMs >= 40) {
					n.setTarget((Actor2) null);
				}
			}
			// Sends a respawn request once reconnectTimer has counted down. From 100 that takes
			// 100 decrements plus the frame that sends, so requests go out 101 frames apart while
			// dead.
			if (lastStance != 0) {
				if (reconnectTimer <= 0) {
					Network.getInstance().requestRespawn((byte) 1);
					reconnectTimer = 100;
				} else {
					reconnectTimer--;
				}
			}
		}
		// A path waypoint counts as reached when both axes are within speed of goal. Then the next
		// packed step becomes the goal; when the index has passed the last step the path and step
		// deltas are cleared.
		if (((Actor2) n).path != null) {
			Player n1 = n;
			if (GameMath.abs(n.posX - n1.goalX) <= n1.speed && GameMath.abs(n1.posY - n1.goalY) <= n1.speed) {
				if (n1.pathIndex > n1.path.length - 1) {
					n1.pathIndex = 0;
					((Actor2) n1).path = null;
					n1.moveStepX = 0;
					n1.moveStepY = 0;
				} else {
					// each path step packs the tile x in the high byte and the tile y in the low byte
					byte targetTileX = (byte) (n1.path[n1.pathIndex] >> 8);
					byte targetTileY = (byte) n1.path[n1.pathIndex];
					// Aims at the tile centre: with a tile size of 24, tile x 5 gives 5 * 24 + 12
					// = 132.
					n1.goalX = targetTileX * Config.tileSize + Config.tileSize / 2;
					n1.goalY = targetTileY * Config.tileSize + Config.tileSize / 2;
					n1.pathIndex++;
				}
			}

			n.updateInput();

		} else if (!curLevelFlag) {
			curLevelFlag = true;
			n.prevX = n.posX;
			n.prevY = n.posY;
		}

		int moved;

		// The position is synced after moving 50 or more px since the last sync, after more than
		// 20 idle frames, or when syncDelay reaches 0. Both counters are set to -1 so they do not
		// fire again until handleInput or onSkillHit rearms them. The last-sync point moves even
		// when the send is skipped because of combat, map mode 3 or a pending move.
		if ((moved = Actor2.distanceBetween(n.prevX, n.prevY, n.posX, n.posY)) >= 50 || (n.idleTicks > 20) || (n.syncDelay == 0)) {
			n.prevX = n.posX;
			n.prevY = n.posY;

			if (n.idleTicks > 20) {
				n.idleTicks = -1;
			}

			if (n.syncDelay == 0) {
				n.syncDelay = -1;
			}
			if ((curLevelFlag && !n.inCombat() && Config.mapMode != 3) && n.pendingMove == 0) {
				Network.getInstance().sendMove((short) n.posX, (short) n.posY);
			}
		}
		// Copies the staged ghost list into a new array and clears the stage, so canTarget only
		// ever sees a finished array.
		if (pendingGhostIds != null) {
			ghostIds = new short[pendingGhostIds.length];
			for (int i = 0; i < pendingGhostIds.length; i++) {
				ghostIds[i] = pendingGhostIds[i];
			}
			pendingGhostIds = null;
		}
		// Every 20 ticks in map mode 4, when the player rides their own vehicle, each other
		// standing rider whose vehicle overlaps the player's is moved away. Riders within 48 px of
		// their home swap goal and home; others get a spot 24 to 48 px down and to the right.
		if (Config.mapMode == 4 && n.vehicle != null && ((Actor2) n.vehicle).id == n.id && GameState3.tick % 20 == 0) {
			Actor2 sPlayer = n;
			n.vehicle.setOffset(0, 0);
			for (int i = 0; i < World.actors.size(); i++) {
				Actor2 actorB;
				if (((actorB = (Actor2) World.actors.elementAt(i)) == sPlayer) || (actorB.vehicle == null) || (((Actor2) actorB.vehicle).id != actorB.id) || (actorB.velocityX != 0) || (actorB.velocityY != 0)) {
					continue;
				}
				actorB.vehicle.setOffset(0, 0);
				if (GameMath.overlaps(sPlayer.vehicle, actorB.vehicle)) {
					if ((GameMath.abs(actorB.homeX - actorB.posX) < 48) && (GameMath.abs(actorB.homeY - actorB.posY) < 48)) {
						actorB.goalX = actorB.homeX;
						actorB.goalY = actorB.homeY;
						actorB.homeX = actorB.posX;
						actorB.homeY = actorB.posY;
					} else {
						// try a few random spots nearby until one is not blocked
						int newX2 = 0;
						int newY2 = 0;
						for (int k = 0; k < 4; k++) {
							int tile;
							newX2 = actorB.posX + GameMath.randomBetween(24, 48);
							newY2 = actorB.posY + GameMath.randomBetween(24, 48);
							if (!Config.isSolid(tile = GameState3.map.tileAt(newX2, newY2))) {
								break;
							}
						}
						actorB.goalX = newX2;
						actorB.goalY = newY2;
						actorB.homeX = actorB.posX;
						actorB.homeY = actorB.posY;
					}
				}
			}
		}
		updateTarget(false);
		syncCursor();

		Player n1 = this;
		// These counters force a new potion search every 500 frames even while the chosen stack
		// lasts, so a better match from findMinion is picked up.
		tickA++;
		n1.tickB++;
		autoPlay: {
			if (n1.actionState != 4 && n1.hp > 0 && !paused) {
				if (autoAttack) {
					// Drinks from the chosen category 4 stack every frame while HP (type 1) or MP
					// (type 2) stays at or under the Settings threshold.
					if (n1.isLowResource((byte) 1)) {
						if (n1.primaryMinion == null || n1.primaryMinion.quantity <= 0 || n1.tickA >= 500) {
							n1.primaryMinion = findMinion((byte) 1);
							n1.tickA = 0;
						}
						if (n1.primaryMinion != null && n1.primaryMinion.quantity > 0) {
							n1.primaryMinion.use();
						}
					}
					if (n1.isLowResource((byte) 2)) {
						if (n1.secondaryMinion == null || n1.secondaryMinion.quantity <= 0 || n1.tickB >= 500) {
							n1.secondaryMinion = findMinion((byte) 2);
							n1.tickB = 0;
						}
						if (n1.secondaryMinion != null && n1.secondaryMinion.quantity > 0) {
							n1.secondaryMinion.use();
						}
					}
				}

				if (state >= 1 && n1.actionState != 2 && Images.autoEnabled) {
					// in state 2 only the slot at selectedIndex is tried
					int fixedSlot = state == 2 ? 1 : 0;
					Player n2 = n1;
					autoTarget: {
						// Auto targeting runs on every 5th tick, at least 1000 ms after the last
						// auto cast, and only with no skill task running.
						if (GameState3.tick % 5 == 0 && GameState3.now - n2.lastMoveTime > 1000L && n2.aiTask == null) {
							Player n3 = n2;
							if (seekingTarget) {
								// Arriving within two tiles of the anchor ends the return; the
								// path planner may search up to 80 steps, and longer results are
								// dropped so the next check tries again.
								if (Actor2.distanceBetween(n3.posX, n3.posY, lastTargetX, lastTargetY) <= Config.tileSize << 1) {
									seekingTarget = false;
								}
								if (((Actor2) n3).path == null && n3.actionState == 0) {
									World.player.goalX = World.player.posX;
									World.player.goalY = World.player.posY;
									((Actor2) n3).path = GameState3.map.findPath(lastTargetX / Config.tileSize, lastTargetY / Config.tileSize, n3.posX / Config.tileSize, n3.posY / Config.tileSize, 80, n3);
									if (((Actor2) n3).path != null && ((Actor2) n3).path.length > 80) {
										((Actor2) n3).path = null;
									}
								}
							} else if (n3.lastTargetActor == null || World.selectedActor == null || n3.lastTargetActor != World.selectedActor) {
								// Leash test on distance d from the anchor, with seekRange 200:
								// past 400 it always returns. Past 300 it returns unless the
								// selection is at or under 10% HP and has threat. Past 200 it
								// returns unless the selection has threat and is at or under 95%
								// HP. With maxHp 1000 and d 250, a target at 960 HP sends the
								// player back.
								if ((highestDist2 = Actor2.distanceBetween(n3.posX, n3.posY, lastTargetX, lastTargetY)) <= seekRange + 200) {
									if (highestDist2 > seekRange + 100 && (World.selectedActor == null || World.selectedActor.hp > World.selectedActor.maxHp / 10 || World.selectedActor.threat == 0)) {
										seekingTarget = true;
									} else if (highestDist2 > seekRange && (World.selectedActor == null || World.selectedActor.hp > World.selectedActor.maxHp - World.selectedActor.maxHp / 20 || World.selectedActor.threat == 0)) {
										seekingTarget = true;
									}
								} else {
									seekingTarget = true;
								}
							}

							// When a player (type 0) is selected, auto-play stops entirely if it
							// cannot be attacked. Otherwise a dead or missing monster selection is
							// replaced by the nearest monster, shown with effect 24 and locked.
							if (!seekingTarget) {
								n2.waitTicks = 0;
								Actor2 current;
								if ((current = World.selectedActor) != null && current.actorType == 0 && (n2.lastTargetActor == null || ((Actor2) n2.lastTargetActor).actorType == 0)) {
									if (!n2.canTarget(current)) {
										state = 0;
										break autoTarget;
									}
								} else {
									if (current == null || current.isDead() || current.actorType != 1 || current.dead || current.hp <= 0) {
										n2.findNearestTarget();
										if (World.selectedActor != null) {
											if (((Actor2) World.selectedActor).actorType != 1) {
												break autoTarget;
											}
											World.showEffect((short) 24, 0, World.selectedActor.posX, World.selectedActor.posY, ((Actor2) World.selectedActor).id, ((Actor2) World.selectedActor).actorType, (byte) 0, null);
											Images.targetLocked = true;
										}
									}
									Actor2 next;
									if ((next = World.selectedActor) == null || next.actorType != 1) {
										break autoTarget;
									}
								}

								// Slots are tried in a ring starting at selectedIndex, and the
								// first usable one fires; usable means a skill, a ready cooldown,
								// a template that is not kind 2, and an affordable adjusted MP
								// cost. With 6 slots and selectedIndex 4 the order is 4,5,0,1,2,3;
								// if 5 fires, selectedIndex becomes 6 and the next pass starts at
								// 0.
								int slotCount = skillBar[0].length;
								for (int j = 0; j < slotCount; j++) {
									int slotIdx = (j + selectedIndex) % slotCount;
									if (fixedSlot != 0) {
										// In state 2 the first pass uses selectedIndex % slotCount
										// and then fixes selectedIndex at 2, so later passes all
										// try slot 2.
										slotIdx = selectedIndex % slotCount;
										selectedIndex = 2;
									}
									TileSlot slot;
									EquipItem template;
									if ((slot = skillBar[Player.stance][slotIdx]).skill != null && EventEntry.get(slot.skill.cooldownId).isReady() && (template = EquipItem.get(slot.skill.skillId)) != null && template.kind != 2 && adjustedCost(template.mpCost) <= n2.mp) {
										World.selectedActor.handleSlot(slotIdx);
										n2.lastMoveTime = GameState3.now;
										if (fixedSlot == 0) {
											selectedIndex = slotIdx + 1;
										}
										break;
									}
									if (fixedSlot != 0) {
										break;
									}
								}
							} else {
								// waitTicks grows once per 5-tick check while returning, so after
								// 201 checks (about 1000 frames) the return is given up.
								n2.waitTicks++;
								if (n2.waitTicks > 200) {
									seekingTarget = false;
								}
							}
						}
					}

					// Buff casting runs on ticks where tick % 5 is 1, one frame after targeting.
					// Each autoBuffs row holds a skill id and an enabled flag, and castSkill also
					// turns auto mode back on.
					if (moveMode == 1 && ResourceCache.autoBuffs != null && GameState3.tick % 5 == 1) {
						Player n3 = n1;
						EquipItem template;
						// stops at the first enabled buff that could be cast
						for (int j = 0; j < ResourceCache.autoBuffs.length && (ResourceCache.autoBuffs[j][1] != 1 || (template = EquipItem.get(ResourceCache.autoBuffs[j][0])) == null || adjustedCost(template.mpCost) > n3.mp || !EventEntry.get(template.cooldownId).isReady() || !n3.castSkill(template)); j++) {
						}
					}
				}

				if (autoMove) {
					Actor2 self = n1;
					if (GameState3.tick % 200 == 0) {
						if (Player.seekNewTarget) {
							Images.showMessage(Strings.inventoryFull, Fonts.notice);
							break autoPlay;
						}
						int count;
						// Every 200 ticks the inventory size is compared with selectedIndex2; from
						// then on the next 200-tick check shows the full message and skips
						// pickups.
						if ((count = Player.equipItem.size()) >= Player.selectedIndex2) {
							Player.seekNewTarget = true;
						}
					}

					for (int i = 0; i < World.actors.size(); ++i) {
						Actor2 other;
						// Pickup rules per actor type. Types 5 and 7 are always picked. Type 4
						// grade 5 follows pickupRules[2] == 0; other type 4 follow pickupRules[1]
						// (0 all, 2 grade 4 only, 1 grade 6 only, 3 none). Type 3 follows
						// pickupRules[0] (3 none, 0 all, else grade above the rule value) and is
						// skipped while the inventory is full.
						if ((other = (Actor2) World.actors.elementAt(i)) != null && !other.pickRequested && other.claimedBy == null) {
							boolean pickable = false;
							if (other.actorType == 5 || other.actorType == 7) {
								pickable = true;
							} else if (other.actorType == 4 || other.actorType == 3) {
								if (other.actorType == 4) {
									if (other.grade == 5) {
										pickable = Relations.pickupRules[2] == 0;
									} else if (Relations.pickupRules[1] != 3) {
										if (Relations.pickupRules[1] == 0) {
											pickable = true;
										} else if (other.grade == 4 && Relations.pickupRules[1] == 2) {
											pickable = true;
										} else pickable = other.grade == 6 && Relations.pickupRules[1] == 1;
									}
								} else if (other.actorType == 3 && !Player.seekNewTarget && Relations.pickupRules[0] != 3) {
									if (Relations.pickupRules[0] == 0) {
										pickable = true;
									} else {
										pickable = other.grade > Relations.pickupRules[0];
									}
								}
							}

							// Only within attackRange; pickRequested keeps the pickup from being
							// sent again on later frames, and claimedBy skips items already taken.
							if (pickable && Actor2.distanceBetween(self.posX, self.posY, other.posX, other.posY) < Player.attackRange) {
								Network.getInstance().sendPickUp(other.id, other.actorType);
								other.pickRequested = true;
							}
						}
					}
				}
			} else {
				setAutoMode(false);
			}
		}

		// A dead2 move is steered by updateNpcMove with no path, and ends once both axes are
		// within speed of goal. Otherwise the aiTask is stepped only when no path is being walked,
		// and dropped once done.
		if (dead2) {
			updateNpcMove();
			if (super.path != null) {
				super.path = null;
			}
			if (GameMath.abs(posX - goalX) < speed && GameMath.abs(posY - goalY) < speed) {
				dead2 = false;
			}
		} else if (super.path == null && aiTask != null) {
			if (aiTask.done) {
				aiTask = null;
			} else {
				aiTask.step();
			}
		}
		// Counts each cooldown down by the real milliseconds since its last update. Once remaining
		// reaches -150 or lower the entry is left alone, with lastTime frozen.
		Enumeration enumeration = eventTable.keys();
		while (enumeration.hasMoreElements()) {
			String key;
			EventEntry entry;
			if ((entry = (EventEntry) eventTable.get(key = (String) enumeration.nextElement())).remaining > -150) {
				entry.remaining -= (GameState3.now - entry.lastTime);
				entry.lastTime = GameState3.now;
			}
		}

		if (!loadFlag) {
			if (++tickCounter > 60) {
				loadFlag = true;
				tickCounter = 0;
			}
		}
		// An attack request still pending when the character is not in the attack state (2) is
		// dropped.
		if (World.attackPending && actionState != 2) {
			World.attackPending = false;
		}

		Player n3 = this;
		// the displayed value moves toward the real experience in steps
		if (lastTickTime > n3.experience) {
			Images.hudTimer = 60;
			Images.hudFrame = 0;
			if (tickDelta == 0L) {
				tickDelta = (lastTickTime - n3.experience) / 10L;
				if (tickDelta < 100L) {
					tickDelta = 100L;
				}
			} else {
				lastTickTime -= tickDelta;
				if (lastTickTime <= n3.experience) {
					lastTickTime = n3.experience;
					tickDelta = 0L;
				}
			}
		} else {
			lastTickTime = n3.experience;
			tickDelta = 0L;
		}

		if (loadState != 4 && loadState != 3 && loadState != 6) {
			Player n6 = this;
			// State 0: on a peaceful map, or with no anchor, the machine stops at 4; otherwise it
			// plans a walk back.
			if (loadState == 0) {
				loadTicks = 0;
				if (!GameState3.map.isPeaceful()) {
					if (lastTargetX == 0 || lastTargetY == 0) {
						loadState = 4;
					} else {
						loadState = 1;
					}
				} else {
					loadState = 4;
				}
			} else if (loadState == 1) {
				// Goal is reset to the current spot so path stepping begins with the first
				// waypoint; the search reaches up to 200 steps.
				World.player.goalX = World.player.posX;
				World.player.goalY = World.player.posY;
				n6.path = GameState3.map.findPath(lastTargetX / Config.tileSize, lastTargetY / Config.tileSize, n6.posX / Config.tileSize, n6.posY / Config.tileSize, 200, n6);

				loadState = 2;
			} else if (loadState == 2) {
				// Waits until the path is gone, either walked or never found. Then it picks a
				// target, turns auto mode on, appends a timestamped line to logText and shows it.
				if (n6.path == null) {
					n6.findNearestTarget();

					setAutoMode(true);
					loadState = 5;
					logText = new StringBuffer(String.valueOf(logText)).append(Strings.autoLogEntry).append(GameState3.timeString()).append("\n").toString();
					GameState3.notifier.show(Strings.autoLogTitle, "", Player.logText, (byte) 1, false);
				}
			} else if (loadState == 5) {
				// Every 200 updates: while auto mode is off it tries findNearestTarget up to 10
				// times, until a monster is selected, and turns auto back on; once auto mode holds
				// it stops at state 4.
				int loadTickCount = ++loadTicks;
				if (loadTickCount % 200 == 0) {
					if (state != defaultState) {
						byte tryCount = 0;
						do {
							++tryCount;
							n6.findNearestTarget();
						} while (tryCount != 10 && (World.selectedActor == null || ((Actor2) World.selectedActor).actorType != 1));

						setAutoMode(true);
						loadTicks = 0;
					} else {
						loadState = 4;
					}
				}
			}
		}

		super.update();
	}

	/**
	 * Lane-ride step for vehicle mode. A lane change slides 4 px per frame for 6 frames, which is
	 * the 24 px between lanes, and then snaps to the lane line. Obstacles ahead in the current
	 * lane force a turn; in the other branch one ahead ends the run by backing off to the left.
	 */
	public final void rideLanes() {
		if (vehicle != null) {
			posY += velocityY;
			posX += velocityX;

			if (turnCooldown > 0) {
				turnCooldown--;
			}

			if (facing != lastFacing) {
				turnTimer = 6;
				// A higher lane index lies lower on screen, so moving to it gives a positive y
				// velocity.
				if (facing > lastFacing) {
					velocityY = 4;
				} else {
					velocityY = -4;
				}
				lastFacing = facing;
				turnCooldown = 50;
			}
			if (turnRequested) {
				if (turnTimer == 0) {
					// When no slide is running the y is snapped to the current lane first, so the
					// new slide starts from a lane line.
					posY = Actor3.laneBaseY - 48 + lastFacing * 24;
				}

				// Edge lanes can only turn inward (0 to 1, 3 to 2); middle lanes go up or down at
				// random.
				if (facing == 0) {
					facing = 1;
				} else if (facing == 3) {
					facing = 2;
				} else if (GameMath.random(2) == 0) {
					facing++;
				} else {
					facing--;
				}
				turnRequested = false;
			}
			if (vehicle != null) {
				vehicle.follow(posX, posY, 0, (byte) direction);
			}
			if (velocityY != 0) {
				vehicle.animateMove();
			}
			if (turnTimer > 0) {
				turnTimer--;
				if (turnTimer == 0) {
					velocityY = 0;
					posY = Actor3.laneBaseY - 48 + lastFacing * 24;
				}
			}
			if (GameState3.tick % 8 == 0) {
				vehicle.emitTrail(posX, posY, -1, (byte) direction, -3);
			}
			if (GameMath.random(4) == 0) {
				vehicle.emitTrail(posX, posY, 0, (byte) (direction == 0 ? 2 : 0), -3);
			}
			if (GameState3.tick % 6 == 0) {
				vehicle.emitTrail(posX, posY, 2, (byte) direction, -3);
			}
			if (vehicle != null) {
				vehicle.tick();
			}

			// Without an obstacle, a lane change happens at random with a chance of 1 in 120 per
			// frame, only when the cooldown has ended, no slide is running and moveDirection is 0.
			if (turnCooldown <= 0 && GameMath.random(120) == 0 && lastFacing == facing && moveDirection == 0) {
				if (facing == 0) {
					facing = 1;
				} else if (facing == 3) {
					facing = 2;
				} else if (GameMath.random(2) == 0) {
					facing++;
				} else {
					facing--;
				}
			}
			if (moveDirection == 0 || moveDirection == 2) {
				for (int i = 0; i < Actor3.obstacles.size(); i++) {
					Particle obstacle;
					// An obstacle whose right edge lies between scrollX + 80 and scrollX + 120 in
					// the current lane requests a turn and ends this frame early, before idle
					// moves and the frame update.
					if ((obstacle = (Particle) Actor3.obstacles.elementAt(i)).lane == facing && obstacle.x + obstacle.width > Actor3.scrollX + 80 && obstacle.x + obstacle.width < Actor3.scrollX + 120) {
						turnRequested = true;
						return;
					}
				}
				// After 100 idle frames, or with no obstacles left, scrolling stops and the rider
				// moves right at 5 px per frame until it nears the right screen edge, where the
				// ride ends.
				if (aiState == 2) {
					idleCounter++;
					if (Actor3.obstacles.size() == 0 || idleCounter > 100) {
						aiState = 12;
						Actor3.scrollSpeed = 0;
						World.player.velocityX = 5;
					}
				}
				if (aiState == 12) {
					if (posX > GameCanvas.screenWidth - 50) {
						Actor3.finishRide();
					}
				}
			} else if (moveDirection == 1) {
				if (aiState == 0) {
					for (int i = 0; i < Actor3.obstacles.size(); i++) {
						Particle obstacle;
						// Here an obstacle at scrollX + 50 to + 65 stops scrolling and makes the
						// rider back off left at 3 px per frame while drifting toward the middle
						// lanes; leaving the left edge sends travel 1 and moves aiState to 11.
						if ((obstacle = (Particle) Actor3.obstacles.elementAt(i)).lane == facing && obstacle.x + obstacle.width > Actor3.scrollX + 50 && obstacle.x + obstacle.width < Actor3.scrollX + 65) {
							aiState = 1;
							Actor3.scrollSpeed = 0;
							World.player.velocityX = -3;
							if (lastFacing < 2) {
								World.player.velocityY = 1;
							} else {
								World.player.velocityY = -1;
							}
							return;
						}
					}
				} else if (aiState == 1) {
					if (posX < 0) {
						Network.getInstance().sendTravel((byte) 1, (byte) 0);
						aiState = 11;
					}
				}
			}
		}
		updateIdleMoves();
		setFrame(animFrame);
	}

	/**
	 * Exit ride: moves right at 3 px per frame; on every 10th tick there is a 1-in-4 chance to
	 * toggle a 1 px downward drift. In aiState 12, reaching the right edge sends travel 2 and
	 * moves to aiState 22.
	 */
	public final void rideOut() {
		velocityX = 3;
		if (GameState3.tick % 10 == 0 && GameMath.random(4) == 0) {
			if (velocityY == 0) {
				velocityY = 1;
			} else {
				velocityY = 0;
			}
		}
		posY += velocityY;
		posX += velocityX;
		if (vehicle != null) {
			vehicle.follow(posX, posY, 0, (byte) direction);
		}
		if (velocityY != 0) {
			vehicle.animateMove();
		}
		// Three trail emitters: every 8th tick, a random one-in-four, and every 6th tick; the
		// middle one uses the opposite direction value.
		if (GameState3.tick % 8 == 0) {
			vehicle.emitTrail(posX, posY, -1, (byte) direction, -3);
		}
		if (GameMath.random(4) == 0) {
			vehicle.emitTrail(posX, posY, 0, (byte) (direction == 0 ? 2 : 0), -3);
		}
		if (GameState3.tick % 6 == 0) {
			vehicle.emitTrail(posX, posY, 2, (byte) direction, -3);
		}
		if (vehicle != null) {
			vehicle.tick();
		}
		updateIdleMoves();
		setFrame(animFrame);
		if (aiState == 12 && posX > GameCanvas.screenWidth - 50) {
			Network.getInstance().sendTravel((byte) 2, (byte) 0);
			aiState = 22;
		}
	}

	/**
	 * Builds the pet from the actor of the first party member, checking each frame until
	 * pet.synced is set. The first pass creates it and marks it synced only if equipment and clan
	 * were both present; later passes set async false, so synced stays false and equipment and
	 * emblem are copied again every frame.
	 */
	public final void tick() {
		if (pet == null || !pet.synced) {
			for (int i = World.actors.size() - 1; i >= 0; i--) {
				Actor2 followerActor = (Actor2) World.actors.elementAt(i);
				Combatant member;
				if (partyList.size() > 0 && (member = (Combatant) partyList.elementAt(0)).memberId == followerActor.id) {
					boolean async = true;
					if (pet == null) {
						pet = new Spawn(followerActor.id, followerActor.posX, followerActor.posY, 0, (byte) followerActor.direction);
					} else {
						async = false;
					}
					if (followerActor.equipSlotsList != null) {
						pet.setEquip(followerActor.equipSlotsList, followerActor.team);
					} else {
						async = false;
					}
					if (followerActor.clan != null) {
						pet.emblem = (followerActor.clan).emblem;
					} else {
						async = false;
					}
					pet.synced = async;
				}
			}
		}
		if (pet != null) {
			if (pet != null) {
				pet.follow(posX, posY, 0, (byte) direction);
			}
			if (velocityY != 0) {
				pet.animateMove();
			}
			// Falling state 2 leaves no trail; in states 0, 1 and 3 movement is steered by
			// updateNpcMove, while state 2 falls with y speed growing to at most 10.
			if (state2 != 2) {
				if (GameState3.tick % 8 == 0) {
					pet.emitTrail(posX, posY, -1, (byte) direction, -3);
				}
				if (GameMath.random(4) == 0) {
					pet.emitTrail(posX, posY, 0, (byte) (direction == 0 ? 2 : 0), -3);
				}
				if (GameState3.tick % 6 == 0) {
					pet.emitTrail(posX, posY, 2, (byte) direction, -3);
				}
			}
			pet.tick();
		}
		if (state2 == 0) {
			updateNpcMove();
			posY += velocityY;
			posX += velocityX;
		} else if (state2 == 1) {
			updateNpcMove();
			posY += velocityY;
			posX += velocityX;
		} else if (state2 == 2) {
			posY += velocityY;
			posX += velocityX;
			if (velocityY < 10) {
				velocityY++;
			}
		} else if (state2 == 3) {
			updateNpcMove();
			posY += velocityY;
			posX += velocityX;
		}
		if (!Scene.cameraFixed) {
			// Keeps the player centred across and at two thirds of the screen height: with a
			// height of 320 the offset is (320 / 3) << 1 = 212.
			Camera.main.setPosition(World.player.posX - GameCanvas.screenWidth / 2, World.player.posY - (GameCanvas.screenHeight / 3 << 1));
		}
		updateIdleMoves();
		updateSkillSlots();
		updateCooldowns();
	}

	/**
	 * Same as tick, except that state 2 with mode 0 is steered normally, state 3 accelerates
	 * rightward to at most 4 px per frame without steering, and the camera is not moved.
	 */
	public final void tickScripted(byte mode) {
		if (pet == null || !pet.synced) {
			for (int i = World.actors.size() - 1; i >= 0; i--) {
				Actor2 followerActor = (Actor2) World.actors.elementAt(i);
				Combatant member;
				if (partyList.size() > 0 && (member = (Combatant) partyList.elementAt(0)).memberId == followerActor.id) {
					boolean async = true;
					if (pet == null) {
						pet = new Spawn(followerActor.id, followerActor.posX, followerActor.posY, 0, (byte) followerActor.direction);
					} else {
						async = false;
					}
					if (followerActor.equipSlotsList != null) {
						pet.setEquip(followerActor.equipSlotsList, followerActor.team);
					} else {
						async = false;
					}
					if (followerActor.clan != null) {
						pet.emblem = (followerActor.clan).emblem;
					} else {
						async = false;
					}
					pet.synced = async;
				}
			}
		}
		if (pet != null) {
			if (pet != null) {
				pet.follow(posX, posY, 0, (byte) direction);
			}
			if (velocityY != 0) {
				pet.animateMove();
			}
			if (state2 != 2) {
				if (GameState3.tick % 8 == 0) {
					pet.emitTrail(posX, posY, -1, (byte) direction, -3);
				}
				if (GameMath.random(4) == 0) {
					pet.emitTrail(posX, posY, 0, (byte) (direction == 0 ? 2 : 0), -3);
				}
				if (GameState3.tick % 6 == 0) {
					pet.emitTrail(posX, posY, 2, (byte) direction, -3);
				}
			}
			pet.tick();
		}
		if (state2 == 0) {
			updateNpcMove();
			posY += velocityY;
			posX += velocityX;
		} else if (state2 == 1) {
			updateNpcMove();
			posY += velocityY;
			posX += velocityX;
		} else if (state2 == 2) {
			if (mode == 0) {
				updateNpcMove();
				posY += velocityY;
				posX += velocityX;
			} else {
				posY += velocityY;
				posX += velocityX;
				if (velocityY < 10) {
					velocityY++;
				}
			}
		} else if (state2 == 3) {
			posY += velocityY;
			posX += velocityX;
			if (velocityX < 4) {
				velocityX++;
			}
		}
		updateIdleMoves();
		updateSkillSlots();
		updateCooldowns();
	}

	/**
	 * HP or MP as a whole-number percent compared with the threshold; maxHp 120 and hp 30 gives
	 * 25, which is low at a threshold of 30. HP is never reported low on maps 985 and 986.
	 */
	private boolean isLowResource(byte resource) {
		if (resource == 1) {
			if (GameState3.map.mapId == 986 || GameState3.map.mapId == 985) {
				return false;
			}
			if (hp * 100 / maxHp <= Settings.hpThreshold) {
				return true;
			}
		} else if (resource == 2 && mp * 100 / maxMp <= Settings.mpThreshold) {
			return true;
		}

		return false;
	}

	/**
	 * Picks a category 4 inventory stack whose restoreType matches and which still has quantity.
	 * potionOrder 0 prefers the smallest amount and 1 the largest; on ties, or for any other
	 * order, the first match is kept.
	 */
	private static Item findMinion(byte resource) {
		Item best = null;
		for (int i = 0; i < equipItem.size(); i++) {
			Item cand;
			if ((cand = (Item) equipItem.elementAt(i)).category == 4) {
				if (resource == cand.restoreType && cand.quantity > 0) {
					if (best == null || (Settings.potionOrder == 0 && cand.amount < best.amount) || (Settings.potionOrder == 1 && cand.amount > best.amount)) {
						best = cand;
					}
				}
			}
		}
		return best;
	}

	/**
	 * Wandering for map mode 3: it restores the auto soft keys and pings every 125 ticks. Every 75
	 * ticks, or until the first move, with a chance of 1 in 3 it walks to a waypoint given in tile
	 * units.
	 */
	public final void autoWander() {
		if (((Widget) GameState3.mainScreen).leftCommand != GameState3.mainScreen.autoLeftCommand || GameState3.mainScreen.rightCommand != GameState3.mainScreen.autoRightCommand) {
			((Widget) GameState3.mainScreen).leftCommand = GameState3.mainScreen.autoLeftCommand;
			GameState3.mainScreen.rightCommand = GameState3.mainScreen.autoRightCommand;
			((Widget) this).centerCommand = null;
		}

		if (GameState3.tick % 125 == 0) {
			Network.getInstance().sendPing((byte) 0);
		}

		if ((GameState3.tick % 75 == 0 || !hasMoved) && GameMath.random(3) == 0) {
			if (actionState != 2) {
				World.player.goalX = World.player.posX;
				World.player.goalY = World.player.posY;
				if (((Actor2) World.player).path != null) {
					World.player.pathIndex = 1;
				}
				// pick a waypoint different from the current one
				for (int i = 0;; i++) {
					int pick;
					if (i >= 10) {
						break;
					}
					// If 10 random picks all hit the current waypoint, selectedTarget stays the
					// same and the walk repeats it.
					if ((pick = GameMath.random(Actor2.waypoints.length)) != selectedTarget) {
						selectedTarget = pick;
						break;
					}
				}
				super.path = GameState3.map.findPath(Actor2.waypoints[selectedTarget][0], Actor2.waypoints[selectedTarget][1], World.player.posX / Config.tileSize, World.player.posY / Config.tileSize, 200, this);
				Player.state = 0;
				hasMoved = true;
			}
		}
		// With no path, because none was found or the walk ended, auto mode is switched back on.
		if (super.path == null) {
			setAutoMode(true);
		}
	}

	public final void handleInput() {
		if (Config.mapMode == 3 || pendingMove != 0) {
			return;
		}
		if (!paused) {
			int moved = 0;
			// Walking is allowed only when not dead, attacking or in state 3, with a synced level,
			// no path and HP above 0; velocity is cleared each frame so a released key stops at
			// once.
			if (actionState != 4 && actionState != 2 && actionState != 3 && curLevelFlag && super.path == null && hp > 0) {
				velocityX = 0;
				velocityY = 0;
				Player n = this;
				// remember the order in which direction keys were pressed; the latest one wins
				int i = 0;
				for (; i < 4; i++) {
					if (GameState3.isKeyHeld(i)) {
						if (n.inputHold[i] == -1) {
							n.inputHold[i] = n.moveCounter;
							n.moveCounter++;
						}
					} else {
						n.inputHold[i] = -1;
					}
				}
				// Picks the key with the newest stamp. Holding left (stamp 0) and then pressing
				// right (1) moves right; releasing right falls back to left, whose stamp is kept.
				// With no key held the counter restarts at 0.
				int highest = -1;
				int index = -1;
				for (int j = 0; j < n.inputHold.length; j++) {
					if (n.inputHold[j] > highest) {
						highest = n.inputHold[j];
						index = j;
					}
				}
				if (index > -1) {
					// Index 0 is left, 1 up, 2 right, 3 down. Only horizontal moves change
					// sideFacing, and map mode 4 uses verticalSpeed for up and down.
					switch (index) {
					case 0:
						n.actionState = 1;
						n.sideFacing = 0;
						n.velocityX = -(n.speed);
						n.velocityY = 0;
						break;
					case 1:
						n.actionState = 1;
						if (Config.mapMode == 4) {
							n.velocityY = -(n.verticalSpeed);
						} else {
							n.velocityY = -(n.speed);
						}
						n.velocityX = 0;
						break;
					case 2:
						n.actionState = 1;
						n.sideFacing = 2;
						n.velocityX = n.speed;
						n.velocityY = 0;
						break;
					case 3:
						n.actionState = 1;
						if (Config.mapMode == 4) {
							n.velocityY = n.verticalSpeed;
						} else {
							n.velocityY = n.speed;
						}
						n.velocityX = 0;
						break;
					}
				} else {
					n.moveCounter = 0;
				}
				// Any manual move turns auto mode off and drops the skill task; frames without
				// movement raise idleTicks, which update uses to sync position after 20.
				if (velocityX != 0 || velocityY != 0) {
					moved = 1;
					idleTicks = 0;
					setAutoMode(false);
				} else if (idleTicks != -1) {
					idleTicks++;
				}
			}

			if (moved != 0) {
				aiTask = null;
			}

			if (GameState3.isKeyPressed(6) && World.selectedActor != null) {
				GameState3.clearKey(6);
				if (!GameState3.map.isPeaceful()) {
					World.actionBar.select(2);
				}
			}
			if (GameState3.isKeyPressed(8)) {
				GameState3.clearKey(8);
				GameState3.mainScreen.hotkey8Command.perform();
			}
		}

		// Odd keys 1, 3, 5, 7 and 9 map to slots 0 to 4, at most one per frame. This runs even
		// while paused, when useSkillSlot records ghost input.
		if (GameState3.isKeyPressed(1)) {
			useSkillSlot(0);
		} else if (GameState3.isKeyPressed(3)) {
			useSkillSlot(1);
		} else if (GameState3.isKeyPressed(5)) {
			useSkillSlot(2);
		} else if (GameState3.isKeyPressed(7)) {
			useSkillSlot(3);
		} else if (GameState3.isKeyPressed(9)) {
			useSkillSlot(4);
		}

		if (GameState3.isKeyPressed(10)) {
			GameState3.clearKey(10);
			GameState3.mainScreen.hotkey10Command.perform();
		}

		// Keys 40 and 41, or 12 and 13 on touch screens, run the main left and right commands;
		// both key pairs are released so the command fires once.
		if (GameState3.keys[40] || GameState3.touchMode && GameState3.keys[12]) {
			GameState3.releaseKey(40);
			GameState3.releaseKey(12);
			(GameState3.mainScreen.mainLeftCommand).perform();
		}

		if (GameState3.keys[41] || GameState3.touchMode && GameState3.keys[13]) {
			GameState3.releaseKey(41);
			GameState3.releaseKey(13);
			(GameState3.mainScreen.mainRightCommand).perform();
		}

		if (GameState3.isKeyPressed(4)) {
			GameState3.clearKey(4);
			if (GameState3.touchMode) {
				Images.toggleMenu();
			} else {
				openMenu((byte) 4);
			}
		}

		if (GameState3.shortcutsEnabled()) {
			if (GameState3.isKeyPressed(11)) {
				GameState3.clearKey(11);
				openMenu((byte) 11);
			} else if (GameState3.isKeyPressed(12)) {
				GameState3.clearKey(12);
				openMenu((byte) 12);
			} else if (GameState3.isKeyPressed(13)) {
				GameState3.clearKey(13);
				openMenu((byte) 13);
			} else if (GameState3.isKeyPressed(14)) {
				GameState3.clearKey(14);
				openMenu((byte) 14);
			} else if (GameState3.isKeyPressed(16)) {
				GameState3.clearKey(16);
				openMenu((byte) 16);
			} else if (GameState3.isKeyPressed(15)) {
				GameState3.clearKey(15);
				(GameState3.mainScreen.hotkey15Command).perform();
			}
		}
	}

	/**
	 * Asks the server for the menu and resets local input before switching tabs. Tabs are set only
	 * if the menu screen is already current: key 11 is tab 0, 16 is 1, 13 is 2, 14 is 3, 12 is 4,
	 * and 4 is 5 when six tabs exist.
	 */
	private void openMenu(byte b) {
		Network.getInstance().sendMenuOpen();
		GameState3.overlay.setState((byte) 0);
		GameState3.menuScreen.setParent(GameState3.mainScreen);
		resetInput();
		GameState3.clearKeys();
		if (GameState3.currentScreen == GameState3.menuScreen) {
			if (b == 11) {
				GameState3.menuScreen.tab = 0;
			} else if (b == 12) {
				GameState3.menuScreen.tab = 4;
			} else if (b == 13) {
				GameState3.menuScreen.tab = 2;
			} else if (b == 14) {
				GameState3.menuScreen.tab = 3;
			} else if (b == 16) {
				GameState3.menuScreen.tab = 1;
			} else if (b == 4 && GameState3.menuScreen.tabs.size() == 6) {
				GameState3.menuScreen.tab = 5;
			}
			GameState3.menuScreen.refresh();
			GameState3.menuScreen.list.reset();
		}
	}

	/**
	 * First drops a selection that is a dead monster or lies more than attackRange + 60 away (200
	 * by default). Then, when nothing is selected and the player is neither attacking nor dead, it
	 * picks a new one within attackRange.
	 */
	public final void updateTarget(boolean flag) {
		if (World.selectedActor != null
			&& (((Actor2) World.selectedActor).actorType == 1 && (World.selectedActor.actionState == 4 || World.selectedActor.dead) || Actor2.distanceBetween(World.selectedActor.posX, World.selectedActor.posY, posX, posY) > attackRange + 60)) {
			World.selectedActor = null;
			((Widget) GameState3.mainScreen).centerCommand = null;
			if (Images.targetLocked) {
				Images.targetLocked = false;
			}
		}
		if (actionState != 2 && actionState != 4) {
			Actor2 actor;
			if (World.selectedActor == null) {
				int actorCount = World.actors.size();
				if (scanIndex > actorCount - 1) {
					scanIndex = actorCount - 1;
				}
				int bestDistance = 1000;
				int bestPriority = -1;
				actor = null;
				for (int i = 0; i < actorCount; i++) {
					Actor2 candidate;
					int distance;
					// The scan starts at scanIndex and wraps, so equal picks rotate between calls.
					if ((distance = Actor2.distanceBetween((candidate = (Actor2) World.actors.elementAt((i + scanIndex) % actorCount)).posX, candidate.posY, posX, posY)) <= attackRange) {
						byte type = candidate.actorType;
						int prio = -1;
						switch (type) {
						case 0:
							prio = 0;
							break;
						case 1:
							prio = 1;
							break;
						case 2:
							prio = 3;
							break;
						case 3:
						case 4:
							prio = 2;
							break;
						default:
							break;
						}
						int cp = prio;
						// Priority: type 2 is 3, types 3 and 4 are 2, type 1 is 1, type 0 is 0,
						// others -1. A higher priority replaces the pick; the same priority
						// replaces it only when nearer. A monster at 50 px loses to a type 3 at
						// 120 px. With flag set, type 2 is skipped.
						if (prio >= bestPriority && !isBlocked(candidate) && (candidate.actorType != 2 || !flag) && (distance < bestDistance || cp > bestPriority)) {
							actor = candidate;
							bestDistance = distance;
							scanIndex = i;
							bestPriority = cp;
						}
					}
				}
				if (actor != null) {
					World.selectedActor = actor;
					if (!GameState3.touchMode) {
						((Widget) GameState3.mainScreen).centerCommand = World.selectedActor.getCommand();
					}
				}
			}
		}
	}

	/**
	 * Excludes self, dead actors other than players, untargetable actors, the current selection
	 * and type 10; leaving out the selection is what lets cycleTarget move to the next one.
	 */
	private static boolean isBlocked(Actor2 actor) {
		if (actor == World.player || (actor.actionState == 4 || actor.dead) && actor.actorType != 0 || actor.untargetable || World.selectedActor != null && actor == World.selectedActor || actor.actorType == 10) {
			return true;
		}
		return false;
	}

	/**
	 * Moves the selection forward through World.actors from the current one and wraps to the
	 * start. With pkMode 0 it first looks for a player after the current one, then for any
	 * non-player. With nothing selected in pkMode 0 the start is set past the end, so only the
	 * wrap loop runs and covers the whole list.
	 */
	public final void cycleTarget() {
		setAutoMode(false);
		if (actionState == 2) {
			return;
		}
		int startIndex = -1;
		int i;
		if (World.selectedActor != null) {
			for (i = 0; i < World.actors.size(); i++) {
				Actor2 candidate;
				if ((candidate = (Actor2) World.actors.elementAt(i)) == World.selectedActor) {
					startIndex = i;
					break;
				}
			}
		}
		if (super.pkMode == 0) {
			if (startIndex >= 0) {
				for (i = startIndex; i < World.actors.size(); i++) {
					Actor2 candidate;
					if ((candidate = (Actor2) World.actors.elementAt(i)).actorType == 0 && !isBlocked(candidate) && Actor2.distanceBetween(candidate.posX, candidate.posY, posX, posY) < attackRange) {
						World.selectedActor = candidate;
						if (!GameState3.touchMode) {
							((Widget) GameState3.mainScreen).centerCommand = World.selectedActor.getCommand();
						}
						return;
					}
				}
			} else {
				startIndex = World.actors.size();
			}
		}
		if (startIndex >= 0) {
			for (i = startIndex; i < World.actors.size(); i++) {
				Actor2 candidate;
				if (!isBlocked(candidate = (Actor2) World.actors.elementAt(i)) && (super.pkMode != 0 || candidate.actorType != 0) && Actor2.distanceBetween(candidate.posX, candidate.posY, posX, posY) < attackRange) {
					World.selectedActor = candidate;
					if (!GameState3.touchMode) {
						((Widget) GameState3.mainScreen).centerCommand = World.selectedActor.getCommand();
					}
					return;
				}
			}
		} else {
			startIndex = World.actors.size();
		}
		for (i = 0; i < startIndex; i++) {
			Actor2 candidate;
			if (!isBlocked(candidate = (Actor2) World.actors.elementAt(i)) && (super.pkMode != 0 || candidate.actorType != 0) && Actor2.distanceBetween(candidate.posX, candidate.posY, posX, posY) < attackRange) {
				World.selectedActor = candidate;
				if (!GameState3.touchMode) {
					((Widget) GameState3.mainScreen).centerCommand = World.selectedActor.getCommand();
				}
				return;
			}
		}
	}

	/**
	 * Selects the nearest living monster (type 1) within 1.5 times attackRange (210 by default)
	 * that has no pending pickup; when none is found the selection stays unchanged.
	 */
	private void findNearestTarget() {
		int bestDistance = attackRange * 3 / 2;
		Actor2 best = null;
		for (int i = 0; i < World.actors.size(); i++) {
			Actor2 candidate;
			int distance;
			if ((candidate = (Actor2) World.actors.elementAt(i)) != null && candidate.actionState != 4 && !candidate.pickRequested) {
				if (candidate.actorType != 10 && candidate.actorType == 1 && (distance = Actor2.distanceBetween(posX, posY, candidate.posX, candidate.posY)) < bestDistance) {
					bestDistance = distance;
					best = candidate;
				}
			}
		}
		if (best != null) {
			World.selectedActor = best;
			noTargetCount = 0;
		} else {
			noTargetCount++;
		}
	}

	/**
	 * While paused the press is stored as a Bullet (the last 4 are kept) and sent to the server.
	 * Otherwise the slot item is used, or a self-cast skill is cast on a non-peaceful map, or the
	 * slot is passed to the selected actor's handleSlot.
	 */
	public final void useSkillSlot(int i) {
		GameState3.clearKeys();
		if (paused) {
			Bullet input;
			(input = new Bullet()).slot = i;
			Player.ghostInputs.addElement(input);
			if (Player.ghostInputs.size() > 4) {
				Player.ghostInputs.removeElementAt(0);
			}
			Network.getInstance().sendGhostInput((byte) i);
		} else {
			if (actionState == 2 || actionState == 4) {
				return;
			}
			if (hp <= 0) {
				return;
			}
			TileSlot slot;
			if ((slot = skillBar[stance][i]).item != null) {
				(slot.item).use();
				return;
			}
			if ((slot.skill != null) && (slot.skill).selfCast) {
				if (!(GameState3.map.isPeaceful()) && canUseSlot(slot)) {
					useSlot(slot);
					return;
				}
			}
			if (World.selectedActor != null) {
				(World.selectedActor).handleSlot(i);
			}
		}
	}

	/**
	 * Quick slots only cast skills that pass canUseSlot on non-peaceful maps; null slots, dead or
	 * attacking states are ignored.
	 */
	public final void useQuickSlot(int i) {
		GameState3.clearKeys();
		if (actionState == 2 || actionState == 4) {
			return;
		}
		if (hp <= 0) {
			return;
		}
		TileSlot slot;
		if ((slot = quickSlots[i]) == null) {
			return;
		}
		if ((slot.skill != null) && !(GameState3.map.isPeaceful()) && canUseSlot(slot)) {
			useSlot(slot);
		}
	}

	/**
	 * Only kind 2 skills pass: targetMode 1 and 2 always, mode 3 only when the current selection
	 * can be attacked, and any other mode never.
	 */
	private boolean canUseSlot(TileSlot slot) {
		EquipItem template;
		if ((template = EquipItem.get((slot.skill).skillId)).kind == 2) {
			if (template.targetMode == 1 || template.targetMode == 2) {
				return true;
			} else if (template.targetMode == 3) {
				return canTarget(World.selectedActor);
			}
		}
		return false;
	}

	/**
	 * Casts the first slot of the current stance that has a skill, a ready cooldown and enough MP
	 * after the surcharge.
	 */
	public final void autoCast() {
		if (actionState == 4 || hp <= 0) {
			return;
		}

		for (int i = 0; i < skillBar[0].length; ++i) {
			// slot order tried: 2, 0, 1, 3, 4, 5
			int i1 = i;
			if (i == 0) {
				i1 = 2;
			} else if (i <= 2) {
				i1 = i - 1;
			}

			TileSlot slot;
			EquipItem template;
			EventEntry entry;
			if ((slot = skillBar[stance][i1]).skill != null && (entry = EventEntry.get((template = EquipItem.get(slot.skill.skillId)).cooldownId)).isReady() && mp >= adjustedCost(template.mpCost)) {
				useSlot(slot);
				return;
			}
		}

	}

	/**
	 * Returns false when the cooldown is not ready, MP is short, or a type 1/5 buff or kind 1
	 * condition is active. It turns auto mode on before these checks. The wrong-map notice is
	 * shown and stops the cast (false).
	 */
	private boolean castSkill(EquipItem ag1) {
		if (ag1 == null) {
			return false;
		}

		// Auto mode is switched on even when the checks below refuse the cast.
		setAutoMode(true);
		EventEntry entry;
		if (!(entry = EventEntry.get(ag1.cooldownId)).isReady()) {
			return false;
		}

		// Map mode 4 rejects kind 1 skills and other modes reject kind 4.
		if ((Config.mapMode == 4 && ag1.kind == 1) || (Config.mapMode != 4 && ag1.kind == 4)) {
			Images.showMessage(Strings.cannotUseHere, Fonts.notice);
			return false;
		}

		if (mp < adjustedCost(ag1.mpCost)) {
			Images.showMessage(Strings.notEnoughMp, Fonts.notice);
			return false;
		}

		Actor2 n = this;
		boolean hasActiveBuff = false;
		for (int i = 0; i < n.buffs.size(); i++) {
			Actor u;
			if (((Actor) (u = (Effect) n.buffs.elementAt(i))).type == 1 || u.type == 5) {
				hasActiveBuff = true;
				break;
			}
		}
		if (!hasActiveBuff) {
			for (int i = 0; i < n.conditions.size(); i++) {
				Condition condition;
				if ((condition = (Condition) n.conditions.elementAt(i)) != null && condition.kind == 1) {
					hasActiveBuff = true;
					break;
				}
			}
		}

		if (hasActiveBuff) {
			return false;
		} else {
			new ObjectList();
			Player n2 = this;
			ObjectList targets = new ObjectList();
			// Non-kind-2 skills need a selection. Extra targets are actors of the same type within
			// 120 px of it that canTarget accepts, up to maxTargets in total; with maxTargets 3
			// the selection plus two neighbours are hit.
			if (ag1.kind != 2) {
				if (World.selectedActor == null) {
					return false;
				}
				targets.addElement(new SkillEntry(((Actor2) World.selectedActor).id, ((Actor2) World.selectedActor).actorType));
				byte targetType = ((Actor2) World.selectedActor).actorType;
				for (int i = 0; i < World.actors.size() && targets.size() < ag1.maxTargets; i++) {
					Actor2 actor;
					if ((actor = (Actor2) World.actors.elementAt(i)).actorType == targetType
						&& actor != World.selectedActor
						&& n2.canTarget(actor)
						&& Actor2.distanceBetween(World.selectedActor.posX, World.selectedActor.posY, actor.posX, actor.posY) <= 120) {
						targets.addElement(new SkillEntry(actor.id, targetType));
					}
				}
			} else {
				// A kind 2 skill adds the caster for targetMode 1 or 2, and adds the selection for
				// mode 3 or for mode 2 when the selection is a player, so mode 2 on a player hits
				// both.
				if (ag1.targetMode == 1
					|| ag1.targetMode == 2
					|| ag1.targetMode == 2) {
					targets.addElement(new SkillEntry(n2.id, ((Actor2) n2).actorType));
				}
				if (World.selectedActor != null && (ag1.targetMode == 2
					&& ((Actor2) World.selectedActor).actorType == 0 || ag1.targetMode == 3)) {
					targets.addElement(new SkillEntry(((Actor2) World.selectedActor).id, ((Actor2) World.selectedActor).actorType));
				}
			}
			ObjectList bg1 = targets;
			// In map mode 3 each target gets a preset hit of a tenth of its maxHp, with the
			// remaining HP worked out locally.
			if (Config.mapMode == 3) {
				for (int i = 0; i < bg1.size(); i++) {
					SkillEntry entryTarget;
					Actor2 hit;
					if ((hit = Actor2.find((int) (entryTarget = (SkillEntry) bg1.elementAt(i)).targetId, entryTarget.targetType)) != null) {
						entryTarget.setDamage(hit.maxHp / 10, hit.hp - hit.maxHp / 10, 0);
					}
				}
			}
			ItemInstance renderI = null;
			if (ag1 != null) {
				// Copies the template's effect, range, element, cooldown, cost, power and hit
				// count into a new instance for this cast; kind 2 also gets an extra effect entry.
				ItemInstance r = new ItemInstance(ag1.effectId, ag1.skillId);
				if (ag1.kind == 2) {
					r.addEffect((byte) 1, (short) 46, (short) 0);
				}
				r.range = ag1.range;
				r.element = ag1.element;
				r.cooldownId = ag1.cooldownId;
				r.mpCost = ag1.mpCost;
				r.power = ag1.power;
				r.hitCount = ag1.hitCount;
				renderI = r;
			}
			// Kind 1 and 4 casts record the selection for the leash test in update. The new
			// MonsterAi is stepped once at once, and under buff 8 it is marked done right after
			// that step.
			if (renderI != null && bg1.size() != 0) {
				if (ag1.kind == 1 || ag1.kind == 4) {
					lastTargetActor = World.selectedActor;
				}
				aiTask = new MonsterAi(this, bg1, renderI);
				aiTask.step();
				if (hasBuff((short) 8)) {
					aiTask.done = true;
				}
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Adds the surcharge in parts per thousand with integer division: cost 50 and attackBonusPct
	 * 200 gives 50 + 10000 / 1000 = 60.
	 */
	private static int adjustedCost(int i) {
		return i + i * attackBonusPct / 1000;
	}

	public final void castSlot(int i) {
		useSlot(skillBar[stance][i]);
	}

	private void useSlot(TileSlot slot) {
		if (slot.skill == null) {
			return;
		}
		castSkill(EquipItem.get(slot.skill.skillId));
	}

	/**
	 * Keeps the main screen's soft-key commands in line with the mode: auto keys in map mode 3, a
	 * revive command when dead (except map modes 1, 2, 10 and 11), the normal keys otherwise, and
	 * scene keys in screen mode 1. Most branches return after the first change.
	 */
	private void syncCursor() {
		if (World.screenMode == 0) {
			if (GameState3.currentScreen == GameState3.mainScreen) {
				if (Config.mapMode == 3) {
					if (((Widget) GameState3.mainScreen).leftCommand != GameState3.mainScreen.autoLeftCommand || GameState3.mainScreen.rightCommand != GameState3.mainScreen.autoRightCommand) {
						((Widget) GameState3.mainScreen).leftCommand = GameState3.mainScreen.autoLeftCommand;
						GameState3.mainScreen.rightCommand = GameState3.mainScreen.autoRightCommand;
						((Widget) this).centerCommand = null;
						return;
					}
				} else if (actionState == 4) {
					if (Config.mapMode != 1 && Config.mapMode != 2 && Config.mapMode != 10 && Config.mapMode != 11) {
						if (!(GameState3.touchMode)) {
							if (((Widget) GameState3.mainScreen).leftCommand != GameState3.mainScreen.reviveCommand) {
								((Widget) GameState3.mainScreen).leftCommand = GameState3.mainScreen.reviveCommand;
								return;
							}
						} else {
							if (((Widget) GameState3.mainScreen).centerCommand != GameState3.mainScreen.reviveCommand) {
								((Widget) GameState3.mainScreen).centerCommand = GameState3.mainScreen.reviveCommand;
								GameState3.mainScreen.reviveCommand = Widget.adjustCommand(GameState3.mainScreen.reviveCommand, 0);
								return;
							}
						}
					}
				} else {
					if (!(GameState3.touchMode)) {
						if (((Widget) GameState3.mainScreen).leftCommand != GameState3.mainScreen.mainLeftCommand) {
							((Widget) GameState3.mainScreen).leftCommand = GameState3.mainScreen.mainLeftCommand;
						}
						if (GameState3.mainScreen.rightCommand != GameState3.mainScreen.mainRightCommand) {
							GameState3.mainScreen.rightCommand = GameState3.mainScreen.mainRightCommand;
							return;
						}
					} else {
						if (((Widget) GameState3.mainScreen).centerCommand == GameState3.mainScreen.reviveCommand || ((Widget) GameState3.mainScreen).centerCommand == GameState3.mainScreen.talkCommand) {
							((Widget) GameState3.mainScreen).centerCommand = null;
							return;
						}
					}
				}
			}
		} else if (World.screenMode == 1) {
			if (((Widget) GameState3.mainScreen).leftCommand != GameState3.mainScreen.sceneLeftCommand) {
				((Widget) GameState3.mainScreen).leftCommand = GameState3.mainScreen.sceneLeftCommand;
			}
			if (GameState3.mainScreen.rightCommand != GameState3.mainScreen.sceneRightCommand) {
				GameState3.mainScreen.rightCommand = GameState3.mainScreen.sceneRightCommand;
			}
			if (((Widget) GameState3.mainScreen).centerCommand != null) {
				((Widget) GameState3.mainScreen).centerCommand = null;
			}
		}
	}

	/**
	 * Attack rules in order: dead, missing or peaceful means no. Monsters are allowed unless
	 * faction-bound with the same pkMode, and type 2 never. Team rules come next, then negative
	 * hostility blocks, then pkMode pairs. pkMode 1 allows only ids in ghostIds.
	 */
	public final boolean canTarget(Actor2 a2) {
		if (a2 == null || a2.isDead() || a2.actionState == 4) {
			return false;
		}
		if (GameState3.map.isPeaceful()) {
			return false;
		}
		if (a2.actorType == 1) {
			if (a2.isFactionBound() && super.pkMode == a2.pkMode) {
				return false;
			}
			return true;
		}
		if (a2.actorType == 2) {
			return false;
		}
		if (super.team != -1) {
			if (a2.team == super.team && a2.ownerId == id) {
				return false;
			}
			if ((super.team == 0 || super.team == 1) && a2.team == 2) {
				return true;
			}
			if (super.team == 2 && a2.team != -1) {
				return true;
			}
		}
		if (a2.hostility < 0) {
			return false;
		}
		if (super.pkMode == 0) {
			return true;
		}
		if (a2.pkMode == 0) {
			return true;
		}
		if (a2.pkMode == 1) {
			return true;
		}
		if (super.pkMode == 2 && a2.pkMode >= 0) {
			return true;
		}
		if (super.pkMode == 3) {
			Actor2 n = a2;
			// Same clan only when both clans exist and their ids match.
			boolean sameClan = clan == null ? false : n.clan == null ? false : clan.clanId != n.clan.clanId ? false : true;
			if (!sameClan && a2.pkMode >= 0) {
				return true;
			}
		}
		// pkMode 4 and above attacks others with a different non-negative pkMode unless their
		// teamStatus is 2 or 3.
		if (super.pkMode >= 4 && a2.pkMode >= 0 && a2.pkMode != super.pkMode && a2.teamStatus != 2 && a2.teamStatus != 3) {
			return true;
		}
		if (super.pkMode == 1) {
			for (int i = 0; i < ghostIds.length; i++) {
				if (a2.id == ghostIds[i]) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Sets syncDelay to 70 so update sends the position once updateFrame has counted it to 0.
	 */
	public final void onSkillHit(ItemInstance skill, ObjectList targets) {
		syncDelay = 70;
		if (World.hitFeedback == 2) {
			Feedback.trigger(false);
		}
		SkillEntry entry;
		// only the leading entries of type 1 count toward quest kills
		for (int k = 0; k < targets.size() && (entry = (SkillEntry) targets.elementAt(k)).targetType == 1; k++) {
			if (entry.remainingHp <= 0) {
				try {
					short mobId;
					Mob mob;
					if ((mob = (Mob) Actor2.find((int) (mobId = entry.targetId), (byte) 1)) != null) {
						Quest match = null;
						boolean flag = false;
						// Scans active quests (status 1) for an unfinished kill task on this
						// monster's template. A kind 1 quest stops the search, otherwise a later
						// match replaces an earlier one. Errors in this lookup are ignored so the
						// hit still goes out.
						for (int i3 = 0; i3 < quests.size() && !flag; i3++) {
							Quest quest;
							if ((quest = (Quest) quests.elementAt(i3)).status == 1) {
								for (int i4 = 0; i4 < (quest).tasks.size(); i4++) {
									QuestLabel task;
									if ((task = (QuestLabel) (quest).tasks.elementAt(i4)).kind == 1 && task.targetId == mob.templateId && task.count < task.required) {
										match = quest;
										if ((quest).kind == 1) {
											flag = true;
										}
										break;
									}
								}
							}
						}
						if (match != null) {
							QuestLabel task;
							for (int i4 = 0; i4 < (match).tasks.size(); i4++) {
								if ((task = (QuestLabel) (match).tasks.elementAt(i4)).kind == 1 && task.targetId == mob.templateId && task.count < task.required) {
									++task.count;
									break;
								}
							}
						}
					}
				} catch (Exception ex) {}
			}
		}
		boolean sendCombat = true;
		// If one of the player's effects of this skill type is still waiting at phase 0, the
		// targets are attached to it and it launches; Combat.send then gets false instead of true.
		for (int j = 0; j < World.skillEffects.size(); j++) {
			Actor effect;
			if ((effect = (Actor) World.skillEffects.elementAt(j)).phase == 0) {
				if (!effect.launched && !effect.finished && effect.type == skill.effectId && effect.targetIndex == -1 && effect.owner != null && effect.owner == World.player) {
					effect.setTargets(targets);
					effect.waiting = false;
					effect.launched = true;
					sendCombat = false;
					break;
				}
			}
		}
		Combat.send(targets, this, sendCombat);
	}

	/**
	 * A skill takes the slot before an item; the layout is saved except in map mode 4.
	 */
	public static void setSlot(int i, ItemInstance r, Item m) {
		if (r != null) {
			skillBar[(Player.stance)][i].setSkill(r, (r).icon);
		} else if (m != null) {
			(skillBar[(Player.stance)][i]).setItem(m);
		}
		if (Config.mapMode != 4) {
			ResourceLoader.saveSlots();
		}
	}

	/**
	 * Only for touch screens: clears the six quick slots and fills them in order with kind 2
	 * skills whose level is 0 or more, stopping at six.
	 */
	public static void buildQuickSlots() {
		int i;
		if (!GameState3.touchMode) {
			return;
		}
		if (skills == null) {
			return;
		}
		if (quickSlots == null) {
			quickSlots = new TileSlot[6];
		}
		for (i = 0; i < quickSlots.length; i++) {
			quickSlots[i] = null;
		}
		i = 0;
		for (int j = 0; j < skills.size(); j++) {
			EquipItem template;
			if ((template = (EquipItem) skills.elementAt(j)).level >= 0) {
				if (template.kind == 2) {
					ItemInstance instance = new ItemInstance((template).effectId, (template).skillId);
					quickSlots[i] = new TileSlot();
					(instance).cooldownId = (template).cooldownId;
					quickSlots[i].setSkill(instance, (template).icon);
					i++;
				}
			}
			if (i == 6) {
				return;
			}
		}
	}

	/**
	 * Unless flag is set, buff 8 adds half and reductionPct then cuts per thousand: 4000 ms with
	 * buff 8 becomes 6000, and a 100 reduction leaves 5400. Every cooldown lasts at least 1000 ms.
	 */
	public static void startCooldown(int i, int i1, boolean flag, byte byte0) {
		EventEntry entry = EventEntry.get(i);
		if (!flag) {
			if ((World.player).hasBuff((short) 8)) {
				i1 += i1 / 2;
			}
			i1 -= i1 * reductionPct / 1000;
		}
		if (i1 < 1000) {
			i1 = 1000;
		}
		entry.lastTime = GameState3.now;
		entry.remaining = i1;
		entry.duration = entry.remaining;
		entry.kind = byte0;
	}

	public final void spendMp(int i) {
		mp -= adjustedCost(i);
	}

	/**
	 * The anchor moves to the player only when auto mode actually switches on, so repeated calls
	 * keep the first anchor.
	 */
	public static void setAutoMode(boolean flag) {
		if (flag) {
			if (state != defaultState) {
				state = defaultState;
				lastTargetX = (World.player).posX;
				lastTargetY = (World.player).posY;
			}
		} else if (state >= 1) {
			state = 0;
		}
	}

	private boolean hasBuff(short s1) {
		for (int i = 0; i < buffs.size(); i++) {
			Effect c;
			if (((Actor) (c = (Effect) buffs.elementAt(i))).type == s1) {
				return true;
			}
		}
		return false;
	}

	private boolean inCombat() {
		for (int i = 0; i < buffs.size(); i++) {
			Actor u;
			if (((Actor) (u = (Effect) buffs.elementAt(i))).type == 1 || u.type == 8) {
				return true;
			}
		}
		for (int i = 0; i < conditions.size(); i++) {
			Condition condition;
			if ((condition = (Condition) conditions.elementAt(i)) != null && condition.kind == 1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Walks next to the gate: 24 px below it for pendingMove 1, 48 px above for 3, trying the left
	 * side before the right. A missing path or one over 20 steps places the player there directly.
	 */
	public final void approachGate() {
		goalX = posX;
		goalY = posY;
		if (pendingMove == 1) {
			int i = gateX - 24;
			int i1 = gateY + 24;
			super.path = GameState3.map.findPath(i / Config.tileSize, i1 / Config.tileSize, posX / Config.tileSize, posY / Config.tileSize, 20, this);
			if (super.path == null || super.path.length > 20) {
				int i2 = gateX + 24;
				int i3 = gateY + 24;
				super.path = GameState3.map.findPath(i2 / Config.tileSize, i3 / Config.tileSize, posX / Config.tileSize, posY / Config.tileSize, 20, this);
			}
			if (super.path == null || super.path.length > 20) {
				super.path = null;
				posX = gateX - 24;
				posY = gateY + 24;
			}
		} else if (pendingMove == 3) {
			int i = gateX - 24;
			int i1 = gateY - 48;
			super.path = GameState3.map.findPath(i / Config.tileSize, i1 / Config.tileSize, posX / Config.tileSize, posY / Config.tileSize, 20, this);
			if (super.path == null || super.path.length > 20) {
				int i2 = gateX + 24;
				int i3 = gateY - 48;
				super.path = GameState3.map.findPath(i2 / Config.tileSize, i3 / Config.tileSize, posX / Config.tileSize, posY / Config.tileSize, 20, this);
			}
			if (super.path == null || super.path.length > 20) {
				super.path = null;
				posX = gateX - 24;
				posY = gateY - 48;
			}
		}
	}

	/**
	 * Paths onto the gate itself, jumping there when no path of 20 steps or fewer exists.
	 */
	public final void enterGate() {
		goalX = posX;
		goalY = posY;
		int targetX = gateX;
		int targetY = gateY;
		super.path = GameState3.map.findPath(targetX / Config.tileSize, targetY / Config.tileSize, posX / Config.tileSize, posY / Config.tileSize, 20, this);
		(World.player).pathIndex = 1;
		if (super.path == null || super.path.length > 20) {
			super.path = null;
			posX = gateX;
			posY = gateY;
		}
	}

	/**
	 * Scrolls smoothly when Options.dirty is set, otherwise jumps to the target at once; menuState
	 * is then reset.
	 */
	public final void refreshView() {
		if (Options.dirty) {
			GameState3.scroller.scrollTo(GameState3.scroller.targetX, GameState3.scroller.targetY);
		} else {
			GameState3.scroller.jumpTo(GameState3.scroller.targetX, GameState3.scroller.targetY);
		}
		menuState = 0;
	}

	/**
	 * Goal is set to the current spot so path stepping starts fresh; the search is limited to 30
	 * steps.
	 */
	public final void moveTo(int i, int j) {
		goalX = posX;
		goalY = posY;
		super.path = GameState3.map.findPath(i / Config.tileSize, j / Config.tileSize, posX / Config.tileSize, posY / Config.tileSize, 30, this);
		(World.player).pathIndex = 1;
	}

	/**
	 * Sends each category 7 inventory item to the server, tagged 1 for inventory.
	 */
	public static void syncInventoryItems(byte aByte) {
		for (int i = 0; i < equipItem.size(); i++) {
			Item item;
			if ((item = (Item) equipItem.elementAt(i)).category == 7) {
				Network.getInstance().sendItemInfo((byte) 1, item.itemId, item.category, item.quantity);
			}
		}
	}

	/**
	 * Same as syncInventoryItems for the chest, tagged 2.
	 */
	public static void syncChestItems(byte aByte) {
		for (int i = 0; i < chest.size(); i++) {
			Item item;
			if ((item = (Item) chest.elementAt(i)).category == 7) {
				Network.getInstance().sendItemInfo((byte) 2, item.itemId, item.category, item.quantity);
			}
		}
	}

	/**
	 * Sends category 4 inventory items whose itemId lies between 44 and 79 inclusive.
	 */
	public static void syncInventoryPotions() {
		for (int i = 0; i < equipItem.size(); i++) {
			Item item;
			if ((item = (Item) equipItem.elementAt(i)).category == 4) {
				if (item.itemId >= 44 && item.itemId <= 79) {
					Network.getInstance().sendItemInfo((byte) 1, item.itemId, item.category, item.quantity);
				}
			}
		}
	}

	public static void syncChestPotions() {
		for (int i = 0; i < chest.size(); i++) {
			Item item;
			if ((item = (Item) chest.elementAt(i)).category == 4) {
				if (item.itemId >= 44 && item.itemId <= 79) {
					Network.getInstance().sendItemInfo((byte) 2, item.itemId, item.category, item.quantity);
				}
			}
		}
	}

	/**
	 * Also clears the key press-order stamps, so a key held over a menu does not keep steering.
	 */
	public final void resetInput() {
		inputHold = new int[] { -1, -1, -1, -1 };
		super.resetInput();
	}

	/**
	 * Counts syncDelay toward 0 for update's position sync, wraps frameTick past the end of the
	 * sequence, and holds frame 0 while paused.
	 */
	public final void updateFrame() {
		if (syncDelay > 0) {
			syncDelay--;
		}
		if (frameTick > frameSequence.length - 1) {
			frameTick = 0;
		}
		if (paused) {
			frameTick = 0;
		}
		frame = frameSequence[frameTick];
	}

	public static void updateReduction() {
		if (partyList.size() == 0) {
			bonusB = 0;
		}
		reductionPct = (short) (bonusB + bonusA);
	}

	/**
	 * Removes at most one second per call, and only after more than 1000 ms; lastSecondTime moves
	 * forward by exactly 1000, so a long gap is made up over the following calls.
	 */
	public final void updateTimer() {
		if (secondsLeft > 0) {
			int elapsed;
			if ((elapsed = (int) (GameState3.now - super.lastSecondTime)) > 1000) {
				secondsLeft--;
				super.lastSecondTime += 1000L;
			}
		}
	}

	/**
	 * Interrupts any running task and applies a self-targeted effect with 0 damage that keeps
	 * current HP.
	 */
	public final void castSelfEffect(byte aByte, short s, short s1) {
		if (aiTask != null) {
			(aiTask).interrupt();
		}
		ObjectList targets = new ObjectList();
		SkillEntry entry;
		(entry = new SkillEntry(id, super.actorType)).setDamage(0, hp, 0);
		targets.addElement(entry);
		ItemInstance instance;
		(instance = new ItemInstance((short) -1, s)).addEffect(aByte, s, s1);
		applySkill(instance, targets);
	}

	/**
	 * A new timed effect replaces any with the same id, whose status icons are marked expired; i--
	 * rechecks the index after each removal. It then applies, lists and shows the effect and
	 * starts its cooldown with flag true, so no buff or reduction changes the duration.
	 */
	public final void addTimedEffect(DropItem effect) {
		Item m;
		for (int i = 0; i < timedEffects.size(); i++) {
			if (((DropItem) timedEffects.elementAt(i)).id == effect.id) {
				timedEffects.removeElementAt(i);
				short e = effect.id;
				for (int j = 0; j < Images.statusIcons.size(); j++) {
					if ((m = (Item) Images.statusIcons.elementAt(j)).category == 9) {
						if (m.itemId == e) {
							(m).expired = true;
						}
					}
				}
				i--;
			}
		}
		effect.applyTo(this);
		timedEffects.addElement(effect);
		Images.addStatusIcon(m = new Dialog2(effect.iconId, effect.id, 1000));
		startCooldown((m).cooldownId, effect.duration, true, (byte) 0);
	}

	/**
	 * Sets static fields to zero, false or null, so statics do not keep lists from a finished
	 * session; cinitclone must run before they are used again.
	 */
	public static void  clears() {
		curLevelFlag = false;
		paused = false;
		state = 0;
		stance = 0;
		moveMode = 0;
		defaultState = 0;
		lastStance = 0;
		drawPlayer = 0;
		attackRange = 0;
		attackDamage = 0;
		maxLevel = 0;
		curLevel = 0;
		equipItem = null;
		chest = null;
		clanInventory = null;
		maxLevelAttributes = null;
		ghostIds = null;
		pendingGhostIds = null;
		uniformSlots = null;
		equipSlots = null;
		skillBar = null;
		quickSlots = null;
		eventTable = null;
		skillInfos = null;
		tempIds = null;
		skills = null;
		quests = null;
		ghostInputs = null;
		uniforms = null;
		maxMana = 0;
		manaRegen = 0;
		selectedSkill = 0;
		statusText = null;
		logText = null;
		tradeState = false;
		tickFlag = 0;
		targetId = 0;
		activeQuest = null;
		itemSlots = null;
		selectedTarget = 0;
		selectedIndex2 = 0;
		listLimit = 0;
		markedIndex = 0;
		markedIndex2 = 0;
		statA = 0;
		statB = 0;
		statC = 0;
		statD = 0;
		regenPoints = 0;
		statE = 0;
		partyList = null;
		friendList = null;
		eventList = null;
		loadFlag = false;
		tickCounter = 0;
		skillLevels = null;
		chatLines = null;
		autoAttack = false;
		autoMove = false;
		lastTargetX = 0;
		lastTargetY = 0;
		seekingTarget = false;
		seekRange = 0;
		bonusA = 0;
		bonusB = 0;
		reductionPct = 0;
		reconnectTimer = 0;
		attackBonusPct = 0;
		pet = null;
		turnRequested = false;
		aiState = 0;
		seekNewTarget = false;
		selectedIndex = 0;
		highestDist2 = 0;
		lastTickTime = 0;
		tickDelta = 0;
		loadState = 0;
		loadTicks = 0;
   	}

	static {
		// Registration runs before cinitclone so the defaults are set once the class is
		// registered.
		Static.regClass(22);
		cinitclone();
	}
}
