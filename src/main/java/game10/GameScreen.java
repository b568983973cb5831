/*
 * Runs the in-world game screen. Each frame, update drains queued movement and attack packets,
 * advances actors, effects and particles, and steers the camera; paint then draws map layers,
 * actors merged with layer-3 objects by depth, effects and the HUD. Buttons built in the
 * constructor carry command ids that performCommand dispatches, mostly into network requests,
 * popup menus and sub-screens. Nearly all state sits in static fields shared with other classes:
 * cinitclone, run by the static initializer, creates the lists and defaults, and clears nulls
 * them. Effects queued through addEffect and addSkillEffect wait in vecEffTam until update starts
 * them and moves them into vecEffect.
 */
package game10;

import game10.com.silvershield.onepiece.GameMidlet;

public final class GameScreen extends Screen2 {

    /**
     * The local player. cinitclone creates it and clears nulls it; handleKeys is the one method
     * here that checks it for null, and the other paths dereference it directly.
     */
    public static Player player;
    /**
     * Current target. Command 0 attacks it, paint draws its bar and name, and update clears it,
     * along with the center soft key, once isDead() reports true.
     */
    public static Actor target;
    /**
     * Actor the player opened a menu on. Commands 11, 15, 20, 28, 35, 41, 42, 52, 53, 54 and 58
     * act on it and do nothing while it is null.
     */
    public static Actor menuTarget;
    /**
     * In versus mode this is the first kind-0 actor other than the player that update finds while
     * the field is still null; paintVersus draws it beside the player.
     */
    public static Actor opponent;
    /**
     * Every actor in the scene, the player included. update drops null entries and entries flagged
     * removed once their fade ends, and paint re-sorts the list by depth each frame, so index
     * order changes as actors move.
     */
    public static ObjectList vecPlayers;
    /**
     * Pending effects from addEffect and addSkillEffect. update calls start() on each and moves
     * the ones that start into vecEffect, discarding the rest.
     */
    private static ObjectList vecEffTam;
    /**
     * Active effects. paint draws them by layer (-1 behind actors, 0 and 1 in front), update
     * removes null or finished entries, and findInsertIndex keeps new entries ahead of the first
     * waiting one.
     */
    public static ObjectList vecEffect;
    /**
     * Floating texts and numbers, drawn by layer 0 then layer 1 and pruned like vecEffect.
     */
    public static ObjectList vecNum;
    /**
     * Fragments added with addBoat; each one is also placed in Config.layers[3] so it joins the
     * depth merge in paint.
     */
    public static ObjectList vecBoat;
    /**
     * Projectile moves. Each update removes them from the head and passes the ones not marked
     * handled to applyMove; cancelMove and findPendingMove search it before then.
     */
    public static ObjectList vecObjMove;
    /**
     * Queued attack packets, parsed and applied from the head during update.
     */
    public static ObjectList vecObjFire;
    /**
     * EffectPlayer instances painted in back and front passes, updated each frame and removed once
     * finished.
     */
    private static ObjectList vecEffectPlayers;
    /**
     * Cursors and current items of the depth merge in paint. endActor and endObject are sentinels
     * whose y is set to 10000, so a list that has run out never wins the comparison.
     */
    private int drawActorIndex;
    private int drawObjectIndex;
    private Actor drawActor;
    private Actor endActor;
    private static GameObject drawObject;
    private static GameObject endObject;
    /**
     * HUD renderer. paint calls its paint, paintOverlay and paintTop, and handlePointer passes
     * touches to it.
     */
    public static Images hud;
    /**
     * Buttons created once in the constructor. Each holds the command id that performCommand
     * switches on.
     */
    public MenuButton actionCmd;
    public MenuButton quitCmd;
    public MenuButton requestCmd;
    public MenuButton closeDialogCmd;
    public MenuButton leaveCmd;
    public MenuButton itemMenuCmd;
    public MenuButton toggleModeCmd;
    public MenuButton commandListCmd;
    public MenuButton requestInfoCmd;
    public MenuButton closeCmd;
    private MenuButton chatCmd;
    public MenuButton privateChatCmd;
    public MenuButton settingsCmd;
    public MenuButton managerCmd;
    public MenuButton actorActionCmd;
    public MenuButton optionCmd;
    public MenuButton requestListCmd;
    public MenuButton friendsCmd;
    public MenuButton touchTypeCmd;
    public MenuButton chooseModeCmd;
    public MenuButton quitChoiceCmd;
    public MenuButton nameRequestCmd;
    public MenuButton spectateListCmd;
    public MenuButton leaveSpectateCmd;
    public MenuButton cancelInputCmd;
    public MenuButton inputCmd;
    public MenuButton actorInfoCmd;
    public MenuButton accountCmd;
    private MenuButton accountSubmitCmd;
    private MenuButton playerMenuCmd;
    public MenuButton groupCmd;
    public MenuButton groupTargetCmd;
    public MenuButton groupInviteCmd;
    private MenuButton menuSettingCmd;
    private MenuButton volumeSettingCmd;
    private MenuButton skillSettingCmd;
    private MenuButton requestSettingCmd;
    private MenuButton partySettingCmd;
    private MenuButton viewOtherCmd;
    public MenuButton quickSlotCmd;
    public MenuButton emoteCmd;
    public MenuButton flagRequestCmd;
    public MenuButton lockChatCmd;
    private MenuButton accountSettingCmd;
    private MenuButton optionsPanelCmd;
    public MenuButton challengeCmd;
    public MenuButton specialCmd;
    private MenuButton showEffectsCmd;
    private MenuButton showOthersCmd;
    /**
     * Static so that code outside an instance can reach them. The constructor assigns targetCmd
     * and submitCmd; extraCmd is not assigned in this class.
     */
    public static MenuButton targetCmd;
    public static MenuButton extraCmd;
    public static MenuButton submitCmd;
    /**
     * Number of friends marked online, recomputed by countOnlineFriends.
     */
    public static int onlineFriendCount;
    /**
     * In free-camera mode update aims the camera at cameraBase minus cameraOffset. Spectator key
     * presses switch it on and move the offsets by 10 per frame; setSpectateMode switches it off
     * and zeroes the offsets.
     */
    public static boolean freeCamera;
    /**
     * When true in normal play, update sets no new camera target, so the camera stays where it
     * last was.
     */
    public static boolean cameraLocked;
    public static boolean versusMode;
    public static int cameraOffsetX;
    public static int cameraOffsetY;
    public static int cameraBaseX;
    public static int cameraBaseY;
    public static int cameraMoveTicks;
    public static int idleTicks;
    /**
     * foregroundLayer is painted after the actors and backgroundLayer before them; update calls
     * update on the first and tick on the second when they exist.
     */
    public static SceneLayer foregroundLayer;
    public static SceneLayer backgroundLayer;
    /**
     * 0 is normal play. Any other value means spectating: the soft keys switch to the spectate
     * pair, arrow keys pan the camera, and paint takes the spectate HUD branch.
     */
    public static byte spectateMode;
    /**
     * Actor followed while spectating. When null, the camera sits at the free position set by the
     * keys.
     */
    public static Actor spectatedActor;
    public static boolean spectateStarted;
    public static boolean eventFlag;
    public static boolean accountSettingOn;
    /**
     * Settings toggles for commands 60 and 61, both true after cinitclone. With showEffects false,
     * paint skips every effect, effect-player and floating-text pass; with showOthers false, other
     * kind-0 actors are drawn with paintFaded.
     */
    private static boolean showEffects;
    private static boolean showOthers;
    /**
     * Built on first use by command 33 and reused afterwards, with its text cleared before each
     * showing.
     */
    private Message inputDialog;
    private Message accountDialog;
    public static ObjectList hints;
    /**
     * cinitclone starts this at -1. Command 6 makes tutorial hints visible again when leaving from
     * kind 10, 14, 15 or 16.
     */
    public static int mapKind;
    public static int mapStage;
    /**
     * While positive and at least two actors are present, update points the camera at another
     * actor rather than the player. It drops by one per update, and when it reaches zero
     * viewOtherCmd is taken off the center soft key.
     */
    public static int cameraFollowTicks;
    /**
     * Vertical shift added to the chat log and status panel positions in paint.
     */
    public static int hudOffsetY;
    /**
     * StatusEffect entries. update advances them, and paint draws each one twice: in the world at
     * the camera x, and as a panel with title and hp and mp gauges stacked at the right screen
     * edge.
     */
    public static ObjectList vecBigBossLittleGraden;
    public static boolean introEnabled;
    public static boolean introShown;
    public static boolean menuSettingOn;
    public static boolean tutorialActive;
    /**
     * Read through isUiHidden: showBaseUi for category 0, showHud for 1, showNameTags for 2, and
     * hideAllUi overrides all three.
     */
    public static boolean showHud;
    public static boolean showNameTags;
    public static boolean hideAllUi;
    public static boolean showBaseUi;
    public static boolean eventActive;
    public static boolean eventWaiting;
    public static boolean eventDone;
    public static boolean eventCancelled;
    public static boolean eventRewarded;
    public static GameInfo gameInfo;
    public static boolean eventClosed;
    /**
     * Tinted rectangle drawn over the map. overlayFullMap covers the whole map; otherwise an
     * overlayWidth of 0 turns it off. removeOtherActors resets all six fields.
     */
    public int overlayX;
    public int overlayY;
    public int overlayWidth;
    public int overlayHeight;
    public int overlayColor;
    public boolean overlayFullMap = false;
    /**
     * Non-zero replaces the world drawing in paint with the banded cutscene backdrop.
     * startCutscene sets it to 1 and stopCutscene to 0.
     */
    public static byte cutsceneMode;
    /**
     * Per-frame shake offsets, recomputed at the start of every paint from Config.shakeTicks.
     */
    public static int shakeX;
    public static int shakeY;
    /**
     * Streak particles of the cutscene backdrop, refilled by startCutscene and recycled in update.
     */
    private static ObjectList sceneParticles;
    /**
     * Half-height of the wide cutscene band, a sixth of the screen height as set by cinitclone.
     * paint and resetSceneParticle both place the band around three quarters of the screen height
     * from this value, so they agree on where it lies.
     */
    private static int bandHeight;
    /**
     * Effects counted as running during the last update; canAddEffect compares it with its caps.
     */
    private static int activeEffectCount;
    /**
     * Frames counted while the tip prompt is pending; at 50 the options panel opens.
     */
    private static int tipTicks;
    /**
     * Short-lived dust puffs from addDust, aged in update and drawn in the world pass.
     */
    private static ObjectList dustParticles;

    public final void prepare() {
        ((Widget)GameState3.gameScreen).softKeyRight = null;
        GameState3.gameScreen.softKeyLeft = null;
        ((Widget)GameState3.gameScreen).softKeyCenter = null;
        Images.noticeTimer = 0;
        super.prepare();
        GameState3.overlayScreen = null;
        // Re-applies the current mode. It also turns off the free camera and zeroes the offsets,
        // so re-entering the screen never resumes a panned view.
        this.setSpectateMode(GameScreen.spectateMode);
        // Dust from the previous view is dropped.
        GameScreen.dustParticles.removeAllElements();
        if (GameState3.map.isNew()) {
            // refreshMask works as two bits: 1 refreshes items, 2 refreshes skills, 3 refreshes
            // both. Nothing is refreshed unless the map reports isNew().
            if (Player.refreshMask == 1 || Player.refreshMask == 3) {
                Player.refreshItems((byte) 7);
            }
            if (Player.refreshMask == 2 || Player.refreshMask == 3) {
                Player.refreshSkills();
            }
        }
        // Nulled so that the follow-camera code in update builds a fresh viewOtherCmd the next
        // time it needs one.
        this.viewOtherCmd = null;
        countOnlineFriends();
        // ListPanel.dirty ends true if any bubble in the party list is unread. The return is the
        // method's last step, so stopping at the first unread bubble skips nothing else.
        ListPanel.dirty = false;
        if (GameScreen.player.party != null && GameState3.listPanel != null) {
            for (int i2 = 0; i2 < GameState3.listPanel.items.size(); i2++) {
                ChatBubble bubble;
                if ((bubble = (ChatBubble)GameState3.listPanel.items.elementAt(i2)).unread) {
                    ListPanel.dirty = true;
                    return;
                }
            }
        }
    }

    public final void close() {
        GameState3.state = 2;
    }

    public static void countOnlineFriends() {
        // Counts from scratch on every call. With no friend panel or no friend list the count
        // stays 0.
        onlineFriendCount = 0;
        if (GameState3.friendPanel != null && ((FriendPanel)GameState3.friendPanel).friends != null) {
            for (int i2 = 0; i2 < ((FriendPanel)GameState3.friendPanel).friends.size(); i2++) {
                Friend friend;
                if ((friend = (Friend)((FriendPanel)GameState3.friendPanel).friends.elementAt(i2)).online) {
                    onlineFriendCount++;
                }
            }
        }
    }

