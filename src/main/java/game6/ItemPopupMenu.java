/*
 * A vertical list of item cells with a detail popup beside it for the selected item. Keys 1 and 3,
 * or a tap on another row, change super.selectedIndex. Each change calls layout, which stores the
 * selected item, its enhancement comparison and a popup position clamped to the screen; draw only
 * reads those fields. update runs the scroller and both input handlers every frame.
 */
package game6;

public final class ItemPopupMenu extends BaseScreen3 {
   /**
    * Items shown one per row. The list is set from outside and must be non-null before drawing or
    * input.
    */
   ObjectList items;
   private Item selectedItem;
   /**
    * The Item.compareEnhancements result for the selected item, passed to the popup when it is
    * drawn.
    */
   private ObjectList detailImage;
   private int popupX;
   private int popupY;
   /**
    * Default popup size. layout also uses popupWidth to set how far the popup sits from the list.
    */
   private int popupWidth = 100;
   private int popupHeight = 40;
   /**
    * When 0, the popup goes to the left of the list; any other value puts it to the right.
    */
   int side;

   /**
    * Id 3 sends an action built from the selected item's id and kind, then closes the dialog; a
    * null entry does nothing. Other ids go to the base menu.
    */
   public final void onButtonClick(int id, int arg) {
      switch(id) {
      case 3:
         Item item;
         if((item = (Item)this.items.get(super.selectedIndex)) != null) {
            Network.getInstance().sendItemAction(item.itemId, item.kind);
            Game.closeDialog();
         }
         break;
      default:
         super.onButtonClick(id, arg);
      }

   }

   public final void draw(PaintContext ctx) {
      Game.beginFrame(ctx);
      BaseScreen.fillBox(ctx, this.left - 2, this.top - 2, this.width + 2, this.height + 2, (byte)1, 2);
      ctx.setClip(this.left, this.top, this.width, this.height);
      ctx.translate(0, -super.scroller.position);
      // Only rows near the view are drawn. For example, with position 90, cellSize 30 and height
      // 120, the loop runs from 2 up to 2 + 4 + 2 = 8, so rows 2 to 7. Indexes outside the list
      // are skipped.
      int last = (super.scroller.position / super.cellSize - 1) + this.height / super.cellSize + 2;

      for(int row = super.scroller.position / super.cellSize - 1; row < last; ++row) {
         if(row >= 0 && row < this.items.size()) {
            Item item;
            (item = (Item)this.items.get(row)).drawIconRow(ctx, this.left + super.cellSize / 2, this.top + super.cellSize / 2 + row * super.cellSize, super.cellSize - 3);
            item.drawEnhanced(ctx, this.left + super.cellSize / 2, this.top + super.cellSize / 2 + row * super.cellSize, super.cellSize - 2, 1);
            item.drawOverlays(ctx, this.left + super.cellSize / 2, this.top + super.cellSize / 2 + row * super.cellSize, super.cellSize - 2, 1);
            BaseScreen.drawSlot(ctx, this.left + 1, this.top + 1 + super.cellSize / 2 - super.cellSize / 2 + row * super.cellSize, super.cellSize - 3, super.cellSize - 3);
            // The selected row gets a white inner border and a coloured outer border one pixel
            // outside it.
            if(row == super.selectedIndex) {
               ctx.setColor(-1);
               ctx.drawRect(this.left + 1, this.top + super.cellSize / 2 - super.cellSize / 2 + 1 + row * super.cellSize, super.cellSize - 4, super.cellSize - 4);
               ctx.setColor(-2423758);
               ctx.drawRect(this.left, this.top + super.cellSize / 2 - super.cellSize / 2 + row * super.cellSize, super.cellSize - 2, super.cellSize - 2);
            }
         }
      }

      Game.beginFrame(ctx);
      if(this.selectedItem != null) {
         Actor3.drawPopup(ctx, this.selectedItem, this.detailImage, (byte)0, this.popupX, this.popupY, this.popupWidth, this.popupHeight, false, null, 0);
      }

      // The overlay is skipped while the HUD is paused.
      if(!Game.hud.paused) {
         this.drawOverlay(ctx);
      }

      if(super.buttons != null) {
         for(int i = 0; i < super.buttons.size(); ++i) {
            ActionButton button;
            (button = (ActionButton)super.buttons.get(i)).render(ctx, button.posX, button.posY);
         }

      }
   }

