/*
 * Shows a short-lived label that drifts across the screen, ends when its age reaches its lifetime,
 * and draws either text or numbers depending on its kind. The two text constructors go through
 * init for speed, lifetime and font, while the numeric constructor sets its own drift and may set
 * up a count-up. Each tick, update moves the label, counts the shown number toward its target and
 * slows numeric labels; draw then chooses a renderer by kind. The static instanceCount is shared
 * by all numeric labels so that successive ones spread out differently.
 */
package game11;

public final class FloatingLabel extends Actor {
   private int kind;
   private int value;
   private int secondValue;
   private int displayValue;
   private int valueStep;
   private int frameCount;
   private boolean animated;
   private boolean visible;
   private FontSet font;
   private int flashTicks;
   private int tickInterval;
   private int tickCount;
   private String text;
   /**
    * Incremented only by the numeric constructor; cinitclone and clears both reset it to zero.
    */
   private static int instanceCount;

   static {
      Static.regClass(47);
      cinitclone();
   }

   public static void cinitclone() {
      instanceCount = 0;
   }

   public FloatingLabel(String text, int x, int y, int kind) {
      this.animated = false;
      this.init(text, x, y, kind);
   }

   public FloatingLabel(String text, int x, int y, int kind, SpriteSheet sprite, int spriteIndex) {
      this.animated = false;
      if (sprite != null) {
         this.sprite = sprite;
         this.spriteIndex = spriteIndex;
      }

      this.init(text, x, y, kind);
   }

   public FloatingLabel(int value, int secondValue, int x, int y, int kind) {
      this.animated = false;
      ++instanceCount;
      this.anchor = 1;
      this.visible = false;
      this.flashTicks = 0;
      this.tickCount = 0;
      this.x = x;
      this.y = y;
      this.kind = kind;
      this.value = value;
      this.secondValue = secondValue;
      this.vy = -MathUtil.randomRange(7, 9);
      this.lifetime = MathUtil.randomRange(26, 30);
      // Example: with instanceCount 4, variant is 4, and 4 % 3 is not 0, so vx is set; 4 % 5 = 4
      // is even, so vx = -3, and tickInterval becomes 6 + 4/3 = 7. With instanceCount 3, variant
      // is 3, vx is left unchanged and tickInterval is 7.
      int variant = instanceCount % 9;
      if (variant % 3 != 0) {
         if (instanceCount % 5 % 2 == 1) {
            this.vx = 3;
         } else {
            this.vx = -3;
         }
      }

      this.tickInterval = 6 + variant / 3;
      if (this.kind == 16 || this.kind == 25) {
         this.displayValue = value;
         this.tickInterval = 8;
         // Large values count up from 500000 instead of appearing at once.
         if (value >= 1000000) {
            this.animated = true;
            this.displayValue = 500000;
            // Example: a value of 2,000,000 gives a step of 150,000; a value of 5,000,000 gives
            // 450,000, which is capped to 300,000.
            this.valueStep = (value - this.displayValue) / 10;
            if (this.valueStep > 300000) {
               this.valueStep = 300000;
            }

            this.fadeStep = 1;
            // The extra 20 ticks leave time for the count-up to finish before the label ends.
            this.lifetime += 20;
         }
      }

   }

   private void init(String text, int x, int y, int kind) {
      this.anchor = 1;
      this.visible = false;
      this.flashTicks = 0;
      this.text = text;
      this.x = x;
      this.y = y;
      this.kind = kind;
      this.font = FontSet.regular;
      // A negative kind selects a font style by its magnitude and then gets the default speed and
      // lifetime below.
      if (this.kind < 0) {
         this.font = BaseHandler.fontForStyle(-kind);
      } else {
         switch(kind) {
         case 1:
            this.vy = -2;
            this.lifetime = 16;
            this.font = FontSet.primary;
            return;
         case 5:
            this.font = FontSet.emphasis;
            break;
         case 8:
            this.font = BaseHandler.fontForKind(kind);
            break;
         case 10:
            this.vy = -1;
            this.lifetime = MathUtil.randomRange(25, 35);
            return;
         case 24:
            this.vy = -2;
            this.lifetime = 16;
            this.font = FontSet.accent;
            return;
         }
      }

      // Reached by kinds 5 and 8, negative kinds and any kind not listed; kinds 1, 10 and 24
      // returned early with their own settings.
      this.vy = -2;
      this.lifetime = 20;
   }

