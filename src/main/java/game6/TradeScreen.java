/*
 * Trade screen built on Inventory: the player's inventory pane is browsed in viewMode 0, and eight
 * offer slots beside it are browsed in viewMode 1, with slots 0-3 holding myOffer's items and
 * slots 4-7 partnerOffer's. layout must run first, since it computes all geometry and creates both
 * offers, the dialog and the buttons. Key and pointer input move selectedIndex, then
 * refreshSelection picks the selected item and rebuilds the buttons through selectedActions and
 * setButtons. handleAction turns button ids into Network messages and dialogs, and each offer's
 * offerState (0, 1 or 2) decides which buttons appear and which highlight frames are painted.
 */
package game6;

public final class TradeScreen extends Inventory {
  public Actor myOffer;
  public Actor partnerOffer;
  
  //private
  private int[][] slotPositions;
  private ActionButton removeItemButton;
  private ActionButton addItemButton;
  private ActionButton acceptButton;
  private ActionButton confirmButton;
  private ActionButton cancelButton;
  private ActionButton closeButton;
  private MenuScreen dialog;
  private int originX;
  private int originY;
  
  static {
    Static.regClass(80);
    cinitclone();
  }
  
  public TradeScreen(byte kind, int index) {
    super((byte)6, 1);
  }
  
