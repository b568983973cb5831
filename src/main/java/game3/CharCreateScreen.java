/*
 * Runs the character creation screen, where the player types a name and picks one of five head
 * types. A type is picked from a column of preview rows at the left edge, with the up and down
 * keys, or with a button that cycles through them. openFrom builds a fresh selected ship, and
 * every head change goes through applyHead. applyHead rewrites the ship's look fields in place,
 * from fixed values or, when random ones are asked for, from the static headTable via pickTable.
 * The create button sends the name and chosen look to the network, and back returns to the parent
 * screen. One shared instance is kept in a static field, which clears and PlayScreen.open reset to
 * null.
 */
package game3;

public final class CharCreateScreen extends BaseScreen
{
  /**
   * Built on demand by getInstance; once it is set to null, the next call builds a new screen.
   */
  public static CharCreateScreen instance;
  private Skin headList;
  private ButtonWidget leftTab;
  private ButtonWidget rightTab;
  private int panelHeight;
  /**
   * The ship whose look is being edited and that draw shows large. After the constructor it still
   * points at the last preview ship until openFrom replaces it, so a head change before openFrom
   * would alter that preview entry.
   */
  private Ship selected;
  /**
   * Five preview ships for head types 1 to 5 in order, drawn as the left column; entry i has head
   * type i + 1, which handleTouch relies on.
   */
  private ObjectList headShowList = new ObjectList("CreateChar_Screen.vecHeadShow");
  
  /**
   * Pixel height of each preview row; it is also the width of the touch strip tested in
   * handleTouch.
   */
  private int rowHeight = 30;
  /**
   * Four rows per head type, read by pickTable. It is rebuilt by cinitclone and nulled by clears,
   * so applyHead with random true needs cinitclone to have run since the last clears.
   */
  private static short[][] headTable;
  
  static
  {
    Static.regClass(9);
    cinitclone();
  }
  
  public static void cinitclone()
  {
    headTable = new short[][] { { 1, 41 }, { -1, 2, 42 }, { 3, 43 }, { 44, 4 }, { 45, 24 }, { -1, 46, 25 }, { 47, 26 }, { 48, 27 }, 
      { 49, 28 }, { -1, 29, 50 }, { 30, 51 }, { 31, 52 }, { 32, 53 }, { -1, 33, 58 }, { 34, 55 }, { 35, 56 }, { 36, 57 }, 
      { -1, 37 }, { 38, 59 }, { 39, 60 } };
  }
  
  public static CharCreateScreen getInstance()
  {
    if (instance == null) {
      return instance = new CharCreateScreen();
    }
    return instance;
  }
  
  public final void openFrom(BaseScreen parent)
  {
    super.openFrom(parent);
    
    // A new ship on each opening, so an earlier visit's choice is dropped. It is placed at the
    // horizontal centre, 10 pixels above panelHeight, the row the name field is built at.
    this.selected = new Ship((short)0, (byte)0, "", GameView.halfWidth, this.panelHeight - 10);
    // applyHead accepts types 1 to 6, while the preview column and key cycling cover only 1 to 5.
    this.selected.headType = ((byte)MathUtil.randomBetween(1, 6));
    this.selected = applyHead(this.selected, false);
    this.headList.setText("");
  }
  
  public final void applyMode()
  {
    GameState3.screenMode = 2;
  }
  

  public CharCreateScreen()
  {
    // Built 55 pixels above the bottom of the view; for example, a viewHeight of 320 gives 265.
    this.panelHeight = (GameView.viewHeight - 55);
    this.headList = new Skin(
      GameView.halfWidth - 40, 
      this.panelHeight, 80);
    
    this.headList.setLabel(Strings.enterName);
    this.leftTab = new ButtonWidget(Strings.create, 0, this);
    this.rightTab = new ButtonWidget(Strings.back, 1, this);
    // Unswapped layout: the center key gets Create and the left key gets the name field's input
    // key. Swapped layout: Back goes to the left key and Create to the right key, for both keys
    // and touch.
    if (!GameState3.softKeysSwapped)
    {
      this.rightTab = Widget.placeButton(this.rightTab, 1);
      this.leftTab = Widget.placeButton(this.leftTab, 2);
      // centerKey keeps Create as placed at position 2, before it is placed again at position 0.
      this.centerKey = this.leftTab;
      this.leftTab = Widget.placeButton(this.leftTab, 0);
      this.leftKey = this.headList.inputKey;
      this.rightKey = this.rightTab;
    }
    else
    {
      this.rightTab = Widget.placeButton(this.rightTab, 2);
      this.leftTab = Widget.placeButton(this.leftTab, 1);
      this.rightKey = this.leftTab;
      this.leftTouchKey = (this.leftKey = this.rightTab);
      this.rightTouchKey = this.leftTab;
    }
    if (GameState3.isTouchScreen()) {
      this.headList.setTouchMode(true);
    }
    if (this.headShowList.size() == 0) {
      // Builds one default-look ship per head type 1 to 5. Each pass also leaves selected pointing
      // at the ship just added.
      for (int i = 1; i < 6; i++)
      {
        this.selected = new Ship((short)0, (byte)0, "", 0, 0);
        this.selected.headType = ((byte)i);
        this.selected = applyHead(this.selected, false);
        this.headShowList.addElement(this.selected);
      }
    }
  }
  
