/*
 * Shows a scrollable clan bubble in four stacked sections: info, stats, skills and a wrapped
 * member list. The player moves between sections by key or pointer. update keeps the focused
 * section in lastIndex (0 to 3), scrolls to it through updateScroll and binds one of the three
 * buttons as the active button, and paint highlights that section's frame. onHide tests pointer
 * presses against section rectangles built from drawCount, and handleOption turns chosen options
 * into Dispatcher messages. The static fonts and columnOffsets must be assigned before
 * setMemberNames or paint run.
 */
package game10;

public final class ClanPanel extends ChatBubble {
   public Clan clan;
   public String[] memberNames;
   static Fonts labelFont;
   static Fonts valueFont;
   /**
    * X offset of each row's value from the left edge, indexed by rows 0 to 6 in paint, so it needs
    * at least seven entries.
    */
   int[] columnOffsets;
   /**
    * Created by option 2 and read by option 4, so option 4 needs option 2 to have run first.
    */
   private ChoiceDialog dialog;
   public MenuButton exitButton;
   public MenuButton donateButton;
   public MenuButton upgradeButton;
   /**
    * Skill row highlighted in the skills section; it is also the skill index sent by option 1.
    */
   private int selectedIndex = 0;
   /**
    * Rows after the member header; it sets both the member frame's height and its pointer hit
    * area.
    */
   int extraRows = 2;
   /**
    * Tick of the owner icon's last frame change; frame below is the frame now drawn.
    */
   private int lastTick = 0;
   private int frame = 0;
   /**
    * Scroll target per section index, in rows of drawCount; updateScroll only uses it for sections
    * 1 and 2, because 0 and 3 are pinned to the ends.
    */
   private int[] rowHeights = new int[]{0, 4, 8, 16, 20, 20};

   public ClanPanel(String title, byte style, Clan clan) {
      super(title, (byte)5);
      this.clan = clan;
   }

   public final void handleOption(int option, int arg) {
      switch(option) {
      case 1:
         // Sends message 6 with the selected skill index as its byte argument.
         Dispatcher.getInstance().send((byte)6, "", 1, (byte)this.selectedIndex);
         break;
      case 2:
         this.dialog = new ChoiceDialog();
         // The OK button is built with option 4 and this panel, which matches case 4 below.
         this.dialog.showText(Strings.inputTitle, new MenuButton(Strings.okLabel, 4, this), false, Strings.inputHint);
         MainCanvas.showDialog(this.dialog);
         break;
      case 3:
         Dispatcher.getInstance().send((byte)13, "", 0, (byte)0);
         break;
      case 4:
         String text;
         // Empty input sends nothing, but the dialog is closed either way.
         if ((text = this.dialog.input.getText()).length() > 0) {
            Dispatcher.getInstance().send((byte)5, text, 0, (byte)0);
         }

         MainCanvas.closeDialog();
      }

   }

   public final void setMemberNames(String text, int width) {
      // Wraps the member text into lines no wider than width using valueFont, which must be
      // non-null here; paint draws one line per drawCount.
      this.memberNames = valueFont.wrapText(text, width);
   }

