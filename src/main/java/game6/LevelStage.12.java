/*
 * Drives one skill animation on the caster's behalf: the init methods set sprites, duration,
 * speed, starting position and aim for a given attack style, and the update methods advance it
 * using the shared tick counter. Each update method spawns World effects at fixed ticks, moves its
 * own projectiles or particles, and may change the caster's position, visibility, lock or move
 * state. An update method calls finish() once tick reaches duration; the shot-based ones also wait
 * until the projectiles list is empty. The caster, target and projectiles list are shared by every
 * update method, and the target is only read where isMissing allows it.
 */
package game6;

public final class LevelStage extends Actor4 {
    private int spreadSide;
    /**
     * Index of the next entry in hitList that updateTargetsHit will handle; it only ever grows,
     * one entry per third tick.
     */
    private int hitIndex;
    /**
     * Caster position captured by initGrab before the grab moves anything.
     */
    private int casterStartX;
    private int casterStartY;
    /**
     * Three {x, y} pairs filled by initMultiPartAttack.
     */
    private int[][] partOffsets;
    private SpriteFrames[] extraSprites;
    private Actor target;
    /**
     * Holds Particle objects for updateTargetsHit and Projectile objects for the other update
     * methods; each loop casts every element to one of these, so the two kinds must never share a
     * list.
     */
    private ObjectList projectiles;
    /**
     * Particles for the trail of skills 222 and 312, aged and pruned in updateTargetsHit's sibling
     * updateTrailShot.
     */
    private ObjectList trail;
    private short[] frameSequence;
    /**
     * Reference point set by initDash and initGrab.
     */
    private int anchorX;
    private int anchorY;
    private int stepCount;
    private Projectile currentProjectile;

    private void initMultiPartAttack() {
        bodySprite = new SpriteFrames(5, 80, 50);
        fourthSprite = new SpriteFrames(41, 40, 40);
        secondSprite = new SpriteFrames(43, 84, 110);
        // x/y offsets of the three parts, relative to the caster
        partOffsets = new int[3][];
        partOffsets[0] = new int[2];
        partOffsets[1] = new int[2];
        partOffsets[2] = new int[2];
        partOffsets[0][0] = -40;
        partOffsets[0][1] = -35 + ((Actor) caster).bodyOffset;
        partOffsets[1][0] = 20;
        partOffsets[1][1] = -67;
        partOffsets[2][0] = 47;
        partOffsets[2][1] = -50 + ((Actor) caster).bodyOffset;
        duration = 30;
        speed = 10;
        // Starts at the caster's feet height, while the spawned effect is placed half the caster's
        // height above that.
        posY = caster.posY;
        World.spawnEffect((short) 30, 0, posX, posY - caster.height / 2, 1200, direction, layer);
    }

    private void initSlash() {
        bodySprite = new SpriteFrames(58, 40, 27);
        secondSprite = new SpriteFrames(57, 42, 50, 32, 38);
        thirdSprite = new SpriteFrames(61, 24, 30);
        // Only skill 232 gets the extra fourth sprite; other slash skills leave fourthSprite as it
        // was.
        if (skillId == 232) {
            fourthSprite = new SpriteFrames(85, 34, 34, 28, 28);
        }
        duration = 30;
        speed = 12;
    }

    private void initHeavySlash() {
        bodySprite = new SpriteFrames(64, 50, 45);
        secondSprite = new SpriteFrames(63, 71, 60, 50, 40);
        thirdSprite = new SpriteFrames(65, 59, 65);
        fourthSprite = new SpriteFrames(61, 24, 30);
        // Same rule as initSlash, but the extra sprite is stored as the fifth, because the fourth
        // slot already holds the 61 sprite.
        if (skillId == 234) {
            fifthSprite = new SpriteFrames(85, 34, 34, 28, 28);
        }
        duration = 30;
        speed = 26;
    }

    private void initSlashWithEffect() {
        bodySprite = new SpriteFrames(64, 50, 45);
        secondSprite = new SpriteFrames(63, 71, 60, 51, 43);
        thirdSprite = new SpriteFrames(86, 32, 79);
        fourthSprite = new SpriteFrames(61, 24, 30);
        World.spawnEffect((short) 30, 0, posX, posY, 100, direction, layer);
        duration = 20;
        speed = 26;
    }

