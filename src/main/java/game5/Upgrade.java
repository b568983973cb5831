/*
 * A panel that shows item 0 in a right-hand slot and the other items in a left-hand column, then
 * animates the others moving into the first slot. open lays out the panel and buttons; the
 * action-3 button opens an amount dialog whose value goes into selectedAmount, and Confirm sends a
 * request for item 0 with that amount. attachItem puts an item in slot 0, scales the others'
 * quality and starts the animation. phase goes from 0 (choosing) to 1 (effects fly to slot 0,
 * input blocked) to 2 (result shown with Retry and Close); onUpdate advances it, and draw renders
 * over previousScreen.
 */
package game5;

public final class Upgrade extends NavigableScreen
{
  private Item[] items;
  private int rowSpacing;
  private int[][] rowBounds;
  /**
   * Kept so that action 2 can read the amount typed into it.
   */
  private OptionDialog optionDialog;
  private ObjectList buttonList;
  /**
   * Live effect units: onUpdate ticks them and removes finished ones, and draw shows those whose
   * slot is above -1.
   */
  private ObjectList effectList = new ObjectList( "ScreenJoinItem.vecEff" );
  private MenuItem closeButton;
  private MenuItem confirmButton;
  private MenuItem okButton;
  private MenuItem retryButton;
  private int panelWidth;
  private int iconSize;
  private int panelHeight;
  private int panelX;
  private int panelY;
  private int selectedIndex;
  private String[] lines;
  /**
   * Multiplier used for each item's displayed count and sent with Confirm; it returns to 1 when an
   * animation starts or ends.
   */
  private short selectedAmount = 1;
  public static Upgrade instance = null;
  /**
   * 0 before attachItem, 1 during the animation, 2 once the result is shown.
   */
  private int phase = 0;
  private int frameCount = 0;
  private int endFrame = 0;


  public final void open( String title, Item[] items )
  {
    // With no items nothing is laid out, and the screen keeps its earlier state.
    if( items.length == 0 )
      return;

    this.items = items;
    this.buttonList = new ObjectList();
    this.okButton = new MenuItem( Strings.labelOptions, 3, this );
    this.buttonList.add( this.okButton );
    this.confirmButton = new MenuItem( Strings.labelConfirm, 1, this );
    this.buttonList.add( this.confirmButton );
    this.closeButton = new MenuItem( Strings.labelClose, 0, this );
    this.buttonList.add( this.closeButton );
    // Retry is created here but only joins buttonList when phase 2 begins.
    this.retryButton = new MenuItem( Strings.labelRetry, 4, this );
    this.panelWidth = GameCanvas.screenWidth;

    // The width is the screen width clamped to 190..210, and icons shrink from 28 to 20 whenever
    // it is under 210.
    if( this.panelWidth > 210 )
      this.panelWidth = 210;

    if( this.panelWidth < 190 )
      this.panelWidth = 190;

    this.rowSpacing = 40;
    this.iconSize = 28;

    if( this.panelWidth < 210 )
      this.iconSize = 20;

    this.lines = Fonts.fontSmall.wrapText( title, panelWidth - 20 );
    // The height fits the wrapped title plus one line, the column of other items, one button row
    // and 40 pixels; touch mode adds a second button row.
    this.panelHeight = ( lines.length + 1 ) * Game.lineHeight + ( items.length - 1 ) * rowSpacing + MenuItem.defaultHeight + 40;

    if( Game.isTouchMode() )
      this.panelHeight += MenuItem.defaultHeight;

    this.panelX = GameCanvas.halfWidth - panelWidth / 2;
    this.panelY = GameCanvas.halfHeight - panelHeight / 2 - 5;

    final int centerX = (int)( this.panelX + panelWidth / 2 );
    final int rowY = (int)( this.panelY + ( lines.length + 1 ) * Game.lineHeight + 15 );
    this.rowBounds = PairArrayFactory.newPairArray( items.length, 2 );
    // Item 0 sits a quarter width right of centre, level with the middle of the left column: with
    // 3 items it is at rowY + 40 and the others at rowY + 20 and rowY + 60.
    this.rowBounds[ 0 ][ 0 ] = centerX + panelWidth / 4 - iconSize / 2;
    this.rowBounds[ 0 ][ 1 ] = rowY + ( items.length - 1 ) * rowSpacing / 2;

    for( int index = 1; index < items.length; index++ )
    {
      this.rowBounds[ index ][ 0 ] = centerX - panelWidth / 4 - iconSize / 2;
      this.rowBounds[ index ][ 1 ] = rowY + ( index - 1 ) * rowSpacing + rowSpacing / 2;
    }

    this.selectedIndex = 0;

    if( !Game.isTouchMode() )
    {
      this.okButton.setLayout( panelX + panelWidth / 2 - MenuItem.defaultWidth / 2 - 10, panelY + panelHeight - MenuItem.defaultHeight / 2 - 5, null, okButton.text );
      this.confirmButton.setLayout( panelX + panelWidth / 2 + MenuItem.defaultWidth / 2 + 10, panelY + panelHeight - MenuItem.defaultHeight / 2 - 5, null, confirmButton.text );
      this.closeButton.setLayout( panelX + panelWidth - 10, panelY + 20, Panel4.closeIcon, "" );
    }
    else
    {
      // Touch mode lifts the two action buttons by one row and centres a text close button below
      // them, which gets initial focus.
      this.okButton.setLayout( panelX + panelWidth / 2 - MenuItem.defaultWidth / 2 - 10, panelY + panelHeight - MenuItem.defaultHeight / 2 - 10 - MenuItem.defaultHeight, null, okButton.text );
      this.okButton.hovered = true;
      this.confirmButton.setLayout( panelX + panelWidth / 2 + MenuItem.defaultWidth / 2 + 10, panelY + panelHeight - MenuItem.defaultHeight / 2 - 10 - MenuItem.defaultHeight, null, confirmButton.text );
      this.closeButton.setLayout( panelX + panelWidth / 2, panelY + panelHeight + MenuItem.defaultHeight / 2 - 10 - MenuItem.defaultHeight, null, closeButton.text );
      this.okButton.hovered = true;
      super.initialFocus = this.closeButton;
    }

    this.phase = 0;
    this.selectedAmount = 1;
  }

