/*
 * A modal text-entry dialog that is shown in one of two modes: a single input under a wrapped
 * prompt (showText), or one labelled input per choice (showChoices). The show method sets the
 * mode, computes the box geometry and creates the inputs, so it must run before draw, update or
 * onCommand use them. Each frame, update runs handleInput, then updateSelection, then the inputs'
 * own update, then the base class. Command 0 collects the input texts and sends them through the
 * Dispatcher with actionType. The header and footer heights are static, so every instance shares
 * them.
 */
package game10;

public final class ChoiceDialog extends BaseDialog {
  /**
   * The single input used while multiLine is false; it is created by showText and replaced on each
   * call.
   */
  public Settings input;
  private MenuButton helpButton;
  /**
   * One input per choice label, created by showChoices in the same order as the labels and read
   * back in that order on confirm.
   */
  public Settings[] inputs;
  /**
   * Selects which of input or inputs every draw, update and key path works on; showText clears it
   * and showChoices sets it.
   */
  private boolean multiLine = false;
  private boolean confirmed = false;
  private String title;
  private String[] wrappedLines;
  /**
   * Shared by all instances: each constructor sets footerHeight to 15 and, on small layouts, sets
   * headerHeight to the button height plus 5, and cinitclone and clears reset both to 0.
   */
  private static int headerHeight = 0;
  private static int footerHeight = 0;
  /**
   * Sent with the collected texts on confirm; only showChoices assigns it, so a showText dialog
   * sends whatever value was last stored here.
   */
  private short actionType;
  private Fonts font = Fonts.defaultFont;
  /**
   * Static, so each new dialog replaces the one made by the previous constructor; showChoices
   * falls back to it when no confirm button is passed.
   */
  private static MenuButton defaultButton;
  private DragScroller scrollbar;

  /**
   * Resets the shared heights to 0; the static initializer calls it, and a later constructor sets
   * them again.
   */
  public static void cinitclone() {
    headerHeight = 0;
    footerHeight = 0;
  }

  /**
   * Builds the help button (action -1) and the shared default button (action 0), and fills the
   * static layout heights that later show calls add into the box height.
   */
  public ChoiceDialog() {
    this.helpButton = new MenuButton(Strings.w, -1);
    defaultButton = new MenuButton(Strings.aA, 0);
    footerHeight = 15;
    if (GameState2.smallLayout) {
      headerHeight = MenuButton.defaultHeight + 5;
    }
  }

  /**
   * Command -1 closes a dialog and command 0 submits the entered text; every other id goes
   * straight to the base handler.
   */
  @Override
  public final void onCommand(final int actionId, final int subId) {
    switch (actionId) {
      case -1: {
        // Only one of the two references is cleared per command: the active dialog if one is set,
        // otherwise the fallback dialog.
        if (GameState2.activeDialog != null) {
          GameState2.activeDialog = null;
          break;
        }
        GameState2.fallbackDialog = null;
        break;
      }
      case 0: {
        String[] results = null;
        // In multi-line mode every input's text is sent in label order, including empty ones;
        // otherwise a one-element array holds the single input's text.
        if (this.multiLine && this.inputs != null) {
          results = new String[this.inputs.length];
          for (int i = 0; i < this.inputs.length; ++i) {
            results[i] = this.inputs[i].getText();
          }
        } else {
          // With no input yet created nothing is sent and the base handler is skipped too.
          if (this.input == null)
            return;
          results = new String[] { this.input.getText() };
        }
        final Dispatcher dispatcher = Dispatcher.getInstance();
        // The menus are closed only after sending, then a message is shown.
        dispatcher.sendChoice(this.actionType, results);
        GameState2.closeMenus();
        GameState2.showMessage(Strings.Q, true);
        break;
      }
    }
    // Reached after command -1, after a successful command 0 and for every other id.
    super.onCommand(actionId, subId);
  }

