/*
 * Shows a scrolling clan panel in four stacked sections: identity, status, skills, and a closing
 * section with wrapped description text. reset moves the highlighted section (lastIndex) with the
 * up and down keys and picks the button for it. onHide maps pointer presses to the same actions,
 * and paint draws the sections top to bottom, shifted by the scroll bar's offset. updateScroll
 * moves the scroll target whenever the section changes. handleAction sends the matching network
 * requests and runs the two-step name-input dialog.
 */
package game8;

public final class ItemListView extends ChatBubble{
    public ActorData clanInfo;
static Fonts textFont;
/**
 * Horizontal offset of the value column for each label row, indexed by the label index 0–6 used in
 * paint.
 */
int[] columnOffsets;
    static Fonts labelFont;
    public Button upgradeButton;
    public Button leaveButton;
    public String[] descriptionLines;
    public Button rankButton;
    private Dialog dialog;
    /**
     * Highlighted skill row in the skills section. It is sent as the skill index by action 1.
     */
    private int selectedIndex = 0;
    /**
     * frameIndex and lastUpdateTick pace the clan icon animation drawn in paint.
     */
    private int frameIndex = 0;
    private int lastUpdateTick = 0;
    // first row of each section, used to scroll the selected section into view
    private int[] scrollOffsets;

    
    /**
     * Key 2 moves up and key 8 moves down. In the skills section, when maxClass is 0 and
     * clanInfo.warCount is positive, the keys step through skill rows first and leave the section
     * only past the first or last row. For example, with selectedIndex 0, up moves lastIndex to 1.
     * Otherwise lastIndex moves, clamped to 0–3.
     */
    public final void reset() {
      int oldIndex = this.lastIndex;
      if ((this.lastIndex == 2) && (Player.maxClass == 0) && (this.clanInfo.warCount > 0)) {
        if (GameState.keys[2] == true) {
          GameState.clearKey(2);
          if (this.selectedIndex > 0)
            this.selectedIndex -= 1;
          else {
            // updateScroll is called here directly because the later change check that scrolls
            // only runs in the other branch.
            this.lastIndex -= 1;
            updateScroll();
          }
        }
        else if (GameState.keys[8] == true) {
          GameState.clearKey(8);
          if (this.selectedIndex < Strings.skillLabels.length - 1)
            this.selectedIndex += 1;
          else {
            this.lastIndex += 1;
            updateScroll();
          }
        }
        
      }
      else
      {
        if (GameState.keys[2] == true) {
          GameState.clearKey(2);
          if (this.lastIndex > 0) {
            this.lastIndex -= 1;
          }
        }
        else if (GameState.keys[8] == true) {
          GameState.clearKey(8);
          if (this.lastIndex < 3) {
            this.lastIndex += 1;
          }
        }
        
        if (oldIndex != this.lastIndex) {
          updateScroll();
        }
      }
      // On a section change the default button is rank for skills, upgrade for status and leave
      // for the last section. Each applies only under its maxClass and counter conditions;
      // otherwise no button is selected.
      if (oldIndex != this.lastIndex) {
        this.selectedButton = null;
        if ((this.lastIndex == 2) && (GameScreen2.game.actorData.warCount > 0) && (Player.maxClass == 0))
        {
          this.selectedButton = this.rankButton;
        } else if ((this.lastIndex == 1) && (GameScreen2.game.actorData.status > 0) && (Player.maxClass == 0))
        {
          this.selectedButton = this.upgradeButton;
        } else if ((this.lastIndex == 3) && ((Player.maxClass == 0) || (Player.maxClass == 1)))
        {
          this.selectedButton = this.leaveButton;
        }
      }
      // The base class reset runs after the selection is settled.
      super.reset();
    }
    
