/*
 * Holds the locally controlled character: static session state (bags, skill slots, cooldown
 * counters, party, quests, auto-play settings) next to a few per-instance movement and targeting
 * fields. Each frame update() runs in a fixed order: busy effects, death handling, waypoint
 * following, position sync to Network, auto potions, auto skills and chasing, auto pickup,
 * cooldown countdown, score tick-down, the auto-event state machine, and last super.update().
 * handleInput turns held direction keys and digit or soft keys into movement and menu actions.
 * Targets come from autoSelectTarget, nextTarget and findNearest, and castSkill turns a skill plus
 * its chosen targets into a MonsterAi held in skillAction. Static defaults come from cinitclone,
 * run by the static initializer, and clears() nulls them again, so cinitclone must run before any
 * method that touches the lists is used again.
 */
package game8;

import java.util.Enumeration;

/**
 * Most state is static, so menus and network code read it with no reference to the instance; the
 * instance fields cover facing, cached potions, key ranks and the targeting cursor.
 */
public final class Player extends PartyActor {

	/**
	 * Gates direction input and position sync; clears() sets it false, and update() sets it back
	 * to true, recording the sync position, on the first tick without a path.
	 */
	public static boolean started;
	/**
	 * While set, direction input is ignored, hotkeys go to ghostInput and the network as ghost
	 * keys, the name is not drawn, the animation frame is held at 0 and the auto block turns auto
	 * mode off.
	 */
	public static boolean paused;
	/**
	 * Auto-play mode: 0 is off, setAutoMode(true) sets defaultMode, any value of 1 or more enables
	 * the auto-skill loop, and 2 makes that loop try one slot per round.
	 */
	public static byte mode;
	/**
	 * Row of skillSlots used by hotkeys, setSlot and the auto-skill loop.
	 */
	public static byte group;
	/**
	 * When 1, the auto block also walks Resources.shortcuts every fifth tick and casts the first
	 * usable entry.
	 */
	public static byte kind;
	/**
	 * Mode value setAutoMode(true) switches to; the auto-event machine compares mode with it to
	 * decide whether to restart auto play.
	 */
	public static byte defaultMode;
	/**
	 * While nonzero and hp is 0, update sends a revive request every 101 ticks, timed by
	 * attackTimer.
	 */
	public static byte flag;
	public static byte clanState;

	/**
	 * Consecutive findNearest calls that found no monster; reset to 0 on a hit.
	 */
	private int failedSearches = 0;

	/**
	 * Pixel radius for auto-targeting, target cycling and pickup; findNearest searches 1.5 times
	 * this (210 at the default 140) and a focus is dropped beyond this plus 60.
	 */
	public static int sightRange;
	public static int maxClass;
	/** How many of a skill item may be put in at once (login short). */
	public static int amountLimit;
	public static int maxStep;
	public static int offset;
	/**
	 * Bag of MainItem entries; potions are searched here by category 4, and auto pickup flags a
	 * full bag once its size reaches spawnLimit.
	 */
	public static ObjectList inventory;
	public static ObjectList chest;
	public static ObjectList clanInventory;
	public static ObjectList maxLevelAttributes;
	/**
	 * Ids consulted by canAttack in PK mode 1; update replaces it with a copy of pendingIds when
	 * those are staged.
	 */
	public static short[] allyIds;
	/**
	 * Staged replacement for allyIds; the next update copies it into a new array and sets this
	 * back to null.
	 */
	public static short[] pendingIds;
	public static byte[] hotkeys;
	public static byte[] slotFlags;

	/**
	 * Indexed [group][slot]; the constructor builds 2 rows of 6, and building a Player again
	 * replaces every earlier assignment.
	 */
	public static InventorySlot[][] skillSlots;
	/**
	 * Six touch-mode slots refilled by rebuildSlots with category 2 skills; entries past the last
	 * filled one are null.
	 */
	public static InventorySlot[] itemSlots;
	/**
	 * String keys mapped to CounterEntry cooldown timers that update() counts down every tick.
	 */
	public static HashTable stats;
	public static Slot[] stores;
	public static short[] cooldowns;
	public static ObjectList skillList;
	public static ObjectList quests;
	/**
	 * Last four hotkeys pressed while paused, oldest dropped first.
	 */
	public static ObjectList ghostInput;
	public static ObjectList uniforms;
	public static byte skipFlag;
	public static byte capacity;
	public static byte lastFlag;
	public static String lastMessage;
	public static String chatLog;
	public static boolean friendly;
	public static short questNpcId;
	public static short currentQuest;
	public static Quest currentMap;
	public static ArmorItem[] ratings;
	public static int petIndex;
	public static int selectedIndex;
	/**
	 * Bag size at which auto pickup sets wavePending and stops picking up ground items of unit
	 * type 3.
	 */
	public static int spawnLimit;
	public static int batchSize;
	public static int lastId;
	public static int lastItemId;
	public static short bonusHp;
	public static short bonusMp;
	public static short bonusAtk;
	public static short bonusDef;
	public static short bonusAgi;
	public static short bonusLuck;
	public static ObjectList party;
	public static ObjectList friends;
	public static ObjectList events;
	private static boolean warmedUp;
	private static int warmupTicks;

	public static int[][] levelTable;
	public static String[] labels;
	// value/max pairs of the three status lines on the equipment screen (ItemSlotScreen2)
	public static short primaryValue;
	public static short primaryMax;
	public static byte secondaryValue;
	public static byte secondaryMax;
	public static byte tertiaryValue;
	public static byte tertiaryMax;

	public static boolean autoAttack;
	public static boolean autoTarget;
	public static boolean autoPickup;
	/**
	 * Anchor position recorded when auto mode is switched on; auto play chases back to it, and the
	 * event machine treats 0 on either axis as no anchor.
	 */
	public static int targetX;
	public static int targetY;
	/**
	 * True while auto play walks back toward the anchor; auto skills wait until it clears.
	 */
	private static boolean chasing;
	/**
	 * Base distance for deciding when auto play chases back to the anchor; the thresholds used are
	 * this, plus 100 and plus 200.
	 */
	private static int chaseRange;

	public static short bonusSpeed;
	public static short bonusStat;
	/**
	 * Sum of bonusStat and bonusSpeed from updateBonus, used by setBuff as a per-mille cut of buff
	 * duration.
	 */
	private static short mainBonus;
	/**
	 * Countdown between revive requests while dead; starts at 100 and is reset to 100 after each
	 * request.
	 */
	private static short attackTimer;
	/**
	 * Per-mille surcharge on mana costs in scaledCost: with 50, a price of 200 costs 200 + 10000 /
	 * 1000 = 210.
	 */
	public static short levelBonusPct;

	/**
	 * Companion that step and stepFalling build from the party leader's unit and then move along
	 * with the player.
	 */
	public static Pet pet;
	/**
	 * In the lane scene, the lane (0 to 3) the mount heads for; lastFacing is the lane it last
	 * settled in.
	 */
	public int facing;
	public int lastFacing;
	/**
	 * Frames left in the current vertical lane slide; when it reaches 0 the position snaps to the
	 * lane line.
	 */
	private int turnTimer;
	/**
	 * Frames during which no random lane change is made, set to 50 after each change.
	 */
	private int turnCooldown;
	public int idleCount;
	public int moveMode;
	public static boolean turnPending;
	/**
	 * Lane-sequence progress read by updateLaneEvent and updateLaneExit; states 11 and 22 are set
	 * after the matching sendEvent so each event goes out once.
	 */
	public static int sequenceState;
	public int moveType;
	/**
	 * Cached potion for auto use, searched again when it is missing, empty, or 500 ticks old;
	 * mpPotion works the same for mana.
	 */
	public MainItem hpPotion;
	public MainItem mpPotion;
	private int hpPotionTicks;
	private int mpPotionTicks;

	public static boolean wavePending;
	/**
	 * Set when updateAi picks a waypoint; while false, updateAi may pick a new one on any tick
	 * instead of only every 75th.
	 */
	public boolean isMoving;

	// order in which the direction keys were pressed; the latest one wins
	private int slotOrder;
	/**
	 * Per direction key, the slotOrder value stamped when it went down, or -1 while it is up.
	 */
	private int[] slotRank;

	// start index for the next target search
	private int targetIndex;
	/**
	 * Time of the last auto-cast skill; the auto loop waits more than 1000 ms after it.
	 */
	private long lastActionTime;

	public static int combatMode;

	public Unit lastTarget;

	/**
	 * Auto-loop rounds spent chasing; past 200 the chase is abandoned.
	 */
	private int pathTries;
	private static int lastDistance;
	/**
	 * Displayed score that steps down toward points; tickDelay is its per-tick step, 0 when no
	 * step is running.
	 */
	public static long tickTimer;
	private static long tickDelay;
	/**
	 * Auto-event state: 0 decides, 1 starts a path to the anchor, 2 waits for arrival, 5 checks
	 * every 200 ticks, and 3, 4 and 6 are idle.
	 */
	public static byte eventState;
	private static int eventCounter;

	static {
		Static.regClass(22);
		cinitclone();
	}

	/**
	 * Sets every static default; the static initializer calls it, and after clears() it has to be
	 * called again because the lists and arrays are null until then.
	 */
	public static void cinitclone() {
		started = true;
		paused = false;
		mode = 0;
		group = 0;
		kind = 0;
		defaultMode = 1;
		flag = 0;
		clanState = -1;
		sightRange = 140;
		maxStep = 10;
		offset = 0;
		inventory = new ObjectList("Player.vecInventory");
		chest = new ObjectList("Player.vecChest");
		clanInventory = new ObjectList("Player.vecInvenClan");
		maxLevelAttributes = new ObjectList("Player.vecMaxLevelAttri");
		allyIds = new short[5];
		hotkeys = new byte[4];
		slotFlags = new byte[4];
		stats = new HashTable();
		stores = new Slot[5];
		skillList = new ObjectList("Player.vecListSkill");
		quests = new ObjectList("Player.vecQuest");
		ghostInput = new ObjectList("Player.vecGhostInput");
		uniforms = new ObjectList("Player.vecUniform");
		skipFlag = 0;
		capacity = 10;
		lastMessage = "";
		chatLog = "";
		friendly = false;
		questNpcId = 0;
		currentQuest = -1;
		currentMap = null;
		ratings = new ArmorItem[2];
		selectedIndex = 0;
		spawnLimit = 40;
		batchSize = 10;
		lastId = -1;
		lastItemId = -1;
		bonusHp = 0;
		bonusMp = 0;
		bonusAtk = 0;
		bonusDef = 0;
		bonusAgi = 0;
		bonusLuck = 0;
		party = new ObjectList("Player.vecParty");
		friends = new ObjectList("Player.vecFriendList");
		events = new ObjectList("Player.vecEvent");
		// levelTable is two rows of seven values, the first set here and the second all zeros.
		int[][] table = new int[2][];
		int[] row = new int[7];
		row[1] = 2;
		row[2] = 3;
		row[3] = 4;
		row[4] = 10;
		row[5] = 11;
		row[6] = 14;
		table[0] = row;
		table[1] = new int[7];
		levelTable = table;
		labels = new String[]{ "", "", "", "", "", "" };
		autoAttack = true;
		autoTarget = true;
		chasing = false;
		chaseRange = 200;
		bonusSpeed = 0;
		bonusStat = 0;
		mainBonus = 0;
		attackTimer = 100;
		levelBonusPct = 0;
		pet = null;
		int[] spare = new int[10];
		spare[2] = 1;
		spare[3] = 1;
		spare[4] = 2;
		spare[5] = 2;
		spare[6] = 2;
		spare[7] = 2;
		spare[8] = 1;
		spare[9] = 1;
		turnPending = false;
		sequenceState = 0;
		wavePending = false;
		combatMode = 0;
		lastDistance = 0;
		eventState = 0;
		eventCounter = 0;
	}

