/*
 * Runs the login screen. The constructor lays out a centred panel with a username field, a
 * password field and a server picker below them. Each frame, onUpdate widens the panel, eases the
 * menu image into place, steps the mascot animation and the effect lists, and shows a notice now
 * and then. draw paints the HUD, effects, panel, fields and server picker. handleKeys and
 * handlePointer move focus between the fields and the picker through listState, and onMenuAction
 * dispatches on the index carried by each MenuItem. The static lists and animation state are
 * shared by all instances: clears drops them, and cinitclone, run by the static initializer,
 * rebuilds them.
 */
package game5;

import game5.com.silvershield.onepiece.GameMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

final public class LoginScreen extends NavigableScreen {

    /**
     * 0 makes loginItem the active item, and any other value makes it connectItem (see
     * updateSelection); menu action 2 toggles it.
     */
    public byte mode = 0;
    /**
     * doLogin refuses to send credentials while this is false; the confirm action (16) clears it.
     */
    public static boolean connected = false;

    public InputField userField;
    public InputField passField;
    private MenuItem loginItem;
    private MenuItem registerItem;
    private MenuItem connectItem;
    private MenuItem quitItem;
    private MenuItem graphicItem;
    private MenuItem offlineItem;
    private MenuItem webLinksItem;
    private MenuItem refreshItem;
    private MenuItem infoItem;
    private MenuItem soundItem;
    private MenuItem taithoItem;
    public static MenuItem settingsItem;
    /**
     * Top y of the login panel. The constructor derives it from the screen's half height and
     * panelSize, and the fields, the picker and the menu scroll target are all placed relative to
     * it.
     */
    private static int panelTop = 0;
    /**
     * Vertical gap from the user field to the password field, and again from the password field to
     * the server picker; it is 32, or 40 in the wide layout.
     */
    private int listTopOffset = 32;
    /**
     * Server picker state: 2 is expanded, -2 is collapsed with the picker focused, 0 is normal,
     * and -1 is set after a pointer tap closes the list.
     */
    private int listState = 0;
    /**
     * Number of servers for the current locale; it bounds selectRow and the expanded list.
     */
    private int rowCount = 0;
    /**
     * Moves the server text up in the wide layout.
     */
    private int footerOffset = 0;
    private OptionDialog ipDialog;
    private static ObjectList effects;
    private static ObjectList objects;
    /**
     * Set by enter and cleared again by updateEffects on the next update.
     */
    private static boolean pendingRefresh = false;
    private static boolean sceneLocked = false;
    /**
     * Y position of the panel image drawn by paintMascot, eased toward its target by scrollMenuTo.
     */
    public static int menuScrollY = 0;
    /**
     * Vertical shift applied to the expanded server list; draw sets it once, the first time the
     * list has more than two rows.
     */
    private static int scrollOffset = 0;
    /**
     * Current drawn width of the panel, which grows from 5 toward panelWidthTarget in onUpdate;
     * the fields are clipped to it.
     */
    private int panelWidth;
    private int panelWidthTarget = 180;
    /**
     * Growth per frame; onUpdate raises it by 15 each frame up to 100, and drops it back to 15
     * once the target is reached.
     */
    private int panelStep = 6;
    private int panelSize = 85;
    public static int defaultMenuY = 50;
    /**
     * Mascot animation frame; updateAnimPhase keeps it in the range 0 to 2.
     */
    public static int animPhase = 0;

    /**
     * Counts update calls up to 40, after which the mascot returns to phase 1.
     */
    private static int animTimer = 0;

    private static short pendingCode = 0;

