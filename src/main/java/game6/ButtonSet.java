/*
 * Shows the player's quests as a scrolling list with a selection cursor, and opens a detail dialog
 * for the chosen quest. updateLayout builds the scroller from the list length. handleInput and
 * pollSelection change selectedIndex from keys or pointer and pass it to selectEntry, which stores
 * the quest and restarts both marquees for its text. update animates the scroller and marquees
 * each tick, and paint draws only the rows the scroll position leaves visible. All row data is
 * read live from Player.questList, so indexes are rechecked against its size.
 */
package game6;

public final class ButtonSet extends Actor3 {
	private ScrollController scroller;
	private Quest selected;
	/**
	 * Static and replaced each time a list is built; clears() drops it.
	 */
	public static ActionButton sharedPanel;
	private MarqueeScroller titleMarquee = new MarqueeScroller(0);
	private MarqueeScroller subtitleMarquee = new MarqueeScroller(0);
	private Background highlight = new Background();
	private int visibleCount = 0;
	public static boolean loaded;
	static {
		Static.regClass(65);
		cinitclone();
	}

	public static void cinitclone() {
		loaded = false;
	}

	public ButtonSet(String title) {
      super.title = title;
      this.scroller = new ScrollController();
      super.columns = 4;
      super.itemHeight = 32;
      if(compact) {
    	  super.itemHeight = 36;
      }

      sharedPanel = new ActionButton(Strings.detailLabel, 0, this);
      // The title and subtitle marquees get the row width minus the margin and their text indents,
      // so the subtitle's window is 6 pixels narrower.
      this.titleMarquee = new MarqueeScroller(super.width - (super.margin + 16 + 14));
      this.subtitleMarquee = new MarqueeScroller(super.width - (super.margin + 16 + 20));
      // The extra row covers a partly visible row at the bottom; with height 160 and itemHeight 32
      // this gives 6.
      this.visibleCount = super.height / super.itemHeight + 1;
   }

   public final void updateLayout() {
	  // Content height minus view height plus three margins; 10 quests at 32 with height 160 and
	  // margin 8 gives 320-160+24=184, and a short list gives a negative value.
	  int scrollRange = Player.questList.size() * super.itemHeight - super.height + super.margin * 3;
	  this.scroller = new ScrollController(super.x, super.y, super.width, super.height, 0, 0, scrollRange, true);
      this.highlight.setArea(super.x + super.width + super.margin, super.y + super.margin / 2, super.height - (super.margin << 1), -7967666);
      // In pointer mode the first quest is selected at once and its default button becomes both
      // active and focused; otherwise no row is selected.
      if(Game.isPointerMode()) {
         this.selectedIndex = 0;
         if(Player.questList.size() > 0) {
            this.selectEntry(this.selectedIndex);
            if(this.selected != null) {
               ((BaseScreen) this).activeButton = this.selected.getDefaultButton();
            }
         } else {
            ((BaseScreen) this).activeButton = null;
         }

         ((BaseScreen) this).focusedButton = ((BaseScreen) this).activeButton;
         return;
      }
      this.selectedIndex = -1;
   }

   public final void handleKey(int action, int param) {
      switch(action) {
      // Only action 0 opens the detail, and only when a quest is selected; any other action does
      // nothing.
      case 0:
    	 if(this.selected == null) {
    		 return;
    	 }
    	 this.openDetail();
      default:
      }
   }

