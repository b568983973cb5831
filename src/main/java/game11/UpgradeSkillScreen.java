/*
 * Lists the player's type 1 skills with a non-negative required level in a scrolling left column,
 * with upgrade and reset buttons beside it. The constructor sizes the panel to the screen, filters
 * Player.skillList into skills and builds the DragScroller, buttons and two slot positions. Keys
 * or taps change selectedRow, and selectSkill clamps it and restarts the name scroller;
 * handleAction turns the buttons into requests using the selected skill or slots[0]. paint enters
 * list space through drawSelectionBox, and onLeave advances the scroller, actors and scrolling
 * name.
 */
package game11;

public final class UpgradeSkillScreen extends BaseScreen {
  public static UpgradeSkillScreen instance;
  private ObjectList skills = new ObjectList("ScreenUpgradeSkillDevil.vecSkill");
  private int rowHeight = 34;
  private int textPadding = 5;
  private ScrollingText scrollText = new ScrollingText(0);

  public UpgradeSkillScreen() {
    gap = 9;
    title = Strings.titleText;
    busy = 0;
    columnGap = 10;
    width = 290;
    height = 180;
    buttonSize = 24;
    if (GameState.touch) {
      buttonSize = 28;
    }
    // Width and height are capped to the screen, the height leaving two rows free; a 290 width on
    // a 240-pixel screen becomes 240.
    if (width > GameCanvas.screenWidth) {
      width = GameCanvas.screenWidth;
    }
    if (height > GameCanvas.screenHeight - (GameState.rowHeight << 1)) {
      height = GameCanvas.screenHeight - (GameState.rowHeight << 1);
    }
    // The left half holds the list; listHeight leaves out three column gaps, so a 180 height gives
    // 150.
    leftWidth = width / 2;
    listHeight = height - columnGap * 3;
    panelX = GameCanvas.halfWidth - width / 2;
    panelY = GameCanvas.halfHeight - height / 2 + 5;
    titleX = panelX + 5;
    listTop = panelY + 20;
    labelX = titleX + leftWidth + 4;
    skills.clear();
    for (int i = 0; i < Player.skillList.size(); ++i) {
      Item2 r;
      if ((r = (Item2) Player.skillList.get(i)).requiredLevel >= 0 && r.type == 1) {
        skills.add(r);
      }
    }
    // Scroll range is the list's pixel height beyond the view plus 10: 10 skills in a 150 view
    // give 340 - 150 + 10 = 200.
    int maxScroll = skills.size() * rowHeight - listHeight + 10;
    scroller = new DragScroller(panelX, panelY + 30, width, listHeight, 0, 0, maxScroll, true);
    backButton = new Button(Strings.backLabel, -1, this);
    upgradeButton = new Button(Strings.upgradeLabel, 0, this);
    maxButton = new Button(Strings.resetLabel, 1, this);
    // Touch layout places reset under the right column and back at the top right corner and puts
    // all three buttons into buttons for drawing and clicks; keyboard layout maps them to the
    // default, primary and secondary controls instead.
    if (GameState.touch) {
      maxButton.setLayout(panelX + leftWidth + (width - columnGap * 3 - leftWidth) / 2 + buttonSize / 2, panelY + height - Button.defaultHeight / 2 - 5, null, maxButton.text);
      backButton.setLayout(panelX + width - 15, panelY - 15 + 10 + 8, Anchor.labelX, "");
      upgradeButton = BaseHandler.withIndex(upgradeButton, 1);
      buttons.add(backButton);
      buttons.add(maxButton);
      buttons.add(upgradeButton);
      if (GameState.isLayoutReady()) {
        focusControl = backButton;
        touchPrimaryControl = upgradeButton;
        touchSecondaryControl = maxButton;
      }
    } else {
      defaultControl = backButton;
      primaryControl = upgradeButton;
      secondaryControl = maxButton;
    }
    // Two slots sit in the right column, the second four sixths of its width after the first: with
    // width 290, columnGap 10 and leftWidth 145 the column is 115, so the slots lie 19 and 95
    // pixels past the list column.
    int posX = panelX + leftWidth + (width - columnGap * 3 - leftWidth) / 6;
    int posY = panelY + height / 2 - buttonSize / 2;
    slotPositions = PairTableFactory.createPairTable(2, 2);
    slotPositions[0][0] = posX;
    slotPositions[0][1] = posY;
    slotPositions[1][0] = (posX + (((width - columnGap * 3 - leftWidth) / 6) << 2));
    slotPositions[1][1] = posY;
    // The name scroller's view is the left column minus the icon cell and 10 pixels, 101 pixels
    // for a 145 column.
    scrollText = new ScrollingText(leftWidth - rowHeight - 10);
    allocateSlots();
  }

