/*
 * Drives the frame-by-frame scripts of several attack or skill sequences, each as one private
 * update routine run once per tick. Each routine compares the inherited stageTick against fixed
 * tick numbers and endTick to place the hero sprite, play screen effects, and create Particle or
 * Bullet objects. The objects go into the projectiles list, and for two routines also the
 * particles list; they are updated each tick and removed once their age passes their lifetime.
 * Most routines call applyHits only when stageTick has reached endTick and their lists are empty,
 * so the sequence waits for its last projectile. The position fields posX/posY, homeX/homeY,
 * anchorX and savedY are shared scratch state that several routines both read and overwrite.
 */
package game6;

public final class LevelStage extends Actor4 {
   /**
    * Cursor into infoList for updateTimedShots, which hands out one entry every other tick after
    * tick 28.
    */
   private int spawnIndex;
   /**
    * Only touched by updateSwarm, which adds anchorX to it at tick 2.
    */
   private int baseX;
   private SpriteFrames[] sprites;
   /**
    * Main actor on the receiving end; routines pass it to spawnEffect and shake it alongside the
    * hero.
    */
   private Actor target;
   /**
    * Holds Particle objects in some routines and Bullet objects in others, and each routine casts
    * every element to its own type. A routine therefore expects the list to hold only what it
    * added itself.
    */
   private ObjectList projectiles;
   /**
    * Secondary list: swarm shards in updateSwarm and short-lived trail particles in updateSeekers.
    */
   private ObjectList particles;
   private short[] frameData;
   /**
    * Saved X position; updateSpreadFire stores the shifted origin here and restores posX from it
    * after jittering each shot. updateEnemyGroup puts the hero back at this point at the end.
    */
   private int anchorX;
   /**
    * Saved Y position paired with anchorX; it is also the height of the horizontal shot in
    * updateTimedShots.
    */
   private int savedY;
   private int phaseValue;
   private Bullet activeBullet;

   /**
    * Steps posX out 14 pixels at tick 2 and back at tick 5, so posX ends at homeX + 14 - 14 =
    * homeX. Between ticks 6 and 14 the shake is ramped and then held. Completion waits both for
    * endTick and for every particle spawned here to expire.
    */
   private void updateBossEntrance() {
      Particle effect;
      int offset;
      if(this.stageTick == 2) {
         offset = 14;
         // Facing value 2 mirrors the horizontal offset; any other facing keeps the positive one.
         if(this.facing == 2) {
            offset = -14;
         }

         this.posX = this.homeX + offset;
         // Lifts the origin to half the hero's height above its home point, roughly its middle.
         this.posY = this.homeY - this.hero.height / 2;
         this.hero.drawX = this.posX;
         this.hero.drawY = this.homeY;
      }

      if(this.stageTick == 4) {
         this.hero.flashing = false;
      }

      if(this.stageTick == 5) {
         offset = -14;
         if(this.facing == 2) {
            offset = 14;
         }

         this.posX += offset;

         // Three particles in a row, 7 pixels apart, trailing behind the facing direction: with
         // facing 2 they sit at posX, posX+7 and posX+14.
         for(int n = 0; n < 3; ++n) {
            (effect = new Particle()).posY = this.posY;
            if(this.facing == 2) {
               effect.posX = this.posX + n * 7;
            } else {
               effect.posX = this.posX - n * 7;
            }

            effect.velX = -10;
            effect.kind = 2;
            effect.lifetime = 5;
            this.projectiles.add(effect);
         }
      }

      if(this.stageTick > 5) {
         // Ticks 6 to 10 ramp the shake linearly: the hero goes 0, 10, 20, 30, 40 and the target
         // 0, 12, 24, 36, 48. Ticks 11 to 14 then hold 50 and 60 with a 5-pixel sway.
         if(this.stageTick < 11) {
            this.hero.shake = 10 * (this.stageTick - 6);
            this.target.shake = 12 * (this.stageTick - 6);
         } else if(this.stageTick < 15) {
            this.hero.shake = 50;
            this.target.shake = 60;
            this.hero.swayX = -5;
            // Here the sway sign is chosen by facing 0, while the offsets above test facing 2.
            if(this.facing == 0) {
               this.hero.swayX = 5;
            }
         }
      }

      if(this.stageTick == 8) {
         this.spawnEffect(0, this.target);
      }

      for(int i = 0; i < this.projectiles.size(); ++i) {
         Particle particle;
         (particle = (Particle)this.projectiles.get(i)).update();
         if(particle.age >= particle.lifetime) {
            this.projectiles.remove(particle);
            // Decrementing after removal keeps the loop on the element that moved into this index.
            --i;
         }
      }

      if(this.stageTick == 13) {
         this.spawnEffect(1, this.target);

         for(int n = 0; n < 3; ++n) {
            (effect = new Particle()).posY = this.posY - this.hero.shake + n * 7;
            effect.posX = this.posX;
            effect.velY = -3;
            if(this.facing == 0) {
               effect.velY = 3;
            }

            effect.kind = 0;
            effect.lifetime = 4;
            this.projectiles.add(effect);
         }
      }

      // The hero's shake is cleared here because the ramp above leaves it at 50.
      if(this.stageTick >= this.endTick && this.projectiles.size() == 0) {
         this.randomizeSpeed(3, 5, 10, false);
         this.hero.shake = 0;
         this.applyHits();
      }

   }

