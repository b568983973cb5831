/*
 * Per-tick behaviours and setup steps for an effect actor that moves itself, and spawns, ages and
 * removes short-lived particles kept in the particles list. The update routines read the inherited
 * phase against phaseEnd, and most of them end by calling finish() only once that limit is reached
 * and the list has drained. The setup routines fill in sprites, velocities, phaseEnd and any
 * starting particles or beams. spawnFan fills the same list with Beam objects that resetCycle and
 * resetCycleAlt update and regenerate in a loop until GameState.clock passes startTime plus level.
 */
package game.ui;

public final class ActorBrain extends Actor2 {
   /**
    * The routines test this against 0, 1, 2, 3, 5, 11 and 12; setupFlight and setupSprites only
    * handle 0 and 1.
    */
   private byte mode = 0;                 // behaviour variant
   /**
    * Holds Particle objects for most routines, but spawnFan adds Beam objects and resetCycle and
    * resetCycleAlt cast every entry to Beam, so one actor must not mix the two kinds.
    */
   private ObjectList particles = new ObjectList();
   /**
    * Ring particles from updateRings that landed on tile 0 or 2; each one is also in particles,
    * and it is aged here as well until it reaches 8.
    */
   private ObjectList pending = new ObjectList();
   private Enemy target;                  // primary target actor
   /**
    * deactivate clears this only when actionId is 22; updateRainStream then stops spawning and
    * finishes once its particles have drained.
    */
   private boolean active = true;
   private int[][] grid;
   /**
    * Together with level, this bounds how long resetCycle and resetCycleAlt keep regenerating
    * beams: they stop once GameState.clock - startTime >= level.
    */
   private long startTime;
   private int level;
   /**
    * Number of beam pairs each spawnFan call creates when a cycle restarts.
    */
   private int burstCount = 0;
   /**
    * Row index is cooldown; spawnFan reads columns 0 to 2, so each row it uses needs at least
    * three entries.
    */
   private static int[][] cache;
   private int[] angles;
   private int cooldown;
   /**
    * Passed to spawnFan as the minimum beam length, with lives as the maximum.
    */
   private int delay2;
   private int lives;

   /**
    * Moves by the current velocity, and in phases 2, 4 and 6 snaps x back to originX - speed * 24
    * (originX 100 and speed 2 give x = 52). From phase 7 it adds speed * 2 whenever velX is at
    * most 20, so velX can end up to 2 * speed above 20.
    */
   private void updateAndSpawn() {
      this.x += velX;
      y += super.velY;
      if (super.phase == 2 || super.phase == 4 || super.phase == 6)
         this.x = originX - speed * 24;

      if (super.phase >= 7 && velX <= 20)
         velX += speed << 1;

      int index = 0;

      Particle particle;
      // Decrementing index before the loop's increment makes the next pass read the same slot
      // again, so an entry that moves into the freed slot is still visited.
      while (index < particles.size()) {
         (particle = (Particle)particles.get(index)).update();
         // Here variant is the actor's own field; when it is 0, each particle's variant is reset
         // to 0 once that particle reaches age 2.
         if (variant == 0 && particle.age == 2)
            particle.variant = 0;

         if (particle.age >= particle.maxAge) {
            particles.remove(particle);
            --index;
         }

         ++index;
      }

      if (super.phase < phaseEnd) {
         // Variant 1 builds a vertical column of stepTable[phase] + 1 particles, 20 apart and
         // centred on y. For a step of 2 they sit at y-20, y and y+20, and the middle one lives 4
         // ticks while the outer two live 2.
         if (variant == 1)
            for (index = 0; index <= stepTable[super.phase]; ++index) {
               (particle = new Particle()).imageId = this.x;
               particle.y = y - stepTable[super.phase] * 10 + index * 20;
               if (stepTable[super.phase] >= 2) {
                  if (stepTable[super.phase] == 2) {
                     if (index == 1)
                        particle.maxAge = 4;
                     else
                        particle.maxAge = 2;
                  } else if (stepTable[super.phase] == 3) {
                     // A step of 3 gives four particles at y-30, y-10, y+10 and y+30, and the
                     // middle two live 4. Any larger step gives 6 to index 2, 4 to indexes 1 and
                     // 3, and 2 to the rest.
                     if (index == 1 || index == 2)
                        particle.maxAge = 4;
                     else
                        particle.maxAge = 2;
                  } else if (index == 2)
                     particle.maxAge = 6;
                  else if (index != 1 && index != 3)
                     particle.maxAge = 2;
                  else
                     particle.maxAge = 4;
               } else
                  particle.maxAge = 2;

               particles.add(particle);
            }
         else if (stepTable[super.phase] == 2) {
            (particle = new Particle()).imageId = this.x;
            // Other variants add only one particle, and only in phases whose step value is 2.
            particle.y = y;
            particle.variant = 1;
            particle.maxAge = 4;
            particles.add(particle);
         }
      }

      // Reaching phaseEnd alone is not enough: the actor lingers until every particle has expired.
      if (super.phase >= phaseEnd && particles.size() == 0)
         finish();
   }

