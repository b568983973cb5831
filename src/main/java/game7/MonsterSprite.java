/*
 * Animates a pet that follows an owner actor, found by ownerId, and draws it from a vertical
 * sprite sheet. init picks a frame table, sheet frame count, speed, lift and shadow from animType.
 * update moves the sprite each tick, retries a missing owner and calls pickTarget to choose a new
 * destination near the owner. draw selects a sheet frame from the table row for the current state.
 * The static frame tables are shared by every instance, built in cinitclone and set to null by
 * clears.
 */
package game7;

public final class MonsterSprite extends Catalog {
   public static int[][] standFrames;
   private static int[][] walkFrames;
   private static int[][] attackFrames;
   private static int[][] skillFrames;
   public static int[][] hurtFrames;
   private static int[] stepFrames;
   public static int[] jumpFrames;

   static {
      Static.regClass(3);
      cinitclone();
   }

   /**
    * ownerId must be set before init, which looks the owner up by it.
    */
   public MonsterSprite(short id, short mobId, short imgID, byte aniType) {
      ownerId = mobId;
      this.init(id, imgID, aniType);
   }

   public final void init(short mapID, short imgID, byte aniType) {
      objectId = mapID;
      this.animType = aniType;
      imageId = imgID;
      // Frame size stays -1 until draw first sees the loaded image and measures it.
      this.frameHeight = -1;
      this.frameWidth = -1;
      labelColor = 5;
      // If the owner is not found yet, update retries the lookup later.
      this.owner = Actor.find((int) ownerId, (byte) 0);
      if(this.owner != null) {
         this.resetToAnchor();
      }

      frame = 0;
      this.moveRange = 10;
      this.state = 0;
       setSpeed(5,5);
      this.shadowType = 1;
      this.hoverHeight = 0;
      // Each case sets framesPerImage, the number of frames stacked in the sheet. Case 2, and case
      // 21 for images other than 55 and 56, break out to the value of 5 below; the default case
      // sets none.
      switch (this.animType) {
         case 0:
            this.frameTable = standFrames;
            this.altFrames = stepFrames;
            this.framesPerImage = 9;
            return;
         case 1:
            this.frameTable = AnimationTable.defaultFrames;
            this.altFrames = AnimationTable.defaultFrames[0];
            this.framesPerImage = 9;
            return;
         case 2:
            this.frameTable = walkFrames;
            this.altFrames = walkFrames[0];
            break;
         case 3:
         case 5:
            // Types 3 and 5 share the attack table, move slower and draw 10 pixels higher;
            // shadowType -1 makes draw skip the shadow.
            this.frameTable = attackFrames;
            this.altFrames = attackFrames[0];
            this.framesPerImage = 6;
            setSpeed(3,3);
            this.drawLift = 10;
            this.shadowType = -1;
            this.hoverHeight = 10;
            return;
         case 4:
            this.frameTable = skillFrames;
            this.altFrames = skillFrames[0];
            this.framesPerImage = 3;
            this.drawLift = 20;
            this.hoverHeight = 15;
            return;
         case 21:
            setSpeed(6,6);
            this.frameTable = hurtFrames;
            this.altFrames = hurtFrames[0];
            // Images 55 and 56 use a seven-frame sheet and the jump frames as the alternate idle;
            // image 56 also switches to shadow type 0.
            if(this.imageId != 55 && this.imageId != 56) {
               break;
            }

            this.framesPerImage = 7;
            this.altFrames = jumpFrames;
            if(this.imageId == 56) {
               this.shadowType = 0;
               return;
            }

            return;
         default:
            return;
      }

      this.framesPerImage = 5;
   }