    private void initChargeSlash() {
        bodySprite = new SpriteFrames(86, 32, 79);
        secondSprite = new SpriteFrames(87, 35, 35, 28, 28);
        World.spawnEffect((short) 30, 0, posX, posY, 100, direction, layer);
        // Frame 5 is used for every direction except 2, which uses frame 6.
        frameIndex = 5;
        if (direction == 2) {
            frameIndex = 6;
        }
        duration = 20;
        speed = 14;
    }

    private void initQuick() {
        duration = 6;
    }

    private void initSingleSprite() {
        bodySprite = new SpriteFrames(212, 33, 24);
        duration = 24;
    }

    private void initThrust() {
        bodySprite = new SpriteFrames(211, 35, 22);
        secondSprite = new SpriteFrames(32, 45, 45, 34, 34);
        thirdSprite = new SpriteFrames(160, 9, 14);
        duration = 20;
        speed = 16;
    }

    private void initThrustWithEffect() {
        bodySprite = new SpriteFrames(211, 35, 22);
        World.spawnEffect((short) 30, 0, posX, posY, 300, direction, layer);
        duration = 20;
        speed = 16;
    }

    private void initDash() {
        bodySprite = new SpriteFrames(20, 10, 10);
        // Direction 0 places the effect 25 pixels to the left with velocity -48; every other
        // direction mirrors this to the right. updateDash copies this velocity into the caster on
        // each tick.
        if (direction == 0) {
            posX -= 25;
            velocityX = -48;
        } else {
            posX += 25;
            velocityX = 48;
        }
        posY += 7;
        // Records the shifted start x after the offset is applied.
        anchorX = posX;
        duration = 20;
    }

    private void initStep() {
        bodySprite = new SpriteFrames(20, 10, 10);
        if (direction == 0) {
            posX -= 5;
        } else {
            posX += 5;
        }
        posY += 7;
        duration = 25;
        speed = 14;
    }

    private void initLeap() {
        bodySprite = new SpriteFrames(209, 32, 46);
        if (direction == 0) {
            posX -= 10;
        } else {
            posX += 10;
        }
        posY -= 5;
        // Unlike the other init methods, this one sets a move mode and an upward velocity with a
        // 4-tick duration.
        moveMode = 2;
        velocityY = -3;
        duration = 4;
    }

    private void initHomingShot() {
        // The aim starts at the caster's feet height and at the target's feet, not at its middle.
        targetSlot = -1;
        bodySprite = new SpriteFrames(208, 50, 57);
        secondSprite = new SpriteFrames(144, 37, 55);
        speed = 14;
        posY = caster.posY;
        targetY = target.posY;
        if (caster.animator != null) {
            // Switches the caster's animator into mode 1; updateTeleport sets it back to mode 0
            // when it ends.
            caster.animator.setMode((byte) 1);
        }
        aim(targetX - posX, targetY - posY, null);
    }

    private void initRandomShot() {
        bodySprite = new SpriteFrames(207, 14, 14);
        speed = 14;
        if (direction == 0) {
            posX -= 5;
        } else {
            posX += 5;
        }
        posY -= 20;
        // shift the aim point randomly to one side
        if (MathUtil.randomInt(2) == 0) {
            spreadSide = 0;
            targetX += 6;
        } else {
            spreadSide = 1;
            targetX -= 6;
        }
        // When the target is present the aim is its vertical middle; otherwise the current targetY
        // is kept. Either way the aim then drops 14 pixels.
        if (!isMissing(2)) {
            targetY = target.posY - target.height / 2;
        }
        targetY += 14;
        aim(targetX - posX, targetY - posY, null);
    }

    private void initAimedShot() {
        bodySprite = new SpriteFrames(205, 20, 20);
        secondSprite = new SpriteFrames(206, 20, 20);
        speed = 18;
        if (direction == 0) {
            posX -= 10;
        } else {
            posX += 10;
        }
        posY -= 10;
        // The offsets are applied first, so the angle and the frame chosen from it are measured
        // from the shifted spawn point.
        int dx = targetX - posX;
        int dy = targetY - posY;
        int angle = MathUtil.angle(dx, dy);
        aim(dx, dy, null);
        frameIndex = frameForAngle(angle);
    }

