/*
 * Scrolling list screen of items whose action buttons depend on the mode given at construction
 * and, in mode 3, on the selected item's status. setItems installs the list and rebuilds the
 * scroller and buttons, while key moves and taps pick a row through selectCurrent, which caches
 * the selected Item and its info list. Each tick advances the item labels and a five-tick hold
 * counter that, once reached, places the info box and the price tag. onAction turns button presses
 * into Net requests carrying the mode and the selected item's slot and kind, or toggles the tier
 * shown in the info box.
 */
package game7;

public final class InventoryPanel extends BaseScreen {

   private ObjectList items;
   private ScrollController scroller;
   private Item selectedItem;
   private ObjectList buttons;
   private ObjectList itemInfo;
   private MenuButton actionButton;
   private MenuButton secondaryButton;
   private MenuButton tertiaryButton;
   private MenuButton primaryButton;
   private MenuButton emptyButton;
   private MenuButton quantityButton;
   private MenuButton priceTag;
   private TabScreen owner;

   /**
    * Items start as null, so until setItems runs the panel shows the empty text and a single close
    * button.
    */
   public InventoryPanel(String title, ObjectList list, TabScreen owner, byte mode) {
      this.buttons = new ObjectList();
      this.itemInfo = new ObjectList();
      this.owner = owner;
      super.title = title;
      this.items = null;
      this.mode = mode;
      if(this.mode == 0) {
         super.iconIndex = 9;
      } else if(this.mode == 1) {
         super.iconIndex = 10;
      } else if(this.mode == 2) {
         super.iconIndex = 11;
      } else if(this.mode == 3) {
         super.iconIndex = 7;
      } else if(this.mode == 4) {
         super.iconIndex = 0;
      } else if(this.mode == 5) {
         super.iconIndex = 12;
      } else if(this.mode == 6) {
         super.iconIndex = 13;
      }

      // Icon slots grow from 28 to 32 pixels in compact layout, which also moves the name and
      // price lines because they are placed relative to slotSize.
      slotSize = 28;
      if(super.compact) {
         slotSize = 32;
      }

      rowHeight = 44;
      int count = 0;
      if(this.items != null) {
         count = this.items.size();
      }

      // With no items the range is negative, for example 0 * 44 - boxHeight + 3 * margin; setItems
      // rebuilds the scroller with the real count.
      int scrollRange = count * rowHeight - boxHeight + margin * 3;
      this.scroller = new ScrollController(super.x, super.y, boxWidth, boxHeight, 0, 0, scrollRange, true);
      // x is computed after the scroller is built, so the scroller receives the value x had before
      // this line; the box is centred in the owner's width and then shifted 10 pixels right.
      super.x = owner.baseX + width / 2 - boxWidth / 2 + 10;
      this.resetSelection();
      this.createButtons();
   }

   private void createButtons() {
      // The price tag is rebuilt on every call with action 8, and onAction later flips its
      // actionArg between 0 and 1.
      this.priceTag = new MenuButton(Strings.infoText, 8, this);
      this.buttons.clear();
      if(this.items == null) {
         // The second MenuButton argument is the number that onAction switches on; here 2 sends
         // request 9.
         this.emptyButton = new MenuButton(Strings.closeText, 2, this);
         Draw.setSlot(this.emptyButton, 0);
         this.buttons.add(this.emptyButton);
         if(!GameState.touchMode) {
            ((Draw) this).leftSoftKey = this.emptyButton;
         }

         ((Draw) this).leftAction = this.emptyButton;
      } else {
         // In mode 3 the three buttons are only created here and not added to the list;
         // layoutButtons picks which of them appear for the selected item's status. The tertiary
         // and quantity buttons share slot 1 because layoutButtons never shows both at once.
         if(this.mode == 3) {
            this.primaryButton = new MenuButton(Strings.useText, 3, this);
            Draw.setSlot(this.primaryButton, 0);
            this.tertiaryButton = new MenuButton(Strings.repairText, 6, this);
            Draw.setSlot(this.tertiaryButton, 1);
            this.quantityButton = new MenuButton(Strings.dropText, 5, this);
            Draw.setSlot(this.quantityButton, 1);
         } else {
            this.actionButton = new MenuButton(Strings.buyText, 0, this);
            Draw.setSlot(this.actionButton, 0);
            this.secondaryButton = new MenuButton(Strings.sellText, 1, this);
            Draw.setSlot(this.secondaryButton, 1);
            this.buttons.add(this.actionButton);
            this.buttons.add(this.secondaryButton);
            if(!GameState.touchMode) {
               ((Draw) this).rightSoftKey = this.secondaryButton;
               ((Draw) this).leftSoftKey = this.actionButton;
            }

            ((Draw) this).rightAction = this.secondaryButton;
            ((Draw) this).leftAction = this.actionButton;
         }

      }
   }

