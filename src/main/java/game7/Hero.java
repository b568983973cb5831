package game7;

import java.util.Enumeration;

public final class Hero extends MonsterController {
    /**
     * Gates the position reports in update: until it is true no sendMove goes out. update sets it
     * on the first frame that has no path, and clears resets it to false.
     */
    public static boolean initialized;

    /**
     * While true, handleInput skips movement, useSlot queues ghost inputs instead of acting, the
     * auto block in update is skipped, and updateAnimation holds frame 0.
     */
    public static boolean paused;

    /**
     * 0 means manual control; any value of 1 or more runs the auto-combat loop in update, and 2
     * makes that loop try one slot per pass instead of rotating over the bar.
     */
    public static byte stance;

    /**
     * Row of skillBar that slot keys, auto-combat and setSlot use; the constructor allocates two
     * rows.
     */
    public static byte slotSet;

    /**
     * When 1, update tries the BuffConfig entries every fifth frame.
     */
    public static byte skillMode;

    /**
     * Value that setAutoMode(true) copies into stance, and that phase 5 compares against to decide
     * whether auto mode has been switched off.
     */
    public static byte defaultMode;

    /**
     * When nonzero, a dead actor asks the server for a revive on a fixed tick countdown held in
     * ticksLeft.
     */
    public static byte inCombat;

    public static byte lastState;

    /**
     * Counts consecutive findNearestMonster calls that found nothing; a successful search sets it
     * back to 0.
     */
    private int failCount = 0;

    /**
     * Radius used for automatic targeting, cycling and pickup requests. With the default 140, a
     * current target is dropped beyond 200 and findNearestMonster searches up to 210.
     */
    public static int viewRange;

    public static int warnDelay;

    public static int extraLevel;

    public static int timerStep;

    public static ObjectList inventoryList;

    public static ObjectList chestList;

    public static ObjectList clanList;

    public static ObjectList attributeList;

    /**
     * Actor ids that canAttack accepts when pkMode is 1. update replaces the array with a copy of
     * pendingTargets whenever that field is set.
     */
    public static short[] recentTargets;

    /**
     * Staging array: update copies it into a fresh recentTargets and then sets it back to null, so
     * a list placed here takes effect on the next frame.
     */
    public static short[] pendingTargets;

    public static byte[] slotCooldowns;

    public static byte[] slotFlags;

    /**
     * Two rows of six slots, indexed [slotSet][slot]; the constructor fills each with an empty
     * TileSlot.
     */
    public static TileSlot[][] skillBar;

    /**
     * Six quick-use slots. rebuildQuickBar fills them in touch mode, and entries left null are
     * ignored by useQuickSlot.
     */
    public static TileSlot[] quickBar;

    /**
     * Maps keys to CounterEntry objects whose remaining time update decreases by the real
     * milliseconds elapsed.
     */
    public static HashTable statusTable;

    public static SkillInfo[] skillSlots;

    public static short[] reserved;

    public static ObjectList skillList;

    public static ObjectList questList;

    /**
     * Holds at most the four most recent slot presses made while paused; useSlot drops the oldest
     * entry when a fifth arrives.
     */
    public static ObjectList ghostInputList;

    public static ObjectList uniformList;

    public static byte teamMode;

    public static byte maxLevel;

    public static byte flagB;

    public static String lastMessage;

    /**
     * Text shown by the notifier; phase 2 of the unattended run appends one line to it each time
     * that phase finishes.
     */
    public static String chatLog;

    public static boolean soundOn;

    public static short rank;

    public static short targetId;

    public static Quest currentQuest;

    public static ItemSlot[] itemSlots;

    /**
     * Waypoint index chosen last by wanderTown, so the next pick can avoid repeating it.
     */
    public static int pickIndex;

    /**
     * Inventory size at which the pickup loop sets waveStarted and type 3 drops stop being
     * requested; the default is 40.
     */
    public static int maxEnergy;

    public static int level;

    public static int selectedIndex;

    public static int lastTarget;

    public static short stamina;

    public static short mana;

    public static short strength;

    public static short intellect;

    public static short dexterity;

    public static short luck;

    public static ObjectList partyList;

    public static ObjectList friendList;

    public static ObjectList eventList;

    private static boolean tutorialDone;

    /**
     * Frames counted until tutorialDone is set; update sets it after 61 frames.
     */
    private static int tutorialTimer;

    /**
     * Two rows of seven ints: cinitclone fills the first with fixed values and leaves the second
     * all zeros.
     */
    public static int[][] levelTable;

    public static String[] titles;

    /**
     * Turns the automatic potion use in update on or off.
     */
    public static boolean autoAttack;

    /**
     * Turns the periodic bag-full check and the automatic pickup requests on or off.
     */
    public static boolean tipsEnabled;

    /**
     * targetX and targetY form the anchor that setAutoMode records when auto mode starts.
     * Auto-combat chases back to it, and phase 0 treats a zero coordinate as no anchor.
     */
    public static int targetX;

    public static int targetY;

    /**
     * True while auto-combat walks back toward the anchor instead of fighting.
     */
    private static boolean chasing;

    /**
     * Base leash distance from the anchor; the chase rules add 100 and 200 to it for wider bands.
     */
    private static int chaseRange;

    public static short bonusStat;

    public static short baseBonus;

    /**
     * Cooldown reduction in thousandths, recomputed by updateCooldownReduction as baseBonus plus
     * bonusStat and applied by startCooldown.
     */
    private static short reduction;

    /**
     * Frames left until the next revive request while dead with inCombat set; reset to 100 after
     * each request.
     */
    private static short ticksLeft;

    /**
     * Mana surcharge in thousandths, applied by manaCost to every cost check and to spendMana.
     */
    public static short expPenalty;

    /**
     * Companion object positioned at this actor each frame in the escort methods and drawn behind
     * and in front of it by drawScreen; null when there is none.
     */
    public static Inventory pet;

    /**
     * Lane the lane mode is heading to, from 0 to 3; lastFacing holds the lane actually reached,
     * and a difference between the two starts a lane switch in tick.
     */
    public int facing = 2;

    public int lastFacing = 2;

    /**
     * Frames left in the current lane switch; when it reaches 0, tick snaps y to the lane's row.
     */
    private int turnTimer = 0;

    /**
     * Frames during which random lane changes are held off after a switch; tick sets it to 50.
     */
    private int moveTimer = 0;

    public int moveCount = 0;

    public int moveMode = 0;

    /**
     * Set when an obstacle is close in the current lane; on the next tick it forces a move to an
     * adjacent lane and is cleared.
     */
    public static boolean turnFlag;

    /**
     * Progress marker shared by tick and updateRaceExit; the code here uses 0, 1, 2, 11, 12 and
     * 22.
     */
    public static int aiState;

    /**
     * Selects the movement rule in the escort methods: values 0, 1 and 3 check collisions (except
     * 3 in updateEscortStep), and 2 adds vertical acceleration.
     */
    public int stateSub = 0;

    /**
     * Cached potion for the hp threshold; lastScene is the one for mana. Each is searched again
     * when it runs out or its timer reaches 500 frames.
     */
    public Item currentScene;

    public Item lastScene;

    /**
     * Frame counters since currentScene (summonTimer1) and lastScene (summonTimer2) were last
     * searched.
     */
    private int summonTimer1 = 0;

    private int summonTimer2 = 0;

    /**
     * Set once the inventory reaches maxEnergy. It then shows the bag-full message every 200
     * frames and blocks type 3 pickup requests. Within this class only clears and cinitclone reset
     * it.
     */
    public static boolean waveStarted;

    public boolean walked = false;

    /**
     * Sequence number given to the next direction key pressed; it is reset to 0 when no direction
     * key is held.
     */
    private int idleCount = 0;

    /**
     * Press order of the four direction keys, or -1 for a key not held; handleInput moves in the
     * direction with the highest number.
     */
    private int[] idleSlots = {
            -1, -1, -1, -1
    };

    /**
     * Offset from which updateTarget starts its scan of the actor list, so the scan does not
     * always begin at the same actor.
     */
    private int targetIndex = 0;

    /**
     * Time of the last automatic skill use; the auto loop waits more than 1000 ms after it before
     * trying again.
     */
    private long lastActionTime = 0L;

    /**
     * Skill-bar slot at which the next auto rotation starts; it is taken modulo the bar length.
     */
    public static int autoSkillIndex;

    /**
     * Target saved when a kind 1 or 4 skill is cast. While it is still the current target, the
     * leash check does not start a chase.
     */
    private Actor guardTarget = null;

    /**
     * Counts throttled auto passes spent chasing; past 200 the chase is abandoned.
     */
    private int attackMode = 0;

    private static int dist;

    /**
     * Experience value shown to the player. update moves it toward the real experience in steps of
     * timerStep2.
     */
    public static long counter;

    private static long timerStep2;

    /**
     * State of the unattended run handled at the end of update: 0 decides, 1 plans a path, 2 waits
     * for it, 5 keeps auto mode on, and 3, 4 and 6 do nothing.
     */
    public static byte phase;

    private static int phaseTimer;

    static {
        Static.regClass(22);
        // Runs at class load so every static holds its default before an instance exists; being
        // public, it can be called again after clears to restore those defaults.
        cinitclone();
    }

    /**
     * Leaves skillBar and quickBar unallocated, because the constructor creates them, and leaves
     * counter and warnDelay untouched.
     */
    public static void cinitclone() {
        initialized = true;
        paused = false;
        stance = 0;
        slotSet = 0;
        skillMode = 0;
        defaultMode = 1;
        inCombat = 0;
        lastState = -1;
        viewRange = 140;
        extraLevel = 10;
        timerStep = 0;
        inventoryList = new ObjectList("Player.vecInventory");
        chestList = new ObjectList("Player.vecChest");
        clanList = new ObjectList("Player.vecInvenClan");
        attributeList = new ObjectList("Player.vecMaxLevelAttri");
        recentTargets = new short[5];
        slotCooldowns = new byte[4];
        slotFlags = new byte[4];
        statusTable = new HashTable();
        skillSlots = new SkillInfo[5];
        skillList = new ObjectList("Player.vecListSkill");
        questList = new ObjectList("Player.vecQuest");
        ghostInputList = new ObjectList("Player.vecGhostInput");
        uniformList = new ObjectList("Player.vecUniform");
        teamMode = 0;
        maxLevel = 10;
        lastMessage = "";
        chatLog = "";
        soundOn = false;
        rank = 0;
        targetId = -1;
        currentQuest = null;
        itemSlots = new ItemSlot[2];
        pickIndex = 0;
        maxEnergy = 40;
        level = 10;
        selectedIndex = -1;
        lastTarget = -1;
        stamina = 0;
        mana = 0;
        strength = 0;
        intellect = 0;
        dexterity = 0;
        luck = 0;
        partyList = new ObjectList("Player.vecParty");
        friendList = new ObjectList("Player.vecFriendList");
        eventList = new ObjectList("Player.vecEvent");
        // The first row gets the listed values from index 1 on, with index 0 left at 0; the second
        // row is seven zeros.
        int[][] table = new int[2][];
        int[] firstRow = new int[7];
        firstRow[1] = 2;
        firstRow[2] = 3;
        firstRow[3] = 4;
        firstRow[4] = 10;
        firstRow[5] = 11;
        firstRow[6] = 14;
        table[0] = firstRow;
        table[1] = new int[7];
        levelTable = table;
        titles = new String[]{"", "", "", "", "", ""};
        autoAttack = true;
        tipsEnabled = true;
        chasing = false;
        chaseRange = 200;
        bonusStat = 0;
        baseBonus = 0;
        reduction = 0;
        ticksLeft = 100;
        expPenalty = 0;
        pet = null;
        int[] spareTable = new int[10];
        spareTable[2] = 1;
        spareTable[3] = 1;
        spareTable[4] = 2;
        spareTable[5] = 2;
        spareTable[6] = 2;
        spareTable[7] = 2;
        spareTable[8] = 1;
        spareTable[9] = 1;
        turnFlag = false;
        aiState = 0;
        waveStarted = false;
        autoSkillIndex = 0;
        dist = 0;
        phase = 0;
        phaseTimer = 0;
    }