   /**
    * Each call raises every particle's age by one and drops it at age 3. While phase is below
    * phaseEnd, modes 2 and 3 add one randomly offset spark on each even phase.
    */
   private void updateShortLived() {
      for (int index = 0; index < particles.size(); ++index) {
         Particle particle = (Particle)particles.get(index);
         Particle aged = particle;
         ++particle.age;
         if (aged.age >= 3) {
            particles.remove(aged);
            --index;
         }
      }

      if (super.phase >= phaseEnd) {
         if (particles.size() == 0)
            finish();
      } else if ((mode == 2 || mode == 3) && super.phase % 2 == 0) {
         Particle spark = new Particle(this.x + MathUtil.randomNonZero(15), y + MathUtil.randomNonZero(20));
         particles.add(spark);
      }

   }

   /**
    * Movement and trail sparks happen only from phase 1 up to phaseEnd - 1. At phaseEnd it applies
    * action 1 to the target and plays effect 25 (mode 1) or effect 8, followed by effect 93.
    */
   private void updateSpray() {
      if (super.phase == phaseEnd) {
         setAction(1, target);
         if (mode == 1)
            World.playEffect((short)25, 0, targetX, imageId, facing, owner);
         else
            World.playEffect((short)8, 0, targetX, imageId, facing, owner);

         World.playEffect((short)93, 2, targetX, imageId, facing, owner);
      }

      if (super.phase >= phaseEnd) {
         if (particles.size() == 0)
            finish();
      } else if (super.phase >= 1) {
         if (mode == 1) {
            Particle spark = new Particle(this.x, y);
            particles.add(spark);
         }

         this.x += velX;
         y += super.velY;
      }

      if (super.phase == 1) {
         // imageId is reused as the aim point's vertical coordinate: the vertical centre of the
         // target, or its old value when there is no target.
         if (target != null)
            imageId = target.y - target.height / 2;

         int dx = targetX - this.x;
         int dy = imageId - y;
         duration = 14;
         aimAt(dx, dy, null);
         // Adding 2 here delays the impact phase by two ticks each time this block runs.
         phaseEnd += 2;
      }

      for (int index = 0; index < particles.size(); ++index) {
         Particle particle = (Particle)particles.get(index);
         Particle aged = particle;
         ++particle.age;
         if (aged.age >= 4) {
            particles.remove(aged);
            --index;
         }
      }

   }

   /**
    * One drop is spawned on every even phase before phaseEnd, at a random offset of up to 20.
    * Drops live 6 ticks, and for actionId 138 each drop gets variant 0 or 1 at random.
    */
   private void updateRain() {
      if (super.phase < phaseEnd && super.phase % 2 == 0) {
         Particle drop;
         (drop = new Particle()).imageId = this.x + MathUtil.randomNonZero(20);
         drop.y = y + MathUtil.randomNonZero(20);
         if (actionId == 138)
            drop.variant = MathUtil.randomBelow(2);

         particles.add(drop);
      }

      // This uses > rather than >=, so the finish check starts one phase after phaseEnd.
      if (super.phase > phaseEnd && particles.size() == 0)
         finish();

      for (int index = 0; index < particles.size(); ++index) {
         Particle particle = (Particle)particles.get(index);
         Particle aged = particle;
         ++particle.age;
         if (aged.age >= 6) {
            particles.remove(aged);
            --index;
         }
      }

   }

