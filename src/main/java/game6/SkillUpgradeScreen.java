/*
 * Shows the player's skills that have type 1 and a non-negative minLevel in a scrollable left
 * column, lets the user pick one by key or tap, and sends upgrade requests through Network. The
 * constructor sizes the panel to fit the screen and lays out the buttons, two slot positions and a
 * MarqueeScroller sized to the name column. draw calls applyClip to move into list coordinates and
 * paints only the rows near the scroll position. updateSelection clamps the index and restarts the
 * marquee for the new name, and onShow advances it one tick per call. syncSkillLevels copies tag
 * and category from Player.skillList into the listed copy of the skill held in slot 0.
 */
package game6;

public final class SkillUpgradeScreen extends Inventory
{
	public SkillUpgradeScreen()
	{
		this.topMargin = 9;
		this.title = Strings.titleText;
		this.busy = 0;
		this.gap = 10;
		this.panelWidth = 290;
		this.panelHeight = 180;
		this.iconSize = 24;
		if ( Game.touchMode )
		{
			this.iconSize = 28;
		}
		// The panel is clamped to the screen; its height also leaves room for two text lines
		// (lineHeight << 1), e.g. screenHeight 200 and lineHeight 15 cap it at 170 instead of 180.
		if ( this.panelWidth > GameCanvas.screenWidth )
		{
			this.panelWidth = GameCanvas.screenWidth;
		}
		if ( this.panelHeight > GameCanvas.screenHeight - ( Game.lineHeight << 1 ) )
		{
			this.panelHeight = GameCanvas.screenHeight - ( Game.lineHeight << 1 );
		}
		this.leftColumnWidth = this.panelWidth / 2;
		// With gap 10 the list is 30 pixels shorter than the panel, so a 180-high panel gives a
		// 150-high list.
		this.listHeight = this.panelHeight - this.gap * 3;
		this.panelX = GameCanvas.halfWidth - this.panelWidth / 2;
		this.panelY = GameCanvas.halfHeight - this.panelHeight / 2 + 5;
		this.innerX = this.panelX + 5;
		this.headerY = this.panelY + 20;
		this.textX = this.innerX + this.leftColumnWidth + 4;

		// Collect the skills that can be upgraded
		this.skills.clear();
		// The list is cleared first so rebuilding it never duplicates entries; field initializers
		// such as rowHeight = 34 have already run at this point.
		for ( int i = 0; i < Player.skillList.size(); ++i )
		{
			final Skill2 skill = ( Skill2 ) Player.skillList.get( i );
			if ( skill.minLevel >= 0 && skill.type == 1 )
			{
				this.skills.add( skill );
			}
		}

		// Scroll extent: total row height minus the visible list plus 10, e.g. 5 skills give 5*34
		// - 150 + 10 = 30.
		final int calcHeight = this.skills.size() * this.rowHeight - this.listHeight + 10;
		this.listScroll = new Object2( this.panelX , this.panelY + 30 , this.panelWidth , this.listHeight , 0 , 0 , calcHeight , true );
		this.backButton = new ActionButton( Strings.backLabel , -1 , this );
		this.addButton = new ActionButton( Strings.addLabel , 0 , this );
		this.closeButton = new ActionButton( Strings.closeLabel , 1 , this );
		if ( Game.touchMode )
		{
			this.closeButton.setPlacement( this.panelX + this.leftColumnWidth + ( this.panelWidth - this.gap * 3 - this.leftColumnWidth ) / 2 + this.iconSize / 2 , this.panelY + this.panelHeight - ActionButton.buttonHeight / 2 - 5 , null , this.closeButton.label );
			this.backButton.setPlacement( this.panelX + this.panelWidth - 15 , this.panelY - 15 + 10 + 8 , Actor3.tabFrames , "" );
			// In touch mode the wrapped button replaces addButton, so later activate() calls reach
			// the wrapper.
			this.addButton = BaseScreen.wrapButton( this.addButton , 1 );
			this.buttonGroup.add( this.backButton );
			this.buttonGroup.add( this.closeButton );
			this.buttonGroup.add( this.addButton );
			if ( Game.isKeyboardMode() )
			{
				this.focusedButton = this.backButton;
				( ( BaseScreen ) this ).leftButton = this.addButton;
				( ( BaseScreen ) this ).rightButton = this.closeButton;
			}
		}
		else
		{
			this.defaultButton = this.backButton;
			this.primaryButton = this.addButton;
			this.secondaryButton = this.closeButton;
		}

		// Positions of the two upgrade slots
		final int offsetX = this.panelX + this.leftColumnWidth + ( this.panelWidth - this.gap * 3 - this.leftColumnWidth ) / 6;
		final int offsetY = this.panelY + this.panelHeight / 2 - this.iconSize / 2;
		this.slotPositions = ArrayUtil.create2D( 2 , 2 );
		this.slotPositions[ 0 ][ 0 ] = offsetX;
		this.slotPositions[ 0 ][ 1 ] = offsetY;
		this.slotPositions[ 1 ][ 0 ] = offsetX + ( ( this.panelWidth - this.gap * 3 - this.leftColumnWidth ) / 6 << 2 );
		this.slotPositions[ 1 ][ 1 ] = offsetY;
		// Marquee width is the name column minus the icon row and a margin, 145 - 34 - 10 = 101 at
		// full size.
		this.scroller = new MarqueeScroller( this.leftColumnWidth - this.rowHeight - 10 );
		// Must follow the slotPositions assignment, since resetSlots sizes the slot array from it.
		this.resetSlots();
	}

