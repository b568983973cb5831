/*
 * Shows one actor's details in a centered modal panel: a name header, an animated potion icon, HP
 * and MP gauges, a rate line with a small bar, a grid of item slots, a nameplate, status, and
 * close and optional confirm buttons. The constructor sizes the panel from the actor's label width
 * and buff count and works out every slot's screen position once, and paintPanel draws from those
 * values. updateInput (keys) and updateSlots (pointer taps) move selectedSlot and set
 * pendingImage. updateFrame turns pendingImage into a detail popup after a short delay and clamps
 * it to the screen. The static pendingItem is shared by all panels: it decides whether the confirm
 * button exists, and action 2 sends it through Dispatcher and removes it from the current
 * ScrollMenu list.
 */
package game10;

public final class ItemSlotPanel extends MenuScreen3 {
   private Actor2 owner;
   private int buttonWidth = 120;
   /**
    * Counts updateFrame calls while a popup is pending; the popup is shown once this reaches 10.
    */
   private int delayTicks;
   /**
    * One [x, y] top-left screen position per slot, filled once in the constructor and read by
    * painting, hit testing and popup placement.
    */
   private int[][] slotPositions;
   private Item pendingImage;
   private int imageX;
   private int imageY;
   private int bonusWidth;
   /**
    * Extra vertical pixels inserted before the nameplate: label width beyond 52, plus 15 when
    * buffs exist, possibly raised later by bonusWidth.
    */
   private int extraSpace = 0;
   private boolean imageShown = false;
   private boolean initialized = false;
   /**
    * Shared by all instances; a non-null value whose nickname equals the owner's name adds the
    * confirm button, and actions 0, 1 and 2 all leave it null.
    */
   public static Combatant pendingItem;
   private MenuButton overlay;
   /**
    * lastTick and animFrame drive the potion icon animation in paintPanel.
    */
   private int lastTick = 0;
   private int animFrame = 0;

   public ItemSlotPanel(Actor2 owner) {
      this.owner = owner;
      this.overlay = null;
      this.buttons.clear();
      this.baseButton = new MenuButton(Strings.closeLabel, 1, this);
      this.baseButton = this.withIndex(this.baseButton, 2);
      // compareTo returning 0 means the two strings are exactly equal.
      if (pendingItem != null && pendingItem.nickname.compareTo(owner.name) == 0) {
         this.overlay = new MenuButton(Strings.confirmLabel, 2, this);
         this.overlay = this.withIndex(this.overlay, 0);
         this.overlay = this.withIndex(this.overlay, 1);
         this.secondaryButton = this.overlay;
      }

      this.lastButton = this.baseButton;
      this.width = 160;
      this.extraSpace = 0;
      // Example: labelWidth 70 with buffs gives extraSpace 18 + 15 = 33, so height becomes 140 +
      // 33 - 15 = 158.
      if (owner.labelWidth > 52) {
         this.extraSpace += owner.labelWidth - 52;
      }

      if (owner.buffCount > 0) {
         this.extraSpace += 15;
      }

      this.height = 140;
      // The first 15 extra pixels fit inside the base height; only the excess grows the panel.
      if (this.extraSpace > 15) {
         this.height += this.extraSpace - 15;
      }

      this.left = GameCanvas.halfWidth - this.width / 2;
      this.top = GameCanvas.halfHeight - this.height / 2;
      this.slotSize = 27;
      this.slotPositions = new int[ItemGrid.slotCount][];
      // With slotSize 27 and width 160, gridTop is top + 35 and gridLeft is left + 26 - 13 = left
      // + 13.
      int gridTop = this.top + this.slotSize - 7 + 15;
      int gridLeft = this.left + this.width / 6 - this.slotSize / 2;

      // Even slots go in the left column and odd slots in the right column, offset by (53 << 1) +
      // 2 = 108; the row is slot / 2. Slot 3, for example, lands at (left + 121, top + 49). Slots
      // 8 and 9 share row 4, raised by 27 - 6 = 21 px to top + 109, and are pulled 33 px inward:
      // slot 8 to left + 46 and slot 9 to left + 88.
      for(int slot = 0; slot < this.slotPositions.length; ++slot) {
         this.slotPositions[slot] = new int[2];
         if (slot == 8) {
            this.slotPositions[slot][0] = gridLeft + slot % 2 * ((this.width / 3 << 1) + 2) + this.slotSize * 5 / 4;
            this.slotPositions[slot][1] = gridTop - this.slotSize / 2 + slot / 2 * this.slotSize - this.slotSize + this.slotSize / 4;
         } else if (slot == 9) {
            this.slotPositions[slot][0] = gridLeft + slot % 2 * ((this.width / 3 << 1) + 2) - this.slotSize * 5 / 4;
            this.slotPositions[slot][1] = gridTop - this.slotSize / 2 + slot / 2 * this.slotSize - this.slotSize + this.slotSize / 4;
         } else {
            this.slotPositions[slot][0] = gridLeft + slot % 2 * ((this.width / 3 << 1) + 2);
            this.slotPositions[slot][1] = gridTop - this.slotSize / 2 + slot / 2 * this.slotSize;
         }
      }

      // In compact mode the panel opens with no selection and its buttons go into the buttons
      // list. Otherwise the panel grows 10 px and starts with the item of the current selectedSlot
      // pending.
      if (GameState2.compactMode) {
         this.selectedSlot = -1;
         this.baseButton.setBounds(this.left + this.panelWidth / 2 + this.buttonWidth / 2, this.top - 20 + 8, Component.defaultStyle, "");
         this.buttons.add(this.baseButton);
         if (this.overlay != null) {
            this.overlay = this.withIndex(this.overlay, 0);
            this.buttons.add(this.overlay);
         }
      } else {
         this.height += 10;
         this.imageShown = false;
         this.pendingImage = (Item)this.owner.slots.get(this.selectedSlot+"");
      }

      this.rootButton = this.baseButton;
      this.initialized = false;
   }

