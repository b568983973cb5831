/*
 * Runs the item-joining panel: slot 0 of items is the result shown on the right, and the others
 * are ingredients stacked on the left. setup lays out the panel and its buttons; action 3 opens a
 * quantity dialog, action 2 reads the quantity from it, and action 1 sends the join request.
 * setItem then fills the result and moves state from 0 to 1, and onClose plays the join animation
 * until it reaches state 2 and swaps in a different button set. Input is ignored while state is 1.
 */
package game10;

public final class ItemJoinScreen extends MenuScreen2 {
  /**
   * Index 0 is the result slot and indices 1 and up are the ingredients, each drawn at the
   * matching itemPositions entry.
   */
  private Item[] items;
  private int rowHeight;
  /**
   * Per slot: [0] is the left x and [1] the top y of the item box.
   */
  private int[][] itemPositions;
  private ChoiceDialog dialog;
  private ObjectList widgets;
  private ObjectList effects = new ObjectList("ScreenJoinItem.vecEff");
  private MenuButton confirmButton;
  private MenuButton cancelButton;
  private MenuButton okButton;
  private MenuButton helpButton;
  private int panelWidth;
  private int itemSize;
  private int panelHeight;
  private int panelX;
  private int panelY;
  private int selectedIndex;
  private String[] lines;
  /**
   * Quantity multiplier: render multiplies each stack count by it, action 1 sends it, and action 2
   * sets it from the dialog.
   */
  private short chosenCount = 1;
  public static ItemJoinScreen instance;
  /**
   * 0 while waiting for the join, 1 while the animation runs (input ignored), 2 once the result
   * has been revealed.
   */
  private int state = 0;
  private int animFrame = 0;
  /**
   * Frame at which the splash effect fires; 0 means the fly-in shots have not been started yet.
   */
  private int animTarget = 0;

  /**
   * Builds the panel layout for the prompt and items; an empty item array returns at once and
   * leaves the earlier layout in place. The button with action 3 goes on the left, action 1 on the
   * right, and action 0 is a close icon at the top right, or a centered text button on small
   * screens. State and quantity are reset so the screen starts in the waiting state.
   */
  public final void setup(final String prompt, final Item[] initialItems) {
    if (initialItems.length == 0)
      return;

    this.items = initialItems;
    this.widgets = new ObjectList();

    this.okButton = new MenuButton(Strings.cT, 3, this);
    this.widgets.add(this.okButton);

    this.cancelButton = new MenuButton(Strings.ct, 1, this);
    this.widgets.add(this.cancelButton);

    this.confirmButton = new MenuButton(Strings.w, 0, this);
    this.widgets.add(this.confirmButton);

    this.helpButton = new MenuButton(Strings.er, 4, this);

    this.panelWidth = GameCanvas.screenWidth;
    // The width is clamped to 190..210, so the 28-pixel item boxes are used only when the width is
    // the full 210; any narrower panel uses 20.
    if (panelWidth > 210)
      panelWidth = 210;

    if (panelWidth < 190)
      panelWidth = 190;

    this.rowHeight = 40;
    this.itemSize = 28;

    if (panelWidth < 210)
      itemSize = 20;

    this.lines = Fonts.textFont.wrap(prompt, panelWidth - 20);

    // With 2 prompt lines, 3 items, a lineHeight of 12 and a button height of 20: 3 * 12 + 20 + 2
    // * 40 + 40 = 176; small screens add one more button height.
    this.panelHeight = (lines.length + 1) * GameState2.lineHeight + MenuButton.defaultHeight + (items.length - 1) * this.rowHeight + 40;

    if (GameState2.isSmallScreen()) {
      this.panelHeight += MenuButton.defaultHeight;
    }

    this.panelX = GameCanvas.halfWidth - this.panelWidth / 2;
    this.panelY = GameCanvas.halfHeight - this.panelHeight / 2 - 5;

    final int centerX = this.panelX + this.panelWidth / 2;
    final int startY = this.panelY + (lines.length + 1) * GameState2.lineHeight + 15;

    this.itemPositions = GridFactory.newPairArray(initialItems.length, 2);

    // The result slot sits on the right, the ingredients are stacked on the left
    this.itemPositions[0][0] = centerX + this.panelWidth / 4 - this.itemSize / 2;
    // The result's top is half the ingredient span below startY, so with 3 items it sits at startY
    // + 40, midway between the ingredient boxes at startY + 20 and startY + 60.
    this.itemPositions[0][1] = startY + (items.length - 1) * this.rowHeight / 2;

    for (int i = 1; i < initialItems.length; ++i) {
      this.itemPositions[i][0] = centerX - this.panelWidth / 4 - this.itemSize / 2;
      this.itemPositions[i][1] = startY + (i - 1) * this.rowHeight + this.rowHeight / 2;
    }

    this.selectedIndex = 0;

    if (!GameState2.isSmallScreen()) {
      this.okButton.setBounds(
          this.panelX + this.panelWidth / 2 - MenuButton.defaultWidth / 2 - 10,
          this.panelY + this.panelHeight - MenuButton.defaultHeight / 2 - 5,
          null, this.okButton.text);

      this.cancelButton.setBounds(
          this.panelX + this.panelWidth / 2 + MenuButton.defaultWidth / 2 + 10,
          this.panelY + this.panelHeight - MenuButton.defaultHeight / 2 - 5,
          null, this.cancelButton.text);

      this.confirmButton.setBounds(this.panelX + this.panelWidth - 10, this.panelY + 20, Component.closeIcon, "");
    } else {
      this.okButton.setBounds(
          this.panelX + this.panelWidth / 2 - MenuButton.defaultWidth / 2 - 10,
          this.panelY + this.panelHeight - MenuButton.defaultHeight / 2 - 10 - MenuButton.defaultHeight,
          null, this.okButton.text);
      this.okButton.hovered = true;

      this.cancelButton.setBounds(
          this.panelX + this.panelWidth / 2 + MenuButton.defaultWidth / 2 + 10,
          this.panelY + this.panelHeight - MenuButton.defaultHeight / 2 - 10 - MenuButton.defaultHeight,
          null, this.cancelButton.text);

      this.confirmButton.setBounds(
          this.panelX + this.panelWidth / 2,
          this.panelY + this.panelHeight + MenuButton.defaultHeight / 2 - 10 - MenuButton.defaultHeight,
          null, this.confirmButton.text);
      this.okButton.hovered = true;
      // On small screens the left button is highlighted and the action 0 button becomes the
      // focused widget.
      this.focusedWidget = this.confirmButton;
    }

    this.state = 0;
    this.chosenCount = 1;
  }

