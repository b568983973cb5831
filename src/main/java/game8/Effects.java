/*
 * Runs the login screen. It builds the username and password boxes, the option buttons and a
 * server dropdown under the password box, with one layout for touch mode and another for key mode.
 * Button presses come back as numbered commands to onCommand, which logs in, opens menus and
 * links, toggles saved options, and stores or clears a typed host-port address. Every frame,
 * onUpdate widens the sliding panel, eases the background and steps the static unit and effect
 * lists, and paint draws those lists, the background, the panel, the fields and the dropdown. The
 * static state is set up by initStatics and torn down by clearStatics.
 */
package game8;

import game8.com.silvershield.onepiece.GameMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Effects extends GameScreen {
    /**
     * Mode 0 makes the login button the active button and mode 1 makes the options button active;
     * command 2 flips between them.
     */
    public byte mode = 0;
    /**
     * Checked by login: when it is true the login request is sent, and when it is false the
     * network is disconnected and a failure prompt is shown. Command 16 and both static resets
     * clear it.
     */
    public static boolean awaitingReply;
    public TextBox userInput, passInput;
    /** The name and password of the login under way; the versions reply logs in again with them. */
    public String loginUser = "", loginPass = "";
   private Button loginButton, backButton, optionsButton, exitButton, graphicsButton, settingsButton, serverListButton, savedUserButton, forgotButton;
   private Button toggleOptionButton,taithoButton;
    public static Button registerButton;
    /**
     * Top edge of the login panel. The constructor derives it from the canvas centre and the panel
     * height, and onUpdate eases the background toward half of it.
     */
    private static int panelTop;
    /**
     * Gap between the username row, the password row and the server row. Touch mode raises it from
     * 32 to 40.
     */
    private int rowHeight = 32;
    /**
     * Server dropdown state: 0 means closed, -2 means closed with key focus, 2 means the list is
     * open, and -1 means closed by a tap. Paint, handleKeys and handlePointer all branch on it.
     */
    private int dropdownState = 0;
    /**
     * Number of server names for the current GameState.serverIndex. It bounds row selection and
     * sets the height of the open list.
     */
    private int rowCount = 0;
    /**
     * Raises the row text by this many pixels. It is 4 in touch mode and 0 otherwise.
     */
    private int rowOffset = 0;
   private Dialog ipDialog;

    /**
     * Transient effects, updated until they report finished and drawn above the units. addEffect
     * fills it.
     */
    private static ObjectList effectList;
    /**
     * Animated units. They are sorted before drawing and removed once flagged removed.
     */
    private static ObjectList objectList;
    /**
     * Set by enter and consumed by the next updateEffects call, which clears it.
     */
    private static boolean hasPendingUpdates;
    private static boolean initialized;
    /**
     * Vertical position of the background image. approachBackgroundY moves it 2 pixels per frame
     * toward its target.
     */
    public static int backgroundY;
    /**
     * Upward shift of the open server list. It is set once, to -15 per row, when there are more
     * than two rows. It stays until a static reset.
     */
    private static int scrollOffset;
   /**
    * Current panel width. enter resets it to 5, and onUpdate grows it to slideTarget with an
    * accelerating step.
    */
   private int slideX;
    private int slideTarget = 180;
   private int slideSpeed = 6;
    /**
     * Replaced in the constructor by a value that depends on the mode.
     */
    private int panelHeight = 85;

    public static int defaultBackgroundY;
    /**
     * Frame index, 0 to 2, for the blinking pointer sprite over the touch-mode login button.
     * updateBlink drives it.
     */
    public static int blinkState;
    /**
     * Counts frames up to 40. At 40 the pointer is forced back to frame 1.
     */
    private static int blinkTimer;
    private static short unusedCounter;

    /**
     * Runs when the class loads, from the static block. It must run again after clearStatics,
     * because the lists are null until it does.
     */
    public static void initStatics() {
        awaitingReply = false;
        panelTop = 0;
        effectList = new ObjectList("LoginScreen.vecEff");
        objectList = new ObjectList("LoginScreen.vecOBJ");
        hasPendingUpdates = false;
        initialized = false;
        scrollOffset = 0;
        defaultBackgroundY = 50;
        blinkState = 0;
        unusedCounter = 0;
    }

   public Effects() {
       new ObjectList();
       // the login options kept by their toggles (commands 6 and 18): one byte, 1 = on
       byte kept[] = MathUtils.loadBytes("SUB_LOWGRAPHIC");
       GameState.lowGraphics = kept != null && kept.length > 0 && kept[0] == 1;
       kept = MathUtils.loadBytes("");
       GameState.optionEnabled = kept != null && kept.length > 0 && kept[0] == 1;
        // In touch mode the panel height is computed before rowHeight changes, so it is 120 + 32 +
        // 2 = 154. Key mode gives 85 + 32 + 2 = 119.
        if(GameState.touchMode)
        {
            panelHeight = 120 + rowHeight + 2;
            rowHeight = 40;
            rowOffset = 4;
        }else
        {
            panelHeight = 85 + rowHeight + 2;
        }
        rowCount = GameState.serverNames[GameState.serverIndex].length;
        // Centres the panel slightly below the middle. With centerY 160 in key mode: 160 - 119 / 2
        // + 23 = 160 - 59 + 23 = 124.
        panelTop = GameCanvas.centerY - panelHeight / 2 + 23;
        // Both boxes are 140 wide and centred (centerX - 70). The password box sits one rowHeight
        // below the username box, which is 40 pixels in touch mode because rowHeight has already
        // been raised.
        userInput = new TextBox(GameCanvas.centerX - 70,panelTop+17, 140);
        userInput.setHint(Strings.usernameHint);
        passInput = new TextBox(GameCanvas.centerX - 70, panelTop+17 + rowHeight,
                140);
        passInput.setInputMode(2);
        passInput.setHint(Strings.passwordHint);
       // Each number matches a case in onCommand, for example 0 logs in, 6 toggles low graphics,
       // 10 opens the link menu and 18 flips the saved option.
       settingsButton = new Button(Strings.settingsLabel, 7, this);
       loginButton = new Button(Strings.loginLabel, 0, this);
       backButton = new Button(Strings.menu, 1, this);
       optionsButton = new Button(Strings.optionsLabel, 3, this);
       exitButton = new Button(Strings.exitLabel, 4, this);
       graphicsButton = new Button(Strings.uncheckedPrefix + Strings.lowGraphicsLabel, 6, this);
       savedUserButton = new Button(Strings.savedUserLabel, 12, this);
       registerButton = new Button(Strings.registerLabel, 13, this);
       serverListButton = new Button(Strings.serverListLabel, 10, this);
       forgotButton = new Button(Strings.forgotLabel, 15, this);
       toggleOptionButton = new Button(Strings.toggleOptionLabel, 18, this);
        if(GameState.lowGraphics)
        {
            graphicsButton.label = Strings.checkedPrefix + Strings.lowGraphicsLabel;
        }
       taithoButton = new Button(Strings.uncheckedPrefix + Strings.taithoLabel, 19, this);
        if(GameState.taithoEnabled)
        {
            taithoButton.label = Strings.checkedPrefix + Strings.taithoLabel;
        }
       // Login and options are both placed in slot 0 and back in slot 1. mode and
       // updateSelectedButton decide which of the first two is active.
       loginButton = Widget.placeButton(loginButton, 0);
       optionsButton = Widget.placeButton(optionsButton, 0);
       backButton = Widget.placeButton(backButton, 1);
        if(GameState.touchMode)
        {
            // The bottom-corner icons sit 30 pixels in from the edges when taitho is enabled and
            // 15 pixels otherwise. These positions are chosen only here, so a later toggle through
            // command 19 does not move them.
            if(GameState.taithoEnabled)
            {
                backButton.setPlacement(30, GameCanvas.canvasHeight - 15, Widget.iconBack, "");
                serverListButton.setPlacement(GameCanvas.canvasWidth - 30, GameCanvas.canvasHeight - 15, Widget.iconServer, "");
            }else
            {
                backButton.setPlacement(15, GameCanvas.canvasHeight - 15, Widget.iconBack, "");
                serverListButton.setPlacement(GameCanvas.canvasWidth - 15, GameCanvas.canvasHeight - 15, Widget.iconServer, "");
            }
            hoverButton = serverListButton;
        }
        if(GameState.isKeyMode())
        {
            userInput.setFocused(true);
        }
        if(GameState.touchMode)
        {
            // The touch login icon sits at the bottom centre of the panel. The options button sits
            // just above it, raised by the default button height less 8.
            loginButton.setPlacement(GameCanvas.centerX, panelTop + panelHeight, Widget.iconLogin, "");
            loginButton.flashing = true;
            optionsButton.setPosition(GameCanvas.centerX, (panelTop + panelHeight)-Button.defaultHeight+ 8);
        }
       // The back button is both the default button and the focus button, so it is the one that
       // opens the option menu (command 1).
       super.defaultButton = backButton;
       focusButton = backButton;
       updateUserFields();
        byte data[];
        // Reads the stored address as a single UTF string, in the format connectSaved writes. Any
        // read failure is ignored and savedAddress keeps its current value.
        if((data = GameMidlet.loadData("")) != null)
            try
            {
                ByteArrayInputStream bytes = new ByteArrayInputStream(data);
                DataInputStream in;
                GameState.savedAddress = (in = new DataInputStream(bytes)).readUTF();
                in.close();
            }
            catch(Exception exception) { }
        // "remember login" is on while optionEnabled is off: the saved login fills the fields
        String[] saved;
        if(!GameState.optionEnabled && (saved = ResourceLoader.loadLogin()) != null)
        {
            userInput.setText(saved[0]);
            passInput.setText(saved[1]);
        }
        // Zero means first use or a reset by clearStatics, so the background starts at
        // defaultBackgroundY (50).
        if(backgroundY == 0) {
            backgroundY = defaultBackgroundY;
        }
    }

    /**
     * The screen argument is ignored; opening always runs enter.
     */
    public final void open(GameScreen screen) {
        enter();
    }

    public final void requestRedraw() {
        GameState.redrawMode = 2;
    }

    /**
     * Re-entering the screen drops any running game and disconnects the network manager. It
     * restarts the panel slide from 5 pixels and puts mode back to login. The units and effects
     * are released only when arriving from a screen other than this one or the main screen.
     */
    public final void enter() {
        if(GameScreen2.bubbles != null)
            GameScreen2.bubbles.clear();
        if(GameState.menus == null)
            GameState.menus = new Menus();
        GameState.menus.reset();
        GameScreen2.game = null;
        Manager.getInstance().disconnect();
        mode = 0;
        updateSelectedButton();
        slideX = 5;
        if(GameState.previousScreen != null && GameState.previousScreen != GameState.loginScreen && GameState.previousScreen != GameState.mainScreen)
            releaseAssets();
        super.enter();
        // Flags the next updateEffects call, which clears the flag.
        hasPendingUpdates = true;
    }

    public static void releaseAssets() {
        objectList.clear();
        effectList.clear();
    }

    public final void updateSelectedButton() {
        if(mode == 0)
            super.activeButton = loginButton;
        else
            super.activeButton = optionsButton;
    }

    public final void onCommand(int cmd, int param) {
        switch(cmd) {
            case 0: // '\0'
                // Blank checks use trimmed text, but login receives the untrimmed text as typed.
                if(userInput.getText().trim().length() > 0 && passInput.getText().trim().length() > 0) {
                    ActorList.selectedIndex = -1;
                    login(true, (byte) 0, userInput.getText(), passInput.getText());
                } else {
                    GameState.showMessage(Strings.emptyFieldsMessage);
                }
                break;

            case 1: // '\001'
                ObjectList menuItems = new ObjectList();
                ResourceLoader.savedUserName = "";
                ResourceLoader.loadSavedUser();
                // The saved-user entry appears only when a saved name exists and no
                // "MAIN_user_pass" record is stored.
                if(ResourceLoader.savedUserName.length() > 0 && MathUtils.loadBytes("MAIN_user_pass") == null) {
                    savedUserButton.label = (new StringBuffer(String.valueOf(Strings.savedUserLabel))).append(" ").append(ResourceLoader.savedUserName).toString();
                    menuItems.add(savedUserButton);
                }
                menuItems.add(settingsButton);
                menuItems.add(graphicsButton);
                // Touch mode already shows the server list as a bottom-corner icon, so only key
                // mode adds it here.
                if(!GameState.touchMode) {
                    menuItems.add(new Button(Strings.serverListLabel, 10, this));
                }
                menuItems.add(registerButton);
                // Shown as checked while optionEnabled is false, matching the constructor, where a
                // false value fills the saved login.
                toggleOptionButton.label = Strings.uncheckedPrefix + Strings.toggleOptionLabel;
                if(!GameState.optionEnabled) {
                    toggleOptionButton.label = Strings.checkedPrefix + Strings.toggleOptionLabel;
                }
                menuItems.add(toggleOptionButton);
                if(GameState.touchMode) {
                    taithoButton.label = Strings.uncheckedPrefix + Strings.taithoLabel;
                    if(GameState.taithoEnabled) {
                        taithoButton.label = Strings.checkedPrefix + Strings.taithoLabel;
                    }
                    menuItems.add(taithoButton);
                }
                    menuItems.add(exitButton);
                // The two address entries send 8 (type an address) and 17 (clear it). The entry
                // that sends 14 appears only while an address is stored.
                if (GameScreen2.allowIpEntry) {
                    menuItems.add(new Button("NHAP IP", 8, this));
                    menuItems.add(new Button("", 17, this));
                }
                if (GameState.savedAddress.length() > 0) {
                    menuItems.add(new Button("", 14, this));
                }
                GameState.popupMenu.openList(menuItems, 0, Strings.menu);
                break;

            case 2: // '\002'
                if(mode == 0)
                    mode = 1;
                else
                    mode = 0;
                updateSelectedButton();
                break;

            case 3: // '\003'
                // Unlike case 0, this goes through Network.connect, wrapped in beginNetwork and
                // endNetwork, and does not reset ActorList.selectedIndex.
                if(userInput.getText().trim().length() > 0 && passInput.getText().trim().length() > 0 ) {
                    GameState.beginNetwork();
                    Network.getInstance().connect(userInput.getText(), passInput.getText());
                    GameState.endNetwork();
                } else {
                    GameState.showMessage(Strings.emptyFieldsMessage);
                }
                break;

            case 4: // '\004'
                // The confirm button sends command 5, which exits the app.
                GameState.showConfirm(Strings.exitConfirmMessage, new Button(Strings.exitLabel, 5, this), true);
                break;

            case 5: // '\005'
                GameMidlet.exit();
                break;

            case 6: // '\006'
                GameState.lowGraphics = !GameState.lowGraphics;
                graphicsButton.label = Strings.uncheckedPrefix + Strings.lowGraphicsLabel;
                if(GameState.lowGraphics)
                    graphicsButton.label = Strings.checkedPrefix + Strings.lowGraphicsLabel;
                try {
                    // One byte, 1 or 0, which the constructor reads back. A failed save is
                    // ignored, so the new setting lasts only for this session.
                    MathUtils.saveBytes("SUB_LOWGRAPHIC", new byte[]{
                            (byte) (GameState.lowGraphics ? 1 : 0)});
                }
                catch(Exception exception) { }
                ErrorHandler.applySettings();
                break;

            case 7: // '\007'
                ActorList.selectedIndex = -1;
                // Login type 1 with empty credentials goes through GameState.loginScreen, not
                // through this instance directly.
                GameState.loginScreen.login(true, (byte) 1, "", "");
                break;
            case 8:
                ipDialog = new Dialog();
                // The confirm button sends command 9, which reads this dialog's input field. The
                // dialog is kept in ipDialog for that reason.
                ipDialog.openInput("NHAP IP", new Button("",9,this),false,"IP-PORT");
                GameState.currentDialog = ipDialog;
                break;
            case 9: {
                // Expected as host and port joined by "-". connectSaved splits on that dash.
                GameState.savedAddress = ipDialog.inputField.getText().trim();
                connectSaved();
                break;
            }
            case 10:
                ObjectList serverchoice = new ObjectList();
                // Each entry sends command 11. The third constructor argument becomes the param
                // that picks the link in case 11.
                serverchoice.add(new Button(Strings.homepageLabel,11,0,this));
                serverchoice.add(new Button(Strings.forumLabel,11,1,this));
                serverchoice.add(new Button(Strings.fanpageLabel,11,4,this));
                serverchoice.add(new Button(Strings.changePasswordLabel,11,2,this));
                serverchoice.add(new Button(Strings.forgotPasswordLabel,11,3,this));
                GameState.popupMenu.openList(serverchoice, 2, Strings.serverListLabel);
                break;
           case 11:
                String url = "";
                // Server index 1 has its own link set, and every other index shares the second
                // set. A param with no branch leaves url empty.
                if (GameState.serverIndex == 1) {
                    if (param == 0) {
                        url = "http://world.game.example";
                    } else if (param == 1) {
                        url = "http://world.game.example";
                    }
                    else if (param == 2) {
                        url = "http://world.game.example/community/change-password.html";
                    }
                    else if (param == 3) {
                        url = "http://world.game.example/community/forgot-password.html";
                    }
                    else if (param == 4) {
                        url = "https://www.facebook.com/examplegame.page";
                    }
                    else if (param == 5) {
                        url = "itms-apps://itunes.apple.com/app/APP_ID_1";
                    }
                } else {
                    if (param == 0) {
                        url = "http://portal.example/index.php";
                    } else if (param == 1) {
                        url = "http://portal.example/forum/game/5/game-0.html";
                    }
                    else if (param == 2) {
                        url = "http://portal.example/forum/change-password.html";
                    }
                    else if (param == 3) {
                        url = "http://portal.example/forum/forgot-password.html";
                    }
                    else if (param == 4) {
                        url = "https://www.facebook.com/examplegame.page";
                    }
                    else if (param == 5) {
                        url = "itms-apps://itunes.apple.com/app/APP_ID_2";
                    }
                }
                GameMidlet.openUrl(url);
                break;
           case 12:
                // Saved user without a stored password: fill in the name, the password is still asked.
                // (Every copy calls an undeclared main-screen member here.)
                userInput.setText(ResourceLoader.savedUserName);
                userInput.setFocused(false);
                passInput.setFocused(true);
                break;
           case 13:
                Dialog3 registerDialog = new Dialog3();
                registerDialog.show();
                GameState.showWindow(registerDialog);
                break;
           case 14:
                GameState.savedAddress = "";
                GameMidlet.deleteData(GameState.savedAddress);
                break;
           case 15:
                GameState.showConfirm(Strings.forgotConfirmMessage, new Button(Strings.confirmLabel, 16,this), true);
            break;
            case 16:
                // After the forgot-password confirmation, the game starts and the login data
                // requests are queued without sending a login.
                awaitingReply = false;
                GameState.startGame();
                loadLoginPackets();
            break;
            case 17:
                GameState.savedAddress = "";
                // With the address now empty, connectSaved only removes the stored record and
                // returns.
                connectSaved();
            break;
           case 18:
               // Stored as one byte, 1 = on, which the constructor reads back. A failed save is
               // ignored.
               GameState.optionEnabled = !GameState.optionEnabled;
               byte state[] = new byte[] {(byte) (GameState.optionEnabled ? 1 : 0)};
                try {
                    MathUtils.saveBytes("", state);
                }
                catch(Exception exception) { }
                break;
            case 19:
                GameState.taithoEnabled = !GameState.taithoEnabled;
                try {
                    MathUtils.saveBytes("SUB_TAITHO", new byte[] {});
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                // The new taitho state is also shown in the option menu label the next time
                // command 1 builds that menu.
                Cursor.refresh();
        }
        // Runs for every command, including those handled above, because each case ends with break
        // or reaches the end of the switch.
        super.onCommand(cmd, param);
    }

    /**
     * Does not connect. It only shows the split host and port and stores the address as one UTF
     * string. An empty address removes the stored record instead.
     */
    private static void connectSaved()
    {
        byte saved[] = null;
        if(GameState.savedAddress.length() == 0)
        {
            GameMidlet.deleteData("");
            return;
        }
        String hostPort[] = Fonts.split(GameState.savedAddress, "-");
        // A value without a dash gives a one-element array, so the port shows as empty rather than
        // failing.
        GameState.showMessage("" + hostPort[0] + "\nPORT:" + (hostPort.length > 1 ? hostPort[1] : ""));
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
        try
        {
            dataoutputstream.writeUTF(GameState.savedAddress);
            saved = bytearrayoutputstream.toByteArray();
            GameMidlet.saveData("", saved);
            dataoutputstream.close();
            return;
        }
        catch(Exception exception) { }
    }

    public final void paint(GfxContext g) {

        // Errors while drawing the menus are swallowed, so the rest of the screen still draws.
        try {
            if(GameState.menus != null) {
                GameState.menus.drawBase(g);
                GameState.menus.drawTop(g);
                GameState.menus.drawFx(g);
            }
        } catch(Exception e) {
        }
        paintEffects(g);
            // The panel is centred and slideX wide, so it visibly widens as onUpdate grows slideX.
            drawPanel(g, GameCanvas.centerX - slideX / 2, panelTop, slideX, panelHeight, 0);

        GameState.resetClip(g);
        paintBackground(g, GameCanvas.centerX);
        Fonts.labelFont.drawString(g, "", GameCanvas.canvasWidth - 2, 2 + GameScreen2.scrollOffset, Fonts.RIGHT);
        Fonts.labelFont.drawString(g, "", GameCanvas.canvasWidth-2, 4 + GameScreen2.scrollOffset + GameState.bannerHeight / 2,
                Fonts.RIGHT);
        Fonts.labelFont.drawString(g, "Mod by Alex Example", GameCanvas.canvasWidth-2, 12 + GameScreen2.scrollOffset + GameState.bannerHeight / 2,
                Fonts.RIGHT);
        Fonts.labelFont.drawString(g, "https://www.facebook.com/alex.example.profile", GameCanvas.canvasWidth-2, 20 + GameScreen2.scrollOffset + GameState.bannerHeight / 2,
                Fonts.RIGHT);

        GameState.resetClip(g);

        // Each box is clipped to the panel's current width. The flag is true once the panel edge
        // is left of the box: centerX - slideX / 2 < centerX - 70 holds from slideX 142 upward.
        g.setClip(GameCanvas.centerX - (slideX / 2), 0, slideX, GameCanvas.canvasHeight);
        userInput.draw(g, GameCanvas.centerX - (slideX / 2) < userInput.x);

       g.setClip(GameCanvas.centerX - slideX / 2, 0, slideX, GameCanvas.canvasHeight);
        this.passInput.draw(g, GameCanvas.centerX - (slideX / 2) < this.passInput.x);
        GameState.resetClip(g);
        String label = "";
        int arrowX;
        // Computed lazily on the first frame that has more than two rows. With 4 rows the open
        // list moves up by 60 pixels.
        if(rowCount > 2 && scrollOffset == 0) {
            scrollOffset = -15 * rowCount;
        }

        // The open list draws one row per server, with a separator above each row after the first.
        // The key-mode highlight is on the selected row, and the last row of a multi-row list gets
        // an arrow animated at one frame per 5 ticks.
        if(dropdownState == 2) {
            Widget.drawPanel(g, passInput.x, (passInput.y + rowHeight) + scrollOffset, passInput.width, passInput.itemHeight * rowCount - 1, (byte) 0, 0);
            for(int i = 0; i < rowCount; i++) {
                if(i > 0) {
                    g.setColor(-4167672);
                    g.drawRect(passInput.x + 6, (passInput.y + rowHeight) + i * passInput.itemHeight - 1 + scrollOffset, passInput.width - 12, 1);
                }
                if(GameState.isKeyMode() && i == GameState.selectedServer) {
                    g.setColor(-2582464);
                    g.fillRect(passInput.x + 3, passInput.y + rowHeight + GameState.selectedServer * passInput.itemHeight + 3 + scrollOffset, passInput.width - 4, passInput.itemHeight - 6);
                }
                label = (new StringBuffer(String.valueOf(Strings.serverPrefix))).append(" ").append(GameState.serverNames[GameState.serverIndex][i]).toString();
                // The arrow is placed 16 pixels past the end of the row label, using the label's
                // measured width.
                if(i > 0 && i == GameState.serverNames[GameState.serverIndex].length - 1) {
                    arrowX = Fonts.TextRenderer.width(label);
                    Widget.arrowSprite.drawFrame(GameState.tick / 5 % Widget.arrowSprite.frameCount,
                            passInput.x + 4 + arrowX + 16,
                            passInput.y + passInput.itemHeight - 16
                                    + rowHeight + i * passInput.itemHeight - rowOffset + 4 + scrollOffset,
                            0, 3, g);
                }
                Fonts.TextRenderer.drawString(g, label,
                        passInput.x + 4,
                        passInput.y + passInput.itemHeight - 16 + rowHeight + i * passInput.itemHeight - rowOffset + scrollOffset,
                        Fonts.LEFT);
            }

        } else {
            // The closed box shows only the selected server. Both the panel style and the cursor
            // icon row depend on whether it holds key focus (-2).
            Widget.drawPanel(g, passInput.x, passInput.y + rowHeight, passInput.width, passInput.itemHeight, (byte) 0, dropdownState == -2 ? 0 : 1);
            Fonts.TextRenderer.drawString(g,
                    new StringBuffer(String.valueOf(Strings.serverPrefix)).append(" ").append(GameState.serverNames[GameState.serverIndex][GameState.selectedServer]).toString(),
                    passInput.x + 4,
                    passInput.y + passInput.itemHeight - 16 + rowHeight - rowOffset,
                    Fonts.LEFT);
            // Picks the top or bottom 10-pixel half of the cursor image: the top half while
            // focused, otherwise the bottom.
            g.drawRegion(Widget.cursorIcon,
                    0, (dropdownState == -2 ? 0 : 1) * 10, 15, 10, 0,
                    passInput.x + passInput.width - 12,
                    passInput.y + rowHeight + passInput.itemHeight / 2,
                    3);
        }
        // While the list is open, the pointer sprite and the base-class drawing are skipped, so
        // nothing is drawn over the list.
        if(dropdownState != 2)
        {
            if(GameState.touchMode)
            {
                if(!GameState.lowGraphics)
                Widget.pointerSprite.drawFrame(blinkState, this.loginButton.posX, this.loginButton.posY, 0, 3, g);
            }
            super.paint(g);
        }

    }

    public static void paintBackground(GfxContext gfxcontext, int centerX)
    {
        if(Widget.background == null)
            ErrorHandler.loadResources();
        gfxcontext.drawImage(Widget.background, centerX, backgroundY, 3);
        // The server badge is drawn only for server index 0, with low graphics off, the badge not
        // hidden and one of the first three servers chosen. Screens 240 pixels or taller use the
        // selector sprite, and shorter ones use the cursor sprite at frame + 1.
        if(GameState.serverIndex == 0 && !GameState.lowGraphics && !GameState.hideServerBadge() && GameState.selectedServer <= 2) {
            if (GameCanvas.canvasHeight >= 240) {
                Widget.selectorSprite.drawFrame(GameState.selectedServer, centerX + 35, backgroundY + 20, 0, 3, gfxcontext);
            } else {
                Cursor.cursorSprite.drawFrame(GameState.selectedServer + 1, centerX + 34, backgroundY + 17, 0, 3, gfxcontext);
            }
        }
    }

    /**
     * Moves 2 pixels per call and clamps at the target, so it never overshoots. From 50 toward 62
     * it takes six calls: 52, 54 and so on up to 62.
     */
    public static void approachBackgroundY(int target) {
        if(backgroundY > target) {
            if((backgroundY -= 2) < target)
                backgroundY = target;
        } else if(backgroundY < target && (backgroundY += 2) > target)
            backgroundY = target;
    }

    public static void paintEffects(GfxContext gfxcontext)
    {
        Unit unit;
        Actor actor;
        // Units are sorted before drawing, and each records its current frame as prevFrame after
        // it is drawn. Effects are drawn last, on top.
        MathUtils.sortUnits(objectList);
        for(int i = 0; i < objectList.size(); i++)
        {
            (unit = (Unit)objectList.get(i)).draw(gfxcontext);
            unit.prevFrame = unit.frame;
        }

        for(int i = 0; i < effectList.size(); i++)
            (actor = (Actor)effectList.get(i)).draw(gfxcontext);

    }

    public static void updateEffects()
    {
    int i;
    Unit unit;
       Actor actor;
        for(i = 0; i < objectList.size(); i++)
        {
            (unit = (Unit)objectList.get(i)).advance();
            if(unit.removed)
            {
                // Stepping i back makes the element that shifted into slot i get advanced on this
                // same pass.
                objectList.remove(unit);
                i--;
            }
        }

        for(i = 0; i < effectList.size(); i++)
        {
            (actor = (Actor)effectList.get(i)).update();
            if(actor.finished)
            {
                effectList.remove(actor);
                i--;
            }
        }
        // only the random draw has an effect here
        if(MathUtils.randomBelow(20) == 0 && objectList.size() < GameCanvas.canvasWidth / 80)
        {
            int spawnCount = 0;
        }
        if(hasPendingUpdates)
        {
            hasPendingUpdates = false;
            for(i = 0; i < 3; i++)
            {
                int j = 1;
            }
            return;
        }
    }

   public final void onUpdate(){
       // With panelTop 124, the background eases toward 62.
       approachBackgroundY(panelTop / 2);
        // Built in touch mode, the soft keys are unlabelled icons; once keys are used they become labelled soft keys.
        if(!GameState.touchMode && loginButton.label.length() == 0) {
            loginButton.label = Strings.loginLabel;
            backButton.label = Strings.menu;
            Widget.placeButton(loginButton, 0);
            Widget.placeButton(backButton, 1);
        }
        updateBlink();
       // The step grows by 15 per frame up to 100. From 6, the first pass gives widths 11, 32, 68,
       // 119 and then clamps at 180, which drops the step to 15 and then to 30. Because enter does
       // not reset slideSpeed, later slides start from that step.
       if(slideX < slideTarget)
        {
           slideX += slideSpeed;
            if(slideX > slideTarget)
            {
               slideX = slideTarget;
                slideSpeed = 15;
            }
            if(slideSpeed < 100)
            {
                slideSpeed += 15;
                if(slideSpeed > 100)
                    slideSpeed = 100;
            }
        }
        if(GameState.menus != null)
            GameState.menus.update();
       userInput.update();
       passInput.update();
        updateEffects();
        // Every 100 ticks with auto-refresh on, a notice menu opens unless the current dialog is
        // in state 9. A pending notice longer than 10 characters replaces the default and is then
        // cleared.
        if(MenuWindow.autoRefresh && GameState.tick % 100 == 0 && (GameState.currentDialog == null || ((Dialog6) GameState.currentDialog).state != 9)) {
            String notice = Strings.defaultNotice;
            if(GameState.pendingNotice != null && GameState.pendingNotice.length() > 10) {
                notice = GameState.pendingNotice;
                GameState.pendingNotice = "";
            }
            ObjectList buttons = new ObjectList();
            buttons.add(GameScreen2.menuClose);
            buttons.add(GameState.defaultMenu.entry);
            GameState.showMenu(notice, buttons, false);
        }
    }

    /**
     * Runs once per update. Forty frames without a random change force frame 1. Otherwise, a
     * 1-in-20 roll moves frame 1 to frame 0 or frame 2 at even odds, and moves frame 0 or 2 back
     * to 1.
     */
    public static void updateBlink()
    {
        int roll = MathUtils.randomBelow(20);
        // The increment runs only while the timer is below 40, so it resets exactly when it
        // reaches 40.
        if(blinkTimer < 40 && ++blinkTimer == 40)
        {
            if(blinkState != 1)
                blinkState = 1;
            blinkTimer = 0;
        }
        if(roll == 0)
        {
            if(blinkState != 0 && blinkState != 2)
                if(MathUtils.randomBelow(2) == 0)
                    blinkState = 0;
                else
                    blinkState = 2;
            else
                blinkState = 1;
            blinkTimer = 0;
        }
    }

    public final void handleKeys()
   {
       // Key 5 toggles the dropdown between focused (-2) and open (2). The key is held and cleared
       // so the same press is not handled again.
       if(dropdownState == -2) {
            if(GameState.keys[5]) {
                dropdownState = 2;
                GameState.holdKey(5);
                GameState.clearKey(5);
            }
        } else if(dropdownState == 2 && GameState.keys[5]) {
            dropdownState = -2;
           GameState.holdKey(5);
            GameState.clearKey(5);
        }
        // Outside the open list, key 8 moves focus forward around username, password, dropdown and
        // back to username, and key 2 moves it the other way. In key mode the text boxes also take
        // focus; otherwise only the dropdown state changes. Inside the open list, the keys move
        // the selected row.
        if(GameState.keys[8])
        {
           if(dropdownState == 2)
            {
                // Stops at the last row rather than wrapping.
                if(GameState.selectedServer < rowCount - 1)
                    selectRow(GameState.selectedServer + 1);
            } else
            {
                if(dropdownState == -2)
                {
                    if(GameState.isKeyMode())
                       userInput.setFocused(true);
                   passInput.setFocused(false);
                    dropdownState = 0;
                } else
                if(userInput.isFocused())
                {
                   userInput.setFocused(false);
                    if(GameState.isKeyMode())
                       passInput.setFocused(true);
                } else
                if(passInput.isFocused())
                {
                   userInput.setFocused(false);
                   passInput.setFocused(false);
                    dropdownState = -2;
                } else
                    userInput.setFocused(true);
            }
           GameState.clearKey(8);
            // Updates the hover button so it follows whichever box now has focus.
            updateUserFields();
        } else
        if(GameState.keys[2])
        {
            if(dropdownState == 2) {
                if(GameState.selectedServer > 0)
                    selectRow(GameState.selectedServer - 1);
            } else if(dropdownState == -2) {
               userInput.setFocused(false);
                if(GameState.isKeyMode()) {
                    passInput.setFocused(true);
                }
                dropdownState = 0;
            } else if(userInput.isFocused()) {
               userInput.setFocused(false);
               passInput.setFocused(false);
                dropdownState = -2;
            } else if(passInput.isFocused()) {
                if(GameState.isKeyMode()) {
                   userInput.setFocused(true);
                }
               passInput.setFocused(false);
            } else
                userInput.setFocused(true);
           GameState.clearKey(2);
            updateUserFields();
        }
       super.handleKeys();
        updateLayout();
    }

   public final void handlePointer()
    {
       // While the list is open, a tap on a row selects it, and any tap at all closes the list
       // (-1). Clearing pendingClick marks the tap as used. Row bounds use the same scrollOffset
       // as paint.
       if(dropdownState == 2) {
            for(int i = 0; i < rowCount; i++) {
                if(GameState.wasClicked(passInput.x,
                        passInput.y + rowHeight + i * passInput.itemHeight + scrollOffset,
                        passInput.width,
                        passInput.itemHeight)) {
                    selectRow(i);
                    dropdownState = -1;
                    GameState.pendingClick = false;
                }
            }
            if(GameState.wasClicked(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight)) {
                dropdownState = -1;
                GameState.pendingClick = false;
            }
        } else if(GameState.wasClicked(passInput.x, passInput.y + rowHeight, passInput.width, passInput.itemHeight)) {
            dropdownState = 2;
            GameState.pendingClick = false;
        }
       super.handlePointer();
       userInput.handleTouch();
       passInput.handleTouch();
    }
    /**
     * Out-of-range rows are ignored. Any valid selection, even of the current row, drops an open
     * connection.
     */
    private void selectRow(int row) {
        if(row >= 0 && row < rowCount){
            GameState.selectedServer = row;
            if(Manager.getInstance().isConnected()) {
                Manager.getInstance().disconnect();
            }
        }
    }
    /**
     * Stores the type and credentials before anything is sent, since the versions reply reuses
     * loginUser and loginPass. Event state 3 is set for any type of 0 or more, which covers both
     * calls here (0 and 1).
     */
    public final void login(boolean loadPackets, byte loginType, String username, String password)
    {
        GameState.loginType = loginType;
        loginUser = username;
        loginPass = password;
        GameState.beginNetwork();
        if(loadPackets)
            loadLoginPackets();
        if(awaitingReply)
        {
            GameState.showPrompt(Strings.loggingInMessage, true);
            Network.getInstance().sendLogin(username, password, loginType);
            if(loginType >= 0) {
                Player.eventState = 3;
            }
        } else
        {
            Network.getInstance().disconnect();
            GameState.showPrompt(Strings.connectFailedMessage, false);
        }
    }
    /**
     * Keys go to the username box first, and the password box receives them only when the username
     * box is not focused.
     */
    public final void onKeyPress(int key) {
       if(userInput.isFocused()) {
           userInput.handleKey(key);
        } else
        if(passInput.isFocused())
            passInput.handleKey(key);
    }

    /**
     * Five requests are always queued. The rest are queued only while their data is missing: text,
     * items, the settings cache, the skill table, or a session id of zero.
     */
    private static void loadLoginPackets() {
        Network.getInstance().queueRequest((byte) 4);
        Network.getInstance().queueRequest((byte) 10);
        Network.getInstance().queueRequest((byte) 8);
        Network.getInstance().queueRequest((byte) 21);
        Network.getInstance().queueRequest((byte) 30);
        if(!Network.textLoaded) {
            Network.getInstance().queueRequest((byte) 26);
        }
        if(!Network.itemsLoaded) {
            Network.getInstance().queueRequest((byte) 11);
        }
        if(Settings.cache == null) {
            Network.getInstance().queueRequest((byte) 13);
        }
        if(SkillTable.skills == null) {
            Network.getInstance().queueRequest((byte) 19);
        }
        if(GameState.sessionId == 0L) {
            Network.getInstance().queueRequest((byte) 17);
        }
    }

    /**
     * Key mode only. When neither box is focused, hoverButton keeps its previous value.
     */
    private void updateUserFields() {
        if(!GameState.touchMode) {
            if(userInput.isFocused())
                hoverButton = userInput.button;
            else
            if(passInput.isFocused())
                hoverButton = passInput.button;
        }
    }

    /**
     * type is narrowed to a byte, so 200 becomes -56. The effect joins effectList, which must not
     * be null, so it cannot be used between clearStatics and initStatics.
     */
    public static void addEffect(short id, int type, int x, int y, byte flags,
                                Unit unit) {
        BlockTransition effect = new BlockTransition(id, (byte)type, x, y, flags,
                unit);
        Effects.effectList.add(effect);
    }

    /**
     * Clears more than initStatics sets: backgroundY, blinkTimer and registerButton are also
     * zeroed or nulled. The lists become null, so initStatics must run before the screen is
     * painted or updated again.
     */
    public static void clearStatics() {
        awaitingReply = false;
        registerButton = null;
        panelTop = 0;
        effectList = null;
        objectList = null;
        hasPendingUpdates = false;
        initialized = false;
        backgroundY = 0;
        scrollOffset = 0;
        defaultBackgroundY = 0;
        blinkState = 0;
        blinkTimer = 0;
        unusedCounter = (short) 0;
    }

    static {
        // Runs once when the class loads. initStatics here makes the lists ready before any
        // instance is built.
        Static.regClass(25);
        initStatics();
    }
}
