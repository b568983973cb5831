/*
 * Runs the main in-game screen. A per-frame update drains the network queues (position moves and
 * attack packets), advances actors, effects and particles, and steers the camera. A paint pass
 * then draws the map layers, then actors and layer-3 objects interleaved by depth, then the
 * effects and the HUD. Nearly all state is static and shared with the rest of the game through
 * fields such as players, effects and target; cinitclone builds it and clears nulls it. Spawn
 * helpers stage effects in a queue that update moves into the drawn lists, and menu entries are
 * ActionItems whose action ids onMenuAction dispatches.
 */
package game11;

import k.com.silvershield.onepiece.GameMidlet;

public final class GameScreen extends game11.ScreenView {

    // ── Core game state ──────────────────────────────────────────

    public static game11.Hero world;                                   // The player's character
    /**
     * Update clears this once isRemoved reports true, and drops the center soft command at the
     * same time. Actions 0 and 9 act on it only while it is set.
     */
    public static game11.Actor target;                                 // Currently targeted actor
    /**
     * Read by the per-actor menu actions (invite, view info, mute, deal, lock chat, equipment and
     * others); each of those cases does nothing when it is null.
     */
    public static game11.Actor selected;                               // Actor picked from the menu
    /**
     * Update fills this with the first other kind-0 actor seen while isTargeting is set. It is
     * passed to Hud.paintSpectateInfo.
     */
    public static game11.Actor lastTarget;
    /**
     * Every actor the screen updates and draws, the hero included, since paint draws the hero from
     * this list. Update drops entries marked removed, and paint sorts the list by depth before
     * merging it with map layer 3.
     */
    public static game11.ObjectList players;
    /**
     * Staging list filled by the spawn helpers. Update calls prepare on each entry and moves it
     * into effects, so an effect spawned during a frame is first updated and drawn on a later
     * frame.
     */
    private static game11.ObjectList effectQueue;
    /**
     * Drawn in passes by layer: -1 before the actors, 0 after them, 1 after layers 4 and 5.
     * Entries flagged pooled stay in the list but are neither updated nor drawn, and findFreeSlot
     * can hand their index to a new effect.
     */
    public static game11.ObjectList effects;
    /**
     * Holds the floating text and icons from addText, addTextWithSprite and addIcon; paint draws
     * layer 0 before layer 1.
     */
    public static game11.ObjectList numbers;
    /**
     * Boats are also placed in map layer 3 so they join the depth merge; addPlayerPair and
     * removeObject keep both lists in step.
     */
    public static game11.ObjectList boats;
    /**
     * Position updates that update drains head first; entries flagged handled are dropped without
     * being applied.
     */
    public static game11.ObjectList objMoves;
    /**
     * Attack packets parsed in update; a packet stays queued while there is no active session.
     */
    public static game11.ObjectList objFires;
    /**
     * Updated every frame; paint draws their back half before the depth merge and their front half
     * after it.
     */
    private static game11.ObjectList particles;

    // ── Depth-sorted drawing ─────────────────────────────────────

    private int playerIndex;
    private int objectIndex;
    private game11.Actor currentPlayer;
    /**
     * Sentinel actor used once players is exhausted. Paint gives it y 10000, so every remaining
     * map object compares as in front of it and gets drawn.
     */
    private game11.Actor fallbackPlayer = new game11.Actor();
    /**
     * Scratch reference shared by the depth merge and drawLayer; each of them assigns it before
     * reading it.
     */
    private static game11.MapObject currentHandler;
    /**
     * Sentinel used once layer 3 is exhausted. Its y of 10000 lets the remaining actors be drawn
     * before it is reached.
     */
    private static game11.MapObject fallbackHandler;

    // ── UI ───────────────────────────────────────────────────────

    public static game11.Hud chatBox;
    /**
     * Each button's second constructor argument is the action id that onMenuAction handles; for
     * example, startButton runs 0 (attack) and exitButton runs 6 (leave the game).
     */
    public game11.ActionItem startButton;
    public game11.ActionItem loginButton;
    public game11.ActionItem logoutButton;
    public game11.ActionItem noticeButton;
    public game11.ActionItem exitButton;
    public game11.ActionItem quitButton;
    public game11.ActionItem statusButton;
    public game11.ActionItem questButton;
    public game11.ActionItem settingsButton;
    public game11.ActionItem inventoryButton;
    private game11.ActionItem questListButton;
    public game11.ActionItem itemsButton;
    public game11.ActionItem tradeButton;
    public game11.ActionItem partyButton;
    public game11.ActionItem friendButton;
    public game11.ActionItem shopButton;
    public game11.ActionItem craftButton;
    public game11.ActionItem statsButton;
    public game11.ActionItem touchButton;
    public game11.ActionItem bannerButton;
    public game11.ActionItem disconnectButton;
    public game11.ActionItem nameRequestButton;
    public game11.ActionItem titleButton;
    public game11.ActionItem mapButton;
    public game11.ActionItem cancelButton;
    public game11.ActionItem guildButton;
    public game11.ActionItem lockButton;
    public game11.ActionItem sendButton;
    private game11.ActionItem confirmButton;
    private game11.ActionItem enterButton;
    public game11.ActionItem dealButton;
    public game11.ActionItem gameButton;
    public game11.ActionItem dropButton;
    private game11.ActionItem soundButton;
    private game11.ActionItem autoHealToggle;
    private game11.ActionItem autoUpgradeToggle;
    private game11.ActionItem speedToggle;
    private game11.ActionItem autoReactToggle;
    private game11.ActionItem escapeButton;
    public game11.ActionItem partyInvite;
    public game11.ActionItem guildButton2;
    public game11.ActionItem inviteTeammateButton;
    public game11.ActionItem lockChatButton;
    private game11.ActionItem chatMenuToggle;
    private game11.ActionItem moreOptionsButton;
    public game11.ActionItem equipmentButton;
    public game11.ActionItem specialButton;
    private game11.ActionItem effectsToggle;
    private game11.ActionItem healthToggle;
    /**
     * menuTarget runs action 9, which clicks the target, and menuCommand runs action 12, which
     * sends the chat line.
     */
    public static game11.ActionItem menuTarget;
    public static game11.ActionItem menuExtra;
    public static game11.ActionItem menuCommand;

    // ── Flags ────────────────────────────────────────────────────

    public static int readyCount;                                 // Number of online friends
    /**
     * While set, update scrolls the camera to cameraBase minus cameraOffset instead of following
     * anyone. onKeyInput sets it on the first arrow move and setMode clears it.
     */
    public static boolean cameraLocked;                           // Camera scroll mode
    /**
     * Set through setPlayerLocked. While it is true in view mode 0, update does not move the
     * camera target.
     */
    public static boolean cameraFollow;
    /**
     * Swaps the top-left player panel for the spectate info and makes update fill lastTarget.
     */
    public static boolean isTargeting;

    // ── Camera ───────────────────────────────────────────────────

    public static int cameraOffsetX;
    public static int cameraOffsetY;
    public static int cameraBaseX;
    public static int cameraBaseY;
    /**
     * Set to 40 on each free-camera move; clears resets it.
     */
    public static int shakeTimerB;
    public static int shakeTimer;
    /**
     * Optional layers: A is updated and painted above the actors, while B is ticked and painted
     * through paintBelow before the hit bursts and actors.
     */
    public static game11.EffectLayer effectLayerA;
    public static game11.EffectLayer effectLayerB;
    public static byte viewMode;                                  // 0 = playing, otherwise free camera / spectating
    /**
     * In a non-zero view mode, update centres the camera on this actor; null means the free,
     * arrow-driven camera. Actions 31 and 32 set it.
     */
    public static game11.Actor spectateTarget;
    public static boolean wasHovering;
    public static boolean isRunning;
    public static boolean showChatMenu;
    /**
     * Toggled by action 60, where the menu labels it "effects". It gates the drawing of effects,
     * particles and floating numbers in paint.
     */
    private static boolean showNames;
    /**
     * Toggled by action 61. When it is false, other kind-0 players are drawn with paintSimple
     * instead of paint.
     */
    private static boolean showHealth;
    /**
     * The dialog whose fields actions 34 and 37 read. Actions 33 and 36 assign it, so one of them
     * must run first.
     */
    private game11.InputDialog inputDialog;
    /**
     * Action 33 creates this once and reuses it afterwards with its text cleared.
     */
    private game11.InputDialog partyDialog;
    public static game11.ObjectList markers;

    // ── Event handling ───────────────────────────────────────────

    public static int roundState;
    public static int roundTimer;
    /**
     * Counts down once per frame. While it is positive and another actor exists, the camera shows
     * that actor and the challenge button sits on the center key; reaching zero removes that
     * button.
     */
    public static int targetTimer;
    /**
     * Vertical shift added to the info box and to the boss panels.
     */
    public static int bannerOffset;
    /**
     * Boss panels: updated each frame, drawn in the world, and drawn again as stacked panels at
     * the top right of the screen.
     */
    public static game11.ObjectList widgets;
    public static boolean started;
    public static boolean lockAll;
    public static boolean showTitle;
    public static boolean hasOverlay;
    public static boolean allowItems;
    public static boolean allowSkills;
    /**
     * Master switch read by isDisabled: when it is true, every button type reports disabled.
     * allowMoves, allowItems and allowSkills cover types 0, 1 and 2.
     */
    public static boolean allDisabled;
    public static boolean allowMoves;
    public static boolean lastModeFlag;
    public static boolean hasPrompt;
    public static boolean ignoreInput;
    public static boolean pendingFlag;
    public static boolean wasLoaded;
    public static game11.InfoPanel container;
    public static boolean showFps;

    // ── Overlay box ──────────────────────────────────────────────

    public int overlayX;
    public int overlayY;
    public int overlayW;
    public int overlayH;
    public int overlayColor;
    public boolean hasOverlayFlag = false;

    // ── Spark system ─────────────────────────────────────────────

    public static byte sparkMode;
    /**
     * Per-frame translation from the map shake, recomputed at the start of every paint.
     */
    public static int shakeX;
    public static int shakeY;
    private static game11.ObjectList sparks;
    /**
     * Half height of the bright band, taken as height / 6 at init. On a 240 px screen it is 40, so
     * the band spans 80 px.
     */
    private static int barHalf;
    /**
     * Count of non-pooled, unfinished effects from the last update. canSpawnEffect checks it
     * before accepting new effects from other actors.
     */
    private static int activeEffectCount;
    /**
     * Frames counted while options are pending and no dialog is open; at 50 the options panel
     * opens.
     */
    private static int idleTicks;
    /**
     * Short hit bursts (Fragment kind 0) added by spawnBurstAt, aged in update and drawn before
     * the actors.
     */
    private static game11.ObjectList hitEffects;

    static {
        // Builds the default static state when the class loads, right after the Static.regClass
        // call.
        Static.regClass(102);
        cinitclone();
    }

    /**
     * set up all the static fields
     */
    public static void cinitclone() {
        // The lists built here start empty, so calling this again drops all actors, effects and
        // queued events.
        world = new game11.Hero();
        target = null;
        lastTarget = null;
        players = new game11.ObjectList("GameScreen.vecPlayers");
        effectQueue = new game11.ObjectList("GameScreen.vecEffTam");
        effects = new game11.ObjectList("GameScreen.vecEffect");
        numbers = new game11.ObjectList("GameScreen.vecNum");
        boats = new game11.ObjectList("GameScreen.vecBoat");
        objMoves = new game11.ObjectList("GameScreen.vecObjMove");
        objFires = new game11.ObjectList("GameScreen.vecObjFire");
        particles = new game11.ObjectList();
        fallbackHandler = new game11.MapObject();
        chatBox = new game11.Hud();
        readyCount = 0;
        cameraLocked = false;
        cameraFollow = false;
        isTargeting = false;
        shakeTimer = 0;
        viewMode = 0;
        spectateTarget = null;
        wasHovering = false;
        isRunning = false;
        showChatMenu = true;
        showNames = true;
        showHealth = true;
        roundState = -1;
        roundTimer = 0;
        bannerOffset = 0;
        widgets = new game11.ObjectList("GameScreen.vecBigBossLittleGraden");
        new game11.ObjectList("GameScreen.getItemLittle");
        started = true;
        lockAll = false;
        showTitle = true;
        hasOverlay = false;
        allowItems = true;
        allowSkills = true;
        allDisabled = false;
        allowMoves = true;
        lastModeFlag = false;
        hasPrompt = false;
        ignoreInput = false;
        pendingFlag = false;
        wasLoaded = false;
        sparkMode = 0;
        shakeX = 0;
        shakeY = 0;
        sparks = new game11.ObjectList();
        barHalf = game11.ScreenSize.height / 6;
        idleTicks = 0;
        hitEffects = new game11.ObjectList();
    }

