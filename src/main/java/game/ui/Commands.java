/*
 * Shows PlayerData.potionQuests as a scrolling list of rows, each with a state sprite, a name and
 * a note. Keys 1 and 3, or a pointer tap, move the selection, and a second tap or action 0 opens a
 * Dialog5 for the selected quest. updateLayout rebuilds the ScrollController from the current list
 * size, so it should run again when the list or the panel size changes. selectItem sets
 * selectedItem and loads both TextScrollers, which paintItems and updateAnimation then read to
 * scroll an overflowing name and note across the selected row.
 */
package game.ui;

public final class Commands extends Panel4
{

	public static Button panel;
	public static boolean active;

	private ScrollController scrollArea;
	private PotionQuest selectedItem;

	private TextScroller nameScroll = new TextScroller( 0 );
	private TextScroller priceScroll = new TextScroller( 0 );

	private Backdrop scrollBar = new Backdrop();

	private int visibleRows = 0;

	static
	{
		Static.regClass( 65 );
		cinitclone();
	}

	public static void cinitclone()
	{
		active = false;
	}

	public Commands( String s )
	{
		super.title = s;
		scrollArea = new ScrollController();
		frameStyle = 4;
		// Rows are 32 px, or 36 px when tallRows is set.
		rowHeight = 32;
		if ( tallRows )
		{
			rowHeight = 36;
		}

		panel = new Button( Strings.buttonLabel, 0, this );

		// Each scroller's width is the panel width less its text's left indent, so the name
		// (indent margin+16+14) and the note (margin+16+20) each scroll within the space left to
		// their right.
		nameScroll = new TextScroller( width - ( margin + 16 + 14 ) );
		priceScroll = new TextScroller( width - ( margin + 16 + 20 ) );

		// One extra row covers a row that is only partly visible while scrolled; for example,
		// height 200 and rowHeight 32 give 6 + 1 = 7 rows.
		visibleRows = height / rowHeight + 1;
	}

	public final void updateLayout()
	{

		// Scroll extent is the list height beyond the panel plus three margins; for example, 10
		// quests at 32 px, height 200 and margin 8 give 320 - 200 + 24 = 144.
		int extent = PlayerData.potionQuests.size() * rowHeight - height + margin * 3;
		scrollArea = new ScrollController( x, y, width, height, 0, 0, extent, true );

		scrollBar.setup( x + width + margin, y + margin / 2, height - ( margin << 1 ), 0xFF866C4E );

		// With key navigation the first row starts selected and its default command becomes
		// active; with the pointer nothing is selected (-1) until a tap.
		if ( GameState.isKeyNavigation() )
		{
			selectedIndex = 0;
			if ( PlayerData.potionQuests.size() > 0 )
			{
				selectItem( selectedIndex );
				if ( selectedItem != null )
				{
					command = selectedItem.getDefaultCommand();
				}
			}
			else
			{
				// An empty list leaves no command to offer.
				command = null;
			}
			activeCommand = command;
		}
		else
		{
			selectedIndex = -1;
		}
	}

	public final void onAction( int i, int j )
	{
		switch ( i )
		{
			case 0:
				// Action 0 does nothing until a row has been selected.
				if ( selectedItem == null )
				{
					break;
				}

				openDetail();
				break;
		}
	}

	//------------------- painting

	public final void paintItems( ScreenCanvas g )
	{
		GameState.resetGraphics( g );
		Widget.drawBox( g, x, y, width, height - margin, (byte)0x00, 4 );

		// paintFrame clips to the panel and translates by the scroll position, so the rows below
		// are drawn in list coordinates.
		paintFrame( g );

		int startY = margin << 1;
		int textX = margin + 16;

		// Only rows that can be on screen are drawn; for example, position 70 with rowHeight 32
		// starts at row 2, at startY + 64.
		int firstRow = scrollArea.position / rowHeight;
		int lastRow = firstRow + visibleRows;
		int rowY = startY + rowHeight * firstRow;
		for ( int i = firstRow; i < lastRow; i++ )
		{
			// Rows past either end still advance rowY, so later rows keep their positions.
			if ( i < 0 || i >= PlayerData.potionQuests.size() )
			{
				rowY += rowHeight;
				continue;
			}

			PotionQuest pquest = (PotionQuest)PlayerData.potionQuests.get( i );
			Widget.stateSprite.drawFrame( pquest.state + 1, textX + 6, rowY + rowHeight / 4, 0, 3, g );

			// Texts scroll only on the selected row, only with sub-index 1, and only while the
			// list has come to rest (position equals offset).
			if (( nameScroll.overflowing || priceScroll.overflowing )
				&& selectedIndex == i && BaseScreen.isSubIndexOne( (byte) 1 ) && scrollArea.position == scrollArea.offset )

			{
				// the selected row scrolls its texts inside the clipped name area
				g.setClipRect( textX + 14, rowY - 2, nameScroll.visibleWidth, rowHeight );

				if ( pquest.state == 0 )
				{
					Fonts.hiddenNameFont.drawString( g,
							Strings.hiddenName + ( pquest.type == 0 ? pquest.getTypeName() : "" ),
							textX + 14 - nameScroll.scrollOffset, rowY - 2, 0 );
				}
				else
				{
					Fonts.nameFont.drawString( g, pquest.title + pquest.getTypeName(), textX + 14 - nameScroll.scrollOffset, rowY - 2, 0 );
				}

				Fonts.noteFont.drawString( g, pquest.note, textX + 20 - priceScroll.scrollOffset, rowY + GameState.lineHeight - 2 - 2, 0 );

				// Restores the panel-wide clip after the narrower row clip.
				paintFrame( g );
			}
			else
			{
				if ( pquest.state == 0 )
				{
					Fonts.hiddenNameFont.drawString( g, Strings.hiddenName + ( pquest.type == 0 ? pquest.getTypeName() : "" ), textX + 14, rowY - 2, 0 );
				}
				else
				{
					Fonts.nameFont.drawString( g, pquest.title + pquest.getTypeName(), textX + 14, rowY - 2, 0 );
				}

				Fonts.noteFont.drawString( g, pquest.note, textX + 20, rowY + GameState.lineHeight - 2 - 2, 0 );
			}

			if ( selectedIndex == i && BaseScreen.isSubIndexOne( (byte) 1 ) )
			{
				// The arrow's x steps through offsets 0, 1 and 2 as frameCounter advances, moving
				// once every two frames.
				g.drawImageRegion( Widget.arrowImage, 0, 0, 12, 16,
					4, textX - GameState.frameCounter / 2 % 3, rowY + 4, 10 );
			}

			rowY += rowHeight;
		}

		// The base panel's items and the scroll bar appear only with sub-index 1, and the bar only
		// when there is something to scroll.
		if ( BaseScreen.isSubIndexOne( (byte) 1 ) )
		{
			super.paintItems( g );
			if ( scrollArea.maxOffset > 0 )
			{
				scrollBar.paint( g );
			}
		}
	}