    private void initGrab() {
        // The facing comes from the caster's movement direction, not from the value given at
        // spawn.
        direction = (byte) caster.moveDirection;
        if (skillId != 185 && skillId != 217) {
            bodySprite = new SpriteFrames(165, 27, 50);
        } else {
            bodySprite = new SpriteFrames(280, 50, 74, 2);
        }
        secondSprite = new SpriteFrames(167, 78, 22);
        thirdSprite = new SpriteFrames(16, 55, 55);
        fourthSprite = new SpriteFrames(17, 55, 55);
        fifthSprite = new SpriteFrames(8, 40, 47, 40, 47);
        duration = 30;
        speed = 12;
        // Skill 283 overrides the body and third sprites after the defaults above are set; if this
        // block ran earlier, the defaults would overwrite it.
        if (skillId == 283) {
            bodySprite = new SpriteFrames(421, 50, 74, 2);
            thirdSprite = new SpriteFrames(409, 4);
        }
        int offsetX = -15;
        casterStartX = caster.posX;
        casterStartY = caster.posY;
        // Default anchor is 5 pixels left of the spawn and 22 above the caster's feet; direction 2
        // moves the anchor to 73 pixels left and the effect 15 pixels right instead of 15 left.
        anchorX = posX - 5;
        anchorY = caster.posY - 22;
        // Caster elevation is reset to zero as the grab begins.
        caster.elevation = 0;
        if (direction == 2) {
            offsetX = 15;
            anchorX = posX - 73;
        }
        posX += offsetX;
        posY -= 5;
    }

    private void initEndSprite() {
        duration = 24;
        speed = 12;
        bodySprite = new SpriteFrames(8, 40, 47, 40, 47);
    }

    private void updateTargetsHit() {
        // every third tick, send an effect from the caster to the next hit target
        if (target != null && tick % 3 == 0 && hitIndex < hitList.size()) {
            HitEntry entry = (HitEntry) hitList.get(hitIndex);
            hitIndex++;
            Actor hitActor;
            if (entry != null && (hitActor = Actor.find((int) entry.targetType, entry.targetId)) != null) {
                int effectDirection = 0;
                if (caster.posX < hitActor.posX) {
                    effectDirection = 2;
                }
                int offsetX = 12;
                if (direction == 0) {
                    offsetX = -12;
                }
                int variant = 0;
                if (skillId == 37) {
                    variant = 2;
                }
                // Because shift binds more loosely than division, (caster.height / 3 << 1) is
                // (height/3)*2; with height 60 and elevation 0 the effect starts at posY - 40 +
                // 10, which is 30 above the feet. It is offset 12 pixels ahead of the caster and
                // aimed by the hit actor's ids.
                World.spawnEffect((short) 13, variant, caster.posX + offsetX, caster.posY - caster.elevation - (caster.height / 3 << 1) + 10, hitActor.typeId, hitActor.uniqueId, (byte) effectDirection, layer);
            }
        }
        // Once the duration ends, the effect stays alive until every particle has aged out; before
        // then, skill 37 adds a particle on each even tick with a random spread around the current
        // position.
        if (tick >= duration) {
            if (projectiles.size() == 0) {
                finish();
            }
        } else if (skillId == 37 && tick % 2 == 0) {
            Particle particle = new Particle(posX + MathUtil.randomRange(15), posY + MathUtil.randomRange(20));
            projectiles.add(particle);
        }
        // Each particle lives three updates; i-- after a removal keeps the loop from skipping the
        // element that slides into slot i.
        for (int i = 0; i < projectiles.size(); i++) {
            Particle particle = (Particle) projectiles.get(i);
            particle.age++;
            if (particle.age >= 3) {
                projectiles.remove(particle);
                i--;
            }
        }
    }

