/*
 * A centred list window drawn on top of its parent screen: the constructor sizes and centres the
 * frame, builds the footer widgets and makes this screen their event handler, so their activations
 * come back through onCommand. refreshLayout, which enterFrom runs after onShown, rebuilds the
 * DragScroller from the row count and keeps selectedRow in range. Each frame drawScreen paints the
 * parent, the header, the scrolled and clipped rows, then the buttons. handleInput moves the
 * button and row selection from keys, and handleRelease passes a tap to the scroller and widgets
 * before hit-testing rows. Subclasses fill in drawItem, onSelect, onBack, onItemSelected and
 * onShown.
 */
package game9;

public class ListScreen extends ItemLayout
{
   public String title = "";

   /**
    * total height of list, inc. item title
    */
   public int listHeight = 0;
   public ObjectList buttons = new ObjectList();

   public int selectedButton;
   /**
    * rows shown in the list
    */
   public ObjectList items;
   public DragScroller scrollBar;
   public Item3 selectedItem;
   private int scrollTimer = 0;
   /**
    * text drawn in the header
    */
   public String subtitle = "";
   public int rowInset = 5;
   public int footerY;

   public boolean busy = false;
   /**
    * label of the LEFT button in footer
    */
   public Widget leftButton;
   public Widget confirmButton;
   public Widget extraButton;
   public Widget deleteButton;
   public Widget rightButton;
   public Widget cancelButton;
   public Widget closeButton;

   public int selectedRow = 0;
   /**
    * when set, a tap at the right edge of a row calls onItemSelected
    */
   public boolean confirmOnTap = false;

   /**
    * The title argument becomes the header subtitle, while title holds the empty label drawn when
    * there are no rows. Example: screenWidth 240 and width 300 give 210; a smaller requested width
    * is kept as is.
    */
   public ListScreen(byte style, ObjectList lst, String title, int width, int height)
   {
      super(style);
      this.items = lst;
      this.title = Strings.emptyLabel;
      this.subtitle = title;

      this.width = GameCanvas.screenWidth - 30;
      this.padding = 34;

      if (this.width > width)
      {
         this.width = width;
      }

      this.height = height;
      // Height is capped at the screen height minus the header, and both origins then centre the
      // frame on screen.
      if (this.height > (GameCanvas.screenHeight - GameState.headerHeight))
      {
         this.height = (GameCanvas.screenHeight - GameState.headerHeight);
      }

      this.originX = GameCanvas.halfWidth - this.width / 2;
      this.originY = GameCanvas.halfHeight - this.height / 2;

      // Space left for rows after the header, a 10 px gap and one button row; height 300, header
      // 40, baseH 30 give 220.
      this.listHeight = this.height - GameState.headerHeight
         - 10 - Widget.baseH;

      // The action IDs pick branches in onCommand: 0 calls onBack, 2 returns to the parent, -1
      // sends an action for the selected item, and 100 calls onSelect.
      this.leftButton = new Widget(Strings.leftLabel, 0, 0, this);
      this.confirmButton = new Widget(Strings.confirmLabel, 2, 0, this);
      this.cancelButton = new Widget(Strings.cancelLabel, -1, 0, this);
      this.closeButton = new Widget(Strings.closeLabel, 100, 0, this);

      this.buttons.clear();
      this.buttons.add(leftButton);

      // Move action button 2 to the header
      if (GameState.touchMode)
      {
         // Puts the confirm widget 20 px inside the right edge of the frame, on the subtitle bar's
         // top line (headerHeight/2 - 2) plus 8; in key mode it joins the footer buttons instead.
         this.confirmButton.setPlacement(
            this.originX + 20 + this.width - 40,
            this.originY + GameState.headerHeight / 2 - 2 + 8,
            Colors.actionSprite,
            "");

         this.headerButton = this.confirmButton;
      }
      else
      {
         this.buttons.add(confirmButton);
      }

      this.selectedButton = 0;
      // Placeholder so drawScreen, onUpdate and handleRelease can read scrollBar before layoutList
      // replaces it with real bounds.
      scrollBar = new DragScroller();
      layoutSpaced(0, buttons);

      // Built but not added to buttons; their IDs 4, 5 and 6 select the details, input-screen and
      // typed-action branches of onCommand.
      this.extraButton = new Widget(Strings.extraLabel, 4, 0, this);
      this.deleteButton = new Widget(Strings.deleteLabel, 5, 0, this);
      this.rightButton = new Widget (Strings.rightLabel, 6, 0, this);

      this.confirmCommand = this.confirmButton;
      this.closeCommand = this.closeButton;
      this.leftCommand = this.leftButton;
   }

