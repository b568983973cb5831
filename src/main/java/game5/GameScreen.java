/*
 * Runs the main in-world screen of the game client. Per-frame updates in onUpdate and painting in
 * draw share a set of static lists: actors, staged and live effects, floating numbers, boats,
 * queued position updates and queued hit packets. Other code feeds those lists through the static
 * add and mark helpers, and onUpdate drains the queues front to back before it advances actors,
 * effects, the camera and timers. Menu items built in the constructor carry an action code, and
 * onMenuAction switches on that code to send requests, open dialogs or show popups. cinitclone
 * sets every static to its default at class load and clears nulls them again, so cinitclone has to
 * run before the screen is used after clears.
 */
package game5;

import game5.com.silvershield.onepiece.GameMidlet;

public final class GameScreen extends NavigableScreen {
	/**
	 * The local player. Loops compare entries of vecPlayers to it by identity, for example to keep
	 * it out of removal in clearPlayers and to always paint it in the snow scene.
	 */
	public static Player gameState;
	/**
	 * The selected actor. Action 0 attacks it only while it is alive, draw paints its marker and
	 * health bar, and onUpdate drops it, along with the center command, as soon as isDead reports
	 * true.
	 */
	public static Actor focusPlayer;
	/**
	 * Subject of the per-player menu actions; each case that reads it does nothing when it is
	 * null.
	 */
	public static Actor targetPlayer;
	/**
	 * Set by onUpdate to the first type-0 actor other than the local player while forceSelect is
	 * on, then passed to ClientState.paintFocus.
	 */
	public static Actor lastPlayer;
	/**
	 * Every actor in the scene. draw sorts it by depth each frame, and onUpdate prunes entries
	 * flagged removed, after a fade delay unless lowDetail is on.
	 */
	public static ObjectList vecPlayers;
	/**
	 * Staging list for new effects. The add helpers append here, and onUpdate moves each entry
	 * into vecEffect once its prepare call returns true, dropping it otherwise.
	 */
	private static ObjectList vecEffTam;
	/**
	 * Live effects. draw paints entries with layer -1 under the actors and layers 0 and 1 above
	 * them; onUpdate removes null or finished entries.
	 */
	public static ObjectList vecEffect;
	/**
	 * Floating text and number effects; new ones are placed at the slot of the first idle
	 * unfinished entry found by indexOfFreeUnit.
	 */
	public static ObjectList vecNum;
	public static ObjectList vecBoat;
	/**
	 * Queued position updates, consumed strictly from index 0 by onUpdate through processMove;
	 * entries flagged handled by markSpawnDone are removed without processing.
	 */
	public static ObjectList vecObjMove;
	/**
	 * Queued hit packets decoded in onUpdate; a packet stays at the head while the connection is
	 * down.
	 */
	public static ObjectList vecObjFire;
	/**
	 * Skill animations painted in two passes, paintBack before the actors and paintFront after
	 * them, and removed by onUpdate once finished.
	 */
	private static ObjectList vecMisc;
	/**
	 * unitIndex and effectIndex are the two cursors of the depth merge in draw, one over
	 * vecPlayers and one over layer 3.
	 */
	private int unitIndex;
	private int effectIndex;
	private Actor currentPlayer;
	/**
	 * Sentinel used once vecPlayers is exhausted during the merge; draw sets its y to 10000 so any
	 * remaining layer-3 object sorts ahead of it.
	 */
	private Actor dummyPlayer = new Actor();
	/**
	 * Scratch reference reused by drawLayer and by the merge loop in draw; it holds whichever
	 * object was handled last.
	 */
	private static GameObject activeHud;
	/**
	 * Sentinel that stands in for layer 3 once that list is exhausted; its y is 10000 so the
	 * remaining actors win the comparison.
	 */
	private static GameObject hudBar;
	public static ClientState hudPanel;
	public MenuItem menuTeam;
	public MenuItem menuFriends;
	public MenuItem menuTrade;
	public MenuItem menuGuild;
	public MenuItem menuAttack;
	public MenuItem menuHeal;
	public MenuItem menuSkill;
	public MenuItem menuLeave;
	public MenuItem menuChat;
	public MenuItem menuMain;
	private MenuItem menuPrivate;
	public MenuItem menuPrivate2;
	public MenuItem menuCommand;
	public MenuItem menuQuest;
	public MenuItem menuTask;
	public MenuItem menuShop;
	public MenuItem menuBag;
	public MenuItem menuBattle;
	public MenuItem menuTouch;
	public MenuItem menuTrack;
	public MenuItem menuFight;
	public MenuItem menuStatus;
	public MenuItem menuMarket;
	public MenuItem menuFriendList;
	public MenuItem menuDialog;
	public MenuItem menuPk;
	public MenuItem menuRank;
	public MenuItem menuCaption;
	private MenuItem menuRecord;
	private MenuItem menuRecall;
	public MenuItem menuMission;
	public MenuItem menuTeamLeave;
	public MenuItem menuPartyRole;
	private MenuItem menuView;
	private MenuItem menuCancelOn;
	private MenuItem menuCancelOff;
	private MenuItem menuSpeedOn;
	private MenuItem menuSpeedOff;
	private MenuItem menuLock;
	public MenuItem menuOption;
	public MenuItem menuSettings;
	public MenuItem menuHelp;
	public MenuItem menuLockChat;
	private MenuItem menuSound;
	private MenuItem menuQuit;
	public MenuItem menuCredit;
	public MenuItem menuNotice;
	private MenuItem menuNight;
	private MenuItem menuVibrate;
	public static MenuItem menuItem;
	public static MenuItem menuExtra;
	public static MenuItem menuMap;
	/**
	 * Number of unread entries counted by resetEffects.
	 */
	public static int selectedCount;
	/**
	 * While panning, the camera target is panStart minus pan on each axis; onKeyRepeat moves panX
	 * and panY in steps of 10 and clamps them to the camera range.
	 */
	public static boolean panning;
	public static boolean freezeCamera;
	public static boolean forceSelect;
	public static int panX;
	public static int panY;
	public static int panStartX;
	public static int panStartY;
	public static int panTimer;
	public static int lastMode;
	public static Command bossPanel;
	public static Command bossTarget;
	/**
	 * Zero means normal play, with the camera following the local player; any other value is a
	 * spectator mode with free panning or following pointTarget.
	 */
	public static byte viewMode;
	public static Actor pointTarget;
	public static boolean hasMode;
	public static boolean clearLock;
	public static boolean showNames;
	private static boolean showEffects;
	private static boolean showPets;
	private InputDialog inputDialog;
	private InputDialog pkDialog;
	public static ObjectList effectQueue;
	public static int lastSelect;
	public static int mapOffset;
	/**
	 * While positive and at least two actors exist, the camera follows another actor; onUpdate
	 * counts it down and clears the lock command when it reaches zero.
	 */
	public static int shakeTimer;
	public static int cursorOffset;
	/**
	 * StatusEffect panels; draw paints each one in the world and again as a boxed panel with hp
	 * and mp bars at the right edge.
	 */
	public static ObjectList vecBigBoss;
	public static boolean tradeOpen;
	public static boolean chatOpen;
	public static boolean showView;
	public static boolean soundMuted;
	public static boolean showBubbles;
	public static boolean showHud;
	public static boolean noFight;
	public static boolean allowChat;
	public static boolean blockTalk;
	public static boolean blockShout;
	public static boolean blockPrivate;
	public static boolean blockTrade;
	public static boolean allowTrade;
	public static Container lastEvent;
	public static boolean pendingCancel;
	/**
	 * Rectangle painted over the map after it is drawn. With shaking true the whole map is tinted
	 * instead, and a shakeW of 0 or less turns the rectangle off.
	 */
	public int shakeX;
	public int shakeY;
	public int shakeW;
	public int shakeH;
	public int shakeColor;
	public boolean shaking = false;
	/**
	 * Nonzero switches draw to the banded snow scene and makes onUpdate scroll vecSnow.
	 */
	public static byte snowMode;
	/**
	 * Per-frame jitter offsets that draw computes from Config.shakeTicks.
	 */
	public static int randomX;
	public static int randomY;
	private static ObjectList vecSnow;
	/**
	 * Half the height of the central band in the snow scene, set to one sixth of the canvas
	 * height, for example 53 on a 320-pixel canvas.
	 */
	private static int bottomBarHeight;
	/**
	 * Count of non-idle effects seen by the last onUpdate; hasRoom reads it to cap effects from
	 * other owners.
	 */
	private static int visibleUnits;
	/**
	 * Frames spent on this screen with no dialog open while Game.tipState is 1.
	 */
	private static int idleCounter;
	/**
	 * Short-lived sparks; addSpark caps the list at 100, and onUpdate ages and removes them.
	 */
	private static ObjectList vecParticles;

	static {
		// Registers the class with Static under 102, then lets cinitclone build the static lists.
		Static.regClass(102);
		cinitclone();
	}

	/**
	 * Recreates every static list empty and restores each flag to its start value; the display
	 * toggles showNames, showEffects and showPets start on. bottomBarHeight is derived from
	 * GameCanvas.height at the moment of the call.
	 */
	public static void cinitclone() {
		gameState = new Player();
		focusPlayer = null;
		lastPlayer = null;
		vecPlayers = new ObjectList("GameScreen.vecPlayers");
		vecEffTam = new ObjectList("GameScreen.vecEffTam");
		vecEffect = new ObjectList("GameScreen.vecEffect");
		vecNum = new ObjectList("GameScreen.vecNum");
		vecBoat = new ObjectList("GameScreen.vecBoat");
		vecObjMove = new ObjectList("GameScreen.vecObjMove");
		vecObjFire = new ObjectList("GameScreen.vecObjFire");
		vecMisc = new ObjectList();
		hudBar = new GameObject();
		hudPanel = new ClientState();
		selectedCount = 0;
		panning = false;
		freezeCamera = false;
		forceSelect = false;
		lastMode = 0;
		viewMode = 0;
		pointTarget = null;
		hasMode = false;
		clearLock = false;
		showNames = true;
		showEffects = true;
		showPets = true;
		lastSelect = -1;
		mapOffset = 0;
		cursorOffset = 0;
		vecBigBoss = new ObjectList("GameScreen.vecBigBossLittleGraden");
		new ObjectList("GameScreen.getItemLittle");
		tradeOpen = true;
		chatOpen = false;
		showView = true;
		soundMuted = false;
		showBubbles = true;
		showHud = true;
		noFight = false;
		allowChat = true;
		blockTalk = false;
		blockShout = false;
		blockPrivate = false;
		blockTrade = false;
		allowTrade = false;
		snowMode = 0;
		randomX = 0;
		randomY = 0;
		vecSnow = new ObjectList();
		bottomBarHeight = GameCanvas.height / 6;
		idleCounter = 0;
		vecParticles = new ObjectList();
	}

	/**
	 * Clears all three soft-key commands before super.enter, then reapplies the current viewMode,
	 * which in a spectator mode installs its own left and right commands. Startup data is
	 * requested only when the map reports ready. The unread flag is recomputed from scratch, and
	 * the method returns as soon as one unread group member is found.
	 */
	public final void enter() {
		((Widget) Game.gameScreen).leftCommand = null;
		Game.gameScreen.rightCommand = null;
		((Widget) Game.gameScreen).centerCommand = null;
		ClientState.panelOffset = 0;
		super.enter();
		Game.overlayScreen = null;
		setViewMode(viewMode);
		vecParticles.clear();
		if (Game.map.isReady()) {
			// startupFlags acts as two bits: 1 requests data 7, 2 requests the group, and 3 passes
			// both tests, so both are requested.
			if (Player.startupFlags == 1 || Player.startupFlags == 3) {
				Player.request((byte) 7);
			}
			if (Player.startupFlags == 2 || Player.startupFlags == 3) {
				Player.requestGroup();
			}
		}
		// Dropped so that onUpdate creates the lock command again the next time shakeTimer makes
		// the camera follow another actor.
		menuLock = null;
		resetEffects();
		MenuScreen.hasUnread = false;
		// Without a group or a group menu, MenuScreen.hasUnread stays false.
		if (gameState.group != null && Game.groupMenu != null) {
			for (int idx = 0; idx < Game.groupMenu.members.size(); idx++) {
				ChatBubble bubble;
				if ((bubble = (ChatBubble) Game.groupMenu.members.get(idx)).unread) {
					MenuScreen.hasUnread = true;
					return;
				}
			}
			return;
		}
	}