   public final void paint(GraphicsContext g) {
      Game.beginPaint(g);
      BaseScreen.drawPanel(g, super.x, super.y, super.width, super.height - super.margin, (byte)0, 4);
      this.paintHighlight(g);
      int top = super.margin << 1;
      int indent = super.margin;
      
      // The first visible row is found from the scroll position; at position 70 and itemHeight 32
      // drawing starts at row 2 with rowY = top+64, in content coordinates because paintHighlight
      // shifted the origin by the scroll position.
      int row = this.scroller.position / super.itemHeight;
      int end = row + this.visibleCount;
      int rowY = top + super.itemHeight * row;

      while(row < end) {
         // The last visible row can lie past the end of the list, so out-of-range rows are
         // skipped.
         if(row >= 0 && row < Player.questList.size()) {
            Quest quest = ((Quest)(Player.questList.get(row)));
            BaseScreen.numberDrawer.drawNumber(((int)quest.category + 1), 6 + (indent + 16), rowY + super.itemHeight / 4, 0, 3, g);
            // Text scrolls only for the selected row in mode 1, once the scroller has settled
            // (position equals offset), and when either text overflows; otherwise both lines are
            // drawn still.
            if(!this.titleMarquee.overflowing && !this.subtitleMarquee.overflowing || this.selectedIndex != row || !BaseScreen2.isMode((byte)1) || this.scroller.position != this.scroller.offset) {
               if(((int)quest.category) == 0) {
                  Fonts.levelFont.drawText(g, Strings.levelPrefix + (quest.type == 0? quest.getTypeName() : ""), 14 + (indent + 16), rowY - 2, 0);
               } else {
                  Fonts.nameFont.drawText(g, quest.summary + quest.getTypeName(), 14 + (indent + 16), rowY - 2, 0);
               }

               Fonts.descFont.drawText(g, quest.notes, 20 + (indent + 16), rowY + Game.rowOffset - 2 - 2, 0);
            } else {
               // The clip is as wide as the title marquee, so the shifted text is cut at the row's
               // text area.
               g.setClip(14 + (indent + 16), rowY - 2, this.titleMarquee.maxWidth, super.itemHeight);
               if(((int)quest.category) == 0) {
                  Fonts.levelFont.drawText(g, Strings.levelPrefix + (quest.type == 0? quest.getTypeName() : ""), 14 + (indent + 16) - this.titleMarquee.scrollOffset, rowY - 2, 0);
               } else {
                  Fonts.nameFont.drawText(g, quest.summary + quest.getTypeName(), 14 + (indent + 16) - this.titleMarquee.scrollOffset, rowY - 2, 0);
               }

               Fonts.descFont.drawText(g, quest.notes, 20 + (indent + 16) - this.subtitleMarquee.scrollOffset, rowY + Game.rowOffset - 2 - 2, 0);
               // Applies the list's clip and origin again after the narrower marquee clip.
               this.paintHighlight(g);
            }

            if(this.selectedIndex == row && BaseScreen2.isMode((byte)1)) {
               // animTick/2%3 makes the cursor bob left by 0 to 2 pixels.
               g.drawRegion(BaseScreen.cursorImage, 0, 0, 12, 16, 4, indent + 16 - Game.animTick / 2 % 3, rowY + 4, 10);
            }
         }

         ++row;
         rowY += super.itemHeight;
      }

      if(BaseScreen2.isMode((byte)1)) {
         super.paint(g);
         // The scroll indicator is drawn only when the list is taller than the view.
         if(this.scroller.maxOffset > 0) {
            this.highlight.draw(g);
         }
      }

   }

   /**
    * Sets the clip to the panel's inner area and moves the origin to the panel corner, shifted up
    * by the scroll position, so rows can be drawn at their content y.
    */
   private void paintHighlight(GraphicsContext g) {
	  Game.beginPaint(g);
      g.setClip(super.x - 1, super.y + 1, super.width + 2, super.height - 1 - super.margin - 1);
      g.translate(super.x, super.y);
      g.translate(0, -this.scroller.position);
   }

