/*
 * A scrollable panel inside a TabScreen that lists GameItem rows with icon, name, price and stats,
 * and turns button presses into network messages about the selected item. setItems installs the
 * list, sizes the DragScroller and rebuilds the buttons. selectItem keeps selectedIndex,
 * selectedItem and detailList in step, and for the shop kind 3 it also rebuilds the visible
 * buttons. Key input in processInput and taps in animate both move the selection; tickHint then
 * waits a few ticks before showHint opens the item detail. handleCommand maps each button's action
 * number to a NetSender message carrying the panel kind and the selected item's fields.
 */
package game11;

public final class ItemListPanel extends Panel4 {

   /**
    * Scrolls the rows. Its offset shifts both painting and tap hit-testing, and the scroller is
    * rebuilt whenever the item count changes.
    */
   private DragScroller scroller;
   private ObjectList items;
   /**
    * The GameItem at selectedIndex as set by selectItem. Commands that need an item return early
    * while it is null.
    */
   private GameItem selectedItem;
   /**
    * Comparison lines drawn in the detail view, taken from compareWithBase or compareWithLevel.
    */
   private ObjectList detailList = new ObjectList();
   private Button primaryButton;
   private Button secondaryButton;
   private Button sellButton;
   private Button buyButton;
   private Button singleButton;
   private Button useButton;
   /**
    * Action 8 button inside the detail view that toggles between the two enchant comparisons.
    */
   private Button hintLabel;
   private TabScreen parent;
   /**
    * Buttons currently drawn and clicked. buildButtons rebuilds them, and for kind 3 updateButtons
    * also rebuilds them for each selected item.
    */
   private ObjectList slotList;

   public ItemListPanel(String name, ObjectList list, TabScreen owner, byte type) {
      this.slotList = new ObjectList();
      this.parent = owner;
      this.title = name;
      this.items = null;
      this.kind = type;
      // Each kind picks a fixed icon index; kinds outside 0 to 6 keep the inherited value.
      if(this.kind == 0) {
         this.iconIndex = 9;
      } else if(this.kind == 1) {
         this.iconIndex = 10;
      } else if(this.kind == 2) {
         this.iconIndex = 11;
      } else if(this.kind == 3) {
         this.iconIndex = 7;
      } else if(this.kind == 4) {
         this.iconIndex = 0;
      } else if(this.kind == 5) {
         this.iconIndex = 12;
      } else if(this.kind == 6) {
         this.iconIndex = 13;
      }

      // Icons are 28 pixels, or 32 when large is set, and every row is 44 pixels tall.
      slotSize = 28;
      if(large) {
         slotSize = 32;
      }

      rowHeight = 44;
      int count = 0;
      if(this.items != null) {
         count = this.items.size();
      }

      // The range is computed as in setItems, which rebuilds the scroller once a list arrives.
      int scrollRange = count * rowHeight - this.height + this.padding * 3;
      this.scroller = new DragScroller(this.posX, this.posY, this.width, this.height, 0, 0, scrollRange, true);
      this.posX = parent.baseY + this.screenWidth / 2 - this.width / 2 + 10;
      this.reset();
      this.buildButtons();
   }

   /**
    * Chooses one of three layouts: a single action 2 button when there is no list, hidden shop
    * buttons for kind 3, or action 0 and 1 buttons otherwise. Each action number matches a case of
    * handleCommand.
    */
   private void buildButtons() {
      this.hintLabel = new Button(Strings.hintText, 8, this);

      // Clearing first stops buttons from an earlier list from staying drawn or clickable.
      this.slotList.clear();
      if(this.items == null) {
         this.singleButton = new Button(Strings.singleText, 2, this);
         BaseHandler.addToGroup(this.singleButton, 0);
         this.slotList.add(this.singleButton);
         // Up and left navigation links are set only outside touch mode; down and right are set in
         // both modes.
         if(!GameState.touchMode) {
            this.navUp = this.singleButton;
         }
         this.navDown = this.singleButton;
      } else if(this.kind == 3) {
         // the shop buttons are added to the list per selected item
         this.buyButton = new Button(Strings.buyText, 3, this);
         BaseHandler.addToGroup(this.buyButton, 0);
         this.sellButton = new Button(Strings.sellText, 6, this);
         BaseHandler.addToGroup(this.sellButton, 1);
         this.useButton = new Button(Strings.useText, 5, this);
         BaseHandler.addToGroup(this.useButton, 1);
      } else {
         this.primaryButton = new Button(Strings.primaryText, 0, this);
         BaseHandler.addToGroup(this.primaryButton, 0);
         this.secondaryButton = new Button(Strings.secondaryText, 1, this);
         BaseHandler.addToGroup(this.secondaryButton, 1);
         this.slotList.add(this.primaryButton);
         this.slotList.add(this.secondaryButton);
         if(!GameState.touchMode) {
            this.navLeft = this.secondaryButton;
            this.navUp = this.primaryButton;
         }

         this.navRight = this.secondaryButton;
         this.navDown = this.primaryButton;
      }

   }

