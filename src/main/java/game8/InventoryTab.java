/*
 * Turns a grid of the player's items into actions sent to the server: use, assign to a slot,
 * inspect, sell, trade, discard, offer, bulk sell and sort. buildButtons makes the buttons for the
 * current mode, and the numbers given to each Button match the key and extra that onCommand
 * switches on. Many actions run in two steps: one key opens a quantity or input prompt and stores
 * it in parentScreen, and the prompt's confirm button carries a later key that reads
 * parentScreen.inputField, so the prompt must come first. Static fields carry the chosen count,
 * the bulk-sell list and the comparison level between those steps and across instances.
 */
package game8;

import game8.com.silvershield.onepiece.GameMidlet;

public final class InventoryTab extends ShopTab {
  /**
   * Selects the button set: 4 and 5 get reduced sets in buildButtons, and any other value gets the
   * full set. It is also passed to MainItem.getSubItems, and the values 0 and 5 change what
   * createItemList adds.
   */
  private byte mode;
  public Button useItemButton;
  public Button stackButton;
  public Button dropButton;
  public Button splitButton;
  public Button splitSingleButton;
  public Button quantityButton;
  public Button storeButton;
  public Button bulkSellMenuButton;
  private Button sortButton;
  private Button sortAscButton;
  public Button sortMenuButton;
  public Button discardButton;
  public Button moveButton;
  public Button moveAllButton;
  public Button offerButton;
  private Button sortDescButton;
  private Button priceButton;
  /**
   * Static, so every instance shares them. Only a default-mode buildButtons creates them, and each
   * such build replaces the previous ones; key 17 and the bulk-sell helpers read them.
   */
  public static Button bulkSellButton;
  public static Button bulkSellExtraButton;
  private static Button bulkSellConfirmButton;
  /**
   * Inputs to the sell price in key 8: equipment uses the multiplier and the cap, other categories
   * use the unit price. They are set outside this class and reset to 0 by clearStatics.
   */
  public static short sellMultiplier;
  public static short sellMaxPrice;
  public static short sellUnitPrice;
  /**
   * Count chosen in key 8 and sent by key 9; it is static so it survives from the confirmation
   * prompt to the confirm press.
   */
  private static short selectedCount;
  /**
   * Filled by collectSellable or collectSellableExtra and sent by sellAllSellable; it is null
   * after clearStatics until initStatics runs again.
   */
  private static ObjectList sellableItems;
  /**
   * Enhancement level used for the comparison labels in key 31; onSelectionDrawn resets it to 0.
   */
  public static int bonusValue;


  public InventoryTab(String title, ObjectList items, byte initialMode, int sideOffset) {
    super(title, items, Player.spawnLimit, sideOffset);
    mode = initialMode;
    state = 0;
  }

  public final void setMode(byte newMode) {
    mode = newMode;
  }



  /**
   * Must run before onCommand keys 17, 23, 24 and 25, which put these fields into menus; those
   * fields are only created in the default branch.
   */
  public final void buildButtons() {
    if (mode == 4) {
      useItemButton = new Button(Strings.txtUse, 0, this);
      mainButton = new Button(Strings.txtClose, 10, this);
    } else if (mode == 5) {
      offerButton = new Button(Strings.txtYes, 27, this);
      mainButton = new Button(Strings.txtClose, 10, this);
      priceButton = new Button(Strings.txtDrop, 29, this);
    } else {
      useItemButton = new Button(Strings.txtUse, 0, this);
      stackButton = new Button(Strings.txtStack, 1, this);
      dropButton = new Button(Strings.txtUse, 7, this);
      // Both go to key 26. Extra 0 leads to the priced sell confirmation and extra 1 to the plain
      // one, and that extra ends up as the first byte of sendTrade in key 9.
      splitSingleButton = new Button(Strings.txtYes, 26, 0, this);
      splitButton = new Button(Strings.txtNo, 26, 1, this);
      bulkSellMenuButton = new Button(Strings.txtMove, 17, this);
      quantityButton = new Button(Strings.txtSplit, 11, 0, this);
      storeButton = new Button(Strings.storeLabel, 21, 0, this);
      mainButton = new Button(Strings.txtBackMenu, 10, this);
      discardButton = new Button(Strings.txtDiscard, 18, this);
      sortButton = new Button(Strings.txtSort, 19, this);
      sortAscButton = new Button(Strings.txtSortAsc, 28, 0, this);
      sortDescButton = new Button(Strings.txtSortDesc, 28, 1, this);
      sortMenuButton = new Button(Strings.txtSortMenu, 23, this);
      moveButton = new Button(Strings.txtClose, 24, this);
      moveAllButton = new Button(Strings.txtClose, 25, this);
      bulkSellButton = new Button(Strings.txtBulkSell, 14, this);
      bulkSellExtraButton = new Button(Strings.txtBulkSellExtra, 15, this);
      bulkSellConfirmButton = new Button(Strings.txtYes, 16, this);
      tooltipLabel = new Button(Strings.txtBonus, 31, this);
    }
  }

