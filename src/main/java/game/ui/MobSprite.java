/*
 * Animates a sprite that follows an enemy actor found by type id. setup picks a frame table set
 * and a sheet column count from the variant. update moves the sprite and picks new targets near
 * the actor, and paint draws the current sheet column plus the actor's name. The frame tables are
 * static and shared by every instance; each row lists sheet columns indexed by mode, with an
 * alternate idle sequence for mode 0. While the actor lookup has not succeeded, paint draws only
 * the status icon and update only retries the lookup; clears nulls the shared tables, so
 * cinitclone must run again before any later setup.
 */
package game.ui;

public final class MobSprite extends ItemData2 {
   /**
    * Each row is one mode's animation: entry k is the sheet column shown at step k, so repeated
    * values hold a column for several steps.
    */
   public static int[][] basicFrames;
   private static int[][] smallFrames;
   private static int[][] hoverFrames;
   private static int[][] highHoverFrames;
   public static int[][] largeFrames;
   /**
    * Alternate mode-0 sequences used while idleFlag is set; the basic one shows columns 0 and 2,
    * the special one alternates columns 5 and 6.
    */
   private static int[] basicIdleFrames;
   public static int[] specialIdleFrames;

   static {
      // The tables are filled once when the class loads; calling clears and then cinitclone
      // rebuilds them.
      Static.regClass(3);
      cinitclone();
   }