   /**
    * Spawns elliptical rings at phases 0, 3, 6 and 10. The finish call does not return, so the
    * rest of the method still runs on that tick.
    */
   private void updateRings() {
      if (super.phase >= phaseEnd)
         finish();

      if (super.phase == 0) {
         int deg = 0;

         for (int n = 0; n < 8; ++n) {
            // The /1000 scales MathUtil's cos and sin down to pixels: an output of 1000 lands
            // exactly on the 45 by 35 ellipse.
            Particle particle = new Particle(this.x + MathUtil.cos(deg) * 45 / 1000, this.y + MathUtil.sin(deg) * 35 / 1000);
            particles.add(particle);
            deg += 45;
         }
      }

      // counts ring particles so only every second one plays an effect
      int spawned = 0;
      // With 12 points 30 degrees apart, modes 11 and 12 queue every point whose tile is 0 or 2
      // into pending and play effect 110 there.
      if (super.phase == 3) {
         int deg = 0;

         for (int n = 0; n < 12; ++n) {
            Particle particle = new Particle(this.x + MathUtil.cos(deg) * 75 / 1000, this.y + MathUtil.sin(deg) * 45 / 1000);
            particles.add(particle);
            int tile;
            if ((mode == 11 || mode == 12) && ((tile = GameState.map.tileAt(particle.imageId, particle.y)) == 0 || tile == 2)) {
               pending.add(particle);
               World.playEffect((short)110, 0, particle.imageId, particle.y, facing, owner);
            }

            deg += 30;
         }
      }

      // spawned counts every ring point, not just the queued ones. If only the 3rd and 5th points
      // qualify, neither one plays effect 110.
      if (super.phase == 6 && mode != 12) {
         int deg = 0;

         for (int n = 0; n < 24; ++n) {
            ++spawned;
            Particle particle = new Particle(this.x + MathUtil.cos(deg) * 85 / 1000, this.y + MathUtil.sin(deg) * 55 / 1000);
            particles.add(particle);
            int tile;
            if (mode == 1 && ((tile = GameState.map.tileAt(particle.imageId, particle.y)) == 0 || tile == 2)) {
               pending.add(particle);
               if (spawned % 2 == 0)
                  World.playEffect((short)110, 0, particle.imageId, particle.y, facing, owner);
            }

            deg += 15;
         }
      }

      if (super.phase == 10 && mode == 11) {
         int deg = 0;

         // 32 steps of 11 degrees end at 341 degrees, so this ring stops short of a full circle.
         for (int n = 0; n < 32; ++n) {
            ++spawned;
            Particle particle = new Particle(this.x + MathUtil.cos(deg) * 115 / 1000, this.y + MathUtil.sin(deg) * 80 / 1000);
            particles.add(particle);
            int tile;
            if (mode == 11 && ((tile = GameState.map.tileAt(particle.imageId, particle.y)) == 0 || tile == 2)) {
               pending.add(particle);
               if (spawned % 2 == 0)
                  World.playEffect((short)110, 0, particle.imageId, particle.y, facing, owner);
            }

            deg += 11;
         }
      }

      for (int index = 0; index < particles.size(); ++index) {
         Particle particle = (Particle)particles.get(index);
         Particle aged = particle;
         ++particle.age;
         if (aged.age >= 3) {
            particles.remove(aged);
            --index;
         }
      }

      int expired = 0;

      // A pending particle is also in particles, so while both lists hold it, its age rises by two
      // per call. expired makes effect 63 play for the 1st, 3rd and later odd expiries within this
      // call only.
      for (int index = 0; index < pending.size(); ++index) {
         Particle particle = (Particle)pending.get(index);
         Particle aged = particle;
         ++particle.age;
         if (aged.age >= 8) {
            if (expired % 2 == 0)
               World.playEffect((short)63, 0, aged.imageId, aged.y, facing, owner);

            ++expired;
            pending.remove(aged);
            --index;
         }
      }

   }

