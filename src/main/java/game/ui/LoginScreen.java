/*
 * Login screen with user-name and password boxes, a server selector and numbered buttons whose
 * action ids are handled in onAction. Each frame, onLoad moves the logo, grows the panel, runs the
 * flicker and steps the static effect lists. handleInput and handlePointer move focus between the
 * two boxes and the selector through panelState. drawScreen paints the background, panel and
 * boxes, then either the open server list or the collapsed selector. connect queues the initial
 * data requests, then sends the login or disconnects depending on canLogin. cinitclone builds the
 * static state at class load and clears wipes it.
 */
package game.ui;

import game.ui.com.silvershield.onepiece.GameMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class LoginScreen extends BaseScreen {
    /**
     * Read by connect: while false it disconnects and shows the disconnected prompt instead of
     * sending the login. Within this class it is only ever set to false.
     */
    public static boolean canLogin;
    /**
     * 0 makes loginButton the active menu and any other value makes serverButton active; action 2
     * flips it between 0 and 1, and activate puts it back to 0.
     */
    public byte loginMode = 0;
    public TextBox userNameField;
    public TextBox passwordField;
    private Button loginButton;
    private Button backButton;
    private Button serverButton;
    private Button exitButton;
    private Button lowGraphicButton;
    private Button connectButton;
    private Button serverListButton;
    private Button userLabel;
    private Button helpButton;
    private Button recoverButton;
    private Button serverToggleButton;
    public static Button loginMenuButton;
    /**
     * Despite its name, holds the panel's top y coordinate; the text boxes, the compact login
     * button and the logo's cursor target are all placed from it.
     */
    private static int screenWidth;
    /**
     * Vertical gap between the user box and the password box, and between the password box and the
     * server selector; 32 normally, 40 in compact mode.
     */
    private int fieldSpacing;
    // 2: server list open, -2: server selector focused
    private int panelState;
    /**
     * Length of the current server list; it bounds selectEntry, the rows drawn in the open list
     * and the touch checks on them.
     */
    private int entryCount;
    /**
     * Pixels the server text is raised by: 4 in compact mode, otherwise 0.
     */
    private int bottomPadding;
    private InputDialog ipDialog;
    private static ObjectList effectList;
    private static ObjectList objectList;
    /**
     * Set by activate and cleared by the next updateEffects.
     */
    private static boolean reloadPending;
    private static boolean initialized;
    /**
     * y position of the logo; moveCursorTo steps it 2 pixels per call toward a target, and the
     * constructor seeds it from cursorTargetX when it is still 0.
     */
    public static int cursorX;
    /**
     * Shift applied to the open server list's rows and to their touch areas; it is static, so it
     * keeps its value across screen instances until clears or cinitclone resets it.
     */
    private static int scrollOffset;
    /**
     * Current panel width, restarted at 5 by activate and widened each onLoad until it reaches
     * panelMaxWidth.
     */
    private int panelWidth;
    private int panelMaxWidth;
    /**
     * Amount added to panelWidth per frame; it grows by 15 per frame up to 100 while the panel
     * opens.
     */
    private int panelGrowStep;
    private int panelHeight;
    public static int cursorTargetX;
    /**
     * Frame index (0, 1 or 2) of the ornament drawn over the login button in compact mode with
     * full graphics.
     */
    public static int flickerState;
    /**
     * Counts frames since the last flicker change; at 40 it forces state 1 and restarts.
     */
    private static int flickerTimer;
    private static short effectSeed;

    public LoginScreen() {
        new ObjectList();
        this.fieldSpacing = 32;
        this.panelState = 0;
        this.entryCount = 0;
        this.bottomPadding = 0;
        this.panelMaxWidth = 180;
        this.panelGrowStep = 6;
        this.panelHeight = 85;
        // Compact mode uses base 120 with the default spacing of 32 before switching spacing to
        // 40, giving 120 + 32 + 2 = 154; otherwise it is 85 + 32 + 2 = 119.
        if (GameState.compact) {
            this.panelHeight = 120 + this.fieldSpacing + 2;
            this.fieldSpacing = 40;
            this.bottomPadding = 4;
        } else {
            this.panelHeight = 85 + this.fieldSpacing + 2;
        }
        this.entryCount = GameState.serverLists[GameState.serverIndex].length;
        // Example: with halfHeight 160 and panelHeight 119, the top is 160 - 59 + 23 = 124, since
        // 119 / 2 truncates to 59.
        screenWidth = ((ScreenMetrics.halfHeight - (this.panelHeight / 2)) + 23);
        this.userNameField = new TextBox(ScreenMetrics.halfWidth - 70, screenWidth + 17, 140);
        this.userNameField.setText(Strings.userNameHint);
        // The password box sits fieldSpacing below the user box, and the server selector sits a
        // further fieldSpacing below the password box.
        this.passwordField = new TextBox(ScreenMetrics.halfWidth - 70, (screenWidth + 17) + this.fieldSpacing, 140);
        this.passwordField.setInputMode(2);
        this.passwordField.setText(Strings.passwordHint);
        this.connectButton = new Button(Strings.connectLabel, 7, this);
        this.loginButton = new Button(Strings.loginLabel, 0, this);
        this.backButton = new Button(Strings.backLabel, 1, this);
        this.serverButton = new Button(Strings.serverLabel, 3, this);
        this.exitButton = new Button(Strings.exitLabel, 4, this);
        this.lowGraphicButton = new Button(new StringBuffer(String.valueOf(Strings.onPrefix)).append(Strings.lowGraphicSuffix).toString(), 6, this);
        this.userLabel = new Button(Strings.userLabelText, 12, this);
        this.loginMenuButton = new Button(Strings.loginMenuLabel, 13, this);
        this.serverListButton = new Button(Strings.serverListLabel, 10, this);
        this.helpButton = new Button(Strings.helpLabel, 15, this);
        this.recoverButton = new Button(Strings.ipLabel, 18, this);
        if (GameState.lowGraphic) {
            this.lowGraphicButton.label = new StringBuffer(String.valueOf(Strings.offPrefix)).append(Strings.lowGraphicSuffix).toString();
        }
        this.serverToggleButton = new Button(new StringBuffer(String.valueOf(Strings.onPrefix)).append(Strings.taithoSuffix).toString(), 19, this);
        if (GameState.taithoMode) {
            this.serverToggleButton.label = new StringBuffer(String.valueOf(Strings.offPrefix)).append(Strings.taithoSuffix).toString();
        }
        // layoutButton returns the button kept in the field; the login and server buttons both use
        // slot 0, and updateFocus picks which of the two is active.
        this.loginButton = BasePacketHandler.layoutButton(this.loginButton, 0);
        this.serverButton = BasePacketHandler.layoutButton(this.serverButton, 0);
        this.backButton = BasePacketHandler.layoutButton(this.backButton, 1);
        // In compact mode the back and server-list buttons go to the bottom corners, 30 pixels in
        // from the edges in taitho mode and 15 otherwise; the server-list button becomes the focus
        // target.
        if (GameState.compact) {
            if (GameState.taithoMode) {
                this.backButton.setPlacement(30, ScreenMetrics.screenHeight - 15, BasePacketHandler.backIcon, "");
                this.serverListButton.setPlacement(ScreenMetrics.screenWidth - 30, ScreenMetrics.screenHeight - 15, BasePacketHandler.serverListIcon, "");
            } else {
                this.backButton.setPlacement(15, ScreenMetrics.screenHeight - 15, BasePacketHandler.backIcon, "");
                this.serverListButton.setPlacement(ScreenMetrics.screenWidth - 15, ScreenMetrics.screenHeight - 15, BasePacketHandler.serverListIcon, "");
            }
            this.focusTarget = this.serverListButton;
        }
        // The user box starts focused only when names are enabled; otherwise neither box has focus
        // until the user moves to one.
        if (GameState.isNameEnabled()) {
            this.userNameField.setFocused(true);
        }
        if (GameState.compact) {
            this.loginButton.setPlacement(ScreenMetrics.halfWidth, screenWidth + this.panelHeight, BasePacketHandler.loginIcon, "");
            this.loginButton.animated = true;
            this.serverButton.setPosition(ScreenMetrics.halfWidth, ((screenWidth + this.panelHeight) - Button.DEFAULT_HEIGHT) + 8);
        }
        // Keyboard focus starts on the back button.
        this.firstFocus = this.backButton;
        this.currentFocus = this.backButton;
        updateHint();
        byte[] data;
        // Loads the saved custom server address; if no record exists, serverAddress keeps its
        // value, and read errors are swallowed.
        if ((data = GameMidlet.loadRecord("")) != null) {
            try {
                ByteArrayInputStream input = new ByteArrayInputStream(data);
                DataInputStream reader;
                GameState.serverAddress = (reader = new DataInputStream(input)).readUTF();
                reader.close();
            } catch (Exception ignored) {
            }
        }
        // cursorX is 0 only before the first construction or after clears, so a rebuilt screen
        // keeps the logo where it was.
        if (cursorX == 0) {
            cursorX = cursorTargetX;
        }
    }

    /**
     * The parent screen is ignored; entering always does a full activate.
     */
    public final void enterWithParent(BaseScreen parent) {
        activate();
    }

    public final void applyMode() {
        GameState.nextScreenId = 2;
    }

    /**
     * Returns to a fresh login state. It activates the current game screen if there is one,
     * creates or resets the shared menus, drops the game state and closes the connection. It
     * resets login mode and focus and restarts the panel animation from width 5. The effect lists
     * are cleared only when arriving from a screen other than login or main, so those two keep the
     * background actors.
     */
    public final void activate() {
        if (GameScreen.current != null) {
            GameScreen.current.activate();
        }
        if (GameState.menus == null) {
            GameState.menus = new Menus();
        }
        GameState.menus.reset();
        GameScreen.gameState = null;
        Connection.getInstance().close();
        this.loginMode = 0;
        this.updateFocus();
        this.panelWidth = 5;
        if (GameState.currentScreen != null && GameState.currentScreen != GameState.loginScreen && GameState.currentScreen != GameState.mainScreen) {
            clearLists();
        }
        super.activate();
        reloadPending = true;
    }

    /**
     * Needs the lists built by cinitclone; after clears they are null and this call throws a
     * NullPointerException.
     */
    public static void clearLists() {
        objectList.clear();
        effectList.clear();
    }

    public final void updateFocus() {
        if (this.loginMode == 0) {
            this.activeMenu = this.loginButton;
        } else {
            this.activeMenu = this.serverButton;
        }
    }

    /**
     * Dispatches on the action id given to each Button; only action 11 reads param. super.onAction
     * runs after every case, including ids not listed here.
     */
    public final void onAction(int action, int param) {
        switch (action) {
            // Login needs both boxes non-blank after trimming; otherwise a message is shown and
            // nothing is sent.
            case 0:
                if (this.userNameField.getText().trim().length() <= 0 || this.passwordField.getText().trim().length() <= 0) {
                    GameState.showMessage(Strings.emptyMessage);
                    break;
                }
                Sprites.selectedSprite = -1;
                connect(true, (byte) 0, this.userNameField.getText(), this.passwordField.getText());
                break;
            // Builds the options menu in a fixed order. The saved-user entry appears only when
            // Logger has a saved user and no MAIN_user_pass data is stored. The server-list entry
            // appears only outside compact mode and the taitho toggle only inside it. The IP
            // entries appear only when showIpInput is set, and the clear-address entry only when
            // an address is stored.
            case 1:
                ObjectList menuItems = new ObjectList();
                Logger.savedUser = "";
                Logger.load();
                if (Logger.savedUser.length() > 0 && MathUtil.loadData("MAIN_user_pass") == null) {
                    this.userLabel.label = new StringBuffer(String.valueOf(Strings.userLabelText)).append(" ").append(Logger.savedUser).toString();
                    menuItems.add(this.userLabel);
                }
                menuItems.add(this.connectButton);
                menuItems.add(this.lowGraphicButton);
                if (!GameState.compact) {
                    menuItems.add(this.serverListButton);
                }
                menuItems.add(this.loginMenuButton);
                // This label shows onPrefix while ipMode is true and offPrefix while it is false,
                // the opposite pairing to the low-graphic and taitho labels, which show offPrefix
                // when their flag is true.
                this.recoverButton.label = new StringBuffer(String.valueOf(Strings.onPrefix)).append(Strings.ipLabel).toString();
                if (!GameState.ipMode) {
                    this.recoverButton.label = new StringBuffer(String.valueOf(Strings.offPrefix)).append(Strings.ipLabel).toString();
                }
                menuItems.add(this.recoverButton);
                if (GameState.compact) {
                    this.serverToggleButton.label = new StringBuffer(String.valueOf(Strings.onPrefix)).append(Strings.taithoSuffix).toString();
                    if (GameState.taithoMode) {
                        this.serverToggleButton.label = new StringBuffer(String.valueOf(Strings.offPrefix)).append(Strings.taithoSuffix).toString();
                    }
                    menuItems.add(this.serverToggleButton);
                }
                menuItems.add(this.exitButton);
                if (GameScreen.showIpInput) {
                    menuItems.add(new Button("NHAP IP", 8, this));
                    menuItems.add(new Button("", 17, this));
                }
                if (GameState.serverAddress.length() > 0) {
                    menuItems.add(new Button("", 14, this));
                }
                GameState.menuManager.openMenu(menuItems, 0, Strings.backLabel);
                break;
            case 2:
                if (this.loginMode == 0) {
                    this.loginMode = 1;
                } else {
                    this.loginMode = 0;
                }
                this.updateFocus();
                break;
            // Same blank-field check as action 0, but it logs in through Network2.login between
            // beginLoad and endLoad instead of going through connect.
            case 3:
                if (this.userNameField.getText().trim().length() <= 0 || this.passwordField.getText().trim().length() <= 0) {
                    GameState.showMessage(Strings.emptyMessage);
                    break;
                }
                GameState.beginLoad();
                (Network2.getInstance()).login(this.userNameField.getText(), this.passwordField.getText());
                GameState.endLoad();
                break;
            // The confirmation's yes button carries action 5, which exits the app.
            case 4:
                GameState.showConfirm(Strings.exitConfirm, new Button(Strings.exitLabel, 5, this), true);
                break;
            case 5:
                GameMidlet.exitApp();
                break;
            // Toggles low graphics, rewrites the label to match, and stores a marker under
            // SUB_LOWGRAPHIC; save errors are ignored and ErrorHandler is refreshed either way.
            case 6:
                GameState.lowGraphic = !GameState.lowGraphic;
                this.lowGraphicButton.label = new StringBuffer(String.valueOf(Strings.onPrefix)).append(Strings.lowGraphicSuffix).toString();
                if (GameState.lowGraphic) {
                    this.lowGraphicButton.label = new StringBuffer(String.valueOf(Strings.offPrefix)).append(Strings.lowGraphicSuffix).toString();
                }
                try {
                    MathUtil.saveData("SUB_LOWGRAPHIC", new byte[]{});
                } catch (Exception ignored) {
                }
                ErrorHandler.refresh();
                break;
            // Quick connect with login type 1 and empty credentials; it goes through the shared
            // GameState.loginScreen, which may be another instance than this one.
            case 7:
                Sprites.selectedSprite = -1;
                GameState.loginScreen.connect(true, (byte) 1, "", "");
                break;
            // The dialog's confirm button carries action 9, which reads the typed text back from
            // ipDialog.
            case 8:
                this.ipDialog = new InputDialog();
                this.ipDialog.show("NHAP IP", new Button("", 9, this), false, "IP-PORT");
                GameState.dialog = this.ipDialog;
                break;
            case 9:
                // The text is stored as typed, trimmed; saveServerAddress expects a host and port
                // joined by '-'.
                GameState.serverAddress = this.ipDialog.field.getText().trim();
                saveServerAddress();
                break;
            // The five entries all carry action 11 with params 0, 1, 4, 2 and 3, so the menu order
            // differs from the param order.
            case 10:
                ObjectList serverItems;
                (serverItems = new ObjectList()).add(new Button(Strings.serverItem0, 11, 0, this));
                serverItems.add(new Button(Strings.serverItem1, 11, 1, this));
                serverItems.add(new Button(Strings.serverItem4, 11, 4, this));
                serverItems.add(new Button(Strings.serverItem2, 11, 2, this));
                serverItems.add(new Button(Strings.serverItem3, 11, 3, this));
                GameState.menuManager.openMenu(serverItems, 2, Strings.serverListLabel);
                break;
            // Picks a link by param from one table when serverIndex is 1 and from another table
            // otherwise; an unmatched param leaves the link empty, and it is still passed to
            // openLink.
            case 11:
                String link = "";
                if (GameState.serverIndex == 1) {
                    if (param == 0) {
                        link = "http://portal.example";
                    } else if (param == 1) {
                        link = "http://portal.example";
                    } else if (param == 2) {
                        link = "http://portal.example/community/change-password.html";
                    } else if (param == 3) {
                        link = "http://portal.example/community/forgot-password.html";
                    } else if (param == 4) {
                        link = "https://social.example/game.page";
                    } else if (param == 5) {
                        link = "itms-apps://itunes.apple.com/app/APP_ID_1";
                    }
                } else if (param == 0) {
                    link = "http://game.example/index.php";
                } else if (param == 1) {
                    link = "http://game.example/forum/game/5/topic-0.html";
                } else if (param == 2) {
                    link = "http://game.example/forum/change-password.html";
                } else if (param == 3) {
                    link = "http://game.example/forum/forgot-password.html";
                } else if (param == 4) {
                    link = "https://social.example/game.page";
                } else if (param == 5) {
                    link = "itms-apps://itunes.apple.com/app/APP_ID_2";
                }
                GameMidlet.openLink(link);
                break;
            case 12:
                GameState.mainScreen.menu.refresh();
                break;
            case 13:
                Dialog3 dialog;
                (dialog = new Dialog3()).open();
                GameState.showDialog(dialog);
                break;
            // Forgets the custom address both in memory and in storage.
            case 14:
                GameState.serverAddress = "";
                GameMidlet.clearRecord("");
                break;
            case 15:
                GameState.showConfirm(Strings.resetQuestion, new Button(Strings.yesLabel, 16, this), true);
                break;
            // Confirmed reset: login stays blocked until canLogin is set true elsewhere, the
            // screens are reset and the initial data is requested again.
            case 16:
                canLogin = false;
                GameState.resetScreens();
                requestInitialData();
                break;
            // With an empty address, saveServerAddress deletes the record instead of writing one.
            case 17:
                GameState.serverAddress = "";
                saveServerAddress();
                break;
            case 18:
                GameState.ipMode = !GameState.ipMode;
                try {
                    MathUtil.saveData("", new byte[]{});
                } catch (Exception ignored) {
                }
                break;
            // Toggles taitho mode and stores a marker under SUB_TAITHO; unlike the other toggles,
            // a save failure prints its stack trace, and ChatBox is refreshed either way.
            case 19:
                GameState.taithoMode = !GameState.taithoMode;
                try {
                    MathUtil.saveData("SUB_TAITHO", new byte[]{});
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ChatBox.refresh();
                break;
            default:
                break;
        }
        super.onAction(action, param);
    }

    /**
     * An empty address deletes the record. Otherwise it shows the host and port split at '-' and
     * writes the address as one UTF string. Example: "A-B" shows A, then "PORT:B"; with no '-',
     * the port part is blank.
     */
    private static void saveServerAddress() {
        if (GameState.serverAddress.length() == 0) {
            GameMidlet.clearRecord("");
        } else {
            String[] parts = Fonts2.split(GameState.serverAddress, "-");
            GameState.showMessage(new StringBuffer("").append(parts[0]).append("\nPORT:").append(parts.length > 1 ? parts[1] : "").toString());
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            DataOutputStream writer = new DataOutputStream(output);
            try {
                writer.writeUTF(GameState.serverAddress);
                GameMidlet.storeRecord("", output.toByteArray());
                writer.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Draw order matters: background menus first, with their exceptions swallowed, then the
     * effects, the panel, the logo and corner text, then the two boxes. Next comes the server list
     * or selector, and last the buttons through super, so each layer paints over the earlier ones.
     */
    public final void drawScreen(ScreenCanvas g) {
        try {
            if (GameState.menus != null) {
                GameState.menus.drawBackground(g);
                GameState.menus.drawOverlay(g);
                GameState.menus.drawForeground(g);
            }
        } catch (Exception ignored) {
        }

        paintEffects(g);
        this.drawPanel(g, ScreenMetrics.halfWidth - this.panelWidth / 2, screenWidth, this.panelWidth, this.panelHeight, 0);
        GameState.drawMessages(g);
        this.paintLogo(g, ScreenMetrics.halfWidth);
        Fonts2.smallFont.draw(g, "", ScreenMetrics.screenWidth - 2, 2 + GameScreen.baseY, 1);
        Fonts2.smallFont.draw(g, "", ScreenMetrics.screenWidth - 2, 4 + GameScreen.baseY + GameState.layoutOffset / 2, 1);
        Fonts2.smallFont.draw(g, "Mod by Jane Doe", ScreenMetrics.screenWidth - 2, 12 + GameScreen.baseY + GameState.layoutOffset / 2, 1);
        Fonts2.smallFont.draw(g, "https://profile.example/modder", ScreenMetrics.screenWidth - 2, 20 + GameScreen.baseY + GameState.layoutOffset / 2, 1);
        GameState.drawMessages(g);

        // Clipping to the current panel width hides the boxes while the panel widens; the second
        // argument is true once the panel's left edge has moved left of the box.
        g.setClipRect(ScreenMetrics.halfWidth - this.panelWidth / 2, 0, this.panelWidth, ScreenMetrics.screenHeight);
        this.userNameField.draw(g, ScreenMetrics.halfWidth - this.panelWidth / 2 < this.userNameField.x);
        g.setClipRect(ScreenMetrics.halfWidth - this.panelWidth / 2, 0, this.panelWidth, ScreenMetrics.screenHeight);
        this.passwordField.draw(g, ScreenMetrics.halfWidth - this.panelWidth / 2 < this.passwordField.x);
        GameState.drawMessages(g);

        // Example: 4 entries give -15 * 4 = -60, lifting the open list; once set, the value is
        // never recomputed, even if entryCount changes.
        if (this.entryCount > 2 && scrollOffset == 0) {
            scrollOffset = -15 * this.entryCount;
        }
        // Open list: the panel is entryCount box heights tall minus 1. Rows after the first get a
        // divider line, and the selected row is highlighted only when names are enabled.
        if (this.panelState == 2) {
            BasePacketHandler.drawPanel(g, this.passwordField.x, this.passwordField.y + this.fieldSpacing + scrollOffset, this.passwordField.width, this.passwordField.height * this.entryCount - 1, (byte) 0, 0);
            for (int index = 0; index < this.entryCount; ++index) {
                if (index > 0) {
                    g.setColor(-4167672);
                    g.drawRect(this.passwordField.x + 6, this.passwordField.y + this.fieldSpacing + index * this.passwordField.height - 1 + scrollOffset, this.passwordField.width - 12, 1);
                }
                if (GameState.isNameEnabled() && index == GameState.selectedEntry) {
                    g.setColor(-2582464);
                    g.fillRect(this.passwordField.x + 3, this.passwordField.y + this.fieldSpacing + GameState.selectedEntry * this.passwordField.height + 3 + scrollOffset,
                            this.passwordField.width - 4, this.passwordField.height - 6);
                }
                String entryText = new StringBuffer(String.valueOf(Strings.serverPrefix)).append(" ").append(GameState.serverLists[GameState.serverIndex][index]).toString();
                // The last entry, when it is not also the first, gets a spinner drawn after its
                // text; GameState.frame / 5 advances the spinner one frame every five ticks.
                if (index > 0 && index == GameState.serverLists[GameState.serverIndex].length - 1) {
                    int textWidth = Fonts2.textRenderer.measure(entryText);
                    BasePacketHandler.spinnerSprites.drawFrame(GameState.frame / 5 % BasePacketHandler.spinnerSprites.frameTotal,
                            this.passwordField.x + 4 + textWidth + 16,
                            this.passwordField.y + this.passwordField.height - 16 + this.fieldSpacing + index * this.passwordField.height - this.bottomPadding + 4 + scrollOffset, 0, 3, g);
                }

                Fonts2.textRenderer.draw(g, entryText, this.passwordField.x + 4, this.passwordField.y + this.passwordField.height - 16 + this.fieldSpacing + index * this.passwordField.height - this.bottomPadding + scrollOffset, 0);
            }
        } else {
            // Collapsed selector: shows only the selected server, and the arrow image uses row 0
            // (y 0) while focused at -2 and row 1 (y 10) otherwise.
            BasePacketHandler.drawPanel(g, this.passwordField.x, this.passwordField.y + this.fieldSpacing, this.passwordField.width, this.passwordField.height, (byte) 0, this.panelState == -2 ? 0 : 1);
            Fonts2.textRenderer.draw(g, new StringBuffer(String.valueOf(Strings.serverPrefix)).append(" ").append(GameState.serverLists[GameState.serverIndex][GameState.selectedEntry]).toString(),
                    this.passwordField.x + 4, this.passwordField.y + this.passwordField.height - 16 + this.fieldSpacing - this.bottomPadding, 0);
            g.drawImageRegion(BasePacketHandler.selectorImage, 0, (this.panelState == -2 ? 0 : 1) * 10, 15, 10, 0,
                    this.passwordField.x + this.passwordField.width - 12, this.passwordField.y + this.fieldSpacing + this.passwordField.height / 2, 3);
        }

        // The buttons and the ornament are hidden while the selector is focused or open, so key
        // and pointer presses target only the list.
        if (this.panelState != 2 && this.panelState != -2) {
            if (GameState.compact && !GameState.lowGraphic) {
                BasePacketHandler.ornamentSprites.drawFrame(flickerState, this.loginButton.posX, this.loginButton.posY, 0, 3, g);
            }
            super.drawScreen(g);
        }
    }

    /**
     * Loads the assets if the logo is missing, then draws the logo at height cursorX. The extra
     * icon appears only on server list 0, with full graphics, not low-res, and with selectedEntry
     * 0 to 2. The icon sprite is chosen by whether the screen is at least 240 tall.
     */
    public static void paintLogo(ScreenCanvas canvas, int x) {
        if (BasePacketHandler.logoImage == null) {
            ErrorHandler.init();
        }
        canvas.drawImage(BasePacketHandler.logoImage, x, cursorX, 3);

        if (GameState.serverIndex == 0 && !GameState.lowGraphic && !GameState.isLowRes() && GameState.selectedEntry <= 2) {
            if (ScreenMetrics.screenHeight >= 240) {
                BasePacketHandler.iconSprites.drawFrame(GameState.selectedEntry, x + 35, cursorX + 20, 0, 3, canvas);
            } else {
                ChatBox.arrowSprite.drawFrame(GameState.selectedEntry + 1, x + 34, cursorX + 17, 0, 3, canvas);
            }
        }
    }

    /**
     * Moves 2 pixels per call without overshooting; for example, from 63 toward 60 it goes to 61,
     * then 59 clamps to 60.
     */
    public static void moveCursorTo(int target) {
        if (cursorX > target) {
            if ((cursorX -= 2) < target) {
                cursorX = target;
            }
        } else if (cursorX < target && (cursorX += 2) > target) {
            cursorX = target;
        }
    }

    /**
     * Enemies are sorted, then drawn, each recording its current frame as lastFrame; effects are
     * drawn afterwards, so they appear on top.
     */
    public static void paintEffects(ScreenCanvas g) {
        MathUtil.sortCharacters(objectList);
        int index = 0;
        Enemy enemy;
        for (index = 0; index < objectList.size(); ++index) {
            (enemy = (Enemy) objectList.get(index)).draw(g);
            enemy.lastFrame = enemy.frame;
        }
        for (index = 0; index < effectList.size(); ++index) {
            Actor2 actor = (Actor2) effectList.get(index);
            actor.draw(g);
        }
    }

    /**
     * Advances every enemy and effect and removes finished ones in place; the index steps back
     * after a removal so the element that slides into that slot is not skipped.
     */
    public static void updateEffects() {
        int index = 0;
        Enemy enemy;
        for (index = 0; index < objectList.size(); ++index) {
            (enemy = (Enemy) objectList.get(index)).tick();
            if (enemy.dead) {
                objectList.remove(enemy);
                --index;
            }
        }
        for (index = 0; index < effectList.size(); ++index) {
            Actor2 effect;
            (effect = (Actor2) effectList.get(index)).update();
            if (effect.expired) {
                effectList.remove(effect);
                --index;
            }
        }
        boolean full;
        int i;
        if (MathUtil.randomBelow(20) == 0 && objectList.size() < ScreenMetrics.screenWidth / 80) {
            i = 0;
        }
        // Clears the flag set by activate.
        if (reloadPending) {
            reloadPending = false;
            for (i = 0; i < 3; ++i) {
                full = true;
            }
            return;
        }
    }

    /**
     * Per-frame update. It moves the logo toward half of the panel's top y, runs the flicker and
     * grows the panel. Example from width 5 and step 6: widths 11, 32, 68, 119, then 185 clamps to
     * 180, and the step ends at 30. activate resets only the width, so later openings start from
     * that step. The menus, the boxes and the effects are then updated.
     */
    public final void onLoad() {
        moveCursorTo(screenWidth / 2);
        updateFlicker();
        if (this.panelWidth < this.panelMaxWidth) {
            this.panelWidth += this.panelGrowStep;
            if (this.panelWidth > this.panelMaxWidth) {
                this.panelWidth = this.panelMaxWidth;
                this.panelGrowStep = 15;
            }
            if (this.panelGrowStep < 100) {
                this.panelGrowStep += 15;
                if (this.panelGrowStep > 100) {
                    this.panelGrowStep = 100;
                }
            }
        }
        if (GameState.menus != null) {
            GameState.menus.tick();
        }
        this.userNameField.update();
        this.passwordField.update();
        updateEffects();
        // Every 100th frame, when alerts are enabled and no dialog is in state 9, shows a notice
        // list. A pending notice replaces the default only if it is longer than 10 characters, and
        // it is emptied once used.
        if (Alerts.enabled && GameState.frame % 100 == 0 && (GameState.dialog == null || ((DialogBase) GameState.dialog).state != 9)) {
            String notice = Strings.defaultNotice;
            if (GameState.pendingNotice != null && GameState.pendingNotice.length() > 10) {
                notice = GameState.pendingNotice;
                GameState.pendingNotice = "";
            }
            ObjectList noticeItems;
            (noticeItems = new ObjectList()).add(GameScreen.notice);
            noticeItems.add(GameState.infoScreen.entries);
            GameState.showNoticeList(notice, noticeItems, false);
        }
    }

    /**
     * The timer counts up to 40, then forces state 1. Separately, a 1-in-20 roll each call changes
     * state: from 1 to 0 or 2 at random, or from 0 or 2 back to 1. Either change restarts the
     * timer.
     */
    public static void updateFlicker() {
        int roll = MathUtil.randomBelow(20);
        if (flickerTimer < 40 && ++flickerTimer == 40) {
            if (flickerState != 1) {
                flickerState = 1;
            }
            flickerTimer = 0;
        }
        if (roll == 0) {
            if (flickerState != 0 && flickerState != 2) {
                if (MathUtil.randomBelow(2) == 0) {
                    flickerState = 0;
                } else {
                    flickerState = 2;
                }
            } else {
                flickerState = 1;
            }
            flickerTimer = 0;
        }
    }

    /**
     * Key 5 opens the focused selector (-2 to 2) or closes the open list back to focused. With the
     * list open, keys 8 and 2 step the selection by one within bounds. Otherwise key 8 cycles
     * focus user box, password box, selector, back to user, and key 2 cycles the other way. A box
     * gains focus only when names are enabled, so with names off both can end up unfocused at
     * state 0.
     */
    public final void handleInput() {
        if (this.panelState == -2) {
            if (GameState.keyDown[5]) {
                this.panelState = 2;
                GameState.consumeKey(5);
                GameState.clearKey(5);
            }
        } else if (this.panelState == 2 && GameState.keyDown[5]) {
            this.panelState = -2;
            GameState.consumeKey(5);
            GameState.clearKey(5);
        }
        if (GameState.keyDown[8]) {
            if (this.panelState == 2) {
                if (GameState.selectedEntry < this.entryCount - 1) {
                    selectEntry(GameState.selectedEntry + 1);
                }
            } else if (this.panelState == -2) {
                if (GameState.isNameEnabled()) {
                    this.userNameField.setFocused(true);
                }
                this.passwordField.setFocused(false);
                this.panelState = 0;
            } else if (this.userNameField.isFocused()) {
                this.userNameField.setFocused(false);
                if (GameState.isNameEnabled()) {
                    this.passwordField.setFocused(true);
                }
            } else if (this.passwordField.isFocused()) {
                this.userNameField.setFocused(false);
                this.passwordField.setFocused(false);
                this.panelState = -2;
            }
            GameState.clearKey(8);
            updateHint();
        } else if (GameState.keyDown[2]) {
            if (this.panelState == 2) {
                if (GameState.selectedEntry > 0) {
                    selectEntry(GameState.selectedEntry - 1);
                }
            } else if (this.panelState == -2) {
                this.userNameField.setFocused(false);
                if (GameState.isNameEnabled()) {
                    this.passwordField.setFocused(true);
                }
                this.panelState = 0;
            } else if (this.userNameField.isFocused()) {
                this.userNameField.setFocused(false);
                this.passwordField.setFocused(false);
                this.panelState = -2;
            } else if (this.passwordField.isFocused()) {
                if (GameState.isNameEnabled()) {
                    this.userNameField.setFocused(true);
                }
                this.passwordField.setFocused(false);
            }
            GameState.clearKey(2);
            updateHint();
        }
        super.handleInput();
        updateLayout();
    }

    /**
     * With the list open, a touch on a row selects it. Any touch on the screen then closes the
     * list to -1, so a touch outside the rows closes it without changing the selection. When
     * collapsed, a touch on the selector opens it. pointerConsumed is reset in each case before
     * super runs.
     */
    public final void handlePointer() {
        if (this.panelState == 2) {
            for (int index = 0; index < this.entryCount; ++index) {
                if (GameState.isInside(this.passwordField.x, this.passwordField.y + this.fieldSpacing + index * this.passwordField.height + scrollOffset, this.passwordField.width, this.passwordField.height)) {
                    selectEntry(index);
                    this.panelState = -1;
                    GameState.pointerConsumed = false;
                }
            }
            if (GameState.isInside(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight)) {
                this.panelState = -1;
                GameState.pointerConsumed = false;
            }
        } else if (GameState.isInside(this.passwordField.x, this.passwordField.y + this.fieldSpacing, this.passwordField.width, this.passwordField.height)) {
            this.panelState = 2;
            GameState.pointerConsumed = false;
        }

        super.handlePointer();
        this.userNameField.checkPointer();
        this.passwordField.checkPointer();
    }

    /**
     * Out-of-range indices are ignored; a valid change of server closes any open connection.
     */
    private void selectEntry(int index) {
        if (index >= 0 && index < this.entryCount) {
            GameState.selectedEntry = index;
            if (Connection.getInstance().isConnected()) {
                Connection.getInstance().close();
            }
        }

    }

    /**
     * Optionally queues the initial data requests, then checks canLogin: false disconnects and
     * shows the disconnected prompt. Otherwise it sends the credentials with loginType and shows
     * the connected prompt. Any non-negative type, such as 0 from the login button or 1 from quick
     * connect, sets pendingStage to 3.
     */
    public final void connect(boolean requestData, byte loginType, String user, String password) {
        GameState.beginLoad();
        if (requestData) {
            requestInitialData();
        }
        if (!canLogin) {
            (Network2.getInstance()).disconnect();
            GameState.showPrompt(Strings.disconnectedMessage, false);
        } else {
            (Network2.getInstance()).sendLogin(user, password, loginType);
            GameState.showPrompt(Strings.connectedMessage, true);
            if (loginType >= 0) {
                Player.pendingStage = 3;
            }
        }
    }

    /**
     * Keys go to the user box first if it is focused, otherwise to the password box; with neither
     * focused they are dropped.
     */
    public final void onTimer(int keyCode) {
        if (this.userNameField.isFocused()) {
            this.userNameField.handleKey(keyCode);
        } else if (this.passwordField.isFocused()) {
            this.passwordField.handleKey(keyCode);
        }
    }

    /**
     * Five requests are always sent; the rest are sent only while the matching data is still
     * missing (no account, no profile, no collision cache, no current effect, no sync time).
     */
    private static void requestInitialData() {
        (Network2.getInstance()).sendRequest((byte) 4);
        (Network2.getInstance()).sendRequest((byte) 10);
        (Network2.getInstance()).sendRequest((byte) 8);
        (Network2.getInstance()).sendRequest((byte) 21);
        (Network2.getInstance()).sendRequest((byte) 30);
        if (!Network2.hasAccount) {
            (Network2.getInstance()).sendRequest((byte) 26);
        }
        if (!Network2.hasProfile) {
            (Network2.getInstance()).sendRequest((byte) 11);
        }
        if (Collision.cache == null) {
            (Network2.getInstance()).sendRequest((byte) 13);
        }

        if (Effect.current == null) {
            (Network2.getInstance()).sendRequest((byte) 19);
        }
        if (GameState.lastSync == 0L) {
            (Network2.getInstance()).sendRequest((byte) 17);
        }
    }

    /**
     * Only outside compact mode; if neither box is focused, focusTarget keeps its previous value.
     */
    private void updateHint() {
        if (!GameState.compact) {
            if (this.userNameField.isFocused()) {
                this.focusTarget = this.userNameField.hint;
            } else if (this.passwordField.isFocused()) {
                this.focusTarget = this.passwordField.hint;
            }
        }

    }

    /**
     * direction is narrowed to a byte, so values outside -128..127 wrap, for example 200 becomes
     * -56.
     */
    public static void addEffect(short type, int direction, int x, int y, byte layer, Enemy target) {
        ActorBrain effect = new ActorBrain(type, (byte) direction, x, y, layer, target);
        effectList.add(effect);
    }

    /**
     * After this the effect lists are null, so paintEffects, updateEffects, clearLists and
     * addEffect all need cinitclone to run again first. loginMenuButton is rebuilt only by the
     * constructor.
     */
    public static void clears() {
        canLogin = false;
        loginMenuButton = null;
        screenWidth = 0;
        effectList = null;
        objectList = null;
        reloadPending = false;
        initialized = false;
        cursorX = 0;
        scrollOffset = 0;
        cursorTargetX = 0;
        flickerState = 0;
        flickerTimer = 0;
        effectSeed = 0;
    }

    static {
        // cinitclone runs once when the class is loaded.
        Static.regClass(25);
        cinitclone();
    }

    // Sets the static state to its initial values.
    public static void cinitclone() {
        // cursorX, flickerTimer and loginMenuButton are left unchanged; cursorTargetX 50 is what
        // the constructor copies into cursorX while cursorX is still 0.
        canLogin = false;
        screenWidth = 0;
        effectList = new ObjectList("LoginScreen.vecEff");
        objectList = new ObjectList("LoginScreen.vecOBJ");
        reloadPending = false;
        initialized = false;
        scrollOffset = 0;
        cursorTargetX = 50;
        flickerState = 0;
        effectSeed = 0;
    }
}