  public final void attachItem( Item item, byte mode )
  {
    if( this.items != null && this.items.length > 0 )
    {
      this.items[ 0 ] = item;
      // Locking hides item 0 in draw until phase 2 unlocks it.
      this.items[ 0 ].isLocked = true;

      // Mode 0 scales each other item's quality by item 0's quality, so 2 becomes 6 when item 0
      // has 3; any other mode scales by selectedAmount.
      for( int index = 1; index < items.length; index++ )
      {
        if( mode == 0 )
          this.items[ index ].quality *= this.items[ 0 ].quality;
        else
          this.items[ index ].quality *= this.selectedAmount;
      }
    }

    // Starts the phase-1 animation that onUpdate drives.
    phase = 1;
  }

  @Override
  public final void onButton( int action, int value )
  {
    switch( action )
    {
      case 0:

        // Close reopens the screen before previousScreen through openFrom, or pops the screen
        // stack when there is no previous screen.
        if( super.previousScreen != null )
          super.previousScreen.openFrom( ( (NavigableScreen)super.previousScreen ).previousScreen );
        else
          Game.screens.pop();

        return;

      case 1:

        // A zero or negative amount is refused with a message and nothing is sent.
        if( this.selectedAmount <= 0 )
        {
          Game.showMessage( Strings.labelNoAmount );
          return;
        }

        Game.closePanel();
        Game.showMessage( Strings.labelDone, true );
        // Sends item 0's id and category with the chosen amount.
        Network.get().sendRequest( (byte)1, (byte)1, this.items[ 0 ].itemId, this.items[ 0 ].category, this.selectedAmount );
        return;

      case 2:

        if( this.items[ 0 ] == null )
          return;

        short sellAmount;

        try
        {
          // Blank, non-numeric or non-positive input falls back to 1; the parsed int is cast to
          // short before the check.
          sellAmount = (short)java.lang.Integer.parseInt( this.optionDialog.inputField.getText() );
          if( sellAmount <= 0 )
            sellAmount = 1;
        }
        catch( java.lang.Exception exception )
        {
          sellAmount = 1;
        }

        selectedAmount = sellAmount;
        Game.closePanel();
        return;

      case 3:

        // Opens a numeric input dialog whose Set button calls back here with action 2, and makes
        // it the active dialog so that onUpdate stops handling this screen's input.
        this.optionDialog = Game.openInputDialog( Strings.titleAmount, new MenuItem( Strings.labelSet, 2, 0, this ), true, Strings.titleUpgrade );
        Game.activeDialog = this.optionDialog;
        return;

      case 4:

        Game.closePanel();
        // Retry sends a request whose item fields are all zero.
        Network.get().sendRequest( (byte)1, (byte)4, (short)0, (byte)0, (short)0 );
        return;

      default:
        super.onButton( action, value );
        return;
    }
  }

