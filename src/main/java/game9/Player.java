/*
 * Holds the local player's character and a large set of static fields for the session:
 * inventories, chest, quests, skill pages, cooldown counters, party data, pickup settings and the
 * automatic-play flags. onUpdate drives the character on each call. It reports position to the
 * server, handles death and automatic revive, and runs the automatic potion, fight, buff and
 * pickup routines. It also decays cooldown entries and steps the return-to-anchor state machine
 * before calling the superclass update. handleInput, autoSelectTarget, nextTarget and
 * findNearestMonster choose movement and World.target, which castSkill turns into a target list
 * and a MoveTask. cinitclone seeds the static defaults and clears nulls or zeroes them, so list
 * fields stay null after clears until cinitclone runs again.
 */
package game9;

import java.util.Enumeration;

public final class Player extends PlayerCharacter {
    /**
     * Gates keyboard movement in handleInput and position reports in onUpdate; onUpdate sets it
     * back to true, and resets lastSentX and lastSentY, on any update where no path is being
     * followed.
     */
    public static boolean		autoAttack;
    /**
     * While true, slot presses are queued in ghostInput and sent to the server instead of cast,
     * the automatic routines in onUpdate are skipped, the status bar is not drawn and tickFrame
     * holds the animation at frame 0.
     */
    public static boolean		enabled;
    /**
     * Automatic-fight level: 0 is off, 1 or more enables the fight loop in onUpdate, and 2 limits
     * each check to a single skill slot. handleDeath switches it between 0 and lastMode.
     */
    public static byte			mode;
    /**
     * First index into skillSlots; the constructor builds two pages.
     */
    public static byte			skillPage;
    public static byte			autoBuffMode;
    /**
     * Value that handleDeath(true) restores into mode; scene state 5 compares mode with it to tell
     * whether automatic play was switched off again.
     */
    public static byte			lastMode;
    /**
     * Nonzero lets a dead player send a revive request each time reviveCountdown runs out.
     */
    public static byte			autoRevive;
    public static byte			zoneMode;
    /**
     * Counts findNearestMonster calls that found nothing; a successful search sets it back to 0.
     */
    private int					retargetTicks	= 0;
    /**
     * Pixel radius used for target choice and pickup; findNearestMonster searches 3/2 of it, and
     * autoSelectTarget lets a target go only beyond it plus 60.
     */
    public static int			maxRange;
    public static int			spawnCount;
    public static int			sightRange;
    public static int			regenRate;
    /**
     * Item list scanned by findPotion and the sync methods; the automatic pickup routine compares
     * its size with inventoryLimit.
     */
    public static ObjectList	inventory;
    public static ObjectList	chest;
    public static ObjectList	invenClan;
    public static ObjectList	maxLevelAttri;
    /**
     * Actor ids canAttack accepts while pkMode is 1; onUpdate refills it from names.
     */
    public static short[]		allowedIds;
    /**
     * Pending ids; the next onUpdate copies them into a new allowedIds array of the same length
     * and sets this back to null so the copy happens once.
     */
    public static short[]		names;
    public static byte[]		summonA;
    public static byte[]		summonB;
    /**
     * Skill and item slots indexed [skillPage][slot], rebuilt as two pages of six by every Player
     * constructor.
     */
    public static TileSlot[][]	skillSlots;
    /**
     * Up to six learned self-target skills, filled by rebuildSkillBar in touch mode.
     */
    public static TileSlot[]	skillBar;
    /**
     * CounterEntry values keyed by string; onUpdate subtracts the elapsed milliseconds from each
     * one.
     */
    public static KeyedStore	cooldowns;
    public static SkillInfo[]	shopItems;
    public static short[]		itemTable;
    public static ObjectList	listSkill;
    public static ObjectList	quest;
    /**
     * Slot presses recorded while enabled is set; useSkillSlot keeps at most the newest four.
     */
    public static ObjectList	ghostInput;
    public static ObjectList	uniform;
    public static byte			sellMode;
    public static byte			buyMode;
    public static byte			equipMode;
    public static String		lastMessage;
    /**
     * Log text; scene state 2 appends a resume line with the time to it and shows the whole text
     * in the message box.
     */
    public static String		chatText;
    public static boolean		lowGraphics;
    public static short			petLevel;
    public static short			petExp;
    public static Quest			questRef;
    public static ItemSlot[]	slotItems;
    /**
     * Index into Actor.wanderPoints of the current wander destination.
     */
    public static int			wanderPoint;
    /**
     * Inventory size at which the pickup routine sets inventoryFull.
     */
    public static int			inventoryLimit;
    public static int			dropLimit;
    public static int			leftHandSlot;
    public static int			pendingPartyId;
    public static short			pointStrength;
    public static short			pointAgility;
    public static short			pointIntellect;
    public static short			pointVitality;
    public static short			pointSpirit;
    public static short			pointFree;
    /**
     * Its first entry's memberId picks the actor copied into bodyRef by the cutscene updates; when
     * it is empty, updateCooldownBonus zeroes bonusAttack.
     */
    public static ObjectList	tradeInventory;
    public static ObjectList	friendList;
    public static ObjectList	events;
    /**
     * Latches to true after more than 60 updates counted in searchTicks; nothing here sets it back
     * except clears.
     */
    private static boolean		searching2;
    private static int			searchTicks;
    /**
     * Two rows of seven offsets; the second row is all zero.
     */
    public static int[][]		chestOffsets;
    public static String[]		partyNames;
    /**
     * Enables automatic potion use in onUpdate.
     */
    public static boolean		searching;
    /**
     * Enables the automatic pickup scan in onUpdate.
     */
    public static boolean		sellFlag;
    /**
     * Anchor point for automatic fighting; handleDeath(true) sets it to World.game's position, and
     * the fight loop and scene states walk back to it.
     */
    public static int			tgtX;
    public static int			tgtY;
    /**
     * True while the fight loop is walking back to tgtX and tgtY instead of attacking.
     */
    private static boolean		enabledFlag;
    /**
     * Used as a pixel distance from the anchor: beyond it, plus margins of 0, 100 or 200, the
     * fight loop starts walking back.
     */
    private static int			homeTicks;
    public static short			bonusDefense;
    public static short			bonusAttack;
    /**
     * Per-mille cut applied to non-fixed cooldowns by startCooldown; updateCooldownBonus sets it
     * to bonusAttack plus bonusDefense.
     */
    private static short		bonusSpeed;
    /**
     * Updates left before the next automatic revive request; it restarts at 100 after each
     * request.
     */
    private static short		reviveCountdown;
    /**
     * Per-mille change that manaCost adds to every skill's mana cost.
     */
    public static short			manaCostBonus;
    /**
     * Companion drawn in layers around the player by drawBody and built and driven by the cutscene
     * updates.
     */
    public static Inventory		bodyRef;
    /**
     * Lane the rider is heading for in updateLaneRide, kept between 0 and 3; wanderDist is the
     * lane it currently occupies.
     */
    public int					followDist		= 2;
    public int					wanderDist		= 2;
    /**
     * Frames left in a lane-change slide; when it reaches 0 the vertical speed stops and posY
     * snaps to the lane.
     */
    private int					wanderTimer		= 0;
    /**
     * Frames before updateLaneRide may pick a random lane change; set to 50 after each change.
     */
    private int					wanderDir		= 0;
    /**
     * moveX counts frames in the final lane phase; moveY picks which obstacle rule updateLaneRide
     * uses (0 or 2 dodges, 1 stops and backs off).
     */
    public int					moveX			= 0;
    public int					moveY			= 0;
    /**
     * Asks updateLaneRide for a forced lane change; set when an obstacle is close ahead in the
     * current lane and cleared once handled.
     */
    public static boolean		summonFlag;
    /**
     * Lane-ride phase: 0 running, 1 backing off after a hit, 2 waiting for the course to clear, 12
     * driving to the right edge, 11 and 22 after a result was sent.
     */
    public static int			summonCount;
    /**
     * Cutscene phase 0 to 3, read by updateCutscene and updateCutsceneStep to choose how the
     * player moves.
     */
    public int					summonTicks		= 0;
    /**
     * Cached HP potion, with summonB_item as the MP potion; reused until empty or until its timer
     * reaches 500 updates.
     */
    public Item					summonA_item;
    public Item					summonB_item;
    /**
     * Updates since the HP potion cache (flickerTicks) and the MP potion cache (flickerPhase) were
     * refreshed.
     */
    private int					flickerTicks	= 0;
    private int					flickerPhase	= 0;
    public static boolean		inventoryFull;
    /**
     * False until wander has picked its first destination; until then wander may pick a point on
     * any tick instead of only every 75 ticks.
     */
    public boolean				ghostFlag		= false;
    /**
     * Next press-order number given to a newly held direction key; reset to 0 when no direction is
     * held.
     */
    private int					keyCounter		= 0;
    /**
     * Press order of the four direction keys, -1 when released; handleInput moves toward the key
     * with the highest number, that is, the newest.
     */
    private int[]				slotPriority	= {-1, -1, -1, -1};
    /**
     * Loop offset at which autoSelectTarget starts scanning World.actors, so repeated scans rotate
     * through the list.
     */
    private int					slotIndex		= 0;
    /**
     * Time of the last automatic cast; the fight loop waits over 1000 ms after it before trying
     * again.
     */
    private long				lastCheckTime	= 0L;
    /**
     * Rotating cursor over skill slots for automatic fighting, so consecutive casts move on to the
     * next slot.
     */
    public static int			actionCount;
    /**
     * Target of the last cast whose targetType is 1 or 4; the fight loop compares it with
     * World.target to spot a target change.
     */
    private Actor				lastTarget		= null;
    /**
     * Fight-loop checks spent walking back to the anchor; after 200 the walk is abandoned.
     */
    private int					homeWaitTicks	= 0;
    private static int			searchDist;
    /**
     * Experience value shown to the player, eased down to the real value by pendingDelay per
     * update.
     */
    public static long			pendingTime;
    private static long			pendingDelay;
    /**
     * State of the return-and-resume machine at the end of onUpdate: 0 decide, 1 plan path, 2
     * walk, 5 retry; 3, 4 and 6 leave it idle.
     */
    public static byte			sceneState;
    private static int			sceneTicks;

    /**
     * Registers the class through Static and then seeds the defaults, so the static fields are set
     * as soon as the class loads.
     */
    static
    {
        Static.regClass(22);
        cinitclone();
    }

    /**
     * Seeds the default values of the static fields and creates fresh lists; it must run again
     * after clears before the lists are used, since clears leaves them null.
     */
    public static void cinitclone()
    {
        autoAttack = true;
        enabled = false;
        mode = 0;
        skillPage = 0;
        autoBuffMode = 0;
        lastMode = 1;
        autoRevive = 0;
        // -1 here while clears uses 0, so code that checks zoneMode can tell a fresh default from
        // a cleared session.
        zoneMode = -1;
        maxRange = 140;
        sightRange = 10;
        regenRate = 0;
        inventory = new ObjectList("Player.vecInventory");
        chest = new ObjectList("Player.vecChest");
        invenClan = new ObjectList("Player.vecInvenClan");
        maxLevelAttri = new ObjectList("Player.vecMaxLevelAttri");
        allowedIds = new short[5];
        summonA = new byte[4];
        summonB = new byte[4];
        cooldowns = new KeyedStore();
        shopItems = new SkillInfo[5];
        listSkill = new ObjectList("Player.vecListSkill");
        quest = new ObjectList("Player.vecQuest");
        ghostInput = new ObjectList("Player.vecGhostInput");
        uniform = new ObjectList("Player.vecUniform");
        sellMode = 0;
        buyMode = 10;
        lastMessage = "";
        chatText = "";
        lowGraphics = false;
        petLevel = 0;
        petExp = -1;
        questRef = null;
        slotItems = new ItemSlot[2];
        wanderPoint = 0;
        inventoryLimit = 40;
        dropLimit = 10;
        leftHandSlot = -1;
        pendingPartyId = -1;
        pointStrength = 0;
        pointAgility = 0;
        pointIntellect = 0;
        pointVitality = 0;
        pointSpirit = 0;
        pointFree = 0;
        tradeInventory = new ObjectList("Player.vecParty");
        friendList = new ObjectList("Player.vecFriendList");
        events = new ObjectList("Player.vecEvent");
        // Builds chestOffsets as two rows of seven ints; only the first row gets nonzero entries.
        int[][] offsets = new int[2][];
        int[] firstRow = new int[7];
        firstRow[1] = 2;
        firstRow[2] = 3;
        firstRow[3] = 4;
        firstRow[4] = 10;
        firstRow[5] = 11;
        firstRow[6] = 14;
        offsets[0] = firstRow;
        offsets[1] = new int[7];
        chestOffsets = offsets;
        partyNames = new String[]{"", "", "", "", "", ""};
        searching = true;
        sellFlag = true;
        enabledFlag = false;
        homeTicks = 200;
        bonusDefense = 0;
        bonusAttack = 0;
        bonusSpeed = 0;
        reviveCountdown = 100;
        manaCostBonus = 0;
        bodyRef = null;
        int[] weights = new int[10];
        weights[2] = 1;
        weights[3] = 1;
        weights[4] = 2;
        weights[5] = 2;
        weights[6] = 2;
        weights[7] = 2;
        weights[8] = 1;
        weights[9] = 1;
        summonFlag = false;
        summonCount = 0;
        inventoryFull = false;
        actionCount = 0;
        searchDist = 0;
        sceneState = 0;
        sceneTicks = 0;
    }