  public final void allocateSlots() {
    // One empty slot per position; slots[0] is what the reset action and syncSkillLevel read.
    slots = new GameItem[slotPositions.length];
  }

  public final void handleAction(int action, int arg) {
    GameItem item;
    switch (action) {
    // Back returns to the parent's parent screen, or closes GameState.currentGame when there is no
    // parent.
    case -1:
      if (this.parent != null) {
        this.parent.enterFrom(this.parent.parent);
      } else {
        GameState.currentGame.close();
      }
      break;
    case 0:
      if (this.selectedRow >= 0 && this.selectedRow < this.skills.size()) {
        item = (Item2) this.skills.get(this.selectedRow);
        // Upgrade sends request 9 with the selected skill's level and 104, only for a row inside
        // the list.
        NetSender.getInstance().sendRequest((byte) 9, item.level, (byte) 104, (short) 0);
      }
      break;
    case 1:
      if (slots[0] != null) {
        // Reset needs slots[0] filled and sends request 12 with its level and item type.
        NetSender.getInstance().sendRequest((byte) 12, slots[0].level, slots[0].itemType, (short) 0);
      }
    }
  }

  public final void paint(Painter g) {
    if (this.parent != null) {
      this.parent.paint(g);
    }
    GameState.drawHud(g);
    this.drawHeader(g);
    this.drawSelectionBox(g);
    int z = 0;
    int x = 0;
    int y = textPadding;
    // Only rows from one above the first visible to two beyond the view are drawn: scroll offset
    // 100 with a 150 view covers rows 1 to 7.
    int firstVisible = scroller.offset / rowHeight - 1;
    int lastVisible = listHeight / rowHeight + 2 + firstVisible;
    // The highlight is drawn in translated list coordinates at selectedRow times rowHeight, so it
    // scrolls with the rows.
    if (selectedRow >= 0 && selectedRow < skills.size()) {
      g.setColor(-2047864);
      g.fillRect(textPadding + 2, selectedRow * rowHeight + 2, leftWidth - 3, rowHeight - 4);
      g.fillRect(textPadding + leftWidth - 1, selectedRow * rowHeight + 3, 1, rowHeight - 5);
    }
    // z grows by rowHeight for every row, drawn or not, and is the row's vertical position; y
    // holds the left padding.
    for (int row = 0; row < skills.size(); ++row) {
      if (row >= firstVisible && row <= lastVisible) {
        Item2 r;
        String buff = (r = (Item2) skills.get(row)).baseName;
        r.draw(g, y + rowHeight / 2, z + rowHeight / 2);
        // A separator runs above the first row and below each row.
        if (row == 0) {
          g.setColor(-2243683);
          g.fillRect(y + 1, z - 1, leftWidth - 1, 2);
          g.fillRect(y + 1 + leftWidth - 1, z, 1, 2);
        }
        g.setColor(-2243683);
        g.fillRect(y + 1, z + rowHeight - 1, leftWidth - 1, 2);
        g.fillRect(y + 1 + leftWidth - 1, z + rowHeight, 1, 2);
        // A scrolling name is clipped to the text area and shifted by the scroll offset, then
        // drawSelectionBox sets the list clip rectangle again for the rest of the row.
        if (selectedRow == row && scrollText.scrolling) {
          g.setClipRect(y + rowHeight + textPadding, z, scrollText.maxWidth, rowHeight);
          FontSet.body.drawText(g, buff, y + rowHeight + textPadding - scrollText.scrollOffset, z + textPadding / 2 + 1, 0);
          this.drawSelectionBox(g);
        } else {
          FontSet.body.drawText(g, buff, y + rowHeight + textPadding, z + textPadding / 2 + 1, 0);
        }
        // The bonus line shows rarity and reserved, the values syncSkillLevel refreshes.
        FontSet.smallText.drawText(g, Strings.bonusPrefix + r.rarity + " + " + r.reserved + "%", y + rowHeight + textPadding, z + textPadding / 2 + GameState.textBaseline + 1, 0);
      }
      z += rowHeight;
    }
    GameState.drawHud(g);
    Colors.applyOffset(g, 8 - Colors.offsetX, 3 - Colors.offsetY);
    this.drawLayer(g, -1);
    this.drawStatus(g);
    this.drawFooter(g);
    Button f;
    // Buttons are drawn here only while touch is active.
    if (this.buttons != null && GameState.isTouchActive()) {
      for (x = 0; x < this.buttons.size(); ++x) {
        (f = (Button) this.buttons.get(x)).renderAt(g, f.posX, f.posY);
      }
    }
    this.drawOverlay(g);
    Colors.drawBanner(g, GameCanvas.halfWidth - Colors.bannerWidth / 2, 0 + GameScreen.bannerOffset, true, 0);
    this.drawLayer(g, 0);
  }

