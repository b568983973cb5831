/*
 * Models a pickable icon label placed on the map. The two positioned constructors clamp the spawn
 * point 48 pixels inside the map and pick a flight: mode 0 is a random arc pulled down by gravity,
 * and mode 1 is a straight line to a given destination. Once the flight ends, update either homes
 * the label onto its target unit or flies it to a HUD point picked from its anchor, and finishes
 * it when that move or its lifetime runs out. draw renders shadow, icon and name from the icon
 * that findImage picks and loadImage may split into an animation. onDestroyed opens a dialog for
 * shop items or sends a pickup request.
 */
package game8;

public final class FloatingLabel2 extends Unit
{
   /**
    * Creation time from GameState.currentTime; update finishes the label once (now - startTime) /
    * 1000 reaches lifetime, so 60 means one minute.
    */
   private long startTime;
   private int lifetime;
   private int frame;
   /**
    * Ticks left in the first flight; update moves the label only while it is above 0, and 0 marks
    * the landed state that starts the homing move.
    */
   private int flightTicks;
   /**
    * Length of the homing move in ticks (steps + 1); frame counts up to it and the label finishes
    * when it is reached.
    */
   private int duration;
   private int timer;
   /**
    * 0 for the gravity arc, 1 for the straight flight; update adds gravity only in mode 0.
    */
   private byte mode;
   public byte slot;
   public int layer;
   /**
    * Set when a homing move has been planned; from then on update applies the fixed steps and
    * skips re-planning.
    */
   private boolean moving;
   /**
    * Set by the HUD flight, after which draw treats posX as a screen offset and adds cameraX back.
    */
   private boolean anchoredToTarget = false;
   public static IconRef sharedImage;
   private SpriteSheet image = null;
   /**
    * Becomes true only once an icon with a bitmap was examined, so loadImage is retried on each
    * draw until the resource is available.
    */
   private boolean loaded = false;
   public short itemId;
   public byte color;
   /**
    * -1 until draw reads the real size from the bitmap.
    */
   public int iconWidth;
   public int stepX;
   public int stepY;
   public int travelSteps;
   /**
    * Change of bobOffset per bob update, +4 or -4.
    */
   public int bobSpeed;
   /**
    * Bob position in tenths of a pixel; updateSpeed keeps it near the range -50 to 0, and draw
    * uses bobOffset / 10, so the icon sinks by up to about 5 pixels.
    */
   public int bobOffset;
   public boolean blinking;
   /**
    * Count shown as "( n )" above the label; update lowers it by one for each second that has
    * passed since lastStackTick.
    */
   public int stacks;
   public int hudOffset;
   public boolean finished;
   public Bounds anchor;
   public long lastStackTick;
   /**
    * When not null, a hit opens a dialog with these entries instead of sending a pickup request.
    */
   public FloatingLabel2[] shopItems;

   static
   {
      Static.regClass(0);
      cinitclone();
   }

   /** Queued position record (PacketHandler.readParticles; GameScreen2.handleProjectile applies it). */
   public FloatingLabel2(byte type, short x, short y, short id)
   {
      this.unitType = type;
      this.x = x;
      this.y = y;
      this.id = id;
   }

   /**
    * Spawns with an upward toss: for example stepY -10 over 8 flight ticks gives steps -10, -8,
    * ..., 4, so the label lands 24 pixels above its start. On a map 500 wide, x = 480 is clamped
    * to 452.
    */
   public FloatingLabel2(short typeId, byte kind, String text, int x, int y, short itemId, byte color)
   {
      this.typeId = typeId;
      this.kind = kind;
      this.text = text;
      if (x < 48)
         x = 48;

      if (x > GameState.map.width - 48)
         x = GameState.map.width - 48;

      if (y < 48)
         y = 48;

      if (y > GameState.map.height - 48)
         y = GameState.map.height - 48;

      this.posX = x;
      this.posY = y;
      this.itemId = itemId;
      this.color = color;
      this.iconHeight = -1;
      this.iconWidth = -1;
      this.stepX = MathUtils.randomSignedRange(1, 5);
      this.stepY = -MathUtils.randomRange(3, 10);
      this.flightTicks = MathUtils.randomRange(5, 12);
      this.travelSteps = 16;
      this.bobSpeed = 4;
      this.yOffset = 0;
      // Coins are lowered by 20 pixels, which also moves their shadow down.
      if (this.kind == 4 && (itemId == 10 || itemId == 286))
         this.yOffset = 20;

      this.startTime = GameState.currentTime;
      this.lifetime = 60;
      this.blinking = false;
      this.mode = 0;
   }

