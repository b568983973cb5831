/*
 * Drives short-lived visual effects, one private update routine per effect kind. Each routine is
 * called once per tick, spawns and ages entries in the particle list, moves the effect by its
 * velocity, and calls finish once tick has passed endTick and, in most routines, the list is
 * empty. The init routines and spawnDebris set sprites, velocities, endTick and the first
 * particles before updating starts. spawnLines fills the same list with Laser objects, and the
 * line updaters cast every entry to Laser, so one effect's list holds only one of the two kinds.
 * stop either finishes at once or, for type 22, only clears active so updateHoming can let its
 * trail fade first.
 */
package game4;

public final class ActorEffect extends Actor2 {
    /**
     * Picks a sub-style inside each routine; the shown code compares it with values from 0 to 12,
     * and initBurst-style sprite choice in updateBurst uses it as an offset.
     */
    private byte variant = 0;
    /**
     * Holds Particle2 entries for most routines but Laser entries for updateLines and
     * updateColorLines.
     */
    private ObjectList particles = new ObjectList();
    // Particles that landed on open ground and leave an impact effect when they expire.
    private ObjectList groundParticles = new ObjectList();
    /**
     * May be null in some routines, which check it first; initAttached and spawnDebris read its
     * fields without a check, so they need it set.
     */
    private Actor target;
    /**
     * Cleared only by stop for type 22; updateHoming then stops spawning and moving, and finishes
     * once its trail is gone.
     */
    private boolean active = true;
    private int[][] pattern;
    /**
     * Together with totalTime, lets the line updaters keep respawning bursts until Game.time -
     * startTime reaches totalTime.
     */
    private long startTime;
    private int totalTime;
    /**
     * Number of line pairs per burst; spawnLines adds two Lasers per pair, so 4 gives 8 lines.
     */
    private int lineCount = 0;
    /**
     * Indexed as [colorSet][k]; spawnLines reads index 2 directly, so each row it uses needs at
     * least three entries.
     */
    private static int[][] colorSets;
    private int[] lineColors;
    private int colorSet;
    /**
     * Passed to spawnLines as the shortest and longest line length.
     */
    private int minLength;
    private int maxLength;

    /**
     * Moves the wave and, at ticks 2, 4 and 6, snaps posX back to originX - step * 24, so it
     * restarts from the same column. From tick 7, velocityX grows by 2 * step per tick while it is
     * at most 20: with step 1 and velocity 18, it becomes 20 at tick 7 and 22 at tick 8, then
     * stops growing.
     */
    private void updateWave() {
        this.posX += velocityX;
        posY += super.velocityY;
        if (tick == 2 || tick == 4 || tick == 6) {
            this.posX = originX - step * 24;
        }
        if (tick >= 7 && velocityX <= 20) {
            velocityX += step << 1;
        }
        // Each existing particle runs its own update first; in mode 0 its frame is reset to 0 when
        // it reaches age 2.
        for (int i = 0; i < particles.size(); i++) {
            Particle2 particle = (Particle2) particles.get(i);
            particle.update();
            if (mode == 0 && particle.age == 2) {
                particle.frame = 0;
            }
            if (particle.age >= particle.lifetime) {
                particles.remove(particle);
                // remove shifts later entries down one slot, so the index steps back to read the
                // entry that moved into it.
                i--;
            }
        }
        // waveSizes needs an entry for every tick below endTick.
        if (tick < endTick) {
            if (mode == 1) {
                // Mode 1 spawns waveSizes[tick] + 1 particles in a vertical column.
                for (int i = 0; i <= waveSizes[tick]; i++) {
                    Particle2 particle = new Particle2();
                    particle.x = this.posX;
                    // Particles sit 20 apart, starting size * 10 above posY: for size 2 the
                    // offsets are -20, 0 and +20.
                    particle.y = posY - waveSizes[tick] * 10 + i * 20;
                    // The middle particles of a wave live longer than the outer ones.
                    if (waveSizes[tick] >= 2) {
                        // Lifetimes by size: size 2 gives 2, 4, 2. Size 3 gives 2, 4, 4, 2. Size 4
                        // or more gives 2, 4, 6, 4, 2 for the first five, and 2 for the rest.
                        // Sizes below 2 give 2.
                        if (waveSizes[tick] == 2) {
                            if (i == 1) {
                                particle.lifetime = 4;
                            } else {
                                particle.lifetime = 2;
                            }
                        } else if (waveSizes[tick] == 3) {
                            if (i != 1 && i != 2) {
                                particle.lifetime = 2;
                            } else {
                                particle.lifetime = 4;
                            }
                        } else if (i == 2) {
                            particle.lifetime = 6;
                        } else if (i == 1 || i == 3) {
                            particle.lifetime = 4;
                        } else {
                            particle.lifetime = 2;
                        }
                    } else {
                        particle.lifetime = 2;
                    }
                    particles.add(particle);
                }
            } else if (waveSizes[tick] == 2) {
                Particle2 particle = new Particle2();
                particle.x = this.posX;
                particle.y = posY;
                particle.frame = 1;
                particle.lifetime = 4;
                particles.add(particle);
            }
        }
        // The wave ends only once spawning has stopped and every particle has reached its
        // lifetime.
        if (tick >= endTick && particles.size() == 0) {
            finish();
        }
    }