    /**
     * Runs whenever the screen becomes current. It clears the three soft commands before
     * super.enter, reapplies the stored view mode, restarts any automation the map allows, and
     * recomputes the online friend count and the new-deal flag.
     */
    public final void enter() {
        ((game11.ViewBase) game11.MainCanvas.gameScreen).leftCommand = null;
        game11.MainCanvas.gameScreen.rightCommand = null;
        ((game11.ViewBase) game11.MainCanvas.gameScreen).centerCommand = null;
        game11.Hud.focusIndex = 0;
        super.enter();
        game11.MainCanvas.previousScreen = null;
        // Reapplying viewMode resets the free camera; in a spectate mode it also rebinds the soft
        // keys.
        setMode(viewMode);
        hitEffects.clear();
        // autoMode 1 starts auto play, 2 starts auto pickup and 3 starts both. Nothing starts on
        // maps that disallow auto.
        if (game11.MainCanvas.map.allowsAuto()) {
            if (game11.Hero.autoMode == 1 || game11.Hero.autoMode == 3) {
                game11.Hero.startAuto((byte) 7);
            }
            if (game11.Hero.autoMode == 2 || game11.Hero.autoMode == 3) {
                game11.Hero.startAutoPick();
            }
        }
        // Cleared so that update builds a fresh challenge button the next time targetTimer runs.
        escapeButton = null;
        countReadyPlayers();
        game11.DealPanel.hasNew = false;
        // hasNew ends true when any deal entry is new, and the scan stops at the first such entry.
        // Without a group or a deal panel the flag stays false.
        if (world.group != null && game11.MainCanvas.dealPanel != null) {
            for (int i = 0; i < game11.MainCanvas.dealPanel.entries.size(); i++) {
                game11.DealEntry entry;
                if ((entry = (game11.DealEntry) game11.MainCanvas.dealPanel.entries.get(i)).isNew) {
                    game11.DealPanel.hasNew = true;
                    return;
                }
            }
            return;
        }
    }

    public final void setGameMode() {
        game11.MainCanvas.gameMode = 2;
    }

    /**
     * count how many friends are online
     */
    public static void countReadyPlayers() {
        // Stays 0 when the friend panel or its list is missing.
        readyCount = 0;
        if (game11.MainCanvas.friendPanel != null && ((game11.FriendPanel) game11.MainCanvas.friendPanel).friends != null) {
            for (int i = 0; i < ((game11.FriendPanel) game11.MainCanvas.friendPanel).friends.size(); i++) {
                game11.Friend friend;
                if ((friend = (game11.Friend) ((game11.FriendPanel) game11.MainCanvas.friendPanel).friends.get(i)).online) {
                    readyCount++;
                }
            }
            return;
        }
    }

    // ============================================================
    // CONSTRUCTOR
    // ============================================================

    public GameScreen() {
        // Each item takes a label, an action id for onMenuAction and, in the four-argument form, a
        // data value passed along with it. For example, disconnectButton is action 2 with data 0,
        // which opens the exit confirmation.
        this.startButton = new game11.ActionItem(game11.Text.attack, 0, this);
        this.loginButton = new game11.ActionItem(game11.Text.exit, 1, this);
        this.disconnectButton = new game11.ActionItem(game11.Text.yes, 2, 0, this);
        this.logoutButton = new game11.ActionItem(game11.Text.changeMode, 3, 1, this);
        this.noticeButton = new game11.ActionItem(game11.Text.cancel, 27, 2, this);
        this.nameRequestButton = new game11.ActionItem(game11.Text.challenge, 28, this);
        this.exitButton = new game11.ActionItem(game11.Text.menu, 6, 0, this);
        this.quitButton = new game11.ActionItem(game11.Text.quickItems, 7, 0, this);
        this.statusButton = new game11.ActionItem(game11.Text.pvp, 8, 0, this);
        menuTarget = new game11.ActionItem(game11.Text.select, 9, 0, this);
        this.questButton = new game11.ActionItem(game11.Text.partyInvites, 10, 0, this);
        this.settingsButton = new game11.ActionItem(game11.Text.inviteParty, 11, 0, this);
        menuCommand = new game11.ActionItem(game11.Text.send, 12, 0, this);
        this.inventoryButton = new game11.ActionItem(game11.Text.close, 13, 0, this);
        this.cancelButton = new game11.ActionItem(game11.Text.cancel, 13, 0, this);
        this.questListButton = new game11.ActionItem(game11.Text.quests, 14, 0, this);
        this.itemsButton = new game11.ActionItem(game11.Text.quests, 15, 0, this);
        this.tradeButton = new game11.ActionItem(game11.Text.settings, 16, 0, this);
        this.partyButton = new game11.ActionItem(game11.Text.ok, 17, 0, this);
        this.friendButton = new game11.ActionItem(game11.Text.viewInfo, 20, this);
        this.shopButton = new game11.ActionItem(game11.Text.shop, 21, this);
        this.craftButton = new game11.ActionItem(game11.Text.skills, 22, this);
        this.statsButton = new game11.ActionItem(game11.Text.status, 23, this);
        this.statsButton.important = true;
        this.touchButton = new game11.ActionItem(game11.Text.touchMode, 24, this);
        this.bannerButton = new game11.ActionItem(game11.Text.banner, 26, this);
        this.titleButton = new game11.ActionItem(game11.Text.settings, 29, this);
        // On touch screens the settings button is wrapped by ViewBase.withIcon with icon 1.
        if (game11.MainCanvas.isTouchScreen) {
            this.titleButton = game11.ViewBase.withIcon(this.titleButton, 1);
        }
        this.mapButton = new game11.ActionItem(game11.Text.cancel, 30, this);
        this.guildButton = new game11.ActionItem(game11.Text.createParty, 33, this);
        this.lockButton = new game11.ActionItem(game11.Text.mute, 35, this);

        this.sendButton = new game11.ActionItem(game11.Text.register + " " + game11.Text.account, 36, this);
        this.confirmButton = new game11.ActionItem(game11.Text.confirm, 37, this);
        new game11.ActionItem(game11.Text.cancel, 38, this);
        this.enterButton = new game11.ActionItem(game11.Text.channels, 39, this);
        this.dealButton = new game11.ActionItem(game11.Text.deal, 40, this);
        this.dropButton = new game11.ActionItem(game11.Text.leaveParty, 41, this);
        this.gameButton = new game11.ActionItem(game11.Text.trade, 42, this);
        this.soundButton = new game11.ActionItem(game11.Text.showTitles, 43, this);
        this.escapeButton = new game11.ActionItem(game11.Text.challenge, 47, this);
        this.partyInvite = new game11.ActionItem(game11.Text.kingdom, 48, this);
        this.guildButton2 = new game11.ActionItem(game11.Text.report, 49, this);
        this.inviteTeammateButton = new game11.ActionItem(game11.Text.select, 52, this);
        this.lockChatButton = new game11.ActionItem("LockChat", 53, this);
        this.chatMenuToggle = new game11.ActionItem(game11.Text.chatMenu, 55, this);
        this.moreOptionsButton = new game11.ActionItem(game11.Text.moreOptions, 57, this);
        this.equipmentButton = new game11.ActionItem(game11.Text.equipment, 58, this);
        this.specialButton = new game11.ActionItem(game11.Text.special, 59, this);
        this.effectsToggle = new game11.ActionItem(game11.Text.effects, 60, this);
        this.healthToggle = new game11.ActionItem(game11.Text.healthBars, 61, this);
        new game11.ActionItem(game11.Text.healthBars, 62, this);
        // Without a touch screen the soft keys start as attack on the right and leave-game on the
        // left; setMode replaces them in spectate modes.
        if (!game11.MainCanvas.isTouchScreen) {
            this.rightCommand = this.startButton;
            this.leftCommand = this.exitButton;
        }
        new game11.SkillEffect();
    }

    // ============================================================
    // MENU ACTIONS -- click callbacks

