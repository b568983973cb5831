/*
 * Drives one visual effect through per-frame update routines that move the effect by
 * speedX/speedY, age the entries of the particles list and drop them at an age limit, and call
 * markFinished once frame reaches endTick, usually only after the list has emptied. Many routines
 * branch on mode or effectId to choose what to spawn, and several hand off to follow-up effects
 * through game.spawnEffect at the target point or at particle positions. spawnSpokes and the two
 * resetCycle routines rebuild pairs of mirrored Shape spokes around centerX/centerY each cycle
 * until the game clock passes startTime plus endTime. Setup helpers assign sprites, speeds and
 * endTick before updates run, and stopIfDone either finishes at once or clears active so
 * runIntroPhase can let its particles drain.
 */
package game11;

/**
 * Effect that runs frame by frame and draws its particle lists.
 */
public final class BurstEffect extends Actor {
    /** Variant of the effect; the update methods branch on it. */
    private byte mode = 0;

    /** the particles associated with this effect. */
    private ObjectList particles = new ObjectList();

    /** particles that spawn a follow-up effect once they expire. */
    private ObjectList subParticles = new ObjectList();

    /** the enemy this effect follows or hits. */
    private Enemy target;

    /** cleared by stopIfDone so that the particles can run out. */
    private boolean active = true;

    private int[][] framePartical;

    /** the start time. */
    private long startTime;

    /** how long the spokes keep being respawned, counted from startTime. */
    private int endTime;

    /** number of spoke pairs spawned per cycle. */
    private int attackCount = 0;

    /** frame tables that spawnSpokes picks from. */
    private static int[][] attackParticlesFrames;

    /** frames picked for the current spokes. */
    private int[] attackParticles;

    /** row of attackParticlesFrames used for the spokes. */
    private int angle;

    /** minimum reach of the spokes. */
    private int count;

    /** maximum reach of the spokes. */
    private int delay;

    /**
     * Moves the effect, ages its particles and adds a column of particles each frame until endTick.
     */
    private void updateParticles() {
        // Movement is applied first, so the snaps and spawns below in the same call work from the
        // moved position.
        posX += speedX;
        posY += speedY;

        // On frames 2, 4 and 6 the horizontal move just applied is discarded and x is set to
        // centerX minus 24*unit, so centerX must have been set, as initSprites does.
        if (frame == 2 || frame == 4 || frame == 6) {
            posX = centerX - 24 * unit;
        }

        // From frame 7 speedX grows by 2*unit per frame while it is at most 20, so it can end
        // above 20: with unit 1, a speedX of 20 becomes 22 and then stays.
        if (frame >= 7) {
            if (speedX <= 20) {
                speedX += unit << 1;
            }
        }

        // Decrementing i after a removal makes the next pass read the particle that moved into the
        // freed slot, so none is skipped.
        int i = 0;

        while (i < particles.size()) {
            Particle particle = (Particle) particles.get(i);
            particle.step();

            // In variant 0 a particle drops to kind 0 on the frame its age is exactly 2.
            if (variant == 0) {
                if (particle.age == 2) {
                    particle.kind = 0;
                }
            }

            if (particle.age >= particle.lifetime) {
                particles.remove(particle);
                i--;
            }
            i++;
        }

        // New particles come only before endTick, and burstSizes is read at index frame, so it
        // needs an entry for every frame up to endTick - 1.
        if (frame < endTick) {
            if (variant == 1) {
                // Variant 1 builds a vertical column of burstSizes[frame] + 1 particles 20 apart
                // and centred on posY; for size 3 the y offsets are -30, -10, 10 and 30.
                for (int j = 0; j <= burstSizes[frame]; j++) {
                    Particle particle = new Particle();
                    particle.x = posX;
                    particle.y = posY - burstSizes[frame] * 10 + j * 20;

                    // the middle particles of a column live longer
                    if (burstSizes[frame] >= 2) {
                        // Size 2 gives lifetimes 2, 4, 2 and size 3 gives 2, 4, 4, 2; any larger
                        // size reaches the last branch, so size 4 gives 2, 4, 6, 4, 2 and only j 1
                        // to 3 get more than 2.
                        if (burstSizes[frame] == 2) {
                            if (j == 1) {
                                particle.lifetime = 4;
                            } else {
                                particle.lifetime = 2;
                            }
                        } else if (burstSizes[frame] == 3) {
                            if (j != 1 && j != 2) {
                                particle.lifetime = 2;
                            } else {
                                particle.lifetime = 4;
                            }
                        } else if (j == 2) {
                            particle.lifetime = 6;
                        } else if (j == 1 || j == 3) {
                            particle.lifetime = 4;
                        } else {
                            particle.lifetime = 2;
                        }
                    } else {
                        // Columns of size 0 or 1 (one or two particles) all live 2 frames.
                        particle.lifetime = 2;
                    }
                    particles.add(particle);
                }
            } else if (burstSizes[frame] == 2) {
                Particle particle = new Particle();
                particle.x = posX;
                particle.y = posY;
                particle.kind = 1;
                particle.lifetime = 4;
                particles.add(particle);
            }
        }

        // Finishing needs both the spawn window to be over and every particle to have reached its
        // lifetime, so the last column plays out.
        if (frame >= endTick && particles.size() == 0) {
            markFinished();
        }
    }

