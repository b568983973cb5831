/*
 * Runs the main in-game screen. A set of static lists (actors, live and pending effects, floating
 * numbers, boats, queued position updates, skill-fire packets, missiles and sparks) is shared with
 * the rest of the program through static helpers, while the instance owns the buttons and menus.
 * onCancel advances the world one step: it drains objMoves and objFires, updates and prunes actors
 * and effects, moves the camera and trims caches on a 4000-step cycle. paint then draws the map
 * layers, merging actors with layer-3 animations in depth order, and finally the HUD. Effects
 * queued through addEffect and the Combat helpers wait in effectTams until the next onCancel
 * prepares them and moves them into effects, and clears nulls every static list, so cinitclone has
 * to run again before any of them is used.
 */
package game4;

import d.com.silvershield.onepiece.GameMidlet;

/**
 * The action codes given to the buttons below line up with the cases of runAction, which receives
 * the code and the optional value. Most screen state is static, so every instance and the helpers
 * called from other classes share the same lists and flags.
 */
public final class GameScreen extends NavigableScreen {

    /**
     * Cursor for the depth merge in paint; it points either at the next actor of players or at
     * nullPlayer once that list is used up.
     */
    private Actor currentPlayer;

    /**
     * The local player. Other code compares against it by identity to exempt it from spawn caps,
     * distance culling and removal, and it is the default camera target.
     */
    public static AutoPlayer mainPlayer;

    /**
     * Sentinel for the depth merge: paint sets its y to 10000, so once every real actor is painted
     * the remaining layer-3 animations win each comparison and are drawn in order.
     */
    private Actor nullPlayer = new Actor();

    /**
     * Shared cursor written by both paintLayer and the depth merge in paint; it holds the
     * animation currently being considered.
     */
    private static Animation currentHitSource;

    /**
     * Sentinel used by the merge once layer 3 is exhausted; paint places it at y 10000 so the
     * remaining actors are painted before it.
     */
    private static Animation dummyHit;

    /**
     * Merge position in players; reset to 0 at the start of each in-map paint.
     */
    private int loopPlayerIndex;

    /**
     * Merge position in Config.layers[3]; reset alongside loopPlayerIndex.
     */
    private int loopEffectIndex;

    /**
     * Actor currently targeted. Case 0 attacks it, paint draws its marker and info, and onCancel
     * clears it together with rightCommand once isGone reports true.
     */
    public static Actor focusedPlayer;

    /**
     * Subject of the player actions in runAction (view, whisper, invite, clan, report and similar
     * cases); each of those cases does nothing while it is null.
     */
    public static Actor selectedPlayer;

    /**
     * Opponent for the duel panel. In tutorialMode, onCancel fills it with the first other type-0
     * actor it meets while it is still null.
     */
    public static Actor pvpTarget;

    /**
     * Every actor in the scene, including mainPlayer. Entries are appended unsorted, re-sorted by
     * depth on each in-map paint, and removed in onCancel after being flagged removed.
     */
    public static ObjectList players;

    /**
     * Boats tracked alongside Config.layers[3]; addBoat and removeBoat keep both lists in step.
     */
    public static ObjectList boats;

    /**
     * Pending effects. onCancel calls prepare on each one, moves those that succeed into effects
     * and drops the others.
     */
    private static ObjectList effectTams;

    /**
     * Live effects. Finished or null entries are removed in onCancel, while idle unfinished ones
     * stay as free slots that indexOfFree hands back to new effects.
     */
    public static ObjectList effects;

    /**
     * Floating texts and numbers created by the addNotice helpers; they are painted in two passes,
     * layer 0 first and then layer 1.
     */
    public static ObjectList nums;

    /**
     * Queued position updates (Particle records). onCancel drains the list from the head; entries
     * flagged handled by removeObjMove are discarded without being applied.
     */
    public static ObjectList objMoves;

    /**
     * Raw skill-fire packets (PacketBuffer) waiting to be parsed by onCancel.
     */
    public static ObjectList objFires;

    /**
     * Missiles created by addMissile; they are painted in two passes, behind and in front of the
     * actors.
     */
    private static ObjectList missiles;

    /**
     * Touch controls: joystick, buttons and overlay. They are painted by paint and driven by
     * updateAim.
     */
    public static Images touchControls;

    public Button firstButton;

    public Button secondButton;

    public Button statusButton;

    public Button skillButton;

    public Button itemButton;

    public Button sixthButton;

    public Button trainButton;

    public Button gearButton;

    public Button questButton;

    /**
     * Static so that other classes can reach it without an instance; it is rebuilt each time a
     * GameScreen is constructed.
     */
    public static Button focusButton;

    public Button guildButton;

    public Button shopButton;

    public static Button saveButton;
    public static Button spareButton;

    public Button rankButton;

    public Button dropButton;

    private Button whisperButton;

    public Button optionButton;

    public Button groupButton;

    public Button tradeButton;

    public Button fightButton;

    public Button bagButton;

    public Button mapButton;

    public Button friendButton;

    public Button touchButton;

    public Button ignoreButton;

    public Button battleButton;

    public Button battleActionButton;

    public Button chatLogButton;

    public Button helpButton;

    public Button nameButton;

    private Button lockButton;

    private Button statusButtonAlt;

    private Button autoModeButton;

    /**
     * Temporary right command shown while followTimer keeps the camera on another actor. enter
     * nulls it so that onCancel builds a fresh one, and onCancel removes it from rightCommand when
     * followTimer runs out.
     */
    private Button leaveButton;

    private Button pingButton;

    /**
     * Built by buildSettingsMenu only when AutoPlayer.settingLevel is 0 or more.
     */
    private Button extraToggleButton;

    private Button muteButton;

    private Button quickButton;

    public Button giftButton;

    public Button inviteButton;

    public Button settingsButton2;

    public Button lockBoardButton;

    private Button lockChatButton;

    /**
     * Also triggered from code: onCancel calls its perform once idleTicks reaches 50 while
     * hintState is 1.
     */
    private Button helpToggle;

    public Button languageButton;

    public Button captchaButton;

    private Button showOthersButton;

    private Button zoomButton;

    public Button rosterButton;

    public Button reportButton;

    public Button hideButton;

    /**
     * Number of chat groups that have unread messages; recomputed by countSelected.
     */
    public static int selectedCount;

    /**
     * When true the camera goes to cameraBase minus cameraOffset instead of following an actor.
     * handleInput sets it on the first pan key in a non-zero game mode, and setGameMode clears it.
     */
    public static boolean cameraDetached;

    /**
     * Freezes camera following in game mode 0; setPaused is its setter.
     */
    public static boolean inputLocked;

    /**
     * Makes onCancel pick pvpTarget and makes paint draw the duel panel instead of the status and
     * chat panels.
     */
    public static boolean tutorialMode;

    /**
     * Pan offset subtracted from cameraBaseX; handleInput clamps it so the target stays between 0
     * and camera.maxX.
     */
    public static int cameraOffsetX;

    public static int cameraOffsetY;

    /**
     * Camera position captured when panning starts; offsets are measured from it.
     */
    public static int cameraBaseX;

    public static int cameraBaseY;

    /**
     * Set to 40 on every pan key press.
     */
    public static int cameraTimer;

    public static int flagCounter;

    public static Layer topLayer;

    public static Layer bottomLayer;

    /**
     * 0 is normal play. Any other value swaps the commands for battleButton and
     * battleActionButton, makes the direction keys pan the camera, and lets the camera follow
     * spectatorTarget.
     */
    public static byte gameMode;

    /**
     * Actor the camera follows in a non-zero game mode; while it is null the camera falls back to
     * cameraBase minus cameraOffset.
     */
    public static Actor spectatorTarget;

    public static boolean specialModeStarted;

    public static boolean idleFlag;

    /**
     * Toggled by action 55; buildSettingsMenu shows it as the check mark on lockChatButton.
     */
    public static boolean showChat;

    /**
     * Gates the painting of effects, missiles and floating numbers in the map view; toggled by
     * action 60.
     */
    private static boolean showEnemies;

    /**
     * When false, other type-0 actors are drawn with paintSimple instead of paint; toggled by
     * action 61.
     */
    private static boolean showAllies;

    /**
     * Chat input dialog, created on first use by action 33 and then reused with its text cleared.
     */
    private Dialog inputDialog;
    /**
     * Two-field input dialog built anew by action 36 and read by action 37.
     */
    private Dialog accountDialog;

    /**
     * Receives TutorialHint entries from addClick.
     */
    public static ObjectList actionQueue;

    /**
     * Starts at -1. Ids 10, 14, 15 and 16 re-enable TutorialHint when the player respawns through
     * action 6.
     */
    public static int currentScreenId;

    public static int pulseCount;

    /**
     * Counts down in onCancel. While it is positive and another actor exists, the camera follows
     * that actor instead of mainPlayer.
     */
    public static int followTimer;

    /**
     * Vertical shift applied to the chat and status panels in the HUD.
     */
    public static int yOffset;

    /**
     * Panels drawn at the right edge of the HUD, each with a name and health and mana bars; also
     * painted and updated as world objects.
     */
    public static ObjectList statusEffects;

    public static boolean showHud;

    public static boolean showBubbles;

    public static boolean showMinimap;

    public static boolean debugDrawing;

    /**
     * allowAttack, allowSkill, allowMove and blockAll are read only through isBlocked.
     */
    public static boolean allowAttack;

    public static boolean allowSkill;

    public static boolean blockAll;

    public static boolean allowMove;

    public static boolean lockedView;

    public static boolean pvpEnabled;

    public static boolean mapReady;

    public static boolean cameraFollowing;

    public static boolean reconnecting;

    public static Effect currentEffect;

    public static boolean showNames;

    /**
     * Tint rectangle drawn over the tile map when shakeWidth is positive; resetPlayers zeroes it.
     */
    public int shakeX;

    public int shakeY;

    public int shakeWidth;

    public int shakeHeight;

    public int shakeColor;

    /**
     * When true the tint covers the whole map and the shakeX/shakeY/shakeWidth/shakeHeight
     * rectangle is ignored.
     */
    public boolean hasScreenShake = false;

    /**
     * Non-zero replaces the map view with a banded background and moving particles;
     * startSpecialEffects sets it to 1 and stopSpecialEffects back to 0.
     */
    public static byte weatherMode;

    /**
     * Screen jitter recomputed at the start of every paint from Config.shakeTime.
     */
    public static int weatherOffsetX;

    public static int weatherOffsetY;

    private static ObjectList particles;

    /**
     * Half-height of the middle band in the weather view, taken as a sixth of the canvas height at
     * initialisation; for example a height of 320 gives 53.
     */
    private static int panelHeight;

    /**
     * Non-idle effects counted during the last onCancel; canSpawn compares new effects against it.
     */
    private static int activeCount;

    /**
     * Steps spent with hintState 1 while this screen is shown without a dialog.
     */
    private static int idleTicks;

    /**
     * Short-lived spark particles created by spawnParticle and aged in onCancel.
     */
    private static ObjectList sparks;

    static {
        Static.regClass(102);
        // cinitclone holds all static initialisation so that it can be run again after clears has
        // nulled the lists.
        cinitclone();
    }

    /**
     * Restores every static field to its starting value and allocates fresh lists, dropping
     * anything the old lists held.
     */
    public static void cinitclone() {
        mainPlayer = new AutoPlayer();
        focusedPlayer = null;
        pvpTarget = null;
        players = new ObjectList("GameScreen.vecPlayers");
        effectTams = new ObjectList("GameScreen.vecEffTam");
        effects = new ObjectList("GameScreen.vecEffect");
        nums = new ObjectList("GameScreen.vecNum");
        boats = new ObjectList("GameScreen.vecBoat");
        objMoves = new ObjectList("GameScreen.vecObjMove");
        objFires = new ObjectList("GameScreen.vecObjFire");
        // Unlike the other lists, this one and the particle lists are built without a name
        // argument.
        missiles = new ObjectList();
        dummyHit = new Animation();
        touchControls = new Images();
        selectedCount = 0;
        cameraDetached = false;
        inputLocked = false;
        tutorialMode = false;
        flagCounter = 0;
        gameMode = 0;
        spectatorTarget = null;
        specialModeStarted = false;
        idleFlag = false;
        showChat = true;
        showEnemies = true;
        showAllies = true;
        currentScreenId = -1;
        pulseCount = 0;
        yOffset = 0;
        statusEffects = new ObjectList("GameScreen.vecBigBossLittleGraden");
        new ObjectList("GameScreen.getItemLittle");
        showHud = true;
        showBubbles = false;
        showMinimap = true;
        debugDrawing = false;
        allowAttack = true;
        allowSkill = true;
        blockAll = false;
        allowMove = true;
        lockedView = false;
        pvpEnabled = false;
        mapReady = false;
        cameraFollowing = false;
        reconnecting = false;
        weatherMode = 0;
        weatherOffsetX = 0;
        weatherOffsetY = 0;
        particles = new ObjectList();
        // Computed once from the canvas height at this moment; a later change of GameCanvas.height
        // does not update it.
        panelHeight = GameCanvas.height / 6;
        idleTicks = 0;
        sparks = new ObjectList();
    }

