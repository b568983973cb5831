/*
 * Represents one item as held in a bag, slot or list. It carries the identity fields (category,
 * itemId, templateId), the display state, and a list of tooltip lines. The add and insert methods
 * fill that list, and each one recomputes the tooltip box height and its scroll overflow. The draw
 * methods draw the category's icon through findIcon, animating strip images in drawIconImage, or
 * fall back to the animated slot sprite, and most then call drawOverlays for badges, socket,
 * enhance digits and effect markers. The static templates table, filled by loadTemplates, must
 * exist before any effect line is formatted, described or compared; scaleValue moves such values
 * between enhance levels. cinitclone builds the static caches and renderers, and clears() nulls
 * them, so cinitclone must run again before reuse.
 */
package game8;

import java.io.DataInputStream;

public class MainItem {
	/**
	 * Tick at which animFrame last advanced; drawIconImage measures the frame delay from it.
	 */
	private int animTick = 0;
	public byte category, iconRow;
	public int x, y;
	public byte rarity, classId, attr;
	public String baseName, label = "", description;
	public byte enhance, typeCode, subtype;
	public short effectCodes[];
	public short altCodes[];

	/**
	 * Defaults to 1; only the four-argument constructor sets another amount.
	 */
	public int amount = 1;
	public short itemId = -1, bonus;
	public short templateId;
	public short price, sellPrice;
	public short rank;
	public byte mark, group;
	public short minLevel, maxLevel;
	public short lookupKey;
	public byte badgeIndex = -1;
	public byte sortOrder = 0;

	public boolean hidden = false, locked = false;

	public String notes;
	/**
	 * quantity defaults to 1, but the id-based constructors reset it to 0. A positive maxQuantity
	 * switches drawBadge to the "quantity/max" form.
	 */
	public short quantity = 1, maxQuantity = 0;
	public byte ownerId, ownerFlag;
	public byte uid;
	public boolean quiet = false;
	/** Potions (category 4): what they restore (1 hp, 2 mp) and how much; the potion table fills them. */
	public byte potionType;
	public int value;
	/** A buff icon whose drop has run out. */
	public boolean expired;

	/**
	 * Tooltip lines as ItemLabel entries. Effect lines carry a template index of 0 or more, plain
	 * text lines carry -1, and the diff methods rely on that split.
	 */
	public ObjectList infoLines = new ObjectList( "MainItem.vecInfo" );

	/**
	 * wrapWidth is the pixel width setInfoText wraps to and only grows, through addLabel.
	 * boxHeight is recomputed from the line count on every line change.
	 */
	public int wrapWidth = 140, boxHeight = 40;
	public byte badgeCount;
	public byte hasIcon, extraRow;
	public int shade, index, tag;
	public byte splitEnhance;
	public short durability;
	public short extra;
	public short reserved = 0;
	public byte variant;
	// tab-list entries (PacketHandler list update): price shown, state (1 timed, 3 timed out)
	public int listPrice;
	// level an equipment item needs (ArmorItem.setStats)
	public short requiredLevel;
	public byte listState;

	public static ItemEffect templates[];
	public static HashTable nameCache, infoCache, bonusCache, textCache;
	public static Bitmap itemIcons;
	/**
	 * Built at most once, by the first drawIconImage call that has an image. iconLoaded then stops
	 * the check, so a non-strip image keeps this null and is drawn plainly.
	 */
	private SpriteSheet iconSheetCache = null;
	private boolean iconLoaded = false;
	private static NumberRenderer levelDigits;
	public static NumberRenderer countDigits;
	private static NumberRenderer enhanceDigits;
	public boolean visible = true;
	public CountdownTimer marquee = new CountdownTimer();
	public static short levelTable[], bonusTable[];
	/**
	 * Pixels by which the tooltip box exceeds the panel space; 0 when it fits.
	 */
	public int scrollOffset = 0;
	private int animFrame = 0;
	/**
	 * Percent bonus per enhance level, indexed 0..16; scaleValue reads it for both levels.
	 */
	private static int enhanceBonusPercent[];

	static {
		Static.regClass( 54 );
		// cinitclone is public so the caches, renderers and bonus table can be rebuilt after
		// clears() has nulled them.
		cinitclone();
	}

