/*
 * Keeps seven static on/off flags that filter entries, lets the user toggle them by key or by tap
 * on a centred panel, and answers filter queries through isEnabled. buildItems creates the flags
 * only once, so choices survive later builds until clears resets them; it also lays out the panel
 * and a help button whose placement depends on touch mode. draw paints one checkbox row per entry
 * of Strings.filterNames while reading enabledFlags at the same index, so the two arrays are
 * expected to line up. saveFlags persists only the last flag.
 */
package game3;

public final class FilterOptionsMenu extends Screen {
   /**
    * A value of 1 means checked; the array is static, so every instance and isEnabled share it.
    */
   private static int[] enabledFlags;
   private int rowHeight;
   /**
    * Makes the sendOption request in isEnabled go out once until cinitclone or clears resets it.
    */
   public static boolean warned;




   public final void buildItems() {
      // Every flag starts at 1 except flag 0; a later build keeps the user's choices.
      if (enabledFlags == null) {
         enabledFlags = new int[7];

         for(int i = 0; i < enabledFlags.length; ++i) {
            if (i != 0) {
               enabledFlags[i] = 1;
            }
         }
      }

      this.panelWidth = 180;
      this.contentWidth = this.panelWidth;
      this.rowHeight = 24;
      this.cellSize = 26;
      // With panelWidth fixed at 180 this branch always applies, leaving cellSize at 20.
      if (this.panelWidth < 210) {
         this.cellSize = 20;
      }

      this.panelHeight = 190;
      this.panelX = GameView.halfWidth - this.panelWidth / 2;
      // Centred on the view, then shifted 10 pixels down.
      this.panelY = GameView.halfHeight - this.panelHeight / 2 + 10;
      if (Game.touchMode) {
         this.highlightPad = 28;
      }

      this.buttons = new ObjectList();
      ButtonWidget button = new ButtonWidget(Strings.helpLabel, 15, this);
      // In touch mode the help button becomes an icon with empty text just past the panel's
      // top-right corner and takes second focus; otherwise Widget.layoutButton places it and it
      // takes default focus.
      if (Game.touchMode) {
         button.setPositionAndText(this.panelX + this.panelWidth + 3, this.panelY - 5, BasePanel.helpIcon, "");
         this.secondFocus = button;
      } else {
         button = Widget.layoutButton(button, 2);
         this.defaultFocus = button;
      }

      this.buttons.add(button);
   }




   public final void draw(Graphics2 g) {
      Game.drawHud(g);
      int y = this.panelY + this.rowHeight / 2;
      int x = this.panelX + 15;
      this.drawPanel(g, GameView.halfWidth - this.frameWidth / 2, this.panelY - 7, this.frameWidth, this.panelHeight, 0);
      g.setClip(GameView.halfWidth - this.frameWidth / 2, 0, this.frameWidth, GameView.viewHeight);
      // The cursor highlight is drawn only while select is held and extends highlightPad beyond
      // both sides. Example: panelWidth 180 gives a width of 144, and 144 + 56 = 200 in touch
      // mode.
      if (Game.isSelectPressed()) {
         int highlightY = y - this.rowHeight / 4 - 1;
         int highlightWidth = this.panelWidth - 36;
         int highlightX = x + 3;
         g.setColor(-2458);
         g.fillRect(highlightX - this.highlightPad, highlightY + this.cursor * this.rowHeight, highlightWidth + (this.highlightPad << 1), this.rowHeight);
      }

      for(int i = 0; i < Strings.filterNames.length; ++i) {
         int boxX = x + 5;
         Fonts.TextRenderer.drawText(g, Strings.filterNames[i], boxX + 14, y, 0);
         g.drawRegion(Widget.listFrame, 0, 0, 20, 20, 0, boxX, y + 6, 3);
         // A set flag draws frame 2 of the check sprites; anything else draws frame 1.
         if (enabledFlags[i] == 1) {
            Widget.checkSprites.draw(2, x + 5, y + 5, 0, 3, g);
         } else {
            Widget.checkSprites.draw(1, x + 5, y + 5, 0, 3, g);
         }

         y += this.rowHeight;
      }

      this.drawHeader(g);
      Game.drawHud(g);
      if (this.buttons != null) {
         for(int i = 0; i < this.buttons.size(); ++i) {
            ButtonWidget button;
            (button = (ButtonWidget)this.buttons.get(i)).draw(g, button.x, button.y);
         }
      }

   }

   public final void handleInput() {
      // The cursor stops at 0 and at the last flag instead of wrapping.
      if (Game.isKeyPressed(1)) {
         if (this.cursor > 0) {
            --this.cursor;
         }

         Game.consumeKey(1);
      } else if (Game.isKeyPressed(3)) {
         if (this.cursor < enabledFlags.length - 1) {
            ++this.cursor;
         }

         Game.consumeKey(3);
      } else if (Game.keyPressed[5]) {
         // The action is consumed before the flag under the cursor is flipped.
         Game.consumeAction(5);
         if (enabledFlags[this.cursor] == 1) {
            enabledFlags[this.cursor] = 0;
         } else {
            enabledFlags[this.cursor] = 1;
         }
      }

   }

   public final void updateChildren() {
      int rowY = this.panelY + 5;
      int left = this.panelX;

      // Row i's hit box starts at panelY + 5 + 24i. Example: a tap at panelY + 60 falls in row 2
      // (53 to 76), which is toggled, gets its hint and the cursor; the early return skips
      // super.updateChildren for that tap.
      for(int i = 0; i < enabledFlags.length; ++i) {
         int boxX;
         if (Game.isTapInside(boxX = left + 5, rowY, this.panelWidth - 25, this.rowHeight)) {
            if (enabledFlags[i] == 1) {
               enabledFlags[i] = 0;
            } else {
               enabledFlags[i] = 1;
            }

            Game.tapPending = false;
            this.setHint(Strings.filterHints[i]);
            this.cursor = i;
            return;
         }

         rowY += this.rowHeight;
      }

      super.updateChildren();
   }

   // flag 0 shows everything; a flag of 1 on any other entry hides that kind
   public static boolean isEnabled(int index, String name) {
      // Before the first buildItems, or after clears, every query returns false.
      if (enabledFlags == null) {
         return false;
      } else if (index >= 0 && index < enabledFlags.length) {
         // Flag 0 set overrides every other flag.
         if (enabledFlags[0] == 1) {
            return true;
         } else if (enabledFlags[index] == 1) {
            return false;
         } else if (index == 1) {
            if (ItemInfoPanel.loaded) {
               for(int i = 0; i < Player.friendList.size(); ++i) {
                  Item3 friend;
                  if ((friend = (Item3)Player.friendList.get(i)).name.compareTo(name) == 0) {
                     return false;
                  }
               }

               return true;
            } else {
               if (!warned) {
                  Network.getInstance().sendOption((byte)2, 0);
                  warned = true;
               }

               return true;
            }
         } else if (enabledFlags[index] == 0) {
            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   public static void saveFlags() {
      if (enabledFlags != null) {
         // Only the last flag is stored, as a single byte under this key.
         Storage.saveBytes("SUB_SPAM", new byte[]{(byte)enabledFlags[enabledFlags.length - 1]});
      }
   }

   public static void cinitclone() {
      warned = false;
   }

   static {
      Static.regClass(21);
      cinitclone();
   }

   /**
    * Dropping the array makes the next buildItems recreate the default flags.
    */
   public static void clears() {
      enabledFlags = null;
      warned = false;
   }
}
