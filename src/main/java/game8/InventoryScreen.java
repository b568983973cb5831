/*
 * Shows a server-supplied list in a paged dialog of ten rows per page, drawing each entry with its
 * unit sprite, level and experience, and sends the chosen entry back through Network. The
 * constructor uses kind to set the heading, the tab to hide and the paging, then builds the
 * buttons. handleAction then moves between pages, asks for another list or acts on the selected
 * entry. page and selectedIndex together locate an entry as selectedIndex + page * 10, and
 * updatePaging must run after page changes so itemsOnPage and pageCount match it. Key and touch
 * input go to the parent class, with the cursor kept on the filled rows of the page.
 */
package game8;

public final class InventoryScreen extends ListDialog
{
	/**
	 * Static slot that clears resets to null; nothing in this class assigns it.
	 */
	public static InventoryScreen instance; 
	private Button       prevButton;
    private Button       nextButton;
    private Button       equipButton;
    private Button       dropButton;
    private Button       useButton;
    private ObjectList   tabButtons     = new ObjectList();
    /**
     * Zero-based page shown; entries page * 10 to page * 10 + 9 are on screen.
     */
    private byte         page;
    /**
     * Number of pages, at least 1 even for an empty list, so the label then reads 1/1.
     */
    private int          pageCount;
    /**
     * Entries on the current page, 0 to 10; bounds the cursor in handleKeys and the scroll range
     * in layoutScroll.
     */
    private int          itemsOnPage;
    /**
     * While the parent lays out buttons, the origin moves left by half this value.
     */
    private int          layoutShift;
    /**
     * Index into tabButtons of the tab for the current list (kind 0, 3 or 4 gives 0, 1 or 2),
     * which onCancel leaves out of the menu.
     */
    private int          selectedButton;

	public InventoryScreen(byte kind, ObjectList list)
	{
        super(kind, list, "", 190, 180);
		
        // Only kinds 0 and 3 set a heading here; other kinds leave heading as it was.
        if (kind == 0)
		{
            this.heading = Strings.primaryListHeading;
        }
        else if (kind == 3)
		{
            this.heading = Strings.secondaryListHeading;
        }
        this.page = 0;
		// Row pitch: drawEntry draws each row 39 pixels high inside these 42, leaving a gap
		// between rows.
		spacing = 42;
        this.title = Strings.emptyListText;
        // Sets itemsOnPage and pageCount for page 0 before any key, touch or paint code reads
        // them.
        this.updatePaging();
		switch (this.kind)
		{
        	case 0:
				this.selectedButton = 0;
		    	break;
        	case 3:
				this.selectedButton = 1;
				break;
        	case 4:
				this.selectedButton = 2;
				break;
		}
		// Commands 12 to 16 come back to handleAction with this screen as listener; 14, 15 and 16
		// ask the server for lists 0 and 3 and action 4, the same kinds that selectedButton maps
		// to 0, 1 and 2.
		this.prevButton = new Button(Strings.prevPageLabel, 12, this);
        this.nextButton = new Button(Strings.nextPageLabel, 13, this);
		// Repoints the inherited select button at command 20, so choosing an entry reaches case 20
		// in handleAction.
		super.selectButton.actionId = 20;
        this.equipButton = new Button(Strings.equipLabel, 14, this);
        this.dropButton = new Button(Strings.dropLabel, 15, this);
        this.useButton = new Button(Strings.useLabel, 16, this);
        this.tabButtons.add(this.equipButton);
        this.tabButtons.add(this.dropButton);
        this.tabButtons.add(this.useButton);
        // In touch mode the cancel button moves to the panel's top-right corner and becomes the
        // right-hand command that paint draws last.
        if (GameState.touchMode)
		{
            super.cancelButton.setPlacement(super.originX + 20 + super.width - 34, super.originY - 10, ActionBar.closeIcon, "");
            super.rightCommand = super.cancelButton;
        }
        this.layoutItems(super.items);
        // drawEntry reads icon sheet 3 from Cursor.iconSheets, so resources are loaded here if
        // still missing.
        if (Cursor.iconSheets == null)
		{
        	ErrorHandler.loadResources();
		}
	}
	