   private void updateSpawnPhase() {
      Actor result;
      // Aims at a point 30 pixels above the top of the home actor. Example: homeX 100, posX 40,
      // homeY 200, target height 50, posY 80 gives dx 60 and dy 200-50-80-30 = 40. Adding 10 to
      // endTick stretches the phase so the shot has time to travel.
      if(this.stageTick == 10 && !this.isAlive(3)) {
         int dx = this.homeX - this.posX;
         int dy = this.homeY - this.target.height - this.posY - 30;
         this.spawnBullet(dx, dy, null);
         this.aimAngle = quantizeAngle(MathUtil.angle(dx, dy));
         // Kinds 69 and 194 skip this launch effect; they play their own larger bursts when the
         // phase ends.
         if(this.kind != 69 && this.kind != 194) {
            GameScreen.playEffect((short)5, 0, this.posX, this.posY, this.facing, this.sourceTag);
         }

         this.endTick += 10;
      }

      // The effect variant passed to the final burst is 0 by default, 1 for kind 68 and 2 for
      // kinds 69 and 194. The last two also scatter extra bursts of effect 48 or 120 around the
      // origin.
      if(this.stageTick >= this.endTick) {
         int area = 0;
         if(this.kind == 68) {
            area = 1;
         } else if(this.kind == 69) {
            this.randomizeSpeed(5, 5, 10, true);
            area = 2;
            GameScreen.playEffect((short)48, 0, this.posX - 30 + MathUtil.randomOffset(10), this.posY - 30 + MathUtil.randomOffset(10), this.facing, this.sourceTag);
            GameScreen.playEffect((short)48, 0, this.posX + 30 + MathUtil.randomOffset(10), this.posY - 30 + MathUtil.randomOffset(10), this.facing, this.sourceTag);
         } else if(this.kind == 194) {
            this.randomizeSpeed(5, 5, 10, true);
            area = 2;
            GameScreen.playEffect((short)120, 0, this.posX - 30 + MathUtil.randomOffset(10), this.posY - 30 + MathUtil.randomOffset(10), this.facing, this.sourceTag);
            GameScreen.playEffect((short)120, 0, this.posX + 30 + MathUtil.randomOffset(10), this.posY - 30 + MathUtil.randomOffset(10), this.facing, this.sourceTag);
            GameScreen.playEffect((short)120, 0, this.posX - 60 + MathUtil.randomOffset(10), this.posY + MathUtil.randomOffset(10), this.facing, this.sourceTag);
            GameScreen.playEffect((short)120, 0, this.posX + 60 + MathUtil.randomOffset(10), this.posY + MathUtil.randomOffset(10), this.facing, this.sourceTag);
         }

         GameScreen.playEffect((short)48, area, this.posX, this.posY, this.facing, this.sourceTag);

         // Resolves each infoList entry to a live actor with Actor.find and skips null entries and
         // actors not found. Kind 69 runs spawnEffect only on the first entry; the others get a
         // colored effect instead.
         for(int i = 0; i < this.infoList.size(); ++i) {
            SkillInfo info;
            if((info = (SkillInfo)this.infoList.get(i)) != null && (result = Actor.find((int)info.id, info.level)) != null) {
               if(this.kind == 67) {
                  this.spawnEffect(0, result);
                  GameScreen.playEffect((short)1, 0, result.drawX, result.drawY - result.height / 2, this.facing, this.sourceTag);
               } else if(this.kind == 68) {
                  this.spawnEffect(1, result);
                  GameScreen.playEffect((short)1, 0, result.drawX + MathUtil.randomOffset(10), result.drawY - result.height / 2 + MathUtil.randomOffset(10), this.facing, this.sourceTag);
                  GameScreen.playEffect((short)1, 0, result.drawX + MathUtil.randomOffset(10), result.drawY - result.height / 2 + MathUtil.randomOffset(10), this.facing, this.sourceTag);
               } else if(this.kind == 69) {
                  if(i == 0) {
                     this.spawnEffect(2, result);
                  } else {
                     GameScreen.playEffect((short)49, 0, this.posX, this.posY, result.colorA, result.colorB, this.facing, this.sourceTag);
                  }
               }

               GameScreen.playEffect((short)93, 2, result.drawX + MathUtil.randomOffset(10), result.drawY - result.height / 2 + MathUtil.randomOffset(10), this.facing, this.sourceTag);
            }
         }

         this.applyHits();
      }
   }

