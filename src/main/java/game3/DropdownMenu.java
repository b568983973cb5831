/*
 * Shows a vertical, scrolling column of item cells with a cursor, plus a detail popup for the item
 * under the cursor, and sends an item action to the network when action 3 arrives. Each update
 * steps the scroller, then handleInput moves the cursor by key, then updateChildren handles drags
 * and taps. Both input paths call positionPopup, which stores the selected item, its icon list and
 * a popup position kept inside the view. draw reads that stored state: it paints only the rows
 * near the scroll position, then the popup for selectedItem. The items list, cursor, cellSize,
 * panel bounds and scroller come from Screen and must be set before any of these methods run.
 */
package game3;

public final class DropdownMenu extends Screen {
   ObjectList items;
   private Item selectedItem;
   private ObjectList itemImage;
   private int popupX;
   private int popupY;
   /**
    * Default popup size, used for the horizontal anchor offset and passed to the popup draw call;
    * the screen clamping in positionPopup uses the item's own panel size instead.
    */
   private int popupWidth = 100;
   private int popupHeight = 40;
   /**
    * When 0 the popup is anchored left of the panel; any other value anchors it to the right.
    */
   int side;

   public final void handleAction(int action, int param) {
      Item item;
      switch(action) {
      case 3:
         // Acts only when the list holds a non-null entry at the cursor; the entry's kind and type
         // go to the server.
         if ((item = (Item)this.items.get(this.cursor)) != null) {
            Network.getInstance().sendItemAction(item.kind, item.type);
            Game.clearInput();
         }

         return;
      default:
         // Every other action goes to Screen's handling.
         super.handleAction(action, param);
      }
   }

   public final void draw(Graphics2 g) {
      Game.drawHud(g);
      Widget.drawBox(g, this.panelX - 2, this.panelY - 2, this.panelWidth + 2, this.panelHeight + 2, (byte)1, 2);
      g.setClip(this.panelX, this.panelY, this.panelWidth, this.panelHeight);
      // Rows are drawn at unscrolled positions (panelY + i * cellSize), so shifting up by the
      // scroll position plus the clip shows only the visible slice.
      g.translate(0, -this.scroller.position);
      int first;
      // Example: position 95, cellSize 20, panelHeight 100 gives first = 95/20 - 1 = 3 and last =
      // 3 + 5 + 2 = 10, so rows 3 to 9 are drawn; first is -1 when position < cellSize, which the
      // range check below skips.
      int last = (first = this.scroller.position / this.cellSize - 1) + this.panelHeight / this.cellSize + 2;

      for(int i = first; i < last; ++i) {
         if (i >= 0 && i < this.items.size()) {
            Item item;
            (item = (Item)this.items.get(i)).drawIcon(g, this.panelX + this.cellSize / 2, this.panelY + this.cellSize / 2 + i * this.cellSize, this.cellSize - 3);
            item.drawLevel(g, this.panelX + this.cellSize / 2, this.panelY + this.cellSize / 2 + i * this.cellSize, this.cellSize - 2, 1);
            item.drawIcons(g, this.panelX + this.cellSize / 2, this.panelY + this.cellSize / 2 + i * this.cellSize, this.cellSize - 2, 1);
            Widget.drawSlot(g, this.panelX + 1, this.panelY + 1 + this.cellSize / 2 - this.cellSize / 2 + i * this.cellSize, this.cellSize - 3, this.cellSize - 3);
            // The cursor row gets two outline rectangles, one inset by a pixel.
            if (i == this.cursor) {
               g.setColor(-1);
               g.drawRect(this.panelX + 1, this.panelY + this.cellSize / 2 - this.cellSize / 2 + 1 + i * this.cellSize, this.cellSize - 4, this.cellSize - 4);
               g.setColor(-2423758);
               g.drawRect(this.panelX, this.panelY + this.cellSize / 2 - this.cellSize / 2 + i * this.cellSize, this.cellSize - 2, this.cellSize - 2);
            }
         }
      }

      Game.drawHud(g);
      if (this.selectedItem != null) {
         BasePanel.drawItemPanel(g, this.selectedItem, this.itemImage, (byte)0, this.popupX, this.popupY, this.popupWidth, this.popupHeight, false, null, 0);
      }

      // Child widgets are hidden by the hideHud option, but the buttons below are drawn
      // regardless.
      if (!Game.options.hideHud) {
         this.drawChildren(g);
      }

      if (this.buttons != null) {
         for(int i = 0; i < this.buttons.size(); ++i) {
            ButtonWidget button;
            (button = (ButtonWidget)this.buttons.get(i)).draw(g, button.x, button.y);
         }
      }

   }

