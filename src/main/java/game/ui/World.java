/*
 * Runs the in-game map screen: it keeps the shared world state in static fields, advances that
 * state once per tick in onLoad, paints it in drawScreen and turns button ids into actions in
 * onCommand. Network-side code feeds it through queues: position updates go into objMoves,
 * skill-cast packets into objFires, and new effects into pendingEffects. onLoad drains all three,
 * updates players and effects, and then positions the camera. drawScreen paints the map layers in
 * a fixed depth order and merges players with the layer 3 map objects by y. The static block calls
 * cinitclone, and clears() nulls every collection, so cinitclone must run again before the screen
 * is used after clears().
 */
package game.ui;

import game.ui.com.silvershield.onepiece.GameMidlet;

public final class World
    extends BaseScreen
{

    /**
     * The local player. Distance checks, camera following and the effect budget exemption all
     * measure against this object, and many draw and update paths read it without a null check.
     */
    public static Player gameState;
    /**
     * Current target. Command 0 attacks only while it is non-null and not gone, and onLoad resets
     * it and the center soft key once isGone() reports true.
     */
    public static Enemy focusPlayer;
    /**
     * Subject of the social commands (invite, trade, chat, report, block, party, pvp). Each of
     * those cases does nothing when it is null.
     */
    public static Enemy selectedPlayer;
    /**
     * Opponent shown by drawVersus. In watchMode, onLoad fills it with the first other kind-0
     * player it meets while it is still null.
     */
    public static Enemy spectatedPlayer;
    /**
     * Every live entity on the map: players, ships and dropped items. drawScreen sorts it by depth
     * each frame, and onLoad drops entries marked removed, either at once or after their
     * lingerTicks run out.
     */
    public static ObjectList players;
    /**
     * Staging queue for new effects. Each addEffect and addSkillEffect call appends here. onLoad
     * moves entries that report isReady() into effects and throws away the rest.
     */
    private static ObjectList pendingEffects;
    /**
     * Active effects, drawn in passes by layer (-1, 0, 1). Entries that are idle but not finished
     * count as free positions for findFreeSlot, and onLoad removes null or finished ones.
     */
    public static ObjectList effects;
    /**
     * Floating text and damage numbers. They use the same free-slot placement as effects and are
     * drawn in two passes, layer 0 and then layer 1.
     */
    public static ObjectList numbers;
    /**
     * Boats on the map. addBoat and removeBoat keep each boat in this list and in
     * Collision.layers[3] together.
     */
    public static ObjectList boats;
    /**
     * Queue of Projectile position updates. onLoad drains it from the head each tick and passes
     * each entry not marked handled to applyObjMove.
     */
    public static ObjectList objMoves;
    /**
     * Queue of raw PacketBuffer skill-cast messages. onLoad parses them in order and only while
     * GameScreen2.ready is true.
     */
    public static ObjectList objFires;
    /**
     * SkillEffect instances. Each is drawn behind the players (drawBack) and in front of them
     * (drawFront), and onLoad removes it once finished.
     */
    private static ObjectList comboEffects;
    /**
     * Merge cursors into players and Collision.layers[3]. drawScreen resets both to 0 every frame.
     */
    private int playerCursor;
    private int spriteCursor;
    private Enemy currentPlayer;
    /**
     * Reused when every player has been drawn. Its y is set to 10000 before each merge, so every
     * remaining map object compares as behind it and gets drawn.
     */
    private Enemy sentinelPlayer = new Enemy();
    /**
     * Holds the map object under consideration in the merge. drawLayer also writes it as a side
     * effect.
     */
    private static MapObject currentSprite;
    /**
     * Reused when every layer 3 object has been drawn. drawScreen sets its y to 10000 so the
     * remaining players win the comparison.
     */
    private static MapObject defaultSprite;
    /**
     * HUD helper that draws the joystick, hints and cursor and handles touch input for both normal
     * and spectator modes.
     */
    public static ChatBox cursorSprite;
    public Button attackButton;
    public Button quitButton;
    public Button requestButton;
    public Button infoButton;
    public Button respawnButton;
    public Button reviveButton;
    public Button quickReviveButton;
    public Button itemsButton;
    public Button inviteButton;
    public Button closeChatButton;
    private Button friendsButton;
    public Button chatButton;
    public Button settingsButton;
    public Button mainMenuButton;
    public Button tradeButton;
    public Button profileButton;
    public Button rankingButton;
    public Button friendListButton;
    public Button touchModeButton;
    public Button pvpButton;
    public Button quitOptionsButton;
    public Button addFriendButton;
    public Button spectateButton;
    public Button spectateListButton;
    public Button backButton;
    public Button findButton;
    public Button reportButton;
    public Button accountButton;
    private Button accountSubmitButton;
    private Button reviveMenuButton;
    public Button partyButton;
    public Button partyJoinButton;
    public Button partyInviteButton;
    private Button autoAttackButton;
    private Button pointsButton;
    private Button itemGridButton;
    private Button equipmentToggleButton;
    private Button titlesToggleButton;
    private Button quickFriendButton;
    public Button quickSlotButton;
    public Button emoteButton;
    public Button duelButton;
    public Button lockChatButton;
    private Button chatToggleButton;
    private Button blockListButton;
    public Button blockButton;
    public Button eventButton;
    private Button effectsToggleButton;
    private Button othersToggleButton;
    public static Button interactButton;
    public static Button extraButton;
    public static Button sendChatButton;
    /**
     * Number of marked entries in the friend screen, recomputed from scratch by
     * updateSelectedCount.
     */
    public static int markedFriendCount;
    /**
     * Set by handleInput on the first pan key in a non-zero gameMode. While it is true the camera
     * scrolls to cameraBase minus cameraOffset, and setGameMode clears it again.
     */
    public static boolean freeCamera;
    public static boolean cameraLocked;
    public static boolean watchMode;
    /**
     * Pan distance from the base point. The camera target is cameraBaseX - cameraOffsetX, so a
     * positive offset moves the view left or up.
     */
    public static int cameraOffsetX;
    public static int cameraOffsetY;
    /**
     * Camera position captured when free panning starts. setGameMode also sets it to the camera
     * target on self when it enters a non-zero mode.
     */
    public static int cameraBaseX;
    public static int cameraBaseY;
    public static int cameraMoveTicks;
    public static int spareCounter;
    public static Overlay frontLayer;
    public static Overlay backLayer;
    /**
     * 0 is normal play: keys drive the local player and the camera follows them. Any other value
     * means spectating: keys pan the camera, the soft keys switch to the spectate buttons and the
     * spectator HUD is drawn.
     */
    public static byte gameMode;
    /**
     * Player the camera follows in a non-zero gameMode. It is set by command 31 and cleared by
     * command 32. When it is null the camera uses the free scroll position.
     */
    public static Enemy targetPlayer;
    public static boolean modeChanged;
    public static boolean eventPending;
    public static boolean chatEnabled;
    /**
     * View toggles for commands 60 and 61. With showEffects off the effect, combo and number
     * passes are skipped. With showOthers off, other kind-0 players are drawn with drawSimple.
     */
    private static boolean showEffects;
    private static boolean showOthers;
    private InputDialog inputDialog;
    private InputDialog accountDialog;
    public static ObjectList tutorialSteps;
    /**
     * cinitclone sets it to -1. Command 6 resumes the tutorial only when it equals 10, 14, 15 or
     * 16.
     */
    public static int tutorialStep;
    public static int tutorialCounter;
    /**
     * While above zero and more than one entity is present, onLoad points the camera at another
     * entity instead of the local player. It counts down once per tick.
     */
    public static int cameraFocusTicks;
    /**
     * Vertical shift added to the HUD info block and to the boss panels.
     */
    public static int hudOffsetY;
    /**
     * QuestEntry records. Each one is drawn in the map and as a panel with hp and mp gauges on the
     * right edge of the HUD.
     */
    public static ObjectList bigBossList;
    public static boolean hudVisible;
    public static boolean hudDimmed;
    public static boolean autoAttackOn;
    public static boolean inCutscene;
    public static boolean showMainHud;
    public static boolean showPlayerBars;
    public static boolean hideAllHud;
    public static boolean showMenuHud;
    public static boolean bossActive;
    public static boolean bossWarning;
    public static boolean eventActive;
    public static boolean eventWarning;
    public static boolean eventDone;
    public static Panel activePanel;
    public static boolean dialogOpen;
    /**
     * Fade rectangle drawn right after the tile map. fullFade shades the whole map (columns and
     * rows times 24), otherwise a rectangle is faded only when fadeWidth is above zero.
     * clearOtherPlayers zeroes all of these.
     */
    public int fadeX;
    public int fadeY;
    public int fadeWidth;
    public int fadeHeight;
    public int fadeColor;
    public boolean fullFade = false;
    /**
     * Non-zero while a sea voyage is shown. drawScreen then paints the sky-and-sea band instead of
     * the map, and onLoad moves the sparks.
     */
    public static byte gameMode2;
    /**
     * Shake offsets. drawScreen recomputes them every frame before it translates the canvas.
     */
    public static int shakeX;
    public static int shakeY;
    /**
     * Voyage streak particles, created by startVoyage and recycled in onLoad once they leave the
     * left edge.
     */
    private static ObjectList sparks;
    /**
     * Half-height of the sea band, fixed at a sixth of the view height by cinitclone.
     */
    private static int barHeight;
    /**
     * Number of non-idle effects updated in the latest tick. canSpawnEffect compares it against
     * the effect budget.
     */
    private static int activeCount;
    /**
     * Ticks counted while tipState is 1 and this screen is in front without a dialog. At 50 ticks,
     * onLoad triggers the block list button.
     */
    private static int idleTicks;
    /**
     * Dust puffs, capped at 100 by addDust and aged out in onLoad.
     */
    private static ObjectList dustParticles;

    static
    {
        // Registration comes first, then all field setup is delegated to cinitclone. That lets
        // clears() followed by cinitclone() return the class to its starting state.
        Static.regClass(102);
        cinitclone();
    }

    /**
     * Creates every shared list and the local Player, and sets the view and HUD flags to their
     * defaults (effects, others and chat shown, auto attack on, tutorial step -1).
     */
    public static void cinitclone()
    {
        gameState = new Player();
        focusPlayer = null;
        spectatedPlayer = null;
        players = new ObjectList("GameScreen.vecPlayers");
        pendingEffects = new ObjectList("GameScreen.vecEffTam");
        effects = new ObjectList("GameScreen.vecEffect");
        numbers = new ObjectList("GameScreen.vecNum");
        boats = new ObjectList("GameScreen.vecBoat");
        objMoves = new ObjectList("GameScreen.vecObjMove");
        objFires = new ObjectList("GameScreen.vecObjFire");
        comboEffects = new ObjectList();
        defaultSprite = new MapObject();
        cursorSprite = new ChatBox();
        markedFriendCount = 0;
        freeCamera = false;
        cameraLocked = false;
        watchMode = false;
        spareCounter = 0;
        gameMode = 0;
        targetPlayer = null;
        modeChanged = false;
        eventPending = false;
        chatEnabled = true;
        showEffects = true;
        showOthers = true;
        tutorialStep = -1;
        tutorialCounter = 0;
        hudOffsetY = 0;
        bigBossList = new ObjectList("GameScreen.vecBigBossLittleGraden");
        new ObjectList("GameScreen.getItemLittle");
        hudVisible = true;
        hudDimmed = false;
        autoAttackOn = true;
        inCutscene = false;
        showMainHud = true;
        showPlayerBars = true;
        hideAllHud = false;
        showMenuHud = true;
        bossActive = false;
        bossWarning = false;
        eventActive = false;
        eventWarning = false;
        eventDone = false;
        gameMode2 = 0;
        shakeX = 0;
        shakeY = 0;
        sparks = new ObjectList();
        // Example: with a 320-pixel view this gives 53. The value is computed once here, so a
        // later change to the view height does not change it.
        barHeight = GameView.height / 6;
        idleTicks = 0;
        dustParticles = new ObjectList();
    }

    /**
     * Prepares the screen each time it is shown. It clears the shared world's soft keys,
     * re-applies the current game mode, empties the dust, opens any pending Player panels, and
     * flags the party panel for redraw if a member has a notice.
     */
    public final void activate()
    {
        // The keys are cleared on GameState.world, the shared instance, rather than on this.
        // setGameMode then restores the spectate keys in a non-zero mode.
        GameState.world.rightCommand = null;
        GameState.world.leftCommand = null;
        GameState.world.centerCommand = null;
        // onLoad steps the ChatBox animation each tick until animStep drops to -5, so resetting it
        // to 0 replays that animation on every activation.
        ChatBox.animStep = 0;
        super.activate();
        GameState.nextScreen = null;
        // Re-running setGameMode with the same mode drops any free-camera pan left over from the
        // last visit.
        setGameMode(gameMode);
        dustParticles.removeAllElements();
        // pendingFlags works like a pair of flags: 1 opens panel 7, 2 opens the pending panel, and
        // 3 does both. Nothing opens until the tile map is ready.
        if (GameState.tileMap.isReady())
        {
            if (Player.pendingFlags == 1 || Player.pendingFlags == 3)
            {
                Player.open((byte)7);
            }
            if (Player.pendingFlags == 2 || Player.pendingFlags == 3)
            {
                Player.openPending();
            }
        }
        // Nulling it lets onLoad create a fresh quick-add button the next time cameraFocusTicks is
        // running.
        quickFriendButton = null;
        updateSelectedCount();
        ListPanel.needsRedraw = false;
        // Stops at the first member with a notice. The return is the last statement, so nothing
        // after it is skipped.
        if (gameState.party != null && GameState.listPanel != null)
        {
            for (int i = 0; i < GameState.listPanel.members.size(); i++)
            {
                MemberEntry entry;
                if ((entry = (MemberEntry)GameState.listPanel.members.elementAt(i)).hasNotice)
                {
                    ListPanel.needsRedraw = true;
                    return;
                }
            }
        }
    }

    /**
     * Marks the global screen state as 2 when this screen's mode is applied.
     */
    public final void applyMode()
    {
        GameState.screenState = 2;
    }

    /**
     * Counts Friend entries whose marked flag is set. The count stays 0 when the friend screen or
     * its item list is null, and the cast means friendScreen must be a ScrollMenu2.
     */
    public static void updateSelectedCount()
    {
        markedFriendCount = 0;
        if (GameState.friendScreen != null && ((ScrollMenu2)GameState.friendScreen).items != null)
        {
            for (int nI = 0; nI < ((ScrollMenu2)GameState.friendScreen).items.size(); nI++)
            {
                Friend friend;
                if ((friend = (Friend)((ScrollMenu2)GameState.friendScreen).items.elementAt(nI)).marked)
                {
                    markedFriendCount++;
                }
            }
        }
    }

    /**
     * Each Button carries an id that becomes onCommand's nId and an optional argument that becomes
     * nI. Several buttons share ids: backButton and closeChatButton both map to 13.
     */
    public World()
    {
        attackButton = new Button(Strings.attack, 0, this);
        quitButton = new Button(Strings.quit, 1, this);
        quitOptionsButton = new Button(Strings.quitOptions, 2, 0, this);
        requestButton = new Button(Strings.request, 3, 1, this);
        infoButton = new Button(Strings.confirm, 27, 2, this);
        addFriendButton = new Button(Strings.addFriend, 28, this);
        respawnButton = new Button(Strings.respawn, 6, 0, this);
        reviveButton = new Button(Strings.revive, 7, 0, this);
        quickReviveButton = new Button(Strings.quickRevive, 8, 0, this);
        interactButton = new Button(Strings.interact, 9, 0, this);
        itemsButton = new Button(Strings.items, 10, 0, this);
        inviteButton = new Button(Strings.invite, 11, 0, this);
        sendChatButton = new Button(Strings.send, 12, 0, this);
        closeChatButton = new Button(Strings.closeChat, 13, 0, this);
        backButton = new Button(Strings.confirm, 13, 0, this);
        friendsButton = new Button(Strings.friends, 14, 0, this);
        chatButton = new Button(Strings.friends, 15, 0, this);
        settingsButton = new Button(Strings.settings, 16, 0, this);
        mainMenuButton = new Button(Strings.ok, 17, 0, this);
        tradeButton = new Button(Strings.trade, 20, this);
        profileButton = new Button(Strings.profile, 21, this);
        rankingButton = new Button(Strings.ranking, 22, this);
        friendListButton = new Button(Strings.friendList, 23, this);
        friendListButton.highlighted = true;
        touchModeButton = new Button(Strings.touchMode, 24, this);
        pvpButton = new Button(Strings.pvp, 26, this);
        spectateButton = new Button(Strings.settings, 29, this);
        // applyIcon returns the button to use, so the field has to be reassigned. Only touch
        // screens get the icon version.
        if (GameState.touchScreen)
        {
            spectateButton = BasePacketHandler.applyIcon(spectateButton, 1);
        }
        spectateListButton = new Button(Strings.confirm, 30, this);
        findButton = new Button(Strings.findPlayer, 33, this);
        reportButton = new Button(Strings.report, 35, this);
        accountButton = new Button((new StringBuilder()).append(Strings.changeLabel).append(" ").append(Strings.accountLabel).toString(), 36, this);
        accountSubmitButton = new Button(Strings.accountTitle, 37, this);
        new Button(Strings.confirm, 38, this);
        reviveMenuButton = new Button(Strings.reviveOptions, 39, this);
        partyButton = new Button(Strings.party, 40, this);
        partyInviteButton = new Button(Strings.partyInvite, 41, this);
        partyJoinButton = new Button(Strings.partyJoin, 42, this);
        autoAttackButton = new Button(Strings.autoAttack, 43, this);
        quickFriendButton = new Button(Strings.addFriend, 47, this);
        quickSlotButton = new Button(Strings.quickSlot, 48, this);
        emoteButton = new Button(Strings.emote, 49, this);
        duelButton = new Button(Strings.interact, 52, this);
        lockChatButton = new Button("LockChat", 53, this);
        chatToggleButton = new Button(Strings.chat, 55, this);
        blockListButton = new Button(Strings.blockList, 57, this);
        blockButton = new Button(Strings.block, 58, this);
        eventButton = new Button(Strings.event, 59, this);
        effectsToggleButton = new Button(Strings.effects, 60, this);
        othersToggleButton = new Button(Strings.others, 61, this);
        new Button(Strings.others, 62, this);
        // Keypad devices get attack and respawn as their left and right soft keys. Touch devices
        // leave both empty here.
        if (!GameState.touchScreen)
        {
            leftCommand = attackButton;
            rightCommand = respawnButton;
        }
        new BossStage();
    }

    /**
     * Routes a button press: nId selects the action and nI is the button's argument. Most actions
     * send a request through Network2, open a menu or dialog, or flip a static flag.
     */
    public final void onCommand(int nId, int nI)
    {
        switch (nId)
        {
        case 0:
            if (focusPlayer != null && !focusPlayer.isGone())
            {
                gameState.attackFocus();
            }
            break;
        // Builds a two-entry dialog. The first button has id 2 and argument 1. The second is
        // quitOptionsButton, with id 2 and argument 0.
        case 1:
            ObjectList quitList = new ObjectList();
            quitList.addElement(new Button(Strings.quit, 2, 1, this));
            quitList.addElement(quitOptionsButton);
            GameState.showDialog(Strings.quitTitle, quitList, true);
            break;
        // Two-step quit. Argument 0 shows a confirmation whose button carries argument 2, argument
        // 1 requests 1 and argument 2 requests 0. Example: quitOptionsButton (0) opens the
        // confirmation, and its button (2) sends request((byte)0).
        case 2:
            if (nI == 0)
            {
                GameState.showDialog(Strings.quitConfirm, new Button(Strings.quitOptions, 2, 2, this), true);
            } else
            if (nI == 1)
            {
                Network2.getInstance().request((byte)1);
                GameState.closeDialog();
            } else
            if (nI == 2)
            {
                Network2.getInstance().request((byte)0);
                GameState.closeDialog();
            }
            break;
        case 3:
            Network2.getInstance().sendCommand((byte)nI);
            break;
        case 4:
            GameState.menu.open(buildCommandList(), 2, Strings.respawn);
            break;
        // Argument -1 comes from the revive-here button and 3 to 8 from the named locations built
        // by case 7. It is sent as a byte along with 0.
        case 5:
            Network2.getInstance().send((byte)nI, (byte)0);
            GameState.closeDialog();
            break;
        // After asking the server to respawn, the status bar is reset, the revive screen is shown,
        // the player's state is refreshed and the keys are cleared, so input held while dead does
        // not carry over.
        case 6:
            Network2.getInstance().sendRespawn();
            GameState.statusBar.setMode((byte)0);
            GameState.reviveScreen.show(this);
            gameState.refreshState();
            GameState.clearKeys();
            if (tutorialStep == 10 || tutorialStep == 14 || tutorialStep == 15 || tutorialStep == 16)
            {
                TutorialStep.onResume(true);
            }
            break;
        // Refused while hp is 0 or below. Otherwise it lists seven revive options: index -1
        // becomes argument -1, and indexes 0 to 5 become arguments 3 to 8 with names
        // reviveNames[3..8] and icon frames 9, 12, … 24.
        case 7:
            if (gameState.hp <= 0)
            {
                GameState.showMessage(Strings.cannotRevive);
                break;
            }
            ObjectList list = new ObjectList();
            for (int i = -1; i < 6; i++)
            {
                Button button;
                if (i == -1)
                {
                    button = new Button(Strings.reviveHere, 5, -1, this);
                } else
                {
                    (button = new Button(Strings.reviveNames[i + 3], 5, i + 3, this)).setIcon(BasePacketHandler.iconSheet, 3, (i + 3) * 3, 0);
                }
                list.addElement(button);
            }
            GameState.menu.open(list, 2, Strings.revive);
            break;
        // Toggles automatic revive: when reviveMode is 0 it sends -1 and reports on, otherwise it
        // sends 0 and reports off. Refused while hp is 0 or below.
        case 8:
            if (gameState.hp <= 0)
            {
                GameState.showMessage(Strings.cannotRevive);
                break;
            }
            if (gameState.reviveMode == 0)
            {
                Network2.getInstance().send((byte)-1, (byte)0);
                ChatBox.showNotice(Strings.autoReviveOn, Fonts.notice);
            } else
            {
                Network2.getInstance().send((byte)0, (byte)0);
                ChatBox.showNotice(Strings.autoReviveOff, Fonts.notice);
            }
            break;
        case 9:
            if (focusPlayer != null)
            {
                focusPlayer.interact();
            }
            break;
        // Does nothing when the player has no items. buildCommandList hides the items button on
        // the same condition.
        case 10:
            if (Player.items.size() > 0)
            {
                ItemMenu.getInstance().reload();
                ItemMenu.getInstance().show(GameState.world);
            }
            break;
        case 11:
            if (selectedPlayer != null)
            {
                Network2.getInstance().sendInvite((byte)0, selectedPlayer.id);
            }
            break;
        // The input is hidden first, but the text field is read afterwards and still holds the
        // text. A non-empty line is sent, and an empty one opens the chat history instead.
        case 12:
            GameState.chatInput.hide();
            if (GameState.chatInput.textField.getText().length() > 0)
            {
                GameState.chatInput.send(false, (byte)0, GameState.chatInput.textField.getText(), GameState.chatInput.targetField.getText());
                break;
            }
            GameState.chatScreen.history.open();
            break;
        case 13:
            Sprites.selectedIndex = -1;
            GameState.chatInput.hide();
            break;
        case 14:
            GameState.messageScreen.show(GameState.world);
            break;
        case 15:
            if (selectedPlayer != null)
            {
                openChat(selectedPlayer.name);
            }
            break;
        case 16:
            ObjectList nL = buildMainMenu();
            GameState.menu.open(nL, 2, Strings.settings);
            break;
        // Opens the main menu only while this screen is in front with no dialog and the main menu
        // closed, and only when Player.hideSelf is off.
        case 17:
            if (GameState.currentScreen == this && !GameState.mainMenu.visible && GameState.activeDialog == null && !Player.hideSelf)
            {
                Manager.getInstance().openMenu();
            }
            break;
        // While the new-points notice is set, the first press only clears the notice, saves that
        // and rebuilds the menu labels. A later press opens the allocation screen, activated
        // before it is shown.
        case 18:
            if (Player.newPoints)
            {
                Player.newPoints = false;
                Logger.savePointsNotice();
                refreshMainMenu();
                break;
            }
            AllocationScreen allocationScreen;
            (allocationScreen = new AllocationScreen()).activate();
            GameState.showScreen(allocationScreen);
            break;
        case 19:
            OptionsScreen optionsScreen;
            (optionsScreen = new OptionsScreen()).activate();
            GameState.showScreen(optionsScreen);
            break;
        case 20:
            if (selectedPlayer != null)
            {
                Network2.getInstance().send((byte)0, selectedPlayer.id);
            }
            break;
        // Uses the cached info panel once it is initialized, otherwise asks the server for the
        // data.
        case 21:
            if (PlayerInfoPanel.initialized)
            {
                PlayerInfoPanel.getInstance().show(this);
                break;
            }
            Network2.getInstance().send((byte)2, 0);
            break;
        case 22:
            Network2.getInstance().send((byte)2, (byte)2, (byte)0);
            break;
        case 23:
            GameState.friendScreen.show(this);
            break;
        // Flips touchType between 0 and 1, sets the label and notice to match, and saves the value
        // as a one-byte record. A failed save is only printed: applyTouchType and relayout still
        // run.
        case 24:
            if (ChatBox.touchType == 0)
            {
                ChatBox.touchType = 1;
            } else
            {
                ChatBox.touchType = 0;
            }
            touchModeButton.label = Strings.touchMode;
            if (ChatBox.touchType == 0)
            {
                touchModeButton.label = Strings.touchModeAlt;
                ChatBox.showNotice(Strings.touchModeOn, Fonts.notice);
            } else
            {
                ChatBox.showNotice(Strings.touchModeOff, Fonts.notice);
            }
            try
            {
                MathUtil.saveRecord("SUB_TYPETOUCH", new byte[] {
                    ChatBox.touchType
                });
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            ChatBox.applyTouchType();
            ChatBox.relayout();
            break;
        // Same two-step pattern as case 18, but for new items and the item grid screen.
        case 25:
            if (Player.newItems)
            {
                Player.newItems = false;
                Logger.saveItemsNotice();
                refreshMainMenu();
                break;
            }
            ItemGridScreen itemGridScreen;
            (itemGridScreen = new ItemGridScreen()).activate();
            GameState.showScreen(itemGridScreen);
            break;
        // Offers accept and decline as id 54 with arguments 0 and 1. Case 54 sends that choice
        // with the selected player's id.
        case 26:
            ObjectList x = new ObjectList();
            x.addElement(new Button(Strings.pvpAccept, 54, 0, this));
            x.addElement(new Button(Strings.pvpDecline, 54, 1, this));
            GameState.menu.open(x, 2, Strings.pvp);
            break;
        case 27:
            GameState.showDialog(Strings.closeChatConfirm, closeChatButton, true);
            break;
        case 28:
            if (selectedPlayer != null)
            {
                String s2 = selectedPlayer.name;
                Network2.getInstance().request(s2);
            }
            break;
        // Only in a non-zero gameMode. It lists a stop option (id 32) and one entry per player
        // whose team is non-zero (id 31, argument player id).
        case 29:
            if (gameMode != 0)
            {
                ObjectList tl = new ObjectList();
                tl.addElement(new Button(Strings.stopSpectating, 32, this));
                for (int i = 0; i < players.size(); i++)
                {
                    Enemy player;
                    if ((player = (Enemy)players.elementAt(i)).team != 0)
                    {
                        tl.addElement(new Button((new StringBuilder()).append(Strings.spectatePrefix).append(player.name).toString(), 31, player.id, this));
                    }
                }
                GameState.menu.open(tl, 2, Strings.spectateTitle);
            }
            break;
        case 30:
            if (gameMode != 0)
            {
                Network2.getInstance().requestSpectateList();
            }
            break;
        case 31:
            // Looks up the chosen player as kind 0. A failed lookup leaves targetPlayer null, and
            // onLoad then uses the free scroll position.
            targetPlayer = Enemy.find(nI, (byte)0);
            break;
        case 32:
            targetPlayer = null;
            break;
        // Builds the find dialog only once, with an OK button of id 34. Later opens just clear the
        // text box.
        case 33:
            if (inputDialog == null)
            {
                inputDialog = new InputDialog();
                Button okButton = new Button(Strings.ok, 34, this);
                inputDialog.setup(Strings.findPrompt, okButton, false, Strings.findPlayer);
            } else
            {
                inputDialog.textBox.setText("");
            }
            GameState.showScreen(inputDialog);
            break;
        case 34:
            Network2.getInstance().send((byte)0, inputDialog.textBox.getText());
            break;
        case 35:
            if (selectedPlayer != null)
            {
                Network2.getInstance().send((byte)6, selectedPlayer.id, selectedPlayer.kind, 0, "");
            }
            break;
        // Three outcomes: the skin menu when skins can be changed, a message when loginType is 1,
        // and otherwise a fresh account dialog whose submit button is id 37.
        case 36:
            if (GameState.canChangeSkin())
            {
                buildSkinMenu();
                break;
            }
            if (GameState.loginType == 1)
            {
                GameState.showMessage(Strings.accountUnavailable);
                break;
            }
            accountDialog = GameState.createInputDialog(Strings.accountFields, Strings.accountTitle, accountSubmitButton);
            GameState.showScreen(accountDialog);
            break;
        // Sends the first two field values when at least two fields exist. The confirmation
        // message is shown in every case, even when nothing was sent.
        case 37:
            if (accountDialog.fields != null)
            {
                String values[] = new String[accountDialog.fields.length];
                for (int l = 0; l < accountDialog.fields.length; l++)
                {
                    values[l] = accountDialog.fields[l].getText();
                }
                if (values.length >= 2)
                {
                    Network2.getInstance().sendCommand(values[0], values[1]);
                }
            }
            GameState.showMessage(Strings.accountSent);
            break;
        case 38:
            GameState.showDialog(Strings.backConfirm, backButton, true);
            break;
        case 39:
            ObjectList reviveList = new ObjectList();
            reviveList.addElement(GameState.world.reviveButton);
            reviveList.addElement(GameState.world.quickReviveButton);
            GameState.menu.open(reviveList, 2, Strings.reviveOptions);
            break;
        // Any partyState other than 1 sends a leave request and resets the state to 0. State 1
        // with a party shows the party list panel, created on first use.
        case 40:
            if (Player.partyState != 1)
            {
                Network2.getInstance().send((byte)9, "", 0, (byte)0);
                GameState.showMessage(Strings.partyLeaving, true);
                Player.partyState = 0;
                break;
            }
            if (gameState.party != null)
            {
                if (GameState.listPanel == null)
                {
                    GameState.listPanel = new ListPanel(gameState.party);
                }
                GameState.listPanel.show(this);
            }
            break;
        case 41:
            if (selectedPlayer != null)
            {
                Network2.getInstance().send((byte)10, "", selectedPlayer.id, (byte)0);
            }
            break;
        case 42:
            if (selectedPlayer != null && selectedPlayer.party != null)
            {
                Network2.getInstance().send((byte)11, "", selectedPlayer.party.id, (byte)0);
            }
            break;
        case 43:
            autoAttackOn = !autoAttackOn;
            break;
        // Setting 0 is sent by the equipment toggle and setting 1 by the titles toggle, each with
        // the argument buildMainMenu gave its button.
        case 44:
            Network2.getInstance().sendSetting((byte)0, (byte)nI);
            break;
        case 45:
            Network2.getInstance().sendSetting((byte)1, (byte)nI);
            break;
        // Any exception while reading device info is ignored. The info is shown only if it is
        // non-null and longer than 10 characters, otherwise a fallback message appears.
        case 46:
            String info = "";
            try
            {
                info = GameMidlet.formatInfo(GameMidlet.getDeviceId());
            }
            catch(Exception exception) { }
            if (info != null && info.length() > 10)
            {
                GameState.showMessage(info);
                break;
            }
            GameState.showMessage(Strings.noDeviceInfo);
            break;
        // Sends a request for the first entry in players that is not the local player. The inner
        // break stops after that one request.
        case 47:
            for (int um = 0; um < players.size(); um++)
            {
                Enemy other = (Enemy)players.elementAt(um);
                if (other != gameState)
                {
                    String name = other.name;
                    Network2.getInstance().request(name);
                    break;
                }
            }
            break;
        // With several slots, each slot on cooldown 0 is used and every other slot has its
        // cooldown reset to 0. Example: slots at 0 and 5 use the first and zero the second, so a
        // second press uses it.
        case 48:
            if (Player.quickSlots.size() == 0)
            {
                GameState.showMessage(Strings.noQuickSlot);
                break;
            }
            if (Player.quickSlots.size() == 1)
            {
                for (int i1 = 0; i1 < Player.quickSlots.size(); i1++)
                {
                    QuickSlots slot = (QuickSlots)Player.quickSlots.elementAt(i1);
                    slot.use();
                }
            } else
            {
                for (int j1 = 0; j1 < Player.quickSlots.size(); j1++)
                {
                    QuickSlots slot = (QuickSlots)Player.quickSlots.elementAt(j1);
                    if (slot.cooldown == 0)
                    {
                        slot.use();
                        continue;
                    }
                    slot.cooldown = 0;
                }
            }
            break;
        // Map type 10 offers the emote list (id 50), and other maps offer the status list (id 51).
        case 49:
            ObjectList emoteList;
            if (Collision.mapType == 10)
            {
                emoteList = buildTouchMenu();
            } else
            {
                emoteList = buildPlayerMenu();
            }
            GameState.menu.open(emoteList, 2, Strings.emote);
            break;
        // Channel 4 when Player.chatChannel is 0, otherwise 3. The emote is sent to the server and
        // also added at the top of the local chat log as "name: emote".
        case 50:
            int channel = 3;
            if (Player.chatChannel == 0)
            {
                channel = 4;
            }
            Network2.getInstance().send((byte)2, (byte)nI, (byte)channel, gameState.name);
            ServerInfo message = new ServerInfo((new StringBuilder()).append(gameState.name).append(": ").append(Strings.emotes[nI]).toString(), (byte)channel);
            ChatBox.chatLog.insert(message, 0);
            break;
        // Bounds-checked index into Strings.statuses. The status is set locally and sent to the
        // server.
        case 51:
            if (nI >= 0 && nI < Strings.statuses.length)
            {
                gameState.status = Strings.statuses[nI];
                Network2.getInstance().send(Strings.statuses[nI]);
            }
            break;
        case 52:
            if (selectedPlayer != null)
            {
                Network2.getInstance().sendCommand(PacketHandler.pvpMode, selectedPlayer.id, selectedPlayer.kind);
            }
            break;
        case 53:
            if (selectedPlayer != null)
            {
                Network2.getInstance().send((new StringBuilder()).append("ops lockchat ").append(selectedPlayer.name).toString());
            }
            break;
        case 54:
            if (selectedPlayer != null)
            {
                Network2.getInstance().send((byte)0, selectedPlayer.id, (byte)nI);
            }
            break;
        // Flips the chat setting and saves it through Logger, so it is kept across sessions.
        case 55:
            chatEnabled = !chatEnabled;
            Logger.saveChatSetting();
            break;
        case 56:
            if (nI >= 0 && nI < GameMidlet.skinIds.length)
            {
                return;
            }
            break;
        case 57:
            BlockListMenu blockListMenu = new BlockListMenu();
            blockListMenu.activate();
            GameState.pushScreen(blockListMenu);
            break;
        case 58:
            if (selectedPlayer != null)
            {
                Network2.getInstance().sendCommand((byte)2, selectedPlayer.id, selectedPlayer.kind);
            }
            break;
        case 59:
            Network2.getInstance().sendOption((byte)-91, (byte)0);
            break;
        case 60:
            showEffects = !showEffects;
            break;
        case 61:
            showOthers = !showOthers;
            break;
        default:
            break;
        }
    }

    /**
     * One button per skin name, each with id 56 and its index as argument, shown in the shared
     * menu under the account title.
     */
    private void buildSkinMenu()
    {
        ObjectList skinList = new ObjectList();
        for (int i1 = 0; i1 < GameMidlet.skinNames.length; i1++)
        {
            Button skinButton;
            (skinButton = new Button(GameMidlet.skinNames[i1], 56, i1, this)).setIcon(BasePacketHandler.skinSheet, 1, 7, 2);
            skinList.addElement(skinButton);
        }
        GameState.menu.open(skinList, 2, Strings.accountTitle);
    }

    /**
     * One button per emote string, each with id 50 and its index, so case 50 can look the text up
     * again.
     */
    private ObjectList buildTouchMenu()
    {
        ObjectList l = new ObjectList();
        for (int i = 0; i < Strings.emotes.length; i++)
        {
            l.addElement(new Button(Strings.emotes[i], 50, i, this));
        }
        return l;
    }

    /**
     * One button per status string, each with id 51 and its index.
     */
    private ObjectList buildPlayerMenu()
    {
        ObjectList l = new ObjectList();
        for (int i = 0; i < Strings.statuses.length; i++)
        {
            l.addElement(new Button(Strings.statuses[i], 51, i, this));
        }
        return l;
    }

    /**
     * Rebuilds the settings menu with labels that reflect the current flags through the on or off
     * prefix. The points and item grid buttons are recreated each call and marked checked while
     * their "new" notice is pending.
     */
    private ObjectList buildMainMenu()
    {
        ObjectList menuList = new ObjectList();
        itemGridButton = new Button((new StringBuilder()).append(Strings.offPrefix).append(Strings.itemGrid).toString(), 25, this);
        if (Player.newItems)
        {
            itemGridButton.label = (new StringBuilder()).append(Strings.onPrefix).append(Strings.itemGrid).toString();
            itemGridButton.checked = true;
        }
        pointsButton = new Button((new StringBuilder()).append(Strings.offPrefix).append(Strings.points).toString(), 18, this);
        if (Player.newPoints)
        {
            pointsButton.label = (new StringBuilder()).append(Strings.onPrefix).append(Strings.points).toString();
            pointsButton.checked = true;
        }
        if (autoAttackOn)
        {
            autoAttackButton.label = (new StringBuilder()).append(Strings.onPrefix).append(Strings.autoAttack).toString();
        } else
        {
            autoAttackButton.label = (new StringBuilder()).append(Strings.offPrefix).append(Strings.autoAttack).toString();
        }
        menuList.addElement(new Button(Strings.options, 19, this));
        menuList.addElement(pointsButton);
        menuList.addElement(itemGridButton);
        menuList.addElement(blockListButton);
        menuList.addElement(autoAttackButton);
        // Shows "on" and carries argument 1 while hideEquipment is 0, otherwise "off" with
        // argument 0. Case 44 sends that argument.
        equipmentToggleButton = new Button((new StringBuilder()).append(Strings.onPrefix).append(Strings.showEquipment).toString(), 44, 1, this);
        if (gameState.hideEquipment != 0)
        {
            equipmentToggleButton = new Button((new StringBuilder()).append(Strings.offPrefix).append(Strings.showEquipment).toString(), 44, 0, this);
        }
        // The titles toggle appears only when titleLevel is 0 or more, and it follows the same
        // on/off and argument rule using hideTitles.
        if (Player.titleLevel >= 0)
        {
            titlesToggleButton = new Button((new StringBuilder()).append(Strings.onPrefix).append(Strings.showTitles).toString(), 45, 1, this);
            if (gameState.hideTitles != 0)
            {
                titlesToggleButton = new Button((new StringBuilder()).append(Strings.offPrefix).append(Strings.showTitles).toString(), 45, 0, this);
            }
            menuList.addElement(titlesToggleButton);
        }
        menuList.addElement(equipmentToggleButton);
        if (chatEnabled)
        {
            chatToggleButton.label = (new StringBuilder()).append(Strings.onPrefix).append(Strings.chat).toString();
        } else
        {
            chatToggleButton.label = (new StringBuilder()).append(Strings.offPrefix).append(Strings.chat).toString();
        }
        menuList.addElement(chatToggleButton);
        if (showEffects)
        {
            effectsToggleButton.label = (new StringBuilder()).append(Strings.onPrefix).append(Strings.effects).toString();
        } else
        {
            effectsToggleButton.label = (new StringBuilder()).append(Strings.offPrefix).append(Strings.effects).toString();
        }
        menuList.addElement(effectsToggleButton);
        if (showOthers)
        {
            othersToggleButton.label = (new StringBuilder()).append(Strings.onPrefix).append(Strings.others).toString();
        } else
        {
            othersToggleButton.label = (new StringBuilder()).append(Strings.offPrefix).append(Strings.others).toString();
        }
        menuList.addElement(othersToggleButton);
        return menuList;
    }

    /**
     * Swaps the open main menu's items for a fresh list, so labels changed by cases 18 and 25 show
     * at once.
     */
    private void refreshMainMenu()
    {
        GameState.mainMenu.setItems(buildMainMenu());
    }

    /**
     * Builds the respawn menu list after refreshing the player's state. The items button appears
     * only when items exist and the party button only when in a party. The remaining entries are
     * always present.
     */
    public final ObjectList buildCommandList()
    {
        gameState.refreshState();
        ObjectList commandList = new ObjectList();
        commandList.addElement(profileButton);
        commandList.addElement(rankingButton);
        commandList.addElement(quickSlotButton);
        commandList.addElement(emoteButton);
        commandList.addElement(eventButton);
        commandList.addElement(friendListButton);
        commandList.addElement(reviveMenuButton);
        if (Player.items.size() > 0)
        {
            commandList.addElement(itemsButton);
        }
        if (gameState.party != null)
        {
            commandList.addElement(partyButton);
        }
        commandList.addElement(friendsButton);
        commandList.addElement(settingsButton);
        commandList.addElement(findButton);
        commandList.addElement(closeChatButton);
        return commandList;
    }

    /**
     * Draws one frame in world coordinates, then the HUD on top. The branch depends on voyage
     * mode, on whether the map has loaded, and on the map type of the loading screen.
     */
    public final void drawScreen(ScreenCanvas g)
    {
        shakeX = 0;
        shakeY = 0;
        // Values above 100 give vertical shake only, and reaching 101 forces the counter to 0, so
        // the decrement leaves it at -1 and ends the shake. Example: 105 shakes five frames.
        // Values 1 to 100 shake both axes for that many frames.
        if (Collision.shakeTicks > 0)
        {
            if (Collision.shakeTicks > 100)
            {
                shakeY = MathUtil.randomOffset(3);
                if (Collision.shakeTicks == 101)
                {
                    Collision.shakeTicks = 0;
                }
            } else
            {
                shakeY = MathUtil.randomOffset(3);
                shakeX = MathUtil.randomRange(0, 2);
            }
            Collision.shakeTicks--;
        }
        g.translate(shakeX, shakeY);
        // After this translation, screen position (0,0) is camera.x,camera.y, so full-screen fills
        // add the camera position back.
        g.translate(-BaseScreen.camera.x, -BaseScreen.camera.y);
        if (gameMode2 != 0)
        {
            // sea voyage: sky, sea stripes, sparks and only the own player's ship
            g.setColor(-13499120);
            // The band is centred at three quarters of the height. Example with height 320 and
            // barHeight 53: the outer band runs 187 to 293, the inner band 214 to 267, edge
            // stripes lie at 179–187 and 293–301, and lines repeat every 12 pixels from 175.
            g.fillRect(BaseScreen.camera.x, BaseScreen.camera.y, GameView.width, GameView.height);
            g.setColor(-697986);
            g.fillRect(BaseScreen.camera.x, BaseScreen.camera.y + GameView.height / 4 * 3 - barHeight, GameView.width, barHeight << 1);
            g.setColor(-690283);
            g.fillRect(BaseScreen.camera.x, BaseScreen.camera.y + GameView.height / 4 * 3 - barHeight / 2, GameView.width, barHeight);
            g.setColor(-3534275);
            g.fillRect(BaseScreen.camera.x, BaseScreen.camera.y + GameView.height / 4 * 3 - barHeight - 8, GameView.width, 8);
            g.fillRect(BaseScreen.camera.x, BaseScreen.camera.y + GameView.height / 4 * 3 + barHeight, GameView.width, 8);
            g.setColor(-5238730);
            g.fillRect(BaseScreen.camera.x, BaseScreen.camera.y + GameView.height / 4 * 3 - barHeight - 12, GameView.width, 4);
            g.fillRect(BaseScreen.camera.x, BaseScreen.camera.y + GameView.height / 4 * 3 + barHeight + 8, GameView.width, 4);
            g.setColor(-814166);
            for (int i = GameView.height / 4 * 3 - barHeight - 12; i < GameView.height / 4 * 3 + barHeight + 12; i += 12)
            {
                g.fillRect(BaseScreen.camera.x, BaseScreen.camera.y + i, GameView.width, 1);
            }
            for (int nI = 0; nI < sparks.size(); nI++)
            {
                Particle spark;
                // Only spark kinds 0 and 1 are drawn, centred on their position, so higher kinds
                // are invisible until recycled.
                if ((spark = (Particle)sparks.elementAt(nI)).kind <= 1)
                {
                    g.setColor(spark.color);
                    g.fillRect(BaseScreen.camera.x + spark.x - spark.width / 2, BaseScreen.camera.y + spark.y - spark.height / 2, spark.width, spark.height);
                }
            }
            // Only the local player's effects are drawn during a voyage: layer -1 before the ships
            // and layers 0 and up after them.
            for (int nI = 0; nI < effects.size(); nI++)
            {
                Actor2 effect;
                if ((effect = (Actor2)effects.elementAt(nI)) != null && effect.target != null && effect.target == gameState && effect.layer == -1 && !effect.finished && !effect.idle)
                {
                    effect.draw(g);
                }
            }
            MathUtil.sortByDepth(players);
            for (int nI = 0; nI < players.size(); nI++)
            {
                Enemy player;
                // Only the local player and entries flagged highlighted are shown, which hides
                // every other entity during the voyage.
                if (!(player = (Enemy)players.elementAt(nI)).removed && (player.highlighted || player == gameState))
                {
                    player.draw(g);
                }
            }
            for (int nI = 0; nI < effects.size(); nI++)
            {
                Actor2 effect;
                if ((effect = (Actor2)effects.elementAt(nI)) != null && effect.target != null && effect.target == gameState && effect.layer >= 0 && !effect.finished && !effect.idle)
                {
                    effect.draw(g);
                }
            }
        } else
        if (Collision.loaded)
        {
            if (GameState.mapEffects != null)
            {
                GameState.mapEffects.drawBack(g);
            }
            for (int i = 0; i < bigBossList.size(); i++)
            {
                QuestEntry entry;
                (entry = (QuestEntry)bigBossList.elementAt(i)).draw(g, BaseScreen.camera.x);
            }
            // Map draw order, back to front: background map effects, boss entries, layers 0 and 1,
            // the tile map, the fade, front map effects, the back overlay, dust and markers.
            drawLayer(g, 0);
            drawLayer(g, 1);
            GameState.tileMap.draw(g);
            if (fullFade)
            {
                g.fillShade(0, 0, GameState.tileMap.columns * 24, GameState.tileMap.rows * 24, fadeColor);
            } else
            if (fadeWidth > 0)
            {
                g.drawFade(fadeX, fadeY, fadeWidth, fadeHeight, fadeColor);
            }
            if (GameState.mapEffects != null)
            {
                GameState.mapEffects.drawFront(g);
            }
            if (backLayer != null)
            {
                backLayer.drawBelow(g);
            }
            for (int i = 0; i < dustParticles.size(); i++)
            {
                Particle dust;
                if ((dust = (Particle)dustParticles.elementAt(i)).type == 0)
                {
                    // Dust frame is variant*3+stage. Example: variant 1 at stage 2 uses frame 5.
                    BasePacketHandler.dustSheet.drawFrame(dust.variant * 3 + dust.stage, dust.x, dust.y, dust.kind, 3, g);
                }
            }
            ChatBox.drawMarkers(g);
            // On map type 10 outside low graphics, each marked, visible player gets the icon drawn
            // twice around markX, the second mirrored with transform 2. The image is loaded on
            // first use.
            if (Collision.mapType == 10 && !GameState.lowGraphics)
            {
                for (int i = 0; i < players.size(); i++)
                {
                    Enemy player;
                    if ((player = (Enemy)players.elementAt(i)).isMarked() && !player.hidden)
                    {
                        if (ChatBox.vsIcon == null)
                        {
                            (ChatBox.vsIcon = Bitmap.load("/interface/lol11.png")).prepare();
                        }
                        g.drawRegion(ChatBox.vsIcon, 0, 0, ChatBox.vsIcon.width, ChatBox.vsIcon.height, 0, player.markX - ChatBox.vsIcon.width / 2, player.markY, 3);
                        g.drawRegion(ChatBox.vsIcon, 0, 0, ChatBox.vsIcon.width, ChatBox.vsIcon.height, 2, player.markX + ChatBox.vsIcon.width / 2, player.markY, 3);
                    }
                }
            }
            drawLayer(g, 2);
            // Layer -1 effects and the back halves of the combo effects go under the players.
            if (showEffects)
            {
                for (int i = 0; i < effects.size(); i++)
                {
                    Actor2 effect;
                    if ((effect = (Actor2)effects.elementAt(i)) != null && (showEffects || effect.owner != null && ((Enemy)effect.owner).id == gameState.id) && effect.layer == -1 && !effect.finished && !effect.idle)
                    {
                        effect.draw(g);
                    }
                }
                for (int i = 0; i < comboEffects.size(); i++)
                {
                    SkillEffect skillEffect;
                    if ((skillEffect = (SkillEffect)comboEffects.elementAt(i)) != null)
                    {
                        skillEffect.drawBack(g);
                    }
                }
            }
            MathUtil.sortByDepth(players);
            // The merge assumes both players and layer 3 are sorted by y. addBoat re-sorts layer 3
            // for that reason.
            playerCursor = 0;
            spriteCursor = 0;
            sentinelPlayer.y = 10000;
            defaultSprite.y = 10000;
            // players and map objects are drawn interleaved by their y
            while (playerCursor < players.size() || spriteCursor < Collision.layers[3].size())
            {
                // Both cursors move forward before any draw call, so an exception thrown while
                // drawing one item is swallowed and the loop still advances.
                try
                {
                    currentPlayer = sentinelPlayer;
                    currentSprite = defaultSprite;
                    if (playerCursor < players.size())
                    {
                        currentPlayer = (Enemy)players.elementAt(playerCursor);
                    }
                    if (spriteCursor < Collision.layers[3].size())
                    {
                        currentSprite = (MapObject)Collision.layers[3].elementAt(spriteCursor);
                    }
                    // The map object goes first when the player's sort point (y plus depthOffset)
                    // is at or below it. Kind 1 objects compare against plain y, others against y
                    // plus depthBias. Example: player y 200, object y 180, bias 10, so 200 ≥ 190
                    // and the object is drawn first.
                    if (currentSprite != null && (currentSprite.kind == 1 || currentPlayer.y + currentPlayer.depthOffset >= currentSprite.y + Collision.depthBias)
                            && (currentSprite.kind != 1 || currentPlayer.y + currentPlayer.depthOffset >= currentSprite.y))
                    {
                        spriteCursor++;
                        if (currentSprite.isVisible())
                        {
                            currentSprite.draw(g);
                        }
                        continue;
                    }
                    playerCursor++;
                    // A null map object fails the test above, so the player is drawn and the null
                    // entry is stepped over here.
                    if (currentSprite == null)
                    {
                        spriteCursor++;
                    }
                    Enemy player = currentPlayer;
                    // On low graphics, any entity other than the focus target that is 120 or more
                    // away from the local player is drawn as a shadow only. The local player is at
                    // distance 0, so it always passes.
                    boolean farAway = GameState.lowGraphics && player != null
                            && !(focusPlayer != null && player == focusPlayer)
                            && Enemy.distanceBetween(player.x, player.y, gameState.x, gameState.y) >= 120;
                    if (farAway)
                    {
                        currentPlayer.drawShadow(g);
                        continue;
                    }
                    if (isDrawable(currentPlayer))
                    {
                        // With showOthers off, other kind-0 players are drawn in the simple form.
                        // The local player and other kinds still get the full draw.
                        if (currentPlayer.id != gameState.id && currentPlayer.kind == 0 && !showOthers)
                        {
                            currentPlayer.drawSimple(g);
                            continue;
                        }
                        currentPlayer.draw(g);
                    }
                }
                catch (Exception e) { }
            }
            if (frontLayer != null)
            {
                frontLayer.draw(g);
            }
            for (int i = 0; i < Collision.arrows.size(); i++)
            {
                Particle arrow = (Particle)Collision.arrows.elementAt(i);
                // Arrows bob over a six-frame cycle: the offset is (frameCount % 6) times dx or
                // dy. Example: frame 4 with dx 2 shifts the arrow 8 pixels.
                g.drawRegion(BasePacketHandler.arrowImage, 0, 0, 12, 16, Collision.arrowTransforms[arrow.kind], arrow.x + GameState.frameCount % 6 * arrow.dx, arrow.y + GameState.frameCount % 6 * arrow.dy, 3);
                BasePacketHandler.drawText(g, arrow.text, arrow.textX + GameState.frameCount % 6 * arrow.dx, arrow.textY + GameState.frameCount % 6 * arrow.dy, arrow.age);
            }
            if (showEffects)
            {
                for (int i = 0; i < effects.size(); i++)
                {
                    Actor2 effect;
                    if ((effect = (Actor2)effects.elementAt(i)) != null && (showEffects || effect.owner != null && ((Enemy)effect.owner).id == gameState.id) && effect.layer == 0 && !effect.finished && !effect.idle)
                    {
                        effect.draw(g);
                    }
                }
                for (int i = 0; i < comboEffects.size(); i++)
                {
                    SkillEffect skillEffect;
                    if ((skillEffect = (SkillEffect)comboEffects.elementAt(i)) != null)
                    {
                        skillEffect.drawFront(g);
                    }
                }
                // Numbers in layer 0 are drawn before layer 1, so layer 1 text ends up on top.
                for (int i = 0; i < numbers.size(); i++)
                {
                    Actor2 number;
                    if ((number = (Actor2)numbers.elementAt(i)) != null && number.layer == 0 && !number.finished && !number.idle)
                    {
                        number.draw(g);
                    }
                }
                for (int i = 0; i < numbers.size(); i++)
                {
                    Actor2 number;
                    if ((number = (Actor2)numbers.elementAt(i)) != null && number.layer == 1 && !number.finished && !number.idle)
                    {
                        number.draw(g);
                    }
                }
            }
            if (GameState.cutscene != null)
            {
                GameState.cutscene.draw(g);
            }
            drawLayer(g, 4);
            drawLayer(g, 5);
            if (showEffects)
            {
                for (int i = 0; i < effects.size(); i++)
                {
                    Actor2 effect;
                    if ((effect = (Actor2)effects.elementAt(i)) != null && (showEffects || effect.owner != null && ((Enemy)effect.owner).id == gameState.id) && effect.layer == 1 && !effect.finished && !effect.idle)
                    {
                        effect.draw(g);
                    }
                }
            }
            // The target mark is drawn for kinds 0 and 2, and the info box for kinds 0 and 1
            // unless state is 4. Both appear only in normal mode with the main HUD shown.
            if (!isMenuBlocked((byte)1) && focusPlayer != null && gameMode == 0)
            {
                if (focusPlayer.kind == 0 || focusPlayer.kind == 2)
                {
                    focusPlayer.drawTargetMark(g, focusPlayer.targetMark, 1);
                }
                if (focusPlayer.state != 4 && (focusPlayer.kind == 0 || focusPlayer.kind == 1))
                {
                    focusPlayer.drawFocusInfo(g);
                }
            }
            if (!isMenuBlocked((byte)2))
            {
                for (int i = 0; i < players.size(); i++)
                {
                    Enemy player;
                    // Health bars are drawn for every entity that has one, except the local player
                    // while Player.hideSelf is set.
                    if (((player = (Enemy)players.elementAt(i)) != gameState || !Player.hideSelf) && player.hpBar != null)
                    {
                        player.hpBar.draw(g);
                    }
                }
            }
            ChatBox.drawTop(g, true);
            // Everything from here on is HUD and is skipped whenever another screen is in front of
            // this one.
            if (GameState.currentScreen == this)
            {
                if (gameMode == 0)
                {
                    if (Collision.mapType != 3 && !isMenuBlocked((byte)1))
                    {
                        ChatBox.drawStatus(g);
                    }
                    GameState.drawOverlay(g);
                    // On-screen controls appear only while nothing covers the world: no main menu,
                    // dialog or popup. They are also hidden on map type 3.
                    if (GameState.currentScreen == GameState.world && Collision.mapType != 3 && !isMenuBlocked((byte)1) && !GameState.mainMenu.visible && GameState.activeDialog == null && GameState.popup == null)
                    {
                        ChatBox.drawJoystick(g, 0, 0);
                        cursorSprite.draw(g);
                        ChatBox.drawButtons(g);
                    }
                    // Map type 3 replaces the portrait with a 100-pixel progress bar centred near
                    // the top and the timer text just above it.
                    if (Collision.mapType == 3)
                    {
                        ChatBox.drawProgress(g, Collision.progress, Collision.progressMax, GameView.halfWidth - 47, GameView.height / 8, 100, 12, 15);
                        Fonts.TextRenderer.drawString(g, Player.timerText, GameView.halfWidth, GameView.height / 8 - 10, 2);
                    } else
                    if (!isMenuBlocked((byte)1))
                    {
                        if (!watchMode)
                        {
                            ChatBox.drawPortrait(g);
                            boolean flag = true;
                            // compactHud switches off the flag passed to drawInfo.
                            if (GameState.compactHud)
                            {
                                flag = false;
                            }
                            ChatBox.drawInfo(g, 3, 3 + hudOffsetY, flag, Fonts.small);
                        } else
                        {
                            ChatBox.drawVersus(g, gameState, spectatedPlayer);
                        }
                    }
                } else
                if (GameState.currentScreen == GameState.world && !GameState.mainMenu.visible && GameState.activeDialog == null)
                {
                    GameState.drawOverlay(g);
                    ChatBox.drawSpectator(g);
                    if (GameState.touchScreen)
                    {
                        superDrawSoftKeys(g);
                    }
                }
                GameState.drawOverlay(g);
                if (!isMenuBlocked((byte)1))
                {
                    cursorSprite.drawHints(g);
                }
                // Touch devices get drawSoftKeys and keypad devices get drawTouchKeys, and only
                // while no dialog, popup or main menu is open.
                if (GameState.activeDialog == null && GameState.popup == null && !GameState.mainMenu.visible)
                {
                    if (GameState.touchScreen)
                    {
                        drawSoftKeys(g);
                    } else
                    {
                        drawTouchKeys(g);
                    }
                }
                ChatBox.drawMiniMap(g);
                if (ChatBox.focusTarget == null)
                {
                    ChatBox.drawInfo(g, GameView.halfWidth - ChatBox.infoWidth / 2, 0 + hudOffsetY, false, ChatBox.infoFont);
                }
                if (!isMenuBlocked((byte)1))
                {
                    // Boss panels sit 2 pixels from the right edge. The icon cycles every 3
                    // frames, using frames 12–14 when state is 0 and 15–17 otherwise. Example:
                    // frameCount 7 gives 7/3%3 = 2, so frame 14. The hp gauge is 13 pixels below
                    // the top, the mp gauge 5 below that.
                    for (int i = 0; i < bigBossList.size(); i++)
                    {
                        QuestEntry entry = (QuestEntry)bigBossList.elementAt(i);
                        int entryY = entry.y + hudOffsetY;
                        int entryX = GameView.width - entry.width - 2;
                        int titleWidth = Fonts.TextRenderer.stringWidth(entry.title);
                        BasePacketHandler.drawPanel(g, entryX, entryY - 1, entry.width, 26);
                        if (entry.state == 0)
                        {
                            BasePacketHandler.iconSheet.drawFrame(12 + GameState.frameCount / 3 % 3, entryX + entry.width / 2 - titleWidth / 2 - 4, entryY + 6, 0, 3, g);
                        } else
                        {
                            BasePacketHandler.iconSheet.drawFrame(15 + GameState.frameCount / 3 % 3, entryX + entry.width / 2 - titleWidth / 2 - 4, entryY + 6, 0, 3, g);
                        }
                        BasePacketHandler.drawText(g, entry.title, entryX + entry.width / 2 + 6, entryY, 2);
                        entryY += 13;
                        ChatBox.drawGauge(g, (byte)1, entry.hp, entry.maxHp, entryX + (entry.width - 44) / 2, entryY, 10, 4, 44, -1, false, 0, false, 0);
                        entryY += 5;
                        ChatBox.drawGauge(g, (byte)2, entry.mp, entry.maxMp, entryX + (entry.width - 44) / 2, entryY, 10, 4, 44, -1, false, 0, false, 0);
                    }
                }
            }
        } else
        {
            // While the map is not loaded, map types 5, 8 and 12 draw their own screens and the
            // world is not drawn.
            if (Collision.mapType == 5)
            {
                ResourceLoader.draw(g);
            }
            if (Collision.mapType == 8)
            {
                SoundPlayer.draw(g);
            }
            if (Collision.mapType == 12)
            {
                MusicPlayer.draw(g);
            }
        }
        // The cursor and messages are drawn in every branch, so they stay visible while loading
        // and during a voyage.
        cursorSprite.drawCursor(g);
        Messages.drawAll(g);
    }

    /**
     * An entity counts as drawable when Enemy.isNear accepts it or when it is marked. Null is
     * never drawable. onLoad uses the same test for its off-screen counter.
     */
    private static boolean isDrawable(Enemy ey)
    {
        if (ey == null)
        {
            return false;
        }
        if (Enemy.isNear(ey))
        {
            return true;
        }
        if (ey.isMarked())
        {
            return true;
        }
        return false;
    }

    /**
     * Draws every visible object of one Collision layer in list order. It writes the shared
     * currentSprite field as it goes.
     */
    private static void drawLayer(ScreenCanvas g, int depth)
    {
        for (int l1 = 0; l1 < Collision.layers[depth].size(); l1++)
        {
            if ((currentSprite = (MapObject)Collision.layers[depth].elementAt(l1)).isVisible())
            {
                currentSprite.draw(g);
            }
        }
    }

    /**
     * One game tick. Before the map has loaded, only the loader of the current map type runs.
     * Afterwards it processes the queues, updates entities and effects, moves the camera, ages
     * particles and runs the periodic cache trims.
     */
    public final void onLoad()
    {
        Scheduler.tick();
        if (!Collision.loaded)
        {
            if (Collision.mapType == 5)
            {
                ResourceLoader.update();
            }
            if (Collision.mapType == 8)
            {
                SoundPlayer.update();
                // Map types 8 and 12 drain objMoves even before load, so the queue does not grow
                // while their screens run.
                while (0 < objMoves.size())
                {
                    Projectile move;
                    if (!(move = (Projectile)objMoves.elementAt(0)).handled)
                    {
                        applyObjMove(move);
                    }
                    objMoves.removeElementAt(0);
                }
            }
            if (Collision.mapType == 12)
            {
                MusicPlayer.update();
                while (0 < objMoves.size())
                {
                    Projectile move;
                    if (!(move = (Projectile)objMoves.elementAt(0)).handled)
                    {
                        applyObjMove(move);
                    }
                    objMoves.removeElementAt(0);
                }
                return;
            }
            return;
        }
        if (GameState.cutscene != null)
        {
            GameState.cutscene.update();
        }
        for (int i = 0; i < bigBossList.size(); i++)
        {
            QuestEntry entry;
            (entry = (QuestEntry)bigBossList.elementAt(i)).update();
        }
        // Steps the ChatBox animation until animStep reaches -5. activate resets it to 0.
        if (ChatBox.animStep > -5)
        {
            ChatBox.stepAnimation();
        }
        if (GameState.mapEffects != null)
        {
            GameState.mapEffects.update();
            GameState.mapEffects.animate();
        }
        for (int i = 0; i < Collision.layers[3].size(); i++)
        {
            MapObject mapObject;
            if ((mapObject = (MapObject)Collision.layers[3].elementAt(i)).kind == 1 || mapObject.kind == 1)
            {
                mapObject.update();
            }
        }
        // The whole queue is drained every tick. Entries already marked handled by removeObjMove
        // are dropped without being applied.
        while (0 < objMoves.size())
        {
            Projectile move;
            if (!(move = (Projectile)objMoves.elementAt(0)).handled)
            {
                applyObjMove(move);
            }
            objMoves.removeElementAt(0);
        }
        try
        {
            while (0 < objFires.size())
            {
                PacketBuffer oqFire = (PacketBuffer)objFires.elementAt(0);
                try
                {
                    Enemy shooter;
                    // The packet is read in place, so the read order must match the sender field
                    // for field. If the world is not ready, the loop stops and this packet stays at
                    // the head of the queue for the next tick. If the shooter is unknown, or is a
                    // far-off other player on low graphics (240 units or more), it is dropped.
                    if (!GameScreen2.ready)
                    {
                        break;
                    }
                    if ((shooter = Enemy.find((int)oqFire.reader().readShort(), oqFire.reader().readByte())) == null
                            || GameState.lowGraphics && gameState != shooter && Enemy.distanceBetween(gameState.x, gameState.y, shooter.x, shooter.y) >= 240)
                    {
                        objFires.removeElementAt(0);
                        continue;
                    }
                    // fireFlash is set to 20 only when the previous cast's fireTicks has run out.
                    // fireTicks itself is set to 150 on every packet.
                    if (shooter.fireTicks <= 0)
                    {
                        shooter.fireFlash = 20;
                    }
                    shooter.fireTicks = 150;
                    shooter.hp = oqFire.reader().readInt();
                    shooter.mp = oqFire.reader().readInt();
                    short sId = oqFire.reader().readShort();
                    byte nC;
                    // A count of 0 or less ends the packet after hp, mp and the skill id, with no
                    // cast.
                    if ((nC = oqFire.reader().readByte()) <= 0)
                    {
                        objFires.removeElementAt(0);
                        continue;
                    }
                    ObjectList l = new ObjectList();
                    // Each entry reads: id (short), level (byte), RP cost (int), SP cost (int,
                    // only when version is 0), MP cost (int), table size (byte), then one
                    // cooldown, cost and gain short per table row.
                    for (int l1 = 0; l1 < nC; l1++)
                    {
                        short nEffId = oqFire.reader().readShort();
                        byte nEffLvl = oqFire.reader().readByte();
                        ItemSlotData slotData = new ItemSlotData(nEffId, nEffLvl);
                        int costRP = oqFire.reader().readInt();
                        int costSP = 0;
                        if (oqFire.version == 0)
                        {
                            costSP = oqFire.reader().readInt();
                        }
                        int costMP = oqFire.reader().readInt();
                        byte tableSize = oqFire.reader().readByte();
                        slotData.cooldowns = new int[tableSize];
                        slotData.costTable = new int[tableSize];
                        slotData.gainTable = new int[tableSize];
                        for (int l2 = 0; l2 < tableSize; l2++)
                        {
                            slotData.cooldowns[l2] = oqFire.reader().readShort();
                            slotData.costTable[l2] = oqFire.reader().readShort();
                            slotData.gainTable[l2] = oqFire.reader().readShort();
                        }
                        slotData.setCosts(costRP, costMP, costSP);
                        l.addElement(slotData);
                    }
                    shooter.castSkill(new Effect2((short)-1, sId), l);
                }
                catch(Exception exception1) { }
                // Also runs after a parse exception, so a malformed packet leaves the queue
                // instead of blocking it.
                objFires.removeElementAt(0);
            }
        }
        catch(Exception exception1) { }
        for (int nI = 0; nI < players.size(); nI++)
        {
            Enemy enemy;
            if ((enemy = (Enemy)players.elementAt(nI)) != null && !enemy.removed)
            {
                enemy.update();
                // sortY caches y plus depthOffset for the depth sort after each update.
                enemy.sortY = enemy.y + enemy.depthOffset;
                if (enemy.kind == 0)
                {
                    if (isDrawable(enemy))
                    {
                        enemy.offscreenTicks = 0;
                    } else
                    {
                        // A kind-0 entity that stays undrawable for 1000 ticks is marked removed.
                        // Becoming drawable again resets the count.
                        enemy.offscreenTicks++;
                        if (enemy.offscreenTicks >= 1000)
                        {
                            enemy.removed = true;
                        }
                    }
                    if (watchMode && enemy != gameState && spectatedPlayer == null)
                    {
                        spectatedPlayer = enemy;
                    }
                }
            } else
            if (GameState.lowGraphics)
            {
                players.removeElementAt(nI);
                nI--;
            } else
            if (enemy != null && enemy.lingerTicks > 0)
            {
                enemy.lingerTicks--;
                enemy.update();
                enemy.sortY = enemy.y + enemy.depthOffset;
            } else
            {
                players.removeElementAt(nI);
                nI--;
            }
        }
        for (int i = 0; i < comboEffects.size(); i++)
        {
            SkillEffect skillEffect;
            if ((skillEffect = (SkillEffect)comboEffects.elementAt(i)) != null)
            {
                skillEffect.update();
                if (skillEffect.finished)
                {
                    comboEffects.removeElementAt(i);
                }
            }
        }
        // Only non-idle effects are counted and updated. Idle, unfinished effects stay in the list
        // as free positions, while finished or null ones are removed with the index stepped back.
        activeCount = 0;
        for (int j = 0; j < effects.size(); j++)
        {
            Actor2 effect;
            if ((effect = (Actor2)effects.elementAt(j)) != null && !effect.finished)
            {
                if (!effect.idle)
                {
                    activeCount++;
                    effect.update();
                }
            } else
            {
                effects.removeElementAt(j);
                j--;
            }
        }
        for (int j = 0; j < numbers.size(); j++)
        {
            Actor2 number;
            if ((number = (Actor2)numbers.elementAt(j)) != null && !number.finished)
            {
                if (!number.idle)
                {
                    number.update();
                }
            } else
            {
                numbers.removeElementAt(j);
                j--;
            }
        }
        // When the focus timer expires, the center key is cleared only if it still holds the
        // quick-add button.
        if (cameraFocusTicks > 0 && --cameraFocusTicks == 0 && centerCommand == quickFriendButton)
        {
            centerCommand = null;
        }
        if (freeCamera)
        {
            BaseScreen.camera.scrollTo(cameraBaseX - cameraOffsetX, cameraBaseY - cameraOffsetY, isBattleScreen());
        } else
        if (gameMode == 0)
        {
            if (!cameraLocked)
            {
                boolean focused = false;
                // While the focus timer runs, the camera centres on the first entity that is not
                // the local player. On map 59 it centres on the first kind-1 entity instead.
                if (cameraFocusTicks > 0 && players.size() > 1)
                {
                    for (int j = 0; j < players.size(); j++)
                    {
                        Enemy ey = (Enemy)players.elementAt(j);
                        if (GameState.tileMap.mapId == 59)
                        {
                            if (ey.kind == 1)
                            {
                                BaseScreen.camera.moveTo(ey.x - GameView.width / 2, ey.y - (GameView.height / 3 << 1));
                                focused = true;
                                break;
                            }
                        } else
                        if (ey != gameState)
                        {
                            BaseScreen.camera.moveTo(ey.x - GameView.width / 2, ey.y - (GameView.height / 3 << 1));
                            focused = true;
                            break;
                        }
                    }
                    // Creates the quick-add button once per activation (activate nulls it) and
                    // puts it on the center soft key, except on map 59.
                    if (quickFriendButton == null && GameState.tileMap.mapId != 59)
                    {
                        quickFriendButton = new Button(Strings.addFriend, 47, this);
                        GameState.world.centerCommand = GameState.world.quickFriendButton;
                        GameState.world.quickFriendButton = BasePacketHandler.applyIcon(GameState.world.quickFriendButton, 0);
                    }
                }
                if (!focused)
                {
                    // The followed entity sits at two thirds of the view height, or four fifths on
                    // map type 7. Example with height 320: 320/3<<1 = 212 and 320/5<<2 = 256.
                    if (Collision.mapType == 7)
                    {
                        BaseScreen.camera.moveTo(gameState.x - GameView.width / 2, gameState.y - (GameView.height / 5 << 2));
                    } else
                    {
                        BaseScreen.camera.moveTo(gameState.x - GameView.width / 2, gameState.y - (GameView.height / 3 << 1));
                    }
                }
            }
        } else
        if (targetPlayer == null)
        {
            BaseScreen.camera.scrollTo(cameraBaseX - cameraOffsetX, cameraBaseY - cameraOffsetY, isBattleScreen());
        } else
        {
            BaseScreen.camera.moveTo(targetPlayer.x - GameView.width / 2, targetPlayer.y - (GameView.height / 3 << 1));
        }
        // Runs after every branch has set its target, so the camera moves toward the target chosen
        // this tick.
        BaseScreen.camera.update();
        if (focusPlayer != null && focusPlayer.isGone())
        {
            focusPlayer = null;
            centerCommand = null;
        }
        // The count is fixed before the loop, and the head is removed on every pass. Ready entries
        // are inserted at the first idle, unfinished position of effects (shifting that entry
        // back) or appended. Entries that are not ready are discarded.
        int pendingCount = pendingEffects.size();
        for (int j = 0; j < pendingCount; j++)
        {
            Actor2 effect;
            if ((effect = (Actor2)pendingEffects.elementAt(0)).isReady())
            {
                int slot;
                if ((slot = findFreeSlot(effects)) == effects.size())
                {
                    effects.addElement(effect);
                } else
                {
                    effects.insertElementAt(effect, slot);
                }
            }
            pendingEffects.removeElementAt(0);
        }
        ChatBox.updateMessages();
        ChatBox.updateNotices();
        ChatBox.updateTimers();
        if (frontLayer != null)
        {
            frontLayer.update();
        }
        if (backLayer != null)
        {
            backLayer.animate();
        }
        for (int j = 0; j < dustParticles.size(); j++)
        {
            Particle particle = (Particle)dustParticles.elementAt(j);
            particle.age++;
            if (particle.type == 0)
            {
                // Dust moves to stage 1 at four sixths of its lifetime and to stage 2 at five
                // sixths, tested by exact age. Example: lifetime 18 gives stage 1 at 12 and stage
                // 2 at 15.
                if (particle.age == particle.lifetime / 6 << 2)
                {
                    particle.stage = 1;
                }
                if (particle.age == particle.lifetime / 6 * 5)
                {
                    particle.stage = 2;
                }
                // A puff goes once its lifetime ends while more than 20 exist, once its age passes
                // 1.5 times its lifetime, or at age 100. Example: lifetime 18 is removed after age
                // 27 at most.
                if (particle.age >= particle.lifetime && dustParticles.size() > 20 || particle.age > particle.lifetime + particle.lifetime / 2 || particle.age >= 100)
                {
                    dustParticles.removeElement(particle);
                    j--;
                }
            }
        }
        if (gameMode2 != 0)
        {
            for (int j = 0; j < sparks.size(); j++)
            {
                Particle particle;
                (particle = (Particle)sparks.elementAt(j)).move();
                // A spark that passes 10 pixels left of the screen reappears up to a quarter width
                // beyond the right edge. Its row is 5 + 10 × index with a little jitter, and it
                // gets a new speed, size, colour and kind.
                if (particle.x < -10)
                {
                    particle.x = GameView.width + MathUtil.random(GameView.width / 4);
                    particle.y = 5 + j * 10 + MathUtil.randomOffset(4);
                    resetSpark(particle);
                }
            }
        }
        if (GameState.tipState == 1)
        {
            if (GameState.activeDialog == null && GameState.currentScreen == this)
            {
                idleTicks++;
            }
            // After 50 qualifying ticks the tip state ends and the block list button is pressed,
            // which opens BlockListMenu through case 57.
            if (idleTicks >= 50)
            {
                GameState.tipState = 0;
                GameState.world.blockListButton.trigger();
            }
        }
        int k;
        // Spreads the work over a 4000-frame cycle: trims at 1000, 2000, 3000 and 3999, and the
        // player list is sent at 2100. Each runs once per cycle.
        if ((k = GameState.frameCount % 4000) == 3999)
        {
            triggerEvent(1);
        } else
        if (k == 1000)
        {
            triggerEvent(2);
        } else
        if (k == 2000)
        {
            triggerEvent(3);
        } else
        if (k == 3000)
        {
            triggerEvent(4);
        } else
        if (k == 2100)
        {
            Network2.getInstance().send(players);
        }
        // While a reconnect countdown runs, a reloadTicks of 1000 refreshes the tile map once.
        // When the countdown reaches 10, the map is refreshed again and every layer is re-sorted
        // for the draw merge.
        if (PacketHandler.reconnectTicks > 0)
        {
            if (Collision.reloadTicks == 1000)
            {
                Collision.reloadTicks = 0;
                GameState.tileMap.refresh();
            }
            if (--PacketHandler.reconnectTicks == 10)
            {
                GameState.tileMap.refresh();
                for (int i = 0; i < Collision.layers.length; i++)
                {
                    MathUtil.sortByDepth(Collision.layers[i]);
                }
                return;
            }
        }
    }

    /**
     * Effect budget based on the previous tick's active count: above 20 on low graphics, or above
     * 100 otherwise, blocks new effects. The addEffect overloads skip this check for the local
     * player.
     */
    private static boolean canSpawnEffect()
    {
        if (GameState.lowGraphics && activeCount > 20 || activeCount > 100)
        {
            return false;
        }
        return true;
    }

    /**
     * Marks every queued kind-0 move with this id as handled. The entries stay queued and are
     * dropped without being applied when onLoad drains them.
     */
    public static void removeObjMove(short sId, byte byte0)
    {
        for (int nI = 0; nI < objMoves.size(); nI++)
        {
            Projectile move = (Projectile)objMoves.elementAt(nI);
            if (sId == move.id && move.kind == 0)
            {
                move.handled = true;
            }
        }
    }

    /**
     * Frees cached images in one group per call. 1 covers skill and body-part images and finishes
     * idle effects, 2 covers map, tile, skill-table and object images, 3 covers effect, number,
     * icon and item images and finishes idle numbers, and 4 covers mob, npc, boss and pet images.
     */
    public static void triggerEvent(int mapId)
    {
        if (mapId == 0 || mapId == 1)
        {
            Manager2.release(SkillEffect.imageCache, 120, false);
            Manager2.trim(Manager2.bodyImages, 120, false);
            Manager2.trim(Manager2.headImages, 120, false);
            Manager2.trim(Manager2.legImages, 120, false);
            for (int nI = 0; nI < effects.size(); nI++)
            {
                Actor2 effect;
                if ((effect = (Actor2)effects.elementAt(nI)).idle)
                {
                    // Marking idle effects finished lets the next effects pass in onLoad remove
                    // them, so they stop holding their images.
                    effect.finished = true;
                }
            }
        } else
        if (mapId == 0 || mapId == 2)
        {
            Manager2.trim(Manager2.mapImages, 120, false);
            Manager2.trim(Manager2.tileImages, 120, false);
            SkillTable.trim(SkillTable.images, 240);
            Manager2.trim(Manager2.objectImages, 120, false);
        } else
        if (mapId == 0 || mapId == 3)
        {
            Manager2.trim(Manager2.effectImages, 120, false);
            Manager2.trim(Manager2.numberImages, 120, false);
            Manager2.trim(Manager2.iconImages, 120, false);
            Manager2.trim(Manager2.itemImages, 120, false);
            for (int i = 0; i < numbers.size(); i++)
            {
                Actor2 number;
                if ((number = (Actor2)numbers.elementAt(i)).idle)
                {
                    number.finished = true;
                }
            }
        } else
        if (mapId == 0 || mapId == 4)
        {
            Manager2.trim(Manager2.mobImages, 120, false);
            Manager2.trim(Manager2.npcImages, 120, false);
            Manager2.trim(Manager2.bossImages, 120, false);
            Manager2.trim(Manager2.petImages, 120, false);
        }
        // Runs after whichever branch ran, asking the VM to reclaim the images just released.
        System.gc();
    }

    /**
     * Applies one position update. An unknown id creates the entity: kind 1 becomes an ItemData2,
     * and kinds 0 and 2 become a PlayerShip facing 0 or 2 at random; the details are then
     * requested from the server. Other unknown kinds are ignored.
     */
    private static void applyObjMove(Projectile move)
    {
        Enemy enemy;
        if ((enemy = Enemy.find((int)move.id, move.kind)) == null)
        {
            if (move.kind == 1)
            {
                Enemy created = new ItemData2(move.id, move.x, move.y);
                players.addElement(created);
                Network2.getInstance().request(move.id);
                created.spawnTime = GameState.timestamp;
                return;
            }
            if (move.kind == 0 || move.kind == 2)
            {
                Enemy created;
                (created = new PlayerShip(move.id, move.kind, "", move.x, move.y)).direction = MathUtil.random(2) == 0 ? 0 : 2;
                players.addElement(created);
                Network2.getInstance().send(move.id);
                created.spawnTime = GameState.timestamp;
                return;
            }
        } else
        if (Enemy.distanceBetween(enemy.destX, enemy.destY, move.x, move.y) >= enemy.syncDistance)
        {
            // The local player just takes the new destination and raises destChanged, skipping the
            // state and delay checks applied to others.
            if (enemy == gameState)
            {
                enemy.destX = move.x;
                enemy.destY = move.y;
                enemy.destChanged = true;
                return;
            }
            // Others are redirected only when their state is not 2 or 4 and they have no
            // moveTarget. A negative moveDelay is replaced with a value from 1 to 10 taken from
            // the frame count, which staggers when entities start moving.
            if (enemy.state != 2 && enemy.state != 4 && enemy.moveTarget == null)
            {
                if (enemy.moveDelay < 0)
                {
                    enemy.moveDelay = GameState.frameCount % 10 + 1;
                }
                enemy.nextX = move.x;
                enemy.nextY = move.y;
            }
        }
    }

    /**
     * In normal mode the keys go to the local player. In a spectating mode one held direction per
     * tick pans the camera by 10 pixels, checked in the order key 0, 2, 1, 3. BaseScreen input
     * handling always runs last.
     */
    public final void handleInput()
    {
        if (gameMode == 0)
        {
            if (gameState != null)
            {
                gameState.handleKeys();
            }
        } else
        {
            boolean flag = false;
            if (GameState.isKeyHeld(0))
            {
                cameraOffsetX += 10;
                flag = true;
            } else
            if (GameState.isKeyHeld(2))
            {
                cameraOffsetX -= 10;
                flag = true;
            } else
            if (GameState.isKeyHeld(1))
            {
                cameraOffsetY += 10;
                flag = true;
            } else
            if (GameState.isKeyHeld(3))
            {
                cameraOffsetY -= 10;
                flag = true;
            }
            if (flag)
            {
                cameraMoveTicks = 40;
                // The first pan captures the current camera position as the base and zeroes both
                // offsets, so that first key press does not move the view.
                if (!freeCamera)
                {
                    cameraBaseX = BaseScreen.camera.x;
                    cameraBaseY = BaseScreen.camera.y;
                    cameraOffsetX = 0;
                    cameraOffsetY = 0;
                    freeCamera = true;
                } else
                {
                    // Later pans clamp base minus offset into 0..maxX and 0..maxY. Example: base
                    // 50 with offset 60 gives -10, so the offset is cut to 50 and the camera stops
                    // at 0.
                    if (cameraBaseX - cameraOffsetX <= 0)
                    {
                        cameraOffsetX = cameraBaseX;
                    }
                    if (cameraBaseX - cameraOffsetX >= BaseScreen.camera.maxX)
                    {
                        cameraOffsetX = cameraBaseX - BaseScreen.camera.maxX;
                    }
                    if (cameraBaseY - cameraOffsetY <= 0)
                    {
                        cameraOffsetY = cameraBaseY;
                    }
                    if (cameraBaseY - cameraOffsetY >= BaseScreen.camera.maxY)
                    {
                        cameraOffsetY = cameraBaseY - BaseScreen.camera.maxY;
                    }
                }
            }
        }
        super.handleInput();
    }

    /**
     * BaseScreen handles the press first. Before load, map types 5, 8 and 12 all route touch to
     * ResourceLoader. Once loaded, touches reach the cursor only while the world screen is in
     * front.
     */
    public final void onPointerPress()
    {
        super.onPointerPress();
        if (!Collision.loaded)
        {
            if (Collision.mapType == 5 || Collision.mapType == 8 || Collision.mapType == 12)
            {
                ResourceLoader.handleTouch();
            }
            return;
        }
        if (GameState.currentScreen == GameState.world)
        {
            if (gameMode == 0)
            {
                cursorSprite.handleTouch();
                return;
            }
            cursorSprite.handleSpectatorTouch();
        }
    }

    /**
     * Adds the boat to the boat list and to layer 3. Pass true to re-sort layer 3, which the depth
     * merge in drawScreen needs; a caller adding many boats can pass false and sort once at the
     * end.
     */
    public static void addBoat(Bounds boat, boolean flag)
    {
        boats.addElement(boat);
        Collision.layers[3].addElement(boat);
        if (flag)
        {
            MathUtil.sortByDepth(Collision.layers[3]);
        }
    }

    public static void removeBoat(Bounds boat)
    {
        boats.removeElement(boat);
        Collision.layers[3].removeElement(boat);
    }

    public static void addPlayer(Enemy enemy)
    {
        players.addElement(enemy);
    }

    /**
     * Builds a FrameAnimation from mt alone.
     */
    public static MapObject createMapObject(String name, String mt)
    {
        return new FrameAnimation(mt);
    }

    /**
     * Marks every entity removed except the local player and kind-10 entities it owns, so onLoad
     * clears them on its next pass. It also empties the boat list and resets the fade.
     */
    public static void clearOtherPlayers()
    {
        for (int i = 0; i < players.size(); i++)
        {
            Enemy enemy;
            if ((enemy = (Enemy)players.elementAt(i)) != gameState && (enemy.kind != 10 || enemy.ownerId != gameState.id))
            {
                enemy.removed = true;
            }
        }
        boats.removeAllElements();
        GameState.world.fadeColor = 0;
        GameState.world.fadeX = 0;
        GameState.world.fadeY = 0;
        GameState.world.fadeWidth = 0;
        GameState.world.fadeHeight = 0;
        GameState.world.fullFade = false;
    }

    /**
     * Takes kind-2 entities out of players at once, without the linger step. The index is stepped
     * back after each removal.
     */
    public static void removeNpcPlayers()
    {
        for (int i = 0; i < players.size(); i++)
        {
            Enemy enemy;
            if ((enemy = (Enemy)players.elementAt(i)).kind == 2)
            {
                players.removeElement(enemy);
                i--;
            }
        }
    }

    /**
     * Returns the index of the first idle, unfinished entry, or the list size if there is none. An
     * empty list returns 0, which equals its size, so callers append.
     */
    public static int findFreeSlot(ObjectList list)
    {
        int j = list.size();
        for (int i = 0; i < list.size(); i++)
        {
            Actor2 effect;
            if ((effect = (Actor2)list.elementAt(i)).idle && !effect.finished)
            {
                return i;
            }
        }
        return j;
    }

    /**
     * Each addEffect overload builds an ActorBrain and queues it in pendingEffects. It becomes
     * visible only after a later onLoad finds it ready and moves it into effects.
     */
    public static void addEffect(short sId, int effId, int cx, int cy, int cs, byte byte0, Enemy enemy)
    {
        if (enemy != gameState && !canSpawnEffect())
        {
            return;
        }
        ActorBrain effect = new ActorBrain(sId, (byte)effId, cx, cy, cs, byte0, enemy);
        pendingEffects.addElement(effect);
    }

    public static void addEffect(short sId, int effId, int cx, int cy, byte byte0, Enemy enemy)
    {
        if (enemy != gameState && !canSpawnEffect())
        {
            return;
        }
        ActorBrain effect = new ActorBrain(sId, (byte)effId, cx, cy, byte0, enemy);
        pendingEffects.addElement(effect);
    }

    public static void addEffect(short sId, int effId, int cx, int cy, int cc, int fw, byte byte0, Enemy enemy)
    {
        if (enemy != gameState && !canSpawnEffect())
        {
            return;
        }
        ActorBrain effect = new ActorBrain(sId, (byte)effId, cx, cy, cc, fw, byte0, enemy);
        pendingEffects.addElement(effect);
    }

    public static void addEffect(short sId, int effId, int cx, int cy, short cm, byte byte0, byte byte1, Enemy enemy)
    {
        if (enemy != gameState && !canSpawnEffect())
        {
            return;
        }
        ActorBrain effect = new ActorBrain(sId, (byte)effId, cx, cy, cm, byte0, byte1, enemy, 0);
        pendingEffects.addElement(effect);
    }

    /**
     * Builds the effect without queuing it and without the budget check. The caller decides where
     * it goes.
     */
    public static Actor2 createEffect(short sId, int effId, int cx, int cy, short cm, byte byte0, byte byte1, Enemy enemy)
    {
        return new ActorBrain(sId, (byte)effId, cx, cy, cm, byte0, byte1, enemy, 0);
    }

    public static void addEffect(short sId, int effId, int cx, int cy, short cm, byte byte0, byte byte1, Enemy enemy, int delay)
    {
        if (enemy != gameState && !canSpawnEffect())
        {
            return;
        }
        ActorBrain effect = new ActorBrain(sId, (byte)effId, cx, cy, cm, byte0, byte1, enemy, delay);
        pendingEffects.addElement(effect);
    }

    /**
     * Skill effects are queued without the budget check that applies to addEffect.
     */
    public static void addSkillEffect(Effect2 skill, Enemy enemy, ObjectList list)
    {
        BossStage effect = new BossStage(skill.skillId, 0, enemy, list);
        pendingEffects.addElement(effect);
    }

    public static void addSkillEffect(short sId, Enemy enemy, ItemSlotData slotData, int i, int j)
    {
        ObjectList list;
        (list = new ObjectList()).addElement(slotData);
        BossStage effect = new BossStage(-1, 0, enemy, list, i, j);
        pendingEffects.addElement(effect);
    }

    public static void addSkillEffect(Effect2 skill, Enemy enemy)
    {
        BossStage effect = new BossStage(skill, enemy, skill.x, skill.y, skill.direction);
        pendingEffects.addElement(effect);
    }

    /**
     * Places floating text at the first free position of numbers, or at the end when there is
     * none. The next two overloads follow the same placement rule.
     */
    public static void addFloatingText(String text, int i, int j, byte byte0)
    {
        AlertMessage message = new AlertMessage(text, i, j, byte0);
        int slot;
        if ((slot = findFreeSlot(numbers)) == numbers.size())
        {
            numbers.addElement(message);
            return;
        }
        numbers.insertElementAt(message, slot);
    }

    public static void addFloatingText(String text, int i, int j, byte byte0, Graphics2 g, int k)
    {
        AlertMessage message = new AlertMessage(text, i, j, byte0, g, k);
        int slot;
        if ((slot = findFreeSlot(numbers)) == numbers.size())
        {
            numbers.addElement(message);
            return;
        }
        numbers.insertElementAt(message, slot);
    }

    public static void addFloatingText(int i, int j, int k, int l, byte byte0)
    {
        AlertMessage message = new AlertMessage(i, j, k, l, byte0);
        int slot;
        if ((slot = findFreeSlot(numbers)) == numbers.size())
        {
            numbers.addElement(message);
            return;
        }
        numbers.insertElementAt(message, slot);
    }

    /**
     * Builds an ownerless ActorBrain with effect byte 0 and does not queue it.
     */
    public static Actor2 createEffect(short sId, int effId, int cx, int cy, byte byte0, Enemy enemy)
    {
        return new ActorBrain(sId, (byte)0, cx, cy, byte0, null);
    }

    public static Actor2 createEffect(short sId, int effId, int cx, int cy, int cy_, int cc)
    {
        return new ActorBrain(sId, (byte)effId, cx, cy, cy_, cc, (byte)0, null);
    }

    /**
     * Builds an ownerless ActorBrain from fixed values, taking only cx and cy from the arguments.
     */
    public static Actor2 createDefaultEffect(short sId, int effId, int cx, int cy, int cc, byte byte0, Enemy enemy)
    {
        return new ActorBrain((short)144, (byte)1, cx, cy, 2300, (byte)0, null);
    }

    /**
     * Leaves voyage mode, drops the sparks and clears every highlighted flag, so normal map
     * drawing and visibility take over.
     */
    public static void endVoyage()
    {
        gameMode2 = 0;
        sparks.removeAllElements();
        for (int i = 0; i < players.size(); i++)
        {
            Enemy enemy;
            if ((enemy = (Enemy)players.elementAt(i)).highlighted)
            {
                enemy.highlighted = false;
            }
        }
    }

    /**
     * Creates one spark per 10 pixels of view height. Example: 320 gives 32 sparks.
     */
    public static void startVoyage()
    {
        int count = GameView.height / 10;
        gameMode2 = 1;
        sparks.removeAllElements();
        for (int j = 0; j < count; j++)
        {
            Particle particle;
            resetSpark(particle = new Particle());
            sparks.addElement(particle);
        }
    }

    private static Particle resetSpark(Particle particle)
    {
        // Sparks move left 25 to 35 pixels per step and are 16 to 30 pixels wide. Height is an
        // integer halving of 2 to 7, which gives 1 to 3. The second colour is used when random(4)
        // returns 3.
        particle.dx = -MathUtil.randomBetween(25, 35);
        particle.width = MathUtil.randomBetween(16, 30);
        particle.height = MathUtil.randomBetween(2, 7) / 2;
        particle.color = -806463;
        if (MathUtil.random(4) == 3)
        {
            particle.color = -985749;
        }
        // sparks on the sea band are drawn more often than those in the sky
        if (particle.y >= GameView.height / 4 * 3 - barHeight - 12 && particle.y <= GameView.height / 4 * 3 + barHeight + 12)
        {
            particle.kind = MathUtil.random(4);
        } else
        {
            particle.kind = MathUtil.random(10);
        }
        return particle;
    }

    /**
     * Applies a game mode and always drops any free-camera pan. A non-zero mode also clears the
     * follow target and center key, installs the spectate soft keys and stores the camera target
     * on the local player as the base for later panning.
     */
    public final void setGameMode(byte mode)
    {
        World.gameMode = mode;
        freeCamera = false;
        cameraOffsetX = 0;
        cameraOffsetY = 0;
        if (World.gameMode != 0)
        {
            modeChanged = true;
            targetPlayer = null;
            centerCommand = null;
            rightCommand = spectateButton;
            leftCommand = spectateListButton;
            BaseScreen.camera.moveTo(gameState.x - GameView.width / 2, gameState.y - (GameView.height / 3 << 1));
            cameraBaseX = BaseScreen.camera.targetX;
            cameraBaseY = BaseScreen.camera.targetY;
        }
    }

    /**
     * While true, onLoad stops moving the camera in normal mode and leaves it where it is.
     */
    public static void setCameraLocked(boolean flag)
    {
        cameraLocked = flag;
    }

    /**
     * No dust is added on low graphics or once 100 puffs exist. Each puff is jittered around the
     * point and gets variant byte1 % 2. Its lifetime is 15 to 25 ticks while fewer than 50 exist
     * and 8 to 15 after that, so busy scenes clear faster.
     */
    public static void addDust(byte byte0, int cx, int cy, int cp, byte byte1)
    {
        if (!GameState.lowGraphics && dustParticles.size() <= 100)
        {
            Particle particle;
            (particle = new Particle(cx + MathUtil.randomOffset(2), cy + MathUtil.randomOffset(2))).type = 0;
            particle.variant = byte1 % 2;
            if (dustParticles.size() < 50)
            {
                particle.lifetime = MathUtil.randomBetween(15, 25);
            } else
            {
                particle.lifetime = MathUtil.randomBetween(8, 15);
            }
            particle.kind = cp;
            dustParticles.addElement(particle);
        }
    }

    /**
     * Queues effect 157 at (i, j) with no owner, so it is subject to the effect budget.
     */
    public static void addHitEffect(short sId, int i, int j, int byte0)
    {
        addEffect((short)157, 0, i, j, (byte)byte0, null);
    }

    /**
     * tutorialSteps is not created by cinitclone, so it must be assigned before this is called.
     */
    public static void addTutorialStep(int i, int j)
    {
        TutorialStep step = new TutorialStep(i, j);
        tutorialSteps.addElement(step);
    }

    public static void requestFriend(String s)
    {
        Network2.getInstance().request(s);
    }

    /**
     * Opens a message thread with the named player. It adds a blocked notice when that name is on
     * block list 1, registers the name through Friend.add and shows the message screen.
     */
    public static void openChat(String s)
    {
        GameState.messageScreen.addLine(s, "", "", (byte)0, true);
        if (BlockListMenu.contains(1, s))
        {
            GameState.messageScreen.addLine(s, "", Strings.blockedNotice, (byte)0, true);
        }
        Friend.add(-1, (byte)2, s, "", 0, 0);
        GameState.messageScreen.show(GameState.world);
    }

    /**
     * 0 asks about the menu HUD, 1 the main HUD and 2 the player bars. hideAllHud blocks all of
     * them, and any other value is never blocked.
     */
    public static boolean isMenuBlocked(byte byte0)
    {
        if (hideAllHud)
        {
            return true;
        }
        if (byte0 == 0 && !showMenuHud)
        {
            return true;
        }
        if (byte0 == 1 && !showMainHud)
        {
            return true;
        }
        if (byte0 == 2 && !showPlayerBars)
        {
            return true;
        }
        return false;
    }

    /**
     * True only on maps 100 and 101. The value is passed to the camera's scrollTo.
     */
    private static boolean isBattleScreen()
    {
        if (GameState.tileMap.mapId != 100 && GameState.tileMap.mapId != 101)
        {
            return false;
        }
        return true;
    }

    /**
     * Prefers the focus target when it has a quest mark. Otherwise it returns the first
     * non-removed entity with a quest mark within 160 of the local player, or -1 when there is
     * none.
     */
    public static short findNearbyPlayerId()
    {
        if (focusPlayer != null && focusPlayer.questMark > 0)
        {
            return focusPlayer.id;
        }
        for (int i = 0; i < players.size(); i++)
        {
            Enemy enemy;
            if (!(enemy = (Enemy)players.elementAt(i)).removed && enemy.questMark > 0
                    && Enemy.distanceBetween(gameState.x, gameState.y, enemy.x, enemy.y) <= 160)
            {
                return enemy.id;
            }
        }
        return -1;
    }

    public static void addComboEffect(short sId, int i, int i1)
    {
        SkillEffect skillEffect = new SkillEffect(sId, i, i1);
        comboEffects.addElement(skillEffect);
    }

    /**
     * Returns the first queued move with matching id and kind that is not yet handled, or null.
     */
    public static Projectile findObjMove(short sId, byte byte0)
    {
        for (int nI = 0; nI < objMoves.size(); nI++)
        {
            Projectile move;
            if (!(move = (Projectile)objMoves.elementAt(nI)).handled && move.id == sId && move.kind == byte0)
            {
                return move;
            }
        }
        return null;
    }

    /**
     * Linear scan of players by id that skips null entries. Only the id is compared, not the kind.
     */
    public static Enemy findPlayer(short sId)
    {
        for (int i = 0; i < players.size(); i++)
        {
            Enemy enemy;
            if ((enemy = (Enemy)players.elementAt(i)) != null && enemy.id == sId)
            {
                return enemy;
            }
        }
        return null;
    }

    /**
     * Nulls every shared collection and sets the flags to false or 0, which differs from
     * cinitclone's defaults (chat, effects and HUD on). onLoad and drawScreen would then fail on
     * null lists until cinitclone runs again.
     */
    public static void clears()
    {
        gameState = null;
        focusPlayer = null;
        selectedPlayer = null;
        spectatedPlayer = null;
        players = null;
        pendingEffects = null;
        effects = null;
        numbers = null;
        boats = null;
        objMoves = null;
        objFires = null;
        comboEffects = null;
        currentSprite = null;
        defaultSprite = null;
        cursorSprite = null;
        interactButton = null;
        extraButton = null;
        sendChatButton = null;
        markedFriendCount = 0;
        freeCamera = false;
        cameraLocked = false;
        watchMode = false;
        cameraOffsetX = 0;
        cameraOffsetY = 0;
        cameraBaseX = 0;
        cameraBaseY = 0;
        cameraMoveTicks = 0;
        spareCounter = 0;
        frontLayer = null;
        backLayer = null;
        gameMode = 0;
        targetPlayer = null;
        modeChanged = false;
        eventPending = false;
        chatEnabled = false;
        showEffects = false;
        showOthers = false;
        tutorialSteps = null;
        tutorialStep = 0;
        tutorialCounter = 0;
        cameraFocusTicks = 0;
        hudOffsetY = 0;
        bigBossList = null;
        hudVisible = false;
        hudDimmed = false;
        autoAttackOn = false;
        inCutscene = false;
        showMainHud = false;
        showPlayerBars = false;
        hideAllHud = false;
        showMenuHud = false;
        bossActive = false;
        bossWarning = false;
        eventActive = false;
        eventWarning = false;
        eventDone = false;
        activePanel = null;
        dialogOpen = false;
        gameMode2 = 0;
        shakeX = 0;
        shakeY = 0;
        sparks = null;
        barHeight = 0;
        activeCount = 0;
        idleTicks = 0;
        dustParticles = null;
    }

    /**
     * Calls BaseScreen's drawSoftKeys directly for the spectator HUD.
     */
    private void superDrawSoftKeys(ScreenCanvas canvas)
    {
        super.drawSoftKeys(canvas);
    }
}