  /**
   * Dispatches on the key carried by the pressed button, with extra as its parameter. Keys not
   * listed do nothing, and the early returns behave like the breaks because nothing follows the
   * switch.
   */
  public final void onCommand(int key, int extra) {
    switch (key) {
      case 0: {
        if (selectedItem != null) {
          // Use only reacts for categories 4 and 8; other items ignore the press.
          if (selectedItem.category == 4 || selectedItem.category == 8) {
            selectedItem.onRemoved();
          }
        }
        break;
      }
      case 1: {
        ObjectList stackButtons = new ObjectList();
        // Builds two buttons for slots 3 and 4, each sending key 2 with the slot as extra. The
        // number in the label depends on the label mode: simpleLabels gives i + 1 (4 and 5), tier
        // names take stackLabels[i], and otherwise 2i + 1 gives 7 and 9.
        for (int i = 3; i < 5; ++i) {
          Button btn = null;
          if (GameState.simpleLabels) {
            btn = new Button(String.valueOf(Strings.txtStack) + " " + (i + 1), 2, i, this);
          } else if (TextBox.useTierNames) {
            btn = new Button(String.valueOf(Strings.txtStack) + " " + Strings.stackLabels[i], 2, i, this);
          } else {
            btn = new Button(String.valueOf(Strings.txtStack) + " " + ((i << 1) + 1), 2, i, this);
          }
          stackButtons.add(btn);
        }
        GameState.popupMenu.showMenu(stackButtons, 2, Strings.txtStack);
        break;
      }
      case 2: {
        if (selectedItem != null) {
          if (selectedItem.category == 4) {
            // Only category 4 items can be placed; the slot index comes from the stack menu built
            // by key 1.
            Player.setSlot(extra, null, selectedItem);
            Cursor.holdDuration = 100;
          }
        }
        break;
      }
      case 7: {
        if (selectedItem != null) {
          Network.getInstance().sendInspect(selectedItem.templateId, selectedItem.category);
        }
        break;
      }
      case 8: {
        if (selectedItem == null) {
          return;
        }
        // Equipment (category 3) always counts as 1. For other items the typed text is parsed; a
        // negative or unparsable entry falls back to 1, and anything above the stack is capped, so
        // typing 7 for a stack of 5 gives 5. Without a parentScreen the count stays 1.
        selectedCount = 1;
        if (selectedItem.category != 3 && parentScreen != null) {
          try {
            selectedCount = (short) Integer.parseInt(parentScreen.inputField.getText());
            if (selectedCount < 0) {
              selectedCount = 1;
            }
          } catch (Exception e) {
            selectedCount = 1;
          }
          if (selectedCount > selectedItem.quantity) {
            selectedCount = selectedItem.quantity;
          }
        }
        if (extra == 0) {
          int sellPrice = 0;
          if (selectedItem.category == 3) {
            // Equipment price: iconRow 2 and requiredLevel 25 give 4 + 2 + 1 = 7, then 30 + 7 ×
            // sellMultiplier. With a multiplier of 10 that is 100, cut to sellMaxPrice if that is
            // lower. Other items cost count × sellUnitPrice, so 3 items at 5 give 15.
            sellPrice = (selectedItem.iconRow << 1) + selectedItem.requiredLevel / 10 + 1;
            sellPrice = 30 + sellPrice * sellMultiplier;
            if (sellPrice > sellMaxPrice) {
              sellPrice = sellMaxPrice;
            }
          } else {
            sellPrice = selectedCount * sellUnitPrice;
          }
          final String txtSellPrompt = Strings.txtSellPrompt;
          // Format arguments in order: count, item label, price and the currency word.
          String[] array = new String[4];
          array[0] = new StringBuilder().append(selectedCount).toString();
          array[1] = selectedItem.label;
          array[2] = new StringBuilder().append(sellPrice).toString();
          array[3] = Strings.txtGold;
          GameState.showConfirm(GameMidlet.formatText(txtSellPrompt, array), new Button(Strings.txtYes, 9, 0, this), true);
          return;
        }
        // Any nonzero extra shows the count and label without a price, and its confirm button
        // sends key 9 with extra 1.
        GameState.showConfirm(GameMidlet.formatText(Strings.txtPricePrompt, new String[]{new StringBuilder().append(selectedCount).toString(), selectedItem.label}), new Button(Strings.txtNo, 9, 1, this), true);
        break;
      }
      case 9: {
        if (selectedItem == null) {
          return;
        }
        // Sends the count stored by key 8, with extra as the first byte, then closes the
        // confirmation.
        Network.getInstance().sendTrade((byte) extra, selectedItem.templateId, selectedItem.category, selectedCount);
        GameState.closeDialog();
        break;
      }
      case 10: {
        // Main button: rebuilds the action list for the current selection and opens it as a popup;
        // nothing opens when the list is null.
        final ObjectList itemList = this.createItemList();
        if (itemList != null) {
          GameState.popupMenu.showMenu(itemList, 2, Strings.txtBackMenu);
          break;
        }
        break;
      }
      case 11: {
        if (selectedItem == null) {
          return;
        }
        Network.getInstance().sendTrade((byte) 1, selectedItem.templateId, selectedItem.category, 1);
        break;
      }
      case 12: {
        // Closes the choice dialog first. A single item is sent at once; a larger stack gets a
        // quantity prompt whose confirm button is key 13, and parentScreen is kept so that key 13
        // can read it.
        GameState.closeDialog();
        if (selectedItem == null) {
          return;
        }
        if (selectedItem.quantity == 1) {
          Network.getInstance().sendTrade((byte) 1, selectedItem.templateId, selectedItem.category, 1);
        } else {
          parentScreen = GameState.showQuantity(Strings.txtQuantityTitle, new Button(Strings.txtSplit, 13, 0, this), true, selectedItem.price);
        }
        GameState.activePrompt = parentScreen;
        break;
      }
      case 13: {
        if (selectedItem == null) {
          return;
        }
        // Parses the amount as key 8 does, but caps it against the stack found in Player.inventory
        // by category and template rather than against the selected item. If no such stack exists,
        // nothing is sent and the prompt stays open.
        int amount = 0;
        try {
          amount = Integer.parseInt(parentScreen.inputField.getText());
          if (amount < 0) {
            amount = 1;
          }
        } catch (Exception e) {
          amount = 1;
        }
        final MainItem mainItem = MainItem.findItem(selectedItem.category, selectedItem.templateId, Player.inventory);
        if (mainItem != null) {
          if (amount > mainItem.quantity) {
            amount = mainItem.quantity;
          }
          GameState.closeDialog();
          Network.getInstance().sendTrade((byte) 1, selectedItem.templateId, selectedItem.category, amount);
          break;
        }
        break;
      }
      case 14: {
        // Keys 14 and 15 scan the visible items for bulk selling; the confirmation they show
        // carries key 16.
        collectSellable(itemsForSale);
        break;
      }
      case 15: {
        collectSellableExtra(itemsForSale);
        break;
      }
      case 16: {
        sellAllSellable();
        break;
      }
      case 17: {
        final ObjectList list = new ObjectList();
        list.add(bulkSellButton);
        list.add(bulkSellExtraButton);
        GameState.popupMenu.showMenu(list, 2, Strings.txtMove);
        break;
      }
      case 18: {
        if (selectedItem == null) {
          return;
        }
        Network.getInstance().sendDiscard((byte) 1, selectedItem.templateId, (byte) 0);
        break;
      }
      case 19: {
        final ObjectList list = new ObjectList();
        // Extras 1 to 3 choose the sort key stored in Player.lastFlag, which compareItems reads;
        // extra 4 is the back entry.
        list.add(new Button(Strings.txtSortByName, 20, 1, this));
        list.add(new Button(Strings.txtSortByPrice, 20, 2, this));
        list.add(new Button(Strings.txtSortByLevel, 20, 3, this));
        list.add(new Button(Strings.txtBack, 20, 4, this));
        GameState.showMenu(Strings.txtSortTitle, list, false);
        break;
      }
      case 20: {
        // Back resets the key to 0 and closes without sorting; any other choice stores the key and
        // sorts ascending.
        if (extra == 4) {
          Player.lastFlag = 0;
          ResourceLoader.reload();
          GameState.closeDialog();
        } else {
          Player.lastFlag = (byte) extra;
          ResourceLoader.reload();
          sortBag(false);
          GameState.closeDialog();
        }
        break;
      }
      case 21: {
        if (selectedItem == null) {
          return;
        }
        // A single item is sent at once. Larger stacks get a choice between the whole stack (key
        // 22) and an amount prompt (key 12).
        if (selectedItem.quantity == 1) {
          Network.getInstance().sendTrade((byte) 1, selectedItem.templateId, selectedItem.category, 1);
          break;
        }
        final ObjectList choices = new ObjectList();
        choices.add(new Button(Strings.txtAll, 22, 0, this));
        choices.add(new Button(Strings.amountLabel, 12, 0, this));
        GameState.showChoice(String.valueOf(Strings.txtQuantityPrompt) + selectedItem.price, choices, true, selectedItem.label);
        break;
      }
      case 22: {
        if (selectedItem == null) {
          return;
        }
        // Only extra 0 sends the whole stack; any other extra just closes the dialog.
        if (extra == 0) {
          Network.getInstance().sendTrade((byte) 1, selectedItem.templateId, selectedItem.category, selectedItem.quantity);
        }
        GameState.closeDialog();
        break;
      }
      case 23: {
        final ObjectList list = new ObjectList();
        list.add(sortAscButton);
        list.add(sortDescButton);
        list.add(sortButton);
        GameState.popupMenu.showMenu(list, 2, Strings.txtBackMenu);
        break;
      }
      case 24: {
        final ObjectList list = new ObjectList();
        list.add(splitButton);
        GameState.popupMenu.showMenu(list, 2, Strings.txtBackMenu);
        break;
      }
      case 25: {
        final ObjectList menu = new ObjectList();
        menu.add(splitSingleButton);
        GameState.popupMenu.showMenu(menu, 2, Strings.txtBackMenu);
        break;
      }
      case 26: {
        if (selectedItem == null) {
          return;
        }
        // Equipment skips the quantity prompt and goes straight to key 8 with the same extra,
        // where its count is always 1.
        if (selectedItem.category == 3) {
          onCommand(8, extra);
          break;
        }
        if (extra == 0) {
          parentScreen = GameState.showQuantity(Strings.txtQuantityTitle, new Button(Strings.txtYes, 8, 0, this), true, selectedItem.price);
          GameState.activePrompt = parentScreen;
        } else {
          parentScreen = GameState.showQuantity(Strings.txtQuantityTitle, new Button(Strings.txtNo, 8, 1, this), true, selectedItem.price);
          GameState.activePrompt = parentScreen;
        }
        break;
      }
      case 27: {
        if (selectedItem == null) {
          return;
        }
        if (selectedItem.category == 3) {
          // Offering equipment sends quantity 1 at once; other items get a quantity prompt whose
          // confirm is key 30 with extra 1.
          Network.getInstance().sendAction((byte) 10, heroId, selectedItem.templateId, selectedItem.category, (short) 1);
          return;
        }
        parentScreen = GameState.showQuantity(Strings.txtQuantityTitle, new Button(Strings.txtYes, 30, 1, this), true, selectedItem.price);
        GameState.activePrompt = parentScreen;
        break;
      }
      case 28: {
        // Extra 1 sorts descending; anything else sorts ascending.
        sortBag(extra == 1);
        break;
      }
      case 29: {
        // Prompts for an amount; its confirm is key 30 with extra 0.
        parentScreen = GameState.openInputDialog(Strings.txtInputTitle, new Button(Strings.txtYes, 30, 0, this), true, Strings.txtGold);
        GameState.activePrompt = parentScreen;
        break;
      }
      case 30: {
        // Negative or unparsable text becomes 1. Extra 0 sends the amount with template 0 and
        // category 4; extra 1 sends it for the selected item.
        int amount = 0;
        try {
          amount = Integer.parseInt(parentScreen.inputField.getText());
          if (amount < 0) {
            amount = 1;
          }
        } catch (Exception e) {
          amount = 1;
        }
        if (extra == 0) {
          Network.getInstance().sendAction((byte) 10, heroId, (short) 0, (byte) 4, (short) amount);
          break;
        }
        if (selectedItem == null) {
          return;
        }
        Network.getInstance().sendAction((byte) 10, heroId, selectedItem.templateId, selectedItem.category, (short) amount);
        break;
      }
      case 31: {
        // First use only: shows the tip and stores a one-byte record under the key shown. A failed
        // save is printed and skipped, and the in-memory flag is still set.
        if (GameState.tutorialShown == 0) {
          GameState.showMessage(Strings.txtTip);
          try {
            MathUtils.saveBytes("SUB_SSITEM", new byte[]{1});
          } catch (Exception e) {
            e.printStackTrace();
          }
          GameState.tutorialShown = 1;
        }
        if (selectedItem != null) {
          ObjectList withBonus=null;
          // Looks up the equipped item in the same slot, keyed by the selected item's uid as a
          // string. The button toggles between two views. Extra 0 compares at the equipped item's
          // enhancement, labels the button with the selected item's level and sets the next press
          // to 1. Extra 1 resets bonusValue to 0, uses diffLabels, labels the button with the
          // equipped level and sets the next press back to 0.
          final MainItem equipped = (MainItem) GameScreen2.game.equipment.get(String.valueOf(selectedItem.uid));
          if (extra == 0) {
            bonusValue = equipped.enhance;
            withBonus = MainItem.diffLabelsAt(selectedItem, bonusValue);
            infoItems = withBonus;
            tooltipLabel.label = "  +" + selectedItem.enhance;
            tooltipLabel.actionParam = 1;
          } else if (extra == 1) {
            bonusValue = 0;
            withBonus = MainItem.diffLabels(selectedItem);
            infoItems = withBonus;
            tooltipLabel.label = "  +" + equipped.enhance;
            tooltipLabel.actionParam = 0;
          }
        }
        break;
      }
    }
  }

