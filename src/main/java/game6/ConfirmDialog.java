/*
 * A confirmation panel drawn over its parent screen. It shows the local player's avatar and name
 * on the left, an optional target actor on the right, the player's stats, a wrapped message and
 * one or two buttons. setState switches between phases from a byte code: it refills the button
 * list, resets the ready flags, starts a slide or a countdown, and places the buttons. update
 * moves the slide and ticks the countdown, and draw renders from the fields those two methods set.
 * Button presses reach onButtonClick, which turns each button id into a network action byte.
 */
package game6;

public final class ConfirmDialog extends BaseScreen2 {
   /**
    * Panel size in pixels, fixed at 180 by 190 by the constructor. left and top centre the panel
    * on the canvas, and textY, 78 pixels below top, is the row for the avatars and the first stats
    * line.
    */
   private int width;
   private int height;
   private int left;
   private int top;
   private int textY;
   /**
    * Index of the keyboard-selected button in buttons. setState resets it to 0 and handleInput
    * clamps it to the list.
    */
   private int selectedIndex;
   /**
    * How far each avatar is pushed from the panel's centre line, kept between 0 and width / 4,
    * which is 45 for the 180-pixel panel.
    */
   private int slideOffset;
   /**
    * Pixels added to slideOffset on each update. A positive value slides the avatars apart and a
    * negative one slides them back together. update zeroes it when an end stop is reached.
    */
   private int slideSpeed;
   /**
    * Actor drawn on the right. While it is null, a placeholder icon is drawn there during a slide
    * or when the avatars are fully apart.
    */
   public Actor target;
   /**
    * Message lines from showMessage, wrapped to width - 10 pixels.
    */
   private String[] lines;
   private ActionButton leftButton;
   private ActionButton rightButton;
   private ActionButton middleButton;
   private ActionButton thirdButton;
   /**
    * Buttons for the current phase, in display and keyboard order. setState clears and refills the
    * list on every call.
    */
   private ObjectList buttons;
   /**
    * Per-side ready flags. draw puts a ready icon beside the matching avatar, and setState case 4
    * chooses its message from both flags.
    */
   public boolean leftReady;
   public boolean rightReady;
   /**
    * When true, draw adds a cycling dot suffix to every message line.
    */
   private boolean animating;
   /**
    * Game.now at the start of the current countdown second. update moves it forward in 1000 ms
    * steps, so the seconds do not drift.
    */
   private long timer;
   /**
    * Seconds shown after the last message line. A value of 0 hides the count.
    */
   private short countdown;
   public short level;
   public static ConfirmDialog instance;
   static {
      Static.regClass(18);
      cinitclone();
   }

   /**
    * Centres the panel on the canvas, shifted down by half of Game.margin, and builds the four
    * buttons with ids 0 to 3 that onButtonClick dispatches on. The three shared icons used by draw
    * must already be loaded; if any of them is null, ErrorHandler.fail is called.
    */
   public ConfirmDialog() {
      buttons = new ObjectList();
      leftReady = false;
      rightReady = false;
      animating = false;
      timer = 0L;
      countdown = 0;
      width = 180;
      height = 190;
      left = GameCanvas.halfWidth - width / 2;
      top = GameCanvas.halfHeight - height / 2 + Game.margin / 2;
      textY = top + 78;
      leftButton = new ActionButton(Strings.labelYes, 0, this);
      rightButton = new ActionButton(Strings.labelNo, 1, this);
      middleButton = new ActionButton(Strings.labelAlt, 2, this);
      thirdButton = new ActionButton(Strings.labelExtra, 3, this);
      if(BaseScreen.targetIcon == null || BaseScreen.alertIcon == null || BaseScreen.readyIcon == null) {
         ErrorHandler.fail();
      }

   }

   public final void requestRedraw() { Game.pendingState = 2; }

