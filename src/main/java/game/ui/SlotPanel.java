/*
 * Modal panel showing another player's profile: name, title icon, HP and MP bars, level progress,
 * an equipment grid and the player figure, plus a tooltip for the selected slot. The constructor
 * sizes the panel from the player's sprite and info, computes each slot's screen position once and
 * sets up the buttons. Later, update copies badge data from the matching on-screen player and
 * times the tooltip. Keyboard input (handleInput) and pointer input (checkMouse) both change
 * slotIndex and selectedItem, which paint and update then read. The static selected actor is
 * shared state: when its name matches the shown player, a request button appears, and handleAction
 * sends the request and drops that actor from the current ScrollMenu2 list.
 */
package game.ui;

public final class SlotPanel extends Alerts {

	private Enemy player;

	private int titleWidth;
	
	private int ticks;
	
	private int[][] slotPositions;
	
	private GameItem selectedItem;
	
	private int itemX;
	
	private int itemY;
	
	/**
	 * Extra height from badges, 15 per badge found in update; extraWidth is raised to this value
	 * when it is larger.
	 */
	private int bonus;
	
	/**
	 * Vertical pixels inserted between the stats and the player info and figure.
	 */
	private int extraWidth;
	
	private boolean itemShown;
	
	/**
	 * Set on the first update so the badge lookup runs only once.
	 */
	private boolean initialized;
	
	public static Actor selected;
	
	private Button cancelButton;
	
	/**
	 * Game frame at which the title icon animation last advanced; frameIndex is the frame it
	 * currently shows.
	 */
	private int lastFrame;
	
	private int frameIndex;
	
	public SlotPanel ( Enemy player )
	{
		titleWidth = 120;
		
		lastFrame = 0;
		
		frameIndex = 0;
		
		extraWidth = 0;
		
		itemShown = false;
		
		initialized = false;
		
		this.player = player;
		
		cancelButton = null;
		
		components.clear ();
		
		mainButton = new Button ( Strings.mainButtonLabel, 1, this );
		
		mainButton = BasePacketHandler.setButtonFlag ( mainButton, 2 );
		
		// The request button exists only when the static selected actor has the same name as the
		// shown player.
		if ( selected != null && selected.name.compareTo ( this.player.displayName ) == 0 )
		{
			cancelButton = new Button ( Strings.requestButtonLabel , 2, this );
			
			cancelButton = BasePacketHandler.setButtonFlag ( cancelButton, 0 );
			
			cancelButton = BasePacketHandler.setButtonFlag ( cancelButton, 1 );
			
			secondaryButton = cancelButton;
		}
		
		primaryButton = mainButton;
		
		// Modifier les valeurs par défaut
		
		panelWidth = 160;
		
		extraWidth = 0;
		
		// Example: spriteHeight 60 and two extra info entries give extraWidth 8 + 15 = 23. The
		// panel then grows by 8 to 148 pixels, because the first 15 pixels fit in the default
		// height.
		if ( player.spriteHeight > 52 )
		{
			extraWidth += player.spriteHeight - 52;
		}
		
		if ( player.extraInfoCount > 0 )
		{
			extraWidth += 15;
		}
		
		panelHeight = 140;
		
		if ( extraWidth > 15 )
		{
			panelHeight += extraWidth - 15;
		}
		
		originX = GameView.halfWidth - panelWidth / 2;
		
		originY = GameView.halfHeight - panelHeight / 2;
		
		slotSize = 27;
		
		slotPositions = new int[ ItemGridMenu2.slotCount ] [];
		
		// With slotSize 27 and width 160, starty is originY + 35 and startx is originX + 13. Even
		// slots sit in the left column and odd slots 108 pixels to the right, with one 27-pixel
		// row per pair.
		int starty = originY + slotSize - 7 + 15;
		
		final int startx = originX + panelWidth / 6 - slotSize / 2;
		
		for ( int s = 0; s < slotPositions.length; s++ )
		{
			slotPositions[s] = new int[2];
			
			// Slots 8 and 9 are pulled 33 pixels inward from their columns and lifted 21 pixels
			// (one row minus 6). This places them between the columns, 6 pixels below slots 6 and
			// 7.
			if ( s == 8 )
			{
				slotPositions[s][0] = startx + ( s % 2 ) * ( ( panelWidth / 3 ) * 2 + 2 ) + slotSize * 5 / 4;
				
				slotPositions[s][1] = starty - ( slotSize / 2 ) + ( s / 2 ) * slotSize - slotSize + ( slotSize / 2 ) / 2;
			}
			else if ( s == 9 )
			{
				slotPositions[s][0] = startx + ( s % 2 ) * ( ( panelWidth / 3 ) * 2 + 2 ) - ( slotSize * 5 ) / 4;
				
				slotPositions[s][1] = starty - ( slotSize / 2 ) + ( s / 2 ) * slotSize - slotSize + ( slotSize / 2 )/ 2;
			}
			else
			{
				slotPositions[s][0] = startx + ( s % 2 ) * ( ( panelWidth / 3 ) * 2 + 2 );
				
				slotPositions[s][1] = starty - ( slotSize / 2 ) + ( s / 2 ) * slotSize;
			}
		}
		
		if ( GameState.touchMode )
		{
			// Touch mode starts with no slot selected and places the close button beside the title
			// bar.
			slotIndex = -1;
			
			mainButton.configure ( originX + headerWidth / 2 + titleWidth / 2, originY - 20 + 8, Counters.buttonIcon, "" );
			
			components.add ( mainButton );
			
			if ( cancelButton != null )
			{
				cancelButton = BasePacketHandler.setButtonFlag ( cancelButton, 0 );
				
				components.add ( cancelButton );
			}
		}
		else
		{
			// Without touch, the panel is 10 pixels taller and the item in the current slotIndex
			// is preselected. Equipment is keyed by the slot number written as a decimal string.
			panelHeight += 10;
			
			itemShown = false;
			
			selectedItem = ( GameItem ) player.equipment.get ( "" + slotIndex );
		}
		
		defaultButton = mainButton;
		
		initialized = false;
	}
	
