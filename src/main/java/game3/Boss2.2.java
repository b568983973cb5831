/*
 * Builds the starting setup for one kind of boss-fight visual or projectile effect, chosen by the
 * inherited state value. configureState branches on state and usually on the byte mode, then fills
 * inherited fields such as sprite through sprite4, drawMode, duration, layer, vx, destX, destY and
 * param. Some states place the effect relative to owner or target, some spawn further effects
 * through GameWorldScreen.spawnEffect, some add Particle objects to the per-instance particles
 * list, and many hand the whole setup to a helper method. For configureState to work, state, mode,
 * position, direction, owner and target must already be set, because its branches read them
 * directly.
 */
package game3;

/**
 * One class covers every effect kind: the state field from Actor3 picks the kind and mode picks a
 * variant within it. Most fields that configureState writes, such as sprite, duration, drawMode,
 * layer, vx, destX and param, come from the superclass and are not declared here.
 */
public final class Boss2 extends Actor3 {
   /**
    * Variant selector read by many states. Because it is a byte it can be negative, and state 16
    * tests mode < 0. State 11 overwrites it before using it, and state 123 clamps it to at most 3.
    */
   private byte mode = 0;
   /**
    * States 11, 95, 111 and 146 add Particle objects to this list during setup, and nothing in
    * configureState clears it, so particles from earlier calls stay in it.
    */
   private ObjectList particles = new ObjectList();
   private ObjectList trail = new ObjectList();
   /**
    * States 13 and 20 set this to a random value. In state 13 the upper bound is the chosen
    * sprite's frame count, so the sprite must be assigned before delay is computed.
    */
   private int delay = 0;
   private int timer = 0;
   /**
    * Actor the effect follows or aims at. Several states check it for null, but states 149, 150,
    * 151, 152, 153, 156 and 158 read it directly, so it has to be assigned before configureState
    * runs for those states.
    */
   private Actor2 target;
   /**
    * Per-tick frame list set by states such as 26, 88, 124, 139 and 142. Where duration is set
    * from its length, the two stay in step, so lengthening or shortening a sequence also changes
    * the effect's lifetime.
    */
   private int[] frameSequence;
   /**
    * Row list set only by state 136, where duration becomes its row count of 20. Each row is
    * either empty or holds one or three entries.
    */
   private int[][] table;
   private long startTime;
   /**
    * Together with param, count2 and mode2, this holds the arguments that states 30, 85, 144 and
    * 145 last passed to spawnBurst. Those states also copy mode into index.
    */
   private int burstCount = 0;
   private int cooldown;
   private int index;
   private int count2;
   private int mode2;