  public final void layout(byte flags, int spacing) {
    // Shrinks slots so eight fit with a 30 px margin, e.g. width 240 and size 32 give 256 > 210,
    // so the size becomes 26.
    if (slotSize * 8 > screenWidth - 30)
    {
      slotSize = (screenWidth - 30) / 8;
    }
    // Trims the inventory pane to whole slot columns, e.g. 140 with size 26 becomes 130.
    paneWidth -= paneWidth % slotSize;
    
    // Centers a row of four slots, each slotSize+2 wide, in the space right of the pane, then
    // shifts it 5 px; the shift binds after the addition, so this subtracts 2*(slotSize+2).
    originX = left + paneWidth + (screenWidth - paneWidth) / 2 - (slotSize + 2 << 1) + 5;
    originY = panelY;
    
    slotPositions = ArrayUtil.newGrid(4, 2);
    
    slotPositions[0][0] = originX;
    slotPositions[0][1] = originY;
    
    slotPositions[1][0] = originX;
    slotPositions[1][1] = (originY + 18) + slotSize + 1;
    
    slotPositions[2][0] = originX;
    slotPositions[2][1] = (originY + 18) + slotSize + 13;
    
    slotPositions[3][0] = originX;
    slotPositions[3][1] = (originY + 18) + slotSize + 15 + slotSize + 18;

    // Slot index modulo 4 gives the column and index/4 the row, with the partner row 30+slotSize
    // lower; with size 26, slot 5 sits at originX+28, originY+71.
    itemSlots = ArrayUtil.newGrid(8, 2);
    for (int slot = 0; slot < itemSlots.length; ++slot)
    {
      itemSlots[slot][0] = originX + slot % 4 * (slotSize + 2);
      itemSlots[slot][1] = originY + 15 + slot / 4 * (30 + slotSize);
    }
    
    columns = paneWidth / slotSize;
    // Rows needed for Player.maxUnits items times slotSize, minus the visible height, e.g. 20
    // units in 5 columns gives 4*26 - paneHeight.
    int maxScroll = ((Player.maxUnits - 1) / columns + 1) * slotSize - paneHeight;
    scroller = new ScrollController(panelX, panelY, paneWidth, paneHeight, 0, 0,
      maxScroll, true);
    
    myOffer = new Actor();
    myOffer.name = GameScreen.gameData.name;
    // Names over 12 characters are cut to their first 8 plus "...".
    if (myOffer.name.length() > 12)
    {
      myOffer.name = new StringBuffer(String.valueOf(
        GameScreen.gameData.name.substring(0, 8))).append("...").toString();
    }
    
    partnerOffer = new Actor();
    
    dialog = new MenuScreen();
    // The second constructor argument is the action id that handleAction receives.
    primaryButton = new ActionButton(Strings.addLabel, 0, this);
    addItemButton = new ActionButton(Strings.addItemLabel, 1, this);
    removeItemButton = new ActionButton(Strings.removeItemLabel, 2, this);
    
    acceptButton = new ActionButton(Strings.acceptLabel, 4, this);
    cancelButton = new ActionButton(Strings.cancelLabel, 5, this);
    confirmButton = new ActionButton(Strings.confirmLabel, 6, this);
    closeButton = new ActionButton(Strings.closeLabel, 8, this);
    
    backButton = new ActionButton(Strings.backLabel, -1, this);
    
    if (Game.touchMode)
    {
      backButton.setPlacement((left + screenWidth) - 15, top - 15 + 10 + 8,
        closeIcon.image, "");
      addItemButton.setPlacement(left + paneWidth + (screenWidth - paneWidth) / 2 - 4 + 
        ActionButton.DEFAULT_WIDTH / 2 + 7,
        (top + height) - ActionButton.DEFAULT_HEIGHT / 2 - 5, null, addItemButton.label);
      removeItemButton.setPlacement(left + paneWidth + (screenWidth - paneWidth) / 2 -
        ActionButton.DEFAULT_WIDTH / 2 + 4 + 7,
        (top + height) - ActionButton.DEFAULT_HEIGHT / 2 - 5, null, removeItemButton.label);
      
      buttons.add(addItemButton);
      buttons.add(removeItemButton);
      
      cancelButton.setPlacement(left + paneWidth + (screenWidth - paneWidth) / 2 +
        ActionButton.DEFAULT_WIDTH / 2 - 4,
        (top + height) - ActionButton.DEFAULT_HEIGHT / 2 - 5, null, cancelButton.label);
      
      acceptButton.setPlacement(left + paneWidth + (screenWidth - paneWidth) / 2 -
        ActionButton.DEFAULT_WIDTH / 2 + 4 + 5,
        (top + height) - ActionButton.DEFAULT_HEIGHT / 2 - 5, null, acceptButton.label);
      
      int labelWidth = Fonts.TextRenderer.measure(myOffer.name);
      confirmButton.placeItem(labelWidth + originX + 13, originY + 4, ClientState.icons[1], "", 2);
      buttons.add(confirmButton);
      
      resetButtons();
    }
    
    // One entry per offer slot, so eight.
    itemCount = new Item[itemSlots.length];
    
    defaultLabel = Strings.acceptLabel;
    if (!Game.touchMode)
    {
      defaultFocus = backButton;
      rightButton = primaryButton;
    }
    
    ((BaseScreen) this).initialFocus = primaryButton;
    ((BaseScreen) this).closeFocus = closeButton;
    backFocus = backButton;
  }
  
  private void resetButtons()
  {
    for (int i = 0; i < buttons.size(); ++i)
    {
      ActionButton button = (ActionButton)buttons.get(i);
      button.shrinkLevel = 1;
    }
  }
  
