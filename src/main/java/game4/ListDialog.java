/*
 * Shows a centred dialog with a title bar, a scrolling list of Group rows and a set of command
 * buttons; subclasses fill in drawItem, onChoose, onConfirm, onItemClick and layoutButtons. The
 * constructor sizes the dialog to the canvas and creates buttons whose listener is the dialog, so
 * their clicks come back through onCommand. Each frame, handleInput moves button focus and row
 * selection from keys, while handleTouch drives drag scrolling, button updates and row taps. paint
 * draws the parent screen, then the frame, then the rows clipped and shifted by the scroll offset,
 * then the buttons. openFrom lays out the buttons and rebuilds the scroller for the current rows.
 */
package game4;

public class ListDialog extends ItemLayout
{
   public String title = "";
   /**
    * Visible list height: the dialog height minus the title bar, 10 pixels and one button height.
    */
   public int listHeight = 0;
   /**
    * Buttons laid out by layoutItems; key focus moves over these by focusIndex.
    */
   public ObjectList items = new ObjectList();
   public ScrollDragger scroll;
   /**
    * The Group that commands -1, 4, 5 and 6 act on; each of those does nothing while this is null.
    */
   public Group selected;
   public int rowPad = 5;
   /**
    * Index into rows of the highlighted row. refreshScroll sets it to -1 when rows is empty and
    * pointer input is off.
    */
   public int selectedIndex = 0;
   public int focusIndex;
   public ObjectList rows;
   public String message = "";
   public Button firstButton;
   public Button focusButton;
   public Button extraButton;
   public Button thirdButton;
   public Button fifthButton;
   public Button closeButton;
   public Button defaultButton;
   /**
    * Top offset of the clip area used by drawOverlay.
    */
   public int bottomOffset;
   /**
    * When true, paint shows a spinner instead of the rows.
    */
   public boolean showEmpty = false;

   public ListDialog(byte layout, ObjectList list, String message, int width, int height)
   {
      super(layout);

      this.rows = list;
      this.title = Strings.defaultTitle;
      this.message = message;

      // The width is the smaller of the canvas width minus 30 and the requested width; for
      // example, a 240 canvas and a request of 300 give 210. The height is capped so the dialog
      // plus a title bar fits on screen.
      super.itemWidth = GameCanvas.scaledWidth - 30;
      super.extraGap = 34;

      if(super.itemWidth > width) {
         super.itemWidth = width;
      }

      super.itemHeight = height;

      if(super.itemHeight > GameCanvas.scaledHeight - GameState.titleHeight) {
         super.itemHeight = GameCanvas.scaledHeight - GameState.titleHeight;
      }

      super.originX = GameCanvas.halfWidth - super.itemWidth / 2;
      super.originY = GameCanvas.halfHeight - super.itemHeight / 2;
      // For example, height 200 with titleHeight 20 and button height 30 gives 200 - 20 - 10 - 30
      // = 140.
      this.listHeight = super.itemHeight - GameState.titleHeight - 10 - Button.defaultHeight;
      // The button kinds match the onCommand cases: 0 confirms, 2 goes back, -1 sends a request
      // and 100 chooses.
      this.firstButton = new Button(Strings.firstLabel, 0, 0, this);
      this.focusButton = new Button(Strings.focusLabel, 2, 0, this);
      this.closeButton = new Button(Strings.closeLabel, -1, 0, this);
      this.defaultButton = new Button(Strings.defaultLabel, 100, 0, this);
      this.items.clear();
      this.items.add(this.firstButton);
      // With pointer input, the focus button becomes an icon at the right end of the title bar,
      // kept as topButton and drawn separately. Otherwise it joins the key-navigable items.
      if (GameState.inputActive) {
         this.focusButton.place(super.originX + 20 + super.itemWidth - 40, super.originY + GameState.titleHeight / 2 - 2 + 8,
            ActorBase.sprite,"");
         topButton = focusButton;
      } else {
         this.items.add(this.focusButton);
      }

      this.focusIndex = 0;
      this.scroll = new ScrollDragger();
      super.layoutItems(0, this.items);
      // Created after layoutItems, so these buttons are not in items and are not laid out here.
      this.extraButton = new Button(Strings.extraLabel, 4, 0, this);
      this.thirdButton = new Button(Strings.thirdLabel, 5, 0, this);
      this.fifthButton = new Button(Strings.fifthLabel, 6, 0, this);
      pendingFocus = focusButton;
      hoverButton = defaultButton;
      activeButton = firstButton;
   }

