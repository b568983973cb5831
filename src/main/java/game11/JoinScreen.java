/*
 * Shows a join panel whose phase is held in step. init sizes the panel and places the slots and
 * buttons from the item count. The join button sends the request, and selectUnit stores the
 * server's result and sets step to 1. update then fires one effect from each ingredient slot to
 * the result slot and, after targetTick, moves to step 2, where only the done and close buttons
 * remain. The items' canEquip flag serves as a hide flag, because paint draws an item only while
 * it is false. Input for this screen is skipped while GameState.activeDialog is set, for example
 * while the count dialog is open.
 */
package game11;

// Item-joining screen: the result slot on the right, the ingredient slots on the left.
// The player may set a count and request the join; once the server answers (selectUnit)
// an animation moves the ingredients into the result slot.

public final class JoinScreen extends BaseScreen2
{
  private GameItem[] items;
  private int panelWidth, panelHeight, slotSize, panelLeft, rowSpacing, panelTop;
  private int[][] slotPos;   // slot positions, [0] is the result slot
  private TradeRequest countDialog;
  private ObjectList buttons;
  private ObjectList effects = new ObjectList("ScreenJoinItem.vecEff");
  private Button closeButton, joinButton, countButton, doneButton;
  private int step = 0;  // 0 waiting for the join, 1 animating, 2 finished
  private int tick = 0, targetTick = 0;
  private int selectedButton;
  private String[] lines;  // wrapped body text
  private short count = (short)1;

  public static JoinScreen instance;

  static {
    Static.regClass(39);
    cinitclone();
  }

  // Open the screen; slotItems[0] is the result, the others are the ingredients.
  public final void init(String text, GameItem[] slotItems)
  {
    // With an empty array every field keeps its previous value.
    if (slotItems.length == 0)
      return;
    this.items = slotItems;
    this.buttons = new ObjectList();

    this.countButton = new Button(Strings.setCountLabel, 3, this);
    this.buttons.add(this.countButton);

    this.joinButton = new Button(Strings.joinLabel, 1, this);
    this.buttons.add(this.joinButton);

    this.closeButton = new Button(Strings.closeLabel, 0, this);
    this.buttons.add(this.closeButton);
    this.doneButton = new Button(Strings.finishLabel, 4, this);
    // The panel width is held between 190 and 210 pixels. Slots are 28 pixels only at the full 210
    // width, and 20 otherwise.
    this.panelWidth = GameCanvas.screenWidth;
    if (this.panelWidth > 210)
      this.panelWidth = 210;
    if (this.panelWidth < 190)
      this.panelWidth = 190;

    this.rowSpacing = 40;
    this.slotSize = 28;
    if (this.panelWidth < 210)
      this.slotSize = 20;
    this.lines = FontSet.textFont.wrap(text, this.panelWidth - 20);
    // The height covers the title line plus each wrapped line, one 40-pixel row per ingredient, a
    // button row and 40 pixels of padding. Touch mode adds a second button row for the close
    // button.
    this.panelHeight = (this.lines.length + 1) * GameState.lineHeight + (slotItems.length - 1) * this.rowSpacing + Button.defaultHeight + 40;
    if (GameState.isTouchMode())
      this.panelHeight += Button.defaultHeight;
    this.panelLeft = GameCanvas.halfWidth - this.panelWidth / 2;
    this.panelTop = GameCanvas.halfHeight - this.panelHeight / 2 - 5;
    int centerX = this.panelLeft + this.panelWidth / 2;
    int slotsTop = this.panelTop + (this.lines.length + 1) * GameState.lineHeight + 15;
    // Each row holds the x and y of one slot, in the same order as items.
    this.slotPos = PairTableFactory.createPairTable(slotItems.length, 2);
    // The result slot sits a quarter of the panel width right of centre, and the ingredients sit a
    // quarter of the width left of it. With 3 items the ingredients are at slotsTop+20 and
    // slotsTop+60, and the result is at slotsTop+40, midway between them.
    this.slotPos[0][0] = centerX + this.panelWidth / 4 - this.slotSize / 2;
    this.slotPos[0][1] = slotsTop + (slotItems.length - 1) * this.rowSpacing / 2;
    for (int i = 1; i < slotItems.length; ++i) {
      this.slotPos[i][0] = centerX - this.panelWidth / 4 - this.slotSize / 2;
      this.slotPos[i][1] = slotsTop + (i - 1) * this.rowSpacing + this.rowSpacing / 2;
    }

    this.selectedButton = 0;
    // Without touch, the count and join buttons share the bottom row and close becomes an icon in
    // the top-right corner. With touch, those two buttons move up one row and a labelled close
    // button is centred below them; close is also the focus fallback.
    if (!GameState.isTouchMode()) {
      this.countButton.setLayout(this.panelLeft + this.panelWidth / 2 - Button.defaultWidth / 2 - 10, this.panelTop + this.panelHeight - Button.defaultHeight / 2 - 5, null, this.countButton.text);
      this.joinButton.setLayout(this.panelLeft + this.panelWidth / 2 + Button.defaultWidth / 2 + 10, this.panelTop + this.panelHeight - Button.defaultHeight / 2 - 5, null, this.joinButton.text);
      this.closeButton.setLayout(this.panelLeft + this.panelWidth - 10, this.panelTop + 20, Panel4.icon, "");
    } else {
      this.countButton.setLayout(this.panelLeft + this.panelWidth / 2 - Button.defaultWidth / 2 - 10, this.panelTop + this.panelHeight - Button.defaultHeight / 2 - 10 - Button.defaultHeight, null, this.countButton.text);
      this.countButton.hovered = true;
      this.joinButton.setLayout(this.panelLeft + this.panelWidth / 2 + Button.defaultWidth / 2 + 10, this.panelTop + this.panelHeight - Button.defaultHeight / 2 - 10 - Button.defaultHeight, null, this.joinButton.text);
      this.closeButton.setLayout(this.panelLeft + this.panelWidth / 2, this.panelTop + this.panelHeight + Button.defaultHeight / 2 - 10 - Button.defaultHeight, null, this.closeButton.text);
      this.countButton.hovered = true;
      this.focusFallback = this.closeButton;
    }

    // Each opening restarts the first phase with a count of 1.
    this.step = 0;
    this.count = (short)1;
  }