  /**
   * Dispatches button ids from layout and from the dialogs opened here; arg tells action 3 whether
   * it came from the remove dialog (0) or the add-quantity dialog (1).
   */
  public final void handleAction(int action, int arg) {
    switch (action)
    {
    case 2:
      
      dialog.open(Strings.removeAllTitle, new ActionButton(Strings.confirmButtonText, 3, 0, this), true,
        Strings.removeItemLabel);
      Game.currentDialog = dialog;
      return;
      
    case 3:
      
      int quantity = 0;
      try
      {
        // A negative or unparseable quantity is sent as 0.
        if ((quantity = Integer.parseInt(dialog.input.getText())) < 0)
        {
          quantity = 0;
        }
      }
      catch (Exception exception)
      {
        quantity = 0;
      }
      
      if (arg == 0)
      {
        Network.getInstance().send((byte)1, (short)0, (byte)6, quantity, "");
      }
      else if (arg == 1)
      {
        Network.getInstance().send((byte)1, selectedItem.itemId, selectedItem.kind, quantity, "");
      }
      Game.closeDialog();
      // A fresh MenuScreen replaces the used one so the next dialog does not carry over the old
      // input.
      dialog = new MenuScreen();
      return;
      
    case 1:
      
      Network.getInstance().send((byte)3, (short)0, (byte)0, 1, "");
      return;
      
    case 0:
      
      if (selectedItem != null)
      {
        // Kind 3 items, and items already in the offer, are sent with quantity 1 and no quantity
        // prompt.
        if (selectedItem.kind == 3)
        {
          Network.getInstance().send((byte)1, selectedItem.itemId, selectedItem.kind, 1, "");
          return;
        }
        else if (containsItem(selectedItem))
        {
          Network.getInstance().send((byte)1, selectedItem.itemId, selectedItem.kind, 1, "");
          return;
        }
        //ask for a quantity before adding
        dialog.open(Strings.confirmTitle, new ActionButton(Strings.confirmButtonText, 3, 1, this), true,
          Strings.confirmMessage);
        Game.currentDialog = dialog;
      }
      
      return;
      
    case 4:
      
      Network.getInstance().send((byte)4, (short)0, (byte)0, 1, "");
      return;
      
    case 5:
      
      Network.getInstance().send((byte)5, (short)0, (byte)0, 1, "");
      // Cancel sends the message before leaving the screen, while action -1 below leaves first and
      // then sends the same message.
      if (parent != null) //return to the parent screen
      {
        parent.back(((ScreenNode) parent).parent);
        return;
      }
      else
      Game.screenStack.pop();
      return;
      
    case -1:
      
      //pop inventory
      if (parent != null) //return to the parent screen
      {
        parent.back(((ScreenNode) parent).parent);
      }
      else
      Game.screenStack.pop();
      
      Network.getInstance().send((byte)5, (short)0, (byte)0, 1, "");
      return;
      
    case 8:
      confirmButton.label = Strings.confirmLabel;
      
      // The popup offers confirm plus the buttons that match the current offerState, matching the
      // touch-mode set built in setButtons.
      ObjectList buttonList = new ObjectList();
      buttonList.add(confirmButton);
      if (myOffer.offerState == 0)
      {
        buttonList.add(removeItemButton);
        buttonList.add(addItemButton);
      }
      else if (myOffer.offerState == 1)
      {
        buttonList.add(acceptButton);
        buttonList.add(cancelButton);
      }
      else if (myOffer.offerState == 2)
      {
        buttonList.add(cancelButton);
      }
      Game.overlay.show(buttonList, 2, Strings.popupTitle);
      return;
      
    case 6:
      
      dialog.open(Strings.inputTitle, new ActionButton(Strings.submitLabel, 7, this),
        false, Strings.confirmLabel);
      Game.currentDialog = dialog;
      return;
      
    case 7:
      String input;
      if ((input = dialog.input.getText()) != null && input.length() > 0)
      {
        Network.getInstance().send((byte)2, (short)0, (byte)0, 1, input);
        // Stored text is shown as a speech bubble by flushOfferText on the next onEnter.
        myOffer.pendingText = input;
      }
      Game.closeDialog();
      dialog = new MenuScreen();
      return;
    }
  }
  