    public final void handleAction(int action, int value) {
      switch(action) {
      case 0:
         // Action 0 clears the shared item, then falls through to super.handleAction.
         pendingItem = null;
         break;
      case 1:
         GameState2.reset();
         pendingItem = null;
         break;
      // Action 2 sends action code 1 with the item id, clears the shared item and then returns
      // without calling super.handleAction.
      case 2:
         if (pendingItem != null) {
            Dispatcher.getInstance().sendAction((byte)1, (short)pendingItem.id, (byte)0);
            Combatant sent = pendingItem;
            pendingItem = null;
            // Assumes the current screen is a ScrollMenu; any other screen type throws
            // ClassCastException here.
            if (((ScrollMenu)GameState2.screen).itemList != null) {
               for(int i = 0; i < ((ScrollMenu)GameState2.screen).itemList.size(); ++i) {
                  Combatant entry;
                  // Matches by identity and removes only the first match, then stops.
                  if ((entry = (Combatant)((ScrollMenu)GameState2.screen).itemList.get(i)) == sent) {
                     ((ScrollMenu)GameState2.screen).itemList.remove(entry);
                     return;
                  }
               }
            }
         }
         return;
      default:
         break;
      }

      super.handleAction(action, value);
   }

    public final void paintPanel(Painter painter) {
      GameState2.drawFrame(painter);
      int y = this.top + 4;
      int centerX = this.left + this.width / 2;
      // The border reaches 5 px past each side and 32 px above top, so it also encloses the name
      // header drawn above the body.
      this.drawPanelBorder(painter, this.left - 5, this.top - 32, this.panelWidth + 10, this.height + 44, this.panelWidth + 10);
      painter.setColor(-805042);
      painter.fillRoundRect(this.left + this.width / 2 - this.buttonWidth / 2, this.top - 20, this.buttonWidth, 16, 4, 4);
      Assets.drawCenteredText(painter, this.owner.name, this.left + this.panelWidth / 2, this.top - 18, 2, 6, 5);
      painter.setClip(GameCanvas.halfWidth - this.panelWidth / 2, this.top, this.panelWidth, this.height);
      y += 4;
      LoadResult potionIcon;
      // Draws the potion only when the potion, its data entry and its image all exist.
      if (this.owner.potion != null && (potionIcon = PotionData.findById(this.owner.potion.id)) != null && potionIcon.image != null) {
         int iconOffset = -Fonts.TextRenderer.measure(this.owner.potion.label) / 2;
         // A frameCount of -1 marks icon data that is not loaded yet.
         if (potionIcon.frameCount == -1) {
            potionIcon.ensureLoaded();
         }

         int frameDelay;
         if (potionIcon.frameCount <= 1) {
            painter.drawImage(potionIcon.image, this.left + this.width / 2 + iconOffset, y, 3);
         } else {
            // the last frame is held longer than the others
            frameDelay = 3;
            if (this.animFrame >= potionIcon.frameCount - 1) {
               frameDelay = 15;
            }

            // The frame steps after more than 3 ticks, or more than 15 on the last frame. With 4
            // frames, frames 0 to 2 each show for about 4 ticks, frame 3 for about 16, and then it
            // wraps to 0. abs lets the animation continue if tickCount drops below lastTick.
            if (GameMath.abs(GameState2.tickCount - this.lastTick) > frameDelay) {
               ++this.animFrame;
               if (this.animFrame >= potionIcon.frameCount) {
                  this.animFrame = 0;
               }

               this.lastTick = GameState2.tickCount;
            }

            // Frames are square, frameSize on a side, and stacked vertically, so frame n starts at
            // y = n * frameSize.
            painter.drawRegion(potionIcon.image, 0, this.animFrame * potionIcon.frameSize, potionIcon.frameSize, potionIcon.frameSize, 0, this.left + this.width / 2 + iconOffset, y, 3);
         }

         Fonts.TextRenderer.draw(painter, this.owner.potion.label, this.left + this.width / 2 + 9, y - 6, 2);
      }

      y += 15;
      Image frame;
      // Kind 100 selects the alternate frame here and, below, specialRate and baseValue in place
      // of rate and kind.
      if (this.owner.kind == 100) {
         frame = ChatPanel2.altFrame;
      } else {
         frame = ChatPanel2.frame;
      }

      painter.drawImage(frame, centerX - 47 + 7, y, 0);
      ChatPanel2.drawGauge(painter, (byte)1, this.owner.hpValue, this.owner.hpMax, centerX - 47 + 18, y, 0, 9, 66, 0, false, 0, false, ((Actor2)this.owner).frameIndex);
      y += 11;
      ChatPanel2.drawGauge(painter, (byte)2, this.owner.mpValue, this.owner.mpMax, centerX - 47 + 18, y, 0, 9, 66, 0, false, 0, false, 0);
      y += 9;
      int i = 0;
      int barWidth;
      if (this.owner.kind == 100) {
         // Rates are stored in tenths of a percent: specialRate 125 prints "12,5%" and gives a bar
         // of 12 * 70 / 100 = 8 px.
         Fonts.bodyText.draw(painter, this.owner.baseValue + " + " + this.owner.specialRate / 10 + "," + this.owner.specialRate % 10 + "%", centerX - 47 + 20, y, 0);
         y += 10;
         barWidth = this.owner.specialRate / 10 * 70 / 100;
      } else {
         Fonts.bodyText.draw(painter, this.owner.kind + " + " + this.owner.rate / 10 + "," + this.owner.rate % 10 + "%", centerX - 47 + 20, y, 0);
         y += 10;
         barWidth = this.owner.rate / 10 * 70 / 100;
      }

      painter.setColor(-15519213);
      painter.fillRect(centerX - 47 + 18, y, 65, 2);
      if (barWidth > 0) {
         painter.setColor(-13263058);
         painter.fillRect(centerX - 47 + 18, y, barWidth, 2);
      }

      // Four 1 px white ticks at 13 px steps split the 65 px track into five parts.
      for(i = 1; i < 5; ++i) {
         painter.setColor(-1);
         painter.fillRect(centerX - 47 + 18 + i * 13, y, 1, 2);
      }

      // Only slots 0 to 7 get a box; slots 8 and 9 show something only when they hold an item.
      for(i = 0; i < ItemGrid.slotCount; ++i) {
         Item item;
         if (i < 8) {
            Assets.drawFrameBox(painter, this.slotPositions[i][0] - 1, this.slotPositions[i][1] - 1, this.slotSize - 2, this.slotSize - 2, (byte)0, 3);
         }

         if ((item = (Item)this.owner.slots.get(i+"")) != null) {
            item.drawTypeIcon(painter, this.slotPositions[i][0] + this.slotSize / 2 - 1, this.slotPositions[i][1] + this.slotSize / 2 - 1, this.slotSize - 3);
            item.drawWithLevel(painter, this.slotPositions[i][0] + this.slotSize / 2 - 1, this.slotPositions[i][1] + this.slotSize / 2 - 1, this.slotSize, 1);
         }

         // The selected slot gets two nested white outlines.
         if (this.selectedSlot == i) {
            painter.setColor(-1);
            painter.drawRect(this.slotPositions[i][0], this.slotPositions[i][1], this.slotSize - 4, this.slotSize - 4);
            painter.drawRect(this.slotPositions[i][0] + 1, this.slotPositions[i][1] + 1, this.slotSize - 6, this.slotSize - 6);
         }
      }

      this.owner.drawNameplate(painter, y + 26 + this.extraSpace, this.left + this.width / 2);
      y += 50 + this.extraSpace;
      this.owner.drawStatus(painter, this.left + this.width / 2, y, true);
      GameState2.drawFrame(painter);
      if (this.buttons != null) {
         int index = 0;

         for(index = 0; index < this.buttons.size(); ++index) {
            MenuButton button;
            (button = (MenuButton)this.buttons.get(index)).drawAt(painter, button.x, button.y);
         }
      }

      super.drawLayers(painter);
      // Drawn last so the detail popup covers everything else, and only after updateFrame has
      // placed it.
      if (this.imageShown && this.pendingImage != null) {
         Component.drawDetail(painter, (Component)this.pendingImage, (Image2)null, (byte)0, this.imageX, this.imageY, this.pendingImage.panelWidth, this.pendingImage.panelHeight, false, this.owner, 0);
      }

   }

