/*
 * Builds an input dialog in one of two modes, chosen by whichever show method ran last. showInput
 * places one text field below wrapped prompt rows. showOptions places one field per label, with an
 * optional hint, and adds a DragScroller when the dialog is taller than the screen allows. Each
 * update runs key focus handling, pointer handling, the fields' own updates and then the base
 * menu. Confirming gathers the field texts and sends them with the stored action. The static
 * padding values are set by the constructor, shared by all instances and reset by clears.
 */
package game11;

// Input dialog: either a single-line text entry or a list of text fields, one per label.
public final class TradeRequest extends BaseMenu
{
  public TextField input;
  private Button closeButton;
  public TextField[] options;
  /**
   * Chooses the per-field branches in paint, onKey, update, handleInput and updateControls. It is
   * true only after showOptions.
   */
  private boolean multiLine = false;
  private boolean focused = false;
  private String title;
  private String[] hintLines;

  /**
   * Nonzero only in compact mode, where it reserves room at the bottom for the confirm button.
   */
  private static int buttonArea;
  private static int topPadding;
  private short action;
  private FontSet font = FontSet.defaultFont;
  /**
   * Replaced by each new instance and used when showOptions gets no confirm button.
   */
  private static Button defaultCallback;
  private DragScroller scroller;

  static {
    Static.regClass(41);
    cinitclone();
  }

  public static void cinitclone()
  {
    buttonArea = 0;
    topPadding = 0;
  }

  public TradeRequest()
  {
    this.closeButton = new Button(Strings.closeLabel, -1);
    defaultCallback = new Button(Strings.confirmLabel, 0);

    topPadding = 15;
    if (GameState.compact) {
	buttonArea = Button.defaultHeight + 5;
    }
  }

  // -1 closes the dialog, 0 sends the entered texts to the server.
  public final void handleAction(int id, int arg)
  {
    switch (id) {
    case -1:
	// Only one level is closed per call: the active dialog if there is one, otherwise the pending
	// one.
	if (GameState.activeDialog != null) {
	    GameState.activeDialog = null;
	    break;
	}
	GameState.pendingDialog = null;
	break;
    case 0:
	{
	    String[] texts;

	    // Option fields take precedence over the single input. With neither present the method
	    // returns before the base handler runs.
	    if (this.options != null) {
		texts = new String[this.options.length];
		for (int i = 0; i < this.options.length; ++i) {
		    texts[i] = this.options[i].getText();
		}
	    } else {
		if (this.input == null) {
		    return;
		}
		(texts = new String[1])[0] = this.input.getText();
	    }
	    // action is set only in showOptions, so a single-entry dialog sends whatever value it last
	    // held.
	    NetSender.getInstance().send(this.action, texts);
	    GameState.clearInput();
	    GameState.showMessage(Strings.waitMessage, true);
	    break;
	}
    default:
	break;
    }
    // Every id, handled or not, also reaches the base menu.
    super.handleAction(id, arg);
  }