   /**
    * Plans a straight flight at about travelSteps pixels per tick: if Unit.distance(80, 60) is
    * 100, steps = 100 / 8 = 12, so stepX = 6 and stepY = 5. Integer division can leave the label a
    * few pixels short of the destination.
    */
   public FloatingLabel2(short typeId, byte kind, String text, int x, int y, short itemId, byte color, int destX, int destY)
   {
      this.typeId = typeId;
      this.kind = kind;
      this.text = text;
      if (x < 48)
         x = 48;

      if (x > GameState.map.width - 48)
         x = GameState.map.width - 48;

      if (y < 48)
         y = 48;

      if (y > GameState.map.height - 48)
         y = GameState.map.height - 48;

      this.posX = x;
      this.posY = y;
      this.itemId = itemId;
      this.color = color;
      this.iconHeight = -1;
      this.iconWidth = -1;
      this.travelSteps = 8;
      this.startTime = GameState.currentTime;
      this.lifetime = 60;
      this.blinking = false;
      this.mode = 1;
      int dy = destY - y;
      int dx = destX - x;
      if (dy == 0)
         dy = 1;

      if (dx == 0)
         dx = 1;

      int steps;
      // Zero steps (distance under 8) is raised to 1, so the division below always has a nonzero
      // divisor.
      if ((steps = Unit.distance(dx, dy) / this.travelSteps) == 0)
         steps = 1;

      int stepX = dx / steps;
      int stepY = dy / steps;
      if (MathUtils.abs(stepX) > MathUtils.abs(dx))
         stepX = dx;

      if (MathUtils.abs(stepY) > MathUtils.abs(dy))
         stepY = dy;

      // In mode 1, flightTicks counts the remaining travel ticks.
      this.flightTicks = steps;
      this.stepX = stepX;
      this.stepY = stepY;
   }

   public final void draw(GfxContext gfx)
   {
      if (this.anchoredToTarget)
      {
         // posX holds a screen offset in this state, set up when the HUD flight began.
         this.drawAt(gfx, GameScreen.currentScreen.cameraX + this.posX, this.posY);
      }
      else
      {
         IconRef icon = this.findImage();
         if (!this.loaded)
            this.loadImage(icon);

         if (icon != null && icon.image != null)
         {
            if (this.iconWidth < 0)
               this.iconWidth = Bitmap.widthOf(icon.image.image);

            if (this.iconHeight < 0)
               this.iconHeight = Bitmap.heightOf(icon.image.image);

            // The shadow appears only after the flight. It rises with the bob by bobOffset / 10
            // plus 4 pixels and is lowered by yOffset.
            int y = this.posY;
            if (this.flightTicks <= 0)
               gfx.drawImage(Widget.shadowImage, this.posX, y - this.bobOffset / 10 - 4 + this.yOffset, 33);

            if (this.image != null)
            {
               int frameIndex;
               // The animation advances one frame every 3 game ticks.
               if ((frameIndex = GameState.tick / 3 % this.image.frameCount) > this.image.frameCount - 1)
                  frameIndex = 0;

               this.image.drawFrame(frameIndex, this.posX, this.posY, 0, 3, gfx);
            }
            else if (this.bobOffset / 10 != 0)
               gfx.drawRegion(icon.image, 0, 0, this.iconWidth, this.iconHeight + this.bobOffset / 10, 0, this.posX, y, 33);
            else
               gfx.drawImage(icon.image, this.posX, y, 33);
         }

         if (Cursor.nameMode == 1)
         {
            // coin drops (kind 4, item 10 or 286) show no name
            if (!(this.kind == 4 && (this.itemId == 10 || this.itemId == 286)))
            {
               // Only kind 3 draws its name in its own color; all other kinds use color 0.
               byte nameColor = 0;
               if (this.kind == 3)
                  nameColor = this.color;

               this.drawInfo(gfx, nameColor, 0);
            }
         }
         else if (this.stacks > 0)
         {
            // With names hidden, only the stack count is drawn, at the height where the name would
            // be.
            Widget.drawBorderedText(gfx, new StringBuffer("( ").append(this.stacks).append(" )").toString(), this.posX, this.posY - this.hudOffset - this.iconHeight - 18, Fonts.CENTER, 6, 7);
         }
      }
   }