    public final void onMenuAction(int actionId, int data) {
        // Dispatches on the action id set when each ActionItem was built; data carries the item's
        // extra value, such as a slot, a server index or an actor id. Nothing follows the switch,
        // so a case ending in break behaves the same as one that returns.
        switch (actionId) {
            case 0: // attack target
                // Attacks only while the target exists and is not removed.
                if (target != null && !target.isRemoved()) {
                    world.attackTarget();
                    return;
                }
                break;
            case 1: // exit prompt
                game11.ObjectList btnList;
                (btnList = new game11.ObjectList()).add(new game11.ActionItem(game11.Text.exit, 2, 1, this));
                btnList.add(this.disconnectButton);
                game11.MainCanvas.showChoice(game11.Text.exitPrompt, btnList, true);
                return;

            case 2:
                if (data == 0) {
                    game11.MainCanvas.showConfirm(game11.Text.confirmExit, new game11.ActionItem(game11.Text.yes, 2, 2, this), true);
                    return;
                } else if (data == 1) {
                    game11.Network.getInstance().sendLogout((byte) 1);
                    game11.MainCanvas.closeDialog();
                    return;
                } else if (data == 2) {
                    game11.Network.getInstance().sendLogout((byte) 0);
                    game11.MainCanvas.closeDialog();
                    return;
                }
                break;

            case 3:
                game11.Network.getInstance().sendChangeMode((byte) data);
                return;

            case 4: // game menu
                game11.MainCanvas.popupMenu.show(this.getMenu(), 2, game11.Text.menu);
                return;

            case 5: // quick item
                game11.Network.getInstance().sendUseItem((byte) data, (byte) 0);
                game11.MainCanvas.closeDialog();
                return;

            case 6: // back to menu (exit game)
                // The server is told first, then the menu screen is shown, and then the hero's
                // input and the game state are reset.
                game11.Network.getInstance().sendExit();
                game11.MainCanvas.soundPlayer.play((byte) 0);
                game11.MainCanvas.menuScreen.show(this);
                world.resetInput();
                game11.MainCanvas.resetGame();
                // Event markers are reset only for round states 10, 14, 15 and 16; other states
                // skip that step.
                if (roundState != 10 && roundState != 14 && roundState != 15 && roundState != 16) {
                    break;
                }
                game11.EventMarker.reset(true);
                return;

            case 7: // quick item list
                // A dead hero gets an alert instead of the list.
                if (world.hp <= 0) {
                    game11.MainCanvas.showAlert(game11.Text.deadMessage);
                    return;
                }
                game11.ObjectList saveList = new game11.ObjectList();
                // Builds seven entries. i = -1 gives the "none" item with data -1, and i = 0..5
                // give item slots 3..8. For i = 0 the data is 3, the label is itemNames[3] and the
                // icon frame is 9. Choosing an entry runs action 5, which sends that slot.
                for (int i = -1; i < 6; i++) {
                    game11.ActionItem slotBtn;
                    if (i == -1) {
                        slotBtn = new game11.ActionItem(game11.Text.none, 5, -1, this);
                    } else {
                        (slotBtn = new game11.ActionItem(game11.Text.itemNames[i + 3], 5, i + 3, this)).setIcon(game11.ViewBase.iconSprites, 3, (i + 3) * 3, 0);
                    }
                    saveList.add(slotBtn);
                }
                game11.MainCanvas.popupMenu.show(saveList, 2, game11.Text.quickItems);
                return;

            case 8: // enable/disable pvp
                if (world.hp <= 0) {
                    game11.MainCanvas.showAlert(game11.Text.deadMessage);
                    return;
                }
                // When pvpFlag is 0 this sends -1 and shows pvpOn; any other value sends 0 and
                // shows pvpOff.
                if (((game11.Actor) world).pvpFlag == 0) {
                    game11.Network.getInstance().sendUseItem((byte) -1, (byte) 0);
                    game11.Hud.showInfo(game11.Text.pvpOn, game11.Style.infoColor);
                    return;
                }
                game11.Network.getInstance().sendUseItem((byte) 0, (byte) 0);
                game11.Hud.showInfo(game11.Text.pvpOff, game11.Style.infoColor);
                return;

            case 9:
                if (target != null) {
                    target.onClicked();
                    return;
                }
                break;

            case 10: // party invite list
                // The invite list opens only while invites are waiting.
                if (game11.Hero.partyInvites.size() > 0) {
                    game11.PartyInviteList.getInstance().refresh();
                    game11.PartyInviteList.getInstance().show(game11.MainCanvas.gameScreen);
                    return;
                }
                break;

            case 11: // invite selected actor to party
                if (selected != null) {
                    game11.Network.getInstance().sendPartyInvite((byte) 0, selected.id);
                    return;
                }
                break;
            case 12: // send chat message
                game11.MainCanvas.chatInput.hide();
                // A non-empty line is sent together with the target field's text; an empty one
                // only runs the chat screen's close command.
                if (game11.MainCanvas.chatInput.messageField.getText().length() > 0) {
                    game11.MainCanvas.chatInput.sendMessage(false, (byte) 0, game11.MainCanvas.chatInput.messageField.getText(), game11.MainCanvas.chatInput.targetField.getText());
                    return;
                }
                game11.MainCanvas.chatScreen.closeCommand.perform();
                return;

            case 13: // cancel
                // Resets the chat selection index to -1 before hiding the input.
                game11.ChatInput.selectedIndex = -1;
                game11.MainCanvas.chatInput.hide();
                return;

            case 14:
                game11.MainCanvas.messenger.open(game11.MainCanvas.gameScreen);
                return;

            case 15: // private chat with selected actor
                if (selected != null) {
                    sendPrivateChat(selected.name);
                    return;
                }
                break;

            case 16: // settings sub-menu
                game11.ObjectList socialList = this.buildSocialMenu();
                game11.MainCanvas.popupMenu.show(socialList, 2, game11.Text.settings);
                return;

            case 17:
                // Stats open only on this screen, with the main menu closed, no dialog showing and
                // the hero not busy.
                if (game11.MainCanvas.currentScreen == this && !game11.MainCanvas.mainMenu.isOpen && game11.MainCanvas.currentDialog == null && !game11.Hero.busy) {
                    game11.StatsView.getInstance().open();
                    return;
                }
                break;

            case 18: // auto heal toggle (on/off)
                // Turning auto heal off happens at once and relabels the open menu through
                // refreshMenu; turning it on goes through the setup dialog instead.
                if (game11.Hero.autoHealOn) {
                    game11.Hero.autoHealOn = false;
                    game11.AutoManager.stopAutoHeal();
                    this.refreshMenu();
                    return;
                }
                game11.AutoHealDialog autoHealPanel;
                (autoHealPanel = new game11.AutoHealDialog()).init();
                game11.MainCanvas.showDialog(autoHealPanel);
                return;

            case 19:
                game11.AutoSetupDialog autoSetupPanel;
                (autoSetupPanel = new game11.AutoSetupDialog()).init();
                game11.MainCanvas.showDialog(autoSetupPanel);
                return;

            case 20:
                if (selected != null) {
                    game11.Network.getInstance().sendViewInfo((byte) 0, selected.id);
                    return;
                }
                break;

            case 21: // shop list
                // Shows the cached shop list once it is loaded; otherwise this only sends the shop
                // request.
                if (game11.ShopList.loaded) {
                    game11.ShopList.getInstance().show(this);
                    return;
                }
                game11.Network.getInstance().sendShopRequest((byte) 2, 0);
                return;

            case 22:
                game11.Network.getInstance().sendSkillRequest((byte) 2, (byte) 2, (byte) 0);
                return;

            case 23: // status
                game11.MainCanvas.friendPanel.open(this);
                return;

            case 24: // swap touch type
                // Flips touchType between 0 and 1. The label starts as touchMode and becomes
                // touchModeAlt when the new type is 0.
                if (game11.Hud.touchType == 0) {
                    game11.Hud.touchType = 1;
                } else {
                    game11.Hud.touchType = 0;
                }
                this.touchButton.label = game11.Text.touchMode;
                if (game11.Hud.touchType == 0) {
                    this.touchButton.label = game11.Text.touchModeAlt;
                    game11.Hud.showInfo(game11.Text.touchModeOn, game11.Style.infoColor);
                } else {
                    game11.Hud.showInfo(game11.Text.touchModeOff, game11.Style.infoColor);
                }
                // The new type is saved to a record. A save failure is printed, and the touch
                // layout is applied anyway.
                try {
                    game11.Util.saveRecord("SUB_TYPETOUCH", new byte[]{game11.Hud.touchType});
                } catch (Exception e) {
                    e.printStackTrace();
                }
                game11.Hud.applyTouchType();
                game11.Hud.layoutTouch();
                return;

            case 25: // auto upgrade toggle
                if (game11.Hero.autoUpgradeOn) {
                    game11.Hero.autoUpgradeOn = false;
                    game11.AutoManager.stopAutoUpgrade();
                    this.refreshMenu();
                    return;
                }
                game11.AutoUpgradeDialog autoUpgradeOnPanel;
                (autoUpgradeOnPanel = new game11.AutoUpgradeDialog()).init();
                game11.MainCanvas.showDialog(autoUpgradeOnPanel);
                return;

            case 26: // banner lock / unlock sub-menu
                game11.ObjectList bannerList;
                (bannerList = new game11.ObjectList()).add(new game11.ActionItem(game11.Text.lockBanner, 54, 0, this));
                bannerList.add(new game11.ActionItem(game11.Text.unlockBanner, 54, 1, this));
                game11.MainCanvas.popupMenu.show(bannerList, 2, game11.Text.banner);
                return;

            case 27:
                game11.MainCanvas.showConfirm(game11.Text.notice, this.inventoryButton, true);
                return;

            case 28:
                if (selected != null) {
                    String name = selected.name;
                    game11.Network.getInstance().sendNameRequest(name);
                    return;
                }
                break;

            case 29: // pick an actor to spectate
                // Works only in a spectate mode. It lists a free-camera item (action 32) and one
                // item for each actor whose side is not 0 (action 31, carrying the actor id).
                if (viewMode != 0) {
                    game11.ObjectList titleList = new game11.ObjectList();
                    titleList.add(new game11.ActionItem(game11.Text.spectateFree, 32, this));
                    for (int i = 0; i < players.size(); i++) {
                        game11.Actor other;
                        if ((other = (game11.Actor) players.get(i)).side != 0) {
                            titleList.add(new game11.ActionItem(game11.Text.spectatePrefix + other.name, 31, other.id, this));
                        }
                    }
                    game11.MainCanvas.popupMenu.show(titleList, 2, game11.Text.spectateTitle);
                    return;
                }
                break;

            case 30:
                if (viewMode != 0) {
                    game11.Network.getInstance().sendGuildAttack();
                    return;
                }
                break;

            case 31:
                // Resolves the id with Actor.find using kind 0; update then centres the camera on
                // the result.
                spectateTarget = game11.Actor.find(data, (byte) 0);
                return;

            case 32:
                spectateTarget = null;
                return;

            case 33: // create party dialog
                if (partyDialog == null) {
                    partyDialog = new game11.InputDialog();
                    game11.ActionItem submitBtn = new game11.ActionItem(game11.Text.ok, 34, this);
                    partyDialog.setup(game11.Text.partyNamePrompt, submitBtn, false, game11.Text.createParty);
                } else {
                    partyDialog.field.setText("");
                }
                // inputDialog must point at this dialog because action 34 reads its field.
                inputDialog = partyDialog;
                game11.MainCanvas.showDialog(inputDialog);
                return;

            case 34: // send party create request
                // Reads whichever dialog inputDialog holds, so it relies on action 33 having
                // assigned it.
                game11.Network.getInstance().sendCreateParty((byte) 0, inputDialog.field.getText());
                return;

            case 35: // mute
                if (selected != null) {
                    game11.Network.getInstance().sendMute((byte) 6, selected.id, selected.kind, 0, "");
                    return;
                }
                break;

            case 36: {
                // With a server list, the server menu is shown instead. Login type 1 gets an
                // alert; any other type gets an account dialog whose confirm button runs action
                // 37.
                if (game11.MainCanvas.hasServerList()) {
                    showServerMenu();
                    return;
                }
                if (game11.MainCanvas.loginType == 1) {
                    game11.MainCanvas.showAlert(game11.Text.notAvailable);
                    break;
                }
                this.inputDialog = game11.MainCanvas.createInputDialog(game11.Text.accountPrompt, game11.Text.confirm, this.confirmButton);
                game11.MainCanvas.showDialog(this.inputDialog);
                return;
            }

            case 37: // send account fields
                // Collects the text of every field. The account request is sent only when there
                // are at least two fields, using the first two; the request-sent alert appears
                // either way.
                if (inputDialog.fields != null) {
                    String[] confirm = new String[inputDialog.fields.length];
                    for (int i = 0; i < inputDialog.fields.length; i++) {
                        confirm[i] = inputDialog.fields[i].getText();
                    }
                    if (confirm.length >= 2) {
                        game11.Network.getInstance().sendAccount(confirm[0], confirm[1]);
                    }
                }
                game11.MainCanvas.showAlert(game11.Text.requestSent);
                return;

            case 38:
                game11.MainCanvas.showConfirm(game11.Text.waitMessage, this.cancelButton, true);
                return;

            case 39:
                game11.ObjectList shopMenu = new game11.ObjectList();
                // Reuses the shared quick-items and pvp buttons, which run actions 7 and 8.
                shopMenu.add(game11.MainCanvas.gameScreen.quitButton);
                shopMenu.add(game11.MainCanvas.gameScreen.statusButton);
                game11.MainCanvas.popupMenu.show(shopMenu, 2, game11.Text.channels);
                return;

            case 40: { // deal
                // When dealState is not 1, this asks the server to search, shows a waiting message
                // and sets dealState to 0. When it is 1 and the hero has a group, the deal panel
                // opens, created on first use.
                if (game11.Hero.dealState != 1) {
                    game11.Network.getInstance().sendDealAction((byte) 9, "", 0, (byte) 0);
                    game11.MainCanvas.showWaiting(game11.Text.searching, true);
                    game11.Hero.dealState = 0;
                    return;
                }
                if (world.group != null) {
                    if (game11.MainCanvas.dealPanel == null) {
                        game11.MainCanvas.dealPanel = new game11.DealPanel(world.group);
                    }
                    game11.MainCanvas.dealPanel.show(this);
                    return;
                }
                break;
            }

            case 41:
                if (selected != null) {
                    game11.Network.getInstance().sendDealAction((byte) 10, "", selected.id, (byte) 0);
                    return;
                }
                break;

            case 42:
                if (selected != null && selected.group != null) {
                    // Needs the selected actor to have a group; the request carries the group id,
                    // not the actor id.
                    game11.Network.getInstance().sendDealAction((byte) 11, "", selected.group.groupId, (byte) 0);
                    return;
                }
                break;

            case 43: // show title toggle
                showTitle = !showTitle;
                return;

            case 44: // speed setting
                game11.Network.getInstance().sendSpeedSetting((byte) 0, (byte) data);
                return;

            case 45: // auto react
                game11.Network.getInstance().sendSpeedSetting((byte) 1, (byte) data);
                return;

            case 46:
                // Starts empty so that a failed read falls through to the no-code alert. Only text
                // longer than 10 characters is shown.
                String codeText = "";
                try {
                    codeText = GameMidlet.decodeCode(GameMidlet.readCode());
                } catch (Exception e) {
                }
                if (codeText != null && codeText.length() > 10) {
                    game11.MainCanvas.showAlert(codeText);
                    return;
                }
                game11.MainCanvas.showAlert(game11.Text.noCode);
                return;

            case 47: // request the first other actor by name
                // Sends a name request for the first actor in players that is not the hero, then
                // stops. Nothing is sent when the hero is alone.
                for (int i = 0; i < players.size(); i++) {
                    game11.Actor otherPlayer;
                    if ((otherPlayer = (game11.Actor) players.get(i)) != world) {
                        String otherName = otherPlayer.name;
                        game11.Network.getInstance().sendNameRequest(otherName);
                        return;
                    }
                }
                return;

            case 48: { // kingdom invites
                // With no invites the player gets an alert; with exactly one invite it is accepted
                // at once.
                if (game11.Hero.kingdomInvites.size() == 0) {
                    game11.MainCanvas.showAlert(game11.Text.noKingdomInvites);
                    return;
                }
                if (game11.Hero.kingdomInvites.size() == 1) {
                    for (int i = 0; i < game11.Hero.kingdomInvites.size(); i++) {
                        game11.KingdomInvite invite;
                        (invite = (game11.KingdomInvite) game11.Hero.kingdomInvites.get(i)).accept();
                    }
                    return;
                }
                game11.KingdomInvite enableItem;
                // With several invites, those in state 0 are accepted and the rest are set to
                // state 0, so a second press accepts them. For states [0, 2, 0], the first and
                // third are accepted and the second becomes 0.
                for (int i = 0; i < game11.Hero.kingdomInvites.size(); i++) {
                    if ((enableItem = (game11.KingdomInvite) game11.Hero.kingdomInvites.get(i)).state == 0) {
                        enableItem.accept();
                        continue;
                    }
                    enableItem.state = 0;
                }
                return;
            }

            case 49: {
                game11.ObjectList warList;
                // Map type 10 shows the chat presets (action 50); other maps show the titles
                // (action 51).
                if (game11.MapData.mapType == 10) {
                    warList = this.buildChatPresetMenu();
                } else {
                    warList = this.buildTitleMenu();
                }
                game11.MainCanvas.popupMenu.show(warList, 2, game11.Text.report);
                return;
            }

            case 50: { // send a chat preset
                // Channel 0 uses type 4 and any other channel uses 3. The same type tags the local
                // echo inserted at the top of the chat log.
                byte reportType = (byte) (game11.Hero.chatChannel == 0 ? 4 : 3);
                game11.Network.getInstance().sendChatPreset((byte) 2, (byte) data, reportType, world.name);
                game11.ChatLine log = new game11.ChatLine(world.name + ": " + game11.Text.chatPresets[data], reportType);
                game11.Hud.chatLog.insertLine(log, 0);
                return;
            }

            case 51: { // select a title
                // Out-of-range indices are ignored before titles is indexed.
                if (data < 0 || data >= game11.Text.titles.length) {
                    return;
                }
                world.title = game11.Text.titles[data];
                game11.Network.getInstance().sendCommand(game11.Text.titles[data]);
                return;
            }

            case 52:
                if (selected != null) {
                    game11.Network.getInstance().sendTargetAction(game11.WorldState.inviteType, selected.id, selected.kind);
                    return;
                }
                break;

            case 53: // lock player chat
                if (selected != null) {
                    // Builds the server command text from the selected actor's name.
                    game11.Network.getInstance().sendCommand(new StringBuffer().append("ops lockchat ").append(selected.name).toString());
                    return;
                }
                break;

            case 54: // lock banner / unlock banner
                if (selected != null) {
                    game11.Network.getInstance().sendBannerLock((byte) 0, selected.id, (byte) data);
                    return;
                }
                break;

            case 55: // toggle chat menu visibility
                // The new visibility is saved at once through AutoManager.
                showChatMenu = !showChatMenu;
                game11.AutoManager.saveChatMenu();
                return;

            case 56:
                if (data >= 0 && data < GameMidlet.serverAddresses.length) {
                    return;
                }
                break;

            case 57: // options panel
                game11.OptionsDialog optionsPanel;
                (optionsPanel = new game11.OptionsDialog()).init();
                game11.MainCanvas.showFullDialog(optionsPanel);
                return;

            case 58: // view equipment
                if (selected != null) {
                    game11.Network.getInstance().sendTargetAction((byte) 2, selected.id, selected.kind);
                    return;
                }
                break;

            case 59:
                game11.Network.getInstance().sendSpecialRequest((byte) -91, (byte) 0);
                return;

            case 60: // toggle effect drawing
                showNames = !showNames;
                return;

            case 61: // toggle full drawing of other players
                showHealth = !showHealth;
                break;
            default:
                break;
        }
    }

