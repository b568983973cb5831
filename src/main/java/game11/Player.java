/*
 * Controls the locally played character: each frame it syncs position with the server, follows a
 * tile path, drinks potions and casts skills automatically, asks the server to attack nearby
 * entities, and runs an auto-hunt phase machine, with the parent class's update running last.
 * Input handling turns held directions into a movement vector where the most recently pressed
 * direction wins, and turns keypad keys into skill-slot use or menu tabs. The targeting methods
 * fill the shared World.target, and tryCastSkill turns a skill template plus World.target into a
 * target list and a running MonsterAi action. The static fields hold session-wide state such as
 * inventories, skill bars, party ids and auto-combat settings, shared by every Player instance.
 * cinitclone sets their defaults and clears nulls or zeroes them, so cinitclone has to run again
 * after clears before update, findSummon or the broadcast methods read the lists.
 */
package game11;

import java.util.Enumeration;

public final class Player extends AiPlayer {
    /**
     * Lane index used by moveBy while mounted. The turn logic steps from 0 to 1, from 3 to 2 and
     * otherwise by one either way, so from a start of 0 to 3 it stays in that range.
     */
    public int facing;
    /**
     * Lane the rider last settled on. moveBy compares it with facing to start a slide and uses it
     * for the resting height Config.baseY - 48 + lastFacing * 24, so lane 0 sits 48 above baseY
     * and lane 3 sits 24 below it.
     */
    public int lastFacing;
    /**
     * Frames left in a lane-change slide. It is set to 6 with moveY at plus or minus 4, which
     * covers 24 pixels (one lane spacing), and at zero posY is snapped onto the lane.
     */
    private int turnTimer;
    /**
     * Frames after a lane change during which moveBy makes no random lane change; set to 50 on
     * each turn.
     */
    private int   turnDelay;
    /**
     * Frames spent at aiStage 2 in moveBy; more than 100 forces the exit stage even while
     * obstacles remain.
     */
    public int    stuckCount;
    /**
     * Lane behaviour in moveBy: 0 and 2 swerve away from obstacles ahead (only 0 also turns at
     * random), 1 stops before the first obstacle and backs off the course.
     */
    public int    aiMode;
    /**
     * Raised when an obstacle lies ahead in the current lane; the next moveBy call consumes it by
     * moving facing to a neighbouring lane.
     */
    public static boolean        turnPending;
    /**
     * Stage of the mounted course run. moveBy reads 0, 1, 2 and 12; 11 and 22 are written right
     * after the matching sendMode calls.
     */
    public static int            aiStage;
    public int    attackType;
    public GameItem summonA;
    public GameItem summonB;
    /**
     * Frames since the auto-use potion for health was last picked; at 500 findSummon picks again,
     * so a better potion added to the inventory gets noticed.
     */
    private int   summonTimerA;
    /**
     * Same as the health timer, for the mana potion.
     */
    private int   summonTimerB;
    /**
     * Set once the inventory holds maxSkillLevel or more items; while set, update shows the
     * full-inventory message every 200 frames and sends no auto-attack requests.
     */
    public static boolean        partyFull;
    /**
     * False until idleWander has picked its first waypoint; while false, the 75-frame spacing is
     * skipped.
     */
    public boolean  searched;
    /**
     * Running counter handed to each newly held direction, so a larger stamp in directionHeld
     * means a later press; reset to 0 once no direction is held.
     */
    private int     holdCount;
    /**
     * Per direction (0 left, 1 up, 2 right, 3 down), the holdCount stamp taken when the key went
     * down, or -1 while released.
     */
    private int[]   directionHeld;
    /**
     * Offset where updateTarget starts its circular scan of World.entities, so ties are not always
     * settled in favour of the first entity.
     */
    private int     targetIndex;
    /**
     * Time in milliseconds of the last automatic skill attack; update waits more than 1000 ms
     * between two of them.
     */
    private long              lastAttackTime;
    /**
     * Skill-bar index where the automatic rotation starts next; after each attack it becomes the
     * used slot plus one, and priority mode pins it to 2.
     */
    public static int            combatStyle;
    /**
     * Target that a kind 1 or kind 4 skill was last cast on; while it is still World.target,
     * update skips the distance-from-anchor check.
     */
    private Enemy             followTarget;
    /**
     * Auto-combat checks spent walking back to the anchor; above 200 the return is given up.
     */
    private int                waitCount;
    /**
     * Distance from the auto-combat anchor measured at the last range check.
     */
    private static int                lastSightDist;
    /**
     * Clock value shown to the player; update counts it down toward serverTime in steps instead of
     * jumping.
     */
    public static long              clockTime;
    /**
     * Amount taken off clockTime per frame during a countdown; 0 means no countdown is set up.
     */
    private static long             clockStep;
    /**
     * State of the auto-hunt phase machine in update: 0 decide, 1 plan path, 2 walk, 5 hunting; 3,
     * 4 and 6 do nothing.
     */
    public static byte       phase;
    /**
     * Frames counted in phase 5 between the 200-frame checks.
     */
    private static int      phaseTicks;
    /**
     * Consecutive findNearestTarget calls that found nothing; reset to 0 on a hit.
     */
    private int              idleCount;
    /**
     * When false, update re-enables it and resets the last-sent position, so movement sync
     * restarts from where the player stands.
     */
    public static boolean moveState;
    /**
     * While set, skill keys are stored in ghostInputs and sent as ghost input instead of being
     * used, and the animation holds frame 0.
     */
    public static boolean paused;
    /**
     * Auto-combat mode: 0 off, otherwise a copy of targetState set by setCombatFlag; the value 2
     * makes the skill rotation use one fixed slot.
     */
    public static byte moveStateByte;
    /**
     * Which of the two skill bars the keys and the auto rotation use.
     */
    public static byte activeBank;
    public static byte attackMode;
    /**
     * Value moveStateByte takes when auto combat is switched on; phase 5 compares the two to see
     * whether auto combat has been switched off.
     */
    public static byte targetState;
    /**
     * While non-zero and the player is dead, update sends a revive request about every 101 frames.
     */
    public static byte stunned;
    public static byte lastDir;
    /**
     * Pixel radius for picking targets and sending attack requests; a target is only dropped
     * beyond sightRange + 60.
     */
    public static int sightRange;
    public static int counter;
    public static int maxTargets;
    public static int reserved;
    public static ObjectList inventory;
    public static ObjectList chestItems;
    public static ObjectList clanInventory;
    public static ObjectList maxLevelAttributes;
    /**
     * Party member ids checked by isValidTarget in pkMode 1.
     */
    public static short[] partyIds;
    /**
     * Filled elsewhere; update copies it into a new partyIds array on its next pass and then nulls
     * it, so the swap happens on the game thread.
     */
    public static short[] pendingPartyIds;
    public static byte[] bankLevels;
    public static byte[] flags;
    /**
     * Two banks of six slots, built by the constructor, so every slot object exists even when
     * empty.
     */
    public static SkillSlot[][] skillBars;
    public static SkillSlot[] quickSlots;
    /**
     * Named Cooldown entries whose remaining time update lowers by the real elapsed milliseconds.
     */
    public static FrameCache statusEffects;
    public static SkillInfo[] shopSlots;
    public static short[] recentIds;
    public static ObjectList skillList;
    public static ObjectList questList;
    public static ObjectList ghostInputs;
    public static ObjectList uniforms;
    public static byte mapMode;
    public static byte hpRegen;
    public static byte lastMode;
    public static String lastMessage;
    public static String logText;
    public static boolean loggedIn;
    public static short goldCount;
    public static short selectedIndex;
    public static Quest currentMap;
    public static ItemSlot[] tradeSlots;
    public static int waypointIndex;
    public static int maxSkillLevel;
    public static int skillCap;
    public static int lastDamage;
    public static int lastTarget;
    public static short bonusAttack;
    public static short bonusDefense;
    public static short bonusSpeed;
    public static short bonusLuck;
    public static short bonusMagic;
    public static short bonusHealth;
    public static ObjectList partyList;
    public static ObjectList friendList;
    public static ObjectList eventList;
    private static boolean warmupDone;
    private static int tickCounter;
    public static int[][] levelTable;
    public static String[] chatLines;
    public static boolean autoSkillOn;
    public static boolean autoTargetOn;
    /**
     * Auto-combat anchor x recorded by setCombatFlag; auto combat walks back here when it strays
     * too far.
     */
    public static int targetX;
    public static int targetY;
    /**
     * True while auto combat walks back to the anchor instead of attacking.
     */
    private static boolean pathBlocked;
    /**
     * Radius around the anchor where auto combat keeps fighting without extra conditions.
     */
    private static int aggroRange;
    public static short baseSpeedBonus;
    public static short bonusCarry;
    /**
     * Per-mille cut applied to non-exact status durations in setStatusTimer; updateSpeedPenalty
     * keeps it equal to bonusCarry + baseSpeedBonus.
     */
    private static short speedPenalty;
    /**
     * Frames left before the next revive request while stunned and dead.
     */
    private static short shockCooldown;
    /**
     * Per-mille surcharge added to every mana cost by scaleCost.
     */
    public static short expBonus;
    /**
     * Companion built from the first party member's entity by followStep or moveTo; it draws
     * behind and in front of the player in paintCharacter.
     */
    public static Pet pet;

    /**
     * Creating a Player replaces the static skillBars and quickSlots, so slots assigned to an
     * earlier Player are lost; the character starts centred on screen with 100 health and mana.
     */
    public Player() {
        this.facing = 2;
        this.lastFacing = 2;
        this.turnTimer = 0;
        this.turnDelay = 0;
        this.stuckCount = 0;
        this.aiMode = 0;
        this.attackType = 0;
        this.summonTimerA = 0;
        this.summonTimerB = 0;
        this.searched = false;
        this.holdCount = 0;
        this.directionHeld = new int[]{-1, -1, -1, -1};
        this.targetIndex = 0;
        this.lastAttackTime = 0;
        this.followTarget = null;
        this.waitCount = 0;
        this.idleCount = 0;
        this.width = 52;
        this.height = 26;
        setSize(7, 7);
        this.posX = Graphics2.width / 2;
        this.posY = Graphics2.height / 2;
        this.health = 100;
        this.mana = 100;
        this.maxHealth = 100;
        this.maxMana = 100;
        this.stamina = 0;
        this.castProgress = 0;
        this.state = 0;
        skillBars = new SkillSlot[2][];
        quickSlots = new SkillSlot[6];
        // An empty SkillSlot in every bar position lets callers read
        // skillBars[activeBank][i].skill without a null check; quickSlots entries stay null until
        // clearSkillSlots fills them, which useQuickSlot allows for.
        for (int i = 0; i < skillBars.length; i++) {
            skillBars[i] = new SkillSlot[6];
            for (int j = 0; j < skillBars[i].length; j++) {
                skillBars[i][j] = new SkillSlot();
            }
        }
        this.bodyParts = new short[]{4, 5, 6, 7};
        super.hitOffsets = new int[2];
        this.flashTimer = 0;
    }

    static {
        // Registers with Static under id 22 before cinitclone gives the shared fields their
        // defaults.
        Static.regClass(22);
        cinitclone();
    }

