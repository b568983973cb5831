/*
 * Draws a scrolling clan profile panel with four stacked sections: profile, stats, bonuses, and a
 * wrapped description. lastIndex (0–3) records which section is highlighted, and selectedIndex
 * records the chosen bonus row. onResize moves both with the up and down keys and then scrolls
 * through updateScroll. reset turns taps inside the section areas into button fires or network
 * requests. handleAction runs the actions behind the buttons, including a rename dialog whose
 * confirm button calls back into it.
 */
package game.ui;

public final class ClanPanel extends ChatEntry {
   /**
    * These static fonts are dropped by clears() and must be set again before render or
    * setDescription is used.
    */
   static Fonts labelFont;
   static Fonts valueFont;
   public Button closeButton;
   public Button levelUpButton;
   public Button bonusButton;
   public ItemInfo profile;
   public String[] wrappedLines;
   private int selectedIndex = 0;
   /**
    * Number of description rows the last bubble reserves; that bubble and its tap area are
    * (rowCount + 1) rows tall.
    */
   int rowCount = 2;
   /**
    * Frame counter value at the emblem's last frame change, compared against
    * GameState.frameCounter to pace the animation.
    */
   private int lastBlinkTick = 0;
   private int blinkFrame = 0;
   private ChoiceMenu dialog;
   /**
    * Horizontal offset of the value column for each row index; render reads entries 0 to 6.
    */
   int[] offsets;
   /**
    * Row position of each section, indexed by lastIndex and used by updateScroll. Entries 0 and 3
    * are overridden there, and entries past 3 are never reached by navigation.
    */
   private int[] rowOffsets = new int[]{0, 4, 8, 16, 20, 20};

   static {
      Static.regClass(37);
      cinitclone();
   }

   /**
    * The kind argument is ignored; the base class always receives 5.
    */
   public ClanPanel(String title, byte kind, ItemInfo profile) {
      super(title, (byte)5);
      this.profile = profile;
   }

   /**
    * Id 1 sends request 6 with selectedIndex as a byte, and id 3 sends request 13. Id 2 opens a
    * rename dialog whose confirm button calls back with id 4, so id 4 needs the dialog created by
    * id 2. It sends request 5 only for non-empty text but pops the dialog screen either way.
    */
   public final void handleAction(int id, int value) {
      switch(id) {
      case 1:
         Network2.getInstance().send((byte)6, "", 1, (byte)this.selectedIndex);
         break;
      case 2:
         this.dialog = new ChoiceMenu();
         this.dialog.initSingle(Strings.renameTitle, new Button(Strings.confirmLabel, 4, this), false, Strings.renamePrompt);
         GameState.showScreen(this.dialog);
         break;
      case 3:
         Network2.getInstance().send((byte)13, "", 0, (byte)0);
         break;
      case 4:
         String text = this.dialog.input.getText();
         if (text.length() > 0) {
            Network2.getInstance().send((byte)5, text, 0, (byte)0);
         }

         GameState.popScreen();
      }

   }

   /**
    * Wraps the text to width with valueFont. The resulting lines are drawn in the last section and
    * are not limited to rowCount.
    */
   public final void setDescription(String text, int width) {
      this.wrappedLines = valueFont.wrap(text, width);
   }

