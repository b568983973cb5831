/*
 * Builds and runs one step of an on-screen tutorial. Each step is a text box plus an optional
 * animated pointing hand, chosen by step id and substep. The constructor looks up the text, places
 * the box next to chat-box anchors, shop-panel rows, an enemy sprite or the bottom centre of the
 * screen, and often records the next step in GameScreen.nextStep before calling Logger.flush. Each
 * tick, update lets the step advance once no modal, pending dialog or blocking overlay is in the
 * way. advance then dispatches the follow-up event and marks the step finished. onResume reads
 * GameScreen.nextStep to start the tutorial again at the saved step.
 */
package game.ui;

/**
 * One tutorial step: a dialog, hint box or pointer, driven by update and draw and closed by
 * setting finished.
 */
public final class TutorialStep extends BasePacketHandler {
   /**
    * Reference point the box is anchored to; for most steps it is also where the hand starts.
    */
   private int posX;
   private int posY;
   private int textWidth;
   private int textHeight;
   private int stepId;
   private int substep;
   /**
    * Top-left corner of the text box, worked out from posX and posY by the anchor rules at the end
    * of the constructor.
    */
   private int drawX;
   private int drawY;
   /**
    * Placement code: 0 top-left, 1 top-right, 33 bottom-centre, 3 centre, -1 bottom-right, 2
    * bottom-left of the box at (posX, posY).
    */
   private int anchor;
   private String text;
   /**
    * Text wrapped to textWidth; draw shows no box while this is null.
    */
   private String[] lines;
   public boolean active;
   /**
    * Once set, advance does nothing more; steps 0, 17 and 18 set it in the constructor, so they
    * never advance.
    */
   public boolean finished;
   /**
    * Set only by step 8, when an enemy in a matching state was found to point at.
    */
   public boolean targetFound;
   private Button dialogButton;
   private Fonts font;
   /**
    * Animated pointer; its start position and velocity are saved so update can replay the motion.
    */
   private Bullet hand;
   private TextBox2 textRenderer = new TextBox2();