   /**
    * The removal test ignores the beam, so once phase reaches phaseEnd every beam is removed after
    * its final update.
    */
   private void resetCycle() {
      for (int index = 0; index < particles.size(); ++index) {
         Beam beam;
         (beam = (Beam)particles.get(index)).update();
         if (super.phase >= phaseEnd) {
            particles.remove(beam);
            --index;
         }
      }

      if (super.phase >= phaseEnd) {
         if (GameState.clock - startTime >= level) {
            particles.clear();
            finish();
            // Returning here keeps the phase of -1 set by finish from being overwritten with 0
            // below.
            return;
         }

         // Otherwise a new cycle of 4 to 6 phases begins, with fresh beams built from duration,
         // delay2, lives and burstCount; frameCount 0 leaves each beam's frame untouched.
         phaseEnd = MathUtil.randomRange(4, 6);
         super.phase = 0;
         spawnFan(duration, delay2, lives, 0, burstCount);
      }

   }

   private void resetCycleAlt() {
      for (int index = 0; index < particles.size(); ++index) {
         Beam beam;
         (beam = (Beam)particles.get(index)).update();
         if (super.phase >= phaseEnd) {
            particles.remove(beam);
            --index;
         }
      }

      if (super.phase >= phaseEnd) {
         if (GameState.clock - startTime >= level) {
            particles.clear();
            finish();
            return;
         }

         phaseEnd = MathUtil.randomRange(4, 6);
         super.phase = 0;
         // Same as resetCycle except that frameCount 10 gives each new beam a random frame below
         // 10.
         spawnFan(duration, delay2, lives, 10, burstCount);
      }

   }

   /**
    * Follows the same phase plan as updateSpray, but always leaves a spark, always plays effect 25
    * with variant 0 at impact, and adds no effect 93.
    */
   private void updateAimed() {
      if (super.phase == phaseEnd) {
         setAction(1, target);
         World.playEffect((short)25, 0, targetX, imageId, facing, owner);
      }

      if (super.phase >= phaseEnd) {
         if (particles.size() == 0)
            finish();
      } else if (super.phase >= 1) {
         Particle spark = new Particle(this.x, y);
         particles.add(spark);
         this.x += velX;
         y += super.velY;
      }

      if (super.phase == 1) {
         if (target != null)
            imageId = target.y - target.height / 2;

         int dx = targetX - this.x;
         int dy = imageId - y;
         duration = 14;
         aimAt(dx, dy, null);
         phaseEnd += 2;
      }

      for (int index = 0; index < particles.size(); ++index) {
         Particle particle = (Particle)particles.get(index);
         Particle aged = particle;
         ++particle.age;
         if (aged.age >= 4) {
            particles.remove(aged);
            --index;
         }
      }

   }

   private void updateLaunch() {
      // Impact effects play only when a target exists; without one the actor still stops at
      // phaseEnd and finishes once its trail has drained.
      if (super.phase == phaseEnd && target != null) {
         setAction(1, target);
         if (mode == 5)
            World.playEffect((short)25, 4, targetX, imageId, facing, owner);
         else
            World.playEffect((short)25, 0, targetX, imageId, facing, owner);
      }

      if (super.phase >= phaseEnd) {
         if (super.phase == phaseEnd && target != null) {
            int effectVariant = 0;
            if (mode == 5)
               effectVariant = 3;

            // Effect 93 plays at the actor's own position, with variant 3 in mode 5 and 0
            // otherwise.
            World.playEffect((short)93, effectVariant, this.x, y, facing, owner);
         }

         if (particles.size() == 0)
            finish();
      } else {
         if (mode >= 1) {
            Particle spark = new Particle(this.x, y);
            particles.add(spark);
         }

         this.x += velX;
         y += super.velY;
      }

      for (int index = 0; index < particles.size(); ++index) {
         Particle particle = (Particle)particles.get(index);
         Particle aged = particle;
         ++particle.age;
         if (aged.age >= 3) {
            particles.remove(aged);
            --index;
         }
      }

   }

