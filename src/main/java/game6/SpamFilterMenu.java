/*
 * A menu of message-type checkboxes backed by a static toggle array, plus a static filter,
 * isAllowed, that answers for one message type and sender. layout creates the toggles on first use
 * and places the menu and its apply button; keys and taps flip toggles. The toggles and the warned
 * flag persist across menu instances until clears resets them. saveSettings stores only the last
 * toggle.
 */
package game6;

public final class SpamFilterMenu extends BaseScreen3 {
   /**
    * One entry per message type: 1 when checked, 0 when not. It stays null until layout runs, and
    * while it is null isAllowed returns false.
    */
   private static int[] toggles;
   private int rowHeight;
   /**
    * Set once isAllowed has sent a friend-list request, so the request goes out only once until
    * clears.
    */
   public static boolean warned;
   static {
      Static.regClass(21);
      cinitclone();
   }

   public static void cinitclone() {
      warned = false;
   }

   public final void layout() {
      // The first call (and the first after clears) sets the toggles: the first is off and all
      // the others are on. Later calls keep the user's choices.
      if(toggles == null) {
         toggles = new int[7];

         for(int i = 0; i < toggles.length; ++i) {
            if(i != 0) {
               toggles[i] = 1;
            }
         }
      }

      // The width is fixed at 180, which is below 210, so cellSize always ends up as 20.
      this.width = 180;
      this.pageWidth = this.width;
      this.rowHeight = 24;
      this.cellSize = 26;
      if(this.width < 210) {
         this.cellSize = 20;
      }

      this.height = 190;
      this.left = GameCanvas.halfWidth - this.width / 2;
      this.top = GameCanvas.halfHeight - this.height / 2 + 10;
      if(Game.touchMode) {
         this.scrollPad = 28;
      }

      this.buttons = new ObjectList();
      ActionButton applyButton = new ActionButton(Strings.applyLabel, 15, this);
      if(Game.touchMode) {
         applyButton.setPlacement(this.left + this.width + 3, this.top - 5, Actor3.tabIcon, "");
         super.focus = applyButton;
      } else {
         applyButton = BaseScreen.attachButton(applyButton, 2);
         super.defaultFocus = applyButton;
      }

      this.buttons.add(applyButton);
   }

   public final void draw(PaintContext ctx) {
      Game.beginFrame(ctx);
      int y = this.top + this.rowHeight / 2;
      int x = this.left + 15;
      drawFrame(ctx, GameCanvas.halfWidth - this.panelWidth / 2, this.top - 7, this.panelWidth, this.height, 0);
      ctx.setClip(GameCanvas.halfWidth - this.panelWidth / 2, 0, this.panelWidth, GameCanvas.screenHeight);
      // While select is held, a highlight bar is drawn across the selected row, widened by
      // scrollPad on each side.
      if(Game.isSelectDown()) {
         int highlightY = y - this.rowHeight / 4 - 1;
         int highlightWidth = this.width - 36;
         int rowY = highlightY;
         int highlightX = x + 3;
         PaintContext target = ctx;
         SpamFilterMenu menu = this;
         target.setColor(-2458);
         target.fillRect(highlightX - menu.scrollPad, rowY + super.selectedIndex * menu.rowHeight, highlightWidth + (menu.scrollPad << 1), menu.rowHeight);
      }

      for(int i = 0; i < Strings.spamTypes.length; ++i) {
         int boxX = x + 5;
         Fonts.TextRenderer.drawText(ctx, Strings.spamTypes[i], boxX + 14, y, 0);
         ctx.drawRegion(BaseScreen.checkIcon, 0, 0, 20, 20, 0, boxX, y + 6, 3);
         // Checkbox frame 2 marks a set toggle and frame 1 an unset one.
         if(toggles[i] == 1) {
            BaseScreen.checkBoxes.draw(2, x + 5, y + 5, 0, 3, ctx);
         } else {
            BaseScreen.checkBoxes.draw(1, x + 5, y + 5, 0, 3, ctx);
         }

         y += this.rowHeight;
      }

      drawBackground(ctx);
      Game.beginFrame(ctx);
      if(super.buttons != null) {
         for(int i = 0; i < super.buttons.size(); ++i) {
            ActionButton button;
            (button = (ActionButton)super.buttons.get(i)).render(ctx, button.posX, button.posY);
         }
      }

   }

   /**
    * Keys 1 and 3 move the selection between 0 and toggles.length - 1 without wrapping, and key 5
    * flips the selected toggle. Nothing is passed on to the base handler.
    */
   public final void handleInput() {
      if(Game.isKeyHeld(1)) {
         if(super.selectedIndex > 0) {
            --super.selectedIndex;
         }

         Game.clearKey(1);
      } else if(Game.isKeyHeld(3)) {
         if(super.selectedIndex < toggles.length - 1) {
            ++super.selectedIndex;
         }

         Game.clearKey(3);
      } else if(Game.keyHeld[5]) {
         Game.consumeKey(5);
         if(toggles[super.selectedIndex] == 1) {
            toggles[super.selectedIndex] = 0;
         } else {
            toggles[super.selectedIndex] = 1;
         }
      }

   }

   public final void handleTouch() {
      // Tap rows start 5 pixels below top, each rowHeight tall. The first row hit flips its
      // toggle, shows that type's name, becomes selected and consumes the tap, and the base
      // handler is skipped.
      int y = this.top + 5;
      int x = this.left;

      for(int i = 0; i < toggles.length; ++i) {
         int boxX;
         if(Game.isTapInArea(boxX = x + 5, y, this.width - 25, this.rowHeight)) {
            if(toggles[i] == 1) {
               toggles[i] = 0;
            } else {
               toggles[i] = 1;
            }

            Game.touchPending = false;
            this.showMessage(Strings.spamTypeNames[i]);
            super.selectedIndex = i;
            return;
         }

         y += this.rowHeight;
      }

      super.handleTouch();
   }

   /**
    * Returns false when there are no toggles or the type is out of range. It returns true for
    * every valid type while the first toggle is set. Otherwise, a set toggle returns false and an
    * unset one returns true, except for type 1, which returns false when the sender is in the
    * loaded friend list. With the defaults from layout, {0, 1, 1, ...}, type 2 gives false.
    */
   public static boolean isAllowed(int type, String sender) {
      if(toggles == null) {
         return false;
      } else if(type >= 0 && type < toggles.length) {
         // the first toggle lets every message through
         if(toggles[0] == 1) {
            return true;
         } else if(toggles[type] == 1) {
            return false;
         } else {
            if(type == 1) {
               if(PartyPanel.loaded) {
                  for(int i = 0; i < Player.friendList.size(); ++i) {
                     Buff friend;
                     // The sender must match a friend's name exactly.
                     if((friend = (Buff)Player.friendList.get(i)).name.compareTo(sender) == 0) {
                        return false;
                     }
                  }

                  return true;
               }

               // friend list not loaded yet: request it once
               if(!warned) {
                  Network.getInstance().sendRequest((byte)2, 0);
                  warned = true;
               }

               return true;
            } else if(toggles[type] == 0) {
               return true;
            }

            return false;
         }
      } else {
         return false;
      }
   }

   public static void saveSettings() {
      if(toggles == null) {
         return;
      }

      // Only the last toggle is written, as a single byte.
      MathUtil.saveData("SUB_SPAM", new byte[]{(byte)toggles[toggles.length - 1]});
   }

   /**
    * The next layout then rebuilds the default toggles, and the friend-list request can be sent
    * again.
    */
   public static void clears() {
      toggles = null;
      warned = false;
   }
}
