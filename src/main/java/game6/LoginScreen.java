/*
 * Login screen that lays out user, password and server-selector fields inside a panel that widens
 * each frame, and routes its buttons through perform by action number to start connect, login,
 * register, settings toggles and resource requests through Service. update drives the animations
 * (logo scroll, panel width, mascot blink, background objects), while updateKey and updatePointer
 * move focus and open or close the server list through listState. show, also reached through
 * enterFrom, drops any connection, returns to login mode and restarts the panel animation. Object
 * lists, positions and flags are static and shared by all instances; cinitclone rebuilds them and
 * clears nulls them.
 */
package game6;

import game6.com.silvershield.onepiece.GameMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class LoginScreen extends BaseScreen2 {
	/**
	 * 0 makes the login button the center command and any other value the register button; action
	 * 2 toggles it.
	 */
	public byte mode = 0;
	public static boolean connecting;
	public TextBox userBox;
	public TextBox passBox;
	private ActionButton loginItem;
	private ActionButton menuItem;
	private ActionButton connectItem;
	private ActionButton optionsItem;
	private ActionButton graphicItem;
	private ActionButton quickItem;
	private ActionButton linksItem;
	private ActionButton rememberItem;
	private ActionButton leaveItem;
	private ActionButton ipToggleItem;
	private ActionButton subServerItem;
	public static ActionButton tutorialItem;
	/**
	 * Top of the panel, computed in the constructor from the screen half-height and panelHeight.
	 */
	private static int formY;
	private int boxOffset;
	/**
	 * Server selector state: 0 or -1 closed and unfocused, -2 focused by keys, 2 list open;
	 * pointer input closes it to -1, keys to 0 or -2.
	 */
	private int listState;
	/**
	 * Number of server names for the current region, fixed at construction.
	 */
	private int optionCount;
	private int rowOffset;
	private MenuScreen ipDialog;
	private static ObjectList effectList;
	private static ObjectList objectList;
	private static boolean pendingReset;
	private static boolean dirty;
	public static int scrollY;
	/**
	 * Vertical shift of the open server list, computed once in paint when there are more than two
	 * servers.
	 */
	private static int scrollOffset;
	/**
	 * Current panel width, grown toward panelTarget by panelSpeed in update.
	 */
	private int panelWidth;
	private int panelTarget;
	private int panelSpeed;
	private int panelHeight;
	/**
	 * Starting logo position, used only when scrollY is still zero at construction.
	 */
	public static int defaultScroll;
	/**
	 * Mascot frame chosen by updateBlink: 0, 1 or 2.
	 */
	public static int blinkState;
	private static int blinkTimer;
	private static short reserved;

	static {
		Static.regClass(25);
		cinitclone();
	}

	public static void cinitclone() {
		connecting = false;
		formY = 0;
		effectList = new ObjectList("LoginScreen.vecEff");
		objectList = new ObjectList("LoginScreen.vecOBJ");
		pendingReset = false;
		dirty = false;
		scrollOffset = 0;
		defaultScroll = 50;
		blinkState = 0;
		reserved = 0;
	}

	public LoginScreen() {
		new ObjectList();
		boxOffset = 32;
		listState = 0;
		optionCount = 0;
		rowOffset = 0;
		panelTarget = 180;
		panelSpeed = 6;
		panelHeight = 85;
		// panelHeight is computed with the old boxOffset of 32 before boxOffset becomes 40: touch
		// gives 120 + 32 + 2 = 154, keypad 85 + 32 + 2 = 119. With a half-height of 160 the touch
		// form starts at 160 - 77 + 23 = 106.
		if (Game.isTouch) {
			panelHeight = 120 + boxOffset + 2;
			boxOffset = 40;
			rowOffset = 4;
		} else {
			panelHeight = 85 + boxOffset + 2;
		}
		// Game.region must be set before this screen is built, as it indexes serverNames here.
		optionCount = Game.serverNames[Game.region].length;
		formY = GameCanvas.halfHeight - panelHeight / 2 + 23;
		userBox = new TextBox(GameCanvas.halfWidth - 70, formY + 17, 140);
		userBox.setTitle(Texts.userName);
		passBox = new TextBox(GameCanvas.halfWidth - 70, formY + 17 + boxOffset, 140);
		passBox.setMode(2);
		passBox.setTitle(Texts.password);
		quickItem = new ActionButton(Texts.playNow, 7, this);
		loginItem = new ActionButton(Texts.login, 0, this);
		menuItem = new ActionButton(Texts.menu, 1, this);
		connectItem = new ActionButton(Texts.register, 3, this);
		optionsItem = new ActionButton(Texts.exit, 4, this);
		graphicItem = new ActionButton(new StringBuffer(String.valueOf(Texts.enablePrefix)).append(Texts.lowGraphics).toString(), 6, this);
		rememberItem = new ActionButton(Texts.account, 12, this);
		tutorialItem = new ActionButton(Texts.tutorial, 13, this);
		linksItem = new ActionButton(Texts.links, 10, this);
		leaveItem = new ActionButton(Texts.redownload, 15, this);
		ipToggleItem = new ActionButton(Texts.ipToggle, 18, this);
		if (Game.lowGraphics) {
			graphicItem.caption = new StringBuffer(String.valueOf(Texts.disablePrefix)).append(Texts.lowGraphics).toString();
		}
		subServerItem = new ActionButton(new StringBuffer(String.valueOf(Texts.enablePrefix)).append(Texts.subServer).toString(), 19, this);
		if (Game.subServer) {
			subServerItem.caption = new StringBuffer(String.valueOf(Texts.disablePrefix)).append(Texts.subServer).toString();
		}
		// The styled button returned replaces each field, so later uses see the styled object.
		loginItem = GameImages.styleButton(loginItem, 0);
		connectItem = GameImages.styleButton(connectItem, 0);
		menuItem = GameImages.styleButton(menuItem, 1);
		// On touch the menu and links buttons sit in the bottom corners, moved further in when the
		// sub-server option is on.
		if (Game.isTouch) {
			if (Game.subServer) {
				menuItem.place(30, GameCanvas.height - 15, GameImages.menuIcon, "");
				linksItem.place(GameCanvas.width - 30, GameCanvas.height - 15, GameImages.linkIcon, "");
			} else {
				menuItem.place(15, GameCanvas.height - 15, GameImages.menuIcon, "");
				linksItem.place(GameCanvas.width - 15, GameCanvas.height - 15, GameImages.linkIcon, "");
			}
			rightCmd = linksItem;
		}
		if (Game.isKeypad()) {
			userBox.setFocus(true);
		}
		if (Game.isTouch) {
			loginItem.place(GameCanvas.halfWidth, formY + panelHeight, GameImages.loginIcon, "");
			loginItem.iconOnly = true;
			connectItem.moveTo(GameCanvas.halfWidth, formY + panelHeight - ActionButton.defaultHeight + 8);
		}
		leftCmd = menuItem;
		backCmd = menuItem;
		updateRightCommand();
		// restore the custom server address saved by saveCustomIp()
		byte[] data;
		// If reading fails the exception is swallowed and the previous customIp is kept.
		if ((data = GameMidlet.loadData("")) != null) {
			try {
				ByteArrayInputStream bytes = new ByteArrayInputStream(data);
				DataInputStream input;
				Game.customIp = (input = new DataInputStream(bytes)).readUTF();
				input.close();
			} catch (Exception e) {
			}
		}
		// scrollY is static, so a logo position left by an earlier instance survives; only zero is
		// replaced by defaultScroll.
		if (scrollY == 0) {
			scrollY = defaultScroll;
		}
	}

	public final void enterFrom(BaseScreen2 previous) {
		show();
	}

	public final void onBack() {
		Game.backAction = 2;
	}

	public final void show() {
		if (MainScreen.player != null) {
			MainScreen.player.reset();
		}
		if (Game.background == null) {
			Game.background = new Background();
		}
		Game.background.reset();
		MainScreen.selected = null;
		Bus.getInstance().disconnect();
		mode = 0;
		updateCenterCommand();
		panelWidth = 5;
		// Background objects and effects survive moves between the login and account screens and
		// are cleared when arriving from any other screen.
		if (Game.currentScreen != null && Game.currentScreen != Game.loginScreen && Game.currentScreen != Game.accountScreen) {
			clearLists();
		}
		super.show();
		// Consumed by updateObjects on the next update.
		pendingReset = true;
	}

	public static void clearLists() {
		objectList.clear();
		effectList.clear();
	}

	public final void updateCenterCommand() {
		if (mode == 0) {
			centerCmd = loginItem;
			return;
		}
		centerCmd = connectItem;
	}

	/**
	 * After the switch every action, unknown ones included, is also passed to super.perform.
	 */
	public final void perform(int action, int param) {
		switch (action) {
		case 0:
			// Both fields must hold non-blank text; the untrimmed text is what gets sent.
			if (userBox.getText().trim().length() > 0 && passBox.getText().trim().length() > 0) {
				SelectCharScreen.selectedIndex = -1;
				login(true, (byte) 0, userBox.getText(), passBox.getText());
				break;
			}
			Game.showMessage(Texts.missingAccount);
			break;
		case 1: {
			ObjectList items = new ObjectList();
			SavedAccount.userName = "";
			SavedAccount.load();
			// The saved account entry is offered only when a username was loaded and the user-pass
			// record is absent.
			if (SavedAccount.userName.length() > 0 && Util.loadRecord("MAIN_user_pass") == null) {
				rememberItem.caption = new StringBuffer(String.valueOf(Texts.account)).append(" ").append(SavedAccount.userName).toString();
				items.add(rememberItem);
			}
			items.add(quickItem);
			items.add(graphicItem);
			if (!Game.isTouch) {
				items.add(linksItem);
			}
			items.add(tutorialItem);
			// Rebuilt each time the menu opens so the caption matches the current ipMode.
			ipToggleItem.caption = new StringBuffer(String.valueOf(Texts.enablePrefix)).append(Texts.ipToggle).toString();
			if (!Game.ipMode) {
				ipToggleItem.caption = new StringBuffer(String.valueOf(Texts.disablePrefix)).append(Texts.ipToggle).toString();
			}
			items.add(ipToggleItem);
			if (Game.isTouch) {
				subServerItem.caption = new StringBuffer(String.valueOf(Texts.enablePrefix)).append(Texts.subServer).toString();
				if (Game.subServer) {
					subServerItem.caption = new StringBuffer(String.valueOf(Texts.disablePrefix)).append(Texts.subServer).toString();
				}
				items.add(subServerItem);
			}
			items.add(optionsItem);
			// Dev mode adds the address entry and a reset entry; an entry for clearing the address
			// appears only when one is set.
			if (MainScreen.devMode) {
				items.add(new ActionButton("NHAP IP", 8, this));
				items.add(new ActionButton("", 17, this));
			}
			if (Game.customIp.length() > 0) {
				items.add(new ActionButton("", 14, this));
			}
			Game.menu.show(items, 0, Texts.menu);
			break;
		}
		case 2:
			if (mode == 0) {
				mode = 1;
			} else {
				mode = 0;
			}
			updateCenterCommand();
			break;
		case 3:
			if (userBox.getText().trim().length() > 0 && passBox.getText().trim().length() > 0) {
				// Registration is wrapped in the wait state; the same non-blank check as login
				// applies.
				Game.startWait();
				Service.getInstance().register(userBox.getText(), passBox.getText());
				Game.endWait();
				break;
			}
			Game.showMessage(Texts.missingAccount);
			break;
		case 4:
			// Exit goes through a confirmation whose button fires action 5.
			Game.confirm(Texts.exitConfirm, new ActionButton(Texts.exit, 5, this), true);
			break;
		case 5:
			GameMidlet.exit();
			break;
		case 6:
			// The caption prefix follows the new value, a settings record is written, and images
			// are reloaded to match.
			Game.lowGraphics = !Game.lowGraphics;
			graphicItem.caption = new StringBuffer(String.valueOf(Texts.enablePrefix)).append(Texts.lowGraphics).toString();
			if (Game.lowGraphics) {
				graphicItem.caption = new StringBuffer(String.valueOf(Texts.disablePrefix)).append(Texts.lowGraphics).toString();
			}
			try {
				Util.saveRecord("SUB_LOWGRAPHIC", new byte[]{});
			} catch (Exception e) {
			}
			ImageLoader.reloadAll();
			break;
		case 7:
			SelectCharScreen.selectedIndex = -1;
			Game.loginScreen.login(true, (byte) 1, "", "");
			break;
		case 8:
			ipDialog = new MenuScreen();
			// The dialog's button fires action 9, which reads the typed text back from ipDialog.
			ipDialog.setup("NHAP IP", new ActionButton("", 9, this), false, "IP-PORT");
			Game.dialog = ipDialog;
			break;
		case 9:
			Game.customIp = ipDialog.inputBox.getText().trim();
			saveCustomIp();
			break;
		case 10: {
			ObjectList items;
			(items = new ObjectList()).add(new ActionButton(Texts.homePage, 11, 0, this));
			items.add(new ActionButton(Texts.forum, 11, 1, this));
			items.add(new ActionButton(Texts.fanPage, 11, 4, this));
			items.add(new ActionButton(Texts.changePassword, 11, 2, this));
			items.add(new ActionButton(Texts.forgotPassword, 11, 3, this));
			Game.menu.show(items, 2, Texts.links);
			break;
		}
		case 11: {
			String url = "";
			// Region 1 has its own link set and every other region shares the second chain; a
			// param outside 0 to 5 leaves the address empty.
			if (Game.region == 1) {
				if (param == 0) {
					url = "http://world.example";
				} else if (param == 1) {
					url = "http://world.example";
				} else if (param == 2) {
					url = "http://world.example/community/change-password.html";
				} else if (param == 3) {
					url = "http://world.example/community/forgot-password.html";
				} else if (param == 4) {
					url = "https://fanpage.example/game";
				} else if (param == 5) {
					url = "itms-apps://itunes.apple.com/app/APP_ID_1";
				}
			} else if (param == 0) {
				url = "http://game.example/index.php";
			} else if (param == 1) {
				url = "http://game.example/forum/game/5/topic-0.html";
			} else if (param == 2) {
				url = "http://game.example/forum/change-password.html";
			} else if (param == 3) {
				url = "http://game.example/forum/forgot-password.html";
			} else if (param == 4) {
				url = "https://fanpage.example/game";
			} else if (param == 5) {
				url = "itms-apps://itunes.apple.com/app/APP_ID_2";
			}
			GameMidlet.openUrl(url);
			break;
		}
		case 12:
			Game.accountScreen.form.open();
			break;
		case 13: {
			InfoScreen screen;
			(screen = new InfoScreen()).show();
			Game.setScreen(screen);
			break;
		}
		case 14:
			Game.customIp = "";
			GameMidlet.deleteData("");
			break;
		case 15:
			// Confirming fires action 16, which clears the connecting flag, resets game data and
			// requests resources again.
			Game.confirm(Texts.redownloadConfirm, new ActionButton(Texts.yes, 16, this), true);
			break;
		case 16:
			LoginScreen.connecting = false;
			Game.resetData();
			requestResources();
			break;
		case 17:
			Game.customIp = "";
			saveCustomIp();
			break;
		case 18:
			// The flag flips in memory first; a failed record write does not undo the toggle.
			Game.ipMode = !Game.ipMode;
			try {
				Util.saveRecord("", new byte[]{});
			} catch (Exception e) {
			}
			break;
		case 19:
			Game.subServer = !Game.subServer;
			try {
				Util.saveRecord("SUB_TAITHO", new byte[]{});
			} catch (Exception e) {
				e.printStackTrace();
			}
			Decor.reloadImages();
			break;
		default:
			break;
		}
		super.perform(action, param);
	}

	// the custom server address is written as "host-port"
	private static void saveCustomIp() {
		// An empty address removes the stored copy instead of writing one.
		if (Game.customIp.length() == 0) {
			GameMidlet.deleteData("");
			return;
		}
		String[] parts = GameFont.split(Game.customIp, "-");
		// Shows the part before the first dash and the part after it; with no dash the port line
		// is blank.
		Game.showMessage(new StringBuffer("").append(parts[0]).append("\nPORT:").append(parts.length > 1 ? parts[1] : "").toString());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(bytes);
		try {
			// writeUTF stores a two-byte length before the text, matching the readUTF in the
			// constructor.
			output.writeUTF(Game.customIp);
			GameMidlet.saveData("", bytes.toByteArray());
			output.close();
			return;
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Draw order: background layers, objects and effects, panel, logo and corner text, the two
	 * boxes clipped to the current panel width, the server selector, and last the mascot and
	 * commands.
	 */
	public final void paint(GameGraphics g) {
		try {
			if (Game.background != null) {
				Game.background.paintBack(g);
				Game.background.paintMiddle(g);
				Game.background.paintFront(g);
			}
		} catch (Exception e) {
		}
		paintObjects(g);
		paintPanel(g, GameCanvas.halfWidth - panelWidth / 2, formY, panelWidth, panelHeight, 0);
		Game.resetClip(g);
		paintLogo(g, GameCanvas.halfWidth);
		GameFont.tiny.drawString(g, "", GameCanvas.width - 2, 2 + MainScreen.topOffset, 1);
		GameFont.tiny.drawString(g, "", GameCanvas.width - 2, 4 + MainScreen.topOffset + Game.footerHeight / 2, 1);
		GameFont.tiny.drawString(g, "Mod by Sample Modder", GameCanvas.width - 2, 12 + MainScreen.topOffset + Game.footerHeight / 2, 1);
		GameFont.tiny.drawString(g, "https://profile.example/modder", GameCanvas.width - 2, 20 + MainScreen.topOffset + Game.footerHeight / 2, 1);
		Game.resetClip(g);
		g.setClip(GameCanvas.halfWidth - panelWidth / 2, 0, panelWidth, GameCanvas.height);
		// Clipping to the panel hides the boxes outside its current width while it grows; the flag
		// passed says whether the panel's left edge is already left of the box.
		userBox.paint(g, GameCanvas.halfWidth - panelWidth / 2 < userBox.x);
		g.setClip(GameCanvas.halfWidth - panelWidth / 2, 0, panelWidth, GameCanvas.height);
		passBox.paint(g, GameCanvas.halfWidth - panelWidth / 2 < passBox.x);
		Game.resetClip(g);
		// Example: with 4 servers the offset becomes -60, lifting the open list above the closed
		// selector; once non-zero it is not recomputed.
		if (optionCount > 2 && scrollOffset == 0) {
			scrollOffset = -15 * optionCount;
		}
		// listState 2: server list opened, -2: server selector focused
		if (listState == 2) {
			GameImages.drawFrame(g, passBox.x, passBox.y + boxOffset + scrollOffset, passBox.width, passBox.height * optionCount - 1, (byte) 0, 0);
			for (int i = 0; i < optionCount; i++) {
				// A one-pixel divider goes above each row after the first.
				if (i > 0) {
					g.setColor(-4167672);
					g.fillRect(passBox.x + 6, passBox.y + boxOffset + i * passBox.height - 1 + scrollOffset, passBox.width - 12, 1);
				}
				if (Game.isKeypad() && i == Game.serverIndex) {
					g.setColor(-2582464);
					g.drawRect(passBox.x + 3, passBox.y + boxOffset + Game.serverIndex * passBox.height + 3 + scrollOffset, passBox.width - 4, passBox.height - 6);
				}
				String label = new StringBuffer(String.valueOf(Texts.serverLabel)).append(" ").append(Game.serverNames[Game.region][i]).toString();
				// The last server, when the list has more than one, gets an animated icon whose
				// frame advances every 5 frames.
				if (i > 0 && i == Game.serverNames[Game.region].length - 1) {
					int labelWidth = GameFont.medium.getWidth(label);
					GameImages.newIcon.paintFrame(Game.frameCount / 5 % GameImages.newIcon.frameCount, passBox.x + 4 + labelWidth + 16,
							passBox.y + passBox.height - 16 + boxOffset + i * passBox.height - rowOffset + 4 + scrollOffset, 0, 3, g);
				}
				GameFont.medium.drawString(g, label, passBox.x + 4, passBox.y + passBox.height - 16 + boxOffset + i * passBox.height - rowOffset + scrollOffset, 0);
			}
		} else {
			// Closed selector: the frame style and the arrow image row both use 0 when focused and
			// 1 otherwise.
			GameImages.drawFrame(g, passBox.x, passBox.y + boxOffset, passBox.width, passBox.height, (byte) 0, listState == -2 ? 0 : 1);
			GameFont.medium.drawString(g, new StringBuffer(String.valueOf(Texts.serverLabel)).append(" ").append(Game.serverNames[Game.region][Game.serverIndex]).toString(),
					passBox.x + 4, passBox.y + passBox.height - 16 + boxOffset - rowOffset, 0);
			g.drawRegion(GameImages.arrow, 0, (listState == -2 ? 0 : 1) * 10, 15, 10, 0, passBox.x + passBox.width - 12, passBox.y + boxOffset + passBox.height / 2, 3);
		}
		// The mascot and the command buttons are hidden while the selector is focused or open.
		if (listState != 2 && listState != -2) {
			if (Game.isTouch && !Game.lowGraphics) {
				GameImages.mascot.paintFrame(blinkState, loginItem.x, loginItem.y, 0, 3, g);
			}
			super.paint(g);
		}
	}

	public static void paintLogo(GameGraphics g, int x) {
		if (GameImages.logo == null) {
			ImageLoader.loadLogo();
		}
		g.drawImage(GameImages.logo, x, scrollY, 3);
		// Badges appear only for region 0 with normal graphics, a non-lite build and serverIndex
		// at most 2; screens 240 pixels or taller use serverBadges at the index, shorter ones
		// Decor icons at index + 1.
		if (Game.region == 0 && !Game.lowGraphics && !Game.isLite() && Game.serverIndex <= 2) {
			if (GameCanvas.height >= 240) {
				GameImages.serverBadges.paintFrame(Game.serverIndex, x + 35, scrollY + 20, 0, 3, g);
				return;
			}
			Decor.serverIcons.paintFrame(Game.serverIndex + 1, x + 34, scrollY + 17, 0, 3, g);
		}
	}

	// moves the logo two pixels per frame towards the target
	public static void scrollTowards(int target) {
		// Example: scrollY 50 with target 53 steps to 52, then 54 is clamped to 53; once equal
		// nothing changes.
		if (LoginScreen.scrollY > target) {
			if ((LoginScreen.scrollY -= 2) < target) {
				LoginScreen.scrollY = target;
				return;
			}
		} else if (LoginScreen.scrollY < target && (LoginScreen.scrollY += 2) > target) {
			LoginScreen.scrollY = target;
		}
	}

	public static void paintObjects(GameGraphics g) {
		// Sorted before drawing; prevFrame records the frame just painted.
		Util.sortByDepth(objectList);
		for (int i = 0; i < objectList.size(); i++) {
			GameObject obj;
			(obj = (GameObject) objectList.get(i)).paint(g);
			obj.prevFrame = obj.frame;
		}
		for (int i = 0; i < effectList.size(); i++) {
			Effect effect;
			(effect = (Effect) effectList.get(i)).paint(g);
		}
	}

	public static void updateObjects() {
		for (int i = 0; i < objectList.size(); i++) {
			GameObject obj;
			(obj = (GameObject) objectList.get(i)).update();
			if (obj.removed) {
				// Removing shifts the next element into slot i, so i is decremented to visit it.
				objectList.remove(obj);
				i--;
			}
		}
		for (int i = 0; i < effectList.size(); i++) {
			Effect effect;
			(effect = (Effect) effectList.get(i)).update();
			if (effect.finished) {
				effectList.remove(effect);
				i--;
			}
		}
		if (Util.random(20) == 0 && objectList.size() < GameCanvas.width / 80) {
			int count = 0;
		}
		// The flag set by show is consumed here on the first update after it.
		if (pendingReset) {
			pendingReset = false;
			for (int i = 0; i < 3; i++) {
				int kind = 1;
			}
			return;
		}
	}

	public final void update() {
		// The logo moves toward half the panel's top.
		scrollTowards(formY / 2);
		updateBlink();
		// Example from show (width 5, speed 6, target 180): widths 11, 32, 68, 119, then 185 is
		// clamped to 180 and the speed set to 15 and raised to 30; show does not reset panelSpeed,
		// so a later opening starts from that step.
		if (panelWidth < panelTarget) {
			panelWidth += panelSpeed;
			if (panelWidth > panelTarget) {
				panelWidth = panelTarget;
				panelSpeed = 15;
			}
			if (panelSpeed < 100) {
				panelSpeed += 15;
				if (panelSpeed > 100) {
					panelSpeed = 100;
				}
			}
		}
		if (Game.background != null) {
			Game.background.update();
		}
		userBox.update();
		passBox.update();
		updateObjects();
		// Every 100 frames while an update is flagged, a notice with accept and close commands is
		// shown unless the current dialog is a kind 9 popup.
		if (Settings.hasUpdate && Game.frameCount % 100 == 0 && (Game.dialog == null || ((PopupDialog) Game.dialog).kind != 9)) {
			String text = Texts.updateNotice;
			// A pending notice longer than 10 characters replaces the default text once and is
			// then emptied.
			if (Game.pendingNotice != null && Game.pendingNotice.length() > 10) {
				text = Game.pendingNotice;
				Game.pendingNotice = "";
			}
			ObjectList commands;
			(commands = new ObjectList()).add(MainScreen.acceptCmd);
			commands.add(Game.gameScreen.closeCmd);
			Game.showDialog(text, commands, false);
		}
	}

	/**
	 * After 40 frames with no roll the mascot returns to frame 1; a 1-in-20 roll each frame sends
	 * 0 or 2 back to 1 and any other state to 0 or 2 at random, and restarts the timer.
	 */
	public static void updateBlink() {
		int roll = Util.random(20);
		if (blinkTimer < 40 && ++blinkTimer == 40) {
			if (blinkState != 1) {
				blinkState = 1;
			}
			blinkTimer = 0;
		}
		if (roll == 0) {
			if (blinkState != 0 && blinkState != 2) {
				if (Util.random(2) == 0) {
					blinkState = 0;
				} else {
					blinkState = 2;
				}
			} else {
				blinkState = 1;
			}
			blinkTimer = 0;
		}
	}

	public final void updateKey() {
		// Key index 5 opens or closes the focused selector; the key and its hold state are cleared
		// so the press is not handled again.
		if (listState == -2) {
			if (Game.keyPressed[5]) {
				listState = 2;
				Game.clearKeyHold(5);
				Game.clearKey(5);
			}
		} else if (listState == 2 && Game.keyPressed[5]) {
			listState = -2;
			Game.clearKeyHold(5);
			Game.clearKey(5);
		}
		// Key index 8 steps focus forward from user box to password box to selector and back to
		// the user box, or to the next server in the open list; key index 2 steps the same cycle
		// backward.
		if (Game.keyPressed[8]) {
			if (listState == 2) {
				if (Game.serverIndex < optionCount - 1) {
					selectServer(Game.serverIndex + 1);
				}
			} else if (listState == -2) {
				if (Game.isKeypad()) {
					userBox.setFocus(true);
				}
				passBox.setFocus(false);
				listState = 0;
			} else if (userBox.isFocused()) {
				userBox.setFocus(false);
				if (Game.isKeypad()) {
					passBox.setFocus(true);
				}
			} else if (passBox.isFocused()) {
				userBox.setFocus(false);
				passBox.setFocus(false);
				listState = -2;
			}
			Game.clearKey(8);
			// Keeps the right soft command in step with the newly focused box.
			updateRightCommand();
		} else if (Game.keyPressed[2]) {
			if (listState == 2) {
				if (Game.serverIndex > 0) {
					selectServer(Game.serverIndex - 1);
				}
			} else if (listState == -2) {
				userBox.setFocus(false);
				if (Game.isKeypad()) {
					passBox.setFocus(true);
				}
				listState = 0;
			} else if (userBox.isFocused()) {
				userBox.setFocus(false);
				passBox.setFocus(false);
				listState = -2;
			} else if (passBox.isFocused()) {
				if (Game.isKeypad()) {
					userBox.setFocus(true);
				}
				passBox.setFocus(false);
			}
			Game.clearKey(2);
			updateRightCommand();
		}
		super.updateKey();
		updateCommandKeys();
	}

	public final void updatePointer() {
		// With the list open, a tap on a row selects that server and the full-screen check after
		// the loop closes the list wherever the pointer is; with it closed, a tap on the selector
		// opens it.
		if (listState == 2) {
			for (int i = 0; i < optionCount; i++) {
				if (Game.isPointerIn(passBox.x, passBox.y + boxOffset + i * passBox.height + scrollOffset, passBox.width, passBox.height)) {
					selectServer(i);
					listState = -1;
					// Clearing pointerClicked consumes the tap before super.updatePointer and the
					// boxes run.
					Game.pointerClicked = false;
				}
			}
			if (Game.isPointerIn(0, 0, GameCanvas.width, GameCanvas.height)) {
				listState = -1;
				Game.pointerClicked = false;
			}
		} else if (Game.isPointerIn(passBox.x, passBox.y + boxOffset, passBox.width, passBox.height)) {
			listState = 2;
			Game.pointerClicked = false;
		}
		super.updatePointer();
		userBox.updatePointer();
		passBox.updatePointer();
	}

	private void selectServer(int index) {
		// Indexes outside 0 to optionCount - 1 are ignored; a valid change closes any open
		// connection.
		if (index >= 0 && index < optionCount) {
			Game.serverIndex = index;
			if (Bus.getInstance().isConnected()) {
				Bus.getInstance().disconnect();
			}
		}
	}

	/**
	 * Enters the wait state and, when requestData is true, requests resources first. Without the
	 * connecting flag this call only starts a connection and shows the connecting message;
	 * credentials are sent only by a call made once connecting is true, and any non-negative type
	 * then sets Session.stage to 3.
	 */
	public final void login(boolean requestData, byte type, String user, String pass) {
		Game.startWait();
		if (requestData) {
			requestResources();
		}
		if (!connecting) {
			Service.getInstance().connect();
			Game.showLoading(Texts.connecting, false);
			return;
		}
		Service.getInstance().login(user, pass, type);
		Game.showLoading(Texts.loggingIn, true);
		if (type >= 0) {
			Session.stage = 3;
		}
	}

	public final void keyPress(int key) {
		// Typed keys go to the user box when it has focus, otherwise to the password box if it has
		// focus, otherwise nowhere.
		if (this.userBox.isFocused()) {
			this.userBox.keyPress(key);
			return;
		}
		if (passBox.isFocused()) {
			passBox.keyPress(key);
		}
	}

	private static void requestResources() {
		// Five data types are always requested and five more only when their cache or flag shows
		// them missing, so a first launch sends all ten.
		Service.getInstance().requestData((byte) 4);
		Service.getInstance().requestData((byte) 10);
		Service.getInstance().requestData((byte) 8);
		Service.getInstance().requestData((byte) 21);
		Service.getInstance().requestData((byte) 30);
		if (!Service.mapsLoaded) {
			Service.getInstance().requestData((byte) 26);
		}
		if (!Service.itemsLoaded) {
			Service.getInstance().requestData((byte) 11);
		}
		if (ItemCache.table == null) {
			Service.getInstance().requestData((byte) 13);
		}
		if (SkillCache.table == null) {
			Service.getInstance().requestData((byte) 19);
		}
		if (Game.serverTime == 0L) {
			Service.getInstance().requestData((byte) 17);
		}
	}

	private void updateRightCommand() {
		// Applies only on non-touch devices; with neither box focused the right command keeps its
		// previous value.
		if (!Game.isTouch) {
			if (userBox.isFocused()) {
				rightCmd = userBox.clearCmd;
				return;
			}
			if (passBox.isFocused()) {
				rightCmd = passBox.clearCmd;
			}
		}
	}

	public static void addEffect(short id, int kind, int x, int y, byte direction, GameObject owner) {
		// kind is narrowed to a byte, so values outside -128 to 127 wrap.
		ObjectEffect effect = new ObjectEffect(id, (byte) kind, x, y, direction, owner);
		effectList.add(effect);
	}

	/**
	 * Unlike cinitclone this nulls both lists and tutorialItem and zeroes defaultScroll and
	 * blinkTimer, so paintObjects, updateObjects and addEffect need cinitclone to run again before
	 * use.
	 */
	public static void clears() {
		connecting = false;
		tutorialItem = null;
		formY = 0;
		effectList = null;
		objectList = null;
		pendingReset = false;
		dirty = false;
		scrollY = 0;
		scrollOffset = 0;
		defaultScroll = 0;
		blinkState = 0;
		blinkTimer = 0;
		reserved = 0;
	}
}