	private void paintFrame( ScreenCanvas g )
	{
		GameState.resetGraphics( g );
		g.setClipRect( x - 1, y + 1, width + 2, height - 1 - margin - 1 );
		g.translate( x, y );
		g.translate( 0, -scrollArea.position );
	}

	//------------------- logic

	public final void updateAnimation()
	{
		scrollArea.applyMomentum();
		scrollBar.setScroll( scrollArea.position, scrollArea.maxOffset );

		nameScroll.tickScroll();

		// After a 10-tick pause the note advances by scrollStep each tick until it reaches
		// scrollLimit; it then falls through to the reset below and the pause starts again. A note
		// that fits is reset every tick.
		if ( priceScroll.overflowing )
		{
			priceScroll.pauseTimer++;
			if ( priceScroll.pauseTimer > 10 )
			{
				priceScroll.scrollOffset += priceScroll.scrollStep;
			}
			if ( priceScroll.scrollOffset < priceScroll.scrollLimit )
			{
				return;
			}
		}

		priceScroll.scrollOffset = 0;
		priceScroll.pauseTimer = 0;
	}

	//------------------- input

	public final void handleInput()
	{
		boolean flag = false;

		if ( GameState.isKeyDown( 1 ) )
		{
			selectedIndex--;
			GameState.clearKey( 1 );
			flag = true;
		}
		else if ( GameState.isKeyDown( 3 ) )
		{
			selectedIndex++;
			GameState.clearKey( 3 );
			flag = true;
		}

		// Keys 0 and 2 switch the screen's sub-index to 0 and are consumed.
		if ( GameState.isKeyDown( 0 ) || GameState.isKeyDown( 2 ) )
		{
			BaseScreen.setSubIndex( (byte) 0 );
			GameState.clearKey( 0 );
			GameState.clearKey( 2 );
		}

		if ( flag )
		{
			// The index is limited to the last row before it is used, so moving past either end
			// does not leave the list.
			selectedIndex = Widget.clampIndex( selectedIndex, PlayerData.potionQuests.size() - 1, false );
			selectItem( selectedIndex );

			if ( selectedItem != null )
			{
				command = selectedItem.getDefaultCommand();
				activeCommand = command;
			}
			if ( GameState.isKeyNavigation() )
			{
				// Centres the selected row; for example, index 5, rowHeight 32 and height 200 give
				// an offset of 192 - 100 = 92.
				scrollArea.setOffset( ( selectedIndex + 1 ) * rowHeight - height / 2 );
			}
		}

		super.handleInput();
	}

	public final void handlePointer()
	{
		scrollArea.updateDragY();

		if ( GameState.pointerPressed && PlayerData.potionQuests.size() > 0 && GameState.isPointerIn( x, y, width, height ) )
		{
			// Converts the tap into a row index in list coordinates; for example, a tap 100 px
			// below the top with position 40 and margin 8 gives (100 + 40 - 16) / 32 = 3.
			int i = ( GameState.pointerY - y + scrollArea.position - ( margin << 1 ) ) / rowHeight;
			if ( i >= 0 && i < PlayerData.potionQuests.size() )
			{
				// The first tap selects a row and a second tap on the same row opens it.
				if ( i == selectedIndex )
				{
					openDetail();
				}
				else
				{
					selectedIndex = i;
				}

				selectItem( selectedIndex );
				command = selectedItem.getDefaultCommand();
			}
			// The press is consumed so that the same tap is not handled again on a later pass.
			GameState.pointerPressed = false;
		}

		super.handlePointer();
	}

	private void selectItem( int i )
	{

		selectedItem = (PotionQuest)PlayerData.potionQuests.get( i );
		if ( selectedItem != null )
		{
			String name = selectedItem.title + selectedItem.getTypeName();
			// A quest in state 0 loads the hidden-name text into the scroller in place of its
			// title.
			if ( selectedItem.state == 0 )
			{
				name = Strings.hiddenName;
			}

			nameScroll.setText( name, Fonts.scrollNameFont );
			priceScroll.setText( selectedItem.note, Fonts.scrollNoteFont );
		}
	}

	private void openDetail()
	{
		Dialog5 extra = new Dialog5();
		extra.setEntry( selectedItem, false );
		GameState.showDialog( extra );
	}

	/**
	 * Resets the static button and flag, which outlive any single instance.
	 */
	public static void clears()
	{
		panel = null;
		active = false;
	}
}
