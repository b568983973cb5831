/*
 * Shows a scrollable list of archive entries with their icon, name, progress and state, and lets
 * the player claim entries that are ready. `open` takes the caller's list into the shared static
 * `archive` and sizes the panel and scroller. `update` then runs the scroller, taps and keys each
 * frame, and `paint` draws the rows through `drawFrame`'s clip and scroll translation.
 * `refreshItems` rebuilds the button set from the selected row, so the claim button exists only
 * while a claimable row is selected. Claims go to the network either from a tap on a claimable row
 * or from command 13.
 */
package game3;

public final class ArchiveDialog extends Screen {

   private ButtonWidget closeButton;
   /**
    * Shared by every instance and replaced by `open`; `paint`, `handleClick`, `handleInput` and
    * `refreshItems` all index into it, so it must be set before any of them run.
    */
   public static ObjectList archive;


   public final void open(String title, ObjectList items) {
      // Empties whichever list was shown last, then keeps a reference to the caller's list rather
      // than a copy.
      archive.clear();
      archive = items;
      this.width = 260;
      this.height = 180;
      if(this.width > GameView.viewWidth) {
         this.width = GameView.viewWidth;
      }

      if(this.height > GameView.viewHeight - 26) {
         this.height = Game.screenHeight - 26;
      }

      this.left = GameView.viewWidth / 2 - this.width / 2;
      this.top = GameView.viewHeight / 2 - this.height / 2 + 13;
      this.rowHeight = 46;
      this.title = title;
      // Scroll range is the full row height minus the visible band; with 10 items and height 180
      // that is 460 - 120 = 340, and it goes negative when the rows fit.
      this.scroll = new DragScroller(this.left, this.top + 38, this.width, this.height - 38 - 2, 0, 0, items.size() * 46 - (this.height - 40 - 20), false);
      this.closeButton = new ButtonWidget(Strings.labelClaim, 13, this);
      // Command 13 from this button reaches `onCommand`, which claims the selected row.
      this.closeButton = Widget.register(this.closeButton, 0);
      this.cancelButton = new ButtonWidget(Strings.labelClose, -1, this);
      // With keys, the first row starts selected and `refreshItems` decides whether the claim
      // button joins the cancel button. In touch mode the cancel button is placed by hand in the
      // panel's top-right corner instead.
      if(!Game.touchMode) {
         this.selectedIndex = 0;
         this.previousFocus = this.cancelButton;
         this.cancelButton = Widget.register(this.cancelButton, 2);
         this.refreshItems();
      } else {
         if(Game.isScrollable()) {
            this.selectedIndex = 0;
         } else {
            this.selectedIndex = -1;
         }

         this.cancelButton.open(this.left + this.width / 2 + 72, this.top - 14, panel.icon, "");
         if(Widget.titleImage == null) {
            this.cancelButton.y += 19;
         }
      }

      this.focusedButton = this.cancelButton;
      this.widgets.add(this.cancelButton);
   }

   /**
    * Command -1 comes from the cancel button and 13 from the claim button; the row index is cut to
    * a byte for the request.
    */
   public final void onCommand(int command, int arg) {
      switch(command) {
      case -1:
         Game.resetInput();
         return;
      case 13:
         Network.getInstance().sendClaim((byte)this.selectedIndex, (byte)1);
         return;
      default:
      }
   }

