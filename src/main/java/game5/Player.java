/*
 * Drives the locally controlled character and keeps the session-wide player data in static fields:
 * bag, chest, skill grids, quests, party, friends and cooldown timers. The per-frame update()
 * works in this order: combat lock, grid step, death handling, path following, position sync to
 * Network, staged friend list swap and mount push-apart, target upkeep, then the automation
 * (recovery items, auto-hunt around a home point, auto-loot). It finishes with cooldown ticking,
 * easing gameTime and a small state machine that walks home and switches auto-combat on.
 * handleInput, switchSkill and autoAttack turn keys and skill slots into casts through
 * isValidTarget, which builds a MonsterAi task; selectTarget, nextTarget and canTarget choose what
 * Scene.focusPlayer points at. cinitclone fills every static with its starting value and clears()
 * nulls them again, so cinitclone must run before any method that reads the lists.
 */
package game5;

import java.util.Enumeration;

public final class Player extends Monster3 {

    /**
     * Read by handleInput, which only moves the character while this is true, and by update, which
     * only sends positions while it is true. A frame with no path and this false sets it back to
     * true and records the current spot as the last sent position.
     */
    public static boolean hasHome;
    /**
     * While true, handleInput skips movement, switchSkill queues the key into ghostInput and sends
     * it instead of casting, updateAnimation pins frame 0, paint drops the label, and update skips
     * all automation and calls setCombatMode(false).
     */
    public static boolean inBattle;
    /**
     * Zero means auto-combat is off; setCombatMode(true) copies defaultStance here. update runs
     * the auto-cast block when this is at least 1, and the value 2 selects single-slot mode, where
     * only the slot at skillRotation is tried.
     */
    public static byte stance;
    public static byte skillSet;
    /**
     * When 1, update walks SkillPresets.entries every fifth tick and starts the first preset that
     * can be cast.
     */
    public static byte attackMode;
    /**
     * Value stance takes when combat mode is switched on; tradeState 5 compares stance with it to
     * see whether auto-combat was turned off meanwhile.
     */
    public static byte defaultStance;
    /**
     * Nonzero lets update send periodic save requests while the character lies at zero hp.
     */
    public static byte connected;
    public static byte petSkill;
    /**
     * findNearestFree sets this back to 0 when it finds a target and adds one on each search that
     * finds none.
     */
    private int missCount = 0;
    /**
     * Radius in pixels for auto targeting, nextTarget and auto-loot. selectTarget drops the focus
     * only beyond sightRange + 60, and findNearestFree searches out to 1.5 times this value (140
     * gives 210).
     */
    public static int sightRange;
    public static int pendingCount;
    public static int maxSkillSlots;
    public static int loadedVersion;
    /**
     * Holds Item objects. findBestSummon scans it for recovery items, the sync methods send parts
     * of it, and auto-loot compares its count with maxBag.
     */
    public static ObjectList inventory;
    public static ObjectList chestItems;
    public static ObjectList clanInventory;
    public static ObjectList maxLevelAttributes;
    /**
     * Actor ids that canTarget accepts when this player's team is 1. update replaces the array
     * from pendingFriendIds.
     */
    public static short[] friendIds;
    /**
     * Staging array: the next update copies it into a fresh friendIds array and sets this back to
     * null, so the swap happens between frames on the update path.
     */
    public static short[] pendingFriendIds;
    public static byte[] slotFlags;
    public static byte[] slotLevels;
    /**
     * Indexed [skillSet][slot]; the constructor builds 2 sets of 6 slots, each a non-null
     * TileSlot, so callers read .item and .skill without a null check.
     */
    public static TileSlot[][] skillSlots;
    /**
     * Six entries filled by loadSkillSlots from category-2 skills; unfilled entries stay null and
     * useQuickSlot ignores them.
     */
    public static TileSlot[] quickSlots;
    /**
     * Maps string keys to Option cooldown timers; each update subtracts the elapsed time from
     * every timer that is still above -150.
     */
    public static Cache stringTable;
    public static SkillInfo[] itemSlots;
    public static short[] uniqueIds;
    public static ObjectList skillList;
    public static ObjectList questList;
    /**
     * Skill keys pressed while inBattle, kept to the newest 4 entries by switchSkill.
     */
    public static ObjectList ghostInput;
    public static ObjectList uniformList;
    public static byte hairStyle;
    public static byte maxLevel;
    public static byte bodyType;
    public static String playerName;
    /**
     * Log text to which tradeState 2 appends one timestamped line per automatic start; the whole
     * text is shown in a dialog each time.
     */
    public static String chatText;
    public static boolean hideChat;
    public static short lastRank;
    public static short selectedEquip;
    public static Quest currentQuest;
    public static EquipInfo[] equipSlots;
    /**
     * Index into Actor.spawnPoints of the current wander destination; wander tries up to 10 random
     * picks for a different index.
     */
    public static int partySlot;
    /**
     * When the bag count reaches this at one of the 200-tick checks, maxedOut is set.
     */
    public static int maxBag;
    public static int maxChat;
    public static int lastSkillIndex;
    public static int lastItemIndex;
    public static short coinsA;
    public static short coinsB;
    public static short hpRegen;
    public static short mpRegen;
    public static short stamina;
    public static short charge;
    /**
     * The first entry's leaderId picks which world actor refresh and refreshMode copy into the
     * pet.
     */
    public static ObjectList partyList;
    public static ObjectList friendList;
    public static ObjectList eventList;
    /**
     * introDone turns true after introTicks passes 60, that is on the 61st update; nothing else in
     * this class reads either value.
     */
    private static boolean introDone;
    private static int introTicks;
    public static int[][] levelRanges;
    public static String[] chatLines;
    /**
     * Enables the automatic use of recovery items from the bag when hp or mp drops below its
     * threshold.
     */
    public static boolean summonEnabled;
    /**
     * Enables auto-loot pickups and the periodic bag-full check.
     */
    public static boolean autoTarget;
    /**
     * Anchor of the auto-hunt area, recorded by setCombatMode(true) when stance changes;
     * tradeState 0 treats homeX or homeY of 0 as no home set.
     */
    public static int homeX;
    public static int homeY;
    /**
     * Set when auto-hunt drifted too far from homeX/homeY; while true the auto-cast block paths
     * home instead of fighting.
     */
    private static boolean returningHome;
    /**
     * Base leash distance for auto-hunt; the thresholds at aggroRange, +100 and +200 decide when
     * to return home.
     */
    private static int aggroRange;
    public static short hpBonusBase;
    public static short hpBonusTemp;
    /**
     * Per-mille cut applied to non-active status timers in setStatusTimer; rebuilt from
     * hpBonusTemp and hpBonusBase by updateBonus.
     */
    private static short hpBonus;
    /**
     * Counts frames between save requests while dead; reloaded with 100 after each request, so
     * requests go out every 101 frames.
     */
    private static short autoSaveTimer;
    /**
     * Per-mille surcharge on mana costs through adjustedLevel; 50 turns a cost of 100 into 105.
     */
    public static short expBonusPercent;
    /**
     * Shared mount that mirrors the party leader's body, faction and weapon tier; refresh and
     * refreshMode keep it at this player's position.
     */
    public static Inventory pet;
    /**
     * Lane number 0 to 3 for the lane runner in updateMovement; prevDir is the lane the character
     * is on or moving from.
     */
    public int dirIndex = 2;
    public int prevDir = 2;
    /**
     * Frames left of a lane change; when it reaches 0, velY is zeroed and posY snaps onto the
     * lane.
     */
    private int turnTimer = 0;
    /**
     * Set to 50 on each lane change; the random lane change waits until it has counted down to 0.
     */
    private int turnDelay = 0;
    public int waitCounter = 0;
    /**
     * Lane-runner behaviour: 0 and 2 dodge particles by switching lanes, 1 retreats to the left
     * when a particle comes close; 0 also allows random lane changes.
     */
    public int aiMode = 0;
    /**
     * Set when a particle is close in the current lane; the next updateMovement moves to a
     * neighbouring lane and clears it.
     */
    public static boolean flipRequest;
    /**
     * Phase counter of the lane runner: 0 idle, 1 retreating left, 11 after the retreat was
     * reported; 2 waiting for the lane to clear, 12 running right, 22 after the run was reported.
     */
    public static int fleeCounter;
    /**
     * Picks how refresh and refreshMode integrate velocity: 0, 1 and 3 use moveStep, 2 falls under
     * gravity, and refreshMode treats 2 and 3 differently again.
     */
    public int moveMode = 0;
    public Item summon;
    public Item manaSummon;
    /**
     * Frames since the current recovery item was picked; after 500 update picks again even if the
     * old one still has stock, so a better item added later is found.
     */
    private int summonTicks = 0;
    private int manaSummonTicks = 0;
    public static boolean maxedOut;
    public boolean moved = false;
    /**
     * directionCount is the next order stamp for a newly held direction key; directionCounters
     * holds one stamp per key, -1 meaning not held.
     */
    private int directionCount = 0;
    private int[] directionCounters = {-1, -1, -1, -1};
    /**
     * Offset from which selectTarget starts its circular scan of Scene.world.
     */
    private int targetIndex = 0;
    /**
     * GameState3.time of the last auto-cast; auto-hunt waits more than 1000 time units between
     * casts.
     */
    private long lastCastTime = 0L;
    /**
     * Next slot the auto-cast loop tries first, so successive casts rotate through the skill row.
     */
    public static int skillRotation;
    /**
     * Focus at the time a category 1 or 4 skill was cast; while it is still the focus, auto-hunt
     * skips its distance-to-home check.
     */
    private Actor targetPlayer = null;
    /**
     * Counts gated auto-hunt passes spent returning home; after 200 the return is given up.
     */
    private int chaseTicks = 0;
    private static int targetDist;
    /**
     * Displayed value that update eases down towards minGameTime; gameTimeStep is the per-frame
     * step of the current descent, 0 when none is running.
     */
    public static long gameTime;
    private static long gameTimeStep;
    /**
     * State of the walk-home-and-start routine in update: 0 decide, 1 request path, 2 walking, 5
     * fighting with periodic re-checks; 3, 4 and 6 leave it idle.
     */
    public static byte tradeState;
    private static int tradeTimer;

    static {
        // Registers the class id before the statics are filled, so any code that reacts to
        // registration sees them before cinitclone runs.
        Static.regClass(22);
        cinitclone();
    }

    /**
     * Sets every static to its starting value; clears() is the counterpart that nulls and zeroes
     * them, so this must run again before the player is used after a clear.
     */
    public static void cinitclone() {
        Player.hasHome = true;
        Player.inBattle = false;
        Player.stance = 0;
        Player.skillSet = 0;
        Player.attackMode = 0;
        Player.defaultStance = 1;
        Player.connected = 0;
        Player.petSkill = -1;
        Player.sightRange = 140;
        Player.maxSkillSlots = 10;
        Player.loadedVersion = 0;
        Player.inventory = new ObjectList("Player.vecInventory");
        Player.chestItems = new ObjectList("Player.vecChest");
        Player.clanInventory = new ObjectList("Player.vecInvenClan");
        Player.maxLevelAttributes = new ObjectList("Player.vecMaxLevelAttri");
        Player.friendIds = new short[5];
        Player.slotFlags = new byte[4];
        Player.slotLevels = new byte[4];
        Player.stringTable = new Cache();
        Player.itemSlots = new SkillInfo[5];
        Player.skillList = new ObjectList("Player.vecListSkill");
        Player.questList = new ObjectList("Player.vecQuest");
        Player.ghostInput = new ObjectList("Player.vecGhostInput");
        Player.uniformList = new ObjectList("Player.vecUniform");
        Player.hairStyle = 0;
        Player.maxLevel = 10;
        Player.playerName = "";
        Player.chatText = "";
        Player.hideChat = false;
        Player.lastRank = 0;
        Player.selectedEquip = -1;
        Player.currentQuest = null;
        Player.equipSlots = new EquipInfo[2];
        Player.partySlot = 0;
        Player.maxBag = 40;
        Player.maxChat = 10;
        Player.lastSkillIndex = -1;
        Player.lastItemIndex = -1;
        Player.coinsA = 0;
        Player.coinsB = 0;
        Player.hpRegen = 0;
        Player.mpRegen = 0;
        Player.stamina = 0;
        Player.charge = 0;
        Player.partyList = new ObjectList("Player.vecParty");
        Player.friendList = new ObjectList("Player.vecFriendList");
        Player.eventList = new ObjectList("Player.vecEvent");
        // levelRanges ends up as two rows of seven ints: the first holds 0, 2, 3, 4, 10, 11, 14,
        // the second all zeros.
        int[][] ranges = new int[2][];
        int[] firstRange = new int[7];
        firstRange[1] = 2;
        firstRange[2] = 3;
        firstRange[3] = 4;
        firstRange[4] = 10;
        firstRange[5] = 11;
        firstRange[6] = 14;
        ranges[0] = firstRange;
        ranges[1] = new int[7];
        Player.levelRanges = ranges;
        // Six empty lines so readers of chatLines never see null entries.
        Player.chatLines = new String[]{
            "",
            "",
            "",
            "",
            "",
            ""
        };
        Player.summonEnabled = true;
        Player.autoTarget = true;
        Player.returningHome = false;
        Player.aggroRange = 200;
        Player.hpBonusBase = 0;
        Player.hpBonusTemp = 0;
        Player.hpBonus = 0;
        Player.autoSaveTimer = 100;
        Player.expBonusPercent = 0;
        Player.pet = null;
        int[] table = new int[10];
        table[2] = 1;
        table[3] = 1;
        table[4] = 2;
        table[5] = 2;
        table[6] = 2;
        table[7] = 2;
        table[8] = 1;
        table[9] = 1;
        Player.flipRequest = false;
        Player.fleeCounter = 0;
        Player.maxedOut = false;
        Player.skillRotation = 0;
        Player.targetDist = 0;
        Player.tradeState = 0;
        Player.tradeTimer = 0;
    }

