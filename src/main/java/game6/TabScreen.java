package game6;

/**
 * Screen with a vertical tab list over a parent screen; mode 0 navigates the tabs, mode 1 passes
 * input to the current tab.
 */
public final class TabScreen extends BaseScreen2
{
	public static void clears()
	{
		needsReload = false;
		// Leaves effects null after clearing; draw and onShow need cinitclone to run again before
		// use.
		effects = null;
	}

	public TabScreen( int x , byte size )
	{
		// Unused index table
		final int[] order = new int[ 6 ];
		order[ 1 ] = 1;
		order[ 2 ] = 2;
		order[ 3 ] = 5;
		order[ 4 ] = 3;
		order[ 5 ] = 4;

		this.tabs = new ObjectList( "TabScreen.vecTabs" );
		this.currentTab = null;
		this.mode = 0;
		this.selectedIndex = 0;
		this.flipped = false;
		this.originX = 0;
		this.originX = x;
		this.drawMode = 0;
		this.tabButton = new ActionButton( Strings.backLabel , 0 , this );
// Get x position of the tab button
final int xSize = this.originX + 22 + ( Actor3.tabWidth - 22 ) / 2 - Actor3.tabWidth / 4 * 3 / 2 + Actor3.tabWidth / 4 * 3;

// Check if touch mode is enabled
if ( Game.touchMode )
{
	// Set placement of tab button
	this.tabButton.setPlacement( xSize , Actor3.listTop + 7 + 8 , Actor3.tabFrames , "" );
}
// In both modes the back/tab button is the default and starts out focused.
this.defaultButton = this.tabButton;
this.focusedButton = this.tabButton;
	}

	@Override
	public final void enterFrom( BaseScreen2 screen )
	{
		// Check touch mode
		if ( !Game.touchMode )
		{
			// Start in tab selection mode
			this.mode = 0;
			// Needs a valid selectedIndex and a non-empty tab list, or the list lookup fails.
			selectCurrentTab(); // sets currentTab = tabs[selectedIndex], no selectedIndex reset
			refreshTabContent();
		}
		else
		{
			// Select current tab
			this.mode = 1;
			selectCurrentTab();
			// Touch mode opens the tab content at once, with no tab-selection step.
			this.currentTab.select();
		}

		// Call super function
		super.enterFrom( screen );
	}
	
	public final void requestRedraw()
	{
		Game.redrawMode = 2;
	}
	
	public final void onAction( int code , int attribute )
	{
		switch ( code )
		{
			case 0:
			{
				// Check touch mode
				if ( Game.touchMode )
				{
					// Return to parent
					this.parentScreen.enterFrom( this.parentScreen.parentScreen );

					// Reopen menu if we need
					if ( GameScreen.selectedIndex == 16 )
					{
						// Reopens menu 16 after returning, so the parent shows it again instead of
						// the bare game screen.
						GameScreen.openMenu( 16 , 1 );
						return;
					}
					break;
				}

				if ( this.mode == 0 )
				{
					// Return to parent
					this.parentScreen.enterFrom( this.parentScreen.parentScreen );
					return;
				}

				if ( this.mode == 1 )
				{
					// In mode 1, back returns to tab selection rather than leaving the screen.
					this.mode = 0;
				}
				break;
			}
		}
	}
	
	public final void setTabs( ObjectList vec )
	{
		// Set new list of tabs
		this.tabs = vec;

		// Check current tab
		if ( this.currentTab == null )
		{
			// Keeps the current tab when a new list arrives; only an unset tab is reset to the
			// first entry.
			if ( this.tabs.size() > 0 )
			{
				// Select first tab from list
				this.currentTab = ( Actor3 ) this.tabs.get( 0 );

				// Clear out selected tab
				this.selectedIndex = 0;
			}
		}
	}
	
