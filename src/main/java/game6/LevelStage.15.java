/*
 * Runs step-timed combat sequences for one actor. They move a hero actor and a target actor and
 * spawn visual effects through GameScreen.spawnEffect. Each routine reads the inherited step
 * counter without changing it and acts at fixed step values or step windows. Once step reaches
 * stepLimit (or, for the skill and projectile routines, isAlive(0x03) is true), the attack, skill
 * and projectile routines play closing effects and call applyHits. Shared state is burstCount,
 * which drives a lift ramp on the target, and two ObjectLists: particles for the spark routine and
 * projectiles for timed objects that are advanced and culled on each call. Facing 0 flips the sign
 * of the horizontal offsets used for hero placement and effects.
 */
package game6;

/**
 * Extends Actor4 and uses, without declaring them, step, stepLimit, kind, facing, ownerId, hero,
 * the own position x/y, targetX/targetY, hitRange and the helpers applyHits, isAlive,
 * setTargetState, randomizeSpeed, toggleDirection, aimBullet and spawnPairBullets.
 */
public final class LevelStage extends Actor4
{
    /**
     * Bound passed to MathUtil.nextInt when an expired spark picks its type; one is added to the
     * draw before it selects the effect family.
     */
    private static final int THEA_PARTICLE_PARTS  = 0x03;

    /**
     * Flag passed to isAlive; when that call returns false, the routines play the hero-side
     * closing effects.
     */
    private static final int CALL_BY_ALIVE        = 0x01;
    /**
     * Flag passed to isAlive; when that call returns false, the routines play the target-side
     * closing effects.
     */
    private static final int CALL_BY_DEAD         = 0x02;

    private SpriteFrames[] sprites;

    /**
     * Actor the sequences act on: it is lifted, the hero is positioned against it, and it anchors
     * hit effects and spark spawns.
     */
    private Actor target;
    /**
     * Timed objects advanced once per stage call; animateSkillD reads its entries as Particle,
     * while the two projectile routines read them as Bullet.
     */
    private ObjectList projectiles;
    /**
     * Sparks owned by updateParticles; each one leaves the list only when its age reaches its
     * lifetime.
     */
    private ObjectList particles;

    private short[] frameIndices;

    private int frameCounter;

    private Bullet activeEnemy;
    
    /**
     * Per-sequence lift increment: seeded at a fixed step, added to target.lift on each step of
     * the ramp, then reset to 0 once the fixed-lift window begins.
     */
    private int burstCount;

    /**
     * Works in three phases: finishes when the sequence is over and every spark has expired, ages
     * each spark and turns expired ones into impact effects, then adds two new sparks around the
     * target while the sequence runs.
     */
    private void updateParticles() {
        int type;

        // applyHits waits until the step limit is reached and the last spark has burst, so hits
        // land after the visuals; the method does not return here, and the spawn guard below stops
        // new sparks.
        if(step >= stepLimit
        && particles.size() == 0) {
            applyHits();
        }

        for(int ix = 0;
                ix < particles.size();
                ix++) {
            Particle particle;

            particle = (Particle) particles.get(ix);
            particle.advance();

            // An expired spark becomes an effect at its last position and is removed in the same
            // pass.
            if(particle.age >= particle.lifetime) {
                // type is one plus a random draw bounded by THEA_PARTICLE_PARTS; kind 274
                // overrides it to 2, so that kind only produces the effect-71 family.
                type = MathUtil.nextInt(THEA_PARTICLE_PARTS) + 0x01;

                if(kind == 274) {
                    type = 0x02;
                }

                if(type == 0x02) {
                    GameScreen.spawnEffect(
                            (short) 71,
                            0x00,
                            particle.x,
                            particle.y,
                            facing,
                            ownerId);

                    // When nextInt(0x04) returns 0, a secondary effect 108 with variant 4 is added
                    // on top.
                    if(MathUtil.nextInt(0x04) == 0x00) {
                        GameScreen.spawnEffect(
                                (short) 108,
                                0x04,
                                particle.x,
                                particle.y,
                                facing,
                                ownerId);
                    }
                } else {
                    // Types other than 2 reuse the type as the variant of effect 38; the optional
                    // secondary effect is variant 3 for type 1 and variant 8 for any other type.
                    GameScreen.spawnEffect(
                            (short) 38,
                            type,
                            particle.x,
                            particle.y,
                            facing,
                            ownerId);

                    if(MathUtil.nextInt(0x04) == 0x00) {
                        if(type == 0x01) {
                            GameScreen.spawnEffect(
                                    (short) 108,
                                    0x03,
                                    particle.x,
                                    particle.y,
                                    facing,
                                    ownerId);
                        }
                        else {
                            GameScreen.spawnEffect(
                                    (short) 108,
                                    0x08,
                                    particle.x,
                                    particle.y,
                                    facing,
                                    ownerId);
                        }
                    }
                }

                // Removing shifts later entries down one index, so ix is stepped back to revisit
                // the same slot; e.g. removing index 2 of five moves the old index 3 into slot 2,
                // which the next iteration then reads.
                particles.remove(particle);
                ix--;
            }
        }

        // No new sparks are made once the step limit is reached or GameState3.stopped is set,
        // which lets the list drain so the applyHits check above can fire.
        if(step >= stepLimit
                || GameState3.stopped) {
            return;
        }

        // Two sparks are added per call, scattered with nextNonZero around the target's
        // mid-height; e.g. target.y 200 and height 40 centre them on y 180, without subtracting
        // target.lift as the effect positions elsewhere do.
        for(int ix = 0;
                ix < 0x02;
                ix++) {
            Particle particle;

            particle = new Particle();
            particle.x = target.x + MathUtil.nextNonZero(0x0F);
            particle.y = (target.y - (target.height / 0x02)) + MathUtil.nextNonZero(0x0A);
            particle.vx = MathUtil.nextNonZero(0x04);
            particle.vy = MathUtil.nextNonZero(0x05);
            particle.lifetime = MathUtil.nextInRange(0x0A, 0x0E);

            particles.add(particle);
        }
    }

