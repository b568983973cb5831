/*
 * Drives a login screen: two text fields, a server list that opens below them, and buttons whose
 * numeric ids are dispatched through onCommand to log in, connect, open option menus, toggle
 * display flags or edit the server address. Each frame, onUpdate widens the centred panel, moves
 * the banner and ticks the shared sprite and effect lists, while drawScreen paints panel, fields
 * and list inside a clip that follows the panel width. Key and pointer input move focus through
 * user field, password field and server list, tracked in fieldState. Static state, including the
 * lists and banner position, is set up by cinitclone and released by clears.
 */
package game9;

import game9.com.silvershield.onepiece.GameMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class LoginScreen extends BaseScreen {

    /**
     * 0 makes loginButton the soft key and any other value exitButton; command 2 flips it between
     * 0 and 1 and enter resets it to 0.
     */
    public byte state;
    /**
     * Checked by login: while false, login disconnects and shows a notice instead of sending
     * credentials. Command 16 and clears set it back to false.
     */
    public static boolean loggedIn;
    public Settings userField;
    public Settings passField;

    private Widget loginButton;
    private Widget registerButton;
    private Widget exitButton;
    private Widget optionsButton;
    private Widget lowGraphicButton;
    private Widget forumButton;
    private Widget serverButton;
    private Widget userLabelButton;
    private Widget changePassButton;
    private Widget taitoButton;
    private Widget ipLabelButton;
    public static Widget backButton;
    private static int bannerY;
    /**
     * Spacing between the two text fields and from the password field down to the server box; 32,
     * or 40 on compact layouts.
     */
    private int fieldHeight;
    private int fieldState;  // server list: 2 = open, -2 = focused by keys, -1 = closed by touch, 0 = text fields
    /**
     * Set from the length of menuItems for the current siteIndex when constructed; bounds
     * selectRow and the list drawing.
     */
    private int rowCount;  // server rows
    /**
     * Raises server row text by this many pixels; 4 on compact layouts, else 0.
     */
    private int rowOffset;
    private OptionDialog ipDialog;
    private static ObjectList effectList;
    private static ObjectList spriteList;
    private static boolean fadeIn;
    private static boolean pendingFlag;
    /**
     * Used as the banner's vertical position in drawBanner and eased toward bannerY / 2 by
     * onUpdate.
     */
    public static int bannerX;
    /**
     * Vertical shift for the open server list, shared by drawing and hit testing. Set once, when
     * it is 0 and there are more than two rows, to -15 per row: four rows give -60, lifting the
     * list 60 pixels.
     */
    private static int scrollOffset;
    private int bannerWidth;  // expanding width
    private int bannerMaxWidth;  // final width
    /**
     * Step added to bannerWidth per update while it grows; it rises by 15 per update up to 100,
     * and enter does not reset it.
     */
    private int bannerSpeed;
    private int bannerHeight;
    /**
     * Seeds bannerX when the constructor finds it at 0; 50 after cinitclone, 0 after clears.
     */
    public static int bannerTargetX;
    /**
     * Frame 0, 1 or 2 of the cursor sprite over the login button, changed by updateFlicker.
     */
    public static int flickerState;
    private static int flickerTimer;
    private static short unusedShort;

    /**
     * Sets static fields to start values and creates fresh sprite and effect lists; run from the
     * static initializer and needed again after clears before the lists are used. bannerX is left
     * as it is.
     */
    public static void cinitclone() {
        loggedIn = false;
        bannerY = 0;
        effectList = new ObjectList("LoginScreen.vecEff");
        spriteList = new ObjectList("LoginScreen.vecOBJ");
        fadeIn = false;
        pendingFlag = false;
        scrollOffset = 0;
        bannerTargetX = 50;
        flickerState = 0;
        unusedShort = 0;
    }

    public LoginScreen() {
        new ObjectList();
        fieldHeight = 32;
        this.fieldState = 0;
        this.rowCount = 0;
        this.rowOffset = 0;
        this.bannerMaxWidth = 180;
        this.bannerSpeed = 6;
        bannerHeight = 85;
        // bannerHeight is computed while fieldHeight is still 32: compact gives 120 + 32 + 2 = 154
        // before fieldHeight becomes 40, otherwise 85 + 32 + 2 = 119, so the 85 above is always
        // replaced.
        if (GameState.compact) {
            bannerHeight = 120 + fieldHeight + 2;
            fieldHeight = 40;
            rowOffset = 4;
        } else {
            bannerHeight = 85 + fieldHeight + 2;
        }
        this.rowCount = GameState.menuItems[GameState.siteIndex].length;
        // Centres the panel vertically, then moves it 23 down: with halfHeight 160 and
        // bannerHeight 119, bannerY = 160 - 59 + 23 = 124. bannerY is static, so this resets it
        // for every instance.
        bannerY = GameCanvas.halfHeight - bannerHeight / 2 + 23;
        // Both fields are 140 wide and start 70 left of centre; the password field sits one
        // fieldHeight below the user field.
        this.userField = new Settings(GameCanvas.halfWidth - 70, bannerY + 17, 140);
        this.userField.setHint(Strings.userHint);
        this.passField = new Settings(GameCanvas.halfWidth - 70, bannerY + 17 + fieldHeight, 140);
        this.passField.setInputType(2);
        this.passField.setHint(Strings.passHint);
        // Each number given to a Widget matches the onCommand case that carries out its action,
        // such as 0 for login and 10 for the link menu.
        forumButton = new Widget(Strings.forumLabel, 7, this);
        this.loginButton = new Widget(Strings.loginLabel, 0, this);
        this.registerButton = new Widget(Strings.registerLabel, 1, this);
        this.exitButton = new Widget(Strings.exitLabel, 3, this);
        this.optionsButton = new Widget(Strings.optionsLabel, 4, this);
        this.lowGraphicButton = new Widget(Strings.uncheckedMark + Strings.lowGraphicText, 6, this);
        userLabelButton = new Widget(Strings.userLabel, 12, this);
        backButton = new Widget(Strings.backLabel, 13, this);
        serverButton = new Widget(Strings.serverLabel, 10, this);
        changePassButton = new Widget(Strings.changePassLabel, 15, this);
        taitoButton = new Widget(Strings.taitoText, 18, this);
        if (GameState.lowGraphic) {
            this.lowGraphicButton.text = Strings.checkedMark + Strings.lowGraphicText;
        }
        ipLabelButton = new Widget(Strings.uncheckedMark + Strings.taithoText, 19, this);
        if (GameState.taithoMode) {
            ipLabelButton.text = Strings.checkedMark + Strings.taithoText;
        }
        this.loginButton = BaseHandler.withHandler(this.loginButton, 0);
        this.exitButton = BaseHandler.withHandler(this.exitButton, 0);
        this.registerButton = BaseHandler.withHandler(this.registerButton, 1);
        // On compact layouts the register and server buttons become icons in the bottom corners,
        // 30 pixels in when taithoMode is on and 15 otherwise, and the server button takes initial
        // focus.
        if (GameState.compact) {
            if (GameState.taithoMode) {
                this.registerButton.setPlacement(30, GameCanvas.screenHeight - 15, BaseHandler.menuIcon, "");
                this.serverButton.setPlacement(GameCanvas.screenWidth - 30, GameCanvas.screenHeight - 15, BaseHandler.serverIcon, "");
            } else {
                this.registerButton.setPlacement(15, GameCanvas.screenHeight - 15, BaseHandler.menuIcon, "");
                this.serverButton.setPlacement(GameCanvas.screenWidth - 15, GameCanvas.screenHeight - 15, BaseHandler.serverIcon, "");
            }
            this.focusedField = this.serverButton;
        }
        // The user field gets first focus only when isSelectable holds; the same test guards every
        // later setActive(true), so otherwise focus changes only deactivate fields.
        if (GameState.isSelectable()) {
            this.userField.setActive(true);
        }
        if (GameState.compact) {
            this.loginButton.setPlacement(GameCanvas.halfWidth, bannerY + bannerHeight, BaseHandler.loginIcon, "");
            this.loginButton.pulse = true;
            this.exitButton.setPosition(GameCanvas.halfWidth, bannerY + bannerHeight - Widget.baseHeight + 8);
        }
        this.focusButton = this.registerButton;
        super.defaultButton = this.registerButton;
        updateDefaultSoftKey();
        byte[] savedServer;
        // Restores a saved server address: the returned bytes are read as one UTF string, the form
        // submitServerAddress writes. A read failure leaves serverAddress unchanged.
        if ((savedServer = GameMidlet.a("")) != null) {
            try {
                ByteArrayInputStream buf;
                DataInputStream input = new DataInputStream(buf = new ByteArrayInputStream(savedServer));
                GameState.serverAddress = input.readUTF();
                input.close();
            } catch (Exception ex) {
            }
        }
        // bannerX is static and kept across instances, so it is seeded from bannerTargetX only
        // when it is 0, as after clears.
        if (bannerX == 0) {
            bannerX = bannerTargetX;
        }
    }

    public final void enterFrom(BaseScreen previous) {
        enter();
    }

    public final void setActiveMode() {
        GameState.screenMode = 2;
    }

    /**
     * Resets shared game state on each entry: disposes a cached game screen, creates or resets
     * menus, drops the hero and disconnects. Setting bannerWidth to 5 restarts the panel's
     * widening in onUpdate.
     */
    public final void enter() {
        if (GameScreen.cachedScreen != null) {
            GameScreen.cachedScreen.dispose();
        }

        if (GameState.menus == null) {
            GameState.menus = new Menus();
        }

        GameState.menus.reset();
        GameScreen.hero = null;
        Connection.getInstance().disconnect();
        this.state = 0;
        this.updateSoftKey();
        this.bannerWidth = 5;
        // Sprite and effect lists survive moves between this screen and worldScreen but are
        // emptied when arriving from any other screen.
        if (GameState.activeScreen != null && GameState.activeScreen != GameState.loginScreen && GameState.activeScreen != GameState.worldScreen) {
            clearLists();
        }

        super.enter();
        // Set after super.enter; updateSprites reads it once and clears it.
        fadeIn = true;
    }

    public static void clearLists() {
        spriteList.clear();
        effectList.clear();
    }

    public final void updateSoftKey() {
        if (this.state == 0) {
            super.softKey = this.loginButton;
        } else {
            super.softKey = this.exitButton;
        }

    }

    /**
     * Dispatches widget actions by command number; index is only read by case 11. After the switch
     * every command, matched or not, also goes to the base class.
     */
    public final void onCommand(int command, int index) {
        switch (command) {
            case 0:
                // Both fields must contain something besides spaces, but the untrimmed text is
                // what gets sent.
                if (this.userField.getText().trim().length() > 0 && this.passField.getText().trim().length() > 0) {
                    ActorList.selectedActorId = -1;
                    this.login(true, (byte) 0, this.userField.getText(), this.passField.getText());
                } else {
                    GameState.showMessage(Strings.missingFieldsMsg);
                }
                break;
            case 1:
                // Builds the options menu opened by the register button; its entries depend on
                // saved user data, layout and flags.
                ObjectList menu = new ObjectList();
                ResourceLoader.userName = "";
                ResourceLoader.loadUserName();
                // The user entry appears only when a saved user name exists and nothing is stored
                // under MAIN_user_pass.
                if (ResourceLoader.userName.length() > 0 && MathUtil.loadData("MAIN_user_pass") == null) {
                    this.userLabelButton.text = Strings.userLabel + " " + ResourceLoader.userName;
                    menu.add(this.userLabelButton);
                }
                menu.add(this.forumButton);
                menu.add(this.lowGraphicButton);
                // On compact layouts the server button is already placed as an icon by the
                // constructor, so it is left out here.
                if (!GameState.compact) {
                    menu.add(this.serverButton);
                }
                menu.add(backButton);
                // This check mark appears when altMode is false, the reverse of the other toggles.
                this.taitoButton.text = Strings.uncheckedMark + Strings.taitoText;
                if (!GameState.altMode) {
                    this.taitoButton.text = Strings.checkedMark + Strings.taitoText;
                }
                menu.add(this.taitoButton);
                if (GameState.compact) {
                    this.ipLabelButton.text = Strings.uncheckedMark + Strings.taithoText;
                    if (GameState.taithoMode) {
                        this.ipLabelButton.text = Strings.checkedMark + Strings.taithoText;
                    }
                    menu.add(this.ipLabelButton);
                }
                menu.add(this.optionsButton);
                // Address entry items appear only when showIpEntry is set; the clear entry, case
                // 14, only when an address is stored.
                if (GameScreen.showIpEntry) {
                    menu.add(new Widget("NHAP IP", 8, this));
                    menu.add(new Widget("", 17, this));
                }
                if (GameState.serverAddress.length() > 0) {
                    menu.add(new Widget("", 14, this));
                }
                GameState.menuManager.openList(menu, 0, Strings.registerLabel);
                break;
            case 2:
                if (this.state == 0) {
                    this.state = 1;
                } else {
                    this.state = 0;
                }
                this.updateSoftKey();
                break;
            case 3:
                // Same field check as case 0, but connects through Network.connect with the
                // loading indicator around the call.
                if (this.userField.getText().trim().length() > 0 && this.passField.getText().trim().length() > 0) {
                    GameState.beginLoading();
                    Network.getInstance().connect(this.userField.getText(), this.passField.getText());
                    GameState.endLoading();
                } else {
                    GameState.showMessage(Strings.missingFieldsMsg);
                }
                break;
            case 4:
                // The prompt's widget fires case 5 on confirmation.
                GameState.showPrompt(Strings.confirmTitle, new Widget(Strings.optionsLabel, 5, this), true);
                break;
            case 5:
                GameMidlet.a();
                break;
            case 6:
                // Toggles lowGraphic and relabels its button; a failed record write is ignored and
                // resources are reloaded either way.
                GameState.lowGraphic = !GameState.lowGraphic;
                this.lowGraphicButton.text = Strings.uncheckedMark + Strings.lowGraphicText;
                if (GameState.lowGraphic) {
                    this.lowGraphicButton.text = Strings.checkedMark + Strings.lowGraphicText;
                }

                try {
                    MathUtil.saveData("SUB_LOWGRAPHIC", new byte[]{});
                } catch (Exception ex) {
                }

                ErrorHandler.reloadResources();
                break;
            case 7:
                ActorList.selectedActorId = -1;
                // Logs in with mode 1 and empty credentials, through the shared loginScreen
                // instance rather than this one.
                GameState.loginScreen.login(true, (byte) 1, "", "");
                break;
            case 8:
                // Kept in ipDialog so case 9, fired by its confirm widget, can read the typed
                // text.
                this.ipDialog = new OptionDialog();
                this.ipDialog.openInput("NHAP IP", new Widget("", 9, this), false, "IP-PORT");
                GameState.activeDialog = this.ipDialog;
                break;
            case 9:
                GameState.serverAddress = this.ipDialog.inputField.getText().trim();
                submitServerAddress();
                break;
            case 10:
                // Each entry fires case 11 with its own index; the index, not the list position,
                // picks the link, so the entry carrying index 4 is third.
                ObjectList serverMenu;
                (serverMenu = new ObjectList()).add(new Widget(Strings.homePageItem, 11, 0, this));
                serverMenu.add(new Widget(Strings.gamePageItem, 11, 1, this));
                serverMenu.add(new Widget(Strings.facebookLabel, 11, 4, this));
                serverMenu.add(new Widget(Strings.changePasswordItem, 11, 2, this));
                serverMenu.add(new Widget(Strings.forgotPasswordItem, 11, 3, this));
                GameState.menuManager.openList(serverMenu, 2, Strings.serverLabel);
                break;
            case 11:
                // siteIndex 1 has its own set of links and every other siteIndex shares the second
                // set. An index outside 0 to 5 leaves url empty, and it is still passed to
                // GameMidlet.b.
                String url = "";
                if (GameState.siteIndex == 1) {
                    if (index == 0) {
                        url = "http://portal.example";
                    } else if (index == 1) {
                        url = "http://portal.example";
                    } else if (index == 2) {
                        url = "http://portal.example/community/change-password.html";
                    } else if (index == 3) {
                        url = "http://portal.example/community/forgot-password.html";
                    } else if (index == 4) {
                        url = "https://www.facebook.com/game.page";
                    } else if (index == 5) {
                        url = "itms-apps://itunes.apple.com/app/APP_ID_1";
                    }
                } else if (index == 0) {
                    url = "http://site.example/index.php";
                } else if (index == 1) {
                    url = "http://site.example/forum/game/5/topic-0.html";
                } else if (index == 2) {
                    url = "http://site.example/forum/change-password.html";
                } else if (index == 3) {
                    url = "http://site.example/forum/forgot-password.html";
                } else if (index == 4) {
                    url = "https://www.facebook.com/game.page";
                } else if (index == 5) {
                    url = "itms-apps://itunes.apple.com/app/APP_ID_2";
                }

                GameMidlet.b(url);
                break;
            case 12:
                GameState.worldScreen.panel.refresh();
                break;
            case 13:
                Dialog3 newDialog;
                (newDialog = new Dialog3()).init();
                GameState.showDialog(newDialog);
                break;
            case 14:
                // Clears the stored address; case 17 reaches the same call through
                // submitServerAddress with an empty address.
                GameState.serverAddress = "";
                GameMidlet.c("");
                break;
            case 15:
                // Yes in this prompt fires case 16, which clears loggedIn, resets the session and
                // re-sends the start-up requests.
                GameState.showPrompt(Strings.quitTitle, new Widget(Strings.yesLabel, 16, this), true);
                break;
            case 16:
                LoginScreen.loggedIn = false;
                GameState.resetSession();
                sendInitRequests();
                break;
            case 17:
                GameState.serverAddress = "";
                submitServerAddress();
                break;
            case 18:
                GameState.altMode = !GameState.altMode;

                try {
                    MathUtil.saveData("", new byte[]{});
                } catch (Exception ex) {
                }
                break;
            case 19:
                // Last case, so it needs no break; a failed write is printed and images are
                // reloaded anyway.
                GameState.taithoMode = !GameState.taithoMode;

                try {
                    MathUtil.saveData("SUB_TAITHO", new byte[]{});
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                GameState2.reloadImages();
        }

        super.onCommand(command, index);
    }

    /**
     * An empty address goes to GameMidlet.c. Otherwise the text is split on "-" and shown as host
     * and port, so "host-7000" shows port 7000 and "host" alone an empty port; then the whole
     * address is written as one UTF string and the bytes passed to GameMidlet.a, the form the
     * constructor reads back.
     */
    private static void submitServerAddress() {
        if (GameState.serverAddress.length() == 0) {
            GameMidlet.c("");
        } else {
            String[] parts = Fonts.split(GameState.serverAddress, "-");
            GameState.showMessage("" + parts[0] + "\nPORT:" + (parts.length > 1 ? parts[1] : ""));

            ByteArrayOutputStream buf;
            DataOutputStream output = new DataOutputStream(buf = new ByteArrayOutputStream());
            try {
                output.writeUTF(GameState.serverAddress);
                GameMidlet.a("", buf.toByteArray());
                output.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Paints back to front: menu layers, sprites, the panel at its current width, HUD and banner,
     * then the fields and server box, then buttons. Errors from menu drawing are swallowed so the
     * rest of the frame still draws.
     */
    public final void drawScreen(Painter painter) {
        try {
            if (GameState.menus != null) {
                GameState.menus.drawBack(painter);
                GameState.menus.drawMiddle(painter);
                GameState.menus.drawFront(painter);
            }
        } catch (Exception ex) {
        }

        drawSprites(painter);
        drawPanel(painter, GameCanvas.halfWidth - this.bannerWidth / 2, bannerY, this.bannerWidth, this.bannerHeight, 0);
        GameState.drawHud(painter);
        drawBanner(painter, GameCanvas.halfWidth);
        Fonts.smallFont.draw(painter, "", GameCanvas.screenWidth - 2, 2 + GameScreen.textBaseY, 1);
        Fonts.smallFont.draw(painter, "", GameCanvas.screenWidth - 2, 4 + GameScreen.textBaseY + GameState.infoHeight / 2, 1);
        Fonts.smallFont.draw(painter, "Mod by Alex Example", GameCanvas.screenWidth - 2, 12 + GameScreen.textBaseY + GameState.infoHeight / 2, 1);
        Fonts.smallFont.draw(painter, "https://www.facebook.com/modder.page", GameCanvas.screenWidth - 2, 20 + GameScreen.textBaseY + GameState.infoHeight / 2, 1);
        GameState.drawHud(painter);
        // Clipping to the panel's current width hides field content outside it while the panel
        // widens. The boolean passed to draw is true once the panel's left edge lies left of the
        // field's x, which for fields at halfWidth - 70 needs a bannerWidth of at least 142.
        painter.setClip(GameCanvas.halfWidth - this.bannerWidth / 2, 0, this.bannerWidth, GameCanvas.screenHeight);
        this.userField.draw(painter, GameCanvas.halfWidth - this.bannerWidth / 2 < this.userField.x);
        painter.setClip(GameCanvas.halfWidth - this.bannerWidth / 2, 0, this.bannerWidth, GameCanvas.screenHeight);
        this.passField.draw(painter, GameCanvas.halfWidth - this.bannerWidth / 2 < this.passField.x);
        GameState.drawHud(painter);
        Painter g1 = painter;
        LoginScreen screen = this;
        if (this.rowCount > 2 && scrollOffset == 0) {
            scrollOffset = -15 * screen.rowCount;
        }
        int i;
        // Open list: one frame spanning rowCount rows under the password field, a separator above
        // each row after the first, and the selected row filled only when isSelectable holds.
        if (screen.fieldState == 2) {
            BaseHandler.drawFrame(g1, screen.passField.x, screen.passField.y + screen.fieldHeight + scrollOffset, screen.passField.width, screen.passField.height * screen.rowCount - 1, (byte) 0, 0);

            for (i = 0; i < screen.rowCount; i++) {
                if (i > 0) {
                    g1.setColor(-4167672);
                    g1.drawRect(screen.passField.x + 6, screen.passField.y + screen.fieldHeight + i * screen.passField.height - 1 + scrollOffset, screen.passField.width - 12, 1);
                }

                if (GameState.isSelectable() && i == GameState.selectedIndex) {
                    g1.setColor(-2582464);
                    g1.fillRect(screen.passField.x + 3, screen.passField.y + screen.fieldHeight + GameState.selectedIndex * screen.passField.height + 3 + scrollOffset, screen.passField.width - 4, screen.passField.height - 6);
                }

                String itemText;
                itemText = Strings.siteLabel + " " + GameState.menuItems[GameState.siteIndex][i];
                int labelWidth;
                // The last row, when there is more than one, gets an animated arrow after its
                // label; the frame advances every 5 ticks and wraps at frameCount.
                if (i > 0 && i == GameState.menuItems[GameState.siteIndex].length - 1) {
                    labelWidth = Fonts.TextRenderer.measure(itemText);
                    BaseHandler.arrowSprite.draw(GameState.tick / 5 % BaseHandler.arrowSprite.frameCount, screen.passField.x + 4 + labelWidth + 16, screen.passField.y + screen.passField.height - 16 + screen.fieldHeight + i * screen.passField.height - screen.rowOffset + 4 + scrollOffset, 0, 3, g1);
                }

                Fonts.TextRenderer.draw(g1, itemText, screen.passField.x + 4, screen.passField.y + screen.passField.height - 16 + screen.fieldHeight + i * screen.passField.height - screen.rowOffset + scrollOffset, 0);
            }
        } else {
            // Closed box shows only the selected entry. Frame style 0 and the sprite-sheet region
            // at y 0 mark fieldState -2; any other state uses style 1 and y 10.
            BaseHandler.drawFrame(g1, screen.passField.x, screen.passField.y + screen.fieldHeight, screen.passField.width, screen.passField.height, (byte) 0, screen.fieldState == -2 ? 0 : 1);
            Fonts.TextRenderer.draw(g1, Strings.siteLabel + " " + GameState.menuItems[GameState.siteIndex][GameState.selectedIndex], screen.passField.x + 4, screen.passField.y + screen.passField.height - 16 + screen.fieldHeight - screen.rowOffset, 0);
            g1.drawRegion(BaseHandler.spriteSheet, 0, (screen.fieldState == -2 ? 0 : 1) * 10, 15, 10, 0, screen.passField.x + screen.passField.width - 12, screen.passField.y + screen.fieldHeight + screen.passField.height / 2, 3);
        }

        // Buttons and the cursor are drawn only while the list is neither open nor key-focused;
        // the cursor needs a compact layout with full graphics and uses flickerState as its frame.
        if (this.fieldState != 2 && this.fieldState != -2) {
            if (GameState.compact && !GameState.lowGraphic) {
                BaseHandler.cursorSprite.draw(flickerState, this.loginButton.x, this.loginButton.y, 0, 3, painter);
            }

            super.drawScreen(painter);
        }

    }

    /**
     * Loads images on first use, then draws the banner centred on centerX with bannerX as its
     * vertical position. The selector appears only for siteIndex 0, full graphics, no restriction
     * and selectedIndex up to 2; screens 240 or taller use selectorSprite frame selectedIndex,
     * smaller ones selectorIcon frame selectedIndex + 1.
     */
    public static void drawBanner(Painter g, int centerX) {
        if (BaseHandler.bannerImage == null) {
            ErrorHandler.loadImages();
        }

        g.drawImage(BaseHandler.bannerImage, centerX, bannerX, 3);
        if (GameState.siteIndex == 0 && !GameState.lowGraphic && !GameState.isRestricted() && GameState.selectedIndex <= 2) {
            if (GameCanvas.screenHeight >= 240) {
                BaseHandler.selectorSprite.draw(GameState.selectedIndex, centerX + 35, bannerX + 20, 0, 3, g);
            } else {
                GameState2.selectorIcon.draw(GameState.selectedIndex + 1, centerX + 34, bannerX + 17, 0, 3, g);
            }

        }
    }

    /**
     * Moves bannerX two pixels per call toward targetX and clamps so it never passes it: from 50
     * toward 45 it goes 48, 46, 45.
     */
    public static void approachBannerX(int targetX) {
        if (bannerX > targetX) {
            bannerX -= 2;
            if (bannerX < targetX) {
                bannerX = targetX;
            }
        } else if (bannerX < targetX) {
            bannerX += 2;
            if (bannerX > targetX) {
                bannerX = targetX;
            }
        }

    }

    /**
     * Sprites are sorted by MathUtil.sortByOrder and drawn first, effects on top; each sprite's
     * frame is copied to lastFrame after drawing.
     */
    public static void drawSprites(Painter g) {
        MathUtil.sortByOrder(spriteList);

        int i;
        Actor spr;
        for (i = 0; i < spriteList.size(); ++i) {
            (spr = (Actor) spriteList.get(i)).draw(g);
            spr.lastFrame = spr.frame;
        }

        for (i = 0; i < effectList.size(); ++i) {
            Actor2 eff = (Actor2) effectList.get(i);
            eff.draw(g);
        }

    }

    /**
     * Updates every sprite and effect and removes those flagged removed or done; after a removal
     * the index steps back so the element that shifted into that slot is not skipped.
     */
    public static void updateSprites() {
        int i;
        Actor spr;
        for (i = 0; i < spriteList.size(); ++i) {
            (spr = (Actor) spriteList.get(i)).update();
            if (spr.removed) {
                spriteList.remove(spr);
                --i;
            }
        }

        for (i = 0; i < effectList.size(); ++i) {
            Actor2 eff = (Actor2) effectList.get(i);
            eff.update();
            if (eff.done) {
                effectList.remove(eff);
                --i;
            }
        }

        if (MathUtil.randomBelow(20) == 0 && spriteList.size() < GameCanvas.screenWidth / 80) {
            int newX = 0;
        }

        if (fadeIn) {
            fadeIn = false;

            for (int count = 0; count < 3; ++count) {
                int facing = 1;
            }
        }

    }

    public final void onUpdate() {
        // The banner eases toward half of bannerY, so bannerTargetX only decides where it starts.
        approachBannerX(bannerY / 2);
        updateFlicker();
        // From enter's width 5 with speed 6, widths run 11, 32, 68, 119, then 185 clamped to 180
        // on the fifth update. The clamp sets speed to 15, which the step below lifts to 30, the
        // speed the next entry starts with.
        if (this.bannerWidth < this.bannerMaxWidth) {
            this.bannerWidth += this.bannerSpeed;
            if (this.bannerWidth > this.bannerMaxWidth) {
                this.bannerWidth = this.bannerMaxWidth;
                this.bannerSpeed = 15;
            }

            if (this.bannerSpeed < 100) {
                this.bannerSpeed += 15;
                if (this.bannerSpeed > 100) {
                    this.bannerSpeed = 100;
                }
            }
        }

        if (GameState.menus != null) {
            GameState.menus.update();
        }

        this.userField.onUpdate();
        this.passField.onUpdate();
        updateSprites();
        // Every 100 ticks, while Dialog5.popupReady is set and no dialog with id 9 is active,
        // shows a menu with the chat header and chat entry. A pending message longer than 10
        // characters replaces the default text and is emptied so it shows once.
        if (Dialog5.popupReady && GameState.tick % 100 == 0 && (GameState.activeDialog == null || ((BaseDialog) GameState.activeDialog).dialogId != 9)) {
            String msg;
            msg = Strings.defaultMessage;
            if (GameState.pendingMessage != null && GameState.pendingMessage.length() > 10) {
                msg = GameState.pendingMessage;
                GameState.pendingMessage = "";
            }

            ObjectList list;
            (list = new ObjectList()).add(GameScreen.chatHeader);
            list.add(GameState.chatLog.chatEntry);
            GameState.showMenu(msg, list, false);
        }

    }

    /**
     * One roll of 20 per call. The timer counts to 40 and then sets state 1; a roll of 0 instead
     * switches state 1 to 0 or 2 at random, or state 0 or 2 back to 1. Either event restarts the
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
     * Key 5 toggles the list between key-focused (-2) and open (2). Key 8 moves focus user field,
     * password field, server list, user field, and key 2 the reverse; inside the open list they
     * move the selection, stopping at either end. Only one of the two is handled per call, key 8
     * first.
     */
    public final void handleKeys() {
        if (this.fieldState == -2) {
            if (GameState.keys[5]) {
                this.fieldState = 2;
                GameState.markKey(5);
                GameState.consumeKey(5);
            }
        } else if (this.fieldState == 2 && GameState.keys[5]) {
            this.fieldState = -2;
            GameState.markKey(5);
            GameState.consumeKey(5);
        }

        if (GameState.keys[8]) {
            if (this.fieldState == 2) {
                if (GameState.selectedIndex < this.rowCount - 1) {
                    this.selectRow(GameState.selectedIndex + 1);
                }
            } else if (this.fieldState == -2) {
                if (GameState.isSelectable()) {
                    this.userField.setActive(true);
                }

                this.passField.setActive(false);
                this.fieldState = 0;
            } else if (this.userField.isFocused()) {
                this.userField.setActive(false);
                if (GameState.isSelectable()) {
                    this.passField.setActive(true);
                }
            } else if (this.passField.isFocused()) {
                this.userField.setActive(false);
                this.passField.setActive(false);
                this.fieldState = -2;
            }

            GameState.consumeKey(8);
            this.updateDefaultSoftKey();
        } else if (GameState.keys[2]) {
            if (this.fieldState == 2) {
                if (GameState.selectedIndex > 0) {
                    this.selectRow(GameState.selectedIndex - 1);
                }
            } else if (this.fieldState == -2) {
                this.userField.setActive(false);
                if (GameState.isSelectable()) {
                    this.passField.setActive(true);
                }

                this.fieldState = 0;
            } else if (this.userField.isFocused()) {
                this.userField.setActive(false);
                this.passField.setActive(false);
                this.fieldState = -2;
            } else if (this.passField.isFocused()) {
                if (GameState.isSelectable()) {
                    this.userField.setActive(true);
                }

                this.passField.setActive(false);
            }

            GameState.consumeKey(2);
            this.updateDefaultSoftKey();
        }

        super.handleKeys();
        this.updateLayout();
    }

    /**
     * While the list is open, a tap anywhere on screen closes it (-1), and a tap on a row also
     * selects that row. In any other state, a tap on the closed box opens it. The base class and
     * both fields then receive the pointer too.
     */
    public final void handlePointer() {
        int i;
        if (this.fieldState == 2) {
            for (i = 0; i < this.rowCount; ++i) {
                if (GameState.hitTest(this.passField.x, this.passField.y + this.fieldHeight + i * this.passField.height + scrollOffset, this.passField.width, this.passField.height)) {
                    this.selectRow(i);
                    this.fieldState = -1;
                    GameState.clickHandled = false;
                }
            }

            if (GameState.hitTest(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight)) {
                this.fieldState = -1;
                GameState.clickHandled = false;
            }
        } else if (GameState.hitTest(this.passField.x, this.passField.y + this.fieldHeight, this.passField.width, this.passField.height)) {
            this.fieldState = 2;
            GameState.clickHandled = false;
        }

        super.handlePointer();
        this.userField.handlePointer();
        this.passField.handlePointer();
    }

    /**
     * Ignores indices outside 0 to rowCount - 1; choosing a row drops any live connection.
     */
    private void selectRow(int index) {
        if (index >= 0 && index < this.rowCount) {
            GameState.selectedIndex = index;
            if (Connection.getInstance().isConnected()) {
                Connection.getInstance().disconnect();
            }
        }

    }

    /**
     * Starts the loading indicator and optionally re-sends start-up requests, then either sends
     * the credentials with mode or, while loggedIn is false, disconnects and shows a notice. Any
     * non-negative mode, including 0 and 1 used here, sets Player.loginStage to 3.
     */
    public final void login(boolean resetFirst, byte mode, String user, String pass) {
        GameState.beginLoading();
        if (resetFirst) {
            sendInitRequests();
        }

        if (!LoginScreen.loggedIn) {
            Network.getInstance().disconnect();
            GameState.showNotice(Strings.disconnectMsg, false);
        } else {
            Network.getInstance().login(user, pass, mode);
            GameState.showNotice(Strings.connectingMsg, true);
            if (mode >= 0) {
                Player.loginStage = 3;
            }

        }
    }

    /**
     * Forwards a key to the focused field, user field first; with neither focused it is dropped.
     */
    public final void onCommand(int key) {
        if (this.userField.isFocused()) {
            this.userField.sendKey(key);
        } else if (this.passField.isFocused()) {
            this.passField.sendKey(key);
        }

    }

    /**
     * Five requests always go out; the rest only while their data is still missing, such as no
     * configData or a sessionStart of 0.
     */
    private static void sendInitRequests() {
        Network.getInstance().requestInfo((byte) 4);
        Network.getInstance().requestInfo((byte) 10);
        Network.getInstance().requestInfo((byte) 8);
        Network.getInstance().requestInfo((byte) 21);
        Network.getInstance().requestInfo((byte) 30);
        if (!Network.versionOk) {
            Network.getInstance().requestInfo((byte) 26);
        }

        if (!Network.hasSkin) {
            Network.getInstance().requestInfo((byte) 11);
        }

        if (Constants.configData == null) {
            Network.getInstance().requestInfo((byte) 13);
        }

        if (ActionPanel.current == null) {
            Network.getInstance().requestInfo((byte) 19);
        }

        if (GameState.sessionStart == 0L) {
            Network.getInstance().requestInfo((byte) 17);
        }

    }

    /**
     * Outside compact layouts, focusedField follows the focus target of whichever text field is
     * focused and stays unchanged when neither is.
     */
    private void updateDefaultSoftKey() {
        if (!GameState.compact) {
            if (this.userField.isFocused()) {
                this.focusedField = this.userField.focusTarget;
            } else if (this.passField.isFocused()) {
                this.focusedField = this.passField.focusTarget;
            }
        }

    }

    /**
     * Wraps the arguments, direction narrowed to a byte, in a BossPattern added to effectList, so
     * it draws over sprites and is removed once done.
     */
    public static void addSprite(short entityId, int direction, int timer, int targetId, byte speed, Actor target) {
        BossPattern spr = new BossPattern(entityId, (byte) direction, timer, targetId, speed, target);
        effectList.add(spr);
    }

    /**
     * Releases static state: lists and backButton become null and bannerX and bannerTargetX 0.
     * cinitclone must run again before clearLists, drawSprites, updateSprites or addSprite touch
     * the lists.
     */
    public static void clears() {
        loggedIn = false;
        backButton = null;
        bannerY = 0;
        effectList = null;
        spriteList = null;
        fadeIn = false;
        pendingFlag = false;
        bannerX = 0;
        scrollOffset = 0;
        bannerTargetX = 0;
        flickerState = 0;
        flickerTimer = 0;
        unusedShort = 0;
    }

    static {
        // Registration with Static runs before cinitclone sets the static defaults.
        Static.regClass(25);
        cinitclone();
    }
}