   public final void drawAt(GfxContext gfx, int x, int y)
   {
      IconRef icon;
      if ((icon = this.findImage()) != null && icon.image != null)
      {
         if (!this.loaded)
            this.loadImage(icon);

         if (this.image != null)
         {
            int frameIndex;
            if ((frameIndex = GameState.tick / 3 % this.image.frameCount) > this.image.frameCount - 1)
               frameIndex = 0;

            this.image.drawFrame(frameIndex, x, y, 0, 3, gfx);
         }
         else
         {
            if (this.iconHeight == 0)
               this.iconHeight = Bitmap.heightOf(icon.image.image);

            gfx.drawImage(icon.image, x, y, 3);
         }
      }
   }

   /**
    * Treats a strip at least twice as tall as wide as square frames: a 32x96 bitmap becomes 32x32
    * frames with iconHeight 32, while a 32x48 bitmap stays static with iconHeight 48.
    */
   private void loadImage(IconRef icon)
   {
      if (icon != null && icon.image != null)
      {
         int width = Bitmap.widthOf(icon.image.image);
         int height;
         // a strip at least twice as tall as wide is an animation of square frames
         if ((height = Bitmap.heightOf(icon.image.image)) / 2 >= width)
            this.image = new SpriteSheet(icon.image, width, width);

         this.loaded = true;
         // For an animated strip iconHeight is the width, so the name sits above one square frame
         // rather than the whole strip; otherwise it is the bitmap's height.
         this.iconHeight = this.image != null ? width : height;
      }
   }

   /**
    * Draws nothing while GameScreen2.isActionBlocked(0) is true. The stack count sits 10 pixels
    * higher than the name so the two do not overlap.
    */
   public final void drawInfo(GfxContext gfx, byte nameColor, int infoMode)
   {
      if (!GameScreen2.isActionBlocked((byte)0))
      {
         if (infoMode == 0)
            Widget.fontFor(this.color).drawString(gfx, this.text, this.posX, this.posY - this.hudOffset - this.iconHeight - 18, Fonts.CENTER);

         if (this.stacks > 0)
            Widget.drawBorderedText(gfx, new StringBuffer("( ").append(this.stacks).append(" )").toString(), this.posX, this.posY - this.hudOffset - this.iconHeight - 28, Fonts.CENTER, 6, 7);

      }
   }

   /**
    * Maps kind to an icon table through Resources.load. A negative itemId or an unlisted kind
    * gives null, and draw then shows no icon.
    */
   private IconRef findImage()
   {
      if (this.itemId < 0)
      {
         return null;
      }
      else if (this.kind == 99)
      {
         return sharedImage;
      }
      else if (this.kind == 3)
      {
         return Resources.load(this.itemId, Resources.equipIcons, (short)3000);
      }
      else if (this.kind == 4)
      {
         return Resources.load(this.itemId, Resources.itemIcons, (short)2000);
      }
      else if (this.kind == 5)
      {
         return Resources.load(this.itemId, Resources.materialIcons, (short)6000);
      }
      else if (this.kind == 7)
      {
         return Resources.load(this.itemId, Resources.petItemIcons, (short)6500);
      }
      else if (this.kind == 109)
      {
         return Resources.load(this.itemId, Resources.avatarIcons, (short)23000);
      }
      else
      {
         return this.kind == 105 ? Resources.load(this.itemId, Resources.specialIcons, (short)20000) : null;
      }
   }

   public final void drawName(GfxContext gfx, int x, int y)
   {
      // Right-aligned text ending 48 pixels right of x.
      Widget.drawText(gfx, this.text, x + 48, y, Fonts.RIGHT, this.color);
   }

