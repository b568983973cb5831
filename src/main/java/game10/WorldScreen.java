/*
 * Map-entry loading screen. open clears shared game state and cached screen instances, and onClose
 * later finishes setting up the new map. While loading, render paints a black screen with an
 * overlay and a cursor, or a spinner on the title. onClose only refreshes flags and counts frames
 * until active and ready are both true and either the send queue is short or enough time has
 * passed. It then waits out waitCount and runs the map setup: player path and skill bar, menus,
 * start position, tutorial hints and network refreshes. The static flags are shared class-wide and
 * reset by cinitclone and clears.
 */
package game10;

public final class WorldScreen extends MenuScreen2 {
    static {
        Static.regClass(8);
        cinitclone();
    }
    /**
     * While true, onClose counts frames in waitCount instead of running setup; open and cinitclone
     * set it, and the eleventh counted frame clears it.
     */
    private static boolean waiting;
    /**
     * slotA and slotB are passed to GameState2.menus.init during setup.
     */
    public static byte slotA;
    public static short slotB;
    /**
     * Chooses the auto-attack step of setup: 2 runs the map-edge path step and 1 adds a timed
     * bullet.
     */
    public static byte stage;
    /**
     * active and ready must both be true before onClose does any setup, and this class only ever
     * sets them to false.
     */
    public static boolean active;
    public static boolean ready;
    /**
     * Frames counted while waiting; open resets it, and so does the end of the wait.
     */
    private int waitCount;
    private int frameCount = 0;
    public static boolean busy;
    /**
     * Incremented on each open; as a byte it wraps from 127 to -128.
     */
    private static byte tick;

    /**
     * Unlike clears, this sets waiting to true and phase to -1.
     */
    public static void cinitclone()
    {
        active = false;
        ready = false;
        waiting = true;
        busy = false;
        stage = 0;
        phase = -1;
        tick = 0;
    }

    public WorldScreen() {
        waitCount = 0;
    }

    public final void open() {
        tick++;
        active = false;
        // Marks the loader unfinished and re-arms the wait, so every new map goes through the full
        // countdown in onClose.
        GameState2.loader.done = false;
        waiting = true;
        GameScreen.cameraLocked = true;
        GameScreen.hudHidden = false;
        GameScreen.noSpectate = false;
        GameScreen.releaseAssets(1);
        super.open();
        if (GameState2.isTitle) {
            Assets.cachedArt = null;
        }
        // Start time for the send-queue timeout checked in onClose.
        this.lastTime = GameState2.now;
        if (ChatPanel2.pendingRefresh) {
            ChatPanel2.pendingRefresh = false;
        }
        GameState2.sceneFx.clearAll();
        GameScreen.effects.reset();
        GameScreen.numbers.reset();
        GameScreen.movingObjects.reset();
        GameScreen.spectating = false;
        GameScreen.cachedPlayer = null;
        ChatPanel2.chatScroll.reset();
        frameCount = 0;
        waitCount = 0;
        // Menus are dropped here and rebuilt during setup.
        GameState2.menus = null;
        GameScreen.guiSettings = null;
        GameScreen.bigBossGraden.reset();
        if (GameState2.currentMap.isTown()) {
            ChatPanel2.pendingNotice = null;
            ScrollView.scrollState = null;
            Assets.cachedIconA = null;
            Assets.cachedIconB = null;
        }
        // Map ids 988 to 995 pick theme 1, and ids 997, 999, 1000 and 1001 pick theme 0; any other
        // map keeps the previous theme.
        if (GameState2.currentMap.mapId >= 988 && GameState2.currentMap.mapId <= 995) {
            ChatPanel2.mapTheme = 1;
        } else if (GameState2.currentMap.mapId == 999 || GameState2.currentMap.mapId == 997 || GameState2.currentMap.mapId == 1000 || GameState2.currentMap.mapId == 1001) {
            ChatPanel2.mapTheme = 0;
        }
        GameScreen.releaseAssets(2);
        // For CharCreateScreen, clearing the instance means the next getInstance builds a fresh
        // screen; the other instance fields are cleared the same way.
        CachedView.instance = null;
        CharCreateScreen.instance = null;
        TradeMenu.instance = null;
        SkillSlotWidget.current = null;
        MessageDialog.instance = null;
        BaseWindow.instance = null;
        AlchemyPanel.instance = null;
        TradeScreen.instance = null;
        ItemJoinScreen.instance = null;
        Intro.skipped = false;
        busy = false;
    }

