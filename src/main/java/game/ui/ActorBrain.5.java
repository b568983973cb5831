/*
 * Runs one visual or combat effect frame by frame: each call to update() raises the inherited age
 * counter and then dispatches on the inherited kind code to that kind's motion, particle and
 * spawning rules. Most kinds finish once age reaches duration. Others wait until their particles
 * list is empty, or measure wall time from startTime against level. The particles list is shared
 * by every branch and holds Particle objects for most kinds and Bullet objects for kinds 7, 96 and
 * 126. mode picks a variant within a kind, and target is the actor being followed or acted on.
 * Many branches start further effects through GameScreen.spawn or LoginScreen.addEffect, so one
 * effect can chain into the next, as 39 does into 40 or 175 and 127 does into 126 or 128.
 */
package game.ui;

/**
 * The fields used below without a declaration here (age, duration, kind, x, y, velX, velY, step,
 * side, owner, hero and the rest) are inherited from Actor2.
 */
public final class ActorBrain extends Actor2 {
   /**
    * Variant selector read by several kinds. In kind 6, 3 turns on the particle trail. In kinds
    * 73/74, values 0 to 4 choose which coordinates move. In kind 41, 1 triggers the link to kind
    * 39. In kind 39, 3 picks kind 175 instead of kind 40. In kind 113, 1 and 2 change the ring
    * size.
    */
   private byte          mode = 0;

   /** Particles or bullets moved and drawn by this effect. */
   private ObjectList particles = new ObjectList();

   /** Frames taken off the shaking phase of kind 161. */
   private int delay = 0;

   /**
    * Frame offset for the burst in kind 161: the burst fires when age equals 20 + frameCount -
    * delay. For example, frameCount 5 and delay 2 fire it at age 23.
    */
   private int frameCount;

   /** Actor the effect follows or acts on. */
   private Enemy target;

   /**
    * Kind 88 reads it by age, so it must be longer than duration or the lookup at the last frame
    * goes out of range. Kind 119 uses its length as each particle's lifetime.
    */
   private int[] pattern;

   private int[][] grid;

   /** Time at which the timed kinds started. */
   private long startTime;

   /** Time limit of the timed kinds. */
   private int level;

   /**
    * Frame sequence that kind 166 steps through, with cooldown2 as the index.
    */
   private int[] frames;

   /** Position in {@link #frames}. */
   private int cooldown2;

   private static int[][] cache;