    public final void updateFrame() {
      if (this.pendingImage != null && !this.imageShown) {
         ++this.delayTicks;
         if (this.delayTicks >= 10) {
            this.imageShown = true;
            Item image = this.pendingImage;
            // The popup hangs below the center of the selected slot, so selectedSlot must be a
            // valid index while pendingImage is non-null.
            int anchorX = this.slotPositions[this.selectedSlot][0] + this.slotSize / 2;
            int anchorY = this.slotPositions[this.selectedSlot][1] + this.slotSize;
            int popupX = anchorX;
            Item shown = image;
            ItemSlotPanel panel = this;
            int popupWidth = 100;
            int popupHeight = 40;
            if (shown != null) {
               popupWidth = shown.panelWidth;
               popupHeight = shown.panelHeight;
            }

            // keep the detail popup inside the screen
            panel.imageX = popupX - popupWidth / 2;
            // Example: screenWidth 240, popupWidth 100 and anchorX 220 give 170, then 170 + 100 >
            // 232 moves it to 132. The left check runs second, so the 8 px left margin wins when
            // the popup is too wide.
            if (panel.imageX + popupWidth > GameCanvas.screenWidth - 8) {
               panel.imageX = GameCanvas.screenWidth - popupWidth - 8;
            }

            if (panel.imageX < 8) {
               panel.imageX = 8;
            }

            panel.imageY = anchorY;
            // The bottom limit leaves room for the footer as well as the 8 px margin.
            if (panel.imageY + popupHeight > GameCanvas.screenHeight - GameState2.footerHeight - 8) {
               panel.imageY = GameCanvas.screenHeight - GameState2.footerHeight - popupHeight - 8;
            }

            if (panel.imageY < 8) {
               panel.imageY = 8;
            }
         }
      }

      // Runs once: the first live team-0 player with the owner's name supplies the buff timers,
      // and each timer at or above 0 adds 15 px to bonusWidth.
      if (!this.initialized) {
         this.initialized = true;

         for(int i = 0; i < GameScreen.players.size(); ++i) {
            Actor2 player;
            if ((player = (Actor2)GameScreen.players.get(i)) != null && !player.dead && player.teamId == 0 && player.name.compareTo(this.owner.name) == 0) {
               this.owner.buffTimerA = player.buffTimerA;
               this.owner.buffTimerB = player.buffTimerB;
               if (this.owner.buffTimerA >= 0) {
                  this.bonusWidth += 15;
               }

               if (this.owner.buffTimerB >= 0) {
                  this.bonusWidth += 15;
               }

               if (this.bonusWidth > this.extraSpace) {
                  this.extraSpace = this.bonusWidth;
               }
               // Stops at the first match; on that frame super.updateFrame is not reached.
               return;
            }
         }
      }

      super.updateFrame();
   }