	public final void setDefaultState() {
		Game.screenMode = 2;
	}

	/**
	 * Counts the unread entries of the item list screen into selectedCount; when that screen or
	 * its entries are missing, the count stays 0.
	 */
	public static void resetEffects() {
		selectedCount = 0;
		if (Game.itemListScreen != null && ((ItemListScreen) Game.itemListScreen).entries != null) {
			for (int idx = 0; idx < ((ItemListScreen) Game.itemListScreen).entries.size(); idx++) {
				Item2 entry;
				if ((entry = (Item2) ((ItemListScreen) Game.itemListScreen).entries.get(idx)).unread) {
					selectedCount++;
				}
			}
			return;
		}
	}

	/**
	 * The number after each label matches a case in onMenuAction, and an optional second number
	 * matches its param; for instance, the item built with 2, 2 in case 2 comes back through the
	 * param == 2 branch. Several labels are shared, and menuMain and menuDialog both use action
	 * 13.
	 */
	public GameScreen() {
		menuTeam = new MenuItem(Strings.teamLabel, 0, this);
		menuFriends = new MenuItem(Strings.friendsLabel, 1, this);
		menuFight = new MenuItem(Strings.fightLabel, 2, 0, this);
		menuTrade = new MenuItem(Strings.tradeLabel, 3, 1, this);
		menuGuild = new MenuItem(Strings.cancelLabel, 27, 2, this);
		menuStatus = new MenuItem(Strings.statusLabel, 28, this);
		menuAttack = new MenuItem(Strings.attackLabel, 6, 0, this);
		menuHeal = new MenuItem(Strings.healLabel, 7, 0, this);
		menuSkill = new MenuItem(Strings.skillLabel, 8, 0, this);
		menuItem = new MenuItem(Strings.itemLabel, 9, 0, this);
		menuLeave = new MenuItem(Strings.leaveLabel, 10, 0, this);
		menuChat = new MenuItem(Strings.chatLabel, 11, 0, this);
		menuMap = new MenuItem(Strings.mapLabel, 12, 0, this);
		menuMain = new MenuItem(Strings.mainLabel, 13, 0, this);
		menuDialog = new MenuItem(Strings.cancelLabel, 13, 0, this);
		menuPrivate = new MenuItem(Strings.privateLabel, 14, 0, this);
		menuPrivate2 = new MenuItem(Strings.privateLabel, 15, 0, this);
		menuCommand = new MenuItem(Strings.commandLabel, 16, 0, this);
		menuQuest = new MenuItem(Strings.questLabel, 17, 0, this);
		menuTask = new MenuItem(Strings.taskLabel, 20, this);
		menuShop = new MenuItem(Strings.shopLabel, 21, this);
		menuBag = new MenuItem(Strings.bagLabel, 22, this);
		menuBattle = new MenuItem(Strings.battleLabel, 23, this);
		menuBattle.highlighted = true;
		menuTouch = new MenuItem(Strings.touchLabel, 24, this);
		menuTrack = new MenuItem(Strings.trackLabel, 26, this);
		menuMarket = new MenuItem(Strings.commandLabel, 29, this);
		// On touch screens the market command is replaced by a styled copy, which setViewMode
		// later installs as the left command.
		if (Game.touchScreen) {
			menuMarket = Widget.styleCommand(menuMarket, 1);
		}
		menuFriendList = new MenuItem(Strings.cancelLabel, 30, this);
		menuPk = new MenuItem(Strings.pkLabel, 33, this);
		menuRank = new MenuItem(Strings.rankLabel, 35, this);
		menuCaption = new MenuItem(new StringBuffer(String.valueOf(Strings.captionPrefix)).append(" ").append(Strings.captionSuffix).toString(), 36, this);
		menuRecord = new MenuItem(Strings.recordLabel, 37, this);
		new MenuItem(Strings.cancelLabel, 38, this);
		menuRecall = new MenuItem(Strings.recallLabel, 39, this);
		menuMission = new MenuItem(Strings.missionLabel, 40, this);
		menuPartyRole = new MenuItem(Strings.partyRoleLabel, 41, this);
		menuTeamLeave = new MenuItem(Strings.teamLeaveLabel, 42, this);
		menuView = new MenuItem(Strings.viewLabel, 43, this);
		menuLock = new MenuItem(Strings.statusLabel, 47, this);
		menuOption = new MenuItem(Strings.optionLabel, 48, this);
		menuSettings = new MenuItem(Strings.settingsLabel, 49, this);
		menuHelp = new MenuItem(Strings.itemLabel, 52, this);
		menuLockChat = new MenuItem("LockChat", 53, this);
		menuSound = new MenuItem(Strings.soundLabel, 55, this);
		menuQuit = new MenuItem(Strings.quitLabel, 57, this);
		menuCredit = new MenuItem(Strings.creditLabel, 58, this);
		menuNotice = new MenuItem(Strings.noticeLabel, 59, this);
		menuNight = new MenuItem(Strings.nightLabel, 60, this);
		menuVibrate = new MenuItem(Strings.vibrateLabel, 61, this);
		new MenuItem(Strings.vibrateLabel, 62, this);
		// Only non-touch devices get soft-key commands here; on touch devices draw paints the
		// touch command variant instead.
		if (!Game.touchScreen) {
			rightCommand = menuTeam;
			leftCommand = menuAttack;
		}
		new ItemEffect();
	}