	/**
	 * Places the unit at the canvas centre with 100 hp and mp, and allocates fresh static slot
	 * arrays, so each new instance starts with empty skill and item slots.
	 */
	public Player() {
		facing = 2;
		lastFacing = 2;
		turnTimer = 0;
		turnCooldown = 0;
		idleCount = 0;
		moveMode = 0;
		moveType = 0;
		hpPotionTicks = 0;
		mpPotionTicks = 0;
		isMoving = false;
		slotOrder = 0;
		slotRank = new int[]{ -1, -1, -1, -1 };
		targetIndex = 0;
		lastActionTime = 0L;
		lastTarget = null;
		pathTries = 0;

		height = 52;
		width = 26;
		setSpeed(7, 7);
		posX = GameCanvas.canvasWidth / 2;
		posY = GameCanvas.canvasHeight / 2;
		hp = 100;
		mp = 100;
		maxHp = 100;
		maxMp = 100;
		exp = 0;
		gold = 0;
		state = 0;
		skillSlots = new InventorySlot[2][];
		itemSlots = new InventorySlot[6];

		// Every slot is a live InventorySlot, so hotkey and auto-skill code can read .item and
		// .stack without a null check.
		for(int i = 0; i < skillSlots.length; ++i) {
			skillSlots[i] = new InventorySlot[6];

			for(int j = 0; j < skillSlots[i].length; ++j) {
				skillSlots[i][j] = new InventorySlot();
			}
		}

		parts = new short[]{ 4, 5, 6, 7 };
		super.marks = new int[2];
		pose = 0;
	}

	/**
	 * Skips drawing while screenState is 1; a unit in state 4 that is not yet dead is drawn as a
	 * corpse with its head, and a dead one as an animated ghost over a shadow.
	 */
	public final void paint(GfxContext c) {
		if(GameScreen2.screenState == 1) {
			return;
		}
		if(state == 4) {
			if(!dead) {
				c.drawImage(Unit.corpseImage, corpseX + 1, corpseY, 3);
				drawHead(c, corpseX, corpseY - corpseOffset);
			} else {
				if(Settings.sceneType != 4) {
					drawShadow(c, posX);
				}
				// The ghost row steps every 5 frames: frame 23 with 4 cells gives 23 / 5 % 4 = 0,
				// so row 0; the height grows by hover / 10 to bob.
				c.drawRegion(Widget.ghostSprite.image, 0, frame / 5 % Widget.ghostSprite.frameCount * Widget.ghostSprite.cellHeight,
						Widget.ghostSprite.cellWidth, Widget.ghostSprite.cellHeight - 2 + hover / 10, 0, posX - 4,
						posY - altitude, 36);
			}
		} else {
			drawBody(c, 0);
		}

		if(!paused && GameScreen2.nameMode != 1) {
			drawName(c, (byte)0, 0);
		}

		if(GameScreen2.debugMode) {
			Fonts.small.drawString(c, new StringBuffer(String.valueOf(posX)).append(" - ").
					append(posY).toString(), posX, posY + 5, Fonts.CENTER);
		}
	}

	/**
	 * Paints layers back to front: base, pet back, shadow, legs, weapon, followers, head, pet
	 * front, then hat and effects, so changing the order changes what overlaps what.
	 */
	public final void renderHud(GfxContext c) {
		drawBase(c, 0);
		int drawY = posY - altitude;
		if(pet != null) {
			pet.renderHud(c);
			// When riding a grounded pet the body bobs by hover / 10 instead of using altitude.
			if(altitude == 0) {
				drawY = posY - hover / 10;
			}

			pet.drawMiddle(c);
		} else if(!hidden) {
			drawShadow(c, posX - drawOffsetX);
		}

		if(!hidden) {
			drawLegs(c, posX - drawOffsetX, drawY);
			drawWeapon(c);
			int slot = GameScreen2.players.size();

			// Other units in the list are drawn as followers copying this unit's direction, spaced
			// 7 px apart: with three units in the list, the two others sit at +21 and +14.
			for(int i = GameScreen2.players.size() - 1; i >= 0; --i) {
				Unit follower;
				if((follower = (Unit)GameScreen2.players.get(i)) != this) {
					follower.direction = direction;
					follower.drawFollower(c, posX - drawOffsetX + slot * 7, drawY);
					--slot;
				}
			}

			drawHead(c, posX - drawOffsetX, drawY);
		}

		if(pet != null) {
			pet.drawFront(c);
		}

		if(!hidden) {
			drawHat(c, posX - drawOffsetX, drawY);
			drawEffects(c);
		}

	}

