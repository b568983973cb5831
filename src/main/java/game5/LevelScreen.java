/*
 * Runs the map-loading screen. enter wipes per-map client state and drops cached screen
 * singletons. draw paints a black frame with either the HUD or a loading spinner. onUpdate
 * finishes setting up the map only once the static ready and loaded flags are both true and the
 * debug log is short or 15 seconds have passed. Setup then waits out more than ten such updates
 * after each enter. It then prunes dead players, restores saved map data, resets movement, applies
 * game-mode slot, path or edge adjustments, rebuilds the HUD and syncs with the network.
 */
package game5;

public final class LevelScreen extends NavigableScreen {

    public static boolean ready;
    public static boolean loaded;
    /**
     * Set by enter. While true, onUpdate holds back setup, counting ready updates in retryCount.
     */
    private static boolean firstFrame;
    public static boolean paused;
    private long startTime;
    public byte[] pendingData;
    private int frameCount;
    /**
     * Counts ready updates while firstFrame holds. Setup proceeds once the count passes 10.
     */
    private int retryCount;
    public static byte mode;
    public static byte phase;
    public static short scrollOffset;
    public static byte state;
    /**
     * Incremented on every enter; only clears and cinitclone reset it.
     */
    private static byte initCount;
    /**
     * Copied into Config.savedTab during setup; -1 by default.
     */
    public byte targetTab;

    static {
        Static.regClass(8);
        cinitclone();
    }

    public LevelScreen() {
        frameCount = 0;
        retryCount = 0;
        targetTab = -1;
    }

    public final void enter() {
        initCount++;
        ready = false;
        Game.loadState.loading = false;
        firstFrame = true;
        GameScreen.inputLocked = true;
        GameScreen.cameraFollow = false;
        GameScreen.inEvent = false;
        GameScreen.switchEffectGroup(1);
        super.enter();
        // While the loading view is shown, the cached loading image is released.
        if (Game.showLoading) {
            Assets.loadingImage = null;
        }
        // Records when loading began, for the 15-second escape in onUpdate.
        startTime = Game.currentTime;
        if (ClientState.reloadPending) {
            ClientState.reloadPending = false;
        }
        Game.audio.reset();
        GameScreen.vecEffect.clear();
        GameScreen.vecNum.clear();
        GameScreen.vecObjMove.clear();
        GameScreen.forceSelect = false;
        GameScreen.lastPlayer = null;
        ClientState.overlay.clear();
        frameCount = 0;
        retryCount = 0;
        // Drops the HUD; onUpdate builds a new Menus instance during setup.
        Game.hud = null;
        GameScreen.lastEvent = null;
        GameScreen.vecBigBoss.clear();
        // Safe zones discard the cached icon, the active pet and both asset icons.
        if(Game.worldMap.isSafeZone())
        {
            ClientState.cachedIcon = null;
            Pet.active = null;
            Assets.iconA = null;
            Assets.iconB = null;
        }
        // Maps 988 to 995 set theme 1, and maps 999, 997, 1000 and 1001 set theme 0. Any other map
        // keeps the current theme.
        if(Game.worldMap.mapId >= 988 && Game.worldMap.mapId <= 995)
            ClientState.theme = 1;
        else
        if(Game.worldMap.mapId == 999 || Game.worldMap.mapId == 997 || Game.worldMap.mapId == 1000 || Game.worldMap.mapId == 1001)
            ClientState.theme = 0;
        GameScreen.switchEffectGroup(2);
        // Dropping these singletons makes each screen rebuild itself the next time it is
        // requested.
        StatusPanel.instance = null;
        CharCreateScreen.instance = null;
        ShopScreen.instance = null;
        EquipSlotScreen.instance = null;
        BattleQueueDialog.instance = null;
        Character.instance = null;
        ItemUsePanel.instance = null;
        TradeScreen.instance = null;
        Upgrade.instance = null;
        EventScene.active = false;
        paused = false;
    }

    public final void setDefaultState() {
        Game.nextState = 2;
    }

    public final void draw(Painter c) {
        try {
            Game.drawBackground(c);
            c.setColor(0);
            c.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // The HUD and cursor are drawn only when not loading; draw returns after the cursor,
            // so the spinner is skipped.
            if (!Game.showLoading)
                Hud.drawHud(c, GameCanvas.halfWidth);
            if (!Game.showLoading) {
                Assets.hudCursor.drawFrame(Hud.cursorFrame, GameCanvas.screenWidth - 30, GameCanvas.screenHeight - 30, 0, 3, c);
                return;
            }
            // Spinner frames cycle with the frame counter. For example, frameTick 19 with 8 frames
            // shows frame 3. It is anchored to the bottom-right corner.
            MessageBox.spinner.drawFrame(Game.frameTick % MessageBox.spinner.frameCount, GameCanvas.screenWidth - MessageBox.spinner.frameWidth, GameCanvas.screenHeight - MessageBox.spinner.frameHeight, 0, 3, c);
        }
        catch(Exception ex){
                ex.printStackTrace();
        }
    }