  // Server answer: put the result item into slot 0 and start the join animation.
  public final void selectUnit(GameItem result, byte mode)
  {
    if (this.items != null && this.items.length > 0) {
      // canEquip hides the result in paint until the animation ends, when update clears it again.
      this.items[0] = result;
      this.items[0].canEquip = true;
      // In mode 0 each ingredient stack is multiplied by the result's stack, otherwise by the
      // chosen count: a stack of 3 with count 5 becomes 15. The short cast keeps only the low 16
      // bits of the product.
      for (int i = 1; i < this.items.length; ++i)
        if (mode == 0)
          this.items[i].stack = (short)(this.items[i].stack * this.items[0].stack);
        else
          this.items[i].stack = (short)(this.items[i].stack * this.count);
    }
    this.step = 1;
  }

  public final void onAction(int action, int arg)
  {
    switch (action) {
      case 0:  // close
        // Closing goes back to the parent's own parent and relies on the parent being a
        // BaseScreen2. With no parent the whole screen stack is cleared.
        if (this.parent != null)
          this.parent.switchTo(((BaseScreen2)this.parent).parent);
        else
          GameState.screenStack.clear();
        break;
      case 1:  // join
        if (this.count <= 0) {
          GameState.showMessage(Strings.invalidCountMessage);
          break;
        }
        GameState.clearInput();
        GameState.showMessage(Strings.waitMessage, true);
        // The level and item type of slot 0 and the count go to the server. The answer is expected
        // to arrive through selectUnit.
        NetSender.getInstance().send((byte)1, (byte)1, this.items[0].level, this.items[0].itemType, this.count);
        break;
      case 2:  // count dialog confirmed
        {
          if (this.items[0] == null)
            return;
          short newCount;
          try {
            // Text that is not a number, or a value of zero or less, becomes 1. The short cast
            // wraps large input, so 40000 becomes -25536 and is also replaced by 1.
            if ((newCount = (short)Integer.parseInt(this.countDialog.input.getText())) <= 0)
              newCount = (short)1;
          }
          catch (Exception e) {
            newCount = (short)1;
          }
          this.count = newCount;
          GameState.clearInput();
          break;
        }
      case 3:  // open the count dialog
        // The OK button carries action 2, which leads back to the case above. Setting activeDialog
        // stops update from reading this screen's input while the dialog is open.
        this.countDialog = GameState.openDialog(Strings.countPrompt, new Button(Strings.okLabel, 2, 0, this), true, Strings.joinTitle);
        GameState.activeDialog = this.countDialog;
        break;
      case 4:  // finish
        GameState.clearInput();
        NetSender.getInstance().send((byte)1, (byte)4, (short)0, (byte)0, (short)0);
        break;
      default:
        super.onAction(action, arg);
    }
  }

