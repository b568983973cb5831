/*
 * Shows a paged list of Friend entries from Inventory, ten per page, inside a ListDialog frame
 * with paging and tab buttons. The constructor sets the header by list type, computes paging and
 * builds the buttons. onChange handles button commands: commands 12 and 13 move pageIndex, and the
 * tab and action commands send Net requests. onAccept and onCancel open popup menus for the entry
 * at selectedIndex + pageIndex * 10, and drawScreen, drawFrame, drawItem and drawHighlight paint
 * the current page. pageIndex, pageCount and itemsOnPage are shared by paging, input clamping and
 * the scroll pane, so updatePaging runs after pageIndex changes.
 */
package game7;

public final class ItemListPanel2 extends ListDialog
{
    /**
     * Zero-based page shown; page p covers Inventory indices p*10 to p*10+9. It is a byte, so
     * paging code casts the clamped int back.
     */
    private byte pageIndex;
    /**
     * Set in updatePaging as Inventory.size()/10 rounded up and raised to at least 1, so an empty
     * list still reports page 1/1.
     */
    private int pageCount;
    /**
     * Entries on the current page, at most 10; handleInput clamps selectedIndex to it and
     * updateScroll sizes the scroll content from it.
     */
    private int itemsOnPage;
    
    /**
     * Half of this value is taken off originX while layoutItemsAt runs, then added back.
     */
    private int horizontalShift;
    
    private MenuButton nextPageButton;
    private MenuButton prevPageButton;
    /**
     * Holds the three tab buttons in the same order as tabIndex, so onCancel can skip the current
     * tab by position.
     */
    private ObjectList buttons4;
    private MenuButton tab0Button;
    private MenuButton tab3Button;
    private MenuButton tab4Button;
    /**
     * Position in buttons4 of this list's own tab: 0, 1 or 2 for alignment 0, 3 or 4.
     */
    private int tabIndex;
    
    public static ItemListPanel2 instance;
    
    
    public ItemListPanel2(byte type, ObjectList items)
    {
        super(type, items, "", 190,180);
        this.buttons4 = new ObjectList();
        
        // Types 0 and 3 get their own header text; any other type leaves message as it is.
        if (type == 0)
        {
            this.message = Strings.defaultListHeader;
        }
        else if (type == 3)
        {
            this.message = Strings.altListHeader;
        }
        this.pageIndex = 0;
        this.rowGap = 42;
        this.title = Strings.emptyListText;
        // Paging is computed before anything that reads pageCount or itemsOnPage.
        this.updatePaging();
        
        // The switch reads alignment, not type; any other alignment leaves tabIndex at its default
        // 0.
        switch(this.alignment)
        {
        case 0: 
            this.tabIndex = 0;
            
            break;
        case 3:
            this.tabIndex = 1;
            break;
            
        case 4:
            this.tabIndex = 2;
            break;
        
        }
        
        // The command ids given to each MenuButton are the values onChange switches on: 12 next
        // page, 13 previous page, 14 to 16 the three tabs.
        this.nextPageButton = new MenuButton(Strings.nextPageLabel,12,this);
        this.prevPageButton = new MenuButton(Strings.prevPageLabel,13,this);
        
        // extraButton is rebound to command 20, which onChange turns into an action request for
        // the selected entry.
        this.extraButton.command = 20;
        
        this.tab0Button = new MenuButton(Strings.firstTabLabel,14,this);
        this.tab3Button = new MenuButton(Strings.secondTabLabel,15,this);
        this.tab4Button = new MenuButton(Strings.thirdTabLabel,16,this);
        
        this.buttons4.add(this.tab0Button);
        this.buttons4.add(this.tab3Button);
        this.buttons4.add(this.tab4Button);
        
        // touch controls
        if(Gui.touchEnabled) 
        {
            // With touch input the cancel button is placed near the frame's top-right corner and
            // reused as cornerButton, which drawScreen paints last.
            this.cancelButton.place(this.originX + 20 + this.slotWidth - 34, this.originY - 10, BaseScreen.closeImage, "");
            this.cornerButton = this.cancelButton;
        }
        
        this.layoutItemsCentered(buttons);
        
        // drawItem draws from Cursor.icons[3], so the icons are loaded here when not yet present.
        if(Cursor.icons == null)
        {
            Cursor.loadIcons();
        }
        
        
    }
    