    /**
     * Does nothing until step reaches stepLimit. From then on every call plays the finishing
     * burst: three effect-16 variant-1 sparks ahead of the hero, then a knock on the target, then
     * applyHits.
     */
    private void animateAttackA() {
        int lift;

        if(step >= stepLimit) {
            
            if(!isAlive(CALL_BY_ALIVE)) {
                // Offsets 20, 13 and 5 are negated for facing 0; the height is the hero's
                // mid-point raised by its lift and 10 more, e.g. hero.y 100, lift 0 and height 40
                // give y 70.
                lift = 0x14;

                if(facing == 0) {
                    lift = -lift;
                }

                GameScreen.spawnEffect(
                        (short) 16,
                        0x01,
                        hero.x + lift,
                        (hero.y - hero.lift) - (hero.height / 0x02) - 0x0A,
                        facing,
                        ownerId);

                lift = 0x0D;
                
                if(facing == 0) {
                    lift = -lift;
                }

                GameScreen.spawnEffect(
                        (short) 16,
                        0x01,
                        hero.x + lift,
                        (hero.y - hero.lift) - (hero.height / 0x02) - 0x0A,
                        facing,
                        ownerId);

                lift = 0x05;

                if(facing == 0) {
                    lift = -lift;
                }
                
                GameScreen.spawnEffect(
                        (short) 16,
                        0x01,
                        hero.x + lift,
                        (hero.y - hero.lift) - (hero.height / 0x02) - 0x0A,
                        facing,
                        ownerId);
            }

            // Target side: randomizeSpeed(3, 5, 10, false) runs before setTargetState(0x01), and
            // effect 10 is placed at the target's lifted mid-point.
            if(!isAlive(CALL_BY_DEAD)) {
                randomizeSpeed(0x03, 0x05, 0x0A, false);

                setTargetState(0x01, target);

                GameScreen.spawnEffect(
                        (short) 10,
                        0x00,
                        target.x,
                        target.y - target.lift - (target.height / 0x02),
                        facing,
                        ownerId);
            }
            
            applyHits();
        }
    }

    /**
     * Same finish as animateAttackA, but with effect-16 variant 0 and no randomizeSpeed call. The
     * spark line slopes: offsets 20, 15, 10 facing one way and -20, -13, -5 for facing 0, each 3
     * pixels lower than the last (-10, -7, -4).
     */
    private void animateAttackB() {
        int lift;

        if(step >= stepLimit) {
            
            if(!isAlive(CALL_BY_ALIVE)) {
                lift = 0x14;

                if(facing == 0) {
                    lift = -lift;
                }
                
                GameScreen.spawnEffect(
                        (short) 16,
                        0x00,
                        hero.x + lift,
                        (hero.y - hero.lift) - (hero.height / 0x02) - 0x0A,
                        facing,
                        ownerId);

                lift = 0x0F;

                if(facing == 0) {
                    lift = -0x0D;
                }

                GameScreen.spawnEffect(
                        (short) 16,
                        0x00,
                        hero.x + lift,
                        ((hero.y - hero.lift) - (hero.height / 0x02)) - 0x07,
                        facing,
                        ownerId);
                
                lift = 0x0A;

                if(facing == 0) {
                    lift = -0x05;
                }

                GameScreen.spawnEffect(
                        (short) 16,
                        0x00,
                        hero.x + lift,
                        ((hero.y - hero.lift) - (hero.height / 0x02)) - 0x04,
                        facing,
                        ownerId);
            }

            if(!isAlive(CALL_BY_DEAD)) {
                setTargetState(0x01, target);
                
                GameScreen.spawnEffect(
                        (short) 10,
                        0x00,
                        target.x,
                        target.y - target.lift - (target.height / 0x02),
                        facing,
                        ownerId);
            }

            applyHits();
        }
    }