  @Override
  public final void draw( Painter painter )
  {
    // The previous screen is drawn first so that this panel appears over it.
    if( super.previousScreen != null )
      super.previousScreen.draw( painter );

    Game.drawBackground( painter );

    final int y = (int)this.panelY;

    drawPanel( painter, GameCanvas.halfWidth - panelWidth / 2, y, panelWidth, panelHeight, 0 );
    ClientState.draw( painter, -ClientState.originX + 8, -ClientState.originY + 3 );
    painter.setClip( (int)( GameCanvas.halfWidth - panelWidth / 2 ), 0, panelWidth, GameCanvas.screenHeight );

    final int titleCenterY = (int)y + 12;

    painter.setColor( -2573687 );
    painter.fillRoundedRect( (int)( this.panelX + 10 ), titleCenterY, panelWidth - 20, 16, 4, 4 );

    final int titleY = titleCenterY + 3;

    Fonts.fontTitle.drawText( painter, Strings.titleUpgrade, (int)( panelX + panelWidth / 2 ), (int)titleY, 2 );

    int rowY = titleY + Game.lineHeight;

    for( int index = 0; index < lines.length; index++ )
    {
      Fonts.fontSmall.drawText( painter, this.lines[ index ], GameCanvas.screenWidth / 2, (int)( rowY + 10 ), 2 );
      rowY += Game.lineHeight;
    }

    if( phase == 0 )
    {
      // The arrow image is loaded on the first phase-0 frame and drawn from the next frame on,
      // centred between the columns at item 0's height.
      if( Assets.cursorImage == null )
        Assets.cursorImage = Image.load( "/interface/muiten.png" );
      else
        painter.drawImage( Assets.cursorImage, (int)( panelX + panelWidth / 2 ), (int)( rowBounds[ 0 ][ 1 ] + iconSize / 2 ), 3 );
    }

    for( int index = 0; index < rowBounds.length; index++ )
    {
      // Slot frames are always drawn; empty or locked slots show no item.
      Assets.drawPanel( painter, this.rowBounds[ index ][ 0 ], this.rowBounds[ index ][ 1 ], iconSize, iconSize, (byte)1, 3 );

      if( this.items[ index ] == null || this.items[ index ].isLocked )
        continue;

      this.items[ index ].drawSprite( painter, this.rowBounds[ index ][ 0 ] + iconSize / 2, this.rowBounds[ index ][ 1 ] + iconSize / 2, iconSize - 1 );
      // The count shown is quality times selectedAmount, cast to short.
      this.items[ index ].drawItem( painter, this.rowBounds[ index ][ 0 ] + iconSize / 2, this.rowBounds[ index ][ 1 ] + iconSize / 2, iconSize, 0, this.items[ index ].slotIndex, (short)( items[ index ].quality * selectedAmount ) );
    }

    if( buttonList != null )
    {
      for( int index = 0; index < buttonList.size(); index++ )
      {
        MenuItem button = (MenuItem)buttonList.get( index );
        button.render( painter, (int)button.posX, (int)button.posY );
      }
    }

    Game.drawBackground( painter );

    for( int index = 0; index < effectList.size(); index++ )
    {
      Actor2 unit = (Actor2)effectList.get( index );

      if( unit.slot > -1 )
        unit.draw( painter );
    }
  }
  