    /**
     * Button arguments are label, command id and, for some buttons, a value that the matching
     * performCommand case reads as n2. For example, quitChoiceCmd is (2, 0) and requestCmd is (3,
     * 1).
     */
    public GameScreen() {
        this.endActor = new Actor();
        this.actionCmd = new MenuButton(Strings.actionText, 0, this);
        this.quitCmd = new MenuButton(Strings.quitText, 1, this);
        this.quitChoiceCmd = new MenuButton(Strings.yesText, 2, 0, this);
        this.requestCmd = new MenuButton(Strings.requestText, 3, 1, this);
        this.closeDialogCmd = new MenuButton(Strings.backText, 27, 2, this);
        this.nameRequestCmd = new MenuButton(Strings.viewText, 28, this);
        this.leaveCmd = new MenuButton(Strings.menuText, 6, 0, this);
        this.itemMenuCmd = new MenuButton(Strings.itemsText, 7, 0, this);
        this.toggleModeCmd = new MenuButton(Strings.modeText, 8, 0, this);
        GameScreen.targetCmd = new MenuButton(Strings.targetText, 9, 0, this);
        this.commandListCmd = new MenuButton(Strings.commandsText, 10, 0, this);
        this.requestInfoCmd = new MenuButton(Strings.requestInfoText, 11, 0, this);
        GameScreen.submitCmd = new MenuButton(Strings.sendText, 12, 0, this);
        this.closeCmd = new MenuButton(Strings.closeText, 13, 0, this);
        this.cancelInputCmd = new MenuButton(Strings.backText, 13, 0, this);
        this.chatCmd = new MenuButton(Strings.chatText, 14, 0, this);
        this.privateChatCmd = new MenuButton(Strings.chatText, 15, 0, this);
        this.settingsCmd = new MenuButton(Strings.settingsText, 16, 0, this);
        this.managerCmd = new MenuButton(Strings.okText, 17, 0, this);
        this.actorActionCmd = new MenuButton(Strings.actorActionText, 20, this);
        this.optionCmd = new MenuButton(Strings.optionText, 21, this);
        this.requestListCmd = new MenuButton(Strings.requestListText, 22, this);
        this.friendsCmd = new MenuButton(Strings.friendsText, 23, this);
        this.friendsCmd.highlighted = true;
        this.touchTypeCmd = new MenuButton(Strings.touchText, 24, this);
        this.chooseModeCmd = new MenuButton(Strings.chooseModeText, 26, this);
        this.spectateListCmd = new MenuButton(Strings.settingsText, 29, this);
        // In touch mode the spectate-list button gets an icon through Widget.withIcon, which
        // replaces the reference stored in the field.
        if (GameState3.touchMode) {
            this.spectateListCmd = Widget.withIcon(this.spectateListCmd, 1);
        }
        this.leaveSpectateCmd = new MenuButton(Strings.backText, 30, this);
        this.inputCmd = new MenuButton(Strings.inputText, 33, this);
        this.actorInfoCmd = new MenuButton(Strings.actorInfoText, 35, this);
        this.accountCmd = new MenuButton(String.valueOf(Strings.accountText) + " " + Strings.accountSuffix, 36, this);
        this.accountSubmitCmd = new MenuButton(Strings.accountTitle, 37, this);
        new MenuButton(Strings.backText, 38, this);
        this.playerMenuCmd = new MenuButton(Strings.playerMenuText, 39, this);
        this.groupCmd = new MenuButton(Strings.groupText, 40, this);
        this.groupInviteCmd = new MenuButton(Strings.groupInviteText, 41, this);
        this.groupTargetCmd = new MenuButton(Strings.groupTargetText, 42, this);
        this.menuSettingCmd = new MenuButton(Strings.menuSettingText, 43, this);
        this.viewOtherCmd = new MenuButton(Strings.viewText, 47, this);
        this.quickSlotCmd = new MenuButton(Strings.quickSlotText, 48, this);
        this.emoteCmd = new MenuButton(Strings.emoteText, 49, this);
        this.flagRequestCmd = new MenuButton(Strings.targetText, 52, this);
        this.lockChatCmd = new MenuButton("LockChat", 53, this);
        this.accountSettingCmd = new MenuButton(Strings.accountSettingText, 55, this);
        this.optionsPanelCmd = new MenuButton(Strings.optionsPanelText, 57, this);
        this.challengeCmd = new MenuButton(Strings.challengeText, 58, this);
        this.specialCmd = new MenuButton(Strings.specialText, 59, this);
        this.showEffectsCmd = new MenuButton(Strings.effectsText, 60, this);
        this.showOthersCmd = new MenuButton(Strings.othersText, 61, this);
        new MenuButton(Strings.othersText, 62, this);
        // Without touch input, the left and right soft keys start as actionCmd (command 0) and
        // leaveCmd (command 6).
        if (!GameState3.touchMode) {
            this.softKeyLeft = this.actionCmd;
            this.softKeyRight = this.leaveCmd;
        }
        new BossStage();
    }

    /**
     * Switches on the command id n. n2 is the value attached when the button was built and serves,
     * case by case, as a sub-choice, an item group, an actor id or a list index. Ids with no case
     * fall to default and do nothing.
     */
    public final void performCommand(final int n, final int n2) {
        switch (n) {
            case 0: {
                // Attacks only when a target exists and is alive; otherwise the press does
                // nothing.
                if (GameScreen.target != null && !GameScreen.target.isDead()) {
                    GameScreen.player.attackTarget();
                    break;
                }
                break;
            }
            case 1: {
                // Quitting takes two steps. This dialog offers quitText with n2 1 and
                // quitChoiceCmd with n2 0, and both route back to case 2.
                final ObjectList obj = new ObjectList();
                obj.addElement(new MenuButton(Strings.quitText, 2, 1, GameScreen.this));
                obj.addElement(GameScreen.this.quitChoiceCmd);
                GameState3.showDialog(Strings.quitQuestion, obj, true);
                break;
            }
            case 2: {
                // Trace: choosing quitText sends request(1). Choosing yes gives n2 0, which opens
                // a second confirmation whose button carries n2 2, and that one sends request(0).
                // Both network requests close the dialog.
                if (n2 == 0) {
                    GameState3.showDialog(Strings.quitConfirmQuestion, new MenuButton(Strings.yesText, 2, 2, GameScreen.this), true);
                    break;
                }
                if (n2 == 1) {
                    Network.getInstance().request((byte)1);
                    GameState3.closeDialog();
                    break;
                }
                if (n2 == 2) {
                    Network.getInstance().request((byte)0);
                    GameState3.closeDialog();
                    break;
                }
                break;
            }
            case 3: {
                // requestCmd arrives with n2 1, so it sends command byte 1.
                Network.getInstance().sendCommand((byte)n2);
                break;
            }
            case 4: {
                GameState3.popupMenu.show(this.buildMainMenu(), 2, Strings.menuText);
                break;
            }
            case 5: {
                // n2 is the item group from the case 7 menu, -1 for all or 3 to 8, sent as a byte
                // with 0, after which the dialog closes.
                Network.getInstance().send((byte)n2, (byte)0);
                GameState3.closeDialog();
                break;
            }
            case 6: {
                // Teardown order: network leave, main-menu selection, then a transition started
                // from this screen, a menu refresh, and resetGame last.
                Network.getInstance().leaveGame();
                GameState3.mainMenu.select((byte)0);
                GameState3.transition.start(this);
                GameScreen.player.updateMenu();
                GameState3.resetGame();
                // Only map kinds 10, 14, 15 and 16 make tutorial hints visible again.
                if (GameScreen.mapKind == 10 || GameScreen.mapKind == 14 || GameScreen.mapKind == 15 || GameScreen.mapKind == 16) {
                    TutorialHint.setVisible(true);
                    break;
                }
                break;
            }
            case 7: {
                // With hp at 0 or below the player gets a message instead of the item menu; case 8
                // applies the same check.
                if (GameScreen.player.hp <= 0) {
                    GameState3.showMessage(Strings.noHpMessage);
                    break;
                }
                final ObjectList obj2 = new ObjectList();
                // i runs from -1 to 5. -1 builds the all-items button with n2 -1; the rest use n2
                // i+3, giving 3 to 8. For example, i = 0 labels itemNames[3] and uses icon frame
                // 9.
                for (int i = -1; i < 6; ++i) {
                    MenuButton e;
                    if (i == -1) {
                        e = new MenuButton(Strings.allItemsText, 5, -1, GameScreen.this);
                    }
                    else {
                        e = new MenuButton(Strings.itemNames[i + 3], 5, i + 3, GameScreen.this);
                        // The icon frame is three times the item index, so groups 3 to 8 use
                        // frames 9 to 24.
                        e.setIcon(Widget.iconSheet, 3, (i + 3) * 3, 0);
                    }
                    obj2.addElement(e);
                }
                GameState3.popupMenu.show(obj2, 2, Strings.itemsText);
                break;
            }
            case 8: {
                if (GameScreen.player.hp <= 0) {
                    GameState3.showMessage(Strings.noHpMessage);
                    break;
                }
                // fightMode 0 sends -1 to switch the mode on; any other value sends 0 to switch it
                // off. The toast reflects the request just sent.
                if (((Actor)GameScreen.player).fightMode == 0) {
                    Network.getInstance().send((byte)(-1), (byte)0);
                    Images.showToast(Strings.modeOnMessage, Fonts.tinyFont);
                    break;
                }
                Network.getInstance().send((byte)0, (byte)0);
                Images.showToast(Strings.modeOffMessage, Fonts.tinyFont);
                break;
            }
            case 9: {
                if (GameScreen.target != null) {
                    GameScreen.target.interact();
                    break;
                }
                break;
            }
            case 10: {
                // Opens the command list only while invites are pending; buildMainMenu shows this
                // button under the same condition.
                if (Player.pendingInvites.size() > 0) {
                    CommandParser.getInstance().refresh();
                    CommandParser.getInstance().show(GameState3.gameScreen);
                    break;
                }
                break;
            }
            case 11: {
                if (GameScreen.menuTarget != null) {
                    // Sends the menu target's id with type byte 0.
                    Network.getInstance().sendTarget((byte)0, ((Actor)GameScreen.menuTarget).id);
                    break;
                }
                break;
            }
            case 12: {
                // The input is closed before its fields are read. A non-empty name sends a private
                // message with the typed text; an empty name backs out through the chat screen's
                // backCmd.
                GameState3.chatInput.close();
                if (GameState3.chatInput.nameField.getText().length() > 0) {
                    GameState3.chatInput.send(false, (byte)0, GameState3.chatInput.nameField.getText(), GameState3.chatInput.messageField.getText());
                    break;
                }
                GameState3.chatScreen.backCmd.perform();
                break;
            }
            case 13: {
                // Shared by closeCmd and cancelInputCmd, both id 13. It resets the actor list
                // selection to -1 and closes the chat input.
                ActorList.selectedIndex = -1;
                GameState3.chatInput.close();
                break;
            }
            case 14: {
                GameState3.chatPanel.open(GameState3.gameScreen);
                break;
            }
            case 15: {
                if (GameScreen.menuTarget != null) {
                    openPrivateChat(GameScreen.menuTarget.name);
                    break;
                }
                break;
            }
            case 16: {
                final ObjectList settings = this.buildSettingsMenu();
                GameState3.popupMenu.show(settings, 2, Strings.settingsText);
                break;
            }
            case 17: {
                // The manager opens only when this screen is current, the menu panel is hidden, no
                // dialog is up and the player is not hidden.
                if (GameState3.currentScreen == this && !GameState3.menuPanel.visible && GameState3.currentDialog == null && !Player.selfHidden) {
                    Manager.getInstance().open();
                    break;
                }
                break;
            }
            case 18: {
                // One button both opens the volume screen and commits its changes. Once
                // volumeChanged is set, the next press clears it, saves, and rebuilds the settings
                // menu so its label falls back to the off prefix.
                if (Player.volumeChanged) {
                    Player.volumeChanged = false;
                    Account.saveVolume();
                    this.refreshSettingsMenu();
                    break;
                }
                final VolumeOptions volumeOptions = new VolumeOptions();
                volumeOptions.prepare();
                GameState3.showScreen(volumeOptions);
                break;
            }
            case 19: {
                final SettingsPanel settingsPanel = new SettingsPanel();
                settingsPanel.prepare();
                GameState3.showScreen(settingsPanel);
                break;
            }
            case 20: {
                if (GameScreen.menuTarget != null) {
                    Network.getInstance().send((byte)0, ((Actor)GameScreen.menuTarget).id);
                    break;
                }
                break;
            }
            case 21: {
                // Uses Config2's panel when Config2.enabled is set, and otherwise asks the server
                // instead.
                if (Config2.enabled) {
                    Config2.getInstance().show(this);
                    break;
                }
                Network.getInstance().send((byte)2, 0);
                break;
            }
            case 22: {
                Network.getInstance().send((byte)2, (byte)2, (byte)0);
                break;
            }
            case 23: {
                GameState3.friendPanel.show(this);
                break;
            }
            case 24: {
                // touchType flips between 0 and 1, and the label and toast follow the new value.
                // The value is saved as a one-byte record, and the controls are re-applied and
                // re-laid out even when saving throws.
                if (Images.touchType == 0) {
                    Images.touchType = 1;
                }
                else {
                    Images.touchType = 0;
                }
                this.touchTypeCmd.label = Strings.touchText;
                if (Images.touchType == 0) {
                    this.touchTypeCmd.label = Strings.touchAltText;
                    Images.showToast(Strings.touchDefaultMessage, Fonts.tinyFont);
                }
                else {
                    Images.showToast(Strings.touchAltMessage, Fonts.tinyFont);
                }
                try {
                    GameMath.saveRecord("SUB_TYPETOUCH", new byte[] { Images.touchType });
                }
                catch (Exception ex2) {
                    ex2.printStackTrace();
                }
                Images.applyTouchType();
                Images.layoutControls();
                break;
            }
            case 25: {
                // Same commit-or-open pattern as case 18, using skillsChanged and the skill menu.
                if (Player.skillsChanged) {
                    Player.skillsChanged = false;
                    Account.saveSkills();
                    this.refreshSettingsMenu();
                    break;
                }
                final SkillMenu skillMenu = new SkillMenu();
                skillMenu.prepare();
                GameState3.showScreen(skillMenu);
                break;
            }
            case 26: {
                // Both choices lead to case 54, which sends n2 0 or 1 along with the menu target's
                // id.
                final ObjectList obj3 = new ObjectList();
                obj3.addElement(new MenuButton(Strings.firstModeText, 54, 0, GameScreen.this));
                obj3.addElement(new MenuButton(Strings.secondModeText, 54, 1, GameScreen.this));
                GameState3.popupMenu.show(obj3, 2, Strings.chooseModeText);
                break;
            }
            case 27: {
                GameState3.showDialog(Strings.closeQuestion, this.closeCmd, true);
                break;
            }
            case 28: {
                // Requests the menu target by name.
                if (GameScreen.menuTarget != null) {
                    final String name = GameScreen.menuTarget.name;
                    Network.getInstance().request(name);
                    break;
                }
                break;
            }
            case 29: {
                // Only while spectating. The list starts with a free-camera entry (case 32),
                // followed by one entry per watchable actor (case 31) that carries the actor id as
                // n2.
                if (GameScreen.spectateMode != 0) {
                    final ObjectList obj4 = new ObjectList();
                    obj4.addElement(new MenuButton(Strings.freeCameraText, 32, GameScreen.this));
                    for (int j = 0; j < GameScreen.vecPlayers.size(); ++j) {
                        Actor r;
                        if ((r = (Actor)GameScreen.vecPlayers.elementAt(j)).watchable != 0) {
                            obj4.addElement(new MenuButton(String.valueOf(Strings.watchPrefix) + r.name, 31, r.id, GameScreen.this));
                        }
                    }
                    GameState3.popupMenu.show(obj4, 2, Strings.spectateTitle);
                    break;
                }
                break;
            }
            case 30: {
                if (GameScreen.spectateMode != 0) {
                    Network.getInstance().leaveSpectate();
                    break;
                }
                break;
            }
            case 31: {
                // n2 is the actor id from the case 29 list. If Actor.find returns null, update
                // falls back to the free camera position.
                GameScreen.spectatedActor = Actor.find(n2, (byte)0);
                break;
            }
            case 32: {
                GameScreen.spectatedActor = null;
                break;
            }
            case 33: {
                // The dialog is built once with an OK button for case 34. Later opens only clear
                // its field.
                if (this.inputDialog == null) {
                    this.inputDialog = new Message();
                    final MenuButton okCmd = new MenuButton(Strings.okText, 34, this);
                    this.inputDialog.setup(Strings.inputPrompt, okCmd, false, Strings.inputText);
                }
                else {
                    this.inputDialog.inputField.setText("");
                }
                GameState3.showScreen(this.inputDialog);
                break;
            }
            case 34: {
                // Sends whatever is in the shared input field.
                Network.getInstance().send((byte)0, this.inputDialog.inputField.getText());
                break;
            }
            case 35: {
                if (GameScreen.menuTarget != null) {
                    Network.getInstance().send((byte)6, ((Actor)GameScreen.menuTarget).id, ((Actor)GameScreen.menuTarget).kind, 0, "");
                    break;
                }
                break;
            }
            case 36: {
                // With a link list the links are shown instead. Account type 1 gets a message, and
                // every other case opens an input dialog whose submit button leads to case 37.
                if (GameState3.useLinkList()) {
                    this.showLinkList();
                    break;
                }
                if (GameState3.accountType == 1) {
                    GameState3.showMessage(Strings.accountUnavailableMessage);
                    break;
                }
                this.accountDialog = GameState3.createInputDialog(Strings.accountPrompt, Strings.accountTitle, this.accountSubmitCmd);
                GameState3.showScreen(this.accountDialog);
                break;
            }
            case 37: {
                // Field texts are copied in order; the first two are sent only when at least two
                // fields exist.
                if (this.accountDialog.fields != null) {
                    final String[] array = new String[this.accountDialog.fields.length];
                    for (int k = 0; k < this.accountDialog.fields.length; ++k) {
                        array[k] = this.accountDialog.fields[k].getText();
                    }
                    if (array.length >= 2) {
                        Network.getInstance().sendCommand(array[0], array[1]);
                    }
                }
                // The sent message appears even when fewer than two fields meant nothing was sent.
                GameState3.showMessage(Strings.accountSentMessage);
                break;
            }
            case 38: {
                GameState3.showDialog(Strings.cancelQuestion, this.cancelInputCmd, true);
                break;
            }
            case 39: {
                final ObjectList obj5 = new ObjectList();
                obj5.addElement(GameState3.gameScreen.itemMenuCmd);
                obj5.addElement(GameState3.gameScreen.toggleModeCmd);
                GameState3.popupMenu.show(obj5, 2, Strings.playerMenuText);
                break;
            }
            case 40: {
                // With any groupState other than 1, a group request is sent and the state reset to
                // 0. With 1 and a party, the party list opens, and its panel is created on first
                // use.
                if (Player.groupState != 1) {
                    Network.getInstance().send((byte)9, "", 0, (byte)0);
                    GameState3.showMessage(Strings.groupRequestMessage, true);
                    Player.groupState = 0;
                    break;
                }
                if (GameScreen.player.party != null) {
                    if (GameState3.listPanel == null) {
                        GameState3.listPanel = new ListPanel(GameScreen.player.party);
                    }
                    GameState3.listPanel.show(this);
                    break;
                }
                break;
            }
            case 41: {
                if (GameScreen.menuTarget != null) {
                    Network.getInstance().send((byte)10, "", ((Actor)GameScreen.menuTarget).id, (byte)0);
                    break;
                }
                break;
            }
            case 42: {
                if (GameScreen.menuTarget != null && GameScreen.menuTarget.party != null) {
                    Network.getInstance().send((byte)11, "", GameScreen.menuTarget.party.id, (byte)0);
                    break;
                }
                break;
            }
            case 43: {
                // Only flips the flag; buildSettingsMenu reads it for the label the next time the
                // menu is built.
                GameScreen.menuSettingOn = !GameScreen.menuSettingOn;
                break;
            }
            case 44: {
                // n2 comes from buildSettingsMenu: 1 when the player's requestSetting is 0, and 0
                // otherwise, so each press asks for the opposite of the current value. Case 45
                // does the same for partySetting.
                Network.getInstance().sendSetting((byte)0, (byte)n2);
                break;
            }
            case 45: {
                Network.getInstance().sendSetting((byte)1, (byte)n2);
                break;
            }
            case 46: {
                String link = "";
                try {
                    // Any exception leaves link empty, and a result of 10 characters or fewer is
                    // reported as unavailable.
                    link = GameMidlet.resolveLink(GameMidlet.currentLink());
                }
                catch (Exception ex3) {}
                if (link != null && link.length() > 10) {
                    GameState3.showMessage(link);
                    break;
                }
                GameState3.showMessage(Strings.linkUnavailableMessage);
                break;
            }
            case 47: {
                // Requests the first actor in vecPlayers other than the player. Because paint
                // re-sorts that list by depth, which actor that is depends on positions.
                for (int l = 0; l < GameScreen.vecPlayers.size(); ++l) {
                    final Actor r2;
                    if ((r2 = (Actor)GameScreen.vecPlayers.elementAt(l)) != GameScreen.player) {
                        final String name2 = r2.name;
                        Network.getInstance().request(name2);
                        break;
                    }
                }
                break;
            }
            case 48: {
                // No slots gives a message, and a single slot is used directly.
                if (Player.quickSlots.size() == 0) {
                    GameState3.showMessage(Strings.noQuickSlotsMessage);
                    break;
                }
                if (Player.quickSlots.size() == 1) {
                    for (int n3 = 0; n3 < Player.quickSlots.size(); ++n3) {
                        ((QuickSlot)Player.quickSlots.elementAt(n3)).use();
                    }
                    break;
                }
                // With several slots, a slot with cooldown 0 is used and any other slot has its
                // cooldown reset to 0, so it fires on the next press. For example, cooldowns 0 and
                // 5 use the first slot and reset the second.
                for (int n4 = 0; n4 < Player.quickSlots.size(); ++n4) {
                    final QuickSlot quickSlot = (QuickSlot)Player.quickSlots.elementAt(n4);
                    if (quickSlot.cooldown == 0) {
                        quickSlot.use();
                    }
                    else {
                        quickSlot.cooldown = 0;
                    }
                }
                break;
            }
            case 49: {
                ObjectList objectList;
                // Game mode 10 lists emotes (case 50); other modes list statuses (case 51). Both
                // menus use the emote title.
                if (Config.gameMode == 10) {
                    objectList = this.buildEmoteMenu();
                }
                else {
                    objectList = this.buildStatusMenu();
                }
                GameState3.popupMenu.show(objectList, 2, Strings.emoteText);
                break;
            }
            case 50: {
                int n6 = 3;
                // The channel byte is 4 when chatChannel is 0 and 3 otherwise. The emote is sent,
                // then echoed locally as "name: emote" in the chat log.
                if (Player.chatChannel == 0) {
                    n6 = 4;
                }
                Network.getInstance().send((byte)2, (byte)n2, (byte)n6, GameScreen.player.name);
                final Message2 message = new Message2(String.valueOf(GameScreen.player.name) + ": " + Strings.emotes[n2], (byte)n6);
                Images.chatLog.addMessage(message, 0);
                break;
            }
            case 51: {
                // Out-of-range indexes are ignored. Otherwise the status becomes the player's
                // local text and is also sent.
                if (n2 >= 0 && n2 < Strings.statuses.length) {
                    GameScreen.player.statusText = Strings.statuses[n2];
                    Network.getInstance().send(Strings.statuses[n2]);
                    break;
                }
                break;
            }
            case 52: {
                if (GameScreen.menuTarget != null) {
                    // Sends Options.flags with the target's id and kind.
                    Network.getInstance().sendCommand(Options.flags, ((Actor)GameScreen.menuTarget).id, ((Actor)GameScreen.menuTarget).kind);
                    break;
                }
                break;
            }
            case 53: {
                if (GameScreen.menuTarget != null) {
                    // Sends a text command built from the target's name.
                    Network.getInstance().send("ops lockchat " + GameScreen.menuTarget.name);
                    break;
                }
                break;
            }
            case 54: {
                if (GameScreen.menuTarget != null) {
                    // n2 is the mode index chosen in the case 26 menu.
                    Network.getInstance().send((byte)0, ((Actor)GameScreen.menuTarget).id, (byte)n2);
                    break;
                }
                break;
            }
            case 55: {
                // The toggle is saved as soon as it changes.
                GameScreen.accountSettingOn = !GameScreen.accountSettingOn;
                Account.saveAccountSetting();
                break;
            }
            case 56: {
                if (n2 >= 0 && n2 < GameMidlet.linkUrls.length) {
                    break;
                }
                break;
            }
            case 57: {
                // Opened with showSubScreen rather than showScreen, unlike the other panels here.
                final OptionsPanel optionsPanel = new OptionsPanel();
                optionsPanel.prepare();
                GameState3.showSubScreen(optionsPanel);
                break;
            }
            case 58: {
                if (GameScreen.menuTarget != null) {
                    Network.getInstance().sendCommand((byte)2, ((Actor)GameScreen.menuTarget).id, ((Actor)GameScreen.menuTarget).kind);
                    break;
                }
                break;
            }
            case 59: {
                Network.getInstance().sendSpecial((byte)(-91), (byte)0);
                break;
            }
            case 60: {
                // Read by paint on the next frame, and shown in the settings labels.
                GameScreen.showEffects = !GameScreen.showEffects;
                break;
            }
            case 61: {
                GameScreen.showOthers = !GameScreen.showOthers;
                break;
            }
            default: {
                break;
            }
        }
    }
    