    /**
     * Centres the actor on screen with full hp and mp. It also replaces the static skillBar and
     * quickBar, so every construction discards slots assigned earlier. quickBar's six entries
     * start null, while each skillBar entry gets an empty TileSlot.
     */
    public Hero() {
        width = 52;
        height = 26;
        setSpeed(7, 7);
        x = GameCanvas.screenWidth / 2;
        y = GameCanvas.screenHeight / 2;
        hp = 100;
        mp = 100;
        maxHp = 100;
        maxMp = 100;
        stateValue = 0;
        stateExtra = 0;
        state = 0;
        skillBar = new TileSlot[2][];
        quickBar = new TileSlot[6];
        for (int i = 0; i < skillBar.length; ++i) {
            skillBar[i] = new TileSlot[6];
            for (int j = 0; j < skillBar[i].length; ++j) {
                skillBar[i][j] = new TileSlot();
            }
        }
        bodyParts = new short[] {4, 5, 6, 7};
        super.effectSlots = new int[2];
        comboStep = 0;
    }

    /**
     * Draws nothing while GameScreen2.mode is 1. In state 4 it draws either a fixed frame at the
     * death position or, once dying is set, an animated sprite; otherwise it draws the normal
     * body.
     */
    public final void paint(Painter graphics) {
        if (GameScreen2.mode == 1) {
            return;
        }
        if (state == 4) {
            if (!dying) {
                graphics.drawImage(Actor.frameImage, deathX + 1, deathY, 3);
                drawLabel(graphics, deathX, deathY - deathOffset);
            } else {
                if (Config.gameMode != 4) {
                    drawShadow(graphics, x);
                }
                // Frames are stacked vertically in the sheet, and frameIndex / 5 keeps each frame
                // for five paints. For example, frameIndex 17 with 3 frames gives 3 % 3 = 0, the
                // top frame. The height is trimmed by 2 and adjusted by sway / 10.
                graphics.drawRegion(Widget.ghostSprite.image, 0, frameIndex / 5 % Widget.ghostSprite.frameCount * Widget.ghostSprite.frameHeight, Widget.ghostSprite.frameWidth, Widget.ghostSprite.frameHeight - 2 + sway / 10, 0, x - 4,
                        y - offsetY, 36);
            }
        } else {
            drawBody(graphics, 0);
        }
        if (!paused && GameScreen2.dialogMode != 1) {
            drawOverlay(graphics, (byte) 0, 0);
        }
        if (GameScreen2.debug) {
            Fonts.smallFont.drawString(graphics, new StringBuffer(String.valueOf(x)).append(" - ").append(y).toString(), x, y + 5, 2);
        }
    }

    /**
     * Draws in layers: base, companion back, shadow, names and status, other actors as followers,
     * label, companion front, then effects. While hidden is set, only the base and the companion
     * layers are drawn.
     */
    public final void drawScreen(Painter graphics) {
        drawBase(graphics, 0);
        // Vertical anchor for the name, follower and effect layers. When riding the companion with
        // no offset, sway / 10 is used instead of offsetY.
        int i = y - offsetY;
        if (pet != null) {
            pet.drawBack(graphics);
            if (offsetY == 0) {
                i = y - sway / 10;
            }
            pet.drawMiddle(graphics);
        } else if (!hidden) {
            drawShadow(graphics, x - offsetX);
        }
        if (!hidden) {
            drawNames(graphics, x - offsetX, i);
            drawStatus(graphics);
            // Each other actor is drawn k * 7 pixels to the right, and k counts down from the list
            // size as the loop walks backward. With three actors including this one, the last is
            // drawn at +21 and the next at +14. Each follower is also given this actor's
            // direction.
            int k = GameScreen2.actors.size();
            for (int j = GameScreen2.actors.size() - 1; j >= 0; j--) {
                Actor actor;
                if ((actor = (Actor) GameScreen2.actors.get(j)) == this) {
                    continue;
                }
                actor.direction = direction;
                actor.drawFollower(graphics, x - offsetX + k * 7, i);
                k--;
            }

            drawLabel(graphics, x - offsetX, i);
        }
        if (pet != null) {
            pet.drawFront(graphics);
        }
        if (!hidden) {
            drawEffects(graphics, x - offsetX, i);
            drawOverlayTop(graphics);
        }
    }