	public static void cinitclone() {
		nameCache = new HashTable();
		infoCache = new HashTable();
		bonusCache = new HashTable();
		textCache = new HashTable();
		levelDigits = new NumberRenderer();
		countDigits = new NumberRenderer();
		enhanceDigits = new NumberRenderer();
		// Example: level 5 adds 60%; every level from 10 through 16 adds the same 150%.
		MainItem.enhanceBonusPercent = new int[] { 0, 10, 20, 30, 45, 60, 75, 90, 110, 130, 150, 150, 150, 150, 150, 150, 150 };
	}

	public MainItem() {
	}

	/**
	 * Leaves quantity at 0 rather than the default 1, so drawBadge shows no count.
	 */
	public MainItem( byte category, short itemId, short templateId, int amount ) {
		this.category = category;
		this.itemId = itemId;
		this.templateId = templateId;
		this.amount = amount;
		quantity = 0;
	}

	/**
	 * amount keeps its default of 1 while quantity is set to 0.
	 */
	public MainItem( byte category, short itemId, short templateId ) {
		this.category = category;
		this.itemId = itemId;
		this.templateId = templateId;
		quantity = 0;
	}

	/**
	 * quantity keeps its default of 1 here.
	 */
	public MainItem( byte category, short id, short iconId, String name, byte rarity ) {
		this.category = category;
		// rarity goes into typeCode, not rarity.
		this.templateId = id;
		this.itemId = iconId;
		baseName = name;
		typeCode = rarity;
	}

	/**
	 * The only constructor that takes quantity as given, so a stack count arrives with the item.
	 */
	public MainItem( byte category, short id, short iconId, short quantity, byte iconIndex, byte enhance ) {
		this.category = category;
		templateId = id;
		this.itemId = iconId;
		this.quantity = quantity;
		iconRow = iconIndex;
		this.enhance = enhance;
		if (( this.enhance ) > 0 ) {
			// baseName is never set by this constructor, so a null name is left out of the label.
			label = ( baseName == null ? "" : baseName + " " ) + "+" + this.enhance;
		}
		else {
			label = baseName;
		}
	}

	/**
	 * Empty text adds no wrapped lines. The quantity line is left out only when quiet is set and
	 * quantity is at most 1; for example quiet false with quantity 0 still adds a ": 0" line.
	 */
	public final void setInfoText( String text ) {
		String []lines = text.length() == 0 ? new String[0] : Fonts.wrapper.wrap( text, wrapWidth );
		for ( int i = 0; i < lines.length; i++ ) {
			addLine( lines[i], ( byte )0 );
		}
		if ( !quiet || quantity > 1 ) {
			addLine( Strings.quantityText + ": " + quantity, ( byte )0 );
		}
	}

	/**
	 * Converts scaledValue from enhance level enhanceFrom to enhanceTo before formatting, so both
	 * levels must lie in 0..16. effectIndex must index the loaded templates table.
	 */
	public static String describeEffect( short effectIndex, int scaledValue, int enhanceFrom, int enhanceTo ) {
		String text = templates[effectIndex].label + " ";
		scaledValue = scaleValue( scaledValue, enhanceTo, enhanceFrom );
		text += formatValue( scaledValue, templates[effectIndex].format );
		return text;
	}

	/**
	 * Estimates the line width as the text width plus 4, plus 12 for a socket icon, 12 for an
	 * owner mark and 16 for enhance digits. For example, text 100 wide with a socket and enhance 3
	 * gives 132, below the default 140, so wrapWidth stays. A colorType in 0..8 replaces the
	 * template's default kind; anything else, such as -1, keeps it.
	 */
	public final void addLabel( short effectIndex, int scaledValue, byte colorType ) {
		String text = templates[effectIndex].label + " ";
		text += formatValue( scaledValue, templates[effectIndex].format );
		int lineWidth = Fonts.TextRenderer.width( text ) + 4;
		if ( hasIcon == 1 ) {
			lineWidth += 12;
		}
		if ( ownerId >= 1 ) {
			lineWidth += 12;
		}
		if ( enhance > 0 ) {
			lineWidth += 16;
		}
		if ( lineWidth > wrapWidth ) {
			wrapWidth = lineWidth;
		}
		byte kind = templates[effectIndex].defaultKind;
		if ( colorType >= 0 && colorType <= 8 ) {
			kind = colorType;
		}
		infoLines.add( new ItemLabel( effectIndex, scaledValue, kind, colorType ) );
		updateInfoHeight();
	}

