/*
 * Floating combat text that appears at a point, drifts and expires. The text constructors pick a
 * font and a fixed rise speed for each kind. The numeric constructor spreads pops sideways using a
 * shared creation counter and can count a large value up over several ticks. update moves the
 * actor each tick, advances the count-up and, for numeric kinds, slows the rise and then lets the
 * number fall near the end of its life. draw chooses a renderer by kind, using shownValue for kind
 * 16 and value for the other numeric kinds.
 */
package game6;

public final class DamageText extends Actor4 {
   private int kind;
   private String text;
   private Fonts font;
   /**
    * Counts down to zero in update; it is set to 5 for text kinds once they stop rising.
    */
   private int hideTicks;
   private int tick;
   private boolean fading = false;
   private int tickInterval;
   private boolean big = false;
   private int growStep;
   private int shownValue;
   /**
    * Shared by all instances and raised only by the numeric constructor, so consecutive pops take
    * different directions and braking delays; resetCount and clearCount restart the pattern.
    */
   private static int createdCount;
   private int value;
   private int subValue;
   private int wobble;

   static {
      Static.regClass(47);
      resetCount();
   }

   public static void resetCount() {
      createdCount = 0;
   }

   public DamageText(String text, int x, int y, int kind) {
      this.init(text, x, y, kind);
   }

   public DamageText(String text, int x, int y, int kind, SpriteFrames sprite, int frame) {
      if (sprite != null) {
         this.sprite = sprite;
         this.frame = frame;
      }

      this.init(text, x, y, kind);
   }

   public DamageText(int value, int subValue, int x, int y, int kind) {
      ++createdCount;
      this.scale = 1;
      this.fading = false;
      this.hideTicks = 0;
      this.tick = 0;
      this.x = x;
      this.y = y;
      this.kind = kind;
      this.value = value;
      this.subValue = subValue;
      this.velY = -MathUtil.nextInRange(7, 9);
      this.lifeTime = MathUtil.nextInRange(26, 30);
      int phase;
      // phase is createdCount mod 9. When phase is a multiple of 3, velX is not set here;
      // otherwise an odd createdCount mod 5 moves the pop right and an even one moves it left.
      // Example: a count of 4 gives phase 4, velX -3 and tickInterval 7.
      if ((phase = createdCount % 9) % 3 != 0) {
         if (createdCount % 5 % 2 == 1) {
            this.velX = 3;
         } else {
            this.velX = -3;
         }
      }

      this.tickInterval = 6 + phase / 3;
      if (this.kind == 16 || this.kind == 25) {
         this.shownValue = value;
         this.tickInterval = 8;
         // large values count up from 500000 to the final amount
         if (value >= 1000000) {
            this.big = true;
            this.shownValue = 500000;
            // Example: a value of 2000000 gives a step of 150000, while 5000000 would give 450000,
            // clamped to 300000, so very large values still take several ticks to reach.
            this.growStep = (value - this.shownValue) / 10;
            if (this.growStep > 300000) {
               this.growStep = 300000;
            }

            this.sizeFactor = 1;
            this.lifeTime += 20;
         }
      }

   }

   private void init(String text, int x, int y, int kind) {
      this.scale = 1;
      this.fading = false;
      this.hideTicks = 0;
      this.text = text;
      this.x = x;
      this.y = y;
      this.kind = kind;
      this.font = Fonts.regular;
      // Negative kinds pick a font by the negated index and then use the default motion below.
      if (this.kind < 0) {
         this.font = BaseScreen.fontByIndex(-this.kind);
      } else {
         // Kinds 1, 10 and 24 return with their own motion; kinds 5 and 8 only change the font and
         // fall through to the shared rise of 2 per tick for 20 ticks.
         switch(kind) {
         case 1:
            this.velY = -2;
            this.lifeTime = 16;
            this.font = Fonts.accent;
            return;
         case 5:
            this.font = Fonts.highlight;
            break;
         case 8:
            this.font = BaseScreen.fontForKind(kind);
            break;
         case 10:
            this.velY = -1;
            this.lifeTime = MathUtil.nextInRange(25, 35);
            return;
         case 24:
            this.velY = -2;
            this.lifeTime = 16;
            this.font = Fonts.alert;
            return;
         default:
            break;
         }
      }

      this.velY = -2;
      this.lifeTime = 20;
   }