    /**
     * Hit regions are counted in rows of pending pixels below baseY and moved up by the scroll
     * offset, so a press lands on the row currently shown there.
     */
    public final void onHide() {
      scrollBar.trackPointerY();
      if ((GameState.pointerPressed) && (GameState.isPointerIn(baseX, baseY, width, height)))
      {
        int leaveY = (Strings.clanLabels.length + 1 + Strings.skillLabels.length + 1) * pending;
        if ((GameState.isPressedIn(baseX, leaveY + baseY - scrollBar.scrollOffset, width, (this.extraRows + 1) * pending)) && ((Player.maxClass == 0) || (Player.maxClass == 1))) {
          this.leaveButton.activate();
          // Clearing pointerPressed marks the press as consumed.
          GameState.pointerPressed = false;
        }
        
        // The status section region starts 4 rows down and spans 5 rows.
        int upgradeY = (1 + 3) * pending;
        
        if ((GameState.isPressedIn(baseX, upgradeY + baseY - scrollBar.scrollOffset, width, 5 * pending)) && (Player.maxClass == 0) && (GameScreen2.game.actorData.status > 0))
        {
          this.upgradeButton.activate();
          GameState.pointerPressed = false;
        }
        int bonusY = (1 + Strings.clanLabels.length + 1) * pending;
        // A press on a skill row sends the skill request at once, without going through
        // selectedButton.
        if ((GameState.isPressedIn(baseX, bonusY + baseY - scrollBar.scrollOffset, width, Strings.skillLabels.length * pending)) && (GameScreen2.game.actorData.warCount > 0) && (Player.maxClass == 0))
        {
          // Converts the pointer's y into a skill row. For example, pointerY 30 pixels below bonusY
          // with pending 15 gives row 2.
          int rowIndex = (GameState.pointerY - (bonusY + baseY - scrollBar.scrollOffset)) / pending;
          
          // For example, a pointerY 30 pixels below the region top with pending 15 gives row 2.
          // Rows outside the skill list send nothing but still consume the press.
          if ((rowIndex >= 0) && (rowIndex < Strings.skillLabels.length))
            Network.getInstance().send((byte)6, "", 1, (byte)rowIndex);
          GameState.pointerPressed = false;
        }
      }
    }
    
    public final void update() {
      scrollBar.step();
    }
    
    public final void setDescription(String description, int maxWidth)
    {
      // The wrapped lines are drawn one per row at the bottom of the last section.
      this.descriptionLines = textFont.wrap(description, maxWidth);
    }
    
