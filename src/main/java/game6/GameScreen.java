/*
 * Runs the main in-world game screen. Most of its state is static: lists of actors, effects,
 * floating numbers, boats, movement orders and skill packets, plus camera and visibility flags.
 * Each tick, onShow drains queued movement orders and skill packets into actors, updates and
 * prunes the lists, moves queued effects into effectList, steers the camera and spreads cache
 * trimming over a 4000-tick cycle. draw then paints the map layers, merges actors and layer-3
 * objects by depth, and adds effects and the HUD on top. handleCommand turns the command codes
 * carried by the ActionButtons into network sends, popups and setting toggles. cinitclone fills
 * the static lists and clears sets them to null, so after clears nothing here may run until
 * cinitclone is called again.
 */
package game6;

import game6.com.silvershield.onepiece.GameMidlet;

/**
 * One instance is kept as GameState3.gameScreen, and the static helpers below reach instance
 * fields such as the minimap rectangle and menuViewOther through it.
 */
public final class GameScreen extends BaseScreen2 {
    /**
     * The client's own player; code across the class tests identity against it to decide what is
     * drawn, kept or throttled.
     */
    public static Player mainPlayer;
    /**
     * The actor currently selected; onShow sets it back to null once it reports isRemoved and also
     * clears the centre soft key; commands 0 and 9 act on it.
     */
    public static Actor localPlayer;
    /**
     * The actor that target commands (11, 15, 20, 28, 35, 41, 42, 52, 53, 54, 58) send to; when it
     * is null those cases break out of the switch and do nothing.
     */
    public static Actor targetPlayer;
    /**
     * In zoomMode onShow fills this with the first other type-0 actor it meets while it is still
     * null; the HUD then draws duel info for mainPlayer against it.
     */
    public static Actor lastTarget;
    /**
     * Every actor on the map, the main player included; it is sorted before drawing so the depth
     * merge can walk it in order, and actors flagged removed are pruned in onShow.
     */
    public static ObjectList playersList;
    /**
     * Staging list: the addEffect family appends here; on the next onShow each entry gets one
     * start() call, and only the ones that return true move into effectList.
     */
    private static ObjectList effectQueueTmp;
    public static ObjectList effectList;
    /**
     * Floating number and text effects; new ones take the slot of an idle, not-removed entry when
     * findFreeSlot finds one, so the list does not grow without bound.
     */
    public static ObjectList numberList;
    /**
     * Units registered through addUnit, which also puts them into layer 3 so they take part in the
     * depth merge.
     */
    public static ObjectList boatList;
    /**
     * Movement orders waiting to be applied; onShow drains it from the head, and orders flagged
     * handled are dropped without being applied.
     */
    public static ObjectList moveObjList;
    /**
     * Raw skill packets waiting to be decoded; onShow reads them from the head while a session is
     * logged in.
     */
    public static ObjectList fireObjList;
    /**
     * EffectPlayer animations drawn in two passes, one behind and one in front of the actors, and
     * removed once they report finished.
     */
    private static ObjectList dynamicList;
    /**
     * Cursor into playersList for the depth merge in draw; reset to 0 before each merge.
     */
    private int loopPlayerIndex;
    /**
     * Cursor into the layer-3 list for the same merge.
     */
    private int loopHitIndex;
    private Actor currentActor;
    /**
     * Placeholder used once playersList is exhausted; draw gives it y 10000, so in the depth test
     * the remaining layer-3 objects are drawn ahead of it.
     */
    private Actor dummyActor = new Actor();
    /**
     * Shared scratch slot: renderLayer and the depth merge both store the object they are drawing
     * here.
     */
    private static GameObject currentHitList;
    /**
     * Placeholder used once layer 3 is exhausted; draw gives it y 10000, so actors normally sort
     * ahead of it and are drawn.
     */
    private static GameObject hitSentinel;
    /**
     * Draws the HUD overlay, chat, cursor and clipped city view, and takes key input in onResume.
     */
    public static ClientState cityView;
    /**
     * Each ActionButton below gets a label, a command code and sometimes an argument; the codes
     * and arguments match the cases of handleCommand.
     */
    public ActionButton menuTalk;
    public ActionButton menuLeave;
    public ActionButton menuChoice;
    public ActionButton menuCloseChatConfirm;
    public ActionButton menuMain;
    public ActionButton menuActions;
    public ActionButton menuToggle;
    public ActionButton menuItems;
    public ActionButton menuRequest;
    public ActionButton menuCloseChat;
    private ActionButton menuChat;
    public ActionButton menuChatTarget;
    public ActionButton menuOptions;
    public ActionButton menuManager;
    public ActionButton menuInvite;
    public ActionButton menuParty;
    public ActionButton menuGroup;
    public ActionButton menuFriends;
    public ActionButton menuTouchMode;
    public ActionButton menuReport;
    public ActionButton menuConfirmLeave;
    public ActionButton menuViewInfo;
    public ActionButton menuWatch;
    public ActionButton menuExitView;
    public ActionButton menuCancelChat;
    public ActionButton menuMessage;
    public ActionButton menuChallenge;
    public ActionButton menuAccount;
    private ActionButton menuAccountSend;
    private ActionButton menuMore;
    public ActionButton menuGuild;
    public ActionButton menuGuildJoin;
    public ActionButton menuGuildInvite;
    private ActionButton menuCameraView;
    private ActionButton menuGameOptions;
    private ActionButton menuUpgrades;
    private ActionButton menuAllowInvites;
    private ActionButton menuAllowTrades;
    private ActionButton menuViewOther;
    public ActionButton menuInvites;
    public ActionButton menuQuickChat;
    public ActionButton menuSelectTarget;
    public ActionButton menuLockChat;
    private ActionButton menuShowChat;
    private ActionButton menuChatFilter;
    public ActionButton menuTargetAction;
    public ActionButton menuSpecial;
    private ActionButton menuShowEffects;
    private ActionButton menuShowOthers;
    /**
     * Built with command 9, which attacks localPlayer.
     */
    public static ActionButton menuSelected;
    public static ActionButton menuSecondary;
    /**
     * Built with command 12, which closes chat input and sends its text.
     */
    public static ActionButton menuSendChat;
    /**
     * Number of friend entries flagged online, recalculated by countReadyPlayers.
     */
    public static int readyPlayerCount;
    /**
     * True while the spectator camera is being panned; onShow then moves the camera to base minus
     * offset instead of following an actor.
     */
    public static boolean cameraDragging;
    /**
     * When true, normal-view onShow leaves the camera where it is.
     */
    public static boolean cameraLocked;
    /**
     * When set, onShow picks lastTarget and the HUD draws duel info instead of the status and info
     * box.
     */
    public static boolean zoomMode;
    /**
     * Pan distance from the base position, changed 10 at a time by direction keys in spectator
     * mode and clamped so the camera stays inside 0..maxX.
     */
    public static int cameraOffsetX;
    public static int cameraOffsetY;
    /**
     * Camera position saved when panning starts or spectator mode is entered; the pan target is
     * base minus offset.
     */
    public static int cameraBaseX;
    public static int cameraBaseY;
    public static int cameraTimer;
    public static int pendingAction;
    /**
     * Drawn on top of the actors each frame (drawTop) and updated with updateTop.
     */
    public static Trigger effectLayerA;
    /**
     * Drawn below the actors (drawBottom) and updated with updateBottom.
     */
    public static Trigger effectLayerB;
    /**
     * 0 is normal play; any other value switches to spectator controls: keys pan the camera, soft
     * keys become watch and exit, and markers and the normal HUD are hidden.
     */
    public static byte viewState;
    /**
     * Actor the spectator camera centres on, chosen through command 31; when it is null the camera
     * follows the manual pan.
     */
    public static Actor pointTarget;
    public static boolean touchActive;
    public static boolean touchFlag;
    /**
     * Toggled by command 55 and persisted; it decides whether the settings menu shows Show Chat as
     * checked.
     */
    public static boolean chatVisible;
    /**
     * Toggled by command 60, the entry labelled with showEffects; while false, effectList,
     * dynamicList and numberList are not drawn at all.
     */
    private static boolean playersVisible;
    /**
     * Toggled by command 61; while false, other type-0 actors are drawn with drawWithoutName.
     */
    private static boolean namesVisible;
    /**
     * One dialog slot shared by the message prompt (command 33) and the account input (command
     * 36).
     */
    private MenuScreen chatDialog;
    /**
     * Tells which setup chatDialog holds, so command 33 can reuse an existing message dialog and
     * only clear its text.
     */
    private boolean chatDialogIsMessage;
    /**
     * TutorialBubble highlights appended by addHighlight.
     */
    public static ObjectList hitQueue;
    /**
     * Command 6 calls TutorialBubble.onScreenAction when this is 10, 14, 15 or 16.
     */
    public static int selectedIndex;
    public static int selectedSub;
    /**
     * Counts down once per onShow; while it is above zero and more actors are present, the camera
     * looks at another actor, and reaching zero removes menuViewOther from the centre key.
     */
    public static int cooldownTicks;
    /**
     * Vertical shift added to the top info box and to the boss panel positions.
     */
    public static int menuOffset;
    /**
     * StatusEffect bosses, drawn behind the map and as health and energy panels down the right
     * edge.
     */
    public static ObjectList bigBossList;
    public static boolean hudVisible;
    public static boolean autoMove;
    /**
     * Toggled by command 43; here it only sets the check mark on the camera view entry.
     */
    public static boolean wideView;
    public static boolean compactMode;
    /**
     * Part 1 (HUD, selection marker, HP bar, status) is shown only while this is true; see
     * isMenuLocked.
     */
    public static boolean lockOne;
    /**
     * Part 2 (chat bubbles) is shown only while this is true.
     */
    public static boolean lockTwo;
    /**
     * When true, isMenuLocked reports every part as locked.
     */
    public static boolean lockAll;
    /**
     * Part 0 counts as locked while this is false.
     */
    public static boolean lockZero;
    public static boolean showBubble;
    public static boolean showHud;
    public static boolean showMinimap;
    public static boolean showTimer;
    public static boolean showInfo;
    public static PlayerData playerData;
    public static boolean showDebug;
    /**
     * Rectangle highlighted with minimapAlpha after the map is drawn, but only while minimapW is
     * above zero and minimapDirty is false; resetPlayers zeroes it.
     */
    public int minimapX;
    public int minimapY;
    public int minimapW;
    public int minimapH;
    public int minimapAlpha;
    /**
     * When true, the whole map area is tinted with minimapAlpha instead of the rectangle.
     */
    public boolean minimapDirty = false;
    /**
     * Non-zero switches draw to the cutscene backdrop with sparks; spawnSparks sets it to 1 and
     * clearSparks to 0.
     */
    public static byte mapMode;
    /**
     * Recomputed at the start of each draw from Config.shakeTicks and applied as a translate
     * before the camera offset.
     */
    public static int shakeOffsetX;
    public static int shakeY;
    private static ObjectList sparkList;
    /**
     * Half height of the backdrop band centred at three quarters of the screen height; with a
     * 320-pixel screen it is 53, so the band runs from 187 to 293.
     */
    private static int sparkSize;
    /**
     * Number of non-idle effects counted in the last onShow; canSpawnEffects compares it with its
     * limits.
     */
    private static int activeUnitCount;
    /**
     * Counts active ticks while hintState is 1; at 50 the chat filter menu is opened once.
     */
    private static int idleTicks;
    /**
     * Short-lived Particle sprites; kind 0 entries are drawn from particleSprite and age out in
     * onShow.
     */
    private static ObjectList floatingTextList;

    static {
        // Registers the class and fills all static state when the class loads.
        Static.regClass(102);
        cinitclone();
    }

