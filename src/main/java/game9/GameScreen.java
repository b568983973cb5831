/*
 * Runs the main play view. Static lists hold the actors, effects, floating numbers, boats, queued
 * moves and queued skill packets, and update() drains and advances them once per frame before
 * paint() draws them in depth order. Other code fills the queues through the static add and remove
 * helpers. Effects are first queued in pendingEffects and join the live list only during the next
 * update(). perform() is the single dispatcher for every Widget built here: each Widget carries an
 * action code that selects a case and an argument passed as arg. cinitclone() creates all static
 * state and clears() releases it, so cinitclone() must run again before any list is used after
 * clears().
 */
package game9;

import i.com.silvershield.onepiece.GameMidlet;

/**
 * Main in-game screen: renders the player's view (map, effects, actors, HUD).
 */
public final class GameScreen extends BaseScreen {

    /**
     * The local player. The code compares it by reference to exempt it from the effect cap, from
     * distance culling and from the bubble rule while typing.
     */
    public static Player hero;
    /**
     * The current target. update() clears it, along with the center command, once isGone() reports
     * true. paint() draws its mark and info only in mode 0.
     */
    public static Actor targetPlayer;
    public static Actor selectedPlayer;
    public static Actor spectatedPlayer;
    /**
     * Every actor in the scene. paint() sorts it by depth each frame, so index order changes
     * between frames and lookups by index depend on the last paint.
     */
    public static ObjectList playerList;
    /**
     * Effects waiting to start. update() moves each one whose start() returns true into effectList
     * and drops the rest.
     */
    private static ObjectList pendingEffects;
    /**
     * Live effects. Idle entries stay in the list for reuse through firstFreeSlot(); update()
     * drops null or removed entries.
     */
    public static ObjectList effectList;
    /**
     * Floating texts and numbers, reused through firstFreeSlot() like effectList but replaced in
     * place with set().
     */
    public static ObjectList numberList;
    public static ObjectList boatList;
    /**
     * Movement records waiting for update(). Each is applied by applyMove() unless flagged
     * removed, then dequeued.
     */
    public static ObjectList objMoveList;
    /**
     * Skill packets waiting for update(), which decodes them only while NetState.ready is true.
     */
    public static ObjectList objFireList;
    /**
     * Skill effects painted in a back pass and a front pass, and removed once finished.
     */
    private static ObjectList fxList;
    /**
     * Cursor into the depth-sorted player list during the merge in paint(). It is reset at the
     * start of every merge, so it means nothing between frames.
     */
    private int playerIndex;
    private int layerIndex;
    private Actor currentPlayer;
    /**
     * Placeholder actor used once the player list is exhausted. Its y of 10000 makes every
     * remaining map object win the depth comparison.
     */
    private Actor idleActor = new Actor();
    /**
     * Shared cursor written by both paintLayer() and the merge in paint(), so it holds no
     * meaningful value between calls.
     */
    private static MapObject sortCursor;
    private static MapObject sortSentinel;
    public static Hud hud;
    public Widget profileButton;
    public Widget inventoryButton;
    public Widget partyButton;
    public Widget guildButton;
    public Widget reviveButton;
    public Widget modeButton;
    public Widget itemsButton;
    public Widget petButton;
    public Widget inviteButton;
    public Widget cancelChatButton;
    private Widget messagesButton;
    public Widget secondaryButton;
    public Widget questButton;
    public Widget skillButton;
    public Widget friendsButton;
    public Widget worldButton;
    public Widget helpButton;
    public Widget tradeButton;
    public Widget tutorialButton;
    public Widget logoutButton;
    public Widget closeButton;
    public Widget configButton;
    public Widget largeButton;
    public Widget mapListButton;
    public Widget closeChatButton;
    public Widget rankButton;
    public Widget dialogButton;
    public Widget pvpButton;
    private Widget submitLoginButton;
    private Widget extraMenuButton;
    public Widget clanButton;
    public Widget clanActionButton;
    public Widget clanInviteButton;
    private Widget displayToggleButton;
    private Widget settingsToggleButton;
    private Widget loginToggleButton;
    private Widget privacyButton;
    private Widget partyPrivacyButton;
    private Widget messageOtherButton;
    public Widget auctionButton;
    public Widget quickChatButton;
    public Widget playerActionButton;
    public Widget lockChatButton;
    private Widget namesToggleButton;
    private Widget optionButton;
    public Widget challengeButton;
    public Widget scoreButton;
    private Widget aboutButton;
    private Widget quitButton;
    public static Widget cancelButton;
    public static Widget confirmButton;
    public static Widget infoButton;
    /**
     * Number of ready entries in the list screen, recomputed by countReadyPlayers().
     */
    public static int readyPlayerCount;
    /**
     * True while the arrow keys are panning the camera in a non-zero mode. The camera target is
     * then cameraBase minus cameraOffset, clamped by updateKeys().
     */
    public static boolean panning;
    /**
     * When true, mode 0 stops moving the camera to follow anyone.
     */
    public static boolean cameraLocked;
    /**
     * Makes update() pick a spectated actor and makes paint() show the spectator panel instead of
     * the status bars.
     */
    public static boolean freeCamera;
    public static int cameraOffsetX;
    public static int cameraOffsetY;
    public static int cameraBaseX;
    public static int cameraBaseY;
    public static int panTimer;
    public static int spareCounter;
    public static SceneEffect foregroundEffect;
    public static SceneEffect backgroundEffect;
    /**
     * 0 means normal play, where keys go to the hero. Any other value makes the arrow keys pan the
     * camera and switches the HUD and soft keys.
     */
    public static byte gameMode;
    /**
     * Actor the camera follows in a non-zero mode. When it is null, the camera pans from
     * cameraBase and cameraOffset instead.
     */
    public static Actor focusActor;
    public static boolean modeChanged;
    public static boolean auxFlag;
    private static boolean showNames;
    private static boolean showOthers;
    private static boolean showHidden;
    private OptionDialog optionDialog;
    private OptionDialog loginDialog;
    public static ObjectList actionBarList;
    /**
     * Checked after a revive: for 10, 14, 15 or 16 the action bar is made visible again.
     * cinitclone() starts it at -1.
     */
    public static int pendingScene;
    public static int trailLength;
    public static int focusOtherTicks;
    /**
     * Vertical offset added to the status bars and boss panels.
     */
    public static int hudOffset;
    public static ObjectList bigBossList;
    public static boolean hideNpcs;
    public static boolean hideChat;
    public static boolean showAll;
    public static boolean hideEffects;
    public static boolean showHud;
    public static boolean showBubbles;
    public static boolean hideEverything;
    public static boolean showExtras;
    public static boolean hideOverlay;
    public static boolean hideBars;
    public static boolean hideLabels;
    public static boolean hideShadows;
    public static boolean hideMarkers;
    public static ClanData clanData;
    public static boolean hideFlags;
    /**
     * Overlay rectangle in map coordinates and its alpha. hasOverlay instead shades the whole map
     * with overlayAlpha.
     */
    public int overlayX, overlayY, overlayW, overlayH, overlayAlpha;
    public boolean hasOverlay = false;
    /**
     * Any non-zero value makes paint() draw the banded particle scene instead of the map.
     */
    public static byte particleMode;
    /**
     * Screen shake for the current frame, applied as a translation before the camera offset.
     */
    public static int shakeX;
    public static int shakeY;
    private static ObjectList particleList;
    /**
     * One sixth of the canvas height, taken once when cinitclone() runs. It sets the band
     * thickness in the particle scene.
     */
    private static int hudHeight;
    /**
     * Number of non-idle effects counted in the last update(), read by canAddEffect().
     */
    private static int visibleCount;
    /**
     * Frames spent at tutorial step 1 with no dialog open and this screen active.
     */
    private static int idleTicks;
    /**
     * Short-lived dust particles, capped by addDust() at about 100 entries.
     */
    private static ObjectList dustList;

    static {
        Static.regClass(102);
        cinitclone();
    }

    /**
     * Creates fresh lists, a new hero and hud, and the default display flags, with names, others,
     * hidden actors, HUD and bubbles all shown. hudHeight is computed from the canvas height at
     * this moment and does not follow later size changes.
     */
    public static void cinitclone() {
        hero = new Player();
        targetPlayer = null;
        spectatedPlayer = null;
        playerList = new ObjectList("GameScreen.vecPlayers");
        pendingEffects = new ObjectList("GameScreen.vecEffTam");
        effectList = new ObjectList("GameScreen.vecEffect");
        numberList = new ObjectList("GameScreen.vecNum");
        boatList = new ObjectList("GameScreen.vecBoat");
        objMoveList = new ObjectList("GameScreen.vecObjMove");
        objFireList = new ObjectList("GameScreen.vecObjFire");
        fxList = new ObjectList();
        sortSentinel = new MapObject();
        hud = new Hud();
        readyPlayerCount = 0;
        panning = false;
        cameraLocked = false;
        freeCamera = false;
        spareCounter = 0;
        gameMode = 0;
        focusActor = null;
        modeChanged = false;
        auxFlag = false;
        showNames = true;
        showOthers = true;
        showHidden = true;
        pendingScene = -1;
        trailLength = 0;
        hudOffset = 0;
        bigBossList = new ObjectList("GameScreen.vecBigBossLittleGraden");
        new ObjectList("GameScreen.getItemLittle");
        hideNpcs = true;
        hideChat = false;
        showAll = true;
        hideEffects = false;
        showHud = true;
        showBubbles = true;
        hideEverything = false;
        showExtras = true;
        hideOverlay = false;
        hideBars = false;
        hideLabels = false;
        hideShadows = false;
        hideMarkers = false;
        particleMode = 0;
        shakeX = 0;
        shakeY = 0;
        particleList = new ObjectList();
        hudHeight = GameCanvas.height / 6;
        idleTicks = 0;
        dustList = new ObjectList();
    }

    /**
     * Runs each time the screen is shown. Soft commands are cleared first, then setGameMode()
     * reapplies the current mode, which in a non-zero mode installs the large and map-list buttons
     * again.
     */
    public final void onOpen() {
        ((BaseHandler) GameState.currentScreen).leftCmd = null;
        GameState.currentScreen.rightCmd = null;
        ((BaseHandler) GameState.currentScreen).centerCmd = null;
        // update() calls Hud.slideIn() every frame while this offset is above -5, so resetting it
        // to 0 replays the slide.
        Hud.slideOffset = 0;
        super.onOpen();
        GameState.pendingScreen = null;
        setGameMode(gameMode);
        dustList.clear();
        // resumeMode 1 requests mode 7 and resumeMode 2 resumes the task; resumeMode 3 does both.
        // Nothing happens until the tile map is ready.
        if (GameState.tileMap.isReady()) {
            if (Player.resumeMode == 1 || Player.resumeMode == 3) {
                Player.requestMode((byte) 7);
            }
            if (Player.resumeMode == 2 || Player.resumeMode == 3) {
                Player.resumeTask();
            }
        }

        // Clearing the button lets update() build a new center command the next time
        // focusOtherTicks is running.
        messageOtherButton = null;
        countReadyPlayers();
        ScrollPanel.hasUnread = false;
        // Sets the unread flag when any clan member entry is unread; the early return stops at the
        // first one found.
        if (hero.clan != null && GameState.clanPanel != null) {
            for (int i = 0; i < GameState.clanPanel.members.size(); ++i) {
                ChatItem item;
                if ((item = (ChatItem) GameState.clanPanel.members.get(i)).unread) {
                    ScrollPanel.hasUnread = true;
                    return;
                }
            }
        }

    }

    public final void applyInputMode() {
        GameState.inputMode = 2;
    }

    /**
     * Counts the list entries flagged ready. With no list screen or no entries, the count stays 0.
     */
    public static void countReadyPlayers() {
        readyPlayerCount = 0;
        if (GameState.listScreen == null || ((ListScreen) GameState.listScreen).entries == null) {
            return;
        }

        for (int i = 0; i < ((ListScreen) GameState.listScreen).entries.size(); ++i) {
            ListEntry entry;
            if ((entry = (ListEntry) ((ListScreen) GameState.listScreen).entries.get(i)).ready) {
                ++readyPlayerCount;
            }
        }

    }