  @Override
  public final void onUpdate()
  {
    if( super.previousScreen != null )
        super.previousScreen.onUpdate();
    
    // While a dialog is open it takes the input, and this screen's buttons are left alone.
    if( Game.activeDialog == null )
    {
      this.handleInput();
      this.updateButtons();
    }

    // Phase 1 animates the other items flying into the first slot, then shows the result buttons
    if( this.phase == 1 )
    {
      this.frameCount++;

      if( this.endFrame == 0 )
      {
        this.buttonList.clear();
        this.selectedAmount = 1;

        // Effects start on the first frame count divisible by 10; setting endFrame keeps this
        // block from running again.
        if( this.frameCount % 10 == 0 )
        {
          for( int index = 1; index < this.rowBounds.length; index++ )
          {
            this.effectList.add( GameScreen.createUnitD( (short)78, 0, this.rowBounds[ index ][ 0 ] + this.iconSize / 2, this.rowBounds[ index ][ 1 ] + this.iconSize / 2, this.rowBounds[ 0 ][ 0 ] + this.iconSize / 2, this.rowBounds[ 0 ][ 1 ] + this.iconSize / 2 ) );
            this.items[ index ].isLocked = true;
          }

          // The result appears 11 + panelWidth / 16 frames later: with width 210 that is 10 + 11 +
          // 13 = frame 34.
          this.endFrame = this.frameCount + 11 + this.panelWidth / 2 / 8;
        }
      }
      else if( this.frameCount >= this.endFrame )
      {
        // The final effect starts and ends at slot 0, and the result buttons replace the old ones.
        this.effectList.add( GameScreen.createUnitD( (short)53, 0, this.rowBounds[ 0 ][ 0 ] + this.iconSize / 2, this.rowBounds[ 0 ][ 1 ] + this.iconSize / 2, this.rowBounds[ 0 ][ 0 ] + this.iconSize / 2, this.rowBounds[ 0 ][ 1 ] + this.iconSize / 2 ) );
        this.phase = 2;
        this.frameCount = 0;
        this.endFrame = 0;
        this.selectedAmount = 1;

        if( this.items != null && this.items.length > 0 )
          this.items[ 0 ].isLocked = false;

        this.buttonList.clear();
        this.buttonList.add( this.retryButton );
        this.buttonList.add( this.closeButton );
        this.selectedIndex = 0;

        // Outside touch mode, close keeps its icon layout from open and retry is centred at the
        // bottom.
        if( !Game.isTouchMode() )
          this.retryButton.setLayout( panelX + panelWidth / 2, panelY + panelHeight - MenuItem.defaultHeight / 2 - 5, null, retryButton.text );
        else
        {
          this.retryButton.setLayout( panelX + panelWidth / 2 - MenuItem.defaultWidth / 2 - 10, panelY + panelHeight - 10 - MenuItem.defaultHeight, null, retryButton.text );
          this.retryButton.hovered = true;
          this.closeButton.setLayout( panelX + panelWidth / 2 + MenuItem.defaultWidth / 2 + 10, panelY + panelHeight - 10 - MenuItem.defaultHeight, null, closeButton.text );
        }
      }
    }

    for( int index = 0; index < effectList.size(); index++ )
    {
      Actor2 unit = (Actor2)effectList.get( index );
      unit.tick();
      
      if( unit.done )
      {
        // Stepping the index back after a removal keeps the next effect from being skipped.
        effectList.remove( unit );
        index--;
      }
    }
  }

  public final void handleInput()
  {
    // Input is ignored while the animation runs.
    if( phase == 1 )
      return;

    if( buttonList != null )
    {
      final int buttonCount = buttonList.size();

      if( Game.isTouchMode() && buttonCount > 0 )
      {
        int newIndex = selectedIndex;

        if( Game.isKeyDown( 0 ) )
        {
          selectedIndex--;
          Game.consumeKey( 0 );
        }
        else if( Game.isKeyDown( 2 ) )
        {
          selectedIndex++;
          Game.consumeKey( 2 );
        }

        // Keys 0 and 2 move the selection, bounded by Assets.clamp against the last button index;
        // landing on a button with no text, such as the close icon, sends it back to 0.
        selectedIndex = Assets.clamp( selectedIndex, buttonCount - 1, false );

        MenuItem button = (MenuItem)buttonList.get( selectedIndex );

        if( button.text.length() == 0 )
          selectedIndex = 0;

        // Hover flags change only when the selection moved, and then just the selected button is
        // highlighted.
        if( selectedIndex != newIndex && Game.isTouchMode() )
        {
          for( int index = 0; index < buttonCount; index++ )
          {
            button = (MenuItem)buttonList.get( index );

            if( index == selectedIndex )
              button.hovered = true;
            else
              button.hovered = false;
          }
        }
      }
    }

    // Key 5 activates the selected button; the index is checked because buttonList drops to two
    // entries in phase 2.
    if( Game.keys[ 5 ] )
    {
      Game.clearKey( 5 );

      if( buttonList != null && selectedIndex < buttonList.size() )
        ( (MenuItem)buttonList.get( selectedIndex ) ).activate();
    }

    this.navigate();
  }

  public final void updateButtons()
  {
    if( phase == 1 )
      return;

    if( buttonList != null )
    {
      for( int index = 0; index < buttonList.size(); index++ )
      {
        MenuItem button = (MenuItem)buttonList.get( index );
        button.update();
      }
    }
  }

  static
  {
    // Registers the class under id 39.
    Static.regClass( 39 );
    cinitclone();
  }

  public static void cinitclone()
  {
  }


  public static void clears()
  {
    Upgrade.instance = null;
  }
}