    /**
     * Each spark lives three ticks. While tick is below endTick, only variants 2 and 3 add a new
     * one on even ticks, jittered by up to 15 horizontally and 20 vertically; other variants only
     * age what is there.
     */
    private void updateSparks() {
        for (int i = 0; i < particles.size(); i++) {
            Particle2 particle = (Particle2) particles.get(i);
            particle.age++;
            if (particle.age >= 3) {
                particles.remove(particle);
                i--;
            }
        }
        if (tick >= endTick) {
            if (particles.size() == 0) {
                finish();
                return;
            }
        } else if ((variant == 2 || variant == 3) && tick % 2 == 0) {
            Particle2 particle = new Particle2(this.posX + MathUtil.randomOffset(15), posY + MathUtil.randomOffset(20));
            particles.add(particle);
        }
    }

    /**
     * Aimed shot. On tick 1 it aims at the target and extends endTick by 2. From tick 1 until
     * endTick it moves each tick, and variant 1 drops a trail particle at each old position. At
     * endTick it hits the target and spawns impact effects at targetX/targetY.
     */
    private void update() {
        if (tick == endTick) {
            hit(1, target);
            if (variant == 1) {
                Effects.spawn((short) 25, 0, targetX, targetY, direction, layer);
            } else {
                Effects.spawn((short) 8, 0, targetX, targetY, direction, layer);
            }
            Effects.spawn((short) 93, 2, targetX, targetY, direction, layer);
        }
        if (tick >= endTick) {
            if (particles.size() == 0) {
                finish();
            }
        } else if (tick >= 1) {
            if (variant == 1) {
                Particle2 particle = new Particle2(this.posX, posY);
                particles.add(particle);
            }
            // On tick 1 this move still uses the velocity from before aiming, because the aim
            // block runs after it; the aimed velocity first applies on tick 2.
            this.posX += velocityX;
            posY += super.velocityY;
        }
        if (tick == 1) {
            if (target != null) {
                // Aims at the vertical middle of the target: y 200 and height 40 give 180. With no
                // target, the stored targetY is kept.
                targetY = target.y - target.height / 2;
            }
            int dx = targetX - this.posX;
            int dy = targetY - posY;
            speed = 14;
            aimAt(dx, dy, null);
            // The hit check above ran before this extension, so the new endTick is what is
            // compared on later ticks.
            endTick += 2;
        }
        for (int i = 0; i < particles.size(); i++) {
            Particle2 particle = (Particle2) particles.get(i);
            particle.age++;
            if (particle.age >= 4) {
                particles.remove(particle);
                i--;
            }
        }
    }

    /**
     * On even ticks before endTick, adds one particle up to 20 away in each axis; type 138 also
     * picks a frame from random(2). Particles vanish at age 6.
     */
    private void updateScatter() {
        if (tick < endTick && tick % 2 == 0) {
            Particle2 particle = new Particle2();
            particle.x = this.posX + MathUtil.randomOffset(20);
            particle.y = posY + MathUtil.randomOffset(20);
            if (type == 138) {
                particle.frame = MathUtil.random(2);
            }
            particles.add(particle);
        }
        // Uses a strict comparison, so this effect finishes at the earliest one tick after
        // endTick.
        if (tick > endTick && particles.size() == 0) {
            finish();
        }
        for (int i = 0; i < particles.size(); i++) {
            Particle2 particle = (Particle2) particles.get(i);
            particle.age++;
            if (particle.age >= 6) {
                particles.remove(particle);
                i--;
            }
        }
    }