	public final void handleAction(int command, int arg)
	{
		byte oldPage = this.page;
		boolean pageChanged = false;

        switch (command)
		{
        	// Command 12 (Back) lowers the page and 13 (Next) raises it, both clamped to the page range;
        	// when the clamp leaves the page unchanged, a message is shown instead of a refresh.
        	case 12:
	    		this.page--;
	    		this.page = (byte) Widget.clamp(this.page, this.pageCount - 1, false);
	    		if (oldPage == this.page)
	    		{
	        		GameState.showMessage(Strings.noPrevPageMessage, new ObjectList(), true);
	    		}
	    		else
	    		{
					pageChanged = true;
				}
				break;
        	case 13:
	    		this.page++;
	    		this.page = (byte) Widget.clamp(this.page, this.pageCount - 1, false);
	    		if (oldPage == this.page)
	    		{
	        		GameState.showMessage(Strings.noNextPageMessage, new ObjectList(), true);
	    		}
	    		else
	    		{
					pageChanged = true;
				}
				break;
        	// Each tab only sends a request; pageChanged stays false, so the command is also
        	// passed to the parent handler.
        	case 14:
	    		Network.getInstance().requestList((byte)0, (short) -1);
				break;
        	case 15:
	    		Network.getInstance().requestList((byte)3, (short) -1);
				break;
        	case 16:
	    		Network.getInstance().requestAction((byte)4, (short) -1, (byte) 0);
				break;
        	case 20:
	    		// The entry's messageId goes out with action 1 for kind 0 and action 5 for kind 3;
	    		// other kinds send nothing. The return keeps this command from the parent handler.
	    		if (this.kind == 0)
	    		{
	        		Network.getInstance().requestAction((byte)1, (short) this.selectedEntry.messageId, (byte) 0);
	    		}
	    		else if (this.kind == 3)
	    		{
	        		Network.getInstance().requestAction((byte)5, (short) this.selectedEntry.messageId, (byte) 0);
	    		}
				return;
		}

        // On a real page change the cursor goes back to the top row and paging and scroll are
        // rebuilt; any other command, including ones not listed above, goes to the parent.
        if (pageChanged)
		{
        	this.selectedIndex = 0;
            this.updatePaging();
            this.refreshScroll();
        }
        else
		{
			super.handleAction(command, arg);
		}
	}
	
	public final void onSelect()
	{
		ObjectList options;
		
        // Empty list: there is no entry to pick, so no menu opens.
        if (super.entries.size() == 0)
		{
			return;
		}
        // Ten entries per page, so the list index is selectedIndex + page * 10; row 3 on page 2 is
        // entry 23.
        super.selectedEntry = (Item2) super.entries.get(this.selectedIndex + this.page * 10);
        if (super.selectedEntry != null)
		{
        	(options = new ObjectList()).add(super.selectButton);
            GameState.popupMenu.open(options, 2, super.selectedEntry.target.name);
        }
	}

	public final void onCancel()
	{
		// The menu always offers both page buttons and the tabs for the other lists; the select
		// entry is added first only when an entry exists at the cursor, and its name then replaces
		// the default title.
		ObjectList options = new ObjectList();
        String     menuTitle = Strings.defaultMenuTitle;

        if (super.entries.size() > 0)
        {
        	super.selectedEntry = (Item2) super.entries.get(this.selectedIndex + this.page * 10);
           	if (super.selectedEntry != null)
           	{
           		options.add(super.selectButton);
           		menuTitle = super.selectedEntry.target.name;
           	}
        }
        options.add(this.prevButton);
        options.add(this.nextButton);
        for (int index = 0; index < this.tabButtons.size(); index++)
        {
           	// Skips the tab for the list already shown.
           	if (index != this.selectedButton)
           	{
				options.add(this.tabButtons.get(index));
			}
		}
        GameState.popupMenu.open(options, 2, menuTitle);
	}

