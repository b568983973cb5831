/*
 * Runs one step of a step-by-step tutorial. The constructor uses a state number and an option to
 * choose the hint text, an anchor point, an alignment code and, optionally, an animated pointer,
 * then wraps the text and places a text box. Each frame, update() may advance the hint, ticks the
 * text box and moves the pointer. advance() starts the follow-up, either a new hint through
 * GameScreen2.addHint or a new GameScreen2.selectedIndex sent out with Messages.dispatch, and then
 * marks this hint done. handleAction turns the shared selectedIndex into the next hint, and
 * dismissByState removes hints from GameScreen2.hints. Placement reads static layout fields of
 * GameState, Cursor, GameCanvas and BaseScreen, so those must be set before a hint is built.
 */
package game7;

/**
 * A Draw subclass that overrides handleChoice, paint and update, so the owning screen can tick and
 * paint it like other drawables.
 */
public final class TutorialHint extends Draw {

   /**
    * Anchor point of the hint box; the alignment code in align turns it into the top-left corner
    * kept in drawX and drawY.
    */
   private int posX;
   private int posY;
   /**
    * Wrap width in pixels: 100 by default and 140 for most later states. The frame drawn in paint
    * is 3 pixels wider.
    */
   private int width;
   /**
    * Wrapped line count times GameState.lineHeight; for example 3 lines at a line height of 12
    * give 36.
    */
   private int height;
   /**
    * Picks the text, placement and follow-up in the constructor and in advance(); option picks a
    * sub-step within it.
    */
   private int state;
   private int option;
   private int drawX;
   private int drawY;
   private int align;
   private String text;
   /**
    * Stays null when no branch set text, and paint then draws neither frame nor text box.
    */
   private String[] lines;
   public boolean enabled;
   /**
    * Once set, advance() returns early, so the hint never starts another follow-up; states 0, 17
    * and 18 set it already in the constructor.
    */
   public boolean done;
   /**
    * Set only in state 8, and only when a matching actor was found to point at.
    */
   public boolean waiting;
   /**
    * Close button of state 0, created with choice id 2, which handleChoice answers.
    */
   private MenuButton command;
   private Fonts font;
   /**
    * Animated hand created by setPointer; it stays null for hints without a pointer, and update
    * and paint then skip it.
    */
   private Projectile pointer;


