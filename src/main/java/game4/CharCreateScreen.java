/*
 * A single shared character-creation screen where the player picks one of five character classes
 * and types a name. The constructor builds the name field and two soft-key buttons, and fills a
 * list of five preview characters, one for each class index 1 to 5. openFrom then makes a fresh
 * selected character with a random class. The class can be changed by key command 2, the up and
 * down keys in handleInput, or a tap on a preview row in handlePointer, and every change goes
 * through applyAppearance to set that class's part ids. Command 0 sends the name and appearance to
 * the network, and command 1 goes back.
 */
package game4;

public final class CharCreateScreen extends NavigableScreen {
   public static CharCreateScreen instance;
   private TextBox nameField;
   private Button firstButton;
   private Button secondButton;
   private int listY;
   private PlayerShip selectedChar;
   private ObjectList headShowList = new ObjectList("CreateChar_Screen.vecHeadShow");
   private int rowHeight = 30;
   private static short[][] headIndexTable;

   static {
      Static.regClass(9);
      cinitclone();
   }

   public static void cinitclone() {
      // Rows are read as group * 4 + part, so group 2, part 1 reads row 9; randomPart draws the
      // column from the length of the group's first row.
      headIndexTable = new short[][]{{1, 41}, {-1, 2, 42}, {3, 43}, {44, 4}, {45, 24}, {-1, 46, 25}, {47, 26}, {48, 27}, {49, 28}, {-1, 29, 50}, {30, 51}, {31, 52}, {32, 53}, {-1, 33, 58}, {34, 55}, {35, 56}, {36, 57}, {-1, 37}, {38, 59}, {39, 60}};
   }

   public static CharCreateScreen getInstance() {
      // Created lazily on first call; clears resets it to null so the next call builds a new
      // screen.
      return instance == null ? (instance = new CharCreateScreen()) : instance;
   }

   public final void openFrom(NavigableScreen screen) {
      super.openFrom(screen);
      // A new ship is made rather than reusing one from the constructor, so later changes to the
      // selection never alter the preview characters in headShowList. It is placed at screen
      // centre, 10 pixels above the name field's row.
      this.selectedChar = new PlayerShip((short)0, (byte)0, "", GameCanvas.centerX, this.listY - 10);
      ((Actor)this.selectedChar).headIndex = (byte)MathUtil.randomRange(1, 6);
      // applyAppearance mutates and returns the same object, so the reassignment keeps the
      // reference unchanged.
      this.selectedChar = applyAppearance(this.selectedChar, false);
      this.nameField.setText("");
   }

   public final void setBusy() {
      GameState3.screenMode = 2;
   }

   public CharCreateScreen() {
      // The name field and the selected character are both positioned from listY, 55 pixels above
      // the bottom edge; the field is 80 wide and centred (centerX - 40).
      this.listY = GameCanvas.height - 55;
      this.nameField = new TextBox(GameCanvas.centerX - 40, this.listY, 80);
      this.nameField.setLabel(Strings.namePrompt);
      this.firstButton = new Button(Strings.createLabel, 0, this);
      this.secondButton = new Button(Strings.backLabel, 1, this);
      // Without swapped soft keys, Create becomes the centre button, Back the left, and the name
      // field's clear button the right. With swapped keys, Create is left and confirm, and Back is
      // right and cancel.
      if (!GameState3.swapSoftKeys) {
         this.secondButton = Widget.attach(this.secondButton, 1);
         this.firstButton = Widget.attach(this.firstButton, 2);
         this.centerButton = this.firstButton;
         this.firstButton = Widget.attach(this.firstButton, 0);
         this.rightButton = this.nameField.clearButton;
         this.leftButton = this.secondButton;
      } else {
         this.secondButton = Widget.attach(this.secondButton, 2);
         this.firstButton = Widget.attach(this.firstButton, 1);
         this.leftButton = this.firstButton;
         this.rightButton = this.secondButton;
         this.cancelButton = this.secondButton;
         this.confirmButton = this.firstButton;
      }

      if (GameState3.isCompact()) {
         this.nameField.setCompact(true);
      }

      // The loop runs for indices 1 to 5, adding one preview per class. It leaves selectedChar
      // pointing at the last preview until openFrom replaces it.
      if (this.headShowList.size() == 0) {
         for(int index = 1; index < 6; ++index) {
            this.selectedChar = new PlayerShip((short)0, (byte)0, "", 0, 0);
            ((Actor)this.selectedChar).headIndex = (byte)index;
            this.selectedChar = applyAppearance(this.selectedChar, false);
            this.headShowList.add(this.selectedChar);
         }

      }
   }

