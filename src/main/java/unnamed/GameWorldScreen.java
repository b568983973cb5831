/*
 * Runs the in-world game screen: it keeps the world's actors, effects, floating numbers, boats and
 * queued network updates in static lists that other code fills through the static add and find
 * methods. Each frame update() drains the queued moves and skill-hit packets, ticks actors,
 * effects and particles, purges finished entries and moves the camera; draw() then paints the map
 * layers, actors, effects and HUD in a fixed back-to-front order. New effects wait in
 * pendingEffects until the next update moves them into effects, reusing inactive slots. Buttons
 * created in the constructor carry action codes that come back to handleMenuAction. cinitclone
 * builds the static state and clears nulls it, so cinitclone must run again before any static
 * method is used after clears.
 */
package unnamed;

import com.silvershield.onepiece.GameMidlet;

public final class GameWorldScreen extends ModeScreen {

    /**
     * The local player; draw and update compare entries of players against it by identity to treat
     * the local actor differently.
     */
    public static LocalPlayer playerData;
    /**
     * Current target. update clears it once it reports dead, and draw paints its sprite and name
     * label only in playMode 0.
     */
    public static Actor target;
    /**
     * The actor that per-player menu actions (cases 11, 20, 28, 35, 41 and others) act on; every
     * such case checks it for null first.
     */
    public static Actor selectedPlayer;
    /**
     * Set by update to the first other player-type actor found while spectating; it stays until
     * something else resets it.
     */
    public static Actor spectateTarget;
    /**
     * Every world actor, local player included. Sorted by MathUtil.sortUnits before each
     * depth-ordered draw; update purges removed entries.
     */
    public static ObjectList players;
    /**
     * Effects built by the add*Effect methods, held until update calls prepare() on each one;
     * those that fail prepare are dropped.
     */
    private static ObjectList pendingEffects;
    /**
     * Live effects. Null and removed entries are purged in update, while inactive, not-removed
     * ones stay as reusable slots for findFirstFreeSlot.
     */
    public static ObjectList effects;
    /**
     * Floating texts and numbers, using the same slot reuse and purge rules as effects.
     */
    public static ObjectList numbers;
    public static ObjectList boats;
    /**
     * Projectile position updates, drained head first by update through applyMove.
     */
    public static ObjectList movingObjects;
    /**
     * Raw skill-hit packets, parsed and consumed in update while the network is online.
     */
    public static ObjectList fireObjects;
    private static ObjectList particles;
    /**
     * Cursor into players during the depth merge in draw.
     */
    private int sortIndexA;
    /**
     * Cursor into Config.layers[3] during the depth merge in draw.
     */
    private int sortIndexB;
    private Actor currentActor;
    /**
     * Sentinel whose y is set to 10000 before each merge; it stands in once players is exhausted
     * so the remaining layer-3 sprites still get drawn.
     */
    private Actor dummyActor = new Actor();
    private static WidgetGroup currentSprite;
    /**
     * Sentinel with sort index 10000, used once layer 3 is exhausted so the remaining actors
     * compare as lying in front of it.
     */
    private static WidgetGroup fallbackSprite;
    /**
     * Draws the cursor, status and end-of-frame HUD work, and handles pointer-hold HUD syncing.
     */
    public static Cursor hudRenderer;
    public Button menuClose;
    public Button menuStatus;
    public Button menuMode;
    public Button menuUnitList;
    public Button menuSettings;
    public Button menuHelp;
    public Button menuMap;
    public Button menuRanking;
    public Button menuFriends;
    public Button menuChat;
    private Button menuAllies;
    public Button menuGuild;
    public Button menuSkills;
    public Button menuTrade;
    public Button menuStats;
    public Button menuHome;
    public Button menuFollow;
    public Button menuAutoAim;
    public Button menuTouchMode;
    public Button menuCamera;
    public Button menuMain;
    public Button menuTeam;
    public Button menuBuy;
    public Button menuSell;
    public Button menuAttack;
    public Button menuRepair;
    public Button menuTrain;
    public Button menuTitle;
    private Button menuEmote;
    private Button menuReport;
    public Button menuDuel;
    public Button menuBlock;
    public Button menuKick;
    private Button menuGroup;
    private Button menuAutoAttack;
    private Button menuAutoSkill;
    private Button menuSound;
    private Button menuDebug;
    private Button menuCancelFight;
    public Button menuInvite;
    public Button menuInfo;
    public Button menuSpy;
    public Button menuLockChat;
    private Button menuMusic;
    private Button menuNotify;
    public Button menuPrivate;
    public Button menuFilter;
    private Button menuVoice;
    private Button menuVibrate;
    public static Button menuCurrent;
    public static Button menuExtra;
    public static Button menuLeave;
    /**
     * Count of selected entries in the list screen, recomputed by countReadyPlayers.
     */
    public static int readyCount;
    /**
     * When true, update aims the camera at cameraBase minus cameraOffset instead of following an
     * actor; set by key panning in handleInput.
     */
    public static boolean freeCamera;
    public static boolean cameraLocked;
    public static boolean spectating;
    /**
     * Pan offset subtracted from cameraBaseX; handleInput clamps it so the camera stays within the
     * map.
     */
    public static int cameraOffsetX;
    public static int cameraOffsetY;
    /**
     * Camera position captured when free panning starts; the offsets are measured from it.
     */
    public static int cameraBaseX;
    public static int cameraBaseY;
    /**
     * Set to 40 whenever a pan key moves the camera.
     */
    public static int hintTimer;
    public static int phase;
    public static Command lowerLayer;
    public static Command upperLayer;
    /**
     * 0 is normal play, with player input, player-following camera and target markers; any other
     * value is a free-view mode with key panning.
     */
    public static byte playMode;
    public static Actor pendingTarget;
    public static boolean hasTarget;
    public static boolean showNames;
    public static boolean chatEnabled;
    private static boolean effectsOn;
    private static boolean voiceOn;
    private ChatInput chatInput;
    private ChatInput pairInput;
    public static ObjectList commandQueue;
    public static int lastLevel;
    public static int lastState;
    /**
     * While positive and more than one actor exists, update aims the camera at another actor
     * instead of the local player; it counts down once per update.
     */
    public static int timerBuffs;
    /**
     * Vertical shift applied to HUD elements such as the status buttons, title icon and boss
     * panels.
     */
    public static int hudOffsetY;
    /**
     * Quest2 bars drawn both in the world behind layer 0 and as HUD panels with hp and mp gauges.
     */
    public static ObjectList bigBossList;
    public static boolean autoAim;
    public static boolean showGrid;
    public static boolean allowAllChat;
    public static boolean blockInput;
    public static boolean allowTeamChat;
    public static boolean allowPrivateChat;
    /**
     * Blocks every channel in isBlocked when true, regardless of the per-channel flags.
     */
    public static boolean forceLock;
    public static boolean allowAllChatFlag;
    public static boolean showDebug;
    public static boolean lowQuality;
    public static boolean showFps;
    public static boolean showHints;
    public static boolean inBattle;
    public static Access statusIcon;
    public static boolean paused;
    /**
     * Rectangle drawn as a frame over the map when dirtyW is positive and dirtyFlag is false;
     * resetMatch zeroes all of it.
     */
    public int dirtyX;
    public int dirtyY;
    public int dirtyW;
    public int dirtyH;
    public int dirtyColor;
    /**
     * When true, draw fills the whole map with dirtyColor instead of framing the dirty rectangle.
     */
    public boolean dirtyFlag = false;
    /**
     * Nonzero switches draw to the banded weather scene, which draws only flagged actors, the
     * local player and the local player's effects.
     */
    public static byte weatherMode;
    /**
     * Random jitter for this frame, applied with translate before anything else is drawn.
     */
    public static int shakeX;
    public static int shakeY;
    /**
     * Weather particles, respawned at the right edge once they drift past the left.
     */
    private static ObjectList snowflakes;
    /**
     * Half the height of the weather band, fixed at init to screenHeight / 6; a 320 px screen
     * gives 53, so the band is 106 px tall.
     */
    private static int hudBandHalf;
    /**
     * Active effects counted during the last update; hasEffectBudget limits new effects with it.
     */
    private static int activeCount;
    /**
     * Frames counted while a notification is pending and this screen is on top with no popup.
     */
    private static int lockTicks;
    /**
     * Short-lived spark particles added by addSpawnEffect and aged in update.
     */
    private static ObjectList bulletList;

    static {
        // Static.regClass(102) runs before the statics are built, then cinitclone creates every
        // list and sets the default flags.
        Static.regClass(102);
        cinitclone();
    }

    /**
     * Rebuilds all static lists and resets the flags to their starting values; clears undoes this
     * by nulling them, so this must run again before the screen is reused.
     */
    public static void cinitclone() {
        playerData = new LocalPlayer();
        target = null;
        spectateTarget = null;
        players = new ObjectList("GameScreen.vecPlayers");
        pendingEffects = new ObjectList("GameScreen.vecEffTam");
        effects = new ObjectList("GameScreen.vecEffect");
        numbers = new ObjectList("GameScreen.vecNum");
        boats = new ObjectList("GameScreen.vecBoat");
        movingObjects = new ObjectList("GameScreen.vecObjMove");
        fireObjects = new ObjectList("GameScreen.vecObjFire");
        particles = new ObjectList();
        fallbackSprite = new WidgetGroup();
        hudRenderer = new Cursor();
        readyCount = 0;
        freeCamera = false;
        cameraLocked = false;
        spectating = false;
        phase = 0;
        playMode = 0;
        pendingTarget = null;
        hasTarget = false;
        showNames = false;
        chatEnabled = true;
        effectsOn = true;
        voiceOn = true;
        lastLevel = -1;
        lastState = 0;
        hudOffsetY = 0;
        bigBossList = new ObjectList("GameScreen.vecBigBossLittleGraden");
        new ObjectList("GameScreen.getItemLittle");
        autoAim = true;
        showGrid = false;
        allowAllChat = true;
        blockInput = false;
        allowTeamChat = true;
        allowPrivateChat = true;
        forceLock = false;
        allowAllChatFlag = true;
        showDebug = false;
        lowQuality = false;
        showFps = false;
        showHints = false;
        inBattle = false;
        weatherMode = 0;
        shakeX = 0;
        shakeY = 0;
        snowflakes = new ObjectList();
        // Derived from screen height at init time only, so it does not follow later screen size
        // changes.
        hudBandHalf = GameCanvas.screenHeight / 6;
        lockTicks = 0;
        bulletList = new ObjectList();
    }

    /**
     * Clears focus, selection and hover on the shared world screen before the base enter, so no
     * widget from the last visit stays active.
     */
    public final void enter() {
        Game.worldScreen.focusWidget = null;
        Game.worldScreen.selectedWidget = null;
        Game.worldScreen.hoverWidget = null;
        Cursor.shakeTicks = 0;
        super.enter();
        Game.pendingDialog = null;
        // Reapplying the current play mode resets free-camera offsets and, for a nonzero mode,
        // snaps the camera to the local player.
        setPlayMode(playMode);
        bulletList.clear();
        // bonusLevel 1 broadcasts monster positions, 2 sends visible monsters, and 3 does both,
        // all only once the world map is ready.
        if(Game.worldMap.isReady()) {
            if(LocalPlayer.bonusLevel == 1 || LocalPlayer.bonusLevel == 3)
                LocalPlayer.broadcastMonsterPositions((byte)7);
            if(LocalPlayer.bonusLevel == 2 || LocalPlayer.bonusLevel == 3)
                LocalPlayer.sendVisibleMonsters();
        }
        // Dropping the cancel-fight button lets update build a fresh one the next time timerBuffs
        // focuses the camera on another actor.
        menuCancelFight = null;
        countReadyPlayers();
        MenuScreen.needsRefresh = false;
        // needsRefresh becomes true as soon as one pending guild message is found; the method
        // returns there without checking the rest.
        if(playerData.guild != null && Game.messageScreen != null) {
            for(int i = 0; i < Game.messageScreen.messages.size(); i++) {
                ChatBubble msg = (ChatBubble)Game.messageScreen.messages.get(i);
                if(msg.pending) {
                    MenuScreen.needsRefresh = true;
                    return;
                }
            }
        }
    }

