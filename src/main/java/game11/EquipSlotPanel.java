/*
 * Shows a list of Item3 entries in a bordered panel and turns its buttons into network requests or
 * info-bar choices. The constructor builds the buttons whose action ids 12 to 17 are dispatched by
 * handleAction, and lays them out differently for kind 15, a slot-reordering list. onConfirm and
 * onClose pick the buttons for the info bar, and rebuildButtons opens the numbered slot list whose
 * choices come back as action 16. drawEntry, drawBackground and drawSelection paint the rows.
 * kind, level, selected and selectedIndex are read by most methods, and level is fixed by the
 * constructor.
 */
package game11;

public final class EquipSlotPanel extends ListPanel {
  public static EquipSlotPanel instance;
  private Button prevButton;
  private Button nextButton;
  private Button confirmButton;
  private Button listButton;
  private Button useButton;
  private byte level;
  /**
   * lastTick and frame drive the potion icon animation in drawEntry; because they are panel
   * fields, one counter is shared by every animated entry this panel draws.
   */
  private int lastTick = 0;
  private int frame = 0;

  public EquipSlotPanel(byte kind, ObjectList entries, String header, byte level) {
    super(kind, entries, header, 200, 180);
    this.level = level;
    // Each action id passed here is the case handleAction runs when the button is pressed: 12 next
    // level, 13 previous level, 14 confirm, 15 slot list, 17 use.
    nextButton = new Button(Strings.nextLabel, 12, this);
    prevButton = new Button(Strings.prevLabel, 13, this);
    confirmButton = new Button(Strings.confirmLabel, 14, this);
    listButton = new Button(Strings.listLabel, 15, this);
    useButton = new Button(Strings.useLabel, 17, this);
    if (GameState.touch) {
      cancelButton.setLayout(originX + 20 + width - 34, originY - 10, Anchor.labelX, "");
      defaultControl = cancelButton;
    }
    // Kind 15 replaces the default button list with cancel, list (keyboard only) and use, and maps
    // the list and use buttons to the secondary and primary controls.
    if (kind == 15) {
      listButton = BaseHandler.withIndex(listButton, 0);
      useButton = BaseHandler.withIndex(useButton, 1);
      secondaryControl = listButton;
      primaryControl = useButton;
      buttons.clear();
      buttons.add(cancelButton);
      if (!GameState.touch) {
        buttons.add(listButton);
      }
      buttons.add(useButton);
    } else {
      layoutItemsAt(12 + GameState.rowHeight, buttons);
    }
  }

  public final void handleAction(int action, int index) {
    switch (action) {
    case 12:
      // Sends message code 3 with the kind and level + 1; this panel's own level field is not
      // changed here.
      NetSender.getInstance().send((byte) 3, kind, (byte) (level + 1));
      return;
    case 13:
      NetSender.getInstance().send((byte) 3, kind, (byte) (level - 1));
      return;
    case 15:
      rebuildButtons();
      break;
    case 16:
      // Action 16 carries the chosen slot in index and swaps slots: the entry holding that slot
      // takes the selected entry's old one. For example, selected at 2 choosing 0 moves the entry
      // at 0 to 2 and the selected entry to 0.
      if (selected != null) {
        int slot = selected.level;
        for (int i = 0; i < entries.size(); ++i) {
          Item3 other;
          if ((other = (Item3) entries.get(i)).level == index) {
            other.level = slot;
          }
        }
        selected.level = index;
      }
      break;
    case 17:
      // Entries are sorted before the whole list is sent with code 6, then the cancel button is
      // pressed.
      MathUtil.sortItems(entries);
      NetSender.getInstance().send((byte) 6, entries);
      cancelButton.press();
      break;
    case 14:
      // Confirm opens the menu screen and marks the panel as loading, returning before the base
      // handler sees the action.
      GameState.currentGame.menuScreen.open();
      loading = true;
      return;
    }
    // Actions 15, 16 and 17 and every unmatched id also reach the base class handler.
    super.handleAction(action, index);
  }