	public static void cinitclone ()
	{
		selected = null;
	}
	
	public final void handleAction ( int i, int j )
	{
		switch ( i )
		{
			case 0:
			{
				selected = null;
				
				break;
			}

			case 1:
			{
				// Action 1 comes from the main button and closes the screen.
				GameState.closeScreen ();
				
				selected = null;
				
				break;
			}

			case 2:
			{
				// Action 2 comes from the request button. It sends a request carrying the selected
				// actor's id, then removes that same object, compared by identity, from the
				// current menu's entries. Unlike actions 0 and 1, it returns without passing the
				// action to the superclass.
				if ( selected != null )
				{
					Network2.getInstance ().sendRequest ( ( byte ) 1, ( short ) selected.id, ( byte ) 0 );
					// A local keeps the actor because selected is cleared before the list search.
					Actor sent = selected;
					selected = null;
					
					// remove from the menu's list
					if ( ( ( ScrollMenu2 ) GameState.currentMenu ).entries != null )
					{
						for ( int y = 0; y < ( ( ScrollMenu2 ) GameState.currentMenu ).entries.size (); y++ )
						{
							Actor a = ( Actor ) ( ( ScrollMenu2 ) GameState.currentMenu ).entries.get ( y );
							
							if ( a == sent )
							{
								( ( ScrollMenu2 ) GameState.currentMenu ).entries.remove ( a );
								
								break;
							}
						}
					}
				}
				
				return;
			}
		}
		
		super.handleAction ( i, j );
	}
	
