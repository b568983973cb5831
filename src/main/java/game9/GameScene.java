/*
 * Shows a black loading screen with a tip and a spinner while a map is entered. Once the scene is
 * flagged paused and ready and the resource queue has nearly drained, it resets the player and
 * world for the new map and notifies the server. enter clears the per-map world lists and drops
 * several shared screen instances so they are rebuilt. onUpdate waits for the loader, holds for
 * eleven more frames and then runs the setup. The static flags are shared with other classes:
 * paused and ready gate the setup, while mode, fadeLevel and mapId steer player placement and menu
 * initialisation.
 */
package game9;

/**
 * Loading scene shown while a map is entered. Once loading has caught up it resets the player
 * and prepares the world for the new map.
 */
public final class GameScene extends BaseScreen {
    public static boolean paused;
    private static boolean firstFrame;
    public static short mapId;
    public static byte fadeLevel;
    public static byte mode;
    private static byte frameCounter;
    public static byte state;
    public static boolean ready;
    public static boolean transitioning;
    /**
     * Copied into Config.returnScene when setup runs. It stays -1 unless assigned from outside.
     */
    public byte nextScene = -1;

    /**
     * Time of the last enter; onUpdate measures the loader timeout from it.
     */
    private long lastTimeMs;
    private int tickCount = 0;
    /**
     * Counts frames spent in the extra wait after loading, only while firstFrame is set.
     */
    private int waitFrames = 0;
    /**
     * When not null, it is handed to the map's load method during setup.
     */
    public byte[] savedData;

    static {
        Static.regClass(8);
    }

    /**
     * Resets the static flags to zero values, including firstFrame false and state 0. By contrast,
     * cinitclone sets firstFrame true and state -1 and leaves fadeLevel and mapId untouched.
     */
    public static void clears() {
        paused = false;
        ready = false;
        firstFrame = false;
        transitioning = false;
        fadeLevel = 0;
        mode = 0;
        mapId = 0;
        state = 0;
        frameCounter = 0;
    }

    static {
        cinitclone();
    }

    public static void cinitclone() {
        paused = false;
        ready = false;
        firstFrame = true;
        transitioning = false;
        mode = 0;
        state = -1;
        frameCounter = 0;
    }


    @Override
    public final void enter() {
        frameCounter++;
        paused = false;
        GameState3.overlay.visible = false;
        // Setting firstFrame here makes onUpdate wait extra frames before setup.
        firstFrame = true;
        World.cameraFollow = true;
        World.cutscene = false;
        // World.setLoadStep marks progress: 1 at entry, 2 after clearing, 3 once the loader has
        // caught up and 4 after the player is reset.
        World.mapLoaded = false;
        World.setLoadStep(1);

        super.enter();

        if (GameState3.lowMemory) {
            Widget.backgroundImage = null;
        }

        lastTimeMs = GameState3.currentTimeMs;
        if (Images.needReload) {
            Images.needReload = false;
        }

        // Per-map lists, the selected target and the image load queue are emptied, so nothing from
        // the previous map carries over.
        GameState3.effects.reset();
        World.mobs.clear();
        World.groundItems.clear();
        World.projectiles.clear();
        World.busy = false;
        World.selectedTarget = null;
        Images.loadQueue.clear();
        tickCount = 0;
        waitFrames = 0;

        GameState3.menus = null;
        World.pendingDialog = null;

        World.damageTexts.clear();

        // Town maps drop these cached images.
        if (GameState3.map.isTown()) {
            Images.townImage = null;
            Pet.image = null;
            Widget.bannerImage = null;
            Widget.iconImage = null;
        }

        // Map ids 988 to 995 select style 1 and the four listed ids select style 0. Any other map
        // keeps the current style.
        if (GameState3.map.id >= 988 && GameState3.map.id <= 995) {
            Images.mapStyle = 1;
        } else if (GameState3.map.id == 999 || GameState3.map.id == 997 || GameState3.map.id == 1000 || GameState3.map.id == 1001) {
            Images.mapStyle = 0;
        }

        World.setLoadStep(2);
        // Nulling these shared instances lets their accessors build fresh objects for the new map;
        // CharCreateScreen.getInstance, for one, creates a new screen when its instance is null.
        ScreenManager.instance = null;
        CharCreateScreen.instance = null;
        Chat.instance = null;
        DialogScreen.instance = null;
        BattleQueueDialog.instance = null;
        Session.instance = null;
        PanelData.instance = null;
        PlayerState.instance = null;
        CraftPanel.instance = null;
        EventScene.active = false;
        transitioning = false;
    }