	@Override
	public final void resetSlots()
	{
		// The slot array is static on Inventory, so replacing it drops items placed in it by any
		// screen.
		Inventory.slots = new Item[ this.slotPositions.length ];
	}

	@Override
	public final void onAction( final int code , final int column )
	{
		switch ( code )
		{
			case 0:
			{
				// Adding needs a valid selection; -1 means nothing is chosen.
				if ( this.selectedIndex < 0 || this.selectedIndex >= this.skills.size() )
				{
					break;
				}
				final Item skill = ( Skill2 ) this.skills.get( this.selectedIndex );
				Network.get().sendSkillRequest( ( byte ) 9 , skill.itemId , ( byte ) 104 , ( short ) 0 );
				return;
			}

			case 1:
			{
				// The request needs an item in slot 0 and sends that item's id and kind.
				if ( Inventory.slots[ 0 ] == null )
				{
					break;
				}
				Network.get().sendSkillRequest( ( byte ) 12 , Inventory.slots[ 0 ].itemId , Inventory.slots[ 0 ].kind , ( short ) 0 );
				break;
			}

			case -1:
			{
				// Back returns to the parent screen if there is one, else to the main game screen.
				if ( this.parentScreen != null )
				{
					this.parentScreen.enterFrom( this.parentScreen.parentScreen );
					return;
				}
				Game.gameScreen.activate();
				return;
			}
		}
	}