   public final void draw(Painter painter) {
      int offset = 0;
      if (this.sprite != null) {
         // With a sprite, the text moves right by half a cell, and the sprite is drawn half the
         // regular text width left of x.
         offset = this.sprite.cellWidth / 2;
         int halfWidth = FontSet.regular.stringWidth(this.text) / 2;
         this.sprite.drawFrame(this.spriteIndex, this.x - halfWidth, this.y + 5, 0, 3, painter);
      }

      // Only kinds 1 and 24, and kinds without a case here, reach the final draw with this.font;
      // every other case returns early.
      switch(this.kind) {
      case 1:
         // Shadow first; the label's own font is drawn over it below.
         FontSet.shadow.drawString(painter, this.text, this.x + offset + 1, this.y + 1, 2);
         break;
      case 2:
         BaseHandler.drawText(painter, this.text, this.x + offset, this.y, 2);
         return;
      case 3:
         BaseHandler.drawTextColored(painter, this.text, this.x + offset, this.y, 2, 1, 7);
         return;
      case 4:
         BaseHandler.drawTextColored(painter, this.text, this.x + offset, this.y, 2, 4, 7);
         return;
      case 5:
         BaseHandler.drawTextStyled(painter, this.text, this.x + offset, this.y, 2, (byte)1);
         return;
      case 6:
         FontSet.secondary.drawString(painter, this.text, this.x + offset, this.y, 2);
         return;
      case 7:
         BaseHandler.drawTextStyled(painter, this.text, this.x + offset, this.y, 2, (byte)5);
         return;
      case 9:
         BaseHandler.drawTextStyled(painter, this.text, this.x + offset, this.y, 2, (byte)6);
         return;
      case 10:
         FontSet.primary.drawString(painter, this.text, this.x + offset, this.y, 2);
         return;
      case 13:
      case 14:
      case 15:
      case 20:
         NumberRenderer.drawNumber(painter, this.value, this.x + offset, this.y, this.kind);
         // The secondary number is drawn only when it is positive, below and to the right of the
         // main number, in style 19.
         if (this.secondValue > 0) {
            NumberRenderer.drawNumber(painter, this.secondValue, this.x + offset + 12, this.y + 12, 19);
            return;
         }

         return;
      case 16:
         // Once the count-up has reached the target, the number is drawn in style 23 instead of
         // the label's kind.
         if (this.animated && this.displayValue == this.value) {
            if (this.frameCount % 4 <= 3 || this.frameCount >= 8) {
               NumberRenderer.drawNumber(painter, this.displayValue, this.x + offset, this.y, 23);
            }
         } else {
            NumberRenderer.drawNumber(painter, this.displayValue, this.x + offset, this.y, this.kind);
         }

         if (this.secondValue > 0) {
            NumberRenderer.drawNumber(painter, this.secondValue, this.x + offset + 12, this.y + 16, 19);
            return;
         }

         return;
      case 17:
         NumberRenderer.drawIcon(painter, this.x + offset, this.y, this.kind);
         if (this.secondValue > 0) {
            NumberRenderer.drawNumber(painter, this.secondValue, this.x + offset + 12, this.y + 14, 19);
            return;
         }

         return;
      case 21:
      case 22:
      case 25:
         NumberRenderer.drawNumber(painter, this.value, this.x + offset, this.y, this.kind);
         return;
      case 24:
         FontSet.shadow.drawString(painter, this.text, this.x + offset + 1, this.y + 1, 2);
         break;
      default:
      }

      this.font.drawString(painter, this.text, this.x + offset, this.y, 2);
   }

   public final void update() {
      ++this.age;
      this.x += this.vx;
      this.y += this.vy;
      if (this.age >= this.lifetime) {
         this.done = true;
      }

      if (this.animated) {
         if (this.displayValue < this.value) {
            // Each step adds the fixed step plus a random multiple of 100; the clamp below stops
            // it from overshooting the target.
            this.displayValue += this.valueStep + MathUtil.randomInt(10) * 100;
         } else {
            // frameCount counts ticks spent at the target and feeds both the style switch in draw
            // and the drift restart at the end.
            ++this.frameCount;
         }

         if (this.displayValue > this.value) {
            this.displayValue = this.value;
         }
      }

      if (this.flashTicks > 0) {
         --this.flashTicks;
      }

      ++this.tickCount;
      // Text kinds: whenever vy is 0 and no flash is running, a 5-tick flash starts, so flashing
      // repeats while the label is stopped.
      if (this.kind != 14 && this.kind != 13 && this.kind != 15 && this.kind != 20 && this.kind != 21 && this.kind != 22 && this.kind != 17 && this.kind != 16 && this.kind != 25) {
         if (this.vy == 0 && this.flashTicks == 0) {
            this.flashTicks = 5;
         }
      } else if (this.kind != 16 && this.age > this.lifetime - 6) {
         this.vy = 3;
      } else if (this.tickCount >= this.tickInterval && this.vy < 0) {
         int step = MathUtil.abs(this.vy) / 2;
         if (step < 2) {
            step = 2;
         }

         this.vy += step;
         if (this.vy >= 0) {
            this.vy = 0;
            this.vx = 0;
         }
      }

      // After 6 ticks at the target, the label rises slowly again; this overrides the slowing
      // above on every later tick.
      if (this.frameCount >= 6) {
         this.vy = -1;
      }

   }

   public static void clears() {
      instanceCount = 0;
   }
}