    public final void setMode() {
        Game.nextMode = 2;
    }

    /**
     * Counts the entries of the list screen whose selected flag is set; a null list screen or null
     * entries leaves the count at 0.
     */
    public static void countReadyPlayers() {
        readyCount = 0;
        if(Game.listScreen != null && ((ListDialog)Game.listScreen).entries != null) {
            for(int i = 0; i < ((ListDialog)Game.listScreen).entries.size(); i++) {
                ActorTemplate actor = (ActorTemplate)((ListDialog)Game.listScreen).entries.get(i);
                if(actor.selected)
                    readyCount++;
            }
        }
    }

    /**
     * Each Button gets the action code that handleMenuAction switches on, plus an optional
     * parameter. For example, menuMode carries action 3 with parameter 1, which case 3 forwards as
     * sendChoice(1). Several buttons share a code, such as menuChat and menuAttack both with 13.
     */
    public GameWorldScreen() {
        menuClose = new Button(Strings.labelClose, 0, this);
        menuStatus = new Button(Strings.labelStatus, 1, this);
        menuMain = new Button(Strings.labelMain, 2, 0, this);
        menuMode = new Button(Strings.labelMode, 3, 1, this);
        menuUnitList = new Button(Strings.labelUnits, 27, 2, this);
        menuTeam = new Button(Strings.labelBack, 28, this);
        menuSettings = new Button(Strings.labelSettings, 6, 0, this);
        menuHelp = new Button(Strings.labelHelp, 7, 0, this);
        menuMap = new Button(Strings.labelMap, 8, 0, this);
        menuCurrent = new Button(Strings.labelRanking, 9, 0, this);
        menuRanking = new Button(Strings.labelRankingAlt, 10, 0, this);
        menuFriends = new Button(Strings.labelFriends, 11, 0, this);
        menuLeave = new Button(Strings.labelLeave, 12, 0, this);
        menuChat = new Button(Strings.labelChat, 13, 0, this);
        menuAttack = new Button(Strings.labelUnits, 13, 0, this);
        menuAllies = new Button(Strings.labelAllies, 14, 0, this);
        menuGuild = new Button(Strings.labelAllies, 15, 0, this);
        menuSkills = new Button(Strings.labelSkills, 16, 0, this);
        menuTrade = new Button(Strings.labelConfirm, 17, 0, this);
        menuStats = new Button(Strings.labelStats, 20, this);
        menuHome = new Button(Strings.labelHome, 21, this);
        menuFollow = new Button(Strings.labelFollow, 22, this);
        menuAutoAim = new Button(Strings.labelAutoAim, 23, this);
        menuAutoAim.highlightNew = true;
        menuTouchMode = new Button(Strings.labelTouch, 24, this);
        menuCamera = new Button(Strings.labelCamera, 26, this);
        menuBuy = new Button(Strings.labelSkills, 29, this);
        // With the new layout, menuBuy is replaced by the result of BaseHandler.withBadge.
        if(Game.useNewLayout)
            menuBuy = BaseHandler.withBadge(menuBuy, 1);
        menuSell = new Button(Strings.labelUnits, 30, this);
        menuRepair = new Button(Strings.labelRepair, 33, this);
        menuTrain = new Button(Strings.labelTrain, 35, this);
        menuTitle = new Button(new StringBuffer(String.valueOf(Strings.labelTitlePrefix)).append(" ").append(Strings.labelTitleSuffix).toString(), 36, this);
        menuEmote = new Button(Strings.labelEmote, 37, this);
        new Button(Strings.labelUnits, 38, this);
        menuReport = new Button(Strings.labelReport, 39, this);
        menuDuel = new Button(Strings.labelDuel, 40, this);
        menuKick = new Button(Strings.labelKick, 41, this);
        menuBlock = new Button(Strings.labelBlock, 42, this);
        menuGroup = new Button(Strings.labelGroup, 43, this);
        menuCancelFight = new Button(Strings.labelBack, 47, this);
        menuInvite = new Button(Strings.labelInvite, 48, this);
        menuInfo = new Button(Strings.labelInfo, 49, this);
        menuSpy = new Button(Strings.labelRanking, 52, this);
        menuLockChat = new Button("LockChat", 53, this);
        menuMusic = new Button(Strings.labelMusic, 55, this);
        menuNotify = new Button(Strings.labelNotify, 57, this);
        menuPrivate = new Button(Strings.labelPrivate, 58, this);
        menuFilter = new Button(Strings.labelFilter, 59, this);
        menuVoice = new Button(Strings.labelVoice, 60, this);
        menuVibrate = new Button(Strings.labelVibrate, 61, this);
        new Button(Strings.labelVibrate, 62, this);
        // Only the old layout starts with the close and settings buttons preselected as the
        // soft-key widgets.
        if(!Game.useNewLayout) {
            selectedWidget = menuClose;
            focusWidget = menuSettings;
        }
        new BossStage();
    }