	/**
	 * Index -1 marks plain text, so diffLabels and diffLabelsAt never try to match this line.
	 */
	public final void addLine( String text, byte kind ) {
		infoLines.add( new ItemLabel( -1, 0, text, kind, ( byte )-1 ) );
		updateInfoHeight();
	}

	public void addColoredLine( String text, byte colorCode, byte style ) {
		infoLines.add( new ItemLabel( -1, 0, text, colorCode, style ) );
		updateInfoHeight();
	}

	/**
	 * Puts the line above all existing ones, for headings added after the body.
	 */
	public final void insertLine( String text, byte kind ) {
		infoLines.insertAt( new ItemLabel( -1, 0, text, kind, ( byte )-1 ), 0 );
		updateInfoHeight();
	}

	/**
	 * Counts one line height per entry plus one spare. Example: 3 lines at height 12 give 48, then
	 * 22 more with badges and 14 more with an extra row.
	 */
	private void updateInfoHeight() {
		boxHeight = ( infoLines.size() + 1 ) * GameState.lineHeight;
		if ( badgeCount > 0 ) {
			boxHeight += 22;
		}
		if (( extraRow ) == 1 ) {
			boxHeight += 14;
		}
		// the part of the box that does not fit on the panel has to be scrolled
		if ( boxHeight > ActionBar.panelHeight - GameState.padding * 3 / 2 ) {
			scrollOffset = boxHeight - ( ActionBar.panelHeight - GameState.padding * 3 / 2 );
			return;
		}
		scrollOffset = 0;
	}

	/**
	 * Format 1 reads value as tenths, so 125 prints "12,5%"; format 10 does the same with an "s"
	 * suffix. A format not handled here yields an empty string.
	 */
	public static String formatValue( int value, byte format ) {
		String text = "";
		if ( format == 0 ) {
			text += value;
		}
		else if ( format == 1 ) {
			text += "" + value / 10 + "," + MathUtils.abs( value ) % 10 + "%";
		}
		else if ( format == 2 ) {
			// Format 2 stores hundredths, and the remainder is zero-padded, so 105 prints as
			// "1,05%".
			text += "" + value / 100 + "," + ( MathUtils.abs( value ) % 100 < 10 ? "0" : "" ) + MathUtils.abs( value ) % 100 + "%";
		}
		else if ( format == 10 ) {
			text += "" + value / 10 + "," + MathUtils.abs( value ) % 10 + "s";
		}
		return text;
	}

	/**
	 * The source region starts at offset iconRow*32. It is drawn only when that offset plus size
	 * stays within the bitmap's width; otherwise nothing is drawn.
	 */
	public final void drawIcon( GfxContext gfx, int x, int y, int size ) {
		byte type = 0;
		if (( iconRow << 5 ) + size <= Bitmap.widthOf( itemIcons.image ) ) {
			gfx.drawRegion( itemIcons, 0, iconRow << 5, size, size, type, x, y, 3 );
		}
	}

	/**
	 * While the icon is missing or unloaded, the slot sprite's frames cycle with the game tick.
	 * Overlays are drawn either way, with layer 0.
	 */
	public void draw( GfxContext g, int x, int y, int size ) {
		IconRef icon;
		if (( icon = getIcon() ) != null && icon.image != null ) {
			drawIconImage( g, icon, x, y );
		}
		else {
			Widget.slotSprite.drawFrame( GameState.tick % Widget.slotSprite.frameCount, x, y, 0, 3, g );
		}
		drawOverlays( g, x, y, size, 0 );
	}

	/**
	 * With a maximum set, the text is "quantity/max", in bold while quantity is below the maximum,
	 * and the count argument is not read. Without a maximum, a count of 0 or 1 draws no badge.
	 */
	private void drawBadge( GfxContext g, int x, int y, short count ) {
		if ( maxQuantity > 0 ) {
			g.drawImage( Widget.countBadge, x + ActionBar.slotSize / 2 - 11, y + ActionBar.slotSize / 2 - 6, 3 );
			Fonts smallFont = Fonts.smallFont;
			if ( maxQuantity > quantity ) {
				smallFont = Fonts.boldFont;
			}
			smallFont.drawString( g, quantity + "/" + maxQuantity, x + ActionBar.slotSize / 2 - 11, y + ActionBar.slotSize / 2 - 9 - 2, 2 );
		}
		else {
			if ( count > 1 ) {
				g.drawImage( Widget.countBadge, x + ActionBar.slotSize / 2 - 11, y + ActionBar.slotSize / 2 - 6, 3 );
				Fonts.smallFont.drawString( g, "" + count, x + ActionBar.slotSize / 2 - 11, y + ActionBar.slotSize / 2 - 9 - 2, 2 );
			}
		}
	}