  private void rebuildButtons() {
    // Nothing opens without a selection; each slot button shows a 1-based number but carries the
    // 0-based index that action 16 receives.
    if (selected != null) {
      ObjectList l = new ObjectList();
      int size = entries.size();
      for (int i = 0; i < size; ++i) {
        l.add(new Button(Strings.slotPrefix + (i + 1), 16, i, this));
      }
      GameState.dialogs.showList(l, (byte) 2, Strings.listLabel);
    }
  }

  public final void onConfirm() {
    if (entries.size() == 0) {
      return;
    }
    // Needs selectedIndex within entries; an empty list has already returned.
    selected = (Item3) entries.get(selectedIndex);
    if (kind == 15) {
      rebuildButtons();
    } else if (selected != null && selected.ownerId != ((Enemy) GameScreen.world).ownerId) {
      ObjectList vecBtn = new ObjectList();
      if (selected.mark == 1) {
        vecBtn.add(extraButton);
      }
      if (kind == 2) {
        vecBtn.add(backButton);
      }
      if (vecBtn.size() > 0) {
        GameState.infoBar.showButtons(vecBtn, (byte) 2, selected.name);
      }
    }
  }

  public final void onClose() {
    ObjectList vecBtn = new ObjectList();
    // The label stays the hint text on touch screens or with an empty list, and becomes the
    // selected name otherwise.
    String buttonText = Strings.hintText;
    if (entries.size() > 0) {
      selected = (Item3) entries.get(selectedIndex);
      if (selected != null && !GameState.touch) {
        vecBtn.add(extraButton);
        buttonText = selected.name;
      }
    }
    // Paging kinds get next and previous level buttons, kind 2 gets confirm plus back without
    // touch, and kind 15 gets the slot list button.
    switch (kind) {
    case 17:
    case 16:
    case 14:
    case 13:
    case 6:
    case 12:
    case 11:
    case 4:
    case 7:
      vecBtn.add(nextButton);
      vecBtn.add(prevButton);
      break;
    case 2:
      vecBtn.add(confirmButton);
      if (!GameState.touch) {
        vecBtn.add(backButton);
      }
      break;
    case 15:
      vecBtn.add(listButton);
    }
    GameState.infoBar.showButtons(vecBtn, (byte) 2, buttonText);
  }