   /**
    * Fills in text, position, anchor and hand for the given step id, then wraps the text and works
    * out the box corner. Unknown ids leave text null, so no box is drawn.
    */
   public TutorialStep(int stepId, int substep) {
      this.stepId = stepId;
      this.substep = substep;
      this.active = true;
      this.textWidth = 100;
      this.font = Fonts.defaultFont;
      switch(stepId) {
      case 0:
         this.dialogButton = new Button(Strings.startLabel, 2, this);
         // Step 0 is a modal dialog with one button, so it is finished at once; its outcome
         // reaches onChoice.
         GameState.showDialog(Strings.labels[0], this.dialogButton, false);
         this.finished = true;
         break;
      case 1:
         this.text = Strings.labels[2];
         this.posX = 100;
         this.posY = 5;
         this.anchor = 0;
         this.setHand(this.posX, this.posY + 20, 0);
         // Stores this step as the resume point; onResume reads this value.
         GameScreen.nextStep = stepId;
         Logger.flush();
         break;
      case 2:
         TutorialStep chatStep = this;
         if(this.substep == 0) {
            chatStep.text = Strings.labels[3];
         } else if(chatStep.substep == 1) {
            if(GameState.touchMode) {
               chatStep.text = Strings.labels[5];
            } else {
               chatStep.text = Strings.labels[4];
            }
         }

         // Wraps the text early because the touch-mode hand below is placed under the box and
         // needs textHeight; the common block after the switch wraps it again.
         chatStep.lines = chatStep.font.wrap(chatStep.text, chatStep.textWidth);
         chatStep.textHeight = chatStep.lines.length * GameState.lineHeight;
         if(GameState.touchMode && ChatBox.layout != 1) {
            chatStep.posX = ChatBox.grid[1][0];
            chatStep.posY = ChatBox.grid[1][1] - 30;
            chatStep.anchor = 1;
            chatStep.setHand(chatStep.posX, chatStep.posY + chatStep.textHeight, 5);
         } else {
            chatStep.posX = ChatBox.grid[2][0];
            chatStep.posY = ChatBox.grid[2][1] - 30;
            chatStep.anchor = 33;
            chatStep.setHand(chatStep.posX, chatStep.posY, 5);
         }

         GameScreen.nextStep = chatStep.stepId;
         Logger.flush();
         break;
      case 3:
         TutorialStep layoutStep = this;
         if(GameState.touchMode) {
            if(ChatBox.layout == 1) {
               layoutStep.text = Strings.labels[8];
               layoutStep.posX = GameView.halfWidth;
               // Bottom-centre spot shared by many steps: two margins above the bottom edge, with
               // anchor 33 putting the box just above it.
               layoutStep.posY = GameView.screenHeight - (GameState.margin << 1);
               layoutStep.anchor = 33;
            } else {
               layoutStep.text = Strings.labels[7];
               layoutStep.posX = ChatBox.chatX + 15;
               layoutStep.posY = ChatBox.chatY - 45;
               layoutStep.anchor = 0;
               // Same early wrap as in step 2, because the hand sits at posY + textHeight, just
               // under the box.
               layoutStep.lines = layoutStep.font.wrap(layoutStep.text, layoutStep.textWidth);
               layoutStep.textHeight = layoutStep.lines.length * GameState.lineHeight;
               layoutStep.setHand(layoutStep.posX, layoutStep.posY + layoutStep.textHeight, 3);
            }
         } else {
            layoutStep.text = Strings.labels[6];
            layoutStep.posX = GameView.halfWidth;
            layoutStep.posY = GameView.screenHeight - (GameState.margin << 1);
            layoutStep.anchor = 33;
         }

         GameScreen.nextStep = layoutStep.stepId;
         Logger.flush();
         break;
      case 4:
         if(GameState.touchMode) {
            if(ChatBox.layout == 1) {
               this.text = Strings.labels[8];
               this.posX = GameView.halfWidth;
               this.posY = GameView.screenHeight - (GameState.margin << 1);
               this.anchor = 33;
            } else {
               this.text = Strings.labels[10];
               this.posX = ChatBox.anchors[3][0] - 15;
               this.posY = ChatBox.anchors[3][1];
               this.anchor = 1;
               this.setHand(this.posX, this.posY + 20, 1);
            }
         } else {
            this.text = Strings.labels[9];
            this.posX = GameView.halfWidth;
            this.posY = GameView.screenHeight - (GameState.margin << 1);
            this.anchor = 33;
         }

         GameScreen.nextStep = stepId;
         Logger.flush();
         break;
      case 5:
         if(GameState.touchMode) {
            this.text = Strings.labels[18];
            this.posX = ChatBox.anchors[2][0] - 15;
            this.posY = ChatBox.anchors[2][1] + 20;
            // Anchor -1 puts the box up and to the left of the point, and the hand starts 5 pixels
            // above it.
            this.anchor = -1;
            this.setHand(this.posX, this.posY - 5, 1);
         } else {
            this.text = Strings.labels[17];
            this.posX = GameView.halfWidth;
            this.posY = GameView.screenHeight - (GameState.margin << 1);
            this.anchor = 33;
         }

         GameScreen.nextStep = stepId;
         Logger.flush();
         break;
      case 6:
         if(GameState.touchMode) {
            this.text = Strings.labels[13];
            this.posX = ChatBox.anchors[1][0] + 35;
            this.posY = ChatBox.anchors[1][1];
            this.anchor = 0;
            this.setHand(this.posX, this.posY + 15, 0);
         } else {
            this.text = Strings.labels[12];
            this.posX = GameView.halfWidth;
            this.posY = GameView.screenHeight - (GameState.margin << 1);
            this.anchor = 33;
         }

         GameScreen.nextStep = stepId;
         Logger.flush();
         break;
      case 7:
         if(GameState.touchMode) {
            this.text = Strings.labels[15];
            this.posX = ChatBox.boxX + 35;
            this.posY = ChatBox.boxY;
            this.anchor = 0;
            this.setHand(this.posX, this.posY + 15, 0);
         } else {
            this.text = Strings.labels[14];
            this.posX = ChatBox.boxX + 35;
            this.posY = ChatBox.boxY;
            this.anchor = 0;
            this.setHand(this.posX, this.posY + 15, 0);
         }

         GameScreen.nextStep = stepId;
         Logger.flush();
         break;
      case 8:
         if(GameState.touchMode) {
            this.text = Strings.labels[20];
         } else {
            this.text = Strings.labels[19];
         }

         // Points at the first player whose state is 3, 4 or 7. With no match, position stays (0,
         // 0) with anchor 0, no hand is set and targetFound stays false.
         for(int index = 0; index < GameScreen.players.size(); ++index) {
            Enemy enemy;
            if((enemy = (Enemy)GameScreen.players.get(index)).state == 3 || enemy.state == 4 || enemy.state == 7) {
               this.posX = enemy.spriteX;
               this.posY = enemy.spriteY - 40;
               this.anchor = 33;
               this.setHand(this.posX, this.posY, 3);
               this.targetFound = true;
               break;
            }
         }

         // Unlike the steps before it, step 8 records step 9 as the resume point instead of
         // itself.
         GameScreen.nextStep = 9;
         Logger.flush();
         break;
      case 9:
         if(GameState.touchMode) {
            this.text = Strings.labels[22];
            this.posX = 100;
            this.posY = 5;
            this.anchor = 0;
            this.setHand(this.posX, this.posY + 20, 0);
         } else {
            this.text = Strings.labels[21];
            this.posX = 20;
            this.posY = GameView.screenHeight - 30;
            this.anchor = 2;
            this.setHand(this.posX, this.posY, 3);
         }

         GameScreen.nextStep = 10;
         Logger.flush();
         break;
      case 10:
         this.posX = GameView.halfWidth;
         this.posY = GameView.screenHeight - (GameState.margin << 1);
         this.anchor = 33;
         if(substep == 0) {
            this.textWidth = 140;
            this.text = Strings.labels[23];
            GameScreen.nextStep = 10;
            Logger.flush();
            // The hand points at shop row 0. Steps 11, 12, 15, 14/2 and 16 add panelHeight times
            // 1, 2, 3, 4 and 5, the same k they store in mainScreen.subIndex.
            this.setHand(Counters.panelX + 22 + 20, Counters.panelY + 36, 0);
         } else if(substep == 1) {
            this.text = Strings.labels[24];
            // Left edge of the inventory grid, centred in the panel. Each slot is one cellSize
            // square, numbered row by row across ShopPanel.columns.
            int gridX = Counters.panelX + Counters.panelWidth / 2 - Counters.cellSize * ShopPanel.columns / 2 + 10;
            int gridY = Counters.panelY + 32;

            for(int slot = 0; slot < Player.inventory.size(); ++slot) {
               GameItem item;
               if((item = (GameItem)Player.inventory.get(slot)).itemType == 4) {
                  // Targets the first item of type 4. With 4 columns and cellSize 24, slot 5 is
                  // column 1, row 1, so the hand sits at gridX + 24 + 12 + 14 = gridX + 50 and
                  // gridY + 36.
                  this.setHand(gridX + slot % ShopPanel.columns * Counters.cellSize + Counters.cellSize / 2 + 14, gridY + slot / ShopPanel.columns * Counters.cellSize + Counters.cellSize / 2, 10);
                  break;
               }
            }
         }
         break;
      case 11:
         this.posX = GameView.halfWidth;
         this.posY = GameView.screenHeight - (GameState.margin << 1);
         this.anchor = 33;
         this.textWidth = 140;
         if(substep == 0) {
            // Only when the main screen is showing does it switch to page 1 and reload the shop
            // items, so the panel matches the hand.
            if(GameState.currentScreen == GameState.mainScreen) {
               GameState.mainScreen.subIndex = 1;
               GameState.mainScreen.refresh();
               GameState.mainScreen.shop.reloadItems();
            }

            this.text = Strings.labels[25];
            this.setHand(Counters.panelX + 22 + 20, Counters.panelY + 36 + Counters.panelHeight, 0);
         } else if(substep == 1) {
            this.text = Strings.labels[26];
            this.setHand(ItemGridMenu2.slotPositions[1][0] + 20 + 12, ItemGridMenu2.slotPositions[1][1] + 12, 10);
         } else if(substep == 2) {
            this.text = Strings.labels[27];
         }
         break;
      case 12:
         this.posX = GameView.halfWidth;
         this.posY = GameView.screenHeight - (GameState.margin << 1);
         this.anchor = 33;
         if(substep == 0) {
            this.textWidth = 140;
            this.text = Strings.labels[36];
            // Row k = 2 (panelHeight << 1); with panelHeight 30 the hand is at panelY + 96.
            this.setHand(Counters.panelX + 22 + 20, Counters.panelY + 36 + (Counters.panelHeight << 1), 0);
            if(GameState.currentScreen == GameState.mainScreen) {
               GameState.mainScreen.subIndex = 2;
               GameState.mainScreen.refresh();
               GameState.mainScreen.shop.reloadItems();
            }
            break;
         }

         if(substep == 1) {
            this.textWidth = 140;
            this.text = Strings.labels[37];
            // Hand over the first quarter of the inner panel. With panelWidth 150: 75 - 40 + 10 +
            // 32, so 77 pixels right of panelX. Substep 2 uses three quarters: 75 - 40 + 10 + 96 =
            // 141.
            this.setHand(Counters.panelX + Counters.panelWidth / 2 - (Counters.panelWidth - 70) / 2 + 10 + (Counters.panelWidth - 22) / 4, Counters.panelY + 20, 0);
            break;
         }

         if(substep == 2) {
            this.textWidth = 140;
            this.text = Strings.labels[38];
            this.setHand(Counters.panelX + Counters.panelWidth / 2 - (Counters.panelWidth - 70) / 2 + 10 + (Counters.panelWidth - 22) / 4 * 3, Counters.panelY + 20, 0);
            if(GameState.currentScreen == GameState.mainScreen) {
               // Leaving substep 2 closes the shop when the main screen is showing.
               GameState.mainScreen.shop.close();
            }
            break;
         }

         if(substep == 3) {
            this.textWidth = 140;
            this.text = Strings.labels[39];
         }
         break;
      case 13:
         this.posX = GameView.halfWidth;
         this.posY = GameView.screenHeight - (GameState.margin << 1);
         this.anchor = 33;
         this.textWidth = 140;
         this.text = Strings.labels[32];
         break;
      case 14:
         this.posX = GameView.halfWidth;
         this.posY = GameView.screenHeight - (GameState.margin << 1);
         this.anchor = 33;
         if(substep == 0) {
            this.textWidth = 140;
            this.text = Strings.labels[28];
            GameScreen.nextStep = 14;
            Logger.flush();
         } else if(substep == 1) {
            this.text = Strings.labels[29];
            this.posX = 100;
            this.posY = 5;
            this.anchor = 0;
            this.setHand(this.posX, this.posY + 20, 0);
         } else if(substep == 2) {
            this.text = Strings.labels[30];
            this.setHand(Counters.panelX + 22 + 20, Counters.panelY + 36 + (Counters.panelHeight << 2), 0);
         } else if(substep == 3) {
            this.text = Strings.labels[31];
         }
         break;
      case 15:
         this.posX = GameView.halfWidth;
         this.posY = GameView.screenHeight - (GameState.margin << 1);
         this.anchor = 33;
         if(substep == 0) {
            this.textWidth = 140;
            this.text = Strings.labels[33];
            this.setHand(Counters.panelX + 22 + 20, Counters.panelY + 36 + Counters.panelHeight * 3, 0);
            if(GameState.currentScreen == GameState.mainScreen) {
               GameState.mainScreen.subIndex = 3;
               GameState.mainScreen.refresh();
               GameState.mainScreen.shop.reloadItems();
            }
            break;
         }

         if(substep == 1) {
            this.textWidth = 140;
            this.text = Strings.labels[34];
            this.setHand(Counters.panelX + Counters.panelWidth / 2 - (Counters.panelWidth - 70) / 2 + 10 + 40 + 20, Counters.panelY + 32 + 24, 0);
         }
         break;
      case 16:
         this.posX = GameView.halfWidth;
         this.posY = GameView.screenHeight - (GameState.margin << 1);
         this.anchor = 33;
         // Step 16 stores 17 as the resume point for both substeps.
         GameScreen.nextStep = 17;
         Logger.flush();
         if(substep == 0) {
            if(!GameState.touchMode) {
               this.textWidth = 140;
               this.text = Strings.labels[40];
               this.setHand(Counters.panelX + 22 + 20, Counters.panelY + 36 + Counters.panelHeight * 5, 0);
               if(GameState.currentScreen == GameState.mainScreen) {
                  GameState.mainScreen.subIndex = 5;
                  GameState.mainScreen.refresh();
                  GameState.mainScreen.shop.reloadItems();
               }
            } else {
               // In touch mode substep 0 has nothing to show and is finished at once; substep 1
               // does the same in key mode.
               this.finished = true;
            }
         } else if(substep == 1) {
            if(GameState.touchMode) {
               this.textWidth = 140;
               this.text = Strings.labels[41];
               this.anchor = 0;
               this.posX = ChatBox.anchors[4][0] + 35;
               this.posY = ChatBox.anchors[4][1] + 35;
               this.setHand(this.posX, this.posY, 0);
            } else {
               this.finished = true;
            }
         }
         break;
      case 17:
         this.finished = true;
         break;
      case 18:
         ObjectList options;
         (options = new ObjectList()).add(new Button(Strings.yesLabel, 1, 1, this));
         options.add(new Button(Strings.noLabel, 1, 0, this));
         GameState.showDialog(Strings.labels[1], options, false);
         this.finished = true;
         break;
      case 19:
         this.textWidth = 140;
         this.posX = GameView.halfWidth;
         this.posY = GameView.screenHeight - (GameState.margin << 1);
         this.anchor = 33;
         this.text = Strings.labels[42];
         break;
      case 20:
         this.textWidth = 140;
         this.posX = GameView.halfWidth;
         this.posY = GameView.screenHeight - (GameState.margin << 1);
         this.anchor = 33;
         this.text = Strings.labels[43];
         break;
      case 21:
         this.textWidth = 140;
         this.posX = GameView.halfWidth;
         this.posY = GameView.screenHeight - (GameState.margin << 1);
         this.anchor = 33;
         this.text = Strings.labels[44];
      }

      // Every step that sets text gets its lines and height here, so textHeight is ready before
      // the box is placed.
      if(this.text != null) {
         this.lines = this.font.wrap(this.text, this.textWidth);
         this.textHeight = this.lines.length * GameState.lineHeight;
      }

      // Place the text box relative to (posX, posY) according to the anchor mode
      if(this.anchor == 0) {
         this.drawX = this.posX;
         this.drawY = this.posY;
      } else if(this.anchor == 1) {
         this.drawX = this.posX - this.textWidth;
         this.drawY = this.posY;
      } else if(this.anchor == 33) {
         this.drawX = this.posX - this.textWidth / 2;
         this.drawY = this.posY - this.textHeight;
      } else if(this.anchor == 3) {
         this.drawX = this.posX - this.textWidth / 2;
         this.drawY = this.posY - this.textHeight / 2;
      } else if(this.anchor == -1) {
         this.drawX = this.posX - this.textWidth;
         this.drawY = this.posY - this.textHeight;
      } else if(this.anchor == 2) {
         this.drawX = this.posX;
         this.drawY = this.posY - this.textHeight;
      }

      if(this.text != null) {
         // The text starts 3 pixels inside the box, the same padding draw adds to the box width.
         this.textRenderer.setText(this.text, 0, this.drawX + 3, this.drawY + 3, this.textWidth, this.font);
      }

      GameState.requestRedraw();
   }