    /**
     * Multi-stage combo timed by step. The hero flashes in four windows, and the target is ramped
     * up and held at rising lifts while the hero is placed beside it three times with alternating
     * facing. At step 38 the actor's start and end points are swapped and the hero is sent dashing
     * along the new line.
     */
    private void animateSkillC() {
        int lift;
        int variant;
        int castOffset;
        int tx;
        int ty;

        // The early return means the stage logic below never runs on a finishing call.
        if(step >= stepLimit
        || isAlive(0x03)) {
            // Target finish: setTargetState(0x02) plus effect 19 at the target's lifted mid-point.
            if(!isAlive(CALL_BY_DEAD)) {
                setTargetState(0x02, target);
                
                GameScreen.spawnEffect(
                        (short) 19,
                        0x00,
                        target.x,
                        target.y - target.lift - (target.height / 0x02),
                        facing,
                        ownerId);
            }

            // Hero finish: effect 26 appears 30 pixels to the facing side. Kind 184 uses variant 2
            // and kind 216 variant 3, both shifted 10 lower, so the effect sits at hero.y + 5
            // instead of hero.y - 5.
            if(!isAlive(CALL_BY_ALIVE)) {
                lift = 0x1E;
                castOffset = 0x00;

                if(facing == 0) {
                    lift = -0x1E;
                }

                variant = 0x00;

                if(kind == 184) {
                    variant = 0x02;
                    castOffset = 10;
                }
                else if(kind == 216) {
                    variant = 0x03;
                    castOffset = 10;
                }

                GameScreen.spawnEffect(
                        (short) 26,
                        variant,
                        hero.x + lift,
                        hero.y - 0x05 + castOffset,
                        facing,
                        ownerId);

                // Zeroing velocity and pointing the hero's target at its own position stops any
                // dash from step 38; clearing flashing ends the blink the stages may have left on.
                hero.velX = 0;
                hero.velY = 0;
                hero.targetX = hero.x;
                hero.targetY = hero.y;
                hero.flashing = false;
            }
            
            applyHits();
            return;
        }

        // Flashing is on for steps 13-19, 23-25, 29-31 and 35-37 and off otherwise; && binds
        // tighter than ||, so each pair forms one window.
        if(step > 0x0C
        && step < 0x14
        || step > 0x16
        && step < 0x1A
        || step > 0x1C
        && step < 0x20
        || step > 0x22
        && step < 0x26) {
            
            hero.flashing = true;
        }
        else {
            hero.flashing = false;
        }

        // Step 17 drops the hero to the target's y and seeds the ramp.
        if(step == 0x11) {
            hero.y = target.y;
            burstCount = 0x08;
        }

        // Steps 17-19 add 8, 4, then 2 to target.lift through integer halving, e.g. a lift of 0
        // becomes 8, 12, then 14.
        if(step < 0x14
        && step >= 0x11) {
            target.lift += burstCount;
            burstCount /= 0x02;
        }

        // Steps 20-25 overwrite the ramp with fixed lifts of 20 for the target and 15 for the
        // hero.
        if(step >= 0x14
        && step < 0x1A) {
            burstCount = 0;
            target.lift = 0x14;
            hero.lift = 0x0F;
        }

        // First placement: the hero goes 20 pixels behind the actor's own x (sign flipped for
        // facing 0) and half a target height below y, then the target is hit with effect 10.
        if(step == 0x14) {
            randomizeSpeed(0x05, 0x05, 0x0A, true);

            lift = 0x14;

            if(facing == 0) {
                lift = -lift;
            }

            hero.x = (x - lift);
            hero.y = y + (target.height / 0x02);

            setTargetState(0x00, target);

            GameScreen.spawnEffect(
                    (short) 10,
                    0x00,
                    target.x,
                    target.y - target.lift - (target.height / 0x02),
                    facing,
                    ownerId);

            // For kinds 184 and 216 the spark uses the negated variant and lift is reset to 10, so
            // the effect sits 10 pixels from the hero rather than the 20 used for placement; kind
            // 216 also gets effect 136 at that point.
            variant = 0x01;
            
            if(kind == 184
            || kind == 216) {
                variant = -0x01;
                lift = 10;
                
                if(facing == 0) {
                    lift = -lift;
                }
            }

            GameScreen.spawnEffect(
                    (short) 16,
                    variant,
                    hero.x + lift,
                    (hero.y - hero.lift) - (hero.height / 0x02) - 10 + 0x05,
                    facing,
                    ownerId);

            if(kind == 216) {
                GameScreen.spawnEffect(
                        (short) 136,
                        0x00,
                        hero.x + lift,
                        (hero.y - hero.lift) - (hero.height / 0x02) - 10 + 0x05,
                        facing,
                        ownerId);
            }
        }

        // Steps 26-31 raise the fixed lifts to 30 and 25.
        if(step >= 0x1A
        && step < 0x20) {
            target.lift = 0x1E;
            hero.lift = 0x19;
        }

        // The second placement turns the actor round with toggleDirection and copies the facing to
        // the hero before the 30-pixel offset is mirrored, so the hero lands on the other side.
        if(step == 0x1A) {
            randomizeSpeed(0x05, 0x05, 0x0A, true);
            
            toggleDirection();
            hero.facing = facing;
            
            lift = 0x1E;
            
            if(facing == 0) {
                lift = -lift;
            }

            hero.x = (x - lift);
            hero.y = y + (target.height / 0x02);

            setTargetState(0x00, target);

            GameScreen.spawnEffect(
                    (short) 10,
                    0x00,
                    target.x,
                    target.y - target.lift - (target.height / 0x02),
                    facing,
                    ownerId);

            // Variant 2 here, or -2 with a 15-pixel spark offset for kinds 184 and 216.
            variant = 0x02;

            if(kind == 184
            || kind == 216) {
                variant = -0x02;
                lift = 0x0F;
                
                if(facing == 0) {
                    lift = -lift;
                }
            }

            GameScreen.spawnEffect(
                    (short) 16,
                    variant,
                    hero.x + lift,
                    hero.y - hero.lift - (hero.height / 0x02) + 0x05,
                    facing,
                    ownerId);
        }

        // The third placement flips facing back, uses a 20-pixel offset and lifts of 40 and 35;
        // step 32 is past the 26-31 window, so these lifts are not overwritten this call.
        if(step == 0x20) {
            toggleDirection();
            hero.facing = facing;

            lift = 0x14;
            
            if(facing == 0) {
                lift = -lift;
            }
            
            hero.x = (x - lift);
            hero.y = y + (target.height / 0x02);

            setTargetState(0x00, target);
            
            target.lift = 0x28;
            hero.lift = 0x23;

            GameScreen.spawnEffect(
                    (short) 19,
                    0x00,
                    target.x,
                    (target.y - target.lift) - (target.height / 0x02),
                    facing,
                    ownerId);

            variant = 0x01;

            if(kind == 184
            || kind == 216) {
                variant = -0x01;
                lift = 10;
                
                if(facing == 0) {
                    lift = -lift;
                }
            }

            GameScreen.spawnEffect(
                    (short) 16,
                    variant,
                    hero.x + lift,
                    (hero.y - hero.lift) - (hero.height / 0x02) - 10 + 0x05,
                    facing,
                    ownerId);
        }

        // Dash: facing flips again and the own position is swapped with targetX/targetY.
        if(step == 0x26) {
            Bullet bullet;

            toggleDirection();
            hero.facing = facing;

            bullet = new Bullet();

            lift = 0x14;
            
            if(facing == 0) {
                lift = -lift;
            }
            
            // Swap the start and end points
            tx = x;
            ty = y;

            x = targetX;
            y = targetY;

            targetX = tx;
            targetY = ty;

            // tx, ty is the vector from the hero's new spot to the swapped x, y. E.g. x 100, y 50,
            // targetX 300, targetY 60 and lift 20 swap to x 300, y 60, targetX 100, targetY 50,
            // putting the hero at (80, 50) with a vector of (220, 10).
            tx = (x - (targetX - lift));
            ty = (y - targetY);

            hero.x = (targetX - lift);
            hero.y = targetY;
            
            // Both lifts drop to 0, so the dash runs on the ground line.
            hero.lift = 0;
            target.lift = 0;

            // aimBullet fills the bullet's velocity and target from the vector; the hero copies
            // them with vertical velocity negated, and the bullet itself is not kept.
            aimBullet(tx, ty, bullet);

            hero.velX = bullet.velX;
            hero.velY = -bullet.velY;

            hero.targetX = bullet.targetX;
            hero.targetY = bullet.targetY;
        }

        // After the dash step, the hero stops once Actor.distanceBetween puts it within hitRange
        // of its target point, and it stays parked there on later calls.
        if(step > 0x26
        && Actor.distanceBetween(hero.x, hero.y, hero.targetX, hero.targetY) < hitRange) {
            hero.velX = 0;
            hero.velY = 0;

            hero.targetX = hero.x;
            hero.targetY = hero.y;
        }
    }

