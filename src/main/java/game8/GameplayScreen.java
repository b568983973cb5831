/*
 * Drives a waiting screen shown while a map is entered. enter resets world, cursor and menu state
 * and drops several shared screen singletons. paint shows a black screen with either the
 * background and a blinking frame or a loading spinner. Once connected and retryEnabled are both
 * set, and either the debug log queue holds at most 20 entries or more than 15 seconds have passed
 * since enter, onUpdate waits 11 more passes. It then runs one setup of the player, skills, menus,
 * warps and map messages, and enters GameState.mainScreen. This class never sets either flag to
 * true.
 */
package game8;

public final class GameplayScreen extends GameScreen {

    /**
     * connected and retryEnabled together gate the setup in onUpdate.
     */
    public static boolean connected;
    public static boolean retryEnabled;
    /**
     * While true, onUpdate spends extra gated passes waiting before setup; enter sets it and that
     * wait clears it.
     */
    private static boolean firstAttempt;
    public static boolean reloading;

    /**
     * GameState.currentTime taken at enter, used for the 15-second fallback in onUpdate.
     */
    private long lastTime;
    /**
     * When set, loaded into the map during setup.
     */
    public byte[] savedState;
    public static byte pendingType;
    public static byte stage;
    public static short pendingValue;
    private int elapsed = 0;
    /**
     * Counts gated passes while firstAttempt is set.
     */
    private int waitTimer = 0;
    public static byte state;
    private static byte resetCount;
    /**
     * Copied to Settings.lastMap during setup; -1 until a caller sets it.
     */
    public byte mapIndex = -1;

    static {
        Static.regClass(8);
        cinitclone();
    }

    /**
     * Startup values; clears differs by leaving firstAttempt false and state 0 rather than -1,
     * while enter sets firstAttempt again.
     */
    public static void cinitclone() {
        connected = false;
        retryEnabled = false;
        firstAttempt = true;
        reloading = false;

        stage = 0;
        state = -1;
        resetCount = 0;
    }


    public static void clears() {
        connected = false;
        retryEnabled = false;
        firstAttempt = false;
        reloading = false;

        pendingType = 0;
        stage = 0;
        pendingValue = 0;
        state = 0;
        resetCount = 0;
    }

    /**
     * Each entry counts in resetCount and starts a fresh wait: connected off, firstAttempt on,
     * counters zeroed and lastTime taken from the current time. freeResources with 1 and 2
     * brackets super.enter, and the shared effect, number, move, animation and boss lists are
     * emptied before the next map is set up.
     */
    public final void enter() {
        resetCount++;
        connected = false;
        GameState.loadState.dirty = false;
        firstAttempt = true;
        GameScreen2.showHud = true;
        GameScreen2.showNames = false;
        GameScreen2.debugMode = false;
        GameScreen2.freeResources(1);

        super.enter();

        if (GameState.isLoading) {
            Widget.pendingWidget = null;
        }

        lastTime = GameState.currentTime;

        if (Cursor.redrawPending) {
            Cursor.redrawPending = false;
        }

        /* clear game state sub-objects */
        GameState.hudState.clear();

        /* clear collections */
        GameScreen2.effects.clear();
        GameScreen2.numbers.clear();
        GameScreen2.objMoves.clear();
        GameScreen2.inBattle = false;
        GameScreen2.pendingUnit = null;
        Cursor.animations.clear();
        elapsed = 0;
        waitTimer = 0;
        GameState.menus = null;
        GameScreen2.actorData = null;
        GameScreen2.bigBossList.clear();

        // On a safe map the combat overlay, target, panel and menu are dropped.
        if (GameState.map.isSafe()) {
            Cursor.combatOverlay = null;
            Pet.combatTarget = null;
            Widget.combatPanel = null;
            Widget.combatMenu = null;
        }
        // Maps 988 to 995 set event mode 1 and maps 997, 999, 1000 and 1001 set 0; any other map
        // leaves Cursor.eventMapMode as it was.
        if (GameState.map.mapId >= 988 && GameState.map.mapId <= 995) {
            Cursor.eventMapMode = 1;
        } else if (GameState.map.mapId == 999 || GameState.map.mapId == 997 || GameState.map.mapId == 1000 || GameState.map.mapId == 1001) {
            Cursor.eventMapMode = 0;
        }

        GameScreen2.freeResources(2);

        /* clear static references */
        DungeonList.instance = null;
        // Nulling these instances makes the next getInstance build a new screen; for
        // CharacterCreateScreen that means a fresh preview list.
        CharacterCreateScreen.instance = null;
        TradeScreen.instance = null;
        ItemSlotScreen.instance = null;
        BattleWaitDialog.instance = null;
        SkillTable.instance = null;
        CraftPanel.instance = null;
        TradeWindow.instance = null;
        ItemChoiceDialog.instance = null;
        EventScene.running = false;
        reloading = false;
    }