    /**
     * Every Widget gets a label, an action code that perform() switches on, and in some cases an
     * argument passed as arg. Several widgets share a code and differ only by that argument.
     */
    public GameScreen() {
        this.profileButton = new Widget(Strings.profileText, 0, this);
        this.inventoryButton = new Widget(Strings.inventoryText, 1, this);
        // closeButton uses code 2 with arg 0, which asks for exit confirmation (see perform case
        // 2).
        this.closeButton = new Widget(Strings.closeText, 2, 0, this);
        this.partyButton = new Widget(Strings.partyText, 3, 1, this);
        this.guildButton = new Widget(Strings.cancelText, 27, 2, this);
        this.configButton = new Widget(Strings.configText, 28, this);
        this.reviveButton = new Widget(Strings.menuText, 6, 0, this);
        this.modeButton = new Widget(Strings.modeText, 7, 0, this);
        this.itemsButton = new Widget(Strings.itemsText, 8, 0, this);
        cancelButton = new Widget(Strings.targetText, 9, 0, this);
        this.petButton = new Widget(Strings.petText, 10, 0, this);
        this.inviteButton = new Widget(Strings.inviteText, 11, 0, this);
        infoButton = new Widget(Strings.sendText, 12, 0, this);
        this.cancelChatButton = new Widget(Strings.cancelChatText, 13, 0, this);
        this.closeChatButton = new Widget(Strings.cancelText, 13, 0, this);
        this.messagesButton = new Widget(Strings.messagesText, 14, 0, this);
        this.secondaryButton = new Widget(Strings.messagesText, 15, 0, this);
        this.questButton = new Widget(Strings.questText, 16, 0, this);
        this.skillButton = new Widget(Strings.confirmText, 17, 0, this);
        this.friendsButton = new Widget(Strings.friendsText, 20, this);
        this.worldButton = new Widget(Strings.worldText, 21, this);
        this.helpButton = new Widget(Strings.helpText, 22, this);
        this.tradeButton = new Widget(Strings.tradeText, 23, this);
        this.tradeButton.keepOpen = true;
        this.tutorialButton = new Widget(Strings.touchModeText, 24, this);
        this.logoutButton = new Widget(Strings.logoutText, 26, this);
        this.largeButton = new Widget(Strings.questText, 29, this);
        // On touch screens, the large button is restyled through styleCommand.
        if (GameState.touchScreen) {
            this.largeButton = BaseHandler.styleCommand(this.largeButton, 1);
        }

        this.mapListButton = new Widget(Strings.cancelText, 30, this);
        this.rankButton = new Widget(Strings.rankText, 33, this);
        this.dialogButton = new Widget(Strings.dialogText, 35, this);
        this.pvpButton = new Widget(Strings.pvpText + " " + Strings.pvpSuffix, 36, this);
        this.submitLoginButton = new Widget(Strings.loginText, 37, this);
        new Widget(Strings.cancelText, 38, this);
        this.extraMenuButton = new Widget(Strings.extraMenuText, 39, this);
        this.clanButton = new Widget(Strings.clanText, 40, this);
        this.clanInviteButton = new Widget(Strings.clanInviteText, 41, this);
        this.clanActionButton = new Widget(Strings.clanActionText, 42, this);
        this.displayToggleButton = new Widget(Strings.displayText, 43, this);
        this.messageOtherButton = new Widget(Strings.configText, 47, this);
        this.auctionButton = new Widget(Strings.auctionText, 48, this);
        this.quickChatButton = new Widget(Strings.quickChatText, 49, this);
        this.playerActionButton = new Widget(Strings.targetText, 52, this);
        this.lockChatButton = new Widget("LockChat", 53, this);
        this.namesToggleButton = new Widget(Strings.namesText, 55, this);
        this.optionButton = new Widget(Strings.optionText, 57, this);
        this.challengeButton = new Widget(Strings.challengeText, 58, this);
        this.scoreButton = new Widget(Strings.scoreText, 59, this);
        this.aboutButton = new Widget(Strings.othersText, 60, this);
        this.quitButton = new Widget(Strings.hiddenText, 61, this);
        new Widget(Strings.hiddenText, 62, this);
        // Soft keys are mapped only without a touch screen: right runs code 0 and left runs code
        // 6.
        if (!GameState.touchScreen) {
            this.rightCmd = this.profileButton;
            this.leftCmd = this.reviveButton;
        }

        new ItemLayout();
    }