    /**
     * Dispatches a pressed Button by its action code; param is the button's extra value. Codes
     * with no case do nothing.
     */
    public final void handleMenuAction(int action, int param) {
        switch(action) {
            case 0:
                // Cancels the player's action only while a live target exists.
                if(target != null && !target.isDead())
                    playerData.cancelAction();
                break;

            case 1: {
                // The new status button sends action 2 with param 1, so choosing it runs the
                // sendSetting(1) branch of case 2.
                ObjectList menu = new ObjectList();
                menu.add(new Button(Strings.labelStatus, 2, 1, this));
                menu.add(menuMain);
                Game.showDialog(Strings.labelMenu, menu, true);
                break;
            }

            case 2:
                // Param 0 opens a dialog whose button comes back with param 2; param 1 sends
                // setting 1 and param 2 sends setting 0, each followed by a screen refresh.
                if(param == 0)
                    Game.showDialog(Strings.labelMainTitle, new Button(Strings.labelMain, 2, 2, this), true);
                else
                if(param == 1) {
                    Messenger.getInstance().sendSetting((byte)1);
                    Game.refreshScreen();
                } else
                if(param == 2) {
                    Messenger.getInstance().sendSetting((byte)0);
                    Game.refreshScreen();
                }
                break;

            case 3:
                Messenger.getInstance().sendChoice((byte)param);
                break;

            case 4:
                // buildHudMenu also clears held keys, so no movement carries over into the opened
                // menu.
                Game.menuHost.openMenu(buildHudMenu(), 2, Strings.labelSettings);
                break;

            case 5:
                // Sends the action id picked from the list that case 7 builds.
                Messenger.getInstance().sendAction((byte)param, (byte)0);
                Game.refreshScreen();
                break;

            case 6:
                // Refresh, item reset, stage enter, key clear and world reload run in that order;
                // a lastLevel of 10, 14, 15 or 16 also confirms the tutorial step.
                Messenger.getInstance().refreshAll();
                Game.worldItems.reset((byte)0);
                Game.stageManager.enter(this);
                playerData.clearKeyHolds();
                Game.reloadWorld();
                if(lastLevel == 10 || lastLevel == 14 || lastLevel == 15 || lastLevel == 16)
                    TutorialStep.onConfirm(true);
                break;

            case 7: {
                // Refused while the player has no hp. Otherwise builds seven buttons: i = -1 gives
                // Cancel with param -1, and i = 0..5 use label and param i + 3 with icon frame (i
                // + 3) * 3, so i = 2 gives label 5, param 5, frame 15.
                if(playerData.hp <= 0) {
                    Game.showMessage(Strings.labelNoTarget);
                    break;
                }
                ObjectList menuList = new ObjectList();
                for(int i = -1; i < 6; i++) {
                    Button button;
                    if(i == -1)
                        button = new Button(Strings.labelCancel, 5, -1, this);
                    else {
                        button = new Button(Strings.actionLabels[i + 3], 5, i + 3, this);
                        button.setIconAt(BaseHandler.iconSheet, 3, (i + 3) * 3, 0);
                    }
                    menuList.add(button);
                }

                Game.menuHost.openMenu(menuList, 2, Strings.labelHelp);
                break;
            }

            case 8:
                if(playerData.hp <= 0) {
                    Game.showMessage(Strings.labelNoTarget);
                    break;
                }
                // Sends -1 when fightMode is 0 and 0 otherwise, showing the matching on or off
                // message.
                if(playerData.fightMode == 0) {
                    Messenger.getInstance().sendAction((byte)-1, (byte)0);
                    Cursor.showMessage(Strings.labelAutoOn, Fonts.fontMessage);
                } else {
                    Messenger.getInstance().sendAction((byte)0, (byte)0);
                    Cursor.showMessage(Strings.labelAutoOff, Fonts.fontMessage);
                }
                break;

            case 9:
                if(target != null)
                    target.interact();
                break;

            case 10:
                // The shop opens only when the party list is non-empty.
                if(LocalPlayer.party.size() > 0) {
                    ShopScreen.getInstance().clear();
                    ShopScreen.getInstance().enterFrom(Game.worldScreen);
                }
                break;

            case 11:
                if(selectedPlayer != null)
                    Messenger.getInstance().sendTo((byte)0, selectedPlayer.id);
                break;

            case 12:
                // The chat box is reset first; a non-empty message field is then sent to the
                // recipient field's text, and an empty one closes the active input.
                Game.chatBox.reset();
                if(Game.chatBox.messageField.getText().length() > 0)
                    Game.chatBox.sendMessage(false, (byte)0, Game.chatBox.messageField.getText(), Game.chatBox.recipientField.getText());
                else
                    Game.chatPanel.activeInput.close();
                break;

            case 13:
                ActorList.selectedSlot = -1;
                Game.chatBox.reset();
                break;

            case 14:
                Game.chatWindow.open(Game.worldScreen);
                break;

            case 15:
                if(selectedPlayer != null)
                    addChatMessage(selectedPlayer.name);
                break;

            case 16: {
                ObjectList mainMenu = buildMainMenu();
                Game.menuHost.openMenu(mainMenu, 2, Strings.labelSkills);
                break;
            }

            case 17:
                // Exits only when this screen is on top with no open menu or popup and ghost mode
                // is off.
                if(Game.currentScreen == this && !Game.overlay.menuOpen && Game.activePopup == null && !LocalPlayer.ghostMode)
                    Platform.getInstance().exit();
                break;

            case 18: {
                // When auto attack is on, this turns it off and rebuilds the main menu; when it is
                // off, it opens a ShareScreen and does not set the flag here.
                if(LocalPlayer.autoAttack) {
                    LocalPlayer.autoAttack = false;
                    Shop.refresh();
                    refreshMainMenu();
                    break;
                }
                ShareScreen screen = new ShareScreen();
                screen.init();
                Game.showScreen(screen);
                break;
            }

            case 19: {
                OptionsMenu options = new OptionsMenu();
                options.init();
                Game.showScreen(options);
                break;
            }

            case 20:
                if(selectedPlayer != null)
                    Messenger.getInstance().sendPlayerAction((byte)0, selectedPlayer.id);
                break;

            case 21:
                if(Config2.usesBrowserLogin)
                    Config2.getInstance().open(this);
                else
                    Messenger.getInstance().sendValue((byte)2, 0);
                break;

            case 22:
                Messenger.getInstance().sendTriple((byte)2, (byte)2, (byte)0);
                break;

            case 23:
                Game.listScreen.show(this);
                break;

            case 24:
                // Flips touchMode between 0 and 1, relabels the button and saves the mode as a
                // single byte. A failed save is only printed, and the panel is refreshed either
                // way.
                if(Cursor.touchMode == 0)
                    Cursor.touchMode = 1;
                else
                    Cursor.touchMode = 0;
                menuTouchMode.label = Strings.labelTouch;
                if(Cursor.touchMode == 0) {
                    menuTouchMode.label = Strings.labelTouchOff;
                    Cursor.showMessage(Strings.labelTouchOffMsg, Fonts.fontMessage);
                } else {
                    Cursor.showMessage(Strings.labelTouchOnMsg, Fonts.fontMessage);
                }
                try {
                    MathUtil.saveData("SUB_TYPETOUCH", new byte[] {
                        Cursor.touchMode
                    });
                } catch(Exception e) {
                    e.printStackTrace();
                }
                Cursor.refreshPanel();
                Cursor.applyTouchMode();
                break;

            case 25: {
                // Same toggle pattern as case 18: turns auto skill off if on, otherwise opens a
                // SelectionMenu.
                if(LocalPlayer.autoSkill) {
                    LocalPlayer.autoSkill = false;
                    Shop.refreshItems();
                    refreshMainMenu();
                    break;
                }
                SelectionMenu sel = new SelectionMenu();
                sel.init();
                Game.showScreen(sel);
                break;
            }

            case 26: {
                ObjectList shareMenu = new ObjectList();
                shareMenu.add(new Button(Strings.labelShareParty, 54, 0, this));
                shareMenu.add(new Button(Strings.labelShareAll, 54, 1, this));
                Game.menuHost.openMenu(shareMenu, 2, Strings.labelCamera);
                break;
            }

            case 27:
                Game.showDialog(Strings.labelNotice, menuChat, true);
                break;

            case 28:
                if(selectedPlayer != null) {
                    String s = selectedPlayer.name;
                    Messenger.getInstance().sendChat(s);
                }
                break;

            case 29:
                // Only in a free-view play mode. Lists actors with nonzero flags as action 31
                // buttons carrying their id, after one action 32 button that clears the followed
                // actor.
                if(playMode != 0) {
                    ObjectList watchMenu = new ObjectList();
                    watchMenu.add(new Button(Strings.labelPlayers, 32, this));
                    for(int i = 0; i < players.size(); i++) {
                        Actor player = (Actor)players.get(i);
                        if(player.flags != 0)
                            watchMenu.add(new Button(new StringBuffer(String.valueOf(Strings.labelPlayerPrefix)).append(player.name).toString(), 31, player.id, this));
                    }

                    Game.menuHost.openMenu(watchMenu, 2, Strings.labelPlayerList);
                }
                break;

            case 30:
                if(playMode != 0)
                    Messenger.getInstance().requestList();
                break;

            case 31:
                // update aims the camera at pendingTarget while it is set in a free-view mode.
                pendingTarget = Actor.findActor(param, (byte)0);
                break;

            case 32:
                pendingTarget = null;
                break;

            case 33:
                // The input screen is built once with a confirm button for action 34; later uses
                // only clear its text.
                if(chatInput == null) {
                    chatInput = new ChatInput();
                    Button confirm = new Button(Strings.labelConfirm, 34, this);
                    chatInput.setup(Strings.labelInputTitle, confirm, false, Strings.labelRepair);
                } else {
                    chatInput.input.setText("");
                }
                Game.showScreen(chatInput);
                break;

            case 34:
                // Reads chatInput, so it relies on case 33 having built it.
                Messenger.getInstance().sendString((byte)0, chatInput.input.getText());
                break;

            case 35:
                if(selectedPlayer != null)
                    Messenger.getInstance().sendNamed((byte)6, selectedPlayer.id, selectedPlayer.type, 0, "");
                break;

            case 36:
                // While loading, the emote option menu opens instead; login state 1 only shows a
                // wait message; otherwise the input dialog is kept in pairInput for case 37.
                if(Game.isLoading()) {
                    showEmoteMenu();
                    break;
                }
                if(Game.loginState == 1) {
                    Game.showMessage(Strings.labelWait);
                    break;
                }
                pairInput = Game.showInputDialog(Strings.labelSearch, Strings.labelEmote, menuEmote);
                Game.showScreen(pairInput);
                break;

            case 37:
                // Sends the first two field texts only when at least two fields exist; the done
                // message is shown in every case.
                if(pairInput.fields != null) {
                    String parts[] = new String[pairInput.fields.length];
                    for(int i = 0; i < pairInput.fields.length; i++)
                        parts[i] = pairInput.fields[i].getText();

                    if(parts.length >= 2)
                        Messenger.getInstance().sendPair(parts[0], parts[1]);
                }
                Game.showMessage(Strings.labelDone);
                break;

            case 38:
                Game.showDialog(Strings.labelDialogHelp, menuAttack, true);
                break;

            case 39: {
                ObjectList reportMenu = new ObjectList();
                reportMenu.add(Game.worldScreen.menuHelp);
                reportMenu.add(Game.worldScreen.menuMap);
                Game.menuHost.openMenu(reportMenu, 2, Strings.labelReport);
                break;
            }

            case 40:
                // Outside mode 1 this sends a leave message and resets mode to 0; in mode 1 it
                // opens the guild message screen, creating it on first use.
                if(LocalPlayer.mode != 1) {
                    Messenger.getInstance().sendText((byte)9, "", 0, (byte)0);
                    Game.showMessage(Strings.labelQuit, true);
                    LocalPlayer.mode = 0;
                    break;
                }
                if(playerData.guild != null) {
                    if(Game.messageScreen == null)
                        Game.messageScreen = new MenuScreen(playerData.guild);
                    Game.messageScreen.show(this);
                }
                break;

            case 41:
                if(selectedPlayer != null)
                    Messenger.getInstance().sendText((byte)10, "", selectedPlayer.id, (byte)0);
                break;

            case 42:
                if(selectedPlayer != null && selectedPlayer.guild != null)
                    Messenger.getInstance().sendText((byte)11, "", selectedPlayer.guild.guildId, (byte)0);
                break;

            case 43:
                // buildMainMenu reads this flag for menuGroup's on or off label.
                allowAllChat = !allowAllChat;
                break;

            case 44:
                Messenger.getInstance().sendOrder((byte)0, (byte)param);
                break;

            case 45:
                Messenger.getInstance().sendOrder((byte)1, (byte)param);
                break;

            case 46: {
                String text = "";
                try {
                    // Any read error leaves text empty, and only text longer than 10 characters is
                    // shown; anything shorter shows the paste hint.
                    text = GameMidlet.readClipboard(GameMidlet.clipboardSource());
                } catch(Exception e) { }
                if(text != null && text.length() > 10)
                    Game.showMessage(text);
                else
                    Game.showMessage(Strings.labelPaste);
                break;
            }

            case 47:
                // Sends a chat request naming the first actor in the list that is not the local
                // player, then stops.
                for(int i = 0; i < players.size(); i++) {
                    Actor player = (Actor)players.get(i);
                    if(player != playerData) {
                        String name = player.name;
                        Messenger.getInstance().sendChat(name);
                        break;
                    }
                }

                break;

            case 48:
                // No uniforms shows a message and one uniform is released. With several, slots
                // whose needsRefresh is 0 are released and the others get the flag cleared, so
                // they are released on the next press.
                if(LocalPlayer.uniformList.size() == 0) {
                    Game.showMessage(Strings.labelNoUniform);
                    break;
                }
                if(LocalPlayer.uniformList.size() == 1) {
                    for(int i = 0; i < LocalPlayer.uniformList.size(); i++) {
                        SlotGroup slot = (SlotGroup)LocalPlayer.uniformList.get(i);
                        slot.release();
                    }

                    break;
                }
                for(int i = 0; i < LocalPlayer.uniformList.size(); i++) {
                    SlotGroup slot = (SlotGroup)LocalPlayer.uniformList.get(i);
                    if(slot.needsRefresh == 0)
                        slot.release();
                    else
                        slot.needsRefresh = 0;
                }

                break;

            case 49: {
                ObjectList infoMenu;
                // Map type 10 gets the quick-chat list; any other map gets the title list.
                if(Config.mapType == 10)
                    infoMenu = buildQuickChatMenu();
                else
                    infoMenu = buildTargetMenu();
                Game.menuHost.openMenu(infoMenu, 2, Strings.labelInfo);
                break;
            }

            case 50: {
                // Chat kind is 4 when chatRange is 0 and 3 otherwise; the line is sent to the
                // server and echoed locally as "name: line" at the top of the chat lines.
                int kind = 3;
                if(LocalPlayer.chatRange == 0)
                    kind = 4;
                Messenger.getInstance().sendQuickChat((byte)2, (byte)param, (byte)kind, playerData.name);
                ChatMessage chat = new ChatMessage(new StringBuffer(String.valueOf(playerData.name)).append(": ").append(Strings.quickChatLines[param]).toString(), (byte)kind);
                Cursor.chatLines.push(chat, 0);
                break;
            }

            case 51:
                // The index is bounds-checked before it picks a title, which is both stored
                // locally and sent as a command.
                if(param >= 0 && param < Strings.titleNames.length) {
                    playerData.title = Strings.titleNames[param];
                    Messenger.getInstance().sendCommand(Strings.titleNames[param]);
                }
                break;

            case 52:
                if(selectedPlayer != null)
                    Messenger.getInstance().sendTargetAction(Options.flags, selectedPlayer.id, selectedPlayer.type);
                break;

            case 53:
                if(selectedPlayer != null) {
                    Messenger.getInstance().sendCommand(new StringBuffer("ops lockchat ").append(selectedPlayer.name).toString());
                }
                break;

            case 54:
                if(selectedPlayer != null)
                    Messenger.getInstance().sendShare((byte)0, selectedPlayer.id, (byte)param);
                break;

            case 55:
                chatEnabled = !chatEnabled;
                Shop.applySettings();
                break;

            case 56:
                if(param >= 0 && param < GameMidlet.optionValues.length)
                    return;
                break;

            case 57: {
                ChatFilter filter = new ChatFilter();
                filter.init();
                Game.showOverlay(filter);
                break;
            }

            case 58:
                if(selectedPlayer != null)
                    Messenger.getInstance().sendTargetAction((byte)2, selectedPlayer.id, selectedPlayer.type);
                break;

            case 59:
                Messenger.getInstance().sendRequest((byte)-91, (byte)0);
                break;

            case 60:
                // draw reads effectsOn to decide whether effects and particles are painted at all.
                effectsOn = !effectsOn;
                break;

            case 61:
                // When false, draw paints other player-type actors as names only.
                voiceOn = !voiceOn;
                break;

            default:
                break;
        }
    }

    /**
     * One button per option label, each sending action 56 with its index.
     */
    private void showEmoteMenu() {
        ObjectList emoteMenu = new ObjectList();
        for(int i = 0; i < GameMidlet.optionLabels.length; i++) {
            Button btn = new Button(GameMidlet.optionLabels[i], 56, i, this);
            btn.setIconAt(BaseHandler.tileSheet, 1, 7, 2);
            emoteMenu.add(btn);
        }

        Game.menuHost.openMenu(emoteMenu, 2, Strings.labelEmote);
    }

    /**
     * One action 50 button per quick-chat line, with the line index as param.
     */
    private ObjectList buildQuickChatMenu() {
        ObjectList list = new ObjectList();
        for(int i = 0; i < Strings.quickChatLines.length; i++)
            list.add(new Button(Strings.quickChatLines[i], 50, i, this));

        return list;
    }

    /**
     * One action 51 button per title, with the title index as param.
     */
    private ObjectList buildTargetMenu() {
        ObjectList list = new ObjectList();
        for(int i = 0; i < Strings.titleNames.length; i++)
            list.add(new Button(Strings.titleNames[i], 51, i, this));

        return list;
    }

