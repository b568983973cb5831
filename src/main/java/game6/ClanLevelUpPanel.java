/*
 * Draws a scrollable clan panel as four stacked sections: roster values, level and bonus stats,
 * skills, and wrapped info text. It handles keyboard and pointer input against the same four
 * sections. lastLine selects the highlighted section (0–3), and selectedIndex the skill within
 * section 2. refresh moves between them, scrolls and sets focus to the matching ActionButton. Both
 * the pointer handler and handleCommand send network commands. Command 4 reads the dialog created
 * by command 2, so command 2 must run first. labelDrawer and valueDrawer are static fonts that
 * must be assigned before painting and are nulled by clears.
 */
package game6;

public final class ClanLevelUpPanel extends ChatMessage {
   int[] columnOffsets;
   static Fonts labelDrawer;
   static Fonts valueDrawer;
   public PlayerData player;
   public String[] messages;
   public ActionButton levelUpButton;
   public ActionButton rosterButton;
   public ActionButton promoteButton;
   private int selectedIndex = 0;
   private MenuScreen dialog;
   int rowCount = 2;
   private int lastBlinkTime = 0;
   private int blinkFrame = 0;
   /**
    * Per-section scroll anchors, in lines, indexed by lastLine. Only indices 0 to 3 are reachable
    * through refresh.
    */
   private int[] rowHeights = new int[]{0, 4, 8, 16, 20, 20};

   public ClanLevelUpPanel(String text, byte kind, PlayerData player) {
      super(text, (byte)5);
      this.player = player;
   }

   public final void handleCommand(int command, int arg) {
      switch(command) {
         case 1:
            // Sends the currently selected skill index as the byte argument.
            Network.getInstance().sendCommand((byte)6, "", 1, (byte)this.selectedIndex);
            return;
         case 2:
            this.dialog = new MenuScreen();
            // The promote button carries command 4 back to this panel, which is then handled
            // below.
            this.dialog.showMessage(Strings.dialogTitle, new ActionButton(Strings.promoteLabel, 4, this), false, Strings.promoteHint);
            Game.showScreen(this.dialog);
            return;
         case 3:
            Network.getInstance().sendCommand((byte)13, "", 0, (byte)0);
            return;
         case 4:
            String input;
            // An empty input sends nothing, but the dialog is still popped.
            if ((input = this.dialog.inputField.getText()).length() > 0) {
               Network.getInstance().sendCommand((byte)5, input, 0, (byte)0);
            }

            Game.popScreen();
         default:
      }
   }

   public final void loadMessages(String text, int width) {
      // Wraps the text to the given width with the value font. paint draws these lines one per
      // lineCount in the info section.
      this.messages = valueDrawer.wrapText(text, width);
   }

