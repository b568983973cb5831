/*
 * Holds the local player's session state and runs its per-frame behaviour. Static fields keep
 * inventory, chest, skill and item slots, cooldowns, quests, party and the auto-play settings;
 * `cinitclone` fills them and `clears` nulls them. `update` runs each frame in order: status and
 * stun handling, movement and path following, position sync, then auto potion, auto attack and
 * auto pickup, cast progress, cooldown timing, the experience bar and the travel state machine,
 * and last `super.update`. Skill use runs through `useSkillSlot` or `castSlot`, then
 * `castSlotSkill`, then `castSkill`, which builds a `CraftPanel` cast action. `canAttack` holds
 * the targeting rules used by auto attack and casting; `updateRace`, `updateScripted` and
 * `updateFalling` drive the race and scripted scenes.
 */
package game.ui;

import java.util.Enumeration;

public final class Player extends NpcActor {
    /**
     * Gates movement: `handleInput` accepts direction keys and `update` sends positions only while
     * this is true. `update` sets it back to true on a frame with no active path, and also resets
     * the last-sent position so the distance check starts again from there.
     */
    public static boolean dirtyFlag;
    public static boolean ghostMode;
    /**
     * Current auto-play level: 0 is off, and `setAutoMode(true)` copies `autoModeSetting` into it.
     * A value of 2 makes the auto-attack loop use one fixed slot instead of rotating through the
     * slots.
     */
    public static byte autoMode;
    public static byte skillGroup;
    public static byte autoBuffMode;
    /**
     * Value that `autoMode` takes when auto play is switched on. The travel state machine compares
     * it with `autoMode` to tell whether auto play was turned off in the meantime.
     */
    public static byte autoModeSetting;
    /**
     * When nonzero, a dead player asks the server to revive it each time `reviveDelay` counts down
     * to zero.
     */
    public static byte autoRevive;
    public static byte selectedMode;
    /**
     * Counts calls to `findNearestMonster` in a row that found no monster; a successful search
     * resets it to 0.
     */
    private int idleTicks2 = 0;
    /**
     * Distance in pixels used for picking targets, auto pickup and `nextTarget`.
     * `autoSelectTarget` drops a target only beyond this plus 60, and `findNearestMonster`
     * searches up to 1.5 times this distance.
     */
    public static int sightRange;
    public static int extraRange;
    public static int limitCount;
    public static int levelBonus;
    public static ObjectList inventory;
    public static ObjectList chest;
    public static ObjectList clanInventory;
    public static ObjectList maxLevelAttributes;
    /**
     * Ids that count as hostile when `pkMode` is 1 (see `canAttack`). The next `update` replaces
     * this with a copy of `pendingHostileIds` whenever that field is non-null.
     */
    public static short[] hostileIds;
    public static short[] pendingHostileIds;
    public static byte[] slotFlags;
    public static byte[] slotLevels;
    /**
     * Skill bar indexed as `[skillGroup][slot]`, with 2 groups of 6 `TileSlot`s. The constructor
     * creates it, so building another `Player` replaces the shared array.
     */
    public static TileSlot[][] skillSlots;
    /**
     * Six quick slots. In touch mode `buildItemSlots` fills them with type-2 skills; an entry
     * stays null when there is no skill for it.
     */
    public static TileSlot[] itemSlots;
    /**
     * Cooldowns keyed by string. `update` lowers each entry's `remaining` by the milliseconds
     * elapsed since its `lastTime`.
     */
    public static HashTable cooldowns;
    public static SkillInfo[] skillInfos;
    public static short[] unlockedIds;
    public static ObjectList skillList;
    public static ObjectList quests;
    public static ObjectList ghostInput;
    public static ObjectList uniforms;
    public static byte rankLevel;
    public static byte rankMax;
    public static byte rankBonus;
    public static String statusText;
    public static String autoLog;
    public static boolean hasNotice;
    public static short pointCount;
    public static short selectedId;
    public static PotionQuest currentQuest;
    public static ItemData[] equippedData;
    /**
     * Index of the `Enemy.wanderPoints` entry that `autoStep` last walked toward; a new pick tries
     * to differ from it.
     */
    public static int wanderIndex;
    /**
     * Inventory size at which the pickup check sets `inventoryFull`.
     */
    public static int inventoryLimit;
    public static int listLimit;
    public static int selectedSlot;
    public static int selectedItem;
    public static short statPoints;
    public static short strengthBonus;
    public static short agilityBonus;
    public static short vitalityBonus;
    public static short energyBonus;
    public static short luckBonus;
    public static ObjectList party;
    public static ObjectList friendList;
    public static ObjectList events;
    /**
     * Becomes true after 61 calls to `update`; `tickCounter` counts those calls and goes back to 0
     * at that point.
     */
    private static boolean tickReady;
    private static int tickCounter;
    public static int[][] menuIds;
    public static String[] slotNames;
    public static boolean autoPotion;
    public static boolean autoPickup;
    /**
     * Anchor point for auto play, recorded by `setAutoMode(true)`. Auto attack walks back here
     * when it strays too far, and the travel state machine treats a zero coordinate as no anchor.
     */
    public static int homeX;
    public static int homeY;
    /**
     * True while auto attack is walking back to `homeX`/`homeY` instead of fighting.
     */
    private static boolean returningHome;
    /**
     * Leash distance around the home point; auto attack starts thinking about returning past this
     * distance, and past this plus 200 it always returns.
     */
    private static int homeRadius;
    /**
     * The player's own cooldown reduction in thousandths. `updateCooldownReduction` adds it to the
     * party bonus to form `cooldownReduction`.
     */
    public static short cooldownBonus;
    public static short partyCooldownBonus;
    /**
     * Sum of the party and own bonuses, in thousandths, subtracted from durations in
     * `startCooldown`.
     */
    private static short cooldownReduction;
    /**
     * Frames left before the next auto-revive request; it starts at 100 and is set back to 100
     * after each request.
     */
    private static short reviveDelay;
    /**
     * Mana cost change in thousandths, applied by `manaCost` both to the mana checks and to
     * `spendMana`.
     */
    public static short manaCostBonus;
    /**
     * Companion figure built from the first party member in `updateScripted` and `updateFalling`;
     * `paintBody` draws it behind and in front of the player.
     */
    public static IntPairs mount;
    /**
     * Lane the racer is heading for; lanes run from 0 to 3, and lane n sits at y =
     * `Game.laneBaseY` − 48 + n·24.
     */
    public int targetLane = 2;
    public int currentLane = 2;
    /**
     * Frames left in the lane shift under way; 6 frames at 4 px per frame cover the 24 px between
     * two lanes.
     */
    private int laneShiftTicks = 0;
    /**
     * Frames before the next random lane change is allowed; set to 50 on each lane change.
     */
    private int laneCooldown = 0;
    public int waitTicks = 0;
    /**
     * Race behaviour: 0 steers around obstacles and changes lane at random, 2 steers but makes no
     * random changes, and 1 stops and backs off at the first obstacle.
     */
    public int raceMode = 0;
    public static boolean laneChangeRequested;
    /**
     * Race progress as used here: 0 running, 1 backing off, 11 backed off and reported, 2 waiting
     * to finish, 12 running to the finish line, 22 finish reported.
     */
    public static int raceState;
    /**
     * Picks the movement rule in `updateScripted`/`updateFalling`; 2 is free fall gaining 1 px per
     * frame up to 10.
     */
    public int fallMode = 0;
    /**
     * Cached HP potion used by auto potion; it is looked up again when it is empty, missing or 500
     * frames old.
     */
    public GameItem hpPotion;
    public GameItem mpPotion;
    private int hpPotionTicks = 0;
    private int mpPotionTicks = 0;
    /**
     * Set once the inventory reaches `inventoryLimit`. It stops auto pickup of type-3 drops, and
     * on every 200th frame it shows a warning and skips pickup for that frame.
     */
    public static boolean inventoryFull;
    public boolean wanderStarted = false;
    private int keyPressOrder = 0;
    /**
     * Order stamp of each held direction key (left, up, right, down), or −1 when released;
     * `handleInput` moves toward the key with the highest stamp.
     */
    private int[] keyPressTimes = {-1, -1, -1, -1};
    /**
     * Where the next target scan in `autoSelectTarget` starts, so equally good candidates are
     * visited in turn.
     */
    private int targetScanIndex = 0;
    /**
     * Time of the last auto-attack skill; auto attack waits more than 1000 ms between skills.
     */
    private long lastAutoSkillTime = 0L;
    /**
     * Slot where the next auto-attack rotation starts; auto mode 2 locks it to slot 2 after its
     * first use.
     */
    public static int autoSkillIndex;
    /**
     * Target of the last type-1 or type-4 skill cast. While the current target is still this one,
     * the leash check is skipped.
     */
    private Enemy lastSkillTarget = null;
    /**
     * Counts gated auto-attack passes spent returning home; past 200 the return is abandoned.
     */
    private int returnTicks = 0;
    private static int homeDistance;
    /**
     * Experience value shown on the bar; when it is above the real value it slides down to it over
     * several frames.
     */
    public static long displayedExperience;
    private static long experienceStep;
    /**
     * Travel state machine stepped in `update`: 0 decides, 1 plans a path home, 2 walks it, 5
     * watches auto play; in 3, 4 and 6 it does nothing.
     */
    public static byte travelState;
    private static int travelTicks;

    /**
     * Sets every static field to its starting value; the static initializer calls it. The skill
     * and item slot arrays are not created here but by the constructor.
     */
    public static void cinitclone() {
        dirtyFlag = true;
        ghostMode = false;
        autoMode = 0;
        skillGroup = 0;
        autoBuffMode = 0;
        autoModeSetting = 1;
        autoRevive = 0;
        selectedMode = -1;
        sightRange = 140;
        limitCount = 10;
        levelBonus = 0;
        // The string passed to each list only labels it; the list starts empty.
        inventory = new ObjectList("Player.vecInventory");
        chest = new ObjectList("Player.vecChest");
        clanInventory = new ObjectList("Player.vecInvenClan");
        maxLevelAttributes = new ObjectList("Player.vecMaxLevelAttri");
        hostileIds = new short[5];
        slotFlags = new byte[4];
        slotLevels = new byte[4];
        cooldowns = new HashTable();
        skillInfos = new SkillInfo[5];
        skillList = new ObjectList("Player.vecListSkill");
        quests = new ObjectList("Player.vecQuest");
        ghostInput = new ObjectList("Player.vecGhostInput");
        uniforms = new ObjectList("Player.vecUniform");
        rankLevel = 0;
        rankMax = 10;
        statusText = "";
        autoLog = "";
        hasNotice = false;
        pointCount = 0;
        selectedId = -1;
        currentQuest = null;
        equippedData = new ItemData[2];
        wanderIndex = 0;
        inventoryLimit = 40;
        listLimit = 10;
        selectedSlot = -1;
        selectedItem = -1;
        statPoints = 0;
        strengthBonus = 0;
        agilityBonus = 0;
        vitalityBonus = 0;
        energyBonus = 0;
        luckBonus = 0;
        party = new ObjectList("Player.vecParty");
        friendList = new ObjectList("Player.vecFriendList");
        events = new ObjectList("Player.vecEvent");
        // Two rows of seven menu ids: the first is fixed and the second starts as zeros.
        menuIds = new int[][]{{0, 2, 3, 4, 10, 11, 14}, new int[7]};
        slotNames = new String[]{"", "", "", "", "", ""};
        autoPotion = true;
        // Auto potion and auto pickup start on, while auto attack (`autoMode` 0) starts off.
        autoPickup = true;
        returningHome = false;
        homeRadius = 200;
        cooldownBonus = 0;
        partyCooldownBonus = 0;
        cooldownReduction = 0;
        reviveDelay = 100;
        manaCostBonus = 0;
        mount = null;
        int[] stepTable = {0, 0, 1, 1, 2, 2, 2, 2, 1, 1};
        laneChangeRequested = false;
        raceState = 0;
        inventoryFull = false;
        autoSkillIndex = 0;
        homeDistance = 0;
        travelState = 0;
        travelTicks = 0;
    }

