/*
 * Singleton popup that lists the entries of Player.maxLevelAttributes as labelled bars inside a
 * window sized to the view, with a selection driven by keys or taps that sends the chosen entry's
 * count to the network. The constructor fixes the window size and position. layoutList must run
 * before draw, update, handleInput or updateChildren, because they dereference itemList and only
 * layoutList creates it. draw paints the parent screen first, then the header, then only the rows
 * that can be visible through a clip and the scroller's translation, while update forwards to the
 * parent so it keeps running underneath.
 */
package game3;

public final class ItemListDialog extends BaseScreen {
   /**
    * Starts as the view size minus 10 in each direction; the constructor caps it at 180 by 240.
    */
   private int listX = GameView.viewWidth - 10;
   private int listY = GameView.viewHeight - 10;
   /**
    * Created lazily by getInstance and dropped by clears.
    */
   private static ItemListDialog instance;
   private DragScroller itemList;
   private ButtonWidget closeButton;
   private int boxX;
   private int boxY;
   private int rowHeight;
   private int selectedIndex;

   public static ItemListDialog getInstance() {
      if (instance == null) {
         instance = new ItemListDialog();
      }

      return instance;
   }

   public ItemListDialog() {
      // Example: viewWidth 320 gives 310, which is capped to 180.
      if (this.listX > 180) {
         this.listX = 180;
      }

      if (this.listY > 240) {
         this.listY = 240;
      }

      // Centres the window in the view.
      this.boxX = GameView.halfWidth - this.listX / 2;
      this.boxY = GameView.halfHeight - this.listY / 2;
      this.rowHeight = 24;
      if (!Game.touchMode) {
         this.rowHeight = 20;
      }

      this.closeButton = new ButtonWidget(Strings.closeLabel, 0, this);
      if (Game.touchMode) {
         // In touch mode the close button becomes an icon near the window's top-right corner.
         this.closeButton.setPositionAndText(this.boxX - 14 + this.listX, this.boxY + 14, BasePanel.closeIcon, "");
      }

      this.defaultFocus = this.closeButton;
      this.secondFocus = this.closeButton;
   }

   public final void handleAction(int action, int param) {
      switch(action) {
      case 0:
         // Action 0 is the close button's id; it shows Game.nextState, and the fall-through into
         // the empty default does nothing more.
         Game.nextState.show();
      default:
      }
   }

   public final void layoutList() {
      // Shrinks the height to the entries plus two rows and a quarter. Example: 5 entries at 24
      // gives 7 * 24 + 6 = 174 < 240, so listY becomes 174; the height is never enlarged again.
      if (this.listY > (Player.maxLevelAttributes.size() + 2) * this.rowHeight + this.rowHeight / 4) {
         this.listY = (Player.maxLevelAttributes.size() + 2) * this.rowHeight + this.rowHeight / 4;
      }

      // The viewport is listY minus twice the padding. Max offset is the content height minus
      // that, which is zero or negative when everything fits; the rest of the class scrolls only
      // when it is positive. Example: 5 * 24 = 120 against 174 - 20 = 154 gives -34.
      this.itemList = new DragScroller(this.boxX, this.boxY + (Game.padding << 1), this.listX, this.listY - (Game.padding << 1), this.rowHeight, Player.maxLevelAttributes.size(), Player.maxLevelAttributes.size() * this.rowHeight - (this.listY - (Game.padding << 1)), true);
   }