	public final void paint ( ScreenCanvas g )
	{
		GameState.resetClip ( g );
		
		int y = originY + 4;
		
		final int hx = originX + panelWidth / 2;
		
		// The frame reaches 32 pixels above originY to hold the name bar and 12 pixels below the
		// panel.
		drawFrame ( g, originX - 5, originY - 32, headerWidth + 10, panelHeight + 44, headerWidth + 10 );
		
		g.setColor ( -805042 );
		
		g.fillRoundRect ( originX + panelWidth / 2 - titleWidth / 2, originY - 20, titleWidth, 16, 4, 4 );
		
		BasePacketHandler.drawOutlinedText ( g, player.displayName, originX + headerWidth / 2, originY - 18, 2, 6, 5 );
		
		// Dessiner panel
		
		g.setClipRect ( GameView.halfWidth - ( headerWidth / 2 ), originY, headerWidth, panelHeight );
		
		y += 4;
		
		int w;
		
		// Icon for player title
		
		ImageHolder bubbleTextImage;
		
		// The title row is drawn only when the title, its icon and the icon image all exist. w
		// shifts the icon left by half the title text's width.
		if ( player.title != null && ( bubbleTextImage = PotionData.getIcon ( player.title.iconId ) ) != null && bubbleTextImage.image != null )
		{
			w = -( Fonts.TextRenderer.getWidth ( player.title.text ) / 2 );
			
			if ( bubbleTextImage.frameCount == -1 )
			{
				bubbleTextImage.initFrames ();
			}
			
			// Draw image
			if ( bubbleTextImage.frameCount <= 1 )
			{
				g.drawImage ( bubbleTextImage.image, originX + ( panelWidth / 2 ) + w, y, 3 );
			}
			else
			{
				int frameStep;
				
				// Hold the last frame longer before looping
				if ( frameIndex >= bubbleTextImage.frameCount - 1 )
				{
					frameStep = 15;
				}
				else
				{
					frameStep = 3;
				}
				
				// The animation steps when more than frameStep game frames have passed since the
				// last step, measured with abs, and advances at most one frame per paint.
				if ( MathUtil.abs ( GameState.frameCount - lastFrame ) > frameStep )
				{
					
					frameIndex++;
					
					if ( frameIndex >= bubbleTextImage.frameCount )
					{
						frameIndex = 0;
					}
					
					lastFrame = GameState.frameCount;
				}
				
				// Frames are squares of the image width stacked vertically, so frame n starts at n
				// * width.
				g.drawImageRegion ( bubbleTextImage.image, 0, frameIndex * bubbleTextImage.width, bubbleTextImage.width, bubbleTextImage.width, 0, originX + panelWidth / 2 + w, y, 3 );
			}
			
			// Draw title text
			Fonts.TextRenderer.drawString ( g, player.title.text, originX + ( panelWidth / 2 ) + 9, y - 6, 2 );
		}
		
		y += 15;
		
		// Draw HP/MP
		Bitmap imageICON;
		
		// At level 100 the panel uses the max-level icon and shows the bonus level and bonus
		// progress instead of normal level progress.
		if ( player.level == 100 )
		{
			imageICON = ChatBox.maxLevelIcon;
		}
		else
		{
			imageICON = ChatBox.levelIcon;
		}
		
		g.drawImage ( imageICON, hx - 47 + 7, y, 0 );
		
		ChatBox.drawBar ( g, ( byte ) 1, player.hp, player.maxHp, hx - 47 + 18, y, 0, 9, 66, 0, false, 0, false, player.hpBonus );
		
		y += 11;
		
		ChatBox.drawBar ( g, ( byte ) 2, player.mp, player.maxMp, hx - 47 + 18, y, 0, 9, 66, 0, false, 0, false, 0 );
		
		y += 9;
		
		// Draw level
		
		int cellWidth = 0;
		
		// Progress is stored in tenths of a percent: 537 prints as 53,7% and fills 53 * 70 / 100 =
		// 37 pixels of the 65-pixel track.
		if ( player.level == 100 )
		{
			Fonts.defaultFont.drawString ( g, "" + player.bonusLevel + " + " + ( player.bonusProgress / 10 ) + "," + ( player.bonusProgress % 10 ) + "%", hx - 47 + 20, y, 0 );
			
			y += 10;
			
			cellWidth = ( player.bonusProgress / 10 ) * 70 / 100;
		}
		else
		{
			Fonts.defaultFont.drawString ( g, "" + player.level + " + " + ( player.levelProgress / 10 ) + "," + ( player.levelProgress % 10 ) + "%", hx - 47 + 20, y, 0 );
			
			y += 10;
			
			cellWidth = ( player.levelProgress / 10 ) * 70 / 100;
		}
		
		g.setColor ( -15519213 );
		
		g.fillRect ( hx - 47 + 18, y, 65, 2 );
		
		if ( cellWidth > 0 )
		{
			g.setColor ( -13263058 );
			
			g.fillRect ( hx - 47 + 18, y, cellWidth, 2 );
		}
		
		// Four one-pixel white marks divide the track every 13 pixels.
		for ( int yy = 1; yy < 5; yy++ )
		{
			g.setColor ( -1 );
			
			g.fillRect ( hx - 47 + 18 + yy * 13, y, 1, 2 );
		}
		
		for ( int i = 0; i < ItemGridMenu2.slotCount; i++ )
		{
			final int tarSlotIndex;
			
			tarSlotIndex = 0;
			
			// Only the first eight slots get a box; slots 8 and 9 show only when they hold an
			// item.
			if ( i < 8 )
			{
				BasePacketHandler.drawSlotBox ( g, slotPositions[i][0] - 1, slotPositions[i][1] - 1, slotSize - 2, slotSize - 2, ( byte ) tarSlotIndex, 3 );
			}
			
			final GameItem item2;
			
			if ( ( item2 = ( GameItem ) ( ( Enemy ) player ).equipment.get ( "" + i ) ) != null )
			{
				item2.drawIcon ( g, slotPositions[i][0] + slotSize / 2 - 1, slotPositions[i][1] + slotSize / 2 - 1, slotSize - 3 );
				
				item2.drawItemHighlighted ( g, slotPositions[i][0] + slotSize / 2 - 1, slotPositions[i][1] + slotSize / 2 - 1, slotSize, 1 );
			}
			
			// The selected slot is outlined with two nested white rectangles.
			if ( slotIndex == i )
			{
				g.setColor ( -1 );
				
				g.drawRect ( slotPositions[i][0], slotPositions[i][1], slotSize - 4, slotSize - 4 );
				
				g.drawRect ( slotPositions[i][0] + 1, slotPositions[i][1] + 1, slotSize - 6, slotSize - 6 );
			}
		}
		
		// FINALLY DRAW PLAYER INFO
		player.drawInfo ( g, ( y + 26 + extraWidth ), originX + panelWidth / 2 );
		
		// The figure is drawn 24 pixels below the info line, and both are pushed down by
		// extraWidth.
		int starty = y + 50 + extraWidth;
		
		player.drawFigure ( g, originX + panelWidth / 2, starty, true );
		
		// The clip is reset so the buttons and tooltip are not limited to the panel area.
		GameState.resetClip ( g );
		
		// Draw buttons
		if ( components != null )
		{
			for ( int i = 0; i < components.size (); i++ )
			{
				final Button f;
				( f = ( Button ) components.get ( i ) ).drawAt ( g, f.posX, f.posY );
			}
		}
		
		super.drawChildren ( g );
		
		// The tooltip is drawn last so it covers the slots and buttons.
		if ( itemShown && selectedItem != null )
		{
			Counters.drawItemTooltip ( g, selectedItem, null, ( byte ) 0, itemX, itemY, selectedItem.wrapWidth, selectedItem.contentHeight, false, player, 0 );
		}
	}
	