   private void updateDrop() {
      if (super.phase == phaseEnd) {
         setAction(1, target);
         if (target != null) {
            // Because phase equals phaseEnd here, the variant is 0 only when phaseEnd is below 3
            // (phaseEnd 2 gives 0, phaseEnd 6 gives 1). All hits land at the target's vertical
            // centre.
            World.playEffect((short)19, super.phase / 3 == 0 ? 0 : 1, target.x, target.y - target.height / 2, facing, owner);
            World.playEffect((short)93, 0, target.x, target.y - target.height / 2, facing, owner);
            if (mode == 2)
               World.playEffect((short)108, 6, target.x, target.y - target.height / 2, facing, owner);
         }
      }

      if (super.phase >= phaseEnd) {
         if (particles.size() == 0)
            finish();
      } else {
         // Mode 2 leaves two trail particles each tick, 16 above and 16 below the path.
         if (mode == 2) {
            Particle upper = new Particle(this.x, y - 16);
            particles.add(upper);
            Particle lower = new Particle(this.x, y + 16);
            particles.add(lower);
         }

         this.x += velX;
         y += super.velY;
      }

      for (int index = 0; index < particles.size(); ++index) {
         Particle particle = (Particle)particles.get(index);
         Particle aged = particle;
         ++particle.age;
         if (aged.age >= 3) {
            particles.remove(aged);
            --index;
         }
      }

   }

   /**
    * Pins the actor to the target: mode 0 at its vertical centre, mode 1 eight pixels above
    * target.y - height, and other modes keep y. It finishes on phase alone, with no particle
    * check.
    */
   private void followTarget() {
      if (target != null) {
         x = target.x;
         if (mode == 0)
            y = target.y - target.height / 2;
         else if (mode == 1)
            y = target.y - target.height - 8;
      }

      if (super.phase >= phaseEnd)
         finish();

   }

   private void advanceBullets() {
      for (int index = 0; index < particles.size(); index++) {
         Particle particle;
         (particle = (Particle)particles.get(index)).update();
         // Nothing is removed here; the particles simply stop with the actor at phaseEnd.
         particle.tick++;
      }

      if (super.phase >= phaseEnd)
         finish();

   }

   private void updateAimedBurst() {
      if (super.phase == 10)
         flag = -1;

      for (int index = 0; index < particles.size(); ++index) {
         Particle particle;
         (particle = (Particle)particles.get(index)).update();
         // Age is only read here after update(); while below delay the particle keeps ticking.
         if (particle.age < particle.delay) {
            ++particle.tick;
         } else if (particle.age == particle.delay) {
            // On reaching delay its drift and tick reset, and a particle over any tile other than
            // 0 or 2 gets age 100, which the removal test below treats as dead.
            particle.drift = 0;
            particle.tick = 0;
            int tile;
            if ((tile = GameState.map.tileAt(particle.imageId, particle.y)) != 0 && tile != 2)
               particle.age = 100;
         }

         if (particle.age >= 100 || particle.age >= particle.maxAge) {
            particles.remove(particle);
            --index;
         }
      }

      if (super.phase >= phaseEnd)
         finish();

   }

   private void updateHoming() {
      if (super.phase == 10)
         flag = -1;

      for (int index = 0; index < particles.size(); index++) {
         Particle particle;
         (particle = (Particle)particles.get(index)).update();
         // Converted particles (kind 1) show variant 1 and then 2 over their last ticks: with
         // maxAge 10, age 9 gives 2 - 1 = 1.
         if (particle.kind == 1) {
            if (particle.age > particle.maxAge - 2) {
               particle.variant = 2 - (particle.maxAge - particle.age);
            }

            // Clamps any value outside 0 to 2, such as the 3 computed once age passes maxAge.
            if (particle.variant > 2 || particle.variant < 0) {
               particle.variant = 2;
            }
         }

         if (particle.age < particle.delay) {
            particle.tick++;
         } else {
            int tile;
            if (particle.age == particle.delay) {
               particle.drift = 0;
               particle.tick = 0;
               if ((tile = GameState.map.tileAt(particle.imageId, particle.y)) != 0 && tile != 2) {
                  particle.age = 100;
               } else if (actionId != 115 && MathUtil.randomBelow(2) == 0 && (particle.variant == 2 || particle.variant == 3)) {
                  particle.kind = 1;
                  particle.variant = 0;
               }
            }
         }

         if (particle.age >= 100 || particle.age >= particle.maxAge) {
            particles.remove(particle);
            --index;
         }
      }

      // && binds tighter than ||, so phase 80 ends the actor even if particles remain.
      if (super.phase >= phaseEnd && particles.size() == 0 || super.phase >= 80) {
         finish();
      }

   }