   public final void render(ScreenCanvas canvas) {
      // The clip is widened by shadowOffset on both sides and starts 2 pixels higher, so bubble
      // shadows and borders are not cut off. The translate by -scrollY makes every later y value
      // scroll with the bar.
      canvas.setClipRect(this.x - shadowOffset, this.y - 2, this.width + (shadowOffset << 1), this.height + 2);
      canvas.translate(0, -this.scrollBar.scrollY);
      int top = this.y;
      int left = this.x + 2;
      // The profile bubble is four rows tall (maxWidth << 2): one header row plus three data rows.
      // Each bubble is highlighted when lastIndex equals its section number.
      this.drawBubble(canvas, (byte)3, (byte)-1, 0, this.maxWidth << 2, top, this.lastIndex == 0);
      // The same 51×20 frame region is drawn once ending at the center and once starting at the
      // center, the second with transform 2, forming a header frame centered in the panel.
      canvas.drawImageRegion(BasePacketHandler.panelFrame, 0, 0, 51, 20, 0, this.x + this.width / 2 - 51, top + 1, 0);
      canvas.drawImageRegion(BasePacketHandler.panelFrame, 0, 0, 51, 20, 2, this.x + this.width / 2, top + 1, 0);
      Fonts.titleFont.drawText(canvas, Strings.profileHeader, left + this.width / 2, top + 3, 2);
      int rowY = top + (this.maxWidth + 2);

      int row;
      for(row = 0; row < 3; ++row) {
         labelFont.drawText(canvas, Strings.sectionLabels[row], left, rowY, 0);
         if (row == 0) {
            valueFont.drawText(canvas, this.profile.clanName, left + this.offsets[row], rowY, 0);
         } else if (row == 1) {
            valueFont.drawText(canvas, this.profile.leaderName, left + this.offsets[row], rowY, 0);
         } else if (row == 2) {
            ImageHolder icon;
            if ((icon = PotionData.findIcon(this.profile.emblemItemId)) != null && icon.image != null) {
               // An icon whose frameCount is -1 is loaded here before its frames are read.
               if (icon.frameCount == -1) {
                  icon.load();
               }

               if (icon.frameCount <= 1) {
                  canvas.drawImage(icon.image, left + this.offsets[row] + 11, rowY + 4, 3);
               } else {
                  // the last frame is held longer before the animation restarts
                  int delay;
                  if (this.blinkFrame >= icon.frameCount - 1) {
                     delay = 15;
                  } else {
                     delay = 3;
                  }

                  // The frame advances once more than delay frames have passed since the last
                  // change; abs also triggers an advance if the counter goes backwards. Example:
                  // delay 3 and lastBlinkTick 100 advance at frameCounter 104, and after the last
                  // frame the index wraps to 0.
                  if (MathUtil.abs(GameState.frameCounter - this.lastBlinkTick) > delay) {
                     ++this.blinkFrame;
                     if (this.blinkFrame >= icon.frameCount) {
                        this.blinkFrame = 0;
                     }

                     this.lastBlinkTick = GameState.frameCounter;
                  }

                  // Frames are square and stacked vertically, so frame n starts at y = n ×
                  // frameSize.
                  canvas.drawImageRegion(icon.image, 0, this.blinkFrame * icon.frameSize, icon.frameSize, icon.frameSize, 0, left + this.offsets[row] + 11, rowY + 4, 3);
               }
            }
         }

         rowY += this.maxWidth;
      }

      // The stats bubble spans five rows: a header plus rows 3 to 6.
      this.drawBubble(canvas, (byte)0, (byte)-1, 0, this.maxWidth * 5, rowY, this.lastIndex == 1);
      canvas.drawImageRegion(BasePacketHandler.panelFrame, 0, 20, 51, 20, 0, this.x + this.width / 2 - 51, rowY + 1, 0);
      canvas.drawImageRegion(BasePacketHandler.panelFrame, 0, 20, 51, 20, 2, this.x + this.width / 2, rowY + 1, 0);
      Fonts.titleFont.drawText(canvas, Strings.statsHeader, left + this.width / 2, rowY + 3, 2);
      rowY += this.maxWidth + 2;
      // The level-up icon is loaded on first use and cycles one frame every 3 ticks (frameCounter
      // / 3 modulo frameCount).
      if (this.profile.levelUpPoints > 0 && Player.clanState == 0) {
         if (BasePacketHandler.levelUpIcon == null) {
            BasePacketHandler.levelUpIcon = ErrorHandler.loadImage("/interface/clanlevelup.png", 12, 12);
         }

         BasePacketHandler.levelUpIcon.drawFrame(GameState.frameCounter / 3 % BasePacketHandler.levelUpIcon.frameCount, left + (this.width / 5 << 1) - 8, rowY + 5, 0, 3, canvas);
      }

      for(row = 3; row < 7; ++row) {
         labelFont.drawText(canvas, Strings.sectionLabels[row], left, rowY, 0);
         int labelWidth;
         if (row == 3) {
            // The second column starts at left + 2 × (width / 5); for width 200 that is left + 80.
            // With levelUpPoints equal to 2, the member count is replaced by the memberFull text.
            if (this.profile.levelUpPoints == 2 && Player.clanState == 0) {
               valueFont.drawText(canvas, Strings.memberFull, left + (this.width / 5 << 1), rowY, 0);
            } else {
               labelFont.drawText(canvas, Strings.memberLabel, left + (this.width / 5 << 1), rowY, 0);
               labelWidth = labelFont.stringWidth(Strings.memberLabel);
               valueFont.drawText(canvas, (new StringBuffer(String.valueOf(this.profile.memberCount))).append("/").append(this.profile.memberLimit).toString(), left + (this.width / 5 << 1) + labelWidth, rowY, 0);
            }

            valueFont.drawText(canvas, (new StringBuffer()).append(this.profile.guildRank).toString(), left + this.offsets[row], rowY, 0);
         } else if (row == 4) {
            valueFont.drawText(canvas, (new StringBuffer(String.valueOf(this.profile.contribution))).append("/").append(this.profile.contributionMax).toString(), left + this.offsets[row], rowY, 0);
            labelFont.drawText(canvas, Strings.contributionLabel, left + (this.width / 5 << 1), rowY, 0);
            labelWidth = labelFont.stringWidth(Strings.contributionLabel);
            valueFont.drawText(canvas, (new StringBuffer(String.valueOf(this.profile.contributionRank))).toString(), left + (this.width / 5 << 1) + labelWidth, rowY, 0);
         } else if (row == 5) {
            labelFont.drawText(canvas, Strings.rewardLabel, left + (this.width / 5 << 1), rowY, 0);
            labelWidth = labelFont.stringWidth(Strings.rewardLabel);
            valueFont.drawText(canvas, (new StringBuffer(String.valueOf(this.profile.rewardPoints))).toString(), left + (this.width / 5 << 1) + labelWidth, rowY, 0);
            valueFont.drawText(canvas, (new StringBuffer()).append(this.profile.rewardBonus).toString(), left + this.offsets[row], rowY, 0);
         } else if (row == 6) {
            valueFont.drawText(canvas, (new StringBuffer(String.valueOf(this.profile.rankNumber))).toString(), left + this.offsets[row], rowY, 0);
            labelFont.drawText(canvas, (new StringBuffer(String.valueOf(Strings.rankLabel))).append(": ").toString(), left + (this.width / 5 << 1), rowY, 0);
            labelWidth = labelFont.stringWidth((new StringBuffer(String.valueOf(Strings.rankLabel))).append(": ").toString());
            valueFont.drawText(canvas, (new StringBuffer(String.valueOf(this.profile.rankPoints))).toString(), left + (this.width / 5 << 1) + labelWidth, rowY, 0);
         }

         rowY += this.maxWidth;
      }

      // The bonus bubble is one header row plus one row per bonus label.
      this.drawBubble(canvas, (byte)0, (byte)-1, 0, this.maxWidth * (Strings.bonusLabels.length + 1), rowY, this.lastIndex == 2);
      canvas.drawImageRegion(BasePacketHandler.panelFrame, 0, 20, 51, 20, 0, this.x + this.width / 2 - 51, rowY + 1, 0);
      canvas.drawImageRegion(BasePacketHandler.panelFrame, 0, 20, 51, 20, 2, this.x + this.width / 2, rowY + 1, 0);
      Fonts.titleFont.drawText(canvas, Strings.bonusHeader, left + this.width / 2, rowY + 3, 2);
      boolean hasBonus = false;
      if (this.profile.bonusPoints > 0) {
         Fonts.numberFont.drawText(canvas, (new StringBuffer("+")).append(this.profile.bonusPoints).toString(), left + this.width - 2, rowY + 3, 1);
         hasBonus = true;
      }

      rowY += this.maxWidth + 2;

      for(int index = 0; index < Strings.bonusLabels.length; ++index) {
         labelFont.drawText(canvas, Strings.bonusLabels[index], left + 55, rowY, 1);
         ChatBox.drawIcon(canvas, (byte)103, this.profile.bonusIcons[index], this.profile.bonusIconSet, left + 59, rowY + 1, 0, 10, this.width - 80, 0, false, 0, false, 0);
         if (Player.clanState == 0) {
            // Row 12 of the check sheet is drawn while bonus points remain, otherwise row 0. When
            // this section is focused, the selected row is overdrawn with row 0 whenever
            // frameCounter % 10 is 7–9, which makes it blink.
            canvas.drawImageRegion(BasePacketHandler.checkIcon, 0, hasBonus ? 12 : 0, 12, 12, 0, left + this.width - 10, rowY + 6, 3);
            if (this.lastIndex == 2 && GameState.frameCounter % 10 > 6 && index == this.selectedIndex) {
               canvas.drawImageRegion(BasePacketHandler.checkIcon, 0, 0, 12, 12, 0, left + this.width - 10, rowY + 6, 3);
            }
         }

         rowY += this.maxWidth;
      }

      // The description bubble's height comes from rowCount, not from how many wrapped lines
      // exist.
      this.drawBubble(canvas, (byte)1, (byte)-1, 0, this.maxWidth * (this.rowCount + 1), rowY, this.lastIndex == 3);
      canvas.drawImageRegion(BasePacketHandler.panelFrame, 0, 40, 51, 20, 0, this.x + this.width / 2 - 51, rowY + 1, 0);
      canvas.drawImageRegion(BasePacketHandler.panelFrame, 0, 40, 51, 20, 2, this.x + this.width / 2, rowY + 1, 0);
      Fonts.titleFont.drawText(canvas, Strings.sectionLabels[7], left + this.width / 2, rowY + 3, 2);
      rowY += this.maxWidth + 3;
      if (this.wrappedLines != null) {
         for(int index = 0; index < this.wrappedLines.length; ++index) {
            valueFont.drawText(canvas, this.wrappedLines[index], left + 2, rowY, 0);
            rowY += this.maxWidth;
         }
      }

      // The base class draws after the panel content, so whatever it renders sits on top.
      super.render(canvas);
   }