   public final void draw(Painter dc) {
      ItemData monsterImages = null;
      monsterImages = ImageCache.get((int) this.imageId, ImageCache.spriteGroup, (short) 1000);
      if(Config.gameMode != 4 && this.shadowType >= 0) {
         drawShadow(dc, this.posX, -3, this.shadowType);
      }

      if(this.owner == null) {
         return;
      }

      if(Config.gameMode != 4 || this.owner.state != 4) {
         int yMod = 0;
         // A state beyond the table's rows falls back to row 0, and a frame counter past the row's
         // end wraps to 0 before indexing.
         if(this.state <= this.frameTable.length - 1) {
            yMod = this.state;
         } else {
            yMod = 0;
         }

         if(this.useAltIdle && this.state == 0) {
            if(frame > this.altFrames.length - 1) {
               frame = 0;
            }
         } else if(frame > this.frameTable[yMod].length - 1) {
            frame = 0;
         }

         if(monsterImages.image != null) {
            if(this.frameWidth < 0) {
               // Measured once: a sheet 270 pixels high with 9 frames gives a frameHeight of 30,
               // so frame index 4 is read from y 120.
               this.frameHeight = ImageLoader.getHeight(monsterImages.image.source) / this.framesPerImage;
               this.frameWidth = ImageLoader.getWidth(monsterImages.image.source);
            }

            int frameIndex = 0;
            if(this.useAltIdle && this.state == 0) {
               // While idle, the alternate sequence replaces the state row when useAltIdle is set.
               frameIndex = this.altFrames[frame];
            } else {
               frameIndex = this.frameTable[yMod][frame];
            }

            if(this.state != 4) {
               // Direction 2 mirrors the image. The sprite is lifted by drawLift plus a tenth of
               // the owner's body height, and nothing is drawn in state 4.
               dc.drawRegion(monsterImages.image, 0, frameIndex * this.frameHeight, this.frameWidth, this.frameHeight, this.direction == 2?2:0, this.posX, this.posY - this.drawLift - this.owner.bodyHeight / 10, 33);
            }
         }

         if(Config.gameMode != 4) {
            // The name sits above the sprite's top edge, derived from frameHeight, which is -1
            // until the image has loaded.
            Draw.drawLabel(dc, this.owner.displayName, this.posX, this.posY - this.drawLift - 1 - this.frameHeight - 10, 2, (int)this.labelColor);
         }

      }
   }

   public final void update() {
      if(this.owner == null) {
         // Without an owner, the lookup runs only on frames where frameCount is a multiple of 100.
         if(GameState.frameCount % 100 == 0) {
            this.owner = Actor.find((int) this.ownerId, (byte) 0);
            if(this.owner != null) {
               this.resetToAnchor();
            }
         }

      } else {
         if(frame == 0 && this.state == 0) {
            // At the start of each idle cycle there is a 1 in 6 chance of playing the alternate
            // idle sequence.
            if(MathUtil.nextIntBelow(6) == 0) {
               this.useAltIdle = true;
            } else {
               this.useAltIdle = false;
            }
         }

         this.posX += this.velX;
         this.posY += this.velY;
         this.updatePosition(true);
         this.updateAnimation();
         if(this.target == null) {
            this.findTarget();
         }

         int dist = 0;
         // Idle sprites reconsider on every tick; walking ones only once they are within 24 pixels
         // of destX, destY.
         if(this.state == 0) {
            this.pickTarget();
         } else if(this.state == 1) {
            dist = Actor.distanceBetween(this.posX, this.posY, this.destX, this.destY);
            if(dist <= 24) {
               this.pickTarget();
            }
         }

         if(this.state != 0 && this.useAltIdle) {
            this.useAltIdle = false;
         }

      }
   }

