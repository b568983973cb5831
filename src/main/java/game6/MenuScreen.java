/*
 * Shows a modal input dialog in one of two modes. showMessage builds a single text field under
 * wrapped prompt lines. showList builds one field per label, can add a wrapped hint, and adds a
 * scroll controller when the content is taller than the screen. Both modes reset the inherited
 * button and focus fields and then lay them out differently when Game.compact is set. Each frame,
 * update runs handleInput, then updateItems, then the field updates, then the base update. Command
 * 0 gathers the field texts and sends them with actionId through Network.
 */
package game6;

public final class MenuScreen extends BaseDialog
{
  public TextBox inputField;
  private ActionButton okButton;
  public TextBox[] inputFields;
  private boolean multiSelect = false;
  private boolean closable = false;
  private String title;
  private String[] wrappedHint;
  /**
   * Height reserved below the fields for the centred button in compact layout. It is static, so
   * every instance shares the value the latest constructor set.
   */
  private static int extraHeight = 0;
  /**
   * Gap above the content, set to 15 by the constructor. The layout, draw and updateItems all use
   * it.
   */
  private static int padding = 0;
  /**
   * Id sent along with the texts on command 0. Only showList assigns it, so a showMessage dialog
   * sends whatever id was set last.
   */
  private short actionId;
  private Fonts font = Fonts.defaultFont;
  /**
   * Fallback button for showList, built with command 0 so that pressing it submits the fields.
   */
  private static ActionButton defaultButton;
  private ScrollController scrollBar;

  static
  {
    // Registers class id 41 before the statics are zeroed.
    Static.regClass(41);
    initStatics();
  }

  public static void initStatics()
  {
    extraHeight = 0;
    padding = 0;
  }

  public MenuScreen()
  {
    this.okButton = new ActionButton(Strings.closeLabel, -1);
    // Every construction replaces the shared default button.
    defaultButton = new ActionButton(Strings.defaultLabel, 0);
    padding = 15;
    if (Game.compact)
    {
      extraHeight = ActionButton.DEFAULT_HEIGHT + 5;
    }

  }

  /**
   * Command -1 closes the dialog by clearing Game.activeDialog if it is set, otherwise
   * Game.otherDialog. Command 0 collects the texts in field order, so the receiver gets one string
   * per showList label, or a single string in message mode.
   */
  public final void onCommand(int cmd, int param)
  {
    String[] texts = null;
    switch (cmd)
    {
    case -1:
      if (Game.activeDialog != null)
      {
        Game.activeDialog = null;
      }
      else
      {
        Game.otherDialog = null;
      }
      break;
    case 0:
      if (this.inputFields != null)
      {
        texts = new String[this.inputFields.length];

        for (int i = 0; i < this.inputFields.length; ++i)
        {
          texts[i] = this.inputFields[i].getText();
        }
      }
      else
      {
        if (this.inputField == null)
        {
          // With no field built, nothing is sent and the base handler is skipped for this command.
          return;
        }

        texts = new String[] {this.inputField.getText()};
      }

      Network.instance().send(this.actionId, texts);
      Game.resetInput();
      Game.showMessage(Strings.waitMessage, true);
    }

    // The base handler also sees -1 and 0, after they have been handled here.
    super.onCommand(cmd, param);
  }