   public final void tick() {
      this.scrollBar.update();
   }

   /**
    * Tap areas are computed in content coordinates minus scrollY plus y, matching the translation
    * in render. The first area covers the description section, the second the stats rows starting
    * at row 4, and the third the bonus list.
    */
   public final void reset() {
      this.scrollBar.tick();
      if (GameState.pointerDown && GameState.pointerInside(this.x, this.y, this.width, this.height)) {
         int bonusTop;
         // The description area starts below sectionLabels, the bonus header and bonus rows, plus
         // two header rows: (sectionLabels.length + 1 + bonusLabels.length + 1) × maxWidth.
         if (GameState.tapped(this.x, (Strings.sectionLabels.length + 1 + Strings.bonusLabels.length + 1) * this.maxWidth - this.scrollBar.scrollY + this.y, this.width, (this.rowCount + 1) * this.maxWidth) && (Player.clanState == 0 || Player.clanState == 1)) {
            this.closeButton.fire();
            GameState.pointerDown = false;
         }

         // These checks read GameScreen.gameState.profile rather than this panel's profile field.
         if (GameState.tapped(this.x, 4 * this.maxWidth - this.scrollBar.scrollY + this.y, this.width, 5 * this.maxWidth) && Player.clanState == 0 && GameScreen.gameState.profile.levelUpPoints > 0) {
            this.bonusButton.fire();
            GameState.pointerDown = false;
         }

         bonusTop = (Strings.sectionLabels.length + 2) * this.maxWidth;
         if (GameState.tapped(this.x, bonusTop - this.scrollBar.scrollY + this.y, this.width, Strings.bonusLabels.length * this.maxWidth) && GameScreen.gameState.profile.bonusPoints > 0 && Player.clanState == 0) {
            int tappedRow;
            // The row is the pointer's distance below the list top divided by the row height. For
            // example, 40 pixels down with maxWidth 16 gives row 2, which is sent as the byte of
            // request 6.
            if ((tappedRow = (GameState.pointerY - (bonusTop - this.scrollBar.scrollY + this.y)) / this.maxWidth) >= 0 && tappedRow < Strings.bonusLabels.length) {
               Network2.getInstance().send((byte)6, "", 1, (byte)tappedRow);
            }

            GameState.pointerDown = false;
         }
      }

   }