    /**
     * Prepares the screen each time it becomes current. It clears the commands, re-applies the
     * current game mode, restarts auto play, recounts unread chat groups and recomputes the
     * roster's pending flag.
     */
    public void enter() {
        // Clears the commands on the GameState3.gameScreen instance, which need not be this one.
        GameState3.gameScreen.leftCommand = null;
        GameState3.gameScreen.centerCommand = null;
        GameState3.gameScreen.rightCommand = null;
        Images.effectTimer = 0;
        super.enter();
        GameState3.pendingScreen = null;
        // Re-applies the stored mode only to run its side effects: the camera is reattached and
        // the pan offsets are zeroed.
        this.setGameMode(gameMode);
        sparks.removeAllElements();
        // autoFlags 1 starts auto play only, 2 starts auto pickup only, and 3 starts both; nothing
        // restarts before the tile map is ready.
        if(GameState3.tileMap.isReady()) {
            if(AutoPlayer.autoFlags == 1 || AutoPlayer.autoFlags == 3) {
                AutoPlayer.startAuto((byte) 7);
            }

            if(AutoPlayer.autoFlags == 2 || AutoPlayer.autoFlags == 3) {
                AutoPlayer.startAutoPickup();
            }
        }

        // Nulled so that onCancel builds a new leave button the next time followTimer makes the
        // camera follow another actor.
        this.leaveButton = null;
        countSelected();
        // Reset first, then set by the first pending roster member; the early return is harmless
        // because this scan is the last step of enter.
        RosterScreen.hasPending = false;
        if(mainPlayer.clan != null && GameState3.rosterScreen != null) {
            for(int i = 0; i < GameState3.rosterScreen.members.size(); ++i) {
                ChatEntry entry = (ChatEntry) GameState3.rosterScreen.members.elementAt(i);
                if(entry.pending) {
                    RosterScreen.hasPending = true;
                    return;
                }
            }
        }

    }

    public void setBusy() {
        // Sets GameState3.state to 2.
        GameState3.state = 2;
    }

    /**
     * Counts the chat groups whose unread flag is set; the count stays 0 when the chat screen or
     * its group list does not exist.
     */
    public static void countSelected() {
        selectedCount = 0;
        if(GameState3.chatScreen != null && ((ChatScene) GameState3.chatScreen).groups != null) {
            for(int i = 0; i < ((ChatScene) GameState3.chatScreen).groups.size(); ++i) {
                Group group = (Group) ((ChatScene) GameState3.chatScreen).groups.elementAt(i);
                if(group.unread) {
                    ++selectedCount;
                }
            }
        }

    }

    /**
     * Builds every button with its label, action code and optional value. Without touch mode, the
     * first button becomes the centre command and the train button the left command.
     */
    public GameScreen() {
        this.firstButton = new Button(StringsA.firstLabel, 0, this);
        this.secondButton = new Button(StringsA.secondLabel, 1, this);
        this.statusButton = new Button(StringsA.statusLabel, 2, 0, this);
        this.skillButton = new Button(StringsA.skillLabel, 3, 1, this);
        this.itemButton = new Button(StringsA.itemLabel, 27, 2, this);
        this.sixthButton = new Button(StringsA.requestLabel, 28, this);
        this.trainButton = new Button(StringsA.trainLabel, 6, 0, this);
        this.gearButton = new Button(StringsA.gearLabel, 7, 0, this);
        this.questButton = new Button(StringsA.questLabel, 8, 0, this);
        focusButton = new Button(StringsA.focusLabel, 9, 0, this);
        this.guildButton = new Button(StringsA.guildLabel, 10, 0, this);
        this.shopButton = new Button(StringsA.shopLabel, 11, 0, this);
        saveButton = new Button(StringsA.saveLabel, 12, 0, this);
        this.rankButton = new Button(StringsA.rankLabel, 13, 0, this);
        this.dropButton = new Button(StringsA.itemLabel, 13, 0, this);
        this.whisperButton = new Button(StringsA.whisperLabel, 14, 0, this);
        this.optionButton = new Button(StringsA.whisperLabel, 15, 0, this);
        this.groupButton = new Button(StringsA.settingsLabel, 16, 0, this);
        this.tradeButton = new Button(StringsA.okLabel, 17, 0, this);
        this.fightButton = new Button(StringsA.fightLabel, 20, this);
        this.bagButton = new Button(StringsA.bagLabel, 21, this);
        this.mapButton = new Button(StringsA.mapLabel, 22, this);
        this.friendButton = new Button(StringsA.friendLabel, 23, this);
        this.friendButton.highlighted = true;
        this.touchButton = new Button(StringsA.touchLabel, 24, this);
        this.ignoreButton = new Button(StringsA.ignoreLabel, 26, this);
        this.battleButton = new Button(StringsA.settingsLabel, 29, this);
        if(GameState3.touchMode) {
            // In touch mode the button is replaced by the widget that decorate returns, and
            // runAction refers to that widget from then on.
            this.battleButton = Widget.decorate(this.battleButton, 1);
        }

        this.battleActionButton = new Button(StringsA.itemLabel, 30, this);
        this.chatLogButton = new Button(StringsA.chatLogLabel, 33, this);
        this.helpButton = new Button(StringsA.helpLabel, 35, this);
        this.nameButton = new Button(StringsA.namePrefix + " " + StringsA.nameSuffix, 36, this);
        this.lockButton = new Button(StringsA.lockLabel, 37, this);
        new Button(StringsA.itemLabel, 38, this);
        this.zoomButton = new Button(StringsA.zoomLabel, 39, this);
        this.rosterButton = new Button(StringsA.rosterLabel, 40, this);
        this.hideButton = new Button(StringsA.hideLabel, 41, this);
        this.reportButton = new Button(StringsA.reportLabel, 42, this);
        this.muteButton = new Button(StringsA.muteLabel, 43, this);
        this.leaveButton = new Button(StringsA.requestLabel, 47, this);
        this.giftButton = new Button(StringsA.giftLabel, 48, this);
        this.inviteButton = new Button(StringsA.inviteLabel, 49, this);
        this.settingsButton2 = new Button(StringsA.focusLabel, 52, this);
        this.lockBoardButton = new Button("LockChat", 53, this);
        this.lockChatButton = new Button(StringsA.chatLockLabel, 55, this);
        this.helpToggle = new Button(StringsA.helpToggleLabel, 57, this);
        this.languageButton = new Button(StringsA.languageLabel, 58, this);
        this.captchaButton = new Button(StringsA.captchaLabel, 59, this);
        this.quickButton = new Button(StringsA.quickLabel, 60, this);
        this.showOthersButton = new Button(StringsA.showOthersLabel, 61, this);
        new Button(StringsA.showOthersLabel, 62, this);

        if(!GameState3.touchMode) {
            this.centerCommand = this.firstButton;
            this.leftCommand = this.trainButton;
        }

        new Combat();
    }