    private void updateMeleeHit() {
        if (tick == 1) {
            int offsetX = 15;
            if (direction == 0) {
                offsetX = -15;
            }
            // At tick 1 an effect appears 15 pixels ahead of the caster at half its height.
            World.spawnEffect((short) 30, 0, posX + offsetX, posY - caster.height / 2, 300, direction, layer);
        }
        if (tick == 8 && caster != null) {
            int offsetX = 27;
            if (direction == 0) {
                offsetX = -27;
            }
            // Skill 47 uses variant 0 and skill 48 variant 1; other skills add nothing at tick 8.
            if (skillId == 47 || skillId == 48) {
                int variant = 0;
                if (skillId == 48) {
                    variant = 1;
                }
                if (!isMissing(2)) {
                    World.spawnEffect((short) 37, variant, posX + offsetX, posY - caster.height / 2, target.typeId, target.uniqueId, direction, layer);
                }
            }
        }
        if (tick >= duration) {
            // The caster's attack state is cleared before finish() so the caster can act again.
            caster.attackState = 0;
            finish();
        }
    }

    private void updateDash() {
        // While running, the caster is locked and pushed each tick with the velocity set in
        // initDash.
        if (!isMissing(1)) {
            caster.locked = true;
            caster.moveState = 2;
            caster.velocityX = velocityX;
        }
        if (tick >= duration) {
            // The caster is unlocked and its move state reset before the end effects are spawned.
            if (!isMissing(1)) {
                caster.locked = false;
                caster.moveState = 0;
            }
            // The dust effect sits 20 pixels behind the facing direction, and the second effect is
            // placed 25 below the target point.
            World.spawnEffect((short) 86, 0, posX + (direction == 0 ? 20 : -20), posY, direction, layer);
            World.spawnEffect((short) 9, 0, targetX, targetY + 25, direction, layer);
            finish();
        }
    }

    private void updateTeleport() {
        // The draw offset is -3 at tick 0 and 0 at tick 1.
        if (tick < 2) {
            drawOffset = -3 + tick * 3;
        }
        if (tick == 4) {
            // Only the local player's caster is moved and reported; other casters are left alone
            // here.
            if (!isMissing(1) && caster == World.player) {
                int fromX = posX;
                int toX = targetX;
                int fromY = posY;
                int toY = targetY + bodySprite.height / 2;
                if (caster == World.player) {
                    // If the caster is already within 30 pixels of the effect's start, it is
                    // snapped there first so the stepped move begins from a known point.
                    if (Actor.distance(caster.posX, caster.posY, fromX, fromY) <= 30) {
                        caster.posX = fromX;
                        caster.posY = fromY;
                    }
                    int span;
                    // Span is the larger of the x and y distances.
                    if ((span = MathUtil.abs(fromX - toX)) < MathUtil.abs(fromY - toY)) {
                        span = MathUtil.abs(fromY - toY);
                    }
                    // report the move in steps of at most 20 pixels
                    int steps;
                    // Example: from (100, 200) to (150, 170) the span is 50, giving 2 steps of
                    // (25, -15). A span under 20 still gives 1 step, which prevents division by
                    // zero.
                    if ((steps = span / 20) == 0) {
                        steps = 1;
                    }
                    int stepX = (toX - fromX) / steps;
                    int stepY = (toY - fromY) / steps;
                    for (int step = 0; step < steps; step++) {
                        caster.posX += stepX;
                        caster.posY += stepY;
                        GameService.getInstance().sendPosition((short) caster.posX, (short) caster.posY);
                    }
                    // Integer division can leave a remainder, so the caster is set exactly on the
                    // destination and it is sent once more.
                    caster.posX = toX;
                    caster.posY = toY;
                    GameService.getInstance().sendPosition((short) caster.posX, (short) caster.posY);
                } else {
                    caster.posX = toX;
                    caster.posY = toY;
                }
            }
            // The effect itself jumps to the target point on the same tick as the caster.
            drawOffset = 0;
            posX = targetX;
            posY = targetY;
        }
        if (tick > 5) {
            // From tick 6 the draw offset falls by 3 per tick: 0 at tick 6, -3 at tick 7, -6 at
            // tick 8.
            drawOffset = 3 - (tick - 5) * 3;
        }
        if (tick >= duration) {
            if (!isMissing(1)) {
                caster.locked = false;
                if (caster.animator != null) {
                    caster.animator.setMode((byte) 0);
                }
            }
            if (!isMissing(2)) {
                World.spawnEffect((short) 9, 0, target.posX, target.posY + 25, direction, layer);
            }
            World.spawnEffect((short) 86, 0, posX + (direction == 0 ? -10 : 10), posY - 25, direction, layer);
            finish();
        }
    }

