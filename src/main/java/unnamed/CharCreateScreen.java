/*
 * Runs the character-creation screen, which has a name text box, two buttons, a column of five
 * preset heads and a large preview of the chosen one. The preview unit's kind drives
 * configureHead, which fills its sprite part fields from fixed per-kind values, and the same
 * method builds the five list entries. Keys, touch and action 2 pick kinds 1 to 5. Confirming
 * sends the typed name plus the preview's kind, spriteBase and headPart to
 * Network.createCharacter, and going back re-enters the previous screen. The screen is a lazily
 * created singleton, and clears drops both the instance and the variant table.
 */
package unnamed;

public final class CharCreateScreen extends ModeScreen
{
  /**
   * Shared singleton built by getInstance. GameMapScreen.enter sets it to null, so the next
   * getInstance call builds a fresh screen with new widgets.
   */
  public static CharCreateScreen instance = null;

  /**
   * Preset units of kinds 1 to 5 in order, drawn as the left-hand selection column and filled by
   * the constructor.
   */
  private ObjectList headItems = new ObjectList("CreateChar_Screen.vecHeadShow");

  /**
   * Unit shown as the large preview. Its kind is the one sent when the character is created, and
   * draw highlights the list entry with the same kind.
   */
  private PlayerUnit selectedHead;

  /**
   * randomHeadPart reads the rows in groups of four, using row group*4+part, so groups 0 to 3
   * reach rows 0 to 15 of the 20.
   */
  private static short[][] headVariants;

  /**
   * Pixel height of one list entry, also used as the column width when hit-testing touches.
   */
  private int itemHeight = 30;

  private TextBox listWidget;

  private Button leftFrame;

  private Button rightFrame;

  /**
   * Baseline y for the text box (screen height minus 55); the preview stands 10 pixels above it.
   */
  private int panelY;

  static
  {
    Static.regClass(9);
    cinitclone();
  }

  /**
   * Rebuilds the table. clears sets it to null, so this must run again before any randomized
   * configureHead call.
   */
  public static void cinitclone()
  {
    headVariants = new short[][] { { 1, 41 }, { -1, 2, 42 }, { 3, 43 }, { 44, 4 }, { 45, 24 }, { -1, 46, 25 }, { 47, 26 }, { 48, 27 }, { 49, 28 }, { -1, 29, 50 }, { 30, 51 }, { 31, 52 }, { 32, 53 }, { -1, 33, 58 }, { 34, 55 }, { 35, 56 }, { 36, 57 }, { -1, 37 }, { 38, 59 }, { 39, 60 } };
  }

  public static CharCreateScreen getInstance()
  {
    if (instance == null)
      instance = new CharCreateScreen();
    return instance;
  }

  public final void setMode()
  {
    Game.screenMode = 2;
  }

  public final void enterFrom(ModeScreen previous)
  {
    super.enterFrom(previous);
    // A fresh preview unit is built on every entry, centred just above the text box, and takes a
    // random starting kind from MathUtil.randomInRange(1, 6).
    this.selectedHead = new PlayerUnit((short)0, (byte)0, "", GameCanvas.halfWidth, this.panelY - 10);
    this.selectedHead.kind = ((byte)MathUtil.randomInRange(1, 6));
    this.selectedHead = configureHead(this.selectedHead, false);
    // Clears any name typed on an earlier visit.
    this.listWidget.setText("");
  }

  public CharCreateScreen()
  {
    this.panelY = GameCanvas.screenHeight - 55;
    this.listWidget = new TextBox(GameCanvas.halfWidth - 40, this.panelY, 80);
    this.listWidget.setHint(Strings.promptTitle);
    this.leftFrame = new Button(Strings.labelNew, 0, this);
    this.rightFrame = new Button(Strings.labelBack, 1, this);
    // Key-driven devices and touch devices get different slot numbers from BaseHandler.attach and
    // different focus chains. Each attach result replaces the button field.
    if (!Game.touchMode)
    {
      this.rightFrame = BaseHandler.attach(this.rightFrame, 1);
      this.leftFrame = BaseHandler.attach(this.leftFrame, 2);
      // FirstFocus takes the object returned by the slot-2 attach, before leftFrame is attached
      // again with slot 0.
      FirstFocus = this.leftFrame;
      this.leftFrame = BaseHandler.attach(this.leftFrame, 0);
      listFocus = this.listWidget.focusItem;
      defaultFocus = this.rightFrame;
    }
    else
    {
      this.rightFrame = BaseHandler.attach(this.rightFrame, 2);
      this.leftFrame = BaseHandler.attach(this.leftFrame, 1);
      defaultFocus = this.leftFrame;
      listFocus = this.rightFrame;
      secondFocus = this.rightFrame;
      lastFocus = this.leftFrame;
    }
    if (Game.isTouchDevice())
      this.listWidget.setTouchInput(true);
    // The preset list is built only when empty. Each pass makes a unit of kind i with default
    // parts, so after the loop selectedHead holds the kind-5 unit until enterFrom replaces it.
    if (this.headItems.size() == 0)
      for (int i = 1; i < 6; i++)
      {
        this.selectedHead = new PlayerUnit((short)0, (byte)0, "", 0, 0);
        this.selectedHead.kind = ((byte)i);
        this.selectedHead = configureHead(this.selectedHead, false);
        this.headItems.add(this.selectedHead);
      }
  }