    public final void drawEntry(GfxContext gfx, Item2 entry, int x, int y, int row, int rowWidth)
	{
		if (entry == null)
		{
			return;
		}
        // The row box is 39 high within the 42-pixel pitch; text starts 42 pixels right, past the
        // unit sprite, and x is moved back before the sprite and icons are drawn.
        Widget.drawItemBackground(gfx, x + 1, y, this.width - 61, 39);
        x += 42;
        Fonts.mainFont.drawString(gfx, entry.target.name, x, y + 1, 0);
        // Second line shows primaryDetail for kind 0 and remark for kind 3; the third line, two
        // line heights down, shows experience beside the value icon.
        if (this.kind == 0)
		{
            Fonts.smallFont.drawString(gfx, new StringBuffer(String.valueOf(Strings.primaryDetailLabel)).append(entry.primaryDetail).toString(), x, y + GameState.lineHeight - 2, 0);
        }
        else if (this.kind == 3)
		{
            Fonts.smallFont.drawString(gfx, new StringBuffer(String.valueOf(Strings.secondaryDetailLabel)).append(entry.remark).toString(), x, y + GameState.lineHeight - 2, 0);
        }
        Widget.valueIconSprite.drawFrame(0, x - 1, y + (GameState.lineHeight << 1) - 6, 0, 0, gfx);
        Fonts.smallFont.drawString(gfx, Widget.formatNumber(entry.target.experience), x + 12, y + (GameState.lineHeight << 1) - 5, 0);
        x -= 42;
        // In kind 3 an entry of rank 1 gets a marker centred over the row.
        if (this.kind == 3 && entry.rank == 1)
		{
            gfx.drawImage(Widget.markerImage, x + (this.width - 60) / 2 - 7, y + 1, 0);
        }
        if (this.kind == 0)
		{
        	// Kind 0 draws a 7x7 status icon from sheet 3 at the row's right end, taken from sheet
        	// y 14 when status is 0 and y 7 otherwise.
        	if (entry.status == 0)
			{
            	gfx.drawRegion(Cursor.iconSheets[3], 0, 14, 7, 7, 0, x + this.width - 60 - 10 - 1, y + (GameState.lineHeight << 1) - 3, 0);
			}
            else
			{
            	gfx.drawRegion(Cursor.iconSheets[3], 0, 7, 7, 7, 0, x + this.width - 60 - 10 - 1, y + (GameState.lineHeight << 1) - 3, 0);
			}
		}
		// target is cast to Unit here, so entries reaching this call must hold unit targets.
		Unit.drawParts(gfx, ((Unit) entry.target).sprite, entry.target.facing, entry.target.frame, x + 21, y + spacing / 2 + 35 - 4, 0);
        gfx.drawRegion(Cursor.badgeImage, 0, 22, 10, 11, 0, x + 11, y + (GameState.lineHeight << 1) - 3, 0);
        Fonts.smallFont.drawString(gfx, new StringBuffer(String.valueOf(entry.target.level)).toString(), x + 24, y + (GameState.lineHeight << 1) - 5, 0);
	}
	
	public final void drawChrome(GfxContext gfx)
	{
        Widget.drawPanel(gfx, super.originX, super.originY - 20, super.width, super.height + 20, 1);
        Fonts.labelFont.drawString(gfx, this.heading, super.originX + super.width / 2, super.originY + GameState.headerHeight / 2 + 3, 2);
        // Page label is one-based: page 0 of 3 pages reads 1/3.
        Fonts.mainFont.drawString(gfx, new StringBuffer(String.valueOf(Strings.pageLabel)).append(this.page + 1).append("/").append(this.pageCount).toString(), super.originX + super.width / 2, super.originY + super.height - GameState.headerHeight / 2 - 20, 2);
	}
	
	public final void drawRowHighlight(GfxContext gfx, int x, int y, int rowWidth)
	{
        gfx.setColor(-4840926);

        // Outline sits one pixel inside the selected row, spacing - 2 high, selectedIndex *
        // spacing below the first row.
        gfx.drawRect(x, y + this.selectedIndex * spacing + 1, super.width - 60, spacing - 2);
	}
	
