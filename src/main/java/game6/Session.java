/*
 * Manages the loading screen shown while the player enters a map, and then sets up the session for
 * that map. activate() clears per-session lists, UI singletons and flags, and records the start
 * time. After that, each onShow() call checks whether the static loaded and active flags are both
 * set and whether a wait condition is met. Once they are, it runs a warm-up of calls and then one
 * pass that loads the map data, resets the player's motion and viewport, applies the gameMode
 * rules and opens the menus. draw() paints a black screen with a face and a blinking icon, or an
 * animated icon in compact mode.
 */
package game6;

/**
 * The static fields are shared between calls and between instances, so activate() and onShow() on
 * any instance read and change the same flags.
 */
public final class Session extends Screen {

    // -------------------------------------------------------------------------
    // Static flags and state fields
    // -------------------------------------------------------------------------

    /** Must be set, together with active, before onShow sets up the world. */
    public static boolean loaded;
    /** See loaded. */
    public static boolean active;
    /** True until the warm-up in onShow has finished. */
    private static boolean firstFrame;
    /**
     * Set to false by cinitclone, clears and at the end of activate; the code here never sets it
     * to true.
     */
    public static boolean leaving;

    /** Time of the last activate(); onShow stops waiting 15 s after it. */
    private long startTime;

    /** Map data loaded into Game.map by onShow, if not null. */
    public byte[] pendingData;
    /** First argument for Game.menus.open(). */
    public static byte lastScene;
    /** 1 spawns effect 32 on entry, 2 moves the player to the nearer map edge. */
    public static byte mode;
    /** Second argument for Game.menus.open(). */
    public static short lastX;

    /** Counts onShow calls. */
    private int tickCount = 0;
    /** Warm-up counter; onShow waits 10 calls after activate(). */
    private int stepCount = 0;

    /**
     * cinitclone sets this to -1 and clears sets it to 0; nothing here reads it.
     */
    public static byte lastState;
    /** Counts activate() calls. */
    private static byte resetCount;
    /** Copied to Config.cursorIndex on entry. */
    public byte cursorIndex = -1;

    static {
        // Registers the class before cinitclone gives the statics their starting values, so the
        // warm-up in onShow runs on first use.
        Static.regClass(8);
        cinitclone();
    }

    /**
     * Puts the statics into their first-load state; unlike clears, it sets firstFrame to true and
     * lastState to -1.
     */
    public static void cinitclone() {
        loaded = false;
        active = false;
        firstFrame = true;
        leaving = false;
        mode = 0;
        lastState = -1;
        resetCount = 0;
    }

    // -------------------------------------------------------------------------
    // Activate
    // -------------------------------------------------------------------------

    /**
     * Resets the session state, clears the per-session lists and UI singletons
     * and runs timed events 1 and 2.
     */
    @Override
    public void activate() {
        // Kept as a byte, so after 127 activations the count wraps to -128.
        resetCount++;
        // Clearing loaded blocks onShow from setting up the scene until another part of the game
        // sets it again.
        loaded = false;
        Game.gameState.flag = false;
        // Starts the warm-up again, so onShow waits through its counting calls on each new entry,
        // even after clears set this flag to false.
        firstFrame = true;
        GameScreen.freshEntry = true;
        GameScreen.paused = false;
        GameScreen.frozen = false;
        // Timed event 1 runs before super.activate() and before the lists are reset, while event 2
        // runs after; changing this order changes what state each event sees.
        GameScreen.runTimedEvent(1);
        super.activate();
        if (Game.compact) {
            BaseScreen.compactCache = null;
        }
        // Start of the wait measured in onShow
        startTime = Game.now;
        if (ClientState.popupOpen) {
            ClientState.popupOpen = false;
        }
        // Reset all per-session runtime lists and flags
        Game.timers.reset();
        GameScreen.effectList.reset();
        GameScreen.numberList.reset();
        GameScreen.moveObjList.reset();
        GameScreen.targetLocked = false;
        GameScreen.lastTarget = null;
        ClientState.chatBox.reset();
        tickCount    = 0;
        stepCount    = 0;
        // Nulling the menus makes onShow build a new Menus object for this session.
        Game.menus     = null;
        GameScreen.pendingScene = null;
        GameScreen.bigBossList.reset();
        // Clear city-specific UI
        if (Game.map.isCity()) {
            ClientState.cityPanel = null;
            Pet.current    = null;
            BaseScreen.cityMenu       = null;
            BaseScreen.cityList        = null;
        }
        // Set the map type from the current map id
        if (Game.map.id >= 988 && Game.map.id <= 995) {
            ClientState.mapType = (byte) 1;
        } else if (Game.map.id == 999 || Game.map.id == 997
                        || Game.map.id == 1000 || Game.map.id == 1001) {
            ClientState.mapType = (byte) 0;
        }
        GameScreen.runTimedEvent(2);
        // Null out the UI singletons for a clean start
        Hud.instance = null;
        CharCreateScreen.instance = null;
        SessionPanel.instance   = null;
        ActionBar.instance = null;
        SessionDialog.instance        = null;
        SessionWindow.instance   = null;
        ItemActionPanel.instance = null;
        Inventory.instance     = null;
        ShopEntryPanel.instance = null;
        EventScene.loaded = false;
        leaving = false;
    }