   private void updateSpriteBlink() {
      // Runs the script only while the phase is under way and isAlive(1) is false; otherwise it
      // clears the flashing state (still only when isAlive(1) is false) and calls applyHits.
      if(this.stageTick < this.endTick && !this.isAlive(1)) {
         // The hero flashes during ticks 3-11 and 26-30 and is shown normally in between.
         if(this.stageTick >= 3 && this.stageTick <= 11 || this.stageTick >= 26 && this.stageTick <= 30) {
            this.hero.flashing = true;
         } else {
            this.hero.flashing = false;
         }

         int offset;
         if(this.stageTick == 8) {
            offset = 20;
            if(this.facing == 2) {
               offset = -20;
            }

            // At tick 8 the hero's drawn position jumps 20 pixels from home, mirrored for facing
            // 2. At tick 30 it is drawn back at the origin.
            this.hero.drawX = this.homeX + offset;
            this.hero.drawY = this.homeY;
         }

         if(this.stageTick == 12) {
            GameScreen.playEffect((short)1, 0, this.homeX + MathUtil.randomOffset(10), this.homeY - 5 + MathUtil.randomOffset(10), this.facing, this.sourceTag);
         }

         if(this.stageTick == 20) {
            GameScreen.playEffect((short)1, 0, this.homeX + MathUtil.randomOffset(10), this.homeY - 5 + MathUtil.randomOffset(10), this.facing, this.sourceTag);
            this.spawnEffect(0, this.target);
         }

         if(this.stageTick == 30) {
            this.hero.drawX = this.posX;
            this.hero.drawY = this.posY;
         }
      } else {
         if(!this.isAlive(1)) {
            this.hero.flashing = false;
         }

         this.applyHits();
      }

   }

   /**
    * Two hits, at ticks 2 and 6, each with an effect jittered around the home point. applyHits
    * follows once endTick is reached, with no projectiles to wait for.
    */
   private void updateShotBurst() {
      if(this.stageTick == 2) {
         GameScreen.playEffect((short)1, 0, this.homeX + MathUtil.randomOffset(10), this.homeY + MathUtil.randomOffset(10), this.facing, this.sourceTag);
         this.spawnEffect(0, this.target);
      }

      if(this.stageTick == 6) {
         GameScreen.playEffect((short)1, 0, this.homeX + MathUtil.randomOffset(10), this.homeY + MathUtil.randomOffset(10), this.facing, this.sourceTag);
         this.spawnEffect(0, this.target);
      }

      if(this.stageTick >= this.endTick) {
         this.applyHits();
      }

   }

   /**
    * Fires an outbound shot (kind 1) at tick 2. When it expires, a return shot (kind 2) is fired
    * from the far end back to the start. The phase finishes only after both have expired.
    */
   private void updateBulletList() {
      int tmpX;
      int tmpY;
      if(this.stageTick == 2) {
         // While the shots fly, the hero's effect player is put in mode 1; it is set back to mode
         // 0 when the phase ends.
         if(!this.isAlive(1) && this.hero.effectPlayer != null) {
            this.hero.effectPlayer.setMode((byte)1);
         }

         Bullet bullet = new Bullet();
         tmpX = this.homeX - this.posX;
         tmpY = this.homeY - this.posY;
         bullet.facing = this.facing;
         bullet.kind = 1;
         this.spawnBullet(tmpX, tmpY, bullet);
         this.projectiles.add(bullet);
      }

      for(int i = 0; i < this.projectiles.size(); ++i) {
         Bullet bullet;
         (bullet = (Bullet)this.projectiles.get(i)).update();
         // Only a kind-1 shot spawns a follow-up, so the kind-2 return shot simply disappears and
         // the exchange happens once.
         if(bullet.age >= bullet.lifetime) {
            if(bullet.kind == 1) {
               Bullet returnShot = new Bullet();
               GameScreen.playEffect((short)1, 0, this.homeX, this.homeY, this.facing, this.sourceTag);
               this.spawnEffect(1, this.target);
               // swap start and end points so the second shot flies back
               tmpX = this.posX;
               tmpY = this.posY;
               this.posX = this.homeX;
               this.posY = this.homeY;
               this.homeX = tmpX;
               this.homeY = tmpY;
               tmpX = this.homeX - this.posX;
               tmpY = this.homeY - this.posY;
               returnShot.facing = this.facing;
               returnShot.kind = 2;
               this.spawnBullet(tmpX, tmpY, returnShot);
               this.projectiles.add(returnShot);
            }

            this.projectiles.remove(bullet);
            --i;
         }
      }

      if(this.stageTick >= this.endTick && this.projectiles.size() == 0) {
         if(!this.isAlive(1) && this.hero.effectPlayer != null) {
            this.hero.effectPlayer.setMode((byte)0);
         }

         this.applyHits();
      }

   }