    /**
     * Ages particles and, in modes 2 and 3, adds one every other frame while running.
     */
    private void ageParticles() {
        int i = 0;

        while (i < particles.size()) {
            Particle particle = (Particle) particles.get(i);
            particle.age++;

            // Here each particle lives a fixed three agings; its lifetime field is not read.
            if (particle.age >= 3) {
                particles.remove(particle);
                i--;
            }
            i++;
        }

        // After endTick nothing spawns and the effect waits only for the list to empty.
        if (frame >= endTick) {
            if (particles.size() == 0) {
                markFinished();
            }
        } else {
            if (mode == 2 || mode == 3) {
                // Modes 2 and 3 add one particle on even frames, scattered around the position by
                // MathUtil.randomSigned(15) horizontally and randomSigned(20) vertically.
                if (frame % 2 == 0) {
                    Particle paricle = new Particle(posX + MathUtil.randomSigned(15), posY + MathUtil.randomSigned(20));
                    particles.add(paricle);
                }
            }

        }
    }

    /**
     * Flies toward the target, trailing particles in mode 1, and spawns the hit effects on arrival.
     */
    private void runDeployPhase() {
        // On the arrival frame the next phase starts on the target and the hit effects spawn at
        // targetX/targetY: effect 25 in mode 1, effect 8 in any other mode, plus effect 93 with
        // variant 2 in every mode.
        if (frame == endTick) {
            beginPhase(1, target);

            if (mode == 1) {
                game.spawnEffect((short) 25, 0, targetX, targetY, facing, sourceId);
            } else {
                game.spawnEffect((short) 8, 0, targetX, targetY, facing, sourceId);
            }

            game.spawnEffect((short) 93, 2, targetX, targetY, facing, sourceId);
        }

        // From endTick on the effect no longer moves or trails and finishes once the trail list is
        // empty.
        if (frame >= endTick) {
            if (particles.size() == 0) {
                markFinished();
            }
        } else {
            // Frame 0 neither moves nor trails; from frame 1 each trail particle is placed at the
            // position before this frame's step.
            if (frame >= 1) {
                if (mode == 1) {
                    Particle p = new Particle(posX, posY);
                    particles.add(p);
                }

                posX += speedX;
                posY += speedY;
            }
        }

        // On frame 1 the aim is recomputed after the step above: targetY moves to the target's
        // vertical middle, the offset to it goes to launch with spread 14, and endTick is pushed 2
        // frames later, so frame 1's step still used the earlier speed.
        if (frame == 1) {
            if (target != null) {
                targetY = target.y - target.height / 2;
            }

            int dx = targetX - posX;
            int dy = targetY - posY;
            spread = 14;
            launch(dx, dy, null);
            endTick += 2;
        }

        int i = 0;

        // Trail particles are aged after any spawn in the same call and are removed at age 4.
        while (i < particles.size()) {
            Particle particle = (Particle) particles.get(i);
            particle.age++;

            if (particle.age >= 4) {
                particles.remove(particle);
                i--;
            }
            i++;
        }
    }

    /**
     * Drops a particle every other frame until endTick.
     */
    private void emitTrail() {
        // Before endTick a particle is dropped on even frames at a random offset of up to
        // randomSigned(20) on each axis.
        if (frame < endTick) {
            if (frame % 2 == 0) {
                Particle particle = new Particle();
                particle.x = posX + MathUtil.randomSigned(20);
                particle.y = posY + MathUtil.randomSigned(20);

                // Only effect 138 gives trail particles a random kind from randomBelow(2); other
                // effects keep the default kind.
                if (effectId == 138) {
                    particle.kind = MathUtil.randomBelow(2);
                }

                particles.add(particle);
            }
        }

        // The finish test is strict (frame > endTick), one frame later than the spawn cutoff, and
        // it runs before this call's aging, so it sees the list as it stood at the previous call.
        if (frame > endTick && particles.size() == 0) {
            markFinished();
        }

        int i = 0;

        while (i < particles.size()) {
            Particle particle = (Particle) particles.get(i);
            particle.age++;

            // Trail particles here last 6 agings.
            if (particle.age >= 6) {
                particles.remove(particle);
                i--;
            }
            i++;
        }
    }

