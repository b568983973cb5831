/*
 * A modal dialog that collects either one text entry or a column of labelled entries and sends
 * them to the server. showInput builds the single-field layout and showOptions the multi-field
 * one, each sizing and placing the dialog, fields and buttons from the screen size and the static
 * margins; the multiline flag set there decides which branch tick, render, onKey, handleInput and
 * updateLayout take. Each tick runs key handling, then layout, then field updates. topMargin,
 * titleHeight and defaultButton are static, so all instances share them and each constructor
 * overwrites titleHeight and defaultButton.
 */
package game5;

public final class OptionDialog extends Dialog6
{
  public InputField inputField;
  private MenuItem closeButton;
  public InputField[] inputFields;
  private boolean multiline = false;
  private boolean closing = false;
  private String title;
  private String[] wrappedLines;
  /**
   * Shared vertical offsets; topMargin stays 0 unless a constructor runs in compact mode.
   */
  private static int topMargin;
  private static int titleHeight;
  private short actionId;
  private Fonts font = Fonts.fontDefault;
  /**
   * Static, so every new OptionDialog replaces the fallback button used by all instances.
   */
  private static MenuItem defaultButton;
  private DragScroller scrollPanel;

  
  public static void cinitclone() {
      topMargin = 0;
      titleHeight = 0;
  }

  public OptionDialog()
  {
    this.closeButton = new MenuItem( Strings.labelClose, -1 );
    defaultButton = new MenuItem( Strings.labelDefault, 0 );
    titleHeight = 15;

    if( Game.compact )
      topMargin = MenuItem.defaultHeight + 5;
  }

  public final void onButton( int action, int value )
  {
    String[] inputValues;

    switch( action )
    {
      case -1:

        // Closing clears the active dialog slot when one is set, and the modal slot only
        // otherwise.
        if( Game.activeDialog != null )
          Game.activeDialog = null;
        else
          Game.modalDialog = null;

        break;

      case 0:
      {
        inputValues = null;

        // In options mode every field's text is sent in field order. In single mode one value is
        // sent, and with no input field the method returns before super.onButton runs.
        if( multiline && inputFields != null )
        {
          inputValues = new String[ inputFields.length ];

          for( int index = 0; index < inputFields.length; index++ )
            inputValues[ index ] = inputFields[ index ].getText();
        }
        else
        {
          if( inputField == null )
            return;

          inputValues = new String[ 1 ];
          inputValues[ 0 ] = this.inputField.getText();
        }

        // actionId holds the value passed to the most recent showOptions call. The request is sent
        // before the panel closes.
        Network.get().sendRequest( actionId, inputValues );
        Game.closePanel();
        Game.showMessage( Strings.labelDone, true );
        break;
      }
      default:
        break;
    }

    // Runs for every action except the early return above, so the base dialog also sees -1 and 0.
    super.onButton( action, value );
  }

  public final void showInput( String prompt, MenuItem primaryButton, boolean numericInput, String title )
  {
    // Clears state left by an earlier showOptions so that the single-field branches apply
    // everywhere.
    this.scrollPanel = null;
    this.multiline = false;
    this.closing = false;
    super.keyFocus = null;
    super.focus = null;
    super.pointerFocus = null;

    // A null button clears the active dialog and the default button is laid out instead.
    if( primaryButton == null )
    {
      Game.activeDialog = null;
      primaryButton = defaultButton;
    }

    // The width is the screen width minus 30, capped at 200; on a 176-pixel screen it is 146 and
    // the prompt wraps at 126 pixels.
    super.dialogWidth = GameCanvas.screenWidth - 30;

    if( super.dialogWidth > 200 )
      super.dialogWidth = 200;

    optionTexts = font.wrapText( prompt, super.dialogWidth - 20 );
    this.title = title;
    // The height stacks 15 pixels per prompt line, 10 of padding, the field, one margin and the
    // shared top and title offsets.
    super.dialogHeight = 15 * optionTexts.length + 10 + InputField.height() + Game.margin;
    super.dialogHeight += topMargin + titleHeight;
    super.dialogX = GameCanvas.halfWidth - dialogWidth / 2;
    // Anchors the dialog near the bottom: its lower edge sits 15 pixels below screenHeight minus
    // two margins.
    super.dialogY = GameCanvas.screenHeight - ( Game.margin << 1 ) - dialogHeight + 15;
    // The field sits InputField.height() + 8 pixels above the dialog's bottom, raised further by
    // topMargin, which leaves room for the compact-mode button.
    this.inputField = new InputField( dialogX + 10, dialogY + dialogHeight - topMargin - ( InputField.height() + 8 ), super.dialogWidth - 20 );
    this.inputField.setMaxLength( 100 );

    if( numericInput )
      this.inputField.setInputType( 1 );

    this.inputField.setText( "" );

    if( Game.compact )
    {
      // Compact layout: the primary button is centred on the bottom edge and a close icon sits 13
      // pixels in from the top-right corner; initialFocus and lastFocus keep these for the base
      // dialog.
      primaryButton.setLayout( dialogX + dialogWidth / 2, dialogY + dialogHeight - MenuItem.defaultHeight / 2 - 5, null, primaryButton.text );
      this.closeButton.setLayout( dialogX + dialogWidth - 13, dialogY + 13, Panel4.closeIcon, "" );
      super.focus = this.closeButton;
      super.keyFocus = primaryButton;
      this.inputField.prompt = prompt;

      if( Game.isTouchMode() )
        this.inputField.setFocused( true );

      super.initialFocus = super.focus;
      super.lastFocus = super.keyFocus;
    }
    else
    {
      // Non-compact layout focuses the field and points focus at its focusTarget, which tick then
      // reapplies every frame.
      super.pointerFocus = primaryButton;
      super.keyFocus = this.closeButton;
      this.inputField.setFocused( true );
      super.focus = this.inputField.focusTarget;
      return;
    }
  }