    /**
     * Expanding rings of particles on an ellipse around the position. There are 8 particles at
     * tick 0 (45 degrees apart), 12 at tick 3 (30 apart), 24 at tick 6 (15 apart, skipped for
     * variant 12) and 32 at tick 10 (11 apart, variant 11 only). The radius factors grow with each
     * ring.
     */
    private void updateRings() {
        if (tick >= endTick) {
            // finish sets tick to -1, so none of the tick checks below match within this same
            // call.
            finish();
        }
        if (tick == 0) {
            int ringAngle = 0;
            for (int n = 0; n < 8; n++) {
                Particle2 particle = new Particle2(this.posX + MathUtil.sin(ringAngle) * 45 / 1000, this.posY + MathUtil.cos(ringAngle) * 35 / 1000);
                particles.add(particle);
                ringAngle += 45;
            }
        }
        // Counts across the whole ring, not just ground hits: the particle at n = 1 makes the
        // count 2 and gets a splash effect, then n = 3, 5 and so on.
        int splashCount = 0;
        if (tick == 3) {
            int ringAngle = 0;
            for (int n = 0; n < 12; n++) {
                Particle2 particle = new Particle2(this.posX + MathUtil.sin(ringAngle) * 75 / 1000, this.posY + MathUtil.cos(ringAngle) * 45 / 1000);
                particles.add(particle);
                int tile;
                // Variants 11 and 12 spawn effect 110 for every tick-3 particle that lands on tile
                // 0 or 2.
                if ((variant == 11 || variant == 12) && ((tile = Game.map.tileAt(particle.x, particle.y)) == 0 || tile == 2)) {
                    // A ground particle is also in particles, so it ages in both loops below until
                    // particles drops it, then once per tick here.
                    groundParticles.add(particle);
                    Effects.spawn((short) 110, 0, particle.x, particle.y, direction, layer);
                }
                ringAngle += 30;
            }
        }
        if (tick == 6 && variant != 12) {
            int ringAngle = 0;
            for (int n = 0; n < 24; n++) {
                splashCount++;
                Particle2 particle = new Particle2(this.posX + MathUtil.sin(ringAngle) * 85 / 1000, this.posY + MathUtil.cos(ringAngle) * 55 / 1000);
                particles.add(particle);
                int tile;
                if (variant == 1 && ((tile = Game.map.tileAt(particle.x, particle.y)) == 0 || tile == 2)) {
                    groundParticles.add(particle);
                    if (splashCount % 2 == 0) {
                        Effects.spawn((short) 110, 0, particle.x, particle.y, direction, layer);
                    }
                }
                ringAngle += 15;
            }
        }
        if (tick == 10 && variant == 11) {
            int ringAngle = 0;
            for (int n = 0; n < 32; n++) {
                splashCount++;
                Particle2 particle = new Particle2(this.posX + MathUtil.sin(ringAngle) * 115 / 1000, this.posY + MathUtil.cos(ringAngle) * 80 / 1000);
                particles.add(particle);
                int tile;
                if (variant == 11 && ((tile = Game.map.tileAt(particle.x, particle.y)) == 0 || tile == 2)) {
                    groundParticles.add(particle);
                    if (splashCount % 2 == 0) {
                        Effects.spawn((short) 110, 0, particle.x, particle.y, direction, layer);
                    }
                }
                ringAngle += 11;
            }
        }
        for (int i = 0; i < particles.size(); i++) {
            Particle2 particle = (Particle2) particles.get(i);
            particle.age++;
            if (particle.age >= 3) {
                particles.remove(particle);
                i--;
            }
        }
        // Among ground particles expiring in the same tick, only the first, third, fifth and so on
        // spawn effect 63.
        int burstCount = 0;
        for (int i = 0; i < groundParticles.size(); i++) {
            Particle2 particle = (Particle2) groundParticles.get(i);
            particle.age++;
            if (particle.age >= 8) {
                if (burstCount % 2 == 0) {
                    Effects.spawn((short) 63, 0, particle.x, particle.y, direction, layer);
                }
                burstCount++;
                groundParticles.remove(particle);
                i--;
            }
        }
    }