	/**
	 * Dispatches on the action code of the chosen menu item, with param carrying the item's extra
	 * value. Cases that act on focusPlayer or targetPlayer do nothing when it is null. Cases that
	 * open popups build a fresh list each time, so the labels reflect the current state.
	 */
	public final void onMenuAction(int idx, int param) {
		switch (idx) {
			case 0:
				// Attacking needs a living focus; otherwise the action is ignored.
				if (focusPlayer == null || focusPlayer.isDead()) {
					break;
				}
				gameState.attackTarget();
				break;
			case 1:
				// Case 1 offers a friends item that re-enters case 2 with param 1, plus menuFight,
				// which enters case 2 with param 0.
				ObjectList list;
				(list = new ObjectList()).add(new MenuItem(Strings.friendsLabel, 2, 1, this));
				list.add(menuFight);
				Game.showChoiceDialog(Strings.friendsTitle, list, true);
				break;
			case 2:
				// Case 2 is a small flow. Param 0 opens a confirm dialog whose item re-enters with
				// param 2. Param 1 sends party reply 1 and param 2 sends reply 0, each closing the
				// dialog.
				if (param == 0) {
					Game.showConfirmDialog(Strings.fightTitle, new MenuItem(Strings.fightLabel, 2, 2, this), true);
					break;
				}
				if (param == 1) {
					Network.getInstance().sendPartyReply((byte) 1);
					Game.closeDialog();
					break;
				}
				if (param == 2) {
					Network.getInstance().sendPartyReply((byte) 0);
					Game.closeDialog();
				}
				break;
			case 3:
				Network.getInstance().sendTradeRequest((byte) param);
				break;
			case 4:
				Game.popupMenu.show(buildMainMenu(), 2, Strings.attackLabel);
				break;
			case 5:
				Network.getInstance().sendSelection((byte) param, (byte) 0);
				Game.closeDialog();
				break;
			case 6:
				// Logging out resets the login state, shows the login screen, clears the player's
				// action and resets the session, in that order. The tutorial is switched back on
				// only when lastSelect is 10, 14, 15 or 16.
				Network.getInstance().logout();
				Game.loginState.setState((byte) 0);
				Game.loginScreen.open(this);
				gameState.clearAction();
				Game.resetSession();
				if (lastSelect != 10 && lastSelect != 14 && lastSelect != 15 && lastSelect != 16) {
					break;
				}
				TutorialStep.setActive(true);
				break;
			case 7:
				// Cases 7 and 8 refuse to act while the local player has no hp left.
				if (gameState.hp <= 0) {
					Game.showMessage(Strings.deadMessage);
					break;
				}
				(list = new ObjectList()).add(new MenuItem(Strings.firstChoiceLabel, 5, -1, this));
				// Builds six entries with params 3 to 8. Entry k uses label k + 3 and icon frame
				// (k + 3) * 3, so the first gets label 3 and frame 9, and the last gets label 8
				// and frame 24.
				for (int idx2 = 0; idx2 < 6; idx2++) {
					Object placeholder = null;
					MenuItem item;
					(item = new MenuItem(Strings.choiceLabels[idx2 + 3], 5, idx2 + 3, this)).setIconWithFrames(Widget.iconSheet, 3, (idx2 + 3) * 3, 0);
					list.add(item);
				}
				Game.popupMenu.show(list, 2, Strings.healLabel);
				break;
			case 8:
				if (gameState.hp <= 0) {
					Game.showMessage(Strings.deadMessage);
					break;
				}
				// An autoFight of 0 sends selection -1 and any other value sends 0, and the
				// matching info message is shown.
				if (((Actor) gameState).autoFight == 0) {
					Network.getInstance().sendSelection((byte) -1, (byte) 0);
					ClientState.showInfo(Strings.autoOffMessage, Fonts.infoFont);
					break;
				}
				Network.getInstance().sendSelection((byte) 0, (byte) 0);
				ClientState.showInfo(Strings.autoOnMessage, Fonts.infoFont);
				break;
			case 9:
				if (focusPlayer != null) {
					focusPlayer.interact();
					break;
				}
				break;
			case 10:
				if (Player.messages.size() > 0) {
					Chat.getInstance().reset();
					Chat.getInstance().open(Game.gameScreen);
				}
				break;
			case 11:
				if (targetPlayer != null) {
					Network.getInstance().sendTargetRequest((byte) 0, ((Actor) targetPlayer).id);
					break;
				}
				break;
			case 12:
				// Sends the chat box text when there is any; with an empty field, focus moves to
				// the chat panel input instead.
				Game.chatBox.hide();
				if (Game.chatBox.textField.getText().length() > 0) {
					Game.chatBox.send(false, (byte) 0, Game.chatBox.textField.getText(), Game.chatBox.recipientField.getText());
					break;
				}
				Game.chatPanel.input.focus();
				break;
			case 13:
				ActorList.selectedIndex = -1;
				Game.chatBox.hide();
				break;
			case 14:
				Game.privateChat.open(Game.gameScreen);
				break;
			case 15:
				if (targetPlayer != null) {
					sendChat(targetPlayer.name);
					break;
				}
				break;
			case 16:
				list = buildSettingsMenu();
				Game.popupMenu.show(list, 2, Strings.commandLabel);
				break;
			case 17:
				// Reacts only while this screen is current with no side menu or dialog open, and
				// only when the local player is not hidden.
				if (Game.currentScreen == this && !Game.sideMenu.visible && Game.activeDialog == null) {
					if (Player.hideSelf) {
						break;
					}
					Manager.getInstance().activate();
					break;
				}
				break;
			case 18:
				// Cases 18 and 25 share a pattern. If the feature is on, it is turned off and the
				// side menu is rebuilt so its label flips; if it is off, a dialog opens to
				// configure it.
				if (Player.autoEnabled) {
					Player.autoEnabled = false;
					Refresher.disableAuto();
					refreshSettingsMenu();
					break;
				}
				SettingsScreen settings;
				(settings = new SettingsScreen()).prepare();
				Game.openDialog(settings);
				break;
			case 19:
				OptionPanel panel;
				(panel = new OptionPanel()).prepare();
				Game.openDialog(panel);
				break;
			case 20:
				if (targetPlayer != null) {
					Network.getInstance().sendTargetCommand((byte) 0, ((Actor) targetPlayer).id);
					break;
				}
				break;
			case 21:
				if (SelectionPanel.active) {
					SelectionPanel.getInstance().openFrom(this);
				} else {
					Network.getInstance().sendModeRequest((byte) 2, 0);
				}
				break;
			case 22:
				Network.getInstance().sendOptionRequest((byte) 2, (byte) 2, (byte) 0);
				break;
			case 23:
				Game.itemListScreen.open(this);
				break;
			case 24:
				// Flips touchType between 0 and 1, sets the label and message for the new value,
				// stores that single byte under "SUB_TYPETOUCH", then reapplies the touch type and
				// the layout. A failing save is only printed, so the toggle still takes effect for
				// the session.
				if (ClientState.touchType == 0) {
					ClientState.touchType = 1;
				} else {
					ClientState.touchType = 0;
				}
				menuTouch.text = Strings.touchLabel;
				if (ClientState.touchType == 0) {
					menuTouch.text = Strings.touchAltLabel;
					ClientState.showInfo(Strings.touchOffMessage, Fonts.infoFont);
				} else {
					ClientState.showInfo(Strings.touchOnMessage, Fonts.infoFont);
				}
				try {
					GameMath.saveRecord("SUB_TYPETOUCH", new byte[] { ClientState.touchType });
				} catch (Exception ex) {
					Exception ex2 = ex;
					ex.printStackTrace();
				}
				ClientState.applyTouchType();
				ClientState.resetLayout();
				break;
			case 25:
				if (Player.helperEnabled) {
					Player.helperEnabled = false;
					Refresher.disableHelper();
					refreshSettingsMenu();
					break;
				}
				OptionMenu menu;
				(menu = new OptionMenu()).prepare();
				Game.openDialog(menu);
				break;
			// Offers two tracking options, which reach case 54 with params 0 and 1.
			case 26:
				(list = new ObjectList()).add(new MenuItem(Strings.trackFirstOption, 54, 0, this));
				list.add(new MenuItem(Strings.trackSecondOption, 54, 1, this));
				Game.popupMenu.show(list, 2, Strings.trackLabel);
				break;
			case 27:
				Game.showConfirmDialog(Strings.mainConfirmTitle, menuMain, true);
				break;
			case 28:
				if (targetPlayer != null) {
					String name = targetPlayer.name;
					Network.getInstance().sendNameRequest(name);
					break;
				}
				break;
			case 29:
				// Spectator list. The first item (action 32) clears pointTarget so the camera pans
				// freely. Each watchable actor gets an item (action 31 with the actor id) that
				// makes the camera follow that actor.
				if (viewMode != 0) {
					GameScreen screen = this;
					(list = new ObjectList()).add(new MenuItem(Strings.viewAllLabel, 32, screen));
					for (int idx2 = 0; idx2 < vecPlayers.size(); idx2++) {
						Actor actor;
						if ((actor = (Actor) vecPlayers.get(idx2)).watchable != 0) {
							list.add(new MenuItem(new StringBuffer(String.valueOf(Strings.viewPlayerPrefix)).append(actor.name).toString(), 31, actor.id, screen));
						}
					}
					Game.popupMenu.show(list, 2, Strings.viewTitle);
				}
				break;
			case 30:
				if (viewMode != 0) {
					Network.getInstance().leaveSpectate();
				}
				break;
			case 31:
				// The lookup uses type 0; an id that is no longer known yields null, which returns
				// the camera to free panning.
				pointTarget = Actor.find(param, (byte) 0);
				break;
			case 32:
				pointTarget = null;
				break;
			case 33:
				// The PK dialog is built once and reused with its text cleared; inputDialog points
				// at it so that case 34 reads the text from that same dialog.
				if (pkDialog == null) {
					InputDialog dialog;
					(dialog = new InputDialog()).setup(Strings.pkPrompt, new MenuItem(Strings.questLabel, 34, this), false, Strings.pkLabel);
					pkDialog = dialog;
				} else {
					pkDialog.textField.setText("");
				}
				inputDialog = pkDialog;
				Game.openDialog(inputDialog);
				break;
			case 34:
				Network.getInstance().sendTextRequest((byte) 0, inputDialog.textField.getText());
				break;
			case 35:
				if (targetPlayer != null) {
					Network.getInstance().sendPlayerRequest((byte) 6, ((Actor) targetPlayer).id, ((Actor) targetPlayer).type, 0, "");
					break;
				}
				break;
			case 36:
				// With an option list, the list popup is shown. Otherwise account type 1 gets a
				// message, and every other account gets the record dialog, whose confirm item
				// menuRecord leads to case 37.
				if (Game.hasOptionList()) {
					showOptionListMenu();
					break;
				}
				GameScreen screen = this;
				if (Game.accountType == 1) {
					Game.showMessage(Strings.accountRestrictedMessage);
					break;
				}
				screen.inputDialog = Game.createInputDialog(Strings.recordTitle, Strings.recordLabel, screen.menuRecord);
				Game.openDialog(screen.inputDialog);
				break;
			case 37:
				Object placeholder = null;
				// Collects the text of every field but sends only the first two, and only when at
				// least two exist; the confirmation message is shown either way.
				if (inputDialog.fields != null) {
					String[] texts = new String[inputDialog.fields.length];
					for (int idx2 = 0; idx2 < inputDialog.fields.length; idx2++) {
						texts[idx2] = inputDialog.fields[idx2].getText();
					}
					if (texts.length >= 2) {
						Network.getInstance().sendInputPair(texts[0], texts[1]);
					}
				}
				Game.showMessage(Strings.recordSentMessage);
				break;
			case 38:
				Game.showConfirmDialog(Strings.dialogTitle, menuDialog, true);
				break;
			case 39:
				(list = new ObjectList()).add(Game.gameScreen.menuHeal);
				list.add(Game.gameScreen.menuSkill);
				Game.popupMenu.show(list, 2, Strings.recallLabel);
				break;
			case 40:
				// When groupState is not 1, group request 9 is sent and the state is reset to 0;
				// otherwise the group menu is opened, created on first use.
				if (Player.groupState != 1) {
					Network.getInstance().sendGroupRequest((byte) 9, "", 0, (byte) 0);
					Game.showNotice(Strings.missionSentMessage, true);
					Player.groupState = 0;
				} else if (gameState.group != null) {
					if (Game.groupMenu == null) {
						Game.groupMenu = new MenuScreen(gameState.group);
					}
					Game.groupMenu.open(this);
				}
				break;
			case 41:
				if (targetPlayer != null) {
					Network.getInstance().sendGroupRequest((byte) 10, "", ((Actor) targetPlayer).id, (byte) 0);
				}
				break;
			case 42:
				if (targetPlayer != null && targetPlayer.group != null) {
					Network.getInstance().sendGroupRequest((byte) 11, "", targetPlayer.group.id, (byte) 0);
				}
				break;
			case 43:
				showView = !showView;
				break;
			case 44:
				Network.getInstance().sendToggle((byte) 0, (byte) param);
				break;
			case 45:
				Network.getInstance().sendToggle((byte) 1, (byte) param);
				break;
			case 46:
				// The info text is shown only when it is longer than 10 characters; a lookup
				// exception leaves it empty, which falls back to the missing-info message.
				String info = "";
				try {
					info = GameMidlet.lookupInfo(GameMidlet.getInfoKey());
				} catch (Exception ex) {

				}
				if (info != null && info.length() > 10) {
					Game.showMessage(info);
				} else {
					Game.showMessage(Strings.infoMissingMessage);
				}
				break;
			case 47:
				// Sends a name request for the first actor in list order that is not the local
				// player, then stops.
				for (int idx2 = 0; idx2 < vecPlayers.size(); idx2++) {
					Actor actor;
					if ((actor = (Actor) vecPlayers.get(idx2)) != gameState) {
						String name = actor.name;
						Network.getInstance().sendNameRequest(name);
						break;
					}
				}
				break;
			case 48:
				// With one set, it is applied. With several, sets whose state is 0 are applied and
				// the rest have their state set back to 0; for example, states [0, 1] apply the
				// first set and reset the second to 0.
				if (Player.equipmentSets.size() == 0) {
					Game.showMessage(Strings.noEquipmentMessage);
				} else if (Player.equipmentSets.size() == 1) {
					for (int idx2 = 0; idx2 < Player.equipmentSets.size(); idx2++) {
						EquipmentSet set;
						(set = (EquipmentSet) Player.equipmentSets.get(idx2)).apply();
					}
				} else {
					for (int idx2 = 0; idx2 < Player.equipmentSets.size(); idx2++) {
						EquipmentSet set;
						if ((set = (EquipmentSet) Player.equipmentSets.get(idx2)).state == 0) {
							set.apply();
						} else {
							set.state = 0;
						}
					}
				}
				break;
			case 49:
				if (Config.mapType == 10) {
					list = buildQuickChatMenu();
				} else {
					list = buildStatusTextMenu();
				}
				Game.popupMenu.show(list, 2, Strings.settingsLabel);
				break;
			case 50:
				// The chat channel byte is 4 when Player.chatChannel is 0 and 3 otherwise. The
				// line is also inserted locally at index 0 of ClientState.chatLog.
				int idx2 = 3;
				if (Player.chatChannel == 0) {
					idx2 = 4;
				}
				Network.getInstance().sendQuickChat((byte) 2, (byte) param, (byte) idx2, gameState.name);
				ChatMessage chat = new ChatMessage(gameState.name + ": " + Strings.quickChatLines[param], (byte) idx2);
				ClientState.chatLog.addAt(chat, 0);
				break;
			case 51:
				// Out-of-range params are ignored, so statusLines is never indexed outside its
				// bounds.
				if (param >= 0 && param < Strings.statusLines.length) {
					gameState.motto = Strings.statusLines[param];
					Network.getInstance().sendText(Strings.statusLines[param]);
				}
				break;
			case 52:
				if (targetPlayer != null) {
					Network.getInstance().sendInvite(PacketHandler.inviteType, ((Actor) targetPlayer).id, ((Actor) targetPlayer).type);
				}
				break;
			case 53:
				if (targetPlayer != null) {
					// The command text is the fixed prefix followed by the target's name.
					Network.getInstance().sendText("ops lockchat " + targetPlayer.name);
				}
				break;
			case 54:
				if (targetPlayer != null) {
					Network.getInstance().sendTargetOption((byte) 0, ((Actor) targetPlayer).id, (byte) param);
				}
				break;
			case 55:
				// Toggles names and refreshes them; the settings menu shows this flag on
				// menuSound's label.
				showNames = !showNames;
				Refresher.refreshNames();
				break;
			case 56:
				if (param >= 0 && param < GameMidlet.optionValues.length) {
					break;
				}
				break;
			case 57:
				BlockListScreen blockList;
				(blockList = new BlockListScreen()).prepare();
				Game.openScreen(blockList);
				break;
			case 58:
				if (targetPlayer != null) {
					Network.getInstance().sendInvite((byte) 2, ((Actor) targetPlayer).id, ((Actor) targetPlayer).type);
				}
				break;
			case 59:
				Network.getInstance().sendSpecialRequest((byte) -91, (byte) 0);
				break;
			case 60:
				showEffects = !showEffects;
				break;
			case 61:
				showPets = !showPets;
				break;
			default:
				break;
		}
	}

	/**
	 * One entry per option name, each leading to action 56 with its index as param.
	 */
	private void showOptionListMenu() {
		ObjectList list = new ObjectList();
		for (int idx = 0; idx < GameMidlet.optionNames.length; idx++) {
			MenuItem item;
			(item = new MenuItem(GameMidlet.optionNames[idx], 56, idx, this)).setIconWithFrames(Widget.flagSheet, 1, 7, 2);
			list.add(item);
		}
		Game.popupMenu.show(list, 2, Strings.recordLabel);
	}

	private ObjectList buildQuickChatMenu() {
		ObjectList list = new ObjectList();
		for (int idx = 0; idx < Strings.quickChatLines.length; idx++) {
			list.add(new MenuItem(Strings.quickChatLines[idx], 50, idx, this));
		}
		return list;
	}

	private ObjectList buildStatusTextMenu() {
		ObjectList list = new ObjectList();
		for (int idx = 0; idx < Strings.statusLines.length; idx++) {
			list.add(new MenuItem(Strings.statusLines[idx], 51, idx, this));
		}
		return list;
	}