    /**
     * Gives the static session state its defaults and fresh empty lists, undoing clears. counter,
     * clockTime, clockStep, lastMode, recentIds, pendingPartyIds, warmupDone and tickCounter are
     * not touched here and keep whatever value they had.
     */
    public static void cinitclone() {
        moveState = true;
        paused = false;
        moveStateByte = 0;
        activeBank = 0;
        attackMode = 0;
        targetState = 1;
        stunned = 0;
        lastDir = -1;
        sightRange = 140;
        maxTargets = 10;
        reserved = 0;
        inventory = new ObjectList("Player.vecInventory");
        chestItems = new ObjectList("Player.vecChest");
        clanInventory = new ObjectList("Player.vecInvenClan");
        maxLevelAttributes = new ObjectList("Player.vecMaxLevelAttri");
        partyIds = new short[5];
        bankLevels = new byte[4];
        flags = new byte[4];
        statusEffects = new FrameCache();
        shopSlots = new SkillInfo[5];
        skillList = new ObjectList("Player.vecListSkill");
        questList = new ObjectList("Player.vecQuest");
        ghostInputs = new ObjectList("Player.vecGhostInput");
        uniforms = new ObjectList("Player.vecUniform");
        mapMode = 0;
        hpRegen = 10;
        lastMessage = "";
        logText = "";
        loggedIn = false;
        goldCount = 0;
        selectedIndex = -1;
        currentMap = null;
        tradeSlots = new ItemSlot[2];
        waypointIndex = 0;
        maxSkillLevel = 40;
        skillCap = 10;
        lastDamage = -1;
        lastTarget = -1;
        bonusAttack = 0;
        bonusDefense = 0;
        bonusSpeed = 0;
        bonusLuck = 0;
        bonusMagic = 0;
        bonusHealth = 0;
        partyList = new ObjectList("Player.vecParty");
        friendList = new ObjectList("Player.vecFriendList");
        eventList = new ObjectList("Player.vecEvent");
        // Two rows of seven; row 0 gets fixed values at positions 1 to 6 and row 1 is left all
        // zero.
        levelTable = new int[][]{new int[7], new int[7]};
        levelTable[0][1] = 2;
        levelTable[0][2] = 3;
        levelTable[0][3] = 4;
        levelTable[0][4] = 10;
        levelTable[0][5] = 11;
        levelTable[0][6] = 14;
        levelTable[1] = new int[7];
        chatLines = new String[]{"", "", "", "", "", ""};
        autoSkillOn = true;
        autoTargetOn = true;
        pathBlocked = false;
        aggroRange = 200;
        baseSpeedBonus = 0;
        bonusCarry = 0;
        speedPenalty = 0;
        shockCooldown = 100;
        expBonus = 0;
        pet = null;
        // this table is filled but never stored
        int[] spareTable = new int[10];
        spareTable[2] = 1;
        spareTable[3] = 1;
        spareTable[4] = 2;
        spareTable[5] = 2;
        spareTable[6] = 2;
        spareTable[7] = 2;
        spareTable[8] = 1;
        spareTable[9] = 1;
        turnPending = false;
        aiStage = 0;
        partyFull = false;
        combatStyle = 0;
        lastSightDist = 0;
        phase = 0;
        phaseTicks = 0;
    }

    /**
     * Nothing is drawn in viewMode 1. A dead player (state 4) is drawn as a corpse image, or as
     * the ghost sprite once ghost is set; the living body goes through drawBody.
     */
    public final void paint(GraphicsContext g) {
        if (World.viewMode == 1) {
            return;
        }
        if (this.state == 4) {
            if (!this.ghost) {
                g.drawImage(Enemy.corpseImage, this.corpseX + 1, this.corpseY, 3);
                drawNameTag(g, this.corpseX, this.corpseY - this.corpseHeight);
            } else {
                if (Format.mode != 4) {
                    drawShadow(g, this.posX);
                }
                // Ghost frame row is animFrame / 5 % frameCount, so each frame shows for five
                // ticks; with 4 frames, animFrame 23 gives 4 % 4 = row 0. The shown height is two
                // pixels short of a frame plus bobOffset / 10.
                g.drawRegion(Hud.ghostSprite.image, 0, this.animFrame / 5 % Hud.ghostSprite.frameCount * Hud.ghostSprite.frameHeight,
                        Hud.ghostSprite.frameWidth, Hud.ghostSprite.frameHeight - 2 + this.bobOffset / 10, 0,
                        this.posX - 4, this.posY - this.jumpHeight, 36);
            }
        } else {
            drawBody(g, 0);
        }
        if (!paused && World.statusMode != 1) {
            drawStatusBar(g, (byte) 0, 0);
        }
        if (World.debugCoords) {
            Fonts.smallFont.drawString(g, this.posX + " - " + this.posY, this.posX, this.posY + 5, 2);
        }
    }

    /**
     * Draws in layers, each painted over the previous one: aura, pet back, shadow, lower body,
     * weapon, the other entities, name tag, pet front, then upper body and effects. Moving a call
     * changes what overlaps what.
     */
    public final void paintCharacter(GraphicsContext g) {
        drawAura(g, 0);
        // With a pet and no jump, the body rides at bobOffset / 10 above posY so it bobs with the
        // pet; otherwise jumpHeight lifts it.
        int drawY = this.posY - this.jumpHeight;
        if (pet != null) {
            pet.drawBack(g);
            if (this.jumpHeight == 0) {
                drawY = this.posY - this.bobOffset / 10;
            }
            pet.drawMiddle(g);
        } else if (!this.invisible) {
            drawShadow(g, this.posX - this.shakeOffset);
        }
        if (!this.invisible) {
            drawLower(g, this.posX - this.shakeOffset, drawY);
            drawWeapon(g);
            // The other entities are drawn at the player's own spot, spaced 7 pixels apart and
            // given the player's layer; with three entities (two of them others) the last one goes
            // at +21 and the first at +14.
            int offset = World.entities.size();
            for (int i = World.entities.size() - 1; i >= 0; i--) {
                Enemy other = (Enemy) World.entities.get(i);
                if (other != this) {
                    other.layer = this.layer;
                    other.drawAt(g, this.posX - this.shakeOffset + offset * 7, drawY);
                    offset--;
                }
            }
            drawNameTag(g, this.posX - this.shakeOffset, drawY);
        }
        if (pet != null) {
            pet.drawFront(g);
        }
        if (!this.invisible) {
            drawUpper(g, this.posX - this.shakeOffset, drawY);
            drawEffects(g);
        }
    }

