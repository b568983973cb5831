/*
 * Runs the login screen: user and password boxes, a drop-down list of server rows, an animated
 * banner, and buttons whose numeric command codes all go through handleCommand. The constructor
 * lays out the fields from the screen size and layout flags, and reads any saved server address
 * from a record. enter resets the menus and drops the connection. onLeave advances the animations,
 * text boxes and effect lists that paint draws. handleKeys and handlePointer move focus between
 * the two fields and the drop-down through panelState. Static lists of enemies and effects are
 * reached through addEffect, drawEffects, updateEffects and clearEffects.
 */
package game11;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import game11.com.silvershield.onepiece.GameMidlet;

public final class LoginScreen extends BaseScreen2 {
   /**
    * 0 makes loginItem the focused soft key and any other value makes it connectItem; command 2
    * toggles between 0 and 1.
    */
   public byte mode = 0;
   /**
    * doLogin sends the login request only while this is true; command 16 sets it back to false.
    */
   public static boolean offlineMode;
   public TextBox userField;
   public TextBox passField;
   private Button loginItem;
   private Button registerItem;
   private Button connectItem;
   private Button exitItem;
   private Button lowGraphicItem;
   private Button serverItem;
   private Button serverListItem;
   private Button savedUserItem;
   private Button settingsItem;
   private Button soundItem;
   private Button taithoItem;
   public static Button helpItem;
   /**
    * Top edge of the login panel. onLeave also uses it to set the banner's target height (half of
    * this value).
    */
   private static int panelY;
   /**
    * Vertical distance from a field to the next element: 32 by default, 40 in compact layout.
    */
   private int fieldGap;
   /**
    * 0 means focus is in the text fields, -2 the closed drop-down is selected, 2 the drop-down
    * list is open, and -1 is set when a pointer tap closes the list.
    */
   private int panelState;
   /**
    * Number of server rows offered for the current region; it bounds selectOption and the rows
    * drawn in the open list.
    */
   private int optionCount;
   private int optionOffset;
   private TradeRequest ipDialog;
   private static ObjectList effectList;
   private static ObjectList objectList;
   private static boolean pendingReset;
   private static boolean frozen;
   public static int bannerY;
   /**
    * Vertical shift of the open list. paint sets it once to -15 per row when there are more than
    * two rows, e.g. 4 rows give -60. It then stays until clears() resets it to 0.
    */
   private static int scrollOffset;
   /**
    * Current panel width: enter sets it to 5, and onLeave grows it by panelStep up to
    * panelMaxWidth.
    */
   private int panelWidth;
   private int panelMaxWidth;
   private int panelStep;
   private int panelHeight;

   public static int bannerTargetY;
   /**
    * Frame index for the cursor sprite drawn over the login button; updateFlicker sets it to 0, 1
    * or 2.
    */
   public static int flickerState;
   /**
    * Counts frames up to 40, after which updateFlicker forces frame 1.
    */
   private static int flickerTimer;
   private static short pendingCode;
   static {
      Static.regClass(25);
      cinitclone();
   }

   /**
    * Restores the static defaults and creates fresh effect lists. After clears() nulls the lists,
    * this must run again before the effect methods are used.
    */
   public static void cinitclone() {
      offlineMode = false;
      panelY = 0;
      effectList = new ObjectList("LoginScreen.vecEff");
      objectList = new ObjectList("LoginScreen.vecOBJ");
      pendingReset = false;
      frozen = false;
      scrollOffset = 0;
      bannerTargetY = 50;
      flickerState = 0;
      pendingCode = 0;
   }