   /**
    * Handles button choices from this step's dialogs, then passes every choice on to the
    * superclass.
    */
   public final void onChoice(int action, int value) {
      switch(action) {
      case 0:
         ObjectList options;
         (options = new ObjectList()).add(new Button(Strings.yesLabel, 1, 1, this));
         options.add(new Button(Strings.noLabel, 1, 0, this));
         GameState.showDialog(Strings.labels[1], options, false);
         break;
      case 1:
         GameState.closeDialog();
         // Value 1 accepts: the resume point becomes 2 and event 1 is sent. Any other value stores
         // -1, so onResume does nothing later.
         if(value == 1) {
            GameScreen.nextStep = 2;
            GameScreen.dispatchEvent(1, 0);
         } else {
            GameScreen.nextStep = -1;
         }

         Logger.flush();
         break;
      case 2:
         // Action 2 saves 18 as the resume point, then closes the Network2 connection after the
         // flush.
         GameState.closeDialog();
         GameScreen.nextStep = 18;
         Logger.flush();
         Network2.getInstance().close();
      }

      super.onChoice(action, value);
   }

   /**
    * Draws the box and its text, then the hand frame chosen by hand.imageIndex.
    */
   public final void draw(ScreenCanvas canvas) {
      if(this.lines != null) {
         drawBox(canvas, this.drawX, this.drawY, this.textWidth + 3, this.textHeight, (byte)1, 4);
         if(this.textRenderer != null) {
            this.textRenderer.draw(canvas, 0);
         }
      }

      if(this.hand != null) {
         // handImage is loaded lazily; the draw call that loads it shows no hand, so the pointer
         // appears from the next frame.
         if(handImage == null) {
            handImage = Bitmap.load("/interface/hand.png");
         } else {
            // Copies a 14 by 16 region as the hand, with frame hand.imageIndex, drawn with anchor
            // 3 at the hand position.
            canvas.drawImageRegion(handImage, 0, 0, 14, 16, this.hand.imageIndex, this.hand.x, this.hand.y, 3);
         }
      }
   }

