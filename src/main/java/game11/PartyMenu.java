/*
 * PartyMenu builds a screen-sized tabbed dialog with four tabs: a chat log, a member frame, a
 * party info grid and a message list. Left and right keys, or a tap on the tab strip, switch tabs
 * through selectTab, which makes the chosen tab active. subWidgets holds only the title button,
 * whose action 5 goes back through the navigator. Static helpers search and edit the members of
 * the world party. onChildChanged highlights tabs that change while hidden and sets needsRefresh.
 */
package game11;

public final class PartyMenu extends ChatPanel
{
  public static boolean needsRefresh;

  public PartyMenu(Container screen)
  {
    host = screen;
    width = 240;
    height = 220;
    selectedIndex = 0;
    if (width > GameCanvas.screenWidth) {
      width = GameCanvas.screenWidth;
    }
    // The height is capped so the dialog leaves the footer plus 10 pixels free.
    if (height > GameCanvas.screenHeight - GameState.footerHeight - 10) {
      height = (GameCanvas.screenHeight - GameState.footerHeight - 10);
    }
    posX = (GameCanvas.halfWidth - width / 2);
    if (GameState.isDesktop) {
      posY = (GameCanvas.halfHeight - height / 2);
    } else {
      // Away from desktop, the dialog moves up by half the footer so it is centred in the space
      // above it.
      posY = (GameCanvas.halfHeight - height / 2 - GameState.footerHeight / 2);
    }
    // tabWidth is both the height of the tab strip and the side margin of the content box.
    tabWidth = 24;
    innerX = (posX + tabWidth + padding);
    innerY = (posY + tabWidth + padding);
    innerHeight = (height - tabWidth - padding - (padding << 1));
    innerWidth = (width - (tabWidth << 1) - (padding << 1));

    // innerWidth is rounded down so four tabs fill it exactly. For example, if innerWidth +
    // 2*padding is 190, tabSpacing is 47 and innerWidth becomes 188 - 2*padding.
    tabSpacing = ((innerWidth + (padding << 1)) / 4);
    innerWidth = ((tabSpacing << 2) - (padding << 1));
    visibleRows = (innerHeight / GameState.rowHeight + 2);

    // chat tab
    itemList = new ChatLogPanel(Strings.chatTitle, (byte)3);
    itemList.boxX = innerX;
    itemList.boxY = innerY;
    itemList.boxWidth = innerWidth;
    itemList.boxHeight = innerHeight;
    itemList.boxPadding = padding;
    itemList.boxRows = visibleRows;
    // The input field runs along the bottom of the box, inset 60 pixels from the left edge.
    itemList.inputField = new TextBox(innerX + 60, innerY + innerHeight - TextBox.defaultHeight(), innerWidth - 60);
    itemList.inputField.setText(Strings.inputPrompt);
    itemList.inputField.setEnabled(true);
    itemList.setSelection(0, (byte)0);
    itemList.sendButton = new Button(Strings.sendLabel, 0, itemList);
    itemList.optionsButton = new Button(Strings.optionsLabel, 1, itemList);
    itemList.clearButton = new Button(Strings.clearLabel, 2, itemList);
    itemList.chatButton = new Button(Strings.chatTitle, 3, itemList);
    if (!GameState.isDesktop) {
      itemList.defaultButton = itemList.chatButton;
    }

    tabs.add(itemList);

    itemView = new Frame(Strings.panelTitle, (byte)4);
    itemView.setBounds(innerX, innerY, innerWidth, innerHeight, padding, visibleRows);

    tabs.add(itemView);

    // party info tab
    shopPanel = new Grid(Strings.gridTitle, (byte)5, GameScreen.world.party);
    shopPanel.boxX = innerX;
    shopPanel.boxY = innerY;
    shopPanel.boxWidth = innerWidth;
    shopPanel.boxHeight = innerHeight;
    shopPanel.boxPadding = padding;
    shopPanel.boxRows = visibleRows;
    shopPanel.lineHeight = GameState.rowHeight + 4;
    Grid.labelFont = FontSet.smallFont;
    Grid.textFont = FontSet.mediumFont;
    shopPanel.labelWidths = new int[Strings.statLabels.length];
    for (int loopX = 0; loopX < Strings.statLabels.length; loopX++) {
      shopPanel.labelWidths[loopX] = Grid.labelFont.stringWidth(Strings.statLabels[loopX]);
    }
    shopPanel.descriptionLines = null;
    // The description is wrapped only when the grid already has a host at this point.
    if (shopPanel.host != null) {
      shopPanel.wrapDescription(shopPanel.host.description, innerWidth - 6);
    }
    // The scroll range covers the stat labels, 3 extra rows, the info lines and at least 2
    // description lines, all at lineHeight each, plus 5 pixels, minus the visible height.
    int totalRows = Strings.statLabels.length + 3 + Strings.infoLines.length;
    shopPanel.descriptionLineCount = 2;
    if (shopPanel.descriptionLines != null) {
      shopPanel.descriptionLineCount = shopPanel.descriptionLines.length;
    }
    if (shopPanel.descriptionLineCount < 2) {
      shopPanel.descriptionLineCount = 2;
    }
    totalRows += shopPanel.descriptionLineCount;
    shopPanel.scroller = new ScrollArea(innerX, innerY, innerWidth, innerHeight, shopPanel.lineHeight, 0, totalRows * shopPanel.lineHeight + 5 - innerHeight, true);
    shopPanel.scrollOffset = 0;
    shopPanel.inviteButton = new Button(Strings.inviteLabel, 1, shopPanel);
    shopPanel.kickButton = new Button(Strings.kickLabel, 2, shopPanel);
    shopPanel.leaveButton = new Button(Strings.leaveLabel, 3, shopPanel);
    tabs.add(shopPanel);

    infoPanel = new MessageList(Strings.gridTitle, (byte)5);
    infoPanel.boxX = innerX;
    infoPanel.boxY = innerY;
    infoPanel.boxWidth = innerWidth;
    infoPanel.boxHeight = innerHeight;
    infoPanel.boxPadding = padding;
    infoPanel.boxRows = visibleRows;
    infoPanel.setSelection(0, (byte)0);
    tabs.add(infoPanel);

    tabs.size();
    tabs.size();
    selectedIndex = 0;
    // Action id 5 makes onAction go back. On desktop the button sits at the top-right corner;
    // otherwise it is wrapped as a soft key.
    titleLabel = new Button(Strings.dialogTitle, 5, this);
    if (GameState.isDesktop) {
        titleLabel.setLayout(
            posX + width - 13,
            posY + 13,
            Anchor.frame,
            ""
        );
    } else {
        titleLabel = BaseHandler.wrapButton(titleLabel, 2);
        softKeyButton = titleLabel;
    }
    rebuildChildren(null, (byte)-1);

    // The tabs are bound to the host container's lists only after layout, so they show its
    // members, chat lines and notices directly.
    itemView.entries = host.members;
    shopPanel.host = host;
    itemList.entries = host.chatLines;
    infoPanel.entries = host.notices;
    closeButton = titleLabel;
  }