    // -------------------------------------------------------------------------
    // Requester
    // -------------------------------------------------------------------------

    /**
     * Sets Game.nextState to 2.
     */
    @Override
    public void requestRedraw() {
        Game.nextState = (byte) 2;
    }

    // -------------------------------------------------------------------------
    // Draw
    // -------------------------------------------------------------------------

    @Override
    public void draw(PaintContext g) {
        // Any exception is printed and not rethrown, so a failed draw only cuts that frame short.
        try {
            Game.render(g);
            g.setColor(0x000000);
            // The black fill covers everything Game.render just drew, so only the face and the
            // icon stay visible on this screen.
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            if (!Game.compact) {
                LoginScreen.drawFace(g, GameCanvas.halfWidth);
            }
            if (!Game.compact) {
                BaseScreen.hudIcon.draw(
                        LoginScreen.blinkState,
                        GameCanvas.screenWidth - 30,
                        GameCanvas.screenHeight - 30,
                        0, 3, g);
            } else {
                // The frame index cycles with the global frame counter; for example, with 8
                // frames, frame 21 shows image 5. The icon sits flush with the bottom-right
                // corner.
                LoadingIcons.frames.drawFrame(
                        Game.frame % LoadingIcons.frames.frameCount,
                        GameCanvas.screenWidth - LoadingIcons.frames.frameWidth,
                        GameCanvas.screenHeight - LoadingIcons.frames.frameHeight,
                        0, 3, g);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // -------------------------------------------------------------------------
    // OnShow
    // -------------------------------------------------------------------------

    /**
     * Sets up the scene once loaded and active are set and the wait condition
     * is met; the first 10 calls after activate() are a warm-up. Sets map data,
     * cursor, viewport, menus, hint displays and tutorial triggers.
     */
    @Override
    public void onShow() {
        try {
            // Scrolling and blinking run on every call, so the loading screen keeps moving even
            // while setup is waiting.
            LoginScreen.scrollTo(LoginScreen.defaultScroll);
            LoginScreen.updateBlink();
            tickCount++;
            // Go on once at most 20 entries are left or 15 s have passed since activate()
            if (loaded && active && (DebugLog.entries.size() <= 20
                        || (Game.now - this.startTime) / 1000L > 15L)) {
                // Event 3 runs on every call that passes the check, including the warm-up calls
                // that return early.
                GameScreen.runTimedEvent(3);
                if (firstFrame) {
                    // Warm-up phase: wait 10 calls before processing map data
                    stepCount++;
                    // With stepCount starting at 0, the 11th passing call makes the count 11,
                    // which clears firstFrame and returns; the setup below first runs on the 12th
                    // passing call.
                    if (stepCount > 10) {
                        firstFrame = false;
                        stepCount  = 0;
                    }
                    return;
                }
                // Drop null or removed actors from the player list
                for (int i = 0; i < GameScreen.playersList.size(); i++) {
                    Actor ch =
                            (Actor) GameScreen.playersList.get(i);
                    if (ch == null || ch.removed) {
                        GameScreen.playersList.remove(ch);
                        // Stepping the index back checks again the element that has moved into
                        // slot i after the removal, so two bad actors in a row are both removed.
                        i--;
                    }
                }
                // Load pending map data, if any
                if (pendingData != null) {
                    // Map data is loaded before the player's position is used below, because the
                    // edge walk, the pathfinding and the scripted positions all read Game.map.
                    Game.map.load(pendingData);
                }
                // Reset the player's movement
                ((Actor) GameScreen.gameData).path        = null;
                GameScreen.gameData.target     = null;
                GameScreen.gameData.pendingTarget = null;
                GameScreen.gameData.moveState  = 0;
                GameScreen.gameData.resetMotion();
                GameScreen.gameData.moveTicks  = 0;
                // Setting the previous position equal to the current one means the first frame on
                // the map shows no movement from the old map's coordinates.
                GameScreen.gameData.prevX = GameScreen.gameData.x;
                GameScreen.gameData.prevY  = GameScreen.gameData.y;
                GameScreen.runTimedEvent(4);
                // Move the follower to the player's position
                if (GameScreen.gameData.hasFollow) {
                    Actor partner =
                            Actor.findByIndex(
                                    ((Actor) GameScreen.gameData).index);
                    if (partner != null) {
                        partner.moveTo(GameScreen.gameData.x, GameScreen.gameData.y);
                    }
                }
                // Reset viewport scroll state
                ClientState.lastDragX = -1;
                ClientState.lastDragY = -1;
                ClientState.scroll.dx   = 0;
                ClientState.scroll.dy   = 0;
                ClientState.scroll.vel  = 0;
                ClientState.fling.dx           = 0;
                Player.setCombatState(false);
                // Pick a random spawn point when gameMode is 3
                if (Config.gameMode == 3) {
                    // The spawn point is chosen at random from Actor.spawnPoints, and a path is
                    // built between that point and the player's current tile, with 200 passed in
                    // the slot where the edge walk passes 20.
                    Player.selectedUnit =
                                    MathUtil.nextInt(Actor.spawnPoints.length);
                    ((Actor) GameScreen.gameData).path =
                                Game.map.findPath(
                                Actor.spawnPoints[Player.selectedUnit][0],
                                Actor.spawnPoints[Player.selectedUnit][1],
                                GameScreen.gameData.x / Config.tileSize,
                                GameScreen.gameData.y / Config.tileSize,
                                200,
                                GameScreen.gameData);
                }
                // gameMode 4: find the type-4 skill and put a copy of it in the slots
                if (Config.gameMode == 4) {
                    SkillInfo ring = null;
                    for (int i = 0; i < Player.skillList.size(); i++) {
                        SkillInfo sk =
                                (SkillInfo) Player.skillList.get(i);
                        if (sk.type == 4) {
                            ring = sk;
                            break;
                        }
                    }
                    if (ring != null) {
                        // The copy takes its id, cost, type and grade from the found skill, and is
                        // marked unbound.
                        Owner clone =
                                new Owner(ring.id, ring.cost2);
                        clone.type = ring.itemType;
                        clone.level = ring.grade;
                        clone.bound  = false;
                        // In each row the first slot holding a kind-0 item gets the copy and the
                        // others are cleared; column 2 is visited before column 0
                        int filled = 0;
                        for (int row = 0; row < Player.skillBars.length; row++) {
                            boolean first = true;
                            for (int col = 0; col < Player.skillBars[row].length; col++) {
                                int idx;
                                // Only columns 0 and 2 trade places; every other column keeps its
                                // own index, so a three-column row is visited as 2, 1, 0.
                                if (col == 0) {
                                    idx = 2;
                                } else if (col == 2) {
                                    idx = 0;
                                } else {
                                    idx = col;
                                }
                                GridSlot cell =
                                        Player.skillBars[row][idx];
                                if (cell.item != null
                                        && cell.item.kind == 0) {
                                    if (first) {
                                        // For example, if a row has kind-0 items in slots 0 and 2,
                                        // slot 2 is visited first and gets the copy, and slot 0 is
                                        // then cleared; slots holding items of other kinds are not
                                        // changed.
                                        Player.skillBars[row][idx].fill(clone, clone.level);
                                        first = false;
                                    } else {
                                        Player.skillBars[row][idx].item = null;
                                    }
                                }
                            }
                        }
                    } else {
                        // No such skill - clear all slots
                        for (int row = 0; row < Player.skillBars.length; row++) {
                            for (int col = 0; col < Player.skillBars[row].length; col++) {
                                GridSlot cell =
                                        Player.skillBars[row][col];
                                if (cell.item != null) {
                                    // Here any item is cleared, whatever its kind.
                                    Player.skillBars[row][col].item = null;
                                }
                            }
                        }
                    }
                } else if (GameScreen.viewState == 0
                            && Config.edgeWalk) {
                    // Maps 157, 159 and 161 skip both the edge walk and the mode 1 effect.
                    boolean blocked = Game.map.id == 157
                            || Game.map.id == 159 || Game.map.id == 161;
                    if (blocked) {
                        // no special handling
                    } else if (mode == 2) {
                        // Only a player within 100 pixels of either side moves; a player farther
                        // in stays where they are.
                        if (GameScreen.gameData.x < 100
                                || GameScreen.gameData.x > Game.map.width - 100) {
                            // Move to the nearer map edge and walk there from the tile column
                            int snapX = (GameScreen.gameData.x / 24) * 24;
                            if (GameScreen.gameData.x < 100) {
                                GameScreen.gameData.x = 0;
                            } else {
                                GameScreen.gameData.x = Game.map.width - Config.tileSize;
                            }
                            GameScreen.gameData.prevX = GameScreen.gameData.x;
                            GameScreen.gameData.prevY  = GameScreen.gameData.y;
                            ((Actor) GameScreen.gameData).path =
                                    Game.map.findPath(
                                    snapX / Config.tileSize, GameScreen.gameData.y / Config.tileSize,
                                    GameScreen.gameData.x / Config.tileSize, GameScreen.gameData.y / Config.tileSize,
                                    20,
                                    GameScreen.gameData);
                            GameScreen.gameData.stepMode = (byte) 1;
                            Player.ready = false;
                            // When no path is found, or the path has more than 20 steps, the
                            // player is put back at the snapped column and marked ready, instead
                            // of walking to the edge.
                            if (((Actor) GameScreen.gameData).path == null
                                        || ((Actor) GameScreen.gameData).path.length > 20) {
                                GameScreen.gameData.x = snapX;
                                Player.ready = true;
                            }
                        }
                    } else if (mode == 1) {
                        // Effect 32 uses the player's position, index, rank and vertical
                        // direction, so it plays on the player as they enter.
                        GameScreen.spawnEffect((short) 32, 0,
                                GameScreen.gameData.x, GameScreen.gameData.y,
                                ((Actor) GameScreen.gameData).index,
                                ((Actor) GameScreen.gameData).rank,
                                (byte) GameScreen.gameData.dirY,
                                GameScreen.gameData);
                    }
                }
                // This runs after every branch above, so ready is false on leaving this section,
                // whatever the edge walk set.
                Player.ready = false;
                // Create the menus if needed and open them
                if (Game.menus == null) {
                    Game.menus = new Menus();
                }
                // lastScene and lastX are static, so values set before the session is shown decide
                // which menu opens.
                Game.menus.open(lastScene, lastX);
                if (GameScreen.overlayLayer != null
                            && GameScreen.overlayLayer.kind == 1
                            && Game.menus != null) {
                    Game.menus.reset();
                }
                // gameMode 8 starts the event scene
                if (Config.gameMode == 8) {
                    // In gameMode 8 the event scene is started and finished at once; both gameMode
                    // 8 and gameMode 12 remove the pet.
                    EventScene.start((byte) 0);
                    EventScene.finish();
                    Player.pet = null;
                }
                if (Config.gameMode == 12) {
                    Tutorial.start((byte) 0);
                    Player.pet = null;
                }
                // Applies the cursor index stored on this instance; the default of -1 is copied as
                // well.
                Config.cursorIndex = cursorIndex;
                Game.gameTimer.reset();
                ClientState.scrollPos   = 0;
                // Set split-view height to 75 % of screen
                Game.splitY = GameCanvas.screenHeight / 4 * 3;
                // Width of the scene name label, at least 100
                ClientState.textWidth =
                        Fonts.base.getWidth(
                        Config.sceneName(Game.map.id)) + 20;
                // For example, a name 50 pixels wide gives 70, which is raised to 100.
                if (ClientState.textWidth < 100) {
                    ClientState.textWidth = 100;
                }
                // Apply any scripted start position for this map/sub combination
                if (Config.scripts != null && GameScreen.viewState == 0) {
                    // Each script row holds the map id, the sub id, a byte argument and the x and
                    // y values; the first row matching both ids wins, and the others are skipped.
                    for (int i = 0; i < Config.scripts.length; i++) {
                        if (Config.scripts[i][0] == Game.map.id
                                    && Config.scripts[i][1] == Game.map.sub) {
                            GameScreen.gameData.setPosition(
                                    (byte) Config.scripts[i][2],
                                    (int) Config.scripts[i][3],
                                    (int) Config.scripts[i][4]);
                            break;
                        }
                    }
                }
                // Queued messages are flushed here, before the title is built, and sync runs after
                // it, so the two network calls always run in this order.
                Network.getInstance().flush();
                // The tutorial action runs only when the hit queue is first created, not on every
                // entry.
                if (GameScreen.hitQueue == null) {
                    GameScreen.hitQueue = new ObjectList();
                    if (GameScreen.selectedIndex >= 0) {
                        TutorialBubble.onScreenAction(false);
                    }
                }
                // Run command 14 on map 1
                if (Game.map.id == 1 && GameScreen.selectedIndex == 14) {
                    GameScreen.runCommand(14, 0);
                }
                // Generate outlined scene name title
                Config.mapTitle =
                        Fonts.outline.fitWidth(
                        Config.sceneName(Game.map.id), 70);
                Network.getInstance().sync();
                // Force facing direction for special maps
                if (Game.map.id == 130) {
                    // Map 130 sets both facing values to 0, and map 129 sets both to 2; other maps
                    // keep the facing the player arrived with.
                    GameScreen.gameData.dirX = (byte) 0;
                    GameScreen.gameData.dirY = (byte) 0;
                } else if (Game.map.id == 129) {
                    GameScreen.gameData.dirX = (byte) 2;
                    GameScreen.gameData.dirY = (byte) 2;
                }
                // Reset combat phase 3
                if (Player.combatPhase == 3) {
                    Player.combatPhase = 0;
                }
                // Reset the target position in city maps
                if (Game.map.isCity()) {
                    Player.targetX = 0;
                    Player.targetY = 0;
                }
                // Show the next hint on certain maps while energy is low
                if (GameScreen.gameData.energy < 50
                        && GameScreen.selectedSub < Strings.hints.length) {
                    boolean showHint = false;
                    if (Game.map.id == 9 && GameScreen.gameData.energy < 20
                            && GameScreen.selectedSub <= 0) {
                        showHint = true;
                        GameScreen.selectedSub = 1;
                    } else if (Game.map.id == 17 && GameScreen.selectedSub <= 1
                            && GameScreen.gameData.energy < 30) {
                        showHint = true;
                        GameScreen.selectedSub = 2;
                    } else if (Game.map.id == 25 && GameScreen.selectedSub <= 2
                            && GameScreen.gameData.energy < 40) {
                        showHint = true;
                        GameScreen.selectedSub = 3;
                    } else if (Game.map.id == 33 && GameScreen.selectedSub <= 3) {
                        showHint = true;
                        GameScreen.selectedSub = 4;
                    } else if (Game.map.id == 41 && GameScreen.selectedSub <= 4) {
                        showHint = true;
                        GameScreen.selectedSub = 5;
                    } else if (Game.map.id == 49 && GameScreen.selectedSub <= 5) {
                        showHint = true;
                        GameScreen.selectedSub = 6;
                    }
                    // For example, on map 17 with selectedSub 1 and energy 25, selectedSub becomes
                    // 2, hints[1] is shown and the byte 2 is sent. The length check is made again
                    // after the increment, so the step past the end of the hints table is not
                    // shown.
                    if (showHint && GameScreen.selectedSub < Strings.hints.length) {
                        Game.showHint(Strings.hints[GameScreen.selectedSub - 1]);
                        Network.getInstance().send((byte) 1, (byte) 8,
                                new byte[]{ (byte) GameScreen.selectedSub });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // -------------------------------------------------------------------------
    // Clear
    // -------------------------------------------------------------------------

    /**
     * Reset all static flags to zero / false.
     */
    public static void clears() {
        // Unlike cinitclone, this leaves firstFrame false and lastState 0; activate sets
        // firstFrame to true again before the next warm-up.
        loaded        = false;
        active           = false;
        firstFrame = false;
        leaving      = false;
        lastScene    = 0;
        mode     = 0;
        lastX          = 0;
        lastState       = 0;
        resetCount   = 0;
    }

}