   /**
    * Keys 2 and 8 move up and down and are consumed so they act once. While the bonus section is
    * focused and points remain, they first move selectedIndex and leave the section only past the
    * first or last bonus row. Otherwise they step lastIndex within 0 to 3.
    */
   public final void onResize() {
      int previousIndex = this.lastIndex;
      if (this.lastIndex == 2 && Player.clanState == 0 && this.profile.bonusPoints > 0) {
         if (GameState.keys[2]) {
            GameState.consumeKey(2);
            if (this.selectedIndex > 0) {
               --this.selectedIndex;
            } else {
               --this.lastIndex;
               this.updateScroll();
            }
         } else if (GameState.keys[8]) {
            GameState.consumeKey(8);
            if (this.selectedIndex < Strings.bonusLabels.length - 1) {
               ++this.selectedIndex;
            } else {
               ++this.lastIndex;
               this.updateScroll();
            }
         }
      } else {
         if (GameState.keys[2]) {
            GameState.consumeKey(2);
            if (this.lastIndex > 0) {
               --this.lastIndex;
            }
         } else if (GameState.keys[8]) {
            GameState.consumeKey(8);
            if (this.lastIndex < 3) {
               ++this.lastIndex;
            }
         }

         if (previousIndex != this.lastIndex) {
            this.updateScroll();
         }
      }

      // When the section changes, focus is cleared and then given to the button for the new
      // section: section 2 gets levelUpButton, section 1 gets bonusButton and section 3 gets
      // closeButton, each only under the same conditions as its tap area.
      if (previousIndex != this.lastIndex) {
         this.focusedButton = null;
         ClanPanel panel = this;
         if (this.lastIndex == 2 && GameScreen.gameState.profile.bonusPoints > 0 && Player.clanState == 0) {
            panel.focusedButton = panel.levelUpButton;
         } else if (panel.lastIndex == 1 && GameScreen.gameState.profile.levelUpPoints > 0 && Player.clanState == 0) {
            panel.focusedButton = panel.bonusButton;
         } else if (panel.lastIndex == 3 && (Player.clanState == 0 || Player.clanState == 1)) {
            panel.focusedButton = panel.closeButton;
         }
      }

      super.onResize();
   }

   /**
    * Scrolls so the focused section's row sits a quarter screen from the top. For example,
    * lastIndex 2, maxWidth 16 and height 160 give 8 × 16 − 40 = 88. Section 0 always goes to the
    * top and section 3 to the scroll bar's end offset.
    */
   private void updateScroll() {
      int target = 0;
      if (this.lastIndex >= 0 && this.lastIndex < this.rowOffsets.length) {
         target = this.rowOffsets[this.lastIndex] * this.maxWidth - this.height / 4;
      }

      if (this.lastIndex == 0) {
         target = 0;
      }

      if (this.lastIndex == 3) {
         target = this.scrollBar.endOffset;
      }

      this.scrollBar.scrollTo(target);
   }

   public static void cinitclone() {
   }

   /**
    * After this call, both fonts must be reassigned before the panel is drawn again.
    */
   public static void clears() {
      labelFont = null;
      valueFont = null;
   }
}