    /**
     * Shows lines in short bursts. Every Laser updates each tick, and when tick reaches endTick
     * the whole burst is removed. If totalTime has not yet passed since startTime, a new endTick
     * is drawn from 4 to 6, tick restarts at 0 and a fresh set of lineCount pairs is spawned.
     */
    private void updateLines() {
        for (int i = 0; i < particles.size(); i++) {
            Laser line = (Laser) particles.get(i);
            line.update();
            if (tick >= endTick) {
                particles.remove(line);
                i--;
            }
        }
        if (tick >= endTick) {
            if (Game.time - startTime >= totalTime) {
                particles.clear();
                finish();
                return;
            }
            endTick = MathUtil.randomRange(4, 6);
            tick = 0;
            // A colorVariants of 0 leaves each Laser's own color alone.
            spawnLines(speed, minLength, maxLength, 0, lineCount);
        }
    }

    /**
     * Same burst cycle as updateLines, but it passes 10 color variants, so every new line gets its
     * own color from random(10).
     */
    private void updateColorLines() {
        for (int i = 0; i < particles.size(); i++) {
            Laser line = (Laser) particles.get(i);
            line.update();
            if (tick >= endTick) {
                particles.remove(line);
                i--;
            }
        }
        if (tick >= endTick) {
            if (Game.time - startTime >= totalTime) {
                particles.clear();
                finish();
                return;
            }
            endTick = MathUtil.randomRange(4, 6);
            tick = 0;
            spawnLines(speed, minLength, maxLength, 10, lineCount);
        }
    }

    /**
     * Same timing and tick-1 aiming as update, but it always leaves a trail, always spawns effect
     * 25 on impact and does not spawn effect 93.
     */
    private void updateTrailCharge() {
        if (tick == endTick) {
            hit(1, target);
            Effects.spawn((short) 25, 0, targetX, targetY, direction, layer);
        }
        if (tick >= endTick) {
            if (particles.size() == 0) {
                finish();
            }
        } else if (tick >= 1) {
            Particle2 particle = new Particle2(this.posX, posY);
            particles.add(particle);
            this.posX += velocityX;
            posY += super.velocityY;
        }
        if (tick == 1) {
            if (target != null) {
                targetY = target.y - target.height / 2;
            }
            int dx = targetX - this.posX;
            int dy = targetY - posY;
            speed = 14;
            aimAt(dx, dy, null);
            endTick += 2;
        }
        for (int i = 0; i < particles.size(); i++) {
            Particle2 particle = (Particle2) particles.get(i);
            particle.age++;
            if (particle.age >= 4) {
                particles.remove(particle);
                i--;
            }
        }
    }

    /**
     * Flies in a straight line from tick 0, with no retargeting, until endTick. Variant 1 or above
     * leaves a trail. The hit and both impact effects happen only when a target is set; variant 5
     * uses effect variants 4 and 3 instead of 0. Effect 93 appears at the projectile's own
     * position, not at targetX/targetY.
     */
    private void updateProjectile() {
        if (tick == endTick && target != null) {
            hit(1, target);
            if (variant == 5) {
                Effects.spawn((short) 25, 4, targetX, targetY, direction, layer);
            } else {
                Effects.spawn((short) 25, 0, targetX, targetY, direction, layer);
            }
        }
        if (tick >= endTick) {
            if (tick == endTick && target != null) {
                int effectVariant = 0;
                if (variant == 5) {
                    effectVariant = 3;
                }
                Effects.spawn((short) 93, effectVariant, this.posX, posY, direction, layer);
            }
            if (particles.size() == 0) {
                finish();
            }
        } else {
            if (variant >= 1) {
                Particle2 particle = new Particle2(this.posX, posY);
                particles.add(particle);
            }
            this.posX += velocityX;
            posY += super.velocityY;
        }
        for (int i = 0; i < particles.size(); i++) {
            Particle2 particle = (Particle2) particles.get(i);
            particle.age++;
            if (particle.age >= 3) {
                particles.remove(particle);
                i--;
            }
        }
    }