   /**
    * Per-tick logic: tries to advance, moves the text renderer on and animates the hand.
    */
   public final void update() {
      // Advancing is held back while a modal, a pending dialog or a blocking overlay is up, so
      // input for those is not used to skip tutorial text.
      if(GameState.modal == null && GameState.pendingDialog == null && !GameState.overlay.blocking) {
         // Both checks may run in one tick; the second is stopped by the finished test in advance.
         this.checkAdvance();
         this.checkAdvanceKey();
      }

      if(this.textRenderer != null) {
         this.textRenderer.update();
      }

      // Hand cycle: age is raised first, so ticks 1 to 9 move it while speed decays by 1 toward 0.
      // A start vx of -5 moves it by -5, -4, -3, -2, -1, so 15 pixels in all. It rests until age
      // 15, then snaps back to the start and repeats.
      if(this.hand != null) {
         ++this.hand.age;
         if(this.hand.age < 10) {
            this.hand.x += this.hand.vx;
            this.hand.y += this.hand.vy;
            if(this.hand.vx > 0) {
               --this.hand.vx;
            }

            if(this.hand.vx < 0) {
               ++this.hand.vx;
            }

            if(this.hand.vy > 0) {
               --this.hand.vy;
            }

            if(this.hand.vy < 0) {
               // Returning here skips nothing, because no code follows the velocity updates.
               ++this.hand.vy;
               return;
            }
         } else if(this.hand.age == 15) {
            this.hand.x = this.hand.startX;
            this.hand.y = this.hand.startY;
            this.hand.vx = this.hand.defaultVx;
            this.hand.vy = this.hand.defaultVy;
            this.hand.age = 0;
         }

      }
   }