    /**
     * Compressed version of animateSkillC. Flashing and the step-17 ramp use the same steps, but
     * the three placements happen at steps 10, 16 and 22 with the dash at 28. Each placement fires
     * spawnPairBullets instead of a hero spark, and the projectiles list is aged on every stage
     * call.
     */
    private void animateSkillD() {
        int lift;
        int variant;
        int castOffset;
        int tx;
        int ty;

        if(step >= stepLimit
        || isAlive(0x03)) {
            if(!isAlive(CALL_BY_DEAD)) {
                setTargetState(0x02, target);

                GameScreen.spawnEffect(
                        (short) 19,
                        0x00,
                        target.x,
                        target.y - target.lift - (target.height / 0x02),
                        facing,
                        ownerId);
            }

            if(!isAlive(CALL_BY_ALIVE)) {
                lift = 0x1E;
                castOffset = 0x00;

                if(facing == 0) {
                    lift = -0x1E;
                }

                variant = 0x00;

                // Hero finish always uses effect 26 variant 4 at hero.y + 5, whatever the kind.
                GameScreen.spawnEffect(
                        (short) 26,
                        0x04,
                        hero.x + lift,
                        hero.y - 0x05 + 10,
                        facing,
                        ownerId);

                hero.velX = 0;
                hero.velY = 0;

                hero.targetX = hero.x;
                hero.targetY = hero.y;

                hero.flashing = false;
            }

            applyHits();
            return;
        }

        if(step > 0x0C
        && step < 0x14
        || step > 0x16
        && step < 0x1A
        || step > 0x1C
        && step < 0x20
        || step > 0x22
        && step < 0x26) {
            hero.flashing = true;
        }
        else {
            hero.flashing = false;
        }

        if(step == 0x11) {
            hero.y = target.y;
            burstCount = 0x08;
        }

        if(step < 0x14
        && step >= 0x11) {
            target.lift += burstCount;
            burstCount /= 0x02;
        }

        if(step >= 0x14
        && step < 0x1A) {
            burstCount = 0;
            target.lift = 0x14;
            hero.lift = 0x0F;
        }

        // First placement at step 10, 20 pixels behind the own position; spawnPairBullets is given
        // a first argument of 1, an x jittered by nextNonZero(5) and a y 20 above the actor.
        if(step == 0x0A) {
            randomizeSpeed(0x05, 0x05, 0x0A, true);

            lift = 0x14;

            if(facing == 0) {
                lift = -lift;
            }

            hero.x = (x - lift);
            hero.y = y + (target.height / 0x02);

            setTargetState(0x00, target);
            
            GameScreen.spawnEffect(
                    (short) 10,
                    0x00,
                    target.x,
                    target.y - target.lift - (target.height / 0x02),
                    facing,
                    ownerId);

            spawnPairBullets(0x01, x + MathUtil.nextNonZero(0x05), y - 0x14, 0x02);
        }

        // This block runs after the ramp and the 20-25 block, so for steps 16-21 the lifts end at
        // 30 and 25 whatever those set, including during the step 17-19 ramp.
        if(step >= 0x10
        && step < 0x16) {
            target.lift = 0x1E;
            hero.lift = 0x19;
        }

        // The second placement flips facing, uses 30 pixels and passes 0 as the first
        // spawnPairBullets argument, alternating with the 1 used at steps 10 and 22.
        if(step == 0x10) {
            randomizeSpeed(0x05, 0x05, 0x0A, true);
            
            toggleDirection();
            hero.facing = facing;
            
            lift = 0x1E;
            
            if(facing == 0) {
                lift = -lift;
            }

            hero.x = (x - lift);
            hero.y = y + (target.height / 0x02);

            setTargetState(0x00, target);

            GameScreen.spawnEffect(
                    (short) 10,
                    0x00,
                    target.x,
                    target.y - target.lift - (target.height / 0x02),
                    facing,
                    ownerId);

            spawnPairBullets(0x00, x + MathUtil.nextNonZero(0x05), y - 0x14, 0x02);
        }

        // Third placement: 20 pixels, lifts of 40 and 35 and effect 19; step 22 lies in the 20-25
        // block above, which this overrides in the same call.
        if(step == 0x16) {
            toggleDirection();
            hero.facing = facing;

            lift = 0x14;

            if(facing == 0) {
                lift = -lift;
            }

            hero.x = (x - lift);
            hero.y = y + (target.height / 0x02);

            setTargetState(0x00, target);

            target.lift = 0x28;
            hero.lift = 0x23;

            GameScreen.spawnEffect(
                    (short) 19,
                    0x00,
                    target.x,
                    (target.y - target.lift) - (target.height / 0x02),
                    facing,
                    ownerId);

            spawnPairBullets(0x01, x + MathUtil.nextNonZero(0x05), y - 0x14, 0x02);
        }

        // Same swap and dash as step 38 of animateSkillC.
        if(step == 0x1C) {
            Bullet bullet;

            toggleDirection();
            hero.facing = facing;
            
            bullet = new Bullet();
            
            lift = 0x14;
            
            if(facing == 0) {
                lift = -lift;
            }
            
            // Swap the start and end points
            tx = x;
            ty = y;

            x = targetX;
            y = targetY;

            targetX = tx;
            targetY = ty;
            
            tx = (x - (targetX - lift));
            ty = (y - targetY);

            hero.x = (targetX - lift);
            hero.y = targetY;

            hero.lift = 0;
            target.lift = 0;

            aimBullet(tx, ty, bullet);

            hero.velX = bullet.velX;
            hero.velY = -bullet.velY;

            hero.targetX = bullet.targetX;
            hero.targetY = bullet.targetY;
        }

        if(step > 0x1C
        && Actor.distanceBetween(hero.x, hero.y, hero.targetX, hero.targetY) < hitRange) {
            hero.velX = 0;
            hero.velY = 0;

            hero.targetX = hero.x;
            hero.targetY = hero.y;
        }

        // Entries are read as Particle, aged, and removed once age reaches lifetime, with the same
        // index step-back as updateParticles; unlike there, expiry spawns no effect.
        for(int ix = 0;
                ix < projectiles.size();
                ix++) {
            Particle particle;

            particle = (Particle) projectiles.get(ix);
            particle.advance();

            if(particle.age >= particle.lifetime) {
                projectiles.remove(particle);
                ix--;
            }
        }
    }

