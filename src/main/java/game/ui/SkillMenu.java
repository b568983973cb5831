/*
 * Skill list panel: it draws player.skillList in three sections separated by header rows, lets the
 * player pick a row by keys or touch, and turns soft-key and popup choices into server requests or
 * quick-slot assignments. onEnter rebuilds the scroll range and the static learnedCount and
 * usedCount, which mark where the two section headers fall. draw, handleInput and updateFrame all
 * add those header rows when converting between list index and pixel row. selectRow keeps selected
 * and the soft buttons in step with selectedIndex, and onButton acts on selected through button
 * ids 0 to 5.
 */
package game.ui;

public final class SkillMenu extends Counters
{
  /**
   * The skill under the cursor; null when nothing is selected or the selected row is locked (level
   * -1).
   */
  private EquipItem selected;
  /**
   * Buttons drawn and updated in touch mode; setItems replaces or clears it.
   */
  private ItemList pending = new ItemList();
  public static Button confirm;
  private InputDialog popup;
  private ScrollController scroll;
  private TextScroller scrollText = new TextScroller(0);
  private Backdrop bar = new Backdrop();
  
  /**
   * Count of entries of kind 1, 2 or 4; the count header is drawn after that many rows.
   */
  private static int learnedCount;
  /**
   * learnedCount plus the kind-3 entries; the other-section header follows that many rows.
   */
  private static int usedCount;
  /**
   * Kind-3 entries with level >= 0 and quality 0, shown against player.maxCount in the count
   * header.
   */
  public static int totalCount;
  
  static
  {
    Static.regClass(83);
    cinitclone();
  }
  
  public static void cinitclone()
  {
    learnedCount = 0;
  }
  
  public SkillMenu(String paramString)
  {
    title = paramString;
    

    new Button(Strings.primaryLabel, 0, this);
    confirm = new Button(Strings.assignLabel, 3, this);
    scroll = new ScrollController();
    layoutType = 3;
    rowHeight = 32;
    if (largeScreen)
    {
      rowHeight += 4;
    }
    // The name scroller spans the row right of the icon: panel width less one row for the icon,
    // both paddings and 3 pixels.
    scrollText = new TextScroller(panelWidth - (rowHeight + (padding << 1) + 3));
  }
  





  public final void onEnter()
  {
    selected = null;
    // Scroll range is the content height minus the panel height: skill rows plus three header
    // rows, plus three paddings. With 10 skills, rows of 32, a 200-pixel panel and padding 4:
    // 11*32 - 200 + 12 + 64 = 228.
    int i = (player.skillList.size() + 1) * rowHeight - panelHeight + padding * 3 + (rowHeight << 1);
    scroll = new ScrollController(panelX, panelY, panelWidth, panelHeight, 0, 0, i, true);
    bar.setBounds(panelX + panelWidth + padding, panelY + padding / 2, panelHeight - (padding << 1), -7967666);
    SkillMenu.learnedCount = (
      SkillMenu.usedCount = SkillMenu.totalCount = 0);
    for (int j = 0; j < player.skillList.size(); j++)
    {
      EquipItem localEquipItem;
      // Kinds 1, 2 and 4 count toward the first section and kind 3 toward the second; any other
      // kind counts in neither. draw places the headers by index alone, after learnedCount and
      // usedCount rows.
      if (((localEquipItem = (EquipItem)player.skillList.get(j)).kind == 1) || (localEquipItem.kind == 4) || (localEquipItem.kind == 2))
      {
        SkillMenu.learnedCount += 1;
        SkillMenu.usedCount += 1;
      }
      else
      {
        if (localEquipItem.kind != 3) {
          continue;
        }
        if ((localEquipItem.level >= 0) && (localEquipItem.quality == 0)) {
          SkillMenu.totalCount += 1;
        }
        SkillMenu.usedCount += 1;
      }
    }
    tooltipVisible = false;
    // With key navigation the first row is selected at once; otherwise nothing is selected and the
    // soft buttons are cleared.
    if (GameState.keyNavigation())
    {
      selectedIndex = 0;
      selectRow();
      return;
    }
    selectedIndex = -1;
    setItems(null);
  }
  