    /**
     * Spawns growing particle rings on frames 0, 3, 6 and 10; in some modes ring particles on
     * open tiles spawn follow-up effects.
     */
    private void spawnPattern() {
        // Finishing here ignores live particles and pending sub-particles, and the rest of the
        // method still runs in this call.
        if (frame >= endTick) {
            markFinished();
        }

        // Frame 0 lays out 8 particles 45 degrees apart on an ellipse 45 wide and 35 high;
        // dividing by 1000 scales the MathUtil.sin/cos results down to those radii.
        if (frame == 0) {
            int angle2 = 0;


            for (int i = 0; i < 8; i++) {
                Particle paricle = new Particle(posX + MathUtil.sin(angle2) * 45 / 1000, posY + MathUtil.cos(angle2) * 35 / 1000);
                particles.add(paricle);


                angle2 += 45;
            }
        }

        // k counts ring particles within one call and only one ring spawns per call, so it
        // restarts at 0 and every second particle on an open tile spawns effect 110.
        int k = 0;

        // Frame 3 adds 12 particles 30 degrees apart on a 75 by 45 ellipse; modes 11 and 12 test
        // each one's tile.
        if (frame == 3) {
            int angle2 = 0;


            for (int i = 0; i < 12; i++) {
                Particle paricle = new Particle(posX + MathUtil.sin(angle2) * 75 / 1000, posY + MathUtil.cos(angle2) * 45 / 1000);

                particles.add(paricle);

                if (mode == 11 || mode == 12) {
                    int tile = gameState.map.tileAt(paricle.x, paricle.y);

                    // Tiles 0 and 2 count as open; the particle is also put in subParticles and
                    // effect 110 spawns there at once.
                    if (tile == 0 || tile == 2) {
                        // The same Particle object is in both lists, so it is aged twice per call:
                        // spawned on frame F it reaches age 2 that call, leaves particles at 3 on
                        // F+1, and reaches 8 in subParticles on F+5.
                        subParticles.add(paricle);
                        game.spawnEffect((short) 110, 0, paricle.x, paricle.y, facing, sourceId);
                    }
                }

                angle2 += 30;
            }
        }

        // Frame 6 adds 24 particles 15 degrees apart on an 85 by 55 ellipse in every mode but 12;
        // only mode 11 checks tiles here.
        if (frame == 6) {
            if (mode != 12) {
                int angle2 = 0;

                for (int i = 0; i < 24; i++) {
                    k++;
                    Particle particle = new Particle(posX + MathUtil.sin(angle2) * 85 / 1000, posY + MathUtil.cos(angle2) * 55 / 1000);
                    particles.add(particle);

                    if (mode == 11) {
                        int tile = gameState.map.tileAt(particle.x, particle.y);

                        if (tile == 0 || tile == 2) {
                            subParticles.add(particle);

                            if (k % 2 == 0) {
                                game.spawnEffect((short) 110, 0, particle.x, particle.y, facing, sourceId);
                            }
                        }
                    }

                    angle2 += 15;
                }
            }
        }

        // Frame 10 adds a 115 by 80 ring only in mode 11: 32 particles 11 degrees apart, so the
        // last sits at 341 degrees.
        if (frame == 10) {
            if (mode == 11) {
                int angle2 = 0;

                for (int i = 0; i < 32; i++) {
                    k++;
                    Particle particle = new Particle(posX + MathUtil.sin(angle2) * 115 / 1000, posY + MathUtil.cos(angle2) * 80 / 1000);
                    particles.add(particle);

                    if (mode == 11) {
                        int tile = gameState.map.tileAt(particle.x, particle.y);

                        if (tile == 0 || tile == 2) {
                            subParticles.add(particle);

                            if (k % 2 == 0) {
                                game.spawnEffect((short) 110, 0, particle.x, particle.y, facing, sourceId);
                            }
                        }
                    }
                    angle2 += 11;
                }
            }
        }

        int i = 0;

        while (i < particles.size()) {
            Particle particle = (Particle) particles.get(i);
            particle.age++;

            // Ring particles last 3 agings, counting the second aging that sub-particles get
            // below.
            if (particle.age >= 3) {
                particles.remove(particle);
                i--;
            }
            i++;
        }

        // Among sub-particles that expire in one call, effect 63 spawns at the 1st, 3rd, 5th and
        // so on, so simultaneous expiries are halved.
        int count = 0;

        for (i = 0; i < subParticles.size(); i++) {
            Particle particle = (Particle) subParticles.get(i);
            particle.age++;
            if (particle.age >= 8) {
                if (count % 2 == 0) {
                    game.spawnEffect((short) 63, 0, particle.x, particle.y, facing, sourceId);
                }
                count++;
                subParticles.remove(particle);
                i--;
            }
        }
    }