	public final void draw( PaintContext graphics )
	{
		// Draw parent if set
		if ( this.parentScreen != null )
		{
			this.parentScreen.draw( graphics );
		}
		
		// Draw overlay
		Game.drawOverlay( graphics );
		
		// Draw tab header
		Actor3.drawTabHeaders( graphics , this.originX , this.flipped , this.drawMode );
		
		// Draw tab list
		Actor3.drawTabList( graphics , this.originX , this.tabs , this.selectedIndex );
		
		// Translate graphics
		ClientState.applyScroll( graphics , ( -ClientState.scrollX + 8 ) , 0 );

		// Call super
		super.draw( graphics );

		// Check tab
		if ( this.currentTab != null )
		{
			// The tab content is drawn after the scroll translation, so it moves with the scroll
			// offset.
			this.currentTab.draw( graphics );

			// Check kind
			if ( this.currentTab.kind == 2 )
			{
				// Check touch mode and draw button depending on that
				if ( Game.touchMode )
				{
					// Draw button at tab screen
					this.tabButton.render( graphics , this.tabButton.posX , this.tabButton.posY );
				}
			}
		}

		// Draw effects
		for ( int itr = 0; itr < effects.size(); itr ++ )
		{
			// Get effect at iterator
			final Actor4 effect = ( Actor4 ) effects.get( itr );
			
			// Check visibility and expiration status
			if ( effect != null && !effect.hidden && !effect.expired )
			{
				// Draw effect
				effect.draw( graphics );
			}
		}
	}
	
	public final void onShow()
	{
		// Tick animation
		++Actor3.animTick;
		
		// Call parent update
		if ( this.parentScreen != null )
		{
			this.parentScreen.onShow();
		}
		
		// Check if it is not on touch mode
		if ( !Game.touchMode )
		{
			// Set button label based on state
			if ( this.mode == 0 )
			{
				// Set back label
				if ( this.tabButton.label != Strings.backLabel )
				{
					// Compares by reference, so only the label object is replaced and that happens
					// only on a mode change.
					this.tabButton.label = Strings.backLabel;
				}
			}
			else if ( this.mode == 1 )
			{
				// Check the label
				if ( this.tabButton.label != Strings.activeLabel )
				{
					this.tabButton.label = Strings.activeLabel;
				}
			}
		}
		
		// Check the current tab
		if ( this.currentTab != null )
		{
			// Update the current tab screen process
			this.currentTab.update();
			
			// Check if the tabs need to be reloaded
			if ( needsReload )
			{
				// Reset boolean
				needsReload = false;

				// Call the function to reload
				this.currentTab.reload();
			}
		}
		
		// Update effects
		for ( int itr = 0; itr < effects.size(); itr ++ )
		{
			// Get effect at iterator
			final Actor4 effect = ( Actor4 ) effects.get( itr );
			
			// Check visibility and expiration status
			if ( effect != null && !effect.hidden && !effect.expired )
			{
				// Update effect
				effect.update();
			}
		}
	}
	
	public final void handleInput()
	{
		// Check the TabMode
		if ( this.mode == 0 )
		{
			// Check if navigation changes the page
			int prev = selectedIndex;

			// Add/Remove to selection based on navigation
			if ( Game.isKeyDown( 1 ) )
			{
				this.selectedIndex --;
				Game.consumeKey( 1 );
			}
			else if ( Game.isKeyDown( 3 ) )
			{
				this.selectedIndex ++;
				Game.consumeKey( 3 );
			}

			// Check if it is confirmed
			if ( Game.isKeyDown( 0 ) || Game.isKeyDown( 2 ) )
			{
				// Select the content screen from tab
				this.mode = 1;
				this.currentTab.select();
				Game.consumeKey( 0 );
				Game.consumeKey( 2 );
			}

			// Update current state
			if ( prev != selectedIndex )
			{
				Actor3.animTick = 0;
				// Clamps with the wrap flag set, so moving past either end presumably wraps round;
				// the tab is re-fetched only after clamping.
				selectedIndex = BaseScreen.clampIndex( selectedIndex , this.tabs.size() - 1 , true );
				selectCurrentTab();
				refreshTabContent();
				this.currentTab.select();
			}
		}
		else
		{
			// Handle input on current tab
			if ( this.currentTab != null )
			{
				this.currentTab.handleInput();
			}

			// After the tab handles input, a switch back to mode 0 restores the tab-level buttons.
			if ( this.mode == 0 )
			{
				refreshTabContent();
			}
		}

		// Call parent handleInput
		super.handleInput();

		// Process updates for the screen
		endFrame();
	}