   public final void paint(PaintContext g) {
      // The clip is widened by shadowOffset on both sides and raised by 2 pixels so bubble shadows
      // are not cut. Content is then shifted up by the scroll offset.
      g.setClip(super.baseX - shadowOffset, this.baseY - 2, bubbleWidth + (shadowOffset << 1), super.bubbleHeight + 2);
      g.translate(0, -super.scrollBar.scrollOffset);
      int top = this.baseY;
      int left = super.baseX + 2;
      // Each section bubble is drawn highlighted only when lastLine equals that section's index (0
      // roster, 1 level, 2 skills, 3 info).
      drawBubble(g, (byte)3, (byte)-1, 0, this.lineCount << 2, top, this.lastLine == 0);
      int headerGap = this.lineCount + 2;
      // Section header: the same 51×20 button region is drawn twice, meeting at the bubble centre,
      // the second time with transform 2.
      g.drawRegion(BaseScreen.buttonSheet, 0, 0, 51, 20, 0, super.baseX + bubbleWidth / 2 - 51, top + 1, 0);
      g.drawRegion(BaseScreen.buttonSheet, 0, 0, 51, 20, 2, super.baseX + bubbleWidth / 2, top + 1, 0);
      Fonts.TextRenderer.drawText(g, Strings.rosterTitle, left + bubbleWidth / 2, top + 3, 2);
      int y = top + headerGap;

      for(int row = 0; row < 3; ++row) {
         this.labelDrawer.drawText(g, Strings.rowLabels[row], left, y, 0);
         if (row == 0) {
            this.valueDrawer.drawText(g, this.player.gold, left + this.columnOffsets[row], y, 0);
         }
         else if (row == 1) {
            this.valueDrawer.drawText(g, this.player.silver, left + this.columnOffsets[row], y, 0);
         }
         else if (row == 2) {
            Frame frame;
            if ((frame = SpawnedItem.findById(this.player.itemId)) != null && frame.image != null) {
               // A frameCount of -1 means the item image is not yet loaded, so it is loaded on
               // first paint.
               if (frame.frameCount == -1) {
                  frame.load();
               }

               if (frame.frameCount <= 1) {
                  g.drawImage(frame.image, left + this.columnOffsets[row] + 11, y + 4, 3);
               } else {
                  // the last frame is held longer than the others
                  int delay = this.blinkFrame >= frame.frameCount - 1?15:3;
                  if (MathUtil.abs(Game.tickCounter - this.lastBlinkTime) > delay) {
                     ++this.blinkFrame;
                     if (this.blinkFrame >= frame.frameCount) {
                        this.blinkFrame = 0;
                     }

                     this.lastBlinkTime = Game.tickCounter;
                  }

                  g.drawRegion(frame.image, 0, this.blinkFrame * frame.frameSize, frame.frameSize, frame.frameSize, 0, left + this.columnOffsets[row] + 11, y + 4, 3);
               }
            }
         }

         y += this.lineCount;
      }

      int levelTop = y;
      drawBubble(g, (byte)0, (byte)-1, 0, this.lineCount * 5, levelTop, this.lastLine == 1);
      g.drawRegion(BaseScreen.buttonSheet, 0, 20, 51, 20, 0, super.baseX + bubbleWidth / 2 - 51, levelTop + 1, 0);
      g.drawRegion(BaseScreen.buttonSheet, 0, 20, 51, 20, 2, super.baseX + bubbleWidth / 2, levelTop + 1, 0);
      Fonts.TextRenderer.drawText(g, Strings.levelUpTitle, left + bubbleWidth / 2, levelTop + 3, 2);
      y = levelTop + headerGap;

      // The animated icon cycles one frame every 3 ticks. It is lazily loaded into a shared
      // BaseScreen field, so it is loaded at most once across panels.
      if (this.player.clanLevel > 0 && Player.maxTabs == 0) {
         if (BaseScreen.levelUpIcon == null) {
            BaseScreen.levelUpIcon = ErrorHandler.loadImage("/interface/clanlevelup.png", 12, 12);
         }

         BaseScreen.levelUpIcon.drawFrame(Game.tickCounter / 3 % BaseScreen.levelUpIcon.frameCount, left + (bubbleWidth / 5 << 1) - 8, y + 5, 0, 3, g);
      }

      for(int row = 3; row < 7; ++row) {
         this.labelDrawer.drawText(g, Strings.rowLabels[row], left, y, 0);
         if (row == 3) {
            // The second column starts at two fifths of the bubble width; for example, a width of
            // 200 gives 80. At clan level 2 with maxTabs 0, the level-max text replaces the exp
            // counter.
            if (this.player.clanLevel == 2 && Player.maxTabs == 0) {
               this.valueDrawer.drawText(g, Strings.levelMax, left + (bubbleWidth / 5 << 1), y, 0);
            } else {
               this.labelDrawer.drawText(g, Strings.levelLabel, left + (bubbleWidth / 5 << 1), y, 0);
               // Values are placed right after their label by measuring the label in the label
               // font.
               int labelWidth = this.labelDrawer.measure(Strings.levelLabel);
               this.valueDrawer.drawText(g, (new StringBuffer()).append(this.player.currentExp).append("/").append(this.player.maxExp).toString(), left + (bubbleWidth / 5 << 1) + labelWidth, y, 0);
            }

            this.valueDrawer.drawText(g, (new StringBuffer()).append(this.player.rewardCount).toString(), left + this.columnOffsets[row], y, 0);
         }
         else if (row == 4) {
            this.valueDrawer.drawText(g, (new StringBuffer()).append(this.player.currentCount).append("/").append(this.player.maxCount).toString(), left + this.columnOffsets[row], y, 0);
            this.labelDrawer.drawText(g, Strings.tokensLabel, left + (bubbleWidth / 5 << 1), y, 0);
            int labelWidth = this.labelDrawer.measure(Strings.tokensLabel);
            this.valueDrawer.drawText(g, (new StringBuffer()).append(this.player.tokenCount).toString(), left + (bubbleWidth / 5 << 1) + labelWidth, y, 0);
         }
         else if (row == 5) {
            this.labelDrawer.drawText(g, Strings.bonusLabel, left + (bubbleWidth / 5 << 1), y, 0);
            int labelWidth = this.labelDrawer.measure(Strings.bonusLabel);
            this.valueDrawer.drawText(g, (new StringBuffer()).append(this.player.attackBonus).toString(), left + (bubbleWidth / 5 << 1) + labelWidth, y, 0);
            this.valueDrawer.drawText(g, (new StringBuffer()).append(this.player.defenseBonus).toString(), left + this.columnOffsets[row], y, 0);
         }
         else if (row == 6) {
            this.valueDrawer.drawText(g, (new StringBuffer()).append(this.player.speedBonus).toString(), left + this.columnOffsets[row], y, 0);
            this.labelDrawer.drawText(g, (new StringBuffer()).append(Strings.skillLabel).append(": ").toString(), left + (bubbleWidth / 5 << 1), y, 0);
            int labelWidth = this.labelDrawer.measure((new StringBuffer()).append(Strings.skillLabel).append(": ").toString());
            this.valueDrawer.drawText(g, (new StringBuffer()).append(this.player.luckBonus).toString(), left + (bubbleWidth / 5 << 1) + labelWidth, y, 0);
         }

         y += this.lineCount;
      }

      int skillsTop = y;
      // The skills bubble is one header line plus one line per skill name.
      drawBubble(g, (byte)0, (byte)-1, 0, this.lineCount * (Strings.skillNames.length + 1), skillsTop, this.lastLine == 2);
      g.drawRegion(BaseScreen.buttonSheet, 0, 20, 51, 20, 0, super.baseX + bubbleWidth / 2 - 51, skillsTop + 1, 0);
      g.drawRegion(BaseScreen.buttonSheet, 0, 20, 51, 20, 2, super.baseX + bubbleWidth / 2, skillsTop + 1, 0);
      Fonts.TextRenderer.drawText(g, Strings.skillsTitle, left + bubbleWidth / 2, skillsTop + 3, 2);
      int bonusIcon = 0;
      if (this.player.bonusPoints > 0) {
         Fonts.smallText.drawText(g, (new StringBuffer("+")).append(this.player.bonusPoints).toString(), left + bubbleWidth - 2, skillsTop + 3, 1);
         // With unspent points, the second 12-pixel row of iconSheet is used for every skill's
         // icon.
         bonusIcon = 1;
      }

      y = skillsTop + this.lineCount + 2;

      for(int skill = 0; skill < Strings.skillNames.length; ++skill) {
         this.labelDrawer.drawText(g, Strings.skillNames[skill], left + 55, y, 1);
         ClientState.drawSkillSlot(g, (byte)103, this.player.skillIds[skill], this.player.skillLevel, left + 59, y + 1, 0, 10, bubbleWidth - 80, 0, false, 0, false, 0);
         if (Player.maxTabs == 0) {
            g.drawRegion(BaseScreen.iconSheet, 0, bonusIcon * 12, 12, 12, 0, left + bubbleWidth - 10, y + 6, 3);
            // The blink overlay shows on 3 of every 10 ticks, only for the selected skill while
            // the skills section is active.
            if (this.lastLine == 2 && Game.tickCounter % 10 > 6 && skill == this.selectedIndex) {
               g.drawRegion(BaseScreen.iconSheet, 0, 0, 12, 12, 0, left + bubbleWidth - 10, y + 6, 3);
            }
         }

         y += this.lineCount;
      }

      int infoTop = y;
      drawBubble(g, (byte)1, (byte)-1, 0, this.lineCount * (this.rowCount + 1), infoTop, this.lastLine == 3);
      g.drawRegion(BaseScreen.buttonSheet, 0, 40, 51, 20, 0, super.baseX + bubbleWidth / 2 - 51, infoTop + 1, 0);
      g.drawRegion(BaseScreen.buttonSheet, 0, 40, 51, 20, 2, super.baseX + bubbleWidth / 2, infoTop + 1, 0);
      Fonts.TextRenderer.drawText(g, Strings.rowLabels[7], left + bubbleWidth / 2, infoTop + 3, 2);
      // Info text starts one line plus 3 pixels below the section top.
      y = infoTop + this.lineCount + 3;
      if (this.messages != null) {
         for(int line = 0; line < this.messages.length; ++line) {
            this.valueDrawer.drawText(g, this.messages[line], left + 2, y, 0);
            y += this.lineCount;
         }
      }

      super.paint(g);
   }

