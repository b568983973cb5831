/*
 * Draws and drives the hero's item slot screen: ten slots laid out in two columns, a stat block of
 * HP, MP, experience, time and gold, the hero sprite, and a bottom text grid of GameState.counts.
 * The constructor computes the cell size and every slot coordinate into the static slotPositions
 * table, which paint, handleTouch, the dropdown placement and paintTooltip all read. Key and touch
 * input move the selected index and keep selectedItem in step with hero.slots, which is keyed by
 * the slot number as a string. Action codes 0 to 3 open an item dropdown for the selected slot,
 * list tab buttons, add or update an ItemSlot2, or clear them all.
 */
package game3;

public final class SlotGridPanel extends BasePanel
{
  /**
   * A third of panel height; the top two thirds hold slots and stats, the bottom third the counts
   * grid.
   */
  private int rowHeight;
  /**
   * A fifth of panel width; right-column slots sit four slot widths plus 3 pixels right of
   * left-column ones.
   */
  private int slotWidth;
  /**
   * Number of counts lines stacked in one text column, rowHeight / rowSpacing.
   */
  private int columns;
  /**
   * Index distance between vertically adjacent slots; with two slots per row it is 2.
   */
  private int step;
  /**
   * Number of text columns needed to show every count.
   */
  private int pageCount;
  public static int slotCount;
  private int gridY;
  private int gridX;
  private int textX;
  private int textY;
  private int rowSpacing;
  private int scrollOffset = 0;
  private Item selectedItem = null;
  private ButtonWidget mainGroup;
  private ButtonWidget subGroup;
  private ButtonWidget addButton;
  /**
   * Top-left x and y of each slot, built by the constructor and indexed by slot number.
   */
  public static int[][] slotPositions;
  private int statHeight = 0;
  private int yOffset = 0;
  /**
   * Slot type used to filter inventory when the selected slot is empty; here each type equals its
   * slot index.
   */
  private byte[] itemTypes =
  {
	0, 1, 2, 3, 4, 5, 6, 7, 8
  };

  public SlotGridPanel(String s)
  {
    super.title = s;

    if(Game.touchScreen)
      selected = -1;
    else
      selected = 0;

    cellSize = BasePanel.defaultCellSize;
    // Touch screens use 32- or 28-pixel cells depending on largeIcons.
    if(Game.touchScreen)
    {
      if(super.largeIcons)
        cellSize = 32;
      else
        cellSize = 28;
    }
    rowHeight = height / 3;
    slotWidth = width / 5;
    statHeight = Game.lineHeight;
    int i = padding;

    // Cell size is capped at height / 6 + 1, e.g. height 180 caps it at 31.
    if(cellSize > (height / 6) + 1)
      cellSize = (height / 6) + 1;

    // Small touch cells are raised to 23 with a 3-pixel lift, except on wide screens under 240
    // pixels tall.
    if(Game.touchScreen && cellSize < 23 && (!Game.isWideScreen() || GameView.screenHeight >= 240))
    {
      cellSize = 23;
      yOffset = 3;
    }
    // Cell size is forced odd, e.g. 28 becomes 27 and 31 stays.
    if(cellSize % 2 == 0)
      cellSize -= 1;
    rowSpacing = Game.lineHeight;
    // Compact layout tightens line spacing by 4 pixels and sets text padding and yOffset to 2.
    if(Game.compactLayout)
    {
      rowSpacing = Game.lineHeight - 4;
      i = 2;
      yOffset = 2;
    }
    textX = x + i;
    textY = y + (rowHeight << 1) + i;

    SlotGridPanel.slotCount = 10;

    // E.g. rowHeight 60 and rowSpacing 16 give 3 lines per column.
    columns = rowHeight / rowSpacing;

    // Ceiling division: 10 counts at 3 per column give 9 / 3 + 1 = 4 columns; the guard below
    // covers results of 0, e.g. no counts with one line per column gives -1 + 1 = 0.
    pageCount = ((GameState.counts.length - 1) / columns) + 1;
    if(pageCount <= 0)
      pageCount = 1;
    step = 2;

    // Only the first 8 slots, four rows of two, take part in vertical centring; (j + 1) / 2 is the
    // row count.
    int j = SlotGridPanel.slotCount > 8 ? 8 : SlotGridPanel.slotCount;

    // Centres the rows in the upper two thirds; with rowHeight 60, cellSize 27 and j 8 it gives y
    // + (120 - 3 * 27) / 2 - 2 = y + 17.
    gridY = (y + (((rowHeight << 1) - (((j + 1) / 2 - 1) * cellSize)) / 2) - 2);
    gridX = (x + ((slotWidth) / 2) - ((cellSize) / 2));

    super.layoutMode = 1;
    slotPositions = GridUtil.newGrid(SlotGridPanel.slotCount, 2);

    // Even indices go in the left column and odd in the right, at row k / 2. Slots 8 and 9 would
    // form row 4 but are lifted by 5/4 of a cell and moved the same amount inward: slot 8 right of
    // the left column, slot 9 left of the right column.
    for(int k = 0; k < slotPositions.length; k++)
      if(k == 8)
      {
        slotPositions[k][0] = gridX + ((k % 2)) * ((slotWidth << 2) + 3) + (cellSize * 5) / 4;
        slotPositions[k][1] = ((gridY - cellSize / 2) + ((k / 2) * cellSize) - (cellSize * 5) / 4) - yOffset;
      } else
      if(k == 9)
      {
        slotPositions[k][0] = gridX + ((k % 2)) * ((slotWidth << 2) + 3) - (cellSize * 5) / 4;
        slotPositions[k][1] = ((gridY - cellSize / 2) + ((k / 2) * cellSize) - (cellSize * 5) / 4) - yOffset;
      } else
      {
        slotPositions[k][0] = gridX + ((k % 2)) * ((slotWidth << 2) + 3);
        slotPositions[k][1] = (gridY - cellSize / 2) + ((k / 2) * cellSize) - yOffset;
      }
    // The primary and secondary buttons are bound to keys 0 and 1; addButton is only appended to
    // the tab list built by action 1.
    mainGroup = new ButtonWidget(Strings.wearLabel, 0, this);
    mainGroup = Widget.bindKey(mainGroup, 0);
    subGroup = new ButtonWidget(Strings.equipLabel, 1, this);
    subGroup = Widget.bindKey(subGroup, 1);
    addButton = new ButtonWidget(Strings.addLabel, 3, this);
  }