    /**
     * Rebuilt on each call so labels show the current state: the auto skill and auto attack
     * buttons are new each time, with an on prefix when the flag is set.
     */
    private ObjectList buildMainMenu() {
        ObjectList item = new ObjectList();
        menuAutoSkill = new Button(new StringBuffer(String.valueOf(Strings.prefixOff)).append(Strings.labelAutoSkill).toString(), 25, this);
        if(LocalPlayer.autoSkill) {
            menuAutoSkill.label = new StringBuffer(String.valueOf(Strings.prefixOn)).append(Strings.labelAutoSkill).toString();
            menuAutoSkill.enabled = true;
        }
        menuAutoAttack = new Button(new StringBuffer(String.valueOf(Strings.prefixOff)).append(Strings.labelAutoAttack).toString(), 18, this);
        if(LocalPlayer.autoAttack) {
            menuAutoAttack.label = new StringBuffer(String.valueOf(Strings.prefixOn)).append(Strings.labelAutoAttack).toString();
            menuAutoAttack.enabled = true;
        }
        if(allowAllChat)
            menuGroup.label = new StringBuffer(String.valueOf(Strings.prefixOn)).append(Strings.labelGroup).toString();
        else
            menuGroup.label = new StringBuffer(String.valueOf(Strings.prefixOff)).append(Strings.labelGroup).toString();
        item.add(new Button(Strings.labelOptions, 19, this));
        item.add(menuAutoAttack);
        item.add(menuAutoSkill);
        item.add(menuNotify);
        item.add(menuGroup);
        // The requests button sends action 44 with param 1 under an on prefix when requestFlag is
        // 0, and param 0 under an off prefix otherwise; case 44 forwards that param.
        menuSound = new Button(new StringBuffer(String.valueOf(Strings.prefixOn)).append(Strings.labelRequests).toString(), 44, 1, this);
        if(playerData.requestFlag != 0)
            menuSound = new Button(new StringBuffer(String.valueOf(Strings.prefixOff)).append(Strings.labelRequests).toString(), 44, 0, this);
        // The invites toggle is added only when rankIndex is non-negative, using the same param
        // rule as requests.
        if(LocalPlayer.rankIndex >= 0) {
            menuDebug = new Button(new StringBuffer(String.valueOf(Strings.prefixOn)).append(Strings.labelInvites).toString(), 45, 1, this);
            if(playerData.inviteFlag != 0)
                menuDebug = new Button(new StringBuffer(String.valueOf(Strings.prefixOff)).append(Strings.labelInvites).toString(), 45, 0, this);
            item.add(menuDebug);
        }
        item.add(menuSound);
        // chatEnabled drives menuMusic's label, effectsOn drives menuVoice, and voiceOn drives
        // menuVibrate.
        if(chatEnabled)
            menuMusic.label = new StringBuffer(String.valueOf(Strings.prefixOn)).append(Strings.labelMusic).toString();
        else
            menuMusic.label = new StringBuffer(String.valueOf(Strings.prefixOff)).append(Strings.labelMusic).toString();
        item.add(menuMusic);
        if(effectsOn)
            menuVoice.label = new StringBuffer(String.valueOf(Strings.prefixOn)).append(Strings.labelVoice).toString();
        else
            menuVoice.label = new StringBuffer(String.valueOf(Strings.prefixOff)).append(Strings.labelVoice).toString();
        item.add(menuVoice);
        if(voiceOn)
            menuVibrate.label = new StringBuffer(String.valueOf(Strings.prefixOn)).append(Strings.labelVibrate).toString();
        else
            menuVibrate.label = new StringBuffer(String.valueOf(Strings.prefixOff)).append(Strings.labelVibrate).toString();
        item.add(menuVibrate);
        return item;
    }

    /**
     * Replaces the overlay's open menu so a toggle changed by case 18 or 25 shows at once.
     */
    private void refreshMainMenu() {
        Game.overlay.setMenu(buildMainMenu());
    }

    /**
     * Fixed entries, plus the ranking button when the party is non-empty and the duel button when
     * the player has a guild.
     */
    public final ObjectList buildHudMenu() {
        playerData.clearKeyHolds();
        ObjectList list = new ObjectList();
        list.add(menuHome);
        list.add(menuFollow);
        list.add(menuInvite);
        list.add(menuInfo);
        list.add(menuFilter);
        list.add(menuAutoAim);
        list.add(menuReport);
        if(LocalPlayer.party.size() > 0)
            list.add(menuRanking);
        if(playerData.guild != null)
            list.add(menuDuel);
        list.add(menuAllies);
        list.add(menuSkills);
        list.add(menuRepair);
        list.add(menuChat);
        return list;
    }

