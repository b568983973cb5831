/*
 * Animates a pet-like sprite that trails an owning actor found by monster id. Static tables give,
 * for each mode, the sequence of sheet columns to draw. setup picks a table, column count and
 * offsets from the kind and variant, and binds to the owner. update moves the sprite, retries the
 * owner lookup while it is missing, and calls pickTarget to choose a new walkable spot near the
 * owner. draw slices the cached sheet into equal-width columns and paints the selected one with a
 * shadow and the owner's name. Static tables are shared by every instance, so clears must be
 * followed by cinitclone before any sprite is set up or drawn again.
 */
package game4;

public final class ActorSprite extends MonsterTable {
   /**
    * Rows are indexed by mode; each entry is a sheet column, and repeated entries hold one column
    * across several frame steps.
    */
   public static int[][] walkFrames;
   private static int[][] hitFrames;
   private static int[][] idleFrames;
   private static int[][] deathFrames;
   public static int[][] spawnFrames;
   /**
    * Alternative mode-0 sequence used while idleCycleActive is set, instead of the mode's row.
    */
   private static int[] idleCycle;
   /**
    * Despite the name, setup uses this as a column sequence (values 5 and 6) for the 7-column
    * variants 55 and 56.
    */
   public static int[] frameDurations;

   static {
      // The frame tables are built once when the class loads.
      Static.regClass(3);
      cinitclone();
   }

   public ActorSprite(short groupId, short monsterId, short variant, byte kind) {
      // monsterId must be set before setup, because setup finds the owner by it.
      this.monsterId = monsterId;
      this.setup(groupId, variant, kind);
   }