    private void updateBurstFire() {
        // Shots are advanced before any new ones are added, so a shot made this tick first moves
        // on the next tick. Each expired shot leaves an effect where it stopped.
        for (int i = 0; i < projectiles.size(); i++) {
            Projectile shot = (Projectile) projectiles.get(i);
            shot.update();
            if (shot.age >= shot.lifetime) {
                projectiles.remove(shot);
                World.spawnEffect((short) 1, 0, shot.x, shot.y, direction, layer);
                i--;
            }
        }
        // Three shots at ticks 10, 13 and 15, each re-aimed at the target's middle with a random
        // vertical jitter from randomRange(8).
        if (tick == 10 || tick == 13 || tick == 15) {
            if (!isMissing(2)) {
                targetX = target.posX;
                targetY = target.posY - target.height / 2 + MathUtil.randomRange(8);
            }
            faceTarget();
            if (!isMissing(1)) {
                // The caster is turned to match the direction that faceTarget() just chose.
                caster.facing = direction;
            }
            int dx = targetX - posX;
            int dy = targetY - posY;
            int angle = MathUtil.angle(dx, dy);
            Projectile shot = aim(dx, dy, new Projectile());
            // The shot's variant is the sprite frame picked from its firing angle.
            shot.variant = frameForAngle(angle);
            projectiles.add(shot);
            World.spawnEffect((short) 3, 0, posX, posY, direction, layer);
            World.spawnEffect((short) 93, 2, posX, posY, direction, layer);
        }
        if (tick >= duration && projectiles.size() == 0) {
            finish();
        }
    }

    private void updateRapidFire() {
        for (int i = 0; i < projectiles.size(); i++) {
            Projectile shot = (Projectile) projectiles.get(i);
            shot.update();
            if (shot.age >= shot.lifetime) {
                World.spawnEffect((short) 81, 0, shot.x, shot.y, direction, layer);
                World.spawnEffect((short) 1, 0, shot.x, shot.y, direction, layer);
                projectiles.remove(shot);
                i--;
            }
        }
        // Four volleys at ticks 4, 9, 14 and 19. If the target is present, each volley resets the
        // muzzle point to 22 pixels ahead of the caster and 6 above its middle.
        if (tick == 4 || tick == 9 || tick == 14 || tick == 19) {
            if (!isMissing(3)) {
                targetX = target.posX;
                targetY = target.posY - target.height / 2 + MathUtil.randomRange(8);
                posY = caster.posY - caster.height / 2 - 6;
                if (direction == 0) {
                    posX = caster.posX - 22;
                } else {
                    posX = caster.posX + 22;
                }
            }
            World.spawnEffect((short) 3, 0, posX, posY, direction, layer);
            faceTarget();
            if (!isMissing(1)) {
                caster.facing = direction;
            }
            // the second and fourth volleys fire two shots
            int shotCount = 1;
            if (tick == 9 || tick == 19) {
                shotCount = 2;
            }
            for (int shotIndex = 0; shotIndex < shotCount; shotIndex++) {
                // The second shot of a double volley starts 10 pixels higher. posY stays raised
                // afterwards unless the next volley resets it.
                if (shotIndex == 1) {
                    posY -= 10;
                }
                int dx = targetX - posX;
                int dy = targetY - posY;
                int angle = MathUtil.angle(dx, dy);
                Projectile shot = aim(dx, dy, new Projectile());
                shot.variant = frameForAngle(angle);
                projectiles.add(shot);
            }
        }
        if (tick >= duration && projectiles.size() == 0) {
            finish();
        }
    }