   /**
    * Cases 0 and 3 to 6 return early when no item is selected, and otherwise send the item's
    * defense and itemType. Cases 1 and 2 send zeros, and case 8 sends nothing. The first byte sent
    * differs per case: 0 sends 0, 1 sends 8, 2 sends 9, 3 sends 5, 4 sends 7, 5 sends 6, and 6
    * sends 11.
    */
   public final void handleCommand(int command, int arg) {
      NetSender sender;
      switch(command) {
      // Arg 0 compares against the base item's enchant level and sets actionArg to 1, so the next
      // press takes the arg 1 branch. That branch compares against the base and sets actionArg
      // back to 0.
      case 8:
         if(this.selectedItem != null) {
            // The base item is looked up in the world's itemsByName, keyed by the selected item's
            // refId as a string.
            GameItem baseItem = (GameItem)((Enemy)GameScreen.world).itemsByName.get("" + this.selectedItem.refId);
            if(arg == 0) {
               // quantity is shared through SellInventoryScreen and is also passed to
               // drawItemDetail in paint.
               SellInventoryScreen.quantity = baseItem.enchant;
               this.detailList = GameItem.compareWithLevel(this.selectedItem, SellInventoryScreen.quantity);
               this.hintLabel.text = "  +" + this.selectedItem.enchant;
               this.hintLabel.actionArg = 1;
               return;
            }

            if(arg == 1) {
               SellInventoryScreen.quantity = 0;
               this.detailList = GameItem.compareWithBase(this.selectedItem);
               this.hintLabel.text = "  +" + baseItem.enchant;
               this.hintLabel.actionArg = 0;
            }
         }
         break;
      case 6:
         if(this.selectedItem == null) {
            return;
         }

         // Only itemType 3 items are sent for selling; any other type shows a message instead.
         if(this.selectedItem.itemType == 3) {
            sender = NetSender.getInstance();
            sender.send((byte)11, this.kind, this.selectedItem.defense, this.selectedItem.itemType, (short)1);
         } else {
            GameState.showMessage(Strings.notEnoughText);
         }
         break;
      case 5:
         if(this.selectedItem == null) {
            return;
         }

         sender = NetSender.getInstance();
         sender.send((byte)6, this.kind, this.selectedItem.defense, this.selectedItem.itemType, (short)1);
         break;
      case 4:
         if(this.selectedItem == null) {
            return;
         }

         sender = NetSender.getInstance();
         sender.send((byte)7, this.kind, this.selectedItem.defense, this.selectedItem.itemType, (short)1);
         break;
      case 3:
         if(this.selectedItem == null) {
            return;
         }

         sender = NetSender.getInstance();
         sender.send((byte)5, this.kind, this.selectedItem.defense, this.selectedItem.itemType, (short)1);
         break;
      case 2:
         sender = NetSender.getInstance();
         sender.send((byte)9, this.kind, (short)0, (byte)0, (short)1);
         break;
      case 1:
         sender = NetSender.getInstance();
         sender.send((byte)8, this.kind, (short)0, (byte)0, (short)1);
         break;
      case 0:
         if(this.selectedItem == null) {
            return;
         }

         sender = NetSender.getInstance();
         sender.send((byte)0, this.kind, this.selectedItem.defense, this.selectedItem.itemType, (short)1);
      }

   }

   public final void reset() {
      this.buildButtons();
      // With scroll-style input the first row is selected at once; otherwise nothing is selected
      // until a key press or tap.
      if(GameState.usesScroll()) {
         this.selectedIndex = 0;
         this.selectItem();
      } else {
         this.selectedIndex = -1;
      }

   }

