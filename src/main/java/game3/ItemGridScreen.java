/*
 * Shows a centred four-column grid of entries with a title bar and a footer button, adding a
 * scroller when there are enough rows. In view mode (0) the footer sends a grid action. In select
 * mode (modeSelect) the player picks a cell by keys or touch, and the footer opens a confirmation
 * naming that cell and the target item. Confirming sends the target's uid and tier with the chosen
 * index. setup fills every field that paint, update and the input methods read, so it runs first.
 */
package game3;

import game3.com.silvershield.onepiece.GameMidlet;

public final class ItemGridScreen extends Screen {
   /**
    * Grid entries in row-major order, four per row; index i sits in row i / 4 and column i % 4.
    */
   private Projectile[] items;
   /**
    * Height of the title area; paint and the scroller subtract it, half of it and 10 more to get
    * the grid's visible height.
    */
   private int topPad = 22;
   /**
    * Item the chosen cell applies to; its display name appears in the confirmation, and its uid
    * and tier go into the choice request.
    */
   private Item target;
   private static byte modeView = 0;
   private static byte modeSelect = 1;

   /**
    * Sizes and centres the window from the entry count. Width is 212, capped to the view, and
    * shrinks below four entries (2 entries give 2 * 46 + 28 = 120). Height is one cell per row
    * plus one extra cell, capped at 200: 9 entries give 4 * 46 + 5 = 189, and 13 give 235, cut to
    * 200.
    */
   public final void setup(byte mode, String title, Projectile[] items, byte unusedTier, String buttonText, Item item) {
      this.mode = mode;
      this.items = items;
      this.title = title;
      this.target = item;
      this.cellSize = 46;
      this.topPad = 22;
      this.width = 212;
      if(this.width > GameView.viewWidth) {
         this.width = GameView.viewWidth;
      }

      if(items.length < 4) {
         this.width = items.length * this.cellSize + 24 + 4;
      }

      this.height = (items.length - 1) / 4 + 2;
      this.height = this.height * this.cellSize + 5;
      if(this.height > 200) {
         this.height = 200;
      }

      this.savedWidth = this.width;
      this.left = GameView.halfWidth - this.width / 2;
      this.top = GameView.halfHeight - this.height / 2 - 5;
      // only grids with three or more rows get a scroller
      if(items.length / 4 >= 3) {
         // The test needs at least 12 entries, since 11 / 4 is 2. With 16 entries the height caps
         // at 200, leaving a view of 157 and a last argument of 4 * 46 - 152 = 32.
         int viewHeight = this.height - this.topPad - this.topPad / 2 - 10;
         this.scroller = new DragScroller(this.left, this.topPad + 10, this.width, viewHeight, 0, 0, ((items.length - 1) / 4 + 1) * this.cellSize - (viewHeight - 5), false);
      }

      // The footer carries command 14 with parameter 0, which view mode forwards as the grid
      // action.
      ButtonWidget footer = new ButtonWidget(buttonText, 14, 0, this);
      Engine.add(footer);
      this.actionButton = new ButtonWidget(Strings.backLabel, 10, this);
      // In select mode the back button carries command -1 instead of 10; onCommand handles neither
      // here, so both reach the base class.
      if(mode == modeSelect) {
         this.actionButton = new ButtonWidget(Strings.backLabel, -1, this);
      }

      Engine.add(this.actionButton);
      // Key-driven devices keep the original buttons in firstButton and plainButton and use the
      // soft-key placement returned for the back button.
      if(Game.usesKeys()) {
         this.firstButton = footer;
         this.plainButton = this.actionButton;
         this.actionButton = Widget.placeSoftKey(this.actionButton, 2);
      }

      if(Game.touchMode) {
         this.actionButton.attachIcon(this.left + this.width - 20, this.top + 19, BasePanel.closeIcon, "");
      }

      Widget.placeSoftKey(footer, 0);
      this.lastWidth = this.width;
      // -1 means no cell is selected; in select mode the first key press moves it to 0.
      this.selectedIndex = -1;
   }

   public final void onCommand(int command, int param) {
      switch(command) {
      case 14:
         if(this.mode == 0) {
            Network.getInstance().sendGridAction((byte)param);
         } else if(this.mode == modeSelect) {
            // The index must lie in 0..items.length-1, so the untouched -1 shows the no-selection
            // message instead of the dialog.
            if(this.selectedIndex >= 0 && this.selectedIndex <= this.items.length - 1) {
               String[] text = new String[]{this.items[this.selectedIndex].name, this.target.displayName};
               ObjectList buttons = new ObjectList();
               ButtonWidget w = new ButtonWidget(Strings.confirmLabel, 16, this);
               buttons.add(w);
               Game.showDialog(GameMidlet.formatText(Strings.confirmChoiceFormat, text), buttons, true);
            } else {
               Game.showMessage(Strings.noSelectionMessage);
            }
         }
         break;
      case 16:
         // The dialog closes even when there is no target to send.
         if(this.target != null) {
            Network.getInstance().sendGridChoice(this.target.uid, this.target.tier, (byte)this.selectedIndex);
         }

         Game.closeDialog();
         break;
      default:
         super.onCommand(command, param);
      }

   }

