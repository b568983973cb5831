package game6;

/**
 * List dialog for slot-based buff lists; the list kind passed in selects the button set and how
 * rows are drawn.
 */
public final class SkillSlotScreen extends ListDialog
{
	public SkillSlotScreen( byte kindBase , ObjectList vec , String title , byte current )
	{
		super( kindBase , vec , title , 200 , 180 );
		
		// Stored zero-based; the level label shows it plus one, and increase/decrease send it plus
		// or minus one as a byte without range checks.
		this.slotLevel = current;

		// Initialize increase button
		increaseButton = new ActionButton( Strings.increaseLabel , 12 , this );

		// Initialize decrease button
		decreaseButton = new ActionButton( Strings.decreaseLabel , 13 , this );

		// Initialize select button
		selectButton = new ActionButton( Strings.selectLabel , 14 , this );
		
		// Initialize other buttons
		removeButton = new ActionButton( Strings.removeLabel , 15 , this );
		confirmButton = new ActionButton( Strings.confirmLabel , 17 , this );

		// Place the second button if touch mode is on
		if ( Game.touchMode )
		{
			// In touch mode the second button becomes a close tab at the panel's top-right corner
			// and the default action.
			secondButton.setPlacement( x + 20 + width - 34 , y - 10 , Actor3.tabFrames , "" );
			defaultButton = secondButton;
		}

		// Layout depends on the list kind
		switch ( kindBase )
		{
			// Kind 15 replaces the option items with its own button row; every other kind keeps
			// the list's items and only lays them out.
			case 15:
			{
				// Wrap the button
				removeButton = BaseScreen.wrapButton( removeButton , 0 );
				// The returned wrapped button replaces the field, so later references point at the
				// wrapper.
				confirmButton = BaseScreen.wrapButton( confirmButton , 1 );

				// Set focused buttons
				super.secondaryButton = removeButton;
				primaryButton = confirmButton;

				// Clear items in list
				super.items.clear();
				// Order here is the navigation order: second button, remove (non-touch only), then
				// confirm.
				super.items.add( secondButton );

				// Insert remove button if not in touch mode
				if ( !Game.touchMode )
				{
					super.items.add( removeButton );
				}

				// Insert confirm button
				super.items.add( confirmButton );
				break;
			}

			default:
			{
				// Layout buttons for option
				layoutItems( Game.lineHeight + 12 , super.items );
				break;
			}
		}
	}
	
	/**
	 * Codes 12 to 14 return early and never reach the parent; the others fall through to the
	 * parent handler.
	 */
	public final void onAction( int code , int columnIndex )
	{
		// Handle input
		switch ( code )
		{
			case 12:
			{
 // Send an increase level request
Network.get().sendSlotChange(( byte ) 3 , this.kind , ( byte ) ( this.slotLevel + 1 ) );
				return;
			}
			
			case 13:
			{
 // Send a decrease level request
Network.get().sendSlotChange(( byte ) 3 , this.kind , ( byte ) ( this.slotLevel - 1 ) );
				return;
			}
			
			case 14:
			{
 // Activate the ally menu
Game.gameScreen.menuAlly.activate();
				// Marks the dialog for refresh after the ally menu opens, since the selection may
				// have changed.
				needsRefresh = true;
				return;
			}
			
			case 15:
			{
 // Refresh buttons
refreshSlotButtons();
				break;
			}
			
			case 17:
			{
 // Sort the rows
MathUtil.sortPlayers( this.rows );

// Send a list request
Network.get().sendList(( byte ) 6 , this.rows );

// Activate second button
secondButton.activate();
				break;
			}
			
			// Code 16 swaps slots: the buff that held this column takes the selected buff's old
			// rank, keeping ranks unique. Example: selected rank 2 chooses slot 0, so the buff at
			// 0 moves to 2.
			case 16:
			{
				// Process slot change
				if ( this.selected != null )
				{
					// Get rank value of current item
					final int rank = this.selected.rank;
					
					// Search for buff that has match with slot column index
					for ( int i = 0; i < this.rows.size(); i++ )
					{
						// Get buff at index
						final Buff buff = ( Buff ) this.rows.get( i );
						
						// Give the previous rank to the buff holding this slot
						if ( buff.rank == columnIndex )
						{
							buff.rank = rank;
						}
					}

					// Set slot to selected buff
					this.selected.rank = columnIndex;
				}
				break;
			}
		}
		
		// Send event to super
		super.onAction( code , columnIndex );
	}
	