  /** Sorts the bag by the key picked in the sort menu (Player.lastFlag: 1 name, 2 price, 3 level, else id) and sends the order as ItemSlotScreen does. */
  private static void sortBag(boolean descending) {
    final ObjectList bag = Player.inventory;
    final ObjectList order = new ObjectList();
    // Insertion sort in place on Player.inventory: each item is swapped left while its neighbour
    // compares greater, so equal keys keep their order. Multiplying by -1 flips the test: levels 5
    // then 2 give 3 > 0 and swap when ascending, but give -3 and stay put when descending.
    for (int i = 1; i < bag.size(); ++i) {
      for (int j = i; j > 0 && compareItems((MainItem) bag.get(j - 1), (MainItem) bag.get(j)) * (descending ? -1 : 1) > 0; --j) {
        final Object item = bag.get(j);
        bag.set(bag.get(j - 1), j);
        bag.set(item, j - 1);
      }
    }
    // Builds one Item2 per position, numbered from 0, carrying the template and category now at
    // that index; the whole order goes out in one sendInventory call.
    for (int i = 0; i < bag.size(); ++i) {
      final Item2 entry = new Item2(i);
      entry.itemId = ((MainItem) bag.get(i)).templateId;
      entry.category = ((MainItem) bag.get(i)).category;
      order.add(entry);
    }
    Network.getInstance().sendInventory((byte) 6, order);
    TabScreen.reloadPending = true; // the selection follows the item now in its cell
  }