    private void updateSpreadShot() {
        if (tick == 10 && !isMissing(2)) {
            World.spawnEffect((short) 108, 1, target.posX, target.posY - target.height / 2, direction, layer);
        }
        for (int i = 0; i < projectiles.size(); i++) {
            Projectile shot = (Projectile) projectiles.get(i);
            shot.update();
            if (shot.age >= shot.lifetime) {
                projectiles.remove(shot);
                i--;
            }
        }
        // Volleys fire on ticks 6, 9, 12, 15 and 18, each with 6 to 9 shots.
        if (tick > 4 && tick % 3 == 0 && tick <= 19) {
            World.spawnEffect((short) 3, 0, posX, posY, direction, layer);
            int count = MathUtil.randomBetween(6, 9);
            // fan of shots, 13 degrees apart, centred on the firing direction
            for (int i = 0; i < count; i++) {
                Projectile shot = new Projectile();
                // Positions are kept in tenths of a pixel, so the pixel values are multiplied by
                // 10; speed is scaled the same way, signed by facing and given a small random
                // variation.
                shot.fixedX = posX * 10;
                shot.fixedY = posY * 10;
                shot.speed = speed * 10 * facingSign + MathUtil.randomRange(7);
                // With count 7 the start is -(91)/2 = -45, so the angles run -45, -32, ... 33.
                shot.angle = -(count * 13) / 2 + i * 13;
                shot.variant = 0;
                shot.lifetime = 16;
                shot.direction = direction;
                projectiles.add(shot);
            }
            shakeScreen(5, 5, 10, true);
        }
        if (tick >= duration && projectiles.size() == 0) {
            finish();
        }
    }

    private void updateDelayedHit() {
        if (tick == 3) {
            World.spawnEffect((short) 3, 0, posX, posY, direction, layer);
        }
        // The impact effects appear twice: two ticks before the end and on the final tick, each
        // time with fresh random offsets of up to 12 pixels around the target point.
        if (tick == duration - 2) {
            World.spawnEffect((short) 1, 0, targetX + MathUtil.randomRange(12), targetY + MathUtil.randomRange(12), direction, layer);
            World.spawnEffect((short) 93, 1, targetX + MathUtil.randomRange(12), targetY + MathUtil.randomRange(12), direction, layer);
        }
        if (tick >= duration) {
            World.spawnEffect((short) 1, 0, targetX + MathUtil.randomRange(12), targetY + MathUtil.randomRange(12), direction, layer);
            World.spawnEffect((short) 93, 1, targetX + MathUtil.randomRange(12), targetY + MathUtil.randomRange(12), direction, layer);
            finish();
        }
    }

    private void updateInstantHit() {
        if (tick == 1) {
            World.spawnEffect((short) 5, 0, posX, posY, direction, layer);
        }
        if (tick >= duration) {
            World.spawnEffect((short) 1, 0, targetX + MathUtil.randomRange(12), targetY + MathUtil.randomRange(12), direction, layer);
            // Skill 64 adds one extra effect, and skill 66 applies damage to the target before
            // adding its own effect; the other skills only show the shared impact effects.
            if (skillId == 64) {
                World.spawnEffect((short) 12, 1, targetX + MathUtil.randomRange(12), targetY + MathUtil.randomRange(12), direction, layer);
            } else if (skillId == 66) {
                damage(1, target);
                World.spawnEffect((short) 4, 2, targetX + MathUtil.randomRange(12), targetY + MathUtil.randomRange(12), direction, layer);
            }
            World.spawnEffect((short) 93, 2, targetX + MathUtil.randomRange(12), targetY + MathUtil.randomRange(12), direction, layer);
            finish();
        }
    }