    public final void requestRedraw() {
        GameState.screenId = 2;
    }

    public final void paint(GfxContext g) {
        try {

            GameState.drawBackdrop(g);
            // Fills the whole canvas black right after the backdrop call.
            g.setColor(0);
            g.fillRect(0, 0, GameCanvas.canvasWidth,
                    GameCanvas.canvasHeight);
            if (!GameState.isLoading) {
                Effects.paintBackground(g, GameCanvas.centerX);
            }
            // While not loading, a blinking frame is drawn 30 pixels in from the bottom-right
            // corner and paint returns; while loading, only the spinner is drawn, flush with that
            // corner by its cell size.
            if (!GameState.isLoading) {
                Widget.overlay.drawFrame(Effects.blinkState, GameCanvas.canvasWidth - 30, GameCanvas.canvasHeight - 30, 0, 3, g);
                return;
            }
            /* draw loading spinner */
            MenuWindow.spinner.drawFrame(GameState.tick % MenuWindow.spinner.frameCount, GameCanvas.canvasWidth - MenuWindow.spinner.cellWidth, GameCanvas.canvasHeight - MenuWindow.spinner.cellHeight, 0, 3, g);
        } catch (Exception ex) {
           // An exception during a frame is printed and paint returns normally.
           ex.printStackTrace();
        }
    }