   /**
    * Receives the command pair from every button this dialog created. Command 1 and command 100
    * both call onChoose.
    */
   public void onCommand(int command, int param)
   {
      switch(command) {
         case -1: {
            if(this.selected != null) {
               Network.get().sendRequest(this.selected.groupId);
               return;
            }

            break;
         }
         case 0: {
            this.onConfirm();
            
            return;
         }

         case 1: {
            this.onChoose();
            return;
         }
         case 2: {
            // Reopens the parent screen with that screen's own parent as its predecessor; without
            // a parent, it returns to backScreen.
            if(super.parent != null) {
               super.parent.openFrom(((NavigableScreen)super.parent).parent);
               return;
            }
            GameState.backScreen.enter();

            return;
         }
         case 4: {
            if(this.selected != null) {
               GameScreen.openPlayer(this.selected.slot);
               return;
            }

            break;
         }
         case 5: {
            if(this.selected != null) {
            	GameState.confirmDialog.open(this.selected.slot,"","",(byte)0,true);
            	GameState.confirmDialog.openFrom(GameState.backScreen);
            	return;
            }
            break;
         }
         case 6: {
            if(this.selected != null) {
			  Network.get().sendRequest((byte)0, this.selected.groupId);
			  return;
            }

            break;
         }
         case 100: {
            this.onChoose();
            break;
         }
         default:
            break;
      }
   }

   public void layoutScroll()
   {
      // The largest scroll offset is the full row height minus the visible height plus padding at
      // both ends. For example, 10 rows * 34 - 140 + 10 = 210. The value is passed on even when it
      // is negative.
      int offset = this.rows.size() * super.extraGap - this.listHeight + (this.rowPad << 1);
      this.scroll = new ScrollDragger(super.originX, super.originY + GameState.titleHeight, super.itemWidth, this.listHeight, 0, 0, offset, true);
   }


   public final void openFrom(NavigableScreen prev)
   {
      super.openFrom(prev);
      this.layoutButtons();
      this.refreshScroll();
   }

   public void layoutButtons()
   {
   }

   public void paint(ScreenGraphics c)
   {
      // The parent is drawn first so the dialog appears on top of it. When the confirm dialog is
      // the main screen, only the parent is drawn.
      if(super.parent != null) {
         super.parent.paint(c);
      }
      if (GameState.mainScreen == GameState.confirmDialog)
         return;

      GameState.paintOverlay(c);
      this.drawFrame(c);
      // Clips to the list area below the title bar and shifts up by the scroll offset, so rows can
      // be drawn in content coordinates.
      c.setClipRect(super.originX, super.originY + GameState.titleHeight + this.rowPad, super.itemWidth, this.listHeight - this.rowPad);
      c.translate(0, -this.scroll.offset);
      int baseX = super.originX + 30;
      int y = super.originY + GameState.titleHeight + 10;
      if(showEmpty) {
         Sprites.spinnerStrip.draw(GameState.tick / 6 % Sprites.spinnerStrip.frameCount, super.originX + super.itemWidth / 2, y + super.extraGap, 0, 3, c);
      }
      else if(this.rows.size() != 0) {
         // The selection bar appears only during key navigation, or for the few frames after a tap
         // while scrollTimer is positive.
         if(this.selectedIndex >= 0 && (GameState.navigating() || scrollTimer > 0) ) {
            this.drawRow(c, baseX, y - 2, super.itemWidth - 40);
         }

         for(int idx = 0; idx < this.rows.size(); ++idx) {
            this.drawItem(c, (Group)this.rows.get(idx), baseX, y, idx, super.itemWidth - 60);
            y += super.extraGap;
         }
      } else {
         // With no rows, the title text is centred in the dialog instead.
         Fonts.shadowFont.drawText(c, this.title, super.originX + super.itemWidth / 2, super.originY + super.itemHeight / 2, 2);
      }

      GameState.paintOverlay(c);
      int i;
      Button button;
      if(this.items != null) {
         for(i = 0; i < this.items.size(); ++i) {
            button = (Button)this.items.get(i);
            button.draw(c, button.posX, button.posY);
         }
      }

      if(this.topButton != null) {
         this.topButton.draw(c, this.topButton.posX, this.topButton.posY);
      }

   }

   public void drawFrame(ScreenGraphics c)
   {
      drawBackdrop(c, super.originX, super.originY, super.itemWidth, super.itemHeight, super.itemHeight);
      c.setColor(-805042);
      c.fillRoundRect(super.originX + 20, super.originY + GameState.titleHeight / 2 - 2, super.itemWidth - 40, 16, 4, 4);
      Fonts.boldFont.drawText(c, this.message, super.originX + super.itemWidth / 2, super.originY + GameState.titleHeight / 2, 2);
   }
   /**
    * Fills the bar for the selected row 10 pixels left of x; for example, selectedIndex 2 with
    * extraGap 34 puts it 68 below y.
    */
   public void drawRow(ScreenGraphics c, int x, int y, int width)
   {
      x -= 10;
      c.setColor(-4147789);
      c.fillRect(x + this.rowPad / 2, y + this.selectedIndex * super.extraGap, width - this.rowPad / 2, super.extraGap);
   }

   public void drawItem(ScreenGraphics c, Group item, int x, int y, int idx, int width)
   {
   }

