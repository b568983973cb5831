/*
 * Shows the quests in GameData.questList as a vertically scrolling list of fixed-height rows. Each
 * row has a kind icon, a title line and a description line. Key presses and taps change the
 * selected index, and selectItem then caches that Quest and restarts the two marquees for its
 * texts. The widget's back button is taken from the selected Quest. Choosing the already selected
 * row by tap, or action 0, opens a Dialog2 for it. layout has to run after the list is filled,
 * because it builds the ScrollDragger whose maximum offset comes from the list size; update then
 * advances scrolling and marquees.
 */
package game4;

public final class CommandSet extends Panel4 {

   private ScrollDragger scroller;
   private Quest selectedItem;
   public static Button sharedPanel;
   private ScrollState nameMarquee;
   private ScrollState priceMarquee;
   private Bar scrollBar;
   private int visibleCount;
   public static boolean ready;


   public static void cinitclone() {
      ready = false;
   }

   public CommandSet(String title) {
      super();
      this.nameMarquee = new ScrollState(0);
      this.priceMarquee = new ScrollState(0);
      this.scrollBar = new Bar();
      this.visibleCount = 0;
      this.title = title;
      this.scroller = new ScrollDragger();
      this.columns = 4;
      this.rowHeight = 32;
      // Large layouts use 36-pixel rows instead of 32.
      if(large) {
         this.rowHeight = 36;
      }

      sharedPanel = new Button(Strings.selectLabel, 0, this);
      // Each marquee view is the row width left of where its text starts: the title starts at gap
      // + 16 + 14, and the description starts 6 pixels further in.
      this.nameMarquee = new ScrollState(this.width - (this.gap + 16 + 14));
      this.priceMarquee = new ScrollState(this.width - (this.gap + 16 + 20));
      // The extra row covers a partly visible row at the bottom; for example, height 160 and
      // rowHeight 32 give 6 rows.
      this.visibleCount = this.height / this.rowHeight + 1;
   }

   public final void layout() {
      // This is the content height plus three gaps of padding, minus the view height. For example,
      // 10 quests, rowHeight 32, height 160 and gap 4 give 320 - 160 + 12 = 172. A zero or
      // negative result means the list fits, and paint then leaves out the scroll bar.
      int maxOffset = GameData.questList.size() * this.rowHeight - this.height + this.gap * 3;
      this.scroller = new ScrollDragger(this.x, this.y, this.width, this.height, 0, 0, maxOffset, true);
      this.scrollBar.setTrack(this.x + this.width + this.gap, this.y + this.gap / 2, this.height - (this.gap << 1), -7967666);
      // Touch mode preselects the first row so that a back button exists at once. Otherwise
      // nothing is selected at -1 until a key moves the cursor, and the first down press lands on
      // row 0.
      if(GameState.isTouchMode()) {
         this.selected = 0;
         if(GameData.questList.size() > 0) {
            this.selectItem(this.selected);
            if(this.selectedItem != null) {
               ((Widget)this).backButton = this.selectedItem.getBackButton();
            }
         } else {
            ((Widget)this).backButton = null;
         }

         ((Widget)this).lastBackButton = ((Widget)this).backButton;
      } else {
         this.selected = -1;
      }

   }

   public final void onAction(int action, int param) {
      switch(action) {
      // Action 0 matches the id given to the select button in the constructor, and it does nothing
      // when there is no selection.
      case 0:
         if(this.selectedItem == null) {
            return;
         }

         this.openItemMenu();
      default:
      }
   }

   public final void paint(ScreenGraphics g) {
      GameState.begin(g);
      Widget.drawFrame(g, this.x, this.y, this.width, this.height - this.gap, (byte)0, 4);
      this.paintFrame(g);
      int top = (this.gap << 1) + 0;
      int left = this.gap + 16;
      // Only rows that can show through the view are drawn. The first row comes from the scroll
      // offset, and rowY is in content coordinates because paintFrame has translated by -offset.
      // For example, offset 70 with rowHeight 32 starts at row 2.
      int first = this.scroller.offset / this.rowHeight;
      int end = first + this.visibleCount;
      int rowY = top + this.rowHeight * first;

      for(int index = first; index < end; ++index) {
         if(index >= 0 && index < GameData.questList.size()) {
            Quest quest = (Quest)GameData.questList.get(index);
            Widget.icons.draw(quest.kind + 1, left + 6, rowY + this.rowHeight / 4, 0, 3, g);
            // Only the selected row scrolls its long texts, and only while the list is at rest.
            if((this.nameMarquee.scrolling || this.priceMarquee.scrolling) && this.selected == index && NavigableScreen.isStateFlagSet((byte)1) && this.scroller.offset == this.scroller.targetOffset) {
               g.setClipRect(left + 14, rowY - 2, this.nameMarquee.viewWidth, this.rowHeight);
               if(quest.kind == 0) {
                  Fonts.titleFont.drawText(g, Strings.unnamed + (quest.type == 0?quest.getTypeName():""), left + 14 - this.nameMarquee.scrollOffset, rowY - 2, 0);
               } else {
                  Fonts.levelFont.drawText(g, quest.title + quest.getTypeName(), left + 14 - this.nameMarquee.scrollOffset, rowY - 2, 0);
               }

               Fonts.detailFont.drawText(g, quest.description, left + 20 - this.priceMarquee.scrollOffset, rowY + GameState.textOffset - 2 - 2, 0);
               // Re-running paintFrame replaces the narrow marquee clip with the list frame before
               // later rows are drawn.
               this.paintFrame(g);
            } else {
               if(quest.kind == 0) {
                  Fonts.titleFont.drawText(g, Strings.unnamed + (quest.type == 0?quest.getTypeName():""), left + 14, rowY - 2, 0);
               } else {
                  Fonts.levelFont.drawText(g, quest.title + quest.getTypeName(), left + 14, rowY - 2, 0);
               }

               Fonts.detailFont.drawText(g, quest.description, left + 20, rowY + GameState.textOffset - 2 - 2, 0);
            }

            if(this.selected == index && NavigableScreen.isStateFlagSet((byte)1)) {
               // The cursor shifts left by 0 to 2 pixels as GameState.frame advances, and the
               // shift changes every second frame.
               g.drawRegion(Widget.cursorImage, 0, 0, 12, 16, 4, left - GameState.frame / 2 % 3, rowY + 4, '\n');
            }
         }

         rowY += this.rowHeight;
      }

      if(NavigableScreen.isStateFlagSet((byte)1)) {
         super.paint(g);
         if(this.scroller.maxOffset > 0) {
            this.scrollBar.paint(g);
         }
      }

   }