  /**
   * Lays out a single-input dialog: the prompt is wrapped to the box width, the box is anchored
   * near the bottom of the screen, and one input is placed at its bottom. The button roles depend
   * on the layout: small layouts make the confirm button primary and the help button the focus
   * target, others make the help button primary and focus the input. Calling it resets the
   * scroller, the mode and the base button slots from any earlier show.
   */
  public final void showText(final String prompt, final MenuButton confirmButton, final boolean singleLine, final String title) {
    this.scrollbar = null;
    this.multiLine = false;
    this.confirmed = false;
    super.primaryButton = null;
    super.focusTarget = null;
    super.secondaryButton = null;

    // A null confirm button clears the active dialog; the small-layout branch then skips placing it.
    if (confirmButton == null) {
      GameState2.activeDialog = null;
    }

    // The width is the screen width less 30, capped at 200: a 176-pixel screen gives 146, a
    // 320-pixel screen gives 290 capped to 200.
    super.dialogWidth = GameCanvas.screenWidth - 30;

    if (super.dialogWidth > 200) {
      super.dialogWidth = 200;
    }

    this.lines = this.font.wrap(prompt, super.dialogWidth - 20);
    this.title = title;
    // 15 pixels per wrapped line plus 10, one input row and a margin; for example 3 lines with a
    // row height of 20 and a margin of 10 give 45 + 10 + 20 + 10 = 85 before the shared header and
    // footer heights are added.
    super.dialogHeight = 15 * this.lines.length + 10 + Settings.getRowHeight() + GameState2.margin;
    super.dialogHeight += headerHeight + footerHeight;
    super.dialogX = GameCanvas.halfWidth - super.dialogWidth / 2;
    // Anchors the bottom edge at screenHeight minus two margins plus 15, so a taller box grows
    // upward.
    super.dialogY = GameCanvas.screenHeight - (GameState2.margin << 1) - super.dialogHeight + 15;

    // The input sits 8 pixels plus headerHeight above the box's bottom edge, leaving room for a
    // bottom button row when headerHeight is non-zero.
    this.input = new Settings(super.dialogX + 10,
        super.dialogY + super.dialogHeight - headerHeight - Settings.getRowHeight() - 8,
        super.dialogWidth - 20);
    this.input.setMaxLength(100);
    if (singleLine) {
      this.input.setMaxLines(1);
    }
    this.input.setText("");

    // Small layouts put the help button in the top-right corner with the close icon, center the
    // confirm button along the bottom, and show the prompt as the input's hint.
    if (GameState2.smallLayout) {
      if (confirmButton != null) {
        confirmButton.setBounds(
            super.dialogX + super.dialogWidth / 2, super.dialogY + super.dialogHeight - MenuButton.defaultHeight / 2 - 5,
            null, confirmButton.text);
      }

      this.helpButton.setBounds(
          super.dialogX + super.dialogWidth - 13, super.dialogY + 13,
          Component.closeIcon, "");

      super.focusTarget = this.helpButton;
      super.primaryButton = confirmButton;
      this.input.hint = prompt;

      if (GameState2.isSmallScreen()) {
        this.input.setFocused(true);
      }

      super.focusedWidget = super.focusTarget;
      super.focusButton = super.primaryButton;
    } else {
      // Larger layouts keep the confirm button in the secondary slot and focus the input directly,
      // pointing the focus target at its focus area.
      super.secondaryButton = confirmButton;
      super.primaryButton = this.helpButton;
      this.input.setFocused(true);
      super.focusTarget = this.input.focusArea;
    }
  }

