/*
 * A lazily created singleton window that lists the entries of Player.maxLevelAttributes as
 * scrollable rows, under a header showing the player's gold and Player.lootCount. layoutList must
 * run before update, draw or input, because it builds the ScrollController they read; it also
 * shrinks the window to fit the list. Choosing a row with key 5 or a tap sends a use-item request
 * with that entry's id. The close button refreshes Game.currentAction.
 */
package game6;

public final class ItemListWindow extends BaseScreen2 {
   private int width;
   private int height;
   private int left;
   private int top;
   /**
    * Row pitch in pixels: 24 in touch mode, 20 otherwise.
    */
   private int rowHeight;
   private int selectedIndex;
   private static ItemListWindow instance;
   /**
    * Stays null until layoutList creates it.
    */
   private ScrollController scrollBar;
   private ActionButton closeButton;
   static {
      Static.regClass(20);
      cinitclone();
   }

   public static ItemListWindow getInstance() {
      if(instance == null) {
         instance = new ItemListWindow();
      }

      return instance;
   }

   /**
    * Sizes the window to the screen minus 10 pixels, capped at 180 by 240, and centres it. The
    * close button is placed as a corner icon only in touch mode; otherwise it serves as focus and
    * is drawn by the base overlay.
    */
   public ItemListWindow() {
      this.width = GameCanvas.screenWidth - 10;
      this.height = GameCanvas.screenHeight - 10;
      if(this.width > 180) {
         this.width = 180;
      }

      if(this.height > 240) {
         this.height = 240;
      }

      this.left = GameCanvas.halfWidth - this.width / 2;
      this.top = GameCanvas.halfHeight - this.height / 2;
      this.rowHeight = 24;
      if(!Game.touchMode) {
         this.rowHeight = 20;
      }

      this.closeButton = new ActionButton(Strings.closeLabel, 0, this);
      if(Game.touchMode) {
         this.closeButton.setPlacement(this.left - 14 + this.width, this.top + 14, Actor3.closeIcon, "");
      }

      super.defaultFocus = this.closeButton;
      super.focus = this.closeButton;
   }

   /**
    * Only id 0, the close button, is handled.
    */
   public final void onButtonClick(int id, int arg) {
      if(id == 0) {
         Game.currentAction.refresh();
      }

   }

   public final void layoutList() {
      // Caps the height at the list rows plus two header rows and a quarter row. With 5 entries
      // and 20-pixel rows this gives (5 + 2) * 20 + 5 = 145.
      if(this.height > (Player.maxLevelAttributes.size() + 2) * this.rowHeight + this.rowHeight / 4) {
         this.height = (Player.maxLevelAttributes.size() + 2) * this.rowHeight + this.rowHeight / 4;
      }

      // The scroll range is the full list height minus the area below the 2 * Game.margin header.
      // It is zero or negative when every row fits, which update, handleInput and handleTouch
      // check before scrolling.
      this.scrollBar = new ScrollController(this.left, this.top + (Game.margin << 1), this.width, this.height - (Game.margin << 1), this.rowHeight, Player.maxLevelAttributes.size(), Player.maxLevelAttributes.size() * this.rowHeight - (this.height - (Game.margin << 1)), true);
   }