    private void showServerMenu() {
        // Lists one item per server name, each carrying its index as data for action 56.
        game11.ObjectList serverList = new game11.ObjectList();
        for (int i = 0; i < GameMidlet.serverNames.length; i++) {
            game11.ActionItem item;
            (item = new game11.ActionItem(GameMidlet.serverNames[i], 56, i, this)).setIcon(game11.ViewBase.serverIcons, 1, 7, 2);
            serverList.add(item);
        }
        game11.MainCanvas.popupMenu.show(serverList, 2, game11.Text.confirm);
    }

    private game11.ObjectList buildChatPresetMenu() {
        game11.ObjectList list = new game11.ObjectList();
        // Item i carries index i as data, which action 50 uses to pick the preset text.
        for (int i = 0; i < game11.Text.chatPresets.length; i++) {
            list.add(new game11.ActionItem(game11.Text.chatPresets[i], 50, i, this));
        }
        return list;
    }

    private game11.ObjectList buildTitleMenu() {
        game11.ObjectList list = new game11.ObjectList();
        // Item i carries index i for action 51, which checks the bounds again before use.
        for (int i = 0; i < game11.Text.titles.length; i++) {
            list.add(new game11.ActionItem(game11.Text.titles[i], 51, i, this));
        }
        return list;
    }

    /**
     * build the settings sub-menu, each toggle labelled with its on/off prefix
     */
    private game11.ObjectList buildSocialMenu() {
        // Rebuilt on every call so the labels match the current state. The auto heal, auto
        // upgrade, speed and auto react items are new objects each time, while the title, chat
        // menu, effects and health items are relabelled in place.
        game11.ObjectList socialMenu = new game11.ObjectList();
        autoUpgradeToggle = new game11.ActionItem(game11.Text.offPrefix + game11.Text.autoUpgrade, 25, this);
        if (game11.Hero.autoUpgradeOn) {
            autoUpgradeToggle.label = game11.Text.onPrefix + game11.Text.autoUpgrade;
            autoUpgradeToggle.checked = true;
        }
        autoHealToggle = new game11.ActionItem(game11.Text.offPrefix + game11.Text.autoHeal, 18, this);
        if (game11.Hero.autoHealOn) {
            autoHealToggle.label = game11.Text.onPrefix + game11.Text.autoHeal;
            autoHealToggle.checked = true;
        }
        if (showTitle) {
            soundButton.label = game11.Text.onPrefix + game11.Text.showTitles;
        } else {
            soundButton.label = game11.Text.offPrefix + game11.Text.showTitles;
        }
        socialMenu.add(new game11.ActionItem(game11.Text.autoSetup, 19, this));
        socialMenu.add(autoHealToggle);
        socialMenu.add(autoUpgradeToggle);
        socialMenu.add(moreOptionsButton);
        socialMenu.add(soundButton);
        // When speedMode is 0 the entry shows the on prefix and sends 1 through action 44;
        // otherwise it shows off and sends 0.
        speedToggle = new game11.ActionItem(game11.Text.onPrefix + game11.Text.normalSpeed, 44, 1, this);
        if (world.speedMode != 0) {
            speedToggle = new game11.ActionItem(game11.Text.offPrefix + game11.Text.normalSpeed, 44, 0, this);
        }
        // The auto react entry appears only when reactSetting is 0 or more. It follows the same
        // on/off pattern as speed, through action 45.
        if (game11.Hero.reactSetting >= 0) {
            autoReactToggle = new game11.ActionItem(game11.Text.onPrefix + game11.Text.autoReact, 45, 1, this);
            if (world.autoReactMode != 0) {
                autoReactToggle = new game11.ActionItem(game11.Text.offPrefix + game11.Text.autoReact, 45, 0, this);
            }
            socialMenu.add(autoReactToggle);
        }
        socialMenu.add(speedToggle);
        if (showChatMenu) {
            chatMenuToggle.label = game11.Text.onPrefix + game11.Text.chatMenu;
        } else {
            chatMenuToggle.label = game11.Text.offPrefix + game11.Text.chatMenu;
        }
        socialMenu.add(chatMenuToggle);
        if (showNames) {
            effectsToggle.label = game11.Text.onPrefix + game11.Text.effects;
        } else {
            effectsToggle.label = game11.Text.offPrefix + game11.Text.effects;
        }
        socialMenu.add(effectsToggle);
        if (showHealth) {
            healthToggle.label = game11.Text.onPrefix + game11.Text.healthBars;
        } else {
            healthToggle.label = game11.Text.offPrefix + game11.Text.healthBars;
        }
        socialMenu.add(healthToggle);
        return socialMenu;
    }

    /**
     * re-open the settings sub-menu after toggling
     */
    private void refreshMenu() {
        // Used after automation is switched off, so the open menu shows the new prefix.
        game11.MainCanvas.mainMenu.setItems(this.buildSocialMenu());
    }

    /**
     * build the main game menu
     */
    public final game11.ObjectList getMenu() {
        world.resetInput();
        game11.ObjectList menuList;
        (menuList = new game11.ObjectList()).add(this.shopButton);
        menuList.add(this.craftButton);
        menuList.add(this.partyInvite);
        menuList.add(this.guildButton2);
        menuList.add(this.specialButton);
        menuList.add(this.statsButton);
        menuList.add(this.enterButton);
        // The party invites entry appears only when invites exist, and the deal entry only when
        // the hero has a group; every other entry is listed each time, in this order.
        if (game11.Hero.partyInvites.size() > 0) {
            menuList.add(this.questButton);
        }
        if (world.group != null) {
            menuList.add(this.dealButton);
        }
        menuList.add(this.questListButton);
        menuList.add(this.tradeButton);
        menuList.add(this.guildButton);
        menuList.add(this.inventoryButton);
        return menuList;
    }

    // ============================================================
    // DRAWING