    /**
     * Dispatches a button's action code. The value is the number the button was built with, such
     * as a menu index, an actor id or a setting; codes with no case do nothing.
     */
    public void runAction(int action, int value) {
        ObjectList list;
        switch(action) {
            case 0:
                // Attacks only while the focused actor exists and isGone is false.
                if(focusedPlayer != null && !focusedPlayer.isGone()) {
                    mainPlayer.attackFocused();
                }
                break;
            // Opens a two-entry menu: the new button sends action 2 with value 1, and statusButton
            // sends action 2 with value 0.
            case 1:
                list = new ObjectList();
                list.addElement(new Button(StringsA.secondLabel, 2, 1, this));
                list.addElement(this.statusButton);
                GameState3.showDialog(StringsA.statusMenuTitle, list, true);
                break;
            case 2:
                // Value 0 asks for confirmation with a button that sends action 2 with value 2.
                // Value 1 sends select 1 and value 2 sends select 0, each closing the menu.
                if(value == 0) {
                    GameState3.showDialog(StringsA.statusConfirmText, new Button(StringsA.statusLabel, 2, 2, this), true);
                } else if(value == 1) {
                    Network.getInstance().sendSelect((byte) 1);
                    GameState3.closeMenu();
                } else if(value == 2) {
                    Network.getInstance().sendSelect((byte) 0);
                    GameState3.closeMenu();
                }
                break;
            case 3:
                Network.getInstance().sendSkillSelect((byte) value);
                break;
            case 4:
                // getMenuItems also cancels the main player's current action before the menu
                // appears.
                GameState3.popupMenu.show(this.getMenuItems(), 2, StringsA.trainLabel);
                break;
            case 5:
                // The value comes from the buttons built in case 7: -1 for the "none" entry,
                // otherwise 3 to 8.
                Network.getInstance().sendFlag((byte) value, (byte) 0);
                GameState3.closeMenu();
                break;
            case 6:
                // Respawn sequence: request it from the server, reset the status bar, show the
                // loading screen, cancel any pending action, then reset the view.
                Network.getInstance().sendRespawn();
                GameState3.statusBar.setMode((byte) 0);
                GameState3.loadingScreen.start(this);
                mainPlayer.cancelAction();
                GameState3.resetView();
                if(currentScreenId == 10 || currentScreenId == 14 || currentScreenId == 15 || currentScreenId == 16) {
                    TutorialHint.setEnabled(true);
                }
                break;
            case 7:
                // Refused while the main player's hp is 0 or below.
                if(mainPlayer.hp <= 0) {
                    GameState3.showAlert(StringsA.deadMessage);
                    return;
                }

                list = new ObjectList();

                // Seven entries. i = -1 gives the "none" button with value -1. Each i from 0 to 5
                // gives value i+3 and icon frame (i+3)*3, so i = 0 gives value 3 and frame 9, and
                // i = 5 gives value 8 and frame 24.
                for(int i = -1; i < 6; ++i) {
                    Button button;
                    if(i == -1) {
                        button = new Button(StringsA.flagNoneLabel, 5, -1, this);
                    } else {
                        button = new Button(StringsA.flagLabels[i + 3], 5, i + 3, this);
                        button.setIcon(Widget.iconSprite, 3, (i + 3) * 3, 0);
                    }

                    list.addElement(button);
                }

                GameState3.popupMenu.show(list, 2, StringsA.gearLabel);
                break;
            case 8:
                if(mainPlayer.hp <= 0) {
                    GameState3.showAlert(StringsA.deadMessage);
                    return;
                }

                // Toggles from the current flag: a flag of 0 sends -1 and announces it on, while
                // any other value sends 0 and announces it off.
                if(((Actor) mainPlayer).pkFlag == 0) {
                    Network.getInstance().sendFlag((byte) -1, (byte) 0);
                    Images.showToast(StringsA.pkOnMessage, Fonts.toastFont);
                } else {
                    Network.getInstance().sendFlag((byte) 0, (byte) 0);
                    Images.showToast(StringsA.pkOffMessage, Fonts.toastFont);
                }
                break;
            case 9:
                if(focusedPlayer != null) {
                    focusedPlayer.openActions();
                }
                break;
            case 10:
                // Opens the chat manager only when trade items exist, the same condition
                // getMenuItems uses to show guildButton.
                if(AutoPlayer.tradeItems.size() > 0) {
                    ChatManager.getInstance().reset();
                    ChatManager.getInstance().open(GameState3.gameScreen);
                }
                break;
            case 11:
                if(selectedPlayer != null) {
                    Network.getInstance().sendViewRequest((byte) 0, selectedPlayer.id);
                }
                break;
            case 12:
                GameState3.loginForm.close();
                // Logs in with the stored credentials when the user field has text; otherwise it
                // falls back to the start screen's OK command.
                if(GameState3.loginForm.userField.getText().length() > 0) {
                    GameState3.loginForm.login(false, (byte) 0, GameState3.loginForm.userField.getText(), GameState3.loginForm.passField.getText());
                } else {
                    GameState3.startScreen.okCommand.perform();
                }
                break;
            case 13:
                ObjectPool.selectedIndex = -1;
                GameState3.loginForm.close();
                break;
            case 14:
                GameState3.chatTab.open(GameState3.gameScreen);
                break;
            case 15:
                if(selectedPlayer != null) {
                    sendChat(selectedPlayer.name);
                }
                break;
            case 16:
                list = this.buildSettingsMenu();
                GameState3.popupMenu.show(list, 2, StringsA.settingsLabel);
                break;
            case 17:
                // Opens the menu screen only when this screen is current, the option menu is
                // hidden, no dialog is open and the player is not busy.
                if(GameState3.currentScreen == this && !GameState3.optionMenu.visible && GameState3.activeDialog == null && !AutoPlayer.busy) {
                    MenuScreen.getInstance().open();
                }
                break;
            case 18:
                // Works as a toggle: a second press while autoSkill is on switches it off and
                // refreshes the open settings menu, and any other press opens the slider panel
                // without changing the flag.
                if(AutoPlayer.autoSkill) {
                    AutoPlayer.autoSkill = false;
                    MapLoader.stopAutoSkill();
                    this.refreshSettingsMenu();
                    return;
                }

                ResourceSliderPanel sliderPanel = new ResourceSliderPanel();
                sliderPanel.init();
                GameState3.showScreen(sliderPanel);
                break;
            case 19:
                SettingsScreen settingsScreen = new SettingsScreen();
                settingsScreen.init();
                GameState3.showScreen(settingsScreen);
                break;
            case 20:
                if(selectedPlayer != null) {
                    Network.getInstance().sendTargetRequest((byte) 0, selectedPlayer.id);
                }
                break;
            case 21:
                if(ItemPanel.open) {
                    ItemPanel.getInstance().show(this);
                } else {
                    Network.getInstance().sendTargetRequest((byte) 2, 0);
                }
                break;
            case 22:
                Network.getInstance().sendMapRequest((byte) 2, (byte) 2, (byte) 0);
                break;
            case 23:
                GameState3.chatScreen.open(this);
                break;
            case 24:
                // Flips touchType between 0 and 1 and relabels the button. The new value is saved
                // as a single byte; a failed save is only printed, and the touch layout is
                // reloaded either way.
                if(Images.touchType == 0) {
                    Images.touchType = 1;
                } else {
                    Images.touchType = 0;
                }

                this.touchButton.text = StringsA.touchLabel;
                if(Images.touchType == 0) {
                    this.touchButton.text = StringsA.touchAltLabel;
                    Images.showToast(StringsA.touchOnMessage, Fonts.toastFont);
                } else {
                    Images.showToast(StringsA.touchOffMessage, Fonts.toastFont);
                }

                try {
                    MathUtil.saveData("SUB_TYPETOUCH", new byte[]{Images.touchType});
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Images.reloadTouch();
                Images.layoutTouch();
                break;
            case 25:
                // Same toggle pattern as case 18, here for autoPick, with OptionsScreen2 opened
                // when it is off.
                if(AutoPlayer.autoPick) {
                    AutoPlayer.autoPick = false;
                    MapLoader.stopAutoPick();
                    this.refreshSettingsMenu();
                    return;
                }

                OptionsScreen2 optionsScreen2 = new OptionsScreen2();
                optionsScreen2.init();
                GameState3.showScreen(optionsScreen2);
                break;
            case 26:
                list = new ObjectList();
                list.addElement(new Button(StringsA.ignoreOnLabel, 54, 0, this));
                list.addElement(new Button(StringsA.ignoreOffLabel, 54, 1, this));
                GameState3.popupMenu.show(list, 2, StringsA.ignoreLabel);
                break;
            case 27:
                GameState3.showDialog(StringsA.rankConfirmText, this.rankButton, true);
                break;
            case 28:
                if(selectedPlayer != null) {
                    String name = selectedPlayer.name;
                    Network.getInstance().sendCommand(name);
                }
                break;
            case 29:
                // Does something only in a non-zero game mode. The menu offers a free-camera entry
                // (action 32) and one watch entry (action 31, value = actor id) for each actor
                // with a non-zero battleTeam.
                if(gameMode != 0) {
                    list = new ObjectList();
                    list.addElement(new Button(StringsA.freeCameraLabel, 32, this));

                    for(int i = 0; i < players.size(); ++i) {
                        Actor player = (Actor) players.elementAt(i);
                        if(player.battleTeam != 0) {
                            list.addElement(new Button(StringsA.watchPrefix + player.name, 31, player.id, this));
                        }
                    }

                    GameState3.popupMenu.show(list, 2, StringsA.watchTitle);
                }
                break;
            case 30:
                if(gameMode != 0) {
                    Network.getInstance().sendLeaveSpectate();
                }
                break;
            case 31:
                // If the lookup yields null, spectatorTarget stays null and onCancel falls back to
                // the free camera at cameraBase minus cameraOffset.
                spectatorTarget = Actor.find(value, (byte) 0);
                break;
            case 32:
                spectatorTarget = null;
                break;
            case 33:
                // The dialog is built once with an OK button for action 34, which sends its text;
                // later opens only clear the field.
                if(this.inputDialog == null) {
                    this.inputDialog = new Dialog();
                    Button okButton = new Button(StringsA.okLabel, 34, this);
                    this.inputDialog.setup(StringsA.chatPrompt, okButton, false, StringsA.chatLogLabel);
                } else {
                    this.inputDialog.textField.setText("");
                }

                GameState3.showScreen(this.inputDialog);
                break;
            case 34:
                Network.getInstance().sendChat((byte) 0, this.inputDialog.textField.getText());
                break;
            case 35:
                if(selectedPlayer != null) {
                    Network.getInstance().sendInvite((byte) 6, selectedPlayer.id, selectedPlayer.type, 0, "");
                }
                break;
            case 36:
                // A server choice takes priority over the input dialog. In loginMode 1 the request
                // is refused with an alert.
                if(GameState3.hasServerChoice()) {
                    this.showServerMenu();
                    return;
                }

                if(GameState3.loginMode == 1) {
                    GameState3.showAlert(StringsA.lockUnavailableMessage);
                    break;
                }

                this.accountDialog = GameState3.createInputDialog(StringsA.lockDialogTitle, StringsA.lockLabel, this.lockButton);
                GameState3.showScreen(this.accountDialog);
                break;
            case 37:
                // Sends only when the dialog has at least two fields, taking the first two texts;
                // the confirmation alert appears in every case.
                if(this.accountDialog.fields != null) {
                    String[] texts = new String[this.accountDialog.fields.length];

                    for(int i = 0; i < this.accountDialog.fields.length; ++i) {
                        texts[i] = this.accountDialog.fields[i].getText();
                    }

                    if(texts.length >= 2) {
                        Network.getInstance().sendCredentials(texts[0], texts[1]);
                    }
                }

                GameState3.showAlert(StringsA.lockSentMessage);
                break;
            case 38:
                GameState3.showDialog(StringsA.dropConfirmText, this.dropButton, true);
                break;
            case 39:
                list = new ObjectList();
                list.addElement(GameState3.gameScreen.gearButton);
                list.addElement(GameState3.gameScreen.questButton);
                GameState3.popupMenu.show(list, 2, StringsA.zoomLabel);
                break;
            case 40:
                // Unless clanState is 1 this sends a clan request and resets the state to 0.
                // Otherwise, with a clan, it opens the roster screen, creating it on first use.
                if(AutoPlayer.clanState != 1) {
                    Network.getInstance().sendClanAction((byte) 9, "", 0, (byte) 0);
                    GameState3.showAlert(StringsA.clanRequestMessage, true);
                    AutoPlayer.clanState = 0;
                } else if(mainPlayer.clan != null) {
                    if(GameState3.rosterScreen == null) {
                        GameState3.rosterScreen = new RosterScreen(mainPlayer.clan);
                    }

                    GameState3.rosterScreen.open(this);
                }
                break;
            case 41:
                if(selectedPlayer != null) {
                    Network.getInstance().sendClanAction((byte) 10, "", selectedPlayer.id, (byte) 0);
                }
                break;
            case 42:
                if(selectedPlayer != null && selectedPlayer.clan != null) {
                    Network.getInstance().sendClanAction((byte) 11, "", selectedPlayer.clan.id, (byte) 0);
                }
                break;
            case 43:
                // buildSettingsMenu shows this flag as the check mark on muteButton.
                showMinimap = !showMinimap;
                break;
            case 44:
                Network.getInstance().sendSetting((byte) 0, (byte) value);
                break;
            case 45:
                Network.getInstance().sendSetting((byte) 1, (byte) value);
                break;
            case 46:
                String link = "";

                try {
                    // A failure while fetching the link leaves the empty string, so the fallback
                    // alert is shown; a link is shown only when it is longer than 10 characters.
                    link = GameMidlet.getShareLink(GameMidlet.getInstance());
                } catch (Exception e) {
                }

                if(link != null && link.length() > 10) {
                    GameState3.showAlert(link);
                    break;
                }

                GameState3.showAlert(StringsA.noLinkMessage);
                break;
            case 47:
                // Sends a command with the name of the first actor in players other than
                // mainPlayer, then stops.
                for(int i = 0; i < players.size(); ++i) {
                    Actor player = (Actor) players.elementAt(i);
                    if(player != mainPlayer) {
                        String name = player.name;
                        Network.getInstance().sendCommand(name);
                        break;
                    }
                }
                break;
            case 48:
                // With no slots an alert is shown and with one slot it is used directly. With
                // several, slots at cooldown 0 are used and the rest have their cooldown set to 0
                // instead; for example, cooldowns 0, 5, 0 use the first and third and zero the
                // second.
                if(AutoPlayer.quickSlots.size() == 0) {
                    GameState3.showAlert(StringsA.noQuickSlotMessage);
                } else if(AutoPlayer.quickSlots.size() == 1) {
                    for(int i = 0; i < AutoPlayer.quickSlots.size(); ++i) {
                        QuickSlots slot = (QuickSlots) AutoPlayer.quickSlots.elementAt(i);
                        slot.use();
                    }
                } else {
                    for(int i = 0; i < AutoPlayer.quickSlots.size(); ++i) {
                        QuickSlots slot = (QuickSlots) AutoPlayer.quickSlots.elementAt(i);
                        if(slot.cooldown == 0) {
                            slot.use();
                        } else {
                            slot.cooldown = 0;
                        }
                    }
                }
                break;
            case 49:
                // Map type 10 shows the quick-chat phrases (action 50); every other map type shows
                // the titles (action 51).
                if(Config.mapType == 10) {
                    list = this.buildQuickChatMenu();
                } else {
                    list = this.buildTitleMenu();
                }

                GameState3.popupMenu.show(list, 2, StringsA.inviteLabel);
                break;
            case 50:
                // Channel 4 when AutoPlayer.chatChannel is 0, otherwise 3. The phrase is also
                // inserted at the top of the local chat history, so it appears without waiting for
                // the server.
                int channel = 3;
                if(AutoPlayer.chatChannel == 0) {
                    channel = 4;
                }

                Network.getInstance().sendQuickChat((byte) 2, (byte) value, (byte) channel, mainPlayer.name);
                ServerInfo message = new ServerInfo(mainPlayer.name + ": " + StringsA.quickChats[value], (byte) channel);
                Images.chatHistory.insert(message, 0);
                break;
            case 51:
                // Out-of-range indexes are ignored; a valid one sets the title locally and sends
                // it.
                if(value >= 0 && value < StringsA.titles.length) {
                    mainPlayer.title = StringsA.titles[value];
                    Network.getInstance().sendText(StringsA.titles[value]);
                }
                break;
            case 52:
                if(selectedPlayer != null) {
                    Network.getInstance().sendPlayerRequest(PacketHandler.requestType, selectedPlayer.id, selectedPlayer.type);
                }
                break;
            case 53:
                if(selectedPlayer != null) {
                    Network.getInstance().sendText("ops lockchat " + selectedPlayer.name);
                }
                break;
            case 54:
                if(selectedPlayer != null) {
                    Network.getInstance().sendPlayerOption((byte) 0, selectedPlayer.id, (byte) value);
                }
                break;
            case 55:
                // MapLoader.refreshChat applies the new state.
                showChat = !showChat;
                MapLoader.refreshChat();
                break;
            case 56:
                if(value >= 0 && value < GameMidlet.serverAddresses.length) {
                    return;
                }
                break;
            case 57:
                OptionsScreen optionsScreen = new OptionsScreen();
                optionsScreen.init();
                // Shown over the current screen instead of replacing it.
                GameState3.showScreenOver(optionsScreen);
                break;
            case 58:
                if(selectedPlayer != null) {
                    Network.getInstance().sendPlayerRequest((byte) 2, selectedPlayer.id, selectedPlayer.type);
                }
                break;
            case 59:
                Network.getInstance().sendCaptchaRequest((byte) -91, (byte) 0);
                break;
            case 60:
                showEnemies = !showEnemies;
                break;
            case 61:
                showAllies = !showAllies;
        }

    }

    /**
     * Builds one button per server name, each with action 56 and its index as the value.
     */
    private void showServerMenu() {
        ObjectList list = new ObjectList();

        for(int i = 0; i < GameMidlet.serverNames.length; ++i) {
            Button button = new Button(GameMidlet.serverNames[i], 56, i, this);
            button.setIcon(Widget.flagSprite, 1, 7, 2);
            list.addElement(button);
        }

        GameState3.popupMenu.show(list, 2, StringsA.lockLabel);
    }

    /**
     * Builds one button per quick-chat phrase, each with action 50 and the phrase index as the
     * value.
     */
    private ObjectList buildQuickChatMenu() {
        ObjectList list = new ObjectList();

        for(int i = 0; i < StringsA.quickChats.length; ++i) {
            list.addElement(new Button(StringsA.quickChats[i], 50, i, this));
        }

        return list;
    }

    /**
     * Builds one button per title, each with action 51 and the title index as the value.
     */
    private ObjectList buildTitleMenu() {
        ObjectList list = new ObjectList();

        for(int i = 0; i < StringsA.titles.length; ++i) {
            list.addElement(new Button(StringsA.titles[i], 51, i, this));
        }

        return list;
    }

    /**
     * Rebuilds the settings menu so that each checkable entry shows the current state through the
     * checked or unchecked prefix. It runs on every open and after the toggles in cases 18 and 25.
     */
    private ObjectList buildSettingsMenu() {
        ObjectList list = new ObjectList();
        this.autoModeButton = new Button(StringsA.uncheckedPrefix + StringsA.autoPickLabel, 25, this);
        if(AutoPlayer.autoPick) {
            this.autoModeButton.text = StringsA.checkedPrefix + StringsA.autoPickLabel;
            this.autoModeButton.checked = true;
        }

        this.statusButtonAlt = new Button(StringsA.uncheckedPrefix + StringsA.autoSkillLabel, 18, this);
        if(AutoPlayer.autoSkill) {
            this.statusButtonAlt.text = StringsA.checkedPrefix + StringsA.autoSkillLabel;
            this.statusButtonAlt.checked = true;
        }

        if(showMinimap) {
            this.muteButton.text = StringsA.checkedPrefix + StringsA.muteLabel;
        } else {
            this.muteButton.text = StringsA.uncheckedPrefix + StringsA.muteLabel;
        }

        list.addElement(new Button(StringsA.generalSettingsLabel, 19, this));
        list.addElement(this.statusButtonAlt);
        list.addElement(this.autoModeButton);
        list.addElement(this.helpToggle);
        list.addElement(this.muteButton);
        // The button carries the state to switch to: with denyRequests at 0 it shows checked and
        // sends value 1, and otherwise it shows unchecked and sends value 0.
        this.pingButton = new Button(StringsA.checkedPrefix + StringsA.denyRequestLabel, 44, 1, this);
        if(mainPlayer.denyRequests != 0) {
            this.pingButton = new Button(StringsA.uncheckedPrefix + StringsA.denyRequestLabel, 44, 0, this);
        }

        // The invite toggle follows the same pattern as pingButton but is listed only when
        // settingLevel is 0 or more.
        if(AutoPlayer.settingLevel >= 0) {
            this.extraToggleButton = new Button(StringsA.checkedPrefix + StringsA.denyInviteLabel, 45, 1, this);
            if(mainPlayer.denyInvites != 0) {
                this.extraToggleButton = new Button(StringsA.uncheckedPrefix + StringsA.denyInviteLabel, 45, 0, this);
            }

            list.addElement(this.extraToggleButton);
        }

        list.addElement(this.pingButton);
        if(showChat) {
            this.lockChatButton.text = StringsA.checkedPrefix + StringsA.chatLockLabel;
        } else {
            this.lockChatButton.text = StringsA.uncheckedPrefix + StringsA.chatLockLabel;
        }

        list.addElement(this.lockChatButton);
        if(showEnemies) {
            this.quickButton.text = StringsA.checkedPrefix + StringsA.quickLabel;
        } else {
            this.quickButton.text = StringsA.uncheckedPrefix + StringsA.quickLabel;
        }

        list.addElement(this.quickButton);
        if(showAllies) {
            this.showOthersButton.text = StringsA.checkedPrefix + StringsA.showOthersLabel;
        } else {
            this.showOthersButton.text = StringsA.uncheckedPrefix + StringsA.showOthersLabel;
        }

        list.addElement(this.showOthersButton);
        return list;
    }

    /**
     * Replaces the items of the open option menu so that a toggle is shown at once.
     */
    private void refreshSettingsMenu() {
        GameState3.optionMenu.setItems(this.buildSettingsMenu());
    }

    /**
     * Builds the main menu and, as a side effect, cancels the main player's current action.
     * guildButton is added only when trade items exist and rosterButton only when the player has a
     * clan.
     */
    public ObjectList getMenuItems() {
        mainPlayer.cancelAction();
        ObjectList list = new ObjectList();
        list.addElement(this.bagButton);
        list.addElement(this.mapButton);
        list.addElement(this.giftButton);
        list.addElement(this.inviteButton);
        list.addElement(this.captchaButton);
        list.addElement(this.friendButton);
        list.addElement(this.zoomButton);
        if(AutoPlayer.tradeItems.size() > 0) {
            list.addElement(this.guildButton);
        }

        if(mainPlayer.clan != null) {
            list.addElement(this.rosterButton);
        }

        list.addElement(this.whisperButton);
        list.addElement(this.groupButton);
        list.addElement(this.chatLogButton);
        list.addElement(this.rankButton);
        return list;
    }

    /**
     * Draws one frame. The weather view, the map view and the non-map modules (map types 5, 8 and
     * 12) are exclusive; touch overlay and notices are painted after each of them.
     */
    public void paint(ScreenGraphics g) {
        weatherOffsetX = 0;
        weatherOffsetY = 0;
        // Values above 100 jitter only vertically; when the count reaches 101 it is set to 0 and
        // the decrement leaves -1, which ends the shake. Values from 1 to 100 jitter on both axes
        // down to 0. For example 103 shakes at 103 and 102, then stops.
        if(Config.shakeTime > 0) {
            if(Config.shakeTime > 100) {
                weatherOffsetY = MathUtil.randomSpread(3);
                if(Config.shakeTime == 101) {
                    Config.shakeTime = 0;
                }
            } else {
                weatherOffsetY = MathUtil.randomSpread(3);
                weatherOffsetX = MathUtil.randomOffset(0, 2);
            }

            --Config.shakeTime;
        }

        // The jitter is applied first, then the camera translation so that drawing can use world
        // coordinates; fills that must cover the screen therefore start at camera.x and camera.y.
        g.translate(weatherOffsetX, weatherOffsetY);
        g.translate(-camera.x, -camera.y);
        if(weatherMode != 0) {
            g.setColor(-13499120);
            g.fillRect(camera.x, camera.y, GameCanvas.width, GameCanvas.height);
            g.setColor(-697986);
            // The bands are centred at three quarters of the canvas height. With a height of 320
            // and panelHeight 53, the centre is 240 and the outer strips reach from 175 to 305.
            g.fillRect(camera.x, camera.y + GameCanvas.height / 4 * 3 - panelHeight, GameCanvas.width, panelHeight << 1);
            g.setColor(-690283);
            g.fillRect(camera.x, camera.y + GameCanvas.height / 4 * 3 - panelHeight / 2, GameCanvas.width, panelHeight);
            g.setColor(-3534275);
            g.fillRect(camera.x, camera.y + GameCanvas.height / 4 * 3 - panelHeight - 8, GameCanvas.width, 8);
            g.fillRect(camera.x, camera.y + GameCanvas.height / 4 * 3 + panelHeight, GameCanvas.width, 8);
            g.setColor(-5238730);
            g.fillRect(camera.x, camera.y + GameCanvas.height / 4 * 3 - panelHeight - 12, GameCanvas.width, 4);
            g.fillRect(camera.x, camera.y + GameCanvas.height / 4 * 3 + panelHeight + 8, GameCanvas.width, 4);
            g.setColor(-814166);

            // Horizontal lines every 12 pixels across the whole banded area; with the example
            // above they fall at 175, 187 and so on up to 295.
            for(int i = GameCanvas.height / 4 * 3 - panelHeight - 12; i < GameCanvas.height / 4 * 3 + panelHeight + 12; i += 12) {
                g.fillRect(camera.x, camera.y + i, GameCanvas.width, 1);
            }

            for(int i = 0; i < particles.size(); ++i) {
                Particle2 particle = (Particle2) particles.elementAt(i);
                // Only particles whose style is 0 or 1 are drawn; initParticle picks the style
                // from a smaller range inside the band than outside it.
                if(particle.style <= 1) {
                    g.setColor(particle.color);
                    g.fillRect(camera.x + particle.x - particle.width / 2, camera.y + particle.y - particle.height / 2, particle.width, particle.height);
                }
            }

            for(int i = 0; i < effects.size(); ++i) {
                Actor2 effect = (Actor2) effects.elementAt(i);
                // Only effects that target mainPlayer appear in this view, those on layer -1
                // behind the actors and those on layer 0 and above in front of them.
                if(effect != null && effect.target != null && effect.target == mainPlayer && effect.layer == -1 && !effect.finished && !effect.idle) {
                    effect.paint(g);
                }
            }

            MathUtil.sortByDepth(players);

            for(int i = 0; i < players.size(); ++i) {
                Actor player = (Actor) players.elementAt(i);
                // Apart from mainPlayer, only actors flagged inScene appear here;
                // stopSpecialEffects clears that flag on every actor.
                if(!player.removed && (player.inScene || player == mainPlayer)) {
                    player.paint(g);
                }
            }

            for(int i = 0; i < effects.size(); ++i) {
                Actor2 effect = (Actor2) effects.elementAt(i);
                if(effect != null && effect.target != null && effect.target == mainPlayer && effect.layer >= 0 && !effect.finished && !effect.idle) {
                    effect.paint(g);
                }
            }
        } else if(Config.inMap) {
            if(GameState3.sky != null) {
                GameState3.sky.paintBack(g);
            }

            for(int i = 0; i < statusEffects.size(); ++i) {
                StatusEffect statusEffect = (StatusEffect) statusEffects.elementAt(i);
                statusEffect.paint(g, camera.x);
            }

            paintLayer(g, 0);
            paintLayer(g, 1);
            GameState3.tileMap.paint(g);
            if(this.hasScreenShake) {
                // The full-map tint spans columns*24 by rows*24 pixels in world coordinates;
                // otherwise the smaller tint rectangle is drawn when it has a positive width.
                g.fillOverlay(0, 0, GameState3.tileMap.columns * 24, GameState3.tileMap.rows * 24, this.shakeColor);
            } else if(this.shakeWidth > 0) {
                g.fillAlphaRect(this.shakeX, this.shakeY, this.shakeWidth, this.shakeHeight, this.shakeColor);
            }

            if(GameState3.sky != null) {
                GameState3.sky.paintFront(g);
            }

            if(bottomLayer != null) {
                bottomLayer.paintBack(g);
            }

            for(int i = 0; i < sparks.size(); ++i) {
                Particle2 spark = (Particle2) sparks.elementAt(i);
                if(spark.kind == 0) {
                    Widget.sparkSprite.paintFrame(spark.variant * 3 + spark.frame, spark.x, spark.y, spark.style, 3, g);
                }
            }

            Images.paintNames(g);
            if(Config.mapType == 10 && !GameState3.lowGraphics) {
                for(int i = 0; i < players.size(); ++i) {
                    Actor player = (Actor) players.elementAt(i);
                    if(player.isMarked() && !player.markerHidden) {
                        // The marker image is loaded and prepared on first use and kept in
                        // Images.markerImage; each marked actor gets two copies placed either side
                        // of its head, the second with transform 2.
                        if(Images.markerImage == null) {
                            Images.markerImage = ImageLoader.load("/interface/lol11.png");
                            Images.markerImage.prepare();
                        }

                        g.drawRegion(Images.markerImage, 0, 0, Images.markerImage.width, Images.markerImage.height, 0, player.headX - Images.markerImage.width / 2, player.headY, 3);
                        g.drawRegion(Images.markerImage, 0, 0, Images.markerImage.width, Images.markerImage.height, 2, player.headX + Images.markerImage.width / 2, player.headY, 3);
                    }
                }
            }

            paintLayer(g, 2);
            if(showEnemies) {
                for(int i = 0; i < effects.size(); ++i) {
                    Actor2 effect = (Actor2) effects.elementAt(i);
                    if(effect != null && (showEnemies || effect.source != null && ((Actor) effect.source).id == ((Actor) mainPlayer).id)
                            && effect.layer == -1 && !effect.finished && !effect.idle) {
                        effect.paint(g);
                    }
                }

                for(int i = 0; i < missiles.size(); ++i) {
                    SkillEffect missile = (SkillEffect) missiles.elementAt(i);
                    if(missile != null) {
                        missile.paintBack(g);
                    }
                }
            }

            // Both lists must be in depth order for the merge: players is sorted here and layer 3
            // by addBoat or after a reload. Each round paints whichever item is shallower, so
            // actors and layer-3 animations overlap correctly.
            MathUtil.sortByDepth(players);
            this.loopPlayerIndex = 0;
            this.loopEffectIndex = 0;
            this.nullPlayer.y = 10000;
            dummyHit.y = 10000;

            // Merge players and layer-3 animations by depth so they are painted in order
            while(this.loopPlayerIndex < players.size() || this.loopEffectIndex < Config.layers[3].size()) {
                try {
                    this.currentPlayer = this.nullPlayer;
                    currentHitSource = dummyHit;
                    if(this.loopPlayerIndex < players.size()) {
                        this.currentPlayer = (Actor) players.elementAt(this.loopPlayerIndex);
                    }

                    if(this.loopEffectIndex < Config.layers[3].size()) {
                        currentHitSource = (Animation) Config.layers[3].elementAt(this.loopEffectIndex);
                    }

                    // A type-1 animation is painted first when the actor's depth is at least its
                    // y; any other type needs at least y + Config.layerDepth. For example, with
                    // layerDepth 10 and a type-0 animation at y 100, an actor at depth 105 is
                    // drawn first and one at depth 110 after it.
                    if(currentHitSource != null && (currentHitSource.type == 1 || this.currentPlayer.y + this.currentPlayer.depthOffset >= currentHitSource.y + Config.layerDepth)
                            && (currentHitSource.type != 1 || this.currentPlayer.y + this.currentPlayer.depthOffset >= currentHitSource.y)) {
                        ++this.loopEffectIndex;
                        if(currentHitSource.isActive()) {
                            currentHitSource.paint(g);
                        }
                        continue;
                    }

                    ++this.loopPlayerIndex;
                    // A null layer-3 entry takes this branch too, so its index is advanced here to
                    // keep the loop moving.
                    if(currentHitSource == null) {
                        ++this.loopEffectIndex;
                    }

                    Actor candidate = this.currentPlayer;
                    boolean farAway;
                    // Distance culling applies only with lowGraphics. The focused actor and
                    // anything within 120 units of mainPlayer are drawn fully, and mainPlayer
                    // itself is at distance 0; everything else uses paintFar.
                    if(!GameState3.lowGraphics) {
                        farAway = false;
                    } else if(candidate == null) {
                        farAway = false;
                    } else if(focusedPlayer != null && candidate == focusedPlayer) {
                        farAway = false;
                    } else {
                        farAway = Actor.distanceBetween(candidate.x, candidate.y, mainPlayer.x, mainPlayer.y) >= 120;
                    }

                    if(farAway) {
                        this.currentPlayer.paintFar(g);
                        continue;
                    }

                    if(isVisible(this.currentPlayer)) {
                        // Other type-0 actors get the simple drawing while showAllies is off;
                        // mainPlayer is matched by id and always gets the full paint.
                        if(this.currentPlayer.id != ((Actor) mainPlayer).id && this.currentPlayer.type == 0 && !showAllies) {
                            this.currentPlayer.paintSimple(g);
                            continue;
                        }

                        this.currentPlayer.paint(g);
                    }
                } catch (Exception e) {
                }
            }

            if(topLayer != null) {
                topLayer.paint(g);
            }

            for(int i = 0; i < Config.labels.size(); ++i) {
                Particle2 label = (Particle2) Config.labels.elementAt(i);
                // Each label moves with tick % 6, so it steps from 0 to 5 times its dx/dy and
                // jumps back; at tick 14 the offset is 2*dx.
                g.drawRegion(Widget.arrowImage, 0, 0, 12, 16, Config.transforms[label.style], label.x + GameState3.tick % 6 * label.dx, label.y + GameState3.tick % 6 * label.dy, 3);
                Widget.drawText(g, label.label, label.labelX + GameState3.tick % 6 * label.dx, label.labelY + GameState3.tick % 6 * label.dy, label.tick);
            }

            if(showEnemies) {
                for(int i = 0; i < effects.size(); ++i) {
                    Actor2 effect = (Actor2) effects.elementAt(i);
                    if(effect != null && (showEnemies || effect.source != null && ((Actor) effect.source).id == ((Actor) mainPlayer).id)
                            && effect.layer == 0 && !effect.finished && !effect.idle) {
                        effect.paint(g);
                    }
                }

                for(int i = 0; i < missiles.size(); ++i) {
                    SkillEffect missile = (SkillEffect) missiles.elementAt(i);
                    if(missile != null) {
                        missile.paintFront(g);
                    }
                }

                for(int i = 0; i < nums.size(); ++i) {
                    Actor2 number = (Actor2) nums.elementAt(i);
                    if(number != null && number.layer == 0 && !number.finished && !number.idle) {
                        number.paint(g);
                    }
                }

                for(int i = 0; i < nums.size(); ++i) {
                    Actor2 number = (Actor2) nums.elementAt(i);
                    if(number != null && number.layer == 1 && !number.finished && !number.idle) {
                        number.paint(g);
                    }
                }
            }

            if(GameState3.eventOverlay != null) {
                GameState3.eventOverlay.paint(g);
            }

            paintLayer(g, 4);
            paintLayer(g, 5);
            if(showEnemies) {
                for(int i = 0; i < effects.size(); ++i) {
                    Actor2 effect = (Actor2) effects.elementAt(i);
                    if(effect != null && (showEnemies || effect.source != null && ((Actor) effect.source).id == ((Actor) mainPlayer).id)
                            && effect.layer == 1 && !effect.finished && !effect.idle) {
                        effect.paint(g);
                    }
                }
            }

            // Target marker and info are drawn only in game mode 0 while attacks are not blocked.
            // Types 0 and 2 get the marker; types 0 and 1 get the info panel unless their state is
            // 4.
            if(!isBlocked((byte) 1) && focusedPlayer != null && gameMode == 0) {
                if(focusedPlayer.type == 0 || focusedPlayer.type == 2) {
                    focusedPlayer.paintMarker(g, focusedPlayer.markerFrame, 1);
                }

                if(focusedPlayer.state != 4 && (focusedPlayer.type == 0 || focusedPlayer.type == 1)) {
                    focusedPlayer.paintTargetInfo(g);
                }
            }

            if(!isBlocked((byte) 2)) {
                for(int i = 0; i < players.size(); ++i) {
                    Actor player = (Actor) players.elementAt(i);
                    // Speech bubbles need skills unblocked; the main player's bubble is hidden
                    // while AutoPlayer.busy is set.
                    if((player != mainPlayer || !AutoPlayer.busy) && player.chatBubble != null) {
                        player.chatBubble.paint(g);
                    }
                }
            }

            Images.paintEffects(g, true);
            // The HUD is drawn only while this screen is the current one.
            if(GameState3.currentScreen == this) {
                if(gameMode == 0) {
                    if(Config.mapType != 3 && !isBlocked((byte) 1)) {
                        Images.paintTopBar(g);
                    }

                    GameState3.paintOverlay(g);
                    if(GameState3.currentScreen == GameState3.gameScreen && Config.mapType != 3 && !isBlocked((byte) 1) && !GameState3.optionMenu.visible && GameState3.activeDialog == null && GameState3.activePopup == null) {
                        Images.beginHud(g, 0, 0);
                        touchControls.paintJoystick(g);
                        Images.endHud(g);
                    }

                    // Map type 3 replaces the top bar, status and chat with a 100-pixel timer bar
                    // centred near the top and a status line above it.
                    if(Config.mapType == 3) {
                        Images.paintTimer(g, Config.timerValue, Config.timerMax, GameCanvas.centerX - 47, GameCanvas.height / 8, 100, 12, 15);
                        Fonts.mainFont.drawString(g, AutoPlayer.statusText, GameCanvas.centerX, GameCanvas.height / 8 - 10, 2);
                    } else if(!isBlocked((byte) 1)) {
                        // tutorialMode swaps the status and chat panels for the duel panel between
                        // mainPlayer and pvpTarget.
                        if(!tutorialMode) {
                            Images.paintStatus(g);
                            boolean expanded = true;
                            if(GameState3.chatMinimized) {
                                expanded = false;
                            }

                            Images.paintChat(g, 3, 3 + yOffset, expanded, Fonts.chatFont);
                        } else {
                            Images.paintDuel(g, mainPlayer, pvpTarget);
                        }
                    }
                } else if(GameState3.currentScreen == GameState3.gameScreen && !GameState3.optionMenu.visible && GameState3.activeDialog == null) {
                    GameState3.paintOverlay(g);
                    Images.paintSpectator(g);
                    if(GameState3.touchMode) {
                        this.paintSuperTouchCommands(g);
                    }
                }

                GameState3.paintOverlay(g);
                if(!isBlocked((byte) 1)) {
                    touchControls.paintButtons(g);
                }

                if(GameState3.activeDialog == null && GameState3.activePopup == null && !GameState3.optionMenu.visible) {
                    if(GameState3.touchMode) {
                        this.paintTouchCommands(g);
                    } else {
                        this.paintCommands(g);
                    }
                }

                Images.paintNotices(g);
                if(Images.activePopup == null) {
                    Images.paintChat(g, GameCanvas.centerX - Images.chatWidth / 2, 0 + yOffset, false, Images.chatFont);
                }

                // Status panels sit 2 pixels from the right edge. The icon cycles every 3 ticks
                // through frames 12 to 14 for state 0 and 15 to 17 otherwise; at tick 7, 7/3%3 is
                // 2, giving frame 14 or 17. Under the name come a 44-pixel health bar 13 pixels
                // lower and a mana bar 5 pixels below that.
                if(!isBlocked((byte) 1)) {
                    for(int i = 0; i < statusEffects.size(); ++i) {
                        StatusEffect panel = (StatusEffect) statusEffects.elementAt(i);
                        int panelY = panel.y + yOffset;
                        int panelX = GameCanvas.width - panel.width - 2;
                        int textWidth = Fonts.mainFont.getWidth(panel.name);
                        Widget.drawPanel(g, panelX, panelY - 1, panel.width, 26);
                        if(panel.state == 0) {
                            Widget.iconSprite.paintFrame(12 + GameState3.tick / 3 % 3, panelX + panel.width / 2 - textWidth / 2 - 4, panelY + 6, 0, 3, g);
                        } else {
                            Widget.iconSprite.paintFrame(15 + GameState3.tick / 3 % 3, panelX + panel.width / 2 - textWidth / 2 - 4, panelY + 6, 0, 3, g);
                        }

                        Widget.drawText(g, panel.name, panelX + panel.width / 2 + 6, panelY, 2);
                        panelY += 13;
                        Images.paintBar(g, (byte) 1, panel.hp, panel.maxHp, panelX + (panel.width - 44) / 2, panelY, 10, 4, 44, -1, false, 0, false, 0);
                        panelY += 5;
                        Images.paintBar(g, (byte) 2, panel.mp, panel.maxMp, panelX + (panel.width - 44) / 2, panelY, 10, 4, 44, -1, false, 0, false, 0);
                    }
                }
            }
        } else {
            if(Config.mapType == 5) {
                ParticleFx.paint(g);
            }

            if(Config.mapType == 8) {
                WorldPanel.paint(g);
            }

            if(Config.mapType == 12) {
                ShopMenu.paint(g);
            }
        }

        touchControls.paintOverlay(g);
        Notices.paint(g);
    }

    /**
     * An actor counts as visible when it is inside the view or marked; null counts as invisible.
     */
    private static boolean isVisible(Actor player) {
        if(player == null) {
            return false;
        } else if(Actor.isInView(player)) {
            return true;
        } else if(player.isMarked()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Paints the active animations of one Config.layers entry in list order, using the shared
     * currentHitSource field as the cursor.
     */
    private static void paintLayer(ScreenGraphics g, int layer) {
        for(int i = 0; i < Config.layers[layer].size(); ++i) {
            currentHitSource = (Animation) Config.layers[layer].elementAt(i);
            if(currentHitSource.isActive()) {
                currentHitSource.paint(g);
            }
        }

    }

    /**
     * Advances the game by one step. Outside a map only the module for the current map type runs;
     * in a map, queues are drained, objects updated and pruned, the camera moved, and periodic
     * cleanup and reload handled.
     */
    public void onCancel() {
        GameState2.update();
        if(!Config.inMap) {
            if(Config.mapType == 5) {
                ParticleFx.update();
            }

            if(Config.mapType == 8) {
                WorldPanel.update();

                // Map types 8 and 12 drain objMoves themselves; entries already flagged handled
                // are dropped without being applied.
                while(0 < objMoves.size()) {
                    Particle move = (Particle) objMoves.elementAt(0);
                    if(!move.handled) {
                        applyObjMove(move);
                    }

                    objMoves.removeElementAt(0);
                }
            }

            if(Config.mapType == 12) {
                ShopMenu.update();

                while(0 < objMoves.size()) {
                    Particle move = (Particle) objMoves.elementAt(0);
                    if(!move.handled) {
                        applyObjMove(move);
                    }

                    objMoves.removeElementAt(0);
                }
            }
        } else {
            if(GameState3.eventOverlay != null) {
                GameState3.eventOverlay.update();
            }

            for(int i = 0; i < statusEffects.size(); ++i) {
                StatusEffect statusEffect = (StatusEffect) statusEffects.elementAt(i);
                statusEffect.update();
            }

            if(Images.effectTimer > -5) {
                Images.updateEffects();
            }

            if(GameState3.sky != null) {
                GameState3.sky.animate();
                GameState3.sky.update();
            }

            for(int i = 0; i < Config.layers[3].size(); ++i) {
                Animation animation = (Animation) Config.layers[3].elementAt(i);
                if(animation.type == 1 || animation.type == 1) {
                    animation.update();
                }
            }

            // The queue is emptied on every step, so each position update is applied at most once,
            // in arrival order.
            while(0 < objMoves.size()) {
                Particle move = (Particle) objMoves.elementAt(0);
                if(!move.handled) {
                    applyObjMove(move);
                }

                objMoves.removeElementAt(0);
            }

            try {
                while(0 < objFires.size()) {
                    PacketBuffer packet = (PacketBuffer) objFires.elementAt(0);

                    try {
                        Actor caster;
                        // Reading order in each packet: short caster id and byte type, then int
                        // hp, int mp, short skill id and byte target count. The lookup reads the
                        // first two fields before anything is known about the caster, and with
                        // lowGraphics, casters other than mainPlayer that are 240 or more units
                        // away are dropped.
                        if(!Session.ready || (caster = Actor.find((int) packet.reader().readShort(), packet.reader().readByte())) == null
                                || GameState3.lowGraphics && mainPlayer != caster && Actor.distanceBetween(mainPlayer.x, mainPlayer.y, caster.x, caster.y) >= 240) {
                            // While the session is not ready nothing has been read yet, so the
                            // packet stays at the head of objFires and is read again next tick.
                            // A packet whose caster is unknown or too far away is dropped.
                            if(!Session.ready) {
                                break;
                            }

                            objFires.removeElementAt(0);
                            continue;
                        }

                        // The flash is set only when the caster was out of combat; each packet
                        // restarts the combat timer at 150.
                        if(caster.combatTimer <= 0) {
                            caster.hitFlash = 20;
                        }

                        caster.combatTimer = 150;
                        caster.hp = packet.reader().readInt();
                        caster.mp = packet.reader().readInt();
                        short skillId = packet.reader().readShort();
                        byte targetCount;
                        // With no targets, the hp and mp already read still apply, but no skill is
                        // cast.
                        if((targetCount = packet.reader().readByte()) <= 0) {
                            objFires.removeElementAt(0);
                            continue;
                        }

                        ObjectList skills = new ObjectList();

                        // Each target: short id, byte type, int first value, an extra int only
                        // when packet.type is 0, int second value, byte hit count, then that many
                        // short triples of id, damage and type. For example, two hits consume 12
                        // bytes of triples.
                        for(int i = 0; i < targetCount; ++i) {
                            short targetId = packet.reader().readShort();
                            byte targetType = packet.reader().readByte();
                            SkillData skill = new SkillData(targetId, targetType);
                            int firstValue = packet.reader().readInt();
                            int extraValue = 0;
                            if(packet.type == 0) {
                                extraValue = packet.reader().readInt();
                            }

                            int secondValue = packet.reader().readInt();
                            byte hitCount = packet.reader().readByte();
                            skill.targetIds = new int[hitCount];
                            skill.damages = new int[hitCount];
                            skill.types = new int[hitCount];

                            for(int j = 0; j < hitCount; ++j) {
                                skill.targetIds[j] = packet.reader().readShort();
                                skill.damages[j] = packet.reader().readShort();
                                skill.types[j] = packet.reader().readShort();
                            }

                            skill.setResult(firstValue, secondValue, extraValue);
                            skills.addElement(skill);
                        }

                        caster.castSkill(new ActionSpec((short) -1, skillId), skills);
                    } catch (Exception e) {
                    }

                    objFires.removeElementAt(0);
                }
            } catch (Exception e) {
            }

            for(int i = 0; i < players.size(); ++i) {
                Actor player = (Actor) players.elementAt(i);
                if(player != null && !player.removed) {
                    player.update();
                    // Depth is refreshed here and used by the sort in paint.
                    player.depth = player.y + player.depthOffset;
                    // Type-0 actors that stay out of view for 1000 consecutive steps are flagged
                    // removed; seeing them again resets the count.
                    if(player.type == 0) {
                        if(isVisible(player)) {
                            player.idleTicks = 0;
                        } else {
                            ++player.idleTicks;
                            if(player.idleTicks >= 1000) {
                                player.removed = true;
                            }
                        }

                        if(tutorialMode && player != mainPlayer && pvpTarget == null) {
                            pvpTarget = player;
                        }
                    }
                } else if(GameState3.lowGraphics) {
                    players.removeElementAt(i);
                    --i;
                } else if(player != null && player.fadeTicks > 0) {
                    --player.fadeTicks;
                    player.update();
                    player.depth = player.y + player.depthOffset;
                } else {
                    players.removeElementAt(i);
                    --i;
                }
            }

            for(int i = 0; i < missiles.size(); ++i) {
                SkillEffect missile = (SkillEffect) missiles.elementAt(i);
                if(missile != null) {
                    missile.update();
                    // Missiles are removed once they report done.
                    if(missile.done) {
                        missiles.removeElementAt(i);
                    }
                }
            }

            activeCount = 0;

            // Idle effects are kept but not updated or counted; the count of active ones feeds
            // canSpawn.
            for(int i = 0; i < effects.size(); ++i) {
                Actor2 effect = (Actor2) effects.elementAt(i);
                if(effect != null && !effect.finished) {
                    if(!effect.idle) {
                        ++activeCount;
                        effect.update();
                    }
                } else {
                    effects.removeElementAt(i);
                    --i;
                }
            }

            for(int i = 0; i < nums.size(); ++i) {
                Actor2 number = (Actor2) nums.elementAt(i);
                if(number != null && !number.finished) {
                    if(!number.idle) {
                        number.update();
                    }
                } else {
                    nums.removeElementAt(i);
                    --i;
                }
            }

            // When followTimer runs out, the leave button is taken down, but only if it is still
            // the right command.
            if(followTimer > 0 && --followTimer == 0 && this.rightCommand == this.leaveButton) {
                this.rightCommand = null;
            }

            // Camera target selection: a detached camera uses the pan position, game mode 0
            // follows an actor unless input is locked, and other modes follow spectatorTarget or
            // the pan position.
            if(cameraDetached) {
                camera.moveTo(cameraBaseX - cameraOffsetX, cameraBaseY - cameraOffsetY, isSpecialMode());
            } else if(gameMode == 0) {
                if(!inputLocked) {
                    boolean found = false;
                    // While followTimer runs, the camera follows the first type-1 actor on map 59
                    // and the first actor other than mainPlayer anywhere else. Outside map 59, the
                    // leave button is also built and set as the right command.
                    if(followTimer > 0 && players.size() > 1) {
                        for(int i = 0; i < players.size(); ++i) {
                            Actor player = (Actor) players.elementAt(i);
                            if(GameState3.tileMap.mapId == 59) {
                                if(player.type == 1) {
                                    camera.moveTo(player.x - GameCanvas.width / 2, player.y - (GameCanvas.height / 3 << 1));
                                    found = true;
                                    break;
                                }
                            } else if(player != mainPlayer) {
                                camera.moveTo(player.x - GameCanvas.width / 2, player.y - (GameCanvas.height / 3 << 1));
                                found = true;
                                break;
                            }
                        }

                        if(this.leaveButton == null && GameState3.tileMap.mapId != 59) {
                            this.leaveButton = new Button(StringsA.requestLabel, 47, this);
                            GameState3.gameScreen.rightCommand = GameState3.gameScreen.leaveButton;
                            GameState3.gameScreen.leaveButton = Widget.decorate(GameState3.gameScreen.leaveButton, 0);
                        }
                    }

                    if(!found) {
                        if(Config.mapType == 7) {
                            // The target is horizontally centred and the actor sits at 4/5 of the
                            // height on map type 7, 2/3 elsewhere. With a height of 240 that is
                            // 192 or 160 pixels down, so an actor at y 500 gives a camera y of 308
                            // or 340.
                            camera.moveTo(mainPlayer.x - GameCanvas.width / 2, mainPlayer.y - (GameCanvas.height / 5 << 2));
                        } else {
                            camera.moveTo(mainPlayer.x - GameCanvas.width / 2, mainPlayer.y - (GameCanvas.height / 3 << 1));
                        }
                    }
                }
            } else if(spectatorTarget == null) {
                camera.moveTo(cameraBaseX - cameraOffsetX, cameraBaseY - cameraOffsetY, isSpecialMode());
            } else {
                camera.moveTo(spectatorTarget.x - GameCanvas.width / 2, spectatorTarget.y - (GameCanvas.height / 3 << 1));
            }

            camera.update();
            if(focusedPlayer != null && focusedPlayer.isGone()) {
                focusedPlayer = null;
                this.rightCommand = null;
            }

            // The count is taken first, so only effects queued before this point are handled now.
            // Each prepared effect goes in just before the first idle entry of effects, or at the
            // end; the others are dropped.
            int pendingCount = effectTams.size();

            for(int i = 0; i < pendingCount; ++i) {
                Actor2 effect = (Actor2) effectTams.elementAt(0);
                if(effect.prepare()) {
                    int freeIndex;
                    if((freeIndex = indexOfFree(effects)) == effects.size()) {
                        effects.addElement(effect);
                    } else {
                        effects.insertElementAt(effect, freeIndex);
                    }
                }

                effectTams.removeElementAt(0);
            }

            Images.updateMessages();
            Images.updateNotices();
            Images.updateHints();
            if(topLayer != null) {
                topLayer.update();
            }

            if(bottomLayer != null) {
                bottomLayer.animate();
            }

            for(int i = 0; i < sparks.size(); ++i) {
                Particle2 spark = (Particle2) sparks.elementAt(i);
                ++spark.tick;
                if(spark.kind == 0) {
                    // A spark switches to frame 1 at 4/6 and frame 2 at 5/6 of its lifetime; with
                    // lifetime 18 that is ticks 12 and 15.
                    if(spark.tick == spark.lifetime / 6 << 2) {
                        spark.frame = 1;
                    }

                    if(spark.tick == spark.lifetime / 6 * 5) {
                        spark.frame = 2;
                    }

                    // Removed at the end of its lifetime when more than 20 sparks exist, otherwise
                    // after 1.5 times its lifetime or at tick 100; with lifetime 18 and few sparks
                    // that is tick 28.
                    if(spark.tick >= spark.lifetime && sparks.size() > 20 || spark.tick > spark.lifetime + spark.lifetime / 2 || spark.tick >= 100) {
                        sparks.removeElement(spark);
                        --i;
                    }
                }
            }

            if(weatherMode != 0) {
                for(int i = 0; i < particles.size(); ++i) {
                    Particle2 particle = (Particle2) particles.elementAt(i);
                    particle.update();
                    // Particles that leave past x = -10 re-enter beyond the right edge on a row
                    // set by their index, about 10 pixels apart, and get new random settings.
                    if(particle.x < -10) {
                        particle.x = GameCanvas.width + MathUtil.random(GameCanvas.width / 4);
                        particle.y = 5 + i * 10 + MathUtil.randomSpread(4);
                        initParticle(particle);
                    }
                }
            }

            if(GameState3.hintState == 1) {
                // Idle steps count only while this screen is shown without a dialog; at 50 the
                // hint state is cleared and helpToggle fires.
                if(GameState3.activeDialog == null && GameState3.currentScreen == this) {
                    ++idleTicks;
                }

                if(idleTicks >= 50) {
                    GameState3.hintState = 0;
                    GameState3.gameScreen.helpToggle.perform();
                }
            }

            int phase;
            // Cache trimming is spread over a 4000-step cycle, one group at steps 1000, 2000, 3000
            // and 3999, and the player list is sent at step 2100.
            if((phase = GameState3.tick % 4000) == 3999) {
                unloadLayer(1);
            } else if(phase == 1000) {
                unloadLayer(2);
            } else if(phase == 2000) {
                unloadLayer(3);
            } else if(phase == 3000) {
                unloadLayer(4);
            } else if(phase == 2100) {
                Network.getInstance().sendPlayerSync(players);
            }

            // While a reload is pending, the map reloads whenever reloadCounter reaches 1000, and
            // again when the timer drops to 10; the second reload re-sorts every layer so the
            // depth merge in paint stays valid.
            if(PacketHandler.reloadTimer > 0) {
                if(Config.reloadCounter == 1000) {
                    Config.reloadCounter = 0;
                    GameState3.tileMap.reload();
                }

                if(--PacketHandler.reloadTimer == 10) {
                    GameState3.tileMap.reload();

                    for(int i = 0; i < Config.layers.length; ++i) {
                        MathUtil.sortByDepth(Config.layers[i]);
                    }

                    return;
                }
            }
        }

    }

    /**
     * Caps effects from actors other than mainPlayer by the active count from the last update: 20
     * with lowGraphics, 100 otherwise. With lowGraphics and 21 active effects, new ones are
     * refused.
     */
    private static boolean canSpawn() {
        if(GameState3.lowGraphics && activeCount > 20 || activeCount > 100) {
            return false;
        }

        return true;
    }

    /**
     * Flags every queued move for this id and type as handled, so the next drain discards them
     * instead of applying them.
     */
    public static void removeObjMove(short id, byte type) {
        for(int i = 0; i < objMoves.size(); ++i) {
            Particle move = (Particle) objMoves.elementAt(i);
            if(id == move.id && move.type == type) {
                move.handled = true;
            }
        }

    }

    /**
     * Trims one group of caches per phase to 120 (the effect frame cache to 240) and asks for
     * garbage collection. Phase 1 also marks idle effects finished and phase 3 idle floating
     * numbers, so onCancel removes them next.
     */
    public static void unloadLayer(int phase) {
        if(phase == 0 || phase == 1) {
            ArrayUtil.clearCache(SkillEffect.imageCache, 120, false);
            ArrayUtil.trimCache(ArrayUtil.mobCache, 120, false);
            ArrayUtil.trimCache(ArrayUtil.npcCache, 120, false);
            ArrayUtil.trimCache(ArrayUtil.itemCache, 120, false);

            for(int i = 0; i < effects.size(); ++i) {
                Actor2 effect;
                if((effect = (Actor2) effects.elementAt(i)).idle) {
                    effect.finished = true;
                }
            }
        } else if(phase == 0 || phase == 2) {
            ArrayUtil.trimCache(ArrayUtil.effectCache, 120, false);
            ArrayUtil.trimCache(ArrayUtil.skillCache, 120, false);
            EffectCache.trim(EffectCache.frames, 240);
            ArrayUtil.trimCache(ArrayUtil.bossCache, 120, false);
        } else if(phase == 0 || phase == 3) {
            ArrayUtil.trimCache(ArrayUtil.iconCache, 120, false);
            ArrayUtil.trimCache(ArrayUtil.hairCache, 120, false);
            ArrayUtil.trimCache(ArrayUtil.headCache, 120, false);
            ArrayUtil.trimCache(ArrayUtil.bodyCache, 120, false);

            for(int i = 0; i < nums.size(); ++i) {
                Actor2 number;
                if((number = (Actor2) nums.elementAt(i)).idle) {
                    number.finished = true;
                }
            }
        } else if(phase == 0 || phase == 4) {
            ArrayUtil.trimCache(ArrayUtil.legCache, 120, false);
            ArrayUtil.trimCache(ArrayUtil.weaponCache, 120, false);
            ArrayUtil.trimCache(ArrayUtil.mountCache, 120, false);
            ArrayUtil.trimCache(ArrayUtil.petCache, 120, false);
        }

        System.gc();
    }

    /**
     * Applies one queued move. An unknown actor is created at the reported position and its data
     * requested: type 1 as an NPC, types 0 and 2 as a ship facing 0 or 2 at random.
     */
    private static void applyObjMove(Particle move) {
        Actor player;
        if((player = Actor.find((int) move.id, move.type)) == null) {
            if(move.type == 1) {
                Actor npc = new Catalog(move.id, move.x, move.y);
                players.addElement(npc);
                Network.getInstance().requestNpc(move.id);
                npc.spawnTime = GameState3.currentTime;
            } else if(move.type == 0 || move.type == 2) {
                Actor ship = new PlayerShip(move.id, move.type, "", move.x, move.y);
                ship.direction = MathUtil.random(2) == 0 ? 0 : 2;
                players.addElement(ship);
                Network.getInstance().requestPlayer(move.id);
                ship.spawnTime = GameState3.currentTime;
            }
        } else if(Actor.distanceBetween(player.serverX, player.serverY, move.x, move.y) >= player.syncDistance) {
            if(player == mainPlayer) {
                player.serverX = move.x;
                player.serverY = move.y;
                player.needsSync = true;
            } else if(player.state != 2 && player.state != 4 && player.moveTask == null) {
                if(player.moveDelay < 0) {
                    // A first move gets a delay from 1 to 10 based on the tick; at tick 37 the
                    // delay is 8.
                    player.moveDelay = GameState3.tick % 10 + 1;
                }

                player.destX = move.x;
                player.destY = move.y;
            }
        }

    }

    /**
     * Game mode 0 passes input to the main player. Other modes pan the camera 10 units for one
     * direction key per call, checked in the order 0, 2, 1, 3.
     */
    public void handleInput() {
        if(gameMode == 0) {
            if(mainPlayer != null) {
                mainPlayer.processInput();
            }
        } else {
            boolean moved = false;
            if(GameState3.isKeyDown(0)) {
                cameraOffsetX += 10;
                moved = true;
            } else if(GameState3.isKeyDown(2)) {
                cameraOffsetX -= 10;
                moved = true;
            } else if(GameState3.isKeyDown(1)) {
                cameraOffsetY += 10;
                moved = true;
            } else if(GameState3.isKeyDown(3)) {
                cameraOffsetY -= 10;
                moved = true;
            }

            if(moved) {
                cameraTimer = 40;
                // The first pan press only detaches the camera: the base is captured and the
                // offset just added is zeroed. Later presses clamp the offset so that base minus
                // offset stays within 0 to maxX/maxY; with base 200 and offset 250, the offset
                // becomes 200 and the target becomes 0.
                if(!cameraDetached) {
                    cameraBaseX = camera.x;
                    cameraBaseY = camera.y;
                    cameraOffsetX = 0;
                    cameraOffsetY = 0;
                    cameraDetached = true;
                } else {
                    if(cameraBaseX - cameraOffsetX <= 0) {
                        cameraOffsetX = cameraBaseX;
                    }

                    if(cameraBaseX - cameraOffsetX >= camera.maxX) {
                        cameraOffsetX = cameraBaseX - camera.maxX;
                    }

                    if(cameraBaseY - cameraOffsetY <= 0) {
                        cameraOffsetY = cameraBaseY;
                    }

                    if(cameraBaseY - cameraOffsetY >= camera.maxY) {
                        cameraOffsetY = cameraBaseY - camera.maxY;
                    }
                }
            }
        }

        super.handleInput();
    }

    /**
     * After the superclass update, map types 5, 8 and 12 outside a map route input to ParticleFx.
     * In a map, with the game screen current, the touch controls switch between player and
     * spectator handling by game mode.
     */
    public void updateAim() {
        super.updateAim();
        if(!Config.inMap) {
            if(Config.mapType == 5 || Config.mapType == 8 || Config.mapType == 12) {
                ParticleFx.handleInput();
            }

        } else {
            if(GameState3.currentScreen == GameState3.gameScreen) {
                if(gameMode == 0) {
                    touchControls.updateControls();
                } else {
                    touchControls.updateSpectatorControls();
                }
            }

        }
    }

    /**
     * The depth merge in paint expects Config.layers[3] in depth order; with sort false the list
     * stays unsorted until a later sortByDepth, such as the one after a map reload.
     */
    public static void addBoat(Boat boat, boolean sort) {
        boats.addElement(boat);
        Config.layers[3].addElement(boat);
        if(sort) {
            MathUtil.sortByDepth(Config.layers[3]);
        }

    }

    public static void removeBoat(Boat boat) {
        boats.removeElement(boat);
        Config.layers[3].removeElement(boat);
    }

    /**
     * Appended unsorted; the next in-map paint sorts players by depth.
     */
    public static void addPlayer(Actor player) {
        players.addElement(player);
    }

    /**
     * Only the name reaches the AnimationPlayer; the title is not used.
     */
    public static Animation createPanel(String title, String name) {
        return new AnimationPlayer(name);
    }

    /**
     * Flags every actor except mainPlayer and type-10 actors owned by it as removed, so onCancel
     * fades or drops them. Boats are cleared and the tint rectangle is zeroed.
     */
    public static void resetPlayers() {
        for(int i = 0; i < players.size(); ++i) {
            Actor player;
            if((player = (Actor) players.elementAt(i)) != mainPlayer && (player.type != 10 || player.ownerId != ((Actor) mainPlayer).id)) {
                player.removed = true;
            }
        }

        boats.removeAllElements();
        GameState3.gameScreen.shakeColor = 0;
        GameState3.gameScreen.shakeX = 0;
        GameState3.gameScreen.shakeY = 0;
        GameState3.gameScreen.shakeWidth = 0;
        GameState3.gameScreen.shakeHeight = 0;
        GameState3.gameScreen.hasScreenShake = false;
    }

    /**
     * Removes type-2 actors at once; --i compensates for the shift after each removal.
     */
    public static void removeOthers() {
        for(int i = 0; i < players.size(); ++i) {
            Actor player;
            if((player = (Actor) players.elementAt(i)).type == 2) {
                players.removeElement(player);
                --i;
            }
        }

    }

    /**
     * Returns the index of the first idle, unfinished entry, or the list size when none exists;
     * for [active, idle, idle] it returns 1 and for [active] it returns 1 as well.
     */
    public static int indexOfFree(ObjectList list) {
        int count = list.size();

        for(int i = 0; i < list.size(); ++i) {
            Actor2 effect;
            if((effect = (Actor2) list.elementAt(i)).idle && !effect.finished) {
                return i;
            }
        }

        return count;
    }

    /**
     * All addEffect overloads queue into effectTams, so the effect becomes live on the next
     * onCancel. Effects owned by mainPlayer bypass the canSpawn cap.
     */
    public static void addEffect(short id, int kind, int x, int y, int duration, byte direction, Actor owner) {
        if(owner == mainPlayer || canSpawn()) {
            ActorEffect effect = new ActorEffect(id, (byte) kind, x, y, duration, direction, owner);
            effectTams.addElement(effect);
        }
    }

    public static void addEffect(short id, int kind, int x, int y, byte direction, Actor owner) {
        if(owner == mainPlayer || canSpawn()) {
            ActorEffect effect = new ActorEffect(id, (byte) kind, x, y, direction, owner);
            effectTams.addElement(effect);
        }
    }

    public static void addEffect(short id, int kind, int x, int y, int targetX, int targetY, byte direction, Actor owner) {
        if(owner == mainPlayer || canSpawn()) {
            ActorEffect effect = new ActorEffect(id, (byte) kind, x, y, targetX, targetY, direction, owner);
            effectTams.addElement(effect);
        }
    }

    public static void addEffect(short id, int kind, int x, int y, short targetId, byte targetType, byte direction, Actor owner) {
        if(owner == mainPlayer || canSpawn()) {
            ActorEffect effect = new ActorEffect(id, (byte) kind, x, y, targetId, targetType, direction, owner, 0);
            effectTams.addElement(effect);
        }
    }

    /**
     * Builds the effect without queueing it; the caller decides where it goes.
     */
    public static Actor2 createEffect(short id, int kind, int x, int y, short targetId, byte targetType, byte direction, Actor owner) {
        return new ActorEffect(id, (byte) kind, x, y, targetId, targetType, direction, owner, 0);
    }

    public static void addEffect(short id, int kind, int x, int y, short targetId, byte targetType, byte direction, Actor owner, int delay) {
        if(owner == mainPlayer || canSpawn()) {
            ActorEffect effect = new ActorEffect(id, (byte) kind, x, y, targetId, targetType, direction, owner, delay);
            effectTams.addElement(effect);
        }
    }

    /**
     * Combat entries are queued without the canSpawn check.
     */
    public static void addSpeechBubble(ActionSpec spec, Actor caster, ObjectList skills) {
        Combat combat = new Combat(spec.id, 0, caster, skills);
        effectTams.addElement(combat);
    }

    public static void addHitEffect(short id, Actor caster, SkillData skill, int x, int y) {
        ObjectList skills;
        (skills = new ObjectList()).addElement(skill);
        Combat combat = new Combat(-1, 0, caster, skills, x, y);
        effectTams.addElement(combat);
    }

    public static void addDamageEffect(ActionSpec spec, Actor caster) {
        Combat combat = new Combat(spec, caster, spec.targetX, spec.targetY, spec.range);
        effectTams.addElement(combat);
    }

    /**
     * Floating texts go straight into nums, skipping the pending queue, at the first idle slot or
     * at the end.
     */
    public static void addNotice(String text, int x, int y, byte style) {
        FloatingEffect notice = new FloatingEffect(text, x, y, style);
        int freeIndex;
        if((freeIndex = indexOfFree(nums)) == nums.size()) {
            nums.addElement(notice);
        } else {
            nums.insertElementAt(notice, freeIndex);
        }

    }

    public static void addNoticeWithIcon(String text, int x, int y, byte style, ItemIcon icon, int iconFrame) {
        FloatingEffect notice = new FloatingEffect(text, x, y, style, icon, iconFrame);
        int freeIndex;
        if((freeIndex = indexOfFree(nums)) == nums.size()) {
            nums.addElement(notice);
        } else {
            nums.insertElementAt(notice, freeIndex);
        }

    }

    public static void addNoticeAt(int value, int x, int y, int color, byte style) {
        FloatingEffect notice = new FloatingEffect(value, x, y, color, style);
        int freeIndex;
        if((freeIndex = indexOfFree(nums)) == nums.size()) {
            nums.addElement(notice);
        } else {
            nums.insertElementAt(notice, freeIndex);
        }

    }

    public static Actor2 createProjectile(short id, int kind, int x, int y, byte direction, Actor owner) {
        return new ActorEffect(id, (byte) 0, x, y, direction, null);
    }

    public static Actor2 createSimpleShot(short id, int kind, int x, int y, int targetX, int targetY) {
        return new ActorEffect(id, (byte) kind, x, y, targetX, targetY, (byte) 0, null);
    }

    public static Actor2 createShot(short id, int kind, int x, int y, int duration, byte direction, Actor owner) {
        return new ActorEffect((short) 144, (byte) 1, x, y, 2300, (byte) 0, null);
    }

    /**
     * Leaves the weather view: particles are discarded and every actor loses inScene, so it is
     * hidden in that view until flagged again.
     */
    public static void stopSpecialEffects() {
        weatherMode = 0;
        particles.removeAllElements();

        for(int i = 0; i < players.size(); ++i) {
            Actor player;
            if((player = (Actor) players.elementAt(i)).inScene) {
                player.inScene = false;
            }
        }

    }

    /**
     * Starts the weather view with one particle per 10 pixels of canvas height; 320 gives 32
     * particles.
     */
    public static void startSpecialEffects() {
        int count = GameCanvas.height / 10;
        weatherMode = 1;
        particles.removeAllElements();

        for(int i = 0; i < count; ++i) {
            Particle2 particle = new Particle2();
            initParticle(particle);
            particles.addElement(particle);
        }

    }

    /**
     * Gives a particle a leftward speed between 25 and 35, a width between 16 and 30 and a height
     * of 1 to 3. Its style range depends on whether its y lies in the central band painted by
     * paint.
     */
    private static Particle2 initParticle(Particle2 particle) {
        particle.dx = -MathUtil.randomBetween(25, 35);
        particle.width = MathUtil.randomBetween(16, 30);
        particle.height = MathUtil.randomBetween(2, 7) / 2;
        particle.color = -806463;
        if(MathUtil.random(4) == 3) {
            particle.color = -985749;
        }

        if(particle.y >= GameCanvas.height / 4 * 3 - panelHeight - 12 && particle.y <= GameCanvas.height / 4 * 3 + panelHeight + 12) {
            particle.style = MathUtil.random(4);
        } else {
            particle.style = MathUtil.random(10);
        }

        return particle;
    }

    /**
     * Stores the mode and reattaches the camera. A non-zero mode also clears spectatorTarget,
     * swaps in the battle commands and takes the camera target on mainPlayer as the pan base; mode
     * 0 leaves the commands untouched.
     */
    public void setGameMode(byte mode) {
        gameMode = mode;
        cameraDetached = false;
        cameraOffsetX = 0;
        cameraOffsetY = 0;
        if(gameMode != 0) {
            specialModeStarted = true;
            spectatorTarget = null;
            this.rightCommand = null;
            this.leftCommand = this.battleButton;
            this.centerCommand = this.battleActionButton;
            camera.moveTo(mainPlayer.x - GameCanvas.width / 2, mainPlayer.y - (GameCanvas.height / 3 << 1));
            cameraBaseX = camera.targetX;
            cameraBaseY = camera.targetY;
        }
    }

    public static void setPaused(boolean paused) {
        inputLocked = paused;
    }

    /**
     * Nothing is spawned with lowGraphics or above 100 sparks. Lifetime is 15 to 25 with fewer
     * than 50 sparks and 8 to 15 otherwise, and the variant is reduced modulo 2.
     */
    public static void spawnParticle(byte kind, int x, int y, int style, byte variant) {
        if(!GameState3.lowGraphics && sparks.size() <= 100) {
            Particle2 spark;
            (spark = new Particle2(x + MathUtil.randomSpread(2), y + MathUtil.randomSpread(2))).kind = 0;
            spark.variant = variant % 2;
            if(sparks.size() < 50) {
                spark.lifetime = MathUtil.randomBetween(15, 25);
            } else {
                spark.lifetime = MathUtil.randomBetween(8, 15);
            }

            spark.style = style;
            sparks.addElement(spark);
        }
    }

    public static void addBurst(short id, int x, int y, int direction) {
        addEffect((short) 157, 0, x, y, (byte) direction, null);
    }

    public static void addClick(int x, int y) {
        TutorialHint hint = new TutorialHint(x, y);
        actionQueue.addElement(hint);
    }

    public static void sendCommand(String command) {
        Network.getInstance().sendCommand(command);
    }

    /**
     * Opens a whisper tab for the name, adds a warning line when OptionsScreen holds an entry 1
     * for that name, registers the group and shows the chat tab.
     */
    public static void sendChat(String name) {
        GameState3.chatTab.addMessage(name, "", "", (byte) 0, true);
        if(OptionsScreen.hasEntry(1, name)) {
            GameState3.chatTab.addMessage(name, "", StringsA.chatWarningText, (byte) 0, true);
        }

        Group.addMessage(-1, (byte) 2, name, "", 0, 0);
        GameState3.chatTab.open(GameState3.gameScreen);
    }

    /**
     * blockAll blocks everything; otherwise kind 0 is movement, 1 attack and 2 skill, and any
     * other kind is never blocked. paint also uses kind 1 to hide HUD parts and kind 2 to hide
     * speech bubbles.
     */
    public static boolean isBlocked(byte kind) {
        if(blockAll) {
            return true;
        } else if(kind == 0 && !allowMove) {
            return true;
        } else if(kind == 1 && !allowAttack) {
            return true;
        } else {
            return kind == 2 && !allowSkill;
        }
    }

    /**
     * True only on map ids 100 and 101; the value is passed to camera.moveTo for the pan target.
     */
    private static boolean isSpecialMode() {
        if(GameState3.tileMap.mapId != 100 && GameState3.tileMap.mapId != 101) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the focused actor's id when it is targetable. Otherwise it returns the first
     * targetable, unremoved actor in list order within 160 units of mainPlayer, not necessarily
     * the closest, or -1 when none qualifies.
     */
    public static short findNearestPlayerId() {
        if(focusedPlayer != null && focusedPlayer.targetable > 0) {
            return focusedPlayer.id;
        } else {
            for(int i = 0; i < players.size(); ++i) {
                Actor player;
                if(!(player = (Actor) players.elementAt(i)).removed && player.targetable > 0) {
                    int distance = Actor.distanceBetween(mainPlayer.x, mainPlayer.y, player.x, player.y);
                    if(distance <= 160) {
                        return player.id;
                    }
                }
            }

            return -1;
        }
    }

    public static void addMissile(short id, int x, int y) {
        SkillEffect missile = new SkillEffect(id, x, y);
        missiles.addElement(missile);
    }

    /**
     * Returns the first queued move for this id and type that has not been flagged handled, or
     * null.
     */
    public static Particle findProjectile(short id, byte type) {
        for(int i = 0; i < objMoves.size(); ++i) {
            Particle move;
            if(!(move = (Particle) objMoves.elementAt(i)).handled && move.id == id && move.type == type) {
                return move;
            }
        }

        return null;
    }

    public static Actor findPlayerById(short id) {
        for(int i = 0; i < players.size(); ++i) {
            Actor player;
            if((player = (Actor) players.elementAt(i)) != null && player.id == id) {
                return player;
            }
        }

        return null;
    }

    /**
     * Nulls every static list and reference and sets the flags to false, which differs from the
     * defaults in cinitclone. Static helpers and paint or update calls fail until cinitclone runs
     * again.
     */
    public static void clears() {
        mainPlayer = null;
        focusedPlayer = null;
        selectedPlayer = null;
        pvpTarget = null;
        players = null;
        effectTams = null;
        effects = null;
        nums = null;
        boats = null;
        objMoves = null;
        objFires = null;
        missiles = null;
        currentHitSource = null;
        dummyHit = null;
        touchControls = null;
        focusButton = null;
        spareButton = null;
        saveButton = null;
        selectedCount = 0;
        cameraDetached = false;
        inputLocked = false;
        tutorialMode = false;
        cameraOffsetX = 0;
        cameraOffsetY = 0;
        cameraBaseX = 0;
        cameraBaseY = 0;
        cameraTimer = 0;
        flagCounter = 0;
        topLayer = null;
        bottomLayer = null;
        gameMode = 0;
        spectatorTarget = null;
        specialModeStarted = false;
        idleFlag = false;
        showChat = false;
        showEnemies = false;
        showAllies = false;
        actionQueue = null;
        currentScreenId = 0;
        pulseCount = 0;
        followTimer = 0;
        yOffset = 0;
        statusEffects = null;
        showHud = false;
        showBubbles = false;
        showMinimap = false;
        debugDrawing = false;
        allowAttack = false;
        allowSkill = false;
        blockAll = false;
        allowMove = false;
        lockedView = false;
        pvpEnabled = false;
        mapReady = false;
        cameraFollowing = false;
        reconnecting = false;
        currentEffect = null;
        showNames = false;
        weatherMode = 0;
        weatherOffsetX = 0;
        weatherOffsetY = 0;
        particles = null;
        panelHeight = 0;
        activeCount = 0;
        idleTicks = 0;
        sparks = null;
    }

    /**
     * Calls NavigableScreen's touch command painting directly; paint uses it in a non-zero game
     * mode under touch mode.
     */
    private void paintSuperTouchCommands(ScreenGraphics g) {
        super.paintTouchCommands(g);
    }

}