   public final void onKey(int command, int arg) {
      switch(command) {
      case 0:
         // An empty name is refused with a notice; otherwise the class index and head and hair ids
         // of the current selection are sent.
         if (this.nameField.getText().length() > 0) {
            Network.instance().createCharacter(this.nameField.getText(), ((Actor)this.selectedChar).headIndex, ((Actor)this.selectedChar).headId, this.selectedChar.hairId);
         } else {
            GameState3.notify(Strings.nameRequired);
         }
         break;
      case 1:
         // Reopening the previous screen with its own previous screen keeps its back chain intact;
         // with no previous screen the shared screen stack pops instead.
         if (this.previous != null) {
            this.previous.openFrom(((NavigableScreen)this.previous).previous);
         } else {
            GameState3.screens.back();
         }
         break;
      case 2:
         // Cycles the class 1 to 5: from 5 the increment gives 6, which wraps to 1.
         ++((Actor)this.selectedChar).headIndex;
         if (((Actor)this.selectedChar).headIndex > 5) {
            ((Actor)this.selectedChar).headIndex = 1;
         }

         this.selectedChar = applyAppearance(this.selectedChar, false);
      }

      // Every command, handled or not, is also passed to the base screen.
      super.onKey(command, arg);
   }

   public final void paint(ScreenGraphics g) {
      if (GameState3.overlay != null) {
         GameState3.overlay.drawBackground(g);
         GameState3.overlay.drawHeader(g);
         GameState3.overlay.drawFooter(g);
      }

      // Each preview row is rowHeight (30) pixels high: the border for index 2 is drawn at y = 15
      // + 60 + topOffset, and the head 37 pixels lower. The row matching the selected class gets
      // border frame 1, others frame 0.
      for(int index = 0; index < this.headShowList.size(); ++index) {
         Actor head = (PlayerShip)this.headShowList.get(index);
         boolean selected = false;
         if (head.headIndex == ((Actor)this.selectedChar).headIndex) {
            selected = true;
         }

         // the border is loaded on the first pass and drawn from then on
         if (Widget.borderStrip == null) {
            Widget.borderStrip = new TileStrip(ImageLoader.load("/interface/border.png"), 26, 26);
         } else {
            Widget.borderStrip.drawFrame(selected ? 1 : 0, this.rowHeight / 2, this.rowHeight / 2 + index * this.rowHeight + World.topOffset, 0, 3, g);
         }

         Actor.drawHeadPart(g, head.headId, head.hairId, head.hatId, this.rowHeight / 2 + 2, this.rowHeight / 2 + index * this.rowHeight + 37 + World.topOffset, 2);
      }

      GameState3.paint(g);
      this.nameField.paint(g);
      // The shadow is drawn before the body so the character appears on top of it.
      this.selectedChar.drawShadow(g, this.selectedChar.x);
      this.selectedChar.draw(g, this.selectedChar.x, this.selectedChar.y, true);
      if (this.selectedChar.bubble != null) {
         this.selectedChar.bubble.draw(g);
      }

      // The base paint runs last so its elements cover everything drawn here.
      super.paint(g);
   }

   public final void onCancel() {
      this.nameField.update();
      // Per-frame upkeep: the name field, the character animation and the overlay all advance
      // here.
      this.selectedChar.animate(10);
      if (GameState3.overlay != null) {
         GameState3.overlay.update();
      }

   }

   public final void handleInput() {
      // The index is copied first and only written back if a key changed it, so an unchanged
      // selection skips applyAppearance.
      int headIndex = ((Actor)this.selectedChar).headIndex;
      super.handleInput();
      if (GameState3.keys[8]) {
         // Consuming the key stops the same press from being handled again on the next pass.
         GameState3.consume(8);
         ++headIndex;
      } else if (GameState3.keys[2]) {
         GameState3.consume(2);
         --headIndex;
      }

      if (headIndex != ((Actor)this.selectedChar).headIndex) {
         // Out-of-range steps wrap: 6 becomes 1 and 0 becomes 5.
         if (headIndex > 5) {
            ((Actor)this.selectedChar).headIndex = 1;
         } else if (headIndex < 1) {
            ((Actor)this.selectedChar).headIndex = 5;
         } else {
            ((Actor)this.selectedChar).headIndex = (byte)headIndex;
         }

         this.selectedChar = applyAppearance(this.selectedChar, false);
      }

   }