	public final void update() {
		// Speed is taken from CommandState every tick, overriding the constructor's 7.
		setSpeed(CommandState.playerSpeed, CommandState.playerSpeed);
		if(transitMode != 0) {
			updateTransit();
		}
		updateStatus();
		// While busy (effect kind 1 or 8, or a buff of type 1) movement stops, walking state 1
		// drops to 0 and any running skill keeps attacking, refreshing combatTimer to 150 and
		// flashing when the timer had run out.
		if(isBusy()) {
			dx = 0;
			dy = 0;
			if(state == 1) {
				state = 0;
			}

			if(skillAction != null) {
				if(skillAction.finished) {
					skillAction = null;
				} else {
					skillAction.attack();
					if(combatTimer <= 0) {
						flash = 20;
					}

					combatTimer = 150;
				}
			}

			if(super.path != null) {
				super.path = null;
			}

			// Effect kind 1 pins heading to baseHeading for as long as it lasts.
			if(hasEffect((short)1)) {
				heading = baseHeading;
			}
		}

		updateEffects();
		// Animation is not advanced in state 2 or while pushed.
		if(state != 2 && !pushed) {
			updateAnimation(true);
		}

		Player me = this;
		if(Settings.sceneType == 3) {
			me.updateAi();
		}

		// At 0 hp, hp and mp are clamped and, until state becomes 4, actions and auto mode are
		// cancelled each tick; onKilled runs once deathTicks reaches 40, so about 40 ticks after
		// death when it started at 0.
		if(me.hp <= 0) {
			me.hp = 0;
			me.mp = 0;
			if(me.state != 4) {
				if(me.pendingAction != null) {
					me.pendingAction = null;
				}

				if(me.skillAction != null) {
					me.skillAction.finished = true;
				}

				if(me.path != null) {
					me.path = null;
				}

				setAutoMode(false);
				Cursor.buffIcons.clear();
				me.refreshSoftKeys();
				me.deathTicks += 1L;
				if(me.deathTicks >= 40L) {
					me.onKilled(null);
				}
			}

			if(flag != 0) {
				if(attackTimer <= 0) {
					Network.getInstance().requestRevive((byte)1);
					attackTimer = 100;
				} else {
					--attackTimer;
				}
			}
		}

		// Once within speed of the current destination on both axes, the next entry becomes the
		// destination: the high byte is the tile column, the low byte the tile row, aimed at the
		// tile centre, so with tileSize 24 column 3 and row 5 give (84, 132).
		if(me.path != null) {
			Player walker = me;
			if(MathUtils.abs(me.posX - walker.destX) <= walker.speed
					&& MathUtils.abs(walker.posY - walker.destY) <= walker.speed) {
				if(walker.pathIndex > walker.path.length - 1) {
					walker.pathIndex = 0;
					walker.path = null;
					walker.pathTurns = 0;
					walker.pathStall = 0;
				} else {
					byte tileX = (byte)(walker.path[walker.pathIndex] >> 8);
					byte tileY = (byte)walker.path[walker.pathIndex];
					walker.destX = tileX * Settings.tileSize + Settings.tileSize / 2;
					walker.destY = tileY * Settings.tileSize + Settings.tileSize / 2;
					++walker.pathIndex;
				}
			}

			me.followPath();
		} else if(!started) {
			started = true;
			me.lastSentX = me.posX;
			me.lastSentY = me.posY;
		}

		// A move is sent after 50 px of travel, more than 20 idle ticks, or when syncTimer reaches
		// 0; those last two are then set to -1, so each fires once until reset, and the sync point
		// is updated even when sending is suppressed.
		if(Unit.distance(me.lastSentX, me.lastSentY, me.posX, me.posY) >= 50
				|| me.idleTicks > 20 || me.syncTimer == 0) {
			me.lastSentX = me.posX;
			me.lastSentY = me.posY;
			if(me.idleTicks > 20) {
				me.idleTicks = -1;
			}

			if(me.syncTimer == 0) {
				me.syncTimer = -1;
			}

			if(started && !me.isBusy() && Settings.sceneType != 3 && me.transitMode == 0) {
				Network.getInstance().sendMove((short)me.posX, (short)me.posY);
			}
		}

		// A new array is built so that code still holding the old allyIds sees no change.
		if(pendingIds != null) {
			allyIds = new short[pendingIds.length];

			for(int i = 0; i < pendingIds.length; ++i) {
				allyIds[i] = pendingIds[i];
			}

			pendingIds = null;
		}

		// move other riders away when their mounts overlap this one
		if(Settings.sceneType == 4 && me.mount != null
				&& me.mount.id == me.id && GameState.tick % 20 == 0) {
			// Other idle riders whose mounts overlap: one that has strayed at least 48 px from
			// home gets a random spot 24 to 48 px away on each axis (up to four tries for an
			// unblocked tile, the last kept either way), otherwise it heads home; either way home
			// becomes its current position.
			Unit self = me;
			me.mount.place(0, 0);

			for(int i = 0; i < GameScreen2.players.size(); ++i) {
				Unit other;
				if((other = (Unit)GameScreen2.players.get(i)) != self && other.mount != null
						&& other.mount.id == other.id && other.dx == 0 && other.dy == 0) {
					other.mount.place(0, 0);
					if(MathUtils.rectsOverlap(self.mount, other.mount)) {
						if(MathUtils.abs(other.homeX - other.posX) >= 48
								|| MathUtils.abs(other.homeY - other.posY) >= 48) {
							int newX = 0;
							int newY = 0;

							for(int j = 0; j < 4; ++j) {
								newX = other.posX + MathUtils.randomRange(24, 48);
								newY = other.posY + MathUtils.randomRange(24, 48);
								if(!Settings.isBlocked(GameState.map.tileAt(newX, newY))) {
									break;
								}
							}

							other.destX = newX;
							other.destY = newY;
							other.homeX = other.posX;
							other.homeY = other.posY;
							continue;
						}

						other.destX = other.homeX;
						other.destY = other.homeY;
						other.homeX = other.posX;
						other.homeY = other.posY;
					}
				}
			}
		}

		// Target selection and soft keys are refreshed every tick before the auto logic reads
		// GameScreen2.focus.
		autoSelectTarget(false);
		refreshSoftKeys();
		Player actor = this;
		++hpPotionTicks;
		++actor.mpPotionTicks;
		autoBlock: {
			// Auto potions, auto skills and pickup run only while alive, outside state 4 and not
			// paused; otherwise auto mode is switched off.
			if(actor.state != 4 && actor.hp > 0 && !paused) {
				if(autoAttack) {
					// A potion is drunk on each tick the threshold holds, so several can be used
					// in a row while hp stays low.
					if(actor.needsPotion((byte)1)) {
						if(actor.hpPotion == null || actor.hpPotion.quantity <= 0 || actor.hpPotionTicks >= 500) {
							actor.hpPotion = findPotion((byte)1);
							actor.hpPotionTicks = 0;
						}

						if(actor.hpPotion != null && actor.hpPotion.quantity > 0) {
							actor.hpPotion.use();
						}
					}

					if(actor.needsPotion((byte)2)) {
						if(actor.mpPotion == null || actor.mpPotion.quantity <= 0 || actor.mpPotionTicks >= 500) {
							actor.mpPotion = findPotion((byte)2);
							actor.mpPotionTicks = 0;
						}

						if(actor.mpPotion != null && actor.mpPotion.quantity > 0) {
							actor.mpPotion.use();
						}
					}
				}

				if(mode >= 1 && actor.state != 2 && Cursor.autoEnabled) {
					// single is 1 in mode 2, limiting each round to one slot.
					int single = mode == 2 ? 1 : 0;
					Player auto = actor;
					skillBlock: {
						// Runs at most every fifth tick, more than 1000 ms after the last auto
						// cast, and only when no skill action is running.
						if(GameState.tick % 5 == 0 && GameState.currentTime - auto.lastActionTime > 1000L
								&& auto.skillAction == null) {
							Player chaser = auto;
							if(chasing) {
								// The chase ends within two tiles of the anchor; until then an
								// idle unit with no path asks for a path from the anchor tile to
								// its own of at most 80 steps, and longer results are dropped.
								if(Unit.distance(chaser.posX, chaser.posY, targetX, targetY) <= Settings.tileSize << 1) {
									chasing = false;
								}

								if(chaser.path == null && chaser.state == 0) {
									GameScreen2.game.destX = GameScreen2.game.posX;
									GameScreen2.game.destY = GameScreen2.game.posY;
									chaser.path = GameState.map.findPath(targetX / Settings.tileSize,
											targetY / Settings.tileSize, chaser.posX / Settings.tileSize,
											chaser.posY / Settings.tileSize, 80, chaser);
									if(chaser.path != null && chaser.path.length > 80) {
										chaser.path = null;
									}
								}
							} else if(chaser.lastTarget == null || GameScreen2.focus == null
									|| chaser.lastTarget != GameScreen2.focus) {
								if((lastDistance = Unit.distance(chaser.posX, chaser.posY, targetX, targetY)) <= chaseRange + 200) {
									if(lastDistance > chaseRange + 100
											&& (GameScreen2.focus == null
											|| GameScreen2.focus.hp > GameScreen2.focus.maxHp / 10
											|| GameScreen2.focus.aggro == 0)) {
										chasing = true;
									} else if(lastDistance > chaseRange
											&& (GameScreen2.focus == null
											|| GameScreen2.focus.hp > GameScreen2.focus.maxHp - GameScreen2.focus.maxHp / 20
											|| GameScreen2.focus.aggro == 0)) {
										chasing = true;
									}
								} else {
									chasing = true;
								}
							}

							// A player focus (type 0) that cannot be attacked ends auto mode;
							// otherwise a missing or invalid focus is replaced by the nearest
							// monster, marked with effect 24, and the round stops if the focus is
							// still not a monster.
							if(!chasing) {
								auto.pathTries = 0;
								Unit current;
								if((current = GameScreen2.focus) != null && current.unitType == 0
										&& (auto.lastTarget == null || auto.lastTarget.unitType == 0)) {
									if(!auto.canAttack(current)) {
										mode = 0;
										break skillBlock;
									}
								} else {
									if(current == null || current.isDying() || current.unitType != 1
											|| current.dead || current.hp <= 0) {
										auto.findNearest();
										if(GameScreen2.focus != null) {
											if(GameScreen2.focus.unitType != 1) {
												break skillBlock;
											}
											GameScreen2.spawnEffect((short)24, 0, GameScreen2.focus.posX, GameScreen2.focus.posY,
													GameScreen2.focus.id, GameScreen2.focus.unitType, (byte)0, null);
											Cursor.attacking = true;
										}
									}

									Unit next;
									if((next = GameScreen2.focus) == null || next.unitType != 1) {
										break skillBlock;
									}
								}

								// Slots are tried starting at combatMode in rotation and the first
								// ready, affordable non-category-2 skill is used: with 6 slots and
								// combatMode 4 the order is 4, 5, 0, 1, 2, 3, and casting slot 5
								// sets combatMode 6 so the next round starts at slot 0.
								int length = skillSlots[0].length;
								for(int i = 0; i < length; ++i) {
									int slot = (i + combatMode) % length;
									// In single mode only slot combatMode % length is tried and
									// combatMode then becomes 2, so later rounds try slot 2.
									if(single != 0) {
										slot = combatMode % length;
										combatMode = 2;
									}

									InventorySlot entry;
									EquipItem skill;
									if((entry = skillSlots[group][slot]).stack != null
											&& CounterEntry.get(entry.stack.cooldownId).isReady()
											&& (skill = EquipItem.findById(entry.stack.skillId)).category != 2
											&& skill != null
											&& scaledCost(skill.price) <= auto.mp) {
										GameScreen2.focus.attackWith(slot);
										auto.lastActionTime = GameState.currentTime;
										if(single == 0) {
											combatMode = slot + 1;
										}
										break;
									}

									if(single != 0) {
										break;
									}
								}
							} else {
								// Rounds spent chasing are counted; after 200 the chase is
								// abandoned and attacking resumes.
								auto.pathTries++;
								if(auto.pathTries > 200) {
									chasing = false;
								}
							}
						}
					}

					if(kind == 1 && Resources.shortcuts != null && GameState.tick % 5 == 1) {
						Player caster = actor;
						EquipItem skill;
						// The loop body is empty: the condition stops at the first shortcut marked
						// 1 whose skill exists, is affordable, is off cooldown and casts
						// successfully.
						for(int i = 0; i < Resources.shortcuts.length
								&& (Resources.shortcuts[i][1] != 1
								|| (skill = EquipItem.findById(Resources.shortcuts[i][0])) == null
								|| scaledCost(skill.price) > caster.mp
								|| !CounterEntry.get(skill.id).isReady()
								|| !caster.castSkill(skill)); ++i) {
						}
					}
				}

				if(autoTarget) {
					Unit looter = actor;
					// Every 200 ticks a full bag is reported instead of picking up on that tick;
					// the flag is set once the bag size reaches spawnLimit.
					if(GameState.tick % 200 == 0) {
						if(wavePending) {
							Cursor.showMessage(Strings.bagFull, Fonts.warningFont);
							break autoBlock;
						}

						if(inventory.size() >= spawnLimit) {
							wavePending = true;
						}
					}

					for(int i = 0; i < GameScreen2.players.size(); ++i) {
						Unit other;
						if((other = (Unit)GameScreen2.players.get(i)) != null && !other.reported && other.owner == null) {
							int pick = 0;
							// Units of type 5 and 7 are always picked up; type 4 follows
							// SkillMenu.selections[2] for subType 5 and selections[1] otherwise (0
							// all, 2 only subType 4, 1 only subType 6, 3 none); type 3 follows
							// selections[0] (0 all, 3 none, else subType above it) and stops once
							// the bag is full.
							if(other.unitType != 5 && other.unitType != 7) {
								if(other.unitType == 4 || other.unitType == 3) {
									Unit drop = other;
									int allowed;
									if(other.unitType == 4) {
										if(drop.subType == 5) {
											if(SkillMenu.selections[2] == 0) {
												allowed = 1;
											} else {
												allowed = 0;
											}
										} else if(SkillMenu.selections[1] != 3) {
											if(SkillMenu.selections[1] == 0) {
												allowed = 1;
											} else if(drop.subType == 4 && SkillMenu.selections[1] == 2) {
												allowed = 1;
											} else if(drop.subType == 6 && SkillMenu.selections[1] == 1) {
												allowed = 1;
											} else {
												allowed = 0;
											}
										} else {
											allowed = 0;
										}
									} else if(drop.unitType == 3 && !wavePending && SkillMenu.selections[0] != 3) {
										if(SkillMenu.selections[0] == 0) {
											allowed = 1;
										} else if(drop.subType > SkillMenu.selections[0]) {
											allowed = 1;
										} else {
											allowed = 0;
										}
									} else {
										allowed = 0;
									}

									if(allowed != 0) {
										pick = 1;
									}
								}
							} else {
								pick = 1;
							}

							// Each pickable unit within sightRange is reported once, and reported
							// keeps it from being sent again or chosen by findNearest.
							if(pick != 0 && Unit.distance(looter.posX, looter.posY, other.posX, other.posY) < sightRange) {
								Network.getInstance().sendPickup(other.id, other.unitType);
								other.reported = true;
							}
						}
					}
				}
			} else {
				setAutoMode(false);
			}
		}

		// A push keeps moving the unit and drops any path until it is within speed of its
		// destination; only when not pushed and without a path does a running skill action
		// advance.
		if(pushed) {
			move();
			if(super.path != null) {
				super.path = null;
			}

			if(MathUtils.abs(posX - destX) < speed
					&& MathUtils.abs(posY - destY) < speed) {
				pushed = false;
			}
		} else if(super.path == null && skillAction != null) {
			if(skillAction.finished) {
				skillAction = null;
			} else {
				skillAction.update();
			}
		}

		// count down the running cooldown timers
		Enumeration enumeration = stats.keys();

		// Each counter is reduced by the milliseconds since it was last updated: remaining 500,
		// lastTime 1000, now 1300 leaves 200; once at or below -150 it is no longer touched.
		while(enumeration.hasMoreElements()) {
			String statKey = (String)enumeration.nextElement();
			CounterEntry counter;
			if((counter = (CounterEntry)stats.get(statKey)).remaining > -150) {
				counter.remaining = (int)(counter.remaining - (GameState.currentTime - counter.lastTime));
				counter.lastTime = GameState.currentTime;
			}
		}

		// warmedUp becomes true on the 61st tick after a reset.
		if(!warmedUp && ++warmupTicks > 60) {
			warmedUp = true;
			warmupTicks = 0;
		}

		if(GameScreen2.paused && state != 2) {
			GameScreen2.paused = false;
		}

		Unit scorer = this;

		// When points drop below the shown score, the first tick sets a step of one tenth of the
		// gap, at least 100; later ticks subtract it until the score reaches points. A gap of 2000
		// takes 10 steps of 200, a gap of 500 takes 5 of 100, and a rise in points is shown at
		// once.
		if(tickTimer > scorer.points) {
			Cursor.flashTicks = 60;
			Cursor.flashFrame = 0;
			if(tickDelay == 0L) {
				tickDelay = (tickTimer - scorer.points) / 10L;
				if(tickDelay < 100L) {
					tickDelay = 100L;
				}
			} else if((tickTimer -= tickDelay) <= scorer.points) {
				tickTimer = scorer.points;
				tickDelay = 0L;
			}
		} else {
			tickTimer = scorer.points;
			tickDelay = 0L;
		}

		if(eventState != 4 && eventState != 3 && eventState != 6) {
			Player mover = this;
			// State 0 goes to 1 only outside a peace zone with an anchor on both axes, else to 4.
			if(eventState == 0) {
				eventCounter = 0;
				if(!GameState.map.isPeaceZone()) {
					if(targetX != 0 && targetY != 0) {
						eventState = 1;
					} else {
						eventState = 4;
					}
				} else {
					eventState = 4;
				}
			} else if(eventState == 1) {
				// State 1 asks once for a path of up to 200 steps from the anchor tile to the
				// current tile, then waits in state 2.
				GameScreen2.game.destX = GameScreen2.game.posX;
				GameScreen2.game.destY = GameScreen2.game.posY;
				mover.path = GameState.map.findPath(targetX / Settings.tileSize, targetY / Settings.tileSize,
						mover.posX / Settings.tileSize, mover.posY / Settings.tileSize, 200, mover);
				eventState = 2;
			} else if(eventState == 2) {
				// When the path is gone, whether walked or never found, the nearest monster is
				// targeted, auto mode starts and a time-stamped line is added to chatLog and
				// shown.
				if(mover.path == null) {
					mover.findNearest();
					setAutoMode(true);
					eventState = 5;
					Player.chatLog = new StringBuffer(String.valueOf(Player.chatLog)).append(Strings.autoLogLine).append(GameState.timeText())
							.append("\n").toString();
					GameState.popupMenu.showMessage(Strings.autoLogTitle, "", Player.chatLog, (byte)1, false);
				}
			} else if(eventState == 5 && ++eventCounter % 200 == 0) {
				if(mode != defaultMode) {
					int i = 0;

					do {
						++i;
						mover.findNearest();
					} while(i != 10
							&& (GameScreen2.focus == null
							|| GameScreen2.focus.unitType != 1));
					setAutoMode(true);
					eventCounter = 0;
				} else {
					eventState = 4;
				}
			}
		}

		// Base update runs last so it sees the position, path and state settled above.
		super.update();
	}