   public final void paint(Painter g) {
      GameState.prepare(g);
      BaseHandler.drawFrame(g, this.posX, this.posY, this.width, this.height - this.padding, (byte)0, 4);
      int top = this.padding;
      // Buttons are drawn only while the game is active and either mode flag 1 is set or touch
      // mode is on.
      if(this.slotList != null && GameState.isActive() && (BaseScreen2.isModeFlagSet((byte)1) || GameState.touchMode)) {
         for(int i = 0; i < this.slotList.size(); ++i) {
            Button button = (Button)this.slotList.get(i);
            button.renderAt(g, button.posX, button.posY);
         }
      }

      if(this.items != null) {
         GameState.prepare(g);
         // The clip keeps rows inside the frame. Translating to the panel origin and then by minus
         // the offset moves the content up as the scroller advances.
         g.setClipRect(this.posX + 2, this.posY + 1, this.width - 4, this.height - 1 - this.padding - 1);
         g.translate(this.posX, this.posY);
         g.translate(0, -this.scroller.offset);
         // only the rows around the visible area are drawn
         int firstRow = this.scroller.offset / rowHeight - 1;
         // Example: offset 100, rowHeight 44 and height 220 give firstRow 1 and endRow 220 / 44 +
         // 3 + 1 = 9, so rows 1 to 8 are tried. The row before and the extra rows after cover rows
         // that are only partly visible.
         int endRow = this.height / rowHeight + 3 + firstRow;
         int rowY = top + rowHeight * firstRow;

         for(int row = firstRow; row < endRow; ++row) {
            // Rows outside the list are skipped, but rowY still advances so later rows stay in
            // place.
            if(row >= 0 && row < this.items.size()) {
               g.setColor(-2701384);
               g.drawRect(2, rowY + 1, this.width - 5, rowHeight - 2);
               // A white inner border marks the selected row, but only while mode flag 1 is set.
               if(this.selectedIndex == row && BaseScreen2.isModeFlagSet((byte)1)) {
                  g.setColor(-1);
                  g.drawRect(3, rowY + 2, this.width - 7, rowHeight - 4);
               }

               GameItem item = (GameItem)this.items.get(row);
               item.drawIcon(g, 2 + slotSize / 2, rowY + slotSize / 2 + 1, slotSize);
               String text;
               // itemType 3 rows show the name alone. Other rows prefix the stack count, with M
               // appended for itemType 4 at level 0.
               if(item.itemType == 3) {
                  BaseHandler.getIcon(item.iconRow).draw(g, item.baseName, 2 + slotSize + 2, rowY + slotSize / 2 - 3, 0);
               } else {
                  text = "" + item.stack;
                  if(item.itemType == 4 && item.level == 0) {
                     text = text + "M";
                  }

                  BaseHandler.getIcon(item.iconRow).draw(g, text + " x " + item.baseName, 2 + slotSize + 2, rowY + slotSize / 2 - 3, 0);
               }

               // The price shown comes from the item's index field.
               text = Strings.priceLabel + " " + BaseHandler.formatNumber((long)item.index);
               FontSet.regular.draw(g, text, 2 + this.padding, rowY + slotSize, 0);
               // Shop rows whose flags are not 1 show a rarity name chosen by flags, drawn only
               // when flags is a valid index. All other rows show the stat list.
               if(this.kind == 3 && item.flags != 1) {
                  if(item.flags >= 0 && item.flags < Strings.rarityNames.length) {
                     FontSet.regular.draw(g, Strings.rarityNames[item.flags], 2 + this.width - 6, rowY + slotSize, 1);
                  }
               } else {
                  item.statList.drawStats(g, FontSet.stats, 2 + this.width - 32, rowY + slotSize, 0);
               }
            }

            rowY += rowHeight;
         }

         GameState.prepare(g);
         // The detail view and its toggle button appear only after tickHint has set hintShown.
         if(hintShown && BaseScreen2.isModeFlagSet((byte)1) && this.selectedItem != null) {
            drawItemDetail(g, this.selectedItem, this.detailList, (byte)0, this.anchorX, this.anchorY, false, null, SellInventoryScreen.quantity);
            if(this.hintLabel != null) {
               this.hintLabel.renderWithoutHover(g, this.hintLabel.posX, this.hintLabel.posY);
            }
         }
      } else {
         // Without a list, a centred empty-text line is drawn instead.
         FontSet.centered.draw(g, Strings.emptyText, 2 + this.width / 2, top + slotSize + 2, 2);
         GameState.prepare(g);
      }

      // The banner is centred on the canvas and shifted down by bannerOffset.
      int bannerX = GameCanvas.halfWidth - Colors.width / 2;
      Colors.draw(g, bannerX, 0 + GameScreen.bannerOffset, false, 0);
   }