  public final void paint(Painter g)
  {
    // The parent is drawn first so this panel overlays it.
    if (this.parent != null)
      this.parent.paint(g);
    GameState.drawFrame(g);
    int y = this.panelTop;
    drawDialogBox(g, GameCanvas.halfWidth - this.panelWidth / 2, y, this.panelWidth, this.panelHeight, 0);
    Colors.draw(g, -Colors.offsetX + 8, -Colors.offsetY + 3);
    // Drawing is clipped to the panel's columns over the full screen height.
    g.setClipRect(GameCanvas.halfWidth - this.panelWidth / 2, 0, this.panelWidth, GameCanvas.screenHeight);

    y += 12;
    g.setColor(-2573687);
    g.fillRoundRect(this.panelLeft + 10, y, this.panelWidth - 20, 16, 4, 4);
    y += 3;
    FontSet.smallFont.draw(g, Strings.joinTitle, this.panelLeft + this.panelWidth / 2, y, 2);

    int lineY = y + GameState.lineHeight;
    for (int i = 0; i < this.lines.length; ++i) {
      FontSet.textFont.draw(g, this.lines[i], GameCanvas.screenWidth / 2, lineY + 10, 2);
      lineY += GameState.lineHeight;
    }

    // The arrow image loads on the first frame of phase 0 and is drawn from the next frame on.
    if (this.step == 0)
      if (BaseHandler.arrowImage == null) {
        BaseHandler.arrowImage = ImageLoader.load("/interface/muiten.png");
      } else {
        g.drawImage(BaseHandler.arrowImage, this.panelLeft + this.panelWidth / 2, this.slotPos[0][1] + this.slotSize / 2, 3);
      }

    for (int i = 0; i < this.slotPos.length; ++i) {
      BaseHandler.drawPanel(g, this.slotPos[i][0], this.slotPos[i][1], this.slotSize, this.slotSize, (byte)1, 3);
      // Empty slots and slots with canEquip set are skipped. The quantity shown is stack times
      // count, so the ingredient amounts preview the chosen count.
      if (this.items[i] != null && !this.items[i].canEquip) {
        this.items[i].drawBorder(g, this.slotPos[i][0] + this.slotSize / 2, this.slotPos[i][1] + this.slotSize / 2, this.slotSize - 1);
        this.items[i].drawFull(g, this.slotPos[i][0] + this.slotSize / 2, this.slotPos[i][1] + this.slotSize / 2, this.slotSize, 0, this.items[i].iconRow, (short)(this.items[i].stack * this.count));
      }
    }

    if (this.buttons != null)
      for (int i = 0; i < this.buttons.size(); ++i) {
        Button button = (Button)this.buttons.get(i);
        button.renderAt(g, button.posX, button.posY);
      }
    GameState.drawFrame(g);

    for (int i = 0; i < this.effects.size(); ++i) {
      Actor effect = (Actor)this.effects.get(i);
      if (effect.slot > -1)
        effect.draw(g);
    }
  }