   public final void update() {
      super.scrollBar.reset();
   }

   /**
    * A press inside the panel is tested against three regions in content coordinates, each shifted
    * by the current scroll offset. Clearing Game.pointerDown consumes the press so later handlers
    * do not react to it.
    */
   public final void onHide() {
      super.scrollBar.stop();
      if (Game.pointerDown && Game.contains(super.baseX, this.baseY, bubbleWidth, super.bubbleHeight)) {
         int infoY = ((Strings.rowLabels.length + 1 + Strings.skillNames.length + 1) * this.lineCount);
         if (Game.hitTest(super.baseX, infoY - super.scrollBar.scrollOffset + this.baseY, bubbleWidth, (this.rowCount + 1) * this.lineCount) && (Player.maxTabs == 0 || Player.maxTabs == 1)) {
            this.levelUpButton.activate();
            Game.pointerDown = false;
         }

         int levelY = 4 * this.lineCount;
         if (Game.hitTest(super.baseX, levelY - super.scrollBar.scrollOffset + this.baseY, bubbleWidth, 5 * this.lineCount) && Player.maxTabs == 0 && GameScreen.gameData.player.clanLevel > 0) {
            this.promoteButton.activate();
            Game.pointerDown = false;
         }

         int skillsY = (Strings.rowLabels.length + 2) * this.lineCount;
         if (Game.hitTest(super.baseX, skillsY - super.scrollBar.scrollOffset + this.baseY, bubbleWidth, Strings.skillNames.length * this.lineCount) && GameScreen.gameData.player.bonusPoints > 0 && Player.maxTabs == 0) {
            int index;
            // The row is the pointer's offset into the skills region divided by lineCount. For
            // example, with lineCount 12, a pointer 30 pixels below the region top gives skill 2.
            // Out-of-range rows send nothing but still consume the press.
            if ((index = (Game.pointerY - (skillsY - super.scrollBar.scrollOffset + this.baseY)) / this.lineCount) >= 0 && index < Strings.skillNames.length) {
               Network.getInstance().sendCommand((byte)6, "", 1, (byte)index);
            }

            Game.pointerDown = false;
         }
      }

   }

