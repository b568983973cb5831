/*
 * Shop tab that lays out itemsForSale as a grid, columns cells wide, in a panel scrolled
 * vertically by a DragScroller. Keys and taps move selectedIndex, and each change calls
 * setItemList with the subclass's createItemList, turning the item's buttons into soft keys or
 * overlay buttons. update steps the scroller once per frame, shows details once scrolling stops,
 * and re-points the selection after items are hidden or a reselect is flagged. The static fields
 * are shared by all instances and reset by clears().
 */
package game8;

public class ShopTab extends ActionBar {
  public ObjectList itemsForSale= new ObjectList("MainTabShop.vecShop");
  public ObjectList infoItems= new ObjectList("MainTabShop.vecInfoSS");
  private ObjectList overlays= new ObjectList();

  public MainItem selectedItem;
  /**
   * On the next update, the first item with the same category and templateId as pendingItem
   * becomes selected, provided something is already selected.
   */
  public static MainItem pendingItem;
  public static boolean reselectPending= false;
  /**
   * Cells per row: index i sits in row i/columns, column i%columns.
   */
  public static int columns= 5;
  public static int pageSize;
  public byte pageMode= 0;
  
  public Button mainButton;
  public Button infoButton;
  public Dialog parentScreen;

  public DragScroller scroller;
  public Banner scrollBar= new Banner();
  
  /**
   * When set, activate regroups itemsForSale once with MainItem.sortItems and clears the flag.
   */
  public static boolean needsRebuild= false;
  
  /**
   * Counts down by one per update until it reaches 0.
   */
  public int cooldown= 0;


  public ShopTab(String title, ObjectList items, int itemCount, int sideOffset){
    instance= this;
    this.title= title;
    itemsForSale= items;
    panelWidth = (ActionBar.cellSize * columns);
    panelX = sideOffset + ActionBar.contentWidth / 2 - panelWidth / 2 + 10;
    panelY = ActionBar.contentTop + 32;
    this.itemCount = itemCount;
    // Scroll range is rows times cellSize, minus the inherited panelHeight, plus padding. 12 items
    // in 5 columns give 3 rows; itemCount 0 still counts one row, since (0-1)/5 is 0 in Java. A
    // negative range is clamped to 0.
    int totalHeight = (((itemCount - 1) / columns + 1) * ActionBar.cellSize - panelHeight + padding);
    scroller = new DragScroller(panelX, panelY, panelWidth, panelHeight, 0, 0, totalHeight, true);
    // The bar sits just right of the panel and is 2 x padding shorter than it.
    scrollBar.setBounds(panelX + panelWidth + padding, panelY + padding / 2, panelHeight - (padding << 1), -7967666);
  }
  
  public final void activate(){
    detailsVisible= false;
    detailTimer= 0;
    // Regrouping runs before the selection reset, so the buttons are built for the item in the
    // selected cell of the regrouped list.
    if (needsRebuild) {
      itemsForSale= MainItem.sortItems(itemsForSale);
      needsRebuild= false;
    }
    // Key mode always has a cell selected, starting at the first; touch mode starts with none
    // unless pageMode is 101.
    if (GameState.isKeyMode()) {
      selectedIndex= 0;
      if (itemsForSale.size() > 0)
        setItemList(createItemList());
    } else {
      selectedIndex= -1;
      setItemList(null);
      selectedItem= null;
      if (pageMode == 101) {
        selectedIndex= 0;
        if (itemsForSale.size() > 0)
          setItemList(createItemList());
      }
    }
  }

  public void drawItemOverlay(GfxContext g, MainItem item, int x, int y){ }
  public void drawOverlay(GfxContext g, int x, int y){ }