	public final void drawQuantity( GfxContext gfx, int x, int y, int size ) {
		drawBadge( gfx, x, y, quantity );
	}

	/**
	 * Same steps as draw, except that layer 1 is passed to drawOverlays.
	 */
	public final void drawFull( GfxContext g, int x, int y, int size, int layer ) {
		IconRef icon;
		if (( icon = getIcon() ) != null && icon.image != null ) {
			drawIconImage( g, icon, x, y );
		}
		else {
			Widget.slotSprite.drawFrame( GameState.tick % Widget.slotSprite.frameCount, x, y, 0, 3, g );
		}
		drawOverlays( g, x, y, size, 1 );
	}

	/**
	 * Draws the icon and the enhance digits only: no badge, socket or effect markers.
	 */
	public final void drawEnhance( GfxContext g, int x, int y, int size, int layer ) {
		IconRef icon;
		if (( icon = getIcon() ) != null && icon.image != null ) {
			drawIconImage( g, icon, x, y );
		}
		else {
			Widget.slotSprite.drawFrame( GameState.tick % Widget.slotSprite.frameCount, x, y, 0, 3, g );
		}
		if ( enhance > 0 ) {
			// Small digits at the cell's lower right.
			NumberRenderer.drawNumber( g, enhance, x + ( size - 4 ) / 2 - 4, y + ( size - 4 ) / 2 - 4, 13 );
		}
	}

	/**
	 * badgeIndex 0..2 draws a badge at the lower left, and -1 or anything above 2 draws none. With
	 * splitEnhance set, only the last digit shows, so enhance 23 prints 3.
	 */
	public final void drawOverlays( GfxContext g, int x, int y, int size, int layer ) {
		if ( badgeIndex > -1 && badgeIndex <= 2 ) {
			Widget.badgeSheet.drawFrame( badgeIndex, x - size / 2 + 2, y + size / 2 - 9, 0, 0, g );
		}
		if (( hasIcon ) == 1 ) {
			g.drawImage( Widget.socketIcon, x + size / 2 - 1 - 8, y - size / 2 + 2, 0 );
		}
		if ( this.enhance > 0 ) {
			int enhanceValue = this.enhance;
			if ( splitEnhance == 1 ) {
				enhanceValue = this.enhance % 10;
			}
			NumberRenderer.drawNumber( g, enhanceValue, x + ( size - 4 ) / 2 - 4, y + ( size - 4 ) / 2 - 4, 13 );
		}
		if ( effectCodes != null ) {
			for ( int i = 0; i < effectCodes.length; i++ ) {
				// The default frame groups codes by six, so code 56 gives frame 2. The ranges
				// below override it: 324..326 cycle frames 0..5 every 5 ticks, 241..270 group by
				// five (250 gives 1), and 362..373 use fixed frame 6.
				int frameIndex = ( effectCodes[i] - 44 ) / 6;
				if ( effectCodes[i] >= 324 && effectCodes[i] <= 326 ) {
					frameIndex = GameState.tick / 5 % 6;
				}
				else if ( effectCodes[i] >= 241 && effectCodes[i] <= 270 ) {
					frameIndex = ( effectCodes[i] - 241 ) / 5;
				}
				else if ( effectCodes[i] >= 368 && effectCodes[i] <= 373 || effectCodes[i] >= 362 && effectCodes[i] <= 367 ) {
					frameIndex = 6;
				}
				// even entries go to the top left corner, odd ones to the bottom right
				int xPos = x - size / 2 + 5 + i / 2 * 9;
				int yPos = y - size / 2 + 5;
				if ( i % 2 == 1 ) {
					xPos = x + size / 2 - 5 - i / 2 * 9;
					yPos = y + size / 2 - 5;
				}
				// Each logical frame is a pair of sheet frames, frameIndex*2 plus a 0/1 that
				// toggles every 5 ticks, which makes the marker blink.
				if ( frameIndex >= 0 && frameIndex < Widget.effectSheetA.frameCount ) {
					// Codes 241..270 and 368..373 are drawn from sheet B; all others, 362..367
					// included, come from sheet A.
					if ( effectCodes[i] >= 241 && effectCodes[i] <= 270 || effectCodes[i] >= 368 && effectCodes[i] <= 373 ) {
						Widget.effectSheetB.drawFrame( ( frameIndex << 1 ) + GameState.tick / 5 % 2, xPos, yPos, 0, 3, g );
					}
					else {
						Widget.effectSheetA.drawFrame( ( frameIndex << 1 ) + GameState.tick / 5 % 2, xPos, yPos, 0, 3, g );
					}
				}
			}
			return;
		}
	}