    /**
     * Starts at the screen centre with 100 of 100 hp and mp. The skill grid and quick slots are
     * built here rather than in cinitclone.
     */
    public Player() {
        this.width = 52;
        this.height = 26;
        this.setSize(7, 7);
        this.posX = GameCanvas.screenWidth / 2;
        this.posY = GameCanvas.screenHeight / 2;
        this.hp = 100;
        this.mp = 100;
        this.maxHp = 100;
        this.maxMp = 100;
        this.rank = 0;
        this.hopCount = 0;
        this.state = 0;
        // These are statics, so creating another Player replaces the shared slot grid and empties
        // the quick slots until loadSkillSlots runs again.
        skillSlots = new TileSlot[2][];
        quickSlots = new TileSlot[6];
        for (int i = 0; i < skillSlots.length; i++) {
            skillSlots[i] = new TileSlot[6];
            for (int k = 0; k < skillSlots[i].length; k++) {
                skillSlots[i][k] = new TileSlot();
            }
        }
        this.petBodyIds = new short[]{
            4,
            5,
            6,
            7
        };
        super.buffTimers = new int[2];
        this.animState = 0;
    }

    /**
     * Draws nothing in view mode 1. In state 4 it draws either the ghost above a shadow or, when
     * isDead, a cell of Widget.frameSheet; any other state draws the standing figure.
     */
    @Override
    public final void paint(Painter painter) {
        if (Scene.viewMode == 1) {
            return;
        }
        if (this.state == 4) {
            if (!this.isDead) {
                painter.drawImage(Actor.SHADOW_IMAGE, this.labelX + 1, this.labelY, 3);
                this.paintGhost(painter, this.labelX, this.labelY - this.labelGap);
            } else {
                if (Config.gameMode != 4) {
                    this.paintShadow(painter, this.posX);
                }
                // The cell offset is frameIndex / 5 % columns * frameWidth, so each cell lasts
                // five frameIndex steps and wraps after columns cells: frameIndex 23 with 4
                // columns gives 4 % 4 = 0, the first cell.
                painter.drawRegion(Widget.frameSheet.image, 0, this.frameIndex / 5 % Widget.frameSheet.columns * Widget.frameSheet.frameWidth, Widget.frameSheet.frameHeight, Widget.frameSheet.frameWidth - 2 + this.bobOffset / 10, 0, this.posX - 4, this.posY - this.liftHeight, 36);
            }
        } else {
            this.paintStanding(painter, 0);
        }
        if (!Player.inBattle && Scene.labelMode != 1) {
            this.paintLabel(painter, (byte) 0, 0);
        }
        if (Scene.debugInfo) {
            Fonts.smallFont.drawString(painter, new StringBuffer(String.valueOf(this.posX)).append(" - ").append(this.posY).toString(), this.posX, this.posY + 5, 2);
        }
    }

    /**
     * Layer order matters: name, pet back, pet middle, shadow or figure, side, the other actors,
     * ghost, pet top, then overlay and aux, so the pet's top layer covers the figure but not the
     * overlay.
     */
    @Override
    public final void paintWorld(Painter painter) {
        this.paintName(painter, 0);
        // Without a pet the figure is lifted by liftHeight; with a pet and no lift it bobs by
        // bobOffset / 10.
        int height = this.posY - this.liftHeight;
        if (pet != null) {
            pet.paintWorld(painter);
            if (this.liftHeight == 0) {
                height = this.posY - this.bobOffset / 10;
            }
            pet.paintMiddle(painter);
        } else if (!this.hidden) {
            this.paintShadow(painter, this.posX - this.offsetX);
        }
        if (!this.hidden) {
            this.paintFigure(painter, this.posX - this.offsetX, height);
            this.paintSide(painter);
            // Each other actor in Scene.world is drawn with this player's facing, shifted right by
            // count * 7, where count starts at the world size and drops by one per drawn actor.
            // With 3 actors and the player at index 0, index 2 gets +21 and index 1 gets +14.
            int count = Scene.world.count();
            for (int i = Scene.world.count() - 1; i >= 0; i--) {
                Actor follower;
                if ((follower = (Actor) Scene.world.get(i)) != this) {
                    follower.facing = this.facing;
                    follower.paintFollower(painter, this.posX - this.offsetX + count * 7, height);
                    count--;
                }
            }
            this.paintGhost(painter, this.posX - this.offsetX, height);
        }
        if (pet != null) {
            pet.paintTop(painter);
        }
        if (!this.hidden) {
            this.paintOverlay(painter, this.posX - this.offsetX, height);
            this.paintAux(painter);
        }
    }