    private void showLinkList() {
        // One button per GameMidlet.linkNames entry, each sending command 56 with its index.
        final ObjectList obj = new ObjectList();
        for (int i = 0; i < GameMidlet.linkNames.length; ++i) {
            final MenuButton e = new MenuButton(GameMidlet.linkNames[i], 56, i, GameScreen.this);
            e.setIcon(Widget.linkIconSheet, 1, 7, 2);
            obj.addElement(e);
        }
        GameState3.popupMenu.show(obj, 2, Strings.accountTitle);
    }
    
    private ObjectList buildEmoteMenu() {
        // Each button carries its index in Strings.emotes as n2 for case 50; buildStatusMenu does
        // the same with Strings.statuses for case 51.
        final ObjectList obj = new ObjectList();
        for (int i = 0; i < Strings.emotes.length; ++i) {
            obj.addElement(new MenuButton(Strings.emotes[i], 50, i, GameScreen.this));
        }
        return obj;
    }
    
    private ObjectList buildStatusMenu() {
        final ObjectList obj = new ObjectList();
        for (int i = 0; i < Strings.statuses.length; ++i) {
            obj.addElement(new MenuButton(Strings.statuses[i], 51, i, GameScreen.this));
        }
        return obj;
    }
    
    private ObjectList buildSettingsMenu() {
        // Rebuilt on every call so labels show the current state. The skill and volume buttons are
        // recreated, and switch to the on prefix and the flagged mark when unsaved changes exist;
        // the other toggles take their prefix from their flag. Order: settings panel, volume,
        // skill, options panel, menu setting, party (only when partyOptionState is 0 or more),
        // request, account, effects, others.
        final ObjectList obj = new ObjectList();
        this.skillSettingCmd = new MenuButton(String.valueOf(Strings.offPrefix) + Strings.skillSettingText, 25, this);
        if (Player.skillsChanged) {
            this.skillSettingCmd.label = String.valueOf(Strings.onPrefix) + Strings.skillSettingText;
            this.skillSettingCmd.flagged = true;
        }
        this.volumeSettingCmd = new MenuButton(String.valueOf(Strings.offPrefix) + Strings.volumeSettingText, 18, this);
        if (Player.volumeChanged) {
            this.volumeSettingCmd.label = String.valueOf(Strings.onPrefix) + Strings.volumeSettingText;
            this.volumeSettingCmd.flagged = true;
        }
        if (GameScreen.menuSettingOn) {
            this.menuSettingCmd.label = String.valueOf(Strings.onPrefix) + Strings.menuSettingText;
        }
        else {
            this.menuSettingCmd.label = String.valueOf(Strings.offPrefix) + Strings.menuSettingText;
        }
        obj.addElement(new MenuButton(Strings.settingsPanelText, 19, this));
        obj.addElement(this.volumeSettingCmd);
        obj.addElement(this.skillSettingCmd);
        obj.addElement(this.optionsPanelCmd);
        obj.addElement(this.menuSettingCmd);
        // Recreated on each build so that its n2 is the opposite of the player's current
        // requestSetting.
        this.requestSettingCmd = new MenuButton(String.valueOf(Strings.onPrefix) + Strings.requestSettingText, 44, 1, this);
        if (GameScreen.player.requestSetting != 0) {
            this.requestSettingCmd = new MenuButton(String.valueOf(Strings.offPrefix) + Strings.requestSettingText, 44, 0, this);
        }
        if (Player.partyOptionState >= 0) {
            this.partySettingCmd = new MenuButton(String.valueOf(Strings.onPrefix) + Strings.partySettingText, 45, 1, this);
            if (GameScreen.player.partySetting != 0) {
                this.partySettingCmd = new MenuButton(String.valueOf(Strings.offPrefix) + Strings.partySettingText, 45, 0, this);
            }
            obj.addElement(this.partySettingCmd);
        }
        obj.addElement(this.requestSettingCmd);
        if (GameScreen.accountSettingOn) {
            this.accountSettingCmd.label = String.valueOf(Strings.onPrefix) + Strings.accountSettingText;
        }
        else {
            this.accountSettingCmd.label = String.valueOf(Strings.offPrefix) + Strings.accountSettingText;
        }
        obj.addElement(this.accountSettingCmd);
        if (GameScreen.showEffects) {
            this.showEffectsCmd.label = String.valueOf(Strings.onPrefix) + Strings.effectsText;
        }
        else {
            this.showEffectsCmd.label = String.valueOf(Strings.offPrefix) + Strings.effectsText;
        }
        obj.addElement(this.showEffectsCmd);
        if (GameScreen.showOthers) {
            this.showOthersCmd.label = String.valueOf(Strings.onPrefix) + Strings.othersText;
        }
        else {
            this.showOthersCmd.label = String.valueOf(Strings.offPrefix) + Strings.othersText;
        }
        obj.addElement(this.showOthersCmd);
        return obj;
    }
    