   private TextBox textBox = new TextBox();

/**
 * Sets text, anchor, alignment and pointer for the given state and option, wraps the text, turns
 * the anchor into drawX and drawY, and hands the text to the text box. Many branches also write
 * GameScreen2.selectedIndex and dispatch messages, so building a hint changes shared state.
 */
public TutorialHint(int state, int option) {
      this.state = state;
      this.option = option;
      this.enabled = true;
      // Set before the switch because state 2 and state 3 wrap the text inside the switch using
      // this width.
      this.width = 100;
      this.font = Fonts.defaultFont;
      switch(state) {
      case 0:
         // State 0 only opens a panel with a close button and is done at once, so it never
         // advances.
         this.command = new MenuButton(Strings.closeLabel, 2, this);
         GameState.openPanel(Strings.labels[0], this.command, false);
         this.done = true;
         break;
      case 1:
         this.text = Strings.labels[2];
         this.posX = 100;
         this.posY = 5;
         this.align = 0;
         // The pointer starts 20 pixels below the anchor; direction 0 makes it sweep left.
         this.setPointer(this.posX, this.posY + 20, 0);
         GameScreen2.selectedIndex = this.state;
         Messages.dispatch();
         break;
      case 2:
         if(this.option == 0) {
            this.text = Strings.labels[3];
         } else if(this.option == 1) {
            if(GameState.compact) {
               this.text = Strings.labels[5];
            } else {
               this.text = Strings.labels[4];
            }
         }

         // The text is wrapped early here because the pointer is placed from the wrapped height.
         // The common wrap after the switch repeats the same result.
         this.lines = this.font.wrapLines(this.text, this.width);
         this.height = this.lines.length * GameState.lineHeight;
         // In compact mode, when Cursor.mode is not 1, the box hangs to the left of anchor 1 and
         // the pointer sits at its bottom edge. Otherwise the box is centred above anchor 2. For
         // example, anchor 1 at (50, 200) gives posY 170, and with two lines at height 12 the
         // pointer goes to (50, 194).
         if(GameState.compact && Cursor.mode != 1) {
            this.posX = Cursor.anchors[1][0];
            this.posY = Cursor.anchors[1][1] - 30;
            this.align = 1;
            this.setPointer(this.posX, this.posY + this.height, 5);
         } else {
            this.posX = Cursor.anchors[2][0];
            this.posY = Cursor.anchors[2][1] - 30;
            this.align = 33;
            this.setPointer(this.posX, this.posY, 5);
         }

         GameScreen2.selectedIndex = this.state;
         Messages.dispatch();
         break;
      case 3:
         if(GameState.compact) {
            if(Cursor.mode == 1) {
               this.text = Strings.labels[8];
               this.posX = GameCanvas.halfWidth;
               // Bottom-centre placement used by many states: twice the margin above the screen
               // bottom. For example, screen height 320 and margin 8 give posY 304.
               this.posY = GameCanvas.screenHeight - (GameState.margin << 1);
               this.align = 33;
            } else {
               this.text = Strings.labels[7];
               this.posX = Cursor.cursorX + 15;
               this.posY = Cursor.cursorY - 45;
               this.align = 0;
               // Wrapped here for the same reason as in state 2: the pointer goes at the bottom of
               // the box.
               this.lines = this.font.wrapLines(this.text, this.width);
               this.height = this.lines.length * GameState.lineHeight;
               this.setPointer(this.posX, this.posY + this.height, 3);
            }
         } else {
            this.text = Strings.labels[6];
            this.posX = GameCanvas.halfWidth;
            this.posY = GameCanvas.screenHeight - (GameState.margin << 1);
            this.align = 33;
         }

         GameScreen2.selectedIndex = this.state;
         Messages.dispatch();
         break;
      case 4:
         if(GameState.compact) {
            if(Cursor.mode == 1) {
               this.text = Strings.labels[8];
               this.posX = GameCanvas.halfWidth;
               this.posY = GameCanvas.screenHeight - (GameState.margin << 1);
               this.align = 33;
            } else {
               this.text = Strings.labels[10];
               this.posX = Cursor.slotAnchors[3][0] - 15;
               this.posY = Cursor.slotAnchors[3][1];
               this.align = 1;
               this.setPointer(this.posX, this.posY + 20, 1);
            }
         } else {
            this.text = Strings.labels[9];
            this.posX = GameCanvas.halfWidth;
            this.posY = GameCanvas.screenHeight - (GameState.margin << 1);
            this.align = 33;
         }

         GameScreen2.selectedIndex = this.state;
         Messages.dispatch();
         break;
      case 5:
         if(GameState.compact) {
            this.text = Strings.labels[18];
            this.posX = Cursor.slotAnchors[2][0] - 15;
            this.posY = Cursor.slotAnchors[2][1] + 20;
            // Alignment -1 puts the box above and to the left of the anchor, and the pointer sits
            // 5 pixels above the anchor.
            this.align = -1;
            this.setPointer(this.posX, this.posY - 5, 1);
         } else {
            this.text = Strings.labels[17];
            this.posX = GameCanvas.halfWidth;
            this.posY = GameCanvas.screenHeight - (GameState.margin << 1);
            this.align = 33;
         }

         GameScreen2.selectedIndex = this.state;
         Messages.dispatch();
         break;
      case 6:
         if(GameState.compact) {
            this.text = Strings.labels[13];
            this.posX = Cursor.slotAnchors[1][0] + 35;
            this.posY = Cursor.slotAnchors[1][1];
            this.align = 0;
            this.setPointer(this.posX, this.posY + 15, 0);
         } else {
            this.text = Strings.labels[12];
            this.posX = GameCanvas.halfWidth;
            this.posY = GameCanvas.screenHeight - (GameState.margin << 1);
            this.align = 33;
         }

         GameScreen2.selectedIndex = this.state;
         Messages.dispatch();
         break;
      case 7:
         if(GameState.compact) {
            this.text = Strings.labels[15];
            this.posX = Cursor.focusX + 35;
            this.posY = Cursor.focusY;
            this.align = 0;
            this.setPointer(this.posX, this.posY + 15, 0);
         } else {
            this.text = Strings.labels[14];
            this.posX = Cursor.focusX + 35;
            this.posY = Cursor.focusY;
            this.align = 0;
            this.setPointer(this.posX, this.posY + 15, 0);
         }

         GameScreen2.selectedIndex = this.state;
         Messages.dispatch();
         break;
      case 8:
         if(GameState.compact) {
            this.text = Strings.labels[20];
         } else {
            this.text = Strings.labels[19];
         }

         // Takes the first player actor whose type is 3, 4 or 7 and points at it from 40 pixels
         // above. If none matches, posX and posY stay 0 and no pointer is made.
         for(int index = 0; index < GameScreen2.players.size(); ++index) {
            Actor actor;
            if((actor = (Actor)GameScreen2.players.get(index)).type == 3 || actor.type == 4 || actor.type == 7) {
               this.posX = actor.x;
               this.posY = actor.y - 40;
               this.align = 33;
               this.setPointer(this.posX, this.posY, 3);
               this.waiting = true;
               break;
            }
         }

         // States 8 and 9 publish the next number, 9 and 10, instead of their own state as states
         // 1 to 7 do.
         GameScreen2.selectedIndex = 9;
         Messages.dispatch();
         break;
      case 9:
         if(GameState.compact) {
            this.text = Strings.labels[22];
            this.posX = 100;
            this.posY = 5;
            this.align = 0;
            this.setPointer(this.posX, this.posY + 20, 0);
         } else {
            this.text = Strings.labels[21];
            this.posX = 20;
            this.posY = GameCanvas.screenHeight - 30;
            this.align = 2;
            this.setPointer(this.posX, this.posY, 3);
         }

         GameScreen2.selectedIndex = 10;
         Messages.dispatch();
         break;
      case 10:
         this.posX = GameCanvas.halfWidth;
         this.posY = GameCanvas.screenHeight - (GameState.margin << 1);
         this.align = 33;
         if(this.option == 0) {
            this.width = 140;
            this.text = Strings.labels[23];
            GameScreen2.selectedIndex = 10;
            Messages.dispatch();
            // The pointer aims at the first row of the base panel. Row n uses panelY + 36 + n *
            // rowHeight, and states 10, 11, 12, 15, 14 and 16 use rows 0 to 5 in that order.
            this.setPointer(BaseScreen.panelX + 22 + 20, BaseScreen.panelY + 36, 0);
         } else if(this.option == 1) {
            this.text = Strings.labels[24];
            // Points at the grid cell of the first inventory item of kind 4. For example, with 4
            // columns, a cell size of 24 and slot 5 (column 1, row 1), x = originX + 24 + 12 + 14
            // = originX + 50 and y = originY + 36. If no item has kind 4, no pointer is made.
            int originX = BaseScreen.panelX + BaseScreen.panelWidth / 2 - BaseScreen.cellSize * ShopPanel.columns / 2 + 10;
            int originY = BaseScreen.panelY + 32;

            for(int slot = 0; slot < Hero.inventoryList.size(); ++slot) {
               Item item;
               if((item = (Item)Hero.inventoryList.get(slot)).kind == 4) {
                  this.setPointer(originX + slot % ShopPanel.columns * BaseScreen.cellSize + BaseScreen.cellSize / 2 + 14, originY + slot / ShopPanel.columns * BaseScreen.cellSize + BaseScreen.cellSize / 2, 10);
                  break;
               }
            }
         }
         break;
      case 11:
         this.posX = GameCanvas.halfWidth;
         this.posY = GameCanvas.screenHeight - (GameState.margin << 1);
         this.align = 33;
         this.width = 140;
         if(this.option == 0) {
            // Only when the tutorial scene is the current scene is it moved to a fixed step,
            // refreshed and its view reset. States 11, 12, 15 and 16 use steps 1, 2, 3 and 5, and
            // handleAction uses step 4.
            if(GameState.scene == GameState.tutorialScene) {
               GameState.tutorialScene.step = 1;
               GameState.tutorialScene.refresh();
               GameState.tutorialScene.view.reset();
            }

            this.text = Strings.labels[25];
            this.setPointer(BaseScreen.panelX + 22 + 20, BaseScreen.panelY + 36 + BaseScreen.rowHeight, 0);
         } else if(this.option == 1) {
            this.text = Strings.labels[26];
            this.setPointer(SlotPanel.cellPositions[1][0] + 20 + 12, SlotPanel.cellPositions[1][1] + 12, 10);
         } else if(this.option == 2) {
            this.text = Strings.labels[27];
         }
         break;
      case 12:
         this.posX = GameCanvas.halfWidth;
         this.posY = GameCanvas.screenHeight - (GameState.margin << 1);
         this.align = 33;
         if(this.option == 0) {
            this.width = 140;
            this.text = Strings.labels[36];
            this.setPointer(BaseScreen.panelX + 22 + 20, BaseScreen.panelY + 36 + (BaseScreen.rowHeight << 1), 0);
            if(GameState.scene == GameState.tutorialScene) {
               GameState.tutorialScene.step = 2;
               GameState.tutorialScene.refresh();
               GameState.tutorialScene.view.reset();
            }
         } else if(this.option == 1) {
            this.width = 140;
            this.text = Strings.labels[37];
            // Options 1 and 2 aim at the first and third quarter marks across the panel. For
            // example, with panelX 0 and panelWidth 200, (200 - 22) / 4 is 44 in integer division,
            // so option 1 gives x = 100 - 65 + 10 + 44 = 89 and option 2 gives 177.
            this.setPointer(BaseScreen.panelX + BaseScreen.panelWidth / 2 - (BaseScreen.panelWidth - 70) / 2 + 10 + (BaseScreen.panelWidth - 22) / 4, BaseScreen.panelY + 20, 0);
         } else if(this.option == 2) {
            this.width = 140;
            this.text = Strings.labels[38];
            this.setPointer(BaseScreen.panelX + BaseScreen.panelWidth / 2 - (BaseScreen.panelWidth - 70) / 2 + 10 + (BaseScreen.panelWidth - 22) / 4 * 3, BaseScreen.panelY + 20, 0);
            if(GameState.scene == GameState.tutorialScene) {
               // Option 2 closes the tutorial scene's view instead of resetting it.
               GameState.tutorialScene.view.close();
            }
         } else if(this.option == 3) {
            this.width = 140;
            this.text = Strings.labels[39];
         }
         break;
      case 13:
         this.posX = GameCanvas.halfWidth;
         this.posY = GameCanvas.screenHeight - (GameState.margin << 1);
         this.align = 33;
         this.width = 140;
         this.text = Strings.labels[32];
         break;
      case 14:
         this.posX = GameCanvas.halfWidth;
         this.posY = GameCanvas.screenHeight - (GameState.margin << 1);
         this.align = 33;
         if(this.option == 0) {
            this.width = 140;
            this.text = Strings.labels[28];
            GameScreen2.selectedIndex = 14;
            Messages.dispatch();
         } else if(this.option == 1) {
            this.text = Strings.labels[29];
            this.posX = 100;
            this.posY = 5;
            this.align = 0;
            this.setPointer(this.posX, this.posY + 20, 0);
         } else if(this.option == 2) {
            this.text = Strings.labels[30];
            this.setPointer(BaseScreen.panelX + 22 + 20, BaseScreen.panelY + 36 + (BaseScreen.rowHeight << 2), 0);
         } else if(this.option == 3) {
            this.text = Strings.labels[31];
         }
         break;
      case 15:
         this.posX = GameCanvas.halfWidth;
         this.posY = GameCanvas.screenHeight - (GameState.margin << 1);
         this.align = 33;
         if(this.option == 0) {
            this.width = 140;
            this.text = Strings.labels[33];
            this.setPointer(BaseScreen.panelX + 22 + 20, BaseScreen.panelY + 36 + BaseScreen.rowHeight * 3, 0);
            if(GameState.scene == GameState.tutorialScene) {
               GameState.tutorialScene.step = 3;
               GameState.tutorialScene.refresh();
               GameState.tutorialScene.view.reset();
            }
         } else if(this.option == 1) {
            this.width = 140;
            this.text = Strings.labels[34];
            this.setPointer(BaseScreen.panelX + BaseScreen.panelWidth / 2 - (BaseScreen.panelWidth - 70) / 2 + 10 + 40 + 20, BaseScreen.panelY + 32 + 24, 0);
         }
         break;
      case 16:
         this.posX = GameCanvas.halfWidth;
         this.posY = GameCanvas.screenHeight - (GameState.margin << 1);
         this.align = 33;
         // The index 17 is published before the option is checked. Compact option 0 and
         // non-compact option 1 end at once with done set and no text.
         GameScreen2.selectedIndex = 17;
         Messages.dispatch();
         if(this.option == 0) {
            if(!GameState.compact) {
               this.width = 140;
               this.text = Strings.labels[40];
               this.setPointer(BaseScreen.panelX + 22 + 20, BaseScreen.panelY + 36 + BaseScreen.rowHeight * 5, 0);
               if(GameState.scene == GameState.tutorialScene) {
                  GameState.tutorialScene.step = 5;
                  GameState.tutorialScene.refresh();
                  GameState.tutorialScene.view.reset();
               }
            } else {
               this.done = true;
            }
         } else if(this.option == 1) {
            if(GameState.compact) {
               this.width = 140;
               this.text = Strings.labels[41];
               this.align = 0;
               this.posX = Cursor.slotAnchors[4][0] + 35;
               this.posY = Cursor.slotAnchors[4][1] + 35;
               this.setPointer(this.posX, this.posY, 0);
            } else {
               this.done = true;
            }
         }
         break;
      case 17:
         this.done = true;
         break;
      default:
         break;
      }

      // State 18 falls to the default branch of the switch and is handled here. It opens a yes/no
      // panel whose buttons use choice id 1 with value 1 or 0, and handleChoice receives the
      // answer.
      if(this.state == 18) {
         ObjectList choices;
         (choices = new ObjectList()).add(new MenuButton(Strings.yesLabel, 1, 1, this));
         choices.add(new MenuButton(Strings.noLabel, 1, 0, this));
         GameState.openPanel(Strings.labels[1], choices, false);
         this.done = true;
      }

      // States 19 to 21 share the bottom-centre layout with a width of 140 and differ only in
      // text.
      if(this.state == 19) {
         this.width = 140;
         this.posX = GameCanvas.halfWidth;
         this.posY = GameCanvas.screenHeight - (GameState.margin << 1);
         this.align = 33;
         this.text = Strings.labels[42];
      } else if(this.state == 20) {
         this.width = 140;
         this.posX = GameCanvas.halfWidth;
         this.posY = GameCanvas.screenHeight - (GameState.margin << 1);
         this.align = 33;
         this.text = Strings.labels[43];
      } else if(this.state == 21) {
         this.width = 140;
         this.posX = GameCanvas.halfWidth;
         this.posY = GameCanvas.screenHeight - (GameState.margin << 1);
         this.align = 33;
         this.text = Strings.labels[44];
      }

      // Only runs when some branch set text, so states 0, 17 and 18 keep lines null and show no
      // box.
      if(this.text != null) {
         this.lines = this.font.wrapLines(this.text, this.width);
         this.height = this.lines.length * GameState.lineHeight;
      }

      // Anchor codes: 0 top-left, 1 top-right, 33 bottom-center, 3 center, -1 bottom-right, 2 bottom-left.
      if(this.align == 0) {
         this.drawX = this.posX;
         this.drawY = this.posY;
      } else if(this.align == 1) {
         this.drawX = this.posX - this.width;
         this.drawY = this.posY;
      } else if(this.align == 33) {
         // For example, posX 120, width 140, height 36 and posY 304 give a box corner at (50,
         // 268).
         this.drawX = this.posX - this.width / 2;
         this.drawY = this.posY - this.height;
      } else if(this.align == 3) {
         this.drawX = this.posX - this.width / 2;
         this.drawY = this.posY - this.height / 2;
      } else if(this.align == -1) {
         this.drawX = this.posX - this.width;
         this.drawY = this.posY - this.height;
      } else if(this.align == 2) {
         this.drawX = this.posX;
         this.drawY = this.posY - this.height;
      }

      if(this.text != null) {
         // The text is inset 3 pixels from the frame corner, which is why paint draws the frame 3
         // pixels wider than the wrap width.
         this.textBox.setText(this.text, 0, this.drawX + 3, this.drawY + 3, this.width, this.font);
      }

      GameState.redraw();
   }