    /**
     * Places the character at the screen centre with full 100/100 HP and MP. skillSlots and
     * skillBar are static, so each new Player replaces the shared slot pages with empty ones.
     */
    public Player()
    {
        width = 52;
        height = 26;
        setPosition(7, 7);
        posX = GameCanvas.width / 2;
        posY = GameCanvas.height / 2;
        hp = 100;
        mp = 100;
        maxHp = 100;
        maxMp = 100;
        sp = 0;
        spMax = 0;
        exp = 0;
        skillSlots = new TileSlot[2][];
        skillBar = new TileSlot[6];
        for (int i = 0; i < skillSlots.length; i++) {
            skillSlots[i] = new TileSlot[6];
            for (int j = 0; j < skillSlots[i].length; j++) {
                skillSlots[i][j] = new TileSlot();
            }
        }
        // Fixed status ids 4 to 7 that updateCutscene can copy into bodyRef through setParts.
        statusIds = new short[]{4, 5, 6, 7};
        super.auxValues = new int[2];
        moveState = 0;
    }

    /**
     * Draws nothing while World.viewMode is 1. In dead state 4 it draws either the ghost image
     * with the label or the animated death sprite. The death sprite row is frame / 5 % frameCount
     * * frameHeight: frame 17 with 4 frames gives row 3. Its height shrinks by 2 and grows by
     * bobOffset / 10.
     */
    public final void render(Painter g)
    {
        if (World.viewMode == 1) {
            return;
        }
        if (exp == 4) {
            if (!isGhost) {
                g.drawImage(Actor.ghostImage, drawX + 1, drawY, 3);
                drawLabel(g, drawX, drawY - shadowY);
            } else {
                if (Config.mapType != 4) {
                    drawShadow(g, posX);
                }
                g.drawRegion(Widget.deathSprite.image, 0,
                        frame / 5 % Widget.deathSprite.frameCount * Widget.deathSprite.frameHeight,
                        Widget.deathSprite.frameWidth, Widget.deathSprite.frameHeight - 2 + bobOffset / 10, 0,
                        posX - 4, posY - elevation, 36);
            }
        } else {
            drawStanding(g, 0);
        }
        // The status bar is left out while enabled is set or the HUD is in mode 1.
        if (!enabled && World.hudMode != 1) {
            drawStatus(g, (byte) 0, 0);
        }
        if (World.debug) {
            Fonts.small.drawString(g, new StringBuffer(String.valueOf(posX)).append(" - ").append(posY).toString(), posX, posY + 5, 2);
        }
    }

    /**
     * Layers are painted back to front: shadow, bodyRef back and middle, own sprites, aura, other
     * actors, label, bodyRef front, then effects and highlight. When bodyRef is present and
     * elevation is 0, the top edge follows bobOffset so the rider bobs with it.
     */
    public final void drawBody(Painter g)
    {
        drawShadowBase(g, 0);
        int top = posY - elevation;
        if (bodyRef != null) {
            bodyRef.drawBack(g);
            if (elevation == 0) {
                top = posY - bobOffset / 10;
            }
            bodyRef.drawMiddle(g);
        } else if (!hidden) {
            drawShadow(g, posX - offsetX);
        }
        if (!hidden) {
            drawSprites(g, posX - offsetX, top);
            drawAura(g);
            // Other actors are drawn beside the player, turned to its direction, 7 px apart from
            // the far end: with three actors, two of them not this one, they sit at offsets 21 and
            // 14.
            int slot = World.actors.size();
            for (int i = World.actors.size() - 1; i >= 0; i--) {
                Actor actor;
                if ((actor = (Actor) World.actors.get(i)) != this) {
                    actor.direction = direction;
                    actor.drawAt(g, posX - offsetX + slot * 7, top);
                    slot--;
                }
            }
            drawLabel(g, posX - offsetX, top);
        }
        if (bodyRef != null) {
            bodyRef.drawFront(g);
        }
        if (!hidden) {
            drawEffects(g, posX - offsetX, top);
            drawHighlight(g);
        }
    }