    public final void draw(ScreenGraphics g) {
        // shakeTicks above 100 jitters only vertically, and the value 101 snaps to 0 before the
        // decrement, so it ends at -1. Values 1 to 100 jitter both axes and count down by one per
        // frame.
        shakeX = 0;
        shakeY = 0;
        if(Config.shakeTicks > 0) {
            if(Config.shakeTicks > 100) {
                shakeY = MathUtil.randomNonZero(3);
                if(Config.shakeTicks == 101)
                    Config.shakeTicks = 0;
            } else {
                shakeY = MathUtil.randomNonZero(3);
                shakeX = MathUtil.randomSigned(0, 2);
            }
            Config.shakeTicks--;
        }
        // After these two translations, world coordinates can be drawn directly; screen-fixed
        // drawing adds the camera position back in.
        g.translate(shakeX, shakeY);
        g.translate(-ModeScreen.sharedData.x, -ModeScreen.sharedData.y);
        if(weatherMode != 0)
        {
            ScreenGraphics s = g;
            // The band is centred three quarters down the screen: a 320 px screen gives bandY 240,
            // and with hudBandHalf 53 the band spans 187 to 293.
            int bandY = GameCanvas.screenHeight / 4 * 3;

            s.setColor(-13499120);
            s.fillRect(ModeScreen.sharedData.x, ModeScreen.sharedData.y, GameCanvas.screenWidth, GameCanvas.screenHeight);
            s.setColor(-697986);
            s.fillRect(ModeScreen.sharedData.x, ModeScreen.sharedData.y + bandY - hudBandHalf, GameCanvas.screenWidth, hudBandHalf << 1);
            s.setColor(-690283);
            s.fillRect(ModeScreen.sharedData.x, ModeScreen.sharedData.y + bandY - hudBandHalf / 2, GameCanvas.screenWidth, hudBandHalf);
            s.setColor(-3534275);
            s.fillRect(ModeScreen.sharedData.x, ModeScreen.sharedData.y + bandY - hudBandHalf - 8, GameCanvas.screenWidth, 8);
            s.fillRect(ModeScreen.sharedData.x, ModeScreen.sharedData.y + bandY + hudBandHalf, GameCanvas.screenWidth, 8);
            s.setColor(-5238730);
            s.fillRect(ModeScreen.sharedData.x, ModeScreen.sharedData.y + bandY - hudBandHalf - 12, GameCanvas.screenWidth, 4);
            s.fillRect(ModeScreen.sharedData.x, ModeScreen.sharedData.y + bandY + hudBandHalf + 8, GameCanvas.screenWidth, 4);
            s.setColor(-814166);
            // One-pixel lines every 12 px, from 12 px above the band to 12 px below it.
            for(int k = bandY - hudBandHalf - 12; k < bandY + hudBandHalf + 12; k += 12)
                s.fillRect(ModeScreen.sharedData.x, ModeScreen.sharedData.y + k, GameCanvas.screenWidth, 1);

            // Only flakes of kind 0 or 1 are drawn; initParticle picks kind from a range of 4
            // inside the band and 10 outside, so the band keeps a larger share of visible flakes.
            for(int k = 0; k < snowflakes.size(); k++) {
                Particle flake = (Particle)snowflakes.get(k);
                if(flake.kind <= 1) {
                    s.setColor(flake.color);
                    s.fillRect(ModeScreen.sharedData.x + flake.x - flake.width / 2, ModeScreen.sharedData.y + flake.y - flake.height / 2, flake.width, flake.height);
                }
            }

            for(int k = 0; k < effects.size(); k++) {
                Effect effect = (Effect)effects.get(k);
                // Local-player effects on layer -1 are drawn before the actors, and those on layer
                // 0 and above after them.
                if(effect != null && effect.owner != null && effect.owner == playerData && effect.layer == -1 && !effect.removed && !effect.inactive)
                    effect.draw(s);
            }

            MathUtil.sortUnits(players);
            for(int k = 0; k < players.size(); k++)
            {
                Actor actor = (Actor)players.get(k);
                // The weather scene shows only flagged actors and the local player.
                if(!actor.removed && (actor.flagged || actor == playerData))
                    actor.render(s);
            }

            for(int k = 0; k < effects.size(); k++) {
                Effect effect = (Effect)effects.get(k);
                if(effect != null && effect.owner != null && effect.owner == playerData && effect.layer >= 0 && !effect.removed && !effect.inactive)
                    effect.draw(s);
            }
        } else
        if(Config.inWorld)
        {
            ScreenGraphics g2 = g;
            GameWorldScreen screen = this;
            // World order is background, boss bars, layers 0 and 1, map, dirty overlay, overlays,
            // sparks and markers, layer 2, back effects, depth-merged actors, then front effects,
            // layers 4 and 5, target markers and HUD.
            if(Game.background != null)
                Game.background.draw(g2);
            for(int i = 0; i < bigBossList.size(); i++)
            {
                Quest2 bar = (Quest2)bigBossList.get(i);
                bar.draw(g2, ModeScreen.sharedData.x);
            }

            paintLayer(g2, 0);
            paintLayer(g2, 1);
            Game.worldMap.draw(g2);
            // Map size is in 24 px tiles, so a 40 by 30 map gets a 960 by 720 fill.
            if(screen.dirtyFlag)
                g2.fillColorRect(0, 0, Game.worldMap.width * 24, Game.worldMap.height * 24, screen.dirtyColor);
            else
                if(screen.dirtyW > 0)
                    g2.drawFrame(screen.dirtyX, screen.dirtyY, screen.dirtyW, screen.dirtyH, screen.dirtyColor);
            if(Game.background != null)
                Game.background.drawOverlay(g2);
            if(upperLayer != null)
                upperLayer.drawOverlay(g2);
            for(int i = 0; i < bulletList.size(); i++)
            {
                Particle spark = (Particle)bulletList.get(i);
                // Only sparks in state 0 are drawn; the frame index is variant * 3 + frame, so
                // variant 1 at frame 2 uses frame 5.
                if(spark.state == 0)
                    BaseHandler.particleSheet.drawFrame(spark.variant * 3 + spark.frame, spark.x, spark.y, spark.kind, 3, g2);
            }

            Cursor.drawMarkers(g2);
            // On map type 10 outside compact mode, moving and unstunned actors get a marker on
            // each side; the second copy uses transform 2. The image is loaded on first need and
            // kept.
            if(Config.mapType == 10 && !Game.compactMode)
            {
                for(int i = 0; i < players.size(); i++)
                {
                    Actor actor = (Actor)players.get(i);
                    if(actor.isMoving() && !actor.stunned)
                    {
                        if(Cursor.overlayImage == null)
                        {
                            Cursor.overlayImage = GameImage.load("/interface/lol11.png");
                            Cursor.overlayImage.prepare();
                        }
                        g2.drawRegion(Cursor.overlayImage, 0, 0, Cursor.overlayImage.width, Cursor.overlayImage.height, 0, actor.screenX - Cursor.overlayImage.width / 2, actor.screenY, 3);
                        g2.drawRegion(Cursor.overlayImage, 0, 0, Cursor.overlayImage.width, Cursor.overlayImage.height, 2, actor.screenX + Cursor.overlayImage.width / 2, actor.screenY, 3);
                    }
                }

            }
            paintLayer(g2, 2);
            if(effectsOn)
            {
                for(int i = 0; i < effects.size(); i++)
                {
                    Effect effect = (Effect)effects.get(i);
                    if(effect != null && (effectsOn || effect.target != null && effect.target.id == playerData.id) && effect.layer == -1 && !effect.removed && !effect.inactive)
                        effect.draw(g2);
                }

                for(int i = 0; i < particles.size(); i++)
                {
                    SpriteAnimation anim = (SpriteAnimation)particles.get(i);
                    if(anim != null)
                        anim.drawBack(g2);
                }

            }
            // merge actors and layer-3 sprites in depth order
            MathUtil.sortUnits(players);
            // Both lists are sorted, so two cursors merge them. A sprite goes first when the
            // current actor's bottom (y + footOffset) is at or past its sort index, plus
            // layerOffset unless the sprite is kind 1. For example, bottom 200 against index 180
            // with offset 10 draws the sprite first.
            screen.sortIndexA = 0;
            screen.sortIndexB = 0;
            screen.dummyActor.y = 10000;
            fallbackSprite.sortIndex = 10000;
            while(screen.sortIndexA < players.size() || screen.sortIndexB < Config.layers[3].size())
            {
                try
                {
                    screen.currentActor = screen.dummyActor;
                    currentSprite = fallbackSprite;
                    if(screen.sortIndexA < players.size())
                        screen.currentActor = (Actor)players.get(screen.sortIndexA);
                    if(screen.sortIndexB < Config.layers[3].size())
                        currentSprite = (WidgetGroup)Config.layers[3].get(screen.sortIndexB);
                    // For kind 1 only the second clause matters (bottom >= sortIndex); for any
                    // other kind only the first does (bottom >= sortIndex + layerOffset).
                    if(currentSprite != null && (currentSprite.kind == 1 || screen.currentActor.y + screen.currentActor.footOffset >= currentSprite.sortIndex + Config.layerOffset)
                            && (currentSprite.kind != 1 || screen.currentActor.y + screen.currentActor.footOffset >= currentSprite.sortIndex))
                    {
                        screen.sortIndexB++;
                        if(currentSprite.isVisible())
                            currentSprite.draw(g2);
                        continue;
                    }
                    screen.sortIndexA++;
                    // A null entry in layer 3 is skipped by advancing both cursors.
                    if(currentSprite == null)
                        screen.sortIndexB++;
                    Actor actor = screen.currentActor;
                    // In compact mode, any actor other than the target that is 120 or more from
                    // the local player takes the lighter renderWorld path.
                    if(!Game.compactMode ? false : actor == null ? false : target != null && actor == target ? false : Actor.distanceBetween(actor.x, actor.y, playerData.x, playerData.y) >= 120)
                    {
                        screen.currentActor.renderWorld(g2);
                        continue;
                    }
                    if(isRenderable(screen.currentActor))
                    {
                        // With voiceOn off, other player-type actors show only their names.
                        if(screen.currentActor.id != playerData.id && screen.currentActor.type == 0 && !voiceOn)
                        {
                            screen.currentActor.drawName(g2);
                            continue;
                        }
                        screen.currentActor.render(g2);
                    }
                }
                catch(Exception e) { }
            }
            if(lowerLayer != null)
                lowerLayer.draw(g2);
            for(int i = 0; i < Config.floatingIcons.size(); i++)
            {
                Particle icon = (Particle)Config.floatingIcons.get(i);
                // Icons drift by frameTick % 6 times their speed, repeating every 6 frames; at
                // tick 9 the offset is 3 * speedX.
                g2.drawRegion(BaseHandler.sprites, 0, 0, 12, 16, Config.transforms[icon.kind], icon.x + Game.frameTick % 6 * icon.speedX, icon.y + Game.frameTick % 6 * icon.speedY, 3);
                BaseHandler.drawText(g2, icon.text, icon.textX + Game.frameTick % 6 * icon.speedX, icon.textY + Game.frameTick % 6 * icon.speedY, icon.ticks);
            }

            if(effectsOn)
            {
                for(int i = 0; i < effects.size(); i++)
                {
                    Effect effect = (Effect)effects.get(i);
                    if(effect != null && (effectsOn || effect.target != null && effect.target.id == playerData.id) && effect.layer == 0 && !effect.removed && !effect.inactive)
                        effect.draw(g2);
                }

                for(int i = 0; i < particles.size(); i++)
                {
                    SpriteAnimation anim = (SpriteAnimation)particles.get(i);
                    if(anim != null)
                        anim.drawFront(g2);
                }

                // Floating numbers on layer 0 are drawn before those on layer 1.
                for(int i = 0; i < numbers.size(); i++)
                {
                    Effect number = (Effect)numbers.get(i);
                    if(number != null && number.layer == 0 && !number.removed && !number.inactive)
                        number.draw(g2);
                }

                for(int i = 0; i < numbers.size(); i++)
                {
                    Effect number = (Effect)numbers.get(i);
                    if(number != null && number.layer == 1 && !number.removed && !number.inactive)
                        number.draw(g2);
                }

            }
            if(Game.overlayStage != null)
                Game.overlayStage.draw(g2);
            paintLayer(g2, 4);
            paintLayer(g2, 5);
            if(effectsOn)
            {
                for(int i = 0; i < effects.size(); i++)
                {
                    Effect effect = (Effect)effects.get(i);
                    if(effect != null && (effectsOn || effect.target != null && effect.target.id == playerData.id) && effect.layer == 1 && !effect.removed && !effect.inactive)
                        effect.draw(g2);
                }

            }
            // Target sprite and label appear only in normal play and only while channel 1 is not
            // blocked.
            if(!isBlocked((byte)1) && target != null && playMode == 0)
            {
                if(target.type == 0 || target.type == 2)
                    target.drawSprite(g2, target.animation, 1);
                if(target.actorKind != 4 && (target.type == 0 || target.type == 1))
                    target.drawNameLabel(g2);
            }
            if(!isBlocked((byte)2))
            {
                for(int i = 0; i < players.size(); i++)
                {
                    Actor actor = (Actor)players.get(i);
                    if((actor != playerData || !LocalPlayer.ghostMode) && actor.overlay != null)
                        actor.overlay.draw(g2);
                }

            }
            Cursor.drawBottom(g2, true);
            // The HUD is drawn only while this screen is the current one.
            if(Game.currentScreen == screen)
            {
                if(playMode == 0)
                {
                    if(Config.mapType != 3 && !isBlocked((byte)1))
                        Cursor.drawHud(g2);
                    Game.draw(g2);
                    if(Game.currentScreen == Game.worldScreen && Config.mapType != 3 && !isBlocked((byte)1) && !Game.overlay.menuOpen && Game.activePopup == null && Game.loadingBar == null)
                    {
                        Cursor.drawTopBar(g2, 0, 0);
                        hudRenderer.drawCursor(g2);
                        Cursor.drawFooter(g2);
                    }
                    if(Config.mapType == 3)
                    {
                        // The progress bar is centred near the top: it starts 47 px left of
                        // centre, is 100 px wide, and has the player name 10 px above it.
                        Cursor.drawProgress(g2, Config.progressValue, Config.progressMax, GameCanvas.halfWidth - 47, GameCanvas.screenHeight / 8, 100, 12, 15);
                        Fonts.fontDefault.drawText(g2, LocalPlayer.playerName, GameCanvas.halfWidth, GameCanvas.screenHeight / 8 - 10, 2);
                    } else
                    if(!isBlocked((byte)1))
                    {
                        // While spectating, the selection view between the local player and
                        // spectateTarget replaces the top bar and buttons.
                        if(!spectating)
                        {
                            Cursor.drawTop(g2);
                            boolean showStatus = true;
                            if(Game.hideStatus)
                                showStatus = false;
                            Cursor.drawButtons(g2, 3, 3 + hudOffsetY, showStatus, Fonts.fontSmall);
                        } else
                        {
                            Cursor.drawSelection(g2, playerData, spectateTarget);
                        }
                    }
                } else
                if(Game.currentScreen == Game.worldScreen && !Game.overlay.menuOpen && Game.activePopup == null)
                {
                    Game.draw(g2);
                    Cursor.drawBottomHud(g2);
                    if(Game.useNewLayout)
                        screen.superDrawSoftKeys(g2);
                }
                Game.draw(g2);
                if(!isBlocked((byte)1))
                    hudRenderer.drawStatus(g2);
                // Soft keys or the command bar are drawn only when no popup, loading bar or
                // overlay menu is showing.
                if(Game.activePopup == null && Game.loadingBar == null && !Game.overlay.menuOpen)
                {
                    if(Game.useNewLayout)
                        screen.drawSoftKeys(g2);
                    else
                        screen.drawCommandBar(g2);
                }
                Cursor.drawPanel(g2);
                if(Cursor.subtitle == null)
                    Cursor.drawWidget(g2, GameCanvas.halfWidth - Cursor.iconWidth / 2, 0 + hudOffsetY, false, Cursor.iconImage);
                if(!isBlocked((byte)1))
                {
                    // Each boss panel is right-aligned 2 px from the edge, so width 80 on a 240 px
                    // screen gives x 158. The icon cycles frames 12 to 14 for kind 0, otherwise 15
                    // to 17, changing every 3 ticks; the hp gauge sits 13 px down and the mp gauge
                    // 5 px below that.
                    for(int i = 0; i < bigBossList.size(); i++)
                    {
                        Quest2 bar = (Quest2)bigBossList.get(i);
                        int offsetY = bar.y + hudOffsetY;
                        int x = GameCanvas.screenWidth - bar.width - 2;
                        int labelWidth = Fonts.fontDefault.getWidth(bar.label);
                        BaseHandler.drawPanel(g2, x, offsetY - 1, bar.width, 26);
                        if(bar.kind == 0)
                            BaseHandler.iconSheet.drawFrame(12 + Game.frameTick / 3 % 3, (x + bar.width / 2) - labelWidth / 2 - 4, offsetY + 6, 0, 3, g2);
                        else
                            BaseHandler.iconSheet.drawFrame(15 + Game.frameTick / 3 % 3, (x + bar.width / 2) - labelWidth / 2 - 4, offsetY + 6, 0, 3, g2);
                        BaseHandler.drawText(g2, bar.label, x + bar.width / 2 + 6, offsetY, 2);
                        offsetY += 13;
                        Cursor.drawGauge(g2, (byte)1, bar.hp, bar.maxHp, x + (bar.width - 44) / 2, offsetY, 10, 4, 44, -1, false, 0, false, 0);
                        offsetY += 5;
                        Cursor.drawGauge(g2, (byte)2, bar.mp, bar.maxMp, x + (bar.width - 44) / 2, offsetY, 10, 4, 44, -1, false, 0, false, 0);
                    }

                }
            }
        } else
        {
            // Outside the world, the map type selects which scene draws itself.
            if(Config.mapType == 5)
                Pet.draw(g);
            if(Config.mapType == 8)
                EventScene.draw(g);
            if(Config.mapType == 12)
                Tutorial.draw(g);
        }
        // These run every frame, whichever branch drew the scene.
        hudRenderer.finishDraw(g);
        ChatCommands.drawStatusMessage(g);
    }

    /**
     * An actor counts as drawable when it is visible or still moving; null never is.
     */
    private static boolean isRenderable(Actor actor) {
        if(actor == null)
            return false;
        if(Actor.isVisible(actor))
            return true;
        if(actor.isMoving())
            return true;
        return false;
    }

    /**
     * Draws every visible sprite of one layer in list order, leaving the last one in the shared
     * currentSprite field.
     */
    private static void paintLayer(ScreenGraphics g, int layer) {
        for(int i1 = 0; i1 < Config.layers[layer].size(); i1++) {
            currentSprite = (WidgetGroup)Config.layers[layer].get(i1);
            if(currentSprite.isVisible())
                currentSprite.draw(g);
        }
    }