   private void pickTarget() {
      // Nothing changes while the owner's actionState is nonzero.
      if(this.owner.actionState != 0) {
         return;
      }

      // In game mode 4 the sprite snaps beside the owner's partner: 30 pixels right when the
      // partner faces direction 0, otherwise 30 left. Its destination is set to the same point, so
      // it stays there.
      if(Config.gameMode == 4) {
         if(this.owner.partner != null) {
            if (this.owner.partner.direction == 0) {
               this.posX = this.owner.partner.posX + 30;
            } else {
               this.posX = this.owner.partner.posX - 30;
            }

            this.posY = this.owner.partner.posY + 1;
            this.pace = 5;
            this.destX = this.posX;
            this.destY = this.posY;
            this.direction = this.owner.partner.direction;
         }

         if(this.state == 1) {
            this.state = 0;
         }

         return;
      } else {
         boolean doWalk = false;
         int distToOwner = Actor.distanceBetween(this.posX, this.posY, this.owner.posX, this.owner.posY);
         int randomChance = MathUtil.nextIntBelow(100);
         // Speed rises with distance from the owner: past 250 it is 14, past 150 it is 8, past 100
         // it is baseSpeed. Nearer than that, it walks at baseSpeed only on a roll under 2, or
         // beyond 48 pixels on a roll under 25. At distance 60, a roll of 10 walks and a roll of
         // 30 stays.
         if(distToOwner > 250) {
             setSpeed(14,14);
            doWalk = true;
         }

         if(!doWalk && distToOwner > 150) {
             setSpeed(8,8);
            doWalk = true;
         }

         if(!doWalk && distToOwner > 100) {
             setSpeed(this.baseSpeed,this.baseSpeed);
            doWalk = true;
         }

         if(!doWalk && randomChance < 2) {
             setSpeed(this.baseSpeed,this.baseSpeed);
            doWalk = true;
         }

         if(!doWalk && distToOwner > 48 && randomChance < 25) {
             setSpeed(this.baseSpeed,this.baseSpeed);
            doWalk = true;
         }

         int tries = 0;
         if(doWalk) {
            // Look for a free tile near the owner, giving up after 10 tries
            do {
               ++tries;
               int posx = this.owner.posX + MathUtil.randomSignedInRange(12, 48);
               int posy = this.owner.posY + MathUtil.randomSignedInRange(12, 24);
               // A sprite already walking is pinned 12 pixels above the owner for tries 1 to 4 and
               // 12 below after that, keeping only the random x.
               if(this.state == 1) {
                  if(tries < 5) {
                     posy = this.owner.posY - 12;
                  } else {
                     posy = this.owner.posY + 12;
                  }
               }

               int tile = GameState.map.tileAt(posx, posy);
               // Accepts tile codes 0 or 2; the tenth try is taken whatever the tile, so the loop
               // always ends.
               if(tile == 0 || tile == 2 || tries >= 10) {
                  this.destX = posx;
                  this.destY = posy;
                  return;
               }
            } while(true);
         }
      }
   }

   private void resetToAnchor() {
      this.posX = this.owner.posX;
      // Position and destination match, so the sprite starts still, hoverHeight pixels above the
      // owner.
      this.posY = this.owner.posY - this.hoverHeight;
      this.destX = this.owner.posX;
      this.destY = this.owner.posY - this.hoverHeight;
      this.owner.hasPet = true;
      if(this.owner == GameScreen2.session) {
         // The label color changes from the 5 set in init to 0 when the owner is the session's
         // actor.
         labelColor = 0;
      }

   }

   public final void startFlee() {
      // Switches to state 2 and restarts the animation; ignored while already in state 2 or state
      // 4.
      if(this.state != 2 && this.state != 4) {
         this.state = 2;
         frame = 0;
      }

   }

   /**
    * The tables stay null until cinitclone runs again, and init and draw index them.
    */
   public static void clears() {
      standFrames = null;
      walkFrames = null;
      attackFrames = null;
      skillFrames = null;
      hurtFrames = null;
      stepFrames = null;
      jumpFrames = null;
   }

   /**
    * Each two-dimensional table has one row per state, indexed by state in draw; repeated entries
    * hold a sheet frame for several ticks.
    */
   public static void cinitclone() {
      standFrames = new int[][]{{0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1}, {3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6}, {7, 7, 7, 7, 7, 8, 8, 8}, {2, 2, 2, 2, 2, 2, 2, 2, 2, 2}, {2, 2, 2, 2, 2, 2, 2, 2, 2, 2}};
      walkFrames = new int[][]{{0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1}, {1, 1, 1, 2, 2, 2, 1, 1, 1, 3, 3, 3}, {1, 1, 4, 4, 4, 4, 4, 4}, {1, 1, 1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 1, 1, 1}};
      attackFrames = new int[][]{{0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 1}, {3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 5}, {0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1}, {0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1}, {0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1}};
      skillFrames = new int[][]{{0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2}, {0, 0, 0, 1, 1, 1, 2, 2, 2}, {0, 0, 0, 1, 1, 1, 2, 2, 2}, {0, 0, 0, 1, 1, 1, 2, 2, 2}, {0, 0, 0, 1, 1, 1, 2, 2, 2}};
      hurtFrames = new int[][]{{0, 0, 0, 0, 0, 1, 1, 1, 1, 1}, {2, 2, 3, 3, 4, 4}, {2, 2, 3, 3, 4, 4}, {2, 2, 3, 3, 4, 4}, {2, 2, 3, 3, 4, 4}};
      stepFrames = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 2, 2, 2, 2};
      jumpFrames = new int[]{5, 5, 5, 5, 5, 5, 6, 6, 6, 6, 6, 6, 5, 5, 5, 5, 5, 5, 6, 6, 6, 6, 6, 6, 5, 5, 5, 5, 5, 5, 6, 6, 6, 6, 6, 6};
   }
}
