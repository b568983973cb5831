/*
 * Shows a two-panel training screen. Mode 0 lists owned item templates with bonuses summed from
 * projectiles and party entries. Mode 1 lists the skills in Player.questSlots with a check marker
 * per row and lets the player spend points on the selected skill. Both panels share one clipped
 * area: the skill panel is drawn one panel-width to the right, and currentOffset slides between
 * them with growing speed. Keys, header taps and row touches switch modes or pick rows, onOption
 * sends training requests over the network, and updateScrolls must run each frame to advance
 * scrolling, the slide and the selection flash.
 */
package game6;

public final class TrainingScreen extends Actor3 {
   private ActionButton toggleButton;
   private ScrollController ownedScroll;
   private ScrollController targetScroll;
   private int savedScroll = 0;
   private Background ownedList = new Background();
   private Background targetList = new Background();
   private int targetOffset;
   private int currentOffset;
   private int animSpeed = 20;
   private int rowHeight;
   private int flashTimer;
   /**
    * Preset training amounts offered as buttons, each trimmed to the available points and to the
    * room left under 80.
    */
   private int[] amounts = new int[]{1, 2, 10};
   /**
    * Guards the skill drawing loop while setCreatures swaps the skill array.
    */
   private static boolean ready;
   static {
      Static.regClass(46);
      initStatics();
   }

   public static void initStatics() {
      ready = true;
   }

   public TrainingScreen(String caption) {
      super.caption = caption;
      this.setupToggle();
      this.ownedScroll = new ScrollController();
      super.columns = 2;
   }

   public final void initLists() {
      // The scroll range is rows times tile size minus the visible height, plus top and bottom
      // padding; 10 rows of 16 pixels in a 120-high panel with padding 8 give 56.
      int contentHeight = ((Monster2)GameScreen.gameData).allInfoPacket.size() * Game.tileSize - this.height + (this.padding << 1);
      this.ownedScroll = new ScrollController(this.x, this.y, this.width, this.height, 0, 0, contentHeight, true);
      this.ownedList.fill(this.x + this.width + this.padding, this.y + this.padding / 2, this.height - (this.padding << 1), -7967666);
      // Restores the last scroll offset of the owned list, which handleInput saves.
      this.ownedScroll.position = this.savedScroll;
      this.ownedScroll.offset = this.savedScroll;
      // Each skill row is four tiles high, and the skill range below adds a header of one and a
      // half tiles.
      this.rowHeight = Game.tileSize << 2;
      contentHeight = Player.questSlots.length * this.rowHeight - this.height + (this.padding << 1) + Game.tileSize * 3 / 2;
      this.targetScroll = new ScrollController(this.x, this.y, this.width, this.height, 0, 0, contentHeight, true);
      this.targetList.fill(this.x + this.width + this.padding, this.y + this.padding / 2, this.height - (this.padding << 1), -7967666);
   }

   public final void onOption(int action, int value) {
      switch(action) {
      case 0:
         // Action 0 comes from the toggle button and only acts on a selected skill whose value is
         // below the cap of 80.
         if (this.selectedIndex >= 0 && this.selectedIndex < Player.questSlots.length && Player.questSlots[this.selectedIndex].col < 80) {
            if (Player.maxTargets > 1) {
               ObjectList buttons = new ObjectList();
               int lastAmount = 0;

               // Duplicate amounts are skipped, and the loop stops at the first preset that
               // reaches the point total; with 5 points and value 78, presets 1 and 2 give +1 and
               // +2, while preset 10 clips to 2 and is dropped.
               for(int i = 0; i < this.amounts.length; ++i) {
                  int amount;
                  if ((amount = this.amounts[i]) > Player.maxTargets) {
                     amount = Player.maxTargets;
                  }

                  if (amount > 80 - Player.questSlots[this.selectedIndex].col) {
                     amount = 80 - Player.questSlots[this.selectedIndex].col;
                  }

                  ActionButton button = new ActionButton((new StringBuffer("+")).append(amount).toString(), 2, amount, this);
                  if (Game.compactMode) {
                     button.style = 3;
                  }

                  if (lastAmount != amount) {
                     lastAmount = amount;
                     buttons.add(button);
                  }

                  if (this.amounts[i] >= Player.maxTargets) {
                     break;
                  }
               }

               // Each button carries action 2 with its amount, so choosing one reaches case 2
               // below.
               Game.openPrompt((new StringBuffer(String.valueOf(Strings.amountPrompt))).append(Strings.skillNames[this.selectedIndex]).append("?").toString(), buttons, true, Strings.trainLabel);
            } else if (Player.maxTargets == 1) {
               Network.getInstance().sendTraining((byte)this.selectedIndex, (short)1);
            } else {
               Game.showMessage(Strings.noPointsMessage);
            }
         }
         break;
      case 1:
         int count = 0;

         try {
            // Case 1 reads the typed count from the active dialog; a negative or unparsable entry
            // becomes 1.
            if ((count = Integer.parseInt(((MenuScreen)Game.activeDialog).inputField.getText())) < 0) {
               count = 1;
            }
         } catch (Exception e) {
            count = 1;
         }

         Network.getInstance().sendTraining((byte)this.selectedIndex, (short)count);
         Game.resetInput();
         break;
      case 2:
         // The value is narrowed to a short for the request.
         Network.getInstance().sendTraining((byte)this.selectedIndex, (short)value);
         Game.resetInput();
      }

   }