    /**
     * Runs one update of the local player. The order of steps matters: status effects freeze
     * movement before timers tick, death is handled before path following, and the position report
     * uses the position after walking. The automatic routines then run on the chosen target, and
     * super.onUpdate comes last.
     */
    public final void onUpdate()
    {
        // Keeps the collision box at the dashboard's cell size each update.
        setPosition(Dashboard.cellSize, Dashboard.cellSize);
        if (teleportMode != 0) {
            updateTeleport();
        }
        updateStatusEffects();
        // An aggro status (ailment 1 or 8, or enchant kind 1) stops the player: velocity is
        // zeroed, walking state 1 falls back to 0 and the path is dropped.
        if (hasAggroStatus()) {
            velX = 0;
            velY = 0;
            if (exp == 1) {
                exp = 0;
            }
            if (moveTarget != null) {
                if (moveTarget.finished) {
                    moveTarget = null;
                } else {
                    moveTarget.cancel();
                    // The flash of 20 starts only when no stun was running; the stun itself always
                    // restarts at 150.
                    if (stunTicks <= 0) {
                        stunFlash = 20;
                    }
                    stunTicks = 150;
                }
            }
            if (super.path != null) {
                super.path = null;
            }
            // Ailment 1 also restores the saved facing, so the stunned player does not turn.
            if (hasStatus((short) 1)) {
                facing = savedFacing;
            }
        }
        tickTimers();
        // Active mode is refreshed unless the player is in state 2 or being knocked back.
        if (exp != 2 && !knockback) {
            setActiveMode(true);
        }
        Player player = this;
        if (Config.mapType == 3) {
            player.wander();
        }
        // Death handling. Until the state becomes 4, each update clears the pending action, move
        // task and path, turns auto mode off, clears dropped items and refreshes the soft-key
        // commands. It also counts deathTicks and drops the attacker once 40 have passed.
        if (player.hp <= 0) {
            player.hp = 0;
            player.mp = 0;
            if (player.exp != 4) {
                if (player.pendingAction != null) {
                    player.pendingAction = null;
                }
                if (player.moveTarget != null) {
                    player.moveTarget.finished = true;
                }
                if (player.path != null) {
                    player.path = null;
                }
                handleDeath(false);
                Images.droppedItems.clear();
                player.syncCursor();
                player.deathTicks += 1L;
                if (player.deathTicks >= 40L) {
                    player.setAttacker((Actor) null);
                }
            }
            // With automatic revive on, a request goes out when the countdown is used up and the
            // countdown restarts at 100, so requests are 101 updates apart.
            if (autoRevive != 0) {
                if (reviveCountdown <= 0) {
                    Network.instance().requestRevive((byte) 1);
                    reviveCountdown = 100;
                } else {
                    reviveCountdown--;
                }
            }
        }
        // A path step is taken once the player is within one speed of the destination on both
        // axes; running past the last index clears the path and the step offsets.
        if (player.path != null) {
            Player walker = player;
            if (MathUtil.abs(player.posX - walker.destX) <= walker.speed && MathUtil.abs(walker.posY - walker.destY) <= walker.speed) {
                if (walker.pathIndex > walker.path.length - 1) {
                    walker.pathIndex = 0;
                    walker.path = null;
                    walker.pathStepX = 0;
                    walker.pathStepY = 0;
                } else {
                    // each path step packs the tile column in the high byte and the row in the low byte
                    byte tileX = (byte) (walker.path[walker.pathIndex] >> 8);
                    byte tileY = (byte) walker.path[walker.pathIndex];
                    // Each step targets the centre of its tile: column 3 with 16 px tiles gives 3
                    // * 16 + 8 = 56.
                    walker.destX = tileX * Config.tileSize + Config.tileSize / 2;
                    walker.destY = tileY * Config.tileSize + Config.tileSize / 2;
                    walker.pathIndex++;
                }
            }
            player.updateFollow();
        } else if (!autoAttack) {
            autoAttack = true;
            player.lastSentX = player.posX;
            player.lastSentY = player.posY;
        }
        int moved;
        // Position is reported after moving 50 px since the last report, after more than 20 idle
        // updates, or when combatTicks has just counted down to 0.
        if ((moved = Actor.distanceBetween(player.lastSentX, player.lastSentY, player.posX, player.posY)) >= 50
                || player.idleTicks > 20 || player.combatTicks == 0) {
            player.lastSentX = player.posX;
            player.lastSentY = player.posY;
            // Setting -1 marks the idle and combat triggers as used: handleInput does not count
            // idleTicks up from -1, and tickFrame only counts combatTicks down while above 0, so
            // each fires once.
            if (player.idleTicks > 20) {
                player.idleTicks = -1;
            }
            if (player.combatTicks == 0) {
                player.combatTicks = -1;
            }
            // The report is suppressed while auto movement is off, under an aggro status, on map
            // type 3 or during a teleport.
            if (autoAttack && !player.hasAggroStatus() && Config.mapType != 3 && player.teleportMode == 0) {
                Network.instance().sendPosition((short) player.posX, (short) player.posY);
            }
        }
        if (names != null) {
            allowedIds = new short[names.length];
            for (int i = 0; i < names.length; i++) {
                allowedIds[i] = names[i];
            }
            names = null;
        }
        // On map type 4, when the player rides its own mount, every 20 ticks its mount halts and
        // other stationary self-mounted actors whose mounts overlap it are moved apart.
        if (Config.mapType == 4 && player.mount != null && ((Actor) player.mount).id == player.id && GameState3.tick % 20 == 0) {
            Actor leader = player;
            player.mount.halt(0, 0);
            for (int i = 0; i < World.actors.size(); i++) {
                Actor other;
                if ((other = (Actor) World.actors.get(i)) != leader && other.mount != null && ((Actor) other.mount).id == other.id
                        && other.velX == 0 && other.velY == 0) {
                    other.mount.halt(0, 0);
                    if (MathUtil.overlaps(leader.mount, other.mount)) {
                        // A rider 48 px or more from its anchor gets a random point offset by
                        // randomRange(24, 48) on both axes; otherwise it is sent back to its
                        // anchor. Either way the anchor becomes its current spot.
                        if (MathUtil.abs(other.anchorX - other.posX) >= 48 || MathUtil.abs(other.anchorY - other.posY) >= 48) {
                            int x = 0;
                            int y = 0;
                            // Up to four points are tried for an unblocked tile; if all four are
                            // blocked, the last point is still used.
                            for (int attempt = 0; attempt < 4; attempt++) {
                                x = other.posX + MathUtil.randomRange(24, 48);
                                y = other.posY + MathUtil.randomRange(24, 48);
                                int tile;
                                if (!Config.isBlocked(tile = GameState3.map.tileAt(x, y))) {
                                    break;
                                }
                            }
                            other.destX = x;
                            other.destY = y;
                            other.anchorX = other.posX;
                            other.anchorY = other.posY;
                            continue;
                        }
                        other.destX = other.anchorX;
                        other.destY = other.anchorY;
                        other.anchorX = other.posX;
                        other.anchorY = other.posY;
                    }
                }
            }
        }
        // Target choice runs before the soft-key sync so the centre command matches the new
        // target.
        autoSelectTarget(false);
        syncCursor();
        Player self = this;
        flickerTicks++;
        self.flickerPhase++;
        autoActions: {
            // The automatic routines run only for a living player that is not in state 4 and not
            // in enabled mode; otherwise the else branch turns auto mode off.
            if (self.exp != 4 && self.hp > 0 && !enabled) {
                if (searching) {
                    // The potion is looked up again only when the cached one is missing or used
                    // up, or after 500 updates, so the inventory is not scanned on every use.
                    if (self.needsPotion((byte) 1)) {
                        if (self.summonA_item == null || self.summonA_item.quantity <= 0 || self.flickerTicks >= 500) {
                            self.summonA_item = findPotion((byte) 1);
                            self.flickerTicks = 0;
                        }
                        if (self.summonA_item != null && self.summonA_item.quantity > 0) {
                            self.summonA_item.use();
                        }
                    }
                    if (self.needsPotion((byte) 2)) {
                        if (self.summonB_item == null || self.summonB_item.quantity <= 0 || self.flickerPhase >= 500) {
                            self.summonB_item = findPotion((byte) 2);
                            self.flickerPhase = 0;
                        }
                        if (self.summonB_item != null && self.summonB_item.quantity > 0) {
                            self.summonB_item.use();
                        }
                    }
                }
                // The fight loop needs mode 1 or more, a player not in state 2, and
                // Images.autoFight set.
                if (mode >= 1 && self.exp != 2 && Images.autoFight) {
                    // Mode 2 makes each check try a single slot instead of rotating through all of
                    // them.
                    int singleSlot = mode == 2 ? 1 : 0;
                    Player fighter = self;
                    autoFight: {
                        // Checks run on every fifth tick, over 1000 ms after the last automatic
                        // cast, and only while no move task is running.
                        if (GameState3.tick % 5 == 0 && GameState3.now - fighter.lastCheckTime > 1000L && fighter.moveTarget == null) {
                            Player traveler = fighter;
                            // While returning, the walk ends within two tiles of the anchor. A new
                            // path of up to 80 steps is planned only when standing still, and a
                            // longer result is discarded.
                            if (enabledFlag) {
                                if (Actor.distanceBetween(traveler.posX, traveler.posY, tgtX, tgtY) <= Config.tileSize << 1) {
                                    enabledFlag = false;
                                }
                                if (traveler.path == null && traveler.exp == 0) {
                                    World.game.destX = World.game.posX;
                                    World.game.destY = World.game.posY;
                                    traveler.path = GameState3.map.findPath(tgtX / Config.tileSize, tgtY / Config.tileSize,
                                            traveler.posX / Config.tileSize, traveler.posY / Config.tileSize, 80, traveler);
                                    if (traveler.path != null && traveler.path.length > 80) {
                                        traveler.path = null;
                                    }
                                }
                            } else if (traveler.lastTarget == null || World.target == null || traveler.lastTarget != World.target) {
                                // When the target has changed, or there is none, the player starts
                                // returning if too far away. Beyond homeTicks + 200 it always
                                // returns; from 100 to 200 beyond it stays only for an aggro
                                // target at or below a tenth of its HP. Up to 100 beyond, it stays
                                // once an aggro target has lost over 5% of its HP. Example with
                                // homeTicks 200 and maxHp 1000: at 250 px a target with 960 HP
                                // (above 950) sends it home.
                                if ((searchDist = Actor.distanceBetween(traveler.posX, traveler.posY, tgtX, tgtY)) <= homeTicks + 200) {
                                    if (searchDist > homeTicks + 100
                                            && (World.target == null || World.target.hp > World.target.maxHp / 10 || World.target.aggro == 0)) {
                                        enabledFlag = true;
                                    } else if (searchDist > homeTicks
                                            && (World.target == null || World.target.hp > World.target.maxHp - World.target.maxHp / 20
                                                    || World.target.aggro == 0)) {
                                        enabledFlag = true;
                                    }
                                } else {
                                    enabledFlag = true;
                                }
                            }
                            // Not returning: a player target (kind 0) is kept only while canAttack
                            // allows it, else auto mode is switched off. A missing, immune,
                            // non-monster, ghost or dead target is replaced by the nearest
                            // monster, which gets action 24 and the target lock.
                            if (!enabledFlag) {
                                fighter.homeWaitTicks = 0;
                                Actor target;
                                if ((target = World.target) != null && target.kind == 0
                                        && (fighter.lastTarget == null || ((Actor) fighter.lastTarget).kind == 0)) {
                                    if (!fighter.canAttack(target)) {
                                        mode = 0;
                                        break autoFight;
                                    }
                                } else {
                                    if (target == null || target.isImmune() || target.kind != 1 || target.isGhost || target.hp <= 0) {
                                        fighter.findNearestMonster();
                                        if (World.target != null) {
                                            if (((Actor) World.target).kind != 1) {
                                                break autoFight;
                                            }
                                            World.sendAction((short) 24, 0, World.target.posX, World.target.posY, ((Actor) World.target).id,
                                                    ((Actor) World.target).kind, (byte) 0, null);
                                            Images.targetLocked = true;
                                        }
                                    }
                                    Actor current;
                                    if ((current = World.target) == null || current.kind != 1) {
                                        break autoFight;
                                    }
                                }
                                // Slots are tried starting at actionCount and wrap around: with
                                // six slots and actionCount 4, the order is 4, 5, 0, 1, 2, 3. A
                                // cast at 5 sets actionCount to 6, so the next check starts at
                                // slot 0.
                                int length = skillSlots[0].length;
                                for (int i = 0; i < length; i++) {
                                    // In single-slot mode the slot comes from actionCount and
                                    // actionCount is then forced to 2, so after the first check
                                    // only slot 2 is tried.
                                    int slot = (i + actionCount) % length;
                                    if (singleSlot != 0) {
                                        slot = actionCount % length;
                                        actionCount = 2;
                                    }
                                    TileSlot skillSlot;
                                    EquipItem skill;
                                    // Self-target skills (targetType 2) are skipped here; the buff
                                    // routine below handles them.
                                    if ((skillSlot = skillSlots[Player.skillPage][slot]).skill != null
                                            && CounterEntry.get(skillSlot.skill.cooldownId).isReady()
                                            && (skill = EquipItem.get(skillSlot.skill.skillId)) != null && skill.targetType != 2
                                            && manaCost(skill.manaCost) <= fighter.mp) {
                                        World.target.useSkill(slot);
                                        fighter.lastCheckTime = GameState3.now;
                                        if (singleSlot == 0) {
                                            actionCount = slot + 1;
                                        }
                                        break;
                                    }
                                    if (singleSlot != 0) {
                                        break;
                                    }
                                }
                            } else {
                                // Checks come at most every fifth tick, so 200 checks is a wait of
                                // at least 1000 ticks before the return walk is dropped.
                                fighter.homeWaitTicks++;
                                if (fighter.homeWaitTicks > 200) {
                                    enabledFlag = false;
                                }
                            }
                        }
                    }
                    // Runs on ticks one past each multiple of five, so it does not share a tick
                    // with the fight check. Entries are pairs whose index 0 is a skill id and
                    // whose index 1 must be 1 for the entry to be tried.
                    if (autoBuffMode == 1 && SkillPresets.entries != null && GameState3.tick % 5 == 1) {
                        Player caster = self;
                        EquipItem skill;
                        // casts the first preset buff that is ready and affordable
                        for (int i = 0; i < SkillPresets.entries.length && (SkillPresets.entries[i][1] != 1
                                || (skill = EquipItem.get(SkillPresets.entries[i][0])) == null
                                || manaCost(skill.manaCost) > caster.mp || !CounterEntry.get(skill.cooldownId).isReady()
                                || !caster.castSkill(skill)); i++) {}
                    }
                }
                // Automatic pickup. Every 200 ticks, a full inventory shows a warning and skips
                // the rest of the automatic routines for that update; otherwise the size is
                // compared with inventoryLimit.
                if (sellFlag) {
                    Actor collector = self;
                    if (GameState3.tick % 200 == 0) {
                        if (inventoryFull) {
                            Images.showMessage(Strings.inventoryFull, Fonts.warning);
                            break autoActions;
                        }
                        int count;
                        if ((count = Player.inventory.size()) >= inventoryLimit) {
                            inventoryFull = true;
                        }
                    }
                    // Only drops with no owner and no pickup already requested are checked. Kinds
                    // 5 and 7 are always collected, and kinds 3 and 4 follow
                    // Relations.pickupRules.
                    for (int i = 0; i < World.actors.size(); i++) {
                        Actor drop;
                        if ((drop = (Actor) World.actors.get(i)) != null && !drop.pickupRequested && drop.owner == null) {
                            int pickup = 0;
                            if (drop.kind != 5 && drop.kind != 7) {
                                if (drop.kind == 4 || drop.kind == 3) {
                                    Actor item = drop;
                                    int allowed;
                                    // Kind 4 with subType 5 follows rule 2, where 0 allows it.
                                    // Other kind 4 drops follow rule 1: 0 allows all, 2 allows
                                    // subType 4, 1 allows subType 6, 3 blocks all. Kind 3 needs
                                    // free space and follows rule 0: 0 allows all, 3 blocks all,
                                    // other values allow subTypes above the rule, so rule 1 takes
                                    // subType 2 but not 1.
                                    if (drop.kind == 4) {
                                        if (item.subType == 5) {
                                            if (Relations.pickupRules[2] == 0) {
                                                allowed = 1;
                                            } else {
                                                allowed = 0;
                                            }
                                        } else if (Relations.pickupRules[1] != 3) {
                                            if (Relations.pickupRules[1] == 0) {
                                                allowed = 1;
                                            } else if (item.subType == 4 && Relations.pickupRules[1] == 2) {
                                                allowed = 1;
                                            } else if (item.subType == 6 && Relations.pickupRules[1] == 1) {
                                                allowed = 1;
                                            } else {
                                                allowed = 0;
                                            }
                                        } else {
                                            allowed = 0;
                                        }
                                    } else if (item.kind == 3 && !inventoryFull && Relations.pickupRules[0] != 3) {
                                        if (Relations.pickupRules[0] == 0) {
                                            allowed = 1;
                                        } else if (item.subType > Relations.pickupRules[0]) {
                                            allowed = 1;
                                        } else {
                                            allowed = 0;
                                        }
                                    } else {
                                        allowed = 0;
                                    }
                                    if (allowed != 0) {
                                        pickup = 1;
                                    }
                                }
                            } else {
                                pickup = 1;
                            }
                            // pickupRequested is set with the request, so a drop still lying in
                            // range is not requested again on the next update.
                            if (pickup != 0 && Actor.distanceBetween(collector.posX, collector.posY, drop.posX, drop.posY) < maxRange) {
                                Network.instance().sendPickup(drop.id, drop.kind);
                                drop.pickupRequested = true;
                            }
                        }
                    }
                }
            } else {
                handleDeath(false);
            }
        }
        // During knockback the path is dropped and the flag clears once the player is within one
        // speed of the destination on both axes.
        if (knockback) {
            updatePetSprite();
            if (super.path != null) {
                super.path = null;
            }
            if (MathUtil.abs(posX - destX) < speed && MathUtil.abs(posY - destY) < speed) {
                knockback = false;
            }
        } else if (super.path == null && moveTarget != null) {
            if (moveTarget.finished) {
                moveTarget = null;
            } else {
                moveTarget.step();
            }
        }
        // Each cooldown loses the milliseconds since its last update: remaining 500 with
        // lastUpdate 1000 and now 1300 becomes 200. Entries at -150 or below stop changing.
        Enumeration enumeration = cooldowns.keys();
        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            CounterEntry cooldown;
            if ((cooldown = (CounterEntry) cooldowns.get(key)).remaining > -150) {
                cooldown.remaining = (int) (cooldown.remaining - (GameState3.now - cooldown.lastUpdate));
                cooldown.lastUpdate = GameState3.now;
            }
        }
        if (!searching2 && ++searchTicks > 60) {
            searching2 = true;
            searchTicks = 0;
        }
        if (World.autoRun && exp != 2) {
            World.autoRun = false;
        }
        Actor actor = this;
        // the shown experience catches up with the real value in steps
        if (pendingTime > actor.experience) {
            Images.expFlash = 60;
            Images.expFrame = 0;
            // The first update with a gap sets the step to a tenth of the gap, at least 100. Later
            // updates subtract it until the shown value reaches the real one, then it snaps.
            // Example: 5000 shown and 2000 real gives steps of 300, reaching 2000 ten updates
            // later.
            if (pendingDelay == 0L) {
                if ((pendingDelay = (pendingTime - actor.experience) / 10L) < 100L) {
                    pendingDelay = 100L;
                }
            } else if ((pendingTime -= pendingDelay) <= actor.experience) {
                pendingTime = actor.experience;
                pendingDelay = 0L;
            }
        } else {
            pendingTime = actor.experience;
            pendingDelay = 0L;
        }
        // Return-and-resume machine; it stays idle in states 3, 4 and 6.
        if (sceneState != 4 && sceneState != 3 && sceneState != 6) {
            Player seeker = this;
            // State 0 starts the walk to the anchor only on a map that is not peaceful and only
            // when both anchor coordinates are nonzero; otherwise it ends in state 4.
            if (sceneState == 0) {
                sceneTicks = 0;
                if (!GameState3.map.isPeaceful()) {
                    if (tgtX != 0 && tgtY != 0) {
                        sceneState = 1;
                    } else {
                        sceneState = 4;
                    }
                } else {
                    sceneState = 4;
                }
            } else if (sceneState == 1) {
                // State 1 plans a path of up to 200 steps to the anchor and moves straight to
                // state 2.
                World.game.destX = World.game.posX;
                World.game.destY = World.game.posY;
                seeker.path = GameState3.map.findPath(tgtX / Config.tileSize, tgtY / Config.tileSize,
                        seeker.posX / Config.tileSize, seeker.posY / Config.tileSize, 200, seeker);
                sceneState = 2;
            } else if (sceneState == 2) {
                // State 2 waits until the path is used up or cleared, then picks a monster, turns
                // auto mode back on, logs the resume time and moves to state 5.
                if (seeker.path == null) {
                    seeker.findNearestMonster();
                    handleDeath(true);
                    sceneState = 5;
                    String log = Player.chatText;
                    Player.chatText = new StringBuffer(String.valueOf(log)).append(Strings.autoResumed).append(GameState3.timeText()).append("\n").toString();
                    GameState3.messageBox.show(Strings.autoResumeTitle, "", Player.chatText, (byte) 1, false);
                }
            } else if (sceneState == 5 && ++sceneTicks % 200 == 0) {
                // Every 200 updates in state 5, if auto mode has been turned off again, up to 10
                // monster searches run until a monster is targeted, then auto mode is turned back
                // on; once mode matches lastMode the machine ends in state 4.
                if (mode != lastMode) {
                    int tries = 0;
                    do {
                        tries++;
                        seeker.findNearestMonster();
                    } while (tries != 10 && (World.target == null || ((Actor) World.target).kind != 1));
                    handleDeath(true);
                    sceneTicks = 0;
                } else {
                    sceneState = 4;
                }
            }
        }
        // The superclass update runs last so it sees the velocity, path and target chosen above.
        super.onUpdate();
    }

    /**
     * Moves the rider across four lanes while the course scrolls. A lane's y is laneTop - 48 +
     * lane * 24, so lane 2 sits at laneTop. A lane change slides at 4 px a frame for 6 frames,
     * which is the 24 px between lanes. Changes go from 0 to 1, from 3 to 2, and otherwise
     * randomly one lane up or down.
     */
    public final void updateLaneRide() {
        if (this.mount != null) {
            this.posY += this.velY;
            this.posX += this.velX;
            if (this.wanderDir > 0) {
                this.wanderDir--;
            }
            // A new lane starts the slide and blocks random changes for 50 frames.
            if (this.followDist != this.wanderDist) {
                this.wanderTimer = 6;
                if (this.followDist > this.wanderDist) {
                    this.velY = 4;
                } else {
                    this.velY = -4;
                }
                this.wanderDist = this.followDist;
                this.wanderDir = 50;
            }
            // A forced change first snaps to the current lane unless a slide is in progress, then
            // picks the next lane by the same rule as random changes.
            if (summonFlag) {
                if (this.wanderTimer == 0) {
                    this.posY = Flags.laneTop - 48 + this.wanderDist * 24;
                }
                if (this.followDist == 0) {
                    this.followDist = 1;
                } else if (this.followDist == 3) {
                    this.followDist = 2;
                } else if (MathUtil.random(2) == 0) {
                    this.followDist++;
                } else {
                    this.followDist--;
                }
                summonFlag = false;
            }
            if (this.mount != null) {
                this.mount.follow(this.posX, this.posY, 0, (byte) this.direction);
            }
            if (this.velY != 0) {
                this.mount.animate();
            }
            if (this.wanderTimer > 0) {
                this.wanderTimer--;
                if (this.wanderTimer == 0) {
                    this.velY = 0;
                    this.posY = Flags.laneTop - 48 + this.wanderDist * 24;
                }
            }
            if (GameState3.tick % 8 == 0) {
                this.mount.spawnDust(this.posX, this.posY, -1, (byte) this.direction, -3);
            }
            if (MathUtil.random(4) == 0) {
                this.mount.spawnDust(this.posX, this.posY, 0, (byte) (this.direction == 0 ? 2 : 0), -3);
            }
            if (GameState3.tick % 6 == 0) {
                this.mount.spawnDust(this.posX, this.posY, 2, (byte) this.direction, -3);
            }
            if (this.mount != null) {
                this.mount.update();
            }
            // A random change has a 1 in 120 chance per frame, only when settled in its lane, past
            // the 50-frame block, and with moveY 0.
            if (this.wanderDir <= 0 && MathUtil.random(120) == 0 && this.wanderDist == this.followDist && this.moveY == 0) {
                if (this.followDist == 0) {
                    this.followDist = 1;
                } else if (this.followDist == 3) {
                    this.followDist = 2;
                } else if (MathUtil.random(2) == 0) {
                    this.followDist++;
                } else {
                    this.followDist--;
                }
            }
            // In dodge mode an obstacle in the current lane whose right edge lies 80 to 120 px
            // ahead of the scroll position forces a change next frame. The early return also skips
            // the finish checks and the animation update for this frame.
            if (this.moveY == 0 || this.moveY == 2) {
                for (int i = 0; i < Flags.obstacles.size(); i++) {
                    Particle obstacle;
                    if ((obstacle = (Particle) Flags.obstacles.get(i)).lane == this.followDist
                            && obstacle.x + obstacle.width > Flags.scrollX + 80
                            && obstacle.x + obstacle.width < Flags.scrollX + 120) {
                        summonFlag = true;
                        return;
                    }
                }
                // In phase 2 the course ends when no obstacles remain or after more than 100
                // frames; scrolling stops and the player drives right at 5 px a frame.
                if (summonCount == 2) {
                    this.moveX++;
                    if (Flags.obstacles.size() == 0 || this.moveX > 100) {
                        summonCount = 12;
                        Flags.scrollSpeed = 0;
                        World.game.velX = 5;
                    }
                }
                // Reaching 50 px from the right edge in phase 12 finishes the course.
                if (summonCount == 12 && this.posX > GameCanvas.width - 50) {
                    Flags.finish();
                }
            } else if (this.moveY == 1) {
                if (summonCount == 0) {
                    for (int i = 0; i < Flags.obstacles.size(); i++) {
                        Particle obstacle;
                        if ((obstacle = (Particle) Flags.obstacles.get(i)).lane == this.followDist
                                && obstacle.x + obstacle.width > Flags.scrollX + 50
                                && obstacle.x + obstacle.width < Flags.scrollX + 65) {
                            summonCount = 1;
                            Flags.scrollSpeed = 0;
                            World.game.velX = -3;
                            if (this.wanderDist < 2) {
                                World.game.velY = 1;
                                return;
                            }
                            World.game.velY = -1;
                            return;
                        }
                    }
                } else if (summonCount == 1 && this.posX < 0) {
                    // Once the player has backed off past the left edge, result 1 is sent and the
                    // phase moves to 11 so it is sent once.
                    Network.instance().sendLaneResult((byte) 1, (byte) 0);
                    summonCount = 11;
                }
            }
        }
        updateAnimation();
        playAnimation(this.animIndex);
    }

    /**
     * Drives the rider right at 3 px a frame off the lane course. On ticks that are multiples of
     * 10 there is a 1 in 4 chance to toggle between no drift and 1 px down.
     */
    public final void updateLaneExit() {
        this.velX = 3;
        if (GameState3.tick % 10 == 0 && MathUtil.random(4) == 0) {
            if (this.velY == 0) {
                this.velY = 1;
            } else {
                this.velY = 0;
            }
        }
        this.posY += this.velY;
        this.posX += this.velX;
        if (this.mount != null) {
            this.mount.follow(this.posX, this.posY, 0, (byte) this.direction);
        }
        if (this.velY != 0) {
            this.mount.animate();
        }
        if (GameState3.tick % 8 == 0) {
            this.mount.spawnDust(this.posX, this.posY, -1, (byte) this.direction, -3);
        }
        if (MathUtil.random(4) == 0) {
            this.mount.spawnDust(this.posX, this.posY, 0, (byte) (this.direction == 0 ? 2 : 0), -3);
        }
        if (GameState3.tick % 6 == 0) {
            this.mount.spawnDust(this.posX, this.posY, 2, (byte) this.direction, -3);
        }
        if (this.mount != null) {
            this.mount.update();
        }
        updateAnimation();
        playAnimation(this.animIndex);
        // Phase 12 becomes 22 as result 2 is sent, so the edge crossing reports once.
        if (summonCount == 12 && this.posX > GameCanvas.width - 50) {
            Network.instance().sendLaneResult((byte) 2, (byte) 0);
            summonCount = 22;
        }
    }

    /**
     * Builds bodyRef from the actor whose id matches the first tradeInventory entry, then moves it
     * along with the player and the camera. Phases 0, 1 and 3 update the pet sprite and move;
     * phase 2 falls, gaining 1 px of vertical speed a frame up to 10, with no dust.
     */
    public final void updateCutscene()
    {
        if (bodyRef == null || !bodyRef.ready) {
            for (int i = World.actors.size() - 1; i >= 0; i--) {
                Actor actor = (Actor) World.actors.get(i);
                Friend leader;
                // ready becomes true only on the pass that creates bodyRef and only if the actor
                // has both status ids and a clan. A later pass refreshes parts and emblem but
                // leaves ready false, so the search repeats on each update.
                if (tradeInventory.size() > 0 && (leader = (Friend) tradeInventory.get(0)).memberId == actor.id) {
                    boolean complete = true;
                    if (bodyRef == null) {
                        bodyRef = new Inventory(actor.id, actor.posX, actor.posY, 0, (byte) actor.direction);
                    } else {
                        complete = false;
                    }
                    if (actor.statusIds != null) {
                        bodyRef.setParts(actor.statusIds, actor.team);
                    } else {
                        complete = false;
                    }
                    if (actor.clan != null) {
                        bodyRef.emblem = actor.clan.icon;
                    } else {
                        complete = false;
                    }
                    bodyRef.ready = complete;
                }
            }
        }
        if (bodyRef != null) {
            if (bodyRef != null) {
                bodyRef.follow(this.posX, this.posY, 0, (byte) this.direction);
            }
            if (this.velY != 0) {
                bodyRef.animate();
            }
            if (this.summonTicks != 2) {
                if (GameState3.tick % 8 == 0) {
                    bodyRef.spawnDust(this.posX, this.posY, -1, (byte) this.direction, -3);
                }
                if (MathUtil.random(4) == 0) {
                    bodyRef.spawnDust(this.posX, this.posY, 0, (byte) (this.direction == 0 ? 2 : 0), -3);
                }
                if (GameState3.tick % 6 == 0) {
                    bodyRef.spawnDust(this.posX, this.posY, 2, (byte) this.direction, -3);
                }
            }
            bodyRef.update();
        }
        if (this.summonTicks == 0) {
            updatePetSprite();
            this.posY += this.velY;
            this.posX += this.velX;
        } else if (this.summonTicks == 1) {
            updatePetSprite();
            this.posY += this.velY;
            this.posX += this.velX;
        } else if (this.summonTicks == 2) {
            this.posY += this.velY;
            this.posX += this.velX;
            if (this.velY < 10) {
                this.velY++;
            }
        } else if (this.summonTicks == 3) {
            updatePetSprite();
            this.posY += this.velY;
            this.posX += this.velX;
        }
        // Unless locked, the camera centres World.game horizontally and puts it two thirds of the
        // way down: with a height of 320, 320 / 3 << 1 gives 212.
        if (!ActionEffect.cameraLocked) {
            Screen2.camera.moveTo(World.game.posX - GameCanvas.width / 2, World.game.posY - (GameCanvas.height / 3 << 1));
        }
        updateAnimation();
        updateEffects();
        updateBubbles();
    }

    /**
     * Same as updateCutscene with two differences, and no camera move. In phase 2 a step of 0
     * walks normally while other steps fall. Phase 3 speeds up to the right by 1 px a frame up to
     * 4 without updating the pet sprite.
     */
    public final void updateCutsceneStep(byte step) {
        if (bodyRef == null || !bodyRef.ready) {
            for (int i = World.actors.size() - 1; i >= 0; i--) {
                Actor actor = (Actor) World.actors.get(i);
                Friend leader;
                if (tradeInventory.size() > 0 && (leader = (Friend) tradeInventory.get(0)).memberId == actor.id) {
                    boolean complete = true;
                    if (bodyRef == null) {
                        bodyRef = new Inventory(actor.id, actor.posX, actor.posY, 0, (byte) actor.direction);
                    } else {
                        complete = false;
                    }
                    if (actor.statusIds != null) {
                        bodyRef.setParts(actor.statusIds, actor.team);
                    } else {
                        complete = false;
                    }
                    if (actor.clan != null) {
                        bodyRef.emblem = actor.clan.icon;
                    } else {
                        complete = false;
                    }
                    bodyRef.ready = complete;
                }
            }
        }
        if (bodyRef != null) {
            if (bodyRef != null) {
                bodyRef.follow(this.posX, this.posY, 0, (byte) this.direction);
            }
            if (this.velY != 0) {
                bodyRef.animate();
            }
            if (this.summonTicks != 2) {
                if (GameState3.tick % 8 == 0) {
                    bodyRef.spawnDust(this.posX, this.posY, -1, (byte) this.direction, -3);
                }
                if (MathUtil.random(4) == 0) {
                    bodyRef.spawnDust(this.posX, this.posY, 0, (byte) (this.direction == 0 ? 2 : 0), -3);
                }
                if (GameState3.tick % 6 == 0) {
                    bodyRef.spawnDust(this.posX, this.posY, 2, (byte) this.direction, -3);
                }
            }
            bodyRef.update();
        }
        if (this.summonTicks == 0) {
            updatePetSprite();
            this.posY += this.velY;
            this.posX += this.velX;
        } else if (this.summonTicks == 1) {
            updatePetSprite();
            this.posY += this.velY;
            this.posX += this.velX;
        } else if (this.summonTicks == 2) {
            if (step == 0) {
                updatePetSprite();
                this.posY += this.velY;
                this.posX += this.velX;
            } else {
                this.posY += this.velY;
                this.posX += this.velX;
                if (this.velY < 10) {
                    this.velY++;
                }
            }
        } else if (this.summonTicks == 3) {
            this.posY += this.velY;
            this.posX += this.velX;
            if (this.velX < 4) {
                this.velX++;
            }
        }
        updateAnimation();
        updateEffects();
        updateBubbles();
    }

    /**
     * HP need is an integer percentage compared with the HP setting: 45 of 200 HP is 22%, so a
     * setting of 25 triggers it. Two listed map ids never trigger HP potions. Type 2 compares MP
     * the same way, and other types return false.
     */
    private boolean needsPotion(byte type) {
        if (type == 1) {
            if (GameState3.map.mapId == 986 || GameState3.map.mapId == 985) {
                return false;
            }
            if (this.hp * 100 / this.maxHp <= Settings.hpPercent) {
                return true;
            }
        } else if (type == 2 && this.mp * 100 / this.maxMp <= Settings.mpPercent) {
            return true;
        }
        return false;
    }

    /**
     * Picks a category 4 item of the requested potion type with stock. Order 0 prefers the lowest
     * potency and 1 the highest; on ties, or with other order values, the first match found is
     * kept.
     */
    private static Item findPotion(byte type) {
        Item best = null;
        for (int i = 0; i < Player.inventory.size(); i++) {
            Item candidate;
            if ((candidate = (Item) Player.inventory.get(i)).category == 4 && type == candidate.potionType && candidate.quantity > 0
                    && (best == null || Settings.potionOrder == 0 && candidate.potency < best.potency
                            || Settings.potionOrder == 1 && candidate.potency > best.potency)) {
                best = candidate;
            }
        }
        return best;
    }

    /**
     * Random wandering on map type 3. It pins the soft keys to auto and stop and sends a wander
     * message every 125 ticks. With a 1 in 3 chance, on every 75th tick or before the first pick,
     * it plans up to 200 steps to a random wander point and sets mode to 0.
     */
    public final void wander() {
        if (((Widget) GameState3.screen).leftCommand != GameState3.screen.autoCommand || GameState3.screen.rightCommand != GameState3.screen.stopCommand) {
            ((Widget) GameState3.screen).leftCommand = GameState3.screen.autoCommand;
            GameState3.screen.rightCommand = GameState3.screen.stopCommand;
            ((Widget) this).centerCommand = null;
        }
        if (GameState3.tick % 125 == 0) {
            Network.instance().sendWander((byte) 0);
        }
        if ((GameState3.tick % 75 == 0 || !this.ghostFlag) && MathUtil.random(3) == 0 && this.exp != 2) {
            World.game.destX = World.game.posX;
            World.game.destY = World.game.posY;
            if (World.game.path != null) {
                World.game.pathIndex = 1;
            }
            // Up to ten draws look for a point other than the current one; if all ten repeat it,
            // the current point is kept.
            for (int i = 0; i < 10; i++) {
                int point;
                if ((point = MathUtil.random(Actor.wanderPoints.length)) != Player.wanderPoint) {
                    Player.wanderPoint = point;
                    break;
                }
            }
            super.path = GameState3.map.findPath(Actor.wanderPoints[Player.wanderPoint][0], Actor.wanderPoints[Player.wanderPoint][1],
                    World.game.posX / Config.tileSize, World.game.posY / Config.tileSize, 200, this);
            Player.mode = 0;
            this.ghostFlag = true;
        }
        // Without a path, auto mode is turned back on.
        if (super.path == null) {
            handleDeath(true);
        }
    }

    /**
     * Turns held keys and pressed keys into actions outside map type 3 and teleports. Direction
     * keys move only when the player is alive, not in states 2, 3 or 4, not following a path and
     * with auto movement on. Of the skill keys only the first pressed one counts per call. Several
     * hotkeys open a game menu tab and return.
     */
    public final void handleInput() {
        if (Config.mapType != 3 && this.teleportMode == 0) {
            if (!enabled) {
                int moved = 0;
                if (this.exp != 4 && this.exp != 2 && this.exp != 3 && autoAttack && super.path == null && this.hp > 0) {
                    this.velX = 0;
                    this.velY = 0;
                    Player player = this;
                    // remember the order in which direction keys went down
                    for (int dir = 0; dir < 4; dir++) {
                        // Example: holding left gives it order 0; then pressing up gives it order
                        // 1, so the player moves up. Releasing up resets it to -1 and left takes
                        // over again.
                        if (GameState3.isKeyHeld(dir)) {
                            if (player.slotPriority[dir] == -1) {
                                player.slotPriority[dir] = player.keyCounter;
                                player.keyCounter++;
                            }
                        } else {
                            player.slotPriority[dir] = -1;
                        }
                    }
                    int latest = -1;
                    int latestDir = -1;
                    for (int dir = 0; dir < player.slotPriority.length; dir++) {
                        if (player.slotPriority[dir] > latest) {
                            latest = player.slotPriority[dir];
                            latestDir = dir;
                        }
                    }
                    if (latestDir > -1) {
                        int dir = latestDir;
                        Actor actor = player;
                        switch (dir) {
                            case 0:
                                actor.exp = 1;
                                actor.facing = 0;
                                actor.velX = -actor.speed;
                                actor.velY = 0;
                                break;
                            case 1:
                                actor.exp = 1;
                                // Up and down use climbSpeed on map type 4; left and right also
                                // set the facing.
                                if (Config.mapType == 4) {
                                    actor.velY = -actor.climbSpeed;
                                } else {
                                    actor.velY = -actor.speed;
                                }
                                actor.velX = 0;
                                break;
                            case 2:
                                actor.exp = 1;
                                actor.facing = 2;
                                actor.velX = actor.speed;
                                actor.velY = 0;
                                break;
                            case 3:
                                actor.exp = 1;
                                if (Config.mapType == 4) {
                                    actor.velY = actor.climbSpeed;
                                } else {
                                    actor.velY = actor.speed;
                                }
                                actor.velX = 0;
                                break;
                            default:
                                break;
                        }
                    } else {
                        // With no direction held, the order counter restarts at 0.
                        player.keyCounter = 0;
                    }
                    // Standing still counts idle updates toward the position report. Moving resets
                    // the count, turns auto mode off and, through moved, drops the move task.
                    if (this.velX == 0 && this.velY == 0) {
                        if (this.idleTicks != -1) {
                            this.idleTicks++;
                        }
                    } else {
                        moved = 1;
                        this.idleTicks = 0;
                        handleDeath(false);
                    }
                }
                if (moved != 0) {
                    this.moveTarget = null;
                }
                if (GameState3.isKeyPressed(6) && World.target != null) {
                    GameState3.clearKey(6);
                    if (!GameState3.map.isPeaceful()) {
                        World.controller.interact(2);
                    }
                }
                if (GameState3.isKeyPressed(8)) {
                    GameState3.clearKey(8);
                    GameState3.screen.mapCommand.perform();
                }
            }
            // Keys 1, 3, 5, 7 and 9 map to slots 0 to 4 of the current page.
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
                GameState3.screen.chatCommand.perform();
            }
            // Keys 40 and 41 trigger the left and right menu commands; in touch mode keys 12 and
            // 13 do the same.
            if (GameState3.keys[40] || GameState3.touchMode && GameState3.keys[12]) {
                GameState3.releaseKey(40);
                GameState3.releaseKey(12);
                GameState3.screen.leftMenuCommand.perform();
            }
            if (GameState3.keys[41] || GameState3.touchMode && GameState3.keys[13]) {
                GameState3.releaseKey(41);
                GameState3.releaseKey(13);
                GameState3.screen.rightMenuCommand.perform();
            }
            if (GameState3.isKeyPressed(4)) {
                GameState3.clearKey(4);
                if (GameState3.touchMode) {
                    Images.openMainMenu();
                } else {
                    openMenu((byte) 4);
                }
            }
            // Hotkeys 11, 12, 13, 14 and 16 each open the menu on a tab and end input handling for
            // this call; key 15 runs the quest command.
            if (GameState3.hotkeysEnabled()) {
                if (GameState3.isKeyPressed(11)) {
                    GameState3.clearKey(11);
                    openMenu((byte) 11);
                    return;
                }
                if (GameState3.isKeyPressed(12)) {
                    GameState3.clearKey(12);
                    openMenu((byte) 12);
                    return;
                }
                if (GameState3.isKeyPressed(13)) {
                    GameState3.clearKey(13);
                    openMenu((byte) 13);
                    return;
                }
                if (GameState3.isKeyPressed(14)) {
                    GameState3.clearKey(14);
                    openMenu((byte) 14);
                    return;
                }
                if (GameState3.isKeyPressed(16)) {
                    GameState3.clearKey(16);
                    openMenu((byte) 16);
                    return;
                }
                if (GameState3.isKeyPressed(15)) {
                    GameState3.clearKey(15);
                    GameState3.screen.questCommand.perform();
                }
            }
            return;
        }
    }

    /**
     * Requests menu data, opens the game menu and clears input so held keys do not carry over. If
     * the menu became the current screen, the tab follows the key: 11 to 0, 16 to 1, 13 to 2, 14
     * to 3, 12 to 4, and 4 to 5 only when there are six tabs.
     */
    private void openMenu(byte key) {
        Network.instance().requestMenu();
        GameState3.loader.setState((byte) 0);
        GameState3.gameMenu.open(GameState3.screen);
        resetInput();
        GameState3.clearKeys();
        if (GameState3.currentScreen == GameState3.gameMenu) {
            if (key == 11) {
                GameState3.gameMenu.tabIndex = 0;
            } else if (key == 12) {
                GameState3.gameMenu.tabIndex = 4;
            } else if (key == 13) {
                GameState3.gameMenu.tabIndex = 2;
            } else if (key == 14) {
                GameState3.gameMenu.tabIndex = 3;
            } else if (key == 16) {
                GameState3.gameMenu.tabIndex = 1;
            } else if (key == 4 && GameState3.gameMenu.tabs.size() == 6) {
                GameState3.gameMenu.tabIndex = 5;
            }
            GameState3.gameMenu.refresh();
            GameState3.gameMenu.tabBar.focus();
        }
    }

    /**
     * First drops a target that is a dead or ghost monster or more than maxRange + 60 px away, so
     * a target chosen within 140 px is kept up to 200 px. Then, when alive and not in state 2, it
     * picks a new target if none is set.
     */
    public final void autoSelectTarget(boolean skipNpc) {
        if (World.target != null && (((Actor) World.target).kind == 1 && (World.target.exp == 4 || World.target.isGhost)
                || Actor.distanceBetween(World.target.posX, World.target.posY, this.posX, this.posY) > maxRange + 60)) {
            World.target = null;
            ((Widget) GameState3.screen).centerCommand = null;
            if (Images.targetLocked) {
                Images.targetLocked = false;
            }
        }
        if (this.exp != 2 && this.exp != 4) {
            if (World.target == null) {
                int count = World.actors.size();
                // The saved start offset is clamped to the last index so the rotation stays in
                // range after the list shrinks.
                if (slotIndex > count - 1) {
                    slotIndex = count - 1;
                }
                int bestDistance = 1000;
                int bestPriority = -1;
                Actor best = null;
                for (int i = 0; i < count; i++) {
                    Actor candidate;
                    int distance;
                    if ((distance = Actor.distanceBetween((candidate = (Actor) World.actors.get((i + slotIndex) % count)).posX, candidate.posY,
                            this.posX, this.posY)) <= maxRange) {
                        byte kind = candidate.kind;
                        int priority = -1;
                        // Ranks by kind: 0 ranks 0, 1 ranks 1, 3 and 4 rank 2, 2 ranks 3, and
                        // others -1.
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
                        // A candidate replaces the best if its rank is not lower and it is either
                        // closer or ranked higher. A rank 2 drop at 100 px therefore beats a
                        // monster at 50 px. Passing skipNpc leaves out kind 2.
                        if (priority >= bestPriority && !isUntargetable(candidate) && (candidate.kind != 2 || !skipNpc)
                                && (distance < bestDistance || rank > bestPriority)) {
                            best = candidate;
                            bestDistance = distance;
                            slotIndex = i;
                            bestPriority = rank;
                        }
                    }
                }
                if (best != null) {
                    World.target = best;
                    // Outside touch mode the centre soft key becomes the target's own command.
                    if (!GameState3.touchMode) {
                        ((Widget) GameState3.screen).centerCommand = World.target.getTargetCommand();
                        return;
                    }
                }
                return;
            }
            return;
        }
    }

    /**
     * Returns false only for an actor other than the player that is alive and not a ghost (kind 0
     * may be either), not flagged untargetable, not the current target and not kind 10. The
     * current target counts as untargetable, so target cycling moves past it.
     */
    private static boolean isUntargetable(Actor actor) {
        if (actor != World.game && (actor.exp != 4 && !actor.isGhost || actor.kind == 0) && !actor.untargetable
                && (World.target == null || actor != World.target) && actor.kind != 10) {
            return false;
        }
        return true;
    }

    /**
     * Cycles the target, turning auto mode off first. In pkMode 0, kind 0 actors after the current
     * target are tried first, then others; kind 0 is skipped in later passes. It searches from the
     * current target's index to the end, then wraps from the start, within maxRange.
     */
    public final void nextTarget()
    {
        handleDeath(false);
        if (this.exp == 2) {
            return;
        }
        int start = -1;
        if (World.target != null) {
            for (int i = 0; i < World.actors.size(); i++) {
                Actor actor;
                if ((actor = (Actor) World.actors.get(i)) == World.target) {
                    start = i;
                    break;
                }
            }
        }
        // With no current target, start becomes the list size, so the forward passes find nothing
        // and the wrap-around pass scans the whole list.
        if (super.pkMode == 0) {
            if (start >= 0) {
                for (int i = start; i < World.actors.size(); i++) {
                    Actor actor;
                    if ((actor = (Actor) World.actors.get(i)).kind == 0 && !isUntargetable(actor)
                            && Actor.distanceBetween(actor.posX, actor.posY, this.posX, this.posY) < maxRange) {
                        World.target = actor;
                        if (!GameState3.touchMode) {
                            ((Widget) GameState3.screen).centerCommand = World.target.getTargetCommand();
                        }
                        return;
                    }
                }
            } else {
                start = World.actors.size();
            }
        }
        if (start >= 0) {
            for (int i = start; i < World.actors.size(); i++) {
                Actor actor;
                if (!isUntargetable(actor = (Actor) World.actors.get(i)) && (super.pkMode != 0 || actor.kind != 0)
                        && Actor.distanceBetween(actor.posX, actor.posY, this.posX, this.posY) < maxRange) {
                    World.target = actor;
                    if (!GameState3.touchMode) {
                        ((Widget) GameState3.screen).centerCommand = World.target.getTargetCommand();
                    }
                    return;
                }
            }
        } else {
            start = World.actors.size();
        }
        for (int i = 0; i < start; i++) {
            Actor actor;
            if (!isUntargetable(actor = (Actor) World.actors.get(i)) && (super.pkMode != 0 || actor.kind != 0)
                    && Actor.distanceBetween(actor.posX, actor.posY, this.posX, this.posY) < maxRange) {
                World.target = actor;
                if (!GameState3.touchMode) {
                    ((Widget) GameState3.screen).centerCommand = World.target.getTargetCommand();
                }
                return;
            }
        }
    }

    /**
     * Targets the closest living kind 1 actor not marked for pickup within 3/2 of maxRange, 210 px
     * for the default 140.
     */
    private void findNearestMonster()
    {
        int bestDistance = maxRange * 3 / 2;
        Actor best = null;
        for (int i = 0; i < World.actors.size(); i++) {
            Actor actor;
            int distance;
            if ((actor = (Actor) World.actors.get(i)) != null && actor.exp != 4 && !actor.pickupRequested && actor.kind != 10 && actor.kind == 1
                    && (distance = Actor.distanceBetween(this.posX, this.posY, actor.posX, actor.posY)) < bestDistance) {
                bestDistance = distance;
                best = actor;
            }
        }
        if (best != null) {
            World.target = best;
            this.retargetTicks = 0;
            return;
        }
        this.retargetTicks++;
    }

    /**
     * In enabled mode the press is recorded and sent to the server. Otherwise, for a living player
     * not in states 2 or 4: an item slot uses its item, and a self-cast skill on a map that is not
     * peaceful is cast. Anything else goes to World.target.useSkill.
     */
    public final void useSkillSlot(int slot)
    {
        GameState3.clearKeys();
        if (enabled) {
            Bullet input;
            (input = new Bullet()).slot = slot;
            ghostInput.add(input);
            if (ghostInput.size() > 4) {
                ghostInput.removeAt(0);
            }
            Network.instance().sendGhostInput((byte) slot);
            return;
        }
        if (this.exp != 2 && this.exp != 4 && this.hp > 0) {
            TileSlot skillSlot;
            if ((skillSlot = skillSlots[Player.skillPage][slot]).item != null) {
                skillSlot.item.use();
                return;
            }
            if (skillSlot.skill != null && skillSlot.skill.selfCast && !GameState3.map.isPeaceful() && canSelfCast(skillSlot)) {
                castFromSlot(skillSlot);
                return;
            }
            if (World.target != null) {
                World.target.useSkill(slot);
            }
            return;
        }
    }

    /**
     * Skill bar slots only cast self-target skills, on maps that are not peaceful; an empty slot
     * does nothing.
     */
    public final void useSkillBarSlot(int index)
    {
        GameState3.clearKeys();
        if (this.exp != 2 && this.exp != 4 && this.hp > 0) {
            TileSlot skillSlot;
            if ((skillSlot = skillBar[index]) == null) {
                return;
            }
            if (skillSlot.skill != null && !GameState3.map.isPeaceful() && canSelfCast(skillSlot)) {
                castFromSlot(skillSlot);
            }
            return;
        }
    }

    /**
     * Only self-target skills (targetType 2) pass: cast targets 1 and 2 pass outright, and 3 needs
     * an attackable World.target.
     */
    private boolean canSelfCast(TileSlot skillSlot)
    {
        EquipItem skill;
        if ((skill = EquipItem.get(skillSlot.skill.skillId)).targetType == 2) {
            if (skill.castTarget == 1 || skill.castTarget == 2) {
                return true;
            }
            if (skill.castTarget == 3) {
                return canAttack(World.target);
            }
        }
        return false;
    }

    /**
     * Casts the first ready and affordable skill on the current page for a living player not in
     * state 4.
     */
    public final void useFirstReadySkill()
    {
        if (this.exp != 4 && this.hp > 0) {
            for (int i = 0; i < skillSlots[0].length; i++) {
                // slot 2 is tried first, then slots 0 and 1
                int slot = i;
                // The order is 2, 0, 1, 3, 4, 5: i 0 maps to 2, i 1 and 2 map to 0 and 1, and the
                // rest stay as they are.
                if (i == 0) {
                    slot = 2;
                } else if (i <= 2) {
                    slot = i - 1;
                }
                TileSlot skillSlot;
                EquipItem skill;
                CounterEntry cooldown;
                if ((skillSlot = skillSlots[Player.skillPage][slot]).skill != null
                        && (cooldown = CounterEntry.get((skill = EquipItem.get(skillSlot.skill.skillId)).cooldownId)).isReady()
                        && this.mp >= manaCost(skill.manaCost)) {
                    castFromSlot(skillSlot);
                    return;
                }
            }
            return;
        }
    }

    /**
     * Checks and starts a cast, returning whether a move task was started. Checks run in order:
     * cooldown ready, skill allowed on this map type, enough mana after manaCost, no blocking
     * ailment or enchant. Then it builds the target list and a skill instance.
     */
    private boolean castSkill(EquipItem skill)
    {
        if (skill == null) {
            return false;
        }
        // Auto mode is turned back on before any check, so a cast that fails still turns it back
        // on.
        handleDeath(true);
        CounterEntry cooldown;
        if (!(cooldown = CounterEntry.get(skill.cooldownId)).isReady()) {
            return false;
        }
        // The unavailable message is shown, and the cast stops.
        if (Config.mapType == 4 && skill.targetType == 1 || Config.mapType != 4 && skill.targetType == 4) {
            Images.showMessage(Strings.skillUnavailable, Fonts.warning);
            return false;
        }
        if (this.mp < manaCost(skill.manaCost)) {
            Images.showMessage(Strings.notEnoughMp, Fonts.warning);
            return false;
        }
        Actor actor = this;
        int index = 0;
        int blocked;
        // Casting is blocked by an ailment of type 1 or 5 or an enchant of kind 1.
        while (true) {
            if (index >= actor.ailments.size()) {
                int j = 0;
                while (true) {
                    if (j >= actor.enchants.size()) {
                        blocked = 0;
                        break;
                    }
                    Compressor enchant;
                    if ((enchant = (Compressor) actor.enchants.get(j)) != null && enchant.kind == 1) {
                        blocked = 1;
                        break;
                    }
                    j++;
                }
                break;
            }
            Effect effect;
            if (((Effect) (effect = (DelayedAction) actor.ailments.get(index))).type == 1 || effect.type == 5) {
                blocked = 1;
                break;
            }
            index++;
        }
        if (blocked != 0) {
            return false;
        }
        new ObjectList();
        Object result = null;
        EquipItem template = skill;
        Player caster = this;
        ObjectList targets = new ObjectList();
        // Skills aimed at others need World.target. It comes first, then attackable actors of the
        // same kind within 120 px of it are added until maxTargets is reached, so maxTargets 1
        // hits the main target alone.
        if (template.targetType != 2) {
            if (World.target == null) {
                return false;
            }
            targets.add(new SpawnEntry(((Actor) World.target).id, ((Actor) World.target).kind));
            byte kind = ((Actor) World.target).kind;
            for (int i = 0; i < World.actors.size() && targets.size() < template.maxTargets; i++) {
                Actor other;
                if ((other = (Actor) World.actors.get(i)).kind == kind && other != World.target && caster.canAttack(other)
                        && Actor.distanceBetween(World.target.posX, World.target.posY, other.posX, other.posY) <= 120) {
                    targets.add(new SpawnEntry(other.id, kind));
                }
            }
        } else {
            // Self-target skills list the caster for cast targets 1 and 2. The current target is
            // added for cast target 3, or for 2 when the target is kind 0.
            if (template.castTarget == 1 || template.castTarget == 2 || template.castTarget == 2) {
                targets.add(new SpawnEntry(caster.id, caster.kind));
            }
            if (World.target != null && (template.castTarget == 2 && ((Actor) World.target).kind == 0 || template.castTarget == 3)) {
                targets.add(new SpawnEntry(((Actor) World.target).id, ((Actor) World.target).kind));
            }
        }
        ObjectList hitList = targets;
        // On map type 3 each listed actor's entry gets a tenth of its maxHp and its hp minus that
        // tenth: maxHp 500 and hp 300 give 50 and 250.
        if (Config.mapType == 3) {
            for (int i = 0; i < hitList.size(); i++) {
                SpawnEntry entry;
                Actor hit;
                if ((hit = Actor.findActor((int) (entry = (SpawnEntry) hitList.get(i)).id, entry.kind)) != null) {
                    entry.setValues(hit.maxHp / 10, hit.hp - hit.maxHp / 10, 0);
                }
            }
        }
        EquipItem source = skill;
        ItemInstance instance;
        if (skill == null) {
            instance = null;
        } else {
            // The instance copies range, effect, cooldown, mana cost, flags and cast time from the
            // template; self-target skills also get an extra effect entry.
            ItemInstance created = new ItemInstance(source.templateId, source.skillId);
            if (source.targetType == 2) {
                created.addEffect((byte) 1, (short) 46, (short) 0);
            }
            created.range = source.range;
            created.effectId = source.effectId;
            created.cooldownId = source.cooldownId;
            created.manaCost = source.manaCost;
            created.flags = source.flags;
            created.castTime = source.castTime;
            instance = created;
        }
        ItemInstance cast = instance;
        if (instance != null && hitList.size() != 0) {
            if (skill.targetType == 1 || skill.targetType == 4) {
                this.lastTarget = World.target;
            }
            // The move task is stepped at once so the cast begins this update; status 8 marks it
            // finished right away.
            this.moveTarget = new MoveTask(this, hitList, cast);
            this.moveTarget.step();
            if (hasStatus((short) 8)) {
                this.moveTarget.finished = true;
            }
            return true;
        }
        return false;
    }

    /**
     * Adds manaCostBonus per mille to the cost: 200 with a bonus of 150 gives 200 + 30 = 230.
     * Integer division drops fractions, and a negative bonus lowers the cost.
     */
    private static int manaCost(int cost)
    {
        return cost + cost * manaCostBonus / 1000;
    }

    public final void castSlot(int index)
    {
        castFromSlot(skillSlots[Player.skillPage][index]);
    }

    /**
     * Empty skill slots are ignored; items in a slot are not cast from here.
     */
    private void castFromSlot(TileSlot skillSlot)
    {
        if (skillSlot.skill == null) {
            return;
        }
        castSkill(EquipItem.get(skillSlot.skill.skillId));
    }

    /**
     * Keeps the screen's soft-key commands in step with the situation and returns once one command
     * has been changed. Map type 3 pins auto and stop, and a dead player gets revive except on map
     * types 1, 2, 10 and 11. Otherwise keypad mode restores the menu keys and touch mode clears a
     * stale revive or talk centre key. Cutscene view mode uses the cutscene keys.
     */
    private void syncCursor() {
        if (World.viewMode == 0) {
            if (GameState3.currentScreen == GameState3.screen) {
                if (Config.mapType == 3) {
                    if (((Widget) GameState3.screen).leftCommand != GameState3.screen.autoCommand || GameState3.screen.rightCommand != GameState3.screen.stopCommand) {
                        ((Widget) GameState3.screen).leftCommand = GameState3.screen.autoCommand;
                        GameState3.screen.rightCommand = GameState3.screen.stopCommand;
                        ((Widget) this).centerCommand = null;
                        return;
                    }
                } else if (this.exp == 4) {
                    boolean revivable = Config.mapType != 1 && Config.mapType != 2 && Config.mapType != 10 && Config.mapType != 11;
                    if (revivable) {
                        if (!GameState3.touchMode) {
                            if (((Widget) GameState3.screen).leftCommand != GameState3.screen.reviveCommand) {
                                ((Widget) GameState3.screen).leftCommand = GameState3.screen.reviveCommand;
                                return;
                            }
                        } else if (((Widget) GameState3.screen).centerCommand != GameState3.screen.reviveCommand) {
                            ((Widget) GameState3.screen).centerCommand = GameState3.screen.reviveCommand;
                            GameState3.screen.reviveCommand = Widget.withIcon(GameState3.screen.reviveCommand, 0);
                            return;
                        }
                    }
                } else if (!GameState3.touchMode) {
                    // Both menu keys are restored, but the method returns only after changing the
                    // right one.
                    if (((Widget) GameState3.screen).leftCommand != GameState3.screen.leftMenuCommand) {
                        ((Widget) GameState3.screen).leftCommand = GameState3.screen.leftMenuCommand;
                    }
                    if (GameState3.screen.rightCommand != GameState3.screen.rightMenuCommand) {
                        GameState3.screen.rightCommand = GameState3.screen.rightMenuCommand;
                        return;
                    }
                } else if (((Widget) GameState3.screen).centerCommand == GameState3.screen.reviveCommand
                        || ((Widget) GameState3.screen).centerCommand == GameState3.screen.talkCommand) {
                    ((Widget) GameState3.screen).centerCommand = null;
                    return;
                }
            }
        } else if (World.viewMode == 1) {
            if (((Widget) GameState3.screen).leftCommand != GameState3.screen.cutsceneLeftCommand) {
                ((Widget) GameState3.screen).leftCommand = GameState3.screen.cutsceneLeftCommand;
            }
            if (GameState3.screen.rightCommand != GameState3.screen.cutsceneRightCommand) {
                GameState3.screen.rightCommand = GameState3.screen.cutsceneRightCommand;
            }
            if (((Widget) GameState3.screen).centerCommand != null) {
                ((Widget) GameState3.screen).centerCommand = null;
            }
        }
    }

    /**
     * Rules apply in order and the first match decides. A null, immune or dead actor, or a
     * peaceful map, gives false. Monsters are attackable unless safe and in the same pkMode, and
     * kind 2 never is. Team rules come next, then negative karma refuses. Example: with both sides
     * in pkMode 3 and in the same clan, no rule matches and the result is false; in different
     * clans it is true.
     */
    public final boolean canAttack(Actor actor)
    {
        if (actor != null && !actor.isImmune() && actor.exp != 4) {
            if (GameState3.map.isPeaceful()) {
                return false;
            }
            if (actor.kind == 1) {
                if (actor.isSafe() && super.pkMode == actor.pkMode) {
                    return false;
                }
                return true;
            }
            if (actor.kind == 2) {
                return false;
            }
            // With a team set, own-team actors led by this player are protected. Teams 0 and 1 may
            // attack team 2, and team 2 may attack any actor with a team.
            if (super.team != -1) {
                if (actor.team == super.team && actor.leaderId == this.id) {
                    return false;
                }
                if ((super.team == 0 || super.team == 1) && actor.team == 2) {
                    return true;
                }
                if (super.team == 2 && actor.team != -1) {
                    return true;
                }
            }
            if (actor.karma < 0) {
                return false;
            }
            // A player in pkMode 0, or a target in pkMode 0 or 1, is attackable from here on.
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
            if (super.pkMode == 3) {
                Actor other = actor;
                if ((this.clan == null ? 0 : other.clan == null ? 0 : this.clan.id != other.clan.id ? 0 : 1) == 0 && actor.pkMode >= 0) {
                    return true;
                }
            }
            if (super.pkMode >= 4 && actor.pkMode >= 0 && actor.pkMode != super.pkMode && actor.partyRole != 2 && actor.partyRole != 3) {
                return true;
            }
            // In pkMode 1 the remaining targets must be listed in allowedIds.
            if (super.pkMode == 1) {
                for (int i = 0; i < allowedIds.length; i++) {
                    if (actor.id == allowedIds[i]) {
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
     * Handles the result of the player's own skill. Setting combatTicks to 70 makes a position
     * report go out when it counts down to 0. Killed monsters advance quest goals. The first
     * matching pending effect gets the targets; if one is found, Combat.applyHits is told not to
     * notify.
     */
    public final void onSkillHit(ItemInstance skill, ObjectList targets)
    {
        this.combatTicks = 70;
        if (World.controlMode == 2) {
            ActionBar.setVisible(false);
        }
        SpawnEntry entry;
        // The loop stops at the first entry that is not a monster, so only the leading monster
        // entries can count for quests.
        for (int i = 0; i < targets.size() && (entry = (SpawnEntry) targets.get(i)).kind == 1; i++) {
            if (entry.remainingHp <= 0) {
                try {
                    short monsterId;
                    ItemTemplate monster;
                    if ((monster = (ItemTemplate) Actor.findActor((int) (monsterId = entry.id), (byte) 1)) != null) {
                        Quest found = null;
                        int done = 0;
                        // The search runs through active quests (state 1) with an unfinished kill
                        // goal for this monster template. A later match replaces an earlier one,
                        // but a type 1 quest stops the search at once. Errors during the lookup
                        // are swallowed so a bad quest entry cannot stop the hit.
                        for (int j = 0; j < quest.size() && done == 0; j++) {
                            Quest current;
                            if ((current = (Quest) quest.get(j)).state == 1) {
                                for (int k = 0; k < current.goals.size(); k++) {
                                    QuestProgress progress;
                                    if ((progress = (QuestProgress) current.goals.get(k)).kind == 1 && progress.targetId == monster.templateId
                                            && progress.count < progress.required) {
                                        found = current;
                                        if (current.type == 1) {
                                            done = 1;
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        // Only the first unfinished matching goal of the chosen quest goes up by
                        // one kill.
                        if (found != null) {
                            for (int j = 0; j < found.goals.size(); j++) {
                                QuestProgress progress;
                                if ((progress = (QuestProgress) found.goals.get(j)).kind == 1 && progress.targetId == monster.templateId
                                        && progress.count < progress.required) {
                                    progress.count++;
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {}
            }
        }
        boolean notify = true;
        int i = 0;
        // A matching effect is still at stage 0, neither applied nor expired, of the same type,
        // with no target, and cast by World.game; it is marked applied so it is used once.
        while (i < World.effects.size()) {
            Effect effect;
            if ((effect = (Effect) World.effects.get(i)).stage != 0 || effect.applied || effect.expired || effect.type != skill.typeId
                    || effect.targetId != -1 || effect.caster == null || effect.caster != World.game) {
                i++;
                continue;
            }
            effect.setTargets(targets);
            effect.waiting = false;
            effect.applied = true;
            notify = false;
            break;
        }
        Combat.applyHits(targets, this, notify);
    }

    /**
     * Fills a slot on the current page; a skill takes precedence over an item, and with both null
     * the slot is left as it was. The skill panel is refreshed except on map type 4.
     */
    public static void setSkillSlot(int index, ItemInstance skill, Item item)
    {
        if (skill != null) {
            skillSlots[skillPage][index].setSkill(skill, skill.level);
        } else if (item != null) {
            skillSlots[skillPage][index].setItem(item);
        }
        if (Config.mapType != 4) {
            SkillPanel.refresh();
        }
    }

    /**
     * In touch mode only, clears the six bar slots and refills them with learned self-target
     * skills (learnedLevel 0 or more) in list order, stopping at six.
     */
    public static void rebuildSkillBar()
    {
        if (!GameState3.touchMode) {
            return;
        }
        if (listSkill == null) {
            return;
        }
        if (skillBar == null) {
            skillBar = new TileSlot[6];
        }
        for (int i = 0; i < skillBar.length; i++) {
            skillBar[i] = null;
        }
        int count = 0;
        for (int i = 0; i < listSkill.size(); i++) {
            EquipItem skill;
            if ((skill = (EquipItem) listSkill.get(i)).learnedLevel >= 0 && skill.targetType == 2) {
                ItemInstance instance = new ItemInstance(skill.templateId, skill.skillId);
                skillBar[count] = new TileSlot();
                instance.cooldownId = skill.cooldownId;
                skillBar[count].setSkill(instance, skill.level);
                count++;
            }
            if (count == 6) {
                return;
            }
        }
    }

    /**
     * Starts a cooldown. Unless fixed, status 8 adds half and bonusSpeed subtracts per mille: 4000
     * ms with status 8 is 6000, and a bonus of 250 then gives 4500. Every duration is raised to at
     * least 1000 ms.
     */
    public static void startCooldown(int cooldownId, int duration, boolean fixed, byte source)
    {
        CounterEntry cooldown = CounterEntry.get(cooldownId);
        if (!fixed) {
            if (World.game.hasStatus((short) 8)) {
                duration += duration / 2;
            }
            duration -= duration * bonusSpeed / 1000;
        }
        if (duration < 1000) {
            duration = 1000;
        }
        cooldown.lastUpdate = GameState3.now;
        cooldown.remaining = duration;
        cooldown.duration = duration;
        cooldown.source = source;
    }

    public final void consumeMana(int cost)
    {
        this.mp -= manaCost(cost);
    }

    /**
     * true restores lastMode when mode differs from it and moves the anchor to World.game's
     * current position; if mode already matches, nothing changes. false switches an active mode 1
     * or higher off to 0.
     */
    public static void handleDeath(boolean enable)
    {
        if (enable) {
            if (Player.mode != Player.lastMode) {
                Player.mode = Player.lastMode;
                tgtX = World.game.posX;
                tgtY = World.game.posY;
                return;
            }
        } else if (Player.mode >= 1) {
            Player.mode = 0;
        }
    }

    private boolean hasStatus(short type) {
        for (int i = 0; i < ailments.size(); i++) {
            DelayedAction effect;
            if (((Effect) (effect = (DelayedAction) ailments.get(i))).type == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for ailments of type 1 or 8 or an enchant of kind 1; onUpdate treats these as a stun.
     */
    private boolean hasAggroStatus() {
        for (int i = 0; i < ailments.size(); i++) {
            Effect effect;
            if (((Effect) (effect = (DelayedAction) ailments.get(i))).type == 1 || effect.type == 8) {
                return true;
            }
        }
        for (int i = 0; i < enchants.size(); i++) {
            Compressor enchant;
            if ((enchant = (Compressor) enchants.get(i)) != null && enchant.kind == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks away from the gate after a teleport. Mode 1 aims 24 px left and 24 px below the gate,
     * then 24 px right; mode 3 aims 48 px above instead. Paths are limited to 20 steps, and if
     * neither side has one the player is placed at the left point. Other modes only stop the
     * current walk.
     */
    public final void leaveThroughGate() {
        this.destX = this.posX;
        this.destY = this.posY;
        if (this.teleportMode == 1) {
            int x = this.gateX - 24;
            int y = this.gateY + 24;
            super.path = GameState3.map.findPath(x / Config.tileSize, y / Config.tileSize, this.posX / Config.tileSize, this.posY / Config.tileSize, 20, this);
            if (super.path == null || super.path.length > 20) {
                int altX = this.gateX + 24;
                int altY = this.gateY + 24;
                super.path = GameState3.map.findPath(altX / Config.tileSize, altY / Config.tileSize, this.posX / Config.tileSize, this.posY / Config.tileSize, 20, this);
            }
            if (super.path == null || super.path.length > 20) {
                super.path = null;
                posX = this.gateX - 24;
                posY = this.gateY + 24;
                return;
            }
        } else if (this.teleportMode == 3) {
            int x = this.gateX - 24;
            int y = this.gateY - 48;
            super.path = GameState3.map.findPath(x / Config.tileSize, y / Config.tileSize, this.posX / Config.tileSize, this.posY / Config.tileSize, 20, this);
            if (super.path == null || super.path.length > 20) {
                int altX = this.gateX + 24;
                int altY = this.gateY - 48;
                super.path = GameState3.map.findPath(altX / Config.tileSize, altY / Config.tileSize, this.posX / Config.tileSize, this.posY / Config.tileSize, 20, this);
            }
            if (super.path == null || super.path.length > 20) {
                super.path = null;
                posX = this.gateX - 24;
                posY = this.gateY - 48;
            }
        }
    }

    /**
     * Paths to the gate within 20 steps and otherwise places the player on the gate.
     */
    public final void walkToGate() {
        this.destX = this.posX;
        this.destY = this.posY;
        int x = this.gateX;
        int y = this.gateY;
        super.path = GameState3.map.findPath(x / Config.tileSize, y / Config.tileSize, this.posX / Config.tileSize, this.posY / Config.tileSize, 20, this);
        World.game.pathIndex = 1;
        if (super.path == null || super.path.length > 20) {
            super.path = null;
            this.posX = this.gateX;
            this.posY = this.gateY;
        }
    }

    /**
     * Starts or stops the current track at its volume according to Options.soundEnabled and resets
     * menuTicks.
     */
    public final void applySoundOption() {
        if (Options.soundEnabled) {
            GameState3.audio.stop(GameState3.audio.track, GameState3.audio.volume);
        } else {
            GameState3.audio.play(GameState3.audio.track, GameState3.audio.volume);
        }
        this.menuTicks = 0;
    }

    /**
     * Plans a path of up to 30 steps to the pixel point; unlike walkToGate, it leaves the player
     * in place and the path null when none is found.
     */
    public final void walkTo(int x, int y) {
        this.destX = this.posX;
        this.destY = this.posY;
        super.path = GameState3.map.findPath(x / Config.tileSize, y / Config.tileSize, this.posX / Config.tileSize, this.posY / Config.tileSize, 30, this);
        World.game.pathIndex = 1;
    }

    /**
     * Sends every category 7 inventory item with source 1; syncChestItems does the same for the
     * chest with source 2.
     */
    public static void syncInventoryItems(byte unused) {
        for (int i = 0; i < Player.inventory.size(); i++) {
            Item item;
            if ((item = (Item) Player.inventory.get(i)).category == 7) {
                Network.instance().sendItemSync((byte) 1, item.itemId, item.category, item.quantity);
            }
        }
    }

    public static void syncChestItems(byte unused) {
        for (int i = 0; i < Player.chest.size(); i++) {
            Item item;
            if ((item = (Item) Player.chest.get(i)).category == 7) {
                Network.instance().sendItemSync((byte) 2, item.itemId, item.category, item.quantity);
            }
        }
    }

    /**
     * Sends category 4 items whose ids lie from 44 to 79 inclusive with source 1; syncChestPotions
     * sends those in the chest with source 2.
     */
    public static void syncInventoryPotions() {
        for (int i = 0; i < Player.inventory.size(); i++) {
            Item item;
            if ((item = (Item) Player.inventory.get(i)).category == 4 && item.itemId >= 44 && item.itemId <= 79) {
                Network.instance().sendItemSync((byte) 1, item.itemId, item.category, item.quantity);
            }
        }
    }

    public static void syncChestPotions() {
        for (int i = 0; i < Player.chest.size(); i++) {
            Item item;
            if ((item = (Item) Player.chest.get(i)).category == 4 && item.itemId >= 44 && item.itemId <= 79) {
                Network.instance().sendItemSync((byte) 2, item.itemId, item.category, item.quantity);
            }
        }
    }

    /**
     * Forgets direction key order so keys held before the reset do not keep steering.
     */
    public final void resetInput() {
        this.slotPriority = new int[]{-1, -1, -1, -1};
        super.resetInput();
    }

    /**
     * Counts combatTicks down to 0, which triggers one position report in onUpdate. The frame
     * wraps to 0 past the sequence end and is held at 0 while enabled.
     */
    public final void tickFrame() {
        if (combatTicks > 0) {
            combatTicks--;
        }
        if (frame > frameSequence.length - 1) {
            frame = 0;
        }
        if (enabled) {
            frame = 0;
        }
        currentFrame = frameSequence[frame];
    }

    /**
     * With an empty party list the attack bonus is zeroed. The cooldown cut is the sum of both
     * bonuses: 100 and 50 make cooldowns 15% shorter.
     */
    public static void updateCooldownBonus() {
        if (tradeInventory.size() == 0) {
            bonusAttack = 0;
        }
        bonusSpeed = (short) (bonusAttack + bonusDefense);
    }

    /**
     * Drops one second per call once more than 1000 ms have passed, moving the reference forward
     * by exactly 1000 ms. A 3500 ms lag is therefore caught up over three calls, leaving 500 ms.
     */
    public final void tickCooldown() {
        int elapsed;
        if (cooldownSeconds > 0 && (elapsed = (int) (GameState3.now - super.lastSecondTime)) > 1000) {
            cooldownSeconds--;
            super.lastSecondTime += 1000L;
        }
    }

    /**
     * Cancels the current move task, then applies a single effect to the player alone as a
     * one-entry target list carrying its current hp.
     */
    public final void applySelfEffect(byte kind, short effectId, short value)
    {
        if (this.moveTarget != null) {
            this.moveTarget.cancel();
        }
        ObjectList targets = new ObjectList();
        SpawnEntry self;
        (self = new SpawnEntry(this.id, super.kind)).setValues(0, this.hp, 0);
        targets.add(self);
        ItemInstance effect;
        (effect = new ItemInstance((short) -1, effectId)).addEffect(kind, effectId, value);
        applySkill(effect, targets);
    }

    /**
     * Replaces any buff with the same id and marks its dropped icon (category 9 with that id)
     * removed. It then attaches the new buff, adds an icon and starts a fixed cooldown for the
     * buff's duration.
     */
    public final void addBuff(DropItem buff)
    {
        for (int i = 0; i < this.buffs.size(); i++) {
            DropItem existing;
            if ((existing = (DropItem) this.buffs.get(i)).id == buff.id) {
                this.buffs.removeAt(i);
                short buffId = buff.id;
                for (int j = 0; j < Images.droppedItems.size(); j++) {
                    Item item;
                    if ((item = (Item) Images.droppedItems.get(j)).category == 9 && item.itemId == buffId) {
                        item.removed = true;
                    }
                }
                // Steps back after a removal so the element shifted into this index is checked
                // too.
                i--;
            }
        }
        buff.attach(this);
        this.buffs.add(buff);
        Item icon;
        Images.addItem(icon = new Item2(buff.iconId, buff.id, 1000));
        startCooldown(icon.cooldownId, buff.duration, true, (byte) 0);
    }

    /**
     * Resets the static fields to zero, false or null. The lists and arrays stay null until
     * cinitclone runs again.
     */
    public static void clears()
    {
        autoAttack = false;
        enabled = false;
        mode = 0;
        skillPage = 0;
        autoBuffMode = 0;
        lastMode = 0;
        autoRevive = 0;
        zoneMode = 0;
        maxRange = 0;
        spawnCount = 0;
        sightRange = 0;
        regenRate = 0;
        inventory = null;
        chest = null;
        invenClan = null;
        maxLevelAttri = null;
        allowedIds = null;
        names = null;
        summonA = null;
        summonB = null;
        skillSlots = null;
        skillBar = null;
        cooldowns = null;
        shopItems = null;
        itemTable = null;
        listSkill = null;
        quest = null;
        ghostInput = null;
        uniform = null;
        sellMode = 0;
        buyMode = 0;
        equipMode = 0;
        lastMessage = null;
        chatText = null;
        lowGraphics = false;
        petLevel = 0;
        petExp = 0;
        questRef = null;
        slotItems = null;
        wanderPoint = 0;
        inventoryLimit = 0;
        dropLimit = 0;
        leftHandSlot = 0;
        pendingPartyId = 0;
        pointStrength = 0;
        pointAgility = 0;
        pointIntellect = 0;
        pointVitality = 0;
        pointSpirit = 0;
        pointFree = 0;
        tradeInventory = null;
        friendList = null;
        events = null;
        searching2 = false;
        searchTicks = 0;
        chestOffsets = null;
        partyNames = null;
        searching = false;
        sellFlag = false;
        tgtX = 0;
        tgtY = 0;
        enabledFlag = false;
        homeTicks = 0;
        bonusDefense = 0;
        bonusAttack = 0;
        bonusSpeed = 0;
        reviveCountdown = 0;
        manaCostBonus = 0;
        bodyRef = null;
        summonFlag = false;
        summonCount = 0;
        inventoryFull = false;
        actionCount = 0;
        searchDist = 0;
        pendingTime = 0L;
        pendingDelay = 0L;
        sceneState = 0;
        sceneTicks = 0;
    }
}