	public final void update ()
	{
		// Show the selected item's tooltip after a short delay
		if ( selectedItem != null && !itemShown )
		{
			// ticks counts update calls while an item is selected and its tooltip is hidden. At 10
			// the tooltip is shown and positioned once.
			ticks++;
			
			if ( ticks >= 10 )
			{
				itemShown = true;
				
				final GameItem m = selectedItem;
				
				final int x = ( slotPositions[slotIndex][0] + slotSize / 2 );
				
				final int y = ( slotPositions[slotIndex][1] + slotSize );
				
				final int anchorX = x;
				
				final GameItem m2 = m;
				
				final SlotPanel panel = this;
				
				int w = 100;
				
				int h = 40;
				
				if ( m2 != null )
				{
					w = m2.wrapWidth;
					
					h = m2.contentHeight;
				}
				
				// The tooltip is centered under the slot and clamped 8 pixels inside the screen
				// and above the soft key bar. A 100-pixel tooltip under a slot at x 300 on a
				// 320-pixel screen starts at 212 instead of 250.
				panel.itemX = anchorX - w / 2;
				
				if ( panel.itemX + w > GameView.screenWidth - 8 )
				{
					panel.itemX = GameView.screenWidth - w - 8;
				}
				
				if ( panel.itemX < 8 )
				{
					panel.itemX = 8;
				}
				
				panel.itemY = y;
				
				if ( panel.itemY + h > GameView.screenHeight - GameState.softKeyBarHeight - 8 )
				{
					panel.itemY = GameView.screenHeight - GameState.softKeyBarHeight - h - 8;
				}
				
				if ( panel.itemY < 8 )
				{
					panel.itemY = 8;
				}
			}
		}
		
		if ( !initialized )
		{
			// initialized is set before the search, so the lookup runs on the first update only,
			// even when no match is found.
			initialized = true;
			
			for ( int i = 0; i < GameScreen.players.size (); i++ )
			{
				final Enemy p;
				
				// A match is a visible player of kind 0 with the same display name; its badges are
				// copied onto the shown player.
				if ( ( p = ( Enemy ) GameScreen.players.get ( i ) ) != null && !p.hidden && p.kind == 0 && p.displayName.compareTo ( player.displayName ) == 0 )
				{
					player.primaryBadge = p.primaryBadge;
					
					( ( Enemy ) player ).secondaryBadge = p.secondaryBadge;
					
					// Each present badge (value 0 or more) adds 15 pixels.
					if ( player.primaryBadge >= 0 )
					{
						bonus += 15;
					}
					
					if ( ( ( Enemy ) player ).secondaryBadge >= 0 )
					{
						bonus += 15;
					}
					
					if ( bonus > extraWidth )
					{
						extraWidth = bonus;
					}
					
					// Returning here skips super.update for this call.
					return;
				}
			}
		}
		
		super.update ();
	}
	