  public final void showOptions( String[] options, String title, short actionId, MenuItem primaryButton, String note )
  {
    if( primaryButton == null )
      primaryButton = defaultButton;

    this.scrollPanel = null;
    this.wrappedLines = null;
    this.actionId = actionId;
    this.multiline = true;
    this.closing = false;
    super.keyFocus = null;
    super.focus = null;
    super.pointerFocus = null;
    super.dialogWidth = GameCanvas.screenWidth - 30;

    // Options dialogs are narrower, capped at 160 pixels.
    if( super.dialogWidth > 160 )
      super.dialogWidth = 160;

    this.inputFields = new InputField[ options.length ];
    super.optionTexts = options;
    this.title = title;
    // Each option takes 18 pixels for its label plus one field height; a note adds one lineHeight
    // for each wrapped line.
    super.dialogHeight = ( 18 + InputField.height() ) * super.optionTexts.length + 6 + Game.margin;
    super.dialogHeight += topMargin + titleHeight;

    if( note != null && note.length() > 0 )
    {
      this.wrappedLines = Fonts.fontTitle.wrapText( note, super.dialogWidth - 10 );
      super.dialogHeight += Game.lineHeight * this.wrappedLines.length;
    }

    int maxHeight = 0;

    // If the full height does not fit (screenHeight minus one margin in compact mode, minus two
    // otherwise), maxHeight keeps the full height and the dialog is shortened. A DragScroller then
    // covers the difference, so needing 300 with 220 available gives a scroll range of 80.
    if( Game.compact )
    {
      if( super.dialogHeight > GameCanvas.screenHeight - Game.margin )
      {
        maxHeight = super.dialogHeight;
        super.dialogHeight = GameCanvas.screenHeight - Game.margin;
      }
    }
    else if( super.dialogHeight > GameCanvas.screenHeight - ( Game.margin << 1 ) )
    {
      maxHeight = super.dialogHeight;
      super.dialogHeight = GameCanvas.screenHeight - ( Game.margin << 1 );
    }

    super.dialogX = GameCanvas.halfWidth - dialogWidth / 2;
    super.dialogY = GameCanvas.screenHeight - ( Game.margin << 1 ) - dialogHeight + 15;

    if( maxHeight > 0 )
    {
      if( Game.compact )
        super.dialogY = GameCanvas.screenHeight - Game.margin - dialogHeight + 15;
      else
        super.dialogY = GameCanvas.screenHeight - ( Game.margin << 1 ) - dialogHeight + 15;

      this.scrollPanel = new DragScroller( super.dialogX, super.dialogY, super.dialogWidth, super.dialogHeight, 0, 0, maxHeight - super.dialogHeight, true );
    }

    for( int index = 0; index < this.inputFields.length; index++ )
    {
      // Fields use the same 18 + height stride as the labels in render, so each label sits just
      // above its field; positions are unscrolled, and updateLayout applies the scroll offset.
      this.inputFields[ index ] = new InputField( super.dialogX + 10, super.dialogY + 8 + ( 18 + InputField.height() ) * index + titleHeight + Game.margin, super.dialogWidth - 20 );
      this.inputFields[ index ].setText( "" );
    }

    if( Game.compact )
    {
      this.closeButton.setLayout( super.dialogX + super.dialogWidth - 13, super.dialogY + 13, Panel4.closeIcon, "" );
      super.focus = this.closeButton;
      primaryButton.setLayout( dialogX + dialogWidth / 2, dialogY + dialogHeight - MenuItem.defaultHeight / 2 - 3, null, primaryButton.text );
      super.keyFocus = primaryButton;

      if( Game.isTouchMode() )
      {
        this.inputFields[ 0 ].setFocused( true );
        super.initialFocus = super.focus;
        super.lastFocus = super.keyFocus;
      }
    }
    else
    {
      super.pointerFocus = primaryButton;
      super.keyFocus = this.closeButton;
    }

    if( !Game.compact )
    {
      // Focuses the first field, so options needs at least one entry here; compact touch mode also
      // focuses it above.
      this.inputFields[ 0 ].setFocused( true );
      super.focus = this.inputFields[ 0 ].focusTarget;
      return;
    }
  }

