/*
 * Lays out ten item slots in two columns, with a stat block, gold and portrait in the upper two
 * thirds and a table of labelled values in the lower third. The constructor computes cellSize and
 * fills the static slotPositions table, which paint, handlePress, handleKeys, paintInfo and the
 * popup placement all read. So an instance must be built before any of those run. The selected
 * slot index and its Item, fetched from the player's inventory under the slot number as a string,
 * change together in onShow, handleKeys, handlePress and syncSelection. Command 0 opens a popup of
 * matching items, and commands 1 to 3 edit GameState.uniformList through a category list.
 */
package game4;

public final class ItemGridPanel extends Panel4 {
   /**
    * A third of the panel height: the grid and stat block fill twice this, and the label table
    * fills the last third.
    */
   private int rowsInfo;
   /**
    * A fifth of the panel width, used as the horizontal unit for column spacing and centring.
    */
   private int slotHeight;
   /**
    * Label rows that fit in one table column, rowsInfo / rowHeight; a label's column is index /
    * slotCols.
    */
   private int slotCols;
   /**
    * Index distance between vertically adjacent slots, because even slots sit in the left column
    * and odd ones in the right.
    */
   private int step;
   private int pageCount;
   /**
    * Static, so every instance shares it; the constructor and cinitclone set 10 and clears sets 0.
    */
   public static int slotCount;
   private int gridTop;
   private int gridLeft;
   private int statX;
   private int statY;
   private int rowHeight;
   private int selected = 0;
   private Item selectedItem = null;
   private Button2 infoCommand;
   private Button2 backCommand;
   private Button2 closeCommand;
   /**
    * Top-left {x, y} of each slot cell, rebuilt by each constructor.
    */
   public static int[][] slotPositions;
   private int rowOffset = 0;
   private int yOffset = 0;
   private byte[] slotOrder = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8};


   public ItemGridPanel(String title) {
      this.title = title;
      if(GameState3.wideScreen) {
         this.selectedIndex = -1;
      } else {
         this.selectedIndex = 0;
      }

      this.cellSize = Panel4.baseCellSize;
      if(GameState3.wideScreen) {
         if(wideLayout) {
            this.cellSize = 32;
         } else {
            this.cellSize = 28;
         }
      }

      this.rowsInfo = this.height / 3;
      this.slotHeight = this.width / 5;
      this.rowOffset = GameState3.rowSize;
      int inset = this.margin;
      // Cap the cell so six fit in the panel height; a height of 150 allows at most 26.
      if(this.cellSize > this.height / 6 + 1) {
         this.cellSize = this.height / 6 + 1;
      }

      // On wide screens a cell under 23 is raised to 23 and shifted up 3 px, unless the game is
      // ready and the scaled height is under 240.
      if(GameState3.wideScreen && this.cellSize < 23 && (!GameState3.isReady() || GameCanvas.scaledHeight >= 240)) {
         this.cellSize = 23;
         this.yOffset = 3;
      }

      // Force an odd size: 32 becomes 31, while 23 stays 23.
      if(this.cellSize % 2 == 0) {
         --this.cellSize;
      }

      this.rowHeight = GameState3.rowSize;
      // Compact layout sets yOffset to 2, which overrides the 3 set above.
      if(GameState3.compact) {
         inset = 2;
         this.rowHeight = GameState3.rowSize - 4;
         this.yOffset = 2;
      }

      this.statX = this.x + inset;
      this.statY = this.y + (this.rowsInfo << 1) + inset;
      slotCount = 10;
      this.slotCols = this.rowsInfo / this.rowHeight;
      // Ceiling division: 7 labels with slotCols 3 give 6 / 3 + 1 = 3 columns. With no labels, -1
      // / slotCols truncates to 0 and gives 1 column, except when slotCols is 1, which gives 0 and
      // is caught below.
      this.pageCount = (GameState.labels.length - 1) / this.slotCols + 1;
      if(this.pageCount <= 0) {
         this.pageCount = 1;
      }

      this.step = 2;
      int visibleSlots;
      int count;
      if((count = slotCount) > 8) {
         visibleSlots = 8;
      } else {
         visibleSlots = count;
      }

      // Centres four rows in the upper two thirds: (8 + 1) / 2 - 1 = 3 cell spans, so with
      // rowsInfo 50 and cellSize 31, gridTop = y + (100 - 93) / 2 - 2 = y + 1.
      this.gridTop = this.y + ((this.rowsInfo << 1) - ((visibleSlots + 1) / 2 - 1) * this.cellSize) / 2 - 2;
      this.gridLeft = this.x + this.slotHeight / 2 - this.cellSize / 2;
      this.columns = 1;
      slotPositions = ArrayUtil.newGrid(slotCount, 2);

      // Slots 8 and 9 sit above the two columns of eight
      for(int slot = 0; slot < slotPositions.length; ++slot) {
         // Slot 8 takes row 4, is lifted 5/4 of a cell and moved 5/4 of a cell toward the right
         // column; slot 9 mirrors this from the right. With cellSize 31 the shift is 38 px, which
         // puts slot 8 7 px above slot 6.
         if(slot == 8) {
            slotPositions[slot][0] = this.gridLeft + slot % 2 * ((this.slotHeight << 2) + 3) + this.cellSize * 5 / 4;
            slotPositions[slot][1] = this.gridTop - this.cellSize / 2 + slot / 2 * this.cellSize - this.cellSize * 5 / 4 - this.yOffset;
         } else if(slot == 9) {
            slotPositions[slot][0] = this.gridLeft + slot % 2 * ((this.slotHeight << 2) + 3) - this.cellSize * 5 / 4;
            slotPositions[slot][1] = this.gridTop - this.cellSize / 2 + slot / 2 * this.cellSize - this.cellSize * 5 / 4 - this.yOffset;
         } else {
            slotPositions[slot][0] = this.gridLeft + slot % 2 * ((this.slotHeight << 2) + 3);
            slotPositions[slot][1] = this.gridTop - this.cellSize / 2 + slot / 2 * this.cellSize - this.yOffset;
         }
      }

      // Only these two buttons are attached; closeCommand, with command 3, is only added to the
      // category list.
      this.infoCommand = new Button2(Strings.labelSort, 0, this);
      this.infoCommand = Widget.attach(this.infoCommand, 0);
      this.backCommand = new Button2(Strings.labelInfo, 1, this);
      this.backCommand = Widget.attach(this.backCommand, 1);
      this.closeCommand = new Button2(Strings.labelBack, 3, this);
   }

   public final void onShow() {
      this.dirty = false;
      // When GameState3.hasSelection() holds, slot 0 and the item stored under key "0" become the
      // selection.
      if(GameState3.hasSelection()) {
         this.selectedIndex = 0;
         this.selectedItem = (Item)((Actor)World.game).inventory.get((new StringBuffer()).append(this.selectedIndex).toString());
      } else {
         this.selectedIndex = -1;
         this.selectedItem = null;
      }

      this.focus = this.infoCommand;
      this.pageCount = (GameState.labels.length - 1) / this.slotCols + 1;
      if(this.pageCount <= 0) {
         this.pageCount = 1;
      }

      this.backFocus = this.backCommand;
   }

   public final void onCommand(int command, int argument) {
      switch(command) {
      case 0:
         // Command 0 needs a selected slot.
         if(this.selectedIndex < 0) {
            return;
         }

         ItemGridPanel panel = this;
         ObjectList matches = new ObjectList();
         byte linkedId;
         // An empty slot falls back to its slotOrder value as the linkedId to match.
         if(panel.selectedItem != null) {
            linkedId = panel.selectedItem.linkedId;
         } else {
            linkedId = panel.slotOrder[panel.selectedIndex];
         }

         for(int index = 0; index < GameState.inventoryList.size(); ++index) {
            Item candidate;
            // Only type 3 items with that linkedId that are unowned (ownerId 0) or owned by the
            // player qualify.
            if((candidate = (Item)GameState.inventoryList.elementAt(index)).type == 3 && candidate.linkedId == linkedId && (candidate.ownerId == 0 || candidate.ownerId == ((Actor)World.game).playerId)) {
               matches.add(candidate);
            }
         }

         ObjectList found = matches;
         // With no match, a notice is shown and no popup opens, so the popup below always gets at
         // least one button.
         if(matches.size() == 0) {
            GameState3.showNotice(Strings.msgNoItems);
            return;
         }

         ItemPopupWindow created = new ItemPopupWindow();
         ItemPopupWindow shown = created;
         int slotX = slotPositions[this.selectedIndex][0];
         int slotY = slotPositions[this.selectedIndex][1] + Panel4.originY / 2;
         int cell = this.cellSize;
         // Left-column (even) slots open the popup on their right (side 2); right-column slots
         // open it on their left (side 0).
         int side = this.selectedIndex % 2 == 0?2:0;
         int size = cell;
         int centerY = slotY;
         int anchorX = slotX;
         ObjectList items = found;
         ItemPopupWindow popup = created;
         created.popupSide = side;
         popup.buttons = items;
         if(popup.buttons != null && popup.buttons.size() != 0) {
            popup.topButton = new Button2(Strings.labelSelect, -1, popup);
            popup.topButton = Widget.attach(popup.topButton, 2);
            popup.bottomButton = new Button2(Strings.labelCancel, 3, popup);
            popup.bottomButton = Widget.attach(popup.bottomButton, 0);
            popup.itemHeight = size;
            // At most five rows show. For example, 7 matches at size 31 give 217, capped to 155,
            // and the scroll bar range below is 217 - 155 = 62.
            popup.totalHeight = popup.buttons.size() * size;
            if(popup.totalHeight > size * 5) {
               popup.totalHeight = size * 5;
            }

            popup.popupX = anchorX + size + 2;
            if(side == 0) {
               popup.popupX = anchorX - size - 4;
            }

            // Centred on the slot, then clamped to 2 px from the top and kept 2 px plus the border
            // above the scaled screen bottom. The bottom clamp runs last, so it wins when both
            // cannot hold.
            popup.popupY = centerY - popup.totalHeight / 2;
            if(popup.popupY < 2) {
               popup.popupY = 2;
            }

            if(popup.popupY + popup.totalHeight + 2 > GameCanvas.scaledHeight - GameState3.borderWidth) {
               popup.popupY = GameCanvas.scaledHeight - popup.totalHeight - 2 - GameState3.borderWidth;
            }

            popup.scrollBar = new ScrollBar(popup.popupX, popup.popupY, popup.itemHeight, popup.totalHeight, 0, 0, popup.buttons.size() * size - popup.totalHeight, true);
            popup.rowHeight = size;
            // Without a selection, scrollY is -1 and layout is not called here.
            if(GameState3.hasSelection()) {
               popup.scrollY = 0;
               popup.layout();
               popup.selectedButton = popup.topButton;
               popup.currentButton = popup.bottomButton;
               popup.focusButton = popup.selectedButton;
               popup.activeButton = popup.bottomButton;
            } else {
               popup.scrollY = -1;
            }
         }

         GameState3.openPopup(shown);
         return;
      case 1:
         ObjectList entries = new ObjectList();

         // Each category button sends command 2 back to this panel, with its index as the
         // argument.
         for(int index = 0; index < Strings.categoryNames.length; ++index) {
            entries.add(new Button2(Strings.categoryNames[index], 2, index, this));
         }

         entries.add(this.closeCommand);
         GameState3.listState.open(entries, 2, Strings.labelInfo);
         return;
      case 2:
         // Reassigns the existing entry whose slot equals the category index, or appends a new
         // one. Either path then resets the slots with false and flushes.
         for(int index = 0; index < GameState.uniformList.size(); ++index) {
            QuickSlots slots;
            if((slots = (QuickSlots)GameState.uniformList.elementAt(index)).slot == argument) {
               slots.assignSlot((byte)argument);
               QuickSlots.resetSlots(false);
               ResourceLoader.flush();
               return;
            }
         }

         QuickSlots added;
         (added = new QuickSlots()).assignSlot((byte)argument);
         GameState.uniformList.add(added);
         QuickSlots.resetSlots(false);
         ResourceLoader.flush();
         return;
      case 3:
         // Empties the list and resets with true; then falls through to the empty default.
         GameState.uniformList.clear();
         ResourceLoader.flush();
         QuickSlots.resetSlots(true);
      default:
      }
   }

   public final void paint(ScreenGraphics graphics) {
      int inset = 0;
      if(GameState3.compact) {
         inset = 3;
      }

      // A box three fifths of the width wide, centred and spanning the upper two thirds inside the
      // margins; compact mode shifts it 3 px left.
      Widget.drawBox(graphics, this.x + this.width / 2 - this.slotHeight * 3 / 2 - inset, this.y + this.margin - this.yOffset, this.slotHeight * 3, (this.rowsInfo << 1) - (this.margin << 1) + this.yOffset, (byte)0, 3);
      int textX = this.x + this.width / 2 - this.slotHeight * 3 / 2 - inset + 3 + 14;
      int textY = this.y + this.margin + 4 - this.yOffset;
      Widget.iconSheet.drawFrame(2, textX - 8, textY + 5, 0, 3, graphics);
      // A row shows its bar once the bar value is positive and Panel4.frame has reached 60; until
      // then it shows two GameState numbers as "a/b". Rows are rowOffset apart.
      if(Panel4.hpBar.value > 0 && Panel4.frame >= 60) {
         Panel4.hpBar.draw(graphics, Fonts.numberFont, textX, textY, 0);
      } else {
         Fonts.textFont.drawString(graphics, (new StringBuffer(String.valueOf(GameState.attack))).append("/").append(GameState.attackBonus).toString(), textX, textY, 0);
      }

      Widget.iconSheet.drawFrame(4, textX - 8, textY + this.rowOffset + 5, 0, 3, graphics);
      if(Panel4.mpBar.value > 0 && Panel4.frame >= 60) {
         Panel4.mpBar.draw(graphics, Fonts.numberFont, textX, textY + this.rowOffset, 0);
      } else {
         Fonts.textFont.drawString(graphics, (new StringBuffer(String.valueOf(GameState.defenseBonus))).append("/").append(GameState.luckBonus).toString(), textX, textY + this.rowOffset, 0);
      }

      Widget.iconSheet.drawFrame(3, textX - 8, textY + (this.rowOffset << 1) + 5, 0, 3, graphics);
      if(Panel4.xpBar.value > 0 && Panel4.frame >= 60) {
         Panel4.xpBar.draw(graphics, Fonts.numberFont, textX, textY + (this.rowOffset << 1), 0);
      } else {
         Fonts.textFont.drawString(graphics, (new StringBuffer(String.valueOf(GameState.speedBonus))).append("/").append(GameState.magicBonus).toString(), textX, textY + (this.rowOffset << 1), 0);
      }

      Widget.iconSheet.drawFrame(6, textX - 8, textY + this.rowOffset * 3 + 5, 0, 3, graphics);
      // The timer row shows "00:00" until its bar is positive, with no frame condition.
      if(Panel4.timeBar.value <= 0) {
         Fonts.textFont.drawString(graphics, "00:00", textX, textY + this.rowOffset * 3, 0);
      } else {
         Panel4.timeBar.draw(graphics, Fonts.numberFont, textX, textY + this.rowOffset * 3, 0);
      }

      Widget.iconSheet.drawFrame(5, textX - 8, textY + 5 + (this.rowOffset << 2), 0, 3, graphics);
      Fonts.textFont.drawString(graphics, (new StringBuffer()).append(World.game.gold).toString(), textX, textY + (this.rowOffset << 2), 0);

      Item item;
      for(int slot = 0; slot < slotCount; ++slot) {
         // Only the eight column slots get a box; slots 8 and 9 show just an item or a slot-sheet
         // frame.
         if(slot < 8) {
            Widget.drawBox(graphics, slotPositions[slot][0] - 1, slotPositions[slot][1] - 1, this.cellSize - 2, this.cellSize - 2, (byte)0, 3);
         }

         if((item = (Item)((Actor)World.game).inventory.get((new StringBuffer()).append(slot).toString())) != null) {
            item.drawFrame(graphics, slotPositions[slot][0] + this.cellSize / 2 - 1, slotPositions[slot][1] + this.cellSize / 2 - 1, this.cellSize - 3);
            item.drawSlot(graphics, slotPositions[slot][0] + this.cellSize / 2 - 1, slotPositions[slot][1] + this.cellSize / 2 - 1, this.cellSize, 1);
         } else if(Widget.slotSheet != null) {
            Widget.slotSheet.drawFrame(slot, slotPositions[slot][0] + this.cellSize / 2 - 1, slotPositions[slot][1] + this.cellSize / 2 - 1, 0, 3, graphics);
         }

         // The selection is drawn as two nested rectangles in colour -1, and only while state flag
         // 1 is set.
         if(this.selectedIndex == slot && NavigableScreen.isStateFlagSet((byte)1)) {
            graphics.setColor(-1);
            graphics.drawRect(slotPositions[slot][0], slotPositions[slot][1], this.cellSize - 4, this.cellSize - 4);
            graphics.drawRect(slotPositions[slot][0] + 1, slotPositions[slot][1] + 1, this.cellSize - 6, this.cellSize - 6);
         }
      }

      graphics.drawImage(Actor.goldIcon, this.x + this.width / 5 * 3 + 1 - inset, this.y + this.rowsInfo + World.game.hudY / 4, 3);
      World.game.drawPortrait(graphics, this.x + this.width / 5 * 3 - inset, this.y + this.rowsInfo + World.game.hudY / 4, true);
      Widget.drawBox(graphics, this.x, this.y + (this.rowsInfo << 1), this.width, this.rowsInfo - this.margin, (byte)0, 4);
      // Names show while frameTick % 60 is below 20, and values show for the other 40 ticks.
      if(GameState3.compact || this.slotCols == 2 && !GameState3.isReady()) {
         // Too little room for both: alternate between name and value
         for(int index = 0; index < GameState.labels.length; ++index) {
            if(GameState3.frameTick % 60 < 20) {
               Fonts.textFont.drawString(graphics, Strings.sortNames[index], this.statX + index / this.slotCols * this.width / this.pageCount, this.statY + index % this.slotCols * this.rowHeight, 0);
            } else {
               Fonts.textFont.drawString(graphics, (new StringBuffer()).append(GameState.labels[index]).toString(), this.statX + index / this.slotCols * this.width / this.pageCount, this.statY + index % this.slotCols * this.rowHeight, 0);
            }
         }
      } else {
         for(int index = 0; index < GameState.labels.length; ++index) {
            // Labels run down a column and then across: with slotCols 3 and pageCount 3, index 4
            // is in column 1, row 1, at statX + width / 3. Values sit 25 px to the right of their
            // names.
            Fonts.labelFont.drawString(graphics, Strings.sortNames[index], this.statX + index / this.slotCols * this.width / this.pageCount, this.statY + index % this.slotCols * this.rowHeight, 0);
            Fonts.textFont.drawString(graphics, (new StringBuffer()).append(GameState.labels[index]).toString(), this.statX + index / this.slotCols * this.width / this.pageCount + 25, this.statY + index % this.slotCols * this.rowHeight, 0);
         }
      }

      GameState3.paintOverlay(graphics);
      // Item info also needs dirty set, and every selection change clears it.
      if(NavigableScreen.isStateFlagSet((byte)1) && !GameState3.listState.awaitingReply && GameState3.activeDialog == null && this.selectedIndex >= 0) {
         if(this.dirty && this.selectedItem != null) {
            this.drawItemInfo(graphics, this.selectedItem, null, (byte)0, this.cursorX, this.cursorY, false, World.game, 0);
         }

         super.paint(graphics);
      }
   }

   public final void onHide() {
      // Refreshes info only when an item is selected; Panel4.tick runs either way.
      if(this.selectedItem != null) {
         this.refreshInfo();
      }

      Panel4.tick();
   }

   public final void handleKeys() {
      boolean moved = false;
      int previous = this.selectedIndex;
      // Key 0 steps to the lower index within a row. From slot 8 it jumps to 6, and from any other
      // even slot it sets state flag 0 instead of moving.
      if(GameState3.keyPressed(0)) {
         if(this.selectedIndex == 8) {
            this.selectedIndex = 6;
         } else if(this.selectedIndex % this.step == 0) {
            NavigableScreen.setStateFlag((byte)0);
         } else {
            --this.selectedIndex;
         }

         GameState3.consumeKey(0);
         moved = true;
      } else if(GameState3.keyPressed(2)) {
         // Key 2 steps up one, so slot 7 reaches 8; slot 9 goes to 7.
         if(this.selectedIndex == 9) {
            this.selectedIndex = 7;
         } else {
            ++this.selectedIndex;
         }

         GameState3.consumeKey(2);
         moved = true;
      } else if(GameState3.keyPressed(1)) {
         // Keys 1 and 3 move a full row and skip moves that would leave the slot range, so key 3
         // does nothing from 8 or 9.
         if(this.selectedIndex >= this.step) {
            this.selectedIndex -= this.step;
         }

         GameState3.consumeKey(1);
         moved = true;
      } else if(GameState3.keyPressed(3)) {
         if(this.selectedIndex < slotCount - this.step) {
            this.selectedIndex += this.step;
         }

         GameState3.consumeKey(3);
         moved = true;
      }

      if(moved) {
         this.dirty = false;
         this.selectedIndex = Widget.clamp(this.selectedIndex, slotCount - 1, false);
         // Slots 8 and 9 can only be selected while one of them holds an item
         if(this.selectedIndex == 8) {
            // An empty slot 8 gives way to 9 if 9 holds an item. With both empty, the move is
            // undone and the return skips super.handleKeys for this call. For example, key 3 from
            // 7 lands on 9, then on 8 if only 8 is filled.
            if((Item)((Actor)World.game).inventory.get((new StringBuffer()).append(this.selectedIndex).toString()) == null) {
               if((Item)((Actor)World.game).inventory.get("9") == null) {
                  this.selectedIndex = previous;
                  return;
               }

               this.selectedIndex = 9;
            }
         } else if(this.selectedIndex == 9 && (Item)((Actor)World.game).inventory.get((new StringBuffer()).append(this.selectedIndex).toString()) == null) {
            if((Item)((Actor)World.game).inventory.get("8") == null) {
               this.selectedIndex = previous;
               return;
            }

            this.selectedIndex = 8;
         }

         this.selectedItem = (Item)((Actor)World.game).inventory.get((new StringBuffer()).append(this.selectedIndex).toString());
      }

      super.handleKeys();
   }

   public final void handlePress() {
      if(GameState3.isInside(this.x, this.y, this.width, this.height)) {
         for(int slot = 0; slot < slotCount; ++slot) {
            // Each hit box is a cellSize square starting 2 px up and left of the slot position,
            // and the first box that contains the pointer ends the search.
            if(GameState3.isInside(slotPositions[slot][0] - 2, slotPositions[slot][1] - 2, this.cellSize, this.cellSize)) {
               // Empty slots 8 and 9 can't be selected, but a press on them still closes the menu.
               if(slot != 8 && slot != 9 || (Item)((Actor)World.game).inventory.get((new StringBuffer()).append(slot).toString()) != null) {
                  // A first press selects the slot; pressing the selected slot again clicks
                  // infoCommand, which carries command 0.
                  if(slot != this.selectedIndex) {
                     this.selectedIndex = slot;
                     this.selectedItem = (Item)((Actor)World.game).inventory.get((new StringBuffer()).append(this.selectedIndex).toString());
                     this.focus = this.infoCommand;
                     this.activeButton = this.focus;
                     this.dirty = false;
                  } else {
                     this.infoCommand.click();
                  }

                  GameState3.menuOpen = false;
                  break;
               }

               GameState3.menuOpen = false;
               break;
            }
         }
      }

      super.handlePress();
   }

   /**
    * At 400 px or wider, info goes at the statusX column, level with the slot. Narrower screens
    * place it one cell lower, right of left-column slots or left of right-column ones, and read
    * selectedItem.panelWidth, so the slot must hold an item.
    */
   public final void paintInfo() {
      if(GameCanvas.scaledWidth >= 400) {
         this.drawInfoAt(this.selectedItem, this.x + Panel4.statusX, slotPositions[this.selectedIndex][1] + 1);
      } else if(this.selectedIndex % 2 == 0) {
         this.drawInfoAt(this.selectedItem, slotPositions[this.selectedIndex][0] + this.cellSize + this.selectedItem.panelWidth / 2 + 2, slotPositions[this.selectedIndex][1] + this.cellSize);
      } else {
         this.drawInfoAt(this.selectedItem, slotPositions[this.selectedIndex][0] - this.selectedItem.panelWidth / 2 - 6, slotPositions[this.selectedIndex][1] + this.cellSize);
      }

   }

   public final void syncSelection() {
      Item current;
      // Takes a different item now in the selected slot and clears dirty; nothing changes when the
      // slot is empty or no item was selected.
      if((current = (Item)((Actor)World.game).inventory.get((new StringBuffer()).append(this.selectedIndex).toString())) != null && this.selectedItem != null && current != this.selectedItem) {
         this.selectedItem = current;
         this.dirty = false;
      }

   }

   public static void clears() {
      slotCount = 0;
      slotPositions = (int[][])null;
   }

   static {
      Static.regClass(32);
      cinitclone();
   }

   public static void cinitclone() {
      slotCount = 10;
   }
}