    public final void paint(GfxContext g)
    {
      // The clip widens by shadowOffset on each side and 2 pixels above, so bubble shadows are not
      // cut off. The translate then scrolls every later drawing call.
      g.setClip(baseX - shadowOffset, baseY - 2, width + (shadowOffset << 1), height + 2);
      g.translate(0, -scrollBar.scrollOffset);
      int drawY = baseY;
      int textX = baseX + 2;
      
      // Each section bubble is highlighted when its index equals lastIndex, and labelY carries the
      // running y from one section to the next.
      drawBubble(g, (byte)3, (byte)-1, 0, pending << 2, drawY, lastIndex == 0);
      // The header is two 51-pixel halves meeting at the centre; the right half is drawn with
      // transform 2.
      g.drawRegion(Widget.buttonSheet, 0, 0, 51, 20, 0, baseX + width / 2 - 51, drawY + 1, 0);
      g.drawRegion(Widget.buttonSheet, 0, 0, 51, 20, 2, baseX + width / 2, drawY + 1, 0);
      Fonts.titleFont.drawString(g, Strings.clanInfoTitle, textX + width / 2, drawY + 3, 2);
      int labelY = drawY + (pending + 2);
      int i;
      for (i = 0; i < 3; i++) {
        labelFont.drawString(g, Strings.clanLabels[i], textX, labelY, 0);
        if (i == 0) {
          textFont.drawString(g, this.clanInfo.name, textX + this.columnOffsets[i], labelY, 0);
        } else if (i == 1) {
          textFont.drawString(g, this.clanInfo.leaderName, textX + this.columnOffsets[i], labelY, 0);
        } else if (i == 2) {
          IconRef clanIcon = game8.ItemRegistry.find(this.clanInfo.ownerId);
          if ((clanIcon != null) && (clanIcon.image != null))
          {
            // A frameCount of -1 means the frames are not computed yet, so they are computed on
            // first paint.
            if (clanIcon.frameCount == -1) {
              clanIcon.computeFrames();
            }
            if (clanIcon.frameCount > 1) {
              // hold the last frame longer before looping
              int delay = 3;
              if (this.frameIndex >= clanIcon.frameCount - 1) {
                delay = 15;
              }
              if (MathUtils.abs(GameState.tick - this.lastUpdateTick) > delay) {
                this.frameIndex += 1;
                if (this.frameIndex >= clanIcon.frameCount) {
                  this.frameIndex = 0;
                }
                this.lastUpdateTick = GameState.tick;
              }
              
              // Frames are square, stacked vertically, and frame n starts at y n × frameSize.
              g.drawRegion(clanIcon.image, 0, this.frameIndex * clanIcon.frameSize, clanIcon.frameSize, clanIcon.frameSize, 0, textX + this.columnOffsets[i] + 11, labelY + 4, 3);
            }
            else
            {
              g.drawImage(clanIcon.image, textX + this.columnOffsets[i] + 11, labelY + 4, 3);
            }
          }
        }
        labelY += pending;
      }
      
      drawBubble(g, (byte)0, (byte)-1, 0, pending * 5, labelY, lastIndex == 1);
      g.drawRegion(Widget.buttonSheet, 0, 20, 51, 20, 0, baseX + width / 2 - 51, labelY + 1, 0);
      g.drawRegion(Widget.buttonSheet, 0, 20, 51, 20, 2, baseX + width / 2, labelY + 1, 0);
      Fonts.titleFont.drawString(g, Strings.clanStatusTitle, textX + width / 2, labelY + 3, 2);
      labelY += pending + 2;
      if ((this.clanInfo.status > 0) && (Player.maxClass == 0))
      {
        // The level-up image is loaded on first use and animated at one frame every 3 ticks.
        if (Widget.clanLevelUpImage == null) {
          Widget.clanLevelUpImage = ErrorHandler.loadSprite("/interface/clanlevelup.png", 12, 12);
        }
        Widget.clanLevelUpImage.drawFrame(GameState.tick / 3 % Widget.clanLevelUpImage.frameCount, textX + (width / 5 << 1) - 8, labelY + 5, 0, 3, g);
      }
      
      // Rows 3–6 also place a second label and value pair at twice width/5. With a width of 200
      // that is 80 pixels right of textX.
      for (i = 3; i < 7; i++) {
        labelFont.drawString(g, Strings.clanLabels[i], textX, labelY, 0);
        
        if (i == 3) {
          if ((this.clanInfo.status == 2) && (Player.maxClass == 0))
          {
            // When clanInfo.status is exactly 2, the ready text replaces the member count.
            textFont.drawString(g, Strings.levelUpReadyText, textX + (width / 5 << 1), labelY, 0);
          }
          else {
            labelFont.drawString(g, Strings.membersLabel, textX + (width / 5 << 1), labelY, 0);
            // The value follows its label, offset by the label's measured width.
            int count = labelFont.width(Strings.membersLabel);
            textFont.drawString(g, new StringBuffer().append(this.clanInfo.memberCount).toString(), textX + (width / 5 << 1) + count, labelY, 0);
          }
          
          textFont.drawString(g, new StringBuffer().append(this.clanInfo.level).toString(), textX + this.columnOffsets[i], labelY, 0);
        } else if (i == 4) {
          textFont.drawString(g, new StringBuffer().append(this.clanInfo.gold).toString(), textX + this.columnOffsets[i], labelY, 0);
          labelFont.drawString(g, Strings.pointsLabel, textX + (width / 5 << 1), labelY, 0);
          int count = labelFont.width(Strings.pointsLabel);
          textFont.drawString(g, new StringBuffer().append(this.clanInfo.reputation).toString(), textX + (width / 5 << 1) + count, labelY, 0);
        } else if (i == 5) {
          labelFont.drawString(g, Strings.slotsLabel, textX + (width / 5 << 1), labelY, 0);
          int count = labelFont.width(Strings.slotsLabel);
          textFont.drawString(g, new StringBuffer().append(this.clanInfo.region).toString(), textX + (width / 5 << 1) + count, labelY, 0);
          textFont.drawString(g, new StringBuffer().append(this.clanInfo.wins).toString(), textX + this.columnOffsets[i], labelY, 0);
        } else if (i == 6) {
          textFont.drawString(g, new StringBuffer().append(this.clanInfo.points).toString(), textX + this.columnOffsets[i], labelY, 0);
          labelFont.drawString(g, new StringBuffer().append(Strings.contributionLabel).append(": ").toString(), textX + (width / 5 << 1), labelY, 0);
          int count = labelFont.width(new StringBuffer().append(Strings.contributionLabel).append(": ").toString());
          textFont.drawString(g, new StringBuffer().append(this.clanInfo.kills).toString(), textX + (width / 5 << 1) + count, labelY, 0);
        }
        
        labelY += pending;
      }
      
      drawBubble(g, (byte)0, (byte)-1, 0, pending * (Strings.skillLabels.length + 1), labelY, lastIndex == 2);
      g.drawRegion(Widget.buttonSheet, 0, 20, 51, 20, 0, baseX + width / 2 - 51, labelY + 1, 0);
      g.drawRegion(Widget.buttonSheet, 0, 20, 51, 20, 2, baseX + width / 2, labelY + 1, 0);
      Fonts.titleFont.drawString(g, Strings.skillsTitle, textX + width / 2, labelY + 3, 2);
      
      // With a positive warCount, a +N count appears in the header and each skill row uses the
      // icon 12 pixels down the sheet. The selected row blinks back to the top icon while tick %
      // 10 is 7–9.
      int iconOffset = 0;
      if (this.clanInfo.warCount > 0) {
        Fonts.numberFont.drawString(g, new StringBuffer("+").append(this.clanInfo.warCount).toString(), textX + width - 2, labelY + 3, 1);
        iconOffset = 1;
      }
      labelY += pending + 2;
      for (i = 0; i < Strings.skillLabels.length; i++) {
        labelFont.drawString(g, Strings.skillLabels[i], textX + 55, labelY, 1);
        // Each skill bar shows that skill's level against the clan capacity.
        Cursor.paintBar(g, (byte)103, this.clanInfo.skillLevels[i], this.clanInfo.capacity, textX + 59, labelY + 1, 0, 10, width - 80, 0, false, 0, false, 0);
        if (Player.maxClass == 0) {
          g.drawRegion(Widget.iconSheet, 0, iconOffset * 12, 12, 12, 0, textX + width - 10, labelY + 6, 3);
          if ((lastIndex == 2) && (GameState.tick % 10 > 6) && (i == this.selectedIndex))
            g.drawRegion(Widget.iconSheet, 0, 0, 12, 12, 0, textX + width - 10, labelY + 6, 3);
        }
        labelY += pending;
      }
      
      // The last section is extraRows + 1 rows tall, 3 by default.
      drawBubble(g, (byte)1, (byte)-1, 0, pending * (this.extraRows + 1), labelY, lastIndex == 3);
      g.drawRegion(Widget.buttonSheet, 0, 40, 51, 20, 0, baseX + width / 2 - 51, labelY + 1, 0);
      g.drawRegion(Widget.buttonSheet, 0, 40, 51, 20, 2, baseX + width / 2, labelY + 1, 0);
      Fonts.titleFont.drawString(g, Strings.clanLabels[7], textX + width / 2, labelY + 3, 2);
      labelY += pending + 3;
      if (this.descriptionLines != null) {
        for (i = 0; i < this.descriptionLines.length; i++) {
          textFont.drawString(g, this.descriptionLines[i], textX + 2, labelY, 0);
          labelY += pending;
        }
      }
      
      super.paint(g);
    }
    