   /**
    * Handles button results. Choice 0 reopens the yes/no panel, choice 1 is that panel's answer
    * with value 1 for yes, and choice 2 is the close button of state 0. The base class handler
    * runs afterwards for every choice.
    */
   public final void handleChoice(int choice, int value) {
      if(choice == 0) {
         ObjectList choices;
         (choices = new ObjectList()).add(new MenuButton(Strings.yesLabel, 1, 1, this));
         choices.add(new MenuButton(Strings.noLabel, 1, 0, this));
         GameState.openPanel(Strings.labels[1], choices, false);
      } else if(choice == 1) {
         GameState.close();
         // Yes publishes index 2 and queues hint state 1, option 0. No publishes -1, which makes
         // handleAction return without doing anything.
         if(value == 1) {
            GameScreen2.selectedIndex = 2;
            GameScreen2.addHint(1, 0);
         } else {
            GameScreen2.selectedIndex = -1;
         }

         Messages.dispatch();
      } else if(choice == 2) {
         // Closes the panel, publishes index 18, then closes the shared Net instance.
         GameState.close();
         GameScreen2.selectedIndex = 18;
         Messages.dispatch();
         Net.instance().close();
      }

      super.handleChoice(choice, value);
   }

   /**
    * Draws the frame and text only when lines exist, then the pointer if there is one.
    */
   public final void paint(Painter painter) {
      if(this.lines != null) {
         Draw.drawFrame(painter, this.drawX, this.drawY, this.width + 3, this.height, (byte)1, 4);
         if(this.textBox != null) {
            this.textBox.draw(painter, 0);
         }
      }

      if(this.pointer != null) {
         // The hand image is loaded on the first paint that needs it. That paint returns without
         // drawing the pointer, so the pointer shows from the next paint on.
         if(Draw.pointerImage == null) {
            Draw.pointerImage = ImageLoader.loadImage("/interface/hand.png");
            return;
         }

         // Draws a 14 by 16 region of the hand image at the pointer position, using the frame
         // value that setPointer chose for the direction.
         painter.drawRegion(Draw.pointerImage, 0, 0, 14, 16, this.pointer.frame, this.pointer.x, this.pointer.y, 3);
      }

   }