    /**
     * Steps the spokes and respawns them each cycle until endTime has passed.
     */
    private void resetCycle() {
        // Spokes are stepped every frame, and on the frame that reaches endTick each is removed
        // right after its step.
        for (int i = 0; i < particles.size(); i++) {
            Shape r = (Shape) particles.get(i);
            r.step();

            if (frame >= endTick) {
                particles.remove(r);
                i--;
            }
        }

        if (frame >= endTick) {
            // While less than endTime has passed on gameState.clock since startTime, a new cycle
            // starts: endTick is drawn from randomRange(4, 6), frame restarts at 0, and spokes are
            // rebuilt with spread as their base speed, count and delay as the reach range,
            // flightDelay 0 and attackCount pairs.
            if (gameState.clock - startTime < endTime) {
                endTick = MathUtil.randomRange(4, 6);
                frame = 0;
                spawnSpokes(spread, count, delay, 0, attackCount);
            } else {
                // Past endTime the spokes are dropped at once rather than played out.
                particles.clear();
                markFinished();
            }
        }
    }

    /**
     * Like resetCycle, but the new spokes get a random variant below 10.
     */
    private void resetCycleDelayed() {
        for (int i = 0; i < particles.size(); i++) {
            Shape r = (Shape) particles.get(i);
            r.step();

            if (frame >= endTick) {
                particles.remove(r);
                i--;
            }
        }

        if (frame >= endTick) {
            if (gameState.clock - startTime < endTime) {
                endTick = MathUtil.randomRange(4, 6);
                frame = 0;
                // Identical to resetCycle except that flightDelay 10 makes spawnSpokes give each
                // new spoke a variant from randomBelow(10).
                spawnSpokes(spread, count, delay, 10, attackCount);
            } else {
                particles.clear();
                markFinished();
            }
        }
    }

    /**
     * Flies toward the target leaving a trail and spawns the hit effect on arrival.
     */
    private void runShotPhase() {
        // Unlike runDeployPhase only effect 25 spawns on arrival, with no mode choice and no
        // effect 93.
        if (frame == endTick) {
            beginPhase(1, target);
            game.spawnEffect((short) 25, 0, targetX, targetY, facing, sourceId);
        }

        if (frame >= endTick) {
            if (particles.size() == 0) {
                markFinished();
            }
        } else {
            // Every moving frame from frame 1 trails a particle at the pre-step position, in every
            // mode.
            if (frame >= 1) {
                Particle p = new Particle(posX, posY);
                particles.add(p);
                posX += speedX;
                posY += speedY;
            }
        }

        // Same frame-1 retargeting as runDeployPhase: aim at the target's vertical middle with
        // spread 14 and extend endTick by 2.
        if (frame == 1) {
            if (target != null) {
                targetY = target.y - target.height / 2;
            }

            int dx = targetX - posX;
            int dy = targetY - posY;
            spread = 14;
            launch(dx, dy, null);
            endTick += 2;
        }

        int i = 0;

        while (i < particles.size()) {
            Particle particle = (Particle) particles.get(i);
            particle.age++;

            if (particle.age >= 4) {
                particles.remove(particle);
                i--;
            }
            i++;
        }
    }

    /**
     * Moves the effect with a trail and, when a target is set, spawns the hit effects on endTick.
     */
    private void runFlashPhase() {
        // With no target, arrival spawns nothing and the effect only waits for its trail to empty.
        if (frame == endTick) {
            if (target != null) {
                beginPhase(1, target);

                // Mode 5 is the only mode that passes variant 4 to effect 25 and, below, variant 3
                // to effect 93; every other mode uses 0.
                if (mode == 5) {
                    game.spawnEffect((short) 25, 4, targetX, targetY, facing, sourceId);
                } else {
                    game.spawnEffect((short) 25, 0, targetX, targetY, facing, sourceId);
                }
            }
        }

        if (frame >= endTick) {
            if (frame == endTick && target != null) {
                int k = 0;

                if (mode == 5) {
                    k = 3;
                }
                // Effect 93 is placed at the effect's own position, not at targetX/targetY.
                game.spawnEffect((short) 93, k, posX, posY, facing, sourceId);
            }

            if (particles.size() == 0) {
                markFinished();
            }
        } else {
            // Mode 0 moves without trailing, and movement here starts on frame 0 with no
            // retargeting, unlike the shot routines.
            if (mode >= 1) {
                Particle particle = new Particle(posX, posY);
                particles.add(particle);
            }
            posX += speedX;
            posY += speedY;
        }

        int i = 0;

        while (i < particles.size()) {
            Particle particle = (Particle) particles.get(i);
            particle.age++;

            // Trail particles last 3 agings.
            if (particle.age >= 3) {
                particles.remove(particle);
                i--;
            }
            i++;
        }
    }