	/**
	 * Recreates the toggle items on each call so their labels carry the on or off prefix for the
	 * current state. For the cancel and speed items, the label and the param sent through cases 44
	 * and 45 change together: with cancelFlag 0 the label has the on prefix and param 1, otherwise
	 * the off prefix and param 0. The speed item is listed only when Player.speedLevel is 0 or
	 * more.
	 */
	private ObjectList buildSettingsMenu() {
		ObjectList list = new ObjectList();
		menuCancelOff = new MenuItem(new StringBuffer(String.valueOf(Strings.offPrefix)).append(Strings.helperLabel).toString(), 25, this);
		if (Player.helperEnabled) {
			menuCancelOff.text = new StringBuffer(String.valueOf(Strings.onPrefix)).append(Strings.helperLabel).toString();
			menuCancelOff.enabled = true;
		}
		menuCancelOn = new MenuItem(new StringBuffer(String.valueOf(Strings.offPrefix)).append(Strings.autoLabel).toString(), 18, this);
		if (Player.autoEnabled) {
			menuCancelOn.text = new StringBuffer(String.valueOf(Strings.onPrefix)).append(Strings.autoLabel).toString();
			menuCancelOn.enabled = true;
		}
		if (showView) {
			menuView.text = new StringBuffer(String.valueOf(Strings.onPrefix)).append(Strings.viewLabel).toString();
		} else {
			menuView.text = new StringBuffer(String.valueOf(Strings.offPrefix)).append(Strings.viewLabel).toString();
		}
		list.add(new MenuItem(Strings.optionsItemLabel, 19, this));
		list.add(menuCancelOn);
		list.add(menuCancelOff);
		list.add(menuQuit);
		list.add(menuView);
		menuSpeedOn = new MenuItem(new StringBuffer(String.valueOf(Strings.onPrefix)).append(Strings.cancelOptionLabel).toString(), 44, 1, this);
		if (gameState.cancelFlag != 0) {
			menuSpeedOn = new MenuItem(new StringBuffer(String.valueOf(Strings.offPrefix)).append(Strings.cancelOptionLabel).toString(), 44, 0, this);
		}
		if (Player.speedLevel >= 0) {
			menuSpeedOff = new MenuItem(new StringBuffer(String.valueOf(Strings.onPrefix)).append(Strings.speedOptionLabel).toString(), 45, 1, this);
			if (gameState.speedFlag != 0) {
				menuSpeedOff = new MenuItem(new StringBuffer(String.valueOf(Strings.offPrefix)).append(Strings.speedOptionLabel).toString(), 45, 0, this);
			}
			list.add(menuSpeedOff);
		}
		list.add(menuSpeedOn);
		if (showNames) {
			menuSound.text = new StringBuffer(String.valueOf(Strings.onPrefix)).append(Strings.soundLabel).toString();
		} else {
			menuSound.text = new StringBuffer(String.valueOf(Strings.offPrefix)).append(Strings.soundLabel).toString();
		}
		list.add(menuSound);
		if (showEffects) {
			menuNight.text = new StringBuffer(String.valueOf(Strings.onPrefix)).append(Strings.nightLabel).toString();
		} else {
			menuNight.text = new StringBuffer(String.valueOf(Strings.offPrefix)).append(Strings.nightLabel).toString();
		}
		list.add(menuNight);
		if (showPets) {
			menuVibrate.text = new StringBuffer(String.valueOf(Strings.onPrefix)).append(Strings.vibrateLabel).toString();
		} else {
			menuVibrate.text = new StringBuffer(String.valueOf(Strings.offPrefix)).append(Strings.vibrateLabel).toString();
		}
		list.add(menuVibrate);
		return list;
	}

	/**
	 * Pushes a freshly built settings list to the side menu so its labels follow a toggle made in
	 * cases 18 and 25.
	 */
	private void refreshSettingsMenu() {
		Game.sideMenu.setItems(buildSettingsMenu());
	}

	/**
	 * Clears the local player's current action first. The leave item appears only while messages
	 * are queued, and the mission item only while the player is in a group.
	 */
	public final ObjectList buildMainMenu() {
		gameState.clearAction();
		ObjectList list = new ObjectList();
		list.add(menuShop);
		list.add(menuBag);
		list.add(menuOption);
		list.add(menuSettings);
		list.add(menuNotice);
		list.add(menuBattle);
		list.add(menuRecall);
		if (Player.messages.size() > 0) {
			list.add(menuLeave);
		}
		if (gameState.group != null) {
			list.add(menuMission);
		}
		list.add(menuPrivate);
		list.add(menuCommand);
		list.add(menuPk);
		list.add(menuMain);
		return list;
	}