	public final void updateLaneEvent() {
		if(mount != null) {
			// In the lane scene the mount's position is integrated first; early returns below skip
			// clamping and animation for that frame.
			posY += dy;
			posX += dx;
			if(turnCooldown > 0) {
				--turnCooldown;
			}

			// A new lane starts a 6-frame slide at 4 px per frame, which covers exactly one 24 px
			// lane, in the direction of the new lane.
			if(facing != lastFacing) {
				turnTimer = 6;
				if(facing > lastFacing) {
					dy = 4;
				} else {
					dy = -4;
				}

				lastFacing = facing;
				turnCooldown = 50;
			}

			// An obstacle ahead sets turnPending; the unit snaps to its lane if not sliding, then
			// picks a neighbour: lane 0 goes to 1, lane 3 to 2, middle lanes move up or down at
			// random.
			if(turnPending) {
				if(turnTimer == 0) {
					// Lane lines lie 24 px apart starting 48 px above laneTop: lane 0 at laneTop -
					// 48, lane 3 at laneTop + 24.
					posY = Friend.laneTop - 48 + lastFacing * 24;
				}

				if(facing == 0) {
					facing = 1;
				} else if(facing == 3) {
					facing = 2;
				} else if(MathUtils.randomBelow(2) == 0) {
					++facing;
				} else {
					--facing;
				}

				turnPending = false;
			}
			if(mount != null) {
				mount.follow(posX, posY, 0, (byte)direction);
			}
			if(dy != 0) {
				mount.updateAi();
			}

			if(turnTimer > 0) {
				--turnTimer;
				if(turnTimer == 0) {
					dy = 0;
					posY = Friend.laneTop - 48 + lastFacing * 24;
				}
			}

			// Trail particles are emitted every 8th tick, on 1 in 4 random frames with the
			// opposite direction, and every 6th tick.
			if(GameState.tick % 8 == 0) {
				mount.emitTrail(posX, posY, -1, (byte)direction, -3);
			}

			if(MathUtils.randomBelow(4) == 0) {
				mount.emitTrail(posX, posY, 0, (byte)(direction == 0 ? 2 : 0), -3);
			}

			if(GameState.tick % 6 == 0) {
				mount.emitTrail(posX, posY, 2, (byte)direction, -3);
			}
			if(mount != null) {
				mount.step();
			}
			// When settled, off cooldown and in moveMode 0, there is a 1 in 120 chance per frame
			// of drifting to a neighbouring lane.
			if(turnCooldown <= 0 && MathUtils.randomBelow(120) == 0 && lastFacing == facing && moveMode == 0) {
				if(facing == 0) {
					facing = 1;
				} else if(facing == 3) {
					facing = 2;
				} else if(MathUtils.randomBelow(2) == 0) {
					++facing;
				} else {
					--facing;
				}
			}

			int i;
			if(moveMode != 0 && moveMode != 2) {
				if(moveMode == 1) {
					// In moveMode 1, an obstacle in the current lane whose right edge is 50 to 65
					// px past the scroll stops scrolling and sends the game unit left, lanes 0 and
					// 1 drifting down and 2 and 3 up; once past the left edge event 1 is sent.
					if(sequenceState == 0) {
						for(i = 0; i < Friend.obstacles.size(); ++i) {
							Particle obstacle;
							if((obstacle = (Particle)Friend.obstacles.get(i)).lane == facing
									&& obstacle.x + obstacle.width > Friend.scroll + 50
									&& obstacle.x + obstacle.width < Friend.scroll + 65) {
								sequenceState = 1;
								Friend.speed = 0;
								GameScreen2.game.dx = -3;
								if(lastFacing < 2) {
									GameScreen2.game.dy = 1;
								} else {
									GameScreen2.game.dy = -1;
								}

								return;
							}
						}
					} else if(sequenceState == 1 && posX < 0) {
						Network.getInstance().sendEvent((byte)1, (byte)0);
						sequenceState = 11;
					}
				}
			} else {
				// Otherwise an obstacle 80 to 120 px ahead in the current lane triggers a lane
				// change next frame.
				for(i = 0; i < Friend.obstacles.size(); ++i) {
					Particle obstacle;
					if((obstacle = (Particle)Friend.obstacles.get(i)).lane == facing
							&& obstacle.x + obstacle.width > Friend.scroll + 80
							&& obstacle.x + obstacle.width < Friend.scroll + 120) {
						turnPending = true;
						return;
					}
				}

				// State 2 ends when no obstacles remain or after 100 frames: scrolling stops and
				// the unit drives right at 5 px until within 50 px of the right edge, where the
				// lane scene is finished.
				if(sequenceState == 2) {
					idleCount++;
					if(Friend.obstacles.size() == 0 || idleCount > 100) {
						sequenceState = 12;
						Friend.speed = 0;
						GameScreen2.game.dx = 5;
					}
				}

				if(sequenceState == 12 && posX > GameCanvas.canvasWidth - 50) {
					Friend.finish();
				}
			}
		}

		clampPosition();
		animate(animStep);
	}

	/**
	 * Drives the mount right at 3 px per frame, toggling a 1 px downward drift on 1 in 4 of every
	 * tenth tick, with the same trails as the lane scene.
	 */
	public final void updateLaneExit() {
		dx = 3;
		if(GameState.tick % 10 == 0 && MathUtils.randomBelow(4) == 0) {
			if(dy == 0) {
				dy = 1;
			} else {
				dy = 0;
			}
		}

		posY += dy;
		posX += dx;
		if(mount != null) {
			mount.follow(posX, posY, 0, (byte)direction);
		}

		if(dy != 0) {
			mount.updateAi();
		}

		if(GameState.tick % 8 == 0) {
			mount.emitTrail(posX, posY, -1, (byte)direction, -3);
		}

		if(MathUtils.randomBelow(4) == 0) {
			mount.emitTrail(posX, posY, 0, (byte)(direction == 0 ? 2 : 0), -3);
		}

		if(GameState.tick % 6 == 0) {
			mount.emitTrail(posX, posY, 2, (byte)direction, -3);
		}

		if(mount != null) {
			mount.step();
		}

		this.clampPosition();
		this.animate(animStep);
		// Event 2 is sent once state 12 reaches the right edge, then state 22 stops it from
		// repeating.
		if(sequenceState == 12 && posX > GameCanvas.canvasWidth - 50) {
			Network.getInstance().sendEvent((byte)2, (byte)0);
			sequenceState = 22;
		}

	}

	/**
	 * Builds the pet from the unit whose id matches the first party entry's messageId, then moves
	 * the player according to moveType and scrolls the camera.
	 */
	public final void step() {
		if(pet == null || !pet.ready) {
			for(int i = GameScreen2.players.size() - 1; i >= 0; --i) {
				Unit unit = (Unit)GameScreen2.players.get(i);
				Item2 leader;
				if(party.size() > 0
						&& (leader = (Item2)party.get(0)).messageId == unit.id) {
					// ready is true only when the pet is created in this same pass and the unit
					// already has parts and actorData; a pet that exists from before gets its
					// parts and emblem again each tick.
					boolean ready = true;
					if(pet == null) {
						pet = new Pet(unit.id, unit.posX, unit.posY, 0, (byte)unit.direction);
					} else {
						ready = false;
					}

					if(unit.parts != null) {
						pet.setParts(unit.parts, unit.team);
					} else {
						ready = false;
					}

					if(unit.actorData != null) {
						pet.emblem = unit.actorData.emblemId;
					} else {
						ready = false;
					}

					pet.ready = ready;
				}
			}
		}

		if(pet != null) {
			if(pet != null) {
				pet.follow(posX, posY, 0, (byte)direction);
			}
			if(dy != 0) {
				pet.updateAi();
			}

			if(moveType != 2) {
				if(GameState.tick % 8 == 0) {
					pet.emitTrail(posX, posY, -1, (byte)direction, -3);
				}

				if(MathUtils.randomBelow(4) == 0) {
					pet.emitTrail(posX, posY, 0, (byte)(direction == 0 ? 2 : 0), -3);
				}

				if(GameState.tick % 6 == 0) {
					pet.emitTrail(posX, posY, 2, (byte)direction, -3);
				}
			}
			pet.step();
		}

		// Types 0, 1 and 3 run move() and then integrate; type 2 falls, dy growing by 1 per tick
		// up to 10, so from 0 it is at full fall speed after 10 ticks.
		if(moveType == 0) {
			move();
			posY += dy;
			posX += dx;
		} else if(moveType == 1) {
			move();
			posY += dy;
			posX += dx;
		} else if(moveType == 2) {
			posY += dy;
			posX += dx;
			if(dy < 10) {
				++dy;
			}
		} else if(moveType == 3) {
			move();
			posY += dy;
			posX += dx;
		}

		if(!EventScene.active) {
			// Keeps the game unit centred horizontally and two thirds down the screen: with a
			// height of 320, 320 / 3 << 1 is 212.
			GameScreen.currentScreen.scrollTo(GameScreen2.game.posX - GameCanvas.canvasWidth / 2, GameScreen2.game.posY - (GameCanvas.canvasHeight / 3 << 1));
		}

		clampPosition();
		updateShadow();
		updateOverlay();
	}

	/**
	 * Same as step except there is no camera scroll, moveType 2 walks normally when b is 0, and
	 * moveType 3 accelerates dx by 1 per tick up to 4 without move().
	 */
	public final void stepFalling(byte b) {
		if(pet == null || !pet.ready) {
			for(int i = GameScreen2.players.size() - 1; i >= 0; --i) {
				Unit unit = (Unit)GameScreen2.players.get(i);
				if(party.size() > 0
						&& ((Item2)party.get(0)).messageId == unit.id) {
					boolean ready = true;
					if(pet == null) {
						pet = new Pet(unit.id, unit.posX, unit.posY, 0, (byte)unit.direction);
					} else {
						ready = false;
					}

					if(unit.parts != null) {
						pet.setParts(unit.parts, unit.team);
					} else {
						ready = false;
					}

					if(unit.actorData != null) {
						pet.emblem = unit.actorData.emblemId;
					} else {
						ready = false;
					}

					pet.ready = ready;
				}
			}
		}

		if(pet != null) {
			if(pet != null) {
				pet.follow(posX, posY, 0, (byte)direction);
			}
			if(dy != 0) {
				pet.updateAi();
			}

			if(moveType != 2) {
				if(GameState.tick % 8 == 0) {
					pet.emitTrail(posX, posY, -1, (byte)direction, -3);
				}

				if(MathUtils.randomBelow(4) == 0) {
					pet.emitTrail(posX, posY, 0, (byte)(direction == 0 ? 2 : 0), -3);
				}

				if(GameState.tick % 6 == 0) {
					pet.emitTrail(posX, posY, 2, (byte)direction, -3);
				}
			}
			pet.step();
		}

		if(moveType == 0) {
			move();
			posY += dy;
			posX += dx;
		} else if(moveType == 1) {
			move();
			posY += dy;
			posX += dx;
		} else if(moveType == 2) {
			if(b == 0) {
				move();
				posY += dy;
				posX += dx;
			} else {
				posY += dy;
				posX += dx;
				if(dy < 10) {
					++dy;
				}
			}
		} else if(moveType == 3) {
			posY += dy;
			posX += dx;
			if(dx < 4) {
				++dx;
			}
		}

		clampPosition();
		updateShadow();
		updateOverlay();
	}