  // Open a single-line text entry dialog with a custom confirm button.
  public final void showInput(String prompt, Button confirmButton, boolean numeric, String title)
  {
    this.scroller = null;
    this.options = null;
    this.multiLine = false;
    this.focused = false;
    this.primaryButton = null;
    this.focusTarget = null;
    this.secondaryButton = null;

    // A null confirm button clears the active dialog; compact mode then skips its layout below.
    if (confirmButton == null) {
	GameState.activeDialog = null;
    }
    // The width is the screen width less 30, capped at 200.
    this.menuWidth = GameCanvas.screenWidth - 30;
    if (this.menuWidth > 200) {
	this.menuWidth = 200;
    }
    this.rows = this.font.wrap(prompt, this.menuWidth - 20);
    this.title = title;
    // Each prompt row takes 15 pixels, followed by the field, margins, the button area and the top
    // padding.
    this.menuHeight = 15 * this.rows.length + 10 + TextField.lineHeight() + GameState.margin;
    this.menuHeight += buttonArea + topPadding;
    this.menuLeft = GameCanvas.halfWidth - this.menuWidth / 2;
    // Anchored at the bottom: the dialog always ends at screenHeight minus two margins plus 15.
    this.menuTop = GameCanvas.screenHeight - (GameState.margin << 1) - this.menuHeight + 15;
    // The field sits just above the button area, at the dialog's bottom.
    this.input = new TextField(this.menuLeft + 10, this.menuTop + this.menuHeight - buttonArea - (TextField.lineHeight() + 8), this.menuWidth - 20);
    this.input.setMaxChars(100);
    if (numeric) {
	this.input.setInputMode(1);
    }
    this.input.setText("");

    // In compact mode the confirm button is centred at the bottom, close becomes a corner icon and
    // the prompt is also set as the field's label. Otherwise confirm is the secondary button,
    // close the primary, and focus goes to the field's cursor.
    if (GameState.compact) {
	if (confirmButton != null) {
	    confirmButton.setLayout(this.menuLeft + this.menuWidth / 2, this.menuTop + this.menuHeight - Button.defaultHeight / 2 - 5, null, confirmButton.text);
	}
	this.closeButton.setLayout(this.menuLeft + this.menuWidth - 13, this.menuTop + 13, Panel4.icon, "");
	this.focusTarget = this.closeButton;
	this.primaryButton = confirmButton;
	this.input.label = prompt;
	if (GameState.isTouchMode()) {
	    this.input.setFocused(true);
	}
	this.focusFallback = this.focusTarget;
	this.cancelButton = this.primaryButton;
	return;
    }
    this.secondaryButton = confirmButton;
    this.primaryButton = this.closeButton;
    this.input.setFocused(true);
    this.focusTarget = this.input.cursor;
  }
    
  // Open a dialog with one text field per label; scrolls when it does not fit the screen.
  public final void showOptions(String[] labels, String title, short action, Button confirmButton, String hint)
  {
    if (confirmButton == null) {
	confirmButton = defaultCallback;
    }
    this.scroller = null;
    this.hintLines = null;
    this.action = action;
    this.multiLine = true;
    this.focused = false;
    this.primaryButton = null;
    this.focusTarget = null;
    this.secondaryButton = null;
    this.menuWidth = GameCanvas.screenWidth - 30;
    if (this.menuWidth > 160) {
	this.menuWidth = 160;
    }
    this.options = new TextField[labels.length];
    this.rows = labels;
    this.title = title;
    // Each option row takes the field height plus 18 pixels.
    this.menuHeight = (TextField.lineHeight() + 18) * this.rows.length + 6 + GameState.margin;
    this.menuHeight += buttonArea + topPadding;
    if (hint != null && hint.length() > 0) {
	this.hintLines = FontSet.smallFont.wrap(hint, this.menuWidth - 10);
	this.menuHeight += GameState.lineHeight * this.hintLines.length;
    }
    int fullHeight = 0;

    // fullHeight keeps the unclipped height when the dialog is cut to the screen. With screen
    // height 240, margin 10 and a 300-pixel dialog outside compact mode, the height becomes 220
    // and the scroll range is 0 to 80.
    if (GameState.compact) {
	if (this.menuHeight > GameCanvas.screenHeight - GameState.margin) {
	    fullHeight = this.menuHeight;
	    this.menuHeight = GameCanvas.screenHeight - GameState.margin;
	}
    } else if (this.menuHeight > GameCanvas.screenHeight - (GameState.margin << 1)) {
	fullHeight = this.menuHeight;
	this.menuHeight = GameCanvas.screenHeight - (GameState.margin << 1);
    }
    this.menuLeft = GameCanvas.halfWidth - this.menuWidth / 2;
    this.menuTop = GameCanvas.screenHeight - (GameState.margin << 1) - this.menuHeight + 15;
    // Once clipped, the top works out to 15 in both modes, because the height subtracted equals
    // the space it was clipped to.
    if (fullHeight > 0) {
	if (GameState.compact) {
	    this.menuTop = GameCanvas.screenHeight - GameState.margin - this.menuHeight + 15;
	} else {
	    this.menuTop = GameCanvas.screenHeight - (GameState.margin << 1) - this.menuHeight + 15;
	}
	this.scroller = new DragScroller(this.menuLeft, this.menuTop, this.menuWidth, this.menuHeight, 0, 0, fullHeight - this.menuHeight, true);
    }

    for (int i = 0; i < this.options.length; ++i) {
	// Fields are placed in unscrolled coordinates. Scrolling is applied later by the paint
	// translation and by setScrollOffset.
	this.options[i] = new TextField(this.menuLeft + 10, this.menuTop + 8 + (TextField.lineHeight() + 18) * i + topPadding + GameState.margin, this.menuWidth - 20);
	this.options[i].setText("");
    }
	
    // labels must not be empty, since options[0] is used here and below. In compact mode without
    // touch, no field starts focused.
    if (GameState.compact) {
	this.closeButton.setLayout(this.menuLeft + this.menuWidth - 13, this.menuTop + 13, Panel4.icon, "");
	this.focusTarget = this.closeButton;
	confirmButton.setLayout(this.menuLeft + this.menuWidth / 2, this.menuTop + this.menuHeight - Button.defaultHeight / 2 - 3, null, confirmButton.text);
	this.primaryButton = confirmButton;
	if (GameState.isTouchMode()) {
	    this.options[0].setFocused(true);
	    this.focusFallback = this.focusTarget;
	    this.cancelButton = this.primaryButton;
	}
    } else {
	this.secondaryButton = confirmButton;
	this.primaryButton = this.closeButton;
    }
    if (!GameState.compact) {
	this.options[0].setFocused(true);
	this.focusTarget = this.options[0].cursor;
    }
  }