   /**
    * Advances the scroll animation, forwards to the parent, and counts scrollTimer down only when
    * no active screen is open and the chat's firstLine flag is false.
    */
   public void onCancel()
   {
      this.scroll.animateScroll();
      if(super.parent != null) {
         super.parent.onCancel();
      }

      if(!GameState.chat.firstLine && GameState.activeScreen==null && scrollTimer > 0) {
         --scrollTimer;
      }

   }
   /**
    * Number of frames the selection bar stays visible after a row tap; handleTouch sets it to 5.
    */
   private int scrollTimer = 0;

   public void handleInput()
   {
      int count;
      int priorFocus;
      if(this.items != null) {
         count = this.items.size();
         // Keys 0 and 2 move focus through the buttons, limited by Widget.clamp at the last index.
         // Hovered flags are rewritten only when focus actually changes.
         if(GameState.navigating() && count > 0) {
            priorFocus = this.focusIndex;
            if(GameState.keyDown(0)) {
               --this.focusIndex;
               GameState.consumeDirection(0);
            } else if(GameState.keyDown(2)) {
               ++this.focusIndex;
               GameState.consumeDirection(2);
            }

            this.focusIndex = Widget.clamp(this.focusIndex, count - 1, false);
            if(priorFocus != this.focusIndex && GameState.navigating()) {
               for(int i = 0; i < count; ++i) {
                  Button button = (Button)this.items.get(i);
                  if(i == this.focusIndex) {
                     button.hovered = true;
                  } else {
                     button.hovered = false;
                  }
               }
            }
         }
      }

      boolean moved = false;
		if (GameState.keyDown(1)) {
		      --this.selectedIndex;
		      GameState.consumeDirection(1);
		      moved = true;
		} else if (GameState.keyDown(3)) {
			++this.selectedIndex;
		      GameState.consumeDirection(3);
		      moved = true;
		}
      if(moved) {
         this.selectedIndex = Widget.clamp(this.selectedIndex, this.rows.size() - 1, false);
         // Centres the selected row in the view; for example, selectedIndex 4 gives 5 * 34 - 140 /
         // 2 = 100.
         this.scroll.setTargetOffset((this.selectedIndex + 1) * super.extraGap - this.listHeight / 2);
      }

      
      // Key 5 clicks the focused button, but only while focusIndex is a valid index into items.
      if(GameState.keys[5]) {
         GameState.consumeKey(5);
         if(this.items != null) {
            if(this.focusIndex < this.items.size()) {
               ((Button)this.items.get(this.focusIndex)).click();
            }
         }
      }

      this.refreshLayout();
   }

   /**
    * Drag scrolling is updated before the buttons and rows read the pointer.
    */
   public void handleTouch()
   {
      this.scroll.updateVerticalDrag();
      super.handleTouch();
      int i;
      if(this.items != null) {
         for(i = 0; i < this.items.size(); ++i) {
            Button button = (Button)this.items.get(i);
            button.update();
         }
      }

      if(GameState.clickPending && this.rows.size() > 0 && GameState.pointerOver(super.originX, super.originY + GameState.titleHeight, super.itemWidth, this.listHeight)) {
         GameState.clickPending = false;
         // Converts the pointer's y position to a row index in content coordinates. For example,
         // pointerY 150 with list top 40 and offset 0 gives (150 - 50) / 34 = 2. A tap in the
         // 10-pixel gap above the first row truncates to row 0.
         if((i = (GameState.pointerY - (super.originY + GameState.titleHeight + 10) + this.scroll.offset) / super.extraGap) >= 0 && i < this.rows.size()) {
				if (doubleClick) {
					 // In double-click mode, a tap within 15 pixels either side of the right edge
					 // of the item area, on any row except the first, calls onItemClick and does
					 // not select the row.
					 if (GameState.pointerX < originX + 30 + (itemWidth - 60) + 15 && GameState.pointerX > originX + 30 + (itemWidth - 60) - 15 && i > 0) {
							onItemClick((Group) rows.get(i));
							return;
					 }
					 selectedIndex = i;
					 onChoose();
					 scrollTimer = 5;
					 return;
				}
				selectedIndex = i;
				onChoose();
				scrollTimer = 5;
         }
      }
   }

   public final void refreshScroll()
   {
      this.layoutScroll();
      // Only without pointer input is selectedIndex kept in range: -1 for an empty list, and 0
      // when it points past the end.
      if(!GameState.inputActive) {
         if(this.rows.size() == 0) {
            this.selectedIndex = -1;
         }

         if(this.selectedIndex >= this.rows.size()) {
            this.selectedIndex = 0;
         }

      }
   }

   public void onChoose()
   {
   }

   public void onConfirm()
   {
   }

	public void onItemClick(Group item) {
	}
	/**
	 * Sets the same clip and scroll shift as paint, but from bottomOffset, so the caller can draw
	 * scrolled content afterwards.
	 */
	public final void drawOverlay(ScreenGraphics c) {
		GameState.paintOverlay(c);
		c.setClipRect(originX, originY + bottomOffset - 1, itemWidth, listHeight - rowPad);
		c.translate(0, -scroll.offset);
	}
	/**
	 * Enables the right-edge tap zone that handleTouch sends to onItemClick.
	 */
	public boolean doubleClick = false;
}