    public final void paint(game11.Painter g) {
        // shakeTime above 100 jitters only the vertical offset; values 1..100 jitter both axes. A
        // value of exactly 101 is set to 0 and then decremented to -1, which ends the shake.
        shakeX = 0;
        shakeY = 0;
        if (game11.MapData.shakeTime > 0) {
            if (game11.MapData.shakeTime > 100) {
                shakeY = game11.Util.randomDelta(3);
                if (game11.MapData.shakeTime == 101) {
                    game11.MapData.shakeTime = 0;
                }
            } else {
                shakeY = game11.Util.randomDelta(3);
                shakeX = game11.Util.randomInRange(0, 2);
            }
            game11.MapData.shakeTime--;
        }
        // The shake is applied first and then the camera translation, so every later world draw
        // uses map coordinates.
        g.translate(shakeX, shakeY);
        g.translate(-game11.ScreenView.camera.x, -game11.ScreenView.camera.y);
        // Each rectangle in the spark scene adds the camera position back, so it stays fixed on
        // screen. On a 240 px screen the band centre is 180. The bright bar runs from 140 to 220
        // and the inner bar from 160 to 200. 8 px edges start at 132 and 220, 4 px edges at 128
        // and 228, and 1 px lines run every 12 px from 128 to 224.
        if (sparkMode != 0) {
            // striped background with a bright band at three quarters of the screen height
            g.setColor(-13499120);
            g.fillRect(game11.ScreenView.camera.x, game11.ScreenView.camera.y, game11.ScreenSize.width, game11.ScreenSize.height);
            g.setColor(-697986);
            g.fillRect(game11.ScreenView.camera.x, game11.ScreenView.camera.y + game11.ScreenSize.height / 4 * 3 - barHalf, game11.ScreenSize.width, barHalf << 1);
            g.setColor(-690283);
            g.fillRect(game11.ScreenView.camera.x, game11.ScreenView.camera.y + game11.ScreenSize.height / 4 * 3 - barHalf / 2, game11.ScreenSize.width, barHalf);
            g.setColor(-3534275);
            g.fillRect(game11.ScreenView.camera.x, game11.ScreenView.camera.y + game11.ScreenSize.height / 4 * 3 - barHalf - 8, game11.ScreenSize.width, 8);
            g.fillRect(game11.ScreenView.camera.x, game11.ScreenView.camera.y + game11.ScreenSize.height / 4 * 3 + barHalf, game11.ScreenSize.width, 8);
            g.setColor(-5238730);
            g.fillRect(game11.ScreenView.camera.x, game11.ScreenView.camera.y + game11.ScreenSize.height / 4 * 3 - barHalf - 12, game11.ScreenSize.width, 4);
            g.fillRect(game11.ScreenView.camera.x, game11.ScreenView.camera.y + game11.ScreenSize.height / 4 * 3 + barHalf + 8, game11.ScreenSize.width, 4);
            g.setColor(-814166);
            for (int i = game11.ScreenSize.height / 4 * 3 - barHalf - 12; i < game11.ScreenSize.height / 4 * 3 + barHalf + 12; i += 12) {
                g.fillRect(game11.ScreenView.camera.x, game11.ScreenView.camera.y + i, game11.ScreenSize.width, 1);
            }
            // Only sparks with variant 0 or 1 are drawn here; the others still move in update.
            for (int i = 0; i < sparks.size(); i++) {
                game11.Fragment spark;
                if ((spark = (game11.Fragment) sparks.get(i)).variant <= 1) {
                    g.setColor(spark.color);
                    g.fillRect(game11.ScreenView.camera.x + spark.x - spark.width / 2, game11.ScreenView.camera.y + spark.y - spark.height / 2, spark.width, spark.height);
                }
            }
            // Only effects attached to the hero are drawn in this scene: layer -1 before the
            // actors, and layer 0 and above after them.
            for (int i = 0; i < effects.size(); i++) {
                game11.Effect effect;
                if ((effect = (game11.Effect) effects.get(i)) != null && effect.target != null && effect.target == world && effect.layer == -1 && !effect.finished && !effect.pooled) {
                    effect.paint(g);
                }
            }
            game11.Util.sortByDepth(players);
            for (int i = 0; i < players.size(); i++) {
                game11.Actor actor;
                // Only the hero and highlighted actors appear in the spark scene.
                if (!(actor = (game11.Actor) players.get(i)).removed && (actor.highlighted || actor == world)) {
                    actor.paint(g);
                }
            }
            for (int i = 0; i < effects.size(); i++) {
                game11.Effect effect;
                if ((effect = (game11.Effect) effects.get(i)) != null && effect.target != null && effect.target == world && effect.layer >= 0 && !effect.finished && !effect.pooled) {
                    effect.paint(g);
                }
            }
        } else if (game11.MapData.isNormalMap) {
            // Normal map order: weather, boss widgets, layers 0 and 1, the map, the overlay, front
            // weather, effect layer B, hit bursts, world markers, layer 2 and back effects. The
            // depth merge of actors and layer 3 follows, then front effects, numbers, layers 4 and
            // 5, and the HUD.
            if (game11.MainCanvas.weather != null) {
                game11.MainCanvas.weather.paint(g);
            }
            for (int i = 0; i < widgets.size(); i++) {
                game11.BossWidget widget;
                (widget = (game11.BossWidget) widgets.get(i)).paintInWorld(g, game11.ScreenView.camera.x);
            }
            drawLayer(g, 0);
            drawLayer(g, 1);
            game11.MainCanvas.map.paint(g);
            // hasOverlayFlag tints the whole map at 24 px per tile; otherwise a positive overlayW
            // tints only the stored rectangle.
            if (this.hasOverlayFlag) {
                g.fillOverlay(0, 0, game11.MainCanvas.map.columns * 24, game11.MainCanvas.map.rows * 24, this.overlayColor);
            } else if (this.overlayW > 0) {
                g.fillOverlayRect(this.overlayX, this.overlayY, this.overlayW, this.overlayH, this.overlayColor);
            }
            if (game11.MainCanvas.weather != null) {
                game11.MainCanvas.weather.paintFront(g);
            }
            if (effectLayerB != null) {
                effectLayerB.paintBelow(g);
            }
            for (int i = 0; i < hitEffects.size(); i++) {
                game11.Fragment hit;
                if ((hit = (game11.Fragment) hitEffects.get(i)).kind == 0) {
                    // The sprite frame is type * 3 + frame, so type 1 at frame 2 draws frame 5;
                    // variant carries the speed value passed to spawnBurstAt.
                    game11.ViewBase.hitSprites.draw(hit.type * 3 + hit.frame, hit.x, hit.y, hit.variant, 3, g);
                }
            }
            game11.Hud.paintWorldMarkers(g);
            // On map type 10, marked actors that are not hidden get the marker image, loaded on
            // first use. It is drawn once to the left of drawX and again with transform 2 to its
            // right.
            if (game11.MapData.mapType == 10 && !game11.MainCanvas.lowEffects) {
                for (int i = 0; i < players.size(); i++) {
                    game11.Actor actor;
                    if ((actor = (game11.Actor) players.get(i)).isMarked() && !actor.hidden) {
                        if (game11.Hud.markerImage == null) {
                            (game11.Hud.markerImage = game11.Images.load("/interface/lol11.png")).prepare();
                        }
                        g.drawRegion(game11.Hud.markerImage, 0, 0, game11.Hud.markerImage.width, game11.Hud.markerImage.height, 0, actor.drawX - game11.Hud.markerImage.width / 2, actor.drawY, 3);
                        g.drawRegion(game11.Hud.markerImage, 0, 0, game11.Hud.markerImage.width, game11.Hud.markerImage.height, 2, actor.drawX + game11.Hud.markerImage.width / 2, actor.drawY, 3);
                    }
                }
            }
            drawLayer(g, 2);
            if (showNames) {
                for (int i = 0; i < effects.size(); i++) {
                    game11.Effect effect;
                    if ((effect = (game11.Effect) effects.get(i)) != null && (showNames || effect.owner != null && ((game11.Actor) effect.owner).id == ((game11.Actor) world).id)
                            && effect.layer == -1 && !effect.finished && !effect.pooled) {
                        effect.paint(g);
                    }
                }
                for (int i = 0; i < particles.size(); i++) {
                    game11.Particle particle;
                    if ((particle = (game11.Particle) particles.get(i)) != null) {
                        particle.paintBack(g);
                    }
                }
            }
            // draw actors and map objects interleaved by depth
            game11.Util.sortByDepth(players);
            // Two-way merge. Each step compares the next actor's depth (y + depthOffset) with the
            // next layer-3 object's y, adding depthBias for objects that are not type 1. The
            // object is drawn when the actor is at or below it; otherwise the actor is drawn. The
            // 10000 sentinels let one list drain once the other runs out, and the result depends
            // on layer 3 being kept depth-sorted.
            this.playerIndex = 0;
            this.objectIndex = 0;
            this.fallbackPlayer.y = 10000;
            fallbackHandler.y = 10000;
            while (this.playerIndex < players.size() || this.objectIndex < game11.MapData.layers[3].size()) {
                try {
                    this.currentPlayer = this.fallbackPlayer;
                    currentHandler = fallbackHandler;
                    if (this.playerIndex < players.size()) {
                        this.currentPlayer = (game11.Actor) players.get(this.playerIndex);
                    }
                    if (this.objectIndex < game11.MapData.layers[3].size()) {
                        currentHandler = (game11.MapObject) game11.MapData.layers[3].get(this.objectIndex);
                    }
                    // Example with a type 1 object: an actor at y 100 with depthOffset 4 has depth
                    // 104. An object at y 104 is therefore drawn first, while one at y 105 waits
                    // until after the actor.
                    if (currentHandler != null && (currentHandler.type == 1 || this.currentPlayer.y + this.currentPlayer.depthOffset >= currentHandler.y + game11.MapData.depthBias)
                            && (currentHandler.type != 1 || this.currentPlayer.y + this.currentPlayer.depthOffset >= currentHandler.y)) {
                        this.objectIndex++;
                        if (currentHandler.isVisible()) {
                            currentHandler.paint(g);
                        }
                        continue;
                    }
                    // A null layer entry is skipped together with the current actor, so both
                    // cursors still advance.
                    this.playerIndex++;
                    if (currentHandler == null) {
                        this.objectIndex++;
                    }
                    game11.Actor player = this.currentPlayer;
                    // in low effects mode, far actors other than the target are drawn cheaply
                    boolean far = game11.MainCanvas.lowEffects && player != null && !(target != null && player == target)
                            && game11.Actor.distanceBetween(player.x, player.y, world.x, world.y) >= 120;
                    if (far) {
                        this.currentPlayer.paintFar(g);
                        continue;
                    }
                    // Off-screen actors are drawn only when marked. While showHealth is off, other
                    // kind-0 players use paintSimple.
                    if (isVisibleAt(this.currentPlayer)) {
                        if (this.currentPlayer.id != ((game11.Actor) world).id && this.currentPlayer.kind == 0 && !showHealth) {
                            this.currentPlayer.paintSimple(g);
                            continue;
                        }
                        this.currentPlayer.paint(g);
                    }
                } catch (Exception e) {}
            }
            if (effectLayerA != null) {
                effectLayerA.paint(g);
            }
            for (int i = 0; i < game11.MapData.arrows.size(); i++) {
                game11.Fragment arrow = (game11.Fragment) game11.MapData.arrows.get(i);
                // Arrows bob in a 6-tick cycle: at tick 14 both the arrow and its text are offset
                // by 2 * dx and 2 * dy.
                g.drawRegion(game11.ViewBase.arrowImage, 0, 0, 12, 16, game11.MapData.arrowTransforms[arrow.variant], arrow.x + game11.MainCanvas.tick % 6 * arrow.dx, arrow.y + game11.MainCanvas.tick % 6 * arrow.dy, 3);
                game11.ViewBase.drawText(g, arrow.text, arrow.textX + game11.MainCanvas.tick % 6 * arrow.dx, arrow.textY + game11.MainCanvas.tick % 6 * arrow.dy, arrow.counter);
            }
            if (showNames) {
                for (int i = 0; i < effects.size(); i++) {
                    game11.Effect effect;
                    if ((effect = (game11.Effect) effects.get(i)) != null && (showNames || effect.owner != null && ((game11.Actor) effect.owner).id == ((game11.Actor) world).id)
                            && effect.layer == 0 && !effect.finished && !effect.pooled) {
                        effect.paint(g);
                    }
                }
                for (int i = 0; i < particles.size(); i++) {
                    game11.Particle particle;
                    if ((particle = (game11.Particle) particles.get(i)) != null) {
                        particle.paintFront(g);
                    }
                }
                for (int i = 0; i < numbers.size(); i++) {
                    game11.Effect number;
                    if ((number = (game11.Effect) numbers.get(i)) != null && number.layer == 0 && !number.finished && !number.pooled) {
                        number.paint(g);
                    }
                }
                for (int i = 0; i < numbers.size(); i++) {
                    game11.Effect number;
                    if ((number = (game11.Effect) numbers.get(i)) != null && number.layer == 1 && !number.finished && !number.pooled) {
                        number.paint(g);
                    }
                }
            }
            if (game11.MainCanvas.foreground != null) {
                game11.MainCanvas.foreground.paint(g);
            }
            drawLayer(g, 4);
            drawLayer(g, 5);
            if (showNames) {
                for (int i = 0; i < effects.size(); i++) {
                    game11.Effect effect;
                    if ((effect = (game11.Effect) effects.get(i)) != null && (showNames || effect.owner != null && ((game11.Actor) effect.owner).id == ((game11.Actor) world).id)
                            && effect.layer == 1 && !effect.finished && !effect.pooled) {
                        effect.paint(g);
                    }
                }
            }
            // Draws the target mark for kinds 0 and 2, and the HP bar for kinds 0 and 1 unless the
            // target is in state 4. Both are skipped in spectate modes or while type 1 is
            // disabled.
            if (!isDisabled((byte) 1) && target != null && viewMode == 0) {
                if (target.kind == 0 || target.kind == 2) {
                    target.paintTargetMark(g, target.markFrame, 1);
                }
                if (target.state != 4 && (target.kind == 0 || target.kind == 1)) {
                    target.paintHpBar(g);
                }
            }
            if (!isDisabled((byte) 2)) {
                for (int i = 0; i < players.size(); i++) {
                    game11.Actor actor;
                    // Draws chat bubbles for every actor except the hero's own while the hero is
                    // busy.
                    if (((actor = (game11.Actor) players.get(i)) != world || !game11.Hero.busy) && actor.chatBubble != null) {
                        actor.chatBubble.paint(g);
                    }
                }
            }
            game11.Hud.paintNotices(g, true);
            // The HUD is drawn only while this screen is current. In view mode 0, status, quick
            // slots, chat and the skill bar appear when nothing covers the screen. Map type 3
            // replaces the info panel with a progress bar and a countdown.
            if (game11.MainCanvas.currentScreen == this) {
                if (viewMode == 0) {
                    if (game11.MapData.mapType != 3 && !isDisabled((byte) 1)) {
                        game11.Hud.paintStatus(g);
                    }
                    game11.MainCanvas.paintPopups(g);
                    if (game11.MainCanvas.currentScreen == game11.MainCanvas.gameScreen && game11.MapData.mapType != 3 && !isDisabled((byte) 1) && !game11.MainCanvas.mainMenu.isOpen
                            && game11.MainCanvas.currentDialog == null && game11.MainCanvas.activePopup == null) {
                        game11.Hud.paintQuickSlots(g, 0, 0);
                        chatBox.paint(g);
                        game11.Hud.paintSkillBar(g);
                    }
                    if (game11.MapData.mapType == 3) {
                        game11.Hud.paintProgress(g, game11.MapData.progress, game11.MapData.progressMax, game11.ScreenSize.halfWidth - 47, game11.ScreenSize.height / 8, 100, 12, 15);
                        game11.Style.font.drawString(g, game11.Hero.countdownText, game11.ScreenSize.halfWidth, game11.ScreenSize.height / 8 - 10, 2);
                    } else if (!isDisabled((byte) 1)) {
                        // isTargeting swaps the player panel and info box for the spectate info of
                        // the hero and lastTarget; hideMiniMap drops the info box frame.
                        if (!isTargeting) {
                            game11.Hud.paintPlayerInfo(g);
                            boolean framed = true;
                            if (game11.MainCanvas.hideMiniMap) {
                                framed = false;
                            }
                            game11.Hud.paintInfoBox(g, 3, 3 + bannerOffset, framed, game11.Style.textColor);
                        } else {
                            game11.Hud.paintSpectateInfo(g, world, lastTarget);
                        }
                    }
                } else if (game11.MainCanvas.currentScreen == game11.MainCanvas.gameScreen && !game11.MainCanvas.mainMenu.isOpen && game11.MainCanvas.currentDialog == null) {
                    // Spectate modes draw the spectate HUD, plus the base command bar on touch
                    // screens.
                    game11.MainCanvas.paintPopups(g);
                    game11.Hud.paintSpectateHud(g);
                    if (game11.MainCanvas.isTouchScreen) {
                        this.paintCommandBarSuper(g);
                    }
                }
                game11.MainCanvas.paintPopups(g);
                if (!isDisabled((byte) 1)) {
                    chatBox.paintOverlay(g);
                }
                // The command bar or the soft keys appear only when no dialog, popup or main menu
                // is open.
                if (game11.MainCanvas.currentDialog == null && game11.MainCanvas.activePopup == null && !game11.MainCanvas.mainMenu.isOpen) {
                    if (game11.MainCanvas.isTouchScreen) {
                        this.paintCommandBar(g);
                    } else {
                        this.paintSoftKeys(g);
                    }
                }
                game11.Hud.paintTopBar(g);
                if (game11.Hud.activeDialog == null) {
                    game11.Hud.paintInfoBox(g, game11.ScreenSize.halfWidth - game11.Hud.infoBoxWidth / 2, 0 + bannerOffset, false, game11.Hud.infoBoxColor);
                }
                if (!isDisabled((byte) 1)) {
                    // boss panels in the top right corner
                    for (int i = 0; i < widgets.size(); i++) {
                        game11.BossWidget widget = (game11.BossWidget) widgets.get(i);
                        int top = widget.top + bannerOffset;
                        int left = game11.ScreenSize.width - widget.width - 2;
                        int textWidth = game11.Style.font.stringWidth(widget.title);
                        game11.ViewBase.drawPanel(g, left, top - 1, widget.width, 26);
                        if (widget.state == 0) {
                            game11.ViewBase.iconSprites.draw(12 + game11.MainCanvas.tick / 3 % 3, left + widget.width / 2 - textWidth / 2 - 4, top + 6, 0, 3, g);
                        } else {
                            game11.ViewBase.iconSprites.draw(15 + game11.MainCanvas.tick / 3 % 3, left + widget.width / 2 - textWidth / 2 - 4, top + 6, 0, 3, g);
                        }
                        game11.ViewBase.drawText(g, widget.title, left + widget.width / 2 + 6, top, 2);
                        top += 13;
                        game11.Hud.drawBar(g, (byte) 1, widget.hp, widget.maxHp, left + (widget.width - 44) / 2, top, 10, 4, 44, -1, false, 0, false, 0);
                        top += 5;
                        game11.Hud.drawBar(g, (byte) 2, widget.mp, widget.maxMp, left + (widget.width - 44) / 2, top, 10, 4, 44, -1, false, 0, false, 0);
                    }
                }
            }
        } else {
            // Race, fishing and treasure maps draw their own stage instead of the normal scene.
            if (game11.MapData.mapType == 5) {
                game11.RaceStage.paint(g);
            }
            if (game11.MapData.mapType == 8) {
                game11.FishingStage.paint(g);
            }
            if (game11.MapData.mapType == 12) {
                game11.TreasureStage.paint(g);
            }
        }
        // These two layers draw last on every map type.
        chatBox.paintForeground(g);
        game11.Overlay.paint(g);
    }

    private static boolean isVisibleAt(game11.Actor p) {
        // Null is never visible. Marked actors count as visible even off screen, which also stops
        // update from timing them out.
        if (p == null) {
            return false;
        }
        if (game11.Actor.isOnScreen(p)) {
            return true;
        }
        if (p.isMarked()) {
            return true;
        }
        return false;
    }