  /**
   * Returns the sign that sortBag tests. The numeric keys subtract, so equal values give 0 and
   * keep their order.
   */
  private static int compareItems(MainItem a, MainItem b) {
    if (Player.lastFlag == 1) {
      return a.label.compareTo(b.label);
    }
    return Player.lastFlag == 2 ? priceOf(a) - priceOf(b) : Player.lastFlag == 3 ? a.requiredLevel - b.requiredLevel : a.templateId - b.templateId;
  }

  /** Equipment keeps its price in extraRow (ArmorItem.setStats, where tag is the item level); potions and the rest in tag. */
  private static int priceOf(MainItem item) {
    return item.category == 3 ? item.extraRow : item.tag;
  }

  /**
   * Sends one sell per collected item, each with quantity 1, then closes the confirmation; the
   * list itself stays as it is until the next collect.
   */
  private static void sellAllSellable() {
    for (int i = 0; i < sellableItems.size(); ++i) {
      final MainItem mainItem = (MainItem) sellableItems.get(i);
      Network.getInstance().sendTrade((byte) 0, mainItem.templateId, mainItem.category, (short) 1);
    }
    GameState.closeDialog();
  }

  private static void collectSellable(final ObjectList list) {
    sellableItems.clear();
    for (int i = 0; i < list.size(); ++i) {
      final MainItem mainItem = (MainItem) list.get(i);
      // Only equipment with x 0 and a uid from 0 to 5 qualifies; collectSellableExtra also accepts
      // x 1. An empty result shows a message instead of a confirmation.
      if (mainItem.category == 3 && mainItem.x == 0 && mainItem.uid >= 0 && mainItem.uid <= 5) {
        sellableItems.add(mainItem);
      }
    }
    if (sellableItems.size() > 0) {
      GameState.showConfirm(String.valueOf(Strings.txtSellPrefix) + sellableItems.size() + " " + Strings.txtItemsWord + " " + Strings.txtBulkSell + "?", bulkSellConfirmButton, true);
    } else {
      GameState.showMessage(Strings.txtNoItems);
    }
  }