	/**
	 * Paints one frame. Jitter and camera translation come first, then one of three scenes: the
	 * snow scene when snowMode is set, the loaded world, or a mini-game picked by Config.mapType.
	 * The top panel and messages are painted last in every case.
	 */
	public final void draw(Painter painter) {
		randomX = 0;
		randomY = 0;
		// Counts above 100 jitter vertically only, and a count of 101 is set to 0 and then
		// decremented to -1, which ends the shake; counts from 1 to 100 jitter on both axes.
		if (Config.shakeTicks > 0) {
			if (Config.shakeTicks > 100) {
				randomY = GameMath.randomOffset(3);
				if (Config.shakeTicks == 101) {
					Config.shakeTicks = 0;
				}
			} else {
				randomY = GameMath.randomOffset(3);
				randomX = GameMath.randomShift(0, 2);
			}
			Config.shakeTicks--;
		}
		// Jitter is applied before the camera translation so the whole scene shifts together.
		painter.translate(randomX, randomY);
		painter.translate(-NavigableScreen.camera.x, -NavigableScreen.camera.y);
		// The bands are centred three quarters down the canvas. With height 320 and
		// bottomBarHeight 53 the centre is 240, the wide band runs from 187 to 293, the inner band
		// from 214 to 267, and 1-pixel lines repeat every 12 pixels from 175 up to 305.
		if (snowMode != 0) {
			Painter painter2 = painter;
			GameScreen screen = this;
			Painter p2 = painter2;
			painter2.setColor(-13499120);
			p2.fillRect(NavigableScreen.camera.x, NavigableScreen.camera.y, GameCanvas.width, GameCanvas.height);
			p2.setColor(-697986);
			p2.fillRect(NavigableScreen.camera.x, NavigableScreen.camera.y + GameCanvas.height / 4 * 3 - bottomBarHeight, GameCanvas.width, bottomBarHeight << 1);
			p2.setColor(-690283);
			p2.fillRect(NavigableScreen.camera.x, NavigableScreen.camera.y + GameCanvas.height / 4 * 3 - bottomBarHeight / 2, GameCanvas.width, bottomBarHeight);
			p2.setColor(-3534275);
			p2.fillRect(NavigableScreen.camera.x, NavigableScreen.camera.y + GameCanvas.height / 4 * 3 - bottomBarHeight - 8, GameCanvas.width, 8);
			p2.fillRect(NavigableScreen.camera.x, NavigableScreen.camera.y + GameCanvas.height / 4 * 3 + bottomBarHeight, GameCanvas.width, 8);
			p2.setColor(-5238730);
			p2.fillRect(NavigableScreen.camera.x, NavigableScreen.camera.y + GameCanvas.height / 4 * 3 - bottomBarHeight - 12, GameCanvas.width, 4);
			p2.fillRect(NavigableScreen.camera.x, NavigableScreen.camera.y + GameCanvas.height / 4 * 3 + bottomBarHeight + 8, GameCanvas.width, 4);
			p2.setColor(-814166);
			for (int idx = GameCanvas.height / 4 * 3 - bottomBarHeight - 12; idx < GameCanvas.height / 4 * 3 + bottomBarHeight + 12; idx += 12) {
				p2.fillRect(NavigableScreen.camera.x, NavigableScreen.camera.y + idx, GameCanvas.width, 1);
			}
			for (int idx = 0; idx < vecSnow.size(); idx++) {
				Particle particle;
				// Only variants 0 and 1 are painted; flakes with other variants are still updated
				// but never drawn.
				if ((particle = (Particle) vecSnow.get(idx)).variant <= 1) {
					p2.setColor(particle.color);
					p2.fillRect(NavigableScreen.camera.x + particle.x - particle.width / 2, NavigableScreen.camera.y + particle.y - particle.height / 2, particle.width, particle.height);
				}
			}
			// In the snow scene only effects owned by the local player appear: those with layer -1
			// under the actors, and those with layer 0 or above over them.
			for (int idx = 0; idx < vecEffect.size(); idx++) {
				Actor2 unit;
				if ((unit = (Actor2) vecEffect.get(idx)) != null && unit.owner != null && unit.owner == gameState && unit.layer == -1 && !unit.finished && !unit.idle) {
					unit.paint(painter);
				}
			}
			GameMath.sortByDepth(vecPlayers);
			for (int idx = 0; idx < vecPlayers.size(); idx++) {
				Actor actor;
				// Only actors flagged inScene, plus the local player, are painted here.
				if (!(actor = (Actor) vecPlayers.get(idx)).removed && (actor.inScene || actor == gameState)) {
					actor.paint(painter);
				}
			}
			for (int idx = 0; idx < vecEffect.size(); idx++) {
				Actor2 unit;
				if ((unit = (Actor2) vecEffect.get(idx)) != null && unit.owner != null && unit.owner == gameState && unit.layer >= 0 && !unit.finished && !unit.idle) {
					unit.paint(painter);
				}
			}
		} else if (Config.worldLoaded) {
			// World order: back overlay, boss effects, layers 0 and 1, the map and its tint, front
			// overlay, sparks and ground marks, layer 2, effects under the actors, then actors
			// merged with layer 3 by depth. After those come effects and numbers, the event layer,
			// layers 4 and 5, and the HUD on top.
			Painter painter1 = painter;
			GameScreen screen = this;
			if (Game.sceneOverlay != null) {
				Game.sceneOverlay.paintBack(painter1);
			}
			for (int idx = 0; idx < vecBigBoss.size(); idx++) {
				StatusEffect effect;
				(effect = (StatusEffect) vecBigBoss.get(idx)).paint(painter1, NavigableScreen.camera.x);
			}
			drawLayer(painter1, 0);
			drawLayer(painter1, 1);
			Game.map.paint(painter1);
			// With shaking set, the tint covers the whole map at 24 pixels per tile; a positive
			// shakeW tints only the stored rectangle.
			if (screen.shaking) {
				painter1.fillMapOverlay(0, 0, Game.map.tileColumns * 24, Game.map.tileRows * 24, screen.shakeColor);
			} else if (screen.shakeW > 0) {
				painter1.fillOverlayRect(screen.shakeX, screen.shakeY, screen.shakeW, screen.shakeH, screen.shakeColor);
			}
			if (Game.sceneOverlay != null) {
				Game.sceneOverlay.paintFront(painter1);
			}
			if (bossTarget != null) {
				bossTarget.paintOverlay(painter1);
			}
			// The spark frame is style * 3 + phase, so style 1 in phase 2 uses frame 5.
			for (int idx = 0; idx < vecParticles.size(); idx++) {
				Particle particle;
				if ((particle = (Particle) vecParticles.get(idx)).kind == 0) {
					Widget.sparkSheet.drawFrame(particle.style * 3 + particle.phase, particle.x, particle.y, particle.variant, 3, painter1);
				}
			}
			ClientState.paintGroundMarks(painter1);
			// On map type 10 outside lowDetail, each marked, non-hidden actor gets a pair of
			// marker images at its screen position, the second drawn with transform 2 on the right
			// side. The image is loaded on first use.
			if (Config.mapType == 10 && !Game.lowDetail) {
				for (int idx = 0; idx < vecPlayers.size(); idx++) {
					Actor actor;
					if ((actor = (Actor) vecPlayers.get(idx)).isMarked() && !actor.hidden) {
						if (ClientState.markerImage == null) {
							(ClientState.markerImage = Image.create("/interface/lol11.png")).prepare();
						}
						painter1.drawRegion(ClientState.markerImage, 0, 0, ClientState.markerImage.width, ClientState.markerImage.height, 0, actor.screenX - ClientState.markerImage.width / 2, actor.screenY, 3);
						painter1.drawRegion(ClientState.markerImage, 0, 0, ClientState.markerImage.width, ClientState.markerImage.height, 2, actor.screenX + ClientState.markerImage.width / 2, actor.screenY, 3);
					}
				}
			}
			drawLayer(painter1, 2);
			if (showEffects) {
				for (int idx = 0; idx < vecEffect.size(); idx++) {
					Actor2 unit;
					if ((unit = (Actor2) vecEffect.get(idx)) != null && (showEffects || (unit.source != null && ((Actor) unit.source).id == ((Actor) gameState).id)) && unit.layer == -1 && !unit.finished && !unit.idle) {
						unit.paint(painter1);
					}
				}
				for (int idx = 0; idx < vecMisc.size(); idx++) {
					SkillAnimation anim;
					if ((anim = (SkillAnimation) vecMisc.get(idx)) != null) {
						anim.paintBack(painter1);
					}
				}
			}
			// Sorting first lets the loop below merge two depth-ordered lists; both cursors start
			// at 0 and both sentinels sit at y 10000.
			GameMath.sortByDepth(vecPlayers);
			screen.unitIndex = 0;
			screen.effectIndex = 0;
			screen.dummyPlayer.y = 10000;
			hudBar.y = 10000;
			// Players and layer-3 map objects are drawn interleaved by depth.
			while (screen.unitIndex < vecPlayers.size() || screen.effectIndex < Config.layers[3].size()) {
				try {
					screen.currentPlayer = screen.dummyPlayer;
					activeHud = hudBar;
					if (screen.unitIndex < vecPlayers.size()) {
						screen.currentPlayer = (Actor) vecPlayers.get(screen.unitIndex);
					}
					if (screen.effectIndex < Config.layers[3].size()) {
						activeHud = (GameObject) Config.layers[3].get(screen.effectIndex);
					}
					// The actor is drawn first when its y plus depthOffset is below the object's
					// y, plus Config.depthBias unless the object's kind is 1. For example, actor y
					// 100, offset 5, object y 110 and bias 0 give 105 < 110, so the actor goes
					// first. A null object entry advances both cursors.
					if (activeHud == null || ((activeHud.kind != 1 && screen.currentPlayer.y + screen.currentPlayer.depthOffset < activeHud.y + Config.depthBias) || (activeHud.kind == 1 && screen.currentPlayer.y + screen.currentPlayer.depthOffset < activeHud.y))) {
						screen.unitIndex++;
						if (activeHud == null) {
							screen.effectIndex++;
						}
						Actor current = screen.currentPlayer;
						// In lowDetail, actors other than the focus that are 120 or more units
						// from the local player use the cheaper paintFar; an actor 150 units away
						// is one example.
						if ((!Game.lowDetail ? 0 : current == null ? 0 : focusPlayer != null && current == focusPlayer ? 0 : Actor.distance(current.x, current.y, gameState.x, gameState.y) < 120 ? 0 : 1) != 0) {
							screen.currentPlayer.paintFar(painter1);
						} else {
							if (isVisible(screen.currentPlayer)) {
								Actor current2 = screen.currentPlayer;
								// With showPets off, other actors of type 0 are painted with
								// paintBasic instead of paint.
								if (((Actor) screen.currentPlayer).id != ((Actor) gameState).id && ((Actor) screen.currentPlayer).type == 0 && !showPets) {
									screen.currentPlayer.paintBasic(painter1);
								} else {
									screen.currentPlayer.paint(painter1);
								}
							}
						}
					} else {
						screen.effectIndex++;
						if (activeHud.isVisible()) {
							activeHud.paint(painter1);
						}
					}
				} catch (Exception ex) {
				}
			}
			if (bossPanel != null) {
				bossPanel.paint(painter1);
			}
			// Each arrow and its label slide by dx and dy per frame over a 6-frame cycle; for
			// example, frameCount 14 gives an offset of 2 * dx.
			for (int idx = 0; idx < Config.arrows.size(); idx++) {
				Particle particle;
				painter1.drawRegion(Widget.arrowImage, 0, 0, 12, 16, Config.arrowTransforms[(particle = (Particle) Config.arrows.get(idx)).variant], particle.x + Game.frameCount % 6 * particle.dx, particle.y + Game.frameCount % 6 * particle.dy, 3);
				Widget.drawText(painter1, particle.text, particle.textX + Game.frameCount % 6 * particle.dx, particle.textY + Game.frameCount % 6 * particle.dy, particle.age);
			}
			if (showEffects) {
				for (int idx = 0; idx < vecEffect.size(); idx++) {
					Actor2 unit;
					if ((unit = (Actor2) vecEffect.get(idx)) != null && (showEffects || (unit.source != null && ((Actor) unit.source).id == ((Actor) gameState).id)) && unit.layer == 0 && !unit.finished && !unit.idle) {
						unit.paint(painter1);
					}
				}
				for (int idx = 0; idx < vecMisc.size(); idx++) {
					SkillAnimation anim;
					if ((anim = (SkillAnimation) vecMisc.get(idx)) != null) {
						anim.paintFront(painter1);
					}
				}
				for (int idx = 0; idx < vecNum.size(); idx++) {
					Actor2 unit;
					if ((unit = (Actor2) vecNum.get(idx)) != null && unit.layer == 0 && !unit.finished && !unit.idle) {
						unit.paint(painter1);
					}
				}
				for (int idx = 0; idx < vecNum.size(); idx++) {
					Actor2 unit;
					if ((unit = (Actor2) vecNum.get(idx)) != null && unit.layer == 1 && !unit.finished && !unit.idle) {
						unit.paint(painter1);
					}
				}
			}
			if (Game.eventLayer != null) {
				Game.eventLayer.paint(painter1);
			}
			drawLayer(painter1, 4);
			drawLayer(painter1, 5);
			if (showEffects) {
				for (int idx = 0; idx < vecEffect.size(); idx++) {
					Actor2 unit;
					if ((unit = (Actor2) vecEffect.get(idx)) != null && (showEffects || (unit.source != null && ((Actor) unit.source).id == ((Actor) gameState).id)) && unit.layer == 1 && !unit.finished && !unit.idle) {
						unit.paint(painter1);
					}
				}
			}
			// The focus marker is painted for types 0 and 2, and the health bar for types 0 and 1
			// unless the state is 4; both need channel 1 unblocked and the normal view mode.
			if (!isBlocked((byte) 1) && focusPlayer != null && viewMode == 0) {
				if (((Actor) focusPlayer).type == 0 || ((Actor) focusPlayer).type == 2) {
					focusPlayer.paintMarker(painter1, focusPlayer.markerFrame, 1);
				}
				if (focusPlayer.state != 4 && (((Actor) focusPlayer).type == 0 || ((Actor) focusPlayer).type == 1)) {
					focusPlayer.paintHealthBar(painter1);
				}
			}
			if (!isBlocked((byte) 2)) {
				for (int idx = 0; idx < vecPlayers.size(); idx++) {
					Actor actor;
					// Chat bubbles skip the local player while it is hidden.
					if (((actor = (Actor) vecPlayers.get(idx)) != gameState || !Player.hideSelf) && actor.bubble != null) {
						actor.bubble.paint(painter1);
					}
				}
			}
			ClientState.paintOverlay(painter1, true);
			// The HUD elements below are skipped whenever another screen is current.
			if (Game.currentScreen == screen) {
				if (viewMode == 0) {
					if (Config.mapType != 3 && !isBlocked((byte) 1)) {
						ClientState.paintSkillBar(painter1);
					}
					Game.paintPopups(painter1);
					// The HUD panel needs no side menu, dialog or popup open; map type 3 shows a
					// progress bar and status text instead of the status header.
					if (Game.currentScreen == Game.gameScreen && Config.mapType != 3 && !isBlocked((byte) 1) && !Game.sideMenu.visible && Game.activeDialog == null && Game.activePopup == null) {
						ClientState.beginHud(painter1, 0, 0);
						hudPanel.paint(painter1);
						ClientState.endHud(painter1);
					}
					if (Config.mapType == 3) {
						ClientState.paintProgressBar(painter1, Config.progress, Config.progressMax, GameCanvas.halfWidth - 47, GameCanvas.height / 8, 100, 12, 15);
						Fonts.mainFont.drawString(painter1, Player.statusText, GameCanvas.halfWidth, GameCanvas.height / 8 - 10, 2);
					} else if (!isBlocked((byte) 1)) {
						if (!forceSelect) {
							ClientState.paintStatus(painter1);
							boolean showDetails = true;
							if (Game.compactHud) {
								showDetails = false;
							}
							ClientState.paintHeader(painter1, 3, 3 + cursorOffset, showDetails, Fonts.hudFont);
						} else {
							ClientState.paintFocus(painter1, gameState, lastPlayer);
						}
					}
				} else if (Game.currentScreen == Game.gameScreen && !Game.sideMenu.visible && Game.activeDialog == null) {
					Game.paintPopups(painter1);
					ClientState.paintViewMode(painter1);
					if (Game.touchScreen) {
						screen.superPaintTouchCommands(painter1);
					}
				}
				Game.paintPopups(painter1);
				if (!isBlocked((byte) 1)) {
					hudPanel.paintButtons(painter1);
				}
				// Commands are painted only when nothing modal is open, using the touch or
				// soft-key variant.
				if (Game.activeDialog == null && Game.activePopup == null && !Game.sideMenu.visible) {
					if (Game.touchScreen) {
						screen.paintTouchCommands(painter1);
					} else {
						screen.paintCommands(painter1);
					}
				}
				ClientState.paintNotices(painter1);
				if (ClientState.activeNotice == null) {
					// The centred header is painted only when no notice is active.
					ClientState.paintHeader(painter1, GameCanvas.halfWidth - ClientState.headerWidth / 2, 0 + cursorOffset, false, ClientState.headerFont);
				}
				if (!isBlocked((byte) 1)) {
					// Each panel is right-aligned 2 pixels from the edge and 26 pixels high. Its
					// icon cycles every 3 frames through 12 to 14 for kind 0, or 15 to 17
					// otherwise; frameCount 7 gives 12 + 2 = 14. Below come 44-pixel hp and mp
					// bars, 13 and 18 pixels under the panel's top.
					for (int idx = 0; idx < vecBigBoss.size(); idx++) {
						StatusEffect effect = (StatusEffect) vecBigBoss.get(idx);
						StatusEffect effect1 = effect;
						Painter painter2 = painter1;
						StatusEffect effect2 = effect;
						int y1 = effect.top + cursorOffset;
						int x1 = GameCanvas.width - effect2.width - 2;
						int textWidth = Fonts.mainFont.getWidth(effect2.title);
						Widget.drawPanel(painter2, x1, y1 - 1, effect2.width, 26);
						if (effect2.kind == 0) {
							Widget.iconSheet.drawFrame(12 + Game.frameCount / 3 % 3, x1 + effect2.width / 2 - textWidth / 2 - 4, y1 + 6, 0, 3, painter2);
						} else {
							Widget.iconSheet.drawFrame(15 + Game.frameCount / 3 % 3, x1 + effect2.width / 2 - textWidth / 2 - 4, y1 + 6, 0, 3, painter2);
						}
						Widget.drawText(painter2, effect2.title, x1 + effect2.width / 2 + 6, y1, 2);
						y1 += 13;
						ClientState.paintBar(painter2, (byte) 1, effect2.hp, effect2.maxHp, x1 + (effect2.width - 44) / 2, y1, 10, 4, 44, -1, false, 0, false, 0);
						y1 += 5;
						ClientState.paintBar(painter2, (byte) 2, effect2.mp, effect2.maxMp, x1 + (effect2.width - 44) / 2, y1, 10, 4, 44, -1, false, 0, false, 0);
					}
				}
			}
		} else {
			// Without a loaded world, only the mini-game for map type 5, 8 or 12 is painted.
			Painter painter1 = painter;
			if (Config.mapType == 5) {
				Pet.paint(painter1);
			}
			if (Config.mapType == 8) {
				EventScene.paint(painter1);
			}
			if (Config.mapType == 12) {
				Tutorial.paint(painter1);
			}
		}
		hudPanel.paintTop(painter);
		Messages.paint(painter);
	}

	/**
	 * Counts an actor as visible when it is on screen or marked; null is never visible.
	 */
	private static boolean isVisible(Actor actor) {
		if (actor == null) {
			return false;
		}
		if (Actor.isOnScreen(actor)) {
			return true;
		}
		if (actor.isMarked()) {
			return true;
		}
		return false;
	}

	/**
	 * Paints the visible objects of one Config layer in list order, leaving activeHud on the last
	 * entry.
	 */
	private static void drawLayer(Painter painter, int layer) {
		for (int idx = 0; idx < Config.layers[layer].size(); idx++) {
			if ((activeHud = (GameObject) Config.layers[layer].get(idx)).isVisible()) {
				activeHud.paint(painter);
			}
		}
	}