  public final void drawFooter(Painter g) {
    FontSet.textRenderer.drawText(g, Strings.footerLabel + "50%", labelX, listTop, 0);
  }

  private void drawSelectionBox(Painter g) {
    GameState.drawHud(g);
    // Clips to the left column and moves the origin to the list's top, shifted up by the scroll
    // offset, so later drawing uses row coordinates.
    g.setClipRect(panelX + 2, panelY + 20 + 2, leftWidth + 4, listHeight - 1 - textPadding - 1 + 5);
    g.translate(panelX, panelY + 25);
    g.translate(0, -this.scroller.offset);
  }

  public final void onLeave() {
    int i;
    Actor u;
    if (this.parent != null) {
      this.parent.onLeave();
    }
    this.scroller.animate();
    // Finished actors are removed and i is stepped back so the element moved into that place is
    // not skipped.
    for (i = 0; i < this.actors.size(); ++i) {
      (u = (Actor) this.actors.get(i)).update();
      if (u.finished) {
        this.actors.remove(u);
        --i;
      }
    }
    this.refreshLayout();
    this.scrollText.tickScroll();
  }

  public final void onReturn() {
    this.refreshLayout();
  }

  public final void handleInput() {
    if (busy != 0) {
      return;
    }
    boolean moved = false;
    if (GameState.isPressed(1)) {
      --this.selectedRow;
      GameState.consume(1);
      moved = true;
    } else if (GameState.isPressed(3)) {
      ++this.selectedRow;
      GameState.consume(3);
      moved = true;
    }
    if (moved) {
      // Keys scroll so the selected row sits near the middle of the view: row 5 with a 150 view
      // gives 170 - 75 + 17 = 112.
      int scrollTo = this.selectedRow * rowHeight - listHeight / 2;
      if (this.selectedRow > 0) {
        scrollTo += rowHeight / 2;
      }
      this.scroller.setPosition(scrollTo);
      this.selectSkill();
    }
    this.syncInput();
    this.endFrame();
  }

  public final void selectSkill() {
    // Clamps to the last skill index through BaseHandler.clamp with the false flag, then restarts
    // the scroller for that skill's name.
    this.selectedRow = BaseHandler.clamp(this.selectedRow, this.skills.size() - 1, false);
    if (this.selectedRow >= 0 && this.selectedRow < this.skills.size()) {
      GameItem r = (Item2) this.skills.get(this.selectedRow);
      this.scrollText.startScroll(r.baseName, FontSet.textRenderer);
    }
  }

  public final void handleTouch() {
    if (busy != 0) {
      return;
    }
    this.scroller.updateY();
    // Rows come from pointerY relative to listTop plus the scroll offset; tapping the selected row
    // presses upgrade, and a tap on no row clears the selection.
    if (GameState.isInside(panelX, panelY, leftWidth, listHeight)) {
      int protect = (GameState.pointerY - listTop + this.scroller.offset) / rowHeight;
      int size = this.skills.size();
      if (protect >= 0 && protect < size) {
        GameState.handled = false;
        if (protect == this.selectedRow) {
          this.upgradeButton.press();
        } else {
          this.pendingTouch = false;
          this.selectedRow = protect;
          this.selectSkill();
        }
      } else {
        this.pendingTouch = false;
        this.selectedRow = -1;
      }
    }
    // Buttons get their click check even when the tap was outside the list.
    if (this.buttons != null) {
      for (int i = 0; i < this.buttons.size(); ++i) {
        ((Button) this.buttons.get(i)).updateClick();
      }
    }
    this.updateLayers();
  }

  /**
   * Finds the player's skill whose level equals slots[0].level and copies its rarity and reserved
   * into the listed skill with that level, so the bonus line matches; nothing changes if either
   * lookup fails.
   */
  public final void syncSkillLevel() {
    if (slots[0] == null) {
      return;
    }
    GameItem skill = null;
    int i = 0;
    Item2 r;
    while (i < Player.skillList.size()) {
      if ((r = (Item2) Player.skillList.get(i)).level == slots[0].level) {
        skill = r;
        break;
      }
      ++i;
    }
    if (skill == null) {
      return;
    }
    i = 0;
    while (i < this.skills.size()) {
      if ((r = (Item2) this.skills.get(i)).level == slots[0].level) {
        r.rarity = skill.rarity;
        r.reserved = skill.reserved;
        break;
      }
      ++i;
    }
  }

  static {
    // Registers the class with id 53; cinitclone has no static state to set.
    Static.regClass(53);
    cinitclone();
  }

  public static void cinitclone() {
  }

  public static void clears() {
    instance = null;
  }
}