  /**
   * Clears the list state so that draw, update and handleKey take the single-field paths. The
   * height is 10 + field height + 15 per prompt line + margin + extraHeight + padding. The width
   * is capped at 200, so a 240-pixel screen gives 210, capped to 200.
   */
  public final void showMessage(String prompt, ActionButton button, boolean numeric, String title)
  {
    this.scrollBar = null;
    this.inputFields = null;
    this.multiSelect = false;
    this.closable = false;
    this.mainButton = null;
    this.focus = null;
    this.sideButton = null;
    if (button == null)
    {
      // A null button clears the active dialog, and the compact branch then places no button.
      Game.activeDialog = null;
    }

    this.dialogWidth = GameCanvas.screenWidth - 30;
    if (this.dialogWidth > 200)
    {
      this.dialogWidth = 200;
    }

    this.promptLines = this.font.wrap(prompt, this.dialogWidth - 20);
    this.title = title;
    this.dialogHeight = 10 + TextBox.fieldHeight() + 15 * this.promptLines.length + Game.margin;
    this.dialogHeight += extraHeight + padding;
    this.dialogX = GameCanvas.halfWidth - this.dialogWidth / 2;
    // Anchors the box to the bottom of the screen, so its bottom edge sits at screenHeight -
    // 2*margin + 15 whatever the height.
    this.dialogY = GameCanvas.screenHeight - (Game.margin << 1) - this.dialogHeight + 15;
    // The field sits 8 px above the strip reserved for the compact button.
    this.inputField = new TextBox(this.dialogX + 10, this.dialogY + this.dialogHeight - extraHeight - (TextBox.fieldHeight() + 8), this.dialogWidth - 20);
    this.inputField.setMaxLength(100);
    if (numeric)
    {
      this.inputField.setMode(1);
    }

    this.inputField.setText("");
    // In compact layout the given button is centred at the bottom, okButton becomes a small icon
    // at the top right, and the prompt is also copied into the field hint. Focus starts on
    // okButton unless a wide layout focuses the field. Otherwise the given button goes to the side
    // slot, okButton is the main button, and focus follows the field.
    if (Game.compact)
    {
      if (button != null)
      {
        button.setPlacement(this.dialogX + this.dialogWidth / 2, this.dialogY + this.dialogHeight - ActionButton.DEFAULT_HEIGHT / 2 - 5, null, button.label);
      }
      this.okButton.setPlacement(this.dialogX + this.dialogWidth - 13, this.dialogY + 13, Panel4.panelBorder, "");
      this.focus = this.okButton;
      this.mainButton = button;
      this.inputField.hint = prompt;
      if (Game.isWideLayout())
      {
        this.inputField.setFocused(true);
      }

      this.savedFocus = this.focus;
      this.returnButton = this.mainButton;
    }
    else
    {
      this.sideButton = button;
      this.mainButton = this.okButton;
      this.inputField.setFocused(true);
      this.focus = this.inputField.focusTarget;
    }

  }

  /**
   * Each label gets a field at a pitch of field height + 18. That same pitch is used by draw for
   * the labels and by handleInput for scroll offsets.
   */
  public final void showList(String[] labels, String title, short action, ActionButton button, String hint)
  {
    if (button == null)
    {
      button = defaultButton;
    }

    this.scrollBar = null;
    this.wrappedHint = null;
    this.actionId = action;
    this.multiSelect = true;
    this.closable = false;
    this.mainButton = null;
    this.focus = null;
    this.sideButton = null;
    this.dialogWidth = GameCanvas.screenWidth - 30;
    if (this.dialogWidth > 160)
    {
      this.dialogWidth = 160;
    }

    this.inputFields = new TextBox[labels.length];
    this.promptLines = labels;
    this.title = title;
    this.dialogHeight = 6 + (TextBox.fieldHeight() + 18) * this.promptLines.length + Game.margin;
    this.dialogHeight += extraHeight + padding;
    if (hint != null && hint.length() > 0)
    {
      this.wrappedHint = Fonts.hintFont.wrap(hint, this.dialogWidth - 10);
      this.dialogHeight += Game.lineHeight * this.wrappedHint.length;
    }

    // full content height when it does not fit on screen, 0 otherwise
    int fullHeight = 0;
    if (Game.compact)
    {
      if (this.dialogHeight > GameCanvas.screenHeight - Game.margin)
      {
        fullHeight = this.dialogHeight;
        this.dialogHeight = GameCanvas.screenHeight - Game.margin;
      }
    }
    else if (this.dialogHeight > GameCanvas.screenHeight - (Game.margin << 1))
    {
      fullHeight = this.dialogHeight;
      this.dialogHeight = GameCanvas.screenHeight - (Game.margin << 1);
    }

    this.dialogX = GameCanvas.halfWidth - this.dialogWidth / 2;
    this.dialogY = GameCanvas.screenHeight - (Game.margin << 1) - this.dialogHeight + 15;
    if (fullHeight > 0)
    {
      // Compact layout leaves a single margin below a scrolled box. The other branch keeps the
      // usual double margin.
      if (Game.compact)
      {
        this.dialogY = GameCanvas.screenHeight - Game.margin - this.dialogHeight + 15;
      }
      else
      {
        this.dialogY = GameCanvas.screenHeight - (Game.margin << 1) - this.dialogHeight + 15;
      }

      this.scrollBar = new ScrollController(this.dialogX, this.dialogY, this.dialogWidth, this.dialogHeight, 0, 0, fullHeight - this.dialogHeight, true);
    }

    for (int i = 0; i < this.inputFields.length; ++i)
    {
      this.inputFields[i] = new TextBox(this.dialogX + 10, this.dialogY + 8 + (TextBox.fieldHeight() + 18) * i + padding + Game.margin, this.dialogWidth - 20);
      this.inputFields[i].setText("");
    }

    // Compact layouts focus the first field only when the layout is wide. Otherwise focus stays on
    // the close icon.
    if (Game.compact)
    {
      this.okButton.setPlacement(this.dialogX + this.dialogWidth - 13, this.dialogY + 13, Panel4.panelBorder, "");
      this.focus = this.okButton;
      button.setPlacement(this.dialogX + this.dialogWidth / 2, this.dialogY + this.dialogHeight - ActionButton.DEFAULT_HEIGHT / 2 - 3, null, button.label);
      this.mainButton = button;
      if (Game.isWideLayout())
      {
        this.inputFields[0].setFocused(true);
        this.savedFocus = this.focus;
        this.returnButton = this.mainButton;
      }
    }
    else
    {
      this.sideButton = button;
      this.mainButton = this.okButton;
    }

    // This path, like the wide compact one, indexes the first field, so those layouts need at
    // least one label.
    if (!Game.compact)
    {
      this.inputFields[0].setFocused(true);
      this.focus = this.inputFields[0].focusTarget;
    }

  }