    private void updateScroll() {
      int offsetY = 0;
      if ((this.lastIndex >= 0) && (this.lastIndex < this.scrollOffsets.length)) {
        // The target puts the section's first row a quarter of the height below the top. For
        // example, section 2 with pending 15 and height 120 gives 8 × 15 − 30 = 90.
        offsetY = this.scrollOffsets[this.lastIndex] * pending - height / 4;
      }
      // The first section is pinned to the top and the last to the scroll bar's maximum, whatever
      // the table says.
      if (this.lastIndex == 0) offsetY = 0;
      if (this.lastIndex == 3) offsetY = scrollBar.maxOffset;
      scrollBar.setTarget(offsetY);
    }
    
    /**
     * Action 1 sends the skill request for selectedIndex, 3 sends request 13 and 2 opens a text
     * input. That input's OK button calls back with action 4, which reads the dialog from action
     * 2, sends the text only when non-empty, and then always closes the dialog.
     */
    public final void handleAction(int actionId, int value) {
      switch (actionId) {
      case 1: 
        Network.getInstance().send((byte)6, "", 1, (byte)this.selectedIndex);
        break;
      case 2: 
        this.dialog = new Dialog();
        this.dialog.openInput(Strings.inputTitle, new Button(Strings.okText, 4, this), false, Strings.inputHint);
        GameState.showWindow(this.dialog);
        break;
      case 3: 
        Network.getInstance().send((byte)13, "", 0, (byte)0);
        break;
      case 4: 
        String text = this.dialog.inputField.getText();
        if (text.length() > 0) {
          Network.getInstance().send((byte)5, text, 0, (byte)0);
        }
        GameState.closeDialog();
      }
      
    }
    
    public ItemListView(String name, byte buttonId, ActorData clanInfo)
    {
      // The view is built as the base type 5 with the default section table.
      super(name, (byte)5);
      this.scrollOffsets = new int[] { 0, 4, 8, 16, 20, 20 };
      this.clanInfo = clanInfo;
    }
    
    int extraRows = 2;
    
    /**
     * Drops both shared fonts, which must be assigned again before the next paint.
     */
    public static void clears() {
      labelFont = null;
      textFont = null;
    }
    
    public static void cinitclone() {}
    
    static {
      // The static initializer registers this class under id 37.
      Static.regClass(37);
      cinitclone();
    }
}