   /**
    * Tries to advance the hint only while no overlay, no modal and no world mail item is showing,
    * but the text box and pointer keep animating in every case.
    */
   public final void update() {
      if(GameState.overlay == null && GameState.modal == null && !GameState.world.mailItem) {
         this.advanceIfReady();
         this.advanceOnKey();
      }

      if(this.textBox != null) {
         this.textBox.tick();
      }

      // Pointer loop: age rises first, so ages 1 to 9 move the pointer while each velocity steps
      // by 1 toward 0. With a start of -5 it moves 5, 4, 3, 2 and 1 pixels, 15 in all, then rests.
      // At age 15 it jumps back to the start with its first velocity, giving a 15-frame cycle.
      if(this.pointer != null) {
         ++this.pointer.age;
         if(this.pointer.age < 10) {
            this.pointer.x += this.pointer.velocityX;
            this.pointer.y += this.pointer.velocityY;
            if(this.pointer.velocityX > 0) {
               --this.pointer.velocityX;
            }

            if(this.pointer.velocityX < 0) {
               ++this.pointer.velocityX;
            }

            if(this.pointer.velocityY > 0) {
               --this.pointer.velocityY;
            }

            if(this.pointer.velocityY < 0) {
               ++this.pointer.velocityY;
            }
         } else if(this.pointer.age == 15) {
            this.pointer.x = this.pointer.startX;
            this.pointer.y = this.pointer.startY;
            this.pointer.velocityX = this.pointer.initVelocityX;
            this.pointer.velocityY = this.pointer.initVelocityY;
            this.pointer.age = 0;
         }
      }

   }