  /**
   * Lays out one labelled input per entry of choices, with an optional wrapped description below
   * them. When the content is taller than the screen allows, the box is clamped and a DragScroller
   * covers the hidden part. It stores actionType for the later confirm and, like showText, resets
   * the scroller and the base button slots first.
   */
  public final void showChoices(final String[] choices, final String title, final short actionType, MenuButton confirmButton, final String description) {
    if (confirmButton == null) {
      // A null button falls back to the shared default button built by the last constructor.
      confirmButton = defaultButton;
    }

    this.scrollbar = null;
    this.wrappedLines = null;
    this.actionType = actionType;
    this.multiLine = true;
    this.confirmed = false;
    super.primaryButton = null;
    super.focusTarget = null;
    super.secondaryButton = null;
    super.dialogWidth = GameCanvas.screenWidth - 30;

    if (super.dialogWidth > 160) {
      super.dialogWidth = 160;
    }

    // choices must hold at least one entry, because the first input is focused unconditionally
    // further down.
    this.inputs = new Settings[choices.length];
    this.lines = choices;
    this.title = title;
    // Each choice takes a row height plus 18 pixels; with a row height of 20 and 3 choices that is
    // 38 * 3 + 6 + margin before the header, footer and description lines are added.
    super.dialogHeight = (Settings.getRowHeight() + 18) * this.lines.length + 6 + GameState2.margin;
    super.dialogHeight += headerHeight + footerHeight;

    if (description != null && description.length() > 0) {
      this.wrappedLines = Fonts.wrapFont.wrap(description, super.dialogWidth - 10);
      super.dialogHeight += GameState2.lineHeight * this.wrappedLines.length;
    }

    // Full content height when it does not fit on screen; enables scrolling
    int overflowHeight = 0;

    // The box is capped at the screen height less one margin on small layouts and less two margins
    // otherwise; overflowHeight keeps the unclamped height only when the cap applies.
    if (GameState2.smallLayout) {
      if (super.dialogHeight > GameCanvas.screenHeight - GameState2.margin) {
        overflowHeight = super.dialogHeight;
        super.dialogHeight = GameCanvas.screenHeight - GameState2.margin;
      }
    } else if (super.dialogHeight > GameCanvas.screenHeight - (GameState2.margin << 1)) {
      overflowHeight = super.dialogHeight;
      super.dialogHeight = GameCanvas.screenHeight - (GameState2.margin << 1);
    }

    super.dialogX = GameCanvas.halfWidth - super.dialogWidth / 2;
    super.dialogY = GameCanvas.screenHeight - (GameState2.margin << 1) - super.dialogHeight + 15;

    // When clamped, small layouts anchor the bottom edge one margin lower than the general formula
    // above.
    if (overflowHeight > 0) {
      if (GameState2.smallLayout) {
        super.dialogY = GameCanvas.screenHeight - GameState2.margin - super.dialogHeight + 15;
      } else {
        super.dialogY = GameCanvas.screenHeight - (GameState2.margin << 1) - super.dialogHeight + 15;
      }

      // The scroll range is the hidden height: for a 400-pixel content height clamped to 300 it
      // runs from 0 to 100.
      this.scrollbar = new DragScroller(super.dialogX, super.dialogY, super.dialogWidth, super.dialogHeight, 0, 0,
          overflowHeight - super.dialogHeight, true);
    }

    for (int i = 0; i < this.inputs.length; ++i) {
      // Row i starts at dialogY + 8 + i row pitches + footerHeight + margin, the same pitch draw
      // uses for the labels.
      this.inputs[i] = new Settings(super.dialogX + 10,
          super.dialogY + 8 + (Settings.getRowHeight() + 18) * i + footerHeight + GameState2.margin,
          super.dialogWidth - 20);
      this.inputs[i].setText("");
    }

    if (GameState2.smallLayout) {
      this.helpButton.setBounds(
          super.dialogX + super.dialogWidth - 13, super.dialogY + 13,
          Component.closeIcon, "");

      super.focusTarget = this.helpButton;
      confirmButton.setBounds(
          super.dialogX + super.dialogWidth / 2, super.dialogY + super.dialogHeight - MenuButton.defaultHeight / 2 - 3,
          null, confirmButton.text);

      super.primaryButton = confirmButton;

      if (GameState2.isSmallScreen()) {
        // On small screens the first input is focused while the help button stays the focus
        // target.
        this.inputs[0].setFocused(true);
        super.focusedWidget = super.focusTarget;
        super.focusButton = super.primaryButton;
      }
    } else {
      super.secondaryButton = confirmButton;
      super.primaryButton = this.helpButton;
    }

    // On larger layouts the first input gets focus and the focus target follows its focus area.
    if (!GameState2.smallLayout) {
      this.inputs[0].setFocused(true);
      super.focusTarget = this.inputs[0].focusArea;
    }
  }

