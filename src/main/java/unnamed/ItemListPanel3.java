/*
 * A list dialog that shows each EntryList entry as a row with a price line, the entry's menuScreen
 * drawing and a per-row status button. The button's label and action code (7, 8 or 9) come from
 * menuScreen.state. The constructor builds these buttons into slots, and updateDialog keeps their
 * hover positions in step with the scroll offset. updateDialog also turns a touch in the list into
 * a selection, and a second touch on the same row calls onConfirm. onTouch either opens an
 * ItemListPanel2 for the row or sends a Messenger request carrying the entry id, then always hands
 * the event to the superclass.
 */
package unnamed;

public final class ItemListPanel3 extends ListDialog
{

	private int price = 0;
	private ObjectList slots = new ObjectList();
	/**
	 * Holds the width of the first slot button with a nonzero width, used by drawItem to centre
	 * the item drawing in multiplayer.
	 */
	private int firstItemId = 0;
	private HeaderBar scrollBar = new HeaderBar();
	
	/**
	 * Width of the item drawing, used both for centring and as the highlight clip width.
	 */
	private int itemWidth = 93;	

	public static ItemListPanel3 instance;

	static
	{
		// Runs once when the class loads, registering it under 60 before initStatics.
		Static.regClass( 60 );

		initStatics();
	}	

	
	public ItemListPanel3( ObjectList items, int price )
	{
		super( (byte)0, items, Strings.title, 200, 180 );

		this.price = price;

		if ( !Game.multiplayer )
		{
			// Single player caps the row width at 160 and centres the panel horizontally on it.
			if ( rowWidth > 160 )
			{
				rowWidth = 160;
			}

			originX = GameCanvas.halfWidth - rowWidth / 2;
		}

		listTop = 55;
		rowHeight = 53;
		// For example, a panelHeight of 180 gives 180 - 55 - 10 = 115.
		listHeight = panelHeight - listTop - 10;


		this.items.clear();
		if ( !Game.multiplayer )
			this.items.add(okButton);
		// In multiplayer the cancel button sits near the frame's top-right corner with an icon and
		// no text and stays out of items, while draw renders it directly either way.
		if ( Game.multiplayer )
			cancelButton.setBoundsAndText( originX + 20 + rowWidth - 36, originY + 16 + 8, BaseScreen.cancelIcon, "" );
		else
			this.items.add(cancelButton);

	
		// Arg -1 tells onTouch case 7 to use selectedRow instead of a clicked row index.
		actionButton.actionCode = 7;
		actionButton.actionArg = -1;

		for( int i = 0; i < EntryList.size(); i++ )
		{
			ActorTemplate entry = (ActorTemplate)EntryList.get( i );

			Button b = null;
			if ( entry.menuScreen.state == 0 )
			{
				b = new Button( Strings.labelNew, 7, i, this );
			}
			else if ( entry.menuScreen.state == 1 )
			{
				b = new Button( Strings.labelReady, 8, i, this );
				b.setFlag();
			}
			else
			{
				b = new Button( Strings.labelSend, 9, i, this );
				b.setLit();
			}

			// The row button's y uses the same formula as updateDialog's hover update, without the
			// scroll offset.
			b.setBoundsAndText( originX + 150, originY + listTop + rowHeight * i + 28, BaseHandler.defaultIcon, b.label );
			slots.add( b );

			if ( firstItemId == 0 )
			{
				firstItemId = b.width;
			}

		}

		layoutRow( this.items );

		scrollBar.setBounds( originX + rowWidth - 20 + padding, originY + listTop - 1, listHeight - padding, -7967666 );

	}

	/**
	 * Switches slot i to the send state: send label, action code 9 and the lit look.
	 */
	public final void setItemState( byte i )
	{
		Button slot = (Button)slots.get( i );
		slot.label = Strings.labelSend;
		slot.actionCode = 9;
		slot.setLit();

	}

	public final void onTouch( int code, int arg )
	{
		switch( code )
		{
			// New item
			case 7:
			{
				if ( arg != -1 )
				{
					// Clicked from button
					selectedRow = arg;
				}

				ActorTemplate entry = (ActorTemplate)EntryList.get( selectedRow );

				ItemListPanel2.current = new ItemListPanel2( kind, entry );
				ItemListPanel2.current.setScreenMode( Game.screenMode );
			} break;

			// Cases 8 and 9 both send request type 1 with the row's entry id narrowed to a byte.
			case 8:
			{
				selectedRow = arg;
				ActorTemplate entry = (ActorTemplate)EntryList.get( selectedRow );
				Messenger.getInstance().sendRequest( (byte)1, (byte)entry.id );
			} break;

			case 9:
			{
				selectedRow = arg;
				ActorTemplate entry = (ActorTemplate)EntryList.get( selectedRow );
				Messenger.getInstance().sendRequest( (byte)1, (byte)entry.id );
			} break;


		}

		super.onTouch( code, arg );

	}