   public final void paint(Graphics2 g) {
      Widget.drawPanel(g, this.left, this.top, this.width, this.height, 0);
      if(Widget.titleImage == null) {
         Widget.drawLabel(g, this.title, this.left + this.width / 2, this.top, 2, 0, 8);
      } else {
         Widget.drawLabel(g, this.title, this.left + this.width / 2, this.top - 19, 2, 0, 8);
      }

      // Rows are inset 30 on each side, and `y` is in unscrolled content coordinates because
      // `drawFrame` translates by the scroll offset.
      int x = this.left + 30;
      int y = this.top + 38;
      int w = this.width - 30 * 2;
      this.drawFrame(g);

      ArchiItem item;
      for(int index = 0; index < archive.size(); ++index) {
         g.setColor(-6124184);
         if(this.selectedIndex == index) {
            g.setColor(-4948685);
            g.fillRect(x - 1, y + 5 - 1, w + 2, this.rowHeight - 10 + 2);
            g.setColor(-2044008);
         }

         g.fillRect(x, y + 5, w, this.rowHeight - 10);
         g.drawImage(Widget.slotImage, x + 2 + 16, y + this.rowHeight / 2, 3);
         item = (ArchiItem)archive.get(index);
         short iconId = item.iconId;
         // Locked rows show a fixed icon in place of their own.
         if(item.state == ArchiItem.STATE_LOCKED) {
            iconId = 19;
         }

         Frame frame = Animator.load(iconId, Animator.iconSheet, (short)9000);
         if(frame.image != null) {
            g.drawImage(frame.image, x + 2 + 16, y + this.rowHeight / 2, 3);
         }

         g.setColor(-3561096);
         if(this.selectedIndex == index) {
            g.setColor(-595792);
         }

         g.fillRect(x + 40, y + 5 + 4, w - 44, 12);
         if(item.state == ArchiItem.STATE_LOCKED) {
            Fonts.nameFont.draw(g, Strings.emptyName, x + 42, y + 9, 0);
         } else {
            Fonts.nameFont.draw(g, item.name, x + 42, y + 9, 0);
            Fonts.digitFont.draw(g, (new StringBuffer(String.valueOf(item.progress))).append("/").append(item.goal).toString(), x + w - 6, y + 9, 1);
         }

         // Subtracting the offset turns the row's text line back into screen space, so the
         // description and state tab are drawn only when that line lies inside the visible band.
         if(y + 12 + 12 - this.scroll.offset > this.top + 38 - 2 && y + 12 + 12 - this.scroll.offset < this.top + 38 - 2 + this.height - 70) {
            if(item.cycleTicks > 0 && item.state == 0) {
               g.setClip(x + 40, y + 5 + 12, w - 44, 20);
               // Scrolls the description sideways: with cycleTicks 200 and frameCounter 1050 the
               // text starts at x + 55 - 50 = x + 5, moves left one pixel per frame and jumps back
               // every 200 frames. `drawFrame` then restores the list clip that the strip clip
               // replaced.
               Fonts.digitFont.draw(g, item.description, 15 + x + 40 - Game.frameCounter % item.cycleTicks, y + 12 + 12, 0);
               this.drawFrame(g);
            } else if(item.state == ArchiItem.STATE_CLAIMABLE) {
               g.drawRegion(Widget.tabImage, 0, 0, 28, 15, 0, x + w - 20, y + 30, 3);
               Fonts.captionFont.draw(g, Strings.labelClaim, x + w - 30, y + 25, 1);
            } else if(item.state == ArchiItem.STATE_COLLECTED) {
               g.drawRegion(Widget.tabImage, 0, 15, 28, 15, 0, x + w - 20, y + 30, 3);
               Fonts.smallFont.draw(g, Strings.labelCollected, x + w - 30, y + 25, 1);
            } else if(item.state == ArchiItem.STATE_LOCKED) {
               g.drawRegion(Widget.tabImage, 0, 30, 28, 15, 0, x + w - 20, y + 30, 3);
               Fonts.smallFont.draw(g, Strings.labelLocked, x + w - 30, y + 25, 1);
            } else {
               Fonts.digitFont.draw(g, item.description, x + 40 + 2, y + 12 + 12, 0);
            }
         }

         y += this.rowHeight;
         // Separators go between rows only, not after the last.
         if(index < archive.size() - 1) {
            g.setColor(-2573687);
            g.fillRect(x + 6, y - 1, w - 12, 2);
         }
      }

      // Buttons are drawn after the clip is reset so the list's clip and translation do not cut
      // them.
      Game.resetClip(g);
      if(this.widgets != null) {
         for(int i = 0; i < this.widgets.size(); ++i) {
            ButtonWidget button = (ButtonWidget)this.widgets.get(i);
            button.draw(g, button.x, button.y);
         }

      }
   }