  /**
   * Copies values into the inputs position by position; extra values are ignored and inputs
   * without a matching value keep their text.
   */
  public final void setChoices(final String[] values) {
    if (this.inputs != null) {
      for (int i = 0; i < this.inputs.length; ++i) {
        if (i < values.length) {
          this.inputs[i].setText(values[i]);
        }
      }
    }
  }

  /**
   * Draws the box and title bar, then either the labels with their inputs and the description, or
   * the wrapped prompt with the single input, then the base class's children.
   */
  public final void draw(final Painter canvas) {
    GameState2.drawFrame(canvas);

    Assets.drawBox(canvas, super.dialogX, super.dialogY, super.dialogWidth, super.dialogHeight, (byte) 2, 4);
    canvas.setColor(-805042);
    canvas.fillRoundRect(super.dialogX + 15, super.dialogY + 5, super.dialogWidth - 25, 16, 4, 4);
    Fonts.TextRenderer.draw(
        canvas, this.title,
        super.dialogX + super.dialogWidth / 2, super.dialogY + 7, 2);

    // Top of the content area, below the title bar; both modes lay out their rows from here.
    final int contentY = super.dialogY + footerHeight + GameState2.margin;

    // With a scroller the content is clipped to the box body and shifted up by the scroll
    // position, so rows above or below the visible part are cut off.
    if (this.scrollbar != null) {
      if (GameState2.smallLayout) {
        canvas.setClip(super.dialogX, contentY - GameState2.margin / 2, super.dialogWidth,
            super.dialogHeight - (GameState2.margin << 1) - GameState2.margin / 2);
      } else {
        canvas.setClip(super.dialogX, contentY - GameState2.margin / 2, super.dialogWidth,
            super.dialogHeight - GameState2.margin - GameState2.margin / 2);
      }
      canvas.translate(0, -this.scrollbar.position);
    }

    if (this.multiLine) {
      for (int i = 0; i < this.inputs.length; ++i) {
        // Labels are centered on the screen width, one row pitch apart, just above their input.
        this.font.draw(canvas, this.lines[i], GameCanvas.screenWidth / 2, contentY - 5 + i * (Settings.getRowHeight() + 18), 2);
        this.inputs[i].drawContent(canvas);
      }

      if (this.wrappedLines != null) {
        // The description starts one row pitch below the last label and is drawn left-aligned, one
        // lineHeight per wrapped line.
        int textY = contentY - 5 + this.inputs.length * (Settings.getRowHeight() + 18);
        for (int j = 0; j < this.wrappedLines.length; ++j) {
          Fonts.smallFont.draw(canvas, this.wrappedLines[j], super.dialogX + 5, textY + j * GameState2.lineHeight, 0);
        }
      }
    } else {
      // Prompt lines use the same 15-pixel spacing that showText counted into the box height.
      for (int i = 0; i < this.lines.length; ++i) {
        this.font.draw(canvas, this.lines[i], GameCanvas.screenWidth / 2, contentY + i * 15 - 5, 2);
      }
      this.input.draw(canvas);
    }

    if (this.scrollbar != null) {
      GameState2.drawFrame(canvas);
    }

    super.drawChildren(canvas);
  }

  /**
   * Passes a direction key to the first focused input only; in multi-line mode nothing happens
   * when no input is focused.
   */
  public final void scrollItems(final int direction) {
    if (this.multiLine) {
      for (int i = 0; i < this.inputs.length; ++i) {
        if (this.inputs[i].isFocused()) {
          this.inputs[i].handleKey(direction);
          return;
        }
      }
    } else {
      this.input.handleKey(direction);
    }
  }

  /**
   * The order matters: keys and pointer are handled before the inputs update, and the base class
   * updates last.
   */
  @Override
  public final void update() {
    this.handleInput();
    this.updateSelection();

    if (this.multiLine) {
      if (this.scrollbar != null) {
        this.scrollbar.tick();
      }
      for (int i = 0; i < this.inputs.length; ++i) {
        this.inputs[i].update();
      }
    } else if (this.input != null) {
      this.input.update();
      // On larger layouts the focus target is pointed back at the single input's focus area on
      // every frame.
      if (!GameState2.smallLayout && super.focusTarget != this.input.focusArea) {
        super.focusTarget = this.input.focusArea;
      }
    }

    super.update();
  }