   /**
    * Runs once per tick: refreshes stats, advances the scroller, counts toward the detail view,
    * and reselects if the selected item has become equippable.
    */
   public final void updateItems() {
      if(this.items != null) {
         for(int i = 0; i < this.items.size(); ++i) {
            GameItem item = (GameItem)this.items.get(i);
            item.statList.refresh();
            // A flag 1 item whose stat list has shrunk to nothing becomes flag 3, so updateButtons
            // then offers Buy instead of Use.
            if(item.statList.height <= 0 && item.flags == 1) {
               item.flags = 3;
            }
         }
      }

      this.scroller.animate();
      if(this.selectedItem != null) {
         this.tickHint();
         // Clearing selectedItem before selectItem makes it fetch the item at the same clamped
         // index from the list again.
         if(this.selectedItem.canEquip) {
            this.selectedItem = null;
            this.selectItem();
         }
      }

   }

   // shows the item detail after the selection stayed for 5 ticks
   public final void tickHint() {
      if(!hintShown) {
         ++this.hintTicks;
         if(this.hintTicks >= 5) {
            hintShown = true;
            this.showHint();
         }
      } else {
         // While the detail is shown the counter stays at 0, so once hintShown is cleared, five
         // more ticks are needed again.
         this.hintTicks = 0;
      }
   }

   public final void processInput() {
      // Keys 0 and 2 set mode flag 0 and are consumed so they are not handled a second time.
      if(GameState.isPressed(0) || GameState.isPressed(2)) {
         BaseScreen2.setModeFlag((byte)0);
         GameState.consume(0);
         GameState.consume(2);
      }

      boolean moved = false;
      int previousIndex = this.selectedIndex;
      // Key 1 moves the selection up one row and key 3 moves it down one row.
      if(GameState.isPressed(1)) {
         --this.selectedIndex;
         GameState.consume(1);
         moved = true;
      } else if(GameState.isPressed(3)) {
         ++this.selectedIndex;
         GameState.consume(3);
         moved = true;
      }

      if(this.items == null) {
         this.selectedIndex = -1;
      } else if(moved) {
         // The index is clamped with the last row as its bound. Scrolling and reselection follow
         // only when the index actually changed.
         this.selectedIndex = BaseHandler.clampIndex(this.selectedIndex, this.items.size() - 1, false);
         if(previousIndex != this.selectedIndex && this.selectedIndex >= 0) {
            if(GameState.usesScroll()) {
               // Centres the selected row. Index 3, rowHeight 44 and height 220 give 132 - 110 +
               // 22 = 44; row 0 gets no half-row offset.
               int scrollTo = this.selectedIndex * rowHeight - this.height / 2;
               if(this.selectedIndex > 0) {
                  scrollTo += rowHeight / 2;
               }

               this.scroller.setPosition(scrollTo);
            }

            this.selectItem();
            this.hintShown = false;
         }
      }

      super.processInput();
      this.refreshLayout();
   }

   public final void animate() {
      this.scroller.updateY();
      if(GameState.touchEnded && this.items != null && this.items.size() > 0 && GameState.isInside(this.posX, this.posY, this.width, this.height)) {
         // The tapped row comes from the tap's height inside the panel plus the scroll offset. A
         // tap 50 pixels below posY with offset 100 gives 150 / 44 = row 3. A new row goes through
         // selectItem, which clamps it to the list.
         int touchedRow = (GameState.touchY - this.posY + this.scroller.offset) / rowHeight;
         if(touchedRow == this.selectedIndex) {
            this.selectedIndex = touchedRow;
         } else {
            this.selectedIndex = touchedRow;
            this.selectItem();
         }

         // Clearing touchEnded stops one tap from being handled again.
         GameState.touchEnded = false;
      }

      if(this.slotList != null) {
         for(int i = 0; i < this.slotList.size(); ++i) {
            Button button = (Button)this.slotList.get(i);
            button.updateClick();
         }
      }

      // The toggle button takes clicks only while the detail view is shown.
      if(this.hintShown && this.hintLabel != null) {
         this.hintLabel.updateClick();
      }

      super.animate();
   }

