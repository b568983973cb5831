/*
 * Runs the character creation screen as a singleton: five preview heads in a column on the left, a
 * name field near the bottom and the selected character drawn above it. Key presses, touches on
 * the preview column and action 2 each change the selected head style and rebuild the ship's parts
 * through applyHeadStyle. Action 0 passes the typed name with the style, layer and hair part to
 * Network2.createCharacter. The static part table must be filled by initStatics before a
 * randomized style is built; clears drops both the table and the singleton.
 */
package game.ui;

public final class CharCreateScreen extends BaseScreen {
   /**
    * Built lazily by getInstance; nulling it, as clears and GameScreen2.activate do, makes the
    * next getInstance call build a fresh screen.
    */
   public static CharCreateScreen instance;
   private TextBox scrollArea;
   private Button leftTab;
   private Button rightTab;
   private int bottomY;
   /**
    * Character being edited; replaced with a fresh ship on each entry and reassigned whenever the
    * style changes.
    */
   private PlayerShip selected;
   /**
    * Preview ships indexed by row, so row r shows style r + 1.
    */
   private ObjectList headList = new ObjectList("CreateChar_Screen.vecHeadShow");
   /**
    * Pixel height of each preview row; it also sizes the touch area and places the border frames.
    */
   private int rowHeight = 30;
   // candidate part ids, four rows per head style: hair, face, eyes, mouth
   private static short[][] headParts;

   public CharCreateScreen() {
      // The name field sits 55 px above the bottom and the preview character stands 10 px above
      // it.
      this.bottomY = GameView.screenHeight - 55;
      this.scrollArea = new TextBox(GameView.halfWidth - 40, this.bottomY, 80);
      this.scrollArea.setText(Strings.createCharTitle);
      // The left tab fires action 0 (create) and the right tab action 1 (back) in onAction.
      this.leftTab = new Button(Strings.leftTabLabel, 0, this);
      this.rightTab = new Button(Strings.rightTabLabel, 1, this);
      if (!GameCanvas.isGuest) {
         this.rightTab = BasePacketHandler.placeButton(this.rightTab, 1);
         this.leftTab = BasePacketHandler.placeButton(this.leftTab, 2);
         this.firstFocus = this.leftTab;
         this.leftTab = BasePacketHandler.placeButton(this.leftTab, 0);
         this.defaultFocus = this.scrollArea.field;
         this.focusedButton = this.rightTab;
      } else {
         this.rightTab = BasePacketHandler.placeButton(this.rightTab, 2);
         this.leftTab = BasePacketHandler.placeButton(this.leftTab, 1);
         this.focusedButton = this.leftTab;
         this.defaultFocus = this.rightTab;
         this.fallbackFocus = this.rightTab;
         this.lastFocus = this.leftTab;
      }

      if (GameCanvas.isTouchMode()) {
         this.scrollArea.setEditable(true);
      }

      // Each preview uses the default parts (randomize false) and position 0,0, because drawScreen
      // reads only its part ids and places it by row.
      if (this.headList.size() == 0) {
         for(int style = 1; style < 6; ++style) {
            this.selected = new PlayerShip((short) 0, (byte) 0, "", 0, 0);
            this.selected.headStyle = (byte)style;
            this.selected = applyHeadStyle(this.selected, false);
            this.headList.add(this.selected);
         }
      }

   }

   public static CharCreateScreen getInstance() {
      return instance == null ? (instance = new CharCreateScreen()) : instance;
   }

   public final void applyMode() {
      GameCanvas.nextState = 2;
   }

   public final void enterWithParent(BaseScreen parentScreen) {
      super.enterWithParent(parentScreen);
      // Each entry starts from a fresh ship centred horizontally with a random style and default
      // parts, and empties the name field, so nothing typed on an earlier visit survives.
      this.selected = new PlayerShip((short) 0, (byte) 0, "", GameView.halfWidth, this.bottomY - 10);
      this.selected.headStyle = (byte)MathUtil.randomRange(1, 6);
      this.selected = applyHeadStyle(this.selected, false);
      this.scrollArea.setValue("");
   }