    private void updateProjectileHit() {
        // Nothing runs on ticks 0 and 1. From tick 2 on, finish() is called as soon as the list is
        // empty, without regard to duration, so shots must be added before tick 2 or the effect
        // ends at once.
        if (tick > 1) {
            for (int i = 0; i < projectiles.size(); i++) {
                Projectile shot = (Projectile) projectiles.get(i);
                shot.update();
                if (shot.age >= shot.lifetime) {
                    // Damage is applied when each shot expires, so a skill with two shots calls
                    // damage twice.
                    damage(1, target);
                    int impactVariant = 0;
                    // Skill 9 adds effect 3, skill 53 uses effect 38 plus impact variant 1, skill
                    // 163 shakes the screen and uses effect 42 plus variant 1, and all others use
                    // variant 0.
                    if (skillId == 9) {
                        World.spawnEffect((short) 3, 0, targetX, targetY, direction, layer);
                    } else if (skillId == 53) {
                        World.spawnEffect((short) 38, 1, targetX, targetY, direction, layer);
                        impactVariant = 1;
                    } else if (skillId == 163) {
                        shakeScreen(5, 5, 10, true);
                        World.spawnEffect((short) 42, 0, targetX, targetY, direction, layer);
                        impactVariant = 1;
                    }
                    World.spawnEffect((short) 6, impactVariant, targetX, targetY, direction, layer);
                    World.spawnEffect((short) 93, 1, targetX, targetY, direction, layer);
                    projectiles.remove(shot);
                    i--;
                }
            }
            if (projectiles.size() == 0) {
                finish();
            }
        }
    }

    private void updateTrailShot() {
        if (tick == 12 || tick == 22) {
            // posY drops 5 before each shot, so the tick 22 shot starts 10 pixels lower than the
            // original point; only that second shot gets variant 1.
            posY += 5;
            Projectile shot = aim(targetX - posX, targetY - posY, new Projectile());
            if (tick == 22) {
                shot.variant = 1;
            }
            projectiles.add(shot);
        }
        if (skillId == 222 || skillId == 312) {
            for (int i = 0; i < trail.size(); i++) {
                Particle particle = (Particle) trail.get(i);
                particle.age++;
                // Each trail particle shows one sprite frame per two ticks; with 4 frames it is
                // removed once its age reaches 8.
                if (particle.age / 2 >= fourthSprite.frameCount) {
                    trail.removeAt(i);
                    i--;
                }
            }
        }
        if (tick > 1) {
            for (int i = 0; i < projectiles.size(); i++) {
                Projectile shot = (Projectile) projectiles.get(i);
                // The trail point is taken from the shot's fixed-point position before it moves,
                // and none is recorded in low-detail mode.
                if ((skillId == 222 || skillId == 312) && !Settings.lowDetail) {
                    Particle particle = new Particle(shot.fixedX, shot.fixedY);
                    trail.add(particle);
                }
                shot.update();
                // Here a shot expires only once age passes lifetime, one update later than in the
                // other shot methods.
                if (shot.age > shot.lifetime) {
                    damage(1, target);
                    // The impact variant is 2 for skill 190, 3 for skills 222 and 312, and 1 for
                    // all others.
                    int impactVariant = 1;
                    if (skillId == 190) {
                        impactVariant = 2;
                    } else if (skillId == 222 || skillId == 312) {
                        impactVariant = 3;
                    }
                    shakeScreen(5, 5, 10, true);
                    // The second, variant 1 shot gets the large burst: 8 for skills 190, 222 and
                    // 312 along with an extra effect, and 2 for all others. The first shot instead
                    // gets a skill-specific effect, but only outside low-detail mode.
                    if (shot.variant == 1) {
                        int burstVariant = 2;
                        if (skillId == 190 || skillId == 222 || skillId == 312) {
                            burstVariant = 8;
                            World.spawnEffect((short) 108, 3, targetX, targetY, direction, layer);
                        }
                        World.spawnEffect((short) 54, burstVariant, targetX, targetY, direction, layer);
                    } else if (!Settings.lowDetail) {
                        if (skillId == 222) {
                            World.spawnEffect((short) 139, 0, targetX, targetY, direction, layer);
                        }
                        if (skillId == 312) {
                            // Skill 312's effect is placed at the target's feet, not at the aim
                            // point.
                            World.spawnEffect((short) 139, 1, target.posX, target.posY, direction, layer);
                        }
                    }
                    World.spawnEffect((short) 42, 0, targetX, targetY, direction, layer);
                    World.spawnEffect((short) 6, impactVariant, targetX, targetY, direction, layer);
                    World.spawnEffect((short) 108, 8, targetX, targetY, direction, layer);
                    projectiles.remove(shot);
                    i--;
                }
            }
        }
        if (tick >= duration && projectiles.size() == 0) {
            finish();
        }
    }