  /**
   * Selects slot 0 when Game.hasBag() is true and nothing otherwise, recomputes pageCount for the
   * current counts length, and installs mainGroup and subGroup as current and secondary buttons.
   */
  public final void onShow()
  {
    dirty = false;
    if(Game.hasBag())
    {
      selected = 0;
      selectedItem = (Item)((Actor2)GameWorldScreen.hero).slots.get("" + selected);
    } else
    {
      selected = -1;
      selectedItem = null;
    }
    ((Widget)this).currentButton = mainGroup;
    pageCount = ((GameState.counts.length - 1) / columns) + 1;
    if(pageCount <= 0)
      pageCount = 1;

    ((Widget)this).secondaryButton = subGroup;
  }

  public final void handleAction(int command, int paramInt2)
  {
    switch(command)
    {
    case 0: // '\0'
      if(selected < 0)
        return;
      SlotGridPanel panel = this;
      ObjectList objectList = new ObjectList();
      // The filter uses the occupied slot's item type, otherwise the fallback type for the slot
      // index.
      byte slotType = panel.selectedItem != null ? panel.selectedItem.slotType : panel.itemTypes[panel.selected];
      
      if(panel.selectedItem != null)
        slotType = panel.selectedItem.slotType;
      
      // Collects inventory items of type 3 with that slot type owned by nobody (0) or by the
      // hero's clan.
      for(int i = 0; i < GameState.inventory.size(); i++)
      {
        Item item;
        if((item = (Item)GameState.inventory.get(i)).type == 3 && item.slotType == slotType && (item.owner == 0 || item.owner == ((Actor2)GameWorldScreen.hero).clanId))
          objectList.add(item);
      }

      ObjectList list = objectList;
      if(objectList.size() == 0)
      {
        Game.showNotice(Strings.noItemsNotice);
        return;
      }
      // The dropdown is anchored at the slot, moved down by half viewHeight. Even (left-column)
      // slots get side 2 and open to the right; odd slots get side 0 and open to the left.
      DropdownMenu menu = new DropdownMenu();
      int i = slotPositions[selected][0];
      int j = slotPositions[selected][1] + BasePanel.viewHeight / 2;
      int k = cellSize;
      int l;
      switch(selected % 2)
      {
      default:
        l = 0;
        break;

      case 0: 
        l = 2;
        break;

      case 1: 
        l = 0;
        break;
      }
      int rowSize = k;
      int anchorY = j;
      int anchorX = i;
      ObjectList menuItems = list;
      menu.side = l;
      menu.items = menuItems;
      if(menu.items == null || menu.items.size() == 0)
      {
        Game.openDialog(menu);
        return;
      }
      ((PopupBase)menu).titleButton = new ButtonWidget(Strings.useLabel, -1, menu);
      ((PopupBase)menu).titleButton = Widget.bindKey(((PopupBase)menu).titleButton, 2);
      menu.closeButton = new ButtonWidget(Strings.dropLabel, 3, menu);
      menu.closeButton = Widget.bindKey(menu.closeButton, 0);
      menu.rowHeight = rowSize;
      // Visible height is item count times cell size, capped at five rows, e.g. 7 items at 27
      // pixels give 189, capped to 135.
      menu.itemSizeCount = menu.items.size() * rowSize;
      if(menu.itemSizeCount > rowSize * 5)
        menu.itemSizeCount = rowSize * 5;
      menu.posX = anchorX + rowSize + 2;
      if(l == 0)
        menu.posX = (anchorX - rowSize) - 4;
      // Centred on the anchor, then clamped to 2 pixels below the top and kept above the soft-key
      // bar.
      menu.posY = anchorY - menu.itemSizeCount / 2;
      if(menu.posY < 2)
        menu.posY = 2;
      if(menu.posY + menu.itemSizeCount + 2 > GameView.screenHeight - Game.softKeyHeight)
        menu.posY = ((GameView.screenHeight - menu.itemSizeCount) - 2) - Game.softKeyHeight;
      // The scroller's maximum offset is the full list height minus the visible height, so it is 0
      // for five or fewer items.
      menu.scroller = new DragScroller(menu.posX, menu.posY, menu.rowHeight, menu.itemSizeCount, 0, 0, menu.items.size() * rowSize - menu.itemSizeCount, true);
      menu.itemSize = rowSize;
      // With a bag the menu is laid out with its use and drop buttons focused; without one it
      // opens in state -1 with no button focus set.
      if(Game.hasBag())
      {
        menu.state = 0;
        menu.layout();
        menu.firstButton = ((PopupBase)menu).titleButton;
        menu.currentButton = menu.closeButton;
        menu.focusButton = menu.firstButton;
        menu.activeButton = menu.closeButton;
      } else
      {
        menu.state = -1;
      }
      Game.openDialog(menu);
      return;

    case 1: // '\001'
      // One button per tab label, each with action 2 and its tab index as parameter, plus
      // addButton, whose action 3 clears the slot list.
      ObjectList list1 = new ObjectList();
      for(int tab = 0; tab < Strings.tabLabels.length; tab++)
        list1.add(new ButtonWidget(Strings.tabLabels[tab], 2, tab, this));

      list1.add(addButton);
      Game.currentMenu.openList(list1, 2, Strings.equipLabel);
      return;

    case 2: // '\002'
      // An ItemSlot2 already holding this slot number is set again; otherwise a new one is created
      // and appended. Both paths reset slots with false and refresh resources.
      for(int n = 0; n < GameState.slotList.size(); n++)
      {
        ItemSlot2 slot;
        if((slot = (ItemSlot2)GameState.slotList.get(n)).slot == paramInt2)
        {
          slot.setSlot((byte)paramInt2);
          ItemSlot2.resetSlots(false);
          ResourceLoader.refresh();
          return;
        }
      }

      ItemSlot2 itemSlot = new ItemSlot2();

      itemSlot.setSlot((byte)paramInt2);
      GameState.slotList.add(itemSlot);
      ItemSlot2.resetSlots(false);
      ResourceLoader.refresh();
      return;

    case 3: // '\003'
    	// Removes every ItemSlot2, refreshes resources, then resets slots with true.
    	GameState.slotList.clear();
    	ResourceLoader.refresh();
    	ItemSlot2.resetSlots(true);
      break;
    }
  }

