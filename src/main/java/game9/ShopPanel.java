/*
 * A scrollable grid of Item2 cells, a set number of columns wide, with keyboard and touch
 * selection. The selection drives a set of action widgets built by subclasses through
 * buildItemList and buildSubPanel. A DragScroller owns the vertical offset; update animates it and
 * feeds the scroll bar. handleTouch maps taps to cells, and scrollToSelection recenters after key
 * moves. Static flags let other code request a re-sort (needsReset) or a reselection by type and
 * kind (pendingItem plus reselectPending).
 */
package game9;

public class ShopPanel extends Colors
{
  /**
   * The item list.
   */
  public ObjectList shopItems;
  
  /**
   * The item info data.
   */
  public ObjectList infoItems;
  
  /**
   * The selected item.
   */
  public Item2 selectedItem;
  
  /**
   * The pending reselect item.
   */
  public static Item2 pendingItem;
  
  /**
   * Flag for pending reselect.
   */
  public static boolean reselectPending;
  
  /**
   * The mode.
   */
  public byte mode;
  
  /**
   * The selected item buttons.
   */
  public Widget subPanel;
  
  /**
   * The info buttons.
   */
  public Widget infoPanel;
  
  public OptionDialog shopTab;
  
  /**
   * The selected panel buttons.
   */
  private ObjectList subItems;
  
  /**
   * The number of columns.
   */
  public static int columns;
  
  public static int cachedRows;
  
  /**
   * The list scroller.
   */
  public DragScroller scroller;
  
  /**
   * The scroll bar.
   */
  public ProgressBar2 highlight;
  
  /**
   * The rebuild flag.
   */
  public static boolean needsReset;
  
  /**
   * The action cooldown.
   */
  public int cooldown;
  
  public static ShopPanel instance;
  
  /**
   * The given list replaces the named one created above. The row count is (itemCount - 1) /
   * columns + 1, and the scroll range is rows * cw - height + margin. With 12 items, 5 columns, cw
   * 40, height 100 and margin 10, that is 3 rows and a range of 30. A negative range is clamped to
   * 0.
   */
  public ShopPanel(String title, ObjectList items, int itemCount, int x) {
    shopItems = new ObjectList("MainTabShop.vecShop");
    infoItems = new ObjectList("MainTabShop.vecInfoSS");
    subItems = new ObjectList();
    mode = 0;
    highlight = new ProgressBar2();
    cooldown = 0;
    instance = this;
    this.title = title;
    shopItems = items;
    width = cw * columns;
    posX = x + gap / 2 - width / 2 + 10;
    posY = headerHeight + 32;
    this.itemCount = itemCount;
    int offset = (itemCount - 1) / columns + 1;
    int maxOff = offset * cw - height + margin;
    scroller = new DragScroller(posX, posY, width, height, 0, 0, maxOff, true);
    highlight.setPosition(posX + width + margin, posY + margin / 2, height - (margin << 1), -7967666);
  }
  
  /**
   * Sorting happens first when requested. If GameState.isOpen() is true, or mode is 101, the first
   * cell is selected and its actions are built; otherwise the selection is cleared.
   */
  public final void refreshItems() {
    showInfo = false;
    infoCount = 0;
    // The sort runs before the button rebuild, so the buttons built here refer to the sorted
    // order.
    if (needsReset) {
      shopItems = Item2.sortItems(shopItems);
      needsReset = false;
    }
    if (GameState.isOpen()) {
      selectedIndex = 0;
      if (shopItems.size() > 0) {
        setItems(buildItemList());
      }
    } else {
      selectedIndex = -1;
      setItems(null);
      selectedItem = null;
      if (mode == 101) {
        selectedIndex = 0;
        if (shopItems.size() > 0) {
          setItems(buildItemList());
        }
      }
    }
  }
  