  public final void drawEntry(Painter g, Item3 entry, int x, int y, int row, int itemId) {
    if (entry == null) {
      return;
    }
    // Two framed cells: a 28 by 29 icon cell and a name cell 92 pixels narrower than the panel,
    // each filled again one pixel inside.
    g.setColor(-4942486);
    g.fillRect(x, y - 1, 28, 29);
    g.fillRect(x + 32, y - 1, width - 32 - 60, 29);
    g.setColor(-7373732);
    g.fillRect(x + 1, y, 26, 27);
    g.fillRect(x + 32 + 1, y, width - 34 - 60, 27);
    // The left cell shows a 1-based number for kind 15 and for levels 10 and up; below 10, levels
    // 0 to 2 use their own icon frame and 3 to 9 share frame 3, so level 5 draws frame 3 and level
    // 12 prints 13.
    if (kind == 15) {
      FontSet.body.drawText(g, (entry.level + 1) + "", x + 14, y + 8, 2);
    } else if (entry.level < 10) {
      // the sheet is only created here; drawing starts with the next call
      if (BaseHandler.iconSheet == null) {
        BaseHandler.iconSheet = (new SpriteSheet(ImageLoader.load("/interface/icontop.png"), 24, 24));
      } else if (entry.level < 3) {
        BaseHandler.iconSheet.drawFrame(entry.level, x + 14, y + 14, 0, 3, g);
      } else {
        BaseHandler.iconSheet.drawFrame(3, x + 14, y + 14, 0, 3, g);
      }
    } else {
      FontSet.body.drawText(g, (entry.level + 1) + "", x + 14, y + 8, 2);
    }
    x += 32;
    if (isConsumableType(kind)) {
      PotionIcon protect;
      if ((protect = PotionTable.find(entry.code)) != null && protect.image != null) {
        // A frame count of -1 means the icon's data is not loaded yet.
        if (protect.frames == -1) {
          protect.ensureLoaded();
        }
        if (protect.frames <= 1) {
          g.drawImage(protect.image, 10 + x, y + 8, 3);
        } else {
          // Each frame lasts more than 3 ticks but the last one more than 15, and frames are cut
          // from a vertical strip at frame times frameSize. With 4 frames the sequence is 0, 1, 2,
          // then a long hold on 3 before wrapping to 0.
          int frameDelay;
          if (frame >= protect.frames - 1) {
            frameDelay = 15;
          } else {
            frameDelay = 3;
          }
          if (MathUtil.abs(GameState.frameTick - lastTick) > frameDelay) {
            ++frame;
            if (frame >= protect.frames) {
              frame = 0;
            }
            lastTick = GameState.frameTick;
          }
          g.drawRegion(protect.image, 0, (frame % protect.frames) * protect.frameSize, protect.frameSize, protect.frameSize, 0, 10 + x, y + 8, 3);
        }
      }
      FontSet.textRenderer.drawText(g, entry.name, 20 + x, y + 2, 0);
      FontSet.smallText.drawText(g, entry.detail, 2 + x, 1 + y + GameState.textBaseline, 0);
    } else if (kind == 15) {
      String protect2 = entry.name;
      if (entry.highlighted) {
        BaseHandler.drawShadowText(g, protect2, 31 + x + 20, y, 2, 0, 7);
      } else {
        FontSet.textRenderer.drawText(g, protect2, 30 + x + 20, y, 2);
      }
      FontSet.smallText.drawText(g, entry.detail, 25 + x + 25, y + GameState.textBaseline, 2);
    } else {
      String protect2 = entry.name;
      // Other kinds draw a portrait frame chosen by mark, then the stat row below the text.
      BaseHandler.portrait.drawFrame(entry.mark, 25 + x, 5 + y, 0, 3, g);
      if (entry.highlighted) {
        BaseHandler.drawShadowText(g, protect2, 31 + x, y, 0, 0, 7);
      } else {
        FontSet.textRenderer.drawText(g, protect2, 30 + x, y, 0);
      }
      FontSet.smallText.drawText(g, entry.detail, 25 + x, y + GameState.textBaseline, 0);
      Enemy.drawStats(g, entry.statA, entry.statB, entry.statC, 10 + x, y + padding / 2 + 32, 0);
    }
  }

  public final void drawBackground(Painter g) {
    BaseHandler.drawPanel(g, originX, originY - 20, width, height + 20, 1);
    FontSet.heading.drawText(g, header, originX + width / 2, originY + GameState.rowHeight / 2 + 3, 2);
    if (kind != 15) {
      // The current level is shown 1-based beneath the list, except for kind 15.
      FontSet.textRenderer.drawText(g, Strings.levelPrefix + (level + 1), originX + width / 2, originY + height - GameState.rowHeight / 2 - 20, 2);
    }
  }

  public final void drawSelection(Painter g, int x, int y, int index) {
    // The highlight follows selectedIndex, one row being padding pixels high, and covers both
    // cells.
    g.setColor(-4840926);
    g.fillRect(x, y + selectedIndex * padding, 29, 30);
    g.fillRect(x + 31, y + selectedIndex * padding, width - 32 - 60 + 1, 30);
  }

  /**
   * Kinds 6, 11, 12, 13 and 14 are the ones drawEntry draws with potion icons.
   */
  public static boolean isConsumableType(byte type) {
    return type == 6 || type == 11 || type == 12 || type == 14 || type == 13;
  }

  static {
    // Registers the class with id 51 and runs cinitclone, which has no static state to set here.
    Static.regClass(51);
    cinitclone();
  }

  public static void cinitclone() {
  }

  /**
   * Drops the static instance reference.
   */
  public static void clears() {
    instance = null;
  }
}