	/**
	 * Advances one frame. Without a loaded world only the mini-game runs, and map types 8 and 12
	 * also drain queued moves. With a world, the order is overlays and layer objects, queued
	 * moves, queued hit packets, actors, animations, effects, camera, effect staging, timers and
	 * sparks, snow, the idle tip, periodic cache release and map reload.
	 */
	public final void onUpdate() {
		Ticker.update();
		if (!Config.worldLoaded) {
			GameScreen screen = this;
			if (Config.mapType == 5) {
				Pet.update();
			}
			if (Config.mapType == 8) {
				EventScene.update();
				// Always takes the head, processes it unless markSpawnDone flagged it, and removes
				// it, so the queue is empty afterwards.
				while (0 < vecObjMove.size()) {
					Projectile move;
					if (!(move = (Projectile) vecObjMove.get(0)).handled) {
						processMove(move);
					}
					vecObjMove.removeAt(0);
				}
			}
			if (Config.mapType == 12) {
				Tutorial.update();
				while (0 < vecObjMove.size()) {
					Projectile move;
					if (!(move = (Projectile) vecObjMove.get(0)).handled) {
						processMove(move);
					}
					vecObjMove.removeAt(0);
				}
			}
		} else {
			if (Game.eventLayer != null) {
				Game.eventLayer.update();
			}
			for (int idx = 0; idx < vecBigBoss.size(); idx++) {
				StatusEffect effect;
				(effect = (StatusEffect) vecBigBoss.get(idx)).update();
			}
			// The panel keeps updating until its offset reaches -5 or below.
			if (ClientState.panelOffset > -5) {
				ClientState.updatePanel();
			}
			if (Game.sceneOverlay != null) {
				Game.sceneOverlay.update();
				Game.sceneOverlay.animate();
			}
			for (int idx = 0; idx < Config.layers[3].size(); idx++) {
				GameObject object;
				if ((object = (GameObject) Config.layers[3].get(idx)).kind == 1 || object.kind == 1) {
					object.update();
				}
			}
			// Same drain as above: every queued move is consumed this frame.
			while (0 < vecObjMove.size()) {
				Projectile move;
				if (!(move = (Projectile) vecObjMove.get(0)).handled) {
					processMove(move);
				}
				vecObjMove.removeAt(0);
			}
			// Each queued packet carries the hit actor, its new hp/mp and the items of the skill.
			try {
				while (0 < vecObjFire.size()) {
					PacketBuffer packet = (PacketBuffer) vecObjFire.get(0);
					try {
						Actor actor;
						// A lost connection stops the drain and the packet stays queued. An
						// unknown actor, or a distant actor in low-detail mode (240 or more units
						// away), drops the packet.
						if (!Connection.connected) {
							break;
						}
						if ((actor = Actor.find((int) packet.stream().readShort(), packet.stream().readByte())) == null || (Game.lowDetail && gameState != actor && Actor.distance(gameState.x, gameState.y, actor.x, actor.y) >= 240)) {
							vecObjFire.removeAt(0);
							continue;
						}
						// The flash starts only when no hp bar was showing; every hit restarts the
						// bar for 150 frames.
						if (actor.hpBarTimer <= 0) {
							actor.flashTimer = 20;
						}
						actor.hpBarTimer = 150;
						actor.hp = packet.stream().readInt();
						actor.mp = packet.stream().readInt();
						// Layout after the actor id and type: hp and mp ints, a skill short and an
						// item count byte. Each item then has an id short, a type byte, a value
						// int, an extra int only in format 0, a second int and an effect count
						// byte, followed by id, value and duration shorts per effect. An item with
						// two effects takes 24 bytes, or 28 in format 0.
						short skillId = packet.stream().readShort();
						byte itemCount;
						// With no items, the new hp and mp stay applied but no skill is applied.
						if ((itemCount = packet.stream().readByte()) <= 0) {
							vecObjFire.removeAt(0);
							continue;
						}
						ObjectList list = new ObjectList();
						for (int idx = 0; idx < itemCount; idx++) {
							short itemId = packet.stream().readShort();
							byte itemType = packet.stream().readByte();
							ItemData item = new ItemData(itemId, itemType);
							int value = packet.stream().readInt();
							int extraValue = 0;
							if (packet.format == 0) {
								extraValue = packet.stream().readInt();
							}
							int secondValue = packet.stream().readInt();
							byte effectCount = packet.stream().readByte();
							item.effectIds = new int[effectCount];
							item.effectValues = new int[effectCount];
							item.effectDurations = new int[effectCount];
							for (int idx2 = 0; idx2 < effectCount; idx2++) {
								item.effectIds[idx2] = packet.stream().readShort();
								item.effectValues[idx2] = packet.stream().readShort();
								item.effectDurations[idx2] = packet.stream().readShort();
							}
							item.setStats(value, secondValue, extraValue);
							list.add(item);
						}
						actor.applySkill(new GameWorld((short) -1, skillId), list);
					} catch (Exception ex) {
					}
					vecObjFire.removeAt(0);
				}
			} catch (Exception ex2) {
			}
			// Live actors update and refresh sortY to y plus depthOffset. A type-0 actor that
			// stays invisible for 1000 consecutive frames is flagged removed; its counter restarts
			// whenever it is visible again.
			for (int idx = 0; idx < vecPlayers.size(); idx++) {
				Actor actor;
				if ((actor = (Actor) vecPlayers.get(idx)) != null && !actor.removed) {
					actor.update();
					actor.sortY = actor.y + actor.depthOffset;
					if (actor.type == 0) {
						if (isVisible(actor)) {
							actor.hiddenTicks = 0;
						} else {
							actor.hiddenTicks++;
							if (actor.hiddenTicks >= 1000) {
								actor.removed = true;
							}
						}
						if (forceSelect && actor != gameState && lastPlayer == null) {
							lastPlayer = actor;
						}
					}
				} else {
					// Removed actors leave at once in lowDetail. Otherwise they keep updating
					// while fadeTicks counts down and are removed once it reaches 0. The index
					// steps back after each removal so the next entry is not skipped.
					if (Game.lowDetail) {
						vecPlayers.removeAt(idx);
						idx -= 1;
					} else if (actor != null && actor.fadeTicks > 0) {
						actor.fadeTicks -= 1;
						actor.update();
						actor.sortY = actor.y + actor.depthOffset;
					} else {
						vecPlayers.removeAt(idx);
						idx -= 1;
					}
				}
			}
			for (int idx = 0; idx < vecMisc.size(); idx++) {
				SkillAnimation anim;
				if ((anim = (SkillAnimation) vecMisc.get(idx)) != null) {
					anim.update();
					if (anim.finished) {
						vecMisc.removeAt(idx);
					}
				}
			}
			// Recounted every frame; idle effects stay in the list but are neither updated nor
			// counted.
			visibleUnits = 0;
			for (int idx = 0; idx < vecEffect.size(); idx++) {
				Actor2 unit;
				if ((unit = (Actor2) vecEffect.get(idx)) != null && !unit.finished) {
					if (!unit.idle) {
						visibleUnits++;
						unit.update();
					}
				} else {
					vecEffect.removeAt(idx);
					idx -= 1;
				}
			}
			for (int idx = 0; idx < vecNum.size(); idx++) {
				Actor2 unit;
				if ((unit = (Actor2) vecNum.get(idx)) != null && !unit.finished) {
					if (!unit.idle) {
						unit.update();
					}
				} else {
					vecNum.removeAt(idx);
					idx -= 1;
				}
			}
			// The lock command is cleared only if it is still the center command when the timer
			// runs out.
			if (shakeTimer > 0 && --shakeTimer == 0 && super.centerCommand == menuLock) {
				super.centerCommand = null;
			}
			// Normal view follows the local player, centred horizontally and two thirds down the
			// screen, which is 212 pixels on a 320-pixel canvas; map type 7 uses four fifths,
			// which is 256.
			if (panning) {
				NavigableScreen.camera.scrollTo(panStartX - panX, panStartY - panY, isBossMap());
			} else if (viewMode == 0) {
				if (!freezeCamera) {
					int idx = 0;
					// During a shake the camera follows another actor instead: on map 59 the first
					// type-1 actor, elsewhere the first actor other than the local player. Outside
					// map 59, a lock command is also created once and set as the center command.
					if (shakeTimer > 0 && vecPlayers.size() > 1) {
						for (int idx1 = 0; idx1 < vecPlayers.size(); idx1++) {
							Actor actor = (Actor) vecPlayers.get(idx1);
							if (Game.map.mapId == 59) {
								if (actor.type == 1) {
									NavigableScreen.camera.follow(actor.x - GameCanvas.width / 2, actor.y - (GameCanvas.height / 3 << 1));
									idx = 1;
									break;
								}
							} else if (actor != gameState) {
								NavigableScreen.camera.follow(actor.x - GameCanvas.width / 2, actor.y - (GameCanvas.height / 3 << 1));
								idx = 1;
								break;
							}
						}
						if (menuLock == null && Game.map.mapId != 59) {
							menuLock = new MenuItem(Strings.statusLabel, 47, this);
							((Widget) Game.gameScreen).centerCommand = Game.gameScreen.menuLock;
							Game.gameScreen.menuLock = Widget.styleCommand(Game.gameScreen.menuLock, 0);
						}
					}
					if (idx == 0) {
						if (Config.mapType == 7) {
							NavigableScreen.camera.follow(gameState.x - GameCanvas.width / 2, gameState.y - (GameCanvas.height / 5 << 2));
						} else {
							NavigableScreen.camera.follow(gameState.x - GameCanvas.width / 2, gameState.y - (GameCanvas.height / 3 << 1));
						}
					}
				}
			} else if (pointTarget == null) {
				// In spectator mode the camera pans freely until a player is picked from the view
				// list.
				NavigableScreen.camera.scrollTo(panStartX - panX, panStartY - panY, isBossMap());
			} else {
				NavigableScreen.camera.follow(pointTarget.x - GameCanvas.width / 2, pointTarget.y - (GameCanvas.height / 3 << 1));
			}
			NavigableScreen.camera.update();
			if (focusPlayer != null && focusPlayer.isDead()) {
				focusPlayer = null;
				super.centerCommand = null;
			}
			// The count is taken first, so entries appended after this point wait for the next
			// frame. Each pass takes the head and puts it at the first idle unfinished slot, or at
			// the end, only if prepare succeeds; either way the entry leaves staging.
			int count = vecEffTam.size();
			for (int idx = 0; idx < count; idx++) {
				Actor2 unit;
				if ((unit = (Actor2) vecEffTam.get(0)).prepare()) {
					int slot;
					if ((slot = indexOfFreeUnit(vecEffect)) == vecEffect.size()) {
						vecEffect.add(unit);
					} else {
						vecEffect.insertAt(unit, slot);
					}
				}
				vecEffTam.removeAt(0);
			}
			ClientState.updateMessages();
			ClientState.updateTimers();
			ClientState.updateNotices();
			if (bossPanel != null) {
				bossPanel.update();
			}
			if (bossTarget != null) {
				bossTarget.tick();
			}
			// Sparks change phase with age and are dropped once their lifetime is over.
			for (int idx = 0; idx < vecParticles.size(); idx++) {
				Particle particle = (Particle) vecParticles.get(idx);
				particle.age++;
				if (particle.kind == 0) {
					// Phase 1 starts at age lifetime / 6 * 4 and phase 2 at lifetime / 6 * 5. A
					// spark is dropped at its lifetime when more than 20 exist, past 1.5 times its
					// lifetime otherwise, and at age 100 in any case. With lifetime 18, phase 1
					// starts at 12, phase 2 at 15, and removal comes at 18 or 28.
					if (particle.age == (particle.lifetime / 6 << 2)) {
						particle.phase = 1;
					}
					if (particle.age == particle.lifetime / 6 * 5) {
						particle.phase = 2;
					}
					if ((particle.age >= particle.lifetime && vecParticles.size() > 20) || particle.age > (particle.lifetime + particle.lifetime / 2) || particle.age >= 100) {
						vecParticles.remove(particle);
						idx -= 1;
					}
				}
			}
			if (snowMode != 0) {
				for (int idx = 0; idx < vecSnow.size(); idx++) {
					Particle particle;
					(particle = (Particle) vecSnow.get(idx)).update();
					// A flake that passes x -10 reappears beyond the right edge, by up to a
					// quarter of the width, on a row 5 + 10 * index pixels down plus a small
					// random offset, with a new speed, size and colour.
					if (particle.x < -10) {
						particle.x = GameCanvas.width + GameMath.random(GameCanvas.width / 4);
						particle.y = 5 + idx * 10 + GameMath.randomOffset(4);
						initParticle(particle);
					}
				}
			}
			// The counter grows only while this screen is current with no dialog open; at 50 the
			// tip state ends and menuQuit is performed, running action 57.
			if (Game.tipState == 1) {
				if (Game.activeDialog == null && Game.currentScreen == this) {
					idleCounter++;
				}
				if (idleCounter >= 50) {
					Game.tipState = 0;
					Game.gameScreen.menuQuit.perform();
				}
			}
			int timer;
			// Over a 4000-frame cycle the four cache groups are released at frames 3999, 1000,
			// 2000 and 3000, and the player list is synced at frame 2100.
			if ((timer = Game.frameCount % 4000) == 3999) {
				switchEffectGroup(1);
			} else if (timer == 1000) {
				switchEffectGroup(2);
			} else if (timer == 2000) {
				switchEffectGroup(3);
			} else if (timer == 3000) {
				switchEffectGroup(4);
			} else if (timer == 2100) {
				Network.getInstance().syncPlayers(vecPlayers);
			}
			// While the countdown runs, the map reloads when reloadTicks reaches 1000, which is
			// then reset to 0. It reloads once more when the countdown reaches 10, and every layer
			// is then re-sorted by depth, which keeps layer 3 ordered for the draw merge.
			if (PacketHandler.reloadCountdown > 0) {
				if (Config.reloadTicks == 1000) {
					Config.reloadTicks = 0;
					Game.map.reload();
				}
				PacketHandler.reloadCountdown--;
				if (PacketHandler.reloadCountdown == 10) {
					Game.map.reload();
					for (int idx = 0; idx < Config.layers.length; idx++) {
						GameMath.sortByDepth(Config.layers[idx]);
					}
				}
			}
		}
	}