  public final void update()
  {
    if (this.parent != null)
      this.parent.update();

    // Buttons are neither read nor clicked while a dialog such as the count entry is active.
    if (GameState.activeDialog == null) {
      this.handleInput();
      this.updateControls();
    }

    if (this.step == 1) {
      ++this.tick;
      // A targetTick of zero means the flying effects have not started. They start on the first
      // tick that is a multiple of 10, and each ingredient is hidden as its effect leaves.
      if (this.targetTick == 0) {
        this.buttons.clear();
        this.count = (short)1;

        if (this.tick % 10 == 0) {
          for (int i = 1; i < this.slotPos.length; ++i) {
            this.effects.add(GameScreen.spawnEffect((short)78, 0, this.slotPos[i][0] + this.slotSize / 2, this.slotPos[i][1] + this.slotSize / 2, this.slotPos[0][0] + this.slotSize / 2, this.slotPos[0][1] + this.slotSize / 2));
            this.items[i].canEquip = true;
          }

          // The finish is scheduled about a travel time later: with width 210 and the effects
          // started at tick 10, targetTick is 10 + 11 + 13 = 34.
          this.targetTick = this.tick + 11 + this.panelWidth / 2 / 8;
        }
      } else if (this.tick >= this.targetTick) {
        // Effect 53 plays in place on the result slot, with the same start and end point.
        this.effects.add(GameScreen.spawnEffect((short)53, 0, this.slotPos[0][0] + this.slotSize / 2, this.slotPos[0][1] + this.slotSize / 2, this.slotPos[0][0] + this.slotSize / 2, this.slotPos[0][1] + this.slotSize / 2));
        this.step = 2;
        this.tick = 0;
        this.targetTick = 0;
        this.count = (short)1;
        if (this.items != null && this.items.length > 0)
          this.items[0].canEquip = false;
        this.buttons.clear();
        this.buttons.add(this.doneButton);
        this.buttons.add(this.closeButton);
        this.selectedButton = 0;
        // Without touch only the done button gets a new place, and close keeps the icon position
        // set in init.
        if (!GameState.isTouchMode()) {
          this.doneButton.setLayout(this.panelLeft + this.panelWidth / 2, this.panelTop + this.panelHeight - Button.defaultHeight / 2 - 5, null, this.doneButton.text);
        } else {
          this.doneButton.setLayout(this.panelLeft + this.panelWidth / 2 - Button.defaultWidth / 2 - 10, this.panelTop + this.panelHeight - 10 - Button.defaultHeight, null, this.doneButton.text);
          this.doneButton.hovered = true;
          this.closeButton.setLayout(this.panelLeft + this.panelWidth / 2 + Button.defaultWidth / 2 + 10, this.panelTop + this.panelHeight - 10 - Button.defaultHeight, null, this.closeButton.text);
        }
      }
    }

    for (int i = 0; i < this.effects.size(); ++i) {
      Actor effect = (Actor)this.effects.get(i);
      effect.update();
      if (effect.done) {
        // Stepping the index back after a removal keeps the next effect from being skipped.
        this.effects.remove(effect);
        --i;
      }
    }
  }

  public final void handleInput()
  {
    // Buttons are ignored while the animation runs.
    if (this.step == 1)
      return;
    if (this.buttons != null) {
      int buttonCount = this.buttons.size();
      // In touch mode keys 0 and 2 move the selection, which is then clamped to the button range.
      // A button with empty text sends the selection back to 0. Hover flags change only when the
      // selection changes.
      if (GameState.isTouchMode() && buttonCount > 0) {
        int previous = this.selectedButton;
        if (GameState.isKeyDown(0)) {
          --this.selectedButton;
          GameState.clearKey(0);
        } else if (GameState.isKeyDown(2)) {
          ++this.selectedButton;
          GameState.clearKey(2);
        }
        this.selectedButton = BaseHandler.clamp(this.selectedButton, buttonCount - 1, false);
        Button selected = (Button)this.buttons.get(this.selectedButton);
        if (selected.text.length() == 0)
          this.selectedButton = 0;
        if (previous != this.selectedButton && GameState.isTouchMode()) {
          for (int i = 0; i < buttonCount; ++i) {
            Button button = (Button)this.buttons.get(i);
            if (i == this.selectedButton)
              button.hovered = true;
            else
              button.hovered = false;
          }
        }
      }
    }
    // Key 5 presses whichever button is selected.
    if (GameState.keyPressed[5]) {
      GameState.consumeKey(5);
      if (this.buttons != null && this.selectedButton < this.buttons.size())
        ((Button)this.buttons.get(this.selectedButton)).press();
    }

    this.handleCommonKeys();
  }

  public final void updateControls()
  {
    if (this.step == 1)
      return;
    if (this.buttons != null) {
      for (int i = 0; i < this.buttons.size(); ++i) {
        Button button = (Button)this.buttons.get(i);
        button.updateClick();
      }
      return;
    }
  }

  public static void cinitclone()
  {
  }

  public static void clears()
  {
    JoinScreen.instance = null;
  }
}