  public final void onButton(int button, int arg)
  {
    // Button ids match those given to the ButtonWidgets (0 Create, 1 Back), and 2 cycles the head
    // type. super.onButton runs after every case.
    switch (button)
    {
    case 0: 
      // A create request is sent only for a non-empty name; the chosen head type, head and hair go
      // with it.
      if (this.headList.getText().length() > 0) {
        Network.getInstance().createCharacter(
          this.headList.getText(), this.selected.headType, this.selected.head, this.selected.hair);
      } else {
        GameState3.showMessage(Strings.nameEmpty);
      }
      break;
    case 1: 
      if (this.parentScreen != null) {
        // Passes the parent's own parent, so that screen keeps its link back. Without a parent,
        // the navigator goes back instead.
        this.parentScreen.openFrom(this.parentScreen.parentScreen);
      } else {
        GameState3.navigator.goBack();
      }
      break;
    case 2: 
      this.selected.headType = ((byte)(this.selected.headType + 1));
      // Wraps after 5: type 5 plus one gives 6, which is reset to 1.
      if (this.selected.headType > 5) {
        this.selected.headType = ((byte)1);
      }
      this.selected = applyHead(this.selected, false);
    }
    super.onButton(button, arg);
  }
  
  public final void draw(Graphics2 g)
  {
    if (GameState3.background != null)
    {
      GameState3.background.drawBack(g);
      GameState3.background.drawMiddle(g);
      GameState3.background.drawFront(g);
    }
    // Row i is centred at x = rowHeight/2 and y = rowHeight/2 + i*rowHeight + topOffset. With
    // rowHeight 30, row 2 sits at 75 + topOffset.
    for (int i = 0; i < this.headShowList.size(); i++)
    {
      Ship ship = (Ship)this.headShowList.elementAt(i);
      int j = 0;
      // Frame 1 highlights the row whose head type matches the selected ship; the other rows use
      // frame 0.
      if (ship.headType == this.selected.headType) {
        j = 1;
      }
      // The border sprite is loaded here the first time it is needed, and the row that loads it
      // draws no border in that frame.
      if (Widget.border == null) {
        Widget.border = new AnimatedSprite(ImageLoader.load("/interface/border.png"), 
          26, 26);
      } else {
        Widget.border.drawFrame(
          j, 
          this.rowHeight / 2, 
          this.rowHeight / 2 + i * this.rowHeight + GameWorldScreen.topOffset, 0, 3, g);
      }
      // The head is drawn 2 pixels right of the border centre and 37 pixels below it.
      Actor2.drawHead(g, ship.head, ship.hair, ship.hat, 
        this.rowHeight / 2 + 2, 
        this.rowHeight / 2 + i * this.rowHeight + 37 + GameWorldScreen.topOffset, 2);
    }
    GameState3.resetGraphics(g);
    this.headList.draw(g);
    
    // The shadow is drawn first so the ship is painted over it.
    this.selected.drawShadow(g, 
      this.selected.x);
    this.selected.draw(g, 
      this.selected.x, 
      this.selected.y, true);
    if (this.selected.chatBubble != null) {
      this.selected.chatBubble.draw(g);
    }
    super.draw(g);
  }
  
  public final void update()
  {
    this.headList.update();
    
    this.selected.animate(10);
    if (GameState3.background != null) {
      GameState3.background.update();
    }
  }
  
  public final void handleKeys()
  {
    // Starts from the current type. Key 8 steps forward and key 2 steps back, and each key is
    // released so one press counts once. The result wraps within 1 to 5, so 0 becomes 5 and 6
    // becomes 1, and applyHead runs only when the type actually changed.
    int i = this.selected.headType;
    super.handleKeys();
    if (GameState3.keyPressed[8])
    {
      GameState3.releaseKey(8);
      i++;
    }
    else if (GameState3.keyPressed[2])
    {
      GameState3.releaseKey(2);
      i--;
    }
    if (i != this.selected.headType)
    {
      if (i > 5) {
        this.selected.headType = ((byte)1);
      } else if (i < 1) {
        this.selected.headType = ((byte)5);
      } else {
        this.selected.headType = ((byte)i);
      }
      this.selected = applyHead(this.selected, false);
    }
  }
  
