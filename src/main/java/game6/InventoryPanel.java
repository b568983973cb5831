/*
 * Lays out and runs an equipment screen: ten item slots (eight in two columns plus two extra slots
 * 8 and 9), a stat box, the player portrait and a table of named values along the bottom. The
 * constructor computes every coordinate once and stores slot corners in the static slotPositions.
 * draw, handlePointer, drawTooltip and the popup in handleCommand all read that table. Slot
 * contents are looked up in the player's items map with the slot number as a string key, so every
 * selection change from keys, pointer or onShow reloads selectedItem from that map. handleCommand
 * answers the panel's buttons with a popup of matching inventory items for the chosen slot, or a
 * filter menu that adds, reapplies or clears equip sets.
 */
package game6;

public final class InventoryPanel extends Actor3 {
  private int scrollOffset = 0;
  /**
   * Item in the selected slot, or null when nothing is selected or the slot is empty; reloaded
   * wherever selectedIndex changes.
   */
  private Item selectedItem = null;
  private int rowHeight;
  private int columnWidth;
  private ActionButton normalButton;
  private ActionButton filterButton;
  private ActionButton sellButton;
  /**
   * Shared by every instance: the constructor sets it to 10 and clears sets it to 0, and every
   * loop over slots runs to this bound.
   */
  public static int slotCount;
  private int gridTop;
  private int gridLeft;
  /**
   * Static [slotCount][2] table of each slot's x and y; each new panel rebuilds it, so the last
   * panel constructed decides the layout that every instance draws and hit-tests with.
   */
  public static int[][] slotPositions;
  /**
   * How many text lines of the bottom table fit in one column: rowHeight / rowSpacing.
   */
  private int columnCount;
  /**
   * Index distance between vertically adjacent slots, since even slots sit in the left column and
   * odd ones in the right.
   */
  private int stepSize;
  private int textX;
  private int textY;
  private int rowSpacing;
  private int lineStep = 0;
  /**
   * Number of table columns needed to show every entry of Player.nameTable, never below 1.
   */
  private int pageCount;
  /**
   * Pixels by which slots and the stat box move up: 3 when a wide layout forces slotSize to 23, 2
   * in compact mode.
   */
  private int yShift = 0;
  /**
   * Value matched against Item.refId by the slot popup when the selected slot is empty; entry n
   * holds n.
   */
  private byte[] initSlots;

  static {
    Static.regClass(32);
    cinitclone();
  }

  public static void cinitclone() {
    slotCount = 10;
  }

  public InventoryPanel(String name) {
    this.initSlots = new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 8};
    super.title = name;

    // Wide mode starts with no slot selected; otherwise slot 0 starts selected.
    if (Game.wideMode) {
      this.selectedIndex = -1;
    } else {
      this.selectedIndex = 0;
    }

    slotSize = Actor3.baseSlotSize;

    if (Game.wideMode) {
      if (super.largeIcons) {
        this.slotSize = 32;
      } else {
        this.slotSize = 28;
      }
    }

    this.rowHeight = this.panelHeight / 3;
    this.columnWidth = this.panelWidth / 5;
    this.lineStep = Game.lineStep;
    int pad = titleHeight;
    // Caps the slot at a sixth of the panel height plus one: with panelHeight 150 the cap is 26.
    if (this.slotSize > this.panelHeight / 6 + 1) {
      this.slotSize = this.panelHeight / 6 + 1;
    }
    // Wide layouts raise small slots to 23 and shift the grid up 3 pixels, except on large screens
    // shorter than 240 pixels.
    if (Game.wideMode && this.slotSize < 23 && (!Game.hasLargeScreen() || GraphicsCanvas.screenHeight >= 240)) {
      this.slotSize = 23;
      this.yShift = 3;
    }
    // Even sizes drop by one, so slotSize is odd from here on: 28 becomes 27 and slotSize / 2 is
    // then 13.
    if (this.slotSize % 2 == 0) {
      --this.slotSize;
    }