  /**
   * Puts the result into slot 0 and hides it until the animation reveals it; mode 0 multiplies
   * each ingredient's count by the result's count, any other mode by chosenCount. A count of 3
   * times 5 gives 15, and the short cast wraps any product over 32767. The state moves to 1 even
   * when there are no items.
   */
  public final void setItem(final Item newItem, final byte mode) {
    if (this.items != null && this.items.length > 0) {
      this.items[0] = newItem;
      this.items[0].isDirty = true;

      for (int i = 1; i < this.items.length; ++i) {
        if (mode == 0) {
          this.items[i].stackCount = (short) (this.items[i].stackCount * this.items[0].stackCount);
        } else {
          this.items[i].stackCount = (short) (this.items[i].stackCount * this.chosenCount);
        }
      }
    }

    this.state = 1;
  }

  public final void render(final Painter canvas) {
    if (super.parent != null) {
      // The parent screen is drawn first so this panel appears on top of it.
      super.parent.render(canvas);
    }

    GameState2.drawFrame(canvas);

    final int y = this.panelY;
    this.drawPanel(canvas, GameCanvas.halfWidth - this.panelWidth / 2, y, this.panelWidth, this.panelHeight, 0);

    ChatPanel2.drawAt(canvas, -ChatPanel2.offsetX + 8, -ChatPanel2.offsetY + 3);

    canvas.setClip(GameCanvas.halfWidth - this.panelWidth / 2, 0, this.panelWidth, GameCanvas.screenHeight);

    int drawY = y + 12;

    canvas.setColor(-2573687);
    canvas.fillRoundRect(this.panelX + 10, drawY, this.panelWidth - 20, 16, 4, 4);

    drawY += 3;
    Fonts.wrapFont.draw(canvas, Strings.cs, this.panelX + this.panelWidth / 2, drawY, 2);
    drawY += GameState2.lineHeight;

    for (int i = 0; i < this.lines.length; ++i) {
      Fonts.textFont.draw(canvas, this.lines[i], GameCanvas.screenWidth / 2, drawY + 10, 2);
      drawY += GameState2.lineHeight;
    }

    if (this.state == 0) {
      // The arrow image is loaded on the first call that needs it and drawn only from the next
      // call on.
      if (Assets.arrowIcon == null) {
        Assets.arrowIcon = Image.load("/interface/muiten.png");
      } else {
        canvas.drawImage(Assets.arrowIcon, this.panelX + this.panelWidth / 2, this.itemPositions[0][1] + this.itemSize / 2, 3);
      }
    }

    for (int i = 0; i < this.itemPositions.length; ++i) {
      Assets.drawBox(canvas, this.itemPositions[i][0], this.itemPositions[i][1], this.itemSize, this.itemSize, (byte) 1, 3);

      // Empty slots and hidden (dirty) items show only their box.
      if (this.items[i] != null && !this.items[i].isDirty) {
        this.items[i].drawTypeIcon(canvas, this.itemPositions[i][0] + this.itemSize / 2, this.itemPositions[i][1] + this.itemSize / 2, this.itemSize - 1);
        this.items[i].drawSized(canvas, this.itemPositions[i][0] + this.itemSize / 2, this.itemPositions[i][1] + this.itemSize / 2, this.itemSize, 0,
            this.items[i].equipSlot, (short) (this.items[i].stackCount * this.chosenCount));
      }
    }

    if (this.widgets != null) {
      for (int i = 0; i < this.widgets.size(); ++i) {
        final MenuButton widget = (MenuButton) this.widgets.get(i);
        widget.drawAt(canvas, widget.x, widget.y);
      }
    }

    GameState2.drawFrame(canvas);

    for (int i = 0; i < this.effects.size(); ++i) {
      final Actor3 effect = (Actor3) this.effects.get(i);
      // An effect is drawn only once its frame is above -1.
      if (effect.frame > -1) {
        effect.render(canvas);
      }
    }
  }