  public final void paint(Graphics2 graphics)
  {
    int xOffset = 0;
    if(Game.compactLayout)
      xOffset = 3;
	
    // The stat panel is three slot widths wide and centred; compact layout shifts it 3 pixels
    // left.
    Widget.drawPanel(graphics, x + (width / 2) - ((slotWidth * 3) / 2) - xOffset, y + padding - yOffset, slotWidth * 3, (rowHeight << 1) - (padding << 1) + yOffset, (byte)0, 3);

    // Stat text starts 17 pixels inside the panel, with each icon 8 pixels left of its text.
    int l = (x + (width / 2) - ((slotWidth * 3) / 2) - xOffset) + 3 + 14;
    int k = (y + padding + 4) - yOffset;

    Widget.iconSheet.drawIcon(2, l - 8, k + 5, 0, 3, graphics);
    
    // Each bar is drawn once it has a positive value and tickCount has reached 60; before that the
    // raw current/max numbers are printed.
    if(BasePanel.healthBar.value > 0 && BasePanel.tickCount >= 60)
      BasePanel.healthBar.draw(graphics, Fonts.numberFont, l, k, 0);
    else
      Fonts.font.drawString(graphics, new StringBuffer(String.valueOf(GameState.hp)).append("/").append(GameState.maxHp).toString(), l, k, 0);

    Widget.iconSheet.drawIcon(4, l - 8, k + statHeight + 5, 0, 3, graphics);
    
    if(BasePanel.manaBar.value > 0 && BasePanel.tickCount >= 60)
      BasePanel.manaBar.draw(graphics, Fonts.numberFont, l, k + statHeight, 0);
    else
      Fonts.font.drawString(graphics, new StringBuffer(String.valueOf(GameState.mp)).append("/").append(GameState.maxMp).toString(), l, k + statHeight, 0);

    Widget.iconSheet.drawIcon(3, l - 8, k + (statHeight << 1) + 5, 0, 3, graphics);
    
    if(BasePanel.expBar.value > 0 && BasePanel.tickCount >= 60)
      BasePanel.expBar.draw(graphics, Fonts.numberFont, l, k + (statHeight << 1), 0);
    else
      Fonts.font.drawString(graphics, new StringBuffer(String.valueOf(GameState.exp)).append("/").append(GameState.maxExp).toString(), l, k + (statHeight << 1), 0);
    
    Widget.iconSheet.drawIcon(6, l - 8, k + statHeight * 3 + 5, 0, 3, graphics);
    
    // Time shows 00:00 until its bar has a positive value.
    if(BasePanel.timeBar.value <= 0)
      Fonts.font.drawString(graphics, "00:00", l, k + statHeight * 3, 0);
    else
      BasePanel.timeBar.draw(graphics, Fonts.numberFont, l, k + statHeight * 3, 0);
    
    Widget.iconSheet.drawIcon(5, l - 8, k + 5 + (statHeight << 2), 0, 3, graphics);
    
    Fonts.font.drawString(graphics, GameWorldScreen.hero.gold + "", l, k + (statHeight << 2), 0);
    // Only slots 0 to 7 get a frame; slots 8 and 9 draw just their item or the fallback icon.
    for(int j = 0; j < SlotGridPanel.slotCount; j++)
    {
      if(j < 8)
        Widget.drawPanel(graphics, slotPositions[j][0] - 1, slotPositions[j][1] - 1, cellSize - 2, cellSize - 2, (byte)0, 3);
      Item item;
      if((item = (Item)((Actor2)GameWorldScreen.hero).slots.get("" + j)) != null)
      {
        item.drawSprite(graphics, slotPositions[j][0] + cellSize / 2 - 1, slotPositions[j][1] + cellSize / 2 - 1, cellSize - 3);
        item.drawSprite(graphics, slotPositions[j][0] + cellSize / 2 - 1, slotPositions[j][1] + cellSize / 2 - 1, cellSize, 1);
      } else
      if(Widget.itemIcons != null)
        Widget.itemIcons.drawIcon(j, slotPositions[j][0] + cellSize / 2 - 1, slotPositions[j][1] + cellSize / 2 - 1, 0, 3, graphics);
      // The selection outline shows only while mode 1 is active.
      if(selected == j && BaseScreen.isModeActive((byte)1))
      {
        graphics.setColor(-1);
        graphics.drawRect(slotPositions[j][0], slotPositions[j][1], cellSize - 4, cellSize - 4);
        graphics.drawRect(slotPositions[j][0] + 1, slotPositions[j][1] + 1, cellSize - 6, cellSize - 6);
      }
    }

    graphics.drawImage(Actor2.coinIcon, x + width / 5 * 3 + 1 - xOffset, y + rowHeight + GameWorldScreen.hero.height / 4, 3);
    
    GameWorldScreen.hero.draw(graphics, x + (width / 5) * 3 - xOffset, y + rowHeight + GameWorldScreen.hero.height / 4, true);
    Widget.drawPanel(graphics, x, y + (rowHeight << 1), width, rowHeight - padding, (byte)0, 4);
    // In compact layout, or with two lines per column on a narrow screen, each count alternates:
    // its name for 20 of every 60 frames, its value for the other 40. Otherwise name and value
    // print side by side, the value 25 pixels right.
    if(Game.compactLayout || columns == 2 && !Game.isWideScreen())
    {
      // Count j sits in text column j / columns at row j % columns, e.g. with 3 per column, j 4 is
      // column 1, row 1.
      for(int j = 0; j < GameState.counts.length; j++)
        if(Game.frameCount % 60 < 20)
        {
          Fonts.font.drawString(graphics, Strings.slotNames[j], textX + (j / columns) * width / pageCount, textY + (j % columns) * rowSpacing, 0);
        } else
        {
          Fonts.font.drawString(graphics, new StringBuffer().append(GameState.counts[j]).toString(), textX + (j / columns) * width / pageCount, textY + (j % columns) * rowSpacing, 0);
        }
    } else
    {
      for(int j = 0; j < GameState.counts.length; j++)
      {
        Fonts.smallFont.drawString(graphics, Strings.slotNames[j], textX + (j / columns) * width / pageCount, textY + (j % columns) * rowSpacing, 0);
        Fonts.font.drawString(graphics, new StringBuffer().append(GameState.counts[j]).toString(), textX + (j / columns) * width / pageCount + 25, textY + (j % columns) * rowSpacing, 0);
      }
    }
    Game.drawOverlay(graphics);
    // Item detail and the base panel overlay draw only in mode 1 with no busy menu, no pending
    // dialog and a slot selected.
    if(BaseScreen.isModeActive((byte)1) && !Game.currentMenu.busy && Game.pendingDialog == null && selected >= 0)
    {
      if(dirty && selectedItem != null)
        drawItemDetail(graphics, selectedItem, null, (byte)0, mouseX, mouseY, false, GameWorldScreen.hero, 0);
      super.paint(graphics);
    }
  }

