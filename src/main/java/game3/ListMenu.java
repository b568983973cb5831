/*
 * Shows a scrollable list of button widgets inside the panel area inherited from BasePanel, sized
 * to one row per item. paint draws the separators, an optional highlight and only the rows near
 * the scroll position. handleInput lets keys 0 and 2 set mode 0, then forwards input to the Menu.
 * resetView reloads the rows from Game.dataSource.
 */
package game3;

public final class ListMenu 
extends BasePanel
{   
        
   private Menu listView = new Menu();

   
   public ListMenu(String title, ObjectList awards)
   {
      
      this.title = title;
      this.rowSize = Game.defaultRowSize;
      // Compact layout uses fixed 32-pixel rows and starts with no selected row (-1), while the
      // normal layout selects the first row.
      if (Game.compact) this.rowSize = 32;
      
      this.listView.x = this.panelX;
      this.listView.width = this.panelWidth;
      this.listView.height = panelHeight - margin*3;      
      this.listView.rowHeight = rowSize;
      this.listView.y = panelY;

      this.listView.top = this.listView.y;
      this.listView.setItems(awards);
      if (Game.compact) this.listView.selectedRow = -1;
      else this.listView.selectedRow = 0;
      this.scrollStep = 6;
  
   }
   

public final void resetView()
{
   if (Game.compact)    this.listView.selectedRow = -1;
   else this.listView.selectedRow = 0;
   this.listView.pageOffset = 0;
   this.listView.scrollOffset = 0;

   // Scroll and page offsets are reset before the rows are replaced, so the new list is shown from
   // its top.
   this.listView.setItems(Game.dataSource.loadItems());
}

   public final void paint(Graphics2 g)
   {

      // screen background
       
      Game.drawBackground(g);
      int i;
      int vr;
      int start;
      // Drawing is clipped to the panel. The shift by -scrollOffset moves every row drawn below up
      // by the amount scrolled.
      g.setClip(panelX -1, panelY+1, panelWidth+2, panelHeight-1 - margin-1);
      g.translate(0,- this.listView.scrollOffset);
      // row separators
      for (i = 0; i < this.listView.items.size()-1; i++)
      {
         g.useImage(Widget.borderSprites[4]);
         g.fillRect(this.listView.x+8, this.listView.y + 3 + this.listView.rowHeight + 
            (i) * this.listView.rowHeight - 1, this.listView.width - 16, 2);
         g.fillRect(this.listView.x+8 + 1, this.listView.y + 3 + this.listView.rowHeight + 
            (i) * this.listView.rowHeight - 2, this.listView.width - 16 - 2, 4);

      }
      vr = this.listView.visibleRows;
     // Draws one row of slack above the visible area. For example, with rowHeight 40, scrollOffset
     // 200 and visibleRows 5, start is 4 and vr is 11. If only 9 items exist, vr drops to 9 and
     // start to 2.
     start = this.listView.scrollOffset / this.listView.rowHeight-1;
              if (start<0)start=0;
     vr+=start+2;
     if (vr>this.listView.items.size()) 
     {
         vr = this.listView.items.size();
         start = vr-this.listView.visibleRows-2;
         if (start<0) start=0;

     }
     // The highlight needs mode 1 and a selected row. In compact layout, selectedCount must also
     // be above zero.
     if (BaseScreen.isModeActive((byte) 1) && this.listView.selectedRow > -1
        && (!Game.compact || this.listView.selectedCount > 0))
     {
         drawHighlight(g, this.listView.x + 10,
           this.listView.y + 7 + this.listView.selectedRow 
                 * this.listView.rowHeight,
           this.listView.width - 20, this.listView.rowHeight-8);

     }  
           for (i=start;i<vr;i++)
      {
         // Every entry of items must be a ButtonWidget, or this cast fails.
         ButtonWidget w =    
         ((ButtonWidget)this.listView.items.get(i));
       {
       
          w.drawWithIcon(g, this.listView.x + this.listView.width/2, this.listView.y + 4 
             + this.listView.rowHeight/4
          +i* this.listView.rowHeight, 2, false);    
       }
      }

      
      super.paint(g);
   
   }

   public final void dispose()
   {      
      // The Menu's rows are refreshed before the base panel is disposed.
      this.listView.refreshRows();
      super.dispose();
   }
   
   
public final void handleInput()
{
   // Either key returns to mode 0. Both keys are then released before the Menu and the base panel
   // read input.
   if (Game.isPressed(0) || Game.isPressed(2))
   {
      BaseScreen.setMode((byte) 0);
      Game.releaseKey(0);
      Game.releaseKey(2);

   }

    this.listView.processInput();
  

   super.handleInput();   
}

public final void refresh()
{
   super.refresh();
}

}