  /**
   * Fills fields in order. Texts beyond the field count are ignored, and fields without a text
   * keep their contents. In message mode it does nothing.
   */
  public final void setItems(String[] texts)
  {
    if (this.inputFields != null)
    {
      for (int i = 0; i < this.inputFields.length; ++i)
      {
        if (i < texts.length)
        {
          this.inputFields[i].setText(texts[i]);
        }
      }
    }

  }

  public final void draw(PaintContext g)
  {
    Game.drawBackdrop(g);
    Widget.drawBox(g, this.dialogX, this.dialogY, this.dialogWidth, this.dialogHeight, (byte)2, 4);
    g.setColor(0xfff3b74e);
    g.fillRoundRect(this.dialogX + 15, this.dialogY + 5, this.dialogWidth - 25, 16, 4, 4);
    Fonts.textRenderer.drawText(g, this.title, this.dialogX + this.dialogWidth / 2, this.dialogY + 7, 2);
    int top = this.dialogY + padding + Game.margin;
    // The clip hides content that has scrolled past the top or bottom margin. Compact layout
    // removes one extra margin for the bottom button. The translate then shifts everything that
    // follows by the scroll position.
    if (this.scrollBar != null)
    {
      if (Game.compact)
      {
        g.setClip(this.dialogX, top - Game.margin / 2, this.dialogWidth, this.dialogHeight - (Game.margin << 1) - Game.margin / 2);
      }
      else
      {
        g.setClip(this.dialogX, top - Game.margin / 2, this.dialogWidth, this.dialogHeight - Game.margin - Game.margin / 2);
      }

      g.translate(0, -this.scrollBar.position);
    }

    int i;
    if (this.multiSelect)
    {
      for (i = 0; i < this.inputFields.length; ++i)
      {
        // Each label is centred on the screen, 5 px above its field.
        this.font.drawText(g, this.promptLines[i], GameCanvas.screenWidth / 2, top - 5 + i * (TextBox.fieldHeight() + 18), 2);
        this.inputFields[i].drawField(g);
      }

      if (this.wrappedHint != null)
      {
        // The hint lines start just below the last field.
        top += -5 + this.inputFields.length * (TextBox.fieldHeight() + 18);

        for (i = 0; i < this.wrappedHint.length; ++i)
        {
          Fonts.smallFont.drawText(g, this.wrappedHint[i], this.dialogX + 5, top + i * Game.lineHeight, 0);
        }
      }
    }
    else
    {
      for (i = 0; i < this.promptLines.length; ++i)
      {
        this.font.drawText(g, this.promptLines[i], GameCanvas.screenWidth / 2, top + i * 15 - 5, 2);
      }

      this.inputField.draw(g);
    }

    if (this.scrollBar != null)
    {
      Game.drawBackdrop(g);
    }

    super.drawControls(g);
  }

  /**
   * Only the first focused field receives the key. If no field has focus, the key is dropped.
   */
  public final void handleKey(int key)
  {
    int i;
    if (this.multiSelect)
    {
      for (i = 0; i < this.inputFields.length; ++i)
      {
        if (this.inputFields[i].isFocused())
        {
          this.inputFields[i].handleKey(key);
          return;
        }
      }
    }
    else
    {
      this.inputField.handleKey(key);
    }

  }

