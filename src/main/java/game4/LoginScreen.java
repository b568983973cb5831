/*
 * Runs the login screen: two text fields, a server drop-down drawn one row below portField, and
 * buttons whose command ids all end up in onCommand. Each step, onCancel advances the animations
 * (panel slide, listY, cursor blink, scene, fields, decorative actors), and paint draws them in a
 * fixed back-to-front order. handleKeys and handlePointer move focus between ipField, portField
 * and the drop-down, and listState records which of these is active. connect and
 * sendStartupRequests hand off to Network. The static lists and offsets are shared by every
 * instance; clearStatics nulls them, so initStatics must run again before any object drawing,
 * updating or addEffect call.
 */
package game4;

import game4.com.silvershield.onepiece.GameMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Sets the focus, activeButton, cursorTarget and defaultFocus fields it inherits from
 * NavigableScreen, and passes the remaining input, painting and commands up through super calls.
 */
public final class LoginScreen extends NavigableScreen {

	public Settings ipField; // First text input
	public Settings portField; // Second text input
	private Button loginButton; // Login button
	private Button menuButton; // Menu/Back button
	private Button connectButton; // Connect button
	private Button optionsButton; // Exit button
	private Button graphicButton; // Graphics toggle button
	private Button serverButton; // Starts a connection in mode 1
	private Button serverListButton; // Opens the links menu
	private Button userButton; // Shown with the saved user name
	private Button supportButton; // Asks before resetting the game state
	private Button forumButton; // Toggles altServer
	private Button taithoButton; // Toggles taithoMode
	public static Button infoButton; // Game info button
	private static int screenY; // Panel Y position
	private int rowHeight; // Height of each input row
	private int listState; // Drop-down state: 2=open, -2=focused, other values closed
	private int rowCount; // Number of server regions/entries
	private int rowPadding; // Extra padding for small screen
	public byte mode = 0; // 0 selects loginButton, 1 selects connectButton
	private Dialog ipDialog; // Dialog for IP entry
	public static boolean online; // Online flag
	private static ObjectList effects; // Visual effects list
	private static ObjectList objects; // Game objects list
	private static boolean pendingRefresh; // Request to refresh objects
	private static boolean ready; // Screen ready flag
	public static int listY; // Background image Y position (animated)
	private static int scrollOffset; // Combobox scroll offset
	private int panelSlide; // Current panel width, grows toward panelMaxWidth
	private int panelMaxWidth; // Final panel width
	private int panelStep; // Panel growth per update
	private int panelHeight; // Total panel height
	public static int defaultListY; // Default background Y position
	public static int cursorState; // Frame of the animated icon drawn at the login button
	private static int blinkTimer; // Cursor blink timer
	private static short sessionCode;

	// Static initializer - class 25
	static {
		Static.regClass(25);
		// Runs once when the class loads, so later instances share the static state it sets.
		initStatics();
	}

	public static void initStatics() {
		online = false;
		screenY = 0;
		effects = new ObjectList("LoginScreen.vecEff");
		objects = new ObjectList("LoginScreen.vecOBJ");
		pendingRefresh = false;
		ready = false;
		scrollOffset = 0;
		defaultListY = 50;
		cursorState = 0;
		sessionCode = 0;
	}