    /**
     * Straight flight in which variant 2 leaves two trail particles, 16 above and 16 below the
     * path.
     */
    private void updateDoubleTrail() {
        if (tick == endTick) {
            hit(1, target);
            if (target != null) {
                // Here tick equals endTick, so the effect-19 variant is 0 only when endTick is
                // below 3: endTick 2 gives 0, and endTick 5 gives 1.
                Effects.spawn((short) 19, tick / 3 == 0 ? 0 : 1, target.x, target.y - target.height / 2, direction, layer);
                Effects.spawn((short) 93, 0, target.x, target.y - target.height / 2, direction, layer);
                if (variant == 2) {
                    Effects.spawn((short) 108, 6, target.x, target.y - target.height / 2, direction, layer);
                }
            }
        }
        if (tick >= endTick) {
            if (particles.size() == 0) {
                finish();
            }
        } else {
            if (variant == 2) {
                Particle2 upper = new Particle2(this.posX, posY - 16);
                particles.add(upper);
                Particle2 lower = new Particle2(this.posX, posY + 16);
                particles.add(lower);
            }
            this.posX += velocityX;
            posY += super.velocityY;
        }
        for (int i = 0; i < particles.size(); i++) {
            Particle2 particle = (Particle2) particles.get(i);
            particle.age++;
            if (particle.age >= 3) {
                particles.remove(particle);
                i--;
            }
        }
    }

    /**
     * Keeps the effect pinned to its target each tick, matching the placement used by
     * initAttached. Variant 0 stays at mid-height and variant 1 sits 8 above the head; other
     * variants keep their posY. It finishes at endTick even if the target is gone.
     */
    private void followTarget() {
        if (target != null) {
            posX = target.x;
            if (variant == 0) {
                posY = target.y - target.height / 2;
            } else if (variant == 1) {
                posY = target.y - target.height - 8;
            }
        }
        if (tick >= endTick) {
            finish();
        }
    }

    /**
     * Each particle moves by its own update, then dy grows by one per tick as gravity. The effect
     * ends at endTick whether or not particles remain.
     */
    private void updateFalling() {
        for (int i = 0; i < particles.size(); i++) {
            Particle2 particle = (Particle2) particles.get(i);
            particle.update();
            particle.dy++;
        }
        if (tick >= endTick) {
            finish();
        }
    }

    /**
     * Drops fall with gravity until landAge, then stop dead. Those on tile 0 or 2 stay until their
     * lifetime; the others are given age 100 so the removal check below drops them the same tick.
     * The effect ends at endTick even if drops remain.
     */
    private void updateDrops() {
        if (tick == 10) {
            hitFlag = -1;
        }
        for (int i = 0; i < particles.size(); i++) {
            Particle2 particle = (Particle2) particles.get(i);
            particle.update();
            if (particle.age < particle.landAge) {
                particle.dy++;
            } else if (particle.age == particle.landAge) {
                particle.dx = 0;
                particle.dy = 0;
                int tile;
                // Drops that land outside open ground vanish at once.
                if ((tile = Game.map.tileAt(particle.x, particle.y)) != 0 && tile != 2) {
                    particle.age = 100;
                }
            }
            if (particle.age >= 100 || particle.age >= particle.lifetime) {
                particles.remove(particle);
                i--;
            }
        }
        if (tick >= endTick) {
            finish();
        }
    }