   /**
    * Maps each button id to a network action byte: id 0 sends 1, id 1 sends 5, id 2 sends 4 and id
    * 3 sends 2. Only id 1 also leaves the dialog, by re-entering the parent screen with the
    * parent's own parent as the screen it came from. That parent must be a BaseScreen2, or the
    * cast throws.
    */
   public final void onButtonClick(int id, int arg) {
      switch(id) {
      case 0:
         Network.getInstance().sendAction((byte)1);
         return;
      case 1:
         Network.getInstance().sendAction((byte)5);
         if(super.parentScreen != null) {
            super.parentScreen.enterFrom(((BaseScreen2)super.parentScreen).parentScreen);
         }
         break;
      case 2:
         Network.getInstance().sendAction((byte)4);
         return;
      case 3:
         Network.getInstance().sendAction((byte)2);
      }

   }

   /**
    * Every call first stops the dot animation and empties the button list, so each case adds every
    * button it needs. Code 5 and unknown codes therefore only clear the buttons and reset the
    * selection. After the switch, one button is centred on the bottom edge and two buttons sit
    * half a button width either side of centre. Any other count is left unplaced.
    */
   public final void setState(byte state) {
      this.animating = false;
      this.buttons.clear();
      switch(state) {
      // Fresh prompt: the slide, the countdown, the flags and the target are all reset. For level
      // 3 the title reads titlePrefix, a space, 3, then titleSuffix. If the shared instance
      // exists, it is then entered from Game.currentAction.
      case 0:
         this.slideOffset = 0;
         this.slideSpeed = 0;
         this.countdown = (short)0;
         this.leftReady = false;
         this.rightReady = false;
         this.target = null;
         this.buttons.add(this.leftButton);
         this.buttons.add(this.rightButton);
         this.showMessage((new StringBuffer()).append(Strings.titlePrefix).append(" ").append(this.level).append(Strings.titleSuffix).toString());
         if(instance != null) {
            instance.enterFrom(Game.currentAction);
         }
         break;
      // Waiting phase: the avatars slide apart by 5 pixels per update, the message gets animated
      // dots, and only the extra button remains.
      case 1:
         this.animating = true;
         this.leftReady = false;
         this.rightReady = false;
         this.slideSpeed = 5;
         this.showMessage(Strings.waitingText);
         this.buttons.add(this.thirdButton);
         break;
      // Cancelled phase: the avatars slide back together and the yes and no buttons return. Unlike
      // cases 0 and 6, the target is kept.
      case 2:
         this.leftReady = false;
         this.rightReady = false;
         this.slideSpeed = -5;
         this.showMessage(Strings.cancelledText);
         this.buttons.add(this.leftButton);
         this.buttons.add(this.rightButton);
         this.countdown = (short)0;
         break;
      // Starts a 30-second countdown timed from Game.now. The ready flags and the slide are left
      // as they are.
      case 3:
         this.timer = Game.now;
         this.countdown = (short)30;
         this.showMessage(Strings.countdownText);
         this.buttons.add(this.middleButton);
         this.buttons.add(this.rightButton);
         break;
      // The message is chosen from the ready flags, checking both first. With only the left flag
      // set, or with neither, the button list stays empty. With neither flag set, the message also
      // stays unchanged.
      case 4:
         if(this.leftReady && this.rightReady) {
            this.countdown = (short)0;
            this.showMessage(Strings.bothReadyText);
            break;
         }

         if(this.leftReady) {
            this.countdown = (short)0;
            this.showMessage(Strings.leftReadyText);
            break;
         }

         if(this.rightReady) {
            this.buttons.add(this.middleButton);
            this.buttons.add(this.rightButton);
            this.showMessage(Strings.rightReadyText);
            break;
         }
         break;
      case 5:
      default:
         break;
      // Like case 2, but it also drops the target and keeps the current message.
      case 6:
         this.leftReady = false;
         this.rightReady = false;
         this.target = null;
         this.slideSpeed = -5;
         this.buttons.add(this.leftButton);
         this.buttons.add(this.rightButton);
         this.countdown = (short)0;
      }

      // Keyboard selection restarts on the first button, which is also the one marked hovered
      // below.
      this.selectedIndex = 0;
      // one button is centred, two are placed side by side
      if(this.buttons.size() == 1) {
         ActionButton first;
         (first = (ActionButton)this.buttons.get(0)).setPlacement(GameCanvas.halfWidth, this.top + this.height - ActionButton.buttonHeight, null, first.label);
         // In touch mode no button starts out hovered.
         if(!Game.touchMode) {
            first.hovered = true;
         }

         this.primaryButton = first;
      }

      if(this.buttons.size() == 2) {
         ActionButton first;
         (first = (ActionButton)this.buttons.get(0)).setPlacement(GameCanvas.halfWidth - ActionButton.buttonWidth / 2, this.top + this.height - ActionButton.buttonHeight, null, first.label);
         if(!Game.touchMode) {
            first.hovered = true;
         }

         this.primaryButton = first;
         ActionButton second;
         (second = (ActionButton)this.buttons.get(1)).setPlacement(GameCanvas.halfWidth + ActionButton.buttonWidth / 2, this.top + this.height - ActionButton.buttonHeight, null, second.label);
         if(!Game.touchMode) {
            second.hovered = false;
         }

         // With two buttons, the first becomes primaryButton and the second becomes focus.
         this.focus = second;
      }
   }