	// Constructor - builds the entire login screen UI
	public LoginScreen() {
		new ObjectList();
		rowHeight = 32;
		listState = 0;
		rowCount = 0;
		rowPadding = 0;
		panelMaxWidth = 180; // Panel grows to this width
		panelStep = 6; // Slide animation speed
		panelHeight = 85; // Panel height (without combobox list)
		// panelHeight is computed before rowHeight changes, so it uses 32: small screens get
		// 120+32+2=154 and other screens 85+32+2=119.
		if (GameState.smallScreen) { // Small screen: taller panel with padding
			panelHeight = 120 + rowHeight + 2;
			rowHeight = 40;
			rowPadding = 4;
		} else { // Normal screen
			panelHeight = 85 + rowHeight + 2;
		}
		// The number of server names for the current region sets how many rows the drop-down draws
		// and which indexes selectRow accepts.
		rowCount = GameState.serverNames[GameState.region].length;
		// Centres the panel and shifts it 23 down; for example halfHeight 160 with panelHeight 119
		// gives 160-59+23=124.
		screenY = GameCanvas.halfHeight - panelHeight / 2 + 23;
		// First input at center, second input below it
		ipField = new Settings(GameCanvas.halfWidth - 70, screenY + 17, 140);
		ipField.setText(Strings.bx);
		portField = new Settings(GameCanvas.halfWidth - 70, screenY + 17 + rowHeight, 140);
		portField.setMaxLength(2);
		portField.setText(Strings.by);
		// Create buttons
		serverButton = new Button(Strings.dd, 7, this);
		loginButton = new Button(Strings.c, 0, this);
		menuButton = new Button(Strings.h, 1, this);
		connectButton = new Button(Strings.ax, 3, this);
		optionsButton = new Button(Strings.u, 4, this);
		graphicButton = new Button(new StringBuffer(String.valueOf(Strings.aL)).append(Strings.cX).toString(), 6, this);
		userButton = new Button(Strings.el, 12, this);
		infoButton = new Button(Strings.es, 13, this);
		serverListButton = new Button(Strings.dS, 10, this);
		supportButton = new Button(Strings.eH, 15, this);
		forumButton = new Button(Strings.gt, 18, this);
		// Adjust graphics button text based on current state
		if (GameState.lowGraphics) {
			graphicButton.label = new StringBuffer(String.valueOf(Strings.aM)).append(Strings.cX).toString();
		}
		taithoButton = new Button(new StringBuffer(String.valueOf(Strings.aL)).append(Strings.hl).toString(), 19, this);
		if (GameState.taithoMode) {
			taithoButton.label = new StringBuffer(String.valueOf(Strings.aM)).append(Strings.hl).toString();
		}
		// bind returns the button to keep, so its result replaces the field and later code uses
		// that instance.
		loginButton = Widget.bind(loginButton, 0);
		connectButton = Widget.bind(connectButton, 0);
		menuButton = Widget.bind(menuButton, 1);
		// Position buttons differently on small screen
		if (GameState.smallScreen) {
			if (GameState.taithoMode) {
				menuButton.place(30, GameCanvas.scaledHeight - 15, Widget.iconBack, "");
				serverListButton.place(GameCanvas.scaledWidth - 30, GameCanvas.scaledHeight - 15, Widget.iconClose, "");
			} else {
				menuButton.place(15, GameCanvas.scaledHeight - 15, Widget.iconBack, "");
				serverListButton.place(GameCanvas.scaledWidth - 15, GameCanvas.scaledHeight - 15, Widget.iconClose, "");
			}
			// updateCursorTarget returns early on small screens, so this target stays in place
			// there.
			cursorTarget = serverListButton;
		}
		// The text field only takes focus when a region is available; otherwise nothing is focused
		// at start.
		if (GameState.hasRegion()) {
			ipField.setFocus(true);
		}
		if (GameState.smallScreen) {
			// On small screens the login button sits on the panel's bottom edge, and the connect
			// button sits one button height (less 8) above it.
			loginButton.place(GameCanvas.halfWidth, screenY + panelHeight, Widget.iconPlay, "");
			loginButton.autoHover = true;
			connectButton.setPosition(GameCanvas.halfWidth, screenY + panelHeight - Button.defaultHeight + 8);
		}
		super.focus = menuButton;
		defaultFocus = menuButton;
		updateCursorTarget();
		// Try to read saved server address
		byte[] record;
		// The record holds a single UTF string, in the same format saveServerAddress writes; if
		// reading fails, savedAddress keeps its previous value.
		if ((record = GameMidlet.readRecord("")) != null) {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(record);
				DataInputStream dis;
				GameState.savedAddress = (dis = new DataInputStream(bais)).readUTF();
				dis.close();
			} catch (Exception ex) {
			}
		}
		// listY is static and animated, so it keeps its position across new instances; it only
		// falls back to the default when it is zero (first use or after clearStatics).
		if (listY == 0) {
			listY = defaultListY;
		}
	}

	public final void openFrom(NavigableScreen lastMenu) {
		// lastMenu is ignored; reopening always runs the full enter sequence.
		enter();
	}

	public final void setBusy() {
		GameState.screenState = 2;
	}

	// onEnter - called when screen is shown
	public final void enter() {
		// Tears down the previous map, player and network connection before the screen is shown,
		// so a login always starts from a closed connection.
		if (GameScreen.activeMap != null) { // Unload previous map
			GameScreen.activeMap.dispose();
		}
		if (GameState.scene == null) { // Create new scene
			GameState.scene = new Scene();
		}
		GameState.scene.reset(); // Reset scene animation
		GameScreen.mainPlayer = null; // Clear main player
		Connection.getInstance().close(); // Close network
		mode = 0;
		selectButtonByMode();
		// Only panelSlide is reset, so the panel grows again from 5 wide; panelStep keeps its last
		// value, which makes later openings widen faster than the first.
		panelSlide = 5;
		if (GameState.currentScreen != null && GameState.currentScreen != GameState.loginScreen && GameState.currentScreen != GameState.gameScreen) {
			// The decorative actors survive a return from the game screen or a reopen of this
			// screen; coming from any other screen clears them.
			clearObjects();
		}
		super.enter();
		// Consumed by the next updateObjects call.
		pendingRefresh = true;
	}

	// Empty the objects and effects lists
	public static void clearObjects() {
		objects.clear();
		effects.clear();
	}

	public final void selectButtonByMode() {
		// Any mode other than 0 selects connectButton.
		if (mode == 0) {
			super.activeButton = loginButton;
			return;
		}
		super.activeButton = connectButton;
	}

	/**
	 * Command ids are the numbers given to the Button constructors above; every id, handled or
	 * not, is also passed on to super.onCommand afterwards.
	 */
	public final void onCommand(int cmd, int value) {
		switch (cmd) {
			case 0: {
				// Both fields must be non-blank after trimming, but the untrimmed text is what
				// gets passed to connect.
				if (ipField.getText().trim().length() > 0 && portField.getText().trim().length() > 0) {
					ObjectPool.pickIndex = -1;
					connect(true, (byte) 0, ipField.getText(), portField.getText());
				} else {
					GameState.showMessage(Strings.ay);
				}
					break;
			}
			case 1: {
				ObjectList menuItems = new ObjectList();
				MapLoader.userName = "";
				MapLoader.load();
				// The user entry is offered only when a user name was loaded and no
				// "MAIN_user_pass" data is stored.
				if (MapLoader.userName.length() > 0 && MathUtil.loadData("MAIN_user_pass") == null) {
					userButton.label = new StringBuffer(String.valueOf(Strings.el)).append(" ").append(MapLoader.userName).toString();
					menuItems.add(userButton);
				}
				menuItems.add(serverButton);
				menuItems.add(graphicButton);
				if (!GameState.smallScreen) {
					menuItems.add(serverListButton);
				}
				menuItems.add(infoButton);
				// The label gets the aM prefix while altServer is false and the aL prefix while it
				// is true.
				forumButton.label = new StringBuffer(String.valueOf(Strings.aL)).append(Strings.gt).toString();
				if (!GameState.altServer) {
					forumButton.label = new StringBuffer(String.valueOf(Strings.aM)).append(Strings.gt).toString();
				}
				menuItems.add(forumButton);
				if (GameState.smallScreen) {
					taithoButton.label = new StringBuffer(String.valueOf(Strings.aL)).append(Strings.hl).toString();
					if (GameState.taithoMode) {
						taithoButton.label = new StringBuffer(String.valueOf(Strings.aM)).append(Strings.hl).toString();
					}
					menuItems.add(taithoButton);
				}
				menuItems.add(optionsButton);
				// Buttons 8 and 17 appear only when IP entry is enabled, and button 14 only when
				// an address is saved.
				if (GameScreen.showIpEntry) {
					menuItems.add(new Button("NHAP IP", 8, this));
					menuItems.add(new Button("", 17, this));
				}
				if (GameState.savedAddress.length() > 0) {
					menuItems.add(new Button("", 14, this));
				}
				GameState.menus.showMenu(menuItems, 0, Strings.h);
					break;
			}
			case 2: {
				if (mode == 0) {
					// Flips mode between 0 and 1, then moves the active button to match.
					mode = 1;
				} else {
					mode = 0;
				}
				selectButtonByMode();
					break;
			}
			case 3: {
				if (ipField.getText().trim().length() > 0 && portField.getText().trim().length() > 0) {
					// Logs in directly between beginConnect and endConnect, so unlike case 0 it
					// sends no startup requests and skips the online check in connect.
					GameState.beginConnect();
					Network.getInstance().login(ipField.getText(), portField.getText());
					GameState.endConnect();
				} else {
					GameState.showMessage(Strings.ay);
				}
					break;
			}
			case 4: {
				// Confirmation dialog whose button fires command 5, which exits.
				GameState.showDialog(Strings.bO, new Button(Strings.u, 5, this), true);
					break;
			}
			case 5: {
				GameMidlet.exit();
					break;
			}
			case 6: {
				GameState.lowGraphics = !GameState.lowGraphics;
				graphicButton.label = new StringBuffer(String.valueOf(Strings.aL)).append(Strings.cX).toString();
				if (GameState.lowGraphics) {
					graphicButton.label = new StringBuffer(String.valueOf(Strings.aM)).append(Strings.cX).toString();
				}
				try {
					// Writes an empty record under this key; a failed write is ignored, and the
					// images are reloaded either way.
					MathUtil.saveData("SUB_LOWGRAPHIC", new byte[]{});
				} catch (Exception ex) {
				}
				ImageLoader2.reload();
					break;
			}
			case 7: {
				ObjectPool.pickIndex = -1;
				// Connects in mode 1 with an empty address and port.
				GameState.loginScreen.connect(true, (byte) 1, "", "");
					break;
			}
			case 8: {
				ipDialog = new Dialog();
				// The dialog's button fires command 9, which reads the trimmed text and stores it
				// through saveServerAddress.
				ipDialog.initSingleInput("NHAP IP", new Button("", 9, this), false, "IP-PORT");
				GameState.activeDialog = ipDialog;
					break;
			}
			case 9: {
				GameState.savedAddress = ipDialog.input.getText().trim();
				saveServerAddress();
					break;
			}
			case 10: {
				ObjectList menuItems;
				(menuItems = new ObjectList()).add(new Button(Strings.dT, 11, 0, this));
				menuItems.add(new Button(Strings.dU, 11, 1, this));
				menuItems.add(new Button(Strings.gI, 11, 4, this));
				menuItems.add(new Button(Strings.dV, 11, 2, this));
				menuItems.add(new Button(Strings.dW, 11, 3, this));
				GameState.menus.showMenu(menuItems, 2, Strings.dS);
					break;
			}
			case 11: {
				// Region 1 has its own link set. A value with no match leaves url empty, and the
				// empty string is still passed to openUrl.
				String url = "";
				if (GameState.region == 1) {
					if (value == 0) {
						url = "http://world.portal.example";
					} else if (value == 1) {
						url = "http://world.portal.example";
					} else if (value == 2) {
						url = "http://world.portal.example/community/change-password.html";
					} else if (value == 3) {
						url = "http://world.portal.example/community/forgot-password.html";
					} else if (value == 4) {
						url = "https://www.facebook.com/gamepage.example";
					} else if (value == 5) {
						url = "itms-apps://itunes.apple.com/app/WORLD_APP_ID";
					}
				} else if (value == 0) {
					url = "http://game.example/index.php";
				} else if (value == 1) {
					url = "http://game.example/forum/game/5/game-0.html";
				} else if (value == 2) {
					url = "http://game.example/forum/change-password.html";
				} else if (value == 3) {
					url = "http://game.example/forum/forgot-password.html";
				} else if (value == 4) {
					url = "https://www.facebook.com/gamepage.example";
				} else if (value == 5) {
					url = "itms-apps://itunes.apple.com/app/APP_ID";
				}
				GameMidlet.openUrl(url);
					break;
			}
			case 12: {
				GameState.gameScreen.tutorialMode.onTouch();
					break;
			}
			case 13: {
				Panel gamePanel;
				(gamePanel = new Panel()).show();
				GameState.showPanel(gamePanel);
					break;
			}
			case 14: {
				// Clears the address both in memory and in storage.
				GameState.savedAddress = "";
				GameMidlet.clearRecord("");
					break;
			}
			case 15: {
				// Confirmation dialog whose button fires command 16, which marks the screen
				// offline, resets the game state and sends the startup requests again.
				GameState.showDialog(Strings.eI, new Button(Strings.i, 16, this), true);
					break;
			}
			case 16: {
				LoginScreen.online = false;
				GameState.resetState();
				sendStartupRequests();
					break;
			}
			case 17: {
				// With an empty address, saveServerAddress deletes the record instead of writing
				// one.
				GameState.savedAddress = "";
				saveServerAddress();
					break;
			}
			case 18: {
				GameState.altServer = !GameState.altServer;
				try {
					MathUtil.saveData("", new byte[]{});
				} catch (Exception ex2) {
				}
				break;
			}
			case 19: {
				GameState.taithoMode = !GameState.taithoMode;
				try {
					MathUtil.saveData("SUB_TAITHO", new byte[]{});
				} catch (Exception e) {
					e.printStackTrace();
				}
				ChatManager.reload();
				break;
			}
		}
		super.onCommand(cmd, value);
	}

	/**
	 * Expects "host-port" text. For example "abc-1234" splits into ["abc","1234"], and the message
	 * shows abc and port 1234. With no dash the port part shows empty, and the full string is
	 * still stored.
	 */
	private static void saveServerAddress() {
		if (GameState.savedAddress.length() == 0) {
			GameMidlet.clearRecord("");
			return;
		}
		String[] parts = Fonts.split(GameState.savedAddress, "-");
		GameState.showMessage(new StringBuffer("").append(parts[0]).append("\nPORT:").append(parts.length > 1 ? parts[1] : "").toString());
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeUTF(GameState.savedAddress);
			GameMidlet.writeRecord("", baos.toByteArray());
			dos.close();
		} catch (Exception ex) {
		}
	}

	public final void paint(ScreenGraphics g) {
		// A scene error is swallowed so that the panel and fields still get drawn.
		try { // Draw game scene background (animated)
			if (GameState.scene != null) {
				GameState.scene.drawBack(g);
				GameState.scene.drawMid(g);
				GameState.scene.drawFront(g);
			}
		} catch (Exception ex) {
		}
		drawObjects(g); // Draw objects and effects
		drawFrame(g, GameCanvas.halfWidth - panelSlide / 2, screenY, panelSlide, panelHeight, 0); // Main panel
		GameState.showOverlay(g);
		drawBackground(g, GameCanvas.halfWidth); // Background image
		Fonts.small.draw(g, "", GameCanvas.scaledWidth - 2, 2 + GameScreen.statusHeight, 1);
		Fonts.small.draw(g, "", GameCanvas.scaledWidth - 2, 4 + GameScreen.statusHeight + GameState.lineHeight / 2, 1);
		Fonts.small.draw(g, "Mod by Example Modder", GameCanvas.scaledWidth - 2, 12 + GameScreen.statusHeight + GameState.lineHeight / 2, 1);
		Fonts.small.draw(g, "https://www.facebook.com/modder.example", GameCanvas.scaledWidth - 2, 20 + GameScreen.statusHeight + GameState.lineHeight / 2, 1);
		GameState.showOverlay(g);
		// Clipping to the current panel width reveals the fields as the panel widens. The flag is
		// true once the panel's left edge passes the field's x; for example halfWidth 120 with
		// panelSlide 180 gives 30 < 50.
		g.setClipRect(GameCanvas.halfWidth - panelSlide / 2, 0, panelSlide, GameCanvas.scaledHeight);
		ipField.draw(g, GameCanvas.halfWidth - panelSlide / 2 < ipField.x);
		g.setClipRect(GameCanvas.halfWidth - panelSlide / 2, 0, panelSlide, GameCanvas.scaledHeight);
		portField.draw(g, GameCanvas.halfWidth - panelSlide / 2 < portField.x);
		GameState.showOverlay(g);
		int row;
		// With more than two rows the open list is shifted up by 15 per row (4 rows give -60). The
		// value then stays, because it is only recomputed while it is zero.
		if (rowCount > 2 && scrollOffset == 0) {
			scrollOffset = -15 * rowCount;
		}
		if (listState == 2) { // Drop-down list is open: draw all options
			// One panel covers all rows, each row portField.height tall.
			Widget.drawPanel(g, portField.x, portField.y + rowHeight + scrollOffset, portField.width, portField.height * rowCount - 1, (byte) 0, 0);
			for (int i = 0; i < rowCount; ++i) {
				// A separator line is drawn above every row except the first.
				if (i > 0) {
					g.setColor(-4167672);
					g.drawRect(portField.x + 6, portField.y + rowHeight + i * portField.height - 1 + scrollOffset, portField.width - 12, 1);
				}
				if (GameState.hasRegion() && i == GameState.selectedRegion) {
					g.setColor(-2582464);
					g.fillRect(portField.x + 3, portField.y + rowHeight + GameState.selectedRegion * portField.height + 3 + scrollOffset, portField.width - 4, portField.height - 6);
				}
				String serverText = new StringBuffer(String.valueOf(Strings.gu)).append(" ").append(GameState.serverNames[GameState.region][i]).toString();
				// The last row, when there is more than one row, gets an animated spinner after
				// its text; the frame advances once every 5 ticks.
				if (i > 0 && i == GameState.serverNames[GameState.region].length - 1) {
					row = Fonts.normal.width(serverText);
					Widget.spinner.draw(GameState.tick / 5 % Widget.spinner.frameCount, portField.x + 4 + row + 16, portField.y + portField.height - 16 + rowHeight + i * portField.height - rowPadding + 4 + scrollOffset, 0, 3, g);
				}
				Fonts.normal.draw(g, serverText, portField.x + 4, portField.y + portField.height - 16 + rowHeight + i * portField.height - rowPadding + scrollOffset, 0);
			}
		} else { // Combobox is closed: draw only selected region name
			// Panel style 0 and the first arrow frame (source y 0) mark the focused state (-2);
			// the normal state uses style 1 and the frame at y 10.
			Widget.drawPanel(g, portField.x, portField.y + rowHeight, portField.width, portField.height, (byte) 0, (listState == -2) ? 0 : 1);
			Fonts.normal.draw(g, new StringBuffer(String.valueOf(Strings.gu)).append(" ").append(GameState.serverNames[GameState.region][GameState.selectedRegion]).toString(), portField.x + 4, portField.y + portField.height - 16 + rowHeight - rowPadding, 0);
			g.drawRegion(Widget.arrowIcon, 0, (listState == -2) ? 0 : 10, 15, 10, 0, portField.x + portField.width - 12, portField.y + rowHeight + portField.height / 2, 3);
		}
		// The buttons and cursor icon are drawn only while the drop-down is neither open nor
		// focused.
		if (listState != 2 && listState != -2) {
			if (GameState.smallScreen && !GameState.lowGraphics) {
				Widget.cursorIcon.draw(cursorState, loginButton.posX, loginButton.posY, 0, 3, g);
			}
			super.paint(g);
		}
	}

	// Draw the background image for the login screen
	public static void drawBackground(ScreenGraphics g, int centerX) {
		// Loads the images on demand, so this can be called before the screen has loaded them.
		if (Widget.backdrop == null) {
			ImageLoader2.ensureLoaded();
		}
		g.drawImage(Widget.backdrop, centerX, listY, 3);
		// The region badge is drawn only for region 0, with full graphics, outside demo mode, and
		// for selected regions 0 to 2.
		if (GameState.region != 0 || GameState.lowGraphics || GameState.isDemo() || GameState.selectedRegion > 2) {
			return;
		}
		// Screens at least 240 tall use selectorIcon frame selectedRegion; shorter ones use
		// pageIcons frame selectedRegion+1.
		if (GameCanvas.scaledHeight >= 240) {
			Widget.selectorIcon.draw(GameState.selectedRegion, centerX + 35, listY + 20, 0, 3, g);
		}
		else {
			ChatManager.pageIcons.draw(GameState.selectedRegion + 1, centerX + 34, listY + 17, 0, 3, g);
		}
	}

	/**
	 * Moves 2 pixels per call and clamps at the target, so it never overshoots; for example 50
	 * toward 49 gives 48, which is clamped to 49.
	 */
	public static void approachListY(int targetY) {
		if (listY > targetY) {
			if ((listY -= 2) < targetY) {
				listY = targetY;
				return;
			}
		}
		else if (listY < targetY && (listY += 2) > targetY) {
			listY = targetY;
		}
	}

	public static void drawObjects(ScreenGraphics g) {
		// Objects are sorted before drawing, and effects are drawn after them so they appear on
		// top.
		MathUtil.sortByPriority(objects);
		for (int i = 0; i < objects.size(); ++i) {
			Actor obj = (Actor) objects.get(i);
			obj.draw(g);
			// Records the x drawn this frame, after drawing.
			obj.prevPosX = obj.posX;
		}
		for (int i = 0; i < effects.size(); ++i) {
			Actor2 eff = (Actor2) effects.get(i);
			eff.draw(g);
		}
	}

	// Update all objects and effects
	public static void updateObjects() {
		for (int i = 0; i < objects.size(); ++i) {
			Actor obj;
			(obj = (Actor) objects.get(i)).update();
			if (obj.removed) {
				objects.remove(obj);
				// Steps back after a removal so the element that moved into this index is not
				// skipped.
				--i;
			}
		}
		for (int i = 0; i < effects.size(); ++i) {
			Actor2 eff;
			(eff = (Actor2) effects.get(i)).update();
			if (eff.done) {
				effects.remove(eff);
				--i;
			}
		}
		boolean addedObject = false;
		if (MathUtil.nextInt(20) == 0 && objects.size() < GameCanvas.scaledWidth / 80) {
			addedObject = true;
		}
		if (pendingRefresh) {
			pendingRefresh = false;
			for (int i = 0; i < 3; ++i) {
				addedObject = true;
			}
		}
	}

	public final void onCancel() {
		// Advances the whole screen by one step; listY eases toward half of screenY.
		approachListY(screenY / 2);
		updateBlink();
		// With the initial step of 6 the width goes 5, 11, 32, 68, 119 and then 185, which is
		// clamped to 180; at that point the step resets to 15 and rises to 30. Growth stops once
		// the width reaches 180.
		if (panelSlide < panelMaxWidth) {
			panelSlide += panelStep;
			if (panelSlide > panelMaxWidth) {
				panelSlide = panelMaxWidth;
				panelStep = 15;
			}
			if (panelStep < 100) {
				panelStep += 15;
				if (panelStep > 100) {
					panelStep = 100;
				}
			}
		}
		if (GameState.scene != null) {
			GameState.scene.update();
		}
		ipField.update();
		portField.update();
		updateObjects();
		// Every 100 ticks when auto refresh is on, and no dialog is active or the active one's
		// selection is not 9.
		if (Dialog2.autoRefresh && GameState.tick % 100 == 0 && (GameState.activeDialog == null || ((Menu) GameState.activeDialog).selection != 9)) {
			String chatMsg = Strings.v;
			// A pending message longer than 10 characters replaces the default text and is then
			// emptied.
			if (GameState.pendingMessage != null && GameState.pendingMessage.length() > 10) {
				chatMsg = GameState.pendingMessage;
				GameState.pendingMessage = "";
			}
			ObjectList menuItems;
			(menuItems = new ObjectList()).add(GameScreen.statusMenu);
			menuItems.add(GameState.hud.menuItems);
			GameState.showChat(chatMsg, menuItems, false);
		}
	}

	/**
	 * Every 40th call forces frame 1. Independently, a 1-in-20 roll switches frame 1 to a random
	 * choice of 0 or 2, or switches 0 or 2 back to 1; each change restarts the count.
	 */
	public static void updateBlink() {
		int rnd = MathUtil.nextInt(20);
		if (blinkTimer < 40 && ++blinkTimer == 40) {
			if (cursorState != 1) {
				cursorState = 1;
			}
			blinkTimer = 0;
		}
		if (rnd == 0) {
			if (cursorState != 0 && cursorState != 2) {
				if (MathUtil.nextInt(2) == 0) {
					cursorState = 0;
				} else {
					cursorState = 2;
				}
			} else {
				cursorState = 1;
			}
			blinkTimer = 0;
		}
	}

	// Handle key presses
	public final void handleKeys() {
		// Key 5 toggles the drop-down between focused (-2) and open (2), and is cleared so it does
		// not also reach super.handleKeys.
		if (listState == -2) {
			if (GameState.keys[5]) {
				listState = 2;
				GameState.clearKey(5);
				GameState.consumeKey(5);
			}
		} else if (listState == 2) {
			if (GameState.keys[5]) {
				listState = -2;
				GameState.clearKey(5);
				GameState.consumeKey(5);
			}
		}
		// Key 8 steps the open list to the next row. Otherwise it moves focus in the order ipField
		// → portField → drop-down → ipField; key 2 below moves the other way. Text fields only
		// take focus when a region is available.
		if (GameState.keys[8]) {
			if (listState == 2) {
				if (GameState.selectedRegion < rowCount - 1) {
					selectRow(GameState.selectedRegion + 1);
				}
			} else if (listState == -2) {
				if (GameState.hasRegion()) {
					ipField.setFocus(true);
				}
				portField.setFocus(false);
				listState = 0;
			} else if (ipField.hasFocus()) {
				ipField.setFocus(false);
				if (GameState.hasRegion()) {
					portField.setFocus(true);
				}
			} else if (portField.hasFocus()) {
				ipField.setFocus(false);
				portField.setFocus(false);
				listState = -2;
			}
			GameState.consumeKey(8);
			updateCursorTarget();
		} else if (GameState.keys[2]) {
			if (listState == 2) {
				if (GameState.selectedRegion > 0) {
					selectRow(GameState.selectedRegion - 1);
				}
			} else if (listState == -2) {
				ipField.setFocus(false);
				if (GameState.hasRegion()) {
					portField.setFocus(true);
				}
				listState = 0;
			} else if (ipField.hasFocus()) {
				ipField.setFocus(false);
				portField.setFocus(false);
				listState = -2;
			} else if (portField.hasFocus()) {
				if (GameState.hasRegion()) {
					ipField.setFocus(true);
				}
				portField.setFocus(false);
			}
			GameState.consumeKey(2);
			updateCursorTarget();
		}
		super.handleKeys();
		refreshCursor();
	}

	public final void handlePointer() {
		// A tap on a row selects it and closes the list (-1); any tap on the screen also closes
		// it. Either way pointerHandled is set false.
		if (listState == 2) {
			for (int i = 0; i < rowCount; ++i) {
				if (GameState.hitTest(portField.x, portField.y + rowHeight + i * portField.height + scrollOffset, portField.width, portField.height)) {
					selectRow(i);
					listState = -1;
					GameState.pointerHandled = false;
				}
			}
			if (GameState.hitTest(0, 0, GameCanvas.scaledWidth, GameCanvas.scaledHeight)) {
				listState = -1;
				GameState.pointerHandled = false;
			}
		} else if (GameState.hitTest(portField.x, portField.y + rowHeight, portField.width, portField.height)) {
			listState = 2;
			GameState.pointerHandled = false;
		}
		super.handlePointer();
		ipField.onTouch();
		portField.onTouch();
	}

	private void selectRow(int row) {
		// Indexes outside the current region's server list are ignored.
		if (row < 0 || row >= rowCount) {
			return;
		}
		GameState.selectedRegion = row;
		// Changing the server drops any live connection, so the next login uses the newly selected
		// entry.
		if (Connection.getInstance().isConnected()) {
			Connection.getInstance().close();
		}
	}

	// Perform the actual connection to game server
	public final void connect(boolean sendRequests, byte mode, String ip, String port) {
		// beginConnect always runs first. When online is false, the network is disconnected and an
		// info message is shown with no login attempt. The mode parameter hides the field of the
		// same name.
		GameState.beginConnect();
		if (sendRequests) {
			sendStartupRequests();
		}
		if (!LoginScreen.online) {
			Network.getInstance().disconnect();
			GameState.showInfo(Strings.bd, false);
			return;
		}
		Network.getInstance().login(ip, port, mode);
		GameState.showInfo(Strings.ci, true);
		// Both callers pass mode 0 or 1, so the phase is set on every login made from here.
		if (mode >= 0) {
			AutoPlayer.phase = 3;
		}
	}

	public final void onKey(int keyCode) {
		// Keys go only to a focused text field; while the drop-down has focus they are dropped.
		if (this.ipField.hasFocus()) {
			this.ipField.onKey(keyCode);
		}
		else if (portField.hasFocus()) {
			portField.onKey(keyCode);
		}
	}

	// Send network requests to ask server for game data
	private static void sendStartupRequests() {
		// The first five requests are sent every time; each later one is sent only while its
		// matching cached data is missing or unset.
		Network.getInstance().request((byte) 4);
		Network.getInstance().request((byte) 10);
		Network.getInstance().request((byte) 8);
		Network.getInstance().request((byte) 21);
		Network.getInstance().request((byte) 30);
		if (!Network.needsProfile) {
			Network.getInstance().request((byte) 26);
		}
		if (!Network.needsInventory) {
			Network.getInstance().request((byte) 11);
		}
		if (Config.cache == null) {
			Network.getInstance().request((byte) 13);
		}
		if (DialogScreen.pending == null) {
			Network.getInstance().request((byte) 19);
		}
		if (GameState.lastSync == 0L) {
			Network.getInstance().request((byte) 17);
		}
	}

	private void updateCursorTarget() {
		// On small screens the cursor target is left as the constructor set it. Otherwise it
		// follows whichever text field has focus, and is left unchanged when neither field has
		// focus.
		if (GameState.smallScreen) {
			return;
		}
		if (ipField.hasFocus()) {
			cursorTarget = ipField.linkedButton;
			return;
		}
		if (portField.hasFocus()) {
			cursorTarget = portField.linkedButton;
		}
	}

	// Add a visual effect to the effects list
	public static void addEffect(short y, int s, int posX, int posY, byte tileIdx, Actor actor) {
		// s is narrowed to a byte, so values outside -128..127 wrap.
		ActorEffect eff=new ActorEffect(y, (byte) s, posX, posY, tileIdx, actor);
		effects.add(eff);
	}

	/**
	 * Unlike initStatics, this nulls both lists and sets listY and defaultListY to 0, so
	 * initStatics must run again before the screen is used.
	 */
	public static void clearStatics() {
		online = false;
		infoButton = null;
		screenY = 0;
		effects = null;
		objects = null;
		pendingRefresh = false;
		ready = false;
		listY = 0;
		scrollOffset = 0;
		defaultListY = 0;
		cursorState = 0;
		blinkTimer = 0;
		sessionCode = 0;
	}
}