  /**
   * Draws names and coin counts at slotPositions, then frames each offer row: offerState above 0
   * adds the inner frame, and state 2 adds a second one a pixel further out.
   */
  public final void paintOffers(PaintContext canvas) {
    Fonts.TextRenderer.drawText(canvas, myOffer.name, slotPositions[0][0], slotPositions[0][1], 0);
    coinIcon.draw(0, slotPositions[1][0] + coinIcon.width / 2, slotPositions[1][1] + 5, 0, 3, canvas);
    Fonts.smallFont.drawText(canvas, formatCount(myOffer.quantity), slotPositions[1][0] + coinIcon.width + 1, slotPositions[1][1], 0);
    Fonts.TextRenderer.drawText(canvas, partnerOffer.name, slotPositions[2][0], slotPositions[2][1], 0);
    coinIcon.draw(0, slotPositions[3][0] + coinIcon.width / 2, slotPositions[3][1] + 5, 0, 3, canvas);
    Fonts.smallFont.drawText(canvas, formatCount(partnerOffer.quantity), slotPositions[3][0] + coinIcon.width + 1, slotPositions[3][1], 0);
    
    if (myOffer.offerState > 0)
    {
      canvas.setColor(-65536);
      // The y of originY+15 matches itemSlots row 0, and the width spans four slots of slotSize+2
      // plus the 4 px frame margin.
      canvas.drawRect(originX - 2, originY - 2 + 15, (slotSize + 2 << 2) + 4, slotSize + 4);
    }
    if (myOffer.offerState == 2)
    {
      canvas.setColor(-16776961);
      canvas.drawRect(originX - 3, originY - 3 + 15, (slotSize + 2 << 2) + 6, slotSize + 6);
    }
    
    if (partnerOffer.offerState > 0)
    {
      canvas.setColor(-65536);
      // originY+45+slotSize equals itemSlots row 1's y, originY+15+30+slotSize.
      canvas.drawRect(originX - 2, originY - 2 + 45 + slotSize, (slotSize + 2 << 2) + 4, slotSize + 4);
    }
    if (partnerOffer.offerState == 2)
    {
      canvas.setColor(-16776961);
      canvas.drawRect(originX - 3, originY - 3 + 45 + slotSize, (slotSize + 2 << 2) + 6, slotSize + 6);
    }
  }
  
  /**
   * Draws all eight frames, then own items into slots 0-3 and partner items into slots 4-7; more
   * than four items on a side would draw past those slots.
   */
  public final void paintSlots(PaintContext canvas) {
    Item entry;
    
    for (int index = 0; index < itemSlots.length; ++index)
    {
      //frame
      drawFrame(canvas, itemSlots[index][0], itemSlots[index][1], slotSize, slotSize, (byte)1, 3);
    }
    
    for (int index = 0; index < myOffer.items.size(); ++index)
    {
      entry = (Item)myOffer.items.get(index);
      if (entry.kind == 3)
      {
        // Kind 3 items get an icon row drawn beneath the regular icon.
        entry.drawIconRow(canvas, itemSlots[index][0] + slotSize / 2, itemSlots[index][1] + slotSize / 2, slotSize);
      }
      //icon
      entry.drawItem(canvas, itemSlots[index][0] + slotSize / 2, itemSlots[index][1] + slotSize / 2, slotSize);
    }
    
    //partner offer
    for (int index = 0; index < partnerOffer.items.size(); ++index)
    {
      entry = (Item)partnerOffer.items.get(index);
      if (entry.kind == 3)
      {
        entry.drawIconRow(canvas, itemSlots[index + 4][0] + slotSize / 2, itemSlots[index + 4][1] + slotSize / 2, slotSize);
      }
      //icon
      entry.drawItem(canvas, itemSlots[index + 4][0] + slotSize / 2, itemSlots[index + 4][1] + slotSize / 2, slotSize);
    }
    
    // The selection frame is drawn only while browsing the offer slots; the inventory pane's
    // selection is drawn elsewhere.
    if (viewMode == 1)
    {
      for (int index = 0; index < itemSlots.length; ++index)
      {
        if (selectedIndex == index)
        {
          //selection frame
          canvas.setColor(-1);
          canvas.drawRect(itemSlots[index][0] + 1, itemSlots[index][1] + 1, slotSize - 2, slotSize - 2);
          if (!Game.plainFrames)
          {
            canvas.drawRect(itemSlots[index][0] + 2, itemSlots[index][1] + 2, slotSize - 4, slotSize - 4);
          }
        }
      }
      return;
    }
  }
  