  /**
   * Copies texts into the fields by index. Extra texts are ignored, fields with no matching text
   * keep their content, and nothing happens before showOptions has created fields.
   */
  public final void setOptionTexts( String[] texts )
  {
    if( inputFields != null )
    {
      for( int index = 0; index < this.inputFields.length; index++ )
        if( index < texts.length )
          this.inputFields[ index ].setText( texts[ index ] );

      return;
    }
  }

  @Override
  public final void render( Painter painter )
  {
    Game.drawBackground( painter );
    Assets.drawPanel( painter, dialogX, dialogY, dialogWidth, dialogHeight, (byte)2, 4 );
    painter.setColor( -805042 );
    painter.fillRoundedRect( dialogX + 15, dialogY + 5, dialogWidth - 25, 16, 4, 4 );
    Fonts.TextRenderer.drawText( painter, (String)title, (int)( dialogX + dialogWidth / 2 ), (int)( dialogY + 7 ), 2 );

    final int baseY = (int)( dialogY + titleHeight + Game.margin );

    // While scrolling, drawing is clipped to the body under the title bar and shifted up by the
    // scroll position, so labels and fields move while the frame and title stay fixed.
    if( this.scrollPanel != null )
    {
      if( Game.compact )
        painter.setClip( super.dialogX, baseY - Game.margin / 2, super.dialogWidth, super.dialogHeight - ( Game.margin << 1 ) - Game.margin / 2 );
      else
        painter.setClip( super.dialogX, baseY - Game.margin / 2, super.dialogWidth, super.dialogHeight - Game.margin - Game.margin / 2 );

      painter.translate( 0, -this.scrollPanel.position );
    }

    int textY;

    if( multiline )
    {
      for( int index = 0; index < this.inputFields.length; index++ )
      {
        textY = baseY - 5 + index * ( 18 + InputField.height() );
        // Labels are centred on the screen's middle, which is the dialog's centre because dialogX
        // is derived from halfWidth.
        font.drawText( painter, (String)optionTexts[ index ], (int)( GameCanvas.screenWidth / 2 ), (int)textY, 2 );
        this.inputFields[ index ].render( painter );
      }

      if( this.wrappedLines != null )
      {
        // The note starts where one more field would have been.
        final int noteY = baseY - 5 + this.inputFields.length * ( 18 + InputField.height() );

        for( int index = 0; index < this.wrappedLines.length; index++ )
          Fonts.fontLeft.drawText( painter, (String)this.wrappedLines[ index ], (int)( dialogX + 5 ), (int)( noteY + index * Game.lineHeight ), 0 );
      }
    }
    else
    {
      for( int index = 0; index < optionTexts.length; index++ )
        font.drawText( painter, (String)optionTexts[ index ], (int)( GameCanvas.screenWidth / 2 ), (int)( baseY + index * 15 - 5 ), 2 );

      inputField.draw( painter );
    }

    if( this.scrollPanel != null )
      Game.drawBackground( painter );

    super.renderBase( painter );
  }