      // Sets up sprites, timing and motion for the current effect state.
      private void configureState() {
      // dx and dy are computed once, before any case runs, from the targetX and targetY already
      // stored on the actor. State 23 uses them unchanged. States 13 and 27 first refresh targetX
      // and targetY from target, so they compute their own deltas afterwards instead of using
      // these.
      int dx = this.targetX - this.x;
      int dy = this.targetY - this.y;
      // Unlisted state numbers, such as 43, 67, 94 and 165, fall through to default and leave the
      // actor unchanged, as state 129 does. Case 166 returns, which has the same effect because
      // nothing follows the switch.
      switch (this.state) {
         case 0:
            this.drawMode = 2;
            this.duration = 6;
            this.sprite = new AnimatedSprite(3, 30, 50);
            break;
         case 1:
            this.drawMode = 1;
            this.duration = 4;
            this.sprite = new AnimatedSprite(6, 38, 38);
            break;
         case 2:
            this.sprite = new AnimatedSprite(195, 40, 27, 40, 27);
            this.sprite2 = new AnimatedSprite(32, 45, 45, 34, 34);
            this.duration = 5;
            break;
         case 3:
            this.sprite = new AnimatedSprite(18, 20, 21);
            this.drawMode = 1;
            this.duration = 4;
            break;
         case 4:
            this.sprite = new AnimatedSprite(19, 50, 54, 35, 38);
            // A positive mode swaps in a different sprite and also spawns effect 47 with mode - 1
            // as its argument, so mode 1 passes 0. A mode of zero or below keeps the first sprite
            // and spawns nothing.
            if (this.mode > 0) {
               this.sprite = new AnimatedSprite(107, 50, 54, 38, 41);
               GameWorldScreen.spawnEffect((short)47, (byte)(this.mode - 1), this.x, this.y, this.direction, this.owner);
            }

            this.drawMode = 1;
            this.duration = 5;
            break;
         case 5:
            this.sprite = new AnimatedSprite(21, 20, 21);
            this.drawMode = 1;
            this.duration = 4;
            break;
         case 6:
            // Modes 1 to 3 add sprite2. Modes 2 and 3 also replace the main sprite, and mode 3
            // adds sprite3. After the sprites and palette are chosen, x and y are multiplied by
            // 100 before randomizeSpeed runs, so that call sees the scaled position. State 87
            // follows the same order with its own sprite.
            this.param = 100;
            this.sprite = new AnimatedSprite(298, 24, 24, 6);
            if (this.mode == 1 || this.mode == 2 || this.mode == 3) {
               if (this.mode == 2 || this.mode == 3) {
                  this.sprite = new AnimatedSprite(299, 26, 26, 2);
               }

               this.sprite2 = new AnimatedSprite(27, 24, 24);
               if (this.mode == 3) {
                  this.sprite3 = new AnimatedSprite(326, 26, 26, 3);
               }
            }

            if (this.owner != null) {
               this.palette = this.owner.palette;
            }

            this.drawMode = 1;
            this.duration = MathUtil.randomBetween(12, 20);
            this.x *= 100;
            this.y *= 100;
            this.randomizeSpeed();
            break;
         case 7:
            // anchor is the owner and is dereferenced without a null check, so owner must be set.
            // x moves 20 to one side, minus for direction 0 and plus otherwise. y ends at the
            // anchor's mid-height: yPos 200 with height 40 gives 180.
            this.anchor = this.owner;
            this.sprite = new AnimatedSprite(12, 15, 15);
            this.param = 24;
            this.duration = 20;
            this.y -= 6;
            if (this.direction == 0) {
               this.x -= 20;
            } else {
               this.x += 20;
            }

            this.y = this.anchor.yPos - this.anchor.height / 2;
            break;
         case 8:
            this.sprite = new AnimatedSprite(30, 38, 38);
            this.drawMode = 2;
            this.duration = 6;
            break;
         case 9:
            this.sprite = new AnimatedSprite(34, 62, 64, 45, 46);
            this.drawMode = 2;
            this.duration = 6;
            break;
         case 10:
            this.sprite = new AnimatedSprite(15 + MathUtil.randomBelow(3), 55, 55, 40, 40);
            this.drawMode = 2;
            this.duration = 6;
            break;
         case 11: {
            // If randomBelow(2) yields 0 or 1, mode becomes 14 or 16 and then serves as the
            // particle's sprite id. Only 14 gets the three-argument sprite; 16 gets the
            // five-argument form. The sprite belongs to the particle, not to this actor.
            this.mode = (byte)(14 + (MathUtil.randomBelow(2) << 1));
            Particle particle;
            (particle = new Particle()).x = this.x;
            particle.y = this.y;
            particle.life = 6;
            if (this.mode == 14) {
               particle.sprite = new AnimatedSprite(this.mode, 55, 55);
            } else {
               particle.sprite = new AnimatedSprite(this.mode, 55, 55, 40, 40);
            }

            this.particles.add(particle);
            this.drawMode = 2;
            this.duration = 6;
            GameWorldScreen.spawnEffect((short)93, 0, this.x, this.y, this.direction, this.owner);
            break;
         }
         case 12:
            this.sprite = new AnimatedSprite(36, 28, 28);
            if (this.mode == 1) {
               this.sprite = new AnimatedSprite(106, 28, 28);
               GameWorldScreen.spawnEffect((short)36, 0, this.x, this.y, this.direction, this.owner);
            }

            this.drawMode = 2;
            this.duration = 6;
            break;
         case 13: {
            // The aim point is the target's mid-height. tx and ty are computed only after this
            // refresh, unlike dx and dy above.
            if (this.target != null) {
               this.targetX = this.target.xPos;
               this.targetY = this.target.yPos - this.target.height / 2;
            }

            int tx = this.targetX - this.x;
            int ty = this.targetY - this.y;
            // Modes 3 to 5 take the else branch and get all three sprites; 4 and 5 change the main
            // sprite, and 5 also replaces sprite2. Every other mode uses the sprite set after the
            // inner block, adding sprite2 for modes 1 and 2 and sprite3 for mode 2 only.
            if (this.mode != 3 && this.mode != 4 && this.mode != 5) {
               if (this.mode == 1 || this.mode == 2) {
                  this.sprite2 = new AnimatedSprite(69, 14, 48);
                  if (this.mode == 2) {
                     this.sprite3 = new AnimatedSprite(27, 24, 32);
                  }
               }

               this.sprite = new AnimatedSprite(44, 25, 15);
            } else {
               this.sprite2 = new AnimatedSprite(69, 14, 48);
               this.sprite3 = new AnimatedSprite(27, 24, 32);
               this.sprite = new AnimatedSprite(275, 35, 25);
               if (this.mode == 4 || this.mode == 5) {
                  this.sprite = new AnimatedSprite(318, 35, 25);
               }

               if (this.mode == 5) {
                  this.sprite2 = new AnimatedSprite(410, 3);
               }
            }

            // param is set before aimTo runs, and delay is computed last because it depends on the
            // sprite chosen above.
            this.drawMode = 1;
            this.param = 12;
            this.aimTo(tx, ty, null);
            this.delay = MathUtil.randomBelow(this.sprite.frameCount);
            break;
         }
         case 14:
            this.sprite = new AnimatedSprite(42, 53, 48);
            this.layer = 4;
            this.duration = 4;
            this.drawMode = 2;
            break;
         case 15:
            this.anchor = this.owner;
            this.duration = 15;
            break;
         case 16:
            this.duration = 3;
            // A negative mode picks the taller sprite. vx is +4 for direction 2 and -4 for every
            // other direction, including 0.
            if (this.mode < 0) {
               this.sprite = new AnimatedSprite(301, 80, 32, 3);
            } else {
               this.sprite = new AnimatedSprite(300, 80, 25, 3);
            }

            if (this.owner != null) {
               this.palette = this.owner.palette;
            }

            this.drawMode = 2;
            this.vx = -4;
            if (this.direction == 2) {
               this.vx = 4;
            }
            break;
         case 17:
            this.sprite = new AnimatedSprite(39, 53, 28);
            // Lifetime comes straight from mode, so mode 9 gives a duration of 9.
            this.duration = this.mode;
            this.facing = -1;
            break;
         case 18:
            this.sprite = new AnimatedSprite(33, 62, 42, 40, 27);
            this.duration = 10;
            this.drawMode = 2;
            this.layer = -2;
            break;
         case 19:
            if (this.mode == 0) {
               this.sprite = new AnimatedSprite(14, 55, 55);
               this.sprite2 = new AnimatedSprite(15, 55, 55, 40, 40);
            } else if (this.mode == 1) {
               this.sprite = new AnimatedSprite(16, 55, 55, 40, 40);
               this.sprite2 = new AnimatedSprite(17, 55, 55, 40, 40);
            }

            this.duration = 8;
            this.drawMode = 2;
            break;
         case 20:
            this.sprite = new AnimatedSprite(49, 70, 70, 50, 50);
            this.drawMode = 2;
            this.duration = 6;
            this.delay = MathUtil.randomBelow(8);
            break;
         case 21:
            this.spawnRandomShots();
            break;
         case 22:
            this.spawnRadialWave();
            break;
         // Uses the dx and dy taken before the switch. param is set before loadSprites and aimTo
         // run.
         case 23:
            this.param = 14;
            this.loadSprites();
            this.aimTo(dx, dy, null);
            break;
         case 24:
            this.configureMode();
            break;
         case 25:
            // Mode 4 has its own sprite. Otherwise modes 1 to 3 add sprite2, and modes 2 and 3
            // also add sprite3.
            if (this.mode == 4) {
               this.sprite = new AnimatedSprite(281, 29, 50);
            } else {
               this.sprite = new AnimatedSprite(68, 28, 44);
               if (this.mode == 1 || this.mode == 2 || this.mode == 3) {
                  this.sprite2 = new AnimatedSprite(69, 14, 48);
                  if (this.mode == 2 || this.mode == 3) {
                     this.sprite3 = new AnimatedSprite(27, 24, 32);
                  }
               }
            }

            // destX lies 5 to one side: x + 5 for direction 0 and x - 5 for any other direction,
            // so x 100 gives 105 or 95. Mode 3 then shortens the duration from 6 to 4.
            this.destX = this.x - 5;
            if (this.direction == 0) {
               this.destX = this.x + 5;
            }

            this.drawMode = 2;
            this.duration = 6;
            if (this.mode == 3) {
               this.duration = 4;
            }
            break;
         case 26:
            if (this.mode == 2) {
               this.sprite = new AnimatedSprite(278, 70, 70);
            } else if (this.mode == 3) {
               this.sprite = new AnimatedSprite(279, 70, 70);
            } else if (this.mode == 4) {
               this.sprite = new AnimatedSprite(420, 70, 70);
            } else {
               this.sprite = new AnimatedSprite(70, 52, 60, 36, 41);
            }

            this.drawMode = 1;
            this.duration = 6;
            this.frameSequence = new int[]{0, 1, 2, 0, 3};
            // The default sequence has five entries. Mode 1 switches to a three-entry sequence and
            // a duration of 4 instead of 6. Modes 2 to 4 change only the sprite.
            if (this.mode == 1) {
               this.duration = 4;
               this.frameSequence = new int[]{0, 2, 0};
            }
            break;
         case 27: {
            // Unlike state 13, the aim point here is the target's yPos itself, not its mid-height.
            if (this.target != null) {
               this.targetX = this.target.xPos;
               this.targetY = this.target.yPos;
            }

            int tx = this.targetX - this.x;
            int ty = this.targetY - this.y;
            this.sprite = new AnimatedSprite(72, 32, 60);
            this.sprite2 = new AnimatedSprite(27, 24, 32);
            this.drawMode = 2;
            this.param = 12;
            this.aimTo(tx, ty, null);
            break;
         }
         case 28:
            this.drawMode = 1;
            this.sprite = new AnimatedSprite(9, 63, 21);
            this.duration = 24;
            this.layer = -3;
            // The effect snaps to the anchor's mid-height only when an anchor exists. The
            // spawnEffect call comes afterwards, so the spawned effect uses the final position.
            if (this.anchor != null) {
               this.x = this.anchor.xPos;
               this.y = this.anchor.yPos - this.anchor.height / 2;
            }

            GameWorldScreen.spawnEffect((short)50, 0, this.x, this.y, this.direction, this.owner);
            break;
         case 29:
            // destX and destY record the starting point before anything moves. State 37 does the
            // same.
            this.destX = this.x;
            this.destY = this.y;
            this.duration = 20;
            this.sprite = new AnimatedSprite(74, 60, 74);
            this.sprite2 = new AnimatedSprite(75, 82, 25);
            this.sprite3 = new AnimatedSprite(18, 20, 21);
            break;
         case 30:
            // The position is copied into destX and destY at 1000 times scale, while x and y
            // themselves stay unscaled. State 85 uses the same values but passes 10 instead of 0
            // to spawnBurst and then sets two sprites. State 144 uses 7, 15, 20 and 8; state 145
            // uses 5, 10, 15 and 4.
            this.index = this.mode;
            this.destX = this.x * 1000;
            this.destY = this.y * 1000;
            this.duration = MathUtil.randomBetween(4, 6);
            this.param = 5;
            this.count2 = 10;
            this.mode2 = 20;
            this.burstCount = 4;
            this.spawnBurst(this.param, this.count2, this.mode2, 0, this.burstCount);
            break;
         case 31:
            this.spawnDescendingLine();
            break;
         case 32:
            this.spawnPairedShots2();
            break;
         case 33:
            this.duration = 8;
            this.anchor = this.owner;
            break;
         case 34:
            this.sprite = new AnimatedSprite(104, 30, 30);
            this.drawMode = 2;
            this.duration = 6;
            break;
         case 35:
            this.sprite = new AnimatedSprite(89, 28, 44);
            this.drawMode = 2;
            this.duration = 6;
            break;
         case 36:
            if (this.mode == 1) {
               this.sprite = new AnimatedSprite(283, 22, 28);
            } else {
               this.sprite = new AnimatedSprite(78, 22, 28);
            }

            // vx comes from randomNonZero(2), and duration is drawn between 7 and 12.
            this.vx = MathUtil.randomNonZero(2);
            this.layer = -3;
            this.duration = MathUtil.randomBetween(7, 12);
            break;
         case 37:
            this.destX = this.x;
            this.destY = this.y;
            this.duration = 20;
            this.sprite = new AnimatedSprite(69, 14, 48);
            if (this.mode == 1) {
               this.sprite2 = new AnimatedSprite(103, 35, 19, 35, 19);
               this.sprite3 = new AnimatedSprite(18, 20, 21);
            } else {
               this.sprite2 = new AnimatedSprite(102, 35, 19);
            }
            break;
         case 38:
            this.duration = 5;
            if (this.mode == 1) {
               this.sprite = new AnimatedSprite(104, 30, 30);
            } else if (this.mode == 2) {
               this.sprite = new AnimatedSprite(243, 36, 36);
            } else if (this.mode == 3) {
               this.sprite = new AnimatedSprite(82, 30, 30);
            } else {
               this.sprite = new AnimatedSprite(82, 30, 30);
            }
            break;
         case 39:
            this.duration = 8;
            // With a target, the effect is placed 20 above the target's top: a target at yPos 300
            // with height 60 puts it at y 220. Without a target, x and y stay as given. Mode 3,
            // mode 2 and every other mode each pick a different sprite.
            if (this.target != null) {
               this.x = this.target.xPos;
               this.y = this.target.yPos - this.target.height - 20;
            }

            if (this.mode == 3) {
               this.sprite = new AnimatedSprite(25, 80, 40);
            } else if (this.mode == 2) {
               this.sprite = new AnimatedSprite(328, 38, 27);
            } else {
               this.sprite = new AnimatedSprite(95, 32, 27);
            }
            break;
         case 40:
            this.duration = 6;
            if (this.target != null) {
               this.x = this.target.xPos;
               this.y = this.target.yPos - this.target.height - 20;
            }

            if (this.mode == 2) {
               this.sprite = new AnimatedSprite(328, 38, 27);
               this.sprite2 = new AnimatedSprite(329, 56, 31);
            } else {
               this.sprite = new AnimatedSprite(95, 32, 27);
               this.sprite2 = new AnimatedSprite(97, 56, 31);
            }

            this.sprite3 = new AnimatedSprite(96, 28, 79, 1);
            break;
         case 41:
            this.duration = 4;
            this.sprite = new AnimatedSprite(93, 64, 48, 41, 31);
            break;
         case 42:
            this.duration = 4;
            this.sprite = new AnimatedSprite(98, 78, 70, 56, 50);
            break;
         case 44:
            this.duration = 9;
            this.anchor = this.owner;
            break;
         case 45:
            this.facing = -1;
            this.sprite = new AnimatedSprite(168, 112, 69, 89, 55);
            this.duration = 8;
            this.drawMode = 2;
            break;
         case 46:
         case 159:
            this.playWarningEffect();
            break;
         case 47:
            this.spawnSimpleShotSet();
            break;
         case 48:
            this.spawnFieldWave2();
            break;
         case 49:
            this.spawnRainPattern2();
            break;
         case 50:
            this.spawnMixedBarrage2();
            break;
         case 51:
            this.anchor = this.owner;
            this.duration = 16;
            if (this.direction == 0) {
               this.x -= 20;
            } else {
               this.x += 20;
            }

            this.y = this.anchor.yPos - this.anchor.height / 2;
            this.sprite2 = new AnimatedSprite(23, 24, 24);
            this.sprite = new AnimatedSprite(27, 24, 24);
            break;
         case 52:
            this.sprite = new AnimatedSprite(118, 62, 64, 47, 48);
            this.duration = 8;
            this.drawMode = 2;
            GameWorldScreen.spawnEffect((short)63, 0, this.x, this.y, this.direction, this.owner);
            break;
         case 53:
            this.sprite = new AnimatedSprite(121, 32, 32);
            this.duration = 12;
            this.drawMode = 2;
            break;
         case 54:
            this.spawnTripleShot();
            break;
         case 55:
            this.sprite = new AnimatedSprite(100, 15, 20);
            this.duration = 10;
            this.drawMode = 2;
            if (this.target != null) {
               this.x = this.target.xPos;
               this.y = this.target.yPos;
            }
            break;
         case 56:
            this.sprite = new AnimatedSprite(8, 40, 47, 40, 47);
            this.duration = 4;
            // The flag is set on the target only when the target exists and its actorState is not
            // 4.
            if (this.target != null && this.target.actorState != 4) {
               this.target.tamEffects = true;
            }
            break;
         case 57:
            this.sprite = new AnimatedSprite(107, 50, 54, 38, 41);
            this.duration = 10;
            this.drawMode = 2;
            break;
         case 58:
            this.sprite = new AnimatedSprite(138, 62, 64, 47, 48);
            this.duration = 8;
            this.drawMode = 2;
            GameWorldScreen.spawnEffect((short)63, 0, this.x, this.y, this.direction, this.owner);
            break;
         case 59:
            this.spawnStageVolley();
            break;
         case 60:
            this.spawnRainPattern();
            break;
         case 61:
            this.drawMode = 1;
            this.duration = 4;
            this.sprite = new AnimatedSprite(143, 38, 38);
            break;
         case 62:
            this.facing = -1;
            // The sprite depends on the global Config.difficulty, not on mode.
            if (Config.difficulty == 2) {
               this.sprite = new AnimatedSprite(154, 20, 15);
            } else {
               this.sprite = new AnimatedSprite(151, 20, 15);
            }

            // Lifetime grows with the horizontal distance to targetX and is then forced to be odd.
            // A distance of 45 gives 45 / 10 + 20 = 24, bumped to 25; a distance of 57 gives 25
            // and is kept. vx is -10 when targetX is left of x and +10 otherwise, including when
            // they are equal.
            this.duration = MathUtil.abs(this.targetX - this.x) / 10 + 20;
            if (this.duration % 2 == 0) {
               ++this.duration;
            }

            this.vx = 10;
            if (this.targetX < this.x) {
               this.vx = -10;
            }
            break;
         case 63:
            this.facing = -1;
            // Modes up to 2, including negative ones, get a subtype from randomBelow(3). Larger
            // modes are copied into subtype directly.
            if (this.mode <= 2) {
               this.subtype = MathUtil.randomBelow(3);
            } else {
               this.subtype = this.mode;
            }

            this.sprite = new AnimatedSprite(245, 25, 21, 3);
            this.duration = MathUtil.randomBetween(30, 50);
            break;
         case 64:
            if (this.mode == 1) {
               this.sprite = new AnimatedSprite(279, 70, 70);
            } else if (this.mode == 2) {
               this.sprite = new AnimatedSprite(420, 70, 70);
            } else {
               this.sprite = new AnimatedSprite(169, 52, 60, 40, 46);
            }

            this.drawMode = 1;
            this.duration = 4;
            break;
         case 65:
            this.sprite = new AnimatedSprite(171, 153, 84, 100, 54);
            this.drawMode = 2;
            this.duration = 8;
            this.facing = -1;
            break;
         case 66:
            this.facing = -1;
            this.sprite = new AnimatedSprite(226, 13, 11, 3);
            this.duration = MathUtil.randomBetween(15, 20);
            break;
         case 68:
            this.sprite = new AnimatedSprite(177, 48, 56, 40, 47);
            this.duration = 8;
            this.drawMode = 2;
            GameWorldScreen.spawnEffect((short)59, 0, this.x, this.y - 10, this.direction, this.owner);
            break;
         case 69:
            // sound is taken from Game.sound before spawnSwarm runs, and timeoutMs is set after
            // it.
            this.sound = Game.sound;
            this.spawnSwarm(2);
            this.timeoutMs = 3000;
            break;
         case 70:
            this.duration = 40;
            this.spawnSwarm(5);
            break;
         case 71:
            this.sprite = new AnimatedSprite(190, 30, 30);
            this.duration = 6;
            this.drawMode = 2;
            break;
         case 72:
            this.duration = 3;
            this.sprite = new AnimatedSprite(191, 60, 17);
            this.drawMode = 2;
            this.vx = -3;
            if (this.direction == 2) {
               this.vx = 3;
            }
            break;
         case 73:
            this.param = 2;
            // Lifetime is the horizontal distance halved plus one, so a zero distance still gives
            // 1, and a distance of 9 gives 9 / 2 + 1 = 5 with integer division. State 74 computes
            // the same value and also sets facing to -1.
            this.duration = MathUtil.abs(this.targetX - this.x) / this.param + 1;
            break;
         case 74:
            this.param = 2;
            this.duration = MathUtil.abs(this.targetX - this.x) / this.param + 1;
            this.facing = -1;
            break;
         case 75:
            this.param = 5;
            this.sprite = new AnimatedSprite(192, 25, 25);
            this.sprite2 = new AnimatedSprite(51, 9, 9);
            this.sprite3 = new AnimatedSprite(52, 5, 5);
            // Aims using the stored targetX and targetY. State 78 is identical except that param
            // is 8 instead of 5.
            this.aimTo(this.targetX - this.x, this.targetY - this.y, null);
            break;
         case 76:
            this.spawnSpiralTrail();
            break;
         case 77:
            this.drawMode = 2;
            this.sprite = new AnimatedSprite(85, 34, 34, 28, 28);
            this.duration = 12;
            break;
         case 78:
            this.param = 8;
            this.sprite = new AnimatedSprite(192, 25, 25);
            this.sprite2 = new AnimatedSprite(51, 9, 9);
            this.sprite3 = new AnimatedSprite(52, 5, 5);
            this.aimTo(this.targetX - this.x, this.targetY - this.y, null);
            break;
         case 79:
            // The icon is loaded once into the static Widget.levelUpIcon, so every actor in this
            // state holds the same sprite object rather than its own copy.
            if (Widget.levelUpIcon == null) {
               Widget.levelUpIcon = new AnimatedSprite(ImageLoader.load("/interface/levelup.png"), 115, 35);
            }

            this.sprite = Widget.levelUpIcon;
            this.layer = -3;
            // Odd modes draw on layer -2 and even modes on -3. Because mode is a byte, a negative
            // odd mode gives -1 from %, so it stays on layer -3.
            if (this.mode % 2 == 1) {
               this.layer = -2;
            }

            this.duration = 18;
            this.subtype = this.mode;
            break;
         case 80:
            this.sprite = new AnimatedSprite(11, 40, 50);
            this.duration = 4;
            this.drawMode = 2;
            break;
         case 81:
            this.sprite = new AnimatedSprite(106, 28, 28);
            this.duration = 6;
            this.drawMode = 2;
            break;
         case 82:
            this.sprite = new AnimatedSprite(198, 40, 40);
            this.sprite2 = new AnimatedSprite(85, 34, 34, 28, 28);
            this.duration = 6;
            this.drawMode = 2;
            break;
         case 83:
            this.spawnSlowStream();
            break;
         case 84:
            this.spawnSpinRing();
            break;
         case 85:
            this.index = this.mode;
            this.destX = this.x * 1000;
            this.destY = this.y * 1000;
            this.duration = MathUtil.randomBetween(4, 6);
            this.param = 5;
            this.count2 = 10;
            this.mode2 = 20;
            this.burstCount = 4;
            this.spawnBurst(this.param, this.count2, this.mode2, 10, this.burstCount);
            this.sprite = new AnimatedSprite(51, 9, 9);
            this.sprite2 = new AnimatedSprite(52, 5, 5);
            break;
         case 86:
            this.drawMode = 2;
            this.duration = 6;
            this.sprite = new AnimatedSprite(84, 64, 40);
            break;
         case 87:
            this.param = 100;
            this.sprite = new AnimatedSprite(80, 30, 15);
            this.drawMode = 2;
            this.duration = MathUtil.randomBetween(6, 12);
            this.x *= 100;
            this.y *= 100;
            this.randomizeSpeed();
            break;
         case 88:
            this.sprite = new AnimatedSprite(46, 70, 100, 49, 70);
            // duration is taken from the sequence length, here 21. A secondary effect 17 is also
            // spawned with an argument drawn between 20 and 30. State 142 uses the same pattern
            // with sequences of 15 or 11 entries.
            this.frameSequence = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 4, 4, 4, 4, 4};
            this.duration = this.frameSequence.length;
            GameWorldScreen.spawnEffect((short)17, MathUtil.randomBetween(20, 30), this.x, this.y, this.direction, this.owner);
            break;
         case 89:
            this.sprite = new AnimatedSprite(34, 62, 64, 45, 46);
            this.duration = 6;
            this.drawMode = 2;
            break;
         case 90:
            if (this.mode == 1) {
               this.sprite = new AnimatedSprite(195, 40, 27, 40, 27);
            } else {
               this.sprite = new AnimatedSprite(26, 40, 20);
            }

            this.drawMode = 2;
            this.duration = 4;
            break;
         case 91:
            this.duration = 4;
            this.frameSequence = new int[]{4, 3, 2, 0};
            this.sprite = new AnimatedSprite(121, 32, 32);
            break;
         case 92:
            this.duration = 4;
            this.frameSequence = new int[]{4, 4, 5, 5};
            this.sprite = new AnimatedSprite(85, 34, 34, 28, 28);
            break;
         case 93:
            this.spawnFourWayShot();
            break;
         case 95:
            // Adds between 5 and 8 particles. Each one records its starting y in startY and gets a
            // negative vy between 2 and 4.
            int count = MathUtil.randomBetween(5, 8);

            for(int i = 0; i < count; ++i) {
               Particle particle;
               (particle = new Particle(MathUtil.randomNonZero(20), MathUtil.randomBelow(10))).startY = particle.y;
               particle.vy = -MathUtil.randomBetween(2, 4);
               this.particles.add(particle);
            }
            break;
         case 96:
            this.spawnBurstRows();
            break;
         case 97:
            this.fireAtTarget();
            break;
         case 98:
            this.sprite = new AnimatedSprite(92, 64, 126, 45, 89, 1);
            this.sprite2 = new AnimatedSprite(99, 32, 32);
            this.duration = 16;
            break;
         case 99:
            this.sprite = new AnimatedSprite(201, 64, 50, 45, 35);
            this.sprite2 = new AnimatedSprite(202, 40, 92, 30, 69, 1);
            this.sprite3 = new AnimatedSprite(99, 32, 32);
            this.duration = 12;
            break;
         case 100:
            this.sprite = new AnimatedSprite(144, 37, 55);
            this.drawMode = 3;
            this.duration = 6;
            break;
         case 101:
            this.spawnMediumBlast();
            break;
         case 102:
            this.spawnLargeBlast();
            break;
         case 103:
            this.spawnRandomSparks();
            break;
         case 104:
            this.startChase();
            break;
         case 105:
            this.spawnShieldRing();
            break;
         case 106:
            this.duration = 10;
            this.sprite = new AnimatedSprite(101, 40, 47);
            break;
         case 107:
            this.spawnStageVolley();
            break;
         case 108:
            // When Game.isActive() is true, the actor is marked finished, but the rest of the case
            // still runs. States 109, 110 and 115 do the same.
            if (Game.isActive()) {
               this.finished = true;
            }

            this.spawnAimedSpread();
            break;
         case 109:
            if (Game.isActive()) {
               this.finished = true;
            }

            this.sprite = new AnimatedSprite(223, 19, 15);
            this.drawMode = 2;
            // duration is the frame count times drawMode, so 5 frames with drawMode 2 give 10. y
            // is then reduced by frameWidth, and for direction 2 x is also reduced by frameHeight.
            this.duration = this.sprite.frameCount * this.drawMode;
            this.y -= this.sprite.frameWidth;
            if (this.direction == 2) {
               this.x -= this.sprite.frameHeight;
            }
            break;
         case 110:
         case 115:
            if (Game.isActive()) {
               this.finished = true;
            }

            this.spawnStageVolley();
            break;
         case 111:
            this.duration = 60;
            this.sprite = new AnimatedSprite(238, 30, 73);
            this.sprite2 = new AnimatedSprite(67, 3, 25, 1);
            this.sprite3 = new AnimatedSprite(239, 38, 22, 38, 22);

            // Adds three particles with a negative vy between 12 and 20, each starting on a random
            // frame of sprite2. That is why sprite2 must be assigned before this loop.
            for(int i = 0; i < 3; ++i) {
               Particle particle = new Particle(MathUtil.randomNonZero(20), -5 + MathUtil.randomBelow(10));
               particle.vy = -MathUtil.randomBetween(12, 20);
               particle.frame = MathUtil.randomBelow(this.sprite2.frameCount);
               this.particles.add(particle);
            }
            break;
         case 112:
            this.facing = -1;
            this.sprite = new AnimatedSprite(246, 49, 21, 35, 15, 4);
            this.duration = 40;
            break;
         case 113:
            this.sprite = new AnimatedSprite(252, 62, 64, 40, 41);
            this.sprite2 = new AnimatedSprite(174, 40, 40, 4);
            this.param = 12;
            // param is 12, or 14 for mode 2. randomAngle is drawn below 90 for each new effect.
            if (this.mode == 2) {
               this.param = 14;
            }

            this.duration = 10;
            this.randomAngle = MathUtil.randomBelow(90);
            break;
         case 114:
            this.vx = 3;
            if (this.direction == 0) {
               this.vx = -3;
            }

            this.sprite = new AnimatedSprite(259, 30, 14);
            this.duration = 4;
            this.drawMode = 2;
            break;
         case 116:
            if (this.mode == 1) {
               this.facing = -1;
            }

            this.sprite = new AnimatedSprite(268, 24, 32);
            this.duration = 20;
            break;
         case 117:
            this.facing = -1;
            this.sprite = new AnimatedSprite(269, 24, 10);
            // Roughly one call in three, when randomBelow(3) returns 0, sets subtype to 1;
            // otherwise subtype is left as it was.
            if (MathUtil.randomBelow(3) == 0) {
               this.subtype = 1;
            }

            this.duration = MathUtil.randomBetween(16, 30);
            break;
         case 118:
            this.sprite = new AnimatedSprite(144, 37, 55);
            this.drawMode = 3;
            this.duration = 6;
            break;
         case 119:
            this.spawnSpinRing2();
            break;
         case 120:
            this.spawnPhasedBurst();
            break;
         case 121:
            this.frameSequence = new int[]{-1448732, -659216, -198408, -1, -1};
            this.duration = 16;
            break;
         case 122:
            this.duration = 10;
            this.drawMode = 2;
            this.sprite = new AnimatedSprite(289, 60, 60, 3);
            break;
         case 123:
            this.duration = 8;
            this.drawMode = 2;
            this.sprite = new AnimatedSprite(290, 60, 60, 4);
            // mode is clamped so that anything above 3 is treated as 3. Negative values pass
            // through unchanged.
            if (this.mode > 3) {
               this.mode = 3;
            }
            break;
         case 124:
            this.sprite = new AnimatedSprite(246, 49, 21, 4);
            // The sequence has 28 entries and duration follows its length.
            this.frameSequence = new int[]{3, 1, 0, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 0, 1, 2, 3};
            this.duration = this.frameSequence.length;
            this.facing = -1;
            break;
         case 125:
            this.frameSequence = new int[]{0, 1, 2, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 3, 2, 1, 0};
            this.duration = this.frameSequence.length;
            this.sprite = new AnimatedSprite(294, 57, 57, 3);
            break;
         case 126:
            this.spawnBurstRowsAlt();
            break;
         case 127:
            this.startChaseAlt();
            break;
         case 128:
            this.spawnRandomSparksAlt();
            break;
         case 129:
         default:
            break;
         case 130:
            this.spawnRandomSparks2();
            break;
         case 131:
            this.sprite = new AnimatedSprite(306, 38, 22, 3);
            break;
         case 132:
            this.sprite = new AnimatedSprite(309, 78, 70, 4);
            // Mode 0 gives a short effect with speed 6; any other mode lasts 16 with speed 16. In
            // both cases vx is positive only for direction 2.
            if (this.mode == 0) {
               this.duration = 4;
               this.drawMode = 1;
               this.vx = -6;
               if (this.direction == 2) {
                  this.vx = 6;
               }
            } else {
               this.duration = 16;
               this.drawMode = 1;
               this.vx = -16;
               if (this.direction == 2) {
                  this.vx = 16;
               }
            }
            break;
         case 133:
            if (this.mode == 1) {
               this.sprite = new AnimatedSprite(314, 96, 39);
            } else {
               this.sprite = new AnimatedSprite(312, 121, 77);
            }

            this.duration = 30;
            this.facing = -1;
            break;
         case 134:
            this.sprite = new AnimatedSprite(314, 96, 39);
            this.sprite2 = new AnimatedSprite(315, 77, 54, 3);
            this.duration = 30;
            this.facing = -1;
            break;
         case 135:
            this.sprite = new AnimatedSprite(320, 62, 44);
            this.duration = 4;
            this.drawMode = 2;
            this.vx = -20;
            if (this.direction == 2) {
               this.vx = 20;
            }
            break;
         case 136:
            this.sprite = new AnimatedSprite(321, 52, 70, 3);
            this.drawMode = 1;
            // Duration equals the 20 rows of this table, so adding or removing rows changes the
            // lifetime.
            this.table = new int[][]{{0}, {3}, {}, {}, {}, {1}, {4}, {}, {}, {}, {2}, {5}, {}, {3, 2, 1}, {0, 2, 4}, {3, 5, 4}, {}, {3, 2, 1}, {0, 2, 4}, {3, 5, 4}};
            this.duration = this.table.length;
            break;
         case 137:
            this.spawnArcVolley2();
            break;
         case 138:
            this.duration = 5;
            this.sprite = new AnimatedSprite(243, 36, 36, 4);
            break;
         case 139:
            if (this.mode == 1) {
               this.sprite = new AnimatedSprite(407, 52, 199, 1);
            } else {
               this.sprite = new AnimatedSprite(327, 38, 198, 1);
            }

            // Both sequences contain -1 entries. duration follows the sequence length: 10 for mode
            // 1 and 9 otherwise.
            if (this.mode == 1) {
               this.frameSequence = new int[]{0, 0, -1, 1, -1, 0, 0, -1, 1, 1};
            } else {
               this.frameSequence = new int[]{0, 0, -1, 1, -1, 2, 2, -1, 3};
            }

            this.duration = this.frameSequence.length;
            break;
         case 140:
         case 167:
            this.spawnArcVolley();
            break;
         case 141:
            // mode is stored as colorIndex and passed on to the sprite.
            this.colorIndex = this.mode;
            this.sprite = new AnimatedSprite(335, 80, 80, (byte)2, this.colorIndex);
            this.duration = 8;
            this.drawMode = 2;
            break;
         case 142:
            this.sprite = new AnimatedSprite(46, 70, 100, 49, 70);
            if (this.mode == 1) {
               this.frameSequence = new int[]{0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 4, 4};
            } else {
               this.frameSequence = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 4};
            }