   private void setupToggle() {
      this.toggleButton = new ActionButton(Strings.toggleLabel, 0, this);
      this.toggleButton.setPlacement(GameCanvas.halfWidth, GameCanvas.screenHeight - ActionButton.DEFAULT_HEIGHT / 2, null, this.toggleButton.label);
      // In mode 1 on touch devices the toggle button takes focus; in mode 0 focus is cleared; mode
      // 1 without touch leaves focus as it was.
      if (this.mode == 1) {
         if (Game.isTouch()) {
            ((BaseScreen)this).focusWidget = this.toggleButton;
            ((BaseScreen)this).activeWidget = ((BaseScreen)this).focusWidget;
         }
      } else {
         ((BaseScreen)this).focusWidget = null;
         ((BaseScreen)this).activeWidget = null;
      }

   }

   public final void drawScreen(PaintContext ctx) {
      ctx.setColor(-2573687);
      byte arrowFrame = 0;
      // Inside BaseScreen2 mode 1 a rounded pill is drawn left of centre in mode 1 or right of
      // centre in mode 0, with arrow frame 2 or 1; otherwise both labels are drawn plain and frame
      // 0 is used.
      if (BaseScreen2.isMode((byte)1)) {
         if (this.mode == 1) {
            ctx.fillRoundRect(super.viewLeft + 22 + (super.viewWidth - 22) / 2 - super.viewWidth / 4 * 3 / 2, super.viewTop + 7, super.viewWidth / 4 * 3 / 2, 16, 4, 4);
            arrowFrame = 2;
            BaseScreen.drawText(ctx, Strings.trainLabel, super.viewLeft + 22 + (super.viewWidth - 22) / 2 + 15, super.viewTop + 9, 0, (byte)6, (byte)5);
            Fonts.TextRenderer.draw(ctx, Strings.backLabel, super.viewLeft + 22 + (super.viewWidth - 22) / 2 - 15, super.viewTop + 9, 1);
         } else if (this.mode == 0) {
            ctx.fillRoundRect(super.viewLeft + 22 + (super.viewWidth - 22) / 2, super.viewTop + 7, super.viewWidth / 4 * 3 / 2, 16, 4, 4);
            arrowFrame = 1;
            Fonts.TextRenderer.draw(ctx, Strings.trainLabel, super.viewLeft + 22 + (super.viewWidth - 22) / 2 + 15, super.viewTop + 9, 0);
            BaseScreen.drawText(ctx, Strings.backLabel, super.viewLeft + 22 + (super.viewWidth - 22) / 2 - 15, super.viewTop + 9, 1, (byte)6, (byte)5);
         }
      } else {
         Fonts.TextRenderer.draw(ctx, Strings.trainLabel, super.viewLeft + 22 + (super.viewWidth - 22) / 2 + 15, super.viewTop + 9, 0);
         Fonts.TextRenderer.draw(ctx, Strings.backLabel, super.viewLeft + 22 + (super.viewWidth - 22) / 2 - 15, super.viewTop + 9, 1);
      }

      BaseScreen.arrowSheet.drawSprite(arrowFrame, super.viewLeft + 22 + (super.viewWidth - 22) / 2, super.viewTop + 9 + 6, 0, 3, ctx);
      // The points marker blinks, shown 8 ticks out of every 10, while any points remain.
      if (Player.maxTargets > 0 && Game.tick % 10 < 8) {
         ctx.drawImage(InventoryScreen.frameImage, super.viewLeft + 22 + (super.viewWidth - 22) / 2 + 9, super.viewTop + 9, 3);
      }

      Game.drawOverlay(ctx);
      BaseScreen.drawPanel(ctx, this.x, this.y, this.width, this.height - this.padding, (byte)0, 4);
      ctx.setClip(this.x - 1, this.y + 1, this.width + 2, this.height - 1 - this.padding - 1);
      // Content is drawn relative to the panel, then shifted by the slide offset and by the scroll
      // position of the active list.
      ctx.translate(this.x, this.y);
      if (this.mode == 1) {
         ctx.translate(-this.currentOffset, -this.targetScroll.position);
         PaintContext target = ctx;
         TrainingScreen screen = this;
         if (Game.isTouch()) {
            PaintContext highlight = target;
            TrainingScreen self = screen;
            // On touch devices the selected row gets a one-pixel box; rows start one and a half
            // tiles below half the padding and sit in the right-hand panel at x equal to width.
            int baseY = screen.padding / 2 + Game.tileSize * 3 / 2;
            int baseX = self.width;
            highlight.setColor(-330796);
            highlight.fillRect(baseX + self.padding / 2, baseY + self.selectedIndex * self.rowHeight, 1, self.rowHeight);
            highlight.fillRect(baseX + self.width - self.padding / 2 - 1, baseY + self.selectedIndex * self.rowHeight, 1, self.rowHeight);
            highlight.fillRect(baseX + self.padding / 2 + 1, baseY + self.selectedIndex * self.rowHeight - 1, self.width - self.padding - 1, 1);
            highlight.fillRect(baseX + self.padding / 2 + 1, baseY + self.selectedIndex * self.rowHeight + self.rowHeight, self.width - self.padding - 1, 1);
         }

         int textY = screen.padding;
         int textX = screen.width;
         Fonts.bold.draw(target, (new StringBuffer(String.valueOf(Strings.targetsLabel))).append(": ").append(Player.maxTargets).toString(), textX + screen.padding, textY, 0);
         textY += Game.tileSize + Game.tileSize / 2;
         if (ready) {
            for(int i = 0; i < Player.questSlots.length; ++i) {
               Skill skill = Player.questSlots[i];
               String text = (new StringBuffer(String.valueOf(skill.label))).append(": ").append(skill.col).toString();
               Fonts.normal.draw(target, text, textX + screen.padding, textY, 0);
               // A positive row value is shown as +N right after the label text and a space.
               if (skill.row > 0) {
                  int textWidth = Fonts.normal.measure((new StringBuffer(String.valueOf(skill.label))).append(": ").append(skill.col).append(" ").toString());
                  Fonts.title.draw(target, (new StringBuffer("+")).append(skill.row).toString(), textX + screen.padding + textWidth, textY, 0);
               }

               // Each part becomes its own line under the label, spaced one tile minus 2 pixels
               // apart.
               for(int j = 0; j < skill.parts.length; ++j) {
                  String partText = Item.formatSeconds(skill.parts[j]);
                  Fonts.captionFont.draw(target, partText, textX + (screen.padding << 1), textY + (Game.tileSize - 2) * (j + 1), 0);
               }

               if (!Game.busy && !Game.hideUi) {
                  int checkFrame = 0;
                  // Check frame 2 marks a row that cannot be trained (no points, or a value of 80
                  // or more), frame 1 marks the selected row during its touch flash, and frame 0
                  // the rest.
                  if (Player.maxTargets > 0 && Player.questSlots[i].col < 80) {
                     if (screen.flashTimer > 0 && i == screen.selectedIndex) {
                        checkFrame = 1;
                     }
                  } else {
                     checkFrame = 2;
                  }

                  BaseScreen.checkSheet.drawSprite(checkFrame, textX + screen.width - BaseScreen.checkSheet.frameWidth / 2 - (Game.tileSize * 3 - BaseScreen.checkSheet.frameHeight / 2) / 2, textY + Game.tileSize * 3 / 2 - screen.padding / 2, 0, 3, target);
               }

               textY += screen.rowHeight;
            }
         }

         // Base screen drawing and the scroll bar run only in BaseScreen2 mode 1, and the bar only
         // when the list can scroll.
         if (BaseScreen2.isMode((byte)1)) {
            super.drawScreen(target);
            if (screen.targetScroll.maxOffset > 0) {
               screen.targetList.draw(target);
            }
         }

      } else if (this.mode == 0) {
         ctx.translate(-this.currentOffset, -this.ownedScroll.position);
         this.drawOwnedItems(ctx);
      }
   }