   public final void paint(Painter painter) {
      // Clip covers the bubble, the shadow on both sides and 2 pixels above; the translate shifts
      // all content up by the scroll offset, so the y values below are in unscrolled content
      // space.
      painter.setClip(super.originX - shadowOffset, this.originY - 2, bubbleWidth + (shadowOffset << 1), super.bubbleHeight + 2);
      painter.translate(0, -super.scrollBar.offset);
      int top = this.originY;
      int left = super.originX + 2;
      // A section frame is highlighted when lastIndex names it (0 info, 1 stats, 2 skills, 3
      // members); its height is a count of drawCount rows.
      drawFrame(painter, (byte)3, (byte)-1, 0, drawCount << 2, top, this.lastIndex == 0);
      // The header is one 51x20 strip drawn twice, with transform 0 left of the center and
      // transform 2 right of it; the strip's source y (0, 20 or 40) picks the style.
      painter.drawRegion(Assets.headerImage, 0, 0, 51, 20, 0, super.originX + bubbleWidth / 2 - 51, top + 1, 0);
      painter.drawRegion(Assets.headerImage, 0, 0, 51, 20, 2, super.originX + bubbleWidth / 2, top + 1, 0);
      Fonts.TextRenderer.drawString(painter, Strings.clanInfoTitle, left + bubbleWidth / 2, top + 3, 2);
      int infoY = top + (drawCount + 2);

      LoadResult icon;
      // Rows 0 to 2 are the name, the motto and the owner's icon, each value placed at its
      // columnOffsets entry.
      for(int row = 0; row < 3; ++row) {
         labelFont.drawString(painter, Strings.clanInfoLabels[row], left, infoY, 0);
         if (row == 0) {
            valueFont.drawString(painter, this.clan.name, left + this.columnOffsets[row], infoY, 0);
         } else if (row == 1) {
            valueFont.drawString(painter, this.clan.motto, left + this.columnOffsets[row], infoY, 0);
         } else if (row == 2 && (icon = PotionData.getIcon(this.clan.ownerId)) != null && icon.image != null) {
            // A frameCount of -1 means the icon hasn't been prepared yet.
            if (icon.frameCount == -1) {
               icon.prepare();
            }

            // Frames are stacked vertically, frameSize apart; an icon with one frame or fewer is
            // drawn whole.
            if (icon.frameCount <= 1) {
               painter.drawImage(icon.image, left + this.columnOffsets[row] + 11, infoY + 4, 3);
            } else {
               // the last frame is held longer before the animation restarts
               int delay = 3;
               if (this.frame >= icon.frameCount - 1) {
                  delay = 15;
               }

               // GameMath.abs lets the gap count even when tick is below lastTick. With frameCount
               // 4, frames 0 to 2 advance after more than 3 ticks, and frame 3 waits more than 15
               // before wrapping to 0.
               if (GameMath.abs(MainCanvas.tick - this.lastTick) > delay) {
                  ++this.frame;
                  if (this.frame >= icon.frameCount) {
                     this.frame = 0;
                  }

                  this.lastTick = MainCanvas.tick;
               }

               painter.drawRegion(icon.image, 0, this.frame * icon.frameSize, icon.frameSize, icon.frameSize, 0, left + this.columnOffsets[row] + 11, infoY + 4, 3);
            }
         }

         infoY += drawCount;
      }

      drawFrame(painter, (byte)0, (byte)-1, 0, drawCount * 5, infoY, this.lastIndex == 1);
      painter.drawRegion(Assets.headerImage, 0, 20, 51, 20, 0, super.originX + bubbleWidth / 2 - 51, infoY + 1, 0);
      painter.drawRegion(Assets.headerImage, 0, 20, 51, 20, 2, super.originX + bubbleWidth / 2, infoY + 1, 0);
      Fonts.TextRenderer.drawString(painter, Strings.clanStatsTitle, left + bubbleWidth / 2, infoY + 3, 2);
      int y = infoY + (drawCount + 2);
      // The level-up sprite is loaded once, on first need, and advances one frame every 3 ticks.
      if (this.clan.status > 0 && Player.maxSkillPoints == 0) {
         if (Assets.clanLevelUpSprite == null) {
            Assets.clanLevelUpSprite = ErrorHandler.loadSprite("/interface/clanlevelup.png", 12, 12);
         }

         Assets.clanLevelUpSprite.drawFrame(MainCanvas.tick / 3 % Assets.clanLevelUpSprite.frameCount, left + (bubbleWidth / 5 << 1) - 8, y + 5, 0, 3, painter);
      }

      // The second column starts at two fifths of the width, so bubbleWidth 200 puts it at left +
      // 80. Row 3 shows the level with either the ready text (status 2) or gold/rank; rows 4 to 6
      // pair member count/fame with losses, wins with region, and points with kills.
      for(int row = 3; row < 7; ++row) {
         labelFont.drawString(painter, Strings.clanInfoLabels[row], left, y, 0);
         if (row == 3) {
            if (this.clan.status == 2 && Player.maxSkillPoints == 0) {
               valueFont.drawString(painter, Strings.levelUpReadyText, left + (bubbleWidth / 5 << 1), y, 0);
            } else {
               labelFont.drawString(painter, Strings.goldLabel, left + (bubbleWidth / 5 << 1), y, 0);
               int labelWidth = labelFont.stringWidth(Strings.goldLabel);
               valueFont.drawString(painter, (new StringBuffer(String.valueOf(this.clan.gold))).append("/").append(this.clan.rank).toString(), left + (bubbleWidth / 5 << 1) + labelWidth, y, 0);
            }

            valueFont.drawString(painter, (new StringBuffer()).append(this.clan.level).toString(), left + this.columnOffsets[row], y, 0);
         } else if (row == 4) {
            valueFont.drawString(painter, (new StringBuffer(String.valueOf(this.clan.memberCount))).append("/").append(this.clan.fame).toString(), left + this.columnOffsets[row], y, 0);
            labelFont.drawString(painter, Strings.lossesLabel, left + (bubbleWidth / 5 << 1), y, 0);
            int labelWidth = labelFont.stringWidth(Strings.lossesLabel);
            valueFont.drawString(painter, (new StringBuffer(String.valueOf(this.clan.losses))).toString(), left + (bubbleWidth / 5 << 1) + labelWidth, y, 0);
         } else if (row == 5) {
            labelFont.drawString(painter, Strings.regionLabel, left + (bubbleWidth / 5 << 1), y, 0);
            int labelWidth = labelFont.stringWidth(Strings.regionLabel);
            valueFont.drawString(painter, (new StringBuffer(String.valueOf(this.clan.region))).toString(), left + (bubbleWidth / 5 << 1) + labelWidth, y, 0);
            valueFont.drawString(painter, (new StringBuffer()).append(this.clan.wins).toString(), left + this.columnOffsets[row], y, 0);
         } else if (row == 6) {
            valueFont.drawString(painter, (new StringBuffer(String.valueOf(this.clan.points))).toString(), left + this.columnOffsets[row], y, 0);
            labelFont.drawString(painter, (new StringBuffer(String.valueOf(Strings.killsLabel))).append(": ").toString(), left + (bubbleWidth / 5 << 1), y, 0);
            int labelWidth = labelFont.stringWidth((new StringBuffer(String.valueOf(Strings.killsLabel))).append(": ").toString());
            valueFont.drawString(painter, (new StringBuffer(String.valueOf(this.clan.kills))).toString(), left + (bubbleWidth / 5 << 1) + labelWidth, y, 0);
         }

         y += drawCount;
      }

      drawFrame(painter, (byte)0, (byte)-1, 0, drawCount * (Strings.skillNames.length + 1), y, this.lastIndex == 2);
      painter.drawRegion(Assets.headerImage, 0, 20, 51, 20, 0, super.originX + bubbleWidth / 2 - 51, y + 1, 0);
      painter.drawRegion(Assets.headerImage, 0, 20, 51, 20, 2, super.originX + bubbleWidth / 2, y + 1, 0);
      Fonts.TextRenderer.drawString(painter, Strings.skillsTitle, left + bubbleWidth / 2, y + 3, 2);
      int iconFrame = 0;
      // A positive warCount shows +N at the right edge and switches the point icons to the second
      // 12-pixel frame.
      if (this.clan.warCount > 0) {
         Fonts.accentFont.drawString(painter, (new StringBuffer("+")).append(this.clan.warCount).toString(), left + bubbleWidth - 2, y + 3, 1);
         iconFrame = 1;
      }

      y += drawCount + 2;

      for(int skill = 0; skill < Strings.skillNames.length; ++skill) {
         labelFont.drawString(painter, Strings.skillNames[skill], left + 55, y, 1);
         // Bar length comes from this skill's level measured against the clan's capacity.
         ChatPanel2.drawBar(painter, (byte)103, this.clan.skillLevels[skill], this.clan.capacity, left + 59, y + 1, 0, 10, bubbleWidth - 80, 0, false, 0, false, 0);
         if (Player.maxSkillPoints == 0) {
            painter.drawRegion(Assets.pointIcons, 0, iconFrame * 12, 12, 12, 0, left + bubbleWidth - 10, y + 6, 3);
            // The selected skill blinks while the skills section has focus: frame 0 is drawn over
            // it on 3 of every 10 ticks (remainders 7 to 9).
            if (this.lastIndex == 2 && MainCanvas.tick % 10 > 6 && skill == this.selectedIndex) {
               painter.drawRegion(Assets.pointIcons, 0, 0, 12, 12, 0, left + bubbleWidth - 10, y + 6, 3);
            }
         }

         y += drawCount;
      }

      drawFrame(painter, (byte)1, (byte)-1, 0, drawCount * (this.extraRows + 1), y, this.lastIndex == 3);
      painter.drawRegion(Assets.headerImage, 0, 40, 51, 20, 0, super.originX + bubbleWidth / 2 - 51, y + 1, 0);
      painter.drawRegion(Assets.headerImage, 0, 40, 51, 20, 2, super.originX + bubbleWidth / 2, y + 1, 0);
      // clanInfoLabels needs at least 8 entries; entry 7 titles the member section.
      Fonts.TextRenderer.drawString(painter, Strings.clanInfoLabels[7], left + bubbleWidth / 2, y + 3, 2);
      y += drawCount + 3;
      // Until setMemberNames runs, the member section stays empty.
      if (this.memberNames != null) {
         for(int line = 0; line < this.memberNames.length; ++line) {
            valueFont.drawString(painter, this.memberNames[line], left + 2, y, 0);
            y += drawCount;
         }
      }

      super.paint(painter);
   }