   public final void showMessage(String message) {
      this.lines = Fonts.bodyFont.wrap(message, this.width - 10);
   }

   /**
    * Draws the parent first, so the panel appears on top of it. The two avatars are mirrored about
    * the panel centre by slideOffset, with their names 60 pixels above them.
    */
   public final void draw(PaintContext ctx) {
      if(super.parentScreen != null) {
         super.parentScreen.draw(ctx);
      }

      Game.beginFrame(ctx);
      BaseScreen.drawPanel(ctx, this.left - 12, this.top - 20, this.width + 24, this.height + 25, 2);
      GameScreen.gameData.drawAvatar(ctx, this.left + this.width / 2 - this.slideOffset, this.textY, true);
      Fonts.bodyFont.drawText(ctx, GameScreen.gameData.displayName, this.left + this.width / 2 - this.slideOffset, this.textY - 60, 2);
      if(this.target != null) {
         this.target.drawAvatar(ctx, this.left + this.width / 2 + this.slideOffset, this.textY, true);
         Fonts.bodyFont.drawText(ctx, this.target.displayName, this.left + this.width / 2 + this.slideOffset, this.textY - 60, 2);
      } else if(this.slideOffset == this.width / 4 || this.slideSpeed != 0) {
         ctx.drawImage(BaseScreen.targetIcon, this.left + this.width / 2 + this.slideOffset, this.textY + 2, 33);
      }

      // The alert icon appears once the avatars are more than 12 pixels apart, which happens after
      // the third 5-pixel step of a slide-out (offset 15).
      if(this.slideOffset > 12) {
         ctx.drawImage(BaseScreen.alertIcon, this.left + this.width / 2, this.textY - 24, 2 | 1);
      }

      if(this.leftReady) {
         ctx.drawImage(BaseScreen.readyIcon, this.left + this.width / 2 - this.slideOffset - 20, this.textY, 33);
      }

      if(this.rightReady) {
         if(BaseScreen.readyIcon == null) {
            ErrorHandler.fail();
         } else {
            ctx.drawImage(BaseScreen.readyIcon, this.left + this.width / 2 + this.slideOffset + 20, this.textY, 33);
         }
      }

      int y = this.textY + Game.lineHeight / 2;
      Fonts.bodyFont.drawText(ctx, (new StringBuffer()).append(Strings.hpLabel).append(GameScreen.gameData.hitPoints).toString(), this.left + 10, y, 0);
      y += Game.lineHeight;
      Fonts.bodyFont.drawText(ctx, (new StringBuffer()).append(Strings.statsLabel).append(((Actor)GameScreen.gameData).statValues[0]).append("/").append(((Actor)GameScreen.gameData).statValues[1]).toString(), this.left + 10, y, 0);
      y += Game.lineHeight;
      if(this.lines != null) {
         for(int i = 0; i < this.lines.length; ++i) {
            String line;
            // The dots cycle over 20 ticks: 0 to 4 give one dot, 5 to 9 two, 10 to 14 three, and
            // 15 to 19 none. For example, Game.tick 47 gives 47 % 20 = 7, so two dots.
            if(this.animating) {
               if(Game.tick % 20 < 5) {
                  line = (new StringBuffer()).append(this.lines[i]).append(".").toString();
               } else if(Game.tick % 20 < 10) {
                  line = (new StringBuffer()).append(this.lines[i]).append("..").toString();
               } else if(Game.tick % 20 < 15) {
                  line = (new StringBuffer()).append(this.lines[i]).append("...").toString();
               } else {
                  line = this.lines[i];
               }
            } else {
               line = this.lines[i];
            }

            // The seconds go only on the last line; with countdown 12 that line ends in " 12s.".
            if(this.countdown > 0 && i == this.lines.length - 1) {
               line = (new StringBuffer()).append(line).append(" ").append(this.countdown).append("s.").toString();
            }

            Fonts.bodyFont.drawText(ctx, line, this.left + this.width / 2, y, 2);
            y += Game.lineHeight;
         }
      }

      ClientState.drawTab(ctx, GameCanvas.halfWidth - ClientState.tabWidth / 2, 0 + GameScreen.menuOffset, false, 1);

      for(int i = 0; i < this.buttons.size(); ++i) {
         ActionButton button;
         (button = (ActionButton)this.buttons.get(i)).render(ctx, button.posX, button.posY);
      }

   }