    /**
     * Like updateDrops, but a drop that lands on open ground may switch to state 1, a splash that
     * starts at frame 0. This happens unless type is 115, only when random(2) returns 0, and only
     * for frames 2 or 3.
     */
    private void updateRain() {
        if (tick == 10) {
            hitFlag = -1;
        }
        for (int i = 0; i < particles.size(); i++) {
            Particle2 particle = (Particle2) particles.get(i);
            particle.update();
            if (particle.state == 1) {
                // Advances the splash over its last ticks: with lifetime 10, age 9 gives frame 1.
                // Any frame outside 0 to 2 is forced to 2.
                if (particle.age > particle.lifetime - 2) {
                    particle.frame = 2 - (particle.lifetime - particle.age);
                }
                if (particle.frame > 2 || particle.frame < 0) {
                    particle.frame = 2;
                }
            }
            if (particle.age < particle.landAge) {
                particle.dy++;
            } else if (particle.age == particle.landAge) {
                particle.dx = 0;
                particle.dy = 0;
                int tile;
                if ((tile = Game.map.tileAt(particle.x, particle.y)) != 0 && tile != 2) {
                    particle.age = 100;
                } else if (type != 115 && MathUtil.random(2) == 0 && (particle.frame == 2 || particle.frame == 3)) {
                    particle.state = 1;
                    particle.frame = 0;
                }
            }
            if (particle.age >= 100 || particle.age >= particle.lifetime) {
                particles.remove(particle);
                i--;
            }
        }
        // Tick 80 is a hard cap that ends the rain even while drops remain.
        if (tick >= endTick && particles.size() == 0 || tick >= 80) {
            finish();
        }
    }

    /**
     * Up to and including endTick, each tick adds three particles jittered by 4, with a random
     * starting age from random(3), so they expire at staggered times. Particles then sink 2 per
     * tick and vanish at age 4. Effect 1 is spawned at the target on endTick.
     */
    private void updateDust() {
        if (tick <= endTick) {
            for (int i = 0; i < 3; i++) {
                Particle2 particle = new Particle2(this.posX + MathUtil.randomOffset(4), posY + MathUtil.randomOffset(4));
                particle.age = MathUtil.random(3);
                particles.add(particle);
            }
            this.posX += velocityX;
            posY += super.velocityY;
        }
        if (tick == endTick) {
            Effects.spawn((short) 1, 0, targetX, targetY, direction, layer);
        }
        if (tick >= endTick && particles.size() == 0) {
            finish();
        }
        for (int i = 0; i < particles.size(); i++) {
            Particle2 particle = (Particle2) particles.get(i);
            particle.y += 2;
            particle.age++;
            if (particle.age >= 4) {
                particles.remove(particle);
                i--;
            }
        }
    }

    /**
     * Aging runs before the spawn, so the single particle added on tick 2 is not aged on that
     * tick. It lives 6 ticks, and its sprite strip is chosen by variant + 1.
     */
    private void updateBurst() {
        for (int i = 0; i < particles.size(); i++) {
            Particle2 particle = (Particle2) particles.get(i);
            particle.age++;
            if (particle.age >= particle.lifetime) {
                particles.remove(particle);
                i--;
            }
        }
        if (tick == 2) {
            Particle2 particle = new Particle2();
            particle.x = this.posX;
            particle.y = posY;
            particle.lifetime = 6;
            particle.sprite = new TileStrip(variant + 1, 55, 55);
            particles.add(particle);
        }
        if (tick >= endTick && particles.size() == 0) {
            finish();
        }
    }

    /**
     * Launches for ticks 0 to 5 with its starting velocity, halts at tick 5 and switches to homing
     * at tick 10, while leaving a sinking trail of three particles every even tick. While active,
     * nothing here calls finish. Once stop clears active, spawning and movement stop, and the
     * effect finishes and spawns effect 91 after the last trail particle has aged out at 6.
     */
    private void updateHoming() {
        if (active) {
            if (tick % 2 == 0) {
                for (int i = 0; i < 3; i++) {
                    Particle2 particle = new Particle2(this.posX + MathUtil.randomOffset(4), this.posY + MathUtil.randomOffset(4));
                    particle.age = MathUtil.random(3);
                    particles.add(particle);
                }
            }
            if (tick <= 5) {
                this.posX += velocityX;
                this.posY += super.velocityY;
            }
            if (tick == 5) {
                velocityX = 0;
                super.velocityY = 0;
            }
            // After a short launch the effect stops and starts chasing its target.
            if (tick == 10) {
                endTick = 60;
                speed = 10000;
                renderMode = 2;
                angle = 0;
                // Direction 0 starts the push at angle 180; direction 2 and any other value start
                // it at 0.
                switch (direction) {
                    case 0:
                        angle = 180;
                        break;
                    case 2:
                        angle = 0;
                        break;
                    default:
                        break;
                }
                force = 4096;
                velocityX = 0;
                super.velocityY = 0;
                rotation = 0;
                // force * sin(angle) >> 10 divides the product by 1024.
                forceX = force * MathUtil.sin(angle) >> 10;
                forceY = force * MathUtil.cos(angle) >> 10;
            }
            if (tick >= 10) {
                homeOn(target, 0);
            }
        } else if (particles.size() == 0) {
            finish();
            Effects.spawn((short) 91, 0, this.posX, this.posY, direction, layer);
        }
        for (int i = 0; i < particles.size(); i++) {
            Particle2 particle = (Particle2) particles.get(i);
            particle.y += 2;
            particle.age++;
            if (particle.age >= 6) {
                particles.remove(particle);
                i--;
            }
        }
    }