  public final void paint(GfxContext g) {
    GameState.resetClip(g);
    Widget.drawFrame(g, panelX, panelY, panelWidth, panelHeight - padding, (byte) 0, 3);
    g.setClip(panelX - 1, panelY + 1, panelWidth + 2, panelHeight - 1 - padding);
    g.translate(panelX, panelY);
    // After both translates, cell i is drawn at column i%columns and row i/columns times cellSize,
    // shifted up by the scroll offset.
    g.translate(0, -scroller.scrollOffset);
    for (int i = 0; i < itemsForSale.size(); ++i) {
      // only cells inside the visible scroll window are drawn
      if (i / columns * ActionBar.cellSize + ActionBar.cellSize / 2 + ActionBar.cellSize / 2 - 2 >= scroller.scrollOffset
              && i / columns * ActionBar.cellSize + ActionBar.cellSize / 2 - ActionBar.cellSize / 2 + 2 <= scroller.scrollOffset + (panelHeight - 1 - padding)) {
        MainItem item = (MainItem) itemsForSale.get(i);
        // Categories 3, 102 and 103 get an icon under the item art; category 4 in tabMode 0 also
        // shows a counter.
        if (item.category == 3 || item.category == 102 || item.category == 103)
          item.drawIcon(g, i % columns * ActionBar.cellSize + ActionBar.cellSize / 2, i / columns * ActionBar.cellSize + ActionBar.cellSize / 2, ActionBar.cellSize);
        item.draw(g, i % columns * ActionBar.cellSize + ActionBar.cellSize / 2, i / columns * ActionBar.cellSize + ActionBar.cellSize / 2, ActionBar.cellSize);
        if (item.category == 4 && tabMode == 0)
          CounterEntry.get(item.itemId).draw(g, i % columns * ActionBar.cellSize + 1, i / columns * ActionBar.cellSize + 1, ActionBar.cellSize - 1);
        drawItemOverlay(g, item, i % columns * ActionBar.cellSize + ActionBar.cellSize - 1, i / columns * ActionBar.cellSize + ActionBar.cellSize - 1);
        // The white highlight appears only while mode 1 is active; low graphics draws one border
        // instead of two.
        if (selectedIndex == i && GameScreen.isModeActive((byte)1)) {
          g.setColor(-1);
          g.drawRect(i % columns * ActionBar.cellSize + 1, i / columns * ActionBar.cellSize + 1, ActionBar.cellSize - 2, ActionBar.cellSize - 2);
          if (!GameState.lowGraphics)
            g.drawRect(i % columns * ActionBar.cellSize + 2, i / columns * ActionBar.cellSize + 2, ActionBar.cellSize - 4, ActionBar.cellSize - 4);
        }
      }
    }
    // Fills a partial last row with empty-cell images: 12 items in 5 columns give 12%5 = 2, so
    // cells 12 to 14 are drawn empty. The grid size here comes from itemCount, not from the list
    // size.
    if (itemCount % columns != 0) {
      for (int i = itemCount; i < itemCount + (columns - itemCount % columns); ++i)
        g.drawRegion(Widget.emptyCellImage, 0, 0, ActionBar.cellSize - 1, ActionBar.cellSize - 1, 0, i % columns * ActionBar.cellSize + 1, i / columns * ActionBar.cellSize + 1, 0);
    }
    g.setColor(-2701384);
    // Draws columns - 1 vertical separator lines and rows + 1 horizontal ones.
    for (int i = 0; i < columns - 1; ++i)
      g.fillRect(ActionBar.cellSize + i * ActionBar.cellSize, 1, 1, ActionBar.cellSize * ((itemCount - 1) / columns + 1));
    for (int i = 0; i <= (itemCount - 1) / columns + 1; ++i)
      g.fillRect(1, i * ActionBar.cellSize, panelWidth - 1, 1);
    GameState.resetClip(g);
    g.setColor(-9811158);
    g.drawRect(panelX, panelY + 2, 0, panelHeight - padding - 4);
    drawOverlay(g, ActionBar.contentLeft + 22, ActionBar.contentTop + ActionBar.contentHeight - 22);
    // The scroll bar, details and command buttons are drawn only in mode 1; the bar is drawn only
    // when there is something to scroll.
    if (GameScreen.isModeActive((byte)1)) {
      if (scroller.maxOffset > 0)
        scrollBar.draw(g);
      if (detailsVisible && selectedItem != null) {
        drawDetail(g, selectedItem, infoItems, (byte) 0, detailX, detailY, false, null, InventoryTab.bonusValue);
        if (infoButton != null)
          infoButton.draw(g, infoButton.posX, infoButton.posY);
      }
      if (overlaysDrawn()) {
        for (int i = 0; i < overlays.size(); ++i) {
          Button overlay = (Button) overlays.get(i);
          overlay.draw(g, overlay.posX, overlay.posY);
        }
      }
      super.paint(g);
    }
  }