    private void refreshSettingsMenu() {
        // Replaces menuPanel's items with a freshly built settings list, so the on and off
        // prefixes update after a save.
        GameState3.menuPanel.setItems(this.buildSettingsMenu());
    }
    
    public final ObjectList buildMainMenu() {
        // updateMenu runs first so the player's state is current. The command-list and group
        // entries appear only with pending invites or a party.
        GameScreen.player.updateMenu();
        final ObjectList obj = new ObjectList();
        obj.addElement(this.optionCmd);
        obj.addElement(this.requestListCmd);
        obj.addElement(this.quickSlotCmd);
        obj.addElement(this.emoteCmd);
        obj.addElement(this.specialCmd);
        obj.addElement(this.friendsCmd);
        obj.addElement(this.playerMenuCmd);
        if (Player.pendingInvites.size() > 0) {
            obj.addElement(this.commandListCmd);
        }
        if (GameScreen.player.party != null) {
            obj.addElement(this.groupCmd);
        }
        obj.addElement(this.chatCmd);
        obj.addElement(this.settingsCmd);
        obj.addElement(this.inputCmd);
        obj.addElement(this.closeCmd);
        return obj;
    }
    
    /**
     * Draws one frame in one of three ways: the cutscene backdrop, the world, or non-world modes
     * 5, 8 and 12. The top HUD layer and the popup layer are drawn last in all three.
     */
    public final void paint(Painter c) {
        // screen shake offset
        GameScreen.shakeX = 0;
        GameScreen.shakeY = 0;
        // Above 100, shakeTicks counts down with vertical shake only. When it reaches 101 it is
        // set to 0, and the decrement leaves it at -1, which ends the shake. Values 1 to 100 shake
        // both axes. For example, 103 gives vertical-only frames at 103, 102 and 101.
        if (Config.shakeTicks > 0) {
            if (Config.shakeTicks > 100) {
                GameScreen.shakeY = GameMath.randomOffset(3);
                if (Config.shakeTicks == 101) {
                    Config.shakeTicks = 0;
                }
            }
            else {
                GameScreen.shakeY = GameMath.randomOffset(3);
                GameScreen.shakeX = GameMath.randomBetween(0, 2);
            }
            Config.shakeTicks--;
        }
        // The shake translation comes first, then the negative camera position, so everything
        // after is drawn in world coordinates. Screen-fixed fills therefore add camera.x and
        // camera.y back, as the cutscene code does.
        c.translate(GameScreen.shakeX, GameScreen.shakeY);
        c.translate(-Screen2.camera.x, -Screen2.camera.y);
        if (GameScreen.cutsceneMode != 0) {
            final Painter c2 = c;
            final Painter painter = c2;
            // The band centre is three quarters of the screen height. Example with height 320:
            // bandHeight 53, centre 240. The wide band runs 187 to 293, the narrow one 214 to 267,
            // the 8-pixel strips 179 to 187 and 293 to 301, and the 4-pixel strips 175 to 179 and
            // 301 to 305.
            c2.setColor(-13499120);
            painter.fillRect(Screen2.camera.x, Screen2.camera.y, Screen.width, Screen.height);
            painter.setColor(-697986);
            painter.fillRect(Screen2.camera.x, Screen2.camera.y + Screen.height / 4 * 3 - GameScreen.bandHeight, Screen.width, GameScreen.bandHeight << 1);
            painter.setColor(-690283);
            painter.fillRect(Screen2.camera.x, Screen2.camera.y + Screen.height / 4 * 3 - GameScreen.bandHeight / 2, Screen.width, GameScreen.bandHeight);
            painter.setColor(-3534275);
            painter.fillRect(Screen2.camera.x, Screen2.camera.y + Screen.height / 4 * 3 - GameScreen.bandHeight - 8, Screen.width, 8);
            painter.fillRect(Screen2.camera.x, Screen2.camera.y + Screen.height / 4 * 3 + GameScreen.bandHeight, Screen.width, 8);
            painter.setColor(-5238730);
            painter.fillRect(Screen2.camera.x, Screen2.camera.y + Screen.height / 4 * 3 - GameScreen.bandHeight - 12, Screen.width, 4);
            painter.fillRect(Screen2.camera.x, Screen2.camera.y + Screen.height / 4 * 3 + GameScreen.bandHeight + 8, Screen.width, 4);
            painter.setColor(-814166);
            // One-pixel lines every 12 pixels across the whole band and its edge strips, from 12
            // above the wide band to 12 below it.
            for (int i = Screen.height / 4 * 3 - GameScreen.bandHeight - 12; i < Screen.height / 4 * 3 + GameScreen.bandHeight + 12; i += 12) {
                painter.fillRect(Screen2.camera.x, Screen2.camera.y + i, Screen.width, 1);
            }
            // Only particles with style 0 or 1 are drawn; the others are still moved in update.
            for (int j = 0; j < GameScreen.sceneParticles.size(); ++j) {
                final Particle particle;
                if ((particle = (Particle)GameScreen.sceneParticles.elementAt(j)).style <= 1) {
                    painter.setColor(particle.color);
                    painter.fillRect(Screen2.camera.x + particle.x - particle.width / 2, Screen2.camera.y + particle.y - particle.height / 2, particle.width, particle.height);
                }
            }
            // Only effects focused on the player appear in a cutscene: layer -1 before the actors
            // and layers 0 and up after them, skipping finished or waiting ones.
            for (int k = 0; k < GameScreen.vecEffect.size(); ++k) {
                final Actor3 actor3;
                if ((actor3 = (Actor3)GameScreen.vecEffect.elementAt(k)) != null && actor3.focus != null && actor3.focus == GameScreen.player && actor3.layer == -1 && !actor3.finished && !actor3.waiting) {
                    actor3.paint(c2);
                }
            }
            GameMath.sortByDepth(GameScreen.vecPlayers);
            for (int l = 0; l < GameScreen.vecPlayers.size(); ++l) {
                final Actor actor4;
                // In a cutscene only the player and actors flagged cutsceneVisible are drawn.
                if (!(actor4 = (Actor)GameScreen.vecPlayers.elementAt(l)).removed && (actor4.cutsceneVisible || actor4 == GameScreen.player)) {
                    actor4.paint(c2);
                }
            }
            for (int n = 0; n < GameScreen.vecEffect.size(); ++n) {
                final Actor3 actor5;
                if ((actor5 = (Actor3)GameScreen.vecEffect.elementAt(n)) != null && actor5.focus != null && actor5.focus == GameScreen.player && actor5.layer >= 0 && !actor5.finished && !actor5.waiting) {
                    actor5.paint(c2);
                }
            }
        }
        else if (Config.inWorld) {
            final Painter c3 = c;
            final GameScreen gameScreen2 = this;
            // World drawing runs back to front: map effect back, status effects, layers 0 and 1,
            // the map, the overlay, map effect front, background layer, dust, then markers, layer
            // 2, back-layer effects, the depth-merged actors and layer 3, and finally everything
            // in front.
            if (GameState3.mapEffect != null) {
                GameState3.mapEffect.paintBack(c3);
            }
            for (int n2 = 0; n2 < GameScreen.vecBigBossLittleGraden.size(); ++n2) {
                ((StatusEffect)GameScreen.vecBigBossLittleGraden.elementAt(n2)).paint(c3, Screen2.camera.x);
            }
            paintLayer(c3, 0);
            paintLayer(c3, 1);
            GameState3.map.paint(c3);
            if (gameScreen2.overlayFullMap) {
                // The full-map overlay spans columns times 24 by rows times 24 in map coordinates.
                c3.fillMapOverlay(0, 0, GameState3.map.columns * 24, GameState3.map.rows * 24, gameScreen2.overlayColor);
            }
            else if (gameScreen2.overlayWidth > 0) {
                c3.fillOverlay(gameScreen2.overlayX, gameScreen2.overlayY, gameScreen2.overlayWidth, gameScreen2.overlayHeight, gameScreen2.overlayColor);
            }
            if (GameState3.mapEffect != null) {
                GameState3.mapEffect.paintFront(c3);
            }
            if (GameScreen.backgroundLayer != null) {
                GameScreen.backgroundLayer.paintBack(c3);
            }
            for (int n3 = 0; n3 < GameScreen.dustParticles.size(); ++n3) {
                final Particle particle2;
                // The frame is variant times 3 plus the particle's frame, so each of the two
                // variants uses three consecutive frames.
                if ((particle2 = (Particle)GameScreen.dustParticles.elementAt(n3)).type == 0) {
                    Widget.dustSheet.drawFrame(particle2.variant * 3 + particle2.frame, particle2.x, particle2.y, particle2.style, 3, c3);
                }
            }
            Images.paintWorldMarkers(c3);
            // Game mode 10 outside low detail puts a marker on each side of every highlighted
            // actor's head. The marker image is loaded on first use, and the second copy is drawn
            // with transform 2.
            if (Config.gameMode == 10 && !GameState3.lowDetail) {
                for (int n4 = 0; n4 < GameScreen.vecPlayers.size(); ++n4) {
                    final Actor actor6;
                    if ((actor6 = (Actor)GameScreen.vecPlayers.elementAt(n4)).isHighlighted() && !actor6.hideMarker) {
                        if (Images.markerImage == null) {
                            (Images.markerImage = ImageLoader.load("/interface/lol11.png")).prepare();
                        }
                        c3.drawRegion(Images.markerImage, 0, 0, Images.markerImage.width, Images.markerImage.height, 0, actor6.headX - Images.markerImage.width / 2, actor6.headY, 3);
                        c3.drawRegion(Images.markerImage, 0, 0, Images.markerImage.width, Images.markerImage.height, 2, actor6.headX + Images.markerImage.width / 2, actor6.headY, 3);
                    }
                }
            }
            paintLayer(c3, 2);
            if (GameScreen.showEffects) {
                for (int n5 = 0; n5 < GameScreen.vecEffect.size(); ++n5) {
                    final Actor3 actor7;
                    if ((actor7 = (Actor3)GameScreen.vecEffect.elementAt(n5)) != null && (GameScreen.showEffects || (actor7.caster != null && ((Actor)actor7.caster).id == ((Actor)GameScreen.player).id)) && actor7.layer == -1 && !actor7.finished && !actor7.waiting) {
                        actor7.paint(c3);
                    }
                }
                for (int n6 = 0; n6 < GameScreen.vecEffectPlayers.size(); ++n6) {
                    final EffectPlayer effectPlayer;
                    if ((effectPlayer = (EffectPlayer)GameScreen.vecEffectPlayers.elementAt(n6)) != null) {
                        effectPlayer.paintBack(c3);
                    }
                }
            }
            // Sorted here so that actors come in the same increasing depth order as layer 3 for
            // the merge below.
            GameMath.sortByDepth(GameScreen.vecPlayers);
            // draw actors and layer-3 objects merged by depth; the end markers sort after everything
            gameScreen2.drawActorIndex = 0;
            gameScreen2.drawObjectIndex = 0;
            gameScreen2.endActor.y = 10000;
            GameScreen.endObject.y = 10000;
            // The two sorted lists are merged: each step draws whichever of the current actor and
            // the current object lies further back, then advances that list only.
            while (gameScreen2.drawActorIndex < GameScreen.vecPlayers.size() || gameScreen2.drawObjectIndex < Config.layers[3].size()) {
                try {
                    gameScreen2.drawActor = gameScreen2.endActor;
                    GameScreen.drawObject = GameScreen.endObject;
                    if (gameScreen2.drawActorIndex < GameScreen.vecPlayers.size()) {
                        gameScreen2.drawActor = (Actor)GameScreen.vecPlayers.elementAt(gameScreen2.drawActorIndex);
                    }
                    if (gameScreen2.drawObjectIndex < Config.layers[3].size()) {
                        GameScreen.drawObject = (GameObject)Config.layers[3].elementAt(gameScreen2.drawObjectIndex);
                    }
                    // The object is drawn first when the actor's y plus depthOffset is at least
                    // the object's y, plus Config.objectDepthOffset unless the object's type is 1.
                    // For example, an actor at 100 with depthOffset 0 against an object at 90 with
                    // an offset of 5 draws the object first, since 100 >= 95.
                    if (GameScreen.drawObject != null && (GameScreen.drawObject.type == 1 || gameScreen2.drawActor.y + gameScreen2.drawActor.depthOffset >= GameScreen.drawObject.y + Config.objectDepthOffset) && (GameScreen.drawObject.type != 1 || gameScreen2.drawActor.y + gameScreen2.drawActor.depthOffset >= GameScreen.drawObject.y)) {
                        ++gameScreen2.drawObjectIndex;
                        if (GameScreen.drawObject.isVisible()) {
                            GameScreen.drawObject.paint(c3);
                        }
                        continue;
                    }
                    ++gameScreen2.drawActorIndex;
                    // A null object slot advances both indexes, so it is skipped instead of
                    // stalling the loop.
                    if (GameScreen.drawObject == null) {
                        ++gameScreen2.drawObjectIndex;
                    }
                    // In low detail, any actor other than the target that is 120 or more units
                    // from the player is drawn with the cheaper paintDistant.
                    final boolean distant = GameState3.lowDetail && gameScreen2.drawActor != null && ((GameScreen.target == null || gameScreen2.drawActor != GameScreen.target) ? (Actor.distance(gameScreen2.drawActor.x, gameScreen2.drawActor.y, GameScreen.player.x, GameScreen.player.y) >= 120) : false);
                    if (distant) {
                        gameScreen2.drawActor.paintDistant(c3);
                    }
                    else if (isVisible(gameScreen2.drawActor)) {
                        // With showOthers off, other kind-0 actors are faded; the player and other
                        // kinds are drawn normally.
                        if (gameScreen2.drawActor.id != ((Actor)GameScreen.player).id && gameScreen2.drawActor.kind == 0 && !GameScreen.showOthers) {
                            gameScreen2.drawActor.paintFaded(c3);
                        }
                        else {
                            gameScreen2.drawActor.paint(c3);
                        }
                    }
                }
                catch (Exception ex4) {}
            }
            if (GameScreen.foregroundLayer != null) {
                GameScreen.foregroundLayer.paint(c3);
            }
            for (int n7 = 0; n7 < Config.flyingItems.size(); ++n7) {
                final Particle particle3 = (Particle)Config.flyingItems.elementAt(n7);
                // Items step along their direction every frame and jump back every sixth. For
                // example, frameCount 14 gives 14 % 6 = 2, so an item is drawn at x + 2*dx and y +
                // 2*dy.
                c3.drawRegion(Widget.itemImage, 0, 0, 12, 16, Config.itemTransforms[particle3.style], particle3.x + GameState3.frameCount % 6 * particle3.dx, particle3.y + GameState3.frameCount % 6 * particle3.dy, 3);
                Widget.drawText(c3, particle3.text, particle3.textX + GameState3.frameCount % 6 * particle3.dx, particle3.textY + GameState3.frameCount % 6 * particle3.dy, particle3.age);
            }
            if (GameScreen.showEffects) {
                for (int n8 = 0; n8 < GameScreen.vecEffect.size(); ++n8) {
                    final Actor3 actor8;
                    if ((actor8 = (Actor3)GameScreen.vecEffect.elementAt(n8)) != null && (GameScreen.showEffects || (actor8.caster != null && ((Actor)actor8.caster).id == ((Actor)GameScreen.player).id)) && actor8.layer == 0 && !actor8.finished && !actor8.waiting) {
                        actor8.paint(c3);
                    }
                }
                for (int n9 = 0; n9 < GameScreen.vecEffectPlayers.size(); ++n9) {
                    final EffectPlayer effectPlayer2;
                    if ((effectPlayer2 = (EffectPlayer)GameScreen.vecEffectPlayers.elementAt(n9)) != null) {
                        effectPlayer2.paintFront(c3);
                    }
                }
                // Floating texts go in two passes, layer 0 then layer 1, so layer 1 always lands
                // on top.
                for (int n10 = 0; n10 < GameScreen.vecNum.size(); ++n10) {
                    final Actor3 actor9;
                    if ((actor9 = (Actor3)GameScreen.vecNum.elementAt(n10)) != null && actor9.layer == 0 && !actor9.finished && !actor9.waiting) {
                        actor9.paint(c3);
                    }
                }
                for (int n11 = 0; n11 < GameScreen.vecNum.size(); ++n11) {
                    final Actor3 actor10;
                    if ((actor10 = (Actor3)GameScreen.vecNum.elementAt(n11)) != null && actor10.layer == 1 && !actor10.finished && !actor10.waiting) {
                        actor10.paint(c3);
                    }
                }
            }
            if (GameState3.sceneEvent != null) {
                GameState3.sceneEvent.paint(c3);
            }
            paintLayer(c3, 4);
            paintLayer(c3, 5);
            if (GameScreen.showEffects) {
                for (int n12 = 0; n12 < GameScreen.vecEffect.size(); ++n12) {
                    final Actor3 actor11;
                    if ((actor11 = (Actor3)GameScreen.vecEffect.elementAt(n12)) != null && (GameScreen.showEffects || (actor11.caster != null && ((Actor)actor11.caster).id == ((Actor)GameScreen.player).id)) && actor11.layer == 1 && !actor11.finished && !actor11.waiting) {
                        actor11.paint(c3);
                    }
                }
            }
            // While spectating no target UI is drawn. Kinds 0 and 2 get a bar, and kinds 0 and 1
            // get a name unless the target's state is 4.
            if (!isUiHidden((byte)1) && GameScreen.target != null && GameScreen.spectateMode == 0) {
                if (GameScreen.target.kind == 0 || GameScreen.target.kind == 2) {
                    GameScreen.target.paintBar(c3, GameScreen.target.barStyle, 1);
                }
                if (GameScreen.target.state != 4 && (GameScreen.target.kind == 0 || GameScreen.target.kind == 1)) {
                    GameScreen.target.paintTargetName(c3);
                }
            }
            if (!isUiHidden((byte)2)) {
                for (int n13 = 0; n13 < GameScreen.vecPlayers.size(); ++n13) {
                    final Actor actor12;
                    // The player's own name tag is skipped while Player.selfHidden is set.
                    if (((actor12 = (Actor)GameScreen.vecPlayers.elementAt(n13)) != GameScreen.player || !Player.selfHidden) && actor12.nameTag != null) {
                        actor12.nameTag.paint(c3);
                    }
                }
            }
            Images.paintFloatingTexts(c3, true);
            // The HUD is drawn only while this instance is the current screen.
            if (GameState3.currentScreen == gameScreen2) {
                if (GameScreen.spectateMode == 0) {
                    if (Config.gameMode != 3 && !isUiHidden((byte)1)) {
                        Images.paintTargetInfo(c3);
                    }
                    GameState3.paintPopups(c3);
                    // Player info, HUD and skill bar appear only with no menu panel, dialog or
                    // popup open, outside mode 3 and with the HUD shown.
                    if (GameState3.currentScreen == GameState3.gameScreen && Config.gameMode != 3 && !isUiHidden((byte)1) && !GameState3.menuPanel.visible && GameState3.currentDialog == null && GameState3.currentPopup == null) {
                        Images.paintPlayerInfo(c3, 0, 0);
                        GameScreen.hud.paint(c3);
                        Images.paintSkillBar(c3);
                    }
                    // Mode 3 shows a centred countdown bar 100 wide and the score instead of the
                    // mini map and chat log.
                    if (Config.gameMode == 3) {
                        Images.paintCountdown(c3, Config.timerValue, Config.timerMax, Screen.centerX - 47, Screen.height / 8, 100, 12, 15);
                        Fonts.mainFont.drawString(c3, Player.scoreText, Screen.centerX, Screen.height / 8 - 10, 2);
                    }
                    else if (!isUiHidden((byte)1)) {
                        // Outside versus mode, the mini map and chat log are drawn, and compactHud
                        // shortens the log; versus mode shows the two-fighter panel instead.
                        if (!GameScreen.versusMode) {
                            Images.paintMiniMap(c3);
                            boolean fullLog = true;
                            if (GameState3.compactHud) {
                                fullLog = false;
                            }
                            Images.paintChatLog(c3, 3, 3 + GameScreen.hudOffsetY, fullLog, Fonts.chatFont);
                        }
                        else {
                            Images.paintVersus(c3, GameScreen.player, GameScreen.opponent);
                        }
                    }
                }
                else if (GameState3.currentScreen == GameState3.gameScreen && !GameState3.menuPanel.visible && GameState3.currentDialog == null) {
                    GameState3.paintPopups(c3);
                    Images.paintSpectateInfo(c3);
                    if (GameState3.touchMode) {
                        gameScreen2.superPaintTouchControls(c3);
                    }
                }
                // paintPopups is called again after both branches, so popups finish above the HUD
                // drawn above.
                GameState3.paintPopups(c3);
                if (!isUiHidden((byte)1)) {
                    GameScreen.hud.paintOverlay(c3);
                }
                if (GameState3.currentDialog == null && GameState3.currentPopup == null && !GameState3.menuPanel.visible) {
                    if (GameState3.touchMode) {
                        gameScreen2.paintTouchControls(c3);
                    }
                    else {
                        gameScreen2.paintSoftKeys(c3);
                    }
                }
                Images.paintNotices(c3);
                // The centred chat line is drawn only when no notice is active, so the two never
                // overlap.
                if (Images.activeNotice == null) {
                    Images.paintChatLog(c3, Screen.centerX - Images.logWidth / 2, 0 + GameScreen.hudOffsetY, false, Images.logFont);
                }
                if (!isUiHidden((byte)1)) {
                    // The panels are anchored 2 pixels from the right edge at offsetY plus
                    // hudOffsetY, and each is 26 pixels tall, with the title row, the hp gauge 13
                    // below and the mp gauge 18 below.
                    for (int n14 = 0; n14 < GameScreen.vecBigBossLittleGraden.size(); ++n14) {
                        final StatusEffect statusEffect = (StatusEffect)GameScreen.vecBigBossLittleGraden.elementAt(n14);
                        final Painter painter2 = c3;
                        final StatusEffect statusEffect3 = statusEffect;
                        int n15 = statusEffect.offsetY + GameScreen.hudOffsetY;
                        final int n16 = Screen.width - statusEffect3.width - 2;
                        final int titleWidth = Fonts.mainFont.stringWidth(statusEffect3.title);
                        Widget.drawPanel(painter2, n16, n15 - 1, statusEffect3.width, 26);
                        if (statusEffect3.state == 0) {
                            // Icons cycle over three frames, advancing every third frame: 12 to 14
                            // when state is 0, otherwise 15 to 17. For example, frameCount 7 gives
                            // 7 / 3 % 3 = 2, which is frame 14 or 17.
                            Widget.iconSheet.drawFrame(12 + GameState3.frameCount / 3 % 3, n16 + statusEffect3.width / 2 - titleWidth / 2 - 4, n15 + 6, 0, 3, painter2);
                        }
                        else {
                            Widget.iconSheet.drawFrame(15 + GameState3.frameCount / 3 % 3, n16 + statusEffect3.width / 2 - titleWidth / 2 - 4, n15 + 6, 0, 3, painter2);
                        }
                        Widget.drawText(painter2, statusEffect3.title, n16 + statusEffect3.width / 2 + 6, n15, 2);
                        n15 += 13;
                        // The 44-pixel gauges are centred in the panel width.
                        Images.paintGauge(painter2, (byte)1, statusEffect3.hp, statusEffect3.maxHp, n16 + (statusEffect3.width - 44) / 2, n15, 10, 4, 44, -1, false, 0, false, 0);
                        n15 += 5;
                        Images.paintGauge(painter2, (byte)2, statusEffect3.mp, statusEffect3.maxMp, n16 + (statusEffect3.width - 44) / 2, n15, 10, 4, 44, -1, false, 0, false, 0);
                    }
                }
            }
        }
        else {
            final Painter painter3 = c;
            // Out of world, modes 5, 8 and 12 each draw their own scene; other modes draw only the
            // top HUD and popups.
            if (Config.gameMode == 5) {
                Pet.paint(painter3);
            }
            if (Config.gameMode == 8) {
                EventScene.paint(painter3);
            }
            if (Config.gameMode == 12) {
                Credits.paint(painter3);
            }
        }
        GameScreen.hud.paintTop(c);
        PopupLayer.paint(c);
    }
    