	/**
	 * One button per row, each carrying its zero-based slot index as the column index passed back
	 * with code 16. Nothing is shown if no buff is selected.
	 */
	private void refreshSlotButtons()
	{
		// Check the selected buff
		if ( this.selected != null )
		{
			// Initialize list
			final ObjectList list = new ObjectList();
			
			// Create buttons for slots
			final int numRows = this.rows.size();
			for ( int i = 0; i < numRows; ++ i )
			{
				// Create button for slot
				final ActionButton button = new ActionButton( Strings.slotPrefix + ( i + 1 ) , 16 , i , this );
				list.add( button );
			}
			
			// Show list
			Game.dialogs.show( list , 2 , Strings.removeLabel );
		}
	}
	
	/**
	 * An empty list returns before indexing with the selected row.
	 */
	public final void onItemChosen()
	{
		// Check the list to see if it can be accessed
		if ( this.rows.size() == 0 )
		{
			return;
		}
		
		// Get the selected buff
		this.selected = ( Buff ) this.rows.get( selectedRow );

		// Process remove button request
		if ( this.kind == 15 )
		{
			// Refresh buttons
			refreshSlotButtons();
			return;
		}
		
		// Check selected item
		if ( this.selected != null )
		{
			// Initialize list
			final ObjectList list = new ObjectList();
			
			// Check if the user is not the owner
			if ( this.selected.ownerId != ( ( Actor )  GameScreen.game ).playerId )
			{
				// Check status of owner
				if ( this.selected.status == 1 )
				{
					list.add( thirdButton );
				}
			
				// Add cancel button depending on mode
				if ( this.kind == 2 )
				{
					list.add( cancelButton );
				}
			
				// Check if list is available
				if ( list.size() > 0 )
				{
					// Show the list in menu popup
					Game.commandMenu.show( list , 2 , this.selected.name );
				}
			}
		}
	}
	
	/**
	 * Builds the command popup for confirm; the label stays empty unless a selected buff is named
	 * in non-touch mode.
	 */
	public final void onConfirm()
	{
		// Initialize list and label
		final ObjectList list = new ObjectList();
		String label = Strings.emptyLabel;
		
		// Check rows
		if ( this.rows.size() > 0 )
		{
			// Get selected buff
			this.selected = ( Buff ) this.rows.get( selectedRow );

			// Check selected item
			if ( this.selected != null )
			{
				if ( !Game.touchMode )
				{
					// Add the item's button to list
					list.add( thirdButton );
				
					// Set label
					label = this.selected.name;
				}
			}
		}
		
		// Check kind of list
		if ( this.kind == 7 || this.kind == 6 || this.kind == 4 || this.kind == 11 || this.kind == 12 || this.kind == 13 || this.kind == 14 || this.kind == 17 || this.kind == 16 )
		{
			// Kinds in this group all get increase and decrease buttons.
			list.add( increaseButton );
			list.add( decreaseButton );
		}
		else if ( this.kind == 2 )
		{
			// Add select button for ally menu
			list.add( selectButton );
			
			// Check if we can add cancel button
			if ( !Game.touchMode )
			{
				list.add( cancelButton );
			}
		}
		else if ( this.kind == 15 )
		{
			// Add remove button
			list.add( removeButton );
		}

		// Show menu popup
		Game.commandMenu.show( list , 2 , label );
	}
	