   /**
    * Receives actions from widgets whose eventWindow is this screen. Each branch that uses
    * selectedItem does nothing when it is null, and unlisted IDs are ignored.
    */
   public void onCommand(int actionID, int param)
   {
      switch (actionID)
      {
         case -1: if (selectedItem != null)
                  {
                     Network.getInstance().sendAction(selectedItem.id);
                  }
                  break;

         case 0: onBack();
                 break;

         case 1: onSelect();
                 break;

         case 2: if (parentScreen != null)
                 {
                    // Enters the parent with the parent's own parent as its source, so returning
                    // goes back one level; with no parent the main screen is shown.
                    parentScreen.enterFrom(((BaseScreen) parentScreen).parentScreen);
                 }
                 else
                 {
                    GameState.mainScreen.show();
                 }
                 break;

         case 4: if (selectedItem != null)
                 {
                    GameScreen.showDetails(selectedItem.name);
                 }
                 break;

         case 5: if (selectedItem != null)
                 {
                    GameState.inputScreen.setup(selectedItem.name, "", "", (byte) 0, true);
                    GameState.inputScreen.enterFrom(GameState.mainScreen);
                 }
                 break;

         case 6: if (selectedItem != null)
                 {
                    Network.getInstance().sendTypedAction((byte) 0, selectedItem.id);
                 }
                 break;

         case 100: onSelect();
                   break;
      }
   }

   /**
    * place list into frame
    */
   public void layoutList()
   {
      // Scroll range is the row overflow plus the inset at both ends: 10 rows of 34 px, listHeight
      // 220 and rowInset 5 give 340 - 220 + 10 = 130. A list that fits gives a negative value,
      // e.g. 3 rows give -108.
      int pageHeight = this.items.size() * this.padding
         - this.listHeight + (this.rowInset << 1);
      this.scrollBar = new DragScroller
         (this.originX, this.originY + GameState.headerHeight, this.width, this.listHeight,
          0, 0, pageHeight, true);
   }

   public final void enterFrom(BaseScreen source)
   {
      // onShown runs before refreshLayout, so rows a subclass adds there are counted in the
      // scroller and in the selectedRow check.
      super.enterFrom(source);
      this.onShown();
      refreshLayout();
   }

   public void onShown()
   {
   }

   public void drawScreen(Painter painter)
   {
      // The parent is painted first, so this list looks like a window over it; when the input
      // screen is current, nothing of this list is drawn over the parent.
      if (this.parentScreen != null)
      {
         // previous screen draws underneath
         this.parentScreen.drawScreen(painter);
      }

      // Abort when showing a modal window on top
      if (GameState.currentScreen == GameState.inputScreen)
      {
         return;
      }

      // Clears any clip the parent left before drawing the frame.
      GameState.resetClip(painter);

      drawHeader(painter);

      // Clips to the row area below the header and shifts drawing up by the scroll offset, so rows
      // are drawn at their unscrolled positions.
      painter.setClip(
         this.originX, this.originY + GameState.headerHeight + rowInset,
         this.width, this.listHeight - rowInset);
      painter.translate(0, -this.scrollBar.offset);

      // Rows start 30 px in from the frame and 10 px below the header, one every padding pixels.
      int x = originX + 30;
      int y = originY + GameState.headerHeight + 10;

      if (this.busy)
      {
         // Busy state shows a spinner one row down whose frame advances every 6 ticks; an empty
         // list shows title centred in the frame.
         ActionMenu2.loadingSprite.drawFrame(
            GameState.ticks / 6 % ActionMenu2.loadingSprite.frameCount,
            this.originX + this.width / 2, y + this.padding, 0, 3, painter);
      }
      else if (items.size() == 0)
      {
         Fonts.medium.drawString(painter, this.title, this.originX + this.width / 2, this.originY + this.height / 2, 2);
      }
      else
      {
         // The bar shows in key mode, or for the 5 updates after a tap sets scrollTimer.
         if ((this.selectedRow >= 0)
           && (GameState.isKeyMode() || this.scrollTimer > 0))
         {
            drawSelectionBar(
               painter, x, y - 2, this.width - 40);
         }

         for (int i = 0; i < items.size(); i++)
         {
            drawItem(painter, (Item3) items.get(i), x, y, i, this.width - 60);
            y += this.padding;
         }
      }

      // Clip is cleared again so the buttons are drawn outside the scrolled row area.
      GameState.resetClip(painter);

      if (this.buttons != null)
      {
         for (int i = 0; i < buttons.size(); i++)
         {
            Widget curr = (Widget) buttons.get(i);
            curr.draw(painter, curr.x, curr.y);
         }
      }

      if (this.headerButton != null)
      {
         this.headerButton.draw(painter, this.headerButton.x, this.headerButton.y);
      }
   }

