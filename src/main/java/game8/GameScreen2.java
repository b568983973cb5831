/*
 * Runs the main game world: it holds the shared static world state and advances and draws it each
 * frame. That state covers the local player, the unit list, running and pending effects, floating
 * numbers, queued moves and queued item packets. onUpdate first drains the queued moves and
 * packets, then moves units, effects, particles and the camera. paint then draws the map layers
 * and units in depth order, followed by the HUD, or draws one of the non-map scenes instead. Menu
 * buttons call handleAction with their action number, and input arrives through updateInput and
 * handleTouch. cinitclone builds the static state and clears drops it again; effects spawned
 * through spawnEffect wait in a pending list until the next update starts them.
 */
package game8;

import game8.com.silvershield.onepiece.GameMidlet;

public final class GameScreen2 extends GameScreen {
	
	/**
	 * The local player unit. Code throughout the class compares list members with it by identity
	 * to tell the player from other units.
	 */
	public static Player game;
	/**
	 * Unit currently framed for interaction. A tap selects it, a second tap runs it, and onUpdate
	 * drops it as soon as it is dead.
	 */
	public static Unit focus; 
	/**
	 * Unit that the profile, friend, clan, whisper and report actions in handleAction act on; each
	 * of those actions does nothing while it is null.
	 */
	public static Unit target; 
	/**
	 * Opponent shown by the versus panel during battle. onUpdate fills it with the first other
	 * type 0 unit it meets while it is null.
	 */
	public static Unit pendingUnit; 
	/**
	 * Every unit in the world. paint sorts it by depth, and onUpdate drops entries that are
	 * removed or null once their ghost ticks run out.
	 */
	public static ObjectList players;
	/**
	 * Effects queued by spawnEffect. The next onUpdate starts each one and moves it into effects,
	 * so nothing is added to effects while that list is being walked.
	 */
	private static ObjectList effectTams; 
	/**
	 * Running effect actors, painted in passes by layer (-1, 0, 1). Finished entries stay until
	 * they are disposed, and new effects are inserted at their slots.
	 */
	public static ObjectList effects; 
	/**
	 * Floating number actors, drawn in two passes for layers 0 and 1 and recycled the same way as
	 * effects.
	 */
	public static ObjectList numbers; 
	/**
	 * Objects added through addObject. Each one also sits in map layer 3, where it is depth-sorted
	 * and painted.
	 */
	public static ObjectList boats;
	/**
	 * Queued unit moves, applied and removed in FIFO order on every update; moves marked done are
	 * dropped without being applied.
	 */
	public static ObjectList objMoves; 
	/**
	 * Queued item packets. onUpdate parses them while connected and removes each one once it has
	 * been handled or rejected.
	 */
	public static ObjectList objFires;
	/**
	 * EffectPlayer instances. Each is advanced one frame per update, drawn in two passes, and
	 * removed once its cycle is done.
	 */
	private static ObjectList particles; 
	/**
	 * Cursors for the depth merge in paint: one into the sorted players, the other into layer 3
	 * objects.
	 */
	private int playerIdx; 
	private int objectIdx; 
	private Unit currentUnit; 
	/**
	 * Sentinel unit that paint uses once all real units are drawn; its y is set to 10000 so that
	 * every remaining object wins the comparison.
	 */
	private Unit defaultUnit = new Unit(); 
	private static Renderable currentRenderable; 
	/**
	 * Sentinel object with y 10000, used once layer 3 is exhausted, so that the remaining units
	 * paint.
	 */
	private static Renderable fallbackItem; 
	/**
	 * HUD cursor that draws the minimap, overlays and touch buttons, and handles HUD key and touch
	 * input.
	 */
	public static Cursor hud;
	/**
	 * Menu buttons. The action number given in the constructor decides what handleAction runs for
	 * each one, so look up that number rather than trusting the field name.
	 */
	public Button menuTalk;
	public Button menuAttack;
	public Button menuItem;
	public Button menuProfile;
	public Button menuBlock;
	public Button menuExit;
	public Button menuStore;
	public Button menuTitle;
	public Button menuRank;
	public Button menuTrade;
	public Button menuCancel;
	public Button menuBlock2;
	public Button menuGroup;
	public Button menuReport;
	public Button menuRank2;
	public Button menuSettings;
	public Button menuSound;
	public Button menuHide;
	public Button menuExit2;
	public Button menuStore2;
	public Button menuSkill;
	public Button menuSwitch;
	public Button menuTitle2;
	public Button menuFollowAlt;
	public Button menuItemAlt;
	public Button menuEmote2;
	public Button menuKick2;
	public Button menuTitle3;
	private Button menuCopy;
	private Button menuCheer;
	public Button menuBattle;
	public Button menuRelease;
	public Button menuGift;
	private Button menuOption;
	private Button menuAutoSkillAlt;
	private Button menuSettingsAlt;
	private Button menuFullscreen;
	private Button menuZoom;
	private Button menuLoot;
	public Button menuMail;
	public Button menuQuest;
	public Button menuAddFriend;
	public Button menuLockChat;
	private Button menuMusic;
	private Button menuVibrate;
	public Button menuLanguage;
	public Button menuEffectSetting;
	private Button menuAutoSkill;
	private Button menuAutoItem;
	public static Button menuBack;
	public static Button menuBackAlt;
	public static Button menuClose;
	/**
	 * Count of unread entries in the list dialog, rebuilt by updateActiveCount.
	 */
	public static int activeCount;
	/** Shows the IP entry buttons on the login menu; no copy ever sets it. */
	public static boolean allowIpEntry;
	/**
	 * While set, the camera sits at dragStart minus dragOffset instead of following a unit.
	 */
	public static boolean dragging;
	/**
	 * While set in normal view, onUpdate stops moving the follow camera.
	 */
	public static boolean paused;
	/**
	 * In battle the status area shows the versus panel against pendingUnit instead of the normal
	 * status and info.
	 */
	public static boolean inBattle;
	/**
	 * Spectator panning: the camera target is dragStart minus dragOffset on each axis, and
	 * keepDragOnMap clamps the result to the map.
	 */
	public static int dragOffsetX; 
	public static int dragOffsetY; 
	public static int dragStartX; 
	public static int dragStartY; 
	/**
	 * Set to 40 each time a key pans the spectator view.
	 */
	public static int dragTimer; 
	public static int lastMode; 
	/**
	 * overlayTween is painted in front of the units and updated each frame; secondTween is painted
	 * behind them, after the map, and stepped each frame.
	 */
	public static Tween overlayTween; 
	public static Tween secondTween; 
	/**
	 * 0 is the normal view; any other value is spectator view. Write it only through
	 * setScreenState so that the soft keys and drag state follow.
	 */
	public static byte screenState; 
	/**
	 * Unit the spectator camera follows. While it is null, the spectator camera stays at the drag
	 * position.
	 */
	public static Unit hoverUnit; 
	public static boolean viewChanged;
	public static boolean inputLocked;
	/**
	 * Toggled by action 55 and saved; buildSkillMenu mirrors it in the sound checkbox.
	 */
	public static boolean musicOn;
	/**
	 * Gates every effect, EffectPlayer and floating-number pass in paint; toggled by action 60.
	 */
	private static boolean effectsOn;
	/**
	 * When off, other players' type 0 units are drawn with paintSimple instead of a full paint;
	 * toggled by action 61.
	 */
	private static boolean chatOn;
	private Dialog inputDialog;   
	private Dialog accountDialog;
	/**
	 * Tutorial bubbles added by addBubble.
	 */
	public static ObjectList bubbles; 
	/**
	 * Starts at -1. Modes 10, 14, 15 and 16 make leaving the map (action 6) confirm the tutorial
	 * step.
	 */
	public static int pendingMode; 
	public static int pendingLevel; 
	/**
	 * Counts down once per update. While it is above zero and other units exist, the camera
	 * follows another unit; when it reaches zero, the whisper button is dropped from the centre
	 * soft key.
	 */
	public static int idleTimer; 
	/**
	 * Vertical offset added to the info panel and the boss panels.
	 */
	public static int scrollOffset;
	/**
	 * Boss actors: they are painted behind the map, updated each frame, and listed in panels at
	 * the right edge.
	 */
	public static ObjectList bigBossList;
	public static boolean showHud;
	public static boolean showNames;
	public static int nameMode;
	public static boolean showGrid; 
	public static boolean debugMode;
	/**
	 * Flags read by isActionBlocked: noInteract blocks every kind, allowAction gates kind 0,
	 * allowTouch kind 1 and allowSkill kind 2.
	 */
	public static boolean allowTouch;
	public static boolean allowSkill;
	public static boolean noInteract; 
	public static boolean allowAction;
	public static boolean autoPlay;
	public static boolean bossMode;
	public static boolean lockCamera;
	public static boolean godMode;
	public static boolean skipIntro;
	public static ActorData actorData; 
	public static boolean eventFlag;
	/**
	 * Fade: when fadeFullMap is set the whole map is filled with fadeColor, otherwise the area
	 * outside the rectangle is filled when fadeWidth is above zero. clearAllPlayers resets it.
	 */
	public int fadeX;
	public int fadeY;
	public int fadeWidth;
	public int fadeHeight;
	public int fadeColor;
	public boolean fadeFullMap = false;
	/**
	 * Non-zero after startRain. paint then draws only the banded backdrop, rain, the player's own
	 * effects, and the units that are highlighted or the player.
	 */
	public static byte gameMode; 
	public static int shakeX;
	public static int shakeY;
	/**
	 * Rain particles for gameMode; only those with variant 0 or 1 are drawn.
	 */
	private static ObjectList rainDrops; 
	/**
	 * Half-height of the backdrop band, fixed at a sixth of the canvas height when cinitclone
	 * runs.
	 */
	private static int barHeight; 
	/**
	 * Number of unfinished effects counted in the last update; canSpawnEffect caps new effects
	 * against it.
	 */
	private static int visibleCount; 
	/**
	 * Frames counted towards the 50 that end the hint state.
	 */
	private static int idleCounter;
	/**
	 * Hit sparks created by spawnHitParticle, aged each update and removed on a timeline derived
	 * from their lifetime.
	 */
	private static ObjectList hitEffects;
	/**
	 * The soft keys are cleared before the base class enters, so that setScreenState can place
	 * spectator keys afresh for the current state. On a loaded map, Player.lastFlag 1 or 3 resends
	 * all stats and 2 or 3 sends the pets, so 3 does both.
	 */
	public final void enter() {
		GameState.mainScreen.leftCommand = null;
		GameState.mainScreen.rightCommand = null;
		GameState.mainScreen.centerCommand = null;
		Cursor.alertTimer = 0;
		super.enter();
		GameState.lastScreen = null;
		setScreenState(screenState);
		hitEffects.clear();
		if (GameState.map.isLoaded()) {
			if (Player.lastFlag == 1 || Player.lastFlag == 3) {
				Player.sendAllStats((byte) 7);
			}
			if (Player.lastFlag == 2 || Player.lastFlag == 3) {
				Player.sendFriendlyPets();
			}
		}
		// Nulled so that the next idle-camera phase in onUpdate builds and places a fresh whisper
		// button.
		menuLoot = null;
		updateActiveCount();
		// needsRepaint becomes true as soon as any item panel tab is dirty; the loop stops at the
		// first dirty tab.
		ItemPanel.needsRepaint = false;
		if (game.actorData != null && GameState.itemPanel != null) {
			for (int i = 0; i < GameState.itemPanel.tabs.size(); i++) {
				if (((ChatBubble) GameState.itemPanel.tabs.get(i)).dirty) {
					ItemPanel.needsRepaint = true;
					return;
				}
			}
			return;
		}
	}
	public final void requestRedraw() {
		GameState.refreshState = 2;
	}
	/**
	 * Counts the entries whose unread flag is set, for example 2 for flags true, false, true. The
	 * count stays 0 when the list dialog or its entries are missing.
	 */
	public static void updateActiveCount() {
		activeCount = 0;
		if (GameState.listDialog != null && ((ListDialog) GameState.listDialog).entries != null) {
			for (int i = 0; i < ((ListDialog) GameState.listDialog).entries.size(); i++) {
				if (((Item2) ((ListDialog) GameState.listDialog).entries.get(i)).unread) {
					activeCount++;
				}
			}
			return;
		}
	}
	/**
	 * Builds every menu button, binding each one to an action number and, where a fourth argument
	 * is given, a param for handleAction. On a device without web mode, the right soft key runs
	 * action 0 and the left runs action 6.
	 */
	public GameScreen2() {
		menuTalk = new Button(Strings.talk, 0, this);
		menuAttack = new Button(Strings.attack, 1, this);
		menuSkill = new Button(Strings.skill, 2, 0, this);
		menuItem = new Button(Strings.item, 3, 1, this);
		menuProfile = new Button(Strings.back, 27, 2, this);
		menuSwitch = new Button(Strings.whisper, 28, this);
		menuBlock = new Button(Strings.menu, 6, 0, this);
		menuExit = new Button(Strings.emote, 7, 0, this);
		menuStore = new Button(Strings.mode, 8, 0, this);
		menuBack = new Button(Strings.talk, 9, 0, this);
		menuTitle = new Button(Strings.party, 10, 0, this);
		menuRank = new Button(Strings.info, 11, 0, this);
		menuClose = new Button(Strings.send, 12, 0, this);
		menuTrade = new Button(Strings.confirm, 13, 0, this);
		menuItemAlt = new Button(Strings.back, 13, 0, this);
		menuCancel = new Button(Strings.chat, 14, 0, this);
		menuBlock2 = new Button(Strings.chat, 15, 0, this);
		menuGroup = new Button(Strings.options, 16, 0, this);
		menuReport = new Button(Strings.chat, 17, 0, this);
		menuRank2 = new Button(Strings.invite, 20, this);
		menuSettings = new Button(Strings.ranking, 21, this);
		menuSound = new Button(Strings.shop, 22, this);
		menuHide = new Button(Strings.tasks, 23, this);
		menuHide.showBadge = true;
		menuExit2 = new Button(Strings.touchOn, 24, this);
		menuStore2 = new Button(Strings.targetOptions, 26, this);
		menuTitle2 = new Button(Strings.options, 29, this);
		// In web mode the options button is placed as an on-screen button.
		if (GameState.isWeb) {
			menuTitle2 = Widget.placeButton(menuTitle2, 1);
		}
		menuFollowAlt = new Button(Strings.back, 30, this);
		menuEmote2 = new Button(Strings.search, 33, this);
		menuKick2 = new Button(Strings.command, 35, this);
		menuTitle3 = new Button(new StringBuffer(String.valueOf(Strings.changeLabel)).append(" ").append(Strings.passwordLabel).toString(), 36, this);
		menuCopy = new Button(Strings.account, 37, this);
		new Button(Strings.back, 38, this);
		menuCheer = new Button(Strings.more, 39, this);
		menuBattle = new Button(Strings.clan, 40, this);
		menuGift = new Button(Strings.clanInvite, 41, this);
		menuRelease = new Button(Strings.clanJoin, 42, this);
		menuOption = new Button(Strings.grid, 43, this);
		menuLoot = new Button(Strings.whisper, 47, this);
		menuMail = new Button(Strings.uniform, 48, this);
		menuQuest = new Button(Strings.quickChat, 49, this);
		menuAddFriend = new Button(Strings.friend, 52, this);
		menuLockChat = new Button("LockChat", 53, this);
		menuMusic = new Button(Strings.sound, 55, this);
		menuVibrate = new Button(Strings.filter, 57, this);
		menuLanguage = new Button(Strings.friendRequest, 58, this);
		menuEffectSetting = new Button(Strings.request, 59, this);
		menuAutoSkill = new Button(Strings.effects, 60, this);
		menuAutoItem = new Button(Strings.others, 61, this);
		new Button(Strings.others, 62, this);
		if (!GameState.isWeb) {
			rightCommand = menuTalk;
			leftCommand = menuBlock;
		}
		new SkillEffect();
	}
	/**
	 * Dispatches a button's action number; param is the value stored in the button. Cases whose
	 * precondition fails, such as no target or no focus, fall to break and do nothing.
	 */
	public final void handleAction(int action, int param) {
		switch(action) {
			case 0:
				if (focus != null && !focus.isDead()) {
					game.interact();
					return;
				}
				break;
			// Shows a confirm menu holding an attack button (action 2, param 1) and the skill
			// button (action 2, param 0).
			case 1: {
				GameScreen2 self = this;
				ObjectList list;
				(list = new ObjectList()).add(new Button(Strings.attack, 2, 1, self));
				list.add(self.menuSkill);
				GameState.showMenu(Strings.attackTitle, list, true);
				return;
			}
			// param 0 asks for confirmation with a button carrying param 2; param 1 sends request
			// 1 and param 2 sends request 0, and both close the menu.
			case 2:
				if (param == 0) {
					GameState.showMenu(Strings.confirmTitle, new Button(Strings.skill, 2, 2, this), true);
					return;
				} else if (param == 1) {
					Network.getInstance().sendRequest((byte) 1);
					GameState.closeMenu();
					return;
				} else if (param == 2) {
					Network.getInstance().sendRequest((byte) 0);
					GameState.closeMenu();
					return;
				}
				break;
			case 3:
				Network.getInstance().sendItemAction((byte) param);
				return;
			case 4:
				GameState.popupMenu.show(buildMainMenu(), 2, Strings.menu);
				return;
			case 5:
				Network.getInstance().send((byte) param, (byte) 0);
				GameState.closeMenu();
				return;
			// Leaves the map and resets the menu state. The soft keys are rebuilt before the login
			// screen opens, and key state is cleared so that no press carries over.
			case 6:
				Network.getInstance().leaveMap();
				GameState.menuState.setState((byte) 0);
				// before the login screen drops the player (Effects.enter)
				game.updateCommands();
				GameState.loginScreen.open(this);
				GameState.clearKeys();
				if (pendingMode == 10 || pendingMode == 14 || pendingMode == 15 || pendingMode == 16) {
					TutorialBubble.handleConfirm(true);
					return;
				}
				break;
			// Emote menu: first a no-emote entry (param -1), then six emotes whose params run 3 to
			// 8, with animation frames starting at param times 3. For example, the first emote
			// uses Strings.emotes[3] and frame 9.
			case 7:
				if (game.hp <= 0) {
					GameState.showMessage(Strings.cannotAct);
					return;
				} else {
					ObjectList list = new ObjectList();
					for (int i2 = -1; i2 < 6; i2++) {
						Button button;
						if (i2 == -1) {
								button = new Button(Strings.noEmote, 5, -1, this);
						} else {
								(button = new Button(Strings.emotes[i2 + 3], 5, i2 + 3, this)).setAnimationFrames(Widget.iconSprites, 3, (i2 + 3) * 3, 0);
						}
						list.add(button);
					}
					GameState.popupMenu.show(list, 2, Strings.emote);
					return;
				}
			// Dead players cannot switch. Player mode 0 sends -1 with the pkOff message, and any
			// other mode sends 0 with pkOn.
			case 8:
				if (game.hp <= 0) {
					GameState.showMessage(Strings.cannotAct);
					return;
				} else if (((Unit) game).mode == 0) {
					Network.getInstance().send((byte) -1, (byte) 0);
					Cursor.showMessage(Strings.pkOff, Fonts.messageFont);
					return;
				} else {
					Network.getInstance().send((byte) 0, (byte) 0);
					Cursor.showMessage(Strings.pkOn, Fonts.messageFont);
					return;
				}
			case 9:
				if (focus != null) {
					focus.onAction();
					return;
				}
				break;
			case 10:
				if (Player.party.size() > 0) {
					TradeScreen.getInstance().reset();
					TradeScreen.getInstance().open(GameState.mainScreen);
					return;
				}
				break;
			case 11:
				if (target != null) {
					Network.getInstance().requestPlayerInfo((byte) 0, target.id);
					return;
				}
				break;
			// Sends the typed message to the receiver field's name; with an empty message it
			// activates the chat screen's close button instead.
			case 12:
				GameState.chatInput.close();
				if (GameState.chatInput.messageField.getText().length() > 0) {
					GameState.chatInput.send(false, (byte) 0, GameState.chatInput.messageField.getText(), GameState.chatInput.receiverField.getText());
					return;
				} else {
					GameState.chatScreen.closeButton.activate();
					return;
				}
			case 13:
				ActorList.selectedIndex = -1;
				GameState.chatInput.close();
				return;
			case 14:
				GameState.chatScreen.open(GameState.mainScreen);
				return;
			case 15:
				if (target != null) {
					broadcastChat(target.playerName);
					return;
				}
				break;
			case 16: {
				GameState.popupMenu.show(buildSkillMenu(), 2, Strings.options);
				return;
			}
			case 17:
				if (GameState.currentScreen == this && !GameState.popupMenu.isOpen && GameState.currentDialog == null && !game.busy) {
					ChatInput.getInstance().open();
					return;
				}
				break;
			// While auto attack is on, this turns it off, saves it and rebuilds the open popup so
			// that the checkbox updates; while it is off, it opens the options screen instead.
			case 18:
				if (Player.autoAttack) {
					Player.autoAttack = false;
					ResourceLoader.saveAutoAttack();
					refreshMenu();
					return;
				} else {
					OptionsScreen optionsScreen;
					(optionsScreen = new OptionsScreen()).init();
					GameState.showWindow(optionsScreen);
					return;
				}
			case 19: {
				ToggleMenu toggle;
				(toggle = new ToggleMenu()).open();
				GameState.showWindow(toggle);
				return;
			}
			case 20:
				if (target != null) {
					Network.getInstance().send((byte) 0, target.id);
					return;
				}
				break;
			// Opens the item info panel once its data has arrived; until then it asks the server
			// for the data.
			case 21:
				if (ItemInfoPanel.initialized) {
					ItemInfoPanel.getInstance().open(this);
					return;
				} else {
					Network.getInstance().sendRequest((byte) 2, 0);
					return;
				}
			case 22:
				Network.getInstance().send((byte) 2, (byte) 2, (byte) 0);
				return;
			case 23:
				GameState.listDialog.open(this);
				return;
			// Flips touch type between 0 and 1, then sets the label and message to match the new
			// value.
			case 24:
				if (Cursor.touchType == 0) {
					Cursor.touchType = 1;
				} else {
					Cursor.touchType = 0;
				}
				menuExit2.label = Strings.touchOn;
				if (Cursor.touchType == 0) {
					menuExit2.label = Strings.touchOff;
					Cursor.showMessage(Strings.touchOffMessage, Fonts.messageFont);
				} else {
					Cursor.showMessage(Strings.touchOnMessage, Fonts.messageFont);
				}
				// Persists the new touch type as one byte. A failed save is printed and ignored,
				// and the new type still applies.
				try {
					MathUtils.saveBytes("SUB_TYPETOUCH", new byte[]{(byte) Cursor.touchType});
				} catch (Exception e) {
					e.printStackTrace();
				}
				Cursor.applyTouchType();
				Cursor.relayout();
				return;
			// The same pattern as action 18, for auto pickup (autoTarget) and the skill menu.
			case 25:
				if (Player.autoTarget) {
					Player.autoTarget = false;
					ResourceLoader.saveAutoPickup();
					refreshMenu();
					return;
				} else {
					SkillMenu skill;
					(skill = new SkillMenu()).setUp();
					GameState.showWindow(skill);
					return;
				}
			case 26: {
				ObjectList list;
				(list = new ObjectList()).add(new Button(Strings.targetOptionOn, 54, 0, this));
				list.add(new Button(Strings.targetOptionOff, 54, 1, this));
				GameState.popupMenu.show(list, 2, Strings.targetOptions);
				return;
			}
			case 27:
				GameState.showMenu(Strings.profileTitle, menuTrade, true);
				return;
			case 28:
				if (target != null) {
					Network.getInstance().requestPlayerInfo(target.playerName);
					return;
				}
				break;
			// Spectator only: builds a list that starts with stop-watching (action 32) and has one
			// watch button (action 31) per player on a side, with the unit id as param.
			case 29:
				if (screenState != 0) {
					GameScreen2 self = this;
					ObjectList list = new ObjectList();
					list.add(new Button(Strings.stopWatching, 32, self));
					for (int i2 = 0; i2 < players.size(); i2++) {
						Unit unit;
						// The players on a side of the watched fight (team 1 or 2, seated by updateEntity) can be watched.
						if ((unit = (Unit) players.get(i2)).team != 0) {
							list.add(new Button(new StringBuffer(String.valueOf(Strings.watchPrefix)).append(unit.playerName).toString(), 31, unit.id, self));
						}
					}
					GameState.popupMenu.show(list, 2, Strings.watchTitle);
					return;
				}
				break;
			case 30:
				if (screenState != 0) {
					Network.getInstance().leaveSpectate();
					return;
				}
				break;
			case 31:
				hoverUnit = Unit.find(param, (byte) 0);
				return;
			case 32:
				hoverUnit = null;
				return;
			// The search dialog is created once and reused afterwards with its field emptied.
			case 33:
				if (inputDialog == null) {
					inputDialog = new Dialog();
					inputDialog.openInput(Strings.searchPrompt, new Button(Strings.ok, 34, this), false, Strings.search);
				} else {
					inputDialog.inputField.setText("");
				}
				GameState.showWindow(inputDialog);
				return;
			case 34:
				Network.getInstance().send((byte) 0, inputDialog.inputField.getText());
				return;
			case 35:
				if (target != null) {
					Network.getInstance().send((byte) 6, target.id, target.unitType, 0, "");
					return;
				}
				break;
			// In avatar mode this shows the avatar option menu. With login type 1 it only shows a
			// message; otherwise it opens the account input dialog, whose confirm button is
			// menuCopy (action 37).
			case 36:
				if (GameState.isAvatarMode()) {
					openAvatarMenu();
					return;
				} else {
					GameScreen2 self = this;
					if (GameState.loginType == 1) {
						GameState.showMessage(Strings.accountUnavailable);
						break;
					} else {
						self.accountDialog = GameState.createInputDialog(Strings.accountPrompt, Strings.account, self.menuCopy);
						GameState.showWindow(self.accountDialog);
						return;
					}
				}
			// Sends a password change from the first two fields, and only when there are at least
			// two; the sent message shows in either case.
			case 37: {
				if (accountDialog.inputFields != null) {
					String[] fieldTexts = new String[accountDialog.inputFields.length];
					for (int i2 = 0; i2 < accountDialog.inputFields.length; i2++) {
						fieldTexts[i2] = accountDialog.inputFields[i2].getText();
					}
					if (fieldTexts.length >= 2) {
						Network.getInstance().changePassword(fieldTexts[0], fieldTexts[1]);
					}
				}
				GameState.showMessage(Strings.accountSent);
				return;
			}
			case 38:
				GameState.showMenu(Strings.backTitle, menuItemAlt, true);
				return;
			case 39: {
				ObjectList list;
				(list = new ObjectList()).add(GameState.mainScreen.menuExit);
				list.add(GameState.mainScreen.menuStore);
				GameState.popupMenu.show(list, 2, Strings.more);
				return;
			}
			// Unless clanState is 1, this sends a clan request and resets the state to 0. With
			// state 1 it opens the clan item panel, creating it on first use.
			case 40:
				if (Player.clanState != 1) {
					Network.getInstance().send((byte) 9, "", 0, (byte) 0);
					GameState.showMessage(Strings.clanRequestSent, true);
					Player.clanState = 0;
					return;
				} else if (game.actorData != null) {
					if (GameState.itemPanel == null) {
						GameState.itemPanel = new ItemPanel(game.actorData);
					}
					GameState.itemPanel.open(this);
					return;
				}
				break;
			case 41:
				if (target != null) {
					Network.getInstance().send((byte) 10, "", target.id, (byte) 0);
					return;
				}
				break;
			case 42:
				if (target != null && target.actorData != null) {
					Network.getInstance().send((byte) 11, "", target.actorData.clanId, (byte) 0);
					return;
				}
				break;
			case 43:
				showGrid = !showGrid;
				return;
			case 44:
				Network.getInstance().setOption((byte) 0, (byte) param);
				return;
			case 45:
				Network.getInstance().setOption((byte) 1, (byte) param);
				return;
			// Shows the decoded info only when it is longer than 10 characters; a failed decode
			// leaves the empty string, which falls through to the no-info message.
			case 46: {
				String s = "";
				try {
					s = GameMidlet.decode(GameMidlet.getInfo());
				} catch (Exception e) {}
				if (s != null && s.length() > 10) {
					GameState.showMessage(s);
					return;
				}
				GameState.showMessage(Strings.noInfo);
				return;
			}
			// Requests info for the first unit in the list that is not the player, and only for
			// that one.
			case 47:
				for (int i2 = 0; i2 < players.size(); i2++) {
					Unit unit;
					if ((unit = (Unit) players.get(i2)) != game) {
						String name = unit.playerName;
						Network.getInstance().requestPlayerInfo(name);
						return;
					}
				}
				return;
			// No uniforms shows a message, and exactly one is unequipped. With more than one,
			// uniforms with dirty 0 are unequipped and the others only get dirty cleared back to
			// 0.
			case 48:
				if (Player.uniforms.size() == 0) {
					GameState.showMessage(Strings.noUniform);
					return;
				} else if (Player.uniforms.size() == 1) {
					for (int i2 = 0; i2 < Player.uniforms.size(); i2++) {
						((SlotGroup) Player.uniforms.get(i2)).unequip();
					}
					return;
				} else {
					for (int i2 = 0; i2 < Player.uniforms.size(); i2++) {
						SlotGroup group;
						if ((group = (SlotGroup) Player.uniforms.get(i2)).dirty == 0) {
							group.unequip();
						} else {
							group.dirty = 0;
						}
					}
					return;
				}
			case 49: {
				ObjectList list;
				if (Settings.sceneType == 10) {
					list = buildQuickChatMenu();
				} else {
					list = buildTitleMenu();
				}
				GameState.popupMenu.show(list, 2, Settings.sceneType == 10 ? Strings.quickChat : Strings.titlesLabel);
				return;
			}
			// Uses channel 3, or channel 4 when Player.maxClass is 0. The line is also inserted at
			// the top of the local chat log, so the sender sees it at once.
			case 50: {
				int chatChannel = 3;
				if (Player.maxClass == 0) {
					chatChannel = 4;
				}
				Network.getInstance().send((byte) 2, (byte) param, (byte) chatChannel, game.name);
				ChatLine msg = new ChatLine(new StringBuffer(String.valueOf(game.name)).append(": ").append(Strings.quickChats[param]).toString(),
					(byte) chatChannel);
				Cursor.chatLog.insertAt(msg, 0);
				return;
			}
			// The title index is bounds-checked before it is used as both the display name and the
			// command text.
			case 51:
				if (param >= 0 && param < Strings.titles.length) {
					game.displayName = Strings.titles[param];
					Network.getInstance().sendCommand(Strings.titles[param]);
					return;
				}
				break;
			case 52:
				if (target != null) {
					Network.getInstance().sendFriendRequest(PacketHandler.friendType, target.id, target.unitType);
					return;
				}
				break;
			// Sends the chat lock command followed by the target's name.
			case 53:
				if (target != null) {
					Network.getInstance().sendCommand(new StringBuffer("ops lockchat ").append(target.playerName).toString());
					return;
				}
				break;
			case 54:
				if (target != null) {
					Network.getInstance().send((byte) 0, target.id, (byte) param);
					return;
				}
				break;
			case 55:
				musicOn = !musicOn;
				ResourceLoader.saveMusic();
				return;
			case 56:
				if (param >= 0 && param < GameMidlet.optionValues.length) {
					return;
				}
				break;
			case 57: {
				FilterScreen filter;
				(filter = new FilterScreen()).init();
				GameState.showWindow(filter);
				return;
			}
			case 58:
				if (target != null) {
					Network.getInstance().sendFriendRequest((byte) 2, target.id, target.unitType);
					return;
				}
				break;
			case 59:
				Network.getInstance().sendShortcut((byte) -91, (byte) 0);
				return;
			case 60:
				effectsOn = !effectsOn;
				return;
			case 61:
				chatOn = !chatOn;
				break;
			default:
				break;
		}
	}
	/**
	 * One button per option label, all on action 56, with the label index as param.
	 */
	private void openAvatarMenu() {
		ObjectList list = new ObjectList();
		for (int i = 0; i < GameMidlet.optionLabels.length; i++) {
			Button button;
			(button = new Button(GameMidlet.optionLabels[i], 56, i, this)).setAnimationFrames(Widget.avatarSprites, 1, 7, 2);
			list.add(button);
		}
		GameState.popupMenu.show(list, 2, Strings.account);
	}
	/**
	 * Button i carries param i, which action 50 uses to index the same quickChats array.
	 */
	private ObjectList buildQuickChatMenu() {
		ObjectList list = new ObjectList();
		for (int i = 0; i < Strings.quickChats.length; i++) {
			list.add(new Button(Strings.quickChats[i], 50, i, this));
		}
		return list;
	}
	/**
	 * Button i carries param i, which action 51 checks against and reads from Strings.titles.
	 */
	private ObjectList buildTitleMenu() {
		ObjectList list = new ObjectList();
		for (int i = 0; i < Strings.titles.length; i++) {
			list.add(new Button(Strings.titles[i], 51, i, this));
		}
		return list;
	}
	/**
	 * Rebuilds the toggles menu from the current flags on every call, so the checkbox labels
	 * always match the state. The auto pickup and auto attack buttons are created anew, while
	 * grid, sound, effects and others reuse fields and only relabel them.
	 */
	private ObjectList buildSkillMenu() {
		ObjectList list = new ObjectList();
		menuSettingsAlt = new Button(new StringBuffer(String.valueOf(Strings.checkOff)).append(Strings.autoPickup).toString(), 25, this);
		if (Player.autoTarget) {
			menuSettingsAlt.label = new StringBuffer(String.valueOf(Strings.checkOn)).append(Strings.autoPickup).toString();
			menuSettingsAlt.checked = true;
		}
		menuAutoSkillAlt = new Button(new StringBuffer(String.valueOf(Strings.checkOff)).append(Strings.autoAttack).toString(), 18, this);
		if (Player.autoAttack) {
			menuAutoSkillAlt.label = new StringBuffer(String.valueOf(Strings.checkOn)).append(Strings.autoAttack).toString();
			menuAutoSkillAlt.checked = true;
		}
		if (showGrid) {
			menuOption.label = new StringBuffer(String.valueOf(Strings.checkOn)).append(Strings.grid).toString();
		} else {
			menuOption.label = new StringBuffer(String.valueOf(Strings.checkOff)).append(Strings.grid).toString();
		}
		list.add(new Button(Strings.toggles, 19, this));
		list.add(menuAutoSkillAlt);
		list.add(menuSettingsAlt);
		list.add(menuVibrate);
		list.add(menuOption);
		// When outfitHidden is 0 the outfit line shows checkOn and carries param 1; otherwise it
		// shows checkOff with param 0. Action 44 passes that param to setOption(0, ...), and the
		// pet line does the same for action 45.
		menuFullscreen = new Button(new StringBuffer(String.valueOf(Strings.checkOn)).append(Strings.outfit).toString(), 44, 1, this);
		if (game.outfitHidden != 0) {
			menuFullscreen = new Button(new StringBuffer(String.valueOf(Strings.checkOff)).append(Strings.outfit).toString(), 44, 0, this);
		}
		// The pet line appears only when a pet index is set, that is, when it is 0 or above.
		if (Player.petIndex >= 0) {
			menuZoom = new Button(new StringBuffer(String.valueOf(Strings.checkOn)).append(Strings.pet).toString(), 45, 1, this);
			if (game.petHidden != 0) {
				menuZoom = new Button(new StringBuffer(String.valueOf(Strings.checkOff)).append(Strings.pet).toString(), 45, 0, this);
			}
			list.add(menuZoom);
		}
		list.add(menuFullscreen);
		if (musicOn) {
			menuMusic.label = new StringBuffer(String.valueOf(Strings.checkOn)).append(Strings.sound).toString();
		} else {
			menuMusic.label = new StringBuffer(String.valueOf(Strings.checkOff)).append(Strings.sound).toString();
		}
		list.add(menuMusic);
		if (effectsOn) {
			menuAutoSkill.label = new StringBuffer(String.valueOf(Strings.checkOn)).append(Strings.effects).toString();
		} else {
			menuAutoSkill.label = new StringBuffer(String.valueOf(Strings.checkOff)).append(Strings.effects).toString();
		}
		list.add(menuAutoSkill);
		if (chatOn) {
			menuAutoItem.label = new StringBuffer(String.valueOf(Strings.checkOn)).append(Strings.others).toString();
		} else {
			menuAutoItem.label = new StringBuffer(String.valueOf(Strings.checkOff)).append(Strings.others).toString();
		}
		list.add(menuAutoItem);
		return list;
	}
	/**
	 * Replaces the open popup's items, so that a toggle shows its new state without the menu
	 * closing.
	 */
	public final void refreshMenu() {
		GameState.popupMenu.setItems(buildSkillMenu());
	}
	/**
	 * Soft keys are refreshed first. The party button appears only with a party, and the clan
	 * button only with actor data; the quest label follows the scene type, as action 49 does.
	 */
	public final ObjectList buildMainMenu() {
		game.updateCommands();
		ObjectList list;
			(list = new ObjectList()).add(menuSettings);
			list.add(menuSound);
			list.add(menuMail);
			menuQuest.label = Settings.sceneType == 10 ? Strings.quickChat : Strings.titlesLabel;
			list.add(menuQuest);
			list.add(menuEffectSetting);
			list.add(menuHide);
			list.add(menuCheer);
			if (Player.party.size() > 0) {
				list.add(menuTitle);
			}
			if (game.actorData != null) {
				list.add(menuBattle);
			}
			list.add(menuCancel);
			list.add(menuGroup);
			list.add(menuEmote2);
			list.add(menuTrade);
			return list;
	}
	public final void paint(GfxContext c) {
		// Screen shake: shakeTime over 100 shakes only vertically, and 101 is zeroed so that the
		// decrement leaves it negative and the shake ends. Values 1 to 100 shake both axes and
		// last that many frames, so 5 gives five frames.
		shakeX = 0;
		shakeY = 0;
		if (Settings.shakeTime > 0) {
			if (Settings.shakeTime > 100) {
				shakeY = MathUtils.randomNonZero(3);
				if (Settings.shakeTime == 101) {
					Settings.shakeTime = 0;
				}
			} else {
				shakeY = MathUtils.randomNonZero(3);
				shakeX = MathUtils.randomRange(0, 2);
			}
			Settings.shakeTime--;
		}
		// After these two translates, world coordinates draw relative to the camera. Screen-fixed
		// shapes add the camera x and y back, as the backdrop rectangles below do.
		c.translate(shakeX, shakeY);
		c.translate(-GameScreen.currentScreen.x, -GameScreen.currentScreen.y);
		// Rain mode backdrop: bands centred at three quarters of the canvas height. With height
		// 240 and barHeight 40, the centre is 180, the outer band covers 140 to 220 and the inner
		// band 160 to 200. The 8-pixel edges cover 132 to 140 and 220 to 228, the 4-pixel edges
		// 128 to 132 and 228 to 232, and lines fall every 12 pixels from 128.
		if (gameMode != 0) {
			GameScreen2 self = this;
			c.setColor(-13499120);
			c.fillRect(GameScreen.currentScreen.x, GameScreen.currentScreen.y, GameCanvas.canvasWidth, GameCanvas.canvasHeight);
			c.setColor(-697986);
			c.fillRect(GameScreen.currentScreen.x, GameScreen.currentScreen.y + GameCanvas.canvasHeight / 4 * 3 - barHeight, GameCanvas.canvasWidth, barHeight << 1);
			c.setColor(-690283);
			c.fillRect(GameScreen.currentScreen.x, GameScreen.currentScreen.y + GameCanvas.canvasHeight / 4 * 3 - barHeight / 2, GameCanvas.canvasWidth, barHeight);
			c.setColor(-3534275);
			c.fillRect(GameScreen.currentScreen.x, GameScreen.currentScreen.y + GameCanvas.canvasHeight / 4 * 3 - barHeight - 8, GameCanvas.canvasWidth, 8);
			c.fillRect(GameScreen.currentScreen.x, GameScreen.currentScreen.y + GameCanvas.canvasHeight / 4 * 3 + barHeight, GameCanvas.canvasWidth, 8);
			c.setColor(-5238730);
			c.fillRect(GameScreen.currentScreen.x, GameScreen.currentScreen.y + GameCanvas.canvasHeight / 4 * 3 - barHeight - 12, GameCanvas.canvasWidth, 4);
			c.fillRect(GameScreen.currentScreen.x, GameScreen.currentScreen.y + GameCanvas.canvasHeight / 4 * 3 + barHeight + 8, GameCanvas.canvasWidth, 4);
			c.setColor(-814166);
			for (int i = GameCanvas.canvasHeight / 4 * 3 - barHeight - 12; i < GameCanvas.canvasHeight / 4 * 3 + barHeight + 12; i += 12) {
				c.fillRect(GameScreen.currentScreen.x, GameScreen.currentScreen.y + i, GameCanvas.canvasWidth, 1);
			}
			// Only drops with variant 0 or 1 show. initParticle draws the variant from 4 values
			// inside the band and from 10 outside, so drops inside the band show more often.
			for (int i = 0; i < rainDrops.size(); i++) {
				Particle particle;
				if ((particle = (Particle) rainDrops.get(i)).variant <= 1) {
					c.setColor(particle.color);
					c.fillRect(GameScreen.currentScreen.x + particle.x - particle.width / 2, GameScreen.currentScreen.y + particle.y - particle.height / 2, particle.width,
							particle.height);
				}
			}
			// Only the player's own effects draw here: layer -1 before the units, and layers 0 and
			// up after them. Between them come only highlighted units and the player.
			for (int i = 0; i < effects.size(); i++) {
				Actor actor;
				if ((actor = (Actor) effects.get(i)) != null && actor.owner != null && actor.owner == GameScreen2.game && actor.layer == -1
						&& !actor.disposed && !actor.finished) {
					actor.paint(c);
				}
			}
			MathUtils.sortUnits(players);
			for (int i = 0; i < players.size(); i++) {
				Unit unit;
				if (!(unit = (Unit) players.get(i)).removed && (unit.highlighted || unit == GameScreen2.game)) {
					unit.paint(c);
				}
			}
			for (int i = 0; i < effects.size(); i++) {
				Actor actor;
				if ((actor = (Actor) effects.get(i)) != null && actor.owner != null && actor.owner == GameScreen2.game && actor.layer >= 0
						&& !actor.disposed && !actor.finished) {
					actor.paint(c);
				}
			}
		} else if (Settings.inScene) {
			// Normal world drawing, back to front: boss actors, layers 0 and 1, tiles, fade,
			// overlay, hit sparks, markers, layer 2, back effects, then the depth merge of units
			// and layer 3.
			GameScreen2 self = this;
			if (GameState.mapOverlay != null) {
				GameState.mapOverlay.paintBack(c);
			}
			// Boss actors draw behind the map and are given the camera x.
			for (int i = 0; i < bigBossList.size(); i++) {
				((Actor) bigBossList.get(i)).paint(c, GameScreen.currentScreen.x);
			}
			paintLayer(c, 0);
			paintLayer(c, 1);
			GameState.map.paint(c);
			// Map size is in tiles of 24 pixels, so a full-map fade covers columns times 24 by
			// rows times 24.
			if (self.fadeFullMap) {
				c.fillRectColor(0, 0, GameState.map.columns * 24, GameState.map.rows * 24, self.fadeColor);
			} else if (self.fadeWidth > 0) {
				c.fillOutside(self.fadeX, self.fadeY, self.fadeWidth, self.fadeHeight, self.fadeColor);
			}
			if (GameState.mapOverlay != null) {
				GameState.mapOverlay.paintFront(c);
			}
			if (secondTween != null) {
				secondTween.paintBack(c);
			}
			// Spark sprite frame is style times 3 plus frame, so style 1 at frame 2 draws frame 5.
			for (int i = 0; i < hitEffects.size(); i++) {
				Particle particle;
				if ((particle = (Particle) hitEffects.get(i)).kind == 0) {
					Widget.hitSprites.drawFrame(particle.style * 3 + particle.frame, particle.x, particle.y, particle.variant, 3, c);
				}
			}
			Cursor.paintMarkers(c);
			// In scene type 10, each special, unhidden unit gets a marker image drawn twice:
			// mirrored (transform 2) on the right and plain on the left of its draw point. The
			// image loads on first use.
			if (Settings.sceneType == 10 && !GameState.lowGraphics) {
				for (int i = 0; i < players.size(); i++) {
					Unit unit;
					if ((unit = (Unit) players.get(i)).isSpecial() && !unit.markerHidden) {
						if (Cursor.markerImage == null) {
							(Cursor.markerImage = Bitmap.load("/interface/lol11.png")).prepare();
						}
						c.drawRegion(Cursor.markerImage, 0, 0, Cursor.markerImage.width, Cursor.markerImage.height, 0, unit.drawX - Cursor.markerImage.width / 2, unit.drawY, 3);
						c.drawRegion(Cursor.markerImage, 0, 0, Cursor.markerImage.width, Cursor.markerImage.height, 2, unit.drawX + Cursor.markerImage.width / 2, unit.drawY, 3);
					}
				}
			}
			paintLayer(c, 2);
			if (effectsOn) {
				for (int i = 0; i < effects.size(); i++) {
					Actor actor;
					if ((actor = (Actor) effects.get(i)) != null
							&& (effectsOn || actor.source != null && actor.source.id == GameScreen2.game.id)
							&& actor.layer == -1 && !actor.disposed && !actor.finished) {
						actor.paint(c);
					}
				}
				for (int i = 0; i < particles.size(); i++) {
					EffectPlayer effectPlayer;
					if ((effectPlayer = (EffectPlayer) particles.get(i)) != null) {
						effectPlayer.drawAll(c);
					}
				}
			}
			// Units are sorted and both cursors reset before the merge. Both sentinels sit at y
			// 10000, so an exhausted list never wins while map positions stay below that.
			MathUtils.sortUnits(players);
			self.playerIdx = 0;
			self.objectIdx = 0;
			self.defaultUnit.y = 10000;
			fallbackItem.y = 10000;
			// merge units and map objects of layer 3 in depth order
			while (self.playerIdx < players.size() || self.objectIdx < Settings.layers[3].size()) {
				try {
					self.currentUnit = self.defaultUnit;
					currentRenderable = fallbackItem;
					if (self.playerIdx < players.size()) {
						self.currentUnit = (Unit) players.get(self.playerIdx);
					}
					if (self.objectIdx < Settings.layers[3].size()) {
						currentRenderable = (Renderable) Settings.layers[3].get(self.objectIdx);
					}
					// A type 1 object is drawn before the unit once the unit's foot line
					// reaches its y. Other objects also need Settings.depthOffset added before the
					// unit counts as in front. If they are equal, the object paints first.
					if (currentRenderable != null
							&& (currentRenderable.type == 1 || self.currentUnit.y + self.currentUnit.footOffset >= currentRenderable.y
									+ Settings.depthOffset)
							&& (currentRenderable.type != 1 || self.currentUnit.y + self.currentUnit.footOffset >= currentRenderable.y)) {
						self.objectIdx++;
						if (currentRenderable.isVisible()) {
							currentRenderable.paint(c);
						}
						continue;
					}
					// The unit is consumed. A null layer entry is skipped in the same step, since
					// no comparison can choose it.
					self.playerIdx++;
					if (currentRenderable == null) {
						self.objectIdx++;
					}
					Unit current = self.currentUnit;
					// With low graphics, a unit that is not the focus and stands 120 or more from
					// the player is drawn with paintFar.
					if ((!GameState.lowGraphics ? 0 : current == null ? 0 : focus != null && current == focus ? 0 : Unit.distanceBetween(
							current.x, current.y, GameScreen2.game.x, GameScreen2.game.y) < 120 ? 0 : 1) != 0) {
						self.currentUnit.paintFar(c);
						continue;
					}
					// Units off screen are skipped unless special. Other players' type 0 units use
					// paintSimple while chatOn is off.
					if (isVisible(self.currentUnit)) {
						if (self.currentUnit.id != GameScreen2.game.id && self.currentUnit.unitType == 0 && !chatOn) {
							self.currentUnit.paintSimple(c);
							continue;
						}
						self.currentUnit.paint(c);
					}
				} catch (Exception e) {}
			}
			if (overlayTween != null) {
				overlayTween.paintFront(c);
			}
			// Arrow hints bob along their direction: the offset is tick mod 6 times dirX and dirY,
			// so at tick 14 it is 2 steps. The label moves with the arrow.
			for (int i = 0; i < Settings.arrows.size(); i++) {
				Particle particle = (Particle) Settings.arrows.get(i);
				c.drawRegion(Widget.arrowImage, 0, 0, 12, 16, Settings.arrowTransforms[particle.side], particle.x + GameState.tick % 6 * particle.dirX,
						particle.y + GameState.tick % 6 * particle.dirY, 3);
				Widget.drawText(c, particle.text, particle.left + GameState.tick % 6 * particle.dirX, particle.top + GameState.tick % 6
						* particle.dirY, particle.align);
			}
			// Front pass: layer 0 effects, the EffectPlayers' alternate pass, then floating
			// numbers of layer 0 and then layer 1, so layer 1 numbers overlap.
			if (effectsOn) {
				for (int i = 0; i < effects.size(); i++) {
					Actor actor;
					if ((actor = (Actor) effects.get(i)) != null
							&& (effectsOn || actor.source != null && actor.source.id == GameScreen2.game.id)
							&& actor.layer == 0 && !actor.disposed && !actor.finished) {
						actor.paint(c);
					}
				}
				for (int i = 0; i < particles.size(); i++) {
					EffectPlayer effectPlayer;
					if ((effectPlayer = (EffectPlayer) particles.get(i)) != null) {
						effectPlayer.drawAltAll(c);
					}
				}
				for (int i = 0; i < GameScreen2.numbers.size(); i++) {
					Actor actor;
					if ((actor = (Actor) GameScreen2.numbers.get(i)) != null && actor.layer == 0 && !actor.disposed && !actor.finished) {
						actor.paint(c);
					}
				}
				for (int i = 0; i < GameScreen2.numbers.size(); i++) {
					Actor actor;
					if ((actor = (Actor) GameScreen2.numbers.get(i)) != null && actor.layer == 1 && !actor.disposed && !actor.finished) {
						actor.paint(c);
					}
				}
			}
			// The boss screen and layers 4 and 5 draw above the units, followed by layer 1
			// effects.
			if (GameState.bossScreen != null) {
				GameState.bossScreen.paint(c);
			}
			paintLayer(c, 4);
			paintLayer(c, 5);
			if (effectsOn) {
				for (int i = 0; i < effects.size(); i++) {
					Actor actor;
					if ((actor = (Actor) effects.get(i)) != null
							&& (effectsOn || actor.source != null && actor.source.id == GameScreen2.game.id)
							&& actor.layer == 1 && !actor.disposed && !actor.finished) {
						actor.paint(c);
					}
				}
			}
			// Only in normal view, and only when kind 1 is allowed: unit types 0 and 2 get the
			// focus marker, and types 0 and 1 get an HP bar unless the unit is in state 4.
			if (!isActionBlocked((byte) 1) && focus != null && screenState == 0) {
				if (focus.unitType == 0 || focus.unitType == 2) {
					focus.paintFocusMarker(c, focus.drawPhase, 1);
				}
				if (focus.state != 4 && (focus.unitType == 0 || focus.unitType == 1)) {
					focus.paintHpBar(c);
				}
			}
			// Unit popups draw unless kind 2 is blocked; the player's own popup is hidden while
			// the player is busy.
			if (!isActionBlocked((byte) 2)) {
				for (int i = 0; i < players.size(); i++) {
					Unit unit;
					if (((unit = (Unit) players.get(i)) != GameScreen2.game || !game.busy) && unit.popup != null) {
						unit.popup.paint(c);
					}
				}
			}
			Cursor.paintTexts(c, true);
			// HUD layers draw only while this screen is current; normal and spectator view each
			// get their own set.
			if (GameState.currentScreen == self) {
				if (screenState == 0) {
					if (Settings.sceneType != 3 && !isActionBlocked((byte) 1)) {
						Cursor.paintMiniMap(c);
					}
					GameState.paintDialogs(c);
					if (GameState.currentScreen == GameState.mainScreen && Settings.sceneType != 3 && !isActionBlocked((byte) 1)
							&& !GameState.popupMenu.isOpen && GameState.currentDialog == null && GameState.popupScreen == null) {
						Cursor.beginOffset(c, 0, 0);
						hud.paint(c);
						Cursor.endOffset(c);
					}
					// Scene type 3 replaces the status with a progress bar and Player.lastMessage
					// at an eighth of the canvas height.
					if (Settings.sceneType == 3) {
						Cursor.paintProgress(c, Settings.progressValue, Settings.progressMax, GameCanvas.centerX - 47, GameCanvas.canvasHeight / 8, 100,
								12, 15);
						Fonts.titleFont.drawString(c, Player.lastMessage, GameCanvas.centerX, GameCanvas.canvasHeight / 8 - 10, Fonts.CENTER);
					} else if (!isActionBlocked((byte) 1)) {
						// Outside battle this draws the status and info panel, with the compact
						// layout turning off the info flag; in battle it draws the versus panel.
						if (!inBattle) {
							Cursor.paintStatus(c);
							boolean z = true;
							if (GameState.compact) {
								z = false;
							}
							Cursor.paintInfo(c, 3, 3 + scrollOffset, z, Fonts.menuFont);
						} else {
							Cursor.paintVersus(c, GameScreen2.game, pendingUnit);
						}
					}
				} else if (GameState.currentScreen == GameState.mainScreen && !GameState.popupMenu.isOpen
						&& GameState.currentDialog == null) {
					GameState.paintDialogs(c);
					Cursor.paintSpectator(c);
					if (GameState.isWeb) {
						super.drawStatus(c);
					}
				}
				Cursor.paintNotices(c);
				GameState.paintDialogs(c);
				if (!isActionBlocked((byte) 1)) {
					hud.paintOverlay(c);
				}
				if (GameState.currentDialog == null && GameState.activeDialog == null && GameState.windowScreen == null && GameState.popupScreen == null && !GameState.popupMenu.isOpen) {
					if (GameState.isWeb) {
						self.drawStatus(c);
					} else {
						self.drawSoftKeys(c);
					}
				}
				if (Cursor.activePopup == null) {
					Cursor.paintInfo(c, GameCanvas.centerX - Cursor.infoWidth / 2, 0 + scrollOffset, false, Cursor.infoStyle);
				}
				// Boss panels at the right edge, one per boss actor, at the actor's y plus
				// scrollOffset. Name and icon go on top, with the HP bar 13 pixels lower and the
				// MP bar 5 pixels below that, both 44 wide and centred.
				if (!isActionBlocked((byte) 1)) {
					for (int i = 0; i < bigBossList.size(); i++) {
						Actor effect = (Actor) bigBossList.get(i);
						int panelY = effect.y + scrollOffset;
						int panelX = GameCanvas.canvasWidth - effect.width - 2;
						int nameWidth = Fonts.titleFont.width(effect.name);
						Widget.drawPanel(c, panelX, panelY - 1, effect.width, 26);
						// The icon cycles every 3 ticks over frames 12 to 14 in state 0 and 15 to
						// 17 otherwise; at tick 10 the offset is 10/3 mod 3 = 0, giving frame 12
						// or 15.
						if (effect.state == 0) {
							Widget.iconSprites.drawFrame(12 + GameState.tick / 3 % 3, panelX + effect.width / 2 - nameWidth / 2 - 4, panelY + 6, 0, 3, c);
						} else {
							Widget.iconSprites.drawFrame(15 + GameState.tick / 3 % 3, panelX + effect.width / 2 - nameWidth / 2 - 4, panelY + 6, 0, 3, c);
						}
						Widget.drawText(c, effect.name, panelX + effect.width / 2 + 6, panelY, Fonts.CENTER);
						panelY += 13;
						Cursor.paintBar(c, (byte) 1, effect.hp, effect.maxHp, panelX + (effect.width - 44) / 2, panelY, 10, 4, 44, -1,
								false, 0, false, 0);
						panelY += 5;
						Cursor.paintBar(c, (byte) 2, effect.mp, effect.maxMp, panelX + (effect.width - 44) / 2, panelY, 10, 4, 44, -1,
								false, 0, false, 0);
					}
				}
			}
		} else {
			// Non-map scenes: pets for type 5, the event scene for type 8 and the tutorial for
			// type 12.
			if (Settings.sceneType == 5) {
				Pet.paintScene(c);
			}
			if (Settings.sceneType == 8) {
				EventScene.paint(c);
			}
			if (Settings.sceneType == 12) {
				Tutorial.paint(c);
			}
		}
		// The HUD top layer and the text constants draw last in every mode, above everything else.
		hud.paintTop(c);
		TextConstants.paintAll(c);
	}
	/**
	 * True for units on screen, and for special units even when they are off screen.
	 */
	private static boolean isVisible(Unit unit) {
		if (unit == null) {
			return false;
		} else {
			if (Unit.isOnScreen(unit)) {
				return true;
			} else {
				if (unit.isSpecial()) {
					return true;
				}
				return false;
			}
		}
	}
	/**
	 * Paints a layer's visible objects in list order, which sortLayer keeps by y. It also leaves
	 * currentRenderable pointing at the last object.
	 */
	private static void paintLayer(GfxContext c, int layer) {
		for (int i1 = 0; i1 < Settings.layers[layer].size(); i1++) {
			if ((currentRenderable = (Renderable) Settings.layers[layer].get(i1)).isVisible()) {
				currentRenderable.paint(c);
			}
		}
	}
	/**
	 * A key pressed in the world goes first to the image board, which takes it while it is shown. A key
	 * ends touch mode: the soft keys are set for keys at once, so fire runs the target's command.
	 */
	public final void onKeyPress(int key) {
		BoardScreen.onKeyPress(key);
		if (game != null) {
			game.refreshSoftKeys();
		}
	}