   private void updateCircle() {
      // Using <= means it also moves and spawns on the phaseEnd tick itself.
      if (super.phase <= phaseEnd) {
         for (int n = 0; n < 3; ++n) {
            Particle smoke;
            (smoke = new Particle(this.x + MathUtil.randomNonZero(4), y + MathUtil.randomNonZero(4))).age = MathUtil.randomBelow(3);
            particles.add(smoke);
         }

         this.x += velX;
         y += super.velY;
      }

      if (super.phase == phaseEnd)
         World.playEffect((short)1, 0, targetX, imageId, facing, owner);

      // This check runs before the aging loop, so finish happens one call after the last puff is
      // removed.
      if (super.phase >= phaseEnd && particles.size() == 0)
         finish();

      for (int index = 0; index < particles.size(); ++index) {
         Particle particle = (Particle)particles.get(index);
         Particle aged = particle;
         // Puffs sink 2 pixels per call and are dropped at age 4.
         particle.y += 2;
         ++aged.age;
         if (aged.age >= 4) {
            particles.remove(aged);
            --index;
         }
      }

   }

   private void updateShortLivedBurst() {
      for (int index = 0; index < particles.size(); ++index) {
         Particle particle = (Particle)particles.get(index);
         Particle aged = particle;
         ++particle.age;
         if (aged.age >= aged.maxAge) {
            particles.remove(aged);
            --index;
         }
      }

      // Phase 2 adds a single burst whose own sprite is picked by mode + 1 and which lives 6
      // ticks.
      if (super.phase == 2) {
         Particle burst;
         (burst = new Particle()).imageId = this.x;
         burst.y = y;
         burst.maxAge = 6;
         burst.sprite = new Sprite(mode + 1, 55, 55);
         particles.add(burst);
      }

      if (super.phase >= phaseEnd && particles.size() == 0)
         finish();

   }

   /**
    * While active, it moves for phases up to 5, stops at 5, switches at phase 10 to a 60-phase
    * state with a direction vector, and from then on attaches to the target. After deactivation it
    * waits for the smoke to drain, then finishes and plays effect 91.
    */
   private void updateRainStream() {
      if (active) {
         if (super.phase % 2 == 0) {
            for (int n = 0; n < 3; ++n) {
               Particle smoke;
               (smoke = new Particle(this.x + MathUtil.randomNonZero(4), this.y + MathUtil.randomNonZero(4))).age = MathUtil.randomBelow(3);
               particles.add(smoke);
            }
         }

         if (super.phase <= 5) {
            this.x += velX;
            this.y += super.velY;
         }

         if (super.phase == 5) {
            velX = 0;
            super.velY = 0;
         }

         if (super.phase == 10) {
            phaseEnd = 60;
            duration = 10000;
            stage = 2;
            Actor2 self = this;
            // Resetting angle first makes every facing other than 0 and 2 end up at 0.
            angle = 0;
            switch(self.facing) {
            case 0:
               self.angle = 180;
               break;
            case 2:
               self.angle = 0;
               break;
            default:
               break;
            }

            self.unit = 4096;
            self.velX = 0;
            self.velY = 0;
            self.spin = 0;
            // An output of 1000 gives 4096 * 1000 >> 10 = 4000; for facing 0 (angle 180) a cos of
            // -1000 gives dirX = -4000.
            self.dirX = self.unit * MathUtil.cos(self.angle) >> 10;
            self.dirY = self.unit * MathUtil.sin(self.angle) >> 10;
         }

         if (super.phase >= 10) {
            attachTo(target, 0);
         }
      } else if (particles.size() == 0) {
         finish();
         World.playEffect((short)91, 0, this.x, this.y, facing, owner);
      }

      for (int index = 0; index < particles.size(); ++index) {
         Particle particle = (Particle)particles.get(index);
         Particle aged = particle;
         particle.y += 2;
         ++aged.age;
         // Smoke sinks 2 pixels per call and lives 6 ticks, longer than the 4 used in
         // updateCircle.
         if (aged.age >= 6) {
            particles.remove(aged);
            --index;
         }
      }

   }