	/**
	 * The category selects which resource type and number are passed to Resources.load. Any
	 * category not listed returns null, and the draw methods then show the slot sprite.
	 */
	public final IconRef findIcon() {
		IconRef icon = null;
		if ( category == 3 ) {
			icon = Resources.load( itemId, Resources.typeA, ( short )3000 );
		}
		if ( category == 7 ) {
			icon = Resources.load( itemId, Resources.typeB, ( short )6500 );
		}
		if ( category == 4 ) {
			icon = Resources.load( itemId, Resources.typeC, ( short )2000 );
		}
		if ( category == 100 ) {
			icon = Resources.load( itemId, Resources.typeD, ( short )9000 );
		}
		if ( category == 104 ) {
			icon = Resources.load( itemId, Resources.typeE, ( short )4000 );
		}
		if ( category == 105 ) {
			icon = Resources.load( itemId, Resources.typeF, ( short )20000 );
		}
		return icon;
	}

	/**
	 * className is not passed on; drawItemFull always receives layer 0, and count drives the
	 * badge.
	 */
	public final void drawItem( GfxContext gfx, int x, int y, int slotSize, int className, byte font, short count ) {
		drawItemFull( gfx, x, y, slotSize, 0, font, count, true );
	}

	public final void drawItemDefault( GfxContext gfx, int x, int y, int slotSize, int layer, byte font ) {
		drawItemFull( gfx, x, y, slotSize, 0, font, quantity, true );
	}

	/**
	 * Calls findIcon directly rather than getIcon. Category 3 items show "Lv." plus the enhance
	 * value in the chosen font instead of a count badge.
	 */
	private void drawItemFull( GfxContext gfx, int x, int y, int slotSize, int className, byte font, short count, boolean isRight ) {
		IconRef icon;
		if (( icon = findIcon() ) != null && icon.image != null ) {
			drawIconImage( gfx, icon, x, y );
		}
		else {
			Widget.slotSprite.drawFrame( GameState.tick % Widget.slotSprite.frameCount, x, y, 0, 3, gfx );
		}
		if ( category == 3 ) {
			Fonts slotFont = Widget.fontFor( font );
			slotFont.drawString( gfx, "Lv." + enhance, x + ActionBar.slotSize / 2 - 2, y + ActionBar.slotSize / 2 - 9 - 2, 1 );
		}
		else {
			drawBadge( gfx, x, y, count );
		}
		drawOverlays( gfx, x, y, slotSize, className );
	}

	/**
	 * The first call with an image decides: an image with width/2 at or above its height, such as
	 * 96x32, becomes a sheet of 32x32 frames. Frames then advance once the tick has moved more
	 * than 3 from animTick, and the last frame waits more than 15 before wrapping to 0. abs keeps
	 * the step working if the tick runs backward.
	 */
	public final void drawIconImage( GfxContext g, IconRef icon, int x, int y ) {
		if ( !iconLoaded ) {
			if ( icon != null && icon.image != null ) {
				int iconSize = Bitmap.heightOf( icon.image.image );
				// an image at least twice as wide as high is a strip of square frames
				if ( Bitmap.widthOf( icon.image.image ) / 2 >= iconSize ) {
					this.iconSheetCache = new SpriteSheet( icon.image, iconSize, iconSize );
				}
				this.iconLoaded = true;
			}
		}
		if ( iconSheetCache != null ) {
			int delay;
			if ( animFrame >= iconSheetCache.frameCount - 1 ) {
				delay = 15;
			}
			else {
				delay = 3;
			}
			if ( MathUtils.abs( GameState.tick - animTick ) > delay ) {
				animFrame++;
				if ( animFrame >= iconSheetCache.frameCount ) {
					animFrame = 0;
				}
				animTick = GameState.tick;
			}
			iconSheetCache.drawFrame( animFrame > iconSheetCache.frameCount - 1 ? 0 : animFrame, x, y, 0, 3, g );
			return;
		}
		// Reached with no strip, so icon and its image must be non-null here; all callers in this
		// class check that first.
		g.drawImage( icon.image, x, y, 3 );
	}