   private void paintFrame(ScreenGraphics g) {
      GameState.begin(g);
      g.setClipRect(this.x - 1, this.y + 1, this.width + 2, this.height - 1 - this.gap - 1);
      g.translate(this.x, this.y);
      g.translate(0, -this.scroller.offset);
   }

   public final void update() {
      this.scroller.animateScroll();
      this.scrollBar.setScroll(this.scroller.offset, this.scroller.maxOffset);
      this.nameMarquee.advance();
      // The description marquee only moves after a 10-tick delay. When its offset reaches
      // scrollRange, or whenever it is not scrolling, it falls through to the reset below, which
      // returns it to the start and restarts the delay.
      if(this.priceMarquee.scrolling) {
         ++this.priceMarquee.tick;
         if(this.priceMarquee.tick > 10) {
            this.priceMarquee.scrollOffset += this.priceMarquee.scrollSpeed;
         }

         if(this.priceMarquee.scrollOffset < this.priceMarquee.scrollRange) {
            return;
         }
      }

      this.priceMarquee.scrollOffset = 0;
      this.priceMarquee.tick = 0;
   }

   public final void handleInput() {
      boolean moved = false;
      if(GameState.isPressed(1)) {
         --this.selected;
         GameState.consume(1);
         moved = true;
      } else if(GameState.isPressed(3)) {
         ++this.selected;
         GameState.consume(3);
         moved = true;
      }

      // Left and right presses are consumed here and only set state flag 0, so the list itself
      // does not act on them.
      if(GameState.isPressed(0) || GameState.isPressed(2)) {
         NavigableScreen.setStateFlag((byte)0);
         GameState.consume(0);
         GameState.consume(2);
      }

      if(moved) {
         // The moved index is kept within the list by Widget.clamp before the item is fetched.
         this.selected = Widget.clamp(this.selected, GameData.questList.size() - 1, false);
         this.selectItem(this.selected);
         if(this.selectedItem != null) {
            ((Widget)this).backButton = this.selectedItem.getBackButton();
            ((Widget)this).lastBackButton = ((Widget)this).backButton;
         }

         if(GameState.isTouchMode()) {
            // This centres the selected row; for example, selection 4, rowHeight 32 and height 160
            // give a target of 160 - 80 = 80.
            this.scroller.setTargetOffset((this.selected + 1) * this.rowHeight - this.height / 2);
         }
      }

      super.handleInput();
   }

   public final void handleTouch() {
      this.scroller.updateVerticalDrag();
      if(GameState.pointerPressed && GameData.questList.size() > 0 && GameState.pointerIn(this.x, this.y, this.width, this.height)) {
         // The tap is converted into a content row; for example, a pointer 50 pixels below the top
         // with offset 40 gives 90 / 32 = row 2.
         int contentY = GameState.pointerY - this.y + this.scroller.offset;
         int row = contentY / this.rowHeight;
         if(row >= 0 && row < GameData.questList.size()) {
            // A first tap selects a row, and a second tap on the same row opens its menu.
            if(row == this.selected) {
               this.openItemMenu();
            } else {
               this.selected = row;
            }

            this.selectItem(this.selected);
            ((Widget)this).backButton = this.selectedItem.getBackButton();
         }

         // The press is cleared once the list has handled it, including taps that fell below the
         // last row.
         GameState.pointerPressed = false;
      }

      super.handleTouch();
   }

   private void selectItem(int index) {
      // An out-of-range index yields null from ObjectList.get, which leaves selectedItem null.
      this.selectedItem = (Quest)GameData.questList.get(index);
      if(this.selectedItem != null) {
         String label = this.selectedItem.title + this.selectedItem.getTypeName();
         // Kind 0 quests are labelled with Strings.unnamed, as in paint.
         if(this.selectedItem.kind == 0) {
            label = Strings.unnamed;
         }

         this.nameMarquee.startScroll(label, Fonts.renderer);
         this.priceMarquee.startScroll(this.selectedItem.description, Fonts.descFont);
      }

   }

   private void openItemMenu() {
      Dialog2 dialog = new Dialog2();
      dialog.init(selectedItem, false);
      GameState.open(dialog);
   }

   /**
    * Drops the static button reference and resets the ready flag.
    */
   public static void clears() {
      sharedPanel = null;
      ready = false;
   }

   static {
      Static.regClass(65);
      cinitclone();
   }
}
