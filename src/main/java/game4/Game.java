/*
 * Shows a scrollable list of the entries in Layer, each drawn as a priced box with its member and
 * a per-row Button whose kind (7, 8 or 9) is chosen from the member's role. The constructor sets
 * the layout and builds rows2 in Layer order, so rows2, Layer and selectedIndex are indexed alike.
 * handleTouch runs the scroll drag, soft buttons and row taps, and paint draws the rows that fall
 * in the list area. onPointer turns actions 7 to 9 into a detail dialog or a network request, then
 * hands the action on to ListDialog.
 */
package game4;

public final class Game extends ListDialog {
   public static Game instance;
   private int coins = 0;
   private ObjectList rows2;
   /**
    * Holds the boxWidth of the first row button whose width is nonzero; drawItem subtracts it when
    * centring the member in touch mode.
    */
   private int firstItemId;
   private Bar scrollBar;
   private int nameWidth;

   static {
      Static.regClass(60);
      cinitclone();
   }

   public Game(ObjectList list, int coins) {
      super((byte)0, list, Strings.title, 200, 180);
      this.rows2 = new ObjectList();
      this.firstItemId = 0;
      this.scrollBar = new Bar();
      this.nameWidth = 93;
      this.coins = coins;
      if (!GameState.touchMode) {
         // Without touch the panel is at most 160 wide and is recentred on the screen.
         if (this.itemWidth > 160) {
            this.itemWidth = 160;
         }

         this.originX = GameCanvas.halfWidth - this.itemWidth / 2;
      }

      // Rows start 55 below originY and repeat every 53 pixels; listHeight is the scrollable space
      // left below the header.
      this.headerHeight = 55;
      this.extraGap = 53;
      this.listHeight = this.itemHeight - this.headerHeight - 10;
      this.items.clear();
      if (!GameState.touchMode) {
         this.items.add(this.firstButton);
      }

      // In touch mode the focus button sits at the top right of the panel and is drawn directly by
      // paint, not through items.
      if (GameState.touchMode) {
         this.focusButton.place(this.originX + 20 + this.itemWidth - 36, this.originY + 16 + 8, this.buttonStyle, "");
      } else {
         this.items.add(this.focusButton);
      }

      this.extraButton.kind = 7;
      this.extraButton.kindIndex = -1;

      // Builds one button per entry: role 0 gives an enabled equip button (kind 7), role 1 a
      // disabled unequip button (kind 8), and any other role a highlighted locked button (kind 9).
      for(int i = 0; i < Layer.size(); ++i) {
         Button button;
         Group group;
         if ((group = (Group)Layer.get(i)).member.role == 0) {
            button = new Button(Strings.buttonEquip, 7, i, this);
         } else if (group.member.role == 1) {
            (button = new Button(Strings.buttonUnequip, 8, i, this)).disable();
         } else {
            (button = new Button(Strings.buttonLocked, 9, i, this)).highlight();
         }

         // Same x and row formula as handleTouch uses for hover, where the scroll offset is also
         // subtracted.
         button.place(this.originX + 150, this.originY + this.headerHeight + this.extraGap * i + 28, Widget.labelStyle, button.label);
         this.rows2.add(button);
         if (this.firstItemId == 0) {
            this.firstItemId = button.boxWidth;
         }
      }

      this.layoutBottomItems(this.items);
      this.scrollBar.setBounds(this.originX + this.itemWidth - 20 + this.rowPad, this.originY + this.headerHeight - 1, this.listHeight - this.rowPad, -7967666);
   }

   /**
    * Turns an existing row into a highlighted kind 9 locked button; index must be a valid rows2
    * position.
    */
   public final void selectRow(byte index) {
      Button button;
      (button = (Button)this.rows2.get(index)).label = Strings.buttonLocked;
      button.kind = 9;
      button.highlight();
   }

   public final void onPointer(int action, int index) {
      switch(action) {
      case 7: {
         // An index of -1 keeps the current selection.
         if (index != -1) {
            this.selectedIndex = index;
         }

         Group group = (Group)Layer.get(this.selectedIndex);
         (DetailDialog.instance = new DetailDialog(this.style, group)).show(GameState.detailMode);
         break;
      }
      case 8: {
         this.selectedIndex = index;
         Group group = (Group)Layer.get(this.selectedIndex);
         // Kinds 8 and 9 send the same request, carrying the group's mailId narrowed to a byte.
         Network.getInstance().request((byte)1, (byte)group.mailId);
         break;
      }
      case 9: {
         this.selectedIndex = index;
         Group group = (Group)Layer.get(this.selectedIndex);
         Network.getInstance().request((byte)1, (byte)group.mailId);
         break;
      }
      default:
         break;
      }

      super.onPointer(action, index);
   }