   public final void onAction(int action, int arg) {
      Item baseItem;
      switch(action) {
      case 0:
         if(this.selectedItem == null) {
            break;
         }

         // Buy sends request 0 with the selected item's slot and kind and a count of 1; it does
         // nothing while no row is selected.
         Net.getInstance().send((byte)0, this.mode, this.selectedItem.slot, this.selectedItem.kind, (short)1);
         break;
      case 1:
         // Cases 1 and 2 do not depend on the selection, so they send zero for slot and kind.
         Net.getInstance().send((byte)8, this.mode, (short)0, (byte)0, (short)1);
         break;
      case 2:
         Net.getInstance().send((byte)9, this.mode, (short)0, (byte)0, (short)1);
         break;
      case 3:
         if(this.selectedItem == null) {
            break;
         }

         Net.getInstance().send((byte)5, this.mode, this.selectedItem.slot, this.selectedItem.kind, (short)1);
         break;
      case 4:
         if(this.selectedItem == null) {
            break;
         }

         Net.getInstance().send((byte)7, this.mode, this.selectedItem.slot, this.selectedItem.kind, (short)1);
         break;
      case 5:
         if(this.selectedItem == null) {
            break;
         }

         Net.getInstance().send((byte)6, this.mode, this.selectedItem.slot, this.selectedItem.kind, (short)1);
         break;
      case 6:
         if(this.selectedItem == null) {
            break;
         }

         // Only kind 3 items send request 11; every other kind shows the no-upgrade message and
         // sends nothing.
         if(this.selectedItem.kind == 3) {
            Net.getInstance().send((byte)11, this.mode, this.selectedItem.slot, this.selectedItem.kind, (short)1);
         } else {
            GameState.showMessage(Strings.noUpgradeText);
         }
         break;
      case 7:
      default:
         break;
      case 8:
         if(this.selectedItem != null) {
            // The session inventory is looked up by the item's code turned into a string, giving
            // the base copy whose plusLevel is compared with the selected one.
            baseItem = (Item)((GameSession) Actor.game).inventory.lookup(new StringBuffer().append(this.selectedItem.code).toString());
            // Each press flips the tag: with arg 0 the info is rebuilt at the base item's tier and
            // the tag shows the selected item's level; with arg 1 the tier returns to 0 and the
            // tag shows the base level, so presses alternate between the two views.
            if(arg == 0) {
               InventoryTab.selectedTier = baseItem.plusLevel;
               this.itemInfo = Item.buildUpgradeInfoAt(this.selectedItem, InventoryTab.selectedTier);
               this.priceTag.text = new StringBuffer("  +").append(this.selectedItem.plusLevel).toString();
               this.priceTag.actionArg = 1;
            } else if(arg == 1) {
               InventoryTab.selectedTier = 0;
               this.itemInfo = Item.buildUpgradeInfo(this.selectedItem);
               this.priceTag.text = new StringBuffer("  +").append(baseItem.plusLevel).toString();
               this.priceTag.actionArg = 0;
            }
         }
      }

   }

   public final void resetSelection() {
      this.createButtons();
      // With a pointer the first row is selected right away; otherwise nothing is selected until a
      // key moves the index up from -1.
      if(GameState.isPointerAvailable()) {
         super.selectedIndex = 0;
         this.selectCurrent();
      } else {
         super.selectedIndex = -1;
      }

   }