  public final void paintEffects(PaintContext canvas) {
    if (myOffer.bubble != null)
    {
      myOffer.bubble.draw(canvas);
    }
    if (partnerOffer.bubble != null)
    {
      partnerOffer.bubble.draw(canvas);
    }
  }
  
  /**
   * The first call with a matching item only loads the icon; drawing happens on later calls.
   */
  public final void drawItemBadge(PaintContext canvas, int x, int y, Item myItem) {
    if (containsItem(myItem))
    {
      if (tradeIcon == null)
      {
        tradeIcon = Resources2.load("/interface/icontrade2.png");
      }
      else
      {
        canvas.drawImage(tradeIcon, x, y, 36);
      }
    }
  }
  
  public final void onEnter()
  {
    super.onEnter();
    
    flushOfferText(myOffer);
    flushOfferText(partnerOffer);
    
    if (Game.touchMode)
    {
      // In touch mode the confirm button shows only its icon unless the overlay has input focus;
      // action 8 restores its label.
      if (!Game.overlay.inputFocus && confirmButton.label.length() > 0)
      {
        confirmButton.label = "";
      }
    }
  }
  
  /**
   * Keys move selectedIndex by one slot or one row; change is set for most of them even when the
   * index stays put, and refreshSelection then clamps it and rebuilds the buttons.
   */
  public final void update() {
    boolean change = false;

    if (viewMode == 0)
    {
      if (Game.isKeyDown(0))
      {
        // May go below 0; refreshSelection clamps it in viewMode 0.
        --selectedIndex;
        Game.consumeKey(0);
        change = true;
      }
      else if (Game.isKeyDown(2))
      {
        // At the last column or last inventory item, the move jumps into the offer grid at slot 0.
        if (selectedIndex % columns != columns - 1 && selectedIndex < Player.inventory.size() - 1)
        {
          ++selectedIndex;
        }
        else
        {
          viewMode = 1;
          selectedIndex = 0;
        }
        
        Game.consumeKey(2);
        change = true;
      }
      else if (Game.isKeyDown(1))
      {
        if (selectedIndex >= columns)
        {
          selectedIndex -= columns;
        }
        
        Game.consumeKey(1);
        change = true;
      }
      else if (Game.isKeyDown(3))
      {
        if (selectedIndex < Player.inventory.size() - columns)
        {
          selectedIndex += columns;
        }
        
        Game.consumeKey(3);
        change = true;
      }
    }
    else if (viewMode == 1)
    {
      if (Game.isKeyDown(0))
      {
        // From column 0 of the offer grid, moving back returns to inventory index 0.
        if (selectedIndex % 4 == 0)
        {
          viewMode = 0;
          selectedIndex = 0;
        }
        else
        {
          --selectedIndex;
        }
        
        Game.consumeKey(0);
        change = true;
      }
      else if (Game.isKeyDown(2))
      {
        // Only this key sets change conditionally, and only when it actually moved.
        if (selectedIndex % 4 < 3)
        {
          ++selectedIndex;
          change = true;
        }
        Game.consumeKey(2);
      }
      else if (Game.isKeyDown(1))
      {
        if (selectedIndex >= 4)
        {
          selectedIndex -= 4;
        }
        
        Game.consumeKey(1);
        change = true;
      }
      else if (Game.isKeyDown(3))
      {
        // Up and down in the offer grid just swap between the two four-slot rows.
        if (selectedIndex < 4)
        {
          selectedIndex += 4;
        }
        
        Game.consumeKey(3);
        change = true;
      }
    }
    
    if (change)
    {
      refreshSelection();
    }
    
    super.update();
    
    refreshButtons();
  }
  