	public final void onConfirm()
	{

		// With no entries there is no row to confirm, so no dialog is shown.
		if ( EntryList.size() == 0 )
		{
			return;
		}

		super.selected = (ActorTemplate)EntryList.get( selectedRow );

		if ( super.selected != null )
		{
			ObjectList btns = new ObjectList();
			btns.add( actionButton );

			String message = Strings.confirmMessage;
			// The dialog offers only actionButton, whose code 7 with arg -1 reaches the selected
			// row.
			Game.dialogs.show( btns, 2, message );

		}

	}
	public final void onCancel()
	{
		ObjectList btns = new ObjectList();

		String message = Strings.backMessage;

		// The selected row's slot button is offered only in single player and when the list has
		// entries; otherwise the dialog has no buttons.
		if ( EntryList.size() > 0 )
		{
			super.selected = (ActorTemplate)EntryList.get( selectedRow );

			if ( super.selected != null && !Game.multiplayer )
			{
				btns.add( (Button)slots.get( selectedRow ) );
			}
		}

		Game.dialogs.show( btns, 2, message );
	}

	public final void draw( ScreenGraphics graphics )
	{
		if ( previousScreen != null )
		{
			previousScreen.draw( graphics );
		}

		// The previous screen is still drawn while hidden, so the screen underneath stays visible.
		if ( Game.state == Game.stateHidden )
		{
			return;
		}

		Game.drawBackground( graphics );

		drawFrame( graphics );
		cancelButton.render( graphics, cancelButton.posX, cancelButton.posY );

		int x = originX + 20;
		int y = originY + listTop;


		drawFooter( graphics );

		if ( interactive == false )
		{

			if ( selectedRow >= 0 )
			{
				drawRow( graphics, x, y - 1, rowWidth - 40 );
			}

			for( int i = 0; i < EntryList.size(); i++ )
			{
				// A row is drawn when it is at least partly within the list area widened by one
				// row height on each side.
				if ( y - scroller.position + rowHeight >= originY + listTop
					&& y - scroller.position - rowHeight <= originY + listTop + listHeight )
				{
					drawItem( graphics, (ActorTemplate)EntryList.get( i ), x, y, i, rowWidth - 40 );
				}

				y += rowHeight;
			}
		}
		else
		{
			// While interactive, a loading animation replaces the list; its frame advances every 6
			// ticks, so frameCounter 25 shows frame 4 modulo frameCount.
			BaseScreen2.animation.drawFrame( Game.frameCounter / 6 % BaseScreen2.animation.frameCount, originX + rowWidth / 2, y + rowHeight, 0, 3, graphics );
		}

		Game.drawBackground( graphics );

		if ( scroller.maxPosition > 0 )
		{
			scrollBar.draw( graphics );
		}

		if ( items != null )
		{
			for( int i = 0; i < items.size(); i++ )
			{
				Button b = (Button)items.get( i );
				b.render( graphics, b.posX, b.posY );
			}
		}

		if ( rightButton != null )
		{
			rightButton.render( graphics, rightButton.posX, rightButton.posY );
		}

	}

	public final void drawItem( ScreenGraphics graphics, ActorTemplate entry, int x, int y, int i, int rowWidth )
	{
		if ( entry == null ) return;

		graphics.setColor( 0xFFD8BA89 );
		graphics.fillRect( x, y, rowWidth, 48 );
		graphics.setColor( 0xFFAF9169 );
		graphics.fillRect( x + 2, y + 2, rowWidth - 4, 11 );
		BaseHandler.drawText( graphics, Strings.nameLabel + " " + Cursor.formatPrice( entry.menuScreen.price ) + " " + Strings.countLabel, x + rowWidth / 2, y + 2, 2, (byte)5 );

		if ( Game.multiplayer )
		{
			Button b = (Button)slots.get( i );
			b.renderSimple( graphics );
		}

		int x2;
		// With rowWidth 120 in single player, x2 = (120 - 93) / 2 = 13; multiplayer also leaves
		// room for the slot button and a 5-pixel gap, and negative results clamp to 0.
		if ( Game.multiplayer )
			x2 = ( rowWidth - itemWidth - firstItemId - 5 ) / 2;
		else
			x2 = ( rowWidth - itemWidth ) / 2;

		if ( x2 < 0 ) x2 = 0;

		// The selected row is highlighted only when its drawing band, from y+16 to y+45 after
		// scrolling, lies fully inside the list area less padding.
		if ( selectedRow == i && ( ( y - scroller.position + 16 > originY + listTop ) && ( y - scroller.position + 16 + 29 < originY + listTop + listHeight - padding) ) )
		{
			graphics.setClip( x + x2, y, itemWidth + 1, rowHeight );
			entry.menuScreen.highlighted = true;
			entry.menuScreen.drawAt( graphics, x + x2, y + 2 + 14 );
			drawFooter( graphics );
		}
		else
		{
			entry.menuScreen.highlighted = false;
			entry.menuScreen.drawAt( graphics, x + x2, y + 2 + 14 );
		}
	}