   public final void onAction(int action, int arg) {
      switch(action) {
      case 0:
         // A character is only requested for a non-empty name; the head goes out as style, layer
         // and hair part only, without the face, eye or mouth parts.
         if (this.scrollArea.getText().length() > 0) {
            Network2.getInstance().createCharacter(this.scrollArea.getText(), this.selected.headStyle, this.selected.layer, this.selected.hairPart);
         } else {
            GameCanvas.showMessage(Strings.nameRequired);
         }
         break;
      case 1:
         // Going back re-enters the parent with its own parent so that its back link is kept; with
         // no parent the screen stack pops instead.
         if (this.parent != null) {
            this.parent.enterWithParent(this.parent.parent);
         } else {
            GameCanvas.screens.back();
         }
         break;
      case 2:
         // Cycles within 1 to 5: from 5 the increment gives 6, which wraps to 1.
         this.selected.headStyle = (byte)(this.selected.headStyle + 1);
         if (this.selected.headStyle > 5) {
            this.selected.headStyle = 1;
         }

         this.selected = applyHeadStyle(this.selected, false);
      }

      super.onAction(action, arg);
   }

   public final void drawScreen(ScreenCanvas canvas) {
      if (GameCanvas.menus != null) {
         GameCanvas.menus.drawBackground(canvas);
         GameCanvas.menus.drawOverlay(canvas);
         GameCanvas.menus.drawForeground(canvas);
      }

      // Each row draws border frame 1 for the selected style and 0 otherwise; with rowHeight 30,
      // row 2 has its border at y 75 + scrollY and its head at y 112 + scrollY.
      for(int row = 0; row < this.headList.size(); ++row) {
         PlayerShip head;
         byte highlight = (head = (PlayerShip)this.headList.get(row)).headStyle == this.selected.headStyle ? (byte)1 : 0;
         // The border sprite is loaded on first use and kept in a shared BasePacketHandler field
         // for later frames.
         if (BasePacketHandler.borderSprite == null) {
            BasePacketHandler.borderSprite = new SkillGrid(ImageLoader.load("/interface/border.png"), 26, 26);
         } else {
            BasePacketHandler.borderSprite.draw(highlight, this.rowHeight / 2, this.rowHeight / 2 + row * this.rowHeight + GameWorld.scrollY, 0, 3, canvas);
         }

         Enemy.drawHead(canvas, head.layer, head.hairPart, head.facePart, this.rowHeight / 2 + 2, this.rowHeight / 2 + row * this.rowHeight + 37 + GameWorld.scrollY, 2);
      }

      GameCanvas.render(canvas);
      this.scrollArea.draw(canvas);
      this.selected.drawShadow(canvas, this.selected.posX);
      this.selected.drawAt(canvas, this.selected.posX, this.selected.posY, true);
      if (this.selected.overlay != null) {
         this.selected.overlay.draw(canvas);
      }

      super.drawScreen(canvas);
   }

   public final void onLoad() {
      this.scrollArea.update();
      this.selected.advance(10);
      if (GameCanvas.menus != null) {
         GameCanvas.menus.update();
      }

   }

   public final void handleInput() {
      // The style is read before the base handler runs; key 8 steps forward and key 2 back,
      // wrapping 6 to 1 and 0 to 5, and the ship is rebuilt only when the value moved.
      int style = this.selected.headStyle;
      super.handleInput();
      if (GameCanvas.keysPressed[8]) {
         GameCanvas.consumeKey(8);
         ++style;
      } else if (GameCanvas.keysPressed[2]) {
         GameCanvas.consumeKey(2);
         --style;
      }

      if (style != this.selected.headStyle) {
         if (style > 5) {
            this.selected.headStyle = 1;
         } else if (style < 1) {
            this.selected.headStyle = 5;
         } else {
            this.selected.headStyle = (byte)style;
         }

         this.selected = applyHeadStyle(this.selected, false);
      }

   }

   public final void handleTouch() {
      this.scrollArea.handleTouch();
      // The hit area is rowHeight wide and five rows tall from the scrolled top; with rowHeight 30
      // a touch 95 px below that top gives row 3 and style 4, and anything past row 4 is clamped
      // to it.
      if (GameCanvas.hitTest(0, 0 + GameWorld.scrollY, this.rowHeight, this.rowHeight * 5)) {
         int row;
         if ((row = (GameCanvas.pointerY - GameWorld.scrollY) / this.rowHeight) > 4) {
            row = 4;
         }

         this.selected.headStyle = (byte)(row + 1);
         this.selected = applyHeadStyle(this.selected, false);
         GameCanvas.pointerConsumed = false;
      }

      super.handleTouch();
   }

   public final void onTimer(int amount) {
      this.scrollArea.scrollBy(amount);
   }