    public final void updateInput() {
      byte moved = 0;
      int previousSlot = this.selectedSlot;
      // With nothing selected, any direction key first selects slot 0 and clears input.
      if (this.selectedSlot == -1 && (GameState2.isPressed(0) || GameState2.isPressed(2) || GameState2.isPressed(1) || GameState2.isPressed(3))) {
         this.selectedSlot = 0;
         moved = 1;
         GameState2.clearInput();
      }

      // Keys 0 and 2 step by one slot, and keys 1 and 3 by a full row of two. Stepping left from
      // slot 0, or right past the last slot, leaves the range, and the range check below then
      // clears the selection.
      if (GameState2.isPressed(0)) {
         --this.selectedSlot;
         moved = 1;
         GameState2.consume(0);
      } else if (GameState2.isPressed(2)) {
         ++this.selectedSlot;
         moved = 1;
         GameState2.consume(2);
      } else if (GameState2.isPressed(1)) {
         if (this.selectedSlot >= 2) {
            this.selectedSlot -= 2;
         }

         moved = 1;
         GameState2.consume(1);
      } else if (GameState2.isPressed(3)) {
         if (this.selectedSlot < ItemGrid.slotCount - 2) {
            this.selectedSlot += 2;
         }

         moved = 1;
         GameState2.consume(3);
      }

      if (moved != 0) {
         // slots 8 and 9 are only selectable when they hold an item
         Item item;
         // An empty slot 8 redirects to 9, and an empty slot 9 to 8. If both are empty the
         // previous selection is restored and the method returns before super.updateInput.
         if (this.selectedSlot == 8) {
            if ((item = (Item)this.owner.slots.get(this.selectedSlot+"")) == null) {
               if ((item = (Item)this.owner.slots.get("9")) == null) {
                  this.selectedSlot = previousSlot;
                  return;
               }

               this.selectedSlot = 9;
            }
         } else if (this.selectedSlot == 9 && (item = (Item)this.owner.slots.get(this.selectedSlot+"")) == null) {
            if ((item = (Item)this.owner.slots.get("8")) == null) {
               this.selectedSlot = previousSlot;
               return;
            }

            this.selectedSlot = 8;
         }

         if (this.selectedSlot >= 0 && this.selectedSlot < ItemGrid.slotCount) {
            // The popup restarts only when the slot actually changed, so a blocked move keeps the
            // current popup.
            if (previousSlot != this.selectedSlot) {
               this.imageShown = false;
               this.pendingImage = (Item)this.owner.slots.get(this.selectedSlot+"");
            }
         } else {
            this.selectedSlot = -1;
            this.imageShown = false;
            this.pendingImage = null;
         }
      }

      super.updateInput();
   }