	public final void drawRow( ScreenGraphics graphics, int x, int y, int rowWidth )
	{
		graphics.setColor( 0xFFB62222 );
		// The outline is 49 high so it surrounds the row's 48-high background at y + selectedRow *
		// rowHeight.
		graphics.drawRect( x - 1, y + selectedRow * rowHeight, rowWidth + 1, 49 );
	}

	public final void drawFrame( ScreenGraphics graphics )
	{
		drawPanel( graphics, originX, originY, rowWidth, panelHeight, 0 );

		graphics.setColor( 0xFFF3B74E );
		graphics.fillRoundRect( originX + 20, originY + 16, rowWidth - 40, 16, 4, 4 );

		BaseHandler.drawText( graphics, subtitle, originX + rowWidth / 2, originY + 18, 2, 6, 5 );

		BaseHandler.drawText( graphics, Strings.countLabel + " :", originX + rowWidth / 2 - 2, originY + 37, 1, 1, 7 );
		Fonts.renderer.drawText( graphics, Cursor.formatPrice( price ), originX + rowWidth / 2 + 2, originY + 38, 0 );

	}
	public final void onEnter()
	{
		super.onEnter();

		// Each entry's menuScreen state is refreshed before the scroll bar is synced to the
		// scroller.
		for( int i = 0; i < EntryList.size(); i++ )
		{
			ActorTemplate entry = (ActorTemplate)EntryList.get( i );
			entry.menuScreen.updateState();
		}

		scrollBar.setScroll( scroller.position, scroller.maxPosition );

	}

	public final void updateDialog()
	{
		scroller.updateDragX();

		// In multiplayer, left, right and centre buttons without a set position react to touches
		// in fixed zones over the bottom bar, each buttonSize * 2 wide.
		if ( Game.multiplayer )
		{
			if ( leftButton != null )
			{
				if ( leftButton.hasPosition() )
				{
					leftButton.updateClick();
				}
				else
				{
					if ( Game.hitTest( 0, GameCanvas.screenHeight - Game.barHeight - 5, Game.buttonSize << 1, Game.barHeight + 10 ) )
					{
						leftButton.activate();
					}
				}
			}

			if ( rightButton != null )
			{
				if ( rightButton.hasPosition())
				{
					rightButton.updateClick();
				}
				else
				{
					if ( Game.hitTest( GameCanvas.screenWidth - ( Game.buttonSize << 1 ), GameCanvas.screenHeight - Game.barHeight - 5, Game.buttonSize << 1, Game.barHeight + 10 ) )
					{
						rightButton.activate();
					}
				}
			}

			if ( centerButton != null )
			{
				if ( centerButton.hasPosition() )
				{
					centerButton.updateClick();
				}
				else
				{
					if ( Game.hitTest( GameCanvas.halfWidth - Game.buttonSize, GameCanvas.screenHeight - Game.barHeight - 5, Game.buttonSize << 1, Game.barHeight + 10 ) )
					{
						centerButton.activate();
					}
				}
			}
		}

		if ( items != null )
		{
			for( int i = 0; i < items.size(); i++ )
			{
				Button b = (Button)items.get( i );
				b.updateClick();
			}
		}

		for( int i = 0; i < slots.size(); i++ )
		{
			int y = originY + listTop + rowHeight * i + 28 - scroller.position;

			Button b = (Button)slots.get( i );
			b.updateHover( originX + 150, y );
		}

		if ( Game.touchPending && EntryList.size() > 0 )
		{
			if ( Game.hitTestArea( originX, originY + listTop, rowWidth, listHeight ) )
			{
				Game.touchPending = false;

				// Row under the touch point, taking the scroll offset into account
				int newRow = ( Game.touchY - ( originY + listTop ) + scroller.position ) / rowHeight;
				if ( newRow >= 0 && newRow < EntryList.size() )
				{
					// The first touch on a row selects it and a second touch on the same row
					// confirms it.
					if ( selectedRow != newRow )
					{
						selectedRow = newRow;
					}
					else
					{
						onConfirm();
					}
				}
			}
		}

	}

	public final void layoutScroll()
	{
		// Total row height minus visible height plus 2; five rows with listHeight 115 give 265 -
		// 115 + 2 = 152.
		int contentHeight = EntryList.size() * rowHeight - listHeight + 2;
		scroller = new Scroller( originX + 20, originY + Game.barHeight, rowWidth - 40, listHeight, 0, 0, contentHeight, true );
		// Puts the bottom of the selected row at mid-list: selectedRow 3 with listHeight 115 gives
		// 4 * 53 - 57 = 155.
		scroller.setOffset( ( selectedRow + 1 ) * rowHeight - listHeight / 2 );
	}
	public static void initStatics()
	{
	}

	public static void clearInstance()
	{
		// Drops the static reference held in instance.
		instance = null;
	}
}