   public final void showHint() {
      // The detail opens 24 pixels to the right of posX plus the screen width, 2 pixels below the
      // panel top.
      this.showItemAt(this.selectedItem, this.posX + this.screenWidth + 24, this.posY + 2);
      // In touch mode the comparison resets to level 0. The toggle is placed beside the detail
      // only for itemType 3 items whose requirement is 0 or less or equals the player's level, and
      // whose enchant differs from the base item. Otherwise it is moved off screen with empty
      // text.
      if(GameState.touchMode) {
         SellInventoryScreen.quantity = 0;
         if(this.selectedItem != null && this.selectedItem.itemType == 3 && (this.selectedItem.requirement == ((Enemy)GameScreen.world).playerLevel || this.selectedItem.requirement <= 0)) {
            GameItem baseItem = (GameItem)((Enemy)GameScreen.world).itemsByName.get("" + this.selectedItem.refId);
            if(this.selectedItem.enchant != baseItem.enchant) {
               this.hintLabel = new Button(Strings.hintText, 8, 0, this);
               // The vertical offset is the selected item's rowHeight minus its overflow. The
               // button sits 10 pixels up and left of the computed corner.
               int offsetY = this.selectedItem.rowHeight - this.selectedItem.overflow;
               this.hintLabel.setLayout(this.anchorX + this.selectedItem.height - 10, this.anchorY + offsetY - 10, BaseHandler.defaultLayout, "  +" + baseItem.enchant);
               return;
            }

            this.hintLabel.setLayout(-50, -50, BaseHandler.defaultLayout, "");
         } else if(this.hintLabel != null) {
            this.hintLabel.setLayout(-50, -50, BaseHandler.defaultLayout, "");
         }
      }

   }

   /**
    * Picks up the list item now at selectedIndex when a different object sits there, and clears
    * hintShown so the detail waits again. It does nothing while no item is selected.
    */
   public final void syncSelection() {
      if(this.items != null) {
         GameItem item = (GameItem)this.items.get(this.selectedIndex);
         if(item != null && this.selectedItem != null && item != this.selectedItem) {
            this.selectedItem = item;
            this.hintShown = false;
         }
      }

   }

   /**
    * Clamps selectedIndex to the list and fetches the item. It then rebuilds the shop buttons for
    * kind 3 and recomputes the detail against the base item.
    */
   private void selectItem() {
      if(this.items != null) {
         this.hintShown = false;
         this.selectedIndex = BaseHandler.clampIndex(this.selectedIndex, this.items.size() - 1, false);
         this.selectedItem = (GameItem)this.items.get(this.selectedIndex);
         if(this.kind == 3) {
            this.updateButtons();
         }

         this.detailList = GameItem.compareWithBase(this.selectedItem);
      }

   }

   /**
    * Shop buttons depend on the item's flags. Flags 1 shows Use; 0, 3 and 4 show Buy, plus Sell
    * for itemType 3; 2 shows Buy only; any other value shows none. Navigation links are cleared
    * first so none points at a button that is no longer shown. In touch mode, up, left and
    * extraButton are left untouched.
    */
   private void updateButtons() {
      if(this.kind == 3) {
         this.slotList.clear();
         this.navRight = null;
         this.navDown = null;
         if(!GameState.touchMode) {
            this.navUp = null;
            this.navLeft = null;
            this.extraButton = null;
         }

         if(this.selectedItem != null) {
            if(this.selectedItem.flags == 1) {
               this.slotList.add(this.useButton);
               if(!GameState.touchMode) {
                  this.navLeft = this.useButton;
               }

               this.navRight = this.useButton;
            }

            if(this.selectedItem.flags == 0 || this.selectedItem.flags == 3 || this.selectedItem.flags == 4) {
               this.slotList.add(this.buyButton);
               if(this.selectedItem.itemType == 3) {
                  this.slotList.add(this.sellButton);
               }

               if(!GameState.touchMode) {
                  if(this.selectedItem.itemType == 3) {
                     this.navLeft = this.sellButton;
                  }

                  this.navUp = this.buyButton;
               }

               if(this.selectedItem.itemType == 3) {
                  this.navRight = this.sellButton;
               }

               this.navDown = this.buyButton;
            }

            if(this.selectedItem.flags == 2) {
               this.slotList.add(this.buyButton);
               if(!GameState.touchMode) {
                  this.navUp = this.buyButton;
               }

               this.navDown = this.buyButton;
            }
         }
      }

   }

   public final void setItems(ObjectList list) {
      this.items = list;
      int count = 0;
      if(this.items != null) {
         count = this.items.size();
      }

      // Example: 5 items, height 200 and padding 6 give 5 * 44 - 200 + 18 = 38 pixels of scroll
      // travel.
      int scrollRange = count * rowHeight - this.height + this.padding * 3;
      this.scroller = new DragScroller(this.posX, this.posY, this.width, this.height, 0, 0, scrollRange, true);
      this.buildButtons();
      // refresh the selection only when this panel is the one shown
      if(this == this.parent.activePanel) {
         this.reset();
         this.updateButtons();
      }

   }
}