  /**
   * A tap outside the inventory pane is hit-tested against the offer slots and selects the first
   * slot it falls in; a tap inside switches back to the inventory view before the superclass
   * handles it.
   */
  public final void onPointer() {
    if (!Game.pointerInside(panelX, panelY, paneWidth, paneHeight))
    {
      for (int index = 0; index < itemSlots.length; ++index)
      {
        if (Game.pointerInside(itemSlots[index][0], itemSlots[index][1], slotSize, slotSize))
        {
          viewMode = 1;
          selectedIndex = index;
          refreshSelection();
          break;
        }
      }
    }
    else
    {
      viewMode = 0;
    }
    
    super.onPointer();
  }
  
  public final void refreshSelection() {
    dirty = false;
    
    if (viewMode == 0)
    {
      selectedIndex = clamp(selectedIndex, Player.inventory.size() - 1, false);
      
      if (!Game.touchMode)
      {
        // Centers the selected row vertically, e.g. index 12 in 5 columns with size 26 and height
        // 200 gives 3*26-100 = -22.
        scroller.setOffset((selectedIndex / columns + 1) * slotSize - height / 2);
      }
    }
    
    if (selectedIndex >= 0)
    {
      setButtons(selectedActions());
    }
  }
  
  /**
   * In viewMode 0 a null inventory entry keeps the previous selectedItem; viewMode 1 returns a
   * null list, so setButtons shows only the fixed buttons.
   */
  public final ObjectList selectedActions() {
    ObjectList buttonList = null;
    Item entry;
    
    if (viewMode == 0)
    {
      if ((entry = (Item)Player.inventory.get(selectedIndex)) != null)
      {
        selectedItem = entry;
      }
      
      if (selectedItem != null)
      {
        primaryButton.label = Strings.addLabel;
        // The primary label switches to remove when the item already matches an offered item.
        if (containsItem(selectedItem))
        {
          primaryButton.label = Strings.removeLabel;
        }
        buttonList = Item.getSelectableItems();
      }
    }
    else if (viewMode == 1)
    {
      selectedItem = null;
      
      if (selectedIndex < 4)
      {
        if (selectedIndex < myOffer.items.size() &&
          (entry = (Item)myOffer.items.get(selectedIndex)) != null)
        {
          selectedItem = entry;
        }
      }
      else if (selectedIndex < 8 &&
        selectedIndex - 4 < partnerOffer.items.size() &&
        (entry = (Item)partnerOffer.items.get(selectedIndex - 4)) != null)
      {
        selectedItem = entry;
      }
    }
    
    return buttonList;
  }
  
  /**
   * In touch mode the given list itself becomes buttons, and the fixed buttons for the current
   * offerState are appended to it; without touch, the first two entries become the left and right
   * buttons, and the method finishes with closeButton as the right button.
   */
  public final void setButtons(ObjectList buttonList) {
    rightButton = null;
    leftButton = null;
    
    buttons.clear();
    if (buttonList != null)
    {
      if (Game.touchMode)
      {
        buttons = buttonList;
        for (int index = 0; index < buttons.size(); ++index)
        {
          ActionButton button = (ActionButton)buttons.get(index);
          if (index == 0)
          {
            button = BaseScreen.configure(button, 1);
          }
          if (index == 1)
          {
            BaseScreen.configure(button, 2);
          }
        }
    }
      else
      {
        for (int index = 0; index < buttonList.size(); ++index)
      {
        ActionButton button = (ActionButton)buttonList.get(index);
        if (index == 0)
        {
          leftButton = button;
        }
        if (index == 1)
        {
          rightButton = button;
        }
      }
      }
    }
    
    if (Game.touchMode)
    {
      buttons.add(backButton);
      buttons.add(confirmButton);
      
      if (myOffer.offerState == 0)
      {
        buttons.add(removeItemButton);
        buttons.add(addItemButton);
      }
      else if (myOffer.offerState == 1)
      {
        buttons.add(acceptButton);
        buttons.add(cancelButton);
      }
      else if (myOffer.offerState == 2)
      {
        buttons.add(cancelButton);
      }
    }
    else
    {
      defaultFocus = backButton;
      rightButton = closeButton;
    }
    
    resetButtons();
  }
  
