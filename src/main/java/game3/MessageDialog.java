/*
 * Dialog driven by a numbered state given to setState; each state resets or sets the slide
 * animation, the ready flags, the countdown and the wrapped message, and picks one or two of four
 * buttons whose actions send a choice byte to the network. update moves the two portraits apart
 * toward a quarter of the dialog width or back to zero, and lowers the countdown once per elapsed
 * second of Game.now. draw layers the parent screen, the hero and optional target portraits, the
 * hero's name and vitals, the message lines with animated dots or remaining seconds, and the
 * active buttons. With keys, focus moves among buttonList entries and the focused one is
 * activated; in touch mode each button's own hover update handles it.
 */
package game3;

public final class MessageDialog extends BaseScreen {
   private int dialogWidth = 180;
   private int dialogHeight = 190;
   private int dialogX;
   private int dialogY;
   /**
    * Portraits sit on this line, 78 pixels below the dialog top, and the text lines follow below
    * it.
    */
   private int contentY;
   /**
    * Index into buttonList; setState resets it to 0.
    */
   private int activeButton = 0;
   /**
    * Distance each portrait is shifted from the centre; slideAmount is the step per update,
    * positive while opening, negative while closing, zero when idle.
    */
   private int slideOffset;
   private int slideAmount;
   public Actor2 target;
   private String[] lines;
   private ButtonWidget okButton;
   private ButtonWidget cancelButton;
   private ButtonWidget waitButton;
   private ButtonWidget confirmButton;
   private ObjectList buttonList = new ObjectList();
   /**
    * These flags choose which hand icons draw and which message state 4 shows.
    */
   public boolean canLeft = false;
   public boolean canRight = false;
   private boolean animating = false;
   /**
    * Game.now when the countdown began; it is advanced by exactly 1000 per tick so late updates do
    * not stretch later seconds.
    */
   private long timestamp = 0L;
   private short countdown = 0;
   public short level;
   public static MessageDialog instance;

   public MessageDialog() {
      this.dialogX = GameView.halfWidth - this.dialogWidth / 2;
      this.dialogY = GameView.halfHeight - this.dialogHeight / 2 + Game.padding / 2;
      this.contentY = this.dialogY + 78;
      this.okButton = new ButtonWidget(Strings.okLabel, 0, this);
      this.cancelButton = new ButtonWidget(Strings.cancelLabel, 1, this);
      this.waitButton = new ButtonWidget(Strings.waitLabel, 2, this);
      this.confirmButton = new ButtonWidget(Strings.confirmLabel, 3, this);
      // Reports an error if any icon that draw uses is missing.
      if (Widget.pointerIcon == null || Widget.warningIcon == null || Widget.handIcon == null) {
         MathUtil.reportError();
      }

   }

   public final void applyMode() {
      Game.screenMode = 2;
   }

   public final void handleAction(int action, int param) {
      switch(action) {
      case 0:
         // Button ids 0 to 3 map to choice bytes 1, 5, 4 and 2.
         Network.getInstance().sendChoice((byte)1);
         return;
      case 1:
         Network.getInstance().sendChoice((byte)5);
         if (this.parentScreen != null) {
            // Cancel also reopens the parent screen from its own parent; with no parent the method
            // just sends the choice.
            this.parentScreen.openFrom(this.parentScreen.parentScreen);
            return;
         }
         break;
      case 2:
         Network.getInstance().sendChoice((byte)4);
         return;
      case 3:
         Network.getInstance().sendChoice((byte)2);
      default:
      }
   }