   public LoginScreen() {
      new ObjectList();
      this.fieldGap = 32;
      this.panelState = 0;
      this.optionCount = 0;
      this.optionOffset = 0;
      this.panelMaxWidth = 180;
      this.panelStep = 6;
      this.panelHeight = 85;
      if (GameState.compactLayout) {
         // With the default gap of 32, the compact panel is 120 + 32 + 2 = 154 tall and the normal
         // one is 85 + 32 + 2 = 119.
         this.panelHeight = 120 + this.fieldGap + 2;
         this.fieldGap = 40;
         this.optionOffset = 4;
      } else {
         this.panelHeight = 85 + this.fieldGap + 2;
      }

      this.optionCount = GameState.charNames[GameState.regionIndex].length;
      // Centres the panel and then moves it 23 down, e.g. halfHeight 160 and panelHeight 119 give
      // 160 - 59 + 23 = 124.
      panelY = GameCanvas.halfHeight - this.panelHeight / 2 + 23;
      this.userField = new TextBox(GameCanvas.halfWidth - 70, panelY + 17, 140);
      this.userField.setText(Strings.userLabel);
      this.passField = new TextBox(GameCanvas.halfWidth - 70, panelY + 17 + this.fieldGap, 140);
      this.passField.setInputType(2);
      this.passField.setText(Strings.passLabel);
      this.serverItem = new Button(Strings.offlineText, 7, this);
      this.loginItem = new Button(Strings.loginText, 0, this);
      this.registerItem = new Button(Strings.registerText, 1, this);
      this.connectItem = new Button(Strings.connectText, 3, this);
      this.exitItem = new Button(Strings.exitText, 4, this);
      this.lowGraphicItem = new Button(Strings.offLabel + Strings.lowGraphicLabel, 6, this);
      this.savedUserItem = new Button(Strings.savedUserLabel, 12, this);
      this.helpItem = new Button(Strings.helpLabel, 13, this);
      this.serverListItem = new Button(Strings.serverListLabel, 10, this);
      this.settingsItem = new Button(Strings.settingsLabel, 15, this);
      this.soundItem = new Button(Strings.autoLoginLabel, 18, this);
      if (GameState.lowGraphic) {
         this.lowGraphicItem.text = Strings.onLabel + Strings.lowGraphicLabel;
      }

      this.taithoItem = new Button(Strings.offLabel + Strings.taithoLabel, 19, this);
      if (GameState.taithoMode) {
         this.taithoItem.text = Strings.onLabel + Strings.taithoLabel;
      }

      // The returned buttons replace the originals, so the layout calls below act on the attached
      // objects.
      this.loginItem = BaseHandler.attach(this.loginItem, 0);
      this.connectItem = BaseHandler.attach(this.connectItem, 0);
      this.registerItem = BaseHandler.attach(this.registerItem, 1);
      if (GameState.compactLayout) {
         if (GameState.taithoMode) {
            this.registerItem.setLayout(30, GameCanvas.screenHeight - 15, BaseHandler.iconSprite, "");
            this.serverListItem.setLayout(GameCanvas.screenWidth - 30, GameCanvas.screenHeight - 15, BaseHandler.arrowSprite, "");
         } else {
            this.registerItem.setLayout(15, GameCanvas.screenHeight - 15, BaseHandler.iconSprite, "");
            this.serverListItem.setLayout(GameCanvas.screenWidth - 15, GameCanvas.screenHeight - 15, BaseHandler.arrowSprite, "");
         }

         // In compact layout the pointer item is fixed to this button; updateSelection does not
         // change it in that layout.
         super.pointerItem = this.serverListItem;
      }

      if (GameState.isNameMode()) {
         this.userField.setFocus(true);
      }

      if (GameState.compactLayout) {
         this.loginItem.setLayout(GameCanvas.halfWidth, panelY + this.panelHeight, BaseHandler.nextSprite, "");
         this.loginItem.animatedWhenIdle = true;
         this.connectItem.setPosition(GameCanvas.halfWidth, panelY + this.panelHeight - Button.defaultHeight + 8);
      }

      // The options button (command 1) starts as both the default item and the current item.
      super.defaultItem = this.registerItem;
      super.currentItem = this.registerItem;
      this.updateSelection();
      // The saved server address is stored as a single UTF string, the same format
      // saveServerAddress writes. A missing record or a read error leaves the current value
      // unchanged.
      byte[] data = GameMidlet.loadRecord("");
      if (data != null) {
         try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            GameState.savedServerAddress = dis.readUTF();
            dis.close();
         } catch (Exception e) {
         }
      }