    public final void update() {
        FriendRequests.sendPending();
        // Outside the world, only map types 8 and 12 drain the move queue after their tick, and
        // every path returns before the world logic below.
        if(!Config.inWorld) {
            if(Config.mapType == 5)
                Pet.update();
            if(Config.mapType == 8) {
                EventScene.tick();
                // The head is removed on every pass, so moves flagged removed are dropped without
                // being applied.
                while(0 < movingObjects.size()) {
                    Projectile move = (Projectile)movingObjects.get(0);
                    if(!move.removed)
                        applyMove(move);
                    movingObjects.removeAt(0);
                }
            }
            if(Config.mapType == 12) {
                Tutorial.tick();
                while(0 < movingObjects.size()) {
                    Projectile move = (Projectile)movingObjects.get(0);
                    if(!move.removed)
                        applyMove(move);
                    movingObjects.removeAt(0);
                }
                return;
            }
            return;
        }
        if(Game.overlayStage != null)
            Game.overlayStage.update();
        for(int i = 0; i < bigBossList.size(); i++)
        {
            Quest2 bar = (Quest2)bigBossList.get(i);
            bar.update();
        }
        if(Cursor.shakeTicks > -5)
            Cursor.shake();
        if(Game.background != null)
        {
            Game.background.tick();
            Game.background.update();
        }
        for(int i = 0; i < Config.layers[3].size(); i++)
        {
            WidgetGroup sprite = (WidgetGroup)Config.layers[3].get(i);
            if(sprite.kind == 1 || sprite.kind == 1)
                sprite.update();
        }

        // Moves are applied before skill hits, so actors created from a move this frame can
        // already receive hits.
        while(0 < movingObjects.size()) {
            Projectile move = (Projectile)movingObjects.get(0);
            if(!move.removed)
                applyMove(move);
            movingObjects.removeAt(0);
        }

        // skill hit packets: actor id/type, hp, skill id, then per-target hit data
        try {
            // Going offline breaks out with the current packet still queued, so it is parsed once
            // the network is back.
            while(0 < fireObjects.size()) {
                PacketBuffer packet = (PacketBuffer)fireObjects.get(0);
                try {
                    Actor actor;
                    if(!Network.isOnline)
                        break;
                    // The packet is dropped when the actor is unknown or, in compact mode, when a
                    // non-local actor is 240 or more away.
                    if((actor = Actor.findActor((int)packet.input().readShort(), packet.input().readByte())) == null
                            || Game.compactMode && playerData != actor && Actor.distanceBetween(playerData.x, playerData.y, actor.x, actor.y) >= 240) {
                        fireObjects.removeAt(0);
                        continue;
                    }
                    // The flash starts only when the hp bar was hidden; each hit keeps the bar
                    // shown for 150 ticks.
                    if(actor.hpBarTicks <= 0)
                        actor.flashTicks = 20;
                    actor.hpBarTicks = 150;
                    actor.hp = packet.input().readInt();
                    actor.maxHp = packet.input().readInt();
                    short skillId = packet.input().readShort();
                    byte hitCount;
                    // A zero or negative hit count drops the packet after hp has already been
                    // applied.
                    if((hitCount = packet.input().readByte()) <= 0) {
                        fireObjects.removeAt(0);
                        continue;
                    }
                    ObjectList hits = new ObjectList();
                    for(int indx = 0; indx < hitCount; indx++) {
                        short hitId = packet.input().readShort();
                        byte hitType = packet.input().readByte();
                        PositionHolder info = new PositionHolder(hitId, hitType);
                        int first = packet.input().readInt();
                        int extra = 0;
                        // The extra int is present in the stream only when the packet's flags are
                        // 0, so reading it in any other case would shift every later field.
                        if(packet.flags == 0)
                            extra = packet.input().readInt();
                        int second = packet.input().readInt();
                        byte statCount = packet.input().readByte();
                        // A negative stat count throws here; the inner catch swallows it and the
                        // packet is still removed below.
                        info.values = new int[statCount];
                        info.counts = new int[statCount];
                        info.extras = new int[statCount];
                        for(int i2 = 0; i2 < statCount; i2++) {
                            info.values[i2] = packet.input().readShort();
                            info.counts[i2] = packet.input().readShort();
                            info.extras[i2] = packet.input().readShort();
                        }

                        info.setPosition(first, second, extra);
                        hits.add(info);
                    }

                    actor.showSkillHits(new UnitInfo((short)-1, skillId), hits);
                }
                catch(Exception e) { }
                // Reached after success or a swallowed error, so a bad packet cannot block the
                // queue.
                fireObjects.removeAt(0);
            }
        }
        catch(Exception e) { }

        // Live actors update and recompute bottom for depth sorting. Player-type actors not
        // renderable for 1000 updates in a row are flagged removed.
        for(int j1 = 0; j1 < players.size(); j1++) {
            Actor actor = (Actor)players.get(j1);
            if(actor != null && !actor.removed) {
                actor.update();
                actor.bottom = actor.y + actor.footOffset;
                if(actor.type == 0) {
                    if(isRenderable(actor)) {
                        actor.idleTicks = 0;
                    } else {
                        actor.idleTicks++;
                        if(actor.idleTicks >= 1000)
                            actor.removed = true;
                    }
                    // The first other player-type actor seen while spectating becomes the spectate
                    // target if none is set.
                    if(spectating && actor != playerData && spectateTarget == null)
                        spectateTarget = actor;
                }
            } else
            if(Game.compactMode) {
                players.removeAt(j1);
                j1--;
            } else
            if(actor != null && actor.fadeTicks > 0) {
                actor.fadeTicks--;
                actor.update();
                actor.bottom = actor.y + actor.footOffset;
            } else {
                players.removeAt(j1);
                j1--;
            }
        }

        for(int i = 0; i < particles.size(); i++)
        {
            SpriteAnimation anim = (SpriteAnimation)particles.get(i);
            if(anim != null)
            {
                anim.update();
                if(anim.finished)
                    particles.removeAt(i);
            }
        }

        // The count covers only active effects updated this frame and bounds new effects through
        // hasEffectBudget.
        activeCount = 0;
        for(int j1 = 0; j1 < effects.size(); j1++) {
            Effect effect = (Effect)effects.get(j1);
            // Inactive effects stay in the list without updating, as free slots; only null or
            // removed ones are purged.
            if(effect != null && !effect.removed) {
                if(!effect.inactive) {
                    activeCount++;
                    effect.update();
                }
            } else {
                effects.removeAt(j1);
                j1--;
            }
        }
        for(int j1 = 0; j1 < numbers.size(); j1++) {
            Effect number = (Effect)numbers.get(j1);
            if(number != null && !number.removed) {
                if(!number.inactive)
                    number.update();
            } else {
                numbers.removeAt(j1);
                j1--;
            }
        }

        // When the countdown hits zero, hover is dropped only if it still points at the
        // cancel-fight button; from 1, the value goes to 0 and clears it.
        if(timerBuffs > 0 && --timerBuffs == 0 && super.hoverWidget == menuCancelFight)
            super.hoverWidget = null;
        // Free camera wins first. In normal play an unlocked camera follows another actor during
        // timerBuffs, otherwise the player; free-view modes use the pan position or pendingTarget.
        if(freeCamera) {
            ModeScreen.sharedData.setTarget(cameraBaseX - cameraOffsetX, cameraBaseY - cameraOffsetY, isSpecialMap());
        } else
        if(playMode == 0) {
            if(!cameraLocked) {
                boolean focused = false;
                if(timerBuffs > 0 && players.size() > 1) {
                    for(int i1 = 0; i1 < players.size(); i1++) {
                        Actor actor = (Actor)players.get(i1);
                        // On map 59 the camera follows the first actor of type 1; on other maps it
                        // follows the first actor that is not the local player.
                        if(Game.worldMap.mapId == 59) {
                            if(actor.type == 1) {
                                ModeScreen.sharedData.setCamera(actor.x - GameCanvas.screenWidth / 2, actor.y - (GameCanvas.screenHeight / 3 << 1));
                                focused = true;
                                break;
                            }
                        } else
                        if(actor != playerData) {
                            ModeScreen.sharedData.setCamera(actor.x - GameCanvas.screenWidth / 2, actor.y - (GameCanvas.screenHeight / 3 << 1));
                            focused = true;
                            break;
                        }
                    }
                    // The cancel-fight button is built once per focus period, made the hover
                    // widget and wrapped with a badge; map 59 never gets one.
                    if(menuCancelFight == null && Game.worldMap.mapId != 59) {
                        menuCancelFight = new Button(Strings.labelBack, 47, this);
                        Game.worldScreen.hoverWidget = Game.worldScreen.menuCancelFight;
                        Game.worldScreen.menuCancelFight = BaseHandler.withBadge(Game.worldScreen.menuCancelFight, 0);
                    }
                }
                if(!focused) {
                    // A 240 by 320 screen puts the camera at (px - 120, py - 212) normally, since
                    // 320 / 3 = 106 doubled is 212. On map type 7 it is py - 256, since 320 / 5 =
                    // 64 times 4 is 256.
                    if(Config.mapType == 7)
                        ModeScreen.sharedData.setCamera(playerData.x - GameCanvas.screenWidth / 2, playerData.y - (GameCanvas.screenHeight / 5 << 2));
                    else
                        ModeScreen.sharedData.setCamera(playerData.x - GameCanvas.screenWidth / 2, playerData.y - (GameCanvas.screenHeight / 3 << 1));
                }
            }
        } else
        if(pendingTarget == null) {
            ModeScreen.sharedData.setTarget(cameraBaseX - cameraOffsetX, cameraBaseY - cameraOffsetY, isSpecialMap());
        } else {
            ModeScreen.sharedData.setCamera(pendingTarget.x - GameCanvas.screenWidth / 2, pendingTarget.y - (GameCanvas.screenHeight / 3 << 1));
        }
        ModeScreen.sharedData.update();
        if(target != null && target.isDead()) {
            target = null;
            super.hoverWidget = null;
        }
        // The size is captured first and the head taken each pass, so exactly the effects queued
        // before this point are processed. Effects that fail prepare are discarded.
        int count = pendingEffects.size();
        for(int i = 0; i < count; i++) {
            Effect effect = (Effect)pendingEffects.get(0);
            if(effect.prepare()) {
                int slot;
                // A prepared effect goes to the first inactive slot, or is appended when none
                // exists.
                if((slot = findFirstFreeSlot(effects)) == effects.size())
                    effects.add(effect);
                else
                    effects.insertAt(effect, slot);
            }
            pendingEffects.removeAt(0);
        }
        Cursor.tickMessages();
        Cursor.tickChat();
        Cursor.tickNotices();
        if(lowerLayer != null)
            lowerLayer.tick();
        if(upperLayer != null)
            upperLayer.update();
        // With lifetime 18, frame 1 starts at tick 12 and frame 2 at tick 15. The spark is removed
        // at 18 if more than 20 are alive, otherwise once ticks pass 27; 100 ticks is the hard
        // cap.
        for(int i = 0; i < bulletList.size(); i++) {
            Particle spark = (Particle)bulletList.get(i);
            spark.ticks++;
            if(spark.state == 0) {
                if(spark.ticks == spark.lifetime / 6 << 2)
                    spark.frame = 1;
                if(spark.ticks == spark.lifetime / 6 * 5)
                    spark.frame = 2;
                if(spark.ticks >= spark.lifetime && bulletList.size() > 20 || spark.ticks > spark.lifetime + spark.lifetime / 2 || spark.ticks >= 100) {
                    bulletList.remove(spark);
                    i--;
                }
            }
        }
        if(weatherMode != 0) {
            for(int i = 0; i < snowflakes.size(); i++) {
                Particle flake = (Particle)snowflakes.get(i);
                flake.update();
                // A flake past the left edge restarts up to a quarter screen beyond the right
                // edge, on a row spaced 10 px by index: flake 3 sits near y 35.
                if(flake.x < -10) {
                    flake.x = GameCanvas.screenWidth + MathUtil.randomBelow(GameCanvas.screenWidth / 4);
                    flake.y = 5 + i * 10 + MathUtil.randomNonZero(4);
                    initParticle(flake);
                }
            }
        }
        // After 50 qualifying frames the notification button is pressed automatically and the
        // pending flag cleared.
        if(Game.notifyPending == 1) {
            if(Game.activePopup == null && Game.currentScreen == this)
                lockTicks++;
            if(lockTicks >= 50) {
                Game.notifyPending = 0;
                Game.worldScreen.menuNotify.press();
            }
        }
        // release cached assets in turns over a 4000-frame cycle
        int cycleTick;
        // Frame ticks 1000, 2000, 3000 and 3999 of each 4000-frame cycle release cache groups 2,
        // 3, 4 and 1; tick 2100 syncs players with the server.
        if((cycleTick = Game.frameTick % 4000) == 3999)
            clearStageAssets(1);
        else if(cycleTick == 1000)
            clearStageAssets(2);
        else if(cycleTick == 2000)
            clearStageAssets(3);
        else if(cycleTick == 3000)
            clearStageAssets(4);
        else if(cycleTick == 2100)
            Messenger.getInstance().syncPlayers(players);
        // While counting down, the map reloads when refreshCounter reaches 1000, and again at 10
        // remaining, when every layer is also re-sorted.
        if(Options.reloadCountdown > 0) {
            if(Config.refreshCounter == 1000) {
                Config.refreshCounter = 0;
                Game.worldMap.reload();
            }
            if(--Options.reloadCountdown == 10) {
                Game.worldMap.reload();
                for(int i1 = 0; i1 < Config.layers.length; i1++)
                    MathUtil.sortUnits(Config.layers[i1]);
            }
        }
    }