    /**
     * Places the player at the centre of the view with a 52×26 hit box, 100 HP and MP and no
     * regeneration. It also builds the shared static slot arrays.
     */
    public Player() {
        this.hitWidth = 52;
        this.hitHeight = 26;
        setSpeed(7, 7);
        this.posXCenter = GameView.width / 2;
        this.posY = GameView.height / 2;
        this.hp = 100;
        this.mp = 100;
        this.maxHp = 100;
        this.maxMp = 100;
        this.hpRegen = 0;
        this.mpRegen = 0;
        this.state = 0;
        skillSlots = new TileSlot[2][];
        itemSlots = new TileSlot[6];
        // Each of the 2 skill groups gets 6 empty `TileSlot`s; `itemSlots` entries stay null until
        // `buildItemSlots` fills them.
        for (int i = 0; i < skillSlots.length; i++) {
            skillSlots[i] = new TileSlot[6];
            for (int j2 = 0; j2 < skillSlots[i].length; j2++) {
                skillSlots[i][j2] = new TileSlot();
            }
        }
        this.hotkeyIds = new short[]{4, 5, 6, 7};
        this.extraStats = new int[2];
        this.killCount = 0;
    }

    @Override
    public final void paint(ScreenCanvas g) {
        // Nothing is drawn while `GameScreen.playerState` is 1.
        if(GameScreen.playerState == 1) {
            return;
        }

        // State 4 is the dead state: a corpse image once `dying` is cleared, otherwise the death
        // animation.
        if (this.state == 4) {
            if (!this.dying) {
                g.drawImage(Enemy.corpseImage, this.deathX + 1, this.deathY, 3);
                drawOverlay(g, this.deathX, this.deathY - this.deathHeight);
            } else {
                if(Config.mapType != 4) {
                    drawShadow(g, this.posXCenter);
                }
                // The animation frame is (`frameIndex` / 5) % `frameCount`, so each frame shows
                // for 5 ticks. For example, `frameIndex` 23 with 4 frames gives frame 0. The drawn
                // height is 2 px short of a frame, plus `heightOffset`/10.
                g.drawRegion(Widget.deathEffect.image, 0, ((this.frameIndex / 5) % Widget.deathEffect.frameCount) * Widget.deathEffect.frameHeight, Widget.deathEffect.frameWidth, Widget.deathEffect.frameHeight - 2 + this.heightOffset / 10, 0, this.posXCenter - 4, this.posY - this.liftY, 36);
            }
        } else {
            drawBody(g, 0);
        }
        // Names are hidden in ghost mode and when `nameMode` is 1.
        if (!ghostMode && GameScreen.nameMode != 1) {
            drawName(g, (byte) 0, 0);
        }

        // In debug mode the player's position is printed just under its feet.
        if (GameScreen.debugMode) {
            Fonts.smallFont.drawString(g, new StringBuffer().append(this.posXCenter).append(" - ").append(this.posY).toString(), this.posXCenter, this.posY + 5, 2);
        }
    }

    /**
     * Draws the layers back to front: back effects, mount body and middle (or the shadow), figure,
     * aura, followers, overlay, mount front, front effects and chat bubble. Drawing out of this
     * order would make layers cover each other wrongly.
     */
    @Override
    public final void paintBody(ScreenCanvas g) {
        drawBackEffects(g, 0);
        // Draw height: `posY` raised by `liftY`. When mounted and not lifted it is raised by
        // `heightOffset`/10 instead, so the rider sits on the mount.
        int y2 = this.posY - this.liftY;
        if (mount != null) {
            mount.paintBody(g);
            if (this.liftY == 0) {
                y2 = this.posY - (this.heightOffset / 10);
            }
            mount.paintMiddle(g);
        } else if (!this.hidden) {
            drawShadow(g, this.posXCenter - this.shiftX);
        }
        if (!this.hidden) {
            drawFigure(g, this.posXCenter - this.shiftX, y2);
            drawAura(g);
            // Each other actor in `GameScreen.actors` is drawn as a follower beside the player,
            // matching the player's direction. Offsets go down by 7 px per actor from `size`·7;
            // with 3 actors, the two others land 21 and 14 px to the right.
            int offset = GameScreen.actors.size();
            for (int i2 = GameScreen.actors.size() - 1; i2 >= 0; i2--) {
                Enemy follower = (Enemy) GameScreen.actors.elementAt(i2);
                if (follower != this) {
                    follower.direction = this.direction;
                    follower.drawFollower(g, (this.posXCenter - this.shiftX) + (offset * 7), y2);
                    offset--;
                }
            }
            drawOverlay(g, this.posXCenter - this.shiftX, y2);
        }
        if (mount != null) {
            mount.paintFront(g);
        }
        if (!this.hidden) {
            drawFrontEffects(g, this.posXCenter - this.shiftX, y2);
            drawChatBubble(g);
        }
    }