    this.rowSpacing = Game.lineStep;

    // Compact mode tightens padding and table line spacing and replaces any earlier yShift with 2.
    if (Game.compact) {
      pad = 2;
      this.rowSpacing = Game.lineStep - 4;
      this.yShift = 2;
    }

    this.textX = this.panelX + pad;
    // The table starts below the top two thirds of the panel, which hold the slots, stat box and
    // portrait.
    this.textY = this.panelY + this.rowHeight * 2 + pad;
    slotCount = 10;
    this.columnCount = this.rowHeight / this.rowSpacing;
    // Ceiling division: 9 entries with 4 lines per column give 8 / 4 + 1 = 3 columns.
    this.pageCount = (Player.nameTable.length - 1) / this.columnCount + 1;

    // Needed for an empty nameTable with columnCount 1, where -1 / 1 + 1 is 0; a larger
    // columnCount already gives 1 because integer division truncates toward zero.
    if (this.pageCount <= 0) {
      this.pageCount = 1;
    }

    this.stepSize = 2;
    int memberSlots;
    if ((memberSlots = slotCount) > 8) {
      memberSlots = 8;
    }
    // Centres the slot rows vertically in the top two thirds: with 8 slots, (8 + 1) / 2 - 1 = 3
    // slot heights are taken off before halving, and the grid then moves 2 more pixels up.
    this.gridTop = this.panelY + (this.rowHeight * 2 - ((memberSlots + 1) / 2 - 1) * this.slotSize) / 2 - 2;
    // Centres the left column in the first fifth of the panel width; the right column is placed
    // columnWidth * 4 + 3 pixels further right below.
    this.gridLeft = this.panelX + this.columnWidth / 2 - this.slotSize / 2;
    super.layoutMode = 1;

    slotPositions = ArrayUtil.create2D(slotCount, 2);

    // slots 8 and 9 sit above the two columns of regular slots
    for (int i = 0; i < slotPositions.length; ++i) {
      // Regular slot i goes to column i % 2 and row i / 2. Slots 8 and 9 start from row 4, then
      // move up and inward by 5/4 of a slot: with slotSize 27, slot 8 lands at gridLeft + 33 and
      // gridTop + 62 - yShift, 6 pixels above slot 6.
      if (i == 8) {
        slotPositions[i][0] = this.gridLeft + i % 2 * (this.columnWidth * 4 + 3) + this.slotSize * 5 / 4;
        slotPositions[i][1] = this.gridTop - this.slotSize / 2 + i / 2 * this.slotSize - this.slotSize * 5 / 4 - this.yShift;
      } else if (i == 9) {
        slotPositions[i][0] = this.gridLeft + i % 2 * (this.columnWidth * 4 + 3) - this.slotSize * 5 / 4;
        slotPositions[i][1] = this.gridTop - this.slotSize / 2 + i / 2 * this.slotSize - this.slotSize * 5 / 4 - this.yShift;
      } else {
        slotPositions[i][0] = this.gridLeft + i % 2 * (this.columnWidth * 4 + 3);
        slotPositions[i][1] = this.gridTop - this.slotSize / 2 + i / 2 * this.slotSize - this.yShift;
      }
    }