   public final void setState(byte state) {
      // Every call turns the dot animation off and empties the buttons first; a state with no
      // branch keeps the previous text and slide.
      this.animating = false;
      this.buttonList.clear();
      switch(state) {
      // State 0 resets everything and shows the ready text with level. It reopens the static
      // instance from Game.nextState, which need not be this object.
      case 0:
         this.slideOffset = 0;
         this.slideAmount = 0;
         this.countdown = 0;
         this.canLeft = false;
         this.canRight = false;
         this.target = null;
         this.buttonList.add(this.okButton);
         this.buttonList.add(this.cancelButton);
         this.setText(Strings.readyText + " " + this.level + Strings.readySuffix);
         if (instance != null) {
            instance.openFrom(Game.nextState);
         }
         break;
      case 1:
         // State 1 starts sliding apart by 5 per update and turns on the animated dots.
         this.animating = true;
         this.canLeft = false;
         this.canRight = false;
         this.slideAmount = 5;
         this.setText(Strings.searchingText);
         this.buttonList.add(this.confirmButton);
         break;
      case 2:
         this.canLeft = false;
         this.canRight = false;
         this.slideAmount = -5;
         this.setText(Strings.cancelledText);
         this.buttonList.add(this.okButton);
         this.buttonList.add(this.cancelButton);
         this.countdown = 0;
         break;
      case 3:
         // State 3 starts a 30-second countdown from the current time.
         this.timestamp = Game.now;
         this.countdown = 30;
         this.setText(Strings.countdownText);
         this.buttonList.add(this.waitButton);
         this.buttonList.add(this.cancelButton);
         break;
      case 4:
         // Buttons are added only when canRight alone is set; the other branches, or no flag at
         // all, leave the button list empty.
         if (this.canLeft && this.canRight) {
            this.countdown = 0;
            this.setText(Strings.bothReadyText);
         } else if (this.canLeft) {
            this.countdown = 0;
            this.setText(Strings.leftReadyText);
         } else if (this.canRight) {
            this.buttonList.add(this.waitButton);
            this.buttonList.add(this.cancelButton);
            this.setText(Strings.rightReadyText);
         }
         break;
      case 5:
      default:
         break;
      case 6:
         // Like state 2 but also drops the target and keeps the previous text.
         this.canLeft = false;
         this.canRight = false;
         this.target = null;
         this.slideAmount = -5;
         this.buttonList.add(this.okButton);
         this.buttonList.add(this.cancelButton);
         this.countdown = 0;
      }

      // place the one or two buttons at the bottom of the dialog and focus the first
      this.activeButton = 0;
      ButtonWidget button;
      // One button is centred; two sit half a default width either side of centre. With keys the
      // first is hovered, and with no buttons the focus fields are left as they were.
      if (this.buttonList.size() == 1) {
         (button = (ButtonWidget)this.buttonList.get(0)).setPositionAndText(GameView.halfWidth, this.dialogY + this.dialogHeight - ButtonWidget.defaultHeight, null, button.text);
         if (!Game.touchMode) {
            button.hovered = true;
         }

         this.firstFocus = button;
      }

      if (this.buttonList.size() == 2) {
         (button = (ButtonWidget)this.buttonList.get(0)).setPositionAndText(GameView.halfWidth - ButtonWidget.defaultWidth / 2, this.dialogY + this.dialogHeight - ButtonWidget.defaultHeight, null, button.text);
         if (!Game.touchMode) {
            button.hovered = true;
         }

         this.firstFocus = button;
         button = (ButtonWidget)this.buttonList.get(1);
         button.setPositionAndText(GameView.halfWidth + ButtonWidget.defaultWidth / 2, this.dialogY + this.dialogHeight - ButtonWidget.defaultHeight, null, button.text);
         if (!Game.touchMode) {
            button.hovered = false;
         }

         this.secondFocus = button;
      }
   }

   public final void setText(String text) {
      // Lines wrap at the dialog width minus 10, 170 pixels by default.
      this.lines = Fonts.font.wrap(text, this.dialogWidth - 10);
   }

