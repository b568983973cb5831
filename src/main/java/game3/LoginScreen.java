/*
 * Runs the login screen: two text fields for user and password, a server chooser drawn under the
 * password field, a sliding panel, an animated banner and a menu of settings buttons, all routed
 * through handleAction by numeric action id. Each frame, update moves the banner, widens the
 * panel, blinks the cursor sprite and ticks the shared object and effect lists, while draw paints
 * the background, those lists, the panel, the fields and the chooser. Key and pointer input drive
 * listState and field focus, which decide whether the chooser is collapsed or expanded and which
 * row is chosen. Logging in sends a batch of data requests first, then either a login or a failure
 * dialog, depending on the static connected flag. Static state lives in initStatics and clears,
 * and clears nulls both lists, so initStatics must run again before any list is used.
 */
package game3;

import game3.com.silvershield.onepiece.GameMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class LoginScreen extends BaseScreen
{
    /**
     * 0 makes loginButton the active menu and 1 makes connectButton active, as applied by
     * updateSelection; action 2 toggles between them.
     */
    public byte mode = 0;
    /**
     * Gates login: when false, login drops the network and shows the failure dialog instead of
     * sending credentials. Action 16 sets it back to false.
     */
    public static boolean connected;
    public TextBox userField;
    public TextBox passField;
    private ButtonWidget loginButton;
    private ButtonWidget menuButton;
    private ButtonWidget connectButton;
    private ButtonWidget optionsButton;
    private ButtonWidget graphicButton;
    private ButtonWidget serverButton;
    private ButtonWidget linksButton;
    private ButtonWidget accountButton;
    private ButtonWidget logoutButton;
    private ButtonWidget modeButton;
    private ButtonWidget subButton;
    public static ButtonWidget helpButton;
    /**
     * Top of the panel, computed in the constructor from the half screen height and panelHeight;
     * fields and buttons are laid out from it.
     */
    private static int panelY;
    /**
     * Vertical step from the user field to the password field and from the password field to the
     * chooser. It is raised to 40 on large screens only after panelHeight has been computed from
     * the value 32.
     */
    private int headerHeight = 32;
    /**
     * Chooser state: 0 while a text field has focus, -2 when the collapsed chooser is focused, 2
     * while its list is expanded, and -1 after a pointer choice closes the list.
     */
    private int listState = 0;
    /**
     * Number of server rows, read once in the constructor from the choice array for the server
     * index current at that time.
     */
    private int choiceCount = 0;
    /**
     * Subtracted from row text y on large screens, lifting labels by 4 pixels.
     */
    private int rowPadding = 0;
    private InputDialog ipDialog;
    private static ObjectList effectList;
    private static ObjectList objectList;
    private static boolean refreshPending;
    private static boolean initialized;
    /**
     * Static y of the banner; update moves it 2 pixels a frame toward half of panelY.
     */
    public static int bannerY;
    /**
     * Static y shift of the expanded chooser list, set once to -15 per row when there are more
     * than two rows, then kept.
     */
    private static int scrollOffset;
    /**
     * Animated panel width: open resets it to 5 and update grows it toward targetPanelWidth.
     */
    private int panelWidth;
    private int targetPanelWidth = 180;
    /**
     * Growth per frame of panelWidth. It speeds up by 15 each frame up to 100, and open does not
     * reset it, so later openings start from whatever value the last slide left.
     */
    private int slideSpeed = 6;
    private int panelHeight = 85;
    public static int defaultBannerY;
    /**
     * Cursor sprite frame in the range 0 to 2, chosen by updateBlink.
     */
    public static int blinkFrame;
    private static int blinkTimer;
    private static short reserved;
    
    /**
     * Builds and places every widget, with the action ids matching the cases in handleAction, then
     * restores the stored address and the banner position.
     */
    public LoginScreen()
    {
        new ObjectList();
        // panelHeight is computed while headerHeight is still 32: on large screens 120 + 32 + 2 =
        // 154, otherwise 85 + 32 + 2 = 119, and only then is headerHeight raised to 40.
        if (GameState3.largeScreen)
        {
            this.panelHeight = 120 + this.headerHeight + 2;
            this.headerHeight = 40;
            this.rowPadding = 4;
        }
        else
        {
            this.panelHeight = 85 + this.headerHeight + 2;
        }
        
        this.choiceCount = GameState3.serverChoices[GameState3.serverIndex].length;
        // With the small layout, 119 / 2 is 59, so the panel top is halfHeight - 59 + 23, that is
        // 36 above the screen center.
        this.panelY = GameView.halfHeight - this.panelHeight / 2 + 23;
        // Both fields are 140 wide and start 70 left of center, so they are centered; the password
        // field sits headerHeight below the user field.
        this.userField = new TextBox(GameView.halfWidth - 70, this.panelY + 17, 140);
        this.userField.setLabel(Strings.userLabel);
        this.passField = new TextBox(GameView.halfWidth - 70, this.panelY + 17 + this.headerHeight, 140);
        this.passField.setInputType(2);
        this.passField.setLabel(Strings.passLabel);
        this.serverButton = new ButtonWidget(Strings.serverLabel, 7, this);
        this.loginButton = new ButtonWidget(Strings.loginLabel, 0, this);
        this.menuButton = new ButtonWidget(Strings.menuLabel, 1, this);
        this.connectButton = new ButtonWidget(Strings.connectLabel, 3, this);
        this.optionsButton = new ButtonWidget(Strings.optionsLabel, 4, this);
        this.graphicButton = new ButtonWidget(new StringBuffer(String.valueOf(Strings.offPrefix)).append(Strings.graphicSuffix).toString(), 6, this);
        this.accountButton = new ButtonWidget(Strings.accountLabel, 12, this);
        helpButton = new ButtonWidget(Strings.helpLabel, 13, this);
        this.linksButton = new ButtonWidget(Strings.linksLabel, 10, this);
        this.logoutButton = new ButtonWidget(Strings.logoutLabel, 15, this);
        this.modeButton = new ButtonWidget(Strings.modeSuffix, 18, this);
        
        if (GameState3.lowGraphics)
        {
            this.graphicButton.text = new StringBuffer(String.valueOf(Strings.onPrefix)).append(Strings.graphicSuffix).toString();
        }
        
        this.subButton = new ButtonWidget(new StringBuffer(String.valueOf(Strings.offPrefix)).append(Strings.taithoSuffix).toString(), 19, this);
        
        if (GameState3.taithoMode)
        {
            this.subButton.text = new StringBuffer(String.valueOf(Strings.onPrefix)).append(Strings.taithoSuffix).toString();
        }
        
        // withStyle returns a widget that replaces the stored one, so later positioning must go
        // through these reassigned fields.
        this.loginButton = Widget.withStyle(this.loginButton, 0);
        this.connectButton = Widget.withStyle(this.connectButton, 0);
        this.menuButton = Widget.withStyle(this.menuButton, 1);
        
        // On large screens the menu and links buttons go to the bottom corners, inset 30 pixels in
        // taitho mode and 15 otherwise.
        if (GameState3.largeScreen)
        {
            if (GameState3.taithoMode)
            {
                this.menuButton.setPositionAndText(30, GameView.viewHeight - 15, Widget.ALIGN_LEFT, "");
                this.linksButton.setPositionAndText(GameView.viewWidth - 30, GameView.viewHeight - 15, Widget.ALIGN_RIGHT, "");
            }
            else
            {
                this.menuButton.setPositionAndText(15, GameView.viewHeight - 15, Widget.ALIGN_LEFT, "");
                this.linksButton.setPositionAndText(GameView.viewWidth - 15, GameView.viewHeight - 15, Widget.ALIGN_RIGHT, "");
            }
            
            this.cursorTarget = this.linksButton;
        }
        
        // The user field starts focused only when a saved account exists.
        if (GameState3.hasSavedAccount())
        {
            this.userField.setFocused(true);
        }
        
        if (GameState3.largeScreen)
        {
            this.loginButton.setPositionAndText(GameView.halfWidth, this.panelY + this.panelHeight, Widget.ALIGN_CENTER, "");
            this.loginButton.autoFocus = true;
            // The connect button is placed defaultHeight - 8 above the panel bottom, where the
            // login button sits.
            this.connectButton.setPosition(GameView.halfWidth, this.panelY + this.panelHeight - ButtonWidget.defaultHeight + 8);
        }
        
        this.defaultButton = this.menuButton;
        this.focusedButton = this.menuButton;
        this.updateCursorTarget();
        byte[] data = null;
        
        // Restore a previously saved server address, if any
        if ((data = GameMidlet.a("")) != null)
        {
            try
            {
                ByteArrayInputStream bis = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bis);
                GameState3.serverAddress = dis.readUTF();
                dis.close();
            }
            catch (Exception localException1) {}
        }
        
        // A bannerY of 0 (the state after clears, or the initial value) falls back to
        // defaultBannerY, which initStatics sets to 50.
        if (this.bannerY == 0)
        {
            this.bannerY = this.defaultBannerY;
        }
    }
    
    /**
     * Ignores the previous screen and behaves like open.
     */
    public final void openFrom(BaseScreen previous)
    {
        this.open();
    }
    
    public final void applyMode()
    {
        GameState3.screenState = 2;
    }
    
    /**
     * Resets the screen for a fresh visit: opens any pending screen first, creates the background
     * once and resets it, drops the game and the connection, returns to mode 0 and restarts the
     * panel slide from width 5.
     */
    public final void open()
    {
        if (World.pendingScreen != null)
        {
            World.pendingScreen.open();
        }
        
        if (GameState3.background == null)
        {
            GameState3.background = new Background();
        }
        
        GameState3.background.reset();
        World.game = null;
        Connection.getInstance().disconnect();
        this.mode = 0;
        this.updateSelection();
        this.panelWidth = 5;
        
        // The shared object and effect lists are kept when coming from the login or play screen,
        // or when there is no current screen, and are cleared from any other screen.
        if (GameState3.currentScreen != null && GameState3.currentScreen != GameState3.loginScreen && GameState3.currentScreen != GameState3.playScreen)
        {
            clearLists();
        }
        
        super.open();
        refreshPending = true;
    }
    
    /**
     * Throws if called after clears and before initStatics, since both lists are then null.
     */
    public static void clearLists()
    {
        objectList.clear();
        effectList.clear();
    }
    
    public final void updateSelection()
    {
        if (this.mode == 0)
        {
            this.activeMenu = this.loginButton;
        }
        else
        {
            this.activeMenu = this.connectButton;
        }
    }
    
    /**
     * Dispatches a button action id; every id, handled here or not, is also passed to the base
     * class handleAction afterwards.
     */
    public final void handleAction(int actionId, int actionArg)
    {
        switch (actionId)
        {
            // The check trims the fields, but the untrimmed text is sent, so a user of "  bob "
            // passes the check and goes out with its spaces.
            case 0:
                if (this.userField.getText().trim().length() > 0 && this.passField.getText().trim().length() > 0)
                {
                    ServerList.selectedServer = -1;
                    this.login(true, (byte)0, this.userField.getText(), this.passField.getText());
                }
                else
                {
                    GameState3.showMessage(Strings.emptyFieldMessage);
                }
                
                break;
            
            // Same emptiness check as action 0, but sends the credentials directly between
            // prepareConnect and finishConnect instead of going through login.
            case 3:
                if (this.userField.getText().trim().length() > 0 && this.passField.getText().trim().length() > 0)
                {
                    GameState3.prepareConnect();
                    Network.getInstance().sendLogin(this.userField.getText(), this.passField.getText());
                    GameState3.finishConnect();
                }
                else
                {
                    GameState3.showMessage(Strings.emptyFieldMessage);
                }
                
                break;
            
            // Builds the menu list fresh each time, so labels that other actions toggle (mode,
            // taitho) are recomputed here.
            case 1:
                ObjectList list = new ObjectList();
                ResourceLoader.text = "";
                ResourceLoader.load();
                
                // The account entry appears only when the loader produced text and nothing is
                // stored under the MAIN_user_pass key.
                if (ResourceLoader.text.length() > 0 && MathUtil.loadBytes("MAIN_user_pass") == null)
                {
                    this.accountButton.text = new StringBuffer(String.valueOf(Strings.accountLabel)).append(" ").append(ResourceLoader.text).toString();
                    list.add(this.accountButton);
                }
                
                list.add(this.serverButton);
                list.add(this.graphicButton);
                
                if (!GameState3.largeScreen)
                {
                    list.add(this.linksButton);
                }
                
                list.add(helpButton);
                this.modeButton.text = new StringBuffer(String.valueOf(Strings.offPrefix)).append(Strings.modeSuffix).toString();
                
                // The on label is shown when altServer is false and the off label when it is true.
                if (!GameState3.altServer)
                {
                    this.modeButton.text = new StringBuffer(String.valueOf(Strings.onPrefix)).append(Strings.modeSuffix).toString();
                }
                
                list.add(this.modeButton);
                
                if (GameState3.largeScreen)
                {
                    this.subButton.text = new StringBuffer(String.valueOf(Strings.offPrefix)).append(Strings.taithoSuffix).toString();
                    
                    if (GameState3.taithoMode)
                    {
                        this.subButton.text = new StringBuffer(String.valueOf(Strings.onPrefix)).append(Strings.taithoSuffix).toString();
                    }
                    
                    list.add(this.subButton);
                }
                
                list.add(this.optionsButton);
                
                // Extra entries with ids 8 and 17 appear only when showIpInput is set, and an
                // entry with id 14 only when an address is stored.
                if (World.showIpInput)
                {
                    list.add(new ButtonWidget("NHAP IP", 8, this));
                    list.add(new ButtonWidget("", 17, this));
                }
                
                if (GameState3.serverAddress.length() > 0)
                {
                    list.add(new ButtonWidget("", 14, this));
                }
                
                GameState3.menuHost.openList(list, 0, Strings.menuLabel);
                break;
            
            case 2:
                if (this.mode == 0)
                {
                    this.mode = 1;
                }
                else
                {
                    this.mode = 0;
                }
                
                this.updateSelection();
                break;
            
            case 4:
                GameState3.showConfirm(Strings.confirmTitle, new ButtonWidget(Strings.optionsLabel, 5, this), true);
                break;
            
            case 12:
                GameState3.playScreen.hud.refresh();
                break;
            
            // Clears the address in memory and calls the storage method directly, without the
            // message that sendServerAddress shows.
            case 14:
                GameState3.serverAddress = "";
                GameMidlet.c("");
                break;
            
            case 13:
                Dialog3 dialog3 = new Dialog3();
                dialog3.open();
                GameState3.showDialog(dialog3);
                break;
            
            case 15:
                GameState3.showConfirm(Strings.logoutTitle, new ButtonWidget(Strings.confirmLabel, 16, this), true);
                break;
            
            case 16:
                connected = false;
                GameState3.resetSession();
                requestInitialData();
                break;
            
            case 5:
                GameMidlet.a();
                break;
            
            case 17:
                GameState3.serverAddress = "";
                sendServerAddress();
                break;
            
            // Flips low graphics, relabels the button, saves the setting and reloads images; a
            // failed save is ignored and the reload still happens.
            case 6:
                GameState3.lowGraphics = !GameState3.lowGraphics;
                this.graphicButton.text = new StringBuffer(String.valueOf(Strings.offPrefix)).append(Strings.graphicSuffix).toString();
                
                if (GameState3.lowGraphics)
                {
                    this.graphicButton.text = new StringBuffer(String.valueOf(Strings.onPrefix)).append(Strings.graphicSuffix).toString();
                }
                
                try
                {
                    MathUtil.saveBytes("SUB_LOWGRAPHIC", new byte[] {});
                }
                catch (Exception localException1) {}
                
                Loader.reloadImages();
                break;
            
            // Passes kind 1 with empty credentials, where action 0 passes kind 0 with the typed
            // ones.
            case 7:
                ServerList.selectedServer = -1;
                GameState3.loginScreen.login(true, (byte)1, "", "");
                break;
            
            // The dialog's confirm button carries id 9, so confirming lands in the next case,
            // which reads this dialog's input.
            case 8:
                this.ipDialog = new InputDialog();
                this.ipDialog.open("NHAP IP", new ButtonWidget("", 9, this), false, "IP-PORT");
                GameState3.activeDialog = this.ipDialog;
                break;
            
            // Trimmed input replaces serverAddress; an empty result takes the empty branch of
            // sendServerAddress.
            case 9:
                GameState3.serverAddress = this.ipDialog.input.getText().trim();
                sendServerAddress();
                break;
            
            // Only the flag changes here; the menu label follows it the next time action 1 builds
            // the list.
            case 18:
                GameState3.altServer = !GameState3.altServer;
                
                try
                {
                    MathUtil.saveBytes("", new byte[] {});
                }
                catch (Exception localException2) {}
                
                break;
            
            // actionArg 0 to 5 picks one target string, from one set when serverIndex is 1 and
            // from another set otherwise; any other arg leaves the string empty and it is still
            // handed on.
            case 11:
                String url = "";
                
                if (GameState3.serverIndex != 1)
                {
                    if (actionArg == 0)
                    {
                        url = "http://home.example/index.php";
                    }
                    else if (actionArg == 1)
                    {
                        url = "http://home.example/forum/game/5/game-0.html";
                    }
                    else if (actionArg == 2)
                    {
                        url = "http://home.example/forum/change-password.html";
                    }
                    else if (actionArg == 3)
                    {
                        url = "http://home.example/forum/forgot-password.html";
                    }
                    else if (actionArg == 4)
                    {
                        url = "https://www.facebook.com/examplegame";
                    }
                    else if (actionArg == 5)
                    {
                        url = "itms-apps://itunes.apple.com/app/APP_ID_LOCAL";
                    }
                }
                else if (actionArg == 0)
                {
                    url = "http://intl.example";
                }
                else if (actionArg == 1)
                {
                    url = "http://intl.example";
                }
                else if (actionArg == 2)
                {
                    url = "http://intl.example/community/change-password.html";
                }
                else if (actionArg == 3)
                {
                    url = "http://intl.example/community/forgot-password.html";
                }
                else if (actionArg == 4)
                {
                    url = "https://www.facebook.com/examplegame";
                }
                else if (actionArg == 5)
                {
                    url = "itms-apps://itunes.apple.com/app/APP_ID_INTL";
                }
                
                GameMidlet.b(url);
                break;
            
            // Each link button carries id 11 plus its own arg, which action 11 maps to a target;
            // arg 5 is not offered in this list.
            case 10:
                ObjectList linksList = new ObjectList();
                linksList.add(new ButtonWidget(Strings.linkHomeLabel, 11, 0, this));
                linksList.add(new ButtonWidget(Strings.linkForumLabel, 11, 1, this));
                linksList.add(new ButtonWidget(Strings.linkFacebookLabel, 11, 4, this));
                linksList.add(new ButtonWidget(Strings.linkChangeLabel, 11, 2, this));
                linksList.add(new ButtonWidget(Strings.linkForgotLabel, 11, 3, this));
                GameState3.menuHost.openList(linksList, 2, Strings.linksLabel);
                break;
            
            // Unlike action 6, a failed save prints its stack trace; images are reloaded either
            // way.
            case 19:
                GameState3.taithoMode = !GameState3.taithoMode;
                
                try
                {
                    MathUtil.saveBytes("SUB_TAITHO", new byte[] {});
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                
                Images.reload();
        }
        
        super.handleAction(actionId, actionArg);
    }
    
    /**
     * Shows and stores serverAddress; an empty address takes the short path and nothing is shown.
     */
    private static void sendServerAddress()
    {
        if (GameState3.serverAddress.length() == 0)
        {
            GameMidlet.c("");
            return;
        }
        
        // The first part is shown as the host and the second, when the split yields one, after
        // PORT:; with no dash the port text is empty.
        String[] parts = Fonts.split(GameState3.serverAddress, "-");
        GameState3.showMessage(new StringBuffer("").append(parts[0]).append("\nPORT:").append(parts.length > 1 ? parts[1] : "").toString());
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        
        // The address is written as one UTF string and the bytes are handed on; any exception is
        // swallowed, so the message above is shown even if storing fails.
        try
        {
            dos.writeUTF(GameState3.serverAddress);
            GameMidlet.a("", bos.toByteArray());
            dos.close();
        }
        catch (Exception localException) {}
    }
    
    /**
     * Paints back to front: background, object and effect lists, panel, banner, text fields, then
     * the chooser, and finally the cursor sprite and base widgets unless the chooser is focused or
     * open.
     */
    public final void draw(Graphics2 g)
    {
        // Background errors are swallowed so the rest of the screen is still drawn.
        try
        {
            if (GameState3.background != null)
            {
                GameState3.background.draw(g);
                GameState3.background.drawStars(g);
                GameState3.background.drawClouds(g);
            }
        }
        catch (Exception localException) {}
        
        drawEffects(g);
        drawFrame(g, GameView.halfWidth - this.panelWidth / 2, this.panelY, this.panelWidth, this.panelHeight, 0);
        GameState3.draw(g);
        drawBanner(g, GameView.halfWidth);
        Fonts.small.drawText(g, "", GameView.viewWidth - 2, 2 + World.footerY, 1);
        Fonts.small.drawText(g, "", GameView.viewWidth - 2, 4 + World.footerY + GameState3.headerOffset / 2, 1);
        Fonts.small.drawText(g, "Mod by Alex Sample", GameView.viewWidth - 2, 12 + World.footerY + GameState3.headerOffset / 2, 1);
        Fonts.small.drawText(g, "https://www.facebook.com/alexsample", GameView.viewWidth - 2, 20 + World.footerY + GameState3.headerOffset / 2, 1);
        GameState3.draw(g);
        String text1;
        
        // Clipping to the panel span hides the parts of the fields outside the sliding panel. The
        // flag is true once the panel's left edge passes the field's x: with fields at halfWidth -
        // 70, panelWidth must reach 142 (left edge halfWidth - 71).
        g.setClip(GameView.halfWidth - this.panelWidth / 2, 0, this.panelWidth, GameView.viewHeight);
        this.userField.draw(g, GameView.halfWidth - this.panelWidth / 2 < this.userField.x);
        g.setClip(GameView.halfWidth - this.panelWidth / 2, 0, this.panelWidth, GameView.viewHeight);
        this.passField.draw(g, GameView.halfWidth - this.panelWidth / 2 < this.passField.x);
        GameState3.draw(g);
        
        // For 4 rows the offset becomes -60, shifting the expanded list up by four rows of 15.
        // Because the value is static and nonzero afterwards, it is set only once.
        if (this.choiceCount > 2 && scrollOffset == 0)
        {
            scrollOffset = -15 * this.choiceCount;
        }
        
        // Server chooser below the password field: expanded list or collapsed entry
        if (this.listState == 2)
        {
            int text2;
            // Panel height is rowHeight times the row count minus 1, starting one headerHeight
            // below the password field plus the scroll offset.
            Widget.drawPanel(g, this.passField.x, this.passField.y + this.headerHeight + scrollOffset, this.passField.width, this.passField.rowHeight * this.choiceCount - 1, (byte)0, 0);
            
            for (text2 = 0; text2 < this.choiceCount; ++text2)
            {
                // Separator lines go between rows, so the first row gets none.
                if (text2 > 0)
                {
                    g.setColor(-4167672);
                    g.fillRect(this.passField.x + 6, this.passField.y + this.headerHeight + text2 * this.passField.rowHeight - 1 + scrollOffset, this.passField.width - 12, 1);
                }
                
                // The highlight frame marks the chosen row only when a saved account exists.
                if (GameState3.hasSavedAccount() && text2 == GameState3.selectedIndex)
                {
                    g.setColor(-2582464);
                    g.drawRect(this.passField.x + 3, this.passField.y + this.headerHeight + GameState3.selectedIndex * this.passField.rowHeight + 3 + scrollOffset, this.passField.width - 4, this.passField.rowHeight - 6);
                }
                
                text1 = new StringBuffer(String.valueOf(Strings.serverPrefix)).append(" ").append(GameState3.serverChoices[GameState3.serverIndex][text2]).toString();
                
                // The animated arrow sits right of the last row's text, and only when there are at
                // least two rows; its frame advances every 5 ticks of frameCounter.
                if (text2 > 0 && text2 == GameState3.serverChoices[GameState3.serverIndex].length - 1)
                {
                    int textWidth = Fonts.textRenderer.width(text1);
                    Widget.arrowSprite.drawFrame(GameState3.frameCounter / 5 % Widget.arrowSprite.frameCount, this.passField.x + 4 + textWidth + 16, this.passField.y + this.passField.rowHeight - 16 + this.headerHeight + text2 * this.passField.rowHeight - this.rowPadding + 4 + scrollOffset, 0, 3, g);
                }
                
                Fonts.textRenderer.drawText(g, text1, this.passField.x + 4, this.passField.y + this.passField.rowHeight - 16 + this.headerHeight + text2 * this.passField.rowHeight - this.rowPadding + scrollOffset, 0);
            }
        }
        else
        {
            // Collapsed chooser: one row with the selected server. Style 0 and the top 10-pixel
            // strip of the selector image mark the focused state (-2); other states use style 1
            // and the second strip.
            Widget.drawPanel(g, this.passField.x, this.passField.y + this.headerHeight, this.passField.width, this.passField.rowHeight, (byte)0, this.listState == -2 ? 0 : 1);
            Fonts.textRenderer.drawText(g, new StringBuffer(String.valueOf(Strings.serverPrefix)).append(" ").append(GameState3.serverChoices[GameState3.serverIndex][GameState3.selectedIndex]).toString(), this.passField.x + 4, this.passField.y + this.passField.rowHeight - 16 + this.headerHeight - this.rowPadding, 0);
            g.drawRegion(Widget.selectorImage, 0, (this.listState == -2 ? 0 : 1) * 10, 15, 10, 0, this.passField.x + this.passField.width - 12, this.passField.y + this.headerHeight + this.passField.rowHeight / 2, 3);
        }
        
        // While the chooser is focused or expanded, the cursor sprite and base widgets are not
        // drawn.
        if (listState == 2 || listState == -2)
        {
            return;
        }
        
        if (GameState3.largeScreen && !GameState3.lowGraphics)
        {
            Widget.cursorSprite.drawFrame(blinkFrame, this.loginButton.x, this.loginButton.y, 0, 3, g);
        }
        
        super.draw(g);
    }
    
    /**
     * Loads images on demand when the banner is missing. The selection sprite is drawn only for
     * server index 0, normal graphics, no open menu and selectedIndex up to 2.
     */
    public static void drawBanner(Graphics2 g, int centerX)
    {
        if (Widget.bannerImage == null)
        {
            Loader.load();
        }
        
        g.drawImage(Widget.bannerImage, centerX, bannerY, 3);
        
        if (GameState3.serverIndex == 0 && !GameState3.lowGraphics && !GameState3.isMenuOpen() && GameState3.selectedIndex <= 2)
        {
            // Screens at least 240 high get the head sprite at frame selectedIndex; smaller ones
            // get the number sprite at frame selectedIndex + 1, slightly offset.
            if (GameView.viewHeight >= 240)
            {
                Widget.headSprite.drawFrame(GameState3.selectedIndex, centerX + 35, bannerY + 20, 0, 3, g);
                return;
            }
            
            Images.numberSprite.drawFrame(GameState3.selectedIndex + 1, centerX + 34, bannerY + 17, 0, 3, g);
        }
    }
    
    /**
     * Moves bannerY 2 pixels toward targetY and clamps, so it never overshoots: from 53 toward 50
     * it goes 51, then 50.
     */
    public static void approachBannerY(int targetY)
    {
        if (bannerY > targetY)
        {
            bannerY -= 2;
            
            if (bannerY < targetY)
            {
                bannerY = targetY;
            }
        }
        else if (bannerY < targetY)
        {
            bannerY += 2;
            
            if (bannerY > targetY)
            {
                bannerY = targetY;
            }
        }
    }
    
    /**
     * Sorts the objects by priority, so the draw order follows it, and draws every effect after
     * all objects, on top of them.
     */
    public static void drawEffects(Graphics2 g)
    {
        MathUtil.sortByPriority(objectList);
        
        for (int index = 0; index < objectList.size(); ++index)
        {
            Actor2 actor = (Actor2)objectList.get(index);
            actor.draw(g);
            // Recording the state right after drawing lets the next frame compare against what was
            // last shown.
            actor.lastState = actor.state;
        }
        
        for (int index = 0; index < effectList.size(); ++index)
        {
            Actor3 effect = (Actor3)effectList.get(index);
            effect.render(g);
        }
    }
    
    /**
     * Updates every object and effect and drops those flagged removed or finished during this
     * update.
     */
    public static void updateObjects()
    {
        Actor2 obj;
        for (int i = 0; i < objectList.size(); ++i)
        {
            obj = (Actor2)objectList.get(i);
            obj.update();
            
            if (obj.removed)
            {
                // Decrementing i after a removal keeps the element that slid into slot i: removing
                // at index 2 means index 2 is visited again and now holds the next item.
                objectList.remove(obj);
                --i;
            }
        }
        
        for (int i = 0; i < effectList.size(); ++i)
        {
            Actor3 effect = (Actor3)effectList.get(i);
            effect.update();
            
            if (effect.finished)
            {
                effectList.remove(effect);
                --i;
            }
        }
        
        if (MathUtil.randomBelow(20) == 0 && objectList.size() < GameView.viewWidth / 80)
        {
            int i = 0;
        }
        
        // The flag set by open is cleared on the first update after it.
        if (refreshPending)
        {
            refreshPending = false;
            
            for (int i = 0; i < 3; ++i)
            {
                int value = 1;
            }
        }
    }
    
    /**
     * Per-frame tick: banner, blink, panel slide, background, fields, shared lists, then the
     * periodic notice check.
     */
    public final void update()
    {
        approachBannerY(this.panelY / 2);
        updateBlink();
        
        // From width 5 and speed 6 the width goes 11, 32, 68, 119, then 185, which is clamped to
        // 180. The speed is set to 15 at the clamp and then raised to 30 in the same frame.
        if (this.panelWidth < this.targetPanelWidth)
        {
            this.panelWidth += this.slideSpeed;
            
            if (this.panelWidth > this.targetPanelWidth)
            {
                this.panelWidth = this.targetPanelWidth;
                this.slideSpeed = 15;
            }
            
            if (this.slideSpeed < 100)
            {
                this.slideSpeed += 15;
                
                if (this.slideSpeed > 100)
                {
                    this.slideSpeed = 100;
                }
            }
        }
        
        if (GameState3.background != null)
        {
            GameState3.background.update();
        }
        
        this.userField.update();
        this.passField.update();
        updateObjects();
        
        // At most once every 100 frames, while the refresh flag is set and no dialog in state 9 is
        // showing, a notice dialog with two actions is opened.
        if (Screen.pendingRefresh && GameState3.frameCounter % 100 == 0 && (GameState3.activeDialog == null || ((IpScreen)GameState3.activeDialog).state != 9))
        {
            String text = Strings.defaultText;
            
            // A pending message replaces the default text only when it is longer than 10
            // characters, and it is consumed when used.
            if (GameState3.pendingMessage != null && GameState3.pendingMessage.length() > 10)
            {
                text = GameState3.pendingMessage;
                GameState3.pendingMessage = "";
            }
            
            ObjectList actions = new ObjectList();
            actions.add(World.noticeItem);
            actions.add(GameState3.localPlayer.quitButton);
            GameState3.openDialog(text, actions, false);
        }
    }
    
    /**
     * Picks the cursor frame: a counter forces frame 1 every 40 calls, and independently a 1-in-20
     * roll switches frame 1 to 0 or 2 at even odds, or returns 0 or 2 to 1. Either event resets
     * the counter.
     */
    public static void updateBlink()
    {
        int roll = MathUtil.randomBelow(20);
        
        if (blinkTimer < 40)
        {
            ++blinkTimer;
            
            if (blinkTimer == 40)
            {
                if (blinkFrame != 1)
                {
                    blinkFrame = 1;
                }
                
                blinkTimer = 0;
            }
        }
        
        if (roll == 0)
        {
            if (blinkFrame != 0 && blinkFrame != 2)
            {
                if (MathUtil.randomBelow(2) == 0)
                {
                    blinkFrame = 0;
                }
                else
                {
                    blinkFrame = 2;
                }
            }
            else
            {
                blinkFrame = 1;
            }
            
            blinkTimer = 0;
        }
    }
    
    /**
     * Key 5 toggles the chooser between focused and expanded. Keys 8 and 2 move selection inside
     * the open list, or move focus through user field, password field and chooser, key 8 in that
     * order and key 2 in reverse.
     */
    public final void handleKeys()
    {
        if (this.listState == -2)
        {
            if (GameState3.keyDown[5])
            {
                this.listState = 2;
                // The key is consumed and released so the toggle fires once per press and is not
                // seen again by the base class.
                GameState3.consumeKey(5);
                GameState3.releaseKey(5);
            }
        }
        else if (this.listState == 2 && GameState3.keyDown[5])
        {
            this.listState = -2;
            GameState3.consumeKey(5);
            GameState3.releaseKey(5);
        }
        
        if (GameState3.keyDown[8])
        {
            if (this.listState == 2)
            {
                if (GameState3.selectedIndex < this.choiceCount - 1)
                {
                    this.selectChoice(GameState3.selectedIndex + 1);
                }
            }
            else if (this.listState == -2)
            {
                // The text fields receive focus from keys only when a saved account exists;
                // otherwise focus leaves them and nothing is focused.
                if (GameState3.hasSavedAccount())
                {
                    this.userField.setFocused(true);
                }
                
                this.passField.setFocused(false);
                this.listState = 0;
            }
            else if (this.userField.isFocused())
            {
                this.userField.setFocused(false);
                
                if (GameState3.hasSavedAccount())
                {
                    this.passField.setFocused(true);
                }
            }
            else if (this.passField.isFocused())
            {
                this.userField.setFocused(false);
                this.passField.setFocused(false);
                this.listState = -2;
            }
            
            GameState3.releaseKey(8);
            this.updateCursorTarget();
        }
        else if (GameState3.keyDown[2])
        {
            if (this.listState == 2)
            {
                if (GameState3.selectedIndex > 0)
                {
                    this.selectChoice(GameState3.selectedIndex - 1);
                }
            }
            else if (this.listState == -2)
            {
                this.userField.setFocused(false);
                
                if (GameState3.hasSavedAccount())
                {
                    this.passField.setFocused(true);
                }
                
                this.listState = 0;
            }
            else if (this.userField.isFocused())
            {
                this.userField.setFocused(false);
                this.passField.setFocused(false);
                this.listState = -2;
            }
            else if (this.passField.isFocused())
            {
                if (GameState3.hasSavedAccount())
                {
                    this.userField.setFocused(true);
                }
                
                this.passField.setFocused(false);
            }
            
            GameState3.releaseKey(2);
            this.updateCursorTarget();
        }
        
        // The base class handles the keys after the chooser and fields, and the buttons are laid
        // out again afterwards.
        super.handleKeys();
        this.layoutButtons();
    }
    
    /**
     * Expanded list: a tap on a row selects it. Any tap on the screen then collapses the list,
     * since the full-screen hit test also matches, so the touch is left unhandled for later
     * handlers.
     */
    public final void handlePointer()
    {
        if (this.listState == 2)
        {
            for (int index = 0; index < this.choiceCount; ++index)
            {
                if (GameState3.hitTest(this.passField.x, this.passField.y + this.headerHeight + index * this.passField.rowHeight + scrollOffset, this.passField.width, this.passField.rowHeight))
                {
                    this.selectChoice(index);
                    this.listState = -1;
                    GameState3.touchHandled = false;
                }
            }
            
            if (GameState3.hitTest(0, 0, GameView.viewWidth, GameView.viewHeight))
            {
                this.listState = -1;
                GameState3.touchHandled = false;
            }
        }
        else if (GameState3.hitTest(this.passField.x, this.passField.y + this.headerHeight, this.passField.width, this.passField.rowHeight))
        {
            this.listState = 2;
            GameState3.touchHandled = false;
        }
        
        super.handlePointer();
        this.userField.handlePointer();
        this.passField.handlePointer();
    }
    
    /**
     * Out-of-range indexes are ignored. A valid choice is stored, and an open connection is
     * dropped when the selection changes.
     */
    private void selectChoice(int index)
    {
        if (index >= 0 && index < this.choiceCount)
        {
            GameState3.selectedIndex = index;
            
            if (Connection.getInstance().isConnected())
            {
                Connection.getInstance().disconnect();
                return;
            }
        }
    }
    
    /**
     * prepareConnect runs first, then the optional batch of data requests. The connected flag then
     * decides between sending credentials with a connecting dialog and dropping the network with a
     * failure dialog.
     */
    public final void login(boolean requestInfo, byte kind, String user, String pass)
    {
        GameState3.prepareConnect();
        
        if (requestInfo)
        {
            requestInitialData();
        }
        
        if (!connected)
        {
            Network.getInstance().disconnect();
            GameState3.openDialog(Strings.connectFailed, false);
        }
        else
        {
            Network.getInstance().login(user, pass, kind);
            GameState3.openDialog(Strings.connectingText, true);
            
            // Both kinds used by this screen (0 and 1) pass this test, so their logins set
            // connectState to 3.
            if (kind >= 0)
            {
                Player.connectState = 3;
            }
        }
    }
    
    /**
     * A key goes to whichever field has focus, the user field first; with neither focused it is
     * dropped.
     */
    public final void onKey(int key)
    {
        if (this.userField.isFocused())
        {
            this.userField.handleKey(key);
        }
        else if (this.passField.isFocused())
        {
            this.passField.handleKey(key);
        }
    }
    
    /**
     * Always sends requests 4, 10, 8, 21 and 30 in that order, then adds others only when the
     * matching flag is off or the matching value is missing.
     */
    private static void requestInitialData()
    {
        Network.getInstance().request((byte)4);
        Network.getInstance().request((byte)10);
        Network.getInstance().request((byte)8);
        Network.getInstance().request((byte)21);
        Network.getInstance().request((byte)30);
        
        if (!Network.useLegacy)
        {
            Network.getInstance().request((byte)26);
        }
        
        if (!Network.useCompression)
        {
            Network.getInstance().request((byte)11);
        }
        
        if (Config.deviceId == null)
        {
            Network.getInstance().request((byte)13);
        }
        
        if (Account.sessionToken == null)
        {
            Network.getInstance().request((byte)19);
        }
        
        if (GameState3.lastLoginTime == 0L)
        {
            Network.getInstance().request((byte)17);
        }
    }
    
    /**
     * Only small screens track the focused field's cursor; large screens keep the target set in
     * the constructor.
     */
    private void updateCursorTarget()
    {
        if (!GameState3.largeScreen)
        {
            if (this.userField.isFocused())
            {
                this.cursorTarget = this.userField.cursorY;
            }
            else if (this.passField.isFocused())
            {
                this.cursorTarget = this.passField.cursorY;
            }
        }
    }
    
    /**
     * effectType is narrowed to a byte, so values past 127 wrap, for example 200 becomes -56.
     */
    public static void addEffect(short effectId, int effectType, int x, int y, byte option, Actor2 owner)
    {
        Boss2 boss = new Boss2(effectId, (byte)effectType, x, y, option, owner);
        effectList.add(boss);
    }
    
    /**
     * Leaves both lists null and bannerY at 0; initStatics must run before the lists are touched
     * again, and the next constructor then resets bannerY to the default.
     */
    public static void clears()
    {
        connected = false;
        helpButton = null;
        panelY = 0;
        effectList = null;
        objectList = null;
        refreshPending = false;
        initialized = false;
        bannerY = 0;
        scrollOffset = 0;
        defaultBannerY = 0;
        blinkFrame = 0;
        blinkTimer = 0;
        reserved = 0;
    }
    
    /**
     * Registers the class under id 25, then sets the statics when the class is first loaded.
     */
    static
    {
        Static.regClass(25);
        initStatics();
    }
    
    /**
     * Unlike clears, this leaves bannerY, blinkTimer and helpButton unchanged and builds two new
     * named lists, which also discards their previous contents.
     */
    public static void initStatics()
    {
        connected = false;
        panelY = 0;
        effectList = new ObjectList("LoginScreen.vecEff");
        objectList = new ObjectList("LoginScreen.vecOBJ");
        refreshPending = false;
        initialized = false;
        scrollOffset = 0;
        defaultBannerY = 50;
        blinkFrame = 0;
        reserved = 0;
    }
}