   public final void drawItems(Painter painter) {
      GameState.prepare(painter);
      Draw.drawFrame(painter, super.x, super.y, boxWidth, boxHeight - margin, (byte)0, 4);
      int top = margin;
      int index;
      int firstRow;
      // Buttons are drawn only when the game is ready and screen 1 is active or touch mode is on.
      if(this.buttons != null && GameState.isReady() && (GameScreen.isActive((byte)1) || GameState.touchMode)) {
         for(index = 0; index < this.buttons.size(); ++index) {
            MenuButton button;
            button = (MenuButton)this.buttons.get(index);
            button.drawAt(painter, button.posX, button.posY);
         }
      }

      if(this.items != null) {
         Painter clipPainter = painter;
         InventoryPanel panel = this;
         GameState.prepare(clipPainter);
         // The clip keeps rows inside the frame's border, and the two translations move drawing
         // into list coordinates scrolled up by the current offset.
         clipPainter.setClip(panel.x + 2, panel.y + 1, panel.boxWidth - 4, panel.boxHeight - 1 - panel.margin - 1);
         clipPainter.translate(panel.x, panel.y);
         clipPainter.translate(0, -panel.scroller.offset);
         index = 0;
         int column = 0;
         // Only the visible rows are drawn. For example, with offset 100, rowHeight 44 and
         // boxHeight 200, firstRow is 100 / 44 - 1 = 1 and lastRow is 200 / 44 + 3 + 1 = 8, so
         // rows 1 to 7 are visited. Rows below 0 or past the list are skipped, but rowY still
         // advances for them.
         firstRow = this.scroller.offset / rowHeight - 1;
         int lastRow = super.boxHeight / rowHeight + 3 + firstRow;
         int rowY = top + rowHeight * firstRow;

         Item item;
         for(int row = firstRow; row < lastRow; ++row) {
            if(row >= 0 && row < this.items.size()) {
               painter.setColor(-2701384);
               painter.drawRect(2, rowY + 1, boxWidth - 5, rowHeight - 2);
               // The white inner outline marks the selected row, and only while screen 1 is
               // active.
               if(super.selectedIndex == row && GameScreen.isActive((byte)1)) {
                  painter.setColor(-1);
                  painter.drawRect(3, rowY + 2, boxWidth - 7, rowHeight - 4);
               }

               item = (Item)this.items.get(row);
               item.drawIcon(painter, 2 + slotSize / 2, rowY + slotSize / 2 + 1, slotSize);
               if(item.kind == 3) {
                  Draw.getIcons(item.quality).drawText(painter, item.baseName, 2 + slotSize + 2, rowY + slotSize / 2 - 3, 0);
               } else {
                  String amount = new StringBuffer(String.valueOf(item.stack)).toString();
                  // For kind 4 with typeId 0 the count gets an "M" suffix, so a stack of 5 reads
                  // "5M x name".
                  if(item.kind == 4 && item.typeId == 0) {
                     amount = new StringBuffer(String.valueOf(amount)).append("M").toString();
                  }

                  Draw.getIcons(item.quality).drawText(painter, new StringBuffer(String.valueOf(amount)).append(" x ").append(item.baseName).toString(), 2 + slotSize + 2, rowY + slotSize / 2 - 3, 0);
               }

               Fonts.smallFont.drawText(painter, new StringBuffer(String.valueOf(Strings.priceLabel)).append(" ").append(Draw.formatNumber((long)item.price)).toString(), 2 + margin, rowY + slotSize, 0);
               // Outside mode 3, and for status 1 inside it, the item's own label is drawn at the
               // right edge. Other statuses show a name from Strings.statusNames, and nothing is
               // drawn when the status falls outside that table.
               if(this.mode != 3 || item.status == 1) {
                  item.label.draw(painter, Fonts.priceFont, 2 + boxWidth - 32, rowY + slotSize, 0);
               } else if(item.status >= 0 && item.status < Strings.statusNames.length) {
                  Fonts.smallFont.drawText(painter, Strings.statusNames[item.status], 2 + boxWidth - 6, rowY + slotSize, 1);
               }
            }

            rowY += rowHeight;
         }

         GameState.prepare(painter);
         // The info box and price tag wait for the hold counter to set ready, so scrolling quickly
         // through rows does not rebuild them on every step.
         if(this.ready && GameScreen.isActive((byte)1) && this.selectedItem != null) {
            drawItemInfo(painter, this.selectedItem, this.itemInfo, (byte)0, super.infoX, super.infoY, false, null, InventoryTab.selectedTier);
            if(this.priceTag != null) {
               this.priceTag.drawStatic(painter, this.priceTag.posX, this.priceTag.posY);
            }
         }
      } else {
         Fonts.baseFont.drawText(painter, Strings.emptyText, 2 + boxWidth / 2, top + slotSize + 2, 2);
         GameState.prepare(painter);
      }

      // The cursor is drawn after the clip has been reset by prepare, so it is not cut off by the
      // list area.
      Cursor.draw(painter, Screen.halfWidth - Cursor.width / 2, 0 + Actor.offsetY, false, 0);
   }

   public final void tickItems() {
      int i;
      Item item;
      if(this.items != null) {
         for(i = 0; i < this.items.size(); ++i) {
            item = (Item)this.items.get(i);
            item.label.tick();
            // A status 1 item becomes status 3 once its label timer runs out, which in mode 3
            // changes the buttons layoutButtons would give it.
            if(item.label.timer <= 0 && item.status == 1) {
               item.status = 3;
            }
         }
      }

      this.scroller.tick();
      if(this.selectedItem != null) {
         this.tickHoldTimer();
         // When the selected item is flagged removed, the selection is cleared and the row at the
         // current index is chosen again, clamped to the list.
         if(this.selectedItem.removed) {
            this.selectedItem = null;
            this.selectCurrent();
            return;
         }
      }
   }