    /**
     * Command 20 returns early after its request, so the superclass never sees it. All other
     * commands, including the tab requests and a paging step that did not move the page, fall
     * through to super.onChange. Only a real page change skips the superclass and repages instead.
     */
    public final void onChange(int type, int index)
    {
        boolean flag = false;
        
        
        // Saved so the clamped result can be compared to tell whether the page actually moved.
        byte oldIndex = this.pageIndex;
        
        
        switch (type)
        {
        case 12: // next page
            this.pageIndex++;
    
            // The clamp takes pageCount - 1 as its limit; when the result equals oldIndex the page
            // did not move, so a message is shown instead of repaging.
            this.pageIndex = (byte)Draw.clamp(this.pageIndex,this.pageCount - 1,false);
            
            if(oldIndex == this.pageIndex)
            {
                Gui.showMessage(Strings.lastPageMessage,new ObjectList(),true);
            }
            else
            {
                flag = true;
            }
            
            break;
        case 13: // prev page
            this.pageIndex--;
            this.pageIndex = (byte)Draw.clamp(this.pageIndex,this.pageCount - 1,false);
            
            if(oldIndex == this.pageIndex)
            {
                Gui.showMessage(Strings.firstPageMessage,new ObjectList(),true);
            }
            else
            {
                flag = true;
            }
            
            break; 
        case 14:
            
            // Tabs 14 and 15 request list types 0 and 3; tab 16 sends an action request of type 4
            // instead of a list request.
            Net.getInstance().requestList((byte)0,(short)-1);
            
            break;
        case 15:
            
            Net.getInstance().requestList((byte)3,(short)-1);
            
            break;
        case 16:
            
            Net.getInstance().requestAction((byte)4,(short)-1,(byte)0);
            
            break;    
            
        case 20: // action on the selected entry, depending on the list type
            
            // selectedItem was set by onAccept or onCancel when the popup holding extraButton was
            // built. Alignment 0 sends action 1 and alignment 3 sends action 5 with the entry's id
            // narrowed to short; other alignments send nothing.
            if(this.alignment == 0)
            {
                Net.getInstance().requestAction((byte)1,(short)this.selectedItem.id,(byte)0);
                return;
            }
            
            if(this.alignment == 3)
            {
                Net.getInstance().requestAction((byte)5,(short)this.selectedItem.id,(byte)0);
            }
            
            return;
     
        }
        
        // After a page change the selection goes back to the first row, and paging is recomputed
        // before refreshSelection so itemsOnPage matches the new page.
        if(flag) // new page selected
        {
            this.selectedIndex = 0;
            this.updatePaging(); // update
            refreshSelection();
        }
        else
        {
            super.onChange(type,index);
        }
        
    }
    
    /**
     * Example: selectedIndex 3 with pageIndex 1 reads Inventory index 13. The popup then holds
     * only the action button, titled with the entry's name. Nothing opens for an empty inventory
     * or a null entry.
     */
    public final void onAccept() // show options for current item
    {
        
        
        if (Inventory.size() == 0)
        {
            return;
        }
        
        this.selectedItem = (Friend) Inventory.get(this.selectedIndex + this.pageIndex * 10);
        
        if (this.selectedItem != null)
        {
            ObjectList vec = new ObjectList();
        
            vec.add(this.extraButton);
        
            Gui.popupMenu.show(vec, 2,this.selectedItem.character.name );
        }
    }   
    
    /**
     * Builds the full options popup. When an entry is selected, it adds the action button first
     * and uses the entry's name as title. It then adds the paging buttons and the two tabs other
     * than tabIndex. An empty inventory keeps the default title and no action button.
     */
    public final void onCancel()
    {
        ObjectList btns = new ObjectList();
        String s = Strings.defaultMenuTitle;
        
        if(Inventory.size() > 0)
        {
            this.selectedItem = (Friend) Inventory.get(this.selectedIndex + this.pageIndex * 10);
            
            if (this.selectedItem != null)
            {
                btns.add(this.extraButton);
                s = this.selectedItem.character.name;
            }
        }
         
        btns.add(this.nextPageButton);
        btns.add(this.prevPageButton);
        
        // add other tabs
        for(int i = 0; i < this.buttons4.size(); i++)
        {
            if (i != this.tabIndex)
            {
                btns.add(this.buttons4.get(i));
            }
        }
        
        Gui.popupMenu.show(btns, 2,s );
    }
    