    /**
     * Per-frame driver for normal play. The order matters: stun and death handling come before
     * path following and position reports, auto-combat runs before the cast task, and super.update
     * runs last so the base class sees everything changed here.
     */
    public final void update() {
        // Speed is set from Tuning.walkSpeed on every frame, so a speed set elsewhere lasts only
        // until the next update.
        setSpeed(Tuning.walkSpeed, Tuning.walkSpeed);
        if (portalType != 0) {
            processWarp();
        }
        processTimers();
        // A stun stops movement, turns walking (state 1) back to standing, and drops the path. A
        // cast already cancelled is discarded; any other cast is aborted.
        if (isStunned()) {
            velX = 0;
            velY = 0;
            if (state == 1) {
                state = 0;
            }
            if (castTask != null) {
                if (castTask.cancelled) {
                    castTask = null;
                } else {
                    castTask.abort();
                    // The interrupt effect starts only when the previous interrupt timer has run
                    // out, so repeated stuns within 150 frames do not restart it.
                    if (interruptTimer <= 0) {
                        interruptEffect = 20;
                    }
                    interruptTimer = 150;
                }
            }
            if (super.path != null) {
                super.path = null;
            }
            if (hasEffect((short) 1)) {
                faceDir = defaultFaceDir;
            }
        }
        processEffects();
        // Movement is integrated only when not in state 2 and not pushed; a pushed actor moves
        // through the pushed branch below.
        if (state != 2 && !pushed) {
            updateMovement(true);
        }
        if (Config.gameMode == 3) {
            wanderTown();
        }
        // While hp is at or below zero, mp is forced to zero too. Until state becomes 4, each
        // frame cancels attack, cast and path, leaves auto mode and clears hot items. After 40
        // such frames it clears the killer.
        if (hp <= 0) {
            hp = 0;
            mp = 0;
            if (state != 4) {
                if (pendingAttack != null) {
                    pendingAttack = null;
                }
                if (castTask != null) {
                    castTask.cancelled = true;
                }
                if (path != null) {
                    path = null;
                }
                setAutoMode(false);
                Images.hotItems.clear();
                updateSoftKeys();
                deathTicks += 1L;
                if (deathTicks >= 40L) {
                    setKiller((Actor) null);
                }
            }
            // With ticksLeft at 100, the countdown takes 100 frames to reach 0 and sends the
            // request on the next frame, so a request goes out every 101 frames while dead.
            if (inCombat != 0) {
                if (ticksLeft <= 0) {
                    GameServer.getInstance().requestRevive((byte) 1);
                    ticksLeft = 100;
                } else {
                    ticksLeft--;
                }
            }
        }
        if (path != null) {
            // A step counts as reached when both axes are within one speed unit. The next entry is
            // then loaded; when the index has passed the last entry, the path and the step values
            // are cleared.
            if (MathUtil.abs(x - destX) <= speed && MathUtil.abs(y - destY) <= speed) {
                if (pathIndex > path.length - 1) {
                    pathIndex = 0;
                    path = null;
                    pathStepX = 0;
                    pathStepY = 0;
                } else {
                    // each path entry packs the tile column in the high byte and the row in the low byte
                    byte tileX = (byte) (path[pathIndex] >> 8);
                    byte tileY = (byte) path[pathIndex];
                    // The target is the centre of the tile: with a tile size of 16, column 3 gives
                    // 3 * 16 + 8 = 56.
                    destX = tileX * Config.tileSize + Config.tileSize / 2;
                    destY = tileY * Config.tileSize + Config.tileSize / 2;
                    pathIndex++;
                }
            }
            followPath();
        } else if (!initialized) {
            initialized = true;
            lastSentX = x;
            lastSentY = y;
        }
        // A move report goes out after moving 50 or more units from the last report, after more
        // than 20 idle frames, or when combatTimer has just reached exactly 0.
        if (Actor.distanceBetween(lastSentX, lastSentY, x, y) >= 50 || idleTicks > 20 || combatTimer == 0) {
            lastSentX = x;
            lastSentY = y;
            // Setting -1 stops handleInput counting idle frames, since it only increments when the
            // value is not -1. An idle actor therefore triggers one report until it moves again.
            if (idleTicks > 20) {
                idleTicks = -1;
            }
            // Setting -1 makes the zero trigger fire only once, and updateAnimation only
            // decrements positive values, so applySkill's 70 becomes one report about 70 ticks
            // later.
            if (combatTimer == 0) {
                combatTimer = -1;
            }
            if (initialized && !isStunned() && Config.gameMode != 3 && portalType == 0) {
                GameServer.getInstance().sendMove((short) x, (short) y);
            }
        }
        // The staged list is copied element by element into a new array, so later changes to the
        // staging array cannot affect recentTargets.
        if (pendingTargets != null) {
            recentTargets = new short[pendingTargets.length];
            for (int i = 0; i < pendingTargets.length; i++) {
                recentTargets[i] = pendingTargets[i];
            }
            pendingTargets = null;
        }
        // In game mode 4, every 20 frames, when this actor's moveTarget belongs to it, every still
        // actor whose own moveTarget overlaps it is moved apart.
        if (Config.gameMode == 4 && moveTarget != null && ((Actor) moveTarget).id == id && GameState.frame % 20 == 0) {
            moveTarget.resetAnimation(0, 0);
            for (int i = 0; i < GameScreen2.actors.size(); i++) {
                Actor other;
                if ((other = (Actor) GameScreen2.actors.get(i)) != this && other.moveTarget != null && ((Actor) other.moveTarget).id == other.id && other.velX == 0
                        && other.velY == 0) {
                    other.moveTarget.resetAnimation(0, 0);
                    if (MathUtil.overlaps(moveTarget, other.moveTarget)) {
                        // An actor 48 or more units from its anchor tries up to four random
                        // offsets of 24 to 48 on each axis, keeping the first tile that is not
                        // blocked. If all four are blocked, the last offset is used anyway.
                        if (MathUtil.abs(other.anchorX - other.x) >= 48 || MathUtil.abs(other.anchorY - other.y) >= 48) {
                            int newX = 0;
                            int newY = 0;
                            for (int attempt = 0; attempt < 4; attempt++) {
                                newX = other.x + MathUtil.randomBetween(24, 48);
                                newY = other.y + MathUtil.randomBetween(24, 48);
                                if (!Config.isBlockedTile(GameState.map.tileAt(newX, newY))) {
                                    break;
                                }
                            }
                            other.destX = newX;
                            other.destY = newY;
                            other.anchorX = other.x;
                            other.anchorY = other.y;
                            continue;
                        }
                        // An actor still near its anchor is sent back to it, and in both cases the
                        // anchor becomes its current position.
                        other.destX = other.anchorX;
                        other.destY = other.anchorY;
                        other.anchorX = other.x;
                        other.anchorY = other.y;
                    }
                }
            }
        }
        // Drops and reselects the target before auto-combat uses it, and refreshes the soft keys
        // after the death handling above.
        updateTarget(false);
        updateSoftKeys();
        summonTimer1++;
        summonTimer2++;
        autoBlock: {
            // Automatic play runs only while alive and not paused; any other case switches auto
            // mode off. The labelled block lets the bag-full check skip the pickup loop for one
            // frame.
            if (state != 4 && hp > 0 && !paused) {
                if (autoAttack) {
                    // Below the threshold, the cached potion is used on every frame the threshold
                    // stays crossed. The cache is searched again when it is empty or after 500
                    // frames, so a better potion picked up later gets used.
                    if (needsRestore((byte) 1)) {
                        if (currentScene == null || currentScene.count <= 0 || summonTimer1 >= 500) {
                            currentScene = findSummon((byte) 1);
                            summonTimer1 = 0;
                        }
                        if (currentScene != null && currentScene.count > 0) {
                            currentScene.use();
                        }
                    }
                    if (needsRestore((byte) 2)) {
                        if (lastScene == null || lastScene.count <= 0 || summonTimer2 >= 500) {
                            lastScene = findSummon((byte) 2);
                            summonTimer2 = 0;
                        }
                        if (lastScene != null && lastScene.count > 0) {
                            lastScene.use();
                        }
                    }
                }
                // The auto loop needs stance 1 or more, a state other than 2, and
                // Images.autoEnabled. Stance 2 limits each pass to a single slot.
                if (stance >= 1 && state != 2 && Images.autoEnabled) {
                    int singleSkill = stance == 2 ? 1 : 0;
                    autoSkill: {
                        // Throttled to every fifth frame, more than a second after the last
                        // automatic skill, and only while no cast is pending.
                        if (GameState.frame % 5 == 0 && GameState.currentTime - lastActionTime > 1000L && castTask == null) {
                            if (chasing) {
                                // The chase ends within two tiles of the anchor. A path is only
                                // planned while standing without one, from the current tile to the
                                // anchor's, and a result longer than 80 steps is dropped.
                                if (Actor.distanceBetween(x, y, targetX, targetY) <= Config.tileSize << 1) {
                                    chasing = false;
                                }
                                if (path == null && state == 0) {
                                    GameScreen2.player.destX = GameScreen2.player.x;
                                    GameScreen2.player.destY = GameScreen2.player.y;
                                    path = GameState.map.findPath(targetX / Config.tileSize, targetY / Config.tileSize, x / Config.tileSize, y / Config.tileSize, 80, this);
                                    if (path != null && path.length > 80) {
                                        path = null;
                                    }
                                }
                            } else if (guardTarget == null || GameScreen2.target == null || guardTarget != GameScreen2.target) {
                                // Leash rules, measured from the anchor, with chaseRange at its
                                // default of 200 and a target maxHp of 1000. Beyond 400 it always
                                // chases. Between 300 and 400 it keeps fighting only a target with
                                // aggro at 100 hp or less. Between 200 and 300 it keeps fighting a
                                // target with aggro at 950 hp or less.
                                if ((dist = Actor.distanceBetween(x, y, targetX, targetY)) <= chaseRange + 200) {
                                    if (dist > chaseRange + 100 && (GameScreen2.target == null || GameScreen2.target.hp > GameScreen2.target.maxHp / 10 || GameScreen2.target.aggro == 0)) {
                                        chasing = true;
                                    } else if (dist > chaseRange
                                            && (GameScreen2.target == null || GameScreen2.target.hp > GameScreen2.target.maxHp - GameScreen2.target.maxHp / 20 || GameScreen2.target.aggro == 0)) {
                                        chasing = true;
                                    }
                                } else {
                                    chasing = true;
                                }
                            }
                            if (!chasing) {
                                attackMode = 0;
                                Actor target;
                                // A type 0 target, with no guard target or a type 0 one, must pass
                                // canAttack; if it fails, stance drops to 0 and the pass ends.
                                if ((target = GameScreen2.target) != null && target.type == 0 && (guardTarget == null || guardTarget.type == 0)) {
                                    if (!canAttack(target)) {
                                        stance = 0;
                                        break autoSkill;
                                    }
                                } else {
                                    // Otherwise a missing, protected, non-monster, dying or dead
                                    // target is replaced by the nearest monster, which is marked
                                    // with effect 24 and flags auto attack as active.
                                    if (target == null || target.isProtected() || target.type != 1 || target.dying || target.hp <= 0) {
                                        findNearestMonster();
                                        if (GameScreen2.target != null) {
                                            if (GameScreen2.target.type != 1) {
                                                break autoSkill;
                                            }
                                            GameScreen2.spawnEffect((short) 24, 0, GameScreen2.target.x, GameScreen2.target.y, GameScreen2.target.id, GameScreen2.target.type,
                                                    (byte) 0, null);
                                            Images.autoAttackActive = true;
                                        }
                                    }
                                    Actor newTarget;
                                    if ((newTarget = GameScreen2.target) == null || newTarget.type != 1) {
                                        break autoSkill;
                                    }
                                }
                                // Rotation example: with six slots and autoSkillIndex 4, slots 4,
                                // 5, 0, 1, 2 and 3 are tried in that order; if slot 5 fires, the
                                // next pass starts at 6 % 6 = 0. In single-skill mode only
                                // autoSkillIndex % length is tried, and the index then becomes 2.
                                int length = skillBar[0].length;
                                for (int i = 0; i < length; i++) {
                                    int index = (i + autoSkillIndex) % length;
                                    if (singleSkill != 0) {
                                        index = autoSkillIndex % length;
                                        autoSkillIndex = 2;
                                    }
                                    TileSlot tile;
                                    Item3 skill;
                                    // A slot fires only if it holds a skill whose cooldown is
                                    // ready, whose kind is not 2, and whose mana cost after the
                                    // surcharge is within current mp.
                                    if ((tile = skillBar[Hero.slotSet][index]).skill != null && CounterEntry.get(tile.skill.cooldownId).isReady()
                                            && (skill = Item3.get(tile.skill.id)).kind != 2 && skill != null && manaCost(skill.manaCost) <= mp) {
                                        GameScreen2.target.attackWithSlot(index);
                                        lastActionTime = GameState.currentTime;
                                        if (singleSkill == 0) {
                                            autoSkillIndex = index + 1;
                                        }
                                        break;
                                    }
                                    if (singleSkill != 0) {
                                        break;
                                    }
                                }
                            } else {
                                // The counter rises once per throttled pass spent chasing; after
                                // 200 such passes chasing stops, even short of the anchor.
                                attackMode++;
                                if (attackMode > 200) {
                                    chasing = false;
                                }
                            }
                        }
                    }
                    // Runs on frames where frame % 5 is 1, so it never shares a frame with the
                    // skill pass. Column 0 of each entry is the skill id and column 1 must be 1
                    // for the entry to count. castSkill itself re-enables auto mode.
                    if (skillMode == 1 && BuffConfig.entries != null && GameState.frame % 5 == 1) {
                        Item3 buff;
                        // stops at the first enabled buff that castSkill accepts
                        for (int i = 0; i < BuffConfig.entries.length && (BuffConfig.entries[i][1] != 1 || (buff = Item3.get(BuffConfig.entries[i][0])) == null
                                || manaCost(buff.manaCost) > mp || !CounterEntry.get(buff.cooldownId).isReady() || !castSkill(buff)); i++) {
                        }
                    }
                }
                // Every 200 frames: once waveStarted is set, the message is shown and the labelled
                // block is left, skipping the pickup loop for that frame; otherwise the inventory
                // size is compared with maxEnergy.
                if (tipsEnabled) {
                    if (GameState.frame % 200 == 0) {
                        if (waveStarted) {
                            Images.showMessage(Strings.bagFullText, Fonts.alertFont);
                            break autoBlock;
                        }
                        if (Hero.inventoryList.size() >= maxEnergy) {
                            waveStarted = true;
                        }
                    }
                    // Each drop that has no master and no request sent yet gets one pickup
                    // request, if its type passes the filters and it is within viewRange.
                    // pickupSent stops repeats.
                    for (int i = 0; i < GameScreen2.actors.size(); i++) {
                        Actor drop;
                        if ((drop = (Actor) GameScreen2.actors.get(i)) != null && !drop.pickupSent && drop.master == null) {
                            int wanted = 0;
                            // Types 5 and 7 are always wanted. Type 4 with subType 5 is wanted
                            // only when filters[2] is 0.
                            if (drop.type != 5 && drop.type != 7) {
                                if (drop.type == 4 || drop.type == 3) {
                                    int allowed;
                                    if (drop.type == 4) {
                                        if (drop.subType == 5) {
                                            if (PickupSettings.filters[2] == 0) {
                                                allowed = 1;
                                            } else {
                                                allowed = 0;
                                            }
                                        } else if (PickupSettings.filters[1] != 3) {
                                            // For other type 4 drops, filters[1] 0 takes all, 2
                                            // only subType 4, 1 only subType 6, and 3 none.
                                            if (PickupSettings.filters[1] == 0) {
                                                allowed = 1;
                                            } else if (drop.subType == 4 && PickupSettings.filters[1] == 2) {
                                                allowed = 1;
                                            } else if (drop.subType == 6 && PickupSettings.filters[1] == 1) {
                                                allowed = 1;
                                            } else {
                                                allowed = 0;
                                            }
                                        } else {
                                            allowed = 0;
                                        }
                                    } else if (drop.type == 3 && !waveStarted && PickupSettings.filters[0] != 3) {
                                        // For type 3 drops, filters[0] 0 takes all and any other
                                        // value below 3 takes only subTypes above it: with 1,
                                        // subType 2 is wanted and subType 1 is not. None are taken
                                        // once waveStarted is set.
                                        if (PickupSettings.filters[0] == 0) {
                                            allowed = 1;
                                        } else if (drop.subType > PickupSettings.filters[0]) {
                                            allowed = 1;
                                        } else {
                                            allowed = 0;
                                        }
                                    } else {
                                        allowed = 0;
                                    }
                                    if (allowed != 0) {
                                        wanted = 1;
                                    }
                                }
                            } else {
                                wanted = 1;
                            }
                            // distanceBetween is compared strictly below viewRange here.
                            if (wanted != 0 && Actor.distanceBetween(x, y, drop.x, drop.y) < viewRange) {
                                GameServer.getInstance().sendPickup(drop.id, drop.type);
                                drop.pickupSent = true;
                            }
                        }
                    }
                }
            } else {
                // Dead or paused, so auto mode is switched off.
                setAutoMode(false);
            }
        }
        // While pushed, collisions are checked and any path is discarded. The push ends when both
        // axes are strictly closer than speed to the destination, a tighter test than the path
        // step's.
        if (pushed) {
            checkCollision();
            if (super.path != null) {
                super.path = null;
            }
            if (MathUtil.abs(x - destX) < speed && MathUtil.abs(y - destY) < speed) {
                pushed = false;
            }
        } else if (super.path == null && castTask != null) {
            // The cast task runs only when no path is active; a task marked cancelled is dropped
            // here.
            if (castTask.cancelled) {
                castTask = null;
            } else {
                castTask.run();
            }
        }
        // Each entry loses the real milliseconds since its last update. Counting stops once
        // remaining is at or below -150: for example 100 remaining with 40 ms elapsed leaves 60.
        Enumeration enumeration = statusTable.keys();
        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            CounterEntry entry;
            if ((entry = (CounterEntry) statusTable.get(key)).remaining > -150) {
                entry.remaining = (int) (entry.remaining - (GameState.currentTime - entry.lastTime));
                entry.lastTime = GameState.currentTime;
            }
        }
        // The tutorial flag is set after 61 frames.
        if (!tutorialDone && ++tutorialTimer > 60) {
            tutorialDone = true;
            tutorialTimer = 0;
        }
        // A queued attack is only kept while in state 2.
        if (GameScreen2.attackQueued && state != 2) {
            GameScreen2.attackQueued = false;
        }
        // the shown experience value counts down towards the real one in steps
        if (counter > experience) {
            Images.expBarTimer = 60;
            Images.expBarFlash = 0;
            // The step is a tenth of the gap, at least 100, and is set on the first frame of a gap
            // without subtracting. For example, counter 5000 and experience 2000 give steps of 300
            // until the value reaches 2000 or below, where it snaps to 2000. A gap of 500 uses the
            // minimum of 100.
            if (timerStep2 == 0L) {
                if ((timerStep2 = (counter - experience) / 10L) < 100L) {
                    timerStep2 = 100L;
                }
            } else if ((counter -= timerStep2) <= experience) {
                counter = experience;
                timerStep2 = 0L;
            }
        } else {
            counter = experience;
            timerStep2 = 0L;
        }
        // Phase 0 goes to 4 in a safe zone or when the anchor has a zero coordinate, and otherwise
        // to 1. Phase 1 plans a path of up to 200 steps to the anchor. Phase 2 waits until that
        // path is gone.
        if (phase != 4 && phase != 3 && phase != 6) {
            if (phase == 0) {
                phaseTimer = 0;
                if (!GameState.map.isSafeZone()) {
                    if (targetX != 0 && targetY != 0) {
                        phase = 1;
                    } else {
                        phase = 4;
                    }
                } else {
                    phase = 4;
                }
            } else if (phase == 1) {
                GameScreen2.player.destX = GameScreen2.player.x;
                GameScreen2.player.destY = GameScreen2.player.y;
                // The current destination is reset to the current position before planning, so the
                // path starts from where the actor stands.
                path = GameState.map.findPath(targetX / Config.tileSize, targetY / Config.tileSize, x / Config.tileSize, y / Config.tileSize, 200, this);
                phase = 2;
            } else if (phase == 2) {
                // Once the path is finished or none was found, it targets the nearest monster,
                // enters auto mode, appends a timestamped line to chatLog and shows it, then moves
                // to phase 5.
                if (path == null) {
                    findNearestMonster();
                    setAutoMode(true);
                    phase = 5;
                    String log = Hero.chatLog;
                    Hero.chatLog = new StringBuffer(String.valueOf(log)).append(Strings.notifyLinePrefix).append(GameState.timeString()).append("\n").toString();
                    GameState.notifier.show(Strings.notifyTitle, "", Hero.chatLog, (byte) 1, false);
                }
            } else if (phase == 5 && ++phaseTimer % 200 == 0) {
                // Every 200 frames in phase 5: if stance has been changed from defaultMode, it
                // retries the monster search up to 10 times until a type 1 target exists, then
                // re-enters auto mode. If stance still equals defaultMode, the run ends in phase
                // 4.
                if (stance != defaultMode) {
                    int tries = 0;
                    do {
                        tries++;
                        findNearestMonster();
                    } while (tries != 10 && (GameScreen2.target == null || GameScreen2.target.type != 1));
                    setAutoMode(true);
                    phaseTimer = 0;
                } else {
                    phase = 4;
                }
            }
        }
        super.update();
    }

    /**
     * Lane-mode step, used while moveTarget is set: it moves the actor, handles lane switches,
     * moves moveTarget with it and emits dust. Seeing an obstacle returns early and skips
     * updateCharge and reloadState for that frame.
     */
    public final void tick() {
        if (moveTarget != null) {
            y += velY;
            x += velX;
            if (moveTimer > 0) {
                moveTimer--;
            }
            // A new lane starts a six-frame move at 4 units per frame, 24 units, which is exactly
            // one lane spacing. Random changes are then held off for 50 frames.
            if (facing != lastFacing) {
                turnTimer = 6;
                if (facing > lastFacing) {
                    velY = 4;
                } else {
                    velY = -4;
                }
                lastFacing = facing;
                moveTimer = 50;
            }
            // A forced change moves to the neighbouring lane: lane 0 goes to 1, lane 3 to 2, and
            // other lanes go up or down at random. If no switch is in progress, y first snaps to
            // the current lane's row.
            if (turnFlag) {
                if (turnTimer == 0) {
                    // Row of a lane: laneTop - 48 + lane * 24, so lane 0 sits 48 above laneTop and
                    // lane 3 sits 24 below it.
                    y = RaceTrack.laneTop - 48 + lastFacing * 24;
                }
                if (facing == 0) {
                    facing = 1;
                } else if (facing == 3) {
                    facing = 2;
                } else if (MathUtil.randomIntInRange(2) == 0) {
                    facing++;
                } else {
                    facing--;
                }
                turnFlag = false;
            }
            if (moveTarget != null) {
                moveTarget.moveTo(x, y, 0, (byte) direction);
            }
            if (velY != 0) {
                moveTarget.stepAnimation();
            }
            // When the switch timer runs out, vertical motion stops and y is snapped to the lane
            // row to remove any drift.
            if (turnTimer > 0) {
                turnTimer--;
                if (turnTimer == 0) {
                    velY = 0;
                    y = RaceTrack.laneTop - 48 + lastFacing * 24;
                }
            }
            if (GameState.frame % 8 == 0) {
                moveTarget.emitDust(x, y, -1, (byte) direction, -3);
            }
            if (MathUtil.randomIntInRange(4) == 0) {
                moveTarget.emitDust(x, y, 0, (byte) (direction == 0 ? 2 : 0), -3);
            }
            if (GameState.frame % 6 == 0) {
                moveTarget.emitDust(x, y, 2, (byte) direction, -3);
            }
            if (moveTarget != null) {
                moveTarget.updateFrame();
            }
            // With no cooldown, no switch in progress and moveMode 0, each frame has a 1 in 120
            // chance of a random lane change.
            if (moveTimer <= 0 && MathUtil.randomIntInRange(120) == 0 && lastFacing == facing && moveMode == 0) {
                if (facing == 0) {
                    facing = 1;
                } else if (facing == 3) {
                    facing = 2;
                } else if (MathUtil.randomIntInRange(2) == 0) {
                    facing++;
                } else {
                    facing--;
                }
            }
            // In moveModes 0 and 2, an obstacle in the target lane whose right edge lies between
            // 80 and 120 past scrollX forces a lane change on the next tick.
            if (moveMode == 0 || moveMode == 2) {
                for (int i = 0; i < RaceTrack.obstacles.size(); i++) {
                    Particle obstacle = (Particle) RaceTrack.obstacles.get(i);
                    if (obstacle.lane == facing && obstacle.posX + obstacle.width > RaceTrack.scrollX + 80 && obstacle.posX + obstacle.width < RaceTrack.scrollX + 120) {
                        turnFlag = true;
                        return;
                    }
                }

                // In aiState 2, after 100 counted frames or once no obstacles remain, scrolling
                // stops, aiState becomes 12 and GameScreen2.player moves right at 5. finish is
                // called when x passes 50 short of the screen edge.
                if (aiState == 2) {
                    moveCount++;
                    if (RaceTrack.obstacles.size() == 0 || moveCount > 100) {
                        aiState = 12;
                        RaceTrack.scrollSpeed = 0;
                        GameScreen2.player.velX = 5;
                    }
                }

                if (aiState == 12 && x > GameCanvas.screenWidth - 50) {
                    RaceTrack.finish();
                }
            } else if (moveMode == 1) {
                // In moveMode 1 with aiState 0, an obstacle in the lane between 50 and 65 past
                // scrollX stops scrolling and sends GameScreen2.player left at 3, drifting 1 per
                // frame: down from lanes 0 and 1, up from lanes 2 and 3.
                if (aiState == 0) {
                    for (int i = 0; i < RaceTrack.obstacles.size(); i++) {
                        Particle obstacle = (Particle) RaceTrack.obstacles.get(i);
                        if (obstacle.lane == facing && obstacle.posX + obstacle.width > RaceTrack.scrollX + 50 && obstacle.posX + obstacle.width < RaceTrack.scrollX + 65) {
                            aiState = 1;
                            RaceTrack.scrollSpeed = 0;
                            GameScreen2.player.velX = -3;
                            if (lastFacing < 2) {
                                GameScreen2.player.velY = 1;
                                return;
                            }
                            GameScreen2.player.velY = -1;
                            return;
                        }
                    }

                } else if (aiState == 1 && x < 0) {
                    // Leaving the left edge in aiState 1 reports result 1 once, because aiState
                    // then becomes 11.
                    GameServer.getInstance().sendRaceResult((byte) 1, (byte) 0);
                    aiState = 11;
                }
            }
        }
        updateCharge();
        reloadState(actionId);
    }

    /**
     * Moves right at 3 per frame while the vertical speed toggles between 0 and 1 at random, then
     * reports result 2 once near the right edge in aiState 12. Setting aiState to 22 stops a
     * repeat.
     */
    public final void updateRaceExit() {
        velX = 3;
        // A toggle is tried every tenth frame and succeeds one time in four.
        if (GameState.frame % 10 == 0 && MathUtil.randomIntInRange(4) == 0) {
            if (velY == 0) {
                velY = 1;
            } else {
                velY = 0;
            }
        }
        y += velY;
        x += velX;
        if (moveTarget != null) {
            moveTarget.moveTo(x, y, 0, (byte) direction);
        }
        if (velY != 0) {
            moveTarget.stepAnimation();
        }
        if (GameState.frame % 8 == 0) {
            moveTarget.emitDust(x, y, -1, (byte) direction, -3);
        }
        if (MathUtil.randomIntInRange(4) == 0) {
            moveTarget.emitDust(x, y, 0, (byte) (direction == 0 ? 2 : 0), -3);
        }
        if (GameState.frame % 6 == 0) {
            moveTarget.emitDust(x, y, 2, (byte) direction, -3);
        }
        if (moveTarget != null) {
            moveTarget.updateFrame();
        }
        updateCharge();
        reloadState(actionId);
        if (aiState == 12 && x > GameCanvas.screenWidth - 50) {
            GameServer.getInstance().sendRaceResult((byte) 2, (byte) 0);
            aiState = 22;
        }
    }

    /**
     * Escort step: until the companion is ready, it scans for the actor whose id matches the first
     * party member. It then mirrors this actor's position, animation and dust onto the companion
     * and moves according to stateSub.
     */
    public final void updateEscort() {
        if (pet == null || !pet.ready) {
            for (int i = GameScreen2.actors.size() - 1; i >= 0; i--) {
                Actor actor = (Actor) GameScreen2.actors.get(i);
                if (partyList.size() > 0 && ((Friend) partyList.get(0)).memberId == actor.id) {
                    boolean ready = true;
                    // ready stays true only on the pass that creates the companion and also finds
                    // both bodyParts and a clan on the actor; a companion that already existed
                    // gets false.
                    if (pet == null) {
                        pet = new Inventory(actor.id, actor.x, actor.y, 0, (byte) actor.direction);
                    } else {
                        ready = false;
                    }
                    if (actor.bodyParts != null) {
                        pet.setParts(actor.bodyParts, actor.team);
                    } else {
                        ready = false;
                    }
                    if (actor.clan != null) {
                        pet.iconId = actor.clan.iconId;
                    } else {
                        ready = false;
                    }
                    pet.ready = ready;
                }
            }
        }
        if (pet != null) {
            if (pet != null) {
                pet.moveTo(x, y, 0, (byte) direction);
            }
            if (velY != 0) {
                pet.stepAnimation();
            }
            // No dust is emitted while stateSub is 2.
            if (stateSub != 2) {
                if (GameState.frame % 8 == 0) {
                    pet.emitDust(x, y, -1, (byte) direction, -3);
                }
                if (MathUtil.randomIntInRange(4) == 0) {
                    pet.emitDust(x, y, 0, (byte) (direction == 0 ? 2 : 0), -3);
                }
                if (GameState.frame % 6 == 0) {
                    pet.emitDust(x, y, 2, (byte) direction, -3);
                }
            }
            pet.updateFrame();
        }
        // stateSub 0, 1 and 3 move with a collision check; 2 moves without one and adds 1 to the
        // vertical speed each frame up to 10.
        if (stateSub == 0) {
            checkCollision();
            y += velY;
            x += velX;
        } else if (stateSub == 1) {
            checkCollision();
            y += velY;
            x += velX;
        } else if (stateSub == 2) {
            y += velY;
            x += velX;
            if (velY < 10) {
                velY++;
            }
        } else if (stateSub == 3) {
            checkCollision();
            y += velY;
            x += velX;
        }
        if (!ViewState.cameraLocked) {
            // The camera keeps GameScreen2.player centred horizontally and two thirds of the way
            // down: with a screen height of 320, 320 / 3 = 106, shifted left once gives 212.
            Renderer.camera.lookAt(GameScreen2.player.x - GameCanvas.screenWidth / 2, GameScreen2.player.y - (GameCanvas.screenHeight / 3 << 1));
        }
        updateCharge();
        updateHud();
        updateTiles();
    }

    /**
     * Same companion handling as updateEscort, but the caller's step decides whether stateSub 2
     * keeps collisions (step 0) or accelerates downward. stateSub 3 skips collisions and speeds up
     * horizontally to 4. The camera is not moved here.
     */
    public final void updateEscortStep(byte step) {
        if (pet == null || !pet.ready) {
            for (int i = GameScreen2.actors.size() - 1; i >= 0; i--) {
                Actor actor = (Actor) GameScreen2.actors.get(i);
                if (partyList.size() > 0 && ((Friend) partyList.get(0)).memberId == actor.id) {
                    boolean ready = true;
                    if (pet == null) {
                        pet = new Inventory(actor.id, actor.x, actor.y, 0, (byte) actor.direction);
                    } else {
                        ready = false;
                    }
                    if (actor.bodyParts != null) {
                        pet.setParts(actor.bodyParts, actor.team);
                    } else {
                        ready = false;
                    }
                    if (actor.clan != null) {
                        pet.iconId = actor.clan.iconId;
                    } else {
                        ready = false;
                    }
                    pet.ready = ready;
                }
            }
        }
        if (pet != null) {
            if (pet != null) {
                pet.moveTo(x, y, 0, (byte) direction);
            }
            if (velY != 0) {
                pet.stepAnimation();
            }
            if (stateSub != 2) {
                if (GameState.frame % 8 == 0) {
                    pet.emitDust(x, y, -1, (byte) direction, -3);
                }
                if (MathUtil.randomIntInRange(4) == 0) {
                    pet.emitDust(x, y, 0, (byte) (direction == 0 ? 2 : 0), -3);
                }
                if (GameState.frame % 6 == 0) {
                    pet.emitDust(x, y, 2, (byte) direction, -3);
                }
            }
            pet.updateFrame();
        }
        if (stateSub == 0) {
            checkCollision();
            y += velY;
            x += velX;
        } else if (stateSub == 1) {
            checkCollision();
            y += velY;
            x += velX;
        } else if (stateSub == 2) {
            if (step == 0) {
                checkCollision();
                y += velY;
                x += velX;
            } else {
                y += velY;
                x += velX;
                if (velY < 10) {
                    velY++;
                }
            }
        } else if (stateSub == 3) {
            y += velY;
            x += velX;
            if (velX < 4) {
                velX++;
            }
        }
        updateCharge();
        updateHud();
        updateTiles();
    }

    /**
     * Compares a truncated percentage with the Settings threshold: hp 35 of 120 gives 3500 / 120 =
     * 29, which passes a threshold of 30. The hp check never passes on maps 985 and 986.
     */
    private boolean needsRestore(byte kind) {
        if (kind == 1) {
            if (GameState.map.mapId == 986 || GameState.map.mapId == 985) {
                return false;
            }
            if (hp * 100 / maxHp <= Settings.hpThreshold) {
                return true;
            }
        } else if (kind == 2 && mp * 100 / maxMp <= Settings.mpThreshold) {
            return true;
        }
        return false;
    }

    /**
     * Picks among category 4 items with count above zero whose potionType matches. potionOrder 0
     * keeps the lowest value and 1 the highest; ties keep the earlier item, and any other order
     * keeps the first match.
     */
    private static Item findSummon(byte kind) {
        Item best = null;
        for (int i = 0; i < inventoryList.size(); i++) {
            Item item;
            if ((item = (Item) inventoryList.get(i)).category != 4 || kind != item.potionType || item.count <= 0) {
                continue;
            }
            if (best == null || Settings.potionOrder == 0 && item.value < best.value || Settings.potionOrder == 1 && item.value > best.value) {
                best = item;
            }
        }

        return best;
    }

    /**
     * Unattended town walking: keeps the automatic soft keys, pings every 125 frames, and now and
     * then walks to a random waypoint. It falls back to auto mode whenever no path is active.
     */
    public final void wanderTown() {
        if (((Widget) GameState.screen).leftCommand != GameState.screen.autoLeftCommand || GameState.screen.rightCommand != GameState.screen.autoRightCommand) {
            ((Widget) GameState.screen).leftCommand = GameState.screen.autoLeftCommand;
            GameState.screen.rightCommand = GameState.screen.autoRightCommand;
            ((Widget) this).centerCommand = null;
        }
        if (GameState.frame % 125 == 0) {
            GameServer.getInstance().sendPing((byte) 0);
        }
        // A walk is tried every 75 frames, or on every frame until the first walk has started, and
        // each try succeeds one time in three when not in state 2.
        if (GameState.frame % 75 == 0 || !walked) {
            if (MathUtil.randomIntInRange(3) == 0 && state != 2) {
                GameScreen2.player.destX = GameScreen2.player.x;
                GameScreen2.player.destY = GameScreen2.player.y;
                if (GameScreen2.player.path != null) {
                    GameScreen2.player.pathIndex = 1;
                }
                // Up to ten draws look for a waypoint other than the last one; if all ten repeat
                // it, the previous waypoint is used again.
                for (int i = 0; i < 10; i++) {
                    int pick = MathUtil.randomIntInRange(Actor.waypoints.length);
                    if (pick != pickIndex) {
                        pickIndex = pick;
                        break;
                    }
                }
                super.path = GameState.map.findPath(Actor.waypoints[pickIndex][0], Actor.waypoints[pickIndex][1], GameScreen2.player.x / Config.tileSize, GameScreen2.player.y / Config.tileSize, 200, this);
                Hero.stance = 0;
                walked = true;
            }
        }
        if (super.path == null) {
            setAutoMode(true);
        }
    }

    /**
     * Does nothing in game mode 3 or while a portal is active. Movement keys are read only when
     * standing or walking, initialized, without a path and alive; slot, menu and soft keys are
     * read even while paused.
     */
    public final void handleInput() {
        if (Config.gameMode != 3 && portalType == 0) {
            if (!paused) {
                boolean moved = false;
                // Velocity is cleared first, so releasing every direction key stops the actor on
                // this frame.
                if (state != 4 && state != 2 && state != 3 && initialized && super.path == null && hp > 0) {
                    velX = 0;
                    velY = 0;
                    // remember the order in which the direction keys went down; the latest one wins
                    for (int key = 0; key < 4; key++) {
                        if (GameState.isHeld(key)) {
                            if (idleSlots[key] == -1) {
                                idleSlots[key] = idleCount;
                                idleCount++;
                            }
                        } else {
                            idleSlots[key] = -1;
                        }
                    }
                    int latest = -1;
                    int pressedKey = -1;
                    // The key pressed last wins. Hold right and it gets 0, then press up and it
                    // gets 1, so the actor moves up; release up and it moves right again.
                    for (int key = 0; key < idleSlots.length; key++) {
                        if (idleSlots[key] > latest) {
                            latest = idleSlots[key];
                            pressedKey = key;
                        }
                    }
                    // Left and right also set faceDir; up and down leave it unchanged and use
                    // speedAlt in game mode 4.
                    if (pressedKey > -1) {
                        switch (pressedKey) {
                            case 0:
                                state = 1;
                                faceDir = 0;
                                velX = -speed;
                                velY = 0;
                                break;

                            case 1:
                                state = 1;
                                if (Config.gameMode == 4) {
                                    velY = -speedAlt;
                                } else {
                                    velY = -speed;
                                }
                                velX = 0;
                                break;

                            case 2:
                                state = 1;
                                faceDir = 2;
                                velX = speed;
                                velY = 0;
                                break;

                            case 3:
                                state = 1;
                                if (Config.gameMode == 4) {
                                    velY = speedAlt;
                                } else {
                                    velY = speed;
                                }
                                velX = 0;
                                break;

                            default:
                                break;
                        }
                    } else {
                        idleCount = 0;
                    }
                    // Standing still counts idle frames for the move report in update; any
                    // movement resets that count and leaves auto mode.
                    if (velX == 0 && velY == 0) {
                        if (idleTicks != -1) {
                            idleTicks++;
                        }
                    } else {
                        moved = true;
                        idleTicks = 0;
                        setAutoMode(false);
                    }
                }
                // Walking by hand cancels a pending cast.
                if (moved) {
                    castTask = null;
                }
                // Key 6 opens the quick menu for a target, but only outside safe zones.
                if (GameState.isPressed(6) && GameScreen2.target != null) {
                    GameState.consume(6);
                    if (!GameState.map.isSafeZone()) {
                        GameScreen2.quickMenu.show(2);
                    }
                }
                if (GameState.isPressed(8)) {
                    GameState.consume(8);
                    GameState.screen.keyEightCommand.perform();
                }
            }
            // Only the first pressed of keys 1, 3, 5, 7 and 9 is handled, mapped to slots 0 to 4;
            // useSlot clears the key state itself.
            if (GameState.isPressed(1)) {
                useSlot(0);
            } else if (GameState.isPressed(3)) {
                useSlot(1);
            } else if (GameState.isPressed(5)) {
                useSlot(2);
            } else if (GameState.isPressed(7)) {
                useSlot(3);
            } else if (GameState.isPressed(9)) {
                useSlot(4);
            }
            if (GameState.isPressed(10)) {
                GameState.consume(10);
                GameState.screen.keyTenCommand.perform();
            }
            // The soft keys also respond to keys 12 and 13 in touch mode.
            if (GameState.keys[40] || (GameState.touchMode && GameState.keys[12])) {
                GameState.clearKey(40);
                GameState.clearKey(12);
                GameState.screen.mainLeftCommand.perform();
            }
            if (GameState.keys[41] || (GameState.touchMode && GameState.keys[13])) {
                GameState.clearKey(41);
                GameState.clearKey(13);
                GameState.screen.mainRightCommand.perform();
            }
            if (GameState.isPressed(4)) {
                GameState.consume(4);
                if (GameState.touchMode) {
                    Images.openTouchMenu();
                } else {
                    openMenu((byte) 4);
                }
            }
            // Each shortcut opens the menu and returns, so later shortcuts are not read on the
            // same frame.
            if (GameState.isShortcutEnabled()) {
                if (GameState.isPressed(11)) {
                    GameState.consume(11);
                    openMenu((byte) 11);
                    return;
                }
                if (GameState.isPressed(12)) {
                    GameState.consume(12);
                    openMenu((byte) 12);
                    return;
                }
                if (GameState.isPressed(13)) {
                    GameState.consume(13);
                    openMenu((byte) 13);
                    return;
                }
                if (GameState.isPressed(14)) {
                    GameState.consume(14);
                    openMenu((byte) 14);
                    return;
                }
                if (GameState.isPressed(16)) {
                    GameState.consume(16);
                    openMenu((byte) 16);
                    return;
                }
                if (GameState.isPressed(15)) {
                    GameState.consume(15);
                    GameState.screen.keyFifteenCommand.perform();
                }
            }
        }
    }

    /**
     * Opens the menu over the current screen after telling the server and resetting input. The tab
     * is set only if the menu actually became current: key 11 selects tab 0, 16 tab 1, 13 tab 2,
     * 14 tab 3, 12 tab 4, and 4 tab 5 when exactly six tabs exist.
     */
    private void openMenu(byte key) {
        GameServer.getInstance().sendMenuOpen();
        GameState.dialog.setMode((byte) 0);
        GameState.menuScreen.open(GameState.screen);
        resetInput();
        GameState.resetKeys();
        if (GameState.currentScreen == GameState.menuScreen) {
            if (key == 11) {
                GameState.menuScreen.selectedTab = 0;
            } else if (key == 12) {
                GameState.menuScreen.selectedTab = 4;
            } else if (key == 13) {
                GameState.menuScreen.selectedTab = 2;
            } else if (key == 14) {
                GameState.menuScreen.selectedTab = 3;
            } else if (key == 16) {
                GameState.menuScreen.selectedTab = 1;
            } else if (key == 4 && GameState.menuScreen.tabs.size() == 6) {
                GameState.menuScreen.selectedTab = 5;
            }
            GameState.menuScreen.refresh();
            GameState.menuScreen.list.reset();
        }
    }

    /**
     * Drops a target that is a dead or dying monster or is more than 60 units beyond viewRange.
     * Then, when there is no target and the state is neither 2 nor 4, it picks a new one within
     * viewRange.
     */
    public final void updateTarget(boolean skipNpc) {
        if (GameScreen2.target != null && (GameScreen2.target.type == 1 && (GameScreen2.target.state == 4 || GameScreen2.target.dying)
                || Actor.distanceBetween(GameScreen2.target.x, GameScreen2.target.y, x, y) > viewRange + 60)) {
            GameScreen2.target = null;
            ((Widget) GameState.screen).centerCommand = null;
            if (Images.autoAttackActive) {
                Images.autoAttackActive = false;
            }
        }
        if (state == 2 || state == 4) {
            return;
        }
        if (GameScreen2.target == null) {
            int actorCount = GameScreen2.actors.size();
            // The start offset is clamped to the last index, since the actor list can shrink
            // between calls.
            if (targetIndex > actorCount - 1) {
                targetIndex = actorCount - 1;
            }
            // Priorities by type: 2 gives 3, 3 and 4 give 2, 1 gives 1, 0 gives 0; other types
            // give -1. A higher priority always wins, and equal priority needs a shorter distance.
            // With a type 1 actor at 50 and a type 2 at 130, the type 2 is chosen.
            int bestDist = 1000;
            int bestPriority = -1;
            Actor best = null;
            for (int l = 0; l < actorCount; l++) {
                Actor actor = (Actor) GameScreen2.actors.get((l + targetIndex) % actorCount);
                int distance;
                if ((distance = Actor.distanceBetween(actor.x, actor.y, x, y)) <= viewRange) {
                    byte kind = actor.type;
                    int priority = -1;
                    switch (kind) {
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
                    // Type 2 actors are skipped when skipNpc is true.
                    if (priority >= bestPriority && !isNotTarget(actor) && (actor.type != 2 || !skipNpc) && (distance < bestDist || priority > bestPriority)) {
                        best = actor;
                        bestDist = distance;
                        targetIndex = l;
                        bestPriority = priority;
                    }
                }
            }
            if (best != null) {
                GameScreen2.target = best;
                if (!GameState.touchMode) {
                    ((Widget) GameState.screen).centerCommand = GameScreen2.target.targetCommand();
                }
            }
        }
    }

    /**
     * Excludes this class's player, dead or dying actors other than type 0, invisible actors, the
     * current target and type 10.
     */
    private static boolean isNotTarget(Actor actor) {
        if (actor != GameScreen2.player && (actor.state != 4 && !actor.dying || actor.type == 0) && !actor.invisible && (GameScreen2.target == null || actor != GameScreen2.target) && actor.type != 10) {
            return false;
        }
        return true;
    }

    /**
     * Cycles to the next target after the current one in list order, wrapping to the start. It
     * leaves auto mode first and does nothing in state 2; if nothing qualifies, the target is
     * kept.
     */
    public final void nextTarget() {
        setAutoMode(false);
        if (state == 2) {
            return;
        }
        int current = -1;
        if (GameScreen2.target != null) {
            for (int i = 0; i < GameScreen2.actors.size(); i++) {
                Actor actor = (Actor) GameScreen2.actors.get(i);
                if (actor == GameScreen2.target) {
                    current = i;
                    break;
                }
            }
        }
        // With pkMode 0, type 0 actors after the current target are tried first, and every later
        // pass skips type 0. With no current target, the forward passes are skipped.
        if (super.pkMode == 0) {
            if (current >= 0) {
                for (int i = current; i < GameScreen2.actors.size(); i++) {
                    Actor actor = (Actor) GameScreen2.actors.get(i);
                    if (actor.type == 0 && !isNotTarget(actor) && Actor.distanceBetween(actor.x, actor.y, x, y) < viewRange) {
                        GameScreen2.target = actor;
                        if (!GameState.touchMode) {
                            ((Widget) GameState.screen).centerCommand = GameScreen2.target.targetCommand();
                        }
                        return;
                    }
                }
            } else {
                current = GameScreen2.actors.size();
            }
        }
        // Forward pass from the current index; the current target itself fails isNotTarget and is
        // skipped.
        if (current >= 0) {
            for (int i = current; i < GameScreen2.actors.size(); i++) {
                Actor actor = (Actor) GameScreen2.actors.get(i);
                if (isNotTarget(actor)) {
                    continue;
                }
                if (super.pkMode == 0 && actor.type == 0) {
                    continue;
                }
                if (Actor.distanceBetween(actor.x, actor.y, x, y) < viewRange) {
                    GameScreen2.target = actor;
                    if (!GameState.touchMode) {
                        ((Widget) GameState.screen).centerCommand = GameScreen2.target.targetCommand();
                    }
                    return;
                }
            }
        } else {
            current = GameScreen2.actors.size();
        }
        // Wrap-around pass over the actors before the current index.
        for (int i = 0; i < current; i++) {
            Actor actor = (Actor) GameScreen2.actors.get(i);
            if (isNotTarget(actor)) {
                continue;
            }
            if (super.pkMode == 0 && actor.type == 0) {
                continue;
            }
            if (Actor.distanceBetween(actor.x, actor.y, x, y) < viewRange) {
                GameScreen2.target = actor;
                if (!GameState.touchMode) {
                    ((Widget) GameState.screen).centerCommand = GameScreen2.target.targetCommand();
                }
                return;
            }
        }
    }

    /**
     * Searches type 1 actors that are alive and have no pickup sent, within 1.5 times viewRange
     * (210 at the default). Each closer one narrows the range, so the strictly nearest wins.
     */
    private void findNearestMonster() {
        int range = viewRange * 3 / 2;
        Actor nearest = null;
        for (int i = 0; i < GameScreen2.actors.size(); i++) {
            Actor actor;
            int distance;
            if ((actor = (Actor) GameScreen2.actors.get(i)) != null && actor.state != 4 && !actor.pickupSent && actor.type != 10 && actor.type == 1
                    && (distance = Actor.distanceBetween(x, y, actor.x, actor.y)) < range) {
                range = distance;
                nearest = actor;
            }
        }

        if (nearest != null) {
            GameScreen2.target = nearest;
            failCount = 0;
            return;
        }
        failCount++;
    }

    /**
     * A paused press is queued and sent as ghost input. Otherwise, when alive and not in state 2
     * or 4, an item in the slot is used first, then an instant skill that canUseOnTarget allows,
     * and finally the target attacks with the slot.
     */
    public final void useSlot(int slot) {
        GameState.resetKeys();
        if (paused) {
            Bullet bullet = new Bullet();
            bullet.slot = slot;
            ghostInputList.add(bullet);
            if (ghostInputList.size() > 4) {
                ghostInputList.remove(0);
            }
            GameServer.getInstance().sendGhostInput((byte) slot);
            return;
        }
        if (state != 2 && state != 4 && hp > 0) {
            TileSlot tile;
            if ((tile = skillBar[slotSet][slot]).item != null) {
                tile.item.use();
                return;
            }
            // Instant skills are refused in safe zones and fall through to the target attack.
            if (tile.skill != null && tile.skill.instant && !GameState.map.isSafeZone() && canUseOnTarget(tile)) {
                castFromSlot(tile);
                return;
            }
            if (GameScreen2.target != null) {
                GameScreen2.target.attackWithSlot(slot);
            }
        }
    }

    /**
     * Touch quick slots only cast skills, never outside safe zones, and empty slots are ignored.
     */
    public final void useQuickSlot(int index) {
        GameState.resetKeys();
        if (state == 2 || state == 4) {
            return;
        }
        if (hp <= 0) {
            return;
        }
        TileSlot tile;
        if ((tile = quickBar[index]) == null) {
            return;
        }

        if (tile.skill != null && !GameState.map.isSafeZone() && canUseOnTarget(tile)) {
            castFromSlot(tile);
        }
    }

    /**
     * Only kind 2 skills pass: target types 1 and 2 are always allowed, type 3 needs canAttack on
     * the current target, and anything else is refused.
     */
    private boolean canUseOnTarget(TileSlot tile) {
        Item3 skill = Item3.get(tile.skill.id);
        if (skill.kind == 2) {
            if (skill.targetType == 1 || skill.targetType == 2) {
                return true;
            } else if (skill.targetType == 3) {
                return canAttack(GameScreen2.target);
            }
        }
        return false;
    }

    /**
     * Casts the first ready, affordable skill, trying slots in the order 2, 0, 1, then 3 onward.
     */
    public final void autoCastBuff() {
        if (state == 4) {
            return;
        }
        if (hp <= 0) {
            return;
        }
        for (int index = 0; index < skillBar[0].length; index++) {
            int newIndex = index;
            if (index == 0) {
                newIndex = 2;
            } else if (index <= 2) {
                newIndex = index - 1;
            }
            TileSlot tile;
            Item3 skill;
            if ((tile = skillBar[slotSet][newIndex]).skill != null
                    && CounterEntry.get((skill = Item3.get(tile.skill.id)).cooldownId).isReady() && mp >= manaCost(skill.manaCost)) {
                castFromSlot(tile);
                return;
            }
        }

    }

    /**
     * Returns true only when a cast task was created. Cooldown, mana, blocking effects and an
     * empty target list each return false.
     */
    private boolean castSkill(Item3 skill) {
        if (skill == null) {
            return false;
        }
        // Auto mode is switched on before any check, so even a refused cast enters it.
        setAutoMode(true);
        if (!CounterEntry.get(skill.cooldownId).isReady()) {
            return false;
        }
        // A kind that does not fit the game mode only shows a message; the cast continues.
        if (Config.gameMode == 4 && skill.kind == 1 || Config.gameMode != 4 && skill.kind == 4) {
            Images.showMessage(Strings.skillModeText, Fonts.alertFont);
        }

        if (mp < manaCost(skill.manaCost)) {
            Images.showMessage(Strings.notEnoughManaText, Fonts.alertFont);
            return false;
        }

        // Effects 1 or 5, or a status of kind 1, block the cast.
        boolean disruptedCast = false;
        int index = 0;
        while (index < effects.size()) {
            Actor2 effect;
            if ((effect = (DelayedAction) effects.get(index)).effectId == 1
                    || effect.effectId == 5) {
                disruptedCast = true;
                break;
            }
            ++index;
        }

        if (!disruptedCast) {
            index = 0;
            while (index < statuses.size()) {
                Compressor status;
                if ((status = (Compressor) statuses.get(index)) != null
                        && status.kind == 1) {
                    disruptedCast = true;
                    break;
                }
                ++index;
            }
        }

        if (disruptedCast) {
            return false;
        }

        ObjectList targetList = new ObjectList();
        ObjectList targets = buildTargets(skill);
        ItemInstance effect = buildEffect(skill);
        if (effect == null || targets.size() == 0) {
            return false;
        }
        // Kinds 1 and 4 remember the target so the leash check in update does not pull away from
        // it.
        if (skill.kind == 1 || skill.kind == 4) {
            guardTarget = GameScreen2.target;
        }

        // The task runs once immediately; with effect 8 it is then marked cancelled, and update
        // discards it on its next pass.
        castTask = new MoveTask(this, targets, effect);
        castTask.run();
        if (hasEffect((short) 8)) {
            castTask.cancelled = true;
        }
        return true;
    }

    /**
     * Adds expPenalty thousandths of the base cost, truncated: a base of 50 with 200 gives 50 +
     * 10000 / 1000 = 60.
     */
    private static int manaCost(int baseCost) {
        return baseCost + baseCost * expPenalty / 1000;
    }

    /**
     * Copies range, effect, cooldown, cost, power and duration from the skill; kind 2 skills also
     * get effect 1 with value 46.
     */
    private static ItemInstance buildEffect(Item3 skill) {
        if (skill == null) {
            return null;
        }
        ItemInstance effect = new ItemInstance(skill.iconId, skill.id);
        if (skill.kind == 2) {
            effect.setEffect((byte) 1, (short) 46, (short) 0);
        }
        effect.range = skill.range;
        effect.effect = skill.effect;
        effect.cooldownId = skill.cooldownId;
        effect.manaCost = skill.manaCost;
        effect.power = skill.power;
        effect.duration = skill.duration;
        return effect;
    }

    /**
     * Non-kind-2 skills hit the current target first, then other actors of the same type within
     * 120 of it that canAttack allows, up to maxTargets entries. Kind 2 skills target this actor
     * and, depending on targetType, the current target.
     */
    private ObjectList buildTargets(Item3 skill) {
        ObjectList targets = new ObjectList();
        if (skill.kind != 2) {
            if (GameScreen2.target == null) {
                return targets;
            }
            targets.add(new SpawnEntry(GameScreen2.target.id, GameScreen2.target.type));
            byte type = GameScreen2.target.type;
            // The size check includes the primary target, so a maxTargets of 1 never adds more.
            for (int i = 0; i < GameScreen2.actors.size()
                    && targets.size() < skill.maxTargets; i++) {
                Actor actor;
                if ((actor = (Actor) GameScreen2.actors.get(i)).type == type && actor != GameScreen2.target
                        && canAttack(actor)
                        && Actor.distanceBetween(GameScreen2.target.x, GameScreen2.target.y, actor.x, actor.y) <= 120) {
                    targets.add(new SpawnEntry(actor.id, type));
                }
            }
        } else {
            if (skill.targetType == 1 || skill.targetType == 2 || skill.targetType == 2) {
                targets.add(new SpawnEntry(id, super.type));
            }

            if (GameScreen2.target != null && (skill.targetType == 2 && GameScreen2.target.type == 0 || skill.targetType == 3)) {
                targets.add(new SpawnEntry(GameScreen2.target.id, GameScreen2.target.type));
            }
        }
        // In game mode 3 each entry found gets a tenth of the actor's maxHp and its hp minus that
        // tenth.
        if (Config.gameMode == 3) {
            for (int i = 0; i < targets.size(); i++) {
                SpawnEntry entry;
                Actor actor;
                if ((actor = Actor.find((int) (entry = (SpawnEntry) targets.get(i)).id, entry.type)) != null) {
                    entry.setValues(actor.maxHp / 10, actor.hp - actor.maxHp / 10, 0);
                }
            }
        }
        return targets;
    }

    public final void castSlot(int slot) {
        castFromSlot(skillBar[slotSet][slot]);
    }

    /**
     * Empty slots are ignored; otherwise the skill is looked up by id and cast through castSkill.
     */
    private void castFromSlot(TileSlot tile) {
        if (tile.skill == null) {
            return;
        }
        castSkill(Item3.get(tile.skill.id));
    }

    /**
     * Keeps the screen's soft and centre commands in line with the mode. A command is written only
     * when it differs from the one already set.
     */
    private void updateSoftKeys() {
        if (GameScreen2.mode == 0) {
            if (GameState.currentScreen == GameState.screen) {
                if (Config.gameMode == 3) {
                    if (((Widget) GameState.screen).leftCommand != GameState.screen.autoLeftCommand || GameState.screen.rightCommand != GameState.screen.autoRightCommand) {
                        ((Widget) GameState.screen).leftCommand = GameState.screen.autoLeftCommand;
                        GameState.screen.rightCommand = GameState.screen.autoRightCommand;
                        ((Widget) this).centerCommand = null;
                        return;
                    }
                } else if (state == 4) {
                    // The revive command is offered in every game mode except 1, 2, 10 and 11, on
                    // the left key or, in touch mode, as the centre command.
                    boolean flag = !(Config.gameMode == 1 || Config.gameMode == 2
                            || Config.gameMode == 10 || Config.gameMode == 11);
                    if (flag) {
                        if (!GameState.touchMode) {
                            if (((Widget) GameState.screen).leftCommand != GameState.screen.reviveCommand) {
                                ((Widget) GameState.screen).leftCommand = GameState.screen.reviveCommand;
                                return;
                            }
                        } else {
                            if (((Widget) GameState.screen).centerCommand != GameState.screen.reviveCommand) {
                                ((Widget) GameState.screen).centerCommand = GameState.screen.reviveCommand;
                                GameState.screen.reviveCommand = Widget.withState(GameState.screen.reviveCommand, 0);
                                return;
                            }
                        }
                    }
                } else {
                    if (!GameState.touchMode) {
                        if (((Widget) GameState.screen).leftCommand != GameState.screen.mainLeftCommand) {
                            ((Widget) GameState.screen).leftCommand = GameState.screen.mainLeftCommand;
                        }
                        if (GameState.screen.rightCommand != GameState.screen.mainRightCommand) {
                            GameState.screen.rightCommand = GameState.screen.mainRightCommand;
                            return;
                        }
                    } else {
                        if (((Widget) GameState.screen).centerCommand == GameState.screen.reviveCommand
                                || ((Widget) GameState.screen).centerCommand == GameState.screen.talkCommand) {
                            ((Widget) GameState.screen).centerCommand = null;
                            return;
                        }
                    }
                }
            }
        } else if (GameScreen2.mode == 1) {
            if (((Widget) GameState.screen).leftCommand != GameState.screen.eventLeftCommand) {
                ((Widget) GameState.screen).leftCommand = GameState.screen.eventLeftCommand;
            }
            if (GameState.screen.rightCommand != GameState.screen.eventRightCommand) {
                GameState.screen.rightCommand = GameState.screen.eventRightCommand;
            }
            if (((Widget) GameState.screen).centerCommand != null) {
                ((Widget) GameState.screen).centerCommand = null;
            }
        }
    }

    /**
     * Rules are checked in order and the first match decides. Null, protected or dead actors and
     * safe zones give false. Monsters are allowed unless they carry the pk flag with the same
     * pkMode, and type 2 is refused.
     */
    public final boolean canAttack(Actor actor) {
        if (actor != null && !actor.isProtected() && actor.state != 4) {
            if (GameState.map.isSafeZone()) {
                return false;
            }
            if (actor.type == 1) {
                if (actor.hasPkFlag() && super.pkMode == actor.pkMode) {
                    return false;
                }
                return true;
            }
            if (actor.type == 2) {
                return false;
            }
            // With a team set, the same team with groupId equal to this id is refused. Teams 0 and
            // 1 may hit team 2, and team 2 may hit any actor that has a team.
            if (super.team != -1) {
                if (actor.team == super.team && actor.groupId == id) {
                    return false;
                }
                if ((super.team == 0 || super.team == 1) && actor.team == 2) {
                    return true;
                }
                if (super.team == 2 && actor.team != -1) {
                    return true;
                }
            }
            // Negative karma is refused; after that, this pkMode 0 or an actor pkMode of 0 or 1 is
            // allowed, and pkMode 2 allows any non-negative actor pkMode.
            if (actor.karma < 0) {
                return false;
            }
            if (super.pkMode == 0) {
                return true;
            }
            if (actor.pkMode == 0) {
                return true;
            }
            if (actor.pkMode == 1) {
                return true;
            }
            if (super.pkMode == 2 && actor.pkMode >= 0) {
                return true;
            }
            // pkMode 3 allows actors outside this clan with non-negative pkMode; modes 4 and up
            // allow a different non-negative pkMode unless the actor's status is 2 or 3.
            if (super.pkMode == 3) {
                boolean sameClan = clan == null ? false
                        : actor.clan == null ? false : clan.clanId != actor.clan.clanId
                                ? false
                                : true;
                if (!sameClan && actor.pkMode >= 0) {
                    return true;
                }
            }
            if (super.pkMode >= 4 && actor.pkMode >= 0 && actor.pkMode != super.pkMode && actor.status != 2 && actor.status != 3) {
                return true;
            }
            // pkMode 1 allows only ids listed in recentTargets.
            if (super.pkMode == 1) {
                for (int i = 0; i < recentTargets.length; i++) {
                    if (actor.id == recentTargets[i]) {
                        return true;
                    }
                }

                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * Sets combatTimer so a position report follows about 70 animation ticks later. It credits
     * kills to quests and hands the targets to a matching unlaunched projectile of the player
     * before broadcasting.
     */
    public final void applySkill(ItemInstance effect, ObjectList targets) {
        combatTimer = 70;
        if (GameScreen2.tutorialStep == 2) {
            TutorialHint.show(false);
        }
        for (int i = 0; i < targets.size(); i++) {
            SpawnEntry spawn = (SpawnEntry) targets.get(i);
            // Processing stops at the first entry that is not a monster.
            if (spawn.type != 1) {
                break;
            }
            if (spawn.hp <= 0) {
                try {
                    short monsterId = spawn.id;
                    Catalog monster;
                    if ((monster = (Catalog) Actor.find((int) monsterId, (byte) 1)) != null) {
                        Quest bestQuest = null;
                        boolean exitFor = false;
                        // Among active quests (status 1), the last one with an unfinished kind 1
                        // objective for this monster template is credited, unless a quest of type
                        // 1 matches, which ends the search at once. Exceptions in this part are
                        // caught and ignored.
                        for (int j = 0; j < questList.size() && !exitFor; j++) {
                            Quest quest;
                            if ((quest = (Quest) questList.get(j)).status != 1) {
                                continue;
                            }
                            for (int k = 0; k < quest.objectives.size(); k++) {
                                ItemAttribute objective;
                                if ((objective = (ItemAttribute) quest.objectives
                                        .get(k)).kind != 1) {
                                    continue;
                                }
                                if (objective.targetId == monster.templateId && objective.progress < objective.required) {
                                    bestQuest = quest;
                                    if (quest.type == 1) {
                                        exitFor = true;
                                    }
                                    break;
                                }
                            }
                        }

                        if (bestQuest != null) {
                            for (int j = 0; j < bestQuest.objectives.size(); j++) {
                                ItemAttribute objective;
                                if ((objective = (ItemAttribute) bestQuest.objectives
                                        .get(j)).kind != 1) {
                                    continue;
                                }
                                if (objective.targetId == monster.templateId
                                        && objective.progress < objective.required) {
                                    objective.progress++;
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }

        boolean find = true;
        // The first projectile of the player that has the same effect, no target, stage 0 and has
        // not launched or finished takes the targets and is hidden. find then tells broadcast that
        // no such projectile was found.
        for (int i = 0; i < GameScreen2.projectiles.size(); i++) {
            Actor2 throwable = (Actor2) GameScreen2.projectiles.get(i);
            if (throwable.stage == 0 && !throwable.launched && !throwable.finished
                    && throwable.effectId == effect.effectId && throwable.targetId == -1
                    && throwable.owner != null
                    && throwable.owner == GameScreen2.player) {
                throwable.setTargets(targets);
                throwable.visible = false;
                throwable.launched = true;
                find = false;
                break;
            }
        }

        Relations.broadcast(targets, this, find);
    }

    /**
     * A skill is preferred over an item when both are given; Cursor is refreshed except in game
     * mode 4.
     */
    public static void setSlot(int slot, ItemInstance item,
                         Item drop) {
        if (item != null) {
            skillBar[slotSet][slot].setSkill(item,
                    item.level);
        } else if (drop != null) {
            skillBar[slotSet][slot].setItem(drop);
        }
        if (Config.gameMode != 4) {
            Cursor.refresh();
        }
    }

    /**
     * Touch mode only: clears all six slots, then fills them in order with kind 2 skills that have
     * a slotIndex of 0 or more, stopping at six.
     */
    public static void rebuildQuickBar() {
        if (!GameState.touchMode) {
            return;
        }
        if (skillList == null) {
            return;
        }

        if (quickBar == null) {
            quickBar = new TileSlot[6];
        }
        for (int i = 0; i < quickBar.length; i++) {
            quickBar[i] = null;
        }
        int pos = 0;
        for (int i = 0; i < skillList.size(); i++) {
            Item3 skill;
            if ((skill = (Item3) skillList.get(i)).slotIndex >= 0 && skill.kind == 2) {
                ItemInstance instance = new ItemInstance(skill.iconId, skill.id);
                quickBar[pos] = new TileSlot();
                instance.cooldownId = skill.cooldownId;
                quickBar[pos].setSkill(instance, skill.level);
                pos++;
            }
            if (pos == 6) {
                return;
            }
        }
    }

    /**
     * A non-fixed duration is lengthened by half under effect 8 and then cut by reduction
     * thousandths: 4000 becomes 6000, and with reduction 100, 6000 - 600 = 5400. Every duration is
     * at least 1000.
     */
    public static void startCooldown(int cooldownId, int duration, boolean fixed, byte type) {
        CounterEntry entry = CounterEntry.get(cooldownId);
        if (!fixed) {
            if (GameScreen2.player.hasEffect((short) 8)) {
                duration += duration / 2;
            }

            duration -= duration * reduction / 1000;
        }
        if (duration < 1000) {
            duration = 1000;
        }
        entry.lastTime = GameState.currentTime;
        entry.remaining = duration;
        entry.total = duration;
        entry.type = type;
    }

    public final void spendMana(int amount) {
        mp -= manaCost(amount);
    }

    /**
     * Enabling records the current player position as the anchor, but only when stance actually
     * changes. Disabling only resets stances of 1 or more.
     */
    public static void setAutoMode(boolean enable) {
        if (enable) {
            if (stance != defaultMode) {
                stance = defaultMode;
                targetX = GameScreen2.player.x;
                targetY = GameScreen2.player.y;
            }
        } else {
            if (stance >= 1) {
                stance = 0;
            }
        }
    }

    private boolean hasEffect(short effectId) {
        for (int i = 0; i < effects.size(); i++) {
            DelayedAction effect;
            if ((effect = (DelayedAction) effects
                    .get(i)).effectId == effectId) {
                return true;
            }
        }

        return false;
    }

    /**
     * Effects 1 or 8, or any status of kind 1, count as stunned.
     */
    private boolean isStunned() {
        for (int i = 0; i < effects.size(); i++) {
            Actor2 effect;
            if ((effect = (DelayedAction) effects
                    .get(i)).effectId == 1
                    || effect.effectId == 8) {
                return true;
            }
        }

        for (int i = 0; i < statuses.size(); i++) {
            Compressor status;
            if ((status = (Compressor) statuses.get(i)) != null
                    && status.kind == 1) {
                return true;
            }
        }

        return false;
    }

    /**
     * For portalType 1 it tries a path to 24 left and 24 below the portal, then 24 right; type 3
     * uses 48 above instead. A path longer than 20 steps, or none at all, puts the actor straight
     * onto the first spot.
     */
    public final void moveToPortal() {
        destX = x;
        destY = y;
        int tileX;
        int tileY;
        if (portalType == 1) {
            tileX = portalX - 24;
            tileY = portalY + 24;
            super.path = GameState.map.findPath(tileX / Config.tileSize, tileY / Config.tileSize, x / Config.tileSize, y / Config.tileSize, 20, this);
            if (super.path == null || super.path.length > 20) {
                tileX = portalX + 24;
                tileY = portalY + 24;
                super.path = GameState.map.findPath(tileX / Config.tileSize, tileY / Config.tileSize, x / Config.tileSize, y / Config.tileSize, 20, this);
            }
            if (super.path == null || super.path.length > 20) {
                super.path = null;
                x = portalX - 24;
                y = portalY + 24;
            }
        } else if (portalType == 3) {
            tileX = portalX - 24;
            tileY = portalY - 48;
            super.path = GameState.map.findPath(tileX / Config.tileSize, tileY / Config.tileSize, x / Config.tileSize, y / Config.tileSize, 20, this);
            if (super.path == null || super.path.length > 20) {
                tileX = portalX + 24;
                tileY = portalY - 48;
                super.path = GameState.map.findPath(tileX / Config.tileSize, tileY / Config.tileSize, x / Config.tileSize, y / Config.tileSize, 20, this);
            }
            if (super.path == null || super.path.length > 20) {
                super.path = null;
                x = portalX - 24;
                y = portalY - 48;
            }
        }
    }

    /**
     * Plans up to 20 steps to the portal position and teleports there when that fails; pathIndex 1
     * skips the first entry.
     */
    public final void moveToGate() {
        destX = x;
        destY = y;
        int gateX = portalX;
        int gateY = portalY;
        super.path = GameState.map.findPath(gateX / Config.tileSize, gateY / Config.tileSize, x / Config.tileSize, y / Config.tileSize, 20, this);
        GameScreen2.player.pathIndex = 1;
        if (super.path == null || super.path.length > 20) {
            super.path = null;
            x = portalX;
            y = portalY;
        }
    }

    /**
     * Loads the custom key map when Options.dirty is set, otherwise the defaults, and resets
     * menuIndex.
     */
    public final void applyKeySettings() {
        if (Options.dirty) {
            GameState.keyMapper.loadCustom(GameState.keyMapper.primary, GameState.keyMapper.secondary);
        } else {
            GameState.keyMapper.loadDefault(GameState.keyMapper.primary, GameState.keyMapper.secondary);
        }
        menuIndex = 0;
    }

    /**
     * Plans up to 30 steps to the given point, starting at entry 1. Unlike the portal moves it
     * never teleports, so a failed search leaves the actor without a path.
     */
    public final void walkTo(int px, int py) {
        destX = x;
        destY = y;
        super.path = GameState.map.findPath(px / Config.tileSize, py / Config.tileSize, x / Config.tileSize, y / Config.tileSize, 30, this);
        GameScreen2.player.pathIndex = 1;
    }

    /**
     * Sends every category 7 inventory item, with source code 1.
     */
    public static void sendInventoryItems(byte unused) {
        for (int i = 0; i < inventoryList.size(); i++) {
            Item item;
            if ((item = (Item) inventoryList.get(i)).category != 7) {
                continue;
            }
            GameServer.getInstance().sendItem((byte) 1, item.itemId, item.category, item.count);
        }
    }

    /**
     * Sends every category 7 chest item, with source code 2.
     */
    public static void sendChestItems(byte unused) {
        for (int i = 0; i < chestList.size(); i++) {
            Item item;
            if ((item = (Item) chestList.get(i)).category != 7) {
                continue;
            }
            GameServer.getInstance().sendItem((byte) 2, item.itemId, item.category, item.count);
        }
    }

    public static void sendInventoryPotions() {
        for (int i = 0; i < inventoryList.size(); i++) {
            Item item;
            if ((item = (Item) inventoryList.get(i)).category != 4) {
                continue;
            }
            // Only ids from 44 to 79 inclusive are sent.
            if (item.itemId < 44 || item.itemId > 79) {
                continue;
            }
            GameServer.getInstance().sendItem((byte) 1, item.itemId, item.category, item.count);
        }
    }

    public static void sendChestPotions() {
        for (int i = 0; i < chestList.size(); i++) {
            Item item;
            if ((item = (Item) chestList.get(i)).category != 4) {
                continue;
            }
            if (item.itemId < 44 || item.itemId > 79) {
                continue;
            }
            GameServer.getInstance().sendItem((byte) 2, item.itemId, item.category, item.count);
        }
    }

    /**
     * A fresh array marks all four direction keys as not held, so the next press starts a new
     * order.
     */
    public final void resetInput() {
        idleSlots = new int[] {
                -1, -1, -1, -1
        };
        super.resetInput();
    }

    /**
     * Counts combatTimer down toward 0 for the report in update, wraps frameIndex past the end of
     * the sequence, and holds frame 0 while paused.
     */
    public final void updateAnimation() {
        if (combatTimer > 0) {
            combatTimer--;
        }
        if (frameIndex > frameSequence.length - 1) {
            frameIndex = 0;
        }
        if (paused) {
            frameIndex = 0;
        }
        currentFrame = frameSequence[frameIndex];
    }

    /**
     * baseBonus is zeroed whenever there is no party, before the two values are added.
     */
    public static void updateCooldownReduction() {
        if (partyList.size() == 0) {
            baseBonus = 0;
        }
        reduction = (short) (baseBonus + bonusStat);
    }

    /**
     * At most one second comes off per call. Because countdownTime advances by exactly 1000, a
     * caller that is 2500 ms late catches up over the next calls.
     */
    public final void updateCountdown() {
        if (countdown > 0) {
            int elapsed = (int) (GameState.currentTime - super.countdownTime);
            if (elapsed > 1000) {
                countdown--;
                super.countdownTime += 1000L;
            }
        }
    }

    /**
     * Aborts any cast, then applies an effect with the given kind, index and damage to this actor
     * alone, with its current hp as the entry value.
     */
    public final void applySelfEffect(byte kind, short index, short damage) {
        if (castTask != null) {
            castTask.abort();
        }
        ObjectList targets = new ObjectList();
        SpawnEntry spawn;
        (spawn = new SpawnEntry(id, super.type)).setValues(0, hp, 0);
        targets.add(spawn);
        ItemInstance effect;
        (effect = new ItemInstance((short) -1, index)).setEffect(kind, index, damage);
        applyEffect(effect, targets);
    }

    /**
     * A buff with the same id replaces the old one: the old entry is removed, with the index
     * stepped back to recheck the shifted slot, and matching category 9 hot items are marked
     * expired. The new buff gets a timed item whose cooldown uses the raw duration.
     */
    public final void addBuff(DropItem drop) {
        for (int i = 0; i < buffs.size(); i++) {
            if (((DropItem) buffs.get(i)).id != drop.id) {
                continue;
            }
            buffs.remove(i);
            short buffId = drop.id;
            for (int j = 0; j < Images.hotItems.size(); j++) {
                Item hotItem;
                if ((hotItem = (Item) Images.hotItems.get(j)).category == 9 && hotItem.itemId == buffId) {
                    hotItem.expired = true;
                }
            }
            i--;
        }

        drop.attach(this);
        buffs.add(drop);
        Item timedItem;
        Images.addItem(timedItem = new TimedItem(drop.iconId, drop.id, 1000));
        startCooldown(timedItem.cooldownId, drop.duration, true, (byte) 0);
    }

    /**
     * Sets every static to zero, false or null, including defaultMode, which cinitclone sets to 1.
     * The lists are left null, so cinitclone has to run again before update or the send helpers
     * are used.
     */
    public static void clears() {
        initialized = false;
        paused = false;
        stance = 0;
        slotSet = 0;
        skillMode = 0;
        defaultMode = 0;
        inCombat = 0;
        lastState = 0;
        viewRange = 0;
        warnDelay = 0;
        extraLevel = 0;
        timerStep = 0;
        inventoryList = null;
        chestList = null;
        clanList = null;
        attributeList = null;
        recentTargets = null;
        pendingTargets = null;
        slotCooldowns = null;
        slotFlags = null;
        skillBar = null;
        quickBar = null;
        statusTable = null;
        skillSlots = null;
        reserved = null;
        skillList = null;
        questList = null;
        ghostInputList = null;
        uniformList = null;
        teamMode = 0;
        maxLevel = 0;
        flagB = 0;
        lastMessage = null;
        chatLog = null;
        soundOn = false;
        rank = 0;
        targetId = 0;
        currentQuest = null;
        itemSlots = null;
        pickIndex = 0;
        maxEnergy = 0;
        level = 0;
        selectedIndex = 0;
        lastTarget = 0;
        stamina = 0;
        mana = 0;
        strength = 0;
        intellect = 0;
        dexterity = 0;
        luck = 0;
        partyList = null;
        friendList = null;
        eventList = null;
        tutorialDone = false;
        tutorialTimer = 0;
        levelTable = null;
        titles = null;
        autoAttack = false;
        tipsEnabled = false;
        targetX = 0;
        targetY = 0;
        chasing = false;
        chaseRange = 0;
        bonusStat = 0;
        baseBonus = 0;
        reduction = 0;
        ticksLeft = 0;
        expPenalty = 0;
        pet = null;
        turnFlag = false;
        aiState = 0;
        waveStarted = false;
        autoSkillIndex = 0;
        dist = 0;
        counter = 0L;
        timerStep2 = 0L;
        phase = 0;
        phaseTimer = 0;
    }
}