    /**
     * Refuses new non-local effects above 20 active in compact mode or above 100 otherwise; 21
     * active in compact mode refuses.
     */
    private static boolean hasEffectBudget() {
        if(Game.compactMode && activeCount > 20 || activeCount > 100)
            return false;
        return true;
    }

    /**
     * Flags queued moves with the id and type 0 as removed, so the drain loops drop them without
     * applying.
     */
    public static void removeEffectsFor(short id, byte type) {
        for(int i = 0; i < movingObjects.size(); i++) {
            Projectile move = (Projectile)movingObjects.get(i);
            if(id == move.id && move.type == 0)
                move.removed = true;
        }
    }

    /**
     * Each stage value releases its own cache group with age 120. Stage 1 also flags inactive
     * effects removed and stage 3 inactive numbers, so the next update purges them. A collection
     * is requested afterwards.
     */
    public static void clearStageAssets(int stage) {
        if(stage == 0 || stage == 1) {
            Cache.releaseAll(SpriteAnimation.cache, 120, false);
            Cache.release(Cache.stageB, 120, false);
            Cache.release(Cache.stageC, 120, false);
            Cache.release(Cache.stageD, 120, false);
            for(int i1 = 0; i1 < effects.size(); i1++) {
                Effect effect = (Effect)effects.get(i1);
                if(effect.inactive)
                    effect.removed = true;
            }

        } else
        if(stage == 0 || stage == 2) {
            Cache.release(Cache.stageM, 120, false);
            Cache.release(Cache.stageN, 120, false);
            CacheLoader.expire(CacheLoader.entryCache, 240);
            Cache.release(Cache.stageO, 120, false);
        } else
        if(stage == 0 || stage == 3) {
            Cache.release(Cache.stageE, 120, false);
            Cache.release(Cache.stageF, 120, false);
            Cache.release(Cache.stageG, 120, false);
            Cache.release(Cache.stageH, 120, false);
            for(int i1 = 0; i1 < numbers.size(); i1++) {
                Effect number = (Effect)numbers.get(i1);
                if(number.inactive)
                    number.removed = true;
            }

        } else
        if(stage == 0 || stage == 4) {
            Cache.release(Cache.stageI, 120, false);
            Cache.release(Cache.stageJ, 120, false);
            Cache.release(Cache.stageK, 120, false);
            Cache.release(Cache.stageL, 120, false);
        }
        System.gc();
    }

    /**
     * An unknown id creates a placeholder actor and asks the server for its details: type 1
     * becomes a monster, types 0 and 2 a player unit with variant 0 or 2. Any other type is
     * ignored.
     */
    private static void applyMove(Projectile move) {
        Actor actor;
        if((actor = Actor.findActor((int)move.id, move.type)) == null)
        {
            if(move.type == 1)
            {
                Monster3 monster = new Monster3(move.id, move.x, move.y);
                players.add(monster);
                Messenger.getInstance().requestMonsterInfo(move.id);
                monster.zone = Game.currentZone;
                return;
            }
            if(move.type == 0 || move.type == 2)
            {
                Actor player = new PlayerUnit(move.id, move.type, "", move.x, move.y);
                player.variant = MathUtil.randomBelow(2) == 0 ? 0 : 2;
                players.add(player);
                Messenger.getInstance().requestPlayerInfo(move.id);
                player.zone = Game.currentZone;
                return;
            }
        } else
        if(Actor.distanceBetween(actor.serverX, actor.serverY, move.x, move.y) >= actor.syncRange)
        {
            if(actor == playerData)
            {
                actor.serverX = move.x;
                actor.serverY = move.y;
                actor.moved = true;
                return;
            }
            if(actor.actorKind != 2 && actor.actorKind != 4 && actor.overlayAction == null)
            {
                // A negative idle timer restarts at 1 to 10 from the frame tick, staggering
                // actors; tick 47 gives 8.
                if(actor.idleTimer < 0)
                    actor.idleTimer = Game.frameTick % 10 + 1;
                actor.targetX = move.x;
                actor.targetY = move.y;
            }
        }
    }

    public final void handleInput() {
        // Normal play hands input to the local player. Free-view modes pan 10 px per frame in one
        // direction, checking keys 0, 2, 1, 3 in that order.
        if(playMode == 0) {
            if(playerData != null)
                playerData.handleInput();
        } else {
            boolean moved = false;
            if(Game.keyHeld(0)) {
                cameraOffsetX += 10;
                moved = true;
            } else
            if(Game.keyHeld(2)) {
                cameraOffsetX -= 10;
                moved = true;
            } else
            if(Game.keyHeld(1)) {
                cameraOffsetY += 10;
                moved = true;
            } else
            if(Game.keyHeld(3)) {
                cameraOffsetY -= 10;
                moved = true;
            }
            if(moved) {
                hintTimer = 40;
                // The first pan only captures the camera position as the base and zeroes the
                // offsets. Later pans clamp so base minus offset stays between 0 and the maximum:
                // base 100 with offset 110 clamps the offset to 100, giving 0.
                if(!freeCamera) {
                    cameraBaseX = ModeScreen.sharedData.x;
                    cameraBaseY = ModeScreen.sharedData.y;
                    cameraOffsetX = 0;
                    cameraOffsetY = 0;
                    freeCamera = true;
                } else {
                    if(cameraBaseX - cameraOffsetX <= 0)
                        cameraOffsetX = cameraBaseX;
                    if(cameraBaseX - cameraOffsetX >= ModeScreen.sharedData.maxX)
                        cameraOffsetX = cameraBaseX - ModeScreen.sharedData.maxX;
                    if(cameraBaseY - cameraOffsetY <= 0)
                        cameraOffsetY = cameraBaseY;
                    if(cameraBaseY - cameraOffsetY >= ModeScreen.sharedData.maxY)
                        cameraOffsetY = cameraBaseY - ModeScreen.sharedData.maxY;
                }
            }
        }
        super.handleInput();
    }

    /**
     * Outside the world, map types 5, 8 and 12 forward the hold to the pet handler. In the world,
     * normal play syncs the HUD and other modes reset it, both only while this is the world
     * screen.
     */
    public final void onPointerHold() {
        super.onPointerHold();
        if(!Config.inWorld) {
            if(Config.mapType == 5 || Config.mapType == 8 || Config.mapType == 12)
                Pet.onPointerHold();
            return;
        }
        if(Game.currentScreen == Game.worldScreen) {
            if(playMode == 0) {
                hudRenderer.sync();
                return;
            }
            hudRenderer.resetHud();
        }
    }

    /**
     * Boats live in both boats and layer 3 so the depth merge draws them; skipping the sort lets a
     * batch of adds sort once at the end.
     */
    public static void addPlayerBoat(EntryList boat, boolean doSort) {
        boats.add(boat);
        Config.layers[3].add(boat);
        if(doSort)
            MathUtil.sortUnits(Config.layers[3]);
    }

    /**
     * Removes from both lists so the boat is neither tracked nor drawn.
     */
    public static void removeBoat(EntryList boat) {
        boats.remove(boat);
        Config.layers[3].remove(boat);
    }

    public static void addPlayer(Actor actor) {
        players.add(actor);
    }

    public static WidgetGroup createTextObject(String key, String text) {
        return new TextObject(text);
    }

    /**
     * Flags every actor removed except the local player and type 10 actors owned by it; update
     * then purges them. Boats and the dirty rectangle are cleared.
     */
    public static void resetMatch() {
        for(int i = 0; i < players.size(); i++) {
            Actor actor = (Actor)players.get(i);
            if(actor != playerData && (actor.type != 10 || actor.ownerId != playerData.id))
                actor.removed = true;
        }

        boats.clear();
        Game.worldScreen.dirtyColor = 0;
        Game.worldScreen.dirtyX = 0;
        Game.worldScreen.dirtyY = 0;
        Game.worldScreen.dirtyW = 0;
        Game.worldScreen.dirtyH = 0;
        Game.worldScreen.dirtyFlag = false;
    }

    /**
     * Removes every type 2 actor; the index is stepped back so the entry shifted into place is
     * still checked.
     */
    public static void removeDeadPlayers()
    {
        for(int i = 0; i < players.size(); i++)
        {
            Actor actor = (Actor)players.get(i);
            if(actor.type == 2)
            {
                players.remove(actor);
                i--;
            }
        }

    }

    /**
     * Returns the first entry that is inactive but not removed, or the list size when there is
     * none. Inactive at index 2 of five returns 2; none returns 5.
     */
    public static int findFirstFreeSlot(ObjectList list) {
        int size = list.size();
        for(int i = 0; i < list.size(); i++) {
            Effect effect = (Effect)list.get(i);
            if(effect.inactive && !effect.removed)
                return i;
        }

        return size;
    }

    /**
     * Effects owned by the local player skip the budget check; others are dropped when over
     * budget. Accepted effects wait in pendingEffects until update.
     */
    public static void addProjectileEffect(short id, int kind, int x, int y, int value, byte dir, Actor owner) {
        if(owner != playerData && !hasEffectBudget())
            return;
        Popup ef = new Popup(id, (byte)kind, x, y, value, dir, owner);
        pendingEffects.add(ef);
    }

    public static void addShortEffect(short id, int kind, int x, int y, byte dir, Actor owner) {
        if(owner != playerData && !hasEffectBudget())
            return;
        Popup ef = new Popup(id, (byte)kind, x, y, dir, owner);
        pendingEffects.add(ef);
    }

    public static void addLongEffect(short id, int kind, int x1, int y1, int x2, int y2, byte dir, Actor owner) {
        if(owner != playerData && !hasEffectBudget())
            return;
        Popup ef = new Popup(id, (byte)kind, x1, y1, x2, y2, dir, owner);
        pendingEffects.add(ef);
    }

    public static void addStampEffect(short p_id, int p_kind, int p_offX, int p_offY,
            short p_radius, byte p_dir, byte p_count, Actor p_owner) {
        addStampEffectTimed(p_id, p_kind, p_offX, p_offY, p_radius, p_dir, p_count, p_owner, 0);
    }