   /**
    * The listed states call advance once GameState.canAdvance() reports true. States 8, 17, 18 and
    * unlisted states never advance by this path.
    */
   public final void advanceIfReady() {
      switch(this.state) {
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
         if(GameState.canAdvance()) {
            this.advance();
         }
      case 8:
      case 17:
      case 18:
      default:
      }
   }

   /**
    * Same state list as advanceIfReady, but triggered by the GameState.autoAdvance flag. Both run
    * in one update, which is why advance checks done first.
    */
   public final void advanceOnKey() {
      switch(this.state) {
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
         if(GameState.autoAdvance) {
            this.advance();
         }
      case 8:
      case 17:
      case 18:
      default:
      }
   }

   /**
    * Waits until the text box has finished, then starts the follow-up for the current state and
    * option and sets done. Unhandled options, states 8 and 17, and unlisted states return without
    * setting done, so those hints stay.
    */
   private void advance() {
      // A hint that is already done does not advance again in the same update.
      if(this.done)
         return;
      if(this.textBox != null) {
         // While the text is still being shown, advance only asks for a redraw and the hint stays
         // as it is.
         if(!this.textBox.isFinished()) {
            GameState.redraw();
            return;
         }
      }

      switch(this.state) {
      case 1:
         GameScreen2.addHint(3, 0);
         break;
      case 2:
         // Option 0 chains to option 1 of the same state. Option 1 ends without a new hint.
         if(this.option == 0) {
            GameScreen2.addHint(2, 1);
         } else if(this.option != 1) {
            return;
         }
         break;
      case 3:
         GameScreen2.addHint(2, 0);
         break;
      case 4:
         GameScreen2.addHint(5, 0);
         break;
      case 5:
         GameScreen2.addHint(6, 0);
         break;
      case 6:
         GameScreen2.addHint(7, 0);
         // Along with the next hint, a notice with a fixed title and body is shown through
         // GameState.notifier.
         GameState.notifier.show(Strings.noticeTitle, "", Strings.noticeBody, (byte)0, false);
         break;
      case 7:
         this.done = true;
         // State 7 publishes index 8, which handleAction later turns into hint state 8.
         GameScreen2.selectedIndex = 8;
         Messages.dispatch();
         return;
      case 8:
      case 17:
      default:
         return;
      case 9:
         this.done = true;
         return;
      case 10:
         if(this.option == 0) {
            GameScreen2.addHint(10, 1);
         } else if(this.option == 1) {
            GameScreen2.addHint(11, 0);
         } else {
            return;
         }
         break;
      case 11:
         if(this.option == 0) {
            GameScreen2.addHint(11, 1);
         } else if(this.option == 1) {
            GameScreen2.addHint(11, 2);
         } else if(this.option == 2) {
            GameScreen2.selectedIndex = 14;
            Messages.dispatch();
         } else {
            return;
         }
         break;
      case 12:
         if(this.option == 0) {
            GameScreen2.addHint(12, 1);
         } else if(this.option == 1) {
            GameScreen2.addHint(12, 2);
         } else if(this.option == 2) {
            GameScreen2.addHint(12, 3);
         } else if(this.option == 3) {
            GameScreen2.selectedIndex = 16;
            Messages.dispatch();
         } else {
            return;
         }
         break;
      case 13:
         if(this.option == 0) {
            GameScreen2.selectedIndex = 15;
            Messages.dispatch();
         } else {
            return;
         }
         break;
      case 14:
         // Options 0 and 1 end with no follow-up, option 2 queues option 3, and option 3 publishes
         // index 13.
         if(this.option != 0 && this.option != 1) {
            if(this.option == 2) {
               GameScreen2.addHint(14, 3);
            } else if(this.option == 3) {
               GameScreen2.selectedIndex = 13;
               Messages.dispatch();
            } else {
               return;
            }
            break;
         }
         break;
      case 15:
         if(this.option == 0) {
            GameScreen2.addHint(15, 1);
         } else if(this.option == 1) {
            // Option 1 hands over to state 12, option 0, which in turn leads on to index 16
            // through its own options.
            GameScreen2.addHint(12, 0);
         } else {
            return;
         }
         break;
      case 16:
         if(this.option != 0 && this.option != 1) {
            return;
         }
         break;
      case 19:
      case 20:
      case 21:
         break;
      }

      // Reached only by the branches that did not return early above.
      this.done = true;
   }