  public final void update() {
    // Comparing the offset before and after step() tells whether the list is still moving. Details
    // show only once it is at rest and not being dragged.
    int oldOffset= scroller.scrollOffset;
    scroller.step();
    scrollBar.setPosition(scroller.scrollOffset, scroller.maxOffset);
    if (scroller.scrollOffset == oldOffset && !scroller.dragging) {
      if (selectedItem != null)
        showDetails();
    } else {
      detailsVisible = false;
    }
    // A selected item that became hidden is dropped and the index clamped, which rebuilds the
    // buttons for whatever cell is now selected.
    if (selectedItem != null && selectedItem.hidden) {
      selectedItem= null;
      clampSelection();
    }
    if (reselectPending) {
      reselectPending= false;
      if (selectedItem != null && pendingItem != null) {
        for (int i= 0; i < itemsForSale.size(); ++i) {
          MainItem item= (MainItem) itemsForSale.get(i);
          if (item.category == pendingItem.category && item.templateId == pendingItem.templateId) {
            selectedIndex= i;
            syncSelection();
            break;
          }
        }
      }
    }
    onUpdateExtra();
    if (cooldown > 0) --cooldown;
  }

  public void onUpdateExtra(){}

  public final void handleKeys(){
    boolean keyHandled= false;
    if (GameState.isKeyPressed(0)) {
      // Left from the first column leaves the grid by setting mode 0 instead of wrapping.
      if (selectedIndex % columns == 0) {
        GameScreen.setModeStatus((byte)0);
      } else {
        --selectedIndex;
      }
      GameState.clearKey(0);
      keyHandled= true;
    } else if (GameState.isKeyPressed(2)) {
      // Right has no bound here; clampSelection below pulls the index back into the list.
      ++selectedIndex;
      GameState.clearKey(2);
      keyHandled= true;
    } else if (GameState.isKeyPressed(1)) {
      if (selectedIndex >= columns) selectedIndex -= columns;
      GameState.clearKey(1);
      keyHandled= true;
    } else if (GameState.isKeyPressed(3)) {
      // Down moves only when the cell below exists: with 12 items in 5 columns, index 6 goes to 11
      // but index 8 stays.
      if (selectedIndex < itemsForSale.size() - columns) selectedIndex+= columns;
      GameState.clearKey(3);
      keyHandled= true;
    }
    if (keyHandled)
      clampSelection();
    super.handleKeys();
    refreshSoftKeys();
  }

  public final void handleTouch(){
    // trackPointerY tracks vertical pointer movement (pointerY), which is what this vertical
    // list needs.
    scroller.trackPointerY();
    // The command buttons lie over the grid: they take their tap before it counts as one on the cells.
    // Like the soft keys below, they take one only where paint draws them, not on the strip, whose Back
    // lies over the right soft key.
    if (overlaysDrawn()) {
      for (int i= 0; i < overlays.size(); ++i) {
        Button overlay= (Button) overlays.get(i);
        overlay.updateInput();
      }
    }
    if (GameState.wasClicked(panelX, panelY, panelWidth, panelHeight)) {
      // Finds the cell under the pointer in content coordinates. With cellSize 40, a tap 50 px
      // right of and 30 px below the panel corner at scroll offset 70 gives column 1, row 100/40 =
      // 2, index 11.
      int index= (GameState.pointerX - panelX) / ActionBar.cellSize + (GameState.pointerY - panelY + scroller.scrollOffset) / ActionBar.cellSize * columns;
      int count= itemsForSale.size();
      if (index >= 0 && index < count) {
        GameState.pendingClick= false;
        // A second tap on the selected cell runs its main button; a tap on another cell selects
        // that cell.
        if (index == selectedIndex) {
          mainButton.activate();
        } else {
          detailsVisible= false;
          selectedIndex= index;
          setItemList(createItemList());
        }
        if (!GameScreen.isModeActive((byte)1)) {
          GameScreen.setModeStatus((byte)1);
        }
      } else {
        // A tap in the panel beyond the last item clears the selection and all commands.
        selectedItem= null;
        detailsVisible= false;
        selectedIndex= -1;
        setItemList(null);
      }
    }
    if (detailsVisible && infoButton != null) {
      infoButton.updateInput();
    }
    // The base tab only receives touch input in mode 1.
    if (GameScreen.isModeActive((byte)1))
      super.handleTouch();
  }