   public final void update() {
      if (this.scroller != null) {
         this.scroller.stepScroll();
      }

      // Order matters: the scroll step comes first, then key input, then taps and drags.
      this.handleInput();
      this.updateChildren();
   }

   public final void handleInput() {
      boolean moved = false;
      if (Game.isKeyPressed(1)) {
         --this.cursor;
         Game.consumeKey(1);
         moved = true;
      } else if (Game.isKeyPressed(3)) {
         ++this.cursor;
         Game.consumeKey(3);
         moved = true;
      }

      if (moved) {
         // The cursor is clamped against the last index before the popup is placed and the
         // scroller is moved.
         this.cursor = Widget.clamp(this.cursor, this.items.size() - 1, false);
         this.positionPopup();
         // Example: cursor 4, cellSize 20, panelWidth 60 gives an offset of 5 * 20 - 30 = 70.
         this.scroller.setOffset((this.cursor + 1) * this.cellSize - this.panelWidth / 2);
      }

      // After the cursor keys, Screen's input handling and the default input still run.
      super.handleInput();
      this.handleDefaultInput();
   }

   public final void updateChildren() {
      this.scroller.updateDragX();
      if (Game.isTapInside(this.panelX, this.panelY, this.panelWidth, this.panelHeight)) {
         int row;
         // tapping the selected row activates it, any other row selects it
         if ((row = (Game.pointerY - this.panelY + this.scroller.position) / this.cellSize) == this.cursor) {
            this.activeButton.activate();
         } else if (row >= 0 && row < this.items.size()) {
            this.cursor = row;
            this.positionPopup();
         }

         // The tap is consumed so the outside-panel check below does not also fire.
         Game.tapPending = false;
      }

      // A tap that is still pending and lies outside the panel activates pressedButton.
      if (Game.tapPending && !Game.isInside(this.panelX, this.panelY, this.panelWidth, this.panelHeight)) {
         this.pressedButton.activate();
      }

   }

   public final void positionPopup() {
      if (this.cursor >= 0 && this.cursor < this.items.size()) {
         Item item;
         if ((item = (Item)this.items.get(this.cursor)) != null) {
            this.selectedItem = item;
            this.itemImage = Item.iconOf(this.selectedItem);
            // Example: cellSize 20, popupWidth 100 gives +90 on the right side; side 0 gives -20 -
            // 50 - 2 = -72.
            int offsetX = (this.cellSize << 1) + this.popupWidth / 2;
            if (this.side == 0) {
               offsetX = -this.cellSize - this.popupWidth / 2 - 2;
            }

            Item shown = this.selectedItem;
            int anchorX = this.panelX + offsetX;
            int anchorY = this.panelY;
            int width = this.popupWidth;
            int height = this.popupHeight;
            if (shown != null) {
               width = shown.panelWidth;
               height = shown.panelHeight;
            }

            // keep the popup inside the screen
            this.popupX = anchorX - width / 2;
            // Right edge first, then left: if the popup is wider than the view, the 8-pixel left
            // margin wins. Example: viewWidth 240, width 100, anchorX 220 gives 170, and 270 > 232
            // moves it to 132.
            if (this.popupX + width > GameView.viewWidth - 8) {
               this.popupX = GameView.viewWidth - width - 8;
            }

            if (this.popupX < 8) {
               this.popupX = 8;
            }

            this.popupY = anchorY;
            // The bottom limit also keeps Game.padding clear above the view's lower edge.
            if (this.popupY + height > GameView.viewHeight - Game.padding - 8) {
               this.popupY = GameView.viewHeight - Game.padding - height - 8;
            }

            if (this.popupY < 8) {
               this.popupY = 8;
            }

         }

      } else {
         // Any out-of-range cursor, including every cursor on an empty list, clears the selection
         // so draw shows no popup.
         this.selectedItem = null;
      }
   }
}