	/**
	 * Per-frame world step; it sends the periodic update first in every scene. In non-map scenes
	 * it only runs that scene, plus the move queue for types 8 and 12.
	 */
	public final void onUpdate() {
		CommandState.sendPeriodicUpdate();
		if (!Settings.inScene) {
			GameScreen2 self = this;
			if (Settings.sceneType == 5) {
				Pet.updateScene();
			}
			if (Settings.sceneType == 8) {
				EventScene.update();
				// Scene 8 drains the move queue like the world does, so that queued moves are
				// applied there too.
				while (0 < objMoves.size()) {
					FloatingLabel2 queuedMove;
					if (!(queuedMove = (FloatingLabel2) objMoves.get(0)).done) {
						applyMove(queuedMove);
					}
					objMoves.remove(0);
				}
			}
			if (Settings.sceneType == 12) {
				Tutorial.update();
				while (0 < objMoves.size()) {
					FloatingLabel2 queuedMove;
					if (!(queuedMove = (FloatingLabel2) objMoves.get(0)).done) {
						applyMove(queuedMove);
					}
					objMoves.remove(0);
				}
				return;
			}
			return;
		}
		// The boss screen and boss actors update before units, so their state is current for this
		// frame.
		if (GameState.bossScreen != null) {
			GameState.bossScreen.update();
		}
		for (int i = 0; i < bigBossList.size(); i++) {
			((Actor) bigBossList.get(i)).update();
		}
		// The alert keeps updating until its timer falls to -5 or below.
		if (Cursor.alertTimer > -5) {
			Cursor.updateAlert();
		}
		if (GameState.mapOverlay != null) {
			GameState.mapOverlay.update();
			GameState.mapOverlay.step();
		}
		// Layer 3 objects of type 1 advance their own animation here.
		for (int i = 0; i < Settings.layers[3].size(); i++) {
			Renderable renderable;
			if ((renderable = (Renderable) Settings.layers[3].get(i)).type == 1 || renderable.type == 1) {
				renderable.update();
			}
		}
		// Moves are always taken from the front, and entries marked done by markMoveDone are
		// discarded unapplied.
		while (0 < objMoves.size()) {
			FloatingLabel2 queuedMove;
			if (!(queuedMove = (FloatingLabel2) objMoves.get(0)).done) {
				applyMove(queuedMove);
			}
			objMoves.remove(0);
		}
		try {
			// Drains queued item packets in FIFO order. A packet whose unit is unknown, or is far
			// away in low detail, is dropped, since its unit has already been read from it. While
			// disconnected, nothing drains.
			while (0 < objFires.size()) {
				Packet packet = (Packet) objFires.get(0);
				try {
					Unit caster;
					if (!GameplayScreen.connected) {
						break;
					}
					if ((caster = Unit.find(packet.getInputStream().readShort(), packet.getInputStream().readByte())) == null
							|| GameState.lowGraphics && GameScreen2.game != caster
							&& Unit.distanceBetween(GameScreen2.game.x, GameScreen2.game.y, caster.x, caster.y) >= 240) {
						objFires.remove(0);
						continue;
					}
					// The flash starts only when no HP bar was showing; every packet keeps the bar
					// up for 150 ticks.
					if (caster.hpBarTimer <= 0) {
						caster.flashTimer = 20;
					}
					caster.hpBarTimer = 150;
					caster.hp = packet.getInputStream().readInt();
					caster.mp = packet.getInputStream().readInt();
					short effectId = packet.getInputStream().readShort();
					byte entryCount;
					// With no entries, HP and MP are already updated but no effect is played.
					if ((entryCount = packet.getInputStream().readByte()) <= 0) {
						objFires.remove(0);
						continue;
					}
					// Per entry the packet holds: target id (short), target type (byte), rangeMin
					// (int), cost (int, present only when packet flags are 0), rangeMax (int), a
					// value count (byte), then one short triple per value.
					ObjectList list = new ObjectList();
					for (int i = 0; i < entryCount; i++) {
						short targetId = packet.getInputStream().readShort();
						byte targetType = packet.getInputStream().readByte();
						SkillData skill = new SkillData(targetId, targetType);
						int rangeMin = packet.getInputStream().readInt();
						int cost = 0;
						if (packet.flags == 0) {
							cost = packet.getInputStream().readInt();
						}
						int rangeMax = packet.getInputStream().readInt();
						byte valueCount = packet.getInputStream().readByte();
						skill.values = new int[valueCount];
						skill.bonusValues = new int[valueCount];
						skill.extraValues = new int[valueCount];
						for (int i2 = 0; i2 < valueCount; i2++) {
							skill.values[i2] = packet.getInputStream().readShort();
							skill.bonusValues[i2] = packet.getInputStream().readShort();
							skill.extraValues[i2] = packet.getInputStream().readShort();
						}
						skill.setRange(rangeMin, rangeMax, cost);
						list.add(skill);
					}
					caster.applySkill(new ItemStack((short) -1, effectId), list);
				} catch (Exception e) {}
				// Removing the packet after the catch drops a malformed one, so the next packets
				// are not held up behind it.
				objFires.remove(0);
			}
		} catch (Exception e) {}
		// Live units update and take their foot line (y plus footOffset) as the depth sort key.
		for (int i = 0; i < players.size(); i++) {
			Unit unit;
			if ((unit = (Unit) players.get(i)) != null && !unit.removed) {
				unit.update();
				unit.sortKey = unit.y + unit.footOffset;
				if (unit.unitType == 0) {
					if (isVisible(unit)) {
						unit.offscreenTicks = 0;
					} else if (unit != GameScreen2.game) {
						// An off-screen type 0 unit other than the player is marked removed after
						// 1000 consecutive unseen updates. Any frame on screen resets the count.
						unit.offscreenTicks++;
						if (unit.offscreenTicks >= 1000) {
							unit.removed = true;
						}
					}
					// The first other type 0 unit seen during battle becomes the versus opponent
					// until something resets it.
					if (inBattle && unit != GameScreen2.game && GameScreen2.pendingUnit == null) {
						GameScreen2.pendingUnit = unit;
					}
				}
			} else if (GameState.lowGraphics) {
				// With low graphics, removed or null units leave the list at once; i is stepped
				// back so that the next entry is not skipped.
				players.remove(i);
				i--;
			} else if (unit != null && unit.ghostTicks > 0) {
				// Otherwise a removed unit keeps updating while ghostTicks runs down. With 3 ticks
				// it updates three more times and is dropped on the fourth pass.
				unit.ghostTicks--;
				unit.update();
				unit.sortKey = unit.y + unit.footOffset;
			} else {
				players.remove(i);
				i--;
			}
		}
		// Each EffectPlayer advances one frame and leaves the list once its cycle is done.
		for (int i = 0; i < particles.size(); i++) {
			EffectPlayer effectPlayer;
			if ((effectPlayer = (EffectPlayer) particles.get(i)) != null) {
				effectPlayer.advanceFrame();
				if (effectPlayer.cycleDone) {
					particles.remove(i);
				}
			}
		}
		// Counts unfinished effects for the spawn cap. Finished ones stay in the list so that
		// their slots can be reused, while null or disposed ones are removed.
		visibleCount = 0;
		for (int i = 0; i < effects.size(); i++) {
			Actor actor;
			if ((actor = (Actor) effects.get(i)) != null && !actor.disposed) {
				if (!actor.finished) {
					visibleCount++;
					actor.update();
				}
			} else {
				effects.remove(i);
				i--;
			}
		}
		// Floating numbers follow the same keep, update and remove rules, but are not counted.
		for (int i = 0; i < GameScreen2.numbers.size(); i++) {
			Actor actor;
			if ((actor = (Actor) GameScreen2.numbers.get(i)) != null && !actor.disposed) {
				if (!actor.finished) {
					actor.update();
				}
			} else {
				GameScreen2.numbers.remove(i);
				i--;
			}
		}
		// When the idle countdown reaches 0 and the centre soft key is still the whisper button,
		// that key is cleared.
		if (idleTimer > 0 && --idleTimer == 0 && super.centerCommand == menuLoot) {
			super.centerCommand = null;
		}
		// Camera: a drag wins, then the follow camera in normal view, then the spectator target.
		// Maps 100 and 101 pass the boss flag to moveTo.
		if (dragging) {
			GameScreen.currentScreen.moveTo(dragStartX - dragOffsetX, dragStartY - dragOffsetY, isBigBossState());
		} else if (screenState == 0) {
			if (!paused) {
				boolean cameraPlaced = false;
				// While idle with other units present, the camera follows the first other unit, or
				// on map 59 the first type 1 unit. The target's x is centred and it sits two
				// thirds of the way down; with a 320 by 240 canvas the camera goes to x - 160, y -
				// 160.
				if (idleTimer > 0 && players.size() > 1) {
					for (int i1 = 0; i1 < players.size(); i1++) {
						Unit unit = (Unit) players.get(i1);
						if (GameState.map.mapId == 59) {
							if (unit.unitType == 1) {
								GameScreen.currentScreen.scrollTo(unit.x - GameCanvas.canvasWidth / 2, unit.y
										- (GameCanvas.canvasHeight / 3 << 1));
								cameraPlaced = true;
								break;
							}
						} else if (unit != GameScreen2.game) {
							GameScreen.currentScreen.scrollTo(unit.x - GameCanvas.canvasWidth / 2, unit.y
									- (GameCanvas.canvasHeight / 3 << 1));
							cameraPlaced = true;
							break;
						}
					}
					// The whisper button for the followed unit is created once per idle phase,
					// because enter nulls it. It becomes the placed centre soft key, except on map
					// 59.
					if (menuLoot == null && GameState.map.mapId != 59) {
						menuLoot = new Button(Strings.whisper, 47, this);
						GameState.mainScreen.centerCommand = GameState.mainScreen.menuLoot;
						GameState.mainScreen.menuLoot = Widget.placeButton(GameState.mainScreen.menuLoot, 0);
					}
				}
				if (!cameraPlaced) {
					// Scene type 7 puts the player four fifths of the way down (192 of 240)
					// instead of two thirds.
					if (Settings.sceneType == 7) {
						GameScreen.currentScreen.scrollTo(GameScreen2.game.x - GameCanvas.canvasWidth / 2,
								GameScreen2.game.y - (GameCanvas.canvasHeight / 5 << 2));
					} else {
						GameScreen.currentScreen.scrollTo(GameScreen2.game.x - GameCanvas.canvasWidth / 2,
								GameScreen2.game.y - (GameCanvas.canvasHeight / 3 << 1));
					}
				}
			}
		} else if (hoverUnit == null) {
			// Spectator view without a hover unit holds the drag position; with one, it follows
			// that unit the same way.
			GameScreen.currentScreen.moveTo(dragStartX - dragOffsetX, dragStartY - dragOffsetY, isBigBossState());
		} else {
			GameScreen.currentScreen.scrollTo(hoverUnit.x - GameCanvas.canvasWidth / 2,
					hoverUnit.y - (GameCanvas.canvasHeight / 3 << 1));
		}
		GameScreen.currentScreen.update();
		// A dead focus is dropped together with the centre soft key that acted on it.
		if (focus != null && focus.isDead()) {
			focus = null;
			super.centerCommand = null;
		}
		// The count is taken first, so effects queued while others start wait for the next update.
		// An effect whose start() returns false is discarded.
		int c = effectTams.size();
		for (int i = 0; i < c; i++) {
			Actor actor;
			if ((actor = (Actor) effectTams.get(0)).start()) {
				int index;
				// reuse the slot of an inactive effect when there is one
				if ((index = indexOfDead(effects)) == effects.size()) {
					effects.add(actor);
				} else {
					effects.insertAt(actor, index);
				}
			}
			effectTams.remove(0);
		}
		Cursor.updateMessages();
		Cursor.updateNotices();
		Cursor.updateTexts();
		if (overlayTween != null) {
			overlayTween.update();
		}
		if (secondTween != null) {
			secondTween.step();
		}
		for (int i = 0; i < hitEffects.size(); i++) {
			Particle particle = (Particle) hitEffects.get(i);
			Particle particle2 = particle;
			particle.age++;
			if (particle2.kind == 0) {
				// Spark timeline: frame 1 at four sixths of the lifetime and frame 2 at five
				// sixths, so lifetime 18 switches at ages 12 and 15.
				if (particle2.age == particle2.lifetime / 6 << 2) {
					particle2.frame = 1;
				}
				if (particle2.age == particle2.lifetime / 6 * 5) {
					particle2.frame = 2;
				}
				// A spark goes at its full lifetime when more than 20 exist; otherwise it goes at
				// one and a half lifetimes (27 for 18), or at age 100.
				if (particle2.age >= particle2.lifetime && hitEffects.size() > 20 || particle2.age > particle2.lifetime + particle2.lifetime / 2
						|| particle2.age >= 100) {
					hitEffects.remove(particle2);
					i--;
				}
			}
		}
		if (gameMode != 0) {
			for (int i = 0; i < rainDrops.size(); i++) {
				Particle particle;
				(particle = (Particle) rainDrops.get(i)).update();
				// A drop past the left edge respawns within a quarter width to the right of the
				// canvas, on row 5 plus i times 10 with jitter, and takes a new speed, size and
				// color.
				if (particle.x < -10) {
					particle.x = GameCanvas.canvasWidth + MathUtils.randomBelow(GameCanvas.canvasWidth / 4);
					particle.y = 5 + i * 10 + MathUtils.randomNonZero(4);
					initParticle(particle);
				}
			}
		}
		// The hint state ends after 50 frames in which this screen is current with no dialog open,
		// and then runs menuVibrate's action, 57.
		if (GameState.hintState == 1) {
			if (GameState.currentDialog == null && GameState.currentScreen == this) {
				idleCounter++;
			}
			if (idleCounter >= 50) {
				GameState.hintState = 0;
				GameState.mainScreen.menuVibrate.activate();
			}
		}
		int i;
		// Cache trimming is spread over a 4000-tick cycle: tick mod 4000 of 3999 frees group 1,
		// 1000 group 2, 2000 group 3 and 3000 group 4, while 2100 syncs players. Tick 6000 gives
		// 2000, which frees group 3.
		if ((i = GameState.tick % 4000) == 3999) {
			freeResources(1);
		} else if (i == 1000) {
			freeResources(2);
		} else if (i == 2000) {
			freeResources(3);
		} else if (i == 3000) {
			freeResources(4);
		} else if (i == 2100) {
			Network.getInstance().syncPlayers(players);
		}
		// While reloadTimer runs, a reloadCounter of 1000 forces a reload. When the timer steps
		// down to 10, the map reloads and every layer is re-sorted.
		if (PacketHandler.reloadTimer > 0) {
			if (Settings.reloadCounter == 1000) {
				Settings.reloadCounter = 0;
				GameState.map.reload();
			}
			if (--PacketHandler.reloadTimer == 10) {
				GameState.map.reload();
				for (int i1 = 0; i1 < Settings.layers.length; i1++) {
					sortLayer(Settings.layers[i1]);
				}
				return;
			}
		}
	}
	/**
	 * Caps new effects at 20 with low graphics and 100 otherwise, using the count from the last
	 * update, so effects spawned within one frame are not counted.
	 */
	private static boolean canSpawnEffect() {
		if (GameState.lowGraphics && visibleCount > 20 || visibleCount > 100) {
			return false;
		}
		return true;
	}
	/**
	 * Marks every queued type 0 move of the unit as done, so that the update drains it without
	 * applying it.
	 */
	public static void markMoveDone(short unitId, byte b) {
		for (int i = 0; i < objMoves.size(); i++) {
			FloatingLabel2 queuedMove = (FloatingLabel2) objMoves.get(i);
			if (unitId == queuedMove.id && queuedMove.unitType == 0) {
				queuedMove.done = true;
			}
		}
	}
	/**
	 * Frees one cache group: 0 or 1 trims the effect caches and disposes finished effects, 2 trims
	 * monster, NPC, resource and map caches, 3 trims number, icon, item and text caches, and 4
	 * trims the body part caches. Any other value only runs the collector.
	 */
	public static void freeResources(int i) {
		if (i == 0 || i == 1) {
			Resources.trimAll(EffectPlayer.cache, 120, false);
			Resources.trim(Resources.effectCache, 120, false);
			Resources.trim(Resources.skillCache, 120, false);
			Resources.trim(Resources.bulletCache, 120, false);
			// Finished effects are flagged disposed, so that the next update removes them from the
			// list.
			for (int i1 = 0; i1 < effects.size(); i1++) {
				Actor actor;
				if ((actor = (Actor) effects.get(i1)).finished) {
					actor.disposed = true;
				}
			}
		} else if (i != 0 && i != 2) {
			// Finished floating numbers are flagged disposed in the same way for group 3.
			if (i == 0 || i == 3) {
				Resources.trim(Resources.numberCache, 120, false);
				Resources.trim(Resources.iconCache, 120, false);
				Resources.trim(Resources.itemCache, 120, false);
				Resources.trim(Resources.textCache, 120, false);
				for (int i1 = 0; i1 < GameScreen2.numbers.size(); i1++) {
					Actor actor;
					if ((actor = (Actor) GameScreen2.numbers.get(i1)).finished) {
						actor.disposed = true;
					}
				}
			} else if (i == 0 || i == 4) {
				Resources.trim(Resources.hairCache, 120, false);
				Resources.trim(Resources.headCache, 120, false);
				Resources.trim(Resources.bodyCache, 120, false);
				Resources.trim(Resources.legCache, 120, false);
			}
		} else {
			Resources.trim(Resources.monsterCache, 120, false);
			Resources.trim(Resources.npcCache, 120, false);
			ResourceCache.evictStale(ResourceCache.entries, 240);
			Resources.trim(Resources.mapCache, 120, false);
		}
		System.gc();
	}
	/**
	 * Applies one queued move: it creates an unknown unit at the move point, or sends a known unit
	 * towards it once the move is far enough from its last server position.
	 */
	private static void applyMove(FloatingLabel2 queuedMove) {
		Unit known;
		if ((known = Unit.find(queuedMove.id, queuedMove.unitType)) == null) {
			// An unknown type 1 unit is created at the point as a Catalog, and its details are
			// requested.
			if (queuedMove.unitType == 1) {
				Unit created;
				players.add(created = new Catalog(queuedMove.id, queuedMove.x, queuedMove.y));
				Network.getInstance().sendRequest(queuedMove.id);
				created.lastUpdate = GameState.currentTime;
				return;
			}
			// Unknown types 0 and 2 get a PlayerShip facing randomly 0 or 2, and their data is
			// requested; other unknown types are ignored.
			if (queuedMove.unitType == 0 || queuedMove.unitType == 2) {
				Unit created;
				(created = new PlayerShip(queuedMove.id, queuedMove.unitType, "", queuedMove.x, queuedMove.y)).direction = MathUtils.randomBelow(2) == 0 ? 0 : 2;
				players.add(created);
				Network.getInstance().send(queuedMove.id);
				created.lastUpdate = GameState.currentTime;
				return;
			}
		} else if (Unit.distanceBetween(known.serverX, known.serverY, queuedMove.x, queuedMove.y) >= known.syncDistance) {
			// For the player, only the server position is updated and flagged, and the local
			// position is left to the player's own update.
			if (known == game) {
				known.serverX = queuedMove.x;
				known.serverY = queuedMove.y;
				known.positionDirty = true;
				return;
			}
			// Other units walk to the point unless they are in state 2 or 4 or have a task running. A
			// negative wanderTimer is replaced by 1 to 10 ticks, which staggers start times.
			if (known.state != 2 && known.state != 4 && known.activeAi == null) {
				if (known.wanderTimer < 0) {
					known.wanderTimer = GameState.tick % 10 + 1;
				}
				known.targetX = queuedMove.x;
				known.targetY = queuedMove.y;
			}
		}
	}
	/**
	 * Normal view passes input to the player. Spectator view pans 10 pixels per frame with keys 0
	 * to 3, one key per frame in that priority order, and key 0 raises dragOffsetX so that the
	 * camera moves left.
	 */
	public final void updateInput() {
		if (screenState == 0) {
			if (game != null) {
				game.handleInput();
			}
		} else {
			boolean panned = false;
			if (GameState.isKeyPressed(0)) {
				dragOffsetX += 10;
				panned = true;
			} else if (GameState.isKeyPressed(2)) {
				dragOffsetX -= 10;
				panned = true;
			} else if (GameState.isKeyPressed(1)) {
				dragOffsetY += 10;
				panned = true;
			} else if (GameState.isKeyPressed(3)) {
				dragOffsetY -= 10;
				panned = true;
			}
			// The pan that starts a drag only sets its origin, since startDrag zeroes the offset;
			// later pans are clamped to the map.
			if (panned) {
				dragTimer = 40;
				if (!dragging) {
					startDrag();
				} else {
					keepDragOnMap();
				}
			}
		}
		super.updateInput();
	}
	/** The first pan of the spectator view (a key or a drag, Cursor.handleSpectatorKeys) takes the camera as it stands for its origin. */
	static void startDrag() {
		dragStartX = GameScreen.currentScreen.x;
		dragStartY = GameScreen.currentScreen.y;
		dragOffsetX = 0;
		dragOffsetY = 0;
		dragging = true;
	}
	/**
	 * Clamps the drag so that the camera target stays within 0 to maxX and 0 to maxY. For example,
	 * origin 50 with offset 70 would give -20, so the offset becomes 50 and the camera sits at 0.
	 */
	static void keepDragOnMap() {
		if (dragStartX - dragOffsetX <= 0) {
			dragOffsetX = dragStartX;
		}
		if (dragStartX - dragOffsetX >= GameScreen.currentScreen.maxX) {
			dragOffsetX = dragStartX - GameScreen.currentScreen.maxX;
		}
		if (dragStartY - dragOffsetY <= 0) {
			dragOffsetY = dragStartY;
		}
		if (dragStartY - dragOffsetY >= GameScreen.currentScreen.maxY) {
			dragOffsetY = dragStartY - GameScreen.currentScreen.maxY;
		}
	}
	/** The world's pointer hook (Widget.handlePointer runs it): the image board's, the scene's, or the HUD's touch buttons and the units. */
	public final void handleTouch() {
		// A tap the image board takes stops here, before the base handler or any unit sees it.
		if (BoardScreen.onTap()) {
			return;
		}
		super.handleTouch();
		if (!Settings.inScene) {
			// Outside the map, scenes 5, 8 and 12 pass the tap to Pet.onHide.
			if (Settings.sceneType == 5 || Settings.sceneType == 8 || Settings.sceneType == 12) {
				Pet.onHide();
			}
			return;
		} else {
			if (GameState.currentScreen == GameState.mainScreen) {
				if (screenState == 0) {
					hud.handleKeys();
					// A tap on a unit in sight, in the frame the HUD draws round the target, frames it as key 0
					// does; a tap on the framed unit runs it as fire does (an NPC through its tap hook).
					for (int i = 0; i < players.size(); i++) {
						Unit u = (Unit) players.get(i);
						// Sight uses the posX and posY distance, while the hit box is 24 by 34
						// pixels starting at x - 12 and y - 32 on screen. pendingClick is cleared
						// so that no other handler takes the tap, and only the first matching unit
						// in list order responds.
						if (u != game && Unit.distance(u.posX, u.posY, game.posX, game.posY) < Player.sightRange && GameState.wasClicked(u.x - GameScreen.currentScreen.x - 12, u.y - GameScreen.currentScreen.y - 32, 24, 34)) {
							GameState.pendingClick = false;
							if (u != focus) {
								focus = u;
							} else if (u instanceof Monster) {
								((Monster) u).checkTrigger();
							} else if (u.getMenuLabel() != null) {
								u.getMenuLabel().activate();
							}
							return;
						}
					}
					return;
				} else {
					hud.handleSpectatorKeys();
					return;
				}
			}
			return;
		}
	}
	/**
	 * Registers the object for layer 3 painting; pass sort as false when adding several and sort
	 * once afterwards.
	 */
	public static void addObject(Pet obj, boolean sort) {
		boats.add(obj);
		Settings.layers[3].add(obj);
		if (sort) {
			sortLayer(Settings.layers[3]);
		}
	}
	/** Sorts a layer's map objects by y (painted back to front). */
	private static void sortLayer(ObjectList list) {
		// Insertion sort, so objects with equal y keep their order. A non-Renderable entry stops
		// the shift for the current element.
		for (int i = 1; i < list.size(); i++) {
			Object obj = list.get(i);
			int j = i - 1;
			while (j >= 0 && list.get(j) instanceof Renderable && obj instanceof Renderable
					&& ((Renderable) list.get(j)).y > ((Renderable) obj).y) {
				list.set(list.get(j), j + 1);
				j--;
			}
			list.set(obj, j + 1);
		}
	}
	/**
	 * Removes the object from both lists that addObject filled.
	 */
	public static void removeObject(Pet obj) {
		boats.remove(obj);
		Settings.layers[3].remove(obj);
	}
	public static void addUnit(Unit unit) {
		players.add(unit);
	}
	public static Renderable createRenderable(String s, String spec) {
		return new SpriteAnimator(spec);
	}
	/**
	 * Marks every other unit removed so that the next update drops it, except type 10 units owned
	 * by the player. It also resets the fade.
	 */
	public static void clearAllPlayers() {
		for (int i = 0; i < players.size(); i++) {
			Unit unit;
			if ((unit = (Unit) players.get(i)) != game
					&& (unit.unitType != 10 || unit.ownerId != game.id)) {
				unit.removed = true;
			}
		}
		// Only the boats list is emptied here; layer 3 is left as it is.
		boats.clear();
		GameState.mainScreen.fadeColor = 0;
		GameState.mainScreen.fadeX = 0;
		GameState.mainScreen.fadeY = 0;
		GameState.mainScreen.fadeWidth = 0;
		GameState.mainScreen.fadeHeight = 0;
		GameState.mainScreen.fadeFullMap = false;
	}
	/**
	 * Removes NPCs (type 2) at once, stepping i back after each removal.
	 */
	public static void removeNpcs() {
		for (int i = 0; i < players.size(); i++) {
			Unit unit;
			if ((unit = (Unit) players.get(i)).unitType == 2) {
				players.remove(unit);
				i--;
			}
		}
	}
	/**
	 * Returns the first slot holding an inactive but not yet disposed actor, or the list size if
	 * none. Callers put fresh effects there, in the place of dead ones.
	 */
	public static int indexOfDead(ObjectList list) {
		int c = list.size();
		for (int i = 0; i < list.size(); i++) {
			Actor actor;
			if ((actor = (Actor) list.get(i)).finished && !actor.disposed) {
				return i;
			}
		}
		return c;
	}
	/**
	 * spawnEffect variants queue an effect for the next update. Effects of the player's unit
	 * bypass the cap, while others are dropped when canSpawnEffect refuses.
	 */
	public static void spawnEffect(short type, int state, int x, int y, int height, byte facing, Unit unit) {
		if (unit == game || canSpawnEffect()) {
			effectTams.add(new BlockTransition(type, (byte) state, x, y, height, facing, unit));
			return;
		}
	}
	public static void spawnEffect(short type, int state, int x, int y, byte facing, Unit unit) {
		if (unit == game || canSpawnEffect()) {
			effectTams.add(new BlockTransition(type, (byte) state, x, y, facing, unit));
			return;
		}
	}
	public static void spawnEffect(short type, int state, int x, int y, int targetX, int targetY, byte facing, Unit unit) {
		if (unit == game || canSpawnEffect()) {
			effectTams.add(new BlockTransition(type, (byte) state, x, y, targetX, targetY, facing, unit));
			return;
		}
	}
	public static void spawnEffect(short type, int state, int x, int y, short targetId, byte targetType, byte facing, Unit unit) {
		if (unit == game || canSpawnEffect()) {
			effectTams.add(new BlockTransition(type, (byte) state, x, y, targetId, targetType, facing, unit, 0));
			return;
		}
	}
	/**
	 * Builds the effect without queueing it, so the caller decides where it goes.
	 */
	public static Actor createEffect(short type, int state, int x, int y, short targetId, byte targetType, byte facing, Unit unit) {
		return new BlockTransition(type, (byte) state, x, y, targetId, targetType, facing, unit, 0);
	}
	public static void spawnEffect(short type, int state, int x, int y, short targetId, byte targetType, byte facing, Unit unit, int height) {
		if (unit == game || canSpawnEffect()) {
			effectTams.add(new BlockTransition(type, (byte) state, x, y, targetId, targetType, facing, unit, height));
			return;
		}
	}
	/**
	 * Skill-based spawns are queued without the cap check.
	 */
	public static void spawnEffect(ItemStack item, Unit unit, ObjectList list) {
		effectTams.add(new SkillEffect(item.id, 0, unit, list));
	}
	public static void spawnEffect(short s, Unit unit, SkillData skill, int startX, int startY) {
		ObjectList list;
		(list = new ObjectList()).add(skill);
		effectTams.add(new SkillEffect(-1, 0, unit, list, startX, startY));
	}
	public static void spawnEffect(ItemStack item, Unit unit) {
		effectTams.add(new SkillEffect(item, unit, item.posX, item.posY, item.targets));
	}
	/**
	 * The new number goes at the first finished, undisposed slot (ahead of that actor) or else at
	 * the end; the other addNumber variants do the same.
	 */
	public static void addNumber(String label, int x, int y, byte type) {
		Mob effect = new Mob(label, x, y, type);
		int index;
		if ((index = indexOfDead(GameScreen2.numbers)) == GameScreen2.numbers.size()) {
			GameScreen2.numbers.add(effect);
			return;
		} else {
			GameScreen2.numbers.insertAt(effect, index);
			return;
		}
	}
	public static void addNumber(String label, int x, int y, byte type, SpriteSheet sprite, int frame) {
		Mob effect = new Mob(label, x, y, type, sprite, frame);
		int index;
		if ((index = indexOfDead(GameScreen2.numbers)) == GameScreen2.numbers.size()) {
			GameScreen2.numbers.add(effect);
			return;
		} else {
			GameScreen2.numbers.insertAt(effect, index);
			return;
		}
	}
	public static void addNumber(int value, int badge, int x, int y, byte type) {
		Mob effect = new Mob(value, badge, x, y, type);
		int index;
		if ((index = indexOfDead(GameScreen2.numbers)) == GameScreen2.numbers.size()) {
			GameScreen2.numbers.add(effect);
			return;
		} else {
			GameScreen2.numbers.insertAt(effect, index);
			return;
		}
	}
	public static Actor createActorEffect(short type, int i, int x, int y, byte facing, Unit unit) {
		return new BlockTransition(type, (byte) 0, x, y, facing, null);
	}
	public static Actor createEffect(short type, int state, int x, int y, int targetX, int targetY) {
		return new BlockTransition(type, (byte) state, x, y, targetX, targetY, (byte) 0, null);
	}
	public static Actor createFlashEffect(short s, int i, int x, int y, int i3, byte b, Unit unit) {
		return new BlockTransition((short) 144, (byte) 1, x, y, 2300, (byte) 0, null);
	}
	/**
	 * Leaves rain mode. Highlights are cleared, since units are only selected by highlight in that
	 * mode.
	 */
	public static void resetEffects() {
		gameMode = 0;
		rainDrops.clear();
		for (int i = 0; i < players.size(); i++) {
			Unit unit;
			if ((unit = (Unit) players.get(i)).highlighted) {
				unit.highlighted = false;
			}
		}
	}
	/**
	 * Enters rain mode with one drop per 10 pixels of canvas height, for example 24 drops on a
	 * 240-pixel canvas.
	 */
	public static void startRain() {
		int i = GameCanvas.canvasHeight / 10;
		gameMode = 1;
		rainDrops.clear();
		for (int i1 = 0; i1 < i; i1++) {
			Particle particle;
			initParticle(particle = new Particle());
			rainDrops.add(particle);
		}
	}
	private static Particle initParticle(Particle particle) {
		particle.vx = -MathUtils.randomRange(25, 35);
		particle.width = MathUtils.randomRange(16, 30);
		// Integer halving gives heights of 1 to 3 from the range 2 to 7.
		particle.height = MathUtils.randomRange(2, 7) / 2;
		particle.color = -806463;
		// About one drop in four takes the second color.
		if (MathUtils.randomBelow(4) == 3) {
			particle.color = -985749;
		}
		// A drop whose y falls within the band and its 12-pixel edges picks its variant from 4
		// values; elsewhere it picks from 10, which makes drops outside the band visible less
		// often.
		if (particle.y >= GameCanvas.canvasHeight / 4 * 3 - barHeight - 12 && particle.y <= GameCanvas.canvasHeight / 4 * 3 + barHeight + 12) {
			particle.variant = MathUtils.randomBelow(4);
		} else {
			particle.variant = MathUtils.randomBelow(10);
		}
		return particle;
	}
	/**
	 * Any state other than 0 enters spectator view. Soft keys switch to watch and back, placed so a
	 * tap runs them, and the drag origin is centered on the player like the normal follow camera.
	 * State 0 drops them again, so the world's own soft keys or touch buttons come back.
	 */
	public final void setScreenState(byte state) {
		screenState = state;
		// Any state change drops an active drag and its offset.
		dragging = false;
		dragOffsetX = 0;
		dragOffsetY = 0;
		if (screenState != 0) {
			viewChanged = true;
			hoverUnit = null;
			super.centerCommand = null;
			leftCommand = Widget.placeButton(menuTitle2, 0);
			rightCommand = Widget.placeButton(menuFollowAlt, 1);
			GameScreen.currentScreen.scrollTo(game.x - GameCanvas.canvasWidth / 2, game.y
					- (GameCanvas.canvasHeight / 3 << 1));
			dragStartX = GameScreen.currentScreen.targetX;
			dragStartY = GameScreen.currentScreen.targetY;
		} else if (rightCommand == menuFollowAlt) {
			// Soft keys are cleared only while the spectator keys are still set, so keys placed by
			// other code survive.
			leftCommand = null;
			rightCommand = null;
		}
	}
	public static void setPaused(boolean pause) {
		paused = pause;
	}
	/**
	 * Nothing is created with low graphics or once 100 sparks exist. Position gets small jitter
	 * and style is hitStyle mod 2.
	 */
	public static void spawnHitParticle(byte b, int x, int y, int variant, byte hitStyle) {
		if (!GameState.lowGraphics && hitEffects.size() <= 100) {
			Particle particle;
			(particle = new Particle(x + MathUtils.randomNonZero(2), y + MathUtils.randomNonZero(2))).kind = 0;
			particle.style = hitStyle % 2;
			// Lifetimes are shorter once 50 sparks exist, which makes the list shrink faster.
			if (hitEffects.size() < 50) {
				particle.lifetime = MathUtils.randomRange(15, 25);
			} else {
				particle.lifetime = MathUtils.randomRange(8, 15);
			}
			particle.variant = variant;
			hitEffects.add(particle);
			return;
		}
	}
	public static void spawnEffectAt(short s, int x, int y, int facing) {
		spawnEffect((short) 157, 0, x, y, (byte) facing, null);
	}
	public static void addBubble(int type, int option) {
		bubbles.add(new TutorialBubble(type, option));
	}
	public static void requestInfoByName(String name) {
		Network.getInstance().requestPlayerInfo(name);
	}
	/**
	 * Appends the message, plus a filtered notice when the filter blocks it, forwards it to Item2,
	 * and opens the chat screen.
	 */
	public static void broadcastChat(String message) {
		GameState.chatScreen.appendMessage(message, "", "", (byte) 0, true);
		if (FilterScreen.isBlocked(1, message)) {
			GameState.chatScreen.appendMessage(message, "", Strings.filteredNotice, (byte) 0, true);
		}
		Item2.receiveMessage(-1, (byte) 2, message, "", 0, 0);
		GameState.chatScreen.open(GameState.mainScreen);
	}
	/**
	 * Kind 0 is a general action, 1 covers touch and HUD drawing, and 2 covers skills and popups;
	 * noInteract blocks them all.
	 */
	public static boolean isActionBlocked(byte kind) {
		if (noInteract) {
			return true;
		} else if (kind == 0 && !allowAction) {
			return true;
		} else if (kind == 1 && !allowTouch) {
			return true;
		} else if (kind == 2 && !allowSkill) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * True only on maps 100 and 101; the value goes to the camera's moveTo.
	 */
	private static boolean isBigBossState() {
		if (GameState.map.mapId != 100 && GameState.map.mapId != 101) {
			return false;
		} else {
			return true;
		}
	}
	/**
	 * Returns the focus if it is alive. Otherwise it returns the first live, unremoved unit in
	 * list order within 160 of the player, which is not necessarily the closest, or -1 if there is
	 * none.
	 */
	public static short findNearestPlayerId() {
		if (focus != null && focus.hp > 0) {
			return focus.id;
		}
		for (int i = 0; i < players.size(); i++) {
			Unit unit;
			if (!(unit = (Unit) players.get(i)).removed && unit != game && unit.hp > 0
					&& Unit.distanceBetween(game.x, game.y, unit.x, unit.y) <= 160) {
				return unit.id;
			}
		}
		return -1;
	}
	public static void addEffectPlayer(short skillId, int x, int y) {
		particles.add(new EffectPlayer(skillId, x, y));
	}
	/**
	 * Returns the first pending move that matches both the id and the type, or null.
	 */
	public static FloatingLabel2 findMove(short unitId, byte type) {
		for (int i = 0; i < objMoves.size(); i++) {
			FloatingLabel2 queuedMove;
			if (!(queuedMove = (FloatingLabel2) objMoves.get(i)).done && queuedMove.id == unitId && queuedMove.unitType == type) {
				return queuedMove;
			}
		}
		return null;
	}
	/**
	 * Matches by id only, so units of different types that share an id return the first one in the
	 * list.
	 */
	public static Unit findUnitById(short unitId) {
		for (int i = 0; i < players.size(); i++) {
			Unit unit;
			if ((unit = (Unit) players.get(i)) != null && unit.id == unitId) {
				return unit;
			}
		}
		return null;
	}
	/**
	 * Drops all static world state; the lists become null, so cinitclone must run again before
	 * onUpdate or paint. Toggles such as music end up off here but on after cinitclone.
	 */
	public static void clears() {
		game = null;
		focus = null;
		target = null;
		pendingUnit = null;
		players = null;
		effectTams = null;
		effects = null;
		numbers = null;
		boats = null;
		objMoves = null;
		objFires = null;
		particles = null;
		currentRenderable = null;
		fallbackItem = null;
		hud = null;
		menuBack = null;
		menuBackAlt = null;
		menuClose = null;
		activeCount = 0;
		dragging = false;
		paused = false;
		inBattle = false;
		dragOffsetX = 0;
		dragOffsetY = 0;
		dragStartX = 0;
		dragStartY = 0;
		dragTimer = 0;
		lastMode = 0;
		overlayTween = null;
		secondTween = null;
		screenState = 0;
		hoverUnit = null;
		viewChanged = false;
		inputLocked = false;
		musicOn = false;
		effectsOn = false;
		chatOn = false;
		bubbles = null;
		pendingMode = 0;
		pendingLevel = 0;
		idleTimer = 0;
		scrollOffset = 0;
		bigBossList = null;
		showHud = false;
		showNames = false;
		showGrid = false;
		debugMode = false;
		allowTouch = false;
		allowSkill = false;
		noInteract = false;
		allowAction = false;
		autoPlay = false;
		bossMode = false;
		lockCamera = false;
		godMode = false;
		skipIntro = false;
		actorData = null;
		eventFlag = false;
		gameMode = 0;
		shakeX = 0;
		shakeY = 0;
		rainDrops = null;
		barHeight = 0;
		visibleCount = 0;
		idleCounter = 0;
		hitEffects = null;
	}
	static {
		// Registers the class and then builds the static state once, when the class loads.
		Static.regClass(102);
		cinitclone();
	}
	/**
	 * Builds fresh static state with sound, effects, chat and grid on, and with touch, skills and
	 * actions allowed. barHeight uses the canvas height at the moment this runs.
	 */
	public static void cinitclone() {
		game = new Player();
		focus = null;
		pendingUnit = null;
		players = new ObjectList("GameScreen.vecPlayers");
		effectTams = new ObjectList("GameScreen.vecEffTam");
		effects = new ObjectList("GameScreen.vecEffect");
		numbers = new ObjectList("GameScreen.vecNum");
		boats = new ObjectList("GameScreen.vecBoat");
		objMoves = new ObjectList("GameScreen.vecObjMove");
		objFires = new ObjectList("GameScreen.vecObjFire");
		particles = new ObjectList();
		fallbackItem = new Renderable();
		hud = new Cursor();
		activeCount = 0;
		dragging = false;
		paused = false;
		inBattle = false;
		lastMode = 0;
		screenState = 0;
		hoverUnit = null;
		viewChanged = false;
		inputLocked = false;
		musicOn = true;
		effectsOn = true;
		chatOn = true;
		// -1 matches none of the tutorial modes that action 6 checks.
		pendingMode = -1;
		pendingLevel = 0;
		scrollOffset = 0;
		bigBossList = new ObjectList("GameScreen.vecBigBossLittleGraden");
		new ObjectList("GameScreen.getItemLittle");
		showHud = true;
		showNames = false;
		showGrid = true;
		debugMode = false;
		allowTouch = true;
		allowSkill = true;
		noInteract = false;
		allowAction = true;
		autoPlay = false;
		bossMode = false;
		lockCamera = false;
		godMode = false;
		skipIntro = false;
		gameMode = 0;
		shakeX = 0;
		shakeY = 0;
		rainDrops = new ObjectList();
		barHeight = GameCanvas.canvasHeight / 6;
		idleCounter = 0;
		hitEffects = new ObjectList();
	}
}