   /**
    * Plays a startup effect at the saved anchor at tick 18 and fires one horizontal shot at tick
    * 28. After that, every even tick picks the next target from infoList.
    */
   private void updateTimedShots() {
      if(this.stageTick == 18) {
         GameScreen.playEffect((short)30, 0, this.anchorX, this.savedY, 300, this.facing, this.sourceTag);
      }

      if(this.stageTick == 28) {
         this.randomizeSpeed(2, 6, 10, false);
         Bullet bullet = new Bullet();
         // The shot travels a fixed 260 pixels: negative by default, positive for facing 2. Its Y
         // is then forced to savedY so it runs level.
         int dx = -260;
         if(this.facing == 2) {
            dx = 260;
         }

         bullet = this.spawnBullet(dx, 0, bullet);
         bullet.posY = this.savedY;
         this.projectiles.add(bullet);
      }

      // This test comes before this tick's expiry loop, so applyHits runs on the tick after the
      // last shot is removed.
      if(this.stageTick >= this.endTick && this.projectiles.size() == 0) {
         this.applyHits();
      }

      for(int i = 0; i < this.projectiles.size(); ++i) {
         Bullet bullet;
         (bullet = (Bullet)this.projectiles.get(i)).update();
         if(bullet.age >= bullet.lifetime) {
            this.projectiles.remove(bullet);
            --i;
         }
      }

      // With spawnIndex starting at 0, entry k is handled at tick 30 + 2k. spawnIndex advances
      // even when the entry is null or its actor is not found, so no entry is tried twice.
      if(this.stageTick > 28 && this.stageTick % 2 == 0 && this.spawnIndex < this.infoList.size()) {
         SkillInfo info = (SkillInfo)this.infoList.get(this.spawnIndex);
         ++this.spawnIndex;
         Actor actor;
         if(info != null && (actor = Actor.find((int)info.id, info.level)) != null) {
            this.spawnEffect(1, actor);
            GameScreen.playEffect((short)48, 1, actor.drawX, actor.drawY - actor.height / 2, this.facing, this.sourceTag);
         }
      }

   }

   /**
    * The expiry loop runs before the spawn at tick 2, so new bullets are first updated on the
    * following tick. On expiry, each bullet plays its hit effect at the actor stored in hitTarget.
    */
   private void updateHomingShots() {
      for(int i = 0; i < this.projectiles.size(); ++i) {
         Bullet bullet;
         (bullet = (Bullet)this.projectiles.get(i)).update();
         if(bullet.age >= bullet.lifetime) {
            GameScreen.playEffect((short)1, 0, bullet.hitTarget.drawX + MathUtil.randomOffset(5), bullet.hitTarget.drawY - bullet.hitTarget.height / 2 + MathUtil.randomOffset(5), this.facing, this.sourceTag);
            this.projectiles.remove(bullet);
            --i;
         }
      }

      if(this.stageTick == 2) {
         for(int i = 0; i < this.infoList.size(); ++i) {
            SkillInfo info;
            Actor actor;
            if((info = (SkillInfo)this.infoList.get(i)) != null && (actor = Actor.find((int)info.id, info.level)) != null) {
               Bullet bullet = new Bullet();
               int dx = actor.drawX - this.posX;
               // Aims at the vertical middle of each resolved actor: its draw point minus half its
               // height.
               int dy = actor.drawY - actor.height / 2 - this.posY;
               bullet = this.spawnBullet(dx, dy, bullet);
               bullet.hitTarget = actor;
               bullet.kind = MathUtil.randomInt(2);
               this.projectiles.add(bullet);
            }
         }
      }

      if(this.stageTick >= this.endTick && this.projectiles.size() == 0) {
         this.applyHits();
      }

   }

   /**
    * Starts a wave effect 45 pixels ahead at tick 18, then lays a pair of effects further out on
    * each odd tick up to 27.
    */
   private void updateWaveSprites() {
      if(this.stageTick == 18) {
         int offset = -45;
         if(this.facing == 2) {
            offset = 45;
         }

         GameScreen.playEffect((short)57, 0, this.posX + offset, this.posY + 12, this.facing, this.sourceTag);
      }

      int dx;
      if(this.stageTick > 18 && this.stageTick < 28 && this.stageTick % 2 == 1) {
         // Integer division pairs each odd tick with a step. Tick 19 gives -40-1*30 = -70, 21
         // gives -100, 23 gives -130, 25 gives -160 and 27 gives -190, mirrored when facing is 2.
         dx = -40 - ((this.stageTick - 18) / 2 + 1) * 30;
         if(this.facing == 2) {
            dx = 40 + ((this.stageTick - 18) / 2 + 1) * 30;
         }

         GameScreen.playEffect((short)58, 0, this.posX + dx, this.posY + 30, this.facing, this.sourceTag);
         GameScreen.playEffect((short)59, 0, this.posX + dx, this.posY + 30, this.facing, this.sourceTag);
         this.randomizeSpeed(2, 5, 10, false);
      }

      if(this.stageTick >= this.endTick) {
         this.applyHits();
      }

   }