  public final void onButton(int paramInt1, int paramInt2)
  {
    switch (paramInt1)
    {
    case 0: 

      // At the stack limit this shows a message and puts the item's target buttons in pending.
      // With a purchase limit above 1 it asks for an amount, with exactly 1 it goes straight to
      // the confirm dialog, and with 0 or less it does nothing.
      if (selected != null) {
        if (player.skillCounts[selected.skillId] >= EquipItem.maxStack)
        {
          GameState.showMessage(Strings.maxReachedText);
          pending = selected.getTargets();
        }
        else if (player.purchaseLimit > 1)
        {
          popup = GameState.showInput(Strings.amountPrompt, new Button(Strings.amountConfirmLabel, 1, 0, this), true, Strings.primaryLabel);
          GameState.activeInput = popup;
        }
        else if (player.purchaseLimit == 1)
        {
          onButton(2, 0);
        }
      }
      break;
    

    case 1: 
      if (selected != null) {
        int i;
        // Argument 0 comes from the amount dialog; argument 1 comes from the confirm dialog, which
        // always requests 1.
        if (paramInt2 == 0)
        {
          i = 0;
          try
          {
            // Negative or unparsable input becomes 1; 0 is sent as typed, and values past the
            // short range wrap in the cast, so 40000 becomes -25536.
            if ((i = Integer.parseInt(popup.field.getText())) < 0) {
              i = 1;
            }
          }
          catch (Exception localException) {
            i = 1;
          }
          network2.getInstance().requestSkill(selected.skillId, (short)i);
          GameState.closeDialog();
        }
        else
        {
          network2.getInstance().requestSkill(selected.skillId, (short)1);
          GameState.closeDialog();
        }
      }
      break;
    
    case 2: 
      GameState.showConfirm(Strings.confirmText, new Button(Strings.primaryLabel, 1, 1, this), true);
      break;
    
    case 3: 
      if ((selected != null) && (selected.level > 0))
      {
        // Kind 1 is refused while Collision.state is 4, and kind 4 while it is not.
        if ((selected != null) && (((Collision.state == 4) && (selected.kind == 1)) || ((Collision.state != 4) && (selected.kind == 4))))
        {
          GameState.showMessage(Strings.unavailableText);
          return;
        }
        ItemList localList = new ItemList();
        localList.add(new Button("SAVE SKILL", 5, this));
        // Builds slot buttons with id 4 and the slot index as argument. Slot 5 appears only in
        // touch mode, so other modes offer five slots. Labels are 1 to 6 in touch mode, the key
        // names, or the odd numbers 1, 3, 5, 7 and 9.
        for (int j = 0; j < 6; j++) {
          if ((j != 99) && ((GameState.touchMode) || (j != 5)))
          {
            Object localObject = null;
            
            if (GameState.touchMode) {
              localObject = new Button(
                new StringBuffer(String.valueOf(Strings.slotLabel)).append(" ").append(j + 1).toString(), 4, j, this);
            }
            else if (TextBox.useKeyNames) {
              localObject = new Button(
                new StringBuffer(String.valueOf(Strings.slotLabel)).append(" ").append(Strings.slotKeyNames[j]).toString(), 4, j, this);
            }
            else
            {
              localObject = new Button(
                new StringBuffer(String.valueOf(Strings.slotLabel)).append(" ").append((j << 1) + 1).toString(), 4, j, this);
            }
            localList.add(localObject);
          }
        }
        GameState.popupMenu.open(localList, 2, Strings.assignLabel);
      }
      break;
    case 4: 

      if (selected != null)
      {
        // Wraps the skill as a slot effect, with kind 2 marking it secondary; paramInt2 is the
        // slot index carried by the popup button.
        Effect2 localEffect2;
        (localEffect2 = new Effect2(selected.id, (short)-1)).skillId = selected.skillId;
        localEffect2.variant = selected.variant;
        localEffect2.secondary = (selected.kind == 2);
        player.setSlot(paramInt2, localEffect2, null);
        Images.flashTimer = 100;
      }
      break;
    

    case 5: 
      if (selected != null)
      {
        Effect2 localEffect2;
        (localEffect2 = new Effect2(selected.id, (short)-1)).skillId = selected.skillId;
        localEffect2.variant = selected.variant;
        localEffect2.secondary = (selected.kind == 2);
        

        // Option 5 always fills slot 2 and also records the skill's id, skill id, variant and
        // secondary flag in PlayerState's static fields.
        player.setSlot(2, localEffect2, null);
        Images.flashTimer = 100;
        PlayerState.targetId = selected.id;
        PlayerState.posX = selected.skillId;
        PlayerState.posY = selected.variant;
        PlayerState.raised = (selected.kind == 2);
      }
      break;
    }
  }
  