   private void drawOwnedItems(PaintContext ctx) {
      for(int i = 0; i < ((Monster2)GameScreen.gameData).allInfoPacket.size(); ++i) {
         SlotEntry entry;
         String text = Item.describeTemplate(entry = (SlotEntry)((Monster2)GameScreen.gameData).allInfoPacket.get(i));
         Fonts.smallFont.draw(ctx, text, this.padding, this.padding + i * Game.tileSize, 0);
         // Bonuses are summed only when there are any projectiles or party entries.
         if (GameScreen.gameData.projectiles.size() > 0 || ((Monster2)GameScreen.gameData).partyInfoPacket.size() > 0) {
            byte templateId = entry.templateId;
            int rowY = this.padding + i * Game.tileSize;
            String label = text;
            PaintContext target = ctx;
            TrainingScreen self = this;
            byte id = templateId;
            int bonus = 0;

            // For each projectile only the first slot with the row's template id counts, and the
            // first matching party entry is added as well.
            for(int j = 0; j < GameScreen.gameData.projectiles.size(); ++j) {
               Projectile projectile;
               if ((projectile = (Projectile)GameScreen.gameData.projectiles.get(j)).slots.size() > 0) {
                  for(int k = 0; k < projectile.slots.size(); ++k) {
                     SlotEntry slot;
                     if ((slot = (SlotEntry)projectile.slots.get(k)).templateId == id) {
                        bonus += slot.amount;
                        break;
                     }
                  }
               }
            }

            for(int j = 0; j < ((Monster2)GameScreen.gameData).partyInfoPacket.size(); ++j) {
               SlotEntry partySlot;
               if ((partySlot = (SlotEntry)((Monster2)GameScreen.gameData).partyInfoPacket.get(j)).templateId == id) {
                  bonus += partySlot.amount;
                  break;
               }
            }

            // A nonzero bonus is drawn after the row text: positive ones with a plus sign in the
            // caption font, negative ones in the hint font.
            if (bonus != 0) {
               int textWidth = Fonts.smallFont.measure(label);
               String bonusText = (new StringBuffer()).append(Item.formatValue(bonus, Item.itemTemplates[id].format)).toString();
               if (bonus > 0) {
                  bonusText = (new StringBuffer("+")).append(Item.formatValue(bonus, Item.itemTemplates[id].format)).toString();
                  Fonts.captionFont.draw(target, bonusText, (self.padding << 1) + textWidth, rowY, 0);
               } else {
                  Fonts.hintFont.draw(target, bonusText, (self.padding << 1) + textWidth, rowY, 0);
               }
            }
         }
      }

      if (BaseScreen2.isMode((byte)1)) {
         super.drawScreen(ctx);
         if (this.ownedScroll.maxOffset > 0) {
            this.ownedList.draw(ctx);
         }
      }

   }