  /**
   * Extra texts are ignored and fields beyond the array keep their text. It does nothing in
   * single-entry mode.
   */
  public final void setOptions(String[] texts)
  {
    if (this.options != null) {
	for (int i = 0; i < this.options.length; ++i) {
	    if (i < texts.length) {
		this.options[i].setText(texts[i]);
	    }
	}
	return;
    }
  }
    
  public final void paint(Painter g)
  {
    GameState.drawFrame(g);
    BaseHandler.drawPanel(g, this.menuLeft, this.menuTop, this.menuWidth, this.menuHeight, (byte)2, 4);
    g.setColor(-805042);
    g.fillRoundRect(this.menuLeft + 15, this.menuTop + 5, this.menuWidth - 25, 16, 4, 4);
    FontSet.titleFont.draw(g, this.title, this.menuLeft + this.menuWidth / 2, this.menuTop + 7, 2);
    int top = this.menuTop + topPadding + GameState.margin;

    // While scrolling, drawing is clipped to the field area and shifted up by the scroll offset.
    if (this.scroller != null) {
	if (GameState.compact) {
	    g.setClipRect(this.menuLeft, top - GameState.margin / 2, this.menuWidth, this.menuHeight - (GameState.margin << 1) - GameState.margin / 2);
	} else {
	    g.setClipRect(this.menuLeft, top - GameState.margin / 2, this.menuWidth, this.menuHeight - GameState.margin - GameState.margin / 2);
	}
	g.translate(0, -this.scroller.offset);
    }
      
    // Each label is drawn just above its field, and the hint lines follow the last field.
    if (this.multiLine) {
	for (int i = 0; i < this.options.length; ++i) {
	    this.font.draw(g, this.rows[i], GameCanvas.screenWidth / 2, top - 5 + i * (TextField.lineHeight() + 18), 2);
	    this.options[i].drawRow(g);
	}
	if (this.hintLines != null) {
	    int hintTop = top - 5 + this.options.length * (TextField.lineHeight() + 18);
	    for (int i = 0; i < this.hintLines.length; ++i) {
		FontSet.plainFont.draw(g, this.hintLines[i], this.menuLeft + 5, hintTop + i * GameState.lineHeight, 0);
	    }
	}
    } else {
	for (int i = 0; i < this.rows.length; ++i) {
	    this.font.draw(g, this.rows[i], GameCanvas.screenWidth / 2, top + i * 15 - 5, 2);
	}
	this.input.draw(g);
    }
    if (this.scroller != null) {
	GameState.drawFrame(g);
    }
    super.drawContents(g);
  }