	public final void paint(GfxContext gfx)
	{
        // The parent screen is painted first so this dialog draws over it.
        if (super.parentScreen != null)
		{
			super.parentScreen.paint(gfx);
		}
        if (GameState.currentScreen == GameState.backgroundOnlyState)
		{
			return;
		}

        GameState.resetClip(gfx);
		this.drawChrome(gfx);
		// List rows are clipped to the area under the header and shifted up by the scroll offset;
		// buttons are drawn later after resetClip.
		gfx.setClip(super.originX, super.originY + GameState.headerHeight + super.padding, super.width, this.viewHeight - super.padding);
		gfx.translate(0, -super.scroller.scrollOffset);
		int rowX = super.originX + 30;
        int rowY = super.originY + GameState.headerHeight + 10;
		if (super.loading)
		{
			MenuWindow.loadingSprite.drawFrame(GameState.tick / 6 % MenuWindow.loadingSprite.frameCount, super.originX + super.width / 2, rowY + spacing, 0, 3, gfx);
		} else if (super.entries.size() != 0)
		{
			if (this.selectedIndex >= 0)
			{
				this.drawRowHighlight(gfx, rowX, rowY - 2, super.width - 40);
			}

			for (int row = 0; row < 10; row++)
			{
				// A row is drawn only when its scrolled position lies within one row pitch of the
				// visible area.
				if (rowY - super.scroller.scrollOffset + spacing >= GameState.headerHeight + super.originY
						&& rowY - super.scroller.scrollOffset - spacing <= GameState.headerHeight + this.viewHeight + super.originY)
				{
					this.drawEntry(gfx, (Item2) super.entries.get(row + this.page * 10), rowX, rowY, row, super.width - 60);
				}
				rowY += spacing;
			}
		} else
		{
			// An empty list shows title, which the constructor sets to the empty-list text.
			Fonts.smallFont.drawString(gfx, super.title, super.originX + super.width / 2, super.originY + (super.height - 20) / 2, 2);
		}

		GameState.resetClip(gfx);
		if (super.items != null)
		{
			for (int index = 0; index < super.items.size(); index++)
			{
				Button button = (Button) super.items.get(index);
				button.draw(gfx, button.posX, button.posY);
			}
		}

		if (super.rightCommand != null)
		{
			super.rightCommand.draw(gfx, super.rightCommand.posX, super.rightCommand.posY);
		}
	}
	
    public final void handleKeys()
	{
        super.handleKeys();
		// Keeps the cursor on a filled row: on a last page holding 3 entries it stays within 0 to
		// 2.
		this.selectedIndex = Widget.clamp(this.selectedIndex, this.itemsOnPage - 1, false);
	}
	
	public final void handleTouch()
	{
        super.handleTouch();
	}
	
	public final void layoutScroll()
	{
        // Scroll range is the page's rows minus the view plus padding on both sides; 10 rows at 42
        // with a 300-pixel view and padding 5 give 420 - 300 + 10 = 130.
        int scrollRange = this.itemsOnPage * spacing - this.viewHeight + (super.padding << 1);
        super.scroller = new DragScroller(super.originX, super.originY + GameState.headerHeight, super.width, this.viewHeight, 0, 0, scrollRange, true);
        // Aims the scroll so the cursor row lands near the middle of the view.
        super.scroller.setTarget((this.selectedIndex + 1) * spacing - this.viewHeight / 2);
	}
	
    private void updatePaging()
	{
		// Entries left from this page on, capped at 10: 23 entries give 10 on page 0 and 3 on page
		// 2.
		this.itemsOnPage = super.entries.size() - this.page * 10;
        this.itemsOnPage = Widget.clamp(this.itemsOnPage, this.itemsOnPage >= 10 ? 10 : this.itemsOnPage, false);
		// Pages round up, so 23 entries give 3; an empty list still counts 1 page, so page clamps
		// get an upper bound of 0.
		this.pageCount = super.entries.size() / 10 + (super.entries.size() % 10 != 0 ? 1 : 0);
		if (this.pageCount == 0)
		{
			this.pageCount = 1;
		}
	}

	public final void layoutItemsOffset(int offset, ObjectList list)
	{
        // The origin is moved only for the parent's layout and restored after, so later drawing
        // uses the unshifted originX.
        super.originX -= this.layoutShift / 2;
        super.layoutItemsOffset(offset, list);
        super.originX += this.layoutShift / 2;
	}

	public static void cinitclone() { }
	
	public static void clears()
	{
		instance = null;
	}

	static
	{
		// Registers the class under id 11 when it loads.
		Static.regClass(11);
		cinitclone();
	}
}