	/**
	 * Null rows draw nothing. The left 28-pixel cell holds the slot marker; the remainder, minus
	 * 60 pixels, holds the content.
	 */
	public final void drawRow( PaintContext graphics , Buff item , int x0 , int y0 , int rowWidth , int rowHeight )
	{
		// Check item
		if ( item == null )
		{
			// Bypass
			return;
		}
		
		// Set color to slot color
		graphics.setColor( -4942486 );
		
		// Fill background of column
		graphics.fillRect( x0 , y0 - 1 , 28 , 29 );
		
		// Fill background of section based on size of list
		graphics.fillRect( x0 + 32 , y0 - 1 , this.width - 32 - 60 , 29 );

		// Set color to darker inner color
		graphics.setColor( -7373732 );
		
		// Fill inside of column by 1 pixel
		graphics.fillRect( x0 + 1 , y0 , 26 , 27 );
		
		// Fill background of section based on size of list
		graphics.fillRect( x0 + 32 + 1 , y0 , this.width - 34 - 60 , 27 );
		
		// Check kind of list
		if ( this.kind == 15 )
		{
			// Draw slot number
			Fonts.fontNormal.draw( graphics , String.valueOf( item.rank + 1 ) , x0 + 14 , y0 + 8 , 2 );
		}
		else
		{
			// Check rank and draw icon/number at slot area
			if ( item.rank < 10 )
			{
				// On the first draw without icons, the sheet is loaded and this row's marker is
				// skipped; from the next frame on it is drawn.
				if ( BaseScreen.topIcons != null )
				{
					// Ranks 0 to 2 have their own frames; ranks 3 to 9 share frame 3, and ranks of
					// 10 and above show the number instead.
					if ( item.rank < 3 )
					{
						// Draw rank
						BaseScreen.topIcons.drawFrame( item.rank , x0 + 14 , y0 + 14 , 0 , 3 , graphics );
					}
					else
					{
						// Draw 4th place indicator
						BaseScreen.topIcons.drawFrame( 3 , x0 + 14 , y0 + 14 , 0 , 3 , graphics );
					}
				}
				else
				{
					BaseScreen.topIcons = new SpriteFrames( Resources2.load( "/interface/icontop.png" ) , 24 , 24 );
				}
			}
			else
			{
				// Draw slot number
				Fonts.fontNormal.draw( graphics , String.valueOf( item.rank + 1 ) , x0 + 14 , y0 + 8 , 2 );
			}
		}

		// Do not account for slot when drawing
		x0 += 32;

		// Check type
		if ( SkillSlotScreen.isSkillType( this.kind ) )
		{
			// Find icon for buff
			final Frame icon = SpawnedItem.findIcon( item.itemId );
			
			// Check if icon is valid
			if ( icon != null )
			{
				// Check the image
				if ( icon.image != null )
				{
					// Check frame count
					if ( icon.frameCount == -1 )
					{
						// Load the frames
						icon.load();
					}

					// Check frame count
					if ( icon.frameCount <= 1 )
					{
						// Draw just the icon alone
						graphics.drawImage( icon.image , x0 + 10 , y0 + 8 , 3 );
					}
					else
					{
						// Ticks to wait before the next frame; the last frame is held longer
						final int maximum = frameIndex >= icon.frameCount - 1 ? 15 : 3;

						// Check time passed
						if ( MathUtil.abs( Game.animTick - lastAnimTick ) > maximum )
						{
							// Increment frame index
							frameIndex ++;

							// Check if index is over
							if ( frameIndex >= icon.frameCount )
							{
								// Wraps so the animation loops; the last frame waits 15 ticks
								// before wrapping, the others 3.
								frameIndex = 0;
							}
							
							// Set previous time
							lastAnimTick = Game.animTick;
						}
						
						// Draw region
						graphics.drawRegion( icon.image , 0 , ( frameIndex % icon.frameCount ) * icon.frameSize , icon.frameSize , icon.frameSize , 0 , x0 + 10 , y0 + 8 , 3 );
					}
				}
			}

			// Draw the content
			Fonts.textRenderer.draw( graphics , item.name , x0 + 20 , y0 +  2 , 0 );
			Fonts.fontSmall.draw( graphics , item.subtitle , x0 + 2 , y0 +  1 + Game.textOffsetY , 0 );
		}
		// Check if item is normal/slot
		else if ( this.kind == 15 )
		{
			// Set text considering slot
			final String label = item.name;

			// Check if item is highlighted
			if ( item.highlighted )
			{
				BaseScreen.drawShadowedText( graphics , label , x0 + 31 + 20 , y0 , 2 , 0 , 7 );
			}
			else
			{
				Fonts.textRenderer.draw( graphics , label , x0 + 30 + 20 , y0 , 2 );
			}

			// Draw further attributes
			Fonts.fontSmall.draw( graphics , item.subtitle , x0 + 25 + 25 , y0 + Game.textOffsetY , 2 );
		}
		else
		{
			// Set text considering slot
			String label = item.name;

			// Draw the frame
			BaseScreen.statusIcons.drawFrame( item.status , x0 + 25 , y0 + 5 , 0 , 3 , graphics );

			// Check if item is highlighted
			if ( item.highlighted )
			{
				BaseScreen.drawShadowedText( graphics , label , x0 + 31 , y0 , 0 , 0 , 7 );
			}
			else
			{
				Fonts.textRenderer.draw( graphics , label , x0 + 30 , y0 , 0 );
			}

			// Draw the text
			Fonts.fontSmall.draw( graphics , item.subtitle , x0 + 25 , y0 + Game.textOffsetY , 0 );

			// Draw the skill icon of the buff
			Actor.drawSkillIcon( graphics , item.iconType , item.iconSlot , item.iconAmount , ( x0 + 10 ) , y0 + padding/2 + 32 , 0 );
		}
	}
	