   /**
    * Creates a fresh pointer at (x, y) and sets its start velocity from the direction code. Code 0
    * gives 5 left, 1 gives 5 right, 2 gives 5 up, 3 and 5 give 5 down, and 10 gives 3 left. Codes
    * 1, 2, 3 and 5 also pick a frame. Other codes leave the velocity unset.
    */
   private void setPointer(int x, int y, int direction) {
      this.pointer = new Projectile(x, y);
      this.pointer.startX = this.pointer.x;
      this.pointer.startY = this.pointer.y;
      if(direction == 0) {
         this.pointer.velocityX = -5;
         this.pointer.velocityY = 0;
      } else if(direction == 1) {
         this.pointer.velocityX = 5;
         this.pointer.velocityY = 0;
         this.pointer.frame = 2;
      } else if(direction == 2) {
         this.pointer.velocityX = 0;
         this.pointer.velocityY = -5;
         this.pointer.frame = 5;
      } else if(direction == 3 || direction == 5) {
         this.pointer.velocityX = 0;
         this.pointer.velocityY = 5;
         if(direction == 3) {
            this.pointer.frame = 6;
         } else {
            this.pointer.frame = 7;
         }
      } else if(direction == 10) {
         this.pointer.velocityX = -3;
         this.pointer.velocityY = 0;
      }

      // The first velocities are kept so update can restart the sweep every 15 frames.
      this.pointer.initVelocityX = this.pointer.velocityX;
      this.pointer.initVelocityY = this.pointer.velocityY;
   }