  private static void collectSellableExtra(final ObjectList list) {
    sellableItems.clear();
    for (int i = 0; i < list.size(); ++i) {
      final MainItem mainItem = (MainItem) list.get(i);
      if (mainItem.category == 3 && (mainItem.x == 0 || mainItem.x == 1) && mainItem.uid >= 0 && mainItem.uid <= 5) {
        sellableItems.add(mainItem);
      }
    }
    if (sellableItems.size() > 0) {
      GameState.showConfirm(String.valueOf(Strings.txtSellPrefix) + sellableItems.size() + " " + Strings.txtItemsWord + " " + Strings.txtBulkSellExtra + "?", bulkSellConfirmButton, true);
    } else {
      GameState.showMessage(Strings.txtNoExtra);
    }
  }

  public final ObjectList createItemList() {
    ObjectList buttons = null;
    final MainItem mainItem;
    // Takes the item at selectedIndex and makes it the selection as a side effect, which later
    // keys act on. Returns null when that index holds no item.
    if ((mainItem = (MainItem) itemsForSale.get(selectedIndex)) != null) {
      selectedItem = mainItem;
      // The item supplies its own buttons for this mode. Mode 0 also fills the comparison labels,
      // and mode 5 always gets priceButton, creating a list if the item gave none.
      buttons = selectedItem.getSubItems(mode);
      if (mode == 0) {
        infoItems = MainItem.diffLabels(selectedItem);
      }
      if (mode == 5) {
        if (buttons == null) {
          buttons = new ObjectList();
        }
        buttons.add(priceButton);
      }
    }
    return buttons;
  }