	/**
	 * Shows the quantity badge in font 5; flags is not read.
	 */
	public void draw( GfxContext g, int x, int y, int size, int flags ) {
		drawItemDefault( g, x, y, size, 0, ( byte )5 );
	}

	public IconRef getIcon() {
		return findIcon();
	}

	/**
	 * j is stepped back after each removal so the entry that moves into slot j is checked too.
	 * Every entry must be a MainItem or the cast fails.
	 */
	public static void removeAllOfType( byte typeId, ObjectList itemList ) {
		for ( int j = 0; j < itemList.size(); j++ ) {
			MainItem item;
			if (( item = ( MainItem )itemList.get( j ) ).category == typeId ) {
				itemList.remove( item );
				j--;
			}
		}
	}

	/**
	 * Returns the first entry matching both category and templateId, or null when none does.
	 */
	public static MainItem findItem( byte kind, short id, ObjectList itemList ) {
		for ( int j = 0; j < itemList.size(); j++ ) {
			MainItem it;
			if (( it = ( MainItem )itemList.get( j ) ).category == kind && it.templateId == id ) {
				return it;
			}
		}
		return null;
	}

	public void onRemoved() {
	}

	public ObjectList getSubItems( byte mode ) {
		return null;
	}

	/**
	 * A plain item's menu holds only the back button.
	 */
	public ObjectList getOptions( byte mode ) {
		ObjectList options;
		( options = new ObjectList() ).add( ActionMenu.backButton );
		return options;
	}

	public ObjectList getSocketList() {
		return null;
	}

	public ObjectList getAltList() {
		return null;
	}

	public ObjectList getStoredList() {
		return null;
	}

	/**
	 * Empty unless a trade window is open, in which case it holds that window's select button.
	 */
	public static ObjectList getInventoryItems() {
		ObjectList itemList = new ObjectList();
		if ( TradeWindow.instance != null ) {
			itemList.add( TradeWindow.instance.selectButton );
		}
		return itemList;
	}

	/**
	 * A null effect or an index at or past the table's end gives the text "null" instead of
	 * failing.
	 */
	public static String describeTemplate( ItemEffect effect ) {
		if ( effect != null && effect.index < templates.length ) {
			return templates[effect.index].label + " " + formatValue( effect.value, templates[effect.index].format );
		}
		return "null";
	}

	/**
	 * Truncates to tenths: 2750 ms gives "2,7s".
	 */
	public static String formatTime( int ms ) {
		return "" + ms / 1000 + "," + ms % 1000 / 100 + "s";
	}

	/**
	 * Each table entry is one UTF string and two bytes read in that order. The new table replaces
	 * templates only after every entry has been read.
	 */
	public static void loadTemplates( DataInputStream input, boolean loadVerdata ) {
		if ( input == null ) {
			Network.getInstance().sendError( ( byte )2 );
			return;
		}
		try {
			short count = input.readShort();
			// A non-positive count throws or yields an empty table. A failure partway through
			// keeps the previous table, and the stream stays open.
			ItemEffect []table = new ItemEffect[count];
			for ( int i = 0; i < count; i++ ) {
				table[i] = new ItemEffect( input.readUTF(), input.readByte(), input.readByte() );
			}
			templates = table;
			if ( loadVerdata ) {
				// Network.ID_ATTRI is set from the stream before the versioned resources are
				// loaded.
				ResourceLoader.saveVersion( Network.ID_ATTRI = input.readShort(), "VerdataAttri" );
			}
			// The stream is closed only on success; the null-input and exception paths leave it as
			// it is.
			input.close();
		}
		catch ( Exception e ) {
			// unreadable template data is reported with error code 2, as missing input is
			Network.getInstance().sendError( ( byte )2 );
			return;
		}
	}