    /**
     * Shorter combo without a dash. Flashing covers windows 3-9, 13-15 and 19-21, the ramp runs at
     * steps 7-9, and placements happen at steps 10, 16 and 22, each spawning effect 16 at the
     * hero.
     */
    private void animateSkillE() {
        int lift;
        int type;

        if(step >= stepLimit
        || isAlive(0x03)) {
            // Hero finish: effect 26 (variant 2 for kind 184, else 0) at hero.y - 5 plus effect
            // 108 variant 3 thirty pixels higher, then the hero is halted as in the other skills.
            if(!isAlive(CALL_BY_ALIVE)) {
                lift = 0x1E;

                if(facing == 0) {
                    lift = -0x1E;
                }

                type = 0x00;

                if(kind == 184) {
                    type = 0x02;
                }

                GameScreen.spawnEffect(
                        (short) 26,
                        type,
                        hero.x + lift,
                        hero.y - 0x05,
                        facing,
                        ownerId);

                GameScreen.spawnEffect(
                        (short) 108,
                        0x03,
                        hero.x + lift,
                        hero.y - 0x23,
                        facing,
                        ownerId);

                hero.velX = 0;
                hero.velY = 0;

                hero.targetX = hero.x;
                hero.targetY = hero.y;

                hero.flashing = false;
            }
            
            applyHits();
            return;
        }

        if(step > 0x02
        && step < 0x0A
        || step > 0x0C
        && step < 0x10
        || step > 0x12
        && step < 0x16) {
            hero.flashing = true;
        }
        else {
            hero.flashing = false;
        }

        // Step 7 snaps the hero to the target's y and seeds 8; steps 7-9 then add 8, 4 and 2, and
        // steps 10-15 hold lifts of 20 and 15.
        if(step == 0x07) {
            hero.y = target.y;
            burstCount = 0x08;
        }

        if(step < 0x0A
        && step >= 0x07) {
            target.lift += burstCount;
            burstCount /= 0x02;
        }

        if(step >= 0x0A
        && step < 0x10) {
            burstCount = 0;
            target.lift = 0x14;
            hero.lift = 0x0F;
        }

        if(step == 0x0A) {
            randomizeSpeed(0x05, 0x05, 0x0A, true);

            lift = 0x14;

            if(facing == 0) {
                lift = -lift;
            }

            hero.x = (x - lift);
            hero.y = y + (target.height / 0x02);

            setTargetState(0x00, target);

            GameScreen.spawnEffect(
                    (short) 10,
                    0x00,
                    target.x,
                    target.y - target.lift - (target.height / 0x02),
                    facing,
                    ownerId);

            GameScreen.spawnEffect(
                    (short) 16,
                    0x01,
                    hero.x + lift,
                    (hero.y - hero.lift) - (hero.height / 0x02) - 0x0A + 0x05,
                    facing,
                    ownerId);
        }

        // Steps 16-21 hold 30 and 25; step 22 sets 40 and 35 below, and no later stage here
        // changes them.
        if(step >= 0x10
        && step < 0x16) {
            target.lift = 0x1E;
            hero.lift = 0x19;
        }

        if(step == 0x10) {
            randomizeSpeed(0x05, 0x05, 0x0A, true);
            
            toggleDirection();
            hero.facing = facing;
            
            lift = 0x1E;
            
            if(facing == 0) {
                lift = -lift;
            }

            hero.x = (x - lift);
            hero.y = y + (target.height / 0x02);

            setTargetState(0x00, target);

            GameScreen.spawnEffect(
                    (short) 10,
                    0x00,
                    target.x,
                    target.y - target.lift - (target.height / 0x02),
                    facing,
                    ownerId);

            GameScreen.spawnEffect(
                    (short) 16,
                    0x02,
                    hero.x + lift,
                    hero.y - hero.lift - (hero.height / 0x02) + 0x05,
                    facing,
                    ownerId);
        }

        if(step == 0x16) {
            toggleDirection();
            hero.facing = facing;

            lift = 0x14;

            if(facing == 0) {
                lift = -lift;
            }

            hero.x = (x - lift);
            hero.y = y + (target.height / 0x02);

            setTargetState(0x00, target);

            target.lift = 0x28;
            hero.lift = 0x23;

            GameScreen.spawnEffect(
                    (short) 19,
                    0x00,
                    target.x,
                    target.y - target.lift - (target.height / 0x02),
                    facing,
                    ownerId);

            GameScreen.spawnEffect(
                    (short) 16,
                    0x01,
                    hero.x + lift,
                    (hero.y - hero.lift) - (hero.height / 0x02) - 10 + 0x05,
                    facing,
                    ownerId);

            // At step 22 the target also gets the finish treatment early (setTargetState(0x02) and
            // a second effect 19) when isAlive(CALL_BY_DEAD) is false, replacing the
            // setTargetState(0x00) made above in the same call.
            if(!isAlive(CALL_BY_DEAD)) {
                setTargetState(0x02, target);

                GameScreen.spawnEffect(
                        (short) 19,
                        0x00,
                        target.x,
                        target.y - target.lift - (target.height / 0x02),
                        facing,
                        ownerId);
            }
        }

        // The halting check starts at step 24; this method never aims a dash itself, so it acts on
        // whatever target point the hero already holds.
        if(step > 0x17
        && Actor.distanceBetween(hero.x, hero.y, hero.targetX, hero.targetY) < hitRange) {
            hero.velX = 0;
            hero.velY = 0;

            hero.targetX = hero.x;
            hero.targetY = hero.y;
        }
    }
    