   public final void update() {
      if(super.scroller != null) {
         super.scroller.animate();
      }

      this.handleInput();
      this.handleTouch();
   }

   public final void handleInput() {
      boolean moved = false;
      if(Game.isKeyHeld(1)) {
         --super.selectedIndex;
         Game.clearKey(1);
         moved = true;
      } else if(Game.isKeyHeld(3)) {
         ++super.selectedIndex;
         Game.clearKey(3);
         moved = true;
      }

      if(moved) {
         super.selectedIndex = BaseScreen.clampIndex(super.selectedIndex, this.items.size() - 1, false);
         this.layout();
         // The scroll offset becomes the bottom of the selected row minus half the width. For
         // example, index 4, cell 30 and width 100 give 150 - 50 = 100.
         super.scroller.setOffset((super.selectedIndex + 1) * super.cellSize - this.width / 2);
      }

      super.handleInput();
      this.processInput();
   }

   public final void handleTouch() {
      super.scroller.updateVertical();
      if(Game.isTapInArea(this.left, this.top, this.width, this.height)) {
         int row;
         // Tapping the row that is already selected activates the active control; tapping any
         // other valid row selects it and updates the popup.
         if((row = (Game.touchY - this.top + super.scroller.position) / super.cellSize) == super.selectedIndex) {
            super.activeControl.activate();
         } else if(row >= 0 && row < this.items.size()) {
            super.selectedIndex = row;
            this.layout();
         }

         Game.touchPending = false;
      }

      // A touch that is still pending after the tap check and lies outside the list activates
      // dragTarget.
      if(Game.touchPending && !Game.isTouchInArea(this.left, this.top, this.width, this.height)) {
         super.dragTarget.activate();
      }

   }

   /**
    * The popup centre is two cells plus half the popup width to the right of the list's left edge;
    * when side is 0, it is one cell plus half the popup width plus 2 to the left. The box is then
    * kept 8 pixels inside the screen, and above Game.margin + 8 at the bottom. For example, with a
    * 240-wide screen, a 120 box and centre 210, popupX 150 would reach 270, so it becomes 240 -
    * 120 - 8 = 112.
    */
   public final void layout() {
      if(super.selectedIndex >= 0 && super.selectedIndex < this.items.size()) {
         Item item;
         if((item = (Item)this.items.get(super.selectedIndex)) != null) {
            this.selectedItem = item;
            this.detailImage = Item.compareEnhancements(this.selectedItem);
            ItemPopupMenu menu = this;
            int offsetX = (this.cellSize << 1) + this.popupWidth / 2;
            if(this.side == 0) {
               offsetX = -this.cellSize - this.popupWidth / 2 - 2;
            }

            Item shown = this.selectedItem;
            int anchorX = this.left + offsetX;
            int anchorY = this.top;
            int centerX = anchorX;
            Item sized = shown;
            ItemPopupMenu target = menu;
            int boxWidth = this.popupWidth;
            int boxHeight = target.popupHeight;
            if(sized != null) {
               boxWidth = sized.maxWidth;
               boxHeight = sized.height;
            }

            // keep the popup inside the screen
            target.popupX = centerX - boxWidth / 2;
            if(target.popupX + boxWidth > GameCanvas.screenWidth - 8) {
               target.popupX = GameCanvas.screenWidth - boxWidth - 8;
            }

            // The left clamp runs after the right one, so a box wider than the screen ends up at x
            // = 8.
            if(target.popupX < 8) {
               target.popupX = 8;
            }

            target.popupY = anchorY;
            if(target.popupY + boxHeight > GameCanvas.screenHeight - Game.margin - 8) {
               target.popupY = GameCanvas.screenHeight - Game.margin - boxHeight - 8;
            }

            if(target.popupY < 8) {
               target.popupY = 8;
            }
         }

      } else {
         // An index out of range clears the popup, and draw then skips it.
         this.selectedItem = null;
      }
   }
}