   /**
    * Draws the frame and the subtitle bar
    */
   public void drawHeader(Painter painter)
   {
      drawFrame(painter, this.originX, this.originY,
         this.width, this.height, this.height);

      painter.setColor(-805042);
      // Subtitle bar: 16 px high, 20 px in from each side, with the subtitle centred at half the
      // header height.
      painter.fillRoundRect(
         this.originX + 20, this.originY + GameState.headerHeight / 2 - 2,
         this.width - 40, 16, 4, 4);

      Fonts.big.drawString(painter, subtitle,
         this.originX+ this.width/2, this.originY + GameState.headerHeight/2,
         2);
   }

   public void drawSelectionBar(Painter painter, int offsetX, int offsetY, int width)
   {
      // The bar begins 10 px left of the row x plus half the inset (2 px for inset 5), one row
      // down per selectedRow: row x originX + 30 gives originX + 22.
      offsetX -= 10;
      painter.setColor(-4147789);
      painter.fillRect(offsetX + rowInset / 2,
                     offsetY + (this.selectedRow * padding),
                     width - rowInset / 2,
                     padding);
   }

   /**
    * Empty hook; subclasses paint one row at the given position, with width being the frame width
    * minus 60.
    */
   public void drawItem(Painter painter, Item3 item, int offsetX, int offsetY, int row, int width)
   {
   }

   public void onUpdate()
   {
      // The parent keeps updating while this list covers it.
      this.scrollBar.animate();

      if (this.parentScreen != null)
      {
         this.parentScreen.onUpdate();
      }

      // scrollTimer counts down only while the HUD is collapsed and no dialog is open, so the tap
      // highlight stays up under them.
      if (!GameState.hud.expanded
         && GameState.activeDialog == null
         && this.scrollTimer > 0)
      {
         this.scrollTimer--;
      }
   }