   /**
    * Limits drawing to the list area and shifts it up by the scroll offset; `paint` calls it again
    * after each description strip clip.
    */
   private void drawFrame(Graphics2 g) {
      Game.resetClip(g);
      g.setClip(this.left + 30 - 2, this.top + 38 - 2, this.width - 30 * 2 + 2 * 2, this.height - 60);
      g.translate(0, -this.scroll.offset);
   }

   public final void update() {
      this.scroll.update();
      this.handleClick();
      this.handleInput();
      // In touch mode the highlight lasts only while the finger is down.
      if(Game.touchMode && Game.touchReleased && this.selectedIndex != -1) {
         this.selectedIndex = -1;
      }

   }

   public final void handleClick() {
      this.scroll.handleTouch();
      if(Game.pointerPressed && archive.size() > 0) {
         int x = this.left + 30;
         int y = this.top + 38;
         if(Game.isInside(x, y, this.width - 30 * 2, this.height - 60)) {
            // Maps the pointer to a row, counting the scroll offset: with top 0, pointerY 100 and
            // offset 46 the row is (100 - 38 + 46) / 46 = 2.
            int row = (Game.pointerY - y + this.scroll.offset) / this.rowHeight;
            if(row >= 0 && row < archive.size()) {
               int index = row;
               ArchiItem item = (ArchiItem)archive.get(index);
               // A tap on a claimable row sends the claim at once, without a button press.
               if(item.state == ArchiItem.STATE_CLAIMABLE) {
                  Network.getInstance().sendClaim((byte)index, (byte)1);
               }

               this.selectedIndex = row;
               // While the claim button is shown for a row chosen by keys, the buttons follow
               // the tapped row; where it is not shown (the touch layout) none is added.
               if(this.widgets.indexOf(this.closeButton) >= 0) {
                  this.refreshItems();
               }
            }

            // Taps inside the list are consumed here so `super.handleClick` does not act on them
            // again.
            Game.pointerPressed = false;
         }
      }

      super.handleClick();
   }

   public final void handleInput() {
      boolean moved = false;
      // Key 1 moves the selection back and key 3 forward, and each key is released so one press
      // moves one row.
      if(Game.isKeyDown(1)) {
         --this.selectedIndex;
         Game.releaseKey(1);
         moved = true;
      } else if(Game.isKeyDown(3)) {
         ++this.selectedIndex;
         Game.releaseKey(3);
         moved = true;
      }

      if(moved) {
         this.selectedIndex = Widget.clamp(this.selectedIndex, archive.size() - 1, false);
         this.refreshItems();
         if(Game.isScrollable()) {
            // Centres the selected row: for index 3 and height 180 the offset becomes 4 * 46 - 60
            // = 124.
            this.scroll.setOffset((this.selectedIndex + 1) * this.rowHeight - (this.height - 60) / 2);
         }
      }

      this.updateFocus();
      if(!Game.touchMode) {
         this.handleKeyboard();
      }

   }

   /**
    * Always ends with the cancel button. When the selection is out of range, left and right focus
    * keep their previous values.
    */
   private void refreshItems() {
      this.widgets.clear();
      if(this.selectedIndex >= 0 && this.selectedIndex < archive.size()) {
         ArchiItem item = (ArchiItem)archive.get(this.selectedIndex);
         if(item.state == ArchiItem.STATE_CLAIMABLE) {
            this.leftFocus = this.closeButton;
            this.rightFocus = this.closeButton;
            this.widgets.add(this.closeButton);
         } else {
            this.leftFocus = null;
            this.rightFocus = null;
         }
      }

      this.widgets.add(this.cancelButton);
   }

   public static void clears() {
      archive = null;
   }

   public static void cinitclone() {
      // Initial list used until `open` installs the caller's list.
      archive = new ObjectList("MsgArchiDaily.vecArchi");
   }

   static {
      // Registers the class under id 79, then builds the initial list.
      Static.regClass(79);
      cinitclone();
   }
}