  /**
   * Runs the parent's onClose first, then polls input and buttons when no dialog is open, advances
   * the join animation while state is 1, and updates the effects.
   */
  @Override
  public final void onClose() {
    if (super.parent != null) {
      super.parent.onClose();
    }

    if (GameState2.activeDialog == null) {
      this.handleInput();
      this.resetButtons();
    }

    // Join animation: ingredients fly into the result slot, then a splash reveals the result
    if (this.state == 1) {
      ++this.animFrame;

      // Until the fly-in starts, the buttons are removed; on the first frame that is a multiple of
      // 10 each ingredient launches a shot of type 78 toward the result and is hidden.
      if (this.animTarget == 0) {
        this.widgets.clear();
        this.chosenCount = 1;

        if (this.animFrame % 10 == 0) {
          for (int i = 1; i < this.itemPositions.length; ++i) {
            final Actor3 effect = GameScreen.addShot((short) 78, 0,
                this.itemPositions[i][0] + this.itemSize / 2,
                this.itemPositions[i][1] + this.itemSize / 2,
                this.itemPositions[0][0] + this.itemSize / 2,
                this.itemPositions[0][1] + this.itemSize / 2);

            this.effects.add(effect);
            this.items[i].isDirty = true;
          }

          // The splash frame is set from the panel width: at frame 10 with a 200-pixel panel it is
          // 10 + 11 + 12 = 33.
          this.animTarget = this.animFrame + 11 + this.panelWidth / 2 / 8;
        }
      } else if (this.animFrame >= this.animTarget) {
        // The splash uses shot type 53 with the same start and end point, the result's center.
        final Actor3 splashEffect = GameScreen.addShot((short) 53, 0,
            this.itemPositions[0][0] + this.itemSize / 2,
            this.itemPositions[0][1] + this.itemSize / 2,
            this.itemPositions[0][0] + this.itemSize / 2,
            this.itemPositions[0][1] + this.itemSize / 2);

        this.effects.add(splashEffect);
        this.state = 2;
        this.animFrame = 0;
        this.animTarget = 0;
        this.chosenCount = 1;

        if (this.items != null && this.items.length > 0) {
          this.items[0].isDirty = false;
        }

        this.widgets.clear();
        this.selectedIndex = 0;

        // After the join only the action 4 and action 0 buttons remain, and selection restarts at
        // the first one.
        this.widgets.add(this.helpButton);
        this.widgets.add(this.confirmButton);

        if (!GameState2.isSmallScreen()) {
          this.helpButton.setBounds(
              this.panelX + this.panelWidth / 2,
              this.panelY + this.panelHeight - MenuButton.defaultHeight / 2 - 5,
              null, this.helpButton.text);
        } else {
          this.helpButton.setBounds(
              this.panelX + this.panelWidth / 2 - MenuButton.defaultWidth / 2 - 10,
              this.panelY + this.panelHeight - 10 - MenuButton.defaultHeight,
              null, this.helpButton.text);
          this.helpButton.hovered = true;
          this.confirmButton.setBounds(
              this.panelX + this.panelWidth / 2 + MenuButton.defaultWidth / 2 + 10,
              this.panelY + this.panelHeight - 10 - MenuButton.defaultHeight,
              null, this.confirmButton.text);
        }
      }
    }

    for (int i = 0; i < this.effects.size(); ++i) {
      final Actor3 effect = (Actor3) this.effects.get(i);
      effect.update();

      if (effect.finished) {
        // The index steps back after removing so the effect that moves into this slot is not
        // skipped.
        this.effects.remove(effect);
        --i;
      }
    }
  }