    /**
     * Resets static state to starting values: empty lists, everything visible, lockOne, lockTwo
     * and lockZero on, and no selection. Fields it does not assign, such as targetPlayer,
     * hitQueue, effectLayerA/B and playerData, keep whatever they held.
     */
    public static void cinitclone() {
        mainPlayer = new Player();
        localPlayer = null;
        lastTarget = null;
        playersList = new ObjectList("GameScreen.vecPlayers");
        effectQueueTmp = new ObjectList("GameScreen.vecEffTam");
        effectList = new ObjectList("GameScreen.vecEffect");
        numberList = new ObjectList("GameScreen.vecNum");
        boatList = new ObjectList("GameScreen.vecBoat");
        moveObjList = new ObjectList("GameScreen.vecObjMove");
        fireObjList = new ObjectList("GameScreen.vecObjFire");
        dynamicList = new ObjectList();
        hitSentinel = new GameObject();
        cityView = new ClientState();
        readyPlayerCount = 0;
        cameraDragging = false;
        cameraLocked = false;
        zoomMode = false;
        pendingAction = 0;
        viewState = 0;
        pointTarget = null;
        touchActive = false;
        touchFlag = false;
        chatVisible = true;
        playersVisible = true;
        namesVisible = true;
        // -1 matches none of the tutorial-trigger indices checked in command 6.
        selectedIndex = -1;
        selectedSub = 0;
        menuOffset = 0;
        bigBossList = new ObjectList("GameScreen.vecBigBossLittleGraden");
        new ObjectList("GameScreen.getItemLittle");
        hudVisible = true;
        autoMove = false;
        wideView = true;
        compactMode = false;
        lockOne = true;
        lockTwo = true;
        lockAll = false;
        lockZero = true;
        showBubble = false;
        showHud = false;
        showMinimap = false;
        showTimer = false;
        showInfo = false;
        mapMode = 0;
        shakeOffsetX = 0;
        shakeY = 0;
        sparkList = new ObjectList();
        // Depends on GameCanvas.screenHeight at the moment of the call, so it is fixed until
        // cinitclone runs again.
        sparkSize = GameCanvas.screenHeight / 6;
        idleTicks = 0;
        floatingTextList = new ObjectList();
    }

    /**
     * Clears the shared screen's three soft keys before super.activate, then calls setViewState
     * again, which resets any pan and, outside normal view, reinstalls the spectator soft keys.
     */
    public final void activate() {
        GameState3.gameScreen.rightKey = null;
        GameState3.gameScreen.leftKey = null;
        GameState3.gameScreen.centerKey = null;
        ClientState.fadeTicks = 0;
        super.activate();
        GameState3.pendingScreen = null;
        setViewState(viewState);
        floatingTextList.clear();
        // Pending requests are sent only once the map is ready; value 3 passes both tests, so data
        // and list are both requested.
        if (GameState3.map.isReady()) {
            if (Player.pendingRequests == 1 || Player.pendingRequests == 3) {
                Player.requestData((byte) 7);
            }
            if (Player.pendingRequests == 2 || Player.pendingRequests == 3) {
                Player.requestList();
            }
        }
        // Dropped so that onShow builds a fresh view-other button the next time the camera
        // cooldown shows another actor.
        menuViewOther = null;
        countReadyPlayers();
        // The flag ends up true only if at least one guild message is unread; the loop stops at
        // the first one.
        GuildPanel.hasUnread = false;
        if (mainPlayer.guild != null && GameState3.guildPanel != null) {
            for (int i = 0; i < GameState3.guildPanel.messages.size(); i++) {
                GuildMessage message = (GuildMessage) GameState3.guildPanel.messages.get(i);
                if (message.unread) {
                    GuildPanel.hasUnread = true;
                    break;
                }
            }
        }
    }

    public final void requestRedraw() {
        GameState3.repaintCount = 2;
    }

    /**
     * Counts the online entries in the friend list's ListDialog entries and stores the total in
     * readyPlayerCount; a missing list or entry vector gives 0.
     */
    public static void countReadyPlayers() {
        int count = 0;
        if (GameState3.friendList != null && ((ListDialog) GameState3.friendList).entries != null) {
            for (int i = 0; i < ((ListDialog) GameState3.friendList).entries.size(); i++) {
                Buff buff = (Buff) ((ListDialog) GameState3.friendList).entries.get(i);
                if (buff.online) {
                    count++;
                }
            }
        }
        readyPlayerCount = count;
    }

    /**
     * Builds the fixed buttons that handleCommand answers to. Buttons that build popups (leave,
     * report, actions) create their per-choice buttons when the command runs.
     */
    public GameScreen() {
        super();
        menuTalk = new ActionButton(Strings.interact, 0, this);
        menuLeave = new ActionButton(Strings.leave, 1, this);
        // Argument 0 here makes command 2 open a second confirm dialog whose button carries
        // argument 2; the plain Leave button built by command 1 carries argument 1 and leaves at
        // once.
        menuConfirmLeave = new ActionButton(Strings.confirm, 2, 0, this);
        menuChoice = new ActionButton(Strings.choice, 3, 1, this);
        // Command 27 asks for confirmation before closing chat, using menuCloseChat as the confirm
        // button.
        menuCloseChatConfirm = new ActionButton(Strings.cancel, 27, 2, this);
        menuViewInfo = new ActionButton(Strings.viewInfo, 28, this);
        menuMain = new ActionButton(Strings.menu, 6, 0, this);
        menuActions = new ActionButton(Strings.actions, 7, 0, this);
        menuToggle = new ActionButton(Strings.toggle, 8, 0, this);
        menuSelected = new ActionButton(Strings.select, 9, 0, this);
        menuItems = new ActionButton(Strings.items, 10, 0, this);
        menuRequest = new ActionButton(Strings.request, 11, 0, this);
        menuSendChat = new ActionButton(Strings.send, 12, 0, this);
        menuCloseChat = new ActionButton(Strings.closeChat, 13, 0, this);
        menuCancelChat = new ActionButton(Strings.cancel, 13, 0, this);
        menuChat = new ActionButton(Strings.chat, 14, 0, this);
        menuChatTarget = new ActionButton(Strings.chat, 15, 0, this);
        menuOptions = new ActionButton(Strings.options, 16, 0, this);
        menuManager = new ActionButton(Strings.ok, 17, 0, this);
        menuInvite = new ActionButton(Strings.invite, 20, this);
        menuParty = new ActionButton(Strings.party, 21, this);
        menuGroup = new ActionButton(Strings.group, 22, this);
        menuFriends = new ActionButton(Strings.friends, 23, this);
        // Set from the start; the flag is read by the button, not here.
        menuFriends.highlighted = true;
        menuTouchMode = new ActionButton(Strings.touchMode, 24, this);
        menuReport = new ActionButton(Strings.report, 26, this);
        menuWatch = new ActionButton(Strings.options, 29, this);
        // On touch screens the watch button is replaced by its icon form.
        if (GameState3.touchScreen) {
            menuWatch = BaseScreen.setIcon(menuWatch, 1);
        }
        menuExitView = new ActionButton(Strings.cancel, 30, this);
        menuMessage = new ActionButton(Strings.message, 33, this);
        menuChallenge = new ActionButton(Strings.challenge, 35, this);
        menuAccount = new ActionButton(Strings.accountPrefix + ' ' + Strings.account, 36, this);
        menuAccountSend = new ActionButton(Strings.accountTitle, 37, this);
        new ActionButton(Strings.cancel, 38, this);
        menuMore = new ActionButton(Strings.moreActions, 39, this);
        menuGuild = new ActionButton(Strings.guild, 40, this);
        menuGuildInvite = new ActionButton(Strings.guildInvite, 41, this);
        menuGuildJoin = new ActionButton(Strings.guildJoin, 42, this);
        menuCameraView = new ActionButton(Strings.cameraView, 43, this);
        // activate sets this back to null, and onShow creates it again when the camera cooldown
        // focuses another actor.
        menuViewOther = new ActionButton(Strings.viewInfo, 47, this);
        menuInvites = new ActionButton(Strings.invites, 48, this);
        menuQuickChat = new ActionButton(Strings.quickChat, 49, this);
        menuSelectTarget = new ActionButton(Strings.select, 52, this);
        menuLockChat = new ActionButton("LockChat", 53, this);
        menuShowChat = new ActionButton(Strings.showChat, 55, this);
        menuChatFilter = new ActionButton(Strings.chatFilter, 57, this);
        menuTargetAction = new ActionButton(Strings.targetAction, 58, this);
        menuSpecial = new ActionButton(Strings.special, 59, this);
        menuShowEffects = new ActionButton(Strings.showEffects, 60, this);
        menuShowOthers = new ActionButton(Strings.showOthers, 61, this);
        new ActionButton(Strings.showOthers, 62, this);
        // On keypad devices the left and right soft keys start as Interact and Menu; on touch
        // screens they stay unset here.
        if (!GameState3.touchScreen) {
            leftKey = menuTalk;
            rightKey = menuMain;
        }
        new LevelStage();
    }