   /**
    * Writes a style's layer, four head parts, extra part and frame into the given ship and returns
    * that same ship. Styles 1 to 4 draw each part from headParts when randomize is set and
    * otherwise take fixed defaults; styles 5 and 6 are fixed either way, and any other style
    * leaves the parts as they were. The name label changes only when the style indexes inside
    * Strings.headNames.
    */
   public static PlayerShip applyHeadStyle(PlayerShip ship, boolean randomize) {
      switch(ship.headStyle) {
      case 1:
         ship.layer = 0;
         if (randomize) {
            ship.hairPart = pickPart(0, 0);
         } else {
            ship.hairPart = 1;
         }

         if (randomize) {
            ship.facePart = pickPart(0, 1);
         } else {
            ship.facePart = -1;
         }

         if (randomize) {
            ship.eyePart = pickPart(0, 2);
         } else {
            ship.eyePart = 3;
         }

         if (randomize) {
            ship.mouthPart = pickPart(0, 3);
         } else {
            ship.mouthPart = 4;
         }

         ship.extraPart = -1;
         ship.frame = 33;
         break;
      case 2:
         ship.layer = 0;
         if (randomize) {
            ship.hairPart = pickPart(1, 0);
         } else {
            ship.hairPart = 24;
         }

         if (randomize) {
            ship.facePart = pickPart(1, 1);
         } else {
            ship.facePart = -1;
         }

         if (randomize) {
            ship.eyePart = pickPart(1, 2);
         } else {
            ship.eyePart = 26;
         }

         if (randomize) {
            ship.mouthPart = pickPart(1, 3);
         } else {
            ship.mouthPart = 27;
         }

         ship.extraPart = 5;
         ship.frame = 15;
         break;
      case 3:
         ship.layer = 0;
         if (randomize) {
            ship.hairPart = pickPart(2, 0);
         } else {
            ship.hairPart = 28;
         }

         if (randomize) {
            ship.facePart = pickPart(2, 1);
         } else {
            ship.facePart = -1;
         }

         if (randomize) {
            ship.eyePart = pickPart(2, 2);
         } else {
            ship.eyePart = 30;
         }

         if (randomize) {
            ship.mouthPart = pickPart(2, 3);
         } else {
            ship.mouthPart = 31;
         }

         ship.extraPart = 180;
         ship.frame = 44;
         break;
      case 4:
         ship.layer = 0;
         if (randomize) {
            ship.hairPart = pickPart(3, 0);
         } else {
            ship.hairPart = 32;
         }

         if (randomize) {
            ship.facePart = pickPart(3, 1);
         } else {
            ship.facePart = -1;
         }

         if (randomize) {
            ship.eyePart = pickPart(3, 2);
         } else {
            ship.eyePart = 34;
         }

         if (randomize) {
            ship.mouthPart = pickPart(3, 3);
         } else {
            ship.mouthPart = 35;
         }

         ship.extraPart = 6;
         ship.frame = 51;
         break;
      // Style 5 ignores randomize, so pickPart is only ever called with styles 0 to 3 and table
      // rows 16 to 19 are not read here.
      case 5:
         ship.layer = 0;
         ship.hairPart = 36;
         ship.facePart = -1;
         ship.eyePart = 38;
         ship.mouthPart = 39;
         ship.extraPart = 7;
         ship.frame = 7;
         break;
      // Style 6 is the only one with a nonzero layer; cycling and touch keep the style within 1 to
      // 5 and never select it.
      case 6:
         ship.layer = 8;
         ship.hairPart = -1;
         ship.facePart = 11;
         ship.eyePart = 9;
         ship.mouthPart = 10;
         ship.extraPart = -1;
         ship.frame = 7;
      }

      if (ship.headStyle < Strings.headNames.length) {
         ship.nameLabel = Strings.headNames[ship.headStyle];
      }

      return ship;
   }

   /**
    * Reads row style * 4 + part at a random index bounded by the length of row style * 4, the
    * group's hair row; pickPart(1, 1) reads row 5, bounded by row 4's length of two.
    */
   private static short pickPart(int style, int part) {
      return headParts[(style << 2) + part][MathUtil.randomBelow(headParts[style << 2].length)];
   }

   /**
    * After this, initStatics must run before any randomized applyHeadStyle, since pickPart
    * dereferences the table.
    */
   public static void clears() {
      instance = null;
      headParts = null;
   }

   static {
      // Registers the class with Static under 9 and fills the part table when the class loads.
      Static.regClass(9);
      initStatics();
   }

   public static void initStatics() {
      headParts = new short[][]{{1, 41}, {-1, 2, 42}, {3, 43}, {44, 4}, {45, 24}, {-1, 46, 25}, {47, 26}, {48, 27},
              {49, 28}, {-1, 29, 50}, {30, 51}, {31, 52}, {32, 53}, {-1, 33, 58}, {34, 55}, {35, 56}, {36, 57},
              {-1, 37}, {38, 59}, {39, 60}};
   }
}