    public LoginScreen() {
        ObjectList m = new ObjectList();

        this.listTopOffset = 32;

        this.panelSize = 85;

        if (Game.wideLayout) {
            // the panel size uses the offset before it is widened
            this.panelSize = 120 + this.listTopOffset + 2;
            this.listTopOffset = 40;
            this.footerOffset = 4;
        } else {
            this.panelSize = 85 + this.listTopOffset + 2;
        }

        this.rowCount = Game.serverLists[Game.locale].length;

        // Centres the panel vertically and then pushes it 23 pixels down; for example, a half
        // height of 160 and a panelSize of 119 give 160 - 59 + 23 = 124.
        panelTop = (GameCanvas.halfHeight - (this.panelSize / 2)) + 23;

        // Both fields are 140 wide and centred by starting 70 pixels left of the middle; the
        // password field sits listTopOffset below the user field.
        userField = new InputField(GameCanvas.halfWidth - 70, (panelTop + 17), 140);
        userField.setLabel(Strings.userLabel);

        passField = new InputField(GameCanvas.halfWidth - 70, (panelTop + 17 + this.listTopOffset), 140);
        passField.setInputType(2);
        passField.setLabel(Strings.passLabel);

        // The second constructor argument is the action index that onMenuAction receives when the
        // item is chosen.
        offlineItem = new MenuItem(Strings.offlineText, 7, this);
        loginItem = new MenuItem(Strings.loginText, 0, this);
        registerItem = new MenuItem(Strings.registerText, 1, this);
        connectItem = new MenuItem(Strings.connectText, 3, this);
        quitItem = new MenuItem(Strings.quitText, 4, this);
        graphicItem = new MenuItem(Strings.labelOff + Strings.graphicSuffix, 6, this);
        refreshItem = new MenuItem(Strings.accountLabel, 12, this);
        settingsItem = new MenuItem(Strings.settingsText, 13, this);
        webLinksItem = new MenuItem(Strings.webLinksText, 10, this);
        infoItem = new MenuItem(Strings.infoText, 15, this);
        soundItem = new MenuItem(Strings.soundSuffix, 18, this);
        // The label shows the current low-graphics setting; menu action 6 keeps it in step when
        // the setting is toggled.
        if (Game.lowGraphics) {
            graphicItem.text = Strings.labelOn + Strings.graphicSuffix;
        }
        taithoItem = new MenuItem(Strings.labelOff + Strings.taithoSuffix, 19, this);
        if (Game.taithoMode) {
            taithoItem.text = Strings.labelOn + Strings.taithoSuffix;
        }


        // applyStyle returns the item to use, so the fields are reassigned.
        loginItem = Assets.applyStyle(loginItem, 0);
        connectItem = Assets.applyStyle(connectItem, 0);
        registerItem = Assets.applyStyle(registerItem, 1);


        // In the wide layout the register and web-links items become bottom corner buttons, inset
        // 30 pixels in taitho mode and 15 otherwise, and the cursor starts on the web-links
        // button.
        if (Game.wideLayout) {

            if (Game.taithoMode) {
                registerItem.setLayout(30, GameCanvas.screenHeight - 15, Assets.iconLeft, "");

                webLinksItem.setLayout(GameCanvas.screenWidth - 30, GameCanvas.screenHeight - 15, Assets.iconRight, "");
            } else {
                registerItem.setLayout(15, GameCanvas.screenHeight - 15, Assets.iconLeft, "");

                webLinksItem.setLayout(GameCanvas.screenWidth - 15, GameCanvas.screenHeight - 15, Assets.iconRight, "");
            }

            this.cursorItem = webLinksItem;
        }

        // Text fields only take focus when Game.hasSession() holds; the key handling below uses
        // the same rule.
        if (Game.hasSession()) {
            userField.setFocused(true);
        }
        if (Game.wideLayout) {
            loginItem.setLayout(GameCanvas.halfWidth, panelTop + panelSize, Assets.iconCenter, "");
            loginItem.blinkSelected = true;
            connectItem.setPosition(GameCanvas.halfWidth, panelTop + panelSize - MenuItem.defaultHeight + 8);


        }


        this.initialItem = registerItem;
        focusItem = registerItem;
        updateFocusTarget();
        byte[] data;
        // Restores a saved server address written by saveServerAddress with writeUTF; if reading
        // fails, the current Game.savedAddress stays as it is.
        if ((data = GameMidlet.readRecord("")) != null) {
            try {
                final ByteArrayInputStream bais = new ByteArrayInputStream(data);
                final DataInputStream dis = new DataInputStream(bais);
                Game.savedAddress = dis.readUTF();

                dis.close();
            } catch (Exception ex) {
            }
        }


        // menuScrollY is still 0 only after a static reset, so the menu image starts at
        // defaultMenuY and scrolls from there.
        if (LoginScreen.menuScrollY == 0) {
            LoginScreen.menuScrollY = defaultMenuY;
        }

    }

    public final void openFrom(NavigableScreen parent) {

        this.enter();
    }

    public final void setDefaultState() {
        Game.nextState = 2;
    }

    /**
     * Each entry clears queued effects, resets the HUD, drops the game state and disconnects, so
     * every visit starts from a logged-out state.
     */
    public final void enter() {
        if (GameScreen.effectQueue != null) {
            GameScreen.effectQueue.clear();
        }

        if (Game.hud == null) {
            Game.hud = new Hud();

        }

        Game.hud.reset();
        GameScreen.gameState = null;
        Connection.getInstance().disconnect();
        mode = 0;
        updateSelection();
        // Restarts the panel's opening animation from a narrow strip.
        this.panelWidth = 5;
        // Background effects are kept when returning from the login or main screen and cleared
        // when coming from anywhere else.
        if (Game.currentScreen != null && Game.currentScreen != Game.loginScreen && Game.currentScreen != Game.mainScreen) {
            LoginScreen.clearEffects();
        }

        super.enter();

        pendingRefresh = true;
    }

    /**
     * Both lists must exist: clears sets them to null and cinitclone recreates them.
     */
    public static void clearEffects() {
        objects.clear();
        effects.clear();
    }

    public final void updateSelection() {
        if (mode == 0) {
            super.activeItem = loginItem;
        } else {
            super.activeItem = connectItem;
        }
    }