   public final void onShow() {
      super.scrollBar.reset();
   }

   public final void onHide() {
      // The scroll bar handles the pointer first, so the hit tests below use its updated offset.
      super.scrollBar.handlePointer();
      if (MainCanvas.pointerPressed && MainCanvas.pointerInBounds(super.originX, this.originY, bubbleWidth, super.bubbleHeight)) {
         // Section tops are counted in content rows; subtracting the scroll offset and adding
         // originY turns them into screen y. The member section comes after all info labels, all
         // skills and two header rows.
         int lastSectionTop = (Strings.clanInfoLabels.length + 1 + Strings.skillNames.length + 1) * drawCount;
         if (MainCanvas.pointerInRegion(super.originX, lastSectionTop - super.scrollBar.offset + this.originY, bubbleWidth, (this.extraRows + 1) * drawCount) && (Player.maxSkillPoints == 0 || Player.maxSkillPoints == 1)) {
            this.exitButton.activate();
            // Clearing pointerPressed keeps code that reads it later from acting on this press
            // again.
            MainCanvas.pointerPressed = false;
         }

         int statsTop = 4 * drawCount;
         // These checks read GameScreen.world.dialog, not this panel's clan.
         if (MainCanvas.pointerInRegion(super.originX, statsTop - super.scrollBar.offset + this.originY, bubbleWidth, 5 * drawCount) && Player.maxSkillPoints == 0 && GameScreen.world.dialog.status > 0) {
            this.upgradeButton.activate();
            MainCanvas.pointerPressed = false;
         }

         int skillsTop = (Strings.clanInfoLabels.length + 2) * drawCount;
         if (MainCanvas.pointerInRegion(super.originX, skillsTop - super.scrollBar.offset + this.originY, bubbleWidth, Strings.skillNames.length * drawCount) && GameScreen.world.dialog.warCount > 0 && Player.maxSkillPoints == 0) {
            int skill;
            // Row under the pointer, e.g. drawCount 20, section top 200, offset 50 and originY 10
            // give screen top 160, so pointerY 205 maps to skill (205 - 160) / 20 = 2. A tap sends
            // the same message as option 1.
            if ((skill = (MainCanvas.pointerY - (skillsTop - super.scrollBar.offset + this.originY)) / drawCount) >= 0 && skill < Strings.skillNames.length) {
               Dispatcher.getInstance().send((byte)6, "", 1, (byte)skill);
            }

            MainCanvas.pointerPressed = false;
         }
      }

   }