  public final void onAction(int a_type, int flag)
  {
    switch (a_type)
    {
    case 5:
      GameState.navigator.back();
      break;
    default:
      break;
    }
  }
  
  public final void paint(Painter g)
  {
    // The parent is painted first, so the dialog overlays it.
    if (parent != null) {
      parent.paint(g);
    }
    GameState.drawChrome(g);
    Anchor.drawBackground(g, posX, posY, width, height);
    BaseHandler.drawPanelFrame(g, innerX - padding, innerY - padding, innerWidth + (padding << 1) - 1, innerHeight + (padding << 1), (byte)0, 4);
    // The clip limits tab drawing to the strip between the side margins.
    g.setClipRect(posX + tabWidth / 2, posY, width - tabWidth, tabWidth + (padding << 1));
    for (int loopX = 0; loopX < tabs.size(); loopX++)
    {
      ChatItem comp = (ChatItem)tabs.get(loopX);
      int selected = 0;
      if (loopX == selectedIndex) {
        selected = 1;
      }
      // Each tab is drawn as a left half and a mirrored right half (transform 2) of rowBackground,
      // using row selected*19. The toggle frame (loopX*2 + selected) gives each tab an off frame
      // and an on frame.
      g.drawRegion(BaseHandler.rowBackground, 0, selected * 19, 25, 19, 0, innerX - padding + loopX * tabSpacing, posY + tabWidth - 18, 0);
      g.drawRegion(BaseHandler.rowBackground, 0, selected * 19, 25, 19, 2, innerX - padding + loopX * tabSpacing + tabSpacing - 25, posY + tabWidth - 18, 0);
      BaseHandler.checkBox.drawToggle((loopX << 1) + selected, innerX - padding + loopX * tabSpacing + tabSpacing / 2, posY + tabWidth / 2 + 3, 0, 3, g);
      if (comp.highlighted) {
        g.drawImage(ItemListPanel2.lockedIcon, innerX - padding + loopX * tabSpacing + 5, posY + 7, 0);
      }
    }
    GameState.drawChrome(g);
    if (activeTab != null)
    {
      GameState.drawChrome(g);
      activeTab.paint(g);
    }
    // While the game is busy, the buttons are not drawn.
    if (GameState.isBusy()) {
      return;
    }
    for (int loopX = 0; loopX < subWidgets.size(); loopX++)
    {
      Button lbl = (Button)subWidgets.get(loopX);
      lbl.renderAt(g, lbl.posX, lbl.posY);
    }
  }
  
  public final void onLeave()
  {
    if (parent != null) {
      parent.onLeave();
    }
    if (activeTab != null)
    {
      activeTab.update();
      // Leaving clears the active tab's highlight, so only changes in other tabs stay marked.
      if (activeTab.highlighted) {
        activeTab.highlighted = false;
      }
    }
    Anchor.updater.tick();
  }
  