  public final void draw(Painter saveScreen) {
    GameState.resetClip(saveScreen);
    BaseHandler.drawPanel(saveScreen, posX, posY, width, height - margin, (byte)0, 3);
    saveScreen.setClip(posX - 1, posY + 1, width + 2, height - 1 - margin);
    saveScreen.translate(posX, posY);
    saveScreen.translate(0, -scroller.offset);
    for (int i = 0; i < shopItems.size(); i++) {
      // The row top is i / columns * cw. A cell is drawn only when more than about 2 px of it
      // falls between the scroll offset and the bottom of the clipped area. With cw 40 and offset
      // 50, row 1 (top 40) is drawn and row 0 is skipped.
      if (i / columns * cw + cw / 2 + cw / 2 - 2 >= scroller.offset && i / columns * cw + cw / 2 - cw / 2 + 2 <= scroller.offset + (height - 1 - margin)) {
        Item2 item;
        if ((item = (Item2)shopItems.get(i)).type == 3 || item.type == 102 || item.type == 103) {
          item.drawAnimated(saveScreen, i % columns * cw + cw / 2, i / columns * cw + cw / 2, cw);
        }
        item.drawItem(saveScreen, i % columns * cw + cw / 2, i / columns * cw + cw / 2, cw);
        if (item.type == 4 && displayMode == 0) {
          SkillSlot.get(item.refId).draw(saveScreen, i % columns * cw + 1, i / columns * cw + 1, cw - 1);
        }
        drawItem(saveScreen, item, i % columns * cw + cw - 1, i / columns * cw + cw - 1);
        if (selectedIndex == i && BaseScreen.isStateCode((byte)1)) {
          saveScreen.setColor(-1);
          saveScreen.drawRect(i % columns * cw + 1, i / columns * cw + 1, cw - 2, cw - 2);
          if (!GameState.locked)
          {
            saveScreen.drawRect(i % columns * cw + 2, i / columns * cw + 2, cw - 4, cw - 4);
          }
        }
      }
    }
    // Pads the last row with empty slot images. With 12 items and 5 columns, that means 3 slots at
    // indexes 12 to 14.
    if (itemCount % columns != 0) {
      for (int i = itemCount; i < itemCount + (columns - itemCount % columns); i++) {
        saveScreen.drawRegion(BaseHandler.slotImage, 0, 0, cw - 1, cw - 1, 0, i % columns * cw + 1, i / columns * cw + 1, 0);
      }
    }
    saveScreen.setColor(-2701384);
    // Grid separators are placed at each column boundary (x = cw, 2cw, …) and each row boundary (y
    // = 0, cw, …), in translated, scrolled coordinates.
    for (int i = 0; i < columns - 1; i++) {
      saveScreen.drawLine(cw + i * cw, 1, 1, cw * ((itemCount - 1) / columns + 1));
    }
    for (int i = 0; i <= (itemCount - 1) / columns + 1; i++) {
      saveScreen.drawLine(1, i * cw, width - 1, 1);
    }
    GameState.resetClip(saveScreen);
    saveScreen.setColor(-9811158);
    saveScreen.drawRect(posX, posY + 2, 0, height - margin - 4);
    drawOverlay(saveScreen, leftMargin + 22, headerHeight + footerHeight - 22);
    // The scroll bar, info box, touch buttons and base drawing appear only while the panel holds
    // focus state 1.
    if (BaseScreen.isStateCode((byte)1)) {
      if (scroller.maxOffset > 0) {
        highlight.draw(saveScreen);
      }
      if (showInfo && selectedItem != null) {
        drawInfo(saveScreen, selectedItem, infoItems, (byte)0, infoX, infoY, false, null, InventoryTab.detailStyle);
        if (infoPanel != null) {
          infoPanel.drawSelected(saveScreen, infoPanel.x, infoPanel.y);
        }
      }
      if (subItems != null && GameState.isTouchMode()) {
        for (int i = 0; i < subItems.size(); i++) {
          Widget entry;
          (entry = (Widget)subItems.get(i)).draw(saveScreen, entry.x, entry.y);
        }
      }
      super.draw(saveScreen);
    }
  }
  
  public void drawItem(Painter g, Item2 item, int x, int y) { }
  
  public void drawOverlay(Painter g, int x, int y) { }
  
  /**
   * While the list is moving or being dragged, the info box is hidden; once it is still, the
   * selection is refreshed. A consumed selected item drops the selection and recenters. A pending
   * reselect picks the first cell with the same type and kind, and only if something is already
   * selected.
   */
  public final void update() {
    int lastOffset = scroller.offset;
    scroller.animate();
    highlight.setScroll(scroller.offset, scroller.maxOffset);
    if (scroller.offset != lastOffset || scroller.dragging) {
      showInfo = false;
    } else if (selectedItem != null) {
      refreshSelection();
    }
    if (selectedItem != null && selectedItem.consumed) {
      selectedItem = null;
      scrollToSelection();
    }
    if (reselectPending) {
      reselectPending = false;
      if (selectedItem != null && pendingItem != null) {
        Item2 next;
        for (int k = 0; k < shopItems.size(); k++) {
          if ((next = (Item2)shopItems.get(k)).type == pendingItem.type && next.kind == pendingItem.kind) {
            selectedIndex = k;
            syncSelection();
            break;
          }
        }
      }
    }
    update2();
    if (cooldown > 0) {
      cooldown -= 1;
    }
  }
  
  public void update2() { }
  
  public final void handleInput() {
    boolean changed = false;
    if (GameState.wasPressed(0)) {
      // Left at column 0 gives up focus instead of moving. Right is not bounded here, because
      // scrollToSelection clamps it to the last item.
      if (selectedIndex % columns == 0) {
        BaseScreen.setStateCode((byte)0);
      } else {
        selectedIndex -= 1;
      }
      GameState.consume(0);
      changed = true;
    } else if (GameState.wasPressed(2)) {
      selectedIndex += 1;
      GameState.consume(2);
      changed = true;
    } else if (GameState.wasPressed(1)) {
      // Up and down move a whole row only when that row exists. With 5 columns, index 7 goes up to
      // 2, while index 2 stays where it is.
      if (selectedIndex >= columns) {
        selectedIndex -= columns;
      }
      GameState.consume(1);
      changed = true;
    } else if (GameState.wasPressed(3)) {
      if (selectedIndex < shopItems.size() - columns) {
        selectedIndex += columns;
      }
      GameState.consume(3);
      changed = true;
    }
    if (changed) {
      scrollToSelection();
    }
    super.handleInput();
    afterInput();
  }
  
