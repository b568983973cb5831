/*
 * Runs a two-sided exchange screen: the local inventory grid sits on the left, and on the right
 * are eight offer cells, four for sideA and four for sideB, with names, icons and chat bubbles
 * above each row. initLayout computes every position once, and the draw methods then read
 * slotBounds and cellBounds. Focus moves between the inventory (mode 0) and the offer cells (mode
 * 1) by key or touch, and refreshSelection then rebuilds selectedItem and the button set through
 * buildMenu and setButtons. Button actions arrive in handleAction and go out as numbered messages
 * through Network, while sideA.state decides which confirm, cancel, offer and remove buttons
 * appear.
 */
package game3;

public final class PlayerState
  extends Session
{
  /**
   * Its name is taken from World.game.name, and its state picks the buttons and frames that are
   * shown.
   */
  public Actor sideA;
  /**
   * Its items fill offer cells 4 to 7.
   */
  public Actor sideB;
  /**
   * Four x,y anchors set by initLayout: sideA name, sideA icon line, sideB name, sideB icon line.
   */
  private int[][] slotBounds;
  private ButtonWidget cancelButton;
  private ButtonWidget confirmButton;
  private ButtonWidget offerButton;
  private ButtonWidget chatButton;
  private ButtonWidget removeButton;
  private ButtonWidget closeButton;
  private InputDialog popup;
  /**
   * Top-left of the offer area, shared by the layout, the frames and the bubble anchors.
   */
  private int originX;
  private int originY;
  public static PlayerState instance;

  static {
    Static.regClass(80);
    cinitclone();
  }

  public PlayerState(byte screenId, int variant) {
    super((byte)6, 1);
  }
  
  public final void initLayout(byte screenId, int variant) {
    // Shrinks cellSize so that eight cells fit in width less 30. A width of 150 gives a limit of
    // 120, so a cellSize of 20 (160) drops to 15.
    if (super.cellSize << 3 > width - 30) {
      super.cellSize = (width - 30) / 8;
    }
    // Trims the grid to whole cells: a width of 100 with cellSize 15 becomes 90.
    gridWidth -= gridWidth % super.cellSize;
    // Starts at the middle of the space right of the grid, moves left by two cells plus their
    // gaps, then right by 5.
    originX = x + gridWidth + (width - gridWidth) / 2 - (super.cellSize + 2 << 1) + 5;
    originY = gridY;
    slotBounds = ArrayUtil.newMatrix(4, 2);
    slotBounds[0][0] = originX;
    slotBounds[0][1] = originY;
    slotBounds[1][0] = originX;
    slotBounds[1][1] = originY + 18 + super.cellSize + 1;
    slotBounds[2][0] = originX;
    slotBounds[2][1] = originY + 18 + super.cellSize + 13;
    slotBounds[3][0] = originX;
    slotBounds[3][1] = originY + 18 + super.cellSize + 15 + super.cellSize + 18;
    // Cells 0 to 3 form sideA's row and 4 to 7 form sideB's. Cell 5 sits one column right
    // (cellSize+2) at originY+15+30+cellSize, the same row that sideB's frames in drawOffers use.
    cellBounds = ArrayUtil.newMatrix(8, 2);
    for (int i = 0; i < cellBounds.length; i++) {
      cellBounds[i][0] = originX + i % 4 * (super.cellSize + 2);
      cellBounds[i][1] = originY + 15 + i / 4 * (30 + super.cellSize);
    }
    // Inventory items per grid row, used by navigation, scrolling and drawCursor.
    gridRows = gridWidth / super.cellSize;
    // Rows needed for all items, times cellSize, less the visible height: 13 items at 6 per row
    // need 3 rows.
    int scrollRange = ((GameState.itemCount - 1) / gridRows + 1) * super.cellSize - gridHeight;
    scroller = new DragScroller(gridX, gridY, gridWidth, gridHeight, 0, 0, scrollRange, true);
    sideA = new Actor();
    sideA.name = World.game.name;
    // Names longer than 12 characters are cut to 8 characters plus an ellipsis.
    if (sideA.name.length() > 12)
      sideA.name = new StringBuffer(String.valueOf(World.game.name.substring(0, 8))).append("...").toString(); 
    sideB = new Actor();
    popup = new InputDialog();
    // Action ids: use 0, confirm 1, cancel 2, offer 4, remove 5, chat 6, close 8, back -1.
    useButton = new ButtonWidget(Strings.useText, 0, this);
    confirmButton = new ButtonWidget(Strings.confirmText, 1, this);
    cancelButton = new ButtonWidget(Strings.cancelText, 2, this);
    offerButton = new ButtonWidget(Strings.removeText, 4, this);
    removeButton = new ButtonWidget(Strings.moveText, 5, this);
    chatButton = new ButtonWidget(Strings.closeText, 6, this);
    closeButton = new ButtonWidget(Strings.okText, 8, this);
    backButton = new ButtonWidget(Strings.backText, -1, this);
    // Touch mode places buttons along the bottom of the offer area and puts chatButton beside
    // sideA's name.
    if (GameState3.touchMode) {
      backButton.setPositionAndText(x + width - 15, y - 15 + 10 + 8, Panel4.icon, "");
      confirmButton.setPositionAndText(x + gridWidth + (width - gridWidth) / 2 - 4 + ButtonWidget.defaultWidth / 2 + 7, y + super.height - ButtonWidget.defaultHeight / 2 - 5, null, confirmButton.text);
      cancelButton.setPositionAndText(x + gridWidth + (width - gridWidth) / 2 - ButtonWidget.defaultWidth / 2 + 4 + 7, y + super.height - ButtonWidget.defaultHeight / 2 - 5, null, cancelButton.text);
      buttons.add(confirmButton);
      buttons.add(cancelButton);
      removeButton.setPositionAndText(x + gridWidth + (width - gridWidth) / 2 + ButtonWidget.defaultWidth / 2 - 4, y + super.height - ButtonWidget.defaultHeight / 2 - 5, null, removeButton.text);
      offerButton.setPositionAndText(x + gridWidth + (width - gridWidth) / 2 - ButtonWidget.defaultWidth / 2 + 4 + 5, y + super.height - ButtonWidget.defaultHeight / 2 - 5, null, offerButton.text);
      int nameWidth = Fonts.TextRenderer.width(sideA.name);
      chatButton.placeCaption(originX + nameWidth + 13, originY + 4, Images.frames[1], "", 2);
      buttons.add(chatButton);
      refreshButtons();
    } 
    // One slot per offer cell.
    Session.slotItems = new Item[cellBounds.length];
    actionLabel = Strings.removeText;
    if (!GameState3.touchMode) {
      fallbackFocus = backButton;
      primaryButton = useButton;
    } 
    ((Widget) this).leftSoftKey = useButton;
    ((Widget) this).rightSoftKey = closeButton;
    defaultFocus = backButton;
  }
  /**
   * Sets mode 1 on every button in the current list; it is called after each rebuild.
   */
  private void refreshButtons() {
    for (int i = 0; i < buttons.size(); i++) {
      ButtonWidget buttonWidget = (ButtonWidget)buttons.get(i);
      buttonWidget.mode = 1;
    } 
  }
  
  /**
   * action is the id of the ButtonWidget that fired, and every case returns after its step.
   */
  public final void handleAction(int action, int arg) {
    switch (action) {
      case 5:
        // Action 5 sends before leaving, while -1 leaves first and sends second. Both go back to
        // parentScreen's own parent, or pop the screen stack when there is no parentScreen.
        Network.getInstance().send((byte)5, (short)0, (byte)0, 1, "");
        if (parentScreen != null) {
          parentScreen.openFrom(parentScreen.parentScreen);
        } else {
          GameState3.screens.pop();
        } 
        return;
      
      case 0:
        if (selectedItem != null) {
          // Type 3 items and items already offered skip the amount prompt and go out with amount
          // 1. Other items open the prompt, whose button carries action 3 and value 1.
          if (selectedItem.type != 3 && !hasItem(selectedItem)) {
            popup.show(Strings.amountPrompt, new ButtonWidget(Strings.amountTitle, 3, 1, this), true, Strings.okTitle);
            GameState3.activeDialog = popup;
            return;
          } 
          Network.getInstance().send((byte)1, selectedItem.kind, selectedItem.type, 1, "");
        } 
        return;
      
      case 1:
        Network.getInstance().send((byte)3, (short)0, (byte)0, 1, "");
        return;
      
      case -1:
        if (parentScreen != null) {
          parentScreen.openFrom(parentScreen.parentScreen);
        } else {
          GameState3.screens.pop();
        } 
        Network.getInstance().send((byte)5, (short)0, (byte)0, 1, "");
        return;
      
      case 2:
        // The prompt's button carries action 3 and value 0, and arg 0 in action 3 then sends kind
        // 0 with type 6.
        popup.show(Strings.dropPrompt, new ButtonWidget(Strings.amountTitle, 3, 0, this), true, Strings.cancelText);
        GameState3.activeDialog = popup;
        return;
      
      case 3:
        // Blank, non-numeric and negative input all become 0, so amount is never below 0.
        int amount = 0;
        try {
          if ((amount = Integer.parseInt(popup.field.getText())) < 0)
            amount = 0; 
        } catch (Exception exception) {
          amount = 0;
        } 
        if (arg == 0) {
          Network.getInstance().send((byte)1, (short)0, (byte)6, amount, "");
        } else if (arg == 1) {
          Network.getInstance().send((byte)1, selectedItem.kind, selectedItem.type, amount, "");
        } 
        GameState3.closeDialog();
        // A new dialog replaces the used one, so later prompts do not reuse it.
        popup = new InputDialog();
        return;
      
      case 4:
        Network.getInstance().send((byte)4, (short)0, (byte)0, 1, "");
        return;
      
      case 6:
        popup.show(Strings.nameTitle, new ButtonWidget(Strings.nameLabel, 7, this), false, Strings.closeText);
        GameState3.activeDialog = popup;
        return;
      
      case 7:
        String text;
        // Empty or null text sends nothing. Sent text also becomes sideA.pendingText, which
        // showName turns into a bubble on the next updateState.
        if ((text = popup.field.getText()) != null && text.length() > 0) {
          Network.getInstance().send((byte)2, (short)0, (byte)0, 1, text);
          sideA.pendingText = text;
        } 
        GameState3.closeDialog();
        popup = new InputDialog();
        return;
      
      case 8:
        // The menu always holds chatButton, relabelled here, plus the pair for sideA.state: 0 adds
        // cancel and confirm, 1 adds offer and remove, 2 adds remove only, and any other state
        // adds nothing.
        ObjectList menu = new ObjectList();
        chatButton.text = Strings.closeText;
        menu.add(chatButton);
        if (sideA.state == 0) {
          menu.add(cancelButton);
          menu.add(confirmButton);
        } else if (sideA.state == 1) {
          menu.add(offerButton);
          menu.add(removeButton);
        } else if (sideA.state == 2) {
          menu.add(removeButton);
        } 
        GameState3.menuScreen.openWithItems(menu, 2, Strings.menuTitle);
        return;
    } 
  }
  
  /**
   * Draws both sides' names and icons at the slotBounds rows, then the status frames around each
   * offer row.
   */
  public final void drawOffers(Graphics2 g) {
    Fonts.TextRenderer.draw(g, sideA.name, slotBounds[0][0], slotBounds[0][1], 0);
    Widget.tile.draw(0, slotBounds[1][0] + Widget.tile.size / 2, slotBounds[1][1] + 5, 0, 3, g);
    Fonts.icon.draw(g, Widget.iconFor(sideA.iconId), slotBounds[1][0] + Widget.tile.size + 1, slotBounds[1][1], 0);
    Fonts.TextRenderer.draw(g, sideB.name, slotBounds[2][0], slotBounds[2][1], 0);
    Widget.tile.draw(0, slotBounds[3][0] + Widget.tile.size / 2, slotBounds[3][1] + 5, 0, 3, g);
    Fonts.icon.draw(g, Widget.iconFor(sideB.iconId), slotBounds[3][0] + Widget.tile.size + 1, slotBounds[3][1], 0);
    // A state above 0 adds a frame set 2 pixels out, and state 2 adds another set 3 pixels out in
    // a second color. sideB's frames sit 30+cellSize lower, which matches cellBounds.
    if (sideA.state > 0) {
      g.setColor(-65536);
      g.drawRect(originX - 2, originY - 2 + 15, (super.cellSize + 2 << 2) + 4, super.cellSize + 4);
    } 
    if (sideA.state == 2) {
      g.setColor(-16776961);
      g.drawRect(originX - 3, originY - 3 + 15, (super.cellSize + 2 << 2) + 6, super.cellSize + 6);
    } 
    if (sideB.state > 0) {
      g.setColor(-65536);
      g.drawRect(originX - 2, originY - 2 + 45 + super.cellSize, (super.cellSize + 2 << 2) + 4, super.cellSize + 4);
    } 
    if (sideB.state == 2) {
      g.setColor(-16776961);
      g.drawRect(originX - 3, originY - 3 + 45 + super.cellSize, (super.cellSize + 2 << 2) + 6, super.cellSize + 6);
    } 
  }

  
  public final void drawSlots(Graphics2 g) {
    for (int i = 0; i < cellBounds.length; i++)
      Widget.drawSlot(g, cellBounds[i][0], cellBounds[i][1], super.cellSize, super.cellSize, (byte)1, 3); 
    // Offered items fill cells in list order, so sideA's item i sits in cell i; type 3 items also
    // get a border.
    for (int i = 0; i < sideA.items.size(); i++) {
      Item item = (Item)sideA.items.get(i);
      if (item.type == 3)
        item.drawBorder(g, cellBounds[i][0] + super.cellSize / 2, cellBounds[i][1] + super.cellSize / 2, super.cellSize); 
      item.draw(g, cellBounds[i][0] + super.cellSize / 2, cellBounds[i][1] + super.cellSize / 2, super.cellSize);
    } 
    // the other side's offer occupies the second row of cells
    for (int i = 0; i < sideB.items.size(); i++) {
      Item item = (Item)sideB.items.get(i);
      if (item.type == 3)
        item.drawBorder(g, cellBounds[i + 4][0] + super.cellSize / 2, cellBounds[i + 4][1] + super.cellSize / 2, super.cellSize); 
      item.draw(g, cellBounds[i + 4][0] + super.cellSize / 2, cellBounds[i + 4][1] + super.cellSize / 2, super.cellSize);
    } 
    // Focus is drawn only in mode 1. The selected cell gets one inner outline, plus a second one
    // further in unless something is being held.
    if (mode == 1)
      for (int i = 0; i < cellBounds.length; i++) {
        if (super.selected == i) {
          g.setColor(-1);
          g.drawRect(cellBounds[i][0] + 1, cellBounds[i][1] + 1, super.cellSize - 2, super.cellSize - 2);
          if (!GameState3.holding)
            g.drawRect(cellBounds[i][0] + 2, cellBounds[i][1] + 2, super.cellSize - 4, super.cellSize - 4); 
        } 
      } 
  }
  
  public final void drawOverlays(Graphics2 g) {
    if (sideA.bubble != null)
      sideA.bubble.render(g); 
    if (sideB.bubble != null)
      sideB.bubble.render(g); 
  }
  
  /**
   * Draws only for items that sideA already offers. The icon image is loaded on the first such
   * call and is drawn from the next call on.
   */
  public final void drawTradeIcon(Graphics2 g, int drawX, int drawY, Item item) {
    if (hasItem(item)) {
      if (Widget.tradeIcon == null) {
        Widget.tradeIcon = ImageLoader.load("/interface/icontrade2.png");
      } else {
        g.drawImage(Widget.tradeIcon, drawX, drawY, 36);
      } 
    }
  }

  
  public final void updateState() {
    super.updateState();
    showName(sideA);
    showName(sideB);
    // chatButton's caption, set when action 8 opens the menu, is cleared in touch mode once the
    // menu screen is no longer ready.
    if (GameState3.touchMode && !GameState3.menuScreen.isReady && chatButton.text.length() > 0)
      chatButton.text = ""; 
  }
  
  /**
   * Mode 0 moves through the inventory grid, gridRows items per row, and mode 1 moves through the
   * 2x4 offer cells. Only handled keys set bool, which makes refreshSelection rebuild the
   * selection and the buttons.
   */
  public final void handleInput() {
    boolean bool = false;
    if (mode == 0) {
      if (GameState3.isPressed(0)) {
        super.selected--;
        GameState3.consume(0);
        bool = true;
      } else if (GameState3.isPressed(2)) {
        // At a row's last column or at the last item, moving on jumps into offer cell 0 (mode 1).
        if (super.selected % gridRows != gridRows - 1 && super.selected < GameState.inventory.size() - 1) {
          super.selected++;
        } else {
          mode = 1;
          super.selected = 0;
        } 
        GameState3.consume(2);
        bool = true;
      } else if (GameState3.isPressed(1)) {
        if (super.selected >= gridRows)
          super.selected -= gridRows; 
        GameState3.consume(1);
        bool = true;
      } else if (GameState3.isPressed(3)) {
        if (super.selected < GameState.inventory.size() - gridRows)
          super.selected += gridRows; 
        GameState3.consume(3);
        bool = true;
      } 
    } else if (mode == 1) {
      if (GameState3.isPressed(0)) {
        // From the first column of either offer row, moving back returns to inventory item 0.
        if (super.selected % 4 == 0) {
          mode = 0;
          super.selected = 0;
        } else {
          super.selected--;
        } 
        GameState3.consume(0);
        bool = true;
      } else if (GameState3.isPressed(2)) {
        // Beyond the fourth column nothing moves and no refresh runs.
        if (super.selected % 4 < 3) {
          super.selected++;
          bool = true;
        } 
        GameState3.consume(2);
      } else if (GameState3.isPressed(1)) {
        if (super.selected >= 4)
          super.selected -= 4; 
        GameState3.consume(1);
        bool = true;
      } else if (GameState3.isPressed(3)) {
        if (super.selected < 4)
          super.selected += 4; 
        GameState3.consume(3);
        bool = true;
      } 
    } 
    if (bool)
      refreshSelection(); 
    super.handleInput();
    updateSoftKeys();
  }
  
  public final void handleClick() {
    // A touch inside the inventory grid only switches to mode 0, while a touch on an offer cell
    // selects that cell directly.
    if (!GameState3.isTouchedIn(gridX, gridY, gridWidth, gridHeight)) {
      for (int i = 0; i < cellBounds.length; i++) {
        if (GameState3.isTouchedIn(cellBounds[i][0], cellBounds[i][1], super.cellSize, super.cellSize)) {
          mode = 1;
          super.selected = i;
          refreshSelection();
          break;
        } 
      } 
    } else {
      mode = 0;
    } 
    super.handleClick();
  }
  
  /**
   * In mode 0 the index is clamped to the inventory and, without touch mode, the grid scrolls so
   * the row sits mid-view: selected 13, 6 per row, cellSize 15 and height 100 give (2+1)*15-50 =
   * -5. A negative selection skips the menu rebuild.
   */
  public final void refreshSelection() {
    dirty = false;
    if (mode == 0) {
      super.selected = Widget.clamp(super.selected, GameState.inventory.size() - 1, false);
      if (!GameState3.touchMode)
        scroller.setOffset((super.selected / gridRows + 1) * super.cellSize - super.height / 2); 
    } 
    if (super.selected >= 0)
      setButtons(buildMenu()); 
  }
  
  /**
   * Returns actions only in mode 0; in mode 1 it only sets selectedItem, which stays null for an
   * empty cell. Cells 0 to 3 index sideA.items, and cells 4 to 7 index sideB.items at selected-4.
   * In mode 0 a null inventory entry keeps the previous selectedItem.
   */
  public final ObjectList buildMenu() {
    ObjectList objectList = null;
    if (mode == 0) {
      Item item = (Item)GameState.inventory.get(super.selected);
      if (item != null)
        selectedItem = item; 
      if (selectedItem != null) {
        useButton.text = Strings.useText;
        // The use button's label switches when the item is already offered.
        if (hasItem(selectedItem))
          useButton.text = Strings.unuseText; 
        objectList = Item.buildActions();
      } 
    } else if (mode == 1) {
      Item item;
      selectedItem = null;
      if (super.selected < 4) {
        if (super.selected < sideA.items.size()) {
          item = (Item)sideA.items.get(super.selected);
          if (item != null)
            selectedItem = item; 
        } 
      } else if (super.selected < 8 && super.selected - 4 < sideB.items.size()) {
        item = (Item)sideB.items.get(super.selected - 4);
        if (item != null)
          selectedItem = item; 
      } 
    } 
    return objectList;
  }
  
  /**
   * Touch mode takes the action list as the button list, styles its first two entries, then
   * appends back, chat and the buttons for sideA.state. Otherwise the first two actions become
   * secondaryButton and primaryButton, and primaryButton is afterwards set to closeButton.
   */
  public final void setButtons(ObjectList actions) {
    primaryButton = null;
    secondaryButton = null;
    buttons.clear();
    if (actions != null)
      if (GameState3.touchMode) {
        buttons = actions;
        ButtonWidget buttonWidget;
        for (int i = 0; i < buttons.size(); i++) {
          buttonWidget = (ButtonWidget)buttons.get(i);
          if (i == 0)
            buttonWidget = Widget.applyStyle(buttonWidget, 1); 
          if (i == 1)
            Widget.applyStyle(buttonWidget, 2);
        } 
      } else {
        ButtonWidget buttonWidget;
        for (int i = 0; i < actions.size(); i++) {
          buttonWidget = (ButtonWidget)actions.get(i);
          if (i == 0)
            secondaryButton = buttonWidget; 
          if (i == 1)
            primaryButton = buttonWidget; 
        } 
      }  
    if (GameState3.touchMode) {
      buttons.add(backButton);
      buttons.add(chatButton);
      if (sideA.state == 0) {
        buttons.add(confirmButton);
        buttons.add(cancelButton);
      } else if (sideA.state == 1) {
        buttons.add(offerButton);
        buttons.add(removeButton);
      } else if (sideA.state == 2) {
        buttons.add(removeButton);
      } 
    } else {
      fallbackFocus = backButton;
      primaryButton = closeButton;
    } 
    refreshButtons();
  }
  
  public final boolean canOpen(short id, byte type) {
    return false;
  }
  
  public final void reset() {
    dirty = false;
    refreshSelection();
  }
  
  public final void onHide() {}
  
  /**
   * Matches by kind and type, not by object identity.
   */
  private boolean hasItem(Item item) {
    for (int i = 0; i < sideA.items.size(); i++) {
      Item offered = (Item)sideA.items.get(i);
      if (offered.kind == item.kind && offered.type == item.type)
        return true; 
    } 
    return false;
  }
  public final void rebuildButtons() {
    // Removes every button but backButton; the i-- keeps the loop from skipping the entry that
    // shifts into the freed slot.
    for (int i = 0; i < buttons.size(); i++) {
      ButtonWidget buttonWidget = (ButtonWidget)buttons.get(i);
      if (buttonWidget != backButton) {
        buttons.remove(buttonWidget);
        i--;
      } 
    } 
    buttons.add(offerButton);
    buttons.add(removeButton);
    if (GameState3.touchMode)
      buttons.add(chatButton); 
    refreshButtons();
  }
  
  public final void layoutOffer() {
    // Same pruning as rebuildButtons, then a single remove button is placed at the middle of the
    // area right of the grid.
    for (int i = 0; i < buttons.size(); i++) {
      ButtonWidget buttonWidget = (ButtonWidget)buttons.get(i);
      if (buttonWidget != backButton) {
        buttons.remove(buttonWidget);
        i--;
      } 
    } 
    removeButton.setPositionAndText(x + gridWidth + (width - gridWidth) / 2, y + super.height - ButtonWidget.defaultHeight / 2 - 5, null, removeButton.text);
    buttons.add(removeButton);
    if (GameState3.touchMode)
      buttons.add(chatButton); 
    refreshButtons();
  }
  
  // shows a pending chat line as a bubble above the actor's name
  private void showName(Actor actor) {
    // pendingText is used once: it sets the bubble text, anchors the bubble 5 pixels above that
    // side's name row, and is then cleared.
    if (actor.pendingText != null) {
      String str = actor.pendingText;
      if (actor.bubble == null)
        actor.bubble = new Bubble(); 
      actor.bubble.setText(str, true);
      if (actor == sideA) {
        actor.bubble.setAnchor(originX + actor.bubble.width / 2, slotBounds[0][1] - 5);
      } else {
        actor.bubble.setAnchor(originX + actor.bubble.width / 2, slotBounds[2][1] - 5);
      } 
      actor.pendingText = null;
    } 
    // The bubble is dropped once tick returns true.
    if (actor.bubble != null && actor.bubble.tick())
      actor.bubble = null; 
  }
  public final void drawCursor() {
    // Mode 0 places the info panel under the selected item's row, shifted by the scroll position.
    // Mode 1 aligns it to the grid's right edge at the selected offer row.
    if (mode == 0) {
      showItemInfo(selectedItem, gridX, gridY + (super.selected / gridRows + 1) * super.cellSize - scroller.position + 4);
    } else if (mode == 1 && selectedItem != null) {
      showItemInfo(selectedItem, gridX + gridWidth - selectedItem.panelWidth, gridY + 15 + super.selected / 4 * (30 + super.cellSize) + 4);
    } 
  }
  
  public final void drawItemFrame(Graphics2 g, Item item, int drawX, int drawY) {
    // Items with iconId 0 get no frame.
    if (item.iconId != 0)
      g.drawImage(Widget.slotFrame, 0, 0, super.cellSize, super.cellSize, 0, drawX, drawY, 3); 
  }

  public static void cinitclone() {}
  
  /**
   * Drops the shared instance reference.
   */
  public static void clears() {
    instance = null;
  }
}