   /**
    * Does nothing when Layer is empty, since selectedIndex would have no entry to read.
    */
   public final void onChoose() {
      if (Layer.size() == 0) {
         return;
      }

      this.selected = (Group)Layer.get(this.selectedIndex);
      if (this.selected != null) {
         ObjectList buttons;
         (buttons = new ObjectList()).add(this.extraButton);
         GameState.dialogs.show(buttons, 2, Strings.useMessage);
      }

   }

   public final void onConfirm() {
      ObjectList buttons = new ObjectList();
      String message = Strings.sellMessage;
      if (Layer.size() > 0) {
         this.selected = (Group)Layer.get(this.selectedIndex);
         // In touch mode the row button is not offered, leaving the message shown with an empty
         // button list.
         if (this.selected != null && !GameState.touchMode) {
            buttons.add((Button)this.rows2.get(this.selectedIndex));
         }
      }

      GameState.dialogs.show(buttons, 2, message);
   }

   public final void paint(ScreenGraphics graphics) {
      if (this.parent != null) {
         this.parent.paint(graphics);
      }

      // Only the parent is drawn while the game is in the items state.
      if (GameState.state == GameState.STATE_ITEMS) {
         return;
      }

      GameState.drawHud(graphics);
      this.drawFrame(graphics);
      this.focusButton.draw(graphics, this.focusButton.posX, this.focusButton.posY);
      int x = this.originX + 20;
      int y = this.originY + this.headerHeight;
      this.drawOverlay(graphics);
      if (!this.showEmpty) {
         if (this.selectedIndex >= 0) {
            this.drawRow(graphics, x, y - 1, this.itemWidth - 40);
         }

         for(int i = 0; i < Layer.size(); ++i) {
            // only rows that reach into the visible list area are drawn
            if (y - this.scroll.offset + this.extraGap >= this.headerHeight + this.originY && y - this.scroll.offset - this.extraGap <= this.headerHeight + this.listHeight + this.originY) {
               this.drawItem(graphics, (Group)Layer.get(i), x, y, i, this.itemWidth - 40);
            }

            y += this.extraGap;
         }
      } else {
         // The spinner advances one frame every six ticks and wraps at frameCount.
         Dialog2.spinner.drawFrame(GameState.frameCounter / 6 % Dialog2.spinner.frameCount, this.originX + this.itemWidth / 2, y + this.extraGap, 0, 3, graphics);
      }

      GameState.drawHud(graphics);
      if (this.scroll.maxOffset > 0) {
         this.scrollBar.draw(graphics);
      }

      if (this.items != null) {
         for(int i = 0; i < this.items.size(); ++i) {
            Button button;
            (button = (Button)this.items.get(i)).draw(graphics, button.posX, button.posY);
         }
      }

      if (this.rightButton != null) {
         this.rightButton.draw(graphics, this.rightButton.posX, this.rightButton.posY);
      }
   }

   public final void drawItem(ScreenGraphics graphics, Group group, int x, int y, int index, int width) {
      if (group == null) {
         return;
      }

      graphics.setColor(-2573687);
      graphics.fillRect(x, y, width, 48);
      graphics.setColor(-5271191);
      graphics.fillRect(x + 2, y + 2, width - 4, 11);
      // Draws the price header on a strip 11 high across the 48-high box.
      Widget.drawText(graphics, Strings.priceLabel + " " + ChatManager.format(group.member.iconIndex) + " " + Strings.coinsLabel, x + width / 2, y + 2, 2, (byte)5);
      if (GameState.touchMode) {
         Button button;
         (button = (Button)this.rows2.get(index)).drawSelf(graphics);
      }

      int nameOffset;
      if (GameState.touchMode) {
         // With width 160 and nameWidth 93 the offset is (160-93)/2 = 33 without touch; with a row
         // button 40 wide in touch mode it is (160-93-40-5)/2 = 11.
         nameOffset = (width - this.nameWidth - this.firstItemId - 5) / 2;
      } else {
         nameOffset = (width - this.nameWidth) / 2;
      }

      // A negative offset, from a row narrower than the member, is clamped so the member starts at
      // x.
      if (nameOffset < 0) {
         nameOffset = 0;
      }

      // The member is highlighted only when selected and its 29-high area, 16 below the row top,
      // lies fully inside the scrolled list.
      if (this.selectedIndex == index && y - this.scroll.offset + 16 > this.originY + this.headerHeight && y - this.scroll.offset + 16 + 29 < this.originY + this.headerHeight + this.listHeight - this.rowPad) {
         graphics.setClipRect(x + nameOffset, y, this.nameWidth + 1, this.extraGap);
         group.member.highlighted = true;
         group.member.drawAt(graphics, x + nameOffset, y + 2 + 14);
         this.drawOverlay(graphics);
      } else {
         group.member.highlighted = false;
         group.member.drawAt(graphics, x + nameOffset, y + 2 + 14);
      }
   }