   /**
    * A single shot flies to the target at tick 10. On impact the origin moves to where the shot
    * landed and shards burst from there. The phase ends only when both the shot list and the shard
    * list are empty.
    */
   private void updateSwarm() {
      if(this.stageTick == 2) {
         this.baseX += this.anchorX;
      }

      if(this.stageTick == 10 && !this.isAlive(2)) {
         this.randomizeSpeed(3, 5, 10, false);
         Bullet shot = new Bullet();
         shot = this.spawnBullet(this.target.drawX - this.posX, this.target.drawY - this.target.height / 2 - this.posY, shot);
         GameScreen.playEffect((short)12, 1, this.posX, this.posY, this.facing, this.sourceTag);
         this.projectiles.add(shot);
      }

      int i;
      for(i = 0; i < this.projectiles.size(); ++i) {
         Bullet shot;
         (shot = (Bullet)this.projectiles.get(i)).update();
         if(shot.age >= shot.lifetime) {
            // The burst origin is the expired shot's final position, not the original posX/posY.
            this.posX = shot.posX;
            this.posY = shot.posY;

            int n;
            SkillInfo info;
            Actor tgt;
            Bullet hit;
            for(n = 0; n < this.infoList.size(); ++n) {
               if((info = (SkillInfo)this.infoList.get(n)) != null && (tgt = Actor.find((int)info.id, info.level)) != null) {
                  // spawnDelay is re-rolled before each spawnBullet call, 8 plus a random part.
                  this.spawnDelay = 8 + MathUtil.randomInt(5);
                  hit = new Bullet();
                  hit = this.spawnBullet(tgt.drawX - this.posX, tgt.drawY - tgt.height / 2 - this.posY, hit);
                  hit.hitTarget = tgt;
                  this.particles.add(hit);
               }
            }

            GameScreen.playEffect((short)57, 0, this.posX, this.posY, this.facing, this.sourceTag);
            if(this.particles.size() < 8) {
               for(n = 0; n < 8 - this.projectiles.size(); ++n) {
                  this.spawnDelay = 8 + MathUtil.randomInt(5);
                  hit = new Bullet();
                  hit = this.spawnBullet(MathUtil.randomOffset(120), MathUtil.randomOffset(50), hit);
                  this.particles.add(hit);
               }
            }

            this.projectiles.remove(shot);
            --i;
         }
      }

      for(i = 0; i < this.particles.size(); ++i) {
         Bullet shard;
         (shard = (Bullet)this.particles.get(i)).update();
         // A shard hits only on the exact tick its age equals its lifetime and only if it was
         // aimed at an actor. Filler shards have no hitTarget and just fly.
         if(shard.age == shard.lifetime && shard.hitTarget != null) {
            GameScreen.playEffect((short)1, 0, shard.posX + MathUtil.randomOffset(5), shard.posY + MathUtil.randomOffset(5), this.facing, this.sourceTag);
            this.spawnEffect(0, shard.hitTarget);
         }

         // Shards stay 8 ticks past their lifetime before removal, so they are still drawn after
         // the hit.
         if(shard.age > shard.lifetime + 8) {
            this.particles.remove(shard);
            --i;
         }
      }

      if(this.stageTick >= this.endTick && this.particles.size() == 0 && this.projectiles.size() == 0) {
         this.applyHits();
      }

   }