	/**
	 * The panel extends 20 pixels above the dialog's y to make room for the header.
	 */
	public final void drawBackground( PaintContext graphics )
	{
		// Draw the lower layer
		BaseScreen.drawPanel( graphics , x , y - 20 , width , height + 20 , 1 );
		
		// Draw center label beyond slot layer
		Fonts.fontHeader.draw( graphics , subtitle , x + width/2 , y + Game.lineHeight/2 + 3 , 2 );

		// Draw the level of slot
		if ( this.kind != 15 )
		{
			// Kind 15 has no level, so the label is skipped.
			Fonts.textRenderer.draw( graphics , Strings.levelPrefix + ( this.slotLevel + 1 ) , x + width/2 , y + height - Game.lineHeight/2 - 20 , 2 );
		}
	}
	
	public final void drawSelectionBar( PaintContext graphics , int x , int y , int yOffset )
	{
		// Set color
		graphics.setColor( -4840926 );

		// Zone out rectangle for button
		graphics.fillRect( x , y + selectedRow * padding , 29 , 30 );
		
		// Draw background
		graphics.fillRect( x + 31 , y + selectedRow * padding , this.width - 32 - 60 + 1 , 30 );
	}

	/**
	 * Kinds whose rows draw an item icon with name and subtitle.
	 */
	public static boolean isSkillType( byte type )
	{
		return type == 6 || type == 11 || type == 12 || type == 14 || type == 13;
	}

	private int lastAnimTick = 0;
	
	private int frameIndex = 0;
	
	private ActionButton increaseButton;
	
	private ActionButton decreaseButton;
	
	private ActionButton selectButton;
	
	private ActionButton removeButton;
	
	private ActionButton confirmButton;
	
	private byte slotLevel;
	
	public static SkillSlotScreen instance;

	public static void clears()
	{
		SkillSlotScreen.instance = null;
	}
	
	static
	{
		Static.regClass( 51 );
		cinitclone();
	}
	
	public static void cinitclone()
	{
	}
}