    @Override
    public final void setActiveMode() {
        GameState3.inputMode = 2;
    }

    @Override
    public final void drawScreen(Graphics2 g) {
        try {
            GameState3.resetGraphics(g);
            // Fills the whole screen with colour 0 before the tip and spinner are drawn.
            g.setColor(0);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

            if (!GameState3.lowMemory) {
                Hud.paintTip(g, GameCanvas.halfWidth);
            }

            if (!GameState3.lowMemory) {
                // Outside low memory, the tip is shown and the spinner sits 30 pixels in from the
                // bottom-right corner. In low memory, the tip is skipped and the loading animation
                // fills that corner, its frame being the global tick modulo its frame count.
                Widget.spinner.draw(Hud.spinnerFrame, GameCanvas.screenWidth - 30, GameCanvas.screenHeight - 30, 0, 3, g);
            } else {
                TileRenderer.loadingAnim.draw(GameState3.tick % TileRenderer.loadingAnim.frameCount, GameCanvas.screenWidth - TileRenderer.loadingAnim.frameWidth, GameCanvas.screenHeight - TileRenderer.loadingAnim.frameHeight, 0, 3, g);
            }
        } catch (Exception ex) {
            // Drawing errors are printed and not rethrown.
            Exception e = ex;
            ex.printStackTrace();
        }

    }