  public final void onSelectionDrawn() {
    bonusValue = 0;
    // Only equipment whose ownerId equals the player's classId or is 0 or less, and whose
    // enhancement differs from the item equipped in the same slot, gets a bonus button. It is
    // placed 10 px in from the bottom right of the item's box, adjusted for scroll. Otherwise any
    // existing label is moved off screen to (-50, -50) with empty text.
    if (selectedItem != null && selectedItem.category == 3 && (selectedItem.ownerId == GameScreen2.game.classId || selectedItem.ownerId <= 0)) {
      final MainItem mainItem = (MainItem) GameScreen2.game.equipment.get(String.valueOf(selectedItem.uid));
      if (selectedItem != null && mainItem != null && selectedItem.enhance != mainItem.enhance) {
        tooltipLabel = new Button(Strings.txtBonus, 31, 0, this);
        final int boxBottom = selectedItem.boxHeight - selectedItem.scrollOffset;
        ShopTab.tooltipLabel.setPlacement(this.posX + selectedItem.wrapWidth - 10, this.posY + boxBottom - 10, Widget.defaultFont, "  +" + mainItem.enhance);
      } else if (ShopTab.tooltipLabel != null) {
        ShopTab.tooltipLabel.setPlacement(-50, -50, Widget.defaultFont, "");
      }
    } else if (ShopTab.tooltipLabel != null) {
      ShopTab.tooltipLabel.setPlacement(-50, -50, Widget.defaultFont, "");
    }
  }