	@Override
	public final void draw( final PaintContext graphics )
	{
		// The parent is painted first so this panel draws over it.
		if ( this.parentScreen != null )
		{
			this.parentScreen.draw( graphics );
		}
		Game.drawOverlay( graphics );
		this.drawBackdrop( graphics );
		this.applyClip( graphics );

		// Only the rows around the visible part of the list are drawn
		int y = 0;
		final int pad = this.leftPadding;
		// Row range drawn: one row above the first visible row through two rows past the list
		// height, e.g. position 100 gives idx 100/34 - 1 = 1 and idxMax 150/34 + 2 + 1 = 7.
		int idx = this.listScroll.position / this.rowHeight - 1;
		int idxMax = this.listHeight / this.rowHeight + 2 + idx;
		// The highlight is painted before the rows so icons and text stay on top; it uses list
		// coordinates set by applyClip.
		if ( this.selectedIndex >= 0 && this.selectedIndex < this.skills.size() )
		{
			graphics.setColor( -2047864 );
			graphics.fillRect( this.leftPadding + 2 , this.selectedIndex * this.rowHeight + 2 , this.leftColumnWidth - 3 , this.rowHeight - 4 );
			graphics.fillRect( this.leftPadding + this.leftColumnWidth - 1 , this.selectedIndex * this.rowHeight + 3 , 1 , this.rowHeight - 5 );
		}
		for ( int i = 0; i < this.skills.size(); ++i )
		{
			if ( i >= idx && i <= idxMax )
			{
				final Skill2 skill = ( Skill2 ) this.skills.get( i );
				final String name = skill.baseName;
				skill.drawIcon( graphics , pad + this.rowHeight / 2 , y + this.rowHeight / 2 );
				// Only the first row gets a top border; every row draws its own bottom border.
				if ( i == 0 )
				{
					graphics.setColor( -2243683 );
					graphics.fillRect( pad + 1 , y - 1 , this.leftColumnWidth - 1 , 2 );
					graphics.fillRect( pad + 1 + this.leftColumnWidth - 1 , y , 1 , 2 );
				}
				graphics.setColor( -2243683 );
				graphics.fillRect( pad + 1 , y + this.rowHeight - 1 , this.leftColumnWidth - 1 , 2 );
				graphics.fillRect( pad + 1 + this.leftColumnWidth - 1 , y + this.rowHeight , 1 , 2 );

				// A selected name that is too wide scrolls inside its own clip
				if ( this.selectedIndex == i && this.scroller.overflowing )
				{
					graphics.setClip( pad + this.rowHeight + this.leftPadding , y , this.scroller.maxWidth , this.rowHeight );
					Fonts.fontNormal.draw( graphics , name , pad + this.rowHeight + this.leftPadding - this.scroller.scrollOffset , y + this.leftPadding / 2 + 1 , 0 );
					this.applyClip( graphics );
				}
				else
				{
					Fonts.fontNormal.draw( graphics , name , pad + this.rowHeight + this.leftPadding , y + this.leftPadding / 2 + 1 , 0 );
				}
				Fonts.fontSmall.draw( graphics , String.valueOf( String.valueOf( Strings.levelText ) ) + skill.tag + " + " + skill.category + "%" , pad + this.rowHeight + this.leftPadding , y + this.leftPadding / 2 + Game.textOffsetY + 1 , 0 );
			}
			// y advances for skipped rows too, so visible rows keep their positions in the list.
			y += this.rowHeight;
		}
		Game.drawOverlay( graphics );
		ClientState.applyScroll( graphics , -ClientState.scrollX + 8 , -ClientState.scrollY + 3 );
		// The slots are drawn twice, with -1 beneath the footer and buttons and with 0 after the
		// foreground.
		this.drawSlots( graphics , -1 );
		this.drawFooter( graphics );
		this.drawLabel( graphics );
		if ( this.buttonGroup != null && Game.touchMode )
		{
			for ( int j = 0; j < this.buttonGroup.size(); ++j )
			{
				final ActionButton button = ( ActionButton ) this.buttonGroup.get( j );
				button.render( graphics , button.posX , button.posY );
			}
		}
		this.drawForeground( graphics );
		ClientState.drawCentered( graphics , GameCanvas.halfWidth - ClientState.panelWidth / 2 , 0 + GameScreen.topOffsetY , true , 0 );
		this.drawSlots( graphics , 0 );
	}

	@Override
	public final void drawLabel( final PaintContext graphics )
	{
		Fonts.textRenderer.draw( graphics , String.valueOf( String.valueOf( Strings.percentText ) ) + "50%" , this.textX , this.headerY , 0 );
	}

	private void applyClip( final PaintContext graphics )
	{
		Game.drawOverlay( graphics );
		// The clip keeps rows inside the name column below the header.
		graphics.setClip( this.panelX + 2 , this.panelY + 20 + 2 , this.leftColumnWidth + 4 , this.listHeight - 1 - this.leftPadding - 1 + 5 );
		// Row 0 lands at panelY + 25, then everything shifts up by the scroll position.
		graphics.translate( this.panelX , this.panelY + 25 );
		graphics.translate( 0 , -this.listScroll.position );
	}

	@Override
	public final void onShow()
	{
		if ( this.parentScreen != null )
		{
			this.parentScreen.onShow();
		}
		this.listScroll.animate();
		// Expired effects are removed in place; decrementing i keeps the next effect from being
		// skipped.
		for ( int i = 0; i < this.pending.size(); ++i )
		{
			final Actor4 effect = ( Actor4 ) this.pending.get( i );
			effect.update();
			if ( effect.expired )
			{
				this.pending.remove( effect );
				--i;
			}
		}
		this.rebuildList();
		// The marquee advances once per onShow call.
		this.scroller.tick();
	}

	@Override
	public final void onHide()
	{
		this.rebuildList();
	}

