/*
 * Drives the login screen: it lays out username and password boxes, a server-level dropdown and a
 * set of menu buttons, and routes every button press through open by its numeric action code. show
 * resets the menus, world and connection each time the screen appears. onClose acts as the
 * per-frame tick: it animates the banner, the panel width and the blink sprite, and updates the
 * background actors. paint draws those actors, the panel, the fields, the dropdown and the
 * buttons. Key and pointer handlers move focus in a cycle of username, password and dropdown. The
 * static actor lists exist only between cinitclone and clears, so drawing, updating or adding
 * effects needs cinitclone to have run first.
 */
package game10;

import game10.com.silvershield.onepiece.GameMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Flags extends MenuScreen2 {
    // register with the static-state registry, then set the statics up
    static {
        Static.regClass(25);
        cinitclone();
    }

    public Flags() {
        new ObjectList();
        this.rowSpacing = 32;
        this.dropdownState = 0;
        this.serverCount = 0;
        this.textOffset = 0;
        this.targetWidth = 180;
        this.widthStep = 6;
        this.panelHeight = 85;
        // rowSpacing is read before it is changed, so the wide panel is 120+32+2 = 154 high with
        // rows 40 apart, while the narrow panel is 85+32+2 = 119 high with rows 32 apart.
        if (GameState2.wideLayout) {
            this.panelHeight = 120 + this.rowSpacing;
            this.panelHeight += 2;
            this.rowSpacing = 40;
            this.textOffset = 4;
        } else {
            this.panelHeight = 85 + this.rowSpacing;
            this.panelHeight += 2;
        }
        // The dropdown lists one entry per name for the current server index; every later bounds
        // check on selectedLevel uses this count.
        this.serverCount = GameState2.serverNames[GameState2.serverIndex].length;
        // The panel is centred vertically and nudged 23 down. For example, screenCenterY 160 and
        // panelHeight 119 give 160-59+23 = 124. paint, the field positions and the banner target
        // in onClose all derive from this shared static.
        Flags.panelY = GameCanvas.screenCenterY - this.panelHeight / 2 + 23;
        // Both boxes are 140 wide and centred on screenCenterX. The second box sits one rowSpacing
        // lower, and the dropdown box is drawn one further rowSpacing below it.
        this.usernameField = new TextBox(GameCanvas.screenCenterX - 70, Flags.panelY + 17, 140);
        this.usernameField.setLabel(Strings.userLabel);
        this.passwordField = new TextBox(GameCanvas.screenCenterX - 70, Flags.panelY + 17 + this.rowSpacing, 140);
        this.passwordField.setMaxLength(2);
        this.passwordField.setLabel(Strings.passLabel);
        // The numeric arguments match the cases handled in open: 7 connect, 0 login, 1 opens the
        // menu, 3 server login, 4 exit prompt, 6 graphics toggle, 12 account, 13 more, 10 links,
        // 15 logout prompt and 18 option toggle.
        this.connectButton = new MenuButton(Strings.connectText, 7, this);
        this.loginButton = new MenuButton(Strings.loginText, 0, this);
        this.menuButton = new MenuButton(Strings.registerText, 1, this);
        this.serverLoginButton = new MenuButton(Strings.serverText, 3, this);
        this.exitButton = new MenuButton(Strings.exitText, 4, this);
        // The label starts with the off mark and switches to the on mark below when low graphics
        // is already enabled; case 6 rebuilds it the same way.
        this.graphicsButton = new MenuButton(new StringBuffer(String.valueOf(Strings.offMark)).append(Strings.langLabel).toString(), 6, this);
        this.accountButton = new MenuButton(Strings.userInfoLabel, 12, this);
        Flags.moreButton = new MenuButton(Strings.moreLabel, 13, this);
        this.linksButton = new MenuButton(Strings.ipSettingsLabel, 10, this);
        this.logoutButton = new MenuButton(Strings.forumLabel, 15, this);
        this.optionButton = new MenuButton(Strings.facebookLabel, 18, this);
        if (GameState2.lowGraphics) {
            this.graphicsButton.text = new StringBuffer(String.valueOf(Strings.onMark)).append(Strings.langLabel).toString();
        }
        this.taithoButton = new MenuButton(new StringBuffer(String.valueOf(Strings.offMark)).append(Strings.taithoLabel).toString(), 19, this);
        if (GameState2.taithoMode) {
            this.taithoButton.text = new StringBuffer(String.valueOf(Strings.onMark)).append(Strings.taithoLabel).toString();
        }
        // styled returns the button that is kept, so every later reference, including
        // activeButton, uses the styled instance.
        this.loginButton = Assets.styled(this.loginButton, 0);
        this.serverLoginButton = Assets.styled(this.serverLoginButton, 0);
        this.menuButton = Assets.styled(this.menuButton, 1);
        // In the wide layout the register and links buttons are pinned to the bottom corners as
        // icons. They are inset 30 pixels in taitho mode and 15 otherwise.
        if (GameState2.wideLayout) {
            if (GameState2.taithoMode) {
                this.menuButton.setBounds(30, GameCanvas.screenHeight - 15, Assets.registerIcon, "");
                this.linksButton.setBounds(GameCanvas.screenWidth - 30, GameCanvas.screenHeight - 15, Assets.ipIcon, "");
            } else {
                this.menuButton.setBounds(15, GameCanvas.screenHeight - 15, Assets.registerIcon, "");
                this.linksButton.setBounds(GameCanvas.screenWidth - 15, GameCanvas.screenHeight - 15, Assets.ipIcon, "");
            }
            this.lastKey = this.linksButton;
        }
        if (GameState2.isFieldMode()) {
            this.usernameField.setFocused(true);
        }
        // In the wide layout the login icon sits on the panel's bottom edge, and the server-login
        // button sits just above it by defaultHeight minus 8.
        if (GameState2.wideLayout) {
            this.loginButton.setBounds(GameCanvas.screenCenterX, Flags.panelY + this.panelHeight, Assets.loginIcon, "");
            this.loginButton.pulse = true;
            this.serverLoginButton.setPosition(GameCanvas.screenCenterX, Flags.panelY + this.panelHeight - MenuButton.defaultHeight + 8);
        }
        // Both soft keys start on the menu button, whose action 1 opens the option menu.
        this.activeKey = this.menuButton;
        this.backKey = this.menuButton;
        updateSoftKey();
        final byte[] saved;
        // The record under an empty name holds one UTF string, as written by ipAttempts. When it
        // reads cleanly it replaces serverAddress; on any error the previous address stays.
        if ((saved = GameMidlet.loadRecord("")) != null) {
            try {
                final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(saved));
                GameState2.serverAddress = dataInputStream.readUTF();
                dataInputStream.close();
            }
            catch (Exception ex) {
            }
        }
        // The banner gets its start position only while offsetX is zero, so a new screen instance
        // keeps the banner wherever the previous one left it.
        if (Flags.offsetX == 0) {
            Flags.offsetX = Flags.defaultBannerY;
        }
    }
    
    @Override
    public final void enter(final MenuScreen2 menuScreen2) {
        this.show();
    }
    
    @Override
    public final void onCancel() {
        GameState2.nextScreen = 2;
    }
    
    @Override
    public final void show() {
        if (GameScreen.requestQueue != null) {
            GameScreen.requestQueue.clear();
        }
        if (GameState2.menus == null) {
            GameState2.menus = new Menus();
        }
        GameState2.menus.reset();
        GameScreen.world = null;
        Connection2.getInstance().reset();
        this.mode = 0;
        this.updateActiveButton();
        this.panelWidth = 5;
        // The background actors and effects survive returns from the login or main screen; they
        // are cleared when arriving from any other screen.
        if (GameState2.currentScreen != null && GameState2.currentScreen != GameState2.loginScreen && GameState2.currentScreen != GameState2.mainScreen) {
            releaseStatics();
        }
        super.show();
        Flags.refresh = true;
    }
    
    public static void releaseStatics() {
        // Throws if clears has nulled the lists and cinitclone has not run since.
        Flags.vecOBJ.clear();
        Flags.vecEff.clear();
    }
    
    public final void updateActiveButton() {
        // mode 0 makes the plain login button active, and any other value makes the server-login
        // button active; case 2 in open flips between the two.
        if (this.mode == 0) {
            super.activeButton = this.loginButton;
        }
        else {
            super.activeButton = this.serverLoginButton;
        }
    }
    
    @Override
    public final void open(final int action, final int param) {
        switch (action) {
            case 0: {
                // Both fields must be non-blank after trimming, yet connect receives the untrimmed
                // text.
                if (this.usernameField.getText().trim().length() <= 0 || this.passwordField.getText().trim().length() <= 0) {
                    GameState2.showMessage(Strings.missingFields);
                    break;
                }
                ActorList.selectedIndex = -1;
                this.connect(true, (byte)0, this.usernameField.getText(), this.passwordField.getText());
                break;
            }
            case 1: {
                // Builds the option menu fresh on each press. The account entry appears only when
                // a username was loaded and no data is stored under the user/pass key.
                final ObjectList menuItems = new ObjectList();
                Account.username = "";
                Account.load();
                if (Account.username.length() > 0 && GameMath.loadData("MAIN_user_pass") == null) {
                    this.accountButton.text = new StringBuffer(String.valueOf(Strings.userInfoLabel)).append(" ").append(Account.username).toString();
                    menuItems.add(this.accountButton);
                }
                menuItems.add(this.connectButton);
                menuItems.add(this.graphicsButton);
                if (!GameState2.wideLayout) {
                    menuItems.add(this.linksButton);
                }
                menuItems.add(Flags.moreButton);
                // The option label shows the off mark while optionToggle is true and the on mark
                // while it is false.
                if (GameState2.optionToggle) {
                    this.optionButton.text = new StringBuffer(String.valueOf(Strings.offMark)).append(Strings.facebookLabel).toString();
                }
                else {
                    this.optionButton.text = new StringBuffer(String.valueOf(Strings.onMark)).append(Strings.facebookLabel).toString();
                }
                menuItems.add(this.optionButton);
                if (GameState2.wideLayout) {
                    this.taithoButton.text = new StringBuffer(String.valueOf(Strings.offMark)).append(Strings.taithoLabel).toString();
                    if (GameState2.taithoMode) {
                        this.taithoButton.text = new StringBuffer(String.valueOf(Strings.onMark)).append(Strings.taithoLabel).toString();
                    }
                    menuItems.add(this.taithoButton);
                }
                menuItems.add(this.exitButton);
                // The IP entries and the clear-address entry appear only when IP input is enabled
                // or an address is saved.
                if (GameScreen.ipInputEnabled) {
                    menuItems.add(new MenuButton("NHAP IP", 8, this));
                    menuItems.add(new MenuButton("", 17, this));
                }
                if (GameState2.serverAddress.length() > 0) {
                    menuItems.add(new MenuButton("", 14, this));
                }
                GameState2.menuHost.openMenu(menuItems, 0, Strings.registerText);
                break;
            }
            case 2: {
                if (this.mode == 0) {
                    this.mode = 1;
                }
                else {
                    this.mode = 0;
                }
                this.updateActiveButton();
                break;
            }
            case 3: {
                if (this.usernameField.getText().trim().length() <= 0 || this.passwordField.getText().trim().length() <= 0) {
                    GameState2.showMessage(Strings.missingFields);
                    break;
                }
                // The login call is bracketed by beginLoading and endLoading.
                GameState2.beginLoading();
                Dispatcher.getInstance().login(this.usernameField.getText(), this.passwordField.getText());
                GameState2.endLoading();
                break;
            }
            case 4: {
                GameState2.showDialog(Strings.exitConfirm, new MenuButton(Strings.exitText, 5, this), true);
                break;
            }
            case 5: {
                GameMidlet.exitApp();
                break;
            }
            case 6: {
                // Only a marker with an empty payload is saved, and a save failure is ignored;
                // reload runs either way.
                GameState2.lowGraphics = !GameState2.lowGraphics;
                this.graphicsButton.text = new StringBuffer(String.valueOf(Strings.offMark)).append(Strings.langLabel).toString();
                if (GameState2.lowGraphics) {
                    this.graphicsButton.text = new StringBuffer(String.valueOf(Strings.onMark)).append(Strings.langLabel).toString();
                }
                try {
                    GameMath.saveData("SUB_LOWGRAPHIC", new byte[0]);
                }
                catch (Exception ex) {}
                ErrorHandler.reload();
                break;
            }
            case 7: {
                ActorList.selectedIndex = -1;
                // Connects through the shared login screen with login type 1 and empty
                // credentials, requesting initial data first.
                GameState2.loginScreen.connect(true, (byte)1, "", "");
                break;
            }
            case 8: {
                (this.ipDialog = new ChoiceDialog()).showText("NHAP IP", new MenuButton("", 9, this), false, "IP-PORT");
                GameState2.activeDialog = this.ipDialog;
                break;
            }
            case 9: {
                GameState2.serverAddress = this.ipDialog.input.getText().trim();
                ipAttempts();
                break;
            }
            case 10: {
                final ObjectList linkItems = new ObjectList();
                // Each link entry fires action 11 and carries its param 0 to 4, which case 11 maps
                // to a link.
                linkItems.add(new MenuButton(Strings.homeLabel, 11, 0, this));
                linkItems.add(new MenuButton(Strings.guideLabel, 11, 1, this));
                linkItems.add(new MenuButton(Strings.facebookLinkLabel, 11, 4, this));
                linkItems.add(new MenuButton(Strings.changePassLabel, 11, 2, this));
                linkItems.add(new MenuButton(Strings.forgotPassLabel, 11, 3, this));
                GameState2.menuHost.openMenu(linkItems, 2, Strings.ipSettingsLabel);
                break;
            }
            case 11: {
                String openUrl = "";
                // The link depends on both the server index and param; server index 1 has its own
                // set of links.
                if (GameState2.serverIndex == 1) {
                    if (param == 0) {
                        openUrl = "http://world.studio.example";
                    }
                    else if (param == 1) {
                        openUrl = "http://world.studio.example";
                    }
                    else if (param == 2) {
                        openUrl = "http://world.studio.example/community/change-password.html";
                    }
                    else if (param == 3) {
                        openUrl = "http://world.studio.example/community/forgot-password.html";
                    }
                    else if (param == 4) {
                        openUrl = "https://social.example/game.page";
                    }
                    else if (param == 5) {
                        openUrl = "itms-apps://itunes.apple.com/app/WORLD_APP_ID";
                    }
                }
                else if (param == 0) {
                    openUrl = "http://game.example/index.php";
                }
                else if (param == 1) {
                    openUrl = "http://game.example/forum/game/5/guide-0.html";
                }
                else if (param == 2) {
                    openUrl = "http://game.example/forum/change-password.html";
                }
                else if (param == 3) {
                    openUrl = "http://game.example/forum/forgot-password.html";
                }
                else if (param == 4) {
                    openUrl = "https://social.example/game.page";
                }
                else if (param == 5) {
                    openUrl = "itms-apps://itunes.apple.com/app/APP_ID";
                }
                GameMidlet.openUrl(openUrl);
                break;
            }
            case 12: {
                GameState2.mainScreen.toolbar.show();
                break;
            }
            case 13: {
                final Dialog3 dialog3 = new Dialog3();
                dialog3.open();
                GameState2.openDialog(dialog3);
                break;
            }
            case 14: {
                // Clears the address in memory and deletes the stored record.
                GameState2.serverAddress = "";
                GameMidlet.deleteRecord("");
                break;
            }
            case 15: {
                GameState2.showDialog(Strings.logoutPrompt, new MenuButton(Strings.yesLabel, 16, this), true);
                break;
            }
            case 16: {
                // loginPending is cleared before the state reset, so the initial-data requests are
                // sent without a pending login.
                Flags.loginPending = false;
                GameState2.resetState();
                requestInitialData();
                break;
            }
            case 17: {
                GameState2.serverAddress = "";
                // With an empty address, ipAttempts takes its delete path.
                ipAttempts();
                break;
            }
            case 18: {
                GameState2.optionToggle = !GameState2.optionToggle;
                try {
                    GameMath.saveData("", new byte[0]);
                }
                catch (Exception ex3) {}
                break;
            }
            case 19: {
                GameState2.taithoMode = !GameState2.taithoMode;
                try {
                    // Unlike the other toggles, a failed save here prints its stack trace; the
                    // chat panel is refreshed either way.
                    GameMath.saveData("SUB_TAITHO", new byte[0]);
                }
                catch (Exception ex2) {
                    ex2.printStackTrace();
                }
                ChatPanel2.refresh();
                break;
            }
        }
        super.open(action, param);
    }
    
    /**
     * Saves serverAddress in the "host-port" form. An empty address deletes the record instead.
     * Otherwise it shows the parts split on the dash, for example "host-5000" shows host and then
     * PORT:5000, with an empty port when there is no dash. It then writes the address as one UTF
     * string. Write errors are ignored after the message has already been shown.
     */
    private static void ipAttempts() {
        if (GameState2.serverAddress.length() == 0) {
            GameMidlet.deleteRecord("");
            return;
        }
        final String[] split = Fonts.split(GameState2.serverAddress, "-");
        GameState2.showMessage(new StringBuffer("").append(split[0]).append("\nPORT:").append(split.length > 1 ? split[1] : "").toString());
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            dataOutputStream.writeUTF(GameState2.serverAddress);
            GameMidlet.saveRecord("", byteArrayOutputStream.toByteArray());
            dataOutputStream.close();
        }
        catch (Exception ex) {}
    }
    
    @Override
    public final void paint(final Painter painter) {
        try {
            // A failure while painting the menu layers is swallowed so the rest of the screen
            // still draws.
            if (GameState2.menus != null) {
                GameState2.menus.paintBack(painter);
                GameState2.menus.paintMiddle(painter);
                GameState2.menus.paintFront(painter);
            }
        }
        catch (Exception ex) {}
        drawEffects(painter);
        // The backdrop is centred and only panelWidth wide, so it widens frame by frame as onClose
        // grows panelWidth.
        drawBackdrop(painter, GameCanvas.screenCenterX - this.panelWidth / 2, Flags.panelY, this.panelWidth, this.panelHeight, 0);
        GameState2.renderOverlay(painter);
        drawPanel(painter, GameCanvas.screenCenterX);
        Fonts.titleFont.drawText(painter, "", GameCanvas.screenWidth - 2, 2 + GameScreen.viewHeight, 1);
        Fonts.titleFont.drawText(painter, "", GameCanvas.screenWidth - 2, 4 + GameScreen.viewHeight + GameState2.fontHeight / 2, 1);
        Fonts.titleFont.drawText(painter, "Mod by Jordan Sample", GameCanvas.screenWidth - 2, 12 + GameScreen.viewHeight + GameState2.fontHeight / 2, 1);
        Fonts.titleFont.drawText(painter, "https://social.example/jordan.sample", GameCanvas.screenWidth - 2, 20 + GameScreen.viewHeight + GameState2.fontHeight / 2, 1);
        GameState2.renderOverlay(painter);
        // Each field is clipped to the current panel width. Its draw flag is true only once the
        // panel's left edge has passed left of the field's x.
        painter.setClip(GameCanvas.screenCenterX - this.panelWidth / 2, 0, this.panelWidth, GameCanvas.screenHeight);
        this.usernameField.draw(painter, GameCanvas.screenCenterX - this.panelWidth / 2 < this.usernameField.x);
        painter.setClip(GameCanvas.screenCenterX - this.panelWidth / 2, 0, this.panelWidth, GameCanvas.screenHeight);
        this.passwordField.draw(painter, GameCanvas.screenCenterX - this.panelWidth / 2 < this.passwordField.x);
        GameState2.renderOverlay(painter);
        final Painter target = painter;
        final Flags screen = this;
        // With more than two levels the open list is shifted up 15 pixels per entry, for example
        // -60 for four. The shift is set once and kept in a static, and updatePointer uses the
        // same offset for hit-testing.
        if (screen.serverCount > 2 && Flags.listOffset == 0) {
            Flags.listOffset = -15 * screen.serverCount;
        }
        // State 2 is the open list: one row per level at the field's height, separators between
        // rows, and a highlight on the selected row in field mode.
        if (screen.dropdownState == 2) {
            Assets.drawPanel(target, screen.passwordField.x, screen.passwordField.y + screen.rowSpacing + Flags.listOffset, screen.passwordField.width, screen.passwordField.height * screen.serverCount - 1, (byte)0, 0);
            for (int i = 0; i < screen.serverCount; ++i) {
                if (i > 0) {
                    target.setColor(-4167672);
                    target.drawRect(screen.passwordField.x + 6, screen.passwordField.y + screen.rowSpacing + i * screen.passwordField.height - 1 + Flags.listOffset, screen.passwordField.width - 12, 1);
                }
                if (GameState2.isFieldMode() && i == GameState2.selectedLevel) {
                    target.setColor(-2582464);
                    target.fillRect(screen.passwordField.x + 3, screen.passwordField.y + screen.rowSpacing + GameState2.selectedLevel * screen.passwordField.height + 3 + Flags.listOffset, screen.passwordField.width - 4, screen.passwordField.height - 6);
                }
                final String string = new StringBuffer(String.valueOf(Strings.levelLabel)).append(" ").append(GameState2.serverNames[GameState2.serverIndex][i]).toString();
                // The cursor sprite animates after the last entry's text, advancing one frame
                // every five game frames.
                if (i > 0 && i == GameState2.serverNames[GameState2.serverIndex].length - 1) {
                    final int measure = Fonts.textFont.measure(string);
                    Assets.cursorSprite.drawFrame(GameState2.frame / 5 % Assets.cursorSprite.frameCount, screen.passwordField.x + 4 + measure + 16, screen.passwordField.y + screen.passwordField.height - 16 + screen.rowSpacing + i * screen.passwordField.height - screen.textOffset + 4 + Flags.listOffset, 0, 3, target);
                }
                Fonts.textFont.drawText(target, string, screen.passwordField.x + 4, screen.passwordField.y + screen.passwordField.height - 16 + screen.rowSpacing + i * screen.passwordField.height - screen.textOffset + Flags.listOffset, 0);
            }
        }
        else {
            // The closed box shows the current level. State -2 picks panel style 0 and the first
            // arrow frame; any other state uses style 1 and the second frame, 10 pixels lower.
            Assets.drawPanel(target, screen.passwordField.x, screen.passwordField.y + screen.rowSpacing, screen.passwordField.width, screen.passwordField.height, (byte)0, (screen.dropdownState == -2) ? 0 : 1);
            Fonts.textFont.drawText(target, new StringBuffer(String.valueOf(Strings.levelLabel)).append(" ").append(GameState2.serverNames[GameState2.serverIndex][GameState2.selectedLevel]).toString(), screen.passwordField.x + 4, screen.passwordField.y + screen.passwordField.height - 16 + screen.rowSpacing - screen.textOffset, 0);
            target.drawRegion(Assets.arrowImage, 0, ((screen.dropdownState == -2) ? 0 : 1) * 10, 15, 10, 0, screen.passwordField.x + screen.passwordField.width - 12, screen.passwordField.y + screen.rowSpacing + screen.passwordField.height / 2, 3);
        }
        // While the dropdown is focused or open, the buttons and the blink sprite are not drawn.
        if (this.dropdownState != 2 && this.dropdownState != -2) {
            if (GameState2.wideLayout && !GameState2.lowGraphics) {
                Assets.blinkSprite.drawFrame(Flags.blinkState, this.loginButton.x, this.loginButton.y, 0, 3, painter);
            }
            super.paint(painter);
        }
    }
    
    public static void drawPanel(final Painter painter, final int x) {
        // Loads the assets lazily if the background image is missing.
        if (Assets.panelBackground == null) {
            ErrorHandler.init();
        }
        painter.drawImage(Assets.panelBackground, x, Flags.offsetX, 3);
        // A level badge is drawn only on server index 0, without low graphics, for non-guests and
        // for levels 0 to 2. Screens at least 240 tall use the select sprite; smaller screens use
        // the chat panel sprite, whose frames are shifted by one.
        if (GameState2.serverIndex == 0 && !GameState2.lowGraphics && !GameState2.isGuest() && GameState2.selectedLevel <= 2) {
            if (GameCanvas.screenHeight >= 240) {
                Assets.selectSprite.drawFrame(GameState2.selectedLevel, x + 35, Flags.offsetX + 20, 0, 3, painter);
            }
            else {
                ChatPanel2.sprite.drawFrame(GameState2.selectedLevel + 1, x + 34, Flags.offsetX + 17, 0, 3, painter);
            }
        }
    }
    
    /**
     * Moves the banner 2 pixels per call toward target without overshooting. For example, 50
     * toward 61 goes 52, 54 and so on to 60, then clamps at 61 instead of reaching 62.
     */
    public static void approachBannerY(final int target) {
        if (Flags.offsetX > target) {
            offsetX -= 2;
            if (Flags.offsetX < target) {
                Flags.offsetX = target;
            }
        }
        else if (Flags.offsetX < target) {
            offsetX += 2;
            if (Flags.offsetX > target) {
                Flags.offsetX = target;
            }
        }
    }
    
    public static void drawEffects(final Painter painter) {
        // Actors are sorted before drawing. After each actor draws, its index is copied to
        // lastIndex.
        GameMath.sortMonsters(Flags.vecOBJ);
        for (int i = 0; i < Flags.vecOBJ.size(); ++i) {
            final Actor2 actor2 = (Actor2)Flags.vecOBJ.get(i);
            actor2.draw(painter);
            actor2.lastIndex = actor2.index;
        }
        for (int j = 0; j < Flags.vecEff.size(); ++j) {
            ((Actor3)Flags.vecEff.get(j)).draw(painter);
        }
    }
    
    public static void updateObjects() {
        // Removing an actor shifts the rest down, so the index steps back one to visit the element
        // that moved into that slot.
        for (int i = 0; i < Flags.vecOBJ.size(); ++i) {
            final Actor2 actor2 = (Actor2)Flags.vecOBJ.get(i);
            actor2.update();
            if (actor2.dead) {
                Flags.vecOBJ.remove(actor2);
                --i;
            }
        }
        for (int j = 0; j < Flags.vecEff.size(); ++j) {
            final Actor3 actor3 = (Actor3)Flags.vecEff.get(j);
            actor3.act();
            if (actor3.finished) {
                Flags.vecEff.remove(actor3);
                --j;
            }
        }
        if (GameMath.nextRandom(20) == 0 && Flags.vecOBJ.size() < GameCanvas.screenWidth / 80) {
            int spawnCount = 0;
        }
        if (Flags.refresh) {
            // The refresh flag set by show is consumed once here.
            Flags.refresh = false;
            for (int k = 0; k < 3; ++k) {
                int effectIndex = 1;
            }
        }
    }
    
    @Override
    public final void onClose() {
        approachBannerY(Flags.panelY / 2);
        updateBlink();
        if (this.panelWidth < this.targetWidth) {
            this.panelWidth += this.widthStep;
            if (this.panelWidth > this.targetWidth) {
                this.panelWidth = this.targetWidth;
                this.widthStep = 15;
            }
            if (this.widthStep < 100) {
                this.widthStep += 15;
                if (this.widthStep > 100) {
                    this.widthStep = 100;
                }
            }
        }
        if (GameState2.menus != null) {
            GameState2.menus.tick();
        }
        this.usernameField.update();
        this.passwordField.update();
        updateObjects();
        // Every 100 frames, while a refresh is pending and no dialog is in state 9, it shows a
        // notice menu.
        if (MenuScreen3.refreshPending && GameState2.frame % 100 == 0 && (GameState2.activeDialog == null || ((BaseDialog)GameState2.activeDialog).state != 9)) {
            String s = Strings.defaultNotice;
            // A pending notice is used only if it is longer than 10 characters, and it is emptied
            // once used; otherwise the default text appears.
            if (GameState2.pendingNotice != null && GameState2.pendingNotice.length() > 10) {
                s = GameState2.pendingNotice;
                GameState2.pendingNotice = "";
            }
            final ObjectList v = new ObjectList();
            v.add(GameScreen.spareScreen);
            v.add(GameState2.chatLog.items);
            GameState2.showNoticeMenu(s, v, false);
        }
    }
    
    /**
     * Chooses the blink sprite frame. A timer forces frame 1 every 40 calls. Each call also has a
     * 1-in-20 chance to switch: from 0 or 2 it goes to 1, and from 1 it goes to 0 or 2 with equal
     * chance. Both paths restart the timer.
     */
    public static void updateBlink() {
        final int nextRandom = GameMath.nextRandom(20);
        if (Flags.blinkTimer < 40 && ++Flags.blinkTimer == 40) {
            if (Flags.blinkState != 1) {
                Flags.blinkState = 1;
            }
            Flags.blinkTimer = 0;
        }
        if (nextRandom == 0) {
            if (Flags.blinkState == 0 || Flags.blinkState == 2) {
                Flags.blinkState = 1;
            }
            else if (GameMath.nextRandom(2) == 0) {
                Flags.blinkState = 0;
            }
            else {
                Flags.blinkState = 2;
            }
            Flags.blinkTimer = 0;
        }
    }
    
    @Override
    public final void updateKeys() {
        // Key 5 toggles the dropdown between focused-closed (-2) and open (2). It is set and then
        // cleared so one press acts once.
        if (this.dropdownState == -2) {
            if (GameState2.keys[5]) {
                this.dropdownState = 2;
                GameState2.setKey(5);
                GameState2.clearKey(5);
            }
        }
        else if (this.dropdownState == 2 && GameState2.keys[5]) {
            this.dropdownState = -2;
            GameState2.setKey(5);
            GameState2.clearKey(5);
        }
        // Key 8 steps forward through username, password, dropdown and back to username, and key 2
        // steps the other way. Inside the open list the two keys change the selected level within
        // bounds. Text boxes only take focus in field mode. Each key is cleared after use so one
        // press moves one step.
        if (GameState2.keys[8]) {
            if (this.dropdownState == 2) {
                if (GameState2.selectedLevel < this.serverCount - 1) {
                    this.selectServer(GameState2.selectedLevel + 1);
                }
            }
            else if (this.dropdownState == -2) {
                if (GameState2.isFieldMode()) {
                    this.usernameField.setFocused(true);
                }
                this.passwordField.setFocused(false);
                this.dropdownState = 0;
            }
            else if (this.usernameField.isFocused()) {
                this.usernameField.setFocused(false);
                if (GameState2.isFieldMode()) {
                    this.passwordField.setFocused(true);
                }
            }
            else if (this.passwordField.isFocused()) {
                this.usernameField.setFocused(false);
                this.passwordField.setFocused(false);
                this.dropdownState = -2;
            }
            GameState2.clearKey(8);
            updateSoftKey();
        }
        else if (GameState2.keys[2]) {
            if (this.dropdownState == 2) {
                if (GameState2.selectedLevel > 0) {
                    this.selectServer(GameState2.selectedLevel - 1);
                }
            }
            else if (this.dropdownState == -2) {
                this.usernameField.setFocused(false);
                if (GameState2.isFieldMode()) {
                    this.passwordField.setFocused(true);
                }
                this.dropdownState = 0;
            }
            else if (this.usernameField.isFocused()) {
                this.usernameField.setFocused(false);
                this.passwordField.setFocused(false);
                this.dropdownState = -2;
            }
            else if (this.passwordField.isFocused()) {
                if (GameState2.isFieldMode()) {
                    this.usernameField.setFocused(true);
                }
                this.passwordField.setFocused(false);
            }
            GameState2.clearKey(2);
            updateSoftKey();
        }
        super.updateKeys();
        // Focus is synced only after the base class has handled the same keys.
        this.updateFocus();
    }
    
    @Override
    public final void updatePointer() {
        // With the list open, tapping a row selects it. Any tap at all, since the full-screen test
        // always covers it, then closes the list to state -1. When closed, tapping the box opens
        // it.
        if (this.dropdownState == 2) {
            for (int i = 0; i < this.serverCount; ++i) {
                if (GameState2.hitTest(this.passwordField.x, this.passwordField.y + this.rowSpacing + i * this.passwordField.height + Flags.listOffset, this.passwordField.width, this.passwordField.height)) {
                    this.selectServer(i);
                    this.dropdownState = -1;
                    GameState2.inputConsumed = false;
                }
            }
            if (GameState2.hitTest(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight)) {
                this.dropdownState = -1;
                GameState2.inputConsumed = false;
            }
        }
        else if (GameState2.hitTest(this.passwordField.x, this.passwordField.y + this.rowSpacing, this.passwordField.width, this.passwordField.height)) {
            this.dropdownState = 2;
            GameState2.inputConsumed = false;
        }
        super.updatePointer();
        this.usernameField.handlePointer();
        this.passwordField.handlePointer();
    }
    
    private void selectServer(final int selectedLevel) {
        // Out-of-range levels are ignored. Changing the level resets a live connection, so the
        // next connect uses the new level.
        if (selectedLevel >= 0 && selectedLevel < this.serverCount) {
            GameState2.selectedLevel = selectedLevel;
            if (Connection2.getInstance().isConnected()) {
                Connection2.getInstance().reset();
            }
        }
    }
    
    /**
     * Starts the loading indicator and can queue the initial-data requests. The connection goes
     * ahead only while loginPending is true; otherwise it disconnects and shows a failure notice.
     * Any login type of zero or more sets the player load state to 3.
     */
    public final void connect(final boolean requestData, final byte loginType, final String username, final String password) {
        GameState2.beginLoading();
        if (requestData) {
            requestInitialData();
        }
        if (!Flags.loginPending) {
            Dispatcher.getInstance().disconnect();
            GameState2.showNotice(Strings.connectFailed, false);
            return;
        }
        Dispatcher.getInstance().connect(username, password, loginType);
        GameState2.showNotice(Strings.connectingMsg, true);
        if (loginType >= 0) {
            Player.loadState = 3;
        }
    }
    
    @Override
    public final void onKey(final int keyCode) {
        // Key input goes to the focused box, and the username box takes priority.
        if (this.usernameField.isFocused()) {
            this.usernameField.onKey(keyCode);
            return;
        }
        if (this.passwordField.isFocused()) {
            this.passwordField.onKey(keyCode);
        }
    }
    
    private static void requestInitialData() {
        // Five requests are sent every time. The others are sent only while their cached data
        // (server list, friend list, config, font, last login time) is missing.
        Dispatcher.getInstance().request((byte)4);
        Dispatcher.getInstance().request((byte)10);
        Dispatcher.getInstance().request((byte)8);
        Dispatcher.getInstance().request((byte)21);
        Dispatcher.getInstance().request((byte)30);
        if (!Dispatcher.hasServerList) {
            Dispatcher.getInstance().request((byte)26);
        }
        if (!Dispatcher.hasFriendList) {
            Dispatcher.getInstance().request((byte)11);
        }
        if (Config.cache == null) {
            Dispatcher.getInstance().request((byte)13);
        }
        if (Font.current == null) {
            Dispatcher.getInstance().request((byte)19);
        }
        if (GameState2.lastLoginTime == 0L) {
            Dispatcher.getInstance().request((byte)17);
        }
    }
    
    private void updateSoftKey() {
        // Only the narrow layout follows focus. There, the last soft key becomes the focused box's
        // linked button, and stays unchanged when neither box has focus.
        if (!GameState2.wideLayout) {
            if (this.usernameField.isFocused()) {
                this.lastKey = this.usernameField.linkedButton;
            }
            else if (this.passwordField.isFocused()) {
                this.lastKey = this.passwordField.linkedButton;
            }
        }
    }
    
    public static void addEffect(final short id, final int kind, final int px, final int py, final byte style, final Actor2 owner) {
        // kind is narrowed to a byte. Throws if the effect list has been nulled by clears.
        Flags.vecEff.add(new BoardWidget(id, (byte)kind, px, py, style, owner));
    }
    
    /**
     * Nulls both actor lists. drawEffects, updateObjects, releaseStatics and addEffect therefore
     * fail until cinitclone recreates them. defaultBannerY also drops to 0.
     */
    public static void clears() {
        Flags.loginPending = false;
        Flags.moreButton = null;
        Flags.panelY = 0;
        Flags.vecEff = null;
        Flags.vecOBJ = null;
        Flags.refresh = false;
        Flags.pendingFlag = false;
        Flags.offsetX = 0;
        Flags.listOffset = 0;
        Flags.defaultBannerY = 0;
        Flags.blinkState = 0;
        Flags.blinkTimer = 0;
        Flags.effectCounter = (short)0;
    }
    
    /**
     * Recreates both named lists and sets the banner default to 50. offsetX, blinkTimer and
     * moreButton are left as they are.
     */
    public static void cinitclone() {
        Flags.loginPending = false;
        Flags.panelY = 0;
        Flags.vecEff = new ObjectList("LoginScreen.vecEff");
        Flags.vecOBJ = new ObjectList("LoginScreen.vecOBJ");
        Flags.refresh = false;
        Flags.pendingFlag = false;
        Flags.listOffset = 0;
        Flags.defaultBannerY = 50;
        Flags.blinkState = 0;
        Flags.effectCounter = (short)0;
    }
    
    /**
     * 0 selects the plain login button as active, 1 the server-login button.
     */
    public byte mode = 0;
    /**
     * Gate read by connect. In this class it is only ever set to false.
     */
    public static boolean loginPending;
    public TextBox usernameField;
    public TextBox passwordField;
    private MenuButton loginButton;
    private MenuButton menuButton;
    private MenuButton serverLoginButton;
    private MenuButton exitButton;
    private MenuButton graphicsButton;
    private MenuButton connectButton;
    private MenuButton linksButton;
    private MenuButton accountButton;
    private MenuButton logoutButton;
    private MenuButton optionButton;
    private MenuButton taithoButton;
    public static MenuButton moreButton;
    /**
     * Top of the login panel; it also sets the banner's target height.
     */
    private static int panelY;
    private int rowSpacing;
    /**
     * 0 means idle, -2 focused but closed, 2 open; a pointer selection or a tap that closes the
     * list sets -1.
     */
    private int dropdownState;
    private int serverCount;
    private int textOffset;
    private ChoiceDialog ipDialog;
    private static ObjectList vecEff;
    private static ObjectList vecOBJ;
    private static boolean refresh;
    private static boolean pendingFlag;
    public static int offsetX;
    /**
     * Vertical shift of the open list, set once when there are more than two levels.
     */
    private static int listOffset;
    /**
     * Current animated width of the panel; it grows toward targetWidth by widthStep each tick.
     */
    private int panelWidth;
    private int targetWidth;
    private int widthStep;
    private int panelHeight;
    public static int defaultBannerY;
    /**
     * Frame index used for the blink sprite over the login button.
     */
    public static int blinkState;
    private static int blinkTimer;
    private static short effectCounter;
}