  public final void handleTouch() {
    scroller.updateY();
    if (GameState.tappedIn(posX, posY, width, height)) {
      // Maps the touch to a cell: column from x, and row from y plus the scroll offset. With posX
      // 10, posY 60, offset 30, cw 40 and a touch at (95, 100), that is column 2 and row 1, so
      // cell 7. Tapping the already selected cell activates its sub panel.
      int touchPos = (GameState.touchX - posX) / cw + (GameState.touchY - posY + scroller.offset) / cw * columns;
      int count = shopItems.size();
      if (touchPos >= 0 && touchPos < count) {
        GameState.touchConsumed = false;
        if (touchPos == selectedIndex) {
          subPanel.handleTouch();
        } else {
          showInfo = false;
          selectedIndex = touchPos;
          setItems(buildItemList());
        }
        if (!BaseScreen.isStateCode((byte)1)) {
          BaseScreen.setStateCode((byte)1);
        }
      } else {
        selectedItem = null;
        showInfo = false;
        selectedIndex = -1;
        setItems(null);
      }
    }
    if (subItems != null) {
      for (int i = 0; i < subItems.size(); i++) {
        Widget entry;
        (entry = (Widget)subItems.get(i)).updateClick();
      }
    }
    if (showInfo && infoPanel != null) {
      infoPanel.updateClick();
    }
    super.handleTouch();
  }
  
  public ObjectList buildItemList() {
    return null;
  }
  
  /**
   * @param value the list
   */
  public final void setItems(ObjectList value) {
    this.secondary = null;
    this.primary = null;
    this.subItems.clear();
    if (value == null) {
      return;
    }
    Widget entry;
    if ((entry = buildSubPanel()) != null) {
      value.add(entry);
    }
    if (value.size() > 2) {
      if (GameState.touchScreen) {
        subPanel = BaseHandler.wrap(subPanel, 0);
        subItems.add(subPanel);
        this.focused = subPanel;
      } else {
        this.primary = subPanel;
      }
      return;
    }
    if (GameState.touchScreen) {
      // subItems becomes the caller's list itself, so the next setItems call clears that list.
      subItems = value;
      for (int i = 0; i < subItems.size(); i++) {
        entry = BaseHandler.wrap(entry = (Widget)subItems.get(i), i);
        if (i == 0) {
          this.focused = entry;
        }
        if (i == 1) {
          this.tertiary = entry;
        }
      }
    } else {
      for (int j = 0; j < value.size(); j++) {
        entry = (Widget)value.get(j);
        if (j == 0) {
          this.primary = entry;
        }
        if (j == 1) {
          this.secondary = entry;
        }
      }
    }
  }
  
  public Widget buildSubPanel() {
    return null;
  }
  
  public final void drawSelected() {
    // Anchors the info box just below the selected cell's row, adjusted for the current scroll.
    drawInfoAt(selectedItem, posX + gap, posY + (selectedIndex / columns + 1) * cw - scroller.offset + 4);
    if (GameState.touchScreen) {
      drawExtras();
    }
  }
  
  public void drawExtras() { }
  
  /**
   * Replaces the selection only when one exists and differs from the cell at selectedIndex, and
   * hides the stale info box.
   */
  public final void syncSelection() {
    Item2 item;
    if ((item = (Item2)shopItems.get(selectedIndex)) != null && selectedItem != null && item != selectedItem) {
      selectedItem = item;
      showInfo = false;
    }
  }
  
  public final void scrollToSelection() {
    showInfo = false;
    selectedIndex = BaseHandler.clamp(selectedIndex, shopItems.size() - 1, false);
    // Puts the bottom of the selected row at mid-height, and setOffset clamps the result. Index 7
    // with 5 columns, cw 40 and height 100 gives (1 + 1) * 40 - 50 = 30.
    scroller.setOffset((selectedIndex / columns + 1) * cw - height / 2);
    if (selectedIndex >= 0) {
      setItems(buildItemList());
    }
  }
  
  static {
    Static.regClass(34);
    cinitclone();
  }

  public static void cinitclone() {
    reselectPending = false;
    columns = 5;
    needsReset = false;
  }

  /**
   * Resets the statics; columns becomes 0, so cinitclone must run again before any ShopPanel code
   * divides by columns.
   */
  public static void clears() {
    ShopPanel.pendingItem = null;
    ShopPanel.reselectPending = false;
    ShopPanel.columns = 0;
    ShopPanel.cachedRows = 0;
    ShopPanel.needsReset = false;
    ShopPanel.instance = null;
    return;
  }

}