    /**
     * super.onMenuAction runs after the switch for every index, including those not handled here.
     */
    public final void onMenuAction(int index, int detail) {
        switch (index) {
            case 0: {
                // Both fields must contain something besides whitespace, but the untrimmed text is
                // what gets sent.
                if (userField.getText().trim().length() > 0 && passField.getText().trim().length() > 0) {
                    // The same reset is done before the offline login in action 7.
                    Network2.selectedIndex = -1;
                    this.doLogin(true, (byte) 0, userField.getText(), passField.getText());
                } else {
                    Game.showMessage(Strings.fillFieldsMsg);
                }
                break;
            }
            // Builds the options menu. The account item is offered only when a stored user name is
            // loaded and no "MAIN_user_pass" data exists.
            case 1: {
                final ObjectList vec1 = new ObjectList();
                ResourceLoader.userName = "";
                ResourceLoader.load();
                if (ResourceLoader.userName.length() > 0 && GameMath.loadData("MAIN_user_pass") == null) {
                    refreshItem.text = Strings.accountLabel + " " + ResourceLoader.userName;
                    vec1.add(refreshItem);
                }

                vec1.add(offlineItem);
                vec1.add(graphicItem);
                // The wide layout already shows web links as a corner button, so the menu lists
                // them only in the narrow layout.
                if (!Game.wideLayout) {
                    vec1.add(webLinksItem);
                }


                vec1.add(settingsItem);
                // The label reads as on when Game.altServer is false and as off when it is true;
                // action 18 flips that flag.
                soundItem.text = Strings.labelOff + Strings.soundSuffix;
                if (!Game.altServer) {
                    soundItem.text = Strings.labelOn + Strings.soundSuffix;
                }

                vec1.add(soundItem);
                if (Game.wideLayout) {
                    taithoItem.text = Strings.labelOff + Strings.taithoSuffix;
                    if (Game.taithoMode) {
                        taithoItem.text = Strings.labelOn + Strings.taithoSuffix;
                    }
                    vec1.add(taithoItem);
                }

                vec1.add(quitItem);
                // Address entry (action 8) and clearing (action 17) are offered only when
                // GameScreen.ipEntryEnabled is set; the extra clear item (action 14) appears
                // whenever an address is saved.
                if (GameScreen.ipEntryEnabled) {
                    vec1.add(new MenuItem("NHAP IP", 8, this));
                    vec1.add(new MenuItem("", 17, this));
                }

                if (Game.savedAddress.length() > 0) {
                    vec1.add(new MenuItem("", 14, this));
                }

                Game.screens.showMenu(vec1, 0, Strings.registerText);


                break;
            }
            case 2: {
                if (this.mode == 0) {
                    this.mode = 1;
                } else {
                    this.mode = 0;
                }
                updateSelection();
                break;
            }
            case 3: {
                if (userField.getText().trim().length() > 0 && passField.getText().trim().length() > 0) {
                    // The wait indicator is shown only for the duration of the register call.
                    Game.showWait();
                    Network.getInstance().register(userField.getText(), passField.getText());
                    Game.hideWait();
                } else {
                    Game.showMessage(Strings.fillFieldsMsg);
                }
                break;
            }
            case 4: {
                // The dialog's item carries action 5, so the app exits only after confirmation.
                Game.showDialog(Strings.quitConfirm,
                        new MenuItem(Strings.quitText, 5, this), true);
                break;
            }
            case 5: {
                GameMidlet.exit();
                break;
            }
            case 6: {
                // Toggles the setting, refreshes the label, tries to persist it while ignoring
                // storage errors, then reloads assets.
                Game.lowGraphics = !Game.lowGraphics;
                graphicItem.text = Strings.labelOff + Strings.graphicSuffix;
                if (Game.lowGraphics) {
                    graphicItem.text = Strings.labelOn + Strings.graphicSuffix;
                }
                try {
                    GameMath.saveData("SUB_LOWGRAPHIC", new byte[]{});
                } catch (Exception e) {
                }
                Loader.reload();
                break;
            }
            case 7: {
                Network2.selectedIndex = -1;
                // Offline login uses login mode 1 with empty credentials.
                Game.loginScreen.doLogin(true, (byte) 1, "", "");
                break;
            }
            case 8: {
                this.ipDialog = new OptionDialog();
                // Confirming the input dialog fires action 9, which reads this dialog's field; the
                // dialog is kept in ipDialog for that reason.
                this.ipDialog.showInput("NHAP IP", new MenuItem("", 9, this), false, "IP-PORT");
                Game.activeDialog = this.ipDialog;
                break;
            }
            case 9: {
                Game.savedAddress = this.ipDialog.inputField.getText().trim();
                LoginScreen.saveServerAddress();
                break;
            }
            case 10: {
                final ObjectList vec1 = new ObjectList();
                // Every link item fires action 11, and the third argument becomes the detail that
                // picks the link.
                vec1.add(new MenuItem(Strings.siteMainText, 11, 0, this));
                vec1.add(new MenuItem(Strings.siteForumText, 11, 1, this));
                vec1.add(new MenuItem(Strings.siteFacebookText, 11, 4, this));
                vec1.add(new MenuItem(Strings.siteChangePassText, 11, 2, this));
                vec1.add(new MenuItem(Strings.siteForgotPassText, 11, 3, this));


                Game.screens.showMenu(vec1, 2, Strings.webLinksText);
                break;
            }
            case 11: {
                // The link depends on whether the locale is 1 and on the detail value; a detail
                // outside 0 to 5 leaves the string empty and opens that instead.
                String url = "";
                if (Game.locale == 1) {
                    if (detail == 0) {
                        url = "http://portal-intl.example";
                    } else if (detail == 1) {
                        url = "http://portal-intl.example";
                    } else if (detail == 2) {
                        url = "http://portal-intl.example/community/change-password.html";
                    } else if (detail == 3) {
                        url = "http://portal-intl.example/community/forgot-password.html";
                    } else if (detail == 4) {
                        url = "https://www.facebook.com/examplegamepage";
                    } else if (detail == 5) {
                        url = "itms-apps://itunes.apple.com/app/APP_ID_INTL";
                    }
                } else {
                    if (detail == 0) {
                        url = "http://portal-local.example/index.php";
                    } else if (detail == 1) {
                        url = "http://portal-local.example/forum/game/5/sample-topic-0.html";
                    } else if (detail == 2) {
                        url = "http://portal-local.example/forum/change-password.html";
                    } else if (detail == 3) {
                        url = "http://portal-local.example/forum/forgot-password.html";
                    } else if (detail == 4) {
                        url = "https://www.facebook.com/examplegamepage";
                    } else if (detail == 5) {
                        url = "itms-apps://itunes.apple.com/app/APP_ID_LOCAL";
                    }
                }
                GameMidlet.openUrl(url);
                break;
            }
            case 12: {
                Game.mainScreen.listView.refresh();
                break;


            }
            case 13: {
                // The settings view is prepared before it is shown as a dialog.
                final SettingsScreen2 view2 = new SettingsScreen2();
                view2.prepare();
                Game.showDialog(view2);
                break;
            }
            case 14: {
                Game.savedAddress = "";
                GameMidlet.deleteRecord("");
                break;
            }
            case 15: {
                // The yes item fires action 16, which clears the connected flag, resets game state
                // and sends the startup requests again.
                Game.showDialog(Strings.confirmText,
                        new MenuItem(Strings.yesLabel, 16, this), true);
                break;
            }
            case 16: {
                connected = false;
                Game.resetState();
                LoginScreen.sendStartupRequests();
                break;
            }
            case 17: {
                Game.savedAddress = "";
                // An empty address makes saveServerAddress delete the stored record.
                LoginScreen.saveServerAddress();
                break;
            }
            case 18: {
                Game.altServer = !Game.altServer;
                // Storage errors are swallowed; the toggle still takes effect for the current
                // session.
                try {
                    GameMath.saveData("", new byte[]{});
                } catch (Exception e) {
                }

                break;
            }
            case 19: {
                Game.taithoMode = !Game.taithoMode;
                try {
                    GameMath.saveData("SUB_TAITHO", new byte[]{});
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Client state is refreshed right away so the new taitho setting applies without
                // restarting.
                ClientState.refresh();
                break;
            }
        }
        super.onMenuAction(index, detail);
    }

    private static void saveServerAddress() {
        // An empty address removes the record instead of storing an empty string.
        if (Game.savedAddress.length() == 0) {
            GameMidlet.deleteRecord("");
            return;
        }
        // address is entered as IP-PORT
        final String[] split = Fonts.split(Game.savedAddress, "-");


        Game.showMessage("" + split[0] + "\n"
                + "PORT:" + (split.length > 1 ? split[1] : ""));

        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final DataOutputStream dos = new DataOutputStream(baos);
        try {
            // The full IP-PORT text is stored as one UTF string, which is the format the
            // constructor reads back; write errors are ignored.
            dos.writeUTF(Game.savedAddress);
            GameMidlet.writeRecord("", baos.toByteArray());
            dos.close();
        } catch (Exception ex) {
        }
    }

    public final void draw(final Painter g) {

        // HUD drawing is wrapped so a failure there does not stop the rest of the screen from
        // being drawn.
        try {
            if (Game.hud != null) {

                Game.hud.drawTop(g);
                Game.hud.drawBottom(g);

                Game.hud.drawSide(g);

            }
        } catch (Exception e) {
        }
        this.paintEffects(g);
        // The panel box is centred and as wide as the current animated panelWidth.
        drawBox(g, GameCanvas.halfWidth - this.panelWidth / 2, panelTop, this.panelWidth, this.panelSize, 0);

        Game.draw(g);
        LoginScreen.paintMascot(g, GameCanvas.halfWidth);
        // Right-aligned lines in the top-right corner, shifted down by the cursor offset and half
        // the bottom offset.
        Fonts.hintFont.drawText(g, "", GameCanvas.screenWidth - 2, 2 + GameScreen.cursorOffset, 1);
        
        Fonts.hintFont.drawText(g, "", GameCanvas.screenWidth - 2, 4 + GameScreen.cursorOffset + Game.bottomOffset / 2, 1);
        Fonts.hintFont.drawText(g, "Mod by Le Quoc Bao", GameCanvas.screenWidth - 2, 12 + GameScreen.cursorOffset + Game.bottomOffset / 2, 1);
        Fonts.hintFont.drawText(g, "https://www.facebook.com/sample.modder", GameCanvas.screenWidth - 2, 20 + GameScreen.cursorOffset + Game.bottomOffset / 2, 1);
        

        
        Game.draw(g);
        // The clip limits each field to the part of the panel opened so far; the flag tells the
        // field whether the panel's left edge has passed its start.
        g.setClip(GameCanvas.halfWidth - this.panelWidth / 2, 0, this.panelWidth, GameCanvas.screenHeight);
        userField.paint(g, (GameCanvas.halfWidth - this.panelWidth / 2) < userField.posX);
        
        g.setClip(GameCanvas.halfWidth - this.panelWidth / 2, 0, this.panelWidth, GameCanvas.screenHeight);
        passField.paint(g, (GameCanvas.halfWidth - this.panelWidth / 2) < passField.posX);
        Game.draw(g);
        final Painter g2 = g;
        final LoginScreen loginScreen = this;
        // Computed lazily and only once while it is still 0, and only for lists longer than two
        // rows; for example, 4 rows give -60, which raises the expanded list by 15 pixels per row.
        if (loginScreen.rowCount > 2) {
            if (LoginScreen.scrollOffset == 0) {
                LoginScreen.scrollOffset = -15 * loginScreen.rowCount;
            }
        }
        // server list: expanded (2) or collapsed
        if (loginScreen.listState == 2) {
            // The expanded list is one panel tall enough for every row, with separators drawn
            // between rows below.
            Assets.drawPanel(g2, loginScreen.passField.posX, loginScreen.passField.posY + loginScreen.listTopOffset + LoginScreen.scrollOffset, loginScreen.passField.width, loginScreen.passField.height * loginScreen.rowCount - 1, (byte) 0, 0);
            for (int i = 0; i < loginScreen.rowCount; ++i) {
                if (i > 0) {
                    g2.setColor(-4167672);
                    g2.drawRect(loginScreen.passField.posX + 6, loginScreen.passField.posY + loginScreen.listTopOffset + i * loginScreen.passField.height - 1 + LoginScreen.scrollOffset, loginScreen.passField.width - 12, 1);
                }
                // The selected row is highlighted only when a session exists.
                if (Game.hasSession() && i == Game.selectedRow) {
                    g2.setColor(-2582464);
                    g2.fillRect(loginScreen.passField.posX + 3, loginScreen.passField.posY + loginScreen.listTopOffset + Game.selectedRow * loginScreen.passField.height + 3 + LoginScreen.scrollOffset, loginScreen.passField.width - 4, loginScreen.passField.height - 6);
                }
                final String text = new StringBuffer(String.valueOf(Strings.serverPrefix)).append(" ").append(Game.serverLists[Game.locale][i]).toString();
                // The last row, when there is more than one, gets an animated arrow just past its
                // text; the sprite frame advances once every 5 frames.
                if (i > 0 && i == Game.serverLists[Game.locale].length - 1) {
                    final int width = Fonts.TextRenderer.measureWidth(text);
                    Assets.arrowSprite.drawFrame((Game.frameCounter / 5) % Assets.arrowSprite.frameCount, loginScreen.passField.posX + 4 + width + 16, loginScreen.passField.posY + loginScreen.passField.height - 16 + loginScreen.listTopOffset + i * loginScreen.passField.height - loginScreen.footerOffset + 4 + LoginScreen.scrollOffset, 0, 3, g2);
                }
                Fonts.TextRenderer.drawText(g2, text, loginScreen.passField.posX + 4, loginScreen.passField.posY + loginScreen.passField.height - 16 + loginScreen.listTopOffset + i * loginScreen.passField.height - loginScreen.footerOffset + LoginScreen.scrollOffset, 0);
            }
        } else {
            // Collapsed picker: the panel style and the chevron frame both switch on whether the
            // picker is focused (-2), and only the selected server is shown.
            Assets.drawPanel(g2, loginScreen.passField.posX, loginScreen.passField.posY + loginScreen.listTopOffset, loginScreen.passField.width, loginScreen.passField.height, (byte) 0, (loginScreen.listState == -2) ? 0 : 1);
            Fonts.TextRenderer.drawText(g2, new StringBuffer(String.valueOf(Strings.serverPrefix)).append(" ").append(Game.serverLists[Game.locale][Game.selectedRow]).toString(), loginScreen.passField.posX + 4, loginScreen.passField.posY + loginScreen.passField.height - 16 + loginScreen.listTopOffset - loginScreen.footerOffset, 0);
            g2.drawRegion(Assets.chevronImage, 0, ((loginScreen.listState == -2) ? 0 : 1) * 10, 15, 10, 0, loginScreen.passField.posX + loginScreen.passField.width - 12, loginScreen.passField.posY + loginScreen.listTopOffset + loginScreen.passField.height / 2, 3);
        }
        // The mascot and the base menu items are drawn only while the picker is neither expanded
        // nor focused.
        if (listState != 2 && listState != -2) {
            if (Game.wideLayout) {
                if (!Game.lowGraphics) {
                    Assets.mascotSprite.drawFrame(animPhase, loginItem.posX, loginItem.posY, 0, 3, g);
                }


            }


            super.draw(g);
        }

    }

    /**
     * The panel image is loaded on demand the first time it is needed.
     */
    public static void paintMascot(final Painter painter, final int n) {
        if (Assets.panelImage == null) {
            Loader.load();
        }
        painter.drawImage(Assets.panelImage, n, menuScrollY, 3);

        // The row badge is drawn only for locale 0, with full graphics, while not busy and for the
        // first three rows; the sprite used depends on whether the screen is at least 240 pixels
        // tall.
        if (Game.locale != 0 || Game.lowGraphics || Game.isBusy()) {
            return;
        }
        if (Game.selectedRow > 2) {
            return;
        }
        if (GameCanvas.screenHeight >= 240) {
                
            Assets.rowSprite.drawFrame(Game.selectedRow, n + 35, menuScrollY + 20, 0, 3, painter);

        } else {
            ClientState.cursorSprite.drawFrame(Game.selectedRow + 1, n + 34, menuScrollY + 17, 0, 3, painter);
        }
    }

    /**
     * Moves 2 pixels per call toward the target and clamps so it never overshoots; for example, 50
     * toward 53 gives 52 and then 53.
     */
    public static void scrollMenuTo(int targetScrollY) {
        if(menuScrollY > targetScrollY)
        {
            menuScrollY-=2;
            if(menuScrollY < targetScrollY)
            {
                menuScrollY = targetScrollY;
            }
        }else if(menuScrollY < targetScrollY)
        {
            menuScrollY+=2;
            if(menuScrollY > targetScrollY)
            {
                menuScrollY = targetScrollY;
            }
        }
    }

    public static void paintEffects(final Painter painter) {
        // Objects are sorted before drawing, and each one's prevPos is set to its current pos
        // after it is drawn.
        GameMath.sortObjects(LoginScreen.objects);
        for (int i = 0; i < LoginScreen.objects.size(); ++i) {
            final Actor gameObject = (Actor) LoginScreen.objects.get(i);
            gameObject.draw(painter);
            gameObject.prevPos = gameObject.pos;
        }
        for (int i = 0; i < LoginScreen.effects.size(); ++i) {
            ((Actor2) LoginScreen.effects.get(i)).render(painter);
        }
    }

    public static void updateEffects() {

        // When an object is removed, the index steps back so the element that slides into its slot
        // is not skipped; the effects loop does the same.
        for (int n = 0; n < LoginScreen.objects.size(); ++n) {
            final Actor gameObject = (Actor) LoginScreen.objects.get(n);
            gameObject.update();
            if (gameObject.removed) {
                LoginScreen.objects.remove(gameObject);
                --n;
            }
        }
        for (int i = 0; i < LoginScreen.effects.size(); ++i) {
            final Actor2 effect = (Actor2) LoginScreen.effects.get(i);
            effect.update();
            if (effect.finished) {
                LoginScreen.effects.remove(effect);
                --i;
            }
        }
        if (GameMath.randomBelow(20) == 0 && LoginScreen.objects.size() < GameCanvas.screenWidth / 80) {
            int n2 = 0;
        }
        if (LoginScreen.pendingRefresh) {
            LoginScreen.pendingRefresh = false;
            for (int i = 0; i < 3; ++i) {
                int n4 = 1;
            }
        }
    }
    
    public final void onUpdate()
    {
        // The menu image eases toward half of panelTop.
        LoginScreen.scrollMenuTo(panelTop / 2);
        LoginScreen.updateAnimPhase();
        // the panel grows until it reaches its target width
        if (panelWidth < panelWidthTarget) {
            this.panelWidth += panelStep;

            if (panelWidth > panelWidthTarget) {
                this.panelWidth = panelWidthTarget;
                this.panelStep = 15;

            }
            if (panelStep < 100) {
                this.panelStep += 15;
                if (panelStep > 100) {
                    this.panelStep = 100;
                }
            }
        }
        if (Game.hud != null) {
            Game.hud.update();

        }
        this.userField.tick();
        this.passField.tick();
        
        LoginScreen.updateEffects();

        
        
        // Every 100 frames, once MessageBox.ready is set, a notice with the map and back items is
        // shown. The active dialog, if any, is cast to InputScreen, and the notice is skipped
        // while it is at stage 9.
        if (MessageBox.ready && Game.frameCounter % 100 == 0) {
            if (Game.activeDialog != null && ((InputScreen) Game.activeDialog).stage == 9) {
                return;
            }
            String text = Strings.defaultNotice;
            // A pending message replaces the default notice only when it is longer than 10
            // characters, and it is consumed once shown.
            if (Game.pendingMessage != null && Game.pendingMessage.length() > 10) {
                text = Game.pendingMessage;
                Game.pendingMessage = "";
            }


            final ObjectList vec = new ObjectList();
            vec.add(GameScreen.menuMap);
            vec.add(Game.menus.backItem);
            Game.showChoice(text, vec, false);
        }

    }

    // picks the mascot's animation frame, partly at random
    public static void updateAnimPhase() {
        // Every 40 calls the phase returns to 1. Independently, a 1-in-20 roll each call moves
        // phase 1 to 0 or 2 at random and any other phase back to 1, and also restarts the timer.
        int random = GameMath.randomBelow(20);
        if (animTimer < 40) {
            ++animTimer;
            if (animTimer == 40) {
                if (animPhase != 1) {
                    animPhase = 1;
                }
                animTimer = 0;
            }
        }
        if (random == 0) {
            if (animPhase != 0 && animPhase != 2) {
                int random2 = GameMath.randomBelow(2);
                if (random2 == 0) {
                    animPhase = 0;
                } else {
                    animPhase = 2;
                }
            } else {
                animPhase = 1;
            }
            animTimer = 0;
        }
    }

    public final void handleKeys() {
        // Key 5 toggles the picker between focused (-2) and expanded (2) and is consumed so it
        // does not also reach the base handler.
        if (this.listState == -2) {
            if (Game.keyDown[5]) {
                this.listState = 2;
                Game.pressKey(5);
                Game.consumeKey(5);
            }
        } else if (this.listState == 2) {
            if (Game.keyDown[5]) {
                this.listState = -2;
                Game.pressKey(5);
                Game.consumeKey(5);
            }
        }
        // Key 8 cycles the focus user field, then password field, then picker, then back to the
        // user field; while the list is expanded it moves the selection to the next row instead.
        if (Game.keyDown[8]) {
            if (this.listState == 2) {
                if (Game.selectedRow < this.rowCount - 1) {
                    this.selectRow(Game.selectedRow + 1);
                }
            } else if (this.listState == -2) {
                if (Game.hasSession()) {
                    userField.setFocused(true);
                }

                passField.setFocused(false);
                this.listState = 0;
            } else if (userField.isFocused()) {
                userField.setFocused(false);
                if (Game.hasSession()) {
                    passField.setFocused(true);
                }
            } else if (passField.isFocused()) {
                userField.setFocused(false);
                passField.setFocused(false);
                this.listState = -2;
            }
            Game.consumeKey(8);


            updateFocusTarget();
        } else if (Game.keyDown[2]) {
            if (this.listState == 2) {
                if (Game.selectedRow > 0) {
                    this.selectRow(Game.selectedRow - 1);
                }
            } else if (this.listState == -2) {
                userField.setFocused(false);
                if (Game.hasSession()) {
                    passField.setFocused(true);
                }

                this.listState = 0;
            } else if (userField.isFocused()) {
                userField.setFocused(false);
                passField.setFocused(false);
                this.listState = -2;
            } else if (passField.isFocused()) {
                if (Game.hasSession()) {
                    userField.setFocused(true);
                }

                passField.setFocused(false);
            }
            Game.consumeKey(2);


            updateFocusTarget();
        }
        super.handleKeys();
        // The layout is refreshed after the base handler has processed the keys.
        refreshLayout();
    }

    public final void handlePointer() {
        // When expanded, tapping a row selects it, and any tap anywhere closes the list because
        // the second hit test covers the whole screen.
        if (this.listState == 2) {
            for (int i = 0; i < this.rowCount; ++i) {
                if (Game.hitTest(this.passField.posX, (this.passField.posY + this.listTopOffset) + i * this.passField.height + LoginScreen.scrollOffset, this.passField.width, this.passField.height)) {
                    this.selectRow(i);
                    this.listState = -1;
                    Game.pointerHandled = false;
                }
            }
            if (Game.hitTest(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight)) {
                this.listState = -1;
                Game.pointerHandled = false;
            }
        } else if (Game.hitTest(this.passField.posX, this.passField.posY + this.listTopOffset, this.passField.width, this.passField.height)) {
            this.listState = 2;
            Game.pointerHandled = false;
        }
        super.handlePointer();
        userField.handlePointer();
        passField.handlePointer();

    }

    /**
     * Out-of-range rows are ignored. Any valid choice, even the row already selected, drops an
     * open connection so the next login connects to the chosen server.
     */
    private void selectRow(final int selectedRow) {
        if (selectedRow < 0 || selectedRow >= this.rowCount) {
            return;
        }
        Game.selectedRow = selectedRow;
        if (Connection.getInstance().isConnected()) {
            Connection.getInstance().disconnect();
        }
    }

    /**
     * The first argument decides whether the startup requests go out first, and the byte is passed
     * to sendLogin as the login mode (0 from the login action, 1 for offline).
     */
    public final void doLogin(boolean z, byte b, String str, String str2) {
        Game.showWait();
        if (z) {
            sendStartupRequests();
        }
        // When not connected, the network is disconnected and a notice is shown with the wait flag
        // false, and no credentials are sent.
        if (!connected) {
            Network.getInstance().disconnect();
            Game.showNotice(Strings.notConnectedMsg, false);
            return;
        }
        Network.getInstance().sendLogin(str, str2, b);
        Game.showNotice(Strings.loggingInMsg, true);
        // Both callers here pass 0 or 1, so this branch runs for each of them.
        if (b >= 0) {
            Player.tradeState = 3;
        }
    }

    public final void onTimer(int i) {
        // Only the focused field scrolls; if neither field has focus, the call does nothing.
        if (this.userField.isFocused()) {
            this.userField.scrollBy(i);
        } else if (this.passField.isFocused()) {
            this.passField.scrollBy(i);
        }
    }

    /**
     * Five requests are always sent. The others go out only while the matching flag is false, the
     * held value is null or lastSync is 0.
     */
    private static void sendStartupRequests() {
        Network.getInstance().sendRequest((byte) 4);
        Network.getInstance().sendRequest((byte) 10);
        Network.getInstance().sendRequest((byte) 8);
        Network.getInstance().sendRequest((byte) 21);
        Network.getInstance().sendRequest((byte) 30);
        if (!Network.skipProfile) {
            Network.getInstance().sendRequest((byte) 26);
        }
        if (!Network.skipSettings) {
            Network.getInstance().sendRequest((byte) 11);
        }

        if (Config.serverConfig == null) {
            Network.getInstance().sendRequest((byte) 13);
        }
        if (Character.activeCharacter == null) {
            Network.getInstance().sendRequest((byte) 19);
        }
        if (Game.lastSync == 0) {
            Network.getInstance().sendRequest((byte) 17);
        }
    }

    /**
     * Only the narrow layout follows focus; cursorItem stays unchanged when neither field is
     * focused.
     */
    private void updateFocusTarget() {
        if (!Game.wideLayout) {
            if (userField.isFocused()) {
                this.cursorItem = userField.nextItem;
            } else if (passField.isFocused()) {
                this.cursorItem = passField.nextItem;
            }
        }

    }

    /**
     * Wraps the arguments in a Boss, narrowing the second one to a byte, and adds it to the
     * effects list that updateEffects and paintEffects walk.
     */
    public static void addEffect(final short n, final int n2, final int n3, final int n4, final byte b, final Actor gameObject) {
        final Boss bubbleSpell = new Boss(n, (byte) n2, n3, n4, b, gameObject);
        effects.add(bubbleSpell);
    }

    /**
     * Leaves both lists null, so clearEffects, paintEffects and updateEffects cannot run until
     * cinitclone has rebuilt them.
     */
    public static void clears() {
        LoginScreen.connected = false;
        LoginScreen.settingsItem = null;
        LoginScreen.panelTop = 0;
        LoginScreen.effects = null;
        LoginScreen.objects = null;
        LoginScreen.pendingRefresh = false;
        LoginScreen.sceneLocked = false;
        LoginScreen.menuScrollY = 0;
        LoginScreen.scrollOffset = 0;
        LoginScreen.defaultMenuY = 0;
        LoginScreen.animPhase = 0;
        LoginScreen.animTimer = 0;
        LoginScreen.pendingCode = 0;
    }

    /**
     * Recreates both lists and restores defaultMenuY to 50; menuScrollY, animTimer and
     * settingsItem are left as they are.
     */
    public static void cinitclone() {
        LoginScreen.connected = false;
        LoginScreen.panelTop = 0;
        LoginScreen.effects = new ObjectList("LoginScreen.vecEff");
        LoginScreen.objects = new ObjectList("LoginScreen.vecOBJ");
        LoginScreen.pendingRefresh = false;
        LoginScreen.sceneLocked = false;
        LoginScreen.scrollOffset = 0;
        LoginScreen.defaultMenuY = 50;
        LoginScreen.animPhase = 0;
        LoginScreen.pendingCode = 0;
    }

    static {
        // Runs cinitclone when the class loads, so the shared lists exist before any instance is
        // built.
        Static.regClass(25);
        cinitclone();
    }
}