   public final void refresh() {
      int previousLine = this.lastLine;
      // While in the skills section with bonus points and maxTabs 0, key 2 and key 8 step through
      // skills. Stepping past the first or last skill leaves the section.
      if (this.lastLine == 2 && Player.maxTabs == 0 && this.player.bonusPoints > 0) {
         if (Game.keys[2]) {
            Game.consumeKey(2);
            if (this.selectedIndex > 0) {
               --this.selectedIndex;
            } else {
               --this.lastLine;
               this.updateScrollPosition();
            }
         } else if (Game.keys[8]) {
            Game.consumeKey(8);
            if (this.selectedIndex < Strings.skillNames.length - 1) {
               ++this.selectedIndex;
            } else {
               ++this.lastLine;
               this.updateScrollPosition();
            }
         }
      } else {
         // Elsewhere, the keys move between sections, clamped to 0–3.
         if (Game.keys[2]) {
            Game.consumeKey(2);
            if (this.lastLine > 0) {
               --this.lastLine;
            }
         } else if (Game.keys[8]) {
            Game.consumeKey(8);
            if (this.lastLine < 3) {
               ++this.lastLine;
            }
         }

         if (previousLine != this.lastLine) {
            this.updateScrollPosition();
         }
      }

      // On a section change, focus goes to the button for that section only when its condition
      // holds. Otherwise focus stays null.
      if (previousLine != this.lastLine) {
         this.focus = null;
         if (this.lastLine == 2 && GameScreen.gameData.player.bonusPoints > 0 && Player.maxTabs == 0) {
            this.focus = this.rosterButton;
         } else if (this.lastLine == 1 && GameScreen.gameData.player.clanLevel > 0 && Player.maxTabs == 0) {
            this.focus = this.promoteButton;
         } else if (this.lastLine == 3 && (Player.maxTabs == 0 || Player.maxTabs == 1)) {
            this.focus = this.levelUpButton;
         }
      }

      super.refresh();
   }

   private void updateScrollPosition() {
      int target = 0;
      if (this.lastLine >= 0 && this.lastLine < this.rowHeights.length) {
         // Aims to put the section anchor a quarter of the bubble height below the top. For
         // example, with lastLine 2, lineCount 12 and bubbleHeight 160, the target is 8×12 − 40 =
         // 56.
         target = this.rowHeights[this.lastLine] * this.lineCount - super.bubbleHeight / 4;
      }

      // The first section always scrolls to the top and the last to the bottom, overriding the
      // anchor.
      if (this.lastLine == 0) {
         target = 0;
      }

      if (this.lastLine == 3) {
         target = super.scrollBar.maxScroll;
      }

      super.scrollBar.scrollTo(target);
   }

   static {
      Static.regClass(37);
      cinitclone();
   }

   public static void cinitclone() {
   }

   /**
    * Releases both shared fonts. They must be reassigned before another paint.
    */
   public static void clears() {
      labelDrawer = null;
      valueDrawer = null;
   }
}