  public final void draw(ScreenCanvas localScreenCanvas)
  {
    GameState.resetClip(localScreenCanvas);
    BasePacketHandler.drawPanel(localScreenCanvas, panelX, panelY, panelWidth, panelHeight - padding, (byte)0, 4);
    // drawFrame clips to the panel and shifts the origin by the panel position and scroll offset,
    // so the rest draws in coordinates measured from the list top.
    drawFrame(localScreenCanvas);
    // i is the left edge and j the running top of the current row; the title takes the first row.
    int i = padding;
    int j = 0;
    

    BasePacketHandler.drawHeader(localScreenCanvas, Strings.skillsTitle, i, j + rowHeight / 2 - 2, 0);
    

    j += rowHeight;
    
    if ((selectedIndex >= 0) && (selectedIndex < player.skillList.size()) && 
      (SubMenu.isSubIndexOne((byte)1))) {
      // the header rows between the sections shift the highlight down
      int rowTop = rowHeight;
      // Example: learnedCount 3, usedCount 7, rowHeight 32 and selectedIndex 4 give rowTop 64, so
      // the frame starts at 192, just below the count header.
      if (selectedIndex >= learnedCount) {
        rowTop += rowHeight;
      }
      if (selectedIndex >= usedCount) {
        rowTop += rowHeight;
      }
      localScreenCanvas.setColor(-330796);
      localScreenCanvas.fillRect(padding / 2, rowTop + selectedIndex * rowHeight, 1, rowHeight);
      localScreenCanvas.fillRect(panelWidth - padding / 2 - 1, rowTop + selectedIndex * rowHeight, 1, rowHeight);
      localScreenCanvas.fillRect(padding / 2 + 1, rowTop + selectedIndex * rowHeight - 1, panelWidth - padding - 1, 1);
      localScreenCanvas.fillRect(padding / 2 + 1, rowTop + selectedIndex * rowHeight + rowHeight, panelWidth - padding - 1, 1);
    }
    // With no first-section entries the loop's check against learnedCount - 1 never fires, so the
    // count header is drawn here before any row; the other header below follows the same rule.
    if (learnedCount == 0)
    {
      BasePacketHandler.drawHeader(localScreenCanvas, new StringBuffer(String.valueOf(Strings.countLabel)).append(": ").append(totalCount).append("/").append(player.maxCount)
        .toString(), i, j + rowHeight / 2 - 6, 0);
      j += rowHeight;
    }
    if (usedCount == 0)
    {
      BasePacketHandler.drawHeader(localScreenCanvas, Strings.otherSectionTitle, i, j + rowHeight / 2 - 6, 0);
      j += rowHeight;
    }
    int k = 0;
    int m = 0;
    // Draws only rows from three above the scroll top through one past the visible height.
    int n = scroll.position / rowHeight - 3;
    int i1 = panelHeight / rowHeight + 2 + n;
    for (int i2 = 0; i2 < player.skillList.size(); i2++) {
      // j advances for every row, drawn or skipped, so headers and visible rows keep their true
      // positions.
      if ((i2 >= n) && (i2 <= i1))
      {
        EquipItem localEquipItem;
        String str1 = (localEquipItem = (EquipItem)player.skillList.get(i2)).name;
        if (localEquipItem.level == -1)
        {
          // Locked rows draw cell 3 of the lock icon grid and a fixed name.
          BasePacketHandler.lockIcon.drawCell(3, i + rowHeight / 2, j + rowHeight / 2, 0, 3, localScreenCanvas);
          str1 = Strings.lockedName;
        }
        else
        {
          localEquipItem.drawIcon(localScreenCanvas, i + rowHeight / 2, j + rowHeight / 2);
        }
        if (localEquipItem.level == EquipItem.maxStack) {
          str1 = new StringBuffer(String.valueOf(localEquipItem.name)).append(Strings.maxedSuffix).toString();
        }
        if (localEquipItem.level < 0) {
          Fonts.dimFont.drawString(localScreenCanvas, str1, i + rowHeight + padding, j + padding / 2 + 1, 0);
        } else if ((selectedIndex == i2) && (SubMenu.isSubIndexOne((byte)1)) && (scrollText.overflowing)) {
          localScreenCanvas.setClipRect(i + rowHeight + padding, j, scrollText.visibleWidth - 1, rowHeight);
          Fonts.nameFont.drawString(localScreenCanvas, str1, i + rowHeight + padding - scrollText.scrollOffset, j + padding / 2 + 1, 0);
          drawFrame(localScreenCanvas);
        } else {
          Fonts.nameFont.drawString(localScreenCanvas, str1, i + rowHeight + padding, j + padding / 2 + 1, 0);
        }
        // Second line, first match wins: locked hint, kind text for quality 1, level and type for
        // kinds 2 and 3, max text at the stack limit, level with numeric progress, or level with a
        // progress bar out of 100.
        if (localEquipItem.level == -1) {
          Fonts.hintFont.drawString(localScreenCanvas, Strings.lockedHint, 
            i + rowHeight + padding, j + padding / 2 + GameState.lineHeight + 1, 0);
        }
        else if (localEquipItem.quality == 1) {
          Object localObject = null;
          if (localEquipItem.kind == 1) {
            localObject = Strings.kindOneText;
          } else if (localEquipItem.kind == 3) {
            localObject = Strings.kindThreeText;
          } else
            localObject = Strings.kindOtherText;
          Fonts.infoFont.drawString(localScreenCanvas, (String)localObject, 
            i + rowHeight + padding, j + padding / 2 + GameState.lineHeight + 1, 0);
        }
        else if ((localEquipItem.kind == 3) || (localEquipItem.kind == 2)) {
          Fonts.infoFont.drawString(localScreenCanvas, new StringBuffer(String.valueOf(Strings.levelLabel)).append(": ").append(localEquipItem.level).append(" ").append(localEquipItem.getTypeName())
            .toString(), i + rowHeight + padding, j + padding / 2 + GameState.lineHeight + 1, 0);

        }
        else if (localEquipItem.level >= EquipItem.maxStack) {
          Fonts.infoFont.drawString(localScreenCanvas, Strings.maxLevelText, 
            i + rowHeight + padding, j + padding / 2 + GameState.lineHeight + 1, 0);

        }
        else if (GameState.numericBars) {
          Fonts.infoFont.drawString(localScreenCanvas, 
            new StringBuffer(String.valueOf(Strings.levelLabel)).append(": ").append(localEquipItem.level).append("+").append(GameItem.formatNumber(localEquipItem.progress, (byte)1))
            .toString(), 
            i + rowHeight + padding, j + padding / 2 + GameState.lineHeight + 1, 0);
        }
        else {
          Fonts.infoFont.drawString(localScreenCanvas, 
            new StringBuffer(String.valueOf(Strings.levelLabel)).append(": ").append(localEquipItem.level).toString(), 
            i + rowHeight + padding, j + padding / 2 + GameState.lineHeight + 1, 0);
          
          Images.drawBar(localScreenCanvas, (byte)3, localEquipItem.progress, 100, 
            i + (rowHeight << 1), j + padding / 2 + GameState.lineHeight + 1, 0, 
            padding << 1, panelWidth / 2, 1, false, 0, false, 0);
        }
        

        if ((localEquipItem.level != -1) && (localEquipItem.rarity > 0)) {
          int i3;
          // Badge height grows one pixel per 5 rarity up to 22, showing the bottom part of the
          // 22-pixel rarity image. Rarity 37 gives 8 pixels read from y 14, rarity 4 gives 1, and
          // 100 or more gives the full 22.
          if ((i3 = localEquipItem.rarity / 5) < 20) {
            i3++;
          } else if (i3 == 20) {
            i3 += 2;
          } else
            i3 = 22;
          localScreenCanvas.drawImageRegion(BasePacketHandler.rarityImage, 0, 22 - i3, 22, i3, 0, 
            i + rowHeight / 2, j + rowHeight / 2 + 11, 33);
        }
      }
      j += rowHeight;
      
      // Section headers follow the last row of each section; when learnedCount equals usedCount,
      // both headers stack after the same row.
      if (i2 == learnedCount - 1)
      {
        BasePacketHandler.drawHeader(localScreenCanvas, new StringBuffer(String.valueOf(Strings.countLabel)).append(": ").append(totalCount).append("/").append(player.maxCount)
          .toString(), i, j + rowHeight / 2 - 6, 0);
        j += rowHeight;
      }
      if (i2 == usedCount - 1)
      {
        BasePacketHandler.drawHeader(localScreenCanvas, Strings.otherSectionTitle, i, j + rowHeight / 2 - 6, 0);
        j += rowHeight;
      }
    }
    





    GameState.resetClip(localScreenCanvas);
    // The scroll bar, tooltip, touch buttons and base overlay are drawn only while sub index 1 is
    // active.
    if (SubMenu.isSubIndexOne((byte)1)) {
      if (scroll.maxOffset > 0)
        bar.draw(localScreenCanvas);
      if ((tooltipVisible) && (selected != null)) {
        boolean activeKind = false;
        if ((selected.kind == 1) || (selected.kind == 4)) {
          activeKind = true;
        }
        drawTooltip(localScreenCanvas, selected, null, (byte)0, tooltipX, super.tooltipY, activeKind, null, 0);
      }
      if ((pending != null) && (GameState.showsButtons())) {
        for (k = 0; k < pending.size(); k++) {
          Button localButton;
          (localButton = (Button)pending.get(k)).drawAt(localScreenCanvas, localButton.posX, localButton.posY);
        }
      }
      super.draw(localScreenCanvas);
    }
  }
  