    /**
     * For type 22 only active is cleared, so updateHoming can fade its trail before finishing.
     * Every other type finishes immediately.
     */
    public final void stop() {
        if (type == 22) {
            active = false;
            return;
        }
        finish();
    }

    private void finish() {
        finished = true;
        // Setting tick to -1 makes every tick-equality check in the update routines fail, and it
        // is the state in which spawnLines clears the list first.
        tick = -1;
    }

    /**
     * Needs a non-null target. Variant 0 sits at the target's mid-height for 6 ticks, and variant
     * 1 sits 8 above its head for 8 ticks. Any other variant only copies the target's x and leaves
     * sprite and endTick as they were.
     */
    private void initAttached() {
        posX = target.x;
        if (variant == 0) {
            sprite = new TileStrip(55, 32, 30);
            endTick = 6;
            renderMode = 1;
            posY = target.y - target.height / 2;
            return;
        }
        if (variant == 1) {
            sprite = new TileStrip(56, 28, 15);
            endTick = 8;
            renderMode = 2;
            posY = target.y - target.height - 8;
        }
    }

    private void initLines() {
        backdropSprite = new TileStrip(50, 48, 48, 32, 32);
        renderMode = 2;
        sprite = new TileStrip(0, 14, 14);
        overlaySprite = new TileStrip(52, 5, 5);
        // spawnLines places every line relative to this recorded origin, so the origin must be set
        // before the first burst.
        originX = posX;
        originY = posY;
    }

    private void initThrown() {
        switch (variant) {
            case 0:
                sprite = new TileStrip(51, 9, 9);
                overlaySprite = new TileStrip(52, 5, 5);
                break;
            case 1:
                sprite = new TileStrip(53, 9, 9);
                overlaySprite = new TileStrip(54, 5, 5);
                break;
            default:
                break;
        }
        // The horizontal speed of 2 to 7 is negated for direction 0. The upward speed is 6 to 10,
        // and the throw lasts 30 ticks. Variants other than 0 and 1 keep their existing sprites.
        velocityX = MathUtil.randomRange(2, 7);
        if (direction == 0) {
            velocityX = -velocityX;
        }
        super.velocityY = -MathUtil.randomRange(6, 10);
        endTick = 30;
    }

    private void initSplinters() {
        // With reduced effects the splinters finish immediately and no particles are created.
        if (Game.reducedEffects()) {
            finish();
            return;
        }
        renderMode = 2;
        sprite = new TileStrip(48, 12, 11);
        overlaySprite = new TileStrip(30, 38, 38);
        endTick = MathUtil.randomRange(12, 16);
        int count = MathUtil.randomRange(3, 7);
        for (int i = 0; i < count; i++) {
            Particle2 particle = new Particle2();
            particle.x = this.posX + MathUtil.randomOffset(5);
            particle.y = posY + MathUtil.randomOffset(7);
            particle.frame = MathUtil.random(sprite.frameCount);
            particle.flip = MathUtil.random(2);
            particle.dy = -MathUtil.randomRange(6, 9);
            particle.dx = MathUtil.randomRange(1, 4);
            // Even indices get a negated dx, so the splinters alternate their horizontal
            // direction: i = 0 goes one way and i = 1 the other.
            if (i % 2 == 0) {
                particle.dx = -particle.dx;
            }
            particles.add(particle);
        }
    }

    /**
     * Variant 1 adds a boost of 50, which shifts both ranges. velocityX goes from 150–400 to
     * 200–500, and the upward velocityY goes from 700–1000 to 750–1100, negated.
     */
    private void initLaunch() {
        int boost = 0;
        if (variant == 1) {
            boost = 50;
        }
        velocityX = MathUtil.randomBetween(boost + 150, 400 + (boost << 1));
        super.velocityY = -MathUtil.randomRange(boost + 700, 1000 + (boost << 1));
    }