            this.duration = this.frameSequence.length;
            GameWorldScreen.spawnEffect((short)17, MathUtil.randomBetween(20, 30), this.x, this.y, this.direction, this.owner);
            break;
         case 143:
            // Only modes 0 to 11 are accepted, mapping to sprite ids 338 to 349. Any other mode
            // marks the actor finished immediately and sets nothing else.
            if (this.mode >= 0 && this.mode <= 11) {
               this.sprite = new AnimatedSprite(338 + this.mode, 1);
               this.duration = 30;
               this.layer = -9 + MathUtil.randomNonZero(3);
            } else {
               this.finished = true;
            }
            break;
         case 144:
            this.index = this.mode;
            this.facing = -1;
            this.destX = this.x * 1000;
            this.destY = this.y * 1000;
            this.duration = MathUtil.randomBetween(4, 6);
            this.param = 7;
            this.count2 = 15;
            this.mode2 = 20;
            this.burstCount = 8;
            this.spawnBurst(this.param, this.count2, this.mode2, 0, this.burstCount);
            break;
         case 145:
            this.index = this.mode;
            this.facing = -1;
            this.destX = this.x * 1000;
            this.destY = this.y * 1000;
            this.duration = MathUtil.randomBetween(4, 6);
            this.param = 5;
            this.count2 = 10;
            this.mode2 = 15;
            this.burstCount = 4;
            this.spawnBurst(this.param, this.count2, this.mode2, 0, this.burstCount);
            break;
         case 146:
            this.sprite = new AnimatedSprite(85, 34, 34, 28, 28);
            // The first ring gets four particles at speed 7, with angles stepping 30, 150, 210 and
            // 330 because the step alternates +120 and +60. The second ring resets angle to 0 and
            // steps by 90 (0, 90, 180, 270) at speed 12. All particles start at the position
            // scaled by 1000.
            int angle = 30;