    private static boolean isVisible(final Actor actor) {
        // An actor counts as visible when it is in view or highlighted; null never is. update uses
        // the same test to age off-screen players.
        if (actor == null) {
            return false;
        }
        if (Actor.isInView(actor)) {
            return true;
        }
        if (actor.isHighlighted()) {
            return true;
        }
        return false;
    }
    
    private static void paintLayer(final Painter painter, final int n) {
        // Draws layer n in list order, using the static drawObject as the loop variable, so
        // drawObject holds the layer's last entry afterwards.
        for (int i = 0; i < Config.layers[n].size(); ++i) {
            if ((GameScreen.drawObject = (GameObject)Config.layers[n].elementAt(i)).isVisible()) {
                GameScreen.drawObject.paint(painter);
            }
        }
    }
    
    /**
     * Advances one frame. Outside the world only the mode-specific update runs, and modes 8 and 12
     * also drain vecObjMove. Inside the world the order is scene event, status effects, notices,
     * map effect, layer-3 objects, moves, attack packets, actors, effect lists, camera, pending
     * effects, chat and layers, particles and timers.
     */
    public final void update() {
        CommandActions.update();
        if (!Config.inWorld) {
            if (Config.gameMode == 5) {
                Pet.update();
            }
            if (Config.gameMode == 8) {
                EventScene.update();
                // The queue is emptied from the head. Entries marked handled by cancelMove are
                // dropped without being applied.
                while (0 < GameScreen.vecObjMove.size()) {
                    final Projectile move;
                    if (!(move = (Projectile)GameScreen.vecObjMove.elementAt(0)).handled) {
                        applyMove(move);
                    }
                    GameScreen.vecObjMove.removeElementAt(0);
                }
            }
            if (Config.gameMode == 12) {
                Credits.update();
                while (0 < GameScreen.vecObjMove.size()) {
                    final Projectile move2;
                    if (!(move2 = (Projectile)GameScreen.vecObjMove.elementAt(0)).handled) {
                        applyMove(move2);
                    }
                    GameScreen.vecObjMove.removeElementAt(0);
                }
            }
        }
        else {
            if (GameState3.sceneEvent != null) {
                GameState3.sceneEvent.update();
            }
            for (int n2 = 0; n2 < GameScreen.vecBigBossLittleGraden.size(); ++n2) {
                ((StatusEffect)GameScreen.vecBigBossLittleGraden.elementAt(n2)).update();
            }
            // The notice keeps updating until its timer reaches -5.
            if (Images.noticeTimer > -5) {
                Images.updateNotice();
            }
            if (GameState3.mapEffect != null) {
                GameState3.mapEffect.update();
                GameState3.mapEffect.animate();
            }
            // Only layer-3 objects of type 1 are updated each frame.
            for (int n3 = 0; n3 < Config.layers[3].size(); ++n3) {
                final GameObject gameObject;
                if ((gameObject = (GameObject) Config.layers[3].elementAt(n3)).type == 1 || gameObject.type == 1) {
                    gameObject.update();
                }
            }
            while (0 < GameScreen.vecObjMove.size()) {
                final Projectile move3;
                if (!(move3 = (Projectile)GameScreen.vecObjMove.elementAt(0)).handled) {
                    applyMove(move3);
                }
                GameScreen.vecObjMove.removeElementAt(0);
            }
            // queued attack packets: actor, hp/mp, skill and its targets
            try {
                // After the attacker, the packet holds hp and mp (ints), the skill id (short) and
                // a target count (byte). Each target then has an id (short), a kind (byte), an
                // int, an extra int only when packet.type is 0, another int, a point count (byte),
                // and x, y and delay shorts for each point.
                while (0 < GameScreen.vecObjFire.size()) {
                    final Packet packet = (Packet)GameScreen.vecObjFire.elementAt(0);
                    try {
                        final Actor attacker;
                        // Each queued attack packet starts with the attacker id (short) and kind
                        // (byte). Out of session the packet stays at the head of the queue and is
                        // retried next frame. A packet whose attacker is unknown, or 240 or more
                        // units away in low-detail mode, is dropped.
                        if (!Session.inGame) {
                            break;
                        }
                        if ((attacker = Actor.find((int)packet.reader().readShort(), packet.reader().readByte())) == null || GameState3.lowDetail && GameScreen.player != attacker && Actor.distance(GameScreen.player.x, GameScreen.player.y, attacker.x, attacker.y) >= 240) {
                            GameScreen.vecObjFire.removeElementAt(0);
                            continue;
                        }
                        // The 20-tick flash starts only when the attacker was not already in its
                        // 150-tick hit window, so repeated hits do not restart it.
                        if (attacker.hitTimer <= 0) {
                            attacker.flashTicks = 20;
                        }
                        attacker.hitTimer = 150;
                        attacker.hp = packet.reader().readInt();
                        attacker.mp = packet.reader().readInt();
                        final short short1 = packet.reader().readShort();
                        final byte byte1;
                        // A packet with no targets updates hp and mp only, then is dropped.
                        if ((byte1 = packet.reader().readByte()) <= 0) {
                            GameScreen.vecObjFire.removeElementAt(0);
                            continue;
                        }
                        final ObjectList objectList = new ObjectList();
                        for (int i = 0; i < byte1; ++i) {
                            final short short2 = packet.reader().readShort();
                            final byte byte2 = packet.reader().readByte();
                            final SpawnEntry spawnEntry = new SpawnEntry(short2, byte2);
                            final int int1 = packet.reader().readInt();
                            int int2 = 0;
                            if (packet.type == 0) {
                                int2 = packet.reader().readInt();
                            }
                            final int int3 = packet.reader().readInt();
                            final byte byte3 = packet.reader().readByte();
                            spawnEntry.xs = new int[byte3];
                            spawnEntry.ys = new int[byte3];
                            spawnEntry.delays = new int[byte3];
                            for (int j = 0; j < byte3; ++j) {
                                spawnEntry.xs[j] = packet.reader().readShort();
                                spawnEntry.ys[j] = packet.reader().readShort();
                                spawnEntry.delays[j] = packet.reader().readShort();
                            }
                            // The ints are handed to init in the order first, third, second: the
                            // type-0-only value goes last.
                            spawnEntry.init(int1, int3, int2);
                            objectList.addElement(spawnEntry);
                        }
                        attacker.useSkill(new ActionRequest((short)(-1), short1), objectList);
                    }
                    catch (Exception ex2) {}
                    // Reached after success or after a parse exception, so a malformed packet is
                    // removed instead of blocking the queue. An exception outside the inner try
                    // ends draining for this frame.
                    GameScreen.vecObjFire.removeElementAt(0);
                }
            }
            catch (Exception ex3) {}
            for (int n4 = 0; n4 < GameScreen.vecPlayers.size(); ++n4) {
                final Actor actor;
                if ((actor = (Actor)GameScreen.vecPlayers.elementAt(n4)) != null && !actor.removed) {
                    actor.update();
                    // depth is refreshed after each update for later depth sorting.
                    actor.depth = actor.y + actor.depthOffset;
                    if (actor.kind == 0) {
                        if (isVisible(actor)) {
                            actor.offscreenTicks = 0;
                        }
                        else if (++actor.offscreenTicks >= 1000) {
                            actor.removed = true;
                        }
                        if (GameScreen.versusMode && actor != GameScreen.player && GameScreen.opponent == null) {
                            GameScreen.opponent = actor;
                        }
                    }
                }
                else if (GameState3.lowDetail) {
                    GameScreen.vecPlayers.removeElementAt(n4);
                    --n4;
                }
                else if (actor != null && actor.fadeTicks > 0) {
                    final Actor actor2 = actor;
                    --actor2.fadeTicks;
                    actor.update();
                    actor.depth = actor.y + actor.depthOffset;
                }
                else {
                    GameScreen.vecPlayers.removeElementAt(n4);
                    --n4;
                }
            }
            for (int k = 0; k < GameScreen.vecEffectPlayers.size(); ++k) {
                final EffectPlayer effectPlayer;
                if ((effectPlayer = (EffectPlayer)GameScreen.vecEffectPlayers.elementAt(k)) != null) {
                    effectPlayer.update();
                    if (effectPlayer.finished) {
                        GameScreen.vecEffectPlayers.removeElementAt(k);
                    }
                }
            }
            // Counts effects that are neither finished nor waiting; canAddEffect reads this count
            // the next time an effect is queued.
            GameScreen.activeEffectCount = 0;
            for (int l = 0; l < GameScreen.vecEffect.size(); ++l) {
                final Actor3 actor3;
                if ((actor3 = (Actor3)GameScreen.vecEffect.elementAt(l)) != null && !actor3.finished) {
                    if (!actor3.waiting) {
                        ++GameScreen.activeEffectCount;
                        actor3.update();
                    }
                }
                else {
                    GameScreen.vecEffect.removeElementAt(l);
                    --l;
                }
            }
            for (int n5 = 0; n5 < GameScreen.vecNum.size(); ++n5) {
                final Actor3 actor4;
                if ((actor4 = (Actor3)GameScreen.vecNum.elementAt(n5)) != null && !actor4.finished) {
                    if (!actor4.waiting) {
                        actor4.update();
                    }
                }
                else {
                    GameScreen.vecNum.removeElementAt(n5);
                    --n5;
                }
            }
            // When the follow countdown ends, the center soft key is cleared only if it still
            // holds viewOtherCmd.
            if (GameScreen.cameraFollowTicks > 0 && --GameScreen.cameraFollowTicks == 0 && super.softKeyCenter == this.viewOtherCmd) {
                super.softKeyCenter = null;
            }
            // In free camera the target is cameraBase minus cameraOffset, with isWideMap passed to
            // moveTo.
            if (GameScreen.freeCamera) {
                Screen2.camera.moveTo(GameScreen.cameraBaseX - GameScreen.cameraOffsetX, GameScreen.cameraBaseY - GameScreen.cameraOffsetY, isWideMap());
            }
            else if (GameScreen.spectateMode == 0) {
                if (!GameScreen.cameraLocked) {
                    int n6 = 0;
                    // While following, the camera goes to the first actor other than the player,
                    // or on map 59 to the first kind-1 actor, and the player is not used.
                    if (GameScreen.cameraFollowTicks > 0 && GameScreen.vecPlayers.size() > 1) {
                        for (int n7 = 0; n7 < GameScreen.vecPlayers.size(); ++n7) {
                            final Actor actor5 = (Actor)GameScreen.vecPlayers.elementAt(n7);
                            if (GameState3.map.id == 59) {
                                if (actor5.kind == 1) {
                                    Screen2.camera.moveTo(actor5.x - Screen.width / 2, actor5.y - (Screen.height / 3 << 1));
                                    n6 = 1;
                                    break;
                                }
                            }
                            else if (actor5 != GameScreen.player) {
                                Screen2.camera.moveTo(actor5.x - Screen.width / 2, actor5.y - (Screen.height / 3 << 1));
                                n6 = 1;
                                break;
                            }
                        }
                        // Outside map 59, a view button is created on the center soft key if none
                        // exists, so the followed actor can be requested (command 47).
                        if (this.viewOtherCmd == null && GameState3.map.id != 59) {
                            this.viewOtherCmd = new MenuButton(Strings.viewText, 47, this);
                            ((Widget)GameState3.gameScreen).softKeyCenter = GameState3.gameScreen.viewOtherCmd;
                            GameState3.gameScreen.viewOtherCmd = Widget.withIcon(GameState3.gameScreen.viewOtherCmd, 0);
                        }
                    }
                    if (n6 == 0) {
                        // Mode 7 keeps the player at four fifths of the screen height, other modes
                        // at two thirds. With height 320 the camera y is player y minus 256 or
                        // player y minus 212.
                        if (Config.gameMode == 7) {
                            Screen2.camera.moveTo(GameScreen.player.x - Screen.width / 2, GameScreen.player.y - (Screen.height / 5 << 2));
                        }
                        else {
                            Screen2.camera.moveTo(GameScreen.player.x - Screen.width / 2, GameScreen.player.y - (Screen.height / 3 << 1));
                        }
                    }
                }
            }
            else if (GameScreen.spectatedActor == null) {
                Screen2.camera.moveTo(GameScreen.cameraBaseX - GameScreen.cameraOffsetX, GameScreen.cameraBaseY - GameScreen.cameraOffsetY, isWideMap());
            }
            else {
                Screen2.camera.moveTo(GameScreen.spectatedActor.x - Screen.width / 2, GameScreen.spectatedActor.y - (Screen.height / 3 << 1));
            }
            Screen2.camera.update();
            // A dead target is dropped together with the center soft key.
            if (GameScreen.target != null && GameScreen.target.isDead()) {
                GameScreen.target = null;
                super.softKeyCenter = null;
            }
            // move started effects from the pending list into the active list
            for (int n8 = GameScreen.vecEffTam.size(), n9 = 0; n9 < n8; ++n9) {
                final Actor3 actor6;
                // The count is fixed before the loop and element 0 is read each time, so entries
                // queued during start() wait until next frame. Effects that start go in before the
                // first waiting effect; the others are discarded.
                if ((actor6 = (Actor3)GameScreen.vecEffTam.elementAt(0)).start()) {
                    final int index;
                    if ((index = findInsertIndex(GameScreen.vecEffect)) == GameScreen.vecEffect.size()) {
                        GameScreen.vecEffect.addElement(actor6);
                    }
                    else {
                        GameScreen.vecEffect.insertElementAt(actor6, index);
                    }
                }
                GameScreen.vecEffTam.removeElementAt(0);
            }
            Images.updateChat();
            Images.updateNotices();
            Images.updateToasts();
            if (GameScreen.foregroundLayer != null) {
                GameScreen.foregroundLayer.update();
            }
            if (GameScreen.backgroundLayer != null) {
                GameScreen.backgroundLayer.tick();
            }
            // Dust switches to frame 1 at four sixths of its lifetime and to frame 2 at five
            // sixths. For example, lifetime 18 changes at ages 12 and 15.
            for (int n10 = 0; n10 < GameScreen.dustParticles.size(); ++n10) {
                final Particle particle;
                final Particle particle2 = particle = (Particle)GameScreen.dustParticles.elementAt(n10);
                ++particle.age;
                if (particle2.type == 0) {
                    if (particle2.age == particle2.lifetime / 6 << 2) {
                        particle2.frame = 1;
                    }
                    if (particle2.age == particle2.lifetime / 6 * 5) {
                        particle2.frame = 2;
                    }
                    // A puff is removed once past its lifetime while more than 20 exist, past one
                    // and a half lifetimes, or at age 100. The index steps back after
                    // removeElement.
                    if ((particle2.age >= particle2.lifetime && GameScreen.dustParticles.size() > 20) || particle2.age > particle2.lifetime + particle2.lifetime / 2 || particle2.age >= 100) {
                        GameScreen.dustParticles.removeElement(particle2);
                        --n10;
                    }
                }
            }
            if (GameScreen.cutsceneMode != 0) {
                // Streaks leaving the left edge beyond -10 re-enter up to a quarter width past the
                // right edge, on a row set by their index (5 + 10 per index) plus a small jitter,
                // and then get new speed, size and style.
                for (int n11 = 0; n11 < GameScreen.sceneParticles.size(); ++n11) {
                    final Particle particle3;
                    (particle3 = (Particle)GameScreen.sceneParticles.elementAt(n11)).update();
                    if (particle3.x < -10) {
                        particle3.x = Screen.width + GameMath.random(Screen.width / 4);
                        particle3.y = 5 + n11 * 10 + GameMath.randomOffset(4);
                        resetSceneParticle(particle3);
                    }
                }
            }
            // Counts 50 frames of this screen without a dialog, then clears the tip state and
            // opens the options panel through its button.
            if (GameState3.tipState == 1) {
                if (GameState3.currentDialog == null && GameState3.currentScreen == this) {
                    ++GameScreen.tipTicks;
                }
                if (GameScreen.tipTicks >= 50) {
                    GameState3.tipState = 0;
                    GameState3.gameScreen.optionsPanelCmd.perform();
                }
            }
            // periodic cache release and actor sync
            switch (GameState3.frameCount % 4000) {
                case 3999: {
                    releaseResources(1);
                    break;
                }
                case 1000: {
                    releaseResources(2);
                    break;
                }
                case 2000: {
                    releaseResources(3);
                    break;
                }
                case 3000: {
                    releaseResources(4);
                    break;
                }
                case 2100: {
                    Network.getInstance().send(GameScreen.vecPlayers);
                    break;
                }
            }
            // While Options.timestamp counts down, the map reloads when reloadCounter reaches 1000
            // (resetting it). When the countdown hits 10 the map reloads again and every layer is
            // re-sorted by depth.
            if (Options.timestamp > 0) {
                if (Config.reloadCounter == 1000) {
                    Config.reloadCounter = 0;
                    GameState3.map.reload();
                }
                if (--Options.timestamp == 10) {
                    GameState3.map.reload();
                    for (int n12 = 0; n12 < Config.layers.length; ++n12) {
                        GameMath.sortByDepth(Config.layers[n12]);
                    }
                }
            }
        }
    }
    