  public final void handleAction(int action, int value)
  {
    switch (action)
    {
    // Action 0 comes from leftFrame (id 0). An empty name only shows a message and sends nothing.
    case 0:
      if (this.listWidget.getText().length() > 0)
        Network.getInstance().createCharacter(this.listWidget.getText(), this.selectedHead.kind, this.selectedHead.spriteBase, this.selectedHead.headPart);
      else
        Game.showMessage(Strings.labelEmpty);
      break;
    // Action 1 comes from rightFrame (id 1). It re-enters the previous screen and hands that
    // screen its own previous screen, so the back chain is kept. With no previous screen, it pops
    // the screen stack instead.
    case 1:
      if (this.previousScreen != null)
        this.previousScreen.enterFrom(((ModeScreen)this.previousScreen).previousScreen);
      else
        Game.screenStack.pop();
      break;
    // Action 2 steps the kind forward, wraps 5 to 1 and reapplies the default parts.
    case 2:
      this.selectedHead.kind = ((byte)(this.selectedHead.kind + 1));
      if (this.selectedHead.kind > 5)
        this.selectedHead.kind = 1;
      this.selectedHead = configureHead(this.selectedHead, false);
    }
    // Every action, handled here or not, is also passed to the base class.
    super.handleAction(action, value);
  }

  public final void onEnter()
  {
    this.listWidget.update();
    // Keeps the preview on animation 10 on each call.
    this.selectedHead.setAnim(10);
    if (Game.hudPanel != null)
      Game.hudPanel.tick();
  }

  public final void handleInput()
  {
    // The kind is captured before super.handleInput, and any difference is stored with
    // wrap-around. From 5, a step forward gives 6, which is stored as 1; from 1, a step back gives
    // 0, which is stored as 5.
    int i = this.selectedHead.kind;
    super.handleInput();
    if (Game.keys[8])
    {
      Game.consumeKey(8);
      i++;
    }
    else if (Game.keys[2])
    {
      Game.consumeKey(2);
      i--;
    }
    if (i != this.selectedHead.kind)
    {
      if (i > 5)
        this.selectedHead.kind = 1;
      else if (i < 1)
        this.selectedHead.kind = 5;
      else
        this.selectedHead.kind = ((byte)i);
      this.selectedHead = configureHead(this.selectedHead, false);
    }
  }

  public final void handleTouch()
  {
    this.listWidget.handleTouch();
    // The hit area is a column itemHeight wide and five entries tall, starting at the HUD offset.
    // The row is (pointerY - offset) / itemHeight, capped at 4, so a tap 75 pixels down with
    // itemHeight 30 selects row 2, which is kind 3.
    if (Game.isPointerIn(0, 0 + GameWorldScreen.hudOffsetY, this.itemHeight, this.itemHeight * 5))
    {
      int i;
      if ((i = (Game.pointerY - GameWorldScreen.hudOffsetY) / this.itemHeight) > 4)
        i = 4;
      this.selectedHead.kind = ((byte)(i + 1));
      this.selectedHead = configureHead(this.selectedHead, false);
      Game.pointerConsumed = false;
    }
    super.handleTouch();
  }

  public final void keyPressed(int key)
  {
    // Keys go only to the text box; kind stepping is read from Game.keys in handleInput.
    this.listWidget.keyPressed(key);
  }

  public final void draw(ScreenGraphics g)
  {
    if (Game.hudPanel != null)
    {
      Game.hudPanel.paintBackground(g);
      Game.hudPanel.paintPanels(g);
      Game.hudPanel.paintOverlay(g);
    }
    for (int i = 0; i < this.headItems.size(); i++)
    {
      PlayerUnit head = (PlayerUnit)this.headItems.get(i);
      int j = 0;
      // Border frame 1 marks the entry whose kind matches the preview, and frame 0 is used for the
      // rest.
      if (head.kind == this.selectedHead.kind)
        j = 1;
      // The border strip is loaded on first use. On that pass the entry's border is skipped and
      // only its head is drawn.
      if (BaseHandler.borderImage == null)
        BaseHandler.borderImage = new ImageStrip(ImageLoader.load("/interface/border.png"), 26, 26);
      else
        BaseHandler.borderImage.drawFrame(j, this.itemHeight / 2, this.itemHeight / 2 + i * this.itemHeight + GameWorldScreen.hudOffsetY, 0, 3, g);
      // The head is drawn 2 pixels right of the border centre and 37 pixels lower.
      Actor.drawHead(g, head.spriteBase, head.headPart, head.hairPart, this.itemHeight / 2 + 2, this.itemHeight / 2 + i * this.itemHeight + 37 + GameWorldScreen.hudOffsetY, 2);
    }
    Game.drawBackground(g);
    this.listWidget.draw(g);
    this.selectedHead.drawShadow(g, this.selectedHead.x);
    this.selectedHead.drawAt(g, this.selectedHead.x, this.selectedHead.y, true);
    if (this.selectedHead.effect != null)
      this.selectedHead.effect.draw(g);
    super.draw(g);
  }