   /**
    * Advances the steps that wait for the player when GameState.isIdle() is true; 0, 8, 17, 18 and
    * unknown ids are skipped.
    */
   public final void checkAdvance() {
      switch(this.stepId) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 19:
      case 20:
      case 21:
         // The case then falls through to empty labels, so nothing else happens.
         if(GameState.isIdle()) {
            this.advance();
         }
      case 8:
      case 17:
      case 18:
      default:
      }
   }

   /**
    * Same step list as checkAdvance, but triggered by GameState.advanceReady.
    */
   public final void checkAdvanceKey() {
      switch(this.stepId) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 19:
      case 20:
      case 21:
         if(GameState.advanceReady) {
            this.advance();
         }
      case 8:
      case 17:
      case 18:
      default:
      }
   }

   /**
    * Ends the current step once its text is fully shown. Most steps send the event that starts the
    * next part of the tutorial, and some only record a resume point.
    */
   private void advance() {
      // A step that is already finished does not advance again in the same update.
      if(this.finished)
         return;
      // While the renderer is still showing text, the press only asks for a redraw and the step
      // stays active.
      if(this.textRenderer == null || this.textRenderer.isDone()) {
         switch(this.stepId) {
         case 1:
            GameScreen.dispatchEvent(3, 0);
            break;
         case 2:
            if(this.substep == 0) {
               GameScreen.dispatchEvent(2, 1);
            } else if(this.substep != 1) {
               return;
            }
            break;
         case 3:
            GameScreen.dispatchEvent(2, 0);
            break;
         case 4:
            GameScreen.dispatchEvent(5, 0);
            break;
         case 5:
            GameScreen.dispatchEvent(6, 0);
            break;
         case 6:
            GameScreen.dispatchEvent(7, 0);
            GameState.infoPanel.show(Strings.infoTitle, "", Strings.infoText, (byte)0, false);
            break;
         case 7:
            // Step 7 sends no event; it sets the resume point to 8 and finishes.
            this.finished = true;
            GameScreen.nextStep = 8;
            Logger.flush();
            return;
         case 8:
         case 17:
         case 18:
         // These ids, and any substep not matched below, return before finished is set, so the
         // step stays active.
         default:
            return;
         case 9:
            this.finished = true;
            return;
         case 10:
            if(this.substep == 0) {
               GameScreen.dispatchEvent(10, 1);
            } else {
               if(this.substep != 1) {
                  return;
               }

               GameScreen.dispatchEvent(11, 0);
            }
            break;
         case 11:
            if(this.substep == 0) {
               GameScreen.dispatchEvent(11, 1);
            } else if(this.substep == 1) {
               GameScreen.dispatchEvent(11, 2);
            } else {
               if(this.substep != 2) {
                  return;
               }

               // The last substep of step 11 sends no event; it moves the resume point on to 14.
               GameScreen.nextStep = 14;
               Logger.flush();
            }
            break;
         case 12:
            if(this.substep == 0) {
               GameScreen.dispatchEvent(12, 1);
            } else if(this.substep == 1) {
               GameScreen.dispatchEvent(12, 2);
            } else if(this.substep == 2) {
               GameScreen.dispatchEvent(12, 3);
            } else {
               if(this.substep != 3) {
                  return;
               }

               GameScreen.nextStep = 16;
               Logger.flush();
            }
            break;
         case 13:
            if(this.substep != 0) {
               return;
            }

            GameScreen.nextStep = 15;
            Logger.flush();
            break;
         case 14:
            // Substeps 0 and 1 of step 14 finish without sending an event.
            if(this.substep != 0 && this.substep != 1) {
               if(this.substep == 2) {
                  GameScreen.dispatchEvent(14, 3);
                  break;
               }

               if(this.substep != 3) {
                  return;
               }

               GameScreen.nextStep = 13;
               Logger.flush();
               break;
            }
            break;
         case 15:
            if(this.substep == 0) {
               GameScreen.dispatchEvent(15, 1);
            } else {
               if(this.substep != 1) {
                  return;
               }

               // The last substep of step 15 sends event 12 with argument 0, which goes back to
               // step 12's first substep.
               GameScreen.dispatchEvent(12, 0);
            }
            break;
         case 16:
            if(this.substep != 0 && this.substep != 1) {
               return;
            }
            break;
         // Steps 19 to 21 only show text, so advancing just finishes them.
         case 19:
         case 20:
         case 21:
            break;
         }

         // Reached only after a handled case breaks; this is the single place where advance marks
         // a step done after sending an event.
         this.finished = true;
      } else {
         GameState.requestRedraw();
      }
   }

   /**
    * Makes a new hand at (x, y) and picks its motion and frame from the direction code: 0 left, 1
    * right, 2 up, 3 and 5 down with different frames, 10 a slower leftward move.
    */
   private void setHand(int x, int y, int direction) {
      this.hand = new Bullet(x, y);
      this.hand.startX = this.hand.x;
      this.hand.startY = this.hand.y;
      if(direction == 0) {
         this.hand.vx = -5;
         this.hand.vy = 0;
      } else if(direction == 1) {
         this.hand.vx = 5;
         this.hand.vy = 0;
         this.hand.imageIndex = 2;
      } else if(direction == 2) {
         this.hand.vx = 0;
         this.hand.vy = -5;
         this.hand.imageIndex = 5;
      } else if(direction != 3 && direction != 5) {
         if(direction == 10) {
            this.hand.vx = -3;
            this.hand.vy = 0;
         }
      } else {
         this.hand.vx = 0;
         this.hand.vy = 5;
         if(direction == 3) {
            this.hand.imageIndex = 6;
         } else {
            this.hand.imageIndex = 7;
         }
      }

      // Saved so update can restart the same motion after each 15-tick cycle.
      this.hand.defaultVx = this.hand.vx;
      this.hand.defaultVy = this.hand.vy;
   }

   /**
    * Removes queued steps in GameScreen.steps with the given id, comparing against each element in
    * list order.
    */
   public static void removeStepsOf(int stepId) {
      if(GameScreen.steps != null) {
         for(int index = 0; index < GameScreen.steps.size(); ++index) {
            TutorialStep step;
            if((step = (TutorialStep)GameScreen.steps.get(index)).stepId == stepId) {
               GameScreen.steps.remove(step);
            }
         }

      }
   }

   /**
    * Starts the tutorial again at the step saved in GameScreen.nextStep; negative values, such as
    * the -1 stored on decline, do nothing.
    */
   public static void onResume(boolean enabled) {
      if(GameScreen.nextStep >= 0) {
         switch(GameScreen.nextStep) {
         case 2:
            // Resuming at 2 sends event 4 and drops any queued step-2 entries.
            GameScreen.dispatchEvent(4, 0);
            removeStepsOf(2);
            return;
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
         case 11:
         case 12:
         case 13:
         default:
            // Unlisted values, such as 3 to 7 and 11 to 13, send the saved step number as the
            // event with argument 0.
            GameScreen.dispatchEvent(GameScreen.nextStep, 0);
            break;
         case 8:
            GameScreen.dispatchEvent(8, 0);
            break;
         case 9:
            GameScreen.dispatchEvent(9, 0);
            break;
         case 10:
            // Steps 10 and 15 resume only when enabled is true.
            if(enabled) {
               GameScreen.dispatchEvent(10, 0);
               return;
            }
            break;
         case 14:
            // Step 14 resumes at substep 2 only when enabled and the player has at least one
            // quest, and switches the main screen to page 4 to match that substep's hand.
            if(enabled && Player.quests.size() > 0) {
               GameScreen.dispatchEvent(14, 2);
               if(GameState.currentScreen == GameState.mainScreen) {
                  GameState.mainScreen.subIndex = 4;
                  GameState.mainScreen.refresh();
                  GameState.mainScreen.shop.reloadItems();
               }
            }
            break;
         case 15:
            if(enabled) {
               GameScreen.dispatchEvent(15, 0);
               return;
            }
            break;
         case 16:
            // Step 16 is resumed only in key mode, because in touch mode its substep 0 finishes at
            // once.
            if(enabled && !GameState.touchMode) {
               GameScreen.dispatchEvent(16, 0);
            }
         }

      }
   }
}