    private static boolean canAddEffect() {
        // The cap is 20 running effects in low detail and 100 otherwise; for example, 21 in low
        // detail refuses. The add methods skip this check for the player's own effects.
        if (GameState3.lowDetail && GameScreen.activeEffectCount > 20 || GameScreen.activeEffectCount > 100) {
            return false;
        }
        return true;
    }
    
    public static void cancelMove(final short id, final byte b) {
        // Marks every pending kind-0 move of this actor as handled, so update drops it without
        // applying it.
        for (int i = 0; i < GameScreen.vecObjMove.size(); ++i) {
            final Projectile projectile = (Projectile)GameScreen.vecObjMove.elementAt(i);
            if (id == projectile.actorId && projectile.kind == 0) {
                projectile.handled = true;
            }
        }
    }
    
    public static void releaseResources(final int n) {
        // 1 releases effect caches and marks waiting effects finished, 2 skill caches, 3 number
        // and text caches and waiting floating texts, 4 map and tile caches. 0 takes the first
        // branch. Marked entries are removed by the next update, and System.gc runs every time.
        if (n == 0 || n == 1) {
            DataRecord.releaseSprites(EffectPlayer.sprites, 120, false);
            DataRecord.releaseCache(DataRecord.effectImages, 120, false);
            DataRecord.releaseCache(DataRecord.effectFrames, 120, false);
            DataRecord.releaseCache(DataRecord.effectData, 120, false);
            for (int i = 0; i < GameScreen.vecEffect.size(); ++i) {
                final Actor3 actor3;
                if ((actor3 = (Actor3)GameScreen.vecEffect.elementAt(i)).waiting) {
                    actor3.finished = true;
                }
            }
        }
        else if (n == 0 || n == 2) {
            DataRecord.releaseCache(DataRecord.skillImages, 120, false);
            DataRecord.releaseCache(DataRecord.skillFrames, 120, false);
            SkillInfo.release(SkillInfo.icons, 240);
            DataRecord.releaseCache(DataRecord.skillData, 120, false);
        }
        else if (n == 0 || n == 3) {
            DataRecord.releaseCache(DataRecord.numberImages, 120, false);
            DataRecord.releaseCache(DataRecord.numberFrames, 120, false);
            DataRecord.releaseCache(DataRecord.textImages, 120, false);
            DataRecord.releaseCache(DataRecord.textFrames, 120, false);
            for (int j = 0; j < GameScreen.vecNum.size(); ++j) {
                final Actor3 actor4;
                if ((actor4 = (Actor3)GameScreen.vecNum.elementAt(j)).waiting) {
                    actor4.finished = true;
                }
            }
        }
        else if (n == 0 || n == 4) {
            DataRecord.releaseCache(DataRecord.mapImages, 120, false);
            DataRecord.releaseCache(DataRecord.mapFrames, 120, false);
            DataRecord.releaseCache(DataRecord.tileImages, 120, false);
            DataRecord.releaseCache(DataRecord.tileFrames, 120, false);
        }
        System.gc();
    }
    