  public final void handleInput()
  {
    int loopX = selectedIndex;
    // Key 4 is checked first, so if both keys are held only the left move applies. The index is
    // clamped to the tab range, and selectTab runs only when it actually changes.
    if (GameState.keys[4])
    {
      GameState.consumeKey(4);
      if (selectedIndex > 0) {
        selectedIndex += -1;
      }
    }
    else if (GameState.keys[6])
    {
      GameState.consumeKey(6);
      if (selectedIndex < tabs.size() - 1) {
        selectedIndex += 1;
      }
    }
    if (loopX != selectedIndex) {
      selectTab(selectedIndex);
    }
    if (activeTab != null) {
      activeTab.onShow();
    }
    updateBase();
    refreshLayout();
  }

  
  public final void onClick()
  {
    int loopX = 0;
    if (subWidgets != null) {
      for (loopX = 0; loopX < subWidgets.size(); loopX++)
      {
        Button btn = (Button)subWidgets.get(loopX);
        btn.updateClick();
      }
    }
    if (activeTab != null) {
      activeTab.onHide();
    }
    // The tap area is 28 pixels tall and sits across the tab strip. The tab index is the offset
    // from the strip's left edge divided by tabSpacing. touched is cleared so the tap is not
    // handled again.
    if ((GameState.touched) && (GameState.hitTest(innerX - padding, posY + tabWidth - 24, innerWidth + (padding << 1), 28)))
    {
      if (((loopX = (GameState.touchX - (innerX - padding)) / (tabSpacing)) >= 0) && (loopX < tabs.size())) {
        selectedIndex = loopX;
        selectTab(selectedIndex);
      }
      GameState.touched = false;
    }
  }
  
  /**
   * selectedIndex is stored even when it is out of range, but the active tab only changes for a
   * valid index.
   */
  public final void selectTab(int a_index)
  {
    selectedIndex = a_index;
    if ((a_index >= 0) && (a_index < tabs.size()))
    {
      activeTab = (ChatItem)tabs.get(a_index);
      rebuildChildren(null, (byte)-1);
      activeTab.onClick();
    }
  }
  
  /**
   * The arguments are ignored, and the list is always reset to just the title button.
   */
  private void rebuildChildren(Button a_lbl, byte lookupTab)
  {
    subWidgets.clear();
    subWidgets.add(titleLabel);
  }
  
  /**
   * Members with playerId -1 never match, and the first matching member is returned.
   */
  public static Item3 findPlayerById(short a_id)
  {
    if (GameScreen.world.party == null) {
      return null;
    }
    for (int loopX = 0; loopX < GameScreen.world.party.members.size(); loopX++)
    {
      Item3 player;
      if (((player = (Item3)GameScreen.world.party.members.get(loopX)).playerId != -1) && (player.playerId == a_id)) {
        return player;
      }
    }
    return null;
  }
  
  /**
   * compareTo makes this an exact, case-sensitive match; a null a_name throws
   * NullPointerException.
   */
  public static Item3 findPlayerByName(String a_name)
  {
    if (GameScreen.world.party == null) {
      return null;
    }
    for (int loopX = 0; loopX < GameScreen.world.party.members.size(); loopX++)
    {
      Item3 player = (Item3)GameScreen.world.party.members.get(loopX);
      if (a_name.compareTo(player.name) == 0) {
        return player;
      }
    }
    return null;
  }
  
  /**
   * Only the first member with a matching name is removed.
   */
  public static void removePlayerByName(String a_playerName)
  {
    if (GameScreen.world.party == null) {
      return;
    }
    for (int loopX = 0; loopX < GameScreen.world.party.members.size(); loopX++) {
      if (((Item3)GameScreen.world.party.members.get(loopX)).name.compareTo(a_playerName) == 0)
      {
        GameScreen.world.party.members.remove(loopX);
        return;
      }
    }
  }
  
  /**
   * A tab that changes while another tab is shown is marked so paint can flag it. With no active
   * tab, nothing is marked.
   */
  public final void onChildChanged(ChatItem sender)
  {
    if ((activeTab != null) && (activeTab != sender)) {
      sender.highlighted = true;
    }
    needsRefresh = true;
  }
  
  public static void cinitclone()
  {
    needsRefresh = false;
  }

  /**
   * titleLabel is static, so it is shared by every instance and cleared here for all of them.
   */
  public static void clears ()
  {
    titleLabel = null;
    needsRefresh = false;
  }

  static
  {
    Static.regClass(75);
    cinitclone();
  }

  private Container host;
  public ChatLogPanel itemList;
  public Frame itemView;
  public Grid shopPanel;
  public MessageList infoPanel;
  private static Button titleLabel;
  private ObjectList subWidgets = new ObjectList();
}