   /**
    * Updates the parent first, then the slide. Sliding out on a 180-pixel panel goes 0, 5, ... 45,
    * and the next update pins the offset at 45 and zeroes the speed. Sliding in stops the same way
    * at 0.
    */
   public final void update() {
      if(super.parentScreen != null) {
         super.parentScreen.update();
      }

      if(this.slideSpeed > 0) {
         if(this.slideOffset < this.width / 4) {
            this.slideOffset += this.slideSpeed;
         } else {
            this.slideSpeed = 0;
            this.slideOffset = this.width / 4;
         }
      } else if(this.slideSpeed < 0) {
         if(this.slideOffset > 0) {
            this.slideOffset += this.slideSpeed;
         } else {
            this.slideOffset = 0;
            this.slideSpeed = 0;
         }
      }

      // Decrements at most once per update. Because timer moves by exactly 1000 instead of jumping
      // to Game.now, a late frame is caught up by later updates. For example, with timer 0 and now
      // 2500, it decrements and timer becomes 1000; the next update still sees more than 1000
      // elapsed and decrements again.
      if(this.countdown > 0 && Game.now - this.timer > 1000L) {
         --this.countdown;
         this.timer += 1000L;
      }

   }

   /**
    * Outside touch mode, keys 0 and 2 move the selection left and right, clamped to the button
    * list. Hover marks are reset only when the index actually changed. Key 5 activates the
    * selected button; the size check is needed because the list can be empty, as in setState case
    * 4.
    */
   public final void handleInput() {
      int count = this.buttons.size();
      if(!Game.touchMode && count > 0) {
         int previous = this.selectedIndex;
         if(Game.isKeyHeld(0)) {
            --this.selectedIndex;
            Game.clearKey(0);
         } else if(Game.isKeyHeld(2)) {
            ++this.selectedIndex;
            Game.clearKey(2);
         }

         this.selectedIndex = BaseScreen.clampIndex(this.selectedIndex, count - 1, false);
         if(previous != this.selectedIndex) {
            for(int i = 0; i < count; ++i) {
               ActionButton button = (ActionButton)this.buttons.get(i);
               if(i == this.selectedIndex) {
                  button.hovered = true;
               } else {
                  button.hovered = false;
               }
            }
         }
      }

      if(Game.keyHeld[5] && this.selectedIndex < this.buttons.size()) {
         ((ActionButton)this.buttons.get(this.selectedIndex)).activate();
         Game.consumeKey(5);
      }

      this.processInput();
   }

   /**
    * Each button processes the touch before the base class handles it.
    */
   public final void handleTouch() {
      for(int i = 0; i < this.buttons.size(); ++i) {
         ActionButton button;
         (button = (ActionButton)this.buttons.get(i)).updateInput();
      }

      super.handleTouch();
   }

   public static void cinitclone() {
   }

   /**
    * Drops the shared instance, so setState case 0 then skips entering it.
    */
   public static void clears() {
      instance = null;
   }
}