    /**
     * Longer sequence in which the actor fires one bullet at step 22 toward the target, and
     * bullets freeze on the target after their delay. The target is raised by a shrinking ramp at
     * steps 21-26 and then held at lift 45 with the hero at its y and lift 40. Paired hit and
     * spark effects play at steps 5, 10, 22, 37, 42 and 47.
     */
    private void animateProjectiles() {
        int lift;
        int tx;

        if(step >= stepLimit
        || isAlive(0x03)) {
            // Hero finish only clears horizontal velocity and lift; vertical velocity and the
            // target point are left as they are.
            if(!isAlive(CALL_BY_ALIVE)) {
                hero.velX = 0;
                hero.lift = 0;
            }

            applyHits();
            return;
        }

        for(int ix = 0;
                ix < projectiles.size();
                ix++) {
            Bullet bullet;

            bullet = (Bullet) projectiles.get(ix);
            bullet.advance();

            // One tick after its delay a bullet stops and snaps onto the target's position; it is
            // removed once age passes delay + 10, e.g. delay 3 snaps at age 4 and goes at age 14.
            if(bullet.age == bullet.delay + 0x01) {
                bullet.velX = 0;
                bullet.velY = 0;

                bullet.x = target.x;
                bullet.y = target.y;
            }

            if(bullet.age > bullet.delay + 0x0A) {
                projectiles.remove(bullet);
                ix--;
            }
        }

        if(step <= stepLimit) {
            if(step == 0x15) {
                burstCount = 0x0C;
            }

            // Steps 21-26 add 12, 10, 8, 6, 4 and 2 to target.lift, 42 in all.
            if(step >= 0x15
            && step <= 0x1A) {
                target.lift += burstCount;
                burstCount -= 0x02;
            }

            // The else-if chain is ordered so that step > 26 wins and re-pins the pair on every
            // call, step 24 comes next, and steps 22-26 otherwise just reassert
            // setTargetState(-0x01).
            if(step > 0x1A) {
                burstCount = 0;

                setTargetState(-0x01, target);

                hero.y = target.y;

                hero.velX = 0;
                hero.lift = 0x28;
                target.lift = 0x2D;
            }
            else if(step == 0x18) {
                setTargetState(-0x01, target);
                
                // Step 24 gives the hero a quarter of the gap to a point 10 pixels short of the
                // target on the facing side, e.g. target.x 200, hero.x 150 and nonzero facing give
                // (190 - 150) / 4 = 10; integer division truncates toward zero.
                tx = target.x - 0x0A;

                if(facing == 0) {
                    tx = target.x + 0x0A;
                }

                tx -= hero.x;
                hero.velX = tx / 0x04;
            }
            else if(step >= 0x16) {
                setTargetState(-0x01, target);
            }
        }

        // Steps 5 and 37 play effect 10 on the target and a variant-1 spark 20 pixels out; only
        // step 5 also calls setTargetState(0x00).
        if(step == 0x05
        || step == 0x25) {
            randomizeSpeed(0x05, 0x05, 0x0A, true);

            if(step == 0x05) {
                setTargetState(0x00, target);
            }

            lift = 0x14;

            if(facing == 0) {
                lift = -lift;
            }

            GameScreen.spawnEffect(
                    (short) 10,
                    0x00,
                    target.x,
                    target.y - target.lift - (target.height / 0x02),
                    facing,
                    ownerId);

            GameScreen.spawnEffect(
                    (short) 16,
                    0x01,
                    hero.x + lift,
                    (hero.y - hero.lift) - (hero.height / 0x02) - 0x0A + 0x05,
                    facing,
                    ownerId);
        }

        // Steps 10 and 42 do the same at 30 pixels with variant 2, and again only the first of the
        // two sets state 0.
        if(step == 0x0A
        || step == 0x2A) {
            if(step == 0x0A) {
                setTargetState(0x00, target);
            }

            lift = 0x1E;

            if(facing == 0) {
                lift = -lift;
            }

            GameScreen.spawnEffect(
                    (short) 10,
                    0x00,
                    target.x,
                    target.y - target.lift - (target.height / 0x02),
                    facing,
                    ownerId);

            GameScreen.spawnEffect(
                    (short) 16,
                    0x02,
                    hero.x + lift,
                    hero.y - hero.lift - (hero.height / 0x02) + 0x05,
                    facing,
                    ownerId);
        }

        // Step 47 pairs effect 19 with a variant-1 spark and changes no state.
        if(step == 0x2F) {
            lift = 0x14;

            if(facing == 0) {
                lift = -lift;
            }

            GameScreen.spawnEffect(
                    (short) 19,
                    0x00,
                    target.x,
                    target.y - target.lift - (target.height / 0x02),
                    facing,
                    ownerId);

            GameScreen.spawnEffect(
                    (short) 16,
                    0x01,
                    hero.x + lift,
                    (hero.y - hero.lift) - (hero.height / 0x02) - 0x0A + 0x05,
                    facing,
                    ownerId);
        }

        // Step 12 uses the spawnEffect form with an extra int argument, here 0x012C, between the
        // position and the facing.
        if(step == 0x0C) {
            GameScreen.spawnEffect(
                    (short) 30,
                    0x00,
                    hero.x,
                    hero.y - (hero.height / 0x02),
                    0x012C,
                    facing,
                    ownerId);
        }
        
        // The firing step: the chain above has already called setTargetState(-0x01) this call, and
        // the call here leaves the state at 0.
        if(step == 0x16) {
            Bullet bullet;

            randomizeSpeed(0x05, 0x05, 0x0A, true);
            
            lift = 0x14;
            
            if(facing == 0) {
                lift = -lift;
            }

            setTargetState(0x00, target);

            GameScreen.spawnEffect(
                    (short) 19,
                    0x00,
                    target.x,
                    target.y - target.lift - (target.height / 0x02),
                    facing,
                    ownerId);

            // This spark is placed from targetX rather than from the hero's x.
            GameScreen.spawnEffect(
                    (short) 16,
                    0x01,
                    targetX + lift,
                    hero.y - hero.lift - (hero.height / 0x02) - 0x0A + 0x05,
                    facing,
                    ownerId);

            // aimBullet is given the vector from targetX/targetY to the target, and its returned
            // bullet is queued; it is first advanced on the next call, since the loop above has
            // already run.
            bullet = aimBullet(target.x - targetX, target.y - targetY, new Bullet());

            projectiles.add(bullet);
        }
    }