   public static void cinitclone() {
      walkFrames = new int[][]{
         {0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1},
         {3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6},
         {7, 7, 7, 7, 7, 8, 8, 8},
         {2, 2, 2, 2, 2, 2, 2, 2, 2, 2},
         {2, 2, 2, 2, 2, 2, 2, 2, 2, 2}
      };
      hitFrames = new int[][]{
         {0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1},
         {1, 1, 1, 2, 2, 2, 1, 1, 1, 3, 3, 3},
         {1, 1, 4, 4, 4, 4, 4, 4},
         {1, 1, 1, 1, 1, 1, 1, 1},
         {1, 1, 1, 1, 1, 1, 1, 1}
      };
      idleFrames = new int[][]{
         {0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 1},
         {3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 5},
         {0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1},
         {0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1},
         {0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1}
      };
      deathFrames = new int[][]{
         {0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2},
         {0, 0, 0, 1, 1, 1, 2, 2, 2},
         {0, 0, 0, 1, 1, 1, 2, 2, 2},
         {0, 0, 0, 1, 1, 1, 2, 2, 2},
         {0, 0, 0, 1, 1, 1, 2, 2, 2}
      };
      spawnFrames = new int[][]{
         {0, 0, 0, 0, 0, 1, 1, 1, 1, 1},
         {2, 2, 3, 3, 4, 4},
         {2, 2, 3, 3, 4, 4},
         {2, 2, 3, 3, 4, 4},
         {2, 2, 3, 3, 4, 4}
      };
      idleCycle = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 2, 2, 2, 2};
      frameDurations = new int[]{5, 5, 5, 5, 5, 5, 6, 6, 6, 6, 6, 6, 5, 5, 5, 5, 5, 5, 6, 6, 6, 6, 6, 6, 5, 5, 5, 5, 5, 5, 6, 6, 6, 6, 6, 6};
   }

   public final void setup(short groupId, short variant, byte kind) {
      this.groupId = groupId;
      this.kind = kind;
      this.variant = variant;
      // Negative sizes make draw measure the sheet the first time it is available.
      this.frameWidth = -1;
      this.frameHeight = -1;
      this.labelStyle = 5;
      // If no owner is found yet, update retries the lookup every 100 counter ticks.
      this.actor = Actor.findActor(this.monsterId, (byte)0);
      if (this.actor != null) {
         this.alignToOwner();
      }

      this.frame = 0;
      this.moveSpeed = 10;
      this.mode = 0;
      this.setRange(5, 5);
      this.shadowFrame = 1;
      this.spawnOffsetY = 0;
      switch (this.kind) {
         case 0:
            this.frames = walkFrames;
            this.currentFrames = idleCycle;
            this.columns = 9;
            break;
         case 1:
            this.frames = ChatScreenFrames.idleFrames;
            this.currentFrames = ChatScreenFrames.idleFrames[0];
            this.columns = 9;
            break;
         // There is no break here, so kind 2 falls into the shared branch and also gets 5 columns,
         // but skips the kind 3/5 block below.
         case 2:
            this.frames = hitFrames;
            this.currentFrames = hitFrames[0];
         case 3:
         case 5:
            this.columns = 5;
            break;
         case 4:
            this.frames = deathFrames;
            this.currentFrames = deathFrames[0];
            this.columns = 3;
            this.drawOffsetY = 20;
            this.spawnOffsetY = 15;
            break;
         case 21:
            this.setRange(6, 6);
            this.frames = spawnFrames;
            this.currentFrames = spawnFrames[0];
            // Variants 55 and 56 use a 7-column sheet and the frameDurations sequence; 56 also
            // drops the shadow.
            if (variant == 55 || variant == 56) {
               this.columns = 7;
               this.currentFrames = frameDurations;
               if (variant == 56) {
                  this.shadowFrame = 0;
               }
            } else {
               this.columns = 5;
            }
            break;
         default:
            // Any other kind keeps its earlier frames and columns and skips the kind 3/5
            // adjustments.
            return;
      }

      // Kinds 3 and 5 override the 5 columns set in the switch; shadowFrame -1 makes draw skip the
      // shadow.
      if (this.kind == 3 || this.kind == 5) {
         this.frames = idleFrames;
         this.currentFrames = idleFrames[0];
         this.columns = 6;
         this.setRange(3, 3);
         this.drawOffsetY = 10;
         this.shadowFrame = -1;
         this.spawnOffsetY = 10;
      }
   }

   public final void draw(ScreenGraphics g) {
      AnimFrames anim = ImageCache.get(this.variant, ImageCache.defaultGroup, (short)1000);
      if (Config.gameMode != 4 && this.shadowFrame >= 0) {
         this.drawShadow(g, this.posX, -3, this.shadowFrame);
      }

      if (this.actor == null) {
         return;
      }

      if (Config.gameMode != 4 || this.actor.state != 4) {
         int row;
         // A mode with no row of its own falls back to row 0.
         if ((row = this.mode) > this.frames.length - 1) {
            row = 0;
         }

         // The frame counter wraps to 0 at the end of whichever sequence is in use, so indexing
         // below stays in range.
         if (this.idleCycleActive && this.mode == 0) {
            if (this.frame > this.currentFrames.length - 1) {
               this.frame = 0;
            }
         } else if (this.frame > this.frames[row].length - 1) {
            this.frame = 0;
         }

         if (anim.sheet != null) {
            // frame size is measured once the sheet is loaded
            if (this.frameHeight < 0) {
               // Columns are equal slices of the sheet width; for example a 270-pixel sheet with 9
               // columns gives 30-pixel frames.
               this.frameWidth = ImageLoader.getWidth(anim.sheet.image) / this.columns;
               this.frameHeight = ImageLoader.getHeight(anim.sheet.image);
            }

            int frameIndex;
            if (this.idleCycleActive && this.mode == 0) {
               frameIndex = this.currentFrames[this.frame];
            } else {
               frameIndex = this.frames[row][this.frame];
            }

            // Mode 4 skips the sprite but still draws the shadow and the label.
            if (this.mode != 4) {
               g.drawRegion(
                  anim.sheet,
                  0,
                  frameIndex * this.frameWidth,
                  this.frameHeight,
                  this.frameWidth,
                  this.facing == 2 ? 2 : 0,
                  this.posX,
                  this.posY - this.drawOffsetY - this.actor.bodyHeight / 10,
                  33
               );
            }
         }

         if (Config.gameMode != 4) {
            // The label sits above the sprite by the frame width plus 11 pixels; before the sheet
            // is measured frameWidth is -1.
            Widget.drawLabel(g, this.actor.name, this.posX, this.posY - this.drawOffsetY - 1 - this.frameWidth - 10, 2, this.labelStyle);
         }
      }
   }

   public final void update() {
      if (this.actor == null) {
         // retry the owner lookup now and then
         if (GameState.frameCounter % 100 == 0) {
            this.actor = Actor.findActor(this.monsterId, (byte)0);
            if (this.actor != null) {
               this.alignToOwner();
            }
         }
      } else {
         // Each time the mode-0 sequence restarts, a 1-in-6 roll (nextInt(6) returning 0) decides
         // whether the idle cycle plays next.
         if (this.frame == 0 && this.mode == 0) {
            if (MathUtil.nextInt(6) == 0) {
               this.idleCycleActive = true;
            } else {
               this.idleCycleActive = false;
            }
         }

         this.posX += this.velX;
         this.posY += this.velY;
         this.applyMovement(true);
         this.clampPosition();
         // A missing path handle is rebuilt before any new target is chosen.
         if (this.pathHandle == null) {
            this.resetPath();
         }

         if (this.mode == 0) {
            this.pickTarget();
         } else {
            int distance;
            // In mode 1 a new target is picked once the sprite is within 24 units of its current
            // one.
            if (this.mode == 1 && (distance = Actor.distanceBetween(this.posX, this.posY, this.targetX, this.targetY)) <= 24) {
               this.pickTarget();
            }
         }

         // Leaving mode 0 cancels the idle cycle so draw uses the mode's row.
         if (this.mode != 0 && this.idleCycleActive) {
            this.idleCycleActive = false;
         }
      }
   }

   private void pickTarget() {
      // A dying owner leaves the current target unchanged.
      if (this.actor.dying == 0) {
         if (Config.gameMode == 4) {
            // In game mode 4 the sprite snaps 30 units to one side of the owner's owner, on the
            // side its facing selects, and copies that facing.
            if (this.actor.owner != null) {
               if (this.actor.owner.facing == 0) {
                  this.posX = this.actor.owner.posX + 30;
               } else {
                  this.posX = this.actor.owner.posX - 30;
               }

               this.posY = this.actor.owner.posY + 1;
               this.followTicks = 5;
               this.targetX = this.posX;
               this.targetY = this.posY;
               this.facing = this.actor.owner.facing;
            }

            if (this.mode == 1) {
               this.mode = 0;
            }
         } else {
            int moving = 0;
            int distance = Actor.distanceBetween(this.posX, this.posY, this.actor.posX, this.actor.posY);
            int roll = MathUtil.nextInt(100);
            // Farther distances set larger ranges: over 250 gives 14, over 150 gives 8, over 100
            // the wander range. Nearer than that, it moves on a 2% roll, or on a 25% roll when
            // over 48 away; distance 60 with roll 10 moves, distance 40 with roll 10 stays.
            if (distance > 250) {
               this.setRange(14, 14);
               moving = 1;
            }

            if (moving == 0 && distance > 150) {
               this.setRange(8, 8);
               moving = 1;
            }

            if (moving == 0 && distance > 100) {
               this.setRange(this.wanderRange, this.wanderRange);
               moving = 1;
            }

            if (moving == 0 && roll < 2) {
               this.setRange(this.wanderRange, this.wanderRange);
               moving = 1;
            }

            if (moving == 0 && distance > 48 && roll < 25) {
               this.setRange(this.wanderRange, this.wanderRange);
               moving = 1;
            }

            if (moving != 0) {
               int attempts = 0;
               int nextX;
               int nextY;
               int tile;
               // try up to ten spots near the owner until one is walkable
               do {
                  attempts++;
                  nextX = this.actor.posX + MathUtil.randomSigned(12, 48);
                  nextY = this.actor.posY + MathUtil.randomSigned(12, 24);
                  // In mode 1 the vertical offset is replaced: attempts 1 to 4 try 12 above the
                  // owner, later ones 12 below.
                  if (this.mode == 1) {
                     if (attempts < 5) {
                        nextY = this.actor.posY - 12;
                     } else {
                        nextY = this.actor.posY + 12;
                     }
                  }
               } while ((tile = GameState.map.tileAt(nextX, nextY)) != 0 && tile != 2 && attempts < 10);

               this.targetX = nextX;
               this.targetY = nextY;
            }
         }
      }
   }

   private void alignToOwner() {
      this.posX = this.actor.posX;
      // spawnOffsetY lifts the sprite and its target above the owner so both start at the same
      // point.
      this.posY = this.actor.posY - this.spawnOffsetY;
      this.targetX = this.actor.posX;
      this.targetY = this.actor.posY - this.spawnOffsetY;
      this.actor.dirty = true;
      // The main player's pet gets label style 0 instead of the default 5.
      if (this.actor == GameScreen.mainPlayer) {
         this.labelStyle = 0;
      }
   }

   public final void startAttack() {
      // An attack does not restart while one is running or while in mode 4.
      if (this.mode != 2 && this.mode != 4) {
         this.mode = 2;
         this.frame = 0;
      }
   }

   public static void clears() {
      // After this, cinitclone must run before setup or draw reads the tables again.
      walkFrames = null;
      hitFrames = null;
      idleFrames = null;
      deathFrames = null;
      spawnFrames = null;
      idleCycle = null;
      frameDurations = null;
   }
}