   public final void draw(Graphics2 g) {
      if (this.parentScreen != null) {
         this.parentScreen.draw(g);
      }

      Game.drawHud(g);
      Widget.drawWindow(g, this.boxX, this.boxY, this.listX, this.listY);
      int y = this.boxY + this.rowHeight;
      int arrowOffset = 25;
      // The graphical header puts arrows on either side of a sprite whose frame follows pageIndex
      // and sets arrowOffset to half the sprite width; text mode keeps 25 for placing the class
      // and gold labels.
      if (!Game.textMode) {
         arrowOffset = Widget.arrowSprite.width / 2;
         Widget.navArrows.draw(0, this.boxX + this.listX / 2 - arrowOffset - 12, y, 0, 3, g);
         Widget.navArrows.draw(1, this.boxX + this.listX / 2 + arrowOffset + 12, y, 0, 3, g);
         Widget.arrowSprite.draw(Game.pageIndex == 0 ? 0 : 1, this.boxX + this.listX / 2, y, 0, 3, g);
      } else {
         Fonts.TextRenderer.drawText(g, Strings.listTitle, this.boxX + this.listX / 2, y, 2);
      }

      Fonts.labelFont.drawText(g, GameWorldScreen.hero.classText + "", this.boxX + this.listX / 2 - arrowOffset - 12 + 1, y - 5, 2);
      Fonts.numberFont.drawText(g, Player.gold + "", this.boxX + this.listX / 2 + arrowOffset + 12 + 1, y - 5, 2);
      int rowY = y + (this.rowHeight + this.rowHeight / 4);
      if (Player.maxLevelAttributes != null) {
         g.setClip(this.boxX, rowY - this.rowHeight / 4, this.listX, this.listY - (Game.padding << 1) - this.rowHeight / 4);
         if (this.itemList.maxOffset != 0) {
            g.translate(0, -this.itemList.position);
         }

         int offsetX = 0;
         int offsetY = 0;
         // only the rows that can be visible are drawn
         int first;
         // Example: position 60 and rowHeight 24 give 2 - 2 = 0; listY 174 gives last = 7 + 1 + 0
         // = 8, capped to the list size.
         if ((first = this.itemList.position / this.rowHeight - 2) < 0) {
            first = 0;
         }

         int last;
         if ((last = this.listY / this.rowHeight + 1 + first) >= Player.maxLevelAttributes.size()) {
            last = Player.maxLevelAttributes.size();
         }

         // Moves rowY down to the first row that is drawn.
         rowY += first * this.rowHeight;
         for(int i = first; i < last; ++i) {
            ListEntry entry = (ListEntry)Player.maxLevelAttributes.get(i);
            // The entry's count indexes Item.itemTypes for the label; its width and height feed
            // the bar.
            Fonts.TextRenderer.drawText(g, Item.itemTypes[entry.count].name + ": ", this.boxX + 80, rowY - 4, 1);
            boolean selected = false;
            // The selected row is highlighted only while select is held.
            if (i == this.selectedIndex && Game.isSelectPressed()) {
               selected = true;
            }

            Images.drawBar(g, this.boxX + 80, rowY - 4, this.listX - 90, entry.width, entry.height, selected);
            rowY += this.rowHeight;
         }
      }

      Game.drawHud(g);
      if (!Game.textMode && Widget.closeIcons != null) {
         g.drawImage(Widget.closeIcons[8], this.boxX + this.listX - 36, this.boxY + this.listY - 36, 0);
      }

      if (Game.touchMode) {
         this.closeButton.draw(g, this.closeButton.x, this.closeButton.y);
      } else {
         super.drawChildren(g);
      }

   }

   public final void update() {
      // The scroll animation runs only when the list overflows its viewport.
      if (this.itemList.maxOffset > 0) {
         this.itemList.stepScroll();
      }

      if (this.parentScreen != null) {
         this.parentScreen.update();
      }

   }

   public final void handleInput() {
      boolean moved = false;
      if (Game.isKeyPressed(1)) {
         --this.selectedIndex;
         Game.consumeKey(1);
         moved = true;
      } else if (Game.isKeyPressed(3)) {
         ++this.selectedIndex;
         Game.consumeKey(3);
         moved = true;
      } else if (Game.keyPressed[5]) {
         Game.consumeAction(5);
         // The select action sends the current index; selectItem ignores an index out of range.
         selectItem(this.selectedIndex);
      }

      if (moved) {
         // Clamped, then centred in the viewport. Example: index 6, rowHeight 24, viewport 154
         // gives 144 - 77 = 67.
         this.selectedIndex = Widget.clamp(this.selectedIndex, Player.maxLevelAttributes.size() - 1, false);
         if (this.itemList.maxOffset > 0) {
            this.itemList.setOffset(this.selectedIndex * this.rowHeight - this.itemList.height / 2);
         }
      }

      super.handleInput();
   }

   public final void updateChildren() {
      if (this.itemList.maxOffset > 0) {
         this.itemList.updateDragX();
      }

      super.updateChildren();
      if (Game.tapPending) {
         // Example: boxY 33, rowHeight 24 gives listTop 69; pointerY 120 at position 0 gives row
         // 51 / 24 = 2. Integer division truncates toward zero, so a tap up to 23 pixels above
         // listTop still gives row 0.
         int listTop = this.boxY + (this.rowHeight << 1) - this.rowHeight / 2;
         if (Game.isInside(this.boxX, this.boxY, this.listX, this.listY)) {
            int row;
            if ((row = (Game.pointerY - (listTop - this.itemList.position)) / this.rowHeight) >= 0 && row < Player.maxLevelAttributes.size()) {
               this.selectedIndex = row;
               // A tapped row is sent only when gold is positive; the key path does not check
               // gold.
               if (Player.gold > 0) {
                  selectItem(this.selectedIndex);
               }
            }

            // A tap inside the window is consumed even when it hits no row.
            Game.tapPending = false;
         }
      }

   }

   private static void selectItem(int index) {
      // The range guard makes out-of-range indexes a no-op; the entry's count is sent narrowed to
      // a short.
      if (index >= 0 && index < Player.maxLevelAttributes.size()) {
         ListEntry entry = (ListEntry)Player.maxLevelAttributes.get(index);
         Network.getInstance().sendSelectItem((byte)0, (short)entry.count);
      }

   }

   static {
      Static.regClass(20);
      cinitclone();
   }

   public static void cinitclone() {
   }

   /**
    * The next getInstance builds a fresh dialog.
    */
   public static void clears() {
      ItemListDialog.instance = null;
   }

}