  public static PlayerUnit configureHead(PlayerUnit unit, boolean randomize)
  {
    // Each kind case sets every part field. When randomize is true, kinds 1 to 4 take random
    // variants from group kind-1, while kinds 5 and 6 always use fixed values. A kind outside 1 to
    // 6 leaves the parts as they were.
    switch (unit.kind)
    {
    case 1:
      unit.spriteBase = 0;
      if (randomize == true)
        unit.headPart = randomHeadPart(0, 0);
      else
        unit.headPart = 1;
      if (randomize == true)
        unit.hairPart = randomHeadPart(0, 1);
      else
        unit.hairPart = -1;
      if (randomize == true)
        unit.bodyPart = randomHeadPart(0, 2);
      else
        unit.bodyPart = 3;
      if (randomize == true)
        unit.legPart = randomHeadPart(0, 3);
      else
        unit.legPart = 4;
      unit.weaponPart = -1;
      unit.paletteId = 33;
      break;
    case 2:
      unit.spriteBase = 0;
      if (randomize == true)
        unit.headPart = randomHeadPart(1, 0);
      else
        unit.headPart = 24;
      if (randomize == true)
        unit.hairPart = randomHeadPart(1, 1);
      else
        unit.hairPart = -1;
      if (randomize == true)
        unit.bodyPart = randomHeadPart(1, 2);
      else
        unit.bodyPart = 26;
      if (randomize == true)
        unit.legPart = randomHeadPart(1, 3);
      else
        unit.legPart = 27;
      unit.weaponPart = 5;
      unit.paletteId = 15;
      break;
    case 3:
      unit.spriteBase = 0;
      if (randomize == true)
        unit.headPart = randomHeadPart(2, 0);
      else
        unit.headPart = 28;
      if (randomize == true)
        unit.hairPart = randomHeadPart(2, 1);
      else
        unit.hairPart = -1;
      if (randomize == true)
        unit.bodyPart = randomHeadPart(2, 2);
      else
        unit.bodyPart = 30;
      if (randomize == true)
        unit.legPart = randomHeadPart(2, 3);
      else
        unit.legPart = 31;
      unit.weaponPart = 180;
      unit.paletteId = 44;
      break;
    case 4:
      unit.spriteBase = 0;
      if (randomize == true)
        unit.headPart = randomHeadPart(3, 0);
      else
        unit.headPart = 32;
      if (randomize == true)
        unit.hairPart = randomHeadPart(3, 1);
      else
        unit.hairPart = -1;
      if (randomize == true)
        unit.bodyPart = randomHeadPart(3, 2);
      else
        unit.bodyPart = 34;
      if (randomize == true)
        unit.legPart = randomHeadPart(3, 3);
      else
        unit.legPart = 35;
      unit.weaponPart = 6;
      unit.paletteId = 51;
      break;
    case 5:
      unit.spriteBase = 0;
      unit.headPart = 36;
      unit.hairPart = -1;
      unit.bodyPart = 38;
      unit.legPart = 39;
      unit.weaponPart = 7;
      unit.paletteId = 7;
      break;
    case 6:
      unit.spriteBase = 8;
      unit.headPart = -1;
      unit.hairPart = 11;
      unit.bodyPart = 9;
      unit.legPart = 10;
      unit.weaponPart = -1;
      unit.paletteId = 7;
    }
    // The label is set only when the kind indexes into Strings.labelHeads, and the same unit
    // object is returned.
    if (unit.kind < Strings.labelHeads.length)
      unit.headLabel = Strings.labelHeads[unit.kind];
    return unit;
  }

  // Picks a random entry of the part's row, bounded by the length of the group's first row
  private static short randomHeadPart(int group, int part)
  {
    // Example: group 1, part 1 reads row 5, with the index bounded by the length of row 4.
    return headVariants[((group << 2) + part)][MathUtil.randomBelow(headVariants[(group << 2)].length)];
  }

  public static void clears()
  {
    // After this, cinitclone must run before randomHeadPart is used again, and getInstance will
    // build a new screen.
    instance = null;
    headVariants = null;
  }
}