    @Override
    public final void update() {
        // Size follows the current zoom on each frame, so a zoom change takes effect on the next
        // update.
        int zoom = ScreenConfig.zoom;
        setSize(zoom, zoom);
        if (this.moveLock != 0) {
            resetMoveLock();
        }
        updateStatus();
        // While a stun-like buff (type 1 or 8) or a stage-1 delayed action is present, movement
        // and the path are dropped and any running action is interrupted. idleDelay is set to 20
        // only when actionDelay had already run out, before actionDelay is reset to 150.
        if (isInCombat()) {
            this.moveX = 0;
            this.moveY = 0;
            if (this.state == 1) {
                this.state = 0;
            }
            if (this.activeAction != null) {
                if (this.activeAction.done) {
                    this.activeAction = null;
                } else {
                    this.activeAction.interrupt();
                    if (this.actionDelay <= 0) {
                        this.idleDelay = 20;
                    }
                    this.actionDelay = 150;
                }
            }
            if (this.path != null) {
                this.path = null;
            }
            // Under status 1 the facing is held at lastDirection.
            if (hasStatus((short) 1)) {
                this.direction = this.lastDirection;
            }
        }
        updateRegen();
        // Wandering runs unless the player is in state 2 or walking back via returning.
        if (this.state != 2 && !this.returning) {
            updateWander(true);
        }
        if (Format.mode == 3) {
            idleWander();
        }
        // At zero health, health and mana are clamped to 0. Until the state turns to 4, each frame
        // clears target, action and path, switches auto combat off, empties Colors.items,
        // refreshes the softkeys and counts idleTicks; at 40 it calls targetOf(null).
        if (this.health <= 0) {
            this.health = 0;
            this.mana = 0;
            if (this.state != 4) {
                if (this.targetEnemy != null) {
                    this.targetEnemy = null;
                }
                if (this.activeAction != null) {
                    this.activeAction.done = true;
                }
                if (this.path != null) {
                    this.path = null;
                }
                setCombatFlag(false);
                Colors.items.clear();
                resetPosition();
                this.idleTicks++;
                if (this.idleTicks >= 40) {
                    targetOf((Enemy) null);
                }
            }
            // shockCooldown counts 100 down to 0 and the request fires on the frame after 0, so
            // requests are about 101 frames apart.
            if (stunned != 0) {
                if (shockCooldown <= 0) {
                    NetSender.getInstance().requestRevive((byte) 1);
                    shockCooldown = 100;
                } else {
                    shockCooldown--;
                }
            }
        }
        // When the player is within one speed step of the anchor on both axes, the anchor moves to
        // the centre of the next path tile. Each entry packs x tile in the high byte and y tile in
        // the low byte: 0x0503 with tileSize 24 gives tile (5, 3) and anchor (132, 84). Past the
        // last entry the path is cleared.
        if (this.path != null) {
            if (MathUtil.abs(this.posX - this.anchorX) <= this.speed && MathUtil.abs(this.posY - this.anchorY) <= this.speed) {
                if (this.pathIndex > this.path.length - 1) {
                    this.pathIndex = 0;
                    this.path = null;
                    this.pathStep = 0;
                    this.pathStep2 = 0;
                } else {
                    byte xTile = (byte) (this.path[this.pathIndex] >> 8);
                    byte yTile = (byte) this.path[this.pathIndex];
                    this.anchorX = (xTile * Format.tileSize) + (Format.tileSize / 2);
                    this.anchorY = (yTile * Format.tileSize) + (Format.tileSize / 2);
                    this.pathIndex++;
                }
            }
            handleMovement();
        } else if (!moveState) {
            moveState = true;
            this.prevX = this.posX;
            this.prevY = this.posY;
        }
        // A position update is due after moving 50 or more pixels from the last sent point, after
        // more than 20 idle input frames, or when attackDelay has just reached 0. Setting
        // stepCount and attackDelay to -1 makes each of those triggers fire once, because
        // updateInput and updateAnimation stop counting at -1. The sent point moves even when no
        // packet goes out.
        int distBefore = distanceBetween(this.prevX, this.prevY, this.posX, this.posY);
        if (distBefore >= 50 || this.stepCount > 20 || this.attackDelay == 0) {
            this.prevX = this.posX;
            this.prevY = this.posY;
            if (this.stepCount > 20) {
                this.stepCount = -1;
            }
            if (this.attackDelay == 0) {
                this.attackDelay = -1;
            }
            if (moveState && !isInCombat() && Format.mode != 3 && this.moveLock == 0) {
                NetSender.getInstance().sendMove((short) this.posX, (short) this.posY);
            }
        }
        // Copies the pending party list into a new array, then drops it so the copy is made once.
        if (pendingPartyIds != null) {
            partyIds = new short[pendingPartyIds.length];
            for (int i = 0; i < pendingPartyIds.length; i++) {
                partyIds[i] = pendingPartyIds[i];
            }
            pendingPartyIds = null;
        }
        // In mode 4, every 20th frame, players that ride their own mount, stand still and overlap
        // our mount are pushed aside. One that moved 48 or more pixels since the last check gets a
        // random point 24 to 48 right and down, up to four tries; the first free tile wins and if
        // all are blocked the last try is kept. Otherwise it is sent back to its last recorded
        // spot.
        if (Format.mode == 4 && this.mount != null && ((Enemy) this.mount).id == this.id && GameState.frameTick % 20 == 0) {
            this.mount.setOffset(0, 0);
            for (int i2 = 0; i2 < World.entities.size(); i2++) {
                Enemy player = (Enemy) World.entities.get(i2);
                if (player != this && player.mount != null && ((Enemy) player.mount).id == player.id && player.moveX == 0 && player.moveY == 0) {
                    player.mount.setOffset(0, 0);
                    if (MathUtil.overlaps(this.mount, player.mount)) {
                        int i3 = 0;
                        int i4 = 0;
                        if (MathUtil.abs(player.prevX2 - player.posX) >= 48 || MathUtil.abs(player.prevY2 - player.posY) >= 48) {
                            int k = 0;
                            while (true) {
                                if (k >= 4) {
                                    break;
                                }
                                int x = player.posX + MathUtil.randomRange(24, 48);
                                int y = player.posY + MathUtil.randomRange(24, 48);
                                if (!Format.isBlocked(GameState.mapData.tileAt(x, y))) {
                                    i3 = x;
                                    i4 = y;
                                    break;
                                } else {
                                    i3 = x;
                                    i4 = y;
                                    k++;
                                }
                            }
                            player.anchorX = i3;
                            player.anchorY = i4;
                            player.prevX2 = player.posX;
                            player.prevY2 = player.posY;
                        } else {
                            player.anchorX = player.prevX2;
                            player.anchorY = player.prevY2;
                            player.prevX2 = player.posX;
                            player.prevY2 = player.posY;
                        }
                    }
                }
            }
        }
        // Keeps or re-picks World.target, then refreshes the softkeys, before the automatic
        // actions below read the target.
        updateTarget(false);
        resetPosition();
        this.summonTimerA++;
        this.summonTimerB++;
        // Leaving this block early skips the rest of the automatic behaviour for this frame; when
        // dead or paused, auto combat is switched off.
        autoActions:
        {
            if (this.state != 4 && this.health > 0 && !paused) {
                // Potion 1 is picked for low health and potion 2 for low mana. The chosen item is
                // picked again when it is null, used up, or 500 frames old, and use() is called on
                // each frame its threshold test passes.
                if (autoSkillOn) {
                    if (canSummon((byte) 1)) {
                        if (this.summonA == null || this.summonA.quantity <= 0 || this.summonTimerA >= 500) {
                            this.summonA = findSummon((byte) 1);
                            this.summonTimerA = 0;
                        }
                        if (this.summonA != null && this.summonA.quantity > 0) {
                            this.summonA.use();
                        }
                    }
                    if (canSummon((byte) 2)) {
                        if (this.summonB == null || this.summonB.quantity <= 0 || this.summonTimerB >= 500) {
                            this.summonB = findSummon((byte) 2);
                            this.summonTimerB = 0;
                        }
                        if (this.summonB != null && this.summonB.quantity > 0) {
                            this.summonB.use();
                        }
                    }
                }
                // Auto combat runs only with auto mode on, not in state 2, and with
                // Colors.autoEnabled; mode 2 makes it use one slot instead of rotating.
                if (moveStateByte >= 1 && this.state != 2 && Colors.autoEnabled) {
                    boolean prioritize = moveStateByte == 2;
                    skillAttack:
                    {
                        // Checked on every fifth frame, at least a second after the last auto
                        // attack, and only while no action is running.
                        if (GameState.frameTick % 5 == 0 && GameState.nowMillis - this.lastAttackTime > 1000 && this.activeAction == null) {
                            // While returning to the anchor, the return ends within two tiles of
                            // it. A path is planned when standing idle; findPath takes the goal
                            // first and the start second, and a result longer than 80 entries is
                            // dropped.
                            if (pathBlocked) {
                                if (distanceBetween(this.posX, this.posY, targetX, targetY) <= Format.tileSize << 1) {
                                    pathBlocked = false;
                                }
                                if (this.path == null && this.state == 0) {
                                    World.player.anchorX = World.player.posX;
                                    World.player.anchorY = World.player.posY;
                                    this.path = GameState.mapData.findPath(targetX / Format.tileSize, targetY / Format.tileSize, this.posX / Format.tileSize, this.posY / Format.tileSize, 80, this);
                                    if (this.path != null && this.path.length > 80) {
                                        this.path = null;
                                    }
                                }
                            } else if (this.followTarget == null || World.target == null || this.followTarget != World.target) {
                                // Distance from the anchor decides whether to head back, unless
                                // the current target is the one being followed. With aggroRange
                                // 200: beyond 400 always return; from 301 to 400 return unless the
                                // target has 10% health or less and aggro; from 201 to 300 return
                                // unless it has lost more than 5% and has aggro.
                                lastSightDist = distanceBetween(this.posX, this.posY, targetX, targetY);
                                if (lastSightDist <= aggroRange + 200) {
                                    if (lastSightDist > aggroRange + 100 && (World.target == null || World.target.health > World.target.maxHealth / 10 || World.target.aggro == 0)) {
                                        pathBlocked = true;
                                    } else if (lastSightDist > aggroRange && (World.target == null || World.target.health > World.target.maxHealth - (World.target.maxHealth / 20) || World.target.aggro == 0)) {
                                        pathBlocked = true;
                                    }
                                } else {
                                    pathBlocked = true;
                                }
                            }
                            // While returning, the attack step is skipped; after more than 200
                            // checks the return is abandoned so the player is not stuck.
                            if (pathBlocked) {
                                this.waitCount++;
                                if (this.waitCount > 200) {
                                    pathBlocked = false;
                                }
                            } else {
                                this.waitCount = 0;
                                // A missing, expired, ghost, dead or non-kind-1 target is replaced
                                // by the nearest kind 1 entity, and a new one gets event 24 and
                                // the target alert. A kind 0 target, when not following another
                                // kind, must pass isValidTarget, otherwise auto combat switches
                                // off.
                                if (World.target == null || World.target.kind != 0 || (this.followTarget != null && this.followTarget.kind != 0)) {
                                    if (World.target == null || World.target.isExpired() || World.target.kind != 1 || World.target.ghost || World.target.health <= 0) {
                                        findNearestTarget();
                                        if (World.target != null) {
                                            if (World.target.kind != 1) {
                                                break skillAttack;
                                            }
                                            World.spawnEvent((short) 24, 0, World.target.posX, World.target.posY, World.target.id, World.target.kind, (byte) 0, null);
                                            Colors.targetAlert = true;
                                        }
                                    }
                                    if (World.target == null || World.target.kind != 1) {
                                        break skillAttack;
                                    }
                                } else if (!isValidTarget(World.target)) {
                                    moveStateByte = 0;
                                    break skillAttack;
                                }
                                // Rotation tries each slot once, starting at combatStyle: with
                                // combatStyle 4 and six slots the order is 4, 5, 0, 1, 2, 3. The
                                // first slot whose skill is ready, not kind 2 and affordable is
                                // used, and the next rotation starts one slot later. In priority
                                // mode only slot combatStyle % count is tried, and later calls
                                // always try slot 2.
                                int count = skillBars[0].length;
                                for (int i5 = 0; i5 < count; i5++) {
                                    int skillIndex = (i5 + combatStyle) % count;
                                    if (prioritize) {
                                        skillIndex = combatStyle % count;
                                        combatStyle = 2;
                                    }
                                    SkillSlot slot = skillBars[activeBank][skillIndex];
                                    SkillTemplate skillDef;
                                    if (slot.skill != null && Cooldown.get(slot.skill.cooldownId).isReady()
                                            && (skillDef = SkillTemplate.get(slot.skill.skillId)).kind != 2 && skillDef != null
                                            && scaleCost(skillDef.manaCost) <= this.mana) {
                                        World.target.attackWith(skillIndex);
                                        this.lastAttackTime = GameState.nowMillis;
                                        if (!prioritize) {
                                            combatStyle = skillIndex + 1;
                                        }
                                        break;
                                    }
                                    if (prioritize) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // In attack mode 1, on frames where frameTick % 5 is 1, entries of Log.entries
                    // flagged with 1 in their second column name a skill id in the first; the
                    // first one that is affordable, ready and actually starts ends the scan.
                    if (attackMode == 1 && Log.entries != null && GameState.frameTick % 5 == 1) {
                        int useIdx = 0;
                        while (useIdx < Log.entries.length) {
                            if (Log.entries[useIdx][1] == 1) {
                                SkillTemplate useDef = SkillTemplate.get(Log.entries[useIdx][0]);
                                if (useDef != null && scaleCost(useDef.manaCost) <= this.mana && Cooldown.get(useDef.cooldownId).isReady() && tryCastSkill(useDef)) {
                                    break;
                                }
                            }
                            useIdx++;
                        }
                    }
                }
                // Every 200 frames: once the inventory is marked full, the message is shown and
                // the rest of this frame's automatic work is skipped; reaching maxSkillLevel items
                // marks it full for the next check.
                if (autoTargetOn) {
                    if (GameState.frameTick % 200 == 0) {
                        if (partyFull) {
                            Colors.showMessage(Strings.inventoryFull, Fonts.defaultFont);
                            break autoActions;
                        } else if (inventory.size() >= maxSkillLevel) {
                            partyFull = true;
                        }
                    }
                    // Attack requests go only to entities not yet requested and not carried. Kinds
                    // 5 and 7 always qualify. Kind 4 grade 5 qualifies when filters[2] is 0; other
                    // kind 4 go by filters[1] (0 all, 2 grade 4 only, 1 grade 6 only, 3 none).
                    // Kind 3 needs room in the inventory and goes by filters[0] (0 all, 3 none,
                    // else grade above the filter, so 1 admits grade 2 and up).
                    for (int i6 = 0; i6 < World.entities.size(); i6++) {
                        Enemy player2 = (Enemy) World.entities.get(i6);
                        if (player2 != null && !player2.requested && player2.carrier == null) {
                            boolean shouldAttack = false;
                            if (player2.kind == 5 || player2.kind == 7) {
                                shouldAttack = true;
                            } else if (player2.kind == 4 || player2.kind == 3) {
                                if (player2.kind == 4) {
                                    if (player2.grade == 5) {
                                        if (Relations.filters[2] == 0) {
                                            shouldAttack = true;
                                        }
                                    } else if (Relations.filters[1] != 3) {
                                        if (Relations.filters[1] == 0) {
                                            shouldAttack = true;
                                        } else if (player2.grade == 4 && Relations.filters[1] == 2) {
                                            shouldAttack = true;
                                        } else if (player2.grade == 6 && Relations.filters[1] == 1) {
                                            shouldAttack = true;
                                        }
                                    }
                                } else if (player2.kind == 3 && !partyFull && Relations.filters[0] != 3) {
                                    if (Relations.filters[0] == 0) {
                                        shouldAttack = true;
                                    } else if (player2.grade > Relations.filters[0]) {
                                        shouldAttack = true;
                                    }
                                }
                            }
                            // Marking the entity as requested stops a second request for it on
                            // later frames.
                            if (shouldAttack && distanceBetween(this.posX, this.posY, player2.posX, player2.posY) < sightRange) {
                                NetSender.getInstance().sendAttack(player2.id, player2.kind);
                                player2.requested = true;
                            }
                        }
                    }
                }
            } else {
                setCombatFlag(false);
            }
        }
        // A walk back via returning moves without a path and ends once within one speed step of
        // the anchor; otherwise a running action advances only while no path is being followed.
        if (this.returning) {
            stepMovement();
            if (this.path != null) {
                this.path = null;
            }
            if (MathUtil.abs(this.posX - this.anchorX) < this.speed && MathUtil.abs(this.posY - this.anchorY) < this.speed) {
                this.returning = false;
            }
        } else if (this.path == null && this.activeAction != null) {
            if (this.activeAction.done) {
                this.activeAction = null;
            } else {
                this.activeAction.step();
            }
        }
        // Each status timer loses the real milliseconds since its own lastTime; once remaining
        // falls to -150 or below it stops changing. For example, 500 left and 1000 ms elapsed
        // gives -500, and it stays there.
        Enumeration statusKeys = statusEffects.keys();
        while (statusKeys.hasMoreElements()) {
            String key = (String) statusKeys.nextElement();
            Cooldown status = (Cooldown) statusEffects.get(key);
            if (status.remaining > -150) {
                status.remaining = (int) (status.remaining - (GameState.nowMillis - status.lastTime));
                status.lastTime = GameState.nowMillis;
            }
        }
        // warmupDone turns true on the 61st update and stays so until clears.
        if (!warmupDone) {
            tickCounter++;
            if (tickCounter > 60) {
                warmupDone = true;
                tickCounter = 0;
            }
        }
        if (World.cameraFollow && this.state != 2) {
            World.cameraFollow = false;
        }
        // When the shown clock is ahead of serverTime it blinks and counts down. The first frame
        // sets the step to a tenth of the gap, at least 100, and the following frames subtract it
        // until the server value is reached. A gap of 5000 takes ten steps of 500; a gap of 600
        // takes six steps of 100.
        if (clockTime > this.serverTime) {
            Colors.clockBlink = 60;
            Colors.clockPhase = 0;
            if (clockStep == 0) {
                clockStep = (clockTime - this.serverTime) / 10;
                if (clockStep < 100) {
                    clockStep = 100;
                }
            } else {
                clockTime -= clockStep;
                if (clockTime <= this.serverTime) {
                    clockTime = this.serverTime;
                    clockStep = 0;
                }
            }
        } else {
            clockTime = this.serverTime;
            clockStep = 0;
        }
        // Auto-hunt phase machine. Phase 0 goes to 1 on a non-peaceful map with a non-zero anchor,
        // otherwise to 4. Phase 1 plans a path back to the anchor (up to 200 entries). Phase 2
        // waits until that path is done, then picks a target, switches auto combat on and logs the
        // start. Phases 3, 4 and 6 do nothing.
        if (phase != 4 && phase != 3 && phase != 6) {
            if (phase == 0) {
                phaseTicks = 0;
                if (!GameState.mapData.isPeaceful()) {
                    if (targetX != 0 && targetY != 0) {
                        phase = 1;
                    } else {
                        phase = 4;
                    }
                } else {
                    phase = 4;
                }
            } else if (phase == 1) {
                World.player.anchorX = World.player.posX;
                World.player.anchorY = World.player.posY;
                this.path = GameState.mapData.findPath(targetX / Format.tileSize, targetY / Format.tileSize, this.posX / Format.tileSize, this.posY / Format.tileSize, 200, this);
                phase = 2;
            } else if (phase == 2) {
                if (this.path == null) {
                    findNearestTarget();
                    setCombatFlag(true);
                    phase = 5;
                    logText += Strings.autoLogEntry + GameState.timeText() + "\n";
                    GameState.messageBox.show(Strings.autoLogTitle, "", logText, (byte) 1, false);
                }
            } else if (phase == 5) {
                // In phase 5, every 200 ticks: if auto combat has been switched off, up to ten
                // nearest-target searches run until a kind 1 target is held, and auto combat is
                // switched on again; if it is still on, the machine settles in phase 4.
                phaseTicks++;
                if (phaseTicks % 200 == 0) {
                    if (moveStateByte != targetState) {
                        int attempts = 0;
                        do {
                            attempts++;
                            findNearestTarget();
                        } while (attempts != 10 && (World.target == null || World.target.kind != 1));
                        setCombatFlag(true);
                        phaseTicks = 0;
                    } else {
                        phase = 4;
                    }
                }
            }
        }
        // The parent update runs last, so it sees the position, path and action this method has
        // set.
        super.update();
    }

    @Override
    public final void moveBy() {
        if (this.mount != null) {
            this.posY += this.moveY;
            this.posX += this.moveX;
            if (this.turnDelay > 0) {
                this.turnDelay--;
            }
            if (this.facing != this.lastFacing) {
                this.turnTimer = 6;
                if (this.facing > this.lastFacing) {
                    this.moveY = 4;
                } else {
                    this.moveY = -4;
                }
                this.lastFacing = this.facing;
                this.turnDelay = 50;
            }
            // A pending turn first snaps to the current lane when no slide is running, then picks
            // the neighbour; the slide itself starts on the next call, when facing differs from
            // lastFacing.
            if (turnPending) {
                if (this.turnTimer == 0) {
                    this.posY = (Config.baseY - 48) + (this.lastFacing * 24);
                }
                if (this.facing == 0) {
                    this.facing = 1;
                } else if (this.facing == 3) {
                    this.facing = 2;
                } else if (MathUtil.randomBelow(2) == 0) {
                    this.facing++;
                } else {
                    this.facing--;
                }
                turnPending = false;
            }
            if (this.mount != null) {
                this.mount.place(this.posX, this.posY, 0, (byte) this.layer);
            }
            if (this.moveY != 0) {
                this.mount.bob();
            }
            if (this.turnTimer > 0) {
                this.turnTimer--;
                if (this.turnTimer == 0) {
                    this.moveY = 0;
                    this.posY = (Config.baseY - 48) + (this.lastFacing * 24);
                }
            }
            if (GameState.frameTick % 8 == 0) {
                this.mount.spawnTrail(this.posX, this.posY, -1, (byte) this.layer, -3);
            }
            if (MathUtil.randomBelow(4) == 0) {
                this.mount.spawnTrail(this.posX, this.posY, 0, (byte) (this.layer == 0 ? 2 : 0), -3);
            }
            if (GameState.frameTick % 6 == 0) {
                this.mount.spawnTrail(this.posX, this.posY, 2, (byte) this.layer, -3);
            }
            if (this.mount != null) {
                this.mount.updateFrame();
            }
            // Random lane changes only happen when no turn is running or recently finished, and
            // only in aiMode 0.
            if (this.turnDelay <= 0 && MathUtil.randomBelow(120) == 0 && this.lastFacing == this.facing && this.aiMode == 0) {
                if (this.facing == 0) {
                    this.facing = 1;
                } else if (this.facing == 3) {
                    this.facing = 2;
                } else if (MathUtil.randomBelow(2) == 0) {
                    this.facing++;
                } else {
                    this.facing--;
                }
            }
            // An obstacle in the current lane whose right edge lies more than 80 and less than 120
            // pixels past scrollX requests a swerve and returns at once, which skips this frame's
            // stage checks, boost and draw.
            if (this.aiMode == 0 || this.aiMode == 2) {
                int p = 0;
                while (true) {
                    if (p >= Config.obstacles.size()) {
                        break;
                    }
                    Particle part = (Particle) Config.obstacles.get(p);
                    if (part.lane != this.facing || part.x + part.width <= Config.scrollX + 80 || part.x + part.width >= Config.scrollX + 120) {
                        p++;
                    } else {
                        turnPending = true;
                        return;
                    }
                }
                // At stage 2 the run ends when no obstacles are left or after more than 100
                // frames: scrolling stops, the player rides right at 5 pixels a frame, and
                // reaching width - 50 finishes the course.
                if (aiStage == 2) {
                    this.stuckCount++;
                    if (Config.obstacles.size() == 0 || this.stuckCount > 100) {
                        aiStage = 12;
                        Config.scrollSpeed = 0;
                        World.player.moveX = 5;
                    }
                }
                if (aiStage == 12 && this.posX > Graphics2.width - 50) {
                    Config.finish();
                }
            } else if (this.aiMode == 1) {
                // In aiMode 1 the first obstacle whose right edge is 51 to 64 pixels ahead in the
                // lane stops the scroll; the player backs left at 3 pixels a frame, drifting
                // toward the middle lanes, and leaves by the left edge, which sends mode 1.
                if (aiStage == 0) {
                    int p2 = 0;
                    while (true) {
                        if (p2 >= Config.obstacles.size()) {
                            break;
                        }
                        Particle part2 = (Particle) Config.obstacles.get(p2);
                        if (part2.lane != this.facing || part2.x + part2.width <= Config.scrollX + 50 || part2.x + part2.width >= Config.scrollX + 65) {
                            p2++;
                        } else {
                            aiStage = 1;
                            Config.scrollSpeed = 0;
                            World.player.moveX = -3;
                            if (this.lastFacing < 2) {
                                World.player.moveY = 1;
                            } else {
                                World.player.moveY = -1;
                            }
                            return;
                        }
                    }
                } else if (aiStage == 1 && this.posX < 0) {
                    NetSender.getInstance().sendMode((byte) 1, (byte) 0);
                    aiStage = 11;
                }
            }
        }
        updateMoveBoost();
        drawAtPosition(this.cameraOffset2);
    }

    @Override
    public final void wanderStep() {
        this.moveX = 3;
        if (GameState.frameTick % 10 == 0 && MathUtil.randomBelow(4) == 0) {
            if (this.moveY == 0) {
                this.moveY = 1;
            } else {
                this.moveY = 0;
            }
        }
        this.posY += this.moveY;
        this.posX += this.moveX;
        if (this.mount != null) {
            this.mount.place(this.posX, this.posY, 0, (byte) this.layer);
        }
        if (this.moveY != 0) {
            this.mount.bob();
        }
        if (GameState.frameTick % 8 == 0) {
            this.mount.spawnTrail(this.posX, this.posY, -1, (byte) this.layer, -3);
        }
        if (MathUtil.randomBelow(4) == 0) {
            this.mount.spawnTrail(this.posX, this.posY, 0, (byte) (this.layer == 0 ? 2 : 0), -3);
        }
        if (GameState.frameTick % 6 == 0) {
            this.mount.spawnTrail(this.posX, this.posY, 2, (byte) this.layer, -3);
        }
        if (this.mount != null) {
            this.mount.updateFrame();
        }
        updateMoveBoost();
        drawAtPosition(this.cameraOffset2);
        if (aiStage == 12 && this.posX > Graphics2.width - 50) {
            NetSender.getInstance().sendMode((byte) 2, (byte) 0);
            aiStage = 22;
        }
    }

    @Override
    public final void followStep() {
        // Builds the pet from the entity of the first party member. ready becomes true only on the
        // call that creates the pet with both body parts and a clan; an existing pet that is not
        // ready gets its look and clan icon refreshed on each call but ready is set back to false.
        if (pet == null || !pet.ready) {
            for (int p = World.entities.size() - 1; p >= 0; p--) {
                Enemy npc = (Enemy) World.entities.get(p);
                if (partyList.size() > 0 && ((ApPlayer) partyList.get(0)).memberId == npc.id) {
                    boolean petFound = true;
                    if (pet == null) {
                        pet = new Pet(npc.id, npc.posX, npc.posY, 0, (byte) npc.layer);
                    } else {
                        petFound = false;
                    }
                    if (npc.bodyParts != null) {
                        pet.setAppearance(npc.bodyParts, npc.team);
                    } else {
                        petFound = false;
                    }
                    if (npc.clan != null) {
                        pet.clanIcon = npc.clan.iconId;
                    } else {
                        petFound = false;
                    }
                    pet.ready = petFound;
                }
            }
        }
        if (pet != null) {
            if (pet != null) {
                pet.place(this.posX, this.posY, 0, (byte) this.layer);
            }
            if (this.moveY != 0) {
                pet.bob();
            }
            // Movement type 2 draws no trails.
            if (this.attackType != 2) {
                if (GameState.frameTick % 8 == 0) {
                    pet.spawnTrail(this.posX, this.posY, -1, (byte) this.layer, -3);
                }
                if (MathUtil.randomBelow(4) == 0) {
                    pet.spawnTrail(this.posX, this.posY, 0, (byte) (this.layer == 0 ? 2 : 0), -3);
                }
                if (GameState.frameTick % 6 == 0) {
                    pet.spawnTrail(this.posX, this.posY, 2, (byte) this.layer, -3);
                }
            }
            pet.updateFrame();
        }
        // Types 0, 1 and 3 take a normal movement step; type 2 falls, with moveY growing by one
        // per frame up to 10.
        if (this.attackType == 0) {
            stepMovement();
            this.posY += this.moveY;
            this.posX += this.moveX;
        } else if (this.attackType == 1) {
            stepMovement();
            this.posY += this.moveY;
            this.posX += this.moveX;
        } else if (this.attackType == 2) {
            this.posY += this.moveY;
            this.posX += this.moveX;
            if (this.moveY < 10) {
                this.moveY++;
            }
        } else if (this.attackType == 3) {
            stepMovement();
            this.posY += this.moveY;
            this.posX += this.moveX;
        }
        // Unless the camera is locked, it centres the player horizontally and keeps them two
        // thirds of the way down: with height 320, (320 / 3) << 1 gives 212.
        if (!CameraLock.active) {
            Cache.main.setPosition(World.player.posX - (Graphics2.width / 2), World.player.posY - ((Graphics2.height / 3) << 1));
        }
        updateMoveBoost();
        updateSkills();
        updateBuffs();
    }

    @Override
    public final void moveTo(byte mode) {
        if (pet == null || !pet.ready) {
            for (int p = World.entities.size() - 1; p >= 0; p--) {
                Enemy npc = (Enemy) World.entities.get(p);
                if (partyList.size() > 0 && ((ApPlayer) partyList.get(0)).memberId == npc.id) {
                    boolean isPet = true;
                    if (pet == null) {
                        pet = new Pet(npc.id, npc.posX, npc.posY, 0, (byte) npc.layer);
                    } else {
                        isPet = false;
                    }
                    if (npc.bodyParts != null) {
                        pet.setAppearance(npc.bodyParts, npc.team);
                    } else {
                        isPet = false;
                    }
                    if (npc.clan != null) {
                        pet.clanIcon = npc.clan.iconId;
                    } else {
                        isPet = false;
                    }
                    pet.ready = isPet;
                }
            }
        }
        if (pet != null) {
            if (pet != null) {
                pet.place(this.posX, this.posY, 0, (byte) this.layer);
            }
            if (this.moveY != 0) {
                pet.bob();
            }
            if (this.attackType != 2) {
                if (GameState.frameTick % 8 == 0) {
                    pet.spawnTrail(this.posX, this.posY, -1, (byte) this.layer, -3);
                }
                if (MathUtil.randomBelow(4) == 0) {
                    pet.spawnTrail(this.posX, this.posY, 0, (byte) (this.layer == 0 ? 2 : 0), -3);
                }
                if (GameState.frameTick % 6 == 0) {
                    pet.spawnTrail(this.posX, this.posY, 2, (byte) this.layer, -3);
                }
            }
            pet.updateFrame();
        }
        if (this.attackType == 0) {
            stepMovement();
            this.posY += this.moveY;
            this.posX += this.moveX;
        } else if (this.attackType == 1) {
            stepMovement();
            this.posY += this.moveY;
            this.posX += this.moveX;
        } else if (this.attackType == 2) {
            if (mode == 0) {
                stepMovement();
                this.posY += this.moveY;
                this.posX += this.moveX;
            } else {
                this.posY += this.moveY;
                this.posX += this.moveX;
                if (this.moveY < 10) {
                    this.moveY++;
                }
            }
        } else if (this.attackType == 3) {
            this.posY += this.moveY;
            this.posX += this.moveX;
            if (this.moveX < 4) {
                this.moveX++;
            }
        }
        updateMoveBoost();
        updateSkills();
        updateBuffs();
    }

    /**
     * 1 means health and 2 means mana; any other value returns false. Percentages use integer
     * division: 35 of 120 health gives 29, which passes a threshold of 30. The health case is
     * always false on maps 985 and 986.
     */
    private boolean canSummon(byte b) {
        if (b == 1) {
            if (GameState.mapData.mapId == 986 || GameState.mapData.mapId == 985) {
                return false;
            }
            if ((this.health * 100) / this.maxHealth <= Settings.hpThreshold) {
                return true;
            }
            return false;
        } else if (b != 2 || (this.mana * 100) / this.maxMana > Settings.mpThreshold) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Among category 4 items with the requested effect and some left, potionOrder 0 picks the
     * weakest and 1 the strongest; any other value keeps the first match. Ties keep the earlier
     * item.
     */
    private static GameItem findSummon(byte b) {
        GameItem gi = null;
        for (int i = 0; i < inventory.size(); i++) {
            GameItem g = (GameItem) inventory.get(i);
            if (g.category == 4 && b == g.effectType && g.quantity > 0 && (gi == null || ((Settings.potionOrder == 0 && g.strength < gi.strength) || (Settings.potionOrder == 1 && g.strength > gi.strength)))) {
                gi = g;
            }
        }
        return gi;
    }

    /**
     * Demo-mode roaming, called from update in mode 3: it keeps the demo softkeys, sends an idle
     * ping every 125 frames, and with a 1-in-3 chance on every 75th frame (or on each call until
     * the first pick) walks to a random waypoint. Standing without a path switches auto combat on;
     * picking a waypoint switches it off.
     */
    public final void idleWander() {
        if (((Hud) GameState.hud).leftSoftkey != GameState.hud.demoLeft || GameState.hud.rightSoftkey != GameState.hud.demoRight) {
            ((Hud) GameState.hud).leftSoftkey = GameState.hud.demoLeft;
            GameState.hud.rightSoftkey = GameState.hud.demoRight;
            ((Hud) GameState.hud).centerSoftkey = null;
        }
        if (GameState.frameTick % 125 == 0) {
            NetSender.getInstance().sendIdle((byte) 0);
        }
        if ((GameState.frameTick % 75 == 0 || !this.searched) && MathUtil.randomBelow(3) == 0 && this.state != 2) {
            World.player.anchorX = World.player.posX;
            World.player.anchorY = World.player.posY;
            if (((Enemy) World.player).path != null) {
                World.player.pathIndex = 1;
            }
            // Up to ten draws look for a waypoint other than the current one; if all ten repeat
            // it, the same waypoint is used again.
            for (int i = 0; i < 10; i++) {
                int nextPoint = MathUtil.randomBelow(Enemy.waypoints.length);
                if (nextPoint != waypointIndex) {
                    waypointIndex = nextPoint;
                    break;
                }
            }
            this.path = GameState.mapData.findPath(Enemy.waypoints[waypointIndex][0], Enemy.waypoints[waypointIndex][1], World.player.posX / Format.tileSize, World.player.posY / Format.tileSize, 200, this);
            moveStateByte = 0;
            this.searched = true;
        }
        if (this.path == null) {
            setCombatFlag(true);
        }
    }

    /**
     * Skipped entirely in mode 3 or under a move lock. Movement keys count only when alive, not in
     * states 2 to 4, with moveState set and no path; the later key checks run even while paused.
     */
    public final void updateInput() {
        if (Format.mode != 3 && this.moveLock == 0) {
            if (!paused) {
                boolean movedInput = false;
                if (this.state != 4 && this.state != 2 && this.state != 3 && moveState && this.path == null && this.health > 0) {
                    this.moveX = 0;
                    this.moveY = 0;
                    // Each direction that goes down gets the next stamp and keeps it while held,
                    // so pressing right and then up makes up win, and releasing up hands control
                    // back to right.
                    for (int dir = 0; dir < 4; dir++) {
                        if (GameState.isHeld(dir)) {
                            if (this.directionHeld[dir] == -1) {
                                this.directionHeld[dir] = this.holdCount;
                                this.holdCount++;
                            }
                        } else {
                            this.directionHeld[dir] = -1;
                        }
                    }
                    int latestDirection = -1;
                    int dirIndex = -1;
                    int pressOrder = 0;
                    // Finds the largest stamp. The index advances only when no larger value is
                    // found, so each position is checked again after it wins and then passed.
                    while (true) {
                        if (pressOrder >= this.directionHeld.length) {
                            break;
                        } else if (this.directionHeld[pressOrder] > latestDirection) {
                            latestDirection = this.directionHeld[pressOrder];
                            dirIndex = pressOrder;
                        } else {
                            pressOrder++;
                        }
                    }
                    if (dirIndex > -1) {
                        switch (dirIndex) {
                            case 0:
                                this.state = 1;
                                this.direction = 0;
                                this.moveX = -this.speed;
                                this.moveY = 0;
                                break;
                            case 1:
                                this.state = 1;
                                // In mode 4 vertical moves use speed2. Vertical keys leave the
                                // facing unchanged, so the sprite keeps its last left or right
                                // direction.
                                if (Format.mode == 4) {
                                    this.moveY = -this.speed2;
                                } else {
                                    this.moveY = -this.speed;
                                }
                                this.moveX = 0;
                                break;
                            case 2:
                                this.state = 1;
                                this.direction = 2;
                                this.moveX = this.speed;
                                this.moveY = 0;
                                break;
                            case 3:
                                this.state = 1;
                                if (Format.mode == 4) {
                                    this.moveY = this.speed2;
                                } else {
                                    this.moveY = this.speed;
                                }
                                this.moveX = 0;
                                break;
                        }
                    } else {
                        this.holdCount = 0;
                    }
                    // An idle frame counts toward the 20-frame sync trigger in update unless that
                    // count is latched at -1; a move restarts it, switches auto combat off and
                    // cancels the running action.
                    if (this.moveX == 0 && this.moveY == 0) {
                        if (this.stepCount != -1) {
                            this.stepCount++;
                        }
                    } else {
                        movedInput = true;
                        this.stepCount = 0;
                        setCombatFlag(false);
                    }
                }
                if (movedInput) {
                    this.activeAction = null;
                }
                if (GameState.keyPressed(6) && World.target != null) {
                    GameState.clearKey(6);
                    if (!GameState.mapData.isPeaceful()) {
                        World.interaction.start(2);
                    }
                }
                if (GameState.keyPressed(8)) {
                    GameState.clearKey(8);
                    GameState.hud.targetCommand.perform();
                }
            }
            // At most one skill key is handled per frame, in this order, and useSkillSlot clears
            // all keys.
            if (GameState.keyPressed(1)) {
                useSkillSlot(0);
            } else if (GameState.keyPressed(3)) {
                useSkillSlot(1);
            } else if (GameState.keyPressed(5)) {
                useSkillSlot(2);
            } else if (GameState.keyPressed(7)) {
                useSkillSlot(3);
            } else if (GameState.keyPressed(9)) {
                useSkillSlot(4);
            }
            if (GameState.keyPressed(10)) {
                GameState.clearKey(10);
                GameState.hud.shortcutCommand.perform();
            }
            // The two main softkeys read the raw key array; in touch mode keys 12 and 13 count as
            // well, and all four are released before the command runs.
            if (GameState.keys[40] || (GameState.touchMode && GameState.keys[12])) {
                GameState.releaseKey(40);
                GameState.releaseKey(12);
                GameState.hud.mainLeft.perform();
            }
            if (GameState.keys[41] || (GameState.touchMode && GameState.keys[13])) {
                GameState.releaseKey(41);
                GameState.releaseKey(13);
                GameState.hud.mainRight.perform();
            }
            if (GameState.keyPressed(4)) {
                GameState.clearKey(4);
                if (GameState.touchMode) {
                    Colors.openQuickMenu();
                } else {
                    handleMenuKey((byte) 4);
                }
            }
            // Menu shortcuts are handled one per frame, and only when GameState allows a menu.
            if (GameState.canOpenMenu()) {
                if (GameState.keyPressed(11)) {
                    GameState.clearKey(11);
                    handleMenuKey((byte) 11);
                } else if (GameState.keyPressed(12)) {
                    GameState.clearKey(12);
                    handleMenuKey((byte) 12);
                } else if (GameState.keyPressed(13)) {
                    GameState.clearKey(13);
                    handleMenuKey((byte) 13);
                } else if (GameState.keyPressed(14)) {
                    GameState.clearKey(14);
                    handleMenuKey((byte) 14);
                } else if (GameState.keyPressed(16)) {
                    GameState.clearKey(16);
                    handleMenuKey((byte) 16);
                } else if (GameState.keyPressed(15)) {
                    GameState.clearKey(15);
                    GameState.hud.extraCommand.perform();
                }
            }
        }
    }

    /**
     * Sends the menu-open notice, plays a sound and clears movement and keys. The tab is set only
     * when the menu screen is already current: 11 to 0, 16 to 1, 13 to 2, 14 to 3, 12 to 4, and 4
     * to 5 only when six tabs exist.
     */
    private void handleMenuKey(byte key) {
        NetSender.getInstance().sendMenuOpen();
        GameState.audio.play((byte) 0);
        GameState.menuScreen.setReturnScreen(GameState.hud);
        resetMove();
        GameState.clearKeys();
        if (GameState.currentScreen == GameState.menuScreen) {
            if (key == 11) {
                GameState.menuScreen.tabIndex = 0;
            } else if (key == 12) {
                GameState.menuScreen.tabIndex = 4;
            } else if (key == 13) {
                GameState.menuScreen.tabIndex = 2;
            } else if (key == 14) {
                GameState.menuScreen.tabIndex = 3;
            } else if (key == 16) {
                GameState.menuScreen.tabIndex = 1;
            } else if (key == 4 && GameState.menuScreen.tabs.size() == 6) {
                GameState.menuScreen.tabIndex = 5;
            }
            GameState.menuScreen.refresh();
            GameState.menuScreen.content.reset();
        }
    }

    /**
     * The target is dropped when it is a dead or ghost kind 1 entity or farther than sightRange +
     * 60. Picking only within sightRange gives a band where a target is kept but would not be
     * picked: with 140 it is picked at 140 or less and dropped beyond 200. No new target is picked
     * in states 2 and 4.
     */
    public final void updateTarget(boolean flag) {
        if (World.target != null && ((World.target.kind == 1 && (World.target.state == 4 || World.target.ghost)) || distanceBetween(World.target.posX, World.target.posY, this.posX, this.posY) > sightRange + 60)) {
            World.target = null;
            ((Hud) GameState.hud).centerSoftkey = null;
            Colors.targetAlert = false;
        }
        if (this.state == 2 || this.state == 4) {
            return;
        }
        if (World.target == null) {
            int sz = World.entities.size();
            // Keeps the start offset inside the list when entities have left.
            if (this.targetIndex > sz - 1) {
                this.targetIndex = sz - 1;
            }
            int dist = 1000;
            int pri = -1;
            Enemy found = null;

            // Ranks by kind: 2 highest (3), then 3 and 4 (2), 1 (1), 0 (0), others -1. A higher
            // rank always replaces the current pick; an equal rank replaces it only when nearer.
            // With flag set, kind 2 is never picked.
            for (int i = 0; i < sz; i++) {
                Enemy e = (Enemy) World.entities.get((i + this.targetIndex) % sz);
                int d = distanceBetween(e.posX, e.posY, this.posX, this.posY);
                if (d <= sightRange) {
                    byte kind = e.kind;

                    int p;
                    if (kind != 0) {
                        if (kind == 1) {
                            p = 1;
                        } else if (kind == 2) {
                            p = 3;
                        } else if (kind == 3 || kind == 4) {
                            p = 2;
                        } else {
                            p = -1;
                        }
                    } else {
                        p = 0;
                    }

                    if (p >= pri && !isIgnored(e) && (e.kind != 2 || !flag) && (d < dist || p > pri)) {
                        found = e;
                        dist = d;
                        this.targetIndex = i;
                        pri = p;
                    }
                }
            }


            if (found != null) {
                World.target = found;
                // On touch screens no target softkey is shown.
                if (!GameState.touchMode) {
                    ((Hud) GameState.hud).centerSoftkey = World.target.createTargetCommand();
                }
            }
        }
    }

    /**
     * An entity can be targeted only when it is not the player, is alive and not a ghost (kind 0
     * is exempt from that), is not untargetable, is not kind 10, and is not the current target.
     * Excluding the current target lets the cycling code move past it.
     */
    private static boolean isIgnored(Enemy e) {
        if (e != World.player && ((e.state != 4 && !e.ghost) || e.kind == 0) && !e.untargetable && (World.target == null || e != World.target) && e.kind != 10) {
            return false;
        }
        return true;
    }

    /**
     * Cycles the target to the next eligible entity after the current one, wrapping to the start;
     * the current target is skipped through isIgnored. Auto combat is switched off first.
     */
    public final void selectNextTarget() {
        setCombatFlag(false);
        if (this.state == 2) {
            return;
        }
        int startIdx = -1;
        if (World.target != null) {
            for (int i = 0; i < World.entities.size(); i++) {
                if (((Enemy) World.entities.get(i)) == World.target) {
                    startIdx = i;
                    break;
                }
            }
        }
        // With pkMode 0 and a current target, kind 0 entities after it are preferred. Without a
        // current target the start becomes the list size, so the forward scans do nothing and the
        // wrap scan covers the whole list.
        if (super.pkMode == 0) {
            if (startIdx >= 0) {
                for (int i = startIdx; i < World.entities.size(); i++) {
                    Enemy e = (Enemy) World.entities.get(i);
                    if (e.kind == 0 && !isIgnored(e) && distanceBetween(e.posX, e.posY, this.posX, this.posY) < sightRange) {
                        World.target = e;
                        if (!GameState.touchMode) {
                            ((Hud) GameState.hud).centerSoftkey = World.target.createTargetCommand();
                        }
                        return;
                    }
                }
            } else {
                startIdx = World.entities.size();
            }
        }
        // Here kind 0 is allowed only when pkMode is non-zero, so with pkMode 0 and no current
        // target a kind 0 entity is never chosen.
        if (startIdx >= 0) {
            for (int i = startIdx; i < World.entities.size(); i++) {
                Enemy e = (Enemy) World.entities.get(i);
                if (!isIgnored(e) && (super.pkMode != 0 || e.kind != 0) && distanceBetween(e.posX, e.posY, this.posX, this.posY) < sightRange) {
                    World.target = e;
                    if (!GameState.touchMode) {
                        ((Hud) GameState.hud).centerSoftkey = World.target.createTargetCommand();
                    }
                    return;
                }
            }
        } else {
            startIdx = World.entities.size();
        }
        for (int i = 0; i < startIdx; i++) {
            Enemy e = (Enemy) World.entities.get(i);
            if (!isIgnored(e) && (super.pkMode != 0 || e.kind != 0) && distanceBetween(e.posX, e.posY, this.posX, this.posY) < sightRange) {
                World.target = e;
                if (!GameState.touchMode) {
                    ((Hud) GameState.hud).centerSoftkey = World.target.createTargetCommand();
                }
                return;
            }
        }
    }

    /**
     * Picks the closest living kind 1 entity not yet requested within one and a half times
     * sightRange (210 when sightRange is 140). A miss leaves World.target unchanged and raises
     * idleCount.
     */
    private void findNearestTarget() {
        int best = sightRange * 3 / 2;
        Enemy nearest = null;
        for (int i = 0; i < World.entities.size(); i++) {
            Enemy e = (Enemy) World.entities.get(i);
            if (e != null && e.state != 4 && !e.requested && e.kind != 10 && e.kind == 1) {
                int dist = distanceBetween(this.posX, this.posY, e.posX, e.posY);
                if (dist < best) {
                    best = dist;
                    nearest = e;
                }
            }
        }
        if (nearest != null) {
            World.target = nearest;
            this.idleCount = 0;
        } else {
            this.idleCount++;
        }
    }

    /**
     * While paused, the key is queued as a Bullet in ghostInputs, which keeps only the last four,
     * and is sent as ghost input. Otherwise an item in the slot is used, an instant skill that
     * canUseSkill allows is cast on a non-peaceful map, and in any other case the current target
     * is attacked with the slot index.
     */
    public final void useSkillSlot(int i) {
        GameState.clearKeys();
        if (paused) {
            Bullet q = new Bullet();
            q.key = i;
            ghostInputs.add(q);
            if (ghostInputs.size() > 4) {
                ghostInputs.remove(0);
            }
            NetSender.getInstance().sendGhostInput((byte) i);
        } else if (this.state != 2 && this.state != 4 && this.health > 0) {
            SkillSlot slot = skillBars[activeBank][i];
            if (slot.item != null) {
                slot.item.use();
            } else if (slot.skill != null && slot.skill.instant && !GameState.mapData.isPeaceful() && canUseSkill(slot)) {
                castSkill(slot);
            } else if (World.target != null) {
                World.target.attackWith(i);
            }
        }
    }

    /**
     * Quick slots can be null, so an empty one returns without effect.
     */
    public final void useQuickSlot(int i) {
        GameState.clearKeys();
        if (this.state != 2 && this.state != 4 && this.health > 0) {
            SkillSlot slot = quickSlots[i];
            if (slot == null) {
                return;
            }
            if (slot.skill != null && !GameState.mapData.isPeaceful() && canUseSkill(slot)) {
                castSkill(slot);
            }
        }
    }

    /**
     * Allows only kind 2 skills: target types 1 and 2 always pass, type 3 needs a valid
     * World.target, and anything else fails. Non-kind-2 skills fail, so useSkillSlot attacks the
     * target with them instead.
     */
    private boolean canUseSkill(SkillSlot slot) {
        SkillTemplate skill = SkillTemplate.get(slot.skill.skillId);
        if (skill.kind == 2) {
            if (skill.targetType == 1 || skill.targetType == 2) {
                return true;
            }
            if (skill.targetType == 3) {
                return isValidTarget(World.target);
            }
        }
        return false;
    }

    /**
     * Tries the slots in the order 2, 0, 1, 3, 4, 5 and casts the first ready, affordable skill;
     * the call ends after that cast whether or not it starts.
     */
    public final void autoCast() {
        if (this.state != 4 && this.health > 0) {
            for (int i = 0; i < skillBars[0].length; i++) {
                int skillIdx = i;
                if (i == 0) {
                    skillIdx = 2;
                } else if (i <= 2) {
                    skillIdx = i - 1;
                }
                SkillSlot slot = skillBars[activeBank][skillIdx];
                if (slot.skill != null) {
                    SkillTemplate si = SkillTemplate.get(slot.skill.skillId);
                    if (Cooldown.get(si.cooldownId).isReady() && this.mana >= scaleCost(si.manaCost)) {
                        castSkill(slot);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Returns true only when an action has started. Auto combat is switched on before any check,
     * so a failed attempt still turns it on. A skill is refused when on cooldown, wrong for the
     * mode, unaffordable, or while a type 1 or 5 buff or a stage-1 delayed action is present.
     */
    private boolean tryCastSkill(SkillTemplate skill) {
        byte tag;
        if (skill == null) {
            return false;
        }
        setCombatFlag(true);
        Cooldown cooldown = Cooldown.get(skill.cooldownId);
        if (!cooldown.isReady()) {
            return false;
        }
        // A skill kind that is not allowed in this mode shows a message and stops the cast.
        if ((Format.mode == 4 && skill.kind == 1) || (Format.mode != 4 && skill.kind == 4)) {
            Colors.showMessage(Strings.skillNotAllowed, Fonts.defaultFont);
            return false;
        }
        if (this.mana < scaleCost(skill.manaCost)) {
            Colors.showMessage(Strings.notEnoughMana, Fonts.defaultFont);
            return false;
        }
        // casting is blocked while a stun-type buff or a pending delayed action is active
        boolean blocked = false;
        for (int i = 0; i < this.buffs.size(); i++) {
            Buff buff = (Buff) this.buffs.get(i);
            if (((Actor) buff).typeId == 1 || ((Actor) buff).typeId == 5) {
                blocked = true;
                break;
            }
        }
        if (!blocked) {
            for (int i = 0; i < this.delayedActions.size(); i++) {
                DelayedAction delayed = (DelayedAction) this.delayedActions.get(i);
                if (delayed != null && delayed.stage == 1) {
                    blocked = true;
                    break;
                }
            }
        }
        if (blocked) {
            return false;
        }
        new ObjectList();

        ObjectList allTargets = new ObjectList();
        if (skill.kind != 2) {
            // Single-target skills need World.target; without one the cast does not start.
            // Extra targets of the same kind are added when they lie within 120 pixels of the
            // main target, up to maxTargets.
            if (World.target == null) {
                return false;
            }
            allTargets.add(new SpawnEntry(((Enemy) World.target).id, ((Enemy) World.target).kind));
            tag = ((Enemy) World.target).kind;
            int limit = 0;
            // skill.maxTargets counts the main target too, so a value of 1 or less adds no extra
            // targets.
            while (limit < World.entities.size() && allTargets.size() < skill.maxTargets) {
                Enemy candidate = (Enemy) World.entities.get(limit);
                if (candidate.kind == tag && candidate != World.target && isValidTarget(candidate) && distanceBetween(World.target.posX, World.target.posY, candidate.posX, candidate.posY) <= 120) {
                    allTargets.add(new SpawnEntry(candidate.id, tag));
                }
                limit++;
            }
        } else {
            // Kind 2 skills of target types 1 and 2 include the caster; the current target is
            // added for type 2 when it is kind 0, and for type 3.
            if (skill.targetType == 1 || skill.targetType == 2 || skill.targetType == 2) {
                allTargets.add(new SpawnEntry(this.id, super.kind));
            }
            if (World.target != null && ((skill.targetType == 2 && ((Enemy) World.target).kind == 0) || skill.targetType == 3)) {
                allTargets.add(new SpawnEntry(((Enemy) World.target).id, ((Enemy) World.target).kind));
            }
        }
        // In mode 3 each listed entity gets values worked out from its own health: maxHealth 500
        // and health 300 give (50, 250, 0).
        if (Format.mode == 3) {
            for (int i = 0; i < allTargets.size(); i++) {
                SpawnEntry spawn = (SpawnEntry) allTargets.get(i);
                Enemy found = Enemy.find((int) spawn.id, spawn.kind);
                if (found != null) {
                    int hpTenth = found.maxHealth / 10;
                    spawn.setValues(hpTenth, found.health - hpTenth, 0);
                }
            }
        }
        ItemStack action = null;
        if (skill != null) {
            ItemStack action2 = new ItemStack(skill.typeId, skill.skillId);
            if (skill.kind == 2) {
                action2.addEffect((byte) 1, (short) 46, (short) 0);
            }
            action2.power = skill.power;
            action2.duration = skill.duration;
            action2.cooldownId = skill.cooldownId;
            action2.manaCost = skill.manaCost;
            action2.element = skill.element;
            action2.castTime = skill.castTime;
            action = action2;
        }
        if (action == null || allTargets.size() == 0) {
            return false;
        }
        // Kinds 1 and 4 record the target as followed, which lets auto combat skip its
        // distance-from-anchor check while chasing it.
        if (skill.kind == 1 || skill.kind == 4) {
            this.followTarget = World.target;
        }
        // The action takes its first step at once; under status 8 it is marked done straight away,
        // but true is still returned.
        this.activeAction = new MonsterAi(this, allTargets, action);
        this.activeAction.step();
        if (hasStatus((short) 8)) {
            this.activeAction.done = true;
        }
        return true;
    }

    /**
     * A 50 mana cost with expBonus 200 costs 50 + 10000 / 1000 = 60; integer division truncates,
     * so a negative expBonus lowers costs.
     */
    private static int scaleCost(int cost) {
        int penalty = (cost * expBonus) / 1000;
        return cost + penalty;
    }

    /**
     * Casts whatever skill sits in slot i of the active bank; castSkill ignores empty slots.
     */
    public final void setSkillSlot(int i) {
        castSkill(skillBars[activeBank][i]);
    }

    private void castSkill(SkillSlot slot) {
        if (slot.skill == null) {
            return;
        }
        tryCastSkill(SkillTemplate.get(slot.skill.skillId));
    }

    /**
     * Keeps the softkeys matching the situation and acts only while the HUD screen is current in
     * viewMode 0. Dead players get the revive command, except in modes 1, 2, 10 and 11: on the
     * left key, or in the centre on touch screens, where it is relabelled once as it is assigned.
     */
    private void resetPosition() {
        if (World.viewMode == 0) {
            if (GameState.currentScreen != GameState.hud) {
                return;
            }
            if (Format.mode == 3) {
                if (((Hud) GameState.hud).leftSoftkey != GameState.hud.demoLeft || GameState.hud.rightSoftkey != GameState.hud.demoRight) {
                    ((Hud) GameState.hud).leftSoftkey = GameState.hud.demoLeft;
                    GameState.hud.rightSoftkey = GameState.hud.demoRight;
                    ((Hud) GameState.hud).centerSoftkey = null;
                }
            } else if (this.state == 4) {
                if ((Format.mode == 1 || Format.mode == 2 || Format.mode == 10 || Format.mode == 11) ? false : true) {
                    if (!GameState.touchMode) {
                        if (((Hud) GameState.hud).leftSoftkey != GameState.hud.reviveCommand) {
                            ((Hud) GameState.hud).leftSoftkey = GameState.hud.reviveCommand;
                        }
                    } else if (((Hud) GameState.hud).centerSoftkey != GameState.hud.reviveCommand) {
                        ((Hud) GameState.hud).centerSoftkey = GameState.hud.reviveCommand;
                        GameState.hud.reviveCommand = Hud.relabel(GameState.hud.reviveCommand, 0);
                    }
                }
            } else if (!GameState.touchMode) {
                if (((Hud) GameState.hud).leftSoftkey != GameState.hud.mainLeft) {
                    ((Hud) GameState.hud).leftSoftkey = GameState.hud.mainLeft;
                }
                if (GameState.hud.rightSoftkey != GameState.hud.mainRight) {
                    GameState.hud.rightSoftkey = GameState.hud.mainRight;
                }
            } else if (((Hud) GameState.hud).centerSoftkey == GameState.hud.reviveCommand || ((Hud) GameState.hud).centerSoftkey == GameState.hud.talkCommand) {
                ((Hud) GameState.hud).centerSoftkey = null;
            }
        } else if (World.viewMode == 1) {
            if (((Hud) GameState.hud).leftSoftkey != GameState.hud.spectateLeft) {
                ((Hud) GameState.hud).leftSoftkey = GameState.hud.spectateLeft;
            }
            if (GameState.hud.rightSoftkey != GameState.hud.spectateRight) {
                GameState.hud.rightSoftkey = GameState.hud.spectateRight;
            }
            if (((Hud) GameState.hud).centerSoftkey != null) {
                ((Hud) GameState.hud).centerSoftkey = null;
            }
        }
    }

    /**
     * Checks run in order and the first one that decides wins: gone, dead or peaceful map fail;
     * kind 1 passes unless it is a summon with our pkMode; kind 2 fails; team rules; negative
     * karma fails; then the pkMode rules. pkMode 0 or a target pkMode of 0 or 1 passes; mode 2
     * passes non-negative targets; mode 3 passes non-clan members; 4 and up pass different
     * non-negative modes unless pkState is 2 or 3; mode 1 passes only party ids.
     */
    public final boolean isValidTarget(Enemy e) {
        if (e == null || e.isExpired() || e.state == 4) {
            return false;
        }
        if (GameState.mapData.isPeaceful()) {
            return false;
        }
        if (e.kind == 1) {
            if (e.isSummon() && super.pkMode == e.pkMode) {
                return false;
            }
            return true;
        }
        if (e.kind == 2) {
            return false;
        }
        // With a team set, our own units on our team fail, teams 0 and 1 may hit team 2, and team
        // 2 may hit any teamed entity.
        if (super.team != -1) {
            if (e.team == super.team && e.ownerId == this.id) {
                return false;
            }
            if ((super.team == 0 || super.team == 1) && e.team == 2) {
                return true;
            }
            if (super.team == 2 && e.team != -1) {
                return true;
            }
        }
        if (e.karma < 0) {
            return false;
        }
        if (super.pkMode == 0 || e.pkMode == 0 || e.pkMode == 1 || (super.pkMode == 2 && e.pkMode >= 0)) {
            return true;
        }
        if (super.pkMode == 3) {
            boolean isClan = (this.clan == null ? false : e.clan == null ? false : this.clan.id != e.clan.id ? false : true);
            if (!isClan && e.pkMode >= 0) {
                return true;
            }
        }
        if (super.pkMode >= 4 && e.pkMode >= 0 && e.pkMode != super.pkMode && e.pkState != 2 && e.pkState != 3) {
            return true;
        }
        if (super.pkMode == 1) {
            for (int i = 0; i < partyIds.length; i++) {
                if (e.id == partyIds[i]) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Sets attackDelay to 70; updateAnimation counts it down and update sends a position when it
     * reaches 0. Then credits kill quests and hands the targets to this player's pending
     * projectile of the same type.
     */
    public final void sendMessage(ItemStack action, ObjectList targets) {
        this.attackDelay = 70;
        if (World.feedbackMode == 2) {
            Feedback.trigger(false);
        }
        // The loop stops at the first entry that is not kind 1. Entries with damage 0 or less
        // count as kills.
        for (int i = 0; i < targets.size(); i++) {
            SpawnEntry spawn = (SpawnEntry) targets.get(i);
            if (spawn.kind != 1) {
                break;
            }
            if (spawn.damage <= 0) {
                try {
                    short monsterCls = spawn.id;
                    ItemTemplate tmpl = (ItemTemplate) Enemy.find((int) monsterCls, (byte) 1);
                    if (tmpl != null) {
                        Quest q = null;
                        boolean completed = false;
                        // Searches active quests (state 1) for an unfinished kill task on this
                        // template. Later matches replace earlier ones until a quest with primary
                        // 1 matches, which ends the search; that quest's first matching task gains
                        // one.
                        for (int j = 0; j < questList.size() && !completed; j++) {
                            Quest candidate = (Quest) questList.get(j);
                            if (candidate.state != 1) {
                                continue;
                            }
                            for (int k = 0; k < candidate.tasks.size(); k++) {
                                QuestTask task = (QuestTask) candidate.tasks.get(k);
                                if (task.kind == 1 && task.targetId == tmpl.templateId && task.progress < task.required) {
                                    q = candidate;
                                    if (candidate.primary == 1) {
                                        completed = true;
                                    }
                                    break;
                                }
                            }
                        }
                        if (q != null) {
                            for (int k = 0; k < q.tasks.size(); k++) {
                                QuestTask task = (QuestTask) q.tasks.get(k);
                                if (task.kind == 1 && task.targetId == tmpl.templateId && task.progress < task.required) {
                                    task.progress++;
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        // The first unresolved projectile that this player cast, in phase 0 with no target and the
        // same type, takes the targets and is released. If none is found, showResult is told the
        // result is client-only.
        boolean isClientOnly = true;
        int j = 0;
        while (j < World.effects.size()) {
            Actor projectile = (Actor) World.effects.get(j);
            if (projectile.phase == 0 && !projectile.resolved && !projectile.finished && projectile.typeId == action.typeId && projectile.targetId == -1 && projectile.caster != null && projectile.caster == World.player) {
                projectile.setTargets(targets);
                projectile.waiting = false;
                projectile.resolved = true;
                isClientOnly = false;
                break;
            }
            j++;
        }
        Painter2.showResult(targets, this, isClientOnly);
    }

    /**
     * A stack goes in with its icon; otherwise the item is assigned. Outside mode 4 the quick bar
     * is redrawn.
     */
    public static void dropItem(int slot, ItemStack stack, GameItem item) {
        if (stack != null) {
            skillBars[activeBank][slot].assign(stack, stack.iconId);
        } else if (item != null) {
            skillBars[activeBank][slot].assign(item);
        }
        if (Format.mode != 4) {
            QuickBar.refresh();
        }
    }

    /**
     * On touch screens only, refills the six quick slots with learned kind 2 skills in skillList
     * order; the rest stay null. Nothing happens while skillList is null.
     */
    public static void clearSkillSlots() {
        if (!GameState.touchMode) {
            return;
        }
        if (skillList == null) {
            return;
        }
        if (quickSlots == null) {
            quickSlots = new SkillSlot[6];
        }
        for (int j = 0; j < quickSlots.length; j++) {
            quickSlots[j] = null;
        }
        int idx = 0;
        for (int j2 = 0; j2 < skillList.size(); j2++) {
            SkillTemplate src = (SkillTemplate) skillList.get(j2);
            if (src.learned >= 0 && src.kind == 2) {
                ItemStack icon = new ItemStack(src.typeId, src.skillId);
                quickSlots[idx] = new SkillSlot();
                icon.cooldownId = src.cooldownId;
                quickSlots[idx].assign(icon, src.iconId);
                idx++;
            }
            if (idx == 6) {
                return;
            }
        }
    }

    /**
     * Unless exact, status 8 adds half and speedPenalty takes off its per-mille share: 4000 with
     * status 8 becomes 6000, and a penalty of 100 leaves 5400. Every duration, exact or not, is
     * raised to at least 1000 ms.
     */
    public static void setStatusTimer(int cooldownId, int duration, boolean exact, byte type) {
        Cooldown se = Cooldown.get(cooldownId);
        if (!exact) {
            if (World.player.hasStatus((short) 8)) {
                duration += duration / 2;
            }
            duration -= (duration * speedPenalty) / 1000;
        }
        if (duration < 1000) {
            duration = 1000;
        }
        se.lastTime = GameState.nowMillis;
        se.remaining = duration;
        se.duration = duration;
        se.type = type;
    }

    public final void consumeMana(int i) {
        this.mana -= scaleCost(i);
    }

    /**
     * Switching on records the player's spot as the anchor only when the mode actually changes, so
     * calling it again keeps the first anchor. Switching off always goes to 0.
     */
    public static void setCombatFlag(boolean flag) {
        if (flag) {
            if (moveStateByte != targetState) {
                moveStateByte = targetState;
                targetX = World.player.posX;
                targetY = World.player.posY;
            }
        } else if (moveStateByte >= 1) {
            moveStateByte = 0;
        }
    }

    private boolean hasStatus(short status) {
        for (int i = 0; i < this.buffs.size(); i++) {
            Buff buff = (Buff) this.buffs.get(i);
            if (((Actor) buff).typeId == status) {
                return true;
            }
        }
        return false;
    }

    /**
     * True while a buff of type 1 or 8 or a stage-1 delayed action is present; update freezes
     * movement and actions while it holds.
     */
    private boolean isInCombat() {
        for (int i = 0; i < this.buffs.size(); i++) {
            Buff buff = (Buff) this.buffs.get(i);
            if (((Actor) buff).typeId == 1 || ((Actor) buff).typeId == 8) {
                return true;
            }
        }
        for (int i = 0; i < this.delayedActions.size(); i++) {
            DelayedAction delayed = (DelayedAction) this.delayedActions.get(i);
            if (delayed != null && delayed.stage == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * For move lock 1 the player walks to 24 pixels left and 24 below home, else to 24 right; for
     * lock 3 the same two spots 48 above home. A path over 20 entries counts as none, and with no
     * usable path the player is placed on the left spot directly.
     */
    public final void leaveEntrance() {
        this.anchorX = this.posX;
        this.anchorY = this.posY;
        if (this.moveLock == 1) {
            int x = this.homeX - 24;
            int y = this.homeY + 24;
            this.path = GameState.mapData.findPath(x / Format.tileSize, y / Format.tileSize, this.posX / Format.tileSize, this.posY / Format.tileSize, 20, this);
            if (this.path == null || this.path.length > 20) {
                x = this.homeX + 24;
                y = this.homeY + 24;
                this.path = GameState.mapData.findPath(x / Format.tileSize, y / Format.tileSize, this.posX / Format.tileSize, this.posY / Format.tileSize, 20, this);
            }
            if (this.path == null || this.path.length > 20) {
                this.path = null;
                this.posX = this.homeX - 24;
                this.posY = this.homeY + 24;
            }
        } else if (this.moveLock == 3) {
            int x = this.homeX - 24;
            int y = this.homeY - 48;
            this.path = GameState.mapData.findPath(x / Format.tileSize, y / Format.tileSize, this.posX / Format.tileSize, this.posY / Format.tileSize, 20, this);
            if (this.path == null || this.path.length > 20) {
                x = this.homeX + 24;
                y = this.homeY - 48;
                this.path = GameState.mapData.findPath(x / Format.tileSize, y / Format.tileSize, this.posX / Format.tileSize, this.posY / Format.tileSize, 20, this);
            }
            if (this.path == null || this.path.length > 20) {
                this.path = null;
                this.posX = this.homeX - 24;
                this.posY = this.homeY - 48;
            }
        }
    }

    /**
     * Walks home along a path of at most 20 entries, otherwise teleports there. pathIndex 1 makes
     * the walk skip the first path entry.
     */
    public final void walkHome() {
        this.anchorX = this.posX;
        this.anchorY = this.posY;
        int x = this.homeX;
        int y = this.homeY;
        this.path = GameState.mapData.findPath(x / Format.tileSize, y / Format.tileSize, this.posX / Format.tileSize, this.posY / Format.tileSize, 20, this);
        World.player.pathIndex = 1;
        if (this.path == null || this.path.length > 20) {
            this.path = null;
            this.posX = this.homeX;
            this.posY = this.homeY;
        }
    }

    /**
     * Re-applies the viewport at its current position, smoothly or directly depending on the
     * option, and resets pollCounter.
     */
    public final void resetViewport() {
        if (Options.smoothScroll) {
            GameState.viewport.restore(GameState.viewport.x, GameState.viewport.y);
        } else {
            GameState.viewport.apply(GameState.viewport.x, GameState.viewport.y);
        }
        this.pollCounter = 0;
    }

    /**
     * Paths toward a pixel point with a limit of 30 entries; a longer route leaves whatever
     * findPath returns, and pathIndex 1 skips the first entry.
     */
    public final void walkTo(int i, int i2) {
        this.anchorX = this.posX;
        this.anchorY = this.posY;
        this.path = GameState.mapData.findPath(i / Format.tileSize, i2 / Format.tileSize, this.posX / Format.tileSize, this.posY / Format.tileSize, 30, this);
        World.player.pathIndex = 1;
    }

    /**
     * Sends one item-info message per category 7 inventory item, on channel 1.
     */
    public static void broadcastStatusA(byte b) {
        for (int i = 0; i < inventory.size(); i++) {
            GameItem item = (GameItem) inventory.get(i);
            if (item.category == 7) {
                NetSender.getInstance().sendItemInfo((byte) 1, item.templateId, item.category, item.quantity);
            }
        }
    }

    /**
     * Same as the inventory version, for chest items on channel 2.
     */
    public static void broadcastStatusB(byte b) {
        for (int i = 0; i < chestItems.size(); i++) {
            GameItem item = (GameItem) chestItems.get(i);
            if (item.category == 7) {
                NetSender.getInstance().sendItemInfo((byte) 2, item.templateId, item.category, item.quantity);
            }
        }
    }

    /**
     * Sends info for category 4 inventory items with template ids 44 to 79 inclusive.
     */
    public static void broadcastAliveMonsters() {
        for (int i = 0; i < inventory.size(); i++) {
            GameItem item = (GameItem) inventory.get(i);
            if (item.category == 4 && item.templateId >= 44 && item.templateId <= 79) {
                NetSender.getInstance().sendItemInfo((byte) 1, item.templateId, item.category, item.quantity);
            }
        }
    }

    public static void broadcastAliveMonstersB() {
        for (int i = 0; i < chestItems.size(); i++) {
            GameItem item = (GameItem) chestItems.get(i);
            if (item.category == 4 && item.templateId >= 44 && item.templateId <= 79) {
                NetSender.getInstance().sendItemInfo((byte) 2, item.templateId, item.category, item.quantity);
            }
        }
    }

    /**
     * Clears the press-order stamps as well, so a key still held afterwards does not keep winning
     * from an old stamp.
     */
    public final void resetMove() {
        this.directionHeld = new int[]{-1, -1, -1, -1};
        super.resetMove();
    }

    /**
     * Counts attackDelay down to 0, where update's sync check catches it; wraps animFrame past the
     * table end and holds frame 0 while paused.
     */
    public final void updateAnimation() {
        if (this.attackDelay > 0) {
            this.attackDelay--;
        }
        if (this.animFrame > this.frameTable.length - 1) {
            this.animFrame = 0;
        }
        if (paused) {
            this.animFrame = 0;
        }
        this.currentFrame = this.frameTable[this.animFrame];
    }

    /**
     * With no party, bonusCarry is dropped to 0 before the two bonuses are summed into the
     * status-duration cut.
     */
    public static void updateSpeedPenalty() {
        if (partyList.size() == 0) {
            bonusCarry = 0;
        }
        speedPenalty = (short) (bonusCarry + baseSpeedBonus);
    }

    /**
     * Takes one second off after more than 1000 ms and advances the reference by exactly 1000, so
     * no time is lost; a long stall catches up by one second per call.
     */
    public final void tickCooldown() {
        if (this.cooldownSeconds > 0) {
            int i = (int) (GameState.nowMillis - this.cooldownTime);
            if (i > 1000) {
                this.cooldownSeconds--;
                this.cooldownTime += 1000;
            }
        }
    }

    /**
     * Interrupts any running action, then applies effect b with ids s and s1 to the player alone
     * through performSkill, using the current health as the entry value.
     */
    public final void dropItem(byte b, short s, short s1) {
        if (this.activeAction != null) {
            this.activeAction.interrupt();
        }
        ObjectList spawnList = new ObjectList();
        SpawnEntry spawn = new SpawnEntry(this.id, super.kind);
        spawn.setValues(0, this.health, 0);
        spawnList.add(spawn);
        ItemStack action = new ItemStack((short) -1, s);
        action.addEffect(b, s, s1);
        performSkill(action, spawnList);
    }

    /**
     * An event with the same id replaces the old one: the old entry is removed, its category 9 HUD
     * items are flagged removed, and i is stepped back so the entry that slid into place is
     * checked. The new event is applied, shown, and timed exactly by its duration.
     */
    public final void addEvent(DropItem nv) {
        for (int i = 0; i < this.activeEvents.size(); i++) {
            DropItem e = (DropItem) this.activeEvents.get(i);
            if (e.eventId != nv.eventId) {
                continue;
            }
            this.activeEvents.remove(i);
            short eventId = nv.eventId;
            for (int i1 = 0; i1 < Colors.items.size(); i1++) {
                GameItem hp = (GameItem) Colors.items.get(i1);
                if (hp.category == 9 && hp.templateId == eventId) {
                    hp.removed = true;
                }
            }
            i--;
        }
        nv.apply(this);
        this.activeEvents.add(nv);
        GameItem effect = new DropEffect(nv.iconId, nv.eventId, 1000);
        Colors.addItem(effect);
        setStatusTimer(effect.cooldownId, nv.duration, true, (byte) 0);
    }

    /**
     * Nulls or zeroes all static state, including settings that cinitclone gives non-zero defaults
     * (targetState, sightRange, hpRegen, maxSkillLevel). cinitclone must run again before a Player
     * updates.
     */
    public static void clears() {
        moveState = false;
        paused = false;
        moveStateByte = 0;
        activeBank = 0;
        attackMode = 0;
        targetState = 0;
        stunned = 0;
        lastDir = 0;
        sightRange = 0;
        counter = 0;
        maxTargets = 0;
        reserved = 0;
        inventory = null;
        chestItems = null;
        clanInventory = null;
        maxLevelAttributes = null;
        partyIds = null;
        pendingPartyIds = null;
        bankLevels = null;
        flags = null;
        skillBars = null;
        quickSlots = null;
        statusEffects = null;
        shopSlots = null;
        recentIds = null;
        skillList = null;
        questList = null;
        ghostInputs = null;
        uniforms = null;
        mapMode = 0;
        hpRegen = 0;
        lastMode = 0;
        lastMessage = null;
        logText = null;
        loggedIn = false;
        goldCount = 0;
        selectedIndex = 0;
        currentMap = null;
        tradeSlots = null;
        waypointIndex = 0;
        maxSkillLevel = 0;
        skillCap = 0;
        lastDamage = 0;
        lastTarget = 0;
        bonusAttack = 0;
        bonusDefense = 0;
        bonusSpeed = 0;
        bonusLuck = 0;
        bonusMagic = 0;
        bonusHealth = 0;
        partyList = null;
        friendList = null;
        eventList = null;
        warmupDone = false;
        tickCounter = 0;
        levelTable = null;
        chatLines = null;
        autoSkillOn = false;
        autoTargetOn = false;
        targetX = 0;
        targetY = 0;
        pathBlocked = false;
        aggroRange = 0;
        baseSpeedBonus = 0;
        bonusCarry = 0;
        speedPenalty = 0;
        shockCooldown = 0;
        expBonus = 0;
        pet = null;
        turnPending = false;
        aiStage = 0;
        partyFull = false;
        combatStyle = 0;
        lastSightDist = 0;
        clockTime = 0;
        clockStep = 0;
        phase = 0;
        phaseTicks = 0;
    }
}