   public final void draw(PaintContext ctx) {
      if(super.parentScreen != null) {
         super.parentScreen.draw(ctx);
      }

      Game.beginFrame(ctx);
      BaseScreen.drawWindow(ctx, this.left, this.top, this.width, this.height);
      int y = this.top + this.rowHeight;
      int iconHalf = 25;
      // Outside compact mode, the two numbers sit beside arrow icons spaced by half the value
      // icon's width. In compact mode a help line replaces the icons, and the numbers use a fixed
      // 25-pixel half-gap.
      if(!Game.compactMode) {
         iconHalf = BaseScreen.valueIcons.frameWidth / 2;
         BaseScreen.arrowIcons.draw(0, this.left + this.width / 2 - iconHalf - 12, y, 0, 3, ctx);
         BaseScreen.arrowIcons.draw(1, this.left + this.width / 2 + iconHalf + 12, y, 0, 3, ctx);
         BaseScreen.valueIcons.draw(Game.toggleState == 0?0:1, this.left + this.width / 2, y, 0, 3, ctx);
      } else {
         Fonts.TextRenderer.drawText(ctx, Strings.helpText, this.left + this.width / 2, y, 2);
      }

      Fonts.titleFont.drawText(ctx, (new StringBuffer()).append(GameScreen.gameData.gold).toString(), this.left + this.width / 2 - iconHalf - 12 + 1, y - 5, 2);
      Fonts.counterFont.drawText(ctx, (new StringBuffer()).append(Player.lootCount).toString(), this.left + this.width / 2 + iconHalf + 12 + 1, y - 5, 2);
      y += this.rowHeight + this.rowHeight / 4;
      if(Player.maxLevelAttributes != null) {
         // The clip keeps scrolled rows off the header. Rows are shifted up by the scroll position
         // only when maxOffset is non-zero.
         ctx.setClip(this.left, y - this.rowHeight / 4, this.width, this.height - (Game.margin << 1) - this.rowHeight / 4);
         if(this.scrollBar.maxOffset != 0) {
            ctx.translate(0, -this.scrollBar.position);
         }

         int offsetX = 0;
         int offsetY = 0;
         int first;
         // Only rows near the view are drawn: from two rows above the scroll position to one
         // window height plus one row beyond it, clamped to the list. For example, with position
         // 100, rowHeight 20 and height 145, first = 3 and last = 7 + 1 + 3 = 11.
         if((first = this.scrollBar.position / this.rowHeight - 2) < 0) {
            first = 0;
         }

         int last;
         if((last = this.height / this.rowHeight + 1 + first) >= Player.maxLevelAttributes.size()) {
            last = Player.maxLevelAttributes.size();
         }

         // y skips past the rows that are not drawn, so each drawn row keeps its place in the
         // shifted space.
         y += first * this.rowHeight;
         for(int row = first; row < last; ++row) {
            ItemSize entry = (ItemSize)Player.maxLevelAttributes.get(row);
            Fonts.TextRenderer.drawText(ctx, (new StringBuffer()).append(Item.itemTemplates[entry.id].extraSlots).append(": ").toString(), this.left + 80, y - 4, 1);
            boolean highlighted = false;
            // A row is highlighted only while select is held on it.
            if(row == this.selectedIndex && Game.isSelectDown()) {
               highlighted = true;
            }

            ClientState.drawItemRow(ctx, this.left + 80, y - 4, this.width - 90, entry.width, entry.height, highlighted);
            y += this.rowHeight;
         }
      }

      Game.beginFrame(ctx);
      if(!Game.compactMode && BaseScreen.frameIcons != null) {
         ctx.drawImage(BaseScreen.frameIcons[8], this.left + this.width - 36, this.top + this.height - 36, 0);
      }

      if(Game.touchMode) {
         this.closeButton.render(ctx, this.closeButton.posX, this.closeButton.posY);
      } else {
         super.drawOverlay(ctx);
      }
   }

   /**
    * The scroll animation runs only when the list is longer than the window.
    */
   public final void update() {
      if(this.scrollBar.maxOffset > 0) {
         this.scrollBar.animate();
      }

      if(super.parentScreen != null) {
         super.parentScreen.update();
      }

   }

   /**
    * Keys 1 and 3 move the selection up and down. After a move, the index is clamped and, if the
    * list scrolls, the row is centred by setting the offset to its top minus half the scroll
    * height. Key 5 sends the selected entry, and selectItem ignores an index out of range.
    */
   public final void handleInput() {
      boolean moved = false;
      if(Game.isKeyHeld(1)) {
         --this.selectedIndex;
         Game.clearKey(1);
         moved = true;
      } else if(Game.isKeyHeld(3)) {
         ++this.selectedIndex;
         Game.clearKey(3);
         moved = true;
      } else if(Game.keyHeld[5]) {
         Game.consumeKey(5);
         selectItem(this.selectedIndex);
      }

      if(moved) {
         this.selectedIndex = BaseScreen.clampIndex(this.selectedIndex, Player.maxLevelAttributes.size() - 1, false);
         if(this.scrollBar.maxOffset > 0) {
            this.scrollBar.setOffset(this.selectedIndex * this.rowHeight - this.scrollBar.height / 2);
         }
      }

      super.handleInput();
   }

   public final void handleTouch() {
      if(this.scrollBar.maxOffset > 0) {
         this.scrollBar.updateVertical();
      }

      super.handleTouch();
      if(Game.touchPending) {
         // Touch rows start one and a half rows below the window top. For example, with top 40 and
         // rowHeight 24, listTop is 76, and an unscrolled tap at y 130 gives row (130 - 76) / 24 =
         // 2. Because integer division truncates toward zero, a tap up to one row above listTop
         // also gives row 0.
         int listTop = this.top + (this.rowHeight << 1) - this.rowHeight / 2;
         if(Game.isTouchInArea(this.left, this.top, this.width, this.height)) {
            int row;
            if((row = (Game.touchY - (listTop - this.scrollBar.position)) / this.rowHeight) >= 0 && row < Player.maxLevelAttributes.size()) {
               this.selectedIndex = row;
               // The tap sends a request only while lootCount is above zero; otherwise it just
               // moves the highlight.
               if(Player.lootCount > 0) {
                  selectItem(this.selectedIndex);
               }
            }

            // A tap anywhere inside the window is consumed, even away from the rows.
            Game.touchPending = false;
         }
      }

   }

   /**
    * Sends use-item action 0 with the entry's id cast to short.
    */
   private static void selectItem(int index) {
      if(index >= 0 && index < Player.maxLevelAttributes.size()) {
         ItemSize entry = (ItemSize)Player.maxLevelAttributes.get(index);
         Network.getInstance().sendUseItem((byte)0, (short)entry.id);
      }
   }

   public static void cinitclone() {
   }

   /**
    * Drops the singleton, so getInstance builds a new one that re-reads the screen size and touch
    * mode.
    */
   public static void clears() {
      instance = null;
   }
}