  private void drawFrame(ScreenCanvas paramScreenCanvas)
  {
    GameState.resetClip(paramScreenCanvas);
    paramScreenCanvas.setClipRect(panelX + 2, panelY + 1, panelWidth - 4, panelHeight - 1 - padding - 1);
    
    paramScreenCanvas.translate(panelX, panelY);
    paramScreenCanvas.translate(0, -scroll.position);
  }
  
  public final void tick()
  {
    // The position before momentum is applied tells whether this frame scrolled; the tooltip hides
    // while the list moves or is dragged and reopens once it stops with a skill selected.
    int i = scroll.position;
    scroll.applyMomentum();
    bar.update(scroll.position, scroll.maxOffset);
    if ((scroll.position != i) || (scroll.dragging)) {
      tooltipVisible = false;
    } else if (selected != null) {
      showTooltip();
    }
    scrollText.tickScroll();
  }
  





  public final void handleInput()
  {
    int i = 0;
    // Keys 1 and 3 move up and down, and keys 0 and 2 leave the list by setting sub index 0; each
    // key is cleared once read.
    if (GameState.keyPressed(1)) {
      selectedIndex -= 1;
      GameState.clearKey(1);
      i = 1;
    }
    else if (GameState.keyPressed(3)) {
      selectedIndex += 1;
      GameState.clearKey(3);
      i = 1;
    }
    if ((GameState.keyPressed(0)) || (GameState.keyPressed(2))) {
      SubMenu.setSubIndex((byte)0);
      GameState.clearKey(0);
      GameState.clearKey(2);
    }
    
    if (i != 0) {
      selectedIndex = BasePacketHandler.wrapIndex(selectedIndex, player.skillList.size() - 1, false);
      // A negative index after wrapping leaves nothing selected.
      if (selectedIndex >= 0) {
        if (GameState.keyNavigation()) {
          // i now holds the scroll target, which puts the row near mid-panel: index + 2 rows
          // covers the title and the row itself, and each header passed adds a row. Index 4,
          // rowHeight 32, a 200-pixel panel, learnedCount 3 and usedCount 7 give 192 - 100 + 32 =
          // 124.
          i = (selectedIndex + 2) * rowHeight - panelHeight / 2;
          if (selectedIndex >= learnedCount) {
            i += rowHeight;
          }
          if (selectedIndex >= usedCount) {
            i += rowHeight;
          }
          scroll.setOffset(i);
        }
        selectRow();
        tooltipVisible = false;
      } else {
        selected = null;
      }
    }
    super.handleInput();
    refreshSoftKeys();
  }
  