    /**
     * The parent dialog is painted first so this panel lies over it; a hidden screen state stops
     * before the panel draws.
     */
    public final void drawScreen(Painter painter)
    {
        if (this.parent != null)
        {
            this.parent.drawScreen(painter);
        }
        
        if(Gui.screenState == Gui.hiddenState )
        {            
            
            return;
        } 
        
        Gui.resetClip(painter);
        
        this.drawFrame(painter);
        
        // The list is clipped to the band under the header and shifted up by the scroll offset, so
        // rows scroll while drawItem and drawHighlight use unscrolled coordinates.
        painter.setClip(originX, this.originY + Gui.headerHeight +  this.itemPadding, this.slotWidth ,  itemGap - this.itemPadding * 1);
        
        painter.translate( 0, - this.scroll.offset);
        
        
        int x = this.originX + 30; // gap for portrait
        int y = this.originY +Gui.headerHeight + 10;
        // rely starts at the same y the highlight uses and advances one rowGap per row.
        int rely=y;

        if(this.loading)
        {
            Options.loadingSprite.paint(Gui.frameCount / 6 %  Options.loadingSprite.frameCount, originX + this.slotWidth/2 , y + this.rowGap , 0, 3, painter);
        }
        else if (Inventory.size() != 0)
        {
            if(this.selectedIndex >= 0)
            {
                // drawHighlight adds selectedIndex * rowGap itself, so it is given the first row's
                // y.
                this.drawHighlight(painter, x,y -2, this.slotWidth - 40);
            }
        
            
            // The loop always covers ten rows; drawItem returns at once for a null entry.
            for (int i = 0; i < 10; i++)
            {
                //if not outside the scroll area
                if (rely - this.scroll.offset + this.rowGap >= originY + Gui.headerHeight &&
                    rely - this.scroll.offset - this.rowGap <= originY + this.itemGap + Gui.headerHeight)
                {
                    // A row is drawn only when, after removing the scroll offset, it lies within
                    // one rowGap of the visible band.
                    this.drawItem(painter,
                        (Friend) Inventory.get(i + this.pageIndex*10),
                        x, rely, i,
                        this.slotWidth - 60);
                }
                
                rely += this.rowGap; //advance by one item
            }
        }
        else // empty message
        {   
            
            // Shown when not loading and the inventory is empty; title holds the empty-list text
            // set in the constructor.
            Fonts.smallFont.drawString(painter, title ,originX + this.slotWidth/2 , originY + (this.slotHeight - 20) /2, 2);
        }
        
        Gui.resetClip(painter);
        
        MenuButton btn;
         // draw buttons
        if(this.buttons != null)
        {
            for(int i = 0; i < this.buttons.size(); i++)
            {
               btn = (MenuButton) this.buttons.get(i);

               btn.drawAt(painter,btn.posX,btn.posY );
            }
        }
        
        // cornerButton is drawn after the other buttons, so it sits on top.
        if(this.cornerButton!= null)
        {
            this.cornerButton.drawAt(painter, this.cornerButton.posX,this.cornerButton.posY);
            
        }
       
    }
    
    /**
     * Text starts 42 pixels right of the row's left edge. x is restored before the markers, figure
     * and badge, which are placed from the left edge. The second line shows rating for alignment 0
     * or count for alignment 3. The third line, at y + 2 * lineHeight, shows the score and level.
     */
    public final void drawItem(Painter painter, Friend item4, int x, int y, int index, int width)
    {
        if(item4 == null)
        {
            return;
        }
        
         //draw name and description
        
        Draw.drawSlot(painter,x + 1, y, this.slotWidth  - 61,39);
        
        x += 42;
        
        Fonts.TextRenderer.drawString(painter, item4.character.name ,x, y+1 , 0);
        
        if(this.alignment == 0)
        {
            Fonts.smallFont.drawString(painter, Strings.ratingLabel + ": " + item4.rating ,x, y + Gui.lineHeight -2, 0);
        }
        else if(this.alignment == 3)
        {
            Fonts.smallFont.drawString(painter, Strings.countLabel + ": " + item4.count ,x, y + Gui.lineHeight -2, 0);
        }
        
        Draw.statIcon.paint(0,x - 1, y + (Gui.lineHeight << 1)-  6, 0, 0, painter);
        Fonts.smallFont.drawString(painter, Draw.formatNumber((long) item4.character.score) ,x + 12, y + (Gui.lineHeight << 1)-  5, 0);
            
        x -= 42;
        
        // equipped marker
        if(this.alignment == 3 && item4.equipped == 1)
        {
            painter.drawImage(Draw.equippedIcon, x + ((this.slotWidth  - 60 )/2 - 7), y  + 1, 0);
        }
        
        // toggle icon only for type 0 lists
        if (this.alignment == 0)
        {
            // synced picks the 7x7 cell of Cursor.icons[3]: the cell at y 14 when it is 0, the
            // cell at y 7 otherwise.
            if (item4.synced == 0)
            {  // not toggled 
                painter.drawRegion(Cursor.icons[3],0,14,7,7, 0,
                    x + this.slotWidth - 60 - 11, y + (Gui.lineHeight << 1)-  3, 0);
            }
            else // toggled
            {
                painter.drawRegion(Cursor.icons[3],0,7,7,7, 0,
                    x + this.slotWidth - 60  - 11, y + (Gui.lineHeight << 1)-  3, 0);
            
            }
        }
    
        // draw the character figure
        Actor.drawFigure(painter, ((Actor) item4.character).sprite,
             item4.character.colorIndex, item4.character.styleIndex, x + 21, y + this.rowGap/2 + 35 -  4, 0);
       
        painter.drawRegion(Cursor.badgeImage,
            0,22,10,11, 0,
            x + 11, y + (Gui.lineHeight << 1)-  3, 0);
        Fonts.smallFont.drawString(painter,new StringBuffer(String.valueOf(item4.character.level)).toString(), x + 24,y + (Gui.lineHeight << 1)-  5 , 0);
    }
    