            int i;
            for(i = 0; i < 4; ++i) {
               Particle particle;
               (particle = new Particle(this.x * 1000, this.y * 1000)).vx = MathUtil.cos(angle) * 7;
               particle.vy = MathUtil.sin(angle) * 7;
               this.particles.add(particle);
               if (i == 0 || i == 2) {
                  angle += 120;
               } else {
                  angle += 60;
               }
            }

            angle = 0;

            for(i = 0; i < 4; ++i) {
               Particle particle;
               (particle = new Particle(this.x * 1000, this.y * 1000)).vx = MathUtil.cos(angle) * 12;
               particle.vy = MathUtil.sin(angle) * 12;
               this.particles.add(particle);
               angle += 90;
            }

            this.duration = 10;
            break;
         case 147:
            this.setDirection();
            break;
         case 148:
            this.sprite = new AnimatedSprite(312, 121, 77);
            this.duration = 20;
            this.facing = -1;
            break;
         case 149:
            this.sprite = new AnimatedSprite(327, 38, 198, 1);
            this.duration = 4;
            this.drawMode = 1;
            // States 149 to 152 place the effect vertically from the target without a null check:
            // at the target's feet, at its top, at mid-height, or 4 below its yPos.
            this.y = this.target.yPos;
            break;
         case 150:
            this.sprite = new AnimatedSprite(367, 35, 14);
            this.duration = 1000;
            this.drawMode = 2;
            this.y = this.target.yPos - this.target.height;
            break;
         case 151:
            this.sprite = new AnimatedSprite(87, 35, 35, 5);
            this.duration = 5;
            this.drawMode = 1;
            this.y = this.target.yPos - this.target.height / 2;
            break;
         case 152:
            this.sprite = new AnimatedSprite(368, 56, 92);
            this.duration = 1000;
            this.frameSequence = new int[]{-1, -1, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1};
            this.y = this.target.yPos + 4;
            break;
         case 153: {
            this.sprite = new AnimatedSprite(369, 37, 59);
            this.sprite2 = new AnimatedSprite(370, 14, 16);
            this.sprite3 = new AnimatedSprite(221, 5, 5, 4);
            this.duration = 250;
            // Puts the target into actorState 2 and replaces its player with a new SequencePlayer
            // built from a fresh Packet, so the target's previous player is dropped. x sits 3 from
            // the target's x: +3, or -3 when the target's direction is 0.
            this.target.actorState = 2;
            Packet packet = new Packet((short)9999, (short)256);
            this.target.player = new SequencePlayer(packet, this.target, null);
            this.x = this.target.xPos + 3;
            if (this.target.direction == 0) {
               this.x = this.target.xPos - 3;
            }
            break;
         }
         case 154:
         case 155:
            this.spawnHomingBarrage();
            break;
         case 156:
            this.sprite = new AnimatedSprite(381, 64, 35);
            this.layer = -6;
            this.y = this.target.yPos - this.target.height;
            this.destY = 0;
            this.duration = 1000;
            break;
         case 157:
            this.sprite = new AnimatedSprite(382, 58, 80, 3);
            this.vx = MathUtil.randomBelow(3);
            if (this.direction == 0) {
               this.vx = -this.vx;
            }