	/**
	 * HP uses the percentage in OptionsScreen.musicVolume and MP the one in soundVolume as
	 * thresholds, e.g. 30 of 120 hp is 25%, which is at or below a threshold of 30; two map ids
	 * never allow auto HP potions.
	 */
	private boolean needsPotion(byte potionKind) {
		if(potionKind == 1) {
			if(GameState.map.mapId == 986
					|| GameState.map.mapId == 985) {
				return false;
			}

			if(hp * 100 / maxHp <= OptionsScreen.musicVolume) {
				return true;
			}
		} else if(potionKind == 2 && mp * 100 / maxMp <= OptionsScreen.soundVolume) {
			return true;
		}

		return false;
	}

	/**
	 * Returns a category 4 bag item of the given potion type with stock left; autoMode 0 prefers
	 * the lowest value, 1 the highest, and any other mode keeps the first found; null when none.
	 */
	private static MainItem findPotion(byte potionKind) {
		MainItem best = null;

		for(int i = 0; i < inventory.size(); ++i) {
			MainItem item;
			if((item = (MainItem)inventory.get(i)).category == 4 && potionKind == item.potionType
					&& item.quantity > 0) {
				if(best == null) {
					best = item;
				} else if(OptionsScreen.autoMode == 0 && item.value < best.value) {
					best = item;
				} else if(OptionsScreen.autoMode == 1 && item.value > best.value) {
					best = item;
				}
			}
		}

		return best;
	}

	/**
	 * Autopilot for scene type 3: it pins the soft keys and pings every 125 ticks.
	 */
	public final void updateAi() {
		if(GameState.mainScreen.leftCommand != GameState.mainScreen.menuBlock
				|| GameState.mainScreen.rightCommand != GameState.mainScreen.menuTalk) {
			GameState.mainScreen.leftCommand = GameState.mainScreen.menuBlock;
			GameState.mainScreen.rightCommand = GameState.mainScreen.menuTalk;
			GameState.mainScreen.centerCommand = null;
		}

		if(GameState.tick % 125 == 0) {
			Network.getInstance().sendPing((byte)0);
		}

		// Roughly one in three on every 75th tick, or on any tick while not moving, it picks a
		// waypoint different from the last one (10 random tries, else the old one), asks for a
		// path of up to 200 steps and turns auto mode off.
		if((GameState.tick % 75 == 0 || !isMoving)
				&& MathUtils.randomBelow(3) == 0
				&& state != 2) {
			GameScreen2.game.destX = GameScreen2.game.posX;
			GameScreen2.game.destY = GameScreen2.game.posY;
			if(GameScreen2.game.path != null) {
				GameScreen2.game.pathIndex = 1;
			}

			for(int j = 0; j < 10; ++j) {
				int index;
				if((index = MathUtils.randomBelow(Unit.waypoints.length)) != selectedIndex) {
					selectedIndex = index;
					break;
				}
			}

			super.path = GameState.map.findPath(Unit.waypoints[selectedIndex][0],
					Unit.waypoints[selectedIndex][1], GameScreen2.game.posX / Settings.tileSize,
					GameScreen2.game.posY / Settings.tileSize, 200, this);
			mode = 0;
			isMoving = true;
		}

		// Without a path the unit fights in place, so auto mode is switched on.
		if(super.path == null) {
			setAutoMode(true);
		}

	}

	public final void handleInput() {
		if(Settings.sceneType == 3 || transitMode != 0) {
			return;
		}

		if(!paused) {
			int moved = 0;

			// Only a living, started unit outside states 2, 3 and 4 and not on a path reads
			// direction keys.
			if(state != 4 && state != 2 && state != 3
					&& started && super.path == null && hp > 0) {
				dx = 0;
				dy = 0;
				Player me = this;

				// Each newly held key gets the next order number: hold key 0 (rank 0), press key 2
				// (rank 1) and key 2 wins; release key 2 and key 0 steers again.
				for(int i = 0; i < 4; ++i) {
					if(GameState.isKeyDown(i)) {
						if(me.slotRank[i] == -1) {
							me.slotRank[i] = me.slotOrder;
							me.slotOrder++;
						}
					} else {
						me.slotRank[i] = -1;
					}
				}

				int latest = -1;
				int key = -1;

				for(int i = 0; i < me.slotRank.length; ++i) {
					if(me.slotRank[i] > latest) {
						latest = me.slotRank[i];
						key = i;
					}
				}

				if(key > -1) {
					int pressed = key;
					Unit self = me;
					// Keys 0 to 3 move left, up, right and down; scene type 4 uses verticalSpeed
					// for up and down, and only left and right change heading.
					switch(pressed) {
					case 0:
						self.state = 1;
						self.heading = 0;
						self.dx = -self.speed;
						self.dy = 0;
						break;
					case 1:
						self.state = 1;
						if(Settings.sceneType == 4) {
							self.dy = -self.verticalSpeed;
						} else {
							self.dy = -self.speed;
						}

						self.dx = 0;
						break;
					case 2:
						self.state = 1;
						self.heading = 2;
						self.dx = self.speed;
						self.dy = 0;
						break;
					case 3:
						self.state = 1;
						if(Settings.sceneType == 4) {
							self.dy = self.verticalSpeed;
						} else {
							self.dy = self.speed;
						}

						self.dx = 0;
						break;
					default:
						break;
					}
				} else {
					// With every key up the counter restarts, so ranks stay small.
					me.slotOrder = 0;
				}

				// idleTicks at -1 means an idle sync was already sent and stops counting until the
				// unit moves; moving also cancels auto mode and any running skill action.
				if(dx == 0 && dy == 0) {
					if(idleTicks != -1) {
						++idleTicks;
					}
				} else {
					moved = 1;
					idleTicks = 0;
					setAutoMode(false);
				}
			}

			if(moved != 0) {
				skillAction = null;
			}

			// An arrow also sets its digit code (menus read those); only the digit key is a command here.
			if(GameState.wasPressed(6) && !GameState.isKeyDown(2) && GameScreen2.focus != null) {
				GameState.clearKey(6);
				if(!GameState.map.isPeaceZone()) {
					GameState.mainScreen.menuAttack.activate();
				}
			}

			if(GameState.wasPressed(8) && !GameState.isKeyDown(3)) {
				GameState.clearKey(8);
				GameState.mainScreen.menuTalk.activate();
			}

			// Key 0, the one digit the world leaves free, cycles the target.
			if(GameState.wasPressed(0)) {
				GameState.keys[0] = false;
				nextTarget();
			}
		}

		// Digit keys 1, 3, 5, 7 and 9 fire hotkeys 0 to 4, at most one per frame, even while
		// paused, where they become ghost input.
		if(GameState.wasPressed(1)) {
			useHotkey(0);
		} else if(GameState.wasPressed(3)) {
			useHotkey(1);
		} else if(GameState.wasPressed(5)) {
			useHotkey(2);
		} else if(GameState.wasPressed(7)) {
			useHotkey(3);
		} else if(GameState.wasPressed(9)) {
			useHotkey(4);
		}

		if(GameState.wasPressed(GameState.KEY_STAR)) {
			GameState.clearKey(GameState.KEY_STAR);
			GameState.mainScreen.menuHide.activate();
		}

		// Keys 40 and 41 and the soft keys open the group and report menus here whatever the
		// paused state.
		if(GameState.keys[40]
				|| GameState.keys[GameState.KEY_SOFT_LEFT]) {
			GameState.clearKey(40);
			GameState.clearKey(GameState.KEY_SOFT_LEFT);
			GameState.mainScreen.menuGroup.activate();
		}

		if(GameState.keys[41]
				|| GameState.keys[GameState.KEY_SOFT_RIGHT]) {
			GameState.clearKey(41);
			GameState.clearKey(GameState.KEY_SOFT_RIGHT);
			GameState.mainScreen.menuReport.activate();
		}

		// Key 4, unless key 0 is held, opens the cursor menu in touch mode, else the menu on its
		// last tab.
		if(GameState.wasPressed(4) && !GameState.isKeyDown(0)) {
			GameState.clearKey(4);
			if(GameState.touchMode) {
				Cursor.openMenu();
			} else {
				handleKey((byte)4);
			}
		}

		// In key mode one extra shortcut per frame opens the menu on a given tab or opens the
		// settings.
		if(GameState.isKeyMode()) {
			if(GameState.wasPressed(GameState.KEY_POUND)) {
				GameState.clearKey(GameState.KEY_POUND);
				handleKey((byte)11);
			} else if(GameState.wasPressed(GameState.KEY_SOFT_LEFT)) {
				GameState.clearKey(GameState.KEY_SOFT_LEFT);
				handleKey((byte)12);
			} else if(GameState.wasPressed(GameState.KEY_SOFT_RIGHT)) {
				GameState.clearKey(GameState.KEY_SOFT_RIGHT);
				handleKey((byte)13);
			} else if(GameState.wasPressed(GameState.KEY_CLEAR)) {
				GameState.clearKey(GameState.KEY_CLEAR);
				handleKey((byte)14);
			} else if(GameState.wasPressed(16)) {
				GameState.clearKey(16);
				handleKey((byte)16);
			} else if(GameState.wasPressed(15)) {
				GameState.clearKey(15);
				GameState.mainScreen.menuSettings.activate();
			}
		}

	}

	/**
	 * Opening the menu first notifies the server, plays a sound, resets key ranks and clears keys;
	 * the tab is chosen only when the menu actually became current: 11 picks 0, 16 picks 1, 13
	 * picks 2, 14 picks 3, 12 picks 4, and 4 picks 5 only when there are six tabs.
	 */
	public final void handleKey(byte key) {
		Network.getInstance().sendMenuOpen();
		GameState.soundPlayer.play((byte)0);
		GameState.menuScreen.open(GameState.mainScreen);
		// The bag is shared with the shop screens (MenuScreen.create), which set their own mode.
		GameState.sidePanel.setMode((byte) 0);
		reset();
		GameState.clearKeys();
		if(GameState.currentScreen == GameState.menuScreen) {
			if(key == 11) {
				GameState.menuScreen.selectedIndex = 0;
			} else if(key == 12) {
				GameState.menuScreen.selectedIndex = 4;
			} else if(key == 13) {
				GameState.menuScreen.selectedIndex = 2;
			} else if(key == 14) {
				GameState.menuScreen.selectedIndex = 3;
			} else if(key == 16) {
				GameState.menuScreen.selectedIndex = 1;
			} else if(key == 4
					&& GameState.menuScreen.tabs.size() == 6) {
				GameState.menuScreen.selectedIndex = 5;
			}

			GameState.menuScreen.selectTab();
			GameState.menuScreen.currentTab.activate();
		}
	}

