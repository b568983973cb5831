/*
 * Runs an audio settings dialog with three rows: a music volume slider, a sound effects slider and
 * a two-option mode toggle. The values live in static fields, so other code reads the current
 * settings directly. Each update syncs widgets and closes the screen once finished is set.
 * Otherwise it refreshes the layout, reads keys while GameState is active, and always reads touch.
 * Keys and touches both change the values and post the new value through setStatus. paint and
 * handleTouch compute the same row offsets, so taps land on the drawn rows.
 */
package game9;

public final class AudioSettings extends ActionMenu2 {
   /**
    * Sound effects volume in steps of 10, kept within 0..90 by adjustSetting and by the touch
    * path's snap; class init sets it to 30.
    */
   public static int sfxVolume;
   public static int musicVolume;
   /**
    * Either 0 or 1; it picks where the mode arrow is drawn and which status label, sliderLabels[2
    * + modeIndex], is shown.
    */
   public static int modeIndex;

   /**
    * Only action 4, the code given to the apply widget in initComponents, is handled; setting
    * finished makes the next update() call close() instead of handling input.
    */
   public final void handleAction(int action, int arg) {
      switch(action) {
         case 4:
            Player.inputLocked = true;
            super.finished = true;
            GameScreen.hero.summonA = null;
            GameScreen.hero.summonB = null;
            Menu.reset();
         default:
      }
   }

   /**
    * Builds a fixed 160 by 160 panel with one apply widget, which also takes focus, and centres
    * the panel on the canvas.
    */
   public final void initComponents() {
      super.font = Fonts.body;
      super.layoutMenu();
      super.widgets = new ObjectList();
      Widget applyButton = new Widget(Strings.applyLabel, 4, this);
      super.widgets.add(applyButton);
      super.focused = applyButton;
      super.width = 160;
      super.innerWidth = super.width;
      super.dividerWidth = 5;
      super.rowHeight = 28;
      super.height = 160;
      super.originX = GameCanvas.halfWidth - super.width / 2;
      // The panel is raised 5 pixels above true centre; for example, a half height of 160 gives
      // originY = 160 - 80 - 5 = 75.
      super.originY = GameCanvas.halfHeight - super.height / 2 - 5;
      super.selectIndex(-2, false);
   }

   /**
    * Rows start rowHeight below the header, at originY + 15 + rowHeight, and each following row is
    * rowHeight lower; handleTouch recomputes these same offsets.
    */
   public final void paint(Painter painter) {
      GameState.drawOverlay(painter);
      int top = super.originY;
      int left = super.originX + 30;
      super.drawPanel(painter, GameCanvas.halfWidth - super.dividerWidth / 2, top, super.dividerWidth, super.height, 0);
      painter.setClip(GameCanvas.halfWidth - super.dividerWidth / 2, 0, super.dividerWidth, GameCanvas.screenHeight);
      top += 12;
      painter.setColor(-805042);
      painter.fillRoundRect(super.originX + 10, top, super.width - 20, 16, 4, 4);
      top += 3;
      BaseHandler.drawCenteredText(painter, Strings.audioHeader, super.originX + super.width / 2, top, 2, 6, 5);
      top += super.rowHeight;
      if (GameState.isActive()) {
         // highlight bar behind the selected row
         int barY = top - super.rowHeight / 4 - 1;
         int barWidth = 100 + super.rowHeight;
         painter.setColor(-2458);
         // The bar moves down one rowHeight per selectedRow, so with rowHeight 28 row 2 is drawn
         // 56 pixels below row 0.
         painter.fillRect(left - super.rowHeight / 2 + super.cursorInset / 2, barY + super.selectedRow * super.rowHeight, barWidth - super.cursorInset / 2, super.rowHeight);
      }

      painter.drawRegion(GameState2.sliderImage, 0, 0, 10, 10, 0, left + 4, top + 6, 3);
      // The bar is filled by the volume (0 to 90) out of 100.
      GameState2.drawIcon(painter, (byte)1, musicVolume, 100, left + 10, top, 0, 12, 90, 1, false, 0, false, 0);
      top += super.rowHeight;
      painter.drawRegion(GameState2.sliderImage, 0, 10, 10, 10, 0, left + 4, top + 6, 3);
      GameState2.drawIcon(painter, (byte)2, sfxVolume, 100, left + 10, top, 0, 12, 90, 1, false, 0, false, 0);
      top += super.rowHeight;
      Fonts.TextRenderer.drawText(painter, Strings.modeLabel, left, top, 0);
      // The arrow sits over the first option at left + 55 when modeIndex is 0, and 30 pixels
      // right, over the second option sprite, when it is 1.
      painter.drawImage(BaseHandler.arrowImage, left + 55 + 30 * modeIndex, top + 6, 3);
      // The sprite is loaded on the first paint, and that frame skips drawing it, so the two
      // option sprites appear from the next paint on.
      if (arrowSprite == null) {
         arrowSprite = new Sprite(ResourceLoader.loadImage("/interface/automphp.png"), 20, 20);
      } else {
         arrowSprite.draw(0, left + 55, top + 6, 0, 3, painter);
         arrowSprite.draw(1, left + 85, top + 6, 0, 3, painter);
      }

      super.drawContent(painter);
      if (super.widgets != null) {
         for(int index = 0; index < super.widgets.size(); ++index) {
            Widget widget;
            (widget = (Widget)super.widgets.get(index)).draw(painter, widget.x, widget.y);
         }

      }
   }