   /** Advances the effect by one frame; each kind moves, spawns and ends in its own way. */
   public final void update(){
      // Incremented before the dispatch, so the first call sees age 1. Checks such as age == 1 in
      // kinds 41 and 113 therefore fire on the very first update.
      age++;

      switch(kind) {
         // These kinds have no behaviour of their own and only expire. With duration 12, finish()
         // runs on the 12th update, the same as the default branch.
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
         case 8:
         case 9:
         case 10:
         case 12:
         case 19:
         case 20:
         case 26:
         case 34:
         case 42:
         case 45:
         case 46:
         case 52:
         case 53:
         case 57:
         case 58:
         case 61:
         case 63:
         case 64:
         case 65:
         case 66:
         case 68:
         case 71:
         case 77:
         case 80:
         case 81:
         case 82:
         case 86:
         case 89:
         case 90:
         case 91:
         case 92:
         case 100:
         case 109:
         case 118:
         case 121:
         case 122:
         case 123:
         case 124:
         case 125:
         case 133:
         case 134:
         case 136:
         case 139:
         case 141:
         case 148:
         case 149:
         case 151:
         case 159:
         case 170:
         case 171:
            if (age >= duration)
               finish();
            break;

         case 6:
            // With mode 3 the effect keeps a trail. Each trail particle ages one step per frame
            // and is dropped once it reaches the animation's frame total. A new one is added every
            // third frame while the effect is alive and the game is not paused.
            if (mode == 3)
            {
               for(int i = 0; i < particles.size(); i++)
               {
                  Particle gt;
                  gt = (Particle)particles.get(i);
                  gt.age++;
                  if (gt.age >= animation.frameTotal) particles.removeAt(i);
               }
               if (age < duration && age % 3 == 0 && !GameState.paused)
               {
                  Particle gt2 = new Particle(x, y);
                  particles.add(gt2);
               }
            }
            // Ballistic motion: step is added to velY each frame, acting as gravity.
            x += velX;
            y += velY;
            velY += step;
            // In mode 3 the effect outlives duration until the trail has faded, so it is not cut
            // off mid-animation.
            if (age >= duration && (mode != 3 || particles.size() == 0))
               {
                  if (kind == 128)
                  {
                     GameScreen.spawn((short)92, 0, x / 100, y / 100, side, owner);
                  }
                  finish();
               }
            break;

         case 7:
            // Each bullet moves itself. When its elapsed count reaches its duration it is removed
            // and an impact effect of kind 1 is added at its effectX/effectY. The i-- keeps the
            // index on the element that shifted into the freed slot, so that element is not
            // skipped.
            for(int i = 0; i < particles.size(); i++)
            {
               Bullet bullet = (Bullet)particles.get(i);
               bullet.update();
               if (bullet.elapsed >= bullet.duration)
               {
                  particles.remove(bullet);
                  LoginScreen.addEffect((short)1, 0, bullet.effectX, bullet.effectY, side, owner);
                  i--;
               }
            }
            // Four volleys at ages 10, 13, 16 and 19. Each aims 140 units ahead of the hero: to
            // the left when hero.direction is 0, to the right otherwise. adjustAim() refines the
            // aim point, and the atan2 angle is mapped through directionFor() before the bullet
            // joins the list.
            if (age == 10 || age == 13 || age == 16 || age == 19)
            {
               aimX = x + (hero.direction == 0 ? -140 : 140);
               aimY = y;
               adjustAim();
               int dx = aimX - x, dy = aimY - y;
               int dir = MathUtil.atan2(dx, dy);
               Bullet b2 = initBullet(dx, dy, new Bullet());
               b2.angle = directionFor(dir);
               particles.add(b2);
               LoginScreen.addEffect((short)3, 0, x, y, side, owner);
            }
            // The effect stays after duration until every bullet has landed and produced its
            // impact.
            if (age >= duration && particles.size() == 0)
               finish();
            break;

         case 11:
            updateRainStream();
            break;

         case 13:
            updateLaunch();
            break;

         case 14:
         case 18:
            // Vertical drift only; velY never changes here.
            y += velY;
            if (age >= duration)
               finish();
            break;

         case 15:
            // Three kind-16 effects at ages 5, 10 and 15, with variants 1, 2, 1. Each is placed to
            // the left when side is 0 and to the right otherwise, with the middle one further out
            // (30 instead of 20) and 10 units lower.
            if (age == 5)
            {
               int cx = side == 0 ? -20 : 20;
               LoginScreen.addEffect((short)16, 1, x + cx, owner.y - hero.height / 2 - 10 + 5, side, owner);
            }
            if (age == 10)
            {
               int cx = side == 0 ? -30 : 30;
               LoginScreen.addEffect((short)16, 2, x + cx, hero.y - hero.height / 2 + 5, side, owner);
            }
            if (age == 15)
            {
               int cx = side == 0 ? -20 : 20;
               LoginScreen.addEffect((short)16, 1, x + cx, hero.y - hero.height / 2 - 10 + 5, side, owner);
            }
            if (age >= duration)
               finish();
            break;

         case 16:
         case 72:
            // Horizontal drift only.
            x += velX;
            if (age >= duration)
               finish();
            break;

         case 17:
            // Lives six frames past duration, for example until age 26 when duration is 20.
            if (age >= duration + 6)
               finish();
            break;

         case 21:
         case 105:
            advanceBullets();
            break;

         case 22:
            updateSpiral();
            break;

         case 23:
            updateCircle();
            break;

         case 24:
            followTarget();
            break;

         case 25:
            updateShortLived();
            break;

         case 27:
            updateDrop();
            break;

         case 28:
            // While alive it emits a kind-50 effect at ages 3, 9 and 15, jittered sideways. It
            // stays pinned to the target's mid-height unless the target is in state 4. The follow
            // is applied after the move, so it overrides velY whenever a live target exists.
            y += velY;
            if (age >= duration)
               finish();
            if (age % 6 == 3 && age < 16)
               GameScreen.spawn((short)50, 0, x + MathUtil.randomNonZero(20), y, side, owner);
            if (target != null && target.state != 4)
            {
               x = target.x;
               y = target.y - target.height / 2;
            }
            break;

         case 29:
            updateAimed();
            break;

         case 30:
         case 144:
         case 145:
            resetCycle();
            break;

         case 31:
            y += velY;
            // At age 6 a type-1 particle appears whose vy is copied from the effect's velY every
            // frame. When velY becomes -25 at age 8, the effect and that particle rise together.
            if (age == 6)
            {
               Particle boom = new Particle(x, y);
               boom.vy = 0;
               boom.type = 1;
               boom.variant = 0;
               boom.lifetime = 10;
               particles.add(boom);
            }
            if (age == 8)
               velY = -25;
            // Particles advance and are removed once their age reaches their lifetime. The i--
            // compensates for the shift caused by remove().
            for(int i = 0; i < particles.size(); i++)
            {
               Particle gt;
               (gt = (Particle)particles.get(i)).update();
               if (gt.type == 1)
                  gt.vy = velY;
               if (gt.age >= gt.lifetime)
               {
                  particles.remove(gt);
                  i--;
               }
            }
            // Bursts of four type-0 particles at ages 2, 5 and 8, scattered around the effect with
            // random variant and lifetime.
            if (age < 10 && age % 3 == 2)
            {
               for(int i = 0; i < 4; i++)
               {
                  Particle gt2;
                  (gt2 = new Particle(x + MathUtil.randomNonZero(20), y - MathUtil.randomBelow(30) + 10)).vy = -2 - MathUtil.randomBelow(4);
                  gt2.type = 0;
                  gt2.variant = MathUtil.randomBelow(sprite.variantCount);
                  gt2.lifetime = MathUtil.randomRange(12, 20);
                  particles.add(gt2);
               }
            }
            if (age >= duration && particles.size() == 0)
               finish();
            break;

         case 32:
            // Mirror of kind 31. From age 6 the effect sits on the target, and its particles are
            // spawned 72 units above with a downward vy so they fall onto it. Bursts come at age 1
            // and 2 and then every third frame (2, 5, 8, ...) while age is below duration.
            if (target != null && age > 5)
            {
               x = target.x;
               y = target.y;
            }
            if (age < duration && (age % 3 == 2 || age < 3))
            {
               for(int i = 0; i < 4; i++)
               {
                  Particle gt;
                  (gt = new Particle(x + MathUtil.randomNonZero(20), y + MathUtil.randomBelow(30) - 72)).vy = 2 + MathUtil.randomBelow(4);
                  gt.type = 0;
                  gt.variant = MathUtil.randomBelow(sprite.variantCount);
                  gt.lifetime = MathUtil.randomRange(12, 20);
                  particles.add(gt);
               }
            }
            // velY is zeroed at age 5, so any type-1 particle that follows velY stops moving with
            // the effect.
            if (age == 5)
               velY = 0;
            y += velY;
            for(int i = 0; i < particles.size(); i++)
            {
               Particle gt;
               (gt = (Particle)particles.get(i)).update();
               if (gt.type == 1)
                  gt.vy = velY;
               if (gt.age >= gt.lifetime)
               {
                  particles.remove(gt);
                  i--;
               }
            }
            if (age >= duration && particles.size() == 0)
               finish();
            break;

         case 33:
            if (age % 5 == 0)
            {
               // Every fifth frame a kind-25 variant-2 effect is added 28 units in front of the
               // owner (negative offset when side is 0). Its height is two thirds of the owner's
               // height above the owner's base, plus 10. For example, with height 60, (60/3)<<1 is
               // 40, so y is owner.y - offsetY - 30.
               int offset = 28;
               if (side == 0) offset = -28;

               int shift = 0;
               LoginScreen.addEffect((short)25, 2, owner.x + offset, owner.y - owner.offsetY - ((owner.height / 3) << 1) + 10, side, owner);
            }
            if (age >= duration)
               finish();
            break;

         case 35:
            // This branch adds no particles itself, so it finishes at duration once the list is
            // empty.
            if (age >= duration && particles.size() == 0)
               finish();
            break;

         case 36:
            {
               // Movement stops at age == duration, and finish needs age > duration, so the effect
               // holds still for one final frame.
               if (age <= duration)
               {
                  x += velX;
                  y += velY;
               }
               if (age > duration) finish();
               break;
            }

         case 37:
            updateSpray();
            break;

         case 38:
         case 138:
            updateRain();
            break;

         case 39:
            // Tracks a point 20 units above the target's head. On expiry it chains kind 175 when
            // mode is 3, or kind 40 with the same mode otherwise. Both are linked to the target's
            // spriteId and colorId, and a kind-108 variant-8 effect is added at the target's
            // mid-body. Without a target, the follow-up effect spawns at the last position of this
            // effect.
            if (target != null)
            {
               x = target.x;
               y = target.y - target.height - 20;
            }
            if (age > duration)
            {
               finish();
               if (target != null)
               {
                  if (mode != 3)
                  {
                     GameScreen.spawnLinked((short)40, mode, target.x, target.y - target.height - 20, target.spriteId, target.colorId, mode, owner);
                  }
                  else
                  {
                     GameScreen.spawnLinked((short)175, 0, target.x, target.y - target.height - 20, target.spriteId, target.colorId, mode, owner);
                  }
                  GameScreen.spawn((short)108, 8, target.x, target.y - target.height / 2, (byte)0, owner);
               }
               else if (mode != 3)
               {
                  GameScreen.spawn((short)40, mode, x, y, side, owner);
               }
               else
               {
                  GameScreen.spawn((short)175, 0, x, y, side, owner);
               }
            }
            break;

         case 40:
            // Rides above the target like kind 39. At age 4 it hits the target's body with kind
            // 38.
            if (target != null)
            {
               x = target.x;
               y = target.y - target.height - 20;
               if (age == 4)
                  GameScreen.spawn((short)38, 0, target.x, target.y - target.height / 2, side, owner);
            }
            // Also at age 4, unless paused, it checks the tile 85 units below. When that tile is 0
            // or 2 it places kinds 63, 110 and 63 75 units below, spread 10 units either side.
            if (age == 4 && !GameState.paused)
            {
               int tile = GameState.map.tileAt(x, y + 85);
               if (tile == 0 || tile == 2)
               {
                  GameScreen.spawn((short)63, 0, x - 10, y + 75, side, owner);
                  GameScreen.spawn((short)110, 0, x, y + 75, side, owner);
                  GameScreen.spawn((short)63, 0, x + 10, y + 75, side, owner);
               }
            }
            if (age > duration)
               finish();
            break;

         case 41:
            // In mode 1, on the very first update, it snaps onto the target and starts a linked
            // kind-39 with mode 0. That effect in turn ends by starting kind 40.
            if (mode == 1 && age == 1 && target != null)
            {
               x = target.x;
               y = target.y - target.height - 20;
               GameScreen.spawnLinked((short)39, 0, target.x, target.y - target.height - 20, target.spriteId, target.colorId, (byte)0, owner);
            }
            if (age > duration)
            {
               finish();
            }
            break;

         case 44:
            // Like kind 33 but every fourth frame. It is anchored on hero instead of owner, with
            // offset 25, and adds kind 35 variant 0.
            if (age % 4 == 0)
            {
               int offset = 25;
               if (side == 0) offset = -25;
               LoginScreen.addEffect((short)35, 0, hero.x + offset, hero.y - hero.offsetY - ((hero.height / 3) << 1) + 10, side, owner);
            }
            if (age >= duration)
               finish();
            break;

         case 47:
            // Ends as soon as the list is empty; with no particles it finishes on its first
            // update.
            for(int i = 0; i < particles.size(); i++)
            {
               Particle gt;
               (gt = (Particle)particles.get(i)).update();
               if (gt.age >= gt.lifetime)
               {
                  particles.remove(gt);
                  i--;
               }
            }
            if (particles.size() == 0)
               finish();
            break;

         case 48:
         case 50:
         case 120:
            // Every particle gains 1 in vy per frame (simple gravity) and none are removed, so the
            // effect ends strictly at duration.
            for(int i = 0; i < particles.size(); i++)
            {
               Particle gt;
               (gt = (Particle)particles.get(i)).update();
               gt.vy++;
            }
            if (age >= duration)
               finish();
            break;

         case 49:
            // Straight-line projectile. On reaching duration it shows a kind-50 effect at the
            // target's mid-body and calls hitTarget(2, target) before finishing.
            x += velX;
            y += velY;
            if (age >= duration)
            {
               GameScreen.spawn((short)50, 0, target.x, target.y - target.height / 2, side, owner);
               hitTarget(2, target);
               finish();
            }
            break;

         case 51:
            if (age >= duration)
               finish();
            break;

         case 54:
            updateRings();
            break;

         case 55:
            if (target != null)
            {
               x = target.x;
               y = target.y;
            }
            if (age >= duration)
               finish();
            break;

         case 56:
            // At age 3 the target is moved onto the effect. prevX/prevY are set as well so the
            // previous-position pair matches the new position. A target in state 4 is left where
            // it is.
            if (age == 3 && target != null && target.state != 4)
            {
               target.x = x;
               target.y = y;
               target.prevX = x;
               target.prevY = y;
            }
            if (age >= duration)
            {
               // The target, if there is one, is released on expiry.
               if (target != null)
               {
                  target.busy = false;
               }
               finish();
            }
            break;

         case 59:
            updateHoming();
            break;

         case 60:
         case 107:
            // Particles only advance; the end is governed by duration alone.
            for(int i = 0; i < particles.size(); i++)
            {
               Particle gt;
               (gt = (Particle)particles.get(i)).update();
            }
            if (age >= duration)
               finish();
            break;

         case 62:
            // On every odd age up to duration - 20 a trail particle is dropped at the current
            // position. The first, at age 1, gets variant 0, one at exactly duration - 20 gets
            // variant 2, and all others get 1. Variant 2 appears only when duration - 20 is odd:
            // for duration 40 the last drop is at age 19, with variant 1.
            if (age <= duration - 20 && age % 2 == 1)
            {
               Particle gt = new Particle(x, y);
               if (age == 1)
                  gt.variant = 0;
               else if (age == duration - 20)
                  gt.variant = 2;
               else
                  gt.variant = 1;
               particles.add(gt);
            }
            x += velX;
            if (age >= duration)
               finish();
            break;

         case 69:
         case 83:
            // Lifetime here is measured by GameState.now against spawnTime and lifeTime, not by
            // age.
            if (GameState.now - spawnTime >= lifeTime)
               finish();
            // Each particle bobs between y 0 and -30 by flipping vy when it has passed either
            // bound. For example, with vy -4 at y -28 it moves to -32; next frame vy < 0 and y <=
            // -30, so vy becomes 4 and y returns to -28.
            for(int i = 0; i < particles.size(); i++)
            {
               Particle gt;
               if (((gt = (Particle)particles.get(i)).vy > 0 && gt.y >= 0) || (gt.vy < 0 && gt.y <= -30))
                  gt.vy = -gt.vy;
               gt.y += gt.vy;
            }
            break;

         case 70:
            for(int i = 0; i < particles.size(); i++)
            {
               Particle gt;
               if (((gt = (Particle)particles.get(i)).vy > 0 && gt.y >= 0) || (gt.vy < 0 && gt.y <= -30))
                  gt.vy = -gt.vy;
               gt.y += gt.vy;
            }
            // Same bobbing as kinds 69/83. In addition, at age 30 the target is placed at the
            // stored aim point.
            if (age == 30)
            {
               target.x = aimX;
               target.y = aimY;
            }
            if (age >= duration)
               finish();
            break;

         case 73:
         case 74:
            // mode selects which pair of x, y, aimX and aimY moves by step each frame, and the
            // sign. For example, mode 3 adds step to x and aimY, while mode 1 subtracts it from
            // both. Any other mode leaves everything still until the effect expires.
            if (mode == 3)
            {
               this.x += step;
               aimY += step;
            }
            else if (mode == 0)
            {
               aimX -= step;
               this.y += step;
            }
            else if (mode == 1)
            {
               this.x -= step;
               aimY -= step;
            }
            else if (mode == 2)
            {
               aimX += step;
               this.y -= step;
            }
            else if (mode == 4)
            {
               aimX += step;
               this.y += step;
            }
            if (age >= duration)
               finish();
            break;

         case 75:
         case 78:
            // The effect itself moves only after age 10. Unless mode is 1, it sheds particles
            // every frame while age is below duration + 10: exactly one in mode 0, otherwise a
            // random count.
            if (age > 10)
            {
               x += velX;
               y += velY;
            }
            if (mode != 1 && age < duration + 10)
            {
               int particles_cnt = MathUtil.randomRange(1, 4);
               if (mode == 0) particles_cnt = 1;
               for(int i = 0; i < particles_cnt; i++)
               {
                  Particle gt;
                  (gt = new Particle(this.x + MathUtil.randomNonZero(4), this.y + MathUtil.randomNonZero(4))).variant = MathUtil.randomBelow(3);
                  gt.vy = -1 + MathUtil.randomBelow(3);
                  gt.vx = MathUtil.randomNonZero(2);
                  gt.lifetime = 8 + MathUtil.randomBelow(4);
                  particles.add(gt);
               }
            }
            // Shed particles fall under +1 vy per frame and are removed at their lifetime. The
            // effect ends once age reaches duration + 10 and the list has emptied.
            for(int i = 0; i < particles.size(); i++)
            {
               Particle gt;
               (gt = (Particle)particles.get(i)).update();
               gt.vy++;
               if (gt.age >= gt.lifetime)
               {
                  particles.remove(gt);
                  i--;
               }
            }
            if (age >= duration + 10 && particles.size() == 0)
               finish();
            break;

         case 76:
            for(int i = 0; i < particles.size(); i++)
            {
               Particle gt;
               (gt = (Particle)particles.get(i)).update();
               if (gt.age >= gt.lifetime)
               {
                  particles.remove(gt);
                  i--;
               }
            }
            if (particles.size() == 0)
               finish();
            break;

         case 79:
            y += velY;
            if (age >= duration)
               finish();
            break;

         case 84:
            // After a particle passes its lifetime it plays a short ending: variant 2 two frames
            // past, variant 3 four frames past, then removal six frames past. For example, with
            // lifetime 10 these happen at ages 12, 14 and 16.
            for(int i = 0; i < particles.size(); i++)
            {
               Particle gt;
               (gt = (Particle)particles.get(i)).update();
               if (gt.age > gt.lifetime)
               {
                  if (gt.age - gt.lifetime == 2)
                     gt.variant = 2;
                  if (gt.age - gt.lifetime == 4)
                     gt.variant = 3;
                  if (gt.age - gt.lifetime == 6)
                  {
                     particles.remove(gt);
                     i--;
                  }
               }
            }
            if (particles.size() == 0 && age >= duration)
               finish();
            break;

         case 85:
            resetCycleAlt();
            break;

         case 87:
         case 128:
            // Ballistic arc with step as gravity. Kind 128 keeps its position scaled by 100, as
            // the division shows, and on landing starts kind 92 at the unscaled point.
            x += velX;
            y += velY;
            velY += step;
            if (age >= duration)
            {
               if (kind==128)
               {
                  GameScreen.spawn((short)92, 0, x / 100, y / 100, side, owner);
               }
               finish();
            }
            break;

         case 88:
            y += velY;
            // Falls only once the pattern entry for the current age is 4. From then on velY is 3
            // and the test is no longer met.
            if (velY == 0 && pattern[age] == 4)
               velY = 3;
            if (age >= duration)
               finish();
            break;

         case 93:
            for(int i = 0; i < particles.size(); i++)
            {
               Particle gt;
               (gt = (Particle)particles.get(i)).update();
               gt.vy++;
               if (gt.age >= gt.lifetime)
               {
                  particles.remove(gt);
                  i--;
               }
            }
            // Particles fall under +1 vy per frame and the effect ends when the list is empty.
            if (age > 0 && particles.size() == 0)
               finish();
            break;

         case 95:
            for(int i = 0; i < particles.size(); i++)
            {
               Particle gt;
               (gt = (Particle)particles.get(i)).update();
               // Particles rise and jump back to their baseY once more than 60 above it. This
               // branch never calls finish().
               if (gt.y < gt.baseY - 60)
                  gt.y = gt.baseY;
            }
            break;

         case 96:
            // Bullets fly until elapsed reaches their duration. After that, if there is a target,
            // each bullet is pinned to the target's mid-body. The continue keeps it there while
            // the target is not in state 4 and not finished; otherwise the list is cleared and the
            // effect ends.
            for(int i = 0; i < particles.size(); i++)
            {
               Bullet gt = (Bullet)particles.get(i);
               gt.elapsed++;
               if (gt.elapsed < gt.duration)
               {
                  gt.x += gt.vx;
                  gt.y += gt.vy;
               }
               else
               {
                  if (target != null)
                  {
                     gt.vx = 0;
                     gt.vy = 0;
                     gt.x = target.x;
                     gt.y = target.y - target.height / 2;
                  }
                  if (target != null && target.state != 4 && !target.isFinished())
                     continue;
                  particles.clear();
                  finish();
               }
            }
            // Once the time since startTime reaches level, each bullet bursts into three kind-4
            // effects with x offsets -20, 0 and 20 and y offsets -20, 0 and -20, since j % 2 gives
            // 0, 1, 0. The list is then cleared and the effect finishes.
            if (GameState.now - startTime >= level)
            {
               for(int i = 0; i < particles.size(); i++)
               {
                  Bullet gt = (Bullet)particles.get(i);
                  for(int j = 0; j < 3; j++)
                     GameScreen.spawn((short)4, 0, gt.x - 20 + (j * 20), gt.y - 20 + (j % 2) * 20, side, owner);
               }
               particles.clear();
               finish();
            }
            break;

         case 97:
            x += velX;
            y += velY;
            // Hits the target's mid-body with kind 35 exactly at duration, then lingers five more
            // frames.
            if (age == duration && target != null)
               GameScreen.spawn((short)35, 0, target.x, target.y - target.height / 2, side, owner);
            if (age >= duration + 5)
               finish();
            break;

         case 98:
         case 99:
            // Every third frame until duration - 5, a particle is placed within a 30-by-10 jitter
            // box. Each lives five updates. The finish check runs before the aging loop, so the
            // effect ends one frame after its last particle is removed.
            if (age % 3 == 0 && age <= duration - 5)
            {
               Particle gt = new Particle(x + MathUtil.randomNonZero(30), y + MathUtil.randomNonZero(10));
               particles.add(gt);
            }
            if (age >= duration && particles.size() == 0)
               finish();
            for(int i = 0; i < particles.size(); i++)
            {
               Particle gt;
               (gt = (Particle)particles.get(i)).age++;
               if (gt.age >= 5)
               {
                  particles.remove(gt);
                  i--;
               }
            }
            break;

         case 101:
         case 104:
            // Two bursts, at ages 3 and 6, each of randomRange(4, 7) particles. They are given an
            // upward vy and removed once their age exceeds their lifetime.
            if (age == 3 || age == 6)
            {
               int burstCount = MathUtil.randomRange(4, 7);
               for(int i = 0; i < burstCount; i++)
               {
                  Particle gt;
                  (gt = new Particle(x + MathUtil.randomNonZero(20), y + MathUtil.randomNonZero(10))).lifetime = MathUtil.randomRange(8, 11);
                  gt.vy = -MathUtil.randomRange(5, 7);
                  particles.add(gt);
               }
            }
            for(int i = 0; i < particles.size(); i++)
            {
               Particle gt;
               (gt = (Particle)particles.get(i)).update();
               if (gt.age > gt.lifetime)
               {
                  particles.remove(gt);
                  i--;
               }
            }
            if (particles.size() == 0 && age >= duration)
               finish();
            break;

         case 102:
            // Rides 6 units to the right of the target in mode 0 and 6 to the left otherwise, 14
            // units below its mid-height.
            if (target != null)
            {
               if (mode == 0) this.x = target.x + 6;
               else this.x = target.x - 6;
               this.y = target.y - target.height / 2 + 14;
            }
            if (age >= duration)
               finish();
            break;

         case 103:
            // At age 15 lockFlag is set to -1.
            if (age == 15)
               lockFlag = -1;
            if (age >= duration)
               finish();
            break;

         case 106:
            // While active, a target in state 4 is put back to state 2 with timer 10, every frame.
            if (target != null && target.state == 4)
            {
               target.state = 2;
               target.timer = 10;
            }
            if (age >= duration)
               finish();
            break;

         case 108:
            for(int i = 0; i < particles.size(); i++)
            {
               Particle gt;
               // vy grows only when the particle's age is even before its update, giving
               // half-strength gravity.
               if ((gt = (Particle)particles.get(i)).age % 2 == 0) gt.vy++;
               gt.update();
            }
            if (age >= duration)
               finish();
            break;

         case 110:
         case 115:
            updateAimedBurst();
            break;

         case 111:
            // Follows the target. Particle coordinates are relative to the effect, since they
            // spawn around 0, and are dropped once above y -210.
            if (target != null)
            {
               x = target.x;
               y = target.y;
            }
            for(int i = 0; i < particles.size(); i++)
            {
               Particle gt;
               (gt = (Particle)particles.get(i)).update();
               if (gt.y < -210)
               {
                  particles.removeAt(i);
                  i--;
               }
            }
            // Three new particles on every odd frame, with a random upward vy and a random
            // variant.
            if (age % 2 == 1)
            {
               for(int i = 0; i < 3; i++)
               {
                  Particle gt;
                  (gt = new Particle(MathUtil.randomNonZero(20), -5 + MathUtil.randomBelow(10))).vy = -MathUtil.randomRange(12, 20);
                  gt.variant = MathUtil.randomBelow(sprite.variantCount);
                  particles.add(gt);
               }
            }
            if (age >= duration)
               finish();
            break;

         case 112:
            // stage ramps over the last six frames. With duration 20: ages 14 and 15 give 0 and 1,
            // 16 and 17 give 1 and 2, 18 and 19 give 2 and 3, and 20 gives 3.
            if (age >= duration - 6)
               stage = 3 - (duration - age) / 2;
            else
               stage = 0;
            if (age >= duration)
               finish();
            break;

         case 113:
            // At age 1 kind 63 variant 3 is placed on the effect. During the first seven frames a
            // ring of particles spawns: 4 by default, 5 in mode 1, 8 in mode 2. They sit arc = 360
            // / count apart from a random start angle, and the ring turns 5 per age.
            if (age == 1)
               GameScreen.spawn((short)63, 3, this.x, this.y, side, owner);
            if (age < 8)
            {
               int rawWellSpeed = 0, rawWellVariant = 4, index = -1;
               if (this.mode == 1)
               {
                  rawWellVariant = 5;
                  index = 0;
               }
               else if (this.mode == 2)
               {
                  rawWellVariant = 8;
               }
               int arc;
               int startAngle = MathUtil.randomBelow(arc = 360 / rawWellVariant);
               for(int i = 0; i < rawWellVariant; i++)
               {
                  Particle gt = new Particle();
                  // Positions are kept scaled by 1000. The x reach grows with age * step and the y
                  // reach with age * (step - 4), so the ring widens into an ellipse.
                  gt.x = this.x * 1000 + MathUtil.cos(MathUtil.normalizeAngle(startAngle + arc * i) + age * 5) * age * step;
                  gt.y = this.y * 1000 + MathUtil.sin(MathUtil.normalizeAngle(startAngle + arc * i) + age * 5) * age * (step - 4);
                  int spawnAge = age;
                  gt.type = 0;
                  gt.group = 1;
                  // Mode 2 marks every even particle variant 1. Mode 1 marks only particle 0. In
                  // default mode index is -1, so none are marked.
                  if (this.mode == 2)
                  {
                     if (i % 2 == 0) gt.variant = 1;
                  }
                  else if (index == i)
                  {
                     gt.variant = 1;
                  }
                  particles.add(gt);
               }
            }
            // On a particle's first aged frame its tile is checked. A tile other than 0 or 2 marks
            // it dead; otherwise kind 66 is placed there. One in six also adds kind 110. Particles
            // are removed when dead or when age / 3 reaches the sprite's frame total, so each
            // sprite frame spans three updates.
            for(int i = 0; i < particles.size(); i++)
            {
               Particle gt;
               (gt = (Particle)particles.get(i)).age++;
               if (gt.age == 1)
               {
                  if (gt.type == 0)
                  {
                     int tile = GameState.map.tileAt(gt.x / 1000, gt.y / 1000);
                     if (tile != 0 && tile != 2) gt.dead = true;
                     else GameScreen.spawn((short)66, (gt.variant == 1 ? 0 : 1), gt.x / 1000, gt.y / 1000, side, owner);
                  }
                  if (MathUtil.randomBelow(6) == 0)
                  {
                     GameScreen.spawn((short)110, (gt.variant == 1 ? 0 : 1), gt.x / 1000, gt.y / 1000, side, owner);
                  }
               }
               if (gt.age / 3 >= sprite.frameTotal || gt.dead)
               {
                  particles.remove(gt);
                  i--;
               }
            }
            if (age >= duration && particles.size() == 0)
               finish();
            break;

         case 114:
            // Horizontal drift only.
            x += velX;
            if (age >= duration)
               finish();
            break;

         case 116:
            // Particles advance and are removed at their lifetime.
            for(int i = 0; i < particles.size(); i++)
            {
               Particle gt;
               (gt = (Particle)particles.get(i)).update();
               if (gt.age >= gt.lifetime)
               {
                  particles.remove(gt);
                  i--;
               }
            }
            {
               // Two emitters run until duration. On ages 5k+1 a long-lived particle appears with
               // even chance. On ages 4k+1 a short-lived one always appears, slightly wider
               // spread.
               if (age % 5 == 1 && age < duration && MathUtil.randomBelow(2) == 0)
               {
                  Particle gt;
                  (gt = new Particle()).x = x + MathUtil.randomNonZero(10);
                  gt.y = y + MathUtil.randomBelow(20);
                  gt.vx = MathUtil.randomNonZero(3);
                  gt.vy = -MathUtil.randomRange(3, 7);
                  gt.lifetime = MathUtil.randomRange(12, 18);
                  particles.add(gt);
               }
               if (age % 4 == 1 && age < duration)
               {
                  Particle gt;
                  (gt = new Particle()).x = x + MathUtil.randomNonZero(15);
                  gt.y = y + MathUtil.randomBelow(20);
                  gt.vx = MathUtil.randomNonZero(3);
                  gt.vy = -MathUtil.randomRange(3, 7);
                  gt.lifetime = MathUtil.randomRange(4, 7);
                  particles.add(gt);
               }
            }
            if (age >= duration && particles.size() == 0)
               finish();
            break;

         case 117:
            if (age >= duration)
               finish();
            break;

         case 119:
            // Particles advance and are removed at their lifetime.
            for(int i = 0; i < particles.size(); i++)
            {
               Particle gt;
               (gt = (Particle)particles.get(i)).update();
               if (gt.age >= gt.lifetime)
               {
                  particles.removeAt(i);
                  i--;
               }
            }
            // Every third frame a particle leaves the effect horizontally at 6 per frame (-6 when
            // side is 0). Its lifetime equals pattern.length.
            if (age % 3 == 0 && age < duration)
            {
               Particle gt;
               (gt = new Particle()).x = x;
               gt.y = y;
               if (side == 0) gt.vx = -6;
               else gt.vx = 6;
               gt.lifetime = pattern.length;
               particles.add(gt);
            }
            if (age >= duration && particles.size() == 0)
               finish();
            break;

         case 126:
            // Bullets advance and are removed once elapsed reaches their duration. This empty-list
            // condition drives the step from phase 2 to phase 3.
            for(int i = 0; i < particles.size(); i++)
            {
               Bullet gt2;
               (gt2 = (Bullet)particles.get(i)).update();
               if (gt2.elapsed >= gt2.duration)
               {
                  particles.removeAt(i);
                  i--;
               }
            }
            // Phase 2 is tested before phase 1, so a switch from 1 to 2 waits until the next frame
            // before this check can see it.
            if (phase == 2 && particles.size() == 0)
            {
               phase = 3;
               Bullet bullet = new Bullet();
               bullet.angle = 1;
               bullet.duration = 8;
               bullet.x = this.x / 100;
               bullet.y = this.y / 100;
               bullet.vy = -4;
               particles.add(bullet);
               GameScreen.spawn((short)108, 7, this.x / 100 - 4, this.y / 100, side, owner);
               GameScreen.spawn((short)108, 7, this.x / 100 + 4, this.y / 100, side, owner);
            }
            // Phase 1 counts stage up to 8. A bullet then flies from the effect to 15 units above
            // the owner, and the owner's pendingAck is raised.
            if (phase == 1)
            {
               stage++;
               if (stage == 8)
               {
                  phase = 2;
                  targetX = owner.x;
                  targetY = owner.y - 15;
                  Bullet b1 = new Bullet();
                  int dx = this.x / 100 - targetX, dy = this.y / 100 - targetY;
                  b1.angle = 0;
                  initBulletPath(dx, dy, b1, targetX, targetY, this.x / 100, this.y / 100);
                  particles.add(b1);
                  owner.pendingAck = true;
               }
            }
            // Phase 0 is a ballistic rise, with position scaled by 100. When velY reaches 0 or
            // more (the apex), motion stops, step becomes 6, stage restarts, and a timed kind-85
            // effect with 500 is started at the unscaled point.
            if (phase == 0)
            {
               this.x += velX;
               this.y += velY;
               velY += step;
               if (velY >= 0)
               {
                  velX = 0;
                  velY = 0;
                  step = 6;
                  phase = 1;
                  GameScreen.spawnTimed((short)85, 0, this.x / 100, this.y / 100, 500, side, owner);
                  stage = 0;
               }
            }
            // duration ends the effect whatever phase it has reached.
            if (age >= duration)
               finish();
            break;

         case 127:
            // For the first three frames the owner's timer is held at 33 and it is turned to face
            // side.
            if (age < 4)
            {
               {
                  owner.timer = 33;
                  int real_hero_x = target != null ? target.x : 0;
                  int ownerX = owner.x;
                  owner.facing = side;
               }
            }
            this.x += velX;
            this.y += velY;
            // On expiry, mode % 10 above 3 sets the target's caption, upgraded when mode is 10 or
            // more. Otherwise it spawns kind 126, or kind 128 when mode is 10 or more, with stage
            // as variant and the target as owner. For example, mode 12 spawns 128, and mode 14
            // sets the upgraded caption.
            if (age >= duration)
            {
               if (mode % 10 > 3)
               {
                  if (target != null)
                  {
                     {
                        if (mode >= 10) target.caption = Strings.upgradedCaption;
                        else target.caption = Strings.baseCaption;
                     }
                  }
               }
               else
               {
                  // This local shadows the inherited kind only inside this block; the switch
                  // already read the field.
                  int kind = 126;
                  if (mode >= 10) kind = 128;
                  GameScreen.spawn((short)kind, stage, this.x, this.y, (byte)0, target);
               }
               finish();
            }
            break;

         case 130:
            // Particles rise at 4 per frame and are dropped at y -60. Every tenth frame five more
            // appear with type 1 + randomBelow(3).
            for(int i = 0; i < particles.size(); i++)
            {
               Particle gt = (Particle)particles.get(i);
               gt.x += gt.vx;
               gt.y += gt.vy;
               if (gt.y <= -60)
               {
                  particles.removeAt(i);
                  i--;
               }
            }
            if (age % 10 == 0)
            {
               for(int i = 0; i < 5; i++)
               {
                  Particle gt;
                  (gt = new Particle()).x = MathUtil.randomNonZero(15);
                  gt.y = 10 - MathUtil.randomBelow(40);
                  gt.type = 1 + MathUtil.randomBelow(3);
                  gt.vy = -4;
                  gt.variant = MathUtil.randomBelow(12);
                  particles.add(gt);
               }
            }
            // The elapsed time is divided by 1000 with integer division before being compared with
            // level. A difference of 2999 against level 3 therefore does not end it yet. A missing
            // target ends it at once.
            if ((GameState.now - startTime) / 1000 >= level || target == null)
               finish();
            break;

         case 131:
         case 152:
            if ((GameState.now - startTime) / 1000 >= level || target == null)
               finish();
            break;

         case 132:
            // In mode 1, velX drops by 2 per frame while it is 20 or less. When side is 2 the two
            // adjustments cancel, so speed stays constant.
            x += velX;
            if (mode == 1 && velX <= 20)
            {
               velX -= 2;
               if (side == 2) velX += 2;
            }
            if (age >= duration)
               finish();
            break;

         case 135:
            // velX halves each frame by integer division. For example, 40 moves the effect 40, 20,
            // 10, 5, 2 and 1, then it stops.
            x += velX;
            velX /= 2;
            if (age >= duration)
               finish();
            break;

         case 137:
            // Particles share the effect's velX instead of their own velocity and are removed at
            // their lifetime.
            for(int i = 0; i < particles.size(); i++)
            {
               Particle gt = (Particle)particles.get(i);
               gt.x += velX;
               gt.age++;
               if (gt.age >= gt.lifetime)
               {
                  particles.removeAt(i);
                  i--;
               }
            }
            if (age >= duration)
               finish();
            break;

         case 140:
         case 167:
            // Each particle, with one-in-three chance per frame, jumps to a random spot within 3
            // units of the centre, giving a flicker.
            for(int i = 0; i < particles.size(); i++)
            {
               Particle gt = (Particle)particles.get(i);
               if (MathUtil.randomBelow(3) == 0)
               {
                  gt.x = x + MathUtil.randomNonZero(3);
                  gt.y = y + MathUtil.randomNonZero(3);
               }
            }
            if (age >= duration)
               finish();
            break;

         case 143:
            // Upward velocity decays by 1 per frame until it reaches 0.
            y += velY;
            if (velY < 0) velY++;
            if (age >= duration)
               finish();
            break;

         case 146:
            // Particles advance and the end is governed by duration alone.
            for(int i = 0; i < particles.size(); i++)
            {
               Particle gt;
               (gt = (Particle)particles.get(i)).update();
            }
            if (age >= duration)
               finish();
            break;

         case 147:
            updateAndSpawn();
            break;

         case 150:
            // Follows the top of the target and ends on elapsed seconds, like kind 130.
            if (target != null)
            {
               x = target.x;
               y = target.y - target.height;
            }
            if ((GameState.now - startTime) / 1000 >= level || target == null)
               finish();
            break;

         case 153:
            // stage steps at ages 20 and 40. The effect starts rising at 50 (velY -1) and faster
            // at 60 (-2). Random sideways twitches come with one-in-ten chance before age 50 and
            // one-in-six after.
            if (age == 20) stage = 1;
            else if (age == 40) stage = 2;
            else if (age == 50) velY = -1;
            else if (age == 60) velY = -2;

            if (age >= 50)
            {
               if (MathUtil.randomBelow(6) == 0)
                  velX = MathUtil.randomSignedRange(1, 2);
               else
                  velX = 0;
            }
            else
            {
               if (MathUtil.randomBelow(10) == 0)
                  velX = MathUtil.randomSignedRange(1, 2);
               else
                  velX = 0;
            }

            // particles leaving one side of the view come back on the other
            for(int i = 0; i < particles.size(); i++)
            {
               Particle gt;
               (gt = (Particle)particles.get(i)).update();
               if (gt.x < BaseScreen.sharedCache.left)
                  gt.x += GameView.width;
               else if (gt.x > BaseScreen.sharedCache.left + GameView.width)
                  gt.x -= GameView.width;
               if (gt.age >= gt.lifetime)
               {
                  particles.removeAt(i);
                  i--;
               }
            }
            // From age 140 to 180 the view width is split into 10-unit slots. Each slot spawns,
            // with one-in-four chance, a particle falling at 5 per frame with a lifetime near one
            // fifth of the view height. A 240-wide view gives 23 slots.
            if (age >= 140 && age <= 180)
            {
               for(int i = 0; i < (GameView.width / 10) - 1; i++)
               {
                  if (MathUtil.randomBelow(4) == 0)
                  {
                     Particle gt;
                     (gt = new Particle(BaseScreen.sharedCache.left + 5 + (i * 10) + MathUtil.randomBelow(3), this.y)).vy = 5;
                     gt.vx = MathUtil.randomNonZero(2);
                     gt.lifetime = (GameView.height / 5) + MathUtil.randomNonZero(10);
                     gt.variant = MathUtil.randomBelow(9);
                     particles.add(gt);
                  }
               }
            }
            x += velX;
            y += velY;
            if (age >= duration && particles.size() == 0)
               finish();
            break;

         case 154:
         case 155:
            // Each particle orbits the centre, with its type field serving as its angle and
            // advancing by 30 per frame. The radius comes from step, which drops by 2 each frame,
            // so the orbit contracts.
            for(int i = 0; i < particles.size(); i++)
            {
               Particle gt;
               (gt = (Particle)particles.get(i)).x = MathUtil.cos(MathUtil.normalizeAngle(gt.type)) * step / 1000 + x;
               gt.y = MathUtil.sin(MathUtil.normalizeAngle(gt.type)) * step / 1000 + y;
               gt.type += 30;
            }
            step -= 2;
            if (age >= duration)
               finish();
            break;

         case 156:
            // Elapsed time is divided by 100 here rather than 1000, so level counts units ten
            // times finer than in kinds 130/150.
            if ((GameState.now - startTime) / 100 >= level || target == null)
               finish();
            if (target != null)
            {
               this.x = target.x;
               this.y = target.y - target.height;
            }
            // targetY moves by velY, whose negative value decays toward 0, while the effect itself
            // stays on the target's top.
            targetY += velY;
            if (velY < 0) velY++;
            break;

         case 157:
            x += velX;
            if (age >= duration)
               finish();
            break;

         case 158:
            // A kind-108 puff comes every third frame before age 30 and every frame from 30. From
            // 30 a second puff is mirrored across the sway offset.
            if (age % 3 == 0 || age >= 30)
            {
               int variant = MathUtil.randomRange(7, 9);
               GameScreen.spawn((short)108, (byte)variant, this.x - (sway * 5), this.y + 5, (byte)0, owner);
            }
            if (age >= 30)
            {
               int variant = MathUtil.randomRange(7, 9);
               GameScreen.spawn((short)108, (byte)variant, this.x + (sway * 5), this.y - 5, (byte)0, owner);
            }
            // From age 30 to 36 the effect accelerates upward by 3 per frame and sideways against
            // sway.
            if (age >= 30 && age <= 36)
            {
               velY -= 3;
               velX -= sway;
            }
            // particles leaving one side of the view come back on the other
            for(int i = 0; i < particles.size(); i++)
            {
               Particle gt;
               (gt = (Particle)particles.get(i)).update();
               if (gt.x < BaseScreen.sharedCache.left)
                  gt.x += GameView.width;
               else if (gt.x > BaseScreen.sharedCache.left + GameView.width)
                  gt.x -= GameView.width;
               if (gt.age >= gt.lifetime)
               {
                  particles.removeAt(i);
                  i--;
               }
            }
            // At age 50 lockFlag is reset to 0.
            if (age == 50)
               lockFlag = 0;
            // On even ages 40 to 48 (unless paused), five kind-120 effects march across the view
            // 50 below its top, stepping width / 5 from the left edge, or from the right when side
            // is 2. With width 240, x runs left+20, +68, +116, +164 and +212.
            if (age >= 40 && age <= 48 && age % 2 == 0 && !GameState.paused)
            {
               int ix = BaseScreen.sharedCache.left + 20 + ((age - 40) / 2) * (GameView.width / 5);
               if (side == 2) ix = BaseScreen.sharedCache.left + GameView.width - 20 - ((age - 40) / 2) * (GameView.width / 5);
               GameScreen.spawn((short)120, 0, ix, BaseScreen.sharedCache.top + 50, side, owner);
            }
            // On ages 50, 52 and 54, three more follow 30 below the top, stepping width / 3.
            if (age >= 50 && age <= 54 && age % 2 == 0)
            {
               int ix = BaseScreen.sharedCache.left + 40 + ((age - 50) / 2) * (GameView.width / 3);
               if (side == 2) ix = BaseScreen.sharedCache.left + GameView.width - 20 - ((age - 50) / 2) * (GameView.width / 3);
               GameScreen.spawn((short)120, 0, ix, BaseScreen.sharedCache.top + 30, side, owner);
            }
            // From age 40 to 90, falling particles are seeded in every 10-unit slot along the top
            // of the view, each with one-in-four chance.
            if (age >= 40 && age <= 90)
            {
               for(int i = 0; i < (GameView.width / 10) - 1; i++)
               {
                  if (MathUtil.randomBelow(4) == 0)
                  {
                     Particle gt;
                     (gt = new Particle(BaseScreen.sharedCache.left + 5 + (i * 10) + MathUtil.randomBelow(3), BaseScreen.sharedCache.top - 10)).vy = 5;
                     gt.vx = MathUtil.randomNonZero(2);
                     gt.lifetime = (GameView.height / 5) + MathUtil.randomNonZero(10);
                     gt.variant = MathUtil.randomBelow(9);
                     particles.add(gt);
                  }
               }
            }
            x += velX;
            y += velY;
            if (age >= duration && particles.size() == 0)
               finish();
            break;

         case 160:
            // vy is set after the move, so each change to vy takes effect on the following frame.
            for(int i = 0; i < particles.size(); i++)
            {
               Particle gt = (Particle)particles.get(i);
               gt.x += gt.vx;
               gt.y += gt.vy;
               if (age >= 6 && age <= 12)
                  gt.vy = 1;
               else
                  gt.vy = -1;
               // After age 10 the first and last particles are marked dead, and the rest flicker
               // between variants 2 and 3.
               if (age > 10)
               {
                  if (i == 0 || i == particles.size() - 1)
                     gt.dead = true;
                  else
                     gt.variant = 2 + MathUtil.randomBelow(2);
               }
               else if (age > 14 && i == 1)
               {
                  gt.dead = true;
               }
            }
            if (age >= duration)
               finish();
            break;

         case 161:
            for(int i = 0; i < particles.size(); i++)
            {
               Particle gt;
               (gt = (Particle)particles.get(i)).update();
               if (gt.age >= gt.lifetime)
               {
                  particles.removeAt(i);
                  i--;
               }
            }
            // Before age 20 - delay, velX flips sign with one-in-four chance per frame, shaking
            // the effect. After that velX decays to 0 and any upward velY decays as well.
            if (age < 20 - delay)
            {
               if (MathUtil.randomBelow(4) == 0)
                  velX = -velX;
            }
            else
            {
               if (velX > 0) velX--;
               if (velX < 0) velX++;
               if (velY < 0) velY++;
            }
            // A single burst of 7 to 9 particles, placed and moving in coordinates scaled by 100,
            // fires at the age described at the frameCount field.
            if (age == 20 + frameCount - delay)
            {
               int cnt = 7 + MathUtil.randomBelow(3);
               for(int i = 0; i < cnt; i++)
               {
                  Particle gt = new Particle();
                  gt.x = this.x * 100 + MathUtil.randomNonZero(200);
                  gt.y = this.y * 100 + MathUtil.randomNonZero(200);
                  gt.vx = MathUtil.randomNonZero(200);
                  gt.vy = MathUtil.randomNonZero(200);
                  gt.variant = 2 + MathUtil.randomBelow(2);
                  gt.lifetime = 6 + MathUtil.randomBelow(3);
                  particles.add(gt);
               }
            }
            x += velX;
            y += velY;
            if (age >= duration && particles.size() == 0)
               finish();
            break;

         case 162:
            // Vertical motion stops at age 20. At ages 100, 105 and 110 kind 10 hits the target's
            // body.
            if (age == 20)
               velY = 0;
            if (age == 100 || age == 105 || age == 110)
               GameScreen.spawn((short)10, 0, target.x, target.y - target.offsetY - target.height / 2, side, target);
            // From age 31 to 119, the target's offsetY is (age - 20) / 10. For example, age 55
            // gives 3, lifting the target gradually.
            if (age > 30 && age < 120)
               target.offsetY = (age - 20) / 10;
            y += velY;
            x += velX;
            // At age 114 the effect jumps to the target's body, with position scaled by 100. It is
            // launched at 50 horizontally (-50 when the target faces 0) and 15 upward.
            if (age == 114)
            {
               x = target.x * 100;
               y = (target.y - target.offsetY - target.height / 2) * 100;
               velX = 50;
               if (target.facing == 0) velX = -50;
               velY = -15;
            }
            // On expiry, if the target is the player's game state, the defeat flag is set, the
            // start screen is shown and the state is reset before a restart. Sparks are cleared in
            // every case.
            if (age >= duration)
            {
               if (target == GameScreen.gameState)
               {
                  Player.defeated = true;
                  GameState.screenManager.nextScreen = 1;
                  GameState.screenManager.show(GameState.startScreen);
                  GameState.screenManager.index = 0;
                  GameScreen.gameState.reset();
                  GameState.restart();
               }
               GameScreen.clearSparks();
               finish();
            }
            break;

         case 163:
            if (age >= duration)
               finish();
            break;

         case 164:
            {
               // frame cycles 0, 1, 2. A particle with age 0 is in flight; at duration it is set
               // to age 1, which begins its end animation.
               frame++;
               if (frame > 2) frame = 0;
               boolean allDone = true;
               for(int i = 0; i < particles.size(); i++)
               {
                  Particle gt;
                  if ((gt = (Particle)particles.get(i)).age == 0)
                  {
                     allDone = false;
                     if (age >= duration)
                     {
                        gt.age = 1;
                     }
                     else
                     {
                        gt.x += gt.vx;
                        gt.y += gt.vy;
                     }
                  }
                  else if (gt.age > 0)
                  {
                     // Positive ages advance until (age - 1) / 2 reaches 5, that is at age 11,
                     // when the particle is removed. The effect finishes once a pass sees no
                     // particle in flight or animating.
                     gt.age++;
                     if ((gt.age - 1) / 2 >= 5)
                     {
                        gt.age = -1;
                        particles.remove(gt);
                     }
                     allDone = false;
                  }
               }
               if (allDone) finish();
               break;
            }

         case 165:
            // frame advances every other global tick, cycling 0 to 3. The effect lasts only while
            // the owner's actionId is 5.
            if (GameState.tick % 2 == 0) frame++;
            if (frame > 3) frame = 0;
            if (owner.actionId != 5)
               finish();
            break;

         case 166:
            // cooldown2 advances once per frame and selects the frame shown. Once it exceeds
            // frames.length it is reset to 0 and the effect finishes.
            cooldown2++;
            if (cooldown2 > frames.length)
            {
               cooldown2 = 0;
               finish();
            }
            if (cooldown2 < frames.length - 1)
            {
               frame = frames[cooldown2];
            }
            break;

         case 168:
            // Particles fall under +1 vy per frame and the end is governed by duration alone.
            for(int i = 0; i < particles.size(); i++)
            {
               Particle gt;
               (gt = (Particle)particles.get(i)).update();
               gt.vy++;
            }
            if (age >= duration)
               finish();
            break;

         case 175:
            {
               // Same follow-and-impact pattern as kind 40. The ground check adds only kinds 63
               // and 110, both directly below rather than spread.
               if (target != null)
               {
                  x = target.x;
                  y = target.y - target.height - 20;
                  if (age == 4)
                  {
                     GameScreen.spawn((short)38, 0, target.x, target.y - target.height / 2, side, owner);
                  }
               }
               if (age == 4 && !GameState.paused)
               {
                  int tile = GameState.map.tileAt(this.x, this.y + 85);
                  if (tile == 0 || tile == 2)
                  {
                     GameScreen.spawn((short)63, 0, this.x, this.y + 75, side, owner);
                     GameScreen.spawn((short)110, 0, this.x, this.y + 75, side, owner);
                  }
               }
               if (age > duration) finish();
               break;
            }

         default:
            // Any kind without a branch simply expires at duration.
            if (age >= duration)
               finish();
            break;
      }
   }
}