   /**
    * At tick 2 the origin is shifted by anchorX, and the shifted point is stored back into
    * anchorX/savedY as the reference for later shots. At tick 10 the volley is fired. Shots then
    * age out and land hits.
    */
   private void updateSpreadFire() {
      int i;
      if(this.stageTick == 2) {
         this.posX += this.anchorX;
         this.anchorX = this.posX;
         this.savedY = this.posY;
      }

      SkillInfo info;
      Actor actor;
      if(this.stageTick == 10) {
         for(i = 0; i < this.infoList.size(); ++i) {
            if((info = (SkillInfo)this.infoList.get(i)) != null && (actor = Actor.find((int)info.id, info.level)) != null) {
               // Each resolved target gets two shots, each from a jittered origin. Only the first
               // (n == 0) carries hitTarget, so each target is hit once and the second shot is
               // visual.
               for(int n = 0; n < 2; ++n) {
                  Bullet shot = new Bullet();
                  // The X jitter always pushes toward the facing side: added for facing 0,
                  // subtracted otherwise. Y jitters both ways by randomOffset(25).
                  if(this.facing == 0) {
                     this.posX += MathUtil.randomInt(10);
                  } else {
                     this.posX -= MathUtil.randomInt(10);
                  }

                  this.posY += MathUtil.randomOffset(25);
                  int dx = actor.drawX - this.posX;
                  int dy = actor.drawY - actor.height / 2 - this.posY;
                  shot = this.spawnBullet(dx, dy, shot);
                  // The shot's kind holds the quantized direction angle of its vector, presumably
                  // so the right rotated frame can be drawn.
                  shot.kind = quantizeAngle(MathUtil.angle(dx, dy));
                  GameScreen.playEffect((short)3, 0, this.posX, this.posY, this.facing, this.sourceTag);
                  if(n == 0) {
                     shot.hitTarget = actor;
                  }

                  this.projectiles.add(shot);
                  // Restoring the saved origin after each shot keeps the jitter from building up
                  // across shots.
                  this.posX = this.anchorX;
                  this.posY = this.savedY;
               }
            }
         }

         if(this.projectiles.size() < 8) {
            for(i = 0; i < 8 - this.projectiles.size(); ++i) {
               Bullet shot = new Bullet();
               if(this.facing == 0) {
                  this.posX += MathUtil.randomInt(10);
               } else {
                  this.posX -= MathUtil.randomInt(10);
               }

               this.posY += MathUtil.randomOffset(25);
               // Filler shots head roughly 120 pixels forward with random spread. Their sign is
               // flipped for facing 0, matching the jitter direction above.
               int dx = 120 + MathUtil.randomOffset(30);
               int dy = MathUtil.randomOffset(50);
               if(this.facing == 0) {
                  dx = -dx;
               }

               shot = this.spawnBullet(dx, dy, shot);
               shot.kind = quantizeAngle(MathUtil.angle(dx, dy));
               GameScreen.playEffect((short)3, 0, this.posX, this.posY, this.facing, this.sourceTag);
               this.projectiles.add(shot);
               this.posX = this.anchorX;
               this.posY = this.savedY;
            }
         }
      }

      for(i = 0; i < this.projectiles.size(); ++i) {
         Bullet shot;
         (shot = (Bullet)this.projectiles.get(i)).update();
         if(shot.age == shot.lifetime && shot.hitTarget != null) {
            GameScreen.playEffect((short)1, 0, shot.posX + MathUtil.randomOffset(5), shot.posY + MathUtil.randomOffset(5), this.facing, this.sourceTag);
            this.spawnEffect(0, shot.hitTarget);
         }

         // Shots linger 10 ticks past their lifetime before removal.
         if(shot.age > shot.lifetime + 10) {
            this.projectiles.remove(shot);
            --i;
         }
      }

      if(this.stageTick >= this.endTick && this.projectiles.size() == 0) {
         this.applyHits();
      }

   }

   private void updateEnemyGroup() {
      int i;
      // Ends the phase early whenever isAlive(1) holds. The hero flag is only reset when the hero
      // is not in that state.
      if(this.stageTick >= this.endTick && this.projectiles.size() == 0 || this.isAlive(1)) {
         if(!this.isAlive(1)) {
            this.hero.flashing = false;
         }

         this.applyHits();
      }

      Particle particle;
      if(this.stageTick <= 8) {
         // During ticks 0-8 the hero's drawn X shakes: +3 at ticks 0 and 4, -3 at ticks 2 and 8.
         if(this.stageTick == 0 || this.stageTick == 4) {
            this.hero.drawX = this.posX + 3;
         }

         if(this.stageTick == 2 || this.stageTick == 8) {
            this.hero.drawX = this.posX - 3;
         }
      } else if(this.stageTick < this.endTick) {
         if(this.stageTick == 10) {
            // Tick 10 always uses pattern 0; later ticks that are multiples of 4 use a random
            // pattern. Each burst is centred near the home point with 2 to 5 particles.
            this.spawnBullets(0, this.homeX + MathUtil.randomOffset(30), this.homeY - 10 + MathUtil.randomOffset(30), MathUtil.randomRange(2, 5));
            this.spawnEffect(0, this.target);
         } else if(this.stageTick % 4 == 0) {
            this.spawnBullets(MathUtil.randomInt(4), this.homeX + MathUtil.randomOffset(30), this.homeY - 10 + MathUtil.randomOffset(30), MathUtil.randomRange(2, 5));
            this.spawnEffect(0, this.target);
         }

         // While flashing, the hero stops with a 1-in-5 chance per tick; otherwise it starts with
         // a 1-in-3 chance and is redrawn at a random spot near home.
         if(this.hero.flashing) {
            if(MathUtil.randomInt(5) == 0) {
               this.hero.flashing = false;
            }
         } else if(MathUtil.randomInt(3) == 0) {
            this.hero.flashing = true;
            this.hero.drawX = this.homeX + MathUtil.randomOffset(30);
            this.hero.drawY = this.homeY + MathUtil.randomOffset(30);
         }

         if(MathUtil.randomInt(5) == 0) {
            (particle = new Particle()).posX = this.homeX + MathUtil.randomOffset(30);
            particle.posY = this.homeY + MathUtil.randomOffset(30);
            particle.kind = 4;
            particle.lifetime = 3;
            // The variant is either 0 or 2, the same two values used as facing elsewhere.
            particle.variant = MathUtil.randomInt(2) == 0?0:2;
            this.projectiles.add(particle);
            this.randomizeSpeed(3, 5, 10, false);
         }
      }

      // Two ticks before the end, a closing particle is placed at the anchor with variant set to
      // the current facing. At endTick the hero is drawn back at that anchor.
      if(this.stageTick == this.endTick - 2) {
         (particle = new Particle()).posX = this.anchorX;
         particle.posY = this.savedY;
         particle.kind = 4;
         particle.lifetime = 2;
         particle.variant = this.facing;
         this.projectiles.add(particle);
      }

      if(this.stageTick == this.endTick) {
         this.hero.flashing = false;
         this.hero.drawX = this.anchorX;
         this.hero.drawY = this.savedY;
      }

      for(i = 0; i < this.projectiles.size(); ++i) {
         (particle = (Particle)this.projectiles.get(i)).update();
         if(particle.age >= particle.lifetime) {
            this.projectiles.remove(particle);
            --i;
         }
      }

   }