  public final void layoutRow(int itemCount) {
    this.itemCount = itemCount;
    // The scroll range is the row count times the cell size, minus the visible height, plus
    // padding. With 10 items and 4 columns, (9 / 4) + 1 = 3 rows. With more than one column, zero
    // items still give 1 row, since -1 / columns truncates to 0. The scroll bar sits just right of
    // the panel and is shorter than it by twice the padding.
    super.scroller = new DragScroller(this.panelX, this.panelY, panelWidth, panelHeight, 0, 0, ((this.itemCount - 1) / ShopTab.columns + 1) * ActionBar.cellSize - panelHeight + super.padding, true);
    scrollBar.setBounds(this.panelX + panelWidth + super.padding, this.panelY + super.padding / 2, panelHeight - (super.padding << 1), -7967666);
  }

  /**
   * Drops the shared state. initStatics must run again before any bulk sell, because the bulk-sell
   * helpers call methods on sellableItems.
   */
  public static void clearStatics() {
    bulkSellButton = null;
    bulkSellExtraButton = null;
    bulkSellConfirmButton = null;
    sellMultiplier = 0;
    sellMaxPrice = 0;
    sellUnitPrice = 0;
    selectedCount = 0;
    sellableItems = null;
    bonusValue = 0;
  }

  static {
    // Registers the class with Static under its number and fills the statics when the class loads.
    Static.regClass(109);
    initStatics();
  }

  public static void initStatics() {
    selectedCount = 1;
    sellableItems = new ObjectList("TabInventory.vecsell");
    bonusValue = 0;
  }
}