   public final void deactivate() {
      // Only action 22 fades out through updateRainStream; every other action stops at once.
      if (actionId == 22) {
         this.active = false;
      } else {
         this.finish();
      }
   }

   private void finish() {
      finished = true;
      // A phase of -1 also makes the next spawnFan call clear the particle list.
      super.phase = -1;
   }

   private void setupSprites() {
      // target is dereferenced without a check, so it must be set first. Modes other than 0 and 1
      // still move x but keep their sprite, phaseEnd and y.
      x = target.x;
      if (mode == 0) {
         sprite = new Sprite(55, 32, 30);
         phaseEnd = 6;
         stage = 1;
         y = target.y - target.height / 2;
      } else if (mode == 1) {
         sprite = new Sprite(56, 28, 15);
         phaseEnd = 8;
         stage = 2;
         y = target.y - target.height - 8;
      }

   }

   private void initSprites() {
      frame = new Sprite(50, 48, 48, 32, 32);
      stage = 2;
      sprite = new Sprite(0, 14, 14);
      trail = new Sprite(52, 5, 5);
      // originX and originY anchor the snap-back in updateAndSpawn and the beam centre in
      // spawnFan, so x and y must be set before this runs.
      originX = x;
      originY = y;
   }

   private void setupFlight() {
      switch(mode) {
      case 0:
         sprite = new Sprite(51, 9, 9);
         trail = new Sprite(52, 5, 5);
         break;
      case 1:
         sprite = new Sprite(53, 9, 9);
         trail = new Sprite(54, 5, 5);
         break;
      default:
         break;
      }

      // Horizontal speed is 2 to 7 and is mirrored when facing is 0; vertical speed is always
      // negative.
      velX = MathUtil.randomRange(2, 7);
      if (facing == 0) {
         velX = -velX;
      }

      super.velY = -MathUtil.randomRange(6, 10);
      phaseEnd = 30;
   }

   private void spawnBurst() {
      // A paused game ends the burst at once, and no particles are created.
      if (GameState.isPaused()) {
         finish();
      } else {
         stage = 2;
         sprite = new Sprite(48, 12, 11);
         trail = new Sprite(30, 38, 38);
         phaseEnd = MathUtil.randomRange(12, 16);
         int count = MathUtil.randomRange(3, 7);

         for (int index = 0; index < count; ++index) {
            Particle particle;
            (particle = new Particle()).imageId = this.x + MathUtil.randomNonZero(5);
            particle.y = y + MathUtil.randomNonZero(7);
            // sprite must already be replaced here, because the variant range comes from its
            // height (11 for this sprite).
            particle.variant = MathUtil.randomBelow(sprite.height);
            particle.shade = MathUtil.randomBelow(2);
            particle.tick = -MathUtil.randomRange(6, 9);
            particle.drift = MathUtil.randomRange(1, 4);
            // Even indexes flip the sign of drift, so consecutive particles spread in opposite
            // directions.
            if (index % 2 == 0) {
               particle.drift = -particle.drift;
            }

            particles.add(particle);
         }

      }
   }

   private void initSpeed() {
      int extra = 0;
      if (mode == 1) {
         extra = 50;
      }

      // Mode 1 raises both ranges: horizontal 200 to 500 instead of 150 to 400, and vertical -750
      // to -1100 instead of -700 to -1000.
      velX = MathUtil.randomSignedRange(extra + 150, 400 + (extra << 1));
      super.velY = -MathUtil.randomRange(extra + 700, 1000 + (extra << 1));
   }