      // bannerY is 0 only before the first screen or after clears(), so in that case the banner
      // starts at its target height.
      if (bannerY == 0) {
         bannerY = bannerTargetY;
      }
   }

   @Override
   public final void enterFrom(BaseScreen2 from) {
      this.enter();
   }

   @Override
   public final void setGameMode() {
      GameState.nextScreenId = 2;
   }

   @Override
   public final void enter() {
      if (GameScreen.commandQueue != null) {
         GameScreen.commandQueue.clear();
      }

      if (GameState.menus == null) {
         GameState.menus = new Menus();
      }

      GameState.menus.reset();
      GameScreen.world = null;
      Connection.getInstance().disconnect();
      this.mode = 0;
      this.refreshSoftKeys();
      this.panelWidth = 5;
      // Effects are kept when coming back from this screen or the main screen, and cleared when
      // arriving from any other screen.
      if (GameState.currentScreen != null && GameState.currentScreen != GameState.loginScreen && GameState.currentScreen != GameState.mainScreen) {
         clearEffects();
      }

      super.enter();
      // Set after the base enter; updateEffects consumes it once.
      pendingReset = true;
   }

   public static void clearEffects() {
      objectList.clear();
      effectList.clear();
   }

   public final void refreshSoftKeys() {
      if (this.mode == 0) {
         super.focusedItem = this.loginItem;
      } else {
         super.focusedItem = this.connectItem;
      }
   }

   @Override
   public final void handleCommand(int cmd, int param) {
      switch (cmd) {
         case 0:
            // Both fields must be non-blank after trimming, but the untrimmed text is what gets
            // sent.
            if (this.userField.getText().trim().length() > 0 && this.passField.getText().trim().length() > 0) {
               SelectableActor.selectedActorId = -1;
               this.doLogin(true, (byte)0, this.userField.getText(), this.passField.getText());
            } else {
               GameState.showMessage(Strings.emptyFieldsMsg);
            }
            break;
         case 1:
            // The options menu is rebuilt on every open, so labels reflect the current flags.
            ObjectList menu = new ObjectList();
            Log.text = "";
            Log.loadUser();
            // The saved-user entry appears only when a stored user name exists and nothing is
            // stored under "MAIN_user_pass".
            if (Log.text.length() > 0 && MathUtil.loadData("MAIN_user_pass") == null) {
               this.savedUserItem.text = Strings.savedUserLabel + " " + Log.text;
               menu.add(this.savedUserItem);
            }

            menu.add(this.serverItem);
            menu.add(this.lowGraphicItem);
            if (!GameState.compactLayout) {
               menu.add(this.serverListItem);
            }

            menu.add(this.helpItem);
            // This label reads "on" when useAltServer is false; command 18 toggles that flag.
            this.soundItem.text = Strings.offLabel + Strings.autoLoginLabel;
            if (!GameState.useAltServer) {
               this.soundItem.text = Strings.onLabel + Strings.autoLoginLabel;
            }

            menu.add(this.soundItem);
            if (GameState.compactLayout) {
               this.taithoItem.text = Strings.offLabel + Strings.taithoLabel;
               if (GameState.taithoMode) {
                  this.taithoItem.text = Strings.onLabel + Strings.taithoLabel;
               }

               menu.add(this.taithoItem);
            }

            menu.add(this.exitItem);
            // Manual address entry (command 8) and address reset (command 17) are offered only
            // while showIpEntry is set.
            if (GameScreen.showIpEntry) {
               menu.add(new Button("NHAP IP", 8, this));
               menu.add(new Button("", 17, this));
            }

            // The clear-address item (command 14) appears only when an address is saved.
            if (GameState.savedServerAddress.length() > 0) {
               menu.add(new Button("", 14, this));
            }

            GameState.menuManager.openMenu(menu, 0, Strings.registerText);
            break;
         case 2:
            if (this.mode == 0) {
               this.mode = 1;
            } else {
               this.mode = 0;
            }

            this.refreshSoftKeys();
            break;
         case 3:
            // Sends the login directly between beginWait and endWait, with no startup requests and
            // no offlineMode check.
            if (this.userField.getText().trim().length() > 0 && this.passField.getText().trim().length() > 0) {
               GameState.beginWait();
               NetSender.getInstance().login(this.userField.getText(), this.passField.getText());
               GameState.endWait();
            } else {
               GameState.showMessage(Strings.emptyFieldsMsg);
            }
            break;
         case 4:
            // Exiting needs a confirm: the confirm button carries command 5.
            GameState.showConfirm(Strings.exitTitle, new Button(Strings.exitText, 5, this), true);
            break;
         case 5:
            GameMidlet.exit();
            break;
         case 6:
            // Toggles low graphics and relabels the button. A failed save is ignored, and
            // ErrorHandler.refresh runs either way.
            GameState.lowGraphic = !GameState.lowGraphic;
            this.lowGraphicItem.text = Strings.offLabel + Strings.lowGraphicLabel;
            if (GameState.lowGraphic) {
               this.lowGraphicItem.text = Strings.onLabel + Strings.lowGraphicLabel;
            }

            try {
               MathUtil.saveData("SUB_LOWGRAPHIC", new byte[0]);
            } catch (Exception e) {
            }

            ErrorHandler.refresh();
            break;
         case 7:
            SelectableActor.selectedActorId = -1;
            // Logs in with auth type 1, empty credentials and startup requests.
            GameState.loginScreen.doLogin(true, (byte)1, "", "");
            break;
         case 8:
            // The dialog's confirm button carries command 9, which reads this dialog. Command 8
            // must therefore run before command 9.
            this.ipDialog = new TradeRequest();
            this.ipDialog.show("NHAP IP", new Button("", 9, this), false, "IP-PORT");
            GameState.activeDialog = this.ipDialog;
            break;
         case 9:
            GameState.savedServerAddress = this.ipDialog.inputBox.getText().trim();
            saveServerAddress();
            break;
         case 10:
            // Each link button carries command 11, and its param picks the link.
            ObjectList submenu = new ObjectList();
            submenu.add(new Button(Strings.homeLabel, 11, 0, this));
            submenu.add(new Button(Strings.forumLabel, 11, 1, this));
            submenu.add(new Button(Strings.facebookLabel, 11, 4, this));
            submenu.add(new Button(Strings.changePassLabel, 11, 2, this));
            submenu.add(new Button(Strings.forgotPassLabel, 11, 3, this));
            GameState.menuManager.openMenu(submenu, 2, Strings.serverListLabel);
            break;
         case 11:
            String url = "";
            // Region 1 has its own set of links and every other region shares the other set. A
            // param with no branch leaves the url empty.
            if (GameState.regionIndex == 1) {
               if (param == 0) {
                  url = "http://" + "world.example";
               } else if (param == 1) {
                  url = "http://" + "world.example";
               } else if (param == 2) {
                  url = "http://" + "world.example" + "/community/change-password.html";
               } else if (param == 3) {
                  url = "http://" + "world.example" + "/community/forgot-password.html";
               } else if (param == 4) {
                  url = "https://www.facebook.com/examplegame";
               } else if (param == 5) {
                  url = "itms-apps://itunes.apple.com/app/" + "APP_ID_1";
               }
            } else if (param == 0) {
               url = "http://" + "portal.example" + "/index.php";
            } else if (param == 1) {
               url = "http://" + "portal.example" + "/forum/game/5/main-0.html";
            } else if (param == 2) {
               url = "http://" + "portal.example" + "/forum/change-password.html";
            } else if (param == 3) {
               url = "http://" + "portal.example" + "/forum/forgot-password.html";
            } else if (param == 4) {
               url = "https://www.facebook.com/examplegame";
            } else if (param == 5) {
               url = "itms-apps://itunes.apple.com/app/" + "APP_ID_2";
            }

            GameMidlet.openUrl(url);
            break;
         case 12:
            // Presses the main screen's action button.
            GameState.mainScreen.actionButton.press();
            break;
         case 13:
            Dialog dialog = new Dialog();
            dialog.open();
            GameState.openDialog(dialog);
            break;
         case 14:
            // Clears the address and deletes its record in one step.
            GameState.savedServerAddress = "";
            GameMidlet.deleteRecord("");
            break;
         case 15:
            GameState.showConfirm(Strings.logoutTitle, new Button(Strings.yesLabel, 16, this), true);
            break;
         case 16:
            // Runs after the logout confirm: turns offlineMode off, resets the session and sends
            // the startup requests again.
            offlineMode = false;
            GameState.resetSession();
            sendStartupRequests();
            break;
         case 17:
            // With an empty address, saveServerAddress deletes the record.
            GameState.savedServerAddress = "";
            saveServerAddress();
            break;
         case 18:
            // A failed save is ignored; the flag stays toggled either way.
            GameState.useAltServer = !GameState.useAltServer;

            try {
               MathUtil.saveData("", new byte[0]);
            } catch (Exception e) {
            }
            break;
         case 19:
            // Toggles the mode and reloads colours even if saving the setting throws.
            GameState.taithoMode = !GameState.taithoMode;

            try {
               MathUtil.saveData("SUB_TAITHO", new byte[0]);
            } catch (Exception ex) {
               Exception e = ex;
               e.printStackTrace();
            }

            Colors.reload();
      }

      super.handleCommand(cmd, param);
   }

   /**
    * An empty address deletes the record. Otherwise the address is read as "host-port", e.g.
    * "host-5000" shows host then "PORT:5000", and a value with no dash shows an empty port. The
    * full string is stored as UTF.
    */
   private static void saveServerAddress() {
      if (GameState.savedServerAddress.length() == 0) {
         GameMidlet.deleteRecord("");
      } else {
         String[] parts = FontSet.split(GameState.savedServerAddress, "-");
         GameState.showMessage("" + parts[0] + "\nPORT:" + (parts.length > 1 ? parts[1] : ""));
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         DataOutputStream dos = new DataOutputStream(baos);

         try {
            dos.writeUTF(GameState.savedServerAddress);
            GameMidlet.saveRecord("", baos.toByteArray());
            dos.close();
         } catch (Exception e) {
         }
      }
   }

   @Override
   public final void paint(Painter g) {
      try {
         if (GameState.menus != null) {
            GameState.menus.drawBack(g);
            GameState.menus.drawMid(g);
            GameState.menus.drawFront(g);
         }
      } catch (Exception e) {
      }

      drawEffects(g);
      BaseScreen.drawFrame(g, GameCanvas.halfWidth - this.panelWidth / 2, panelY, this.panelWidth, this.panelHeight, 0);
      GameState.renderOverlay(g);
      drawBanner(g, GameCanvas.halfWidth);
      FontSet.mainFont.drawText(g, "", GameCanvas.screenWidth - 2, 2 + GameScreen.bannerOffset, 1);
      FontSet.mainFont.drawText(g, "", GameCanvas.screenWidth - 2, 4 + GameScreen.bannerOffset + GameState.footerOffset / 2, 1);
      FontSet.mainFont.drawText(g, "Mod by Le Minh Hoa", GameCanvas.screenWidth - 2, 12 + GameScreen.bannerOffset + GameState.footerOffset / 2, 1);
      FontSet.mainFont.drawText(g, "https://www.facebook.com/leminhhoa", GameCanvas.screenWidth - 2, 20 + GameScreen.bannerOffset + GameState.footerOffset / 2, 1);
      GameState.renderOverlay(g);
      g.setClipRect(GameCanvas.halfWidth - this.panelWidth / 2, 0, this.panelWidth, GameCanvas.screenHeight);
      // The second argument is true once the panel's left edge lies left of the box, i.e. once the
      // panel is wide enough to show it.
      this.userField.draw(g, GameCanvas.halfWidth - this.panelWidth / 2 < this.userField.boxX);
      g.setClipRect(GameCanvas.halfWidth - this.panelWidth / 2, 0, this.panelWidth, GameCanvas.screenHeight);
      this.passField.draw(g, GameCanvas.halfWidth - this.panelWidth / 2 < this.passField.boxX);
      GameState.renderOverlay(g);
      // Runs only while the offset is still 0, so the shift is set once.
      if (this.optionCount > 2 && scrollOffset == 0) {
         scrollOffset = -15 * this.optionCount;
      }

      if (this.panelState == 2) {
         // The open list is one box-height per row, e.g. 3 rows of height 20 give 3 * 20 - 1 = 59.
         BaseHandler.drawPanel(g, this.passField.boxX, this.passField.boxY + this.fieldGap + scrollOffset, this.passField.boxWidth, this.passField.boxHeight * this.optionCount - 1, (byte)0, 0);

         for (int i = 0; i < this.optionCount; i++) {
            // Separator lines go between rows, not above the first.
            if (i > 0) {
               g.setColors(-4167672);
               g.drawRect(this.passField.boxX + 6, this.passField.boxY + this.fieldGap + i * this.passField.boxHeight - 1 + scrollOffset, this.passField.boxWidth - 12, 1);
            }

            // The selected row is highlighted only in name mode.
            if (GameState.isNameMode() && i == GameState.selectedRow) {
               g.setColors(-2582464);
               g.fillRect(this.passField.boxX + 3, this.passField.boxY + this.fieldGap + GameState.selectedRow * this.passField.boxHeight + 3 + scrollOffset, this.passField.boxWidth - 4, this.passField.boxHeight - 6);
            }

            String name = Strings.charPrefix + " " + GameState.charNames[GameState.regionIndex][i];
            // The animated spinner goes beside the last row, and only when there is more than one
            // row.
            if (i > 0 && i == GameState.charNames[GameState.regionIndex].length - 1) {
               int w = FontSet.textRenderer.measure(name);
               BaseHandler.spinnerSprite.drawFrame(
                  GameState.frameCounter / 5 % BaseHandler.spinnerSprite.frameCount,
                  this.passField.boxX + 4 + w + 16,
                  this.passField.boxY + this.passField.boxHeight - 16 + this.fieldGap + i * this.passField.boxHeight - this.optionOffset + 4 + scrollOffset,
                  0,
                  3,
                  g
               );
            }

            FontSet.textRenderer
               .drawText(g, name, this.passField.boxX + 4, this.passField.boxY + this.passField.boxHeight - 16 + this.fieldGap + i * this.passField.boxHeight - this.optionOffset + scrollOffset, 0);
         }
      } else {
         // The closed box shows only the selected row. The last argument is 0 while the drop-down
         // is selected (-2) and 1 otherwise.
         BaseHandler.drawPanel(g, this.passField.boxX, this.passField.boxY + this.fieldGap, this.passField.boxWidth, this.passField.boxHeight, (byte)0, this.panelState != -2 ? 1 : 0);
         FontSet.textRenderer
            .drawText(
               g,
               Strings.charPrefix + " " + GameState.charNames[GameState.regionIndex][GameState.selectedRow],
               this.passField.boxX + 4,
               this.passField.boxY + this.passField.boxHeight - 16 + this.fieldGap - this.optionOffset,
               0
            );
         // The arrow image's source row is 0 while selected (-2) and 10 otherwise.
         g.drawImage(
            BaseHandler.arrowImage,
            0,
            (this.panelState == -2 ? 0 : 1) * 10,
            15,
            10,
            0,
            this.passField.boxX + this.passField.boxWidth - 12,
            this.passField.boxY + this.fieldGap + this.passField.boxHeight / 2,
            3
         );
      }

      // While the drop-down is selected or open, the cursor and the base screen's buttons are not
      // drawn.
      if (this.panelState != 2 && this.panelState != -2) {
         if (GameState.compactLayout && !GameState.lowGraphic) {
            BaseHandler.cursorSprite.drawFrame(flickerState, this.loginItem.posX, this.loginItem.posY, 0, 3, g);
         }

         super.paint(g);
      }
   }

   /**
    * Loads the banner resources the first time. For region 0, with full graphics and no login, it
    * overlays a marker for one of the first three rows. Screens at least 240 tall use markerSprite
    * frame selectedRow; shorter screens use rowMarker frame selectedRow + 1.
    */
   public static void drawBanner(Painter g, int left) {
      if (BaseHandler.bannerImage == null) {
         ErrorHandler.ensureLoaded();
      }

      g.drawImage(BaseHandler.bannerImage, left, bannerY, 3);
      if (GameState.regionIndex == 0 && !GameState.lowGraphic && !GameState.isLoggedIn() && GameState.selectedRow <= 2) {
         if (GameCanvas.screenHeight >= 240) {
            BaseHandler.markerSprite.drawFrame(GameState.selectedRow, left + 35, bannerY + 20, 0, 3, g);
         } else {
            Colors.rowMarker.drawFrame(GameState.selectedRow + 1, left + 34, bannerY + 17, 0, 3, g);
         }
      }
   }

   /**
    * Moves bannerY 2 pixels toward limit without passing it, e.g. from 50 to limit 45: 48, 46,
    * then 45.
    */
   public static void approachBannerY(int limit) {
      if (bannerY > limit) {
         bannerY -= 2;
         if (bannerY < limit) {
            bannerY = limit;
         }
      } else if (bannerY < limit) {
         bannerY += 2;
         if (bannerY > limit) {
            bannerY = limit;
         }
      }
   }

   /**
    * Objects are sorted before drawing, and effects are drawn after them so they appear on top.
    * lastDrawX records where each object was drawn this frame.
    */
   public static void drawEffects(Painter g) {
      MathUtil.sortMonsters(objectList);

      for (int i = 0; i < objectList.size(); i++) {
         Enemy a = (Enemy)objectList.get(i);
         a.draw(g);
         a.lastDrawX = a.currentX;
      }

      for (int i = 0; i < effectList.size(); i++) {
         Actor eff = (Actor)effectList.get(i);
         eff.draw(g);
      }
   }

   /**
    * Ticks every object and effect and removes finished ones.
    */
   public static void updateEffects() {
      for (int i = 0; i < objectList.size(); i++) {
         Enemy a = (Enemy)objectList.get(i);
         a.tick();
         if (a.removed) {
            objectList.remove(a);
            // Steps the index back so the element that moved into the removed slot is not skipped.
            i--;
         }
      }

      for (int ix = 0; ix < effectList.size(); ix++) {
         Actor ex = (Actor)effectList.get(ix);
         ex.update();
         if (ex.expired) {
            effectList.remove(ex);
            ix--;
         }
      }

      if (MathUtil.randomBelow(20) == 0 && objectList.size() < GameCanvas.screenWidth / 80) {
         int spawnSlot = 0;
      }

      if (pendingReset) {
         pendingReset = false;

         for (int i = 0; i < 3; i++) {
            int step = 1;
         }
      }
   }

   @Override
   public final void onLeave() {
      approachBannerY(panelY / 2);
      updateFlicker();
      if (this.panelWidth < this.panelMaxWidth) {
         this.panelWidth = this.panelWidth + this.panelStep;
         if (this.panelWidth > this.panelMaxWidth) {
            this.panelWidth = this.panelMaxWidth;
            // The step is reset to 15 once the panel reaches full width; it is used again only if
            // the panel becomes narrower than the maximum.
            this.panelStep = 15;
         }

         if (this.panelStep < 100) {
            this.panelStep = this.panelStep + 15;
            if (this.panelStep > 100) {
               this.panelStep = 100;
            }
         }
      }

      if (GameState.menus != null) {
         GameState.menus.update();
      }

      this.userField.update();
      this.passField.update();
      updateEffects();
      // Every 100th frame while the notice is showing, a message menu opens unless the active
      // dialog's stage is 9.
      if (Notice.showing && GameState.frameCounter % 100 == 0) {
         if (GameState.activeDialog == null || ((InputPopup)GameState.activeDialog).stage != 9) {
            String msg = Strings.defaultMessage;
            // A pending message is used only if longer than 10 characters, and is emptied so it is
            // shown once.
            if (GameState.pendingMessage != null && GameState.pendingMessage.length() > 10) {
               msg = GameState.pendingMessage;
               GameState.pendingMessage = "";
            }

            ObjectList popupMenu = new ObjectList();
            popupMenu.add(GameScreen.menuTarget);
            popupMenu.add(GameState.localPlayer.avatarItem);
            GameState.showMenu(msg, popupMenu, false);
         }
      }
   }

   public static void updateFlicker() {
      // The random draw happens every call, before the timer check, so both can change the frame
      // in the same call.
      int chance = MathUtil.randomBelow(20);
      // Every 40 calls without a random change, the frame is forced to 1 and the timer restarts.
      if (flickerTimer < 40 && ++flickerTimer == 40) {
         if (flickerState != 1) {
            flickerState = 1;
         }

         flickerTimer = 0;
      }

      if (chance == 0) {
         // A 1-in-20 chance flips between frame 1 and a randomly chosen frame 0 or 2, and restarts
         // the timer.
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

   @Override
   public final void handleKeys() {
      if (this.panelState == -2) {
         if (GameState.keyDown[5]) {
            this.panelState = 2;
            // The key is marked used and cleared so the same press is not handled again this
            // frame.
            GameState.markKeyUsed(5);
            GameState.clearKey(5);
         }
      } else if (this.panelState == 2 && GameState.keyDown[5]) {
         this.panelState = -2;
         GameState.markKeyUsed(5);
         GameState.clearKey(5);
      }

      if (GameState.keyDown[8]) {
         if (this.panelState == 2) {
            if (GameState.selectedRow < this.optionCount - 1) {
               this.selectOption(GameState.selectedRow + 1);
            }
         } else if (this.panelState == -2) {
            if (GameState.isNameMode()) {
               this.userField.setFocus(true);
            }

            this.passField.setFocus(false);
            this.panelState = 0;
         } else if (this.userField.hasFocus()) {
            this.userField.setFocus(false);
            if (GameState.isNameMode()) {
               this.passField.setFocus(true);
            }
         } else if (this.passField.hasFocus()) {
            this.userField.setFocus(false);
            this.passField.setFocus(false);
            this.panelState = -2;
         }

         GameState.clearKey(8);
         // Refreshes the pointer item to match the field that now has focus.
         this.updateSelection();
      } else if (GameState.keyDown[2]) {
         if (this.panelState == 2) {
            if (GameState.selectedRow > 0) {
               this.selectOption(GameState.selectedRow - 1);
            }
         } else if (this.panelState == -2) {
            this.userField.setFocus(false);
            if (GameState.isNameMode()) {
               this.passField.setFocus(true);
            }

            this.panelState = 0;
         } else if (this.userField.hasFocus()) {
            this.userField.setFocus(false);
            this.passField.setFocus(false);
            this.panelState = -2;
         } else if (this.passField.hasFocus()) {
            if (GameState.isNameMode()) {
               this.userField.setFocus(true);
            }

            this.passField.setFocus(false);
         }

         GameState.clearKey(2);
         this.updateSelection();
      }

      super.handleKeys();
      this.updateInputState();
   }

   @Override
   public final void handlePointer() {
      if (this.panelState == 2) {
         for (int i = 0; i < this.optionCount; i++) {
            if (GameState.hitTest(
               this.passField.boxX,
               this.passField.boxY + this.fieldGap + i * this.passField.boxHeight + scrollOffset,
               this.passField.boxWidth,
               this.passField.boxHeight
            )) {
               this.selectOption(i);
               this.panelState = -1;
               GameState.inputConsumed = false;
            }
         }

         if (GameState.hitTest(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight)) {
            this.panelState = -1;
            GameState.inputConsumed = false;
         }
      } else if (GameState.hitTest(this.passField.boxX, this.passField.boxY + this.fieldGap, this.passField.boxWidth, this.passField.boxHeight)) {
         this.panelState = 2;
         GameState.inputConsumed = false;
      }

      super.handlePointer();
      this.userField.handlePointer();
      this.passField.handlePointer();
   }

   /**
    * Out-of-range indexes are ignored. Picking a row drops any live connection.
    */
   private void selectOption(int idx) {
      if (idx >= 0 && idx < this.optionCount) {
         GameState.selectedRow = idx;
         if (Connection.getInstance().isConnected()) {
            Connection.getInstance().disconnect();
         }
      }
   }

   /**
    * Optionally sends the startup requests first. Then, when offlineMode is false, it aborts the
    * sender and shows the not-connected status. Only when offlineMode is true does it send the
    * credentials with the auth type, show the connecting status and, for auth types 0 and up, set
    * the player phase to 3.
    */
   public final void doLogin(boolean sendConfig, byte authType, String username, String password) {
      GameState.beginWait();
      if (sendConfig) {
         sendStartupRequests();
      }

      if (!offlineMode) {
         NetSender.getInstance().abort();
         GameState.showStatus(Strings.notConnectedMsg, false);
      } else {
         NetSender.getInstance().loginWithMode(username, password, authType);
         GameState.showStatus(Strings.connectingMsg, true);
         if (authType >= 0) {
            Player.phase = 3;
         }
      }
   }

   /**
    * Scrolls whichever text field has focus; if neither has focus, nothing happens.
    */
   public final void onUpdate(int deltaY) {
      if (this.userField.hasFocus()) {
         this.userField.scrollBy(deltaY);
      } else if (this.passField.hasFocus()) {
         this.passField.scrollBy(deltaY);
      }
   }

   /**
    * Five requests are always sent. The rest depend on cached state, e.g. request 13 only while no
    * format is cached and request 17 only while the last sync time is 0.
    */
   private static void sendStartupRequests() {
      NetSender.getInstance().request((byte)4);
      NetSender.getInstance().request((byte)10);
      NetSender.getInstance().request((byte)8);
      NetSender.getInstance().request((byte)21);
      NetSender.getInstance().request((byte)30);
      if (!NetSender.needsUpdate) {
         NetSender.getInstance().request((byte)26);
      }

      if (!NetSender.needsRetry) {
         NetSender.getInstance().request((byte)11);
      }

      if (Format.cachedFormat == null) {
         NetSender.getInstance().request((byte)13);
      }

      if (BaseScreen.current == null) {
         NetSender.getInstance().request((byte)19);
      }

      if (GameState.lastSyncTime == 0L) {
         NetSender.getInstance().request((byte)17);
      }
   }

   /**
    * Outside compact layout, the pointer item follows the focused field. If neither field has
    * focus, the pointer item is left as it was.
    */
   private void updateSelection() {
      if (!GameState.compactLayout) {
         if (this.userField.hasFocus()) {
            super.pointerItem = this.userField.focusTarget;
         } else if (this.passField.hasFocus()) {
            super.pointerItem = this.passField.focusTarget;
         }
      }
   }

   public static void addEffect(short type, int x, int y, int delay, byte amount, Enemy target) {
      // x is narrowed to a byte, so values outside -128..127 wrap, e.g. 200 becomes -56.
      BurstEffect effect = new BurstEffect(type, (byte)x, y, delay, amount, target);
      effectList.add(effect);
   }

   /**
    * Resets the statics and nulls both effect lists and the help button; cinitclone must run
    * before the effect methods are used again.
    */
   public static void clears() {
      offlineMode = false;
      helpItem = null;
      panelY = 0;
      effectList = null;
      objectList = null;
      pendingReset = false;
      frozen = false;
      bannerY = 0;
      bannerTargetY = 0;
      scrollOffset = 0;
      flickerState = 0;
      flickerTimer = 0;
      pendingCode = 0;
   }
}