   public final void update() {
      super.syncWidgets();
      if (super.finished) {
         super.close();
      } else {
         super.updateLayout();
         if (GameState.isActive()) {
            this.handleInput();
         }

         this.handleTouch();
      }
   }

   /**
    * Keys 1 and 3 move the selection, clamped to rows 0..2, and keys 0 and 2 step the selected
    * setting. Each key is consumed, so one press makes one step rather than repeating every frame.
    */
   public final void handleInput() {
      if (GameState.isKeyDown(1)) {
         if (super.selectedRow > 0) {
            --super.selectedRow;
         }

         GameState.consumeKey(1);
      } else if (GameState.isKeyDown(3)) {
         if (super.selectedRow < 2) {
            ++super.selectedRow;
         }

         GameState.consumeKey(3);
      } else if (GameState.isKeyDown(0)) {
         this.adjustSetting(-1);
         GameState.consumeKey(0);
      } else if (GameState.isKeyDown(2)) {
         this.adjustSetting(1);
         GameState.consumeKey(2);
      } else if (GameState.keys[5]) {
         GameState.clearKey(5);
         if (super.widgets != null && super.focusIndex < super.widgets.size()) {
            ((Widget)super.widgets.get(super.focusIndex)).activate();
         }
      }

      super.refreshFocus();
   }

   /**
    * Example: music at 30 stepped up gives 40; at 90 it would become 100 and is clamped back to
    * 90. On the mode row the direction is ignored and the index just advances and wraps, so left
    * and right both toggle.
    */
   private void adjustSetting(int direction) {
      if (super.selectedRow == 0) {
         musicVolume += direction * 10;
         if (musicVolume > 90) {
            musicVolume = 90;
         }

         if (musicVolume < 0) {
            musicVolume = 0;
         }

         this.setStatus(new StringBuffer(String.valueOf(Strings.sliderLabels[0])).append(musicVolume).append("%").toString());
      } else if (super.selectedRow == 1) {
         sfxVolume += direction * 10;
         if (sfxVolume > 90) {
            sfxVolume = 90;
         }

         if (sfxVolume < 0) {
            sfxVolume = 0;
         }

         this.setStatus(new StringBuffer(String.valueOf(Strings.sliderLabels[1])).append(sfxVolume).append("%").toString());
      } else if (super.selectedRow == 2) {
         if (++modeIndex > 1) {
            modeIndex = 0;
         }

         this.setStatus(Strings.sliderLabels[2 + modeIndex]);
      }

   }

   public final void handleTouch() {
      int top = super.originY;
      int left = super.originX + 30;
      // This is the painted row top less a quarter row; with rowHeight 28 it is originY + 36, and
      // the slider rows follow at one-rowHeight intervals.
      int rowTop = top + (15 + super.rowHeight - super.rowHeight / 4);
      if (GameState.isTouchIn(left + 10, rowTop, 90, super.rowHeight)) {
         if (GameState.touchDown || GameState.touchPressed) {
            // The touch offset from the slider start, plus 5, is divided into 9-pixel steps and
            // scaled by 10; a touch 40 pixels in gives 45 / 9 = 5, so 50.
            musicVolume = BaseHandler.snapValue((GameState.touchX - (left + 10) + 5) / 9 * 10, 90, false);
            this.setStatus(new StringBuffer(String.valueOf(Strings.sliderLabels[0])).append(musicVolume).append("%").toString());
         }
      } else if (GameState.isTouchIn(left + 10, rowTop + super.rowHeight, 90, super.rowHeight)) {
         if (GameState.touchDown || GameState.touchPressed) {
            sfxVolume = BaseHandler.snapValue((GameState.touchX - (left + 10) + 5) / 9 * 10, 90, false);
            this.setStatus(new StringBuffer(String.valueOf(Strings.sliderLabels[1])).append(sfxVolume).append("%").toString());
         }
      } else if (GameState.isTouchHeld(left + 55 - 15, rowTop + (super.rowHeight << 1), 60, super.rowHeight) && GameState.tapped) {
         if (GameState.touchX < left + 55 + 15) {
            modeIndex = 0;
         } else {
            modeIndex = 1;
         }

         GameState.tapped = false;
         this.setStatus(Strings.sliderLabels[2 + modeIndex]);
      }

      super.handleTouch();
   }

    static
    {
        Static.regClass(96);
        cinitclone();
    }

 public static void cinitclone()
 {
 // Defaults applied at class init: both volumes at 30 and the first mode.
 sfxVolume=30;
 musicVolume=30;
 modeIndex=0;
 }
 /**
  * Resets all three values to zero, not to the defaults set by cinitclone.
  */
 public static void clears()
 {
 sfxVolume=0;
 musicVolume=0;
 modeIndex=0;
 }
}