    /**
     * Moves the effect, with a twin trail in mode 2, and spawns the hit effects at the target on endTick.
     */
    private void runBurstPhase() {
        if (frame == endTick) {
            beginPhase(1, target);

            if (target != null) {
                // Because frame equals endTick here, the effect 19 variant is 0 when endTick is
                // below 3 and 1 otherwise: endTick 2 gives 0, endTick 9 gives 1.
                game.spawnEffect((short) 19, frame / 3 == 0 ? 0 : 1, target.x, target.y - target.height / 2, facing, sourceId);
                // All hit effects use the target's current position, its vertical middle, not
                // targetX/targetY; beginPhase runs even with no target.
                game.spawnEffect((short) 93, 0, target.x, target.y - target.height / 2, facing, sourceId);

                if (mode == 2) {
                    game.spawnEffect((short) 108, 6, target.x, target.y - target.height / 2, facing, sourceId);
                }
            }
        }

        if (frame >= endTick) {
            if (particles.size() == 0) {
                markFinished();
            }
        } else {
            // Mode 2 leaves two trail particles, 16 above and 16 below the path; other modes move
            // without a trail.
            if (mode == 2) {
                Particle particle = new Particle(posX, posY - 16);
                particles.add(particle);

                particle = new Particle(posX, posY + 16);
                particles.add(particle);
            }

            posX += speedX;
            posY += speedY;
        }

        int i = 0;

        while (i < particles.size()) {
            Particle particle = (Particle) particles.get(i);
            particle.age++;

            if (particle.age >= 3) {
                particles.remove(particle);
                i--;
            }
            i++;
        }
    }

    /**
     * Updates position and frame while following the active target.
     */
    private void followTarget() {
        if (target != null) {
            this.posX = target.x;

            // Mode 0 sits at the target's vertical middle and mode 1 sits height + 8 above
            // target.y, matching setupTarget; other modes track x only.
            if (this.mode == 0) {
                this.posY = target.y - target.height / 2;
            } else if (mode == 1) {

                this.posY = target.y - target.height - 8;
            }
        }

        if (frame >= endTick) {
            markFinished();
        }
    }

    /**
     * Steps particles and advances their timers until endTick.
     */
    private void fadeParticles() {
        // No particle is removed here; they stay until the effect finishes at endTick.
        for (int i = 0; i < this.particles.size(); i++) {
            Particle particle = (Particle) this.particles.get(i);
            particle.step();

            particle.timer++;
        }

        if (frame >= endTick) {
            markFinished();
        }
    }

    /**
     * Updates falling particles; those that stop on a blocked tile vanish.
     */
    private void updateHitParticles() {
        if (frame == 10) {
            lastFrame = -1;
        }

        for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle) particles.get(i);
            particle.step();

            // Before fadeAt the particle's timer counts up; at exactly fadeAt its drift and timer
            // are zeroed and the tile beneath it decides whether it survives.
            if (particle.age < particle.fadeAt) {
                particle.timer++;
            } else if (particle.age == particle.fadeAt) {
                particle.drift = 0;
                particle.timer = 0;

                int tile = gameState.map.tileAt(particle.x, particle.y);

                // On tiles other than 0 and 2 the age is forced to 100, which the check below
                // treats as expired in the same pass.
                if (tile == 0 || tile == 2) {
                } else {
                    particle.age = 100;
                }
            }