    @Override
    public final void onUpdate() {
        try {
            Hud.setMode(Hud.currentMode);
            Hud.tick();

            tickCount++;

            int index;
            Actor actor;
            // Go on once the loader has nearly caught up, or after 15 seconds at the latest.
            if (paused && ready && (ResourceLoader.queue.size() <= 20 || (GameState3.currentTimeMs - lastTimeMs) / 1000L > 15L)) {
                // The timeout counts whole seconds since enter. At 15999 ms the division gives 15
                // and the scene keeps waiting; at 16000 ms it gives 16 and setup may proceed.
                World.setLoadStep(3);
                // While firstFrame is set, qualifying frames only count up. The eleventh clears
                // the flag and the counter, and setup runs on the twelfth.
                if (firstFrame) {
                    waitFrames++;
                    if (waitFrames > 10) {
                        firstFrame = false;
                        waitFrames = 0;
                    }
                    return;
                }

                // Removes null and removed actors. The index steps back after each removal, so the
                // element that shifts into that slot is still checked.
                for (index = 0; index < World.actors.size(); ++index) {
                    actor = (Actor) World.actors.elementAt(index);
                    if (actor == null || actor.removed) {
                        World.actors.removeElement(actor);
                        --index;
                    }
                }

                if (savedData != null) {
                    GameState3.map.load(savedData);
                }

                // Clears leftover movement, targets and animation, so the player stands still at
                // the arrival point.
                World.player.path = null;
                World.player.target = null;
                World.player.followTarget = null;
                World.player.actionState = 0;
                World.player.stop();
                World.player.frame = 0;
                World.player.targetX = World.player.x;
                World.player.targetY = World.player.y;
                World.setLoadStep(4);
                // A pet found for the player is moved onto the player's position.
                if (World.player.hasPet) {
                    actor = Actor.findPet(World.player.id);
                    if (actor != null) {
                        actor.setPosition(World.player.x, World.player.y);
                    }
                }

                // Resets the cursor to -1 and zeroes scroll offsets, so the new map starts with no
                // cursor and unscrolled panels.
                Images.cursorX = -1;
                Images.cursorY = -1;
                Images.mainScroll.offsetY = 0;
                Images.mainScroll.maxScroll = 0;
                Images.mainScroll.offsetX = 0;
                Images.sideScroll.offsetY = 0;
                GameState.setAuto(false);
                // Map type 3 picks a random spawn point and asks the map for a path between that
                // tile and the player's tile, with limit argument 200.
                if (Config.mapType == 3) {
                    GameState.spawnIndex = MathUtil.randomBelow(Actor.spawnPoints.length);
                    World.player.path = GameState3.map.findPath(Actor.spawnPoints[GameState.spawnIndex][0], Actor.spawnPoints[GameState.spawnIndex][1], World.player.x / Config.tileSize, World.player.y / Config.tileSize, 200, World.player);
                }

                Item2 item;
                int inner;
                ItemInstance reward;
                // Map type 4 looks for the first stored item of kind 4. If one is found, a copy is
                // spread through the slot grid; without one, every slot is emptied.
                if (Config.mapType == 4) {
                    item = null;

                    for (inner = 0; inner < GameState.items.size(); ++inner) {
                        Item2 candidate = (Item2) GameState.items.elementAt(inner);
                        if (candidate.kind == 4) {
                            item = candidate;
                            break;
                        }
                    }

                    if (item != null) {
                        reward = new ItemInstance(item.itemId, item.count);
                        reward.options = item.options;
                        reward.level = item.level;
                        reward.locked = false;
                        // Reset per row, so each row gets at most one copy. The first occupied
                        // slot with source 0, in visiting order, receives the reward, and later
                        // such slots in that row are emptied.
                        int placeNext = 0;

                        int row;
                        int col;
                        TileSlot slot;
                        for (row = 0; row < GameState.slots.length; ++row) {
                            placeNext = 1;

                            for (col = 0; col < GameState.slots[row].length; ++col) {
                                // columns 0 and 2 are visited in swapped order
                                int column = col;
                                // With four columns, the visiting order is 2, 1, 0, 3.
                                if (col == 0) {
                                    column = 2;
                                } else if (column == 2) {
                                    column = 0;
                                }

                                slot = GameState.slots[row][column];
                                if (slot.item != null && slot.item.source == 0) {
                                    if (placeNext != 0) {
                                        GameState.slots[row][column].put(reward, reward.level);
                                        placeNext = 0;
                                    } else {
                                        GameState.slots[row][column].item = null;
                                    }
                                }
                            }
                        }
                    } else {
                        for (index = 0; index < GameState.slots.length; ++index) {
                            for (inner = 0; inner < GameState.slots[index].length; ++inner) {
                                TileSlot slot = GameState.slots[index][inner];
                                if (slot.item != null) {
                                    GameState.slots[index][inner].item = null;
                                }
                            }
                        }
                    }
                } else if (World.phase == 0 && Config.edgeWarp && GameState3.map.id != 157 && GameState3.map.id != 159 && GameState3.map.id != 161) {
                    // Edge handling applies only in phase 0 with edgeWarp on and outside maps 157,
                    // 159 and 161. Mode 2 moves a player near either side to the map edge; mode 1
                    // sends action 32 with the player's position.
                    if (mode == 2) {
                        if (World.player.x < 100 || World.player.x > GameState3.map.width - 100) {
                            // Rounds x down to a multiple of 24 as the fallback position; x = 70
                            // gives 48.
                            int startX = World.player.x / 24 * 24;
                            if (World.player.x < 100) {
                                World.player.x = 0;
                            } else {
                                // Arrivals near the right side snap to one tile short of the map
                                // width.
                                World.player.x = GameState3.map.width - Config.tileSize;
                            }

                            World.player.targetX = World.player.x;
                            World.player.targetY = World.player.y;
                            World.player.path = GameState3.map.findPath(startX / Config.tileSize, World.player.y / Config.tileSize, World.player.x / Config.tileSize, World.player.y / Config.tileSize, 20, World.player);
                            World.player.moveMode = 1;
                            GameState.pathBlocked = false;
                            // If no edge path exists, or it is longer than 20 steps, the player
                            // goes back to the rounded start x and pathBlocked is raised.
                            if (World.player.path == null || World.player.path.length > 20) {
                                World.player.x = startX;
                                GameState.pathBlocked = true;
                            }
                        }
                    } else if (mode == 1) {
                        World.sendAction((short) 32, 0, World.player.x, World.player.y, World.player.id, World.player.heading, (byte) World.player.faction, World.player);
                    }
                }

                GameState.pathBlocked = false;
                // Menus are created if enter dropped them, then initialised with the shared
                // fadeLevel and mapId.
                if (GameState3.menus == null) {
                    GameState3.menus = new Menus();
                }

                GameState3.menus.init(fadeLevel, mapId);
                // An active event with status 1 hides all menus right after they are initialised.
                if (World.activeEvent != null && World.activeEvent.status == 1 && GameState3.menus != null) {
                    GameState3.menus.hideAll();
                }

                if (Config.mapType == 8) {
                    EventScene.setState((byte) 0);
                    EventScene.reset();
                    GameState.eventActors = null;
                }

                if (Config.mapType == 12) {
                    Tutorial.setStep((byte) 0);
                    GameState.eventActors = null;
                }

                Config.returnScene = nextScene;
                GameState3.notices.clear();
                Images.fadeAlpha = 0;
                // Chat starts three quarters of the way down the screen; a 320-pixel screen gives
                // 240.
                GameState3.chatY = GameCanvas.screenHeight / 4 * 3;
                // Title width is the bold map-name width plus 20, raised to 100 when smaller.
                Images.titleWidth = Fonts.bold.getWidth(Config.getMapName(GameState3.map.id)) + 20;
                if (Images.titleWidth < 100) {
                    Images.titleWidth = 100;
                }

                // Only in phase 0, the first override row whose map id and zone both match places
                // the player using columns 2, 3 and 4.
                if (Config.spawnOverrides != null && World.phase == 0) {
                    for (index = 0; index < Config.spawnOverrides.length; ++index) {
                        if (Config.spawnOverrides[index][0] == GameState3.map.id && Config.spawnOverrides[index][1] == GameState3.map.zoneId) {
                            World.player.placeAt((byte) Config.spawnOverrides[index][2], (int) Config.spawnOverrides[index][3], (int) Config.spawnOverrides[index][4]);
                            break;
                        }
                    }
                }

                Network.getInstance().sendEnterMap();
                // The quest list is created once. At that moment the action bar is refreshed only
                // if the tutorial step is 0 or more.
                if (World.questList == null) {
                    World.questList = new ObjectList();
                    if (World.tutorialStep >= 0) {
                        ActionBar.refresh(false);
                    }
                }

                if (GameState3.map.id == 1 && World.tutorialStep == 14) {
                    World.setTutorial(14, 0);
                }

                Config.mapNameLines = Fonts.small.wrap(Config.getMapName(GameState3.map.id), 70);
                Network.getInstance().sendMapReady();
                if (GameState3.map.id == 130) {
                    World.player.team = 0;
                    World.player.faction = 0;
                } else if (GameState3.map.id == 129) {
                    World.player.team = 2;
                    World.player.faction = 2;
                }

                if (GameState.dialogState == 3) {
                    GameState.dialogState = 0;
                }

                if (GameState3.map.isTown()) {
                    GameState.pkPoints = 0;
                    GameState.pkTimer = 0;
                }

                // Below level 50, entering certain maps advances hintStage, possibly skipping
                // stages; map 33 reached at stage 0 jumps straight to 4. Each advance shows
                // levelHints[hintStage - 1] and reports the stage to the server. For example,
                // level 25 on map 17 at stage 1 moves to stage 2 and shows levelHints[1].
                if (World.player.level < 50 && World.hintStage < Strings.levelHints.length) {
                    boolean showHint = false;
                    if (GameState3.map.id == 9 && World.player.level < 20 && World.hintStage <= 0) {
                        showHint = true;
                        World.hintStage = 1;
                    } else if (GameState3.map.id == 17 && World.hintStage <= 1 && World.player.level < 30) {
                        showHint = true;
                        World.hintStage = 2;
                    } else if (GameState3.map.id == 25 && World.hintStage <= 2 && World.player.level < 40) {
                        showHint = true;
                        World.hintStage = 3;
                    } else if (GameState3.map.id == 33 && World.hintStage <= 3) {
                        showHint = true;
                        World.hintStage = 4;
                    } else if (GameState3.map.id == 41 && World.hintStage <= 4) {
                        showHint = true;
                        World.hintStage = 5;
                    } else if (GameState3.map.id == 49 && World.hintStage <= 5) {
                        showHint = true;
                        World.hintStage = 6;
                    }

                    // Requires the newly raised stage to stay below the hint count before showing
                    // and sending it.
                    if (showHint && World.hintStage < Strings.levelHints.length) {
                        GameState3.showMessage(Strings.levelHints[World.hintStage - 1]);
                        Network.getInstance().sendMessage((byte) 1, (byte) 8, new byte[]{(byte) World.hintStage});
                    }
                }
            }
        } catch (Exception ex) {
            // Setup failures are printed and not rethrown.
            Exception e = ex;
            ex.printStackTrace();
        }

    }
}