  public final void update()
  {
    this.handleInput();
    this.updateItems();
    if (this.multiSelect)
    {
      if (this.scrollBar != null)
      {
        this.scrollBar.animate();
      }

      for (int i = 0; i < this.inputFields.length; ++i)
      {
        this.inputFields[i].update();
      }
    }
    else if (this.inputField != null)
    {
      this.inputField.update();
      // Outside compact layout, focus is re-synced every frame because the field's focus target
      // can change.
      if (!Game.compact && this.focus != this.inputField.focusTarget)
      {
        this.focus = this.inputField.focusTarget;
      }
    }

    super.update();
  }

  /**
   * Moves focus through the fields with wrap-around. With three fields, pressing 8 on the last
   * field jumps to the first and scrolls to 0, and pressing 2 on the first jumps to the last and
   * scrolls to maxOffset. Other moves scroll so that the new field sits a quarter of the box
   * height below the top.
   */
  public final void handleInput()
  {
    int i;
    if (this.multiSelect)
    {
      // key 8 moves focus to the next field, key 2 to the previous one
      if (Game.pressed[8])
      {
        for (i = 0; i < this.inputFields.length; ++i)
        {
          if (this.inputFields[i].isFocused())
          {
            this.inputFields[i].setFocused(false);
            if (i < this.inputFields.length - 1)
            {
              this.inputFields[i + 1].setFocused(true);
              if (!Game.compact)
              {
                this.focus = this.inputFields[i + 1].focusTarget;
              }

              if (this.scrollBar != null)
              {
                this.scrollBar.setOffset((i + 1) * (TextBox.fieldHeight() + 18) - this.dialogHeight / 4);
              }
            }
            else
            {
              this.inputFields[0].setFocused(true);
              if (!Game.compact)
              {
                this.focus = this.inputFields[0].focusTarget;
              }

              if (this.scrollBar != null)
              {
                this.scrollBar.setOffset(0);
              }
            }
            break;
          }
        }

        // The press is consumed even when no field had focus.
        Game.clearPress(8);
      }
      else if (Game.pressed[2])
      {
        for (i = 0; i < this.inputFields.length; ++i)
        {
          if (this.inputFields[i].isFocused())
          {
            this.inputFields[i].setFocused(false);
            if (i > 0)
            {
              this.inputFields[i - 1].setFocused(true);
              if (!Game.compact)
              {
                this.focus = this.inputFields[i - 1].focusTarget;
              }
              if (this.scrollBar != null)
              {
                this.scrollBar.setOffset((i - 1) * (TextBox.fieldHeight() + 18) - this.dialogHeight / 4);
              }
            }
            else
            {
              this.inputFields[this.inputFields.length - 1].setFocused(true);
              if (!Game.compact)
              {
                this.focus = this.inputFields[this.inputFields.length - 1].focusTarget;
              }
              if (this.scrollBar != null)
              {
                this.scrollBar.setOffset(this.scrollBar.maxOffset);
              }
            }
            break;
          }
        }

        Game.clearPress(2);
      }
    }

    super.handleInput();
    this.flushPending();
  }

  public final void updateItems()
  {
    if (this.multiSelect)
    {
      // Without a scroll controller, each field clears its input. With one, the controller
      // processes input first, and the fields receive the new scroll position only when
      // Game.isInside reports the content area.
      if (this.scrollBar == null)
      {
        for (int i = 0; i < this.inputFields.length; ++i)
        {
          this.inputFields[i].clearInput();
        }
      }
      else
      {
        this.scrollBar.updateVertical();
        int top = this.dialogY + padding + Game.margin / 2;
        if (Game.isInside(this.dialogX, top, this.dialogWidth, this.dialogHeight - (Game.margin << 1)))
        {
          for (int i = 0; i < this.inputFields.length; ++i)
          {
            this.inputFields[i].setScrollOffset(this.scrollBar.position);
          }
        }
      }
    }
    else if (this.inputField != null)
    {
      this.inputField.clearInput();
    }

    super.updateItems();
  }

  /**
   * Unlike initStatics, this also drops defaultButton, so showList with a null button needs a
   * constructor to have run again first.
   */
  public static void clearStatics()
  {
    extraHeight = 0;
    padding = 0;
    defaultButton = null;
  }
}