	/**
	 * Two selection-sort passes run in place, and the same list is returned. The first orders by
	 * sortOrder ascending. The second, at each position, moves forward the later category-4 item
	 * with the lowest templateId, but only when it is below the templateId already at that
	 * position, whatever that item's category.
	 */
	public static ObjectList sortItems( ObjectList items ) {
		int count = items.size();
		for ( int i = 0; i < count - 1; i++ ) {
			int min = i;
			for ( int j = i + 1; j < count; j++ ) {
				if ((( MainItem )items.get( j ) ).sortOrder < (( MainItem )items.get( min ) ).sortOrder ) {
					min = j;
				}
			}
			if ( min != i ) {
				swapItems( items, i, min );
			}
		}

		for ( int i = 0; i < count - 1; i++ ) {
			int min = i;
			for ( int j1 = i + 1; j1 < count; j1++ ) {
				if ((( MainItem )items.get( j1 ) ).category == 4 && (( MainItem )items.get( j1 ) ).templateId < (( MainItem )items.get( min ) ).templateId ) {
					min = j1;
				}
			}
			if ( min != i ) {
				swapItems( items, i, min );
			}
		}
		return items;
	}

	/**
	 * ObjectList.set takes the value first and the index second.
	 */
	private static void swapItems( ObjectList itemList, int a, int b ) {
		Object temp = itemList.get( b );
		itemList.set( itemList.get( a ), b );
		itemList.set( temp, a );
	}

	/**
	 * Returns null for a null item, an item owned by another class (ownerId above 0), a category
	 * other than 3, no equipped item under the same uid, or an empty result. Otherwise it gives
	 * one entry per tooltip line, so rows align. Example: 50 against an equipped 42 in format 0
	 * gives "+8" with kind 1; a negative difference uses kind 6, and unmatched lines get a blank
	 * entry.
	 */
	public static ObjectList diffLabels( MainItem item ) {
		ObjectList labels = new ObjectList();
		if ( item == null || item.ownerId != GameScreen2.game.classId && item.ownerId > 0 ) {
			return null;
		}
		if ( item.category != 3 ) {
			return null;
		}
		MainItem localItem;
		// The equipped items are keyed by the uid as a decimal string.
		if (( localItem = ( MainItem )GameScreen2.game.equipment.get( item.uid + "" ) ) != null ) {
			ItemLabel label, compare;
			for ( int i = 0; i < item.infoLines.size(); i++ ) {
				label = ( ItemLabel )item.infoLines.get( i );
				boolean found = false;
				if ( label.index >= 0 && label.priority == ItemLabel.KIND_WIDE ) {
					for ( int j = 0; j < localItem.infoLines.size(); j++ ) {
						compare = ( ItemLabel )localItem.infoLines.get( j );
						if ( label.index == compare.index ) {
							int value = label.value - compare.value;
							byte kind = 6;
							String text = formatValue( value, templates[label.index].format );
							if ( value >= 0 ) {
								kind = 1;
								text = "+" + formatValue( value, templates[label.index].format );
							}
							labels.add( new ItemLabel( -1, value, text, kind, ( byte )-1 ) );
							found = true;
							break;
						}
					}
				}
				if ( !found ) {
					labels.add( new ItemLabel( -1, 0, "", ( byte )0, ( byte )-1 ) );
				}
			}
		}
		if ( labels.size() == 0 ) {
			labels = null;
		}
		return labels;
	}

	/**
	 * Works like diffLabels but has no category check, and first rescales the selected item's
	 * value from its own enhance level to level.
	 */
	public static ObjectList diffLabelsAt( MainItem selected, int level ) {
		ObjectList list = new ObjectList();
		if ( selected == null || selected.ownerId != GameScreen2.game.classId && selected.ownerId > 0 ) {
			return null;
		}
		MainItem localItem;
		if (( localItem = ( MainItem )GameScreen2.game.equipment.get( selected.uid + "" ) ) != null ) {
			ItemLabel label, compare;
			for ( int i = 0; i < selected.infoLines.size(); i++ ) {
				label = ( ItemLabel )selected.infoLines.get( i );
				boolean found = false;
				if ( label.index >= 0 && label.priority == ItemLabel.KIND_WIDE ) {
					for ( int j = 0; j < localItem.infoLines.size(); j++ ) {
						compare = ( ItemLabel )localItem.infoLines.get( j );
						if ( label.index == compare.index ) {
							// Example: value 130 at enhance 1 rescaled to level 4 gives 171;
							// against an equipped 150 that shows "+21".
							int value = scaleValue( label.value, level, selected.enhance ) - compare.value;
							byte kind = 6;
							String text = formatValue( value, templates[label.index].format );
							if ( value >= 0 ) {
								kind = 1;
								text = "+" + formatValue( value, templates[label.index].format );
							}
							list.add( new ItemLabel( -1, value, text, kind, ( byte )-1 ) );
							found = true;
							break;
						}
					}
				}
				if ( !found ) {
					list.add( new ItemLabel( -1, 0, "", ( byte )0, ( byte )-1 ) );
				}
			}
		}
		if ( list.size() == 0 ) {
			list = null;
		}
		return list;
	}

