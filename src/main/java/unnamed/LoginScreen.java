/*
 * Drives the login mode. The constructor lays out the username and password boxes, the buttons and
 * a server picker from screen size and compactLayout. Each button carries a numeric action id that
 * handleAction dispatches. onEnter runs each frame: it animates the panel width, menuY and the
 * cursor blink, then updates fields and effects. draw renders in layers and stops before the
 * buttons while the picker is open or highlighted. listState, shared by draw, handleKeys and
 * handlePointer, tracks the picker. Static actor and effect lists live across instances;
 * cinitclone creates them and clears() sets them to null.
 */
package unnamed;

import com.silvershield.onepiece.GameMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class LoginScreen extends ModeScreen {

	/**
	 * 0 makes the confirm button the current menu, any other value the submit button; action 2
	 * flips it.
	 */
	public byte mode;
	/**
	 * tryLogin sends credentials only while this is true; actions 16 and clears() reset it.
	 */
	public static boolean loggedIn;
	public TextBox userField;
	public TextBox passField;
	private Button confirmButton;
	private Button backButton;
	private Button submitButton;
	private Button quitButton;
	private Button lowGraphicButton;
	private Button offlineButton;
	private Button optionsButton;
	private Button passwordButton;
	private Button registerButton;
	private Button toggleButton;
	private Button toggleTaithoButton;
	public static Button languageButton;

	/**
	 * Top of the login panel, set in the constructor; both text boxes and the compact confirm
	 * button are placed relative to it.
	 */
	private static int menuTop;

	/**
	 * Vertical gap from the user box to the password box, and from the password box to the server
	 * picker row: 32, or 40 in compact layout.
	 */
	private int headerHeight;
	/**
	 * Picker state: 2 means the list is open, -2 the closed picker is highlighted, 0 follows key
	 * navigation away from it, -1 follows a pointer tap.
	 */
	private int listState;
	/**
	 * Number of server names for the current region; bounds selectItem, the key navigation and the
	 * list drawing.
	 */
	private int itemCount;
	/**
	 * Lifts row text by 4 px in compact layout.
	 */
	private int textOffset;
	private Dialog ipDialog;
	private static ObjectList effectList;
	private static ObjectList objectList;
	private static boolean needsRefresh;
	private static boolean paused;
	/**
	 * Static y of the panel image and mascot. It keeps its value across instances, so only a zero
	 * value is replaced with defaultMenuY.
	 */
	public static int menuY;
	/**
	 * Set once, to -15 per server when there are more than two; with 4 servers the open list is
	 * drawn 60 px higher.
	 */
	private static int scrollOffset;
	/**
	 * Width of the animated frame; enter() restarts it at 5, onEnter grows it to targetPanelWidth,
	 * and draw clips the text boxes to it.
	 */
	private int panelWidth;
	private int targetPanelWidth;
	/**
	 * Pixels added to panelWidth per frame; it also grows by 15 each frame up to 100.
	 */
	private int slideSpeed;
	/**
	 * Computed before headerHeight changes in compact layout, so it is 120+32+2 = 154 there and
	 * 85+32+2 = 119 otherwise.
	 */
	private int panelHeight;
	public static int defaultMenuY;
	/**
	 * Cursor sprite frame 0, 1 or 2, drawn on the confirm button in compact layout.
	 */
	public static int blinkState;
	/**
	 * Frames since blinkState last changed; at 40 the state is forced to 1.
	 */
	private static int blinkTimer;
	private static short tickCounter;

	static {
		Static.regClass(25);
		// Gives the statics their starting values; calling cinitclone again restores them after
		// clears().
		cinitclone();
	}

	/**
	 * Resets the static flags and counters and creates new, empty actor and effect lists. menuY,
	 * blinkTimer and languageButton are left as they are.
	 */
	public static void cinitclone() {
		LoginScreen.loggedIn = false;
		LoginScreen.menuTop = 0;
		LoginScreen.effectList = new ObjectList("LoginScreen.vecEff");
		LoginScreen.objectList = new ObjectList("LoginScreen.vecOBJ");
		LoginScreen.needsRefresh = false;
		LoginScreen.paused = false;
		LoginScreen.scrollOffset = 0;
		LoginScreen.defaultMenuY = 50;
		LoginScreen.blinkState = 0;
		LoginScreen.tickCounter = 0;
	}

	public LoginScreen() {
		this.mode = 0;
		new ObjectList();
		this.headerHeight = 32;
		this.listState = 0;
		this.itemCount = 0;
		this.textOffset = 0;
		this.targetPanelWidth = 180;
		this.slideSpeed = 6;
		this.panelHeight = 85;
		// The compact panel height is taken with the old headerHeight of 32, then headerHeight and
		// textOffset are raised.
		if (Game.compactLayout) {
			this.panelHeight = 120 + this.headerHeight + 2;
			this.headerHeight = 40;
			this.textOffset = 4;
		} else {
			this.panelHeight = 85 + this.headerHeight + 2;
		}
		this.itemCount = Game.serverNames[Game.regionIndex].length;
		// Centres the panel and shifts it 23 px down; e.g. halfHeight 160 with panelHeight 119
		// gives 160 - 59 + 23 = 124.
		LoginScreen.menuTop = GameCanvas.halfHeight - this.panelHeight / 2 + 23;
		// Both boxes are 140 wide and centred (x = halfWidth - 70); the password box sits
		// headerHeight lower.
		this.userField = new TextBox(GameCanvas.halfWidth - 70, LoginScreen.menuTop + 17, 140);
		this.userField.setText(Strings.userLabel);
		this.passField = new TextBox(GameCanvas.halfWidth - 70, LoginScreen.menuTop + 17 + this.headerHeight, 140);
		this.passField.setInputMode(2);
		this.passField.setText(Strings.passLabel);
		// The second argument is the action id that handleAction receives when the button fires.
		this.offlineButton = new Button(Strings.offlineText, 7, this);
		this.confirmButton = new Button(Strings.loginText, 0, this);
		this.backButton = new Button(Strings.backText, 1, this);
		this.submitButton = new Button(Strings.submitText, 3, this);
		this.quitButton = new Button(Strings.quitText, 4, this);
		this.lowGraphicButton = new Button(String.valueOf(Strings.prefixOff) + Strings.lowGraphicText, 6, this);
		this.passwordButton = new Button(Strings.accountLabel, 12, this);
		this.languageButton = new Button(Strings.languageText, 13, this);
		this.optionsButton = new Button(Strings.optionsText, 10, this);
		this.registerButton = new Button(Strings.helpText, 15, this);
		this.toggleButton = new Button(Strings.serverText, 18, this);
		if (Game.lowGraphic) {
			this.lowGraphicButton.label = String.valueOf(Strings.prefixOn) + Strings.lowGraphicText;
		}
		this.toggleTaithoButton = new Button(String.valueOf(Strings.prefixOff) + Strings.taithoText, 19, this);
		if (Game.taithoMode) {
			this.toggleTaithoButton.label = String.valueOf(Strings.prefixOn) + Strings.taithoText;
		}
		this.confirmButton = BaseHandler.wrapButton(this.confirmButton, 0);
		this.submitButton = BaseHandler.wrapButton(this.submitButton, 0);
		this.backButton = BaseHandler.wrapButton(this.backButton, 1);
		// Compact layout moves back and options to the bottom corners as icons, 15 px from the
		// edges, or 30 px in taitho mode.
		if (Game.compactLayout) {
			if (Game.taithoMode) {
				this.backButton.setBoundsAndText(30, GameCanvas.screenHeight - 15, BaseHandler.iconBack, "");
				this.optionsButton.setBoundsAndText(GameCanvas.screenWidth - 30, GameCanvas.screenHeight - 15, BaseHandler.iconForward, "");
			} else {
				this.backButton.setBoundsAndText(15, GameCanvas.screenHeight - 15, BaseHandler.iconBack, "");
				this.optionsButton.setBoundsAndText(GameCanvas.screenWidth - 15, GameCanvas.screenHeight - 15, BaseHandler.iconForward, "");
			}
			this.hoverTarget = this.optionsButton;
		}
		// Focus goes to the username box only when isRemembered() is true; otherwise no field
		// starts focused.
		if (Game.isRemembered()) {
			this.userField.setFocused(true);
		}
		if (Game.compactLayout) {
			this.confirmButton.setBoundsAndText(GameCanvas.halfWidth, LoginScreen.menuTop + this.panelHeight, BaseHandler.iconConfirm, "");
			this.confirmButton.flashOnHover = true;
			this.submitButton.setPosition(GameCanvas.halfWidth, LoginScreen.menuTop + this.panelHeight - Button.defaultHeight + 8);
		}
		super.defaultFocus = this.backButton;
		super.focusedButton = this.backButton;
		this.updateSelection();
		// A custom server address ("host-port") may have been saved earlier
		byte[] data;
		if ((data = GameMidlet.loadRecord("")) != null) {
			try {
				final ByteArrayInputStream bais;
				final DataInputStream dis = new DataInputStream(bais = new ByteArrayInputStream(data));
				// Reads the string that saveServerAddress wrote with writeUTF; a missing or
				// unreadable record leaves serverAddress unchanged.
				Game.serverAddress = dis.readUTF();
				dis.close();
			} catch (Exception ex) {
			}
		}
		// menuY is static, so a later screen keeps the position reached by the previous one.
		if (LoginScreen.menuY == 0) {
			LoginScreen.menuY = LoginScreen.defaultMenuY;
		}
	}

	@Override
	public final void enterFrom(final ModeScreen r) {
		this.enter();
	}

	@Override
	public final void setMode() {
		Game.pendingState = 2;
	}

	@Override
	public final void enter() {
		if (GameWorldScreen.selectedSlot != null) {
			GameWorldScreen.selectedSlot.clear();
		}
		if (Game.menus == null) {
			Game.menus = new Menus();
		}
		Game.menus.reset();
		GameWorldScreen.game = null;
		Connection.getInstance().close();
		this.mode = 0;
		this.updateFocus();
		this.panelWidth = 5;
		if (Game.currentScreen != null && Game.currentScreen != Game.loginScreen
				&& Game.currentScreen != Game.worldScreen) {
			clearLists();
		}
		super.enter();
		LoginScreen.needsRefresh = true;
	}

	public static void clearLists() {
		objectList.clear();
		effectList.clear();
	}

	public final void updateFocus() {
		if (this.mode == 0) {
			super.currentMenu = this.confirmButton;
		} else {
			super.currentMenu = this.submitButton;
		}
	}

	@Override
	public final void handleAction(final int action, final int arg) {
		switch (action) {
			case 7: {
				// Id 7 logs in with empty credentials and state 1 after clearing the actor
				// selection.
				ActorList.selectedIndex = -1;
				Game.loginScreen.tryLogin(true, (byte) 1, "", "");
				break;
			}
			case 5: {
				GameMidlet.exitApp();
				break;
			}
			case 15: {
				// The dialog's OK button fires id 16, which logs out.
				Game.showDialog(Strings.logoutText, new Button(Strings.okText, 16, this), true);
				break;
			}
			case 1: {
				final ObjectList menu = new ObjectList();
				final String username = "";
				ResourceLoader.username = username;
				ResourceLoader.load();
				// The account entry appears only when a username was loaded and no MAIN_user_pass
				// record exists.
				if (ResourceLoader.username.length() > 0
						&& MathUtil.loadData("MAIN_user_pass") == null) {
					this.passwordButton.label = String.valueOf(Strings.accountLabel) + " "
							+ ResourceLoader.username;
					menu.add(this.passwordButton);
				}
				menu.add(this.offlineButton);
				menu.add(this.lowGraphicButton);
				if (!Game.compactLayout) {
					menu.add(this.optionsButton);
				}
				menu.add(this.languageButton);
				this.toggleButton.label = String.valueOf(Strings.prefixOff) + Strings.serverText;
				// The server toggle shows the on prefix while altServer is false.
				if (!Game.altServer) {
					this.toggleButton.label = String.valueOf(Strings.prefixOn) + Strings.serverText;
				}
				menu.add(this.toggleButton);
				if (Game.compactLayout) {
					this.toggleTaithoButton.label = String.valueOf(Strings.prefixOff) + Strings.taithoText;
					if (Game.taithoMode) {
						this.toggleTaithoButton.label = String.valueOf(Strings.prefixOn) + Strings.taithoText;
					}
					menu.add(this.toggleTaithoButton);
				}
				menu.add(this.quitButton);
				// Dev mode adds the address-entry (id 8) and address-reset (id 17) items; id 14
				// appears only when a custom address is set.
				if (GameWorldScreen.devMode) {
					menu.add(new Button("NHAP IP", 8, this));
					menu.add(new Button("", 17, this));
				}
				if (Game.serverAddress.length() > 0) {
					menu.add(new Button("", 14, this));
				}
				Game.menuManager.openMenu(menu, 0, Strings.backText);
				break;
			}
			case 2: {
				if (this.mode == 0) {
					this.mode = 1;
				} else {
					this.mode = 0;
				}
				this.updateFocus();
				break;
			}
			case 0: {
				// Both fields must hold non-blank text after trimming, yet the untrimmed text is
				// what gets sent.
				if (this.userField.getText().trim().length() > 0
						&& this.passField.getText().trim().length() > 0) {
					ActorList.selectedIndex = -1;
					this.tryLogin(true, (byte) 0, this.userField.getText(), this.passField.getText());
					break;
				}
				Game.showMessage(Strings.emptyFieldText);
				break;
			}
			case 3: {
				if (this.userField.getText().trim().length() > 0
						&& this.passField.getText().trim().length() > 0) {
					// Login runs between showLoading and hideLoading, so the indicator covers only
					// that call.
					Game.showLoading();
					Messenger.getInstance().login(this.userField.getText(),
							this.passField.getText());
					Game.hideLoading();
					break;
				}
				Game.showMessage(Strings.emptyFieldText);
				break;
			}
			case 4: {
				// Quitting needs confirmation; the dialog button fires id 5.
				Game.showDialog(Strings.quitConfirmText, new Button(Strings.quitText, 5, this), true);
				break;
			}
			case 6: {
				// Flips low graphics, updates the label, stores a record under SUB_LOWGRAPHIC
				// (save errors ignored) and refreshes through ErrorHandler.
				Game.lowGraphic = !Game.lowGraphic;
				this.lowGraphicButton.label = String.valueOf(Strings.prefixOff) + Strings.lowGraphicText;
				if (Game.lowGraphic) {
					this.lowGraphicButton.label = String.valueOf(Strings.prefixOn) + Strings.lowGraphicText;
				}
				try {
					MathUtil.saveData("SUB_LOWGRAPHIC", new byte[0]);
				} catch (Exception ex) {
				}
				ErrorHandler.refresh();
				break;
			}
			case 8: {
				this.ipDialog = new Dialog();
				// The dialog's button fires id 9, which reads this dialog's input.
				this.ipDialog.show("NHAP IP", new Button("", 9, this), false, "IP-PORT");
				Game.activeDialog = this.ipDialog;
				break;
			}
			case 9: {
				// The trimmed input becomes the address; saveServerAddress deletes the record when
				// it is empty.
				Game.serverAddress = this.ipDialog.input.getText().trim();
				saveServerAddress();
				break;
			}
			case 10: {
				ObjectList menu;
				(menu = new ObjectList())
						.add(new Button(Strings.regionVnText, 11, 0, this));
				menu.add(new Button(Strings.regionEnText, 11, 1, this));
				menu.add(new Button(Strings.regionFbText, 11, 4, this));
				menu.add(new Button(Strings.regionWikiText, 11, 2, this));
				menu.add(new Button(Strings.regionForumText, 11, 3, this));
				Game.menuManager.openMenu(menu, 2, Strings.optionsText);
				break;
			}
			case 11: {
				String g = "";
				// Region 1 has its own link set and every other region shares one; an arg outside
				// 0 to 5 opens an empty string.
				if (Game.regionIndex == 1) {
					if (arg == 0) {
						g = "http://world.game.example";
					} else if (arg == 1) {
						g = "http://world.game.example";
					} else if (arg == 2) {
						g = "http://world.game.example/community/change-password.html";
					} else if (arg == 3) {
						g = "http://world.game.example/community/forgot-password.html";
					} else if (arg == 4) {
						g = "https://www.facebook.com/example.page";
					} else if (arg == 5) {
						g = "itms-apps://itunes.apple.com/app/APP_STORE_ID_1";
					}
				} else if (arg == 0) {
					g = "http://game.example/index.php";
				} else if (arg == 1) {
					g = "http://game.example/forum/game/5/topic-0.html";
				} else if (arg == 2) {
					g = "http://game.example/forum/change-password.html";
				} else if (arg == 3) {
					g = "http://game.example/forum/forgot-password.html";
				} else if (arg == 4) {
					g = "https://www.facebook.com/example.page";
				} else if (arg == 5) {
					g = "itms-apps://itunes.apple.com/app/APP_STORE_ID_2";
				}
				GameMidlet.openUrl(g);
				break;
			}
			case 12: {
				Game.worldScreen.spectating.stop();
				break;
			}
			case 13: {
				final Dialog3 dlg = new Dialog3();
				dlg.init();
				Game.openDialog(dlg);
				break;
			}
			case 14: {
				final String server = "";
				Game.serverAddress = server;
				// Clearing the address also deletes its stored record.
				GameMidlet.deleteRecord(server);
				break;
			}
			case 18: {
				// Flips altServer and stores an empty record; save errors are ignored.
				Game.altServer = !Game.altServer;
				try {
					MathUtil.saveData("", new byte[0]);
				} catch (Exception ex2) {
				}
				break;
			}
			case 19: {
				// Flips taitho mode, saves it under SUB_TAITHO and resets Cursor; a save error is
				// only printed.
				Game.taithoMode = !Game.taithoMode;
				try {
					MathUtil.saveData("SUB_TAITHO", new byte[0]);
				} catch (Exception ex3) {
					Exception error = ex3;
					ex3.printStackTrace();
				}
				Cursor.reset();
				break;
			}
			case 16: {
				// Logout clears loggedIn, resets the session and queues the startup requests
				// again.
				LoginScreen.loggedIn = false;
				Game.resetSession();
				requestStartupData();
				break;
			}
			case 17: {
				final String server2 = "";
				// An empty address makes saveServerAddress delete the stored record.
				Game.serverAddress = server2;
				saveServerAddress();
				break;
			}
			default:
				break;
		}
		super.handleAction(action, arg);
	}

	/**
	 * Persists Game.serverAddress as one UTF string, or deletes the record when it is empty.
	 * Before saving it splits on "-" and shows host and port; e.g. "host-5000" shows host and port
	 * 5000, and a value with no dash shows an empty port. Write errors are ignored.
	 */
	private static void saveServerAddress() {
		if (Game.serverAddress.length() == 0) {
			GameMidlet.deleteRecord("");
			return;
		}
		final String[] array;
		final String port = (array = Fonts.split(Game.serverAddress, "-")).length > 1 ? array[1] : "";
		final String host = array[0];
		Game.showMessage(String.valueOf("") + host + "\nPORT:" + port);
		final ByteArrayOutputStream baos;
		final DataOutputStream dos = new DataOutputStream(baos = new ByteArrayOutputStream());
		try {
			dos.writeUTF(Game.serverAddress);
			GameMidlet.saveRecord("", baos.toByteArray());
			dos.close();
		} catch (Exception ex) {
		}
	}

	@Override
	public final void draw(final ScreenGraphics c) {
		try {
			if (Game.menus != null) {
				Game.menus.drawBack(c);
				Game.menus.drawMiddle(c);
				Game.menus.drawFront(c);
			}
		} catch (Exception ex) {
		}
		drawEffects(c);
		drawFrame(c, GameCanvas.halfWidth - this.panelWidth / 2, LoginScreen.menuTop,
				this.panelWidth, this.panelHeight, 0);
		Game.drawOverlay(c);
		drawMascot(c, GameCanvas.halfWidth);
		Fonts.labelFont.draw(c, "", GameCanvas.screenWidth - 2, 2 + GameWorldScreen.hudOffsetY, 1);
		Fonts.labelFont.draw(c, "",
				GameCanvas.screenWidth - 2, 4 + GameWorldScreen.hudOffsetY + Game.footerHeight / 2, 1);
		Fonts.labelFont.draw(c, "Mod by Le Van Hung", GameCanvas.screenWidth - 2,12 + GameWorldScreen.hudOffsetY + Game.footerHeight / 2, 1);
		Fonts.labelFont.draw(c, "https://www.facebook.com/example.modder", GameCanvas.screenWidth - 2,20 + GameWorldScreen.hudOffsetY + Game.footerHeight / 2, 1);
		Game.drawOverlay(c);
		// The clip follows panelWidth, so the boxes appear as the frame widens; the flag is true
		// once the frame's left edge passes the box's x.
		c.setClip(GameCanvas.halfWidth - this.panelWidth / 2, 0, this.panelWidth, GameCanvas.screenHeight);
		this.userField.draw(c, GameCanvas.halfWidth - this.panelWidth / 2 < this.userField.x);
		c.setClip(GameCanvas.halfWidth - this.panelWidth / 2, 0, this.panelWidth, GameCanvas.screenHeight);
		this.passField.draw(c, GameCanvas.halfWidth - this.panelWidth / 2 < this.passField.x);
		Game.drawOverlay(c);
		{
			final LoginScreen q;
			final ScreenGraphics screenGraphics2 = c;
			// Runs only while scrollOffset is 0, so the offset is fixed the first time a list of
			// three or more servers is drawn.
			if ((q = this).itemCount > 2 && LoginScreen.scrollOffset == 0) {
				LoginScreen.scrollOffset = -15 * q.itemCount;
			}
			// Open list: one row per server, each as tall as the password box, with separators
			// between rows and a highlight on the selected row only when isRemembered().
			if (q.listState == 2) {
				BaseHandler.drawPanel(screenGraphics2, q.passField.x,
						q.passField.y + q.headerHeight + LoginScreen.scrollOffset, q.passField.width,
						q.passField.height * q.itemCount - 1, (byte) 0, 0);
				for (int i = 0; i < q.itemCount; ++i) {
					if (i > 0) {
						screenGraphics2.setColor(-4167672);
						screenGraphics2.drawRect(q.passField.x + 6,
								q.passField.y + q.headerHeight + i * q.passField.height - 1
										+ LoginScreen.scrollOffset,
								q.passField.width - 12, 1);
					}
					if (Game.isRemembered() && i == Game.selectedServer) {
						screenGraphics2.setColor(-2582464);
						screenGraphics2.fillRect(q.passField.x + 3,
								q.passField.y + q.headerHeight + Game.selectedServer * q.passField.height + 3
										+ LoginScreen.scrollOffset,
								q.passField.width - 4, q.passField.height - 6);
					}
					final String label;
					final String str = label = String.valueOf(String.valueOf(Strings.levelLabel))
							+ " " + Game.serverNames[Game.regionIndex][i];
					// The last row, when there is more than one, gets a spinner that moves to the
					// next frame every 5 ticks.
					if (i > 0 && i == Game.serverNames[Game.regionIndex].length - 1) {
						final ImageSprite imageSprite = BaseHandler.spinnerSprites;
						final int n = Game.frameTick / 5
								% BaseHandler.spinnerSprites.frameCount;
						final int x;
						imageSprite.drawSprite(n, x = q.passField.x + 4 + Fonts.TextRenderer.width(label) + 16,
								q.passField.y + q.passField.height - 16 + q.headerHeight
										+ i * q.passField.height - q.textOffset + 4
										+ LoginScreen.scrollOffset,
								0, 3, screenGraphics2);
					}
					Fonts.TextRenderer.draw(screenGraphics2, label, q.passField.x + 4,
							q.passField.y + q.passField.height - 16 + q.headerHeight + i * q.passField.height
									- q.textOffset + LoginScreen.scrollOffset,
							0);
				}
			} else {
				// Closed picker: one row showing the selected server. The arrow region starts at y
				// 0 while highlighted (-2) and at y 10 otherwise.
				BaseHandler.drawPanel(screenGraphics2, q.passField.x, q.passField.y + q.headerHeight,
						q.passField.width, q.passField.height, (byte) 0,
						(q.listState == -2) ? 0 : 1);
				Fonts.TextRenderer.draw(screenGraphics2, String.valueOf(String.valueOf(Strings.levelLabel)) + " "
						+ Game.serverNames[Game.regionIndex][Game.selectedServer],
						q.passField.x + 4,
						q.passField.y + q.passField.height - 16 + q.headerHeight - q.textOffset, 0);
				screenGraphics2.drawRegion(BaseHandler.arrowIcon, 0, ((q.listState == -2) ? 0 : 1) * 10,
						15, 10, 0, q.passField.x + q.passField.width - 12,
						q.passField.y + q.headerHeight + q.passField.height / 2, 3);
			}
		}
		// While the picker is open or highlighted, the cursor and buttons are not drawn.
		if (this.listState == 2 || this.listState == -2) {
			return;
		}
		if (Game.compactLayout && !Game.lowGraphic) {
			BaseHandler.cursorSprites.drawSprite(LoginScreen.blinkState,
					this.confirmButton.posX, this.confirmButton.posY, 0, 3, c);
		}
		super.draw(c);
	}

	/**
	 * Loads panelImage through ErrorHandler.init if it is null, then draws it centred at x and
	 * menuY. The mascot appears only for region 0, without low graphics or demo mode, and for
	 * servers 0 to 2. Screens under 240 px tall use a number sprite offset by one instead.
	 */
	public static void drawMascot(final ScreenGraphics c, final int x) {
		if (BaseHandler.panelImage == null) {
			ErrorHandler.init();
		}
		c.drawImage(BaseHandler.panelImage, x,
				LoginScreen.menuY, 3);
		if (Game.regionIndex == 0 && !Game.lowGraphic && !Game.isDemoMode()) {
			if (Game.selectedServer <= 2) {
				if (GameCanvas.screenHeight >= 240) {
					BaseHandler.mascotSprites.drawSprite(Game.selectedServer, x + 35,
							LoginScreen.menuY + 20, 0, 3, c);
				} else {
					Cursor.numberSprites.drawSprite(Game.selectedServer + 1, x + 34,
							LoginScreen.menuY + 17, 0, 3, c);
				}
			}
		}
	}

	/**
	 * Moves menuY 2 px toward n per call without overshooting; e.g. from 50 toward 55 it goes 52,
	 * 54, 55.
	 */
	public static void slideMenuY(final int n) {
		if (LoginScreen.menuY > n) {
			LoginScreen.menuY -= 2;
			if (LoginScreen.menuY < n) {
				LoginScreen.menuY = n;
			}
		} else if (LoginScreen.menuY < n) {
			LoginScreen.menuY += 2;
			if (LoginScreen.menuY > n) {
				LoginScreen.menuY = n;
			}
		}
	}

	public static void drawEffects(final ScreenGraphics c) {
		// Actors are sorted before painting, then each records prevPosX after it renders.
		MathUtil.sortItems(LoginScreen.objectList);
		for (int i = 0; i < LoginScreen.objectList.size(); ++i) {
			final Actor actor;
			(actor = (Actor) LoginScreen.objectList.get(i)).render(c);
			actor.prevPosX = actor.posX;
		}
		for (int j = 0; j < LoginScreen.effectList.size(); ++j) {
			final Actor2 actor2;
			(actor2 = (Actor2) LoginScreen.effectList.get(j)).render(c);
		}
	}

	/**
	 * Steps each actor and effect and removes finished ones in place; the index steps back after a
	 * removal so the next element is not skipped.
	 */
	public static void updateEffects() {
		for (int i = 0; i < LoginScreen.objectList.size(); ++i) {
			final Actor actor;
			(actor = (Actor) LoginScreen.objectList.get(i)).step();
			if (actor.removed) {
				LoginScreen.objectList.remove(actor);
				--i;
			}
		}
		for (int j = 0; j < LoginScreen.effectList.size(); ++j) {
			final Actor2 actor2;
			(actor2 = (Actor2) LoginScreen.effectList.get(j)).update();
			if (actor2.finished) {
				LoginScreen.effectList.remove(actor2);
				--j;
			}
		}
		if (MathUtil.randomBelow(20) == 0
				&& LoginScreen.objectList.size() < GameCanvas.screenWidth / 80) {
			int spawned = 0;
		}
		if (LoginScreen.needsRefresh) {
			LoginScreen.needsRefresh = false;
			for (int k = 0; k < 3; ++k) {
				int count = 1;
			}
			return;
		}
	}

	/**
	 * Per-frame update. E.g. from width 5 and step 6 the frame grows 11, 32, 68, 119, then clamps
	 * at 180 on the fifth frame.
	 */
	public final void onEnter() {
		slideMenuY(LoginScreen.menuTop / 2);
		updateBlink();
		if (this.panelWidth < this.targetPanelWidth) {
			this.panelWidth += this.slideSpeed;
			if (this.panelWidth > this.targetPanelWidth) {
				this.panelWidth = this.targetPanelWidth;
				this.slideSpeed = 15;
			}
			if (this.slideSpeed < 100) {
				this.slideSpeed += 15;
				if (this.slideSpeed > 100) {
					this.slideSpeed = 100;
				}
			}
		}
		if (Game.menus != null) {
			Game.menus.update();
		}
		this.userField.update();
		this.passField.update();
		updateEffects();
		// Every 100 frames while polling is on and no mode-9 dialog is open, a notice menu
		// appears. A pending notice longer than 10 characters replaces the default text once and
		// is then cleared.
		if (BaseScreen2.pollEnabled && Game.frameTick % 100 == 0
				&& (Game.activeDialog == null
						|| ((ServerDialog) Game.activeDialog).mode != 9)) {
			String text = Strings.defaultNotice;
			if (Game.pendingNotice != null
					&& Game.pendingNotice.length() > 10) {
				text = Game.pendingNotice;
				Game.pendingNotice = "";
			}
			ObjectList menu;
			(menu = new ObjectList()).add(GameWorldScreen.menuLeave);
			menu.add(Game.menuHost.defaultButton);
			Game.showMenu(text, menu, false);
		}
	}

	/**
	 * Each call has a 1-in-20 chance to change frame: 0 or 2 goes to 1, and 1 goes to 0 or 2 at
	 * random. If 40 calls pass without a change, frame 1 is forced.
	 */
	public static void updateBlink() {
		final int random;
		final boolean b = (random = MathUtil.randomBelow(20)) == 0;
		if (LoginScreen.blinkTimer < 40) {
			++LoginScreen.blinkTimer;
			if (LoginScreen.blinkTimer == 40) {
				if (LoginScreen.blinkState != 1) {
					LoginScreen.blinkState = 1;
				}
				LoginScreen.blinkTimer = 0;
			}
		}
		if (b) {
			if (LoginScreen.blinkState == 0 || LoginScreen.blinkState == 2) {
				LoginScreen.blinkState = 1;
			} else if (MathUtil.randomBelow(2) == 0) {
				LoginScreen.blinkState = 0;
			} else {
				LoginScreen.blinkState = 2;
			}
			LoginScreen.blinkTimer = 0;
		}
	}

	@Override
	public final void handleKeys() {
		if (this.listState == -2) {
			if (Game.keyPressed[5]) {
				this.listState = 2;
				Game.releaseKey(5);
				Game.consumeKey(5);
			}
		} else if (this.listState == 2 && Game.keyPressed[5]) {
			this.listState = -2;
			Game.releaseKey(5);
			Game.consumeKey(5);
		}
		if (Game.keyPressed[8]) {
			if (this.listState == 2) {
				if (Game.selectedServer < this.itemCount - 1) {
					this.selectItem(Game.selectedServer + 1);
				}
			} else if (this.listState == -2) {
				if (Game.isRemembered()) {
					this.userField.setFocused(true);
				}
				this.passField.setFocused(false);
				this.listState = 0;
			} else if (this.userField.isFocused()) {
				this.userField.setFocused(false);
				if (Game.isRemembered()) {
					this.passField.setFocused(true);
				}
			} else if (this.passField.isFocused()) {
				this.userField.setFocused(false);
				this.passField.setFocused(false);
				this.listState = -2;
			}
			Game.consumeKey(8);
			this.updateSelection();
		} else if (Game.keyPressed[2]) {
			if (this.listState == 2) {
				if (Game.selectedServer > 0) {
					this.selectItem(Game.selectedServer - 1);
				}
			} else if (this.listState == -2) {
				this.userField.setFocused(false);
				if (Game.isRemembered()) {
					this.passField.setFocused(true);
				}
				this.listState = 0;
			} else if (this.userField.isFocused()) {
				this.userField.setFocused(false);
				this.passField.setFocused(false);
				this.listState = -2;
			} else if (this.passField.isFocused()) {
				if (Game.isRemembered()) {
					this.userField.setFocused(true);
				}
				this.passField.setFocused(false);
			}
			Game.consumeKey(2);
			this.updateSelection();
		}
		super.handleKeys();
		updateSoftKeys();
	}

	@Override
	public final void handlePointer() {
		if (this.listState == 2) {
			for (int i = 0; i < this.itemCount; ++i) {
				if (Game.isPointerIn(this.passField.x,
						this.passField.y + this.headerHeight + i * this.passField.height
								+ LoginScreen.scrollOffset,
						this.passField.width, this.passField.height)) {
					this.selectItem(i);
					this.listState = -1;
					Game.pointerConsumed = false;
				}
			}
			if (Game.isPointerIn(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight)) {
				this.listState = -1;
				Game.pointerConsumed = false;
			}
		} else if (Game.isPointerIn(this.passField.x, this.passField.y + this.headerHeight,
				this.passField.width, this.passField.height)) {
			this.listState = 2;
			Game.pointerConsumed = false;
		}
		super.handlePointer();
		this.userField.handlePointer();
		this.passField.handlePointer();
	}

	/**
	 * Out-of-range indices are ignored. Any valid pick, including the current one, closes a live
	 * connection.
	 */
	private void selectItem(final int selectedServer) {
		if (selectedServer >= 0 && selectedServer < this.itemCount) {
			Game.selectedServer = selectedServer;
			if (Connection.getInstance().isConnected()) {
				Connection.getInstance().close();
			}
		}
	}

	/**
	 * With b set, queues the startup requests first. It then sends credentials only if loggedIn;
	 * otherwise it disconnects and shows the failure notice. Both callers here pass state 0 or 1,
	 * so gameState is set to 3 on every send.
	 */
	public final void tryLogin(final boolean b, final byte state, final String s, final String s2) {
		Game.showLoading();
		if (b) {
			requestStartupData();
		}
		if (!LoginScreen.loggedIn) {
			Messenger.getInstance().disconnect();
			Game.showNotice(Strings.connectFailedText, false);
		} else {
			Messenger.getInstance().loginWith(s, s2, state);
			Game.showNotice(Strings.connectingText, true);
			if (state >= 0) {
				LocalPlayer.gameState = 3;
			}
		}
	}

	@Override
	public final void onTick(final int n) {
		if (this.userField.isFocused()) {
			this.userField.handleKey(n);
		} else if (this.passField.isFocused()) {
			this.passField.handleKey(n);
		}
	}

	/**
	 * Five requests are always queued; the rest only when the related data is still missing.
	 */
	private static void requestStartupData() {
		Messenger.getInstance().queueRequest((byte) 4);
		Messenger.getInstance().queueRequest((byte) 10);
		Messenger.getInstance().queueRequest((byte) 8);
		Messenger.getInstance().queueRequest((byte) 21);
		Messenger.getInstance().queueRequest((byte) 30);
		if (!Messenger.hasPatch) {
			Messenger.getInstance().queueRequest((byte) 26);
		}
		if (!Messenger.hasConfig) {
			Messenger.getInstance().queueRequest((byte) 11);
		}
		if (Config.cache == null) {
			Messenger.getInstance().queueRequest((byte) 13);
		}
		if (Session.user == null) {
			Messenger.getInstance().queueRequest((byte) 19);
		}
		if (Game.sessionTime == 0L) {
			Messenger.getInstance().queueRequest((byte) 17);
		}
	}

	/**
	 * Outside compact layout, the hover target follows the focused box's nextFocus; with neither
	 * box focused it is left as is.
	 */
	private void updateSelection() {
		if (!Game.compactLayout) {
			if (this.userField.isFocused()) {
				super.hoverTarget = this.userField.nextFocus;
			} else if (this.passField.isFocused()) {
				super.hoverTarget = this.passField.nextFocus;
			}
		}
	}

	/**
	 * sourceX is narrowed to a byte, so values outside -128 to 127 wrap; e.g. 200 becomes -56.
	 */
	public static void addEffect(final short effectType, final int sourceX, final int sourceY,
			final int targetX, final byte speed, final Actor target) {
		final BossPatterns effect;
		LoginScreen.effectList.add(effect = new BossPatterns(effectType, (byte) sourceX, sourceY, targetX,
				speed, target));
	}

	/**
	 * Resets the statics and sets the lists to null, so cinitclone must run before drawEffects,
	 * updateEffects or clearLists are used again.
	 */
	public static void clears() {
		LoginScreen.loggedIn = false;
		LoginScreen.languageButton = null;
		LoginScreen.menuTop = 0;
		LoginScreen.effectList = null;
		LoginScreen.objectList = null;
		LoginScreen.needsRefresh = false;
		LoginScreen.paused = false;
		LoginScreen.menuY = 0;
		LoginScreen.scrollOffset = 0;
		LoginScreen.defaultMenuY = 0;
		LoginScreen.blinkState = 0;
		LoginScreen.blinkTimer = 0;
		LoginScreen.tickCounter = 0;
	}
}