    /**
     * The panel starts 20 pixels above originY and is 20 taller, leaving room above the header.
     * The counter is 1-based: pageIndex 1 of 3 pages shows pageLabel followed by 2/3.
     */
    public final void drawFrame(Painter painter)
    {
        Draw.drawPanel(painter, this.originX , originY - 20,this.slotWidth, this.slotHeight + 20,1);
        
        Fonts.labelFont.drawString(painter,this.message, this.originX + this.slotWidth /2, this.originY + Gui.headerHeight / 2 + 3,2);
        
        //draw page number
        Fonts.TextRenderer.drawString(painter,Strings.pageLabel + (this.pageIndex+1) + "/" + this.pageCount, this.originX + this.slotWidth /2, this.originY + this.slotHeight - Gui.headerHeight / 2 -  20,2);
    
    }
    
    
    
    
    // draws the box around the selected row
    public final void drawHighlight(Painter painter, int x, int y, int width)
    {
        painter.setColor(-4840926);
        // Row top is y + selectedIndex * rowGap + 1 and height rowGap - 2; with rowGap 42, row 2
        // starts 85 pixels below y.
        painter.drawRect(x,y + this.selectedIndex * this.rowGap + 1,this.slotWidth  - 60, this.rowGap - 2);
    }
           
    public final void handleInput()
    {    
        super.handleInput();
        
        // After the superclass moves the selection, it is kept within the rows of this page, so a
        // short last page cannot select past its entries.
        this.selectedIndex = Draw.clamp(this.selectedIndex, this.itemsOnPage - 1, false);
        
        
    }
    
    public final void handleTap()
    {
        super.handleTap();
       
    }
    
    /**
     * Rebuilds the scroll controller with content height itemsOnPage * rowGap - itemGap + 2 *
     * itemPadding. The offset (selectedIndex + 1) * rowGap - itemGap / 2 places the selected row
     * near the middle of the view.
     */
    public final void updateScroll()
    {   
        // rebuild pane
        int scrollHeight =  this.itemsOnPage*this.rowGap - this.itemGap + (itemPadding << 1);
        
        this.scroll = new ScrollController(originX,originY + Gui.headerHeight , this.slotWidth, itemGap ,0,0, scrollHeight, true);
        
        // centre it
        this.scroll.setOffset(((selectedIndex + 1) * this.rowGap) - (this.itemGap / 2) );
        
    }
    
    /**
     * Example: 23 entries give pageCount 2 + 1 = 3; on pageIndex 2 itemsOnPage is 23 - 20 = 3, and
     * on pageIndex 0 it is 23, limited to 10.
     */
    private void updatePaging()
    {
        this.itemsOnPage = Inventory.size() - this.pageIndex * 10;
                                            
        this.itemsOnPage = Draw.clamp(this.itemsOnPage,this.itemsOnPage >= 10 ? 10 : this.itemsOnPage,false);
        
        this.pageCount= Inventory.size()/10 + (Inventory.size() % 10 != 0 ? 1 : 0);
    
        if (this.pageCount == 0){
            this.pageCount= 1;
        }
    }
    
    /**
     * The superclass lays out relative to originX, so originX is shifted only for the duration of
     * the call.
     */
    public final void layoutItemsAt(int slotIndex, ObjectList friends)
    {
        // shift the panel left while laying out, then restore it
        this.originX -= this.horizontalShift/2;
        
        super.layoutItemsAt(slotIndex, friends);
        
        this.originX += this.horizontalShift/2;
    }
    
    
    /**
     * Drops the static instance reference.
     */
    public static void clears()
    {
        instance = null;
    }
    
    public static void cinitclone(){
      
    }
   
    /**
     * Registers id 11 with Static when the class loads.
     */
    static
    {
        Static.regClass(11);
        cinitclone();
    }
}