    // Spawns pairs of opposite lines around the origin, spread over a half circle.
    private void spawnLines(int lineSpeed, int shortest, int longest, int colorVariants, int count) {
        if (tick == -1) {
            particles.clear();
        }
        int total = count;
        lineColors = new int[total];
        // Forcing longest above shortest keeps the length range non-empty.
        if (longest <= shortest) {
            longest = shortest + 1;
        }
        for (int n = 0; n < total; n++) {
            // Each pair's color is an entry from random(3) when random(2) returns 0, and index 2
            // otherwise.
            if (MathUtil.random(2) == 0) {
                lineColors[n] = colorSets[colorSet][MathUtil.random(3)];
            } else {
                lineColors[n] = colorSets[colorSet][2];
            }
        }
        for (int n = 0; n < total; n++) {
            Laser line = new Laser();
            // Pair n uses the slice from 180 / total * n to 180 / total * (n + 1) degrees, with 5
            // degrees trimmed from each end. For total 4, n = 0 spans 5 to 40 and n = 1 spans 50
            // to 85.
            int minAngle = 5 + 180 / total * n;
            int maxAngle;
            // When a slice is 10 degrees or narrower, the trimmed range collapses and the maximum
            // becomes minimum + 1. For total 20 the slice is 9, so the angle range is 5 to 6.
            if ((maxAngle = 180 / total + 180 / total * n - 5) <= minAngle) {
                maxAngle = minAngle + 1;
            }
            int length = MathUtil.randomRange(shortest, longest);
            int step = MathUtil.randomRange(lineSpeed, lineSpeed + 3);
            int lineAngle = MathUtil.randomRange(minAngle, maxAngle);
            int gap = MathUtil.randomRange(13, 23);
            if (count == 8) {
                gap = MathUtil.randomRange(50, 70);
            }
            boolean flipped = MathUtil.random(4) == 0;
            int dir = MathUtil.normalizeAngle(lineAngle % 360);
            // The segment runs from gap + length to gap away from the origin on the side opposite
            // dir. The last values are cos and sin of dir scaled by step.
            line.setup(originX - MathUtil.cos(dir) * (length + gap), originY - MathUtil.sin(dir) * (length + gap), originX - MathUtil.cos(dir) * gap, originY - MathUtil.sin(dir) * gap, MathUtil.cos(dir) * step,
                    MathUtil.sin(dir) * step, flipped);
            if (colorVariants > 1) {
                line.color = MathUtil.random(colorVariants);
            }
            particles.add(line);
            Laser opposite = new Laser();
            // The partner line points 182 to 185 degrees away, so a pair is never exactly
            // collinear.
            int oppositeDir = MathUtil.normalizeAngle((dir + (180 + MathUtil.randomBetween(2, 5))) % 360);
            opposite.setup(originX - MathUtil.cos(oppositeDir) * (length + gap), originY - MathUtil.sin(oppositeDir) * (length + gap), originX - MathUtil.cos(oppositeDir) * gap, originY - MathUtil.sin(oppositeDir) * gap, MathUtil.cos(oppositeDir) * step,
                    MathUtil.sin(oppositeDir) * step, flipped);
            if (colorVariants > 1) {
                opposite.color = MathUtil.random(colorVariants);
            }
            particles.add(opposite);
        }
    }

    /**
     * Needs a non-null target. Each debris piece gets a small negative y, a dy of 3 to 8 and a
     * frame from 3 up. The effect's own position is saved as targetX/targetY, and then it moves to
     * the target's x and y, without the height offset used elsewhere.
     */
    private void spawnDebris(int count) {
        sprite = new TileStrip(179, 54, 25);
        for (int i = 0; i < count; i++) {
            Particle2 particle = new Particle2();
            particle.y = -MathUtil.random(30);
            particle.dy = MathUtil.randomBetween(3, 8);
            particle.frame = 3 + MathUtil.random(3);
            particles.add(particle);
        }
        targetX = this.posX;
        targetY = posY;
        this.posX = target.x;
        posY = target.y;
    }
}