  /**
   * In multi-line mode key 8 moves focus to the next input and key 2 to the previous one, both
   * wrapping around; the base handler and focus update run afterwards in both modes.
   */
  @Override
  public final void handleInput() {
    if (this.multiLine) {
      // Only the first focused input is moved, and the loop stops there so the newly focused input
      // is not handled again.
      if (GameState2.keys[8]) {
        for (int i = 0; i < this.inputs.length; ++i) {
          if (this.inputs[i].isFocused()) {
            this.inputs[i].setFocused(false);
            if (i < this.inputs.length - 1) {
              this.inputs[i + 1].setFocused(true);
              if (!GameState2.smallLayout) {
                super.focusTarget = this.inputs[i + 1].focusArea;
              }
              if (this.scrollbar != null) {
                // Scrolls so the newly focused row sits about a quarter of the box down: with a
                // 38-pixel pitch, moving to row 3 in a 200-pixel box gives 114 - 50 = 64.
                this.scrollbar.setOffset((i + 1) * (Settings.getRowHeight() + 18) - super.dialogHeight / 4);
              }
            } else {
              this.inputs[0].setFocused(true);
              if (!GameState2.smallLayout) {
                super.focusTarget = this.inputs[0].focusArea;
              }
              if (this.scrollbar != null) {
                this.scrollbar.setOffset(0);
              }
            }
            break;
          }
        }
        // The key is cleared so the same press is not handled again on the next frame.
        GameState2.clearKey(8);
      } else if (GameState2.keys[2]) {
        // Moving up from the first input wraps to the last one and scrolls to the end of the
        // range.
        for (int i = 0; i < this.inputs.length; ++i) {
          if (this.inputs[i].isFocused()) {
            this.inputs[i].setFocused(false);
            if (i > 0) {
              this.inputs[i - 1].setFocused(true);
              if (!GameState2.smallLayout) {
                super.focusTarget = this.inputs[i - 1].focusArea;
              }
              if (this.scrollbar != null) {
                this.scrollbar.setOffset((i - 1) * (Settings.getRowHeight() + 18) - super.dialogHeight / 4);
              }
            } else {
              this.inputs[this.inputs.length - 1].setFocused(true);
              if (!GameState2.smallLayout) {
                super.focusTarget = this.inputs[this.inputs.length - 1].focusArea;
              }
              if (this.scrollbar != null) {
                this.scrollbar.setOffset(this.scrollbar.maxOffset);
              }
            }
            break;
          }
        }
        GameState2.clearKey(2);
      }
    }

    // Runs in single-input mode too, where no key is handled above.
    super.handleInput();
    this.updateFocus();
  }

  /**
   * With a scroller, the pointer drives the scroller and each input only receives the scroll
   * position as its offset; without one, each input polls the pointer itself.
   */
  public final void updateSelection() {
    if (this.multiLine) {
      if (this.scrollbar != null) {
        this.scrollbar.updateY();
        final int contentY = super.dialogY + footerHeight + GameState2.margin / 2;
        // The offset is passed on only while the pointer is inside the content area below the
        // title bar.
        if (GameState2.isPointerInside(super.dialogX, contentY, super.dialogWidth,
            super.dialogHeight - (GameState2.margin << 1))) {
          for (int i = 0; i < this.inputs.length; ++i) {
            this.inputs[i].setOffset(this.scrollbar.position);
          }
        }
      } else {
        for (int j = 0; j < this.inputs.length; ++j) {
          this.inputs[j].pollInput();
        }
      }
    } else if (this.input != null) {
      this.input.pollInput();
    }

    super.updateChildren();
  }

  /**
   * Like cinitclone, but also drops the shared default button, so the next showChoices with a null
   * button needs a new constructor call first.
   */
  public static void clears() {
    headerHeight = 0;
    footerHeight = 0;
    defaultButton = null;
  }

  static {
    // Registers the class through Static.regClass with id 41, then resets the shared heights.
    Static.regClass(41);
    cinitclone();
  }
}