  public final void updateFrame()
  {
    scroll.updateDragY();
    // A tap inside the panel is consumed even when it lands on a header row.
    if ((GameState.pointerPressed) && (player.skillList.size() > 0) && (GameState.pointerIn(panelX, panelY, panelWidth, panelHeight))) {
      int i;
      // map the touched row to a list index, skipping the section header rows
      if (((i = (GameState.pointerY - panelY + scroll.position) / rowHeight) != 0) && (i != learnedCount + 1) && (i != usedCount + 2))
      {
        // Example with learnedCount 3 and usedCount 7: rows 1 to 3 give indices 0 to 2, row 4 is
        // the count header, rows 5 to 8 give 3 to 6, row 9 is the other header and row 10 gives 7.
        if (i > usedCount + 1) {
          i -= 3;
        } else if (i > learnedCount) {
          i -= 2;
        } else {
          i--;
        }
        if ((i != selectedIndex) && (i >= 0) && (i < player.skillList.size())) {
          selectedIndex = i;
          selectRow();
        }
      }
      GameState.pointerPressed = false;
    }
    // Touch buttons in pending get input every frame, before the base class update.
    if (pending != null) {
      for (int i = 0; i < pending.size(); i++) {
        Button localButton;
        (localButton = (Button)pending.get(i)).updateInput();
      }
    }
    
    super.updateFrame();
  }
  