    public final void onUpdate() {
        try {
            Hud.setState(Hud.currentState);
            Hud.tick();
            frameCount++;
            // Setup runs only when both flags are set and either the debug log holds at most 20
            // messages or more than 15 whole seconds have passed. For example, 25 messages after
            // 16000 ms gives 16 > 15, so setup proceeds.
            if (ready && loaded && (DebugLog.messages.size() <= 20 || (Game.currentTime - startTime) / 1000L > 15L)) {
                GameScreen.switchEffectGroup(3);
                // While firstFrame holds, each ready update only counts. The eleventh clears the
                // flag and returns, so setup runs on a later update.
                if (firstFrame) {
                    retryCount++;
                    if (retryCount > 10) {
                        firstFrame = false;
                        retryCount = 0;
                    }
                    return;
                }
                for (int idx = 0; idx < GameScreen.vecPlayers.size(); idx++) {
                    Actor actor;
                    // Removes null or removed players; idx is stepped back so the element shifted
                    // into this index is not skipped.
                    if ((actor = (Actor)GameScreen.vecPlayers.get(idx)) == null || actor.removed) {
                        GameScreen.vecPlayers.remove(actor);
                        idx--;
                    }
                }
                if (pendingData != null)
                    Game.worldMap.restore(pendingData);
                GameScreen.gameState.path = null;
                GameScreen.gameState.moveTarget = null;
                GameScreen.gameState.focusTarget = null;
                GameScreen.gameState.pathIndex = 0;
                GameScreen.gameState.resetMovement();
                GameScreen.gameState.pathTimer = 0;
                // Parks the destination on the current position so no stale move carries over into
                // the new map.
                GameScreen.gameState.destX = GameScreen.gameState.posX;
                GameScreen.gameState.destY = GameScreen.gameState.posY;
                GameScreen.switchEffectGroup(4);
                // In auto-move, the actor found by the player's mapVariant is moved onto the
                // player's position.
                if (GameScreen.gameState.autoMove) {
                    Actor followTarget;
                    if ((followTarget = Actor.findActor(GameScreen.gameState.mapVariant)) != null)
                        followTarget.setPosition(GameScreen.gameState.posX, GameScreen.gameState.posY);
                }
                ClientState.hoverSlot = -1;
                ClientState.hoverRow = -1;
                ClientState.scrollPos.offsetX = 0;
                ClientState.scrollPos.offsetY = 0;
                ClientState.scrollPos.target = 0;
                ClientState.scrollState.velocity = 0;
                Player.setCombatMode(false);
                if (Config.gameMode == 3) {
                    // Mode 3 picks a random spawn point and plans a path of at most 200 steps from
                    // it to the player's current tile.
                    Player.spawnIndex = GameMath.randomBelow(Actor.spawnPoints.length);
                    GameScreen.gameState.path = Game.worldMap.findPath(
                        Actor.spawnPoints[Player.spawnIndex][0], Actor.spawnPoints[Player.spawnIndex][1],
                        GameScreen.gameState.posX / Config.tileSize, GameScreen.gameState.posY / Config.tileSize,
                        200, GameScreen.gameState);
                }
                if (Config.gameMode == 4) {
                    SkillItem trainItem = null;
                    for (int idx = 0; idx < Player.skillList.size(); idx++) {
                        SkillItem skill;
                        // Uses the first skill of kind 4, if any, as the item to place into the
                        // slot grid.
                        if ((skill = (SkillItem)Player.skillList.get(idx)).kind == 4) {
                            trainItem = skill;
                            break;
                        }
                    }
                    if (trainItem != null) {
                        GameWorld equipped = new GameWorld(trainItem.itemId, trainItem.itemId4);
                        equipped.kind = trainItem.power;
                        equipped.count = trainItem.level;
                        equipped.bound = false;
                        boolean first = true;
                        for (int idx = 0; idx < Player.skillSlots.length; idx++) {
                            int reverseIdx = idx;
                            // Reset for each row, so each row receives at most one copy of the
                            // item.
                            first = true;
                            for (int idx2 = 0; idx2 < Player.skillSlots[reverseIdx].length; idx2++) {
                                int slotIdx = idx2;
                                // slots 0 and 2 are visited in swapped order
                                if (idx2 == 0)
                                    slotIdx = 2;
                                else
                                if (slotIdx == 2)
                                    slotIdx = 0;
                                TileSlot slot;
                                // Only occupied, unequipped slots are touched. The first one
                                // visited in a row gets the item and the rest are emptied.
                                // Visiting order per row is 2, 1, 0, then any higher index.
                                if ((slot = Player.skillSlots[reverseIdx][slotIdx]).item != null && slot.item.equipped == 0)
                                    if (first) {
                                        Player.skillSlots[reverseIdx][slotIdx].assign(equipped, equipped.count);
                                        first = false;
                                    } else {
                                        Player.skillSlots[reverseIdx][slotIdx].item = null;
                                    }
                            }
                        }
                    } else {
                        // Without such a skill, every slot item is cleared.
                        for (int idx = 0; idx < Player.skillSlots.length; idx++) {
                            for (int idx2 = 0; idx2 < Player.skillSlots[idx].length; idx2++) {
                                TileSlot slot;
                                if ((slot = Player.skillSlots[idx][idx2]).item != null)
                                    Player.skillSlots[idx][idx2].item = null;
                            }
                        }
                    }
                } else
                if (GameScreen.viewMode == 0 && Config.autoWalk && Game.worldMap.mapId != 157 && Game.worldMap.mapId != 159 && Game.worldMap.mapId != 161) {
                    if (phase == 2) {
                        // A player within 100 px of either side edge is snapped onto that edge.
                        if (GameScreen.gameState.posX < 100 || GameScreen.gameState.posX > Game.worldMap.mapWidth - 100) {
                            // Rounds down to the 24-px grid. For example, posX 70 gives 70 / 24 *
                            // 24 = 48.
                            int tileX = GameScreen.gameState.posX / 24 * 24;
                            if (GameScreen.gameState.posX < 100)
                                GameScreen.gameState.posX = 0;
                            else
                                GameScreen.gameState.posX = Game.worldMap.mapWidth - Config.tileSize;
                            GameScreen.gameState.destX = GameScreen.gameState.posX;
                            GameScreen.gameState.destY = GameScreen.gameState.posY;
                            GameScreen.gameState.path = Game.worldMap.findPath(
                                tileX / Config.tileSize, GameScreen.gameState.posY / Config.tileSize,
                                GameScreen.gameState.posX / Config.tileSize, GameScreen.gameState.posY / Config.tileSize,
                                20, GameScreen.gameState);
                            GameScreen.gameState.stepDelay = 1;
                            Player.moveBlocked = false;
                            // With no path, or one longer than 20 steps, the player is put back on
                            // the rounded x and marked as blocked.
                            if (GameScreen.gameState.path == null || GameScreen.gameState.path.length > 20) {
                                GameScreen.gameState.posX = tileX;
                                Player.moveBlocked = true;
                            }
                        }
                    } else
                    if (phase == 1)
                        GameScreen.addEffectEx((short)32, 0, GameScreen.gameState.posX, GameScreen.gameState.posY, GameScreen.gameState.mapVariant, GameScreen.gameState.skin, (byte)GameScreen.gameState.layerB, GameScreen.gameState);
                }
                // Clears the movement block for the rest of setup, including one just set in the
                // edge handling above.
                Player.moveBlocked = false;
                if (Game.hud == null)
                    Game.hud = new Menus();
                // Sets up the HUD with the static mode and scrollOffset.
                Game.hud.setup(mode, scrollOffset);
                if (GameScreen.bossPanel != null && GameScreen.bossPanel.state == 1 && Game.hud != null)
                    Game.hud.refresh();
                if (Config.gameMode == 8) {
                    EventScene.begin((byte)0);
                    EventScene.finish();
                    Player.pet = null;
                }
                if (Config.gameMode == 12) {
                    Tutorial.begin((byte)0);
                    Player.pet = null;
                }
                Config.savedTab = targetTab;
                Game.mapLoader.reload();
                ClientState.frameSkip = 0;
                // Places the HUD at three quarters of the screen height. For example, a height of
                // 320 gives 80 * 3 = 240.
                Game.hudY = GameCanvas.screenHeight / 4 * 3;
                // Width is the map title's width plus 20, with a floor of 100.
                ClientState.hudOffset = Fonts.titleFont.stringWidth(Config.mapName(Game.worldMap.mapId)) + 20;
                if (ClientState.hudOffset < 100)
                    ClientState.hudOffset = 100;
                if (Config.spawnTable != null && GameScreen.viewMode == 0) {
                    for (int idx = 0; idx < Config.spawnTable.length; idx++) {
                        // Teleports to the first spawnTable row whose map id and variant both
                        // match; later matches are ignored.
                        if (Config.spawnTable[idx][0] != Game.worldMap.mapId || Config.spawnTable[idx][1] != Game.worldMap.mapVariant)
                            continue;
                        GameScreen.gameState.teleportTo((byte)Config.spawnTable[idx][2], (int)Config.spawnTable[idx][3], (int)Config.spawnTable[idx][4]);
                        break;
                    }

                }
                Network.getInstance().flush();
                // The effect queue is created only once. Only then, when lastSelect is at least 0,
                // the tutorial resumes from the menu.
                if (GameScreen.effectQueue == null) {
                    GameScreen.effectQueue = new ObjectList();
                    if (GameScreen.lastSelect >= 0)
                        TutorialStep.resumeFromMenu(false);
                }
                if (Game.worldMap.mapId == 1 && GameScreen.lastSelect == 14)
                    GameScreen.addCheckPoint(14, 0);
                Config.mapTitle = Fonts.wrapFont.wrapText(Config.mapName(Game.worldMap.mapId), 70);
                Network.getInstance().sync();
                if (Game.worldMap.mapId == 130) {
                    GameScreen.gameState.layerA = 0;
                    GameScreen.gameState.layerB = 0;
                } else if (Game.worldMap.mapId == 129) {
                    GameScreen.gameState.layerA = 2;
                    GameScreen.gameState.layerB = 2;
                }
                if (Player.tradeState == 3)
                    Player.tradeState = 0;
                if (Game.worldMap.isSafeZone()) {
                    Player.stepCountX = 0;
                    Player.stepCountY = 0;
                }
                // With hp under 50 and lines left, each listed map advances mapOffset one step,
                // but only when the previous step was reached. For example, map 17 needs mapOffset
                // at most 1 and hp under 30, and sets mapOffset to 2. Maps 9, 17 and 25 also need
                // hp under 20, 30 or 40.
                if (GameScreen.gameState.hp < 50 && GameScreen.mapOffset < StringsTable.tutorialLines.length) {
                    boolean reward = false;
                    if (Game.worldMap.mapId == 9 && GameScreen.gameState.hp < 20 && GameScreen.mapOffset <= 0) {
                        reward = true;
                        GameScreen.mapOffset = 1;
                    } else
                    if (Game.worldMap.mapId == 17 && GameScreen.mapOffset <= 1 && GameScreen.gameState.hp < 30) {
                        reward = true;
                        GameScreen.mapOffset = 2;
                    } else
                    if (Game.worldMap.mapId == 25 && GameScreen.mapOffset <= 2 && GameScreen.gameState.hp < 40) {
                        reward = true;
                        GameScreen.mapOffset = 3;
                    } else
                    if (Game.worldMap.mapId == 33 && GameScreen.mapOffset <= 3) {
                        reward = true;
                        GameScreen.mapOffset = 4;
                    } else
                    if (Game.worldMap.mapId == 41 && GameScreen.mapOffset <= 4) {
                        reward = true;
                        GameScreen.mapOffset = 5;
                    } else
                    if (Game.worldMap.mapId == 49 && GameScreen.mapOffset <= 5) {
                        reward = true;
                        GameScreen.mapOffset = 6;
                    }
                    if (reward && GameScreen.mapOffset < StringsTable.tutorialLines.length) {
                        // mapOffset is already advanced, so the line shown is index mapOffset - 1.
                        // The new offset is sent as a one-byte payload.
                        Game.showMessage(StringsTable.tutorialLines[GameScreen.mapOffset - 1]);
                        Network.getInstance().send((byte)1, (byte)8, new byte[] {
                            (byte)GameScreen.mapOffset
                        });
                    }
                    // Any map that enters this block returns here, whether or not a reward was
                    // given.
                    return;
                }
            }
        }
        catch(Exception ex){
                ex.printStackTrace();
        }
    }

    /**
     * Resets every static flag to zero values, including firstFrame and state.
     */
    public static void clears() {
        ready = false;
        loaded = false;
        firstFrame = false;
        paused = false;
        mode = 0;
        phase = 0;
        scrollOffset = 0;
        state = 0;
        initCount = 0;
    }

    /**
     * Unlike clears, sets firstFrame true and state to -1, and leaves mode and scrollOffset
     * unchanged.
     */
    public static void cinitclone() {
        ready = false;
        loaded = false;
        firstFrame = true;
        paused = false;
        phase = 0;
        state = -1;
        initCount = 0;
    }

}