   public final void update() {
      this.scroller.animate();
      // The highlight follows the scroller's current position within its maximum offset.
      this.highlight.scrollTo(this.scroller.position, this.scroller.maxOffset);
      this.titleMarquee.tick();
      // the subtitle starts scrolling after a short pause and restarts once it reaches its end
      MarqueeScroller marquee;
      if((marquee = this.subtitleMarquee).overflowing) {
         ++marquee.pauseTimer;
         if(marquee.pauseTimer > 10) {
            marquee.scrollOffset += marquee.scrollSpeed;
         }
         if(marquee.scrollOffset < marquee.scrollTarget) {
            return;
         }
      }
      // Reached when the subtitle fits or has scrolled to its target, so it restarts from the
      // beginning with a fresh pause.
      marquee.scrollOffset = 0;
      marquee.pauseTimer = 0;
   }
   public final void handleInput() {
	   int moved = 0;
      // Keys 1 and 3 move the selection up and down by one; each key is consumed so it acts once.
      if(Game.keyPressed(1)) {
         --this.selectedIndex;
         Game.consumeKey(1);
         moved = 1;
      } else if(Game.keyPressed(3)) {
         ++this.selectedIndex;
         Game.consumeKey(3);
         moved = 1;
      }

      // Keys 0 and 2 switch the screen mode to 0.
      if(Game.keyPressed(0) || Game.keyPressed(2)) {
         BaseScreen2.setMode((byte)0);
         Game.consumeKey(0);
         Game.consumeKey(2);
      }

      if(moved != 0 && Player.questList.size() > 0) {
         // The moved index is clamped to the last quest before it is used.
         this.selectedIndex = BaseScreen.clampIndex(this.selectedIndex, Player.questList.size() - 1, false);
         this.selectEntry(this.selectedIndex);
         if(this.selected != null) {
        	 ((BaseScreen) this).activeButton = this.selected.getDefaultButton();
        	 ((BaseScreen) this).focusedButton = ((BaseScreen) this).activeButton;
         }

         if(Game.isPointerMode()) {
            // Centres the selection in the view; index 4, itemHeight 32 and height 160 give an
            // offset of 160-80=80.
            this.scroller.setOffset((this.selectedIndex + 1) * super.itemHeight - super.height / 2);
         }
      }

      super.handleInput();
   }

   public final void pollSelection() {
      this.scroller.updateVertical();
      if(Game.pointerPressed && Player.questList.size() > 0 && Game.pointerIn(super.x, super.y, super.width, super.height)) {
         int row;
         // Maps the tap to a row through the scroll position; with y 20, margin 8, pointerY 100
         // and position 40 this is (100-20-16+40)/32 = row 3.
         if((row = (Game.pointerY - super.y - (super.margin << 1) + this.scroller.position) / super.itemHeight) >= 0 && row < Player.questList.size()) {
            // A tap on the row that is already selected opens its detail; a tap on any other row
            // only selects it.
            if(row == this.selectedIndex) {
               this.openDetail();
            } else {
               this.selectedIndex = row;
            }

            this.selectEntry(this.selectedIndex);
            ((BaseScreen) this).activeButton = this.selected.getDefaultButton();
         }

         // The press is cleared so the same tap is not handled again.
         Game.pointerPressed = false;
      }

      super.pollSelection();
   }

   /**
    * get returns null for an index outside the list, so selected can become null here.
    */
   private void selectEntry(int index) {
      this.selected = (Quest)Player.questList.get(index);
      if(this.selected != null) {
         String title = this.selected.summary + this.selected.getTypeName();
         // A quest of category 0 shows only the level prefix as its marquee title.
         if(((int)this.selected.category) == 0) {
            title = Strings.levelPrefix;
         }

         this.titleMarquee.startScroll(title, Fonts.TextRenderer);
         // The subtitle is measured with a different font from the title, so each one overflows on
         // its own.
         this.subtitleMarquee.startScroll(this.selected.notes, Fonts.lineFont);
      }
   }

   /**
    * Builds a new dialog for the selected quest on every open and makes it the current screen.
    */
   private void openDetail() {
      Dialog5 dialog;
      (dialog = new Dialog5()).show(this.selected, false);
      Game.showScreen(dialog);
   }

   /**
    * Resets the static state so the next build starts fresh.
    */
   public static void clears() {
      sharedPanel = null;
      loaded = false;
   }
}