	public final void handleTouch()
	{
		// Calculate point for tab list screen
		final int pointX = this.originX + 22 - Actor3.itemHeight / 2;
		int pointY = Actor3.listTop + 36 - Actor3.itemHeight / 2;
		
		// Check if list fits the column frame
		if ( ( pointY + this.tabs.size() * Actor3.itemHeight ) > ( Actor3.listTop + Actor3.listHeight ) )
		{
			// Set pointer to middle of list frame
			pointY = ( Actor3.listTop + Actor3.listHeight / 2 ) - ( this.tabs.size() * Actor3.itemHeight / 2 );
		}
		
		// Check if pointer is inside the button
		if ( Game.pointerInside( pointX , pointY , Actor3.itemHeight , Actor3.itemHeight * this.tabs.size() ) )
		{
			// Get the row
			final int row = ( Game.pointerY - pointY ) / Actor3.itemHeight;
			
			// Number of tabs
			final int list = this.tabs.size();

			// Check if mouse pointer is inside of button
			if ( row >= 0 && row < list )
			{
				// Clear the click
				Game.pointerConsumed = false;

				// Check selected tab
				if ( row != this.selectedIndex )
				{
					this.selectedIndex = row;
					selectCurrentTab();
					this.currentTab.select();
				}

				// Check tab mode
				if ( !BaseScreen2.isMode( ( byte ) 1 ) )
				{
					BaseScreen2.setMode( ( byte ) 1 );
				}
			}
		}

		// Check the current tab
		if ( this.currentTab != null )
		{
			this.currentTab.handleTouch();
		}

		// Call parent touch
		super.handleTouch();
	}
	
	public final void selectCurrentTab()
	{
		this.currentTab = ( Actor3 ) this.tabs.get( this.selectedIndex );
	}
	
	private void refreshTabContent()
	{
		// Nullify its contents
		this.primaryButton = null;
		this.secondaryButton = null;
		this.defaultButton = this.tabButton;
		
		// Update content of currentTab
		if ( this.currentTab != null )
		{
			this.primaryButton = this.currentTab.getContent();
		}
	}
	
	public static void addEffect( String name , int x , int height , byte type , SpriteFrames frames , int lifeTime )
	{
		// Create floating effect
		final FloatingEffect effect = new FloatingEffect( name , x , height , 10 , frames , lifeTime );
		
		// Add effect to list
		int idx;
		// A new effect takes the free slot GameScreen reports, or goes at the end if there is
		// none.
		if ( ( idx = GameScreen.countActiveEffects( TabScreen.effects ) ) == TabScreen.effects.size() )
		{
			TabScreen.effects.add( effect );
		}
		else
		{
			TabScreen.effects.set( effect , idx );
		}
	}
	
	public final void updateTabItems( byte tabId , ObjectList vec )
	{
		// Check the tab id range
		if ( tabId < 0 || tabId >= this.tabs.size() )
		{
			// Bypass
			return;
		}
		
		// Iterate each tab until the expected id is found
		int itr;
		for ( itr = 0; itr < this.tabs.size(); itr ++ )
		{
			// Get tab at iterator
			final Actor3 tab = ( Actor3 ) this.tabs.get( itr );
			
			// Check the tabId
			if ( tab.tabId == tabId )
			{
				// Set items into the list
				tab.setItems( vec );
				return;
			}
		}
	}

	public static boolean needsReload = false;

	private ActionButton tabButton;

	public Actor3 currentTab;

	private static ObjectList effects;

	public ObjectList tabs;

	public int originX;

	public byte mode;

	public boolean flipped;

	public int selectedIndex;
	
	private byte drawMode;
	
	static
	{
		Static.regClass( 52 );
		cinitclone();
	}
	
	public static void cinitclone()
	{

        TabScreen.needsReload = false;
        TabScreen.effects = new ObjectList( "TabScreen.vecEff" );
	}
}