   public final void update() {
      int previousIndex = this.lastIndex;
      // Only with warCount above 0 and maxSkillPoints 0 do keys step through the skills; moving
      // past the first or last skill goes to section 1 or 3 and scrolls at once.
      if (this.lastIndex == 2 && Player.maxSkillPoints == 0 && this.clan.warCount > 0) {
         // inside the skills section the keys move between skills first
         if (MainCanvas.keyStates[2]) {
            MainCanvas.releaseKey(2);
            if (this.selectedIndex > 0) {
               --this.selectedIndex;
            } else {
               --this.lastIndex;
               this.updateScroll();
            }
         } else if (MainCanvas.keyStates[8]) {
            MainCanvas.releaseKey(8);
            if (this.selectedIndex < Strings.skillNames.length - 1) {
               ++this.selectedIndex;
            } else {
               ++this.lastIndex;
               this.updateScroll();
            }
         }
      } else {
         // Otherwise keys move lastIndex within 0 to 3; releaseKey consumes each press, so one
         // press moves one step.
         if (MainCanvas.keyStates[2]) {
            MainCanvas.releaseKey(2);
            if (this.lastIndex > 0) {
               --this.lastIndex;
            }
         } else if (MainCanvas.keyStates[8]) {
            MainCanvas.releaseKey(8);
            if (this.lastIndex < 3) {
               ++this.lastIndex;
            }
         }

         if (previousIndex != this.lastIndex) {
            this.updateScroll();
         }
      }

      // On a section change the active button is cleared, then rebound: donate for skills, upgrade
      // for stats, exit for members, each only when its condition holds.
      if (previousIndex != this.lastIndex) {
         super.activeButton = null;
         ClanPanel panel = this;
         if (this.lastIndex == 2 && GameScreen.world.dialog.warCount > 0 && Player.maxSkillPoints == 0) {
            panel.activeButton = panel.donateButton;
         } else if (panel.lastIndex == 1 && GameScreen.world.dialog.status > 0 && Player.maxSkillPoints == 0) {
            panel.activeButton = panel.upgradeButton;
         } else if (panel.lastIndex == 3 && (Player.maxSkillPoints == 0 || Player.maxSkillPoints == 1)) {
            panel.activeButton = panel.exitButton;
         }
      }

      super.update();
   }

   private void updateScroll() {
      int target = 0;
      if (this.lastIndex >= 0 && this.lastIndex < this.rowHeights.length) {
         // Puts the section start a quarter of the view below the top: row 8 with drawCount 20 and
         // bubbleHeight 160 gives 160 - 40 = 120.
         target = this.rowHeights[this.lastIndex] * drawCount - super.bubbleHeight / 4;
      }

      // Section 0 is pinned to the top and section 3 to the bottom, overriding the table.
      if (this.lastIndex == 0) {
         target = 0;
      }

      if (this.lastIndex == 3) {
         target = super.scrollBar.maxOffset;
      }

      super.scrollBar.scrollTo(target);
   }

   public static void cinitclone() {
   }

   /**
    * After this, labelFont and valueFont must be assigned again before setMemberNames or paint
    * run.
    */
   public static void clears() {
      labelFont = null;
      valueFont = null;
   }

   static {
      Static.regClass(37);
      cinitclone();
   }
}