   public final void handlePointer() {
      this.nameField.handlePointer();
      // The hit area is the first column of the preview list, 30 wide and five rows (150 pixels)
      // tall, starting at topOffset.
      if (GameState3.isInside(0, 0 + World.topOffset, this.rowHeight, this.rowHeight * 5)) {
         int row;
         // The row is the pointer's distance below topOffset divided by 30, capped at 4: a point
         // 95 pixels down gives row 3, so class 4.
         if ((row = (GameState3.pointerY - World.topOffset) / this.rowHeight) > 4) {
            row = 4;
         }

         ((Actor)this.selectedChar).headIndex = (byte)(row + 1);
         this.selectedChar = applyAppearance(this.selectedChar, false);
         GameState3.pointerHandled = false;
      }

      super.handlePointer();
   }

   public final void handleCommand(int key) {
      // Key presses are forwarded to the name field so the player can type the name.
      this.nameField.keyPressed(key);
   }

   /**
    * For classes 1 to 4, randomize draws each visible part from that class's group in
    * headIndexTable (group = class - 1); otherwise each part gets a fixed default. Classes 5 and 6
    * always use fixed parts, and any other index leaves the parts as they were. A -1 id is stored
    * for parts the class does not set. The description is copied only when the index is within the
    * description table, and the same ship is returned.
    */
   public static PlayerShip applyAppearance(PlayerShip ship, boolean randomize) {
      switch(ship.headIndex) {
      case 1:
         ship.headId = 0;
         if (randomize) {
            ship.hairId = randomPart(0, 0);
         } else {
            ship.hairId = 1;
         }

         if (randomize) {
            ship.hatId = randomPart(0, 1);
         } else {
            ship.hatId = -1;
         }

         if (randomize) {
            ship.bodyId = randomPart(0, 2);
         } else {
            ship.bodyId = 3;
         }

         if (randomize) {
            ship.legId = randomPart(0, 3);
         } else {
            ship.legId = 4;
         }

         ship.weaponId = -1;
         ship.portraitId = 33;
         break;
      case 2:
         ship.headId = 0;
         if (randomize) {
            ship.hairId = randomPart(1, 0);
         } else {
            ship.hairId = 24;
         }

         if (randomize) {
            ship.hatId = randomPart(1, 1);
         } else {
            ship.hatId = -1;
         }

         if (randomize) {
            ship.bodyId = randomPart(1, 2);
         } else {
            ship.bodyId = 26;
         }

         if (randomize) {
            ship.legId = randomPart(1, 3);
         } else {
            ship.legId = 27;
         }

         ship.weaponId = 5;
         ship.portraitId = 15;
         break;
      case 3:
         ship.headId = 0;
         if (randomize) {
            ship.hairId = randomPart(2, 0);
         } else {
            ship.hairId = 28;
         }

         if (randomize) {
            ship.hatId = randomPart(2, 1);
         } else {
            ship.hatId = -1;
         }

         if (randomize) {
            ship.bodyId = randomPart(2, 2);
         } else {
            ship.bodyId = 30;
         }

         if (randomize) {
            ship.legId = randomPart(2, 3);
         } else {
            ship.legId = 31;
         }

         ship.weaponId = 180;
         ship.portraitId = 44;
         break;
      case 4:
         ship.headId = 0;
         if (randomize) {
            ship.hairId = randomPart(3, 0);
         } else {
            ship.hairId = 32;
         }

         if (randomize) {
            ship.hatId = randomPart(3, 1);
         } else {
            ship.hatId = -1;
         }

         if (randomize) {
            ship.bodyId = randomPart(3, 2);
         } else {
            ship.bodyId = 34;
         }

         if (randomize) {
            ship.legId = randomPart(3, 3);
         } else {
            ship.legId = 35;
         }

         ship.weaponId = 6;
         ship.portraitId = 51;
         break;
      case 5:
         ship.headId = 0;
         ship.hairId = 36;
         ship.hatId = -1;
         ship.bodyId = 38;
         ship.legId = 39;
         ship.weaponId = 7;
         ship.portraitId = 7;
         break;
      case 6:
         ship.headId = 8;
         ship.hairId = -1;
         ship.hatId = 11;
         ship.bodyId = 9;
         ship.legId = 10;
         ship.weaponId = -1;
         ship.portraitId = 7;
      }

      if (ship.headIndex < Strings.classDescriptions.length) {
         ship.description = Strings.classDescriptions[ship.headIndex];
      }

      return ship;
   }

   private static short randomPart(int group, int part) {
      // The column index is bounded by the length of row group * 4. After clears nulls the table,
      // cinitclone must run again before this can be called.
      return headIndexTable[(group << 2) + part][MathUtil.nextInt(headIndexTable[group << 2].length)];
   }

   public static void clears() {
      instance = null;
      headIndexTable = null;
   }
}
