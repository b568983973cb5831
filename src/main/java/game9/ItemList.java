/*
 * Shows a clan's details from a ClanData record as a scrolling panel of four titled sections:
 * identity rows with an animated flag icon, stats rows, option rows with icons, and wrapped info
 * lines. Keyboard input moves selectedRow between the sections, and selectedIndex inside the
 * option rows, scrolls with updateScroll and points focus at exitButton, joinButton or
 * upgradeButton. Pointer taps are resolved in reset by turning each section's top from content
 * rows into a screen y. performAction sends network requests for the selected option, for the
 * two-step name input dialog and for the action with code 13. labelFont, valueFont, the three
 * buttons and columnOffsets are read here but not assigned in this class, so they must be set
 * before draw, reset or handleInput run.
 */
package game9;

public final class ItemList extends ChatItem
{
   public ClanData player;
   public String[] infoLines;
   public Widget exitButton;
   public Widget joinButton;
   public Widget upgradeButton;
   /**
    * Highlighted option row in section 2, from 0 to optionLabels.length - 1. It is kept when the
    * section is left, and sent as the row by action 1.
    */
   private int selectedIndex = 0;
   /**
    * Created by action 2 and read by action 4, so action 4 needs action 2 to have run first.
    */
   private OptionDialog confirmDialog;
   /**
    * The info section spans maxRow + 1 rows both when drawn and when hit-tested for the exit
    * button; 2 gives 3 rows.
    */
   int maxRow = 2;
   /**
    * Value-column x offset for each row label index; draw reads indices 0 to 6.
    */
   int[] columnOffsets;
   static Fonts labelFont;
   static Fonts valueFont;
   /**
    * Flag icon animation state, kept between draws.
    */
   private int lastFrameTick = 0;
   private int frameIndex = 0;
   // Row at which each section starts, used to scroll the selected section into view
   private int[] rowOffsets = new int[] {0, 4, 8, 16, 20, 20};

   static
   {
      // Registers the class under 37 before calling cinitclone, which is empty.
      Static.regClass(37);
      cinitclone();
   }

   public ItemList(String text, byte scrollDirection, ClanData player)
   {
      super(text, (byte) 5);
      this.player = player;
   }

   /**
    * Action 1 requests option row selectedIndex (code 6, value 1), and action 3 sends code 13.
    * Action 2 opens a text input whose confirm widget calls back here with action 4. Action 4
    * sends the typed text with code 5 only when it is non-empty, and closes the dialog either way.
    * Other modes do nothing.
    */
   public final void performAction(int actionMode, int panelIndex)
   {
      switch (actionMode)
      {
         case 1:
            Network.getInstance().send((byte) 6, "", 1, (byte) this.selectedIndex);
            break;
         case 2:
            this.confirmDialog = new OptionDialog();
            this.confirmDialog.openInput(Texts.inputTitle, new Widget(Texts.inputLabel, 4, this), false, Texts.inputHint);
            GameState.showDialog(this.confirmDialog);
            break;
         case 3:
            Network.getInstance().send((byte) 13, "", 0, (byte) 0);
            break;
         case 4:
            String typedName;
            if ((typedName = this.confirmDialog.inputField.getText()).length() > 0)
            {
               Network.getInstance().send((byte) 5, typedName, 0, (byte) 0);
            }
            GameState.closeDialog();
      }
   }

   public final void setWrappedText(String text, int width)
   {
      // Lines are fitted to width with valueFont, which must already be set; draw prints them one
      // per row in the last section.
      this.infoLines = valueFont.wrapText(text, width);
   }