	public final void handleInput ()
	{
		boolean handled = false;
		
		// tmp keeps the previous slot so a move can be undone and a change detected.
		final int tmp = slotIndex;
		
		if ( slotIndex == -1 )
		{
			// With nothing selected, any of the four direction keys selects slot 0. The key state
			// is cleared before the movement checks below.
			if ( GameState.isKeyDown ( 0 ) || GameState.isKeyDown ( 2 ) || GameState.isKeyDown ( 1 ) || GameState.isKeyDown ( 3 ) )
			{
				slotIndex = 0;
				
				GameState.clearKeys ();
				
				handled = true;
			}
		}
		
		if ( GameState.isKeyDown ( 0 ) )
		{
			slotIndex--;
			
			GameState.releaseKey ( 0 );
			
			handled = true;
		}
		else if ( GameState.isKeyDown ( 2 ) )
		{
			slotIndex++;
			
			GameState.releaseKey ( 2 );
			
			handled = true;
		}
		else if ( GameState.isKeyDown ( 1 ) )
		{
			// Keys 1 and 3 move by two, one row of the two-column grid, and only when the target
			// row exists. Keys 0 and 2 move by one and may leave the range, which is handled
			// below.
			if ( slotIndex >= 2 )
			{
				slotIndex -= 2;
			}
			
			GameState.releaseKey ( 1 );
			
			handled = true;
		}
		else if ( GameState.isKeyDown ( 3 ) )
		{
			if ( slotIndex < ItemGridMenu2.slotCount - 2 )
			{
				slotIndex += 2;
			}
			
			GameState.releaseKey ( 3 );
			
			handled = true;
		}
		
		if ( handled )
		{
			// Slots 8 and 9 only exist when filled; jump to the other one or stay put
			if ( slotIndex == 8 )
			{
				GameItem m;
				
				// Example: from slot 7, a step forward lands on 8. If 8 is empty and 9 holds an
				// item, the selection jumps to 9. Otherwise it stays on 7 and the method returns
				// before super.handleInput.
				if ( ( m = ( GameItem ) ( ( Enemy ) player ).equipment.get ( "" + slotIndex ) ) == null )
				{
					GameItem m2;
					
					if ( ( m2 = ( GameItem ) ( ( Enemy ) player ).equipment.get ( "9" ) ) != null )
					{
						slotIndex = 9;
					}
					else
					{
						slotIndex = tmp;
						
						return;
					}
				}
			}
			
			else if ( slotIndex == 9 )
			{
				GameItem m;
				
				if ( ( m = ( GameItem ) ( ( Enemy ) player ).equipment.get ( "" + slotIndex ) ) == null )
				{
					GameItem m2;
					
					if ( ( m2 = ( GameItem ) ( ( Enemy ) player ).equipment.get ( "8" ) ) != null )
					{
						slotIndex = 8;
					}
					else
					{
						slotIndex = tmp;
						
						return;
					}
				}
			}
			
			if ( slotIndex >= 0 && slotIndex < ItemGridMenu2.slotCount )
			{
				// If change
				if ( tmp != slotIndex )
				{
					// A new slot hides the tooltip and loads that slot's item, which is null for
					// an empty slot.
					itemShown = false;
					
					selectedItem = ( GameItem ) ( ( Enemy ) player ).equipment.get ( "" + slotIndex );
				}
			}
			else
			{
				// Moving below 0 or past the last slot clears the selection and the tooltip.
				slotIndex = -1;
				
				itemShown = false;
				
				selectedItem = null;
			}
		}
		
		super.handleInput ();
	}
	