   public final void tickHoldTimer() {
      // ready becomes true after 5 ticks on the same selection, and showPriceTag runs once at that
      // moment. While ready, the counter stays at 0 so the next change of selection counts from
      // zero.
      if(!this.ready) {
         super.readyTicks++;
         if(super.readyTicks >= 5) {
            super.ready = true;
            this.showPriceTag();
            return;
         }
      } else {
         super.readyTicks = 0;
      }

   }

   public final void handleInput() {
      // Keys 0 and 2 both switch all screens to state 0 and are consumed together, so neither is
      // handled twice.
      if(GameState.isKeyDown(0) || GameState.isKeyDown(2)) {
         GameScreen.setStateAll((byte)0);
         GameState.consumeKey(0);
         GameState.consumeKey(2);
      }

      int moved = 0;
      int previousIndex = super.selectedIndex;
      if(GameState.isKeyDown(1)) {
         --super.selectedIndex;
         GameState.consumeKey(1);
         moved = 1;
      } else if(GameState.isKeyDown(3)) {
         ++super.selectedIndex;
         GameState.consumeKey(3);
         moved = 1;
      }

      if(this.items == null) {
         super.selectedIndex = -1;
      } else if(moved != 0) {
         // The moved index is passed to Draw.clamp with the last valid row before it is used.
         super.selectedIndex = Draw.clamp(super.selectedIndex, this.items.size() - 1, false);
         if(previousIndex != super.selectedIndex && super.selectedIndex >= 0) {
            if(GameState.isPointerAvailable()) {
               // This scrolls so the new row sits near the middle: for index 3, rowHeight 44 and
               // boxHeight 200, the offset is 132 - 100 + 22 = 54. Row 0 gets no half-row
               // adjustment.
               int offset = super.selectedIndex * rowHeight - boxHeight / 2;
               if(super.selectedIndex > 0) {
                  offset += rowHeight / 2;
               }

               this.scroller.setOffset(offset);
            }

            this.selectCurrent();
            // Clearing ready restarts the hold counter, so the info box waits another 5 ticks for
            // the new row.
            super.ready = false;
         }
      }

      super.handleInput();
      this.refreshLayout();
   }

   public final void updateFrame() {
      this.scroller.updateVertical();
      if(GameState.touchReleased && this.items != null && this.items.size() > 0 && GameState.isInside(super.x, super.y, boxWidth, boxHeight)) {
         int touchedRow;
         // Maps the tap to a row in list space: with offset 0 and rowHeight 44, a tap 100 pixels
         // below the frame's top margin gives row 2. Tapping the selected row keeps it as it is;
         // any other row goes through selectCurrent, which clamps rows past the end.
         if((touchedRow = (GameState.touchY - super.y - margin + this.scroller.offset) / rowHeight) == super.selectedIndex) {
            super.selectedIndex = touchedRow;
         } else {
            super.selectedIndex = touchedRow;
            this.selectCurrent();
         }

         // The release is consumed here so later handlers in the same frame do not act on the same
         // tap.
         GameState.touchReleased = false;
      }

      int i;
      if(this.buttons != null) {
         for(i = 0; i < this.buttons.size(); ++i) {
            MenuButton button;
            button = (MenuButton)this.buttons.get(i);
            button.checkClick();
         }
      }

      // The price tag only takes clicks once the hold counter has placed it.
      if(super.ready && this.priceTag != null) {
         this.priceTag.checkClick();
      }

      super.updateFrame();
   }

   public final void showPriceTag() {
      int infoOffset = 0;
      // The info box is placed 24 pixels right of the panel, and the price tag below is positioned
      // from the infoX and infoY values this call leaves.
      placeItemInfo(this.selectedItem, super.x + width + 24, super.y + 2);
      if(GameState.touchMode) {
         InventoryTab.selectedTier = 0;
         // In touch mode the tier toggle is offered only for kind 3 items owned by the player or
         // with ownerId 0 or below. When the selected and base plusLevel are equal it is moved
         // off-screen to -50,-50 with empty text; otherwise a new tag is placed near the info
         // box's bottom-right corner, raised by the item's scrollOffset.
         if(this.selectedItem != null && this.selectedItem.kind == 3 && (this.selectedItem.ownerId == ((GameSession) Actor.game).playerId || this.selectedItem.ownerId <= 0)) {
            Item baseItem;
            baseItem = (Item)((GameSession) Actor.game).inventory.lookup(new StringBuffer().append(this.selectedItem.code).toString());
            if(this.selectedItem.plusLevel == baseItem.plusLevel) {
               this.priceTag.place(-50, -50, Draw.NO_ICON, "");
            } else {
               this.priceTag = new MenuButton(Strings.infoText, 8, 0, this);
               infoOffset = this.selectedItem.height - this.selectedItem.scrollOffset;
               this.priceTag.place(super.infoX + this.selectedItem.width - 10, super.infoY + infoOffset - 10, Draw.NO_ICON, new StringBuffer("  +").append(baseItem.plusLevel).toString());
            }
         } else if(this.priceTag != null) {
            this.priceTag.place(-50, -50, Draw.NO_ICON, "");
         }
      }

   }