            // % binds tighter than <<, so y drops by twice the last digit of Game.ticks: tick 37
            // gives 7 << 1 = 14. The shift is always even and at most 18.
            this.y -= Game.ticks % 10 << 1;
            this.duration = 15;
            this.variant = MathUtil.randomBelow(4);
            this.facing = -1;
            break;
         case 158: {
            // Direction is copied from the target. With the target at x 100, direction 2 gives x
            // 125, destX 111 and sign -1. Direction 0 gives x 75, destX 89 and sign 1. Like state
            // 153, this takes over the target's player.
            this.direction = (byte)this.target.direction;
            this.sprite = new AnimatedSprite(385, 15, 27);
            this.sprite2 = new AnimatedSprite(386, 12, 22);
            this.sprite3 = new AnimatedSprite(221, 5, 5, 4);
            this.sprite4 = new AnimatedSprite(18, 20, 21);
            this.duration = 130;
            this.target.actorState = 2;
            Packet packet = new Packet((short)9999, (short)257);
            this.y -= 15;
            this.target.player = new SequencePlayer(packet, this.target, null);
            this.x = this.target.xPos + 25;
            this.destX = this.x - 14;
            if (this.direction == 0) {
               this.x = this.target.xPos - 25;
               this.destX = this.x + 14;
            }

            this.destY = this.y;
            this.sign = 1;
            if (this.direction == 2) {
               this.sign = -1;
            }
            break;
         }
         case 160:
            this.spawn();
            break;
         case 161:
            this.setPattern();
            break;
         case 162:
            this.setUp();
            break;
         case 163:
            this.sprite = new AnimatedSprite(392, 101, 44);
            this.facing = -1;
            this.duration = 190;
            // destX keeps the current x and destY lies 24 below the start.
            this.destX = this.x;
            this.destY = this.y + 24;
            this.sound = Game.sound;
            break;
         case 164:
            this.spawnRingBurst();
            this.facing = -1;
            break;
         case 166:
            return;
         case 168:
            this.spawnSweep();
            break;
         case 169:
            this.spawnRowFlicker();
            break;
         case 170:
            this.sprite = new AnimatedSprite(414, 8);
            this.duration = 16;
            this.facing = -1;
            break;
         case 171:
            this.sprite = new AnimatedSprite(408, 4);
            this.duration = 8;
            this.drawMode = 2;
            break;
         case 172:
            this.sprite = new AnimatedSprite(402, 4);
            this.duration = 12;
            break;
         case 173:
            this.sprite = new AnimatedSprite(403, 2);
            this.duration = 4;
            break;
         case 174:
            this.sprite = new AnimatedSprite(411, 3);
            this.duration = 12;
            break;
         case 175:
            this.duration = 15;
            // Uses the same placement above the target as states 39 and 40, then sets four
            // sprites.
            if (this.target != null) {
               this.x = this.target.xPos;
               this.y = this.target.yPos - this.target.height - 20;
            }

            this.sprite = new AnimatedSprite(25, 80, 40);
            this.sprite2 = new AnimatedSprite(329, 56, 31);
            this.sprite3 = new AnimatedSprite(238, 30, 73);
            this.sprite4 = new AnimatedSprite(195, 2);
            break;
         case 176:
            this.sprite = new AnimatedSprite(71, 5);
            this.duration = 5;
      }

   }
}