	public final void autoSelectTarget(boolean skipNpcs) {
		// A focus is dropped when it is a down or dead monster or is more than sightRange + 60
		// away.
		if(GameScreen2.focus != null
				&& (GameScreen2.focus.unitType == 1
				&& (GameScreen2.focus.state == 4
				|| GameScreen2.focus.dead) || Unit
				.distance(GameScreen2.focus.posX, GameScreen2.focus.posY, posX, posY) > sightRange + 60)) {
			GameScreen2.focus = null;
			GameState.mainScreen.centerCommand = null;
			if(Cursor.attacking) {
				Cursor.attacking = false;
			}
		}

		if(state == 2 || state == 4) {
			return;
		}

		if(GameScreen2.focus == null) {
			int count = GameScreen2.players.size();
			if(targetIndex > count - 1) {
				targetIndex = count - 1;
			}

			if(targetIndex < 0) {
				targetIndex = 0;
			}

			int nearest = 1000;
			int bestPriority = -1;
			Unit best = null;

			// The scan starts at targetIndex and wraps around; priority is 3 for type 2, 2 for
			// types 3 and 4, 1 for monsters, 0 for players and -1 for other types.
			for(int i = 0; i < count; ++i) {
				Unit unit;
				int dist;
				if((dist = Unit.distance((unit = (Unit)GameScreen2.players
								.get((i + targetIndex) % count)).posX, unit.posY,
						posX, posY)) <= sightRange) {
					byte type = unit.unitType;
					int priority = -1;

					switch(type) {
					case 0:
						priority = 0;
						break;
					case 1:
						priority = 1;
						break;
					case 2:
						priority = 3;
						break;
					case 3:
					case 4:
						priority = 2;
						break;
					default:
						break;
					}

					int rank = priority;
					// A higher priority wins at any distance and an equal one only when closer, so
					// an NPC at 130 px beats a monster at 50 px; skipNpcs leaves type 2 out.
					if(priority >= bestPriority && !isIgnored(unit)
							&& (unit.unitType != 2 || !skipNpcs)
							&& (dist < nearest || rank > bestPriority)) {
						best = unit;
						nearest = dist;
						targetIndex = i;
						bestPriority = rank;
					}
				}
			}

			if(best != null) {
				GameScreen2.focus = best;
				if(!GameState.touchMode) {
					GameState.mainScreen.centerCommand = GameScreen2.focus.getMenuLabel();
				}
			}
		}
	}