    public final void requestRedraw() {
        GameState2.nextState = 2;
    }

    public final void render(final Painter painter) {
        try {
            GameState2.drawBackground(painter);
            painter.setColor(0);
            painter.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            if (!GameState2.isTitle) {
                Flags.drawOverlay(painter, GameCanvas.halfWidth);
            }
            if (!GameState2.isTitle) {
                // The cursor frame sits 30 pixels in from the bottom-right corner; on the title
                // the spinner cycles with frame % frameCount and sits flush in that corner.
                Assets.cursorSprite.drawFrame(Flags.cursorFrame, GameCanvas.screenWidth - 30, GameCanvas.screenHeight - 30, 0, 3, painter);
            }
            else {
                LoadingSpinner.cursorSheet.drawFrame(GameState2.frame % LoadingSpinner.cursorSheet.frameCount, GameCanvas.screenWidth - LoadingSpinner.cursorSheet.frameWidth, GameCanvas.screenHeight - LoadingSpinner.cursorSheet.frameHeight, 0, 3, painter);
            }
        }
        catch (Exception ex) {
            final Exception error = ex;
            error.printStackTrace();
        }
    }

    public final void onClose() {
        try {
            Flags.setFlag(Flags.currentFlag);
            Flags.refresh();
            ++this.frameCount;
            // The elapsed time goes through integer division by 1000 before the compare, so a
            // difference of 15999 gives 15 and keeps waiting while 16000 passes; either that or a
            // send queue of 20 or fewer lets setup go on.
            if (active && ready && (Connection.sendQueue.size() <= 20 || (GameState2.now - lastTime) / 1000L > 15L)) {
                GameScreen.releaseAssets(3);
                // let a few more frames pass before the map is set up
                if (waiting) {
                    // waitCount reaches 11 on the eleventh qualifying call, which clears waiting;
                    // setup itself starts on the next qualifying call.
                    ++this.waitCount;
                    if (this.waitCount > 10) {
                        waiting = false;
                        this.waitCount = 0;
                    }
                }
                else {
                    int n = 0;
                    // Null or dead players are removed, and n is stepped back so the element that
                    // moved into slot n is checked next.
                    while (n < GameScreen.players.size()) {
                        final Actor2 member;
                        if ((member = (Actor2)GameScreen.players.get(n)) == null || member.dead) {
                            GameScreen.players.remove(member);
                            --n;
                        }
                        ++n;
                    }
                    Actor2 actor2;
                    // Map data held by this screen is loaded before the player's position is used
                    // below.
                    if (this.saveData != null) {
                        GameState2.currentMap.loadMapData(saveData);
                    }
                    ((Actor2)GameScreen.world).path = null;
                    GameScreen.world.attackTarget = null;
                    GameScreen.world.followTarget = null;
                    GameScreen.world.moveIndex = 0;
                    GameScreen.world.resetPath();
                    GameScreen.world.stepCount = 0;
                    GameScreen.world.lastX = GameScreen.world.posX;
                    GameScreen.world.lastY = GameScreen.world.posY;
                    GameScreen.releaseAssets(4);
                    // With smoke enabled, the actor found by the player's sprite id is moved onto
                    // the player.
                    if (GameScreen.world.smokeEnabled && (actor2 = Actor2.findActorBySprite(((Actor2)GameScreen.world).spriteId)) != null) {
                        actor2.setPosition(GameScreen.world.posX, GameScreen.world.posY);
                    }
                    ChatPanel2.mapIndexA = -1;
                    ChatPanel2.mapIndexB = -1;
                    ChatPanel2.healthBar.current = 0;
                    ChatPanel2.healthBar.capacity = 0;
                    ChatPanel2.healthBar.minimum = 0;
                    ChatPanel2.manaBar.current = 0;
                    Player.setMoveEnabled(false);
                    // Mode 3 picks a random spawn point, keeps its index in Player.selectedSkill,
                    // and paths from it to the player's tile with a limit of 200.
                    if (Config.mode == 3) {
                        Player.selectedSkill = GameMath.nextRandom(Actor2.spawnPoints.length);
                        ((Actor2)GameScreen.world).path = GameState2.currentMap.findPath(Actor2.spawnPoints[Player.selectedSkill][0], Actor2.spawnPoints[Player.selectedSkill][1], GameScreen.world.posX / Config.tileSize, GameScreen.world.posY / Config.tileSize, 200, GameScreen.world);
                    }
                    if (Config.mode == 4) {
                        EquipItem equipItem = null;
                        for (int i = 0; i < Player.skills.size(); ++i) {
                            EquipItem tagged;
                            // Only the first skill of type 4 is used.
                            if ((tagged = (EquipItem)Player.skills.get(i)).type == 4) {
                                equipItem = tagged;
                                break;
                            }
                        }
                        if (equipItem != null) {
                            final ActionRequest skillItem = new ActionRequest(equipItem.id, equipItem.price);
                            skillItem.power = equipItem.attack;
                            skillItem.slotIndex = equipItem.icon;
                            skillItem.locked = false;
                            int n3 = 0;
                            // In each row, the first slot in visit order whose item has cooldown 0
                            // gets the new request and later such slots are emptied, and b
                            // restarts for every row; in a row of four such slots visited 2, 1, 0,
                            // 3, slot 2 gets it and the others lose their items.
                            for (int j = 0; j < Player.skillBar.length; ++j) {
                                boolean b = true;
                                for (int k = 0; k < Player.skillBar[j].length; ++k) {
                                    // columns 0 and 2 are visited in swapped order
                                    int n4;
                                    if ((n4 = k) == 0) {
                                        n4 = 2;
                                    }
                                    else if (n4 == 2) {
                                        n4 = 0;
                                    }
                                    final TileSlot skillSlot;
                                    if ((skillSlot = Player.skillBar[j][n4]).item != null && skillSlot.item.cooldown == 0) {
                                        if (b) {
                                            Player.skillBar[j][n4].assign(skillItem, skillItem.slotIndex);
                                            b = false;
                                        }
                                        else {
                                            Player.skillBar[j][n4].item = null;
                                        }
                                    }
                                }
                            }
                        }
                        else {
                            // With no type-4 skill, every skill bar slot is emptied.
                            for (int n6 = 0; n6 < Player.skillBar.length; ++n6) {
                                for (int n7 = 0; n7 < Player.skillBar[n6].length; ++n7) {
                                    final TileSlot skillSlot2;
                                    if ((skillSlot2 = Player.skillBar[n6][n7]).item != null) {
                                        Player.skillBar[n6][n7].item = null;
                                    }
                                }
                            }
                        }
                    }
                    else if (GameScreen.mode == 0 && Config.autoAttack && GameState2.currentMap.mapId != 157 && GameState2.currentMap.mapId != 159 && GameState2.currentMap.mapId != 161) {
                        // Only a player within 100 pixels of the left or right map edge is moved.
                        if (WorldScreen.stage == 2) {
                            if (GameScreen.world.posX < 100 || GameScreen.world.posX > GameState2.currentMap.mapWidth - 100) {
                                // The old x is snapped down to a multiple of 24, so 50 gives 48,
                                // and the player is placed at the edge; a path from the snapped
                                // tile is then tried with a limit of 20.
                                final int n8 = GameScreen.world.posX / 24 * 24;
                                if (GameScreen.world.posX < 100) {
                                    GameScreen.world.posX = 0;
                                }
                                else {
                                    GameScreen.world.posX = GameState2.currentMap.mapWidth - Config.tileSize;
                                }
                                GameScreen.world.lastX = GameScreen.world.posX;
                                GameScreen.world.lastY = GameScreen.world.posY;
                                ((Actor2)GameScreen.world).path = GameState2.currentMap.findPath(n8 / Config.tileSize, GameScreen.world.posY / Config.tileSize, GameScreen.world.posX / Config.tileSize, GameScreen.world.posY / Config.tileSize, 20, GameScreen.world);
                                GameScreen.world.moveRequests = 1;
                                Player.initialized = false;
                                // With no path, or one longer than 20 steps, the player is put at
                                // the snapped x.
                                if (((Actor2)GameScreen.world).path == null || ((Actor2)GameScreen.world).path.length > 20) {
                                    GameScreen.world.posX = n8;
                                    Player.initialized = true;
                                }
                            }
                        }
                        else if (WorldScreen.stage == 1) {
                            GameScreen.addTimedBullet((short)32, 0, GameScreen.world.posX, GameScreen.world.posY, ((Actor2)GameScreen.world).spriteId, ((Actor2)GameScreen.world).pattern, (byte)GameScreen.world.fxStartB, GameScreen.world);
                        }
                    }
                    Player.initialized = false;
                    // open left menus null, so a fresh Menus is made here after every open.
                    if (GameState2.menus == null) {
                        GameState2.menus = new Menus();
                    }
                    GameState2.menus.init(WorldScreen.slotA, WorldScreen.slotB);
                    if (GameScreen.topLayer != null && GameScreen.topLayer.type == 1 && GameState2.menus != null) {
                        GameState2.menus.openMenu();
                    }
                    if (Config.mode == 8) {
                        Intro.start((byte)0);
                        Intro.finish();
                        Player.pet = null;
                    }
                    if (Config.mode == 12) {
                        Credits.start((byte)0);
                        Player.pet = null;
                    }
                    // Copies savedFlag, which stays -1 unless something sets it on this screen.
                    Config.pendingSave = this.savedFlag;
                    GameState2.statsPanel.reset();
                    ChatPanel2.pageNumber = 0;
                    // Divides before multiplying, so a height of 250 gives 62*3 = 186.
                    GameState2.footerY = GameCanvas.screenHeight / 4 * 3;
                    // The scroll limit is the map name's width plus 20, but never under 100.
                    if ((ChatPanel2.scrollLimit = Fonts.nameFont.measure(Config.mapName(GameState2.currentMap.mapId)) + 20) < 100) {
                        ChatPanel2.scrollLimit = 100;
                    }
                    int l = 0;
                    // The first warp row that matches both map id and variant supplies the start
                    // position from columns 2 to 4; rows are checked only in GameScreen.mode 0.
                    if (Config.warpPoints != null && GameScreen.mode == 0) {
                        while (l < Config.warpPoints.length) {
                            if (Config.warpPoints[l][0] == GameState2.currentMap.mapId && Config.warpPoints[l][1] == GameState2.currentMap.mapVariant) {
                                GameScreen.world.setStartPos((byte)Config.warpPoints[l][2], (int)Config.warpPoints[l][3], (int)Config.warpPoints[l][4]);
                                break;
                            }
                            ++l;
                        }
                    }
                    Network.getInstance().refresh();
                    // TutorialHint.handleConfirm(false) runs only when the request queue is first
                    // created and a request is already queued.
                    if (GameScreen.requestQueue == null) {
                        GameScreen.requestQueue = new ObjectList();
                        if (GameScreen.queuedRequest >= 0) {
                            TutorialHint.handleConfirm(false);
                        }
                    }
                    if (GameState2.currentMap.mapId == 1 && GameScreen.queuedRequest == 14) {
                        GameScreen.queueRequest(14, 0);
                    }
                    Config.mapImage = Fonts.smallFont.wrapText(Config.mapName(GameState2.currentMap.mapId), 70);
                    Network.getInstance().refreshLists();
                    // Maps 130 and 129 set both fx start values to 0 and 2; every other map keeps
                    // them.
                    if (GameState2.currentMap.mapId == 130) {
                        GameScreen.world.fxStartA = 0;
                        GameScreen.world.fxStartB = 0;
                    }
                    else if (GameState2.currentMap.mapId == 129) {
                        GameScreen.world.fxStartA = 2;
                        GameScreen.world.fxStartB = 2;
                    }
                    if (Player.loadState == 3) {
                        Player.loadState = 0;
                    }
                    if (GameState2.currentMap.isTown()) {
                        Player.lastTargetX = 0;
                        Player.lastTargetY = 0;
                    }
                    // The tutorial chain moves one step per map, and each map needs the previous
                    // step not yet passed. Maps 9, 17 and 25 also need hp below 20, 30 and 40;
                    // maps 33, 41 and 49 need only hp below 50. Map 17 at step 1 with hp 25 sets
                    // step 2, shows text index 1 and sends byte 2.
                    if (GameScreen.world.hp < 50 && GameScreen.tutorialStep < Strings.tutorialTexts.length) {
                        boolean b2 = false;
                        if (GameState2.currentMap.mapId == 9 && GameScreen.world.hp < 20 && GameScreen.tutorialStep <= 0) {
                            b2 = true;
                            GameScreen.tutorialStep = 1;
                        }
                        else if (GameState2.currentMap.mapId == 17 && GameScreen.tutorialStep <= 1 && GameScreen.world.hp < 30) {
                            b2 = true;
                            GameScreen.tutorialStep = 2;
                        }
                        else if (GameState2.currentMap.mapId == 25 && GameScreen.tutorialStep <= 2 && GameScreen.world.hp < 40) {
                            b2 = true;
                            GameScreen.tutorialStep = 3;
                        }
                        else if (GameState2.currentMap.mapId == 33 && GameScreen.tutorialStep <= 3) {
                            b2 = true;
                            GameScreen.tutorialStep = 4;
                        }
                        else if (GameState2.currentMap.mapId == 41 && GameScreen.tutorialStep <= 4) {
                            b2 = true;
                            GameScreen.tutorialStep = 5;
                        }
                        else if (GameState2.currentMap.mapId == 49 && GameScreen.tutorialStep <= 5) {
                            b2 = true;
                            GameScreen.tutorialStep = 6;
                        }
                        // The length is checked again after the step moves, so a step at or past
                        // the end of the texts shows nothing.
                        if (b2 && GameScreen.tutorialStep < Strings.tutorialTexts.length) {
                            GameState2.showMessage(Strings.tutorialTexts[GameScreen.tutorialStep - 1]);
                            Network.getInstance().sendPacket((byte)1, (byte)8, new byte[] { (byte)GameScreen.tutorialStep });
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            final Exception error = ex;
            error.printStackTrace();
        }
    }

    /**
     * Unlike cinitclone, this leaves waiting false and phase 0; open sets waiting back to true.
     */
    public static void clears() {
        active = false;
        ready = false;
        waiting = false;
        busy = false;
        WorldScreen.slotA = 0;
        WorldScreen.stage = 0;
        WorldScreen.slotB = 0;
        WorldScreen.phase = 0;
        WorldScreen.tick = 0;
    }

    /**
     * Loaded into the current map during setup when not null.
     */
    public byte[] saveData;
    public static byte phase;
    /**
     * Copied into Config.pendingSave during setup.
     */
    public byte savedFlag = -1;
    private long lastTime;

}