    /**
     * Runs a Widget action by code, with arg taken from the widget. Most cases return once
     * handled; a break usually means a precondition failed, such as having no selected player.
     */
    public final void perform(int action, int arg) {
        switch (action) {
            // Acts on the target only while it still exists.
            case 0:
                if (targetPlayer != null && !targetPlayer.isGone()) {
                    hero.actOnTarget();
                    return;
                }
                break;
            // Exit flow. This choice offers a widget with code 2 and arg 1, plus closeButton with
            // code 2 and arg 0. Arg 0 asks for confirmation through a widget with arg 2. Arg 1 and
            // arg 2 call requestQuit with 1 and 0 respectively, then show the waiting screen.
            case 1: {
                ObjectList list;
                (list = new ObjectList()).add(new Widget(Strings.inventoryText, 2, 1, this));
                list.add(this.closeButton);
                GameState.showChoice(Strings.exitTitle, list, true);
                return;
            }
            case 2:
                if (arg == 0) {
                    GameState.showConfirm(Strings.exitConfirmText, new Widget(Strings.closeText, 2, 2, this), true);
                    return;
                }

                if (arg == 1) {
                    Network.getInstance().requestQuit((byte) 1);
                    GameState.showWaiting();
                    return;
                }

                if (arg == 2) {
                    Network.getInstance().requestQuit((byte) 0);
                    GameState.showWaiting();
                    return;
                }
                break;
            case 3:
                // The widget argument is sent as the party action byte.
                Network.getInstance().sendPartyAction((byte) arg);
                return;
            case 4:
                GameState.popupMenu.show(this.buildMainMenu(), 2, Strings.menuText);
                return;
            case 5:
                Network.getInstance().sendMode((byte) arg, (byte) 0);
                GameState.showWaiting();
                return;
            // Sends the revive request, starts transition 0, shows the respawn screen over this
            // one, and resets the hero and input. The action bar returns only for the listed
            // pendingScene values.
            case 6:
                Network.getInstance().sendRevive();
                GameState.transition.start((byte) 0);
                GameState.respawnScreen.show(this);
                hero.resetState();
                GameState.clearInput();
                if (pendingScene == 10 || pendingScene == 14 || pendingScene == 15 || pendingScene == 16) {
                    ActionBar.setVisible(true);
                    return;
                }
                break;
            // Builds a mode menu of seven entries. The first is the default with arg -1; the rest
            // are modeNames[3..8] with args 3 to 8 and icon frames 9, 12 and so on up to 24.
            // Choosing an entry runs case 5, which sends that arg.
            case 7: {
                if (hero.hp <= 0) {
                    GameState.showMessage(Strings.deadText);
                    return;
                }
                ObjectList list = new ObjectList();

                for (int i = -1; i < 6; ++i) {
                    Widget item;
                    if (i == -1) {
                        item = new Widget(Strings.modeDefaultText, 5, -1, this);
                    } else {
                        (item = new Widget(Strings.modeNames[i + 3], 5, i + 3, this)).setIcon(BaseHandler.iconSprite, 3, (i + 3) * 3, 0);
                    }
                    list.add(item);
                }

                GameState.popupMenu.show(list, 2, Strings.modeText);
                return;
            }
            // Toggles the mode: pkMode 0 sends -1 and shows the on toast, any other value sends 0
            // and shows the off toast.
            case 8:
                if (hero.hp <= 0) {
                    GameState.showMessage(Strings.deadText);
                    return;
                }

                if (((Actor) hero).pkMode == 0) {
                    Network.getInstance().sendMode((byte) -1, (byte) 0);
                    Hud.showToast(Strings.modeOnText, FontSet.small);
                    return;
                }

                Network.getInstance().sendMode((byte) 0, (byte) 0);
                Hud.showToast(Strings.modeOffText, FontSet.small);
                return;
            case 9:
                if (targetPlayer != null) {
                    targetPlayer.select();
                    return;
                }
                break;
            case 10:
                // Chat opens only when the player has at least one pet.
                if (Player.pets.size() > 0) {
                    Chat.getInstance().reset();
                    Chat.getInstance().show(GameState.currentScreen);
                    return;
                }
                break;
            case 11:
                if (selectedPlayer != null) {
                    Network.getInstance().sendInvite((byte) 0, selectedPlayer.id);
                    return;
                }
                break;
            // With a recipient name the message is sent. Otherwise focus moves to the chat
            // screen's input field.
            case 12:
                GameState.chatInput.close();
                if (GameState.chatInput.recipientField.getText().length() > 0) {
                    GameState.chatInput.send(false, (byte) 0, GameState.chatInput.recipientField.getText(), GameState.chatInput.textField.getText());
                    return;
                }

                GameState.chatScreen.input.focus();
                return;
            case 13:
                ChatPanel.selectedIndex = -1;
                GameState.chatInput.close();
                return;
            case 14:
                GameState.messageScreen.show(GameState.currentScreen);
                return;
            case 15:
                if (selectedPlayer != null) {
                    openPrivateChat(selectedPlayer.name);
                    return;
                }
                break;
            case 16: {
                ObjectList list = buildOptionsMenu();
                GameState.popupMenu.show(list, 2, Strings.questText);
                return;
            }
            // Opens the session only when this screen is active, no menu or dialog is open, and
            // the player is not typing.
            case 17:
                if (GameState.activeScreen == this && !GameState.menuBar.open && GameState.dialog == null && !Player.typing) {
                    Session.getInstance().open();
                    return;
                }
                break;
            // Follows the same toggle pattern as case 25. When active, it turns the feature off,
            // stops it through ResourceLoader and rebuilds the options menu so the label flips.
            // When inactive, it opens a new Settings screen.
            case 18: {
                if (Player.settingsActive) {
                    Player.settingsActive = false;
                    ResourceLoader.stopSettings();
                    refreshOptionsMenu();
                    return;
                }
                Settings settings;
                (settings = new Settings()).onOpen();
                GameState.setScreen(settings);
                return;
            }
            case 19: {
                SettingsMenu settingsMenu;
                (settingsMenu = new SettingsMenu()).onOpen();
                GameState.setScreen(settingsMenu);
                return;
            }
            case 20:
                if (selectedPlayer != null) {
                    Network.getInstance().sendRequest((byte) 0, selectedPlayer.id);
                    return;
                }
                break;
            case 21:
                // Shows the world panel when it is active; otherwise sends a request of type 2.
                if (WorldPanel.active) {
                    WorldPanel.getInstance().show(this);
                    return;
                }

                Network.getInstance().sendRequest((byte) 2, 0);
                return;
            case 22:
                Network.getInstance().sendWorldAction((byte) 2, (byte) 2, (byte) 0);
                return;
            case 23:
                GameState.listScreen.show(this);
                return;
            // Flips touchType between 0 and 1, updates the label and toast, stores the value as a
            // one-byte record, then reloads and lays out the touch controls again. A failed save
            // is only printed, so the new value still applies for this session.
            case 24:
                if (Hud.touchType == 0) {
                    Hud.touchType = 1;
                } else {
                    Hud.touchType = 0;
                }

                this.tutorialButton.label = Strings.touchModeText;
                if (Hud.touchType == 0) {
                    this.tutorialButton.label = Strings.touchModeAltText;
                    Hud.showToast(Strings.touchDisabledMessage, FontSet.small);
                } else {
                    Hud.showToast(Strings.touchEnabledMessage, FontSet.small);
                }

                try {
                    MathUtil.saveRecord("SUB_TYPETOUCH", new byte[]{Hud.touchType});
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Hud.reloadControls();
                Hud.relayout();
                return;
            case 25: {
                if (Player.loginActive) {
                    Player.loginActive = false;
                    ResourceLoader.stopLogin();
                    refreshOptionsMenu();
                    return;
                }

                LoginScreen loginScreen;
                (loginScreen = new LoginScreen()).onOpen();
                GameState.setScreen(loginScreen);
                return;
            }
            case 26: {
                ObjectList list;
                (list = new ObjectList()).add(new Widget(Strings.logoutChoiceText, 54, 0, this));
                list.add(new Widget(Strings.logoutAltChoiceText, 54, 1, this));
                GameState.popupMenu.show(list, 2, Strings.logoutText);
                return;
            }
            case 27:
                GameState.showConfirm(Strings.guildTitle, this.cancelChatButton, true);
                return;
            case 28:
                if (selectedPlayer != null) {
                    String name = selectedPlayer.name;
                    Network.getInstance().requestInfo(name);
                    return;
                }
                break;
            // Lists a "none" entry (code 32, which clears focusActor) and one entry per actor with
            // a non-zero team (code 31 with the actor id, resolved through Actor.find with type
            // 0). Runs only in a non-zero mode.
            case 29:
                if (gameMode != 0) {
                    ObjectList list = new ObjectList();
                    list.add(new Widget(Strings.spectateNoneText, 32, this));

                    for (int i = 0; i < playerList.size(); ++i) {
                        Actor actor;
                        if ((actor = (Actor) playerList.get(i)).team != 0) {
                            list.add(new Widget(Strings.spectatePrefix + actor.name, 31, actor.id, this));
                        }
                    }

                    GameState.popupMenu.show(list, 2, Strings.spectateTitle);
                    return;
                }
                break;
            // Runs only in a non-zero mode.
            case 30:
                if (gameMode != 0) {
                    Network.getInstance().stopSpectate();
                    return;
                }
                break;
            case 31:
                focusActor = Actor.find(arg, (byte) 0);
                return;
            case 32:
                focusActor = null;
                return;
            // The dialog is built once and reused; later openings only clear its text. Case 34
            // sends that text.
            case 33:
                if (this.optionDialog == null) {
                    this.optionDialog = new OptionDialog();
                    Widget submit = new Widget(Strings.confirmText, 34, this);
                    this.optionDialog.setup(Strings.rankDialogPrompt, submit, false, Strings.rankText);
                } else {
                    this.optionDialog.input.setText("");
                }

                GameState.setScreen(this.optionDialog);
                return;
            case 34:
                Network.getInstance().sendTextRequest((byte) 0, this.optionDialog.input.getText());
                return;
            case 35:
                if (selectedPlayer != null) {
                    Network.getInstance().sendPlayerAction((byte) 6, selectedPlayer.id, selectedPlayer.type, 0, "");
                    return;
                }
                break;
            // With a server list, the server menu is shown. Otherwise a login dialog is built each
            // time, unless loginState is 1.
            case 36:
                if (GameState.hasServerList()) {
                    this.showServerMenu();
                    return;
                }

                if (GameState.loginState == 1) {
                    GameState.showMessage(Strings.loginBlockedText);
                    break;
                }

                this.loginDialog = GameState.createInputDialog(Strings.loginTitle, Strings.loginText, this.submitLoginButton);
                GameState.setScreen(this.loginDialog);
                return;
            // Sends the first two inputs when at least two exist. The "sent" message is shown in
            // every case.
            case 37:
                if (this.loginDialog.inputs != null) {
                    String[] values = new String[this.loginDialog.inputs.length];

                    for (int i = 0; i < this.loginDialog.inputs.length; ++i) {
                        values[i] = this.loginDialog.inputs[i].getText();
                    }

                    if (values.length >= 2) {
                        Network.getInstance().sendLogin(values[0], values[1]);
                    }
                }

                GameState.showMessage(Strings.loginSentText);
                return;
            case 38:
                GameState.showConfirm(Strings.guildConfirmText, this.closeChatButton, true);
                return;
            case 39: {
                ObjectList list;
                (list = new ObjectList()).add(GameState.currentScreen.modeButton);
                list.add(GameState.currentScreen.itemsButton);
                GameState.popupMenu.show(list, 2, Strings.extraMenuText);
                return;
            }
            // A clanState other than 1 sends clan action 9, shows the notice and sets the state to
            // 0. State 1 opens the clan panel, which is created on first use.
            case 40:
                if (Player.clanState != 1) {
                    Network.getInstance().sendClanAction((byte) 9, "", 0, (byte) 0);
                    GameState.showNotice(Strings.leaveClanText, true);
                    Player.clanState = 0;
                    return;
                }

                if (hero.clan != null) {
                    if (GameState.clanPanel == null) {
                        GameState.clanPanel = new ScrollPanel(hero.clan);
                    }

                    GameState.clanPanel.show(this);
                    return;
                }
                break;
            case 41:
                if (selectedPlayer != null) {
                    Network.getInstance().sendClanAction((byte) 10, "", selectedPlayer.id, (byte) 0);
                    return;
                }
                break;
            case 42:
                if (selectedPlayer != null && selectedPlayer.clan != null) {
                    Network.getInstance().sendClanAction((byte) 11, "", selectedPlayer.clan.id, (byte) 0);
                    return;
                }
                break;
            case 43:
                showAll = !showAll;
                return;
            case 44:
                Network.getInstance().sendPrivacy((byte) 0, (byte) arg);
                return;
            case 45:
                Network.getInstance().sendPrivacy((byte) 1, (byte) arg);
                return;
            // Exceptions from readCode are ignored and leave the empty string. A result longer
            // than 10 characters is shown; anything else shows noCodeText.
            case 46: {
                String code = "";

                try {
                    code = GameMidlet.readCode(GameMidlet.getInstance());
                } catch (Exception e) {
                }

                if (code != null && code.length() > 10) {
                    GameState.showMessage(code);
                    return;
                }

                GameState.showMessage(Strings.noCodeText);
                return;
            }
            // Requests info for the first non-hero actor in list order, which depends on the depth
            // order left by the last paint.
            case 47:
                for (int i = 0; i < playerList.size(); ++i) {
                    Actor actor;
                    if ((actor = (Actor) playerList.get(i)) != hero) {
                        String name = actor.name;
                        Network.getInstance().requestInfo(name);
                        return;
                    }
                }

                return;
            // With no auctions a message is shown, and a single auction is opened directly. With
            // several, each auction in state 0 opens and every other one is reset to state 0, so a
            // later invocation opens those.
            case 48:
                if (Player.auctions.size() == 0) {
                    GameState.showMessage(Strings.noAuctionText);
                    return;
                }

                if (Player.auctions.size() == 1) {
                    for (int i = 0; i < Player.auctions.size(); ++i) {
                        Auction auction;
                        (auction = (Auction) Player.auctions.get(i)).open();
                    }
                    return;
                }

                for (int i = 0; i < Player.auctions.size(); ++i) {
                    Auction auction;
                    if ((auction = (Auction) Player.auctions.get(i)).state == 0) {
                        auction.open();
                    } else {
                        auction.state = 0;
                    }
                }

                return;
            // mapType 10 gets the quick chat list (code 50); other maps get the status list (code
            // 51).
            case 49: {
                ObjectList list;
                if (Config.mapType == 10) {
                    list = this.buildQuickChatMenu();
                } else {
                    list = this.buildStatusMenu();
                }

                GameState.popupMenu.show(list, 2, Strings.quickChatText);
                return;
            }
            // Channel 0 uses chat type 4 and any other channel type 3. The message is also echoed
            // into the local chat log with the same type.
            case 50: {
                int chatType = 3;
                if (Player.chatChannel == 0) {
                    chatType = 4;
                }

                Network.getInstance().sendChat((byte) 2, (byte) arg, (byte) chatType, hero.name);
                ChatMessage message = new ChatMessage(hero.name + ": " + Strings.quickChatMessages[arg], (byte) chatType);
                Hud.chatLog.addMessage(message, 0);
                return;
            }
            // arg indexes statusTexts, and out-of-range values are ignored. The chosen text
            // becomes the hero status and is sent.
            case 51:
                if (arg >= 0 && arg < Strings.statusTexts.length) {
                    hero.status = Strings.statusTexts[arg];
                    Network.getInstance().sendText(Strings.statusTexts[arg]);
                    return;
                }
                break;
            case 52:
                if (selectedPlayer != null) {
                    Network.getInstance().sendPlayerCommand(Options.reportType, selectedPlayer.id, selectedPlayer.type);
                    return;
                }
                break;
            case 53:
                if (selectedPlayer != null) {
                    Network.getInstance().sendText("ops lockchat " + selectedPlayer.name);
                    return;
                }
                break;
            case 54:
                if (selectedPlayer != null) {
                    Network.getInstance().sendPlayerOption((byte) 0, selectedPlayer.id, (byte) arg);
                    return;
                }
                break;
            // Cases 43, 55, 60 and 61 each flip a static flag. buildOptionsMenu() reads these
            // flags to choose on or off labels the next time the menu is built.
            case 55:
                showNames = !showNames;
                ResourceLoader.applyNameDisplay();
                return;
            case 56:
                if (arg >= 0 && arg < GameMidlet.servers.length) {
                    return;
                }
                break;
            case 57: {
                ContactScreen contactScreen;
                (contactScreen = new ContactScreen()).onOpen();
                GameState.pushScreen(contactScreen);
                return;
            }
            case 58:
                if (selectedPlayer != null) {
                    Network.getInstance().sendPlayerCommand((byte) 2, selectedPlayer.id, selectedPlayer.type);
                    return;
                }
                break;
            case 59:
                Network.getInstance().sendSimple((byte) -91, (byte) 0);
                return;
            case 60:
                showOthers = !showOthers;
                return;
            case 61:
                showHidden = !showHidden;
                break;
            default:
                break;
        }

    }

    /**
     * One entry per server name, with action 56 and the server's index as arg.
     */
    private void showServerMenu() {
        ObjectList list = new ObjectList();

        for (int i = 0; i < GameMidlet.serverNames.length; ++i) {
            Widget item;
            (item = new Widget(GameMidlet.serverNames[i], 56, i, this)).setIcon(BaseHandler.flagSprite, 1, 7, 2);
            list.add(item);
        }

        GameState.popupMenu.show(list, 2, Strings.loginText);
    }

    private ObjectList buildQuickChatMenu() {
        ObjectList list = new ObjectList();

        for (int i = 0; i < Strings.quickChatMessages.length; ++i) {
            list.add(new Widget(Strings.quickChatMessages[i], 50, i, this));
        }

        return list;
    }

    private ObjectList buildStatusMenu() {
        ObjectList list = new ObjectList();

        for (int i = 0; i < Strings.statusTexts.length; ++i) {
            list.add(new Widget(Strings.statusTexts[i], 51, i, this));
        }

        return list;
    }

    /**
     * Rebuilds the option entries on every call so the on and off prefixes follow the current
     * state. The login and settings toggles are new widgets each time; the display, names, others
     * and hidden toggles are existing fields that only get new labels.
     */
    private ObjectList buildOptionsMenu() {
        ObjectList list = new ObjectList();
        this.loginToggleButton = new Widget(Strings.offPrefix + Strings.loginOptionText, 25, this);
        if (Player.loginActive) {
            this.loginToggleButton.label = Strings.onPrefix + Strings.loginOptionText;
            this.loginToggleButton.checked = true;
        }

        this.settingsToggleButton = new Widget(Strings.offPrefix + Strings.settingsOptionText, 18, this);
        if (Player.settingsActive) {
            this.settingsToggleButton.label = Strings.onPrefix + Strings.settingsOptionText;
            this.settingsToggleButton.checked = true;
        }

        if (showAll) {
            this.displayToggleButton.label = Strings.onPrefix + Strings.displayText;
        } else {
            this.displayToggleButton.label = Strings.offPrefix + Strings.displayText;
        }

        list.add(new Widget(Strings.settingsMenuText, 19, this));
        list.add(this.settingsToggleButton);
        list.add(this.loginToggleButton);
        list.add(this.optionButton);
        list.add(this.displayToggleButton);
        // A privacyFlag of 0 gives the on label with arg 1; any other value gives the off label
        // with arg 0. Case 44 sends that arg.
        this.privacyButton = new Widget(Strings.onPrefix + Strings.privacyText, 44, 1, this);
        if (hero.privacyFlag != 0) {
            this.privacyButton = new Widget(Strings.offPrefix + Strings.privacyText, 44, 0, this);
        }

        // Party privacy is listed only when groupIndex is 0 or more, using the same label and arg
        // scheme with code 45.
        if (Player.groupIndex >= 0) {
            this.partyPrivacyButton = new Widget(Strings.onPrefix + Strings.partyPrivacyText, 45, 1, this);
            if (hero.partyPrivacyFlag != 0) {
                this.partyPrivacyButton = new Widget(Strings.offPrefix + Strings.partyPrivacyText, 45, 0, this);
            }

            list.add(this.partyPrivacyButton);
        }

        list.add(this.privacyButton);
        if (showNames) {
            this.namesToggleButton.label = Strings.onPrefix + Strings.namesText;
        } else {
            this.namesToggleButton.label = Strings.offPrefix + Strings.namesText;
        }

        list.add(this.namesToggleButton);
        if (showOthers) {
            this.aboutButton.label = Strings.onPrefix + Strings.othersText;
        } else {
            this.aboutButton.label = Strings.offPrefix + Strings.othersText;
        }

        list.add(this.aboutButton);
        if (showHidden) {
            this.quitButton.label = Strings.onPrefix + Strings.hiddenText;
        } else {
            this.quitButton.label = Strings.offPrefix + Strings.hiddenText;
        }

        list.add(this.quitButton);
        return list;
    }

    /**
     * Replaces the menu bar items so a toggle turned off in case 18 or 25 shows its new label at
     * once.
     */
    private void refreshOptionsMenu() {
        GameState.menuBar.setItems(this.buildOptionsMenu());
    }

    /**
     * Resets the hero state before building the menu. The pet entry needs at least one pet and the
     * clan entry needs a clan.
     */
    public final ObjectList buildMainMenu() {
        hero.resetState();
        ObjectList list;
        (list = new ObjectList()).add(this.worldButton);
        list.add(this.helpButton);
        list.add(this.auctionButton);
        list.add(this.quickChatButton);
        list.add(this.scoreButton);
        list.add(this.tradeButton);
        list.add(this.extraMenuButton);
        if (Player.pets.size() > 0) {
            list.add(this.petButton);
        }

        if (hero.clan != null) {
            list.add(this.clanButton);
        }

        list.add(this.messagesButton);
        list.add(this.questButton);
        list.add(this.rankButton);
        list.add(this.cancelChatButton);
        return list;
    }

    /**
     * Draws one frame. The shake is applied first and the camera translation second, so world
     * drawing uses map coordinates. There are three exclusive scenes: particle mode, a loaded map,
     * or a map-type scene when no map is loaded. Hud effects and the command overlay are drawn
     * after whichever scene ran.
     */
    public final void paint(Painter g) {
        shakeX = 0;
        shakeY = 0;
        // Above 100, only vertical jitter is used and reaching 101 ends the shake. From 1 to 100,
        // both axes jitter. The counter drops by one per frame in both cases.
        if (Config.shakeTicks > 0) {
            if (Config.shakeTicks > 100) {
                shakeY = MathUtil.randomSigned(3);
                if (Config.shakeTicks == 101) {
                    Config.shakeTicks = 0;
                }
            } else {
                shakeY = MathUtil.randomSigned(3);
                shakeX = MathUtil.randomBetween(0, 2);
            }

            --Config.shakeTicks;
        }

        g.translate(shakeX, shakeY);
        g.translate(-BaseScreen.camera.x, -BaseScreen.camera.y);
        // The bands are centred at three quarters of the height. Worked for height 240: hudHeight
        // is 40 and the centre 180, the outer band spans 140 to 220 and the inner band 160 to 200.
        // The 8-pixel edges start at 132 and 220, the 4-pixel edges at 128 and 228, and 1-pixel
        // lines run every 12 pixels from 128 to 224.
        if (particleMode != 0) {
            // Background bands of the particle scene
            g.setColor(-13499120);
            g.fillRect(BaseScreen.camera.x, BaseScreen.camera.y, GameCanvas.width, GameCanvas.height);
            g.setColor(-697986);
            g.fillRect(BaseScreen.camera.x, BaseScreen.camera.y + GameCanvas.height / 4 * 3 - hudHeight, GameCanvas.width, hudHeight << 1);
            g.setColor(-690283);
            g.fillRect(BaseScreen.camera.x, BaseScreen.camera.y + GameCanvas.height / 4 * 3 - hudHeight / 2, GameCanvas.width, hudHeight);
            g.setColor(-3534275);
            g.fillRect(BaseScreen.camera.x, BaseScreen.camera.y + GameCanvas.height / 4 * 3 - hudHeight - 8, GameCanvas.width, 8);
            g.fillRect(BaseScreen.camera.x, BaseScreen.camera.y + GameCanvas.height / 4 * 3 + hudHeight, GameCanvas.width, 8);
            g.setColor(-5238730);
            g.fillRect(BaseScreen.camera.x, BaseScreen.camera.y + GameCanvas.height / 4 * 3 - hudHeight - 12, GameCanvas.width, 4);
            g.fillRect(BaseScreen.camera.x, BaseScreen.camera.y + GameCanvas.height / 4 * 3 + hudHeight + 8, GameCanvas.width, 4);
            g.setColor(-814166);

            for (int i = GameCanvas.height / 4 * 3 - hudHeight - 12; i < GameCanvas.height / 4 * 3 + hudHeight + 12; i += 12) {
                g.fillRect(BaseScreen.camera.x, BaseScreen.camera.y + i, GameCanvas.width, 1);
            }

            // Only particles with layer 1 or lower are drawn, each centred on its position.
            for (int i = 0; i < particleList.size(); ++i) {
                Particle particle;
                if ((particle = (Particle) particleList.get(i)).layer <= 1) {
                    g.setColor(particle.color);
                    g.fillRect(BaseScreen.camera.x + particle.x - particle.width / 2, BaseScreen.camera.y + particle.y - particle.height / 2, particle.width, particle.height);
                }
            }

            // In particle mode, only effects whose target is the hero are drawn: layer -1 before
            // the actors, layer 0 and above after them. Only actors flagged inEvent, and the hero,
            // are drawn at all.
            for (int i = 0; i < effectList.size(); ++i) {
                Effect effect;
                if ((effect = (Effect) effectList.get(i)) != null && effect.target != null && effect.target == hero && effect.layer == -1 && !effect.removed && !effect.idle) {
                    effect.paint(g);
                }
            }

            MathUtil.sortByDepth(playerList);

            for (int i = 0; i < playerList.size(); ++i) {
                Actor actor;
                if (!(actor = (Actor) playerList.get(i)).inactive && (actor.inEvent || actor == hero)) {
                    actor.paint(g);
                }
            }

            for (int i = 0; i < effectList.size(); ++i) {
                Effect effect;
                if ((effect = (Effect) effectList.get(i)) != null && effect.target != null && effect.target == hero && effect.layer >= 0 && !effect.removed && !effect.idle) {
                    effect.paint(g);
                }
            }
        } else if (Config.mapLoaded) {
            if (GameState.weather != null) {
                GameState.weather.paintBack(g);
            }

            for (int i = 0; i < bigBossList.size(); ++i) {
                Buff bar;
                (bar = (Buff) bigBossList.get(i)).paintWorld(g, BaseScreen.camera.x);
            }

            paintLayer(g, 0);
            paintLayer(g, 1);
            GameState.tileMap.paint(g);
            // hasOverlay shades the whole map, measured as tiles times 24. Otherwise a positive
            // overlayW shades only the given rectangle.
            if (this.hasOverlay) {
                g.fillTranslucentRect(0, 0, GameState.tileMap.widthTiles * 24, GameState.tileMap.heightTiles * 24, this.overlayAlpha);
            } else if (this.overlayW > 0) {
                g.fillTranslucentArea(this.overlayX, this.overlayY, this.overlayW, this.overlayH, this.overlayAlpha);
            }

            if (GameState.weather != null) {
                GameState.weather.paintFront(g);
            }

            if (backgroundEffect != null) {
                backgroundEffect.paintBottom(g);
            }

            // The sprite frame is variant times 3 plus frame, so each variant owns three
            // consecutive frames.
            for (int i = 0; i < dustList.size(); ++i) {
                Particle dust;
                if ((dust = (Particle) dustList.get(i)).kind == 0) {
                    BaseHandler.dustSprite.drawFrame(dust.variant * 3 + dust.frame, dust.x, dust.y, dust.layer, 3, g);
                }
            }

            Hud.paintMarkers(g);
            // On mapType 10 with full detail, each highlighted actor gets the image drawn twice
            // beside its head point: once with transform 0, and once with transform 2 on the other
            // side. The image is loaded and prepared on first use.
            if (Config.mapType == 10 && !GameState.lowDetail) {
                for (int i = 0; i < playerList.size(); ++i) {
                    Actor actor;
                    if ((actor = (Actor) playerList.get(i)).isHighlighted() && !actor.highlightHidden) {
                        if (Hud.wingImage == null) {
                            (Hud.wingImage = ImageLoader.load("/interface/lol11.png")).prepare();
                        }

                        g.drawRegion(Hud.wingImage, 0, 0, Hud.wingImage.width, Hud.wingImage.height, 0, actor.headX - Hud.wingImage.width / 2, actor.headY, 3);
                        g.drawRegion(Hud.wingImage, 0, 0, Hud.wingImage.width, Hud.wingImage.height, 2, actor.headX + Hud.wingImage.width / 2, actor.headY, 3);
                    }
                }
            }

            // Effects with layer -1 are drawn after map layer 2, so they appear behind the actors.
            paintLayer(g, 2);
            if (showOthers) {
                for (int i = 0; i < effectList.size(); ++i) {
                    Effect effect;
                    if ((effect = (Effect) effectList.get(i)) != null && (showOthers || effect.source != null && ((Actor) effect.source).id == ((Actor) hero).id) && effect.layer == -1 && !effect.removed && !effect.idle) {
                        effect.paint(g);
                    }
                }

                for (int i = 0; i < fxList.size(); ++i) {
                    SkillEffect skillEffect;
                    if ((skillEffect = (SkillEffect) fxList.get(i)) != null) {
                        skillEffect.paintBack(g);
                    }
                }
            }

            // Merge actors and layer-3 map objects by depth while drawing
            MathUtil.sortByDepth(playerList);
            // Merges two depth-sorted sequences: the actors, sorted just above, and the layer-3
            // objects, kept sorted by addBoat() and the reload in update(). At each step, the
            // object is drawn first when the actor's foot line is at or below it. Kind 1 objects
            // compare against their y; other kinds compare against y plus Config.depthOffset.
            // Example: foot 200, object y 190, depthOffset 5 gives 200 ≥ 195, so the object is
            // painted and the actor waits for the next step.
            this.playerIndex = 0;
            this.layerIndex = 0;
            // Both placeholders sit at y 10000, so whichever sequence is exhausted always loses
            // the comparison.
            this.idleActor.y = 10000;
            sortSentinel.y = 10000;

            while (this.playerIndex < playerList.size() || this.layerIndex < Config.layers[3].size()) {
                try {
                    this.currentPlayer = this.idleActor;
                    sortCursor = sortSentinel;
                    if (this.playerIndex < playerList.size()) {
                        this.currentPlayer = (Actor) playerList.get(this.playerIndex);
                    }

                    if (this.layerIndex < Config.layers[3].size()) {
                        sortCursor = (MapObject) Config.layers[3].get(this.layerIndex);
                    }

                    if (sortCursor != null && (sortCursor.kind == 1 || this.currentPlayer.y + this.currentPlayer.footOffset >= sortCursor.y + Config.depthOffset) && (sortCursor.kind != 1 || this.currentPlayer.y + this.currentPlayer.footOffset >= sortCursor.y)) {
                        // The index advances before painting, so an exception from paint, which
                        // the catch below ignores, does not repeat the same object.
                        ++this.layerIndex;
                        if (sortCursor.isVisible()) {
                            sortCursor.paint(g);
                        }
                        continue;
                    }

                    ++this.playerIndex;
                    // A null layer entry is skipped along with this actor step.
                    if (sortCursor == null) {
                        ++this.layerIndex;
                    }

                    Actor actor = this.currentPlayer;
                    boolean farAway;
                    // Only in low-detail mode, actors that are not the target and are 120 or more
                    // units from the hero use paintFar().
                    if (!GameState.lowDetail || actor == null || targetPlayer != null && actor == targetPlayer || Actor.distance(actor.x, actor.y, hero.x, hero.y) < 120) {
                        farAway = false;
                    } else {
                        farAway = true;
                    }

                    if (farAway) {
                        this.currentPlayer.paintFar(g);
                    } else if (isVisible(this.currentPlayer)) {
                        // With showHidden off, type-0 actors other than the hero are drawn with
                        // paintSimple().
                        if (this.currentPlayer.id != ((Actor) hero).id && this.currentPlayer.type == 0 && !showHidden) {
                            this.currentPlayer.paintSimple(g);
                        } else {
                            this.currentPlayer.paint(g);
                        }
                    }
                } catch (Exception e) {
                }
            }

            if (foregroundEffect != null) {
                foregroundEffect.paintTop(g);
            }

            // Flying items move by dx and dy each frame for six frames, then jump back, because
            // the offset uses frame % 6. Their layer value indexes itemTransforms.
            for (int i = 0; i < Config.flyingItems.size(); ++i) {
                Particle item = (Particle) Config.flyingItems.get(i);
                g.drawRegion(BaseHandler.itemImage, 0, 0, 12, 16, Config.itemTransforms[item.layer], item.x + GameState.frame % 6 * item.dx, item.y + GameState.frame % 6 * item.dy, 3);
                BaseHandler.drawText(g, item.text, item.textX + GameState.frame % 6 * item.dx, item.textY + GameState.frame % 6 * item.dy, item.age);
            }

            // Layer-0 effects and the front pass of the skill effects are drawn over the actors,
            // followed by floating numbers on layer 0 and then layer 1.
            if (showOthers) {
                for (int i = 0; i < effectList.size(); ++i) {
                    Effect effect;
                    if ((effect = (Effect) effectList.get(i)) != null && (showOthers || effect.source != null && ((Actor) effect.source).id == ((Actor) hero).id) && effect.layer == 0 && !effect.removed && !effect.idle) {
                        effect.paint(g);
                    }
                }

                for (int i = 0; i < fxList.size(); ++i) {
                    SkillEffect skillEffect;
                    if ((skillEffect = (SkillEffect) fxList.get(i)) != null) {
                        skillEffect.paintFront(g);
                    }
                }

                for (int i = 0; i < numberList.size(); ++i) {
                    Effect number;
                    if ((number = (Effect) numberList.get(i)) != null && number.layer == 0 && !number.removed && !number.idle) {
                        number.paint(g);
                    }
                }

                for (int i = 0; i < numberList.size(); ++i) {
                    Effect number;
                    if ((number = (Effect) numberList.get(i)) != null && number.layer == 1 && !number.removed && !number.idle) {
                        number.paint(g);
                    }
                }
            }

            if (GameState.eventOverlay != null) {
                GameState.eventOverlay.paint(g);
            }

            // Map layers 4 and 5 cover everything drawn so far, except the layer-1 effects drawn
            // just after them.
            paintLayer(g, 4);
            paintLayer(g, 5);
            if (showOthers) {
                for (int i = 0; i < effectList.size(); ++i) {
                    Effect effect;
                    if ((effect = (Effect) effectList.get(i)) != null && (showOthers || effect.source != null && ((Actor) effect.source).id == ((Actor) hero).id) && effect.layer == 1 && !effect.removed && !effect.idle) {
                        effect.paint(g);
                    }
                }
            }

            // Target decorations appear only in mode 0 with HUD part 1 shown. The mark is drawn
            // for types 0 and 2; the info is drawn for types 0 and 1 when the target's state is
            // not 4.
            if (!isHidden((byte) 1) && targetPlayer != null && gameMode == 0) {
                if (targetPlayer.type == 0 || targetPlayer.type == 2) {
                    targetPlayer.paintTargetMark(g, targetPlayer.markColor, 1);
                }

                if (targetPlayer.state != 4 && (targetPlayer.type == 0 || targetPlayer.type == 1)) {
                    targetPlayer.paintInfo(g);
                }
            }

            if (!isHidden((byte) 2)) {
                for (int i = 0; i < playerList.size(); ++i) {
                    Actor actor;
                    // The hero's bubble is hidden while the player is typing.
                    if (((actor = (Actor) playerList.get(i)) != hero || !Player.typing) && actor.bubble != null) {
                        actor.bubble.paint(g);
                    }
                }
            }

            Hud.paintWorldHud(g, true);
            // The HUD is drawn only when this screen is the active one. Mode 0 draws the minimap,
            // the main hud when nothing covers it, and either the event progress (mapType 3) or
            // the status bars. Other modes draw the spectate info and touch keys.
            if (GameState.activeScreen == this) {
                if (gameMode == 0) {
                    if (Config.mapType != 3 && !isHidden((byte) 1)) {
                        Hud.paintMiniMap(g);
                    }

                    GameState.paintPopups(g);
                    if (GameState.activeScreen == GameState.currentScreen && Config.mapType != 3 && !isHidden((byte) 1) && !GameState.menuBar.open && GameState.dialog == null && GameState.popup == null) {
                        Hud.beginHud(g, 0, 0);
                        hud.paint(g);
                        Hud.endHud(g);
                    }

                    if (Config.mapType == 3) {
                        Hud.paintProgress(g, Config.eventValue, Config.eventMax, GameCanvas.halfWidth - 47, GameCanvas.height / 8, 100, 12, 15);
                        FontSet.bold.drawString(g, Player.eventText, GameCanvas.halfWidth, GameCanvas.height / 8 - 10, 2);
                    } else if (!isHidden((byte) 1)) {
                        if (!freeCamera) {
                            Hud.paintStatus(g);
                            boolean colored = true;
                            // With compactHud the bars are drawn without colour.
                            if (GameState.compactHud) {
                                colored = false;
                            }

                            Hud.paintBars(g, 3, 3 + hudOffset, colored, FontSet.normal);
                        } else {
                            Hud.paintSpectator(g, hero, spectatedPlayer);
                        }
                    }
                } else if (GameState.activeScreen == GameState.currentScreen && !GameState.menuBar.open && GameState.dialog == null) {
                    GameState.paintPopups(g);
                    Hud.paintSpectateInfo(g);
                    if (GameState.touchScreen) {
                        this.superPaintTouchKeys(g);
                    }
                }

                GameState.paintPopups(g);
                if (!isHidden((byte) 1)) {
                    hud.paintChat(g);
                }

                if (GameState.dialog == null && GameState.popup == null && !GameState.menuBar.open) {
                    if (GameState.touchScreen) {
                        this.paintTouchKeys(g);
                    } else {
                        this.paintSoftKeys(g);
                    }
                }

                Hud.paintTop(g);
                // The centred top bars are drawn only when no panel has focus.
                if (Hud.focusPanel == null) {
                    Hud.paintBars(g, GameCanvas.halfWidth - Hud.barWidth / 2, 0 + hudOffset, false, Hud.barFont);
                }

                if (!isHidden((byte) 1)) {
                    // Boss health bars in the top-right corner
                    for (int i = 0; i < bigBossList.size(); ++i) {
                        Buff bar = (Buff) bigBossList.get(i);
                        int barY = bar.top + hudOffset;
                        // Each panel is 26 pixels tall, right-aligned 2 pixels from the edge at
                        // bar.top plus hudOffset. The icon cycles every three frames through 12 to
                        // 14 for kind 0 and 15 to 17 otherwise; at frame 7, 7 / 3 % 3 gives 2, so
                        // frame 14 or 17. Two centred 44-pixel gauges follow, hp 13 pixels below
                        // the top and mp 5 pixels below that.
                        int barX = GameCanvas.width - bar.width - 2;
                        int nameWidth = FontSet.bold.stringWidth(bar.name);
                        BaseHandler.drawPanel(g, barX, barY - 1, bar.width, 26);
                        if (bar.kind == 0) {
                            BaseHandler.iconSprite.drawFrame(12 + GameState.frame / 3 % 3, barX + bar.width / 2 - nameWidth / 2 - 4, barY + 6, 0, 3, g);
                        } else {
                            BaseHandler.iconSprite.drawFrame(15 + GameState.frame / 3 % 3, barX + bar.width / 2 - nameWidth / 2 - 4, barY + 6, 0, 3, g);
                        }

                        BaseHandler.drawText(g, bar.name, barX + bar.width / 2 + 6, barY, 2);
                        barY += 13;
                        Hud.paintGauge(g, (byte) 1, bar.hp, bar.maxHp, barX + (bar.width - 44) / 2, barY, 10, 4, 44, -1, false, 0, false, 0);
                        barY += 5;
                        Hud.paintGauge(g, (byte) 2, bar.mp, bar.maxMp, barX + (bar.width - 44) / 2, barY, 10, 4, 44, -1, false, 0, false, 0);
                    }
                }
            }
        } else {
            // Without a loaded map, map types 5, 8 and 12 each have their own scene painter.
            if (Config.mapType == 5) {
                AnimatedSprite.paint(g);
            }

            if (Config.mapType == 8) {
                EventScene.paint(g);
            }

            if (Config.mapType == 12) {
                BattleScene.paint(g);
            }
        }

        hud.paintEffects(g);
        CommandHandler.paintOverlay(g);
    }

    /**
     * An actor counts as visible when it is on screen or highlighted. null is never visible.
     */
    private static boolean isVisible(Actor actor) {
        if (actor == null) {
            return false;
        } else if (Actor.isOnScreen(actor)) {
            return true;
        } else {
            return actor.isHighlighted();
        }
    }

    /**
     * Draws every visible object of one map layer in list order.
     */
    private static void paintLayer(Painter g, int layer) {
        for (int i = 0; i < Config.layers[layer].size(); ++i) {
            if ((sortCursor = (MapObject) Config.layers[layer].get(i)).isVisible()) {
                sortCursor.paint(g);
            }
        }

    }

    /**
     * Advances one frame. Without a loaded map, only the scene for mapType 5, 8 or 12 runs, and 8
     * and 12 also drain the move queue. With a map, the order is: overlays and boss bars, weather,
     * layer-3 objects, moves, skill packets, actors, skill effects, effects, numbers, camera,
     * pending effects, HUD, dust, particles, tutorial, cache release and map reload.
     */
    public final void update() {
        ChatTabScreen.update();
        if (!Config.mapLoaded) {
            if (Config.mapType == 5) {
                AnimatedSprite.update();
            }

            if (Config.mapType == 8) {
                EventScene.update();

                // The queue is always fully drained. A record flagged by removeMove() is dropped
                // without being applied.
                while (0 < objMoveList.size()) {
                    Projectile move;
                    if (!(move = (Projectile) objMoveList.get(0)).removed) {
                        applyMove(move);
                    }

                    objMoveList.removeAt(0);
                }
            }

            if (Config.mapType == 12) {
                BattleScene.update();

                while (0 < objMoveList.size()) {
                    Projectile move;
                    if (!(move = (Projectile) objMoveList.get(0)).removed) {
                        applyMove(move);
                    }

                    objMoveList.removeAt(0);
                }
            }
            return;
        }

        if (GameState.eventOverlay != null) {
            GameState.eventOverlay.update();
        }

        for (int i = 0; i < bigBossList.size(); ++i) {
            Buff bar;
            (bar = (Buff) bigBossList.get(i)).update();
        }

        // The slide advances each frame until the offset reaches -5.
        if (Hud.slideOffset > -5) {
            Hud.slideIn();
        }

        if (GameState.weather != null) {
            GameState.weather.tick();
            GameState.weather.animate();
        }

        // Only layer-3 objects of kind 1 are updated.
        for (int i = 0; i < Config.layers[3].size(); ++i) {
            MapObject object;
            if ((object = (MapObject) Config.layers[3].get(i)).kind == 1 || object.kind == 1) {
                object.update();
            }
        }

        while (0 < objMoveList.size()) {
            Projectile move;
            if (!(move = (Projectile) objMoveList.get(0)).removed) {
                applyMove(move);
            }

            objMoveList.removeAt(0);
        }

        try {
            while (0 < objFireList.size()) {
                // Reads the packet in order: caster id (short) and type (byte), caster hp and mp
                // (int each), skill id (short) and hit count (byte). Each hit then holds a target
                // id (short), type (byte), damage (int), an extra int only when format is 0,
                // remaining (int), a value count (byte), and that many triples of shorts for id,
                // value and effect.
                PacketBuffer packet = (PacketBuffer) objFireList.get(0);

                try {
                    Actor caster;
                    // While the network is not ready the packet stays at the head of the queue
                    // and is tried again next frame. A packet whose caster is unknown, or in
                    // low-detail mode is 240 or more units away, is dropped.
                    if (!NetState.ready) {
                        break;
                    }
                    if ((caster = Actor.find((int) packet.reader().readShort(), packet.reader().readByte())) == null || GameState.lowDetail && hero != caster && Actor.distance(hero.x, hero.y, caster.x, caster.y) >= 240) {
                        objFireList.removeAt(0);
                        continue;
                    }

                    // attackAnim restarts at 20 only when the previous attack timer has run out.
                    // Every packet refreshes attackTicks to 150.
                    if (caster.attackTicks <= 0) {
                        caster.attackAnim = 20;
                    }

                    caster.attackTicks = 150;
                    caster.hp = packet.reader().readInt();
                    caster.mp = packet.reader().readInt();
                    short skillId = packet.reader().readShort();
                    byte hitCount;
                    // A hit count of 0 or less leaves nothing to cast, so the packet is dropped.
                    if ((hitCount = packet.reader().readByte()) <= 0) {
                        objFireList.removeAt(0);
                        continue;
                    }

                    ObjectList hits = new ObjectList();

                    for (int i = 0; i < hitCount; ++i) {
                        short targetId = packet.reader().readShort();
                        byte targetType = packet.reader().readByte();
                        SkillData hit = new SkillData(targetId, targetType);
                        int damage = packet.reader().readInt();
                        int extra = 0;
                        if (packet.format == 0) {
                            extra = packet.reader().readInt();
                        }

                        int remaining = packet.reader().readInt();
                        byte valueCount = packet.reader().readByte();
                        hit.hitIds = new int[valueCount];
                        hit.hitValues = new int[valueCount];
                        hit.hitEffects = new int[valueCount];

                        for (int j = 0; j < valueCount; ++j) {
                            hit.hitIds[j] = packet.reader().readShort();
                            hit.hitValues[j] = packet.reader().readShort();
                            hit.hitEffects[j] = packet.reader().readShort();
                        }

                        hit.setResult(damage, remaining, extra);
                        hits.add(hit);
                    }

                    caster.castSkill(new Command((short) -1, skillId), hits);
                } catch (Exception e) {
                }

                // A packet that fails to decode is caught above and still removed here, so one bad
                // packet does not hold up the queue.
                objFireList.removeAt(0);
            }
        } catch (Exception e) {
        }

        for (int i = 0; i < playerList.size(); ++i) {
            Actor actor;
            // Active actors update and store sortY (y plus footOffset) for depth sorting. A type-0
            // actor that stays off screen for 1000 consecutive updates becomes inactive.
            if ((actor = (Actor) playerList.get(i)) != null && !actor.inactive) {
                actor.update();
                actor.sortY = actor.y + actor.footOffset;
                if (actor.type == 0) {
                    if (isVisible(actor)) {
                        actor.offscreenTicks = 0;
                    } else {
                        ++actor.offscreenTicks;
                        if (actor.offscreenTicks >= 1000) {
                            actor.inactive = true;
                        }
                    }

                    // With freeCamera, the first non-hero type-0 actor found becomes the spectated
                    // player if none is set.
                    if (freeCamera && actor != hero && spectatedPlayer == null) {
                        spectatedPlayer = actor;
                    }
                }
            } else if (GameState.lowDetail) {
                playerList.removeAt(i);
                --i;
            } else if (actor != null && actor.fadeTicks > 0) {
                actor.fadeTicks--;
                actor.update();
                actor.sortY = actor.y + actor.footOffset;
            } else {
                playerList.removeAt(i);
                --i;
            }
        }

        for (int i = 0; i < fxList.size(); ++i) {
            SkillEffect skillEffect;
            if ((skillEffect = (SkillEffect) fxList.get(i)) != null) {
                skillEffect.update();
                if (skillEffect.finished) {
                    fxList.removeAt(i);
                }
            }
        }

        // Counts only non-idle effects. canAddEffect() uses this count for effects added before
        // the next update.
        visibleCount = 0;

        for (int i = 0; i < effectList.size(); ++i) {
            Effect effect;
            if ((effect = (Effect) effectList.get(i)) != null && !effect.removed) {
                if (!effect.idle) {
                    ++visibleCount;
                    effect.update();
                }
            } else {
                effectList.removeAt(i);
                --i;
            }
        }

        for (int i = 0; i < numberList.size(); ++i) {
            Effect number;
            if ((number = (Effect) numberList.get(i)) != null && !number.removed) {
                if (!number.idle) {
                    number.update();
                }
            } else {
                numberList.removeAt(i);
                --i;
            }
        }

        // When focusOtherTicks reaches 0, the center command it installed is removed, unless
        // something else has replaced it.
        if (focusOtherTicks > 0 && --focusOtherTicks == 0 && super.centerCmd == this.messageOtherButton) {
            super.centerCmd = null;
        }

        // Chooses the camera mode. While panning, the camera pans. In mode 0 it follows unless
        // locked. In other modes it follows focusActor, or pans when focusActor is null.
        if (panning) {
            BaseScreen.camera.panTo(cameraBaseX - cameraOffsetX, cameraBaseY - cameraOffsetY, isSpecialMap());
        } else if (gameMode == 0) {
            if (!cameraLocked) {
                int focused = 0;
                // While focusOtherTicks runs and more than one actor exists, the camera looks at
                // the first other actor in list order; on map 59 it looks at the first type-1
                // actor instead. A center command for code 47 is also created once.
                if (focusOtherTicks > 0 && playerList.size() > 1) {
                    for (int i = 0; i < playerList.size(); ++i) {
                        Actor actor = (Actor) playerList.get(i);
                        if (GameState.tileMap.mapId == 59) {
                            if (actor.type == 1) {
                                BaseScreen.camera.lookAt(actor.x - GameCanvas.width / 2, actor.y - (GameCanvas.height / 3 << 1));
                                focused = 1;
                                break;
                            }
                        } else if (actor != hero) {
                            BaseScreen.camera.lookAt(actor.x - GameCanvas.width / 2, actor.y - (GameCanvas.height / 3 << 1));
                            focused = 1;
                            break;
                        }
                    }

                    if (this.messageOtherButton == null && GameState.tileMap.mapId != 59) {
                        this.messageOtherButton = new Widget(Strings.configText, 47, this);
                        ((BaseHandler) GameState.currentScreen).centerCmd = GameState.currentScreen.messageOtherButton;
                        GameState.currentScreen.messageOtherButton = BaseHandler.styleCommand(GameState.currentScreen.messageOtherButton, 0);
                    }
                }

                // The default follow keeps the hero horizontally centred and two thirds down the
                // screen. For height 320, 320 / 3 = 106, and one left shift gives 212. mapType 7
                // uses four fifths instead: 320 / 5 × 4 = 256.
                if (focused == 0) {
                    if (Config.mapType == 7) {
                        BaseScreen.camera.lookAt(hero.x - GameCanvas.width / 2, hero.y - (GameCanvas.height / 5 << 2));
                    } else {
                        BaseScreen.camera.lookAt(hero.x - GameCanvas.width / 2, hero.y - (GameCanvas.height / 3 << 1));
                    }
                }
            }
        } else if (focusActor == null) {
            BaseScreen.camera.panTo(cameraBaseX - cameraOffsetX, cameraBaseY - cameraOffsetY, isSpecialMap());
        } else {
            BaseScreen.camera.lookAt(focusActor.x - GameCanvas.width / 2, focusActor.y - (GameCanvas.height / 3 << 1));
        }

        BaseScreen.camera.update();
        if (targetPlayer != null && targetPlayer.isGone()) {
            targetPlayer = null;
            super.centerCmd = null;
        }

        // The count is taken first, so effects queued during start() wait for the next update. A
        // started effect goes in at the first idle slot through insertAt, or is appended when no
        // slot is idle; an effect whose start() returns false is dropped.
        int pendingCount = pendingEffects.size();

        for (int i = 0; i < pendingCount; ++i) {
            Effect effect;
            if ((effect = (Effect) pendingEffects.get(0)).start()) {
                int slot;
                if ((slot = firstFreeSlot(effectList)) == effectList.size()) {
                    effectList.add(effect);
                } else {
                    effectList.insertAt(effect, slot);
                }
            }

            pendingEffects.removeAt(0);
        }

        Hud.updateChat();
        Hud.updateNotices();
        Hud.updateEffects();
        if (foregroundEffect != null) {
            foregroundEffect.tick();
        }

        if (backgroundEffect != null) {
            backgroundEffect.animate();
        }

        // Dust timing, worked for lifetime 18: frame 1 at age 12 (18 / 6 shifted left by 2) and
        // frame 2 at age 15 (18 / 6 × 5). The particle is removed once age reaches the lifetime
        // while more than 20 dust exist, after age 27 (1.5 × lifetime), or at age 100.
        for (int i = 0; i < dustList.size(); ++i) {
            Particle dust = (Particle) dustList.get(i);
            ++dust.age;
            if (dust.kind == 0) {
                if (dust.age == dust.lifetime / 6 << 2) {
                    dust.frame = 1;
                }

                if (dust.age == dust.lifetime / 6 * 5) {
                    dust.frame = 2;
                }

                if (dust.age >= dust.lifetime && dustList.size() > 20 || dust.age > dust.lifetime + dust.lifetime / 2 || dust.age >= 100) {
                    dustList.remove(dust);
                    --i;
                }
            }
        }

        if (particleMode != 0) {
            // A particle that passes x -10 reappears beyond the right edge, up to a quarter of the
            // width further out, on row 5 + i × 10 with up to 4 pixels of jitter. It then gets a
            // new speed, size, colour and layer.
            for (int i = 0; i < particleList.size(); ++i) {
                Particle particle;
                (particle = (Particle) particleList.get(i)).update();
                if (particle.x < -10) {
                    particle.x = GameCanvas.width + MathUtil.random(GameCanvas.width / 4);
                    particle.y = 5 + i * 10 + MathUtil.randomSigned(4);
                    resetParticle(particle);
                }
            }
        }

        // After 50 qualifying frames at tutorial step 1, the step is cleared and the option button
        // is activated.
        if (GameState.tutorialStep == 1) {
            if (GameState.dialog == null && GameState.activeScreen == this) {
                ++idleTicks;
            }

            if (idleTicks >= 50) {
                GameState.tutorialStep = 0;
                GameState.currentScreen.optionButton.activate();
            }
        }

        // Periodically free cached resources
        int tick;
        // Each cache group is freed once every 4000 frames, staggered: group 1 at 3999, group 2 at
        // 1000, group 3 at 2000 and group 4 at 3000. The player list is synced at 2100.
        if ((tick = GameState.frame % 4000) == 3999) {
            releaseCache(1);
        } else if (tick == 1000) {
            releaseCache(2);
        } else if (tick == 2000) {
            releaseCache(3);
        } else if (tick == 3000) {
            releaseCache(4);
        } else if (tick == 2100) {
            Network.getInstance().syncPlayers(playerList);
        }

        // reloadTicks counts down each frame. At 10 the map reloads and every layer is re-sorted,
        // which keeps layer 3 ordered for the merge in paint(). A refreshCounter of 1000 forces an
        // extra reload.
        if (Options.reloadTicks > 0) {
            if (Config.refreshCounter == 1000) {
                Config.refreshCounter = 0;
                GameState.tileMap.reload();
            }

            if (--Options.reloadTicks == 10) {
                GameState.tileMap.reload();

                for (int i = 0; i < Config.layers.length; ++i) {
                    MathUtil.sortByDepth(Config.layers[i]);
                }
                return;
            }
        }
    }

    /**
     * Caps the effects owned by others: more than 20 active effects in low-detail mode, or more
     * than 100 otherwise, blocks new ones. With 25 active, a low-detail client refuses and a
     * normal one accepts.
     */
    private static boolean canAddEffect() {
        if (GameState.lowDetail && visibleCount > 20 || visibleCount > 100) {
            return false;
        }
        return true;
    }

    /**
     * Flags every queued move with this id and type. update() then drops them unapplied, and
     * findMove() skips them.
     */
    public static void removeMove(short id, byte type) {
        for (int i = 0; i < objMoveList.size(); ++i) {
            Projectile move = (Projectile) objMoveList.get(i);
            if (id == move.id && move.type == type) {
                move.removed = true;
            }
        }
    }

    /**
     * Frees one image group through ItemFactory with a limit of 120 (240 for item slots). It marks
     * idle effects or numbers in that group's list as removed, so update() drops them, then asks
     * for garbage collection.
     */
    public static void releaseCache(int group) {
        if (group == 0 || group == 1) {
            ItemFactory.releaseGroup(SkillEffect.images, 120, false);
            ItemFactory.release(ItemFactory.effectImages, 120, false);
            ItemFactory.release(ItemFactory.effectParts, 120, false);
            ItemFactory.release(ItemFactory.effectFrames, 120, false);

            for (int i = 0; i < effectList.size(); ++i) {
                Effect effect;
                if ((effect = (Effect) effectList.get(i)).idle) {
                    effect.removed = true;
                }
            }
        } else if (group == 0 || group == 2) {
            ItemFactory.release(ItemFactory.itemImages, 120, false);
            ItemFactory.release(ItemFactory.itemParts, 120, false);
            ItemSlot.release(ItemSlot.images, 240);
            ItemFactory.release(ItemFactory.itemFrames, 120, false);
        } else if (group == 0 || group == 3) {
            ItemFactory.release(ItemFactory.numberImages, 120, false);
            ItemFactory.release(ItemFactory.numberParts, 120, false);
            ItemFactory.release(ItemFactory.numberFrames, 120, false);
            ItemFactory.release(ItemFactory.numberIcons, 120, false);

            for (int i = 0; i < numberList.size(); ++i) {
                Effect number;
                if ((number = (Effect) numberList.get(i)).idle) {
                    number.removed = true;
                }
            }
        } else if (group == 0 || group == 4) {
            ItemFactory.release(ItemFactory.miscImages, 120, false);
            ItemFactory.release(ItemFactory.miscParts, 120, false);
            ItemFactory.release(ItemFactory.miscFrames, 120, false);
            ItemFactory.release(ItemFactory.miscIcons, 120, false);
        }

        System.gc();
    }

    /**
     * An unknown id creates an actor from the move. Type 1 becomes a Catalog with a monster info
     * request; types 0 and 2 become a SpawnedActor facing 0 or 2 at random, with a player info
     * request. Both record the spawn clock, and other types are ignored.
     */
    private static void applyMove(Projectile move) {
        Actor actor;
        if ((actor = Actor.find((int) move.id, move.type)) == null) {
            if (move.type == 1) {
                Actor created;
                Catalog monster = (Catalog) (created = new Catalog(move.id, move.x, move.y));
                playerList.add(monster);
                Network.getInstance().requestMonsterInfo(move.id);
                created.spawnTime = GameState.clock;
            } else if (move.type == 0 || move.type == 2) {
                Actor created;
                (created = new SpawnedActor(move.id, move.type, "", move.x, move.y)).direction = MathUtil.random(2) == 0 ? 0 : 2;
                playerList.add(created);
                Network.getInstance().requestPlayerInfo(move.id);
                created.spawnTime = GameState.clock;
            }
        } else if (Actor.distance(actor.serverX, actor.serverY, move.x, move.y) >= actor.syncDistance) {
            if (actor == hero) {
                actor.serverX = move.x;
                actor.serverY = move.y;
                actor.needsSync = true;
            } else if (actor.state != 2 && actor.state != 4 && actor.currentSkill == null) {
                // A start delay of 1 to 10 frames, taken from the frame counter, staggers actors
                // that begin moving in the same frame.
                if (actor.moveDelay < 0) {
                    actor.moveDelay = GameState.frame % 10 + 1;
                }

                actor.destX = move.x;
                actor.destY = move.y;
            }
        }

    }

    /**
     * Mode 0 passes keys to the hero. Other modes pan the camera 10 units per frame in one
     * direction at a time, checking keys in the order 0, 2, 1, 3. Keys 0 and 1 raise the offset,
     * which moves the target left or up.
     */
    public final void updateKeys() {
        if (gameMode == 0) {
            if (hero != null) {
                hero.handleKeys();
            }
        } else {
            int moved = 0;
            if (GameState.isKeyHeld(0)) {
                cameraOffsetX += 10;
                moved = 1;
            } else if (GameState.isKeyHeld(2)) {
                cameraOffsetX -= 10;
                moved = 1;
            } else if (GameState.isKeyHeld(1)) {
                cameraOffsetY += 10;
                moved = 1;
            } else if (GameState.isKeyHeld(3)) {
                cameraOffsetY -= 10;
                moved = 1;
            }

            if (moved != 0) {
                // The first held frame only starts panning from the current camera position with
                // zero offsets, so its own 10 units are discarded. Later frames clamp the target,
                // base minus offset, into 0 to max. Example: base 100 and offset 110 give -10, so
                // the offset becomes 100 and the target 0.
                panTimer = 40;
                if (!panning) {
                    cameraBaseX = BaseScreen.camera.x;
                    cameraBaseY = BaseScreen.camera.y;
                    cameraOffsetX = 0;
                    cameraOffsetY = 0;
                    panning = true;
                } else {
                    if (cameraBaseX - cameraOffsetX <= 0) {
                        cameraOffsetX = cameraBaseX;
                    }

                    if (cameraBaseX - cameraOffsetX >= BaseScreen.camera.maxX) {
                        cameraOffsetX = cameraBaseX - BaseScreen.camera.maxX;
                    }

                    if (cameraBaseY - cameraOffsetY <= 0) {
                        cameraOffsetY = cameraBaseY;
                    }

                    if (cameraBaseY - cameraOffsetY >= BaseScreen.camera.maxY) {
                        cameraOffsetY = cameraBaseY - BaseScreen.camera.maxY;
                    }
                }
            }
        }

        super.updateKeys();
    }

    /**
     * Without a map, touches go to the scene for map types 5, 8 and 12. With a map, they go to the
     * play handler in mode 0 or the spectate handler otherwise, but only while this is the current
     * active screen.
     */
    public final void updateTouch() {
        super.updateTouch();
        if (!Config.mapLoaded) {
            if (Config.mapType == 5 || Config.mapType == 8 || Config.mapType == 12) {
                AnimatedSprite.handleTouch();
            }

        } else {
            if (GameState.activeScreen == GameState.currentScreen) {
                if (gameMode == 0) {
                    hud.handleTouch();
                } else {
                    hud.handleSpectateTouch();
                }
            }

        }
    }

    /**
     * Boats live in both boatList and map layer 3, which paint() merges with the actors. A caller
     * adding several can pass false and sort once at the end.
     */
    public static void addBoat(Boat boat, boolean sort) {
        boatList.add(boat);
        Config.layers[3].add(boat);
        if (sort) {
            MathUtil.sortByDepth(Config.layers[3]);
        }

    }

    /**
     * Removes the boat from both lists. Removal keeps layer 3 in sorted order.
     */
    public static void removeBoat(Boat boat) {
        boatList.remove(boat);
        Config.layers[3].remove(boat);
    }

    public static void addPlayer(Actor actor) {
        playerList.add(actor);
    }

    public static MapObject createMapObject(String kind, String data) {
        SpriteAnimation animation;
        return animation = new SpriteAnimation(data);
    }

    /**
     * Deactivates every actor except the hero and type-10 actors owned by the hero. It also
     * empties the boat list and clears the overlay on the current screen.
     */
    public static void hideOtherPlayers() {
        for (int i = 0; i < playerList.size(); ++i) {
            Actor actor;
            if ((actor = (Actor) playerList.get(i)) != hero && (actor.type != 10 || actor.ownerId != ((Actor) hero).id)) {
                actor.inactive = true;
            }
        }

        boatList.clear();
        GameState.currentScreen.overlayAlpha = 0;
        GameState.currentScreen.overlayX = 0;
        GameState.currentScreen.overlayY = 0;
        GameState.currentScreen.overlayW = 0;
        GameState.currentScreen.overlayH = 0;
        GameState.currentScreen.hasOverlay = false;
    }

    /**
     * Removes every type-2 actor. The --i compensates for the shift after each removal.
     */
    public static void removeSecondaryActors() {
        for (int i = 0; i < playerList.size(); ++i) {
            Actor actor;
            if ((actor = (Actor) playerList.get(i)).type == 2) {
                playerList.remove(actor);
                --i;
            }
        }

    }

    /**
     * Returns the index of the first idle, non-removed effect, or the list size when there is
     * none, which callers treat as "append".
     */
    public static int firstFreeSlot(ObjectList list) {
        int size = list.size();

        for (int i = 0; i < list.size(); ++i) {
            Effect effect;
            if ((effect = (Effect) list.get(i)).idle && !effect.removed) {
                return i;
            }
        }

        return size;
    }

    /**
     * The add helpers from here on queue an effect in pendingEffects, where it starts during the
     * next update(). Effects not owned by the hero are dropped when canAddEffect() refuses.
     */
    public static void addEffectWithDuration(short effectId, int kind, int x, int y, int duration, byte dir, Actor owner) {
        if (owner != hero && !canAddEffect()) {
            return;
        }
        BossPattern effect = new BossPattern(effectId, (byte) kind, x, y, duration, dir, owner);
        pendingEffects.add(effect);
    }

    public static void addEffect(short effectId, int kind, int x, int y, byte dir, Actor owner) {
        if (owner != hero && !canAddEffect()) {
            return;
        }
        BossPattern effect = new BossPattern(effectId, (byte) kind, x, y, dir, owner);
        pendingEffects.add(effect);
    }

    public static void addEffectToPoint(short effectId, int kind, int x, int y, int toX, int toY, byte dir, Actor owner) {
        if (owner != hero && !canAddEffect()) {
            return;
        }
        BossPattern effect = new BossPattern(effectId, (byte) kind, x, y, toX, toY, dir, owner);
        pendingEffects.add(effect);
    }

    public static void addLinkedEffect(short effectId, int kind, int x, int y, short targetId, byte targetType, byte dir, Actor owner) {
        if (owner != hero && !canAddEffect()) {
            return;
        }
        BossPattern effect = new BossPattern(effectId, (byte) kind, x, y, targetId, targetType, dir, owner, 0);
        pendingEffects.add(effect);
    }

    public static Effect createLinkedEffect(short effectId, int kind, int x, int y, short targetId, byte targetType, byte dir, Actor owner) {
        BossPattern effect;
        return effect = new BossPattern(effectId, (byte) kind, x, y, targetId, targetType, dir, owner, 0);
    }

    public static void addLinkedEffectDelayed(short effectId, int kind, int x, int y, short targetId, byte targetType, byte dir, Actor owner, int delay) {
        if (owner != hero && !canAddEffect()) {
            return;
        }
        BossPattern effect = new BossPattern(effectId, (byte) kind, x, y, targetId, targetType, dir, owner, delay);
        pendingEffects.add(effect);
    }

    /**
     * Skill effects are queued without the effect cap.
     */
    public static void addSkillHits(Command skill, Actor caster, ObjectList hits) {
        ItemLayout effect = new ItemLayout(skill.skillId, 0, caster, hits);
        pendingEffects.add(effect);
    }

    public static void addSkillHit(short skillId, Actor caster, SkillData hit, int x, int y) {
        ObjectList hits;
        (hits = new ObjectList()).add(hit);
        ItemLayout effect = new ItemLayout(-1, 0, caster, hits, x, y);
        pendingEffects.add(effect);
    }

    public static void addSkillCast(Command skill, Actor caster) {
        ItemLayout effect = new ItemLayout(skill, caster, skill.castX, skill.castY, skill.castDir);
        pendingEffects.add(effect);
    }

    /**
     * The text replaces an idle entry in place with set(), or is appended when none is idle.
     */
    public static void addFloatingText(String text, int x, int y, byte color) {
        FloatingEffect effect = new FloatingEffect(text, x, y, color);
        int slot;
        if ((slot = firstFreeSlot(numberList)) == numberList.size()) {
            numberList.add(effect);
            return;
        }
        numberList.set(effect, slot);
    }

    public static void addFloatingTextWithIcon(String text, int x, int y, byte color, Sprite icon, int frame) {
        FloatingEffect effect = new FloatingEffect(text, x, y, color, icon, frame);
        int slot;
        if ((slot = firstFreeSlot(numberList)) == numberList.size()) {
            numberList.add(effect);
            return;
        }
        numberList.set(effect, slot);
    }

    public static void addFloatingNumber(int value, int x, int y, int style, byte color) {
        FloatingEffect effect = new FloatingEffect(value, x, y, style, color);
        int slot;
        if ((slot = firstFreeSlot(numberList)) == numberList.size()) {
            numberList.add(effect);
            return;
        }
        numberList.set(effect, slot);
    }

    public static Effect createEffect(short effectId, int kind, int x, int y, byte dir, Actor owner) {
        BossPattern effect;
        return effect = new BossPattern(effectId, (byte) 0, x, y, dir, (Actor) null);
    }

    public static Effect createPointEffect(short effectId, int kind, int x, int y, int toX, int toY) {
        BossPattern effect;
        return effect = new BossPattern(effectId, (byte) kind, x, y, toX, toY, (byte) 0, (Actor) null);
    }

    public static Effect createFixedEffect(short effectId, int kind, int x, int y, int duration, byte dir, Actor owner) {
        BossPattern effect;
        return effect = new BossPattern((short) 144, (byte) 1, x, y, 2300, (byte) 0, (Actor) null);
    }

    /**
     * Leaves particle mode, empties the particle list and clears inEvent on every actor.
     */
    public static void stopParticles() {
        particleMode = 0;
        particleList.clear();

        for (int i = 0; i < playerList.size(); ++i) {
            Actor actor;
            if ((actor = (Actor) playerList.get(i)).inEvent) {
                actor.inEvent = false;
            }
        }
    }

    /**
     * Creates one particle per 10 pixels of height, for example 32 for height 320. Their rows are
     * assigned when they wrap in update().
     */
    public static void startParticles() {
        int count = GameCanvas.height / 10;
        particleMode = 1;
        particleList.clear();

        for (int i = 0; i < count; ++i) {
            Particle particle;
            resetParticle(particle = new Particle());
            particleList.add(particle);
        }
    }

    /**
     * Gives the particle a negative dx, a width drawn between 16 and 30, a thin height, and one of
     * two colours, the second on a random(4) result of 3. Particles inside the band draw their
     * layer from random(4), others from random(10); paint() draws only layers up to 1.
     */
    private static Particle resetParticle(Particle particle) {
        particle.dx = -MathUtil.randomRange(25, 35);
        particle.width = MathUtil.randomRange(16, 30);
        particle.height = MathUtil.randomRange(2, 7) / 2;
        particle.color = -806463;
        if (MathUtil.random(4) == 3) {
            particle.color = -985749;
        }

        if (particle.y >= GameCanvas.height / 4 * 3 - hudHeight - 12 && particle.y <= GameCanvas.height / 4 * 3 + hudHeight + 12) {
            particle.layer = MathUtil.random(4);
        } else {
            particle.layer = MathUtil.random(10);
        }

        return particle;
    }

    /**
     * Any non-zero mode sets modeChanged, drops the follow target and center command, installs the
     * large and map-list soft keys, centres the camera on the hero, and records that target as the
     * pan base. Mode 0 only resets the pan state.
     */
    public final void setGameMode(byte mode) {
        GameScreen.gameMode = mode;
        panning = false;
        cameraOffsetX = 0;
        cameraOffsetY = 0;
        if (GameScreen.gameMode != 0) {
            modeChanged = true;
            focusActor = null;
            super.centerCmd = null;
            this.leftCmd = this.largeButton;
            this.rightCmd = this.mapListButton;
            BaseScreen.camera.lookAt(hero.x - GameCanvas.width / 2, hero.y - (GameCanvas.height / 3 << 1));
            cameraBaseX = BaseScreen.camera.targetX;
            cameraBaseY = BaseScreen.camera.targetY;
        }

    }

    public static void setCameraLocked(boolean locked) {
        cameraLocked = locked;
    }

    /**
     * Skipped in low-detail mode or once there are more than 100 dust particles. The position
     * jitters by up to 2. The lifetime is 15 to 25 while fewer than 50 exist and 8 to 15 after
     * that, so dust clears faster when crowded.
     */
    public static void addDust(byte kind, int x, int y, int layer, byte variant) {
        if (!GameState.lowDetail && dustList.size() <= 100) {
            Particle dust;
            (dust = new Particle(x + MathUtil.randomSigned(2), y + MathUtil.randomSigned(2))).kind = 0;
            dust.variant = variant % 2;
            if (dustList.size() < 50) {
                dust.lifetime = MathUtil.randomRange(15, 25);
            } else {
                dust.lifetime = MathUtil.randomRange(8, 15);
            }

            dust.layer = layer;
            dustList.add(dust);
        }
    }

    public static void addSimpleEffect(short effectId, int x, int y, int dir) {
        addEffect((short) 157, 0, x, y, (byte) dir, (Actor) null);
    }

    public static void addActionBar(int x, int y) {
        ActionBar bar = new ActionBar(x, y);
        actionBarList.add(bar);
    }

    public static void requestPlayerByName(String name) {
        Network.getInstance().requestInfo(name);
    }

    /**
     * Opens a conversation with the name, adding a second entry with the contact note when the
     * name is in contact list 1. It then creates a list entry and shows the message screen.
     */
    public static void openPrivateChat(String name) {
        GameState.messageScreen.addConversation(name, "", "", (byte) 0, true);
        if (ContactScreen.contains(1, name)) {
            GameState.messageScreen.addConversation(name, "", Strings.contactNote, (byte) 0, true);
        }

        ListEntry.addEntry(-1, (byte) 2, name, "", 0, 0);
        GameState.messageScreen.show(GameState.currentScreen);
    }

    /**
     * hideEverything hides every part. Otherwise part 0 follows showExtras, part 1 showHud and
     * part 2 showBubbles; any other part is hidden only by hideEverything.
     */
    public static boolean isHidden(byte part) {
        if (hideEverything) {
            return true;
        } else if (part == 0 && !showExtras) {
            return true;
        } else if (part == 1 && !showHud) {
            return true;
        } else {
            return part == 2 && !showBubbles;
        }
    }

    /**
     * True only for map ids 100 and 101. The result is passed to camera panning.
     */
    private static boolean isSpecialMap() {
        if (GameState.tileMap.mapId != 100 && GameState.tileMap.mapId != 101) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Keeps the current target if it is hostile. Otherwise returns the first active hostile actor
     * within 160 units of the hero, in list order rather than by distance, or -1 when there is
     * none.
     */
    public static short findAttackTargetId() {
        if (targetPlayer != null && targetPlayer.hostility > 0) {
            return targetPlayer.id;
        } else {
            for (int i = 0; i < playerList.size(); ++i) {
                Actor actor;
                int distance;
                if (!(actor = (Actor) playerList.get(i)).inactive && actor.hostility > 0 && (distance = Actor.distance(hero.x, hero.y, actor.x, actor.y)) <= 160) {
                    return actor.id;
                }
            }

            return -1;
        }
    }

    public static void addSkillEffect(short effectId, int x, int y) {
        SkillEffect effect = new SkillEffect(effectId, x, y);
        fxList.add(effect);
    }

    /**
     * Returns the first queued, non-removed move with this id and type, or null.
     */
    public static Projectile findMove(short id, byte type) {
        for (int i = 0; i < objMoveList.size(); ++i) {
            Projectile move;
            if (!(move = (Projectile) objMoveList.get(i)).removed && move.id == id && move.type == type) {
                return move;
            }
        }

        return null;
    }

    /**
     * Matches by id only, unlike Actor.find, which also takes a type.
     */
    public static Actor findActor(short id) {
        for (int i = 0; i < playerList.size(); ++i) {
            Actor actor;
            if ((actor = (Actor) playerList.get(i)) != null && actor.id == id) {
                return actor;
            }
        }

        return null;
    }

    /**
     * Releases all static state. The display flags become false rather than their cinitclone()
     * defaults, so cinitclone() must run again before the screen is used.
     */
    public static void clears() {
        hero = null;
        targetPlayer = null;
        selectedPlayer = null;
        spectatedPlayer = null;
        playerList = null;
        pendingEffects = null;
        effectList = null;
        numberList = null;
        boatList = null;
        objMoveList = null;
        objFireList = null;
        fxList = null;
        sortCursor = null;
        sortSentinel = null;
        hud = null;
        cancelButton = null;
        confirmButton = null;
        infoButton = null;
        readyPlayerCount = 0;
        panning = false;
        cameraLocked = false;
        freeCamera = false;
        cameraOffsetX = 0;
        cameraOffsetY = 0;
        cameraBaseX = 0;
        cameraBaseY = 0;
        panTimer = 0;
        spareCounter = 0;
        foregroundEffect = null;
        backgroundEffect = null;
        gameMode = 0;
        focusActor = null;
        modeChanged = false;
        auxFlag = false;
        showNames = false;
        showOthers = false;
        showHidden = false;
        actionBarList = null;
        pendingScene = 0;
        trailLength = 0;
        focusOtherTicks = 0;
        hudOffset = 0;
        bigBossList = null;
        hideNpcs = false;
        hideChat = false;
        showAll = false;
        hideEffects = false;
        showHud = false;
        showBubbles = false;
        hideEverything = false;
        showExtras = false;
        hideOverlay = false;
        hideBars = false;
        hideLabels = false;
        hideShadows = false;
        hideMarkers = false;
        clanData = null;
        hideFlags = false;
        particleMode = 0;
        shakeX = 0;
        shakeY = 0;
        particleList = null;
        hudHeight = 0;
        visibleCount = 0;
        idleTicks = 0;
        dustList = null;
    }

    /**
     * Calls BaseScreen's touch-key painter directly, bypassing any override in this class.
     */
    private void superPaintTouchKeys(Painter g) {
        super.paintTouchKeys(g);
    }
}