    private void updateSingleShot() {
        // One shot at tick 10, aimed at the target's feet position.
        if (tick == 10 && !isMissing(2)) {
            Projectile shot = aim(target.posX - posX, target.posY - posY, new Projectile());
            projectiles.add(shot);
        }
        for (int i = 0; i < projectiles.size(); i++) {
            Projectile shot = (Projectile) projectiles.get(i);
            shot.update();
            if (shot.age >= shot.lifetime) {
                projectiles.remove(shot);
                i--;
            }
        }
        if (tick >= duration && projectiles.size() == 0) {
            // The hit effects are placed at the target's vertical middle once the shot is gone and
            // the duration has passed.
            if (!isMissing(2)) {
                World.spawnEffect((short) 8, 0, target.posX, target.posY - target.height / 2, direction, layer);
                World.spawnEffect((short) 93, 1, target.posX, target.posY - target.height / 2, direction, layer);
            }
            finish();
        }
    }

    private void updateHiddenShot() {
        // the caster is hidden from tick 2 to tick 16
        if (tick >= 2 && tick <= 16) {
            if (!isMissing(1)) {
                caster.visible = false;
            }
        } else {
            // Visibility is restored on every tick outside the 2–16 window, which includes the
            // final tick.
            caster.visible = true;
        }
        // The single shot is fired at tick 14, two ticks before the caster reappears.
        if (tick == 14 && !isMissing(2)) {
            Projectile shot = aim(target.posX - posX, target.posY - posY, new Projectile());
            projectiles.add(shot);
        }
        for (int i = 0; i < projectiles.size(); i++) {
            Projectile shot = (Projectile) projectiles.get(i);
            shot.update();
            if (shot.age >= shot.lifetime) {
                projectiles.remove(shot);
                i--;
            }
        }
        if (tick >= duration && projectiles.size() == 0) {
            if (!isMissing(2)) {
                World.spawnEffect((short) 41, 0, target.posX, target.posY - target.height / 2, direction, layer);
                World.spawnEffect((short) 8, 0, target.posX, target.posY - target.height / 2, direction, layer);
            }
            finish();
        }
    }

    private void updateArcShot() {
        // the caster is hidden from tick 2 to tick 16
        if (tick >= 2 && tick <= 16) {
            if (!isMissing(1)) {
                caster.visible = false;
            }
        } else {
            caster.visible = true;
        }
        // From tick 24 to 34, on any tick where randomInt(4) is nonzero, 1 to 3 small effects are
        // spread horizontally around the target at 10 pixels above its feet.
        if (tick >= 24 && tick <= 34 && !isMissing(2) && MathUtil.randomInt(4) != 0) {
            int count = MathUtil.randomBetween(1, 3);
            for (int i = 0; i < count; i++) {
                World.spawnEffect((short) 90, 1, MathUtil.randomOffset(0, 25) + target.posX, target.posY - 10, direction, layer);
            }
        }
        for (int i = 0; i < projectiles.size(); i++) {
            Projectile shot = (Projectile) projectiles.get(i);
            shot.update();
            if (shot.age >= shot.lifetime) {
                projectiles.remove(shot);
                i--;
            }
        }
        // The arc shots at ticks 10 and 16 are added after the update loop, so each first moves on
        // the next tick; the arc runs from the caster's middle height to 70 pixels above the
        // target's feet.
        if ((tick == 10 || tick == 16) && !isMissing(3)) {
            Projectile shot = aimArc(target.posX - posX, target.posY - 60 - posY, new Projectile(), posX, caster.posY - caster.height / 2, target.posX, target.posY - 70);
            shot.variant = 1;
            projectiles.add(shot);
        }
        if (tick >= duration && projectiles.size() == 0) {
            if (!isMissing(2)) {
                shakeScreen(5, 5, 10, true);
                World.spawnEffect((short) 41, 0, target.posX, target.posY - target.height / 2, direction, layer);
                World.spawnEffect((short) 8, 0, target.posX, target.posY - target.height / 2, direction, layer);
                World.spawnEffect((short) 108, 8, target.posX, target.posY - target.height / 2, direction, layer);
            }
            finish();
        }
    }
}