    /**
     * Runs once per frame; super.update() is called last, so the base class sees this frame's
     * movement and state changes.
     */
    @Override
    public final void update() {
        // Size is re-read from Tutorial.speedLevel each frame, so changes to it apply without
        // rebuilding the player.
        this.setSize(Tutorial.speedLevel, Tutorial.speedLevel);
        if (this.warpMode != 0) {
            this.handleWarp();
        }
        this.updateStanding();
        // While a stun-like buff (code 1 or 8) or an active skill animation holds the player,
        // movement stops, walking state 1 falls back to 0, and any AI task has its move finished.
        if (this.isInCombat()) {
            this.velX = 0;
            this.velY = 0;
            if (this.state == 1) {
                this.state = 0;
            }
            if (this.aiTask != null) {
                if (this.aiTask.done) {
                    this.aiTask = null;
                } else {
                    this.aiTask.finishMove();
                    // reloadDelay is reset to 20 only if the reload had already run out;
                    // reloadTicks is always refilled to 150.
                    if (this.reloadTicks <= 0) {
                        this.reloadDelay = 20;
                    }
                    this.reloadTicks = 150;
                }
            }
            if (this.path != null) {
                this.path = null;
            }
            if (this.hasStatus((short) 1)) {
                this.moveDir = this.baseSpeed;
            }
        }
        this.updateFacing();
        // Grid stepping is skipped in state 2 and during forced moves, which move themselves
        // through moveStep further down.
        if (this.state != 2 && !this.forcedMove) {
            this.stepOnGrid(true);
        }
        Player self = this;
        if (Config.gameMode == 3) {
            self.wander();
        }
        // While hp is 0 and state is not yet 4, each frame cancels follow, AI and path and
        // switches auto-combat off; onDeath is called once deathTicks reaches 40, that is after 40
        // such frames.
        if (self.hp <= 0) {
            self.hp = 0;
            self.mp = 0;
            if (self.state != 4) {
                if (self.followTarget != null) {
                    self.followTarget = null;
                }
                if (self.aiTask != null) {
                    self.aiTask.done = true;
                }
                if (self.path != null) {
                    self.path = null;
                }
                Player.setCombatMode(false);
                ClientState.itemList.clear();
                self.updateClanStatus();
                self.deathTicks += 1L;
                if (self.deathTicks >= 40L) {
                    self.onDeath((Actor) null);
                }
            }
            // The save request goes out only after the timer counts 100 down to 0, so one request
            // per 101 dead frames.
            if (Player.connected != 0) {
                if (Player.autoSaveTimer <= 0) {
                    Network.instance().requestSave((byte) 1);
                    Player.autoSaveTimer = 100;
                } else {
                    Player.autoSaveTimer--;
                }
            }
        }
        if (self.path != null) {
            Player p1 = self;
            // lastX/lastY hold the current waypoint; the next waypoint is taken only once the
            // player is within walkSpeed of it on both axes, and the path is dropped after the
            // last one.
            if (GameMath.abs(self.posX - p1.lastX) <= p1.walkSpeed && GameMath.abs(p1.posY - p1.lastY) <= p1.walkSpeed) {
                if (p1.pathIndex > p1.path.length - 1) {
                    p1.pathIndex = 0;
                    p1.path = null;
                    p1.pathCount = 0;
                    p1.pathMode = 0;
                } else {
                    // Each path step packs the tile column in the high byte and the row in the low byte.
                    byte hi = (byte) (p1.path[p1.pathIndex] >> 8);
                    byte lo = (byte) p1.path[p1.pathIndex];
                    // Waypoints are tile centres: column 5, row 3 with a tile size of 24 gives
                    // (132, 84).
                    p1.lastX = hi * Config.tileSize + Config.tileSize / 2;
                    p1.lastY = lo * Config.tileSize + Config.tileSize / 2;
                    p1.pathIndex++;
                }
            }
            self.updatePath();
        } else if (!Player.hasHome) {
            Player.hasHome = true;
            self.lastSentX = self.posX;
            self.lastSentY = self.posY;
        }
        int dist;
        // A position is re-sent after 50 pixels of movement, more than 20 idle frames, or when
        // actionTimer has just reached 0. idleTicks and actionTimer are set to -1 so the same
        // trigger does not fire again until they are rearmed.
        if ((dist = Actor.distanceBetween(self.lastSentX, self.lastSentY, self.posX, self.posY)) >= 50 || self.idleTicks > 20 || self.actionTimer == 0) {
            self.lastSentX = self.posX;
            self.lastSentY = self.posY;
            if (self.idleTicks > 20) {
                self.idleTicks = -1;
            }
            if (self.actionTimer == 0) {
                self.actionTimer = -1;
            }
            // lastSentX/Y are updated even when nothing is sent, so blocked sends do not pile up
            // into a burst later.
            if (Player.hasHome && !self.isInCombat() && Config.gameMode != 3 && self.warpMode == 0) {
                Network.instance().sendPosition((short) self.posX, (short) self.posY);
            }
        }
        // A fresh array is built so readers of the old friendIds never see it half copied.
        if (Player.pendingFriendIds != null) {
            Player.friendIds = new short[Player.pendingFriendIds.length];
            for (int i = 0; i < Player.pendingFriendIds.length; i++) {
                Player.friendIds[i] = Player.pendingFriendIds[i];
            }
            Player.pendingFriendIds = null;
        }
        // Pushes other riders apart when their mounts overlap.
        if (Config.gameMode == 4 && self.chosenTarget != null && ((Actor) self.chosenTarget).id == self.id && GameState3.tick % 20 == 0) {
            Actor mover = self;
            self.chosenTarget.paintAt(0, 0);
            for (int i = 0; i < Scene.world.count(); i++) {
                Actor other;
                if ((other = (Actor) Scene.world.get(i)) != mover && other.chosenTarget != null && ((Actor) other.chosenTarget).id == other.id && other.velX == 0 && other.velY == 0) {
                    other.chosenTarget.paintAt(0, 0);
                    if (GameMath.overlaps(mover.chosenTarget, other.chosenTarget)) {
                        // A rider that has moved 48 or more pixels from its old spot gets a random
                        // point 24 to 48 pixels away, up to 4 tries for an unblocked tile, the
                        // last try kept either way. Otherwise it is sent back to its old spot.
                        // Both cases record the current spot as the new old spot.
                        if (GameMath.abs(other.oldX - other.posX) >= 48 || GameMath.abs(other.oldY - other.posY) >= 48) {
                            int i1 = 0;
                            int i2 = 0;
                            for (int i3 = 0; i3 < 4; i3++) {
                                i1 = other.posX + GameMath.randomSignedInRange(24, 48);
                                i2 = other.posY + GameMath.randomSignedInRange(24, 48);
                                int tile;
                                if (!Config.isBlocked(tile = GameState3.map.tileAt(i1, i2))) {
                                    break;
                                }
                            }
                            other.lastX = i1;
                            other.lastY = i2;
                            other.oldX = other.posX;
                            other.oldY = other.posY;
                            continue;
                        }
                        other.lastX = other.oldX;
                        other.lastY = other.oldY;
                        other.oldX = other.posX;
                        other.oldY = other.posY;
                    }
                }
            }
        }
        // selectTarget runs before the automation so the auto-cast block below sees this frame's
        // focus.
        this.selectTarget(false);
        this.updateClanStatus();
        Player self3 = this;
        this.summonTicks++;
        self3.manaSummonTicks++;
        autoFlag:
        {
            // Automation runs only while alive, not in state 4 and not inBattle; otherwise
            // auto-combat is switched off.
            if (self3.state != 4 && self3.hp > 0 && !Player.inBattle) {
                if (Player.summonEnabled) {
                    // shouldUseSkill(1) tests the hp threshold; the chosen item is re-picked when
                    // it is missing, used up or 500 frames old, then used once per frame while the
                    // threshold holds.
                    if (self3.shouldUseSkill((byte) 1)) {
                        if (self3.summon == null || self3.summon.quantity <= 0 || self3.summonTicks >= 500) {
                            self3.summon = Player.findBestSummon((byte) 1);
                            self3.summonTicks = 0;
                        }
                        if (self3.summon != null && self3.summon.quantity > 0) {
                            self3.summon.use();
                        }
                    }
                    if (self3.shouldUseSkill((byte) 2)) {
                        if (self3.manaSummon == null || self3.manaSummon.quantity <= 0 || self3.manaSummonTicks >= 500) {
                            self3.manaSummon = Player.findBestSummon((byte) 2);
                            self3.manaSummonTicks = 0;
                        }
                        if (self3.manaSummon != null && self3.manaSummon.quantity > 0) {
                            self3.manaSummon.use();
                        }
                    }
                }
                // Auto-hunt: needs stance 1 or 2, a state other than 2 and ClientState.macroReady.
                if (Player.stance >= 1 && self3.state != 2 && ClientState.macroReady) {
                    // single is 1 in stance 2, which restricts the cast loop to one slot.
                    int single = Player.stance == 2 ? 1 : 0;
                    Player self4 = self3;
                    skillCast:
                    {
                        // Decisions are made on every fifth tick only, more than 1000 time units
                        // after the last auto-cast, and only when no AI task is running.
                        if (GameState3.tick % 5 == 0 && GameState3.time - self4.lastCastTime > 1000L && self4.aiTask == null) {
                            Player self5 = self4;
                            // Walks back to the hunting spot once the fight drifted too far from it.
                            if (Player.returningHome) {
                                // Arrival counts within two tiles of home; Config.tileSize << 1 is
                                // 2 * tileSize.
                                if (Actor.distanceBetween(self5.posX, self5.posY, Player.homeX, Player.homeY) <= Config.tileSize << 1) {
                                    Player.returningHome = false;
                                }
                                if (self5.path == null && self5.state == 0) {
                                    Scene.player.lastX = Scene.player.posX;
                                    Scene.player.lastY = Scene.player.posY;
                                    // findPath takes the destination tile first and the start tile
                                    // second; a path longer than 80 steps is discarded, so a far
                                    // home is not walked to in one go.
                                    self5.path = GameState3.map.findPath(Player.homeX / Config.tileSize, Player.homeY / Config.tileSize, self5.posX / Config.tileSize, self5.posY / Config.tileSize, 80, self5);
                                    if (self5.path != null && self5.path.length > 80) {
                                        self5.path = null;
                                    }
                                }
                            } else if (self5.targetPlayer == null || Scene.focusPlayer == null || self5.targetPlayer != Scene.focusPlayer) {
                                // Leash rule with aggroRange 200: beyond 400 always return.
                                // Between 301 and 400 return unless the focus has aggro and at
                                // most a tenth of its hp (at most 100 of 1000). Between 201 and
                                // 300 return unless the focus has aggro and has lost at least a
                                // twentieth of its hp (at most 950 of 1000).
                                if ((Player.targetDist = Actor.distanceBetween(self5.posX, self5.posY, Player.homeX, Player.homeY)) <= Player.aggroRange + 200) {
                                    if (Player.targetDist > Player.aggroRange + 100 && (Scene.focusPlayer == null || Scene.focusPlayer.hp > Scene.focusPlayer.maxHp / 10 || Scene.focusPlayer.aggro == 0)) {
                                        Player.returningHome = true;
                                    } else if (Player.targetDist > Player.aggroRange
                                            && (Scene.focusPlayer == null || Scene.focusPlayer.hp > Scene.focusPlayer.maxHp - Scene.focusPlayer.maxHp / 20 || Scene.focusPlayer.aggro == 0)) {
                                        Player.returningHome = true;
                                    }
                                } else {
                                    Player.returningHome = true;
                                }
                            }
                            if (!Player.returningHome) {
                                // A kind-0 focus is fought only while canTarget allows it; when it
                                // does not, stance is set to 0, which ends auto-hunt until combat
                                // mode is switched on again.
                                self4.chaseTicks = 0;
                                Actor target;
                                // Kind 0 is kept only while the remembered targetPlayer is unset
                                // or also kind 0; otherwise the branch below makes sure the focus
                                // is a living kind-1 target.
                                if ((target = Scene.focusPlayer) != null && target.kind == 0 && (self4.targetPlayer == null || self4.targetPlayer.kind == 0)) {
                                    if (!self4.canTarget(target)) {
                                        Player.stance = 0;
                                        break skillCast;
                                    }
                                } else {
                                    // A missing, removed, non-kind-1 or dead focus is replaced by
                                    // the nearest free kind-1 actor, which is announced through
                                    // action 24 with its position, id and kind.
                                    if (target == null || target.isRemoved() || target.kind != 1 || target.isDead || target.hp <= 0) {
                                        self4.findNearestFree();
                                        if (Scene.focusPlayer != null) {
                                            if (Scene.focusPlayer.kind != 1) {
                                                break skillCast;
                                            }
                                            Scene.postAction((short) 24, 0, Scene.focusPlayer.posX, Scene.focusPlayer.posY, Scene.focusPlayer.id, Scene.focusPlayer.kind,
                                                    (byte) 0, null);
                                            ClientState.screenProc = true;
                                        }
                                    }
                                    Actor newTarget;
                                    if ((newTarget = Scene.focusPlayer) == null || newTarget.kind != 1) {
                                        break skillCast;
                                    }
                                }
                                // Slots are tried from skillRotation onwards: with 6 slots and
                                // rotation 4 the order is 4, 5, 0, 1, 2, 3, and after a cast the
                                // rotation moves to the slot after the one used. In single mode
                                // only slot skillRotation % length is tried and the rotation is
                                // then set to 2, so later passes keep trying slot 2.
                                int length = Player.skillSlots[0].length;
                                for (int i1 = 0; i1 < length; i1++) {
                                    int slotIndex = (i1 + Player.skillRotation) % length;
                                    if (single != 0) {
                                        slotIndex = Player.skillRotation % length;
                                        Player.skillRotation = 2;
                                    }
                                    TileSlot slot;
                                    SkillItem skill;
                                    // A slot qualifies when it holds a skill whose cooldown option
                                    // reports active, whose category is not 2, and whose adjusted
                                    // mana cost fits in the current mp; the cast is started
                                    // through the focus actor.
                                    if ((slot = Player.skillSlots[Player.skillSet][slotIndex]).skill != null && Option.find(slot.skill.cooldownId).isActive()
                                            && (skill = SkillItem.findById(slot.skill.skillId)).category != 2 && skill != null && adjustedLevel(skill.manaCost) <= self4.mp) {
                                        Scene.focusPlayer.castAt(slotIndex);
                                        self4.lastCastTime = GameState3.time;
                                        if (single == 0) {
                                            Player.skillRotation = slotIndex + 1;
                                        }
                                        break;
                                    }
                                    if (single != 0) {
                                        break;
                                    }
                                }
                            } else {
                                // chaseTicks only grows on gated passes, so 200 of them is about
                                // 1000 frames; then returningHome is cleared even if home was not
                                // reached.
                                self4.chaseTicks++;
                                if (self4.chaseTicks > 200) {
                                    Player.returningHome = false;
                                }
                            }
                        }
                    }
                    // Casts the first preset skill that is enabled, affordable and ready.
                    if (Player.attackMode == 1 && SkillPresets.entries != null && GameState3.tick % 5 == 1) {
                        Player caster = self3;
                        SkillItem skill;
                        // The loop body is empty: the condition skips entries not flagged 1,
                        // unknown skills, skills that are too costly or not ready, and stops at
                        // the first entry for which isValidTarget starts a cast. isValidTarget
                        // also switches combat mode on each time it is reached.
                        for (int i1 = 0; i1 < SkillPresets.entries.length && (SkillPresets.entries[i1][1] != 1 || (skill = SkillItem.findById(SkillPresets.entries[i1][0])) == null
                                || adjustedLevel(skill.manaCost) > caster.mp || !Option.find(skill.cooldownId).isActive() || !caster.isValidTarget(skill)); i1++) {
                        }
                    }
                }
                // The bag check runs every 200 ticks. Once maxedOut is true it shows the bag-full
                // message and leaves the automation block, skipping the pickup scan on that tick;
                // this class sets maxedOut back to false only in clears().
                if (Player.autoTarget) {
                    Actor picker = self3;
                    if (GameState3.tick % 200 == 0) {
                        if (Player.maxedOut) {
                            ClientState.showMessage(Strings.bagFull, Fonts.defaultFont);
                            break autoFlag;
                        }
                        int count;
                        if ((count = Player.inventory.count()) >= Player.maxBag) {
                            Player.maxedOut = true;
                        }
                    }
                    // Requests pickup of nearby loot that passes the loot filter.
                    for (int i = 0; i < Scene.world.count(); i++) {
                        Actor other;
                        if ((other = (Actor) Scene.world.get(i)) != null && !other.claimed && other.holder == null) {
                            int pick = 0;
                            // Kinds 5 and 7 are always picked. Kind 4 uses settings[2] for grade 5
                            // (0 picks) and settings[1] otherwise: 0 all, 1 only grade 6, 2 only
                            // grade 4, 3 none. Kind 3 needs a bag that is not full and uses
                            // settings[0]: 0 all, 3 none, otherwise only grades above it, so 1
                            // picks grade 2 but not grade 1.
                            if (other.kind != 5 && other.kind != 7) {
                                if (other.kind == 4 || other.kind == 3) {
                                    Actor loot = other;
                                    int allowed;
                                    if (other.kind == 4) {
                                        if (loot.grade == 5) {
                                            if (LootFilter.settings[2] == 0) {
                                                allowed = 1;
                                            } else {
                                                allowed = 0;
                                            }
                                        } else if (LootFilter.settings[1] != 3) {
                                            if (LootFilter.settings[1] == 0) {
                                                allowed = 1;
                                            } else if (loot.grade == 4 && LootFilter.settings[1] == 2) {
                                                allowed = 1;
                                            } else if (loot.grade == 6 && LootFilter.settings[1] == 1) {
                                                allowed = 1;
                                            } else {
                                                allowed = 0;
                                            }
                                        } else {
                                            allowed = 0;
                                        }
                                    } else if (loot.kind == 3 && !Player.maxedOut && LootFilter.settings[0] != 3) {
                                        if (LootFilter.settings[0] == 0) {
                                            allowed = 1;
                                        } else if (loot.grade > LootFilter.settings[0]) {
                                            allowed = 1;
                                        } else {
                                            allowed = 0;
                                        }
                                    } else {
                                        allowed = 0;
                                    }
                                    if (allowed != 0) {
                                        pick = 1;
                                    }
                                }
                            } else {
                                pick = 1;
                            }
                            // Only actors within sightRange are requested; claimed is set so the
                            // same pickup is not requested again on the next frame.
                            if (pick != 0 && Actor.distanceBetween(picker.posX, picker.posY, other.posX, other.posY) < Player.sightRange) {
                                Network.instance().requestPickup(other.id, other.kind);
                                other.claimed = true;
                            }
                        }
                    }
                }
            } else {
                Player.setCombatMode(false);
            }
        }
        // A forced move steps towards lastX/lastY without a path and ends once both axes are
        // within walkSpeed.
        if (this.forcedMove) {
            this.moveStep();
            if (this.path != null) {
                this.path = null;
            }
            if (GameMath.abs(this.posX - this.lastX) < this.walkSpeed && GameMath.abs(this.posY - this.lastY) < this.walkSpeed) {
                this.forcedMove = false;
            }
        } else if (this.path == null && this.aiTask != null) {
            if (this.aiTask.done) {
                this.aiTask = null;
            } else {
                this.aiTask.update();
            }
        }
        // Each timer loses the time since its startTime, and startTime then moves to now, so the
        // decrements add up to the real elapsed time; timers at or below -150 are no longer
        // touched.
        Enumeration enumeration = Player.stringTable.keys();
        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            Option option;
            if ((option = (Option) Player.stringTable.get(key)).remaining > -150) {
                option.remaining = (int) (option.remaining - (GameState3.time - option.startTime));
                option.startTime = GameState3.time;
            }
        }
        // The pre-increment means introTicks is counted only while introDone is false.
        if (!Player.introDone && ++Player.introTicks > 60) {
            Player.introDone = true;
            Player.introTicks = 0;
        }
        // A frozen camera is released as soon as the player leaves state 2.
        if (Scene.freezeCamera && this.state != 2) {
            Scene.freezeCamera = false;
        }
        Actor actor = this;
        // Eases the displayed value down towards its real value.
        if (Player.gameTime > actor.minGameTime) {
            ClientState.screenTimer = 60;
            ClientState.fadeTimer = 0;
            // The first frame of a descent fixes the step at a tenth of the gap, at least 100: a
            // gap of 4000 gives 400 and reaches the target in 10 frames, while a gap of 500 gives
            // 100 and takes 5. Later frames subtract the step and clamp at minGameTime.
            if (Player.gameTimeStep == 0L) {
                if ((Player.gameTimeStep = (Player.gameTime - actor.minGameTime) / 10L) < 100L) {
                    Player.gameTimeStep = 100L;
                }
            } else if ((Player.gameTime -= Player.gameTimeStep) <= actor.minGameTime) {
                Player.gameTime = actor.minGameTime;
                Player.gameTimeStep = 0L;
            }
        } else {
            Player.gameTime = actor.minGameTime;
            Player.gameTimeStep = 0L;
        }
        // The routine starts only on a map that is not safe and with a home set; otherwise it goes
        // straight to the idle state 4.
        if (Player.tradeState != 4 && Player.tradeState != 3 && Player.tradeState != 6) {
            Player walker = this;
            if (Player.tradeState == 0) {
                Player.tradeTimer = 0;
                if (!GameState3.map.isSafe()) {
                    if (Player.homeX != 0 && Player.homeY != 0) {
                        Player.tradeState = 1;
                    } else {
                        Player.tradeState = 4;
                    }
                } else {
                    Player.tradeState = 4;
                }
            } else if (Player.tradeState == 1) {
                Scene.player.lastX = Scene.player.posX;
                Scene.player.lastY = Scene.player.posY;
                // The path request is made once; if findPath returns null, state 2 sees no path on
                // the next frame and starts fighting where the player stands.
                walker.path = GameState3.map.findPath(Player.homeX / Config.tileSize, Player.homeY / Config.tileSize, walker.posX / Config.tileSize, walker.posY / Config.tileSize, 200, walker);
                Player.tradeState = 2;
            } else if (Player.tradeState == 2) {
                // Arrival is detected by the path being cleared, either by the waypoint loop above
                // or by a failed request.
                if (walker.path == null) {
                    walker.findNearestFree();
                    Player.setCombatMode(true);
                    Player.tradeState = 5;
                    String log = Player.chatText;
                    Player.chatText = new StringBuffer(String.valueOf(log)).append(Strings.autoLogEntry).append(GameState3.timeString()).append("\n").toString();
                    GameState3.dialog.show(Strings.autoLogTitle, "", Player.chatText, (byte) 1, false);
                }
            } else if (Player.tradeState == 5 && ++Player.tradeTimer % 200 == 0) {
                // Every 200 ticks in state 5: if auto-combat was turned off, up to 10 searches
                // look for a kind-1 focus and combat is switched on again; if it is still on, the
                // routine ends in state 4.
                if (Player.stance != Player.defaultStance) {
                    int searched = 0;
                    do {
                        searched++;
                        walker.findNearestFree();
                    } while (searched != 10 && (Scene.focusPlayer == null || Scene.focusPlayer.kind != 1));
                    Player.setCombatMode(true);
                    Player.tradeTimer = 0;
                } else {
                    Player.tradeState = 4;
                }
            }
        }
        // The base update runs after all of the above, so it works on the velocities and state set
        // in this frame.
        super.update();
    }

    /**
     * Lane runner with a mount in chosenTarget. Lanes sit at posY = tileRow - 48 + lane * 24, so
     * lane 0 is 48 above tileRow and lane 3 is 24 below. A lane change moves 4 pixels a frame for
     * 6 frames, exactly one lane, then snaps.
     */
    public final void updateMovement() {
        if (this.chosenTarget != null) {
            this.posY += this.velY;
            this.posX += this.velX;
            if (this.turnDelay > 0) {
                this.turnDelay--;
            }
            // Any difference between dirIndex and prevDir starts the move, adopts the new lane at
            // once and blocks random lane changes for 50 frames.
            if (this.dirIndex != this.prevDir) {
                this.turnTimer = 6;
                if (this.dirIndex > this.prevDir) {
                    this.velY = 4;
                } else {
                    this.velY = -4;
                }
                this.prevDir = this.dirIndex;
                this.turnDelay = 50;
            }
            // Neighbouring lane choice: lane 0 goes to 1, lane 3 to 2, the middle lanes go up or
            // down at random. posY snaps first only when no move is under way.
            if (Player.flipRequest) {
                if (this.turnTimer == 0) {
                    this.posY = Assets.tileRow - 48 + this.prevDir * 24;
                }
                if (this.dirIndex == 0) {
                    this.dirIndex = 1;
                } else if (this.dirIndex == 3) {
                    this.dirIndex = 2;
                } else if (GameMath.randomBelow(2) == 0) {
                    this.dirIndex++;
                } else {
                    this.dirIndex--;
                }
                Player.flipRequest = false;
            }
            if (this.chosenTarget != null) {
                this.chosenTarget.setPosition(this.posX, this.posY, 0, (byte) this.facing);
            }
            if (this.velY != 0) {
                this.chosenTarget.wander();
            }
            if (this.turnTimer > 0) {
                this.turnTimer--;
                if (this.turnTimer == 0) {
                    this.velY = 0;
                    this.posY = Assets.tileRow - 48 + this.prevDir * 24;
                }
            }
            if (GameState3.tick % 8 == 0) {
                this.chosenTarget.emitDust(this.posX, this.posY, -1, (byte) this.facing, -3);
            }
            if (GameMath.randomBelow(4) == 0) {
                this.chosenTarget.emitDust(this.posX, this.posY, 0, (byte) (this.facing == 0 ? 2 : 0), -3);
            }
            if (GameState3.tick % 6 == 0) {
                this.chosenTarget.emitDust(this.posX, this.posY, 2, (byte) this.facing, -3);
            }
            if (this.chosenTarget != null) {
                this.chosenTarget.refresh();
            }
            // With no recent lane change, no pending move and aiMode 0, there is a 1 in 120 chance
            // per frame of drifting to a neighbouring lane.
            if (this.turnDelay <= 0 && GameMath.randomBelow(120) == 0 && this.prevDir == this.dirIndex && this.aiMode == 0) {
                if (this.dirIndex == 0) {
                    this.dirIndex = 1;
                } else if (this.dirIndex == 3) {
                    this.dirIndex = 2;
                } else if (GameMath.randomBelow(2) == 0) {
                    this.dirIndex++;
                } else {
                    this.dirIndex--;
                }
            }
            // A particle in the current lane whose far end lies between baseX + 80 and baseX + 120
            // triggers a dodge; the early return skips updateShape and applyShape for this frame.
            if (this.aiMode == 0 || this.aiMode == 2) {
                for (int p = 0; p < Assets.particles.count(); p++) {
                    Particle particle;
                    if ((particle = (Particle) Assets.particles.get(p)).lane == this.dirIndex && particle.x + particle.length > Assets.baseX + 80 && particle.x + particle.length < Assets.baseX + 120) {
                        Player.flipRequest = true;
                        return;
                    }
                }
                // In phase 2 the runner waits for the particles to clear or for 101 frames, then
                // stops the scroll and runs right in phase 12; near the right edge Assets.reset
                // starts over.
                if (Player.fleeCounter == 2) {
                    this.waitCounter++;
                    if (Assets.particles.count() == 0 || this.waitCounter > 100) {
                        Player.fleeCounter = 12;
                        Assets.scrollSpeed = 0;
                        Scene.player.velX = 5;
                    }
                }
                if (Player.fleeCounter == 12 && this.posX > GameCanvas.screenWidth - 50) {
                    Assets.reset();
                }
            } else if (this.aiMode == 1) {
                if (Player.fleeCounter == 0) {
                    for (int p = 0; p < Assets.particles.count(); p++) {
                        Particle particle;
                        if ((particle = (Particle) Assets.particles.get(p)).lane == this.dirIndex && particle.x + particle.length > Assets.baseX + 50 && particle.x + particle.length < Assets.baseX + 65) {
                            Player.fleeCounter = 1;
                            Assets.scrollSpeed = 0;
                            Scene.player.velX = -3;
                            if (this.prevDir < 2) {
                                Scene.player.velY = 1;
                                return;
                            }
                            Scene.player.velY = -1;
                            return;
                        }
                    }
                } else if (Player.fleeCounter == 1 && this.posX < 0) {
                    // Off the left edge the retreat is reported once; phase 11 keeps it from being
                    // sent again.
                    Network.instance().sendAction((byte) 1, (byte) 0);
                    Player.fleeCounter = 11;
                }
            }
        }
        this.updateShape();
        this.applyShape(this.shape);
    }

    /**
     * Auto-walk to the right at 3 pixels a frame; every 10th tick a 1 in 4 chance toggles a
     * 1-pixel downward drift. Unlike updateMovement, it reports reaching the right edge in phase
     * 12 and moves to phase 22.
     */
    public final void updateWalking() {
        this.velX = 3;
        // velY only ever takes 0 or 1 here, so the drift never goes upwards.
        if (GameState3.tick % 10 == 0 && GameMath.randomBelow(4) == 0) {
            if (this.velY == 0) {
                this.velY = 1;
            } else {
                this.velY = 0;
            }
        }
        this.posY += this.velY;
        this.posX += this.velX;
        if (this.chosenTarget != null) {
            this.chosenTarget.setPosition(this.posX, this.posY, 0, (byte) this.facing);
        }
        if (this.velY != 0) {
            this.chosenTarget.wander();
        }
        if (GameState3.tick % 8 == 0) {
            this.chosenTarget.emitDust(this.posX, this.posY, -1, (byte) this.facing, -3);
        }
        if (GameMath.randomBelow(4) == 0) {
            this.chosenTarget.emitDust(this.posX, this.posY, 0, (byte) (this.facing == 0 ? 2 : 0), -3);
        }
        if (GameState3.tick % 6 == 0) {
            this.chosenTarget.emitDust(this.posX, this.posY, 2, (byte) this.facing, -3);
        }
        if (this.chosenTarget != null) {
            this.chosenTarget.refresh();
        }
        this.updateShape();
        this.applyShape(this.shape);
        if (Player.fleeCounter == 12 && this.posX > GameCanvas.screenWidth - 50) {
            Network.instance().sendAction((byte) 2, (byte) 0);
            Player.fleeCounter = 22;
        }
    }

    /**
     * Builds the pet from the party leader while it is missing or not ready. ready ends up true
     * only when the pet was created in this same call and the leader has both body ids and a
     * weapon; a pet left unready keeps ready false on later calls, though setup is repeated.
     */
    public final void refresh() {
        if (pet == null || !pet.ready) {
            for (int i = Scene.world.count() - 1; i >= 0; i--) {
                Actor other = (Actor) Scene.world.get(i);
                Friend leader;
                if (Player.partyList.count() > 0 && (leader = (Friend) Player.partyList.get(0)).leaderId == other.id) {
                    boolean flag = true;
                    if (pet == null) {
                        pet = new Inventory(other.id, other.posX, other.posY, 0, (byte) other.facing);
                    } else {
                        flag = false;
                    }
                    if (other.petBodyIds != null) {
                        pet.setup(other.petBodyIds, other.faction);
                    } else {
                        flag = false;
                    }
                    if (other.weapon != null) {
                        pet.tier = other.weapon.tier;
                    } else {
                        flag = false;
                    }
                    pet.ready = flag;
                }
            }
        }
        // Dust is emitted only when not in moveMode 2: one puff every 8th tick, one on a 1 in 4
        // chance facing the other way, and one every 6th tick.
        if (pet != null) {
            if (pet != null) {
                pet.setPosition(this.posX, this.posY, 0, (byte) this.facing);
            }
            if (this.velY != 0) {
                pet.wander();
            }
            if (this.moveMode != 2) {
                if (GameState3.tick % 8 == 0) {
                    pet.emitDust(this.posX, this.posY, -1, (byte) this.facing, -3);
                }
                if (GameMath.randomBelow(4) == 0) {
                    pet.emitDust(this.posX, this.posY, 0, (byte) (this.facing == 0 ? 2 : 0), -3);
                }
                if (GameState3.tick % 6 == 0) {
                    pet.emitDust(this.posX, this.posY, 2, (byte) this.facing, -3);
                }
            }
            pet.refresh();
        }
        // Modes 0, 1 and 3 step towards the target and then add velocity; mode 2 only adds
        // velocity and grows velY by one per frame up to 10, a capped fall.
        if (this.moveMode == 0) {
            this.moveStep();
            this.posY += this.velY;
            this.posX += this.velX;
        } else if (this.moveMode == 1) {
            this.moveStep();
            this.posY += this.velY;
            this.posX += this.velX;
        } else if (this.moveMode == 2) {
            this.posY += this.velY;
            this.posX += this.velX;
            if (this.velY < 10) {
                this.velY++;
            }
        } else if (this.moveMode == 3) {
            this.moveStep();
            this.posY += this.velY;
            this.posX += this.velX;
        }
        // The camera keeps the player at the horizontal centre and two thirds down the screen:
        // with a height of 320, screenHeight / 3 << 1 is 212.
        if (!CutScene.active) {
            Camera.main.lookAt(Scene.player.posX - GameCanvas.screenWidth / 2, Scene.player.posY - (GameCanvas.screenHeight / 3 << 1));
        }
        this.updateShape();
        this.updateSprite();
        this.updateShadowSprite();
    }

    /**
     * Same pet handling as refresh, but without moving the camera. In moveMode 2 a b of 0 steps
     * normally and any other b falls; moveMode 3 speeds velX up by one per frame to 4 instead of
     * stepping.
     */
    public final void refreshMode(byte b) {
        if (pet == null || !pet.ready) {
            for (int i = Scene.world.count() - 1; i >= 0; i--) {
                Actor other = (Actor) Scene.world.get(i);
                Friend leader;
                if (Player.partyList.count() > 0 && (leader = (Friend) Player.partyList.get(0)).leaderId == other.id) {
                    boolean flag = true;
                    if (pet == null) {
                        pet = new Inventory(other.id, other.posX, other.posY, 0, (byte) other.facing);
                    } else {
                        flag = false;
                    }
                    if (other.petBodyIds != null) {
                        pet.setup(other.petBodyIds, other.faction);
                    } else {
                        flag = false;
                    }
                    if (other.weapon != null) {
                        pet.tier = other.weapon.tier;
                    } else {
                        flag = false;
                    }
                    pet.ready = flag;
                }
            }
        }
        if (pet != null) {
            if (pet != null) {
                pet.setPosition(this.posX, this.posY, 0, (byte) this.facing);
            }
            if (this.velY != 0) {
                pet.wander();
            }
            if (this.moveMode != 2) {
                if (GameState3.tick % 8 == 0) {
                    pet.emitDust(this.posX, this.posY, -1, (byte) this.facing, -3);
                }
                if (GameMath.randomBelow(4) == 0) {
                    pet.emitDust(this.posX, this.posY, 0, (byte) (this.facing == 0 ? 2 : 0), -3);
                }
                if (GameState3.tick % 6 == 0) {
                    pet.emitDust(this.posX, this.posY, 2, (byte) this.facing, -3);
                }
            }
            pet.refresh();
        }
        if (this.moveMode == 0) {
            this.moveStep();
            this.posY += this.velY;
            this.posX += this.velX;
        } else if (this.moveMode == 1) {
            this.moveStep();
            this.posY += this.velY;
            this.posX += this.velX;
        } else if (this.moveMode == 2) {
            if (b == 0) {
                this.moveStep();
                this.posY += this.velY;
                this.posX += this.velX;
            } else {
                this.posY += this.velY;
                this.posX += this.velX;
                if (this.velY < 10) {
                    this.velY++;
                }
            }
        } else if (this.moveMode == 3) {
            this.posY += this.velY;
            this.posX += this.velX;
            if (this.velX < 4) {
                this.velX++;
            }
        }
        this.updateShape();
        this.updateSprite();
        this.updateShadowSprite();
    }

    /**
     * Integer percentages: hp 45 of 200 gives 22, so it fires when the threshold setting is 22 or
     * more. Maps 985 and 986 never allow the hp case; a maxHp or maxMp of 0 makes the division
     * throw.
     */
    private boolean shouldUseSkill(byte b) {
        if (b == 1) {
            if (GameState3.map.id == 986 || GameState3.map.id == 985) {
                return false;
            }
            // The hp threshold is read from SettingsScreen.musicVolume and the mp threshold below
            // from SettingsScreen.sfxVolume.
            if (this.hp * 100 / this.maxHp <= SettingsScreen.musicVolume) {
                return true;
            }
        } else if (b == 2 && this.mp * 100 / this.maxMp <= SettingsScreen.sfxVolume) {
            return true;
        }
        return false;
    }

    /**
     * Takes type-4 bag items with the requested effectType and stock left. selectedOption 0 keeps
     * the weakest by power, 1 the strongest, ties keep the earlier item, and any other option
     * keeps the first match.
     */
    private static Item findBestSummon(byte b) {
        Item best = null;
        for (int n = 0; n < Player.inventory.count(); n++) {
            Item item;
            if ((item = (Item) Player.inventory.get(n)).type == 4 && b == item.effectType && item.quantity > 0
                    && (best == null || SettingsScreen.selectedOption == 0 && item.power < best.power || SettingsScreen.selectedOption == 1 && item.power > best.power)) {
                best = item;
            }
        }
        return best;
    }

    /**
     * Bot walk used in game mode 3: restores the wander soft keys, asks for a refresh every 125
     * ticks, and picks new spawn-point destinations; arriving or failing to find a path switches
     * combat mode on.
     */
    public final void wander() {
        if (((Widget) GameState3.hudWidget).leftButton != GameState3.hudWidget.wanderLeft || GameState3.hudWidget.rightButton != GameState3.hudWidget.wanderRight) {
            ((Widget) GameState3.hudWidget).leftButton = GameState3.hudWidget.wanderLeft;
            GameState3.hudWidget.rightButton = GameState3.hudWidget.wanderRight;
            ((Widget) this).centerButton = null;
        }
        // The refresh request repeats on its own schedule whether or not the bot is moving.
        if (GameState3.tick % 125 == 0) {
            Network.instance().sendRefresh((byte) 0);
        }
        // A new destination is considered every 75th tick, or every frame until the first one was
        // chosen, each time with a 1 in 3 chance and never in state 2.
        if ((GameState3.tick % 75 == 0 || !this.moved) && GameMath.randomBelow(3) == 0 && this.state != 2) {
            Scene.player.lastX = Scene.player.posX;
            Scene.player.lastY = Scene.player.posY;
            if (Scene.player.path != null) {
                Scene.player.pathIndex = 1;
            }
            // Up to 10 random picks look for a spawn point other than the current one; with a
            // single spawn point the destination stays the same.
            for (int i = 0; i < 10; i++) {
                int x;
                if ((x = GameMath.randomBelow(Actor.spawnPoints.length)) != Player.partySlot) {
                    Player.partySlot = x;
                    break;
                }
            }
            this.path = GameState3.map.findPath(Actor.spawnPoints[Player.partySlot][0], Actor.spawnPoints[Player.partySlot][1], Scene.player.posX / Config.tileSize, Scene.player.posY / Config.tileSize, 200, this);
            Player.stance = 0;
            this.moved = true;
        }
        // Stance is 0 while walking; once the path is gone, setCombatMode(true) also records the
        // arrival point as home.
        if (this.path == null) {
            Player.setCombatMode(true);
        }
    }

    /**
     * Does nothing in game mode 3 or during a warp. Movement and target keys need inBattle to be
     * false; skill, soft-key and menu keys work either way.
     */
    public final void handleInput() {
        if (Config.gameMode != 3 && this.warpMode == 0) {
            if (!Player.inBattle) {
                boolean walking = false;
                // Walking needs a state other than 2, 3 and 4, a home, no path being walked, and
                // hp above 0; velocity is cleared first so releasing all keys stops the player.
                if (this.state != 4 && this.state != 2 && this.state != 3 && Player.hasHome && this.path == null && this.hp > 0) {
                    this.velX = 0;
                    this.velY = 0;
                    Player player = this;
                    // The most recently pressed direction key wins.
                    for (int n = 0; n < 4; n++) {
                        if (GameState3.keyHeld(n)) {
                            if (player.directionCounters[n] == -1) {
                                player.directionCounters[n] = player.directionCount;
                                player.directionCount++;
                            }
                        } else {
                            player.directionCounters[n] = -1;
                        }
                    }
                    // Holding right (stamp 0) and then up (stamp 1) moves up; releasing up falls
                    // back to right. With no key held the stamp counter restarts at 0.
                    int highest = -1;
                    int pressed = -1;
                    for (int n = 0; n < player.directionCounters.length; n++) {
                        if (player.directionCounters[n] > highest) {
                            highest = player.directionCounters[n];
                            pressed = n;
                        }
                    }
                    if (pressed > -1) {
                        int dirKey = pressed;
                        Actor y = player;
                        // Key 0 moves left and key 2 right, both setting moveDir; keys 1 and 3
                        // move up and down without touching moveDir and use runSpeed in game mode
                        // 4.
                        switch (dirKey) {
                            case 0:
                                y.state = 1;
                                y.moveDir = 0;
                                y.velX = -y.walkSpeed;
                                y.velY = 0;
                                break;
                            case 1:
                                y.state = 1;
                                if (Config.gameMode == 4) {
                                    y.velY = -y.runSpeed;
                                } else {
                                    y.velY = -y.walkSpeed;
                                }
                                y.velX = 0;
                                break;
                            case 2:
                                y.state = 1;
                                y.moveDir = 2;
                                y.velX = y.walkSpeed;
                                y.velY = 0;
                                break;
                            case 3:
                                y.state = 1;
                                if (Config.gameMode == 4) {
                                    y.velY = y.runSpeed;
                                } else {
                                    y.velY = y.walkSpeed;
                                }
                                y.velX = 0;
                                break;
                            default:
                                break;
                        }
                    } else {
                        player.directionCount = 0;
                    }
                    // idleTicks counts still frames for the position resend in update; -1 means
                    // that resend already happened and counting waits until movement resets it.
                    if (this.velX == 0 && this.velY == 0) {
                        if (this.idleTicks != -1) {
                            this.idleTicks++;
                        }
                    } else {
                        // Any movement switches auto-combat off, and the code below drops the
                        // running AI task.
                        walking = true;
                        this.idleTicks = 0;
                        Player.setCombatMode(false);
                    }
                }
                if (walking) {
                    this.aiTask = null;
                }
                // Key 6 opens menu 2 only with a focus and only on a map that is not safe; the key
                // is consumed either way.
                if (GameState3.wasPressed(6) && Scene.focusPlayer != null) {
                    GameState3.consumeKey(6);
                    if (!GameState3.map.isSafe()) {
                        Scene.menu.open(2);
                    }
                }
                if (GameState3.wasPressed(8)) {
                    GameState3.consumeKey(8);
                    GameState3.hudWidget.key8Command.perform();
                }
            }
            // At most one skill key per frame, in the order 1, 3, 5, 7, 9, mapped to slots 0 to 4;
            // switchSkill releases all keys itself.
            if (GameState3.wasPressed(1)) {
                this.switchSkill(0);
            } else if (GameState3.wasPressed(3)) {
                this.switchSkill(1);
            } else if (GameState3.wasPressed(5)) {
                this.switchSkill(2);
            } else if (GameState3.wasPressed(7)) {
                this.switchSkill(3);
            } else if (GameState3.wasPressed(9)) {
                this.switchSkill(4);
            }
            if (GameState3.wasPressed(10)) {
                GameState3.consumeKey(10);
                GameState3.hudWidget.key10Command.perform();
            }
            // Keys 40 and 41, or 12 and 13 on touch devices, run the left and right soft commands;
            // both key flags of a pair are cleared.
            if (GameState3.keys[40] || GameState3.touchEnabled && GameState3.keys[12]) {
                GameState3.clearKey(40);
                GameState3.clearKey(12);
                GameState3.hudWidget.leftCommand.perform();
            }
            if (GameState3.keys[41] || GameState3.touchEnabled && GameState3.keys[13]) {
                GameState3.clearKey(41);
                GameState3.clearKey(13);
                GameState3.hudWidget.rightCommand.perform();
            }
            // Key 4 opens the menu on touch devices and otherwise jumps to scene mode 5 through
            // useItemOrSkill.
            if (GameState3.wasPressed(4)) {
                GameState3.consumeKey(4);
                if (GameState3.touchEnabled) {
                    ClientState.openMenu();
                } else {
                    this.useItemOrSkill((byte) 4);
                }
            }
            // Only the first of the menu keys pressed in a frame is handled, because each one
            // returns.
            if (GameState3.menuOpen()) {
                if (GameState3.wasPressed(11)) {
                    GameState3.consumeKey(11);
                    this.useItemOrSkill((byte) 11);
                    return;
                }
                if (GameState3.wasPressed(12)) {
                    GameState3.consumeKey(12);
                    this.useItemOrSkill((byte) 12);
                    return;
                }
                if (GameState3.wasPressed(13)) {
                    GameState3.consumeKey(13);
                    this.useItemOrSkill((byte) 13);
                    return;
                }
                if (GameState3.wasPressed(14)) {
                    GameState3.consumeKey(14);
                    this.useItemOrSkill((byte) 14);
                    return;
                }
                if (GameState3.wasPressed(16)) {
                    GameState3.consumeKey(16);
                    this.useItemOrSkill((byte) 16);
                    return;
                }
                if (GameState3.wasPressed(15)) {
                    GameState3.consumeKey(15);
                    GameState3.hudWidget.key15Command.perform();
                }
            }
        }
    }

    /**
     * Ends any trade and resets the scene and input before switching, so no key stays held into
     * the new screen. The key picks the sceneMode; key 4 changes it only when sceneList holds
     * exactly 6 entries, and any other key leaves it as it was.
     */
    private void useItemOrSkill(byte menu) {
        Network.instance().endTrade();
        GameState3.sceneScreen.setMode((byte) 0);
        GameState3.playScreen.attach(GameState3.hudWidget);
        this.resetInput();
        GameState3.releaseKeys();
        if (GameState3.currentScreen == GameState3.playScreen) {
            if (menu == 11) {
                GameState3.playScreen.sceneMode = 0;
            } else if (menu == 12) {
                GameState3.playScreen.sceneMode = 4;
            } else if (menu == 13) {
                GameState3.playScreen.sceneMode = 2;
            } else if (menu == 14) {
                GameState3.playScreen.sceneMode = 3;
            } else if (menu == 16) {
                GameState3.playScreen.sceneMode = 1;
            } else if (menu == 4 && GameState3.playScreen.sceneList.count() == 6) {
                GameState3.playScreen.sceneMode = 5;
            }
            GameState3.playScreen.layout();
            GameState3.playScreen.list.refreshItems();
        }
    }

    /**
     * First drops the focus if it is a dead kind-1 actor or farther than sightRange + 60, so a
     * target picked inside sightRange is kept a little longer. Then, outside states 2 and 4 and
     * with no focus, it scans the world for a new one.
     */
    public final void selectTarget(boolean skipItems) {
        if (Scene.focusPlayer != null && (Scene.focusPlayer.kind == 1 && (Scene.focusPlayer.state == 4 || Scene.focusPlayer.isDead)
                || Actor.distanceBetween(Scene.focusPlayer.posX, Scene.focusPlayer.posY, this.posX, this.posY) > Player.sightRange + 60)) {
            Scene.focusPlayer = null;
            ((Widget) GameState3.hudWidget).centerButton = null;
            if (ClientState.screenProc) {
                ClientState.screenProc = false;
            }
        }
        if (this.state != 2 && this.state != 4) {
            if (Scene.focusPlayer == null) {
                int count = Scene.world.count();
                if (this.targetIndex > count - 1) {
                    this.targetIndex = count - 1;
                }
                if (this.targetIndex < 0) {
                    this.targetIndex = 0;
                }
                // Priorities: kind 0 is 0, kind 1 is 1, kinds 3 and 4 are 2, kind 2 is 3, other
                // kinds -1. A higher priority wins at any distance and an equal one only if
                // closer, so loot at 120 pixels beats a monster at 50.
                int bestDist = 1000;
                int lastPriority = -1;
                Actor target = null;
                for (int n = 0; n < count; n++) {
                    Actor other;
                    int dist;
                    if ((dist = Actor.distanceBetween((other = (Actor) Scene.world.get((n + this.targetIndex) % count)).posX, other.posY, this.posX, this.posY)) <= Player.sightRange) {
                        byte kind = other.kind;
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
                        int rank = priority;
                        // skipItems removes kind 2 from the choice; every other kind must also
                        // pass isTargetExcluded.
                        if (priority >= lastPriority && !Player.isTargetExcluded(other) && (other.kind != 2 || !skipItems) && (dist < bestDist || rank > lastPriority)) {
                            target = other;
                            bestDist = dist;
                            this.targetIndex = n;
                            lastPriority = rank;
                        }
                    }
                }
                if (target != null) {
                    Scene.focusPlayer = target;
                    if (!GameState3.touchEnabled) {
                        ((Widget) GameState3.hudWidget).centerButton = Scene.focusPlayer.getOverlay();
                    }
                }
            }
        }
    }

    /**
     * Excludes the player itself, the current focus, ignored actors, kind 10, and dead or state-4
     * actors other than kind 0.
     */
    private static boolean isTargetExcluded(Actor y) {
        if (y != Scene.player && (y.state != 4 && !y.isDead || y.kind == 0) && !y.ignored && (Scene.focusPlayer == null || y != Scene.focusPlayer) && y.kind != 10) {
            return false;
        }
        return true;
    }

    /**
     * Cycles the focus forward through Scene.world, wrapping to the start. A team-0 player first
     * looks for kind-0 actors after the current focus and otherwise only takes other kinds.
     * Switching focus turns auto-combat off.
     */
    public final void nextTarget() {
        Player.setCombatMode(false);
        if (this.state == 2) {
            return;
        }
        int start = -1;
        if (Scene.focusPlayer != null) {
            for (int n = 0; n < Scene.world.count(); n++) {
                Actor other;
                if ((other = (Actor) Scene.world.get(n)) == Scene.focusPlayer) {
                    start = n;
                    break;
                }
            }
        }
        // With no focus and team 0, start becomes the world size, so the forward scan below is
        // empty and the wrap-around scan covers the whole world.
        if (super.team == 0) {
            if (start >= 0) {
                for (int n = start; n < Scene.world.count(); n++) {
                    Actor y;
                    if ((y = (Actor) Scene.world.get(n)).kind == 0 && !Player.isTargetExcluded(y) && Actor.distanceBetween(y.posX, y.posY, this.posX, this.posY) < Player.sightRange) {
                        Scene.focusPlayer = y;
                        if (!GameState3.touchEnabled) {
                            ((Widget) GameState3.hudWidget).centerButton = Scene.focusPlayer.getOverlay();
                        }
                        return;
                    }
                }
            } else {
                start = Scene.world.count();
            }
        }
        // The current focus is never chosen again, because isTargetExcluded rejects it.
        if (start >= 0) {
            for (int n = start; n < Scene.world.count(); n++) {
                Actor y;
                if (!Player.isTargetExcluded(y = (Actor) Scene.world.get(n)) && (super.team != 0 || y.kind != 0) && Actor.distanceBetween(y.posX, y.posY, this.posX, this.posY) < Player.sightRange) {
                    Scene.focusPlayer = y;
                    if (!GameState3.touchEnabled) {
                        ((Widget) GameState3.hudWidget).centerButton = Scene.focusPlayer.getOverlay();
                    }
                    return;
                }
            }
        } else {
            start = Scene.world.count();
        }
        // The wrap-around scan stops before start, so every actor is looked at at most once per
        // call.
        for (int n = 0; n < start; n++) {
            Actor y;
            if (!Player.isTargetExcluded(y = (Actor) Scene.world.get(n)) && (super.team != 0 || y.kind != 0) && Actor.distanceBetween(y.posX, y.posY, this.posX, this.posY) < Player.sightRange) {
                Scene.focusPlayer = y;
                if (!GameState3.touchEnabled) {
                    ((Widget) GameState3.hudWidget).centerButton = Scene.focusPlayer.getOverlay();
                }
                return;
            }
        }
    }

    /**
     * Nearest free kind-1 actor within 1.5 times sightRange; the limit shrinks to each hit's
     * distance so the closest wins, and claimed or state-4 actors are skipped.
     */
    private void findNearestFree() {
        int limit = Player.sightRange * 3 / 2;
        Actor nearest = null;
        for (int n = 0; n < Scene.world.count(); n++) {
            Actor y;
            int dist;
            if ((y = (Actor) Scene.world.get(n)) != null && y.state != 4 && !y.claimed && y.kind != 10 && y.kind == 1
                    && (dist = Actor.distanceBetween(this.posX, this.posY, y.posX, y.posY)) < limit) {
                limit = dist;
                nearest = y;
            }
        }
        if (nearest != null) {
            Scene.focusPlayer = nearest;
            this.missCount = 0;
            return;
        }
        this.missCount++;
    }

    /**
     * Outside battle: a slot item is used, a self-cast skill is used on an unsafe map if
     * canUseSlot allows it, and otherwise the focus is asked to cast the slot. Dead players and
     * states 2 and 4 do nothing.
     */
    public final void switchSkill(int skillTabIndex) {
        GameState3.releaseKeys();
        // In battle the key is only recorded and sent; ghostInput keeps the newest 4 keys.
        if (Player.inBattle) {
            Bullet info;
            (info = new Bullet()).key = skillTabIndex;
            Player.ghostInput.add(info);
            if (Player.ghostInput.count() > 4) {
                Player.ghostInput.remove(0);
            }
            Network.instance().sendSkill((byte) skillTabIndex);
            return;
        }
        if (this.state != 2 && this.state != 4 && this.hp > 0) {
            TileSlot slot;
            if ((slot = Player.skillSlots[Player.skillSet][skillTabIndex]).item != null) {
                slot.item.use();
                return;
            }
            if (slot.skill != null && slot.skill.selfCast && !GameState3.map.isSafe() && this.canUseSlot(slot)) {
                this.useSlot(slot);
                return;
            }
            if (Scene.focusPlayer != null) {
                Scene.focusPlayer.castAt(skillTabIndex);
            }
        }
    }

    /**
     * Quick slots only take self-cast skills and only on maps that are not safe.
     */
    public final void useQuickSlot(int n) {
        GameState3.releaseKeys();
        if (this.state != 2 && this.state != 4 && this.hp > 0) {
            TileSlot slot;
            if ((slot = Player.quickSlots[n]) == null) {
                return;
            }
            if (slot.skill != null && !GameState3.map.isSafe() && this.canUseSlot(slot)) {
                this.useSlot(slot);
            }
        }
    }

    /**
     * Only category-2 skills pass: subKinds 1 and 2 always, subKind 3 when the focus can be
     * targeted; everything else is refused.
     */
    private boolean canUseSlot(TileSlot slot) {
        SkillItem skill;
        if ((skill = SkillItem.findById(slot.skill.skillId)).category == 2) {
            if (skill.subKind == 1 || skill.subKind == 2) {
                return true;
            }
            if (skill.subKind == 3) {
                return this.canTarget(Scene.focusPlayer);
            }
        }
        return false;
    }

    /**
     * Tries slots in the order 2, 0, 1, 3, 4, 5 and uses the first that holds a skill whose
     * cooldown is active and whose adjusted mana cost fits.
     */
    public final void autoAttack() {
        if (this.state != 4 && this.hp > 0) {
            for (int n = 0; n < Player.skillSlots[0].length; n++) {
                int index = n;
                if (n == 0) {
                    index = 2;
                } else if (n <= 2) {
                    index = n - 1;
                }
                TileSlot slot;
                SkillItem skill;
                Option cooldown;
                if ((slot = Player.skillSlots[Player.skillSet][index]).skill != null && (cooldown = Option.find((skill = SkillItem.findById(slot.skill.skillId)).cooldownId)).isActive() && this.mp >= adjustedLevel(skill.manaCost)) {
                    this.useSlot(slot);
                    return;
                }
            }
        }
    }

    /**
     * Checks a skill and, when it passes, starts it: it builds the target list and action,
     * installs a new MonsterAi as aiTask and runs its first update. It returns true only when a
     * task was started.
     */
    private boolean isValidTarget(SkillItem skill) {
        if (skill == null) {
            return false;
        }
        // Combat mode is switched on before any check, so even a refused cast sets stance and may
        // record a new home.
        Player.setCombatMode(true);
        Option cooldown;
        if (!(cooldown = Option.find(skill.cooldownId)).isActive()) {
            return false;
        }
        // Game mode 4 refuses category-1 skills and every other mode refuses category 4, with a
        // message.
        if (Config.gameMode == 4 && skill.category == 1 || Config.gameMode != 4 && skill.category == 4) {
            ClientState.showMessage(Strings.skillRestricted, Fonts.defaultFont);
            return false;
        }
        if (this.mp < adjustedLevel(skill.manaCost)) {
            ClientState.showMessage(Strings.notEnoughMana, Fonts.defaultFont);
            return false;
        }
        // Buff codes 1 and 5 or a skill animation in phase 1 block the cast without a message.
        Actor y = this;
        boolean busy = false;
        for (int n = 0; n < y.buffs.count(); n++) {
            EffectBase effect;
            if (((EffectBase) (effect = (Effect) y.buffs.get(n))).code == 1 || effect.code == 5) {
                busy = true;
                break;
            }
        }
        if (!busy) {
            for (int n = 0; n < y.statuses.count(); n++) {
                SkillAnimation anim;
                if ((anim = (SkillAnimation) y.statuses.get(n)) != null && anim.phase == 1) {
                    busy = true;
                    break;
                }
            }
        }
        if (busy) {
            return false;
        }
        new ObjectList();
        Object placeholder = null;
        SkillItem current = skill;
        Player self = this;
        ObjectList targets = new ObjectList();
        if (current.category != 2 && Scene.focusPlayer == null) {
            return false;
        }
        if (current.category != 2) {
            targets.add(new ItemData(Scene.focusPlayer.id, Scene.focusPlayer.kind));
            byte kind = Scene.focusPlayer.kind;
            // Non-self skills hit the focus plus other actors of the same kind within 120 pixels
            // of it that can be targeted, up to maxTargets entries in all; the focus is always
            // included.
            for (int i = 0; i < Scene.world.count() && targets.count() < current.maxTargets; i++) {
                Actor target;
                if ((target = (Actor) Scene.world.get(i)).kind == kind && target != Scene.focusPlayer && self.canTarget(target)
                        && Actor.distanceBetween(Scene.focusPlayer.posX, Scene.focusPlayer.posY, target.posX, target.posY) <= 120) {
                    targets.add(new ItemData(target.id, kind));
                }
            }
        } else {
            // Category-2 skills target the player for subKinds 1 and 2, and add the focus for
            // subKind 2 with a kind-0 focus or for subKind 3.
            if (current.subKind == 1 || current.subKind == 2 || current.subKind == 2) {
                targets.add(new ItemData(self.id, self.kind));
            }
            if (Scene.focusPlayer != null && (current.subKind == 2 && Scene.focusPlayer.kind == 0 || current.subKind == 3)) {
                targets.add(new ItemData(Scene.focusPlayer.id, Scene.focusPlayer.kind));
            }
        }
        ObjectList targets2 = targets;
        // In game mode 3 each record gets maxHp / 10 and hp - maxHp / 10: maxHp 500 and hp 300
        // give (50, 250, 0).
        if (Config.gameMode == 3) {
            for (int i = 0; i < targets2.count(); i++) {
                ItemData record;
                Actor target;
                if ((target = Actor.find((int) (record = (ItemData) targets2.get(i)).itemId, record.subType)) != null) {
                    record.setPosition(target.maxHp / 10, target.hp - target.maxHp / 10, 0);
                }
            }
        }
        SkillItem source = skill;
        GameWorld item;
        if (skill == null) {
            item = null;
        } else {
            // The action copies the skill's effect, area, cooldown, cost, cast time and hit count;
            // category 2 also gets effect 1 with value 46.
            GameWorld item2 = new GameWorld(source.iconId, source.skillId);
            if (source.category == 2) {
                item2.setEffect((byte) 1, (short) 46, (short) 0);
            }
            item2.effect = source.effect;
            item2.area = source.area;
            item2.cooldownId = source.cooldownId;
            item2.manaCost = source.manaCost;
            item2.castTime = source.castTime;
            item2.hitCount = source.hitCount;
            item = item2;
        }
        GameWorld item3 = item;
        // Category 1 and 4 casts remember the focus so auto-hunt keeps chasing it without its
        // leash check; status 8 marks the new task done at once.
        if (item != null && targets2.count() != 0) {
            if (skill.category == 1 || skill.category == 4) {
                this.targetPlayer = Scene.focusPlayer;
            }
            this.aiTask = new MonsterAi(this, targets2, item3);
            this.aiTask.update();
            if (this.hasStatus((short) 8)) {
                this.aiTask.done = true;
            }
            return true;
        }
        return false;
    }

    /**
     * Per-mille surcharge with integer division: a cost of 37 with a bonus of 100 gives 37 + 3700
     * / 1000 = 40, and a negative bonus lowers the cost.
     */
    private static int adjustedLevel(int i) {
        return i + i * Player.expBonusPercent / 1000;
    }

    /**
     * Uses the current skill set; the index must be within the 6 slots.
     */
    public final void useSkill(int n) {
        this.useSlot(Player.skillSlots[Player.skillSet][n]);
    }

    private void useSlot(TileSlot slot) {
        if (slot.skill == null) {
            return;
        }
        this.isValidTarget(SkillItem.findById(slot.skill.skillId));
    }

    /**
     * Sets the HUD soft keys from the view mode and player state. In view mode 0 it acts only
     * while the HUD is the current screen; view mode 1 always shows the view keys and clears the
     * centre button.
     */
    private void updateClanStatus() {
        if (Scene.viewMode == 0) {
            if (GameState3.currentScreen == GameState3.hudWidget) {
                if (Config.gameMode == 3) {
                    if (((Widget) GameState3.hudWidget).leftButton != GameState3.hudWidget.wanderLeft || GameState3.hudWidget.rightButton != GameState3.hudWidget.wanderRight) {
                        ((Widget) GameState3.hudWidget).leftButton = GameState3.hudWidget.wanderLeft;
                        GameState3.hudWidget.rightButton = GameState3.hudWidget.wanderRight;
                        ((Widget) this).centerButton = null;
                    }
                } else if (this.state == 4) {
                    // A dead player in game modes other than 1, 2, 10 and 11 gets the dead
                    // command, on the left key or, on touch devices, as a prepared centre button.
                    if (Config.gameMode != 1 && Config.gameMode != 2 && Config.gameMode != 10 && Config.gameMode != 11) {
                        if (!GameState3.touchEnabled) {
                            if (((Widget) GameState3.hudWidget).leftButton != GameState3.hudWidget.deadCommand) {
                                ((Widget) GameState3.hudWidget).leftButton = GameState3.hudWidget.deadCommand;
                            }
                        } else if (((Widget) GameState3.hudWidget).centerButton != GameState3.hudWidget.deadCommand) {
                            ((Widget) GameState3.hudWidget).centerButton = GameState3.hudWidget.deadCommand;
                            GameState3.hudWidget.deadCommand = Widget.prepare(GameState3.hudWidget.deadCommand, 0);
                        }
                    }
                } else if (!GameState3.touchEnabled) {
                    // Alive with keys: the normal left and right commands. Alive on touch: a
                    // leftover dead or focus centre button is cleared.
                    if (((Widget) GameState3.hudWidget).leftButton != GameState3.hudWidget.leftCommand) {
                        ((Widget) GameState3.hudWidget).leftButton = GameState3.hudWidget.leftCommand;
                    }
                    if (GameState3.hudWidget.rightButton != GameState3.hudWidget.rightCommand) {
                        GameState3.hudWidget.rightButton = GameState3.hudWidget.rightCommand;
                    }
                } else if (((Widget) GameState3.hudWidget).centerButton == GameState3.hudWidget.deadCommand || ((Widget) GameState3.hudWidget).centerButton == GameState3.hudWidget.focusCommand) {
                    ((Widget) GameState3.hudWidget).centerButton = null;
                }
            }
        } else if (Scene.viewMode == 1) {
            if (((Widget) GameState3.hudWidget).leftButton != GameState3.hudWidget.viewLeft) {
                ((Widget) GameState3.hudWidget).leftButton = GameState3.hudWidget.viewLeft;
            }
            if (GameState3.hudWidget.rightButton != GameState3.hudWidget.viewRight) {
                GameState3.hudWidget.rightButton = GameState3.hudWidget.viewRight;
            }
            if (((Widget) GameState3.hudWidget).centerButton != null) {
                ((Widget) GameState3.hudWidget).centerButton = null;
            }
        }
    }

    /**
     * Rules are checked in order and the first match decides. Missing, removed or state-4 actors
     * and any target on a safe map are refused. Kind-1 actors are allowed unless they have a role
     * and share this player's team, and kind 2 is refused.
     */
    public final boolean canTarget(Actor y) {
        if (y != null && !y.isRemoved() && y.state != 4) {
            if (GameState3.map.isSafe()) {
                return false;
            }
            if (y.kind == 1) {
                if (y.hasRole() && super.team == y.team) {
                    return false;
                }
                return true;
            }
            if (y.kind == 2) {
                return false;
            }
            // With a faction set: own-faction actors owned by this player are refused, factions 0
            // and 1 may hit faction 2, and faction 2 may hit any actor that has a faction.
            // Negative hostility refuses anything left.
            if (super.faction != -1) {
                if (y.faction == super.faction && y.ownerId == this.id) {
                    return false;
                }
                if ((super.faction == 0 || super.faction == 1) && y.faction == 2) {
                    return true;
                }
                if (super.faction == 2 && y.faction != -1) {
                    return true;
                }
            }
            // Team rules: team 0 may hit anything; targets on team 0 or 1 are allowed; team 2 hits
            // any team from 0 up; team 1 falls through to the friend list.
            if (y.hostility < 0) {
                return false;
            }
            if (super.team == 0) {
                return true;
            }
            if (y.team == 0) {
                return true;
            }
            if (y.team == 1) {
                return true;
            }
            if (super.team == 2 && y.team >= 0) {
                return true;
            }
            // Team 3 may hit any non-negative team unless both weapons exist and share a groupId:
            // both in group 7 is refused here and then by the later rules.
            if (super.team == 3) {
                Actor y1 = y;
                if ((this.weapon == null ? 0 : y1.weapon == null ? 0 : this.weapon.groupId != y1.weapon.groupId ? 0 : 1) == 0 && y.team >= 0) {
                    return true;
                }
            }
            if (super.team >= 4 && y.team >= 0 && y.team != super.team && y.behaviour != 2 && y.behaviour != 3) {
                return true;
            }
            // Team 1 only hits actors whose id is in friendIds; an empty array refuses all.
            if (super.team == 1) {
                for (int n = 0; n < Player.friendIds.length; n++) {
                    if (y.id == Player.friendIds[n]) {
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
     * Handles the result of a cast: counts kills towards quests, hands the recipients to this
     * player's matching pending effect, and spawns the hit text.
     */
    public final void applyAction(GameWorld item, ObjectList recipients) {
        // actionTimer counts down in updateAnimation; when it reaches 0 update sends the position
        // once more.
        this.actionTimer = 70;
        if (Scene.lastSelect == 2) {
            TutorialStep.resumeFromMenu(false);
        }
        // Counts kills towards the objectives of active quests.
        for (int n = 0; n < recipients.count(); n++) {
            ItemData record = (ItemData) recipients.get(n);
            // The kill scan stops at the first record whose subType is not 1, and counts only
            // records whose posY is 0 or less.
            if (record.subType != 1) {
                break;
            }
            if (record.posY <= 0) {
                try {
                    short targetId;
                    Mob target;
                    if ((target = (Mob) Actor.find((int) (targetId = record.itemId), (byte) 1)) != null) {
                        Quest quest = null;
                        boolean found = false;
                        // Quests in state 1 with an unfinished kill objective for this mob type
                        // qualify. A kind-1 quest ends the search, so the result is the first
                        // kind-1 match if any, otherwise the last match.
                        for (int j = 0; j < Player.questList.count() && !found; j++) {
                            Quest q;
                            if ((q = (Quest) Player.questList.get(j)).state == 1) {
                                for (int k = 0; k < q.questTypes.count(); k++) {
                                    QuestProgress qd;
                                    if ((qd = (QuestProgress) q.questTypes.get(k)).objectiveType == 1 && qd.targetId == target.typeId && qd.progress < qd.required) {
                                        quest = q;
                                        if (q.kind == 1) {
                                            found = true;
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        // Only one objective of the chosen quest advances per killed mob, and
                        // never beyond its required count. Any exception, such as a record whose
                        // actor is not a Mob, skips that record.
                        if (quest != null) {
                            for (int j = 0; j < quest.questTypes.count(); j++) {
                                QuestProgress qd;
                                if ((qd = (QuestProgress) quest.questTypes.get(j)).objectiveType == 1 && qd.targetId == target.typeId && qd.progress < qd.required) {
                                    qd.progress++;
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }
        // The recipients go to the first pending stage-0 effect from this player with the same
        // effect id and slot -1; first stays true when none was found.
        boolean first = true;
        for (int n = 0; n < Scene.world2.count(); n++) {
            EffectBase effect;
            if ((effect = (EffectBase) Scene.world2.get(n)).stage != 0 || effect.applied || effect.finished || effect.code != item.effectId || effect.slot != -1 || effect.source == null
                    || effect.source != Scene.player) {
                continue;
            }
            effect.setTargets(recipients);
            effect.pending = false;
            effect.applied = true;
            first = false;
            break;
        }
        ItemDescriptionHolder.spawn(recipients, this, first);
    }

    /**
     * A skill is preferred over an item; with both null the slot keeps what it had, but resources
     * are still reloaded outside game mode 4.
     */
    public static void setSlot(int slotIndex, GameWorld item, Item mItem) {
        if (item != null) {
            Player.skillSlots[Player.skillSet][slotIndex].setSkill(item, item.level);
        } else if (mItem != null) {
            Player.skillSlots[Player.skillSet][slotIndex].setItem(mItem);
        }
        if (Config.gameMode != 4) {
            ResourceLoader.reload();
        }
    }

    /**
     * Only on touch devices: clears the 6 quick slots and refills them in list order with
     * category-2 skills whose order is 0 or more, stopping once all 6 are used.
     */
    public static void loadSkillSlots() {
        if (!GameState3.touchEnabled) {
            return;
        }
        if (Player.skillList == null) {
            return;
        }
        if (Player.quickSlots == null) {
            Player.quickSlots = new TileSlot[6];
        }
        for (int i = 0; i < Player.quickSlots.length; i++) {
            Player.quickSlots[i] = null;
        }
        int slotIndex = 0;
        for (int n = 0; n < Player.skillList.count(); n++) {
            SkillItem skill;
            if ((skill = (SkillItem) Player.skillList.get(n)).order >= 0 && skill.category == 2) {
                GameWorld item = new GameWorld(skill.iconId, skill.skillId);
                Player.quickSlots[slotIndex] = new TileSlot();
                item.cooldownId = skill.cooldownId;
                Player.quickSlots[slotIndex].setSkill(item, skill.level);
                slotIndex++;
            }
            if (slotIndex == 6) {
                return;
            }
        }
    }

    /**
     * Passive timers are lengthened by half while status 8 is on and then cut by hpBonus per
     * mille: 4000 becomes 6000, and a bonus of 200 brings it to 4800. Active timers skip both
     * steps.
     */
    public static void setStatusTimer(int statusId, int rawDuration, boolean active, byte affinity) {
        Option option = Option.find(statusId);
        if (!active) {
            if (Scene.player.hasStatus((short) 8)) {
                rawDuration += rawDuration / 2;
            }
            rawDuration -= rawDuration * Player.hpBonus / 1000;
        }
        // Any duration below 1000, active or not, is raised to 1000.
        if (rawDuration < 1000) {
            rawDuration = 1000;
        }
        option.startTime = GameState3.time;
        option.remaining = rawDuration;
        option.duration = rawDuration;
        option.affinity = affinity;
    }

    /**
     * Uses the same adjusted cost that the skill checks compare against mp.
     */
    public final void spendMana(int n) {
        this.mp -= adjustedLevel(n);
    }

    /**
     * Home is recorded only when stance actually changes, so repeated calls while already fighting
     * keep the first home point.
     */
    public static void setCombatMode(boolean combat) {
        if (combat) {
            if (Player.stance != Player.defaultStance) {
                Player.stance = Player.defaultStance;
                Player.homeX = Scene.player.posX;
                Player.homeY = Scene.player.posY;
            }
        } else if (Player.stance >= 1) {
            Player.stance = 0;
        }
    }

    /**
     * Linear search of the buff list by code; an empty list gives false.
     */
    private boolean hasStatus(short s) {
        for (int n = 0; n < this.buffs.count(); n++) {
            Effect effect;
            if (((EffectBase) (effect = (Effect) this.buffs.get(n))).code == s) {
                return true;
            }
        }
        return false;
    }

    /**
     * Buff codes 1 or 8, or any skill animation in phase 1, count as held; isValidTarget's block
     * test uses codes 1 and 5 instead.
     */
    private boolean isInCombat() {
        for (int n = 0; n < this.buffs.count(); n++) {
            EffectBase effect;
            if (((EffectBase) (effect = (Effect) this.buffs.get(n))).code == 1 || effect.code == 8) {
                return true;
            }
        }
        for (int n = 0; n < this.statuses.count(); n++) {
            SkillAnimation anim;
            if ((anim = (SkillAnimation) this.statuses.get(n)) != null && anim.phase == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks next to a warp: mode 1 tries 24 pixels left then right of it and 24 below, mode 3 the
     * same sides 48 above. Paths longer than 20 steps are refused, and if both fail the player is
     * placed on the left spot.
     */
    public final void walkToWarp() {
        this.lastX = this.posX;
        this.lastY = this.posY;
        int sx = 0, sy = 0;
        // With warpX 240 and warpY 120 in mode 1, the spots are (216, 144) and then (264, 144).
        if (this.warpMode == 1) {
            sx = this.warpX - 24;
            sy = this.warpY + 24;
            this.path = GameState3.map.findPath(sx / Config.tileSize, sy / Config.tileSize, this.posX / Config.tileSize, this.posY / Config.tileSize, 20, this);
            if (this.path == null || this.path.length > 20) {
                sx = this.warpX + 24;
                sy = this.warpY + 24;
                this.path = GameState3.map.findPath(sx / Config.tileSize, sy / Config.tileSize, this.posX / Config.tileSize, this.posY / Config.tileSize, 20, this);
            }
            if (this.path == null || this.path.length > 20) {
                this.path = null;
                this.posX = this.warpX - 24;
                this.posY = this.warpY + 24;
            }
        } else if (this.warpMode == 3) {
            sx = this.warpX - 24;
            sy = this.warpY - 48;
            this.path = GameState3.map.findPath(sx / Config.tileSize, sy / Config.tileSize, this.posX / Config.tileSize, this.posY / Config.tileSize, 20, this);
            if (this.path == null || this.path.length > 20) {
                sx = this.warpX + 24;
                sy = this.warpY - 48;
                this.path = GameState3.map.findPath(sx / Config.tileSize, sy / Config.tileSize, this.posX / Config.tileSize, this.posY / Config.tileSize, 20, this);
            }
            if (this.path == null || this.path.length > 20) {
                this.path = null;
                this.posX = this.warpX - 24;
                this.posY = this.warpY - 48;
            }
        }
    }

    /**
     * Starts the path at its second entry; when no path of at most 20 steps exists the player is
     * placed on the warp point itself.
     */
    public final void walkToWarpPoint() {
        this.lastX = this.posX;
        this.lastY = this.posY;
        int sx = this.warpX, sy = this.warpY;
        this.path = GameState3.map.findPath(sx / Config.tileSize, sy / Config.tileSize, this.posX / Config.tileSize, this.posY / Config.tileSize, 20, this);
        Scene.player.pathIndex = 1;
        if (this.path == null || this.path.length > 20) {
            this.path = null;
            this.posX = this.warpX;
            this.posY = this.warpY;
        }
    }

    /**
     * Options.dirty snaps the save HUD back to its last position, otherwise it moves there;
     * tickCount restarts either way.
     */
    public final void resetCursor() {
        if (Options.dirty) {
            GameState3.saveHud.snapTo(GameState3.saveHud.lastX, GameState3.saveHud.lastY);
        } else {
            GameState3.saveHud.moveTo(GameState3.saveHud.lastX, GameState3.saveHud.lastY);
        }
        this.tickCount = 0;
    }

    /**
     * Paths to a pixel position within 30 steps; when none is found the path stays null and the
     * player does not move.
     */
    public final void walkTo(int px, int py) {
        this.lastX = this.posX;
        this.lastY = this.posY;
        this.path = GameState3.map.findPath(px / Config.tileSize, py / Config.tileSize, this.posX / Config.tileSize, this.posY / Config.tileSize, 30, this);
        Scene.player.pathIndex = 1;
    }

    /**
     * Sends every type-7 bag item with container code 1; syncChestItems below does the same for
     * the chest with code 2.
     */
    public static void syncInventoryItems(byte hpCount) {
        for (int n = 0; n < Player.inventory.count(); n++) {
            Item item;
            if ((item = (Item) Player.inventory.get(n)).type == 7) {
                Network.instance().sendItem((byte) 1, item.templateId, item.type, item.quantity);
            }
        }
    }

    public static void syncChestItems(byte mpCount) {
        for (int n = 0; n < Player.chestItems.count(); n++) {
            Item item;
            if ((item = (Item) Player.chestItems.get(n)).type == 7) {
                Network.instance().sendItem((byte) 2, item.templateId, item.type, item.quantity);
            }
        }
    }

    /**
     * Type-4 items with templateId from 44 to 79 inclusive.
     */
    public static void syncInventoryRange() {
        for (int n = 0; n < Player.inventory.count(); n++) {
            Item item;
            if ((item = (Item) Player.inventory.get(n)).type == 4 && item.templateId >= 44 && item.templateId <= 79) {
                Network.instance().sendItem((byte) 1, item.templateId, item.type, item.quantity);
            }
        }
    }

    public static void syncChestRange() {
        for (int n = 0; n < Player.chestItems.count(); n++) {
            Item item;
            if ((item = (Item) Player.chestItems.get(n)).type == 4 && item.templateId >= 44 && item.templateId <= 79) {
                Network.instance().sendItem((byte) 2, item.templateId, item.type, item.quantity);
            }
        }
    }

    /**
     * A fresh array means no direction key counts as held, so the next press starts the ordering
     * anew.
     */
    public final void resetInput() {
        this.directionCounters = new int[]{
            -1,
            -1,
            -1,
            -1
        };
        super.resetInput();
    }

    /**
     * actionTimer stops at 0 so update sees the 0 once. An out-of-range frameIndex wraps to 0, and
     * in battle the first frame is always shown.
     */
    public final void updateAnimation() {
        if (this.actionTimer > 0) {
            this.actionTimer--;
        }
        if (this.frameIndex > this.frameSequence.length - 1) {
            this.frameIndex = 0;
        }
        if (Player.inBattle) {
            this.frameIndex = 0;
        }
        this.currentFrame = this.frameSequence[this.frameIndex];
    }

    /**
     * The temporary bonus is dropped when no party remains, then the sum is stored; with a party
     * both parts count.
     */
    public static void updateBonus() {
        if (Player.partyList.count() == 0) {
            Player.hpBonusTemp = 0;
        }
        Player.hpBonus = (short) (Player.hpBonusTemp + Player.hpBonusBase);
    }

    /**
     * Removes one charge per full 1000 units since lastChargeTime and moves it forward by exactly
     * 1000, so the rest carries over: after 2500 units one charge goes now and another on a later
     * call.
     */
    public final void tickCharge() {
        int chargeInt;
        if (this.chargeCount > 0 && (chargeInt = (int) (GameState3.time - super.lastChargeTime)) > 1000) {
            this.chargeCount--;
            super.lastChargeTime += 1000L;
        }
    }

    /**
     * The running AI move is finished first so the self action does not overlap it; the single
     * record carries the current hp.
     */
    public final void castOnSelf(byte kind, short skillId, short value) {
        if (this.aiTask != null) {
            this.aiTask.finishMove();
        }
        ObjectList items = new ObjectList();
        ItemData record;
        (record = new ItemData(this.id, super.kind)).setPosition(0, this.hp, 0);
        items.add(record);
        GameWorld action;
        (action = new GameWorld((short) -1, skillId)).setEffect(kind, skillId, value);
        this.performAction(action, items);
    }

    /**
     * Replaces any pending gift with the same itemId, marks listed type-9 items of that template
     * as expired, then attaches and lists the new gift and starts its timer as active, so only the
     * 1000 floor applies.
     */
    public final void onReceiveItem(DropItem item) {
        for (int n = 0; n < this.pendingGifts.count(); n++) {
            DropItem existing;
            if ((existing = (DropItem) this.pendingGifts.get(n)).itemId == item.itemId) {
                this.pendingGifts.remove(n);
                short itemId = item.itemId;
                for (int j = 0; j < ClientState.itemList.count(); j++) {
                    Item listed;
                    if ((listed = (Item) ClientState.itemList.get(j)).type == 9 && listed.templateId == itemId) {
                        listed.expired = true;
                    }
                }
                // Steps back after a removal so the element that moved into slot n is not skipped.
                n--;
            }
        }
        item.attach(this);
        this.pendingGifts.add(item);
        Item gift;
        // The new Monster entry in ClientState uses the gift's source, id and 1000; its cooldownId
        // names the timer started next.
        ClientState.addItem(gift = new Monster(item.source, item.itemId, 1000));
        Player.setStatusTimer(gift.cooldownId, item.duration, true, (byte) 0);
    }

    /**
     * Nulls and zeroes every static, including the lists and slot arrays, so update, the sync
     * methods and the skill methods must not run again until cinitclone has refilled them.
     */
    public static void clears() {
        Player.hasHome = false;
        Player.inBattle = false;
        Player.stance = 0;
        Player.skillSet = 0;
        Player.attackMode = 0;
        Player.defaultStance = 0;
        Player.connected = 0;
        Player.petSkill = 0;
        Player.sightRange = 0;
        Player.pendingCount = 0;
        Player.maxSkillSlots = 0;
        Player.loadedVersion = 0;
        Player.inventory = null;
        Player.chestItems = null;
        Player.clanInventory = null;
        Player.maxLevelAttributes = null;
        Player.friendIds = null;
        Player.pendingFriendIds = null;
        Player.slotFlags = null;
        Player.slotLevels = null;
        Player.skillSlots = null;
        Player.quickSlots = null;
        Player.stringTable = null;
        Player.itemSlots = null;
        Player.uniqueIds = null;
        Player.skillList = null;
        Player.questList = null;
        Player.ghostInput = null;
        Player.uniformList = null;
        Player.hairStyle = 0;
        Player.maxLevel = 0;
        Player.bodyType = 0;
        Player.playerName = null;
        Player.chatText = null;
        Player.hideChat = false;
        Player.lastRank = 0;
        Player.selectedEquip = 0;
        Player.currentQuest = null;
        Player.equipSlots = null;
        Player.partySlot = 0;
        Player.maxBag = 0;
        Player.maxChat = 0;
        Player.lastSkillIndex = 0;
        Player.lastItemIndex = 0;
        Player.coinsA = 0;
        Player.coinsB = 0;
        Player.hpRegen = 0;
        Player.mpRegen = 0;
        Player.stamina = 0;
        Player.charge = 0;
        Player.partyList = null;
        Player.friendList = null;
        Player.eventList = null;
        Player.introDone = false;
        Player.introTicks = 0;
        Player.levelRanges = null;
        Player.chatLines = null;
        Player.summonEnabled = false;
        Player.autoTarget = false;
        Player.homeX = 0;
        Player.homeY = 0;
        Player.returningHome = false;
        Player.aggroRange = 0;
        Player.hpBonusBase = 0;
        Player.hpBonusTemp = 0;
        Player.hpBonus = 0;
        Player.autoSaveTimer = 0;
        Player.expBonusPercent = 0;
        Player.pet = null;
        Player.flipRequest = false;
        Player.fleeCounter = 0;
        Player.maxedOut = false;
        Player.skillRotation = 0;
        Player.targetDist = 0;
        Player.gameTime = 0L;
        Player.gameTimeStep = 0L;
        Player.tradeState = 0;
        Player.tradeTimer = 0;
    }

}