  /**
   * Locked rows clear selected but leave the current soft buttons. A new item swaps in its target
   * buttons and loads its name into the scroller, while reselecting the same item changes nothing.
   */
  private void selectRow()
  {
    EquipItem localEquipItem;
    if ((selectedIndex >= 0) && (selectedIndex < player.skillList.size())) {
      if ((localEquipItem = (EquipItem)player.skillList.get(selectedIndex)).level == -1)
      {
        selected = null;
        return;
      }
      if ((selected == null) || (selected != localEquipItem)) {
        selected = localEquipItem;
        if (selected != null) {
          setItems(selected.getTargets());
        }
        scrollText.setText(localEquipItem.name, Fonts.TextRenderer);
      } } }
  


















  /**
   * Builds the tooltip text at the item's wrap width and anchors it beside the selected row. The y
   * position allows for the title row, the scroll offset and twice the padding.
   */
  public final void drawSelection()
  {
    if (selected.level == -1) {
      return;
    }
    if (selected != null) {
      selected.buildTooltip(selected.wrapWidth);
    }
    openTooltip(selected, 
      panelX + tooltipMarginX, 
      panelY + (selectedIndex + 1) * rowHeight - scroll.position + 1 + (padding << 1));
  }
  






  /**
   * Always clears both soft keys and pending first, so null leaves no buttons. In touch mode the
   * list itself becomes pending and each button is placed by its index, keeping the first two
   * placements as touch buttons. Otherwise the first two entries become the left and right soft
   * keys, and any others are ignored.
   */
  private void setItems(ItemList paramList)
  {
    rightButton = null;
    leftButton = null;
    pending.clear();
    if (paramList == null) {
      return;
    }
    
    if (GameState.touchMode)
    {
      pending = paramList;
      for (int i = 0; i < pending.size(); i++) {
        Button localButton1;
        Button localButton2 = BasePacketHandler.placeButton(localButton1 = (Button)pending.get(i), i);
        if (i == 0)
          firstTouchButton = localButton2;
        if (i == 1)
          secondTouchButton = localButton2;
      }
      return;
    }
    for (int i = 0; i < paramList.size(); i++) {
      Button localButton = (Button)paramList.get(i);
      if (i == 0)
        leftButton = localButton;
      if (i == 1)
        rightButton = localButton;
    }
  }
  

  /**
   * Drops the shared confirm button and the section counts kept in static fields.
   */
  public static void clears()
  {
    confirm = null;
    SkillMenu.learnedCount = 0;
    SkillMenu.usedCount = 0;
    SkillMenu.totalCount = 0;
  }
}