    /**
     * Front-loaded counterpart of animateProjectiles: the bullet is fired at step 1, the ramp runs
     * at steps 1-6 and the pinned pose from step 7 to 14, and hit effects play at steps 8 and 12.
     * Bullet lifetime and the spark choice depend on kind.
     */
    private void animateProjectileBurst() {
        int lift;
        int variant;
        int tx;

        if(step >= stepLimit
        || isAlive(0x03)) {
            if(!isAlive(CALL_BY_ALIVE)) {
                hero.velX = 0;
                hero.lift = 0;
            }

            applyHits();
            return;
        }

        for(int ix = 0;
                ix < projectiles.size();
                ix++) {
            Bullet bullet;

            bullet = (Bullet) projectiles.get(ix);
            bullet.advance();

            // Kinds 183 and 215 keep an upward velY of -4 after snapping and last until age passes
            // delay + 7; other kinds stop dead and are removed after delay + 5.
            if(bullet.age == bullet.delay + 0x01) {
                bullet.velX = 0;
                bullet.velY = 0;

                if(kind == 183
                || kind == 215) {
                    bullet.velY = -0x04;
                }

                bullet.x = target.x;
                bullet.y = target.y;
            }

            if(kind != 183
            && kind != 215) {
                if(bullet.age > bullet.delay + 5) {
                    projectiles.remove(bullet);
                    ix--;
                }
            }
            else if(bullet.age > bullet.delay + 0x07) {
                projectiles.remove(bullet);
                ix--;
            }
        }

        // Steps 1-6 add 12 down to 2 (42 in total), steps 7-14 pin the pair as in
        // animateProjectiles, and step 4 sets the hero's approach velocity.
        if(step <= 0x0E) {
            if(step == 0x01) {
                burstCount = 0x0C;
            }

            if(step >= 0x01
            && step <= 0x06) {
                target.lift += burstCount;
                burstCount -= 0x02;
            }

            if(step > 0x06) {
                burstCount = 0;

                setTargetState(-0x01, target);

                hero.y = target.y;

                hero.velX = 0;
                hero.lift = 0x28;
                target.lift = 0x2D;
            }
            else if(step == 0x04) {
                setTargetState(-0x01, target);
                
                tx = target.x - 0x0A;

                if(facing == 0) {
                    tx = target.x + 0x0A;
                }

                tx -= hero.x;
                hero.velX = tx / 0x04;
            }
            else if(step >= 0x02) {
                setTargetState(-0x01, target);
            }
        }

        // Steps 8 and 12 fall in the pinned range, so the setTargetState(-0x01) from above is
        // replaced by 0x01 here.
        if(step == 0x08
        || step == 0x0C) {
            randomizeSpeed(0x05, 0x05, 0x0A, true);

            setTargetState(0x01, target);

            lift = 0x14;

            if(facing == 0) {
                lift = -lift;
            }

            // Variant -1 for kind 183; kind 215 swaps the effect-16 spark for effect 135 at the
            // hero's lifted mid-point, with no extra rise.
            variant = 0x01;

            if(kind == 183) {
                variant = -0x01;
            }

            GameScreen.spawnEffect(
                    (short) 10,
                    0x00,
                    target.x,
                    target.y - target.lift - (target.height / 0x02),
                    facing,
                    ownerId);

            // Effect 108 variant 2 plays for every kind.
            GameScreen.spawnEffect(
                    (short) 108,
                    0x02,
                    hero.x + lift,
                    (hero.y - hero.lift) - (hero.height / 0x02) - 0x0A + 0x05,
                    facing,
                    ownerId);

            if(kind == 215) {
                GameScreen.spawnEffect(
                        (short) 135,
                        0x00,
                        hero.x + lift,
                        (hero.y - hero.lift) - (hero.height / 0x02) - 0x05 + 0x05,
                        facing,
                        ownerId);
            }
            else {
                GameScreen.spawnEffect(
                        (short) 16,
                        variant,
                        hero.x + lift,
                        (hero.y - hero.lift) - (hero.height / 0x02) - 0x0A + 0x05,
                        facing,
                        ownerId);
            }
        }

        // Fired after the ageing loop, so the bullet's first advance comes on the next call.
        if(step == 0x01) {
            Bullet bullet;

            bullet = aimBullet(target.x - targetX, target.y - targetY, new Bullet());

            projectiles.add(bullet);
        }
    }

}