   public final void draw(Painter painter)
   {
      // The clip extends margin pixels left and right and 2 pixels above the panel. The
      // translation then shifts all content up by the scroll offset, so the y values below are
      // content positions.
      painter.setClip(super.x - super.margin, super.y - 2, super.width + (super.margin << 1), super.height + 2);
      painter.translate(0, -super.scrollBar.offset);
      int y = super.y;
      int x = super.x + 2;
      // The header bubble spans four rows: its title plus the three identity rows. The title plate
      // is a 51x20 region drawn once ending at the centre, and again with transform 2 starting at
      // the centre.
      super.drawBubble(painter, (byte) 3, (byte) -1, 0, super.rowHeight << 2, y, super.selectedRow == 0);
      painter.drawRegion(BaseHandler.buttonSheet, 0, 0, 51, 20, 0, super.x + super.width / 2 - 51, y + 1, 0);
      painter.drawRegion(BaseHandler.buttonSheet, 0, 0, 51, 20, 2, super.x + super.width / 2, y + 1, 0);
      Fonts.titleFont.drawString(painter, Texts.clanTitle, x + super.width / 2, y + 3, 2);
      int rowY = y + (super.rowHeight + 2);

      for (int row = 0; row < 3; ++row)
      {
         labelFont.drawString(painter, Texts.rowLabels[row], x, rowY, 0);
         if (row == 0)
         {
            valueFont.drawString(painter, this.player.name, x + this.columnOffsets[row], rowY, 0);
         }
         else if (row == 1)
         {
            valueFont.drawString(painter, this.player.title, x + this.columnOffsets[row], rowY, 0);
         }
         else if (row == 2)
         {
            ImageRef icon;
            // The flag icon is drawn only when the cache has an image for player.flags; a
            // frameCount of -1 triggers load() first.
            if ((icon = ImageCache.findImage(this.player.flags)) != null && icon.image != null)
            {
               if (icon.frameCount == -1)
               {
                  icon.load();
               }

               if (icon.frameCount <= 1)
               {
                  painter.drawImage(icon.image, x + this.columnOffsets[row] + 11, rowY + 4, 3);
               }
               else
               {
                  // The last frame is held longer than the others
                  int frameDelay = this.frameIndex >= icon.frameCount - 1 ? 15 : 3;
                  // The frame advances once the tick gap exceeds the delay. With 4 frames, frames
                  // 0 to 2 each last at least 4 ticks and frame 3 at least 16, then it wraps to 0.
                  // Frames are stacked vertically, each frameSize pixels square.
                  if (MathUtil.abs(GameState.frameTick - this.lastFrameTick) > frameDelay)
                  {
                     ++this.frameIndex;
                     if (this.frameIndex >= icon.frameCount)
                     {
                        this.frameIndex = 0;
                     }

                     this.lastFrameTick = GameState.frameTick;
                  }

                  painter.drawRegion(icon.image, 0, this.frameIndex * icon.frameSize, icon.frameSize, icon.frameSize, 0, x + this.columnOffsets[row] + 11, rowY + 4, 3);
               }
            }
         }

         rowY += super.rowHeight;
      }

      // The stats bubble spans five rows: the title and rows 3 to 6.
      super.drawBubble(painter, (byte) 0, (byte) -1, 0, super.rowHeight * 5, rowY, super.selectedRow == 1);
      painter.drawRegion(BaseHandler.buttonSheet, 0, 20, 51, 20, 0, super.x + super.width / 2 - 51, rowY + 1, 0);
      painter.drawRegion(BaseHandler.buttonSheet, 0, 20, 51, 20, 2, super.x + super.width / 2, rowY + 1, 0);
      Fonts.titleFont.drawString(painter, Texts.actionsTitle, x + super.width / 2, rowY + 3, 2);
      rowY += super.rowHeight + 2;
      // The level-up marker image is loaded once, on first need, and shows a new frame every 3
      // ticks; it appears only when state is above 0 in play mode 0.
      if (this.player.state > 0 && Player.playMode == 0)
      {
         if (BaseHandler.levelUpImage == null)
         {
            BaseHandler.levelUpImage = ErrorHandler.loadImage("/interface/clanlevelup.png", 12, 12);
         }

         BaseHandler.levelUpImage.drawFrame(GameState.frameTick / 3 % BaseHandler.levelUpImage.frameCount, x + (super.width / 5 << 1) - 8, rowY + 5, 0, 3, painter);
      }

      for (int row = 3; row < 7; ++row)
      {
         labelFont.drawString(painter, Texts.rowLabels[row], x, rowY, 0);
         if (row == 3)
         {
            // The second column starts at two fifths of the width, e.g. 80 pixels into a 200-wide
            // panel. State 2 in play mode 0 replaces the level figures with fullText.
            if (this.player.state == 2 && Player.playMode == 0)
            {
               valueFont.drawString(painter, Texts.fullText, x + (super.width / 5 << 1), rowY, 0);
            }
            else
            {
               labelFont.drawString(painter, Texts.levelLabel, x + (super.width / 5 << 1), rowY, 0);
               int labelWidth = labelFont.stringWidth(Texts.levelLabel);
               valueFont.drawString(painter, new StringBuffer(String.valueOf(this.player.exp)).append("/").append(this.player.maxMembers).toString(), x + (super.width / 5 << 1) + labelWidth, rowY, 0);
            }

            valueFont.drawString(painter, new StringBuffer().append(this.player.rank).toString(), x + this.columnOffsets[row], rowY, 0);
         }
         else if (row == 4)
         {
            valueFont.drawString(painter, new StringBuffer(String.valueOf(this.player.score)).append("/").append(this.player.memberCount).toString(), x + this.columnOffsets[row], rowY, 0);
            labelFont.drawString(painter, Texts.membersLabel, x + (super.width / 5 << 1), rowY, 0);
            int labelWidth = labelFont.stringWidth(Texts.membersLabel);
            valueFont.drawString(painter, new StringBuffer(String.valueOf(this.player.mark)).toString(), x + (super.width / 5 << 1) + labelWidth, rowY, 0);
         }
         else if (row == 5)
         {
            labelFont.drawString(painter, Texts.goldLabel, x + (super.width / 5 << 1), rowY, 0);
            int labelWidth = labelFont.stringWidth(Texts.goldLabel);
            valueFont.drawString(painter, new StringBuffer(String.valueOf(this.player.kind)).toString(), x + (super.width / 5 << 1) + labelWidth, rowY, 0);
            valueFont.drawString(painter, new StringBuffer().append(this.player.gold).toString(), x + this.columnOffsets[row], rowY, 0);
         }
         else if (row == 6)
         {
            valueFont.drawString(painter, new StringBuffer(String.valueOf(this.player.slot)).toString(), x + this.columnOffsets[row], rowY, 0);
            labelFont.drawString(painter, new StringBuffer(String.valueOf(Texts.rankLabel)).append(": ").toString(), x + (super.width / 5 << 1), rowY, 0);
            int labelWidth = labelFont.stringWidth(new StringBuffer(String.valueOf(Texts.rankLabel)).append(": ").toString());
            valueFont.drawString(painter, new StringBuffer(String.valueOf(this.player.pos)).toString(), x + (super.width / 5 << 1) + labelWidth, rowY, 0);
         }

         rowY += super.rowHeight;
      }

      super.drawBubble(painter, (byte) 0, (byte) -1, 0, super.rowHeight * (Texts.optionLabels.length + 1), rowY, super.selectedRow == 2);
      painter.drawRegion(BaseHandler.buttonSheet, 0, 20, 51, 20, 0, super.x + super.width / 2 - 51, rowY + 1, 0);
      painter.drawRegion(BaseHandler.buttonSheet, 0, 20, 51, 20, 2, super.x + super.width / 2, rowY + 1, 0);
      Fonts.titleFont.drawString(painter, Texts.optionsTitle, x + super.width / 2, rowY + 3, 2);
      int arrowFrame = 0;
      // A positive level prints +level at the right edge and switches every option arrow to frame
      // 1.
      if (this.player.level > 0)
      {
         Fonts.accentFont.drawString(painter, new StringBuffer("+").append(this.player.level).toString(), x + super.width - 2, rowY + 3, 1);
         arrowFrame = 1;
      }

      rowY += super.rowHeight + 2;
      for (int row = 0; row < Texts.optionLabels.length; ++row)
      {
         labelFont.drawString(painter, Texts.optionLabels[row], x + 55, rowY, 1);
         Hud.drawIcon(painter, (byte) 103, this.player.slots[row], this.player.maxRows, x + 59, rowY + 1, 0, 10, super.width - 80, 0, false, 0, false, 0);
         if (Player.playMode == 0)
         {
            painter.drawRegion(BaseHandler.arrowIcon, 0, arrowFrame * 12, 12, 12, 0, x + super.width - 10, rowY + 6, 3);
            // The selected option blinks by redrawing arrow frame 0 on ticks whose remainder
            // modulo 10 is 7, 8 or 9, and only while section 2 is selected.
            if (super.selectedRow == 2 && GameState.frameTick % 10 > 6 && row == this.selectedIndex)
            {
               painter.drawRegion(BaseHandler.arrowIcon, 0, 0, 12, 12, 0, x + super.width - 10, rowY + 6, 3);
            }
         }

         rowY += super.rowHeight;
      }

      // The info bubble is titled with rowLabels[7] and is maxRow + 1 rows tall.
      super.drawBubble(painter, (byte) 1, (byte) -1, 0, super.rowHeight * (this.maxRow + 1), rowY, super.selectedRow == 3);
      painter.drawRegion(BaseHandler.buttonSheet, 0, 40, 51, 20, 0, super.x + super.width / 2 - 51, rowY + 1, 0);
      painter.drawRegion(BaseHandler.buttonSheet, 0, 40, 51, 20, 2, super.x + super.width / 2, rowY + 1, 0);
      Fonts.titleFont.drawString(painter, Texts.rowLabels[7], x + super.width / 2, rowY + 3, 2);
      rowY += super.rowHeight + 3;
      // infoLines stays null until setWrappedText runs, and then this section shows only its
      // title.
      if (this.infoLines != null)
      {
         for (int line = 0; line < this.infoLines.length; ++line)
         {
            valueFont.drawString(painter, this.infoLines[line], x + 2, rowY, 0);
            rowY += super.rowHeight;
         }
      }

      super.draw(painter);
   }