  /** Inside the tab (mode 1) and in touch mode: paint draws the command buttons only then. */
  private boolean overlaysDrawn(){
    return overlays != null && GameScreen.isModeActive((byte)1) && GameState.showsOverlayButtons();
  }

  public ObjectList createItemList(){ return null; }

  public final void setItemList(ObjectList list){
    // Commands and overlays from the last selection are always cleared first, so a null list
    // leaves none.
    rightCommand = null;
    leftCommand = null;
    overlays.clear();
    if (list == null) return;
    Button defaultButton= createDefaultButton();
    if (defaultButton != null)
      list.add(defaultButton);
    Button button;
    // With more than two buttons, only mainButton is placed, in slot 0: as an overlay in touch
    // mode, otherwise as the left soft key.
    if (list.size() > 2) {
      if (GameState.touchMode) {
        button= mainButton= Widget.placeButton(mainButton, 0);
        overlays.add(button);
        firstTouchButton = button;
      } else {
        leftCommand = Widget.placeButton(mainButton, 0);
      }
    } else if (GameState.touchMode) {
      // In touch mode the passed list itself becomes overlays, so the next call's clear() empties
      // that list too.
      overlays= list;
      for (int i= 0; i < overlays.size(); ++i) {
        button= Widget.placeButton((Button) overlays.get(i), i);
        if (i == 0) firstTouchButton = button;
        if (i == 1) secondTouchButton = button;
      }
    } else {
      for (int i= 0; i < list.size(); ++i) {
        // placed on the slot where the soft key is drawn, so that a tap there takes it too
        button= Widget.placeButton((Button) list.get(i), i);
        if (i == 0) leftCommand = button;
        if (i == 1) rightCommand = button;
      }
    }
  }

  public Button createDefaultButton(){ return null; }

  public final void drawSelection(){
    // Opens the item popup just below the selected row; subtracting the scroll offset converts the
    // row to its screen position.
    openItemPopup(selectedItem, panelX + ActionBar.detailOffset, panelY + (selectedIndex / columns + 1) * ActionBar.cellSize - scroller.scrollOffset + 4);
    if (GameState.touchMode)
      onSelectionDrawn();
  }

  public void onSelectionDrawn(){ }

  /** After a list update (TabScreen.reloadPending), which puts a new object in an entry's cell, the selection follows it; a cell now empty drops it, as a tap on an empty cell does. */
  public void refresh(){ syncSelection(); }

  public final void syncSelection(){
    MainItem item= (MainItem) itemsForSale.get(selectedIndex);
    // Nothing changes when nothing is selected or when the cell still holds the same object.
    if (selectedItem == null || item == selectedItem)
      return;
    selectedItem= item;
    detailsVisible= false;
    if (item == null) {
      selectedIndex= -1;
      setItemList(null);
    }
  }

  public final void clampSelection(){
    detailsVisible= false;
    selectedIndex= Widget.clamp(selectedIndex, itemsForSale.size() - 1, false);
    // Scrolls so the bottom of the selected row sits at the panel's middle. Index 11 is row 2;
    // with cellSize 40 and panelHeight 100 the target is 3*40 - 50 = 70, which setTarget then
    // clamps.
    scroller.setTarget((selectedIndex / columns + 1) * ActionBar.cellSize - panelHeight / 2);
    if (selectedIndex >= 0)
      setItemList(createItemList());
  }

  public static void clears(){
    pendingItem= null;
    reselectPending= false;
    // Sets columns to 0; cinitclone sets it back to 5.
    columns= 0;
    pageSize= 0;
    needsRebuild= false;
    instance= null;
  }
  
  static {
    Static.regClass(34);
    cinitclone();
  }

  public static void cinitclone(){
    reselectPending= false;
    columns= 5;
    needsRebuild= false;
  }

  public static ShopTab instance;
}