    /**
     * draw one map layer
     */
    private static void drawLayer(game11.Painter g, int drawOrder) {
        // Draws every visible object of one layer in list order, using the shared currentHandler
        // as the loop variable.
        for (int i = 0; i < game11.MapData.layers[drawOrder].size(); i++) {
            if ((currentHandler = (game11.MapObject) game11.MapData.layers[drawOrder].get(i)).isVisible()) {
                currentHandler.paint(g);
            }
        }
    }

    // ============================================================
    // GAME LOOP -- called every frame
    // ============================================================

    public final void update() {
        game11.TouchInput.update();
        // Special maps take a short path: race only updates its stage, fishing and treasure also
        // drain objMoves, and the rest of the frame is skipped.
        if (!game11.MapData.isNormalMap) {
            if (game11.MapData.mapType == 5) {
                game11.RaceStage.update();
            }
            if (game11.MapData.mapType == 8) {
                game11.FishingStage.update();
                // Drains from the head: unhandled events are applied, and every event is then
                // removed, so the queue is empty afterwards.
                while (0 < objMoves.size()) {
                    game11.MoveEvent event;
                    if (!(event = (game11.MoveEvent) objMoves.get(0)).handled) {
                        applyObjMove(event);
                    }
                    objMoves.removeAt(0);
                }
            }
            if (game11.MapData.mapType == 12) {
                game11.TreasureStage.update();
                while (0 < objMoves.size()) {
                    game11.MoveEvent event;
                    if (!(event = (game11.MoveEvent) objMoves.get(0)).handled) {
                        applyObjMove(event);
                    }
                    objMoves.removeAt(0);
                }
                return;
            }
            return;
        }
        if (game11.MainCanvas.foreground != null) {
            game11.MainCanvas.foreground.update();
        }
        for (int i = 0; i < widgets.size(); i++) {
            game11.BossWidget widget;
            (widget = (game11.BossWidget) widgets.get(i)).update();
        }
        // Focus updates run only while focusIndex is above -5.
        if (game11.Hud.focusIndex > -5) {
            game11.Hud.updateFocus();
        }
        if (game11.MainCanvas.weather != null) {
            game11.MainCanvas.weather.update();
            game11.MainCanvas.weather.animate();
        }
        // Only layer-3 objects of type 1 are updated each frame.
        for (int i = 0; i < game11.MapData.layers[3].size(); i++) {
            game11.MapObject object;
            if ((object = (game11.MapObject) game11.MapData.layers[3].get(i)).type == 1 || object.type == 1) {
                object.update();
            }
        }
        while (0 < objMoves.size()) {
            game11.MoveEvent event;
            if (!(event = (game11.MoveEvent) objMoves.get(0)).handled) {
                applyObjMove(event);
            }
            objMoves.removeAt(0);
        }
        // apply queued attack packets
        try {
            while (0 < objFires.size()) {
                // Each packet is read in this order: attacker id (short) and kind (byte), hp and
                // mp (int each), skill id (short) and hit count (byte). Then, for each hit: target
                // id (short) and kind (byte), a first int, an extra int only when version is 0, a
                // second int, and a byte count of (id, level, duration) short triples.
                game11.FireEvent fire = (game11.FireEvent) objFires.get(0);
                try {
                    game11.Actor attacker;
                    // When there is no session, the loop breaks and the packet stays at the head
                    // of the queue. It is read again next frame. A packet whose attacker is
                    // unknown, or at least 240 px away in low-effects mode, is dropped.
                    if (!game11.Session.active) {
                        break;
                    }
                    if ((attacker = game11.Actor.find((int) fire.reader().readShort(), fire.reader().readByte())) == null
                            || game11.MainCanvas.lowEffects && world != attacker && game11.Actor.distanceBetween(world.x, world.y, attacker.x, attacker.y) >= 240) {
                        objFires.removeAt(0);
                        continue;
                    }
                    // The HP flash starts only when the bar was not already showing; the bar then
                    // stays up for 150 frames.
                    if (attacker.hpBarTimer <= 0) {
                        attacker.hpFlash = 20;
                    }
                    attacker.hpBarTimer = 150;
                    attacker.hp = fire.reader().readInt();
                    attacker.mp = fire.reader().readInt();
                    short skillId = fire.reader().readShort();
                    byte hitCount;
                    // A packet with no hits still updates hp and mp but casts nothing.
                    if ((hitCount = fire.reader().readByte()) <= 0) {
                        objFires.removeAt(0);
                        continue;
                    }
                    game11.ObjectList hits = new game11.ObjectList();
                    for (int i = 0; i < hitCount; i++) {
                        short hitId = fire.reader().readShort();
                        byte hitKind = fire.reader().readByte();
                        game11.HitInfo hit = new game11.HitInfo(hitId, hitKind);
                        int first = fire.reader().readInt();
                        int extra = 0;
                        if (fire.version == 0) {
                            extra = fire.reader().readInt();
                        }
                        int second = fire.reader().readInt();
                        byte entryCount = fire.reader().readByte();
                        hit.ids = new int[entryCount];
                        hit.levels = new int[entryCount];
                        hit.durations = new int[entryCount];
                        for (int j = 0; j < entryCount; j++) {
                            hit.ids[j] = fire.reader().readShort();
                            hit.levels[j] = fire.reader().readShort();
                            hit.durations[j] = fire.reader().readShort();
                        }
                        // extra stays 0 for packets whose version is not 0.
                        hit.set(first, second, extra);
                        hits.add(hit);
                    }
                    // Casts the skill with slot -1 and all parsed hits at once.
                    attacker.applySkill(new game11.SkillCast((short) -1, skillId), hits);
                } catch (Exception e) {}
                objFires.removeAt(0);
            }
        } catch (Exception e) {}
        for (int i = 0; i < players.size(); i++) {
            game11.Actor actor;
            if ((actor = (game11.Actor) players.get(i)) != null && !actor.removed) {
                actor.update();
                // depth is recomputed after each update for the sort in paint.
                actor.depth = actor.y + actor.depthOffset;
                if (actor.kind == 0) {
                    // Kind-0 actors that are neither on screen nor marked for 1000 consecutive
                    // frames are marked removed; becoming visible resets the count.
                    if (isVisibleAt(actor)) {
                        actor.offscreenTicks = 0;
                    } else {
                        actor.offscreenTicks++;
                        if (actor.offscreenTicks >= 1000) {
                            actor.removed = true;
                        }
                    }
                    // Only the first qualifying actor is kept; lastTarget is not replaced while it
                    // is set.
                    if (isTargeting && actor != world && lastTarget == null) {
                        lastTarget = actor;
                    }
                }
            } else if (game11.MainCanvas.lowEffects) {
                players.removeAt(i);
                i--;
            } else if (actor != null && actor.fadeTicks > 0) {
                actor.fadeTicks--;
                actor.update();
                actor.depth = actor.y + actor.depthOffset;
            } else {
                players.removeAt(i);
                i--;
            }
        }
        for (int i = 0; i < particles.size(); i++) {
            game11.Particle particle;
            if ((particle = (game11.Particle) particles.get(i)) != null) {
                particle.update();
                if (particle.done) {
                    particles.removeAt(i);
                }
            }
        }
        // Finished or null effects are removed. Pooled ones stay in place without being updated or
        // counted, so activeEffectCount covers only live effects.
        activeEffectCount = 0;
        for (int i = 0; i < effects.size(); i++) {
            game11.Effect effect;
            if ((effect = (game11.Effect) effects.get(i)) != null && !effect.finished) {
                if (!effect.pooled) {
                    activeEffectCount++;
                    effect.update();
                }
            } else {
                effects.removeAt(i);
                i--;
            }
        }
        for (int i = 0; i < numbers.size(); i++) {
            game11.Effect number;
            if ((number = (game11.Effect) numbers.get(i)) != null && !number.finished) {
                if (!number.pooled) {
                    number.update();
                }
            } else {
                numbers.removeAt(i);
                i--;
            }
        }
        // The timer runs only while positive. When it reaches zero, the center command is cleared
        // if it still holds the challenge button.
        if (targetTimer > 0 && --targetTimer == 0 && super.centerCommand == escapeButton) {
            super.centerCommand = null;
        }
        // The camera is chosen in this order: the locked free camera, then in mode 0 the hero or
        // an actor in focus, then in spectate modes the free camera or spectateTarget.
        if (cameraLocked) {
            game11.ScreenView.camera.scrollTo(cameraBaseX - cameraOffsetX, cameraBaseY - cameraOffsetY, isBattleMode());
        } else if (viewMode == 0) {
            if (!cameraFollow) {
                boolean found = false;
                // While targetTimer runs and other actors exist, the camera centres on the first
                // non-hero actor, or on map 59 the first kind-1 actor. The challenge button is
                // created once and put on the center key, except on map 59.
                if (targetTimer > 0 && players.size() > 1) {
                    for (int i = 0; i < players.size(); i++) {
                        game11.Actor actor = (game11.Actor) players.get(i);
                        if (game11.MainCanvas.map.mapId == 59) {
                            if (actor.kind == 1) {
                                game11.ScreenView.camera.moveTo(actor.x - game11.ScreenSize.width / 2, actor.y - (game11.ScreenSize.height / 3 << 1));
                                found = true;
                                break;
                            }
                        } else if (actor != world) {
                            game11.ScreenView.camera.moveTo(actor.x - game11.ScreenSize.width / 2, actor.y - (game11.ScreenSize.height / 3 << 1));
                            found = true;
                            break;
                        }
                    }
                    if (escapeButton == null && game11.MainCanvas.map.mapId != 59) {
                        escapeButton = new game11.ActionItem(game11.Text.challenge, 47, this);
                        ((game11.ViewBase) game11.MainCanvas.gameScreen).centerCommand = game11.MainCanvas.gameScreen.escapeButton;
                        game11.MainCanvas.gameScreen.escapeButton = game11.ViewBase.withIcon(game11.MainCanvas.gameScreen.escapeButton, 0);
                    }
                }
                if (!found) {
                    if (game11.MapData.mapType == 7) {
                        // Keeps the hero 2/3 of the way down the screen, or 4/5 on map type 7. For
                        // a 240 px screen the camera y is the hero's y minus 160, or minus 192.
                        game11.ScreenView.camera.moveTo(world.x - game11.ScreenSize.width / 2, world.y - (game11.ScreenSize.height / 5 << 2));
                    } else {
                        game11.ScreenView.camera.moveTo(world.x - game11.ScreenSize.width / 2, world.y - (game11.ScreenSize.height / 3 << 1));
                    }
                }
            }
        } else if (spectateTarget == null) {
            game11.ScreenView.camera.scrollTo(cameraBaseX - cameraOffsetX, cameraBaseY - cameraOffsetY, isBattleMode());
        } else {
            game11.ScreenView.camera.moveTo(spectateTarget.x - game11.ScreenSize.width / 2, spectateTarget.y - (game11.ScreenSize.height / 3 << 1));
        }
        game11.ScreenView.camera.update();
        // A removed target is dropped along with its center command.
        if (target != null && target.isRemoved()) {
            target = null;
            super.centerCommand = null;
        }
        // move queued effects into the effect list, reusing pooled slots
        int queued = effectQueue.size();
        for (int i = 0; i < queued; i++) {
            game11.Effect effect;
            if ((effect = (game11.Effect) effectQueue.get(0)).prepare()) {
                int slot;
                if ((slot = findFreeSlot(effects)) == effects.size()) {
                    effects.add(effect);
                } else {
                    effects.insert(effect, slot);
                }
            }
            effectQueue.removeAt(0);
        }
        game11.Hud.updateNotices();
        game11.Hud.updateChat();
        game11.Hud.updateIcons();
        if (effectLayerA != null) {
            effectLayerA.update();
        }
        if (effectLayerB != null) {
            effectLayerB.tick();
        }
        // Hit bursts switch to frame 1 at lifetime / 6 * 4 and to frame 2 at lifetime / 6 * 5.
        // With lifetime 18 that is 12 and 15. The burst is removed at 18 when more than 20 bursts
        // exist, otherwise after 27, and in any case by 100.
        for (int i = 0; i < hitEffects.size(); i++) {
            game11.Fragment hit = (game11.Fragment) hitEffects.get(i);
            hit.counter++;
            if (hit.kind == 0) {
                if (hit.counter == hit.lifetime / 6 << 2) {
                    hit.frame = 1;
                }
                if (hit.counter == hit.lifetime / 6 * 5) {
                    hit.frame = 2;
                }
                if (hit.counter >= hit.lifetime && hitEffects.size() > 20 || hit.counter > hit.lifetime + hit.lifetime / 2 || hit.counter >= 100) {
                    hitEffects.remove(hit);
                    i--;
                }
            }
        }
        if (sparkMode != 0) {
            // A spark that moves past x -10 reappears to the right of the screen on a row set by
            // its index (5 + i * 10, with jitter). It then gets a new speed, size, colour and
            // variant.
            for (int i = 0; i < sparks.size(); i++) {
                game11.Fragment spark;
                (spark = (game11.Fragment) sparks.get(i)).update();
                if (spark.x < -10) {
                    spark.x = game11.ScreenSize.width + game11.Util.random(game11.ScreenSize.width / 4);
                    spark.y = 5 + i * 10 + game11.Util.randomDelta(4);
                    initSpark(spark);
                }
            }
        }
        // Options open after 50 counted frames while pendingOptions is 1; frames with a dialog up
        // or another screen current are not counted.
        if (game11.MainCanvas.pendingOptions == 1) {
            if (game11.MainCanvas.currentDialog == null && game11.MainCanvas.currentScreen == this) {
                idleTicks++;
            }
            if (idleTicks >= 50) {
                game11.MainCanvas.pendingOptions = 0;
                game11.MainCanvas.gameScreen.moreOptionsButton.perform();
            }
        }
        // periodically release cached images, one group at a time
        int phase;
        // In each 4000-tick cycle, image groups are released at ticks 3999, 1000, 2000 and 3000,
        // and the player list is sent at tick 2100. At most one of these actions runs per frame.
        if ((phase = game11.MainCanvas.tick % 4000) == 3999) {
            releaseImages(1);
        } else if (phase == 1000) {
            releaseImages(2);
        } else if (phase == 2000) {
            releaseImages(3);
        } else if (phase == 3000) {
            releaseImages(4);
        } else if (phase == 2100) {
            game11.Network.getInstance().sendPlayerList(players);
        }
        // While reloadCountdown runs, a reloadTimer of 1000 triggers one map refresh. When the
        // countdown reaches 10, the map refreshes again and every layer is depth-sorted, which the
        // merge in paint needs.
        if (game11.WorldState.reloadCountdown > 0) {
            if (game11.MapData.reloadTimer == 1000) {
                game11.MapData.reloadTimer = 0;
                game11.MainCanvas.map.refresh();
            }
            if (--game11.WorldState.reloadCountdown == 10) {
                game11.MainCanvas.map.refresh();
                for (int i = 0; i < game11.MapData.layers.length; i++) {
                    game11.Util.sortByDepth(game11.MapData.layers[i]);
                }
                return;
            }
        }
    }