	@Override
	public final void handleInput()
	{
		// While busy is nonzero, key input is ignored.
		if ( this.busy != 0 )
		{
			return;
		}
		boolean caller = false;
		if ( Game.isKeyDown( 1 ) )
		{
			--this.selectedIndex;
			Game.consumeKey( 1 );
			caller = true;
		}
		else if ( Game.isKeyDown( 3 ) )
		{
			++this.selectedIndex;
			Game.consumeKey( 3 );
			caller = true;
		}
		if ( caller )
		{
			// Keep the selected row near the middle of the list
			int offset = this.selectedIndex * this.rowHeight - this.listHeight / 2;
			if ( this.selectedIndex > 0 )
			{
				offset = offset + this.rowHeight / 2;
			}
			this.listScroll.setOffset( offset );
			this.updateSelection();
		}
		this.handleScroll();
		this.endFrame();
	}

	@Override
	public final void updateSelection()
	{
		this.selectedIndex = BaseScreen.clampIndex( this.selectedIndex , this.skills.size() - 1 , false );
		if ( this.selectedIndex >= 0 && this.selectedIndex < this.skills.size() )
		{
			final Item skill = ( Skill2 ) this.skills.get( this.selectedIndex );
			// Restarting resets the offset and pause so each newly selected name starts scrolling
			// from its beginning.
			this.scroller.startScroll( skill.baseName , Fonts.textRenderer );
		}
	}

	@Override
	public final void handleTouch()
	{
		if ( this.busy != 0 )
		{
			return;
		}
		this.listScroll.updateVertical();
		if ( Game.pointerInside( this.panelX , this.panelY , this.leftColumnWidth , this.listHeight ) )
		{
			// Pointer y maps to a row through headerY and the scroll, e.g. pointerY = panelY + 90
			// at position 0 gives offset 70 and row 2.
			final int offset = Game.pointerY - this.headerY + this.listScroll.position;
			final int row = offset < 0 ? -1 : offset / this.rowHeight;
			final int listSize = this.skills.size();
			if ( row >= 0 && row < listSize )
			{
				Game.pointerConsumed = false;
				// Tapping the already-selected row acts as the add button; tapping another row
				// only selects it.
				if ( row == this.selectedIndex )
				{
					this.addButton.activate();
				}
				else
				{
					this.tapPending = false;
					this.selectedIndex = row;
					this.updateSelection();
				}
			}
			else
			{
				// A tap inside the panel but below the last row clears the selection.
				this.tapPending = false;
				this.selectedIndex = -1;
			}
		}
		if ( this.buttonGroup != null )
		{
			for ( int i = 0; i < this.buttonGroup.size(); ++i )
			{
				final ActionButton button = ( ActionButton ) this.buttonGroup.get( i );
				button.updateInput();
			}
		}
		this.updateInertia();
	}

	public final void syncSkillLevels()
	{
		if ( Inventory.slots[ 0 ] == null )
		{
			return;
		}

		// Find the player's current copy of the skill in the first slot
		Item source = null;
		// Only the first skill in Player.skillList with the slot's itemId is used.
		for ( int i = 0; i < Player.skillList.size(); ++i )
		{
			final Item skill = ( Skill2 ) Player.skillList.get( i );
			if ( skill.itemId == Inventory.slots[ 0 ].itemId )
			{
				source = skill;
				break;
			}
		}
		if ( source == null )
		{
			return;
		}

		// Copy its values into the listed skill
		for ( int j = 0; j < this.skills.size(); ++j )
		{
			final Item skill2 = ( Skill2 ) this.skills.get( j );
			// Only the first listed copy is updated, then the method returns; draw shows tag and
			// category in the level line.
			if ( skill2.itemId == Inventory.slots[ 0 ].itemId )
			{
				skill2.tag = source.tag;
				skill2.category = source.category;
				return;
			}
		}
	}

	private ObjectList skills = new ObjectList( "ScreenUpgradeSkillDevil.vecSkill" );
	private int rowHeight = 34;
	private int leftPadding = 5;
	/**
	 * Width 0 until the constructor replaces it with a sized scroller.
	 */
	private MarqueeScroller scroller = new MarqueeScroller( 0 );
	public static SkillUpgradeScreen instance;

	public static void clears()
	{
		// Releases the static instance so a new screen can be built.
		SkillUpgradeScreen.instance = null;
	}

	static
	{
		Static.regClass( 53 );
		cinitclone();
	}

	public static void cinitclone() {}
}