    public final void update() {
        // Speed is read from the dashboard every frame, so a change there applies on the next
        // frame.
        setSpeed(Dashboard.moveSpeed, Dashboard.moveSpeed);

        if (this.transitionType != 0) {
            updateTransition();
        }
        updateStatus();
        // While stunned, movement stops and a walk state goes back to idle. A running cast is
        // cancelled with a 150-frame lock, and the 20-frame flash starts only if no lock was still
        // active. The path is dropped, and with effect 1 the facing goes back to `baseFacing`.
        if (isStunned()) {
            this.velocityX = 0;
            this.velocityY = 0;
            if (this.state == 1) {
                this.state = 0;
            }
            if (this.castAction != null) {
                if (this.castAction.finished) {
                    this.castAction = null;
                } else {
                    this.castAction.cancel();
                    if (this.castLockTicks <= 0) {
                        this.flashTicks = 20;
                    }
                    this.castLockTicks = 150;
                }
            }
            if (this.path != null) {
                this.path = null;
            }
            if (hasEffect((short) 1)) {
                this.facing = this.baseFacing;
            }
        }
        updateEffects();

        // Normal movement is skipped while in state 2 or knocked back; knockback is handled
        // further down.
        if (this.state != 2 && !this.knockedBack) {
            updateMovement(true);
        }
        // On map type 3 the player walks by itself, see `autoStep`.
        if (Config.mapType == 3) {
            autoStep();
        }
        // Death handling. Until the state turns to 4, it clears the interaction, cast and path,
        // turns auto play off and clears the buff icons. After 40 frames of zero HP it calls
        // `onDeath`.
        if (this.hp <= 0) {
            this.hp = 0;
            this.mp = 0;
            if (this.state != 4) {
                if (this.interaction != null) {
                    this.interaction = null;
                }
                if (this.castAction != null) {
                    this.castAction.finished = true;
                }
                if (this.path != null) {
                    this.path = null;
                }
                setAutoMode(false);
                Images.buffIcons.removeAllElements();
                updateSoftKeys();
                this.deadTicks += 1L;
                if (this.deadTicks >= 40L) {
                    onDeath((Enemy) null);
                }
            }
            // Auto revive counts `reviveDelay` down by one a frame. From 100, the request goes out
            // on the 101st frame and the counter is set back to 100.
            if (autoRevive != 0) {
                if (reviveDelay <= 0) {
                    Network.getInstance().requestRevive((byte) 1);
                    reviveDelay = 100;
                } else {
                    reviveDelay--;
                }
            }
        }
        if (this.path != null) {
            // The next waypoint is taken once the player is within `speed` of the current one on
            // both axes. The path is dropped once every entry has been used.
            if (MathUtil.abs(this.posXCenter - this.destX) <= this.speed && MathUtil.abs(this.posY - this.destY) <= this.speed) {
                if (this.pathIndex > this.path.length - 1) {
                    this.pathIndex = 0;
                    this.path = null;
                    this.pathDeltaX = 0;
                    this.pathDeltaY = 0;
                } else {
                    // Each path entry packs a tile x in its high byte and a tile y in its low
                    // byte, each read as a signed byte. The destination is that tile's centre; for
                    // example, entry 0x0305 with a tile size of 16 gives (56, 88).
                    byte move_x = (byte) (this.path[this.pathIndex] >> 8);
                    byte move_y = (byte) this.path[this.pathIndex];
                    this.destX = move_x * Config.tileSize + Config.tileSize / 2;
                    this.destY = move_y * Config.tileSize + Config.tileSize / 2;
                    this.pathIndex++;
                }
            }
            followPath();
        } else if (!dirtyFlag) {
            dirtyFlag = true;
            this.lastSentX = this.posXCenter;
            this.lastSentY = this.posY;
        }
        // A position is sent when the player has moved 50 px or more since the last send, has been
        // idle over 20 frames, or the sync timer has reached 0. Setting these to −1 marks them as
        // used so they do not fire every frame. The last-sent point moves even when sending is
        // suppressed.
        int moved = Enemy.distance(this.lastSentX, this.lastSentY, this.posXCenter, this.posY);
        if (moved >= 50 || this.idleTicks > 20 || this.syncTimer == 0) {
            this.lastSentX = this.posXCenter;
            this.lastSentY = this.posY;
            if (this.idleTicks > 20) {
                this.idleTicks = -1;
            }
            if (this.syncTimer == 0) {
                this.syncTimer = -1;
            }
            if (dirtyFlag && !isStunned() && Config.mapType != 3 && this.transitionType == 0) {
                Network.getInstance().sendPosition((short) this.posXCenter, (short) this.posY);
            }
        }
        // Hostile ids received elsewhere are copied in here, so `canAttack` sees the new list from
        // this frame on.
        if (pendingHostileIds != null) {
            hostileIds = new short[pendingHostileIds.length];
            for (int i = 0; i < pendingHostileIds.length; i++) {
                hostileIds[i] = pendingHostileIds[i];
            }
            pendingHostileIds = null;
        }
        // On map type 4, every 20th frame, the player's pet pushes apart other stationary pets
        // whose bounds overlap it. A pet is counted only when its id equals its owner's id.
        if (Config.mapType == 4 && this.pet != null && ((Enemy) this.pet).id == this.id && GameState.frameCount % 20 == 0) {
            Enemy self = this;
            self.pet.updateBounds(0, 0);
            for (int i = 0; i < GameScreen.actors.size(); i++) {
                Enemy other = (Enemy) GameScreen.actors.elementAt(i);
                if (other != self && other.pet != null && ((Enemy) other.pet).id == other.id && other.velocityX == 0 && other.velocityY == 0) {
                    other.pet.updateBounds(0, 0);
                    if (MathUtil.intersects(self.pet, other.pet)) {
                        // A pet 48 px or more from its roam point on either axis is sent to a
                        // random spot 24–48 px right and down of where it stands. Up to 4 spots
                        // are tried for an unblocked tile, and the last one is used even if
                        // blocked. Otherwise it goes back to its roam point; either way the
                        // current spot becomes the new roam point.
                        if (MathUtil.abs(other.roamX - other.posXCenter) >= 48 || MathUtil.abs(other.roamY - other.posY) >= 48) {
                            int newX = 0;
                            int newY = 0;
                            for (int attempt = 0; attempt < 4; attempt++) {
                                newX = other.posXCenter + MathUtil.randomRange(24, 48);
                                newY = other.posY + MathUtil.randomRange(24, 48);
                                int tile = GameState.map.tileAt(newX, newY);
                                if (!Config.isBlocked(tile)) {
                                    break;
                                }
                            }
                            other.destX = newX;
                            other.destY = newY;
                            other.roamX = other.posXCenter;
                            other.roamY = other.posY;
                            continue;
                        }
                        other.destX = other.roamX;
                        other.destY = other.roamY;
                        other.roamX = other.posXCenter;
                        other.roamY = other.posY;
                    }
                }
            }
        }
        // The target is chosen before the auto-play block so auto attack sees this frame's target.
        autoSelectTarget(false);
        updateSoftKeys();
        this.hpPotionTicks++;
        this.mpPotionTicks++;
        // Auto play (potions, attacks, buffs, pickup) runs only while alive and not a ghost;
        // otherwise auto mode is switched off.
        autoBlock:
        {
            if (this.state != 4 && this.hp > 0 && !ghostMode) {
                if (autoPotion) {
                    if (needsPotion((byte) 1)) {
                        // The cached potion is looked up again when missing, used up, or older
                        // than 500 frames, so a better potion picked up later is considered.
                        if (this.hpPotion == null || this.hpPotion.quantity <= 0 || this.hpPotionTicks >= 500) {
                            this.hpPotion = findPotion((byte) 1);
                            this.hpPotionTicks = 0;
                        }
                        if (this.hpPotion != null && this.hpPotion.quantity > 0) {
                            this.hpPotion.use();
                        }
                    }
                    if (needsPotion((byte) 2)) {
                        if (this.mpPotion == null || this.mpPotion.quantity <= 0 || this.mpPotionTicks >= 500) {
                            this.mpPotion = findPotion((byte) 2);
                            this.mpPotionTicks = 0;
                        }
                        if (this.mpPotion != null && this.mpPotion.quantity > 0) {
                            this.mpPotion.use();
                        }
                    }
                }
                if (autoMode >= 1 && this.state != 2 && Images.autoEnabled) {
                    // Mode 2 uses only the slot at `autoSkillIndex` and then fixes that index at
                    // 2, so from then on it uses slot 2 alone.
                    boolean playerMustAttack = autoMode == 2;
                    attackBlock:
                    {
                        // Attacks are tried only on every fifth frame, more than a second after
                        // the last auto skill, and while no cast is running.
                        if (GameState.frameCount % 5 == 0 && GameState.currentTime - this.lastAutoSkillTime > 1000L && this.castAction == null) {
                            if (returningHome) {
                                // Returning ends within two tiles of home. If there is no path and
                                // the player is idle, a path of at most 80 steps is planned; a
                                // longer one is thrown away.
                                if (Enemy.distance(this.posXCenter, this.posY, homeX, homeY) <= Config.tileSize << 1) {
                                    returningHome = false;
                                }
                                if (this.path == null && this.state == 0) {
                                    GameScreen.player.destX = GameScreen.player.posXCenter;
                                    GameScreen.player.destY = GameScreen.player.posY;
                                    this.path = GameState.map.findPath(homeX / Config.tileSize, homeY / Config.tileSize, this.posXCenter / Config.tileSize, this.posY / Config.tileSize, 80, this);
                                    if (this.path != null && this.path.length > 80) {
                                        this.path = null;
                                    }
                                }
                            } else if (this.lastSkillTarget == null || GameScreen.target == null || this.lastSkillTarget != GameScreen.target) {
                                homeDistance = Enemy.distance(this.posXCenter, this.posY, homeX, homeY);
                                if (homeDistance <= homeRadius + 200) {
                                    // Between `homeRadius`+100 and `homeRadius`+200, the player
                                    // stays only if the target is engaged (`attackState` ≠ 0) and
                                    // has at most a tenth of its max HP. Closer, past
                                    // `homeRadius`, it stays if the target is engaged and has at
                                    // most max HP − max/20. With max HP 1000 that is 950 or less.
                                    if (homeDistance > homeRadius + 100 && (GameScreen.target == null || GameScreen.target.hp > GameScreen.target.maxHp / 10 || GameScreen.target.attackState == 0)) {
                                        returningHome = true;
                                    } else if (homeDistance > homeRadius && (GameScreen.target == null || GameScreen.target.hp > (GameScreen.target.maxHp - (GameScreen.target.maxHp / 20)) || GameScreen.target.attackState == 0)) {
                                        returningHome = true;
                                    }
                                } else {
                                    returningHome = true;
                                }
                            }
                            if (!returningHome) {
                                this.returnTicks = 0;
                                Enemy currentTarget = GameScreen.target;
                                // A player target (`actorType` 0) is kept only while `canAttack`
                                // allows it; otherwise auto mode is switched off altogether.
                                if (currentTarget != null && currentTarget.actorType == 0 && (this.lastSkillTarget == null || this.lastSkillTarget.actorType == 0)) {
                                    if (!canAttack(currentTarget)) {
                                        autoMode = 0;
                                        break attackBlock;
                                    }
                                } else {
                                    // A missing, invulnerable, dead or non-monster target is
                                    // replaced by the nearest monster, which is marked with effect
                                    // 24. The rotation is skipped if no monster results.
                                    if (currentTarget == null || currentTarget.isInvulnerable() || currentTarget.actorType != 1 || currentTarget.dying || currentTarget.hp <= 0) {
                                        findNearestMonster();
                                        if (GameScreen.target != null) {
                                            if (GameScreen.target.actorType != 1) {
                                                break attackBlock;
                                            }
                                            GameScreen.spawnEffect((short) 24, 0,
                                                    GameScreen.target.posXCenter,
                                                    GameScreen.target.posY,
                                                    GameScreen.target.id,
                                                    GameScreen.target.actorType,
                                                    (byte) 0,
                                                    null);
                                            Images.targetMarked = true;
                                        }
                                    }
                                    Enemy newTarget = GameScreen.target;
                                    if (newTarget == null || newTarget.actorType != 1) {
                                        break attackBlock;
                                    }
                                }
                                // Rotation: starting at `autoSkillIndex`, each slot of the current
                                // group is tried once. The first slot with a ready, non-type-2
                                // skill whose mana cost is affordable is fired, and the next pass
                                // starts after it. For example, 6 slots starting at 4 are tried in
                                // the order 4, 5, 0, 1, 2, 3.
                                int length = skillSlots[0].length;
                                for (int attempt = 0; attempt < length; attempt++) {
                                    int slotIndex = (attempt + autoSkillIndex) % length;
                                    if (playerMustAttack) {
                                        slotIndex = autoSkillIndex % length;
                                        autoSkillIndex = 2;
                                    }
                                    TileSlot slot = skillSlots[skillGroup][slotIndex];
                                    if (slot.skill != null && Cooldown.get(slot.skill.cooldownId).isReady()) {
                                        Item2 skill = Item2.get(slot.skill.skillId);
                                        if (skill != null && skill.type != 2 && manaCost(skill.manaCost) <= this.mp) {
                                            GameScreen.target.onSkillSlot(slotIndex);
                                            this.lastAutoSkillTime = GameState.currentTime;
                                            if (!playerMustAttack) {
                                                autoSkillIndex = slotIndex + 1;
                                            }
                                            break;
                                        }
                                    }
                                    if (playerMustAttack) {
                                        break;
                                    }
                                }
                            } else {
                                // This counts gated passes, not frames: 200 passes without
                                // reaching home gives up the return.
                                this.returnTicks++;
                                if (this.returnTicks > 200) {
                                    returningHome = false;
                                }
                            }
                        }
                    }
                    // Auto buff runs on frames where the count mod 5 is 1, the frame after the
                    // attack check. It casts the first flagged entry (column 1 equal to 1) whose
                    // skill (column 0) is ready and affordable.
                    if (autoBuffMode == 1 && Network2.entries != null) {
                        if (GameState.frameCount % 5 == 1) {
                            for (int i = 0; i < Network2.entries.length; i++) {
                                if (Network2.entries[i][1] == 1) {
                                    Item2 skill = Item2.get(Network2.entries[i][0]);
                                    if (skill != null && manaCost(skill.manaCost) <= this.mp && Cooldown.get(skill.cooldownId).isReady() && castSkill(skill)) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                if (autoPickup) {
                    Enemy self = this;
                    // Every 200th frame: if the inventory is already marked full, a warning is
                    // shown and the rest of the auto block is skipped for that frame. Otherwise
                    // the full flag is set once the inventory reaches `inventoryLimit`.
                    if (GameState.frameCount % 200 == 0) {
                        if (inventoryFull) {
                            Images.showMessage(Strings.inventoryFullText, Fonts.warningFont);
                            break autoBlock;
                        }
                        if (inventory.size() >= inventoryLimit) {
                            inventoryFull = true;
                        }
                    }
                    for (int i = 0; i < GameScreen.actors.size(); i++) {
                        Enemy drop = (Enemy) GameScreen.actors.elementAt(i);
                        // Drops already requested or held are skipped, so each drop is requested
                        // once. Types 5 and 7 are always picked up; types 3 and 4 go through the
                        // pickup filters.
                        if (drop != null && !drop.pickupRequested && drop.holder == null) {
                            boolean isValidTarget = false;
                            if (drop.actorType == 5 || drop.actorType == 7) {
                                isValidTarget = true;
                            } else if (drop.actorType == 4 || drop.actorType == 3) {
                                boolean matchesFilter = false;
                                if (drop.actorType == 4) {
                                    // Type-4 filter: grade 5 uses filter 2 (0 means take it).
                                    // Other grades use filter 1: 0 takes all, 2 takes grade 4, 1
                                    // takes grade 6, 3 takes none.
                                    if (drop.grade == 5) {
                                        matchesFilter = Relations.pickupFilters[2] == 0;
                                    } else if (Relations.pickupFilters[1] != 3) {
                                        if (Relations.pickupFilters[1] == 0) {
                                            matchesFilter = true;
                                        } else if (drop.grade == 4 && Relations.pickupFilters[1] == 2) {
                                            matchesFilter = true;
                                        } else if (drop.grade == 6 && Relations.pickupFilters[1] == 1) {
                                            matchesFilter = true;
                                        }
                                    }
                                } else if (drop.actorType == 3 && !inventoryFull && Relations.pickupFilters[0] != 3) {
                                    if (Relations.pickupFilters[0] == 0 || drop.grade > Relations.pickupFilters[0]) {
                                        matchesFilter = true;
                                    }
                                }
                                if (matchesFilter) {
                                    isValidTarget = true;
                                }
                            }

                            // Pickup needs the drop within `sightRange`; marking it requested
                            // stops repeat requests on later frames.
                            if (isValidTarget && Enemy.distance(self.posXCenter, self.posY, drop.posXCenter, drop.posY) < sightRange) {
                                Network.getInstance().requestPickup(drop.id, drop.actorType);
                                drop.pickupRequested = true;
                            }
                        }
                    }
                }
            } else {
                setAutoMode(false);
            }
        }
        // Knockback moves the player directly toward `destX`/`destY`, drops any path, and ends
        // once both axes are within `speed`.
        if (this.knockedBack) {
            move();
            if (this.path != null) {
                this.path = null;
            }
            if (MathUtil.abs(this.posXCenter - this.destX) < this.speed && MathUtil.abs(this.posY - this.destY) < this.speed) {
                this.knockedBack = false;
            }
        } else if (this.path == null && this.castAction != null) {
            if (this.castAction.finished) {
                this.castAction = null;
            } else {
                this.castAction.update();
            }
        }
        // Each cooldown loses the milliseconds elapsed since its `lastTime`, and ticking stops
        // once `remaining` falls to −150 or below. For example, 500 remaining with 300 ms elapsed
        // leaves 200.
        Enumeration keys = cooldowns.keys();
        while (keys.hasMoreElements()) {
            Cooldown cooldown = (Cooldown) cooldowns.get((String) keys.nextElement());
            if (cooldown.remaining > -150) {
                cooldown.remaining = (int) (cooldown.remaining - (GameState.currentTime - cooldown.lastTime));
                cooldown.lastTime = GameState.currentTime;
            }
        }
        if (!tickReady) {
            tickCounter++;
            if (tickCounter > 60) {
                tickReady = true;
                tickCounter = 0;
            }
        }
        if (GameScreen.autoMoveFlag && this.state != 2) {
            GameScreen.autoMoveFlag = false;
        }

        // When the real experience drops below the shown value, the bar slides down. The first
        // frame sets the step to a tenth of the gap, at least 100; later frames subtract it until
        // the real value is reached. A 2000 gap takes steps of 200 over 10 frames; a 500 gap takes
        // steps of 100 over 5 frames. Gains show at once.
        if (displayedExperience > this.experience) {
            Images.expBarTimer = 60;
            Images.expBarFrame = 0;
            if (experienceStep == 0) {
                experienceStep = (displayedExperience - this.experience) / 10;
                if (experienceStep < 100) {
                    experienceStep = 100;
                }
            } else {
                displayedExperience -= experienceStep;
                if (displayedExperience <= this.experience) {
                    displayedExperience = this.experience;
                    experienceStep = 0;
                }
            }
        } else {
            displayedExperience = this.experience;
            experienceStep = 0;
        }
        if (travelState != 4 && travelState != 3 && travelState != 6) {
            if (travelState == 0) {
                travelTicks = 0;
                // State 0: on a non-peaceful map with both home coordinates nonzero, it goes on to
                // path home (1); otherwise it stops at 4.
                if (!GameState.map.isPeaceful()) {
                    if (homeX == 0 || homeY == 0) {
                        travelState = 4;
                    } else {
                        travelState = 1;
                    }
                } else {
                    travelState = 4;
                }
            } else if (travelState == 1) {
                GameScreen.player.destX = GameScreen.player.posXCenter;
                GameScreen.player.destY = GameScreen.player.posY;
                // State 1: plans a path home of up to 200 steps; state 2 then waits for the path
                // to clear.
                this.path = GameState.map.findPath(homeX / Config.tileSize, homeY / Config.tileSize,
                        this.posXCenter / Config.tileSize, this.posY / Config.tileSize, 200, this);
                travelState = 2;
            } else if (travelState == 2) {
                // The path clears both on arrival and when no path was found. Either way the
                // player picks the nearest monster, turns auto play on, appends a time-stamped
                // line to `autoLog` and shows the log.
                if (this.path == null) {
                    findNearestMonster();
                    setAutoMode(true);
                    travelState = 5;
                    autoLog += new StringBuffer().append(Strings.autoLogPrefix).append(GameState.timeString()).append("\n").toString();
                    GameState.messageBox.show(Strings.autoLogTitle, "", autoLog, (byte)1, false);
                }
            } else if (travelState == 5) {
                // State 5: every 200 frames, if auto play was turned off, it tries up to 10 times
                // to find a monster and turns auto play back on. If auto play is still on, it
                // stops at state 4.
                travelTicks++;
                if (travelTicks % 200 == 0) {
                    if (autoMode != autoModeSetting) {
                        int attempts = 0;
                        do {
                            attempts++;
                            findNearestMonster();
                        } while (attempts != 10 && (GameScreen.target == null || GameScreen.target.actorType != 1));
                        setAutoMode(true);
                        travelTicks = 0;
                    } else {
                        travelState = 4;
                    }
                }
            }
        }
        // The base update runs last, after all the player-specific steps above.
        super.update();
    }

    /**
     * Runs one frame of the race scene; nothing moves unless a pet is present. Frame and animation
     * advance at the end, except on frames that return early after finding an obstacle.
     */
    public final void updateRace() {
        if (this.pet != null) {
            this.posY += this.velocityY;
            this.posXCenter += this.velocityX;
            if (this.laneCooldown > 0) {
                this.laneCooldown--;
            }
            // A new target lane starts a 6-frame shift at ±4 px per frame, which is exactly one 24
            // px lane. `currentLane` updates at once, and the 50-frame lane cooldown starts.
            if (this.targetLane != this.currentLane) {
                this.laneShiftTicks = 6;
                if (this.targetLane > this.currentLane) {
                    this.velocityY = 4;
                } else {
                    this.velocityY = -4;
                }
                this.currentLane = this.targetLane;
                this.laneCooldown = 50;
            }
            // On a requested lane change, the racer snaps onto its lane line if no shift is under
            // way. It then picks a neighbouring lane: 0 always goes to 1, 3 always to 2, and
            // middle lanes go up or down at random.
            if (laneChangeRequested) {
                if (this.laneShiftTicks == 0) {
                    this.posY = ((Game.laneBaseY - 48) + (this.currentLane * 24));
                }
                if (this.targetLane == 0) {
                    this.targetLane++;
                } else if (this.targetLane == 3) {
                    this.targetLane--;
                } else if (MathUtil.random(2) == 0) {
                    this.targetLane++;
                } else {
                    this.targetLane--;
                }
                laneChangeRequested = false;
            }
            if (this.pet != null) {
                this.pet.follow(this.posXCenter, this.posY, 0, (byte) this.direction);
            }
            if (this.velocityY != 0) {
                this.pet.autoStep();
            }
            // When a shift ends, the vertical speed is zeroed and `posY` is set exactly on the
            // lane line, so small drift does not build up.
            if (this.laneShiftTicks > 0) {
                this.laneShiftTicks--;
                if (this.laneShiftTicks == 0) {
                    this.velocityY = 0;
                    this.posY = ((Game.laneBaseY - 48) + (this.currentLane * 24));
                }
            }
            if (GameState.frameCount % 8 == 0) {
                this.pet.spawnParticle(this.posXCenter, this.posY, -1, (byte) this.direction, -3);
            }
            if (MathUtil.random(4) == 0) {
                this.pet.spawnParticle(this.posXCenter, this.posY, 0, (byte) (this.direction == 0 ? 2 : 0), -3);
            }
            if (GameState.frameCount % 6 == 0) {
                this.pet.spawnParticle(this.posXCenter, this.posY, 2, (byte) this.direction, -3);
            }
            if (this.pet != null) {
                this.pet.updateScripted();
            }
            // A 1 in 120 chance per frame of a random lane change. It applies only after the
            // cooldown, with no shift under way, and in race mode 0.
            if (this.laneCooldown <= 0 && MathUtil.random(120) == 0 && this.currentLane == this.targetLane && this.raceMode == 0) {
                if (this.targetLane == 0) {
                    this.targetLane++;
                } else if (this.targetLane == 3) {
                    this.targetLane--;
                } else if (MathUtil.random(2) == 0) {
                    this.targetLane++;
                } else {
                    this.targetLane--;
                }
            }
            if (this.raceMode == 0 || this.raceMode == 2) {
                // An obstacle in the target lane whose right edge is 80–120 px past `scrollX`
                // requests a lane change; the frame returns early.
                for (int i = 0; i < Game.obstacles.size(); i++) {
                    Particle obstacle = (Particle) Game.obstacles.elementAt(i);
                    if (obstacle.lane == this.targetLane && obstacle.x + obstacle.width > Game.scrollX + 80 && obstacle.x + obstacle.width < Game.scrollX + 120) {
                        laneChangeRequested = true;
                        return;
                    }
                }
                // In state 2 the racer waits until no obstacles remain or 100 frames pass. Then
                // scrolling stops and it runs right at 5 px per frame; past the right edge less 50
                // px the race ends.
                if (raceState == 2) {
                    this.waitTicks++;
                    if (Game.obstacles.size() == 0 || this.waitTicks > 100) {
                        raceState = 12;
                        Game.scrollSpeed = 0;
                        GameScreen.player.velocityX = 5;
                    }
                }
                if (raceState == 12 && this.posXCenter > GameView.width - 50) {
                    Game.finish();
                }
            } else if (this.raceMode == 1) {
                // Race mode 1: an obstacle 50–65 px ahead in the target lane stops the scroll. The
                // racer backs left at 3 px per frame, drifting toward the middle lanes. Once it
                // leaves the screen on the left, state 1 is reported and the state becomes 11.
                if (raceState == 0) {
                    for (int i2 = 0; i2 < Game.obstacles.size(); i2++) {
                        Particle obstacle = (Particle) Game.obstacles.elementAt(i2);
                        if (obstacle.lane == this.targetLane && obstacle.x + obstacle.width > Game.scrollX + 50 && obstacle.x + obstacle.width < Game.scrollX + 65) {
                            raceState = 1;
                            Game.scrollSpeed = 0;
                            GameScreen.player.velocityX = -3;
                            if (this.currentLane < 2) {
                                GameScreen.player.velocityY = 1;
                            } else {
                                GameScreen.player.velocityY = -1;
                            }
                            return;
                        }
                    }
                } else if (raceState == 1 && this.posXCenter < 0) {
                    Network.getInstance().sendRaceState((byte) 1, (byte) 0);
                    raceState = 11;
                }
            }
        }
        advanceFrame();
        updateAnimation(this.animSpeed);
    }

    /**
     * Moves the racer right at 3 px per frame to the finish. On every tenth frame a 1-in-4 chance
     * toggles a 1 px downward drift. Past the right edge less 50 px while in state 12, it reports
     * state 2 and moves to 22.
     */
    public final void updateRaceFinish() {
        this.velocityX = 3;
        if (GameState.frameCount % 10 == 0 && MathUtil.random(4) == 0) {
            if (this.velocityY == 0) {
                this.velocityY = 1;
            } else {
                this.velocityY = 0;
            }
        }
        this.posY += this.velocityY;
        this.posXCenter += this.velocityX;
        if (this.pet != null) {
            this.pet.follow(this.posXCenter, this.posY, 0, (byte) this.direction);
        }
        if (this.velocityY != 0) {
            this.pet.autoStep();
        }
        if (GameState.frameCount % 8 == 0) {
            this.pet.spawnParticle(this.posXCenter, this.posY, -1, (byte) this.direction, -3);
        }
        if (MathUtil.random(4) == 0) {
            this.pet.spawnParticle(this.posXCenter, this.posY, 0, (byte) (this.direction == 0 ? 2 : 0), -3);
        }
        if (GameState.frameCount % 6 == 0) {
            this.pet.spawnParticle(this.posXCenter, this.posY, 2, (byte) this.direction, -3);
        }
        if (this.pet != null) {
            this.pet.updateScripted();
        }
        advanceFrame();
        updateAnimation(this.animSpeed);
        if (raceState == 12 && this.posXCenter > GameView.width - 50) {
            Network.getInstance().sendRaceState((byte) 2, (byte) 0);
            raceState = 22;
        }
    }

    /**
     * One frame of scripted movement. It builds the mount from the first party member, moves it
     * with the player and emits its particles, moves the player by `fallMode`, then points the
     * camera at the player unless it is locked.
     */
    @Override
    public final void updateScripted() {
        Friend pm;
        // `ready` becomes true only in the pass that creates the mount, and only if the member had
        // both hot-key ids and a clan. Later passes refresh the parts and icon but set `ready` to
        // false.
        if (mount == null || !mount.ready) {
            for (int i = GameScreen.actors.size() - 1; i >= 0; i--) {
                Enemy member = (Enemy) GameScreen.actors.elementAt(i);
                if (party.size() > 0) {
                    pm = (Friend) party.elementAt(0);
                    if (pm.id == member.id) {
                        boolean z = true;
                        if (mount == null) {
                            mount = new IntPairs(member.id, member.posXCenter, member.posY, 0, (byte) member.direction);
                        } else {
                            z = false;
                        }
                        if (member.hotkeyIds != null) {
                            mount.setParts(member.hotkeyIds, member.team);
                        } else {
                            z = false;
                        }
                        if (member.clan != null) {
                            mount.clanIcon = member.clan.iconId;
                        } else {
                            z = false;
                        }
                        mount.ready = z;
                    }
                }
            }
        }
        if (mount != null) {
            if (mount != null) {
                mount.follow(this.posXCenter, this.posY, 0, (byte) this.direction);
            }
            if (this.velocityY != 0) {
                mount.autoStep();
            }
            // The mount emits no particles while falling (`fallMode` 2).
            if (this.fallMode != 2) {
                if (GameState.frameCount % 8 == 0) {
                    mount.spawnParticle(this.posXCenter, this.posY, -1, (byte) this.direction, -3);
                }
                if (MathUtil.random(4) == 0) {
                    mount.spawnParticle(this.posXCenter, this.posY, 0, (byte) (this.direction == 0 ? 2 : 0), -3);
                }
                if (GameState.frameCount % 6 == 0) {
                    mount.spawnParticle(this.posXCenter, this.posY, 2, (byte) this.direction, -3);
                }
            }
            mount.updateScripted();
        }
        if (this.fallMode == 0) {
            move();
            this.posY += this.velocityY;
            this.posXCenter += this.velocityX;
        } else if (this.fallMode == 1) {
            move();
            this.posY += this.velocityY;
            this.posXCenter += this.velocityX;
        } else if (this.fallMode == 2) {
            // Fall mode 2 skips `move()` and adds gravity: +1 px/frame each frame up to 10.
            this.posY += this.velocityY;
            this.posXCenter += this.velocityX;
            if (this.velocityY < 10) {
                this.velocityY++;
            }
        } else if (this.fallMode == 3) {
            move();
            this.posY += this.velocityY;
            this.posXCenter += this.velocityX;
        }
        if (!Cutscene.cameraLocked) {
            // The camera puts the player at the horizontal centre and two thirds of the way down.
            // With a view 320 px high that is (320/3)<<1 = 212 px from the top.
            Viewport.instance.moveTo(GameScreen.player.posXCenter - (GameView.width / 2), GameScreen.player.posY - ((GameView.height / 3) << 1));
        }
        advanceFrame();
        updatePhysics();
        updateTimers();
    }

    /**
     * Same mount setup and particles as `updateScripted`, but without moving the camera. In fall
     * mode 2, `b` = 0 walks with `move()` and any other value falls under gravity. Fall mode 3
     * speeds up horizontally by 1 px per frame up to 4.
     */
    @Override
    public final void updateFalling(byte b) {
        Friend pm;
        if (mount == null || !mount.ready) {
            for (int i = GameScreen.actors.size() - 1; i >= 0; i--) {
                Enemy member = (Enemy) GameScreen.actors.elementAt(i);
                if (party.size() > 0) {
                    pm = (Friend) party.elementAt(0);
                    if (pm.id == member.id) {
                        boolean z = true;
                        if (mount == null) {
                            mount = new IntPairs(member.id, member.posXCenter, member.posY, 0, (byte) member.direction);
                        } else {
                            z = false;
                        }
                        if (member.hotkeyIds != null) {
                            mount.setParts(member.hotkeyIds, member.team);
                        } else {
                            z = false;
                        }
                        if (member.clan != null) {
                            mount.clanIcon = member.clan.iconId;
                        } else {
                            z = false;
                        }
                        mount.ready = z;
                    }
                }
            }
        }
        if (mount != null) {
            if (mount != null) {
                mount.follow(this.posXCenter, this.posY, 0, (byte) this.direction);
            }
            if (this.velocityY != 0) {
                mount.autoStep();
            }
            if (this.fallMode != 2) {
                if (GameState.frameCount % 8 == 0) {
                    mount.spawnParticle(this.posXCenter, this.posY, -1, (byte) this.direction, -3);
                }
                if (MathUtil.random(4) == 0) {
                    mount.spawnParticle(this.posXCenter, this.posY, 0, (byte) (this.direction == 0 ? 2 : 0), -3);
                }
                if (GameState.frameCount % 6 == 0) {
                    mount.spawnParticle(this.posXCenter, this.posY, 2, (byte) this.direction, -3);
                }
            }
            mount.updateScripted();
        }
        if (this.fallMode == 0) {
            move();
            this.posY += this.velocityY;
            this.posXCenter += this.velocityX;
        } else if (this.fallMode == 1) {
            move();
            this.posY += this.velocityY;
            this.posXCenter += this.velocityX;
        } else if (this.fallMode == 2) {
            if (b == 0) {
                move();
                this.posY += this.velocityY;
                this.posXCenter += this.velocityX;
            } else {
                this.posY += this.velocityY;
                this.posXCenter += this.velocityX;
                if (this.velocityY < 10) {
                    this.velocityY++;
                }
            }
        } else if (this.fallMode == 3) {
            this.posY += this.velocityY;
            this.posXCenter += this.velocityX;
            if (this.velocityX < 4) {
                this.velocityX++;
            }
        }
        advanceFrame();
        updatePhysics();
        updateTimers();
    }

    /**
     * Type 1 checks HP and type 2 checks MP against the settings threshold, as an integer
     * percentage. For example, 45 of 150 HP gives 30 %, which triggers at a threshold of 30. HP
     * potions are never used on the two map ids listed here.
     */
    private boolean needsPotion(byte b) {
        if (b == 1) {
            if (GameState.map.mapId == 986 || GameState.map.mapId == 985) {
                return false;
            }
            if ((this.hp * 100) / this.maxHp <= Settings.hpThreshold) {
                return true;
            }
        } else if (b == 2 && (this.mp * 100) / this.maxMp <= Settings.mpThreshold) {
            return true;
        }
        return false;
    }

    /**
     * Looks for a category-4 item with quantity left that restores the requested type. Potion
     * order 0 picks the lowest `value` and 1 the highest; any other order, or a tie, keeps the
     * first found.
     */
    private static GameItem findPotion(byte b) {
        GameItem best = null;
        for (int i = 0; i < inventory.size(); i++) {
            GameItem item = (GameItem) inventory.elementAt(i);
            if (item.category == 4 && b == item.restoreType && item.quantity > 0) {
                if (best == null || ((Settings.potionOrder == 0 && item.value < best.value) || (Settings.potionOrder == 1 && item.value > best.value))) {
                    best = item;
                }
            }
        }
        return best;
    }

    /**
     * Self-walking on the event map (type 3). It keeps the event soft keys in place and asks for
     * an event update every 125 frames. It wanders between `Enemy.wanderPoints` with auto play off
     * while walking, and turns auto play on whenever no path is active.
     */
    public final void autoStep() {
        if (((Widget) GameState.mainScreen).leftCommand != GameState.mainScreen.eventLeftCommand || GameState.mainScreen.rightCommand != GameState.mainScreen.eventRightCommand) {
            ((Widget) GameState.mainScreen).leftCommand = GameState.mainScreen.eventLeftCommand;
            GameState.mainScreen.rightCommand = GameState.mainScreen.eventRightCommand;
            ((Widget) this).centerCommand = null;
        }
        if (GameState.frameCount % 125 == 0) {
            Network.getInstance().requestEventUpdate((byte) 0);
        }
        // A new walk starts on every 75th frame, or before the first walk, with a 1 in 3 chance
        // and not in state 2. Up to 10 random picks are tried for a point other than the current
        // one; if all repeat it, the current one is kept.
        if ((GameState.frameCount % 75 == 0 || !this.wanderStarted) && MathUtil.random(3) == 0 && this.state != 2) {
            GameScreen.player.destX = GameScreen.player.posXCenter;
            GameScreen.player.destY = GameScreen.player.posY;
            if (GameScreen.player.path != null) {
                GameScreen.player.pathIndex = 1;
            }
            for (int i = 0; i < 10; i++) {
                int rand = MathUtil.random(Enemy.wanderPoints.length);
                if (rand != wanderIndex) {
                    wanderIndex = rand;
                    break;
                }
            }
            this.path = GameState.map.findPath(Enemy.wanderPoints[wanderIndex][0], Enemy.wanderPoints[wanderIndex][1], GameScreen.player.posXCenter / Config.tileSize, GameScreen.player.posY / Config.tileSize, 200, this);
            autoMode = 0;
            this.wanderStarted = true;
        }
        if (this.path == null) {
            setAutoMode(true);
        }
    }

    /**
     * Reads the keys once a frame; it does nothing on the event map or during a transition.
     * Direction keys and the target and shortcut keys are handled only when not a ghost. The
     * skill, menu and tab keys work in any case.
     */
    public final void handleInput() {
        if (Config.mapType == 3 || this.transitionType != 0) {
            return;
        }
        if (!ghostMode) {
            boolean z;
            // Direction keys are read only when able to walk: not dead, casting (2) or in state 3,
            // with `dirtyFlag` set, no path, and HP above zero.
            if (this.state != 4 && this.state != 2 && this.state != 3 && dirtyFlag && this.path == null && this.hp > 0) {
                this.velocityX = 0;
                this.velocityY = 0;
                Player self = this;
                // A newly held key gets the next order stamp, and a released key goes back to −1.
                // The highest stamp wins, so the most recent held key steers. Holding left and
                // then up moves up; releasing up goes back to left.
                for (int i = 0; i < self.keyPressTimes.length; i++) {
                    if (GameState.isKeyHeld(i)) {
                        if (self.keyPressTimes[i] == -1) {
                            self.keyPressTimes[i]  = self.keyPressOrder;
                            self.keyPressOrder++;
                        }
                    } else {
                        self.keyPressTimes[i]  = -1;
                    }
                }
                int maxValue = -1;
                int directionIndex = -1;
                int i2 = 0;
                while (i2 < self.keyPressTimes.length) {
                    if (self.keyPressTimes[i2] > maxValue) {
                        maxValue = self.keyPressTimes[i2] ;
                        directionIndex = i2;
                    }
                    i2++;
                }
                if (directionIndex > -1) {
                    int direction = directionIndex;
                    Enemy mover = self;
                    // Left and right set the facing (0 and 2); up and down keep it. On map type 4,
                    // vertical movement uses `verticalSpeed` instead of `speed`.
                    switch (direction) {
                        case 0:
                            mover.state = 1;
                            mover.facing = 0;
                            mover.velocityX = -mover.speed;
                            mover.velocityY = 0;
                            break;
                        case 1:
                            mover.state = 1;
                            if (Config.mapType == 4) {
                                mover.velocityY = -mover.verticalSpeed;
                            } else {
                                mover.velocityY = -mover.speed;
                            }
                            mover.velocityX = 0;
                            break;
                        case 2:
                            mover.state = 1;
                            mover.facing = 2;
                            mover.velocityX = mover.speed;
                            mover.velocityY = 0;
                            break;
                        case 3:
                            mover.state = 1;
                            if (Config.mapType == 4) {
                                mover.velocityY = mover.verticalSpeed;
                            } else {
                                mover.velocityY = mover.speed;
                            }
                            mover.velocityX = 0;
                            break;
                    }
                } else {
                    // With no direction held, the stamps start again from 0 so they stay small.
                    self.keyPressOrder = 0;
                }
                // Walking zeroes `idleTicks` and turns auto play off. Standing counts idle frames
                // unless the count is −1, which `update` uses to mark an idle sync as already
                // sent.
                if (this.velocityX == 0 && this.velocityY == 0) {
                    if (this.idleTicks != -1) {
                        this.idleTicks++;
                        z = false;
                    } else {
                        z = false;
                    }
                } else {
                    z = true;
                    this.idleTicks = 0;
                    setAutoMode(false);
                }
            } else {
                z = false;
            }
            // Moving by hand drops the current cast action.
            if (z) {
                this.castAction = null;
            }
            if (GameState.isKeyPressed(6) && GameScreen.target != null) {
                GameState.releaseKey(6);
                if (!GameState.map.isPeaceful()) {
                    GameScreen.hud.showPanel(2);
                }
            }
            if (GameState.isKeyPressed(8)) {
                GameState.releaseKey(8);
                GameState.mainScreen.shortcutCommand.perform();
            }
        }
        // Only one skill key is handled per frame, in the order 1, 3, 5, 7, 9, for slots 0–4.
        // `useSkillSlot` clears the keys afterwards.
        if (GameState.isKeyPressed(1)) {
            useSkillSlot(0);
        } else if (GameState.isKeyPressed(3)) {
            useSkillSlot(1);
        } else if (GameState.isKeyPressed(5)) {
            useSkillSlot(2);
        } else if (GameState.isKeyPressed(7)) {
            useSkillSlot(3);
        } else if (GameState.isKeyPressed(9)) {
            useSkillSlot(4);
        }
        if (GameState.isKeyPressed(10)) {
            GameState.releaseKey(10);
            GameState.mainScreen.toggleCommand.perform();
        }
        // In touch mode, keys 12 and 13 also act as the left and right menu soft keys and are
        // cleared here.
        if (GameState.keyPressed[40] || (GameState.touchMode && GameState.keyPressed[12])) {
            GameState.clearKey(40);
            GameState.clearKey(12);
            GameState.mainScreen.leftMenuCommand.perform();
        }
        if (GameState.keyPressed[41] || (GameState.touchMode && GameState.keyPressed[13])) {
            GameState.clearKey(41);
            GameState.clearKey(13);
            GameState.mainScreen.rightMenuCommand.perform();
        }
        if (GameState.isKeyPressed(4)) {
            GameState.releaseKey(4);
            if (GameState.touchMode) {
                Images.openTouchMenu();
            } else {
                openMenu((byte) 4);
            }
        }
        if (GameState.isMenuAllowed()) {
            if (GameState.isKeyPressed(11)) {
                GameState.releaseKey(11);
                openMenu((byte) 11);
            } else if (GameState.isKeyPressed(12)) {
                GameState.releaseKey(12);
                openMenu((byte) 12);
            } else if (GameState.isKeyPressed(13)) {
                GameState.releaseKey(13);
                openMenu((byte) 13);
            } else if (GameState.isKeyPressed(14)) {
                GameState.releaseKey(14);
                openMenu((byte) 14);
            } else if (GameState.isKeyPressed(16)) {
                GameState.releaseKey(16);
                openMenu((byte) 16);
            } else if (GameState.isKeyPressed(15)) {
                GameState.releaseKey(15);
                GameState.mainScreen.infoCommand.perform();
            }
        }
    }

    /**
     * Asks the server for the menu and resets the player and held keys. If the menu screen is
     * current by then, it selects the tab for the key: 4 selects tab 5 only when there are 6 tabs;
     * 11, 12, 13, 14 and 16 select tabs 0, 4, 2, 3 and 1.
     */
    private void openMenu(byte by) {
        Network.getInstance().requestMenu();
        GameState.notifier.setState((byte) 0);
        GameState.menuScreen.setParent(GameState.mainScreen);
        reset();
        GameState.clearKeys();
        if (GameState.currentScreen == GameState.menuScreen) {
            switch (by) {
                case 4:
                    if (GameState.menuScreen.tabs.size() == 6) {
                        GameState.menuScreen.selectedTab = 5;
                    }
                    break;
                case 11:
                    GameState.menuScreen.selectedTab = 0;
                    break;
                case 12:
                    GameState.menuScreen.selectedTab = 4;
                    break;
                case 13:
                    GameState.menuScreen.selectedTab = 2;
                    break;
                case 14:
                    GameState.menuScreen.selectedTab = 3;
                    break;
                case 16:
                    GameState.menuScreen.selectedTab = 1;
                    break;
            }
            GameState.menuScreen.refresh();
            GameState.menuScreen.tabBar.resetScroll();
        }
    }

    /**
     * Drops a dead monster target or one beyond `sightRange`+60; the extra 60 px stops a target at
     * the edge from flickering in and out. When no target is left and the player is not casting or
     * dead, it picks one from the actors in range.
     */
    public final void autoSelectTarget(boolean z) {
        Enemy current = GameScreen.target;
        if (current != null && ((current.actorType == 1 && (current.state == 4 || current.dying)) || Enemy.distance(current.posXCenter, current.posY, this.posXCenter, this.posY) > sightRange + 60)) {
            GameScreen.target = null;
            ((Widget) GameState.mainScreen).centerCommand = null;
            if (Images.targetMarked) {
                Images.targetMarked = false;
            }
        }
        if (this.state == 2 || this.state == 4) {
            return;
        }
        if (GameScreen.target == null) {
            int count = GameScreen.actors.size();
            // When the actor list has shrunk, the scan start is clamped so it stays a valid index.
            if (this.targetScanIndex > count - 1) {
                this.targetScanIndex = count - 1;
            }
            int bestDistance = 1000;
            int bestPriority = -1;
            Enemy bestCandidate = null;
            for (int i5 = 0; i5 < count; i5++) {
                Enemy candidate = (Enemy) GameScreen.actors.elementAt((this.targetScanIndex + i5) % count);
                int distance = Enemy.distance(candidate.posXCenter, candidate.posY, this.posXCenter, this.posY);
                if (distance <= sightRange) {
                    byte type = candidate.actorType;
                    int priority = -1;
                    // Priorities: type 2 is 3, types 3 and 4 are 2, monsters are 1, players are 0,
                    // anything else −1. A higher priority wins at any distance, and among equals
                    // the nearer one wins. For example, a type-3 drop at 120 px beats a monster at
                    // 100 px.
                    switch (type) {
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
                    }
                    // With `z` true, type-2 actors are left out of the scan.
                    if (priority >= bestPriority && !isUntargetable(candidate) && ((candidate.actorType != 2 || !z) && (distance < bestDistance || priority > bestPriority))) {
                        bestCandidate = candidate;
                        bestDistance = distance;
                        this.targetScanIndex = i5;
                        bestPriority = priority;
                    }
                }
            }
            if (bestCandidate != null) {
                GameScreen.target = bestCandidate;
                if (!GameState.touchMode) {
                    ((Widget) GameState.mainScreen).centerCommand = GameScreen.target.getInteractCommand();
                }
            }
        }
    }

    /**
     * Returns true for the player itself, for the current target, for type 10, for actors flagged
     * untargetable, and for dead or dying non-player actors. Counting the current target keeps
     * `nextTarget` from choosing it again.
     */
    private static boolean isUntargetable(Enemy actor) {
        if (actor != GameScreen.player && (actor.state != 4 && !actor.dying || actor.actorType == 0) && !actor.untargetable && (GameScreen.target == null || actor != GameScreen.target) && actor.actorType != 10) {
            return false;
        }
        return true;
    }

    /**
     * Moves the target to the next eligible actor in range and turns auto play off. With `pkMode`
     * 0 it first looks for players from the current target's index onward, then non-players from
     * there, then wraps to non-players before it. Other modes look at all actors from the current
     * index, wrapping to the start.
     */
    public final void nextTarget() {
        setAutoMode(false);
        if (this.state == 2) {
            return;
        }
        int i = -1;
        if (GameScreen.target != null) {
            for (int i2 = 0; i2 < GameScreen.actors.size(); i2++) {
                if (((Enemy) GameScreen.actors.elementAt(i2)) == GameScreen.target) {
                    i = i2;
                    break;
                }
            }
        }
        if (this.pkMode == 0) {
            if (i >= 0) {
                for (int i3 = i; i3 < GameScreen.actors.size(); i3++) {
                    Enemy candidate = (Enemy) GameScreen.actors.elementAt(i3);
                    if (candidate.actorType == 0 && !isUntargetable(candidate) && Enemy.distance(candidate.posXCenter, candidate.posY, this.posXCenter, this.posY) < sightRange) {
                        GameScreen.target = candidate;
                        if (!GameState.touchMode) {
                            ((Widget) GameState.mainScreen).centerCommand = GameScreen.target.getInteractCommand();
                        }
                        return;
                    }
                }
            } else {
                // With no current target, the forward scans start at the end of the list and find
                // nothing, so only the wrap-around scan from index 0 runs.
                i = GameScreen.actors.size();
            }
        }
        if (i >= 0) {
            for (int i4 = i; i4 < GameScreen.actors.size(); i4++) {
                Enemy candidate = (Enemy) GameScreen.actors.elementAt(i4);
                if ((this.pkMode != 0 || candidate.actorType != 0) && !isUntargetable(candidate) && Enemy.distance(candidate.posXCenter, candidate.posY, this.posXCenter, this.posY) < sightRange) {
                    GameScreen.target = candidate;
                    if (!GameState.touchMode) {
                        ((Widget) GameState.mainScreen).centerCommand = GameScreen.target.getInteractCommand();
                    }
                    return;
                }
            }
        } else {
            i = GameScreen.actors.size();
        }
        for (int i5 = 0; i5 < i; i5++) {
            Enemy candidate = (Enemy) GameScreen.actors.elementAt(i5);
            if ((this.pkMode != 0 || candidate.actorType != 0) && !isUntargetable(candidate) && Enemy.distance(candidate.posXCenter, candidate.posY, this.posXCenter, this.posY) < sightRange) {
                GameScreen.target = candidate;
                if (!GameState.touchMode) {
                    ((Widget) GameState.mainScreen).centerCommand = GameScreen.target.getInteractCommand();
                }
                return;
            }
        }
    }

    /**
     * Searches up to 1.5 × `sightRange` (210 px at the default 140) for the closest living monster
     * not already marked for pickup. The current target is left unchanged when none is found.
     */
    private void findNearestMonster() {
        int i = sightRange * 3 / 2;
        Enemy nearest = null;
        for (int i2 = 0; i2 < GameScreen.actors.size(); i2++) {
            Enemy candidate = (Enemy) GameScreen.actors.elementAt(i2);
            if (candidate != null) {
                if (candidate.state != 4 && !candidate.pickupRequested && candidate.actorType != 10 && candidate.actorType == 1) {
                    int distance = Enemy.distance(this.posXCenter, this.posY, candidate.posXCenter, candidate.posY);
                    if (distance < i) {
                        i = distance;
                        nearest = candidate;
                    }
                }
            }
        }
        if (nearest != null) {
            GameScreen.target = nearest;
            this.idleTicks2 = 0;
        } else {
            this.idleTicks2 = this.idleTicks2 + 1;
        }
    }

    @Override
    public final void useSkillSlot(int n) {
        GameState.clearKeys();
        // As a ghost, the key is sent to the server and also kept in `ghostInput`, which holds
        // only the last 4 entries.
        if (ghostMode) {
            ChatLine line = new ChatLine();
            line.key = n;
            ghostInput.addElement(line);
            if (ghostInput.size() > 4) {
                ghostInput.removeElementAt(0);
            }
            Network.getInstance().sendGhostInput((byte) n);
        } else if (this.state != 2 && this.state != 4 && this.hp > 0) {
            TileSlot slot = skillSlots[skillGroup][n];
            // An item in the slot is used first. Otherwise a self-cast buff fires at once when the
            // map allows combat and `canUseBuff` agrees. Anything else is passed to the current
            // target.
            if (slot.item != null) {
                slot.item.use();
                return;
            }
            if (slot.skill != null && slot.skill.selfCast && !GameState.map.isPeaceful() && canUseBuff(slot)) {
                castSlotSkill(slot);
                return;
            }
            if (GameScreen.target != null) {
                GameScreen.target.onSkillSlot(n);
            }
        }
    }

    /**
     * Casts the skill in a quick slot when the player is alive and not casting, the map allows
     * combat, and `canUseBuff` agrees; empty slots do nothing.
     */
    @Override
    public final void useItemSlot(int ts) {
        GameState.clearKeys();
        if (this.state == 2 || this.state == 4 || this.hp <= 0) {
            return;
        }

        TileSlot slot = itemSlots[ts];
        if (slot == null) {
            return;
        }

        if (slot.skill != null && !GameState.map.isPeaceful() && canUseBuff(slot)) {
            castSlotSkill(slot);
        }
    }

    /**
     * Only type-2 skills qualify: areas 1 and 2 always, area 3 only when the current target can be
     * attacked.
     */
    private boolean canUseBuff(TileSlot slot) {
        Item2 skill = Item2.get(slot.skill.skillId);
        if (skill.type == 2) {
            if (skill.area == 1 || skill.area == 2) {
                return true;
            }
            if (skill.area == 3) {
                return canAttack(GameScreen.target);
            }
        }
        return false;
    }

    /**
     * Casts the first ready and affordable skill in the current group, trying slots in the order
     * 2, 0, 1, 3, 4, 5.
     */
    public final void castFirstReady() {
        if (this.state == 4 || this.hp <= 0) {
            return;
        }
        for (int i = 0; i < skillSlots[0].length; i++) {
            int n2 = i;
            if (i == 0) {
                n2 = 2;
            } else if (i <= 2) {
                n2 = i - 1;
            }
            TileSlot slot = skillSlots[skillGroup][n2];
            if (slot.skill != null) {
                Item2 skill = Item2.get(slot.skill.skillId);
                Cooldown cooldown = Cooldown.get(skill.cooldownId);
                if (cooldown.isReady() && this.mp >= manaCost(skill.manaCost)) {
                    castSlotSkill(slot);
                    return;
                }
            }
        }
    }

    /**
     * Checks, in order: the cooldown, the skill type against the map, mana, and blocking effects
     * (event types 1 or 5, or a state of kind 1). It then gathers targets, builds the skill
     * instance and starts it as the cast action. Every call switches auto play on first, even if
     * the cast then fails.
     */
    private boolean castSkill(Item2 skill) {
        if (skill == null) {
            return false;
        }
        setAutoMode(true);
        Cooldown cooldown = Cooldown.get(skill.cooldownId);
        if (!cooldown.isReady()) {
            return false;
        }
        // A skill type that does not match the map shows a warning and stops the cast.
        if (Config.mapType == 4 && skill.type == 1 || Config.mapType != 4 && skill.type == 4) {
            Images.showMessage(Strings.skillRestrictedText, Fonts.warningFont);
            return false;
        }
        if (this.mp < manaCost(skill.manaCost)) {
            Images.showMessage(Strings.notEnoughManaText, Fonts.warningFont);
            return false;
        }
        boolean blocked = false;
        for (int i = 0; i < this.effects.size(); i++) {
            Event event = (Event) this.effects.elementAt(i);
            if (event.typeId == 1 || event.typeId == 5) {
                blocked = true;
                break;
            }
        }
        if (!blocked) {
            for (int i = 0; i < this.states.size(); i++) {
                Effect2 status = (Effect2) this.states.elementAt(i);
                if (status != null && status.kind == 1) {
                    blocked = true;
                    break;
                }
            }
        }
        if (blocked) {
            return false;
        }
        new ObjectList();
        Object o = null;
        ObjectList targets = new ObjectList();
        // Non-type-2 skills need a target. They also hit up to `maxTargets` − 1 more actors of the
        // same type within 120 px of it that `canAttack` allows.
        if (skill.type != 2) {
            if (GameScreen.target == null) {
                return false;
            }
            targets.addElement(new SlotSet(GameScreen.target.id, GameScreen.target.actorType));
            byte targetType = GameScreen.target.actorType;
            for (int count = 0; count < GameScreen.actors.size() && targets.size() < skill.maxTargets; count++) {
                Enemy other = (Enemy) GameScreen.actors.elementAt(count);
                if (other.actorType == targetType && other != GameScreen.target && canAttack(other) && Enemy.distance(GameScreen.target.posXCenter, GameScreen.target.posY, other.posXCenter, other.posY) <= 120) {
                    targets.addElement(new SlotSet(other.id, targetType));
                }
            }
        } else {
            // Type-2 skills hit the player itself for areas 1 and 2. The target is added for area
            // 3, and for area 2 when it is a player.
            if (skill.area == 1 || skill.area == 2 || skill.area == 2) {
                targets.addElement(new SlotSet(this.id, this.actorType));
            }
            if (GameScreen.target != null && (skill.area == 2 && GameScreen.target.actorType == 0 || skill.area == 3)) {
                targets.addElement(new SlotSet(GameScreen.target.id, GameScreen.target.actorType));
            }
        }
        // On the event map each target gets preset values: a tenth of its max HP, and its HP less
        // that tenth. For example, max 500 and HP 300 give 50 and 250.
        if (Config.mapType == 3) {
            for (int i2 = 0; i2 < targets.size(); i2++) {
                SlotSet target = (SlotSet) targets.elementAt(i2);
                Enemy actor = Enemy.find((int) target.id, target.type);
                if (actor != null) {
                    target.setValues(actor.maxHp / 10, actor.hp - (actor.maxHp / 10), 0);
                }
            }
        }
        ItemInstance instance;
        if (skill == null) {
            instance = null;
        } else {
            ItemInstance created = new ItemInstance(skill.id, skill.level);
            // Type-2 instances carry an extra effect (1, 46, 0); every instance copies range,
            // effect value, cooldown id, mana cost, duration and cast time from the skill.
            if (skill.type == 2) {
                created.addEffect((byte) 1, (short) 46, (short) 0);
            }
            created.range = skill.range;
            created.effectValue = skill.effectValue;
            created.cooldownId = skill.cooldownId;
            created.manaCost = skill.manaCost;
            created.duration = skill.duration;
            created.castTime = skill.castTime;
            instance = created;
        }
        if (instance == null || targets.size() == 0) {
            return false;
        }
        if (skill.type == 1 || skill.type == 4) {
            this.lastSkillTarget = GameScreen.target;
        }
        // The cast advances once right away. With effect 8 it is marked finished at once, and the
        // method still returns true.
        this.castAction = new CraftPanel(this, targets, instance);
        this.castAction.update();
        if (hasEffect((short) 8)) {
            this.castAction.finished = true;
        }
        return true;
    }

    /**
     * Adds the bonus in thousandths, truncating: 200 with a bonus of 150 gives 200 + 30 = 230, and
     * a negative bonus lowers the cost.
     */
    private static int manaCost(int i) {
        return i + ((i * manaCostBonus) / 1000);
    }

    @Override
    public final void castSlot(int n) {
        TileSlot slot = skillSlots[skillGroup][n];
        castSlotSkill(slot);
    }

    private void castSlotSkill(TileSlot slot) {
        if (slot.skill == null) {
            return;
        }
        Item2 skill = Item2.get(slot.skill.skillId);
        castSkill(skill);
    }

    /**
     * Puts the right soft-key commands on the main screen, writing only on a change. Player state
     * 0 shows event, revive or menu commands depending on map and life. Player state 1 shows the
     * alternate pair and no centre command.
     */
    private void updateSoftKeys() {
        if (GameScreen.playerState == 0) {
            if (GameState.currentScreen == GameState.mainScreen) {
                if (Config.mapType == 3) {
                    if (((Widget) GameState.mainScreen).leftCommand != GameState.mainScreen.eventLeftCommand || GameState.mainScreen.rightCommand != GameState.mainScreen.eventRightCommand) {
                        ((Widget) GameState.mainScreen).leftCommand = GameState.mainScreen.eventLeftCommand;
                        GameState.mainScreen.rightCommand = GameState.mainScreen.eventRightCommand;
                        ((Widget) this).centerCommand = null;
                    }
                } else if (this.state == 4) {
                    // On map types other than 1, 2, 10 and 11, a dead player gets a revive
                    // command: on the left key normally, in the centre in touch mode, where it is
                    // also marked.
                    if (Config.mapType != 1 && Config.mapType != 2 && Config.mapType != 10 && Config.mapType != 11) {
                        if (!GameState.touchMode) {
                            if (((Widget) GameState.mainScreen).leftCommand != GameState.mainScreen.reviveCommand) {
                                ((Widget) GameState.mainScreen).leftCommand = GameState.mainScreen.reviveCommand;
                            }
                        } else if (((Widget) GameState.mainScreen).centerCommand != GameState.mainScreen.reviveCommand) {
                            ((Widget) GameState.mainScreen).centerCommand = GameState.mainScreen.reviveCommand;
                            GameState.mainScreen.reviveCommand = Widget.markCommand(GameState.mainScreen.reviveCommand, 0);
                        }
                    }
                } else if (!GameState.touchMode) {
                    if (((Widget) GameState.mainScreen).leftCommand != GameState.mainScreen.leftMenuCommand) {
                        ((Widget) GameState.mainScreen).leftCommand = GameState.mainScreen.leftMenuCommand;
                    }
                    if (GameState.mainScreen.rightCommand != GameState.mainScreen.rightMenuCommand) {
                        GameState.mainScreen.rightCommand = GameState.mainScreen.rightMenuCommand;
                    }
                } else if (((Widget) GameState.mainScreen).centerCommand == GameState.mainScreen.reviveCommand || ((Widget) GameState.mainScreen).centerCommand == GameState.mainScreen.closeCommand) {
                    ((Widget) GameState.mainScreen).centerCommand = null;
                }
            }
        } else if (GameScreen.playerState == 1) {
            if (((Widget) GameState.mainScreen).leftCommand != GameState.mainScreen.altLeftCommand) {
                ((Widget) GameState.mainScreen).leftCommand = GameState.mainScreen.altLeftCommand;
            }
            if (GameState.mainScreen.rightCommand != GameState.mainScreen.altRightCommand) {
                GameState.mainScreen.rightCommand = GameState.mainScreen.altRightCommand;
            }
            if (((Widget) GameState.mainScreen).centerCommand != null) {
                ((Widget) GameState.mainScreen).centerCommand = null;
            }
        }
    }

    /**
     * Decides whether the player may hit `other`. Nothing dead, invulnerable or on a peaceful map
     * can be hit. Monsters can be hit unless protected while sharing the player's `pkMode`, and
     * type 2 never. Players go through team, reputation and `pkMode` rules in that order, and the
     * first rule that applies decides.
     */
    public final boolean canAttack(Enemy other) {
        if (other == null || other.isInvulnerable() || other.state == 4) {
            return false;
        }
        if (GameState.map.isPeaceful()) {
            return false;
        }
        if (other.actorType == 1) {
            if (other.isProtected() && this.pkMode == other.pkMode) {
                return false;
            }
            return true;
        }
        if (other.actorType == 2) {
            return false;
        }
        // With a team set, the player cannot hit same-team actors whose `ownerId` is the player.
        // Teams 0 and 1 may hit team 2, and team 2 may hit anyone on a team.
        if (this.team != -1) {
            if (other.team == this.team && other.ownerId == this.id) {
                return false;
            }
            if ((this.team == 0 || this.team == 1) && other.team == 2) {
                return true;
            }
            if (this.team == 2 && other.team != -1) {
                return true;
            }
        }
        // Negative reputation protects. After that, a `pkMode` 0 attacker, or a target in `pkMode`
        // 0 or 1, is always allowed.
        if (other.reputation < 0) {
            return false;
        }
        if (this.pkMode == 0) {
            return true;
        }
        if (other.pkMode == 0) {
            return true;
        }
        if (other.pkMode == 1) {
            return true;
        }
        if (this.pkMode == 2 && other.pkMode >= 0) {
            return true;
        }
        if (this.pkMode == 3) {
            // Mode 3 allows targets not in the player's clan: the expression is 1 only when both
            // have clans with the same id.
            if ((this.clan == null ? 0 : other.clan == null ? 0 : this.clan.id != other.clan.id ? 0 : 1) == 0 && other.pkMode >= 0) {
                return true;
            }
        }
        // Modes 4 and up allow a target in a different non-negative mode whose status is not 2 or
        // 3. Mode 1 allows only ids in `hostileIds`.
        if (this.pkMode >= 4 && other.pkMode >= 0 && other.pkMode != this.pkMode && other.status != 2 && other.status != 3) {
            return true;
        }
        if (this.pkMode == 1) {
            for (int i = 0; i < hostileIds.length; i++) {
                if (other.id == hostileIds[i]) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public final void onSkillHit(ItemInstance instance, ObjectList targets) {
        // Makes the sync timer reach 0 after 70 frames, which forces a position send in `update`.
        this.syncTimer = 70;
        if (GameScreen.connectionType == 2) {
            ActionBar.setVisible(false);
        }
        // Counts kills for quests over the leading run of monster targets; the loop stops at the
        // first non-monster target. Any exception while counting is ignored.
        for (int i = 0; i < targets.size(); i++) {
            SlotSet target = (SlotSet) targets.elementAt(i);
            if (target.type != 1) {
                break;
            }
            if (target.remainingHp <= 0) {
                try {
                    Catalog monster = (Catalog) Enemy.find((int) target.id, (byte) 1);
                    if (monster != null) {
                        PotionQuest found = null;
                        boolean z = false;
                        // Among active quests (status 1), a quest with an unfinished kill
                        // objective for this monster's template is chosen. A later match replaces
                        // an earlier one unless the earlier quest has kind 1, which ends the
                        // search. Only one objective of the chosen quest is advanced, by one.
                        for (int i2 = 0; i2 < quests.size() && !z; i2++) {
                            PotionQuest quest = (PotionQuest) quests.elementAt(i2);
                            if (quest.status == 1) {
                                for (int i3 = 0; i3 < quest.objectives.size(); i3++) {
                                    ItemAttribute objective = (ItemAttribute) quest.objectives.elementAt(i3);
                                    if (objective.kind == 1 && objective.targetId == monster.templateId && objective.progress < objective.required) {
                                        found = quest;
                                        if (quest.kind == 1) {
                                            z = true;
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        if (found != null) {
                            for (int i4 = 0; i4 < found.objectives.size(); i4++) {
                                ItemAttribute objective = (ItemAttribute) found.objectives.elementAt(i4);
                                if (objective.kind == 1 && objective.targetId == monster.templateId && objective.progress < objective.required) {
                                    objective.progress++;
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        // The results go to the first waiting effect of this player with a matching effect id and
        // no target, which then starts. `Combat.apply` gets true only when no such effect was
        // found.
        boolean z2 = true;
        int i5 = 0;
        while (i5 < GameScreen.activeEffects.size()) {
            Actor effect = (Actor) GameScreen.activeEffects.elementAt(i5);
            if (effect.phase != 0 || effect.started || effect.finished || effect.typeId != instance.effectId || effect.targetId != -1 || effect.owner == null || effect.owner != GameScreen.player) {
                i5++;
                continue;
            }
            effect.setTargets(targets);
            effect.waiting = false;
            effect.started = true;
            z2 = false;
            break;
        }
        Combat.apply(targets, this, z2);
    }

    /**
     * A skill instance takes the slot over an item; when both are null, the slot is left as it
     * was. Outside map type 4 the mouse view is refreshed.
     */
    public static void setSlot(int n, ItemInstance instance, GameItem item) {
        if (instance != null) {
            // n is the slot index, not the skill id
            skillSlots[skillGroup][n].setSkill(instance, instance.iconId);
        } else if (item != null) {
            skillSlots[skillGroup][n].setItem(item);
        }
        if (Config.mapType != 4) {
            Mouse.refresh();
        }
    }

    /**
     * In touch mode only, fills the 6 quick slots in list order with learned (level ≥ 0) type-2
     * skills. Unused slots stay null, and the fill stops once 6 are placed.
     */
    public static void buildItemSlots() {
        if (!GameState.touchMode) {
            return;
        }
        if (skillList == null) {
            return;
        }
        if (itemSlots == null) {
            itemSlots = new TileSlot[6];
        }
        for (int i = 0; i < itemSlots.length; i++) {
            itemSlots[i] = null;
        }
        int count = 0;
        for (int i2 = 0; i2 < skillList.size(); i2++) {
            Item2 skill = (Item2) skillList.elementAt(i2);
            if (skill.learnedLevel >= 0 && skill.type == 2) {
                ItemInstance instance = new ItemInstance(skill.id, skill.level);
                itemSlots[count] = new TileSlot();
                instance.cooldownId = skill.cooldownId;
                itemSlots[count].setSkill(instance, skill.iconId);
                count++;
            }
            if (count == 6) {
                return;
            }
        }
    }

    /**
     * Starts the cooldown numbered `superType` for `health` milliseconds. Unless `basehealth` is
     * set, effect 8 adds half again and then `cooldownReduction` thousandths are taken off. For
     * example, 4000 becomes 6000 and then 5400 with a reduction of 100. Anything under 1000 is
     * raised to 1000.
     */
    public static void startCooldown(int superType, int health, boolean basehealth, byte animationType) {
        Cooldown cooldown = Cooldown.get(superType);
        if (!basehealth) {
            if (GameScreen.player.hasEffect((short) 8)) {
                health += health / 2;
            }
            health -= (health * cooldownReduction) / 1000;
        }
        if (health < 1000) {
            health = 1000;
        }
        // Setting `lastTime` to now makes `update`'s ticking count from this moment, not from an
        // earlier timestamp.
        cooldown.lastTime = GameState.currentTime;
        cooldown.remaining = health;
        cooldown.total = health;
        cooldown.type = animationType;
    }

    @Override
    public final void spendMana(int n) {
        this.mp -= manaCost(n);
    }

    /**
     * Turning on copies `autoModeSetting` and records the player's spot as home only if the mode
     * changes, so an active run keeps its home. Turning off zeroes any active mode.
     */
    public static void setAutoMode(boolean b) {
        if (b) {
            if (autoMode != autoModeSetting) {
                autoMode = autoModeSetting;
                homeX = GameScreen.player.posXCenter;
                homeY = GameScreen.player.posY;
                return;
            }
        } else if (autoMode >= 1) {
            autoMode = 0;
        }
    }

    private boolean hasEffect(short s) {
        for (int i = 0; i < this.effects.size(); i++) {
            if (((Event) this.effects.elementAt(i)).typeId == s) {
                return true;
            }
        }
        return false;
    }

    /**
     * Event types 1 or 8, or any state of kind 1, count as a stun. This differs from the cast
     * block in `castSkill`, which uses types 1 or 5.
     */
    private boolean isStunned() {
        for (int i = 0; i < this.effects.size(); i++) {
            Event event = (Event) this.effects.elementAt(i);
            if (event.typeId == 1 || event.typeId == 8) {
                return true;
            }
        }
        for (int i2 = 0; i2 < this.states.size(); i2++) {
            Effect2 status = (Effect2) this.states.elementAt(i2);
            if (status != null && status.kind == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks to a tile beside a door, allowing 20 path steps. Transition 1 aims 24 px left and 24
     * px below the door, then right; transition 3 aims 48 px above. If neither path works the
     * player is placed on the left spot. For example, a door at (240, 120) with transition 1 first
     * tries (216, 144).
     */
    public final void walkToDoor() {
        this.destX = this.posXCenter;
        this.destY = this.posY;
        if (this.transitionType == 1) {
            this.path = GameState.map.findPath((this.doorX - 24) / Config.tileSize, (this.doorY + 24) / Config.tileSize, this.posXCenter / Config.tileSize, this.posY / Config.tileSize, 20, this);
            if (this.path == null || this.path.length > 20) {
                this.path = GameState.map.findPath((this.doorX + 24) / Config.tileSize, (this.doorY + 24) / Config.tileSize, this.posXCenter / Config.tileSize, this.posY / Config.tileSize, 20, this);
            }
            if (this.path == null || this.path.length > 20) {
                this.path = null;
                this.posXCenter = this.doorX - 24;
                this.posY = this.doorY + 24;
            }
        } else if (this.transitionType == 3) {
            this.path = GameState.map.findPath((this.doorX - 24) / Config.tileSize, (this.doorY - 48) / Config.tileSize, this.posXCenter / Config.tileSize, this.posY / Config.tileSize, 20, this);
            if (this.path == null || this.path.length > 20) {
                this.path = GameState.map.findPath((this.doorX + 24) / Config.tileSize, (this.doorY - 48) / Config.tileSize, this.posXCenter / Config.tileSize, this.posY / Config.tileSize, 20, this);
            }
            if (this.path == null || this.path.length > 20) {
                this.path = null;
                this.posXCenter = this.doorX - 24;
                this.posY = this.doorY - 48;
            }
        }
    }

    /**
     * Walks onto the door point with at most 20 path steps, or is placed there directly when no
     * short path exists.
     */
    public final void walkToPortal() {
        this.destX = this.posXCenter;
        this.destY = this.posY;
        this.path = GameState.map.findPath(this.doorX / Config.tileSize, this.doorY / Config.tileSize, this.posXCenter / Config.tileSize, this.posY / Config.tileSize, 20, this);
        GameScreen.player.pathIndex = 1;
        if (this.path == null || this.path.length > 20) {
            this.path = null;
            this.posXCenter = this.doorX;
            this.posY = this.doorY;
        }
    }

    public final void refreshView() {
        if (Options.smoothScroll) {
            GameState.camera.scrollTo(GameState.camera.targetX, GameState.camera.targetY);
        } else {
            GameState.camera.jumpTo(GameState.camera.targetX, GameState.camera.targetY);
        }
        this.viewTicks = 0;
    }

    /**
     * Walks to a point with a path of at most 30 steps; unlike the door methods, it does not
     * teleport when no path is found.
     */
    public final void walkTo(int i, int i2) {
        this.destX = this.posXCenter;
        this.destY = this.posY;
        this.path = GameState.map.findPath(i / Config.tileSize, i2 / Config.tileSize, this.posXCenter / Config.tileSize, this.posY / Config.tileSize, 30, this);
        GameScreen.player.pathIndex = 1;
    }

    /**
     * Reports every category-7 inventory item to the server with source 1; the chest version below
     * uses source 2.
     */
    public static void sendInventorySpecials(byte b) {
        for (int i = 0; i < inventory.size(); i++) {
            GameItem item = (GameItem) inventory.elementAt(i);
            if (item.category == 7) {
                Network.getInstance().sendItem((byte) 1, item.id, item.category, item.quantity);
            }
        }
    }

    public static void sendChestSpecials(byte b) {
        for (int i = 0; i < chest.size(); i++) {
            GameItem item = (GameItem) chest.elementAt(i);
            if (item.category == 7) {
                Network.getInstance().sendItem((byte) 2, item.id, item.category, item.quantity);
            }
        }
    }

    /**
     * Reports category-4 inventory items whose id is in the range 44–79 inclusive, with source 1;
     * the chest version uses source 2.
     */
    public static void sendInventoryPotions() {
        for (int i = 0; i < inventory.size(); i++) {
            GameItem item = (GameItem) inventory.elementAt(i);
            if (item.category == 4 && item.id >= 44 && item.id <= 79) {
                Network.getInstance().sendItem((byte) 1, item.id, item.category, item.quantity);
            }
        }
    }

    public static void sendChestPotions() {
        for (int i = 0; i < chest.size(); i++) {
            GameItem item = (GameItem) chest.elementAt(i);
            if (item.category == 4 && item.id >= 44 && item.id <= 79) {
                Network.getInstance().sendItem((byte) 2, item.id, item.category, item.quantity);
            }
        }
    }

    @Override
    public final void reset() {
        // Clearing the key stamps makes the next `handleInput` rank held direction keys from
        // scratch.
        this.keyPressTimes = new int[]{-1, -1, -1, -1};
        super.reset();
    }

    @Override
    public final void updateFrame() {
        // The sync timer counts down here, and `update` sends a position when it reaches 0.
        if (this.syncTimer > 0) {
            this.syncTimer--;
        }
        // An out-of-range frame index wraps to 0, and ghosts stay on frame 0.
        if (this.frameIndex > frameSequence.length - 1) {
            this.frameIndex = 0;
        }
        if (ghostMode) {
            this.frameIndex = 0;
        }
        this.currentFrame = frameSequence[this.frameIndex];
    }

    /**
     * With no party the party bonus is cleared before the sum is formed, so only the player's own
     * bonus stays.
     */
    public static void updateCooldownReduction() {
        if (party.size() == 0) {
            partyCooldownBonus = 0;
        }
        cooldownReduction = (short) (partyCooldownBonus + cooldownBonus);
    }

    @Override
    public final void updateCountdown() {
        // Takes one off the countdown for each full second past `countdownTime`. The stamp moves
        // ahead by 1000 rather than to now, so a late call is caught up one second per call.
        if (this.countdown > 0) {
            int i = (int) (GameState.currentTime - this.countdownTime);
            if (i > 1000) {
                this.countdown--;
                this.countdownTime += 1000;
            }
        }
    }

    /**
     * Applies a status to the player by casting an ad-hoc instance (id −1) at itself. It cancels
     * any running cast first and passes the current HP with the target.
     */
    public final void applyStatus(byte b, short s, short s2) {
        if (this.castAction != null) {
            this.castAction.cancel();
        }
        ObjectList targets = new ObjectList();
        SlotSet self = new SlotSet(this.id, this.actorType);
        self.setValues(0, this.hp, 0);
        targets.addElement(self);
        ItemInstance instance = new ItemInstance((short) -1, s);
        instance.addEffect(b, s, s2);
        startCast(instance, targets);
    }

    /**
     * Replaces any buff with the same id, marks that buff's category-9 icons expired, and steps
     * back one index so the shifted entry is checked. It then attaches the new buff, adds its icon
     * and starts its cooldown for the full duration without reductions, though never under 1000
     * ms.
     */
    public final void addBuff(ItemDrop buff) {
        for (int i = 0; i < this.buffs.size(); i++) {
            ItemDrop existing = (ItemDrop) this.buffs.elementAt(i);
            if (existing.id == buff.id) {
                this.buffs.removeElementAt(i);
                short s = buff.id;
                for (int i2 = 0; i2 < Images.buffIcons.size(); i2++) {
                    GameItem icon = (GameItem) Images.buffIcons.elementAt(i2);
                    if (icon.category == 9 && icon.id == s) {
                        icon.expired = true;
                    }
                }
                i--;
            }
        }
        buff.attachTo(this);
        this.buffs.addElement(buff);
        Bubble bubble = new Bubble(buff.iconId, buff.id, 1000);
        Images.addBuffIcon(bubble);
        startCooldown(bubble.cooldownId, buff.duration, true, (byte) 0);
    }

    /**
     * Sets every static field to zero, false or null. The lists and slot arrays are then null
     * until `cinitclone` runs or the constructor builds the slots again.
     */
    public static void clears() {
        dirtyFlag = false;
        ghostMode = false;
        autoMode = 0;
        skillGroup = 0;
        autoBuffMode = 0;
        autoModeSetting = 0;
        autoRevive = 0;
        selectedMode = 0;
        sightRange = 0;
        extraRange = 0;
        limitCount = 0;
        levelBonus = 0;
        inventory = null;
        chest = null;
        clanInventory = null;
        maxLevelAttributes = null;
        hostileIds = null;
        pendingHostileIds = null;
        slotFlags = null;
        slotLevels = null;
        skillSlots = null;
        itemSlots = null;
        cooldowns = null;
        skillInfos = null;
        unlockedIds = null;
        skillList = null;
        quests = null;
        ghostInput = null;
        uniforms = null;
        rankLevel = 0;
        rankMax = 0;
        rankBonus = 0;
        statusText = null;
        autoLog = null;
        hasNotice = false;
        pointCount = 0;
        selectedId = 0;
        currentQuest = null;
        equippedData = null;
        wanderIndex = 0;
        inventoryLimit = 0;
        listLimit = 0;
        selectedSlot = 0;
        selectedItem = 0;
        statPoints = 0;
        strengthBonus = 0;
        agilityBonus = 0;
        vitalityBonus = 0;
        energyBonus = 0;
        luckBonus = 0;
        party = null;
        friendList = null;
        events = null;
        tickReady = false;
        tickCounter = 0;
        menuIds = null;
        slotNames = null;
        autoPotion = false;
        autoPickup = false;
        homeX = 0;
        homeY = 0;
        returningHome = false;
        homeRadius = 0;
        cooldownBonus = 0;
        partyCooldownBonus = 0;
        cooldownReduction = 0;
        reviveDelay = 0;
        manaCostBonus = 0;
        mount = null;
        laneChangeRequested = false;
        raceState = 0;
        inventoryFull = false;
        autoSkillIndex = 0;
        homeDistance = 0;
        displayedExperience = 0L;
        experienceStep = 0L;
        travelState = 0;
        travelTicks = 0;
    }

    static {
        // Registers this class as 22 and then sets the static defaults.
        Static.regClass(22);
        cinitclone();
    }
}