   // fills the animation frame tables
   public static void cinitclone() {
      basicFrames = new int[][]{
         {0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1},
         {3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6},
         {7, 7, 7, 7, 7, 8, 8, 8},
         {2, 2, 2, 2, 2, 2, 2, 2, 2, 2},
         {2, 2, 2, 2, 2, 2, 2, 2, 2, 2}
      };
      smallFrames = new int[][]{
         {0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1},
         {1, 1, 1, 2, 2, 2, 1, 1, 1, 3, 3, 3},
         {1, 1, 4, 4, 4, 4, 4, 4},
         {1, 1, 1, 1, 1, 1, 1, 1},
         {1, 1, 1, 1, 1, 1, 1, 1}
      };
      hoverFrames = new int[][]{
         {0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 1},
         {3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 5},
         {0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1},
         {0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1},
         {0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1}
      };
      highHoverFrames = new int[][]{
         {0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2},
         {0, 0, 0, 1, 1, 1, 2, 2, 2},
         {0, 0, 0, 1, 1, 1, 2, 2, 2},
         {0, 0, 0, 1, 1, 1, 2, 2, 2},
         {0, 0, 0, 1, 1, 1, 2, 2, 2}
      };
      largeFrames = new int[][]{
         {0, 0, 0, 0, 0, 1, 1, 1, 1, 1},
         {2, 2, 3, 3, 4, 4},
         {2, 2, 3, 3, 4, 4},
         {2, 2, 3, 3, 4, 4},
         {2, 2, 3, 3, 4, 4}
      };
      basicIdleFrames = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 2, 2, 2, 2};
      specialIdleFrames = new int[]{5, 5, 5, 5, 5, 5, 6, 6, 6, 6, 6, 6, 5, 5, 5, 5, 5, 5, 6, 6, 6, 6, 6, 6, 5, 5, 5, 5, 5, 5, 6, 6, 6, 6, 6, 6};
   }

   /**
    * typeId is assigned before setup because setup looks up the actor by it.
    */
   public MobSprite(short spawnX, short typeId, short imageKey, byte variant) {
      this.typeId = typeId;
      this.setup(spawnX, imageKey, variant);
   }

   public final void setup(short spawnX, short imageKey, byte variant) {
      this.spawnX = spawnX;
      this.variant = variant;
      this.imageKey = imageKey;
      // -1 marks the frame size as not yet measured; paint measures it from the sheet the first
      // time a bitmap is available.
      this.frameWidth = -1;
      this.frameHeight = -1;
      this.nameStyle = 5;
      this.actor = Enemy.findByType((int)this.typeId, (byte)0);
      // The lookup can fail here; update retries it periodically until an actor is found.
      if (this.actor != null) {
         this.syncToTarget();
      }

      this.frameIndex = 0;
      this.stepInterval = 10;
      this.mode = 0;
      this.setHitBox(5, 5);
      this.overlayIndex = 1;
      this.hoverHeight = 0;
      // frameCount must exceed the highest column the variant's tables use, since paint divides
      // the sheet width by it: basicFrames peaks at 8 (9), smallFrames at 4 (5), hoverFrames at 5
      // (6), highHoverFrames at 2 (3), largeFrames at 4 (5). Variants not listed keep their
      // previous frames, currentFrames and frameCount.
      switch (this.variant) {
         case 0:
            this.frames = basicFrames;
            this.currentFrames = basicIdleFrames;
            this.frameCount = 9;
            break;
         case 1:
            this.frames = FrameTables.defaultFrames;
            this.currentFrames = FrameTables.defaultFrames[0];
            this.frameCount = 9;
            break;
         case 2:
            this.frames = smallFrames;
            this.currentFrames = smallFrames[0];
            this.frameCount = 5;
            break;
         case 3:
         // Variants 3 and 5 share the hover tables; overlay -1 turns the status icon off and the
         // body is drawn 10 pixels higher.
         case 5:
            this.frames = hoverFrames;
            this.currentFrames = hoverFrames[0];
            this.frameCount = 6;
            this.setHitBox(3, 3);
            this.bodyOffset = 10;
            this.overlayIndex = -1;
            this.hoverHeight = 10;
            break;
         case 4:
            this.frames = highHoverFrames;
            this.currentFrames = highHoverFrames[0];
            this.frameCount = 3;
            this.bodyOffset = 20;
            this.hoverHeight = 15;
            break;
         case 21:
            this.setHitBox(6, 6);
            this.frames = largeFrames;
            this.currentFrames = largeFrames[0];
            // Image keys 55 and 56 use the special idle sequence, whose column 6 needs 7 columns;
            // only key 56 gets overlay icon 0.
            if (this.imageKey == 55 || this.imageKey == 56) {
               this.frameCount = 7;
               this.currentFrames = specialIdleFrames;
               if (this.imageKey == 56) {
                  this.overlayIndex = 0;
               }
            } else {
               this.frameCount = 5;
            }
            break;
      }
   }

   public final void paint(ScreenCanvas g) {
      ImageHolder holder = TileTable.lookup(this.imageKey, TileTable.defaults, (short)1000);

      // The status icon is drawn even before an actor is found.
      if (Collision.displayMode != 4 && this.overlayIndex >= 0) {
         drawStatusIcon(g, this.posX, -3, this.overlayIndex);
      }

      if (this.actor == null) {
         return;
      }

      // In display mode 4 an actor in mode 4 is not drawn at all.
      if (Collision.displayMode != 4 || this.actor.mode != 4) {
         int row;
         // A mode with no row in the table falls back to row 0, e.g. mode 5 against five rows.
         if ((row = this.mode) > this.frames.length - 1) {
            row = 0;
         }

         // frameIndex wraps to 0 once it passes the end of whichever sequence is read below, so an
         // index left from a longer sequence cannot overrun a shorter one.
         if (this.idleFlag && this.mode == 0) {
            if (this.frameIndex > this.currentFrames.length - 1) {
               this.frameIndex = 0;
            }
         } else if (this.frameIndex > this.frames[row].length - 1) {
            this.frameIndex = 0;
         }

         if (holder.bitmap != null) {
            // Measured once: a 90-pixel-wide sheet with frameCount 9 gives 10-pixel columns, and
            // frameHeight is the whole sheet height.
            if (this.frameHeight < 0) {
               this.frameWidth = Bitmap.widthOf(holder.bitmap.data) / this.frameCount;
               this.frameHeight = Bitmap.heightOf(holder.bitmap.data);
            }

            int frame;
            if (this.idleFlag && this.mode == 0) {
               frame = this.currentFrames[this.frameIndex];
            } else {
               frame = this.frames[row][this.frameIndex];
            }

            // Mode 4 draws no body, though the name label is still drawn. Source x is column times
            // frameWidth; facing 2 passes transform 2, any other facing 0, and the body is lifted
            // by bodyOffset plus a tenth of the actor's labelHeight.
            if (this.mode != 4) {
               g.drawImageRegion(holder.bitmap, 0, frame * this.frameWidth, this.frameHeight, this.frameWidth, this.facing == 2 ? 2 : 0, this.posX, this.posY - this.bodyOffset - this.actor.labelHeight / 10, 33);
            }
         }

         if (Collision.displayMode != 4) {
            // The label sits frameWidth + 11 pixels above the body's lifted y.
            BasePacketHandler.drawLabel(g, this.actor.displayName, this.posX, this.posY - this.bodyOffset - 1 - this.frameWidth - 10, 2, (int)this.nameStyle);
         }
      }
   }

   public final void update() {
      // Without an actor, the lookup runs only when frameCounter is a multiple of 100.
      if (this.actor == null) {
         if (GameState.frameCounter % 100 == 0) {
            this.actor = Enemy.findByType((int)this.typeId, (byte)0);
            if (this.actor != null) {
               this.syncToTarget();
            }
         }

      } else {
         // At the start of each mode-0 cycle, randomBelow(6) returning 0 switches to the alternate
         // idle sequence for that cycle.
         if (this.frameIndex == 0 && this.mode == 0) {
            if (MathUtil.randomBelow(6) == 0) {
               this.idleFlag = true;
            } else {
               this.idleFlag = false;
            }
         }

         this.posX = this.posX + this.velX;
         this.posY = this.posY + this.velY;
         this.applyMotion(true);
         this.advanceFrame();
         if (this.pathTarget == null) {
            this.refreshPath();
         }

         // Mode 0 picks a new target every update; mode 1 picks one only within 24 pixels of its
         // current target, so it reaches a target before choosing the next.
         if (this.mode == 0) {
            this.chooseTarget();
         } else if (this.mode == 1 && Enemy.distance(this.posX, this.posY, this.targetX, this.targetY) <= 24) {
            this.chooseTarget();
         }

         // The idle sequence applies only in mode 0, so it is dropped as soon as another mode
         // starts.
         if (this.mode != 0 && this.idleFlag) {
            this.idleFlag = false;
         }

      }
   }

   private void chooseTarget() {
      // A hidden actor leaves the current target unchanged.
      if (this.actor.hidden != 0) {
         return;
      }

      // In display mode 4 the sprite snaps beside the actor's leader: 30 pixels right when the
      // leader faces 0, else 30 left, one pixel lower, with the target set to that spot so it does
      // not drift.
      if (Collision.displayMode == 4) {
         if (this.actor.leader != null) {
            if (this.actor.leader.facing == 0) {
               this.posX = this.actor.leader.posX + 30;
            } else {
               this.posX = this.actor.leader.posX - 30;
            }

            this.posY = this.actor.leader.posY + 1;
            this.followDelay = 5;
            this.targetX = this.posX;
            this.targetY = this.posY;
            this.facing = this.actor.leader.facing;
         }

         if (this.mode == 1) {
            this.mode = 0;
         }
      } else {
         boolean moving = false;
         // Distance tiers come before the roll: beyond 250 the hit box is 14, beyond 150 it is 8,
         // beyond 100 chaseRange. Closer in, a roll under 2 moves at any distance and a roll under
         // 25 moves only beyond 48; distance 80 with roll 10 moves, distance 40 with roll 10
         // stays.
         int distance = Enemy.distance(this.posX, this.posY, this.actor.posX, this.actor.posY);
         int roll = MathUtil.randomBelow(100);
         if (distance > 250) {
            this.setHitBox(14, 14);
            moving = true;
         }

         if (!moving && distance > 150) {
            this.setHitBox(8, 8);
            moving = true;
         }

         if (!moving && distance > 100) {
            this.setHitBox(this.chaseRange, this.chaseRange);
            moving = true;
         }

         if (!moving && roll < 2) {
            this.setHitBox(this.chaseRange, this.chaseRange);
            moving = true;
         }

         if (!moving && distance > 48 && roll < 25) {
            this.setHitBox(this.chaseRange, this.chaseRange);
            moving = true;
         }

         int attempts = 0;
         if (moving) {
            int x;
            int y;
            int tile;
            // pick a nearby walkable spot, giving up after ten tries
            do {
               ++attempts;
               x = this.actor.posX + MathUtil.randomSignedRange(12, 48);
               y = this.actor.posY + MathUtil.randomSignedRange(12, 24);
               if (this.mode == 1) {
                  if (attempts < 5) {
                     y = this.actor.posY - 12;
                  } else {
                     y = this.actor.posY + 12;
                  }
               }
            } while ((tile = GameState.tiles.typeAt(x, y)) != 0 && tile != 2 && attempts < 10);

            this.targetX = x;
            this.targetY = y;
         }

      }
   }

   private void syncToTarget() {
      this.posX = this.actor.posX;
      // Position and target both snap to the actor, raised by hoverHeight, so the sprite starts at
      // rest; the actor is marked awake.
      this.posY = this.actor.posY - this.hoverHeight;
      this.targetX = this.actor.posX;
      this.targetY = this.actor.posY - this.hoverHeight;
      this.actor.awake = true;

      // Only the player's sprite gets name style 0; others keep the 5 set by setup.
      if (this.actor == World.player) {
         this.nameStyle = 0;
      }
   }

   public final void startAttack() {
      // Modes 2 and 4 are left alone, so repeated calls do not restart an attack already playing;
      // otherwise the attack row starts from its first step.
      if (this.mode != 2 && this.mode != 4) {
         this.mode = 2;
         this.frameIndex = 0;
      }
   }

   public static void clears() {
      // After this, setup would install null tables for every variant except 1 until cinitclone
      // refills them.
      basicFrames = (int[][])null;
      smallFrames = (int[][])null;
      hoverFrames = (int[][])null;
      highHoverFrames = (int[][])null;
      largeFrames = (int[][])null;
      basicIdleFrames = (int[])null;
      specialIdleFrames = (int[])null;
   }
}