   public final void syncSelection() {
      if(this.items == null) {
         return;
      }

      Item current;
      // The stored item is replaced only when both it and the row's item are non-null and differ;
      // ready is then cleared so the hold counter restarts.
      if((current = (Item)this.items.get(super.selectedIndex)) != null && this.selectedItem != null && current != this.selectedItem) {
         this.selectedItem = current;
         super.ready = false;
      }

   }

   private void selectCurrent() {
      if(this.items == null) {
         return;
      }
      // An empty list clears the selection, but a null list keeps whatever item was selected.
      if(this.items.size() == 0) {
         this.selectedItem = null;
         return;
      }
      super.ready = false;
      super.selectedIndex = Draw.clamp(super.selectedIndex, this.items.size() - 1, false);
      this.selectedItem = (Item)this.items.get(super.selectedIndex);
      // Mode 3 recomputes the buttons for each newly selected item because they depend on its
      // status; the info list is always rebuilt at the base tier.
      if(this.mode == 3) {
         this.layoutButtons();
      }

      this.itemInfo = Item.buildUpgradeInfo(this.selectedItem);
   }

   private void layoutButtons() {
      if(this.mode != 3) {
         return;
      }
      // Every binding is cleared first, so a status that matches none of the branches below leaves
      // no buttons at all. In touch mode the soft keys and extraWidget are left as they were.
      this.buttons.clear();
      ((Draw) this).leftAction = null;
      ((Draw) this).rightAction = null;
      if(!GameState.touchMode) {
         ((Draw) this).leftSoftKey = null;
         ((Draw) this).rightSoftKey = null;
         super.extraWidget = null;
      }

      if(this.selectedItem == null) {
         return;
      }
      if(this.selectedItem.status == 1) {
         this.buttons.add(this.quantityButton);
         if(!GameState.touchMode) {
            ((Draw) this).rightSoftKey = this.quantityButton;
         }

         ((Draw) this).rightAction = this.quantityButton;
      }

      // Statuses 0, 3 and 4 show the primary button, and kind 3 items also get the tertiary button
      // on the right action. Status 2 gets only the primary button, and status 1 only the quantity
      // button.
      if(this.selectedItem.status == 0 || this.selectedItem.status == 3 || this.selectedItem.status == 4) {
         this.buttons.add(this.primaryButton);
         if(this.selectedItem.kind == 3) {
            this.buttons.add(this.tertiaryButton);
         }

         if(!GameState.touchMode) {
            if(this.selectedItem.kind == 3) {
               ((Draw) this).rightSoftKey = this.tertiaryButton;
            }

            ((Draw) this).leftSoftKey = this.primaryButton;
         }

         if(this.selectedItem.kind == 3) {
            ((Draw) this).rightAction = this.tertiaryButton;
         }

         ((Draw) this).leftAction = this.primaryButton;
      }

      if(this.selectedItem.status == 2) {
         this.buttons.add(this.primaryButton);
         if(!GameState.touchMode) {
            ((Draw) this).leftSoftKey = this.primaryButton;
         }

         ((Draw) this).leftAction = this.primaryButton;
      }

   }

   public final void setItems(ObjectList items) {
      this.items = items;
      int count = 0;
      if(this.items != null) {
         count = this.items.size();
      }

      // For example, 10 items with rowHeight 44, boxHeight 300 and margin 6 give a range of 440 -
      // 300 + 18 = 158 pixels.
      int scrollRange = count * rowHeight - boxHeight + margin * 3;
      this.scroller = new ScrollController(super.x, super.y, boxWidth, boxHeight, 0, 0, scrollRange, true);
      this.createButtons();
      // Selection and button layout are refreshed only when this panel is the owner's active one;
      // other panels keep their old selection until reset.
      if(this == this.owner.activePanel) {
         this.resetSelection();
         this.layoutButtons();
      }

   }
}