	/**
	 * Refuses effects from other owners once more than 20 non-idle units were active in lowDetail,
	 * or more than 100 otherwise, judged by the count from the last update.
	 */
	private static boolean hasRoom() {
		if (Game.lowDetail && visibleUnits > 20) {
			return false;
		} else if (visibleUnits > 100) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Flags every pending type-0 move with this id as handled, so onUpdate removes it without
	 * creating or moving an actor.
	 */
	public static void markSpawnDone(short id, byte type) {
		for (int idx = 0; idx < vecObjMove.size(); idx++) {
			Projectile move;
			if (id == (move = (Projectile) vecObjMove.get(idx)).id && move.kind == 0) {
				move.handled = true;
			}
		}
	}

	/**
	 * Releases cached sprites and images for one group, passing 120, or 240 for skill images, and
	 * then requests a garbage collection. Groups 1 and 3 also mark idle effects or idle floating
	 * numbers finished, so the next onUpdate removes them.
	 */
	public static void switchEffectGroup(int group) {
		if (group == 0 || group == 1) {
			SpriteCache.releaseGroup(SkillAnimation.sprites, 120, false);
			SpriteCache.release(SpriteCache.effectSprites, 120, false);
			SpriteCache.release(SpriteCache.hitSprites, 120, false);
			SpriteCache.release(SpriteCache.castSprites, 120, false);
			for (int idx = 0; idx < vecEffect.size(); idx++) {
				Actor2 unit;
				if ((unit = (Actor2) vecEffect.get(idx)).idle) {
					unit.finished = true;
				}
			}
		} else if (group == 0 || group == 2) {
			SpriteCache.release(SpriteCache.skillSprites, 120, false);
			SpriteCache.release(SpriteCache.auraSprites, 120, false);
			ImageLoader.release(ImageLoader.skillImages, 240);
			SpriteCache.release(SpriteCache.trailSprites, 120, false);
		} else if (group == 0 || group == 3) {
			SpriteCache.release(SpriteCache.numberSprites, 120, false);
			SpriteCache.release(SpriteCache.textSprites, 120, false);
			SpriteCache.release(SpriteCache.iconSprites, 120, false);
			SpriteCache.release(SpriteCache.popupSprites, 120, false);
			for (int idx = 0; idx < vecNum.size(); idx++) {
				Actor2 unit;
				if ((unit = (Actor2) vecNum.get(idx)).idle) {
					unit.finished = true;
				}
			}
		} else if (group == 0 || group == 4) {
			SpriteCache.release(SpriteCache.mapSprites, 120, false);
			SpriteCache.release(SpriteCache.tileSprites, 120, false);
			SpriteCache.release(SpriteCache.decorSprites, 120, false);
			SpriteCache.release(SpriteCache.weatherSprites, 120, false);
		}
		System.gc();
	}

	/**
	 * For an unknown id, kind 1 adds a Creature, and kinds 0 and 2 add a player ship facing 0 or 2
	 * at random; both record the spawn time and request the actor's data. A known actor reacts
	 * only when the new point is at least syncRange from its last server position.
	 */
	private static void processMove(Projectile move) {
		Actor actor;
		if ((actor = Actor.find((int) move.id, move.kind)) == null) {
			if (move.kind == 1) {
				actor = new Creature(move.id, move.x, move.y);
				vecPlayers.add(actor);
				Network.getInstance().requestMonster(move.id);
				actor.spawnTime = Game.clock;
				return;
			} else if (move.kind == 0 || move.kind == 2) {
				(actor = new OtherPlayerShip(move.id, move.kind, "", move.x, move.y)).direction = GameMath.random(2) == 0 ? 0 : 2;
				vecPlayers.add(actor);
				Network.getInstance().requestPlayer(move.id);
				actor.spawnTime = Game.clock;
				return;
			}
		} else if (Actor.distance(actor.serverX, actor.serverY, move.x, move.y) >= actor.syncRange) {
			// The local player only takes the server position and the changed flag; other actors
			// get a move target unless they are in state 2 or 4 or busy with an action.
			if (actor == gameState) {
				actor.serverX = move.x;
				actor.serverY = move.y;
				actor.positionChanged = true;
			} else if (actor.state != 2 && actor.state != 4 && actor.action == null) {
				// An unset delay becomes frameCount % 10 + 1, from 1 to 10; frame 37 gives 8.
				if (actor.moveDelay < 0) {
					actor.moveDelay = Game.frameCount % 10 + 1;
				}
				actor.moveX = move.x;
				actor.moveY = move.y;
			}
		}
	}

	/**
	 * In normal view, input goes to the local player. In spectator mode, one direction per call
	 * moves the pan offset by 10. The first press only records the camera position and zeroes the
	 * offsets. Later presses clamp the offsets so the target stays between 0 and the camera
	 * maximum; for example, panStartX 50 and panX 60 give -10, so panX becomes 50 and the target
	 * 0.
	 */
	public final void onKeyRepeat() {
		int idx;
		if (viewMode == 0) {
			if (gameState != null) {
				gameState.handleInput();
			}
		} else {
			idx = 0;
			if (Game.isKeyDown(0)) {
				panX += 10;
				idx = 1;
			} else if (Game.isKeyDown(2)) {
				panX -= 10;
				idx = 1;
			} else if (Game.isKeyDown(1)) {
				panY += 10;
				idx = 1;
			} else if (Game.isKeyDown(3)) {
				panY -= 10;
				idx = 1;
			}
			if (idx != 0) {
				panTimer = 40;
				if (!panning) {
					panStartX = NavigableScreen.camera.x;
					panStartY = NavigableScreen.camera.y;
					panX = 0;
					panY = 0;
					panning = true;
				} else {
					if (panStartX - panX <= 0) {
						panX = panStartX;
					}
					if (panStartX - panX >= NavigableScreen.camera.maxX) {
						panX = panStartX - NavigableScreen.camera.maxX;
					}
					if (panStartY - panY <= 0) {
						panY = panStartY;
					}
					if (panStartY - panY >= NavigableScreen.camera.maxY) {
						panY = panStartY - NavigableScreen.camera.maxY;
					}
				}
			}
		}
		super.onKeyRepeat();
	}

	/**
	 * After the parent handles the pause, the HUD's touch state is updated for the current view
	 * mode, or the mini-game is paused when no world is loaded.
	 */
	public final void onPause() {
		super.onPause();
		if (!Config.worldLoaded) {
			if (Config.mapType == 5 || Config.mapType == 8 || Config.mapType == 12) {
				Pet.onPause();
			}
		} else {
			if (Game.currentScreen == Game.gameScreen) {
				if (viewMode == 0) {
					hudPanel.updateTouch();
				} else {
					hudPanel.updateViewTouch();
				}
			}
		}
	}

	/**
	 * Boats live both in vecBoat and in layer 3, which the draw merge walks in depth order;
	 * passing sort false leaves layer 3 unsorted until the next sortByDepth on it.
	 */
	public static void addSprite(Boat boat, boolean sort) {
		vecBoat.add(boat);
		Config.layers[3].add(boat);
		if (sort) {
			GameMath.sortByDepth(Config.layers[3]);
		}
	}

	public static void removeSprite(Boat boat) {
		vecBoat.remove(boat);
		Config.layers[3].remove(boat);
	}

	public static void addPlayer(Actor actor) {
		vecPlayers.add(actor);
	}

	public static GameObject createHandle(String key, String text) {
		MenuScreen2 handle = new MenuScreen2(text);
		return handle;
	}

	/**
	 * Flags every actor removed except the local player and type-10 actors whose ownerId is the
	 * local player's id; onUpdate then prunes them. Boats and the overlay rectangle are cleared at
	 * once.
	 */
	public static void clearPlayers() {
		for (int idx = 0; idx < vecPlayers.size(); idx++) {
			Actor actor;
			if ((actor = (Actor) vecPlayers.get(idx)) != gameState && (actor.type != 10 || actor.ownerId != ((Actor) gameState).id)) {
				actor.removed = true;
			}
		}
		vecBoat.clear();
		Game.gameScreen.shakeColor = 0;
		Game.gameScreen.shakeX = 0;
		Game.gameScreen.shakeY = 0;
		Game.gameScreen.shakeW = 0;
		Game.gameScreen.shakeH = 0;
		Game.gameScreen.shaking = false;
	}

	/**
	 * Removes type-2 actors at once, stepping the index back after each removal.
	 */
	public static void removeDeadPlayers() {
		for (int idx = 0; idx < vecPlayers.size(); idx++) {
			Actor actor;
			if ((actor = (Actor) vecPlayers.get(idx)).type == 2) {
				vecPlayers.remove(actor);
				idx -= 1;
			}
		}
	}

	/**
	 * Returns the index of the first idle unfinished unit, or the list size when there is none,
	 * which callers treat as an append.
	 */
	public static int indexOfFreeUnit(ObjectList list) {
		int count = list.size();
		for (int idx = 0; idx < list.size(); idx++) {
			Actor2 unit;
			if ((unit = (Actor2) list.get(idx)).idle && !unit.finished) {
				return idx;
			}
		}
		return count;
	}

	/**
	 * The add helpers build the effect and queue it in vecEffTam. Effects of other owners,
	 * including a null owner, are dropped when hasRoom reports the limit reached; the local
	 * player's effects always go through.
	 */
	public static void addEffect(short id, int kind, int x, int y, int duration, byte dir, Actor owner) {
		if (owner != gameState && !hasRoom()) {
			return;
		}
		Boss boss = new Boss(id, (byte) kind, x, y, duration, dir, owner);
		vecEffTam.add(boss);
	}

	public static void addSimpleEffect(short id, int kind, int x, int y, byte dir, Actor owner) {
		if (owner != gameState && !hasRoom()) {
			return;
		}
		Boss boss = new Boss(id, (byte) kind, x, y, dir, owner);
		vecEffTam.add(boss);
	}

	public static void addEffectEx(short id, int kind, int x, int y, int toX, int toY, byte dir, Actor owner) {
		if (owner != gameState && !hasRoom()) {
			return;
		}
		Boss boss = new Boss(id, (byte) kind, x, y, toX, toY, dir, owner);
		vecEffTam.add(boss);
	}

	/**
	 * Same as addTargetedEffectDelayed with a delay of 0.
	 */
	public static void addTargetedEffect(short id, int kind, int x, int y, short targetId, byte targetType, byte dir, Actor owner) {
		if (owner != gameState && !hasRoom()) {
			return;
		}
		Boss boss = new Boss(id, (byte) kind, x, y, targetId, targetType, dir, owner, 0);
		vecEffTam.add(boss);
	}

	public static Actor2 createTargetedEffect(short id, int kind, int x, int y, short targetId, byte targetType, byte dir, Actor owner) {
		Boss boss = new Boss(id, (byte) kind, x, y, targetId, targetType, dir, owner, 0);
		return boss;
	}

	public static void addTargetedEffectDelayed(short id, int kind, int x, int y, short targetId, byte targetType, byte dir, Actor owner, int delay) {
		if (owner != gameState && !hasRoom()) {
			return;
		}
		Boss boss = new Boss(id, (byte) kind, x, y, targetId, targetType, dir, owner, delay);
		vecEffTam.add(boss);
	}

	/**
	 * Loot and hit effects skip the hasRoom check and are always staged.
	 */
	public static void addLoot(GameWorld world, Actor owner, ObjectList list) {
		ItemEffect effect = new ItemEffect(world.effectId, 0, owner, list);
		vecEffTam.add(effect);
	}

	public static void addHitEffect(short id, Actor owner, ItemData item, int x, int y) {
		ObjectList list = new ObjectList();
		list.add(item);
		ItemEffect effect = new ItemEffect(-1, 0, owner, list, x, y);
		vecEffTam.add(effect);
	}

	public static void addLootItem(GameWorld world, Actor owner) {
		ItemEffect effect = new ItemEffect(world, owner, world.targetX, world.targetY, world.count);
		vecEffTam.add(effect);
	}

	/**
	 * Floating texts bypass staging and the cap, going straight into vecNum at the first free
	 * slot.
	 */
	public static void addText(String text, int x, int y, byte color) {
		FloatingEffect effect = new FloatingEffect(text, x, y, color);
		int slot;
		if ((slot = indexOfFreeUnit(vecNum)) == vecNum.size()) {
			vecNum.add(effect);
		} else {
			vecNum.insertAt(effect, slot);
		}
	}

	public static void addTextWithIcon(String text, int x, int y, byte color, Tile tile, int frame) {
		FloatingEffect effect = new FloatingEffect(text, x, y, color, tile, frame);
		int slot;
		if ((slot = indexOfFreeUnit(vecNum)) == vecNum.size()) {
			vecNum.add(effect);
		} else {
			vecNum.insertAt(effect, slot);
		}
	}

	public static void addNumberText(int amount, int x, int y, int kind, byte color) {
		FloatingEffect effect = new FloatingEffect(amount, x, y, kind, color);
		int slot;
		if ((slot = indexOfFreeUnit(vecNum)) == vecNum.size()) {
			vecNum.add(effect);
		} else {
			vecNum.insertAt(effect, slot);
		}
	}

	/**
	 * The create helpers return the effect without queuing it, so it appears only if the caller
	 * adds it to a list.
	 */
	public static Actor2 createSimpleEffect(short id, int kind, int x, int y, byte dir, Actor owner) {
		Boss boss = new Boss(id, (byte) 0, x, y, dir, null);
		return boss;
	}

	public static Actor2 createEffectEx(short id, int kind, int x, int y, int toX, int toY) {
		Boss boss = new Boss(id, (byte) kind, x, y, toX, toY, (byte) 0, null);
		return boss;
	}

	public static Actor2 createFixedEffect(short id, int kind, int x, int y, int duration, byte dir, Actor owner) {
		Boss boss = new Boss((short) 144, (byte) 1, x, y, 2300, (byte) 0, null);
		return boss;
	}

	/**
	 * Leaves the snow scene and clears every actor's inScene flag.
	 */
	public static void clearSnow() {
		snowMode = 0;
		vecSnow.clear();
		for (int idx = 0; idx < vecPlayers.size(); idx++) {
			Actor actor;
			if ((actor = (Actor) vecPlayers.get(idx)).inScene) {
				actor.inScene = false;
			}
		}
	}

	/**
	 * Starts the snow scene with one flake per 10 pixels of canvas height, which is 32 flakes on a
	 * 320-pixel canvas.
	 */
	public static void spawnSnow() {
		int count = GameCanvas.height / 10;
		snowMode = 1;
		vecSnow.clear();
		for (int idx = 0; idx < count; idx++) {
			Particle particle;
			initParticle(particle = new Particle());
			vecSnow.add(particle);
		}
	}

	/**
	 * Gives a flake a leftward speed from randomBetween(25, 35), a width from randomBetween(16,
	 * 30), a thin height and one of two colours. Inside the central band its variant comes from
	 * random(4), outside from random(10), and draw paints only variants 0 and 1.
	 */
	private static Particle initParticle(Particle particle) {
		particle.dx = -GameMath.randomBetween(25, 35);
		particle.width = GameMath.randomBetween(16, 30);
		particle.height = GameMath.randomBetween(2, 7) / 2;
		particle.color = -806463;
		if (GameMath.random(4) == 3) {
			particle.color = -985749;
		}
		if (particle.y >= GameCanvas.height / 4 * 3 - bottomBarHeight - 12 && particle.y <= GameCanvas.height / 4 * 3 + bottomBarHeight + 12) {
			particle.variant = GameMath.random(4);
		} else {
			particle.variant = GameMath.random(10);
		}
		return particle;
	}

	/**
	 * Resetting the pan stops an old offset from carrying into the new mode. A spectator mode also
	 * swaps the soft keys and starts panning from the camera target computed around the local
	 * player.
	 */
	public final void setViewMode(byte mode) {
		GameScreen.viewMode = mode;
		panning = false;
		panX = 0;
		panY = 0;
		if (GameScreen.viewMode != 0) {
			hasMode = true;
			pointTarget = null;
			super.centerCommand = null;
			leftCommand = menuMarket;
			rightCommand = menuFriendList;
			NavigableScreen.camera.follow(gameState.x - GameCanvas.width / 2, gameState.y - (GameCanvas.height / 3 << 1));
			panStartX = NavigableScreen.camera.targetX;
			panStartY = NavigableScreen.camera.targetY;
		}
	}

	public static void setFreeze(boolean freeze) {
		freezeCamera = freeze;
	}

	/**
	 * Skipped in lowDetail or past 100 sparks; once 50 or more exist, new sparks get the shorter
	 * lifetime from randomBetween(8, 15). style % 2 gives 0 or 1 for a non-negative style.
	 */
	public static void addSpark(byte kind, int x, int y, int transform, byte style) {
		if (Game.lowDetail || vecParticles.size() > 100) {
			return;
		}
		Particle particle;
		(particle = new Particle(x + GameMath.randomOffset(2), y + GameMath.randomOffset(2))).kind = 0;
		particle.style = style % 2;
		if (vecParticles.size() < 50) {
			particle.lifetime = GameMath.randomBetween(15, 25);
		} else {
			particle.lifetime = GameMath.randomBetween(8, 15);
		}
		particle.variant = transform;
		vecParticles.add(particle);
	}

	/**
	 * Always uses effect 157 with no owner, so it is subject to the hasRoom cap.
	 */
	public static void spawnFlash(short id, int x, int y, int dir) {
		addSimpleEffect((short) 157, 0, x, y, (byte) dir, null);
	}

	public static void addCheckPoint(int x, int y) {
		TutorialStep step = new TutorialStep(x, y);
		effectQueue.add(step);
	}

	public static void sendCommand(String name) {
		Network.getInstance().sendNameRequest(name);
	}

	/**
	 * Opens private chat with the name, adds a blocked notice when the name is on block list 1,
	 * and records an entry through Item2.add.
	 */
	public static void sendChat(String name) {
		Game.privateChat.addMessage(name, "", "", (byte) 0, true);
		if (BlockListScreen.isListed(1, name)) {
			Game.privateChat.addMessage(name, "", Strings.blockedNotice, (byte) 0, true);
		}
		Item2.add(-1, (byte) 2, name, "", 0, 0);
		Game.privateChat.open(Game.gameScreen);
	}

	/**
	 * noFight blocks every channel; otherwise channel 0 follows allowChat, channel 1 follows
	 * showBubbles and channel 2 follows showHud. draw passes 1 for the skill bar, HUD buttons and
	 * focus marker, and 2 for chat bubbles.
	 */
	public static boolean isBlocked(byte channel) {
		if (noFight) {
			return true;
		} else if (channel == 0 && !allowChat) {
			return true;
		} else if (channel == 1 && !showBubbles) {
			return true;
		} else if (channel == 2 && !showHud) {
			return true;
		}
		return false;
	}

	/**
	 * Maps 100 and 101 are passed to scrollTo as the flag.
	 */
	private static boolean isBossMap() {
		if (Game.map.mapId == 100 || Game.map.mapId == 101) {
			return true;
		}
		return false;
	}

	/**
	 * A hostile focus wins. Otherwise the result is the first non-removed hostile actor within 160
	 * units in list order, which may not be the nearest, or -1 when there is none.
	 */
	public static short findNearPlayer() {
		int idx;
		if (focusPlayer != null && focusPlayer.hostile > 0) {
			return ((Actor) focusPlayer).id;
		}
		for (idx = 0; idx < vecPlayers.size(); idx++) {
			Actor actor;
			int dist;
			if (!(actor = (Actor) vecPlayers.get(idx)).removed && actor.hostile > 0 && (dist = Actor.distance(gameState.x, gameState.y, actor.x, actor.y)) <= 160) {
				return actor.id;
			}
		}
		return -1;
	}

	public static void addPop(short id, int x, int y) {
		SkillAnimation anim = new SkillAnimation(id, x, y);
		vecMisc.add(anim);
	}

	/**
	 * Returns the first queued move for this id and type that is not yet handled, or null.
	 */
	public static Projectile findPending(short id, byte type) {
		for (int idx = 0; idx < vecObjMove.size(); idx++) {
			Projectile move;
			if (!(move = (Projectile) vecObjMove.get(idx)).handled && move.id == id && move.kind == type) {
				return move;
			}
		}
		return null;
	}

	public static Actor findPlayerById(short id) {
		for (int idx = 0; idx < vecPlayers.size(); idx++) {
			Actor actor;
			if ((actor = (Actor) vecPlayers.get(idx)) != null && actor.id == id) {
				return actor;
			}
		}
		return null;
	}

	/**
	 * Nulls every static, so any list access throws NullPointerException until cinitclone runs
	 * again. The display toggles end up off here, while cinitclone starts them on.
	 */
	public static void clears() {
		gameState = null;
		focusPlayer = null;
		targetPlayer = null;
		lastPlayer = null;
		vecPlayers = null;
		vecEffTam = null;
		vecEffect = null;
		vecNum = null;
		vecBoat = null;
		vecObjMove = null;
		vecObjFire = null;
		vecMisc = null;
		activeHud = null;
		hudBar = null;
		hudPanel = null;
		menuItem = null;
		menuExtra = null;
		menuMap = null;
		selectedCount = 0;
		panning = false;
		freezeCamera = false;
		forceSelect = false;
		panX = 0;
		panY = 0;
		panStartX = 0;
		panStartY = 0;
		panTimer = 0;
		lastMode = 0;
		bossPanel = null;
		bossTarget = null;
		viewMode = 0;
		pointTarget = null;
		hasMode = false;
		clearLock = false;
		showNames = false;
		showEffects = false;
		showPets = false;
		effectQueue = null;
		lastSelect = 0;
		mapOffset = 0;
		shakeTimer = 0;
		cursorOffset = 0;
		vecBigBoss = null;
		tradeOpen = false;
		chatOpen = false;
		showView = false;
		soundMuted = false;
		showBubbles = false;
		showHud = false;
		noFight = false;
		allowChat = false;
		blockTalk = false;
		blockShout = false;
		blockPrivate = false;
		blockTrade = false;
		allowTrade = false;
		lastEvent = null;
		pendingCancel = false;
		snowMode = 0;
		randomX = 0;
		randomY = 0;
		vecSnow = null;
		bottomBarHeight = 0;
		visibleUnits = 0;
		idleCounter = 0;
		vecParticles = null;
	}

	/**
	 * Lets draw call NavigableScreen's paintTouchCommands in spectator mode.
	 */
	private void superPaintTouchCommands(Painter painter) {
		super.paintTouchCommands(painter);
	}
}