   public final void tick()
   {
      super.scrollBar.refresh();
   }

   /**
    * Updates the scroll bar, then handles pointer taps. Each region's top is a content offset in
    * rows, turned into a screen y by subtracting the scroll offset and adding y.
    */
   public final void reset()
   {
      super.scrollBar.update();
      if (GameState.pointerPressed && GameState.pointerInRect(super.x, super.y, super.width, super.height))
      {
         // For example, 8 row labels and 3 option labels put the exit region 13 rows down; it is
         // enabled in play modes 0 and 1.
         int exitTop = (Texts.rowLabels.length + 1 + Texts.optionLabels.length + 1) * super.rowHeight;
         if (GameState.pointerInRow(super.x, exitTop - super.scrollBar.offset + super.y, super.width, (this.maxRow + 1) * super.rowHeight) && (Player.playMode == 0 || Player.playMode == 1))
         {
            this.exitButton.activate();
            // A handled tap clears pointerPressed; the remaining region checks in this call do not
            // test that flag again.
            GameState.pointerPressed = false;
         }

         int upgradeTop = 4 * super.rowHeight;
         // The upgrade and option taps depend on the hero's own clan (GameScreen.hero.clan), not
         // on the displayed player.
         if (GameState.pointerInRow(super.x, upgradeTop - super.scrollBar.offset + super.y, super.width, 5 * super.rowHeight) && Player.playMode == 0 && GameScreen.hero.clan.state > 0)
         {
            this.upgradeButton.activate();
            GameState.pointerPressed = false;
         }

         int optionsTop = (Texts.rowLabels.length + 2) * super.rowHeight;
         if (GameState.pointerInRow(super.x, optionsTop - super.scrollBar.offset + super.y, super.width, Texts.optionLabels.length * super.rowHeight) && GameScreen.hero.clan.level > 0 && Player.playMode == 0)
         {
            int row;
            // The tapped row is the pointer's distance below the options top divided by rowHeight;
            // e.g. 45 pixels with rowHeight 20 gives row 2. The request carries that row, not
            // selectedIndex.
            if ((row = (GameState.pointerY - (optionsTop - super.scrollBar.offset + super.y)) / super.rowHeight) >= 0 && row < Texts.optionLabels.length)
            {
               Network.getInstance().send((byte) 6, "", 1, (byte) row);
            }

            GameState.pointerPressed = false;
         }
      }
   }