   public final void paint(Graphics g) {
      // The frame is centred using lastWidth, while the contents are placed from left and width.
      drawFrame(g, GameView.halfWidth - this.lastWidth / 2, this.top, this.lastWidth, this.height, 0);
      Game.restoreClip(g);
      int startY = this.top + this.topPad + 10;
      g.setColor(-805042);
      g.fillRoundRect(this.left + 20, this.top + 12, this.width - 40, 16, 4, 4);
      Widget.drawTitle(g, this.title, this.left + this.width / 2, this.top + 15, 2, 6, 5);
      Widget.drawPanel(g, this.left + 10, startY, this.width - 20, this.height - this.topPad - this.topPad / 2 - 10, (byte)0, 4);
      // The clip spans the grid area 4 pixels shorter than the panel; with a scroller, the drawing
      // is then shifted up by its position.
      g.setClip(GameView.halfWidth - this.lastWidth / 2, startY + 2, this.lastWidth, this.height - this.topPad - this.topPad / 2 - 14);
      if(this.scroller != null) {
         g.translate(0, -this.scroller.position);
      }

      // Rows drawn run from position / 46 up to, but not including, (position + 23) / 46 + 4;
      // position 50 draws rows 1 to 4.
      for(int i = 0; i < this.items.length; ++i) {
         // skip rows outside the scrolled view
         if(this.scroller == null || i / 4 >= this.scroller.position / this.cellSize && i / 4 < (this.scroller.position + this.cellSize / 2) / this.cellSize + 4) {
            int screenX = this.left + 14 + this.cellSize / 2 + i % 4 * this.cellSize + 2;
            int screenY = startY + this.cellSize / 2 + i / 4 * this.cellSize + 5;
            Projectile entry = this.items[i];
            int boxStyle = 1;
            int textColor = -8628420;
            // Entries of tier 1, and the selected cell in select mode, get the highlighted box and
            // label colour.
            if(entry.tier == 1 || this.mode == modeSelect && this.selectedIndex == i) {
               boxStyle = 2;
               textColor = -14689466;
            }

            Widget.drawBox(g, screenX - this.cellSize / 2, screenY - this.cellSize / 2, this.cellSize - 4, this.cellSize - 4, boxStyle);
            // Entries with a negative iconId show only the empty box; tier 2 shows an icon frame
            // in place of the quantity.
            if(entry.iconId >= 0) {
               entry.renderAt(g, screenX + 3, screenY - 8);
               if(entry.tier == 2) {
                  Screen.iconSheet.paintFrame(4, screenX - 9, screenY - 8, 0, 3, g);
               } else {
                  Fonts.numberFont.drawString(g, new StringBuffer(String.valueOf(entry.quantity)).toString(), screenX - 13, screenY - 12, 2);
               }

               g.setColor(textColor);
               g.fillRoundRect(screenX - this.cellSize / 2 + 2, screenY + this.cellSize / 2 - 15, this.cellSize - 8, 10, 4, 4);
               Fonts.labelFont.drawString(g, entry.name, screenX - 2, screenY + this.cellSize / 2 - 16, 2);
            }
         }
      }

      Game.restoreClip(g);

      for(int i = 0; i < Engine.size(); ++i) {
         ButtonWidget button;
         (button = (ButtonWidget)Engine.get(i)).draw(g, button.x, button.y);
      }

   }

   /**
    * The scroller steps every frame even while closing; input is read only when not closing, and
    * key handling only on key-driven devices.
    */
   public final void update() {
      if(this.scroller != null) {
         this.scroller.stepScroll();
      }

      if(this.closing) {
         this.finishClose();
      } else {
         this.handleKeys();
         if(Game.usesKeys()) {
            this.handleInput();
         }

         this.checkTouch();
      }
   }

   /**
    * Keys 1 and 3 move the scroller offset by Game.scrollStep. In select mode, keys 0 and 2 move
    * the selection back and forward within the list, and from -1 either key lands on 0.
    * clampSelection runs last.
    */
   public final void handleInput() {
      if(this.scroller != null) {
         if(Game.isKeyPressed(1)) {
            Game.releaseKey(1);
            this.scroller.setOffset(this.scroller.offset - Game.scrollStep);
         } else if(Game.isKeyPressed(3)) {
            Game.releaseKey(3);
            this.scroller.setOffset(this.scroller.offset + Game.scrollStep);
         }
      }

      if(this.mode == modeSelect) {
         if(Game.isKeyPressed(0)) {
            Game.releaseKey(0);
            if(this.selectedIndex > 0) {
               --this.selectedIndex;
            }

            if(this.selectedIndex == -1) {
               this.selectedIndex = 0;
            }
         } else if(Game.isKeyPressed(2)) {
            Game.releaseKey(2);
            if(this.selectedIndex < this.items.length - 1) {
               ++this.selectedIndex;
            }
         }
      }

      this.clampSelection();
   }

   public final void checkTouch() {
      if(this.scroller != null) {
         this.scroller.updateDragX();
      }

      if(this.mode == modeSelect) {
         int startY = this.top + this.topPad + 10;

         // When the pointer falls in more than one box, the later index wins.
         for(int i = 0; i < this.items.length; ++i) {
            // Hit boxes omit the half-cell offset used in paint, so they start at the cell's
            // top-left. They are shifted by the scroll position like the painted cells.
            int itemX = this.left + 14 + i % 4 * this.cellSize + 2;
            int itemY = startY + i / 4 * this.cellSize + 5 - (this.scroller != null ? this.scroller.position : 0);
            if(Game.isPointerIn(itemX, itemY, this.cellSize, this.cellSize)) {
               this.selectedIndex = i;
            }
         }
      }

      super.checkTouch();
   }

   public static void clears() {
      modeView = 0;
      modeSelect = 0;
   }

   static {
      Static.regClass(55);
      cinitclone();
   }

   /**
    * Restores the mode values to 0 for view and 1 for select.
    */
   public static void cinitclone() {
      modeView = 0;
      modeSelect = 1;
   }
}