  public final void onHide()
  {
    // Updates the tooltip only when an item is selected; tickAll runs in either case.
    if(selectedItem != null)
      updateTooltip();
    BasePanel.tickAll();
  }

  /**
   * Key 0 moves left, or leaves to mode 0 from the left column; key 2 moves right; keys 1 and 3
   * move up and down by step within the slot range. Slot 8 steps left to 6 and slot 9 steps right
   * to 7.
   */
  public final void handleKeys()
  {
    boolean flag = false;
    int existingSelected = selected;
    
    if(Game.isKeyPressed(0))
    {
      if(selected == 8)
        selected = 6; 
      else
      if(selected % step == 0)
        BaseScreen.setMode((byte)0);
      else
        selected--;
      Game.consumeKey(0);
      flag = true;
    } else
    if(Game.isKeyPressed(2))
    {
      if(selected == 9)
        selected = 7;
      else
        selected++;
      Game.consumeKey(2);
      flag = true;
    } else
    if(Game.isKeyPressed(1))
    {
      if(selected >= step)
        selected -= step;
      Game.consumeKey(1);
      flag = true;
    } else
    if(Game.isKeyPressed(3))
    {
      if(selected < slotCount - step)
        selected += step;
      Game.consumeKey(3);
      flag = true;
    }
    
    if(flag)
    {
      dirty = false;
      // Passes the new index through Widget.clampIndex with upper bound slotCount - 1.
      selected = Widget.clampIndex(selected, slotCount - 1, false);
      // Check if slot 8 is empty, try slot 9
      if(selected == 8)
      {
        Item itemSlot8;
        if((itemSlot8 = (Item)((Actor2)GameWorldScreen.hero).slots.get(selected+"")) == null)
        {
            // Only try slot 9 if it has an item; otherwise restore and return
        	Item itemSlot9;
            if((itemSlot9 = (Item)((Actor2)GameWorldScreen.hero).slots.get("9")) == null)
            {
                selected = existingSelected;
                return;
            }
            // Slot 9 is valid and has an item, move there
            selected = 9;
        }
      }
      // Check if slot 9 is empty, try slot 8
      else if(selected == 9)
      {
    	  Item itemSlot9;
        if((itemSlot9 = (Item)((Actor2)GameWorldScreen.hero).slots.get(selected+"")) == null)
        {
            // Only try slot 8 if it has an item; otherwise restore and return
        	Item itemSlot8;
            if((itemSlot8 = (Item)((Actor2)GameWorldScreen.hero).slots.get("8")) == null)
            {
                selected = existingSelected;
                return;
            }
            // Slot 8 is valid and has an item, move there
            selected = 8;
        }
      }
      // selectedItem follows the final index and is null when that slot is empty.
      selectedItem = (Item)((Actor2)GameWorldScreen.hero).slots.get(selected+"");
    }
    super.handleKeys();
  }