	/**
	 * Skips the game unit itself, the current focus, untargetable units, type 10, and down or dead
	 * units other than players.
	 */
	private static boolean isIgnored(Unit unit) {
		if(unit == GameScreen2.game || (unit.state == 4 || unit.dead)
				&& unit.unitType != 0 || unit.untargetable || GameScreen2.focus != null
				&& unit == GameScreen2.focus || unit.unitType == 10) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Cycles through the targets starting at the current one. In PK mode 0, units of the target's kind
	 * (players, or the others) after it are tried first, then the other kind from the top, so both
	 * kinds take their turn; with no target the others come first. The last loop wraps around to the
	 * units before the start.
	 */
	public final void nextTarget() {
		// Cycling by hand cancels auto play, and does nothing in state 2.
		setAutoMode(false);
		if(state == 2) {
			return;
		}

		int start = -1;
		boolean onPlayer = GameScreen2.focus == null || GameScreen2.focus.unitType == 0;
		if(GameScreen2.focus != null) {
			for(int i = 0; i < GameScreen2.players.size(); ++i) {
				if((Unit)GameScreen2.players.get(i) == GameScreen2.focus) {
					start = i;
					break;
				}
			}
		}

		if(super.mode == 0) {
			if(start >= 0) {
				for(int i = start; i < GameScreen2.players.size(); ++i) {
					Unit unit;
					if(((unit = (Unit)GameScreen2.players.get(i)).unitType == 0) == onPlayer
							&& !isIgnored(unit)
							&& Unit.distance(unit.posX, unit.posY, posX, posY) < sightRange) {
						GameScreen2.focus = unit;
						if(!GameState.touchMode) {
							GameState.mainScreen.centerCommand = GameScreen2.focus.getMenuLabel();
						}

						return;
					}
				}
			} else {
				// With no current target, start is the list size so the first pass does nothing
				// and the later loops scan the whole list.
				start = GameScreen2.players.size();
			}
		}

		if(start >= 0) {
			// In modes other than 0 kind is ignored: the scan runs from the current target to the
			// end, then from the top up to it.
			for(int i = super.mode == 0 ? 0 : start; i < GameScreen2.players.size(); ++i) {
				Unit unit;
				if(!isIgnored(unit = (Unit)GameScreen2.players.get(i))
						&& (super.mode != 0 || (unit.unitType == 0) != onPlayer)
						&& Unit.distance(unit.posX, unit.posY, posX, posY) < sightRange) {
					GameScreen2.focus = unit;
					if(!GameState.touchMode) {
						GameState.mainScreen.centerCommand = GameScreen2.focus.getMenuLabel();
					}

					return;
				}
			}
		} else {
			start = GameScreen2.players.size();
		}

		for(int i = 0; i < start; ++i) {
			Unit unit;
			if(!isIgnored(unit = (Unit)GameScreen2.players.get(i))
					&& (super.mode != 0 || (unit.unitType == 0) == onPlayer)
					&& Unit.distance(unit.posX, unit.posY, posX, posY) < sightRange) {
				GameScreen2.focus = unit;
				if(!GameState.touchMode) {
					GameState.mainScreen.centerCommand = GameScreen2.focus.getMenuLabel();
				}

				return;
			}
		}

	}

	/**
	 * Picks the closest monster that is not in state 4 or reported, within 1.5 times sightRange;
	 * the focus is left as it was when none is found.
	 */
	private void findNearest() {
		int nearest = sightRange * 3 / 2;
		Unit best = null;
		for(int i = 0; i < GameScreen2.players.size(); ++i) {
			Unit unit;
			int dist;
			if((unit = (Unit)GameScreen2.players.get(i)) != null && unit.state != 4
					&& !unit.reported && unit.unitType != 10
					&& unit.unitType == 1
					&& (dist = Unit.distance(posX, posY, unit.posX, unit.posY)) < nearest) {
				nearest = dist;
				best = unit;
			}
		}

		if(best != null) {
			GameScreen2.focus = best;
			failedSearches = 0;
		} else {
			++failedSearches;
		}

	}

	public final void useHotkey(int key) {
		GameState.clearKeys();
		// While paused the key is recorded and sent as ghost input instead of being used.
		if(paused) {
			Bullet input;
			(input = new Bullet()).key = key;
			ghostInput.add(input);
			if(ghostInput.size() > 4) {
				ghostInput.removeAt(0);
			}

			Network.getInstance().sendGhostKey((byte)key);
		} else {
			if(state != 2 && state != 4 && hp > 0) {
				InventorySlot entry;
				// Order of use: an item in the slot, then an alternate skill that canUse allows
				// outside a peace zone, and otherwise a plain attack on the focus with the key's
				// slot.
				if((entry = skillSlots[group][key]).item != null) {
					entry.item.use();
				} else if(entry.stack != null && entry.stack.altType
						&& !GameState.map.isPeaceZone() && canUse(entry)) {
					useSlot(entry);
				} else if(GameScreen2.focus != null) {
					GameScreen2.focus.attackWith(key);
				}
			}

		}
	}

	public final void useItemSlot(int i) {
		GameState.clearKeys();
		if(state != 2 && state != 4 && hp > 0) {
			InventorySlot entry;
			if((entry = itemSlots[i]) == null) {
				return;
			}

			if(entry.stack != null && !GameState.map.isPeaceZone()
					&& canUse(entry)) {
				useSlot(entry);
			}

		}
	}

	/**
	 * Only category 2 skills pass: grades 1 and 2 always, grade 3 only with an attackable focus.
	 */
	private boolean canUse(InventorySlot entry) {
		EquipItem skill;
		if((skill = EquipItem.findById(entry.stack.skillId)).category == 2) {
			if(skill.grade == 1 || skill.grade == 2) {
				return true;
			}

			if(skill.grade == 3) {
				return canAttack(GameScreen2.focus);
			}
		}

		return false;
	}

	public final void useReadySkill() {
		if(state != 4 && hp > 0) {
			// Slots are tried in the order 2, 0, 1, 3, 4, 5 and the first ready, affordable one is
			// used.
			for(int i = 0; i < skillSlots[0].length; ++i) {
				int slot = i;
				if(i == 0) {
					slot = 2;
				} else if(i <= 2) {
					slot = i - 1;
				}

				InventorySlot entry;
				EquipItem skill;
				CounterEntry counter;
				if((entry = skillSlots[group][slot]).stack != null
						&& (counter = CounterEntry.get((skill = EquipItem.findById(entry
						.stack.skillId)).id)).isReady()
						&& mp >= scaledCost(skill.price)) {
					useSlot(entry);
					return;
				}
			}

		}
	}

	/**
	 * Returns true only when a skill action was started; auto mode is switched on first, even when
	 * the checks below then refuse the cast.
	 */
	private boolean castSkill(EquipItem skill) {
		if(skill == null) {
			return false;
		}

		setAutoMode(true);
		if(!CounterEntry.get(skill.id).isReady()) {
			return false;
		}

		// A skill category that is not allowed in the current scene shows the cannot-use message
		// and blocks the cast.
		if(Settings.sceneType == 4 && skill.category == 1
				|| Settings.sceneType != 4 && skill.category == 4) {
			Cursor.showMessage(Strings.cannotUse, Fonts.warningFont);
			return false;
		}

		if(mp < scaledCost(skill.price)) {
			Cursor.showMessage(Strings.notEnoughMp, Fonts.warningFont);
			return false;
		}

		// casting is blocked by a stun-like effect or buff
		Unit self = this;
		// Scans effects for kind 1 or 5 and then buffs for type 1; any hit blocks the cast.
		int i = 0;
		int blocked;
		while(true) {
			if(i >= self.effects.size()) {
				int j = 0;
				while(true) {
					if(j >= self.buffs.size()) {
						blocked = 0;
						break;
					}

					Actor buff;
					if((buff = (Actor)self.buffs.get(j)) != null && buff.typeId == 1) {
						blocked = 1;
						break;
					}

					j++;
				}
				break;
			}

			Actor effect;
			if((effect = (DelayedAction)self.effects.get(i)).kind == 1 || effect.kind == 5) {
				blocked = 1;
				break;
			}

			i++;
		}

		if(blocked != 0) {
			return false;
		}

		new ObjectList();
		Object o = null;
		EquipItem used = skill;
		Player me = this;
		ObjectList targets = new ObjectList();
		// Attack skills need a focus and add up to socketCount targets in all, taking other
		// attackable units of the focus's type within 120 px of it.
		if(used.category != 2) {
			if(GameScreen2.focus == null) {
				return false;
			}
			targets.add(new SkillData(GameScreen2.focus.id, GameScreen2.focus.unitType));
			byte type = GameScreen2.focus.unitType;

			for(int k = 0; k < GameScreen2.players.size() && targets.size() < used.socketCount; ++k) {
				Unit other;
				if((other = (Unit)GameScreen2.players.get(k)).unitType == type
						&& other != GameScreen2.focus
						&& me.canAttack(other)
						&& Unit.distance(GameScreen2.focus.posX, GameScreen2.focus.posY, other.posX, other.posY) <= 120) {
					targets.add(new SkillData(other.id, type));
				}
			}
		} else {
			// Category 2 skills target the caster for grades 1 and 2, and the focus for grade 3 or
			// for grade 2 aimed at a player.
			if(used.grade == 1
					|| used.grade == 2
					|| used.grade == 2) {
				targets.add(new SkillData(me.id, me.unitType));
			}

			if(GameScreen2.focus != null
					&& (used.grade == 2
					&& GameScreen2.focus.unitType == 0 || used.grade == 3)) {
				targets.add(new SkillData(GameScreen2.focus.id, GameScreen2.focus.unitType));
			}
		}

		ObjectList list = targets;
		// In scene type 3 each target gets a fixed range from a tenth of its max hp to its hp
		// minus that tenth.
		if(Settings.sceneType == 3) {
			for(int k = 0; k < list.size(); ++k) {
				SkillData data;
				Unit unit;
				if((unit = Unit.find((int)(data = (SkillData)list.get(k)).code, data.level)) != null) {
					data.setRange(unit.maxHp / 10, unit.hp - unit.maxHp / 10, 0);
				}
			}
		}

		EquipItem source = skill;
		ItemStack built;
		if(skill == null) {
			built = null;
		} else {
			// The stack carries the skill's range, animation, cooldown id, mana cost, power and
			// hit count; category 2 also gets effect 46.
			ItemStack stack = new ItemStack(source.itemId, source.templateId);
			if(source.category == 2) {
				stack.setEffect((byte)1, (short)46, (short)0);
			}

			stack.range = source.defense;
			stack.animation = source.graphicId;
			stack.cooldownId = source.id;
			stack.mpCost = source.price;
			stack.power = source.power;
			stack.hitCount = source.stats;
			built = stack;
		}

		ItemStack stack = built;
		if(built != null && list.size() != 0) {
			if(skill.category == 1 || skill.category == 4) {
				lastTarget = GameScreen2.focus;
			}

			skillAction = new MonsterAi(this, list, stack);
			skillAction.update();
			// Under effect 8 the action runs one update and is then marked finished.
			if(hasEffect((short)8)) {
				skillAction.finished = true;
			}

			return true;
		}

		return false;
	}

	/**
	 * Integer per mille, so the surcharge is truncated: price 150 at 5 per mille costs 150 + 750 /
	 * 1000 = 150.
	 */
	private static int scaledCost(int i) {
		return i + i * levelBonusPct / 1000;
	}

	public final void useSkillSlot(int i) {
		useSlot(skillSlots[group][i]);
	}

	private void useSlot(InventorySlot entry) {
		if(entry.stack == null) {
			return;
		}

		castSkill(EquipItem.findById(entry.stack.skillId));
	}

	/**
	 * Keeps the three soft-key commands in line with scene, death state, touch mode and focus,
	 * writing a field only when it differs.
	 */
	final void refreshSoftKeys() {
		if(GameScreen2.screenState == 0) {
			if(GameState.currentScreen == GameState.mainScreen) {
				if(Settings.sceneType == 3) {
					if(GameState.mainScreen.leftCommand != GameState.mainScreen.menuBlock
							|| GameState.mainScreen.rightCommand != GameState.mainScreen.menuTalk) {
						GameState.mainScreen.leftCommand = GameState.mainScreen.menuBlock;
						GameState.mainScreen.rightCommand = GameState.mainScreen.menuTalk;
						GameState.mainScreen.centerCommand = null;
					}
				} else if(state == 4) {
					// Scene types 1, 2, 10 and 11 offer no block command while down.
					boolean revivable = Settings.sceneType != 1
							&& Settings.sceneType != 2
							&& Settings.sceneType != 10
							&& Settings.sceneType != 11;

					if(revivable) {
						if(!GameState.touchMode) {
							if(GameState.mainScreen.leftCommand != GameState.mainScreen.menuBlock) {
								GameState.mainScreen.leftCommand = GameState.mainScreen.menuBlock;
							}
							if(GameState.mainScreen.centerCommand == GameState.mainScreen.menuBlock) {
								GameState.mainScreen.centerCommand = null;
							}
						} else if(GameState.mainScreen.centerCommand != GameState.mainScreen.menuBlock) {
							GameState.mainScreen.leftCommand = GameState.mainScreen.centerCommand = GameState.mainScreen.menuBlock;
							GameState.mainScreen.menuBlock = Widget.placeButton(GameState.mainScreen.menuBlock, 0);
						}
					}
				} else if(!GameState.touchMode) {
					if(GameState.mainScreen.leftCommand != GameState.mainScreen.menuGroup) {
						GameState.mainScreen.leftCommand = GameState.mainScreen.menuGroup;
					}

					if(GameState.mainScreen.rightCommand != GameState.mainScreen.menuReport) {
						GameState.mainScreen.rightCommand = GameState.mainScreen.menuReport;
					}

					if(GameState.mainScreen.centerCommand == null && GameScreen2.focus != null) {
						GameState.mainScreen.centerCommand = GameScreen2.focus.getMenuLabel();
					}
				} else if(GameState.mainScreen.centerCommand == GameState.mainScreen.menuBlock
						|| GameState.mainScreen.centerCommand == GameScreen2.menuBack
						|| GameState.mainScreen.centerCommand == GameState.mainScreen.menuAttack) {
					if(GameState.mainScreen.leftCommand == GameState.mainScreen.menuBlock) {
						GameState.mainScreen.leftCommand = null;
					}
					GameState.mainScreen.centerCommand = null;
				}
			}
		} else if(GameScreen2.screenState == 1) {
			if(GameState.mainScreen.leftCommand != GameState.mainScreen.menuTitle2) {
				GameState.mainScreen.leftCommand = GameState.mainScreen.menuTitle2;
			}

			if(GameState.mainScreen.rightCommand != GameState.mainScreen.menuFollowAlt) {
				GameState.mainScreen.rightCommand = GameState.mainScreen.menuFollowAlt;
			}

			if(GameState.mainScreen.centerCommand != null) {
				GameState.mainScreen.centerCommand = null;
			}
		}

	}

	/**
	 * Peace zones and down or dying targets are never attackable; monsters are, unless peaceful
	 * and in the same PK mode, and NPCs (type 2) never are.
	 */
	public final boolean canAttack(Unit unit) {
		if(unit != null && !unit.isDying() && unit.state != 4) {
			if(GameState.map.isPeaceZone()) {
				return false;
			}

			if(unit.unitType == 1) {
				// A peaceful monster in the same PK mode (mode) as the player cannot be attacked.
				if(unit.isPeaceful() && super.mode == unit.mode) {
					return false;
				}

				return true;
			}

			if(unit.unitType == 2) {
				return false;
			}

			// Within teams, own units on the same team are protected; teams 0 and 1 may hit team
			// 2, and team 2 may hit any team.
			if(super.team != -1) {
				if(unit.team == super.team && unit.ownerId == id) {
					return false;
				}

				if((super.team == 0 || super.team == 1) && unit.team == 2) {
					return true;
				}

				if(super.team == 2 && unit.team != -1) {
					return true;
				}
			}

			// Targets with negative karma are protected; after that a player in mode 0, or a
			// target in mode 0 or 1, is always attackable.
			if(unit.karma < 0) {
				return false;
			}

			if(super.mode == 0) {
				return true;
			}

			if(unit.mode == 0) {
				return true;
			}

			if(unit.mode == 1) {
				return true;
			}

			if(super.mode == 2 && unit.mode >= 0) {
				return true;
			}

			if(super.mode == 3) {
				Unit other = unit;
				// In PK mode 3 anyone outside the player's guild can be attacked. Having no guild
				// on either side counts as outside.
				if((actorData == null ? 0 : other.actorData == null ? 0 : actorData.clanId != other.actorData.clanId ? 0 : 1) == 0
						&& unit.mode >= 0) {
					return true;
				}
			}

			// Modes 4 and up may hit a target in a different non-negative mode unless its role is
			// 2 or 3.
			if(super.mode >= 4
					&& unit.mode >= 0
					&& unit.mode != super.mode
					&& unit.role != 2
					&& unit.role != 3) {
				return true;
			}

			// In PK mode 1 only units listed in allyIds can be attacked.
			if(super.mode == 1) {
				for(int i = 0; i < allyIds.length; ++i) {
					if(unit.id == allyIds[i]) {
						return true;
					}
				}

				return false;
			}

			return false;
		}

		return false;
	}

	public final void applySkill(ItemStack stack, ObjectList targets) {
		// syncTimer 70 makes updateFrame count down to a forced position sync 70 frames later.
		syncTimer = 70;
		if(GameScreen2.pendingMode == 2) {
			TutorialBubble.handleConfirm(false);
		}

		SkillData data;
		// Stops at the first target whose level is not 1; a target whose rangeMax is at most 0
		// counts as a kill.
		for(int i = 0; i < targets.size()
				&& (data = (SkillData)targets.get(i)).level == 1; ++i) {
			if(data.rangeMax <= 0) {
				// count the kill for a matching quest target
				try {
					Catalog monster;
					if((monster = (Catalog)Unit.find(data.code, (byte)1)) != null) {
						Quest found = null;
						boolean done = false;

						// The last active quest with an unfilled goal for this monster template
						// wins, unless a type 1 quest stops the search first; with two type 0
						// quests matching, the second one gets the count.
						for(int j = 0; j < quests.size() && !done; ++j) {
							Quest quest;
							if((quest = (Quest)quests.get(j)).status == 1) {
								for(int k = 0; k < quest.typeQuest.size(); ++k) {
									QuestTarget goal;
									if((goal = (QuestTarget)quest.typeQuest.get(k)).sourceType == 1
											&& goal.index == monster.templateId
											&& goal.count < goal.maxCount) {
										found = quest;
										if(quest.type == 1) {
											done = true;
										}
										break;
									}
								}
							}
						}

						if(found != null) {
							for(int j = 0; j < found.typeQuest.size(); ++j) {
								QuestTarget goal;
								if((goal = (QuestTarget)found.typeQuest.get(j)).sourceType == 1
										&& goal.index == monster.templateId
										&& goal.count < goal.maxCount) {
									++goal.count;
									break;
								}
							}
						}
					}
				} catch(Exception exception) {
				}
			}
		}

		boolean unhandled = true;

		// A waiting effect of this skill owned by the game unit takes the targets and starts;
		// unhandled tells applyDamage whether none did.
		for(int i = 0; i < GameScreen2.effects.size(); ++i) {
			Actor task;
			if(!(task = (Actor)GameScreen2.effects.get(i)).lead
					&& !task.done && !task.finished
					&& task.typeId == stack.id
					&& task.skillTimer == -1 && task.owner != null
					&& task.owner == GameScreen2.game) {
				task.setTargets(targets);
				task.waiting = false;
				task.started = true;
				unhandled = false;
				break;
			}
		}

		SkillEffect.applyDamage(targets, this, unhandled);
	}

	/**
	 * A stack takes priority over an item; slots are saved except in scene type 4.
	 */
	public static void setSlot(int i, ItemStack stack, MainItem item) {
		if(stack != null) {
			skillSlots[group][i].assign(stack, stack.level);
		} else if(item != null) {
			skillSlots[group][i].assignItem(item);
		}

		if(Settings.sceneType != 4) {
			ResourceLoader.saveSlots();
		}

	}

	/**
	 * Touch mode only: clears all six item slots, then fills them in list order with category 2
	 * skills of rank 0 or more, stopping at six.
	 */
	public static void rebuildSlots() {
		if(!GameState.touchMode) {
			return;
		}

		if(skillList == null) {
			return;
		}

		if(itemSlots == null) {
			itemSlots = new InventorySlot[6];
		}

		for(int i = 0; i < itemSlots.length; ++i) {
			itemSlots[i] = null;
		}

		int count = 0;

		for(int i = 0; i < skillList.size(); ++i) {
			EquipItem skill;
			if((skill = (EquipItem)skillList.get(i)).rank >= 0
					&& skill.category == 2) {
				ItemStack stack = new ItemStack(skill.itemId, skill.templateId);
				itemSlots[count] = new InventorySlot();
				stack.cooldownId = skill.id;
				itemSlots[count].assign(stack, skill.quantity);
				++count;
			}

			if(count == 6) {
				return;
			}
		}
	}

	/**
	 * Unless fixed, effect 8 adds half and mainBonus cuts per mille: 4000 becomes 6000, and with
	 * mainBonus 100 then 5400; any result under 1000 ms is raised to 1000.
	 */
	public static void setBuff(int id, int duration, boolean fixed, byte type) {
		CounterEntry counter = CounterEntry.get(id);
		if(!fixed) {
			if(GameScreen2.game.hasEffect((short)8)) {
				duration += duration / 2;
			}

			duration -= duration * mainBonus / 1000;
		}

		if(duration < 1000) {
			duration = 1000;
		}

		counter.lastTime = GameState.currentTime;
		counter.remaining = duration;
		counter.total = duration;
		counter.type = type;
	}

	public final void spendMp(int i) {
		mp -= scaledCost(i);
	}

	/**
	 * Switching on sets the anchor only when the mode actually changes; switching off leaves mode
	 * 0 as it is.
	 */
	public static void setAutoMode(boolean on) {
		if(on) {
			if(mode != defaultMode) {
				mode = defaultMode;
				targetX = GameScreen2.game.posX;
				targetY = GameScreen2.game.posY;
			}
		} else if(mode >= 1) {
			mode = 0;
		}

	}

	private boolean hasEffect(short effectKind) {
		for(int i = 0; i < effects.size(); ++i) {
			if(((DelayedAction)effects.get(i)).kind == effectKind) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Busy means an effect of kind 1 or 8 or a buff of type 1; update stops movement while it
	 * holds.
	 */
	private boolean isBusy() {
		for(int i = 0; i < effects.size(); ++i) {
			Actor effect;
			if((effect = (DelayedAction)effects.get(i)).kind == 1
					|| effect.kind == 8) {
				return true;
			}
		}

		for(int i = 0; i < buffs.size(); ++i) {
			Actor buff;
			if((buff = (Actor)buffs.get(i)) != null
					&& buff.typeId == 1) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Exit mode 1 tries the tile 24 px left and below the exit, then right and below, each path
	 * capped at 20 steps; if both fail the unit jumps to the left spot. Mode 3 does the same 48 px
	 * above.
	 */
	public final void approachGate() {
		int tx = 0;
		int ty = 0;
		destX = posX;
		destY = posY;
		if(transitMode == 1) {
			tx = exitX - 24;
			ty = exitY + 24;

			super.path = GameState.map.findPath(
					tx / Settings.tileSize,
					ty / Settings.tileSize,
					posX / Settings.tileSize, posY / Settings.tileSize,
					20, this);
			if(super.path == null || super.path.length > 20) {
				tx = exitX + 24;
				ty = exitY + 24;

				super.path = GameState.map.findPath(
						tx / Settings.tileSize,
						ty / Settings.tileSize,
						posX / Settings.tileSize, posY / Settings.tileSize,
						20, this);
			}

			if(super.path == null || super.path.length > 20) {
				super.path = null;
				posX = exitX - 24;
				posY = exitY + 24;
			}
		} else if(transitMode == 3) {
			tx = exitX - 24;
			ty = exitY - 48;

			super.path = GameState.map.findPath(
					tx / Settings.tileSize,
					ty / Settings.tileSize,
					posX / Settings.tileSize, posY / Settings.tileSize,
					20, this);
			if(super.path == null || super.path.length > 20) {
				tx = exitX + 24;
				ty = exitY - 48;

				super.path = GameState.map.findPath(
						tx / Settings.tileSize,
						ty / Settings.tileSize,
						posX / Settings.tileSize, posY / Settings.tileSize,
						20, this);
			}

			if(super.path == null || super.path.length > 20) {
				super.path = null;
				posX = exitX - 24;
				posY = exitY - 48;
			}
		}

	}

	/**
	 * Walks to the exit point within 20 steps, or jumps straight there when no such path exists.
	 */
	public final void approachPoint() {
		destX = posX;
		destY = posY;

		int tx = this.exitX;
		int ty = this.exitY;

		super.path = GameState.map.findPath(tx / Settings.tileSize,
				ty / Settings.tileSize, posX / Settings.tileSize,
				posY / Settings.tileSize, 20, this);
		GameScreen2.game.pathIndex = 1;
		if(super.path == null || super.path.length > 20) {
			super.path = null;
			posX = this.exitX;
			posY = this.exitY;
		}

	}

	/**
	 * Scrolls smoothly or jumps depending on TextBox.smoothScroll, and restarts the camera tick
	 * count.
	 */
	public final void refreshView() {
		if(TextBox.smoothScroll) {
			GameScreen.currentScreen.scrollTo(GameScreen.currentScreen.x,
					GameScreen.currentScreen.y);
		} else {
			GameScreen.currentScreen.jumpTo(GameScreen.currentScreen.x,
					GameScreen.currentScreen.y);
		}

		cameraTicks = 0;
	}

	/**
	 * Paths are capped at 30 steps; the previous destination is reset to the current position
	 * first.
	 */
	public final void moveTo(int px, int py) {
		destX = posX;
		destY = posY;
		super.path = GameState.map.findPath(px / Settings.tileSize,
				py / Settings.tileSize, posX / Settings.tileSize,
				posY / Settings.tileSize, 30, this);
		GameScreen2.game.pathIndex = 1;
	}

	/**
	 * Sends every category 7 bag item with source 1; sendStorage does the same for the chest with
	 * source 2.
	 */
	public static void sendAllStats(byte b) {
		for(int i = 0; i < inventory.size(); ++i) {
			MainItem item;
			if((item = (MainItem)inventory.get(i)).category == 7) {
				Network.getInstance().sendItemInfo((byte)1, item.itemId, item.category, item.quantity);
			}
		}

	}

	public static void sendStorage(byte b) {
		for(int i = 0; i < chest.size(); ++i) {
			MainItem item;
			if((item = (MainItem)chest.get(i)).category == 7) {
				Network.getInstance().sendItemInfo((byte)2, item.itemId, item.category, item.quantity);
			}
		}

	}

	/**
	 * Sends category 4 bag items whose ids lie from 44 to 79 inclusive; sendStorageMobs does the
	 * same for the chest.
	 */
	public static void sendFriendlyPets() {
		for(int i = 0; i < inventory.size(); ++i) {
			MainItem item;
			if((item = (MainItem)inventory.get(i)).category == 4
					&& item.itemId >= 44 && item.itemId <= 79) {
				Network.getInstance().sendItemInfo((byte)1, item.itemId, item.category, item.quantity);
			}
		}

	}

	public static void sendStorageMobs() {
		for(int i = 0; i < chest.size(); ++i) {
			MainItem item;
			if((item = (MainItem)chest.get(i)).category == 4
					&& item.itemId >= 44 && item.itemId <= 79) {
				Network.getInstance().sendItemInfo((byte)2, item.itemId, item.category, item.quantity);
			}
		}

	}

	/** Back on its feet (handleHpChange: hp again while down, state 4). */
	public final void resetState() {
		state = 0;
	}

	/**
	 * Held keys lose their ranks, so they must be pressed again before they steer.
	 */
	public final void reset() {
		slotRank = new int[]{ -1, -1, -1,
				-1 };
		super.reset();
	}

	public final void updateFrame() {
		// When this reaches 0, update forces a position sync and sets it to -1.
		if(syncTimer > 0) {
			--syncTimer;
		}

		if(frame > frameTable.length - 1) {
			frame = 0;
		}

		if(paused) {
			frame = 0;
		}

		currentFrame = frameTable[frame];
	}

	public static void updateBonus() {
		// bonusStat is cleared when there is no party.
		if(party.size() == 0) {
			bonusStat = 0;
		}

		mainBonus = (short)(bonusStat + bonusSpeed);
	}

	public final void tickCooldown() {
		// At most one second is taken off per call; cooldownStart advances by 1000, so after a
		// 2500 ms gap the count catches up over the next calls.
		if(cooldownSeconds > 0 && (int)(GameState.currentTime - super.cooldownStart) > 1000) {
			--cooldownSeconds;
			super.cooldownStart += 1000L;
		}

	}

	public final void playAnimation(byte type, short effectId, short subId) {
		if(skillAction != null) {
			skillAction.attack();
		}

		// Plays an effect on the unit itself: one target for its own id with range 0 to current
		// hp, and a stack with item id -1.
		ObjectList targets = new ObjectList();
		SkillData data;
		(data = new SkillData(id, super.unitType)).setRange(0, hp, 0);
		targets.add(data);
		ItemStack stack;
		(stack = new ItemStack((short)-1, effectId))
				.setEffect(type, effectId, subId);
		startPath(stack, targets);
	}

	public final void receiveItem(DropItem drop) {
		// Drops with the same item id are removed first and their category 9 icons expired; --i
		// keeps the index on the entry that slid down.
		for(int i = 0; i < activeDrops.size(); ++i) {
			if(((DropItem)activeDrops.get(i)).itemId == drop.itemId) {
				activeDrops.removeAt(i);
				short itemId = drop.itemId;

				for(int j = 0; j < Cursor.buffIcons.size(); ++j) {
					MainItem icon;
					if((icon = (MainItem)Cursor.buffIcons.get(j)).category == 9
							&& icon.itemId == itemId) {
						icon.expired = true;
					}
				}

				--i;
			}
		}

		drop.applyTo(this);
		activeDrops.add(drop);
		MainItem icon;
		Cursor.addIcon(icon = new Effect(
				drop.iconId, drop.itemId, 1000));
		// Fixed duration, so setBuff applies only its 1000 ms minimum.
		setBuff(icon.lookupKey, drop.duration, true, (byte)0);
	}

	/**
	 * Leaves lists and arrays null and some values unlike cinitclone's (defaultMode 0, clanState
	 * 0, currentQuest 0), so cinitclone must run before the player is used again.
	 */
	public static void clears() {
		started = false;
		paused = false;
		mode = 0;
		group = 0;
		kind = 0;
		defaultMode = 0;
		flag = 0;
		clanState = 0;
		sightRange = 0;
		maxClass = 0;
		maxStep = 0;
		offset = 0;
		inventory = null;
		chest = null;
		clanInventory = null;
		maxLevelAttributes = null;
		allyIds = null;
		pendingIds = null;
		hotkeys = null;
		slotFlags = null;
		skillSlots = null;
		itemSlots = null;
		stats = null;
		stores = null;
		cooldowns = null;
		skillList = null;
		quests = null;
		ghostInput = null;
		uniforms = null;
		skipFlag = 0;
		capacity = 0;
		lastFlag = 0;
		lastMessage = null;
		chatLog = null;
		friendly = false;
		questNpcId = 0;
		currentQuest = 0;
		currentMap = null;
		ratings = null;
		selectedIndex = 0;
		spawnLimit = 0;
		batchSize = 0;
		lastId = 0;
		lastItemId = 0;
		bonusHp = 0;
		bonusMp = 0;
		bonusAtk = 0;
		bonusDef = 0;
		bonusAgi = 0;
		bonusLuck = 0;
		party = null;
		friends = null;
		events = null;
		warmedUp = false;
		warmupTicks = 0;
		levelTable = null;
		labels = null;
		autoAttack = false;
		autoTarget = false;
		autoPickup = false;
		targetX = 0;
		targetY = 0;
		chasing = false;
		chaseRange = 0;
		bonusSpeed = 0;
		bonusStat = 0;
		mainBonus = 0;
		attackTimer = 0;
		levelBonusPct = 0;
		pet = null;
		turnPending = false;
		sequenceState = 0;
		wavePending = false;
		combatMode = 0;
		lastDistance = 0;
		tickTimer = 0L;
		tickDelay = 0L;
		eventState = 0;
		eventCounter = 0;
	}
}