    /**
     * Dispatches a button's command code; arg is the button's argument, such as a choice index or
     * actor id. Commands that need localPlayer or targetPlayer and find it null break out of the
     * switch and do nothing.
     */
    public final void handleCommand(int command, int arg) {
        switch (command) {
            case 0:
                if (localPlayer != null && !localPlayer.isRemoved()) {
                    mainPlayer.interact();
                    return;
                }
                break;
            // Builds a two-entry popup: the first button leaves at once with sendLeave(1), and
            // menuConfirmLeave leads to a second confirm that sends sendLeave(0).
            case 1: {
                ObjectList items = new ObjectList();
                items.add(new ActionButton(Strings.leave, 2, 1, this));
                items.add(menuConfirmLeave);
                GameState3.showMenuDialog(Strings.leaveTitle, items, true);
                return;
            }
            case 2:
                // Arg 0 comes from menuConfirmLeave and opens the confirm; arg 2 comes from that
                // confirm's button; arg 1 comes from the direct leave button.
                if (arg == 0) {
                    GameState3.showConfirmDialog(Strings.confirmTitle, new ActionButton(Strings.confirm, 2, 2, this), true);
                    return;
                }
                if (arg == 1) {
                    Network.getInstance().sendLeave((byte) 1);
                    GameState3.closeDialog();
                    return;
                }
                if (arg == 2) {
                    Network.getInstance().sendLeave((byte) 0);
                    GameState3.closeDialog();
                    return;
                }
                break;
            case 3:
                Network.getInstance().sendChoice((byte) arg);
                return;
            case 4:
                GameState3.popupMenu.show(buildMenu(), 2, Strings.menu);
                return;
            case 5:
                Network.getInstance().sendAction((byte) arg, (byte) 0);
                GameState3.closeDialog();
                return;
            case 6:
                // Asks the server for menu data and shows the waiting state before opening the
                // game menu, then refreshes the player's state and clears held keys.
                Network.getInstance().requestMenu();
                GameState3.waitScreen.start((byte) 0);
                GameState3.gameMenu.show(this);
                mainPlayer.refreshState();
                GameState3.resetKeys();
                if (selectedIndex != 10 && selectedIndex != 14 && selectedIndex != 15 && selectedIndex != 16) {
                    break;
                }
                TutorialBubble.onScreenAction(true);
                return;
            case 7: {
                // A dead player (hp 0 or below) gets a message instead of the action list.
                if (mainPlayer.hp <= 0) {
                    GameState3.showMessage(Strings.cannotAct);
                    return;
                }
                ObjectList items = new ObjectList();
                // Builds seven entries: i = -1 gives "no action" with argument -1, and i = 0..5
                // give arguments 3..8 with icon frame arg * 3 (i = 0: argument 3, frame 9). Each
                // one reaches command 5, which sends the action and closes the dialog.
                for (int i = -1; i < 6; i++) {
                    ActionButton button;
                    if (i == -1) {
                        button = new ActionButton(Strings.noAction, 5, -1, this);
                    } else {
                        (button = new ActionButton(Strings.actionNames[i + 3], 5, i + 3, this)).setImage(BaseScreen.iconSprite, 3, (i + 3) * 3, 0);
                    }
                    items.add(button);
                }
                GameState3.popupMenu.show(items, 2, Strings.actions);
                return;
            }
            case 8:
                if (mainPlayer.hp <= 0) {
                    GameState3.showMessage(Strings.cannotAct);
                    return;
                }
                // Mode 0 sends action -1 and shows the on notice; any other mode sends action 0
                // and shows the off notice.
                if (((Actor) mainPlayer).mode == 0) {
                    Network.getInstance().sendAction((byte) -1, (byte) 0);
                    ClientState.showNotice(Strings.toggleOnNotice, Fonts.messageFont);
                    return;
                }
                Network.getInstance().sendAction((byte) 0, (byte) 0);
                ClientState.showNotice(Strings.toggleOffNotice, Fonts.messageFont);
                return;
            case 9:
                if (localPlayer != null) {
                    localPlayer.attack();
                    return;
                }
                break;
            case 10:
                if (Player.items.size() > 0) {
                    InventoryScreen2.getInstance().reload();
                    InventoryScreen2.getInstance().show(GameState3.gameScreen);
                    return;
                }
                break;
            case 11:
                if (targetPlayer != null) {
                    Network.getInstance().sendTargetRequest((byte) 0, targetPlayer.id);
                    return;
                }
                break;
            case 12:
                // The input is closed before its text is read; empty text puts focus back on the
                // chat panel's input box instead of sending.
                GameState3.chatInput.close();
                if (GameState3.chatInput.textField.getText().length() > 0) {
                    GameState3.chatInput.send(false, (byte) 0, GameState3.chatInput.textField.getText(), GameState3.chatInput.targetField.getText());
                    return;
                }
                GameState3.chatPanel.inputBox.focus();
                return;
            case 13:
                // Clears the chat box selection before closing input.
                ChatBox.selectedLine = -1;
                GameState3.chatInput.close();
                return;
            case 14:
                GameState3.chatScreen.show(GameState3.gameScreen);
                return;
            case 15:
                if (targetPlayer != null) {
                    sendPrivateChat(targetPlayer.name);
                    return;
                }
                break;
            case 16: {
                ObjectList items = buildSettingsMenu();
                GameState3.popupMenu.show(items, 2, Strings.options);
                return;
            }
            case 17:
                // Opens the manager only when this screen is active and no menu bar, dialog or
                // hidden-chat state is in the way.
                if (GameState3.activeScreen == this && !GameState3.menuBar.open && GameState3.dialog == null && !Player.chatHidden) {
                    Manager.getInstance().open();
                    return;
                }
                break;
            case 18: {
                // While the options notice is pending, the first press only marks it seen and
                // rebuilds the settings menu without its check mark; the next press opens
                // OptionsScreen.
                if (Player.optionsNotice) {
                    Player.optionsNotice = false;
                    Refresh.markOptionsSeen();
                    refreshMenu();
                    return;
                }
                OptionsScreen screen;
                (screen = new OptionsScreen()).init();
                GameState3.showScreen(screen);
                return;
            }
            case 19: {
                SettingsScreen screen;
                (screen = new SettingsScreen()).init();
                GameState3.showScreen(screen);
                return;
            }
            case 20:
                if (targetPlayer != null) {
                    Network.getInstance().sendPlayerCommand((byte) 0, targetPlayer.id);
                    return;
                }
                break;
            case 21:
                // With an active party the panel opens; otherwise a party command with code 2 is
                // sent.
                if (PartyPanel.active) {
                    PartyPanel.getInstance().show(this);
                    return;
                }
                Network.getInstance().sendPartyCommand((byte) 2, 0);
                return;
            case 22:
                Network.getInstance().sendGroupCommand((byte) 2, (byte) 2, (byte) 0);
                return;
            case 23:
                GameState3.friendList.show(this);
                return;
            case 24:
                // Flips between 0 and 1; any non-zero mode becomes 0.
                if (ClientState.touchMode == 0) {
                    ClientState.touchMode = 1;
                } else {
                    ClientState.touchMode = 0;
                }
                // The label is set to touchMode first and replaced with keyMode when the new mode
                // is 0.
                menuTouchMode.text = Strings.touchMode;
                if (ClientState.touchMode == 0) {
                    menuTouchMode.text = Strings.keyMode;
                    ClientState.showNotice(Strings.keyModeNotice, Fonts.messageFont);
                } else {
                    ClientState.showNotice(Strings.touchModeNotice, Fonts.messageFont);
                }
                // The new mode is saved as a one-byte record; a failed save is printed and
                // ignored, and the touch mode and layout are applied anyway.
                try {
                    MathUtil.saveRecord("SUB_TYPETOUCH", new byte[]{ClientState.touchMode});
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ClientState.applyTouchMode();
                ClientState.relayout();
                return;
            case 25: {
                // Same two-step handling as command 18: a pending upgrade notice is cleared first,
                // and only a later press opens UpgradeMenu.
                if (Player.upgradeNotice) {
                    Player.upgradeNotice = false;
                    Refresh.markUpgradeSeen();
                    refreshMenu();
                    return;
                }
                UpgradeMenu menu;
                (menu = new UpgradeMenu()).init();
                GameState3.showScreen(menu);
                return;
            }
            case 26: {
                ObjectList items;
                (items = new ObjectList()).add(new ActionButton(Strings.reportReasonFirst, 54, 0, this));
                items.add(new ActionButton(Strings.reportReasonSecond, 54, 1, this));
                GameState3.popupMenu.show(items, 2, Strings.report);
                return;
            }
            case 27:
                GameState3.showConfirmDialog(Strings.closeChatTitle, menuCloseChat, true);
                return;
            case 28:
                if (targetPlayer != null) {
                    String name = targetPlayer.name;
                    Network.getInstance().sendByName(name);
                    return;
                }
                break;
            case 29:
                // Offered only in spectator view: one stop entry (command 32) plus one entry per
                // actor with non-zero watchable, whose id becomes the argument of command 31.
                if (viewState != 0) {
                    ObjectList items = new ObjectList();
                    items.add(new ActionButton(Strings.stopWatching, 32, this));
                    for (int i = 0; i < playersList.size(); i++) {
                        Actor actor;
                        if ((actor = (Actor) playersList.get(i)).watchable != 0) {
                            items.add(new ActionButton(Strings.watchPrefix + actor.name, 31, actor.id, this));
                        }
                    }
                    GameState3.popupMenu.show(items, 2, Strings.watchTitle);
                    return;
                }
                break;
            case 30:
                if (viewState != 0) {
                    Network.getInstance().sendExitView();
                    return;
                }
                break;
            case 31:
                // Looks the actor up by id with type 0; if none matches, pointTarget becomes null
                // and the camera goes back to manual panning.
                pointTarget = Actor.find(arg, (byte) 0);
                return;
            case 32:
                pointTarget = null;
                return;
            case 33:
                // A dialog left over from command 36 has chatDialogIsMessage false, so a new
                // message dialog is built; an existing message dialog is reused with its text
                // cleared.
                if (chatDialog == null || !chatDialogIsMessage) {
                    chatDialog = new MenuScreen();
                    ActionButton sendButton = new ActionButton(Strings.ok, 34, this);
                    chatDialog.setup(Strings.messagePrompt, sendButton, false, Strings.message);
                    chatDialogIsMessage = true;
                } else {
                    chatDialog.textField.setText("");
                }
                GameState3.showScreen(chatDialog);
                return;
            case 34:
                Network.getInstance().sendChatMessage((byte) 0, chatDialog.textField.getText());
                return;
            case 35:
                if (targetPlayer != null) {
                    Network.getInstance().sendTargetAction((byte) 6, targetPlayer.id, targetPlayer.type, 0, "");
                    return;
                }
                break;
            case 36:
                // When a server list exists, the server picker (command 56) is shown; otherwise
                // accountMode 1 blocks with a message, and anything else opens an input dialog
                // whose button is menuAccountSend (command 37).
                if (GameState3.hasServerList()) {
                    buildSceneMenu();
                    return;
                }
                if (GameState3.accountMode == 1) {
                    GameState3.showMessage(Strings.accountUnavailable);
                    break;
                }
                chatDialog = GameState3.createInputDialog(Strings.accountFieldNames, Strings.accountTitle, menuAccountSend);
                chatDialogIsMessage = false;
                GameState3.showScreen(chatDialog);
                return;
            case 37:
                // Only the first two fields are sent, and only when the dialog has at least two;
                // the "sent" message is shown in every case.
                if (chatDialog.fields != null) {
                    String[] values = new String[chatDialog.fields.length];
                    for (int i = 0; i < chatDialog.fields.length; i++) {
                        values[i] = chatDialog.fields[i].getText();
                    }
                    if (values.length >= 2) {
                        Network.getInstance().sendAccount(values[0], values[1]);
                    }
                }
                GameState3.showMessage(Strings.accountSent);
                return;
            case 38:
                GameState3.showConfirmDialog(Strings.cancelChatTitle, menuCancelChat, true);
                return;
            case 39: {
                ObjectList items;
                (items = new ObjectList()).add(GameState3.gameScreen.menuActions);
                items.add(GameState3.gameScreen.menuToggle);
                GameState3.popupMenu.show(items, 2, Strings.moreActions);
                return;
            }
            case 40:
                // Any guild status other than 1 sends a guild request and sets the status to 0;
                // status 1 with a guild opens the panel, which is built on first use and kept in
                // GameState3.
                if (Player.guildStatus != 1) {
                    Network.getInstance().sendGuildCommand((byte) 9, "", 0, (byte) 0);
                    GameState3.showMessageBox(Strings.guildRequestSent, true);
                    Player.guildStatus = 0;
                    return;
                }
                if (mainPlayer.guild != null) {
                    if (GameState3.guildPanel == null) {
                        GameState3.guildPanel = new GuildPanel(mainPlayer.guild);
                    }
                    GameState3.guildPanel.show(this);
                    return;
                }
                break;
            case 41:
                if (targetPlayer != null) {
                    Network.getInstance().sendGuildCommand((byte) 10, "", targetPlayer.id, (byte) 0);
                    return;
                }
                break;
            case 42:
                if (targetPlayer != null && targetPlayer.guild != null) {
                    Network.getInstance().sendGuildCommand((byte) 11, "", targetPlayer.guild.id, (byte) 0);
                    return;
                }
                break;
            case 43:
                wideView = !wideView;
                return;
            case 44:
                Network.getInstance().sendToggleSetting((byte) 0, (byte) arg);
                return;
            case 45:
                Network.getInstance().sendToggleSetting((byte) 1, (byte) arg);
                return;
            case 46: {
                String text = "";
                try {
                    text = GameMidlet.loadText(GameMidlet.getInfoKey());
                } catch (Exception e) {
                }
                // File text counts only if it is longer than 10 characters; a read exception
                // leaves it empty, and the fallback message is shown.
                if (text != null && text.length() > 10) {
                    GameState3.showMessage(text);
                    return;
                }
                GameState3.showMessage(Strings.noInfo);
                return;
            }
            case 47:
                // Sends the name of the first actor in list order that is not the main player,
                // then stops.
                for (int i = 0; i < playersList.size(); i++) {
                    Actor actor;
                    if ((actor = (Actor) playersList.get(i)) != mainPlayer) {
                        String name = actor.name;
                        Network.getInstance().sendByName(name);
                        return;
                    }
                }
                return;
            case 48:
                // No invites shows a message and a single invite is accepted. With several,
                // invites with state 0 are accepted and the rest have their state set to 0, so a
                // second press accepts those as well.
                if (Player.invites.size() == 0) {
                    GameState3.showMessage(Strings.noInvites);
                    return;
                }
                if (Player.invites.size() == 1) {
                    for (int i = 0; i < Player.invites.size(); i++) {
                        ((Invite) Player.invites.get(i)).accept();
                    }
                    return;
                }
                for (int i = 0; i < Player.invites.size(); i++) {
                    Invite invite;
                    if ((invite = (Invite) Player.invites.get(i)).state == 0) {
                        invite.accept();
                    } else {
                        invite.state = 0;
                    }
                }
                return;
            case 49: {
                ObjectList items;
                // Map type 10 offers the quick chat lines (command 50); other maps offer titles
                // (command 51).
                if (Config.mapType == 10) {
                    items = buildMainMenu();
                } else {
                    items = buildSubmenuAlt();
                }
                GameState3.popupMenu.show(items, 2, Strings.quickChat);
                return;
            }
            case 50: {
                // Channel 4 when the player's chat channel is 0, channel 3 otherwise; the line is
                // also put at the top of the local chat log so it shows at once.
                int channel = 3;
                if (Player.chatChannel == 0) {
                    channel = 4;
                }
                Network.getInstance().sendQuickChat((byte) 2, (byte) arg, (byte) channel, mainPlayer.name);
                ChatMessage message = new ChatMessage(mainPlayer.name + ": " + Strings.quickChatMessages[arg], (byte) channel);
                ClientState.chatLog.insert(message, 0);
                return;
            }
            case 51:
                // The argument indexes Strings.titles, so out-of-range values are ignored.
                if (arg >= 0 && arg < Strings.titles.length) {
                    mainPlayer.title = Strings.titles[arg];
                    Network.getInstance().sendText(Strings.titles[arg]);
                    return;
                }
                break;
            case 52:
                if (targetPlayer != null) {
                    Network.getInstance().sendTargetCommand(PacketHandler.selectAction, targetPlayer.id, targetPlayer.type);
                    return;
                }
                break;
            case 53:
                if (targetPlayer != null) {
                    // The action goes as a text command that ends with the target's name.
                    Network.getInstance().sendText("ops lockchat " + targetPlayer.name);
                    return;
                }
                break;
            case 54:
                if (targetPlayer != null) {
                    Network.getInstance().sendReport((byte) 0, targetPlayer.id, (byte) arg);
                    return;
                }
                break;
            case 55:
                chatVisible = !chatVisible;
                // The new value is persisted straight away.
                Refresh.saveChatVisibility();
                return;
            case 56:
                if (arg >= 0 && arg < GameMidlet.servers.length) {
                    return;
                }
                break;
            case 57: {
                SpamFilterMenu menu;
                (menu = new SpamFilterMenu()).init();
                GameState3.showOverlay(menu);
                return;
            }
            case 58:
                if (targetPlayer != null) {
                    Network.getInstance().sendTargetCommand((byte) 2, targetPlayer.id, targetPlayer.type);
                    return;
                }
                break;
            case 59:
                Network.getInstance().sendSpecial((byte) -91, (byte) 0);
                return;
            case 60:
                // This flag gates drawing of effects, animations and floating numbers.
                playersVisible = !playersVisible;
                return;
            case 61:
                namesVisible = !namesVisible;
                break;
            default:
                break;
        }
    }

    /**
     * One server button per name, with the server index as argument to command 56 and a flag icon.
     */
    private void buildSceneMenu() {
        ObjectList items = new ObjectList();
        for (int i = 0; i < GameMidlet.serverNames.length; i++) {
            ActionButton button;
            (button = new ActionButton(GameMidlet.serverNames[i], 56, i, this)).setImage(BaseScreen.flagSprite, 1, 7, 2);
            items.add(button);
        }
        GameState3.popupMenu.show(items, 2, Strings.accountTitle);
    }

    /**
     * One button per quick chat line; the index becomes the argument of command 50.
     */
    private ObjectList buildMainMenu() {
        ObjectList items = new ObjectList();
        for (int i = 0; i < Strings.quickChatMessages.length; i++) {
            items.add(new ActionButton(Strings.quickChatMessages[i], 50, i, this));
        }
        return items;
    }

    /**
     * One button per title; the index becomes the argument of command 51.
     */
    private ObjectList buildSubmenuAlt() {
        ObjectList items = new ObjectList();
        for (int i = 0; i < Strings.titles.length; i++) {
            items.add(new ActionButton(Strings.titles[i], 51, i, this));
        }
        return items;
    }

    /**
     * Rebuilds the settings popup each time so check marks reflect current state; the upgrades and
     * game options buttons are recreated, the other toggle buttons keep their identity and only
     * have their text changed.
     */
    private ObjectList buildSettingsMenu() {
        ObjectList items = new ObjectList();
        menuUpgrades = new ActionButton(Strings.uncheckedPrefix + Strings.upgrades, 25, this);
        if (Player.upgradeNotice) {
            menuUpgrades.text = Strings.checkedPrefix + Strings.upgrades;
            menuUpgrades.checked = true;
        }
        menuGameOptions = new ActionButton(Strings.uncheckedPrefix + Strings.gameOptions, 18, this);
        if (Player.optionsNotice) {
            menuGameOptions.text = Strings.checkedPrefix + Strings.gameOptions;
            menuGameOptions.checked = true;
        }
        if (wideView) {
            menuCameraView.text = Strings.checkedPrefix + Strings.cameraView;
        } else {
            menuCameraView.text = Strings.uncheckedPrefix + Strings.cameraView;
        }
        items.add(new ActionButton(Strings.settings, 19, this));
        items.add(menuGameOptions);
        items.add(menuUpgrades);
        items.add(menuChatFilter);
        items.add(menuCameraView);
        // While the player's allowInvites is 0 the entry shows checked and carries argument 1 to
        // command 44; when it is non-zero it shows unchecked and carries 0.
        menuAllowInvites = new ActionButton(Strings.checkedPrefix + Strings.allowInvites, 44, 1, this);
        if (mainPlayer.allowInvites != 0) {
            menuAllowInvites = new ActionButton(Strings.uncheckedPrefix + Strings.allowInvites, 44, 0, this);
        }
        // The trades entry appears only when Player.optionLevel is 0 or more, with the same
        // checked/argument pairing as invites using command 45.
        if (Player.optionLevel >= 0) {
            menuAllowTrades = new ActionButton(Strings.checkedPrefix + Strings.allowTrades, 45, 1, this);
            if (mainPlayer.allowTrades != 0) {
                menuAllowTrades = new ActionButton(Strings.uncheckedPrefix + Strings.allowTrades, 45, 0, this);
            }
            items.add(menuAllowTrades);
        }
        items.add(menuAllowInvites);
        if (chatVisible) {
            menuShowChat.text = Strings.checkedPrefix + Strings.showChat;
        } else {
            menuShowChat.text = Strings.uncheckedPrefix + Strings.showChat;
        }
        items.add(menuShowChat);
        if (playersVisible) {
            menuShowEffects.text = Strings.checkedPrefix + Strings.showEffects;
        } else {
            menuShowEffects.text = Strings.uncheckedPrefix + Strings.showEffects;
        }
        items.add(menuShowEffects);
        if (namesVisible) {
            menuShowOthers.text = Strings.checkedPrefix + Strings.showOthers;
        } else {
            menuShowOthers.text = Strings.uncheckedPrefix + Strings.showOthers;
        }
        items.add(menuShowOthers);
        return items;
    }

    /**
     * Called after a notice is cleared so the open menu bar loses that entry's check mark.
     */
    private void refreshMenu() {
        GameState3.menuBar.setItems(buildSettingsMenu());
    }

    /**
     * Refreshes the player's state first, because the item and guild entries depend on it: items
     * appear only with at least one item and guild only when the player has one.
     */
    public final ObjectList buildMenu() {
        mainPlayer.refreshState();
        ObjectList items;
        (items = new ObjectList()).add(menuParty);
        items.add(menuGroup);
        items.add(menuInvites);
        items.add(menuQuickChat);
        items.add(menuSpecial);
        items.add(menuFriends);
        items.add(menuMore);
        if (Player.items.size() > 0) {
            items.add(menuItems);
        }
        if (mainPlayer.guild != null) {
            items.add(menuGuild);
        }
        items.add(menuChat);
        items.add(menuOptions);
        items.add(menuMessage);
        items.add(menuCloseChat);
        return items;
    }

    /**
     * Paints one frame in one of three modes: the cutscene backdrop when mapMode is non-zero, the
     * full world view when Config.inWorld, or one of the other map-type scenes. The cursor and
     * command status are drawn after every mode.
     */
    public final void draw(GameGraphics graphics) {
        shakeOffsetX = 0;
        shakeY = 0;
        // Values above 100 give vertical jitter only and count down to 101, where the counter is
        // zeroed and the decrement leaves it at -1, which ends the shake: 150 gives 50 frames.
        // Values 1..100 also jitter horizontally by 0..2 until they reach 0.
        if (Config.shakeTicks > 0) {
            if (Config.shakeTicks > 100) {
                shakeY = MathUtil.jitter(3);
                if (Config.shakeTicks == 101) {
                    Config.shakeTicks = 0;
                }
            } else {
                shakeY = MathUtil.jitter(3);
                shakeOffsetX = MathUtil.random(0, 2);
            }
            Config.shakeTicks--;
        }
        graphics.translate(shakeOffsetX, shakeY);
        // From here drawing is in world coordinates; screen-fixed parts add currentScreen.x/y back
        // to cancel this translate.
        graphics.translate(-BaseScreen2.currentScreen.x, -BaseScreen2.currentScreen.y);
        if (mapMode != 0) {
            // sky, sea bands and drifting sparks behind the cutscene actors
            graphics.setColor(-13499120);
            graphics.fillRect(BaseScreen2.currentScreen.x, BaseScreen2.currentScreen.y, GameCanvas.screenWidth, GameCanvas.screenHeight);
            graphics.setColor(-697986);
            // Bands are centred at three quarters of the screen height; with height 320 and
            // sparkSize 53 the outer band spans 187..293, and the inner band is half as tall.
            graphics.fillRect(BaseScreen2.currentScreen.x, BaseScreen2.currentScreen.y + GameCanvas.screenHeight / 4 * 3 - sparkSize, GameCanvas.screenWidth, sparkSize << 1);
            graphics.setColor(-690283);
            graphics.fillRect(BaseScreen2.currentScreen.x, BaseScreen2.currentScreen.y + GameCanvas.screenHeight / 4 * 3 - sparkSize / 2, GameCanvas.screenWidth, sparkSize);
            graphics.setColor(-3534275);
            graphics.fillRect(BaseScreen2.currentScreen.x, BaseScreen2.currentScreen.y + GameCanvas.screenHeight / 4 * 3 - sparkSize - 8, GameCanvas.screenWidth, 8);
            graphics.fillRect(BaseScreen2.currentScreen.x, BaseScreen2.currentScreen.y + GameCanvas.screenHeight / 4 * 3 + sparkSize, GameCanvas.screenWidth, 8);
            graphics.setColor(-5238730);
            graphics.fillRect(BaseScreen2.currentScreen.x, BaseScreen2.currentScreen.y + GameCanvas.screenHeight / 4 * 3 - sparkSize - 12, GameCanvas.screenWidth, 4);
            graphics.fillRect(BaseScreen2.currentScreen.x, BaseScreen2.currentScreen.y + GameCanvas.screenHeight / 4 * 3 + sparkSize + 8, GameCanvas.screenWidth, 4);
            graphics.setColor(-814166);
            // Horizontal one-pixel lines every 12 pixels from the top border to the bottom border.
            for (int i = GameCanvas.screenHeight / 4 * 3 - sparkSize - 12; i < GameCanvas.screenHeight / 4 * 3 + sparkSize + 12; i += 12) {
                graphics.fillRect(BaseScreen2.currentScreen.x, BaseScreen2.currentScreen.y + i, GameCanvas.screenWidth, 1);
            }
            for (int i = 0; i < sparkList.size(); i++) {
                Particle spark;
                // Only sparks with variant 0 or 1 are drawn; initSpark picks from 4 values inside
                // the band and from 10 outside, so more sparks show inside the band.
                if ((spark = (Particle) sparkList.get(i)).variant <= 1) {
                    graphics.setColor(spark.color);
                    graphics.fillRect(BaseScreen2.currentScreen.x + spark.x - spark.width / 2, BaseScreen2.currentScreen.y + spark.y - spark.height / 2, spark.width, spark.height);
                }
            }
            for (int i = 0; i < effectList.size(); i++) {
                Actor4 effect;
                if ((effect = (Actor4) effectList.get(i)) != null && effect.target != null && effect.target == mainPlayer && effect.layer == -1 && !effect.removed && !effect.idle) {
                    effect.draw(graphics);
                }
            }
            MathUtil.sort(playersList);
            for (int i = 0; i < playersList.size(); i++) {
                Actor actor;
                // Only actors flagged inCutscene, and the main player, appear in the cutscene.
                if (!(actor = (Actor) playersList.get(i)).removed && (actor.inCutscene || actor == mainPlayer)) {
                    actor.draw(graphics);
                }
            }
            for (int i = 0; i < effectList.size(); i++) {
                Actor4 effect;
                if ((effect = (Actor4) effectList.get(i)) != null && effect.target != null && effect.target == mainPlayer && effect.layer >= 0 && !effect.removed && !effect.idle) {
                    effect.draw(graphics);
                }
            }
        } else if (Config.inWorld) {
            // World view order: map effect underlay, bosses, layers 0 and 1, the tile map, minimap
            // tint, map effect overlay, bottom effect layer, particles, then actors merged with
            // layer 3.
            if (GameState3.mapEffect != null) {
                GameState3.mapEffect.drawUnder(graphics);
            }
            for (int i = 0; i < bigBossList.size(); i++) {
                StatusEffect boss;
                (boss = (StatusEffect) bigBossList.get(i)).draw(graphics, BaseScreen2.currentScreen.x);
            }
            renderLayer(graphics, 0);
            renderLayer(graphics, 1);
            GameState3.map.draw(graphics);
            if (minimapDirty) {
                // Tints the whole map at 24 pixels per tile; a 40 by 30 tile map gives a 960 by
                // 720 area.
                graphics.fillTranslucent(0, 0, GameState3.map.widthTiles * 24, GameState3.map.heightTiles * 24, minimapAlpha);
            } else if (minimapW > 0) {
                graphics.highlightRect(minimapX, minimapY, minimapW, minimapH, minimapAlpha);
            }
            if (GameState3.mapEffect != null) {
                GameState3.mapEffect.drawOver(graphics);
            }
            if (effectLayerB != null) {
                effectLayerB.drawBottom(graphics);
            }
            for (int i = 0; i < floatingTextList.size(); i++) {
                Particle particle;
                if ((particle = (Particle) floatingTextList.get(i)).kind == 0) {
                    BaseScreen.particleSprite.drawFrame(particle.style * 3 + particle.frame, particle.x, particle.y, particle.variant, 3, graphics);
                }
            }
            ClientState.drawMapEffects(graphics);
            // On map type 10, unless low detail is on, highlighted actors get two marker halves,
            // the second mirrored (transform 2), placed on either side of headX.
            if (Config.mapType == 10 && !GameState3.lowDetail) {
                for (int i = 0; i < playersList.size(); i++) {
                    Actor actor;
                    if ((actor = (Actor) playersList.get(i)).isHighlighted() && !actor.hideMarker) {
                        if (ClientState.markerImage == null) {
                            (ClientState.markerImage = ImageLoader.load("/interface/lol11.png")).prepare();
                        }
                        graphics.drawRegion(ClientState.markerImage, 0, 0, ClientState.markerImage.width, ClientState.markerImage.height, 0, actor.headX - ClientState.markerImage.width / 2, actor.headY, 3);
                        graphics.drawRegion(ClientState.markerImage, 0, 0, ClientState.markerImage.width, ClientState.markerImage.height, 2, actor.headX + ClientState.markerImage.width / 2, actor.headY, 3);
                    }
                }
            }
            renderLayer(graphics, 2);
            // Layer -1 effects and the back pass of animations go before the depth merge, so
            // actors cover them.
            if (playersVisible) {
                for (int i = 0; i < effectList.size(); i++) {
                    Actor4 effect;
                    if ((effect = (Actor4) effectList.get(i)) != null && (playersVisible || effect.source != null && ((Actor) effect.source).id == ((Actor) mainPlayer).id)
                            && effect.layer == -1 && !effect.removed && !effect.idle) {
                        effect.draw(graphics);
                    }
                }
                for (int i = 0; i < dynamicList.size(); i++) {
                    EffectPlayer player;
                    if ((player = (EffectPlayer) dynamicList.get(i)) != null) {
                        player.drawBack(graphics);
                    }
                }
            }
            // The sort is needed because the merge below assumes playersList is in depth order.
            MathUtil.sort(playersList);
            loopPlayerIndex = 0;
            loopHitIndex = 0;
            dummyActor.y = 10000;
            hitSentinel.y = 10000;
            // merge players and layer-3 objects by depth
            while (loopPlayerIndex < playersList.size() || loopHitIndex < Config.layers[3].size()) {
                try {
                    currentActor = dummyActor;
                    currentHitList = hitSentinel;
                    if (loopPlayerIndex < playersList.size()) {
                        currentActor = (Actor) playersList.get(loopPlayerIndex);
                    }
                    if (loopHitIndex < Config.layers[3].size()) {
                        currentHitList = (GameObject) Config.layers[3].get(loopHitIndex);
                    }
                    // Kind 1 objects are drawn once the actor's foot y (y + yOffset) reaches the
                    // object's y; other kinds need it to reach y + layerOffset. With offset 8,
                    // object y 100 and foot 105, a kind 1 object is drawn before the actor and any
                    // other kind after.
                    if (currentHitList != null && (currentHitList.kind == 1 || currentActor.y + currentActor.yOffset >= currentHitList.y + Config.layerOffset)
                            && (currentHitList.kind != 1 || currentActor.y + currentActor.yOffset >= currentHitList.y)) {
                        loopHitIndex++;
                        if (currentHitList.isVisible()) {
                            currentHitList.draw(graphics);
                        }
                        continue;
                    }
                    loopPlayerIndex++;
                    // A null layer entry would otherwise stop the layer cursor, so it is stepped
                    // past here together with the actor.
                    if (currentHitList == null) {
                        loopHitIndex++;
                    }
                    Actor actor = currentActor;
                    // In low detail, actors other than localPlayer that are 120 or more from the
                    // main player use the cheaper drawFar.
                    boolean far = GameState3.lowDetail && actor != null && !(localPlayer != null && actor == localPlayer)
                            && Actor.distance(actor.x, actor.y, mainPlayer.x, mainPlayer.y) >= 120;
                    if (far) {
                        currentActor.drawFar(graphics);
                        continue;
                    }
                    if (isVisiblePlayer(currentActor)) {
                        // Other type-0 actors lose their name while namesVisible is false; the
                        // main player always keeps it.
                        if (currentActor.id != ((Actor) mainPlayer).id && currentActor.type == 0 && !namesVisible) {
                            currentActor.drawWithoutName(graphics);
                            continue;
                        }
                        currentActor.draw(graphics);
                    }
                } catch (Exception e) {
                }
            }
            if (effectLayerA != null) {
                effectLayerA.drawTop(graphics);
            }
            for (int i = 0; i < Config.arrows.size(); i++) {
                Particle arrow = (Particle) Config.arrows.get(i);
                // Arrows bob in six steps: tick % 6 times dx/dy is added to both the arrow and its
                // label, giving offsets of 0 to 5 steps.
                graphics.drawRegion(BaseScreen.arrowImage, 0, 0, 12, 16, Config.arrowTransforms[arrow.variant], arrow.x + GameState3.tick % 6 * arrow.dx, arrow.y + GameState3.tick % 6 * arrow.dy, 3);
                BaseScreen.drawText(graphics, arrow.label, arrow.labelX + GameState3.tick % 6 * arrow.dx, arrow.labelY + GameState3.tick % 6 * arrow.dy, arrow.counter);
            }
            if (playersVisible) {
                for (int i = 0; i < effectList.size(); i++) {
                    Actor4 effect;
                    if ((effect = (Actor4) effectList.get(i)) != null && (playersVisible || effect.source != null && ((Actor) effect.source).id == ((Actor) mainPlayer).id)
                            && effect.layer == 0 && !effect.removed && !effect.idle) {
                        effect.draw(graphics);
                    }
                }
                for (int i = 0; i < dynamicList.size(); i++) {
                    EffectPlayer player;
                    if ((player = (EffectPlayer) dynamicList.get(i)) != null) {
                        player.drawFront(graphics);
                    }
                }
                // Floating numbers are drawn in two passes, layer 0 then layer 1, so layer 1
                // always ends up on top.
                for (int i = 0; i < numberList.size(); i++) {
                    Actor4 effect;
                    if ((effect = (Actor4) numberList.get(i)) != null && effect.layer == 0 && !effect.removed && !effect.idle) {
                        effect.draw(graphics);
                    }
                }
                for (int i = 0; i < numberList.size(); i++) {
                    Actor4 effect;
                    if ((effect = (Actor4) numberList.get(i)) != null && effect.layer == 1 && !effect.removed && !effect.idle) {
                        effect.draw(graphics);
                    }
                }
            }
            if (GameState3.eventOverlay != null) {
                GameState3.eventOverlay.draw(graphics);
            }
            renderLayer(graphics, 4);
            renderLayer(graphics, 5);
            // Layer 1 effects come after layers 4 and 5, above all scenery.
            if (playersVisible) {
                for (int i = 0; i < effectList.size(); i++) {
                    Actor4 effect;
                    if ((effect = (Actor4) effectList.get(i)) != null && (playersVisible || effect.source != null && ((Actor) effect.source).id == ((Actor) mainPlayer).id)
                            && effect.layer == 1 && !effect.removed && !effect.idle) {
                        effect.draw(graphics);
                    }
                }
            }
            // The selection marker and HP bar appear only in normal view with part 1 unlocked; the
            // marker is for types 0 and 2, and the HP bar for types 0 and 1 unless the actor's
            // state is 4.
            if (!isMenuLocked((byte) 1) && localPlayer != null && viewState == 0) {
                if (localPlayer.type == 0 || localPlayer.type == 2) {
                    localPlayer.drawMarker(graphics, localPlayer.targetFrame, 1);
                }
                if (localPlayer.state != 4 && (localPlayer.type == 0 || localPlayer.type == 1)) {
                    localPlayer.drawHpBar(graphics);
                }
            }
            if (!isMenuLocked((byte) 2)) {
                for (int i = 0; i < playersList.size(); i++) {
                    Actor actor;
                    // The main player's bubble is left out while Player.chatHidden; other actors'
                    // bubbles always show when present.
                    if (((actor = (Actor) playersList.get(i)) != mainPlayer || !Player.chatHidden) && actor.chatBubble != null) {
                        actor.chatBubble.draw(graphics);
                    }
                }
            }
            ClientState.drawNotices(graphics, true);
            // HUD layers are drawn only when this screen is the active one.
            if (GameState3.activeScreen == this) {
                if (viewState == 0) {
                    // Map type 3 replaces the HUD with an event progress bar and title near the
                    // top centre.
                    if (Config.mapType != 3 && !isMenuLocked((byte) 1)) {
                        ClientState.drawHud(graphics);
                    }
                    GameState3.drawOverlay(graphics);
                    // The clipped city view is drawn only when no menu bar, dialog or popup is
                    // open.
                    if (GameState3.activeScreen == GameState3.gameScreen && Config.mapType != 3 && !isMenuLocked((byte) 1) && !GameState3.menuBar.open && GameState3.dialog == null && GameState3.popup == null) {
                        ClientState.beginClip(graphics, 0, 0);
                        cityView.draw(graphics);
                        ClientState.endClip(graphics);
                    }
                    if (Config.mapType == 3) {
                        ClientState.drawProgressBar(graphics, Config.eventProgress, Config.eventMax, GameCanvas.halfWidth - 47, GameCanvas.screenHeight / 8, 100, 12, 15);
                        Fonts.textFont.drawString(graphics, Player.eventTitle, GameCanvas.halfWidth, GameCanvas.screenHeight / 8 - 10, 2);
                    } else if (!isMenuLocked((byte) 1)) {
                        // zoomMode swaps the status and info box for the duel panel between the
                        // main player and lastTarget.
                        if (!zoomMode) {
                            ClientState.drawStatus(graphics);
                            boolean showName = true;
                            if (GameState3.hideInfo) {
                                showName = false;
                            }
                            ClientState.drawInfoBox(graphics, 3, 3 + menuOffset, showName, Fonts.infoFont);
                        } else {
                            ClientState.drawDuelInfo(graphics, mainPlayer, lastTarget);
                        }
                    }
                } else if (GameState3.activeScreen == GameState3.gameScreen && !GameState3.menuBar.open && GameState3.dialog == null) {
                    GameState3.drawOverlay(graphics);
                    ClientState.drawViewHud(graphics);
                    if (GameState3.touchScreen) {
                        superDrawTouchKeys(graphics);
                    }
                }
                GameState3.drawOverlay(graphics);
                if (!isMenuLocked((byte) 1)) {
                    cityView.drawChat(graphics);
                }
                // Soft or touch keys are drawn only when nothing is covering the screen.
                if (GameState3.dialog == null && GameState3.popup == null && !GameState3.menuBar.open) {
                    if (GameState3.touchScreen) {
                        drawTouchKeys(graphics);
                    } else {
                        drawSoftKeys(graphics);
                    }
                }
                ClientState.drawPopups(graphics);
                // The centred info box is drawn only while no notice is active.
                if (ClientState.activeNotice == null) {
                    ClientState.drawInfoBox(graphics, GameCanvas.halfWidth - ClientState.infoBoxWidth / 2, 0 + menuOffset, false, ClientState.infoBoxFont);
                }
                if (!isMenuLocked((byte) 1)) {
                    // Each boss gets a right-aligned panel at screenWidth - width - 2. Its icon
                    // cycles three frames every 3 ticks (12..14 in state 0, 15..17 otherwise),
                    // with an HP bar 13 pixels below the top and an energy bar 5 pixels below
                    // that.
                    for (int i = 0; i < bigBossList.size(); i++) {
                        StatusEffect boss = (StatusEffect) bigBossList.get(i);
                        int top = boss.top + menuOffset;
                        int left = GameCanvas.screenWidth - boss.width - 2;
                        int nameWidth = Fonts.textFont.stringWidth(boss.name);
                        BaseScreen.drawPanel(graphics, left, top - 1, boss.width, 26);
                        if (boss.state == 0) {
                            BaseScreen.iconSprite.drawFrame(12 + GameState3.tick / 3 % 3, left + boss.width / 2 - nameWidth / 2 - 4, top + 6, 0, 3, graphics);
                        } else {
                            BaseScreen.iconSprite.drawFrame(15 + GameState3.tick / 3 % 3, left + boss.width / 2 - nameWidth / 2 - 4, top + 6, 0, 3, graphics);
                        }
                        BaseScreen.drawText(graphics, boss.name, left + boss.width / 2 + 6, top, 2);
                        top += 13;
                        ClientState.drawBar(graphics, (byte) 1, boss.hp, boss.maxHp, left + (boss.width - 44) / 2, top, 10, 4, 44, -1, false, 0, false, 0);
                        top += 5;
                        ClientState.drawBar(graphics, (byte) 2, boss.energy, boss.maxEnergy, left + (boss.width - 44) / 2, top, 10, 4, 44, -1, false, 0, false, 0);
                    }
                }
            }
        } else {
            // Outside the world the map type picks a self-contained scene renderer.
            if (Config.mapType == 5) {
                ChallengeScreen.draw(graphics);
            }
            if (Config.mapType == 8) {
                EventScene.draw(graphics);
            }
            if (Config.mapType == 12) {
                Tutorial.draw(graphics);
            }
        }
        cityView.drawCursor(graphics);
        CommandHandler.drawStatus(graphics);
    }

    /**
     * An actor counts as visible when it is on screen or highlighted; null never does.
     */
    private static boolean isVisiblePlayer(Actor actor) {
        if (actor == null) {
            return false;
        }
        if (Actor.isOnScreen(actor)) {
            return true;
        }
        if (actor.isHighlighted()) {
            return true;
        }
        return false;
    }

    /**
     * Draws the visible objects of one Config layer in list order, using the shared currentHitList
     * slot.
     */
    private static void renderLayer(GameGraphics graphics, int layer) {
        for (int i = 0; i < Config.layers[layer].size(); i++) {
            if ((currentHitList = (GameObject) Config.layers[layer].get(i)).isVisible()) {
                currentHitList.draw(graphics);
            }
        }
    }

    /**
     * Per-tick update, which draw depends on because it sorts and prunes the lists. Outside the
     * world only the scene for the current map type runs; map types 8 and 12 also drain movement
     * orders, while type 5 leaves them queued.
     */
    public final void onShow() {
        SessionState.sendPeriodicUpdate();
        if (!Config.inWorld) {
            if (Config.mapType == 5) {
                ChallengeScreen.update();
            }
            if (Config.mapType == 8) {
                EventScene.update();
                while (0 < moveObjList.size()) {
                    Projectile order;
                    if (!(order = (Projectile) moveObjList.get(0)).handled) {
                        handleOrder(order);
                    }
                    moveObjList.removeAt(0);
                }
            }
            if (Config.mapType == 12) {
                Tutorial.update();
                while (0 < moveObjList.size()) {
                    Projectile order;
                    if (!(order = (Projectile) moveObjList.get(0)).handled) {
                        handleOrder(order);
                    }
                    moveObjList.removeAt(0);
                }
                return;
            }
            return;
        }
        if (GameState3.eventOverlay != null) {
            GameState3.eventOverlay.update();
        }
        for (int i = 0; i < bigBossList.size(); i++) {
            StatusEffect boss;
            (boss = (StatusEffect) bigBossList.get(i)).update();
        }
        if (ClientState.fadeTicks > -5) {
            ClientState.updateFade();
        }
        if (GameState3.mapEffect != null) {
            GameState3.mapEffect.update();
            GameState3.mapEffect.animate();
        }
        for (int i = 0; i < Config.layers[3].size(); i++) {
            GameObject object;
            // Of layer 3, only kind 1 objects are updated here.
            if ((object = (GameObject) Config.layers[3].get(i)).kind == 1 || object.kind == 1) {
                object.update();
            }
        }
        // Orders are taken from the head; ones flagged handled by markOrderDone are dropped
        // without being applied.
        while (0 < moveObjList.size()) {
            Projectile order;
            if (!(order = (Projectile) moveObjList.get(0)).handled) {
                handleOrder(order);
            }
            moveObjList.removeAt(0);
        }
        // Packet layout as read: caster id (short), caster type (byte), hp and mp (ints), skill id
        // (short), target count (byte), then per target: id (short), type (byte), an int, a second
        // int only in mode 0, another int, a hit count (byte), and that many short triples.
        try {
            while (0 < fireObjList.size()) {
                PacketBuffer packet = (PacketBuffer) fireObjList.get(0);
                try {
                    Actor actor;
                    // While not logged in the packet stays at the head of fireObjList, so it is
                    // tried again next tick. It is dropped when the caster is unknown, or when in
                    // low detail a non-main caster is 240 or more away.
                    if (!Session.loggedIn) {
                        break;
                    }
                    if ((actor = Actor.find((int) packet.reader().readShort(), packet.reader().readByte())) == null
                            || GameState3.lowDetail && mainPlayer != actor && Actor.distance(mainPlayer.x, mainPlayer.y, actor.x, actor.y) >= 240) {
                        fireObjList.removeAt(0);
                        continue;
                    }
                    // A bar that had run out gets a 20-tick fade-in; every packet resets the
                    // visible time to 150 ticks.
                    if (actor.hpBarTicks <= 0) {
                        actor.hpBarFade = 20;
                    }
                    actor.hpBarTicks = 150;
                    actor.hp = packet.reader().readInt();
                    actor.mp = packet.reader().readInt();
                    short skillId = packet.reader().readShort();
                    byte targetCount;
                    // Hp and mp are already applied when the target count is zero or negative;
                    // only the skill is skipped.
                    if ((targetCount = packet.reader().readByte()) <= 0) {
                        fireObjList.removeAt(0);
                        continue;
                    }
                    ObjectList skills = new ObjectList();
                    for (int i = 0; i < targetCount; i++) {
                        short targetId = packet.reader().readShort();
                        byte targetType = packet.reader().readByte();
                        SkillInfo info = new SkillInfo(targetId, targetType);
                        int firstValue = packet.reader().readInt();
                        int extraValue = 0;
                        if (packet.mode == 0) {
                            extraValue = packet.reader().readInt();
                        }
                        int secondValue = packet.reader().readInt();
                        byte hitCount = packet.reader().readByte();
                        info.targetIds = new int[hitCount];
                        info.values = new int[hitCount];
                        info.extras = new int[hitCount];
                        for (int j = 0; j < hitCount; j++) {
                            info.targetIds[j] = packet.reader().readShort();
                            info.values[j] = packet.reader().readShort();
                            info.extras[j] = packet.reader().readShort();
                        }
                        info.init(firstValue, secondValue, extraValue);
                        skills.add(info);
                    }
                    actor.applySkill(new Owner((short) -1, skillId), skills);
                } catch (Exception e) {
                }
                fireObjList.removeAt(0);
            }
        } catch (Exception e) {
        }
        // Live actors are updated and get a depth key. Removed actors are deleted at once in low
        // detail; otherwise they keep updating until lingerTicks reaches 0 and are deleted after
        // that.
        for (int i = 0; i < playersList.size(); i++) {
            Actor actor;
            if ((actor = (Actor) playersList.get(i)) != null && !actor.removed) {
                actor.update();
                actor.sortY = actor.y + actor.yOffset;
                if (actor.type == 0) {
                    if (isVisiblePlayer(actor)) {
                        actor.offscreenTicks = 0;
                    } else {
                        // A type-0 actor that stays invisible for 1000 consecutive ticks is
                        // flagged removed; becoming visible resets the count.
                        actor.offscreenTicks++;
                        if (actor.offscreenTicks >= 1000) {
                            actor.removed = true;
                        }
                    }
                    if (zoomMode && actor != mainPlayer && lastTarget == null) {
                        lastTarget = actor;
                    }
                }
            } else if (GameState3.lowDetail) {
                playersList.removeAt(i);
                i--;
            } else if (actor != null && actor.lingerTicks > 0) {
                actor.lingerTicks--;
                actor.update();
                actor.sortY = actor.y + actor.yOffset;
            } else {
                playersList.removeAt(i);
                i--;
            }
        }
        for (int i = 0; i < dynamicList.size(); i++) {
            EffectPlayer player;
            if ((player = (EffectPlayer) dynamicList.get(i)) != null) {
                player.update();
                if (player.finished) {
                    dynamicList.removeAt(i);
                }
            }
        }
        // Counts updated non-idle effects for canSpawnEffects; null or removed entries are deleted
        // and the index stepped back so none is skipped.
        activeUnitCount = 0;
        for (int i = 0; i < effectList.size(); i++) {
            Actor4 effect;
            if ((effect = (Actor4) effectList.get(i)) != null && !effect.removed) {
                if (!effect.idle) {
                    activeUnitCount++;
                    effect.update();
                }
            } else {
                effectList.removeAt(i);
                i--;
            }
        }
        for (int i = 0; i < numberList.size(); i++) {
            Actor4 effect;
            if ((effect = (Actor4) numberList.get(i)) != null && !effect.removed) {
                if (!effect.idle) {
                    effect.update();
                }
            } else {
                numberList.removeAt(i);
                i--;
            }
        }
        // The centre key is cleared when the cooldown reaches zero only if it is still
        // menuViewOther.
        if (cooldownTicks > 0 && --cooldownTicks == 0 && super.centerKey == menuViewOther) {
            super.centerKey = null;
        }
        // Camera priority: manual pan first, then in normal view following an actor unless
        // cameraLocked; in spectator view pointTarget if set, otherwise the pan position.
        if (cameraDragging) {
            BaseScreen2.currentScreen.moveTo(cameraBaseX - cameraOffsetX, cameraBaseY - cameraOffsetY, isMapMode());
        } else if (viewState == 0) {
            if (!cameraLocked) {
                boolean found = false;
                // While the cooldown runs and more actors are present, the camera shows the first
                // actor that is not the main player; on map 59 only a type 1 actor qualifies.
                if (cooldownTicks > 0 && playersList.size() > 1) {
                    for (int i = 0; i < playersList.size(); i++) {
                        Actor actor = (Actor) playersList.get(i);
                        if (GameState3.map.id == 59) {
                            if (actor.type == 1) {
                                // Subtracting half the width and two thirds of the height puts the
                                // actor at the horizontal centre, two thirds down; with height 320
                                // that is 106 << 1 = 212.
                                BaseScreen2.currentScreen.lookAt(actor.x - GameCanvas.screenWidth / 2, actor.y - (GameCanvas.screenHeight / 3 << 1));
                                found = true;
                                break;
                            }
                        } else if (actor != mainPlayer) {
                            BaseScreen2.currentScreen.lookAt(actor.x - GameCanvas.screenWidth / 2, actor.y - (GameCanvas.screenHeight / 3 << 1));
                            found = true;
                            break;
                        }
                    }
                    // The view-other button is built once per cooldown and placed on the centre
                    // key with an icon; map 59 never gets it.
                    if (menuViewOther == null && GameState3.map.id != 59) {
                        menuViewOther = new ActionButton(Strings.viewInfo, 47, this);
                        GameState3.gameScreen.centerKey = GameState3.gameScreen.menuViewOther;
                        GameState3.gameScreen.menuViewOther = BaseScreen.setIcon(GameState3.gameScreen.menuViewOther, 0);
                    }
                }
                if (!found) {
                    if (Config.mapType == 7) {
                        // Map type 7 places the player four fifths down instead: 320 / 5 << 2 =
                        // 256.
                        BaseScreen2.currentScreen.lookAt(mainPlayer.x - GameCanvas.screenWidth / 2, mainPlayer.y - (GameCanvas.screenHeight / 5 << 2));
                    } else {
                        BaseScreen2.currentScreen.lookAt(mainPlayer.x - GameCanvas.screenWidth / 2, mainPlayer.y - (GameCanvas.screenHeight / 3 << 1));
                    }
                }
            }
        } else if (pointTarget == null) {
            BaseScreen2.currentScreen.moveTo(cameraBaseX - cameraOffsetX, cameraBaseY - cameraOffsetY, isMapMode());
        } else {
            BaseScreen2.currentScreen.lookAt(pointTarget.x - GameCanvas.screenWidth / 2, pointTarget.y - (GameCanvas.screenHeight / 3 << 1));
        }
        BaseScreen2.currentScreen.update();
        if (localPlayer != null && localPlayer.isRemoved()) {
            localPlayer = null;
            super.centerKey = null;
        }
        // The count is taken first, so effects queued by start() wait until next tick. Started
        // effects fill an idle slot or append; the rest are dropped.
        int queued = effectQueueTmp.size();
        for (int i = 0; i < queued; i++) {
            Actor4 effect;
            if ((effect = (Actor4) effectQueueTmp.get(0)).start()) {
                int slot;
                if ((slot = findFreeSlot(effectList)) == effectList.size()) {
                    effectList.add(effect);
                } else {
                    effectList.set(effect, slot);
                }
            }
            effectQueueTmp.removeAt(0);
        }
        ClientState.updateNotices();
        ClientState.updateChat();
        ClientState.updatePopups();
        if (effectLayerA != null) {
            effectLayerA.updateTop();
        }
        if (effectLayerB != null) {
            effectLayerB.updateBottom();
        }
        for (int i = 0; i < floatingTextList.size(); i++) {
            Particle particle = (Particle) floatingTextList.get(i);
            particle.counter++;
            if (particle.kind == 0) {
                // Frame 1 starts at four sixths of the lifetime and frame 2 at five sixths:
                // lifetime 18 switches at 12 and 15.
                if (particle.counter == particle.lifetime / 6 << 2) {
                    particle.frame = 1;
                }
                if (particle.counter == particle.lifetime / 6 * 5) {
                    particle.frame = 2;
                }
                // Removed after its lifetime once the list holds more than 20, or past one and a
                // half lifetimes, or at 100 ticks; lifetime 20 in a short list goes at counter 31.
                if (particle.counter >= particle.lifetime && floatingTextList.size() > 20 || particle.counter > particle.lifetime + particle.lifetime / 2 || particle.counter >= 100) {
                    floatingTextList.remove(particle);
                    i--;
                }
            }
        }
        if (mapMode != 0) {
            for (int i = 0; i < sparkList.size(); i++) {
                Particle spark;
                (spark = (Particle) sparkList.get(i)).update();
                // A spark leaving the left edge is sent back to a random point up to a quarter
                // screen width beyond the right edge, at row 5 + i * 10 with jitter, and is given
                // new speed, size, colour and variant.
                if (spark.x < -10) {
                    spark.x = GameCanvas.screenWidth + MathUtil.nextInt(GameCanvas.screenWidth / 4);
                    spark.y = 5 + i * 10 + MathUtil.jitter(4);
                    initSpark(spark);
                }
            }
        }
        // Idle time counts only while no dialog is open and this screen is active.
        if (GameState3.hintState == 1) {
            if (GameState3.dialog == null && GameState3.activeScreen == this) {
                idleTicks++;
            }
            if (idleTicks >= 50) {
                GameState3.hintState = 0;
                GameState3.gameScreen.menuChatFilter.perform();
            }
        }
        // Spreads work over a 4000-tick cycle: phase 3999 trims group 1, phases 1000, 2000 and
        // 3000 trim groups 2, 3 and 4, and phase 2100 sends the player list.
        int phase;
        if ((phase = GameState3.tick % 4000) == 3999) {
            runTimedEvent(1);
        } else if (phase == 1000) {
            runTimedEvent(2);
        } else if (phase == 2000) {
            runTimedEvent(3);
        } else if (phase == 3000) {
            runTimedEvent(4);
        } else if (phase == 2100) {
            Network.getInstance().sendPlayerList(playersList);
        }
        // While lastAction counts down, the map reloads when refreshCounter reaches 1000 (which
        // zeroes it) and again when the countdown hits 10, which also resorts every layer.
        if (PacketHandler.lastAction > 0) {
            if (Config.refreshCounter == 1000) {
                Config.refreshCounter = 0;
                GameState3.map.reload();
            }
            if (--PacketHandler.lastAction == 10) {
                GameState3.map.reload();
                for (int i = 0; i < Config.layers.length; i++) {
                    MathUtil.sort(Config.layers[i]);
                }
                return;
            }
        }
    }

    /**
     * Throttles effects from other owners: refused when 20 or more are active in low detail (25
     * returns false) or 100 or more otherwise.
     */
    private static boolean canSpawnEffects() {
        if (GameState3.lowDetail && activeUnitCount > 20 || activeUnitCount > 100) {
            return false;
        }
        return true;
    }

    /**
     * Flags every queued order with this id and type 0 as handled, so onShow and findOrder skip
     * it.
     */
    public static void markOrderDone(short id, byte type) {
        for (int i = 0; i < moveObjList.size(); i++) {
            Projectile order = (Projectile) moveObjList.get(i);
            if (id == order.id && order.type == 0) {
                order.handled = true;
            }
        }
    }

    /**
     * Trims caches by group: 1 trims effect, skill and bullet images and flags idle effects
     * removed; 2 trims map, monster and item images plus ResourceCache; 3 trims number, icon, HUD
     * and button images and flags idle numbers removed; 4 trims part, weapon, head and body
     * images. Then requests garbage collection.
     */
    public static void runTimedEvent(int group) {
        if (group == 0 || group == 1) {
            Resources.trimCache(EffectPlayer.cache, 120, false);
            Resources.trim(Resources.effectImages, 120, false);
            Resources.trim(Resources.skillImages, 120, false);
            Resources.trim(Resources.bulletImages, 120, false);
            for (int i = 0; i < effectList.size(); i++) {
                Actor4 effect;
                if ((effect = (Actor4) effectList.get(i)).idle) {
                    effect.removed = true;
                }
            }
        } else if (group != 0 && group != 2) {
            if (group == 0 || group == 3) {
                Resources.trim(Resources.numberImages, 120, false);
                Resources.trim(Resources.iconImages, 120, false);
                Resources.trim(Resources.hudImages, 120, false);
                Resources.trim(Resources.buttonImages, 120, false);
                for (int i = 0; i < numberList.size(); i++) {
                    Actor4 effect;
                    if ((effect = (Actor4) numberList.get(i)).idle) {
                        effect.removed = true;
                    }
                }
            } else if (group == 0 || group == 4) {
                Resources.trim(Resources.partImages, 120, false);
                Resources.trim(Resources.weaponImages, 120, false);
                Resources.trim(Resources.headImages, 120, false);
                Resources.trim(Resources.bodyImages, 120, false);
            }
        } else {
            Resources.trim(Resources.mapImages, 120, false);
            Resources.trim(Resources.monsterImages, 120, false);
            ResourceCache.trim(ResourceCache.cache, 240);
            Resources.trim(Resources.itemImages, 120, false);
        }
        System.gc();
    }

    /**
     * Applies one movement order. An unknown id spawns an actor and requests its details: type 1
     * an Actor2, types 0 and 2 a PlayerShip facing 0 or 2 at random. A known actor is changed only
     * when the order is at least syncDistance from its server position.
     */
    private static void handleOrder(Projectile order) {
        Actor actor;
        if ((actor = Actor.find((int) order.id, order.type)) == null) {
            if (order.type == 1) {
                Actor npc = new Actor2(order.id, order.x, order.y);
                playersList.add(npc);
                Network.getInstance().requestNpcInfo(order.id);
                npc.lastUpdate = GameState3.time;
                return;
            }
            if (order.type == 0 || order.type == 2) {
                Actor player;
                (player = new PlayerShip(order.id, order.type, "", order.x, order.y)).direction = MathUtil.nextInt(2) == 0 ? 0 : 2;
                playersList.add(player);
                Network.getInstance().requestPlayerInfo(order.id);
                player.lastUpdate = GameState3.time;
                return;
            }
        } else if (Actor.distance(actor.serverX, actor.serverY, order.x, order.y) >= actor.syncDistance) {
            // The main player is not steered; its server position is replaced and needsSync is
            // set.
            if (actor == mainPlayer) {
                actor.serverX = order.x;
                actor.serverY = order.y;
                actor.needsSync = true;
                return;
            }
            // Other actors take the new target only when not in state 2 or 4 and not already
            // moving; a negative moveDelay becomes tick % 10 + 1, a value from 1 to 10.
            if (actor.state != 2 && actor.state != 4 && actor.moveTarget == null) {
                if (actor.moveDelay < 0) {
                    actor.moveDelay = GameState3.tick % 10 + 1;
                }
                actor.targetX = order.x;
                actor.targetY = order.y;
            }
        }
    }

    /**
     * Normal view hands keys to the main player. Spectator view pans the camera by 10 per tick,
     * one direction at a time by the else-if order, before the base class handles input.
     */
    public final void handleInput() {
        if (viewState == 0) {
            if (mainPlayer != null) {
                mainPlayer.handleKeys();
            }
        } else {
            boolean moved = false;
            if (GameState3.isKeyDown(0)) {
                cameraOffsetX += 10;
                moved = true;
            } else if (GameState3.isKeyDown(2)) {
                cameraOffsetX -= 10;
                moved = true;
            } else if (GameState3.isKeyDown(1)) {
                cameraOffsetY += 10;
                moved = true;
            } else if (GameState3.isKeyDown(3)) {
                cameraOffsetY -= 10;
                moved = true;
            }
            if (moved) {
                cameraTimer = 40;
                // The first pan only records the base and zeroes the offset, starting the drag;
                // later pans clamp the offset so base - offset stays within 0..maxX and 0..maxY:
                // base 30 with offset 40 gives 0.
                if (!cameraDragging) {
                    cameraBaseX = BaseScreen2.currentScreen.x;
                    cameraBaseY = BaseScreen2.currentScreen.y;
                    cameraOffsetX = 0;
                    cameraOffsetY = 0;
                    cameraDragging = true;
                } else {
                    if (cameraBaseX - cameraOffsetX <= 0) {
                        cameraOffsetX = cameraBaseX;
                    }
                    if (cameraBaseX - cameraOffsetX >= BaseScreen2.currentScreen.maxX) {
                        cameraOffsetX = cameraBaseX - BaseScreen2.currentScreen.maxX;
                    }
                    if (cameraBaseY - cameraOffsetY <= 0) {
                        cameraOffsetY = cameraBaseY;
                    }
                    if (cameraBaseY - cameraOffsetY >= BaseScreen2.currentScreen.maxY) {
                        cameraOffsetY = cameraBaseY - BaseScreen2.currentScreen.maxY;
                    }
                }
            }
        }
        super.handleInput();
    }

    /**
     * Outside the world, map types 5, 8 and 12 all resume through ChallengeScreen; in the world,
     * keys go to cityView only while this screen is active, with normal or spectator handling by
     * viewState.
     */
    public final void onResume() {
        super.onResume();
        if (!Config.inWorld) {
            if (Config.mapType == 5 || Config.mapType == 8 || Config.mapType == 12) {
                ChallengeScreen.resume();
            }
            return;
        }
        if (GameState3.activeScreen == GameState3.gameScreen) {
            if (viewState == 0) {
                cityView.handleKeys();
                return;
            }
            cityView.handleViewKeys();
        }
    }

    /**
     * Registers a unit in boatList and in layer 3; pass sort true when adding one at a time so the
     * depth merge keeps working, or sort once after a batch.
     */
    public static void addUnit(Unit unit, boolean sort) {
        boatList.add(unit);
        Config.layers[3].add(unit);
        if (sort) {
            MathUtil.sort(Config.layers[3]);
        }
    }

    /**
     * Removes the unit from both lists that addUnit filled.
     */
    public static void removeUnit(Unit unit) {
        boatList.remove(unit);
        Config.layers[3].remove(unit);
    }

    public static void addPlayer(Actor actor) {
        playersList.add(actor);
    }

    public static GameObject createFrame(String name, String path) {
        return new Animation(path);
    }

    /**
     * Flags every actor except the main player and its own type-10 actors as removed, so onShow
     * prunes them; clears boats and the minimap highlight.
     */
    public static void resetPlayers() {
        for (int i = 0; i < playersList.size(); i++) {
            Actor actor;
            if ((actor = (Actor) playersList.get(i)) != mainPlayer && (actor.type != 10 || actor.ownerId != ((Actor) mainPlayer).id)) {
                actor.removed = true;
            }
        }
        boatList.clear();
        GameState3.gameScreen.minimapAlpha = 0;
        GameState3.gameScreen.minimapX = 0;
        GameState3.gameScreen.minimapY = 0;
        GameState3.gameScreen.minimapW = 0;
        GameState3.gameScreen.minimapH = 0;
        GameState3.gameScreen.minimapDirty = false;
    }

    /**
     * Deletes type-2 actors from playersList at once, stepping the index back after each so none
     * is skipped.
     */
    public static void removeGuards() {
        for (int i = 0; i < playersList.size(); i++) {
            Actor actor;
            if ((actor = (Actor) playersList.get(i)).type == 2) {
                playersList.remove(actor);
                i--;
            }
        }
    }

    /**
     * Returns the index of the first idle, not-removed entry, or the list size to mean append.
     */
    public static int findFreeSlot(ObjectList list) {
        int size = list.size();
        for (int i = 0; i < list.size(); i++) {
            Actor4 effect;
            if ((effect = (Actor4) list.get(i)).idle && !effect.removed) {
                return i;
            }
        }
        return size;
    }

    /**
     * Effects owned by the main player are always queued; those of other owners are dropped while
     * canSpawnEffects is false. Queued effects start on the next onShow.
     */
    public static void addEffect(short id, int type, int x, int y, int value, byte flag, Actor owner) {
        if (owner != mainPlayer && !canSpawnEffects()) {
            return;
        }
        AttackPattern effect = new AttackPattern(id, (byte) type, x, y, value, flag, owner);
        effectQueueTmp.add(effect);
    }

    public static void addEffect(short id, int type, int x, int y, byte flag, Actor owner) {
        if (owner != mainPlayer && !canSpawnEffects()) {
            return;
        }
        AttackPattern effect = new AttackPattern(id, (byte) type, x, y, flag, owner);
        effectQueueTmp.add(effect);
    }

    public static void addEffect(short id, int type, int x, int y, int value, int extra, byte flag, Actor owner) {
        if (owner != mainPlayer && !canSpawnEffects()) {
            return;
        }
        AttackPattern effect = new AttackPattern(id, (byte) type, x, y, value, extra, flag, owner);
        effectQueueTmp.add(effect);
    }

    public static void addEffect(short id, int type, int x, int y, short value, byte flag, byte direction, Actor owner) {
        if (owner != mainPlayer && !canSpawnEffects()) {
            return;
        }
        AttackPattern effect = new AttackPattern(id, (byte) type, x, y, value, flag, direction, owner, 0);
        effectQueueTmp.add(effect);
    }

    /**
     * Builds the same kind of effect as the matching addEffect but neither checks the limit nor
     * queues it; the caller owns it.
     */
    public static Actor4 createEffect(short id, int type, int x, int y, short value, byte flag, byte direction, Actor owner) {
        return new AttackPattern(id, (byte) type, x, y, value, flag, direction, owner, 0);
    }

    public static void addEffect(short id, int type, int x, int y, short value, byte flag, byte direction, Actor owner, int delay) {
        if (owner != mainPlayer && !canSpawnEffects()) {
            return;
        }
        AttackPattern effect = new AttackPattern(id, (byte) type, x, y, value, flag, direction, owner, delay);
        effectQueueTmp.add(effect);
    }

    /**
     * Queued through effectQueueTmp like the other effects, so it starts on the next tick.
     */
    public static void addEventEffect(Owner owner, Actor actor, ObjectList skills) {
        LevelStage stage = new LevelStage(owner.skillId, 0, actor, skills);
        effectQueueTmp.add(stage);
    }

    public static void addSkillEffect(short id, Actor actor, SkillInfo skill, int x, int y) {
        ObjectList skills;
        (skills = new ObjectList()).add(skill);
        LevelStage stage = new LevelStage(-1, 0, actor, skills, x, y);
        effectQueueTmp.add(stage);
    }

    public static void addCombatEffect(Owner owner, Actor actor) {
        LevelStage stage = new LevelStage(owner, actor, owner.x, owner.y, owner.direction);
        effectQueueTmp.add(stage);
    }

    /**
     * Unlike effects, floating texts go into numberList at once, reusing an idle slot when there
     * is one.
     */
    public static void addText(String text, int x, int y, byte style) {
        FloatingEffect effect = new FloatingEffect(text, x, y, style);
        int slot;
        if ((slot = findFreeSlot(numberList)) == numberList.size()) {
            numberList.add(effect);
            return;
        }
        numberList.set(effect, slot);
    }

    public static void addTextIcon(String text, int x, int y, byte style, SpriteFrames icon, int frame) {
        FloatingEffect effect = new FloatingEffect(text, x, y, style, icon, frame);
        int slot;
        if ((slot = findFreeSlot(numberList)) == numberList.size()) {
            numberList.add(effect);
            return;
        }
        numberList.set(effect, slot);
    }

    public static void addBubble(int value, int extra, int x, int y, byte style) {
        FloatingEffect effect = new FloatingEffect(value, extra, x, y, style);
        int slot;
        if ((slot = findFreeSlot(numberList)) == numberList.size()) {
            numberList.add(effect);
            return;
        }
        numberList.set(effect, slot);
    }

    public static Actor4 createTimedEffect(short id, int type, int x, int y, byte flag, Actor owner) {
        return new AttackPattern(id, (byte) 0, x, y, flag, null);
    }

    /**
     * Built but not queued; the caller decides where it goes.
     */
    public static Actor4 createPairEffect(short id, int type, int x, int y, int value, int extra) {
        return new AttackPattern(id, (byte) type, x, y, value, extra, (byte) 0, null);
    }

    public static Actor4 createFixedEffect(short id, int type, int x, int y, int value, byte flag, Actor owner) {
        return new AttackPattern((short) 144, (byte) 1, x, y, 2300, (byte) 0, null);
    }

    /**
     * Leaves the cutscene: clears sparks and drops every actor's inCutscene flag so draw goes back
     * to the world view.
     */
    public static void clearSparks() {
        mapMode = 0;
        sparkList.clear();
        for (int i = 0; i < playersList.size(); i++) {
            Actor actor;
            if ((actor = (Actor) playersList.get(i)).inCutscene) {
                actor.inCutscene = false;
            }
        }
    }

    /**
     * Enters the cutscene with one spark per 10 pixels of screen height: 32 sparks on a 320-pixel
     * screen.
     */
    public static void spawnSparks() {
        int count = GameCanvas.screenHeight / 10;
        mapMode = 1;
        sparkList.clear();
        for (int i = 0; i < count; i++) {
            Particle spark;
            initSpark(spark = new Particle());
            sparkList.add(spark);
        }
    }

    /**
     * Gives a spark a leftward speed from randomBetween(25, 35), width from 16..30 and height
     * randomBetween(2, 7) / 2 with integer division; the alternate colour is used when nextInt(4)
     * returns 3.
     */
    private static Particle initSpark(Particle spark) {
        spark.dx = -MathUtil.randomBetween(25, 35);
        spark.width = MathUtil.randomBetween(16, 30);
        spark.height = MathUtil.randomBetween(2, 7) / 2;
        spark.color = -806463;
        if (MathUtil.nextInt(4) == 3) {
            spark.color = -985749;
        }
        // Sparks inside the band pick a variant from 4 values, others from 10; draw shows only
        // variants 0 and 1.
        if (spark.y >= GameCanvas.screenHeight / 4 * 3 - sparkSize - 12 && spark.y <= GameCanvas.screenHeight / 4 * 3 + sparkSize + 12) {
            spark.variant = MathUtil.nextInt(4);
        } else {
            spark.variant = MathUtil.nextInt(10);
        }
        return spark;
    }

    /**
     * Sets the view state and stops any pan. Spectator states also enable touch, drop pointTarget,
     * set watch and exit as soft keys, and take the camera's target as the pan base.
     */
    public final void setViewState(byte state) {
        viewState = state;
        cameraDragging = false;
        cameraOffsetX = 0;
        cameraOffsetY = 0;
        if (viewState != 0) {
            touchActive = true;
            pointTarget = null;
            super.centerKey = null;
            rightKey = menuWatch;
            leftKey = menuExitView;
            BaseScreen2.currentScreen.lookAt(mainPlayer.x - GameCanvas.screenWidth / 2, mainPlayer.y - (GameCanvas.screenHeight / 3 << 1));
            cameraBaseX = BaseScreen2.currentScreen.targetX;
            cameraBaseY = BaseScreen2.currentScreen.targetY;
        }
    }

    public static void setCameraLocked(boolean locked) {
        cameraLocked = locked;
    }

    /**
     * Adds a kind 0 particle with 2 pixels of jitter, except in low detail or once the list holds
     * more than 100. Lifetime is 15..25 below 50 entries and 8..15 from 50 on.
     */
    public static void addParticle(byte kind, int x, int y, int variant, byte style) {
        if (!GameState3.lowDetail && floatingTextList.size() <= 100) {
            Particle particle;
            (particle = new Particle(x + MathUtil.jitter(2), y + MathUtil.jitter(2))).kind = 0;
            particle.style = style % 2;
            if (floatingTextList.size() < 50) {
                particle.lifetime = MathUtil.randomBetween(15, 25);
            } else {
                particle.lifetime = MathUtil.randomBetween(8, 15);
            }
            particle.variant = variant;
            floatingTextList.add(particle);
        }
    }

    public static void addEffectAt(short id, int x, int y, int flag) {
        addEffect((short) 157, 0, x, y, (byte) flag, null);
    }

    public static void addHighlight(int x, int y) {
        TutorialBubble highlight = new TutorialBubble(x, y);
        hitQueue.add(highlight);
    }

    public static void sendChat(String name) {
        Network.getInstance().sendByName(name);
    }

    /**
     * Opens a conversation with the named player in the chat screen; when
     * SpamFilterMenu.isAllowed(1, name) is true a blocked notice line is added as well.
     */
    public static void sendPrivateChat(String name) {
        GameState3.chatScreen.addMessage(name, "", "", (byte) 0, true);
        if (SpamFilterMenu.isAllowed(1, name)) {
            GameState3.chatScreen.addMessage(name, "", Strings.blockedNotice, (byte) 0, true);
        }
        Buff.addConversation(-1, (byte) 2, name, "", 0, 0);
        GameState3.chatScreen.show(GameState3.gameScreen);
    }

    /**
     * Returns true when a HUD part must be hidden: always with lockAll, otherwise when that part's
     * flag is false. With lockOne false, part 1 is locked and markers, HP bar and HUD are skipped.
     */
    public static boolean isMenuLocked(byte part) {
        if (lockAll) {
            return true;
        }
        if (part == 0 && !lockZero) {
            return true;
        }
        if (part == 1 && !lockOne) {
            return true;
        }
        if (part == 2 && !lockTwo) {
            return true;
        }
        return false;
    }

    /**
     * True only on maps 100 and 101; the value is passed to moveTo when the camera pans.
     */
    private static boolean isMapMode() {
        if (GameState3.map.id != 100 && GameState3.map.id != 101) {
            return false;
        }
        return true;
    }

    /**
     * Returns localPlayer's id when it has aggro; otherwise the first actor in list order, not the
     * closest, that is not removed, has aggro and is within 160 of the main player; -1 when none.
     */
    public static short findNearestPlayerId() {
        if (localPlayer != null && localPlayer.aggro > 0) {
            return localPlayer.id;
        }
        for (int i = 0; i < playersList.size(); i++) {
            Actor actor;
            if (!(actor = (Actor) playersList.get(i)).removed && actor.aggro > 0 && Actor.distance(mainPlayer.x, mainPlayer.y, actor.x, actor.y) <= 160) {
                return actor.id;
            }
        }
        return -1;
    }

    public static void addAnimation(short id, int x, int y) {
        EffectPlayer player = new EffectPlayer(id, x, y);
        dynamicList.add(player);
    }

    /**
     * Returns the first unhandled queued order with this id and type, or null.
     */
    public static Projectile findOrder(short id, byte type) {
        for (int i = 0; i < moveObjList.size(); i++) {
            Projectile order;
            if (!(order = (Projectile) moveObjList.get(i)).handled && order.id == id && order.type == type) {
                return order;
            }
        }
        return null;
    }

    /**
     * Linear search by id; returns the first match or null.
     */
    public static Actor findPlayerById(short id) {
        for (int i = 0; i < playersList.size(); i++) {
            Actor actor;
            if ((actor = (Actor) playersList.get(i)) != null && actor.id == id) {
                return actor;
            }
        }
        return null;
    }

    /**
     * Sets every static list and reference to null and every flag to false. Unlike cinitclone it
     * hides chat, effects and names, and the next list access fails until cinitclone runs.
     */
    public static void clears() {
        mainPlayer = null;
        localPlayer = null;
        targetPlayer = null;
        lastTarget = null;
        playersList = null;
        effectQueueTmp = null;
        effectList = null;
        numberList = null;
        boatList = null;
        moveObjList = null;
        fireObjList = null;
        dynamicList = null;
        currentHitList = null;
        hitSentinel = null;
        cityView = null;
        menuSelected = null;
        menuSecondary = null;
        menuSendChat = null;
        readyPlayerCount = 0;
        cameraDragging = false;
        cameraLocked = false;
        zoomMode = false;
        cameraOffsetX = 0;
        cameraOffsetY = 0;
        cameraBaseX = 0;
        cameraBaseY = 0;
        cameraTimer = 0;
        pendingAction = 0;
        effectLayerA = null;
        effectLayerB = null;
        viewState = 0;
        pointTarget = null;
        touchActive = false;
        touchFlag = false;
        chatVisible = false;
        playersVisible = false;
        namesVisible = false;
        hitQueue = null;
        selectedIndex = 0;
        selectedSub = 0;
        cooldownTicks = 0;
        menuOffset = 0;
        bigBossList = null;
        hudVisible = false;
        autoMove = false;
        wideView = false;
        compactMode = false;
        lockOne = false;
        lockTwo = false;
        lockAll = false;
        lockZero = false;
        showBubble = false;
        showHud = false;
        showMinimap = false;
        showTimer = false;
        showInfo = false;
        playerData = null;
        showDebug = false;
        mapMode = 0;
        shakeOffsetX = 0;
        shakeY = 0;
        sparkList = null;
        sparkSize = 0;
        activeUnitCount = 0;
        idleTicks = 0;
        floatingTextList = null;
    }

    /**
     * Calls the base class's drawTouchKeys directly; draw uses it for the spectator touch keys.
     */
    private void superDrawTouchKeys(GameGraphics graphics) {
        super.drawTouchKeys(graphics);
    }
}