   /**
    * Lays out two particles 15 pixels apart with the horizontal (0) or vertical (1) pattern of
    * spawnBullets. Other kinds add nothing.
    */
   private void spawnPairBullets(int kind, int x, int y, int count) {
      int n;
      Particle effect;
      if(kind == 0) {
         for(n = 0; n < 2; ++n) {
            (effect = new Particle()).posY = y;
            if(this.facing == 2) {
               effect.posX = x + n * 15;
            } else {
               effect.posX = x - n * 15;
            }

            effect.velX = -7;
            effect.kind = 2;
            effect.lifetime = 4;
            effect.variant = MathUtil.randomInt(2) == 0?0:2;
            this.projectiles.add(effect);
         }
      } else if(kind == 1) {
         for(n = 0; n < 2; ++n) {
            (effect = new Particle()).posY = y + n * 15;
            effect.posX = x;
            effect.velY = -5;
            effect.kind = 3;
            effect.lifetime = 4;
            effect.variant = MathUtil.randomInt(2) == 0?0:2;
            this.projectiles.add(effect);
         }
      }

   }

   /**
    * Adds count particles spaced 7 pixels apart. Kind 0 runs horizontally opposite the facing,
    * like the entrance trail. Kinds 1 to 3 stack vertically below y. Kinds 2 and 3 move up or down
    * depending on facing and differ only in particle kind. Any other kind adds nothing.
    */
   private void spawnBullets(int kind, int x, int y, int count) {
      int n;
      Particle effect;
      if(kind == 0) {
         for(n = 0; n < count; ++n) {
            (effect = new Particle()).posY = y;
            if(this.facing == 2) {
               effect.posX = x + n * 7;
            } else {
               effect.posX = x - n * 7;
            }

            effect.velX = -7;
            effect.kind = 2;
            effect.lifetime = 5;
            effect.variant = MathUtil.randomInt(2) == 0?0:2;
            this.projectiles.add(effect);
         }
      } else if(kind == 1) {
         for(n = 0; n < count; ++n) {
            (effect = new Particle()).posY = y + n * 7;
            effect.posX = x;
            effect.velY = -5;
            effect.kind = 3;
            effect.lifetime = 5;
            effect.variant = MathUtil.randomInt(2) == 0?0:2;
            this.projectiles.add(effect);
         }
      } else if(kind == 2) {
         for(n = 0; n < count; ++n) {
            (effect = new Particle()).posY = y + n * 7;
            effect.posX = x;
            effect.velY = -3;
            if(this.facing == 0) {
               effect.velY = 3;
            }

            effect.kind = 0;
            effect.lifetime = 4;
            effect.variant = MathUtil.randomInt(2) == 0?0:2;
            this.projectiles.add(effect);
         }
      } else if(kind == 3) {
         for(n = 0; n < count; ++n) {
            (effect = new Particle()).posY = y + n * 7;
            effect.posX = x;
            effect.velY = -3;
            if(this.facing == 0) {
               effect.velY = 3;
            }

            effect.kind = 1;
            effect.lifetime = 4;
            effect.variant = MathUtil.randomInt(2) == 0?0:2;
            this.projectiles.add(effect);
         }
      }

   }