  /**
   * Order matters: keys move focus first, then layout places the fields, and only then do the
   * fields update.
   */
  public final void tick()
  {
    this.handleInput();
    this.updateLayout();

    if( this.multiline )
    {
      if( this.scrollPanel != null )
        this.scrollPanel.step();

      for( int index = 0; index < this.inputFields.length; index++ )
        this.inputFields[ index ].update();
    }
    else if( this.inputField != null )
    {
      this.inputField.update();

      // Reasserting focus every frame keeps key input aimed at the single field in non-compact
      // mode.
      if( !Game.compact && super.focus != this.inputField.focusTarget )
        super.focus = this.inputField.focusTarget;
    }

    super.tick();
  }

  @Override
  public final void onKey( int keyCode )
  {
    // Only the first focused field receives the key; if none is focused the key is dropped.
    if( this.multiline )
    {
      for( int index = 0; index < this.inputFields.length; index++ )
      {
        if( this.inputFields[ index ].isFocused() )
        {
          this.inputFields[ index ].onKey( keyCode );
          return;
        }
      }
    }
    else
    {
      this.inputField.onKey( keyCode );
      return;
    }
  }

  public final void handleInput()
  {
    if( multiline )
    {
      // Key 8 moves focus to the next field, wrapping from the last to the first; key 2 below does
      // the reverse.
      if( Game.keys[ 8 ] )
      {
        int index = 0;

        while( index < inputFields.length )
        {
          if( !this.inputFields[ index ].isFocused() )
          {
            index++;
            continue;
          }

          this.inputFields[ index ].setFocused( false );

          if( index < this.inputFields.length - 1 )
          {
            this.inputFields[ index + 1 ].setFocused( true );

            if( !Game.compact )
              super.focus = this.inputFields[ index + 1 ].focusTarget;

            if( this.scrollPanel != null )
              this.scrollPanel.setOffset( ( index + 1 ) * ( 18 + InputField.height() ) - dialogHeight / 4 );
          }
          else
          {
            this.inputFields[ 0 ].setFocused( true );

            if( !Game.compact )
              super.focus = this.inputFields[ 0 ].focusTarget;

            if( this.scrollPanel != null )
              this.scrollPanel.setOffset( 0 );
          }

          break;
        }

        // The key is cleared whether or not a field was focused, so one press moves focus by only
        // one field.
        Game.clearKey( 8 );
      }
      else if( Game.keys[ 2 ] )
      {
        int index = 0;

        while( index < this.inputFields.length )
        {
          if( !this.inputFields[ index ].isFocused() )
          {
            index++;
            continue;
          }

          this.inputFields[ index ].setFocused( false );

          if( index > 0 )
          {
            this.inputFields[ index - 1 ].setFocused( true );

            if( !Game.compact )
              super.focus = this.inputFields[ index - 1 ].focusTarget;

            if( this.scrollPanel != null )
              this.scrollPanel.setOffset( ( index - 1 ) * ( 18 + InputField.height() ) - dialogHeight / 4 );
          }
          else
          {
            this.inputFields[ this.inputFields.length - 1 ].setFocused( true );

            if( !Game.compact )
              super.focus = this.inputFields[ this.inputFields.length - 1 ].focusTarget;

            if( this.scrollPanel != null )
              this.scrollPanel.setOffset( this.scrollPanel.maxOffset );
          }

          break;
        }

        Game.clearKey( 2 );
      }
    }

    super.handleInput();
    navigate();
  }

  public final void updateLayout()
  {
    if( this.multiline )
    {
      if( this.scrollPanel == null )
      {
        for( int index = 0; index < this.inputFields.length; index++ )
          this.inputFields[ index ].layout();
      }
      else
      {
        this.scrollPanel.updateScrollY();

        // Fields take the scroll offset only while the pointer is over the scrolled body, which
        // starts half a margin under the title bar.
        final int scrollY = dialogY + titleHeight + Game.margin / 2;

        if( Game.isPointerIn( dialogX, scrollY, dialogWidth, dialogHeight - ( Game.margin << 1 ) ) )
        {
          for( int index = 0; index < this.inputFields.length; index++ )
            this.inputFields[ index ].applyOffset( this.scrollPanel.position );
        }
      }
    }
    else if( this.inputField != null )
      this.inputField.layout();

    super.updateLayout();
  }

  static
  {
    // Registers the class under id 41, then resets the shared margins.
    Static.regClass( 41 );
    cinitclone();
  }


  /**
   * Resets all shared static state; defaultButton stays null until another OptionDialog is
   * constructed.
   */
  public static void clears()
  {
    OptionDialog.topMargin = 0;
    OptionDialog.titleHeight = 0;
    OptionDialog.defaultButton = null;
  }
}