    private static void applyMove(final Projectile projectile) {
        final Actor actor;
        // For an unknown actor, kind 1 creates a Catalog and requests its details by id, and kinds
        // 0 and 2 create a ShipActor facing 0 or 2 at random and send its id. Other kinds are
        // ignored. lastSeen is stamped in both cases.
        if ((actor = Actor.find((int)projectile.actorId, projectile.kind)) == null) {
            if (projectile.kind == 1) {
                final Actor created = new Catalog(projectile.actorId, projectile.x, projectile.y);
                GameScreen.vecPlayers.addElement(created);
                Network.getInstance().request(projectile.actorId);
                created.lastSeen = GameState3.currentTime;
                return;
            }
            if (projectile.kind == 0 || projectile.kind == 2) {
                final Actor created = new ShipActor(projectile.actorId, projectile.kind, "", projectile.x, projectile.y);
                created.direction = ((GameMath.random(2) == 0) ? 0 : 2);
                GameScreen.vecPlayers.addElement(created);
                Network.getInstance().send(projectile.actorId);
                created.lastSeen = GameState3.currentTime;
                return;
            }
        }
        else if (Actor.distance(actor.syncX, actor.syncY, projectile.x, projectile.y) >= actor.syncRange) {
            if (actor == GameScreen.player) {
                actor.syncX = projectile.x;
                actor.syncY = projectile.y;
                actor.syncPending = true;
            }
            else if (actor.state != 2 && actor.state != 4 && actor.action == null) {
                if (actor.moveDelay < 0) {
                    // A negative moveDelay becomes 1 to 10 from the frame count, so actors do not
                    // all start moving on the same frame. For example, frameCount 37 gives 8.
                    actor.moveDelay = GameState3.frameCount % 10 + 1;
                }
                actor.moveX = projectile.x;
                actor.moveY = projectile.y;
            }
        }
    }
    
    public final void handleKeys() {
        // In normal play keys go to the player. While spectating, one direction per frame moves
        // the offset by 10, checking keys 0, 2, 1 and 3 in that order.
        if (GameScreen.spectateMode == 0) {
            if (GameScreen.player != null) {
                GameScreen.player.handleInput();
            }
        }
        else {
            boolean moved = false;
            if (GameState3.isKeyPressed(0)) {
                GameScreen.cameraOffsetX += 10;
                moved = true;
            }
            else if (GameState3.isKeyPressed(2)) {
                GameScreen.cameraOffsetX -= 10;
                moved = true;
            }
            else if (GameState3.isKeyPressed(1)) {
                GameScreen.cameraOffsetY += 10;
                moved = true;
            }
            else if (GameState3.isKeyPressed(3)) {
                GameScreen.cameraOffsetY -= 10;
                moved = true;
            }
            if (moved) {
                GameScreen.cameraMoveTicks = 40;
                // The first pan only switches to free camera from the current camera position and
                // zeroes the offsets, so that press does not move the view; later presses move it.
                if (!GameScreen.freeCamera) {
                    GameScreen.cameraBaseX = Screen2.camera.x;
                    GameScreen.cameraBaseY = Screen2.camera.y;
                    GameScreen.cameraOffsetX = 0;
                    GameScreen.cameraOffsetY = 0;
                    GameScreen.freeCamera = true;
                }
                else {
                    // Later presses clamp the offsets so that base minus offset stays between 0
                    // and the camera maximum. For example, base 200 and offset 210 gives -10, so
                    // offset becomes 200 and the view sits at 0.
                    if (GameScreen.cameraBaseX - GameScreen.cameraOffsetX <= 0) {
                        GameScreen.cameraOffsetX = GameScreen.cameraBaseX;
                    }
                    if (GameScreen.cameraBaseX - GameScreen.cameraOffsetX >= Screen2.camera.maxX) {
                        GameScreen.cameraOffsetX = GameScreen.cameraBaseX - Screen2.camera.maxX;
                    }
                    if (GameScreen.cameraBaseY - GameScreen.cameraOffsetY <= 0) {
                        GameScreen.cameraOffsetY = GameScreen.cameraBaseY;
                    }
                    if (GameScreen.cameraBaseY - GameScreen.cameraOffsetY >= Screen2.camera.maxY) {
                        GameScreen.cameraOffsetY = GameScreen.cameraBaseY - Screen2.camera.maxY;
                    }
                }
            }
        }
        super.handleKeys();
    }
    
    public final void handlePointer() {
        // The parent handles the pointer first. Out of world, modes 5, 8 and 12 pass the pointer
        // to Pet. In the world the HUD takes it only while the game screen is current, with a
        // separate handler for spectating.
        super.handlePointer();
        if (!Config.inWorld) {
            if (Config.gameMode == 5 || Config.gameMode == 8 || Config.gameMode == 12) {
                Pet.handlePointer();
            }
            return;
        }
        if (GameState3.currentScreen == GameState3.gameScreen) {
            if (GameScreen.spectateMode == 0) {
                GameScreen.hud.updatePointer();
                return;
            }
            GameScreen.hud.updateSpectatePointer();
        }
    }
    
    public static void addBoat(final Fragment fragment, final boolean b) {
        // The fragment also goes into layer 3 for drawing. With b false the layer is not re-sorted
        // here, so its depth order can be off until a later sort.
        GameScreen.vecBoat.addElement(fragment);
        Config.layers[3].addElement(fragment);
        if (b) {
            GameMath.sortByDepth(Config.layers[3]);
        }
    }
    
    public static void removeBoat(final Fragment fragment) {
        GameScreen.vecBoat.removeElement(fragment);
        Config.layers[3].removeElement(fragment);
    }
    
    public static void addActor(final Actor actor) {
        GameScreen.vecPlayers.addElement(actor);
    }
    
    public static GameObject createSprite(final String s, final String s2) {
        return new AnimatedSprite(s2);
    }
    
    public static void removeOtherActors() {
        // Other actors are flagged removed, keeping the player and kind-10 actors owned by the
        // player, and update then deletes them. The boat list and the overlay are reset too.
        for (int i = 0; i < GameScreen.vecPlayers.size(); ++i) {
            final Actor actor3;
            if ((actor3 = (Actor)GameScreen.vecPlayers.elementAt(i)) != GameScreen.player && (actor3.kind != 10 || actor3.ownerId != ((Actor)GameScreen.player).id)) {
                actor3.removed = true;
            }
        }
        GameScreen.vecBoat.removeAllElements();
        GameState3.gameScreen.overlayColor = 0;
        GameState3.gameScreen.overlayX = 0;
        GameState3.gameScreen.overlayY = 0;
        GameState3.gameScreen.overlayWidth = 0;
        GameState3.gameScreen.overlayHeight = 0;
        GameState3.gameScreen.overlayFullMap = false;
    }
    
    public static void removeMonsters() {
        // Kind-2 actors are deleted from the list at once; the index steps back after each
        // removal.
        for (int i = 0; i < GameScreen.vecPlayers.size(); ++i) {
            final Actor actor;
            if ((actor = (Actor)GameScreen.vecPlayers.elementAt(i)).kind == 2) {
                GameScreen.vecPlayers.removeElement(actor);
                --i;
            }
        }
    }
    
    // index of the first waiting effect, so new effects are inserted before it
    public static int findInsertIndex(final ObjectList list) {
        final int c = list.size();
        for (int i = 0; i < list.size(); ++i) {
            final Actor3 actor3;
            // A waiting entry that is already finished does not count. For example, active,
            // waiting, waiting gives index 1; with no waiting entry the size is returned and
            // callers append.
            if ((actor3 = (Actor3)list.elementAt(i)).waiting && !actor3.finished) {
                return i;
            }
        }
        return c;
    }
    
    public static void addEffect(final short n, final int n2, final int n3, final int n4, final int n5, final byte b, final Actor actor) {
        // Effects owned by the player are always queued; any other owner, null included, is
        // subject to canAddEffect. The effect waits in vecEffTam until update starts it.
        if (actor != GameScreen.player && !canAddEffect()) {
            return;
        }
        final BoardWidget effect = new BoardWidget(n, (byte)n2, n3, n4, n5, b, actor);
        GameScreen.vecEffTam.addElement(effect);
    }
    
    public static void addEffect(final short n, final int n2, final int n3, final int n4, final byte b, final Actor actor) {
        if (actor != GameScreen.player && !canAddEffect()) {
            return;
        }
        final BoardWidget effect = new BoardWidget(n, (byte)n2, n3, n4, b, actor);
        GameScreen.vecEffTam.addElement(effect);
    }
    
    public static void addEffect(final short n, final int n2, final int n3, final int n4, final int n5, final int n6, final byte b, final Actor actor) {
        if (actor != GameScreen.player && !canAddEffect()) {
            return;
        }
        final BoardWidget effect = new BoardWidget(n, (byte)n2, n3, n4, n5, n6, b, actor);
        GameScreen.vecEffTam.addElement(effect);
    }
    
    public static void addEffect(final short n, final int n2, final int n3, final int n4, final short n5, final byte b, final byte b2, final Actor actor) {
        if (actor != GameScreen.player && !canAddEffect()) {
            return;
        }
        final BoardWidget effect = new BoardWidget(n, (byte)n2, n3, n4, n5, b, b2, actor, 0);
        GameScreen.vecEffTam.addElement(effect);
    }
    
    /**
     * Builds the same effect as the matching addEffect but returns it without queueing it or
     * checking the cap.
     */
    public static Actor3 createEffect(final short n, final int n2, final int n3, final int n4, final short n5, final byte b, final byte b2, final Actor actor) {
        return new BoardWidget(n, (byte)n2, n3, n4, n5, b, b2, actor, 0);
    }
    
    public static void addEffect(final short n, final int n2, final int n3, final int n4, final short n5, final byte b, final byte b2, final Actor actor, final int n6) {
        if (actor != GameScreen.player && !canAddEffect()) {
            return;
        }
        final BoardWidget effect = new BoardWidget(n, (byte)n2, n3, n4, n5, b, b2, actor, n6);
        GameScreen.vecEffTam.addElement(effect);
    }
    
    public static void addSkillEffect(final ActionRequest actionRequest, final Actor actor, final ObjectList list) {
        // Skill effects are queued without the cap check.
        final BossStage effect = new BossStage(actionRequest.id, 0, actor, list);
        GameScreen.vecEffTam.addElement(effect);
    }
    
    public static void addSkillEffect(final short n, final Actor actor, final SpawnEntry entry, final int n2, final int n3) {
        final ObjectList list = new ObjectList();
        list.addElement(entry);
        final BossStage effect = new BossStage(-1, 0, actor, list, n2, n3);
        GameScreen.vecEffTam.addElement(effect);
    }
    
    public static void addSkillEffect(final ActionRequest actionRequest, final Actor actor) {
        final BossStage effect = new BossStage(actionRequest, actor, actionRequest.targetX, actionRequest.targetY, actionRequest.direction);
        GameScreen.vecEffTam.addElement(effect);
    }
    
    public static void addFloatingText(final String s, final int n, final int n2, final byte b) {
        // Floating texts skip the cap and go straight into vecNum ahead of the first waiting
        // entry, with no start step.
        final FloatingText text = new FloatingText(s, n, n2, b);
        final int index;
        if ((index = findInsertIndex(GameScreen.vecNum)) == GameScreen.vecNum.size()) {
            GameScreen.vecNum.addElement(text);
        }
        else {
            GameScreen.vecNum.insertElementAt(text, index);
        }
    }
    
    public static void addFloatingText(final String s, final int n, final int n2, final byte b, final ItemInfo itemInfo, final int n3) {
        final FloatingText text = new FloatingText(s, n, n2, b, itemInfo, n3);
        final int index;
        if ((index = findInsertIndex(GameScreen.vecNum)) == GameScreen.vecNum.size()) {
            GameScreen.vecNum.addElement(text);
        }
        else {
            GameScreen.vecNum.insertElementAt(text, index);
        }
    }
    