    // The command number given to each ActionButton picks the handleCommand case: 0 opens the slot
    // popup, 1 the filter menu and 3 clears equip sets; the sell button is offered only inside the
    // filter menu.
    this.normalButton = new ActionButton(Strings.labelNormal, 0, this);
    this.normalButton = BaseScreen.bindButton(this.normalButton, 0);
    this.filterButton = new ActionButton(Strings.labelFilter, 1, this);
    this.filterButton = BaseScreen.bindButton(this.filterButton, 1);
    this.sellButton = new ActionButton(Strings.labelSell, 3, this);
  }

  public final void onShow() {
    // Clearing dirty keeps the item detail from drawing until something sets it again.
    super.dirty = false;
    if (Game.hasSelection()) {
      this.selectedIndex = 0;
      this.selectedItem = ((Item) ((Actor) World.player).items.get(new StringBuffer().append(this.selectedIndex).toString()));
    } else {
      this.selectedIndex = -1;
      this.selectedItem = null;
    }

    this.focused = this.normalButton;
    // Recomputed here as well as in the constructor, so a nameTable whose length changed since
    // construction gets the right number of columns.
    this.pageCount = (Player.nameTable.length - 1) / this.columnCount + 1;

    if (this.pageCount <= 0) {
      this.pageCount = 1;
    }

    this.defaultButton = this.filterButton;
  }

  public final void handleCommand(int cmd, int value) {
    switch (cmd) {
      case 0:

        if (this.selectedIndex < 0) {
          break;
        }

        ObjectList available = new ObjectList();
        byte armorSlot;
        // The kind to match is the equipped item's refId, or the slot's initSlots entry when the
        // slot is empty.
        if (this.selectedItem != null) {
          armorSlot = this.selectedItem.refId;
        } else {
          armorSlot = this.initSlots[this.selectedIndex];
        }

        for (int i = 0; i < Player.inventory.size(); ++i) {
          Item item;
          // Only items of kind 3 with that refId qualify, and of those only ones whose reqLevel is
          // 0 or equals the player's job.
          if ((item = (Item) Player.inventory.get(i)).kind == 3 && item.refId == armorSlot && (item.reqLevel == 0 || item.reqLevel == ((Actor) World.player).job)) {
            available.add(item);
          }
        }

        if (available.size() == 0) {
          Game.showAlert(Strings.labelEmpty);
          break;
        }

        ItemPopupMenu popup = new ItemPopupMenu();
        int slotX = slotPositions[this.selectedIndex][0];
        int slotY = slotPositions[this.selectedIndex][1] + Actor3.pointerY / 2;
        int slotSz = this.slotSize;
        // Left-column slots (even index) open the list on their right with side 2; right-column
        // slots open it on their left with side 0.
        popup.side = this.selectedIndex % 2 == 0 ? 2 : 0;
        popup.items = available;
        if (popup.items != null && popup.items.size() != 0) {
          popup.first = new ActionButton(Strings.labelUse, -1, popup);
          popup.first = BaseScreen.bindButton(popup.first, 2);
          popup.secondButton = new ActionButton(Strings.labelInfo, 3, popup);
          popup.secondButton = BaseScreen.bindButton(popup.secondButton, 0);

          popup.height = slotSz;
          // One row per item, capped at five rows: 7 items of size 27 want 189 pixels and get 135,
          // which leaves 54 pixels of scroll range for the ScrollController below.
          popup.popupHeight = popup.items.size() * slotSz;

          if (popup.popupHeight > slotSz * 5) {
            popup.popupHeight = slotSz * 5;
          }

          popup.left = slotX + slotSz + 2;
          if (popup.side == 0) {
            popup.left = slotX - slotSz - 4;
          }

          // Centres the list on the slot, then clamps it 2 pixels from the top and 2 pixels plus
          // Game.margin from the bottom; the bottom clamp wins when both apply.
          popup.top = slotY - popup.popupHeight / 2;

          if (popup.top < 2) {
            popup.top = 2;
          }

          if (popup.top + popup.popupHeight + 2 > GraphicsCanvas.screenHeight - Game.margin) {
            popup.top = GraphicsCanvas.screenHeight - popup.popupHeight - 2 - Game.margin;
          }

          popup.scrollBar = new ScrollController(popup.left, popup.top, popup.height, popup.popupHeight, 0, 0, popup.items.size() * slotSz - popup.popupHeight, true);
          popup.rowSize = slotSz;

          // With hasSelection true the first row is preselected and focus goes to the info button;
          // otherwise no row is selected.
          if (Game.hasSelection()) {
            popup.cursor = 0;
            popup.showRows();
            popup.upButton = popup.first;
            popup.focused = popup.secondButton;
            popup.focusButton = popup.upButton;
            popup.hoverButton = popup.secondButton;
          } else {
            popup.cursor = -1;
          }
        }

        Game.showPopup(popup);
        break;

      case 1:
        // Builds one button per filter name, each carrying command 2 and the filter's index as its
        // value, then appends the sell button.
        ObjectList buttons = new ObjectList();

        for (int i = 0; i < Strings.filterNames.length; ++i) {
          buttons.add(new ActionButton(Strings.filterNames[i], 2, i, this));
        }

        buttons.add(this.sellButton);
        Game.scene.showButtons(buttons, 2, Strings.labelFilter);
        break;

      case 2:

        // Command 2 re-equips the existing set whose group equals the chosen filter and returns. A
        // new set is created and added only when none matches, so this path adds at most one set
        // per group.
        for (int i = 0; i < Player.uniformList.size(); ++i) {
          EquipSet set;
          if ((set = (EquipSet) Player.uniformList.get(i)).group == value) {
            set.equip((byte) value);
            EquipSet.refreshItems(false);
            ResourceLoader.refresh();
            return;
          }
        }

        EquipSet set;
        (set = new EquipSet()).equip((byte) value);
        Player.uniformList.add(set);
        EquipSet.refreshItems(false);
        ResourceLoader.refresh();
        break;

      case 3:
        // Command 3 drops every equip set, then refreshes with refreshItems(true) instead of
        // false.
        Player.uniformList.clear();
        ResourceLoader.refresh();
        EquipSet.refreshItems(true);
    }
  }

  public final void draw(PaintContext g) {
    // verticalOffset moves the stat box, its text and the portrait 3 pixels left in compact mode.
    int verticalOffset = 0;
    if (Game.compact) {
      verticalOffset = 3;
    }

    // The stat box spans the middle three fifths of the panel, starts under the title and is
    // stretched by yShift to match the shifted slots.
    BaseScreen.drawBox(g, this.panelX + this.panelWidth / 2 - this.columnWidth * 3 / 2 - verticalOffset, this.panelY + super.titleHeight - this.yShift,
        this.columnWidth * 3, this.rowHeight * 2 - super.titleHeight * 2 + this.yShift, (byte) 0, 3);

    // The text column sits 17 pixels inside the box; each stat icon is drawn 8 pixels left of it
    // and 5 pixels lower, one lineStep per line.
    int col1X = this.panelX + this.panelWidth / 2 - this.columnWidth * 3 / 2 - verticalOffset + 3 + 14;
    int statTopY = this.panelY + super.titleHeight + 4 - this.yShift;
    icons.drawIcon(2, col1X - 8, statTopY + 5, 0, 3, g);

    // A bar's own value is shown only while it has time remaining and tickCount has reached 60;
    // otherwise the two Player numbers are printed as a/b.
    if (hpBar.remaining > 0 && tickCount >= 60) {
      hpBar.drawValue(g, Fonts.smallFont, col1X, statTopY, 0);
    } else {
      Fonts.font.drawString(g, new StringBuffer(String.valueOf(Player.hpRegen)).append("/").append(Player.buffTimer).toString(), col1X, statTopY, 0);
    }

    icons.drawIcon(4, col1X - 8, statTopY + this.lineStep + 5, 0, 3, g);
    if (mpBar.remaining > 0 && tickCount >= 60) {
      mpBar.drawValue(g, Fonts.smallFont, col1X, statTopY + this.lineStep, 0);
    } else {
      Fonts.font.drawString(g, new StringBuffer(String.valueOf(Player.spRegen)).append("/").append(Player.itemCooldown).toString(), col1X, statTopY + this.lineStep, 0);
    }

    icons.drawIcon(3, col1X - 8, statTopY + this.lineStep * 2 + 5, 0, 3, g);
    if (spBar.remaining > 0 && tickCount >= 60) {
      spBar.drawValue(g, Fonts.smallFont, col1X, statTopY + this.lineStep * 2, 0);
    } else {
      Fonts.font.drawString(g, new StringBuffer(String.valueOf(Player.mpRegen)).append("/").append(Player.debuffTimer).toString(), col1X, statTopY + this.lineStep * 2, 0);
    }

    icons.drawIcon(6, col1X - 8, statTopY + this.lineStep * 3 + 5, 0, 3, g);
    // The fourth line shows 00:00 once its bar has run out.
    if (timeBar.remaining <= 0) {
      Fonts.font.drawString(g, "00:00", col1X, statTopY + this.lineStep * 3, 0);
    } else {
      timeBar.drawValue(g, Fonts.smallFont, col1X, statTopY + this.lineStep * 3, 0);
    }

    icons.drawIcon(5, col1X - 8, statTopY + 5 + this.lineStep * 4, 0, 3, g);
    Fonts.font.drawString(g, new StringBuffer().append(World.player.gold).toString(), col1X, statTopY + this.lineStep * 4, 0);

    // Slots 8 and 9 get no frame; an empty slot shows itemIcons icon j when that sheet is loaded.
    for (int j = 0; j < slotCount; ++j) {
      if (j < 8) {
        BaseScreen.drawBox(g, slotPositions[j][0] - 1, slotPositions[j][1] - 1, this.slotSize - 2, this.slotSize - 2, (byte) 0, 3);
      }

      Item item;
      if ((item = (Item) ((Actor) World.player).items.get(new StringBuffer().append(j).toString())) != null) {
        item.drawIconRow(g, slotPositions[j][0] + this.slotSize / 2 - 1, slotPositions[j][1] + this.slotSize / 2 - 1, this.slotSize - 3);
        item.drawItemSmall(g, slotPositions[j][0] + this.slotSize / 2 - 1, slotPositions[j][1] + this.slotSize / 2 - 1, this.slotSize, 1);
      } else if (BaseScreen.itemIcons != null) {
        BaseScreen.itemIcons.drawIcon(j, slotPositions[j][0] + this.slotSize / 2 - 1, slotPositions[j][1] + this.slotSize / 2 - 1, 0, 3, g);
      }

      // The selected slot is outlined with two nested borders, but only while ScreenRoot is in
      // mode 1.
      if (this.selectedIndex == j && ScreenRoot.isMode((byte) 1)) {
        g.setColor(-1);
        g.drawBorder(slotPositions[j][0], slotPositions[j][1], this.slotSize - 4, this.slotSize - 4);
        g.drawBorder(slotPositions[j][0] + 1, slotPositions[j][1] + 1, this.slotSize - 6, this.slotSize - 6);
      }
    }

    // The portrait frame and the player portrait sit at three fifths of the panel width, lowered
    // by a quarter of the player's panelOffset.
    int paperX = this.panelX + this.panelWidth / 5 * 3 + 1 - verticalOffset;
    int paperY = this.panelY + this.rowHeight + World.player.panelOffset / 4;
    g.drawImage(Actor.portraitFrame, paperX, paperY, 3);
    World.player.drawPlayerPortrait(g, this.panelX + this.panelWidth / 5 * 3 - verticalOffset, this.panelY + this.rowHeight + World.player.panelOffset / 4, true);

    // The bottom third holds the table of Strings.codes labels and Player.nameTable values.
    BaseScreen.drawBox(g, this.panelX, this.panelY + this.rowHeight * 2, this.panelWidth, this.rowHeight - super.titleHeight, (byte) 0, 4);

    // on small layouts each stat alternates between its label and its value
    if (Game.compact || this.columnCount == 2 && !Game.hasLargeScreen()) {
      // Entry j goes to column j / columnCount and line j % columnCount: with columnCount 3 and
      // pageCount 3, entry 4 lands at textX + panelWidth / 3, one rowSpacing down. The label shows
      // for 20 of every 60 frames and the value for the other 40.
      for (int j = 0; j < Player.nameTable.length; ++j) {
        if (Game.frameTick % 60 < 20) {
          Fonts.font.drawString(g, Strings.codes[j], this.textX + j / this.columnCount * this.panelWidth / this.pageCount, this.textY + j % this.columnCount * this.rowSpacing, 0);
        } else {
          Fonts.font.drawString(g, new StringBuffer().append(Player.nameTable[j]).toString(), this.textX + j / this.columnCount * this.panelWidth / this.pageCount, this.textY + j % this.columnCount * this.rowSpacing, 0);
        }
      }
    } else {
      for (int j = 0; j < Player.nameTable.length; ++j) {
        // Wider layouts show the label and the value together, with the value 25 pixels to the
        // right.
        Fonts.labelFont.drawString(g, Strings.codes[j], this.textX + j / this.columnCount * this.panelWidth / this.pageCount, this.textY + j % this.columnCount * this.rowSpacing, 0);
        Fonts.font.drawString(g, new StringBuffer().append(Player.nameTable[j]).toString(), this.textX + j / this.columnCount * this.panelWidth / this.pageCount + 25, this.textY + j % this.columnCount * this.rowSpacing, 0);
      }
    }
    Game.drawOverlay(g);
    // The item detail and the base class drawing appear only in mode 1, with a slot selected, the
    // scene not busy and no dialog pending; the detail also needs dirty set and an item in the
    // slot.
    if (ScreenRoot.isMode((byte) 1) && !Game.scene.busy && Game.pendingDialog == null && this.selectedIndex >= 0) {
      if (super.dirty && this.selectedItem != null) {
        drawItemDetail(g, this.selectedItem, null, (byte) 0, this.mouseX, this.mouseY, false, World.player, 0);
      }

      super.draw(g);
    }
  }

  public final void onHide() {
    // Leaving the panel refreshes the detail when an item is selected, then calls flushPending in
    // either case.
    if (this.selectedItem != null) {
      this.refreshDetail();
    }

    Actor3.flushPending();
  }

  public final void handleInput() {
    boolean changed = false;
    int oldIndex = this.selectedIndex;

    // Keys 0 and 2 move within a row, and keys 1 and 3 move a whole row by stepSize. Key 0 on an
    // even slot switches ScreenRoot to mode 0 instead of moving, and slots 8 and 9 step out to 6
    // and 7.
    if (Game.isKeyDown(0)) {
      if (this.selectedIndex == 8) {
        this.selectedIndex = 6;
      } else if (this.selectedIndex % this.stepSize == 0) {
        ScreenRoot.setMode((byte) 0);
      } else {
        --this.selectedIndex;
      }

      Game.consumeKey(0);
      changed = true;
    } else if (Game.isKeyDown(2)) {
      if (this.selectedIndex == 9) {
        this.selectedIndex = 7;
      } else {
        ++this.selectedIndex;
      }

      Game.consumeKey(2);
      changed = true;
    } else if (Game.isKeyDown(1)) {
      if (this.selectedIndex >= this.stepSize) {
        this.selectedIndex -= this.stepSize;
      }

      Game.consumeKey(1);
      changed = true;
    } else if (Game.isKeyDown(3)) {
      // Down from 6 or 7 reaches 8 or 9, which the check below may redirect or undo; from 8 or 9
      // nothing changes.
      if (this.selectedIndex < slotCount - this.stepSize) {
        this.selectedIndex += this.stepSize;
      }

      Game.consumeKey(3);
      changed = true;
    }

    if (changed) {
      super.dirty = false;
      this.selectedIndex = BaseScreen.wrapIndex(this.selectedIndex, slotCount - 1, false);

      // slots 8 and 9 can only be selected while an item lies in one of them
      if (this.selectedIndex == 8) {
        Item temp;
        // An empty slot 8 hands the selection to slot 9 when that holds an item, and the reverse
        // for 9. With both empty the old index comes back and the method returns before
        // super.handleInput: moving down from 6 with neither filled leaves 6 selected.
        if ((temp = (Item) ((Actor) World.player).items.get(new StringBuffer().append(this.selectedIndex).toString())) == null) {
          if ((temp = (Item) ((Actor) World.player).items.get("9")) == null) {
            this.selectedIndex = oldIndex;
            return;
          }

          this.selectedIndex = 9;
        }
      } else if (this.selectedIndex == 9) {
        Item temp;
        if ((temp = (Item) ((Actor) World.player).items.get(new StringBuffer().append(this.selectedIndex).toString())) == null) {
          if ((temp = (Item) ((Actor) World.player).items.get("8")) == null) {
            this.selectedIndex = oldIndex;
            return;
          }

          this.selectedIndex = 8;
        }
      }

      // selectedItem is reloaded after every move and becomes null for an empty regular slot.
      this.selectedItem = (Item) ((Actor) World.player).items.get(new StringBuffer().append(this.selectedIndex).toString());
    }

    super.handleInput();
  }

  public final void handlePointer() {
    if (Game.inArea(this.panelX, this.panelY, this.panelWidth, this.panelHeight)) {
      for (int i = 0; i < slotCount; ++i) {
        // The hit area is the slot square moved 2 pixels up and left; the first slot hit ends the
        // loop.
        if (Game.inArea(slotPositions[i][0] - 2, slotPositions[i][1] - 2, this.slotSize,
            this.slotSize)) {
          // Tapping an empty slot 8 or 9 only unlocks input and leaves the selection alone.
          if (!((i != 8 && i != 9) || (Item) ((Actor) World.player).items.get(new StringBuffer().append(i).toString()) != null)) {
            Game.inputLocked = false;
            break;
          }

          // A first tap selects the slot and refocuses the normal button; tapping the already
          // selected slot activates normalButton, which was created with command 0.
          if (i != this.selectedIndex) {
            this.selectedIndex = i;
            this.selectedItem = (Item) ((Actor) World.player).items.get(new StringBuffer().append(this.selectedIndex).toString());
            this.focused = this.normalButton;
            this.hoverButton = this.focused;
            super.dirty = false;
          } else {
            this.normalButton.activate();
          }

          Game.inputLocked = false;
          break;
        }
      }
    }

    // The base class handles the pointer in every case, including taps outside the panel.
    super.handlePointer();
  }

  public final void drawTooltip() {
    // On screens at least 400 wide the detail follows the pointer's x. Narrower screens place it
    // beside the slot, on the right for left-column slots and on the left for right-column ones,
    // one slot height lower. Those narrow branches read selectedItem.maxWidth, so an item must be
    // selected there.
    if (GraphicsCanvas.screenWidth >= 400) {
      showItemDetail(this.selectedItem, this.panelX + Actor3.pointerX, slotPositions[this.selectedIndex][1] + 1);
    } else if (this.selectedIndex % 2 == 0) {
      showItemDetail(this.selectedItem, slotPositions[this.selectedIndex][0] + this.slotSize + this.selectedItem.maxWidth / 2 + 2, slotPositions[this.selectedIndex][1] + this.slotSize);
    } else {
      showItemDetail(this.selectedItem, slotPositions[this.selectedIndex][0] - this.selectedItem.maxWidth / 2 - 6, slotPositions[this.selectedIndex][1] + this.slotSize);
    }
  }

  public final void refreshSelection() {
    Item ref;

    // Picks up a different item object now in the selected slot and clears dirty; when either the
    // slot or selectedItem is null, the selection is left as it is.
    if ((ref = (Item) ((Actor) World.player).items.get(new StringBuffer().append(this.selectedIndex).toString())) != null && this.selectedItem != null) {

      if (ref != this.selectedItem) {
        this.selectedItem = ref;
        super.dirty = false;
      }

    }
  }

  public static void clears() {
    // Until a new panel is constructed, slot loops run zero times and slotPositions is null for
    // every instance.
    slotCount = 0;
    slotPositions = null;
  }
}