    /**
     * Builds the effect without queuing it or checking the budget; the caller decides what to do
     * with it.
     */
    public static Effect createStampEffect(short p_id, int p_kind, int p_offX, int p_offY,
            short p_radius, byte p_dir, byte p_count, Actor p_owner) {
        return new Popup(p_id, (byte)p_kind, p_offX, p_offY, p_radius, p_dir, p_count, p_owner, 0);
    }

    /**
     * Same as addStampEffect, with a parent id handed to the effect.
     */
    public static void addStampEffectTimed(short p_id, int p_kind, int p_offX, int p_offY,
            short p_radius, byte p_dir, byte p_count, Actor p_owner, int p_parentId) {
        if(p_owner != playerData && !hasEffectBudget()) {
            return;
        }
        Popup fx = new Popup(p_id, (byte)p_kind, p_offX, p_offY, p_radius, p_dir, p_count, p_owner, p_parentId);
        pendingEffects.add(fx);
    }

    /**
     * Result, item and command effects are queued with no budget check.
     */
    public static void addResultEffect(UnitInfo result, Actor owner, ObjectList targets) {
        BossStage ef = new BossStage(result.id, 0, owner, targets);
        pendingEffects.add(ef);
    }

    public static void addItemEffect(short id, Actor source, PositionHolder target, int offX, int offY) {
        ObjectList targets = new ObjectList();
        targets.add(target);
        BossStage ef = new BossStage(-1, 0, source, targets, offX, offY);
        pendingEffects.add(ef);
    }

    public static void addCommandEffect(UnitInfo result, Actor owner) {
        BossStage ef = new BossStage(result, owner, result.posX, result.posY, result.duration);
        pendingEffects.add(ef);
    }

    /**
     * Floating texts reuse the first inactive slot in numbers the same way effects do.
     */
    public static void addFloatingText(String text, int x, int y, byte color) {
        FloatingText label = new FloatingText(text, x, y, color);
        int slot;
        if((slot = findFirstFreeSlot(numbers)) == numbers.size()) {
            numbers.add(label);
            return;
        }
        numbers.insertAt(label, slot);
    }

    public static void addFloatingText(String text, int x, int y, byte color, TextStyle style, int value) {
        FloatingText label = new FloatingText(text, x, y, color, style, value);
        int slot;
        if((slot = findFirstFreeSlot(numbers)) == numbers.size()) {
            numbers.add(label);
            return;
        }
        numbers.insertAt(label, slot);
    }

    public static void addFloatingNumber(int value, int x, int y, int kind, byte color) {
        FloatingText label = new FloatingText(value, x, y, kind, color);
        int slot;
        if((slot = findFirstFreeSlot(numbers)) == numbers.size()) {
            numbers.add(label);
            return;
        }
        numbers.insertAt(label, slot);
    }

    public static Effect createBlastEffect(short id, int kind, int x, int y, byte dir, Actor owner) {
        return new Popup(id, (byte)0, x, y, dir, null);
    }

    public static Effect createTimedEffect(short id, int kind, int x1, int y1, int x2, int y2) {
        return new Popup(id, (byte)kind, x1, y1, x2, y2, (byte)0, null);
    }

    public static Effect createFixedEffect(short id, int kind, int x, int y, int value, byte dir, Actor owner) {
        return new Popup((short)144, (byte)1, x, y, 2300, (byte)0, null);
    }

    /**
     * Turns weather off, removes its particles and clears every actor's flagged mark used by the
     * weather scene.
     */
    public static void resetEffects() {
        weatherMode = 0;
        snowflakes.clear();
        for(int i = 0; i < players.size(); i++) {
            Actor actor = (Actor)players.get(i);
            if(actor.flagged)
                actor.flagged = false;
        }

    }

    /**
     * One particle per 10 px of screen height, so a 320 px screen gets 32.
     */
    public static void initRainEffects() {
        int num = GameCanvas.screenHeight / 10;
        weatherMode = 1;
        snowflakes.clear();
        for(int i1 = 0; i1 < num; i1++) {
            Particle flake = new Particle();
            initParticle(flake);
            snowflakes.add(flake);
        }

    }

    /**
     * Particles drift left at 25 to 35 per step. The height is a value from 2 to 7 halved with
     * integer division, so 7 gives 3. Roughly one in four takes the alternate colour, and kind is
     * drawn from a narrower range inside the band.
     */
    private static Particle initParticle(Particle p) {
        p.speedX = -MathUtil.randomInRange(25, 35);
        p.width = MathUtil.randomInRange(16, 30);
        p.height = MathUtil.randomInRange(2, 7) / 2;
        p.color = -806463;
        if(MathUtil.randomBelow(4) == 3)
            p.color = -985749;
        if(p.y >= GameCanvas.screenHeight / 4 * 3 - hudBandHalf - 12 && p.y <= GameCanvas.screenHeight / 4 * 3 + hudBandHalf + 12)
            p.kind = MathUtil.randomBelow(4);
        else
            p.kind = MathUtil.randomBelow(10);
        return p;
    }

    /**
     * Any mode change drops free panning. A nonzero mode also clears the followed actor, sets the
     * free-view soft keys, snaps the camera to the player and uses its target as the pan base.
     */
    public final void setPlayMode(byte mode) {
        playMode = mode;
        freeCamera = false;
        cameraOffsetX = 0;
        cameraOffsetY = 0;
        if(playMode != 0) {
            hasTarget = true;
            pendingTarget = null;
            super.hoverWidget = null;
            focusWidget = menuBuy;
            selectedWidget = menuSell;
            ModeScreen.sharedData.setCamera(playerData.x - GameCanvas.screenWidth / 2, playerData.y - (GameCanvas.screenHeight / 3 << 1));
            cameraBaseX = ModeScreen.sharedData.targetX;
            cameraBaseY = ModeScreen.sharedData.targetY;
        }
    }

    public static void setCameraLocked(boolean locked) {
        cameraLocked = locked;
    }

    /**
     * Skipped in compact mode or beyond 100 sparks. At 50 or more sparks the lifetime drops from
     * 15 to 25 ticks down to 8 to 15, so crowded bursts clear sooner.
     */
    public static void addSpawnEffect(byte kind, int x, int y, int frameKind, byte seed) {
        if(!Game.compactMode && bulletList.size() <= 100) {
            Particle spark = new Particle(x + MathUtil.randomNonZero(2), y + MathUtil.randomNonZero(2));
            spark.state = 0;
            spark.variant = seed % 2;
            if(bulletList.size() < 50)
                spark.lifetime = MathUtil.randomInRange(15, 25);
            else
                spark.lifetime = MathUtil.randomInRange(8, 15);
            spark.kind = frameKind;
            bulletList.add(spark);
        }
    }

    /**
     * Queues a fixed short effect at the position with no owner, so it faces the budget check.
     */
    public static void spawnDrop(short id, int x, int y, int dir) {
        addShortEffect((short)157, 0, x, y, (byte)dir, null);
    }

    /**
     * commandQueue must already be non-null; cinitclone does not create it.
     */
    public static void queueCommand(int kind, int value) {
        TutorialStep cmd = new TutorialStep(kind, value);
        commandQueue.add(cmd);
    }

    public static void sendChat(String message) {
        Messenger.getInstance().sendChat(message);
    }

    /**
     * Adds the line to the chat window, adds a second line with the filtered label if the filter
     * blocks it, records it as a message and opens the window.
     */
    public static void addChatMessage(String message) {
        Game.chatWindow.addLine(message, "", "", (byte)0, true);
        if(ChatFilter.isBlocked(1, message))
            Game.chatWindow.addLine(message, "", Strings.labelFiltered, (byte)0, true);
        ActorTemplate.addMessage(-1, (byte)2, message, "", 0, 0);
        Game.chatWindow.open(Game.worldScreen);
    }

    /**
     * Besides chat, draw uses channels 1 and 2 to hide target markers, the HUD and actor overlays.
     * forceLock blocks every channel.
     */
    public static boolean isBlocked(byte channel) {
        if(forceLock)
            return true;
        if(channel == 0 && !allowAllChatFlag)
            return true;
        if(channel == 1 && !allowTeamChat)
            return true;
        if(channel == 2 && !allowPrivateChat)
            return true;
        return false;
    }

    /**
     * Maps 100 and 101 pass true to the camera's setTarget.
     */
    private static boolean isSpecialMap() {
        if(Game.worldMap.mapId != 100 && Game.worldMap.mapId != 101)
            return false;
        return true;
    }

    /**
     * Returns the target's id while its alive timer is positive. Otherwise it returns the first
     * live actor in list order within 160 of the player, which need not be the closest, or -1.
     */
    public static short findNearestPlayerId() {
        if(target != null && target.aliveTimer > 0)
            return target.id;
        for(int i = 0; i < players.size(); i++) {
            Actor actor = (Actor)players.get(i);
            if(!actor.removed && actor.aliveTimer > 0 && Actor.distanceBetween(playerData.x, playerData.y, actor.x, actor.y) <= 160)
                return actor.id;
        }

        return -1;
    }

    public static void addProjectile(short type, int x, int y) {
        SpriteAnimation anim = new SpriteAnimation(type, x, y);
        particles.add(anim);
    }

    /**
     * Finds a queued, not-removed move by id and type, or null.
     */
    public static Projectile findMove(short id, byte type) {
        for(int i = 0; i < movingObjects.size(); i++) {
            Projectile move = (Projectile)movingObjects.get(i);
            if(!move.removed && move.id == id && move.type == type)
                return move;
        }

        return null;
    }

    public static Actor findPlayerById(short id) {
        for(int i = 0; i < players.size(); i++) {
            Actor actor = (Actor)players.get(i);
            if(actor != null && actor.id == id)
                return actor;
        }

        return null;
    }

    /**
     * Nulls every static list and resets flags; static methods that touch the lists fail until
     * cinitclone runs again.
     */
    public static void clears() {
        playerData = null;
        target = null;
        selectedPlayer = null;
        spectateTarget = null;
        players = null;
        pendingEffects = null;
        effects = null;
        numbers = null;
        boats = null;
        movingObjects = null;
        fireObjects = null;
        particles = null;
        currentSprite = null;
        fallbackSprite = null;
        hudRenderer = null;
        menuCurrent = null;
        menuExtra = null;
        menuLeave = null;
        readyCount = 0;
        freeCamera = false;
        cameraLocked = false;
        spectating = false;
        cameraOffsetX = 0;
        cameraOffsetY = 0;
        cameraBaseX = 0;
        cameraBaseY = 0;
        hintTimer = 0;
        phase = 0;
        lowerLayer = null;
        upperLayer = null;
        playMode = 0;
        pendingTarget = null;
        hasTarget = false;
        showNames = false;
        chatEnabled = false;
        effectsOn = false;
        voiceOn = false;
        commandQueue = null;
        lastLevel = 0;
        lastState = 0;
        timerBuffs = 0;
        hudOffsetY = 0;
        bigBossList = null;
        autoAim = false;
        showGrid = false;
        allowAllChat = false;
        blockInput = false;
        allowTeamChat = false;
        allowPrivateChat = false;
        forceLock = false;
        allowAllChatFlag = false;
        showDebug = false;
        lowQuality = false;
        showFps = false;
        showHints = false;
        inBattle = false;
        statusIcon = null;
        paused = false;
        weatherMode = 0;
        shakeX = 0;
        shakeY = 0;
        snowflakes = null;
        hudBandHalf = 0;
        activeCount = 0;
        lockTicks = 0;
        bulletList = null;
    }

    /**
     * Gives draw access to the base ModeScreen soft-key drawing.
     */
    private void superDrawSoftKeys(ScreenGraphics graphics) {
        super.drawSoftKeys(graphics);
    }

}