    private static boolean canSpawnEffect() {
        // Refuses new effects above 20 live effects in low effects mode, or above 100 otherwise.
        // At 21 in low mode, other actors' spawns are dropped while the hero's own still queue.
        if (game11.MainCanvas.lowEffects && activeEffectCount > 20 || activeEffectCount > 100) {
            return false;
        }
        return true;
    }

    public static void removeMoveEvent(short id, byte kind) {
        // Marks every queued move whose id matches and whose kind is 0 as handled, so update drops
        // it unapplied.
        for (int i = 0; i < objMoves.size(); i++) {
            game11.MoveEvent event = (game11.MoveEvent) objMoves.get(i);
            if (id == event.id && event.kind == 0) {
                event.handled = true;
            }
        }
    }

    public static void releaseImages(int group) {
        // Groups 1 and 0 release the particle, hit, slash and glow sheets and finish pooled
        // effects. Group 2 releases the background, tile and shadow sheets and the ambient audio.
        // Group 3 releases the icon, buff, item and number sheets and finishes pooled numbers.
        // Group 4 releases the aura, trail, smoke and wave sheets. Every call ends with System.gc.
        if (group == 0 || group == 1) {
            game11.ImageCache.releaseGroup(game11.Particle.sprites, 120, false);
            game11.ImageCache.release(game11.ImageCache.hitSheet, 120, false);
            game11.ImageCache.release(game11.ImageCache.slashSheet, 120, false);
            game11.ImageCache.release(game11.ImageCache.glowSheet, 120, false);
            for (int i = 0; i < effects.size(); i++) {
                game11.Effect effect;
                // Finished pooled effects are removed by the next update, which frees their slots.
                if ((effect = (game11.Effect) effects.get(i)).pooled) {
                    effect.finished = true;
                }
            }
        } else if (group != 0 && group != 2) {
            if (group == 0 || group == 3) {
                game11.ImageCache.release(game11.ImageCache.iconSheet, 120, false);
                game11.ImageCache.release(game11.ImageCache.buffSheet, 120, false);
                game11.ImageCache.release(game11.ImageCache.itemSheet, 120, false);
                game11.ImageCache.release(game11.ImageCache.numberSheet, 120, false);
                for (int i = 0; i < numbers.size(); i++) {
                    game11.Effect number;
                    if ((number = (game11.Effect) numbers.get(i)).pooled) {
                        number.finished = true;
                    }
                }
            } else if (group == 0 || group == 4) {
                game11.ImageCache.release(game11.ImageCache.auraSheet, 120, false);
                game11.ImageCache.release(game11.ImageCache.trailSheet, 120, false);
                game11.ImageCache.release(game11.ImageCache.smokeSheet, 120, false);
                game11.ImageCache.release(game11.ImageCache.waveSheet, 120, false);
            }
        } else {
            game11.ImageCache.release(game11.ImageCache.bgSheet, 120, false);
            game11.ImageCache.release(game11.ImageCache.tileSheet, 120, false);
            game11.AudioCache.release(game11.AudioCache.ambient, 240);
            game11.ImageCache.release(game11.ImageCache.shadowSheet, 120, false);
        }
        System.gc();
    }

    /**
     * apply a position update: spawn the actor if unknown, else move it
     */
    private static void applyObjMove(game11.MoveEvent event) {
        game11.Actor actor;
        // An unknown actor of kind 1 becomes a monster; kinds 0 and 2 become another player facing
        // 0 or 2 at random. Both request their details from the server and record spawnTime.
        // Unknown actors of other kinds are ignored.
        if ((actor = game11.Actor.find((int) event.id, event.kind)) == null) {
            if (event.kind == 1) {
                game11.Monster monster = new game11.Monster(event.id, event.x, event.y);
                players.add(monster);
                game11.Network.getInstance().requestMonsterInfo(event.id);
                monster.spawnTime = game11.MainCanvas.currentTime;
                return;
            }
            if (event.kind == 0 || event.kind == 2) {
                game11.Actor other;
                (other = new game11.OtherPlayer(event.id, event.kind, "", event.x, event.y)).facing = game11.Util.random(2) == 0 ? 0 : 2;
                players.add(other);
                game11.Network.getInstance().requestCharacterInfo(event.id);
                other.spawnTime = game11.MainCanvas.currentTime;
                return;
            }
        } else if (game11.Actor.distanceBetween(actor.serverX, actor.serverY, event.x, event.y) >= actor.syncRange) {
            if (actor == world) {
                actor.serverX = event.x;
                actor.serverY = event.y;
                actor.positionChanged = true;
                return;
            }
            if (actor.state != 2 && actor.state != 4 && actor.currentSkill == null) {
                // A negative moveDelay becomes tick % 10 + 1, a value from 1 to 10; at tick 37 it
                // is 8. A delay that is already set is kept.
                if (actor.moveDelay < 0) {
                    actor.moveDelay = game11.MainCanvas.tick % 10 + 1;
                }
                actor.destX = event.x;
                actor.destY = event.y;
            }
        }
    }

    // ============================================================
    // KEY INPUT -- arrow keys scroll the free camera

    public final void onKeyInput() {
        // Mode 0 passes input to the hero. Other modes move the free camera 10 px per frame in one
        // direction only, checking keys in the order 0, 2, 1, 3.
        if (viewMode == 0) {
            if (world != null) {
                world.handleInput();
            }
        } else {
            boolean moved = false;
            if (game11.MainCanvas.isKeyHeld(0)) {
                cameraOffsetX += 10;
                moved = true;
            } else if (game11.MainCanvas.isKeyHeld(2)) {
                cameraOffsetX -= 10;
                moved = true;
            } else if (game11.MainCanvas.isKeyHeld(1)) {
                cameraOffsetY += 10;
                moved = true;
            } else if (game11.MainCanvas.isKeyHeld(3)) {
                cameraOffsetY -= 10;
                moved = true;
            }
            if (moved) {
                shakeTimerB = 40;
                // The first move only captures the camera as the base and locks it, with the
                // offsets reset to 0. Later moves clamp base - offset into 0..max. For example,
                // base x 50 and offset 60 give -10, so the offset becomes 50 and the camera sits
                // at 0.
                if (!cameraLocked) {
                    cameraBaseX = game11.ScreenView.camera.x;
                    cameraBaseY = game11.ScreenView.camera.y;
                    cameraOffsetX = 0;
                    cameraOffsetY = 0;
                    cameraLocked = true;
                } else {
                    if (cameraBaseX - cameraOffsetX <= 0) {
                        cameraOffsetX = cameraBaseX;
                    }
                    if (cameraBaseX - cameraOffsetX >= game11.ScreenView.camera.maxX) {
                        cameraOffsetX = cameraBaseX - game11.ScreenView.camera.maxX;
                    }
                    if (cameraBaseY - cameraOffsetY <= 0) {
                        cameraOffsetY = cameraBaseY;
                    }
                    if (cameraBaseY - cameraOffsetY >= game11.ScreenView.camera.maxY) {
                        cameraOffsetY = cameraBaseY - game11.ScreenView.camera.maxY;
                    }
                }
            }
        }
        // The base class input handling runs in every view mode.
        super.onKeyInput();
    }

    // ============================================================
    // PAUSE

    public final void onPause() {
        super.onPause();
        // Special maps pause RaceStage for types 5, 8 and 12 alike. Normal maps pause the chat box
        // in the mode matching viewMode, and only when this screen is current.
        if (!game11.MapData.isNormalMap) {
            if (game11.MapData.mapType == 5 || game11.MapData.mapType == 8 || game11.MapData.mapType == 12) {
                game11.RaceStage.pause();
            }
            return;
        }
        if (game11.MainCanvas.currentScreen == game11.MainCanvas.gameScreen) {
            if (viewMode == 0) {
                chatBox.pauseNormal();
                return;
            }
            chatBox.pauseSpectate();
        }
    }

    // ============================================================
    // STATIC HELPERS

    public static void addPlayerPair(game11.Boat p, boolean sort) {
        // The boat joins layer 3 for the depth merge; passing false leaves the layer unsorted
        // until a later sort.
        boats.add(p);
        game11.MapData.layers[3].add(p);
        if (sort) {
            game11.Util.sortByDepth(game11.MapData.layers[3]);
        }
    }

    public static void removeObject(game11.Boat p) {
        // Removes the boat from both lists it was added to.
        boats.remove(p);
        game11.MapData.layers[3].remove(p);
    }

    public static void addPlayer(game11.Actor p) {
        players.add(p);
    }

    public static game11.MapObject makeHandler(String className, String label) {
        // Returns a new TextObject that shows the label.
        game11.TextObject handler;
        return handler = new game11.TextObject(label);
    }

    public static void clearPlayers() {
        // Marks every actor removed except the hero and kind-10 actors owned by the hero; update
        // then fades and drops them. Boats are cleared and the overlay is reset to none.
        for (int i = 0; i < players.size(); i++) {
            game11.Actor p;
            if ((p = (game11.Actor) players.get(i)) != world && (p.kind != 10 || p.ownerId != ((game11.Actor) world).id)) {
                p.removed = true;
            }
        }
        boats.clear();
        game11.MainCanvas.gameScreen.overlayColor = 0;
        game11.MainCanvas.gameScreen.overlayX = 0;
        game11.MainCanvas.gameScreen.overlayY = 0;
        game11.MainCanvas.gameScreen.overlayW = 0;
        game11.MainCanvas.gameScreen.overlayH = 0;
        game11.MainCanvas.gameScreen.hasOverlayFlag = false;
    }

    public static void removeTypedPlayers() {
        // Drops kind-2 actors immediately; the index steps back so the next entry is still
        // checked.
        for (int i = 0; i < players.size(); i++) {
            game11.Actor p;
            if ((p = (game11.Actor) players.get(i)).kind == 2) {
                players.remove(p);
                i--;
            }
        }
    }

    /**
     * index of the first pooled, unfinished effect, or the list size if none
     */
    public static int findFreeSlot(game11.ObjectList vec) {
        // Used by the effect queue step in update and by the text helpers to place new entries.
        int size = vec.size();
        for (int i = 0; i < vec.size(); i++) {
            game11.Effect item;
            if ((item = (game11.Effect) vec.get(i)).pooled && !item.finished) {
                return i;
            }
        }
        return size;
    }

    public static void spawnEffect(short id, int frame, int x, int y, int speed, byte loops, game11.Actor owner) {
        // The hero's own effects bypass the cap, while other owners' effects are dropped when
        // canSpawnEffect refuses. Accepted effects wait in effectQueue until update moves them
        // into effects.
        if (owner != world && !canSpawnEffect()) {
            return;
        }
        game11.BurstEffect ef = new game11.BurstEffect(id, (byte) frame, x, y, speed, loops, owner);
        effectQueue.add(ef);
    }

    public static void spawnEffect(short id, int frame, int x, int y, byte loops, game11.Actor owner) {
        // Same cap and queueing as the overload above, without the speed argument.
        if (owner != world && !canSpawnEffect()) {
            return;
        }
        game11.BurstEffect ef = new game11.BurstEffect(id, (byte) frame, x, y, loops, owner);
        effectQueue.add(ef);
    }

    public static void spawnEffect(short id, int frame, int x, int y, int offsetX, int offsetY, byte loops, game11.Actor owner) {
        // Same cap and queueing, with an extra offset passed to the burst.
        if (owner != world && !canSpawnEffect()) {
            return;
        }
        game11.BurstEffect ef = new game11.BurstEffect(id, (byte) frame, x, y, offsetX, offsetY, loops, owner);
        effectQueue.add(ef);
    }