   public final void drawRow(ScreenGraphics graphics, int x, int y, int width) {
      graphics.setColor(-4840926);
      // Outlines the selected row as 49 high, one pixel taller than the 48-high box that drawItem
      // fills.
      graphics.drawRect(x - 1, y + this.selectedIndex * this.extraGap, width + 1, 49);
   }

   public final void drawFrame(ScreenGraphics graphics) {
      this.drawPanel(graphics, this.originX, this.originY, this.itemWidth, this.itemHeight, 0);
      graphics.setColor(-805042);
      graphics.fillRoundRect(this.originX + 20, this.originY + 16, this.itemWidth - 40, 16, 4, 4);
      Widget.drawText(graphics, this.message, this.originX + this.itemWidth / 2, this.originY + 18, 2, 6, 5);
      Widget.drawText(graphics, Strings.coinsLabel + " :", this.originX + this.itemWidth / 2 - 2, this.originY + 37, 1, 1, 7);
      Fonts.TextRenderer.draw(graphics, ChatManager.format(this.coins), this.originX + this.itemWidth / 2 + 2, this.originY + 38, 0);
   }

   /**
    * After the base handling, every member is updated and the scroll bar is synced to the current
    * offset.
    */
   public final void onCancel() {
      super.onCancel();

      for(int i = 0; i < Layer.size(); ++i) {
         Group group;
         (group = (Group)Layer.get(i)).member.update();
      }

      this.scrollBar.setProgress(this.scroll.offset, this.scroll.maxOffset);
   }

   public final void handleTouch() {
      this.scroll.updateVerticalDrag();
      if (GameState.touchMode) {
         if (super.leftButton != null) {
            if (super.leftButton.isPositioned()) {
               super.leftButton.update();
            } else if (GameState.isTapped(0, GameCanvas.scaledHeight - GameState.buttonHeight - 5, GameState.buttonSize << 1, GameState.buttonHeight + 10)) {
               super.leftButton.click();
            }
         }

         if (this.rightButton != null) {
            if (this.rightButton.isPositioned()) {
               this.rightButton.update();
            } else if (GameState.isTapped(GameCanvas.scaledWidth - (GameState.buttonSize << 1), GameCanvas.scaledHeight - GameState.buttonHeight - 5, GameState.buttonSize << 1, GameState.buttonHeight + 10)) {
               this.rightButton.click();
            }
         }

         if (this.centerButton != null) {
            if (this.centerButton.isPositioned()) {
               this.centerButton.update();
            } else if (GameState.isTapped(GameCanvas.halfWidth - GameState.buttonSize, GameCanvas.scaledHeight - GameState.buttonHeight - 5, GameState.buttonSize << 1, GameState.buttonHeight + 10)) {
               this.centerButton.click();
            }
         }
      }

      if (this.items != null) {
         for(int i = 0; i < this.items.size(); ++i) {
            Button button;
            (button = (Button)this.items.get(i)).update();
         }
      }

      for(int i = 0; i < this.rows2.size(); ++i) {
         int rowY = this.originY + this.headerHeight + this.extraGap * i + 28 - this.scroll.offset;
         Button button;
         (button = (Button)this.rows2.get(i)).updateHover(this.originX + 150, rowY);
      }

      // Clearing tapPending keeps one tap from being handled twice.
      if (GameState.tapPending && Layer.size() > 0 && GameState.inArea(this.originX, this.originY + this.headerHeight, this.itemWidth, this.listHeight)) {
         GameState.tapPending = false;
         int row;
         // With the list top at 55, offset 20 and touchY 140, row = (140-55+20)/53 = 1.
         if ((row = (GameState.touchY - (this.originY + this.headerHeight) + this.scroll.offset) / this.extraGap) >= 0 && row < Layer.size()) {
            // the first tap selects a row, a tap on the selected row chooses it
            if (this.selectedIndex != row) {
               this.selectedIndex = row;
               return;
            }

            this.onChoose();
            return;
         }
      }

   }

   public final void layoutScroll() {
      // With 5 rows and listHeight 115, maxOffset is 5*53-115+2 = 152; fewer rows give a value of
      // 0 or less, and paint then draws no scroll bar.
      int maxOffset = Layer.size() * this.extraGap - this.listHeight + 2;
      this.scroll = new ScrollDragger(this.originX + 20, this.originY + GameState.buttonHeight, this.itemWidth - 40, this.listHeight, 0, 0, maxOffset, true);
      // Aims to centre the selected row: index 2 with listHeight 115 gives 3*53-57 = 102.
      this.scroll.setTargetOffset((this.selectedIndex + 1) * this.extraGap - this.listHeight / 2);
   }

   public static void cinitclone() {
   }

   public static void clears() {
      // Drops the static reference so the dialog can be collected.
      instance = null;
   }
}