  /**
   * Always false, so no item can be dragged on this screen.
   */
  public final boolean canDrag(short itemId, byte slot) {
    return false;
  }
  
  public final void onResume()
  {
    dirty = false;
    refreshSelection();
  }
  
  public final void onPause()
  {
  }
  
  /**
   * Matches only on itemId and kind, against myOffer only.
   */
  private boolean containsItem(Item myItem) {
    for (int index = 0; index < myOffer.items.size(); ++index)
    {
      Item entry = (Item)myOffer.items.get(index);
      if (entry.itemId == myItem.itemId && entry.kind == myItem.kind)
      {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Keeps only backButton, then adds accept and cancel, plus confirm in touch mode.
   */
  public final void showBaseButtons() {
      for (int index = 0; index < buttons.size(); ++index)
      {
        ActionButton button = (ActionButton)buttons.get(index);
        if (button == backButton)
        {
          continue;
        }
        buttons.remove(button);
        // Steps back after each removal, since later elements shift down one place.
        --index;
      }

      buttons.add(acceptButton);
      buttons.add(cancelButton);
      
      if (Game.touchMode)
      {
          buttons.add(confirmButton);
      }
      
      resetButtons();
  }
  
  public final void showCancelOnly() {
      for (int index = 0; index < buttons.size(); ++index)
      {
        ActionButton button = (ActionButton)buttons.get(index);
        if (button == backButton)
        {
          continue;
        }
        buttons.remove(button);
        --index;
      }
      
      // Recenters cancel, since it is now the only state button.
      cancelButton.setPlacement(left + paneWidth + (screenWidth - paneWidth) / 2,
        (top + height) - ActionButton.DEFAULT_HEIGHT / 2 - 5, null, cancelButton.label);
      
      buttons.add(cancelButton);
      
      if (Game.touchMode)
      {
          buttons.add(confirmButton);
      }
      
      resetButtons();
  }
  
  /**
   * Moves pending text into the offer's speech bubble above its name row, creating the bubble on
   * first use, and drops the bubble once it has expired.
   */
  private void flushOfferText(Actor offer) {
    if (offer.pendingText != null)
    {
      String pending = offer.pendingText;
      Actor owner = offer;
      String text = pending;
      TradeScreen screen = this;
      if (owner.bubble == null)
      {
        owner.bubble = new SpeechBubble();
      }
      owner.bubble.setText(text, true);
      
      if (owner == screen.myOffer)
      {
        owner.bubble.setPosition(screen.originX + owner.bubble.width / 2, screen.slotPositions[0][1] - 5);
      }
      else
      {
        owner.bubble.setPosition(screen.originX + owner.bubble.width / 2, screen.slotPositions[2][1] - 5);
      }
      offer.pendingText = null;
    }

    if (offer.bubble != null && offer.bubble.isExpired())
      offer.bubble = null;
  }
  
  public final void paintSelection() {
    if (viewMode == 0)
    {
      // Places details just below the selected row in the scrolled pane.
      showItemDetails(selectedItem, panelX, panelY + (selectedIndex / columns + 1) * slotSize - scroller.position + 4);
    }
    else if (viewMode == 1 && selectedItem != null)
    {
      // Right-aligns the details with the pane, at the y of the selected offer row.
      showItemDetails(selectedItem, panelX + paneWidth - selectedItem.maxWidth,
        panelY + 15 + selectedIndex / 4 * (30 + slotSize) + 4);
    }
  }
  
  public final void drawLockedIcon(PaintContext canvas, Item myItem, int x, int y) {
    // Items with a non-zero rank get the selectFrame image drawn over the slot.
    if (myItem.rank != 0)
    {
      //draw lock
      canvas.drawRegion(selectFrame, 0, 0, slotSize, slotSize, 0, x, y, 3);
    }
  }
  
  public static void cinitclone() {
  }

  public static TradeScreen instance;
  /**
   * Resets the static instance to null.
   */
  public static void clears() {
    instance = null;
  }
}