   public void handleInput()
   {
      if (this.buttons != null)
      {
         int buttonCount = buttons.size();

         // Keys 0 and 2 move the button selection, which is clamped to the button count; highlight
         // flags are rewritten only when the selection changes.
         if (GameState.isKeyMode()
            && buttonCount > 0)
         {
            int oldButton = this.selectedButton;

            if (GameState.isKeyDown(0))
            {
               this.selectedButton--;
               GameState.consumeKey(0);
            }
            else if (GameState.isKeyDown(2))
            {
               this.selectedButton++;
               GameState.consumeKey(2);
            }

            // clamp selected button ID to the available range
            this.selectedButton = BaseHandler.clamp(this.selectedButton, (buttonCount - 1), false);

            if ((oldButton != this.selectedButton) && GameState.isKeyMode())
            {
               for (int i = 0; i < buttonCount; i++)
               {
                  Widget curr = (Widget) buttons.get(i);

                  if (i == this.selectedButton)
                  {
                     curr.highlighted = true;
                  }
                  else
                  {
                     curr.highlighted = false;
                  }
               }
            }
         }
      }

      // Keys 1 and 3 move the row selection; after the clamp the scroller centres the row: row 5,
      // padding 34, listHeight 220 give 6 * 34 - 110 = 94.
      boolean scroll = false;
      if (GameState.isKeyDown(1))
      {
         this.selectedRow--;
         GameState.consumeKey(1);
         scroll = true;
      }
      else if (GameState.isKeyDown(3))
      {
         this.selectedRow++;
         GameState.consumeKey(3);
         scroll = true;
      }

      if (scroll)
      {
         this.selectedRow = BaseHandler.clamp
            (this.selectedRow, (items.size() - 1), false);

         this.scrollBar.setOffset((this.selectedRow + 1) * this.padding - this.listHeight / 2);
      }

      // Key 5 activates the selected footer button.
      if (GameState.keyStates[5])
      {
         GameState.clearKey(5);
         if (this.buttons != null)
         {
            if (this.selectedButton < this.buttons.size())
            {
               ((Widget) this.buttons.get(this.selectedButton)).activate();
            }
         }
      }

      handleSoftKeys();
   }

   /**
    * Runs the scroller and widgets first; a widget that activates clears pointerPending, so the
    * same tap is not also taken as a row tap.
    */
   public void handleRelease()
   {
      this.scrollBar.updateY();
      super.handleRelease();
      
      if (this.buttons != null)
      {
         int i = 0;

         for (; i < this.buttons.size(); i++)
         {
            Widget button = (Widget) this.buttons.get(i);
            button.updateClick();
         }
      }


      if (GameState.pointerPending
         && (this.items.size() > 0)
         && GameState.isPointerIn(this.originX, this.originY + GameState.headerHeight,
            this.width, this.listHeight))
      {
         GameState.pointerPending = false;

         int row = 0;
         // Row index from the pointer's distance below the header plus scroll offset: pointerY
         // 150, list top 60 and offset 94 give (90 + 94) / 34 = 5.
         row = (GameState.pointerY - (this.originY + GameState.headerHeight) + scrollBar.offset)
            / this.padding;

         // if pointer within range column, process
         if ((row >= 0) && (row < items.size()))
         {
            if (this.confirmOnTap)
            {
               // x of the row's right edge
               int x = this.originX + 30 + (this.width - 60) + 15;

               // With confirmOnTap the 30 px band ending at originX + width - 15 calls
               // onItemSelected instead of selecting the row.
               if ((GameState.pointerX < x)
                 && (GameState.pointerX > (x - 30))
                 && (row > 0))
               {
                  this.onItemSelected((Item3) this.items.get(row));
                  return;
               }
            }

            // Any other row tap selects the row, runs onSelect and shows the selection bar for 5
            // updates.
            this.selectedRow = row;
            onSelect();
            this.scrollTimer = 5;
         }
      }
   }

   /**
    * Rebuilds the scroller and keeps the selected row in range
    */
   public final void refreshLayout()
   {
      layoutList();
      
      // In key mode an empty list gets selectedRow -1 and an index past the end resets to 0; touch
      // mode leaves selectedRow unchanged.
      if (!GameState.touchMode)
      {
         if (items.size() == 0)
         {
            this.selectedRow = -1;
         }
         if (this.selectedRow >= items.size())
         {
            this.selectedRow = 0;
         }
      }
   }

   /**
    * used to launch actions on the currently selected row
    */
   public void onSelect()
   {
   }

   /**
    * called for the left button
    */
   public void onBack()
   {
   }

   /**
    * called in tap mode for a tap at the right edge of a row
    */
   public void onItemSelected(Item3 item)
   {
   }

   public final void drawFooter(Painter painter)
   {
      GameState.resetClip(painter);
      // Clips from footerY - 1 below the frame top and applies the scroll shift; footerY is never
      // set in this class.
      painter.setClip(
         this.originX, this.originY + this.footerY - 1,
         this.width, this.listHeight - this.rowInset);
      painter.translate(0, -this.scrollBar.offset);
   }
}