   public final void update()
   {
      if (!this.finished)
      {
         // While flightTicks is above 0 the label is still on its initial flight; a falling label speeds
         // up by 2 each tick.
         if (this.flightTicks > 0)
         {
            // Steps are applied before the next tick's gravity, so the arc starts with the full
            // upward step.
            this.posX += this.stepX;
            this.posY += this.stepY;
            if (this.mode == 0)
               this.stepY += 2;

            --this.flightTicks;
         }

         if (this.flightTicks == 0 && GameScreen2.pendingMode == 8)
            TutorialBubble.handleConfirm(false);

         if (this.moving)
         {
            ++this.frame;
            this.posX += this.stepX;
            this.posY += this.stepY;
            if (this.frame >= this.duration)
               this.finished = true;
         }
         else if (this.flightTicks <= 0)
         {
            // After landing, both homing paths move at 8 pixels per tick.
            if (this.flightTicks == 0)
               this.travelSteps = 8;

            if (this.target != null)
            {
               // Aims at the target's vertical middle, half its iconHeight above its base. The
               // steps are fixed here, so a target that moves later is not followed.
               this.targetX = this.target.posX;
               this.targetY = this.target.posY - this.target.iconHeight / 2;
               int dx = this.targetX - this.posX;
               int dy;
               if ((dy = this.targetY - this.posY) == 0)
                  dy = 1;

               if (dx == 0)
                  dx = 1;

               int steps;
               if ((steps = Unit.distance(dx, dy) / this.travelSteps) == 0)
                  steps = 1;

               this.stepX = dx / steps;
               this.stepY = dy / steps;
               if (MathUtils.abs(this.stepX) > MathUtils.abs(dx))
                  this.stepX = dx;

               if (MathUtils.abs(this.stepY) > MathUtils.abs(dy))
                  this.stepY = dy;

               this.frame = 0;
               this.duration = steps + 1;
               this.flightTicks = 0;
               this.moving = true;
            }

            // Runs after the target branch, so when a label has both a target and an anchor, the
            // HUD flight's steps replace the homing steps.
            if (this.anchor != null)
            {
               // fly towards the HUD on the anchor's side
               if (this.anchor.left == 0)
                  this.targetX = GameCanvas.centerX - 40;
               else
                  this.targetX = GameCanvas.centerX + 100;

               this.targetY = 60;
               // Converts posX to screen space so the flight ends at a fixed HUD point whatever
               // the camera does.
               this.posX -= GameScreen.currentScreen.cameraX;
               int dx = this.targetX - this.posX;
               int dy;
               if ((dy = this.targetY - this.posY) == 0)
                  dy = 1;

               if (dx == 0)
                  dx = 1;

               int steps;
               if ((steps = Unit.distance(dx, dy) / this.travelSteps) == 0)
                  steps = 1;

               this.stepX = dx / steps;
               this.stepY = dy / steps;
               if (MathUtils.abs(this.stepX) > MathUtils.abs(dx))
                  this.stepX = dx;

               if (MathUtils.abs(this.stepY) > MathUtils.abs(dy))
                  this.stepY = dy;

               this.frame = 0;
               this.duration = steps + 1;
               this.flightTicks = 0;
               this.moving = true;
               this.anchoredToTarget = true;
            }
         }

         if (this.blinking)
         {
            ++this.timer;
            // Blinking lasts 41 update calls before it is cleared.
            if (this.timer > 40)
            {
               this.blinking = false;
               this.timer = 0;
            }
         }

         if ((GameState.currentTime - this.startTime) / 1000L >= this.lifetime)
            this.finished = true;

         if (Settings.quality == 4)
            this.updateSpeed();

         // lastStackTick moves forward by exactly one second per decrement, so after a stall the
         // count catches up one step per tick.
         if (this.stacks > 0 && GameState.currentTime - this.lastStackTick > 1000L)
         {
            --this.stacks;
            this.lastStackTick += 1000L;
         }

      }
   }

   /**
    * On each call there is a 1-in-40 chance of a random new direction. The bounds then force the
    * direction back down once bobOffset is above 0 and back up once it is below -50.
    */
   public final void updateSpeed()
   {
      if (MathUtils.randomBelow(40) == 0)
         if (MathUtils.randomBelow(2) == 0)
            this.bobSpeed = 4;
         else
            this.bobSpeed = -4;

      if (this.bobOffset > 0 && this.bobSpeed > 0)
         this.bobSpeed = -4;
      else if (this.bobOffset < -50 && this.bobSpeed < 0)
         this.bobSpeed = 4;

      this.bobOffset += this.bobSpeed;
   }

   public final void onHit()
   {
      this.onDestroyed(2);
   }

   /**
    * Finished labels ignore hits. Otherwise shop items open a MenuState dialog and finish the
    * label at once, while plain labels send a pickup request and blink but stay alive.
    */
   public final void onDestroyed(int reason)
   {
      if (!this.finished)
      {
         if (this.shopItems != null)
         {
            MenuState dialog;
            (dialog = new MenuState()).init((byte)1, this.text, Strings.pickupPrompt, this.shopItems, (short)-1);
            GameState.showWindow(dialog);
            this.finished = true;
         }
         else
         {
            Network.getInstance().sendPickup(this.typeId, this.kind);
            this.blinking = true;
         }
      }
   }

   public static void cinitclone()
   {
   }

   public static void clears()
   {
      sharedImage = null;
   }
}