  /**
   * A tap inside a slot's cell, tested 2 pixels up and left of its position, selects that slot and
   * resets the detail flag; a second tap on the selected slot activates mainGroup (action 0).
   * Empty slots 8 and 9 ignore taps. The base panel's touch handling runs after every call.
   */
  public final void handleTouch()
  {
    if(Game.isPointerIn(x, y, width, height))
    {
      for(int i = 0; i < SlotGridPanel.slotCount; i++)
      {
        if(Game.isPointerIn(slotPositions[i][0] - 2, slotPositions[i][1] - 2, cellSize, cellSize))
        {
            // Empty extra slots 8 and 9 can't be selected
            if(i == 8 || i == 9)
            {
                Item slotItem = (Item)((Actor2)GameWorldScreen.hero).slots.get(i+"");
                if(slotItem == null)
                {
                    Game.inputLocked = false;
                    break;
                }
            }
            if(i != selected)
            {
                selected = i;
                selectedItem = (Item)((Actor2)GameWorldScreen.hero).slots.get(selected+"");
                ((Widget)this).currentButton = mainGroup;
                ((Widget)this).activeButton = ((Widget)this).currentButton;
                dirty = false;
            } else
            {
                mainGroup.activate();
            }
            Game.inputLocked = false;
            break;
        }
      }
    }
    super.handleTouch();
  }