   public final void updateScrolls() {
      if (this.mode == 0) {
         this.ownedScroll.animate();
         this.ownedList.setScroll(this.ownedScroll.position, this.ownedScroll.maxOffset);
      } else if (this.mode == 1) {
         this.targetScroll.animate();
         this.targetList.setScroll(this.targetScroll.position, this.targetScroll.maxOffset);
      }

      // Counts down the 5 frames set by a row touch.
      if (this.flashTimer > 0) {
         --this.flashTimer;
      }

      // The slide speed grows by 10 per frame and the offset is clamped at the target; from 0 to a
      // width of 200 it steps 20, 50, 90, 140, 200. The forward slide runs only in mode 1 and the
      // backward slide only in mode 0.
      if (this.currentOffset < this.targetOffset && this.mode == 1) {
         this.currentOffset += this.animSpeed;
         this.animSpeed += 10;
         if (this.currentOffset > this.targetOffset) {
            this.currentOffset = this.targetOffset;
         }
      }

      if (this.currentOffset > this.targetOffset && this.mode == 0) {
         this.currentOffset -= this.animSpeed;
         this.animSpeed += 10;
         if (this.currentOffset < this.targetOffset) {
            this.currentOffset = this.targetOffset;
         }
      }

   }

   public final void handleInput() {
      boolean moved = false;
      if (this.mode == 0) {
         if (Game.isPressed(1)) {
            Game.consume(1);
            // The up and down keys scroll the owned list by the shared step and remember the
            // offset for initLists.
            this.ownedScroll.setOffset(this.ownedScroll.offset - Actor3.scrollStep);
            this.savedScroll = this.ownedScroll.offset;
         } else if (Game.isPressed(3)) {
            this.ownedScroll.setOffset(this.ownedScroll.offset + Actor3.scrollStep);
            this.savedScroll = this.ownedScroll.offset;
            Game.consume(3);
         } else if (Game.isPressed(0)) {
            // Key 0 in mode 0 leaves the screen through BaseScreen2.setMode.
            BaseScreen2.setMode((byte)0);
            Game.consume(0);
         } else if (Game.isPressed(2)) {
            // Key 2 switches to the skill panel, sliding from 0 to the panel width.
            Game.consume(2);
            this.mode = 1;
            this.targetOffset = this.width;
            this.animSpeed = 20;
            this.currentOffset = 0;
            this.setupToggle();
         }
      } else if (this.mode == 1) {
         if (Game.isPressed(1)) {
            Game.consume(1);
            --this.selectedIndex;
            moved = true;
         } else if (Game.isPressed(3)) {
            Game.consume(3);
            ++this.selectedIndex;
            moved = true;
         } else if (Game.isPressed(0)) {
            // Key 0 in mode 1 returns to the owned panel, sliding back from the width to 0.
            Game.consume(0);
            this.targetOffset = 0;
            this.animSpeed = 20;
            this.currentOffset = this.width;
            this.mode = 0;
            this.setupToggle();
         }

         if (moved) {
            // Selection wraps across the skill rows; on touch devices the list scrolls so the row
            // sits near mid-panel, for example row 2 with 64-pixel rows in a 120-high panel gives
            // offset 132.
            this.selectedIndex = wrapIndex(this.selectedIndex, Player.questSlots.length - 1, true);
            if (Game.isTouch()) {
               this.targetScroll.setOffset((this.selectedIndex + 1) * this.rowHeight - this.height / 2);
            }
         }
      }

      super.handleInput();
      this.refreshFocus();
   }