	// converts a value given at enhance level fromLevel to the value at toLevel
	private static int scaleValue( int value, int toLevel, int fromLevel ) {
		// Levels must lie within 0..16, the bounds of enhanceBonusPercent; levels 10 and up all add the same
		// 150%. Equal levels return the value unchanged, without the truncation loss.
		if ( toLevel == fromLevel ) {
			return value;
		}
		// Undoes the fromLevel bonus, then applies the toLevel bonus, both in percent from
		// enhanceBonusPercent. Example: value 130 at level 1 (10%) gives temp 130*100/110 = 118, and at level
		// 4 (45%) that becomes 118 + 118*45/100 = 171. Integer division truncates at both steps,
		// so converting back and forth can lose a point.
		int temp = value * 100 / ( enhanceBonusPercent[fromLevel] + 100 );
		return temp + temp * enhanceBonusPercent[toLevel] / 100;
	}

	public boolean isSpecial() {
		return false;
	}

	/**
	 * Keeps the seconds in shade and hands the same value to the marquee countdown.
	 */
	public void setShade( int seconds ) {
		this.shade = seconds;
		marquee.setSeconds( seconds );
	}

	/**
	 * The first lookup for a typeTextId caches "" and sends request 96. While the text stays
	 * empty, every call adds the item to awaitingName and returns "".
	 */
	public static String resolveName( ArmorItem item ) {
		String s;
		if (( s = ( String )textCache.get( item.typeTextId + "" ) ) == null ) {
			// an empty entry marks a request that is already on its way
			textCache.put( item.typeTextId + "", "" );
			Network.getInstance().sendRequest( ( byte )96, item.typeTextId );
			s = "";
		}
		if ( s.length() == 0 ) {
			ArmorItem.awaitingName.add( item );
		}
		return s;
	}

	/**
	 * With no notes, the text is looked up by extra in the string cache, and the item query is
	 * sent only on the first miss. The method returns false, adding no lines, while the text is
	 * still empty. Each successful call appends the wrapped notes again.
	 */
	public final boolean loadInfo( short extra ) {
		if ( notes == null || notes.length() == 0 ) {
			lookupKey = extra;
			String s = ( String )ItemRegistry.stringCache.get( "" + lookupKey );
			if ( s == null ) {
				ItemRegistry.stringCache.put( "" + lookupKey, "" );
				Network.getInstance().sendItemQuery( lookupKey );
				s = "";
			}
			notes = s;
			if ( notes.length() == 0 ) {
				return false;
			}
		}
		setInfoText( notes );
		return true;
	}

	/**
	 * After this, templates must be reloaded with loadTemplates and cinitclone must run before any
	 * caching or effect formatting, since these statics are all dereferenced without null checks.
	 */
	public static void clears() {
		templates = null;
		nameCache = null;
		infoCache = null;
		bonusCache = null;
		textCache = null;
		itemIcons = null;
		levelDigits = null;
		countDigits = null;
		enhanceDigits = null;
		levelTable = null;
		bonusTable = null;
		MainItem.enhanceBonusPercent = null;
	}

	/** Uses this item from the bag, as the item menu's use command does; a potion waits out its counter (shaded over its cell) first. */
	public final void use() {
		if (category == 4) {
			// A potion whose counter is not ready is not used and nothing is sent.
			if (!CounterEntry.get(itemId).isReady()) {
				return;
			}
			Player.setBuff(itemId, 1000, true, (byte)0);
		}
		// Every category, potions included, reaches the server as templateId plus category.
		Network.getInstance().useItem(templateId, category);
	}
}