   public final void draw(PaintContext ctx) {
      int offsetX = 0;
      if (this.sprite != null) {
         // With an icon, the text shifts right by half the frame width and the icon sits left of
         // the text centre, measured with the regular font whatever font draws the text.
         offsetX = this.sprite.frameWidth / 2;
         int halfTextWidth = Fonts.regular.stringWidth(this.text) / 2;
         this.sprite.drawFrame(this.frame, this.x - halfTextWidth, this.y + 5, 0, 3, ctx);
      }

      switch(this.kind) {
      case 1:
         // Kinds 1 and 24 draw a shadow one pixel down and right, then break so the chosen font
         // draws on top of it.
         Fonts.shadow.drawString(ctx, this.text, this.x + offsetX + 1, this.y + 1, 2);
         break;
      case 2:
         BaseScreen.drawText(ctx, this.text, this.x + offsetX, this.y, 2);
         return;
      case 3:
         BaseScreen.drawTextColored(ctx, this.text, this.x + offsetX, this.y, 2, 1, 7);
         return;
      case 4:
         BaseScreen.drawTextColored(ctx, this.text, this.x + offsetX, this.y, 2, 4, 7);
         return;
      case 5:
         BaseScreen.drawTextStyled(ctx, this.text, this.x + offsetX, this.y, 2, (byte)1);
         return;
      case 6:
         Fonts.emphasis.drawString(ctx, this.text, this.x + offsetX, this.y, 2);
         return;
      case 7:
         BaseScreen.drawTextStyled(ctx, this.text, this.x + offsetX, this.y, 2, (byte)5);
         return;
      case 9:
         BaseScreen.drawTextStyled(ctx, this.text, this.x + offsetX, this.y, 2, (byte)6);
         return;
      case 10:
         Fonts.accent.drawString(ctx, this.text, this.x + offsetX, this.y, 2);
         return;
      case 13:
      case 14:
      case 15:
      case 20:
         NumberRenderer.drawNumber(ctx, this.value, this.x + offsetX, this.y, this.kind);
         // A positive subValue is drawn 12 pixels right and 12 pixels below, in style 19.
         if (this.subValue > 0) {
            NumberRenderer.drawNumber(ctx, this.subValue, this.x + offsetX + 12, this.y + 12, 19);
            return;
         }

         return;
      case 16:
         // Once a big count-up has reached value, the number is drawn in style 23.
         if (this.big && this.shownValue == this.value) {
            if (this.wobble % 4 <= 3 || this.wobble >= 8) {
               NumberRenderer.drawNumber(ctx, this.shownValue, this.x + offsetX, this.y, 23);
            }
         } else {
            NumberRenderer.drawNumber(ctx, this.shownValue, this.x + offsetX, this.y, this.kind);
         }

         if (this.subValue > 0) {
            NumberRenderer.drawNumber(ctx, this.subValue, this.x + offsetX + 12, this.y + 16, 19);
            return;
         }

         return;
      case 17:
         NumberRenderer.drawIcon(ctx, this.x + offsetX, this.y, this.kind);
         if (this.subValue > 0) {
            NumberRenderer.drawNumber(ctx, this.subValue, this.x + offsetX + 12, this.y + 14, 19);
            return;
         }

         return;
      case 21:
      case 22:
      case 25:
         NumberRenderer.drawNumber(ctx, this.value, this.x + offsetX, this.y, this.kind);
         return;
      case 24:
         Fonts.shadow.drawString(ctx, this.text, this.x + offsetX + 1, this.y + 1, 2);
         break;
      default:
         break;
      }

      this.font.drawString(ctx, this.text, this.x + offsetX, this.y, 2);
   }

   public final void update() {
      ++this.age;
      this.x += this.velX;
      this.y += this.velY;
      if (this.age >= this.lifeTime) {
         this.remove = true;
      }

      int step;
      if (this.big) {
         if (this.shownValue < this.value) {
            // Each tick adds growStep plus nextInt(10) hundreds. The clamp below prevents
            // overshoot, and after the target is reached wobble counts the remaining ticks.
            this.shownValue += this.growStep + MathUtil.nextInt(10) * 100;
         } else {
            ++this.wobble;
         }

         if (this.shownValue > this.value) {
            this.shownValue = this.value;
         }
      }

      if (this.hideTicks > 0) {
         --this.hideTicks;
      }

      ++this.tick;
      if (this.kind == 14 || this.kind == 13 || this.kind == 15 || this.kind == 20 || this.kind == 21 || this.kind == 22 || this.kind == 17 || this.kind == 16 || this.kind == 25) {
         // Kind 16 skips the final fall. For the others, once tick reaches tickInterval the rise
         // slows every tick by half its speed, at least 2: -8 becomes -4, then -2, then 0, which
         // also stops sideways drift. In the last 6 ticks, velY is set to 3 so the number drops.
         if (this.kind == 16 || this.age <= this.lifeTime - 6) {
            if (this.tick >= this.tickInterval && this.velY < 0) {
               step = MathUtil.abs(this.velY) / 2;
               if (step < 2) {
                  step = 2;
               }

               this.velY += step;
               if (this.velY >= 0) {
                  this.velY = 0;
                  this.velX = 0;
               }
            }
         } else {
            this.velY = 3;
         }
      } else if (this.velY == 0 && this.hideTicks == 0) {
         this.hideTicks = 5;
      }

      // About six ticks after a big count-up finishes, the number starts drifting upward by 1 per
      // tick.
      if (this.wobble >= 6) {
         this.velY = -1;
      }

   }

   /**
    * Has the same effect as resetCount.
    */
   public static void clearCount() {
      createdCount = 0;
   }
}