    public final void onUpdate() {

        try {
            // The background and blink animate on every pass, even before the map is ready, and
            // elapsed counts those passes.
            Effects.approachBackgroundY(Effects.defaultBackgroundY);

            Effects.updateBlink();
            elapsed++;

            // The gate needs both flags and either at most 20 queued debug entries or more than 15
            // whole seconds since enter, e.g. 15999 ms gives 15 and waits, while 16000 ms gives 16
            // and passes.
            if (connected && retryEnabled && (DebugLog.queue.size() <= 20 || (GameState.currentTime - lastTime) / 1000L > 15L)) {

                GameScreen2.freeResources(3);
                // Each gated pass here counts up and returns; the 11th clears firstAttempt and the
                // 12th runs the setup below.
                if (firstAttempt) {
                    waitTimer++;

                    if (waitTimer > 10) {
                        firstAttempt = false;
                        waitTimer = 0;
                    }
                    return;
                }
                // Drops null and removed players; the index steps back after each removal so the
                // element shifted into its place is not skipped.
                for (int l4 = 0; l4 < GameScreen2.players.size(); l4++) {
                    Unit listed;
                    if (((listed = (Unit) GameScreen2.players.get(l4)) == null || listed.removed)) {
                        GameScreen2.players.remove(listed);
                        l4--;
                    }
                }

                if (savedState != null) {
                    GameState.map.loadSave(savedState);
                }

                // Clears the player's path, target and goal and makes the current position its
                // home, so no movement from the old map continues.
                GameScreen2.game.path = null;
                GameScreen2.game.target = null;
                GameScreen2.game.goal = null;
                GameScreen2.game.moveSpeed = 0;
                GameScreen2.game.resetPath();

                GameScreen2.game.pathStep = 0;
                GameScreen2.game.homeX = GameScreen2.game.posX;
                GameScreen2.game.homeY = GameScreen2.game.posY;
                GameScreen2.freeResources(4);

                Unit u;
                // A companion is looked up by the player's id and moved onto the player.
                if (GameScreen2.game.hasCompanion && (u = Unit.findById(GameScreen2.game.id)) != null) {
                    u.moveTo(GameScreen2.game.posX, GameScreen2.game.posY);
                }

                Cursor.selectedX = -1;
                Cursor.selectedY = -1;
                Cursor.cursorBox.x = 0;
                Cursor.cursorBox.y = 0;
                Cursor.cursorBox.z = 0;
                Cursor.hoverBox.x = 0;
                Player.setAutoMode(false);

                // Scene 3 picks a random waypoint and asks for a path between that waypoint's tile
                // and the player's tile, with 200 as the limit argument.
                if (Settings.sceneType == 3) {
                    Player.selectedIndex = MathUtils.randomBelow(Unit.waypoints.length);
                    GameScreen2.game.path = GameState.map.findPath(Unit.waypoints[Player.selectedIndex][0], Unit.waypoints[Player.selectedIndex][1],
                            GameScreen2.game.posX / Settings.tileSize, GameScreen2.game.posY / Settings.tileSize, 200,
                            GameScreen2.game);
                }

                if (Settings.sceneType == 4) {

                    EquipItem skillItem = null;
                    // Scene 4 uses the first skill of type 4, if there is one.
                    for (int j1 = 0; j1 < Player.skillList.size(); j1++) {
                        EquipItem candidate;
                        if ((candidate = (EquipItem) Player.skillList.get(j1)).type != 4)
                            continue;
                        skillItem = candidate;
                        break;
                    }

                    if (skillItem != null) {
                        ItemStack stack;
                        (stack = new ItemStack(skillItem.itemId, skillItem.quantity)).durability = skillItem.durability;
                        // The stack copies the skill's item id, quantity and durability, with
                        // upgrade set to the quantity and the stack unlocked.
                        stack.upgrade = skillItem.quantity;
                        stack.locked = false;
                        // In each slot row, the first visited slot that holds a category 0 item
                        // gets the stack and later ones in that row are emptied; canAssign
                        // restarts for every row.
                        for (int k2 = 0; k2 < Player.skillSlots.length; k2++) {
                            boolean canAssign = true;
                            for (int j3 = 0; j3 < Player.skillSlots[k2].length; j3++) {
                                /* visit slot 2 first, then 1, then 0 */
                                int slotIndex = j3;
                                // Reorders the visit for three slots, so j3 values 0, 1, 2 become
                                // slots 2, 1, 0; indexes from 3 up keep their order.
                                if (j3 == 0) {
                                    slotIndex = 2;
                                } else if (slotIndex == 2) {
                                    slotIndex = 0;
                                }
                                InventorySlot skillSlot;
                                if ((skillSlot = Player.skillSlots[k2][slotIndex]).item != null && skillSlot.item.category == 0) {
                                    if (canAssign) {
                                        Player.skillSlots[k2][slotIndex].assign(stack, stack.upgrade);
                                        canAssign = false;
                                    } else {
                                        Player.skillSlots[k2][slotIndex].item = null;
                                    }
                                }
                            }
                        }

                    } else {
                        // Without a type 4 skill, every skill slot is emptied.
                        for (int l3 = 0; l3 < Player.skillSlots.length; l3++) {
                            for (int l2 = 0; l2 < Player.skillSlots[l3].length; l2++) {
                                if (Player.skillSlots[l3][l2].item != null) {
                                    Player.skillSlots[l3][l2].item = null;
                                }
                            }
                        }

                    }
                } else if (GameScreen2.screenState == 0 && Settings.autoMove && GameState.map.mapId != 157 && GameState.map.mapId != 159 && GameState.map.mapId != 161) {
                    // Stage 2 acts only within 100 pixels of either horizontal map edge: the
                    // player jumps to the edge and snappedX keeps x rounded down to a multiple of
                    // 24, e.g. x 70 gives snappedX 48 and x 0.
                    if (stage == 2) {
                        if (GameScreen2.game.posX < 100 || GameScreen2.game.posX > GameState.map.mapWidth - 100) {
                            int snappedX = GameScreen2.game.posX / 24 * 24;
                            if (GameScreen2.game.posX < 100) {
                                GameScreen2.game.posX = 0;
                            } else {
                                // The right edge uses mapWidth - tileSize, one tile in from the
                                // far side.
                                GameScreen2.game.posX = GameState.map.mapWidth - Settings.tileSize;
                            }
                            GameScreen2.game.homeX = GameScreen2.game.posX;
                            GameScreen2.game.homeY = GameScreen2.game.posY;
                            // Path between the snapped tile and the edge tile in the same row,
                            // with 20 as the limit argument.
                            GameScreen2.game.path = GameState.map.findPath(snappedX / Settings.tileSize, GameScreen2.game.posY / Settings.tileSize,
                                    GameScreen2.game.posX / Settings.tileSize, GameScreen2.game.posY / Settings.tileSize, 20,
                                    GameScreen2.game);
                            GameScreen2.game.chaseCount = 1;
                            Player.started = false;
                            // With no path, or one longer than 20 steps, the player is put back at
                            // the snapped x.
                            if (GameScreen2.game.path == null || GameScreen2.game.path.length > 20) {
                                GameScreen2.game.posX = snappedX;
                                Player.started = true;
                            }
                        }
                    } else if (stage == 1) {

                        // Stage 1 spawns effect 32 at the player, passing its id, unit type and
                        // defense mode.
                        GameScreen2.spawnEffect((short) 32, 0, GameScreen2.game.posX, GameScreen2.game.posY, GameScreen2.game.id, GameScreen2.game.unitType, (byte) GameScreen2.game.defenseMode, GameScreen2.game);
                    }
                }
                // Player.started ends false whichever branch ran above.
                Player.started = false;
                if (GameState.menus == null) {
                    GameState.menus = new Menus();
                }


                // Menus is created on demand and then given the pending type and value.
                GameState.menus.apply(pendingType, pendingValue);

                if (GameScreen2.overlayTween != null && GameScreen2.overlayTween.kind == 1) {

                    if (GameState.menus != null) {
                        GameState.menus.refresh();
                    }
                }

                // Scene 8 starts and at once stops event scene 0; scenes 8 and 12 both clear the
                // pet.
                if (Settings.sceneType == 8) {
                    EventScene.start((byte) 0);
                    EventScene.stop();
                    Player.pet = null;
                }
                if (Settings.sceneType == 12) {
                    Tutorial.start((byte) 0);
                    Player.pet = null;
                }

                Settings.lastMap = mapIndex;
                GameState.timers.reset();
                Cursor.imageOffset = 0;
                // Three quarters of the canvas height, with the division rounding down first, e.g.
                // 318 gives 79 * 3 = 237.
                GameState.scrollLimit = GameCanvas.canvasHeight / 4 * 3;
                // The map title box is the bold name width plus 20, and at least 100.
                Cursor.titleWidth = Fonts.boldFont.width(Settings.mapName(GameState.map.mapId)) + 20;
                if (Cursor.titleWidth < 100) {
                    Cursor.titleWidth = 100;
                }

                // Only the first warpTable row whose map id and sub both match sets the player
                // state from its columns 2 to 4.
                if (Settings.warpTable != null && GameScreen2.screenState == 0) {
                    for (int l3 = 0; l3 < Settings.warpTable.length; l3++) {
                        if (Settings.warpTable[l3][0] != GameState.map.mapId || Settings.warpTable[l3][1] != GameState.map.mapSub) {
                            continue;
                        }
                        GameScreen2.game.setState((byte) Settings.warpTable[l3][2], Settings.warpTable[l3][3], Settings.warpTable[l3][4]);
                        break;
                    }

                }
                Network.getInstance().flush();

                // The bubble list is made once, and on that first creation a pending mode of 0 or
                // more calls TutorialBubble.handleConfirm(false).
                if (GameScreen2.bubbles == null) {
                    GameScreen2.bubbles = new ObjectList();
                    if (GameScreen2.pendingMode >= 0)
                        TutorialBubble.handleConfirm(false);
                }

                // On map 1 with pending mode 14, bubble 14 is added.
                if (GameState.map.mapId == 1 && GameScreen2.pendingMode == 14)
                    GameScreen2.addBubble(14, 0);

                // The map name is wrapped to width 70 for the label.
                Settings.mapLabel = Fonts.labelRenderer.wrap(Settings.mapName(GameState.map.mapId), 70);
                Network.getInstance().sync();

                // Map 130 sets attack and defense modes to 0 and map 129 sets them to 2; other
                // maps keep theirs.
                if (GameState.map.mapId == 130) {
                    GameScreen2.game.attackMode = 0;
                    GameScreen2.game.defenseMode = 0;
                } else if (GameState.map.mapId == 129) {
                    GameScreen2.game.attackMode = 2;
                    GameScreen2.game.defenseMode = 2;
                }

                if (Player.eventState == 3) {
                    Player.eventState = 0;
                }

                if (GameState.map.isSafe()) {
                    Player.targetX = 0;
                    Player.targetY = 0;
                }

                // Each listed map raises pendingLevel to its step, 1 through 6, only while the
                // level is at or below the previous step, so each step fires once. Maps 9, 17 and
                // 25 also need health below 20, 30 and 40.
                if (GameScreen2.game.hp < 50 && GameScreen2.pendingLevel < Strings.messages.length) {
                    boolean messageDue = false;

                    if (GameState.map.mapId == 9 && GameScreen2.game.hp < 20 && GameScreen2.pendingLevel <= 0) {
                        messageDue = true;
                        GameScreen2.pendingLevel = 1;
                    } else if (GameState.map.mapId == 17 && GameScreen2.pendingLevel <= 1 && GameScreen2.game.hp < 30) {
                        messageDue = true;
                        GameScreen2.pendingLevel = 2;
                    } else if (GameState.map.mapId == 25 && GameScreen2.pendingLevel <= 2 && GameScreen2.game.hp < 40) {
                        messageDue = true;
                        GameScreen2.pendingLevel = 3;
                    } else if (GameState.map.mapId == 33 && GameScreen2.pendingLevel <= 3) {
                        messageDue = true;
                        GameScreen2.pendingLevel = 4;
                    } else if (GameState.map.mapId == 41 && GameScreen2.pendingLevel <= 4) {
                        messageDue = true;
                        GameScreen2.pendingLevel = 5;
                    } else if (GameState.map.mapId == 49 && GameScreen2.pendingLevel <= 5) {
                        messageDue = true;
                        GameScreen2.pendingLevel = 6;
                    }
                    // The message and report follow only if the new level is still within
                    // Strings.messages, e.g. with four messages, map 33 at level 3 raises it to 4
                    // but shows and sends nothing.
                    if (messageDue && GameScreen2.pendingLevel < Strings.messages.length) {
                        GameState.showMessage(Strings.messages[GameScreen2.pendingLevel - 1]);
                        // Sends the new level as a one-byte payload with the bytes 1 and 8.
                        Network.getInstance().send((byte) 1, (byte) 8, new byte[]{(byte) GameScreen2.pendingLevel});
                    }
                }
                // The map is set up: the world screen takes over.
                retryEnabled = false;
                // retryEnabled is already cleared, so this setup does not repeat on later passes
                // until both flags are set again.
                GameState.mainScreen.enter();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