   public final void handleTouch() {
      // A tap on the header switches tabs the same way the keys do, and clears touchDown so the
      // tap is not handled again below.
      if (Game.wasTapped(super.viewLeft + 22 + (super.viewWidth - 22) / 2 - super.viewWidth / 4 * 3 / 2 - 6, super.viewTop + 7, super.viewWidth / 4 * 3 - 20, 28)) {
         Game.touchDown = false;
         if (this.mode == 0) {
            this.mode = 1;
            this.targetOffset = this.width;
            this.currentOffset = 0;
         } else if (this.mode == 1) {
            this.mode = 0;
            this.targetOffset = 0;
            this.currentOffset = this.width;
         }

         this.animSpeed = 20;
         this.setupToggle();
      }

      if (this.mode == 0) {
         this.ownedScroll.updateVertical();
      } else if (this.mode == 1) {
         this.targetScroll.updateVertical();
         if (Game.touchDown && Game.inRect(this.x, this.y, this.width, this.height)) {
            int row;
            int touchOffset;
            // The touch Y is mapped into list space past the header and the scroll; with y 40,
            // padding 8, tile 16 and scroll 0, a touch at 150 gives offset 78 and row 1.
            if ((touchOffset = Game.touchY - (this.y + this.padding + Game.tileSize * 3 / 2) + this.targetScroll.position) >= 0 && (row = touchOffset / this.rowHeight) < Player.questSlots.length) {
               this.selectedIndex = row;
               this.flashTimer = 5;
               // With points available the toggle button fires, which reaches onOption action 0
               // for the touched row.
               if (Player.maxTargets > 0) {
                  this.toggleButton.activate();
               }
            }

            Game.touchDown = false;
         }
      }

      super.handleTouch();
   }

   public static void setCreatures(Skill[] skills) {
      // Clearing ready around the swap makes drawScreen skip the skill loop meanwhile.
      ready = false;
      Player.questSlots = skills;
      ready = true;
   }

   public final void toggleMode() {
      if (this.mode == 0) {
         this.mode = 1;
      } else {
         this.mode = 0;
      }

      // Whichever mode results, the slide restarts from 0 toward the panel width, and
      // updateScrolls only advances it in mode 1.
      this.targetOffset = this.width;
      this.animSpeed = 20;
      this.currentOffset = 0;
      this.setupToggle();
   }

   public static void clearStatics() {
      // With ready false the skill rows are not drawn until setCreatures runs.
      ready = false;
   }
}