    public final void updateSlots() {
      int i;
      // Every button gets its input update before the slot tap is handled.
      if (this.buttons != null) {
         for(i = 0; i < this.buttons.size(); ++i) {
            ((MenuButton)this.buttons.get(i)).updateInput();
         }
      }

      // A pending tap is tested against the slots in order, using a hit box shifted 2 px up and
      // left of the drawn slot.
      if (GameState2.pendingSelect) {
         boolean noHit = true;

         for(i = 0; i < ItemGrid.slotCount; ++i) {
            if (i != 8 && i != 9 || (Item)((Actor2)GameScreen.world).slots.get(i+"") != null) {
               if (GameState2.hitTest(this.slotPositions[i][0] - 2, this.slotPositions[i][1] - 2, this.slotSize, this.slotSize)) {
                  noHit = false;
                  // Tapping the already selected slot keeps its popup state.
                  if (i != this.selectedSlot) {
                     this.selectedSlot = i;
                     this.pendingImage = (Item)this.owner.slots.get(this.selectedSlot+"");
                     this.imageShown = false;
                  }

                  GameState2.pendingSelect = false;
                  break;
               }
            } else {
               GameState2.pendingSelect = false;
               break;
            }
         }

         // A tap that hits no tested slot clears the selection and the popup.
         if (noHit) {
            this.pendingImage = null;
            this.imageShown = false;
            this.selectedSlot = -1;
         }
      }

      super.updateSlots();
   }

   public static void clears() {
      pendingItem = null;
   }

   static {
      Static.regClass(14);
      cinitclone();
   }

   /**
    * Resets the shared pending item; the static initializer runs it when the class loads.
    */
   public static void cinitclone() {
      pendingItem = null;
   }
}