  public final void handleTouch()
  {
    this.headList.handleTouch();
    // The hit area is a strip rowHeight wide from x 0, five rows tall from topOffset, matching the
    // preview column.
    if (GameState3.isPointerIn(0, 0 + GameWorldScreen.topOffset, this.rowHeight, this.rowHeight * 5))
    {
      int i;
      // Row index from the pointer, clamped to 4. For example, pointerY = topOffset + 65 with rows
      // of 30 gives row 2, which is head type 3.
      if ((i = 
        (GameState3.pointerY - GameWorldScreen.topOffset) / this.rowHeight) > 4) {
        i = 4;
      }
      this.selected.headType = 
        ((byte)(i + 1));
      this.selected = applyHead(this.selected, false);
      
      // Marks the tap as consumed before the base touch handling runs.
      GameState3.pointerPressed = false;
    }
    super.handleTouch();
  }
  
  public final void onKey(int key)
  {
    // Typed keys go to the name field.
    this.headList.keyPressed(key);
  }
  
  /**
   * Mutates and returns the same ship. For types 1 to 4, random picks hair, hat, body and legs
   * from headTable group headType - 1, parts 0 to 3; otherwise it uses fixed defaults with no hat.
   * Types 5 and 6 ignore random. Weapon and portrait are fixed per type. Any other type leaves the
   * look fields as they were.
   */
  public static Ship applyHead(Ship ship, boolean random)
  {
    switch (ship.headType)
    {
    case 1: 
      ship.head = 0;
      if (random) {
        ship.hair = pickTable(0, 0);
      } else {
        ship.hair = 1;
      }
      if (random) {
        ship.hat = pickTable(0, 1);
      } else {
        ship.hat = -1;
      }
      if (random) {
        ship.body = pickTable(0, 2);
      } else {
        ship.body = 3;
      }
      if (random) {
        ship.legs = pickTable(0, 3);
      } else {
        ship.legs = 4;
      }
      ship.weapon = -1;
      ship.portrait = 33;
      
      break;
    case 2: 
      ship.head = 0;
      if (random) {
        ship.hair = pickTable(1, 0);
      } else {
        ship.hair = 24;
      }
      if (random) {
        ship.hat = pickTable(1, 1);
      } else {
        ship.hat = -1;
      }
      if (random) {
        ship.body = pickTable(1, 2);
      } else {
        ship.body = 26;
      }
      if (random) {
        ship.legs = pickTable(1, 3);
      } else {
        ship.legs = 27;
      }
      ship.weapon = 5;
      ship.portrait = 15;
      
      break;
    case 3: 
      ship.head = 0;
      if (random) {
        ship.hair = pickTable(2, 0);
      } else {
        ship.hair = 28;
      }
      if (random) {
        ship.hat = pickTable(2, 1);
      } else {
        ship.hat = -1;
      }
      if (random) {
        ship.body = pickTable(2, 2);
      } else {
        ship.body = 30;
      }
      if (random) {
        ship.legs = pickTable(2, 3);
      } else {
        ship.legs = 31;
      }
      ship.weapon = 180;
      ship.portrait = 44;
      
      break;
    case 4: 
      ship.head = 0;
      if (random) {
        ship.hair = pickTable(3, 0);
      } else {
        ship.hair = 32;
      }
      if (random) {
        ship.hat = pickTable(3, 1);
      } else {
        ship.hat = -1;
      }
      if (random) {
        ship.body = pickTable(3, 2);
      } else {
        ship.body = 34;
      }
      if (random) {
        ship.legs = pickTable(3, 3);
      } else {
        ship.legs = 35;
      }
      ship.weapon = 6;
      
      ship.portrait = 51;
      
      break;
    case 5: 
      ship.head = 0;
      ship.hair = 36;
      ship.hat = -1;
      ship.body = 38;
      ship.legs = 39;
      ship.weapon = 7;
      
      ship.portrait = 7;
      
      break;
    case 6: 
      ship.head = 8;
      ship.hair = -1;
      ship.hat = 11;
      ship.body = 9;
      ship.legs = 10;
      ship.weapon = -1;
      
      ship.portrait = 7;
    }
    // The title is set only when headType is a valid index into headTitles; otherwise the previous
    // title stays.
    if (ship.headType < Strings.headTitles.length) {
      ship.title = Strings.headTitles[ship.headType];
    }
    return ship;
  }
  
  // the table holds four rows per head type; the random column is bounded by the group's first row
  private static short pickTable(int group, int part)
  {
    // The row is group*4 + part: group 1, part 2 reads row 6, with a random column below the
    // length of row 4.
    return headTable[(group << 2) + part][MathUtil.randomBelow(headTable[(group << 2)].length)];
  }
  
  public static void clears()
  {
    // Drops the shared screen and the look table.
    instance = null;
    headTable = null;
  }
}