   /**
    * Keys 2 and 8 move the selection up and down. Inside section 2, with play mode 0 and a
    * positive level, they first walk selectedIndex, and leave the section only past its first or
    * last option; elsewhere selectedRow is clamped to 0 through 3.
    */
   public final void handleInput()
   {
      int previousRow = super.selectedRow;
      if (super.selectedRow == 2 && Player.playMode == 0 && this.player.level > 0)
      {
         if (GameState.keyDown[2])
         {
            GameState.consumeKey(2);
            if (this.selectedIndex > 0)
            {
               --this.selectedIndex;
            }
            else
            {
               --super.selectedRow;
               this.updateScroll();
            }
         }
         else if (GameState.keyDown[8])
         {
            GameState.consumeKey(8);
            if (this.selectedIndex < Texts.optionLabels.length - 1)
            {
               ++this.selectedIndex;
            }
            else
            {
               ++super.selectedRow;
               this.updateScroll();
            }
         }
      }
      else
      {
         if (GameState.keyDown[2])
         {
            GameState.consumeKey(2);
            if (super.selectedRow > 0)
            {
               --super.selectedRow;
            }
         }
         else if (GameState.keyDown[8])
         {
            GameState.consumeKey(8);
            if (super.selectedRow < 3)
            {
               ++super.selectedRow;
            }
         }

         if (previousRow != super.selectedRow)
         {
            this.updateScroll();
         }
      }

      // On any section change the focus is cleared and reassigned, so a section whose condition
      // fails ends up with no focused button.
      if (previousRow != super.selectedRow)
      {
         super.focus = null;
         if (super.selectedRow == 2 && GameScreen.hero.clan.level > 0 && Player.playMode == 0)
         {
            super.focus = this.joinButton;
         }
         else if (super.selectedRow == 1 && GameScreen.hero.clan.state > 0 && Player.playMode == 0)
         {
            super.focus = this.upgradeButton;
         }
         else if (super.selectedRow == 3 && (Player.playMode == 0 || Player.playMode == 1))
         {
            super.focus = this.exitButton;
         }
      }

      // Runs last so that the base handling sees the newly chosen focus.
      super.handleInput();
   }

   /**
    * Scrolls to rowOffsets[selectedRow] rows down minus a quarter of the height; e.g. section 2
    * with rowHeight 20 and height 160 gives 160 - 40 = 120. Section 0 always scrolls to the top
    * and section 3 to the scroll bar's maximum, and an index outside rowOffsets falls back to 0.
    */
   private void updateScroll()
   {
      int target = 0;
      if (super.selectedRow >= 0 && super.selectedRow < this.rowOffsets.length)
      {
         target = this.rowOffsets[super.selectedRow] * super.rowHeight - super.height / 4;
      }

      if (super.selectedRow == 0)
      {
         target = 0;
      }

      if (super.selectedRow == 3)
      {
         target = super.scrollBar.maxOffset;
      }

      super.scrollBar.scrollTo(target);
   }

   public static void cinitclone()
   {
   }

   /**
    * Drops both shared fonts; draw and setWrappedText need them set again before use.
    */
   public static void clears()
   {
      labelFont = null;
      valueFont = null;
   }
}