  // Delegate keypress to the focused text field (multi-line mode) or the single input.
  public final void onKey(int key)
  {
    // Only the focused field receives the key. When none is focused the key is dropped.
    if (this.multiLine) {
	for (int i = 0; i < this.options.length; ++i) {
	    if (this.options[i].isFocused()) {
		this.options[i].handleKey(key);
		return;
	    }
	}
	return;
    }
    this.input.handleKey(key);
  }

  public final void update()
  {
    handleInput();
    updateControls();
    if (this.multiLine) {
	if (this.scroller != null) {
	    this.scroller.animate();
	}
	for (int i = 0; i < this.options.length; ++i) {
	    this.options[i].update();
	}
    } else if (this.input != null) {
	this.input.update();
        
	// Outside compact mode, focusTarget is pointed back at the input's cursor whenever they
	// differ.
	if (!GameState.compact && this.focusTarget != this.input.cursor) {
	    this.focusTarget = this.input.cursor;
	}
    }
    super.update();
  }
    
  // Arrow keys move focus between option fields (down=8, up=2).
  public final void handleInput()
  {
    if (this.multiLine) {
	int i;
	// Moving down past the last field wraps to the first and scrolls to the top. Otherwise the
	// newly focused field is placed a quarter of the dialog height below the top: with a field
	// height of 20, field 3 and a height of 220, the position is 114 - 55 = 59.
	if (GameState.keyPressed[8]) {
	    i = 0;
	    for (;;) {
		if (i >= this.options.length) {
		    break;
		}
		if (this.options[i].isFocused()) {
		    this.options[i].setFocused(false);
		    if (i < this.options.length - 1) {
			this.options[i + 1].setFocused(true);
			if (!GameState.compact) {
			    this.focusTarget = this.options[i + 1].cursor;
			}
			if (this.scroller != null) {
			    this.scroller.setPosition((i + 1) * (TextField.lineHeight() + 18) - this.menuHeight / 4);
			}
		    } else {
			this.options[0].setFocused(true);
			if (!GameState.compact) {
			    this.focusTarget = this.options[0].cursor;
			}
			if (this.scroller != null) {
			    this.scroller.setPosition(0);
			}
		    }
		    break;
		}
		++i;
	    }
	    // The key is consumed even when no field had focus.
	    GameState.consumeKey(8);
	} else if (GameState.keyPressed[2]) {
	    i = 0;
	    for (;;) {
		if (i >= this.options.length) {
		    break;
		}
		if (this.options[i].isFocused()) {
		    this.options[i].setFocused(false);
		    // Moving up from the first field wraps to the last and scrolls to the end.
		    if (i > 0) {
			this.options[i - 1].setFocused(true);
			if (!GameState.compact) {
			    this.focusTarget = this.options[i - 1].cursor;
			}
			if (this.scroller != null) {
			    this.scroller.setPosition((i - 1) * (TextField.lineHeight() + 18) - this.menuHeight / 4);
			}
		    } else {
			this.options[this.options.length - 1].setFocused(true);
			if (!GameState.compact) {
			    this.focusTarget = this.options[this.options.length - 1].cursor;
			}
			if (this.scroller != null) {
			    this.scroller.setPosition(this.scroller.maxOffset);
			}
		    }
		    break;
		}
		++i;
	    }
	    GameState.consumeKey(2);
	}
    }
    super.handleInput();
    handleCommonKeys();
  }

  public final void updateControls()
  {
    if (this.multiLine) {
	// Without a scroller each field handles its own clicks. With one, the fields get the new
	// scroll offset only while the pointer is inside the scroll area.
	if (this.scroller == null) {
	    for (int i = 0; i < this.options.length; ++i) {
		this.options[i].click();
	    }
	} else {
	    this.scroller.updateY();
	    int areaTop = this.menuTop + topPadding + GameState.margin / 2;
	    if (GameState.isPointerIn(this.menuLeft, areaTop, this.menuWidth, this.menuHeight - (GameState.margin << 1))) {
		for (int i = 0; i < this.options.length; ++i) {
		    this.options[i].setScrollOffset(this.scroller.offset);
		}
	    }
	}
    } else if (this.input != null) {
	this.input.click();
    }
    super.updateControls();
  }

  public static void clears()
  {
    // defaultCallback stays null until the next instance is built.
    buttonArea = 0;
    topPadding = 0;
    defaultCallback = null;
  }
}