  /**
   * Screens at least 400 pixels wide place the label at a fixed x offset, level with the slot.
   * Narrower screens place it beside the slot: right of even (left-column) slots, left of odd
   * ones, offset by half the item's panel width.
   */
  public final void paintTooltip()
  {
    if(GameView.screenWidth >= 400)
    {
      drawItemLabel(selectedItem, x + BasePanel.tooltipOffsetX, slotPositions[selected][1] + 1);
      return;
    }
    if(selected % 2 == 0)
      drawItemLabel(selectedItem, slotPositions[selected][0] + cellSize + selectedItem.panelWidth / 2 + 2, slotPositions[selected][1] + cellSize);
     else
      drawItemLabel(selectedItem, slotPositions[selected][0] - selectedItem.panelWidth / 2 - 6, slotPositions[selected][1] + cellSize);
  }

  /**
   * Swaps in the slot's current item only when both it and selectedItem are non-null and differ,
   * so an emptied slot keeps the old selectedItem.
   */
  public final void refreshSelectedItem()
  {
    Item item;
    if((item = (Item)((Actor2)GameWorldScreen.hero).slots.get(selected+"")) != null && selectedItem != null && item != selectedItem)
    {
      selectedItem = item;
      dirty = false;
    }
  }

  public static void cinitclone()
  {
    slotCount = 10;
  }

  /**
   * Sets slotCount to 0 and drops slotPositions; cinitclone, also run from the static block after
   * Static.regClass(32), restores slotCount to 10, while only the constructor rebuilds the
   * positions.
   */
  public static void clears()
  {
    slotCount = 0;
    slotPositions = null;
  }

  static
  {
    Static.regClass(32);
    cinitclone();
  }
}