            if (particle.age >= 100 || particle.age >= particle.lifetime) {
                particles.remove(particle);
                i--;
            }
        }

        // The effect finishes at endTick even if particles remain.
        if (frame >= endTick) {
            markFinished();
        }
    }

    /**
     * Updates falling particles; those that stop on an open tile may switch to their second style.
     */
    private void updateBurnParticles() {
        if (frame == 10) {
            lastFrame = -1;
        }

        for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle) particles.get(i);
            particle.step();

            // Style-1 particles step their kind up near the end: kind = 2 - (lifetime - age), so
            // with lifetime 10, age 9 gives 1 and age 10 gives 2; anything outside 0..2 is clamped
            // to 2.
            if (particle.style == 1) {
                if (particle.age > particle.lifetime - 2) {
                    particle.kind = 2 - (particle.lifetime - particle.age);
                }

                if (particle.kind > 2 || particle.kind < 0) {
                    particle.kind = 2;
                }
            }

            if (particle.age < particle.fadeAt) {
                particle.timer++;
            } else if (particle.age == particle.fadeAt) {
                particle.drift = 0;
                particle.timer = 0;

                int tile = gameState.map.tileAt(particle.x, particle.y);

                // On open tiles, except for effect 115, a kind 2 or 3 particle has a
                // randomBelow(2) == 0 chance to switch to style 1 and restart at kind 0; other
                // tiles end it through the age-100 marker.
                if (tile == 0 || tile == 2) {
                    if (effectId != 115) {
                        if (MathUtil.randomBelow(2) == 0) {
                            if (particle.kind == 2 || particle.kind == 3) {
                                particle.style = 1;
                                particle.kind = 0;
                            }
                        }
                    }
                } else {
                    particle.age = 100;
                }
            }

            if (particle.age >= 100 || particle.age >= particle.lifetime) {
                particles.remove(particle);
                i--;
            }
        }

        // && binds tighter than ||, so the effect finishes when past endTick with no particles
        // left, or at frame 80 regardless.
        if (frame >= endTick && particles.size() == 0 || frame >= 80) {
            markFinished();
        }
    }

    /**
     * Moves the effect while dropping particles and spawns effect 1 at the target on endTick.
     */
    private void runGrowPhase() {
        // Using <= means spawning and movement also happen on the endTick frame itself, unlike the
        // other flight routines.
        if (frame <= endTick) {
            for (int i = 0; i < 3; i++) {
                int tx = posX + MathUtil.randomSigned(4);
                int ty = posY + MathUtil.randomSigned(4);
                Particle particle = new Particle(tx, ty);
                // A random starting age staggers expiry: particles fall 2 per frame and are
                // removed at age 4, so each lives one to four agings.
                particle.age = MathUtil.randomBelow(3);
                particles.add(particle);
            }


            posX += speedX;
            posY += speedY;
        }

        // Effect 1 spawns at the stored target point on arrival.
        if (frame == endTick) {
            game.spawnEffect((short) 1, 0, targetX, targetY, facing, sourceId);
        }

        if (frame >= endTick) {
            if (particles.size() == 0) {
                markFinished();
            }
        }

        for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle) particles.get(i);
            particle.y += 2;
            particle.age++;

            if (particle.age >= 4) {
                particles.remove(particle);
                i--;
            }
        }
    }

    /**
     * Ages particles and adds one sprite particle on frame 2.
     */
    private void runMarkPhase() {
        int i = 0;

        while (i < particles.size()) {
            Particle p = (Particle) particles.get(i);
            p.age++;

            if (p.age >= p.lifetime) {
                particles.remove(p);
                i--;
            }
            i++;
        }

        // Only on frame 2 a particle is added with its own sprite sheet, id mode + 1, and lifetime
        // 6; it is added after this call's aging, so it first ages on the next call.
        if (frame == 2) {
            Particle particle = new Particle();
            particle.x = posX;
            particle.y = posY;
            particle.lifetime = 6;
            particle.sprite = new SpriteSheet(this.mode + 1, 55, 55);
            particles.add(particle);
        }

        if (frame >= endTick && particles.size() == 0) {
            markFinished();
        }
    }

    /**
     * Flies out, stops, then stays attached to the target until stopIfDone clears active.
     */
    private void runIntroPhase() {
        if (this.active) {
            if (frame % 2 == 0) {
                for (int i = 0; i < 3; i++) {
                    int tx = posX + MathUtil.randomSigned(4);
                    int ty = posY + MathUtil.randomSigned(4);
                    Particle particle = new Particle(tx, ty);
                    particle.age = MathUtil.randomBelow(3);
                    particles.add(particle);
                }
            }

            // Frames 0 to 5 move the effect, including a last step on frame 5 before the speed is
            // zeroed.
            if (frame <= 5) {
                posX += speedX;
                posY += speedY;
            }

            if (frame == 5) {
                speedX = 0;
                speedY = 0;
            }

            // Frame 10 switches to a long hold: endTick becomes 60, heading is 180 for facing 0
            // and 0 otherwise, and fixed-point velocities come from fixedScale 4096 times sin/cos
            // of the heading, shifted right by 10.
            if (frame == 10) {
                endTick = 60;
                spread = 10000;
                frameCount = 2;
                this.heading = 0;

                switch (facing) {
                    case 0:
                        heading = 180;
                        break;
                    case 2:
                        heading = 0;
                        break;
                }

                fixedScale = 4096;
                speedX = 0;
                speedY = 0;
                fracX = 0;

                fixedVx = this.fixedScale * MathUtil.sin(heading) >> 10;
                fixedVy = this.fixedScale * MathUtil.cos(heading) >> 10;

            }

            // From frame 10 the effect is re-attached to the target every frame while active.
            if (frame >= 10) {
                this.attachTo(target, 0);
            }
        } else {
            // Once active is cleared nothing new spawns; when the particles are gone the effect
            // finishes and spawns effect 91 where it stands.
            if (particles.size() == 0) {
                markFinished();

                game.spawnEffect((short) 91, 0, posX, posY, facing, sourceId);
            }
        }

        // Particles fall 2 per frame and are removed at age 6, both while active and while
        // draining.
        for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle) particles.get(i);
            particle.y += 2;
            particle.age++;

            if (particle.age >= 6) {
                particles.remove(particle);
                i--;
            }
        }
    }


    /**
     * Stops the effect; effect 22 instead lets its particles run out first.
     */
    public final void stopIfDone() {
        // Only effect 22 takes the deferred path, which depends on an update routine that reads
        // active, as runIntroPhase does.
        if (effectId == 22) {
            this.active = false;
        } else {
            markFinished();
        }
    }

    /**
     * Marks the effect as finished.
     */
    private void markFinished() {
        finished = true;
        // Setting frame to -1 is also what spawnSpokes checks to clear leftover particles.
        frame = -1;
    }

    /**
     * Places the effect on the target and sets its sprite for the mode.
     */
    private void setupTarget() {
        // target must be non-null; modes other than 0 and 1 set only posX and leave sprite,
        // endTick and posY as they were.
        this.posX = target.x;

        // Mode 0 uses sheet 55 for 6 frames at the target's middle; mode 1 uses sheet 56 for 8
        // frames above its head, the same offsets followTarget keeps.
        if (mode == 0) {
            sprite = new SpriteSheet(55, 32, 30);
            endTick = 6;
            frameCount = 1;
            posY = target.y - target.height / 2;
        } else if (mode == 1) {
            sprite = new SpriteSheet(56, 28, 15);
            endTick = 8;
            frameCount = 2;
            posY = target.y - target.height - 8;
        }

    }

    /**
     * Initializes sprites and center coordinates.
     */
    private void initSprites() {
        bigSprite = new SpriteSheet(50, 48, 48, 32, 32);
        frameCount = 2;
        sprite = new SpriteSheet(0, 14, 14);
        shadowSprite = new SpriteSheet(52, 5, 5);
        // The start position is saved as the centre that updateParticles snaps back to and that
        // spawnSpokes builds around.
        centerX = posX;
        centerY = posY;
    }

    /**
     * Initializes sprites and speed values.
     */
    private void initSpeeds() {
        // Only modes 0 and 1 pick sprites; other modes keep whatever sprites were set before.
        switch (mode) {
            case 0:
                sprite = new SpriteSheet(51, 9, 9);
                shadowSprite = new SpriteSheet(52, 5, 5);
                break;

            case 1:
                sprite = new SpriteSheet(53, 9, 9);
                shadowSprite = new SpriteSheet(54, 5, 5);
                break;
        }

        // Horizontal speed from randomRange(2, 7) is negated for facing 0, and speedY is always
        // negative, from randomRange(6, 10).
        speedX = MathUtil.randomRange(2, 7);

        if (facing == 0) {
            speedX = -speedX;
        }

        speedY = -MathUtil.randomRange(6, 10);

        endTick = 30;
    }

    /**
     * Sets up sprites and a few scattering particles, or finishes at once when the game state says so.
     */
    private void spawnScatter() {

        // When the game state reports finished, this effect ends at once without sprites or
        // particles.
        if (gameState.isFinished()) {
            markFinished();
            return;
        }

        int i;

        frameCount = 2;
        sprite = new SpriteSheet(48, 12, 11);
        shadowSprite = new SpriteSheet(30, 38, 38);
        endTick = MathUtil.randomRange(12, 16);

        int n = MathUtil.randomRange(3, 7);


        for (i = 0; i < n; i++) {
            Particle particle = new Particle();
            particle.x = posX + MathUtil.randomSigned(5);
            particle.y = posY + MathUtil.randomSigned(7);

            // kind is drawn below sprite.h, so the new sheet must be assigned first, as it is
            // above.
            particle.kind = MathUtil.randomBelow(sprite.h);
            particle.spin = MathUtil.randomBelow(2);
            // Timers start negative, between -6 and -9, and drift is negated on even indices so
            // the scatter spreads both ways.
            particle.timer = -MathUtil.randomRange(6, 9);
            particle.drift = MathUtil.randomRange(1, 4);

            if (i % 2 == 0) {
                particle.drift = -particle.drift;
            }
            particles.add(particle);
        }
    }

    /**
     * Randomizes initial speed; mode 1 throws harder.
     */
    private void randomizeSpeed() {
        int base = 0;

        // Mode 1 raises both bounds: horizontal speed from randomSignedRange(200, 500) and
        // vertical from -randomRange(750, 1100), against 150..400 and 700..1000 in other modes.
        if (mode == 1) {
            base = 50;
        }

        speedX = MathUtil.randomSignedRange(150 + base, 400 + (base << 1));
        speedY = -MathUtil.randomRange(700 + base, 1000 + (base << 1));
    }

    /**
     * Spawns pairs of opposite spokes around the center.
     */
    private void spawnSpokes(int widthMin, int reachMin, int reachMax, int flightDelay, int n) {
        int k;

        // A finished effect has frame -1, so its leftover particles are cleared before new spokes
        // are added.
        if (frame == -1) {
            particles.clear();
        }

        attackParticles = new int[n];

        // reachMax is forced above reachMin so randomRange always gets a non-empty range.
        if (reachMax <= reachMin) {
            reachMax = reachMin + 1;
        }

        for (k = 0; k < n; k++) {
            // Half the time a random column 0 to 2 of the angle row is used, otherwise column 2,
            // weighting the frames toward column 2.
            if (MathUtil.randomBelow(2) == 0) {
                attackParticles[k] = attackParticlesFrames[angle][MathUtil.randomBelow(3)];
            } else {
                attackParticles[k] = attackParticlesFrames[angle][2];
            }
        }

        for (k = 0; k < n; k++) {
            Shape particle = new Shape();

            // each spoke gets its own slice of the half circle
            int a = 5 + 180 / n * k;
            // For n = 4 each slice is 45 degrees, so spoke 1 gets 50..85; when 180 / n is 10 or
            // less b drops to a or below and is forced to a + 1, e.g. n = 20 gives a = 5, b = 6.
            int b = 180 / n + 180 / n * k - 5;

            if (b <= a) {
                b = a + 1;
            }

            // v is the reach beyond the flight distance, speed is widthMin to widthMin + 3, and
            // eight-pair bursts get a much longer flight of 50 to 70.
            int v = MathUtil.randomRange(reachMin, reachMax);
            int speed = MathUtil.randomRange(widthMin, widthMin + 3);
            int heading = MathUtil.randomRange(a, b);
            int flightTicks = MathUtil.randomRange(13, 23);

            if (n == 8) {
                flightTicks = MathUtil.randomRange(50, 70);
            }

            // One spin flag, true on a randomBelow(4) == 0 roll, is shared by both spokes of a
            // pair.
            boolean spin = MathUtil.randomBelow(4) == 0;

            int d = MathUtil.normalizeAngle(heading % 360);

            // The spoke starts v + flightTicks from the centre against direction d, ends
            // flightTicks from it, and moves by speed along d.
            particle.setTrajectory(centerX - MathUtil.cos(d) * (v + flightTicks), centerY - MathUtil.sin(d) * (v + flightTicks), centerX - MathUtil.cos(d) * flightTicks, centerY - MathUtil.sin(d) * flightTicks, MathUtil.cos(d) * speed, MathUtil.sin(d) * speed, spin);

            // A variant is only set when flightDelay exceeds 1, so resetCycle's 0 leaves it at the
            // Shape's default.
            if (flightDelay > 1) {
                particle.variant = MathUtil.randomBelow(flightDelay);
            }

            particles.add(particle);

            // opposite spoke
            Shape particle2 = new Shape();
            // The mirror spoke is turned 180 degrees plus a small random randomSignedRange(2, 5)
            // offset, so pairs are never exactly opposite.
            d += 180 + MathUtil.randomSignedRange(2, 5);
            d = MathUtil.normalizeAngle(d % 360);

            particle2.setTrajectory(centerX - MathUtil.cos(d) * (v + flightTicks), centerY - MathUtil.sin(d) * (v + flightTicks), centerX - MathUtil.cos(d) * flightTicks, centerY - MathUtil.sin(d) * flightTicks, MathUtil.cos(d) * speed, MathUtil.sin(d) * speed, spin);

            if (flightDelay > 1) {
                particle2.variant = MathUtil.randomBelow(flightDelay);
            }

            particles.add(particle2);
        }
    }

    /**
     * Spawns falling particles and moves the effect onto the target, keeping the old position as the target point.
     */
    private void spawnFlyers(int n) {
        // Particles keep their default x; y starts up to 29 above zero, timer is a random signed
        // value and kind is 3 to 5.
        sprite = new SpriteSheet(179, 54, 25);

        for (int k = 0; k < n; k++) {
            Particle particle = new Particle();
            particle.y = -MathUtil.randomBelow(30);
            particle.timer = MathUtil.randomSignedRange(3, 8);
            particle.kind = 3 + MathUtil.randomBelow(3);
            particles.add(particle);
        }
        // The old position must be saved as the target point before posX/posY are moved onto the
        // target, which must be non-null.
        targetX = posX;
        targetY = posY;
        posX = target.x;
        posY = target.y;
    }

}