	/**
	 * A press on a slot selects it, and a press anywhere else clears the selection. Slots 8 and 9
	 * are skipped if empty in the shown player's equipment.
	 */
	public final void checkMouse ()
	{
		if ( components != null )
		{
			for ( int x = 0; x < components.size (); x++ )
			{
				final Button f;
				
				( f = ( Button ) components.get ( x ) ).updateInput ();
			}
		}
		
		if ( GameState.pointerPressed )
		{
			// index stays 1 unless a slot is hit, so a press outside every slot clears the
			// selection.
			int index = 1;
			
			for ( int i = 0; i < ItemGridMenu2.slotCount; i++ )
			{
				if ( i == 8 || i == 9 )
				{
					if ( ( ( GameItem ) ( ( Enemy ) player ).equipment.get ( "" + i ) ) == null )
					{
						continue;
					}
				}
				
				// The hit box starts 2 pixels up and left of the stored slot position.
				if ( GameState.isPointerInside ( slotPositions[i][0] - 2, slotPositions[i][1] - 2, slotSize, slotSize ) )
				{
					index = 0;
					
					// New index
					
					if ( i != slotIndex )
					{
						slotIndex = i;
						
						selectedItem = ( GameItem ) ( ( Enemy ) player ).equipment.get ( "" + slotIndex );
						
						itemShown = false;
					}
					
					// pointerPressed is cleared, so a hit slot consumes the press.
					GameState.pointerPressed = false;
					
					break;
				}
			}
			
			if ( index != 0 )
			{
				selectedItem = null;
				
				itemShown = false;
				
				slotIndex = -1;
			}
		}
		
		super.checkMouse ();
	}
	
	public static void clears ()
	{
		selected = null;
	}
	
	static
	{
		// Passes id 14 to Static.regClass and resets the shared selected actor through cinitclone.
		Static.regClass ( 14 );
		
		cinitclone ();
	}
}