    public static void spawnEffect(short cfgId, int level, int x, int y, short skillA, byte skillB, byte dir, game11.Actor owner) {
        // Same cap and queueing, passing skill values, a direction and 0 as the final skill
        // argument.
        if (owner != world && !canSpawnEffect()) {
            return;
        }
        game11.BurstEffect ef = new game11.BurstEffect(cfgId, (byte) level, x, y, skillA, skillB, dir, owner, 0);
        effectQueue.add(ef);
    }

    /**
     * same as spawnEffect but returns the effect instead of queueing it
     */
    public static game11.Effect spawnEffectRef(short cfgId, int level, int x, int y, short skillA, byte skillB, byte dir, game11.Actor owner) {
        // Not capped and not queued; the caller has to place the returned effect itself.
        game11.BurstEffect ef;
        return ef = new game11.BurstEffect(cfgId, (byte) level, x, y, skillA, skillB, dir, owner, 0);
    }

    public static void spawnEffect(short cfgId, int level, int x, int y, short skillA, byte skillB, byte dir, game11.Actor owner, int skill) {
        // Same as the capped skill overload, but passes the given skill value instead of 0.
        if (owner != world && !canSpawnEffect()) {
            return;
        }
        game11.BurstEffect ef = new game11.BurstEffect(cfgId, (byte) level, x, y, skillA, skillB, dir, owner, skill);
        effectQueue.add(ef);
    }

    public static void spawnItemEffect(game11.SkillCast item, game11.Actor owner, game11.ObjectList teammates) {
        // Skill effects are queued without the cap check.
        game11.SkillEffect fx = new game11.SkillEffect(item.skillId, 0, owner, teammates);
        GameScreen.effectQueue.add(fx);
    }

    public static void spawnItemEffect(short cfg, game11.Actor owner, game11.HitInfo target, int skillA, int skillB) {
        game11.ObjectList target2;
        (target2 = new game11.ObjectList()).add(target);
        game11.SkillEffect fx = new game11.SkillEffect(-1, 0, owner, target2, skillA, skillB);
        GameScreen.effectQueue.add(fx);
    }

    public static void spawnItemEffect(game11.SkillCast item, game11.Actor owner) {
        // Position and power are taken from the cast itself.
        game11.SkillEffect fx = new game11.SkillEffect(item, owner, item.posX, item.posY, item.power);
        GameScreen.effectQueue.add(fx);
    }

    public static void addText(String text, int color, int y, byte type) {
        // Goes straight into numbers, reusing the first pooled, unfinished slot or appending.
        game11.TextEffect fx = new game11.TextEffect(text, color, y, type);
        int slot;
        if ((slot = findFreeSlot(numbers)) == numbers.size()) {
            numbers.add(fx);
            return;
        }
        numbers.insert(fx, slot);
    }

    /**
     * spawn text with a sprite icon
     */
    public static void addTextWithSprite(String text, int color, int y, byte type, k.bQ sprite, int spFrame) {
        // Same placement as addText, with a sprite frame shown beside the text.
        game11.TextEffect fx = new game11.TextEffect(text, color, y, type, sprite, spFrame);
        int slot;
        if ((slot = findFreeSlot(numbers)) == numbers.size()) {
            numbers.add(fx);
            return;
        }
        numbers.insert(fx, slot);
    }

    public static void addIcon(int x, int y, int spriteId, int spFrame, byte type) {
        // Same placement as addText, for an icon placed at a point.
        game11.TextEffect fx = new game11.TextEffect(x, y, spriteId, spFrame, type);
        int slot;
        if ((slot = findFreeSlot(numbers)) == numbers.size()) {
            numbers.add(fx);
            return;
        }
        numbers.insert(fx, slot);
    }

    public static game11.Effect spawnBolt(short cfgId, int level, int x, int y, byte loops, game11.Actor owner) {
        // Builds a burst at the point with frame 0 and no owner, and returns it without queueing.
        game11.BurstEffect ef;
        return ef = new game11.BurstEffect(cfgId, (byte) 0, x, y, loops, null);
    }

    public static game11.Effect spawnBoltWide(short cfgId, int level, int centerX, int centerY, int spread, int range) {
        game11.BurstEffect ef;
        // Returns an unqueued burst centred on the point with no owner.
        return ef = new game11.BurstEffect(cfgId, (byte) level, centerX, centerY, spread, range, (byte) 0, null);
    }

    public static game11.Effect spawnBoltFixed(short cfgId, int level, int x, int y, int spread, byte loops, game11.Actor owner) {
        game11.BurstEffect ef;
        return ef = new game11.BurstEffect((short) 144, (byte) 1, x, y, 2300, (byte) 0, null);
    }

    public static void clearSparks() {
        // Leaves spark mode and clears the highlight flag that spark mode uses to pick which
        // actors to draw.
        sparkMode = 0;
        sparks.clear();
        for (int i = 0; i < players.size(); i++) {
            game11.Actor p;
            if ((p = (game11.Actor) players.get(i)).highlighted) {
                p.highlighted = false;
            }
        }
    }

    public static void resetSparks() {
        // Creates height / 10 sparks (24 on a 240 px screen) and turns spark mode on.
        int count = game11.ScreenSize.height / 10;
        sparkMode = 1;
        sparks.clear();
        for (int i = 0; i < count; i++) {
            game11.Fragment spark;
            initSpark(spark = new game11.Fragment());
            sparks.add(spark);
        }
    }

    private static game11.Fragment initSpark(game11.Fragment spark) {
        // dx is negative, between -25 and -35. Width is between 16 and 30, and height is
        // randomBetween(2, 7) halved with integer division. random(4) == 3 picks the second
        // colour. Inside the bright band the variant comes from random(4) and elsewhere from
        // random(10); paint draws only variants 0 and 1.
        spark.dx = -game11.Util.randomBetween(25, 35);
        spark.width = game11.Util.randomBetween(16, 30);
        spark.height = game11.Util.randomBetween(2, 7) / 2;
        spark.color = -806463;
        if (game11.Util.random(4) == 3) {
            spark.color = -985749;
        }
        if (spark.y >= game11.ScreenSize.height / 4 * 3 - barHalf - 12 && spark.y <= game11.ScreenSize.height / 4 * 3 + barHalf + 12) {
            spark.variant = game11.Util.random(4);
        } else {
            spark.variant = game11.Util.random(10);
        }
        return spark;
    }

    // ============================================================
    // VIEW MODE

    public final void setMode(byte viewMode) {
        // Always resets the free camera. A non-zero mode also clears spectateTarget, sets
        // wasHovering, puts the title and map buttons on the soft keys, and seeds the free camera
        // base from the camera's target after moving toward the hero.
        GameScreen.viewMode = viewMode;
        cameraLocked = false;
        cameraOffsetX = 0;
        cameraOffsetY = 0;
        if (GameScreen.viewMode != 0) {
            wasHovering = true;
            spectateTarget = null;
            super.centerCommand = null;
            this.leftCommand = this.titleButton;
            this.rightCommand = this.mapButton;
            game11.ScreenView.camera.moveTo(world.x - game11.ScreenSize.width / 2, world.y - (game11.ScreenSize.height / 3 << 1));
            cameraBaseX = game11.ScreenView.camera.targetX;
            cameraBaseY = game11.ScreenView.camera.targetY;
        }
    }

    public static void setPlayerLocked(boolean locked) {
        cameraFollow = locked;
    }

    /**
     * spawn a hit fragment near the given point
     */
    public static void spawnBurstAt(byte direction, int tx, int ty, int speed, byte color) {
        // Skipped in low effects mode or when more than 100 bursts exist. The point is jittered,
        // type is color % 2, and lifetime is shorter (8..15 instead of 15..25) once 50 bursts
        // exist.
        if (!game11.MainCanvas.lowEffects && hitEffects.size() <= 100) {
            game11.Fragment burst;
            (burst = new game11.Fragment(tx + game11.Util.randomDelta(2), ty + game11.Util.randomDelta(2))).kind = 0;
            burst.type = color % 2;
            if (hitEffects.size() < 50) {
                burst.lifetime = game11.Util.randomBetween(15, 25);
            } else {
                burst.lifetime = game11.Util.randomBetween(8, 15);
            }
            burst.variant = speed;
            hitEffects.add(burst);
            return;
        }
    }

    /**
     * spawn a hit spark
     */
    public static void spawnHit(short chunkId, int x, int y, int loops) {
        // Queues effect 157 at the point with no owner, so canSpawnEffect can refuse it.
        spawnEffect((short) 157, 0, x, y, (byte) loops, null);
    }

    public static void addMarker(int x, int y) {
        game11.EventMarker marker = new game11.EventMarker(x, y);
        GameScreen.markers.add(marker);
    }

    public static void sendChat(String msg) {
        game11.Network.getInstance().sendNameRequest(msg);
    }

    public static void sendPrivateChat(String msg) {
        // Opens a conversation under the name and adds a second one tagged as a friend when
        // OptionsDialog lists the name under 1. It then logs an entry and opens the messenger.
        game11.MainCanvas.messenger.addConversation(msg, "", "", (byte) 0, true);
        if (game11.OptionsDialog.isListed(1, msg)) {
            game11.MainCanvas.messenger.addConversation(msg, "", game11.Text.friendTag, (byte) 0, true);
        }
        game11.Friend.addMessage(-1, (byte) 2, msg, "", 0, 0);
        game11.MainCanvas.messenger.open(game11.MainCanvas.gameScreen);
    }

    public static boolean isDisabled(byte buttonType) {
        // Type 0 follows allowMoves, type 1 allowItems and type 2 allowSkills; other types are
        // disabled only through allDisabled.
        if (allDisabled) {
            return true;
        }
        if (buttonType == 0 && !allowMoves) {
            return true;
        }
        if (buttonType == 1 && !allowItems) {
            return true;
        }
        if (buttonType == 2 && !allowSkills) {
            return true;
        }
        return false;
    }

    private static boolean isBattleMode() {
        // True only on maps 100 and 101; update passes it to the camera's scrollTo.
        if (game11.MainCanvas.map.mapId != 100 && game11.MainCanvas.map.mapId != 101) {
            return false;
        }
        return true;
    }

    /**
     * find nearest targetable actor within 160px
     */
    public static short findNearbyPlayerId() {
        // A target with positive threat wins. Otherwise this returns the first non-removed actor
        // in list order with positive threat within 160 px, which need not be the closest. It
        // returns -1 when no actor qualifies.
        if (target != null && target.threat > 0) {
            return target.id;
        }
        for (int i = 0; i < players.size(); i++) {
            game11.Actor p;
            if (!(p = (game11.Actor) players.get(i)).removed && p.threat > 0) {
                int dist = game11.Actor.distanceBetween(world.x, world.y, p.x, p.y);
                if (dist <= 160) {
                    return p.id;
                }
            }
        }
        return -1;
    }

    public static void spawnCompressed(short eventId, int skillA, int skillB) {
        game11.Particle particle = new game11.Particle(eventId, skillA, skillB);
        GameScreen.particles.add(particle);
    }

    public static game11.MoveEvent findPendingEvent(short id, byte kind) {
        // Returns the first unhandled queued move with that id and kind, or null.
        for (int i = 0; i < objMoves.size(); i++) {
            game11.MoveEvent event;
            if (!(event = (game11.MoveEvent) objMoves.get(i)).handled && event.id == id && event.kind == kind) {
                return event;
            }
        }
        return null;
    }

    public static game11.Actor findPlayerById(short id) {
        // Linear search that skips null entries; returns null when no id matches.
        for (int i = 0; i < players.size(); i++) {
            game11.Actor p;
            if ((p = (game11.Actor) players.get(i)) != null && p.id == id) {
                return p;
            }
        }
        return null;
    }

    public static void clears() {
        // Releases all static state. Afterwards the lists are null, so cinitclone must run again
        // before the screen is used.
        world = null;
        target = null;
        selected = null;
        lastTarget = null;
        players = null;
        effectQueue = null;
        effects = null;
        numbers = null;
        boats = null;
        objMoves = null;
        objFires = null;
        particles = null;
        currentHandler = null;
        fallbackHandler = null;
        chatBox = null;
        menuTarget = null;
        menuExtra = null;
        menuCommand = null;
        readyCount = 0;
        cameraLocked = false;
        cameraFollow = false;
        isTargeting = false;
        cameraOffsetX = 0;
        cameraOffsetY = 0;
        cameraBaseX = 0;
        cameraBaseY = 0;
        shakeTimerB = 0;
        shakeTimer = 0;
        effectLayerA = null;
        effectLayerB = null;
        viewMode = 0;
        spectateTarget = null;
        wasHovering = false;
        isRunning = false;
        showChatMenu = false;
        showNames = false;
        showHealth = false;
        markers = null;
        roundState = 0;
        roundTimer = 0;
        targetTimer = 0;
        bannerOffset = 0;
        widgets = null;
        started = false;
        lockAll = false;
        showTitle = false;
        hasOverlay = false;
        allowItems = false;
        allowSkills = false;
        allDisabled = false;
        allowMoves = false;
        lastModeFlag = false;
        hasPrompt = false;
        ignoreInput = false;
        pendingFlag = false;
        wasLoaded = false;
        container = null;
        showFps = false;
        sparkMode = 0;
        shakeX = 0;
        shakeY = 0;
        sparks = null;
        barHalf = 0;
        activeEffectCount = 0;
        idleTicks = 0;
        hitEffects = null;
    }

    private void paintCommandBarSuper(game11.Painter g) {
        // Lets the spectate branch of paint call the base command bar directly.
        super.paintCommandBar(g);
    }
}