    public static void addFloatingText(final int n, final int n2, final int n3, final int n4, final byte b) {
        final FloatingText text = new FloatingText(n, n2, n3, n4, b);
        final int index;
        if ((index = findInsertIndex(GameScreen.vecNum)) == GameScreen.vecNum.size()) {
            GameScreen.vecNum.addElement(text);
        }
        else {
            GameScreen.vecNum.insertElementAt(text, index);
        }
    }
    
    public static Actor3 createPlainEffect(final short n, final int n2, final int n3, final int n4, final byte b, final Actor actor) {
        // Only n, n3, n4 and b reach the effect, which gets type byte 0 and no actor.
        return new BoardWidget(n, (byte)0, n3, n4, b, null);
    }
    
    public static Actor3 createSizedEffect(final short n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        return new BoardWidget(n, (byte)n2, n3, n4, n5, n6, (byte)0, null);
    }
    
    public static Actor3 createFixedEffect(final short n, final int n2, final int n3, final int n4, final int n5, final byte b, final Actor actor) {
        return new BoardWidget((short)144, (byte)1, n3, n4, 2300, (byte)0, null);
    }
    
    public static void stopCutscene() {
        // Turns the backdrop off and clears cutsceneVisible on every actor, so the next cutscene
        // starts with only the player drawn.
        GameScreen.cutsceneMode = 0;
        GameScreen.sceneParticles.removeAllElements();
        for (int i = 0; i < GameScreen.vecPlayers.size(); ++i) {
            final Actor actor;
            if ((actor = (Actor)GameScreen.vecPlayers.elementAt(i)).cutsceneVisible) {
                actor.cutsceneVisible = false;
            }
        }
    }
    
    public static void startCutscene() {
        // One streak per tenth of the screen height, so 32 at height 320.
        final int n = Screen.height / 10;
        GameScreen.cutsceneMode = 1;
        GameScreen.sceneParticles.removeAllElements();
        for (int i = 0; i < n; ++i) {
            final Particle particle;
            resetSceneParticle(particle = new Particle());
            GameScreen.sceneParticles.addElement(particle);
        }
    }
    
    private static Particle resetSceneParticle(final Particle particle) {
        // Streaks move left at 25 to 35 per update, are 16 to 30 wide and take the halved 2-to-7
        // value as height. The color switches when random(4) returns 3. The style range depends on
        // whether y lies within 12 pixels of the wide band, and paint draws only styles 0 and 1.
        particle.dx = -GameMath.randomRange(25, 35);
        particle.width = GameMath.randomRange(16, 30);
        particle.height = GameMath.randomRange(2, 7) / 2;
        particle.color = -806463;
        if (GameMath.random(4) == 3) {
            particle.color = -985749;
        }
        if (particle.y >= Screen.height / 4 * 3 - GameScreen.bandHeight - 12 && particle.y <= Screen.height / 4 * 3 + GameScreen.bandHeight + 12) {
            particle.style = GameMath.random(4);
        }
        else {
            particle.style = GameMath.random(10);
        }
        return particle;
    }
    
    public final void setSpectateMode(final byte mode) {
        // Entering spectate clears any followed actor and the center key, installs the list and
        // leave soft keys, and aims the camera at the player. The base is taken from the camera's
        // target, so the first free pans start there.
        GameScreen.spectateMode = mode;
        GameScreen.freeCamera = false;
        GameScreen.cameraOffsetX = 0;
        GameScreen.cameraOffsetY = 0;
        if (GameScreen.spectateMode != 0) {
            GameScreen.spectateStarted = true;
            GameScreen.spectatedActor = null;
            super.softKeyCenter = null;
            this.softKeyRight = this.spectateListCmd;
            this.softKeyLeft = this.leaveSpectateCmd;
            Screen2.camera.moveTo(GameScreen.player.x - Screen.width / 2, GameScreen.player.y - (Screen.height / 3 << 1));
            GameScreen.cameraBaseX = Screen2.camera.targetX;
            GameScreen.cameraBaseY = Screen2.camera.targetY;
        }
    }
    
    public static void setCameraLocked(final boolean b) {
        // Read by update only in normal play; spectating and free camera ignore it.
        GameScreen.cameraLocked = b;
    }
    
    public static void addDust(final byte b, final int n, final int n2, final int n3, final byte b2) {
        // Dust is skipped in low detail or beyond 100 puffs. Puffs get a small position jitter and
        // one of two variants from b2. Past 50 puffs the lifetime drops from 15-25 to 8-15 so the
        // count thins faster.
        if (GameState3.lowDetail || GameScreen.dustParticles.size() > 100) {
            return;
        }
        final Particle particle;
        (particle = new Particle(n + GameMath.randomOffset(2), n2 + GameMath.randomOffset(2))).type = 0;
        particle.variant = b2 % 2;
        if (GameScreen.dustParticles.size() < 50) {
            particle.lifetime = GameMath.randomRange(15, 25);
        }
        else {
            particle.lifetime = GameMath.randomRange(8, 15);
        }
        particle.style = n3;
        GameScreen.dustParticles.addElement(particle);
    }
    
    public static void addHitEffect(final short n, final int n2, final int n3, final int n4) {
        // The effect has no actor, so it is always subject to the effect cap.
        addEffect((short)157, 0, n2, n3, (byte)n4, null);
    }
    
    public static void addHint(final int n, final int n2) {
        final TutorialHint hint = new TutorialHint(n, n2);
        GameScreen.hints.addElement(hint);
    }
    
    public static void requestByName(final String s) {
        Network.getInstance().request(s);
    }
    
    public static void openPrivateChat(final String s) {
        // An empty conversation line is added first, then a second line with the blocked text when
        // OptionsPanel.isAllowed(1, s) returns true, then a friend entry; the chat panel opens
        // last.
        GameState3.chatPanel.addMessage(s, "", "", (byte)0, true);
        if (OptionsPanel.isAllowed(1, s)) {
            GameState3.chatPanel.addMessage(s, "", Strings.blockedChatText, (byte)0, true);
        }
        Friend.addEntry(-1, (byte)2, s, "", 0, 0);
        GameState3.chatPanel.open(GameState3.gameScreen);
    }
    
    public static boolean isUiHidden(final byte b) {
        // Example: with hideAllUi false and showHud false, isUiHidden(1) is true while
        // isUiHidden(2) still follows showNameTags.
        return GameScreen.hideAllUi || (b == 0 && !GameScreen.showBaseUi) || (b == 1 && !GameScreen.showHud) || (b == 2 && !GameScreen.showNameTags);
    }
    
    private static boolean isWideMap() {
        // Maps 100 and 101 pass true to camera.moveTo for free and spectate positions.
        return GameState3.map.id == 100 || GameState3.map.id == 101;
    }
    
    public static short findAttackableId() {
        // The current target wins when its hostility is positive. Otherwise the first hostile,
        // non-removed actor within 160 in list order is used, which need not be the nearest; -1
        // means none.
        if (GameScreen.target != null && GameScreen.target.hostility > 0) {
            return GameScreen.target.id;
        }
        for (int i = 0; i < GameScreen.vecPlayers.size(); ++i) {
            final Actor actor;
            if (!(actor = (Actor)GameScreen.vecPlayers.elementAt(i)).removed && actor.hostility > 0) {
                final int distance;
                if ((distance = Actor.distance(GameScreen.player.x, GameScreen.player.y, actor.x, actor.y)) <= 160) {
                    return actor.id;
                }
            }
        }
        return -1;
    }
    
    public static void addEffectPlayer(final short n, final int n2, final int n3) {
        final EffectPlayer effectPlayer = new EffectPlayer(n, n2, n3);
        GameScreen.vecEffectPlayers.addElement(effectPlayer);
    }
    
    public static Projectile findPendingMove(final short n, final byte b) {
        // Returns the first move for this actor id and kind that is still unhandled, or null.
        for (int i = 0; i < GameScreen.vecObjMove.size(); ++i) {
            final Projectile projectile;
            if (!(projectile = (Projectile)GameScreen.vecObjMove.elementAt(i)).handled && projectile.actorId == n && projectile.kind == b) {
                return projectile;
            }
        }
        return null;
    }
    
    public static Actor findActor(final short id) {
        // Linear search by id only; the first match is returned, whatever the actor's kind.
        for (int i = 0; i < GameScreen.vecPlayers.size(); ++i) {
            final Actor actor;
            if ((actor = (Actor)GameScreen.vecPlayers.elementAt(i)) != null && actor.id == id) {
                return actor;
            }
        }
        return null;
    }
    
    public static void clears() {
        // Nulls or zeroes every static field, including the lists that update and paint iterate,
        // so cinitclone has to run again before this screen is used.
        GameScreen.player = null;
        GameScreen.target = null;
        GameScreen.menuTarget = null;
        GameScreen.opponent = null;
        GameScreen.vecPlayers = null;
        GameScreen.vecEffTam = null;
        GameScreen.vecEffect = null;
        GameScreen.vecNum = null;
        GameScreen.vecBoat = null;
        GameScreen.vecObjMove = null;
        GameScreen.vecObjFire = null;
        GameScreen.vecEffectPlayers = null;
        GameScreen.drawObject = null;
        GameScreen.endObject = null;
        GameScreen.hud = null;
        GameScreen.targetCmd = null;
        GameScreen.extraCmd = null;
        GameScreen.submitCmd = null;
        GameScreen.onlineFriendCount = 0;
        GameScreen.freeCamera = false;
        GameScreen.cameraLocked = false;
        GameScreen.versusMode = false;
        GameScreen.cameraOffsetX = 0;
        GameScreen.cameraOffsetY = 0;
        GameScreen.cameraBaseX = 0;
        GameScreen.cameraBaseY = 0;
        GameScreen.cameraMoveTicks = 0;
        GameScreen.idleTicks = 0;
        GameScreen.foregroundLayer = null;
        GameScreen.backgroundLayer = null;
        GameScreen.spectateMode = 0;
        GameScreen.spectatedActor = null;
        GameScreen.spectateStarted = false;
        GameScreen.eventFlag = false;
        GameScreen.accountSettingOn = false;
        GameScreen.showEffects = false;
        GameScreen.showOthers = false;
        GameScreen.hints = null;
        GameScreen.mapKind = 0;
        GameScreen.mapStage = 0;
        GameScreen.cameraFollowTicks = 0;
        GameScreen.hudOffsetY = 0;
        GameScreen.vecBigBossLittleGraden = null;
        GameScreen.introEnabled = false;
        GameScreen.introShown = false;
        GameScreen.menuSettingOn = false;
        GameScreen.tutorialActive = false;
        GameScreen.showHud = false;
        GameScreen.showNameTags = false;
        GameScreen.hideAllUi = false;
        GameScreen.showBaseUi = false;
        GameScreen.eventActive = false;
        GameScreen.eventWaiting = false;
        GameScreen.eventDone = false;
        GameScreen.eventCancelled = false;
        GameScreen.eventRewarded = false;
        GameScreen.gameInfo = null;
        GameScreen.eventClosed = false;
        GameScreen.cutsceneMode = 0;
        GameScreen.shakeX = 0;
        GameScreen.shakeY = 0;
        GameScreen.sceneParticles = null;
        GameScreen.bandHeight = 0;
        GameScreen.activeEffectCount = 0;
        GameScreen.tipTicks = 0;
        GameScreen.dustParticles = null;
    }
    
    public static void cinitclone() {
        // Fills the static state: a new player, empty lists, and defaults with effects, other
        // players, HUD, name tags and base UI shown. mapKind starts at -1 and bandHeight is taken
        // from the screen height at the time of the call.
        GameScreen.player = new Player();
        GameScreen.target = null;
        GameScreen.opponent = null;
        GameScreen.vecPlayers = new ObjectList("GameScreen.vecPlayers");
        GameScreen.vecEffTam = new ObjectList("GameScreen.vecEffTam");
        GameScreen.vecEffect = new ObjectList("GameScreen.vecEffect");
        GameScreen.vecNum = new ObjectList("GameScreen.vecNum");
        GameScreen.vecBoat = new ObjectList("GameScreen.vecBoat");
        GameScreen.vecObjMove = new ObjectList("GameScreen.vecObjMove");
        GameScreen.vecObjFire = new ObjectList("GameScreen.vecObjFire");
        GameScreen.vecEffectPlayers = new ObjectList();
        GameScreen.endObject = new GameObject();
        GameScreen.hud = new Images();
        GameScreen.onlineFriendCount = 0;
        GameScreen.freeCamera = false;
        GameScreen.cameraLocked = false;
        GameScreen.versusMode = false;
        GameScreen.idleTicks = 0;
        GameScreen.spectateMode = 0;
        GameScreen.spectatedActor = null;
        GameScreen.spectateStarted = false;
        GameScreen.eventFlag = false;
        GameScreen.accountSettingOn = true;
        GameScreen.showEffects = true;
        GameScreen.showOthers = true;
        GameScreen.mapKind = -1;
        GameScreen.mapStage = 0;
        GameScreen.hudOffsetY = 0;
        GameScreen.vecBigBossLittleGraden = new ObjectList("GameScreen.vecBigBossLittleGraden");
        new ObjectList("GameScreen.getItemLittle");
        GameScreen.introEnabled = true;
        GameScreen.introShown = false;
        GameScreen.menuSettingOn = true;
        GameScreen.tutorialActive = false;
        GameScreen.showHud = true;
        GameScreen.showNameTags = true;
        GameScreen.hideAllUi = false;
        GameScreen.showBaseUi = true;
        GameScreen.eventActive = false;
        GameScreen.eventWaiting = false;
        GameScreen.eventDone = false;
        GameScreen.eventCancelled = false;
        GameScreen.eventRewarded = false;
        GameScreen.cutsceneMode = 0;
        GameScreen.shakeX = 0;
        GameScreen.shakeY = 0;
        GameScreen.sceneParticles = new ObjectList();
        GameScreen.bandHeight = Screen.height / 6;
        GameScreen.tipTicks = 0;
        GameScreen.dustParticles = new ObjectList();
    }

    private void superPaintTouchControls(Painter painter) {
        // Lets paint's spectate branch call Screen2's paintTouchControls through super.
        super.paintTouchControls(painter);
    }
    
    static {
        // Registers the class and then runs cinitclone, so the static lists exist as soon as the
        // class loads.
        Static.regClass(102);
        cinitclone();
    }
}
