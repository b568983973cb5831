/*
 * Lays out and runs a panel with ten item slots in two columns beside a stats frame, a portrait
 * with the world object, and a bottom grid of Player.chatLines values. The constructor computes
 * the cell size and each slot's position into the shared static slotPositions table, which paint,
 * handleInput, handleClick and paintCursorItem all index by the selected slot. Key and pointer
 * input move selected and cache the item stored under that slot's string key in slotItems;
 * pressing the selected slot opens an ItemMenu of inventory items matching it. The second tab
 * opens a list of named choices whose actions add or reassign a SlotGroup in Player.uniforms and
 * save.
 */
package game11;

public final class QuestPanel extends Panel4 {
   /**
    * Shared by all instances; the constructor resets it to 10 and clears() to 0, and every slot
    * loop uses it as the bound.
    */
   public static int slotCount;
   /**
    * One {x, y} pair per slot giving the slot's corner, with items drawn centred at corner +
    * cellSize / 2 - 1; rebuilt by each new panel and nulled by clears().
    */
   public static int[][] slotPositions;
   /**
    * Item in the selected slot, or null when that slot is empty or nothing is selected.
    */
   private GameItem selectedItem = null;
   private Button tabAll;
   private Button tabSell;
   private Button closeButton;
   private int gridX;
   private int gridY;
   /**
    * A third of the panel height: the top two thirds hold the slots and stats, the bottom third
    * the chatLines grid.
    */
   private int halfHeight;
   private int slotSize;
   private int cellHeight;
   private int listX;
   private int listY;
   /**
    * columnCount is how many grid rows fit in the bottom third (index % columnCount picks the
    * row), and pageCount is how many columns all chatLines entries need.
    */
   private int columnCount;
   private int pageCount;
   /**
    * rowStep is the slot distance of one vertical move, two because slots alternate between the
    * left and right column.
    */
   private int rowStep;
   private int scrollOffset = 0;
   private int rowGap = 0;
   private int yOffset = 0;
   /**
    * Fallback ids for slots 0 to 8 when the slot holds no item, each slot mapping to its own
    * number.
    */
   private byte[] levelIds = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8};

   static {
      Static.regClass(32);
      cinitclone();
   }

   public static void cinitclone() {
      slotCount = 10;
   }

   public QuestPanel(String title) {
      this.title = title;
      // compactLayout starts with no slot selected; otherwise slot 0 is selected.
      if(GameState.compactLayout) {
         this.selected = -1;
      } else {
         this.selected = 0;
      }

      this.cellSize = Panel4.defaultCellSize;
      if(GameState.compactLayout) {
         if(this.compact) {
            this.cellSize = 32;
         } else {
            this.cellSize = 28;
         }
      }

      this.halfHeight = this.height / 3;
      this.slotSize = this.width / 5;
      this.rowGap = GameState.rowSpacing;
      int pad = this.margin;
      // cellSize is capped at a sixth of the height plus one; e.g. height 240 caps it at 41.
      if(this.cellSize > this.height / 6 + 1) {
         this.cellSize = this.height / 6 + 1;
      }

      // Compact layouts raise cellSize to at least 23, with a 3 px yOffset, except on large
      // screens shorter than 240.
      if(GameState.compactLayout && this.cellSize < 23 && (!GameState.isLargeScreen() || GameCanvas.screenHeight >= 240)) {
         this.cellSize = 23;
         this.yOffset = 3;
      }

      // keep the cell size odd so the slot centre is a whole pixel
      if(this.cellSize % 2 == 0) {
         --this.cellSize;
      }

      this.cellHeight = GameState.rowSpacing;
      if(GameState.tinyMode) {
         pad = 2;
         this.cellHeight = GameState.rowSpacing - 4;
         this.yOffset = 2;
      }

      this.gridX = this.x + pad;
      this.gridY = this.y + this.halfHeight * 2 + pad;
      slotCount = 10;
      this.columnCount = this.halfHeight / this.cellHeight;
      // pageCount is the ceiling of length / columnCount: 7 entries at 3 rows give 6 / 3 + 1 = 3
      // columns. An empty array gives -1 / columnCount + 1, which is 1 when columnCount > 1 but 0
      // when it is 1, hence the guard below.
      this.pageCount = (Player.chatLines.length - 1) / this.columnCount + 1;
      if(this.pageCount <= 0) {
         this.pageCount = 1;
      }

      this.rowStep = 2;
      // At most 8 slots (4 rows) count toward vertical centring; slots 8 and 9 are placed
      // separately.
      int rows = slotCount;
      if(rows > 8) {
         rows = 8;
      }

      // Centres the slot rows in the top two thirds: with cellSize 27 and halfHeight 80, (160 - (4
      // - 1) * 27) / 2 - 2 = 37.
      this.listY = this.y + (this.halfHeight * 2 - ((rows + 1) / 2 - 1) * this.cellSize) / 2 - 2;
      // Left-column x centres a cell in the first fifth of the width: slotSize 40 and cellSize 27
      // give 20 - 13 = 7.
      this.listX = this.x + this.slotSize / 2 - this.cellSize / 2;
      this.rowCount = 1;
      // Indexed as [slot][0] for x and [slot][1] for y.
      slotPositions = PairTableFactory.createPairTable(slotCount, 2);

      // slots 8 and 9 sit above the two columns, shifted towards the middle
      for(int index = 0; index < slotPositions.length; ++index) {
         if(index == 8) {
            // Slot 8 moves cellSize * 5 / 4 right and up from its fifth-row spot, and slot 9 moves
            // the same amount left and up; with cellSize 27 that is 33 px each way.
            slotPositions[index][0] = this.listX + index % 2 * ((this.slotSize << 2) + 3) + this.cellSize * 5 / 4;
            slotPositions[index][1] = this.listY - this.cellSize / 2 + index / 2 * this.cellSize - this.cellSize * 5 / 4 - this.yOffset;
         } else if(index == 9) {
            slotPositions[index][0] = this.listX + index % 2 * ((this.slotSize << 2) + 3) - this.cellSize * 5 / 4;
            slotPositions[index][1] = this.listY - this.cellSize / 2 + index / 2 * this.cellSize - this.cellSize * 5 / 4 - this.yOffset;
         } else {
            // Even slots go in the left column and odd ones slotSize * 4 + 3 further right, each
            // pair sharing row index / 2. With the numbers above, slot 1 sits at x 170, slot 0 at
            // y 37 - 13 = 24 and slot 2 at y 51.
            slotPositions[index][0] = this.listX + index % 2 * ((this.slotSize << 2) + 3);
            slotPositions[index][1] = this.listY - this.cellSize / 2 + index / 2 * this.cellSize - this.yOffset;
         }
      }

      // Button actions map to handleAction: tabAll runs 0 (item menu for the selected slot),
      // tabSell runs 1 (choice list) and closeButton runs 3 (clear Player.uniforms).
      this.tabAll = new Button(Strings.useLabel, 0, this);
      this.tabAll = BaseHandler.attachButton(this.tabAll, 0);
      this.tabSell = new Button(Strings.titleText, 1, this);
      this.tabSell = BaseHandler.attachButton(this.tabSell, 1);
      this.closeButton = new Button(Strings.cancelLabel, 3, this);
   }

   /**
    * With hasSelection, slot 0 is selected and its item cached; otherwise nothing is selected.
    * pageCount is recomputed from the current Player.chatLines length with the same empty-array
    * guard.
    */
   public final void refreshSlots() {
      this.showInfo = false;
      if(GameState.hasSelection()) {
         this.selected = 0;
         // Slot items are looked up by the slot number as a string key, e.g. "0".
         this.selectedItem = (GameItem)((Enemy)GameScreen.world).slotItems.getByKey((new StringBuffer(String.valueOf(this.selected))).toString());
      } else {
         this.selected = -1;
         this.selectedItem = null;
      }

      this.focusButton = this.tabAll;
      this.pageCount = (Player.chatLines.length - 1) / this.columnCount + 1;
      if(this.pageCount <= 0) {
         this.pageCount = 1;
      }

      this.defaultButton = this.tabSell;
   }

   public final void handleAction(int action, int value) {
      switch(action) {
      case 0:
         if(this.selected < 0) {
            return;
         }

         ObjectList matches = new ObjectList();
         // The match id is the slot item's refId, or for an empty slot the slot's own number from
         // levelIds.
         byte levelId = this.selectedItem != null ? this.selectedItem.refId : this.levelIds[this.selected];
         if(this.selectedItem != null) {
            levelId = this.selectedItem.refId;
         }

         for(int index = 0; index < Player.inventory.size(); ++index) {
            GameItem item;
            // Candidates are inventory items of itemType 3 with that refId whose requirement is 0
            // or equals the player's level.
            if((item = (GameItem)Player.inventory.get(index)).itemType == 3 && item.refId == levelId && (item.requirement == 0 || item.requirement == ((Enemy)GameScreen.world).playerLevel)) {
               matches.add(item);
            }
         }

         if(matches.size() == 0) {
            GameState.notify(Strings.noItemsText);
            return;
         }

         ItemMenu menu = new ItemMenu();
         int anchorX = slotPositions[this.selected][0];
         int anchorY = slotPositions[this.selected][1] + Panel4.rowHeight / 2;
         int size = this.cellSize;
         int side = this.selected % 2 == 0 ? 2 : 0;
         menu.side = side;
         menu.items = matches;
         if(menu.items != null && menu.items.size() != 0) {
            ((MenuBase)menu).selectButton = new Button(Strings.chooseText, -1, menu);
            ((MenuBase)menu).selectButton = BaseHandler.attachButton(((MenuBase)menu).selectButton, 2);
            menu.closeButton = new Button(Strings.backText, 3, menu);
            menu.closeButton = BaseHandler.attachButton(menu.closeButton, 0);
            menu.menuWidth = size;
            // One row per item, capped at five rows: 7 items of size 27 give 189, cut to 135.
            menu.menuHeight = menu.items.size() * size;
            if(menu.menuHeight > size * 5) {
               menu.menuHeight = size * 5;
            }

            // open to the right of a left-column slot, to the left of a right-column slot
            menu.menuX = anchorX + size + 2;
            if(side == 0) {
               menu.menuX = anchorX - size - 4;
            }

            // The menu is centred on the slot, then moved to start no higher than y 2 and to end 2
            // px above the bottom bar, the bottom rule applied last; e.g. anchorY 20 with height
            // 135 gives -47, raised to 2.
            menu.menuY = anchorY - menu.menuHeight / 2;
            if(menu.menuY < 2) {
               menu.menuY = 2;
            }

            if(menu.menuY + menu.menuHeight + 2 > GameCanvas.screenHeight - GameState.bottomBarHeight) {
               menu.menuY = GameCanvas.screenHeight - menu.menuHeight - 2 - GameState.bottomBarHeight;
            }

            // The scroll range is the hidden part of the list: 189 - 135 = 54 in the example, and
            // zero when everything fits.
            menu.scroller = new ScrollArea(menu.menuX, menu.menuY, menu.menuWidth, menu.menuHeight, 0, 0, menu.items.size() * size - menu.menuHeight, true);
            menu.itemHeight = size;
            // With hasSelection the first row is preselected and the select and back buttons are
            // bound; otherwise no row is selected.
            if(GameState.hasSelection()) {
               menu.selectedIndex = 0;
               menu.updateScroll();
               menu.leftButton = ((MenuBase)menu).selectButton;
               menu.focusButton = menu.closeButton;
               menu.rightButton = menu.leftButton;
               menu.hoverButton = menu.closeButton;
            } else {
               menu.selectedIndex = -1;
            }
         }

         GameState.openMenu(menu);
         return;
      case 1:
         ObjectList tabs = new ObjectList();

         // One button per Strings.tabNames entry, each with action 2 and its index as the extra
         // value, then the close button last.
         for(int index = 0; index < Strings.tabNames.length; ++index) {
            tabs.add(new Button(Strings.tabNames[index], 2, index, this));
         }

         tabs.add(this.closeButton);
         GameState.listState.open(tabs, 2, Strings.titleText);
         return;
      case 2:
         // An existing SlotGroup whose kind equals value gets the slot reassigned; a new group is
         // created and added only when none matches, so this path adds at most one group per kind.
         for(int index = 0; index < Player.uniforms.size(); ++index) {
            SlotGroup group;
            if((group = (SlotGroup)Player.uniforms.get(index)).kind == value) {
               group.assignSlot((byte)value);
               SlotGroup.refreshSlots(false);
               Log.save();
               return;
            }
         }

         SlotGroup created;
         (created = new SlotGroup()).assignSlot((byte)value);
         Player.uniforms.add(created);
         SlotGroup.refreshSlots(false);
         Log.save();
         return;
      case 3:
         // Action 3 empties Player.uniforms and saves before refreshing with true.
         Player.uniforms.clear();
         Log.save();
         SlotGroup.refreshSlots(true);
         return;
      default:
      }
   }

   public final void paint(Painter painter) {
      boolean tiny = false;
      if(GameState.tinyMode) {
         tiny = true;
      }

      // Stats frame: 3 * slotSize wide, centred horizontally, spanning the top two thirds minus
      // margins; tinyMode shifts it 3 px left.
      BaseHandler.drawFrame(painter, this.x + this.width / 2 - this.slotSize * 3 / 2 - (tiny?3:0), this.y + this.margin - this.yOffset, this.slotSize * 3, (this.halfHeight << 1) - (this.margin << 1) + this.yOffset, (byte)0, 3);
      // The text column starts 17 px (3 + 14) inside the frame, with each icon drawn 8 px left of
      // it and 5 px lower.
      int textX = this.x + this.width / 2 - this.slotSize * 3 / 2 - (tiny?3:0) + 3 + 14;
      int textY = this.y + this.margin + 4 - this.yOffset;
      BaseHandler.iconSheet.drawIcon(2, textX - 8, textY + 5, 0, 3, painter);
      // Each of the first three rows shows its animated bar value once the value is positive and
      // tick has reached 60; before that it shows two Player bonus numbers as a/b.
      if(Panel4.hpBar.value > 0 && Panel4.tick >= 60) {
         Panel4.hpBar.drawValue(painter, FontSet.largeFont, textX, textY, 0);
      } else {
         FontSet.smallFont.drawText(painter, (new StringBuffer(String.valueOf(Player.bonusAttack))).append("/").append(Player.bonusLuck).toString(), textX, textY, 0);
      }

      BaseHandler.iconSheet.drawIcon(4, textX - 8, textY + this.rowGap + 5, 0, 3, painter);
      if(Panel4.mpBar.value > 0 && Panel4.tick >= 60) {
         Panel4.mpBar.drawValue(painter, FontSet.largeFont, textX, textY + this.rowGap, 0);
      } else {
         FontSet.smallFont.drawText(painter, (new StringBuffer(String.valueOf(Player.bonusSpeed))).append("/").append(Player.bonusHealth).toString(), textX, textY + this.rowGap, 0);
      }

      BaseHandler.iconSheet.drawIcon(3, textX - 8, textY + (this.rowGap << 1) + 5, 0, 3, painter);
      if(Panel4.xpBar.value > 0 && Panel4.tick >= 60) {
         Panel4.xpBar.drawValue(painter, FontSet.largeFont, textX, textY + (this.rowGap << 1), 0);
      } else {
         FontSet.smallFont.drawText(painter, (new StringBuffer(String.valueOf(Player.bonusDefense))).append("/").append(Player.bonusMagic).toString(), textX, textY + (this.rowGap << 1), 0);
      }

      BaseHandler.iconSheet.drawIcon(6, textX - 8, textY + this.rowGap * 3 + 5, 0, 3, painter);
      // The timer row falls back to "00:00" whenever timeBar is zero or below.
      if(Panel4.timeBar.value <= 0) {
         FontSet.smallFont.drawText(painter, "00:00", textX, textY + this.rowGap * 3, 0);
      } else {
         Panel4.timeBar.drawValue(painter, FontSet.largeFont, textX, textY + this.rowGap * 3, 0);
      }

      BaseHandler.iconSheet.drawIcon(5, textX - 8, textY + 5 + (this.rowGap << 2), 0, 3, painter);
      // The fifth row, 4 * rowGap down, shows the world's experience.
      FontSet.smallFont.drawText(painter, (new StringBuffer()).append(GameScreen.world.experience).toString(), textX, textY + (this.rowGap << 2), 0);

      for(int index = 0; index < slotCount; ++index) {
         // Only slots 0 to 7 get a frame; slots 8 and 9 show just their item or sprite.
         if(index < 8) {
            BaseHandler.drawFrame(painter, slotPositions[index][0] - 1, slotPositions[index][1] - 1, this.cellSize - 2, this.cellSize - 2, (byte)0, 3);
         }

         GameItem item;
         // A filled slot draws its item centred in the cell; an empty one draws the sprite
         // numbered by the slot index, if the sheet is loaded.
         if((item = (GameItem)((Enemy)GameScreen.world).slotItems.getByKey((new StringBuffer(String.valueOf(index))).toString())) != null) {
            item.drawBorder(painter, slotPositions[index][0] + this.cellSize / 2 - 1, slotPositions[index][1] + this.cellSize / 2 - 1, this.cellSize - 3);
            item.drawSelected(painter, slotPositions[index][0] + this.cellSize / 2 - 1, slotPositions[index][1] + this.cellSize / 2 - 1, this.cellSize, 1);
         } else if(BaseHandler.spriteSheet != null) {
            BaseHandler.spriteSheet.drawSprite(index, slotPositions[index][0] + this.cellSize / 2 - 1, slotPositions[index][1] + this.cellSize / 2 - 1, 0, 3, painter);
         }

         // The highlight is two nested rectangles and only appears while mode flag 1 is set.
         if(this.selected == index && BaseScreen2.isModeFlagSet((byte)1)) {
            painter.setColor(-1);
            painter.drawRect(slotPositions[index][0], slotPositions[index][1], this.cellSize - 4, this.cellSize - 4);
            painter.drawRect(slotPositions[index][0] + 1, slotPositions[index][1] + 1, this.cellSize - 6, this.cellSize - 6);
         }
      }

      // The portrait and world object are drawn at three fifths of the width, at the one-third
      // line plus a quarter of panelOffset.
      painter.drawImage(Enemy.portraitImage, this.x + this.width / 5 * 3 + 1 - (tiny?3:0), this.y + this.halfHeight + GameScreen.world.panelOffset / 4, 3);
      GameScreen.world.drawAt(painter, this.x + this.width / 5 * 3 - (tiny?3:0), this.y + this.halfHeight + GameScreen.world.panelOffset / 4, true);
      BaseHandler.drawFrame(painter, this.x, this.y + (this.halfHeight << 1), this.width, this.halfHeight - this.margin, (byte)0, 4);
      if(GameState.tinyMode || this.columnCount == 2 && !GameState.isLargeScreen()) {
         // not enough room for label and value side by side: alternate them
         for(int index = 0; index < Player.chatLines.length; ++index) {
            // The label shows for 20 of every 60 blink frames and the value for the other 40.
            if(GameState.blinkFrame % 60 < 20) {
               FontSet.smallFont.drawText(painter, Strings.slotLabels[index], this.gridX + index / this.columnCount * this.width / this.pageCount, this.gridY + index % this.columnCount * this.cellHeight, 0);
            } else {
               FontSet.smallFont.drawText(painter, (new StringBuffer()).append(Player.chatLines[index]).toString(), this.gridX + index / this.columnCount * this.width / this.pageCount, this.gridY + index % this.columnCount * this.cellHeight, 0);
            }
         }
      } else {
         // The wide layout draws label and value together, the value 25 px to the right;
         // Strings.slotLabels needs an entry for every chatLines index.
         for(int index = 0; index < Player.chatLines.length; ++index) {
            // Column is index / columnCount and row index % columnCount; e.g. with columnCount 3,
            // pageCount 3 and width 200, index 4 lands at gridX + 66, gridY + cellHeight.
            FontSet.labelFont.drawText(painter, Strings.slotLabels[index], this.gridX + index / this.columnCount * this.width / this.pageCount, this.gridY + index % this.columnCount * this.cellHeight, 0);
            FontSet.smallFont.drawText(painter, (new StringBuffer()).append(Player.chatLines[index]).toString(), this.gridX + index / this.columnCount * this.width / this.pageCount + 25, this.gridY + index % this.columnCount * this.cellHeight, 0);
         }
      }

      GameState.paintHud(painter);
      // Item info and the base panel's drawing only happen with mode flag 1 set, no pending list,
      // no popup and a selected slot.
      if(BaseScreen2.isModeFlagSet((byte)1) && !GameState.listState.pendingFlag && GameState.activePopup == null && this.selected >= 0) {
         if(this.showInfo && this.selectedItem != null) {
            this.drawItemInfo(painter, this.selectedItem, null, (byte)0, this.infoX, this.infoY, false, GameScreen.world, 0);
         }

         super.paint(painter);
      }
   }

   public final void onLeave() {
      if(this.selectedItem != null) {
         this.refreshInfo();
      }

      Panel4.flushLayout();
   }

   public final void handleInput() {
      boolean moved = false;
      int previous = this.selected;
      // Key 0 steps back one slot within the row; from a left-column slot it sets mode flag 0
      // instead of moving, and from slot 8 it jumps to slot 6.
      if(GameState.isKeyPressed(0)) {
         if(this.selected == 8) {
            this.selected = 6;
         } else if(this.selected % this.rowStep == 0) {
            BaseScreen2.setModeFlag((byte)0);
         } else {
            --this.selected;
         }

         GameState.consumeKey(0);
         moved = true;
      } else if(GameState.isKeyPressed(2)) {
         // Key 2 steps forward one slot, so from an odd slot it goes on to the next row's left
         // slot (1 becomes 2); slot 9 jumps to 7.
         if(this.selected == 9) {
            this.selected = 7;
         } else {
            ++this.selected;
         }

         GameState.consumeKey(2);
         moved = true;
      } else if(GameState.isKeyPressed(1)) {
         // Key 1 moves up a row only when not already in the top row.
         if(this.selected >= this.rowStep) {
            this.selected -= this.rowStep;
         }

         GameState.consumeKey(1);
         moved = true;
      } else if(GameState.isKeyPressed(3)) {
         // Key 3 moves down only while selected < slotCount - rowStep (8), so 6 goes to 8 and 7 to
         // 9, while 8 and 9 stay put.
         if(this.selected < slotCount - this.rowStep) {
            this.selected += this.rowStep;
         }

         GameState.consumeKey(3);
         moved = true;
      }

      if(moved) {
         this.showInfo = false;
         // clampIndex bounds the result by slotCount - 1 before the slot 8 and 9 check.
         this.selected = BaseHandler.clampIndex(this.selected, slotCount - 1, false);
         // slots 8 and 9 can only be selected when they hold an item
         if(this.selected == 8) {
            GameItem current;
            // An empty 8 or 9 hands over to its partner if that one holds an item; if both are
            // empty the move is undone and the method returns without calling super.handleInput.
            // E.g. moving down from 6 to an empty 8 with 9 filled ends on 9.
            if((current = (GameItem)((Enemy)GameScreen.world).slotItems.getByKey((new StringBuffer(String.valueOf(this.selected))).toString())) == null) {
               if(((GameItem)((Enemy)GameScreen.world).slotItems.getByKey("9")) == null) {
                  this.selected = previous;
                  return;
               }

               this.selected = 9;
            }
         } else if(this.selected == 9) {
            GameItem current;
            if((current = (GameItem)((Enemy)GameScreen.world).slotItems.getByKey((new StringBuffer(String.valueOf(this.selected))).toString())) == null) {
               if(((GameItem)((Enemy)GameScreen.world).slotItems.getByKey("8")) == null) {
                  this.selected = previous;
                  return;
               }

               this.selected = 8;
            }
         }

         // After a move the cached item is re-read for the final slot.
         this.selectedItem = (GameItem)((Enemy)GameScreen.world).slotItems.getByKey((new StringBuffer(String.valueOf(this.selected))).toString());
      }

      super.handleInput();
   }

   public final void handleClick() {
      if(GameState.isPointerIn(this.x, this.y, this.width, this.height)) {
         for(int index = 0; index < slotCount; ++index) {
            // The hit box is a cellSize square starting 2 px up and left of the slot corner.
            if(GameState.isPointerIn(slotPositions[index][0] - 2, slotPositions[index][1] - 2, this.cellSize, this.cellSize)) {
               // A tap on an empty slot 8 or 9 ends the search without selecting it.
               if(index == 8 || index == 9) {
                  if(((GameItem)((Enemy)GameScreen.world).slotItems.getByKey((new StringBuffer(String.valueOf(index))).toString())) == null) {
                     GameState.inputConsumed = false;
                     break;
                  }
               }

               // A first tap selects the slot and resets focus; a tap on the already selected slot
               // presses tabAll, which opens the item menu (action 0).
               if(index != this.selected) {
                  this.selected = index;
                  this.selectedItem = (GameItem)((Enemy)GameScreen.world).slotItems.getByKey((new StringBuffer(String.valueOf(this.selected))).toString());
                  this.focusButton = this.tabAll;
                  this.hoverButton = this.focusButton;
                  this.showInfo = false;
               } else {
                  this.tabAll.press();
               }

               GameState.inputConsumed = false;
               break;
            }
         }
      }

      super.handleClick();
   }

   /**
    * Screens 400 px or wider put the tip at x + sideOffset on the slot's row; narrower ones place
    * it right of a left-column slot or left of a right-column slot, offset by half the item
    * height. Needs a selected slot, and on narrow screens a non-null selectedItem.
    */
   public final void paintCursorItem() {
      if(GameCanvas.screenWidth >= 400) {
         this.showItemTip(this.selectedItem, this.x + Panel4.sideOffset, slotPositions[this.selected][1] + 1);
      } else if(this.selected % 2 == 0) {
         this.showItemTip(this.selectedItem, slotPositions[this.selected][0] + this.cellSize + this.selectedItem.height / 2 + 2, slotPositions[this.selected][1] + this.cellSize);
      } else {
         this.showItemTip(this.selectedItem, slotPositions[this.selected][0] - this.selectedItem.height / 2 - 6, slotPositions[this.selected][1] + this.cellSize);
      }
   }

   /**
    * Replaces the cached item when the selected slot now holds a different object, and hides the
    * info. It only acts when an item was already cached, so a slot that was empty on selection is
    * not picked up here.
    */
   public final void syncSelected() {
      GameItem current;
      if((current = (GameItem)((Enemy)GameScreen.world).slotItems.getByKey((new StringBuffer(String.valueOf(this.selected))).toString())) != null && this.selectedItem != null && current != this.selectedItem) {
         this.selectedItem = current;
         this.showInfo = false;
      }

   }

   /**
    * slotPositions stays null until the next panel is constructed.
    */
   public static void clears() {
      slotCount = 0;
      slotPositions = null;
   }
}