   private void updateSway() {
      // Uses a strict greater-than, so applyHits first runs the tick after endTick. The early exit
      // through isAlive(1) skips resetting the hero.
      if(this.stageTick > this.endTick || this.isAlive(1)) {
         if(!this.isAlive(1)) {
            this.hero.bodyX = this.posX;
            this.hero.shake = 0;
            this.hero.swayX = 0;
         }

         this.applyHits();
      }

      // The first swing ramps the shake up and down: 0, 10, 20 over ticks 0-2, then 30, 20, 10
      // over ticks 3-5, and 0 at tick 6.
      if(this.stageTick < 3) {
         this.hero.shake = 10 * this.stageTick;
         this.hero.swayX = this.swayAmount;
      } else if(this.stageTick < 6) {
         this.hero.shake = 10 * (6 - this.stageTick);
         this.hero.swayX = this.swayAmount;
      }

      if(this.stageTick == 6) {
         this.hero.shake = 0;
         this.hero.swayX = 0;
      }

      if(this.stageTick == 17) {
         // Tick 17 flips bobDir between 0 and 2 and points the second swing 20 pixels the matching
         // way: -20 for 0, +20 for 2.
         this.hero.bobDir = this.hero.bobDir == 0?2:0;
         this.swayAmount = 20;
         if(this.hero.bobDir == 0) {
            this.swayAmount = -20;
         }

         this.spawnEffect(0, this.target);
      }

      if(this.stageTick == 8 || this.stageTick == 13) {
         GameScreen.playEffect((short)1, 0, this.homeX + MathUtil.randomOffset(5), this.target.drawY - this.target.height / 2 + MathUtil.randomOffset(5), this.facing, this.sourceTag);
      }

      if(this.stageTick > 17) {
         // The second swing is softer: 5, 10, 15, 20 over ticks 18-21, then 15, 10, 5, 0 over
         // ticks 22-25.
         if(this.stageTick < 22) {
            this.hero.shake = 5 * (this.stageTick - 17);
            this.hero.swayX = this.swayAmount;
         } else if(this.stageTick < 26) {
            this.hero.shake = 5 * (25 - this.stageTick);
            this.hero.swayX = this.swayAmount;
         }
      }

   }

   /**
    * Each tick, every homing bullet first drops a trail particle at its current position, then
    * moves. The trail particles are aged here and not through Particle.update.
    */
   private void updateSeekers() {
      int i;
      for(i = 0; i < this.projectiles.size(); ++i) {
         Bullet bullet = (Bullet)this.projectiles.get(i);
         Particle trail;
         (trail = new Particle(bullet.posX, bullet.posY)).kind = MathUtil.randomInt(this.rangeSource.count);
         this.particles.add(trail);
         bullet.update();
         if(bullet.age >= bullet.lifetime) {
            GameScreen.playEffect((short)1, 0, bullet.hitTarget.drawX + MathUtil.randomOffset(5), bullet.hitTarget.drawY - bullet.hitTarget.height / 2 + MathUtil.randomOffset(5), this.facing, this.sourceTag);
            this.projectiles.remove(bullet);
            --i;
         }
      }

      for(i = 0; i < this.particles.size(); ++i) {
         Particle trail = (Particle)this.particles.get(i);
         trail.age++;
         // Each trail lives for two ticks before removal.
         if(trail.age >= 2) {
            this.particles.remove(trail);
            --i;
         }
      }

      // Bullets are aimed at the vertical middle of each resolved actor and record it so the hit
      // effect lands on it on expiry.
      if(this.stageTick == 2) {
         SkillInfo info;
         Actor actor;
         for(i = 0; i < this.infoList.size(); ++i) {
            if((info = (SkillInfo)this.infoList.get(i)) != null && (actor = Actor.find((int)info.id, info.level)) != null) {
               Bullet bullet = new Bullet();
               bullet = this.spawnBullet(actor.drawX - this.posX, actor.drawY - actor.height / 2 - this.posY, bullet);
               bullet.hitTarget = actor;
               this.projectiles.add(bullet);
            }
         }
      }

      if(this.stageTick >= this.endTick && this.projectiles.size() == 0) {
         this.applyHits();
      }

   }

   private void updateCharge2() {
      // The script runs only through endTick and only when isAlive(1) is false. In every other
      // case, on every tick, the else branch calls spawnEffect and applyHits again.
      if(this.stageTick <= this.endTick && !this.isAlive(1)) {
         if(this.stageTick < 5) {
            // The shake climbs 0, 40, 80, 120, 160 over ticks 0-4. At tick 5 the hero snaps to the
            // home X with shake 100, and at tick 6 the hit lands and the shake clears.
            this.hero.shake = 40 * this.stageTick;
            this.hero.swayX = this.swayAmount;
         } else if(this.stageTick < 8) {
            this.hero.flashing = true;
         }

         if(this.stageTick == 5) {
            this.hero.drawX = this.homeX;
            this.hero.swayX = 0;
            this.hero.shake = 100;
         }

         if(this.stageTick == 6) {
            this.randomizeSpeed(2, 5, 10, false);
            this.hero.shake = 0;
            this.spawnEffect(1, this.target);
            GameScreen.playEffect((short)1, 0, this.homeX + MathUtil.randomOffset(5), this.target.drawY - this.target.height / 2 + MathUtil.randomOffset(5), this.facing, this.sourceTag);
            GameScreen.playEffect((short) 90, 0, this.homeX, this.target.drawY + 10, this.facing, this.sourceTag);
         }
      } else {
         if(!this.isAlive(1)) {
            this.hero.bodyX = this.posX;
            this.hero.flashing = false;
            this.hero.shake = 0;
         }

         this.spawnEffect(0, this.target);
         this.applyHits();
      }

   }

}