   private void spawnFan(int speedBase, int minDist, int maxDist, int frameCount, int count) {
      if (super.phase == -1) {
         particles.clear();
      }

      int total = count;
      angles = new int[total];
      // Forces a range at least one wide for randomRange.
      if (maxDist <= minDist) {
         maxDist = minDist + 1;
      }

      for (int index = 0; index < total; ++index) {
         // Column 2 is chosen about two times in three: half the draws take it directly, and one
         // third of the other half pick it at random.
         if (MathUtil.randomBelow(2) == 0) {
            angles[index] = cache[cooldown][MathUtil.randomBelow(3)];
         } else {
            angles[index] = cache[cooldown][2];
         }
      }

      // each beam in its own sector of the half circle, plus a partner on roughly the opposite side
      for (int index = 0; index < total; ++index) {
         Beam beam = new Beam();
         // With count 4 the sector width is 45, so the sectors run 5-40, 50-85, 95-130 and
         // 140-175. A count of 0 skips this loop, so 180 / total is never evaluated.
         int sectorStart = 5 + 180 / total * index;
         int sectorEnd;
         // Narrow sectors collapse: with count 18 the width is 10, which gives 5 to 5, so
         // sectorEnd becomes 6.
         if ((sectorEnd = 180 / total + 180 / total * index - 5) <= sectorStart) {
            sectorEnd = sectorStart + 1;
         }

         int distance = MathUtil.randomRange(minDist, maxDist);
         int beamSpeed = MathUtil.randomRange(speedBase, speedBase + 3);
         int spread = MathUtil.randomRange(sectorStart, sectorEnd);
         int gap = MathUtil.randomRange(13, 23);
         // A count of 8 leaves a much wider hole around the origin: 50 to 70 instead of 13 to 23.
         if (count == 8) {
            gap = MathUtil.randomRange(50, 70);
         }

         boolean alt = MathUtil.randomBelow(4) == 0;
         int dir = MathUtil.normalizeAngle(spread % 360);
         // Each beam runs from distance + gap out to gap from the origin. x uses sin and y uses
         // cos, so direction 0 lies along the negative y axis.
         beam.setBeam(originX - MathUtil.sin(dir) * (distance + gap), originY - MathUtil.cos(dir) * (distance + gap),
               originX - MathUtil.sin(dir) * gap, originY - MathUtil.cos(dir) * gap,
               MathUtil.sin(dir) * beamSpeed, MathUtil.cos(dir) * beamSpeed, alt);
         if (frameCount > 1) {
            beam.frame = MathUtil.randomBelow(frameCount);
         }

         particles.add(beam);
         Beam partner = new Beam();
         // The partner uses the same length, speed, gap and alt flag, but turned 180 degrees plus
         // a random 2 to 5 degrees either way.
         int backDir = MathUtil.normalizeAngle((dir + (180 + MathUtil.randomSignedRange(2, 5))) % 360);
         partner.setBeam(originX - MathUtil.sin(backDir) * (distance + gap), originY - MathUtil.cos(backDir) * (distance + gap),
               originX - MathUtil.sin(backDir) * gap, originY - MathUtil.cos(backDir) * gap,
               MathUtil.sin(backDir) * beamSpeed, MathUtil.cos(backDir) * beamSpeed, alt);
         if (frameCount > 1) {
            partner.frame = MathUtil.randomBelow(frameCount);
         }

         particles.add(partner);
      }

   }

   /**
    * Each particle gets a vertical value between 0 and -29, a signed tick and variant 3 to 5.
    */
   private void spawnSwarm(int count) {
      sprite = new Sprite(179, 54, 25);

      for (int index = 0; index < count; ++index) {
         Particle particle;
         (particle = new Particle()).y = -MathUtil.randomBelow(30);
         particle.tick = MathUtil.randomSignedRange(3, 8);
         particle.variant = 3 + MathUtil.randomBelow(3);
         particles.add(particle);
      }

      // The actor's current position is saved into targetX and imageId before it jumps onto the
      // target, so this order matters; target must be set.
      targetX = this.x;
      imageId = y;
      this.x = target.x;
      y = target.y;
   }
}