   /**
    * Removes from GameScreen2.hints the hints whose state equals hintState; a null list means
    * there is nothing to remove.
    */
   public static void dismissByState(int hintState) {
      TutorialHint hint;
      if(GameScreen2.hints == null) {
         return;
      }

      for(int index = 0; index < GameScreen2.hints.size(); ++index) {
         if((hint = (TutorialHint)GameScreen2.hints.get(index)).state == hintState) {
            GameScreen2.hints.remove(hint);
         }
      }

   }

   /**
    * Turns the shared GameScreen2.selectedIndex into the next hint, where a negative index means
    * no step is pending. Indexes 10, 14, 15 and 16 act only when confirmed, and 14 and 16 also
    * need an extra condition; otherwise they do nothing.
    */
   public static void handleAction(boolean confirmed) {
      if(GameScreen2.selectedIndex < 0) {
         return;
      }

      switch(GameScreen2.selectedIndex) {
      case 2:
         // Index 2 queues hint state 4 and removes the state 2 hints still showing.
         GameScreen2.addHint(4, 0);
         dismissByState(2);
         break;
      case 8:
         GameScreen2.addHint(8, 0);
         break;
      case 9:
         GameScreen2.addHint(9, 0);
         break;
      case 10:
         if(confirmed) {
            GameScreen2.addHint(10, 0);
            return;
         }
         break;
      case 14:
         // Needs at least one quest in Hero.questList. It queues state 14, option 2, and moves the
         // tutorial scene to step 4.
         if(confirmed && Hero.questList.size() > 0) {
            GameScreen2.addHint(14, 2);
            if(GameState.scene == GameState.tutorialScene) {
               GameState.tutorialScene.step = 4;
               GameState.tutorialScene.refresh();
               GameState.tutorialScene.view.reset();
            }
            return;
         }
         break;
      case 15:
         if(confirmed) {
            GameScreen2.addHint(15, 0);
            return;
         }
         break;
      case 16:
         if(confirmed && !GameState.compact) {
            GameScreen2.addHint(16, 0);
            return;
         }
         break;
      default:
         // Any other index creates the hint with that same state and option 0; for example, index
         // 3 gives hint state 3.
         GameScreen2.addHint(GameScreen2.selectedIndex, 0);
      }

   }
}