  /**
   * On small screens keys 0 and 2 move the selection through the buttons; key 5 activates the
   * selected button on any screen size. Nothing is handled while the animation runs.
   */
  @Override
  public final void handleInput() {
    if (this.state == 1)
      return;

    if (this.widgets != null) {
      final int count = this.widgets.size();

      if (GameState2.isSmallScreen() && count > 0) {
        final int oldSelection = this.selectedIndex;

        if (GameState2.isKeyDown(0)) {
          --this.selectedIndex;
          GameState2.consumeKey(0);
        } else if (GameState2.isKeyDown(2)) {
          ++this.selectedIndex;
          GameState2.consumeKey(2);
        }

        // Assets.clampIndex brings the index back into 0..count-1.
        this.selectedIndex = Assets.clampIndex(this.selectedIndex, count - 1, false);

        final MenuButton button = (MenuButton) this.widgets.get(this.selectedIndex);
        // A button with empty text, the close icon, is never left selected; the selection goes
        // back to the first button.
        if (button.text.length() == 0) {
          this.selectedIndex = 0;
        }

        // Highlighting is rewritten only when the selection actually changed.
        if (oldSelection != this.selectedIndex && GameState2.isSmallScreen()) {
          for (int i = 0; i < count; ++i) {
            final MenuButton btn2 = (MenuButton) this.widgets.get(i);
            if (i == this.selectedIndex) {
              btn2.hovered = true;
            } else {
              btn2.hovered = false;
            }
          }
        }
      }
    }

    if (GameState2.keys[5]) {
      GameState2.clearKey(5);
      if (this.widgets != null && this.selectedIndex < this.widgets.size()) {
        final MenuButton button = (MenuButton) this.widgets.get(this.selectedIndex);
        button.activate();
      }
    }

    this.updateFocus();
  }

  /**
   * Lets each button process its own pointer input, except while the animation runs.
   */
  public final void resetButtons() {
    if (this.state == 1)
      return;

    if (this.widgets != null) {
      for (int i = 0; i < this.widgets.size(); ++i) {
        final MenuButton btn = (MenuButton) this.widgets.get(i);
        btn.updateInput();
      }
    }
  }

  /**
   * Action 0 leaves the screen, 1 sends the join, 2 reads the quantity, 3 opens the quantity
   * dialog, and 4 sends a request with zeroed item fields; other ids go to the base class.
   */
  public final void onAction(final int actionId, final int subId) {
    switch (actionId) {
      case 0:
        if (super.parent != null) {
          // With a parent, the parent enters its own parent; without one, the screen manager goes
          // back.
          super.parent.enter(((MenuScreen2) super.parent).parent);
        } else {
          GameState2.screenManager.back();
        }
        break;

      case 1:
        // A non-positive quantity only shows a message and sends nothing.
        if (this.chosenCount <= 0) {
          GameState2.showMessage(Strings.eq);
          return;
        }
        GameState2.closeMenus();
        GameState2.showMessage(Strings.Q, true);

        final Dispatcher dispatcher = Dispatcher.getInstance();
        dispatcher.sendItemJoin((byte) 1, (byte) 1, this.items[0].itemId, this.items[0].itemType, this.chosenCount);
        break;

      case 2: {
        if (this.items[0] == null)
          return;

        short count;
        try {
          // Text that is not a number, or is non-positive after the short cast, becomes 1: 70000
          // wraps to 4464 and is kept, while 40000 wraps to -25536 and becomes 1.
          count = (short) Integer.parseInt(this.dialog.input.getText());
          if (count <= 0) {
            count = 1;
          }
        } catch (Exception e) {
          count = 1;
        }

        this.chosenCount = count;
        GameState2.closeMenus();
        break;
      }

      case 3:
        // The dialog's confirm button carries action 2 back to this screen, so confirming it runs
        // the case above.
        this.dialog = GameState2.openDialog(
            Strings.cu,
            new MenuButton(Strings.cC, 2, 0, this),
            true, Strings.cs);

        GameState2.activeDialog = this.dialog;
        break;

      case 4:
        GameState2.closeMenus();
        final Dispatcher dispatcher2 = Dispatcher.getInstance();
        dispatcher2.sendItemJoin((byte) 1, (byte) 4, (short) 0, (byte) 0, (short) 0);
        break;

      default:
        super.onAction(actionId, subId);
        break;
    }
  }

  /**
   * Drops the shared instance reference.
   */
  public static void clears() {
    instance = null;
  }

  static {
    // Registers the class through Static.regClass with id 39 and then calls cinitclone, which does
    // nothing here.
    Static.regClass(39);
    cinitclone();
  }

  public static void cinitclone() {

  }
}