   public final void draw(Graphics2 g) {
      if (this.parentScreen != null) {
         this.parentScreen.draw(g);
      }

      Game.drawHud(g);
      Widget.drawDialogFrame(g, this.dialogX - 12, this.dialogY - 20, this.dialogWidth + 24, this.dialogHeight + 25, 2);
      int y = this.contentY;
      // The hero is shifted left by slideOffset and the target right by the same amount.
      GameWorldScreen.hero.drawSprite(g, this.dialogX + this.dialogWidth / 2 - this.slideOffset, y, true);
      Fonts.font.drawText(g, GameWorldScreen.hero.title, this.dialogX + this.dialogWidth / 2 - this.slideOffset, y - 60, 2);
      if (this.target != null) {
         this.target.drawSprite(g, this.dialogX + this.dialogWidth / 2 + this.slideOffset, y, true);
         Fonts.font.drawText(g, this.target.title, this.dialogX + this.dialogWidth / 2 + this.slideOffset, y - 60, 2);
      } else if (this.slideOffset == this.dialogWidth / 4 || this.slideAmount != 0) {
         g.drawImage(Widget.pointerIcon, this.dialogX + this.dialogWidth / 2 + this.slideOffset, y + 2, 33);
      }

      // The warning icon appears once the portraits are more than 12 pixels apart.
      if (this.slideOffset > 12) {
         g.drawImage(Widget.warningIcon, this.dialogX + this.dialogWidth / 2, y - 24, 3);
      }

      if (this.canLeft) {
         g.drawImage(Widget.handIcon, this.dialogX + this.dialogWidth / 2 - this.slideOffset - 20, y, 33);
      }

      if (this.canRight) {
         if (Widget.handIcon == null) {
            MathUtil.reportError();
         } else {
            g.drawImage(Widget.handIcon, this.dialogX + this.dialogWidth / 2 + this.slideOffset + 20, y, 33);
         }
      }

      y += Game.lineSpacing / 2;
      Fonts.font.drawText(g, Strings.nameLabel + GameWorldScreen.hero.nameText, this.dialogX + 10, y, 0);
      y += Game.lineSpacing;
      Fonts.font.drawText(g, Strings.vitalsLabel + ((Actor2)GameWorldScreen.hero).vitals[0] + "/" + ((Actor2)GameWorldScreen.hero).vitals[1], this.dialogX + 10, y, 0);
      y += Game.lineSpacing;
      if (this.lines != null) {
         for(int i = 0; i < this.lines.length; ++i) {
            String line = this.lines[i];
            if (this.animating) {
               // animated trailing dots while waiting
               if (Game.tick % 20 < 5) {
                  line = line + ".";
               } else if (Game.tick % 20 < 10) {
                  line = line + "..";
               } else if (Game.tick % 20 < 15) {
                  line = line + "...";
               }
            }

            // Remaining seconds go on the last line only, for example " 12s.".
            if (this.countdown > 0 && i == this.lines.length - 1) {
               line = line + " " + this.countdown + "s.";
            }

            Fonts.font.drawText(g, line, this.dialogX + this.dialogWidth / 2, y, 2);
            y += Game.lineSpacing;
         }
      }

      Images.draw(g, GameView.halfWidth - Images.headerWidth / 2, 0 + GameWorldScreen.hudOffset, false, 1);

      for(int i = 0; i < this.buttonList.size(); ++i) {
         ButtonWidget button = (ButtonWidget)this.buttonList.get(i);
         button.draw(g, button.x, button.y);
      }

   }

   public final void update() {
      if (this.parentScreen != null) {
         this.parentScreen.update();
      }

      // slide the portraits apart or back together
      if (this.slideAmount > 0) {
         // Steps of 5 from 0 reach 45 after 9 updates, and the next update stops the slide. From
         // 42 it overshoots to 47 and the next update snaps back to 45; closing from 3 reaches -2,
         // then snaps to 0.
         if (this.slideOffset < this.dialogWidth / 4) {
            this.slideOffset += this.slideAmount;
         } else {
            this.slideAmount = 0;
            this.slideOffset = this.dialogWidth / 4;
         }
      } else if (this.slideAmount < 0) {
         if (this.slideOffset > 0) {
            this.slideOffset += this.slideAmount;
         } else {
            this.slideOffset = 0;
            this.slideAmount = 0;
         }
      }

      // count down once per second
      if (this.countdown > 0 && Game.now - this.timestamp > 1000L) {
         --this.countdown;
         this.timestamp += 1000L;
      }

   }

   public final void handleInput() {
      int count = this.buttonList.size();
      // Keys 0 and 2 move focus only without touch mode and with buttons present; hover flags are
      // refreshed only if the clamped index changed.
      if (!Game.touchMode && count > 0) {
         int previous = this.activeButton;
         if (Game.isKeyPressed(0)) {
            --this.activeButton;
            Game.consumeKey(0);
         } else if (Game.isKeyPressed(2)) {
            ++this.activeButton;
            Game.consumeKey(2);
         }

         this.activeButton = Widget.clamp(this.activeButton, count - 1, false);
         if (previous != this.activeButton) {
            for(int i = 0; i < count; ++i) {
               ButtonWidget button = (ButtonWidget)this.buttonList.get(i);
               if (i == this.activeButton) {
                  button.hovered = true;
               } else {
                  button.hovered = false;
               }
            }
         }
      }

      // The bounds check keeps key 5 from activating anything when the button list is empty.
      if (Game.keyPressed[5] && this.activeButton < this.buttonList.size()) {
         ((ButtonWidget)this.buttonList.get(this.activeButton)).activate();
         Game.consumeAction(5);
      }

      this.handleDefaultInput();
   }

   public final void updateChildren() {
      // Each visible button updates its own hover before the base children run.
      for(int i = 0; i < this.buttonList.size(); ++i) {
         ButtonWidget button;
         (button = (ButtonWidget)this.buttonList.get(i)).updateHover();
      }

      super.updateChildren();
   }

   static {
      Static.regClass(18);
      cinitclone();
   }

   public static void cinitclone() {
   }

   public static void clears() {
      MessageDialog.instance = null;
   }
}
